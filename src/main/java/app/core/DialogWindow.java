/*
 * A modal message box drawn over a tiled background. Each constructor picks soft-key labels, icon
 * and layout from a type code, wraps the text into a RichTextBlock, and sizes the box and centres
 * it vertically. paintContent draws the framed body (text alone, or an icon beside text) and then
 * the inherited soft-key bar. A separate curtain type instead draws two black bars that setOffset
 * grows each frame. Key input goes straight to the ActionListener2 together with the dialog's
 * type, timed types are polled through checkTimeout, and the battle variant refreshes its
 * durability line on message 6075.
 */
package app.core;

import app.text.RichTextBlock;
import game.sprite.BuildingSprite;
import game.sprite.Sprite;

import javax.microedition.lcdui.Graphics;

import app.util.ResourceLoader;
import app.util.TextHelper;

public class DialogWindow extends Window {

    /**
     * Receives every handlePointer call; set once at construction.
     */
    private ActionListener2 listener;

    /**
     * Type code that decides the soft-key labels, whether an icon is used, and which paint branch
     * runs.
     */
    protected int type;
    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_CANCEL = 1;
    public static final int TYPE_CANCEL_ALT = 12;
    public static final int TYPE_OK_ONLY = 9;
    public static final int TYPE_OK = 10;
    public static final int TYPE_ANY_KEY = 11;
    public static final int TYPE_TIMED_3S = 25;
    public static final int TYPE_TIMED_6S = 27;
    public static final int TYPE_TIMED_80S = 28;
    public static final int TYPE_OK_CANCEL_A = 19;
    public static final int TYPE_OK_CANCEL_B = 20;
    public static final int TYPE_UNUSED = 23;
    public static final int TYPE_GO_NOW = 71;
    public static final int TYPE_DETAIL = 72;
    public static final int TYPE_VIEW_NOW = 73;
    public static final int TYPE_CANCEL_UPDATE = 80;
    public static final int TYPE_UPDATE_NOW = 81;
    public static final int TYPE_BATTLE_INFO = 100;
    public static final int TYPE_OK_CANCEL = 2;
    public static final int TYPE_CURTAIN = 26;

    /**
     * Horizontal inset of the box from each screen edge; width2 is the screen width minus this on
     * both sides, e.g. 240 - 24 = 216.
     */
    protected int margin = 12;
    protected int innerPad = 10;
    protected int textPad = 10;
    /**
     * Evaluated as each dialog is created, so Window.setScreenSize must already have run; later
     * size changes do not reach dialogs that already exist.
     */
    protected int width2 = getScreenWidth() - margin * 2;
    /**
     * Box height, set by the constructors from the wrapped text height plus padding, and raised to
     * the icon height plus padding when an icon is shown.
     */
    protected int height2;
    protected final int buttonGap = 3;
    protected int bodyTop;
    /**
     * Y of the box, kept at (screen height - height2) / 2 so the box is centred vertically.
     */
    protected int top;
    protected final int borderWidth;
    protected int lastHeight;
    /**
     * Start time and length of the timer read by checkTimeout; only the timed types set them, and
     * every other type leaves both at zero.
     */
    private long startTime;
    private long durationMs;
    protected final int closeSize;
    protected RichTextBlock bodyText;
    protected int tick;
    /**
     * Wrap width for bodyText: width2 minus two inner pads, e.g. 216 - 20 = 196, or narrower when
     * an icon sits left of the text.
     */
    private int textWidth;
    /**
     * 0 draws centred text only; 1 draws an icon on the left with the text beside it.
     */
    private int layoutMode;
    private ActorSprite icon2;
    private int iconAlign;
    /**
     * Building under attack, kept so onMessage can read its durability again.
     */
    private BuildingSprite battle;
    private String durabilityText;
    private long durability;
    private int curtainMax;
    /**
     * Height of each curtain bar; grows by 8 per setOffset call and is capped at curtainMax.
     */
    private int curtainHeight;
    private final int gap;
    private int frames;

