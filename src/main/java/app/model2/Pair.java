/*
 * Holds two integers that start at zero and are set and read independently.
 */
package app.model2;

public class Pair {
    private int first;
    private int second;

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setSecond(int second) {
        this.second = second;
    }

}
