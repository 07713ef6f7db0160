/*
 * Picks the image files and binary animation-data paths for a battle effect from its name, then
 * hands them to the inherited animation setup. playAnimation compares the name against entries of
 * GameScreen.effectIcons, GameScreen.effectAnimations and a few literal names. Each branch builds
 * a directory-prefixed data path and index path, preloads the path prefix through ResourceLoader,
 * then calls setAnimationSet. drawFrames stops drawing once the frame index passes the frame
 * count. onInteract copies the inherited image, offset and cell paths into two caller-supplied
 * maps, so it reads whatever the last animation setup left in those fields.
 */
package game.sprite;

import app.core.ActorSprite;
import app.game.GameScreen;
import app.util.ArrayMap;
import app.util.ResourceLoader;
import javax.microedition.lcdui.Graphics;

public class BattleEffect extends ActorSprite {
	private int index;

	public BattleEffect(int frameWidth, int frameHeight, int frameDelay) {
		super(frameWidth, frameHeight, frameDelay);
	}

	/**
	 * Position and anchor pass unchanged to the inherited drawing, so an effect that has reached
	 * its end, including one pushed there by setTick, draws nothing.
	 */
	public void drawFrames(Graphics graphics, int x, int y, int anchor) {
		// Nothing is drawn once the animation has run past its last frame
		if (getFrameIndex() >= getFrameCount()) {
			return;
		}
		super.drawFrames(graphics, x, y, anchor);
	}

