/*
 * Loads and plays animations for a role sprite whose resource names come from the inherited
 * frameNames array. The command name, compared with GameScreen.skillEffects, decides which entries
 * supply palette files and which supply frame data. loadStanceSprite passes its choice to
 * setAnimationSet, while playAnimation passes it to loadAnimation. Both preload the frame resource
 * before naming its .bin and _i.bin files. The class also stores a level index and four attribute
 * point values set from outside.
 */
package game.sprite;

import app.game.GameScreen;
import app.util.ResourceLoader;
import javax.microedition.lcdui.Graphics;

public class AvatarSprite extends Actor2{
    private int levelIndex;//等级索引值
	public AvatarSprite(int x, int y) {
		super(x, y, 4);
	}

	/**
	 * Handles skillEffects[0] and [1] with frames from frameNames[2], and skillEffects[6] with
	 * frames from frameNames[8]; any other command passes three nulls to setAnimationSet. For
	 * example, if frameNames[2] is A and the command is B, the files are role/A_B.bin and
	 * role/A_B_i.bin.
	 */
	public void loadStanceSprite(String commandName, boolean singleShot) {
		String[] paletteFiles = null;
		String gridFile = null;
		String imageFile = null;

        // frameNames needs at least three entries here; the third palette slot becomes null when
        // the array has no fourth entry.
        if(commandName.equals(GameScreen.skillEffects[0]) || commandName.equals(GameScreen.skillEffects[1])){//站 & 走
        	paletteFiles = new String[]{
                    "role/"+frameNames[0]+".hf",
                    "role/"+frameNames[1]+".hf",
                    frameNames.length>3 ? "role/"+frameNames[3]+".hf":null};
            //animation frame
            ResourceLoader.preload("role/"+frameNames[2]+"_"+commandName);
            gridFile = "role/"+frameNames[2]+"_"+commandName+".bin";
            imageFile = "role/"+frameNames[2]+"_"+commandName+"_i.bin";
        }
        else if(commandName.equals(GameScreen.skillEffects[6]))
        {
        	// The same guard also covers frameNames[7], which is read below only once nine entries
        	// are known to exist.
        	if(frameNames.length<=8 || frameNames[8]==null){
        		return ;//没有第9个资源名时直接返回
        	}
            paletteFiles = new String[]{
                "role/"+frameNames[0]+".hf",
                "role/"+frameNames[1]+".hf",
                "role/"+frameNames[7]+".hf"
                };
        //animation frame

        ResourceLoader.preload("role/"+frameNames[8]+"_"+commandName);
        gridFile = "role/"+frameNames[8]+"_"+commandName+".bin";
        imageFile = "role/"+frameNames[8]+"_"+commandName+"_i.bin";
        }
        super.setAnimationSet(commandName, paletteFiles, gridFile, imageFile, singleShot);
	}
	
	/**
	   * 加载指定动作的动画帧序列
	   */
	public void playAnimation(String commandName, boolean singleShot)
	{
		String[] paletteFiles = null;
		String gridFile = null;
		String imageFile = null;

        // Only skillEffects[0] and [2] to [5] get file names; [1] and any other command reach
        // loadAnimation with nulls.
        if(commandName.equals(GameScreen.skillEffects[0])){//站
        	paletteFiles = new String[]{
                    "role/"+frameNames[0]+".hf",
                    "role/"+frameNames[1]+".hf",
                    frameNames.length>3 ? "role/"+frameNames[3]+".hf":null};
            //animation frame
            ResourceLoader.preload("role/"+frameNames[2]+"_"+commandName);
            gridFile = "role/"+frameNames[2]+"_"+commandName+".bin";
            imageFile = "role/"+frameNames[2]+"_"+commandName+"_i.bin";
        }                        
        else if(commandName.equals(GameScreen.skillEffects[2]) || commandName.equals(GameScreen.skillEffects[3]) 
        		|| commandName.equals(GameScreen.skillEffects[4]) || commandName.equals(GameScreen.skillEffects[5]))
        {
            // These commands need frameNames to hold at least seven entries, since indexes 3 to 6
            // are read without a length check; frames come from frameNames[6].
            paletteFiles = new String[]{
                "role/"+frameNames[0]+".hf",
                "role/"+frameNames[1]+".hf",
                "role/"+frameNames[3]+".hf",
                "role/"+frameNames[4]+".hf",
                "role/"+frameNames[5]+".hf"
                };
        //animation frame

        ResourceLoader.preload("role/"+frameNames[6]+"_"+commandName);
        gridFile = "role/"+frameNames[6]+"_"+commandName+".bin";
        imageFile = "role/"+frameNames[6]+"_"+commandName+"_i.bin";
        }

        super.loadAnimation(commandName, paletteFiles, gridFile, imageFile, singleShot);
	}

	public int getLevelIndex() {
		return levelIndex;
	}
	public void setLevelIndex(int levelIndex) {
		this.levelIndex = levelIndex;
	}

	// attribute points (2 per level each) of a monster scaled to the player's level
	private int attackPoints;
	private int speedPoints;
	private int defensePoints;
	private int magicPoints;

	public void setAttackStat(int points) {
		this.attackPoints = points;
	}

	public void setSpeedStat(int points) {
		this.speedPoints = points;
	}

	public void setDefenseStat(int points) {
		this.defensePoints = points;
	}

	public void setMagicStat(int points) {
		this.magicPoints = points;
	}
	
	/**
	 * Returns a new array on each call listing skillEffects[0] to [5], the commands covered by
	 * playAnimation together with the first branch of loadStanceSprite.
	 */
	public String[] getRequiredPaths() {
		return new String[]{GameScreen.skillEffects[0],GameScreen.skillEffects[1],GameScreen.skillEffects[2],
				GameScreen.skillEffects[3],GameScreen.skillEffects[4],GameScreen.skillEffects[5]};
	}
	
	public void paint(Graphics g) {
		super.paint(g);
	}


}
