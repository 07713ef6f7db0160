/*
 * Lets the player compose a mail to another player, carrying a silver amount, a note and item,
 * equipment or hero attachments. buildForm fixes the form order: recipient at index 0, silver at
 * 1, message at 2, then a divider, the add-attachment prompt and the attachments label.
 * Attachments come back from ItemSelectScreen pickers through accept, which keeps the attachments
 * vector and the visible list in step. Sending checks several rules and asks for confirmation
 * through dialog 19. onDialogResult then builds a delimited payload and sends it as command 800,
 * and the 800 reply shows the server text and rebuilds an empty form.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.game.ItemText;
import app.model.PlayerStats;
import app.model.Unit;
import game.sprite.CharacterRole;
import app.text.Divider;
import app.text.ItemData;
import app.text.RichTextBlock;
import app.text.TextInputItem;
import app.text.TextLabel;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;

public class MailCompose extends ListScreen implements ActionListener2, PanelListener {
    private int recipientId;
    private String recipientName;
    /**
     * Holds the ItemData records to send, in the order they were added; each one is also an item
     * in the list, so removals must touch both.
     */
    private Vector attachments = new Vector(4, 4);

    /**
     * Pre-fills the recipient field. buildForm must run before refreshMenu because refreshMenu
     * reads the silver field at index 1.
     */
    public MailCompose(Window owner, int id, String name) {
        super(owner, "新邮包", null);
        super.setLayoutMode(4);
        recipientName = name;
        recipientId = id;
        buildForm();
        refreshMenu();
    }

    public MailCompose(Window owner) {
        super(owner, "新邮包", "[k]1[/k][k]6[/k]");
        super.setLayoutMode(4);
        buildForm();
        refreshMenu();
    }

    /**
     * The centre label follows the selected item's type. The left label is set only while the
     * silver field is empty and there are no attachments; otherwise it keeps its current value.
     * The right label is always "返回".
     */
    private void refreshMenu() {
        if (getSelectedItem() instanceof RichTextBlock) {
            super.setCenterLabel("操作");
        } else if (getSelectedItem() instanceof TextInputItem) {
            super.setCenterLabel("编辑");
        } else {
            super.setCenterLabel(null);
        }
        // Index 1 is the silver field added second in buildForm; the cast depends on that order
        // staying fixed.
        String silver = ((TextInputItem) super.getItemAt(1)).getText();
        if ((silver == null || silver.equals("")) && attachments.size() == 0) {
            super.setLeftLabel("发送");
        }
        super.setRightLabel("返回");
    }

    /**
     * Also resets attachments, so every attachment item is dropped along with the fields.
     */
    private void buildForm() {
        super.clearItems();
        attachments = new Vector(4, 4);
        // A name wins over the id; an id of 0 leaves the field empty. For example, id 1234 with a
        // null name shows "1234".
        addItem(new TextInputItem("收件人ID或名字:", recipientName == null ? (recipientId == 0 ? null : String.valueOf(recipientId)) : recipientName, 20, 0, true, getInnerWidth() - 10));
        addItem(new TextInputItem("赠送银两:", null, 6, 1, false, getInnerWidth() - 10));
        addItem(new TextInputItem("附加信息:", null, 20, 0, false, getInnerWidth() - 10));
        addItem(new Divider(1, 6, getInnerWidth() - 6));
        StringBuffer html = new StringBuffer();
        html.append("添加:[k]1[/k]物品 [k]2[/k]装备 [k]3[/k]副将");
        addItem(new RichTextBlock(html.toString(), 1, false));
        addItem(new TextLabel(0xffff00, "附件:"));
    }

    public void paintSolidBar(Graphics g) {
        ResourceLoader.drawTiled(g, 0, 0, getContentWidth() - 6, super.getSectionHeight(), "back_r_3");
        g.setColor(0);
        // Drawn twice, first in black one pixel lower and then in yellow, which gives the text a
        // drop shadow.
        g.drawString("点击此处添加附件", getContentWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xffff00);
        g.drawString("点击此处添加附件", getContentWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Any existing attachment with the same rank and index is removed first, so picking the same
     * thing twice moves it to the end instead of duplicating it. The loop runs backward so that
     * removing an element does not skip the next one.
     */
    public void accept(ItemData item) {
        for (int i = attachments.size() - 1; i >= 0; i--) {
            ItemData existing = (ItemData) attachments.elementAt(i);
            if (existing.getRank() == item.getRank() && existing.getIndex() == item.getIndex()) {
                removeItem(existing);
                attachments.removeElement(existing);
            }
        }
        attachments.addElement(item);
        super.addItem(item);
    }

    public void handlePointer(int keyCode, int state) {
        // State 8 with no popup open acts on the selected item; any other item returns early.
        // Otherwise the shortcut keys below are checked.
        if (!super.isPopupShown() && state == 8) {
            if (getSelectedItem() instanceof RichTextBlock) {
                super.showMenu(new String[]{"附件详情", "删除附件"});
            } else if (getSelectedItem() instanceof TextInputItem) {
                ((TextInputItem) getSelectedItem()).onKey(0, 8);
                refreshMenu();
            } else {
                return;
            }
        } else if (keyCode == 'y' || keyCode == '3') {
            // Shortcut keys open the attachment pickers
            openPicker(3);
            return;
        } else if (keyCode == 'r' || keyCode == '1') {
            openPicker(1);
            return;
        } else if (keyCode == 't' || keyCode == '2') {
            openPicker(2);
            return;
        }
        // Runs for the TextInputItem case of state 8 and for keys that are not shortcuts; stop
        // once the base class has a popup open.
        super.handlePointer(keyCode, state);
        if (super.isPopupShown()) return;
        // Checks run in this order: level of at least 15, a non-empty recipient, silver or at
        // least one attachment, and silver that is not negative. Only then is dialog 19 shown, and
        // onDialogResult handles it.
        if (keyCode == Window.getSoftKeyLeft()) {
            if (WorldScene.getPlayer().getLevel() < 15) {
                Window.manager.showDialog(new DialogWindow("您未满15级，无法使用邮包功能！", 11, this));
                return;
            }
            String recipient = ((TextInputItem) super.getItemAt(0)).getText();
            if (recipient == null || recipient.equals("")) {
                Window.manager.showDialog(new DialogWindow("收件人不能为空", 11, this));
                return;
            }
            String silver = ((TextInputItem) super.getItemAt(1)).getText();
            if ((silver == null || silver.equals("")) && attachments.size() == 0) {
                Window.manager.showDialog(new DialogWindow("请添加银两或要发送的附件后再发送", 11, this));
                return;
            }
            if (MathUtil.parseInt(silver) < 0) {
                Window.manager.showDialog(new DialogWindow("发送的银两数不能为负", 11, this));
                return;
            }
            Window.manager.showDialog(new DialogWindow(new StringBuffer().append("[c=ffff00]再次确认您所寄送的附件价格！[/c]").append(TextHelper.lineBreak).append("立即发送?").toString(),
                    19, this));
        } else if (state == 1) {
            refreshMenu();
        } else if (state == 6) {
            refreshMenu();
        }
    }

    /**
     * Types 1, 2 and 3 open ItemSelectScreen on categories 0, 1 and 2. The picker is pushed only
     * when it has items; otherwise a notice dialog appears. Any other type does nothing.
     */
    private void openPicker(int type) {
        if (type == 1) {
            ItemSelectScreen picker = new ItemSelectScreen(this, 0, this, 0, null);
            if (picker.hasItems()) Window.manager.pushPanel(picker);
            else Window.manager.showDialog(new DialogWindow("无可邮寄的物品", 11, this));
        } else if (type == 2) {
            ItemSelectScreen picker = new ItemSelectScreen(this, 1, this, 0, null);
            if (picker.hasItems()) Window.manager.pushPanel(picker);
            else Window.manager.showDialog(new DialogWindow("无可邮寄的装备", 11, this));
        } else if (type == 3) {
            ItemSelectScreen picker = new ItemSelectScreen(this, 2, this, 0, null);
            if (picker.hasItems()) Window.manager.pushPanel(picker);
            else Window.manager.showDialog(new DialogWindow("无可邮寄的副将", 11, this));
        }
    }

    /**
     * Only the confirmation dialog 19 is handled. The left soft key builds and sends the payload;
     * the right soft key closes the dialog.
     */
    public void onDialogResult(int dialogId, int action) {
        if (dialogId == 19) {
            if (action == Window.getSoftKeyLeft()) {
                String recipient = ((TextInputItem) super.getItemAt(0)).getText();
                String silver = ((TextInputItem) super.getItemAt(1)).getText();
                String message = ((TextInputItem) super.getItemAt(2)).getText();
                Window.manager.showDialog(new DialogWindow("发送邮件中", 0, this));
                // Payload: recipient, message, then one record per attachment (silver first)
                StringBuffer payload = new StringBuffer();
                payload.append(recipient);
                payload.append("`B1!");
                payload.append(message);
                payload.append("`B1!");
                // Silver becomes a record with rank 0, index 0, the amount, weight 0 and the label
                // "银两". Each field ends with `B3# and the record ends with `B2@; for example,
                // silver "500" adds "0`B3#0`B3#500`B3#0`B3#银两`B3#`B2@".
                if (silver != null && !silver.equals("")) {
                    payload.append(0);
                    payload.append("`B3#");
                    payload.append("0");
                    payload.append("`B3#");
                    payload.append(silver);
                    payload.append("`B3#");
                    payload.append("0");
                    payload.append("`B3#");
                    payload.append("银两");
                    payload.append("`B3#");
                    payload.append("`B2@");
                }
                // Each attachment uses the same five-field layout: rank, index, level, weight,
                // label.
                for (int i = 0; i < attachments.size(); i++) {
                    ItemData item = (ItemData) attachments.elementAt(i);
                    payload.append(item.getRank());
                    payload.append("`B3#");
                    payload.append(item.getIndex());
                    payload.append("`B3#");
                    payload.append(item.getLevel());
                    payload.append("`B3#");
                    payload.append(item.getWeight());
                    payload.append("`B3#");
                    payload.append(item.getLabel());
                    payload.append("`B3#");
                    payload.append("`B2@");
                }
                payload.append("`B1!");
                GameScreen.getNetwork().send(800, payload.toString());
            } else if (action == Window.getSoftKeyRight()) {
                Window.manager.closeDialog();
            }
        }
    }

    public void onDialogEvent(int x, int y, Object trigger) {
    }

    /**
     * The reply text is shown as-is, and buildForm clears the fields and the attachments for the
     * next mail.
     */
    public void onMessage(int type, Object data) {
        if (type == 800) {
            Window.manager.showDialog(new DialogWindow((String) data, 11, this));
            buildForm();
        }
    }

    public void onItemSelected(String menuItem) {
        // Removes the selected item from both the attachments vector and the visible list.
        if (menuItem.equals("删除附件")) {
            attachments.removeElement(getSelectedItem());
            removeItem(getSelectedItem());
        } else if (menuItem.equals("附件详情")) {
            ItemData selected = (ItemData) getSelectedItem();
            showItemDetail(selected.getRank(), selected.getPayload());
        } else if (menuItem.equals("物品")) {
            openPicker(1);
        } else if (menuItem.equals("装备")) {
            openPicker(2);
        } else if (menuItem.equals("副将")) {
            openPicker(3);
        }
    }

    /**
     * A null payload shows nothing. Ranks 1 and 5 are read as Unit, 2 as PlayerStats and 3 as
     * CharacterRole; any other rank shows nothing.
     */
    private void showItemDetail(int rank, Object payload) {
        if (payload == null) return;
        switch (rank) {
            case 1:
            case 5:
                Window.manager.showDialog(new DialogWindow(ItemText.describeDetail((Unit) payload, false), 11, this));
                break;
            case 2:
                Window.manager.showDialog(new DialogWindow(ItemText.describeFull((PlayerStats) payload), 11, this));
                break;
            case 3:
                Window.manager.showDialog(new DialogWindow(ItemText.describeHero((CharacterRole) payload), 11, this));
                break;
        }
    }
}
