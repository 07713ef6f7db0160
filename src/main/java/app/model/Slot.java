package app.model;

/**
 * One story option: its text, whether choosing it is valid, and the place it leads to (map
 * first, position second/fourth) with the option number third.
 */

public class Slot {

    private int first;
    private int second;
    private int third;
    private int fourth;
    private String text;
    private boolean valid;

    /**
     * Tells whether the option leads to a place.
     */

    public boolean isAssigned() {
        return first != 0;
    }

    /**
     * Returns the map the option leads to (0 = none).
     */

    public int getFirst() {
        return first;
    }

    /**
     * Sets the map the option leads to (0 = none).
     */

    public void setFirst(int first) {
        this.first = first;
    }

    /**
     * Returns the x position on that map.
     */

    public int getSecond() {
        return second;
    }

    /**
     * Sets the x position on that map.
     */

    public void setSecond(int second) {
        this.second = second;
    }

    /**
     * Returns the option number.
     */

    public int getThird() {
        return third;
    }

    /**
     * Sets the option number.
     */

    public void setThird(int third) {
        this.third = third;
    }

    /**
     * Returns the y position on that map.
     */

    public int getFourth() {
        return fourth;
    }

    /**
     * Sets the y position on that map.
     */

    public void setFourth(int fourth) {
        this.fourth = fourth;
    }

    /**
     * Returns the text.
     */

    public String getText() {
        return text;
    }

    /**
     * Sets the text.
     */

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns whether the option is valid.
     */

    public boolean isValid() {
        return valid;
    }

    /**
     * Sets whether the option is valid.
     */

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
