/*
 * Shows a stall of five goods slots in one of two modes: the player's own stall, where goods can
 * be added, listed, removed, renamed and sold as a bundle, or another player's stall, where single
 * goods or the whole stall can be bought. The SlotGroup in stall is the state the other methods
 * share. rebuild lays out the header text and tab geometry, refreshSelection shows the selected
 * slot's item, buildSoftkeys derives the key labels from the slot contents, and paintBottomBar
 * draws the slots. Key handling opens menus, input forms or dialogs and sends requests. onMessage
 * replaces stall with server data, or fills in item details and shows them through showResult,
 * while accept and onItemSelected take the results of pickers and menus.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.model.PlayerStats;
import app.model.SlotGroup;
import app.model.Unit;
import app.text.ItemData;
import app.text.RichTextBlock;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import app.game.ItemText;
import game.sprite.CharacterRole;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * StallForm — stall screen showing the five goods slots of the player's own
 * stall or of another player's stall.
 */
public class StallForm extends ListScreen implements ActionListener2, PanelListener {

    // ── UI constants ───────────────────────────────────────────────────────────
    private int slotWidth;
    /**
     * The constructor sets slot width from Window.lineHeight and slot height from Window.itemSize;
     * slotGap and slotTop are fixed at 10 and 12 pixels.
     */
    private int slotHeight;
    /**
     * Left edge of the first slot, recomputed in rebuild so the row of five slots is centred.
     */
    private int slotStartX;
    private int slotGap;
    private int slotTop;
    /** = slotHeight + 2 * slotTop */
    private int listY3;

    // ── State ──────────────────────────────────────────────────────────────────
    private RichTextBlock infoLabel;
    /**
     * Set in the constructor and reassigned in onMessage only to a new SlotGroup or to non-null
     * server data; its getSlots() array can still be null, so most readers check it before
     * indexing.
     */
    private SlotGroup stall;
    private boolean isMine;
    private String[] menuItems = {"出摊", "修改摊名", "打包出售"};

    /**
     * buildSoftkeys runs before rebuild against the empty SlotGroup, so the own stall starts with
     * 操作 and 增加, and another player's stall starts with no left or centre label.
     */
    public StallForm(Window parent, boolean isMine) {
        super(parent, isMine ? "我的摊位" : "摊位详情", null);
        this.slotWidth  = Window.lineHeight;
        this.slotHeight = Window.itemSize;
        this.slotGap    = 10;
        this.slotTop    = 12;
        this.isMine     = isMine;
        this.stall      = new SlotGroup();
        buildSoftkeys();
        rebuild(false);
    }

    /* ── rebuild ───────────────────────────────────────────────────────────── */
    private void rebuild(boolean hasUnlisted) {
        // Clears the list and builds the header text: the stall name, then either the
        // unlisted-goods warning or, when getSize is non-zero, the bundle price.
        super.clearItems();
        super.setLayoutMode(0x10 | 2 | 8);

        StringBuffer sb = new StringBuffer();
        sb.append("摊位名称：");
        if (stall != null && stall.getLabel() != null)
            sb.append(stall.getLabel());

        // hasUnlisted comes from accept; the warning takes priority over the price line, so no
        // price is shown while any goods are unlisted.
        if (hasUnlisted) {
            sb.append(TextHelper.lineBreak);
            sb.append(" [c=ffff00](摊位中有商品未出摊)[/c]");
        } else {
            if (stall != null && stall.getSize() != 0) {
                sb.append(TextHelper.lineBreak);
                sb.append(" [c=ffff00]打包出售价格：[/c]");
                sb.append("[i=3]r/y.hf[/i]");
                // The header shows stall.getSize() as the bundle price, the same value the 打包购买
                // form later uses as the amount to pay.
                sb.append(new StringBuffer().append("[n=9]").append(stall.getSize()).append("[/n]").toString());
            }
        }

        infoLabel = new RichTextBlock(getContentWidth() - 16, sb.toString(), 1, false);
        // The header section is the rich text's height plus 16, which matches the 8-pixel inset
        // paintSolidBar draws it at.
        super.layoutSection(infoLabel.getItemHeight() + 16, 1);

        // Recompute slot start X to centre the 5 slots in the contentWidth
        this.slotStartX = (getContentWidth() - slotWidth * 5 - slotGap * 4) / 2;

        // Y of the cursor arrow below the slots
        listY3 = slotHeight + 2 * slotTop;
        // The tab strip is the slot height plus a 12-pixel margin above and below, and its five
        // tabs map getSelectedTab to slot indexes 0..4. For example, with a content width of 200
        // and a slot width of 24, slotStartX is (200 - 120 - 40) / 2 = 20.
        super.setTabGeometry(listY3, 5);

        // refreshSelection clears the list again, so infoLabel is never a list item and is shown
        // only through paintSolidBar.
        refreshSelection();
    }