    /**
     * Bare constructor: it sets padding, type and listener but no labels, text or height, so
     * bodyText stays null and drawBody draws nothing.
     */
    public DialogWindow(int type, ActionListener2 actionListener) {
        super(null);
        bodyTop = TextHelper.fontHeight + 6;
        borderWidth = 2;
        closeSize = 6;
        textWidth = width2 - innerPad * 2;
        gap = 8;
        this.type = type;
        listener = actionListener;
    }

    /**
     * Adds an actor icon to a text dialog. The text is wrapped again to the narrower width beside
     * the icon, and height2 is corrected by swapping the old text height for the new one, which
     * relies on the delegated constructor always creating bodyText. A null actor leaves the plain
     * dialog as it was.
     */
    public DialogWindow(String result, int message,
                        ActionListener2 actionListener, ActorSprite act) {
        this(result, message, actionListener);
        if (act != null) {
            layoutMode = 1;
            iconAlign = 2;
            icon2 = act;
            textWidth = width2 - innerPad * 3 - icon2.getWidth();
            height2 -= bodyText.getItemHeight();
            bodyText = new RichTextBlock(textWidth, result, 1, false);
            height2 += bodyText.getItemHeight();
            height2 = Math.max(height2, icon2.getHeight() + textPad * 2);
            top = (getScreenHeight() - height2) / 2;
        }
    }

    /**
     * Works like the actor variant, but it loads a sprite from the m/ folder by the given name and
     * always shows it.
     */
    public DialogWindow(String result, int message,
                        ActionListener2 actionListener, String smallS) {
        this(result, message, actionListener);
        layoutMode = 1;
        Sprite spt = new Sprite(0x28, 0x28);
        spt.loadFrames(new StringBuffer("m/").append(smallS).toString(),
                new StringBuffer("m/").append(smallS).toString(), true);
        icon2 = spt;
        iconAlign = 0;
        textWidth = width2 - innerPad * 3 - icon2.getWidth();
        height2 -= bodyText.getItemHeight();
        bodyText = new RichTextBlock(textWidth, result, 1, false);
        height2 += bodyText.getItemHeight();
        height2 = Math.max(height2, icon2.getHeight() + textPad * 2);
        top = (getScreenHeight() - height2) / 2;
    }

    /**
     * Battle notice: delegates with the attack message and TYPE_BATTLE_INFO, which already chooses
     * the icon layout, then swaps in the attack icon. It adds a durability line of the form
     * current/max, with negative durability shown as 0, and grows height2 by one font line to fit
     * it.
     */
    public DialogWindow(BuildingSprite toAtk, ActionListener2 actionListener) {
        this(new StringBuffer().append("正在进攻").append(toAtk.getLabel2())
                .append("中，无法移动。").toString(), TYPE_BATTLE_INFO, actionListener);
        battle = toAtk;
        durability = toAtk.getDurability();
        StringBuffer b = new StringBuffer();
        b.append("耐久");
        b.append((durability > 0x00) ? durability : 0x00);
        b.append("/").append(toAtk.getMaxDurability());
        durabilityText = b.toString();
        layoutMode = 1;
        Sprite spt = new Sprite(0x28, 0x28);
        spt.loadFrames("m/jt_att", "m/jt_att", true);
        icon2 = spt;
        iconAlign = 0;
        textWidth -= innerPad - icon2.getWidth();
        height2 += TextHelper.fontHeight;
        height2 = Math.max(height2, icon2.getHeight() + textPad * 2);
        top = (getScreenHeight() - height2) / 2;
    }

