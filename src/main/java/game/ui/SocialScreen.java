/*
 * Lists the player's contacts under four tabs, each tab index selecting one of GameScreen.caches.
 * A type 8 event with no popup open opens the service chat, opens a search form, or builds a
 * context menu for the selected entry; the chosen command arrives in onItemSelected, which acts on
 * the entry selected at that moment. Commands needing confirmation share dialog 19, and
 * pendingDelete tells onDialogResult which request to send.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.text.RichTextBlock;
import app.util.TextHelper;
import app.game.GameScreen;
import game.sprite.Actor;
import game.sprite.Walker;
import java.util.Vector;

/**
 * 社交圈界面。
 * 
 */
public class SocialScreen extends ListScreen implements ActionListener2 {
	/**
	 * These strings are both menu labels and the values matched in onItemSelected, so changing one
	 * changes both sides.
	 */
	private final String apprenticeCommand = "收他为徒";
	private final String releaseCommand = "解除";
	private final String inviteTeamCommand = "邀请入队";
	private final String pkRecordCommand= "PK记录";
	private final String deleteFriendCommand= "删除[5000两]";

	/**
	 * 社交圈界面。
	 * 
	 * @param parent
	 *            父窗口
	 */
	public SocialScreen(Window parent, int tab) {
		super(parent, "社交圈", "[k]3[/k]");
		super.setTabLabels(new String[] { "好友", "亲属", "最近联系", "仇人" });
		super.setSelectedTab(tab);
		// 内容
		super.setLayoutMode(1 | 4);
		refreshHeader();
		refreshList();
	}

	/**
	 * 显示菜单。
	 */
	private void showContextMenu(int health, String relationType, int id, int level, boolean canBeSon) {
		Vector menu = new Vector(5, 4);
		Actor item = null;
		// Tabs 0 and 1 offer team, apprentice and relation actions; tabs 2 and 3 offer profile,
		// chat, friend and mail actions, with PK record and delete only on tab 3.
		if (super.getSelectedTab() == 0 || super.getSelectedTab() == 1) {
			// 好友，亲属
			if (GameScreen.flagOn && GameScreen.groupCache.size() < 5 && Math.abs(WorldScene.getPlayer().getLevel() - level) <= 10) {
				// An invite needs flagOn, fewer than 5 group members and a level gap of at most
				// 10, so a level 30 player sees it for level 40 but not 41.
				menu.addElement(inviteTeamCommand);
			}
			if (GameScreen.isActive2() && level < WorldScene.getPlayer().getLevel() && canBeSon) {
				menu.addElement(apprenticeCommand);
			}
			menu.addElement("私聊");
			menu.addElement("发邮包");
			menu.addElement("查看资料");
			if (WorldScene.player.getSceneType() != 5) {
				menu.addElement("切磋");
			}
			if (health != 0) {
				menu.addElement("寻找");
			}
			// 根据关系类型
			item = (Actor) GameScreen.caches[super.getSelectedTab()].getValue(super.getSelectedIndex());
			// The release entry is skipped when the state masks to 10000; its label starts with
			// 解除, which onItemSelected matches with startsWith.
			if ((item.getState() & 0x2710) != 10000) {// 非配偶
				menu.addElement("解除" + relationType + "关系");
			}
		} else {
			// 最近联系，仇人
			menu.addElement("查看资料");
			menu.addElement("私聊");
			if (!GameScreen.setWisdom(id)) {
				menu.addElement("加为好友");
			}
			menu.addElement("发邮包");
			if (WorldScene.player.getSceneType() != 5) {
				menu.addElement("切磋");
			}
			if (super.getSelectedTab() == 3) {
				// 仇人列表中
				menu.addElement(pkRecordCommand);
				menu.addElement(deleteFriendCommand);
			}
		}
		super.showMenu(TextHelper.toStringArray(menu));
	}

	/**
	 * 刷新标题。
	 */
	private void refreshHeader() {
		super.setLeftLabel(null);
		// The centre key is labelled only when the current tab has entries, matching the empty
		// check in handlePointer.
		if (GameScreen.caches[super.getSelectedTab()].size() == 0) {
			super.setCenterLabel(null);
		} else {
			super.setCenterLabel("操作");
		}
		super.setRightLabel("返回");
	}