    /* ── softkeys ──────────────────────────────────────────────────────────── */
    private void buildSoftkeys() {
        // On the own stall, the left key always opens the operations menu, and the centre label
        // reads 增加 on an empty slot and 详情 on a filled one.
        if (isMine) {
            super.setLeftLabel("操作");
            if (stall.getSlots() == null || stall.getSlots()[super.getSelectedTab()] == null)
                super.setCenterLabel("增加");
            else
                super.setCenterLabel("详情");
        } else {
            // On another player's stall, there is no buy key without slots. With a zero bundle
            // price, only a filled slot offers 购买; otherwise 打包购买 is offered whatever slot is
            // selected.
            if (stall.getSlots() == null)
                super.setLeftLabel(null);
            else if (stall.getSize() == 0) {
                if (stall.getSlots()[super.getSelectedTab()] == null)
                    super.setLeftLabel(null);
                else
                    super.setLeftLabel("购买");
            } else {
                super.setLeftLabel("打包购买");
            }

            if (stall.getSlots() == null || stall.getSlots()[super.getSelectedTab()] == null)
                super.setCenterLabel(null);
            else
                super.setCenterLabel("详情");
        }
        super.setRightLabel("返回");
    }

    /* ── refreshSelection ──────────────────────────────────────────────────── */
    private void refreshSelection() {
        // Shows a single row, either a placeholder for an empty slot or the slot's ItemData
        // itself, which handlePointer later casts back from getSelectedItem.
        super.clearItems();
        if (stall == null) return;

        if (stall.getSlots() == null
                || stall.getSlots()[super.getSelectedTab()] == null) {
            // "(空位)" placeholder
            super.addItem(new RichTextBlock(getContentWidth() - 16, "(空位)", 1, false));
        } else {
            super.addItem(stall.getSlots()[super.getSelectedTab()]);
        }
    }

    /* ── Paint ───────────────────────────────────────────────────────────────
     * Draws the 5 slot cells, selection highlight, item icons, and the
     * triangle pointer beneath the selected slot.
     */
    public void paintSolidBar(Graphics g) {
        // The header text is painted at an 8-pixel inset over the solid bar.
        super.paintSolidBar(g);
        infoLabel.paint(g, 8, 8, false);
    }

