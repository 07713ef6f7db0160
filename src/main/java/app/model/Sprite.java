package app.model;

/**
 * Represents a single text element in the frame.
 */

public class Sprite {

    private String text;
    private int offsetX;
    private int offsetY;
    private int frame;
    private int speed;

    /**
     * Returns the text source for the font.
     */

    public String getText() {
        return text;
    }

    /**
     * Returns the vertical offset for the text.
     */

    public int getOffsetY() {
        return offsetY;
    }

    /**
     * Returns the horizontal offset for the text.
     */

    public int getOffsetX() {
        return offsetX;
    }

    /**
     * Returns the animation frame for the text.
     */

    public int getFrame() {
        return frame;
    }

    /**
     * Returns the text's animation delay.
     */

    public int getSpeed() {
        return speed;
    }

    /**
     * Sets the animation frame for the text.
     */

    public void setFrame(int frame) {
        this.frame = frame;
    }

    /**
     * Sets the vertical offset for the text.
     */

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Sets the text source for the font.
     */

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Sets the animation delay for the text.
     */

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Sets the horizontal offset for the text.
     */

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }
}
