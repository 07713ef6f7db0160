/*
 * Receives an event code together with its source object.
 */
package app.core;

public interface EventListener {

    public void onEvent(int event, Object source);
}
