/*
 * Draws a number as a row of image glyphs. kind picks the glyph sheet, glyph width and height, and
 * variant adds an optional +, * or %. The constructor turns the final string into symbol codes and
 * computes the width. paint walks those codes left to right, cutting digits 0 to 9 from the sheet
 * and loading codes above 9 from their own images.
 */
package app.text;

import javax.microedition.lcdui.Graphics;
import app.util.MathUtil;
import app.util.ResourceLoader;

public class NumberDisplay extends MenuItem {
	private String glyphName;

	private int[] digits;
	private int glyphWidth;
	private int kind;
	private int shift = 0;

	public NumberDisplay(int value, int kind, int variant) {
		this.kind = kind;
		switch (kind) {
		case 6:
			// Kind 6 with a value of 10 or more keeps only the last digit and sets transform 2,
			// which draws each glyph mirrored; 13 becomes a mirrored 3.
			if (value / 10 > 0) {
				this.shift = 2;
				value %= 10;
			}
			this.glyphName = "cai";
			this.glyphWidth = 30;
			itemHeight = 30;
			break;
		case 7:
			this.glyphName = "dx";
			this.glyphWidth = 30;
			itemHeight = 30;
			break;
		case 8:
			this.glyphName = "g";
			this.glyphWidth = 6;
			itemHeight = 8;
			break;
		case 9:
			this.glyphName = "m";
			this.glyphWidth = 7;
			itemHeight = 10;
			break;
		default:
			this.glyphName = "0";
			this.glyphWidth = 4;
			itemHeight = 8;
		}

		String prefix = "";
		String suffix = "";
		switch (variant) {
		case 1:
			// Variant 1 adds + only for positive values; negative values already carry the minus
			// sign from String.valueOf.
			if (value > 0)
				prefix = "+";
			break;
		case 2:
			prefix = "*";
			break;
		case 3:
			suffix = "%";
			break;
		}

		this.digits = MathUtil.toSymbolCodes(new StringBuffer().append(prefix)
				.append(String.valueOf(value)).append(suffix).toString());

		// Each code takes one glyph width, plus a pixel only for kind 0, plus one pixel at the
		// end. Example: kind 8, value 25, variant 1 gives "+25"; with one code per character that
		// is 3 * 6 + 1 = 19.
		itemWidth = (this.digits.length * (this.glyphWidth + (kind == 0 ? 1 : 0)) + 1);
	}

	public void paint(Graphics g, int x, int y, boolean focused) {
		int ofx = 0;
		for (int i = 0; i < this.digits.length; i++) {
			if (this.digits[i] > 9) {
				g.drawImage(ResourceLoader.loadImage(new StringBuffer()
						.append("r/").append(String.valueOf(this.digits[i]))
						.append(".hf").toString()), x + ofx, y
						+ itemHeight / 2, 6);
			} else {
				// On the m sheet, digits more than four places from the end come from the sheet's
				// second row at y = itemHeight. For six digits the first two use that row.
				if (this.glyphName.equals("m") && this.digits.length - i > 4)
					g.drawRegion(ResourceLoader.loadImage(new StringBuffer()
							.append("r/").append(this.glyphName).append(".hf")
							.toString()), this.digits[i] * this.glyphWidth,
							itemHeight, this.glyphWidth, itemHeight, this.shift,
							x + ofx, y + itemHeight / 2, 6);
				else {
					g.drawRegion(ResourceLoader.loadImage(new StringBuffer()
							.append("r/").append(this.glyphName).append(".hf")
							.toString()), this.digits[i] * this.glyphWidth, 0,
							this.glyphWidth, itemHeight, this.shift, x + ofx, y
									+ itemHeight / 2, 6);
				}
			}

			// Kind 0 spaces glyphs one pixel apart, while other kinds overlap neighbours by one
			// pixel, so their drawn row is narrower than itemWidth.
			ofx += (this.glyphWidth + (this.kind == 0 ? 1 : -1));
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
