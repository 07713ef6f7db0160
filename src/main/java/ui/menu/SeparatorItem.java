/*
 * Draws a non-selectable divider four pixels tall as two one-pixel lines in different colours.
 * Menu skips it when moving focus and ignores direct picks or taps on it.
 */
package ui.menu;

import javax.microedition.lcdui.Graphics;

class SeparatorItem extends MenuItem {
    public SeparatorItem() {
        // Width stays 0, so a separator never widens the menu.
        this.height = 4;
    }

    // 绘制 SeparatorItem
    public void paint(Graphics g, int drawScreenX, int drawScreenY, boolean isFocused, int width, int number) {
        g.setColor(0x441100);
        g.drawLine(drawScreenX, drawScreenY + 1,
                drawScreenX + width - 1, drawScreenY + 1);
        g.setColor(0xE97E49);
        g.drawLine(drawScreenX, drawScreenY + 1 + 1,
                drawScreenX + width - 1, drawScreenY + 1 + 1);
    }

    public void paintList(Graphics g, int drawScreenX, int drawScreenY, int width) {
    }

    public boolean isSelectable() {
        return false;
    }
}