    /**
     * Each slot's x position is slotStartX + (slotWidth + slotGap) * i; for example, with
     * slotStartX 20, slotWidth 24 and a gap of 10, slot 2 starts at 88.
     */
    public void paintBottomBar(Graphics g) {
        // panel back_r_3
        ResourceLoader.drawTiled(g, 0, 3,
                getContentWidth() - 6,
                super.getSectionHeight() - 3, "back_r_3");

        // separator lines along the top edge
        g.setColor(0x511B0D);
        // The dark, light and dark lines fill rows 0 to 2, directly above the tiled background,
        // which starts at row 3.
        g.drawLine(0, 0, getContentWidth() - 6 - 1, 0);
        g.setColor(0xECFF51);
        g.drawLine(0, 1, getContentWidth() - 6 - 1, 1);
        g.setColor(0x511B0D);
        g.drawLine(0, 2, getContentWidth() - 6 - 1, 2);

        // slot boxes
        for (int i = 0; i < 5; i++) {
            g.setColor(0x818181);
            g.drawRect(slotStartX + (slotWidth + slotGap) * i,
                       slotTop,
                       slotWidth - 1,
                       slotHeight - 1);

            // highlight selected slot with yellow double-ring
            if (super.getSelectedTab() == i) {
                // The two rings sit one and two pixels outside the grey box, and their sizes grow
                // by 2 and 4 so they stay centred on it.
                g.setColor(0xFFFF00);
                g.drawRect(slotStartX + (slotWidth + slotGap) * i - 1,
                           slotTop - 1,
                           slotWidth - 1 + 2,
                           slotHeight - 1 + 2);
                g.drawRect(slotStartX + (slotWidth + slotGap) * i - 2,
                           slotTop - 2,
                           slotWidth - 1 + 4,
                           slotHeight - 1 + 4);
            }
        }

        // triangle pointer under the selected slot
        g.setColor(0xFFFF00);
        // Working through the terms, the base runs from the slot centre minus 5 to the centre plus
        // 5 at y = listY3, and the apex sits at the centre with y = listY3 - 5.
        g.fillTriangle(
            slotStartX + (slotWidth + slotGap) * super.getSelectedTab() + slotWidth / 2 - 5,
            listY3 - 8 + 8,
            slotStartX + (slotWidth + slotGap) * super.getSelectedTab() + slotWidth / 2 - 5 + 5,
            listY3 - 8 + 3,
            slotStartX + (slotWidth + slotGap) * super.getSelectedTab() + slotWidth / 2 - 5 + 10,
            listY3 - 8 + 8);

        // item icons in boxes
        if (stall != null && stall.getSlots() != null) {
            for (int i = 0; i < 5; i++) {
                if (stall.getSlots()[i] != null) {
                    Image image = null;
                    if (stall.getSlots()[i].getRank() == 3) {
                        image = ResourceLoader.loadImage(stall.getSlots()[i].getTitle());
                    } else {
                        image = ResourceLoader.loadImage(stall.getSlots()[i].getTitle());
                    }
                    // Icons are drawn one pixel inside the box with anchor 20, which is TOP | LEFT
                    // in MIDP Graphics; a null image leaves the box empty.
                    if (image != null)
                        g.drawImage(image,
                                slotStartX + (slotWidth + slotGap) * i + 1,
                                slotTop + 1,
                                20);
                }
            }
        }
    }

