/*
 * Runs a forge screen that shows the items a forge can make as a scrollable grid with a tooltip on
 * the selected cell. The constructor sends request 50000 with forgeId and shows a waiting dialog;
 * onMessage 50620 then swaps in the received ArrayMap and rebuilds the layout. handlePointer moves
 * selectedIndex and scrollOffset. The confirm action checks canCraft and opens dialog 19.
 * Accepting it in onDialogResult sends request 651 with the item's value, and message 6100 closes
 * the waiting dialog. computeLayout must run before updateCursor or painting, because columns is a
 * divisor there.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.game.ItemText;
import app.model.PlayerStats;
import app.model.Unit;
import app.util.ArrayMap;
import app.util.ResourceLoader;
import javax.microedition.lcdui.Graphics;

public class ForgeScreen extends InventoryGrid implements ActionListener2 {
   /**
    * Height of the grid area: the section height minus one header row (rowHeight); set in
    * computeLayout.
    */
   private int innerHeight;
   private int selectedIndex;
   private int visibleRows;
   private int topMargin = 3;
   private int leftMargin = 2;
   private int columns;
   /**
    * Number of grid rows, never below visibleRows, so the cursor can rest on padded empty cells up
    * to index pageCount * columns - 1.
    */
   private int pageCount;
   private boolean hasScrollBar;
   /**
    * Index of the first grid row on screen; adjustScroll changes it by at most one row per move.
    */
   private int scrollOffset;
   private ArrayMap items;
   private int forgeId;
   private int updateCount = 0;

   public ForgeScreen(Window window, int forgeId) {
      super(window, "打造装备", null, Window.lineHeight, Window.itemSize, Window.gapX, Window.gapY);
      this.forgeId = forgeId;
      super.setLayoutMode(16);
      super.setRightLabel("返回");
      this.items = new ArrayMap(4, 4);
      // The request is sent before any data exists, so this first layout runs on the empty map and
      // pageCount equals visibleRows until onMessage supplies the list.
      this.requestItemList();
      this.computeLayout();
      this.updateCursor();
      this.updateButtons();
   }

   private void requestItemList() {
      Window.manager.showDialog(new DialogWindow("获取打造列表", 1, this));
      GameScreen.getNetwork().send(50000, String.valueOf(this.forgeId));
   }

   /**
    * Fits as many rows and columns as the area allows, then centres the grid by turning the
    * leftover space into margins. Example: innerHeight 100, topMargin 3, cellGapY 2, cellHeight 20
    * gives visibleRows (100-6+2)/22 = 4 and topMargin (100-88+2)/2 = 7.
    */
   private void computeLayout() {
      this.leftMargin = 2;
      this.innerHeight = this.getSectionHeight() - super.rowHeight;
      this.visibleRows = (this.innerHeight - this.topMargin * 2 + super.cellGapY) / (super.cellHeight + super.cellGapY);
      // Unlike leftMargin, topMargin is not reset to its start value, so a later call computes
      // visibleRows from the centred margin of the previous call.
      this.topMargin = (this.innerHeight - (super.cellHeight + super.cellGapY) * this.visibleRows + super.cellGapY) / 2;
      this.columns = (this.getInnerWidth() - this.leftMargin * 2 - 3 + super.cellGapX - super.textColumns) / (super.cellWidth + super.cellGapX);
      this.leftMargin = (this.getInnerWidth() - (super.cellWidth + super.cellGapX) * this.columns + super.cellGapX - 3 + super.textColumns) / 2;
      // Ceiling division of the item count by columns: 7 items in 5 columns give 2 rows. That is
      // below 4 visible rows, so it becomes 4 with no scroll bar.
      this.pageCount = this.items.size() % this.columns == 0 ? this.items.size() / this.columns : this.items.size() / this.columns + 1;
      if(this.pageCount <= this.visibleRows) {
         this.pageCount = this.visibleRows;
         this.hasScrollBar = false;
      } else {
         this.hasScrollBar = true;
      }

   }

   /**
    * Draws the tiled background inset 3 px and three nested 1 px borders in alternating colours,
    * each starting one pixel in so the corners look cut. It then draws the weight line, the grid
    * shifted down one rowHeight, and the scroll bar, and draws the tip last so it lies on top.
    */
   public void paintSolidBar(Graphics g) {
      ResourceLoader.drawTiled(g, 3, 3, super.getInnerWidth() - 6, super.getSectionHeight() - 6, "back_r_3");
      g.setColor(5315341);
      g.drawLine(1, 0, super.getInnerWidth() - 2, 0);
      g.drawLine(1, super.getSectionHeight() - 1, super.getInnerWidth() - 2, super.getSectionHeight() - 1);
      g.drawLine(0, 1, 0, super.getSectionHeight() - 2);
      g.drawLine(super.getInnerWidth() - 1, 1, super.getInnerWidth() - 1, super.getSectionHeight() - 2);
      g.setColor(16763721);
      g.drawLine(2, 1, super.getInnerWidth() - 3, 1);
      g.drawLine(2, super.getSectionHeight() - 2, super.getInnerWidth() - 3, super.getSectionHeight() - 2);
      g.drawLine(1, 2, 1, super.getSectionHeight() - 3);
      g.drawLine(super.getInnerWidth() - 2, 2, super.getInnerWidth() - 2, super.getSectionHeight() - 3);
      g.setColor(5315341);
      g.drawLine(3, 2, super.getInnerWidth() - 4, 2);
      g.drawLine(3, super.getSectionHeight() - 3, super.getInnerWidth() - 4, super.getSectionHeight() - 3);
      g.drawLine(2, 3, 2, super.getSectionHeight() - 4);
      g.drawLine(super.getInnerWidth() - 3, 3, super.getInnerWidth() - 3, super.getSectionHeight() - 4);
      super.drawWeightInfo(g, this.leftMargin, this.topMargin);
      this.drawGrid(g, this.leftMargin, this.topMargin + super.rowHeight, true, this.scrollOffset, this.selectedIndex, this.items, this.visibleRows, this.columns, 1);
      this.drawScrollBar(g, this.hasScrollBar, this.getInnerWidth() - 2 - 3, 1 + super.rowHeight, this.innerHeight - 2, this.pageCount, this.visibleRows, this.scrollOffset);
      this.paintTip(g);
   }

   private void updateButtons() {
      // With the cursor on an empty padded cell or an empty list, the left and centre soft-key
      // labels are cleared so neither action is offered.
      if(this.isHidden()) {
         super.setLeftLabel((String)null);
         super.setCenterLabel((String)null);
      } else {
         super.setLeftLabel("装备详情");
         super.setCenterLabel("打造");
      }

   }

   private void updateCursor() {
      if(this.selectedIndex > this.items.size() - 1) {
         return;
      }

      // The tip is anchored at the selected cell: with columns 5 and selectedIndex 7 it uses
      // column 2 and on-screen row 1 - scrollOffset, both offset by the margins and the header
      // row.
      super.showTip(ItemText.describeOre(this.selectedItem()), this.leftMargin + (super.cellWidth + super.cellGapX) * (this.selectedIndex % this.columns), this.topMargin + super.rowHeight + (super.cellHeight + super.cellGapY) * (this.selectedIndex / this.columns - this.scrollOffset));
   }

   public boolean isHidden() {
      // Also true for an empty map, where size() - 1 is -1.
      return this.selectedIndex > this.items.size() - 1;
   }

   private PlayerStats selectedItem() {
      return this.selectedIndex > this.items.size() - 1?null:(PlayerStats)this.items.getValue(this.selectedIndex);
   }

   private boolean canCraft(PlayerStats item) {
      // Crafting needs an entry in GameScreen.roles keyed by the item's getPrimary() value and
      // player silver of at least getSecondary(); the caller must pass a non-null item.
      return (Unit)GameScreen.roles.get(String.valueOf(item.getPrimary())) == null?false:WorldScene.getPlayer().getSilver() >= item.getSecondary();
   }

   /**
    * Action 2 and action 5 move one cell back and forward, and action 1 and action 6 move one row
    * up and down. Action 8 starts crafting. Any other action checks the left soft key, which shows
    * the material description.
    */
   public void handlePointer(int keyCode, int action) {
      super.handlePointer(keyCode, action);
      if(action == 2) {
         --this.selectedIndex;
         if(this.selectedIndex < 0) {
            ++this.selectedIndex;
            // Moving back from index 0 stays at 0 with the view scrolled to the top instead of
            // wrapping.
            this.selectedIndex = 0;
            this.scrollOffset = 0;
         } else {
            this.adjustScroll();
         }

         this.updateCursor();
         this.updateButtons();
      } else if(action == 5) {
         ++this.selectedIndex;
         // Moving past the last padded cell wraps to index 0 and the top of the grid.
         if(this.selectedIndex > this.pageCount * this.columns - 1) {
            --this.selectedIndex;
            this.selectedIndex = 0;
            this.scrollOffset = 0;
         } else {
            this.adjustScroll();
         }

         this.updateCursor();
         this.updateButtons();
      } else if(action == 1) {
         // With 5 columns, moving up from index 3 gives -2, which clamps to 0 rather than keeping
         // column 3.
         this.selectedIndex -= this.columns;
         if(this.selectedIndex < 0) {
            this.selectedIndex += this.columns;
            this.selectedIndex = 0;
            this.scrollOffset = 0;
         } else {
            this.adjustScroll();
         }

         this.updateCursor();
         this.updateButtons();
      } else if(action == 6) {
         this.selectedIndex += this.columns;
         if(this.selectedIndex > this.pageCount * this.columns - 1) {
            this.selectedIndex -= this.columns;
            this.selectedIndex = 0;
            this.scrollOffset = 0;
         } else {
            this.adjustScroll();
         }

         this.updateCursor();
         this.updateButtons();
      } else if(action == 8) {
         if(this.isHidden()) {
            return;
         }

         // isHidden above guarantees selectedItem is non-null here.
         if(!this.canCraft(this.selectedItem())) {
            Window.manager.showDialog(new DialogWindow("无材料,无法打造", 11, this));
            return;
         }

         Window.manager.showDialog(new DialogWindow("确定打造？", 19, this));
      } else if(keyCode == Window.getSoftKeyLeft()) {
         if(this.selectedItem() == null) {
            return;
         }

         Window.manager.showDialog(new DialogWindow(ItemText.describeMaterial(this.selectedItem()), 11, this));
      }

   }

   private void adjustScroll() {
      // Keeps the selected row on screen. With 5 columns, 4 visible rows and scrollOffset 0,
      // moving to index 20 gives 20 - 20 + 1 > 0, so scrollOffset becomes 1.
      if(this.selectedIndex - this.scrollOffset * this.columns < 0) {
         --this.scrollOffset;
      }

      if(this.selectedIndex - (this.scrollOffset + this.visibleRows) * this.columns + 1 > 0) {
         ++this.scrollOffset;
      }

   }

   public void onDialogResult(int dialogId, int choice) {
      // Only dialog 19, confirmed with the left soft key, sends the craft request, and it uses the
      // cell selected when the result arrives.
      if(dialogId == 19 && choice == Window.getSoftKeyLeft()) {
         Window.manager.showDialog(new DialogWindow("正在打造中", 1, this));
         GameScreen.getNetwork().send(651, String.valueOf(this.selectedItem().getValue()));
      }

   }

   public void onDialogEvent(int dialogId, int value, Object data) {
   }

   public void setOffset(int offset) {
      super.setOffset(offset);
      ++this.updateCount;
   }

   public void onMessage(int messageId, Object data) {
      // A null list keeps the previous items and shows a retry message. A new list may be shorter
      // than selectedIndex, in which case updateCursor and updateButtons treat the cursor as
      // empty.
      if(messageId == 50620) {
         if(data == null) {
            Window.manager.showDialog(new DialogWindow("获得物品列表失败，请重试", 11, this));
            return;
         }

         this.items = (ArrayMap)data;
         this.computeLayout();
         this.updateCursor();
         Window.manager.closeDialog();
         this.updateButtons();
      } else if(messageId == 6100) {
         this.computeLayout();
         this.updateCursor();
         Window.manager.closeDialog();
      }

   }
}
