/*
 * Shows one mail: a text header with the sender or recipient, the optional message and the time,
 * followed by its attachments as list items. Menu picks and the left soft key send numbered
 * requests over GameScreen's network. Each request is a mail id, rank and index joined by the same
 * separator literal. Replies come back through onMessage under the same codes and update dialogs,
 * the attachment list or cached attachment details. The outgoing flag and the selected
 * attachment's count decide which commands and menu entries appear.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.game.ItemText;
import app.model.ItemDetail;
import app.model.PlayerStats;
import app.model.Unit;
import game.sprite.CharacterRole;
import app.text.ItemData;
import app.text.RichTextBlock;
import app.util.TextHelper;

/**
 * A ListScreen whose list holds the mail's attachments, with the header text painted in the solid
 * bar above them.
 */
public class MailDetailScreen extends ListScreen implements ActionListener2 {

    /**
     * The mail being shown; onMessage code 807 replaces its attachments.
     */
    private ItemDetail mail;

    /**
     * The constructor's sender flag; it picks the title and header wording and enables the pickup
     * command and menu entry.
     */
    private boolean outgoing;

    /**
     * Header text laid out once at content width in the constructor.
     */
    private RichTextBlock body;

    /**
     * Builds the title and header, sizes the header section to the text height plus 6, loads the
     * attachments and sets the soft-key labels. These steps must stay in this order, since the
     * labels depend on the list being filled.
     */
    public MailDetailScreen(Window parent, ItemDetail mail,
                            boolean sender) {
        super(parent, (sender ? "来自:" : "发给")
                + mail.getSender(), null);
        super.setLayoutMode(0x10 | 4);
        this.mail = mail;
        this.outgoing = sender;
        StringBuffer body = new StringBuffer();
        body.append(sender ? "发信人：" : "收信人：");
        body.append(mail.getSender());
        body.append(TextHelper.lineBreak);
        // The message line is added only for non-null, non-empty content, so the header has two or
        // three lines.
        if (mail.getContent() != null && !mail.getContent().equals("")) {
            body.append("消息内容：");
            body.append(mail.getContent());
            body.append(TextHelper.lineBreak);
        }
        body.append("时间：");
        body.append(mail.getTime());
        this.body = new RichTextBlock(super.getContentWidth(),
                body.toString(), 1, false);
        super.layoutSection(this.body.getItemHeight() + 6, 1);
        this.loadAttachments();
        this.setCommands();
    }

    /**
     * The left "pickup" label appears only for an outgoing mail whose selected item is an ItemData
     * with count 0. handlePointer compares this label's text to decide whether the left key starts
     * a pickup, so the two strings must match.
     */
    private void setCommands() {
        if (outgoing && this.getSelectedItem() instanceof ItemData
                && ((ItemData) this.getSelectedItem()).getCount() == 0) {
            super.setLeftLabel("提取");
        } else {
            super.setLeftLabel(null);
        }
        super.setCenterLabel("操作");
        super.setRightLabel("返回");
    }

    /**
     * Rebuilds the list from the mail's attachment Vector; a null Vector leaves the list empty.
     * Each element must be an ItemData, or the cast throws.
     */
    private void loadAttachments() {
        super.clearItems();
        if (mail.getAttachments() != null) {
            for (int i = 0; i < mail.getAttachments().size(); i++) {
                this.addItem((ItemData) mail.getAttachments()
                        .elementAt(i));
            }
        }
    }

    /**
     * The header text is painted after the base bar at a fixed 3-px inset.
     */
    public void paintSolidBar(Graphics g) {
        super.paintSolidBar(g);
        this.body.paint(g, 3, 3, false);
    }

