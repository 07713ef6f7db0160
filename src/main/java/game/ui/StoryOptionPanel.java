/*
 * Shows a story conversation as a bordered panel with two rows: an upper row for the given
 * portrait sprite and a lower row for the player, each with a framed text card. The text comes
 * from the PagedMenu. layout() turns its current page into row heights, a vertically centred panel
 * and the position arrays that paintContent reads, so layout() has to run again whenever the page
 * changes. While pages remain, handlePointer skips or advances them. On the last page it moves a
 * wrapping selection over the story items. Confirming an item either opens a name input or sends
 * the choice over the network and pushes the parent panel; onMessage finishes the name-input path.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.ActorSprite;
import app.core.DialogWindow;
import app.core.Window;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import app.game.PagedMenu;
import app.model.Slot;
import game.sprite.RoleSprite;
import app.text.RichTextBlock;
import javax.microedition.lcdui.Graphics;

/**
 * Passed as the listener to the name InputForm and to every DialogWindow it opens; of the listener
 * callbacks, only onMessage does any work.
 */
public class StoryOptionPanel extends ListScreen implements ActionListener2 {

    /**
     * Read on every layout, paint and input call; only its built text blocks are cached, in rows.
     */
    private PagedMenu story;

    private final int innerMargin2;
    private final int padding9;
    private static int basePadding = 4;
    private final int gap;
    private final int gapSmall;
    private final int panelWidth;
    private final int labelWidth;
    private final int bodyWidth;
    private final int contentWidth;
    private final int textWidth;
    private final int minRowHeight;

    /**
     * Every position array is indexed by row (0 is the upper speaker, 1 is the player) and holds
     * offsets from basePadding and top: iconPos[r] holds the speaker x and the card x, rowPos[r]
     * holds the y of both, and textPos[r] holds the text x and y.
     */
    private int[] rowHeights;
    private int[][] iconPos;
    private int[][] rowPos;
    private int[][] textPos;
    private int top;
    private int panelHeight;
    /**
     * Set only by layout, when the last page has items; it turns on the option heights, the
     * highlight and the option painting.
     */
    private boolean hasChoices;
    /**
     * Index into story.getItems() and into the story.getSelected() heights; handlePointer wraps it
     * at both ends.
     */
    private int selected;
    /**
     * The two text blocks built for the current page; a null entry means that row has no text and
     * gets no card.
     */
    RichTextBlock[] rows;
    /**
     * Pixel offset added to the highlight's y, taken from story.getSelectedCount() on the last
     * page.
     */
    private int choiceTop;

    private RoleSprite portrait;

    public StoryOptionPanel(Window win, PagedMenu story, RoleSprite portrait) {
        super(win, null, null);
        this.innerMargin2 = 6;
        this.padding9 = 4;
        this.gap = 8;
        this.gapSmall = 8;
        // Leaves basePadding on each side, e.g. a 240 px screen gives 232.
        this.panelWidth = Window.getScreenWidth() - basePadding * 2;
        this.labelWidth = 52;
        this.bodyWidth = 70;
        // With a 232 px panel and textOffset 0: 232 - 16 - 52 - 8 = 156 for the card, so textWidth
        // is 156 - 16 = 140.
        this.contentWidth = panelWidth - gap * 2 - labelWidth - gapSmall - Window.textOffset * 2;
        this.textWidth = contentWidth - padding9 * 4;
        // drawSpeaker puts the name at y + 70, so 70 plus one font height keeps the name inside
        // the row even when the row has little or no text.
        this.minRowHeight = bodyWidth + TextHelper.fontHeight;
        this.rowHeights = new int[2];
        this.iconPos = new int[2][2];
        this.rowPos = new int[2][2];
        this.textPos = new int[2][2];

        this.portrait = portrait;
        this.story = story;
        // Runs last because it needs story, the constants and the arrays above.
        layout();
    }

