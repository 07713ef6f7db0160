/*
 * Shows a framed popup with a title and a text body for one of two topics, chosen by topicIndex as
 * a row of commandCodes. The popup size is worked out once in the constructor from the screen and
 * font metrics. Editing opens a native Dialog whose text comes back through onInput and is sent
 * with the topic's column-0 command. Clearing sends the column-1 command and drops the body
 * locally. Replies 754 and 755 replace the body, refresh the soft labels and close the waiting
 * dialog.
 */
package game.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.game.Callback;
import app.game.Dialog;
import app.text.RichTextBlock;
import app.util.ResourceLoader;
import app.util.TextHelper;
import main.MainMidlet;

public class TopicEditor extends ListScreen implements ActionListener2, Callback {
    public static final int INDEX_EDIT = 0;
    public static final int INDEX_CLEAR = 1;
    /**
     * Row into commandCodes; only 0 and 1 are valid rows.
     */
    private int topicIndex;
    private RichTextBlock content;
    private String[] menuLabels = {"编辑", "清除"};
    /**
     * One row per topic: column 0 sends new text and column 1 sends a clear. For example, topic 1
     * sends text as 753 and a clear as 761.
     */
    private int[][] commandCodes = new int[][]{
            {752, 760},
            {753, 761}};
    private String title6;
    private int margin = 10;
    private int top = 10;
    private int width;
    private int height;
    private boolean editable;

    /**
     * Creates the editor with no body, so updateMenu sets the left label to "新建", and the
     * edit/clear menu is always shown.
     */
    public TopicEditor(Window owner, String title, int idx) {
        super(owner, null, null);
        title6 = title;
        editable = true;
        topicIndex = idx;
        super.setRightLabel("返回");
        super.showMenu(menuLabels);
        // Characters per line come from the screen width minus both margins and 16 pixels of
        // padding. lines is the ceiling of 30 divided by that. For example, width 240 and char
        // width 12 give (240-20-16)/12 = 17, and 30 % 17 ≠ 0 gives 2 lines. height adds 8-pixel
        // pads, a title row and the body rows, and top centres the box above the bar.
        int charsPerLine = (Window.getScreenWidth() - margin * 2 - 16) / TextHelper.chineseCharWidth;
        int lines = 30 % charsPerLine == 0 ? 30 / charsPerLine : 30 / charsPerLine + 1;
        width = Window.getScreenWidth() - margin * 2;
        height = 8 + TextHelper.fontHeight + TextHelper.fontHeight * lines + 8;
        top = (Window.getScreenHeight() - Window.barHeight - height) / 2;
        updateMenu();
    }

    /**
     * Wraps the body at the same inner width used when painting. The menu is shown only when
     * canEdit is true.
     */
    public TopicEditor(Window owner, String title, String body, boolean canEdit) {
        super(owner, null, null);
        title6 = title;
        editable = canEdit;
        topicIndex = topicIndex;
        super.setRightLabel("返回");
        if (canEdit) super.showMenu(menuLabels);
        int charsPerLine = (Window.getScreenWidth() - margin * 2 - 16) / TextHelper.chineseCharWidth;
        int lines = 30 % charsPerLine == 0 ? 30 / charsPerLine : 30 / charsPerLine + 1;
        width = Window.getScreenWidth() - margin * 2;
        height = 8 + TextHelper.fontHeight + TextHelper.fontHeight * lines + 8;
        top = (Window.getScreenHeight() - Window.barHeight - height) / 2;
        content = new RichTextBlock(Window.getScreenWidth() - margin * 2 - 16, body, 1, false);
        updateMenu();
    }

    /**
     * With no body, only "新建" is offered. With a body, the left label is cleared and "操作" appears
     * only if editing is allowed.
     */
    private void updateMenu() {
        if (content == null) {
            super.setLeftLabel("新建");
            super.setCenterLabel(null);
        } else {
            super.setLeftLabel(null);
            if (editable) super.setCenterLabel("操作");
        }
    }