    public DialogWindow(String text, int type,
                        ActionListener2 actionListener) {
        super(null);
        bodyTop = TextHelper.fontHeight + 6;
        borderWidth = 2;
        closeSize = 6;
        textWidth = width2 - innerPad * 2;
        gap = 8;
        this.type = type;
        listener = actionListener;
        // Soft-key labels for each type; the timed types get no labels and start their countdown
        // here instead.
        switch (type) {
            case TYPE_CANCEL_ALT:
            case TYPE_BATTLE_INFO:
            case TYPE_CANCEL:
                super.setRightLabel("取消");
                break;
            case TYPE_OK_CANCEL_A:
            case TYPE_OK_CANCEL_B:
            case TYPE_OK_ONLY:
            case TYPE_OK_CANCEL:
                super.setLeftLabel("确定");
                super.setRightLabel("取消");
                break;
            case TYPE_OK:
                super.setLeftLabel("确定");
                break;
            case TYPE_TIMED_3S:
                durationMs = 3000;
                startTime = System.currentTimeMillis();
                break;
            case TYPE_TIMED_6S:
                durationMs = 6000;
                startTime = System.currentTimeMillis();
                break;
            case TYPE_TIMED_80S:
                durationMs = 80000;
                startTime = System.currentTimeMillis();
                break;
            case TYPE_GO_NOW:
                super.setLeftLabel("立即前往");
                super.setRightLabel("返回");
                break;
            case TYPE_DETAIL:
                super.setLeftLabel("详情");
                super.setRightLabel("返回");
                break;
            case TYPE_VIEW_NOW:
                super.setLeftLabel("立即查看");
                super.setRightLabel("返回");
                break;
            case TYPE_CANCEL_UPDATE:
                super.setRightLabel("取消");
                // falls through to also set the update label
            case TYPE_UPDATE_NOW:
                super.setLeftLabel("立即更新");
                break;
        }
        // The four types without a confirm button show a generic icon beside the text; every other
        // type shows wrapped text alone.
        if (type != TYPE_EMPTY
                && type != TYPE_CANCEL
                && type != TYPE_CANCEL_ALT
                && type != TYPE_BATTLE_INFO) {
            bodyText = new RichTextBlock(textWidth, text, 1, false);
            // Any-key dialogs reserve one more pad plus a font line at the bottom for the hint
            // drawn in paintContent.
            if (type == TYPE_ANY_KEY) {
                height2 = bodyText.getItemHeight() + textPad * 2 + textPad
                        + TextHelper.fontHeight;
            } else {
                height2 = bodyText.getItemHeight() + textPad * 2;
            }
        } else {
            layoutMode = 1;
            Sprite spt = new Sprite(0x28, 0x28);
            spt.loadFrames("m/a_n", "m/a_n", true);
            icon2 = spt;
            iconAlign = 0;
            // Narrows the wrap width by one pad and the icon width to make room for the icon.
            textWidth -= innerPad + icon2.getWidth();
            bodyText = new RichTextBlock(textWidth, text, 1, false);
            // Tall enough for the taller of text and icon, with a pad above and below.
            height2 = Math.max(bodyText.getItemHeight() + textPad * 2, icon2.getHeight()+ textPad * 2);
        }
        top = (getScreenHeight() - height2) / 2;
    }

    public DialogWindow(ActionListener2 actionListener) {
        super(null);
        bodyTop = TextHelper.fontHeight + 6;
        borderWidth = 2;
        closeSize = 6;
        textWidth = width2 - innerPad * 2;
        gap = 8;
        type = TYPE_CURTAIN;
        listener = actionListener;
        // No text or box here: the bars close in until a centred band as tall as the screen is
        // wide remains. A 240x320 screen gives (320 - 240) / 2 = 40, which is reached after 5
        // setOffset calls.
        curtainMax = (getScreenHeight() - getScreenWidth()) / 2;
    }

    /**
     * Returns 2 once more than durationMs has passed since the constructor started the timer, else
     * 0. For untimed types both fields are zero, so any positive clock reading gives 2.
     */
    public int checkTimeout() {
        if (System.currentTimeMillis() - startTime > durationMs) {
            return 2;
        }
        return 0;
    }

