/*
 * Shows one equipment item with its three gem sockets in a header row, and below them a scrollable
 * grid of the gems taken from GameScreen.roles, so the player can inlay a gem or clear a socket.
 * Focus is either in the socket row (inSocket, col 0..2) or in the grid (slot), and the arrow keys
 * move it across that boundary. Every focus change calls showTip and then updateButtons, so the
 * tooltip and the center soft key match the focused cell. Confirming opens dialog 19, whose
 * left-key result sends the matching network request, and onMessage shows replies with those codes
 * or rebuilds the item, gem list and layout.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.util.ArrayMap;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import app.game.ItemText;
import app.model.FlagSet;
import app.model.PlayerStats;
import app.model.Unit;
import game.sprite.CharacterRole;
import app.text.RichTextBlock;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GemInlayScreen extends InventoryGrid implements
		ActionListener2 {
	private int areaHeight;
	private int gridTop;
	/**
	 * Index of the focused grid cell, counted row by row. It can run up to rowCount * columns - 1,
	 * so it may point past the last gem at an empty cell.
	 */
	private int slot;
	/**
	 * Focused socket, 0 to 2; it is only used while inSocket is true.
	 */
	private int col;
	private int visibleRows;
	private int columns;
	private int gridLeft = 2;
	private int gridPad = 3;
	/**
	 * Number of grid rows: the rows the gems need, raised to visibleRows when they all fit, so the
	 * navigation and scroll-bar math work the same in both cases.
	 */
	private int rowCount;
	private boolean scrollable2;
	private int scrollRow;
	/**
	 * Gems listed in the grid, keyed as in GameScreen.roles; selectedGem reads the values as
	 * FlagSet.
	 */
	private ArrayMap slots;
	private boolean inSocket;
	private RichTextBlock titleLabel;
	private int padding3 = 4;
	private String socketLabel = " 宝石孔:";
	private PlayerStats item;
	/**
	 * Price of clearing a socket, indexed by the inlaid gem's rating minus one, so a rating-3 gem
	 * costs 2000. Ratings must stay within 1..10 to index it.
	 */
	private int[] costs = { 500, 1000, 2000, 4000, 8000, 12000, 18000, 25000,
			40000, 60000 };
	/**
	 * When above zero, requests use the 36x codes and carry this value as an extra field, and
	 * message 381 uses it as the key into GameScreen.deputyList.
	 */
	private int equipSlot;
	/**
	 * Frame counter advanced in setOffset; it drives the blinking socket highlight.
	 */
	private int ticks = 0;

	/**
	 * setItem must run before layout because layout reads the title block's height, and loadSlots
	 * must too because the row count depends on the gem count. showTip and updateButtons then read
	 * the finished layout.
	 */
	public GemInlayScreen(Window window, PlayerStats item, int slot) {
		super(window, "宝石镶嵌", null, Window.lineHeight,
				Window.itemSize, Window.gapX, Window.gapY);
		this.equipSlot = slot;
		this.item = item;
		super.setRightLabel("返回");
		super.setLayoutMode(16);
		setItem(this.item);
		loadSlots();
		layout();
		showTip();
		updateButtons();
	}

	public GemInlayScreen(Window window, PlayerStats item) {
		this(window, item, 0);
	}

	private void setItem(PlayerStats item) {
		this.titleLabel = new RichTextBlock(getInnerWidth() - padding3 * 2, ItemText.describeEquipmentPanel(item), 1, false);
	}

	/**
	 * Rebuilds the gem list from scratch, keeping only units whose getSlot() is 6, in the order
	 * GameScreen.roles holds them.
	 */
	private void loadSlots() {
		slots = new ArrayMap(4, 4);
		for (int i = 0; i < GameScreen.roles.size(); i++) {
			Unit unit = (Unit) GameScreen.roles.getValue(i);
			if (unit.getSlot() == 6) {
				slots.put(GameScreen.roles.getKey(i), unit);
			}
		}
	}

	private void layout() {
		// Both margins are reset because the lines below overwrite them with centered values;
		// without the reset, a second call would start from the centered margins.
		gridLeft = 2;
		gridPad = 3;
		// The grid starts below the title block and one socket row, whose height is the larger of
		// a cell plus its gap and one line of text.
		gridTop = titleLabel.getItemHeight() +
				Math.max(cellHeight + cellGapY, TextHelper.fontHeight) +
				padding3;
		areaHeight = getSectionHeight() - gridTop;
		// Fits as many cells as the width allows after both margins, the 3-pixel scroll-bar
		// allowance and textColumns, adding one gap back because the last cell needs none.
		// gridLeft then takes half the leftover width, which centers the grid.
		columns = (getInnerWidth() - gridLeft * 2 - 3 +
				cellGapX - textColumns) / (cellWidth + cellGapX);
		gridLeft = (getInnerWidth() -
				((cellWidth + cellGapX) * columns) + cellGapX - 3 +
				textColumns) / 2;
		// Same fit vertically, leaving room for the weight-info row (rowHeight) above the cells;
		// gridPad becomes half the remaining space.
		visibleRows = (areaHeight - gridPad * 2 - rowHeight +
				cellGapY) / (cellHeight + cellGapY);
		gridPad = (areaHeight -
				((cellHeight + cellGapY) * visibleRows) + cellGapY - rowHeight) / 2;

		// Ceiling of gems / columns: 10 gems in 4 columns give 10 % 4 = 2, so 10 / 4 + 1 = 3 rows.
		rowCount = slots.size() %
				columns == 0 ? slots.size() / columns : slots.size() /
						columns + 1;
		// With 3 rows needed and 5 visible, rowCount becomes 5 and scrolling is off, so the jump
		// to the last cell sets scrollRow = rowCount - visibleRows = 0.
		if (rowCount > visibleRows) {
			scrollable2 = true;
		} else {
			rowCount = visibleRows;
			scrollable2 = false;
		}
	}

	public void paint(Graphics g) {
		ResourceLoader.drawTiled(g, 3, 3, super.getInnerWidth() - 6, super.getSectionHeight() - 6, "back_r_3");

		// Three nested one-pixel frames (dark, light, dark), each line starting one pixel further
		// in so the corners stay open.
		g.setColor(0x511b0d);
		g.drawLine(1, 0, super.getInnerWidth() - 2, 0);
		g.drawLine(1, super.getSectionHeight() - 1, super.getInnerWidth() - 2, super.getSectionHeight() - 1);
		g.drawLine(0, 1, 0, super.getSectionHeight() - 2);
		g.drawLine(super.getInnerWidth() - 1, 1, super.getInnerWidth() - 1, super.getSectionHeight() - 2);

		g.setColor(0xffcb49);
		g.drawLine(2, 1, super.getInnerWidth() - 3, 1);
		g.drawLine(2, super.getSectionHeight() - 2, super.getInnerWidth() - 3, super.getSectionHeight() -
				2);
		g.drawLine(1, 2, 1, super.getSectionHeight() - 3);
		g.drawLine(super.getInnerWidth() - 2, 2, super.getInnerWidth() - 2, super.getSectionHeight() -
				3);

		g.setColor(0x511b0d);
		g.drawLine(3, 2, super.getInnerWidth() - 4, 2);
		g.drawLine(3, super.getSectionHeight() - 3, super.getInnerWidth() - 4, super.getSectionHeight() -
				3);
		g.drawLine(2, 3, 2, super.getSectionHeight() - 4);
		g.drawLine(super.getInnerWidth() - 3, 3, super.getInnerWidth() - 3, super.getSectionHeight() -
				4);

		drawHeader(g, 0, 0);

		super.drawWeightInfo(g, 8, gridTop + gridPad + 1);

		// The grid highlight is only drawn while focus is in the grid.
		drawGrid(g, gridLeft, gridTop + gridPad + rowHeight,
				!inSocket, scrollRow, slot, slots, visibleRows, columns,
				1);

		drawScrollBar(g, scrollable2, getInnerWidth() - 3 -
				3, gridTop + gridPad + rowHeight, super.getSectionHeight() -
						(gridTop + gridPad + rowHeight) - 6, rowCount, visibleRows,
				scrollRow);

		paintTip(g);
	}

	private void drawHeader(Graphics g, int x, int y) {
		g.setFont(TextHelper.font);
		titleLabel.paint(g, x + padding3,
				y + padding3, false);
		g.setColor(0xccb204);
		g.drawString(socketLabel, x + padding3,
				y + padding3 + titleLabel.getItemHeight(), Graphics.TOP
						| Graphics.LEFT);
		// Each socket's x is four Chinese character widths for the label plus one cell stride per
		// socket. showTip uses the same formula, so the tooltip lands on the socket.
		for (int i = 0; i < 3; i++) {
			g.drawImage(ResourceLoader.loadImage("r/back_g.hf"),
					x + padding3 + TextHelper.chineseCharWidth * 4 + (cellWidth +
							cellGapX) * i + 1,
					y + padding3 + titleLabel.getItemHeight() + 1, Graphics.TOP
							| Graphics.LEFT);
			g.setColor(0xAF8F70);
			g.drawRect(x + padding3 + TextHelper.chineseCharWidth * 4 + (cellWidth +
					cellGapX) * i,
					y + padding3 + titleLabel.getItemHeight(), cellWidth - 1, cellHeight
							- 1);
			if (inSocket && i == col) {
				// The highlight shows on 3 of every 6 ticks (remainders 3 to 5), which makes it
				// blink.
				if (ticks % 6 > 2) {
					g.setColor(0xFFFF00);
					g.drawRect(x + padding3 + TextHelper.chineseCharWidth * 4 + (cellWidth +
							cellGapX) * i - 1,
							y + padding3 + titleLabel.getItemHeight() - 1, cellWidth - 1
									+ 2, cellHeight - 1 + 2);
				}
			}
			if (item.getEquipment() != null && item.getEquipment()[i] != null)
				g.drawImage(ResourceLoader.loadImage(item.getEquipment()
						[i].getTooltip()),
						x + padding3 + TextHelper.chineseCharWidth * 4 + (cellWidth +
								cellGapX) * i + 1,
						y + padding3 + titleLabel.getItemHeight() + 1, Graphics.TOP
								| Graphics.LEFT);
		}
	}

	/**
	 * Anchors the tooltip to the focused cell, or returns without calling showTip when that cell
	 * is empty.
	 */
	private void showTip() {
		String tip = null;
		int xr = 0;
		int yr = 0;
		Object show = null;
		if (inSocket) {
			if (item.getEquipment() == null ||
					item.getEquipment()[col] == null) {
				return; // 镶嵌孔为空
			}
			tip = describeGem(item.getEquipment()[col]);
			xr = padding3 + TextHelper.chineseCharWidth * 4 + (cellWidth +
					cellGapX) * col + 1;
			yr = padding3 + titleLabel.getItemHeight() + 1;
		} else {
			if (slot > slots.size() - 1) {
				return;
			}
			tip = describeGem(selectedGem());
			// The screen row is the absolute row minus scrollRow. With 4 columns, slot 9 sits in
			// column 1 of row 2, which is screen row 1 when scrollRow is 1.
			xr = gridLeft +
					(cellWidth + cellGapX) * (slot % columns);
			yr = gridTop + rowHeight + gridPad + (cellHeight + cellGapY) *
					(slot / columns - scrollRow);
		}
		super.showTip(tip, xr, yr);
	}

	/**
	 * Returns true when the focused socket or grid cell is empty, the same cases in which showTip
	 * returns early.
	 */
	public boolean isHidden() {
		boolean hide = false;
		if (inSocket) {
			if (item.getEquipment() == null ||
					item.getEquipment()[col] == null) {
				return true; // 镶嵌孔为空
			}
		} else {
			if (slot > slots.size() - 1) {
				return true;
			}
		}
		return hide;
	}

	/**
	 * Builds the tip text in the game's markup: the gem name with its rating, the caption, then
	 * the equipment kinds the gem fits.
	 */
	private String describeGem(FlagSet a1) {
		StringBuffer bfr = new StringBuffer();
		bfr.append(a1.getLabel());
		bfr.append(" [l]" + a1.getRating() + "[/l]");
		bfr.append(TextHelper.lineBreak);
		bfr.append(a1.getCaption());
		bfr.append(TextHelper.lineBreak);
		bfr.append(" [c=ccb204]嵌于:[/c]");
		bfr.append(gemTraits(a1));
		return bfr.toString();
	}

	/**
	 * Lists each equipment name whose bit mask is fully contained in the gem's flags, each
	 * followed by a comma, the last one included.
	 */
	private String gemTraits(FlagSet a1) {
		StringBuffer bfr = new StringBuffer();
		for (int i = 0; i < FlagSet.BIT_VALUES.length; i++) {
			if ((a1.getFlags() & FlagSet.BIT_VALUES[i]) ==
					FlagSet.BIT_VALUES[i]) {
				bfr.append(GameScreen.equipNames[i]);
				bfr.append(",");
			}
		}

		return bfr.toString();
	}

	private FlagSet selectedGem() {
		if (slot > slots.size() - 1)
			return null;
		return (FlagSet) slots.getValue(slot);
	}

	/**
	 * The center soft key offers clearing on a filled socket, inlaying on a gem cell, and nothing
	 * on an empty cell.
	 */
	private void updateButtons() {
		if (inSocket) {
			if (item.getEquipment() == null ||
					item.getEquipment()[col] == null) {
				super.setCenterLabel(null);
			} else {
				super.setCenterLabel("洗孔");
			}
		} else {
			if (slot > slots.size() - 1) {
				super.setCenterLabel(null);
			} else {
				super.setCenterLabel("镶嵌");
			}
		}
	}

	public void handlePointer(int key, int action) {
		super.handlePointer(key, action);
		if (inSocket) {
			// Leaving the socket row to the left lands on the grid's last cell and scrolls to the
			// bottom; leaving to the right lands on the first cell at the top.
			if (action == Canvas.LEFT) {
				col--;
				if (col < 0) {
					inSocket = false;
					slot = rowCount * columns - 1;
					scrollRow = rowCount - visibleRows;
				}
				showTip();
				updateButtons();
			} else if (action == Canvas.RIGHT) {
				col++;
				if (col > 2) {
					inSocket = false;
					slot = 0;
					scrollRow = 0;
				}
				showTip();
				updateButtons();
			} else if (action == Canvas.UP) {
				inSocket = false;
				slot = rowCount * columns - 1;
				scrollRow = rowCount - visibleRows;
				showTip();
				updateButtons();
			} else if (action == Canvas.DOWN) {
				inSocket = false;
				slot = 0;
				scrollRow = 0;
				showTip();
				updateButtons();
			} else if (action == Canvas.FIRE) {
				if (item.getEquipment() == null ||
						item.getEquipment()[col] == null) {
					return;
				}

				// The cost comes from costs by gem rating. Dialog id 19 with this screen as
				// listener routes the answer to onDialogResult.
				Window.manager.showDialog(new
						DialogWindow(
								"洗孔将摧毁已镶嵌宝石,并花费" + "[i=3]r/y.hf[/i][n=9]" +
										costs[item.getEquipment()[col].getRating() - 1] +
										"[/n]." + TextHelper.lineBreak + "确定要洗孔么？",
								19,
								this));
			}
		} else {
			// Moving before the first cell, by one cell or by a row, goes to the last socket, and
			// moving past the last cell goes to the first socket. Otherwise scrollToSlot keeps the
			// new cell visible.
			if (action == Canvas.LEFT) {
				slot--;
				if (slot < 0) {
					inSocket = true;
					col = 2;
					slot = 0;
					scrollRow = 0;
				} else {
					scrollToSlot();
				}
				showTip();
				updateButtons();
			} else if (action == Canvas.RIGHT) {
				slot++;
				if (slot > rowCount * columns - 1) {
					inSocket = true;
					col = 0;
					slot = 0;
					scrollRow = 0;
				} else {
					scrollToSlot();
				}
				showTip();
				updateButtons();
			} else if (action == Canvas.UP) {
				slot -= columns;
				if (slot < 0) {
					inSocket = true;
					col = 2;
					slot = 0;
					scrollRow = 0;
				} else {
					scrollToSlot();
				}
				showTip();
				updateButtons();
			} else if (action == Canvas.DOWN) {
				slot += columns;
				if (slot > rowCount * columns - 1) {
					inSocket = true;
					col = 0;
					slot = 0;
					scrollRow = 0;
				} else {
					scrollToSlot();
				}
				showTip();
				updateButtons();
			} else if (action == Canvas.FIRE) {
				// Only cells holding a gem can be inlaid; empty trailing cells ignore the key.
				if (slot < slots.size()) { // 可以镶嵌
					if (item.getEquipment() != null &&
							item.getBonusGrace() >= 3) {
						Window.manager.showDialog(new
								DialogWindow(
										"该装备无空余宝石孔",
										11,
										this));
					} else {
						// The gem must carry the flag for the item's kind, getBaseHealth() minus
						// one, which is the same index used into GameScreen.equipNames.
						if (!selectedGem().hasFlag(item.getBaseHealth() -
								1)) {
							Window.manager.showDialog(new
									DialogWindow(
											"该宝石无法装配在" + GameScreen.equipNames[item.getBaseHealth() -
													1] +
													"上",
											11,
											this));
							return;
						}

						Window.manager.showDialog(new
								DialogWindow("真的要镶嵌这个宝石么？",
										19,
										this));
					}
				}
			}
		}
	}

	/**
	 * Moves the view by at most one row, which is enough because each key moves focus by at most
	 * one row. With 4 columns, 3 visible rows and scrollRow 0, slot 12 gives 12 - 12 + 1 = 1 > 0,
	 * so scrollRow becomes 1.
	 */
	private void scrollToSlot() {
		if (slot - scrollRow * columns < 0) {
			scrollRow--;
		}

		if (slot - (scrollRow + visibleRows) * columns + 1 > 0) {
			scrollRow++;
		}
	}

	public void onDialogResult(int a1, int a2) {
		// Acts only on the left soft key of dialog 19. inSocket at that moment tells whether the
		// confirmation was for clearing or for inlaying.
		if (a1 == 19 && a2 == Window.getSoftKeyLeft()) {
			if (inSocket) { // 洗孔 收费的
				Window.manager.showDialog(new
						DialogWindow("提交洗孔请求中",
								1,
								this));
				if (equipSlot > 0) {
					// Fields are joined with the separator `B1!, and the socket number goes out
					// 1-based, so col 0 is sent as 1.
					GameScreen.getNetwork().send(362,
							item.getValue() + "`B1!" + (col + 1) + "`B1!" +
									equipSlot);
				} else {
					GameScreen.getNetwork().send(342,
							item.getValue() + "`B1!" + (col + 1));
				}
			} else { // 镶嵌
				Window.manager.showDialog(new
						DialogWindow("提交镶嵌请求中",
								1,
								this));
				if (equipSlot > 0) {
					GameScreen.getNetwork().send(361,
							item.getValue() + "`B1!" + selectedGem().getValue() +
									"`B1!" + equipSlot);
				} else {
					GameScreen.getNetwork().send(341,
							item.getValue() + "`B1!" + selectedGem().getValue());
				}
			}
		}
	}

	public void onDialogEvent(int a1, int a2, Object obj) {
	}

	/**
	 * Advances ticks once per frame for the socket blink.
	 */
	public void setOffset(int frame) {
		super.setOffset(frame);
		ticks++;
	}

	public void onMessage(int a1, Object a2) {
		// Replies to the four request codes carry text that is shown in a plain dialog.
		if (a1 == 341 || a1 == 342 || a1 == 361 || a1 == 362) {
			Window.manager.showDialog(new
					DialogWindow((String) a2,
							11,
							this));
		} else if (a1 == 333) { // -----------装备变化
			item = (PlayerStats) a2;
			setItem(item);
			layout();
		} else if (a1 == 381) {
			// Looks the item up again among the owner's equipment by matching getValue() and keeps
			// the old object if nothing matches. It then rebuilds the gem list, the layout and the
			// tip.
			CharacterRole role = (CharacterRole) GameScreen.deputyList.get(String.valueOf(equipSlot));
			if (role.getEquipment() != null && role.getEquipment().length > 0) {
				for (int i = 0; i < role.getEquipment().length; i++) {
					if (role.getEquipment()[i] != null &&
							role.getEquipment()
									[i].getValue() == item.getValue()) {
						item = role.getEquipment()[i];
						break;
					}
				}
			}
			setItem(item);
			loadSlots();
			layout();
			showTip();
		} else {
			// Any other message reloads the gem list and refreshes the keys and tip without
			// recomputing the layout.
			loadSlots();
			updateButtons();
			showTip();
		}
	}
}
