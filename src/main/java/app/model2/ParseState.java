/*
 * Holds parsing state: a list of Actor2 items, a list of int-array sets, a table, a position, a
 * depth, a label, the current actor, and an int stack whose top index only moves upward through
 * advance. Lookups by index return null instead of throwing.
 */
package app.model2;

import game.sprite.Actor2;

import java.util.Vector;

public class ParseState {

    /**
     * Token codes run from 1 to 23, but the letter suffixes are not in alphabetical order.
     */
    public static final int TOKEN_A = 1;
    public static final int TOKEN_G = 2;
    public static final int TOKEN_H = 3;
    public static final int TOKEN_L = 4;
    public static final int TOKEN_K = 5;
    public static final int TOKEN_I = 6;
    public static final int TOKEN_M = 7;
    public static final int TOKEN_O = 8;
    public static final int TOKEN_E = 9;
    public static final int TOKEN_Q = 10;
    public static final int TOKEN_R = 11;
    public static final int TOKEN_F = 12;
    public static final int TOKEN_C = 13;
    public static final int TOKEN_N = 14;
    public static final int TOKEN_D = 15;
    public static final int TOKEN_S = 16;
    public static final int TOKEN_T = 17;
    public static final int TOKEN_U = 18;
    public static final int TOKEN_V = 19;
    public static final int TOKEN_B = 20;
    public static final int TOKEN_P = 21;
    public static final int TOKEN_W = 22;
    public static final int TOKEN_J = 23;

    private int position;
    private int depth;
    private int[] table;
    private Vector sets;
    private Vector items = new Vector();
    private Actor2 current;

    /**
     * Counts the occupied stack slots, so the top entry is at top - 1; it starts at zero and
     * setStack does not reset it.
     */
    private int top;
    private int[] stack;
    private String label;

    public void addItem(Actor2 item) {
        items.addElement(item);
    }

    public Vector getSets() {
        return sets;
    }

    public Vector getItems() {
        return items;
    }

    /**
     * Matches the type against each item's getDepth value, skips null entries, and stops at the
     * first match.
     */
    public boolean containsType(int type) {
        for (int i = 0; i < items.size(); i++) {
            Actor2 s = (Actor2) items.elementAt(i);
            if ((s != null) && (s.getDepth() == type))
                return true;
        }
        return false;
    }

    /**
     * An index outside 0 to size - 1 returns null, so callers must check the result.
     */
    public Actor2 getItem(int index) {
        if ((items != null) && (index < items.size()) && (index >= 0))
            return (Actor2) items.elementAt(index);
        else
            return null;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Each element of sets is cast to int[], so the Vector passed to setSets should hold only int
     * arrays.
     */
    public int[] getSet(int index) {
        if ((sets != null) && (index < sets.size()) && (index >= 0))
            return (int[]) sets.elementAt(index);
        else
            return null;
    }

    public int getPosition() {
        return position;
    }

    public int[] getTable() {
        return table;
    }

    public Actor2 getCurrent() {
        return current;
    }

    public String getLabel() {
        return label;
    }

    /**
     * With top at zero this reads index -1 and throws, so call advance at least once first.
     */
    public int peek() {
        return stack[top - 1];
    }

    /**
     * Stops at stack.length, so with a 3-slot stack it returns true three times and false
     * afterwards; a null stack always returns false.
     */
    public boolean advance() {
        if (!(stack == null) && (top < stack.length)) {
            top++;
            return true;
        } else {
            return false;
        }
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setSets(Vector sets) {
        this.sets = sets;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTable(int[] table) {
        this.table = table;
    }

    public void setCurrent(Actor2 current) {
        this.current = current;
    }

    public void setStack(int[] stack) {
        this.stack = stack;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Builds one string from each item's depth with three spaces before each, for example "   2
     * 5".
     */
    public String toString() {
        String result = "";
        if (items != null) {
            for (int i = 0; i < items.size(); i++)
                result += "   " + ((Actor2) items.elementAt(i)).getDepth();
        }
        return result;
    }

}
