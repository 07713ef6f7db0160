/*
 * Draws two right-aligned "current / maximum" figures nine pixels apart, the upper from the fh
 * strip and the lower from the fm strip. Each pair is turned into symbol codes once in the
 * constructor. paint walks the codes from last to first, placing each glyph further left.
 */
package app.text;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.util.MathUtil;
import app.util.ResourceLoader;

public class ScorePair extends MenuItem {
	private Image imgTop = ResourceLoader.loadImage("r/fh.hf");
	private Image imgBottom = ResourceLoader.loadImage("r/fm.hf");
	/**
	 * Both strips are read as eleven equal frames: digits 0 to 9, then one frame at index 10.
	 * Width and height come from fh and are used for fm as well.
	 */
	private int numWidth = this.imgTop.getWidth() / 11;
	private int height = this.imgTop.getHeight();
	private int[] topSymbols;
	private int[] bottomSymbols;

	public ScorePair(int topCur, int topMax, int bottomCur, int bottomMax,
			boolean b) {
		StringBuffer top = new StringBuffer().append(topCur).append(" / ")
				.append(topMax);
		StringBuffer bottom = new StringBuffer().append(bottomCur).append(" / ")
				.append(bottomMax);
		this.topSymbols = MathUtil.toSymbolCodes(top.toString());
		this.bottomSymbols = MathUtil.toSymbolCodes(bottom.toString());

		// Width allows 6 pixels per code of the longer line plus 2; the fixed height of 16 fits
		// both lines.
		itemWidth = Math.max(this.topSymbols.length * 6 + 2,
				this.bottomSymbols.length * 6 + 2);
		itemHeight = 16;
	}

	public void paint(Graphics g, int x, int y, boolean focused) {
		// Each glyph is top-right anchored at ofx, which then steps back numWidth - 1, so glyphs
		// overlap one pixel.
		int ofx = itemWidth;

		for (int i = this.topSymbols.length - 1; i >= 0; i--) {
			// Negative codes draw nothing and only move one pixel left; every code above 9 uses
			// frame 10.
			if (this.topSymbols[i] < 0)
				ofx--;
			else if (this.topSymbols[i] > 9) {
				g.drawRegion(this.imgTop, 10 * this.numWidth, 0, this.numWidth,
						this.height, 0, x + ofx, y, 24);
				ofx -= (this.numWidth - 1);
			} else {
				g.drawRegion(this.imgTop, this.topSymbols[i] * this.numWidth,
						0, this.numWidth, this.height, 0, x + ofx, y, 24);
				ofx -= (this.numWidth - 1);
			}
		}
		// The lower line restarts at the right edge so both lines share the same right alignment.
		ofx = itemWidth;
		for (int i = this.bottomSymbols.length - 1; i >= 0; i--) {
			if (this.bottomSymbols[i] < 0)
				ofx--;
			else if (this.bottomSymbols[i] > 9) {
				g.drawRegion(this.imgBottom, 10 * this.numWidth, 0,
						this.numWidth, this.height, 0, x + ofx, y + 9, 24);
				ofx -= (this.numWidth - 1);
			} else {
				g.drawRegion(this.imgBottom, this.bottomSymbols[i]
						* this.numWidth, 0, this.numWidth, this.height, 0, x
						+ ofx, y + 9, 24);
				ofx -= (this.numWidth - 1);
			}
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
