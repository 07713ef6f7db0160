/*
 * Single-method hook through which an entered string is handed back to its caller.
 */
package app.game;

public interface Callback {
    void onInput(String str);
}
