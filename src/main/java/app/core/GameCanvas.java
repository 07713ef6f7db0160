/*
 * Runs the game as a full-screen canvas with one active window, an optional dialog and two message
 * toasts on top. A thread started by the constructor drives each frame: it passes the held-key
 * bitmask to the window, updates the toasts, updates the dialog and closes timed dialogs, then
 * asks for a repaint and sleeps out the rest of an 80 ms frame. paint draws in layers: window,
 * help bubble, toasts, then dialog. Key events set or clear direction bits in the mask and go to
 * the dialog if one is shown, or else to the window.
 */
package app.core;

import app.game.GameScreen;
import app.model.CommandEntry;
import app.util.ResourceLoader;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.MainMidlet;

/**
 * Holds exactly one window at a time, and at most one dialog on top of it.
 */
public class GameCanvas extends Canvas implements Runnable, ScreenManager {

    /**
     * Target frame length in milliseconds; at 80 ms the loop aims for about 12.5 frames per
     * second.
     */
    private final long frameDelay = 80L;
    private long frameStart;
    private Thread gameThread;
    private Window gameState;
    private DialogWindow dialog;
    private Toast topHud;
    private Toast bottomHud;
    private long frameTime;
    /**
     * Held directions as bits, each bit being 1 << the Canvas game action: UP 1 gives 0x02, LEFT 2
     * gives 0x04, RIGHT 5 gives 0x20 and DOWN 6 gives 0x40.
     */
    private int keyMask;

    public GameCanvas() {
        setFullScreenMode(true);
        // Runs after setFullScreenMode so that Window gets the full-screen size before the loop
        // thread starts.
        refresh();
        gameThread = new Thread(this);
        gameThread.start();
    }

    public void paint(Graphics g) {
        if (gameState != null) {
            try {
                gameState.paintContent(g);

                // At depth 400 no bubble is drawn. At depth 300 the pending entry is shown, and at
                // any other depth the current entry is shown.
                if (gameState.getDepth() == 400 || gameState.getDepth() == 300) {
                    if (gameState.getDepth() == 300) {
                        drawBubble(g, ResourceLoader.getInstance().getPendingEntry());
                    }
                } else {
                    drawBubble(g, ResourceLoader.getInstance().getCurrentEntry());
                }

                if (topHud != null) {
                    topHud.paint(g);
                }

                if (bottomHud != null) {
                    bottomHud.paint(g);
                }

                // A dialog is hidden at depth 400 unless its type is 10. At depth 300, types 0, 1
                // and 12 are also hidden.
                if (dialog != null && (dialog.getType() == 10 || gameState.getDepth() != 400)) {
                    if (gameState.getDepth() == 300 && (dialog.getType() == 0 || dialog.getType() == 1 || dialog.getType() == 12)) {
                        return;
                    }

                    dialog.paintContent(g);
                }
            } catch (Exception e) {
                // Any failure while drawing ends the paint for this frame only; the next frame
                // tries again.
                return;
            }
        }

    }

