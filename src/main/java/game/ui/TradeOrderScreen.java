/*
 * Shows a board of buy and sell orders: two short lists of order entries stacked in one framed
 * panel, with the player's silver and gold below, plus forms for placing buy or sell orders. The
 * constructor asks the server for the board with request 565 behind a loading dialog, and
 * onMessage then stores the best buy and sell prices and replaces both lists before closing that
 * dialog. paintContent draws the lists with one shared selection index that runs through the first
 * list and then the second. handlePointer moves that index, opens the action menu, or pushes an
 * InputForm prefilled with the current best opposing price. Menu choices come back through
 * onItemSelected, which opens the details list, opens the same forms, or sends cancel request 563.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import app.model.Item;
import app.text.RichTextBlock;

/**
 * Keeps its own selectedIndex across both lists instead of the superclass list, so painting, key
 * handling and getSelectedList must agree on one layout: first-list indices 0..size0-1, then the
 * second list after them.
 */
public class TradeOrderScreen extends ListScreen
  implements ActionListener2
{
  /**
   * Holds two Vectors at index 0 and 1; paintContent and getSelectedList index both without
   * checks, so an array received in onMessage must also hold two. Entries are cast to Item.
   */
  private Vector[] orderLists;
  /**
   * Best buy bid from message 5651; 0 means no bid, which changes the sell prompt in
   * handlePointer.
   */
  private long highestBuyPrice;
  /**
   * Lowest ask from message 5652, used as the prefilled price in the buy form.
   */
  private long lowestSellPrice;
  /**
   * Indices 0 and 1 open the buy and sell forms and index 2 opens the details list; onItemSelected
   * matches on these same strings, so renaming one changes both.
   */
  private String[] menuOptions = { "求购金砖", "出售金砖", "详情" };
  private int selectedIndex;
  /**
   * Fixed 10px margin; panelY is recomputed in the constructor.
   */
  private int panelX = 10;
  private int panelY = 10;
  private int panelWidth;
  private int panelHeight;
  private RichTextBlock noteText;
  private String[] tradeLabels = { "我要购买", "我要出售" };

  public TradeOrderScreen(Window parent)
  {
    super(parent, null, null);
    this.noteText = new RichTextBlock("注:[k]1[/k]求购金砖，[k]2[/k]出售金砖", 1, false);
    // Example: a 240px screen gives a 220px panel.
    this.panelWidth = (Window.getScreenWidth() - this.panelX * 2);
    // Header of 8 plus the note, six rows of fontHeight plus two textOffsets (three per list), 8
    // more, a footer row of the same height and 4 of padding. With fontHeight 16, textOffset 2 and
    // a 20px note: 8+20+120+8+20+4 = 180.
    this.panelHeight = (8 + this.noteText.getItemHeight() + (TextHelper.fontHeight + Window.textOffset * 2) * 6 + 8 + TextHelper.fontHeight + Window.textOffset * 2 + 4);
    // Centres the panel in the area above the soft-key bar; on a screen shorter than the panel
    // this becomes negative.
    this.panelY = ((Window.getScreenHeight() - Window.barHeight - this.panelHeight) / 2);
    // Starts with empty lists so paintContent has something to iterate before the 565 reply
    // arrives.
    this.orderLists = new Vector[2];
    this.orderLists[0] = new Vector(3);
    this.orderLists[1] = new Vector(3);
    setupLabels();
    // Must run after the lists exist, since the reply replaces them.
    requestOrders();
  }

  private void setupLabels() {
    super.setLeftLabel("我的订单");
    super.setRightLabel("返回");
    super.setCenterLabel("操作");
  }

  public void paintContent(Graphics g)
  {
    // Draws the menu screen underneath first, then covers it with the tiled backdrop.
    GameScreen.menuRoot.paintContent(g);
    ResourceLoader.drawTiled(g, 0, 0, Window.getScreenWidth(), Window.getScreenHeight(), "back_b");
    // Three bands: a header strip sized to the note, a body for the rows, and a footer strip for
    // the account line; the body height is whatever remains between them.
    ResourceLoader.drawTiled(g, this.panelX, this.panelY, this.panelWidth, 6 + this.noteText.getItemHeight(), "back_r_2");
    ResourceLoader.drawTiled(g, this.panelX, this.panelY + 6 + this.noteText.getItemHeight(), this.panelWidth, this.panelHeight - (6 + this.noteText.getItemHeight() + 4 + TextHelper.fontHeight), "back_l");
    ResourceLoader.drawTiled(g, this.panelX, this.panelY + this.panelHeight - 4 - TextHelper.fontHeight, this.panelWidth, 4 + TextHelper.fontHeight, "back_r_2");
    this.noteText.paint(g, this.panelX + 8, this.panelY + 4, false);
    // the first list is aligned to the bottom of its three rows
    int xx = 3 - this.orderLists[0].size(); for (int y = 0; xx < 3; xx++) {
      // y counts entries while xx counts slots: with one entry xx starts at 2, so entry 0 lands in
      // the bottom slot; more than three entries would start at a negative slot above the rows.
      if (this.selectedIndex == y) {
        g.setColor(4136724);
        g.fillRect(this.panelX, this.panelY + 6 + this.noteText.getItemHeight() + (TextHelper.fontHeight + Window.textOffset * 2) * xx, this.panelWidth, TextHelper.fontHeight + Window.textOffset * 2);
        // Blinks the highlight: when frame % 6 is 3, 4 or 5 it draws a two-colour double border,
        // otherwise a single border.
        if (this.frame % 6 > 2) {
          g.setColor(4756161);
          g.drawRect(this.panelX + 6, this.panelY + 6 + this.noteText.getItemHeight() + (TextHelper.fontHeight + Window.textOffset * 2) * xx, this.panelWidth - 12 - 1, TextHelper.fontHeight + Window.textOffset * 2 - 1);
          g.setColor(10738687);
          g.drawRect(this.panelX + 6 - 1, this.panelY + 6 + this.noteText.getItemHeight() + (TextHelper.fontHeight + Window.textOffset * 2) * xx - 1, this.panelWidth - 12 + 1, TextHelper.fontHeight + Window.textOffset * 2 + 1);
        } else {
          g.setColor(11540500);
          g.drawRect(this.panelX + 6, this.panelY + 6 + this.noteText.getItemHeight() + (TextHelper.fontHeight + Window.textOffset * 2) * xx, this.panelWidth - 12 - 1, TextHelper.fontHeight + Window.textOffset * 2 - 1);
        }
      }
      ((Item)this.orderLists[0].elementAt(y)).getEntry().paint(g, this.panelX + 16, this.panelY + 6 + this.noteText.getItemHeight() + (TextHelper.fontHeight + Window.textOffset * 2) * xx, true);
      y++;
    }
    g.setColor(4460800);
    // Two one-pixel lines in different colours form a divider just below the third slot; the
    // second list starts 4px lower (offset 12 instead of 8) to clear it.
    g.drawLine(this.panelX + 8, this.panelY + 8 + this.noteText.getItemHeight() + (TextHelper.fontHeight + Window.textOffset * 2) * 3, this.panelX + 8 + this.panelWidth - 16, this.panelY + 8 + this.noteText.getItemHeight() + (TextHelper.fontHeight + Window.textOffset * 2) * 3);
    g.setColor(15302217);
    g.drawLine(this.panelX + 8, this.panelY + 8 + this.noteText.getItemHeight() + (TextHelper.fontHeight + Window.textOffset * 2) * 3 + 1, this.panelX + 8 + this.panelWidth - 16, this.panelY + 8 + this.noteText.getItemHeight() + (TextHelper.fontHeight + Window.textOffset * 2) * 3 + 1);

    // The second list is top-aligned from slot 3, and its selection index is offset by the first
    // list's size.
    for (int row = 0; row < this.orderLists[1].size(); row++) {
      if (this.selectedIndex == row + this.orderLists[0].size()) {
        g.setColor(4136724);
        g.fillRect(this.panelX, this.panelY + 12 + this.noteText.getItemHeight() + (TextHelper.fontHeight + Window.textOffset * 2) * (row + 3), this.panelWidth, TextHelper.fontHeight + Window.textOffset * 2);
        if (this.frame % 6 > 2) {
          g.setColor(4756161);
          g.drawRect(this.panelX + 6, this.panelY + 12 + this.noteText.getItemHeight() + (TextHelper.fontHeight + Window.textOffset * 2) * (row + 3), this.panelWidth - 12 - 1, TextHelper.fontHeight + Window.textOffset * 2 - 1);
          g.setColor(10738687);
          g.drawRect(this.panelX + 6 - 1, this.panelY + 12 + this.noteText.getItemHeight() + (TextHelper.fontHeight + Window.textOffset * 2) * (row + 3) - 1, this.panelWidth - 12 + 1, TextHelper.fontHeight + Window.textOffset * 2 + 1);
        } else {
          g.setColor(11540500);
          g.drawRect(this.panelX + 6, this.panelY + 12 + this.noteText.getItemHeight() + (TextHelper.fontHeight + Window.textOffset * 2) * (row + 3), this.panelWidth - 12 - 1, TextHelper.fontHeight + Window.textOffset * 2 - 1);
        }
      }
      ((Item)this.orderLists[1].elementAt(row)).getEntry().paint(g, this.panelX + 16, this.panelY + 12 + this.noteText.getItemHeight() + (TextHelper.fontHeight + Window.textOffset * 2) * (row + 3), true);
    }
    // Draws the label four times in black, one pixel off in each direction, then once in yellow on
    // top, giving an outlined caption.
    g.setColor(0);
    g.drawString("我的帐户:", this.panelX + 12 - 1, this.panelY + this.panelHeight - 2 - TextHelper.fontHeight, 20);
    g.drawString("我的帐户:", this.panelX + 12 + 1, this.panelY + this.panelHeight - 2 - TextHelper.fontHeight, 20);
    g.drawString("我的帐户:", this.panelX + 12, this.panelY + this.panelHeight - 2 - TextHelper.fontHeight - 1, 20);
    g.drawString("我的帐户:", this.panelX + 12, this.panelY + this.panelHeight - 2 - TextHelper.fontHeight + 1, 20);
    g.setColor(16776960);
    g.drawString("我的帐户:", this.panelX + 12, this.panelY + this.panelHeight - 2 - TextHelper.fontHeight, 20);
    // Silver and gold are read from the player on every paint, so the footer follows balance
    // changes without a refresh.
    paintNumbers(g, this.panelX + this.panelWidth - 12, this.panelY + this.panelHeight - 2 - 16, WorldScene.getPlayer().getSilver(), WorldScene.getPlayer().getGold());

    // Four nested rectangles, each inset by one pixel, form the frame border.
    g.setColor(7346184);
    g.drawRect(this.panelX, this.panelY, this.panelWidth - 1, this.panelHeight - 1);
    g.setColor(16312424);
    g.drawRect(this.panelX + 1, this.panelY + 1, this.panelWidth - 3, this.panelHeight - 3);
    g.setColor(8923168);
    g.drawRect(this.panelX + 2, this.panelY + 2, this.panelWidth - 5, this.panelHeight - 5);
    g.setColor(10641979);
    g.drawRect(this.panelX + 3, this.panelY + 3, this.panelWidth - 7, this.panelHeight - 7);
    // One corner image is reused for each corner by drawRegion transforms; anchors 20, 24, 36 and
    // 40 are the Graphics TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT combinations.
    g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 1, this.panelX - 1, this.panelY + this.panelHeight - 12 - 1, 36);
    g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 6, this.panelX + 12 + 1, this.panelY + this.panelHeight + 1, 36);
    g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 3, this.panelX + this.panelWidth + 1, this.panelY + this.panelHeight - 12 - 1, 40);
    g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 7, this.panelX + this.panelWidth - 12 - 1, this.panelY + this.panelHeight + 1, 40);
    g.drawImage(Window.frameCornerImage, this.panelX - 1, this.panelY + 12 + 1, 20);
    g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 4, this.panelX + 12 + 1, this.panelY - 1, 20);
    g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 5, this.panelX + this.panelWidth - 12 - 1, this.panelY - 1, 24);
    g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 2, this.panelX + this.panelWidth + 1, this.panelY + 12 + 1, 24);
    g.drawImage(Window.alertFrameImage, this.panelX, this.panelY, 20);
    g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(), Window.alertFrameImage.getHeight(), 2, this.panelX + this.panelWidth, this.panelY, 24);
    g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(), Window.alertFrameImage.getHeight(), 1, this.panelX, this.panelY + this.panelHeight, 36);
    g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(), Window.alertFrameImage.getHeight(), 3, this.panelX + this.panelWidth, this.panelY + this.panelHeight, 40);
    // The superclass content and popup are drawn last so they lie over the panel.
    paint(g);
    paintPopup(g);
  }

  private void requestOrders()
  {
    // The dialog names this screen as listener and stays open until onMessage receives the 565
    // reply.
    Window.manager.showDialog(new DialogWindow("获取供求信息中", 1, this));
    GameScreen.getNetwork().send(565, "0");
  }

  public void handlePointer(int type, int keyId) {
    // Key 8 opens the action menu only when the selected entry exists; the same event still
    // reaches the superclass, and the popup check below keeps it from also acting here.
    if ((!super.isPopupShown()) && (keyId == 8) && (getSelectedList() != null)) {
      super.showMenu(this.menuOptions);
    }
    super.handlePointer(type, keyId);
    if (super.isPopupShown()) {
      return;
    }
    // 49 and 50 are the character codes of '1' and '2', matching the hints in noteText; 114 and
    // 116 are 'r' and 't'.
    if ((type == 114) || (type == 49)) {
      StringBuffer buff = new StringBuffer();
      buff.append("当前出售最低价:");
      buff.append("[i=3]r/y.hf[/i][n=9]");
      buff.append(this.lowestSellPrice);
      buff.append("[/n]/");
      buff.append("[i=3]r/z.hf[/i][n=9]1[/n]");
      buff.append(TextHelper.lineBreak);
      buff.append("输入您要购入的价格和数量");
      // Mode 1 is the buy form, prefilled with the lowest asking price.
      InputForm input = new InputForm(this, buff.toString(), String.valueOf(this.lowestSellPrice), 1);
      Window.manager.pushPanel(input);
    } else if ((type == 116) || (type == 50)) {
      StringBuffer buff = new StringBuffer();
      // A zero bid means none is known, so the price line is replaced by a no-bid notice; the form
      // is still prefilled with 0.
      if (this.highestBuyPrice == 0L) {
        buff.append("当前还没有人出价求购");
      } else {
        buff.append("当前求购最高价:");
        buff.append("[i=3]r/y.hf[/i][n=9]");
        buff.append(this.highestBuyPrice);
        buff.append("[/n]/");
        buff.append("[i=3]r/z.hf[/i][n=9]1[/n]");
      }
      buff.append(TextHelper.lineBreak);
      buff.append("输入您要出售的价格和数量");
      InputForm input = new InputForm(this, buff.toString(), String.valueOf(this.highestBuyPrice), 2);
      Window.manager.pushPanel(input);
    } else if (keyId == 1) {
      // Up wraps to the last entry; Math.max keeps the index at 0 when both lists are empty.
      this.selectedIndex -= 1;

      if (this.selectedIndex < 0)
        this.selectedIndex = Math.max(0, this.orderLists[0].size() + this.orderLists[1].size() - 1);
    } else if (keyId == 6) {
      // Down wraps to 0. Example: with sizes 2 and 1, index 2 moves to 3, which exceeds 2, so it
      // becomes 0.
      this.selectedIndex += 1;

      if (this.selectedIndex > this.orderLists[0].size() + this.orderLists[1].size() - 1)
        this.selectedIndex = 0;
    }
    else if (type == Window.getSoftKeyLeft()) {
      // Opens the player's own orders in two tabs, requested with code 567.
      ItemListScreen tab = new ItemListScreen(this, null, "我的订单", new String[] { "未成交", "已成交" }, 0, 567, false);
      Window.manager.pushPanel(tab);
    }
  }

  // selection runs through the first list, then the second
  private Vector getSelectedList()
  {
    // Example: with sizes 2 and 3 and selectedIndex 3, the first list is skipped and entry 1 of
    // the second is returned.
    if (this.selectedIndex < this.orderLists[0].size()) {
      return ((Item)this.orderLists[0].elementAt(this.selectedIndex)).getList();
    }

    if (this.selectedIndex - this.orderLists[0].size() < this.orderLists[1].size()) {
      return ((Item)this.orderLists[1].elementAt(this.selectedIndex - this.orderLists[0].size())).getList();
    }

    // Reached when the index is past both lists, for instance after onMessage replaced them with
    // shorter ones; handlePointer then shows no menu.
    return null;
  }

  public void onItemSelected(String item) {
    if (item.equals(this.menuOptions[2])) {
      String[] menuItems;
      // Player status 5 drops the last of the four actions.
      if (WorldScene.player.getStatus() == 5)
        menuItems = new String[] { "查看资料", "私聊", "发邮包" };
      else {
        menuItems = new String[] { "查看资料", "私聊", "发邮包", "切磋" };
      }

      // The details list shows the selected entry's list, which is null if the selection is past
      // both lists.
      ListScreen popup = new RecordListScreen(this, null, "供求名单", 565, getSelectedList(), null, null);
      popup.showMenu(menuItems);
      Window.manager.pushPanel(popup);
    } else if (item.equals(this.menuOptions[0])) {
      StringBuffer buff = new StringBuffer();
      buff.append("当前出售最低价:");
      buff.append("[i=3]r/y.hf[/i][n=9]");
      buff.append(this.lowestSellPrice);
      buff.append("[/n]/");
      buff.append("[i=3]r/z.hf[/i][n=9]1[/n]");
      buff.append(TextHelper.lineBreak);
      buff.append("输入您要购入的价格和数量");
      InputForm input = new InputForm(this, buff.toString(), String.valueOf(this.lowestSellPrice), 1);
      Window.manager.pushPanel(input);
    } else if (item.equals(this.menuOptions[1])) {
      // Unlike the key path, this always shows the best-bid line, even when the bid is 0.
      StringBuffer buff = new StringBuffer();
      buff.append("当前求购最高价:");
      buff.append("[i=3]r/y.hf[/i][n=9]");
      buff.append(this.highestBuyPrice);
      buff.append("[/n]/");
      buff.append("[i=3]r/z.hf[/i][n=9]1[/n]");
      buff.append(TextHelper.lineBreak);
      buff.append("输入您要出售的价格和数量");
      InputForm input = new InputForm(this, buff.toString(), String.valueOf(this.highestBuyPrice), 2);
      Window.manager.pushPanel(input);
    } else if (item.equals("撤销订单")) {
      // Uses the superclass selection index into the second list, not selectedIndex.
      Item money = (Item)this.orderLists[1].elementAt(super.getSelectedIndex());
      Window.manager.showDialog(new DialogWindow("提交撤销中", 1, this));
      // The cancel request joins the entry's total and count with a fixed separator string.
      GameScreen.getNetwork().send(563, new StringBuffer().append(String.valueOf(money.getTotal())).append("`B1!").append(money.getCount()).toString());
    }
  }

  public void onMessage(int type, Object data)
  {
    // Messages 5651 and 5652 carry prices as strings; 565 carries the two lists.
    if (type == 5651) {
      this.highestBuyPrice = MathUtil.parseLong((String)data);
    } else if (type == 5652) {
      this.lowestSellPrice = MathUtil.parseLong((String)data);
    } else if (type == 565) {
      // Replaces the array wholesale without resetting selectedIndex, so getSelectedList must cope
      // with an index beyond the new sizes.
      this.orderLists = ((Vector[])(Vector[])data);

      // Closes the dialog only in manager states 0 and 1.
      if ((Window.manager.getState() == 0) || (Window.manager.getState() == 1))
        Window.manager.closeDialog();
    }
  }

  /**
   * Dialog callbacks do nothing; the loading dialog is closed from onMessage.
   */
  public void onDialogEvent(int id, int result, Object param)
  {
  }

  public void onDialogResult(int id, int result)
  {
  }
}