    private void layout() {
        panelHeight = 0;
        // Must come before the height loop, which measures these blocks; the blocks are rebuilt
        // for each page.
        rows = story.buildPages(textWidth);

        // While more pages remain, the right soft key skips and the centre key continues; on the
        // last page the centre label is set only when there are items to pick.
        if (story.hasNext()) {
            super.setRightLabel("跳过");
            super.setCenterLabel("继续");
        } else {
            if (story.getItems() != null && story.getItems().size() > 0) {
                hasChoices = true;
                choiceTop = story.getSelectedCount();
                super.setCenterLabel("选择");
            } else {
                super.setCenterLabel(null);
            }
            super.setRightLabel("返回");
        }

        for (int i = 0; i < 2; i++) {
            if (rows[i] == null) {
                rowHeights[i] = minRowHeight;
            } else {
                // Text height plus four paddings, e.g. 30 + 16 = 46, which the max below then
                // raises to minRowHeight (82 with a 12 px font).
                rowHeights[i] = rows[i].getItemHeight() + padding9 * 4;
            }
            if (hasChoices && i == 1) {
                // The player row also grows by every option height, so the options stacked under
                // the text fit inside its card.
                for (int j = 0; j < story.getSelected().length; j++) {
                    rowHeights[i] += story.getSelected()[j];
                }
            }
            rowHeights[i] = Math.max(rowHeights[i], minRowHeight);
            panelHeight += rowHeights[i];
        }
        
        // Adds the top gap, the margin between the rows and the bottom gap, e.g. 82 + 82 + 8 + 6 +
        // 8 = 186.
        panelHeight += gap + innerMargin2 + gapSmall;
        // Centres the panel in the screen height minus the bar, e.g. (320 - 186 - 20) / 2 = 57.
        top = (Window.getScreenHeight() - panelHeight - Window.barHeight) / 2;

        iconPos[0][0] = gap + Window.textOffset;
        iconPos[0][1] = gap + labelWidth + gapSmall + Window.textOffset;
        // The player icon sits on the right with its card starting at the left; the speaker row is
        // the reverse.
        iconPos[1][0] = panelWidth - gap - labelWidth - Window.textOffset;
        iconPos[1][1] = gap + Window.textOffset;
        
        rowPos[0][0] = gap;
        rowPos[0][1] = gap;
        // Row 1 starts below row 0 plus innerMargin2, and its icon and card share this y.
        rowPos[1][0] = gap + rowHeights[0] + innerMargin2;
        rowPos[1][1] = gap + rowHeights[0] + innerMargin2;
        
        textPos[0][0] = gap + labelWidth + gapSmall + gap + Window.textOffset;
        // Row 0's text y is the fixed 6 * 2 + 4 = 16; it does not follow rowPos.
        textPos[0][1] = innerMargin2 * 2 + padding9;
        textPos[1][0] = gap * 2 + Window.textOffset;
        textPos[1][1] = gap + rowHeights[0] + innerMargin2 + gap;
    }

