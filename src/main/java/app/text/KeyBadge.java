/*
 * Non-selectable 14x14 badge that draws a key background image with one symbol centred on it. The
 * symbol is the first code MathUtil produces for the key string. Codes 0 to 9 are cut from a
 * ten-frame digit strip, and larger codes are drawn from their own image file.
 */
package app.text;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.util.MathUtil;
import app.util.ResourceLoader;

public class KeyBadge extends MenuItem {
	private Image keyImage;
	private Image digitImage;

	private int keyNumber;
	private int digitWidth;
	private int digitHeight;

	public KeyBadge(String key) {
		itemWidth = 14;
		itemHeight = 14;

		this.keyImage = ResourceLoader.loadImage("r/key.hf");

		this.digitImage = ResourceLoader.loadImage("r/0.hf");
		// The digit strip holds ten equal frames, so one frame is a tenth of its width.
		this.digitWidth = (this.digitImage.getWidth() / 10);
		this.digitHeight = this.digitImage.getHeight();

		// Only the first symbol code is kept; any further characters in key are ignored.
		this.keyNumber = MathUtil.toSymbolCodes(key)[0];
	}

	public void paint(Graphics g, int x, int y, boolean focused) {
		g.drawImage(this.keyImage, x, y, 20);
		if (this.keyNumber > 9) {
			g.drawImage(ResourceLoader.loadImage(new StringBuffer()
					.append("r/").append(this.keyNumber).append(".hf")
					.toString()), x + itemWidth / 2, y + itemHeight / 2, 3);
		} else {
			// Example: with a 60-pixel strip, frames are 6 wide and code 3 is cut from x 18 to 24,
			// then centre-anchored on the badge.
			g.drawRegion(this.digitImage, this.keyNumber * this.digitWidth, 0,
					this.digitWidth, this.digitHeight, 0, x + itemWidth / 2, y
							+ itemHeight / 2, 3);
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