    public void run() {

        for (;;) {
            frameStart = System.currentTimeMillis();

            if (gameState != null) {
                try {
                    // Runs on the loop thread while key events arrive on the UI thread, so the
                    // window sees whatever mask bits are set at this moment.
                    gameState.setOffset(keyMask);

                    if (topHud != null) {
                        topHud.setOffsetY(gameState.getDepth());
                        topHud.update();
                    }

                    if (bottomHud != null) {
                        bottomHud.update();
                    }

                    // Uses the same visibility test as paint, so a dialog is only updated during
                    // frames in which it is drawn.
                    if (dialog != null && (dialog.getType() == 10 || gameState.getDepth() != 400)
                            && (gameState.getDepth() != 300 || dialog.getType() != 0 && dialog.getType() != 1 && dialog.getType() != 12)) {
                        dialog.setOffset(keyMask);
                        // Only types 25, 27 and 28 close on their own, and they do so once
                        // checkTimeout returns a non-zero value.
                        if (dialog != null && (dialog.getType() == 25 || dialog.getType() == 27 || dialog.getType() == 28) && dialog.checkTimeout() != 0) {
                            closeDialog();
                        }
                    }
                } catch (Exception e) {
                }
            }

            repaint();
            // Work time for this frame. The sleep tops the frame up to 80 ms; for example, 30 ms
            // of work leads to a sleep of about 50 ms.
            frameTime = System.currentTimeMillis() - frameStart;
            if (frameTime < frameDelay) {
                try {
                    Thread.sleep(frameDelay - (System.currentTimeMillis() - frameStart));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Draws the entry's text in a filled box with an inset border, centred horizontally. The box's
     * vertical centre is at the screen height times the entry delay divided by 4, so on a
     * 320-pixel screen a delay of 1 centres it at y 80 and a delay of 2 at y 160.
     */
    private void drawBubble(Graphics g, CommandEntry e) {
        if (e == null) {
            return;
        }

        // Adds 8 pixels of padding on each side horizontally and 4 pixels vertically; the text is
        // then drawn at these insets.
        int width = e.getItem().getMaxLineWidth() + 8 * 2;
        int height = e.getItem().getItemHeight() + 4 * 2;
        g.setColor(0x139F);

        g.fillRect(
                (getWidth() / 2 - width / 2),
                (getHeight() * e.getDelay() / 4 - height / 2),
                width,
                height);
        g.setColor(0xC5BD00);

        // Drawn one pixel inside the fill and three pixels smaller, so the outline sits just
        // within the filled box.
        g.drawRect(
                (getWidth() / 2 - width / 2) + 1,
                (getHeight() * e.getDelay() / 4 - height / 2) + 1,
                width - 2 - 1,
                height - 2 - 1);

        e.getItem().paint(g,
                (getWidth() / 2 - width / 2) + 8,
                (getHeight() * e.getDelay() / 4 - height / 2) + 4,
                false);
    }

    /**
     * Keys reach the dialog first when one is shown; every case in the switch returns, so the
     * window gets a key only when there is no dialog.
     */
    public void keyPressed(int gameKey) {
        if (gameState == null) {
            return;
        }

        // A keyEvent entry is dismissed when its index equals the key code, or for any key when
        // its index is 0; this check is skipped at depths 400 and 300.
        if (gameState.getDepth() != 400 && gameState.getDepth() != 300) {
            CommandEntry entry = ResourceLoader.getInstance().getCurrentEntry();
            if (entry != null
                    && entry.getType().equals("keyEvent")
                    && ((entry.getIndex() == gameKey)
                    || entry.getIndex() == 0)) {
                ResourceLoader.getInstance().dismiss();
            }
        }

        // letter keys are not mapped to game actions
        int src = 0;
        if (gameKey != Window.getSoftKeyLeft() && gameKey != Window.getSoftKeyRight()
                && gameKey != 114 && gameKey != 116
                && gameKey != 121 && gameKey != 102
                && gameKey != 103 && gameKey != 104
                && gameKey != 118 && gameKey != 98
                && gameKey != 110 && gameKey != 117
                && gameKey != 106 && gameKey != 109) {
            src = getGameAction(gameKey);
        }

        // The bits are only set here; keyReleased clears them again, so a held key stays in the
        // mask across frames.
        if (src == 1) {
            keyMask |= 0x02;
        }

        if (src == 6) {
            keyMask |= 0x40;
        }

        if (src == 2) {
            keyMask |= 0x04;
        }

        if (src == 5) {
            keyMask |= 0x20;
        }

        if (dialog != null) {
            switch (dialog.getType()) {
                // Type 0 takes every key and does nothing with it, so the window is blocked while
                // such a dialog is open.
                case 0:
                    return;

                // Any key closes these dialog types.
                case 23:
                case 25:
                case 11:
                    closeDialog();
                    return;

                // The right soft key cancels the network operation before the dialog closes; every
                // other key is ignored.
                case 1:
                case 12:
                    if (gameKey == Window.getSoftKeyRight()) {
                        GameScreen.getNetwork().cancel();
                        closeDialog();
                    }

                    return;

                // With no break, case 80 falls through into the case 81 check, so a left soft key
                // also starts the download and exit path here.
                case 80:
                    if (gameKey == Window.getSoftKeyRight()) {
                        closeDialog();
                    }

                case 81:
                    if (gameKey == Window.getSoftKeyLeft()) {
                        // The download is opened before the midlet asks to be destroyed.
                        GameScreen.openDownload();
                        MainMidlet.instance.notifyDestroyed();
                    }

                    return;

                case 2:
                    if (gameKey == Window.getSoftKeyRight()) {
                        closeDialog();
                    } else if (gameKey == Window.getSoftKeyLeft()) {
                        // The left soft key confirms, and the dialog stays open afterwards.
                        GameScreen.getNetwork().confirm();
                    }

                    return;

                case 71:
                case 72:
                case 73:
                case 19:
                    if (gameKey == Window.getSoftKeyRight()) {
                        closeDialog();
                    } else {
                        dialog.handlePointer(gameKey, src);
                    }

                    return;

                // Every other dialog type receives both the raw key code and its game action.
                default:
                    dialog.handlePointer(gameKey, src);
                    return;
            }
        }

        gameState.handlePointer(gameKey, src);
    }

    /**
     * Repeats count as fresh presses: the mask bits are set again, which changes nothing, and the
     * key is sent to its target once more.
     */
    public void keyRepeated(int gameKey) {
        keyPressed(gameKey);
    }

    /**
     * Only clears the direction bits. Dialogs and windows get no release event from here.
     */
    public void keyReleased(int gameKey) {
        int src = 0;
        if (gameKey != Window.getSoftKeyLeft() && gameKey != Window.getSoftKeyRight()
                && gameKey != 114 && gameKey != 116
                && gameKey != 121 && gameKey != 102
                && gameKey != 103 && gameKey != 104
                && gameKey != 118 && gameKey != 98
                && gameKey != 110 && gameKey != 117
                && gameKey != 106 && gameKey != 109) {
            src = getGameAction(gameKey);
        }

        if (src == 1) {
            keyMask &= ~0x02;
        }

        if (src == 6) {
            keyMask &= ~0x40;
        }

        if (src == 2) {
            keyMask &= ~0x04;
        }

        if (src == 5) {
            keyMask &= ~0x20;
        }
    }

    /**
     * Replaces the current window rather than stacking on it. The old window is closed after the
     * field already points to the new one, and the new window then gets onKeyReleased(0).
     */
    public void pushPanel(Window state) {
        Window lastPanel = gameState;

        gameState = state;
        if (lastPanel != null) {
            lastPanel.close();
        }

        gameState.onKeyReleased(0);
    }

    public Window peekPanel() {
        return gameState;
    }
    
    public DialogWindow getDialog() {
        return dialog;
    }

    /**
     * Returns the current window's depth, and throws NullPointerException if no window has been
     * pushed yet.
     */
    public int getStackSize() {
        return gameState.getDepth();
    }

    /**
     * The top toast is created on first use; the loop also passes it the window depth as its Y
     * offset each frame.
     */
    public void showMessages(Vector messages) {
        if (topHud == null) {
            topHud = new Toast(0);
        }

        topHud.addMessages(messages);
    }

    /**
     * The bottom toast is created on first use, and later message batches go to that same
     * instance.
     */
    public void queueMessages(Vector messages) {
        if (bottomHud == null) {
            bottomHud = new Toast(1);
        }

        bottomHud.addMessages(messages);
    }

    public void showDialog(DialogWindow dialog) {
        this.dialog = dialog;
    }

    public void closeDialog() {
        dialog = null;
    }

    /**
     * Returns true only when no dialog is shown.
     */
    public boolean isBusy() {
        if (dialog == null) {
            return true;
        }

        return false;
    }

    /**
     * Returns -1 when no dialog is shown, and the dialog type otherwise.
     */
    public int getState() {
        if (dialog == null) {
            return -1;
        }

        return dialog.getType();
    }

    public boolean isPaused() {
        if (dialog == null) {
            return true;
        }

        return false;
    }

    /**
     * Passes the canvas size to Window, where TileMap reads it to cull off-screen tiles.
     */
    public void refresh() {
        Window.setScreenSize(getWidth(), getHeight());
    }
}
