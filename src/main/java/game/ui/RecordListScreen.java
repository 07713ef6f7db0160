/*
 * A list screen whose rows, soft-key labels and actions all depend on a numeric screen type, which
 * is also the message id it sends when it asks for data. The first constructor sends a request at
 * once and shows a wait dialog; the second takes a ready-made vector and sends nothing. Incoming
 * results reach onMessage, which calls setItems to rebuild the numbered rows and updateButtons to
 * relabel the soft keys. handlePointer and onItemSelected turn key presses and menu choices into
 * network sends or nested screens. items5 and pageOffset are shared by rendering, selection lookup
 * and paging requests, and items5 must stay index-aligned with the rows.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.game.Callback;
import app.game.Dialog;
import app.model.Item;
import app.model.Packet;
import app.model.Profile;
import app.model.ScoreEntry;
import app.model.SearchEntry;
import app.model.Settings;
import game.sprite.Actor;
import game.sprite.CharacterRole;
import app.text.RichTextBlock;
import main.MainMidlet;
import app.util.ArrayMap;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;

/**
 * Implements ActionListener2 and Callback so it can pass itself as the listener to the dialogs,
 * forms and requests it creates; onMessage, onDialogResult, onInput and onKeyReleased are how
 * those report back.
 */
public class RecordListScreen extends ListScreen implements ActionListener2, Callback {
   /**
    * Model objects behind the rows, in the same order as the blocks that setItems adds, so
    * getSelectedIndex indexes both. The element class depends on screenType (Actor, Item,
    * Settings, ScoreEntry, SearchEntry, CharacterRole or String), and the casts elsewhere rely on
    * that pairing. It is null until the first result arrives on a requesting screen.
    */
   private Vector items5;
   /**
    * Zero-based page index. Each page is taken to hold 10 rows, the same size requestData sends,
    * so row numbers continue across pages: on page 2 the third row is numbered 2*10+1+2 = 23.
    */
   private int pageOffset;
   /**
    * Selects the layout, the button labels, how currentItem casts the selection, and which
    * handlers run. It is also the message id that requestData sends.
    */
   private int screenType;
   /**
    * The first request field. It also serves as the player id that updateButtons compares with,
    * the offlineCache key for type 72, and part of the extra data for the exchange form.
    */
   private String sourceKey;
   /**
    * When true, the page-size and page-index fields are added to requests, the paging keys are
    * active, and the superclass hint is shown.
    */
   private boolean paged;
   /**
    * Optional header text drawn by paintSolidBar. Messages 2026 and 1810 can replace it after the
    * screen is built.
    */
   private RichTextBlock tipText;
   /**
    * Text of the wait dialog that requestData opens. The first constructor rebuilds it from the
    * list title.
    */
   private String title3;

   /**
    * Requesting constructor: it picks a layout from screenType, sizes the header section when one
    * is used, sets the initial labels and sends the first request. The list therefore starts empty
    * and fills only when onMessage receives the matching result.
    */
   public RecordListScreen(Window parent, String subtitle, String title, int screenType, String sourceKey, boolean paged) {
      super(parent, title, subtitle);
      this.title3 = "获取信息中，请稍候";
      this.screenType = screenType;
      this.sourceKey = sourceKey;
      this.paged = paged;
      super.setHintVisible(paged);
      // Replaces the default wait text with one that embeds the title, e.g. a title X gives
      // "获取X中，请稍候".
      this.title3 = new StringBuffer().append("获取").append(title).append("中，请稍候").toString();
      // Layout 8 makes setItems wrap rows to the content width minus 16. Layout 20 has no bit 8,
      // so those rows do not wrap; it is used by the five types that get a header section. All
      // other types use layout 4.
      if (this.screenType == 6205) {
         super.setLayoutMode(8);
      } else if (this.screenType != 2025 && this.screenType != 102025 && this.screenType != 920 && this.screenType != 181 && this.screenType != 83) {
         super.setLayoutMode(4);
      } else {
         super.setLayoutMode(20);
         if (this.screenType == 920) {
            // For 920 the tip is a single unwrapped block; for 83 it wraps to the content width
            // minus 16. The other three header types have no tip until a message sets one.
            this.tipText = new RichTextBlock("应战后按左键刷新", 1, true);
         } else if (this.screenType == 83) {
            this.tipText = new RichTextBlock(this.getContentWidth() - 16, " [c=e4e4e4]说明:新建或删除评价需要支付[/c][c=ffff00]10金砖[/c][c=e4e4e4],好友间可以互相评价。[/c]", 1, true);
         }

         // The header is one font line tall when there is no tip, or the tip's own height when
         // there is one, plus textOffset above and below. For example, fontHeight 12 and
         // textOffset 2 give 16.
         if (this.tipText == null) {
            super.layoutSection(TextHelper.fontHeight + Window.textOffset * 2, 2);
         } else {
            super.layoutSection(this.tipText.getItemHeight() + Window.textOffset * 2, 2);
         }
      }

      // Labels are set before any data arrives; with items5 still null, most branches clear the
      // centre label.
      this.updateButtons();
      // The request goes out from the constructor, so a caller's showMenu runs after the wait
      // dialog is already up.
      this.requestData();
   }

   /**
    * Preset-list constructor: it sends nothing and never pages, because paged stays false. A
    * non-null tip switches to layout 20 with a header one font line tall; without a tip, type 72
    * wraps its rows and the rest do not.
    */
   public RecordListScreen(Window parent, String subtitle, String title, int screenType, Vector items, String tip, String sourceKey) {
      super(parent, title, subtitle);
      this.title3 = "获取信息中，请稍候";
      this.screenType = screenType;
      this.sourceKey = sourceKey;
      if (tip == null) {
         if (screenType == 72) {
            super.setLayoutMode(8);
         } else {
            super.setLayoutMode(4);
         }
      } else {
         super.setLayoutMode(20);
         super.layoutSection(TextHelper.fontHeight + Window.textOffset * 2, 2);
         this.tipText = new RichTextBlock(tip, 1, true);
      }

      // setItems stores the caller's vector itself, so later removals in onMessage change that
      // same Vector.
      this.setItems(items);
      this.updateButtons();
   }

   /**
    * Changes the wait text only for later requestData calls, such as paging or a refresh. The
    * constructor has already sent its first request with the earlier text.
    */
   public void setTitle2(String title) {
      this.title3 = title;
   }

   /**
    * Clears the rows, opens the wait dialog, builds the request and sends it under screenType.
    * Traced: sourceKey "123" on page 2 gives "123`B1!10`B1!2"; no key on page 0 gives "10`B1!0";
    * an unpaged screen with no key gives "0".
    */
   private void requestData() {
      // Only the rows are cleared. items5 keeps the previous vector until the result reaches
      // setItems.
      super.clearItems();
      manager.showDialog(new DialogWindow(this.title3, 1, this, "a_n"));
      // request fields are joined with "`B1!"; paged lists add the page size and the page index
      StringBuffer request = new StringBuffer();
      if (this.sourceKey != null) {
         request.append(this.sourceKey);
      }

      if (this.paged) {
         if (request.length() > 0) {
            request.append("`B1!");
         }

         request.append(10);
         request.append("`B1!");
         request.append(this.pageOffset);
      }

      // A lone "0" is sent rather than an empty string when there is neither a key nor a page.
      if (request.length() == 0) {
         request.append("0");
      }

      // onMessage handles the same ids as results, so the reply is matched to this screen by the
      // id sent here.
      GameScreen.getNetwork().send(this.screenType, request.toString());
   }

