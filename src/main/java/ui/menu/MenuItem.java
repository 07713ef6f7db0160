/*
 * Defines the base for menu entries: width sizing from the label text, and default behaviour for
 * an entry without a sub-list, which never opens, ignores input and is never closable. Menu relies
 * on height and offset for layout, and on open's result to choose between opening a list and
 * reporting the label.
 */
package ui.menu;

import app.util.TextHelper;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MenuItem {
    protected int width;
    protected int height;
    protected int minHeight;
    protected int offset;

    protected String label;
    protected Image icon;
    protected int color = 0xFFFFFF;
    /**
     * Room reserved for the number prefix drawn before each label.
     */
    protected int numberWidth = TextHelper.stringWidth("9.");

    public MenuItem() {}
    public MenuItem(String label) {
        this.label = label;
        // The width covers the label text plus one character width and the number prefix.
        this.width = TextHelper.font.stringWidth(this.label) +
                TextHelper.chineseCharWidth + this.numberWidth;
    }

    // Item with icon
    public MenuItem(String label, Image icon) {
        this(label);
        this.icon = icon;
    }

    // 设置 MenuItem 回调
    public void setListener(SelectListener l) {
    }

    // 获取菜单项文本
    public String getLabel() {
        return this.label;
    }

    // 绘制
    public abstract void paint(Graphics g, int drawScreenX, int drawScreenY,
            boolean isFocused, int width, int number);

    // 绘制列表
    public abstract void paintList(Graphics g, int drawScreenX, int drawScreenY, int width);

    // 是否可选择
    public abstract boolean isSelectable();

    // 多层菜单打开
    public boolean isOpened() {
        return false;
    }

    // 关闭多层菜单
    public void close() {}

    // 打开多层菜单
    public boolean open() {
        // Returning false tells Menu there is no sub-list, so choosing the entry reports its label
        // at once.
        return false;
    }

    public int getWidth2() {
        return this.width;
    }

    public int getHeight2() {
        return this.height;
    }

    public int getMinHeight() {
        return this.minHeight;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int value) {
        this.offset = value;
    }

    // 处理键
    public void handleKey(int keyCode, int gameAction) {}

    // 处理鼠标
    public boolean handlePointer(int screenX, int screenY) {
        return false;
    }

    public boolean isClosable() {
        // Menu fires an event after passing input to an open entry only when this is true.
        return false;
    }
}
