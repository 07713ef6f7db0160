/*
 * Non-selectable block of wrapped text. The string is split to the given width once in the
 * constructor and painted line by line in one fixed colour.
 */
package app.text;

import javax.microedition.lcdui.Graphics;
import app.util.TextHelper;

public class TextBlock extends MenuItem {
	private int padding;
	private String[] lines;
	private boolean[] flags;

	public TextBlock(String title, int width) {
		this.padding = 1;
		if (title == null)
			throw new NullPointerException();

		itemWidth = width;
		this.lines = TextHelper.wrapLines(title, width);
		// Height is one font height per wrapped line plus one pixel of padding above and below;
		// paint offsets every line by that top pixel.
		itemHeight = (TextHelper.fontHeight * this.lines.length + this.padding * 2);
	}

	public void paint(Graphics g, int x, int y, boolean focused) {
		g.setFont(TextHelper.font);
		g.setColor(16776960);
		for (int i = 0; i < this.lines.length; i++) {
			g.drawString(this.lines[i], x, y + this.padding
					+ TextHelper.fontHeight * i, 20);
		}
	}

	public void paintBackground(Graphics g) {
	}

	public boolean isSelectable() {
		return false;
	}

	public void onKey(int keyCode, int keyState) {
	}

	public void onPointer(int x, int y) {
	}
}