   /**
    * Recomputes the soft-key labels. The right key is always the back label; the left and centre
    * labels depend on the type, and often on the selected entry or on cached packets. It therefore
    * has to run again after the selection moves (game actions 1 and 6) and after items5 changes.
    */
   private void updateButtons() {
      super.setRightLabel("返回");
      if (this.screenType == 6013) {
         super.setLeftLabel("创建队伍");
         // For 6013 the centre label follows the selected team's total: 1 gives the operate label,
         // matching the menu in handlePointer; any other value gives the details label, matching
         // the direct 6012 request.
         if (this.currentItem() == null) {
            super.setCenterLabel((String)null);
         } else if (((Item)this.currentItem()).getTotal() == 1) {
            super.setCenterLabel("操作");
         } else {
            super.setCenterLabel("详情");
         }
      } else if (this.screenType != 6051 && this.screenType != 6055 && this.screenType != 6080) {
         if (this.screenType != 6120 && this.screenType != 6128 && this.screenType != 6151) {
            if (this.screenType == 0) {
               if (this.currentItem() == null) {
                  super.setCenterLabel((String)null);
               } else if (((ScoreEntry)this.currentItem()).getScore() == 2) {
                  super.setCenterLabel("取消显示");
               } else {
                  super.setCenterLabel("显示");
               }
            } else if (this.screenType == 6161) {
               super.setLeftLabel((String)null);
               super.setCenterLabel("详情");
            } else if (this.screenType == 6201) {
               super.setLeftLabel((String)null);
               // The attack label for 6201 appears only while fameCache holds a Packet under key
               // "73". It does not depend on the selection.
               if ((Packet)GameScreen.fameCache.get(String.valueOf(73)) != null) {
                  super.setCenterLabel("攻击");
               } else {
                  super.setCenterLabel((String)null);
               }
            } else if (this.screenType == 6171) {
               super.setLeftLabel((String)null);
               Packet packet = (Packet)GameScreen.fameCache.get(String.valueOf(25));
               // The attack label appears only when the cached packet exists and its target id
               // differs from sourceKey. A null sourceKey here would throw on equals.
               if (packet != null && !this.sourceKey.equals(String.valueOf(packet.getTargetId()))) {
                  super.setCenterLabel("攻击");
               } else {
                  super.setCenterLabel((String)null);
               }
            } else if (this.screenType == 106171) {
               super.setLeftLabel((String)null);
               Packet packet = (Packet)GameScreen.fameCache.get(String.valueOf(75));
               if (packet != null && !this.sourceKey.equals(String.valueOf(packet.getTargetId()))) {
                  super.setCenterLabel("攻击");
               } else {
                  super.setCenterLabel((String)null);
               }
            } else if (this.screenType == 920) {
               super.setLeftLabel("刷新");
               if (this.items5 != null && this.items5.size() > 0) {
                  super.setCenterLabel("操作");
               } else {
                  super.setCenterLabel((String)null);
               }
            } else if (this.screenType == 8002) {
               if (this.items5 != null && this.items5.size() != 0) {
                  // For 8002, an entry with a non-empty 8002_sname gets the claim label only while
                  // its 8002_state parses to 0, and no centre label otherwise. Entries without a
                  // name get the operate label, which leads to the menu in handlePointer.
                  Actor entry = (Actor)this.items5.elementAt(super.getSelectedIndex());
                  int state = MathUtil.parseInt(entry.getAttribute("8002_state"));
                  String sname = entry.getAttribute("8002_sname");
                  if (sname != null && !sname.equals("")) {
                     if (state == 0) {
                        super.setCenterLabel("领取");
                     } else {
                        super.setCenterLabel((String)null);
                     }
                  } else {
                     super.setCenterLabel("操作");
                  }
               } else {
                  super.setCenterLabel((String)null);
               }
            } else if (this.screenType == 951) {
               if (this.items5 != null && this.items5.size() != 0) {
                  super.setCenterLabel("领取");
               } else {
                  super.setCenterLabel((String)null);
               }
            } else if (this.screenType == -1) {
               if (this.items5 != null && this.items5.size() != 0) {
                  // For search results, the left key shows details and the centre key starts
                  // pathfinding. Both are cleared when the list is empty.
                  super.setLeftLabel("详情");
                  super.setCenterLabel("寻路");
               } else {
                  super.setLeftLabel((String)null);
                  super.setCenterLabel((String)null);
               }
            } else if (this.screenType == 83) {
               // For 83, an empty list offers only the create action on the left key. Once
               // comments exist, the create action moves into the operate menu.
               if (this.items5 == null || this.items5.size() == 0) {
                  super.setLeftLabel("新建");
                  super.setCenterLabel((String)null);
               } else {
                  super.setLeftLabel((String)null);
                  super.setCenterLabel("操作");
               }
            } else if (this.screenType == 72) {
               super.setCenterLabel("选择");
            } else if (this.screenType == 41006) {
               if (this.items5 != null && this.items5.size() != 0) {
                  // The repair label appears only when the selected equipment's total is above 0,
                  // matching handlePointer, which returns at total 0.
                  if (((Item)this.currentItem()).getTotal() > 0) {
                     super.setLeftLabel("修补");
                  } else {
                     super.setLeftLabel((String)null);
                  }
               } else {
                  super.setLeftLabel((String)null);
               }
            } else if (this.screenType == 41002) {
               super.setLeftLabel("兑换");
            } else if (this.items5 != null && this.items5.size() != 0) {
               if (this.screenType != 6512 && this.screenType != 904 && this.screenType != 884 && this.screenType != 905 && this.screenType != 883 && this.screenType != 6177 && this.screenType != 106177 && this.screenType != 6203 && this.screenType != 102022 && this.screenType != 6205) {
                  super.setCenterLabel("操作");
               }
            } else {
               super.setCenterLabel((String)null);
            }
         } else {
            // Returns with no selection, so the left label keeps its earlier value. The right
            // label has already been set.
            if (this.currentItem() == null) {
               return;
            }

            // An entry with a positive owner id offers a profile view. An entry without one offers
            // the invite action only when sourceKey is absent or equals the player's own id.
            // handlePointer reads this label text back to decide what the left key does.
            if (((Actor)this.currentItem()).getOwnerId() > 0) {
               super.setLeftLabel("查看资料");
            } else if (this.sourceKey == null || MathUtil.parseInt(this.sourceKey) == WorldScene.getPlayer().getId()) {
               super.setLeftLabel("邀请好友");
            } else {
               super.setLeftLabel((String)null);
            }
         }
      } else if (this.currentItem() == null) {
         super.setLeftLabel((String)null);
         super.setCenterLabel((String)null);
      } else {
         super.setLeftLabel("军团资料");
         if (this.screenType == 6080) {
            super.setCenterLabel("战功排行");
         } else {
            super.setCenterLabel("军团战绩");
         }
      }

   }

   /**
    * Replaces the model and rebuilds every row as a prefix number followed by entry.toString(), so
    * each model class supplies its own row text. A null vector leaves the list empty and items5
    * null. Traced: on page 1, row 0 reads " 11." followed by the entry, or "第11名" for types 2020,
    * 2025 and 102025.
    */
   private void setItems(Vector items) {
      this.items5 = items;
      super.clearItems();
      if (this.items5 == null) {
         return;
      }

      Object entry = null;

      for(int i = 0; i < this.items5.size(); ++i) {
         entry = this.items5.elementAt(i);
         StringBuffer line = new StringBuffer();
         if (this.screenType != 2020 && this.screenType != 2025 && this.screenType != 102025) {
            line.append(" [c=ccb204]");
            line.append(this.pageOffset * 10 + 1 + i);
            line.append(".");
            line.append("[/c]");
         } else {
            line.append("[c=ffff00]");
            line.append(new StringBuffer().append("第").append(i + 1 + this.pageOffset * 10).append("名").toString());
            line.append("[/c] ");
         }

         line.append(entry.toString());
         RichTextBlock block;
         // Bit 8 of the layout mode selects wrapping at the content width minus 16. Modes 4 and 20
         // do not have that bit set.
         if ((super.getLayoutMode() & 8) == 8) {
            block = new RichTextBlock(this.getContentWidth() - 16, line.toString(), 1, true);
         } else {
            block = new RichTextBlock(line.toString(), 1, true);
         }

         super.addItem(block);
      }

   }

