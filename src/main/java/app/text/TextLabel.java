/*
 * Non-selectable text item in a chosen colour, either one unwrapped line or a string wrapped to a
 * width, painted one font height per line.
 */
package app.text;

import javax.microedition.lcdui.Graphics;
import app.util.TextHelper;

public class TextLabel extends MenuItem {
	private String[] text;
	private int color;

	/**
	 * This form sets only the height; itemWidth stays as MenuItem set it and the text is not
	 * measured.
	 */
	public TextLabel(int color, String text) {
		this.color = color;
		this.text = new String[] { text };
		this.itemHeight = TextHelper.fontHeight;
	}

	public TextLabel(int color, String text, int width) {
		this.color = color;
		itemWidth = width;

		// Wrapping uses the width just assigned, and the height grows by one font height per
		// wrapped line.
		this.text = TextHelper.wrapLines(text, itemWidth);
		this.itemHeight = (TextHelper.fontHeight * this.text.length);
	}

	public void paint(Graphics g, int x, int y, boolean focused) {
		g.setFont(TextHelper.font);
		for (int i = 0; i < this.text.length; i++) {
			g.setColor(this.color);
			g.drawString(this.text[i], x, y + TextHelper.fontHeight * i, 20);
		}
	}

	public boolean isSelectable() {
		return false;
	}

	public void onKey(int keyCode, int keyState) {
	}

	public void onPointer(int x, int y) {
	}
}
