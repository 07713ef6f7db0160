/*
 * Draws a level marker. The constructor loads the m/es animation straight away. paint draws that
 * animation and then, when visible2 is set, draws two outlined yellow text lines above it: the
 * title and a level range built from lives and coins. The title must be set and buildLevelText
 * called before the first visible paint, because MIDP drawString throws NullPointerException on a
 * null string. The other fields are only stored and returned by their accessors.
 */
package game.sprite;

import app.core.ActorSprite;
import app.core.Sprite;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import javax.microedition.lcdui.Graphics;

public class LevelSprite extends ActorSprite{
	private String title;
	private String subtitle;
	private int score;
	private int stars;
	private int lives;
	private int coins;
	private String levelText;//*级-*级
	private int levelNo;
	public LevelSprite(int x, int y) {
		super(x,y, 7);
		loadLevelFrames();
	}
	
	/**
	   * 加载特定的动画帧序列
	   */
	public void loadLevelFrames()
	{
		String[] paletteFiles = null;
		String gridFile = null;
		String imageFile = null;
		
        paletteFiles = new String[]{
                "m/es.hf"
                };
        //animation frame
        ResourceLoader.preload("m/es");
        gridFile = "m/es.bin";
        imageFile = "m/es_i.bin";
						
        // Registered under skillEffects[0] with the single-shot flag true, the one command
        // getRequiredPaths lists.
        super.setAnimationSet(GameScreen.skillEffects[0], paletteFiles, gridFile, imageFile, true);
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		if(this.visible2){

	        g.setFont(TextHelper.font);
	        // Each line is drawn four times in black, shifted one pixel left, right, up and down,
	        // then once in yellow on top, which gives a one-pixel outline.
	        g.setColor(0);
	        // Text is centred on the sprite's x, and its bottom sits 35 pixels above the sprite's
	        // y, both shifted by the camera offset.
	        g.drawString(title, this.getX() + Sprite.getCameraX() - 1, getY() + Sprite.getCameraY() - 35, Graphics.HCENTER | Graphics.BOTTOM);
	        g.drawString(title, getX() + Sprite.getCameraX() + 1, getY() + Sprite.getCameraY() - 35, Graphics.HCENTER | Graphics.BOTTOM);
	        g.drawString(title, getX() + Sprite.getCameraX(), getY() + Sprite.getCameraY() - 35 - 1, Graphics.HCENTER | Graphics.BOTTOM);
	        g.drawString(title, getX() + Sprite.getCameraX(), getY() + Sprite.getCameraY() - 35 + 1, Graphics.HCENTER | Graphics.BOTTOM);
	        g.setColor(0xffff00);
	        g.drawString(title, getX() + Sprite.getCameraX(), getY() + Sprite.getCameraY() - 35, Graphics.HCENTER | Graphics.BOTTOM);
	        
	        //画字
	        g.setFont(TextHelper.font);
	        g.setColor(0);
	        // The second line sits one font height lower, so its bottom is 35 minus fontHeight
	        // pixels above the sprite.
	        g.drawString(levelText, getX() + Sprite.getCameraX() - 1, getY() + Sprite.getCameraY() - 35 + TextHelper.fontHeight, Graphics.HCENTER | Graphics.BOTTOM);
	        g.drawString(levelText, getX() + Sprite.getCameraX() + 1, getY() + Sprite.getCameraY() - 35 + TextHelper.fontHeight, Graphics.HCENTER | Graphics.BOTTOM);
	        g.drawString(levelText, getX() + Sprite.getCameraX(), getY() + Sprite.getCameraY() - 35 + TextHelper.fontHeight - 1, Graphics.HCENTER | Graphics.BOTTOM);
	        g.drawString(levelText, getX() + Sprite.getCameraX(), getY() + Sprite.getCameraY() - 35 + TextHelper.fontHeight + 1, Graphics.HCENTER | Graphics.BOTTOM);
	        g.setColor(0xffff00);
	        g.drawString(levelText, getX() + Sprite.getCameraX(), getY() + Sprite.getCameraY() - 35 + TextHelper.fontHeight, Graphics.HCENTER | Graphics.BOTTOM);
		}
    }
	
	public void setLevelNo(int levelNo) {
		this.levelNo = levelNo;
	}

	public int getLevelNo() {
		return levelNo;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getScore() {
		return score;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setStars(int stars) {
		this.stars = stars;
	}

	public int getStars() {
		return stars;
	}

	public void setLives(int lives) {
		this.lives = lives;
	}

	public int getLives() {
		return lives;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public int getCoins() {
		return coins;
	}

	public void buildLevelText() {
		// Joins lives and coins around the 级 markers; lives 10 and coins 20 give 10级-20级. Call it
		// again after either value changes, since paint reads only this cached string.
		this.levelText = ""+this.lives+"级-"+this.coins+"级";	
	}
	
	public String[] getRequiredPaths() {
		return new String[]{GameScreen.skillEffects[0]};
	}
}
