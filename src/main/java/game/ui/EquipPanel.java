package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.game.ItemText;
import app.model.PlayerStats;
import app.model.Unit;
import app.text.RichTextBlock;
import app.util.ArrayMap;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;
import javax.microedition.lcdui.Graphics;

/**
 * Equipment panel. Shows the item list as a scrollable grid next to a
 * six-cell diagram of the equipped items, with a stat-change preview,
 * equip/unequip, details, gem socketing and discarding.
 *
 * <p>The grid is rebuilt in {@link #reloadItems()} on every refresh. It holds
 * all non-equipment items plus the equipment (slot {@code 9}) accepted by
 * {@code GameScreen.isFriendFree}. Equipped item ids are kept in
 * {@code GameScreen.friendIds}, one entry per diagram cell.</p>
 *
 * <h3>Two modes</h3>
 * <ul>
 *   <li><b>Inventory mode</b> ({@link #inEquipMode} false) — the direction keys
 *       move through the grid, action 8 opens a context menu and the select key
 *       equips the selected item.</li>
 *   <li><b>Equipment mode</b> ({@link #inEquipMode} true) — the direction keys
 *       move through the diagram cells, action 8 opens a context menu and the
 *       select key unequips the item in the selected cell.</li>
 * </ul>
 * Moving past either end of one area moves the cursor into the other.
 */
public class EquipPanel extends game.ui.InventoryGrid implements ActionListener2 {

    /** Left edge X of the selectable-items grid, in pixels, relative to the panel. */
    private int gridLeft = 2;
    /** Top edge Y of the selectable-items grid, in pixels. */
    private int gridTop = 3;
    /** Height of the area below the equip diagram, in pixels. */
    private int contentHeight;
    /** Column count derived at the bottom of the constructor. */
    private int columns;
    /** Number of grid rows visible at once. */
    private int visibleRows;
    /** Total number of rows in the (possibly empty-padded) grid. */
    private int totalRows;
    /** Scroll offset of the grid, in rows. */
    private int scrollOffset;
    /** Index of the cell currently under the grid cursor (0-based). */
    private int selectedIndex;
    /** Whether the left/right/up/down keys drive the equip diagram instead of the grid. */
    private boolean inEquipMode;
    /** Index of the currently-highlighted equip slot when {@link #inEquipMode} is true. */
    private int equipSlotIndex;
    /** {@code true} when the grid has more rows than fit on one page. */
    private boolean hasScroll;
    /** Padding, in pixels, around the selected-item tooltip text. */
    private int padding = 4;
    /** Pre-composed tooltip for the currently-selected item; assembled in
     *  {@link #updateTooltip()}. */
    private RichTextBlock tooltip;
    /** Width of the info strip drawn beside the equip diagram. */
    private int gridWidth;
    /** Size of the equip diagram and height of the info strip (three cell rows plus padding). */
    private int buttonAreaHeight;
    /** Positions of the six cells in the equip diagram. */
    private int[][] slotPositions;
    /** Maps an item's equip type (1-based, minus one) to its diagram cell index. */
    private final int[] slotOrder = {0, 3, 4, 1, 2, 5};
    /** Frame counter that drives the flashing highlight. */
    private int animTick;
    /** Menu label for gem socketing. */
    private String socketLabel = "镶嵌宝石";
    /** Menu label for "装备". */
    private String equipLabel = "装备";
    /** Menu label for "卸下". */
    private String unequipLabel = "卸下";
    /** Menu label for "丢弃". */
    private String discardLabel = "丢弃";
    /** The items shown in the inventory grid. */
    private ArrayMap items;

    /**
     * @param parent Parent window to return to on 返回.
     */
    public EquipPanel(Window parent) {
        super(parent, "装备", null, Window.lineHeight, Window.itemSize, Window.gapX, Window.gapY);
        super.setRightLabel("返回");
        super.setLayoutMode(16);
        //----- Equip diagram size: three cell rows plus padding -----
        buttonAreaHeight = (cellHeight + cellGapY) * 3 + 2 + 4 ;
        gridWidth = getInnerWidth() - buttonAreaHeight - 3 * 2;

        //----- Build the six equip-slot cells -----
        slotPositions = new int[6][2];
        slotPositions[0][0] = 4 + cellWidth + cellGapX;
        slotPositions[0][1] = 4;
        slotPositions[1][0] = 4 + (cellWidth + cellGapX) * 2;
        slotPositions[1][1] = 4;
        slotPositions[2][0] = 4;
        slotPositions[2][1] = 4 + cellHeight + cellGapY;
        slotPositions[3][0] = 4 + (cellWidth + cellGapX) * 2;
        slotPositions[3][1] = 4 + cellHeight + cellGapY;
        slotPositions[4][0] = 4;
        slotPositions[4][1] = 4 + (cellHeight + cellGapY) * 2;
        slotPositions[5][0] = 4 + (cellWidth + cellGapX) * 2;
        slotPositions[5][1] = 4 + (cellHeight + cellGapY) * 2;

        contentHeight = getSectionHeight() - buttonAreaHeight;

        columns = (getInnerWidth() - gridLeft * 2 - 3 - textColumns  + cellGapX) / (cellWidth + cellGapX);
        gridLeft = (getInnerWidth() - (cellWidth + cellGapX) * columns + cellGapX - 3 + textColumns) / 2;
        visibleRows = (contentHeight - gridTop * 2 - rowHeight  + cellGapY) / (cellHeight + cellGapY);
        gridTop = (contentHeight - (cellHeight + cellGapY) * visibleRows + cellGapY - rowHeight) / 2;
        reloadItems();

        updateTooltip();
        refreshDetail();
        updateSoftkeys();
    }