	/**
	 * Every branch follows one pattern: for a directory D, the data path is D + name + ".bin", the
	 * index path is D + name + "_i.bin", and D + name is preloaded before setAnimationSet, with
	 * loop passed through. For example, "htmd_1" gives image "fs/htmd_1.hf", data "fs/htmd_1.bin",
	 * index "fs/htmd_1_i.bin" and preload "fs/htmd_1". A name matching no branch changes nothing.
	 * The name must be non-null, since equals is called on it.
	 */
	public void playAnimation(String name, boolean loop) {
		String[] images = null;
		String dataPath = null;
		String indexPath = null;
		// Branches are tested top to bottom and the first equal entry wins, so if two lookup
		// entries ever hold the same string, the earlier branch decides the files.
		if (name.equals(GameScreen.effectIcons[10])) {
			images = new String[] { "fs/wgjd_dh.hf" };
			dataPath = "fs/" + name + ".bin";
			indexPath = "fs/" + name + "_i.bin";
			ResourceLoader.preload("fs/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals(GameScreen.effectIcons[11])) {
			images = new String[] { "ff/xuanzhong.hf" };
			dataPath = "ff/" + name + ".bin";
			indexPath = "ff/" + name + "_i.bin";
			ResourceLoader.preload("ff/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals(GameScreen.effectIcons[15])) {
			images = new String[] { "fs/yhly.hf" };
			dataPath = "fs/" + name + ".bin";
			indexPath = "fs/" + name + "_i.bin";
			ResourceLoader.preload("fs/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals(GameScreen.effectIcons[17])) {
			images = new String[] { "fs/s_wei.hf" };
			dataPath = "fs/" + name + ".bin";
			indexPath = "fs/" + name + "_i.bin";
			ResourceLoader.preload("fs/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals(GameScreen.effectIcons[18])) {
			images = new String[] { "fs/s_du.hf" };
			dataPath = "fs/" + name + ".bin";
			indexPath = "fs/" + name + "_i.bin";
			ResourceLoader.preload("fs/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals(GameScreen.effectIcons[19])) {
			images = new String[] { "fs/s_luan.hf" };
			dataPath = "fs/" + name + ".bin";
			indexPath = "fs/" + name + "_i.bin";
			ResourceLoader.preload("fs/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals(GameScreen.effectAnimations[0])) {
			images = new String[] { "fightscene/s0_s_sb.hf" };
			dataPath = "fightscene/" + name + ".bin";
			indexPath = "fightscene/" + name + "_i.bin";
			ResourceLoader.preload("fightscene/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals(GameScreen.effectAnimations[1])) {
			// This effect draws from two image files. One of them sits at the resource root rather
			// than under a directory.
			images = new String[] { "taohuaa.hf", "fightscene/s0_s_sy.hf" };
			dataPath = "fightscene/" + name + ".bin";
			indexPath = "fightscene/" + name + "_i.bin";
			ResourceLoader.preload("fightscene/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals(GameScreen.effectAnimations[2])) {
			images = new String[] { "fightscene/s1_s_hy.hf" };
			dataPath = "fightscene/" + name + ".bin";
			indexPath = "fightscene/" + name + "_i.bin";
			ResourceLoader.preload("fightscene/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals(GameScreen.effectAnimations[4])) {
			// Three image files back this single animation. All of them go into the images array
			// in this order.
			images = new String[] { "fightscene/hole-background1.hf",
					"fightscene/hole-background2.hf",
					"fightscene/hole-background3.hf" };
			dataPath = "fightscene/" + name + ".bin";
			indexPath = "fightscene/" + name + "_i.bin";
			ResourceLoader.preload("fightscene/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals(GameScreen.effectAnimations[5])) {
			images = new String[] { "fightscene/butterfly.hf" };
			dataPath = "fightscene/" + name + ".bin";
			indexPath = "fightscene/" + name + "_i.bin";
			ResourceLoader.preload("fightscene/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals(GameScreen.effectAnimations[6])) {
			images = new String[] { "fightscene/s4_fire.hf" };
			dataPath = "fightscene/" + name + ".bin";
			indexPath = "fightscene/" + name + "_i.bin";
			ResourceLoader.preload("fightscene/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals(GameScreen.effectAnimations[7])) {
			images = new String[] { "fightscene/s3_flag.hf" };
			dataPath = "fightscene/" + name + ".bin";
			indexPath = "fightscene/" + name + "_i.bin";
			ResourceLoader.preload("fightscene/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals(GameScreen.effectAnimations[8])) {
			images = new String[] { "fightscene/s3_dayan.hf" };
			dataPath = "fightscene/" + name + ".bin";
			indexPath = "fightscene/" + name + "_i.bin";
			ResourceLoader.preload("fightscene/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals(GameScreen.effectAnimations[9])) {
			// Uses the same image file as the effectAnimations[5] branch but reads its own data
			// and index files, because those are built from the name.
			images = new String[] { "fightscene/butterfly.hf" };
			dataPath = "fightscene/" + name + ".bin";
			indexPath = "fightscene/" + name + "_i.bin";
			ResourceLoader.preload("fightscene/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals("p_u")) {
			images = new String[] { "ff/p_u.hf" };
			dataPath = "ff/" + name + ".bin";
			indexPath = "ff/" + name + "_i.bin";
			ResourceLoader.preload("ff/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals("c_u")) {
			images = new String[] { "ff/c_u.hf" };
			dataPath = "ff/" + name + ".bin";
			indexPath = "ff/" + name + "_i.bin";
			ResourceLoader.preload("ff/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals(GameScreen.effectAnimations[10])) {
			images = new String[] { "c/dayan.hf" };
			dataPath = "c/" + name + ".bin";
			indexPath = "c/" + name + "_i.bin";
			ResourceLoader.preload("c/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals("htmd_1")) {
			images = new String[] { "fs/htmd_1.hf" };
			dataPath = "fs/" + name + ".bin";
			indexPath = "fs/" + name + "_i.bin";
			ResourceLoader.preload("fs/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals("htmd_2")) {
			images = new String[] { "fs/htmd_2.hf" };
			dataPath = "fs/" + name + ".bin";
			indexPath = "fs/" + name + "_i.bin";
			ResourceLoader.preload("fs/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals("htmd_3")) {
			images = new String[] { "fs/htmd_3.hf" };
			dataPath = "fs/" + name + ".bin";
			indexPath = "fs/" + name + "_i.bin";
			ResourceLoader.preload("fs/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals("htmd_q")) {
			images = new String[] { "fs/htmd_q.hf" };
			dataPath = "fs/" + name + ".bin";
			indexPath = "fs/" + name + "_i.bin";
			ResourceLoader.preload("fs/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		} else if (name.equals("htmd_y")) {
			images = new String[] { "fs/htmd_y.hf" };
			dataPath = "fs/" + name + ".bin";
			indexPath = "fs/" + name + "_i.bin";
			ResourceLoader.preload("fs/" + name);
			super.setAnimationSet(name, images, dataPath, indexPath, loop);
		}
	}

	public void setVariant(int index) {
		this.index = index;
	}

	public int getVariant() {
		return this.index;
	}

	public String[] getRequiredPaths() {
		return null;
	}

	/**
	 * Writes the inherited frameIndex field directly, with no bounds check. A value at or beyond
	 * the frame count makes drawFrames skip drawing.
	 */
	public void setTick(int tick) {
		super.frameIndex = tick;
	}

	/**
	 * Each image path is stored in imageMap, and the offset and cell paths in dataMap, with every
	 * path used as both key and value. The loop reads super.imagePaths, so an animation must
	 * already have been set up.
	 */
	public void onInteract(ArrayMap imageMap, ArrayMap dataMap) {
		for (int i = 0; i < super.imagePaths.length; ++i) {
			imageMap.put(super.imagePaths[i], super.imagePaths[i]);
		}

		dataMap.put(super.offsetPath, super.offsetPath);
		dataMap.put(super.cellPath, super.cellPath);
	}
}
