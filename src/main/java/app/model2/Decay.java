/*
 * Counts decay steps and computes a value from a base that shrinks by a quarter per step; the
 * limit is stored and returned but plays no part in getValue.
 */
package app.model2;

import app.util.MathUtil;

public class Decay {
    private int base;
    private int limit;

    private int steps = 0;

    public Decay(int base, int limit) {
        this.base = base;
        this.limit = limit;
    }

    public void step() {
        steps++;
    }

    /**
     * Recomputed on each call: with base 100 and 2 steps, 100 becomes 75 and then 56.25 before
     * rounding.
     */
    public int getValue() {
        float value = this.base;
        for (int i = 1; i <= steps; i++) {
            value *= 0.75F;
        }
        return MathUtil.roundToInt(value);
    }

    public int getLimit() {
        return limit;
    }

    public int getSteps() {
        return steps;
    }

    public void setBase(int base) {
        this.base = base;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

}
