/*
 * Controls the window stack, the current dialog and queued messages shown over the screen, and
 * reports busy, paused and state flags to windows.
 */
package app.core;

import java.util.Vector;

public interface ScreenManager {

    public abstract void pushPanel(Window window);

    public abstract Window peekPanel();

    public abstract DialogWindow getDialog();

    public abstract int getStackSize();

    public abstract void showMessages(Vector vector);

    public abstract void queueMessages(Vector alerts);

    public abstract void showDialog(DialogWindow alert);

    public abstract void closeDialog();

    public abstract boolean isBusy();

    public abstract int getState();

    public abstract boolean isPaused();

    public abstract void refresh();
}
