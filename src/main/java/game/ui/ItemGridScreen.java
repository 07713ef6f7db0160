/*
 * Shows the entries of GameScreen.emoteIcons as a scrollable grid of animated sprites inside a
 * decorated box, with a tip that shows the selected entry's key. layout sizes the grid from the
 * screen once per constructor, and paintContent draws the frame and then calls drawGrid.
 * handlePointer moves selectedIndex, lets adjustScroll keep that row visible, and refreshes the
 * tip. In input mode, FIRE appends "[key]" to the end of the target dialog's text, which is
 * treated as a TextBox, and then makes that dialog current again.
 */
package game.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

import app.core.ActionListener2;
import app.core.Window;
import app.game.GameScreen;
import app.game.Dialog;
import app.util.ResourceLoader;
import game.sprite.Sprite;
import main.MainMidlet;

public class ItemGridScreen extends InventoryGrid implements ActionListener2
{
    /**
     * Counts setOffset calls and drives the blink of the selection highlight.
     */
    private int gtickc = 0;

    private int itemWidth = Window.lineHeight;
    private int itemHeight = Window.itemSize;
    private int gapX2 = Window.gapX;
    private int gapY2 = Window.gapY;
    /**
     * Inner margin between the box edge and the grid cells.
     */
    private int paddingX = 14;
    private int paddingY = 10;

    private int visibleRows;
    private int columns;
    private int scrollRow;
    private int totalRows;
    private int selectedIndex;
    /**
     * True only when built with a target dialog; selects the black background and enables FIRE
     * insertion.
     */
    private boolean inputMode;

    /**
     * Start as outer screen margins for layout, which then overwrites them with the centred box
     * position.
     */
    private int offsetX = 10;
    private int offsetY = 10;
    private int boxWidth, boxHeight;

    private Dialog target;

    public ItemGridScreen(Window window)
    {
        super(window,null,null, Window.lineHeight, Window.itemSize,Window.gapX,Window.gapY);
        inputMode = false;
        layout();
        super.setRightLabel("返回");
    }

    public ItemGridScreen(Window window,Dialog target)
    {
        super(window,null,null , Window.lineHeight,Window.itemSize, Window.gapX, Window.gapY);
        inputMode = true;
        this.target = target;
        layout();
        super.setCenterLabel("选择");
        super.setRightLabel("返回");
    }

    private void layout()
    {
        int screenW = Window.getScreenWidth();
        // Fits as many cells as the width allows, counting gaps only between cells, hence the
        // added gap. With a width of 240, cells 20 wide and a gap of 4, this gives
        // (240-20-28+4)/24 = 8 columns, a box width of 24*8-4+28 = 216, and offsetX = 12.
        columns = (screenW - offsetX * 2 - paddingX * 2 + gapX2) / (itemWidth + gapX2);
        boxWidth = (itemWidth + gapX2) * columns - gapX2 + paddingX * 2;
        offsetX = (Window.getScreenWidth() - boxWidth) / 2;

        // Ceiling division: 17 icons in 8 columns give 3 rows, and the last row is partly empty.
        totalRows = GameScreen.emoteIcons.size() % columns == 0 ? GameScreen.emoteIcons.size() / columns : GameScreen.emoteIcons.size()
                / columns + 1;

        visibleRows = (Window.getScreenHeight() - Window.barHeight - offsetY * 2 - paddingY * 2 + gapY2) / (itemHeight + gapY2);

        // Shrinks the box when every row fits, so no blank rows are drawn.
        if (totalRows < visibleRows)
            visibleRows = totalRows;
        boxHeight = (itemHeight + gapY2) * visibleRows - gapY2 + paddingY * 2;
        offsetY = (Window.getScreenHeight() - Window.barHeight - boxHeight) / 2;

        updateInputHint();
    }

