/*
 * Shows a private chat with one Actor, or a read-only list of system messages, on top of
 * ListScreen. The contact constructor builds a header of avatar, description block and text input,
 * reserves its height as a fixed section, then fills the list from GameScreen.messageHistory. The
 * system constructor lists GameScreen.recentList instead and creates no contact, header or input.
 * Sending stores the text, sends it over the network and reloads the list, and message 7300
 * reloads the list and drops matching entries from WorldScene.battleEvents.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.model.Item;
import app.text.RichTextBlock;
import app.text.TextInputItem;
import app.util.ResourceLoader;
import app.util.ResourceStore;
import app.util.TextHelper;
import app.game.GameScreen;
import game.sprite.Actor;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 私聊界面。
 */
public class ChatScreen extends ListScreen implements ActionListener2 {
	private final int marginLeft = 4 * 2;
	private final int marginTop = 4 * 2;
	private final int headerHeight = 52;
	/**
	 * Field initializers run after the ListScreen constructor returns, so getInnerWidth() is read
	 * from an already built parent; textWidth takes a further 8 pixels off each side.
	 */
	private final int screenContentWidth = getInnerWidth() - headerHeight - marginLeft;
	private final int textWidth = screenContentWidth - 2 * 8;
	private final int avatarWidth = 70;
	private final int avatarHeight = 70;
	private final int spacing = 4;
	// 聊天信息
	private RichTextBlock messageBox;
	private int messageBoxBottom;
	// 输入框
	private TextInputItem inputBox;
	// 聊天对象
	private Actor contact;
	// 是否系统消息
	private boolean systemMode;
	
	private int contentHeight4;
	
	/**
	 * 私聊界面。
	 * 
	 * @param parent
	 *            父窗口
	 * @param contact
	 *            聊天对象
	 * @param local
	 *            传给 setAltBackground 的背景开关
	 */
	public ChatScreen(Window parent, Actor contact, boolean local) {
		super(parent, "与 " + contact.getDisplayName() + " 聊天", null);
		this.contact = contact;
		this.systemMode = false;
		super.setAltBackground(local);
		// 输入框
		inputBox = new TextInputItem("我说", null, 30, 0, false,
				super.getScreenWidth() - 2 * 8 - 6, true);
		// 说话内容
		if (contact.getOwnerId() == 1001) {// 客服
			// Owner id 1001 gets a fixed greeting instead of the generated contact description.
			messageBox = new RichTextBlock(textWidth, "我是乱舞三国的客服，有什么需要帮忙的么？", 1, false);
		} else {
			messageBox = new RichTextBlock(textWidth, describeContact(contact), 1, false);
		}
		// 聊天框最下侧
		messageBoxBottom = messageBox.getItemHeight() + 8;
		// The header is at least as tall as the avatar: a 30-pixel text block gives 38, which is
		// raised to 70.
		messageBoxBottom = Math.max(messageBoxBottom, avatarHeight);

		// 内容高度
		contentHeight4 = inputBox.getItemHeight() + spacing + messageBoxBottom + 2;
		// 内容
		super.setLayoutMode(0x10 | 8);
		super.layoutSection(contentHeight4, 1);
		// 底部菜单
		if (contact.getState() == 0 && contact.getOwnerId() != 1001 && (contact.getTeam() == 0 || contact.getTeam() == GameScreen.player.getServerId())) {// 可以加为好友
			// The left key reads 操作 under the same condition that handlePointer uses to offer
			// 加为好友: state 0, not owner 1001, and team 0 or the player's own server.
			super.setLeftLabel("操作");
		} else {
			super.setLeftLabel("发送");
		}
		super.setCenterLabel("编辑");
		super.setRightLabel("返回");
		loadMessages();
	}

	/**
	 * 与系统聊天。
	 */
	public ChatScreen(Window parent) {
		super(parent, "系统消息", null);
		// contact, messageBox and inputBox stay null here; paintSolidBar returns early and
		// handlePointer checks inputBox before using it.
		this.systemMode = true;
		// 内容
		super.setLayoutMode(8);
		super.setRightLabel("返回");
		loadMessages();
	}

