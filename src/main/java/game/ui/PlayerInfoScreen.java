/*
 * Shows a tabbed profile of one Walker, with tabs for attributes, sub-units, relations,
 * personality ratings and biography. Each tab's list items and text panels are rebuilt by
 * buildContent and buildDetail, and paintSolidBar draws the top section. Data arrives
 * asynchronously: the constructor and tab switches send network requests and show a loading
 * dialog, and onMessage stores the reply on the player, rebuilds the tab, refreshes the soft-key
 * labels and closes the dialog. Key events in handlePointer switch tabs, move the sub-unit
 * selection or open per-tab action menus, whose choices are handled in onItemSelected.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.game.Callback;
import app.game.Dialog;
import app.model.GameState;
import app.model.Item;
import game.sprite.Walker;
import app.text.LabelRow;
import app.text.RankBadge;
import app.text.RichTextBlock;
import app.text.ScorePair;
import app.util.ResourceLoader;
import app.util.TextHelper;
import main.MainMidlet;

/**
 * Dialog showing a player's attributes, lieutenants, relations, personality
 * ratings and biography.
 */
public class PlayerInfoScreen extends ListScreen implements ActionListener2,
		Callback {

	/**
	 * The array order fixes the tab indices 0 to 4 that every switch on getSelectedTab uses.
	 */
	private String[] tabNames = { "属性", "副将", "关系", "个性", "生平" };

	/** Top content area height */
	private int topHeight;
	/** Selected sub-unit index on the "副将" tab */
	private int selectedIndex16;
	/** Margin */
	private int margin = 4;

	/** Dimensions for sub-unit card grid */
	private int cardWidth, cardHeight, contentWidth, cardTop;

	/** The player being inspected */
	private Walker player;

	/** Pre-built content panels */
	private ScorePair headerPanel;
	/**
	 * Both panels are built on tab 0 and only painted on that tab.
	 */
	private RankBadge statsBar;
	/**
	 * Set to null on every rebuild; paintSolidBar skips drawing the sub-unit text while it is
	 * null.
	 */
	private RichTextBlock textPanel;

	/** Whether the personality list has been requested */
	private boolean attrRequested = false;

	/** Label width for attribute rows */
	protected final int labelWidth = getScreenWidth() - 12 - 3;

	/** Whether action buttons should be available */
	private boolean canAct = true;

	/** Animation tick counter for selection blink */
	private int tick = 0;

	/**
	 * The base class is built before the body runs, so labelWidth already holds its value when
	 * buildContent first lays out tab 0.
	 */
	public PlayerInfoScreen(Window parentWindow, Walker player) {
		super(parentWindow, player.getLabel(), null);
		this.player = player;
		player.loadStanceSprite(GameScreen.skillEffects[0], true);

		buildContent();

		// Request detailed player info from the server
		Window.manager.showDialog(new DialogWindow("获取详情中", 1, this));
		// Request type 16 matches the type-16 branch of onMessage, which replaces the player and
		// closes the loading dialog shown just above.
		GameScreen.getNetwork().send(16,
				new StringBuffer().append("").append(player.getId()).append("`B1!")
						.append(player.getBonus2()).toString());

		// Actions are disabled unless the value is 0 or the local player's id
		if (player.getBonus2() != 0
				&& player.getBonus2() != GameScreen.player.getServerId()) {
			canAct = false;
		}
	}

	/**
	 * Set the bottom-bar labels based on the active tab.
	 */
	private void updateCommands() {
		// The centre action label appears only where handlePointer offers a menu: on the relations
		// tab when relation data exists, and always on the personality tab.
		if (canAct) {
			switch (super.getSelectedTab()) {
			case 0: // 属性
			case 1: // 副将
			case 4: // 生平
				super.setCenterLabel(null);
				break;
			case 2: // 关系
				if (player.getPathUnits() != null) {
					super.setCenterLabel("操作");
				} else {
					super.setCenterLabel(null);
				}
				break;
			case 3: // 个性
				super.setCenterLabel("操作");
				break;
			}
		} else {
			super.setCenterLabel(null);
		}
		// Left and right labels are set on every tab, whether or not actions are allowed.
		super.setLeftLabel("私聊");
		super.setRightLabel("返回");
	}

	/**
	 * Build content for the current tab.
	 */
	private void buildContent() {
		// Clears the previous tab's items so that each rebuild starts from an empty list instead
		// of appending to it.
		super.resetLayout();
		this.textPanel = null;
		switch (super.getSelectedTab()) {
		case 0:
			super.setLayoutMode(0x10 | 1 | 8);
			super.setTabLabels(tabNames);
			// The top section is 70 plus two margins, which is 78 pixels with the default margin
			// of 4.
			this.topHeight = 70 + this.margin * 2;
			super.layoutSection(this.topHeight, 1);
			super.setRightLabel("返回");

			// Pre-build header panels
			headerPanel = new ScorePair(
					player.getWeight(), player.getAgility(),
					player.getShield(), player.getReach(), true);
			statsBar = new RankBadge(player.getLevel(), player.getArmor());

			// Attribute list
			addItem(new LabelRow(
					"阶层",
					player.getProperty("line") == null ? "无" : player.getProperty("line"),
					this.labelWidth, false));
			addItem(new LabelRow("称号",
					player.getLabel3() == null ? "无" : player.getLabel3(),
					this.labelWidth, false));
			addItem(new LabelRow("军团",
					player.getLegionName() == null ? "无" : player.getLegionName(),
					this.labelWidth, false));
			// The house level is used directly as an index into the shared level-name table, so it
			// must lie within that array.
			addItem(new LabelRow("房产",
					GameScreen.levelNames[player.getHouseLevel()],
					this.labelWidth, false));
			addItem(new LabelRow("活力值", String.valueOf(player.getAmmo()),
					this.labelWidth, false));
			addItem(new LabelRow("已杀", String.valueOf(player.getSlot3()),
					this.labelWidth, false));
			addItem(new LabelRow("抗性",
					player.getLabel4() == null ? "无" : player.getLabel4(),
					this.labelWidth, false));
			addItem(new LabelRow("攻击",
					String.valueOf(player.getHealth()),
					this.labelWidth, false));
			addItem(new LabelRow("防御",
					String.valueOf(player.getSpeed()),
					this.labelWidth, false));
			break;
		case 1:
			super.setLayoutMode(0x10 | 1);
			super.setTabLabels(tabNames);
			// On the sub-unit tab the top section takes all remaining height and holds both the
			// card column and the detail text.
			this.topHeight = super.getRemainingHeight();
			super.layoutSection(this.topHeight, 1);
			this.cardHeight = 40;
			// Splits the height left after three 40-pixel cards into four equal gaps; for a
			// topHeight of 200, cardTop is 20 and the cards start at y 20, 80 and 140.
			this.cardTop = (this.topHeight - this.cardHeight * 3) / 4;
			this.cardWidth = 26;
			// The width left after the border, two card widths and four margins, which is the
			// inner width minus 70; an inner width of 170 gives 100.
			this.contentWidth = getInnerWidth() - 2 - this.cardWidth * 2 - this.margin * 2 - this.margin * 2;
			buildDetail();
			break;
		case 2:
			super.setLayoutMode(1 | 4);
			super.setTabLabels(tabNames);
			buildDetail();
			break;
		case 3:
			super.setLayoutMode(1 | 4);
			super.setTabLabels(tabNames);
			// The flag keeps the personality list from being requested again on later visits, even
			// when the reply is empty.
			if (!this.attrRequested && player.getQueue() == null) {
				this.attrRequested = true;
				// Request the player's personality list
				Window.manager.showDialog(new DialogWindow("获取性格列表中", 1, this));
				GameScreen.getNetwork().send(83,
						new StringBuffer().append("").append(player.getId()).toString());
			}
			buildDetail();
			break;
		case 4:
			super.setLayoutMode(1 | 8);
			super.setTabLabels(tabNames);
			// The biography is requested on every rebuild of this tab for as long as the caption
			// stays null.
			if (player.getCaption() == null) {
				// Request bio text
				Window.manager.showDialog(new DialogWindow("获取生平中", 1, this));
				GameScreen.getNetwork().send(17,
						new StringBuffer().append("").append(player.getId()).toString());
			}
			buildDetail();
			break;
		}
	}

	/**
	 * Build content for the selected sub-item.
	 */
	@SuppressWarnings("unused")
	private void buildDetail() {
		Object unused = null;
		switch (super.getSelectedTab()) {
		case 1: // 副将详情
			StringBuffer buffer = new StringBuffer();
			// Either a missing sub-unit array or an empty slot at the selected index yields the
			// placeholder text.
			if (player.getSubUnits() == null || player.getSubUnits()[this.selectedIndex16] == null) {
				buffer.append("(无)");
			} else {
				buffer.append(player.getSubUnits()[this.selectedIndex16].getLabel());
				buffer.append(TextHelper.rankTag(player.getSubUnits()[this.selectedIndex16].getRank()));
				buffer.append(new StringBuffer().append(" [l]")
						.append(player.getSubUnits()[this.selectedIndex16].getLevel()).append(",")
						.append(player.getSubUnits()[this.selectedIndex16].getArmor()).append(",[/l]").toString());
				buffer.append(TextHelper.lineBreak);
				buffer.append(player.getSubUnits()[this.selectedIndex16].getTitle());
				buffer.append(TextHelper.lineBreak);
				buffer.append(" [c=ccb204]成长率：[/c]");
				buffer.append(player.getSubUnits()[this.selectedIndex16].getScale());
				buffer.append(TextHelper.lineBreak);
				buffer.append(" [c=ccb204]气血初值：[/c]");
				buffer.append(player.getSubUnits()[this.selectedIndex16].getRange());
				buffer.append(TextHelper.lineBreak);
				buffer.append(" [c=ccb204]精力初值：[/c]");
				buffer.append(player.getSubUnits()[this.selectedIndex16].getCooldown());
				buffer.append(TextHelper.lineBreak);
				buffer.append(" [c=ccb204]攻击初值：[/c]");
				buffer.append(player.getSubUnits()[this.selectedIndex16].getAttack());
				buffer.append(TextHelper.lineBreak);
				buffer.append(" [c=ccb204]速度初值：[/c]");
				buffer.append(player.getSubUnits()[this.selectedIndex16].getHeal());
				buffer.append(TextHelper.lineBreak);
				buffer.append(" [c=ccb204]抗性：[/c]");
				buffer.append(player.getSubUnits()[this.selectedIndex16].getNickname());
			}
			// Ten pixels narrower than the detail area, so the text fits inside the bordered box
			// that paintSolidBar draws from x 62.
			this.textPanel = new RichTextBlock(this.contentWidth - 10, buffer.toString(), 1, true);
			break;
		case 2: // 关系列表
			// Until the relation data arrives, the tab stays empty.
			if (player.getPathUnits() == null) {
				return;
			}
			// Rows are added in array order, so the list's selected index maps straight to the
			// same index of getPathUnits in onItemSelected.
			for (int i = 0; i < player.getPathUnits().length; i++) {
				StringBuffer sb = new StringBuffer();
				sb.append("  ");
				sb.append(GameScreen.describeRelation(player.getPathUnits()[i].getState(),
						player.getPathUnits()[i].getKind(), false, true));
				sb.append(".");
				sb.append("[i=3]");
				sb.append(player.getPathUnits()[i].getImagePath());
				sb.append("[/i]");
				sb.append(player.getPathUnits()[i].getName());
				sb.append("[l]");
				sb.append(player.getPathUnits()[i].getTileX());
				sb.append(",");
				sb.append(player.getPathUnits()[i].getTileY());
				sb.append(",");
				sb.append("[/l]");
				super.addItem(new RichTextBlock(sb.toString(), 1, true));
			}
			break;
		case 3: // 个性列表
			if (player.getQueue() == null) {
				return;
			}
			// Each queue element is cast to Item, and rows are numbered from 1 in queue order,
			// which is the same order used to find the item for a vote.
			for (int i = 0; i < player.getQueue().size(); i++) {
				Item item = (Item)player.getQueue().elementAt(i);
				StringBuffer sb = new StringBuffer();
				sb.append("[c=ccb204]");
				sb.append(i + 1);
				sb.append(".[/c]");
				sb.append(item.toString());
				super.addItem(new RichTextBlock(sb.toString(), 1, true));
			}
			break;
		case 4: // 生平
			StringBuffer biography = new StringBuffer();
			// Both null and an empty string skip the highlighted section; each line of the stored
			// text gets a trailing separator and the block ends with a line break.
			if (player.getProperty("personalQueue") != null
					&& !player.getProperty("personalQueue").equals("")) {
				String[] lines = TextHelper.splitString(player.getProperty("personalQueue"),
						String.valueOf(TextHelper.lineBreak));
				biography.append(" [c=ffff00]");
				for (int i = 0; i < lines.length; i++) {
					biography.append(lines[i]);
					biography.append("；");
				}
				biography.append("[/c]");
				biography.append(TextHelper.lineBreak);
			}
			if (player.getCaption() != null) {
				biography.append(player.getCaption());
			} else {
				biography.append("(无相关信息)");
			}
			// Unlike tabs 1 and 2, this panel is both added as a list item and kept in textPanel,
			// which paintSolidBar also paints on tab 4.
			this.textPanel = new RichTextBlock(getScreenWidth() - 12 - 16,
					biography.toString(), 1, false);
			super.addItem(this.textPanel);
			break;
		}
	}

	public void paintSolidBar(Graphics g) {
		// The section background is tiled first, so every later drawing lands on top of it.
		ResourceLoader.drawTiled(g, 0, 0, getScreenWidth() - 6, super.getSectionHeight(), "back_r_3");
		switch (super.getSelectedTab()) {
		case 0:
			// Identity card (left part)
			super.paintRoleCardDefault(g, 6, this.margin + 2, true,
					player.getHeadId(), player.getLevel() > 10);
			// Name
			g.setColor(16776960);
			// The name and id are drawn at x 68, just to the right of the role card that starts at
			// x 6.
			g.drawString(new StringBuffer().append(player.getLabel()).append("[ID:")
					.append(player.getId()).append("]").toString(), 68, 4, 20);
			// Stats and rank
			this.headerPanel.paint(g, 68, 4 + TextHelper.fontHeight + 3, false);
			// The rank badge sits 16 pixels above the bottom of the top section, at y 62 when
			// topHeight is 78.
			this.statsBar.paint(g, 68, this.topHeight - 4 - 12, false);

			// The owner's animated frame, level icon and power number are drawn only when the
			// player has an owner; advanceFrame moves the animation on by one frame per paint.
			if (player.getOwner() != null) {
				player.getOwner().drawFrames(g, super.getScreenWidth() - 40,
						this.topHeight - 4 - 9, 0);
				player.getOwner().advanceFrame();
				g.drawImage(ResourceLoader.loadImage("r/lv.hf"), super.getScreenWidth() - 40 - 13,
						this.topHeight - 4 - 12, 20);
				super.paintNumber(g, player.getOwner().getPower2(),
						super.getScreenWidth() - 40 - 13 + 32, this.topHeight - 4 - 9, 24,
						"g");
			}
			break;
		case 1:
			// Sub-unit card list (left side)
			for (int i = 0; i < 3; i++) {
				// Card background
				ResourceLoader.drawTiled(g, this.margin + this.cardWidth / 2 + 2 + 1,
						this.cardTop + (this.cardHeight + this.cardTop) * i + 1,
						this.cardWidth, this.cardHeight, "back_g_back");
				g.setColor(11505520);
				g.drawRect(this.margin + this.cardWidth / 2 + 2,
						this.cardTop + (this.cardHeight + this.cardTop) * i,
						this.cardWidth, this.cardHeight);
				// Selected item border
				if (this.selectedIndex16 == i && this.tick % 6 > 2) {
					g.setColor(16776960);
					g.drawRect(this.margin + this.cardWidth / 2 + 2 - 1,
							this.cardTop + (this.cardHeight + this.cardTop) * i - 1,
							this.cardWidth - 1 + 2, this.cardHeight - 1 + 2);
				}
			}
			// The three card slots are always drawn, but a sprite is drawn only for the slots that
			// hold a sub-unit.
			if (player.getSubUnits() != null) {
				for (int i = 0; i < 3; i++) {
					if (player.getSubUnits()[i] != null) {
						if (player.getSubUnits()[i].isMale()) {
							GameScreen.topSign.drawFrames(g, this.margin
									+ this.cardWidth / 2 + 2 + 1 - 9,
									this.cardTop + (this.cardHeight + this.cardTop)
											* i + 0 + 1 + 17);
						}
						player.getSubUnits()[i].drawFrames(
								g,
								this.margin + this.cardWidth / 2 + 2 + this.cardWidth / 2,
								this.cardTop + (this.cardHeight + this.cardTop) * i
										+ (this.cardHeight + 0 + 1 + 37) / 2, 2);
						player.getSubUnits()[i].advanceFrame();
					}
				}
			}
			// Content background
			ResourceLoader.drawTiled(g, this.margin * 2 + 2 + this.cardWidth * 2, 0,
					getInnerWidth() - (this.margin * 2 + 2 + this.cardWidth * 2 + 2),
					this.topHeight, "back_b");
			// Content border
			g.setColor(16776960);
			// The content box starts at margin*2+2+cardWidth*2, which is 62 with the default
			// sizes, and the text inside it is inset by one more margin.
			g.drawRect(this.margin * 2 + 2 + this.cardWidth * 2, 0,
					getInnerWidth() - (this.margin * 2 + 2 + this.cardWidth * 2 + 2),
					this.topHeight);
			// The text panel is rebuilt on every tab change or selection change, so a paint can
			// happen while it is still null.
			if (this.textPanel == null) {
				return;
			}
			this.textPanel.paint(g, this.margin * 2 + 2 + this.cardWidth * 2 + this.margin,
					1, false);
			break;
		case 4:
			// Tab 4 paints the same panel that buildDetail added to the list.
			this.textPanel.paint(g, 5, 5, false);
			break;
		}
	}

	/**
	 * Draws one two-pixel tick per point in a column; values of 11 or more fill a first column of
	 * ten and put the rest in a second column 3 pixels to the right, so a value of 13 gives 10
	 * ticks on the left and 3 on the right.
	 */
	protected void drawBar(Graphics g, int x, int y, int width, int value) {
		if (value < 11) {
			g.setColor(0);
			g.fillRect(x, y, 2, width);
			g.setColor(16776960);
			for (int i = 0; i < value; i++) {
				g.drawLine(x, y + i * 2, x + 1, y + i * 2);
			}
		} else {
			g.setColor(0);
			g.fillRect(x, y, 5, width);
			g.setColor(16776960);
			for (int i = 0; i < 10; i++) {
				g.drawLine(x, y + i * 2, x + 1, y + i * 2);
			}
			for (int i = 0; i < value - 10; i++) {
				g.drawLine(x + 3, y + i * 2, x + 1 + 3, y + i * 2);
			}
		}
	}

	/**
	 * Main loop callback — increments tick for animation.
	 */
	public void setOffset(int offset) {
		// The base class is called first; the extra tick only drives the blink of the selected
		// sub-unit card.
		super.setOffset(offset);
		this.tick++;
	}

	/**
	 * Direction 8 opens the current tab's action menu before the base class handles the event;
	 * directions 2 and 5 rebuild the tab, and directions 1 and 6 cycle the sub-unit selection.
	 */
	public void handlePointer(int id, int dir) {
		// Runs only when no popup is open, so pressing 8 while a menu is shown goes straight to
		// the base class.
		if (!super.isPopupShown() && dir == 8) {
			if (!this.canAct) {
				return;
			}
			switch (super.getSelectedTab()) {
			case 0: // 属性
			case 1: // 副将
				return;
			case 2: // 关系
				if (player.getPathUnits() == null) {
					return;
				} else if (WorldScene.player.getVipLevel() == 5) {
					showMenu(new String[] { "查看资料", "私聊", "发邮包" });
					break;
				} else {
					showMenu(new String[] { "查看资料", "私聊", "发邮包", "切磋" });
					break;
				}
			case 3: // 个性
				String[] menuItems = null;
				if (player.getQueue() == null) {
					menuItems = new String[] { "新增[10金砖]" };
				} else {
					menuItems = new String[] { "赞同", "新增[10金砖]", "票数详情" };
				}
				showMenu(menuItems);
				break;
			}
		}
		// When a menu has just been opened, or the base class is still showing a popup, the return
		// below keeps the key from also moving the selection.
		super.handlePointer(id, dir);
		if (super.isPopupShown()) {
			return;
		}
		// Directions 2 and 5 mean a tab change has happened; any other direction is handled within
		// the current tab.
		if (dir != 2 && dir != 5) {
			if (dir == 1) {
				switch (super.getSelectedTab()) {
				case 1:
					// The selection wraps within the three slots: up from 0 goes to 2, and down
					// from 2 goes back to 0.
					if (this.selectedIndex16 > 0) {
						this.selectedIndex16--;
					} else {
						this.selectedIndex16 = 2;
					}
					buildDetail();
					break;
				}
			} else if (dir == 6) {
				switch (super.getSelectedTab()) {
				case 1:
					if (this.selectedIndex16 < 2) {
						this.selectedIndex16++;
					} else {
						this.selectedIndex16 = 0;
					}
					buildDetail();
					break;
				}
			} else if (id == Window.getSoftKeyLeft()) {
				GameScreen.openWalkerInfo(this, player, false);
			}
		} else {
			// Reset the selection and rebuild the page
			this.selectedIndex16 = 0;
			// The rebuild sends any network request the new tab needs, and updateCommands then
			// sets the labels for that tab.
			buildContent();
			updateCommands();
		}
	}

	@Override
	public void onDialogResult(int dialogId, int choice) {
	}

	@Override
	public void onDialogEvent(int type, int data, Object obj) {
	}

	@Override
	public void onMessage(int type, Object data) {
		// A null reply keeps the current player but still refreshes the title and layout and
		// closes the loading dialog.
		if (type == 16) {
			if (data != null) {
				// The player object itself is replaced, so every later getter reads the server's
				// copy.
				this.player = (Walker) data;
			}
			setTitle(this.player.getLabel());
			buildContent();
			updateCommands();
			Window.manager.closeDialog();
		} else if (type == 17) {
			// Bio text response
			String[] pair = (String[]) data;
			// The reply is a two-element array: the first value becomes the highlighted lines and
			// the second becomes the biography text.
			this.player.setProperty("personalQueue", pair[0]);
			this.player.setCaption(pair[1]);
			buildContent();
			updateCommands();
			Window.manager.closeDialog();
		} else if (type == 83) {
			// When no ratings exist, a message dialog is shown and the queue stays null; because
			// attrRequested is already set, the list is not asked for again.
			if (data == null) {
				Window.manager.showDialog(new DialogWindow("该玩家还没有被评价", 11, this));
				return;
			}
			this.player.setQueue((Vector) data);
			buildContent();
			updateCommands();
			// The loading dialog is closed only when the manager is not in state 11, the same
			// value used when message dialogs are shown.
			if (Window.manager.getState() != 11) {
				Window.manager.closeDialog();
			}
		}
	}

	/**
	 * Looks the entry up by index in the player's sprite array; the index must lie within that
	 * array.
	 */
	public GameState getEntry(int index) {
		return player.getSprites()[index];
	}

	/**
	 * Receives the label of the chosen menu entry and acts on the list row that is currently
	 * selected.
	 */
	public void onItemSelected(String item) {
		switch (super.getSelectedTab()) {
		case 2: // 关系列表操作
			if (item.equals("查看资料")) {
				// The selected list index is used directly as an index into getPathUnits, relying
				// on buildDetail having added one row per relation in order.
				GameScreen.showProfile(this,
						player.getPathUnits()[super.getSelectedIndex()], this);
			} else if (item.equals("私聊")) {
				GameScreen.openChat(this,
						player.getPathUnits()[super.getSelectedIndex()], false);
			} else if (item.equals("发邮包")) {
				GameScreen.sendMail(this,
						player.getPathUnits()[super.getSelectedIndex()]);
			} else if (item.equals("切磋")) {
				GameScreen.requestDuel(
						player.getPathUnits()[super.getSelectedIndex()].getOwnerId(),
						Window.resources);
			}
			break;
		case 3: // 个性列表操作
			if (item.equals("赞同")) {
				// Submit vote
				Window.manager.showDialog(new DialogWindow("提交投票中", 1, this));
				// Request type 85 carries the player id and the count of the Item in the selected
				// row.
				GameScreen.getNetwork().send(
						85,
						new StringBuffer()
								.append("")
								.append(player.getId())
								.append("`B1!")
								.append(((Item) player.getQueue().elementAt(
										super.getSelectedIndex())).getCount()).toString());
			} else if (item.equals("新增[10金砖]")) {
				openRatingDialog();
			} else if (item.equals("票数详情")) {
				String[] menuOptions = null;
				if (WorldScene.player.getVipLevel() == 5) {
					menuOptions = new String[] { "查看资料", "私聊", "发邮包" };
				} else {
					menuOptions = new String[] { "查看资料", "私聊", "发邮包", "切磋" };
				}
				// The vote list opens with request type 86 keyed by the selected item's count; it
				// gets the same actions as the relations menu, including the fewer options when
				// the VIP level is 5.
				ListScreen detailDialog = new RecordListScreen(
						this,
						null,
						"投票列表",
						86,
						String.valueOf(((Item) player.getQueue().elementAt(
								super.getSelectedIndex())).getCount()), true);
				detailDialog.showMenu(menuOptions);
				Window.manager.pushPanel(detailDialog);
			}
			break;
		}
	}

	/**
	 * Open a dialog to enter a new comment.
	 */
	private void openRatingDialog() {
		// The friend check runs before the gold check, so a non-friend sees only the friend
		// message, whatever their gold.
		if (!GameScreen.setWisdom(player.getId())) {
			Window.manager.showDialog(new DialogWindow(
					"他不是您的好友,无法对他进行评价", 11, this));
			return;
		} else if (WorldScene.getPlayer().getGold() < 10L) {
			Window.manager.showDialog(new DialogWindow(
					"您拥有的金砖数不足[i=3]r/z.hf[/i][n=9]10[/n],无法发表评价,请返回",
					11, this));
			return;
		} else {
			// The current Displayable is passed to the text-entry dialog so that it can return
			// there; the text entered reaches onInput.
			Displayable currentDisplay = Display.getDisplay(
					MainMidlet.instance).getCurrent();
			Display.getDisplay(MainMidlet.instance).setCurrent(
					new Dialog("输入您的评价", null, 6, 0, this,
							currentDisplay, false));
		}
	}

	/**
	 * Send the new comment to the server.
	 */
	public void onInput(String text) {
		// Request type 82 sends the player id and the entered text, joined by the same separator
		// as the other requests.
		Window.manager.showDialog(new DialogWindow("提交评价信息中", 1, this));
		GameScreen.getNetwork().send(
				82,
				new StringBuffer().append("").append(player.getId()).append("`B1!")
						.append(text).toString());
	}
}