    public void paintContent(Graphics g)
    {
        if (inputMode)
        {
            g.setColor(0x000000);
            g.fillRect(0, 0, Window.getScreenWidth(), Window.getScreenHeight());
        }
        else
        {
            // Outside input mode the parent screen stays visible behind a tiled overlay.
            parent.paintContent(g);
            ResourceLoader.drawTiled(g, 0, 0, Window.getScreenWidth(), Window.getScreenHeight(), "back_b");
        }

        ResourceLoader.drawTiled(g, offsetX, offsetY, boxWidth, boxHeight, "back_l");

        // Four nested outlines, each inset one pixel further, form a layered border.
        g.setColor(0x701808);
        g.drawRect(offsetX, offsetY, boxWidth - 1, boxHeight - 1);
        g.setColor(0xf8e868);
        g.drawRect(offsetX + 1, offsetY + 1, boxWidth - 3, boxHeight - 3);
        g.setColor(0x882820);
        g.drawRect(offsetX + 2, offsetY + 2, boxWidth - 5, boxHeight - 5);
        g.setColor(0xa2623b);
        g.drawRect(offsetX + 3, offsetY + 3, boxWidth - 7, boxHeight - 7);

        // frame decorations, one image drawn with different transforms per corner
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 1, offsetX - 1,
                offsetY + boxHeight - 13, Graphics.BOTTOM | Graphics.LEFT);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 6, offsetX + 13,
                offsetY + boxHeight + 1, Graphics.BOTTOM | Graphics.LEFT);
        g
                .drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 3, offsetX + boxWidth + 1,
                        offsetY + boxHeight - 13, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 7, offsetX + boxWidth - 13,
                offsetY + boxHeight + 1, Graphics.BOTTOM | Graphics.RIGHT);

        g.drawImage(Window.frameCornerImage, offsetX - 1, offsetY + 13, Graphics.LEFT | Graphics.TOP);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 4, offsetX + 13, offsetY - 1, Graphics.LEFT
                | Graphics.TOP);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 5, offsetX + boxWidth - 13, offsetY - 1,
                Graphics.RIGHT | Graphics.TOP);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 2, offsetX + boxWidth + 1, offsetY + 13,
                Graphics.RIGHT | Graphics.TOP);

        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.drawImage(Window.alertFrameImage, offsetX, offsetY, 20);
        g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(), Window.alertFrameImage.getHeight(), 2, offsetX + boxWidth,
                offsetY, Graphics.TOP | Graphics.RIGHT);
        g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(), Window.alertFrameImage.getHeight(), 1, offsetX, offsetY + boxHeight,
                Graphics.BOTTOM | Graphics.LEFT);
        g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(), Window.alertFrameImage.getHeight(), 3, offsetX + boxWidth, offsetY
                + boxHeight, Graphics.BOTTOM | Graphics.RIGHT);

        drawGrid(g, offsetX + paddingX, offsetY + paddingY, scrollRow, selectedIndex, visibleRows, columns);
        // The tip is drawn only when the selected cell holds an entry.
        if (!isHidden())
            paintTip(g);

        super.paint(g);
    }

    /**
     * Cell (row, column) on screen shows entry (row + scrollRow) * columns + column. Each row is
     * numbered from 1 plus scrollRow, right-aligned just left of the grid.
     */
    protected void drawGrid(Graphics g, int x, int y, int scrollRow, int selectedIndex, int visibleRows, int columns)
    {
        for (int row = 0; row < visibleRows; row++)
        {
            super.paintNumber(g, row + 1 + scrollRow, x - 3, y + (itemHeight + gapY2) * row + 1 + (itemHeight - 8) / 2, Graphics.TOP | Graphics.RIGHT, null);
            for (int column = 0; column < columns; column++)
            {

                g.drawImage(ResourceLoader.loadImage("r/back_g_back.hf"), x + (itemWidth + gapX2) * column + 1, y + (itemHeight + gapY2) * row + 1, Graphics.TOP
                        | Graphics.LEFT);
                g.setColor(0xaf8f70);
                g.drawRect(x + (itemWidth + gapX2) * column, y + (itemHeight + gapY2) * row, itemWidth, itemHeight);

                // blinking highlight on the selected cell
                if (row + scrollRow == selectedIndex / columns && column == selectedIndex % columns && gtickc % 6 > 2)
                {
                    g.setColor(0xffff00);
                    g.drawRect(x + (itemWidth + gapX2) * column - 1, y + (itemHeight + gapY2) * row - 1, itemWidth - 1 + 2, itemHeight - 1 + 2);
                }
                // Cells past the last entry are drawn empty; the selection can still land on them.
                if ((row + scrollRow) * columns + column < GameScreen.emoteIcons.size())
                {
                    Sprite edge = (Sprite) GameScreen.emoteIcons.getValue((row + scrollRow) * columns + column);
                    // Centres the sprite horizontally and rests it on the cell's bottom edge.
                    // Advancing the frame after each draw animates every visible entry as the
                    // screen repaints.
                    edge.drawFrames(g, x + (itemWidth + gapX2) * column + 1 + 2 + (itemWidth - 4) / 2, y + (itemHeight + gapY2) * row + 1 + itemHeight - 1);
                    edge.advanceFrame();
                }
            }
        }
    }

    private void updateInputHint()
    {
        // Keeps the previous tip when the selected cell is empty; isHidden then suppresses it.
        if (selectedIndex > GameScreen.emoteIcons.size() - 1)
            return;
        // Places the tip over the selected cell, using its row relative to scrollRow.
        super.showTipAt(" [c=ccb204]输入：[/c][" + (String) GameScreen.emoteIcons.getKey(selectedIndex) + "]", offsetX + paddingX + (itemWidth + gapX2)
                * (selectedIndex % columns), offsetY + paddingY + (itemHeight + gapY2) * (selectedIndex / columns - scrollRow), getInnerWidth(), getSectionHeight(),
                itemWidth, itemHeight);
    }

    public boolean isHidden()
    {
        if (selectedIndex > GameScreen.emoteIcons.size() - 1)
            return true;
        return false;
    }

    public void setOffset(int offset)
    {
        super.setOffset(offset);
        gtickc++;
    }

    public void handlePointer(int keyCode, int gameAction)
    {
        if (gameAction == Canvas.LEFT)
        {
            // LEFT clamps at the first cell and does not wrap.
            selectedIndex--;
            if (selectedIndex < 0)
            {
                selectedIndex = 0;
                scrollRow = 0;
            }
            else
            {
                adjustScroll();
            }
            updateInputHint();
        }
        else if (gameAction == Canvas.RIGHT)
        {
            selectedIndex++;
            // The limit is the last grid cell, including empty trailing cells. Moving past it
            // wraps to the first cell and resets the scroll.
            if (selectedIndex > (totalRows) * columns - 1)
            {
                selectedIndex = 0;
                scrollRow = 0;
            }
            else
            {
                adjustScroll();
            }
            updateInputHint();
        }
        else if (gameAction == Canvas.UP)
        {
            // Moving up from the top row jumps to cell 0 rather than keeping the column.
            selectedIndex -= columns;
            if (selectedIndex < 0)
            {
                selectedIndex = 0;
                scrollRow = 0;
            }
            else
            {
                adjustScroll();
            }
            updateInputHint();
        }
        else if (gameAction == Canvas.DOWN)
        {
            // With 8 columns and 3 rows, DOWN from 20 gives 28, which is above 23, so the
            // selection wraps to 0.
            selectedIndex += columns;
            if (selectedIndex > (totalRows) * columns - 1)
            {
                selectedIndex = 0;
                scrollRow = 0;
            }
            else
            {
                adjustScroll();
            }
            updateInputHint();
        }
        else if (keyCode == Window.getSoftKeyRight())
        {
            if (inputMode)
                Display.getDisplay(MainMidlet.instance).setCurrent(target);
            super.handlePointer(keyCode, gameAction);
        }
        else if (gameAction == Canvas.FIRE && inputMode)
        {
        	// Empty cells insert nothing.
        	if(isHidden())return;
            try
            {
                ((TextBox) target).insert("[" + (String) GameScreen.emoteIcons.getKey(selectedIndex) + "]", ((TextBox) target).getString().length());
            }
            catch (Exception e)
            {
            }
            Display.getDisplay(MainMidlet.instance).setCurrent(target);
            // Reuses the back handling of the base class by passing the right soft key code.
            super.handlePointer(Window.getSoftKeyRight(), gameAction);
        }
    }

    /**
     * Moves at most one row per call. This is enough because each key press changes the selected
     * row by at most one, and jumps to cell 0 reset scrollRow directly. With scrollRow 0, 2
     * visible rows and 8 columns, selecting 16 gives 16-16+1 > 0, so scrollRow becomes 1.
     */
    private void adjustScroll()
    {
        if (selectedIndex - scrollRow * columns < 0)
        {
            scrollRow--;
        }
        if (selectedIndex - (scrollRow + visibleRows) * columns + 1 > 0)
        {
            scrollRow++;
        }
    }

    /**
     * These ActionListener2 callbacks take no action on this screen.
     */
    public void onDialogResult(int command, int dialogId)
    {

    }

    public void onDialogEvent(int result, int dialogId, Object customData)
    {

    }

}
