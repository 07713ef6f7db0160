/*
 * Draws a wall sprite that can be fed frame data three ways. It can take image names plus
 * caller-supplied offsets and cells, ready-made images, or a wall type through loadWall, which
 * loads tile images and the matching role/jt_wall_ files. Painting walks the current frame's cell
 * triples and draws each cell's image region centred at the sprite position plus the camera or
 * caller offset, loading missing frame tables or images lazily.
 */
package game.sprite;

import app.core.ActorSprite;
import app.core.Sprite;
import app.game.GameScreen;
import app.util.ResourceLoader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * city wall
 *
 */
public class WallSprite extends ActorSprite {

    public static final String[][] tileNames = {
        {"battile-fencelong_a"}, {"hulao-pass-fence_a"}, {"tuqiangg"}, {"chengdu-citywallg_a"}
    };
    
    public WallSprite() {
        super(0, 0, 5);
    }

    public WallSprite(int col, int row) {
        super(col, row, 5);
    }

    /**
     * offsetPath and cellPath are cleared because offsets and cells arrive as arguments; images
     * are still loaded one per name.
     */
    public final void loadFromFiles(String anim, String[] imagePaths, short[][] offsets, byte[] cells, boolean loop) {
        this.animName = anim;
        this.imagePaths = imagePaths;
        offsetPath = null;
        cellPath = null;
        frameImages = new Image[this.imagePaths.length];
        for (int i = 0; i < this.imagePaths.length; i++) {
            frameImages[i] = ResourceLoader.loadImage(this.imagePaths[i]);
        }
        this.frameOffsets = offsets;
        cellTable = cells;
        this.loop = loop;
        syncFrames();
        recomputeBounds();
    }
    
    public final void loadFromImages(String anim, Image[] imgs, short[][] offsets, byte[] cells, boolean loop) {
        this.animName = anim;
        offsetPath = null;
        cellPath = null;
        // The caller's array is stored as is, not copied, and imagePaths is left unchanged.
        frameImages = imgs;
        this.frameOffsets = offsets;
        cellTable = cells;
        this.loop = loop;
        syncFrames();
        recomputeBounds();
    }
    
    public final void loadWall(int tpe) {
        // Type 4 reuses type 3, the last of the four tileNames rows; any other value must be 0 to
        // 3 to index the table.
        if (tpe == 4){
            tpe = 3;
        }
        animName = GameScreen.skillEffects[0];
        imagePaths = tileNames[tpe];
        
        ResourceLoader.preload("role/jt_wall_" + tpe);
        offsetPath = "role/jt_wall_" + tpe + ".bin";
        cellPath = "role/jt_wall_" + tpe + "_i.bin";
        frameOffsets = ResourceLoader.loadFrames(offsetPath);
        cellTable = ResourceLoader.loadBytes(cellPath);
        frameImages = new Image[imagePaths.length];
        for (int i = 0; i < imagePaths.length; i++) {
            frameImages[i] = ResourceLoader.loadImage(imagePaths[i]);
        }
        loop = true;
        syncFrames();
        recomputeBounds();
    }

    public void paint(Graphics g) {
        paintRegions(g, Sprite.getCameraX(), Sprite.getCameraY());
    }

    public void paintRegions(Graphics g, int ox, int oy) {
        if (g == null) {
            throw new NullPointerException();
        }
        // If either table is missing, both are loaded from framesPath and cellsPath and the call
        // returns without drawing, so drawing begins on a later paint.
        if (frames == null || cells == null) {
            frames = ResourceLoader.loadFrames(framesPath);
            cells = ResourceLoader.loadBytes(cellsPath);
            if (frames != null) {
                frameCount = frames.length;
                recomputeBounds();
            }
            return;
        }
        int x, y, w, h, hh, ww;
        byte img, trans;
        short[] frame = frames[frameIndex];
        ww = hh = x = y = w = h = img = trans = 0;
        int cellOff;
        // Each frame entry is a triple: a cell index, then the x and y offsets from the sprite
        // position.
        for (int i = 0; i < frame.length; i += 3) {
            // terrain cells: layout {img, x, y, w, h, trans}
            cellOff = frame[i];
            // Indices are stored signed, and adding 256 reads them as unsigned. For example, -3
            // becomes 253, whose six-byte record starts at 253 * 6 = 1518.
            if (cellOff < 0) {
                cellOff += 256;
            }
            img = cells[cellOff * 6];
            // Images load on first use. A cell whose image cannot be loaded is skipped, and since
            // its slot stays null, later calls try again.
            if (images[img] == null) {
                images[img] = ResourceLoader.loadImage(imagePaths[img]);
                if (images[img] == null) {
                    continue;
                }
            }
            x = cells[cellOff * 6 + 1];
            y = cells[cellOff * 6 + 2];
            w = cells[cellOff * 6 + 3];
            h = cells[cellOff * 6 + 4];
            trans = cells[cellOff * 6 + 5];

            // Source rectangle bytes are read as unsigned 0 to 255 the same way; trans is used as
            // read.
            if (x < 0) {
                x += 256;
            }
            if (y < 0) {
                y += 256;
            }
            if (w < 0) {
                w += 256;
            }
            if (h < 0) {
                h += 256;
            }
            
            ww = getX() + frame[i + 1];
            hh = getY() + frame[i + 2];
            // With the HCENTER | VCENTER anchor, the region's centre lands on the frame offset
            // shifted by ox and oy.
            g.drawRegion(images[img], x, y, w, h, trans, ww + ox, hh + oy, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public String[] getRequiredPaths() {
        return null;
    }
}
