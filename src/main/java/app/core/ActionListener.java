/*
 * Declares the single callback a component uses to report an action, as a type and an id.
 */
package app.core;

public interface ActionListener {
    public void onAction(int actionType, int actionId);
}
