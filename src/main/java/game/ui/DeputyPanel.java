/*
 * Shows the player's deputies in a row of five selectable cells, with a detail list and a summary
 * box for the deputy in the selected cell. loadDeputies builds one ordered list: deputies in the
 * player's sub-unit slots come first and are counted in deputyCount, followed by any other
 * deputies from GameScreen.deputyList. The selected tab index picks the deputy, and refreshInfo
 * rebuilds the detail rows, summary text and score pair from it whenever the tab, a key or a
 * server message changes things. Menu commands either push a sub-panel or show a waiting dialog
 * and send a network request, and onMessage reacts to the replies by refreshing, reloading or
 * showing the returned text.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.text.LabelRow;
import app.text.RichTextBlock;
import app.text.ScorePair;
import app.util.ResourceLoader;
import app.util.TextHelper;
import game.sprite.CharacterRole;

/**
 * Draws the cells in paintBottomBar and answers menu, dialog and server callbacks. Most state is
 * derived from the selected tab through getSelectedDeputy, so the details must be rebuilt after
 * the tab changes.
 */
public class DeputyPanel extends ListScreen implements ActionListener2 {
   private int cellWidth;
   private int cellHeight;
   /**
    * Left x of the first cell, chosen so the five cells and four gaps sit centred in the content
    * width.
    */
   private int startX;
   private int cellGap;
   /**
    * Vertical spacing used above the cells, between cells and summary box, and around the box.
    */
   private int margin;
   /**
    * Height of the summary box drawn below the cells: the larger of one text line and 16 pixels,
    * plus padding above and below.
    */
   private int panelHeight;
   private int padding11;
   private RichTextBlock tipText;
   private Image portraitImage;
   private final int textWidth;
   /**
    * Ordered deputies: indices below deputyCount come from the player's sub-unit slots, and the
    * rest are the remaining known deputies.
    */
   private Vector deputyList;
   /**
    * Number of deputies from the sub-unit slots; a cell index below this value is treated as a
    * deployed deputy, both for menus and for drawing the portrait marker.
    */
   private int deputyCount;
   /**
    * Score pair drawn to the right of summaryText. It is set and cleared together with
    * summaryText, so painting can rely on summaryText when this is non-null.
    */
   private ScorePair attributeInfo;
   private RichTextBlock summaryText;

   public DeputyPanel(Window parent) {
      super(parent, "随身副将", "[k]7[/k]");
      this.cellWidth = 26;
      this.cellHeight = 40;
      // The gap widens with the window text offset; with an offset of 0 it is 10 pixels.
      this.cellGap = 10 + Window.textOffset * 2;
      this.margin = 6;
      this.padding11 = 3;
      // Width for detail rows: content width less a 12-pixel inset and the padding.
      this.textWidth = this.getContentWidth() - 12 - this.padding11;
      super.setRightLabel("返回");
      this.portraitImage = ResourceLoader.loadImage("r/fight.hf");
      // Below level 40 a one-line tip about the next deputy slot is shown above the cells, and the
      // layout reserves a section for it; at level 40 or above no tip is created.
      if (WorldScene.getPlayer().getLevel() < 40) {
         if (WorldScene.getPlayer().getLevel() < 20) {
            this.tipText = new RichTextBlock(this.getContentWidth() - 8, "满[c=ffff00]20级[/c]可以设置两名参战副将", 1, false);
         } else if (WorldScene.getPlayer().getLevel() < 40) {
            this.tipText = new RichTextBlock(this.getContentWidth() - 8, "满[c=ffff00]40级[/c]可以设置三名参战副将", 1, false);
         }

         super.setLayoutMode(16 | 4 | 2);
         // Reserves a section as tall as the tip text for the tip bar.
         super.layoutSection(this.tipText.getItemHeight(), 1);
         // Example: with a content width of 240 and a gap of 10, startX = (240 - 26*5 - 10*4) / 2
         // = (240 - 130 - 40) / 2 = 35.
         this.startX = (this.getContentWidth() - this.cellWidth * 5 - this.cellGap * 4) / 2;
         // The box must fit the tip line and be at least 16 pixels; with a 12-pixel tip that gives
         // max(12, 16) + 3*2 = 22.
         this.panelHeight = Math.max(this.tipText.getItemHeight(), 16) + this.padding11 * 2;
         // Tab area height is the cell height plus the marker image, the margins and the summary
         // box, and there are always five tabs whether or not each cell holds a deputy.
         super.setTabGeometry(this.cellHeight + this.portraitImage.getHeight() + this.margin + this.panelHeight + this.margin * 2, 5);
      } else {
         super.setLayoutMode(4 | 2);
         this.startX = (this.getContentWidth() - this.cellWidth * 5 - this.cellGap * 4) / 2;
         // Without a tip, the box height is based on one font line plus the text offset above and
         // below.
         this.panelHeight = Math.max(TextHelper.fontHeight + Window.textOffset * 2, 16) + this.padding11 * 2;
         super.setTabGeometry(this.cellHeight + this.portraitImage.getHeight() + this.margin + this.panelHeight + this.margin * 2, 5);
      }

      // The list must be loaded before refreshInfo and updateSoftKeys, because both read the
      // selected deputy from it.
      this.loadDeputies();
      this.refreshInfo();
      this.updateSoftKeys();
   }