    public void paintContent(Graphics g) {
        // Draws the root menu first so the box appears over it, dimmed by the full-screen "back_b"
        // tile.
        GameScreen.menuRoot.paintContent(g);
        ResourceLoader.drawTiled(g, 0, 0, Window.getScreenWidth(), Window.getScreenHeight(), "back_b");
        ResourceLoader.drawTiled(g, margin, top, width, 8 + TextHelper.fontHeight, "back_r_2");
        ResourceLoader.drawTiled(g, margin, top + 8 + TextHelper.fontHeight, width, height - (8 + TextHelper.fontHeight), "back_r_3");
        // Four one-pixel offsets in black, then yellow on top, outline the title.
        if (title6 != null) {
            g.setFont(TextHelper.font);
            g.setColor(0);
            g.drawString(title6, margin + 16 - 1, top + 4, Graphics.TOP | Graphics.LEFT);
            g.drawString(title6, margin + 16 + 1, top + 4, Graphics.TOP | Graphics.LEFT);
            g.drawString(title6, margin + 16, top + 4 - 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(title6, margin + 16, top + 4 + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xffff00);
            g.drawString(title6, margin + 16, top + 4, Graphics.TOP | Graphics.LEFT);
        }
        if (content != null) {
            content.paint(g, margin + 8, top + 4 + 8 + TextHelper.fontHeight, false);
        }
        // Four nested one-pixel rectangles, each inset by one more pixel, form the border. The
        // corner images are then placed with Sprite transforms at all eight positions around the
        // box.
        g.setColor(0x701808);
        g.drawRect(margin, top, width - 1, height - 1);
        g.setColor(0xf8e868);
        g.drawRect(margin + 1, top + 1, width - 3, height - 3);
        g.setColor(0x882820);
        g.drawRect(margin + 2, top + 2, width - 5, height - 5);
        g.setColor(0xa2623b);
        g.drawRect(margin + 3, top + 3, width - 7, height - 7);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), Sprite.TRANS_MIRROR_ROT180, margin - 1, top + height - 13, Graphics.BOTTOM | Graphics.LEFT);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), Sprite.TRANS_ROT270, margin + 13, top + height + 1, Graphics.BOTTOM | Graphics.LEFT);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), Sprite.TRANS_ROT180, margin + width + 1, top + height - 13, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), Sprite.TRANS_MIRROR_ROT90, margin + width - 13, top + height + 1, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawImage(Window.frameCornerImage, margin - 1, top + 13, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), Sprite.TRANS_MIRROR_ROT270, margin + 13, top - 1, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), Sprite.TRANS_ROT90, margin + width - 13, top - 1, Graphics.TOP | Graphics.RIGHT);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), Sprite.TRANS_MIRROR, margin + width + 1, top + 13, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(Window.alertFrameImage, margin, top, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(), Window.alertFrameImage.getHeight(), Sprite.TRANS_MIRROR, margin + width, top, Graphics.TOP | Graphics.RIGHT);
        g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(), Window.alertFrameImage.getHeight(), Sprite.TRANS_MIRROR_ROT180, margin, top + height, Graphics.BOTTOM | Graphics.LEFT);
        g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(), Window.alertFrameImage.getHeight(), Sprite.TRANS_ROT180, margin + width, top + height, Graphics.BOTTOM | Graphics.RIGHT);
        // List and popup are painted last so they sit above the frame.
        paint(g);
        paintPopup(g);
    }

    public void handlePointer(int keyCode, int state) {
        // The left soft key always opens a native Dialog for post content with 100 as its
        // argument, passing the currently shown Displayable.
        if (keyCode == Window.getSoftKeyLeft()) {
            Displayable prev = Display.getDisplay(MainMidlet.instance).getCurrent();
            Display.getDisplay(MainMidlet.instance).setCurrent(new Dialog("输入帖子内容", null, 100, 0, this, prev, false));
            return;
        }
        super.handlePointer(keyCode, state);
    }

    public void onItemSelected(String menuItem) {
        if (menuItem.equals("编辑")) {
            Displayable prev = Display.getDisplay(MainMidlet.instance).getCurrent();
            // Uses 30 as the Dialog argument, the same count used to size the body area.
            Display.getDisplay(MainMidlet.instance).setCurrent(new Dialog("输入帖子内容", null, 30, 0, this, prev, false));
        } else if (menuItem.equals("清除")) {
            // Clears the body at once without calling updateMenu, so the labels keep their old
            // state until a 754/755 reply.
            Window.manager.showDialog(new DialogWindow("已发送删除请求", 1, this));
            GameScreen.getNetwork().send(commandCodes[topicIndex][1], "0");
            content = null;
        }
    }

    public void onDialogResult(int dialogId, int action) {
    }

    public void onMessage(int code, Object data) {
        // A null reply clears the body. "无" is swapped for a grey placeholder that names the topic
        // title.
        if (code == 754 || code == 755) {
            if (data == null) {
                content = null;
            } else {
                if (((String) data).equals("无")) {
                    data = new StringBuffer().append("[c=aeaeae]<您没有发“").append(title6).append("”，选择操作-编辑添加>[/c]").toString();
                }
                content = new RichTextBlock(Window.getScreenWidth() - margin * 2 - 16, (String) data, 1, false);
            }
            updateMenu();
            Window.manager.closeDialog();
        }
    }

    public void onInput(String text) {
        // Text that is null or only whitespace is ignored, and nothing is sent.
        if (text == null || text.trim().equals("")) return;
        Window.manager.showDialog(new DialogWindow("已发送", 25, this));
        GameScreen.getNetwork().send(commandCodes[topicIndex][0], text);
    }

    public void onDialogEvent(int x, int y, Object trigger) {
    }
}
