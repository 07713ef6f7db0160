package app.model;

/**
 * A gem (item type 6). Its flags tell which equipment slots it can be set into: bit i stands for
 * the slot named GameScreen.equipNames[i].
 */

public class FlagSet extends Unit {

    /**
     * The bit of each equipment slot, in the order of GameScreen.equipNames.
     */

    public static final int[] BIT_VALUES = {1, 2, 4, 8, 16, 32};

    private int flags;

    /**
     * Creates a gem (type 6).
     */

    public FlagSet() {
        super(6);
    }

    /**
     * Tells whether the gem fits the equipment slot of the given 0-based index.
     */

    public boolean hasFlag(int index) {
        return (flags & BIT_VALUES[index]) == BIT_VALUES[index];
    }

    /**
     * Returns the equipment slot bits.
     */

    public int getFlags() {
        return flags;
    }

    /**
     * Sets the equipment slot bits.
     */

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
