/*
 * Draws an inventory-style grid of cells and the widgets around it: row numbers, a blinking cursor
 * frame, per-cell icons with cost numbers and yellow tick bars, a scroll bar, and a weight and
 * two-currency readout. A floating tip panel with a pointer arrow is also drawn here. drawGrid
 * reads list entries as different model types depending on its mode argument, and it reads an
 * optional selection array. showTipAt lays out the tip panel and the arrow once and stores them in
 * fields, paintTip redraws from those fields each frame, and hideTip clears them. blinkTick is
 * shared by the grid cursor and the tip overlay, and paintTip and setOffset advance it.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.core.Window;
import app.game.GameScreen;
import app.model.FlagSet;
import app.model.PlayerStats;
import app.model.Unit;
import game.sprite.CharacterRole;
import app.text.RichTextBlock;
import app.util.ArrayMap;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;

/**
 * A ListScreen whose cells have a fixed size with fixed gaps between them, so a cell in column j
 * and row i always starts at x + (cellWidth + cellGapX) * j and y + (cellHeight + cellGapY) * i.
 */
public class InventoryGrid extends ListScreen {

    /**
     * Mode values for drawGrid's mode argument; each one selects the type that list entries are
     * cast to (Unit, Unit or PlayerStats, CharacterRole, PlayerStats, FlagSet in this order).
     */
    public final static int MODE_NONE = 0;

    public final static int MODE_ITEM = 1;

    public final static int MODE_ATTACH = 2;

    public final static int MODE_STACK = 3;

    public final static int MODE_EXTRA = 4;

    /**
     * Cell size and gaps in pixels, set once by the constructor; the grid layout and showTip's
     * anchor size both depend on them.
     */
    protected int cellWidth;

    protected int cellHeight;

    protected int cellGapX;

    protected int cellGapY;

    protected int textColumns = 9;

    /**
     * Per-entry flags indexed like the list (row * spanRow + column); a false entry gets the "un"
     * overlay in item and stack modes, so the array must be at least as long as the list when it
     * is set, and null disables the overlay.
     */
    private boolean[] selection;

    /**
     * Animation counter for both blinking effects; a frame is lit when blinkTick % 6 is 3, 4 or 5,
     * so the blink is half on and half off over each six ticks.
     */
    private int blinkTick = 0;

    protected int rowHeight = 22;

    /**
     * Width of one count-bar column and also the horizontal shift of each icon, so the icon starts
     * just right of the bar.
     */
    int iconInset = 2;

    /**
     * Horizontal space between the first and second count-bar columns.
     */
    int barGap = 1;

    /**
     * When true, paintTip flashes the "back_b" tile over the tip panel in step with blinkTick.
     */
    private boolean showCursor;

    /**
     * Tip panel size, computed by showTipAt from the measured text plus padding.
     */
    private int panelWidth;

    private int panelHeight;

    private int panelPadding = 2;

    private int arrowSize = 8;

    /**
     * Top-left corner of the tip panel, computed by showTipAt and only read while tipText is
     * non-null.
     */
    private int panelX;

    private int panelY;

    /**
     * Pointer triangle as three x,y pairs: indices 0 and 1 are the tip at the anchor, and indices
     * 2 to 5 are the base corners on the panel edge; it is null after hideTip.
     */
    private int[] arrowPoints;

    /**
     * Laid-out tip text; null means no tip is shown, and paintTip checks this before it touches
     * arrowPoints.
     */
    private RichTextBlock tipText;

    /**
     * Stores the cell geometry, then passes layout mode 16 to ListScreen.
     */
    public InventoryGrid(Window parent, String title, String footer,
                         int cellWidth, int cellHeight, int cellGapX, int cellGapY) {
        super(parent, title, footer);
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.cellGapX = cellGapX;
        this.cellGapY = cellGapY;
        super.setLayoutMode(16);
    }

