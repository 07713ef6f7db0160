/*
 * Models a destructible structure. It keeps a durability pair, progress out of maxProgress, and
 * when the maximum is non-zero it paints a right-aligned red bar with a white frame and a shadowed
 * "current/max" label above the sprite. loadSprites picks a flag or door art set from the static
 * name tables, then loads the matching offset and cell files and one image per name before syncing
 * frames and recomputing bounds. The constructor's first argument becomes both the maximum and the
 * starting value, so a building starts full until setProgress changes the current value.
 */
package game.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.Sprite;
import app.game.GameScreen;
import app.util.ResourceLoader;
import app.util.TextHelper;

public class BuildingSprite extends Npc {

    private int progress;
    private final int maxProgress;
    private boolean locked;

    public BuildingSprite(int tid, boolean boxed) {
        super(0, 40);
        // tid is stored as the maximum; a value of zero turns off the bar and label in paint.
        maxProgress = tid;
        progress = maxProgress;
        locked = boxed;
        binary = true;
    }
    /**
     * Rows are indexed by door type (state % 10, with 4 folded onto 3). Row 0 is empty because
     * loadSprites always treats type 0 as broken and so never reads this row for it.
     */
    public static final String[][] doorTileNames = {
        {},
        {"hulao-pass-towers_a", "weilan"},// [1]
        {"tuqiangg", "tuqiang3_a", "battile-fire_a", "hulao-pass-gateground_a", "hulao-pass-light_a", // [2]
         "tuqiang1_a", "tuqiang5_a", "tuqiang4_a"},
        {"chengdu-citywallcornerg", "chengdu-gate1", "chengdu-minorgate_a", "chengdu-house_a", // [3]
         "chengdu-housegate_a"},
    };
    /**
     * Broken variants, indexed the same way as doorTileNames; row 0 is what every type 0 door
     * receives.
     */
    public static final String[][] brokenDoorTileNames = {
        {"battile-brokenleaf_b", "battile-fence_a"},// [0]
        {"hulao-pass-towers_a", "battile-brokenleaf_b"},// [1]
        {"tuqiangg", "tuqiangc_a", "tuqiang1_a", "tuqianga_a", "tuqiangb_a"},// [2]
        {"poqiang1", "chengdu-houseg", "chengdu-citywallcornerg", "chengdu-minorgate_a", "battile-offaltimber1_a"},// [3]
    };
    /**
     * Indexed directly by state for a flag, so only states 0 and 1 fall inside the table.
     */
    public static final String[][] flagTileNames = {
        {"jiaopai-banner", "chibi-Tower"},// [0]
        {"jiaopai-bulebanner", "chibi-Tower"},// [1]
    };

    /*
     * 1->FLAG (state selects the banner)
     * 3->DOOR (state / 10: 0 intact, otherwise broken; state % 10: door type, 0 always broken)
     */
    public final void loadSprites(int tid, int state) {
        animName = GameScreen.skillEffects[0];
        switch (tid) {
            case 1://FLAG
                imagePaths = flagTileNames[state];
                ResourceLoader.preload("role/jt_qi");
                offsetPath = "role/jt_qi.bin";
                cellPath = "role/jt_qi_i.bin";
                break;
            case 3://DOOR
                // The tens digit picks intact (0) or broken (non-zero) and the units digit picks
                // the type. State 12 gives broken = 1 and idx = 2, so brokenDoorTileNames[2] and
                // role/jt_bdoor_2. State 4 gives an intact door that the fold below turns into
                // type 3.
                int broken = state / 10;
                int idx = state % 10;
                if (idx == 0) {
                    broken = 1;
                }
                // Type 4 shares type 3's art and files, which keeps idx inside the four-row
                // tables.
                if (idx == 4) {
                    idx = 3;
                }
                if (broken == 0) {
                    imagePaths = doorTileNames[idx];
                    ResourceLoader.preload("role/jt_door_" + idx);
                    offsetPath = "role/jt_door_" + idx + ".bin";
                    cellPath = "role/jt_door_" + idx + "_i.bin";
                } else {
                    imagePaths = brokenDoorTileNames[idx];
                    ResourceLoader.preload("role/jt_bdoor_" + idx);
                    offsetPath = "role/jt_bdoor_" + idx + ".bin";
                    cellPath = "role/jt_bdoor_" + idx + "_i.bin";
                }
                break;
        }
        // Shared tail for both cases: offsets and the cell table come from the paths chosen above,
        // and the frameImages array gets one image per name in imagePaths.
        frameOffsets = ResourceLoader.loadFrames(offsetPath);

        cellTable = ResourceLoader.loadBytes(cellPath);
        frameImages = new Image[imagePaths.length];
        for (int i = 0; i < imagePaths.length; i++) {
            frameImages[i] = ResourceLoader.loadImage(imagePaths[i]);
        }
        // Frame syncing and the bounds update run last, after offsets, cells and images are all in
        // place.
        loop = true;
        syncFrames();
        recomputeBounds();
    }
    
    public int getMaxDurability(){
        return maxProgress;
    }
        
    public void setProgress(int progress){
        this.progress = progress;
    }
    
    public int getDurability(){
        return progress;
    }
    
    public boolean isLocked(){
        return locked;
    }

    public void advanceFrame() {
        tickCount++;
        super.advanceFrame();
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (maxProgress != 0){
            g.setColor(0xff0000);
            // Width scales to 60 pixels, and multiplying before dividing keeps small ratios:
            // progress 30 of 120 gives 60 * 30 / 120 = 15. Starting the fill at centre + 30 - w
            // keeps the bar right-aligned in the span from centre - 30 to centre + 30.
            int w = 60 * progress / maxProgress;
            g.fillRect(getX() + (Sprite.getCameraX() + 30 - w), getY() + Sprite.getCameraY()
                    - getHeight() - TextHelper.fontHeight - 1 - 9, w, 6);

            g.setColor(0xffffff);
            // drawRect covers width + 1 by height + 1 pixels, so 59 by 5 outlines the same 60 by 6
            // area as the fill.
            g.drawRect(getX() + Sprite.getCameraX() - 30, getY() + Sprite.getCameraY()
                    - getHeight() - TextHelper.fontHeight - 1 - 9, 59, 5);

            g.setColor(0x000000);
            // This black copy, one pixel right and one pixel higher, acts as a shadow under the
            // yellow text drawn next.
            g.drawString("" + progress + "/" + maxProgress, getX() + Sprite.getCameraX() + 1, getY() + Sprite.getCameraY()
                    - getHeight() - TextHelper.fontHeight - 1 - 10, Graphics.HCENTER | Graphics.BOTTOM);
            g.setColor(0xffff00);
            g.drawString("" + progress + "/" + maxProgress, getX() + Sprite.getCameraX(), getY() + Sprite.getCameraY()
                    - getHeight() - TextHelper.fontHeight - 10, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    public String[] getRequiredPaths() {
        return null;
    }

    
    private int rank;
    private int stock;
    
    public void setRank(int rank){
        this.rank = rank;
    }
    
    /**
     * Returns the value stored by setRank.
     */
    public int getSide(){
        return rank;
    }
    
    public void setStock(int stock){
        this.stock = stock;
    }
    
    public int getStock(){
        return stock;
    }
    
}
