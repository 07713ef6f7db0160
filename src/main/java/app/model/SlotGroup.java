package app.model;

import app.text.ItemData;

/**
 * A stall: its owner code, name, the price of the whole stall, and its five slots of goods.
 */

public class SlotGroup {

    /**
     * The number of slots of a stall.
     */

    private static final int SLOTS = 5;

    private int code;
    private String label;
    private int size;
    private ItemData[] slots;

    /**
     * Puts goods into a slot, or empties it with null.
     */

    public void addSlot(int index, ItemData item) {
        if (slots == null) {
            slots = new ItemData[SLOTS];
        }
        slots[index] = item;
    }

    /**
     * Returns the owner code.
     */

    public int getCode() {
        return code;
    }

    /**
     * Sets the owner code.
     */

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Returns the stall name.
     */

    public String getLabel() {
        return label;
    }

    /**
     * Sets the stall name.
     */

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the price of the whole stall (0 = sold by piece).
     */

    public int getSize() {
        return size;
    }

    /**
     * Sets the price of the whole stall (0 = sold by piece).
     */

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Returns the goods by slot.
     */

    public ItemData[] getSlots() {
        return slots;
    }

    /**
     * Sets the goods by slot.
     */

    public void setSlots(ItemData[] slots) {
        this.slots = slots;
    }
}