    /**
     * Stores the array itself, not a copy, so later changes by the caller appear on the next
     * paint.
     */
    public void setSelection(boolean[] selections) {
        this.selection = selections;
    }

    public boolean[] getSelection() {
        return this.selection;
    }

    /**
     * Paints `rows` visible rows of `spanRow` cells, starting at list row lineOffset; pan is the
     * absolute list index under the cursor. Each cell gets a background, a brown border and, if
     * its index is below list.size(), the content for `mode`. For example, lineOffset 2, spanRow
     * 4, i 1 and j 3 give list index (1 + 2) * 4 + 3 = 15. Cells past the end of the list keep
     * only their background and border.
     */
    protected void drawGrid(Graphics g, int x, int y, boolean cursor,
                            int lineOffset, int pan, ArrayMap list,
                            int rows, int spanRow, int mode) {
        Image icon = null;
        for (int i = 0; i < rows; i++) {
            // The row number is 1-based and counts from the top of the whole list, so it keeps
            // matching as the grid scrolls; it is right-aligned 3 px left of the grid and moved
            // down by (cellHeight - 8) / 2 inside the row.
            super.paintNumber(
                    g,
                    i + 1 + lineOffset,
                    x - 3,
                    y + (cellHeight + cellGapY) * i + 1
                    + (cellHeight - 8) / 2, Graphics.RIGHT | Graphics.TOP, null);
            for (int j = 0; j < spanRow; j++) {
                // Mode 2 tiles the background across the inner cell area (cell size minus 2),
                // while the other modes draw the background image once at its own size.
                if (mode == 2) {
                    ResourceLoader.drawTiled(g, x + (cellWidth + cellGapX)
                            * j + 1, y + (cellHeight + cellGapY)
                            * i + 1, cellWidth - 2,
                            cellHeight - 2, "back_g_back");
                } else {
                    g.drawImage(ResourceLoader
                            .loadImage("r/back_g_back.hf"), x + (cellWidth + cellGapX)
                            * j + 1, y + (cellHeight + cellGapY) * i + 1,
                            Graphics.LEFT | Graphics.TOP);
                }
                g.setColor(0xAF8F70);
                g.drawRect(x + (cellWidth + cellGapX) * j, y
                        + (cellHeight + cellGapY) * i, cellWidth,
                        cellHeight);
                // The cursor cell is found by splitting pan into a row (pan / spanRow) and a
                // column (pan % spanRow); for example pan 13 with spanRow 4 is list row 3, column
                // 1. The row is compared with i + lineOffset, so the frame is drawn only while
                // that row is on screen, and only on lit blink ticks.
                if (cursor
                        && i + lineOffset == (pan / spanRow)
                        && j == (pan % spanRow)
                        && blinkTick % 6 > 2) {
                    g.setColor(0xFFFF00);
                    g.drawRect(x + (cellWidth + cellGapX) * j - 1, y
                            + (cellHeight + cellGapY) * i - 1, cellWidth
                            - 1 + 2, cellHeight - 1 + 2);
                    g.drawRect(x + (cellWidth + cellGapX) * j - 2, y
                            + (cellHeight + cellGapY) * i - 2, cellWidth
                            - 1 + 4, cellHeight - 1 + 4);
                }
                // This bounds check lets the last row be partly filled without reading past the
                // end of the list.
                if ((i + lineOffset) * spanRow + j < list.size()) {
                    switch (mode) {
                        case MODE_NONE:
                            Unit unit = (Unit) list
                                    .getValue((i + lineOffset)
                                            * spanRow + j);
                            g
                                    .drawImage(
                                            ResourceLoader
                                                    .loadImage(unit
                                                            .getTooltip()),
                                            x + (cellWidth + cellGapX) * j
                                                    + 1 + iconInset,
                                            y
                                                    + (cellHeight + cellGapY)
                                                    * i + 1,
                                            Graphics.LEFT | Graphics.TOP);
                            // A cost of 1 or less draws no number; larger costs go in the cell's
                            // bottom-right corner.
                            if (unit.getCost() > 1) {
                                paintNumber(g, unit.getCost(), x
                                        + (cellWidth + cellGapX) * j
                                        + cellWidth, y
                                        + (cellHeight + cellGapY) * i
                                        + cellHeight,
                                        Graphics.RIGHT | Graphics.BOTTOM, "n");
                            }
                            this.drawCountBar(g, x
                                    + (cellWidth + cellGapX) * j + 1, y
                                    + (cellHeight + cellGapY) * i + 1,
                                    cellHeight - 2, unit.getRating());
                            break;
                        case MODE_ITEM:
                            unit = (Unit) list
                                    .getValue((i + lineOffset)
                                            * spanRow + j);
                            // An item in slot 9 is cast to PlayerStats and drawn like MODE_STACK,
                            // with a "t" + bonus frame image under the icon and the selection
                            // overlay. Other items are drawn like MODE_NONE.
                            if (unit.getSlot() == 9) {
                                PlayerStats stone = (PlayerStats) unit;
                                icon = ResourceLoader.loadImage("t"
                                        + stone.getBonusHp());
                                g.drawImage(
                                        icon,
                                        x + (cellWidth + cellGapX) * j
                                                + 1,
                                        y
                                                + (cellHeight + cellGapY)
                                                * i + 1,
                                        Graphics.LEFT | Graphics.TOP);
                                g
                                        .drawImage(
                                                ResourceLoader
                                                        .loadImage(stone
                                                                .getTooltip()),
                                                x
                                                        + (cellWidth + cellGapX)
                                                        * j + 1
                                                        + iconInset,
                                                y
                                                        + (cellHeight + cellGapY)
                                                        * i + 1,
                                                Graphics.LEFT | Graphics.TOP);
                                // The overlay is drawn only for an entry that is explicitly false;
                                // a null array skips the check entirely.
                                if (this.selection != null
                                        && !this.selection[(i + lineOffset)
                                        * spanRow + j]) {
                                    g
                                            .drawImage(
                                                    ResourceLoader.loadImage("un"),
                                                    x
                                                            + (cellWidth + cellGapX)
                                                            * j + 1,
                                                    y
                                                            + (cellHeight + cellGapY)
                                                            * i + 1,
                                                    Graphics.LEFT | Graphics.TOP);
                                }
                                this.drawCountBar(g, x
                                        + (cellWidth + cellGapX) * j + 1,
                                        y
                                                + (cellHeight + cellGapY) * i + 1,
                                        cellHeight - 2,
                                        stone.getRating());
                            } else {
                                g
                                        .drawImage(
                                                ResourceLoader
                                                        .loadImage(unit
                                                                .getTooltip()),
                                                x
                                                        + (cellWidth + cellGapX)
                                                        * j + 1
                                                        + iconInset,
                                                y
                                                        + (cellHeight + cellGapY)
                                                        * i + 1,
                                                Graphics.LEFT | Graphics.TOP);
                                if (unit.getCost() > 1) {
                                    paintNumber(g, unit
                                            .getCost(), x
                                            + (cellWidth + cellGapX)
                                            * j + cellWidth,
                                            y
                                                    + (cellHeight + cellGapY)
                                                    * i + cellHeight,
                                            Graphics.RIGHT | Graphics.BOTTOM,
                                            "n");
                                }
                                this.drawCountBar(g, x
                                        + (cellWidth + cellGapX) * j + 1,
                                        y
                                                + (cellHeight + cellGapY) * i + 1,
                                        cellHeight - 2, unit.getRating());
                            }
                            break;
                        case MODE_ATTACH:
                            CharacterRole hero = (CharacterRole) list
                                    .getValue((i + lineOffset)
                                            * spanRow + j);
                            // For male heroes the shared GameScreen.topSign sprite is drawn at a
                            // fixed offset of 4 px right and 11 px down inside the cell, and it is
                            // advanced once for each male hero painted.
                            if (hero.isMale()) {
                                GameScreen.topSign
                                        .drawFrames(
                                                g,
                                                x
                                                        + (cellWidth + cellGapX)
                                                        * j + 1 + 4,
                                                y
                                                        + (cellHeight + cellGapY)
                                                        * i + 1 + 11);
                                GameScreen.topSign.advanceFrame();
                            }
                            // The hero sprite is anchored at the horizontal centre and the bottom
                            // of the cell, and advanceFrame runs on every paint, so each visible
                            // hero animates at the paint rate.
                            hero.drawFrames(g, x + (cellWidth + cellGapX)
                                    * j + 1 + cellWidth / 2, y
                                    + (cellHeight + cellGapY) * i + 1
                                    + cellHeight - 1, 0);
                            hero.advanceFrame();
                            break;
                        case MODE_STACK:
                            PlayerStats stone = (PlayerStats) list
                                    .getValue((i + lineOffset)
                                            * spanRow + j);
                            icon = ResourceLoader.loadImage("t"
                                    + stone.getBonusHp());
                            g.drawImage(icon, x + (cellWidth + cellGapX)
                                    * j + 1, y
                                    + (cellHeight + cellGapY) * i + 1,
                                    Graphics.LEFT | Graphics.TOP);
                            g.drawImage(ResourceLoader.loadImage(stone
                                    .getTooltip()), x
                                    + (cellWidth + cellGapX) * j + 1
                                    + iconInset, y
                                    + (cellHeight + cellGapY) * i + 1,
                                    Graphics.LEFT | Graphics.TOP);
                            if (this.selection != null
                                    && !this.selection[(i + lineOffset)
                                    * spanRow + j]) {
                                g.drawImage(ResourceLoader
                                        .loadImage("un"), x + (cellWidth + cellGapX)
                                        * j + 1, y
                                        + (cellHeight + cellGapY) * i + 1,
                                        Graphics.LEFT | Graphics.TOP);
                            }
                            this.drawCountBar(g, x + (cellWidth + cellGapX)
                                    * j + 1, y + (cellHeight + cellGapY)
                                    * i + 1, cellHeight - 2, stone
                                    .getRating());
                            break;
                        case MODE_EXTRA:
                            // The cast to FlagSet is stored in a Unit variable, so this branch
                            // paints through the same getTooltip, getCost and getRating calls as
                            // MODE_NONE.
                            Unit flag = (FlagSet) list
                                    .getValue((i + lineOffset)
                                            * spanRow + j);
                            g
                                    .drawImage(
                                            ResourceLoader
                                                    .loadImage(flag
                                                            .getTooltip()),
                                            x + (cellWidth + cellGapX)
                                                    * j + 1
                                                    + iconInset,
                                            y
                                                    + (cellHeight + cellGapY)
                                                    * i + 1,
                                            Graphics.LEFT | Graphics.TOP);
                            if (flag.getCost() > 1) {
                                paintNumber(g, flag.getCost(), x
                                        + (cellWidth + cellGapX) * j
                                        + cellWidth, y
                                        + (cellHeight + cellGapY) * i
                                        + cellHeight,
                                        Graphics.RIGHT | Graphics.BOTTOM, "n");
                            }
                            this.drawCountBar(g, x
                                    + (cellWidth + cellGapX) * j + 1, y
                                    + (cellHeight + cellGapY) * i + 1,
                                    cellHeight - 2, flag.getRating());
                            break;
                    }
                }
            }
        }
    }