    /* ── Input ─────────────────────────────────────────────────────────────── */
    public void handlePointer(int keyCode, int action) {
        // Own-stall keys are handled before super.handlePointer, and a selection press on a filled
        // slot returns early so the base class never sees it.
        if (isMine) {
            // ── own stall ────────────────────────────────────────────────────
            if (!super.isPopupShown() && action == 8) {
                // Details are fetched once per item: if there is no payload, a waiting dialog
                // opens and request 811 is sent with the selected row's rank and index, and
                // onMessage stores the reply on the same slot.
                if (stall.getSlots() != null && stall.getSlots()[super.getSelectedTab()] != null) {
                    ItemData item = stall.getSlots()[super.getSelectedTab()];
                    if (item.getPayload() == null) {
                        Window.manager.showDialog(
                            new DialogWindow("获取商品详情中", 1, this));
                        GameScreen.getNetwork().send(811,
                                "" + ((ItemData) getSelectedItem()).getRank() + '`' + 'B' + '1' + '!'
                                + ((ItemData) getSelectedItem()).getIndex());
                    } else {
                        showResult(item.getRank(), item.getPayload());
                    }
                    return;
                }
                // menu for adding goods to an empty slot
                String[] menu = {"出售物品", "出售装备", "出售副将"};
                // A selection press on an empty slot offers three sale menus, which onItemSelected
                // routes to ItemSelectScreen types 0, 1 and 2.
                super.showMenu(menu);
            } else if (!super.isPopupShown() && keyCode == Window.getSoftKeyLeft()) {
                // left softkey opens the stall operations menu
                super.showMenu(new String[]{"出摊", "删除", "修改摊名", "打包出售"});
                // The early return keeps the left softkey from also reaching super.handlePointer
                // while the menu opens.
                super.showPopup();
                return;
            }
        } else {
            // ── another player's stall ───────────────────────────────────────
            if (action == 8) {
                // On another player's stall, pressing on an empty selection does nothing and also
                // skips the base handling below.
                if (stall.getSlots() == null) return;
                if (stall.getSlots()[super.getSelectedTab()] == null) return;
                ItemData item = stall.getSlots()[super.getSelectedTab()];
                if (item.getPayload() == null) {
                    Window.manager.showDialog(
                            new DialogWindow("获取商品详情中", 1, this));
                    GameScreen.getNetwork().send(811,
                            "" + ((ItemData) getSelectedItem()).getRank() + '`' + 'B' + '1' + '!'
                            + ((ItemData) getSelectedItem()).getIndex());
                } else {
                    showResult(item.getRank(), item.getPayload());
                }
            } else if (keyCode == Window.getSoftKeyLeft()) {
                // The label that buildSoftkeys set decides the purchase path, and a null label
                // means there is nothing to buy.
                if (super.getLeftLabel() == null) return;

                if (super.getLeftLabel().equals("购买")) {
                    ItemData item = stall.getSlots()[super.getSelectedTab()];
                    // getLevel above 1 means several units. The buyer must afford at least one
                    // unit at getWeight each before the quantity form opens.
                    if (item.getLevel() > 1) {
                        // multiple items
                        if (WorldScene.getPlayer().getSilver()
                                < item.getWeight()) {
                            Window.manager.showDialog(
                                new DialogWindow(
                                    "您携带的银两不够[i=3]r/z.hf[/i][n=9]"
                                    + item.getWeight() + "[/n]，无法购买",
                                    11, this));
                            return;
                        }
                        // The quantity limit is the smaller of affordable units and units on sale;
                        // for example, 250 silver at a price of 100 with 5 on sale allows min(2,
                        // 5) = 2.
                        InputForm inputBox = new InputForm(
                            this,
                            "请输入您要购买的数量"
                            + TextHelper.lineBreak
                            + "(商品以单价[i=3]r/y.hf[/i][n=9]" + item.getWeight()
                            + "[/n]出售[c=ffff00]" + item.getLevel() + "[/c]个)",
                            "个",
                            892,
                            Math.min((int)(WorldScene.getPlayer().getSilver() / item.getWeight()),
                                     item.getLevel()),
                            stall.getCode() + "`B1!" + super.getSelectedTab(),
                            item.getWeight(),
                            1);
                        Window.manager.pushPanel(inputBox);
                    } else {
                        // single item purchase
                        InputForm inputBox = new InputForm(
                            this,
                            "请输入您购买需要花费的银两数[i=3]r/y.hf[/i][n=9]"
                            + item.getWeight() + "[/n]",
                            892,
                            (String) null,
                            0,
                            item.getWeight(),
                            item.getWeight(),
                            10, 1,
                            stall.getCode() + "`B1!" + super.getSelectedTab());
                        // A single unit is bought through a form preset to its price getWeight,
                        // with the same request code 892 and the same tag built from
                        // stall.getCode() and the slot index.
                        Window.manager.pushPanel(inputBox);
                    }
                } else if (super.getLeftLabel().equals("打包购买")) {
                    // Buying the whole stall uses getSize as the fixed amount and keeps code 892,
                    // still tagged with the selected slot index.
                    InputForm inputBox = new InputForm(
                        this,
                        "请输入您打包购买需要花费的银两数[i=3]r/y.hf[/i][n=9]"
                        + stall.getSize() + "[/n]",
                        892,
                        (String) null,
                        0,
                        stall.getSize(),
                        stall.getSize(),
                        10, 1,
                        stall.getCode() + "`B1!" + super.getSelectedTab());
                    Window.manager.pushPanel(inputBox);
                }
            }
        }

        // The base class runs after the purchase and menu branches; the slot and label refresh
        // below is skipped while a popup is open.
        super.handlePointer(keyCode, action);

        // refresh the shown slot and softkeys
        if (super.isPopupShown()) return;
        // After actions 2 and 5, the shown slot and softkey labels are rebuilt from the current
        // tab.
        if (action == 2 || action == 5) {
            refreshSelection();
            buildSoftkeys();
        }
    }

