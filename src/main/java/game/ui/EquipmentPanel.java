/*
 * Shows a general's equipment slots above a scrollable grid of items that may be given to that
 * general. From there the player can equip, unequip or open gem inlay. The constructor builds the
 * header, gathers eligible items from GameScreen.roles and lays out the grid, then sets the tip
 * and soft-key labels. handlePointer moves a single cursor between the slot row and the grid;
 * every move refreshes the tip and labels. onDialogResult sends the confirmed equip or unequip
 * request over the network, and some server messages and any key release reload the item list.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.game.ItemText;
import app.model.FlagSet;
import app.model.PlayerStats;
import app.model.Unit;
import game.sprite.CharacterRole;
import app.text.RichTextBlock;
import app.util.ArrayMap;
import app.util.ResourceLoader;
import app.util.TextHelper;

import javax.microedition.lcdui.Graphics;

public class EquipmentPanel extends InventoryGrid implements ActionListener2 {
    /**
     * Height left for the grid below the header section.
     */
    private int listHeight;
    /**
     * Index of the highlighted slot; only meaningful while inEquipped is true.
     */
    private int equipSlot;
    /**
     * True when the cursor is on the slot row, false when it is in the item grid.
     */
    private boolean inEquipped;
    private RichTextBlock header;
    private CharacterRole general;
    private String equipLabel = " 装备：";
    /**
     * Counts setOffset calls and drives the blinking slot highlight.
     */
    private int animationTick = 0;
    /**
     * The margins start at 2 and 3 but are replaced by centring offsets in layoutGrid.
     */
    private int leftMargin = 2;
    private int topMargin = 3;
    private int padding2 = 4;
    private int headerHeight;
    private int rowsVisible;
    private int columnsVisible;
    /**
     * Number of item rows, but never less than rowsVisible. The scroll bar uses it, and it sets
     * the last selectable cell index.
     */
    private int totalRows;
    private boolean hasScroll;
    /**
     * Index of the first visible grid row.
     */
    private int scrollOffset2;
    /**
     * Eligible items keyed as in GameScreen.roles, kept in the order they were found.
     */
    private ArrayMap items2;
    /**
     * Row-major index of the grid cell; it may point past the last item into a padded empty cell.
     */
    private int selectedIndex2;

    public EquipmentPanel(Window prev, CharacterRole general) {
        // The window is titled "General's equipment" and uses the shared Window line, cell and gap
        // sizes.
        super(prev, "副将装备", null, Window.lineHeight, Window.itemSize, Window.gapX, Window.gapY);
        this.general = general;
        super.setRightLabel("返回");
        super.setLayoutMode(16);
        // Order matters: layoutGrid needs the header height and the item count, and the tip and
        // labels need the layout.
        buildHeader(general);
        loadItems();
        layoutGrid();
        updateSelectionText();
        refreshSoftKeys();
    }

    private void buildHeader(CharacterRole role) {
        // Markup in order: role image, yellow name, rank tag, then level and armor inside an [l]
        // span. It wraps to the inner width minus padding on both sides.
        StringBuffer b = new StringBuffer();
        b.append("[c=ccb204]");
        b.append("[/c]");
        b.append(String.valueOf(String.valueOf(new StringBuffer().append("[i=3]").append(role.getImagePath()).append("[/i]"))));
        b.append("[c=ffff00]");
        b.append(role.getLabel());
        b.append("[/c]");
        b.append(TextHelper.rankTag(role.getRank()));
        b.append(" [l]");
        // For example, level 12 and armor 45 give "12,45,".
        b.append(String.valueOf(String.valueOf(new StringBuffer().append(String.valueOf(role.getLevel())).append(",").append(role.getArmor()).append(","))));
        b.append("[/l]");
        this.header = new RichTextBlock(getInnerWidth() - (this.padding2 * 2), b.toString(), 1, false);
    }

    // Collects the items of slot type 9 that may be given to the general.
    private void loadItems() {
        // A new map on every call, so a reload drops items that no longer qualify.
        this.items2 = new ArrayMap(4, 4);
        for (int p = 0; p < GameScreen.roles.size(); p++) {
            Unit sp = (Unit) GameScreen.roles.getValue(p);
            if (sp.getSlot() == 9 && GameScreen.isFriendFree(sp.getValue())) {
                this.items2.put(GameScreen.roles.getKey(p), sp);
            }
        }
    }

    private void layoutGrid() {
        // The margins are reset first because the lines below overwrite them with centred values,
        // and the column and row counts must be computed from the base margins.
        this.leftMargin = 2;
        this.topMargin = 3;
        // The header section holds the header text, one slot row (cell height plus gap, or font
        // height, whichever is larger) and padding.
        this.headerHeight = this.header.getItemHeight() + Math.max(cellHeight + cellGapY, TextHelper.fontHeight) + this.padding2;
        this.listHeight = getSectionHeight() - this.headerHeight;
        // Columns that fit. With inner width 176, cell 24, gap 2 and textColumns 0:
        // (176-4-3+2-0)/26 = 6.
        this.columnsVisible = ((((getInnerWidth() - (this.leftMargin * 2)) - 3) + cellGapX) - textColumns) / (cellWidth + cellGapX);
        // Centres those columns. With the same numbers: (176-156+2-3+0)/2 = 9.
        this.leftMargin = ((((getInnerWidth() - ((cellWidth + cellGapX) * this.columnsVisible)) + cellGapX) - 3) + textColumns) / 2;
        // Rows are computed the same way, and topMargin is then centred vertically.
        this.rowsVisible = (((this.listHeight - (this.topMargin * 2)) - rowHeight) + cellGapY) / (cellHeight + cellGapY);
        this.topMargin = (((this.listHeight - ((cellHeight + cellGapY) * this.rowsVisible)) + cellGapY) - rowHeight) / 2;
        // Rows needed, rounded up: 13 items in 6 columns give 3.
        this.totalRows = this.items2.size() % this.columnsVisible == 0 ? this.items2.size() / this.columnsVisible : (this.items2.size() / this.columnsVisible) + 1;
        // When there are more rows than fit, the scroll bar is enabled. Otherwise totalRows is
        // padded to rowsVisible, so empty cells fill the view and can still be selected.
        if (this.totalRows > this.rowsVisible) {
            this.hasScroll = true;
            return;
        }
        this.totalRows = this.rowsVisible;
        this.hasScroll = false;
    }

    @Override // game.ui.InventoryGrid, app.core.Window
    public void paintSolidBar(Graphics g) {
        // Draws a tiled background inset by 3 pixels, then three nested one-pixel outlines in
        // dark, light and dark, with the corner pixels left out.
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
        paintHeader(g, 0, 0);
        // Weight info, grid and scroll bar all start below the header section plus topMargin. The
        // grid cursor is drawn only when the slot row is not focused.
        super.drawWeightInfo(g, 8, this.headerHeight + this.topMargin + 1);
        drawGrid(g, this.leftMargin, this.headerHeight + this.topMargin + rowHeight, !this.inEquipped, this.scrollOffset2, this.selectedIndex2, this.items2, this.rowsVisible, this.columnsVisible, 1);
        drawScrollBar(g, this.hasScroll, (super.getInnerWidth() - 3) - 3, this.headerHeight + this.topMargin + rowHeight, (super.getSectionHeight() - (this.headerHeight + this.topMargin + rowHeight)) - 6, this.totalRows, this.rowsVisible, this.scrollOffset2);
        paintTip(g);
    }

    private void paintHeader(Graphics g, int absX, int absY) {
        g.setFont(TextHelper.font);
        this.header.paint(g, this.padding2 + absX, (this.padding2 + absY) - 0, false);
        g.setColor(13414916);
        // The "Equip:" label sits under the header text, and the slots begin four Chinese
        // character widths to its right.
        g.drawString(this.equipLabel, this.padding2 + absX, (this.padding2 + absY) + this.header.getItemHeight(), 20);
        // Only unlocked slots are drawn. Each gets a background image and a border, plus the
        // equipped item's image, whose path comes from its tooltip.
        for (int i = 0; i < getSlotCount(); i++) {
            g.drawImage(ResourceLoader.loadImage("r/back_g.hf"), this.padding2 + absX + (TextHelper.chineseCharWidth * 4) + 1 + ((cellWidth + cellGapX) * i), this.padding2 + absY + this.header.getItemHeight() + 1, 20);
            g.setColor(11505520);
            g.drawRect((this.padding2 + absX) + (TextHelper.chineseCharWidth * 4) + ((cellWidth + cellGapX) * i), this.padding2 + absY + this.header.getItemHeight(), cellWidth - 1, cellHeight - 1);
            // Blink: the yellow frame shows on 3 of every 6 ticks, when the tick mod 6 is 3, 4 or
            // 5.
            if (this.inEquipped && i == this.equipSlot && this.animationTick % 6 > 2) {
                g.setColor(16776960);
                g.drawRect(((this.padding2 + absX) + (TextHelper.chineseCharWidth * 4) + ((cellWidth + cellGapX) * i)) - 1, ((this.padding2 + absY) + this.header.getItemHeight()) - 1, (cellWidth - 1) + 2, (cellHeight - 1) + 2);
            }
            if (!(this.general.getEquipment() == null || this.general.getEquipment()[i] == null)) {
                g.drawImage(ResourceLoader.loadImage(this.general.getEquipment()[i].getTooltip()), this.padding2 + absX + (TextHelper.chineseCharWidth * 4) + 1 + ((cellWidth + cellGapX) * i), this.padding2 + absY + this.header.getItemHeight() + 1, 20);
            }
        }
    }

    /**
     * Places the tip at the top-left of the focused slot or cell.
     */
    private void updateSelectionText() {
        String desc = null;
        int tx = 0;
        int ty = 0;
        if (this.inEquipped) {
            // If the slot is empty, it returns without calling showTip.
            if (this.general.getEquipment() == null || this.general.getEquipment()[this.equipSlot] == null) {
                return;
            }
            desc = ItemText.describeSet(this.general.getEquipment()[this.equipSlot]);
            tx = this.padding2 + (TextHelper.chineseCharWidth * 4) + ((cellWidth + cellGapX) * this.equipSlot) + 1;
            ty = this.padding2 + this.header.getItemHeight() + 1;
        } else if (this.selectedIndex2 <= this.items2.size() - 1) {
            desc = ItemText.describeEquipment(getSelectedItem2());
            tx = this.leftMargin + ((cellWidth + cellGapX) * (this.selectedIndex2 % this.columnsVisible));
            // The on-screen row is the cell's row minus scrollOffset2. For example, index 14 with
            // 6 columns at offset 1 gives column 2 and on-screen row 2-1 = 1.
            ty = this.headerHeight + rowHeight + this.topMargin + ((cellHeight + cellGapY) * ((this.selectedIndex2 / this.columnsVisible) - this.scrollOffset2));
        } else {
            return;
        }
        super.showTip(desc, tx, ty);
    }

    @Override // game.ui.InventoryGrid
    public boolean isHidden() {
        if (this.inEquipped) {
            if (this.general.getEquipment() == null || this.general.getEquipment()[this.equipSlot] == null) {
                return true;
            }
        } else if (this.selectedIndex2 > this.items2.size() - 1) {
            return true;
        }
        return false;
    }

    private String describeFlags(FlagSet e) {
        StringBuffer b = new StringBuffer();
        // Appends the equipNames entry for each BIT_VALUES mask whose bits are all set, each
        // followed by a comma. For example, masks 0 and 2 set give "name0,name2,".
        for (int i = 0; i < FlagSet.BIT_VALUES.length; i++) {
            if ((e.getFlags() & FlagSet.BIT_VALUES[i]) == FlagSet.BIT_VALUES[i]) {
                b.append(GameScreen.equipNames[i]);
                b.append(",");
            }
        }
        return b.toString();
    }

    private PlayerStats getSelectedItem2() {
        // Returns null when the cursor is on an empty grid cell.
        if (this.selectedIndex2 > this.items2.size() - 1) {
            return null;
        }
        return (PlayerStats) this.items2.getValue(this.selectedIndex2);
    }

    private void refreshSoftKeys() {
        // The left key reads "Unequip" or "Equip" and the centre key reads "Inlay gem". Both are
        // cleared when the focus holds nothing.
        if (this.inEquipped) {
            if (this.general.getEquipment() == null || this.general.getEquipment()[this.equipSlot] == null) {
                super.setLeftLabel(null);
                super.setCenterLabel(null);
                return;
            }
            super.setLeftLabel("卸下");
            super.setCenterLabel("镶嵌宝石");
        } else if (this.selectedIndex2 > this.items2.size() - 1) {
            super.setLeftLabel(null);
            super.setCenterLabel(null);
        } else {
            super.setLeftLabel("装备");
            super.setCenterLabel("镶嵌宝石");
        }
    }

    @Override // app.core.Window
    public void handlePointer(int index, int keyCode) {
        super.handlePointer(index, keyCode);
        if (this.inEquipped) {
            if (keyCode == 2) {
                // Moving left off the first slot jumps to the last grid cell and scrolls to the
                // bottom. For example, totalRows 3, 6 columns and rowsVisible 2 give index 17 and
                // offset 1.
                this.equipSlot--;
                if (this.equipSlot < 0) {
                    this.inEquipped = false;
                    this.selectedIndex2 = (this.totalRows * this.columnsVisible) - 1;
                    this.scrollOffset2 = this.totalRows - this.rowsVisible;
                }
                updateSelectionText();
                refreshSoftKeys();
            } else if (keyCode == 5) {
                // Moving right past the last unlocked slot enters the grid at its first cell.
                this.equipSlot++;
                if (this.equipSlot > getSlotCount() - 1) {
                    this.inEquipped = false;
                    this.selectedIndex2 = 0;
                    this.scrollOffset2 = 0;
                }
                updateSelectionText();
                refreshSoftKeys();
            } else if (keyCode == 1) {
                this.inEquipped = false;
                this.selectedIndex2 = (this.totalRows * this.columnsVisible) - 1;
                this.scrollOffset2 = this.totalRows - this.rowsVisible;
                updateSelectionText();
                refreshSoftKeys();
            } else if (keyCode == 6) {
                this.inEquipped = false;
                this.selectedIndex2 = 0;
                this.scrollOffset2 = 0;
                updateSelectionText();
                refreshSoftKeys();
            } else if (keyCode == 8) {
                if (this.general.getEquipment() == null || this.general.getEquipment()[this.equipSlot] == null) {
                    return;
                }
                // Opens gem inlay for the equipped item and passes along the general's id.
                Window.manager.pushPanel(new GemInlayScreen(this, this.general.getEquipment()[this.equipSlot], this.general.getId()));
            } else if (index == Window.getSoftKeyLeft()) {
                if (this.general.getEquipment() == null || this.general.getEquipment()[this.equipSlot] == null) {
                    return;
                }
                // Code 19 confirmation warning that unequipping sets the general's loyalty to 0;
                // the answer arrives in onDialogResult.
                Window.manager.showDialog(new DialogWindow(String.valueOf(String.valueOf(new StringBuffer().append("卸下副将装备后副将忠诚度将变为“0”").append(TextHelper.lineBreak).append("确定要卸下这件装备么？"))), 19, this));
            }
        } else if (keyCode == 2) {
            this.selectedIndex2--;
            if (this.selectedIndex2 < 0) {
                this.inEquipped = true;
                // Leaving the grid at the top lands on the last unlocked slot, or on slot 0 when
                // none are unlocked.
                this.equipSlot = Math.max(getSlotCount() - 1, 0);
                this.selectedIndex2 = 0;
                this.scrollOffset2 = 0;
            } else {
                adjustScroll();
            }
            updateSelectionText();
            refreshSoftKeys();
        } else if (keyCode == 5) {
            this.selectedIndex2++;
            // Moving past the last cell, padded empty cells included, wraps to slot 0.
            if (this.selectedIndex2 > (this.totalRows * this.columnsVisible) - 1) {
                this.inEquipped = true;
                this.equipSlot = 0;
                this.selectedIndex2 = 0;
                this.scrollOffset2 = 0;
            } else {
                adjustScroll();
            }
            updateSelectionText();
            refreshSoftKeys();
        } else if (keyCode == 1) {
            this.selectedIndex2 -= this.columnsVisible;
            if (this.selectedIndex2 < 0) {
                this.inEquipped = true;
                this.equipSlot = Math.max(getSlotCount() - 1, 0);
                this.selectedIndex2 = 0;
                this.scrollOffset2 = 0;
            } else {
                adjustScroll();
            }
            updateSelectionText();
            refreshSoftKeys();
        } else if (keyCode == 6) {
            this.selectedIndex2 += this.columnsVisible;
            if (this.selectedIndex2 > (this.totalRows * this.columnsVisible) - 1) {
                this.inEquipped = true;
                this.equipSlot = 0;
                this.selectedIndex2 = 0;
                this.scrollOffset2 = 0;
            } else {
                adjustScroll();
            }
            updateSelectionText();
            refreshSoftKeys();
        } else if (keyCode == 8) {
            if (getSelectedItem2() == null) {
                return;
            }
            // Gem inlay opens only for items whose slot is 9.
            if (getSelectedItem2().getSlot() != 9) {
                return;
            }
            PlayerStats item = getSelectedItem2();
            Window.manager.pushPanel(new GemInlayScreen(this, item));
        } else if (index == Window.getSoftKeyLeft() && this.selectedIndex2 < this.items2.size()) {
            // Equip acts only on a real item. When getExperience is at least the unlocked slot
            // count, a code 11 notice says no more can be equipped; otherwise a code 19
            // confirmation is shown.
            if (this.general.getEquipment() != null && this.general.getExperience() >= getSlotCount()) {
                Window.manager.showDialog(new DialogWindow("该副将不能再装备更多了", 11, this));
            } else {
                Window.manager.showDialog(new DialogWindow("确定给这个副将装备么？", 19, this));
            }
        }
    }

    // Number of equipment slots unlocked for the general.
    private int getSlotCount() {
        // Level above 10 or armor above 89 unlocks all three slots. Otherwise armor 60 gives 2,
        // armor 30 gives 1 and armor 29 gives 0.
        if (this.general.getLevel() > 10 || this.general.getArmor() > 89) {
            return 3;
        }
        if (this.general.getArmor() > 59) {
            return 2;
        }
        if (this.general.getArmor() > 29) {
            return 1;
        }
        return 0;
    }

    // Scrolls one row so that the selected cell stays visible.
    private void adjustScroll() {
        // Scrolls up when the index sits above the first visible row. With 6 columns at offset 1,
        // index 5 gives 5-6 < 0.
        if (this.selectedIndex2 - (this.scrollOffset2 * this.columnsVisible) < 0) {
            this.scrollOffset2--;
        }
        // Scrolls down when the index reaches the row after the visible ones. With 6 columns,
        // offset 0 and 2 visible rows, index 12 gives 12-12+1 > 0. Each move changes the row by at
        // most one, so one step is enough.
        if (((this.selectedIndex2 - ((this.scrollOffset2 + this.rowsVisible) * this.columnsVisible)) + 1) + 0 > 0) {
            this.scrollOffset2++;
        }
    }

    @Override // app.core.ActionListener2
    public void onDialogResult(int code, int opt) {
        // Only code 19 confirmations accepted with the left soft key do anything; the focus
        // decides whether an unequip or an equip request is sent.
        if (code == 19 && opt == Window.getSoftKeyLeft()) {
            if (this.inEquipped) {
                // A code 1 progress dialog stays up while the request is pending.
                Window.manager.showDialog(new DialogWindow("提交解除装备请求中", 1, this));
                // Message 398 carries the general id, the slot number counted from 1 and the
                // equipped item's value, separated by "`B1!".
                GameScreen.getNetwork().send(398, String.valueOf(this.general.getId()) + "`B1!" + (this.equipSlot + 1) + "`B1!" + this.general.getEquipment()[this.equipSlot].getValue());
                return;
            }
            Window.manager.showDialog(new DialogWindow("提交装备请求中", 1, this));
            // Message 397 carries the general id and the selected item's value.
            GameScreen.getNetwork().send(397, String.valueOf(this.general.getId()) + "`B1!" + getSelectedItem2().getValue());
        }
    }

    @Override // app.core.ActionListener2
    public void onDialogEvent(int code, int opt, Object context) {
    }

    @Override // app.core.Window
    public void setOffset(int offset) {
        super.setOffset(offset);
        // Each call advances the tick, so the slot blink follows how often setOffset is called.
        this.animationTick++;
    }

    @Override // app.game.MessageListener
    public void onMessage(int msg, Object context) {
        // Messages 341 and 342 carry a string shown in a code 11 dialog; 335 and 333 reload the
        // items and refresh the tip and labels.
        if (msg == 341 || msg == 342) {
            Window.manager.showDialog(new DialogWindow((String) context, 11, this));
        } else if (msg == 335 || msg == 333) {
            loadItems();
            updateSelectionText();
            refreshSoftKeys();
        }
    }

    @Override // core.ActionListener
    public void onKeyReleased(int keyCode) {
        // Any key release reloads the item list and refreshes the tip and labels.
        loadItems();
        updateSelectionText();
        refreshSoftKeys();
    }
}
