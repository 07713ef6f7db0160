/*
 * Draws a plain one-row menu entry whose open keeps the default false result, so Menu reports its
 * label as soon as it is chosen. An expandable instance instead reports itself opened and closable
 * at all times. Menu then passes every key to it, skips focus movement, and fires its label on
 * FIRE or a direct-pick key.
 */
package ui.menu;

import app.util.TextHelper;

import javax.microedition.lcdui.Graphics;

public class TextItem extends MenuItem {
    private boolean expandable;

    public TextItem(String label) {
        super(label);
        // One row: font height, one pixel, and spacing above and below.
        this.height = TextHelper.fontHeight + 1 + Menu.spacing * 2;
    }

    public TextItem(String label, boolean expandable) {
        this(label);
        this.expandable = expandable;
        this.height = TextHelper.fontHeight + 1 + Menu.spacing * 2;
    }

    /**
     * Uses the same row drawing as ChoiceItem.paint without the arrow: a highlighted band when
     * focused, otherwise text over a black copy one pixel lower.
     */
    public void paint(Graphics g, int drawScreenX, int drawScreenY, boolean isFocused, int width, int number) {
        // 设置绘制字体
        g.setFont(TextHelper.font);
        if(isFocused) {
            g.setColor(0x461708);
            g.fillRect(drawScreenX, drawScreenY, width, TextHelper.fontHeight + Menu.spacing * 2);

            // 绘制边线
            g.setColor(0xF4DC42);
            g.drawLine(drawScreenX, drawScreenY, drawScreenX + width - 1, drawScreenY);
            g.setColor(0xF4DC42);
            g.drawLine(drawScreenX, drawScreenY + TextHelper.fontHeight + Menu.spacing * 2 - 1,
                    drawScreenX + width - 1, drawScreenY + TextHelper.fontHeight + Menu.spacing * 2 - 1);

            // 绘制字体颜色
            g.setColor(0xFFFFFF);
            g.drawString(number + "." + this.label, drawScreenX + TextHelper.chineseCharWidth / 2,
                    drawScreenY + 1 + Menu.spacing, Graphics.LEFT | Graphics.TOP);
        } else {
            g.setColor(0, 0, 0);
            g.drawString(number + "." + this.label, drawScreenX + TextHelper.chineseCharWidth / 2,
                    drawScreenY + 1 + Menu.spacing + 1, Graphics.LEFT | Graphics.TOP);
            g.setColor(this.color);
            g.drawString(number + "." + this.label, drawScreenX + TextHelper.chineseCharWidth / 2,
                    drawScreenY + 1 + Menu.spacing, Graphics.LEFT | Graphics.TOP);
        }
    }

    public void paintList(Graphics g, int drawScreenX, int drawScreenY, int width) {
    }

    public boolean isSelectable() {
        return true;
    }

    public boolean isOpened() {
        return this.expandable;
    }

    public boolean isClosable() {
        return this.expandable;
    }
}