    /**
     * Draws `count` yellow 1-px ticks 2 px apart on a black strip. Counts up to 10 use a single
     * column iconInset wide. Larger counts fill the first column with 10 ticks and put the rest in
     * a second column. The strip is `height` tall, but the ticks are placed by count alone.
     */
    protected void drawCountBar(Graphics g, int x, int y, int height,
                                int count) {
        // For example, count 4 gives ticks at y, y+2, y+4 and y+6 on a 2-px-wide strip when
        // iconInset is 2.
        if (count < 11) {
            g.setColor(0x000000);
            g.fillRect(x, y, iconInset, height);
            g.setColor(0xFFFF00);
            for (int i = 0; i < count; i++) {
                g.drawLine(x, y + i * 2, x + iconInset - 1, y + i * 2);
            }
        } else {
            // Counts above ten continue in a second column
            g.setColor(0x000000);
            // The two columns plus the gap form the strip; with iconInset 2 and barGap 1 it is 5
            // px wide, and the second column starts at x + 3.
            g.fillRect(x, y, iconInset * 2 + barGap, height);
            g.setColor(0xFFFF00);
            for (int i = 0; i < 10; i++) {
                g.drawLine(x, y + i * 2, x + iconInset - 1, y + i * 2);
            }
            // For example, count 13 draws 10 ticks in the first column and 13 - 10 = 3 in the
            // second, both starting from the top at y.
            for (int i = 0; i < count - 10; i++) {
                g.drawLine(x + iconInset + barGap, y + i * 2, x
                        + iconInset - 1 + iconInset + barGap, y + i * 2);
            }
        }
    }