   /**
    * When the selected cell is empty, the left and centre labels are cleared so that no
    * description or operation is offered.
    */
   private void updateSoftKeys() {
      if (this.getSelectedDeputy() == null) {
         super.setLeftLabel((String)null);
         super.setCenterLabel((String)null);
      } else {
         super.setLeftLabel("说明");
         super.setCenterLabel("操作");
      }

   }

   /**
    * The menu depends on two things: whether the selected cell is a deployed slot (index below
    * deputyCount), and whether the rank is below 5. Deployed deputies get rest instead of deploy
    * and cannot be dismissed. Rank 5 or higher drops the equipment and skill-detail entries.
    * onItemSelected matches these exact strings, so labels must stay in step with it.
    */
   protected void buildMenu() {
      if (this.getSelectedDeputy() != null) {
         Object menuItems = null;
         if (super.getSelectedTab() < this.deputyCount) {
            if (this.getSelectedDeputy().getRank() < 5) {
               menuItems = new String[]{"休息", "奖赏", "分配属性点", "装备", "技能详情", "宴请[90金]", "战斗数据", "副将培养", "查看生平"};
            } else {
               menuItems = new String[]{"休息", "奖赏", "分配属性点", "宴请[90金]", "战斗数据", "副将培养", "查看生平"};
            }
         } else if (this.getSelectedDeputy().getRank() < 5) {
            menuItems = new String[]{"出战", "奖赏", "分配属性点", "装备", "技能详情", "宴请[90金]", "战斗数据", "副将培养", "查看生平", "解雇"};
         } else {
            menuItems = new String[]{"出战", "奖赏", "分配属性点", "宴请[90金]", "战斗数据", "副将培养", "查看生平", "解雇"};
         }

         super.showMenu((String[])menuItems);
      }
   }

   /**
    * Rebuilds deputyList and deputyCount from scratch. Callers must refresh the details
    * afterwards, since the selected index may now point at a different deputy.
    */
   private void loadDeputies() {
      // Starts with room for four entries and grows by four.
      this.deputyList = new Vector(4, 4);

      // Null slots are skipped, so deployed deputies are packed to the front in slot order.
      for(int slot = 0; slot < WorldScene.getPlayer().getSubUnits().length; ++slot) {
         if (WorldScene.getPlayer().getSubUnits()[slot] != null) {
            this.deputyList.addElement(WorldScene.getPlayer().getSubUnits()[slot]);
         }
      }

      this.deputyCount = this.deputyList.size();

      // Adds the remaining deputies. Vector.contains compares with equals, so a deployed deputy
      // that also appears in the global list is listed only once. Example: slots [A, null, B] and
      // global [B, C] give [A, B, C] with deputyCount 2.
      for(int index = 0; index < GameScreen.deputyList.size(); ++index) {
         Object deputy = GameScreen.deputyList.getValue(index);
         if (!this.deputyList.contains(deputy)) {
            this.deputyList.addElement(deputy);
         }
      }

   }

   public CharacterRole getSelectedDeputy() {
      return this.getDeputy(super.getSelectedTab());
   }

   /**
    * Indices past the end of the list, such as empty cells among the five, yield null rather than
    * throwing; callers treat null as an empty cell.
    */
   public CharacterRole getDeputy(int index) {
      return index >= this.deputyList.size() ? null : (CharacterRole)this.deputyList.elementAt(index);
   }

