/*
 * Holds a role's stats and form, and loads its animation: the image comes from roleId, and the
 * shared animation data is chosen from the type value. roleId and type should be set before
 * loadModel runs, because both are read there. drawFrames draws a shadow image at the same point
 * before the sprite itself, so the sprite appears on top.
 */
package game.sprite;

import app.core.ActorSprite;
import app.game.GameScreen;
import app.util.ResourceLoader;
import javax.microedition.lcdui.Graphics;

public class RoleSprite2 extends ActorSprite {
	protected int maxHp;
	protected int power2;
	protected int speed2;
	protected int defense2;
	protected int energy;
	protected int level2;
	protected int type;
	protected int tier;
	protected int roleId;
	protected int form;
	private float scale2;
	public static final int KIND_ONE = 1;
	public static final int KIND_TWO = 2;
	public static final int KIND_THREE = 3;

	public int getForm() {
		return this.form;
	}

	public void setForm(int form) {
		this.form = form;
	}

	public int getRoleId() {
		return this.roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	/**
	 * Fixed arguments 40, 40 and 10 go to the inherited constructor, matching the frame width,
	 * height and delay order in BattleEffect's constructor.
	 */
	public RoleSprite2(int type) {
		super(40, 40, 10);
		this.type = type;
	}

	/**
	 * Type 0 loads nothing. Otherwise, for example, roleId 7 with type 4 gives image
	 * "role/h_7.hf", data "role/h_2_s.bin" and index "role/h_2_s_i.bin". The animation is always
	 * registered under GameScreen.skillEffects[0].
	 */
	public void loadModel(boolean loop) {
		if (this.type == 0) {
			return;
		}

		String[] images = new String[] {
				"role/h_" + String.valueOf(this.roleId) + ".hf" };
		// Animation data is shared by ranges of type values
		String basePath = "role/h_1_s";
		String dataPath = null;
		String indexPath = null;
		// Types 2–5 use h_2_s and types 6–9 use h_3_s. Type 1 and any other value outside 2–9,
		// such as 23 or a negative number, keep h_1_s.
		if (this.type > 1 && this.type < 6) {
			basePath = "role/h_2_s";
		} else if (this.type > 5 && this.type < 10) {
			basePath = "role/h_3_s";
		}

		dataPath = basePath + ".bin";
		indexPath = basePath + "_i.bin";
		ResourceLoader.preload(basePath);
		super.setAnimationSet(GameScreen.skillEffects[0], images, dataPath, indexPath, loop);
	}

	public void drawFrames(Graphics graphics, int x, int y, int anchor) {
		// Anchor 3 is HCENTER|VCENTER in the MIDP Graphics API, so the shadow is centred on x,y
		// whatever anchor the sprite uses.
		graphics.drawImage(ResourceLoader.loadImage("r/shadow.hf"), x, y, 3);
		super.drawFrames(graphics, x, y, anchor);
	}

	public String[] getRequiredPaths() {
		return null;
	}

	public int getEnergy() {
		return this.energy;
	}

	public int getMaxHp() {
		return this.maxHp;
	}

	public int getSpeed2() {
		return this.speed2;
	}

	public int getPower2() {
		return this.power2;
	}

	public int getDefense2() {
		return this.defense2;
	}

	public int getLevel2() {
		return this.level2;
	}

	public int getTier() {
		return this.tier;
	}

	/**
	 * Types above 9 give their tens digit onward, for example 23 / 10 = 2. Types of 9 or less are
	 * returned as they are.
	 */
	public int getStage() {
		if (this.type > 9) {
			return this.type / 10;
		}

		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTier(int tier) {
		this.tier = tier;
	}

	public void setLevel2(int level2) {
		this.level2 = level2;
	}

	public void setDefense2(int defense2) {
		this.defense2 = defense2;
	}

	public void setPower2(int power2) {
		this.power2 = power2;
	}

	public void setSpeed2(int speed2) {
		this.speed2 = speed2;
	}

	public void setMaxHp(int maxHp) {
		this.maxHp = maxHp;
	}

	public void setEnergy(int energy) {
		this.energy = energy;
	}

	public void setScale2(float scale2) {
		this.scale2 = scale2;
	}

	public float getScale2() {
		return this.scale2;
	}
}
