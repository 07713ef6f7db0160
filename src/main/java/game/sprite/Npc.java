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

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCaption() {
		return caption;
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
		super.setActive(b);
	}

	public String[] getRequiredPaths() {
		return (new String[] { GameScreen.skillEffects[0] });
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (showSign) {
			g.drawRegion(ResourceLoader.loadImageFile("r/sign.hf"), 10
					* (frame % 6 > 2 ? 2 : frame % 6), 0, 10, 24, 0,
					getScreenX() + Sprite.getCameraX(), getScreenY()
							+ Sprite.layoutCentered() - getHeight() - 20, 3);
		}
		if (enabled && visible2 && getLabel() != null) {
			if ((depth == 0 || depth == 2) && isPaused() || depth == 1
					|| depth == 3) {
				g.setFont(TextHelper.font);
				g.setColor(0);

				g.drawString(getLabel(), getScreenX() + Sprite.getCameraX()
						+ 1, getScreenY() + Sprite.layoutCentered()
						- getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
				g.drawString(getLabel(), getScreenX() + Sprite.getCameraX(),
						getScreenY() + Sprite.layoutCentered() - getHeight() - 1,
						Graphics.HCENTER | Graphics.BOTTOM);
				g.setColor(0xff00);
				g.drawString(getLabel(), getScreenX() + Sprite.getCameraX(),
						getScreenY() + Sprite.layoutCentered() - getHeight(),
						Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
		if (getNpcId() == 99 && GameScreen.maintenance
				|| (getNpcId() == 23 || getNpcId() == 24 || getNpcId() == 25
						|| getNpcId() == 26 || getNpcId() == 27)
				&& EventPage.activePage == null) {
			if (isPaused()) {
				g.drawImage(ResourceLoader.loadImageFile("r/npc4.hf"),
						getScreenX() + Sprite.getCameraX(), getScreenY()
								+ Sprite.layoutCentered() - getHeight()
								- TextHelper.fontHeight + 2
								+ (frame / 2 % 4 > 1 ? 2 : frame / 2 % 4),
						Graphics.HCENTER | Graphics.BOTTOM);
			} else {
				g.drawRegion(ResourceLoader.loadImageFile("r/sign.hf"), 10
						* (frame % 14 > 9 ? frame % 14 - 9 : 0), 0, 10, 24, 0,
						getScreenX() + Sprite.getCameraX(), getScreenY()
								+ Sprite.layoutCentered()
								- getHeight()
								- TextHelper.fontHeight
								+ 4
								+ (frame / 2 % 4 > 1 ? 2 : frame / 2 % 4),
						Graphics.HCENTER | Graphics.BOTTOM);
			}
		} else {
			if (isPaused()) {
				g.drawImage(ResourceLoader.loadImageFile("r/npc2.hf"),
						getScreenX() + Sprite.getCameraX(), getScreenY()
								+ Sprite.layoutCentered() - getHeight()
								- TextHelper.fontHeight + 2
								+ (frame / 2 % 4 > 1 ? 2 : frame / 2 % 4),
						Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
	}

}
