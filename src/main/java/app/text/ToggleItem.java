/*
 * Draws an on/off toggle row made of a two-frame icon and a label. It reads and writes its state
 * in a boolean array shared with the caller, at the given index.
 */
package app.text;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.core.Window;
import app.util.ResourceLoader;
import app.util.TextHelper;

//开关，作为一个元素添加到列表中
public class ToggleItem extends MenuItem {
	private String label;
	private int offset = 0;
	private boolean[] states;
	private int selected;
	private int gap = 8;
	private int iconPad = 6;
	private int iconX = TextHelper.chineseCharWidth * 2 + iconPad;
	private static int iconSize;
	/**
	 * Static, so each constructor reloads it and all toggles share it. The image holds the off
	 * frame at x 0 and the on frame at x iconSize, each iconSize pixels square.
	 */
	private static Image icon;

	public ToggleItem(String label, int stateIndex, boolean[] states,
			int itemWidth) {
		this.label = label;
		this.selected = stateIndex;
		this.states = states;
		this.itemWidth = itemWidth;
		icon = ResourceLoader.loadImage("r/s.hf");
		itemHeight = TextHelper.fontHeight + (offset) * 2 + Window.textOffset
				* 2;
		iconSize = icon.getWidth() / 2;
		// The height grows if needed so that the icon plus two pixels fits.
		if (itemHeight < iconSize + 2) {
			itemHeight = iconSize + 2;
		}
	}

	public void onPointer(int x, int y) {
	}

	public void paint(Graphics g, int x, int y, boolean isFocused) {
		g.drawRegion(icon, (states[selected] ? iconSize : 0), 0, iconSize,
				iconSize, Sprite.TRANS_NONE, x + iconX, y + itemHeight / 2,
				Graphics.LEFT | Graphics.VCENTER);
		g.setFont(TextHelper.font);
		if (states[selected]) {
			g.setColor(0xffff00);
		} else {
			g.setColor(0x999999);
		}
		g.drawString(label, x + iconX + iconSize + gap, y + offset
				+ Window.textOffset, Graphics.TOP | Graphics.LEFT);
	}

	public void onKey(int keyCode, int gameAction) {
		if (gameAction == Canvas.FIRE) {

			// FIRE clears every entry and then flips this one, so afterwards this index is always
			// true and the rest are false, as in a radio group.
			for (int i = 0; i < states.length; i++) {
				states[i] = false;
			}
			states[selected] = !states[selected];
		}

	}

	public boolean isSelectable() {
		return true;
	}
}
