/*
 * A map NPC sprite that builds its animation from a list of role file names and draws extra
 * markers over its head. loadRoleFiles turns roleParts into image paths and data file paths for
 * the animation GameScreen.skillEffects[0], which getRequiredPaths also reports. paint draws the
 * body through the parent class, then an optional sign, a shadowed name label, and a bobbing icon.
 * The icon and sign are both timed by the frame counter that advanceFrame increases on every tick.
 */
package game.sprite;

import app.core.ActorSprite;
import app.core.Sprite;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import game.ui.EventPage;

import javax.microedition.lcdui.Graphics;

public class Npc extends ActorSprite {

	protected String[] roleParts;
	private String dialog;
	private String caption;
	private int frame;
	boolean showSign = false;

	public void setImageName(String caption) {
		this.caption = caption;
	}

	public String getImageName() {
		return caption;
	}

	// the name of an NPC the game places itself, which the page's card and the map show as a
	// server NPC's name (onItemSelected)
	public void setLabel(String name) {
		super.setLabel(name);
		onItemSelected(name);
	}

	public Npc(int kind, int id) {
		super(kind, id, 3);
	}

	public void advanceFrame() {
		super.advanceFrame();
		frame++;
	}

	public void setShowSign(boolean show) {
		showSign = show;
	}

	/**
	 * roleParts must be set beforehand. With exactly 3 entries, images come from entries 0 and 1;
	 * any other length also reads entry 3, so it needs at least 4. Data files always come from
	 * entry 2: {"a","b","c"} gives role/a.hf, role/b.hf and role/c_<anim>.bin.
	 */
	public void loadRoleFiles() {
		Object[] roleFiles = null;
		String mapFile = null;
		String indexFile = null;
		this.currentAnim = GameScreen.skillEffects[0];
		if (roleParts.length == 3) {
			roleFiles = new String[] {
					new StringBuffer().append("role/").append(roleParts[0])
							.append(".hf").toString(),
					new StringBuffer().append("role/").append(roleParts[1])
							.append(".hf").toString(), };
		} else {
			roleFiles = new String[] {
					new StringBuffer().append("role/").append(roleParts[0])
							.append(".hf").toString(),
					new StringBuffer().append("role/").append(roleParts[1])
							.append(".hf").toString(),
					new StringBuffer().append("role/").append(roleParts[3])
							.append(".hf").toString(), };
		}
		ResourceLoader.preload(new StringBuffer().append("role/").append(
				roleParts[2]).append("_").append(this.currentAnim).toString());
		mapFile = new StringBuffer().append("role/").append(roleParts[2])
				.append("_").append(this.currentAnim).append(".bin").toString();
		indexFile = new StringBuffer().append("role/").append(roleParts[2])
				.append("_").append(this.currentAnim).append("_i.bin")
				.toString();
		super.setAnimationSet(this.currentAnim, (String[]) roleFiles, mapFile,
				indexFile, true);
	}

	public String[] getRoleParts() {
		return roleParts;
	}

	public void setRoleParts(String[] roleParts) {
		this.roleParts = roleParts;
	}

	public void setDialog(String dialog) {
		this.dialog = dialog;
	}

	public String getDialog() {
		return dialog;
	}

	public void setActive(boolean b) {
		super.setEnabled(b);
	}

	public String[] getRequiredPaths() {
		return (new String[] { GameScreen.skillEffects[0] });
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (showSign) {
			// Cuts a 10x24 cell from the sign strip: frame % 6 picks column 0, 1, or 2, where it
			// holds for four ticks. For example, frame 7 gives 7 % 6 = 1, a source x of 10. Anchor
			// 3 centres the cell horizontally and vertically 20 pixels above the sprite's top.
			g.drawRegion(ResourceLoader.loadImage("r/sign.hf"), 10
					* (frame % 6 > 2 ? 2 : frame % 6), 0, 10, 24, 0,
					getX() + Sprite.getCameraX(), getY()
							+ Sprite.getCameraY() - getHeight() - 20, 3);
		}
		if (enabled && visible2 && getLabel() != null) {
			// By precedence this reads (depth 0 or 2, and paused) or depth 1 or depth 3. So depths
			// 1 and 3 always show the label, and depths 0 and 2 show it only while paused.
			if ((depth == 0 || depth == 2) && isPaused() || depth == 1
					|| depth == 3) {
				g.setFont(TextHelper.font);
				g.setColor(0);

				// The label is drawn in black one pixel right and one pixel up, then in green
				// (0xff00) at the exact spot, which gives a dark outline.
				g.drawString(getLabel(), getX() + Sprite.getCameraX()
						+ 1, getY() + Sprite.getCameraY()
						- getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
				g.drawString(getLabel(), getX() + Sprite.getCameraX(),
						getY() + Sprite.getCameraY() - getHeight() - 1,
						Graphics.HCENTER | Graphics.BOTTOM);
				g.setColor(0xff00);
				g.drawString(getLabel(), getX() + Sprite.getCameraX(),
						getY() + Sprite.getCameraY() - getHeight(),
						Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
		// By precedence this means (id 99 and maintenance mode) or (id 23 to 27 and no pending
		// message on EventPage). Those NPCs get npc4 or the animated sign, while all others get
		// npc2, and only while paused.
		if (getId() == 99 && GameScreen.maintenance
				|| (getId() == 23 || getId() == 24 || getId() == 25
						|| getId() == 26 || getId() == 27)
				&& EventPage.pendingMessage == null) {
			if (isPaused()) {
				// The vertical bob frame / 2 % 4 > 1 ? 2 : frame / 2 % 4 runs 0, 1, 2, 2 with each
				// value held for two ticks, so it repeats every 8 frames.
				g.drawImage(ResourceLoader.loadImage("r/npc4.hf"),
						getX() + Sprite.getCameraX(), getY()
								+ Sprite.getCameraY() - getHeight()
								- TextHelper.fontHeight + 2
								+ (frame / 2 % 4 > 1 ? 2 : frame / 2 % 4),
						Graphics.HCENTER | Graphics.BOTTOM);
			} else {
				// frame % 14 keeps column 0 for ten ticks, then shows columns 1 to 4. For example,
				// frame 12 gives 12 % 14 - 9 = 3, a source x of 30.
				g.drawRegion(ResourceLoader.loadImage("r/sign.hf"), 10
						* (frame % 14 > 9 ? frame % 14 - 9 : 0), 0, 10, 24, 0,
						getX() + Sprite.getCameraX(), getY()
								+ Sprite.getCameraY()
								- getHeight()
								- TextHelper.fontHeight
								+ 4
								+ (frame / 2 % 4 > 1 ? 2 : frame / 2 % 4),
						Graphics.HCENTER | Graphics.BOTTOM);
			}
		} else {
			if (isPaused()) {
				g.drawImage(ResourceLoader.loadImage("r/npc2.hf"),
						getX() + Sprite.getCameraX(), getY()
								+ Sprite.getCameraY() - getHeight()
								- TextHelper.fontHeight + 2
								+ (frame / 2 % 4 > 1 ? 2 : frame / 2 % 4),
						Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
	}

}
