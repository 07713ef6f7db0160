package app.model;

import java.util.Vector;

import app.text.RichTextBlock;

/**
 * One entry of a list or message: a number with its total, a title, a name, a description, the
 * rich text shown for it, and an optional list of sub-entries.
 */

public class Item {

    private int count;
    private int total;
    private String title;
    private String name;
    private String description;
    private RichTextBlock entry;
    private Vector list;
    private int flag;

    /**
     * Builds the shown rich text from markup text, on one unwrapped line.
     */

    public void setEntryByName(String text) {
        this.entry = new RichTextBlock(text, 1, false);
    }

    /**
     * Returns the entry number.
     */

    public int getCount() {
        return count;
    }

    /**
     * Sets the entry number.
     */

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns the total or action code.
     */

    public int getTotal() {
        return total;
    }

    /**
     * Sets the total or action code.
     */

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Returns the title.
     */

    public String getTitle() {
        return title;
    }

    /**
     * Sets the title.
     */

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the name.
     */

    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     */

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the description text.
     */

    public String getDescription() {
        return description;
    }

    /**
     * Sets the description text.
     */

    public void setDescription(String description) {
        this.description = description;
    }

    public String toString() {
        return description;
    }

    /**
     * Returns the rich text shown for the entry.
     */

    public RichTextBlock getEntry() {
        return entry;
    }

    /**
     * Sets the rich text shown for the entry.
     */

    public void setEntry(RichTextBlock entry) {
        this.entry = entry;
    }

    /**
     * Returns the list of sub-entries.
     */

    public Vector getList() {
        return list;
    }

    /**
     * Sets the list of sub-entries.
     */

    public void setList(Vector list) {
        this.list = list;
    }

    /**
     * Sets the entry number from an id (the repair list's resistance, which RecordListScreen reads
     * back with getCount).
     */

    public void setId(int id) {
        this.count = id;
    }

    /**
     * Returns the flag.
     */

    public int getFlag() {
        return flag;
    }

    /**
     * Sets the flag.
     */

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
