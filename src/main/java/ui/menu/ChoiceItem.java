/*
 * Provides a menu entry that takes one row in the parent menu and, once opened, shows a framed
 * drop-down list of options beside it. Menu calls paint for the row and then paintList for the
 * focused entry. paintList records the list's screen position in x and y, and handlePointer later
 * hit-tests against that position, so a tap is only resolved correctly after the list has been
 * painted while open. Keys and taps move selectedIndex. A confirming key or tap either toggles
 * that option in checked (multi-select) or stores it in chosenIndex (single-select), and then
 * closes the list. Menu reads getLabel after the list closes, which yields the highlighted
 * option's text.
 */
package ui.menu;

import app.core.Window;
import app.util.ResourceLoader;
import app.util.TextHelper;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class ChoiceItem extends MenuItem {
    /**
     * True while the drop-down list is shown; paintList draws nothing and isClosable returns false
     * while it is set.
     */
    private boolean opened;
    /**
     * Highlighted row inside the list, moved by UP and DOWN with wrap-around; it is also the
     * option whose text getLabel returns.
     */
    private int selectedIndex;
    private String options[];
    private boolean multiSelect = false;
    /**
     * Per-option flags; allocated in the constructor only for multi-select, and for single-select
     * left null until setChecked supplies an array.
     */
    private boolean checked[];
    /**
     * Option last confirmed in single-select mode; starts at 0.
     */
    private int chosenIndex;
    /**
     * Inner width of the list rows: the widest option text plus one Chinese-character width of
     * inset and room for a number prefix such as "9.".
     */
    private int optionWidth;
    /**
     * Height of all option rows together, options.length times the row height that paintList and
     * handlePointer both use.
     */
    private int totalHeight;
    /**
     * Vertical padding around the rows, split as half above the first row and half below the last
     * inside the frame.
     */
    private int extraHeight = 20;
    /**
     * Horizontal padding; half of it sits on each side of the rows.
     */
    private int margin = 8;
    /**
     * Left edge of the list rows as last computed by paintList and read back by handlePointer.
     */
    private int x;
    private int y;

    public ChoiceItem(String label, String[] options, boolean multiSelect) {
        super(label);
        // Widens the parent row by three quarters of a character width, the room taken by the
        // right-pointing arrow drawn at its right edge.
        this.width += TextHelper.chineseCharWidth / 4 * 3 + 0;
        this.options = options;
        this.multiSelect = multiSelect;
        if(this.multiSelect)
            this.checked = new boolean[this.options.length];
        for(int i = 0; i < this.options.length; i++) {
            int w = TextHelper.font.stringWidth(this.options[i]);
            if(w > this.optionWidth)
                this.optionWidth = w;
        }
        this.optionWidth += TextHelper.chineseCharWidth + this.numberWidth;
        // Each option row is fontHeight + 1 + 2 * spacing tall; with fontHeight 12 and spacing 0,
        // four options give 4 * 13 = 52.
        this.totalHeight = this.options.length * (TextHelper.fontHeight + 1 + Menu.spacing * 2);
        // In the parent menu this entry takes exactly one row, whatever the number of options.
        this.height = TextHelper.fontHeight + 1 + Menu.spacing * 2;
    }

    /**
     * Draws the entry's row in the parent menu with its number prefix. A focused row gets a filled
     * band with lines on its top and bottom and white text. An unfocused row gets its text in
     * color over a black copy shifted down one pixel. The arrow is filled in whichever color was
     * set last, so it matches the text.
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
        // 绘制右指箭头
        g.fillTriangle(drawScreenX + width - TextHelper.chineseCharWidth / 2,
                drawScreenY + 1 + Menu.spacing + TextHelper.fontHeight / 4,
                drawScreenX + width - TextHelper.chineseCharWidth / 4,
                drawScreenY + 1 + Menu.spacing + TextHelper.fontHeight / 2,
                drawScreenX + width - TextHelper.chineseCharWidth / 2,
                drawScreenY + 1 + Menu.spacing + TextHelper.fontHeight / 4 * 3);
    }

    /**
     * Draws the option list only while opened. It places the list to the right of the parent row,
     * clamps it to the screen, then draws the frame, each option and four transformed corner
     * images.
     */
    public void paintList(Graphics g, int drawScreenX, int drawScreenY, int width) {
        if(!this.opened) {
            return;
        }
        // Places the list half a margin to the right of the parent row when the whole box fits;
        // otherwise the box moves left until its right edge meets the screen edge. Example: screen
        // width 240, row ending at 200, optionWidth 100 and margin 8 give 200 + 4 + 100 + 8 = 312
        // > 240, so x = 240 - 100 - 8 = 132.
        if(drawScreenX + width + this.margin / 2 + this.optionWidth + this.margin <= Window.getScreenWidth())
            this.x = drawScreenX + width + this.margin / 2;
        else if(drawScreenX + width + this.margin / 2 + this.optionWidth + this.margin > Window.getScreenWidth())
            this.x = Window.getScreenWidth() - this.optionWidth - this.margin / 1;
        // The list starts level with its parent row and is raised in steps of fontHeight + 1 until
        // the rows end on screen. Example: screen height 320, y 300, totalHeight 52 and a step of
        // 13 take three steps, to y 261, since 261 + 52 = 313 <= 320.
        this.y = drawScreenY;
        while(this.y + this.totalHeight > Window.getScreenHeight()) {
            this.y -= (TextHelper.fontHeight + 1);
        }
        // The frame spans the rows plus extraHeight, starting extraHeight / 2 above the first row.
        // It is tiled from a named image and bordered by four nested rectangles, the same border
        // Menu.paintFrame draws.
        ResourceLoader.drawTiled(g, this.x, this.y - this.extraHeight / 2, this.optionWidth + this.margin,
                this.totalHeight + this.extraHeight, "back_r_2");
        g.setColor(0x882820);
        g.drawRect(this.x, this.y - this.extraHeight / 2,
                this.optionWidth + this.margin - 1, this.totalHeight + this.extraHeight - 1);
        g.setColor(0xF7B848);
        g.drawRect(this.x + 1, this.y - this.extraHeight / 2 + 1,
                this.optionWidth + this.margin - 2 - 1, this.totalHeight + this.extraHeight - 2 - 1);
        g.setColor(0xC54C1F);
        g.drawRect(this.x + 2, this.y - this.extraHeight / 2 + 2,
                this.optionWidth + this.margin - 4 - 1, this.totalHeight + this.extraHeight - 4 - 1);
        g.setColor(0x671F19);
        g.drawRect(this.x + 3, this.y - this.extraHeight / 2 + 3,
                this.optionWidth + this.margin - 6 - 1, this.totalHeight + this.extraHeight - 6 - 1);

        // Row i starts at y + rowHeight * i; the highlighted row is drawn like a focused menu row
        // and the others as shadowed text.
        for(int i = 0; i < this.options.length; i++) {
            // 设置绘制字体
            g.setFont(TextHelper.font);
            if(i == this.selectedIndex) {
                // 绘制背景色
                g.setColor(0x461708);
                g.fillRect(this.x + this.margin / 2, this.y + (TextHelper.fontHeight + 1 + Menu.spacing * 2) * i,
                        this.optionWidth, TextHelper.fontHeight + Menu.spacing * 2);

                // 绘制边线
                g.setColor(0xF4DC42);
                g.drawLine(this.x + this.margin / 2, this.y + (TextHelper.fontHeight + 1 + Menu.spacing * 2) * i,
                        this.x + this.margin / 2 + this.optionWidth - 1, this.y + (TextHelper.fontHeight + 1 + Menu.spacing * 2) * i);
                g.setColor(0xF4DC42);
                g.drawLine(this.x + this.margin / 2, this.y + (TextHelper.fontHeight + 1 + Menu.spacing * 2) * i + TextHelper.fontHeight + Menu.spacing * 2 - 1,
                        this.x + this.margin / 2 + this.optionWidth - 1, this.y + (TextHelper.fontHeight + 1 + Menu.spacing * 2) * i + TextHelper.fontHeight + Menu.spacing * 2 - 1);

                // 绘制字体颜色
                g.setColor(0xFFFFFF);
                // Numbers run 1 to 9 and then 0 for the tenth option, matching the keys that
                // handleKey accepts.
                g.drawString((i + 1) % 10 + "." + this.options[i], this.x + TextHelper.chineseCharWidth / 2 + this.margin / 2,
                        this.y + Menu.spacing + (TextHelper.fontHeight + 1 + Menu.spacing * 2) * i, Graphics.LEFT | Graphics.TOP);
            } else {
                g.setColor(0, 0, 0);
                g.drawString((i + 1) % 10 + "." + this.options[i], this.x + TextHelper.chineseCharWidth / 2 + this.margin / 2,
                        this.y + Menu.spacing + (TextHelper.fontHeight + 1 + Menu.spacing * 2) * i + 1, Graphics.LEFT | Graphics.TOP);
                g.setColor(this.color);
                g.drawString((i + 1) % 10 + "." + this.options[i], this.x + TextHelper.chineseCharWidth / 2 + this.margin / 2,
                        this.y + Menu.spacing + (TextHelper.fontHeight + 1 + Menu.spacing * 2) * i, Graphics.LEFT | Graphics.TOP);
            }
        }

        // 绘制左下
        g.drawImage(Menu.spriteSheet, this.x,
                this.y + this.totalHeight + this.extraHeight / 2, Graphics.BOTTOM | Graphics.LEFT);
        // 绘制右下
        g.drawRegion(Menu.spriteSheet, 0, 0, Menu.spriteSheet.getWidth(), Menu.spriteSheet.getHeight(),
                Sprite.TRANS_MIRROR, this.x + this.optionWidth + this.margin,
                this.y + this.totalHeight + this.extraHeight / 2, Graphics.BOTTOM | Graphics.RIGHT);
        // 绘制右上
        g.drawRegion(Menu.spriteSheet, 0, 0, Menu.spriteSheet.getWidth(), Menu.spriteSheet.getHeight(),
                Sprite.TRANS_ROT180, this.x + this.optionWidth + this.margin,
                this.y - this.extraHeight / 2, Graphics.TOP | Graphics.RIGHT);
        // 绘制左上
        g.drawRegion(Menu.spriteSheet, 0, 0, Menu.spriteSheet.getWidth(), Menu.spriteSheet.getHeight(),
                Sprite.TRANS_MIRROR_ROT180, this.x,
                this.y - this.extraHeight / 2, Graphics.TOP | Graphics.LEFT);
    }

    public boolean isOpened() {
        return this.opened;
    }

    public void close() {
        this.opened = false;
    }

    /**
     * Always reports true, which Menu takes to mean the entry opened a list instead of running a
     * command.
     */
    public boolean open() {
        this.opened = true;
        return true;
    }

    public boolean isSelectable() {
        return true;
    }

    /**
     * Returns the highlighted option's text rather than the entry's own label, so Menu's listener
     * receives the chosen option.
     */
    public String getLabel() {
        return this.options[this.selectedIndex];
    }

    /**
     * Menu fires its selection event only when this is true after passing on a key or tap, that
     * is, once the list has closed.
     */
    public boolean isClosable() {
        return !this.opened;
    }

    /**
     * Sets the single-select choice from code without moving selectedIndex. checked is rewritten
     * to mark just the given index only when an array was supplied through setChecked.
     */
    public void selectOnly(int index) {
        // multiselect have no selectOnly
        if(this.multiSelect)
            return;
        this.chosenIndex = index;
        if(this.checked == null)
            return;
        for(int i = 0; i < this.checked.length; i++) {
            if(i == index)
                this.checked[i] = true;
            else
                this.checked[i] = false;
        }
    }

    /**
     * Returns -1 in multi-select mode, where checked holds the state instead.
     */
    public int getChosenIndex() {
        if(this.multiSelect)
            return -1;
        return chosenIndex;
    }

    /**
     * Takes the caller's array as the entry's state. In single-select mode it keeps only the first
     * true flag and clears later ones, or marks option 0 when none is set: {false, true, true}
     * becomes {false, true, false} with chosenIndex 1. The array must be non-null, and for
     * single-select it must have at least one element.
     */
    public void setChecked(boolean[] checked) {
        this.checked = null;
        this.checked = checked;
        if(!this.multiSelect) {
            int index = this.firstTrueIndex(this.checked);
            this.chosenIndex = index == -1 ? 0 : index;
            if(index == -1) {
                this.checked[0] = true;
            } else {
                for(int i = index + 1; i < this.checked.length; i++) {
                    this.checked[i] = false;
                }
            }
        }
    }

    /**
     * Linear scan that returns -1 when no element is true or the array is empty.
     */
    private int firstTrueIndex(boolean[] array) {
        for(int i = 0; i < array.length; i++) {
            if(array[i])
                return i;
        }
        return -1;
    }

    /**
     * Single-select builds a fresh array with only chosenIndex set, so edits to it change nothing
     * here. Multi-select returns the stored array itself, so edits by the caller change the
     * entry's state.
     */
    public boolean[] getChecked() {
        if(!this.multiSelect) {
            boolean result[] = new boolean[this.options.length];
            result[this.chosenIndex] = true;
            return result;
        }
        return this.checked;
    }

    /**
     * Handles a key while the list is open. Digit and letter keys pick an option directly, UP and
     * DOWN move the highlight with wrap-around, LEFT closes without choosing, and FIRE confirms
     * the highlighted option.
     */
    public void handleKey(int keyCode, int gameAction) {
        // 选择菜单项
        if((keyCode >= '0' && keyCode <= '9') ||
                keyCode == 'r' || keyCode == 't' || keyCode == 'y' || keyCode == 'f' ||
                keyCode == 'g' || keyCode == 'h' || keyCode == 'v' || keyCode == 'b' ||
                keyCode == 'n' || keyCode == 'm') {
            // 设置绝对选择
            int index = 0;
            if(keyCode >= '0' && keyCode <= '9') {
                // Keys '1' to '9' give indexes 0 to 8; '0' gives -1, which the check below turns
                // into 9, the tenth option.
                index = keyCode - '1';
            } else {
                // The letters r, t, y, f, g, h, v, b, n and m map in that order to indexes 0 to 9.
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
            // A key past the last option is ignored and the list stays open, so Menu reports
            // nothing.
            if(index > this.options.length - 1) {
                return;
            } else {
                // A direct pick also moves the highlight, so getLabel returns the picked option.
                this.selectedIndex = index;
                // Multi-select flips the option's flag, so picking it twice clears it;
                // single-select records it as the choice.
                if(this.multiSelect)
                    checked[this.selectedIndex] = !checked[this.selectedIndex];
                else
                    this.chosenIndex = this.selectedIndex;
                this.opened = false;
                return;
            }
        }
        // 左
        else if(gameAction == Canvas.LEFT) {
            // Closes without touching chosenIndex or checked; LEFT is not a confirming key, so
            // Menu fires no event.
            this.opened = false;
        }
        // 上
        else if(gameAction == Canvas.UP) {
            // Wraps from the first option to the last.
            this.selectedIndex--;
            if(this.selectedIndex < 0)
                this.selectedIndex = this.options.length - 1;
        }
        // 下
        else if(gameAction == Canvas.DOWN) {
            // Wraps from the last option to the first.
            this.selectedIndex++;
            if(this.selectedIndex > this.options.length - 1)
                this.selectedIndex = 0;
        }
        // 确定
        else if(gameAction == Canvas.FIRE) {
            if(this.multiSelect)
                checked[this.selectedIndex] = !checked[this.selectedIndex];
            else
                this.chosenIndex = this.selectedIndex;
            this.opened = false;
            return;
        }
    }

    /**
     * Hit-tests against the box from the last paintList. A tap anywhere inside returns true, so
     * Menu treats it as handled, but only a tap on an option row confirms that option. Taps in the
     * top padding or below the last row leave the list open.
     */
    public boolean handlePointer(int screenX, int screenY) {
        if(screenX > this.x && screenX < this.x + this.optionWidth + this.margin &&
                screenY > this.y - this.extraHeight / 2 && screenY < this.y - this.extraHeight / 2 + this.totalHeight + this.extraHeight) {
            int relativeY = screenY - this.y;
            if(relativeY > 0) {
                // Rounds relativeY up to a 1-based row number: with a row height of 13, relativeY
                // 1 to 13 gives 1 and 14 to 26 gives 2.
                int touch = (relativeY % (TextHelper.fontHeight + 1 + Menu.spacing * 2) == 0) ?
                        relativeY / (TextHelper.fontHeight + 1 + Menu.spacing * 2) :
                        relativeY / (TextHelper.fontHeight + 1 + Menu.spacing * 2) + 1;
                if(touch > 0 && touch <= this.options.length) {
                    this.selectedIndex = touch - 1;
                    if(this.multiSelect)
                        checked[this.selectedIndex] = !checked[this.selectedIndex];
                    else
                        this.chosenIndex = this.selectedIndex;
                    this.opened = false;
                }
            }
            return true;
        }
        return false;
    }
}
