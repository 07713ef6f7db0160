/*
 * Shows a centred, scrollable grid of items and lets the player pick one. The items come from game
 * caches, or from a map passed in. In trade modes an edit panel then collects a price, a quantity
 * or a buyer ID, and the result goes to the PanelListener as an ItemData. The constructors fill
 * items3 and size the panel. handlePointer moves selectedIndex3 and scrollRow, and refreshCursor
 * updates the tip after each move. FIRE either returns the item at once (subMode 3) or sets
 * editing and calls prepareEditPanel; the left soft key then validates the fields, calls
 * listener.accept and pushes the parent panel back.
 */
package game.ui;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.game.ItemText;
import app.model.FlagSet;
import app.model.Modifiers;
import app.model.PlayerStats;
import app.model.Unit;
import app.text.ItemData;
import app.text.RichTextBlock;
import app.text.TextInputItem;
import app.util.ArrayMap;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;
import game.sprite.CharacterRole;

// Grid of selectable items with a price/quantity edit panel.
public class ItemSelectScreen extends InventoryGrid implements ActionListener2 {
	/**
	 * Picks both the source list and the tip layout. 0 reads GameScreen.mailCache; 1, 3 and 4 read
	 * GameScreen.roles with different slot filters; 2 reads GameScreen.deputyList. The list-taking
	 * constructor always uses 4.
	 */
	private int mode;// 列表类型

	/**
	 * Keyed by the string form of each item's id and read back by position through
	 * getValue(index). Values are Unit or CharacterRole objects, or whatever map the first
	 * constructor receives.
	 */
	private ArrayMap items3;

	private int cellPadX = 14, cellPadY = 10;//物品边距
	private int visibleRows, columns;//行数，列数
	/**
	 * pageCount holds the total number of grid rows, ceil(items / columns), and scrollRow is the
	 * first visible row. selectedIndex3 can reach pageCount * columns - 1, which lies past the
	 * last item when the final row is only partly filled.
	 */
	private int scrollRow, pageCount, selectedIndex3;
	private int panelX2 = 10, panelY2 = 10;//画面位置
	private int panelWidth2, panelHeight2;//画面大小
	private PanelListener listener;//选定回调

	private int subMode;// 1-出售 2-寄售 3-选定后直接返回

	/**
	 * Recomputed by prepareEditPanel for each selected item and only read while editing is true.
	 */
	private int detailX, detailY, detailWidth, detailHeight;// 编辑面板
	/**
	 * For slot 5 units in modes 1, 3 and 4, and for non-slot-6 units in mode 0, prepareEditPanel
	 * labels this field with the quantity and countField with the price. Otherwise this field
	 * holds the price and countField, if created, the buyer ID.
	 */
	private TextInputItem priceField;// 第一输入栏
	private TextInputItem countField;// 第二输入栏
	private boolean editing;// 编辑中
	private boolean hasCount;// 是否有第二输入栏
	private int focusField;// 当前输入栏
	/**
	 * Defaults for a plain trade; the second constructor replaces them for subMode 1 (sell) and
	 * subMode 2 (consign, which adds a buyer-ID label).
	 */
	private String countLabel = "交易数量";
	private String priceLabel = "交易总价";
	private String buyerLabel = "";

	private RichTextBlock itemText;// 物品描述
	/**
	 * Upper bound for the entered quantity, taken from the unit's getCost(); it stays 0 when the
	 * item has no quantity field.
	 */
	private int maxCount;// 最大数量

	// 选定后直接返回的物品列表
	public ItemSelectScreen(Window window, PanelListener listener, ArrayMap items) {
		// 构造初始化
		super(window, null, null, Window.lineHeight, Window.itemSize, Window.gapX, Window.gapY);
		// Mode 4 with subMode 3 makes FIRE return the selected value at once, with no edit panel,
		// and the supplied map is used without filtering.
		this.mode = 4;
		this.listener = listener;

		subMode = 3;
		this.items3 = items;
		// 一页物品显示个数
		columns = (Window.getScreenWidth() - panelX2 * 2 - cellPadX * 2 + cellGapX) / (cellWidth + cellGapX);
		panelWidth2 = (cellWidth + cellGapX) * columns - cellGapX + cellPadX * 2;
		// Re-centres the panel once its real width is known; with the example above panelWidth2 =
		// 34 * 5 - 4 + 28 = 194 and panelX2 = 23.
		panelX2 = (Window.getScreenWidth() - panelWidth2) / 2;
		// Ceiling division: 12 items in 5 columns give 3 rows and 10 give 2. An empty map gives 0,
		// so visibleRows also becomes 0 below.
		pageCount = (items3.size() % columns == 0 ? items3.size() / columns : (items3.size() / columns + 1));

		// Same fit for the height, reserving Window.barHeight; it still uses panelY2's initial 10,
		// before the re-centring.
		visibleRows = (Window.getScreenHeight() - Window.barHeight - panelY2 * 2 - cellPadY * 2 + cellGapY)
				/ (cellHeight + cellGapY);
		// Never shows more rows than exist, so a short list gets a shorter panel.
		if (pageCount < visibleRows) {
			visibleRows = pageCount;
		}
		panelHeight2 = (cellHeight + cellGapY) * visibleRows - cellGapY + cellPadY * 2;
		panelY2 = (Window.getScreenHeight() - Window.barHeight - panelHeight2) / 2;

		// Shows the tip for index 0 and sets the soft-key labels before the first paint.
		refreshCursor();
		updateCommands();
	}

