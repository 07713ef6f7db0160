/*
 * Lists restorable equipment as a scrolling grid and sends a restore request for the selected
 * piece. buildItems copies from GameScreen.roles the units in slot 9 that pass
 * GameScreen.isFriendFree. layoutGrid derives the columns, rows and margins from the screen size,
 * and a cursor with a row scroll offset moves over the grid cells. Confirming dialog 19 sends
 * request 653 with the item's value, and message 335 rebuilds the list and resets the cursor and
 * scroll.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.game.ItemText;
import app.model.PlayerStats;
import app.model.Unit;
import app.text.RichTextBlock;
import app.util.ArrayMap;
import app.util.ResourceLoader;
import app.util.TextHelper;

public class EquipRestoreScreen extends InventoryGrid implements ActionListener2 {
   /**
    * Index of the first visible grid row.
    */
   private int scrollOffset4;
   /**
    * Cell index counted row by row; it can point past the last item into padding cells, which
    * isHidden reports.
    */
   private int cursor;
   private int columns;
   /**
    * Never less than visibleRows after layoutGrid, so wraparound moves always land on a cell of
    * the padded grid.
    */
   private int totalRows;
   private int visibleRows;
   /**
    * Used as the minimum margin when computing columns, then overwritten with the centring margin,
    * which is why onMessage resets it to 2 before laying out again.
    */
   private int marginX2 = 2;
   private int marginY2 = 3;
   private int listHeight;
   private int headerHeight;
   private boolean needsScroll;
   private int padding5 = 4;
   private RichTextBlock hintText2;
   private ArrayMap ores;
   private int pressCount = 0;

   public EquipRestoreScreen(Window window) {
      super(window, "装备还原矿石", (String)null, Window.lineHeight, Window.itemSize, Window.gapX, Window.gapY);
      super.setRightLabel("返回");
      this.buildHint();
      this.buildItems();
      this.layoutGrid();
      this.drawCursor();
      this.updateButtons();
   }

   private void buildHint() {
      this.hintText2 = new RichTextBlock(this.getInnerWidth() - this.padding5 * 2, "支付一定费用，可以将装备还原成矿石", 1, false);
   }

   private void buildItems() {
      this.ores = new ArrayMap(4, 4);

      for(int i = 0; i < GameScreen.roles.size(); ++i) {
         Unit miningItem = (Unit)GameScreen.roles.getValue(i);
         if (miningItem.getSlot() == 9 && GameScreen.isFriendFree(miningItem.getValue())) {
            this.ores.put(GameScreen.roles.getKey(i), GameScreen.roles.getValue(i));
         }
      }

      int count = this.ores.size();
      // True marks items whose cost is above 1; the array is handed to the grid through
      // setSelection.
      boolean[] flags = new boolean[count];

      for(int i = 0; i < count; ++i) {
         PlayerStats item = (PlayerStats)this.ores.getValue(i);
         if (item.getCost() > 1) {
            flags[i] = true;
         } else {
            flags[i] = false;
         }
      }

      super.setSelection(flags);
   }

   private void layoutGrid() {
      this.headerHeight = this.hintText2.getItemHeight() + this.padding5 * 2;
      this.listHeight = this.getSectionHeight() - this.headerHeight;
      // Example with inner width 240, itemSize 32, gapX 4 and textColumns 0: (240 - 4 - 3 + 4) /
      // 36 gives 6 columns, and the next line centres them with a margin of (240 - 216 + 4 - 3) /
      // 2 = 12.
      this.columns = (this.getInnerWidth() - this.marginX2 * 2 - 3 + InventoryGrid.gapX - this.textColumns) / (InventoryGrid.itemSize + InventoryGrid.gapX);
      this.marginX2 = (this.getInnerWidth() - (InventoryGrid.itemSize + InventoryGrid.gapX) * this.columns + InventoryGrid.gapX - 3 + this.textColumns) / 2;
      // Rows are fitted and centred vertically the same way, using the list area below the hint.
      this.visibleRows = (this.listHeight - this.marginY2 * 2 + InventoryGrid.gapY) / (InventoryGrid.lineHeight + InventoryGrid.gapY);
      this.marginY2 = (this.listHeight - (InventoryGrid.lineHeight + InventoryGrid.gapY) * this.visibleRows + InventoryGrid.gapY) / 2;
      // Rounds the row count up, e.g. 13 items in 6 columns take 3 rows.
      this.totalRows = this.ores.size() % this.columns == 0 ? this.ores.size() / this.columns : this.ores.size() / this.columns + 1;
      if (this.totalRows > this.visibleRows) {
         this.needsScroll = true;
      } else {
         // Short lists are padded to a full view, so the scroll bar is hidden and the scroll
         // offset stays at 0.
         this.totalRows = this.visibleRows;
         this.needsScroll = false;
      }
   }

   @Override
  public void paintSolidBar(Graphics graphics) {
		// Tiled background inside a three-line bevelled frame, dark 0x511b0d outside and inside
		// with light 0xffcb49 between.
		ResourceLoader.drawTiled(graphics, 3, 3, this.getInnerWidth() - 6, this.getSectionHeight() - 6, "back_r_3");
	   	graphics.setColor(0x000000 | (0x51 << 16) | (0x1b << 8) | (0x0d));
	    graphics.drawLine(1, 0, this.getInnerWidth() - 2, 0);
	    graphics.drawLine(1, this.getSectionHeight() - 1, this.getInnerWidth() - 2, this.getSectionHeight() - 1);
	    graphics.drawLine(0, 1, 0, this.getSectionHeight() - 2);
	    graphics.drawLine(this.getInnerWidth() - 1, 1, this.getInnerWidth() - 1, this.getSectionHeight() - 2);
	    graphics.setColor(0x000000 | (0xff << 16) | (0xcb << 8) | (0x49));
	    graphics.drawLine(2, 1, this.getInnerWidth() - 3, 1);
	    graphics.drawLine(2, this.getSectionHeight() - 2, this.getInnerWidth() - 3, this.getSectionHeight() - 2);
	    graphics.drawLine(1, 2, 1, this.getSectionHeight() - 3);
	    graphics.drawLine(this.getInnerWidth() - 2, 2, this.getInnerWidth() - 2, this.getSectionHeight() - 3);
	    graphics.setColor(0x000000 | (0x51 << 16) | (0x1b << 8) | (0x0d));
	    graphics.drawLine(3, 2, this.getInnerWidth() - 4, 2);
	    graphics.drawLine(3, this.getSectionHeight() - 3, this.getInnerWidth() - 4, this.getSectionHeight() - 3);
	    graphics.drawLine(2, 3, 2, this.getSectionHeight() - 4);
	    graphics.drawLine(this.getInnerWidth() - 3, 3, this.getInnerWidth() - 3, this.getSectionHeight() - 4);
	    this.drawHint(graphics, 3, 0);
	    // The grid starts below the hint header and draws visibleRows rows from scrollOffset4.
	    this.drawGrid(graphics, this.marginX2, this.headerHeight + this.marginY2, true, this.scrollOffset4, this.cursor, this.ores, this.visibleRows, this.columns, 1);
	    this.drawScrollBar(graphics, this.needsScroll, this.getInnerWidth() - 3 - 3, this.headerHeight + 1, this.listHeight - 2, this.totalRows, this.visibleRows, this.scrollOffset4);
	    this.paintTip(graphics);
  }

  private void drawHint(Graphics graphics, int originX, int originY) {
      graphics.setFont(TextHelper.font);
      graphics.setColor(16777215);
      this.hintText2.paint(graphics, originX + this.padding5, originY + this.padding5, false);
   }

   private void drawCursor() {
      Object stone = null;
      int cellX = 0;
      int cellY = 0;
      // A padding cell has no item, so the earlier tip is left as it is.
      if (this.cursor > this.ores.size() - 1) {
    	  return;
      }
      // The tip is placed at the cursor cell: column cursor % columns, row cursor / columns minus
      // the scroll offset.
      super.showTip(ItemText.describeCost(this.selectedItem()), this.marginX2 + (InventoryGrid.itemSize + InventoryGrid.gapX) * (this.cursor % this.columns), this.headerHeight + this.marginY2 + (InventoryGrid.lineHeight + InventoryGrid.gapY) * (this.cursor / this.columns - this.scrollOffset4));
   }

   public boolean isHidden() {
	      if (this.cursor > this.ores.size() - 1) {
	    	  return true;
	      }
		  return false;
   }

   private PlayerStats selectedItem() {
      if (this.cursor > this.ores.size() - 1) {
    	  return null;
      }
      return (PlayerStats)this.ores.getValue(this.cursor);
   }

   private void updateButtons() {
      if (this.isHidden()) {
         super.setCenterLabel((String)null);
      } else {
         super.setCenterLabel("还原");
      }

   }

   /**
    * Codes 2 and 5 step one cell, codes 1 and 6 step one row, and each wraps around the padded
    * grid; code 8 asks for confirmation when the cursor is on an item.
    */
   public void handlePointer(int magnitude, int actionid) {
      super.handlePointer(magnitude, actionid);
      if (actionid == 2) {
         --this.cursor;
         if (this.cursor < 0) {
            // Wrapping back from cell 0 jumps to the last cell and scrolls to the bottom rows.
            this.cursor = this.totalRows * this.columns - 1;
            this.scrollOffset4 = this.totalRows - this.visibleRows;
         } else {
            this.adjustScroll();
         }

         this.drawCursor();
         this.updateButtons();
      } else if (actionid == 5) {
         ++this.cursor;
         if (this.cursor > this.totalRows * this.columns - 1) {
            this.cursor = 0;
            this.scrollOffset4 = 0;
         } else {
            this.adjustScroll();
         }

         this.drawCursor();
         this.updateButtons();
      } else if (actionid == 1) {
         this.cursor -= this.columns;
         if (this.cursor < 0) {
            // Moving up from the top row keeps the column, e.g. 6 columns and 3 rows: cursor 2
            // becomes -4, then 18 - 4 = 14.
            this.cursor = this.totalRows * this.columns + this.cursor;
            this.scrollOffset4 = this.totalRows - this.visibleRows;
         } else {
            this.adjustScroll();
         }

         this.drawCursor();
         this.updateButtons();
      } else if (actionid == 6) {
         this.cursor += this.columns;
         if (this.cursor > this.totalRows * this.columns - 1) {
            // Moving down from the bottom row keeps the column and scrolls back to the top.
            this.cursor -= this.totalRows * this.columns;
            this.scrollOffset4 = 0;
         } else {
            this.adjustScroll();
         }

         this.drawCursor();
         this.updateButtons();
      } else {
         if (actionid == 8) {
            if (this.isHidden()) {
               return;
            }

            Window.manager.showDialog(new DialogWindow("确定还原？", 19, this));
         }

      }
   }

   // keeps the cursor row inside the visible window
   private void adjustScroll() {
      // One row of adjustment per call is enough because each move changes the cursor row by at
      // most one.
      if (this.cursor - this.scrollOffset4 * this.columns < 0) {
         --this.scrollOffset4;
      }

      if (this.cursor - (this.scrollOffset4 + this.visibleRows) * this.columns + 1 > 0) {
         ++this.scrollOffset4;
      }

   }

   public void onDialogResult(int dialogid, int actionid) {
      // Only the left soft key on the confirmation dialog sends the restore request.
      if (dialogid == 19 && actionid == Window.getSoftKeyLeft()) {
         Window.manager.showDialog(new DialogWindow("还原中", 1, this));
         GameScreen.getNetwork().send(653, String.valueOf(this.selectedItem().getValue()));
      }
   }

   public void onDialogEvent(int id, int event, Object value) {
   }

   public void setOffset(int onoff) {
	     super.setOffset(onoff);
	        ++this.pressCount;
   }

   public void onMessage(int msgId, Object msgDat) {
      // Message 335 rebuilds the list from the current roles and starts again at the first cell.
      if (msgId == 335) {
         this.buildItems();
         this.marginX2 = 2;
         this.layoutGrid();
         this.cursor = 0;
         this.scrollOffset4 = 0;
         this.drawCursor();
         this.updateButtons();
      }

   }
}
