package app.model;

/**
 * The progress of a kill task: the target id and name, and how many of the required number have
 * been done.
 */

public class Progress {

    private int minimum;
    private String name;
    private int current;
    private int maximum;

    /**
     * Returns the id of the target.
     */

    public int getMinimum() {
        return minimum;
    }

    /**
     * Sets the id of the target.
     */

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    /**
     * Returns the target name.
     */

    public String getName() {
        return name;
    }

    /**
     * Sets the target name.
     */

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the number done.
     */

    public int getCurrent() {
        return current;
    }

    /**
     * Sets the number done.
     */

    public void setCurrent(int current) {
        this.current = current;
    }

    /**
     * Returns the number required.
     */

    public int getMaximum() {
        return maximum;
    }

    /**
     * Sets the number required.
     */

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }
}