    public void paintContent(Graphics canvas) {
        // The curtain draws over whatever lies beneath it, so it skips the tiled background.
        if (type != TYPE_CURTAIN)
            ResourceLoader.drawTiled(canvas, 0, 0, getScreenWidth(),getScreenHeight(), "back_b");
        canvas.setFont(TextHelper.font);
        canvas.setColor(0xffffff);
        // Every listed type shares one body painter; unlisted codes such as TYPE_UNUSED get only
        // the background and the soft-key bar.
        switch (type) {
            case TYPE_EMPTY:
            case TYPE_CANCEL:
            case TYPE_OK_CANCEL:
            case TYPE_OK_ONLY:
            case TYPE_OK:
            case TYPE_ANY_KEY:
            case TYPE_CANCEL_ALT:
            case TYPE_OK_CANCEL_A:
            case TYPE_OK_CANCEL_B:
            case TYPE_TIMED_3S:
            case TYPE_TIMED_6S:
            case TYPE_TIMED_80S:
            case TYPE_GO_NOW:
            case TYPE_DETAIL:
            case TYPE_VIEW_NOW:
            case TYPE_CANCEL_UPDATE:
            case TYPE_UPDATE_NOW:
            case TYPE_BATTLE_INFO:
                drawBody(canvas);
                if (type == TYPE_ANY_KEY) {
                    canvas.setColor(0xd2d200);
                    // Anchor 17 is TOP|HCENTER, which centres the hint inside the space reserved
                    // at the bottom of the box.
                    canvas.drawString("<任意键返回>", getScreenWidth() / 2, top + height2 - TextHelper.fontHeight - textPad, 17);
                }
                break;

            case TYPE_CURTAIN:
                canvas.setColor(0x00);
                // Top bar and a matching bottom bar, each curtainHeight tall.
                canvas.fillRect(0, 0, getScreenWidth(), curtainHeight);
                canvas.fillRect(0, getScreenHeight() - curtainHeight, getScreenWidth(), curtainHeight);
                break;

            default:
                break;
        }
        // The soft-key bar and its labels are drawn last so they sit over the dialog.
        super.paint(canvas);
    }

    /**
     * Returns early for dialogs without text, such as those made by the bare constructor.
     */
    private void drawBody(Graphics canvas) {
        if (bodyText == null) {
            return;
        }
        drawFrame(canvas);
        switch (layoutMode) {
            case 0:
                // Centres the text block horizontally by its widest wrapped line and starts it one
                // pad below the box top.
                bodyText.paint(canvas, (getScreenWidth() - bodyText.getMaxLineWidth()) / 2,
                        top + textPad, false);
                break;
            case 1:
                // The icon is drawn at a fixed x inside the box and advanced one frame on each
                // paint, so its animation runs at the repaint rate.
                icon2.drawFrames(canvas, margin + innerPad + 15, top + (height2 + 0x28) / 2, iconAlign);
                icon2.advanceFrame();
                // The text starts at a fixed x to the right of the icon and is centred vertically
                // in the box.
                bodyText.paint(canvas, margin + innerPad * 2 + 30, top + (height2 - bodyText.getItemHeight()) / 0x02, false);
                if (type == TYPE_BATTLE_INFO && durabilityText != null) {
                    canvas.setColor(0xffff00);
                    // Anchor 0x14 is TOP|LEFT, so the durability line starts at the box midpoint
                    // plus half the text height, just below the centred text.
                    canvas.drawString(durabilityText, margin + innerPad * 2 + 30, top + (height2 + bodyText.getItemHeight()) / 0x02, 0x14);
                }
                break;
        }
    }

