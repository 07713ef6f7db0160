/*
 * Holds an ordered list of menu entries, lays them out as a framed column anchored to the bottom
 * of the screen, and routes key and pointer input to them. addItem and setItem keep each entry's
 * offset equal to the summed heights of the entries before it, while totalHeight and maxWidth size
 * the frame. Input either moves focusIndex, opens the focused entry's sub-list, or reports a
 * label. Reporting dismisses the current command entry when it matches, calls the SelectListener
 * and hides the menu. While the focused entry reports itself opened, keys and taps go to it first.
 */
package ui.menu;

import app.core.Window;
import app.model.CommandEntry;
import app.util.ResourceLoader;
import app.util.TextHelper;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Menu {
    private SelectListener listener;
    /**
     * Entries in display order; an entry's position also sets the number drawn before it and the
     * key that picks it.
     */
    private Vector items;
    /**
     * Cleared by refreshItems; scrollUp and scrollDown change scrollOffset only while it is set.
     */
    private boolean scrolling;
    /**
     * Index of the focused entry, which is also the entry whose sub-list paint draws and which the
     * input handlers consult.
     */
    private int focusIndex;
    /**
     * Copy of items.size() made by refreshItems; paint draws this many entries.
     */
    private int itemCount;

    protected static final byte ROW_PAD = 2;
    protected static final byte BORDER = 1;
    protected static final byte SCROLL_STEP = 10;
    protected static final byte GAP = 1;
    protected static final byte ITEM_GAP = 1;
    protected static final byte SIZE_SMALL = 6;   
    /**
     * How far the content is scrolled, changed in steps of TextHelper.fontHeight by the scroll
     * methods.
     */
    private int scrollOffset;
    /**
     * Visible content height, set equal to totalHeight whenever entries are added or replaced.
     */
    private int contentHeight;
    /**
     * Sum of every entry's height, used for the frame size and as the next added entry's offset.
     */
    private int totalHeight;
    /**
     * Widest entry so far; it only grows, even when setItem swaps in a narrower entry.
     */
    private int maxWidth;
    /**
     * Set by show and cleared when a command is reported or the menu is cancelled; paint draws
     * nothing while it is false.
     */
    private boolean visible;

    /**
     * Corner image shared with ChoiceItem and loaded once when the class initialises; it is drawn
     * with mirror and rotation transforms for all four corners.
     */
    public static final Image spriteSheet = ResourceLoader.loadImage("r/menu1.hf");

    // 绘制坐标
    private int menuX;
    /**
     * Added to the bottom-anchored position: 0 keeps the frame's bottom on the screen's bottom,
     * and negative values raise it.
     */
    private int menuY;

    /**
     * Extra frame height around the entries, half above the first and half below the last.
     */
    private int rowHeight = 20;
    /**
     * Extra frame width, half on each side of the entries.
     */
    private int padding = 8;
    /**
     * Vertical padding inside each text row, shared by every item type through this static field.
     */
    public static int spacing = 0;

    public Menu(SelectListener listener) {
        // Starts with room for four entries and grows four at a time.
        this.items = new Vector(4, 4);
        this.listener = listener;
    }

    // 添加一个分割线
    public void addSeparator() {
        this.addItem(new SeparatorItem());
    }

    // 菜单是否可见
    public boolean isVisible() {
        return this.visible;
    }

    // 设置菜单可见
    public void show() {
        this.visible = true;
    }

    // 绘制菜单
    public void paint(Graphics g) {
        if(!this.visible)
            return;
        // An empty menu draws nothing, which also keeps the focusIndex lookup below in range.
        if(this.items.size() == 0)
            return;

        // 绘制背景框
        this.paintFrame(g, this.menuX + 0,
                this.menuY + Window.getScreenHeight() - this.totalHeight - this.rowHeight,
                this.maxWidth + this.padding, this.totalHeight + this.rowHeight);

        // 绘制 item
        for(int i = 0; i < this.itemCount; i++) {
            // Each entry's top is the frame top plus half of rowHeight plus its offset; the number
            // passed is (i + 1) % 10, so the tenth entry shows 0.
            MenuItem item = (MenuItem)this.items.elementAt(i);
            item.paint(g, this.menuX + this.padding / 2,
                    this.menuY + Window.getScreenHeight() - this.totalHeight - this.rowHeight + this.rowHeight / 2 + item.getOffset(),
                    i == this.focusIndex, this.maxWidth,
                    (i + 1) % 10);
        }

        // The focused entry's sub-list is drawn after all rows so that it lies on top of them;
        // entries without a list draw nothing here.
        MenuItem item = (MenuItem)this.items.elementAt(this.focusIndex);
        item.paintList(g, this.menuX + this.padding / 2,
            this.menuY + Window.getScreenHeight() - this.totalHeight - this.rowHeight + this.rowHeight / 2 + item.getOffset(),
            this.maxWidth);

        // 绘制左下
        g.drawImage(Menu.spriteSheet, this.menuX + 0,
                this.menuY + Window.getScreenHeight() - this.totalHeight - this.rowHeight + this.totalHeight + this.rowHeight,
                Graphics.BOTTOM | Graphics.LEFT);
        // 绘制右下
        g.drawRegion(Menu.spriteSheet, 0, 0, Menu.spriteSheet.getWidth(), Menu.spriteSheet.getHeight(),
                Sprite.TRANS_MIRROR, this.menuX + this.maxWidth + this.padding,
                this.menuY + Window.getScreenHeight() - this.totalHeight - this.rowHeight + this.totalHeight + this.rowHeight,
                Graphics.BOTTOM | Graphics.RIGHT);
        // 绘制右上
        g.drawRegion(Menu.spriteSheet, 0, 0, Menu.spriteSheet.getWidth(), Menu.spriteSheet.getHeight(),
                Sprite.TRANS_ROT180, this.menuX + this.maxWidth + this.padding,
                this.menuY + Window.getScreenHeight() - this.totalHeight - this.rowHeight,
                Graphics.TOP | Graphics.RIGHT);
        // 绘制左上
        g.drawRegion(Menu.spriteSheet, 0, 0, Menu.spriteSheet.getWidth(), Menu.spriteSheet.getHeight(),
                Sprite.TRANS_MIRROR_ROT180, this.menuX + 0,
                this.menuY + Window.getScreenHeight() - this.totalHeight - this.rowHeight,
                Graphics.TOP | Graphics.LEFT);
    }

    // 绘制菜单背景框
    private void paintFrame(Graphics g, int x, int y, int width, int height) {
        // Tiles the named background image, then draws four nested one-pixel rectangles, each
        // inset one pixel further, as the border.
        ResourceLoader.drawTiled(g, x, y, width, height, "back_r_2");
        g.setColor(0x882820);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(0xF7B848);
        g.drawRect(x + 1, y + 1, width - 2 - 1, height - 2 - 1);
        g.setColor(0xC54C1F);
        g.drawRect(x + 2, y + 2, width - 4 - 1, height - 4 - 1);
        g.setColor(0x671F19);
        g.drawRect(x + 3, y + 3, width - 6 - 1, height - 6 - 1);
    }

    // 添加一个菜单项
    public int addItem(MenuItem item) {
        // item 设置回调
        item.setListener(this.listener);
        // 设置菜单项偏移
        item.setOffset(this.totalHeight);
        // 添加菜单项到列表
        this.items.addElement(item);
        // 总高度
        this.totalHeight += item.getHeight2();
        // 当前内容高度
        this.contentHeight = this.totalHeight;
        // Offsets come from the running total: a text row of height 13, a separator of height 4
        // and another text row get offsets 0, 13 and 17, and totalHeight ends at 30. The frame
        // width follows the widest entry added.
        if(this.maxWidth < item.getWidth2())
            this.maxWidth = item.getWidth2();
        // 刷新菜单数据
        this.refreshItems();
        // 返回最后添加的菜单项的下标
        return this.items.size() - 1;
    }

    // 添加多个 item
    public int addItems(String[] strings) {
        // Wraps each string in a plain TextItem and returns the index of the last one added, or
        // the unchanged size - 1 when the array is empty.
        for(int i = 0; i < strings.length; i++) {
            this.addItem(new TextItem(strings[i]));
        }
        return this.items.size() - 1;
    }

    // 刷新菜单项目
    private void refreshItems() {
        // itemCount must follow items.size() for paint to draw new entries.
        this.itemCount = this.items.size();
        this.scrolling = false;
    }

    // 设置菜单居中
    public void layoutCentered() {
        // Throws when nothing has been added, since the layout needs a measured size.
        if(this.totalHeight == 0 || this.maxWidth == 0) {
            throw new NullPointerException();
        }
        // Centres the frame horizontally, and menuY raises the bottom-anchored frame. Example:
        // screen height 320, totalHeight 130, fontHeight 12 and rowHeight 20 give menuY -79 and a
        // frame from y 91 to y 241.
        this.menuX = (Window.getScreenWidth() - this.maxWidth - this.padding) / 2;
        this.menuY = -(Window.getScreenHeight() - this.totalHeight - TextHelper.fontHeight - this.rowHeight) / 2;
    }

    // 设置菜单靠屏幕右边
    public void layoutLeft() {
        if(this.totalHeight == 0 || this.maxWidth == 0) {
            throw new NullPointerException();
        }
        // Puts the frame's right edge on the screen's right edge and leaves menuY as it is.
        this.menuX = Window.getScreenWidth() - this.maxWidth - this.padding;
    }

    // 菜单项被选中了
    private void onItemSelected(String item) {
        // A current command entry of type menuEvent that waits for this label is dismissed; other
        // labels or entry types leave it alone.
        CommandEntry command = ResourceLoader.getInstance().getCurrentEntry();
        if(null != command && command.getType().equals("menuEvent") && command.getEvent().equals(item)) {
            ResourceLoader.getInstance().dismiss();
        }
    }

    // 键事件回调
    public void handleKey(int keyCode, int gameAction) {
        // 如果是取消键
        if(keyCode == Window.getSoftKeyRight()) {
            // Cancel closes any open sub-list before hiding, so the menu does not reappear with a
            // list already open.
            MenuItem item = this.currentItem();
            item.close();
            this.visible = false;
            return;
        }

        // 当前选中的菜单项打开了
        if(this.currentItem().isOpened()) {
            // An open entry receives the key first. Afterwards the event fires only if the entry
            // now reports closable and the key was FIRE or a direct-pick key, so moving inside a
            // list or closing it with LEFT reports nothing.
            this.currentItem().handleKey(keyCode, gameAction);
            if(this.currentItem().isClosable() && (gameAction == Canvas.FIRE || (keyCode >= '0' && keyCode <= '9') ||
                    keyCode == 'r' || keyCode == 't' || keyCode == 'y' || keyCode == 'f' ||
                    keyCode == 'g' || keyCode == 'h' || keyCode == 'v' || keyCode == 'b' ||
                    keyCode == 'n' || keyCode == 'm')) {
                // 触发菜单项事件回调
                this.onItemSelected(this.currentItem().getLabel());
                // getLabel is read after the entry has handled the key, so a ChoiceItem reports
                // the option just picked.
                this.listener.onItemSelected(this.currentItem().getLabel());
                // 关闭菜单栏
                this.visible = false;
            }
            return;
        }

        // 当前选中的菜单未打开 选择菜单项
        if((keyCode >= '0' && keyCode <= '9') ||
                keyCode == 'r' || keyCode == 't' || keyCode == 'y' || keyCode == 'f' ||
                keyCode == 'g' || keyCode == 'h' || keyCode == 'v' || keyCode == 'b' ||
                keyCode == 'n' || keyCode == 'm') {
            // 设置绝对选择
            int index = 0;
            if(keyCode >= '0' && keyCode <= '9') {
                // Uses the same mapping as ChoiceItem: '1' to '9' give 0 to 8, '0' gives -1 and
                // then 9, and the letters give 0 to 9 in order.
                index = keyCode - '1';
            } else {
                switch (keyCode) {
                    case 'r' :
                        index = 0;
                        break;
                    case 't' :
                        index = 1;
                        break;
                    case 'y' :
                        index = 2;
                        break;
                    case 'f' :
                        index = 3;
                        break;
                    case 'g' :
                        index = 4;
                        break;
                    case 'h' :
                        index = 5;
                        break;
                    case 'v' :
                        index = 6;
                        break;
                    case 'b' :
                        index = 7;
                        break;
                    case 'n' :
                        index = 8;
                        break;
                    case 'm' :
                        index = 9;
                        break;
                }
            }
            if(index < 0)
                index = 9;
            // Picks count separators, matching the numbers paint draws; a pick beyond the last
            // entry or on a separator does nothing.
            if(index > this.items.size() - 1) {
                return;
            } else {
                MenuItem item = (MenuItem)this.items.elementAt(index);
                if(item instanceof SeparatorItem) {
                    return;
                }
                // When open returns false, the entry has no sub-list, so its label is reported at
                // once and the menu hides; when it returns true, the entry stays open for further
                // keys.
                this.focusIndex = index;
                // 打开或执行菜单项命令
                if(!item.open()) {
                    // 触发菜单项事件回调
                    this.onItemSelected(item.getLabel());
                    this.listener.onItemSelected(item.getLabel());
                    this.visible = false;
                }
                return;
            }
        } else if(gameAction == Canvas.UP) {
            this.scrollUp();
        } else if(gameAction == Canvas.DOWN) {
            this.scrollDown();
        }
        // 向右，展开当前菜单项
        else if(gameAction == Canvas.RIGHT) {
            // RIGHT only opens; an entry without a sub-list ignores it, because MenuItem.open does
            // nothing but return false.
            this.currentItem().open();
        }
        // 打开或执行菜单项命令
        else if(gameAction == Canvas.FIRE) {
            // FIRE opens a sub-list if the entry has one; otherwise it reports the entry's label
            // and hides the menu.
            if(!this.currentItem().open()) {
                // 触发菜单项事件回调
                this.onItemSelected(this.currentItem().getLabel());
                this.listener.onItemSelected(this.currentItem().getLabel());
                this.visible = false;
            }
        }
    }

    /**
     * An open entry gets the tap first, and if it claims the tap and has closed, its label is
     * reported. Otherwise a tap inside the frame focuses the entry under it and opens or reports
     * it, and a tap outside the frame cancels like the right soft key.
     */
    public void handlePointer(int screenX, int screenY) {
        // 当前选中的菜单打开了
        if(this.currentItem().isOpened()) {
            if(this.currentItem().handlePointer(screenX, screenY)) {
                if(this.currentItem().isClosable()) {
                    // 触发菜单项事件回调
                    this.onItemSelected(this.currentItem().getLabel());
                    this.listener.onItemSelected(this.currentItem().getLabel());
                    this.visible = false;
                }
                return;
            }
        }

        // 点在菜单范围内
        if(screenX > this.menuX && screenX < this.menuX + this.maxWidth + this.padding &&
                screenY > this.menuY + Window.getScreenHeight() - this.totalHeight - this.rowHeight &&
                screenY < this.menuY + Window.getScreenHeight() - this.totalHeight - this.rowHeight + this.totalHeight + this.rowHeight) {
            // Rows are found with the same top that paint uses; a tap in the padding or on a row's
            // edge pixels matches no row and is ignored.
            for(int i = 0; i < this.items.size(); i++) {
                MenuItem item = (MenuItem)this.items.elementAt(i);
                int itemY = this.menuY + Window.getScreenHeight() - this.totalHeight - this.rowHeight + this.rowHeight / 2 + item.getOffset();
                if(screenY > itemY && screenY < itemY + item.getHeight2()) {
                    if(item instanceof SeparatorItem) {
                        return;
                    }
                    this.focusIndex = i;
                    // 打开或执行菜单项命令
                    if(item.open()) {
                        item.open();
                    } else {
                        // 触发菜单项事件回调
                        this.onItemSelected(item.getLabel());
                        this.listener.onItemSelected(item.getLabel());
                        this.visible = false;
                    }
                    return;
                }
            }
        } else {
            // Reuses the cancel path; the right soft key test in handleKey runs before any game
            // action test.
            this.handleKey(Window.getSoftKeyRight(), 0);
        }
    }

    // 向上滚动
    private final void scrollUp() {
        // When the focused entry sits above the visible area, only the view moves, and only while
        // scrolling is set.
        if(this.currentItem().getOffset() - this.scrollOffset < 0) {
            if(this.scrolling && this.scrollOffset > 0) {
                this.scrollOffset -= TextHelper.fontHeight;
            }
            return;
        }

        // Walks backwards from focusIndex with wrap-around and stops at the first selectable
        // entry, so separators are skipped. With a text row, a separator and a text row, UP from
        // index 2 lands on index 0, and UP from index 0 wraps to index 2.
        for(int i = this.focusIndex; this.currentItem().getOffset() - this.scrollOffset >= 0;) {
            --i;
            if(i < 0)
                i = this.items.size() - 1;
            MenuItem item = (MenuItem)this.items.elementAt(i);
            if(item.getOffset() - this.scrollOffset < 0) {
                // 如果能选中
                if(item.isSelectable()) {
                    this.focusIndex = i;
                }
                if(this.scrolling)
                    this.scrollOffset -= TextHelper.fontHeight;
                break;
            } else {
                // 如果能选中
                if(item.isSelectable()) {
                    this.focusIndex = i;
                    break;
                }
            }
        }
    }

    // 向下滚动
    private final void scrollDown() {
        // When the focused entry reaches below the visible content, only the view moves, and only
        // while scrolling is set and not yet scrolled to the end.
        if(this.currentItem().getOffset() + this.currentItem().getHeight2() - this.scrollOffset > this.contentHeight) {
            if(this.scrolling && this.scrollOffset < this.totalHeight - this.contentHeight) {
                this.scrollOffset += TextHelper.fontHeight;
            }
            return;
        }

        // Walks forward with wrap-around to the next selectable entry, so DOWN from the last entry
        // wraps to the first selectable one.
        for(int i = this.focusIndex; this.currentItem().getOffset() + this.currentItem().getHeight2() - this.scrollOffset <= this.contentHeight;) {
            ++i;
            if(i >= this.items.size())
                i = 0;
            MenuItem item = (MenuItem)this.items.elementAt(i);
            if(item.getOffset() + item.getHeight2() - this.scrollOffset > this.contentHeight) {
                // 如果能选中
                if(item.isSelectable()) {
                    this.focusIndex = i;
                }
                if (this.scrolling) {
                    this.scrollOffset += TextHelper.fontHeight;
                }
                break;
            } else {
                // 如果能选中
                if(item.isSelectable()) {
                    this.focusIndex = i;
                    break;
                }
            }
        }
    }

    // 获取当前 item
    private MenuItem currentItem() {
        // Both input handlers call this first, so they need at least one entry.
        return (MenuItem)this.items.elementAt(this.focusIndex);
    }

    // 替换指定位置的菜单项
    public boolean setItem(MenuItem newItem, int index) {
        // Indexes past the end are rejected with false.
        if(index > this.items.size() - 1)
            return false;

        // 修正最大宽度
        if(this.maxWidth < newItem.getWidth2())
            this.maxWidth = newItem.getWidth2();

        // 设置回调与偏移，修正高度
        MenuItem oldItem = (MenuItem)this.items.elementAt(index);
        // Entries below the replaced one shift by the height difference: swapping a 13-high row
        // for a 4-high separator moves every later offset up by 9 and shrinks totalHeight by 9.
        int delta = newItem.getHeight2() - oldItem.getHeight2();
        newItem.setListener(this.listener);
        newItem.setOffset(oldItem.getOffset());
        for(int i = index + 1; i < this.items.size(); i++) {
            MenuItem item = (MenuItem)this.items.elementAt(i);
            item.setOffset(item.getOffset() + delta);
        }
        this.totalHeight += delta;
        this.contentHeight = this.totalHeight;

        // 修正列表
        this.items.removeElementAt(index);
        // Removing and then inserting at the same index keeps the order; itemCount needs no
        // refresh because the size is unchanged.
        this.items.insertElementAt(newItem, index);

        return true;
    }
}