   /**
    * Discards all rows and the summary, then rebuilds them from the selected deputy. With an empty
    * cell, nothing is added and both summary fields stay null, so painting skips them.
    */
   private void refreshInfo() {
      super.clearItems();
      this.summaryText = null;
      this.attributeInfo = null;
      if (this.getSelectedDeputy() != null) {
         // Summary markup: the name in a yellow colour tag, the rank tag, then tier and level
         // inside the [l] tag.
         StringBuffer buffer = new StringBuffer();
         buffer.append("[c=ffff00]");
         buffer.append(this.getSelectedDeputy().getLabel());
         buffer.append("[/c]");
         buffer.append(TextHelper.rankTag(this.getSelectedDeputy().getRank()));
         buffer.append(" [l]");
         buffer.append(this.getSelectedDeputy().getTier() + "," + this.getSelectedDeputy().getLevel() + ",");
         buffer.append("[/l]");
         this.summaryText = new RichTextBlock(buffer.toString(), 1, false);
         this.attributeInfo = new ScorePair(this.getSelectedDeputy().getWeight(), this.getSelectedDeputy().getAgility(), this.getSelectedDeputy().getShield(), this.getSelectedDeputy().getReach(), false);
         // Skill rows appear only for rank below 5 and level 10 or more. When the deputy has no
         // skill sprites, a single row reports no skill learned.
         if (this.getSelectedDeputy().getRank() < 5 && this.getSelectedDeputy().getLevel() > 9) {
            if (this.getSelectedDeputy().getSprites() == null) {
               super.addItem(new LabelRow("技能", "(未学)", 0, this.textWidth));
            } else {
               // Shows getAttackBonus() + 1 skill slots. The slots are numbered only when that
               // bonus is 1. Example: bonus 1 with one sprite gives a filled row "技能1" and a row
               // "技能2" showing none. Skill level text indexes GameScreen.numerals with getLives()
               // - 1, so lives must be at least 1.
               for(int skillIndex = 0; skillIndex < this.getSelectedDeputy().getAttackBonus() + 1; ++skillIndex) {
                  if (skillIndex < this.getSelectedDeputy().getSprites().length) {
                     super.addItem(new LabelRow("技能" + (this.getSelectedDeputy().getAttackBonus() == 1 ? String.valueOf(skillIndex + 1) : ""), (this.getSelectedDeputy().getSprites()[skillIndex].getScore() == 1 ? "化境" : "") + GameScreen.numerals[this.getSelectedDeputy().getSprites()[skillIndex].getLives() - 1] + "级" + this.getSelectedDeputy().getSprites()[skillIndex].getLevel() + "(" + this.getSelectedDeputy().getSprites()[skillIndex].getSpeed() + "熟)", 0, this.textWidth));
                  } else {
                     super.addItem(new LabelRow("技能" + (this.getSelectedDeputy().getAttackBonus() == 1 ? String.valueOf(skillIndex + 1) : ""), "(无)", 0, this.textWidth));
                  }
               }
            }
         }

         // The third argument is the row id that getDeputyDescription switches on: 0 for skill
         // rows, then 1 to 12 down this list, so ids and descriptions must change together. The
         // title lookup uses rank - 1, so rank must be at least 1.
         super.addItem(new LabelRow("头衔", CharacterRole.ROLE_CLASS_NAMES[this.getSelectedDeputy().getRank() - 1], 1, this.textWidth));
         super.addItem(new LabelRow("默契", String.valueOf(this.getSelectedDeputy().getMorale2()), 2, this.textWidth));
         super.addItem(new LabelRow("升级经验", String.valueOf(this.getSelectedDeputy().getExpToNext()), 3, this.textWidth));
         super.addItem(new LabelRow("忠诚", String.valueOf(this.getSelectedDeputy().getRank2()), 4, this.textWidth));
         super.addItem(new LabelRow("攻击", String.valueOf(this.getSelectedDeputy().getHealth()), 5, this.textWidth));
         // A pose of 2 adds a note of ten percent slowdown after the speed value.
         super.addItem(new LabelRow("速度", this.getSelectedDeputy().getMana() + (this.getSelectedDeputy().getPose() == 2 ? "(减速10%)" : ""), 6, this.textWidth));
         super.addItem(new LabelRow("防御", String.valueOf(this.getSelectedDeputy().getDefenseFlat()), 7, this.textWidth));
         super.addItem(new LabelRow("可分配属性点", String.valueOf(this.getSelectedDeputy().getDefense3()), 8, this.textWidth));
         super.addItem(new LabelRow("体质点", String.valueOf(this.getSelectedDeputy().getStrength()), 9, this.textWidth));
         super.addItem(new LabelRow("智力点", String.valueOf(this.getSelectedDeputy().getParry()), 10, this.textWidth));
         super.addItem(new LabelRow("力量点", String.valueOf(this.getSelectedDeputy().getDefense()), 11, this.textWidth));
         super.addItem(new LabelRow("敏捷点", String.valueOf(this.getSelectedDeputy().getRage()), 12, this.textWidth));
      }
   }

