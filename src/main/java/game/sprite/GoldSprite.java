/*
 * Shows a gold pickup. loadGoldFrames registers the m/gold animation and advanceFrame counts
 * ticks. paint chooses what to draw from the bonus: while bonus is 0 it plays the animation and,
 * when paused, an alternating m/dig.hf marker; otherwise it draws a fixed slice of the gold image.
 */
package game.sprite;

import app.core.ActorSprite;
import app.core.Sprite;
import app.util.ResourceLoader;
import app.game.GameScreen;
import javax.microedition.lcdui.Graphics;

public class GoldSprite extends ActorSprite{
	private long bonus;//金币数
	public GoldSprite() {
		super(0,0, 9);
	}
	
	/**
	   * 加载金币数的动态效果
	   */
	public void loadGoldFrames()
	{
		String[] paletteFiles = null;
		String gridFile = null;
		String imageFile = null;
		
        paletteFiles = new String[]{
                "m/gold.hf"
                };
        //animation frame
        ResourceLoader.preload("m/gold");
        gridFile = "m/gold.bin";
        imageFile = "m/gold_i.bin";

        super.setAnimationSet(GameScreen.skillEffects[0], paletteFiles, gridFile, imageFile, true);
	}
	
	public void setBonus(long bonus) {
		this.bonus = bonus;
	}

	public long getBonus() {
		return bonus;
	}

	public void advanceFrame() {
		// tickCount is bumped before the inherited frame step; paint reads it to pick the marker
		// cell.
		this.tickCount ++;
		super.advanceFrame();
	}

	public void paint(Graphics g) {
        if (g == null) {
            throw new NullPointerException();
        }
        if(enabled){
	        if(bonus == 0L){
		    	super.paint(g);
		    	// While paused, ticks divisible by 3 draw the 13x13 cell at (0,0) and the rest
		    	// draw the 15x12 cell at (0,13), so ticks 3, 4, 5 give first, second, second;
		    	// anchor 3 centres the cell on the point.
		    	if (super.isPaused()){
			    	if (this.tickCount % 3 == 0)
			        {			    
			            g.drawRegion(ResourceLoader.loadImage("m/dig.hf"), 0, 0, 13, 13, 0, this.getX() + Sprite.getCameraX() + 6, this.getY() + Sprite.getCameraY() - 15, 3);
			        }
			        else
			        {
			            g.drawRegion(ResourceLoader.loadImage("m/dig.hf"), 0, 13, 15, 12, 0, this.getX() + Sprite.getCameraX() + 5, this.getY() + Sprite.getCameraY() - 7, 3);
			        }
		    	}
	        } else {
	    	    // A nonzero bonus skips the animation and draws columns 17 to 39 of m/gold.hf at
	    	    // full height, anchored top-left.
	    	    g.drawRegion(ResourceLoader.loadImage("m/gold.hf"), 17, 0, 23, ResourceLoader.loadImage("m/gold.hf").getHeight(), 0, this.getX() + Sprite.getCameraX() - 12, this.getY() + Sprite.getCameraY() -6, 20);	    	
	        }
        }
    }
	
	public String[] getRequiredPaths() {
		return null;
	}
}
