package app.model;

/**
 * One inventory item as the server sends it. The type code is fixed when the item is built:
 * 1 to 3 are consumables ({@link Modifiers}), 6 gems ({@link FlagSet}), 9 equipment
 * ({@link PlayerStats}); the other types (4, 5, 7, 8, ...) are plain units.
 */

public class Unit {

    private int slot;
    private int value;
    private int cost;
    private String label;
    private int rating;
    private int bonus;
    private int extra;
    private int weight;
    private String caption;
    private String tooltip;
    private int priority;
    private boolean enabled;
    private int attack;
    private int defense;
    private int agility;
    private String title;

    /**
     * Creates an item of the given type code.
     */

    public Unit(int type) {
        this.slot = type;
    }

    /**
     * Returns the type code given to the constructor.
     */

    public int getSlot() {
        return slot;
    }

    /**
     * Returns the item id.
     */

    public int getValue() {
        return value;
    }

    /**
     * Sets the item id.
     */

    public void setId(int id) {
        this.value = id;
    }

    /**
     * Returns the quantity held.
     */

    public int getCost() {
        return cost;
    }

    /**
     * Sets the quantity held.
     */

    public void setCost(int cost) {
        this.cost = cost;
    }

    /**
     * Returns the item name.
     */

    public String getLabel() {
        return label;
    }

    /**
     * Sets the item name.
     */

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the item level.
     */

    public int getRating() {
        return rating;
    }

    /**
     * Sets the item level.
     */

    public void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * Returns the use kind.
     */

    public int getBonus() {
        return bonus;
    }

    /**
     * Sets the use kind.
     */

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    /**
     * Returns the bound flag (0 = free).
     */

    public int getExtra() {
        return extra;
    }

    /**
     * Sets the bound flag (0 = free).
     */

    public void setExtra(int extra) {
        this.extra = extra;
    }

    /**
     * Returns the weight of one piece.
     */

    public int getWeight() {
        return weight;
    }

    /**
     * Sets the weight of one piece.
     */

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Returns the description text.
     */

    public String getCaption() {
        return caption;
    }

    /**
     * Sets the description text.
     */

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Returns the icon name.
     */

    public String getTooltip() {
        return tooltip;
    }

    /**
     * Sets the icon name.
     */

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    /**
     * Sets the sort priority sent with the record.
     */

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Returns whether the item is enabled.
     */

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets whether the item is enabled.
     */

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the sale price.
     */

    public int getAttack() {
        return attack;
    }

    /**
     * Sets the sale price.
     */

    public void setAttack(int attack) {
        this.attack = attack;
    }

    /**
     * Returns the currency of the price (0 gold bricks, 1 silver).
     */

    public int getDefense() {
        return defense;
    }

    /**
     * Sets the currency of the price.
     */

    public void setDefense(int defense) {
        this.defense = defense;
    }

    /**
     * Returns the recycle price.
     */

    public int getAgility() {
        return agility;
    }

    /**
     * Sets the recycle price.
     */

    public void setAgility(int agility) {
        this.agility = agility;
    }

    /**
     * Returns the title line.
     */

    public String getTitle() {
        return title;
    }

    /**
     * Sets the title line.
     */

    public void setTitle(String title) {
        this.title = title;
    }
}