    /* ── onMessage ─────────────────────────────────────────────────────────── */
    public void onMessage(int code, Object data) {
        // Codes 875 and 871 both deliver a whole stall, and the waiting dialog is closed unless
        // the manager state is 11.
        switch (code) {
            case 875:
            case 871:
                if (Window.manager.getState() != 11)
                    Window.manager.closeDialog();

                if (data == null) {
                    // Without data, 871 returns to the parent screen, while 875 starts an empty
                    // stall and tells the player they have not opened one.
                    if (code == 871) {
                        Window.manager.pushPanel(super.parent);
                    } else if (code == 875) {
                        // no stall yet: start an empty one
                        stall = new SlotGroup();
                        rebuild(false);
                        Window.manager.showDialog(
                            new DialogWindow("您还未出摊",
                                11, this));
                    }
                } else {
                    stall = (SlotGroup) data;
                    // Labels are rebuilt from the new slots before rebuild lays out the header.
                    buildSoftkeys();
                    rebuild(false);
                }
                break;

            case 811: // item detail response
            {
                // The detail reply is stored on whichever slot is selected when it arrives, so the
                // tab must not change while request 811 is pending, and that slot must be
                // non-null.
                ItemData item = stall.getSlots()[super.getSelectedTab()];
                item.setPayload(data);
                Window.manager.closeDialog();
                showResult(item.getRank(), item.getPayload());
                break;
            }
        }
    }

    /* ── accept ────────────────────────────────────────────────────────────── */
    public void accept(ItemData itemData) {
        // The picked item goes into the selected slot. Then every slot is scanned, and any item
        // with count 0 counts as unlisted, which switches the header to the warning.
        stall.addSlot(super.getSelectedTab(), itemData);

        boolean hasUnlisted = false;
        for (int i = 0; i < stall.getSlots().length; i++) {
            // a count of 0 marks goods not yet put on sale
            if (stall.getSlots()[i] != null && stall.getSlots()[i].getCount() == 0)
                hasUnlisted = true;
        }
        buildSoftkeys();
        rebuild(hasUnlisted);
    }