   /**
    * Draws the level tip at the bar origin. tipText is only created below level 40.
    */
   public void paintSolidBar(Graphics graphics) {
      super.paintSolidBar(graphics);
      this.tipText.paint(graphics, 0, 0, false);
   }

   /**
    * Background tiles start at y 3, leaving rows 0 to 2 for the three-line border drawn next.
    */
   public void paintBottomBar(Graphics graphics) {
      ResourceLoader.drawTiled(graphics, 0, 3, this.getContentWidth() - 6, super.getContentHeight() - 3, "back_r_3");
      graphics.setColor(5315341);
      graphics.drawLine(0, 0, this.getContentWidth() - 6 - 1, 0);
      graphics.setColor(15531857);
      graphics.drawLine(0, 1, this.getContentWidth() - 6 - 1, 1);
      graphics.setColor(5315341);
      graphics.drawLine(0, 2, this.getContentWidth() - 6 - 1, 2);
      graphics.setFont(TextHelper.font);

      // Cell x is startX + (cellWidth + cellGap) * cell; with startX 35, width 26 and gap 10, cell
      // 2 starts at 35 + 72 = 107.
      for(int cell = 0; cell < 5; ++cell) {
         ResourceLoader.drawTiled(graphics, this.startX + (this.cellWidth + this.cellGap) * cell + 1, TextHelper.fontHeight + 1 + this.margin, this.cellWidth - 2, this.cellHeight - 2, "back_g_back");
         graphics.setColor(11505520);
         graphics.drawRect(this.startX + (this.cellWidth + this.cellGap) * cell, TextHelper.fontHeight + this.margin, this.cellWidth, this.cellHeight);
         // The selected cell gets two yellow outlines, one and two pixels outside the normal
         // border.
         if (super.getSelectedTab() == cell) {
            graphics.setColor(16776960);
            graphics.drawRect(this.startX + (this.cellWidth + this.cellGap) * cell - 1, TextHelper.fontHeight - 1 + this.margin, this.cellWidth - 1 + 2, this.cellHeight - 1 + 2);
            graphics.drawRect(this.startX + (this.cellWidth + this.cellGap) * cell - 2, TextHelper.fontHeight - 2 + this.margin, this.cellWidth - 1 + 4, this.cellHeight - 1 + 4);
         }

         if (this.getDeputy(cell) != null) {
            if (cell < this.deputyCount) {
               // Only deployed cells get the marker image, centred over the cell; anchor 17 is
               // Graphics.TOP | HCENTER.
               graphics.drawImage(this.portraitImage, this.startX + (this.cellWidth + this.cellGap) * cell + this.cellWidth / 2, this.margin, 17);
            }

            if (this.getDeputy(cell).isMale()) {
               GameScreen.topSign.drawFrames(graphics, this.startX + (this.cellWidth + this.cellGap) * cell + 1 + 4, TextHelper.fontHeight + 1 + this.margin + 8);
               // The shared animation is advanced on every paint, so its speed follows the repaint
               // rate.
               GameScreen.topSign.advanceFrame();
            }

            // The rank badge image is loaded by rank number for each cell on every paint and
            // placed at the cell's right edge; anchor 24 is Graphics.TOP | RIGHT.
            graphics.drawImage(ResourceLoader.loadImage("r/c_" + this.getDeputy(cell).getRank() + ".hf"), this.startX + (this.cellWidth + this.cellGap) * cell + 1 + this.cellWidth - 1 + 2 + 3, TextHelper.fontHeight + 1 + this.margin - 6, 24);
            // The deputy's own animation is drawn centred at the bottom edge of its cell and
            // stepped one frame per paint.
            this.getDeputy(cell).drawFrames(graphics, this.startX + (this.cellWidth + this.cellGap) * cell + this.cellWidth / 2, TextHelper.fontHeight + this.cellHeight + this.margin, 0);
            this.getDeputy(cell).advanceFrame();
         }
      }

      graphics.setColor(16776960);
      // A yellow pointer under the selected cell, 10 pixels wide and centred on it. Its base lies
      // at cellHeight + fontHeight + 2 * margin and its apex 5 pixels higher.
      graphics.fillTriangle(this.startX + (this.cellWidth + this.cellGap) * super.getSelectedTab() + this.cellWidth / 2 - 5, this.cellHeight + TextHelper.fontHeight + this.margin - 8 + 8 + this.margin, this.startX + (this.cellWidth + this.cellGap) * super.getSelectedTab() + this.cellWidth / 2 - 5 + 5, this.cellHeight + TextHelper.fontHeight + this.margin - 8 + 3 + this.margin, this.startX + (this.cellWidth + this.cellGap) * super.getSelectedTab() + this.cellWidth / 2 - 5 + 10, this.cellHeight + TextHelper.fontHeight + this.margin - 8 + 8 + this.margin);
      // The summary box outline starts at the same y as the pointer base, so the pointer sits on
      // the box's top edge.
      graphics.drawRect(1, this.cellHeight + TextHelper.fontHeight + this.margin + this.margin, this.getContentWidth() - 8, this.panelHeight);
      if (this.summaryText != null) {
         this.summaryText.paint(graphics, 10, this.cellHeight + TextHelper.fontHeight + this.margin + this.padding11 + this.margin, false);
      }

      if (this.attributeInfo != null) {
         // Placed right after the summary text. It reads summaryText's width without a null check,
         // which holds because refreshInfo always sets both fields together.
         this.attributeInfo.paint(graphics, 10 + this.summaryText.getItemWidth(), this.cellHeight + TextHelper.fontHeight + Window.textOffset + this.margin + this.padding11 + this.margin, false);
      }

   }

