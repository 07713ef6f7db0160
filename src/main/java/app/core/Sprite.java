/*
 * Base for drawable objects, holding a position, a size that cannot be negative, an enabled flag,
 * a sort key and a label. The camera offset is static, so one call to setCamera moves the drawing
 * of every sprite; subclasses add it to their own coordinates in paint.
 */
package app.core;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {

    /**
     * These type constants are not read by any code in this class.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_FIVE = 5;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_SIX = 6;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_SEVEN = 7;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_FOUR = 4;
    /**
     * Stored and returned through setId and getId.
     */
    int sortKey;
    String label;
    int x;
    int y;
    /**
     * Shared by all sprites; TileMap adds it to world coordinates to get screen positions.
     */
    static int cameraX;
    static int cameraY;
    int width;
    int height;
    protected boolean enabled = true;

    /**
     * Passes through the same checks as later resizes, so a negative size throws
     * IllegalArgumentException.
     */
    Sprite(int width, int height) {
        this.setWidth(width);
        this.setHeight(height);
    }

    public final void setId(int sortKey) {
        this.sortKey = sortKey;
    }

    public final int getId() {
        return this.sortKey;
    }

    /**
     * Only stores the label, which getLabel then returns.
     */
    public void onItemSelected(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static final void setCamera(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    public void moveBy(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public static final int getCameraX() {
        return cameraX;
    }

    public static final int getCameraY() {
        return cameraY;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public abstract void paint(Graphics g);

    void setWidth(int width) {
        if (width < 0) {
            throw new IllegalArgumentException();
        } else {
            this.width = width;
        }
    }

    void setHeight(int height) {
        if (height < 0) {
            throw new IllegalArgumentException();
        } else {
            this.height = height;
        }
    }
}