	// 按类型列出物品，排除已有的项
	public ItemSelectScreen(Window window, int mode, PanelListener listener, int subMode, ItemData[] existing) {
		// 构造初始化
		super(window, null, null, mode == 2 ? 24 : Window.lineHeight, mode == 2 ? 40 : Window.itemSize,
				mode == 2 ? 8 : Window.gapX, mode == 2 ? 4 : Window.gapY);
		// The super call above uses fixed, smaller cell metrics for mode 2 instead of the Window
		// defaults.
		this.mode = mode;
		this.listener = listener;
		this.subMode = subMode;

		if (subMode == 1) {
			countLabel = "出售数量";
			priceLabel = "出售单价";
		} else if (subMode == 2) {
			priceLabel = "寄售价格";
			buyerLabel = "指定购买人ID";
		}
		// Collects ids already present in existing so the same item is not offered twice; it is
		// only filled when subMode is 1.
		Hashtable ht = new Hashtable();

		if (mode == 2) {// 列出副将
			// 排除已有的项
			if (subMode == 1 && existing != null) {
				for (int j = 0; j < existing.length; j++) {
					// A deputy counts as already chosen only with rank 3, the rank confirm gives
					// deputies, and a zero count.
					if (existing[j] != null && existing[j].getRank() == 3 && existing[j].getCount() == 0) {
						ht.put(String.valueOf(existing[j].getIndex()), String.valueOf(existing[j].getIndex()));
					}
				}
			}
			// Deputies use one fixed row of five cells; pageCount and visibleRows are 1 whatever
			// the list size, so navigation wraps inside that row.
			pageCount = 1;
			visibleRows = 1;
			columns = 5;
			panelWidth2 = cellPadX * 2 + (cellWidth + cellGapX) * columns - cellGapX;
			panelHeight2 = cellPadY * 2 + (cellHeight + cellGapY) * visibleRows - cellGapY;
			panelX2 = (Window.getScreenWidth() - panelWidth2) / 2;
			panelY2 = (Window.getScreenHeight() - panelHeight2 - Window.barHeight) / 2;

			items3 = new ArrayMap(5);

			for (int i = 0; i < GameScreen.deputyList.size(); i++) {
				CharacterRole r = (CharacterRole) GameScreen.deputyList.getValue(i);
				// Keeps deputies for which GameScreen.setWeight returns true and which are not
				// excluded.
				if (GameScreen.setWeight(r.getId()) && !ht.containsKey(String.valueOf(r.getId()))) {
					items3.put(String.valueOf(r.getId()), r);
				}
			}
		} else {// 物品列表
			items3 = new ArrayMap(5, 4);
			if (mode == 0) {
				// 排除已有的项
				if (subMode == 1 && existing != null) {
					for (int j = 0; j < existing.length; j++) {
						// Rank 1 is what confirm assigns to non-slot-6 units in mode 0, so those
						// entries are the ones filtered.
						if (existing[j] != null && existing[j].getRank() == 1) {
							ht.put(String.valueOf(existing[j].getIndex()), String.valueOf(existing[j].getIndex()));
						}
					}
				}
				for (int i = 0; i < GameScreen.mailCache.size(); i++) {
					Unit u = (Unit) GameScreen.mailCache.getValue(i);
					// Only units whose getExtra() is 0 are listed.
					if (u.getExtra() == 0 && !ht.containsKey(String.valueOf(u.getValue()))) {
						items3.put(String.valueOf(u.getValue()), u);
					}
				}
			} else if (mode == 1) {
				// 排除已有的项
				if (subMode == 1 && existing != null) {
					for (int j = 0; j < existing.length; j++) {
						if (existing[j] != null) {
							// Exclusion keys are namespaced by slot: rank 2 entries become
							// "9.<index>", rank 5 entries become "6.<index>", and other ranks use
							// the plain index. These match the keys built for slot 9 and slot 6
							// units below. For example, a rank 5 entry with index 42 blocks a slot
							// 6 unit of value 42 but not a slot 1 unit of value 42.
							if (existing[j].getRank() == 2) {
								ht.put((new StringBuffer()).append(String.valueOf(9)).append(".")
										.append(String.valueOf(existing[j].getIndex())).toString(),
										String.valueOf(existing[j].getIndex()));
							} else if (existing[j].getRank() == 5) {
								ht.put((new StringBuffer()).append(String.valueOf(6)).append(".")
										.append(String.valueOf(existing[j].getIndex())).toString(),
										String.valueOf(existing[j].getIndex()));
							} else {
								ht.put(String.valueOf(existing[j].getIndex()), String.valueOf(existing[j].getIndex()));
							}
						}
					}
				}
				for (int i = 0; i < GameScreen.roles.size(); i++) {
					Unit u = (Unit) GameScreen.roles.getValue(i);
					if (u.getSlot() == 9) {
						// Slot 9 units additionally need GameScreen.isFriendFree to return true.
						if (u.getExtra() == 0 && GameScreen.isFriendFree(u.getValue())
								&& !ht.containsKey((new StringBuffer()).append(String.valueOf(9)).append(".")
										.append(String.valueOf(u.getValue())).toString())) {
							items3.put(String.valueOf(u.getValue()), u);
						}
					}
					else if (u.getSlot() == 6) {
						if (u.getExtra() == 0 && !ht.containsKey((new StringBuffer()).append(String.valueOf(6))
								.append(".").append(String.valueOf(u.getValue())).toString())) {
							items3.put(String.valueOf(u.getValue()), u);
						}
					} else if (u.getExtra() == 0 && !ht.containsKey(String.valueOf(u.getValue()))) {
						items3.put(String.valueOf(u.getValue()), u);
					}
				}
			} else if (mode == 3) {
				// Mode 3 lists only free slot 9 units, with no exclusion step.
				for (int i = 0; i < GameScreen.roles.size(); i++) {
					Unit u = (Unit) GameScreen.roles.getValue(i);
					if (u.getSlot() == 9 && u.getExtra() == 0 && GameScreen.isFriendFree(u.getValue())) {
						items3.put(String.valueOf(u.getValue()), u);
					}
				}
			} else if (mode == 4) {
				// Mode 4 lists only slot 6 units with getExtra() of 0, with no exclusion step.
				for (int i = 0; i < GameScreen.roles.size(); i++) {
					Unit u = (Unit) GameScreen.roles.getValue(i);
					if (u.getSlot() == 6 && u.getExtra() == 0) {
						items3.put(String.valueOf(u.getValue()), u);
					}
				}
			}

			// 一页物品显示个数
			columns = (Window.getScreenWidth() - panelX2 * 2 - cellPadX * 2 + cellGapX) / (cellWidth + cellGapX);
			panelWidth2 = (cellWidth + cellGapX) * columns - cellGapX + cellPadX * 2;
			panelX2 = (Window.getScreenWidth() - panelWidth2) / 2;
			pageCount = (items3.size() % columns == 0 ? items3.size() / columns : (items3.size() / columns + 1));

			// 一页显示多少行
			visibleRows = (Window.getScreenHeight() - Window.barHeight - panelY2 * 2 - cellPadY * 2 + cellGapY)
					/ (cellHeight + cellGapY);
			if (pageCount < visibleRows) {
				visibleRows = pageCount;
			}

			panelHeight2 = (cellHeight + cellGapY) * visibleRows - cellGapY + cellPadY * 2;
			panelY2 = (Window.getScreenHeight() - Window.barHeight - panelHeight2) / 2;
		}

		refreshCursor();
		updateCommands();
	}

