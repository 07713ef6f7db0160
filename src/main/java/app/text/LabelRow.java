/*
 * Menu row that shows a value left-aligned and a title right-aligned within the row width,
 * switching to two lines when both do not fit on one. The langle flag decides whether the row is
 * selectable and whether its colour changes with focus. The optional extraNo is an id read back
 * through getValueId.
 */
package app.text;

import javax.microedition.lcdui.Graphics;
import app.core.Window;
import app.util.TextHelper;

public class LabelRow extends MenuItem {
	private int padding_left = 5;
	private int padding_top = 2;
	private String value;
	private String title;
	private boolean langle;
	private boolean stacked;
	private int extraNo;

	public LabelRow(String value, String title, int width, boolean langle) {
		itemWidth = width;
		this.langle = langle;
		this.value = value;
		this.title = title;
		// The row stacks when both strings plus two Chinese-character widths exceed the width left
		// after left and right padding. Example: width 100 leaves 90; value and title 40 wide each
		// with a 12-pixel character give 104, so the row stacks.
		if (TextHelper.stringWidth(this.value)
				+ TextHelper.stringWidth(this.title)
				+ 2 * TextHelper.chineseCharWidth > itemWidth
				- 2 * this.padding_left) {
			this.stacked = true;
			// Stacked rows take two font heights, single rows one plus a pixel. Both add top and
			// bottom padding and twice textOffset.
			itemHeight = TextHelper.fontHeight * 2 + 2 * this.padding_top
					+ Window.textOffset * 2;
		} else {
			this.stacked = false;
			itemHeight = TextHelper.fontHeight + 1 + 2 * this.padding_top
					+ Window.textOffset * 2;
		}
	}

	public LabelRow(String value, String title, int extraNo, int width) {
		this(value, title, width, true);
		this.extraNo = extraNo;
	}

	public void paint(Graphics g, int x, int y, boolean focused) {
		// Selectable rows use one colour when focused and another when not. Non-selectable rows
		// always use the focused colour.
		if (this.langle) {
			if (focused)
				g.setColor(16770974);
			else
				g.setColor(16757248);

		} else
			g.setColor(16770974);
		if (this.stacked) {
			g.drawString(this.value, x + this.padding_left, y + this.padding_top
					+ Window.textOffset, 20);
			// In stacked mode the title moves down one font height and stays right-anchored at the
			// padded right edge.
			g.drawString(this.title, x + this.itemWidth - this.padding_left, y
					+ this.padding_top + TextHelper.fontHeight
					+ Window.textOffset, 24);
		} else {
			g.drawString(this.value, x + this.padding_left, y + this.padding_top
					+ Window.textOffset, 20);
			g.drawString(this.title, x + this.itemWidth - this.padding_left, y
					+ this.padding_top + Window.textOffset, 24);
		}
	}

	public int getValueId() {
		return this.extraNo;
	}

	public boolean isSelectable() {
		return this.langle;
	}

	public void onKey(int keyCode, int keyState) {
	}

	public void onPointer(int x, int y) {
	}
}
