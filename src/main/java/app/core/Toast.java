/*
 * Shows queued text messages one at a time in a strip at the bottom or top of the screen, each for
 * five seconds. Callers add messages, call update each frame to rotate them, and call paint to
 * draw the current one. update returns 1 once the queue is empty and the last message has expired.
 */
package app.core;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.text.RichTextBlock;
import app.util.ResourceLoader;
import app.util.TextHelper;

public class Toast {

    private int paddingX = 4;
    private int paddingY = 2;
    private int boxHeight;
    private int boxY;
    private long shownAt;
    private long displayMillis = 5000L;
    /**
     * Pending messages, taken from the end of the vector, so the most recently added one is shown
     * first.
     */
    private Vector messages = new Vector(0x04, 0x04);
    private RichTextBlock textBlock;
    private int mode;
    public static final int MODE_BOTTOM = 0x00;
    public static final int MODE_TOP = 0x01;
    private int offsetY;

    public Toast(int mode) {
        this.mode = mode;
    }

    public void addMessages(Vector src) {
        for (int i = 0x00; i < src.size(); ++i) {
            messages.addElement(src.elementAt(i));
        }
    }

    public void setOffsetY(int offset) {
        offsetY = offset;
    }

    /**
     * Because shownAt starts at 0, the first call shows a message at once. After each expiry it
     * pops the next message, or clears the text and returns 1 when none remain; every other call
     * returns 0.
     */
    public int update() {
        if ((System.currentTimeMillis() - shownAt) > displayMillis) {
            if (messages.size() <= 0x00) {
                textBlock = null;
                return 0x01;
            }
            // Elements must be Strings; anything else fails this cast.
            String popped = (String) messages.elementAt(messages.size() - 0x01);
            messages.removeElementAt(messages.size() - 0x01);
            showText(popped);
        }
        return 0x00;
    }

    public void clear() {
        messages.removeAllElements();
        textBlock = null;
    }

    private void showText(String message) {
        textBlock = new RichTextBlock((Window.getScreenWidth() - paddingX * 0x02), message, 0x01, true, false);
        boxHeight = textBlock.getItemHeight() + paddingY * 0x02;
        // The box sits flush with the bottom of the screen; MODE_TOP reuses its height at y 0.
        boxY = Window.getScreenHeight() - boxHeight;
        shownAt = System.currentTimeMillis();
    }

    public void paint(Graphics g) {
        if (textBlock == null) {
            return;
        }
        if (mode == MODE_BOTTOM) {
            // An offset of 200, the same value as Window.LAYER_MID, lifts the bottom box by one
            // font line plus 2 pixels.
            if (offsetY == 0xc8) {
                ResourceLoader
                        .drawTiled(
                                g,
                                0x00,
                                boxY - TextHelper.fontHeight - 0x02,
                                Window.getScreenWidth(),
                                boxHeight,
                                "back_l");
                textBlock.paint(g, paddingX, boxY + paddingY - TextHelper.fontHeight - 0x02, false);
            } else {
                ResourceLoader.drawTiled(g, 0x00, boxY, Window.getScreenWidth(), boxHeight, "back_l");
                textBlock.paint(g, paddingX, boxY + paddingY, false);
            }
        } else {
            ResourceLoader.drawTiled(g, 0x00, 0x00, Window.getScreenWidth(), boxHeight, "back_l");
            textBlock.paint(g, paddingX, paddingY, false);
        }
    }
}