    /**
     * Draws the carried weight and capacity at (x, y). It then draws two right-aligned amount rows
     * measured from the content's right edge: the gold amount at y and the silver amount at y +
     * 10, each followed on its left by its own icon.
     */
    protected void drawWeightInfo(Graphics g, int x, int y) {
        String text = null;
        g.setFont(TextHelper.font);
        g.setColor(0xFFFF00);
        text = "负重:";
        // While the player's overload end time is still in the future, the label gains a
        // remaining-time part. Whole hours come first: above 24 hours it shows days, from 1 to 24
        // hours it shows hours, and under an hour it shows minutes. For example, 50 hours shows 2
        // days, exactly 24 hours shows 24 hours, and 59 minutes shows 59 minutes.
        if (WorldScene.getPlayer().getOverloadEnd() > System
                .currentTimeMillis()) {
            int hours = (int) ((WorldScene.getPlayer().getOverloadEnd() - System
                    .currentTimeMillis())
                    / (60 * 60 * 1000));
            String time = null;
            // Integer division drops the remainder, so 47 hours shows as 1 day.
            if (hours > 24) {
                time = (hours / 24) + "天";
            } else if (hours > 0) {
                time = hours + "时";
            } else {
                time = ((WorldScene.getPlayer().getOverloadEnd() - System
                        .currentTimeMillis()) / (60 * 1000L))
                        + "分";
            }
            text = "负重(" + time + "):";
        }
        g.drawString(text, x, y - 2, Graphics.LEFT | Graphics.TOP);
        // The capacity value comes from getDefense4; the pair is drawn right after the label's
        // measured width and moved down by a third of the font height.
        this.paintBitmapText(g, WorldScene.getPlayer().getCarried()
                + "/" + WorldScene.getPlayer().getDefense4(), x
                + TextHelper.stringWidth(text), y - 2 + TextHelper.fontHeight
                / 3, Graphics.LEFT | Graphics.TOP, null);

        long money = WorldScene.getPlayer().getGold();
        long silver = WorldScene.getPlayer().getSilver();
        // Negative amounts are clamped to 0 before being turned into digits.
        if (money < 0) {
            money = 0;
        }
        if (silver < 0) {
            silver = 0;
        }

        // Each row is drawn from its last symbol leftwards. offset starts 8 px inside the right
        // edge and moves left by digitWidth - 1 (6 px) for each digit, so neighbouring digits
        // overlap by one pixel.
        int[] moneys = MathUtil.toSymbolCodes(String.valueOf(money));
        int[] silvers = MathUtil.toSymbolCodes(String.valueOf(silver));
        int offset = 0 - 8;
        Image digits = ResourceLoader.loadImage("r/m.hf");
        int digitWidth = 7;
        int digitHeight = 10;
        // Silver row: each digit is cut from the "r/m.hf" strip at column code * 7.
        for (int i = silvers.length - 1; i >= 0; i--) {
            // A negative symbol code is not drawn and only takes 1 px.
            if (silvers[i] < 0) {
                offset -= 1;
                continue;
            }
            // Digits beyond the fourth from the right use the sheet's second row (source y =
            // digitHeight). For example, in 12345 the digits 5, 4, 3 and 2 come from row 0 and the
            // 1 comes from row 10.
            if (silvers.length - i > 4) {
                g.drawRegion(digits, silvers[i] * digitWidth, digitHeight,
                        digitWidth, digitHeight, Sprite.TRANS_NONE,
                        super.getContentWidth() - x + offset, y + 10,
                        Graphics.RIGHT | Graphics.TOP);
            } else {
                g.drawRegion(digits, silvers[i] * digitWidth, 0, digitWidth,
                        digitHeight, Sprite.TRANS_NONE, super
                                .getContentWidth()
                                - x + offset, y + 10, Graphics.RIGHT
                                | Graphics.TOP);
            }
            // The same 6-px step is used after either row's digit.
            offset -= digitWidth - 1;
        }
        // The currency icon is placed left of the last digit with a 2-px gap and is drawn
        // left-anchored at that point.
        offset -= ResourceLoader.loadImage("r/y.hf").getWidth() + 2;
        g.drawImage(ResourceLoader.loadImage("r/y.hf"), super
                .getContentWidth()
                - x + offset, y + 10, Graphics.LEFT | Graphics.TOP);
        // offset is reset so the gold row lines up with the silver row at the same right edge.
        offset = 0 - 8;
        for (int i = moneys.length - 1; i >= 0; i--) {
            if (moneys[i] < 0) {
                offset -= 1;
                continue;
            }
            if (moneys.length - i > 4) {
                g.drawRegion(digits, moneys[i] * digitWidth, digitHeight,
                        digitWidth, digitHeight, Sprite.TRANS_NONE,
                        super.getContentWidth() - x + offset, y, Graphics.RIGHT
                                | Graphics.TOP);
            } else {
                g.drawRegion(digits, moneys[i] * digitWidth, 0, digitWidth,
                        digitHeight, Sprite.TRANS_NONE, super
                                .getContentWidth()
                                - x + offset, y, Graphics.RIGHT
                                | Graphics.TOP);
            }
            offset -= digitWidth - 1;
        }
        offset -= ResourceLoader.loadImage("r/z.hf").getWidth() + 2;
        g.drawImage(ResourceLoader.loadImage("r/z.hf"), super
                .getContentWidth()
                - x + offset, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws a 3-px-wide dark track of the given height and a three-coloured segment on it. The
     * segment starts at y + ((height - 4) * spanRow) / lines + 2 and is height * pan / lines long.
     * lines must be nonzero.
     */
    protected void drawScrollBar(Graphics g, boolean hasScroll, int x, int y,
                                 int height, int lines, int pan, int spanRow) {
        if (!hasScroll) {
            return;
        }
        g.setColor(0x511B0D);
        g.fillRect(x, y, 3, height);
        int iconSize = ((height - 4) * spanRow) / lines + 2;
        // With the same numbers and pan 5, the length is 500 / 20 = 25 px, so the segment covers y
        // + 21 to y + 45.
        int stride = height * pan / lines;
        g.setColor(0xC1E9CB);
        // Three 1-px columns in light, middle and dark colours give the segment its shaded look.
        g.drawLine(x, y + iconSize, x, y + iconSize + stride - 1);
        g.setColor(0x7AAE4A);
        g.drawLine(x + 1, y + iconSize, x + 1, y + iconSize + stride - 1);
        g.setColor(0x47602E);
        g.drawLine(x + 2, y + iconSize, x + 2, y + iconSize + stride - 1);
        g.drawLine(x, y + iconSize, x, y + iconSize);
        g.drawLine(x, y + iconSize + stride - 1, x, y + iconSize + stride - 1);
    }

    /**
     * Repaints the tip laid out by showTipAt. It returns at once when isHidden is true or when no
     * tip text exists, which also keeps arrowPoints from being read after hideTip has cleared it.
     */
    protected void paintTip(Graphics g) {
        if (isHidden()) {
            return;
        }
        if (this.tipText == null) {
            return;
        }
        // The frame is built from titleSeparatorImage: the plain image at the bottom-left, a
        // mirrored copy at the bottom-right and a 180-degree turned copy at the top-right.
        g.drawImage(Window.titleSeparatorImage, panelX, panelY + panelHeight
                - 2, Graphics.LEFT | Graphics.TOP);
        g
                .drawRegion(Window.titleSeparatorImage, 0, 0, Window.titleSeparatorImage
                                .getWidth(), Window.titleSeparatorImage.getHeight(),
                        Sprite.TRANS_MIRROR, panelX + panelWidth - 2, panelY
                                + panelHeight - 2, Graphics.LEFT | Graphics.TOP);
        g
                .drawRegion(Window.titleSeparatorImage, 0, 0, Window.titleSeparatorImage
                                .getWidth(), Window.titleSeparatorImage.getHeight(),
                        Sprite.TRANS_ROT180, panelX + panelWidth - 2,
                        panelY, Graphics.LEFT | Graphics.TOP);
        // The bottom edge is stretched by repeating the image's 1-px column at x = 6, panelWidth -
        // 9 times from panelX + 7.
        for (int i = 0; i < panelWidth - 9; i++) {
            g.drawRegion(Window.titleSeparatorImage, 0 + 6, 0, 1,
                    Window.titleSeparatorImage.getHeight(), 0,
                    panelX + 7 + i, panelY + panelHeight - 2, Graphics.LEFT
                    | Graphics.TOP);
        }
        // The right edge is stretched by repeating the image's top 1-px row, mirrored, panelHeight
        // - 9 times from panelY + 7.
        for (int i = 0; i < panelHeight - 9; i++) {
            g.drawRegion(Window.titleSeparatorImage, 0, 0,
                    Window.titleSeparatorImage.getWidth(), 1,
                    Sprite.TRANS_MIRROR, panelX + panelWidth - 2, panelY
                    + i + 0 + 7, Graphics.LEFT | Graphics.TOP);
        }
        // The background is tiled after the frame pieces, so it covers whatever part of them lies
        // inside the panel rectangle.
        ResourceLoader.drawTiled(g, panelX, panelY, panelWidth, panelHeight,
                "back_l");
        g.setColor(0x000000);
        // The base line is drawn as well as the filled triangle so the edge along the panel is
        // always solid.
        g.drawLine(arrowPoints[2], arrowPoints[3], arrowPoints[4],
                arrowPoints[5]);
        g.fillTriangle(arrowPoints[0], arrowPoints[1], arrowPoints[2],
                arrowPoints[3], arrowPoints[4], arrowPoints[5]);
        g.setFont(TextHelper.font);
        tipText.paint(g, panelX + panelPadding, panelY + panelPadding, false);
        // blinkTick is advanced here only when the cursor is shown, and the highlight tile is laid
        // over the whole panel on lit ticks.
        if (showCursor) {
            if (blinkTick++ % 6 > 2) {
                ResourceLoader.drawTiled(g, panelX, panelY, panelWidth,
                        panelHeight, "back_b");
            }
        }
    }

    protected void setCursorShown(boolean showCursor) {
        this.showCursor = showCursor;
    }

    /**
     * Lays out the tip text at `width` and sizes the panel from it. It then places the panel
     * beside the anchor rectangle (x, y, iconWidth, iconHeight) inside a width-by-height area and
     * fills arrowPoints. A zero icon size means a point anchor: the width becomes half the panel
     * and x moves left by the same amount, and the height becomes half the panel.
     */
    protected void showTipAt(String text, int x, int y, int width, int height,
                             int iconWidth, int iconHeight) {
        this.arrowPoints = new int[6];
        this.tipText = new RichTextBlock(width, text, 1, false);
        // The panel height is the text height plus padding on both sides; the width is the widest
        // line plus 4.
        this.panelHeight = tipText.getItemHeight() + panelPadding * 2;
        this.panelWidth = tipText.getMaxLineWidth() + 4;
        if (iconWidth == 0) {
            iconWidth = panelWidth / 2;
            x = x - iconWidth;
        }
        if (iconHeight == 0) {
            iconHeight = panelHeight / 2;
        }
        int layoutDir = 1;
        int bias = 0;
        // Place the panel right of the anchor if it fits, otherwise left of it
        if (width - (x + iconWidth) >= panelWidth - iconWidth) {
            // The panel fits to the right, so its left edge lines up with x and the arrow points
            // right from the anchor's right edge.
            this.panelX = x + iconWidth - iconWidth;
            this.arrowPoints[0] = x + iconWidth;
            this.arrowPoints[2] = x + iconWidth;
            this.arrowPoints[4] = x + iconWidth + arrowSize;
            layoutDir = 1;
        } else {
            // When the panel on the left would start past the left edge, bias pushes it back to 0.
            // For example, with x 40, panelWidth 80 and iconWidth 20, bias is 80 - 20 - 40 = 20
            // and panelX = 40 - 60 + 20 = 0.
            if (x < panelWidth - iconWidth) {
                bias = panelWidth - iconWidth - x;
            }
            // Without bias the panel's right edge lines up with x + iconWidth. For example, with x
            // 150, panelWidth 80 and iconWidth 20, panelX is 90 and the arrow points left from x.
            this.panelX = x - (panelWidth - iconWidth) + bias;
            this.arrowPoints[0] = x;
            this.arrowPoints[2] = x;
            this.arrowPoints[4] = x - arrowSize;
            layoutDir = -1;
        }
        // Place the panel below the anchor if it fits, otherwise above it
        if (height - (y + iconHeight) >= panelHeight + arrowSize) {
            // The panel goes below with the arrow's height as a gap; the arrow tip is at the
            // anchor's bottom and its base lies on the panel's top edge.
            this.panelY = y + iconHeight + arrowSize;
            this.arrowPoints[1] = y + iconHeight;
            this.arrowPoints[3] = y + iconHeight + arrowSize;
            this.arrowPoints[5] = y + iconHeight + arrowSize;
        } else {
            // Above the anchor there is no room check, so panelY can become negative near the top.
            this.panelY = y - arrowSize - panelHeight;
            this.arrowPoints[1] = y;
            this.arrowPoints[3] = y - arrowSize - 1;
            this.arrowPoints[5] = y - arrowSize - 1;
            // In the above case the base corner moves 1 px further in the arrow's direction
            // (layoutDir is +1 or -1).
            this.arrowPoints[4] += layoutDir;
        }
    }

    /**
     * Clearing both fields makes paintTip skip drawing until showTipAt runs again.
     */
    protected void hideTip() {
        this.tipText = null;
        this.arrowPoints = null;
    }

    /**
     * Anchors a tip at (x, y) inside the content area using one cell's size as the anchor size, so
     * the panel appears beside the cell.
     */
    protected void showTip(String text, int x, int y) {
        if (this.isHidden()) {
            return;
        }
        this.showTipAt(text, x, y, super.getContentWidth(), super
                .getContentHeight(), cellWidth, cellHeight);
    }

    /**
     * Both showTip and paintTip return early while this returns true.
     */
    public boolean isHidden() {
        return true;
    }

    /**
     * A change of scroll offset also advances the blink counter, so the cursor phase moves on each
     * scroll step.
     */
    public void setOffset(int offset) {
        super.setOffset(offset);
        blinkTick++;
    }
}