	public boolean hasItems() {
		// True when at least one item survived filtering; with none the grid has 0 rows.
		return items3.size() > 0 ? true : false;
	}

	public void paintContent(Graphics g) {
		// 背景
		parent.paintContent(g);
		ResourceLoader.drawTiled(g, 0, 0, Window.getScreenWidth(), Window.getScreenHeight(), "back_b");

		// 画面
		ResourceLoader.drawTiled(g, panelX2, panelY2, panelWidth2, panelHeight2, "back_l");
		// Four nested one-pixel rectangles, each inset by one more pixel and two pixels smaller,
		// form the layered border.
		g.setColor(0x701808);
		g.drawRect(panelX2, panelY2, panelWidth2 - 1, panelHeight2 - 1);
		g.setColor(0xf8e868);
		g.drawRect(panelX2 + 1, panelY2 + 1, panelWidth2 - 3, panelHeight2 - 3);
		g.setColor(0x882820);
		g.drawRect(panelX2 + 2, panelY2 + 2, panelWidth2 - 5, panelHeight2 - 5);
		g.setColor(0xa2623b);
		g.drawRect(panelX2 + 3, panelY2 + 3, panelWidth2 - 7, panelHeight2 - 7);

		// 画面外框down
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
				Window.frameCornerImage.getHeight(), 1, panelX2 - 1, panelY2 + panelHeight2 - 13,
				Graphics.LEFT | Graphics.BOTTOM);
		// The transform argument takes the MIDP Sprite transform constants (1 mirror-rotate-180, 2
		// mirror, 3 rotate-180, 4 mirror-rotate-270, 5 rotate-90, 6 rotate-270, 7
		// mirror-rotate-90), so one image is reoriented for each edge position.
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
				Window.frameCornerImage.getHeight(), 6, panelX2 + 13, panelY2 + panelHeight2 + 1,
				Graphics.LEFT | Graphics.BOTTOM);
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
				Window.frameCornerImage.getHeight(), 3, panelX2 + panelWidth2 + 1, panelY2 + panelHeight2 - 13,
				Graphics.RIGHT | Graphics.BOTTOM);
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
				Window.frameCornerImage.getHeight(), 7, panelX2 + panelWidth2 - 13, panelY2 + panelHeight2 + 1,
				Graphics.RIGHT | Graphics.BOTTOM);

		// 画面外框up
		g.drawImage(Window.frameCornerImage, panelX2 - 1, panelY2 + 13, Graphics.LEFT | Graphics.TOP);
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
				Window.frameCornerImage.getHeight(), 4, panelX2 + 13, panelY2 - 1, Graphics.LEFT | Graphics.TOP);
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
				Window.frameCornerImage.getHeight(), 5, panelX2 + panelWidth2 - 13, panelY2 - 1,
				Graphics.RIGHT | Graphics.TOP);
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
				Window.frameCornerImage.getHeight(), 2, panelX2 + panelWidth2 + 1, panelY2 + 13,
				Graphics.RIGHT | Graphics.TOP);

		// 画面角落 up
		g.drawImage(Window.alertFrameImage, panelX2, panelY2, Graphics.LEFT | Graphics.TOP);
		// Corner pieces are drawn after the edge strips so they sit on top of them.
		g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(),
				Window.alertFrameImage.getHeight(), 2, panelX2 + panelWidth2, panelY2, Graphics.RIGHT | Graphics.TOP);
		// 画面角落 down
		g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(),
				Window.alertFrameImage.getHeight(), 1, panelX2, panelY2 + panelHeight2, Graphics.LEFT | Graphics.BOTTOM);
		g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(),
				Window.alertFrameImage.getHeight(), 3, panelX2 + panelWidth2, panelY2 + panelHeight2,
				Graphics.RIGHT | Graphics.BOTTOM);

		// The grid starts inside the padding; scrollRow and visibleRows choose which rows are
		// drawn.
		drawGrid(g, panelX2 + cellPadX, panelY2 + cellPadY, true, scrollRow, selectedIndex3, items3, visibleRows,
				columns, mode);

		paintTip(g);

		// 编辑面板(单价和数量)
		if (editing) {
			paintEditPanel(g);
		}

		super.paint(g);
	}

	private void updateCommands() {
		// Labels depend only on editing and isHidden, so this must run again whenever either
		// changes; on an empty cell no add action is offered.
		if (editing) {
			super.setLeftLabel("确定");
			super.setCenterLabel("编辑");
			super.setRightLabel("返回");
		} else if (isHidden()) {
			super.setLeftLabel(null);
			super.setCenterLabel(null);
			super.setRightLabel("返回");
		} else {
			super.setLeftLabel(null);
			super.setCenterLabel("添加");
			super.setRightLabel("返回");
		}
	}

	// 编辑面板（价格）
	private void paintEditPanel(Graphics g) {
		// 背景
		ResourceLoader.drawTiled(g, 0, 0, Window.getScreenWidth(), Window.getScreenHeight(), "back_b");

		// 画面底
		g.setColor(0x000000);
		// A solid fill under the border keeps the grid cells from showing through the fields.
		g.fillRect(detailX, detailY, detailWidth, detailHeight);
		// 边框
		g.setColor(0x701808);
		g.drawRect(detailX, detailY, detailWidth - 1, detailHeight - 1);
		g.setColor(0xf8e868);
		// Same four-rectangle border as the main panel; the "0 +" terms add nothing.
		g.drawRect(1 + detailX, 0 + detailY + 1, detailWidth - 3, detailHeight - 3);
		g.setColor(0x882820);
		g.drawRect(2 + detailX, 0 + detailY + 2, detailWidth - 5, detailHeight - 5);
		g.setColor(0xa2623b);
		g.drawRect(3 + detailX, 0 + detailY + 3, detailWidth - 7, detailHeight - 7);

		// 画面外框down
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
				Window.frameCornerImage.getHeight(), 1, -1 + detailX, detailY + 0 + detailHeight - 13,
				Graphics.LEFT | Graphics.BOTTOM);
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
				Window.frameCornerImage.getHeight(), 6, 13 + detailX, detailY + 0 + detailHeight + 1,
				Graphics.LEFT | Graphics.BOTTOM);
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
				Window.frameCornerImage.getHeight(), 3, 0 + detailWidth + 1 + detailX, detailY + 0 + detailHeight - 13,
				Graphics.RIGHT | Graphics.BOTTOM);
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
				Window.frameCornerImage.getHeight(), 7, 0 + detailWidth - 13 + detailX, detailY + 0 + detailHeight + 1,
				Graphics.RIGHT | Graphics.BOTTOM);

		// 画面外框up
		g.drawImage(Window.frameCornerImage, -1 + detailX, detailY + 0 + 13, Graphics.LEFT | Graphics.TOP);
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
				Window.frameCornerImage.getHeight(), 4, 13 + detailX, detailY + 0 - 1, Graphics.LEFT | Graphics.TOP);
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
				Window.frameCornerImage.getHeight(), 5, 0 + detailWidth - 13 + detailX, detailY + 0 - 1,
				Graphics.RIGHT | Graphics.TOP);
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
				Window.frameCornerImage.getHeight(), 2, 0 + detailWidth + 1 + detailX, detailY + 0 + 13,
				Graphics.RIGHT | Graphics.TOP);

		// 画面角落 up
		g.drawImage(Window.alertFrameImage, detailX, detailY + 0, Graphics.LEFT | Graphics.TOP);
		g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(),
				Window.alertFrameImage.getHeight(), 2, 0 + detailWidth + detailX, detailY + 0, Graphics.RIGHT
						| Graphics.TOP);
		// 画面角落 down
		g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(),
				Window.alertFrameImage.getHeight(), 1, 0 + detailX, detailY + 0 + detailHeight, Graphics.LEFT
						| Graphics.BOTTOM);
		g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(),
				Window.alertFrameImage.getHeight(), 3, 0 + detailWidth + detailX, detailY + 0 + detailHeight,
				Graphics.RIGHT | Graphics.BOTTOM);

		// Rows stack downward from 8 pixels inside: the description, then priceField, then
		// countField; the boolean marks the focused field.
		itemText.paint(g, 8 + detailX, detailY + 8, false);
		priceField.paint(g, 8 + detailX, detailY + 8 + itemText.getItemHeight(), focusField == 0);
		// countField is null when the item has only one input.
		if (countField != null) {
			countField.paint(g, 8 + detailX, detailY + 8 + itemText.getItemHeight() + priceField.getItemHeight(),
					focusField == 1);
		}
	}

	private String buildItemText(Object item) {
		// Builds tip markup for the cell under the cursor. Tags such as [n=10], [i=3], [l] and
		// [c=...] are rendered by the rich-text classes, and TextHelper.lineBreak separates the
		// name from the details.
		StringBuffer sb = new StringBuffer();
		if (mode == 0) {
			// 名称
			Unit u = (Unit) item;
			sb.append(u.getLabel());
			if (u.getSlot() == 1) {
				sb.append(TextHelper.lineBreak);
				// Slots 1 to 3 cast the unit to Modifiers; when the flat value is 0 the rate is
				// shown with an icon instead.
				if (((Modifiers) item).getHpValue() == 0) {
					sb.append("血").append("[n=10]").append(((Modifiers) item).getHpRate()).append("[/n]").append(
							"[i=3]r/11.hf[/i]");
				} else {
					sb.append("血").append("[n=10]").append(((Modifiers) item).getHpValue()).append("[/n]");
				}
			} else if (u.getSlot() == 2) {
				sb.append(TextHelper.lineBreak);
				if (((Modifiers) item).getSpValue() == 0) {
					sb.append("精").append("[n=10]").append(((Modifiers) item).getSpRate()).append("[/n]").append(
							"[i=3]r/11.hf[/i]");
				} else {
					sb.append("精").append("[n=10]").append(((Modifiers) item).getSpValue()).append("[/n]");
				}
			} else if (u.getSlot() == 3) {
				sb.append(TextHelper.lineBreak);
				sb.append("血").append("[n=10]").append(((Modifiers) item).getHpRate()).append("[/n]").append(
						"[i=3]r/11.hf[/i]").append(",");
				sb.append("精").append("[n=10]").append(((Modifiers) item).getSpRate()).append("[/n]").append(
						"[i=3]r/11.hf[/i]");
			} else if (u.getSlot() == 6) {
				sb.append(TextHelper.lineBreak);
				sb.append(u.getCaption());
			}
			else if (u.getTitle() != null) {
				sb.append(TextHelper.lineBreak);
				sb.append(u.getTitle());
			}
		} else if (mode == 1) {
			Unit u = (Unit) item;
			if (u.getSlot() == 9) {
				sb.append(ItemText.colorizeName((PlayerStats) u));
				sb.append(TextHelper.lineBreak);
				sb.append(ItemText.describeSockets((PlayerStats) u));
			}
			else if (u.getSlot() == 6) {
				sb.append(u.getLabel());
				sb.append("[l]").append(u.getRating()).append("[/l]");
				sb.append(TextHelper.lineBreak);
				sb.append(u.getCaption());
			}
			else {
				sb.append(u.getLabel());
				if (u.getTitle() != null) {
					sb.append(TextHelper.lineBreak);
					sb.append(u.getTitle());
				}
			}
		} else if (mode == 3) {
			// 名称
			PlayerStats p = (PlayerStats) item;
			sb.append(ItemText.colorizeName(p));
			sb.append(TextHelper.lineBreak);
			sb.append(ItemText.describeSockets(p));
		} else if (mode == 4) {
			Unit u = (Unit) item;
			// 名称
			sb.append(u.getLabel());
			sb.append("[l]").append(u.getRating()).append("[/l]");
			sb.append(TextHelper.lineBreak);
			sb.append(u.getCaption());
		} else if (mode == 2) {
			CharacterRole p = (CharacterRole) item;
			sb.append(p.getLabel());
			sb.append(TextHelper.lineBreak);
			// Mode 2 shows level and armor, comma-separated, inside [l].
			sb.append(" ").append("[l]").append(p.getLevel()).append(",").append(p.getArmor()).append(",").append(
					"[/l]");
		}
		return sb.toString();
	}

	private Object currentItem() {
		// Returns null when the cursor sits on a padding cell of a partly filled last row. For
		// example, with 11 items (indexes 0 to 10), index 11 gives null.
		if (selectedIndex3 > items3.size() - 1) {
			return null;
		}
		return items3.getValue(selectedIndex3);
	}

	// 光标落在item上时
	private void refreshCursor() {
		// Padding cells skip the showTip call.
		if (selectedIndex3 > items3.size() - 1) {
			return;
		}
		// The tip anchors at the selected cell, using column = index % columns and screen row =
		// index / columns - scrollRow. For example, index 7 with 5 columns and scrollRow 1 gives
		// column 2, screen row 0.
		super.showTip(buildItemText(currentItem()), panelX2 + cellPadX + (cellWidth + cellGapX) * (selectedIndex3 % columns),
						panelY2 + cellPadY + (cellHeight + cellGapY) * (selectedIndex3 / columns - scrollRow));
	}

	// 光标不在物品上时
	public boolean isHidden() {
		if (selectedIndex3 > items3.size() - 1) {
			return true;
		}
		return false;
	}

	private void prepareEditPanel() {
		// 初始化
		maxCount = 0;
		countField = null;
		focusField = 0;

		// Each branch builds itemText and fields detailWidth - 16 wide (8-pixel margins on both
		// sides), sets the height to 16 plus the row heights, and centres the panel above the bar.
		if (this.mode == 2) {
			CharacterRole p = (CharacterRole) currentItem();
			if (subMode == 2) {
				hasCount = true;
			} else {
				hasCount = false;
			}

			// 画面宽
			detailWidth = super.getContentWidth();
			detailX = (Window.getScreenWidth() - super.getContentWidth()) / 2;

			// 描述
			StringBuffer sb = new StringBuffer();
			sb.append("[i=3]").append(p.getImagePath()).append("[/i]").append("   ");
			sb.append(p.getLabel());
			sb.append("[l]").append(p.getLevel()).append(",").append(p.getArmor()).append(",").append("[/l]");
			itemText = new RichTextBlock(sb.toString(), 1, false);

			// 单价
			priceField = new TextInputItem(priceLabel, "0", 7, 1, false, detailWidth - 16);

			// Consigning adds a buyer-ID field, which also starts at "0".
			if (subMode == 2) {
				countField = new TextInputItem(buyerLabel, "0", 7, 1, false, detailWidth - 16);
				detailHeight = 16 + itemText.getItemHeight() + priceField.getItemHeight() + countField.getItemHeight();
			} else {
				// 画面高
				detailHeight = 16 + itemText.getItemHeight() + priceField.getItemHeight();
			}

			// 画面高
			detailY = (Window.getScreenHeight() - detailHeight - Window.barHeight) / 2;
		} else if (mode == 1 || mode == 3 || mode == 4) {
			Unit u = (Unit) currentItem();
			// Slot 5 units carry a quantity: getCost() gives the amount held, and the quantity
			// field, labelled with that total, starts at 1.
			if (u.getSlot() == 5) {
				hasCount = true;
				maxCount = u.getCost();

				// 画面宽
				detailWidth = super.getContentWidth();
				detailX = (Window.getScreenWidth() - super.getContentWidth()) / 2;

				// 描述
				StringBuffer sb = new StringBuffer();
				sb.append("[i=3]").append("icon/").append(u.getTooltip()).append(".hf[/i]").append("   ");
				sb.append(u.getLabel());
				itemText = new RichTextBlock(sb.toString(), 1, false);

				// 数量
				priceField = new TextInputItem(countLabel + " [共" + maxCount + "]", "1", 7, 1, false, detailWidth - 16);

				// 单价
				countField = new TextInputItem(priceLabel, "0", 7, 1, false, detailWidth - 16);

				detailHeight = 16 + itemText.getItemHeight() + priceField.getItemHeight() + countField.getItemHeight();

				// 画面高
				detailY = (Window.getScreenHeight() - detailHeight - Window.barHeight) / 2;
			} else {
				// Other units are single items with just a price, plus a buyer field when
				// consigning.
				if (subMode == 2) {
					hasCount = true;
				} else {
					hasCount = false;
				}

				// 画面宽
				detailWidth = super.getContentWidth();
				detailX = (Window.getScreenWidth() - super.getContentWidth()) / 2;

				// 描述
				StringBuffer sb = new StringBuffer();
				sb.append("[i=3]").append("icon/").append(u.getTooltip()).append(".hf[/i]").append("   ");
				sb.append(u.getLabel());
				itemText = new RichTextBlock(sb.toString(), 1, false);

				// 单价
				priceField = new TextInputItem(priceLabel, "0", 7, 1, false, detailWidth - 16);

				if (subMode == 2) {
					// 指定人
					countField = new TextInputItem(buyerLabel, "0", 7, 1, false, detailWidth - 16);

					detailHeight = 16 + itemText.getItemHeight() + priceField.getItemHeight()
							+ countField.getItemHeight();
				} else {
					// 画面高
					detailHeight = 16 + itemText.getItemHeight() + priceField.getItemHeight();
				}

				// 画面高
				detailY = (Window.getScreenHeight() - detailHeight - Window.barHeight) / 2;
			}
		} else if (mode == 0) {
			// Here only slot 6 units lack a quantity field; every other mode 0 unit gets one.
			Unit u = (Unit) items3.getValue(selectedIndex3);
			if (u.getSlot() == 6) {
				// hasCount is false even for subMode 2, so no buyer field is created.
				hasCount = false;
				// 画面宽
				detailWidth = super.getContentWidth();
				detailX = (Window.getScreenWidth() - super.getContentWidth()) / 2;

				// 描述
				StringBuffer sb = new StringBuffer();
				sb.append("[i=3]").append("icon/").append(u.getTooltip()).append(".hf[/i]").append("   ");
				sb.append(u.getLabel());
				itemText = new RichTextBlock(sb.toString(), 1, false);

				// 单价
				priceField = new TextInputItem(priceLabel, "0", 7, 1, false, detailWidth - 16);

				detailHeight = 16 + itemText.getItemHeight() + priceField.getItemHeight();

				// 画面高
				detailY = (Window.getScreenHeight() - detailHeight - Window.barHeight) / 2;
			} else {
				hasCount = true;
				maxCount = u.getCost();

				// 画面宽
				detailWidth = super.getContentWidth();
				detailX = (Window.getScreenWidth() - super.getContentWidth()) / 2;

				// 描述
				StringBuffer sb = new StringBuffer();
				sb.append("[i=3]").append("icon/").append(u.getTooltip()).append(".hf[/i]").append("   ");
				sb.append(u.getLabel());
				itemText = new RichTextBlock(sb.toString(), 1, false);

				// 数量
				priceField = new TextInputItem(countLabel + " [共" + maxCount + "]", "1", 7, 1, false, detailWidth - 16);

				// 单价
				countField = new TextInputItem(priceLabel, "0", 7, 1, false, detailWidth - 16);
				detailHeight = 16 + itemText.getItemHeight() + priceField.getItemHeight() + countField.getItemHeight();

				// 画面高
				detailY = (Window.getScreenHeight() - detailHeight - Window.barHeight) / 2;
			}
		}
	}

	/**
	 * Confirm's dialogs pass this object as their listener, and nothing happens when they close.
	 * editing stays true, so the player can correct the fields.
	 */
	public void onDialogResult(int dialogId, int alertBoxType) {
	}

	public void onDialogEvent(int keyCode, int action, Object param) {
	}

	private void clampScroll() {
		// 回滚
		if (selectedIndex3 - (scrollRow * columns + 0) < 0) {
			scrollRow--;
		}
		// 下滚
		if (selectedIndex3 - ((scrollRow + visibleRows) * columns + 0) + 1 > 0) {
			scrollRow++;
		}
	}

	public void handlePointer(int button, int action) {
		// 编辑中
		if (editing) {
			// up down
			if (action == Canvas.UP || action == Canvas.DOWN) {
				// Focus toggles only when a second field exists; a one-field panel keeps focus on
				// priceField.
				if (hasCount) {
					focusField = (focusField == 0) ? 1 : 0;
				} else {
					focusField = 0;
				}
			}
			// 输入
			else if (action == Canvas.FIRE) {
				// FIRE goes to the focused field for text entry.
				if (focusField == 0) {
					priceField.onKey(button, action);
				} else if (focusField == 1) {
					countField.onKey(button, action);
				}
			}
			// 返回
			else if (button == Window.getSoftKeyRight()) {
				// Closes only the edit panel; typed values are discarded because prepareEditPanel
				// rebuilds the fields next time.
				editing = false;
				updateCommands();
			}
			// 确定
			else if (button == Window.getSoftKeyLeft()) {
				StringBuffer sb = new StringBuffer();
				int unitCount = 0;
				int price = 0;
				// Without consigning, the first field is the quantity and the second the price.
				// When consigning, only the first field is read, as the price, and unitCount stays
				// 0.
				if (hasCount) {
					if (subMode == 2) {
						price = MathUtil.parseInt(priceField.getText());
					} else {
						// 数量
						unitCount = MathUtil.parseInt(priceField.getText());
						price = MathUtil.parseInt(countField.getText());
					}
					if (subMode != 2) {
						// Quantity checks come first. With maxCount 5, an entry of 7 is refused, 0
						// and negatives are refused, and 1 to 5 pass.
						if (unitCount > maxCount) {
							Window.manager
									.showDialog(new DialogWindow("您没有这么多该物品", 11, this));
							return;
						} else if (unitCount == 0) {
							Window.manager
									.showDialog(new DialogWindow("数量不能为“0”", 11, this));
							return;
						} else if (unitCount < 0) {
							Window.manager.showDialog(new DialogWindow("请输入正确的出售数量",
									11, this));
							return;
						}
					}
					// Sell (1) and plain (0) still accept a zero price at this point; consign (2)
					// requires a positive one.
					if (subMode == 1) {
						if (price < 0) {
							Window.manager.showDialog(new DialogWindow("请设定您要出售的单价",
									11, this));
							return;
						}
					} else if (subMode == 0) {
						if (price < 0) {
							Window.manager.showDialog(new DialogWindow("请输入正确的出售价格",
									11, this));
							return;
						}
					} else if (subMode == 2) {
						if (price <= 0) {
							Window.manager.showDialog(new DialogWindow("请输入正确的寄售价格",
									11, this));
							return;
						}
					}

					// In a plain trade a zero price shows as a gift tag and any other price as the
					// amount required; the quantity follows the item text.
					if (subMode == 0) {
						sb.append(itemText.getText());
						// 数量
						sb.append("[[c=ffff00]").append(unitCount).append("[/c]个").append(
								"]");
						sb.append(price == 0 ? "[赠送]" : "[提取需" + "[i=3]r/y.hf[/i]" + "[n=9]" + price + "[/n]" + "]");
					}
					else {
						// A zero price is refused here for the sale summary, so selling ends up
						// needing a price above 0.
						if (price == 0) {
							Window.manager.showDialog(new DialogWindow("请设定您要出售的单价",
									11, this));
							return;
						}
						// 单价
						sb.append(" ").append("[c=ccb204]").append("出售单价：").append(
								"[/c]").append("[i=3]r/y.hf[/i]" + "[n=9]" + price + "[/n]");
						sb.append(TextHelper.lineBreak);
						// 数量
						sb.append(" ").append("[c=ccb204]").append("出售数量：").append(
								"[/c]").append("[c=ffff00]").append(unitCount)
								.append("[/c]");
						sb.append(TextHelper.lineBreak);
						// 名称
						sb.append(" ").append("[c=ccb204]").append("名称：")
								.append("[/c]").append(itemText.getText());
					}
				} else {
					// One-field panel: only a price is read, and sale summaries show a quantity of
					// 1.
					price = MathUtil.parseInt(priceField.getText());

					if (price < 0) {
						Window.manager.showDialog(new DialogWindow("请输入正确的出售价格", 11,
								this));
						return;
					}

					if (subMode == 0) {
						sb.append(itemText.getText());
						sb.append(price == 0 ? "[赠送]" : "[提取需" + "[i=3]r/y.hf[/i]" + "[n=9]" + price + "[/n]" + "银两]");
					}
					else if (subMode != 2) {
						if (price == 0) {
							Window.manager.showDialog(new DialogWindow("请设定您要出售的单价",
									11, this));
							return;
						}
						// 单价
						sb.append(" ").append("[c=ccb204]").append("出售单价：").append(
								"[/c]").append("[i=3]r/y.hf[/i]" + "[n=9]" + price + "[/n]");
						sb.append(TextHelper.lineBreak);
						// 数量
						sb.append(" ").append("[c=ccb204]").append("出售数量：").append(
								"[/c]").append("[c=ffff00]").append(1)
								.append("[/c]");
						sb.append(TextHelper.lineBreak);
						// 名称
						sb.append(" ").append("[c=ccb204]").append("名称：")
								.append("[/c]").append(itemText.getText());
					}
				}

				ItemData vi = null;
				// The plain-trade summary uses the two-argument ItemData; the others also get
				// content width + 16.
				if (subMode == 0) {
					vi = new ItemData(sb.toString(), 1);
				}
				else {
					vi = new ItemData(super.getContentWidth() + 16, sb.toString(), 1, false);
				}

				// Consigning stores the second field's text, the buyer ID, as the note.
				if (subMode == 2) {
					vi.setNote(countField.getText());
				}

				// 副将
				if (mode == 2) {
					// Deputy entries get rank 3, which the second constructor later uses to
					// exclude them; unitCount stays 0 for deputies.
					CharacterRole c = (CharacterRole) currentItem();
					vi.setIndex(c.getId());
					vi.setLabel(c.getLabel());
					vi.setCost(c.getArmor());
					vi.setLevel(unitCount);
					vi.setTitle(c.getImagePath());
					vi.setWeight(price);
					vi.setPayload(c);
					vi.setRank(3);

					// The warning does not stop the flow: the listener still receives the entry
					// and the parent panel is pushed.
					if (c.getRank() == 3 && c.getArmor() >= 40) {
						Window.manager.showDialog(new DialogWindow("交易40级以上(含40级)将才将损失副将忠诚度！",
								11, this));
					}
				}
				// 物品
				else {
					Unit u = (Unit) items3.getValue(selectedIndex3);
					vi.setIndex(u.getValue());
					vi.setLabel(u.getLabel());
					vi.setCost(u.getRating());
					vi.setLevel(unitCount);
					vi.setTitle(u.getTooltip());
					vi.setWeight(price);

					// The rank records the kind for later exclusion: slot 6 gives 5, slot 5 and
					// non-slot-6 units in mode 0 give 1, and the rest give 2.
					if (mode == 0) {
						if (u.getSlot() == 6) {
							vi.setPayload(u);
							vi.setRank(5);
						} else {
							vi.setPayload(u);
							vi.setRank(1);
						}
					} else if (mode == 1 || mode == 3 || mode == 4) {
						if (u.getSlot() == 6) {
							vi.setPayload(u);
							vi.setRank(5);
						} else if (u.getSlot() == 5) {
							vi.setPayload(u);
							vi.setRank(1);
						} else {
							vi.setPayload(u);
							vi.setRank(2);
						}

						// Modes 3 and 4 also copy the second field's text into the note.
						if (mode == 3 || mode == 4) {
							vi.setNote(countField.getText());
						}
					}
				}

				// Hands the entry to the caller before returning to the parent panel; editing is
				// cleared so reuse starts in grid mode.
				listener.accept(vi);
				// finish
				Window.manager.pushPanel(parent);
				editing = false;
				updateCommands();
			}
		} else {
			// up
			if (action == Canvas.UP) {
				// UP moves one row; from the top row it wraps to the same column in the last row
				// and shows the last page. For example, with 5 columns and 3 rows, index 2 becomes
				// -3, then 12, with scrollRow = 3 - visibleRows.
				selectedIndex3 -= columns;
				if (selectedIndex3 < 0) {
					selectedIndex3 = pageCount * columns + selectedIndex3;
					scrollRow = pageCount - visibleRows;
				} else {
					// 回滚
					clampScroll();
				}
				refreshCursor();
			}
			// down
			else if (action == Canvas.DOWN) {
				selectedIndex3 += columns;
				// DOWN past the last row wraps to the same column in row 0.
				if (selectedIndex3 > pageCount * columns - 1) {
					selectedIndex3 -= pageCount * columns;
					scrollRow = 0;
				} else {
					// 下滚
					clampScroll();
				}
				refreshCursor();
			}
			// left
			else if (action == Canvas.LEFT) {
				selectedIndex3--;
				if (selectedIndex3 < 0) {
					// LEFT from index 0 wraps to the grid's last cell, which may be a padding cell
					// beyond the last item.
					selectedIndex3 = pageCount * columns - 1;
					scrollRow = pageCount - visibleRows;
				} else {
					// 回滚
					clampScroll();
				}
				refreshCursor();
			}
			// right
			else if (action == Canvas.RIGHT) {
				selectedIndex3++;
				if (selectedIndex3 > pageCount * columns - 1) {
					// RIGHT off the last cell returns to the first; other steps run on across rows
					// and clampScroll follows them.
					selectedIndex3 = 0;
					scrollRow = 0;
				} else {
					// 下滚
					clampScroll();
				}
				refreshCursor();
			}
			// 返回
			else if (button == Window.getSoftKeyRight()) {
				// 返回
				super.handlePointer(button, action);
			}
			// 交易准备(选定物品)
			else if (action == Canvas.FIRE) {
				// FIRE on a padding cell does nothing.
				if (currentItem() == null) {
					return;
				}

				// 选定后直接返回
				if (subMode == 3) {
					// Returns the selected value as a FlagSet payload with empty text and no edit
					// panel.
					ItemData vi = new ItemData("", 1);
					FlagSet fs = (FlagSet) items3.getValue(selectedIndex3);
					vi.setPayload(fs);

					listener.accept(vi);
					// finish
					Window.manager.pushPanel(parent);
				} else {
					// 单价输入
					editing = true;
					// editing is set before updateCommands so the edit labels appear;
					// prepareEditPanel then builds the fields that the next paint draws.
					updateCommands();
					prepareEditPanel();
				}
			}
		}
	}
}
