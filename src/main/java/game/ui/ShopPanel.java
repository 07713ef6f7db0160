/*
 * Shows a two-section trading grid, with the shop's stock fetched from the network in the upper
 * section and the player's matching items, filtered by shopType, in the lower one. The constructor
 * sends the list request, fills section 1 from the GameScreen caches and lays out both grids;
 * onMessage later swaps in section 0 and redoes layout, tip and commands. handlePointer moves a
 * per-section selection that wraps into the other section at either end. Its select key opens a
 * quantity InputForm or a type-19 confirmation that onDialogResult turns into a sell request. All
 * per-section arrays are indexed by activeSection, and computeLayout must rerun whenever mapArray
 * changes.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.game.ItemText;
import app.model.Unit;
import app.util.ArrayMap;
import app.util.ResourceLoader;
import app.util.TextHelper;
import javax.microedition.lcdui.Graphics;

public class ShopPanel extends InventoryGrid implements ActionListener2 {
   /**
    * Pixel height of each of the two stacked sections: half of what is left after verticalPadding
    * and the one text row (rowHeight) between them.
    */
   private int sectionHeight;
   /**
    * Starts at 3 and is then overwritten by computeLayout with the offset that centres the visible
    * rows vertically; both sections share it.
    */
   private int topMargin;
   /**
    * Per-section left offset that centres that section's columns horizontally.
    */
   private int[] leftMargins;
   /**
    * Per-section flat cell index (row = index / columns, column = index % columns); it may point
    * past the last item onto an empty cell, in which case selectedUnit is null.
    */
   private int[] selectedIndex;
   private int visibleRows;
   /**
    * Rows needed for the items, raised to visibleRows when fewer, so navigation can also land on
    * the empty cells of a short list.
    */
   private int[] totalRows;
   private boolean[] scrollable;
   private int[] columns;
   /**
    * First visible row of each section.
    */
   private int[] scrollRows;
   // section 0 holds the shop's stock, section 1 the player's own items
   private ArrayMap[] mapArray;
   /**
    * 0 or 1; it selects the entry used from every per-section array.
    */
   private int activeSection;
   /**
    * Picks which owned items loadOwnedItems keeps and which request code the buy form uses; only
    * 1, 3, 4 and 5 are handled.
    */
   private int shopType;
   public static final int MODE_SLOT_TYPE_1 = 1;
   public static final int MODE_SLOT_TYPE_3 = 3;
   public static final int MODE_SLOT_TYPE_4 = 4;
   public static final int MODE_SLOT_TYPE_5 = 5;
   private int verticalPadding;
   private int offsetCount;
   private int shopId;

   /**
    * slotType 3 gets its own extra string for the base grid. Section 0 starts as an empty map so
    * computeLayout can run before the list reply arrives, and computeLayout must come before
    * drawCurrentItem because the tip position divides by columns.
    */
   public ShopPanel(Window parent, int slotType, int m) {
      super(parent, "买卖", slotType == 3?new StringBuffer().append("[k]1[/k]").append("[k]8[/k]").toString():null, Window.lineHeight, Window.itemSize, Window.gapX, Window.gapY);
      this.topMargin = 3;
      this.verticalPadding = 2;
      this.offsetCount = 0;
      this.shopType = slotType;
      this.shopId = m;
      super.setRightLabel("返回");
      super.setLayoutMode(16);
      this.leftMargins = new int[2];
      this.leftMargins[0] = 2;
      this.leftMargins[1] = 2;
      this.mapArray = new ArrayMap[2];
      this.mapArray[0] = new ArrayMap(4, 4);
      this.mapArray[1] = new ArrayMap(4, 4);
      this.selectedIndex = new int[2];
      this.scrollRows = new int[2];
      this.requestList();
      this.loadOwnedItems();
      this.computeLayout();
      this.drawCurrentItem();
      this.updateCommands();
   }

   /**
    * Picks the waiting dialog's text by shopId (600, 611/612, 615, anything else), then sends code
    * 50000 with the id as text; the reply arrives in onMessage.
    */
   private void requestList() {
      switch(this.shopId) {
      case 600:
         Window.manager.showDialog(new DialogWindow("获取宝物列表", 1, this));
         break;
      case 611:
      case 612:
         Window.manager.showDialog(new DialogWindow("获取药品列表", 1, this));
         break;
      case 615:
         Window.manager.showDialog(new DialogWindow("获取杂物列表", 1, this));
         break;
      default:
         Window.manager.showDialog(new DialogWindow("获取武器列表", 1, this));
      }

      GameScreen.getNetwork().send(50000, String.valueOf(this.shopId));
   }

   /**
    * Rebuilds section 1 from scratch. Type 4 copies every role with its own key. Types 1, 3 and 5
    * keep mailCache units whose slot is in 1–3, 7, or 4–6 respectively, keyed by value as text, so
    * units sharing a value keep only the last one. Any other type leaves the section empty.
    */
   private void loadOwnedItems() {
      this.mapArray[1] = new ArrayMap(4, 4);
      int i;
      if(this.shopType == 4) {
         for(i = 0; i < GameScreen.roles.size(); ++i) {
            this.mapArray[1].put(GameScreen.roles.getKey(i), GameScreen.roles.getValue(i));
         }
      } else {
         for(i = 0; i < GameScreen.mailCache.size(); ++i) {
            Unit unit = (Unit)GameScreen.mailCache.getValue(i);
            if(this.shopType == 1) {
               if(unit.getSlot() == 2 || unit.getSlot() == 1 || unit.getSlot() == 3) {
                  this.mapArray[1].put(String.valueOf(unit.getValue()), unit);
               }
            } else if(this.shopType == 3) {
               if(unit.getSlot() == 7) {
                  this.mapArray[1].put(String.valueOf(unit.getValue()), unit);
               }
            } else if(this.shopType == 5 && (unit.getSlot() == 4 || unit.getSlot() == 5 || unit.getSlot() == 6)) {
               this.mapArray[1].put(String.valueOf(unit.getValue()), unit);
            }
         }
      }

   }

   /**
    * Example: getSectionHeight 200, rowHeight 20, cellHeight 24, cellGapY 2 gives sectionHeight
    * (200-2-20)/2 = 89 and visibleRows (89-3*2+2)/26 = 3. That step uses whatever topMargin holds,
    * which is 3 on the first call.
    */
   private void computeLayout() {
      // Reset before the loop because the column count below is derived from these margins and the
      // loop then overwrites them.
      this.leftMargins[0] = 2;
      this.leftMargins[1] = 2;
      this.sectionHeight = (this.getSectionHeight() - this.verticalPadding - rowHeight) / 2;
      this.visibleRows = (this.sectionHeight - this.topMargin * 2 + cellGapY) / (cellHeight + cellGapY);
      this.totalRows = new int[2];
      this.scrollable = new boolean[2];
      this.columns = new int[2];

      for(int i = 0; i < 2; ++i) {
         // With the numbers above: (89 - 26*3 + 2)/2 = 6 pixels above the first row.
         this.topMargin = (this.sectionHeight - (cellHeight + cellGapY) * this.visibleRows + cellGapY) / 2;
         this.columns[i] = (this.getInnerWidth() - this.leftMargins[i] * 2 - 3 - textColumns + cellGapX) / (cellWidth + cellGapX);
         this.leftMargins[i] = (this.getInnerWidth() - (cellWidth + cellGapX) * this.columns[i] + cellGapX - 3 + textColumns) / 2;
         // Ceiling division: 10 items in 4 columns gives 10/4 + 1 = 3 rows.
         this.totalRows[i] = this.mapArray[i].size() % this.columns[i] == 0?this.mapArray[i].size() / this.columns[i]:this.mapArray[i].size() / this.columns[i] + 1;
         if(this.totalRows[i] > this.visibleRows) {
            this.scrollable[i] = true;
         } else {
            this.totalRows[i] = this.visibleRows;
            this.scrollable[i] = false;
         }
      }

   }

   /**
    * Tiles the background 3 pixels inside the panel, then draws three nested one-pixel frames in
    * alternating colours. Each section's grid is shifted down by sectionHeight times its index,
    * and the lower one also by rowHeight. That leaves a gap row for drawWeightInfo, and the scroll
    * bars sit 6 pixels from the right edge.
    */
   public void paintSolidBar(Graphics graphics) {
      ResourceLoader.drawTiled(graphics, 3, 3, super.getInnerWidth() - 3 * 2, super.getSectionHeight() - 3 * 2, "back_r_3");
      graphics.setColor(5315341);
      graphics.drawLine(1, 0, super.getInnerWidth() - 2, 0);
      graphics.drawLine(1, super.getSectionHeight() - 1, super.getInnerWidth() - 2, super.getSectionHeight() - 2 + 1);
      graphics.drawLine(0, 1, 0, super.getSectionHeight() - 2);
      graphics.drawLine(super.getInnerWidth() - 1, 1, super.getInnerWidth() - 1, super.getSectionHeight() - 2);
      graphics.setColor(16763721);
      graphics.drawLine(2, 1, super.getInnerWidth() - 3, 1);
      graphics.drawLine(2, super.getSectionHeight() - 2, super.getInnerWidth() - 3, super.getSectionHeight() - 2);
      graphics.drawLine(1, 1 + 1, 1, super.getSectionHeight() - 2 - 1);
      graphics.drawLine(super.getInnerWidth() - 2, 1 + 1, super.getInnerWidth() - 2, super.getSectionHeight() - 2 - 1);
      graphics.setColor(5315341);
      graphics.drawLine(3, 2, super.getInnerWidth() - 3 - 1, 2);
      graphics.drawLine(3, super.getSectionHeight() - 3, super.getInnerWidth() - 3 - 1, super.getSectionHeight() - 3);
      graphics.drawLine(2, 3, 2, super.getSectionHeight() - 3 - 1);
      graphics.drawLine(super.getInnerWidth() - 3, 3, super.getInnerWidth() - 3, super.getSectionHeight() - 3 - 1);

      for(int i = 0; i < 2; ++i) {
         // The final argument is 1 only for shop type 4.
         this.drawGrid(graphics, this.leftMargins[i], this.topMargin + this.sectionHeight * i + 3 + (i == 1?rowHeight:0), this.activeSection == i, this.scrollRows[i], this.selectedIndex[i], this.mapArray[i], this.visibleRows, this.columns[i], this.shopType == 4?1:0);
         this.drawScrollBar(graphics, this.scrollable[i], super.getInnerWidth() - (3 + 3), this.topMargin + this.sectionHeight * i + 1 + (i == 1?rowHeight:0), (cellHeight + cellGapY) * this.visibleRows, this.totalRows[i], this.visibleRows, this.scrollRows[i]);
      }

      super.drawWeightInfo(graphics, 8, this.topMargin + this.sectionHeight);
      this.paintTip(graphics);
   }

   /**
    * No item under the cursor clears both labels. Section 0 always offers buy and details. Section
    * 1 offers sell only for slots 5 and 6 or when canSell holds.
    */
   private void updateCommands() {
      if(this.selectedUnit() == null) {
         super.setCenterLabel((String)null);
         super.setLeftLabel((String)null);
      } else if(this.activeSection == 0) {
         super.setCenterLabel("购买");
         super.setLeftLabel("详情");
      } else if(this.activeSection == 1) {
         if(this.selectedUnit().getSlot() == 5 || this.selectedUnit().getSlot() == 6 || this.canSell()) {
            super.setCenterLabel("出售");
         } else {
            super.setCenterLabel((String)null);
         }

         super.setLeftLabel("详情");
      }
   }

   /**
    * Does nothing on an empty cell. Otherwise it places the tip at the selected cell: index 5 with
    * 4 columns is column 1, row 1, and y is lowered by whole rows minus scrollRows.
    */
   private void drawCurrentItem() {
      if(this.selectedIndex[this.activeSection] > this.mapArray[this.activeSection].size() - 1) {
         return;
      }
      int x = this.leftMargins[this.activeSection] + (cellWidth + cellGapX) * (this.selectedIndex[this.activeSection] % this.columns[this.activeSection]);
      int y = this.topMargin + this.sectionHeight * this.activeSection + (this.activeSection == 1?rowHeight:0) + (cellHeight + cellGapY) * (this.selectedIndex[this.activeSection] / this.columns[this.activeSection] - this.scrollRows[this.activeSection]);
      super.showTip(ItemText.describeTrade(this.selectedUnit(), this.activeSection == 0, this.canSell()), x, y);
   }

   /**
    * Slots 5 and 6 are always sellable; any other slot only in shop type 1, and only when the shop
    * stock holds a unit with the same value key.
    */
   private boolean canSell() {
      return this.selectedUnit().getSlot() != 5 && this.selectedUnit().getSlot() != 6?(this.shopType == 1?this.mapArray[0].containsKey(String.valueOf(this.selectedUnit().getValue())):false):true;
   }

   /**
    * True while the cursor sits on an empty cell of the active section.
    */
   public boolean isHidden() {
      return this.selectedIndex[this.activeSection] > this.mapArray[this.activeSection].size() - 1;
   }

   private Unit selectedUnit() {
      return this.selectedIndex[this.activeSection] > this.mapArray[this.activeSection].size() - 1?null:(Unit)this.mapArray[this.activeSection].getValue(this.selectedIndex[this.activeSection]);
   }

   /**
    * relY is the key: 2 and 5 step one cell back or forward, 1 and 6 step a whole row, 8 selects,
    * and any other key only reacts to the left soft key. Stepping before index 0 or past
    * totalRows*columns-1 restores the index and moves to the other section's first cell with
    * scroll reset. Example: 3 visible rows, 4 columns, 5 items gives last index 11, so a forward
    * step from 11 switches sections.
    */
   public void handlePointer(int relX, int relY) {
      super.handlePointer(relX, relY);
      if(relY == 2) {
         --this.selectedIndex[this.activeSection];
         if(this.selectedIndex[this.activeSection] < 0) {
            ++this.selectedIndex[this.activeSection];
            this.activeSection = this.activeSection == 0?1:0;
            this.selectedIndex[this.activeSection] = 0;
            this.scrollRows[this.activeSection] = 0;
         } else {
            this.adjustScroll();
         }

         this.drawCurrentItem();
         this.updateCommands();
      } else if(relY == 5) {
         ++this.selectedIndex[this.activeSection];
         if(this.selectedIndex[this.activeSection] > this.totalRows[this.activeSection] * this.columns[this.activeSection] - 1) {
            --this.selectedIndex[this.activeSection];
            this.activeSection = this.activeSection == 0?1:0;
            this.selectedIndex[this.activeSection] = 0;
            this.scrollRows[this.activeSection] = 0;
         } else {
            this.adjustScroll();
         }

         this.drawCurrentItem();
         this.updateCommands();
      } else if(relY == 1) {
         this.selectedIndex[this.activeSection] -= this.columns[this.activeSection];
         if(this.selectedIndex[this.activeSection] < 0) {
            this.selectedIndex[this.activeSection] += this.columns[this.activeSection];
            this.activeSection = this.activeSection == 0?1:0;
            this.selectedIndex[this.activeSection] = 0;
            this.scrollRows[this.activeSection] = 0;
         } else {
            this.adjustScroll();
         }

         this.drawCurrentItem();
         this.updateCommands();
      } else if(relY == 6) {
         this.selectedIndex[this.activeSection] += this.columns[this.activeSection];
         if(this.selectedIndex[this.activeSection] > this.totalRows[this.activeSection] * this.columns[this.activeSection] - 1) {
            this.selectedIndex[this.activeSection] -= this.columns[this.activeSection];
            this.activeSection = this.activeSection == 0?1:0;
            this.selectedIndex[this.activeSection] = 0;
            this.scrollRows[this.activeSection] = 0;
         } else {
            this.adjustScroll();
         }

         this.drawCurrentItem();
         this.updateCommands();
      } else {
         label108: {
            if(relY == 8) {
               if(this.selectedUnit() == null) {
                  return;
               }

               if(this.activeSection == 0) {
                  StringBuffer money = new StringBuffer();
                  int parent = 0;
                  money.append("输入您要购买的数量");
                  money.append(TextHelper.lineBreak);
                  money.append("(您拥有");
                  // Defense 0 prices in gold. The cap is min(100, gold / attack), so 250 gold at a
                  // price of 30 allows 8, and a cap of 0 shows a refusal and stops.
                  if(this.selectedUnit().getDefense() == 0) {
                     parent = Math.min(100, (int)(WorldScene.getPlayer().getGold() / this.selectedUnit().getAttack()));
                     if(parent == 0) {
                        Window.manager.showDialog(new DialogWindow(new StringBuffer().append("您携带的金砖不够").append("[i=3]r/z.hf[/i]").append(new StringBuffer().append("[n=9]").append(this.selectedUnit().getAttack()).append("[/n]").toString()).append("，无法购买").toString(), 11, this));
                        return;
                     }

                     money.append("[i=3]r/z.hf[/i]");
                     money.append(new StringBuffer().append("[n=9]").append(WorldScene.getPlayer().getGold()).append("[/n]").toString());
                     money.append(",可以购买");
                     money.append(new StringBuffer().append("[n]").append(parent).append("[/n]").toString());
                     money.append("个)");
                  } else if(this.selectedUnit().getDefense() == 1) {
                     Unit verifyDialog1 = null;
                     // In shop type 4, ratings below 4 look up mailCache key 285 + rating. If that
                     // unit is held, the quantity is fixed at 1 and silver is not checked.
                     if(this.shopType == 4 && this.selectedUnit().getRating() < 4) {
                        verifyDialog1 = (Unit)GameScreen.mailCache.get(String.valueOf(285 + this.selectedUnit().getRating()));
                     }

                     if(verifyDialog1 != null) {
                        parent = 1;
                        money.append(new StringBuffer().append("一个").append(verifyDialog1.getLabel()).append("，可以兑换一件装备。)").toString());
                     } else {
                        parent = Math.min(100, (int)(WorldScene.getPlayer().getSilver() / this.selectedUnit().getAttack()));
                        if(parent == 0) {
                           Window.manager.showDialog(new DialogWindow(new StringBuffer().append("您携带的银两不够").append("[i=3]r/y.hf[/i]").append(new StringBuffer().append("[n=9]").append(this.selectedUnit().getAttack()).append("[/n]").toString()).append("，无法购买").toString(), 11, this));
                           return;
                        }

                        money.append("[i=3]r/y.hf[/i]");
                        money.append(new StringBuffer().append("[n=9]").append(WorldScene.getPlayer().getSilver()).append("[/n]").toString());
                        money.append(",可以购买");
                        money.append(new StringBuffer().append("[n]").append(parent).append("[/n]").toString());
                        money.append("个)");
                     }
                  }

                  // The form code follows shopType: 3 uses 601, 4 uses 621, and 1 or 5 use 611
                  // with the slot prefixed to the value. The last argument is 1 for silver-priced
                  // units, otherwise 2.
                  InputForm inputBox = this.shopType == 3?new InputForm(this, money.toString(), "个", 601, parent, String.valueOf(this.selectedUnit().getValue()), this.selectedUnit().getAttack(), this.selectedUnit().getDefense() == 1?1:2):(this.shopType != 1 && this.shopType != 5?(this.shopType == 4?new InputForm(this, money.toString(), "个", 621, parent, String.valueOf(this.selectedUnit().getValue()), this.selectedUnit().getAttack(), this.selectedUnit().getDefense() == 1?1:2):null):new InputForm(this, money.toString(), "个", 611, parent, new StringBuffer().append(String.valueOf(this.selectedUnit().getSlot())).append("`B1!").append(this.selectedUnit().getValue()).toString(), this.selectedUnit().getAttack(), this.selectedUnit().getDefense() == 1?1:2));
                  Window.manager.pushPanel(inputBox);
               } else if(this.activeSection == 1) {
                  if(this.selectedUnit().getSlot() == 6) {
                     Window.manager.showDialog(new DialogWindow("确定出售？", 19, this));
                  } else if(this.selectedUnit().getSlot() == 5) {
                     if(this.selectedUnit().getCost() == 1) {
                        Window.manager.showDialog(new DialogWindow("确定出售？", 19, this));
                     } else {
                        StringBuffer verifyDialog2 = new StringBuffer();
                        verifyDialog2.append("输入您要出售的数量(您共有");
                        verifyDialog2.append(new StringBuffer().append("[n]").append(this.selectedUnit().getCost()).append("[/n]").toString());
                        verifyDialog2.append("个)");
                        InputForm input = new InputForm(this, verifyDialog2.toString(), "个", 612, Math.min(this.selectedUnit().getCost(), 100), new StringBuffer().append("2`B1!").append(this.selectedUnit().getValue()).toString(), 0, 0);
                        Window.manager.pushPanel(input);
                     }
                  } else if(this.canSell()) {
                     if(this.selectedUnit().getCost() == 1) {
                        Window.manager.showDialog(new DialogWindow("确定出售？", 19, this));
                     } else {
                        StringBuffer verifyDialog3 = new StringBuffer();
                        verifyDialog3.append("输入您要出售的数量(您共有");
                        verifyDialog3.append(new StringBuffer().append("[n]").append(this.selectedUnit().getCost()).append("[/n]").toString());
                        verifyDialog3.append("个)");
                        InputForm input1 = new InputForm(this, verifyDialog3.toString(), "个", 612, Math.min(this.selectedUnit().getCost(), 100), new StringBuffer().append("3`B1!").append(this.selectedUnit().getValue()).toString(), 0, 0);
                        Window.manager.pushPanel(input1);
                     }
                  }
               }
               break label108;
            }

            // Besides select, only the left soft key acts here, showing the short description in a
            // plain dialog.
            if(relX != Window.getSoftKeyLeft()) {
               break label108;
            }

            if(this.selectedUnit() == null) {
               return;
            }

            Window.manager.showDialog(new DialogWindow(ItemText.describeTradeSimple(this.selectedUnit(), this.activeSection == 0, this.canSell()), 11, this));
         }
      }

   }

   /**
    * Shifts the view by at most one row, which suffices because each move changes the index by at
    * most one row. Example: scrollRows 0, visibleRows 3, 4 columns, index 12 gives 12 - 12 + 1 = 1
    * > 0, so the view scrolls to row 1.
    */
   private void adjustScroll() {
      if(this.selectedIndex[this.activeSection] - this.scrollRows[this.activeSection] * this.columns[this.activeSection] < 0) {
         --this.scrollRows[this.activeSection];
      }

      if(this.selectedIndex[this.activeSection] - (this.scrollRows[this.activeSection] + this.visibleRows) * this.columns[this.activeSection] + 1 > 0) {
         ++this.scrollRows[this.activeSection];
      }

   }

   /**
    * Only the left soft key on the type-19 confirmation acts: it shows a waiting dialog and sends
    * code 612 for a quantity of 1, with prefix 1 for slot 6, 2 for slot 5 and 3 otherwise.
    */
   public void onDialogResult(int dialogType, int button) {
      if(dialogType == 19 && button == Window.getSoftKeyLeft()) {
         Window.manager.showDialog(new DialogWindow("出售中", 1, this));
         if(this.selectedUnit().getSlot() == 6) {
            GameScreen.getNetwork().send(612, new StringBuffer().append("1`B1!").append(String.valueOf(this.selectedUnit().getValue())).append("`B1!").append("1").toString());
         } else if(this.selectedUnit().getSlot() == 5) {
            GameScreen.getNetwork().send(612, new StringBuffer().append("2`B1!").append(String.valueOf(this.selectedUnit().getValue())).append("`B1!").append("1").toString());
         } else {
            GameScreen.getNetwork().send(612, new StringBuffer().append("3`B1!").append(String.valueOf(this.selectedUnit().getValue())).append("`B1!").append("1").toString());
         }
      }

   }

   public void onDialogEvent(int i, int j, Object object) {
   }

   /**
    * Counts each offset change on top of the base behaviour.
    */
   public void setOffset(int dialogType) {
      super.setOffset(dialogType);
      ++this.offsetCount;
   }

   /**
    * 50600, 50610 and 50620 carry the shop list: null reports failure, while a map replaces
    * section 0, relays out and closes the waiting dialog. The section-0 selection is kept, so it
    * may now rest on an empty cell. 601, 611 and 621 carry text to show. Every other code reloads
    * the owned items and refreshes the layout, tip and commands.
    */
   public void onMessage(int dialogType, Object payload) {
      switch(dialogType) {
      case 50600:
      case 50610:
      case 50620:
         if(payload == null) {
            Window.manager.showDialog(new DialogWindow("获得物品列表失败，请重试", 11, this));
            return;
         }

         this.mapArray[0] = (ArrayMap)payload;
         this.computeLayout();
         this.drawCurrentItem();
         this.updateCommands();
         Window.manager.closeDialog();
         return;
      case 601:
      case 611:
      case 621:
         Window.manager.showDialog(new DialogWindow((String)payload, 11, this));
         return;
      default:
         this.loadOwnedItems();
         this.computeLayout();
         this.drawCurrentItem();
         this.updateCommands();
      }
   }
}
