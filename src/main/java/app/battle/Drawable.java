package app.battle;

import javax.microedition.lcdui.Graphics;

/**
 * Represents a single interactive element in the frame.
 */

abstract public class Drawable {

    public int posX;
    public int posY;

    /**
     * Interprets the key event assigned to the element.
     */

    public abstract boolean accepts(int data);

    /**
     * Renders the element onto the screen.
     */

    public abstract void paint(Graphics ctx, int x, int y);

    /**
     * Updates the element's current state.
     */

    public abstract void update();

    /**
     * Returns the element to its initial state.
     */

    public abstract void reset();

    /**
     * Sets the element to its active state.
     */

    public abstract void start();

    /**
     * Returns the element to its idle state.
     */

    public abstract void release();

    /**
     * Returns the index found at the given point.
     */

    public abstract int indexAt(int x, int y);

    /**
     * Returns the result of testing the given rectangle against the element.
     */

    public abstract int intersect(int x, int y, int width, int height);

    /**
     * Returns the current state of the element.
     */

    public abstract int getState();

    /**
     * Returns the label assigned to the element.
     */

    public abstract String getLabel();

    /**
     * Returns the description assigned to the element.
     */

    public abstract String getDescription();
}
