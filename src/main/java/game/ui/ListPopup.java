/*
 * Shows a two-column pick list over its parent window, then sends the chosen ids over the network.
 * Either populateByMode (modes 1 to 3, from the three-argument constructor) or setContext (list
 * types 4 to 10, chosen by the context unit's getBonus) rebuilds items as Item rows. Each row's
 * entry is a markup string and its count is the id to send. layout then sizes and centres the
 * panels. When a list type attaches child lists to rows, the second column shows the selected
 * row's children, kept in step by updateSubPanel. handlePointer moves the selection in whichever
 * column is active and switches columns. On confirm it opens a waiting dialog and sends the
 * selected counts, with confirmMode choosing between the mode-based and context-based message.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.model.GameState;
import app.model.Item;
import app.model.Unit;
import app.util.GameFormulas;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import game.sprite.Actor;
import game.sprite.CharacterRole;

public class ListPopup extends ListScreen implements ActionListener2 {
	/**
	 * Unit whose getBonus picks the list type in setContext and whose getValue becomes the second
	 * message field on confirm; it stays null on the mode constructor path, where confirmMode
	 * routes confirm away from it.
	 */
	private Unit context;
	/**
	 * List kind for populateByMode and for the confirm switch; it is read only when confirmMode is
	 * true.
	 */
	private int mode; 
	/**
	 * Used as the first argument of the network send in confirm mode.
	 */
	private int targetId; 
	/**
	 * Set true only by the three-argument constructor; it decides which send branch runs on
	 * confirm.
	 */
	private boolean confirmMode;
	/**
	 * Main column rows; each Item's count is the id sent on confirm, and each build replaces the
	 * whole Vector.
	 */
	private Vector items;
	/**
	 * Child list of the currently selected main row, refreshed by updateSubPanel; null hides the
	 * second column.
	 */
	private Vector subItems;
	/**
	 * Marks that the player's own row was placed at index 0, so confirm can treat index 0
	 * specially; it is set by the builders and cleared after a send in modes 1 and 3 and types 5
	 * and 10.
	 */
	private boolean selfIncluded;
	/**
	 * Left inset, in pixels, at which each row's entry is painted.
	 */
	private final int margin;
	private final int lineGap; 
	private final int borderSize;
	/**
	 * Height of one row in both columns, used for hit-free row placement, highlight boxes and
	 * panel sizing.
	 */
	private int rowHeight;
	private int textInset;
	private final int arrowSize;
	/**
	 * Height of a scrolling column: visibleRows rows plus 20 pixels, which hold the 8-pixel scroll
	 * bars drawn at the top and bottom.
	 */
	private int panelHeight;
	/**
	 * Number of main rows that fit on screen; it also bounds scrolling and the placement of the
	 * child column.
	 */
	private int visibleRows;
	/**
	 * X of the main column; the child column starts 6 pixels inside its right edge.
	 */
	private int panelLeft;
	private int panelTop;
	/**
	 * 0 when the main column has focus, 1 for the child column; it indexes all the two-element
	 * per-column arrays.
	 */
	private int activeColumn;
	private final int startIndex;
	private final int stepSize;
	/**
	 * The per-column arrays from here on are indexed 0 for the main column and 1 for the child
	 * column.
	 */
	private int[] itemCounts;
	private int[] visibleCounts;
	private boolean[] scrollableFlags;
	private int[] topYs;
	private int[] widths;
	private int[] heights;
	/**
	 * Height of the title bar drawn directly above the main column.
	 */
	private int titleHeight;
	private String title;
	/**
	 * Absolute index of the selected row in each column's list, not a screen row.
	 */
	private int[] selectedIndices; 
	/**
	 * Index of the first visible row in each column; selected minus offset gives the row on
	 * screen.
	 */
	private int[] scrollOffsets; 
	/**
	 * True when layout received a true flag, which the builders pass only for the list kinds that
	 * attach child lists (mode 3, types 9 and 10).
	 */
	private boolean hasSubList;
	/**
	 * True while the selected main row has a child list to show.
	 */
	private boolean subPanelVisible;

	/**
	 * Leaves the list empty; setContext has to run before painting or input, because items and all
	 * layout fields are filled there.
	 */
	public ListPopup(Window parent) {
		super(parent, null, null);
		margin = 8; 
		lineGap = 2; 
		borderSize = 1; 
		// Example: with a font height of 14 and a text offset of 2, max(16, 18) = 18, plus 4 gives
		// a row height of 22.
		rowHeight = Math.max(TextHelper.fontHeight + lineGap, 18) + (2 * Window.textOffset); 
		// Centres 16-pixel content vertically in a row; with a row height of 22 this gives an
		// inset of 3.
		textInset = (rowHeight - 16) / 2; 
		arrowSize = 8;
		startIndex = 0;
		stepSize = 1;
		// All per-column arrays hold two slots, one for each column.
		itemCounts = new int[2];
		visibleCounts = new int[2];
		scrollableFlags = new boolean[2];
		topYs = new int[2];
		widths = new int[2];
		heights = new int[2];
		titleHeight = (TextHelper.fontHeight + lineGap); 
		selectedIndices = new int[2];
		scrollOffsets = new int[2];
		// Soft-key captions; the right key is passed to ListScreen and the left key confirms.
		super.setRightLabel("返回");
		super.setLeftLabel("选择");
	}

	/**
	 * Builds the list at once from mode and marks the popup for confirm-mode sending to targetId.
	 */
	public ListPopup(Window parent, int mode, int targetId) {
		super(parent, null, null);
		margin = 8; 
		lineGap = 2; 
		borderSize = 1; 
		rowHeight = Math.max(TextHelper.fontHeight + lineGap, 18) + (2 * Window.textOffset); 
		textInset = (rowHeight - 16) / 2; 
		arrowSize = 8; 
		startIndex = 0; 
		stepSize = 1; 
		itemCounts = new int[2];
		visibleCounts = new int[2];
		scrollableFlags = new boolean[2];
		topYs = new int[2];
		widths = new int[2];
		heights = new int[2];
		titleHeight = (TextHelper.fontHeight + lineGap); 
		selectedIndices = new int[2];
		scrollOffsets = new int[2];
		// Routes the confirm key to the mode-based messages sent to targetId instead of the
		// context-based ones.
		confirmMode = true;
		this.mode = mode; 
		this.targetId = targetId; 
		populateByMode(mode); 
		super.setRightLabel("返回"); 
		super.setLeftLabel("选择");
	}

	public void paintContent(Graphics g) {
		// The parent is painted first so the popup appears over it, and the tiled "back_b" image
		// then covers the whole screen behind the panels.
		parent.paintContent(g);
		ResourceLoader.drawTiled(g, 0, 0, Window.getScreenWidth(), Window.getScreenHeight(), "back_b");

		// 绘制标题栏
		g.setFont(TextHelper.font); // 设置字体
		g.setColor(12685925); // 设置背景颜色
		// The title bar is as wide as the main column and sits directly above its top edge.
		g.fillRect(panelLeft, topYs[0] - titleHeight, widths[0], titleHeight); // 填充标题栏

		if (title != null) {
			// The title is drawn twice, dark first and light one borderSize lower, giving a
			// shadowed caption.
			g.setColor(0);
			g.drawString(title, panelLeft + 5, topYs[0] - titleHeight + 1, Graphics.LEFT | Graphics.TOP);
			g.setColor(0x00FFFFFF); 
			g.drawString(title, panelLeft + 5, topYs[0] - titleHeight + borderSize + 1, Graphics.LEFT | Graphics.TOP);
		}

		// The main column shows arrow markers only when the list has child lists; the active flag
		// decides its highlight colours.
		drawColumn(g, items, panelLeft, topYs[0], widths[0], heights[0], scrollableFlags[0], visibleCounts[0], selectedIndices[0], scrollOffsets[0], hasSubList, activeColumn == 0);

		if (hasSubList && subPanelVisible) {
			// The child column starts at panelLeft + widths[0] - 6; because layout widened
			// widths[0] by 6, it begins exactly at the main column's unwidened width (for example
			// 100 when widths[0] became 106).
			drawColumn(g, getSubItems(), panelLeft + widths[0] - 6, topYs[1], widths[1], heights[1], scrollableFlags[1], visibleCounts[1], selectedIndices[1], scrollOffsets[1], false, activeColumn == 1);
		}
		// Base ListScreen drawing, such as the soft-key captions, is done last so it stays on top.
		super.paint(g);
	}

	/**
	 * Paints one column: background, up to count rows starting at scrollOffset, a highlight for
	 * the selected row when the column has focus, optional arrows, the entries, a border and, for
	 * scrolling columns, the two scroll bars.
	 */
	private void drawColumn(Graphics g, Vector vector, int x, int y, int w, int h, boolean scrollable, int count, int selected, int scrollOffset, boolean showArrows, boolean active) {
		int top = 1;
		g.setFont(TextHelper.font);
		if (active) g.setColor(0xA05F31);
		else g.setColor(0x5B5A58);
		g.fillRect(x, y, w, h);
		// Rows of a scrolling column start 10 pixels down so they clear the top scroll bar.
		if (scrollable) top = 10;
		for (int row = 0; row < count; ++row) {
			// Only the focused column marks its selected row, so the unfocused column shows no
			// selection box.
			if (active && selected == row + scrollOffset) {
				g.setColor(0x441100);
				g.fillRect(x, y + top + row * rowHeight, w, rowHeight);
				g.setColor(0xFFFF00);
				g.drawRect(x + 1, y + top + row * rowHeight, w - 3, rowHeight - 1);
			}
			// Arrows appear only in the main column of a child-list popup and only while a child
			// panel is shown.
			if (showArrows && subPanelVisible) {
				// When the main column has focus every arrow is bright; when the child column has
				// focus only the arrow of the selected main row is bright.
				if ((activeColumn == 1 && selected == row + scrollOffset) || active) g.setColor(0xFFFF00);
				else g.setColor(0x999999);
				int cy = y + top + row * rowHeight + rowHeight / 2;
				g.fillTriangle(x + w - 10, cy - 4, x + w - 10, cy + 4, x + w - 10 + 4, cy);
			}
			((Item) vector.elementAt(row + scrollOffset)).getEntry().paint(g, x + margin, y + top + 1 + row * rowHeight, false);
		}
		// 绘制边框
		g.setColor(0);
		g.drawRect(x, y, w - 1, h - 1);
		// Non-scrolling columns stop after the border.
		if (!scrollable) return;
		if (active) g.setColor(0x3C64);
		else g.setColor(0x333333);
		g.fillRect(x + 2, y + 2, w - 4, 8);
		// The bottom bar uses panelHeight rather than h; this matches because a scrolling column's
		// height is set to panelHeight, and the child column never scrolls.
		g.fillRect(x + 2, y + panelHeight - 2 - 8, w - 4, 8);
		if (active) g.setColor(0xFFFFFF);
		else g.setColor(0x999999);
		// Up and down triangles are centred on the column in the top and bottom bars.
		g.fillTriangle(x + w / 2 - 4, y + 8, x + w / 2 - 4 + 5, y + 3, x + w / 2 - 4 + 10, y + 8);
		g.fillTriangle(x + w / 2 - 4, y + panelHeight - 8, x + w / 2 - 4 + 5, y + panelHeight - 4, x + w / 2 - 4 + 10, y + panelHeight - 8);
	}

	/**
	 * Rebuilds the list for the context unit's type and resets both selections; it returns false
	 * when no rows were produced, including for a type with no case, so the caller can skip
	 * showing the popup.
	 */
	public boolean setContext(Unit ctx) {
		context = ctx;
		int unitType = ctx.getBonus();
		activeColumn = 0;
		selectedIndices[0] = 0;
		scrollOffsets[0] = 0;
		selectedIndices[1] = 0;
		scrollOffsets[1] = 0;
		// A fresh Vector is built on every call, so rows from an earlier list never carry over.
		items = new Vector(4, 4);
		// Widest entry per column, plus 16 pixels of padding; layout adopts this array as widths.
		int[] maxWidths = new int[2];
		// This flag means "rows carry child lists" and is set true only in types 9 and 10.
		boolean scrollable = false;

		switch (unitType) {
			// One row per deputy, with count set to the deputy id; attack =
			// cumulativeCapacity(armor) and gap = attack - luck, so attack 500 with luck 320 shows
			// a gap of 180.
			case 4: {
				int i;
				scrollable = false;
				for (i = 0; i < GameScreen.deputyList.size(); i++) {
					CharacterRole character = (CharacterRole) GameScreen.deputyList.getValue(i);
					int attack = GameFormulas.cumulativeCapacity(character.getArmor());
					int gap = attack - character.getLuck();
					Item item = new Item();
					item.setCount(character.getId());
					StringBuffer buffer = new StringBuffer();
					buffer.append("[c=f8f8a8]");
					buffer.append(character.getLabel());
					buffer.append("[/c]");
					buffer.append("[l]");
					buffer.append(character.getLevel());
					buffer.append(",");
					buffer.append(character.getArmor());
					buffer.append(",");
					buffer.append("[/l]");
					buffer.append("[e]");
					buffer.append(gap);
					buffer.append(",");
					buffer.append(attack);
					buffer.append(",[/e]");
					item.setEntryByName(buffer.toString());
					maxWidths[0] = Math.max(maxWidths[0], item.getEntry().getMaxLineWidth() + 16);
					items.addElement(item);
				}
				title = "请选择：";
				break;
			}
			case 5: {
				int i;
				scrollable = false;
				// The player row is left out when the slot's stat pair is already equal: slot 1
				// checks agility against weight, slot 2 checks shield against reach, and slot 3
				// excludes only when both pairs match; with slot 2 and shield 80 = reach 80 it is
				// skipped.
				if (!(ctx.getSlot() == 1 && WorldScene.getPlayer().getAgility() == WorldScene.getPlayer().getWeight()) && !(ctx.getSlot() == 2 && WorldScene.getPlayer().getShield() == WorldScene.getPlayer().getReach()) && !(ctx.getSlot() == 3 && WorldScene.getPlayer().getAgility() == WorldScene.getPlayer().getWeight() && WorldScene.getPlayer().getShield() == WorldScene.getPlayer().getReach())) {
					selfIncluded = true;
					Item item = new Item();
					// The player row's count comes from WorldScene.refreshLevel(), the same value
					// type 7 uses to skip the player.
					item.setCount(WorldScene.refreshLevel());
					StringBuffer buffer = new StringBuffer();
					buffer.append("[c=f8f8a8]");
					buffer.append(WorldScene.getPlayer().getLabel());
					buffer.append("[/c]");
					buffer.append("[l]");
					buffer.append(WorldScene.getPlayer().getLevel());
					buffer.append(",");
					buffer.append(WorldScene.getPlayer().getArmor());
					buffer.append(",");
					buffer.append("[/l]");
					buffer.append("[p]");
					buffer.append(WorldScene.getPlayer().getAgility());
					buffer.append(",");
					buffer.append(WorldScene.getPlayer().getWeight());
					buffer.append(",");
					buffer.append(WorldScene.getPlayer().getShield());
					buffer.append(",");
					buffer.append(WorldScene.getPlayer().getReach());
					buffer.append(",[/p]");
					item.setEntryByName(buffer.toString());
					maxWidths[0] = Math.max(maxWidths[0], item.getEntry().getMaxLineWidth() + 16);
					items.addElement(item);
				}
				for (i = 0; i < GameScreen.deputyList.size(); i++) {
					CharacterRole role = (CharacterRole) GameScreen.deputyList.getValue(i);
					// Deputies are filtered by the same slot rule as the player row.
					if (!(ctx.getSlot() == 1 && role.getAgility() == role.getWeight()) && !(ctx.getSlot() == 2 && role.getShield() == role.getReach()) && !(ctx.getSlot() == 3 && role.getAgility() == role.getWeight() && role.getShield() == role.getReach())) {
						Item item = new Item();
						item.setCount(role.getId());
						StringBuffer buffer = new StringBuffer();
						buffer.append("[c=f8f8a8]");
						buffer.append(role.getLabel());
						buffer.append("[/c]");
						buffer.append("[l]");
						buffer.append(role.getLevel());
						buffer.append(",");
						buffer.append(role.getArmor());
						buffer.append(",");
						buffer.append("[/l]");
						buffer.append("[p]");
						buffer.append(role.getAgility());
						buffer.append(",");
						buffer.append(role.getWeight());
						buffer.append(",");
						buffer.append(role.getShield());
						buffer.append(",");
						buffer.append(role.getReach());
						buffer.append(",[/p]");
						item.setEntryByName(buffer.toString());
						maxWidths[0] = Math.max(maxWidths[0], item.getEntry().getMaxLineWidth() + 16);
						items.addElement(item);
					}
				}
				title = "请选择：";
				break;
			}
			// Lists actors from caches[1] and then caches[0], skipping owner ids 1001 and 1002;
			// each row's count is the actor's owner id, and its entry shows the image, the name,
			// the tile coordinates, a fixed tag and the screen x.
			case 6: {
				int i;
				scrollable = false;
				for (i = 0; i < GameScreen.caches[1].size(); i++) {
					Actor actor = (Actor) GameScreen.caches[1].getValue(i);
					if (actor.getOwnerId() == 1001 || actor.getOwnerId() == 1002) continue;
					Item item = new Item();
					item.setCount(actor.getOwnerId());
					StringBuffer buffer = new StringBuffer();
					buffer.append(new StringBuffer().append("[i=3]").append(actor.getImagePath()).append("[/i]").toString());
					buffer.append("[c=ffff00]");
					buffer.append(actor.getDisplayName());
					buffer.append("[/c]");
					buffer.append("[l]");
					buffer.append(new StringBuffer().append(actor.getTileX()).append(",").append(actor.getTileY()).append(",").toString());
					buffer.append("[/l]");
					buffer.append("[c=f8f8a8]");
					buffer.append("友好");
					buffer.append("[/c]");
					buffer.append(actor.getScreenX());
					item.setEntryByName(buffer.toString());
					maxWidths[0] = Math.max(maxWidths[0], item.getEntry().getMaxLineWidth() + 16);
					items.addElement(item);
				}
				for (i = 0; i < GameScreen.caches[0].size(); i++) {
					Actor actor = (Actor) GameScreen.caches[0].getValue(i);
					if (actor.getOwnerId() == 1001 || actor.getOwnerId() == 1002) continue;
					Item item = new Item();
					item.setCount(actor.getOwnerId());
					StringBuffer buffer = new StringBuffer();
					buffer.append(new StringBuffer().append("[i=3]").append(actor.getImagePath()).append("[/i]").toString());
					buffer.append("[c=ffff00]");
					buffer.append(actor.getDisplayName());
					buffer.append("[/c]");
					buffer.append("[l]");
					buffer.append(new StringBuffer().append(actor.getTileX()).append(",").append(actor.getTileY()).append(",").toString());
					buffer.append("[/l]");
					buffer.append("[c=f8f8a8]");
					buffer.append("友好");
					buffer.append("[/c]");
					buffer.append(actor.getScreenX());
					item.setEntryByName(buffer.toString());
					maxWidths[0] = Math.max(maxWidths[0], item.getEntry().getMaxLineWidth() + 16);
					items.addElement(item);
				}
				title = "请选择：";
				break;
			}
			case 7: {
				int i;
				scrollable = false;
				// Local players except the one whose id equals WorldScene.refreshLevel(); each
				// count is the player id.
				for (i = 0; i < WorldScene.localPlayers.size(); i++) {
					game.sprite.Unit unitSprite = (game.sprite.Unit) WorldScene.localPlayers.getValue(i);
					if (unitSprite.getId() == WorldScene.refreshLevel()) continue;
					Item item = new Item();
					item.setCount(unitSprite.getId());
					StringBuffer buffer = new StringBuffer();
					buffer.append("[c=f8f8a8]");
					buffer.append(unitSprite.getLabel());
					buffer.append("[/c]");
					buffer.append("[l]");
					buffer.append(unitSprite.getLevel());
					buffer.append(",");
					buffer.append(unitSprite.getArmor());
					buffer.append(",");
					buffer.append("[/l]");
					item.setEntryByName(buffer.toString());
					maxWidths[0] = Math.max(maxWidths[0], item.getEntry().getMaxLineWidth() + 16);
					items.addElement(item);
				}
				title = "请选择：";
				break;
			}
			// One row per player GameState, with count set to the state's level; a nonzero score
			// switches the label to the numerals table, so lives must then be at least 1 and
			// within the table (lives 3 reads numerals[2]).
			case 8: {
				int i;
				scrollable = false;
				if (WorldScene.getPlayer().getSprites() != null) {
					for (i = 0; i < WorldScene.getPlayer().getSprites().length; i++) {
						GameState state = WorldScene.getPlayer().getSprites()[i];
						Item item = new Item();
						item.setCount(state.getLevel());
						StringBuffer buffer = new StringBuffer();
						buffer.append("[c=f8f8a8]");
						if (state.getScore() == 0) {
							buffer.append(state.getLives());
							buffer.append("级");
						} else {
							buffer.append("化境");
							buffer.append(GameScreen.numerals[state.getLives() - 1]);
							buffer.append("级");
						}
						buffer.append(state.getTitle());
						buffer.append("[/c]");
						buffer.append(" [n]");
						buffer.append(state.getSpeed());
						buffer.append("[/n]");
						item.setEntryByName(buffer.toString());
						maxWidths[0] = Math.max(maxWidths[0], item.getEntry().getMaxLineWidth() + 16);
						items.addElement(item);
					}
				}
				title = "请选择：";
				break;
			}
			// Only deputies with a non-empty sprite array get a row, and each row carries its
			// sprites as a child list via setList; the child widths go into maxWidths[1].
			case 9: {
				int i;
				scrollable = true;
				for (i = 0; i < GameScreen.deputyList.size(); ++i) {
					CharacterRole role = (CharacterRole) GameScreen.deputyList.getValue(i);
					if (role.getSprites() == null || role.getSprites().length <= 0) continue;
					Item item = new Item();
					item.setCount(role.getId());
					StringBuffer buffer = new StringBuffer();
					buffer.append("[c=f8f8a8]");
					buffer.append(role.getLabel());
					buffer.append("[/c]");
					buffer.append("[l]");
					buffer.append(role.getLevel());
					buffer.append(",");
					buffer.append(role.getArmor());
					buffer.append(",");
					buffer.append("[/l]");
					item.setEntryByName(buffer.toString());
					maxWidths[0] = Math.max(maxWidths[0], item.getEntry().getMaxLineWidth() + 16);
					Vector subVector = new Vector(4, 4);
					for (int j = 0; j < role.getSprites().length; ++j) {
						Item subItem = new Item();
						subItem.setCount(role.getSprites()[j].getLevel());
						StringBuffer subBuffer = new StringBuffer();
						subBuffer.append("[c=f8f8a8]");
						if (role.getSprites()[j].getScore() == 0) {
							subBuffer.append(role.getSprites()[j].getLives());
							subBuffer.append("级");
						} else {
							subBuffer.append("化境");
							subBuffer.append(GameScreen.numerals[role.getSprites()[j].getLives() - 1]);
							subBuffer.append("级");
						}
						subBuffer.append(role.getSprites()[j].getTitle());
						subBuffer.append("[/c]");
						subBuffer.append(" [n]");
						subBuffer.append(role.getSprites()[j].getSpeed());
						subBuffer.append("[/n]");
						subItem.setEntryByName(subBuffer.toString());
						maxWidths[1] = Math.max(maxWidths[1], subItem.getEntry().getMaxLineWidth() + 16);
						subVector.addElement(subItem);
					}
					item.setList(subVector);
					items.addElement(item);
				}
				title = "请选择：";
				break;
			}
			// Like type 9, but the player's own row comes first when the player has sprites, and
			// it is flagged through selfIncluded.
			case 10: {
				int i;
				scrollable = true;
				if (WorldScene.getPlayer().getSprites() != null && WorldScene.getPlayer().getSprites().length > 0) {
					selfIncluded = true;
					Item item = new Item();
					item.setCount(WorldScene.refreshLevel());
					StringBuffer buffer = new StringBuffer();
					buffer.append("[c=f8f8a8]");
					buffer.append(WorldScene.getPlayer().getLabel());
					buffer.append("[/c]");
					buffer.append("[l]");
					buffer.append(WorldScene.getPlayer().getLevel());
					buffer.append(",");
					buffer.append(WorldScene.getPlayer().getArmor());
					buffer.append(",");
					buffer.append("[/l]");
					item.setEntryByName(buffer.toString());
					maxWidths[0] = Math.max(maxWidths[0], item.getEntry().getMaxLineWidth() + 16);
					Vector subVector = new Vector(4, 4);
					for (i = 0; i < WorldScene.getPlayer().getSprites().length; ++i) {
						Item subItem = new Item();
						subItem.setCount(WorldScene.getPlayer().getSprites()[i].getLevel());
						StringBuffer subBuffer = new StringBuffer();
						subBuffer.append("[c=f8f8a8]");
						if (WorldScene.getPlayer().getSprites()[i].getScore() == 0) {
							subBuffer.append(WorldScene.getPlayer().getSprites()[i].getLives());
							subBuffer.append("级");
						} else {
							subBuffer.append("化境");
							subBuffer.append(GameScreen.numerals[WorldScene.getPlayer().getSprites()[i].getLives() - 1]);
							subBuffer.append("级");
						}
						subBuffer.append(WorldScene.getPlayer().getSprites()[i].getTitle());
						subBuffer.append("[/c]");
						subBuffer.append(" [n]");
						subBuffer.append(WorldScene.getPlayer().getSprites()[i].getSpeed());
						subBuffer.append("[/n]");
						subItem.setEntryByName(subBuffer.toString());
						maxWidths[1] = Math.max(maxWidths[1], subItem.getEntry().getMaxLineWidth() + 16);
						subVector.addElement(subItem);
					}
					item.setList(subVector);
					items.addElement(item);
				}
				for (i = 0; i < GameScreen.deputyList.size(); ++i) {
					CharacterRole role = (CharacterRole) GameScreen.deputyList.getValue(i);
					if (role.getSprites() == null || role.getSprites().length <= 0) continue;
					Item item = new Item();
					item.setCount(role.getId());
					StringBuffer buffer = new StringBuffer();
					buffer.append("[c=f8f8a8]");
					buffer.append(role.getLabel());
					buffer.append("[/c]");
					buffer.append("[l]");
					buffer.append(role.getLevel());
					buffer.append(",");
					buffer.append(role.getArmor());
					buffer.append(",");
					buffer.append("[/l]");
					item.setEntryByName(buffer.toString());
					maxWidths[0] = Math.max(maxWidths[0], item.getEntry().getMaxLineWidth() + 16);
					Vector subVector = new Vector(4, 4);
					for (int j = 0; j < role.getSprites().length; ++j) {
						Item subItem = new Item();
						subItem.setCount(role.getSprites()[j].getLevel());
						StringBuffer subBuffer = new StringBuffer();
						subBuffer.append("[c=f8f8a8]");
						if (role.getSprites()[j].getScore() == 0) {
							subBuffer.append(role.getSprites()[j].getLives());
							subBuffer.append("级");
						} else {
							subBuffer.append("化境");
							subBuffer.append(GameScreen.numerals[role.getSprites()[j].getLives() - 1]);
							subBuffer.append("级");
						}
						subBuffer.append(role.getSprites()[j].getTitle());
						subBuffer.append("[/c]");
						subBuffer.append(" [n]");
						subBuffer.append(role.getSprites()[j].getSpeed());
						subBuffer.append("[/n]");
						subItem.setEntryByName(subBuffer.toString());
						maxWidths[1] = Math.max(maxWidths[1], subItem.getEntry().getMaxLineWidth() + 16);
						subVector.addElement(subItem);
					}
					item.setList(subVector);
					items.addElement(item);
				}
				title = "请选择：";
				break;
			}
		}
		// The builders leave items empty when nothing qualifies; returning false here skips
		// layout, which would otherwise size panels for zero rows.
		if (items == null || items.size() == 0) {
			return false;
		}
		layout(maxWidths, scrollable);
		return true;
	}

	// 根据模式填充列表
	public boolean populateByMode(int mode) {
		// Mode-based counterpart of setContext for modes 1 to 3: it resets both selections,
		// rebuilds items and returns false for an empty list or an unhandled mode.
		int i;
		boolean scrollable = false;
		activeColumn = 0;
		selectedIndices[0] = 0;
		scrollOffsets[0] = 0;
		selectedIndices[1] = 0;
		scrollOffsets[1] = 0;
		items = new Vector(4, 4);
		int[] maxWidths = new int[2]; // 存储每列的最大宽度

		switch (mode) {
			case 1: { // 模式1
				scrollable = false;
				// The player row is always first in mode 1 with a count of refreshLevel(),
				// followed by every deputy unfiltered.
				selfIncluded = true;
				Item item = new Item();
				item.setCount(WorldScene.refreshLevel());
				StringBuffer buffer = new StringBuffer();
				buffer.append("[c=f8f8a8]");
				buffer.append(WorldScene.getPlayer().getLabel());
				buffer.append("[/c]");
				buffer.append("[l]");
				buffer.append(new StringBuffer().append(WorldScene.getPlayer().getLevel()).append(",").append(WorldScene.getPlayer().getArmor()).append(",").toString());
				buffer.append("[/l]");
				item.setEntryByName(buffer.toString());
				maxWidths[0] = Math.max(maxWidths[0], item.getEntry().getMaxLineWidth() + 16);
				items.addElement(item);

				for (i = 0; i < GameScreen.deputyList.size(); ++i) {
					CharacterRole role = (CharacterRole) GameScreen.deputyList.getValue(i);
					Item subItem = new Item();
					subItem.setCount(role.getId());
					StringBuffer subBuffer = new StringBuffer();
					subBuffer.append("[c=f8f8a8]");
					subBuffer.append(role.getLabel());
					subBuffer.append("[/c]");
					subBuffer.append("[l]");
					subBuffer.append(new StringBuffer().append(role.getLevel()).append(",").append(role.getArmor()).append(",").toString());
					subBuffer.append("[/l]");
					subItem.setEntryByName(subBuffer.toString());
					maxWidths[0] = Math.max(maxWidths[0], subItem.getEntry().getMaxLineWidth() + 16);
					items.addElement(subItem);
				}
				title = "请选择："; 
				break;
			}
			case 2: { // 模式2
				scrollable = false;
				// One row per deputy, with count set to the deputy id and the entry showing label,
				// level and armor.
				for (i = 0; i < GameScreen.deputyList.size(); i++) {
					CharacterRole role = (CharacterRole) GameScreen.deputyList.getValue(i);
					int attack = GameFormulas.cumulativeCapacity(role.getArmor());
					int gap = attack - role.getLuck();
					Item item = new Item();
					item.setCount(role.getId());
					StringBuffer buffer = new StringBuffer();
					buffer.append("[c=f8f8a8]");
					buffer.append(role.getLabel());
					buffer.append("[/c]");
					buffer.append("[l]");
					buffer.append(new StringBuffer().append(role.getLevel()).append(",").append(role.getArmor()).append(",").toString());
					buffer.append("[/l]");
					item.setEntryByName(buffer.toString());
					maxWidths[0] = Math.max(maxWidths[0], item.getEntry().getMaxLineWidth() + 16);
					items.addElement(item);
				}
				title = "请选择："; 
				break;
			}
			case 3: { 
				scrollable = true;
				Vector subVector;
				// Like type 10, but child labels always use the lives-plus-level form without
				// checking the score.
				if (WorldScene.getPlayer().getSprites() != null && WorldScene.getPlayer().getSprites().length > 0) {
					selfIncluded = true;
					Item item = new Item();
					item.setCount(WorldScene.refreshLevel());
					StringBuffer buffer = new StringBuffer();
					buffer.append("[c=f8f8a8]");
					buffer.append(WorldScene.getPlayer().getLabel());
					buffer.append("[/c]");
					buffer.append("[l]");
					buffer.append(new StringBuffer().append(WorldScene.getPlayer().getLevel()).append(",").append(WorldScene.getPlayer().getArmor()).append(",").toString());
					buffer.append("[/l]");
					item.setEntryByName(buffer.toString());
					maxWidths[0] = Math.max(maxWidths[0], item.getEntry().getMaxLineWidth() + 16);
					subVector = new Vector(4, 4);
					for (int j = 0; j < WorldScene.getPlayer().getSprites().length; ++j) {
						Item subItem = new Item();
						subItem.setCount(WorldScene.getPlayer().getSprites()[j].getLevel());
						StringBuffer subBuffer = new StringBuffer();
						subBuffer.append("[c=f8f8a8]");
						subBuffer.append(WorldScene.getPlayer().getSprites()[j].getLives());
						subBuffer.append("级");
						subBuffer.append(WorldScene.getPlayer().getSprites()[j].getTitle());
						subBuffer.append("[/c]");
						subBuffer.append(" [n]");
						subBuffer.append(WorldScene.getPlayer().getSprites()[j].getSpeed());
						subBuffer.append("[/n]");
						subItem.setEntryByName(subBuffer.toString());
						maxWidths[1] = Math.max(maxWidths[1], subItem.getEntry().getMaxLineWidth() + 16);
						subVector.addElement(subItem);
					}
					item.setList(subVector);
					items.addElement(item);
				}
				for (i = 0; i < GameScreen.deputyList.size(); ++i) {
					CharacterRole role = (CharacterRole) GameScreen.deputyList.getValue(i);
					if (role.getSprites() == null || role.getSprites().length <= 0) continue;
					Item item = new Item();
					item.setCount(role.getId());
					StringBuffer buffer = new StringBuffer();
					buffer.append("[c=f8f8a8]");
					buffer.append(role.getLabel());
					buffer.append("[/c]");
					buffer.append("[l]");
					buffer.append(new StringBuffer().append(role.getLevel()).append(",").append(role.getArmor()).append(",").toString());
					buffer.append("[/l]");
					item.setEntryByName(buffer.toString());
					maxWidths[0] = Math.max(maxWidths[0], item.getEntry().getMaxLineWidth() + 16);
					subVector = new Vector(4, 4);
					for (int j = 0; j < role.getSprites().length; ++j) {
						Item subItem = new Item();
						subItem.setCount(role.getSprites()[j].getLevel());
						StringBuffer subBuffer = new StringBuffer();
						subBuffer.append("[c=f8f8a8]");
						subBuffer.append(role.getSprites()[j].getLives());
						subBuffer.append("级");
						subBuffer.append(role.getSprites()[j].getTitle());
						subBuffer.append("[/c]");
						subBuffer.append(" [n]");
						subBuffer.append(role.getSprites()[j].getSpeed());
						subBuffer.append("[/n]");
						subItem.setEntryByName(subBuffer.toString());
						maxWidths[1] = Math.max(maxWidths[1], subItem.getEntry().getMaxLineWidth() + 16);
						subVector.addElement(subItem);
					}
					item.setList(subVector);
					items.addElement(item);
				}
				title = "请选择："; 
				break;
			}
		}
		if (items == null || items.size() == 0) {
			return false;
		}
		layout(maxWidths, scrollable);
		return true;
	}

	/**
	 * Returns the child list of the selected main row; it is null for rows that never received
	 * setList.
	 */
	private Vector getSubItems() {
		return ((Item) items.elementAt(selectedIndices[0])).getList();
	}

	/**
	 * Drops the main list, after which populateByMode or setContext must run again before painting
	 * or input.
	 */
	private void clearPopupItems() {
		items = null;
	}

	/**
	 * Computes the scroll window and panel positions from the screen size. For example, a
	 * 320-pixel screen with a bar of 30, a title of 16 and a row height of 22 gives visibleRows =
	 * 254 / 22 = 11, panelHeight = 262 and panelTop = (320 - 30 - 16 - 262) / 2 = 6.
	 */
	private void layout(int[] maxWidths, boolean scrollable) { 
		hasSubList = scrollable;
		itemCounts[0] = items.size();
		visibleRows = (Window.getScreenHeight() - Window.barHeight - titleHeight - 20) / rowHeight;
		panelHeight = visibleRows * rowHeight + 20;
		panelTop = (Window.getScreenHeight() - Window.barHeight - titleHeight - panelHeight) / 2;
		// The builder's maxWidths array becomes the widths field itself, so later changes to
		// widths[0] change that array.
		widths = maxWidths;

		// Too many rows to fit makes the main column a fixed-height scroll panel.
		if (itemCounts[0] > visibleRows) {
			scrollableFlags[0] = true;
			visibleCounts[0] = visibleRows;
			topYs[0] = panelTop;
			heights[0] = panelHeight;
		} else {
			scrollableFlags[0] = false;
			visibleCounts[0] = itemCounts[0];
			// A short list is centred on the height above the bar; for example 4 rows of 22 give a
			// height of 90 and a top of (320 - 30 - 88) / 2 = 101.
			topYs[0] = (Window.getScreenHeight() - Window.barHeight - itemCounts[0] * rowHeight) / 2;
			heights[0] = itemCounts[0] * rowHeight + 2;
		}

		if (scrollable) {
			// Both columns are centred together using their unwidened widths; the 6 added to the
			// main column afterwards is the overlap where the child column starts.
			panelLeft = (Window.getScreenWidth() - widths[0] - widths[1]) / 2;
			widths[0] += 6;
			// Shows the child list of the initially selected row.
			updateSubPanel();
		} else {
			panelLeft = (Window.getScreenWidth() - widths[0]) / 2;
		}
	}

	// 按主列当前选中项重建子列表，并使其与选中行对齐
	private void updateSubPanel() {
		// The child column never scrolls and is sized to its list. Its top lines up with the
		// selected main row's screen position; when its rows would run past the last visible row,
		// it is pulled up so its bottom meets it.
		subItems = getSubItems();
		if (subItems != null) {
			itemCounts[1] = subItems.size();
			scrollableFlags[1] = false;
			visibleCounts[1] = itemCounts[1];
			heights[1] = itemCounts[1] * rowHeight + 2;
			int rowOnScreen = selectedIndices[0] - scrollOffsets[0];
			int rowsBelow = visibleRows - rowOnScreen;
			// Example: with 11 visible rows, the selection on screen row 8 and 5 children, only 3
			// rows remain below, so the top becomes topYs[0] + 6 * 22 = topYs[0] + 132.
			if (visibleCounts[1] > rowsBelow) {
				topYs[1] = topYs[0] + (visibleRows - visibleCounts[1]) * rowHeight;
			} else {
				topYs[1] = topYs[0] + rowOnScreen * rowHeight;
			}
			subPanelVisible = true;
		} else {
			subPanelVisible = false;
		}
	}

	/**
	 * Action 1 moves up and action 6 moves down, both wrapping, in the focused column. Action 2
	 * returns focus to the main column and action 5 moves it to the child column. The right soft
	 * key goes to ListScreen, and the left soft key or action 8 confirms.
	 */
	public void handlePointer(int keyCode, int action) {
		if (action == 1) {
			if (selectedIndices[activeColumn] > 0) {
				// When the selection is on the first visible row, the view scrolls up one row
				// first so the new selection stays visible.
				if (selectedIndices[activeColumn] == scrollOffsets[activeColumn]) {
					scrollOffsets[activeColumn]--;
				}
				selectedIndices[activeColumn]--;
			} else {
				// Wrapping up goes to the last row; a scrolling column shifts so that row is at
				// the bottom, for example offset 4 for 15 rows with 11 visible.
				selectedIndices[activeColumn] = itemCounts[activeColumn] - 1;
				if (scrollableFlags[activeColumn]) {
					scrollOffsets[activeColumn] = itemCounts[activeColumn] - visibleRows;
				}
			}
			// Moving in the main column changes which child list applies, so the child panel is
			// rebuilt and realigned.
			if (hasSubList && activeColumn == 0) {
				updateSubPanel();
			}
			return;

		} else if (action == 6) {
			if (selectedIndices[activeColumn] < itemCounts[activeColumn] - 1) {
				// When the selection is on the last visible row, the view scrolls down one row
				// before advancing.
				if (selectedIndices[activeColumn] == scrollOffsets[activeColumn] + visibleRows - 1) {
					scrollOffsets[activeColumn]++;
				}
				selectedIndices[activeColumn]++;
			} else {
				// Wrapping down returns to the first row and resets the scroll.
				selectedIndices[activeColumn] = 0;
				scrollOffsets[activeColumn] = 0;
			}
			if (hasSubList && activeColumn == 0) {
				updateSubPanel();
			}
			return;

		} else if (action == 2) {
			// Returning focus to the main column resets the child selection, so entering the child
			// column again starts at its first row.
			activeColumn = 0;
			selectedIndices[1] = 0;
			scrollOffsets[1] = 0;
			return;

		} else if (action == 5) {
			if (subPanelVisible) {
				activeColumn = 1;
			}
			return;

		} else if (keyCode == Window.getSoftKeyRight()) {
			super.handlePointer(keyCode, action); 
			return;

		} else if (keyCode == Window.getSoftKeyLeft() || action == 8) {
			// In child-list popups, confirming from the main column only moves focus into the
			// child column; a send happens only from the child column.
			if (hasSubList && activeColumn == 0) {
				if (subPanelVisible) {
					activeColumn = 1;
				}
				return;
			}

			// 请求参数以 "`B1!" 分隔
			if (confirmMode) {
				// The parent is pushed back and a waiting dialog with this popup as listener is
				// shown before the request is sent.
				Window.manager.pushPanel(parent);
				Window.manager.showDialog(new DialogWindow("正在获取结果中", 1, this));
				switch (mode) {
					case 1: { 
						// The player row at index 0 sends 0 as its id and any other row sends its
						// count; a deputy with count 57 sends "57`B1!0".
						if (selfIncluded && selectedIndices[0] == 0) {
							GameScreen.getNetwork().send(targetId, "0`B1!0");
						} else {
							GameScreen.getNetwork().send(targetId, new StringBuffer().append(String.valueOf(((Item) items.elementAt(selectedIndices[0])).getCount())).append("`B1!").append("0").toString());
						}
						selfIncluded = false;
						break;
					}
					case 2: 
						GameScreen.getNetwork().send(targetId, new StringBuffer().append(String.valueOf(((Item) items.elementAt(selectedIndices[0])).getCount())).append("`B1!").append("0").toString());
						break;
					case 3: { 
						// Mode 3 is reached only with focus in the child column, so
						// selectedIndices[1] indexes the selected row's child list.
						Item sub = ((Item) ((Item) items.elementAt(selectedIndices[0])).getList().elementAt(selectedIndices[1]));
						if (selfIncluded && selectedIndices[0] == 0) {
							GameScreen.getNetwork().send(targetId, new StringBuffer().append("0`B1!").append(sub.getCount()).toString());
						} else {
							GameScreen.getNetwork().send(targetId, new StringBuffer().append(String.valueOf(((Item) items.elementAt(selectedIndices[0])).getCount())).append("`B1!").append(sub.getCount()).toString());
						}
						selfIncluded = false;
						break;
					}
				}
			} else {
				// Context messages go to a fixed target and start with the list type and the
				// context unit's value, followed by the selected ids.
				int unitType = context.getBonus();
				Window.manager.pushPanel(parent);
				Window.manager.showDialog(new DialogWindow("正在使用中", 1, this));
				switch (unitType) {
					case 4: 
					case 6: 
					case 7: 
					case 8: 
						// Three fields, for example type 7, value 12 and row count 57 give
						// "7`B1!12`B1!57".
						GameScreen.getNetwork().send(321, new StringBuffer().append(String.valueOf(unitType)).append("`B1!").append(context.getValue()).append("`B1!").append(((Item) items.elementAt(selectedIndices[0])).getCount()).toString());
						break;
					case 5: 
						// Four fields: the player row puts its count third and 0 fourth, while
						// other rows put 0 third and their count fourth, so the field position
						// tells the two apart.
						if (selfIncluded && selectedIndices[0] == 0) {
							GameScreen.getNetwork().send(321, new StringBuffer().append(String.valueOf(unitType)).append("`B1!").append(context.getValue()).append("`B1!").append(((Item) items.elementAt(selectedIndices[0])).getCount()).append("`B1!").append("0").toString());
						} else {
							GameScreen.getNetwork().send(321, new StringBuffer().append(String.valueOf(unitType)).append("`B1!").append(context.getValue()).append("`B1!").append("0").append("`B1!").append(((Item) items.elementAt(selectedIndices[0])).getCount()).toString());
						}
						selfIncluded = false;
						break;
					case 9: { 
						Item main = (Item) items.elementAt(selectedIndices[0]);
						// Sends the main row's count and the selected child's count.
						GameScreen.getNetwork().send(321, new StringBuffer().append(String.valueOf(unitType)).append("`B1!").append(context.getValue()).append("`B1!").append(main.getCount()).append("`B1!").append(((Item) main.getList().elementAt(selectedIndices[1])).getCount()).toString());
						break;
					}
					case 10: { 
						Item main = (Item) items.elementAt(selectedIndices[0]);
						Item sub = ((Item) main.getList().elementAt(selectedIndices[1]));
						// Six fields: the player row fills the first id pair and zeros the second,
						// while a deputy row zeros the first pair and fills the second.
						if (selfIncluded && selectedIndices[0] == 0) {
							GameScreen.getNetwork().send(321, new StringBuffer().append(String.valueOf(unitType)).append("`B1!").append(context.getValue()).append("`B1!").append(main.getCount()).append("`B1!").append(sub.getCount()).append("`B1!").append("0").append("`B1!").append("0").toString());
						} else {
							GameScreen.getNetwork().send(321, new StringBuffer().append(String.valueOf(unitType)).append("`B1!").append(context.getValue()).append("`B1!").append("0").append("`B1!").append("0").append("`B1!").append(main.getCount()).append("`B1!").append(sub.getCount()).toString());
						}
						selfIncluded = false;
						break;
					}
				}
			}
		}
		
	}

	/**
	 * Callback from the waiting dialogs this popup opens on confirm; no work is done for either
	 * event here.
	 */
	public void onDialogEvent(int type, int value, Object data) {
		
	}

	public void onDialogResult(int type, int value) {
		
	}
}