	/**
	 * 读取历史记录。
	 */
	private void loadMessages() {
		super.clearItems();
		if (systemMode) {
			for (int i = 0; i < GameScreen.recentList.size(); i++) {
				// 系统消息
				Item item = (Item) GameScreen.recentList.elementAt(i);
				super.addItem(new RichTextBlock(super.getScreenWidth() - 2 * 8, item.getDescription(),
						1, true, true));
			}
		} else {
			// 私聊
			String id = String.valueOf(contact.getOwnerId());
			// Same key rule as sendMessage and the backup branch of handlePointer: owner 42 on
			// team 3 while the player's server is 5 gives 3_42, and team 0 gives 42. The copies
			// must stay in step or history is written and read under different keys.
			if (contact.getTeam() != 0 && contact.getTeam() != GameScreen.player.getServerId()) {
				// 门客消息
				id = contact.getTeam() + "_" + id;
			}
			// 读取历史消息
			Vector chatCache = (Vector) GameScreen.messageHistory.get(id);
			if (chatCache != null) {
				for (int i = 0; i < chatCache.size(); i++) {
					Item item = ((Item) chatCache.elementAt(i));
					super.addItem(new RichTextBlock(super.getScreenWidth() - 2 * 8, item.getDescription(),
							1, true, false));
				}
			}
		}
	}

	/**
	 * 绘制对象简介。
	 */
	public void paintSolidBar(Graphics g) {
		if (systemMode) {
			return;
		}
		int y = 0;
		// 背景
		ResourceLoader.drawTiled(g, 0, y, getScreenWidth() - 6, super.getSectionHeight(), "back_r_3");
		y += 4;
		
		// 头像
		super.paintRoleCardDefault(g, marginLeft, y, true, contact.getAvatar(), contact.getTileX() > 10);
		// 文本
		messageBox.paint(g, marginLeft + avatarWidth - 2, marginTop, false);
		y += messageBoxBottom + 2;
		inputBox.paint(g, marginLeft, y, true);
	}

	public void setOffset(int offset) {
		super.setOffset(offset);
	}

	/**
	 * 发送消息。
	 */
	private void sendMessage() {
		if (inputBox.getText() != null && !inputBox.getText().equals("")) {
			// 存储在本地
			String id = String.valueOf(contact.getOwnerId());
			if (contact.getTeam() != 0 && contact.getTeam() != GameScreen.player.getServerId()) {
				// 门客消息
				id = contact.getTeam() + "_" + id;
			}
			// Saving before loadMessages lets the new line appear in the reloaded list; the
			// payload sent next joins title, owner id, text and team, each followed by the `B1!
			// separator.
			GameScreen.saveMessage(id, inputBox.getText());
			// 发送消息
			GameScreen.getNetwork().send(72,
					GameScreen.getTitle() + "`B1!" + contact.getOwnerId() + "`B1!" + inputBox.getText()
							+ "`B1!" + contact.getTeam() + "`B1!");
			// 加入联系人
			GameScreen.addToCache(contact);
			// 刷新消息
			loadMessages();
			// 清理编辑框
			inputBox.setText(null);
		} else {// 输入为空
			Window.manager.showDialog(new DialogWindow("输入的内容不能为空", 11, this));
		}
	}

