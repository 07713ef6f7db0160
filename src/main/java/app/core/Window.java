/*
 * Base for every on-screen panel, holding static state that all windows share: screen size and
 * layout metrics, soft-key codes, the ScreenManager, EventListener and Callback set by init, and
 * the skin images loaded by loadImages. setScreenSize, init and loadImages must run before windows
 * are built or painted, because subclasses read these statics in field initialisers and paint
 * code. Each instance keeps a parent link, a depth and three optional soft-key labels that paint
 * draws in a bar at the bottom. Subclasses supply paintContent, pointer handling and per-frame
 * offset updates.
 */
package app.core;

import app.game.Callback;
import app.util.ResourceLoader;
import app.util.TextHelper;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Window {

    /**
     * Set by setScreenSize; all layout code reads them through the static getters.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static int softKeyLeft;
    private static int softKeyRight;

    /**
     * Shared collaborators, set by init for all windows.
     */
    protected static EventListener stage;
    protected static ScreenManager manager;
    protected static Callback resources;
    /**
     * Layer value read through getDepth; the LAYER constants step by 100 from 100 to 400.
     */
    protected int depth;
    public static final int LAYER_LOW = 0x64;
    public static final int LAYER_MID = 0xc8;
    public static final int LAYER_HIGH = 0x12c;
    public static final int LAYER_TOP = 0x190;
    protected Window parent;
    /**
     * Cached width x height text rebuilt by setScreenSize, e.g. 240x320.
     */
    private static String screenSize;
    public static int textOffset;
    public static int barHeight;

    public static int lineHeight;
    public static int itemSize;
    public static int gapY;
    public static int gapX;
    /**
     * Soft-key captions; a null label is not drawn, and when all three are null the whole bar is
     * skipped.
     */
    private String leftLabel;
    private String rightLabel;
    private String centerLabel;
    protected static Image roundTabImage;
    protected static Image roleEnemyImage;
    protected static Image roleRangedImage;
    protected static Image frameCornerImage;
    protected static Image roleEnemyDeadImage;
    protected static Image roleRangedDeadImage;
    protected static Image roleKnightDeadImage;
    protected static Image alertFrameImage;
    protected static Image dialogCornerImage;
    protected static Image dialogFrameImage;
    protected static Image titleSeparatorImage;
    protected static Image titleTopJImage;
    protected static Image titleBottomCImage;
    protected static Image titleTopCImage;
    protected static Image chatImage;
    protected static Image noticeImage;
    protected static Image llvImage;
    protected static Image lrImage;
    protected static Image lcImage;
    protected static Image hmkImage;
    protected static Image hmpImage;
    protected static Image blueLineImage;
    protected static Image keybImage;
    protected static Image pImage;
    protected static Image t0Image;
    protected static Image t1Image;
    protected static Image t2Image;

    public Window(Window parent) {
        this.parent = parent;
    }

    /**
     * Stores the collaborators in statics, so the last call applies to every window.
     */
    public static void init(ScreenManager screenManager, EventListener menu, Callback mapCanvas) {
        manager = screenManager;
        stage = menu;
        resources = mapCanvas;
    }

    /**
     * Also resets the fixed layout metrics. barHeight is one font line plus 11 pixels: with a
     * 16-pixel font it is 2 + 16 + 8 + 1 + 0 = 27.
     */
    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        screenSize = new StringBuffer().append(String.valueOf(screenWidth)).append("x")
                .append(String.valueOf(screenHeight)).toString();
        textOffset = 0;
        lineHeight = 0x16;
        itemSize = 0x16;
        gapX = 0x04;
        gapY = 0x04;
        barHeight = (0x02 + TextHelper.fontHeight) + 0x08 + 0x01 + textOffset * 0x02;
    }

    public static String getScreenSize() {
        return screenSize;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Picks soft-key codes from the microedition.platform property: names starting with the
     * checked prefix use -21 and -22, all others -6 and -7. When the property is absent the codes
     * keep their previous values, which are zero until set.
     */
    public static void detectSoftKeys() {
        String model = null;
        String mn = System.getProperty("microedition.platform");
        if (model != null || mn == null) {
            return;
        }
        if (mn.startsWith("Moto")) {
            softKeyLeft = -21;
            softKeyRight = -22;
        } else {
            softKeyLeft = -6;
            softKeyRight = -7;
        }
    }

    public static int getSoftKeyLeft() {
        return softKeyLeft;
    }

    public static int getSoftKeyRight() {
        return softKeyRight;
    }

    public final int getDepth() {
        return depth;
    }

    public Window getParent() {
        return parent;
    }

    public String getLeftLabel() {
        return leftLabel;
    }

    public String getCenterLabel() {
        return centerLabel;
    }

    public String getRightLabel() {
        return rightLabel;
    }

    public void setLeftLabel(String s) {
        leftLabel = s;
    }

    public void setCenterLabel(String s) {
        centerLabel = s;
    }

    public void setRightLabel(String s) {
        rightLabel = s;
    }

    /**
     * The bar image is stamped at every x across the screen, its top barHeight + 10 pixels above
     * the bottom edge. When barHeight exceeds 25, a copy rotated 180 degrees is added 35 pixels
     * lower to fill the taller bar. Labels are bottom-anchored 2 pixels above the screen edge, at
     * left, centre and right.
     */
    public void paint(Graphics canvas) {
        canvas.setFont(TextHelper.font);
        if (leftLabel != null || centerLabel != null || rightLabel != null) {
            for (int i = 0x00; i < getScreenWidth(); ++i) {
                canvas.drawImage(keybImage, i, getScreenHeight() - barHeight - 10,
                        0x14);
                if (barHeight > 0x19) {
                    canvas.drawRegion(keybImage, 0x00, 0x00, keybImage.getWidth(),
                            keybImage.getHeight(), 3, i, getScreenHeight()
                                    - barHeight - 10 + 0x23, 0x14);
                }
            }
        }
        if (leftLabel != null) {
            canvas.setColor(0xfff9b6);
            canvas.drawString(leftLabel, 3, getScreenHeight() - 2 - textOffset,
                    0x24);
        }
        if (centerLabel != null) {
            canvas.setColor(0xfff9b6);
            canvas.drawString(centerLabel, (getScreenWidth() / 2),
                    getScreenHeight() - 2 - textOffset, 0x21);
        }
        if (rightLabel != null) {
            canvas.setColor(0xfff9b6);
            canvas.drawString(rightLabel, getScreenWidth() - 3, getScreenHeight()
                            - 2 - textOffset, 0x28);
        }
    }

    public abstract void paintContent(Graphics graphics);

    public void onKeyReleased(int keyCode) {
    }

    public abstract void handlePointer(int x, int y);

    public abstract void setOffset(int i);

    /**
     * Closing a window empties ResourceLoader's cache.
     */
    public void close() {
        ResourceLoader.clearCache();
    }

    public void onMessage(int message, Object source) {
    }

    /**
     * Loads every shared skin image into the statics, then requests garbage collection; it must
     * run before any paint that uses them, such as the soft-key bar and the dialog frame.
     */
    public static void loadImages() {
        roundTabImage = ResourceLoader.loadImage("r/rt.hf");
        roleEnemyImage = ResourceLoader.loadImage("r/role_e.hf");
        roleRangedImage = ResourceLoader.loadImage("r/role_r.hf");
        frameCornerImage = ResourceLoader.loadImage("r/alert_c1.hf");
        roleEnemyDeadImage = ResourceLoader.loadImage("r/role_e_un.hf");
        roleRangedDeadImage = ResourceLoader.loadImage("r/role_r_un.hf");
        roleKnightDeadImage = ResourceLoader.loadImage("r/role_k_un.hf");
        alertFrameImage = ResourceLoader.loadImage("r/alert_c.hf");
        dialogCornerImage = ResourceLoader.loadImage("r/dialog_c1.hf");
        dialogFrameImage = ResourceLoader.loadImage("r/dialog_c.hf");
        titleSeparatorImage = ResourceLoader.loadImage("r/t_s.hf");
        titleTopJImage = ResourceLoader.loadImage("r/t_t_j.hf");
        titleBottomCImage = ResourceLoader.loadImage("r/t_b_c.hf");
        titleTopCImage = ResourceLoader.loadImage("r/t_t_c.hf");
        chatImage = ResourceLoader.loadImage("r/chat.hf");
        noticeImage = ResourceLoader.loadImage("r/notice.hf");
        llvImage = ResourceLoader.loadImage("r/llv.hf");
        lrImage = ResourceLoader.loadImage("r/lr.hf");
        lcImage = ResourceLoader.loadImage("r/lc.hf");
        hmkImage = ResourceLoader.loadImage("r/hmk.hf");
        hmpImage = ResourceLoader.loadImage("r/hmp.hf");
        blueLineImage = ResourceLoader.loadImage("r/blue_line.hf");
        keybImage = ResourceLoader.loadImage("r/keyb.hf");
        pImage = ResourceLoader.loadImage("r/p.hf");
        t0Image = ResourceLoader.loadImage("r/t0.hf");
        t1Image = ResourceLoader.loadImage("r/t1.hf");
        t2Image = ResourceLoader.loadImage("r/t2.hf");
        System.gc();
    }
}