   /**
    * Action 8, with no popup showing, builds the menu before the base handler runs, so the base
    * class can handle the new popup in the same call. With no deputy selected, the whole event is
    * dropped.
    */
   public void handlePointer(int keyCode, int gameAction) {
      if (gameAction == 8 && !super.isPopupShown()) {
         if (this.getSelectedDeputy() == null) {
            return;
         }

         this.buildMenu();
      }

      super.handlePointer(keyCode, gameAction);
      if (!super.isPopupShown()) {
         // Actions 2 and 5 rebuild the details and soft keys for whichever tab is now selected.
         // Other actions check for the left soft key.
         if (gameAction != 2 && gameAction != 5) {
            if (keyCode == Window.getSoftKeyLeft()) {
               if (this.getSelectedDeputy() == null) {
                  return;
               }

               // The left soft key opens a help dialog for the focused detail row, chosen by that
               // row's id.
               Window.manager.showDialog(new DialogWindow(this.getDeputyDescription(((LabelRow)this.getSelectedItem()).getValueId()), 11, this));
            }
         } else {
            this.refreshInfo();
            this.updateSoftKeys();
         }
      }

   }

   /**
    * Message 381 only rebuilds the details. Messages 382, 386 and 305 show their payload, which
    * must be a String, in a dialog. Messages 384 and 385 reload the list, since deputy membership
    * or order may differ, and then rebuild. Any other id is ignored.
    */
   public void onMessage(int messageId, Object data) {
      if (messageId == 381) {
         this.refreshInfo();
      } else if (messageId != 382 && messageId != 386 && messageId != 305) {
         if (messageId == 384 || messageId == 385) {
            this.loadDeputies();
            this.refreshInfo();
         }
      } else {
         Window.manager.showDialog(new DialogWindow((String)data, 11, this));
      }

   }

   public void onDialogResult(int dialogId, int keyCode) {
      // Dialog 19 is the dismissal confirmation opened from the menu. Only the left soft key
      // confirms, and then the selected deputy's id is sent with request 390.
      if (dialogId == 19 && keyCode == Window.getSoftKeyLeft()) {
         Window.manager.showDialog(new DialogWindow("提交解雇请求中", 1, this));
         GameScreen.getNetwork().send(390, "" + this.getSelectedDeputy().getId());
      }

   }

   public void onDialogEvent(int eventId, int value, Object data) {
   }

