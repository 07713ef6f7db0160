/*
 * Steps through a list of dialogue options, each a pair of a key string and a text, and turns the
 * current option into rich-text pages. buildPages keeps two page slots indexed by the current
 * option's key, so keys must parse to 0 or 1 while the cursor walks the list. advance and
 * moveToEnd move the cursor, and hasNext reports whether more options follow. On the last option,
 * buildPages adds the hint and, when items are set, a numbered choice list whose lines and heights
 * are exposed through getChildren and getSelected.
 */
package app.game;

import app.model.Slot;
import app.text.RichTextBlock;
import game.ui.WorldScene;
import app.util.MathUtil;

import java.util.Vector;

public class PagedMenu {
    private int type;
    private String title;
    private String[][] options;
    private String hint;
    private Vector items;
    private int[] selected;
    private int selectedCount;
    private int cursor;
    private int state;
    /**
     * Two page slots indexed by option key; depending on the key sequence, one may be left null or
     * keep an older option's text.
     */
    private RichTextBlock[] pages = new RichTextBlock[2];
    private RichTextBlock[] children;

    public void setType(int t) {
        this.type = t;
    }

    public int getType() {
        return this.type;
    }

    public void setTitle(String s) {
        this.title = s;
    }

    public String getTitle() {
        return this.title;
    }

    public void setOptions(String[][] opts) {
        this.options = opts;
    }

    // Once the choice list has been built, the key is fixed at 3.
    public int currentKey() {
        if (this.state == 1) {
            return 3;
        }
        // Keys are kept as text in column 0 and parsed on every call.
        return MathUtil.parseInt(this.options[this.cursor][0]);
    }

    public int optionKey(int index) {
        return MathUtil.parseInt(this.options[index][0]);
    }

    public RichTextBlock[] buildPages(int width) {
        // The first option only fills its own slot and leaves the other as it was.
        if (this.cursor == 0) {
            this.pages[currentKey()] = new RichTextBlock(width, this.options[this.cursor][1], 1, false);
        } else if (currentKey() == optionKey(this.cursor - 1)) {
            int k = currentKey();
            for (int i = 0; i < 2; i++) {
                if (i == k) {
                    this.pages[i] = new RichTextBlock(width, this.options[this.cursor][1], 1, false);
                } else {
                    this.pages[i] = null;
                }
            }
        } else {
            // When the key changes, only the current slot is written, so the previous option's
            // page stays shown beside it.
            this.pages[currentKey()] = new RichTextBlock(width, this.options[this.cursor][1], 1, false);
        }
        // Runs only on the last option: slot 1 is made non-null so the hint, in parentheses, and
        // the prompt can be appended to it.
        if (!hasNext()) {
            if (this.pages[1] == null) {
                this.pages[1] = new RichTextBlock(width, "", 1, false);
            }
            if (!(getHint() == null || getHint().equals(""))) {
                StringBuffer hintText = new StringBuffer();
                hintText.append("(");
                hintText.append(getHint());
                hintText.append(")");
                this.pages[1].appendText(hintText.toString());
            }
            if (getItems() != null && getItems().size() > 0) {
                // Holds one line height per item, filled in the loop below.
                this.selected = new int[getItems().size()];
                // From here on currentKey returns 3 instead of the option key.
                this.state = 1;
                if (this.pages[1] == null) {
                    this.pages[1] = new RichTextBlock(width, " [c=afafaf]请选择：[/c]", 1, false);
                } else {
                    this.pages[1].appendText(" [c=afafaf]请选择：[/c]");
                }
                // Despite its name, selectedCount holds the height of the prompt block, not a
                // count.
                this.selectedCount = this.pages[1].getItemHeight();
                this.children = new RichTextBlock[getItems().size()];
                for (int i2 = 0; i2 < getItems().size(); i2++) {
                    Slot item = (Slot) getItems().elementAt(i2);
                    // The label "pick a name first" is rewritten to "tell her the name" once the
                    // player has a name. The change is stored back into the item, so it persists.
                    if (item.getText().equals("先取个名字") && !WorldScene.getPlayer().hasNoName()) {
                        item.setText("告诉她名字");
                    }
                    // Lines are numbered from 1; for example, item 0 with text X becomes "1.X".
                    this.children[i2] = new RichTextBlock(width, String.valueOf(String.valueOf(new StringBuffer().append(String.valueOf(i2 + 1)).append(".").append(item.getText()))), 1, false);
                    this.selected[i2] = this.children[i2].getItemHeight();
                }
            }
        }
        return this.pages;
    }

    public RichTextBlock[] getChildren() {
        return this.children;
    }

    public int getSelectedCount() {
        return this.selectedCount;
    }

    public void advance() {
        this.cursor++;
        // The cursor stops at the last option instead of running past the end.
        if (this.cursor > this.options.length - 1) {
            this.cursor = this.options.length - 1;
        }
    }

    public void moveToEnd() {
        this.cursor = this.options.length - 1;
    }

    public boolean hasNext() {
        if (this.options == null) {
            return false;
        }
        // True while another option follows the cursor. With 3 options, cursor 1 gives true and
        // cursor 2 gives false.
        if (this.cursor + 1 <= this.options.length - 1) {
            return true;
        }
        return false;
    }

    public void setHint(String s) {
        this.hint = s;
    }

    public String getHint() {
        return this.hint;
    }

    public void setItems(Vector items) {
        this.items = items;
    }

    public void setSelected(int[] selected) {
        this.selected = selected;
    }

    public Vector getItems() {
        return this.items;
    }

    public int[] getSelected() {
        return this.selected;
    }
}
