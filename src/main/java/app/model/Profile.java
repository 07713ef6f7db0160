package app.model;

/**
 * Represents the player's saved profile settings.
 */

public class Profile {

    private String caption;
    private int columns;
    private int rows;
    private int cellSize;
    private String mode;

    /**
     * Sets the label for the menu caption.
     */

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Returns the menu caption label.
     */

    public String getCaption() {
        return caption;
    }

    /**
     * Sets the number of columns.
     */

    public void setColumns(int columns) {
        this.columns = columns;
    }

    /**
     * Returns the number of columns.
     */

    public int getColumns() {
        return columns;
    }

    /**
     * Sets the number of rows.
     */

    public void setRows(int rows) {
        this.rows = rows;
    }

    /**
     * Returns the number of rows.
     */

    public int getRows() {
        return rows;
    }

    /**
     * Sets the maximum number of menu items per page.
     */

    public void setCellSize(int cellSize) {
        this.cellSize = cellSize;
    }

    /**
     * Returns the maximum number of menu items per page.
     */

    public int getCellSize() {
        return cellSize;
    }

    /**
     * Sets the column text alignment.
     */

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Returns the column text alignment.
     */

    public String getMode() {
        return mode;
    }
}