	public void handlePointer(int key, int type) {
		// With no popup open, type 8 events go straight to the input box and skip ListScreen
		// handling; a null inputBox means the system-message screen.
		if (!super.isPopupShown() && type == 8) {
			// 文本输入框
			if (inputBox == null) {
				return;
			}
			inputBox.onKey(key, type);
			return;
		}
		super.handlePointer(key, type);
		// 文本输入框
		if (inputBox == null) {
			return;
		}
		// 弹出菜单时禁用输入操作
		if (super.isPopupShown()) {
			return;
		}

		if (key == Window.getSoftKeyLeft()) {// 发送/操作
			// When the contact can be added as a friend the left key opens a two-entry menu whose
			// choice arrives in onItemSelected; otherwise it sends at once.
			if (!systemMode && contact.getState() == 0 && contact.getOwnerId() != 1001
					&& (contact.getTeam() == 0 || contact.getTeam() == GameScreen.player.getServerId())) {// 可以加为好友
				super.showMenu(new String[] { "发送", "加为好友" });
				super.showPopup();
			} else {
				sendMessage();
			}
		} else {
			if (key == Window.getSoftKeyRight()) {// 备份
				// 是否写入本地文件（门客消息不写入）
				boolean local = true;
				// Backup joins every stored message with a line break and writes UTF-8 bytes under
				// the refreshLevel value plus the key; team-prefixed histories and empty histories
				// write nothing, and write errors are ignored.
				String id = String.valueOf(contact.getOwnerId());
				if (contact.getTeam() != 0 && contact.getTeam() != GameScreen.player.getServerId()) {
					id = contact.getTeam() + "_" + id;
					local = false;
				}
				
				Vector chatCache = (Vector) GameScreen.messageHistory.get(id);
				
				if (chatCache == null || chatCache.size() == 0) {
					return;
				}
				// 打包消息
				StringBuffer text = new StringBuffer();
				for (int i = 0; i < chatCache.size(); i++) {
					text.append(((Item) chatCache.elementAt(i)).getDescription());
					text.append(TextHelper.lineBreak);
				}
				try {
					// 保存到文件
					if (local) {
						ResourceStore.savePChat(WorldScene.refreshLevel() + "_" + id, text.toString().getBytes("UTF-8"));
					}
				} catch (Exception e) {
				}
			} else if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
				// 输入键盘
				inputBox.onKey(key, type);
			}
		}
	}

	/**
	 * 描述联系人。
	 * 
	 * @return
	 */
	public static String describeContact(Actor contact) {
		// Builds markup for the header: the yellow name, tile X and Y inside [l] tags, and the
		// title when present. Contacts from another team stop there; others get a relation line
		// and the sect name.
		StringBuffer text = new StringBuffer();
		// 名称
		text.append("[c=ffff00]");
		text.append(contact.getDisplayName());
		text.append("[/c]");
		// 坐标
		text.append("[l]");
		text.append(contact.getTileX());
		text.append(",");
		text.append(contact.getTileY());
		text.append(",");
		text.append("[/l]");
		if (contact.getTitle() != null && !contact.getTitle().equals("")) {
			text.append(" ");
			text.append(contact.getTitle());
		}
		if (contact.getTeam() != 0 && contact.getTeam() != GameScreen.player.getServerId()) {
			// 门客
			return text.toString();
		}
		// 关系
		if (contact.getState() > 0x00) {
			text.append(TextHelper.lineBreak);
			text.append("您的 ");
			text.append("[c=ffff00]");
			// Relation checks run in order and the first match wins: state 10000 masks to 10000
			// and picks the word by kind, while state 1 fails every mask until the last and reads
			// 好友.
			if ((contact.getState() & 0x2710) == 10000) {
				if (contact.getKind() == 1) {
					text.append("夫君");
				} else {
					text.append("娘子");
				}
			} else if ((contact.getState() & 0x3e8) == 1000) {
				if (contact.getKind() == 0) {
					text.append("姐妹");
				} else if (contact.getKind() == 1) {
					text.append("兄弟");
				}
			} else if ((contact.getState() & 0x64) == 100) {
				text.append("师傅");
			} else if ((contact.getState() & 0xa) == 10) {
				text.append("徒弟");
			} else if ((contact.getState() & 1) == 1) {
				text.append("好友");
			}
			text.append("[/c]");
		}
		// 门派
		if (contact.getAttribute("sectName") != null && !contact.getAttribute("sectName").equals("")) {
			text.append("，");
			text.append("所属");
			text.append(contact.getAttribute("sectName"));
		}
		return text.toString();
	}

	public void onDialogResult(int dialog, int key) {
	}

	public void onDialogEvent(int dialog, int type, Object value) {
	}

	public void onItemSelected(String command) {
		if (command.equals("发送")) {
			sendMessage();
		} else if (command.equals("加为好友")) {
			GameScreen.addFriend(contact.getOwnerId(), this);
		}
	}

	public void onMessage(int command, Object code) {
		// Notices whose second element equals 1001 in system mode, or the contact's owner id
		// otherwise, are removed; the loop runs backwards so each removal leaves the unvisited
		// lower indices in place.
		if (command == 7300) {
			loadMessages();
			// 手动刷新后清除记录
			int description = 0;
			if (systemMode) {
				// 系统消息，描述ID1001
				description = 1001;
			} else {
				// 好友消息，描述好友的OwnerId
				description = contact.getOwnerId();
			}
			// 清除消息条
			for (int i = WorldScene.battleEvents.size() - 1; i >= 0; i--) {
				int[] notice = (int[]) WorldScene.battleEvents.get(i);
				if (notice[1] == description) {
					WorldScene.battleEvents.removeAt(i);
				}
			}
		}
	}
}