    /**
     * Picks the menu for the selection. An outgoing mail can offer pickup only for a zero-count
     * ItemData. An incoming mail offers deleting the attachment. Without a matching selection the
     * menu holds only the delete-package entry.
     */
    public void buildAttachmentMenu() {
        String[] menus = null;
        if (this.getSelectedItem() instanceof RichTextBlock) {
            if (outgoing) {
                if (outgoing
                        && this.getSelectedItem() instanceof ItemData
                        && ((ItemData) this.getSelectedItem()).getCount() == 0) {
                    menus = new String[] {"附件详情",
                            "提取附件", "删除邮包"};
                } else {
                    menus = new String[] {"附件详情", "删除邮包"};
                }
            } else {
                menus = new String[] {"附件详情", "删除附件",
                        "删除邮包"};
            }
        } else {
            menus = new String[] {"删除邮包"};
        }
        super.showMenu(menus);
    }

    /**
     * The base handler runs first, so the selection is already updated when commands are
     * refreshed. Code 8 opens the menu before the base sees it, and while a popup is shown the
     * rest is skipped.
     */
    public void handlePointer(int x, int y) {
        if (y == 8 && !super.isPopupShown()) {
            this.buildAttachmentMenu();
        }
        super.handlePointer(x, y);
        if (super.isPopupShown()) {
            return;
        }
        // Codes 1 and 6 with a selection refresh the labels, which keeps the pickup command in
        // step with the selection.
        if (this.getSelectedItem() != null && y == 1) {
            this.setCommands();
        } else if (this.getSelectedItem() != null
                && y == 6) {
            this.setCommands();
        } else if (x == Window.getSoftKeyLeft() && outgoing
                && super.getLeftLabel() != null
                && super.getLeftLabel().equals("提取")) {
            // The attachment's weight is used as the price to pay for pickup.
            int money = ((ItemData) this.getSelectedItem()).getWeight();
            // A zero price sends the request at once with an explicit trailing 0. Otherwise an
            // InputForm collects the amount and sends code 805 with id, rank and index, without
            // the price field.
            if (money == 0) {
                Window.manager.showDialog(new DialogWindow("正在提取这个附件",
                        1, this));
                GameScreen
                        .getNetwork()
                        .send(
                                805,
                                mail.getId()
                                        + "`B1!"
                                        + ((ItemData) this
                                                .getSelectedItem())
                                                .getRank()
                                        + "`B1!"
                                        + ((ItemData) this
                                                .getSelectedItem())
                                                .getIndex()
                                        + "`B1!" + money);
            } else {
                InputForm input = new InputForm(
                        this,
                        "请输入您提取附件所需要支付的银两数[i=3]r/y.hf[/i][n=9]"
                                + money + "[/n]",
                        805, null, 0, money, money, 10,
                        1,
                        mail.getId()
                                + "`B1!"
                                + ((ItemData) this.getSelectedItem())
                                        .getRank()
                                + "`B1!"
                                + ((ItemData) this.getSelectedItem())
                                        .getIndex());
                Window.manager.pushPanel(input);
            }
        }
    }

    public void onDialogResult(int action, int result) {

    }

    public void onDialogEvent(int action, int result, Object data) {

    }

    /**
     * Dispatches server replies by request code. 805 and 806 show the result text and refresh
     * labels. 807 swaps in a new attachment Vector. 803 returns to the parent panel and forwards
     * the code to it. 811 caches details on the selected item and shows them.
     */
    public void onMessage(int mailId, Object result) {
        if (mailId == 805
                || mailId == 806) {
            Window.manager.showDialog(new DialogWindow((String) result,
                    11, this));
            this.setCommands();
        } else if (mailId == 807) {
            // The reply must be a Vector of ItemData, since loadAttachments casts each element.
            mail.setAttachments((Vector) result);
            this.loadAttachments();
        } else if (mailId == 803) {
            // The parent is pushed back before it is told about 803, so it handles the deletion
            // while it is the active panel.
            Window.manager.pushPanel(super.parent);
            super.parent.onMessage(803, null);
        } else if (mailId == 811) {
            // The reply is stored on whatever item is selected now, so the selection must not
            // change between the request and the reply.
            ItemData unit = (ItemData) this.getSelectedItem();
            unit.setPayload(result);
            Window.manager.closeDialog();
            this.showAttachment(unit.getRank(), unit.getPayload());
        }
    }

