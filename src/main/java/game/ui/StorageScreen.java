/*
 * Two-grid storage screen: grid 0 lists stored contents that the server sends (messages 6400 or
 * 6408), and grid 1 lists the player's own items, taken from GameScreen.roles in mode 0 or from
 * GameScreen.mailCache in mode 1. Key codes move a per-grid cursor, and leaving either edge of a
 * grid jumps to cell 0 of the other grid. The left soft key withdraws from grid 0 or deposits from
 * grid 1, sending a request directly or through an InputForm when more than one unit exists.
 * Incoming messages rebuild or patch the lists, and each structural change must be followed by
 * layoutColumns, because rowCount and columnCount bound both navigation and painting.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.game.ItemText;
import app.model.PlayerStats;
import app.model.Unit;
import app.util.ArrayMap;
import app.util.ResourceLoader;
import app.util.TextHelper;
import javax.microedition.lcdui.Graphics;

public class StorageScreen extends InventoryGrid implements ActionListener2 {

	/**
	 * These values are the activeTab indexes into every two-element per-grid array; 0 is the
	 * withdraw grid and 1 is the deposit grid.
	 */
	public static final int TAB_WITHDRAW = 0;
	public static final int TAB_DEPOSIT = 1;
	private int titleHeight;
	/**
	 * Left x of each grid, recomputed in layoutColumns so the columns are centred.
	 */
	private int[] marginX4;
	private int[] columnCount;
	/**
	 * Rows per grid, never fewer than visibleRows; rowCount times columnCount is the upper bound
	 * for the cursor.
	 */
	private int[] rowCount;
	private int visibleRows;
	/**
	 * 上下预留宽度
	 */
	private int topOffset;
	private boolean[] needsScroll;
	/**
	 * 每个区域的高度
	 */
	private int rowHeight2;
	private int[] cursors;
	/**
	 * Index of the first visible row in each grid, kept in range by clampScroll.
	 */
	private int[] scrollOffset9;
	/**
	 * Index 0 holds stored contents from server messages, and index 1 holds the player's own items
	 * from loadItems.
	 */
	private ArrayMap[] itemLists;
	/**
	 * 存储类型
	 */
	private int mode;
	/**
	 * 所属id
	 */
	private int ownerId;
	private int refreshCount;
	/**
	 * Quantity of the selected item (its getCost), reset to 0 once a single-unit request is sent.
	 */
	private int pendingCount;
	private int activeTab;

	/**
	 * loadItems must run before layoutColumns, because the layout divides list sizes by the column
	 * count; updateSlot then needs the computed columns and offsets.
	 */
	public StorageScreen(Window father, int mode, int ownerId) {
		super(father, "储物箱", null, Window.lineHeight, Window.itemSize, Window.gapX, Window.gapY);
		titleHeight = 2;
		topOffset = 3;
		refreshCount = 0;
		this.setRightLabel("返回");
		super.setLayoutMode(16);
		this.mode = mode;
		this.ownerId = ownerId;
		marginX4 = new int[2];
		marginX4[0] = 2;
		marginX4[1] = 2;
		itemLists = new ArrayMap[2];
		itemLists[0] = new ArrayMap(4, 4);
		itemLists[1] = new ArrayMap(4, 4);
		cursors = new int[2];
		scrollOffset9 = new int[2];
		loadItems();
		layoutColumns();
		updateSlot();
		updateButtons();
	}

	/**
	 * 加载
	 */
	private void loadItems() {
		// Replaces the list instead of clearing it, so entries gone from the source disappear on
		// reload.
		itemLists[1] = new ArrayMap(4, 4);
		if (mode == 0) {
			for (int i = 0; i < GameScreen.roles.size(); i++) {
				Unit item = (Unit) GameScreen.roles.getValue(i);
				// Keeps items whose slot is not 9, and keeps slot-9 items only when
				// GameScreen.isFriendFree accepts their value.
				if (item.getSlot() != 9 || GameScreen.isFriendFree(item.getValue())) {
					itemLists[1].put(GameScreen.roles.getKey(i), GameScreen.roles.getValue(i));
				}
			}
		} else if (mode == 1) {
			for (int i = 0; i < GameScreen.mailCache.size(); i++) {
				itemLists[1].put(GameScreen.mailCache.getKey(i), GameScreen.mailCache.getValue(i));
			}
		}
	}

	private void layoutColumns() {
		marginX4[0] = 2;
		marginX4[1] = 2;
		// Splits the section, minus the title and one rowHeight gap, into two equal grid areas.
		// Example: section 200, rowHeight 20 gives (200-2-20)/2 = 89.
		this.rowHeight2 = (super.getSectionHeight() - titleHeight - rowHeight) / 2;
		// Uses whatever topOffset the previous layout left; the first call uses 3. With rowHeight2
		// 89, topOffset 3, cell 20 and gapY 2: (89-6+2)/22 = 3 rows.
		visibleRows = (rowHeight2 - topOffset * 2 + cellGapY) / (cellHeight + cellGapY);
		this.rowCount = new int[2];
		this.needsScroll = new boolean[2];
		this.columnCount = new int[2];
		for (int i = 0; i < 2; i++) {
			// Centres the visible rows vertically. Continuing the example: (89-66+2)/2 = 12.
			topOffset = (rowHeight2 - (cellHeight + cellGapY) * visibleRows + cellGapY) / 2;
			columnCount[i] = ((super.getInnerWidth() - marginX4[i] * 2 - 3 + cellGapX - textColumns) / (cellWidth + cellGapX));
			marginX4[i] = ((super.getInnerWidth() - (cellWidth + cellGapX) * columnCount[i] + cellGapX - 3 + textColumns)
					/ 2);
			// Ceiling division: 7 items in 3 columns give 3 rows.
			rowCount[i] = (itemLists[i].size() % columnCount[i] == 0)
					? itemLists[i].size() / columnCount[i]
					: (itemLists[i].size() / columnCount[i] + 1);
			// Short lists are padded to visibleRows, so the cursor can move onto empty cells,
			// where currentItem returns null.
			if (rowCount[i] > visibleRows)
				needsScroll[i] = true;
			else {
				rowCount[i] = visibleRows;
				needsScroll[i] = false;
			}
		}
	}

	/**
	 * Draws three nested one-pixel frames with clipped corners in alternating colours over a tiled
	 * background. It then draws each grid with its scroll bar; the lower grid is shifted down by
	 * rowHeight, and that gap holds the weight info.
	 */
	public void paintSolidBar(Graphics g) {
		ResourceLoader.drawTiled(g, 3, 3, super.getInnerWidth() - 6, super.getSectionHeight() - 6, "back_r_3");
		g.setColor(5315341);
		g.drawLine(1, 0, super.getInnerWidth() - 1 - 1, 0);
		g.drawLine(1, super.getSectionHeight() - 1, super.getInnerWidth() - 1 - 1, super.getSectionHeight() - 1);
		g.drawLine(0, 1, 0, super.getSectionHeight() - 1 - 1);
		g.drawLine(super.getInnerWidth() - 1, 1, super.getInnerWidth() - 1, super.getSectionHeight() - 1 - 1);
		g.setColor(16763721);
		g.drawLine(2, 1, super.getInnerWidth() - 1 - 2, 1);
		g.drawLine(2, super.getSectionHeight() - 1 - 1, super.getInnerWidth() - 1 - 2, super.getSectionHeight() - 1 - 1);
		g.drawLine(1, 2, 1, super.getSectionHeight() - 1 - 2);
		g.drawLine(super.getInnerWidth() - 1 - 1, 2, super.getInnerWidth() - 1 - 1, super.getSectionHeight() - 1 - 2);
		g.setColor(5315341);
		g.drawLine(3, 2, super.getInnerWidth() - 1 - 3, 2);
		g.drawLine(3, super.getSectionHeight() - 1 - 2, super.getInnerWidth() - 1 - 3, super.getSectionHeight() - 1 - 2);
		g.drawLine(2, 3, 2, super.getSectionHeight() - 1 - 3);
		g.drawLine(super.getInnerWidth() - 1 - 2, 3, super.getInnerWidth() - 1 - 2, super.getSectionHeight() - 1 - 3);
		for (int i = 0; i < 2; i++) {
			drawGrid(g, marginX4[i], topOffset + rowHeight2 * i + 3 + ((i == 1) ? rowHeight : 0), (activeTab == i),
					scrollOffset9[i], cursors[i], itemLists[i], this.visibleRows, columnCount[i],
					(mode == 0) ? 1 : 0);
			drawScrollBar(g, needsScroll[i], super.getInnerWidth() - 3 - 3,
					topOffset + rowHeight2 * i + 1 + ((i == 1) ? rowHeight : 0), (cellHeight + cellGapY) * visibleRows,
					this.rowCount[i], visibleRows, scrollOffset9[i]);
		}
		super.drawWeightInfo(g, marginX4[1], topOffset + rowHeight2);
		super.paintTip(g);
	}

	/**
	 * The left label is hidden whenever the cursor sits on an empty padded cell.
	 */
	private void updateButtons() {
		super.setCenterLabel("详情");
		if (activeTab == 0) {
			if (currentItem() == null) {
				super.setLeftLabel(null);
			} else {
				super.setLeftLabel("提取");
			}
		} else if (activeTab == 1) {
			if (currentItem() == null) {
				super.setLeftLabel(null);
			} else {
				super.setLeftLabel("存储");
			}
		}
	}

	/**
	 * Does nothing on an empty cell, so the previous tip stays. Otherwise it builds the
	 * description and anchors the tip at the cursor cell. Example: cursor 7, 3 columns, scroll 1
	 * gives column 1 and displayed row 7/3-1 = 1.
	 */
	private void updateSlot() {
		if (cursors[activeTab] > itemLists[activeTab].size() - 1)
			return;
		String desc = null;
		if (mode == 1) {
			// Stored items that are not enabled show only their label, plus the caption for
			// certain slots; full details need the 811 request.
			if (activeTab == 0 && !currentItem().isEnabled()) {
				if (currentItem().getSlot() == 1 || currentItem().getSlot() == 2 || currentItem().getSlot() == 3)
					desc = currentItem().getLabel() + TextHelper.lineBreak + currentItem().getCaption();
				else
					desc = currentItem().getLabel();
			} else
				desc = ItemText.describeStack(currentItem());
		} else if (mode == 0) {
			if (activeTab == 0 && !currentItem().isEnabled()) {
				if (currentItem().getSlot() == 9 || currentItem().getSlot() == 6)
					desc = currentItem().getLabel() + TextHelper.lineBreak + currentItem().getCaption();
				else
					desc = currentItem().getLabel();
			} else {
				if (currentItem().getSlot() == 9) {
					desc = ItemText.describeEquipment((PlayerStats) currentItem());
				} else
					desc = ItemText.describeStack(currentItem());
			}
		}

		super.showTip(desc,
				marginX4[activeTab]
						+ (cellWidth + cellGapX) * (cursors[activeTab] % columnCount[activeTab]),
				topOffset + rowHeight2 * activeTab + ((activeTab == 1) ? rowHeight : 0)
						+ (cellHeight + cellGapY) * (cursors[activeTab] / columnCount[activeTab] - scrollOffset9[activeTab]));
	}

	/**
	 * True when the cursor is on a padded cell beyond the end of the list.
	 */
	public boolean isHidden() {
		if (cursors[activeTab] > itemLists[activeTab].size() - 1) {
			return true;
		}
		return false;
	}

	private Unit currentItem() {
		if (cursors[activeTab] > itemLists[activeTab].size() - 1)
			return null;
		return (Unit) itemLists[activeTab].getValue(cursors[activeTab]);
	}

	/**
	 * The right soft key goes to the superclass. Codes 2, 5, 1 and 6 move one cell back, one cell
	 * forward, one row up or one row down. If the move leaves the grid, the departing cursor is
	 * restored and the other grid opens at cell 0 with scroll 0.
	 */
	public void handlePointer(int id, int code) {
		if (id == Window.getSoftKeyRight()) {
			super.handlePointer(id, code);
			return;
		}
		if (code == 2) {// 前一格
			--cursors[activeTab];
			if (cursors[activeTab] < 0) {
				cursors[activeTab] += 1;
				activeTab = (activeTab == 0) ? 1 : 0;
				cursors[activeTab] = 0;
				scrollOffset9[activeTab] = 0;
			} else {
				clampScroll();
			}
			updateButtons();
			updateSlot();
			return;
		}
		if (code == 5) {// 后一格
			++cursors[activeTab];
			// The bound includes padded cells. Example: 3 rows of 3 columns allow cursors 0 to 8,
			// so moving down from 7 gives 10, which restores 7 and switches grid.
			if (cursors[activeTab] > rowCount[activeTab] * columnCount[activeTab] - 1) {
				--cursors[activeTab];
				activeTab = (activeTab == 0) ? 1 : 0;
				cursors[activeTab] = 0;
				scrollOffset9[activeTab] = 0;
			} else {
				clampScroll();
			}
			updateButtons();
			updateSlot();
			return;
		}
		if (code == 1) {// 上一行
			cursors[activeTab] -= columnCount[activeTab];
			if (cursors[activeTab] < 0) {
				cursors[activeTab] += columnCount[activeTab];
				activeTab = (activeTab == 0) ? 1 : 0;
				cursors[activeTab] = 0;
				scrollOffset9[activeTab] = 0;
			} else {
				clampScroll();
			}

			updateButtons();
			updateSlot();
			return;
		}
		if (code == 6) {// 下一行
			cursors[activeTab] += columnCount[activeTab];
			if (cursors[activeTab] > rowCount[activeTab] * columnCount[activeTab] - 1) {
				cursors[activeTab] -= columnCount[activeTab];
				activeTab = (activeTab == 0) ? 1 : 0;
				cursors[activeTab] = 0;
				scrollOffset9[activeTab] = 0;
			} else {
				clampScroll();
			}
			updateButtons();
			updateSlot();
			return;
		}
		// Stored items that are not enabled are fetched from the server with request 811 and shown
		// when onMessage receives 811; all other items are described locally at once.
		if (code == 8) {// 查看详情
			if (currentItem() == null)
				return;
			if (mode == 1) {
				if (activeTab == 0 && !currentItem().isEnabled()) {
					Window.manager.showDialog(new DialogWindow("获取商品详情中", 1, this));
					GameScreen.getNetwork().send(811, "" + this.mapItemType(currentItem().getSlot()) + "`B1!"
							+ currentItem().getValue());
				} else {
					Window.manager.showDialog(new DialogWindow(ItemText.describeDetail(currentItem(), false), 11, this));
				}
			} else if (mode == 0) {
				if (currentItem().getSlot() == 9) {
					if (activeTab == 0 && !currentItem().isEnabled()) {
						Window.manager.showDialog(new DialogWindow("获取商品详情中", 1, this));
						GameScreen.getNetwork().send(811, "" + this.mapItemType(currentItem().getSlot())
								+ "`B1!" + currentItem().getValue());
					} else {
						Window.manager.showDialog(new DialogWindow(ItemText.describeFull((PlayerStats) currentItem()), 11, this));
					}
				} else {
					if (activeTab == 0 && !currentItem().isEnabled()) {
						Window.manager.showDialog(new DialogWindow("获取商品详情中", 1, this));
						GameScreen.getNetwork().send(811, "" + this.mapItemType(currentItem().getSlot())
								+ "`B1!" + currentItem().getValue());
					} else {
						Window.manager.showDialog(new DialogWindow(ItemText.describeDetail(currentItem(), false), 11, this));
					}
				}
			}
			return;
		}
		// Mode 1 payloads are slot, value, then the owner for withdrawals. Mode 0 payloads are
		// value, the owner for withdrawals, then slot. A single unit is sent at once with count 1;
		// larger counts open an InputForm.
		if (id == Window.getSoftKeyLeft()) {// 提取或者存入
			if (mode == 1) {
				if (currentItem() == null) {
					return;
				}
				pendingCount = currentItem().getCost();
				if (pendingCount == 1) {//提取或者存储单个
					if (activeTab == 0) {
						Window.manager.showDialog(new DialogWindow("提交提取请求中", 1, this));
						GameScreen.getNetwork()
								.send(642, "" + currentItem().getSlot() + "`B1!" + currentItem().getValue()
										+ "`B1!" + ownerId + "`B1!" + 1);
					} else if (activeTab == 1) {
						Window.manager.showDialog(new DialogWindow("提交存储请求中", 1, this));
						GameScreen.getNetwork().send(641, "" + currentItem().getSlot() + "`B1!"
								+ currentItem().getValue() + "`B1!" + 1);
					}
					pendingCount = 0;
				} else {
					StringBuffer prompt = new StringBuffer();
					prompt.append(activeTab == 0 ? "共可提取" : "共可存储");
					prompt.append(new StringBuffer().append("[n]").append(pendingCount).append("[/n]").toString());
					prompt.append("个");
					String reference = null;
					if (activeTab == 0) {
						reference = "" + currentItem().getSlot() + "`B1!" + currentItem().getValue()
								+ "`B1!" + ownerId;
					} else if (activeTab == 1)
						reference = "" + currentItem().getSlot() + "`B1!" + currentItem().getValue();
					// The InputForm is capped at 50 per request. Example: 120 available gives a
					// maximum of 50.
					InputForm dialog = new InputForm(this, prompt.toString(), "个", activeTab == 0 ? 642 : 641, Math.min(50, pendingCount), reference, 0,
							0);
					Window.manager.pushPanel(dialog);
				}
			} else if (mode == 0) {
				if (currentItem() == null) {
					return;
				}
				pendingCount = currentItem().getCost();
				if (pendingCount > 1) {
					StringBuffer prompt = new StringBuffer();
					prompt.append(activeTab == 0 ? "共可提取" : "共可存储");
					prompt.append(new StringBuffer().append("[n]").append(pendingCount).append("[/n]").toString());
					prompt.append("个");
					String reference = null;
					if (activeTab == 0) {
						reference = "" + currentItem().getValue() + "`B1!" + ownerId + "`B1!"
								+ currentItem().getSlot();
					} else if (activeTab == 1)
						reference = "" + currentItem().getValue() + "`B1!" + currentItem().getSlot();
					InputForm dialog = new InputForm(this, prompt.toString(), "个", activeTab == 0 ? 6407 : 6406, Math.min(50, pendingCount), reference, 0,
							0);
					Window.manager.pushPanel(dialog);
				} else {
					if (activeTab == 0) {
						Window.manager.showDialog(new DialogWindow("提交提取请求中", 1, this));
						GameScreen.getNetwork()
								.send(6407, "" + currentItem().getValue() + "`B1!" + ownerId + "`B1!"
										+ currentItem().getSlot() + "`B1!" + 1);
					} else if (activeTab == 1) {
						Window.manager.showDialog(new DialogWindow("提交存储请求中", 1, this));
						GameScreen.getNetwork().send(6406, "" + currentItem().getValue() + "`B1!"
								+ currentItem().getSlot() + "`B1!" + 1);
					}
					pendingCount = 0;
				}
			}
		}
	}

	/**
	 * Maps an item slot to the type code sent with request 811: slots 1 to 5, 7 and 8 map to 1,
	 * slot 6 to 5, slot 9 to 2, and any other slot to 0.
	 */
	private int mapItemType(int type) {
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
			return 1;
		case 6:
			return 5;
		case 9:
			return 2;
		}
		return 0;
	}

	/**
	 * Shifts by at most one row per call. That is enough because each move changes the cursor row
	 * by at most one. Example: 3 columns, 3 visible rows, scroll 0 and cursor 9 give 9-9+1 = 1 >
	 * 0, so the scroll becomes 1.
	 */
	private void clampScroll() {
		if (cursors[activeTab] - scrollOffset9[activeTab] * columnCount[activeTab] < 0)
			--scrollOffset9[activeTab];
		if (cursors[activeTab] - (scrollOffset9[activeTab] + visibleRows) * columnCount[activeTab] + 1 > 0)
			++scrollOffset9[activeTab];
	}

	public void onDialogResult(int id, int value) {

	}

	public void onDialogEvent(int id, int value, Object data) {
	}

	/**
	 * Counts each offset change in refreshCount.
	 */
	public void setOffset(int value) {
		super.setOffset(value);
		++refreshCount;
	}

	public void onMessage(int messageId, Object obj) {
		// The stored-contents reply for mode 1 (6400) or mode 0 (6408) replaces grid 0, with null
		// treated as empty. It then relays out the grids and closes the loading dialog.
		if (messageId == 6400 && mode == 1) {
			if (obj == null) {
				itemLists[0] = new ArrayMap(4, 4);
			} else
				itemLists[0] = (ArrayMap) obj;
			layoutColumns();
			if (activeTab == 0)
				updateSlot();
			updateButtons();
			Window.manager.closeDialog();
			return;
		} else if (messageId == 6408 && mode == 0) {
			if (obj == null) {
				itemLists[0] = new ArrayMap(4, 4);
			} else
				itemLists[0] = (ArrayMap) obj;
			layoutColumns();
			if (activeTab == 0)
				updateSlot();
			updateButtons();
			Window.manager.closeDialog();
			return;
		}
		// These messages reload the player's own items into grid 1.
		if (messageId == 335 || messageId == 330) {
			loadItems();
			layoutColumns();
			if (activeTab == 1)
				updateSlot();
			updateButtons();
			return;
		}

		// Replies to the four transfer requests carry a text result that is shown in a dialog.
		if (messageId == 641 || messageId == 642 || messageId == 6407 || messageId == 6406) {
			updateSlot();
			Window.manager.showDialog(new DialogWindow((String) obj, 11, this));
			return;
		}
		// Stored entries are keyed as slot.value. A new key is inserted at the front and relaid
		// out; an existing key only gains the added count.
		if (messageId == 711) {// 增加物品
			if (obj == null)
				return;
			Unit item = (Unit) obj;
			String key = (item.getSlot()) + "." + item.getValue();
			Unit existing = (Unit) itemLists[0].get(key);
			if (existing == null) {
				itemLists[0].insert(key, obj, 0);
				layoutColumns();
			} else {
				existing.setCost(existing.getCost() + item.getCost());
			}
			return;
		} else if (messageId == 712) {// 消耗物品
			if (obj == null)
				return;
			int[] itemId = (int[]) obj;
			String key = itemId[1] + "." + itemId[0];
			Unit newItem = (Unit) itemLists[0].get(key);
			if (newItem == null)
				return;
			if (newItem.getCost() == itemId[2]) {
				itemLists[0].removeAllKeys(key);
				layoutColumns();
			} else {
				newItem.setCost(newItem.getCost() - itemId[2]);
			}
			return;
		} else if (messageId == 715) {// 获得装备
			if (obj == null)
				return;
			PlayerStats it = (PlayerStats) obj;
			itemLists[0].insert(9 + "." + it.getValue(), it, 0);
			layoutColumns();
			return;
		} else if (messageId == 716) {// 丢弃装备
			if (obj == null)
				return;
			itemLists[0].removeAllKeys(9 + "." + obj);
			layoutColumns();
			return;
		} else if (messageId == 811) {
			if (obj == null) {
				Window.manager.closeDialog();
				return;
			}
			Object itemKey = itemLists[activeTab].getKey(cursors[activeTab]);
			Unit item = (Unit) itemLists[activeTab].getValue(cursors[activeTab]);
			((Unit) obj).setCost(item.getCost());
			itemLists[activeTab].put(itemKey, obj);
			if (mode == 1) {
				Window.manager.showDialog(new DialogWindow(ItemText.describeDetail((Unit) obj, false), 11, this));
			} else if (mode == 0) {
				if (currentItem().getSlot() == 9) {
					Window.manager.showDialog(new DialogWindow(ItemText.describeFull((PlayerStats) obj), 11, this));
				} else {
					Window.manager.showDialog(new DialogWindow(ItemText.describeDetail((Unit) obj, false), 11, this));
				}
			}
			updateSlot();
			return;
		} else {
			// Any other message reloads the player's own items and relays out the grids.
			this.loadItems();
			layoutColumns();
		}
	}

}