   /**
    * Maps a row id from refreshInfo to its help text; case 3 is computed from the selected
    * deputy's current experience and next level. Unknown ids give an empty string.
    */
   private String getDeputyDescription(int itemId) {
      Object unusedValue = null;
      String description;
      switch(itemId) {
         case 0:
            description = "英才和将才副将，满10级后都可以找左慈天师学习技能";
            break;
         case 1:
            description = " [c=ccb204]副将分类：[/c]常人，英才，将才" + TextHelper.lineBreak + "将才是综合素质最高的一类副将。英才和将才在10级以后可以学习技能，常人不可以。";
            break;
         case 2:
            description = " [c=ccb204]默契度提升：[/c][c=ffff00]每次战斗+1，升级+100，死亡-20，宴请一次+1000，通过邮寄或摊位购入将损失10%，上限为20万[/c]" + TextHelper.lineBreak + TextHelper.lineBreak + "默契度越高副将的战斗力越高，提升效果可查看副将战斗数据。";
            break;
         case 3:
            description = "还差[c=ffff00]" + this.getSelectedDeputy().getExpToNext() + "[/c]点经验升到[c=ffff00]" + String.valueOf(this.getSelectedDeputy().getLevel() + 1) + "级[/c]";
            break;
         case 4:
            description = "当副将忠诚度低于70时，在战斗中有可能不出战，可通过奖赏提高副将忠诚度。" + TextHelper.lineBreak + "[c=ffff00]40级以上(含40级)将才副将在邮寄或购入时忠诚度为重置为0[/c]";
            break;
         case 5:
            description = "攻击数值决定了物理攻击的效果";
            break;
         case 6:
            description = "速度决定了出手的快慢";
            break;
         case 7:
            description = "防御数值决定了防御物理打击的效果";
            break;
         case 8:
            description = "未分配的属性点数";
            break;
         case 9:
            description = "决定气血和防御值";
            break;
         case 10:
            description = "决定精力值";
            break;
         case 11:
            description = "决定攻击和负重";
            break;
         case 12:
            description = "决定速度";
            break;
         default:
            description = "";
      }

      return description;
   }

