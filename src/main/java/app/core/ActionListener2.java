/*
 * Callbacks through which a dialog reports a chosen result or event.
 */
package app.core;

public interface ActionListener2 {

    public void onDialogResult(int dialogType, int result);

    public void onDialogEvent(int event, int subEvent, Object source);
}
