/*
 * Shows the player's items from GameScreen.mailCache as a scrollable grid of cells, with a weight
 * line above it, a border, a scroll bar and a tip describing the item under the cursor. Key input
 * moves the cursor, which wraps around a grid padded to at least visibleRows rows, and opens a
 * context menu. Menu choices and the left soft key either send network requests or open follow-up
 * panels and dialogs, and server replies arrive back in onMessage. After any change to cursor,
 * scroll or item list, countRows, updateTip and refreshButtons must run again so that labels and
 * tip match the current cell.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import pathfind.PathNode;
import app.game.GameScreen;
import app.game.ItemText;
import app.model.Sprite;
import app.model.Unit;
import app.util.ArrayMap;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;
import game.sprite.PathSprite;
import main.MainMidlet;

public class InventoryScreen extends InventoryGrid implements ActionListener2 {
   /**
    * Absolute cell index across the whole padded grid, not relative to the scrolled view, so it
    * can point past the last item.
    */
   private int cursor;
   private int visibleRows;
   private int columns;
   private int startX = 2;
   private int startY = 3;
   /**
    * Row count of the padded grid; countRows never lets it drop below visibleRows.
    */
   private int totalRows;
   private boolean scrollable;
   /**
    * Index of the first visible row; the cursor is kept between this row and scrollRow +
    * visibleRows - 1.
    */
   private int scrollRow;
   private final String useLabel = "使用";
   private final String discardLabel = "丢弃";
   private final String autoMedicineLabel = "自动吃药";
   private ArrayMap pendingMenu;
   private int pressCount = 0;
   /**
    * Set from a server reply just before a dialog with id 19 opens; onDialogResult uses it to tell
    * a link prompt from a discard confirmation.
    */
   private String linkUrl;

   public InventoryScreen(Window owner) {
      super(owner, "我的物品", "[k]1[/k][k]4[/k]", Window.lineHeight, Window.itemSize, Window.gapX, Window.gapY);
      super.setRightLabel("返回");
      super.setLayoutMode(16);
      // Fits as many cells as the inner width allows, then recentres startX on the space left
      // over. Example with inner width 176, cell width 24, gap 2 and textColumns 0: columns =
      // (176-4-3+2)/26 = 6, startX = (176-156+2-3)/2 = 9.
      this.columns = (super.getInnerWidth() - this.startX * 2 - 3 + cellGapX - textColumns) / (cellWidth + cellGapX);
      this.startX = (super.getInnerWidth() - (cellWidth + cellGapX) * this.columns + cellGapX - 3 + textColumns) / 2;
      // The same fit is done vertically, with rowHeight kept free at the top for the weight line
      // drawn in paintSolidBar.
      this.visibleRows = (super.getSectionHeight() - this.startY * 2 - rowHeight + cellGapY) / (cellHeight + cellGapY);
      this.startY = (super.getSectionHeight() - (cellHeight + cellGapY) * this.visibleRows + cellGapY - rowHeight) / 2;
      this.countRows();
      this.updateTip();
      this.refreshButtons();
   }

   private void countRows() {
      // Rounds up so that a partly filled last row still counts. Example: 13 items in 6 columns
      // gives 2 full rows plus 1, so 3 rows.
      this.totalRows = GameScreen.mailCache.size() % this.columns == 0?GameScreen.mailCache.size() / this.columns:GameScreen.mailCache.size() / this.columns + 1;
      if(this.totalRows > this.visibleRows) {
         this.scrollable = true;
      } else {
         // Short or empty lists are padded to a full screen of rows, so wrap-around and scroll-bar
         // maths always work on at least visibleRows rows.
         this.totalRows = this.visibleRows;
         this.scrollable = false;
      }
   }

   private void refreshButtons() {
      // The left soft key gets a label only for a real item whose bonus is not 1 and whose slot is
      // not 6; slots 1 to 3 show the auto-medicine label instead of the use label, which matches
      // what handlePointer does on that key.
      if(this.getCurrentItem() != null && this.getCurrentItem().getBonus() != 1 && this.getCurrentItem().getSlot() != 6) {
         if(this.getCurrentItem().getSlot() == 1 || this.getCurrentItem().getSlot() == 2 || this.getCurrentItem().getSlot() == 3) {
            super.setLeftLabel("自动吃药");
         } else {
            super.setLeftLabel("使用");
         }
      } else {
         super.setLeftLabel(null);
      }

      if(this.getCurrentItem() == null) {
         super.setCenterLabel(null);
      } else {
         super.setCenterLabel("操作");
      }

   }

   public void paintSolidBar(Graphics g) {
      // Fills the area inside the 3-pixel border with a tiled image, then draws three nested
      // outlines; each one starts one pixel further in and leaves its corners open.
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
      // The grid starts one header row below startY, and scrollRow picks which slice of mailCache
      // is drawn.
      super.drawGrid(g, this.startX, this.startY + rowHeight, true, this.scrollRow, this.cursor, GameScreen.mailCache, this.visibleRows, this.columns, 0);
      super.drawWeightInfo(g, 8, this.startY + 1);
      // The scroll bar sits just inside the right border and spans from the top of the grid down
      // to 6 pixels above the bottom edge.
      drawScrollBar(g, this.scrollable, super.getInnerWidth() - 3 - 3, this.startY + rowHeight, super.getSectionHeight() - (this.startY + rowHeight) - 6, this.totalRows, this.visibleRows, this.scrollRow);
      this.paintTip(g);
   }

   private void updateTip() {
      if(!this.isHidden()) {
         // Places the tip at the cursor cell's on-screen position. The row is taken relative to
         // scrollRow, and the tip is pushed down by one font height. Nothing is shown while the
         // cursor is on an empty padding cell.
         super.showTip(ItemText.describeStack(this.getCurrentItem()), this.startX + (cellWidth + cellGapX) * (this.cursor % this.columns), this.startY + (cellHeight + cellGapY) * (this.cursor / this.columns - this.scrollRow) + TextHelper.fontHeight);
      }
   }

   public boolean isHidden() {
      // True when the cursor is on a padding cell past the last item, for example any cell of an
      // empty inventory.
      return this.cursor > GameScreen.mailCache.size() - 1;
   }

   private Unit getCurrentItem() {
      return this.isHidden()?null:(Unit)GameScreen.mailCache.getValue(this.cursor);
   }

   private void showItemMenu() {
      Vector options = new Vector(4, 4);
      // The use and auto-medicine entries follow the same rules as refreshButtons. Details and
      // discard are always offered. Callers must make sure a current item exists, because the slot
      // test below reads it without a null check.
      if(this.getCurrentItem() != null && this.getCurrentItem().getBonus() != 1 && this.getCurrentItem().getSlot() != 6) {
         options.addElement("使用");
      }

      if(this.getCurrentItem().getSlot() == 1 || this.getCurrentItem().getSlot() == 2 || this.getCurrentItem().getSlot() == 3) {
         options.addElement("自动吃药");
      }

      options.addElement("详情");
      options.addElement("丢弃");
      super.showMenu(TextHelper.toStringArray(options));
   }

   public void handlePointer(int keyCode, int gameAction) {
      // Confirming on an item opens its menu before the base class handles the key, so the popup
      // is already up when the isPopupShown check below runs and the cursor does not move. On an
      // empty cell the whole method returns at once.
      if(!super.isPopupShown() && gameAction == 8) {
         if(this.getCurrentItem() == null) {
            return;
         }

         this.showItemMenu();
      }

      super.handlePointer(keyCode, gameAction);
      if(!super.isPopupShown()) {
         if(gameAction == 2) {
            // Stepping back from cell 0 wraps to the last padded cell and scrolls to the bottom
            // page.
            --this.cursor;
            if(this.cursor < 0) {
               this.cursor = this.totalRows * this.columns - 1;
               this.scrollRow = this.totalRows - this.visibleRows;
            } else {
               this.clampScroll();
            }

            this.refreshButtons();
            this.updateTip();
         } else if(gameAction == 5) {
            // Stepping past the last padded cell wraps to cell 0 and the top page.
            ++this.cursor;
            if(this.cursor > this.totalRows * this.columns - 1) {
               this.cursor = 0;
               this.scrollRow = 0;
            } else {
               this.clampScroll();
            }

            this.refreshButtons();
            this.updateTip();
         } else if(gameAction == 1) {
            // Moving up from the top row wraps to the same column in the bottom row. Example: 6
            // columns, 5 rows, cursor 2 gives -4, then 30 - 4 = 26.
            this.cursor -= this.columns;
            if(this.cursor < 0) {
               this.cursor = this.totalRows * this.columns + this.cursor;
               this.scrollRow = this.totalRows - this.visibleRows;
            } else {
               this.clampScroll();
            }

            this.refreshButtons();
            this.updateTip();
         } else if(gameAction == 6) {
            // Moving down from the bottom row wraps to the same column in the top row by
            // subtracting the total cell count.
            this.cursor += this.columns;
            if(this.cursor > this.totalRows * this.columns - 1) {
               this.cursor -= this.totalRows * this.columns;
               this.scrollRow = 0;
            } else {
               this.clampScroll();
            }

            this.refreshButtons();
            this.updateTip();
         } else if(keyCode == Window.getSoftKeyLeft()) {
            if(this.getCurrentItem() == null) {
               return;
            }

            if(this.getCurrentItem().getSlot() == 1 || this.getCurrentItem().getSlot() == 2 || this.getCurrentItem().getSlot() == 3) {
               Window.manager.showDialog(new DialogWindow("自动吃药中，请稍候", 1, this));
               // The auto-medicine request carries only the player's id; the waiting dialog stays
               // up until a later reply replaces it.
               GameScreen.getNetwork().send(616, String.valueOf(GameScreen.player.getId()));
            } else {
               this.useSelectedItem();
            }
         }

      }
   }

   private void useSelectedItem() {
      if(this.getCurrentItem() != null) {
         int bonus = this.getCurrentItem().getBonus();
         // The bonus value picks how the item is used. Values 2 and 3 send a use request directly,
         // 4 to 10 first ask for a target, and 11 opens avatar selection. Any other value does
         // nothing.
         switch(bonus) {
         case 2:
         case 3:
            if(this.getCurrentItem().getValue() == 263) {
               // For item value 263 the chat window opens, and the code then still falls through
               // to send the use request below.
               GameScreen.openChat(this, GameScreen.customerService, false);
            } else {
               if(this.getCurrentItem().getValue() == 74) {
                  Vector options = new Vector(2, 1);
                  // The depart entry is offered only when the player's map id is non-zero; the
                  // return-home and locate entries are always there. Choices go to onItemSelected.
                  if(WorldScene.getPlayer().getMapId() != 0) {
                     options.addElement("出发[" + WorldScene.getPlayer().getTownX() + " " + WorldScene.getPlayer().getTownY() + "," + WorldScene.getPlayer().getTownId() + "]");
                  }

                  options.addElement("回家[" + WorldScene.getPlayer().getHomeId() + "]");
                  options.addElement("定位");
                  super.showMenu(TextHelper.toStringArray(options));
                  super.showPopup();
                  return;
               }

               if(this.getCurrentItem().getValue() == 310) {
                  super.showMenu(new String[]{"举荐任务介绍", "获取推荐短信", "我举荐的人才"});
                  super.showPopup();
                  return;
               }

               Window.manager.showDialog(new DialogWindow("正在使用中", 1, this));
            }

            // Payload is bonus and item value joined by the "`B1!" separator, the same format the
            // other requests here use.
            GameScreen.getNetwork().send(321, String.valueOf(bonus) + "`B1!" + this.getCurrentItem().getValue());
            break;
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
            ListPopup targetPopup = new ListPopup(this);
            // setContext returns false when nothing can be a target, and the screen then shows a
            // notice instead of pushing the popup.
            if(targetPopup.setContext(this.getCurrentItem())) {
               Window.manager.pushPanel(targetPopup);
            } else {
               Window.manager.showDialog(new DialogWindow("没有符合条件的使用对象", 11, this));
            }
            break;
         case 11:
            AvatarSelectScreen avatarScreen = new AvatarSelectScreen(this);
            Window.manager.pushPanel(avatarScreen);
         }

      }
   }

   // Keeps the cursor row inside the visible window
   private void clampScroll() {
      // Scrolls by at most one row per call. That is enough because every non-wrapping move
      // changes the cursor by one cell or one row. Example: 6 columns, 4 visible rows, scrollRow
      // 0, cursor 24: 24 - 24 + 1 > 0, so scrollRow becomes 1.
      if(this.cursor - this.scrollRow * this.columns < 0) {
         --this.scrollRow;
      }

      if(this.cursor - (this.scrollRow + this.visibleRows) * this.columns + 1 > 0) {
         ++this.scrollRow;
      }

   }

   public void onDialogResult(int dialogId, int key) {
      // Dialog id 19 is shared by the discard confirmation and the link prompt, and linkUrl
      // decides which one is being answered. A discard of a single item sends slot, value and a
      // count of "1".
      if(dialogId == 19 && key == Window.getSoftKeyLeft()) {
         if(this.linkUrl == null) {
            GameScreen.getNetwork().send(322, String.valueOf(this.getCurrentItem().getSlot()) + "`B1!" + this.getCurrentItem().getValue() + "`B1!" + "1" + "`B1!");
            Window.manager.showDialog(new DialogWindow("正在丢弃中", 1, this));
         } else {
            try {
               ((MIDlet)MainMidlet.instance).platformRequest(this.linkUrl);
            } catch (Exception e) {
               Window.manager.showDialog(new DialogWindow("无法打开链接，请稍候再试！", 11, this));
            }
         }
      }

   }

   public void onDialogEvent(int dialogId, int key, Object data) {
   }

   public void setOffset(int offset) {
      super.setOffset(offset);
      // Counts calls to setOffset after handing the offset to the base class.
      ++this.pressCount;
   }

   public void onMessage(int messageId, Object data) {
      // Messages 313 and 314 mean the item list may have changed, so rows, tip and buttons are
      // recomputed. The other ids carry results for requests made from this screen.
      if(messageId != 313 && messageId != 314) {
         if(messageId == 950) {
            if(data == null) {
               Window.manager.showDialog(new DialogWindow("使用无效", 11, this));
               return;
            }

            // Reply 950 is a message text and a link; the link is kept for onDialogResult once the
            // player confirms the id-19 dialog.
            String[] result = (String[])data;
            Window.manager.showDialog(new DialogWindow(result[0] + TextHelper.lineBreak + " [c=ffff00]<是否立即跳转查看详细？>[/c]", 19, this));
            this.linkUrl = result[1];
         } else if(messageId == 951) {
            if(data == null) {
               Window.manager.showDialog(new DialogWindow("使用无效", 11, this));
               return;
            }

            // Reply 951 is a list of rewards that is shown in its own panel, and the waiting
            // dialog is closed.
            RecordListScreen rewardList = new RecordListScreen(this, (String)null, "奖励领取列表", 951, (Vector)data, (String)null, (String)null);
            Window.manager.pushPanel(rewardList);
            Window.manager.closeDialog();
         } else if(messageId == 10013) {
            if(data == null) {
               Window.manager.showDialog(new DialogWindow("暂时无法获得信息，请稍候再试！", 11, this));
               return;
            }

            // Reply 10013 supplies the two pages of the referral-task introduction requested from
            // the menu.
            MessageScreen introScreen = new MessageScreen(this, new String[]{"任务介绍", "任务奖励"}, (String[])data, "举荐任务介绍");
            Window.manager.pushPanel(introScreen);
            Window.manager.closeDialog();
         }
      } else {
         this.countRows();
         this.updateTip();
         this.refreshButtons();
      }

   }

   public void onItemSelected(String label) {
      if(label.equals("使用")) {
         this.useSelectedItem();
      } else if(label.equals("自动吃药")) {
         Window.manager.showDialog(new DialogWindow("自动吃药中，请稍候", 1, this));
         GameScreen.getNetwork().send(616, String.valueOf(GameScreen.player.getId()));
      } else if(label.equals("丢弃")) {
         // getCost is used here as the stack count. A single item goes straight to a confirmation
         // dialog. Larger stacks open an amount form limited to that count, which sends request
         // 322 with slot and value.
         if(this.getCurrentItem().getCost() == 1) {
            this.linkUrl = null;
            Window.manager.showDialog(new DialogWindow("是否确定要丢弃 [c=00ff00]" + this.getCurrentItem().getLabel() + "[/c] ？", 19, this));
         } else {
            StringBuffer prompt;
            (prompt = new StringBuffer()).append("输入您要丢弃 [c=00ff00]" + this.getCurrentItem().getLabel() + "[/c] 的数量");
            prompt.append(TextHelper.lineBreak);
            prompt.append("(您拥有");
            prompt.append(this.getCurrentItem().getCost());
            prompt.append("个)");
            InputForm amountForm = new InputForm(this, prompt.toString(), "个", 322, this.getCurrentItem().getCost(), String.valueOf(this.getCurrentItem().getSlot()) + "`B1!" + this.getCurrentItem().getValue(), 0, 0);
            Window.manager.pushPanel(amountForm);
         }
      } else if(label.equals("详情")) {
         Window.manager.showDialog(new DialogWindow(ItemText.describeDetail(this.getCurrentItem(), false), 11, this));
      } else if(label.startsWith("出发") || label.startsWith("回家")) {
         if(label.startsWith("出发")) {
            StringBuffer command;
            (command = new StringBuffer()).append(WorldScene.getPlayer().getTownX());
            command.append("`B1!");
            command.append(WorldScene.getPlayer().getTownY());
            command.append("`B1!");
            command.append(WorldScene.getPlayer().getTownId());
            command.append("`B1!");
            command.append(WorldScene.getPlayer().getDirection());
            command.append("`B1!");
            WorldScene.setFlagOn(command.toString());
         }

         // Both the depart and the return-home choices hand control back to the parent panel and
         // spawn a path sprite near the player.
         Window.manager.pushPanel(this.parent);
         Window.manager.showDialog(new DialogWindow(this));
         PathSprite pathSprite;
         (pathSprite = new PathSprite(21, 38)).setRoleNames(GameScreen.armImages);
         pathSprite.loadAltFrames();
         PathNode node;
         // With no members in teamCaches[1], the path search starts from the player. Otherwise it
         // starts from a randomly chosen member. The target is 16 pixels left of and 8 below the
         // player, and that point itself is used if no node is found.
         if(GameScreen.teamCaches[1].size() == 0) {
            node = pathSprite.findPathNode(WorldScene.getPlayer().getX(), WorldScene.getPlayer().getY(), WorldScene.getPlayer().getX() - 16, WorldScene.getPlayer().getY() + 8);
            int targetX;
            int targetY;
            if(node == null) {
               targetX = WorldScene.getPlayer().getX() - 16;
               targetY = WorldScene.getPlayer().getY() + 8;
            } else {
               targetX = node.x;
               targetY = node.y;
            }

            pathSprite.setPosition(targetX, targetY);
            WorldScene.spawnPool.addElement(pathSprite);
         } else {
            Sprite member = (Sprite)GameScreen.teamCaches[1].getValue(MathUtil.randomInt(GameScreen.teamCaches[1].size()));
            // The start point passed here is the member's getOffsetY() and getFrame() values.
            node = pathSprite.findPathNode(member.getOffsetY(), member.getFrame(), WorldScene.getPlayer().getX() - 16, WorldScene.getPlayer().getY() + 8);
            int targetX;
            int targetY;
            if(node == null) {
               targetX = WorldScene.getPlayer().getX() - 16;
               targetY = WorldScene.getPlayer().getY() + 8;
            } else {
               targetX = node.x;
               targetY = node.y;
            }

            pathSprite.setPosition(targetX, targetY);
            WorldScene.spawnPool.addElement(pathSprite);
         }

         if(label.startsWith("回家")) {
            // Return home sends the normal use request with bonus and value; depart sends request
            // 637 with 0.
            GameScreen.getNetwork().send(321, String.valueOf(this.getCurrentItem().getBonus()) + "`B1!" + this.getCurrentItem().getValue());
         } else if(label.startsWith("出发")) {
            GameScreen.getNetwork().send(637, String.valueOf(0));
         }
      } else if(label.equals("定位")) {
         Window.manager.showDialog(new DialogWindow("定位当前所在地中", 1, this));
         // Locate sends the player's current x and y, joined by the usual separator.
         GameScreen.getNetwork().send(636, String.valueOf(WorldScene.getPlayer().getX()) + "`B1!" + WorldScene.getPlayer().getY());
      } else if(label.equals("举荐任务介绍")) {
         Window.manager.showDialog(new DialogWindow("获取举荐任务说明中，请稍候", 1, this));
         GameScreen.getNetwork().send(10013, String.valueOf(0));
      } else if(label.equals("获取推荐短信")) {
         InputForm smsForm = new InputForm(this, "输入您的手机号和您的名字，获取属于您的推荐短信", 8000, true);
         Window.manager.pushPanel(smsForm);
      } else if(label.equals("我举荐的人才")) {
         RecordListScreen referralList = new RecordListScreen(this, (String)null, "举荐人才列表", 8002, (String)null, true);
         Window.manager.pushPanel(referralList);
      }

   }
}