   /**
    * Builds the combat-data text, or returns null with no deputy. Most lines show a base
    * percentage plus a bonus of k * getMorale2() / 200000 using integer division. Example: morale
    * 100000 with k = 15 gives 1500000 / 200000 = 7. A line is skipped only when both its base and
    * its bonus are 0.
    */
   private String buildAttributeText() {
      if (this.getSelectedDeputy() == null) {
         return null;
      } else {
         StringBuffer buffer = new StringBuffer();
         if (this.getSelectedDeputy().getMorale() != 0 || 15 * this.getSelectedDeputy().getMorale2() / 200000 != 0) {
            buffer.append(" [c=ccb204]");
            buffer.append("命中率：");
            buffer.append("[/c]");
            buffer.append(this.getSelectedDeputy().getMorale());
            buffer.append("%");
            buffer.append(" + ");
            buffer.append("[c=ffff00]");
            buffer.append(15 * this.getSelectedDeputy().getMorale2() / 200000);
            buffer.append("%");
            buffer.append("[/c]");
            buffer.append(TextHelper.lineBreak);
         }

         if (this.getSelectedDeputy().getHaste() != 0 || 10 * this.getSelectedDeputy().getMorale2() / 200000 != 0) {
            buffer.append(" [c=ccb204]");
            buffer.append("暴击率：");
            buffer.append("[/c]");
            buffer.append(this.getSelectedDeputy().getHaste());
            buffer.append("%");
            buffer.append(" + ");
            buffer.append("[c=ffff00]");
            buffer.append(10 * this.getSelectedDeputy().getMorale2() / 200000);
            buffer.append("%");
            buffer.append("[/c]");
            buffer.append(TextHelper.lineBreak);
         }

         if (this.getSelectedDeputy().getCharm() != 0 || 10 * this.getSelectedDeputy().getMorale2() / 200000 != 0) {
            buffer.append(" [c=ccb204]");
            buffer.append("反击率：");
            buffer.append("[/c]");
            buffer.append(this.getSelectedDeputy().getCharm());
            buffer.append("%");
            buffer.append(" + ");
            buffer.append("[c=ffff00]");
            buffer.append(10 * this.getSelectedDeputy().getMorale2() / 200000);
            buffer.append("%");
            buffer.append("[/c]");
            buffer.append(TextHelper.lineBreak);
         }

         if (this.getSelectedDeputy().getVigor() != 0 || 5 * this.getSelectedDeputy().getMorale2() / 200000 != 0) {
            buffer.append(" [c=ccb204]");
            buffer.append("致命率：");
            buffer.append("[/c]");
            buffer.append(this.getSelectedDeputy().getVigor());
            buffer.append("%");
            buffer.append(" + ");
            buffer.append("[c=ffff00]");
            buffer.append(5 * this.getSelectedDeputy().getMorale2() / 200000);
            buffer.append("%");
            buffer.append("[/c]");
            buffer.append(TextHelper.lineBreak);
         }

         if (this.getSelectedDeputy().getCrit() != 0 || 15 * this.getSelectedDeputy().getMorale2() / 200000 != 0) {
            buffer.append(" [c=ccb204]");
            buffer.append("法术暴：");
            buffer.append("[/c]");
            buffer.append(this.getSelectedDeputy().getCrit());
            buffer.append("%");
            buffer.append(" + ");
            buffer.append("[c=ffff00]");
            buffer.append(15 * this.getSelectedDeputy().getMorale2() / 200000);
            buffer.append("%");
            buffer.append("[/c]");
            buffer.append(TextHelper.lineBreak);
         }

         // This rate and all the resistance lines below carry no morale bonus and appear only when
         // their own value is non-zero.
         if (this.getSelectedDeputy().getWisdom() != 0) {
            buffer.append(" [c=ccb204]");
            buffer.append("反震率：");
            buffer.append("[/c]");
            buffer.append(this.getSelectedDeputy().getWisdom());
            buffer.append("%");
            buffer.append(TextHelper.lineBreak);
         }

         if (this.getSelectedDeputy().getFortune() != 0 || 10 * this.getSelectedDeputy().getMorale2() / 200000 != 0) {
            buffer.append(" [c=ccb204]");
            buffer.append("躲避率：");
            buffer.append("[/c]");
            buffer.append(this.getSelectedDeputy().getFortune());
            buffer.append("%");
            buffer.append(" + ");
            buffer.append("[c=ffff00]");
            buffer.append(10 * this.getSelectedDeputy().getMorale2() / 200000);
            buffer.append("%");
            buffer.append("[/c]");
            buffer.append(TextHelper.lineBreak);
         }

         if (this.getSelectedDeputy().getSight() != 0 || 10 * this.getSelectedDeputy().getMorale2() / 200000 != 0) {
            buffer.append(" [c=ccb204]");
            buffer.append("连击率：");
            buffer.append("[/c]");
            buffer.append(this.getSelectedDeputy().getSight());
            buffer.append("%");
            buffer.append(" + ");
            buffer.append("[c=ffff00]");
            buffer.append(10 * this.getSelectedDeputy().getMorale2() / 200000);
            buffer.append("%");
            buffer.append("[/c]");
            buffer.append(TextHelper.lineBreak);
         }

         // A blank line separates the rate lines from the resistance lines.
         buffer.append(TextHelper.lineBreak);
         if (this.getSelectedDeputy().getDexterity() != 0) {
            buffer.append(" [c=ccb204]");
            buffer.append("抗物理：");
            buffer.append("[/c]");
            buffer.append(this.getSelectedDeputy().getDexterity());
            buffer.append("%");
            buffer.append(TextHelper.lineBreak);
         }

         if (this.getSelectedDeputy().getFocus() != 0) {
            buffer.append(" [c=ccb204]");
            buffer.append("抗玄击：");
            buffer.append("[/c]");
            buffer.append(this.getSelectedDeputy().getFocus());
            buffer.append("%");
            buffer.append(TextHelper.lineBreak);
         }

         if (this.getSelectedDeputy().getPower() != 0) {
            buffer.append(" [c=ccb204]");
            buffer.append("抗封锁：");
            buffer.append("[/c]");
            buffer.append(this.getSelectedDeputy().getPower());
            buffer.append("%");
            buffer.append(TextHelper.lineBreak);
         }

         if (this.getSelectedDeputy().getMastery() != 0) {
            buffer.append(" [c=ccb204]");
            buffer.append("抗扰乱：");
            buffer.append("[/c]");
            buffer.append(this.getSelectedDeputy().getMastery());
            buffer.append("%");
            buffer.append(TextHelper.lineBreak);
         }

         if (this.getSelectedDeputy().getEvasion() != 0) {
            buffer.append(" [c=ccb204]");
            buffer.append("抗围困：");
            buffer.append("[/c]");
            buffer.append(this.getSelectedDeputy().getEvasion());
            buffer.append("%");
            buffer.append(TextHelper.lineBreak);
         }

         if (this.getSelectedDeputy().getEndurance() != 0) {
            buffer.append(" [c=ccb204]");
            buffer.append("抗风沙：");
            buffer.append("[/c]");
            buffer.append(this.getSelectedDeputy().getEndurance());
            buffer.append("%");
            buffer.append(TextHelper.lineBreak);
         }

         if (this.getSelectedDeputy().getResolve() != 0) {
            buffer.append(" [c=ccb204]");
            buffer.append("抗妖火：");
            buffer.append("[/c]");
            buffer.append(this.getSelectedDeputy().getResolve());
            buffer.append("%");
            buffer.append(TextHelper.lineBreak);
         }

         if (this.getSelectedDeputy().getIntellect() != 0) {
            buffer.append(" [c=ccb204]");
            buffer.append("抗毒术：");
            buffer.append("[/c]");
            buffer.append(this.getSelectedDeputy().getIntellect());
            buffer.append("%");
            buffer.append(TextHelper.lineBreak);
         }

         if (this.getSelectedDeputy().getVitality() != 0) {
            buffer.append(" [c=ccb204]");
            buffer.append("抗落雷：");
            buffer.append("[/c]");
            buffer.append(this.getSelectedDeputy().getVitality());
            buffer.append("%");
            buffer.append(TextHelper.lineBreak);
         }

         return buffer.toString();
      }
   }

