/*
 * A one-shot effect sprite that maps an effect name to its image files and animation data, then
 * plays each frame once after an optional delay. playAnimation checks the name against
 * GameScreen.effectNames[0], a series of GameScreen.effectIcons entries, and the literal "htmd_3".
 * On a match it preloads the resources and hands the image list plus the "fs/<name>.bin" and
 * "fs/<name>_i.bin" data paths to the inherited setAnimationSet. advanceFrame and drawFrames share
 * the delay counter and the frame position, so the effect stays invisible until the delay runs out
 * and vanishes after its last frame.
 */
package game.sprite;

import javax.microedition.lcdui.Graphics;

import app.core.ActorSprite;
import app.game.GameScreen;
import app.util.ArrayMap;
import app.util.ResourceLoader;

// 技能特效精灵
public class EffectSprite extends ActorSprite {
	public EffectSprite(int actorId, int x, int y) {
		super(actorId, x, y);
	}

	/**
	 * Each call first uses up one tick of delay and only then moves frameIndex. With delay 2, the
	 * first two calls just count delay down to 0 and the frame starts moving on the third. Once
	 * getFrameIndex() reaches getFrameCount() the index stops, and the sprite stays in a finished
	 * state instead of wrapping around.
	 */
	public void advanceFrame() {
		if (delay > 0) {
			delay--;
			return;
		}
		if (getFrameIndex() >= getFrameCount()) {
			return;
		}
		frameIndex++;
	}

	/**
	 * Nothing is drawn while delay is still positive or once the frame index has reached the frame
	 * count. This keeps the delayed start and the finished effect off screen, because advanceFrame
	 * stops the index at exactly that count.
	 */
	public void drawFrames(Graphics g, int screenX, int screenY, int frameIdx) {
		if (delay > 0)
			return;
		if (getFrameIndex() >= getFrameCount())
			return;
		super.drawFrames(g, screenX, screenY, frameIdx);
	}

	/**
	 * The first matching branch wins. A name that matches none of them calls neither preload nor
	 * setAnimationSet, so the sprite keeps whatever animation set it already had. A null name
	 * throws NullPointerException at the first equals call.
	 */
	public void playAnimation(String animName, boolean looping) {
		String[] spritePaths = null;
		String spec = null;
		String palette = null;
		// Only this first branch compares against effectNames rather than effectIcons. Like most
		// branches, it preloads "fs/<name>" and builds both data file paths from the animation
		// name itself.
		if (animName.equals(GameScreen.effectNames[0])) {
			spritePaths = new String[] { "fs/3_att_eff.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[1])) {
			spritePaths = new String[] { "fs/explode.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[2])) {
			spritePaths = new String[] { "fs/sword_light.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[3])) {
			spritePaths = new String[] { "fs/kulou.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[4])) {
			spritePaths = new String[] { "fs/sy_goods_hp.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[33])) {
			// Unlike the other branches, this one ignores the animation name when picking
			// resources. It preloads "fs/sy_goods" and always uses fs/sy_goods.bin and
			// fs/sy_goods_i.bin, while the image is fs/sy_goods_mp.hf.
			spritePaths = new String[] { "fs/sy_goods_mp.hf" };
			ResourceLoader.preload("fs/sy_goods");
			super.setAnimationSet(animName, spritePaths,
					"fs/sy_goods.bin", "fs/sy_goods_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[5])) {
			spritePaths = new String[] { "fs/mf_skill_sg.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[6])) {
			spritePaths = new String[] { "fs/skill_sg.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[7])) {
			spritePaths = new String[] { "fs/skill_qc.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[8])) {
			spritePaths = new String[] { "fs/lphs.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[9])) {
			spritePaths = new String[] { "fs/wgjd_zd.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[12])) {
			spritePaths = new String[] { "fs/skill_mf_gq.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[13])) {
			spritePaths = new String[] { "fs/xuehua.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[14])) {
			spritePaths = new String[] { "fs/chdj.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[20])) {
			spritePaths = new String[] { "fs/qc_hc.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[21])) {
			spritePaths = new String[] { "fs/xh_s.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[22])) {
			spritePaths = new String[] { "fs/xh_m.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[23])) {
			spritePaths = new String[] { "fs/xh_b.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[24])) {
			spritePaths = new String[] { "fs/sword_light_oblique.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[25])) {
			spritePaths = new String[] { "fs/explode1.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[26])) {
			spritePaths = new String[] { "fs/explode2.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[27])) {
			spritePaths = new String[] { "fs/adcc.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[28])) {
			spritePaths = new String[] { "fs/cy.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[29])) {
			spritePaths = new String[] { "fs/explode3.hf" };
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
        } else if (animName.equals(GameScreen.effectIcons[30])) {
            spritePaths = new String[] {"fs/npc_talk.hf"};
            ResourceLoader.preload("fs/" + animName);
            super.setAnimationSet(animName, spritePaths,
            		"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
            		looping);
		} else if (animName.equals(GameScreen.effectIcons[31])) {
			// This effect is the one case with two image files, and both are passed together as
			// the sprite's image list.
			spritePaths = new String[] { "fs/yhly_explode_h.hf","fs/yhly_explode_b.hf"};
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals(GameScreen.effectIcons[32])) {
			spritePaths = new String[] { "fs/simianchuge_h.hf"};
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		} else if (animName.equals("htmd_3")) {
			spritePaths = new String[] { "fs/htmd_3.hf"};
			ResourceLoader.preload("fs/" + animName);
			super.setAnimationSet(animName, spritePaths,
					"fs/" + animName + ".bin", "fs/" + animName + "_i.bin",
					looping);
		}
	}

	/**
	 * Adds every inherited image path to imageFiles, and the offset and cell data paths to
	 * paletteFiles. Each path is used as both key and value, so an effect that shares a file with
	 * another sprite leaves a single entry. These fields must already be set, which means
	 * playAnimation has to have matched a branch first.
	 */
	public void onInteract(ArrayMap imageFiles, ArrayMap paletteFiles) {
		for (int i = 0; i < this.imagePaths.length; i++)
			imageFiles.put(this.imagePaths[i], this.imagePaths[i]);
		paletteFiles.put(this.offsetPath, this.offsetPath);
		paletteFiles.put(this.cellPath, this.cellPath);
	}

	/**
	 * Sets how many advanceFrame calls are spent counting down before the first frame moves;
	 * drawFrames stays blank during that time. A value of 0 or below starts the effect
	 * immediately.
	 */
	public void setDelay(int delay) {
		this.delay = delay;
	}

	/**
	 * Returns null rather than an empty array, so any caller has to check for null before
	 * iterating.
	 */
	public String[] getRequiredPaths() {
		return null;
	}

	private int delay;
	private boolean ready3;

}