	/**
	 * 刷新列表。
	 */
	private void refreshList() {
		super.clearItems();
		Object walker = null;
		// Each row is a 1-based coloured index followed by the entry's toString, so the third
		// entry reads 3. then its text.
		for (int i = 0; i < GameScreen.caches[super.getSelectedTab()].size(); i++) {
			walker = GameScreen.caches[super.getSelectedTab()].getValue(i);

			StringBuffer text = new StringBuffer();
			
			text.append(" [c=ccb204]");
							
			
			text.append(i+1);
			
			text.append(".");
			text.append("[/c]");
			text.append(walker.toString());
			
			super.addItem(new RichTextBlock(text.toString(), 1, true));
		}
	}

	public void handlePointer(int x, int y) {
		if (y == 8 && !super.isPopupShown()) {
			if (GameScreen.caches[super.getSelectedTab()] == null || GameScreen.caches[super.getSelectedTab()].size() == 0) {
				return;
			}
			Actor contact = (Actor) GameScreen.caches[super.getSelectedTab()].getValue(super.getSelectedIndex());
			// Owner ids 1001 and 1002 are special rows: one opens chat with
			// GameScreen.customerService, the other pushes an InputForm for searching.
			if (contact.getOwnerId() == 1001) {// “客服”
				GameScreen.openChat(this, GameScreen.customerService, false);
				return;
			}
			if (contact.getOwnerId() == 1002) {// “水友”
				// 水友列表，调出搜索框
				InputForm seeker = new InputForm(this, "搜索好友 [输入昵称或ID]", 88, null, 0, 8, null);
				Window.manager.pushPanel(seeker);
				return;
			}
			int state = contact.getState();
			int gender = contact.getKind();
			int id = contact.getOwnerId();
			// The level passed on is read from getTileY, and canBeSon is true only when the
			// attribute is exactly 1.
			int level = contact.getTileY();
			boolean canBeSon = (contact.getAttribute("canBeSon") != null && contact.getAttribute("canBeSon").equals("1"));
			showContextMenu(contact.getHealth(), GameScreen.describeRelation(state, gender, true, false), id, level, canBeSon);
		}
		super.handlePointer(x, y);
		
		if (super.isPopupShown()) {
			return;
		}
		// After ListScreen handles the event, y values 2 and 5 rebuild the header and list for the
		// current tab.
		if (y == 2 || y == 5) {
			refreshHeader();
			refreshList();
		}
		if (x == Window.getSoftKeyLeft()) {
			
		}
	}

