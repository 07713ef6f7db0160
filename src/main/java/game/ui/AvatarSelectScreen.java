/*
 * Shows the player's selectable avatar heads three at a time inside a framed box and lets the
 * player pick one. Construction sends message 502 with the player's code. onMessage stores the
 * returned name list, then sends 503 for the images of the visible page and decodes each reply
 * into imageCache. Left and right game actions move selectedIndex within the page; past either end
 * they shift pageStart by three and start a slide that setOffset advances and paintContent draws.
 * Fire opens confirmation dialog 19, and a left soft key answer sends 504 with the chosen name.
 */
package game.ui;

import java.util.Hashtable;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.text.RichTextBlock;
import app.util.Codec;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AvatarSelectScreen extends ListScreen implements ActionListener2 {
    private RichTextBlock titleText;
    /**
     * Horizontal inset of the box from each screen edge, so boxWidth is the screen width minus 20.
     */
    private int marginX;
    /**
     * Starts at 10, but the constructor overwrites it to centre the box vertically.
     */
    private int marginY;
    private int boxWidth;
    private int boxHeight;
    /**
     * Decoded head images keyed by head name; a name with no entry is painted with defaultHead
     * instead.
     */
    private Hashtable imageCache;
    private String[] avatarNames;
    /**
     * True while a page slide is running; setOffset clears it once the slide has covered the
     * screen width.
     */
    private boolean scrolling;
    /**
     * Number of slide steps taken so far; each step moves both pages by itemSpacing pixels.
     */
    private int scrollStep;
    /**
     * -1 after paging left, 1 after paging right, 0 when idle; it multiplies the slide offset and
     * picks the side the new page enters from.
     */
    private int scrollDirection;
    private int itemSpacing;
    private Image defaultHead;
    /**
     * First name index of the page being slid out, drawn only while scrolling.
     */
    private int prevPageStart;
    /**
     * Index in avatarNames of the first of the three visible heads.
     */
    private int pageStart;
    private int startX;
    private int gap;
    /**
     * Slot within the current page, 0 to 2, not an index into avatarNames; the absolute index is
     * pageStart + selectedIndex.
     */
    private int selectedIndex;

    public AvatarSelectScreen(Window window) {
        super(window, null, null);
        this.marginX = 10;
        this.marginY = 10;
        this.itemSpacing = this.getContentWidth() / 4;
        this.titleText = new RichTextBlock("[c=ffff00]\u9009\u62e9\u60a8\u60f3\u8981\u66f4\u6362\u7684\u5934\u50cf\uff1a[/c]", 1, false);
        this.boxWidth = Window.getScreenWidth() - this.marginX * 2;
        // Padding 8, title, a 60-pixel head slot, padding 8, one text line for the slot numbers,
        // padding 8.
        this.boxHeight = 8 + this.titleText.getItemHeight() + 60 + 8 + TextHelper.fontHeight + 8;
        // Centres the box in the area above the bar, e.g. screen height 320, barHeight 20,
        // boxHeight 150 gives (320 - 20 - 150) / 2 = 75.
        this.marginY = (Window.getScreenHeight() - Window.barHeight - this.boxHeight) / 2;
        // The list request, and its waiting dialog, go out as soon as the screen is built.
        this.requestHeadList();
        this.defaultHead = ResourceLoader.loadImage("head/default.hf");
        // 156 is three 52-pixel slots; the space left after them and 8 pixels of padding is split
        // into four gaps. With a content width of 242, gap = 78 / 4 = 19.
        this.gap = (this.getContentWidth() - 8 - 156) / 4;
        // Centres the remainder lost to integer division: for width 242, startX = (78 - 76) / 2 =
        // 1.
        this.startX = (this.getContentWidth() - 8 - 156 - this.gap * 4) / 2;
        this.imageCache = new Hashtable(9);
        super.setRightLabel("\u8fd4\u56de");
        super.setCenterLabel("\u9009\u62e9");
    }

    public void requestHeadList() {
        Window.manager.showDialog(new DialogWindow("\u83b7\u53d6\u53ef\u9009\u5934\u50cf\u5217\u8868\u4e2d", 1, this));
        GameScreen.getNetwork().send(502, String.valueOf(WorldScene.getPlayer().getCode()));
    }

    /**
     * Takes names joined by commas, each followed by one; null or empty sends nothing and shows no
     * dialog, which happens when every head on the new page is already cached.
     */
    public void requestHeads(String names) {
        if (names != null && !names.equals("")) {
            Window.manager.showDialog(new DialogWindow("\u83b7\u53d6\u5934\u50cf\u4e2d", 1, this));
            GameScreen.getNetwork().send(503, names);
        }

    }

    /**
     * Paints the parent screen first, then covers it with the background, the header strip, the
     * body, the title, the head rows and finally the border, so the frame lies over everything.
     */
    public void paintContent(Graphics graphics) {
        parent.paintContent(graphics);
        ResourceLoader.drawTiled(graphics, 0, 0, Window.getScreenWidth(), Window.getScreenHeight(), "back_b");
        // The header strip is 6 plus the title height tall, and the body tile below fills the rest
        // of boxHeight.
        ResourceLoader.drawTiled(graphics, this.marginX, this.marginY, this.boxWidth, 6 + this.titleText.getItemHeight(), "back_r_2");
        ResourceLoader.drawTiled(graphics, this.marginX, this.marginY + 6 + this.titleText.getItemHeight(), this.boxWidth, this.boxHeight - (6 + this.titleText.getItemHeight()), "back_l");
        this.titleText.paint(graphics, this.marginX + 8, this.marginY + 4, false);
        if (this.avatarNames != null) {
            if (this.scrolling) {
                // Slide the previous page out while the new page slides in from the opposite side
                graphics.setClip(this.marginX, this.marginY, this.boxWidth - 1, this.boxHeight - 1);
                this.drawHeadRow(graphics, this.marginX + 4 + this.scrollStep * this.itemSpacing * this.scrollDirection, this.marginY + 12 + this.titleText.getItemHeight(), this.prevPageStart);
                // The new page starts one screen width away on the side opposite the motion and
                // moves by the same offset as the old one. With direction 1 and step 0 it sits at
                // x - screenWidth, and each step slides both pages right by itemSpacing.
                this.drawHeadRow(graphics, this.marginX + 4 - 1 * this.scrollDirection * Window.getScreenWidth() + this.scrollStep * this.itemSpacing * this.scrollDirection, this.marginY + 12 + this.titleText.getItemHeight(), this.pageStart);
                // Restores the full-screen clip so the border drawn below is not cut off.
                graphics.setClip(0, 0, Window.getScreenWidth(), Window.getScreenHeight());
            } else {
                this.drawHeadRow(graphics, this.marginX + 4, this.marginY + 12 + this.titleText.getItemHeight(), this.pageStart);
                // The arrow's y is the row top plus the 5-pixel slot offset plus 30, half the
                // 60-pixel slot height; anchor 20 is TOP|LEFT.
                graphics.drawImage(ResourceLoader.loadImage("r/arrow.hf"), this.marginX + 6, this.marginY + 12 + this.titleText.getItemHeight() + 30 + 5, 20);
                // Transform 2 is the MIDP Sprite mirror, so the same arrow image points the other
                // way; anchor 24 (TOP|RIGHT) pins it to the inner right edge.
                graphics.drawRegion(ResourceLoader.loadImage("r/arrow.hf"), 0, 0, ResourceLoader.loadImage("r/arrow.hf").getWidth(), ResourceLoader.loadImage("r/arrow.hf").getHeight(), 2, this.marginX + this.boxWidth - 6, this.marginY + 12 + this.titleText.getItemHeight() + 30 + 5, 24);
            }
        }

        // Four nested one-pixel rectangles, each inset one pixel and two pixels narrower, form a
        // bevelled border in four colours.
        graphics.setColor(7346184);
        graphics.drawRect(this.marginX, this.marginY, this.boxWidth - 1, this.boxHeight - 1);
        graphics.setColor(16312424);
        graphics.drawRect(this.marginX + 1, this.marginY + 1, this.boxWidth - 3, this.boxHeight - 3);
        graphics.setColor(8923168);
        graphics.drawRect(this.marginX + 2, this.marginY + 2, this.boxWidth - 5, this.boxHeight - 5);
        graphics.setColor(10641979);
        graphics.drawRect(this.marginX + 3, this.marginY + 3, this.boxWidth - 7, this.boxHeight - 7);
        // One corner image is reused for all eight frame ornaments by using Sprite mirror and
        // rotation transforms, with anchors 36 (BOTTOM|LEFT), 40 (BOTTOM|RIGHT), 20 (TOP|LEFT) and
        // 24 (TOP|RIGHT).
        graphics.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 1, this.marginX - 1, this.marginY + this.boxHeight - 13, 36);
        graphics.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 6, this.marginX + 13, this.marginY + this.boxHeight + 1, 36);
        graphics.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 3, this.marginX + this.boxWidth + 1, this.marginY + this.boxHeight - 13, 40);
        graphics.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 7, this.marginX + this.boxWidth - 13, this.marginY + this.boxHeight + 1, 40);
        graphics.drawImage(Window.frameCornerImage, this.marginX - 1, this.marginY + 13, 20);
        graphics.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 4, this.marginX + 13, this.marginY - 1, 20);
        graphics.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 5, this.marginX + this.boxWidth - 13, this.marginY - 1, 24);
        graphics.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 2, this.marginX + this.boxWidth + 1, this.marginY + 13, 24);
        // The alert frame image goes on the four outer corners, mirrored horizontally, vertically
        // or both.
        graphics.drawImage(Window.alertFrameImage, this.marginX, this.marginY, 20);
        graphics.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(), Window.alertFrameImage.getHeight(), 2, this.marginX + this.boxWidth, this.marginY, 24);
        graphics.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(), Window.alertFrameImage.getHeight(), 1, this.marginX, this.marginY + this.boxHeight, 36);
        graphics.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(), Window.alertFrameImage.getHeight(), 3, this.marginX + this.boxWidth, this.marginY + this.boxHeight, 40);
        this.paint(graphics);
    }

    /**
     * Draws names firstIndex to firstIndex + 2, so firstIndex + 2 must be a valid index. Slot k
     * goes at startX + gap + (52 + gap) * k + x; with startX 1, gap 19 and x 14, slot 1 is at 1 +
     * 19 + 71 + 14 = 105. The highlight compares selectedIndex with k, so during a slide both
     * pages highlight the same position.
     */
    private void drawHeadRow(Graphics graphics, int x, int y, int firstIndex) {
        for(int index = firstIndex; index - firstIndex < 3; ++index) {
            if(this.selectedIndex == index - firstIndex) {
                this.drawHeadSlot(graphics, this.startX + this.gap + (52 + this.gap) * (index - firstIndex) + x, y + 5, (Image)this.imageCache.get(this.avatarNames[index]), true, false);
            } else {
                this.drawHeadSlot(graphics, this.startX + this.gap + (52 + this.gap) * (index - firstIndex) + x, y + 5, (Image)this.imageCache.get(this.avatarNames[index]), false, false);
            }

            graphics.setFont(TextHelper.font);
            graphics.setColor(16776960);
            // Labels are the 1-based absolute index, drawn in yellow 6 pixels below the 60-pixel
            // slot; anchor 17 is TOP|HCENTER.
            graphics.drawString(String.valueOf(index + 1), this.startX + this.gap + (52 + this.gap) * (index - firstIndex) + x + 23, y + 5 + 60 + 6, 17);
        }

    }

    /**
     * Draws one 52-pixel-wide head slot. The frame image is stamped at four corners through mirror
     * transforms and the head goes at offset (3, 3). Three one-pixel lines per edge form the
     * bevel, and a band of lines at y + 66 to y + 69 forms the base. Selected slots use brighter
     * colours and the live role images; others use the dead variants. alternate switches between
     * two frame image sets.
     */
    private void drawHeadSlot(Graphics graphics, int x, int y, Image image, boolean selected, boolean alternate) {
        String selectedFramePath = alternate?"r/role_bz_s.hf":"r/role_b_s.hf";
        String normalFramePath = alternate?"r/role_bz.hf":"r/role_b.hf";
        if(selected) {
            Image frame = ResourceLoader.loadImage(selectedFramePath);
            graphics.drawImage(frame, 3 + x, y + 3, 20);
            graphics.drawRegion(frame, 0, 0, frame.getWidth(), frame.getHeight(), 2, 49 + x, y + 3, 24);
            graphics.drawRegion(frame, 0, 0, frame.getWidth(), frame.getHeight(), 1, 3 + x, y + 3 + 60, 36);
            graphics.drawRegion(frame, 0, 0, frame.getWidth(), frame.getHeight(), 3, 49 + x, y + 3 + 60, 40);
            // A head whose image has not arrived yet still gets a full slot, shown with
            // defaultHead.
            if(image == null) {
                graphics.drawImage(this.defaultHead, 3 + x, y + 3, 20);
            } else {
                graphics.drawImage(image, 3 + x, y + 3, 20);
            }

            graphics.setColor(0);
            // Horizontal edges run from x + 8 to x + 43, and vertical edges from y + 8 to y + 57,
            // leaving the corners to the frame images.
            graphics.drawLine(8 + x, y + 0, 43 + x, y + 0);
            graphics.drawLine(8 + x, y + 6 + 60 - 1, 43 + x, y + 6 + 60 - 1);
            graphics.drawLine(0 + x, y + 8, 0 + x, y + 6 + 60 - 9);
            graphics.drawLine(51 + x, y + 8, 51 + x, y + 6 + 60 - 9);
            graphics.setColor(16379291);
            graphics.drawLine(8 + x, y + 1, 43 + x, y + 1);
            graphics.drawLine(8 + x, y + 6 + 60 - 2, 43 + x, y + 6 + 60 - 2);
            graphics.drawLine(1 + x, y + 8, 1 + x, y + 6 + 60 - 9);
            graphics.drawLine(50 + x, y + 8, 50 + x, y + 6 + 60 - 9);
            graphics.setColor(6625793);
            graphics.drawLine(8 + x, y + 2, 43 + x, y + 2);
            graphics.drawLine(8 + x, y + 6 + 60 - 3, 43 + x, y + 6 + 60 - 3);
            graphics.drawLine(2 + x, y + 8, 2 + x, y + 6 + 60 - 9);
            graphics.drawLine(49 + x, y + 8, 49 + x, y + 6 + 60 - 9);
            graphics.setColor(1770866);
            graphics.drawLine(8 + x, y + 6 + 60, 43 + x, y + 6 + 60);
            graphics.drawLine(8 + x, y + 6 + 60 + 1, 43 + x, y + 6 + 60 + 1);
            graphics.setColor(16753718);
            graphics.drawLine(8 + x, y + 6 + 60 + 2, 43 + x, y + 6 + 60 + 2);
            graphics.setColor(0);
            graphics.drawLine(8 + x, y + 6 + 60 + 3, 43 + x, y + 6 + 60 + 3);
            graphics.drawImage(ResourceLoader.loadImage("r/role_s_b.hf"), 26 + x, y + 6 + 60, 24);
            graphics.drawRegion(ResourceLoader.loadImage("r/role_s_b.hf"), 0, 0, ResourceLoader.loadImage("r/role_s_b.hf").getWidth(), ResourceLoader.loadImage("r/role_s_b.hf").getHeight(), 2, 26 + x, y + 6 + 60, 20);
            graphics.drawImage(Window.roleEnemyImage, 0 + x, y + 6 + 60 - 4, 20);
            graphics.drawRegion(Window.roleEnemyImage, 0, 0, Window.roleEnemyImage.getWidth(), Window.roleEnemyImage.getHeight(), 2, 52 + x, y + 6 + 60 - 4, 24);
            graphics.drawImage(Window.roleRangedImage, 0 + x, y + 0, 20);
            graphics.drawRegion(Window.roleRangedImage, 0, 0, Window.roleRangedImage.getWidth(), Window.roleRangedImage.getHeight(), 2, 52 + x, y + 0, 24);
            graphics.drawRegion(Window.roleRangedImage, 0, 0, Window.roleRangedImage.getWidth(), Window.roleRangedImage.getHeight(), 1, 0 + x, y + 6 + 60, 36);
            graphics.drawRegion(Window.roleRangedImage, 0, 0, Window.roleRangedImage.getWidth(), Window.roleRangedImage.getHeight(), 3, 52 + x, y + 6 + 60, 40);
            graphics.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 2, -1 + x, y + 7, 20);
            graphics.drawImage(Window.frameCornerImage, 53 + x, y + 7, 24);
        } else {
            // Unselected slot: the same geometry as the selected branch with darker colours.
            Image frame = ResourceLoader.loadImage(normalFramePath);
            graphics.drawImage(frame, x + 3, y + 3, 20);
            graphics.drawRegion(frame, 0, 0, frame.getWidth(), frame.getHeight(), 2, x + 49, y + 3, 24);
            graphics.drawRegion(frame, 0, 0, frame.getWidth(), frame.getHeight(), 1, x + 3, y + 3 + 60, 36);
            graphics.drawRegion(frame, 0, 0, frame.getWidth(), frame.getHeight(), 3, x + 49, y + 3 + 60, 40);
            if(image == null) {
                graphics.drawImage(this.defaultHead, 3 + x, y + 3, 20);
            } else {
                graphics.drawImage(image, x + 3, y + 3, 20);
            }

            graphics.setColor(0);
            graphics.drawLine(8 + x, y + 0, 43 + x, y + 0);
            graphics.drawLine(8 + x, y + 6 + 60 - 1, 43 + x, y + 6 + 60 - 1);
            graphics.drawLine(0 + x, y + 8, 0 + x, y + 6 + 60 - 9);
            graphics.drawLine(51 + x, y + 8, 51 + x, y + 6 + 60 - 9);
            graphics.setColor(9850116);
            graphics.drawLine(8 + x, y + 1, 43 + x, y + 1);
            graphics.drawLine(8 + x, y + 6 + 60 - 2, 43 + x, y + 6 + 60 - 2);
            graphics.drawLine(1 + x, y + 8, 1 + x, y + 6 + 60 - 9);
            graphics.drawLine(50 + x, y + 8, 50 + x, y + 6 + 60 - 9);
            graphics.setColor(3866624);
            graphics.drawLine(8 + x, y + 2, 43 + x, y + 2);
            graphics.drawLine(8 + x, y + 6 + 60 - 3, 43 + x, y + 6 + 60 - 3);
            graphics.drawLine(2 + x, y + 8, 2 + x, y + 6 + 60 - 9);
            graphics.drawLine(49 + x, y + 8, 49 + x, y + 6 + 60 - 9);
            graphics.setColor(4136724);
            graphics.drawLine(8 + x, y + 6 + 60, 43 + x, y + 6 + 60);
            graphics.setColor(0);
            graphics.drawLine(8 + x, y + 6 + 60 + 1, 43 + x, y + 6 + 60 + 1);
            graphics.setColor(7880196);
            graphics.drawLine(8 + x, y + 6 + 60 + 2, 43 + x, y + 6 + 60 + 2);
            graphics.setColor(0);
            graphics.drawLine(8 + x, y + 6 + 60 + 3, 43 + x, y + 6 + 60 + 3);
            graphics.drawImage(Window.roleEnemyDeadImage, 0 + x, y + 6 + 60 - 4, 20);
            graphics.drawRegion(Window.roleEnemyDeadImage, 0, 0, Window.roleEnemyDeadImage.getWidth(), Window.roleEnemyDeadImage.getHeight(), 2, 52 + x, y + 6 + 60 - 4, 24);
            graphics.drawImage(Window.roleRangedDeadImage, 0 + x, y + 0, 20);
            graphics.drawRegion(Window.roleRangedDeadImage, 0, 0, Window.roleRangedDeadImage.getWidth(), Window.roleRangedDeadImage.getHeight(), 2, 52 + x, y + 0, 24);
            graphics.drawRegion(Window.roleRangedDeadImage, 0, 0, Window.roleRangedDeadImage.getWidth(), Window.roleRangedDeadImage.getHeight(), 1, 0 + x, y + 6 + 60, 36);
            graphics.drawRegion(Window.roleRangedDeadImage, 0, 0, Window.roleRangedDeadImage.getWidth(), Window.roleRangedDeadImage.getHeight(), 3, 52 + x, y + 6 + 60, 40);
            graphics.drawImage(Window.roleKnightDeadImage, -1 + x, y + 7, 20);
            graphics.drawRegion(Window.roleKnightDeadImage, 0, 0, Window.roleKnightDeadImage.getWidth(), Window.roleKnightDeadImage.getHeight(), 2, 53 + x, y + 7, 24);
        }

    }

    /**
     * Each call during a slide advances one step and ends the slide once the next step would pass
     * the screen width. With itemSpacing 60 and width 240, steps 1 to 3 continue (4 * 60 = 240 is
     * not greater), and at step 4 the check 5 * 60 = 300 resets all three fields.
     */
    public void setOffset(int value) {
        if(this.scrolling) {
            ++this.scrollStep;
            if((this.scrollStep + 1) * this.itemSpacing > Window.getScreenWidth()) {
                this.scrolling = false;
                this.scrollStep = 0;
                this.scrollDirection = 0;
            }
        }

    }

    /**
     * The right soft key goes to the superclass. Game actions 8, 2 and 5 are the MIDP Canvas FIRE,
     * LEFT and RIGHT constants.
     */
    public void handlePointer(int keyCode, int gameAction) {
        if(keyCode == Window.getSoftKeyRight()) {
            super.handlePointer(keyCode, gameAction);
        } else if(gameAction == 8) {
            Window.manager.showDialog(new DialogWindow("\u786e\u5b9a\u66f4\u6362\u4e3a\u8fd9\u4e2a\u5934\u50cf\u4e48\uff1f", 19, this));
        } else if(gameAction == 2) {
            // Stepping left past slot 0 lands on slot 2 of the previous page and starts a leftward
            // slide.
            --this.selectedIndex;
            if(this.selectedIndex < 0) {
                this.selectedIndex = 2;
                this.scrollDirection = -1;
                this.scrolling = true;
                this.prevPageStart = this.pageStart;
                // Wraps to the last full page. With 7 names, going left from 0 gives -3 and then
                // 4, so pages overlap when the count is not a multiple of three.
                this.pageStart -= 3;
                if(this.pageStart < 0) {
                    this.pageStart = this.avatarNames.length - 3;
                }

                // Request only the heads of the new page that are not cached yet
                StringBuffer buffer = new StringBuffer();

                // Only heads missing from imageCache are requested, so revisiting a page sends
                // nothing.
                for(int i = 0; i < 3; ++i) {
                    if(this.imageCache.get(this.avatarNames[i + this.pageStart]) == null) {
                        buffer.append(this.avatarNames[i + this.pageStart]);
                        buffer.append(",");
                    }
                }

                this.requestHeads(buffer.toString());
            }
        } else if(gameAction == 5) {
            ++this.selectedIndex;
            // Stepping right past slot 2 lands on slot 0 of the next page.
            if(this.selectedIndex > 2) {
                this.selectedIndex = 0;
                this.scrollDirection = 1;
                this.scrolling = true;
                this.prevPageStart = this.pageStart;
                // With 7 names: 0 goes to 3; 3 goes to 6, which is above 4, so it is clamped to 4;
                // 4 goes to 7, which is at least 7, so it wraps to 0.
                this.pageStart += 3;
                if(this.pageStart >= this.avatarNames.length) {
                    this.pageStart = 0;
                } else if(this.pageStart > this.avatarNames.length - 3) {
                    this.pageStart = this.avatarNames.length - 3;
                }

                StringBuffer buffer = new StringBuffer();

                for(int i = 0; i < 3; ++i) {
                    if(this.imageCache.get(this.avatarNames[i + this.pageStart]) == null) {
                        buffer.append(this.avatarNames[i + this.pageStart]);
                        buffer.append(",");
                    }
                }

                this.requestHeads(buffer.toString());
            }
        }

    }

    /**
     * Handles the two replies: 502 carries the name list and 503 carries head images; a null
     * payload opens an error dialog of type 11.
     */
    public void onMessage(int type, Object data) {
        StringBuffer buffer;
        if(type == 502) {
            if(data == null) {
                Window.manager.showDialog(new DialogWindow("\u65e0\u53ef\u9009\u5934\u50cf\u5217\u8868", 11, this));
            } else {
                // Reading the first page expects at least three names.
                this.avatarNames = (String[])data;
                Window.manager.closeDialog();
                buffer = new StringBuffer();

                // The first page is requested without consulting the cache.
                for(int i = 0; i < 3; ++i) {
                    buffer.append(this.avatarNames[i]);
                    buffer.append(",");
                }

                this.requestHeads(buffer.toString());
            }
        } else if(type == 503) {
            if(data == null) {
                Window.manager.showDialog(new DialogWindow("\u65e0\u5bf9\u5e94\u7684\u5934\u50cf", 11, this));
            } else {
                String[] entries = (String[])data;

                // Each entry holds a head name and its encoded image data
                for(int i = 0; i < entries.length; ++i) {
                    // Each entry must split into exactly a name and non-empty image text; anything
                    // else is skipped without error.
                    String[] parts = TextHelper.splitString(entries[i], "`B2@");
                    if(parts != null && parts.length == 2 && !parts[1].equals("")) {
                        String name = parts[0];
                        byte[] bytes = Codec.decode(parts[1]);
                        // The image text is decoded by Codec into bytes that Image.createImage
                        // parses; a repeated name replaces the earlier image.
                        this.imageCache.put(name, Image.createImage(bytes, 0, bytes.length));
                    }
                }

                // The waiting dialog closes only after all entries are processed; the cached
                // images appear on the next paint.
                Window.manager.closeDialog();
            }
        }

    }

    /**
     * Only dialog 19, the confirmation from the fire action, is handled here.
     */
    public void onDialogResult(int dialogId, int result) {
        if(dialogId == 19) {
            if(result == Window.getSoftKeyLeft()) {
                Window.manager.showDialog(new DialogWindow("\u66f4\u6539\u5934\u50cf\u4e2d\uff0c\u8bf7\u7a0d\u5019", 1, this));
                // The chosen name is taken from the absolute index pageStart + selectedIndex.
                GameScreen.getNetwork().send(504, this.avatarNames[this.pageStart + this.selectedIndex]);
                // The parent panel is pushed right after sending, without waiting for a reply in
                // this code.
                Window.manager.pushPanel(this.parent);
            } else if(result == Window.getSoftKeyRight()) {
                Window.manager.closeDialog();
            }
        }

    }

    public void onDialogEvent(int id, int value, Object data) {
    }
}