    /**
     * Rebuilds the item list, recomputes which equipment pieces the
     * character is able to wear, and the grid's row count and scroll flag.
     */
    private void reloadItems() {
        this.items = new ArrayMap(4, 4);
        //----- Keep all other items, and equipment (slot 9) accepted by isFriendFree -----
        for (int i = 0; i < GameScreen.roles.size(); i++) {
            Unit stat = (Unit) GameScreen.roles.getValue(i);
            if (stat.getSlot() != 9 || GameScreen.isFriendFree(stat.getValue())) {
                items.put(GameScreen.roles.getKey(i), GameScreen.roles.getValue(i));
            }
        }

        boolean[] select = new boolean[items.size()];
        for (int i = 0; i < select.length; ++i) {
            Unit stat = (Unit) items.getValue(i);
            if (stat.getSlot() == 9) {
                select[i] = canEquip((PlayerStats) stat);
            }
        }
        super.setSelection(select);
        //----- Decide whether a scroll indicator is needed -----
        totalRows = items.size() % columns == 0 ? items.size() / columns : items.size() / columns + 1;
        if (totalRows > visibleRows) {
            hasScroll = true;
        } else {
            hasScroll = false;
            totalRows = visibleRows;
        }
    }

    /**
     * Paints the panel content into the supplied graphics context. Draws the
     * border decoration, the six equip-slot cells, the selected-item info
     * strip, the grid, the weight readout, the scroll indicator and the
     * hover tooltip.
     *
     * @param graphics Graphics context supplied by the {@link Window} framework.
     */
    public void paintSolidBar(Graphics graphics) {
        ResourceLoader.drawTiled(graphics, 3, 3, super.getInnerWidth() - 6, super.getSectionHeight() - 6, "back_r_3");
        graphics.setColor(0x511b0d);
        graphics.drawLine(1, 0, super.getInnerWidth() - 2, 0);
        graphics.drawLine(1, super.getSectionHeight() - 1, super.getInnerWidth() - 2, super.getSectionHeight() - 1);
        graphics.drawLine(0, 1, 0, super.getSectionHeight() - 2);
        graphics.drawLine(super.getInnerWidth() - 1, 1, super.getInnerWidth() - 1, super.getSectionHeight() - 2);
        graphics.setColor(0xffcb49);
        graphics.drawLine(2, 1, super.getInnerWidth() - 3, 1);
        graphics.drawLine(2, super.getSectionHeight() - 2, super.getInnerWidth() - 3, super.getSectionHeight() - 2);
        graphics.drawLine(1, 2, 1, super.getSectionHeight() - 3);
        graphics.drawLine(super.getInnerWidth() - 2, 2, super.getInnerWidth() - 2, super.getSectionHeight() - 3);
        graphics.setColor(0x511b0d);
        graphics.drawLine(3, 2, super.getInnerWidth() - 4, 2);
        graphics.drawLine(3, super.getSectionHeight() - 3, super.getInnerWidth() - 4, super.getSectionHeight() - 3);
        graphics.drawLine(2, 3, 2, super.getSectionHeight() - 4);
        graphics.drawLine(super.getInnerWidth() - 3, 3, super.getInnerWidth() - 3, super.getSectionHeight() - 4);

        drawSlots(graphics, 0, 0);
        drawSelectedBox(graphics, buttonAreaHeight, 3);

        //----- Draw the selectable-items grid -----
        drawGrid(graphics, gridLeft, buttonAreaHeight + gridTop + rowHeight,  !inEquipMode,
                scrollOffset, selectedIndex, items, visibleRows, columns, 1);

        super.drawWeightInfo(graphics, 8, buttonAreaHeight + gridTop + 1);
        drawScrollBar(graphics, hasScroll, super.getInnerWidth() - 3 - 3, buttonAreaHeight + gridTop + rowHeight, super.getSectionHeight() - (buttonAreaHeight + gridTop + rowHeight) - 6,
                totalRows, visibleRows, scrollOffset);
        paintTip(graphics);
    }