    /**
     * Paints from back to front: the menuRoot screen underneath, the tiled panel background, the
     * speaker row, the player row, the border lines, the corner and frame images, and finally
     * ListScreen's own paint on top.
     */
    public void paintContent(Graphics g) {
        GameScreen.menuRoot.paintContent(g);

        // Inset by 4 px so the tile sits inside the four 1 px border rectangles drawn later at
        // offsets 0 to 3.
        int panelLeft = basePadding + 4;
        int panelTop = top + 4;
        int panelW = panelWidth - 8;
        int panelH = panelHeight - 8;
        
        ResourceLoader.drawTiled(g, panelLeft, panelTop, panelW, panelH, "back_b");       

        // Key 0 or 3 makes the upper row active, and 1 or 3 makes the player row active; an
        // inactive row shows only a still speaker with no card.
        if ((story.currentKey() == 0 || story.currentKey() == 3) && rows[0] != null) {
            drawSpeaker(g, portrait, basePadding + iconPos[0][0], top + rowPos[0][0], true, 2, false);
            drawCardFrame(g, basePadding + iconPos[0][1], top + rowPos[0][1], contentWidth, rowHeights[0], false);
            rows[0].paint(g, basePadding + textPos[0][0], top + textPos[0][1], false);
        } else {
            drawSpeaker(g, portrait, basePadding + iconPos[0][0], top + rowPos[0][0], false, 2, false);
        }

        if ((story.currentKey() == 1 || story.currentKey() == 3) && rows[1] != null) {
            // The badge flag is true only when the player's level is above 10.
            drawSpeaker(g, WorldScene.getPlayer(), basePadding + iconPos[1][0], top + rowPos[1][0], true, 0, WorldScene.getPlayer().getLevel() > 10);
            drawCardFrame(g, basePadding + iconPos[1][1], top + rowPos[1][1], contentWidth, rowHeights[1], true);

            if (hasChoices) {
                // highlight the currently selected choice
                int s = 0;
                // Adds up the heights of the options before the selected one, e.g. heights {20,
                // 24, 20} with selected 2 give s = 44.
                if (selected > 0) {
                    for (int i = 0; i < selected; i++) {
                        s += story.getSelected()[i];
                    }
                }
                // A filled bar, then an outline on it, one outline 1 px outside it and one 1 px
                // inside it, all as tall as the selected option.
                g.setColor(0x4f82);
                g.fillRect(basePadding + textPos[1][0], top + rowPos[1][1] + padding9 * 2 + choiceTop + s, contentWidth - padding9 * 4, story.getSelected()[selected]);
                g.setColor(0xa3dbff);
                g.drawRect(basePadding + textPos[1][0], top + rowPos[1][1] + padding9 * 2 + choiceTop + s, contentWidth - padding9 * 4 - 1, story.getSelected()[selected] - 1);
                g.setColor(0x4892c1);
                g.drawRect(basePadding + textPos[1][0] - 1, top + rowPos[1][1] + padding9 * 2 + choiceTop + s - 1, contentWidth - padding9 * 4 + 1, story.getSelected()[selected] + 1);
                g.drawRect(basePadding + textPos[1][0] + 1, top + rowPos[1][1] + padding9 * 2 + choiceTop + s + 1, contentWidth - padding9 * 4 - 3, story.getSelected()[selected] - 3);
            }

            // Painted after the highlight so the text lands on top of it.
            rows[1].paint(g, basePadding + textPos[1][0], top + textPos[1][1], false);
            if (hasChoices) {
                // Options start right under the row's text and stack by each child's own item
                // height.
                int y = rows[1].getItemHeight();
                for (int i = 0; i < story.getChildren().length; i++) {
                    story.getChildren()[i].paint(g, basePadding + textPos[1][0], top + textPos[1][1] + y, false);
                    y += story.getChildren()[i].getItemHeight();
                }
            }
        } else {
            drawSpeaker(g, WorldScene.getPlayer(), basePadding + iconPos[1][0], top + rowPos[1][0], false, 0, WorldScene.getPlayer().getLevel() > 10);
        }

        // Four nested 1 px rectangles, each 1 px further in and 2 px smaller.
        g.setColor(0x651a01);
        g.drawRect(basePadding, top, panelWidth - 1, panelHeight - 1);
        g.setColor(0xfffda0);
        g.drawRect(basePadding + 1, top + 1, panelWidth - 3, panelHeight - 3);
        g.setColor(0xf4761c);
        g.drawRect(basePadding + 2, top + 2, panelWidth - 5, panelHeight - 5);
        g.setColor(0x651a01);
        g.drawRect(basePadding + 3, top + 3, panelWidth - 7, panelHeight - 7);
        
        // One corner image is placed eight times; the drawRegion transform values are the MIDP
        // Sprite constants that mirror or rotate it for each edge.
        g.drawImage(Window.dialogCornerImage, basePadding - 3, top + 11, Graphics.LEFT | Graphics.TOP);
        g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(), Window.dialogCornerImage.getHeight(), 4, basePadding + 9, top - 3, Graphics.LEFT | Graphics.TOP);
        g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(), Window.dialogCornerImage.getHeight(), 5, basePadding + panelWidth - 9, top - 3, Graphics.RIGHT | Graphics.TOP);
        g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(), Window.dialogCornerImage.getHeight(), 2, basePadding + panelWidth + 3, top + 11, Graphics.RIGHT | Graphics.TOP);
        g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(), Window.dialogCornerImage.getHeight(), 1, basePadding - 3, top + panelHeight - 11, Graphics.LEFT | Graphics.BOTTOM);
        g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(), Window.dialogCornerImage.getHeight(), 6, basePadding + 9, top + panelHeight + 3, Graphics.LEFT | Graphics.BOTTOM);
        g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(), Window.dialogCornerImage.getHeight(), 3, basePadding + panelWidth + 3, top + panelHeight - 11, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(), Window.dialogCornerImage.getHeight(), 7, basePadding + panelWidth - 9, top + panelHeight + 3, Graphics.RIGHT | Graphics.BOTTOM);

        // The same frame image at each panel corner: as is, then mirrored (2), flipped vertically
        // (1) and rotated 180 degrees (3).
        g.drawImage(Window.dialogFrameImage, basePadding - 1, top - 1, Graphics.LEFT | Graphics.TOP);
        g.drawRegion(Window.dialogFrameImage, 0, 0, Window.dialogFrameImage.getWidth(), Window.dialogFrameImage.getHeight(), 2, basePadding + panelWidth + 1, top - 1, Graphics.RIGHT | Graphics.TOP);
        g.drawRegion(Window.dialogFrameImage, 0, 0, Window.dialogFrameImage.getWidth(), Window.dialogFrameImage.getHeight(), 1, basePadding - 1, top + panelHeight + 1, Graphics.LEFT | Graphics.BOTTOM);
        g.drawRegion(Window.dialogFrameImage, 0, 0, Window.dialogFrameImage.getWidth(), Window.dialogFrameImage.getHeight(), 3, basePadding + panelWidth + 1, top + panelHeight + 1, Graphics.RIGHT | Graphics.BOTTOM);

        // Last, so ListScreen's own painting lands on top of the panel.
        super.paint(g);
    }

    /**
     * Draws a card with a black inset fill, a bottom separator stretched across the width, four
     * coloured edge lines, corner caps, and a tab image that goes on the right, mirrored, when
     * highlight is true and on the left otherwise.
     */
    private void drawCardFrame(Graphics g, int x, int y, int width, int height, boolean highlight) {
        g.setColor(0x0);
        g.fillRect(x + 4, y + 4, width - 8, height - 8);
        g.drawImage(Window.titleSeparatorImage, x, y + height - 2, Graphics.LEFT | Graphics.TOP);
        g.drawRegion(Window.titleSeparatorImage, 0, 0, Window.titleSeparatorImage.getWidth(), Window.titleSeparatorImage.getHeight(), 2, x + width, y + height - 2, Graphics.RIGHT | Graphics.TOP);
        // Repeats the one-pixel column at x = 6 of the separator width - 14 times, e.g. 142
        // columns for a 156 px card, filling between its two end caps.
        for (int i = 0; i < width - 7 * 2; i++) {
            g.drawRegion(Window.titleSeparatorImage, 6, 0, 1, Window.titleSeparatorImage.getHeight(), 0, x + 7 + i, y + height - 2, Graphics.LEFT | Graphics.TOP);
        }
        g.setColor(0x701808);
        g.drawLine(x + 7, y, x + width - 7 - 1, y);
        g.drawLine(x + 7, y + height - 1, x + width - 7 - 1, y + height - 1);
        g.drawLine(x, y + 7, x, y + height - 7 - 1);
        g.drawLine(x + width - 1, y + 7, x + width - 1, y + height - 7 - 1);
        g.setColor(0xf8e868);
        g.drawLine(x + 7, y + 1, x + width - 7 - 1, y + 1);
        // The side lines use the light colour down to 3/4 of the height and the darker colour
        // below that.
        g.drawLine(x + 1, y + 7, x + 1, y + height * 3 / 4 - 7 - 1);
        g.drawLine(x + width - 1 - 1, y + 7, x + width - 1 - 1, y + height * 3 / 4 - 7 - 1);
        g.setColor(0xf8b028);
        g.drawLine(x + 7, y + height - 1 - 1, x + width - 7 - 1, y + height - 1 - 1);
        g.drawLine(x + 1, y + height * 3 / 4 - 7 - 1, x + 1, y + height - 7 - 1);
        g.drawLine(x + width - 1 - 1, y + height * 3 / 4 - 7 - 1, x + width - 1 - 1, y + height - 7 - 1);
        g.setColor(0xf5c533);
        g.drawLine(x + 7, y + 2, x + width - 7 - 1, y + 2);
        g.drawLine(x + 7, y + height - 1 - 2, x + width - 7 - 1, y + height - 1 - 2);
        g.drawLine(x + 2, y + 7, x + 2, y + height - 7 - 1);
        g.drawLine(x + width - 1 - 2, y + 7, x + width - 1 - 2, y + height - 7 - 1);
        g.setColor(0x671f19);
        g.drawLine(x + 7, y + 3, x + width - 7 - 1, y + 3);
        g.drawLine(x + 7, y + height - 1 - 3, x + width - 7 - 1, y + height - 1 - 3);
        g.drawLine(x + 3, y + 7, x + 3, y + height - 7 - 1);
        g.drawLine(x + width - 1 - 3, y + 7, x + width - 1 - 3, y + height - 7 - 1);
        g.drawImage(Window.titleTopCImage, x, y, Graphics.LEFT | Graphics.TOP);
        g.drawRegion(Window.titleTopCImage, 0, 0, Window.titleTopCImage.getWidth(), Window.titleTopCImage.getHeight(), 2, x + width, y, Graphics.RIGHT | Graphics.TOP);
        g.drawImage(Window.titleBottomCImage, x, y + height, Graphics.LEFT | Graphics.BOTTOM);
        g.drawRegion(Window.titleBottomCImage, 0, 0, Window.titleBottomCImage.getWidth(), Window.titleBottomCImage.getHeight(), 2, x + width, y + height, Graphics.RIGHT | Graphics.BOTTOM);
        if (highlight) {
            g.drawRegion(Window.titleTopJImage, 0, 0, Window.titleTopJImage.getWidth(), Window.titleTopJImage.getHeight(), 2, x + width + 10, y + 5, Graphics.RIGHT | Graphics.TOP);
            g.drawRegion(Window.titleSeparatorImage, 0, 0, Window.titleSeparatorImage.getWidth(), Window.titleSeparatorImage.getHeight(), 2, x + width, y + Window.titleTopJImage.getHeight() + 4, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(Window.titleTopJImage, x - 10, y + 5, Graphics.LEFT | Graphics.TOP);
            g.drawImage(Window.titleSeparatorImage, x, y + Window.titleTopJImage.getHeight() + 4, Graphics.RIGHT | Graphics.TOP);
        }
    }

    /**
     * ListScreen.paintRoleCard draws the figure with the sprite's getLabel2 text; the getLabel
     * name is then centred 26 px right of x and 70 px below y.
     */
    private void drawSpeaker(Graphics g, ActorSprite icon, int x, int y, boolean animated, int anchor, boolean showBadge) {
        super.paintRoleCard(g, x, y, animated, icon.getLabel2(), icon, anchor, showBadge);
        g.setColor(0xffff00);
        g.drawString(icon.getLabel(), x + 26, y + 60 + 10, Graphics.TOP | Graphics.HCENTER);
    }

    public void handlePointer(int id, int a1) {
        // Any input other than the right soft key advances one page; the right soft key jumps to
        // the end. Both change the page, so layout follows.
        if (story.hasNext()) {
            if (id == Window.getSoftKeyRight()) {
                story.moveToEnd();
            } else {
                story.advance();
            }
            layout();
        } else {
            // With no items on the last page, any input pushes the parent panel.
            if (story.getItems() == null || story.getItems().size() == 0) {
                Window.manager.pushPanel(parent);
            } else if (a1 == 1) {
                selected--;
                if (selected < 0) {
                    // Wraps backwards, e.g. with 3 items index 0 becomes 2.
                    selected = story.getItems().size() - 1;
                }
            } else if (a1 == 6) {
                selected++;
                if (selected > story.getItems().size() - 1) {
                    selected = 0;
                }
            } else if (a1 == 8) {
                Slot slot = (Slot) story.getItems().elementAt(selected);
                // The slot whose text equals this prompt opens an InputForm with id 900 and this
                // panel as listener; the choice itself is sent later from onMessage.
                if (slot.getText().equals("先取个名字")) {
                    InputForm input = new InputForm(this, "输入您的名字(2-4个字)", 900, null, 0, 4, "1");
                    Window.manager.pushPanel(input);
                } else {
                    Window.manager.showDialog(new DialogWindow("剧情推进中", 1, this));
                    // Set from the slot before any path handling, for both the same-map and the
                    // other-map case.
                    WorldScene.pendingNpcTalk = slot.isValid();
                    if (slot.isAssigned()) {
                        // On the current map the path starts at once; otherwise a request with the
                        // slot's first, second and fourth values, joined by "`B1!", asks for the
                        // path.
                        if (slot.getFirst() == WorldScene.player.getMapId()) {
                            WorldScene.startPathTo(slot.getSecond(), slot.getFourth());
                        } else {
                            Window.manager.showDialog(new DialogWindow("获取路径信息", 11, this));
                            GameScreen.getNetwork().send(168, String.valueOf(slot.getFirst()) + "`B1!" + String.valueOf(slot.getSecond()) + "`B1!" + String.valueOf(slot.getFourth()));
                        }
                    }
                    // Sent for every confirmed non-name choice, assigned or not, carrying the
                    // story type and the slot's third value.
                    GameScreen.getNetwork().send(51, "" + story.getType() + "`B1!" + slot.getThird());
                    Window.manager.pushPanel(parent);
                }
            } else if (id == Window.getSoftKeyRight()) {
                // With items present, a right soft key press that is not one of the a1 cases above
                // falls to ListScreen's handling.
                super.handlePointer(id, a1);
            }
        }
    }

    public void setOffset(int offset) {
        super.setOffset(offset);
    }

    public void onDialogResult(int dialogId, int result) {
    }

    /**
     * Only sender 900 is handled, and selected still holds the slot chosen when the input was
     * opened.
     */
    public void onMessage(int sender, Object data) {
        // 900 is the id of the name input box
        if (sender == 900) {
            if (data == null) {
                // Null data closes the current dialog and leaves the panel as it is.
                Window.manager.closeDialog();
            } else {
                String[] res = (String[]) data;
                // A negative first field shows the second field as a message; otherwise the second
                // field becomes the player's name and the choice is sent as in handlePointer,
                // without the path step.
                if (MathUtil.parseInt(res[0]) < 0) {
                    Window.manager.showDialog(new DialogWindow(res[1], 11, this));
                } else {
                    Window.manager.showDialog(new DialogWindow("剧情推进中", 1, this));
                    Slot slot = (Slot) story.getItems().elementAt(selected);
                    WorldScene.pendingNpcTalk = slot.isValid();
                    WorldScene.getPlayer().setName(res[1]);
                    GameScreen.getNetwork().send(51, "" + story.getType() + "`B1!" + slot.getThird());
                    Window.manager.pushPanel(parent);
                }
            }
        }
    }

    public void onDialogEvent(int sender, int eventId, Object data) {
    }

    public void renderOverlay(Graphics g) {
    }
}
