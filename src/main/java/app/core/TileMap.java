/*
 * Draws a tile map in 16-pixel cells, then animated sprite placements and exit effects on top of
 * it. Each cell holds a tile number: a number of 2 or more selects a six-byte record in tileProps,
 * and a negative number refers to a slot from reserveSlot that maps to a record and can be changed
 * with setSlot. Each record gives an image index, a source x and y, a width, a height and a
 * transform, and images are loaded by name the first time they are drawn. loadMap must run before
 * drawing or filling, since it creates the grid and the record table.
 */
package app.core;

import app.util.ResourceLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap extends Sprite {
    /**
     * Shared by every map and loaded once when the class initialises.
     */
    private static final Image[] exitImages = new Image[3];

    public static final int TILE_KIND_ONE = 1;
    public static final int TILE_KIND_TWO = 2;
    public static final int TILE_KIND_THREE = 3;
    public static final int TILE_KIND_FIVE = 5;
    public static final int TILE_KIND_SIX = 6;
    public static final int TILE_KIND_EIGHT = 8;
    private String name;
    private int levelIndex;
    private String title;
    private int rows;
    private int cols;
    /**
     * Stored row first, so it is indexed as [row][col].
     */
    private int[][] tileGrid;
    /**
     * Six-byte records: 0 image index, 1 source x, 2 source y, 3 width, 4 height, 5 transform;
     * bytes 1 to 4 are read as unsigned.
     */
    private byte[] tileData;
    private Image[] tileImages;
    private String[] tileImageNames;
    private int tileCount;
    int[] offsetsX;
    int[] offsetsY;
    /**
     * Index 0 is kept unused so that slot numbers run -1, -2 and onward and can never clash with a
     * tile number of 0.
     */
    private int[] freeSlots;
    private int freeSlotCount;
    /**
     * Indexed as [group][frame][part]. Each frame is a flat list of triples holding a record index
     * and the x and y offsets of that part.
     */
    private short[][][] animFrames;
    /**
     * Current frame of each group, or -1 for groups that have a single frame.
     */
    private int[] animIndex;
    /**
     * Each entry is {group number starting at 1, x, y}; the group's frames are drawn centred on
     * that point.
     */
    private int[][] spritePlacements;
    /**
     * Each entry is an {x, y} point where the exit effect is drawn.
     */
    private int[][] effectPositions;
    private int layer = 0;
    public static final int TILE_SIZE = 16;
    private int mapWidth;
    private int mapHeight;
    private int zOrder;
    /**
     * Counts drawMap calls made while effects are set, and chooses which of the six effect steps
     * is drawn.
     */
    private int effectFrame;
    private float fadeSpeed;
    private float fadeTarget;
    private float rotationAngle;
    private float speedX;
    private float speedY;
    private float accelX;
    private float accelY;
    private float friction;
    private int delay;
    private boolean active;
    private int priority;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Counters for animated groups start at 0, so the first draw shows frame 1; for example, a
     * group with three frames shows 1, 2, 0, 1 and so on.
     */
    public void setAnimFrames(short[][][] animFrames) {
        this.animFrames = animFrames;
        animIndex = new int[animFrames.length];
        // groups with a single frame are not animated
        for (int i = 0; i < animFrames.length; i++) {
            if (animFrames[i].length < 2) {
                // A group marked -1 never advances, and drawMap always draws its frame 0.
                animIndex[i] = -1;
            }
        }
    }

    public void setSpritePlacements(int[][] spritePlacements) {
        this.spritePlacements = spritePlacements;
    }

    public void setEffectPositions(int[][] effectPositions) {
        this.effectPositions = effectPositions;
    }

    public void setMapSize(int w, int h) {
        mapWidth = w;
        mapHeight = h;
    }

    /**
     * Returns the width passed to setMapSize, unchanged.
     */
    public int getSpawnX() {
        return mapWidth;
    }

    public int getSpawnY() {
        return mapHeight;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLevelIndex() {
        return levelIndex;
    }

    public void setLevelIndex(int levelIndex) {
        this.levelIndex = levelIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLayer(int l) {
        layer = l;
    }

    public void setZOrder(int z) {
        zOrder = z;
    }

    public void setFadeSpeed(float s) {
        fadeSpeed = s;
    }

    public void setFadeTarget(float t) {
        fadeTarget = t;
    }

    public void setRotationAngle(float a) {
        rotationAngle = a;
    }

    public void setSpeedX(float x) {
        speedX = x;
    }

    public void setSpeedY(float y) {
        speedY = y;
    }

    public void setAccelX(float x) {
        accelX = x;
    }

    public void setAccelY(float y) {
        accelY = y;
    }

    public void setFriction(float f) {
        friction = f;
    }

    public void setDelay(int d) {
        delay = d;
    }

    public TileMap() {
        super(0, 0);
    }

    static {
        // A missing image leaves a null here; the effect loop in drawMap then fails when it calls
        // getWidth on it.
        exitImages[0] = ResourceLoader.loadImage("r/exit.hf");
        exitImages[1] = ResourceLoader.loadImage("r/exit1.hf");
        exitImages[2] = ResourceLoader.loadImage("r/exit2.hf");
    }

    /**
     * Pixel size is cols or rows times 16. A count below 1 becomes -1, which makes setWidth or
     * setHeight throw IllegalArgumentException before any map state is changed.
     */
    public void loadMap(int cols, int rows, Image[] tileImages, String[] imageNames, byte[] mapData, byte[] tileProps) {
        int w = cols >= 1 ? cols * 16 : -1;
        int h = rows >= 1 ? rows * 16 : -1;
        setWidth(w);
        setHeight(h);
        // tile properties are stored as six-byte records
        int nTiles = tileProps.length % 6;
        if (nTiles != 0) {
            throw new IllegalArgumentException();
        }

        this.cols = cols;
        this.rows = rows;
        this.tileImages = tileImages;
        this.tileImageNames = imageNames;
        tileGrid = new int[rows][cols];
        tileData = tileProps;
        // For example, 12 bytes of tileProps give 2 records.
        tileCount = tileProps.length / 6;
        // The map data is read row by row; for example, with 10 columns, byte 13 lands in column 3
        // of row 1. A signed byte below 0 passes setTile's check and is stored as a slot
        // reference.
        for (int i = 0; i < mapData.length; i++) {
            int c = i % cols;
            int r = (i - c) / cols;
            setTile(c, r, mapData[i]);
        }
    }

    // slot 0 is never used; slots are handed out as negative indices
    public int reserveSlot(int staticIndex) {
        if (staticIndex < 0 || staticIndex >= tileCount) {
            throw new IndexOutOfBoundsException();
        }
        // The first call creates room for 4 entries and starts the count at 1, so the first slot
        // returned is -1; when the array is full it doubles, for example from 4 to 8.
        if (freeSlots == null) {
            freeSlots = new int[4];
            freeSlotCount = 1;
        } else if (freeSlotCount == freeSlots.length) {
            int[] newArray = new int[(freeSlots.length << 1)];
            System.arraycopy(freeSlots, 0, newArray, 0, freeSlots.length);
            freeSlots = newArray;
        }

        freeSlots[freeSlotCount] = staticIndex;
        // Negates the index before incrementing the count, so the second reservation returns -2.
        return -(freeSlotCount++);
    }

    public void setSlot(int slot, int staticIndex) {
        if (staticIndex < 0 || staticIndex >= tileCount) {
            throw new IndexOutOfBoundsException();
        }
        // Slot numbers are negative, so negating one gives the array index, which must lie between
        // 1 and the count minus 1.
        int idx = -slot;
        if (freeSlots == null || idx <= 0 || idx >= freeSlotCount) {
            throw new IndexOutOfBoundsException();
        }
        freeSlots[idx] = staticIndex;
    }

    public int getSlot(int slot) {
        int idx = -slot;
        if (freeSlots == null || idx <= 0 || idx >= freeSlotCount) {
            throw new IndexOutOfBoundsException();
        }
        return freeSlots[idx];
    }

    private void setTile(int col, int row, int tileIndex) {
        if (col < 0 || col >= cols || row < 0 || row >= rows) {
            throw new IndexOutOfBoundsException();
        }
        // Only positive numbers above tileCount are rejected, and 0 or a negative number is stored
        // as given.
        if (tileIndex > 0 && tileIndex > tileCount) {
            throw new IndexOutOfBoundsException(
                "col = " + col + "/ row = " + row
                + "/ numberOfTiles is " + tileCount + "/ tileIndex is " + tileIndex);
        }

        tileGrid[row][col] = tileIndex;
    }

    /**
     * Out-of-range cells return -1 instead of throwing, so callers can probe past the edges.
     */
    public int getTile(int col, int row) {
        if (col < 0 || col >= cols || row < 0 || row >= rows) {
            return -1;
        }
        return tileGrid[row][col];
    }

    /**
     * The whole rectangle must lie inside the grid, and the start cell must be inside it even when
     * the width or height is 0.
     */
    public void fillTiles(int col, int row, int w, int h, int tileIndex) {
        if (col < 0 || col >= cols || row < 0 || row >= rows
                || w < 0 || col + w > cols
                || h < 0 || row + h > rows) {
            throw new IndexOutOfBoundsException();
        }

        // A positive number must be below tileCount, and a negative one must be a slot already
        // handed out by reserveSlot; 0 is always accepted.
        if (tileIndex > 0) {
            if (tileIndex >= tileCount) {
                throw new IndexOutOfBoundsException();
            }
        } else if (tileIndex < 0 &&
                (freeSlots == null || -tileIndex >= freeSlotCount)) {
            throw new IndexOutOfBoundsException();
        }

        for (int r = row; r < row + h; r++) {
            for (int c = col; c < col + w; c++) {
                tileGrid[r][c] = tileIndex;
            }
        }
    }

    public static final int getTileSize() {
        return TILE_SIZE;
    }

    public final int getCols() {
        return cols;
    }

    public final int getRows() {
        return rows;
    }

    public int getLayer() {
        return layer;
    }

    public int getZOrder() {
        return zOrder;
    }

    public float getFadeSpeed() {
        return fadeSpeed;
    }

    public float getFadeTarget() {
        return fadeTarget;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public float getSpeedX() {
        return speedX;
    }

    public float getSpeedY() {
        return speedY;
    }

    public float getAccelX() {
        return accelX;
    }

    public float getAccelY() {
        return accelY;
    }

    public float getFriction() {
        return friction;
    }

    public int getDelay() {
        return delay;
    }

    /**
     * Takes pixel coordinates and divides them by 16 to find the cell. Java division truncates, so
     * a pixel x of -5 maps to column 0, not -1.
     */
    public int getTileAt(int col, int row) {
        return getTile(col / getTileSize(), row / getTileSize());
    }

    /**
     * Returns eight samples at a distance of radius pixels from the point, in this order:
     * top-left, top, top-right, left, right, bottom-left, bottom, bottom-right. The centre cell is
     * not included, and a sample off the map gives -1.
     */
    public int[] getNeighbourTiles(int col, int row, int radius) {
        int[] neighbours = new int[]{
            getTile((col - radius) / getTileSize(), (row - radius) / getTileSize()),
            getTile((col) / getTileSize(), (row - radius) / getTileSize()),
            getTile((col + radius) / getTileSize(), (row - radius) / getTileSize()),
            getTile((col - radius) / getTileSize(), (row) / getTileSize()),
            getTile((col + radius) / getTileSize(), (row) / getTileSize()),
            getTile((col - radius) / getTileSize(), (row + radius) / getTileSize()),
            getTile((col) / getTileSize(), (row + radius) / getTileSize()),
            getTile((col + radius) / getTileSize(), (row + radius) / getTileSize())};
        return neighbours;
    }

    public final void paint(Graphics g) {
        drawMap(g, 0, 0);
    }

    /**
     * Adds the static camera position and the given offset to world coordinates, and draws three
     * passes in order: tiles, then sprite placements, then exit effects. A disabled map draws
     * nothing, but a null Graphics throws first.
     */
    public final void drawMap(Graphics g, int drawOffsetX, int drawOffsetY) {
        if (g == null) {
            throw new NullPointerException();
        }
        if (this.enabled) {
            int screenY = 0;
            int worldY = TileMap.cameraY + drawOffsetY;
            for (int i = 0; i < tileGrid.length; i++, worldY += TILE_SIZE) {
                // A row is drawn only when its top edge lies between -16 (exclusive) and the
                // screen height (inclusive), so rows that show even partly on screen are kept.
                if (worldY <= -TILE_SIZE || worldY >= Window.getScreenHeight() + 1) {
                    continue;
                }

                int worldX = TileMap.cameraX + drawOffsetX;

                for (int j = 0, len = tileGrid[i].length; j < len; j++, worldX += TILE_SIZE) {
                    if (worldX <= -TILE_SIZE || worldX >= Window.getScreenWidth() + 1) {
                        continue;
                    }

                    int mapTile = tileGrid[i][j];
                    // A slot reference is resolved through freeSlots to the record chosen for that
                    // slot.
                    if (mapTile < 0) {
                        mapTile = freeSlots[-mapTile];
                    }

                    // tiles 0 and 1 are never drawn
                    if (mapTile <= 1) {
                        continue;
                    }

                    // Tile numbers start at 2, so tile 5 uses record 3, which covers bytes 18 to
                    // 23.
                    mapTile -= 2;
                    // Grid tiles use only the image, source position and transform fields; their
                    // size is fixed at 16 by 16.
                    byte imageIndex = tileData[mapTile * 6 + 0];

                    // The image is loaded on first use and kept in the shared array; if it still
                    // cannot be loaded, the cell is skipped this time and loading is tried again
                    // on the next draw.
                    if (tileImages[imageIndex] == null) {
                        tileImages[imageIndex] = ResourceLoader.loadImage(
                                tileImageNames[imageIndex]);

                        if (tileImages[imageIndex] == null) {
                            continue;
                        }
                    }

                    int srcX = tileData[mapTile * 6 + 1];
                    int srcY = tileData[mapTile * 6 + 2];
                    byte transform = tileData[mapTile * 6 + 5];

                    // bytes hold unsigned values
                    if (srcX < 0) {
                        srcX += 256;
                    }

                    if (srcY < 0) {
                        srcY += 256;
                    }

                    // The transform byte goes straight to drawRegion as a standard MIDP transform
                    // value.
                    g.drawRegion(tileImages[imageIndex], srcX, srcY, TILE_SIZE, TILE_SIZE,
                            transform, worldX, worldY, Graphics.TOP | Graphics.LEFT);
                }
            }

            if (spritePlacements != null) {
                int drawX = 0;

                for (int i = 0; i < spritePlacements.length; i++) {
                    // Group numbers start at 1, so a value of 1 selects animFrames[0].
                    int frameGroup = spritePlacements[i][0] - 1;
                    int pX = spritePlacements[i][1];
                    int pY = spritePlacements[i][2];

                    short[][] group = animFrames[frameGroup];
                    int idx;

                    // The frame advances on each draw. Several placements of the same group share
                    // one counter, so such a group steps more than once in a single draw.
                    if (animIndex[frameGroup] != -1) {
                        idx = (animIndex[frameGroup] + 1) % group.length;
                        animIndex[frameGroup] = idx;
                    } else {
                        idx = 0;
                    }

                    // each frame part is (tile, offsetX, offsetY)
                    for (int j = 0; j < group[idx].length; j += 3) {
                        // Unlike grid tiles, a frame part uses the record index directly, with no
                        // offset of 2.
                        int index = group[idx][j];

                        // A negative short is taken as an unsigned byte value, so -1 becomes 255.
                        if (index < 0) {
                            index = 256 + index;
                        }

                        byte imageIndex = tileData[index * 6];

                        if (tileImages[imageIndex] == null) {
                            tileImages[imageIndex] = ResourceLoader.loadImage(
                                    tileImageNames[imageIndex]);

                            if (tileImages[imageIndex] == null) {
                                continue;
                            }
                        }

                        int srcX = tileData[index * 6 + 1];
                        int srcY = tileData[index * 6 + 2];
                        int width = tileData[index * 6 + 3];
                        int height = tileData[index * 6 + 4];
                        byte transform = tileData[index * 6 + 5];

                        if (srcX < 0) {
                            srcX += 256;
                        }

                        if (srcY < 0) {
                            srcY += 256;
                        }

                        if (width < 0) {
                            width += 256;
                        }

                        if (height < 0) {
                            height += 256;
                        }

                        // The part is positioned relative to its placement point, and the camera
                        // and the caller's offset are added.
                        drawX = pX + TileMap.cameraX + group[idx][j + 1] + drawOffsetX;
                        screenY = pY + TileMap.cameraY + group[idx][j + 2] + drawOffsetY;

                        // A part is skipped only when it lies wholly off screen, tested against
                        // its half-width and half-height.
                        if (drawX + width / 2 <= 0
                                || drawX - width / 2 >= Window.getScreenWidth()
                                || screenY + height / 2 <= 0
                                || screenY - height / 2 >= Window.getScreenHeight()) {
                            continue;
                        }

                        // The part is centred on the computed point by subtracting half its size.
                        g.drawRegion(tileImages[imageIndex], srcX, srcY, width,
                                height, transform, drawX - (width / 2),
                                screenY - (height / 2), Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            if (effectPositions != null) {
                // Incremented once per draw rather than once per point, so all exits show the same
                // step.
                effectFrame++;
                for (int i = 0; i < effectPositions.length; i++) {
                    // Anchor 10 is RIGHT|VCENTER and anchor 6 is LEFT|VCENTER. The image is drawn
                    // plain to the left of the point and mirrored (transform 2) to its right, so
                    // the two halves meet at the point.
                    g.drawImage(exitImages[1], effectPositions[i][0] + cameraX + drawOffsetX, effectPositions[i][1] + cameraY + drawOffsetY, 10);
                    g.drawRegion(exitImages[1], 0, 0, exitImages[1].getWidth(), exitImages[1].getHeight(), 2, effectPositions[i][0] + cameraX + drawOffsetX, effectPositions[i][1] + cameraY + drawOffsetY, 6);

                    // six-step animation cycle
                    if (effectFrame % 6 == 0) {
                        // Anchor 3 is HCENTER|VCENTER, so steps 0, 1, 3 and 4 draw a 28 by 18
                        // region centred on the point; steps 3 and 4 draw the same region
                        // mirrored.
                        g.drawRegion(exitImages[2], 0, 0, 28, 18, 0, effectPositions[i][0] + cameraX + drawOffsetX, effectPositions[i][1] + cameraY + drawOffsetY, 3);
                    } else if (effectFrame % 6 == 1) {
                        g.drawRegion(exitImages[2], 0, 18, 28, 18, 0, effectPositions[i][0] + cameraX + drawOffsetX, effectPositions[i][1] + cameraY + drawOffsetY, 3);
                    } else if (effectFrame % 6 == 2) {
                        // Steps 2 and 5 draw a 14 by 18 region twice, once plain to the left and
                        // once mirrored to the right, as with exitImages[1].
                        g.drawRegion(exitImages[2], 28, 0, 14, 18, 0, effectPositions[i][0] + cameraX + drawOffsetX, effectPositions[i][1] + cameraY + drawOffsetY, 10);
                        g.drawRegion(exitImages[2], 28, 0, 14,18, 2, effectPositions[i][0] + cameraX + drawOffsetX, effectPositions[i][1] + cameraY + drawOffsetY, 6);
                    } else if (effectFrame % 6 == 3) {
                        g.drawRegion(exitImages[2], 0, 18, 28, 18, 2, effectPositions[i][0] + cameraX + drawOffsetX, effectPositions[i][1] + cameraY + drawOffsetY, 3);
                    } else if (effectFrame % 6 == 4) {
                        g.drawRegion(exitImages[2], 0, 18, 28, 18, 2, effectPositions[i][0] + cameraX + drawOffsetX, effectPositions[i][1] + cameraY + drawOffsetY, 3);
                    } else if (effectFrame % 6 == 5) {
                        g.drawRegion(exitImages[2], 28, 18, 14, 18, 0, effectPositions[i][0] + cameraX + drawOffsetX, effectPositions[i][1] + cameraY + drawOffsetY, 10);
                        g.drawRegion(exitImages[2], 28, 18, 14, 18, 2, effectPositions[i][0] + cameraX + drawOffsetX, effectPositions[i][1] + cameraY + drawOffsetY, 6);
                    }
                    // Drawn last and rotated 180 degrees (transform 3), centred on the point over
                    // the animated part.
                    g.drawRegion(exitImages[0], 0, 0, exitImages[0].getWidth(), exitImages[0].getHeight(), 3, effectPositions[i][0] + cameraX + drawOffsetX, effectPositions[i][1] + cameraY + drawOffsetY, 3);
                }
            }
        }
    }
}