	public void onItemSelected(String command) {
		final Actor contact = (Actor) GameScreen.caches[super.getSelectedTab()].getValue(super.getSelectedIndex());
		if (command.equals("查看资料")) {
			GameScreen.showProfile(this, contact, this);
		} else if (command.equals("私聊")) {
			GameScreen.openChat(this, contact, false);
		} else if (command.equals("发邮包")) {
			GameScreen.sendMail(this, contact);
		} else if (command.equals("切磋")) {
			GameScreen.requestDuel(contact.getOwnerId(), Window.resources);
		} else if (command.equals("寻找")) {// 寻找
			// Finding uses a local Walker's position when the contact is on the current map,
			// otherwise requests a route with message 782; both paths then push the parent panel.
			if (WorldScene.player.getSceneType() == 5) {
				Window.manager.showDialog(new DialogWindow("无法在该场景使用此寻找好友功能！", 11, this));
			} else {
				Walker friend = (Walker) WorldScene.localPlayers.get(String.valueOf(contact.getOwnerId()));
				if (friend == null) {
					// 当前地图搜索
					Window.manager.showDialog(new DialogWindow("获取寻找对方路线中", 11, this));
					GameScreen.getNetwork().send(782,
							String.valueOf(contact.getOwnerId()));
				} else {
					WorldScene.startPathTo(friend.getX(), friend.getY());
				}
				Window.manager.pushPanel(parent);
			}
		} else if (command.startsWith("解除")) {
			// Resetting the flag makes confirming dialog 19 release the relation instead of
			// deleting an enemy.
			pendingDelete = 0;
			int state = contact.getState();
			int gender = contact.getKind();
			String relation = GameScreen.describeRelation(state, gender, true, false);
			Window.manager.showDialog(new DialogWindow("确认要解除" + relation + "关系么？", 19, this));
		} else if (command.equals("加为好友")) {
			GameScreen.addFriend(contact.getOwnerId(), this);
		} else if (command.equals(inviteTeamCommand)) {
			Window.manager.showDialog(new DialogWindow("已向对方发送组队邀请，等待他的回复。", 25, this));
			GameScreen.getNetwork().send(6009, String.valueOf(contact.getOwnerId()));
		} else if (command.equals(apprenticeCommand)) {
			// Contacts whose getTileY is above 50 are refused locally and nothing is sent.
			if (contact.getTileY() > 50) {
				Window.manager.showDialog(new DialogWindow("对方已经超过50级，无法收他为徒。", 25, this));
			} else {
				// 发送收徒邀请
				Window.manager.showDialog(new DialogWindow("已向对方发送收徒邀请，等待他的回复。", 25, this));
				GameScreen.getNetwork().send(756, String.valueOf(contact.getOwnerId()));
			}
		} else if (command.equals(pkRecordCommand)){
			// 查询对方PK记录
			
			RecordListScreen window =new RecordListScreen(this,null, "PK记录", 6161, null,true);
			Window.manager.pushPanel(window);
		} else if (command.equals(deleteFriendCommand)){
			// 仇人列表删除操作，需要发删除消息包1506
			
			pendingDelete = 1;
			Window.manager.showDialog(new DialogWindow("确认要删除这个仇人么？", 19, this));
		}
	}int pendingDelete = 0;
	/**
	 * Only the left soft key on dialog 19 acts; the contact is read again from the current
	 * selection, so the selection must not change while the dialog is open.
	 */
	public void onDialogResult(int dialog, int key) {
		if (dialog == 19) {
			if (key == Window.getSoftKeyLeft()) {
				if (pendingDelete == 1){// 要删除仇人
					Actor contact = (Actor) GameScreen.caches[super.getSelectedTab()].getValue(super.getSelectedIndex());
					Window.manager.showDialog(new DialogWindow("删除这个仇人中，请稍候", 0, this));
					GameScreen.getNetwork().send(1506, String.valueOf(contact.getOwnerId()));
					pendingDelete = 0;
					
				}else{// 要解除关系
				Actor contact = (Actor) GameScreen.caches[super.getSelectedTab()].getValue(super.getSelectedIndex());
				// Later checks overwrite earlier ones, so the last matching mask decides the type:
				// state 1 fails the first three and yields 4, and state 0 sends 0.
				int type = 0;
				if ((contact.getState() & 0x3e8) == 1000) {// 兄弟姐妹
					type = 1;
				}
				if ((contact.getState() & 0x64) == 100) {// 师傅
					type = 2;
				}
				if ((contact.getState() & 0xa) == 10) {// 我的徒弟
					type = 3;
				}
				if ((contact.getState() & 1) == 1) {// 我的好友
					type = 4;
				}
				String relation = GameScreen.describeRelation(contact.getState(), contact.getKind(), true, false);
				Window.manager.showDialog(new DialogWindow("解除" + relation + "关系中", 1, this));
				GameScreen.getNetwork().send(89,
						String.valueOf(type)+ "`B1!" + String.valueOf(contact.getOwnerId()));
				}
			}
		}
	}

	public void onDialogEvent(int dialog, int type, Object value) {
	}

	public void onMessage(int command, Object code) {
		// Messages 77 and 78 rebuild the header as well as the list, whereas a key release
		// rebuilds only the list.
		if (command == 77||command == 78) {
			refreshHeader();
			refreshList();
		}
	}

	public void onKeyReleased(int key) {
		refreshList();
	}
}
