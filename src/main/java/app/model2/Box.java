/*
 * Stores a box's width, height and depth, a paused flag, and a count that starts at zero and can
 * only grow through increment.
 */
package app.model2;

public class Box {
    private boolean paused;

    private int depth;
    private int width;
    private int height;
    private int count;

    public Box(int width, int height, int depth) {
        this.depth = depth;
        this.width = width;
        this.height = height;
        this.count = 0;
    }

    public boolean isPaused() {
        return paused;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCount() {
        return count;
    }

    public int getDepth() {
        return depth;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * This is the only way count changes; there is no setter or reset.
     */
    public void increment() {
        count++;
    }

}
