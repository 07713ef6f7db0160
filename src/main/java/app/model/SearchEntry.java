package app.model;

/**
 * One task entry: its id, texts, the places it leads to and its role (1 main task, 2 escort).
 */

public class SearchEntry {

    private int amount;
    private String title;
    private String subtitle;
    private String note;
    private String tag;
    private Profile[] items;
    private int role;

    /**
     * Returns the task id.
     */

    public int getAmount() {
        return amount;
    }

    /**
     * Sets the task id.
     */

    public void setAmount(int amount) {
        this.amount = amount;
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
     * Returns the subtitle.
     */

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Sets the subtitle.
     */

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Returns the note.
     */

    public String getNote() {
        return note;
    }

    /**
     * Sets the note.
     */

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Returns the tag.
     */

    public String getTag() {
        return tag;
    }

    /**
     * Sets the tag.
     */

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Returns the target places.
     */

    public Profile[] getItems() {
        return items;
    }

    /**
     * Sets the target places.
     */

    public void setItems(Profile[] items) {
        this.items = items;
    }

    /**
     * Returns the role of the task (1 main task, 2 escort).
     */

    public int getRole() {
        return role;
    }

    /**
     * Sets the role of the task (1 main task, 2 escort).
     */

    public void setRole(int role) {
        this.role = role;
    }
}