    /**
     * Menu entries are matched by their exact label text, so these strings must stay the same as
     * those built in buildAttachmentMenu.
     */
    public void onItemSelected(String text) {
        if (text.equals("删除邮包")) {
            Window.manager.showDialog(new DialogWindow("删除邮件中", 1,
                    this));
            GameScreen.getNetwork().send(803,
                    String.valueOf(mail.getId()));
        } else if (text.equals("删除附件")) {
            Window.manager
                    .showDialog(new DialogWindow("删除附件中", 1, this));
            // The attachment delete request carries mail id, rank and index; the outcome arrives
            // as code 806.
            GameScreen.getNetwork().send(
                    806,
                    mail.getId() + "`B1!"
                            + ((ItemData) this.getSelectedItem()).getRank()
                            + "`B1!"
                            + ((ItemData) this.getSelectedItem()).getIndex());
        } else if (text.equals("提取附件")) {
            int money = ((ItemData) this.getSelectedItem()).getWeight();
            if (money == 0) {
                Window.manager.showDialog(new DialogWindow("正在提取这个附件",
                        1, this));
                GameScreen
                        .getNetwork()
                        .send(
                                805,
                                "" + mail.getId() + "`B1!"
                                        + ((ItemData) this.getSelectedItem()).getRank()
                                                + "`B1!" + ((ItemData) this.getSelectedItem()).getIndex() + "`B1!" + money);
            } else {
                InputForm input = new InputForm(
                        this,
                        "请输入您提取附件所需要支付的银两数[i=3]r/y.hf[/i][n=9]"
                                + money + "[/n]",
                        805, null, 0, money, money, 10,
                        1,
                        mail.getId()
                                + "`B1!"
                                + ((ItemData) this.getSelectedItem())
                                        .getRank()
                                + "`B1!"
                                + ((ItemData) this.getSelectedItem())
                                        .getIndex());
                Window.manager.pushPanel(input);
            }
        } else if (text.equals("附件详情")) {
            // Rank 0 is shown directly as a silver amount taken from getLevel, using the same icon
            // markup as the price prompt; other ranks need payload details.
            ItemData unit = (ItemData) this.getSelectedItem();
            if (unit.getRank() == 0) {
                StringBuffer tip = new StringBuffer();
                tip.append("   [i=3]r/y.hf[/i]");
                tip.append("[n=9]");
                tip.append(unit.getLevel());
                tip.append("[/n]");
                Window.manager.showDialog(new DialogWindow(tip.toString(),
                        11, this));
            } else {
                // Details are fetched from the server once and cached on the item
                if (unit.getPayload() == null) {
                    // Detail request 811 carries only rank and index; the reply fills the payload,
                    // so later views skip the network.
                    Window.manager.showDialog(new DialogWindow("获取附件详情中",
                            1, this));
                    GameScreen
                            .getNetwork()
                            .send(
                                    811,
                                    ""
                                            + ((ItemData) this
                                                    .getSelectedItem())
                                                    .getRank()
                                            + "`B1!"
                                            + ((ItemData) this
                                                    .getSelectedItem())
                                                    .getIndex());
                } else {
                    this.showAttachment(unit.getRank(), unit.getPayload());
                }
            }
        }
    }

    /**
     * Picks the description by rank: 1 and 5 read the payload as a Unit, 2 as PlayerStats and 3 as
     * CharacterRole. Any other rank shows nothing.
     */
    private void showAttachment(int rank, Object payload) {
        switch (rank) {
            case 1:
            case 5:
                Window.manager.showDialog(new DialogWindow(ItemText.describeDetail(
                        (Unit) payload,
                        false), 11, this));
                break;
            case 2:
                Window.manager.showDialog(new DialogWindow(ItemText.describeFull(
                        (PlayerStats) payload),
                        11, this));
                break;
            case 3:
                Window.manager.showDialog(new DialogWindow(ItemText.describeHero(
                        (CharacterRole) payload),
                        11, this));
                break;
            default:
                break;
        }
    }
}
