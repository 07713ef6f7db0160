/*
 * Plays an effect animation from a frame table and a cell table. loadFrames or loadFiles name the
 * files. The first drawFrames call where either table is still null reads them and draws nothing;
 * later calls draw every part of the current frame, each centred on its offset from (x, y).
 * advanceFrame steps through the frames and, unless looping, disables the sprite after the last
 * one.
 */
package game.sprite;

import app.core.ActorSprite;
import app.core.Window;
import app.util.ResourceLoader;
import app.game.GameScreen;

import javax.microedition.lcdui.Graphics;

public class Sprite extends ActorSprite {

    public Sprite(int type, int id) {
        super(type, id, 5);
    }

    /**
     * Names the frame data after fileName (fileName.bin for frames, fileName_i.bin for cells) and
     * passes bin.hf as the only image file, with GameScreen.skillEffects[0] first, the same path
     * getRequiredPaths reports.
     */
    public void loadFrames(String bin, String fileName, boolean preserve) {
        String[] files = {bin + ".hf"};
        String frameFile = fileName + ".bin";
        String cellFile = fileName + "_i.bin";
        ResourceLoader.preload(fileName);
        super.setAnimationSet(GameScreen.skillEffects[0], files, frameFile, cellFile,
                preserve);
    }

    /**
     * Same as loadFrames, but the image file list is passed on as given.
     */
    public void loadFiles(String[] bins, String fileName, boolean preserve) {
        String[] files = bins;
        String frameFile = fileName + ".bin";
        String cellFile = fileName + "_i.bin";
        ResourceLoader.preload(fileName);
        super.setAnimationSet(GameScreen.skillEffects[0], files, frameFile, cellFile,
                preserve);
    }

    public void advanceFrame() {
        if (looping) {
            super.advanceFrame();
        } else if (frameIndex < frameCount - 1) {
            super.advanceFrame();
        } else {
            this.setEnabled(false);
        }
    }

    public void drawFrames(Graphics g, int x, int y) {
        int cellL = 0;
        int cellT = 0;
        int cellW = 0;
        int cellH = 0;
        int cellX = 0;
        int cellY = 0;
        int cellImageId = 0;
        int mirrTrans = 0;
        int nc = 0;
        if (g == null)
            throw new NullPointerException();
        // frame data is loaded lazily; the loading call draws nothing
        if (frames == null || cells == null) {
            frames = ResourceLoader.loadFrames(framesPath);
            cells = ResourceLoader.loadBytes(cellsPath);
            if (frames != null) {
                // If the frame file fails to load, frames stays null and the next call tries
                // again.
                frameCount = frames.length;
            }
            return;
        }
        // Each frame is a run of 3-entry parts: cell number, x offset and y offset. cells holds 6
        // entries per cell: image id, source x, y, width, height and a transform value.
        for (int part = 0; part < frames[frameIndex].length; part += 3) {
            nc = frames[frameIndex][part];
            // Cell numbers are read unsigned, so a stored -56 is cell 200, whose record starts at
            // cells[1200].
            if (nc < 0)
                nc += 256;
            cellImageId = cells[nc * 6];
            if (images[cellImageId] == null) {
                images[cellImageId] = ResourceLoader.loadImage(paths[cellImageId]);
                // A cell whose image cannot be loaded is skipped, and loading is tried again on
                // the next draw.
                if (images[cellImageId] == null)
                    continue;
            }
            cellX = cells[nc * 6 + 1];
            cellY = cells[nc * 6 + 2];
            cellW = cells[nc * 6 + 3];
            cellH = cells[nc * 6 + 4];
            mirrTrans = cells[nc * 6 + 5];
            if (cellX < 0)
                cellX += 256;
            if (cellY < 0)
                cellY += 256;
            if (cellW < 0)
                cellW += 256;
            if (cellH < 0)
                cellH += 256;
            if (mirror == 0) {
                cellL = x + frames[frameIndex][part + 1];
                cellT = y + frames[frameIndex][part + 2];
                // The cell is drawn centred at (cellL, cellT), so it is skipped only when wholly
                // off screen: a 40-wide cell at cellL -20 reaches only 0 and is culled.
                if (cellL + cellW / 2 <= 0
                        || cellL - cellW / 2 >= Window.getScreenWidth()
                        || cellT + cellH / 2 <= 0
                        || cellT - cellH / 2 >= Window.getScreenHeight())
                    continue;
                try {
                    g.drawRegion(images[cellImageId], cellX, cellY, cellW, cellH,
                            mirrorCell(mirror, mirrTrans),
                            cellL, cellT, Graphics.HCENTER
                            | Graphics.VCENTER);
                } catch (Exception e) {
                }
            }
            if (mirror == 2) {
                // Mirrored drawing negates the x offset; mirror values other than 0 and 2 draw
                // nothing.
                cellL = x - frames[frameIndex][part + 1];
                cellT = y + frames[frameIndex][part + 2];
                if (cellL + cellW / 2 <= 0
                        || cellL - cellW / 2 >= Window.getScreenWidth()
                        || cellT + cellH / 2 <= 0
                        || cellT - cellH / 2 >= Window.getScreenHeight())
                    continue;
                g.drawRegion(images[cellImageId], cellX, cellY, cellW, cellH,
                        mirrorCell(mirror, mirrTrans),
                        cellL, cellT, Graphics.HCENTER
                        | Graphics.VCENTER);
            }
        }
    }

    public String[] getRequiredPaths() {
        return (new String[]{GameScreen.skillEffects[0]});
    }

    // marks the sprite as belonging to the given owner id and name
    public void setProperty(int ownerId, String name) {
        setId(ownerId);
        onItemSelected(name);
    }
}