    /**
     * Draws the tiled fill, then four nested one-pixel rectangles stepping inward in different
     * colours, then the corner ornaments. Each step shrinks the drawRect size by 2 because
     * drawRect covers width + 1 pixels.
     */
    protected final void drawFrame(Graphics canvas) {
        ResourceLoader.drawTiled(canvas, margin, top, width2, height2, "back_l");
        canvas.setColor(0x701808);
        canvas.drawRect(margin, top, width2 - 0x01, height2 - 0x01);
        canvas.setColor(0xf8e868);
        canvas.drawRect(margin + 1, top + 1, width2 - 0x03, height2 - 0x03);
        canvas.setColor(0x882820);
        canvas.drawRect(margin + 2, top + 2, width2 - 0x05, height2 - 0x05);
        canvas.setColor(0xa2623b);
        canvas.drawRect(margin + 3, top + 3, width2 - 0x07, height2 - 0x07);
        // The edge ornament is placed eight times using MIDP Sprite transform codes, two pieces
        // per corner, each 13 pixels in from the corner along one edge.
        canvas.drawRegion(frameCornerImage, 0x00, 0x00, frameCornerImage.getWidth(), frameCornerImage.getHeight(), 1, margin - 0x01, top + height2 - 0x0d, 0x24);
        canvas.drawRegion(frameCornerImage, 0x00, 0x00, frameCornerImage.getWidth(), frameCornerImage.getHeight(), 6, margin + 0x0d, top + height2 + 0x01, 0x24);
        canvas.drawRegion(frameCornerImage, 0x00, 0x00, frameCornerImage.getWidth(), frameCornerImage.getHeight(), 3, margin + width2 + 0x01, top + height2 - 0x0d, 0x28);
        canvas.drawRegion(frameCornerImage, 0x00, 0x00, frameCornerImage.getWidth(), frameCornerImage.getHeight(), 7, margin + width2 - 0x0d, top + height2 + 0x01, 0x28);
        canvas.drawImage(frameCornerImage, margin - 0x01, top + 0x0d, 0x14);
        canvas.drawRegion(frameCornerImage, 0x00, 0x00, frameCornerImage.getWidth(), frameCornerImage.getHeight(), 4, margin + 0x0d, top - 0x01, 0x14);
        canvas.drawRegion(frameCornerImage, 0x00, 0x00, frameCornerImage.getWidth(), frameCornerImage.getHeight(), 5, margin + width2 - 0x0d, top - 0x01, 0x18);
        canvas.drawRegion(frameCornerImage, 0x00, 0x00, frameCornerImage.getWidth(), frameCornerImage.getHeight(), 2, margin + width2 + 0x01, top + 0x0d, 0x18);
        // The corner image is drawn unchanged at top-left, mirrored at top-right, flipped
        // vertically at bottom-left and rotated 180 degrees at bottom-right, each with an anchor
        // matching its corner.
        canvas.drawImage(alertFrameImage, margin, top, 0x14);
        canvas.drawRegion(alertFrameImage, 0x00, 0x00, alertFrameImage.getWidth(), alertFrameImage.getHeight(), 2, margin + width2, top, 0x18);
        canvas.drawRegion(alertFrameImage, 0x00, 0x00, alertFrameImage.getWidth(), alertFrameImage.getHeight(), 1, margin, top + height2, 0x24);
        canvas.drawRegion(alertFrameImage, 0x00, 0x00, alertFrameImage.getWidth(), alertFrameImage.getHeight(), 3, margin + width2, top + height2, 0x28);
    }

    /**
     * Passes the first argument to the listener as the result, along with the dialog type; the
     * second argument is not used and the dialog does not close itself.
     */
    public void handlePointer(int key, int status) {
        listener.onDialogResult(type, key);
    }

    public int getType() {
        return type;
    }

    /**
     * Called once per frame; only the curtain type changes here, its bars growing 8 pixels per
     * call and clamped at curtainMax.
     */
    public void setOffset(int offsetY) {
        ++frames;
        if (type == TYPE_CURTAIN) {
            curtainHeight += 8;
            if (curtainHeight >= curtainMax)
                curtainHeight = curtainMax;
        }
    }

    /**
     * Message 6075 rebuilds the durability line from the building's current values; other
     * messages, and dialogs without a building, leave it unchanged.
     */
    public void onMessage(int what, Object obj) {
        switch (what) {
            case 6075:
                if (battle == null) {
                    return;
                }
                durability = battle.getDurability();
                StringBuffer b = new StringBuffer();
                b.append("耐久");
                b.append((durability > 0x00) ? durability : 0x00);
                b.append("/").append(battle.getMaxDurability());
                durabilityText = b.toString();
                break;
        }
    }
}
