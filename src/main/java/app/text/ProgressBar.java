/*
 * Non-selectable 16-pixel-high bar: an 80-pixel track placed right of an offset equal to the ex
 * image's width. The track is filled one pixel column at a time with that same image, in
 * proportion to value over maxValue.
 */
package app.text;

import javax.microedition.lcdui.Graphics;
import app.util.ResourceLoader;

public class ProgressBar extends MenuItem {
	private int value;
	private int maxValue;
	private int barWidth;
	private int iconWidth;

	public ProgressBar(int value, int maxValue) {
		this.value = value;
		this.maxValue = maxValue;
		this.barWidth = 80;
		this.iconWidth = ResourceLoader.loadImage("r/ex.hf").getWidth();
		this.itemWidth = (this.barWidth + this.iconWidth);
		this.itemHeight = 16;
	}

	public void paint(Graphics g, int x, int y, boolean focused) {
		int innerWidth = 0;
		// A maxValue of 0 shows a full bar. Otherwise the fill is (80 - 2) * value / maxValue, so
		// 50 of 100 gives 39 columns.
		if (this.maxValue == 0)
			innerWidth = this.barWidth - 2;
		else {
			innerWidth = (this.barWidth - 2) * this.value / this.maxValue;
		}

		// A non-zero value that rounds down to no columns still shows one; 3 of 400 gives 0 and
		// becomes 1.
		if ((innerWidth == 0) && (this.value != 0))
			innerWidth = 1;

		g.setColor(3881787);
		g.fillRect(x + this.iconWidth, y + 5, this.barWidth, 6);

		g.setColor(0);
		g.drawRect(x + this.iconWidth, y + 5, this.barWidth - 1, 5);

		for (int i = 0; i < innerWidth; i++)
			g.drawImage(ResourceLoader.loadImage("r/ex.hf"), x + this.iconWidth
					+ 1 + i, y + 6, 20);
	}

	public boolean isSelectable() {
		return false;
	}

	public void onKey(int keyCode, int keyState) {
	}

	public void onPointer(int x, int y) {
	}
}
