/*
 * Keeps a fixed start value alongside a running total that add accumulates from zero.
 */
package app.model2;

public class Counter {

    private int start;
    private int total;

    public Counter(int start) {
        this.start = start;
    }

    public int getStart() {
        return start;
    }

    public int getTotal() {
        return total;
    }

    public void add(int amount) {
        total += amount;
    }

}
