/*
 * Non-selectable menu row that shows one animated sprite, either a shared GameScreen sprite chosen
 * by name or one passed in. The row takes the sprite's size and moves the sprite one frame on
 * every paint.
 */
package app.text;

import javax.microedition.lcdui.Graphics;
import app.game.GameScreen;
import game.sprite.Sprite;

public class ComponentSlot extends MenuItem {
	private Sprite component;

	/**
	 * The name must be "top", "jt_att", "att" or end in "z". For any other name component stays
	 * null and the size lookup below throws NullPointerException.
	 */
	public ComponentSlot(String name) {
		if (name.equals("top"))
			this.component = GameScreen.topSign;
		else if (name.equals("jt_att"))
			this.component = GameScreen.stateIcons[4];
		else if (name.equals("att"))
			this.component = GameScreen.stateIcons[1];
		else if (name.endsWith("z"))
			this.component = GameScreen.zIcon;

		itemWidth = this.component.getWidth();
		itemHeight = this.component.getHeight();
	}

	public ComponentSlot(Sprite component) {
		this.component = component;

		itemWidth = component.getWidth();
		itemHeight = component.getHeight();
	}

	public void paint(Graphics g, int x, int y, boolean focused) {
		// The slot's horizontal centre and bottom edge are passed as the draw point. The frame is
		// then advanced on the same sprite object, so a GameScreen sprite used elsewhere moves on
		// too.
		this.component.drawFrames(g, x + this.itemWidth / 2, y + this.itemHeight);
		this.component.advanceFrame();
	}

	public boolean isSelectable() {
		return false;
	}

	public void onKey(int keyCode, int keyState) {
	}

	public void onPointer(int x, int y) {
	}
}
