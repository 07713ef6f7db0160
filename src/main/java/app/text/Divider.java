/*
 * Horizontal rule menu item whose height comes from its style constant: 1, 2 or 4 pixels for
 * STYLE_THIN, STYLE_DOUBLE and STYLE_TRIPLE. It is never selectable and ignores input.
 */
package app.text;

import javax.microedition.lcdui.Graphics;
import app.core.Window;

public class Divider extends MenuItem {
	public static final int STYLE_THIN = 0;
	public static final int STYLE_DOUBLE = 1;
	public static final int STYLE_TRIPLE = 2;
	private int style;
	/**
	 * Left end of the rule; paint uses this and ignores its own x argument, spanning itemWidth
	 * pixels from here.
	 */
	private int startX;

	public Divider(int style, int x, int width) {
		this.style = style;
		this.startX = x;
		itemWidth = width;

		switch (this.style) {
		case 0:
			itemHeight = 1;
			break;
		case 1:
			itemHeight = 2;
			break;
		case 2:
			itemHeight = 4;
		}
	}

	public void paint(Graphics g, int x, int y, boolean focused) {
		if ((y > Window.getScreenHeight()) && (y + itemHeight < 0))
			return;

		// Thin draws one line at y. Double draws two one-pixel lines of different colours on rows
		// y and y + 1, filling its 2-pixel height.
		switch (this.style) {
		case 0:
			g.setColor(4013373);
			g.drawLine(this.startX, y, this.startX + itemWidth, y);
			break;
		case 1:
			g.setColor(4460800);
			g.drawLine(this.startX, y, this.startX + itemWidth, y);
			g.setColor(15302217);
			g.drawLine(this.startX, y + 1, this.startX + itemWidth, y + 1);
		}
	}

	public void paintOverlay(Graphics g) {
	}

	public boolean isSelectable() {
		return false;
	}

	public void onKey(int keyCode, int keyState) {
	}

	public void update() {
	}

	public void onPointer(int x, int y) {
	}
}