   /**
    * Tiles the header background across the content width minus 6, at the section height, then
    * centres the tip horizontally. For example, a content width of 176 and a tip width of 100 give
    * x = 38, drawn at y = 1 + textOffset.
    */
   public void paintSolidBar(Graphics graphics) {
      ResourceLoader.drawTiled(graphics, 0, 0, this.getContentWidth() - 6, super.getSectionHeight(), "back_r_3");
      if (this.tipText == null) {
         return;
      }

      this.tipText.paint(graphics, (this.getContentWidth() - this.tipText.getItemWidth()) / 2, 1 + Window.textOffset, false);
   }

   /**
    * Returns the selected element cast to the class its type uses. It returns null for an empty
    * list, for types 6177, 106177, 6203 and 6205, and for any type outside all the lists except 0.
    * If an element does not match the expected class, the cast throws ClassCastException.
    */
   private Object currentItem() {
      if (this.items5 != null && this.items5.size() != 0) {
         if (this.screenType != 6177 && this.screenType != 106177 && this.screenType != 6203 && this.screenType != 6205) {
            if (this.screenType != 6051 && this.screenType != 6055 && this.screenType != 6080) {
               // Item-backed types: teams, stalls, rewards, comments, consignments and the repair
               // and exchange lists.
               if (this.screenType != 883 && this.screenType != 904 && this.screenType != 905 && this.screenType != 6013 && this.screenType != 884 && this.screenType != 891 && this.screenType != 951 && this.screenType != 83 && this.screenType != 6501 && this.screenType != 6512 && this.screenType != 102020 && this.screenType != 41006 && this.screenType != 41002) {
                  // Actor-backed types. Type 0 alone falls through to ScoreEntry; every other
                  // unlisted type returns null.
                  if (this.screenType != 6052 && this.screenType != 2021 && this.screenType != 102021 && this.screenType != 202 && this.screenType != 2025 && this.screenType != 102025 && this.screenType != 86 && this.screenType != 885 && this.screenType != 750 && this.screenType != 751 && this.screenType != 762 && this.screenType != 2020 && this.screenType != 565 && this.screenType != 88 && this.screenType != 6090 && this.screenType != 6092 && this.screenType != 6120 && this.screenType != 6009 && this.screenType != 6127 && this.screenType != 6125 && this.screenType != 6128 && this.screenType != 6151 && this.screenType != 19 && this.screenType != 6161 && this.screenType != 6081 && this.screenType != 6178 && this.screenType != 106178 && this.screenType != 6201 && this.screenType != 6176 && this.screenType != 106176 && this.screenType != 6171 && this.screenType != 106171 && this.screenType != 920 && this.screenType != 8002 && this.screenType != 902 && this.screenType != 102022 && this.screenType != 102026) {
                     return this.screenType == 0 ? (ScoreEntry)this.items5.elementAt(super.getSelectedIndex()) : null;
                  } else {
                     return (Actor)this.items5.elementAt(super.getSelectedIndex());
                  }
               } else {
                  return (Item)this.items5.elementAt(super.getSelectedIndex());
               }
            } else {
               return (Settings)this.items5.elementAt(super.getSelectedIndex());
            }
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Works in two phases. A fire action on a non-empty list, with no popup shown, is dispatched by
    * type first. Branches that do not return, such as those that open a menu, then go on to the
    * superclass handler, the paging keys and the soft-key handling below.
    */
   public void handlePointer(int keyCode, int gameAction) {
      // Game action values here match MIDP Canvas: 8 is FIRE, while 1 and 6, used further down,
      // are UP and DOWN.
      if (!this.isPopupShown() && gameAction == 8) {
         if (this.items5 == null || this.items5.size() == 0) {
            return;
         }

         if (this.screenType == 6013) {
            // A team whose total is not 1 asks the server for details directly; the reply arrives
            // as 6012.
            if (((Item)this.currentItem()).getTotal() != 1) {
               manager.showDialog(new DialogWindow("获取队伍信息中", 1, this));
               GameScreen.getNetwork().send(6012, ((Item)this.currentItem()).getName());
               return;
            }

            super.showMenu(new String[]{"申请加入", "队伍详情"});
         } else {
            String[] menu;
            ListScreen detail;
            // For legion rows, a paged 6052 screen keyed by the legion id is pushed with its menu
            // already set. When the player's rank is 5, the last menu option is left out; the same
            // rule repeats for other nested screens.
            if (this.screenType == 6051 || this.screenType == 6055) {
               Settings legion = (Settings)this.items5.elementAt(super.getSelectedIndex());
               menu = null;
               if (WorldScene.player.getRank() == 5) {
                  menu = new String[]{"查看资料", "私聊", "发邮包"};
               } else {
                  menu = new String[]{"查看资料", "私聊", "发邮包", "切磋"};
               }

               detail = new RecordListScreen(this, (String)null, "军团详细战绩", 6052, String.valueOf(legion.getId()), true);
               detail.showMenu(menu);
               manager.pushPanel(detail);
               return;
            }

            if (this.screenType == 6080) {
               Settings legion = (Settings)this.items5.elementAt(super.getSelectedIndex());
               menu = null;
               if (WorldScene.player.getRank() == 5) {
                  menu = new String[]{"查看资料", "私聊", "发邮包"};
               } else {
                  menu = new String[]{"查看资料", "私聊", "发邮包", "切磋"};
               }

               detail = new RecordListScreen(this, (String)null, "军团战功排行", 6081, String.valueOf(legion.getId()), true);
               detail.showMenu(menu);
               manager.pushPanel(detail);
               return;
            }

            if (this.screenType == 0) {
               // Type 61 is sent with "0" to clear the displayed title, or with the entry's
               // sequence to set it.
               ScoreEntry title = (ScoreEntry)this.currentItem();
               if (title.getScore() == 2) {
                  manager.showDialog(new DialogWindow("取消显示这个称号中", 1, this));
                  GameScreen.getNetwork().send(61, String.valueOf(0));
               } else {
                  manager.showDialog(new DialogWindow("设定显示称号中", 1, this));
                  GameScreen.getNetwork().send(61, String.valueOf(title.getSequence()));
               }

               return;
            }

            // Builds a one-off rich-text report from the record's 6161_* attributes and shows it
            // in a dialog of type 11, without any request.
            if (this.screenType == 6161) {
               Actor record = (Actor)this.currentItem();
               StringBuffer text = new StringBuffer();
               text.append(" [c=ffff00]");
               text.append(record.getAttribute("6161_mylevel"));
               text.append("级[/c]时 在");
               text.append(record.getAttribute("6161_place"));
               text.append(" 被 [c=ffff00]");
               text.append(record.getDisplayName());
               text.append("[/c] PK");
               text.append(TextHelper.lineBreak);
               text.append(" [c=ccb204]损失：[/c]");
               text.append(record.getAttribute("6161_exp"));
               text.append("经验 ");
               text.append("[i=3]r/y.hf[/i][n=9]");
               text.append(record.getAttribute("6161_money"));
               text.append("[/n]");
               text.append(TextHelper.lineBreak);
               text.append(" [c=ccb204]时间：[/c]");
               text.append(record.getAttribute("6161_time"));
               manager.showDialog(new DialogWindow(text.toString(), 11, this));
               return;
            }

            if (this.screenType == 6201) {
               Actor target = (Actor)this.currentItem();
               // A 6201_fight attribute of "1" blocks the request with a message. Otherwise 6202
               // is sent with the target's owner id.
               if (target.getAttribute("6201_fight") != null && target.getAttribute("6201_fight").equals("1")) {
                  manager.showDialog(new DialogWindow("对方正在战斗中，请选择其他玩家", 11, this));
                  return;
               }

               manager.showDialog(new DialogWindow("发送战斗请求中", 1, this));
               GameScreen.getNetwork().send(6202, String.valueOf(target.getOwnerId()));
               return;
            }

            if (this.screenType == 6171) {
               Actor target = (Actor)this.items5.elementAt(super.getSelectedIndex());
               manager.showDialog(new DialogWindow("发送战斗请求中", 1, this));
               GameScreen.getNetwork().send(6172, String.valueOf(target.getOwnerId()));
               return;
            }

            if (this.screenType == 106171) {
               Actor target = (Actor)this.items5.elementAt(super.getSelectedIndex());
               manager.showDialog(new DialogWindow("发送战斗请求中", 1, this));
               // The 106 variant sends team and owner id joined by the separator, where 6171 sends
               // only the owner id.
               GameScreen.getNetwork().send(106172, new StringBuffer().append(String.valueOf(target.getTeam())).append("`B1!").append(String.valueOf(target.getOwnerId())).toString());
               return;
            }

            // Mirrors the 8002 labels. A named, unclaimed entry (state 0) sends 8003 with lid,
            // owner id and sid. A named entry with any other state does nothing here. An unnamed
            // entry opens the claim-and-contact menu.
            if (this.screenType == 8002) {
               Actor entry = (Actor)this.items5.elementAt(super.getSelectedIndex());
               int state = MathUtil.parseInt(entry.getAttribute("8002_state"));
               String sname = entry.getAttribute("8002_sname");
               if (sname != null && !sname.equals("")) {
                  if (state == 0) {
                     manager.showDialog(new DialogWindow("领取奖励中", 1, this));
                     GameScreen.getNetwork().send(8003, new StringBuffer().append(entry.getAttribute("8002_lid")).append("`B1!").append(entry.getOwnerId()).append("`B1!").append(entry.getAttribute("8002_sid")).toString());
                     return;
                  }
               } else {
                  if (WorldScene.player.getRank() == 5) {
                     menu = new String[]{"领取奖励", "查看资料", "私聊", "发邮包"};
                  } else {
                     menu = new String[]{"领取奖励", "查看资料", "私聊", "发邮包", "切磋"};
                  }

                  super.showMenu(menu);
               }
            } else if (this.screenType == 951) {
               Item reward = (Item)this.items5.elementAt(super.getSelectedIndex());
               // Reward total acts as a state. 0 shows a not-qualified message, 1 sends 951 with
               // the reward's count, 2 shows an already-claimed message, and any other value does
               // nothing.
               if (reward.getTotal() == 0) {
                  manager.showDialog(new DialogWindow("未达到领取此奖励的要求", 11, this));
               } else if (reward.getTotal() == 1) {
                  manager.showDialog(new DialogWindow("领取奖励中，请稍候", 1, this));
                  GameScreen.getNetwork().send(951, String.valueOf(reward.getCount()));
               } else if (reward.getTotal() == 2) {
                  manager.showDialog(new DialogWindow("奖励已领取", 11, this));
               }

               return;
            } else if (this.screenType == -1) {
               // A single target on the player's current map starts local pathfinding and closes
               // the dialog at once. A target elsewhere sends 168 as map, column and row. Either
               // way the parent panel is pushed back.
               SearchEntry entry = (SearchEntry)this.items5.elementAt(super.getSelectedIndex());
               if (entry == null || entry.getItems() == null) {
                  return;
               }

               if (entry.getItems().length == 1) {
                  if (entry.getItems()[0].getCellSize() == WorldScene.player.getMapId()) {
                     manager.showDialog(new DialogWindow("获取路径信息中", 11, this));
                     WorldScene.startPathTo(entry.getItems()[0].getColumns(), entry.getItems()[0].getRows());
                     manager.closeDialog();
                  } else {
                     manager.showDialog(new DialogWindow("获取路径信息中", 11, this));
                     GameScreen.getNetwork().send(168, new StringBuffer().append(String.valueOf(entry.getItems()[0].getCellSize())).append("`B1!").append(String.valueOf(entry.getItems()[0].getColumns())).append("`B1!").append(String.valueOf(entry.getItems()[0].getRows())).toString());
                  }

                  manager.pushPanel(this.parent);
                  return;
               }

               if (entry.getItems().length > 1) {
                  // Several targets become menu labels of the form "找caption [mode]".
                  // onItemSelected matches them back by that prefix.
                  menu = new String[entry.getItems().length];

                  for(int i = 0; i < entry.getItems().length; ++i) {
                     menu[i] = new StringBuffer().append("找").append(entry.getItems()[i].getCaption()).append(" [").append(entry.getItems()[i].getMode()).append("]").toString();
                  }

                  super.showMenu(menu);
               }
            } else if (this.screenType == 72) {
               // Type 72 rows are plain strings. The message is saved and sent only when
               // offlineCache holds the friend under sourceKey, but the screen returns to its
               // parent in both cases.
               String choice = (String)this.items5.elementAt(super.getSelectedIndex());
               Actor friend = (Actor)GameScreen.offlineCache.get(this.sourceKey);
               if (friend != null) {
                  GameScreen.saveMessage(this.sourceKey, choice);
                  // The payload ends with a trailing separator after the team field.
                  GameScreen.getNetwork().send(72, new StringBuffer().append(String.valueOf(GameScreen.getTitle())).append("`B1!").append(friend.getOwnerId()).append("`B1!").append(choice).append("`B1!").append(String.valueOf(friend.getTeam())).append("`B1!").toString());
                  GameScreen.addToCache(friend);
               }

               manager.pushPanel(this.parent);
               return;
            }
         }
      }

      // The superclass handles movement and other default keys. If a popup is open afterwards,
      // nothing below runs.
      super.handlePointer(keyCode, gameAction);
      if (this.isPopupShown()) {
         return;
      }

      // keys 118/55 page forward, 114/49 page back
      if (this.paged) {
         // 55 and 49 are the MIDP key codes for 7 and 1. Paging forward has no upper bound; an
         // empty page comes back as null data and shows the "no info" message. Paging back stops
         // at page 0.
         if (keyCode == 118 || keyCode == 55) {
            ++this.pageOffset;
            this.requestData();
         } else if (keyCode == 114 || keyCode == 49) {
            if (this.pageOffset == 0) {
               return;
            }

            --this.pageOffset;
            this.requestData();
         }
      }

      if (this.screenType == 6013) {
         // Creating a team requires level 10 or more. The request 6000 "0" is answered by message
         // 6000, which opens the team screen.
         if (keyCode == getSoftKeyLeft()) {
            if (WorldScene.getPlayer().getLevel() < 10) {
               manager.showDialog(new DialogWindow("等级大于10级才能创建队伍", 11, this));
               return;
            }

            manager.showDialog(new DialogWindow("创建队伍中", 1, this));
            GameScreen.getNetwork().send(6000, "0");
         }

         this.updateButtons();
      } else if (this.screenType != 6120 && this.screenType != 6128 && this.screenType != 6151) {
         if (this.screenType != 6051 && this.screenType != 6055 && this.screenType != 6080) {
            if (this.screenType == 920) {
               // Refresh sends a new request and then swaps in an empty vector. updateButtons then
               // clears the operate label until fresh rows arrive.
               if (keyCode == getSoftKeyLeft()) {
                  this.requestData();
                  this.items5 = new Vector(10, 4);
                  this.updateButtons();
               }
            } else if (this.screenType == -1) {
               if (keyCode == getSoftKeyLeft()) {
                  // Builds a details dialog from the entry's title plus any non-empty subtitle,
                  // note and tag, each on its own line.
                  SearchEntry entry = (SearchEntry)this.items5.elementAt(super.getSelectedIndex());
                  if (entry == null) {
                     return;
                  }

                  StringBuffer text = new StringBuffer();
                  text.append(" [c=ccb204]名称:[/c]");
                  text.append(entry.getTitle());
                  if (entry.getSubtitle() != null && !entry.getSubtitle().equals("")) {
                     text.append(TextHelper.lineBreak);
                     text.append(" [c=ccb204]提示:[/c]");
                     text.append(entry.getSubtitle());
                  }

                  if (entry.getNote() != null && !entry.getNote().equals("")) {
                     text.append(TextHelper.lineBreak);
                     text.append(" [c=ccb204]要求:[/c]");
                     text.append(entry.getNote());
                  }

                  if (entry.getTag() != null && !entry.getTag().equals("")) {
                     text.append(TextHelper.lineBreak);
                     text.append(" [c=ccb204]奖励:[/c]");
                     text.append(entry.getTag());
                  }

                  manager.showDialog(new DialogWindow(text.toString(), 11, this));
               }
            } else if (this.screenType == 83) {
               // The left key creates a comment only while the list is empty, because the label is
               // shown only then.
               if (keyCode == getSoftKeyLeft() && (this.items5 == null || this.items5.size() == 0)) {
                  this.openCommentDialog();
               }
            } else if (this.screenType == 41006) {
               // The left key or fire opens the repair exchange for equipment with a positive
               // total. Up and down only refresh the labels.
               if (keyCode != getSoftKeyLeft() && gameAction != 8) {
                  if (gameAction == 1 || gameAction == 6) {
                     this.updateButtons();
                  }
               } else {
                  if (this.items5 != null && this.items5.size() != 0) {
                     Item equipment = (Item)this.currentItem();
                     if (equipment.getTotal() == 0) {
                        return;
                     }

                     // Stops with a message when no skill qualifies, so the 41002 screen never
                     // gets an empty list.
                     Vector skills = this.buildSkillList();
                     if (skills.size() == 0) {
                        manager.showDialog(new DialogWindow("当前没有5级技能熟练度（大于24000）或化境技能熟练度用于修补", 11, this));
                        return;
                     }

                     // The new screen's sourceKey is "equipmentCount`B1!thisSourceKey", and the
                     // form below extends it further.
                     RecordListScreen exchangeList = new RecordListScreen(this, (String)null, "选择兑换", 41002, skills, equipment.getDescription(), new StringBuffer().append(equipment.getCount()).append("`B1!").append(this.sourceKey).toString());
                     manager.pushPanel(exchangeList);
                  }
               }
            } else if (this.screenType == 41002) {
               if (keyCode == getSoftKeyLeft() || gameAction == 8) {
                  // The extra data becomes "ownerOrDeputyId`B1!skillLevel`B1!" followed by the
                  // sourceKey built at 609; the skill's points are passed as a form argument. The
                  // form's parent is this screen's parent, the 41006 list.
                  InputForm form = new InputForm(this.parent, ((Item)this.currentItem()).getDescription(), 41002, (String)null, 0, 0, ((Item)this.currentItem()).getFlag(), 5, 5, new StringBuffer().append(((Item)this.currentItem()).getTotal()).append("`B1!").append(((Item)this.currentItem()).getCount()).append("`B1!").append(this.sourceKey).toString());
                  manager.pushPanel(form);
               }
            } else if (gameAction == 1 || gameAction == 6) {
               this.updateButtons();
            }
         } else if (keyCode == getSoftKeyLeft()) {
            // Requests the legion data (211) and pushes the LegionScreen at the same moment,
            // without waiting for the reply.
            Settings legion = (Settings)this.items5.elementAt(super.getSelectedIndex());
            manager.showDialog(new DialogWindow("获取军团资料中", 1, this));
            GameScreen.getNetwork().send(211, String.valueOf(legion.getId()));
            LegionScreen legionScreen = new LegionScreen(this, legion, false);
            manager.pushPanel(legionScreen);
         }
      } else {
         if (keyCode == getSoftKeyLeft()) {
            Actor selected = (Actor)this.items5.elementAt(super.getSelectedIndex());
            // The action is chosen by the current left label text, so it relies on updateButtons
            // having run for the current selection.
            if (super.getLeftLabel().equals("邀请好友")) {
               RecordListScreen inviteList = new RecordListScreen(this, (String)null, "可邀请结拜好友列表", 6125, (String)null, true);
               inviteList.showMenu(new String[]{"查看资料", "邀请结拜"});
               manager.pushPanel(inviteList);
            } else if (super.getLeftLabel().equals("查看资料")) {
               GameScreen.showProfile(this, selected, this);
            }
         }

         this.updateButtons();
      }

   }

   /**
    * Only dialog 19 on the comment screen, confirmed with the left soft key, opens the comment
    * input; every other result is ignored.
    */
   public void onDialogResult(int dialogId, int keyCode) {
      if (dialogId == 19 && this.screenType == 83 && keyCode == getSoftKeyLeft()) {
         this.openCommentDialog();
         manager.closeDialog();
      }

   }

   public void onDialogEvent(int dialogId, int keyCode, Object data) {
   }

   /**
    * Dispatches results by id. 6013 and 951 load rows and close the wait dialog. Ids in the long
    * list below load rows, or an empty list with a message on null. Other ids update one entry,
    * show text, reload, or set the header tip. List ids are not checked against screenType.
    */
   public void onMessage(int messageId, Object data) {
      if (messageId != 6013 && messageId != 951) {
         if (messageId == 6012) {
            if (data == null) {
               manager.showDialog(new DialogWindow("无法查看队伍详情,该队伍可能已经解散", 11, this));
            } else {
               // A non-null result opens the team screen named after the current selection.
               TeamDetailScreen teamScreen = new TeamDetailScreen(this, (ArrayMap)data, false, ((Item)this.currentItem()).getName());
               manager.pushPanel(teamScreen);
               manager.closeDialog();
            }

         } else if (messageId == 6000) {
            // After creating a team, the team screen is pushed with this screen's parent as its
            // parent and groupCache as its data.
            TeamDetailScreen teamScreen = new TeamDetailScreen(this.parent, GameScreen.groupCache, true, (String)null);
            manager.pushPanel(teamScreen);
            manager.closeDialog();
         } else if (messageId != 86 && messageId != 202 && messageId != 750 && messageId != 751 && messageId != 6090 && messageId != 6092 && messageId != 885 && messageId != 6120 && messageId != 6127 && messageId != 6125 && messageId != 6128 && messageId != 6151 && messageId != 2020 && messageId != 2021 && messageId != 102021 && messageId != 2022 && messageId != 2025 && messageId != 102025 && messageId != 6052 && messageId != 6066 && messageId != 19 && messageId != 6051 && messageId != 6055 && messageId != 883 && messageId != 884 && messageId != 762 && messageId != 88 && messageId != 6161 && messageId != 6080 && messageId != 6081 && messageId != 891 && messageId != 6177 && messageId != 106177 && messageId != 6203 && messageId != 6178 && messageId != 106178 && messageId != 6202 && messageId != 6205 && messageId != 6201 && messageId != 6171 && messageId != 106171 && messageId != 6176 && messageId != 106176 && messageId != 920 && messageId != 8002 && messageId != 904 && messageId != 905 && messageId != 902 && messageId != 6501 && messageId != 6512 && messageId != 181 && messageId != 172 && messageId != 173 && messageId != 83 && messageId != 102020 && messageId != 102022 && messageId != 102026 && messageId != 41006) {
            if (messageId == 8003) {
               Actor entry = (Actor)this.items5.elementAt(super.getSelectedIndex());
               // Stores the result as the selected entry's new 8002_state. The labels are not
               // recomputed here.
               entry.putAttribute("8002_state", (String)data);
            } else if (messageId != 197 && messageId != 198) {
               if (messageId == 203) {
                  // Removes the selected entry and rebuilds the rows, so items5 and the rows stay
                  // aligned before the server's text is shown.
                  this.items5.removeElementAt(super.getSelectedIndex());
                  this.setItems(this.items5);
                  this.updateButtons();
                  manager.showDialog(new DialogWindow((String)data, 11, this));
               } else if (messageId == 303) {
                  if (this.screenType != 0) {
                     return;
                  }

                  // Only the title screen (type 0) reloads, from the player's children.
                  this.setItems(WorldScene.getPlayer().getChildren());
                  this.updateButtons();
               } else if (messageId == 2026) {
                  if (data == null) {
                     return;
                  }

                  // Rank 0 means no entry in this round; any other value is shown as the player's
                  // place.
                  int rank = MathUtil.parseInt((String)data);
                  if (rank == 0) {
                     this.tipText = new RichTextBlock("您未参加本场斗将", 1, true);
                  } else {
                     this.tipText = new RichTextBlock(new StringBuffer().append("您排名[c=ffff00]第").append(rank).append("[/c]").toString(), 1, true);
                  }
               } else if (messageId == 1810) {
                  if (data == null) {
                     manager.closeDialog();
                     return;
                  }

                  this.tipText = new RichTextBlock((String)data, 1, true);
                  manager.closeDialog();
               } else if (messageId != 82 && messageId != 84 && messageId != 85) {
                  if (messageId == 6130) {
                     manager.showDialog(new DialogWindow((String)data, 11, this));
                     manager.pushPanel(this.parent);
                  }
               } else {
                  manager.showDialog(new DialogWindow((String)data, 11, this));
               }
            } else {
               manager.showDialog(new DialogWindow((String)data, 11, this));
               this.requestData();
            }
         } else {
            // For 6171 and 106171, null data skips the empty-list message and reaches
            // setItems(null), which leaves items5 null.
            if (data == null && messageId != 6171 && messageId != 106171) {
               String message = "无对应列表信息";
               if (messageId == 88) {
                  message = "无搜索结果";
               } else if (messageId != 6177 && messageId != 106177) {
                  if (messageId == 6176 || messageId == 106176) {
                     message = "无当前战功";
                  }
               } else {
                  message = "无当前战况";
               }

               // An empty vector rather than null, so later size checks see an empty list instead
               // of a missing one.
               this.setItems(new Vector());
               this.updateButtons();
               manager.showDialog(new DialogWindow(message, 11, this));
               return;
            }

            this.setItems((Vector)data);
            this.updateButtons();
            // When getState returns 11, the current dialog is left open rather than closed.
            if (manager.getState() != 11) {
               manager.closeDialog();
            }
         }
      } else {
         this.setItems((Vector)data);
         this.updateButtons();
         manager.closeDialog();
      }

   }

   /**
    * Dispatches the chosen menu label for the selected row by its text, so each label here must
    * match the menu strings given to showMenu exactly.
    */
   public void onItemSelected(String label) {
      String[] menu;
      if (this.screenType == 6013) {
         if (label.equals("申请加入")) {
            manager.showDialog(new DialogWindow("申请已提交,等待队长同意", 25, this));
            GameScreen.getNetwork().send(6001, ((Item)this.currentItem()).getName());
         } else if (label.equals("队伍详情")) {
            manager.showDialog(new DialogWindow("获取队伍信息中", 1, this));
            GameScreen.getNetwork().send(6012, ((Item)this.currentItem()).getName());
         }

      } else {
         // Player-list types, whose rows are Actors, share the generic actions in the else branch
         // below. The remaining types have handlers of their own.
         if (this.screenType != 6052 && this.screenType != 2021 && this.screenType != 102021 && this.screenType != 202 && this.screenType != 2025 && this.screenType != 102025 && this.screenType != 86 && this.screenType != 885 && this.screenType != 750 && this.screenType != 751 && this.screenType != 762 && this.screenType != 2020 && this.screenType != 565 && this.screenType != 88 && this.screenType != 6090 && this.screenType != 6092 && this.screenType != 6009 && this.screenType != 6127 && this.screenType != 6125 && this.screenType != 19 && this.screenType != 6081 && this.screenType != 6178 && this.screenType != 106178 && this.screenType != 6176 && this.screenType != 106176 && this.screenType != 920 && this.screenType != 902 && this.screenType != 8002 && this.screenType != 21 && this.screenType != 102026) {
            if (this.screenType == 891) {
               Item stall = (Item)this.items5.elementAt(super.getSelectedIndex());
               // Uses the cached Actor for the stall owner when there is one; otherwise a bare
               // Actor carrying only the owner id is built, which is enough for the profile and
               // chat calls.
               Actor owner = (Actor)GameScreen.offlineCache.get(String.valueOf(stall.getCount()));
               if (owner == null) {
                  owner = new Actor();
                  owner.setOwnerId(stall.getCount());
               }

               if (label.equals("摊位详情")) {
                  manager.showDialog(new DialogWindow("获取玩家摊位信息中", 1, this));
                  GameScreen.getNetwork().send(871, String.valueOf(stall.getCount()));
                  // The stall form is told whether the stall is the player's own, by comparing the
                  // owner id with WorldScene.refreshLevel().
                  StallForm stallForm = new StallForm(this, stall.getCount() == WorldScene.refreshLevel());
                  manager.pushPanel(stallForm);
               } else if (label.equals("摊主成交记录")) {
                  MessageScreen records = new MessageScreen(this, "成交记录", 872, String.valueOf(stall.getCount()), true);
                  manager.pushPanel(records);
               } else if (label.equals("摊主资料")) {
                  GameScreen.showProfile(this, owner, this);
               } else if (label.equals("和摊主私聊")) {
                  if (stall.getCount() == WorldScene.refreshLevel()) {
                     manager.showDialog(new DialogWindow("无法和自己聊天", 11, this));
                     return;
                  }

                  GameScreen.openChat(this, owner, false);
               }
            } else if (this.screenType == 6501) {
               Item goods = (Item)this.items5.elementAt(super.getSelectedIndex());
               if (label.equals("购买")) {
                  // The purchase form is given the goods' total and the goods' count as its extra
                  // data, and replies under 6505.
                  InputForm form = new InputForm(this, new StringBuffer().append("请输入您购买需要花费的金砖数[i=3]r/z.hf[/i][n=9]").append(goods.getTotal()).append("[/n]").toString(), 6505, (String)null, 0, goods.getTotal(), goods.getTotal(), 10, 2, String.valueOf(String.valueOf(goods.getCount())));
                  manager.pushPanel(form);
               } else if (label.equals("寄售品详情")) {
                  ConsignmentPage page = new ConsignmentPage(this, goods.getCount());
                  manager.pushPanel(page);
               } else if (label.equals("卖主资料")) {
                  Actor seller = (Actor)GameScreen.offlineCache.get(String.valueOf(goods.getCount()));
                  if (seller == null) {
                     seller = new Actor();
                     seller.setOwnerId(goods.getCount());
                     seller.setName(goods.getTitle());
                  }

                  GameScreen.showProfile(this, seller, this);
               }
            } else if (this.screenType == 181) {
               CharacterRole deputy = (CharacterRole)this.items5.elementAt(super.getSelectedIndex());
               if (label.equals("副将信息")) {
                  StringBuffer info = new StringBuffer();
                  // Builds the deputy card from its image, name, rank tag, and a line holding x
                  // and level.
                  info.append(new StringBuffer().append("[i=3]").append(deputy.getImagePath()).append("[/i]").toString());
                  info.append(deputy.getName());
                  info.append(TextHelper.rankTag(deputy.getRank()));
                  info.append(TextHelper.lineBreak);
                  info.append(new StringBuffer().append(" [l]").append(deputy.getX()).append(",").append(deputy.getLevel()).append(",[/l]").toString());
                  manager.showDialog(new DialogWindow(info.toString(), 11, this));
               } else if (label.equals("主公信息")) {
                  // The owner is looked up by the deputy's karma value; when it is not cached, a
                  // bare Actor named after the faction stands in.
                  Actor lord = (Actor)GameScreen.offlineCache.get(String.valueOf(deputy.getKarma()));
                  if (lord == null) {
                     lord = new Actor();
                     lord.setOwnerId(deputy.getKarma());
                     lord.setName(deputy.getFaction());
                  }

                  GameScreen.showProfile(this, lord, this);
               }
            } else if (this.screenType == -1) {
               if (label.startsWith("找")) {
                  SearchEntry entry = (SearchEntry)this.items5.elementAt(super.getSelectedIndex());
                  Profile target = null;

                  // The first Profile whose "找caption" is a prefix of the label wins, so a caption
                  // that is a prefix of a later one hides that later one.
                  for(int i = 0; i < entry.getItems().length; ++i) {
                     if (label.startsWith(new StringBuffer().append("找").append(entry.getItems()[i].getCaption()).toString())) {
                        target = entry.getItems()[i];
                        break;
                     }
                  }

                  if (target == null) {
                     return;
                  }

                  if (target.getCellSize() == WorldScene.player.getMapId()) {
                     manager.showDialog(new DialogWindow("获取路径信息中", 11, this));
                     WorldScene.startPathTo(target.getColumns(), target.getRows());
                     manager.closeDialog();
                  } else {
                     manager.showDialog(new DialogWindow("获取路径信息中", 11, this));
                     GameScreen.getNetwork().send(168, new StringBuffer().append(String.valueOf(target.getCellSize())).append("`B1!").append(String.valueOf(target.getColumns())).append("`B1!").append(String.valueOf(target.getRows())).toString());
                  }

                  manager.pushPanel(this.parent);
                  return;
               }
            } else if (this.screenType == 83) {
               Item comment = (Item)this.items5.elementAt(super.getSelectedIndex());
               if (label.equals("新建[10金砖]")) {
                  this.openCommentDialog();
               } else if (label.equals("删除[10金砖]")) {
                  manager.showDialog(new DialogWindow("提交评价信息中", 1, this));
                  // Deleting a comment sends its count. Voting sends WorldScene.refreshLevel() and
                  // the count, joined by the separator.
                  GameScreen.getNetwork().send(84, new StringBuffer().append("").append(comment.getCount()).toString());
               } else if (label.equals("赞同")) {
                  manager.showDialog(new DialogWindow("提交投票中", 1, this));
                  GameScreen.getNetwork().send(85, new StringBuffer().append("").append(WorldScene.refreshLevel()).append("`B1!").append(comment.getCount()).toString());
               } else if (label.equals("票数详情")) {
                  menu = null;
                  if (WorldScene.player.getRank() == 5) {
                     menu = new String[]{"查看资料", "私聊", "发邮包"};
                  } else {
                     menu = new String[]{"查看资料", "私聊", "发邮包", "切磋"};
                  }

                  // Opens a paged vote list (86) keyed by the comment's count, with the contact
                  // menu preset.
                  ListScreen votes = new RecordListScreen(this, (String)null, "投票列表", 86, String.valueOf(comment.getCount()), true);
                  votes.showMenu(menu);
                  manager.pushPanel(votes);
               }
            } else if (this.screenType == 102020) {
               Item entry = (Item)this.items5.elementAt(super.getSelectedIndex());
               RecordListScreen ranking = new RecordListScreen(this, (String)null, "详细排名", 102022, String.valueOf(entry.getCount()), true);
               manager.pushPanel(ranking);
            }

         } else {
            RecordListScreen detail;
            Actor player = (Actor)this.items5.elementAt(super.getSelectedIndex());
            // An entry whose team is 0 or the player's server id, and whose owner id equals
            // WorldScene.refreshLevel(), is treated as the player, and every action except the
            // three record labels is refused.
            if ((player.getTeam() == 0 || player.getTeam() == GameScreen.player.getServerId()) && player.getOwnerId() == WorldScene.refreshLevel() && !label.equals("本场战绩") && !label.equals("详细战绩") && !label.equals("发起挑战")) {
               manager.showDialog(new DialogWindow("无法对自己进行这个操作", 11, this));
            } else if (label.equals("详细战绩")) {
               if (this.screenType == 6176) {
                  menu = null;
                  if (WorldScene.player.getRank() == 5) {
                     menu = new String[]{"查看资料", "私聊", "发邮包"};
                  } else {
                     menu = new String[]{"查看资料", "私聊", "发邮包", "切磋"};
                  }

                  detail = new RecordListScreen(this, (String)null, "详细战绩", 6178, String.valueOf(player.getOwnerId()), true);
                  detail.showMenu(menu);
                  manager.pushPanel(detail);
               } else if (this.screenType == 106176) {
                  // The 106 variant keys its detail screen by team and owner id and offers only
                  // two menu options.
                  menu = new String[]{"查看资料", "私聊"};
                  detail = new RecordListScreen(this, (String)null, "详细战绩", 106178, new StringBuffer().append(String.valueOf(player.getTeam())).append("`B1!").append(String.valueOf(player.getOwnerId())).toString(), true);
                  detail.showMenu(menu);
                  manager.pushPanel(detail);
               }
            } else if (label.equals("查看资料")) {
               GameScreen.showProfile(this, player, this);
            } else if (label.equals("私聊")) {
               GameScreen.openChat(this, player, false);
            } else if (label.equals("发邮包")) {
               GameScreen.sendMail(this, player);
            } else if (label.equals("切磋")) {
               GameScreen.requestDuel(player.getOwnerId(), resources);
            } else if (label.equals("批准")) {
               manager.showDialog(new DialogWindow("提交批准请求", 1, this));
               GameScreen.getNetwork().send(203, new StringBuffer().append(String.valueOf(player.getOwnerId())).append("`B1!").append(1).toString());
            } else if (label.equals("不批准")) {
               manager.showDialog(new DialogWindow("提交不批准请求", 1, this));
               GameScreen.getNetwork().send(203, new StringBuffer().append(String.valueOf(player.getOwnerId())).append("`B1!").append(2).toString());
            } else if (label.equals("收他为徒")) {
               manager.showDialog(new DialogWindow("提交收徒请求", 1, this));
               GameScreen.getNetwork().send(756, String.valueOf(player.getOwnerId()));
            } else if (label.equals("拜他为师")) {
               manager.showDialog(new DialogWindow("提交拜师请求", 1, this));
               GameScreen.getNetwork().send(758, String.valueOf(player.getOwnerId()));
            } else if (label.equals("帖子详情")) {
               String topicTitle = null;
               if (this.screenType == 750) {
                  topicTitle = new StringBuffer().append(player.getDisplayName()).append("的拜师贴").toString();
               } else if (this.screenType == 751) {
                  topicTitle = new StringBuffer().append(player.getDisplayName()).append("的招徒贴").toString();
               }

               // The topic title depends on whether this is list 750 or 751 and stays null for any
               // other type. Editing is allowed only when the poster is the player.
               TopicEditor editor = new TopicEditor(this, topicTitle, player.getAttribute("750_1"), player.getOwnerId() == WorldScene.refreshLevel());
               manager.pushPanel(editor);
            } else if (label.equals("本场战绩")) {
               if (this.screenType == 2025) {
                  menu = null;
                  if (WorldScene.player.getRank() == 5) {
                     menu = new String[]{"查看资料", "私聊", "发邮包"};
                  } else {
                     menu = new String[]{"查看资料", "私聊", "发邮包", "切磋"};
                  }

                  detail = new RecordListScreen(this, (String)null, "本场详细战绩", 2021, String.valueOf(player.getOwnerId()), true);
                  detail.showMenu(menu);
                  manager.pushPanel(detail);
               } else if (this.screenType == 102025) {
                  menu = null;
                  if (WorldScene.player.getRank() == 5) {
                     // For 102025 the menu holds only the profile option, plus the duel option
                     // when rank is not 5.
                     menu = new String[]{"查看资料"};
                  } else {
                     menu = new String[]{"查看资料", "切磋"};
                  }

                  detail = new RecordListScreen(this, (String)null, "本场详细战绩", 102021, new StringBuffer().append(String.valueOf(player.getTeam())).append("`B1!").append(String.valueOf(player.getOwnerId())).toString(), true);
                  detail.showMenu(menu);
                  manager.pushPanel(detail);
               }
            } else if (label.equals("加为好友")) {
               GameScreen.addFriend(player.getOwnerId(), (ActionListener2)this);
            } else if (label.equals("邀请加入")) {
               manager.showDialog(new DialogWindow("已向对方发送组队邀请,等待他的回复.", 25, this));
               GameScreen.getNetwork().send(6009, String.valueOf(player.getOwnerId()));
            } else if (label.equals("攻击")) {
               manager.showDialog(new DialogWindow("已向对方发起攻击.", 1, this));
               GameScreen.getNetwork().send(6061, String.valueOf(player.getOwnerId()));
            } else if (!label.equals("向他求婚") && !label.equals("向她求婚")) {
               if (!label.equals("我要嫁他") && !label.equals("我要娶她")) {
                  if (label.equals("与他结拜") || label.equals("与她结拜") || label.equals("与Ta结拜")) {
                     // Opens the unpaged seat list (6128) keyed by the entry's mateid attribute.
                     // Its parent is this screen's parent, not this screen.
                     RecordListScreen seats = new RecordListScreen(this.getParent(), (String)null, "结拜席位", 6128, player.getAttribute("mateid"), false);
                     seats.showMenu(new String[]{"查看资料"});
                     manager.pushPanel(seats);
                  } else if (label.equals("邀请结拜")) {
                     manager.showDialog(new DialogWindow("已向对方发送结拜邀请,请等待他的回复.", 25, this));
                     GameScreen.getNetwork().send(6126, String.valueOf(player.getOwnerId()));
                  } else if (label.equals("PK")) {
                     manager.showDialog(new DialogWindow("已向对方发起PK,请等待开战.", 25, this));
                     GameScreen.getNetwork().send(2008, new StringBuffer().append(String.valueOf(player.getOwnerId())).append("`B1!").append("0").toString());
                  } else if (label.equals("应战")) {
                     // The accept screen receives the entry's 920* and 920_ attributes; the
                     // challenge screen opens empty.
                     HistoryDialog betDialog = new HistoryDialog(this, player.getAttribute("920*"), player.getAttribute("920_"));
                     manager.pushPanel(betDialog);
                  } else if (label.equals("发起挑战")) {
                     HistoryDialog betDialog = new HistoryDialog(this);
                     manager.pushPanel(betDialog);
                  } else if (label.equals("领取奖励")) {
                     manager.showDialog(new DialogWindow("领取奖励中", 1, this));
                     GameScreen.getNetwork().send(8003, new StringBuffer().append(player.getAttribute("8002_lid")).append("`B1!").append(player.getOwnerId()).append("`B1!").append(player.getAttribute("8002_sid")).toString());
                  }
               } else {
                  manager.showDialog(new DialogWindow("月老正在牵线...", 1, this));
                  GameScreen.getNetwork().send(6095, new StringBuffer().append("").append(player.getOwnerId()).append("`B1!").append("0").toString());
               }
            } else {
               manager.showDialog(new DialogWindow(new StringBuffer().append("正在").append(label).toString(), 1, this));
               GameScreen.getNetwork().send(6091, new StringBuffer().append("").append(player.getOwnerId()).toString());
            }

         }
      }
   }

   /**
    * A gold balance of 0 blocks the input. Otherwise the current Displayable is replaced by a text
    * Dialog that is handed the current one as well, and the entered text comes back through
    * onInput.
    */
   private void openCommentDialog() {
      if (WorldScene.getPlayer().getGold() == 0L) {
         manager.showDialog(new DialogWindow("您金砖数为“0”,无法发表评价,请返回", 11, this));
      } else {
         Displayable current = Display.getDisplay(MainMidlet.instance).getCurrent();
         Display.getDisplay(MainMidlet.instance).setCurrent(new Dialog("输入您的评价", (String)null, 6, 0, this, current, false));
      }

   }

   // skills usable for repair: any skill with mastery and experience, or a level 5+ skill whose experience above 24000 is offered
   private Vector buildSkillList() {
      // Each entry's count is the skill level, its total is 0 for the player's own skills or the
      // deputy id for a deputy's, its flag is the usable points, and its description is the row
      // text. Traced: a deputy skill with score 0, lives 5 and speed 30000 qualifies with 30000 -
      // 24000 = 6000 points.
      Vector skills = new Vector(4, 4);

      for(int i = 0; i < WorldScene.getPlayer().getSprites().length; ++i) {
         StringBuffer line = new StringBuffer();
         int points;
         if (WorldScene.getPlayer().getSprites()[i].getScore() > 0 && WorldScene.getPlayer().getSprites()[i].getSpeed() > 0) {
            line.append(WorldScene.getPlayer().getName());
            line.append("[c=eeff7e]<技>[/c][c=00ff00]");
            line.append(WorldScene.getPlayer().getSprites()[i].getName());
            points = WorldScene.getPlayer().getSprites()[i].getSpeed();
            line.append(new StringBuffer().append("[/c](").append(points).append(")").toString());
         } else {
            if (WorldScene.getPlayer().getSprites()[i].getLives() < 5 || WorldScene.getPlayer().getSprites()[i].getSpeed() <= 24000) {
               continue;
            }

            line.append(WorldScene.getPlayer().getName());
            line.append("[c=eeff7e]<技>[/c][c=00ff00]");
            line.append(WorldScene.getPlayer().getSprites()[i].getName());
            points = WorldScene.getPlayer().getSprites()[i].getSpeed() - 24000;
            line.append(new StringBuffer().append("[/c](").append(points).append(")").toString());
         }

         Item entry = new Item();
         entry.setCount(WorldScene.getPlayer().getSprites()[i].getLevel());
         entry.setTotal(0);
         entry.setFlag(points);
         entry.setDescription(line.toString());
         skills.addElement(entry);
      }

      // Deputies with null sprites are skipped. The deputy rows come after all of the player's own
      // rows.
      for(int i = 0; i < GameScreen.deputyList.size(); ++i) {
         CharacterRole deputy = (CharacterRole)GameScreen.deputyList.getValue(i);
         if (deputy.getSprites() != null) {
            for(int j = 0; j < deputy.getSprites().length; ++j) {
               StringBuffer line = new StringBuffer();
               int points;
               if (deputy.getSprites()[j].getScore() > 0 && deputy.getSprites()[j].getSpeed() > 0) {
                  line.append(deputy.getName());
                  line.append("[c=eeff7e]<技>[/c][c=00ff00]");
                  line.append(deputy.getSprites()[j].getName());
                  points = deputy.getSprites()[j].getSpeed();
                  line.append(new StringBuffer().append("[/c](").append(points).append(")").toString());
               } else {
                  if (deputy.getSprites()[j].getLives() < 5 || deputy.getSprites()[j].getSpeed() <= 24000) {
                     continue;
                  }

                  line.append(deputy.getName());
                  line.append("[c=eeff7e]<技>[/c][c=00ff00]");
                  line.append(deputy.getSprites()[j].getName());
                  points = deputy.getSprites()[j].getSpeed() - 24000;
                  line.append(new StringBuffer().append("[/c](").append(points).append(")").toString());
               }

               Item entry = new Item();
               entry.setCount(deputy.getSprites()[j].getLevel());
               entry.setTotal(deputy.getId());
               entry.setFlag(points);
               entry.setDescription(line.toString());
               skills.addElement(entry);
            }
         }
      }

      return skills;
   }

   /**
    * Null or empty text shows a message instead of sending. Otherwise 82 is sent as
    * WorldScene.refreshLevel() joined with the comment.
    */
   public void onInput(String comment) {
      if (comment != null && !comment.equals("")) {
         manager.showDialog(new DialogWindow("提交评价信息中", 1, this));
         GameScreen.getNetwork().send(82, new StringBuffer().append("").append(WorldScene.refreshLevel()).append("`B1!").append(comment).toString());
      } else {
         manager.showDialog(new DialogWindow("您未输入任何内容", 11, this));
      }

   }

   public void onKeyReleased(int code) {
      // Types 6501 and 41006 reload their list on any key release.
      if (this.screenType == 6501) {
         this.requestData();
      } else if (code == 1 && this.screenType == 920) {
         if (this.items5 == null) {
            return;
         }

         Actor challenger = (Actor)this.items5.elementAt(super.getSelectedIndex());
         challenger.setGrayed(true);
         challenger.setSuffix(" [c=aaaaaa]已应战[/c]");
         this.setItems(this.items5);
      } else if (this.screenType == 41006) {
         this.requestData();
      }

   }
}