   /**
    * Dispatches menu labels built in buildMenu. Network commands show a waiting dialog and send
    * the selected deputy's id, and the replies arrive through onMessage. Sub-panels receive this
    * panel and the selected deputy.
    */
   public void onItemSelected(String command) {
      if (!command.equals("出战") && !command.equals("休息")) {
         if (command.equals("奖赏")) {
            Window.manager.showDialog(new DialogWindow("提交请求中", 1, this));
            GameScreen.getNetwork().send(383, "" + this.getSelectedDeputy().getId());
         } else if (command.equals("装备")) {
            // Equipment is refused only when both tier is below 10 and level is below 30.
            if (this.getSelectedDeputy().getTier() < 10 && this.getSelectedDeputy().getLevel() < 30) {
               Window.manager.showDialog(new DialogWindow("到达30级后可以进行装备提高抗性", 11, this));
               return;
            }

            EquipmentPanel equipmentPanel = new EquipmentPanel(this, this.getSelectedDeputy());
            Window.manager.pushPanel(equipmentPanel);
         } else if (command.startsWith("宴请")) {
            Window.manager.showDialog(new DialogWindow("宴请副将中", 1, this));
            GameScreen.getNetwork().send(391, "" + this.getSelectedDeputy().getId());
         } else if (command.equals("分配属性点")) {
            AllocationPanel allocationPanel = new AllocationPanel(this, this.getSelectedDeputy(), false);
            Window.manager.pushPanel(allocationPanel);
         } else if (command.equals("战斗数据")) {
            MessageScreen messageScreen = new MessageScreen(this, "战斗数据", this.buildAttributeText());
            Window.manager.pushPanel(messageScreen);
         } else if (command.equals("查看生平")) {
            // The flag passed to the dialog is whether the tier is above 10.
            Window.manager.showDialog(new ConfirmDialog(this.getSelectedDeputy(), this.getSelectedDeputy().getWeaponName(), this.getSelectedDeputy().getTier() > 10, this));
         } else if (command.equals("副将培养")) {
            GeneralTrainScreen trainScreen = new GeneralTrainScreen(this, this.getSelectedDeputy());
            Window.manager.pushPanel(trainScreen);
            // The training screen is pushed first, and then the waiting dialog and request follow.
            Window.manager.showDialog(new DialogWindow("获取真将信息中", 1, this));
            GameScreen.getNetwork().send(387, "" + this.getSelectedDeputy().getId());
         } else if (command.equals("解雇")) {
            // Opens confirmation dialog 19, which onDialogResult answers.
            Window.manager.showDialog(new DialogWindow("确定要解雇" + this.getSelectedDeputy().getLabel() + "[l]" + this.getSelectedDeputy().getTier() + "," + this.getSelectedDeputy().getLevel() + ",[/l]", 19, this));
         } else if (command.equals("技能详情")) {
            // The skill panel takes the current top panel as its parent, rather than this panel.
            SkillPanel skillPanel = new SkillPanel(Window.manager.peekPanel(), this.getSelectedDeputy().getSprites(), this.getSelectedDeputy().getLevel(), this.getSelectedDeputy().getTier(), false);
            Window.manager.pushPanel(skillPanel);
         }
      } else {
         Window.manager.showDialog(new DialogWindow("提交请求中", 1, this));
         // Deploy and rest share request 382. The payload ends in 2 for a deployed cell and 1 for
         // a reserve cell, telling the two actions apart.
         GameScreen.getNetwork().send(382, "" + this.getSelectedDeputy().getId() + "`B1!" + (super.getSelectedTab() < this.deputyCount ? "2" : "1"));
      }

   }

   /**
    * Rebuilds the details after every key release, keeping them in step with any tab change made
    * by the base handler.
    */
   public void onKeyReleased(int keyCode) {
      this.refreshInfo();
   }
}
