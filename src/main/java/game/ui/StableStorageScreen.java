/*
 * Shows deputies in two grids that share one cursor: group 0 at the top holds the list received in
 * message 643, and group 1 below holds the player's sub-units followed by the remaining entries of
 * GameScreen.deputyList. An icon marks each of the first storedCount cells of group 1. The cursor
 * moves within the active group and crosses into the other group when it leaves either end. Menu
 * or soft-key actions send a request with the deputy id behind a progress dialog, and onMessage
 * reloads lists, lays them out again and closes or replaces dialogs. All per-group state sits in
 * parallel two-element arrays indexed by group.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Sprite;
import app.core.Window;
import app.util.ArrayMap;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import app.game.ItemText;
import game.sprite.CharacterRole;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StableStorageScreen extends InventoryGrid implements ActionListener2 {
   /**
    * Height of each group's grid block plus two top margins; rowOffsets[0] plus the icon height is
    * where group 1 starts.
    */
   private int[] rowOffsets;
   /**
    * Per-group index into that group's list; it may point at an empty cell past the end, and then
    * getSelectedSoldier returns null.
    */
   private int[] cursorIndex;
   private int topMargin = 3;
   private int[] columnX;
   private int[] columns;
   private int[] rowCount;
   /**
    * Rows of content in the group, never less than rowCount.
    */
   private int[] pageCount;
   private boolean[] hasMorePages;
   /**
    * First visible row of each group.
    */
   private int[] scrollOffset;
   private ArrayMap[] groupLists;
   private int activeGroup;
   private int stableId;
   /**
    * Number of sub-units at the front of group 1; those cells get the icon and the shorter menu.
    */
   private int storedCount;
   private int bottomMargin = 2;
   private int tickCount = 0;
   private Image horseIcon;

   public StableStorageScreen(Window window, int stableId) {
      super(window, "副将存储", (String)null, 24, 40, 8 + Window.textOffset * 2, 4 + Window.textOffset * 2);
      super.setRightLabel("返回");
      super.setLayoutMode(16);
      this.horseIcon = ResourceLoader.loadImage("r/fight.hf");
      this.stableId = stableId;
      this.columnX = new int[2];
      this.columnX[0] = 2;
      this.columnX[1] = 2;
      this.groupLists = new ArrayMap[2];
      this.groupLists[0] = new ArrayMap(4, 4);
      this.groupLists[1] = new ArrayMap(4, 4);
      this.cursorIndex = new int[2];
      this.scrollOffset = new int[2];
      this.pageCount = new int[2];
      this.hasMorePages = new boolean[2];
      this.columns = new int[2];
      this.rowCount = new int[2];
      this.rowOffsets = new int[2];
      // Rows that fit the height left after the bottom margin and icon. topMargin is then
      // recomputed to spread the leftover space over four margins; e.g. with 200 available,
      // cellHeight 40 and cellGapY 4, rows is (200 - 12 + 4) / 44 = 4 and topMargin becomes (200 -
      // 176 + 8) / 4 = 8.
      int available = this.getScreenHeight() - this.bottomMargin - this.horseIcon.getHeight();
      int rows = (available - this.topMargin * 4 + this.cellGapY) / (this.cellHeight + this.cellGapY);
      this.topMargin = (available - (this.cellHeight + this.cellGapY) * rows + this.cellGapY * 2) / 4;
      // Group 1 is a single row of 5 columns, and group 0 takes the other rows.
      this.columns[1] = 5;
      this.rowCount[1] = 1;
      this.rowCount[0] = rows - this.rowCount[1];
      this.rowOffsets[0] = (this.cellHeight + this.cellGapY) * this.rowCount[0] - this.cellGapY + this.topMargin * 2;
      this.rowOffsets[1] = (this.cellHeight + this.cellGapY) * this.rowCount[1] - this.cellGapY + this.topMargin * 2;
      // The lists must exist before drawSelectedItem checks the cursor against them.
      this.loadStoredHorses();
      this.drawSelectedItem();
      this.updateSoftKeys();
   }

   /**
    * Rebuilds group 1 from scratch, so earlier entries never carry over.
    */
   private void loadStoredHorses() {
      this.groupLists[1] = new ArrayMap(4, 4);

      for(int i = 0; i < WorldScene.getPlayer().getSubUnits().length; ++i) {
         if(WorldScene.getPlayer().getSubUnits()[i] != null) {
            // Sub-units are keyed by their id string, and null slots are skipped.
            this.groupLists[1].put(String.valueOf(WorldScene.getPlayer().getSubUnits()[i].getId()), WorldScene.getPlayer().getSubUnits()[i]);
         }
      }

      // Counted before the deputies are appended, so the sub-units take exactly the first
      // storedCount cells.
      this.storedCount = this.groupLists[1].size();

      for(int i = 0; i < GameScreen.deputyList.size(); ++i) {
         Object deputy = GameScreen.deputyList.getValue(i);
         // Deputies already present as values are not added again.
         if(!this.groupLists[1].containsValue(deputy)) {
            this.groupLists[1].put(GameScreen.deputyList.getKey(i), deputy);
         }
      }

      this.layoutGroup(1);
   }

   // group 0 sizes its columns and pages to its contents, group 1 keeps its fixed layout
   private void layoutGroup(int group) {
      this.columnX[group] = 2;
      if(group == 0) {
         // Columns that fit the width after both side margins and textColumns.
         this.columns[group] = (this.getScreenWidth() - this.columnX[group] * 2 + this.cellGapX - 3 - textColumns) / (this.cellWidth + this.cellGapX);
      }

      // Centres the grid horizontally for the chosen column count.
      this.columnX[group] = (this.getScreenWidth() - (this.cellWidth + this.cellGapX) * this.columns[group] + this.cellGapX - 3 + textColumns) / 2;
      if(group == 0) {
         // Rows needed, rounded up; 11 deputies in 5 columns need 3.
         this.pageCount[group] = this.groupLists[group].size() % this.columns[group] == 0?this.groupLists[group].size() / this.columns[group]:this.groupLists[group].size() / this.columns[group] + 1;
      } else {
         this.pageCount[group] = this.rowCount[group];
      }

      // A group that fits its visible rows is padded to rowCount and gets no scroll bar; group 1
      // always takes this path.
      if(this.pageCount[group] > this.rowCount[group]) {
         this.hasMorePages[group] = true;
      } else {
         this.pageCount[group] = this.rowCount[group];
         this.hasMorePages[group] = false;
      }

   }

   public void paintSolidBar(Graphics graphics) {
      // Tiled background inside three nested one-pixel frames in two alternating colours.
      ResourceLoader.drawTiled(graphics, 3, 3, super.getScreenWidth() - 6, super.getScreenHeight() - 6, "back_r_3");
      graphics.setColor(5315341);
      graphics.drawLine(1, 0, super.getScreenWidth() - 2, 0);
      graphics.drawLine(1, super.getScreenHeight() - 1, super.getScreenWidth() - 2, super.getScreenHeight() - 1);
      graphics.drawLine(0, 1, 0, super.getScreenHeight() - 2);
      graphics.drawLine(super.getScreenWidth() - 1, 1, super.getScreenWidth() - 1, super.getScreenHeight() - 2);
      graphics.setColor(16763721);
      graphics.drawLine(2, 1, super.getScreenWidth() - 3, 1);
      graphics.drawLine(2, super.getScreenHeight() - 2, super.getScreenWidth() - 3, super.getScreenHeight() - 2);
      graphics.drawLine(1, 2, 1, super.getScreenHeight() - 3);
      graphics.drawLine(super.getScreenWidth() - 2, 2, super.getScreenWidth() - 2, super.getScreenHeight() - 3);
      graphics.setColor(5315341);
      graphics.drawLine(3, 2, super.getScreenWidth() - 4, 2);
      graphics.drawLine(3, super.getScreenHeight() - 3, super.getScreenWidth() - 4, super.getScreenHeight() - 3);
      graphics.drawLine(2, 3, 2, super.getScreenHeight() - 4);
      graphics.drawLine(super.getScreenWidth() - 3, 3, super.getScreenWidth() - 3, super.getScreenHeight() - 4);

      int i;
      for(i = 0; i < 2; ++i) {
         // Each group is drawn at its own y, with group 1 pushed down by group 0's block and the
         // icon height.
         this.drawGrid(graphics, this.columnX[i], this.topMargin + (i == 1?this.rowOffsets[0] + this.horseIcon.getHeight():0), this.activeGroup == i, this.scrollOffset[i], this.cursorIndex[i], this.groupLists[i], this.rowCount[i], this.columns[i], 2);
         this.drawScrollBar(graphics, this.hasMorePages[i], this.getScreenWidth() - 3 - 3, this.topMargin + (i == 1?this.rowOffsets[0] + this.horseIcon.getHeight():0), (this.cellHeight + this.cellGapY) * this.rowCount[i], this.pageCount[i], this.rowCount[i], this.scrollOffset[i]);
      }

      for(i = 0; i < this.storedCount; ++i) {
         if(i < this.storedCount) {
            // Icons are drawn top-centred over group 1's cells, 4 pixels above the end of group
            // 0's block.
            graphics.drawImage(this.horseIcon, this.columnX[1] + (this.cellWidth + this.cellGapX) * i + this.cellWidth / 2, this.topMargin + this.rowOffsets[0] - 4, 17);
         }
      }

      this.paintTip(graphics);
   }

   /**
    * No menu opens on an empty cell. Sub-unit cells in group 1 get three actions, other group 1
    * cells four, and group 0 cells three.
    */
   protected void showMenu() {
      if(this.getSelectedSoldier() != null) {
         String[] items = null;
         if(this.activeGroup == 0) {
            items = new String[]{"提取", "详情", "解雇"};
         } else if(this.activeGroup == 1) {
            if(this.cursorIndex[this.activeGroup] < this.storedCount) {
               items = new String[]{"留守", "休息", "详情"};
            } else {
               items = new String[]{"留守", "出战", "详情", "解雇"};
            }
         }

         super.showMenu(items);
      }
   }

   /**
    * With an empty cell selected both labels are cleared, so no action is offered.
    */
   private void updateSoftKeys() {
      if(this.activeGroup == 0) {
         if(this.getSelectedSoldier() == null) {
            super.setLeftLabel((String)null);
            super.setCenterLabel((String)null);
         } else {
            super.setLeftLabel("提取");
            super.setCenterLabel("操作");
         }
      } else if(this.activeGroup == 1) {
         if(this.getSelectedSoldier() == null) {
            super.setLeftLabel((String)null);
            super.setCenterLabel((String)null);
         } else {
            super.setLeftLabel("留守");
            super.setCenterLabel("操作");
         }
      }

   }

   /**
    * Does nothing on an empty cell. Otherwise the tip goes at column cursor % columns and visible
    * row cursor / columns - scrollOffset; cursor 7 with 5 columns and scroll 0 gives column 2, row
    * 1.
    */
   private void drawSelectedItem() {
      if(this.cursorIndex[this.activeGroup] > this.groupLists[this.activeGroup].size() - 1) {
         return;
      } else {
         super.showTip(this.buildItemText(this.getSelectedSoldier()), this.columnX[this.activeGroup] + (this.cellWidth + this.cellGapX) * (this.cursorIndex[this.activeGroup] % this.columns[this.activeGroup]), this.topMargin + (this.activeGroup == 1?this.rowOffsets[0] + this.horseIcon.getHeight():0) + (this.cellHeight + this.cellGapY) * (this.cursorIndex[this.activeGroup] / this.columns[this.activeGroup] - this.scrollOffset[this.activeGroup]));
      }
   }

   public boolean isHidden() {
      return this.cursorIndex[this.activeGroup] > this.groupLists[this.activeGroup].size() - 1;
   }

   /**
    * Label and rank tag, then level and armour inside [l] markup on a second line.
    */
   private String buildItemText(CharacterRole role) {
      StringBuffer buffer = new StringBuffer();
      buffer.append(role.getLabel());
      buffer.append(TextHelper.rankTag(role.getRank()));
      buffer.append(TextHelper.lineBreak);
      buffer.append(" [l]" + role.getLevel() + "," + role.getArmor() + ",[/l]");
      return buffer.toString();
   }

   private CharacterRole getSelectedSoldier() {
      return this.cursorIndex[this.activeGroup] > this.groupLists[this.activeGroup].size() - 1?null:(CharacterRole)this.groupLists[this.activeGroup].getValue(this.cursorIndex[this.activeGroup]);
   }

   public void handlePointer(int keyCode, int gameAction) {
      // FIRE (MIDP code 8) opens the menu; on an empty cell it returns without passing the key to
      // the superclass.
      if(gameAction == 8 && !super.isPopupShown()) {
         if(this.getSelectedSoldier() == null) {
            return;
         }

         this.showMenu();
      }

      // Navigation and soft keys below run only while no popup is shown.
      super.handlePointer(keyCode, gameAction);
      if(!super.isPopupShown()) {
         // LEFT (2) steps back one cell; below 0 the cursor is restored and focus moves to the
         // other group at cell 0 with scroll 0.
         if(gameAction == 2) {
            --this.cursorIndex[this.activeGroup];
            if(this.cursorIndex[this.activeGroup] < 0) {
               ++this.cursorIndex[this.activeGroup];
               this.activeGroup = this.activeGroup == 0?1:0;
               this.cursorIndex[this.activeGroup] = 0;
               this.scrollOffset[this.activeGroup] = 0;
            } else {
               this.adjustScroll();
            }

            this.updateSoftKeys();
            this.drawSelectedItem();
         } else if(gameAction == 5) {
            ++this.cursorIndex[this.activeGroup];
            // Past the last cell of pageCount * columns the cursor switches groups; in group 1
            // with 5 columns, stepping right from 4 moves to group 0 cell 0.
            if(this.cursorIndex[this.activeGroup] > this.pageCount[this.activeGroup] * this.columns[this.activeGroup] - 1) {
               --this.cursorIndex[this.activeGroup];
               this.activeGroup = this.activeGroup == 0?1:0;
               this.cursorIndex[this.activeGroup] = 0;
               this.scrollOffset[this.activeGroup] = 0;
            } else {
               this.adjustScroll();
            }

            this.updateSoftKeys();
            this.drawSelectedItem();
         } else if(gameAction == 1) {
            this.cursorIndex[this.activeGroup] -= this.columns[this.activeGroup];
            if(this.cursorIndex[this.activeGroup] < 0) {
               this.cursorIndex[this.activeGroup] += this.columns[this.activeGroup];
               this.activeGroup = this.activeGroup == 0?1:0;
               this.cursorIndex[this.activeGroup] = 0;
               this.scrollOffset[this.activeGroup] = 0;
            } else {
               this.adjustScroll();
            }

            this.updateSoftKeys();
            this.drawSelectedItem();
         } else if(gameAction == 6) {
            this.cursorIndex[this.activeGroup] += this.columns[this.activeGroup];
            if(this.cursorIndex[this.activeGroup] > this.pageCount[this.activeGroup] * this.columns[this.activeGroup] - 1) {
               this.cursorIndex[this.activeGroup] -= this.columns[this.activeGroup];
               this.activeGroup = this.activeGroup == 0?1:0;
               this.cursorIndex[this.activeGroup] = 0;
               this.scrollOffset[this.activeGroup] = 0;
            } else {
               this.adjustScroll();
            }

            this.updateSoftKeys();
            this.drawSelectedItem();
         } else if(keyCode == Window.getSoftKeyLeft()) {
            if(this.getSelectedSoldier() == null) {
               return;
            }

            if(this.activeGroup == 0) {
               Window.manager.showDialog(new DialogWindow("提取副将中", 1, this));
               // Extracting from group 0 sends 645 with the deputy id and this screen's stableId.
               GameScreen.getNetwork().send(645, "" + this.getSelectedSoldier().getId() + "`B1!" + this.stableId);
            } else if(this.activeGroup == 1) {
               Window.manager.showDialog(new DialogWindow("留守副将中", 1, this));
               GameScreen.getNetwork().send(644, "" + this.getSelectedSoldier().getId());
            }
         }

      }
   }

   /**
    * Scrolls at most one row per call, matching cursor moves of one cell or one row. With rowCount
    * 3, 5 columns and scroll 0, cursor 15 gives 15 - 15 + 1 = 1, so scroll becomes 1.
    */
   private void adjustScroll() {
      if(this.cursorIndex[this.activeGroup] - this.scrollOffset[this.activeGroup] * this.columns[this.activeGroup] < 0) {
         --this.scrollOffset[this.activeGroup];
      }

      if(this.cursorIndex[this.activeGroup] - (this.scrollOffset[this.activeGroup] + this.rowCount[this.activeGroup]) * this.columns[this.activeGroup] + 1 > 0) {
         ++this.scrollOffset[this.activeGroup];
      }

   }

   public void onDialogResult(int dialogId, int resultCode) {
      // Dialog 19 is the dismissal confirmation from onItemSelected; accepting it sends 390 with
      // the selected deputy's id.
      if(dialogId == 19 && resultCode == Window.getSoftKeyLeft()) {
         Window.manager.showDialog(new DialogWindow("提交解雇请求中", 1, this));
         GameScreen.getNetwork().send(390, "" + this.getSelectedSoldier().getId());
      }

   }

   public void onDialogEvent(int eventType, int eventCode, Object data) {
   }

   public void setOffset(int tick) {
      super.setOffset(tick);
      ++this.tickCount;
   }

   public void onMessage(int type, Object data) {
      // 643 replaces group 0 (null gives an empty list), then lays it out again and closes the
      // progress dialog.
      if(type == 643) {
         if(data == null) {
            this.groupLists[0] = new ArrayMap(4, 4);
         } else {
            this.groupLists[0] = (ArrayMap)data;
         }

         this.layoutGroup(0);
         if(this.activeGroup == 0) {
            this.drawSelectedItem();
         }

         this.updateSoftKeys();
         Window.manager.closeDialog();
      } else if(type != 385 && type != 381 && type != 384) {
         if(type != 644 && type != 645 && type != 382) {
            if(type == 713) {
               if(data == null) {
                  return;
               }

               Sprite hero = (CharacterRole)data;
               // A new hero goes in at the front of group 0.
               this.groupLists[0].insert(String.valueOf(hero.getId()), hero, 0);
               this.layoutGroup(0);
            } else if(type == 714) {
               if(data == null) {
                  return;
               }

               // Entries are removed through removeAllKeys with the received data.
               this.groupLists[0].removeAllKeys(data);
            } else if(type == 811) {
               if(data == null) {
                  Window.manager.closeDialog();
                  return;
               }

               CharacterRole role = (CharacterRole)data;
               // Details are stored in the active group under the role's id string, then shown.
               this.groupLists[this.activeGroup].put(String.valueOf(role.getId()), role);
               String text = ItemText.describeHero(role);
               Window.manager.showDialog(new DialogWindow(text, 11, this));
               this.drawSelectedItem();
            } else {
               this.layoutGroup(0);
               this.drawSelectedItem();
            }
         } else {
            // For 644, 645 and 382 the data is shown as the text of a dialog of type 11.
            if(type == 644 || type == 645) {
               this.drawSelectedItem();
            }

            Window.manager.showDialog(new DialogWindow((String)data, 11, this));
         }
      } else {
         this.loadStoredHorses();
         if(this.activeGroup == 1) {
            this.drawSelectedItem();
         }

         this.updateSoftKeys();
      }

   }

   public void onItemSelected(String itemName) {
      if(itemName.equals("提取")) {
         Window.manager.showDialog(new DialogWindow("提取副将中", 1, this));
         GameScreen.getNetwork().send(645, String.valueOf(this.getSelectedSoldier().getId()) + "`B1!" + this.stableId);
      } else if(itemName.equals("留守")) {
         Window.manager.showDialog(new DialogWindow("留守副将中", 1, this));
         GameScreen.getNetwork().send(644, String.valueOf(this.getSelectedSoldier().getId()));
      } else if(!itemName.equals("出战") && !itemName.equals("休息")) {
         if(itemName.equals("解雇")) {
            Window.manager.showDialog(new DialogWindow("确定要解雇" + this.getSelectedSoldier().getLabel() + "[l]" + this.getSelectedSoldier().getLevel() + "," + this.getSelectedSoldier().getArmor() + ",[/l]", 19, this));
         } else if(itemName.equals("详情")) {
            // Group 0 deputies not yet marked by isActive3 are fetched with request 811, and the
            // reply is handled in onMessage; all others are described locally.
            if(this.activeGroup == 0 && !this.getSelectedSoldier().isActive3()) {
               Window.manager.showDialog(new DialogWindow("获取副将详情中", 1, this));
               GameScreen.getNetwork().send(811, "3`B1!" + this.getSelectedSoldier().getId());
            } else {
               Window.manager.showDialog(new DialogWindow(ItemText.describeHero(this.getSelectedSoldier()), 11, this));
            }
         }
      } else {
         Window.manager.showDialog(new DialogWindow("提交请求中", 1, this));
         GameScreen.getNetwork().send(382, "" + this.getSelectedSoldier().getId() + "`B1!" + (this.cursorIndex[1] < this.storedCount?2:1));
      }

   }
}
