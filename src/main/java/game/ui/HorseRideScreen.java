/*
 * Shows nine mounts as a carousel on a flattened ellipse, with the selected mount's name, its
 * price or owned state, and its description below. Left and right keys start a four-frame rotation
 * driven by setOffset, which moves the sprites, re-sorts drawOrder so nearer mounts paint last,
 * and switches selected partway through; input is ignored until it ends. Adopting sends request
 * 351 with the 1-based mount number, and message 353 marks the selected mount owned.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import game.sprite.RoleSprite2;
import app.text.RichTextBlock;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class HorseRideScreen extends ListScreen implements ActionListener2 {
	private int selected;
	private int panelY;
	private int margin = 12;
	/**
	 * Sprite i uses stage i + 1; the first sprite's role id is 10 plus the player's rank.
	 */
	private RoleSprite2[] horses = new RoleSprite2[9];
	/**
	 * 1 where the mount at that index is already owned; filled from each owned mount's stage minus
	 * one.
	 */
	private int[] owned = new int[9];

	/**
	 * Per-mount x and y offsets from the carousel center, recomputed on each animation frame.
	 */
	private int[][] positions;

	private int radius;
	private double anglePerFrame;
	private double angleStep;
	private boolean animating;
	/**
	 * How far the carousel has turned, in whole steps wrapped to 0..8; it shifts each sprite's
	 * angle index.
	 */
	private int offset;
	private double tilt = 15.0;
	private int[] drawOrder;
	private int framesPerStep = 4;
	private final int labelWidth = TextHelper.stringWidth("委托单跟踪委托");
	/**
	 * Frames into the current rotation step. It is 0 when idle, which is the only time the name is
	 * drawn.
	 */
	private int frame2;
	/**
	 * 1 for a left key press and -1 for right; it sets the sign of the rotation.
	 */
	private double direction;

	private int topOffset;
	private int baseY;

	private int cellWidth;
	private int iconSize;
	private int layoutSize = 180;

	public HorseRideScreen(Window window) {
		super(window, "马棚", null);

		for (int i = 0; i < horses.length; i++) {
			int j = i + 1;
			horses[i] = new RoleSprite2(j);
			if (i == 0) {
				j = 10 + WorldScene.getPlayer().getRank();
			}
			horses[i].setRoleId(j);
			horses[i].loadModel(true);
		}

		for (int i = 0; i < GameScreen.mounts.size(); i++) {
			RoleSprite2 horse = (RoleSprite2) GameScreen.mounts.getValue(i);
			owned[horse.getStage() - 1] = 1;
		}
		super.setLayoutMode(0x10 | 8);
		super.setRightLabel("返回");

		cellWidth = 38;
		iconSize = 34;

		if (Window.getScreenWidth() > 176) {
			layoutSize = 180;
		} else {
			layoutSize = 128;
		}
		// With a 180 layout the radius is 90 - 19 = 71, angleStep is 360 / 9 = 40 degrees and
		// anglePerFrame is 10, so four frames turn one step.
		radius = layoutSize / 2 - cellWidth / 2;
		angleStep = 360 / horses.length;
		anglePerFrame = angleStep / framesPerStep;

		positions = new int[horses.length][2];
		drawOrder = new int[horses.length];

		for (int i = 0; i < positions.length; i++) {
			drawOrder[i] = i;
			// Mount 0 starts at 90 degrees, the front of the ellipse, and y is squashed by
			// sin(15°), so mount 0 gets x 0 and y (int)(71 * 0.259) = 18.
			double angle = (90 + angleStep * i) * Math.PI / 180;
			positions[i][0] = (int) (radius * Math.cos(angle));
			positions[i][1] = (int) (radius * Math.sin(angle) * Math.sin(tilt * Math.PI / 180));
		}

		// 按纵坐标排序，靠前的坐骑最后绘制
		for (int i = drawOrder.length - 1; i > 0; i--) {
			for (int j = 0; j < i; j++) {
				if (positions[drawOrder[j]][1] > positions[drawOrder[j +
						1]][1]) {
					int tmp = drawOrder[j];
					drawOrder[j] = drawOrder[j + 1];
					drawOrder[j + 1] = tmp;
				}
			}
		}

		// baseY is the front mount's y. With baseY 18, panelY = 36 + 24 + 30 + fontHeight = 90 +
		// fontHeight.
		baseY = positions[0][1];
		topOffset = margin;

		panelY = baseY * 2 + margin * 2 + 30 +
				TextHelper.fontHeight;
		super.layoutSection(panelY, 1);

		updateButton();
		updateInfo();
	}

	private void updateButton() {
		if (owned[selected] == 1) { // 已经拥有
			super.setLeftLabel(null);
		} else {
			super.setLeftLabel("领养");
		}
	}

	private void updateInfo() {
		super.clearItems();

		StringBuffer builder = new StringBuffer();
		if (owned[selected] == 1) {
			builder.append("[c=ff0000]已拥有[/c]");
			builder.append(TextHelper.lineBreak);
		} else {
			// Price text depends on stage: stage 1 is free, and stages 2 to 5 and 6 to 9 each have
			// their own price. The horseIntr description follows in every case.
			if (horses[selected].getStage() == 1) {
				builder.append("[c=ffff00]免费领养[/c]");
				builder.append(TextHelper.lineBreak);
			} else if (horses[selected].getStage() > 1 &&
					horses[selected].getStage() < 6) {
				builder.append("购买：[i=3]r/z.hf[/i][n=9]2980[/n]");
				builder.append(TextHelper.lineBreak);
			} else if (horses[selected].getStage() > 5 &&
					horses[selected].getStage() < 10) {
				builder.append("购买：[i=3]r/z.hf[/i][n=9]8880[/n]");
				builder.append(TextHelper.lineBreak);
			}
		}

		builder.append(ResourceLoader.getStringArray("horseIntr")[selected]);
		super.addItem(new RichTextBlock(getContentWidth() - 10 - 3, builder.toString(), 1, false));
	}

	public void paint(Graphics g) {
		super.paint(g);

		g.setColor(0x000000);
		g.setFont(TextHelper.font);

		for (int i = 0; i < drawOrder.length; i++) {
			// Sprites are drawn around the content center, shifted down by topOffset + baseY +
			// margin plus half an icon. Each paint also advances the sprite's animation frame.
			horses[drawOrder[i]].drawFrames(g,
					positions[drawOrder[i]][0] + (getContentWidth() >> 1),
					positions[drawOrder[i]][1] +
					(topOffset + baseY + margin) + iconSize / 2, 0);
			horses[drawOrder[i]].advanceFrame();
		}

		if (frame2 == 0) {
			g.setColor(0xFFFFFF);
			g.drawString(ResourceLoader.getStringArray("horseName")[selected], getContentWidth() / 2, panelY -
					TextHelper.fontHeight - TextHelper.fontHeight / 2,
					Graphics.TOP | Graphics.HCENTER);
		}

		// On the first animation frame, the arrow on the pressed key's side is nudged 5 pixels
		// outward.
		g.drawImage(ResourceLoader.loadImage("r/arrow.hf"), getContentWidth() / 2 - labelWidth / 2 +
				(direction == 1 && frame2 == 1 ? -5 : 0), panelY -
				TextHelper.fontHeight, Graphics.HCENTER | Graphics.VCENTER);

		g.drawRegion(ResourceLoader.loadImage("r/arrow.hf"), 0, 0,
				ResourceLoader.loadImage("r/arrow.hf").getWidth(),
				ResourceLoader.loadImage("r/arrow.hf").getHeight(),
				Sprite.TRANS_MIRROR, getContentWidth() / 2 + labelWidth / 2 +
				(direction == -1 && frame2 == 1 ? 5 : 0), panelY -
				TextHelper.fontHeight, Graphics.HCENTER | Graphics.VCENTER);

		g.setColor(0xFFFFFF);
		g.setColor(0xFFFF00);
		g.fillTriangle(getContentWidth() / 2 - 5, panelY - 8 + 8, getContentWidth() / 2 - 5 + 5, panelY - 8 + 3, getContentWidth() / 2 -
				5 + 5 + 5, panelY - 8 + 8);
	}

	public void onMessage(int a1, Object a2) {
		if (a1 == 353) {
			owned[selected] = 1;
			updateButton();
			updateInfo();
			Window.manager.closeDialog();
		}
	}

	public void handlePointer(int key, int action) {
		// Keys are ignored mid-rotation so that selected and offset stay in step with the
		// positions.
		if (animating)
			return;
		super.handlePointer(key, action);

		if (key == Window.getSoftKeyLeft()) {
			if (owned[selected] == 1)
				return;
			// Every mount after the first needs VIP status or level 50.
			if (selected > 0 && !WorldScene.getPlayer().isVip() &&
					WorldScene.getPlayer().getLevel() < 50) {
				Window.manager.showDialog(new
						DialogWindow("未满50级无法领养该坐骑", 11, this));
				return;
			}

			Window.manager.showDialog(new
					DialogWindow("领养该坐骑中", 1, this));
			GameScreen.getNetwork().send(351,
					String.valueOf(selected + 1));
		} else {
			if (action == Canvas.LEFT) {
				direction = 1;
				animating = true;
			} else if (action == Canvas.RIGHT) {
				direction = -1;
				animating = true;
			}
		}
	}

	public void onDialogResult(int a1, int a2) {
	}

	public void onDialogEvent(int a1, int a2, Object obj) {
	}

	public void setOffset(int frame) {
		super.setOffset(frame);
		if (animating) {
			frame2++;
			for (int i = 0; i < positions.length; i++) {
				// The angle index is shifted by offset, and direction * frame2 * 10 degrees is
				// added. At frame 4 this equals the frame-0 angles with offset moved one step, so
				// the reset below causes no jump.
				int pos = i + offset;
				double angle = (90 + angleStep * pos +
						direction * frame2 * anglePerFrame) * Math.PI / 180;
				positions[i][0] = (int) (radius * Math.cos(angle));
				positions[i][1] = (int) (radius * Math.sin(angle) * Math.sin(tilt * Math.PI / 180));
			}

			for (int i = drawOrder.length - 1; i > 0; i--) {
				for (int j = 0; j < i; j++) {
					if (positions[drawOrder[j]][1] > positions[drawOrder[j +
							1]][1]) {
						int tmp = drawOrder[j];
						drawOrder[j] = drawOrder[j + 1];
						drawOrder[j + 1] = tmp;
					}
				}
			}

			// The selection switches at frame 3 of 4. With selected 0 and direction 1, tmp is -1,
			// which wraps to 8.
			if (frame2 == framesPerStep * 3 / 4) {
				int tmp = selected - (int) direction * 1;
				while (tmp < 0)
					tmp += horses.length;
				selected = tmp % horses.length;
				updateButton();
				updateInfo();
			} else if (frame2 >= framesPerStep) {
				offset = (int) (offset + direction * 1);
				if (offset > horses.length - 1) {
					offset = 0;
				} else if (offset < 0) {
					offset = horses.length - 1;
				}
				frame2 = 0;
				animating = false;
			}
		}
	}
}