    /* ── onItemSelected ────────────────────────────────────────────────────── */
    public void onItemSelected(String item) {
        // Each sale option opens an ItemSelectScreen of its type (0 goods, 1 equipment, 2
        // deputies), given the current slots, or shows a dialog when there is nothing to offer.
        if (item.equals("出售物品")) {
            ItemSelectScreen attachmentPicker =
                new ItemSelectScreen(
                    this, 0, this, 1,
                    stall == null ? null : stall.getSlots());

            if (attachmentPicker.hasItems())
                Window.manager.pushPanel(attachmentPicker);
            else
                Window.manager.showDialog(
                    new DialogWindow("无可出售的物品",
                        11, this));

        } else if (item.equals("出售装备")) {
            ItemSelectScreen attachmentPicker =
                new ItemSelectScreen(
                    this, 1, this, 1,
                    stall == null ? null : stall.getSlots());

            if (attachmentPicker.hasItems())
                Window.manager.pushPanel(attachmentPicker);
            else
                Window.manager.showDialog(
                    new DialogWindow("无可出售的装备",
                        11, this));

        } else if (item.equals("出售副将")) {
            ItemSelectScreen attachmentPicker =
                new ItemSelectScreen(
                    this, 2, this, 1,
                    stall == null ? null : stall.getSlots());

            if (attachmentPicker.hasItems())
                Window.manager.pushPanel(attachmentPicker);
            else
                Window.manager.showDialog(
                    new DialogWindow("无可出售的副将",
                        11, this));

        } else if (item.equals("删除")) {
            if (stall.getSlots() == null) return;
            if (stall.getSlots()[super.getSelectedTab()] == null) return;

            // An unlisted item exists only locally, so removing it just clears the slot; a listed
            // item needs request 879 with the slot index.
            if (stall.getSlots()[super.getSelectedTab()].getCount() == 0) {
                stall.addSlot(super.getSelectedTab(), null);
                refreshSelection();
            } else {
                Window.manager.showDialog(
                    new DialogWindow("删除该出售物中",
                        1, this));
                GameScreen.getNetwork().send(879, "" + super.getSelectedTab());
            }

        } else if (item.equals("出摊")) {
            // Both listing and bundle sale require player level 20 or above.
            if (WorldScene.getPlayer().getLevel() < 20) {
                Window.manager.showDialog(
                    new DialogWindow("您未满20级，无法使用摊位功能！",
                        11, this));
                return;
            }
            if (stall == null || stall.getSlots() == null) {
                Window.manager.showDialog(
                    new DialogWindow("您还没有添加要出售的商品",
                        11, this));
                return;
            }

            // build change string
            StringBuffer sb = new StringBuffer();
            // Only unlisted slots go into the request. Each entry is the slot index, rank, index,
            // level and weight, each followed by `B2@, then an empty field and `B1!; for example,
            // slot 1 with rank 2, index 7, level 1 and weight 50 gives
            // 1`B2@2`B2@7`B2@1`B2@50`B2@`B1!.
            for (int i = 0; i < stall.getSlots().length; i++) {
                if (stall.getSlots()[i] != null
                        && stall.getSlots()[i].getCount() == 0) {
                    sb.append(i);
                    sb.append('`'); sb.append('B'); sb.append('2'); sb.append('@');
                    sb.append(stall.getSlots()[i].getRank());
                    sb.append('`'); sb.append('B'); sb.append('2'); sb.append('@');
                    sb.append(stall.getSlots()[i].getIndex());
                    sb.append('`'); sb.append('B'); sb.append('2'); sb.append('@');
                    sb.append(stall.getSlots()[i].getLevel());
                    sb.append('`'); sb.append('B'); sb.append('2'); sb.append('@');
                    sb.append(stall.getSlots()[i].getWeight());
                    sb.append('`'); sb.append('B'); sb.append('2'); sb.append('@');
                    sb.append('`'); sb.append('B'); sb.append('1'); sb.append('!');
                }
            }

            // An empty string means no slot is unlisted, so no request is sent.
            if (sb.toString().equals("")) {
                Window.manager.showDialog(
                    new DialogWindow("您的摊位没有任何变动,不需要再次出摊",
                        11, this));
            } else {
                Window.manager.showDialog(
                    new DialogWindow("提交出摊请求中",
                        0, this));
                GameScreen.getNetwork().send(878, sb.toString());
            }

        } else if (item.equals("修改摊名")) {
            // When the stall has no name yet, the form is prefilled with the player's name
            // followed by 的摊位.
            String name = null;
            if (stall != null && stall.getLabel() != null) {
                name = stall.getLabel();
            } else {
                StringBuffer sb = new StringBuffer();
                sb.append(WorldScene.getPlayer().getName());
                sb.append("的摊位");
                name = sb.toString();
            }
            InputForm inputBox = new InputForm(
                this,
                "输入新摊位名称",
                876,
                name,
                4,
                8,
                null);
            Window.manager.pushPanel(inputBox);

        } else if (item.equals("打包出售")) {
            if (WorldScene.getPlayer().getLevel() < 20) {
                Window.manager.showDialog(
                    new DialogWindow("您未满20级，无法使用摊位功能！",
                        11, this));
                return;
            }
            if (stall == null || stall.getSlots() == null) {
                Window.manager.showDialog(
                    new DialogWindow("您还没有添加要出售的商品，无法打包出售",
                        11, this));
                return;
            }
            // A bundle price is refused while any slot still holds an unlisted item.
            for (int i = 0; i < stall.getSlots().length; i++) {
                if (stall.getSlots()[i] != null
                        && stall.getSlots()[i].getCount() == 0) {
                    Window.manager.showDialog(
                        new DialogWindow("您还有商品未出摊，无法打包出售",
                            11, this));
                    return;
                }
            }
            // The bundle price form uses request code 877 and caps the amount at 99999999.
            InputForm inputBox = new InputForm(
                this,
                "请设定打包购买所有商品的价格",
                877,
                (String) null,
                1,
                1,
                99999999L,
                8, 1);
            Window.manager.pushPanel(inputBox);
        }
    }

    /* ── onDialogResult / onDialogEvent ────────────────────────────────────── */
    public void onDialogResult(int code, int type) {}
    public void onDialogEvent(int code, int type, Object data) {}

    /* ── showResult ────────────────────────────────────────────────────────── */
    private void showResult(int rank, Object payload) {
        // The payload's type depends on rank: ranks 1 and 5 carry a Unit, rank 2 a PlayerStats and
        // rank 3 a CharacterRole; any other rank shows nothing.
        if (payload == null) return;
        switch (rank) {
            case 1:
            case 5:
                Window.manager.showDialog(
                    new DialogWindow(ItemText.describeDetail((Unit) payload, false),
                        11, this));
                break;
            case 2:
                Window.manager.showDialog(
                    new DialogWindow(ItemText.describeFull((PlayerStats) payload),
                        11, this));
                break;
            case 3:
                Window.manager.showDialog(
                    new DialogWindow(ItemText.describeHero((CharacterRole) payload),
                        11, this));
                break;
        }
    }
}