    /**
     * Draws the six-cell equip diagram and the character avatar.
     *
     * @param graphics  Graphics context.
     * @param offsetX   Extra X offset relative to the panel origin.
     * @param offsetY   Extra Y offset relative to the panel origin.
     */
    private void drawSlots(Graphics graphics, int offsetX, int offsetY) {
        for (int i = 0; i < slotPositions.length; i++) {
            //----- Background frame of each cell -----
            graphics.drawImage(ResourceLoader.loadImage("r/back_g_back.hf"), offsetX + slotPositions[i][0] + 1,  offsetY + slotPositions[i][1] + 1, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xaf8f70);
            graphics.drawRect(offsetX + slotPositions[i][0], offsetY + slotPositions[i][1], cellWidth, cellHeight);
            //----- Highlight the currently selected cell when in equip mode -----
            if (inEquipMode && i == equipSlotIndex) {
                if (animTick % 6 > 2) {
                    graphics.setColor(0xffff00);
                    graphics.drawRect(offsetX + slotPositions[i][0] - 1, offsetY + slotPositions[i][1] - 1, cellWidth - 1 + 2,   cellHeight - 1 + 2);
                }
            }
            else if (!inEquipMode && currentItem() != null && currentItem().getSlot() == 9 && i == slotOrder[((PlayerStats) currentItem()).getBaseHealth() - 1]) {
                //----- In the grid, flash the cell the selected equipment would go to -----
                if (animTick % 6 > 2) {
                    graphics.setColor(0x00ff00);
                    graphics.drawRect(offsetX + slotPositions[i][0] - 1, offsetY + slotPositions[i][1] - 1, cellWidth - 1 + 2,   cellHeight - 1 + 2);
                }
            }
            //----- Paint the equipped item (if any) inside the cell -----
            if (GameScreen.friendIds[i] != 0) {
                PlayerStats stats = (PlayerStats) GameScreen.roles.get(String.valueOf(9) + "." +   String.valueOf(GameScreen.friendIds[i]));
                if (stats != null) {
                    //----- Background image chosen by the item's getBonusHp() value -----
                    graphics.drawImage(ResourceLoader.loadImage("t" + stats.getBonusHp()), offsetX + slotPositions[i][0] + 1, offsetY + slotPositions[i][1] + 1, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(ResourceLoader.loadImage(stats.getTooltip()), offsetX + slotPositions[i][0] + 1 + 2,   offsetY + slotPositions[i][1] + 1, Graphics.TOP | Graphics.LEFT);
                    drawCountBar(graphics, offsetX + slotPositions[i][0] + 1, offsetY + slotPositions[i][1] + 1, cellHeight - 2, stats.getRating());
                }
            }
        }
        WorldScene.getPlayer().drawFrames(graphics,
                    offsetX + buttonAreaHeight / 2, offsetY + buttonAreaHeight - 4,
                    0);
    }

    /**
     * Draws the selected-item info strip beside the equip diagram: a
     * background frame plus the rendered tooltip block.
     *
     * @param graphics  Graphics context.
     * @param offsetX   Extra X offset.
     * @param offsetY   Extra Y offset.
     */
    private void drawSelectedBox(Graphics graphics, int offsetX, int offsetY) {
        ResourceLoader.drawTiled(graphics, offsetX, offsetY, gridWidth, buttonAreaHeight, "back_b");
        if (tooltip != null) {
            tooltip.paint(graphics, offsetX + padding, offsetY + padding, false);
        }
    }

    /**
     * Shows the tip for the currently selected cell: equipment is described
     * with {@link ItemText#describeEquipment}, other items with
     * {@link ItemText#describeStack}. Nothing is shown for an empty cell.
     */
    private void refreshDetail() {
        String info = null;

        int colOffset = 0;
        int rawOffset = 0;

        if (inEquipMode) {
            //----- Equip-slot cells: hide if the slot is empty -----
            if (GameScreen.friendIds[equipSlotIndex] == 0) {
                return;
            }
            PlayerStats stats = (PlayerStats) GameScreen.roles.get(String.valueOf(9) + "." +    String.valueOf(GameScreen.friendIds[equipSlotIndex]));
            if (stats == null) {
                return;
            }

            info = ItemText.describeEquipment(stats);

            colOffset = slotPositions[equipSlotIndex][0];
            rawOffset = slotPositions[equipSlotIndex][1];
        } else {
            //----- Inventory grid -----
            if (selectedIndex > items.size() - 1) {
                return;
            }
            if (currentItem().getSlot() == 9) {
                info = ItemText.describeEquipment((PlayerStats) (currentItem()));
            } else {
                info = ItemText.describeStack(currentItem());
            }

            colOffset = gridLeft + (cellWidth + cellGapX) * (selectedIndex % columns);
            rawOffset = buttonAreaHeight + gridTop + (cellHeight + cellGapY) * (selectedIndex / columns - scrollOffset) + TextHelper.fontHeight;
        }

        super.showTip(info, colOffset, rawOffset);
    }

    /**
     * Returns {@code true} while the currently selected cell is empty.
     */
    public boolean isHidden() {
        if (inEquipMode) {
            if (GameScreen.friendIds[equipSlotIndex] == 0) {
                return true;
            }
        } else {
            if (selectedIndex > items.size() - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the current character meets the requirements for
     * equipping {@code item}.
     *
     * <p>Both paths need a matching class (or none) and a sufficient level.</p>
     * <ul>
     *   <li>{@code getBonusHp() == 5} — at least 2 of the 4 stat requirements
     *       must be met.</li>
     *   <li>Otherwise — every stat requirement must be met.</li>
     * </ul>
     *
     * @param item Candidate equipment item.
     * @return {@code true} if the character can put on {@code item}.
     */
    private boolean canEquip(PlayerStats item) {
        if (item.getBonusHp() == 5) {
            //----- Class gate -----
            if (item.getTertiary() != 0 && item.getTertiary() != WorldScene.getPlayer().getStep())     {
                return false;
            }
            //----- Level gate -----
            if (item.getBonusCourage() > WorldScene.getPlayer().getLevel()) {
                return false;
            }
            //----- At least 2 stat floors must be met -----
            int cand = 0;
            if (item.getBonusWill() <= WorldScene.getPlayer().getStrength()) {
                cand++;
            }
            if (item.getBonusCharm() <= WorldScene.getPlayer().getIntelligence()) {
                cand++;
            }
            if (item.getBonusSpirit() <= WorldScene.getPlayer().getAgility()) {
                cand++;
            }
            if (item.getBonusWit() <= WorldScene.getPlayer().getConstitution()) {
                cand++;
            }
            if (cand < 2) {
                return false;
            }
        } else {
            //----- Class gate -----
            if (item.getTertiary() != 0 && item.getTertiary() != WorldScene.getPlayer().getStep()) {
                return false;
            }
            //----- Level gate -----
            if (item.getBonusCourage() > WorldScene.getPlayer().getLevel()) {
                return false;
            }
            //----- Every stat floor must be met -----
            if (item.getBonusWill() > WorldScene.getPlayer().getStrength()) {
                return false;
            }
            if (item.getBonusCharm() > WorldScene.getPlayer().getIntelligence()) {
                return false;
            }
            if (item.getBonusSpirit() > WorldScene.getPlayer().getAgility()) {
                return false;
            }
            if (item.getBonusWit() > WorldScene.getPlayer().getConstitution()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the info-strip text. For equipment selected in the grid it
     * shows the stat change against the piece currently worn in that slot.
     */
    private void updateTooltip() {
        if (currentItem() == null) {
            tooltip = null;
            return;
        }
        if (currentItem().getSlot() == 9) {
            PlayerStats selected = (PlayerStats) (currentItem());
            if (selected == null) {
                tooltip = null;
                return;
            }
            //----- Diagram cell of the item's equip type -----
            int slot = selected.getBaseHealth() - 1;
            int slotIdx = slotOrder[slot];
            int value = GameScreen.friendIds[slotIdx];

            PlayerStats current = (PlayerStats) GameScreen.roles.get(String.valueOf(9) + "." + String.valueOf(value));

            if (inEquipMode) {
                tooltip = new RichTextBlock(gridWidth - padding * 2, "", 1, false);
            } else {
                tooltip = new RichTextBlock(gridWidth - padding * 2,
                        "[c=ccb204]变化:[/c]" + buildStatDiff(current,
                                (PlayerStats) (currentItem())) + "", 1, false);
            }
        } else {
            tooltip = null;
        }
    }

    /** Returns the item under the cursor (grid cell or equip-diagram cell,
     *  depending on {@link #inEquipMode}), or {@code null} when the cell is
     *  empty. */
    private Unit currentItem() {
        if (inEquipMode) {
            if (GameScreen.friendIds[equipSlotIndex] == 0) {
                return null;
            }

            return (PlayerStats) GameScreen.roles.get(String.valueOf(9) + "." + String.valueOf(GameScreen.friendIds[equipSlotIndex]));
        } else {
            if (selectedIndex > items.size() - 1) {
                return null;
            }
            return (Unit) items.getValue(selectedIndex);
        }
    }

    /**
     * Refreshes the softkey labels for the currently-selected cell: empty
     * cell → none; equipped item → 卸下 + 操作; equipment in the grid →
     * 装备 + 操作; any other item → 操作 only.
     */
    private void updateSoftkeys() {
        String left, center, right;

        if (inEquipMode) {
            if (GameScreen.friendIds[equipSlotIndex] == 0) {
                left = null;
                center = null;
            } else {
                left = unequipLabel;
                center = "操作";
            }
        } else {
            if (selectedIndex > items.size() - 1) {
                left = null;
                center = null;
            } else {
                if (currentItem().getSlot() == 9) {
                    left = equipLabel;
                } else {
                    left = null;
                }
                center = "操作";
            }
        }

        super.setLeftLabel(left);
        super.setCenterLabel(center);
    }

    /**
     * Key dispatcher. Action 8 opens the context menu, actions 1/2/5/6
     * (up/left/right/down) move the cursor, and the select key equips the
     * selected grid item or unequips the selected diagram cell.
     *
     * <p>Grid navigation wraps into the equip diagram at the boundaries and
     * back.</p>
     *
     * @param keyCode    Raw key code.
     * @param gameAction Game action of the key.
     */
    public void handlePointer(int keyCode, int gameAction) {

        //----- Context menu affordances depend on mode and selection -----
        if (!super.isPopupShown()) {
            if (inEquipMode) {
                if (gameAction == 8) {
                    if (GameScreen.friendIds[equipSlotIndex] == 0) {
                        return;
                    }
                    super.showMenu(new String[]{unequipLabel, "详情", socketLabel});
                }
            }
            else if (gameAction == 8) {
                if (selectedIndex >= items.size()) {
                    return;
                }
                if (currentItem().getSlot() == 9) {
                    super.showMenu(new String[]{equipLabel, "详情", socketLabel, discardLabel});
                } else {
                    super.showMenu(new String[]{"详情", discardLabel});
                }
            }
        }

        //----- Let the base class handle menu nav + center push -----
        super.handlePointer(keyCode, gameAction);
        if (super.isPopupShown()) {
            return;
        }

        //----- Equip-mode navigation (equip diagram) -----
        if (inEquipMode) {
            if (gameAction == 2) { // left
                equipSlotIndex--;
                if (equipSlotIndex < 0) {
                    inEquipMode = false;
                    //----- Leave the diagram for the last grid cell -----
                    selectedIndex = totalRows * columns - 1;
                    scrollOffset = totalRows - visibleRows;
                }
                tooltip = null;
                updateTooltip();
                refreshDetail();
                updateSoftkeys();

            } else if (gameAction == 5) { // right
                equipSlotIndex++;
                if (equipSlotIndex > slotOrder.length - 1) {
                    inEquipMode = false;
                    //----- Leave the diagram for the first grid cell -----
                    selectedIndex = 0;
                    scrollOffset = 0;
                }
                tooltip = null;
                updateTooltip();
                refreshDetail();
                updateSoftkeys();

            } else if (gameAction == 1) { // up
                equipSlotIndex -= 2;
                if (equipSlotIndex < 0) {
                    inEquipMode = false;
                    //----- Leave the diagram for the last grid cell -----
                    selectedIndex = totalRows * columns - 1;
                    scrollOffset = totalRows - visibleRows;
                }
                tooltip = null;
                updateTooltip();
                refreshDetail();
                updateSoftkeys();

            } else if (gameAction == 6) { // down
                equipSlotIndex += 2;
                if (equipSlotIndex > slotOrder.length - 1) {
                    inEquipMode = false;
                    //----- Leave the diagram for the first grid cell -----
                    selectedIndex = 0;
                    scrollOffset = 0;
                }
                tooltip = null;
                updateTooltip();
                refreshDetail();
                updateSoftkeys();

            } else if (keyCode == Window.getSoftKeyLeft()) {

                //----- Empty cell has nothing to unequip -----
                if (GameScreen.friendIds[equipSlotIndex] == 0) {
                    return;
                }
                Window.manager.showDialog(new DialogWindow("提交请求中", 1,
                        this));
                PlayerStats item = (PlayerStats) (GameScreen.roles.get(String.valueOf(9) + "." + GameScreen.friendIds[equipSlotIndex]));
                //----- Server protocol 332 = unequip -----
                GameScreen.getNetwork().send(332, String.valueOf(new StringBuffer().append(item.getValue()
                        ).append("`B1!").append(item.getBaseHealth())));
            }
        }

        //----- Inventory-mode navigation -----
        else {
            if (gameAction == 2) { // left
                selectedIndex--;
                if (selectedIndex < 0) {
                    inEquipMode = true;
                    //----- Jump to the last equip slot on wrap -----
                    equipSlotIndex = slotOrder.length - 1;
                    selectedIndex = 0;
                    scrollOffset = 0;
                } else {
                    adjustScroll();
                }
                tooltip = null;
                updateTooltip();
                refreshDetail();
                updateSoftkeys();
            } else if (gameAction == 5) { // right
                selectedIndex++;
                if (selectedIndex > totalRows * columns - 1) {
                    inEquipMode = true;
                    //----- Jump to the first equip slot on wrap -----
                    equipSlotIndex = 0;
                    selectedIndex = 0;
                    scrollOffset = 0;
                } else {
                    adjustScroll();
                }
                tooltip = null;
                updateTooltip();
                refreshDetail();
                updateSoftkeys();
            } else if (gameAction == 1) { // up
                selectedIndex -= columns;
                if (selectedIndex < 0) {
                    inEquipMode = true;
                    //----- Jump to the last equip slot on wrap -----
                    equipSlotIndex = slotOrder.length - 1;
                    selectedIndex = 0;
                    scrollOffset = 0;
                } else {
                    adjustScroll();
                }
                tooltip = null;
                updateTooltip();
                refreshDetail();
                updateSoftkeys();
            } else if (gameAction == 6) { // down
                selectedIndex += columns;
                if (selectedIndex > totalRows * columns - 1) {
                    inEquipMode = true;
                    //----- Jump to the first equip slot on wrap -----
                    equipSlotIndex = 0;
                    selectedIndex = 0;
                    scrollOffset = 0;
                } else {
                    adjustScroll();
                }
                tooltip = null;
                updateTooltip();
                refreshDetail();
                updateSoftkeys();
            } else if (keyCode == Window.getSoftKeyLeft()) {

                //----- Empty cell ignored -----
                if (currentItem() == null) {
                    return;
                }
                //----- Only equipment can be equipped -----
                if (currentItem().getSlot() != 9) {
                    return;
                }
                //----- Refuse if the character does not meet the requirements -----
                if (selectedIndex < super.getSelection().length
                        && super.getSelection()[selectedIndex] == false) {
                    Window.manager.showDialog(
                            new DialogWindow("无法装备", 11, this));
                    return;
                }
                Window.manager.showDialog(new DialogWindow("提交请求中", 1,
                        this));
                //----- Server protocol 331 = equip -----
                GameScreen.getNetwork().send(331, String.valueOf(new StringBuffer().append(currentItem()
                                                .getValue()).append("`B1!").append(((PlayerStats) currentItem()).getBaseHealth())));
            }
        }
    }

    /** Scrolls the grid viewport so the cursor stays visible. */
    private void adjustScroll() {
        //----- Pull up -----
        if (selectedIndex - scrollOffset * columns < 0) {
            scrollOffset--;
        }
        //----- Push down -----
        if (selectedIndex - (scrollOffset + visibleRows) * columns + 1 > 0) {
            scrollOffset++;
        }
    }

    /**
     * Dialog callback. Handles the confirmed discard, sending the packet that
     * fits the item category.
     *
     * @param dialogType Dialog kind that fired.
     * @param optionId   The chosen option.
     */
    public void onDialogResult(int dialogType, int optionId) {
        //----- Confirm discard -----
        if (dialogType == 19) {
            if (optionId == Window.getSoftKeyLeft()) {
                //----- Server protocol 334 = discard equipment -----
                if(currentItem().getSlot()==9){
                    GameScreen.getNetwork().send(334, String.valueOf(new StringBuffer().append(currentItem().getValue())));
                    Window.manager.showDialog(new DialogWindow("正在丢弃中", 1, this));
                }else {
                    //----- Server protocol 322 = discard stack item -----
                    GameScreen.getNetwork().send(322, String.valueOf(new StringBuffer().append(currentItem().getSlot()).append(
                        "`B1!").append(currentItem().getValue()).append("`B1!").append("1").append("`B1!")));
                    Window.manager.showDialog(new DialogWindow("正在丢弃中", 1, this));
                }
            }
        }
    }

    /** Not used by this panel. */
    public void onDialogEvent(int boxId, int result, Object data) {
    }

    /**
     * Forwards to the base class and then advances the counter that drives
     * the flashing highlight.
     */
    public void setOffset(int offset) {
        super.setOffset(offset);
        animTick++;
    }

    /**
     * Network reply callback. Equip success (331) and unequip success (332)
     * update the matching {@code GameScreen.friendIds[]} entry, then rebuild
     * the inventory, tooltip and softkey state.
     *
     * @param dataType Protocol opcode.
     * @param msg      Typically a {@code String[]} packet body.
     */
    public void onMessage(int dataType, Object msg) {
        //----- 335: full rebuild -----
        if (dataType == 335) {
            reloadItems();
            refreshDetail();
            updateTooltip();
            updateSoftkeys();
        } else if (dataType == 331 || dataType == 332) {
            //----- Server reply to 331 / 332 -----
            String s[] = (String[]) (String[]) msg;
            int gid = MathUtil.parseInt(s[1]);
            int slot = MathUtil.parseInt(s[2]);
            String message = s[3];
            switch (dataType) {
                case 331: {  //----- Equip OK: store in friendIds[] -----
                    GameScreen.friendIds[slotOrder[slot - 1]] = gid;
                    break;
                }
                case 332: {  //----- Unequip OK: clear friendIds[] -----
                    GameScreen.friendIds[slotOrder[slot - 1]] = 0;
                    break;
                }
            }
            reloadItems();
            refreshDetail();
            updateTooltip();
            Window.manager.showDialog(new DialogWindow(message,
                    11, this));
            GameScreen.refreshRoleSlot(true);
            updateSoftkeys();
        } else if (dataType == 313 || dataType == 314 || dataType == 344) {
            //----- Rebuild the inventory -----
            reloadItems();
            refreshDetail();
            updateSoftkeys();
        }
    }

    /**
     * Context-menu callback. Dispatches the five operations
     * (详情 / 卸下 / 装备 / 镶嵌宝石 / 丢弃).
     *
     * @param item One of the operation labels.
     */
    public void onItemSelected(String item) {
        if (item.equals("详情")) {
            Object stats = null;
            String info = null;
            if (inEquipMode) {
                stats = GameScreen.roles.get(String.valueOf(9) + "." + String.valueOf(GameScreen.friendIds[equipSlotIndex]));
                info = ItemText.describeFull((PlayerStats) (stats));
            } else {
                if (currentItem().getSlot() == 9) {
                    info = ItemText.describeFull((PlayerStats) (currentItem()));
                } else {
                    info = ItemText.describeDetail(currentItem(), false);
                }
            }
            Window.manager.showDialog(
                    new DialogWindow(info, 11, this));
        } else if (item.equals(unequipLabel)) {
            if(GameScreen.friendIds[equipSlotIndex] != 0) {
                Window.manager.showDialog(new DialogWindow("提交请求中", 1,this));
                PlayerStats stat = (PlayerStats) GameScreen.roles.get(
                        String.valueOf(9) + "." + GameScreen.friendIds[equipSlotIndex]);
                GameScreen.getNetwork().send(332, String.valueOf(
                        new StringBuffer().append(stat.getValue()).append("`B1!").append(stat.getBaseHealth())));
            }
        } else if (item.equals(equipLabel)) {
            if(currentItem() == null) {
                return;
            }
            if(currentItem().getSlot() != 9){
                return;
            }
            if (super.getSelection()[selectedIndex] == false) {
                Window.manager.showDialog(new DialogWindow("无法装备", 11, this));
                return;
            }
            Window.manager.showDialog(new DialogWindow("提交请求中", 1, this));
            GameScreen.getNetwork().send(331, String.valueOf(new StringBuffer().append(currentItem().getValue())
                    .append("`B1!").append( ((PlayerStats) currentItem())
                            .getBaseHealth())));
        } else if (item.equals(socketLabel)) {
            PlayerStats selected = null;
            if (inEquipMode) {
                selected = (PlayerStats) GameScreen.roles.get(String.valueOf(9) + "." + String.valueOf(GameScreen.friendIds[equipSlotIndex]));
            } else {
                if (currentItem().getSlot() != 9) {
                    return;
                }
                selected = (PlayerStats) (currentItem());
            }
            GemInlayScreen child = new GemInlayScreen(this,selected);
            Window.manager.pushPanel(child);
        } else if (item.equals(discardLabel)) {
            if (currentItem().getSlot() != 9 && currentItem().getCost() != 1) {
                //----- Several items in the stack: ask for the count -----
                StringBuffer tip = new StringBuffer();
                tip.append("输入您要丢弃的数量");
                tip.append(TextHelper.lineBreak);
                tip.append("(您拥有");
                tip.append(currentItem().getCost());
                tip.append("个)");
                InputForm box = new InputForm(
                        this, tip.toString(),
                        "个", 322,
                        currentItem().getCost(), String.valueOf(
                        new StringBuffer().append(currentItem().getSlot()).append(
                                "`B1!").append(currentItem().getValue())), 0, 0);
                Window.manager.pushPanel(box);
            } else {
                Window.manager.showDialog(new DialogWindow("是否确定丢弃？", 19, this));
            }
        }
    }

    /**
     * Builds the stat-difference string used by the info strip. Each changed
     * stat is emitted as a label followed by the number inside
     * {@code [n=10]} … {@code [/n]}, joined by commas.
     *
     * @param ownEquip The currently-equipped item, or {@code null}.
     * @param newEquip The candidate item under consideration.
     * @return Formatted delta string, or empty when everything matches.
     */
    private String buildStatDiff(PlayerStats ownEquip, PlayerStats newEquip) {
        StringBuffer buf = new StringBuffer();
        int change;

        change = newEquip.getGems() - (ownEquip == null ? 0 : ownEquip.getGems());
        if (change != 0) {
            buf.append("体");
            buf.append("[n=10]");
            buf.append(newEquip.getGems() - (ownEquip == null ? 0 : ownEquip.getGems()));
            buf.append("[/n],");
        }
        change = newEquip.getGold() - (ownEquip == null ? 0 : ownEquip.getGold());
        if (change != 0) {
            buf.append("智");
            buf.append("[n=10]");
            buf.append(newEquip.getGold() - (ownEquip == null ? 0 : ownEquip.getGold()));
            buf.append("[/n],");
        }

        change = newEquip.getSprint() - (ownEquip == null ? 0 : ownEquip.getSprint());
        if (change != 0) {
            buf.append("力");
            buf.append("[n=10]");
            buf.append(newEquip.getSprint() - (ownEquip == null ? 0 : ownEquip.getSprint()));
            buf.append("[/n],");
        }

        change = newEquip.getXp() - (ownEquip == null ? 0 : ownEquip.getXp());
        if (change != 0) {
            buf.append("敏");
            buf.append("[n=10]");
            buf.append(newEquip.getXp() - (ownEquip == null ? 0 : ownEquip.getXp()));
            buf.append("[/n],");
        }

        change = newEquip.getBonusDef() - (ownEquip == null ? 0 : ownEquip.getBonusDef());
        if (change != 0) {
            buf.append("防");
            buf.append("[n=10]");
            buf.append(newEquip.getBonusDef() - (ownEquip == null ? 0 : ownEquip.getBonusDef()));
            buf.append("[/n],");
        }

        change = newEquip.getBonusSpd() - (ownEquip == null ? 0 : ownEquip.getBonusSpd());
        if (change != 0) {
            buf.append("血");
            buf.append("[n=10]");
            buf.append(newEquip.getBonusSpd() - (ownEquip == null ? 0 : ownEquip.getBonusSpd()));
            buf.append("[/n],");
        }

        change = newEquip.getBonusAtk() - (ownEquip == null ? 0 : ownEquip.getBonusAtk());
        if (change != 0) {
            buf.append("精");
            buf.append("[n=10]");
            buf.append(newEquip.getBonusAtk() - (ownEquip == null ? 0 : ownEquip.getBonusAtk()));
            buf.append("[/n],");
        }

        change = newEquip.getStamina() - (ownEquip == null ? 0 : ownEquip.getStamina());
        if (change != 0) {
            buf.append("攻");
            buf.append("[n=10]");
            buf.append(newEquip.getStamina() - (ownEquip == null ? 0 : ownEquip.getStamina()));
            buf.append("[/n],");
        }

        change = newEquip.getBonusKarma() - (ownEquip == null ? 0 : ownEquip.getBonusKarma());
        if (change != 0) {
            buf.append("速");
            buf.append("[n=10]");
            buf.append(newEquip.getBonusKarma() - (ownEquip == null ? 0 : ownEquip.getBonusKarma()));
            buf.append("[/n],");
        }

        change = newEquip.getLifeStealPoints() - (ownEquip == null ? 0 : ownEquip.getLifeStealPoints());
        if (change != 0) {
            buf.append("抗物理");
            buf.append("[n=10]");
            buf.append(newEquip.getLifeStealPoints() - (ownEquip == null ? 0 : ownEquip.getLifeStealPoints()));
            buf.append("[/n],");
        }

        change = newEquip.getReflectPoints() - (ownEquip == null ? 0 : ownEquip.getReflectPoints());
        if (change != 0) {
            buf.append("抗玄击");
            buf.append("[n=10]");
            buf.append(newEquip.getReflectPoints() - (ownEquip == null ? 0 : ownEquip.getReflectPoints()));
            buf.append("[/n],");
        }

        change = newEquip.getRegenPoints() - (ownEquip == null ? 0 : ownEquip.getRegenPoints());
        if (change != 0) {
            buf.append("抗封");
            buf.append("[n=10]");
            buf.append(newEquip.getRegenPoints() - (ownEquip == null ? 0 : ownEquip.getRegenPoints()));
            buf.append("[/n],");
        }

        change = newEquip.getAccuracyPoints() - (ownEquip == null ? 0 : ownEquip.getAccuracyPoints());
        if (change != 0) {
            buf.append("抗乱");
            buf.append("[n=10]");
            buf.append(newEquip.getAccuracyPoints() - (ownEquip == null ? 0 : ownEquip.getAccuracyPoints()));
            buf.append("[/n],");
        }

        change = newEquip.getResistPoints() - (ownEquip == null ? 0 : ownEquip.getResistPoints());
        if (change != 0) {
            buf.append("抗围");
            buf.append("[n=10]");
            buf.append(newEquip.getResistPoints() - (ownEquip == null ? 0 : ownEquip.getResistPoints()));
            buf.append("[/n],");
        }

        change = newEquip.getArmorPiercePoints() - (ownEquip == null ? 0 : ownEquip.getArmorPiercePoints());
        if (change != 0) {
            buf.append("抗风");
            buf.append("[n=10]");
            buf.append(newEquip.getArmorPiercePoints() - (ownEquip == null ? 0 : ownEquip.getArmorPiercePoints()));
            buf.append("[/n],");
        }

        change = newEquip.getMagicResistPoints() - (ownEquip == null ? 0 : ownEquip.getMagicResistPoints());
        if (change != 0) {
            buf.append("抗火");
            buf.append("[n=10]");
            buf.append(newEquip.getMagicResistPoints() - (ownEquip == null ? 0 : ownEquip.getMagicResistPoints()));
            buf.append("[/n],");
        }

        change = newEquip.getSpellHitPoints() - (ownEquip == null ? 0 : ownEquip.getSpellHitPoints());
        if (change != 0) {
            buf.append("抗毒");
            buf.append("[n=10]");
            buf.append(newEquip.getSpellHitPoints() - (ownEquip == null ? 0 : ownEquip.getSpellHitPoints()));
            buf.append("[/n],");
        }

        change = newEquip.getSpellPiercePoints() - (ownEquip == null ? 0 : ownEquip.getSpellPiercePoints());
        if (change != 0) {
            buf.append("抗雷");
            buf.append("[n=10]");
            buf.append(newEquip.getSpellPiercePoints() - (ownEquip == null ? 0 : ownEquip.getSpellPiercePoints()));
            buf.append("[/n],");
        }

        change = newEquip.getCritChancePoints() - (ownEquip == null ? 0 : ownEquip.getCritChancePoints());
        if (change != 0) {
            buf.append("命中");
            buf.append("[n=10]");
            buf.append(newEquip.getCritChancePoints() - (ownEquip == null ? 0 : ownEquip.getCritChancePoints()));
            buf.append("[/n],");
        }

        change = newEquip.getDodgeChancePoints() - (ownEquip == null ? 0 : ownEquip.getDodgeChancePoints());
        if (change != 0) {
            buf.append("暴击");
            buf.append("[n=10]");
            buf.append(newEquip.getDodgeChancePoints() - (ownEquip == null ? 0 : ownEquip.getDodgeChancePoints()));
            buf.append("[/n],");
        }

        change = newEquip.getBlockChancePoints() - (ownEquip == null ? 0 : ownEquip.getBlockChancePoints());
        if (change != 0) {
            buf.append("反击");
            buf.append("[n=10]");
            buf.append(newEquip.getBlockChancePoints() - (ownEquip == null ? 0 : ownEquip.getBlockChancePoints()));
            buf.append("[/n],");
        }

        change = newEquip.getParryChancePoints() - (ownEquip == null ? 0 : ownEquip.getParryChancePoints());
        if (change != 0) {
            buf.append("致命");
            buf.append("[n=10]");
            buf.append(newEquip.getParryChancePoints() - (ownEquip == null ? 0 : ownEquip.getParryChancePoints()));
            buf.append("[/n],");
        }

        change = newEquip.getEvadeChancePoints() - (ownEquip == null ? 0 : ownEquip.getEvadeChancePoints());
        if (change != 0) {
            buf.append("法暴");
            buf.append("[n=10]");
            buf.append(newEquip.getEvadeChancePoints() - (ownEquip == null ? 0 : ownEquip.getEvadeChancePoints()));
            buf.append("[/n],");
        }

        change = newEquip.getCounterChancePoints() - (ownEquip == null ? 0 : ownEquip.getCounterChancePoints());
        if (change != 0) {
            buf.append("反震");
            buf.append("[n=10]");
            buf.append(newEquip.getCounterChancePoints() - (ownEquip == null ? 0 : ownEquip.getCounterChancePoints()));
            buf.append("[/n],");
        }

        change = newEquip.getCritDamagePoints() - (ownEquip == null ? 0 : ownEquip.getCritDamagePoints());
        if (change != 0) {
            buf.append("躲避");
            buf.append("[n=10]");
            buf.append(newEquip.getCritDamagePoints() - (ownEquip == null ? 0 : ownEquip.getCritDamagePoints()));
            buf.append("[/n],");
        }


        //----- Drop the trailing comma -----
        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }

        return buf.toString();
    }

    /**
     * Rebuilds the item list and refreshes the tip.
     *
     * @param k Raw key code.
     */
    public void onKeyReleased(int k) {
        reloadItems();
        refreshDetail();
    }
}
