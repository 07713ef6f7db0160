package app.model;

/**
 * A consumable (item types 1 to 3) that restores health and spirit, either by a flat amount or
 * by a percentage of the maximum; a flat amount takes precedence when both are set.
 */

public class Modifiers extends Unit {

    private int hpValue;
    private int hpRate;
    private int spValue;
    private int spRate;

    /**
     * Creates a consumable of the given type (1 to 3).
     */

    public Modifiers(int type) {
        super(type);
    }

    /**
     * Returns the flat health restored.
     */

    public int getHpValue() {
        return hpValue;
    }

    /**
     * Sets the flat health restored.
     */

    public void setHpValue(int hpValue) {
        this.hpValue = hpValue;
    }

    /**
     * Returns the health restored in percent of the maximum.
     */

    public int getHpRate() {
        return hpRate;
    }

    /**
     * Sets the health restored in percent of the maximum.
     */

    public void setHpRate(int hpRate) {
        this.hpRate = hpRate;
    }

    /**
     * Returns the flat spirit restored.
     */

    public int getSpValue() {
        return spValue;
    }

    /**
     * Sets the flat spirit restored.
     */

    public void setSpValue(int spValue) {
        this.spValue = spValue;
    }

    /**
     * Returns the spirit restored in percent of the maximum.
     */

    public int getSpRate() {
        return spRate;
    }

    /**
     * Sets the spirit restored in percent of the maximum.
     */

    public void setSpRate(int spRate) {
        this.spRate = spRate;
    }
}
