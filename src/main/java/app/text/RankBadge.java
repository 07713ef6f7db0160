/*
 * Non-selectable badge that draws a level image followed by a number cut from the ten-frame g
 * digit strip. The one-argument form draws only level and number. The two-argument form adds a
 * role icon and, for role codes of 10 or more, the shared GameScreen zIcon sprite, animated on
 * each paint. The rank field holds the layout mode 0, 1 or 2 chosen by the constructor and read by
 * paint.
 */
package app.text;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.game.GameScreen;

public class RankBadge extends MenuItem {
	private Image image;

	private int frameHeight;
	private int frameWidth;
	private int rank;
	private int role;

	private int[] digits;

	public RankBadge(int rank) {
		itemHeight = 15;
		itemWidth = 38;

		// The rank argument only supplies the digits; this form always uses layout 0.
		digits = MathUtil.toSymbolCodes(String.valueOf(rank));

		image = ResourceLoader.loadImage("r/g.hf");

		frameWidth = image.getWidth() / 10;
		frameHeight = image.getHeight();
		this.rank = 0;
	}

	public RankBadge(int role, int value) {
		// Role 0 is treated as 1. Roles below 10 use layout 1, and roles of 10 or more use the
		// wider layout 2. role % 10 picks the role image, so 12 draws role2 with the z icon.
		if (role == 0)
			role = 1;
		if (role < 10) {
			this.rank = 1;
			itemHeight = 17;
			itemWidth = 51;
		} else {
			this.rank = 2;
			itemHeight = 17;
			itemWidth = 67;
		}
		this.role = (role % 10);
		this.digits = MathUtil.toSymbolCodes(String.valueOf(value));
		this.image = ResourceLoader.loadImage("r/g.hf");
		this.frameWidth = (this.image.getWidth() / 10);
		this.frameHeight = this.image.getHeight();
	}

	public void paint(Graphics g, int x, int y, boolean focused) {
		int n = 0;
		switch (rank) {
		case 0:
			g.drawImage(ResourceLoader.loadImage("r/lv.hf"), x, y, 20);

			// Digits are drawn last to first, right-anchored and vertically centred, starting at x
			// + 34 and stepping left by frameWidth - 1 so neighbours overlap one pixel. Example:
			// 27 draws 7 ending at x + 34, then 2 ending frameWidth - 1 further left.
			for (int i = digits.length - 1; i > -1; i--) {
				g.drawRegion(image, digits[i] * frameWidth, 0, frameWidth,
						frameHeight, 0, x + 34 + n, y + itemHeight / 2, 10);
				n -= frameWidth - 1;
			}
			break;
		case 1:
			// Layout 1 shifts the level image and digits 13 pixels right to leave room for the
			// role image at x.
			g.drawImage(ResourceLoader.loadImage("r/lv.hf"), x + 13, y + 1, 20);
			g.drawImage(ResourceLoader.loadImage("r/role" + role + ".hf"), x, y,
					20);

			for (int i = digits.length - 1; i > -1; i--) {
				g.drawRegion(image, digits[i] * frameWidth, 0, frameWidth,
						frameHeight, 0, x + 13 + 34 + n, y + 1 + itemHeight / 2,
						10);
				n -= frameWidth - 1;
			}
			break;
		case 2:
			g.drawImage(ResourceLoader.loadImage("r/lv.hf"), x + 29, y + 1, 20);
			g.drawImage(ResourceLoader.loadImage("r/role" + role + ".hf"), x
					+ 16, y, 20);
			// The z icon sits at the left edge. The role image is moved 16 pixels right, and the
			// level image and digits 29 pixels right.
			GameScreen.zIcon.drawFrames(g, x + GameScreen.zIcon.getWidth() / 2,
					y + GameScreen.zIcon.getHeight());
			
			GameScreen.zIcon.advanceFrame();
			for (int i = digits.length - 1; i > -1; i--) {
				g.drawRegion(image, digits[i] * frameWidth, 0, frameWidth,
						frameHeight, 0, x + 29 + 34 + n, y + 1 + itemHeight / 2,
						10);
				n -= frameWidth - 1;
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
