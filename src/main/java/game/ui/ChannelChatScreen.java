/*
 * Shows a tabbed list of chat messages, one tab per chat channel, and lets the player post to a
 * channel or act on the sender of a selected message. Each tab label is taken from
 * GameScreen.countries at that tab's channel index. rebuildItems points the shared
 * GameScreen.soundPlayer cursor at the selected tab and then reads the current channel back from
 * it. Channel 6 shows the stored history with one chat target, channel 1 without a guild shows a
 * hint, and any other channel shows the recent messages along with a menu of actions on the
 * sender. refreshMenus must run after every rebuild so the soft-key labels match the new channel.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.model.Item;
import game.sprite.Actor;
import app.text.RichTextBlock;
import java.util.Vector;
import app.util.TextHelper;

/**
 * 频道聊天界面
 */
public class ChannelChatScreen extends ListScreen implements ActionListener2 {

	/**
	 * Built only when the player has no guild at construction time; rebuildItems adds it on
	 * channel 1 under that same condition.
	 */
	private RichTextBlock guildHintBlock; //军团频道的提示(没有军团时显示)
	/**
	 * Used with targetSub to build the message-history key for channel 6 and passed to the input
	 * form when posting there.
	 */
	private int targetId; //私聊对象的ID
	private int targetSub; //私聊对象的分区(0为本区)

	public ChannelChatScreen(Window parent, int channel, boolean tips) {
		super(parent, "频道聊天", "[k]0[/k]");
		// 设置标签页
		int[] indices = GameScreen.soundPlayer.getChannelIndices();
		int channelCount = indices.length;
		String[] tabLabels = new String[channelCount];
		for (int i = 0; i < channelCount; i++) {
			tabLabels[i] = GameScreen.countries[GameScreen.soundPlayer.getChannelIndices()[i]];
		}
		super.setAltBackground(tips);
		super.setSelectedTab(channel);
		super.setLayoutMode(1 | 4);
		super.setTabLabels(tabLabels);
		super.setRightLabel("返回");
		if (GameScreen.guild == null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("[c=00ff00]左键菜单-排行-军团排行，加入军团，争霸天下！[/c]");
			guildHintBlock = new RichTextBlock(super.getContentWidth() - 16, buffer.toString(), 1, false);
		}
		// The list is filled before the menus, because refreshMenus reads the channel that
		// rebuildItems set.
		rebuildItems();

		// 设置功能菜单
		refreshMenus();
	}

	/**
	 * Opens the screen on a private chat target; the first rebuild ran with targetId and targetSub
	 * still 0, so the list is rebuilt once the target is known.
	 */
	public ChannelChatScreen(Window parent, int channel, boolean tips, int id, int sub) {
		this(parent, channel, tips);
		targetId = id;
		targetSub = sub;
		rebuildItems();
	}

	/**
	 * 重新刷新功能菜单
	 */
	private void refreshMenus() {
		// The center "操作" label appears only when the channel has recent messages and is neither 3
		// nor 6; channel 3 also gets no left "发言" label.
		int channel = GameScreen.soundPlayer.getCurrentChannel();
		if (channel != 3 &&
		    channel != 6 &&
		    GameScreen.recentMessages[channel].size() > 0) {
			super.setCenterLabel("操作");
		} else {
			super.setCenterLabel(null);
		}
		if (channel == 3) {
			super.setLeftLabel(null);
		} else {
			super.setLeftLabel("发言");
		}
	}

	/**
	 * 重新刷新列表内容
	 */
	private void rebuildItems() {
		super.clearItems();
		// The channel is set through the cursor, so every read of getCurrentChannel in this class
		// depends on this step.
		GameScreen.soundPlayer.setCurrentState(0);
		GameScreen.soundPlayer.setCursor(super.getSelectedTab());
		if (GameScreen.soundPlayer.getCurrentChannel() == 6) {
			String key = String.valueOf(targetId);
			if (targetSub != 0 &&
			    targetSub != GameScreen.player.getServerId()) {
				// A target on another server is keyed with its server prefix, e.g. targetSub 2,
				// targetId 123, player server 1 gives "2_123"; a same-server target gives just
				// "123".
				key = targetSub + "_" + key;
			}
			Vector buffers = (Vector) GameScreen.messageHistory.get(key);
			if (buffers != null) {
				for (int i = 0; i < buffers.size(); i++) {
					Item item = (Item) buffers.elementAt(i);
					super.addItem(new RichTextBlock(super.getContentWidth() - 16, item.getDescription(), 1, true, false));
				}
			}
		} else if (GameScreen.soundPlayer.getCurrentChannel() == 1 &&
		           GameScreen.guild == null) {
			super.addItem(guildHintBlock);
		} else {
			// An empty channel returns before the sender menu is set up.
			if (GameScreen.recentMessages[GameScreen.soundPlayer.getCurrentChannel()].size() <= 0) {
				return;
			}
			for (int i = 0; i < GameScreen.recentMessages[GameScreen.soundPlayer.getCurrentChannel()].size(); i++) {
				Item item = (Item) GameScreen.recentMessages[GameScreen.soundPlayer.getCurrentChannel()].elementAt(i);
				super.addItem(new RichTextBlock(super.getContentWidth() - 16, item.getDescription(),
				                                1, true, true));
			}
			//消息发送者的操作菜单
			Vector v = new Vector(5, 4);
			v.addElement("查看资料");
			v.addElement("私聊");
			v.addElement("加为好友");
			v.addElement("发邮包");
			// The duel entry is left out in scene type 5, the same case that onItemSelected
			// rejects.
			if (WorldScene.player.getSceneType() != 5) {
				v.addElement("切磋");
			}
			showMenu(TextHelper.toStringArray(v));
		}
	}

	/**
	 * 处理按键事件
	 *
	 * @param wx 按键码
	 * @param wy 游戏动作
	 */
	public void handlePointer(int wx, int wy) {
		int channel = GameScreen.soundPlayer.getCurrentChannel();
		//没有消息或选中的消息不可操作时，确认键无效
		if (!super.isPopupShown() && wy == 8) {
			if (channel > GameScreen.recentMessages.length - 1) {
				return;
			} else if (GameScreen.recentMessages[channel].size() == 0 ||
			           getSelectedId() == 1000) {
				return;

			}
		}
		// 调用父类的处理逻辑
		super.handlePointer(wx, wy);
		if (super.isPopupShown()) {
			return;
		}
		// wy 2 or 5 switches the tab, so the list is rebuilt; wy 1 or 6 only refreshes the labels.
		if (wy == 1 || wy == 6) {
			refreshMenus();
		} else if (wy == 2 || wy == 5) {
			// 切换了标签页
			rebuildItems();
			refreshMenus();
		} else if (wx == Window.getSoftKeyLeft() || wx == 42) {
			if (channel == 3) {
				return;
			}
			// Posting needs a name, so dialog 19 offers to set one first (see onDialogResult).
			if (WorldScene.getPlayer().hasNoName()) {
				Window.manager.showDialog(new ConfirmDialog(GameScreen.customerService,
				                "您还没有名字，说话了也认不出你。马上取个名字吧？", this, 19));
				return;
			}

			if (channel == 1) {
				if (GameScreen.guild == null) {
					Window.manager.showDialog(new DialogWindow("您还没有军团，无法在军团频道发言",
					                11, this));
					return;
				} else if (!GameScreen.guild.isMember()) {
					Window.manager.showDialog(new DialogWindow("您还不是正式成员，无法在军团频道发言",
					                11, this));
					return;
				}
			}
			InputForm form = null;
			// Channel 6 posts to the private target, and every other channel posts to the channel
			// itself.
			if (channel == 6) {
				form = new InputForm(this, "您想说什么？", targetId, targetSub, GameScreen.countries[channel]);
			} else {
				form = new InputForm(this, "您想说什么？", channel, 0, GameScreen.countries[channel]);
			}
			Window.manager.pushPanel(form);
		} else if (wx == 48) {
			Window.manager.pushPanel(parent);
		} else if (wx == 35) {
			// Moves to the next tab and wraps around: with 4 tabs, tab 3 gives 4, which is past
			// the last index 3, so it becomes 0.
			int newIndex = super.getSelectedTab() + 1;
			if (newIndex > GameScreen.soundPlayer.getChannelIndices().length - 1) {
				newIndex = 0;
			}
			super.setSelectedTab(newIndex);
			rebuildItems();
			refreshMenus();
		}
	}

	private int getSelectedId() {
		int channel = GameScreen.soundPlayer.getCurrentChannel();
		// The message's count holds the sender id, which is also checked for the value 1000.
		return ((Item) GameScreen.recentMessages[channel].elementAt(super.getSelectedIndex())).getCount();
	}

	/**
	 * 对选中消息的发送者执行菜单操作
	 *
	 * @param action 选中的菜单项
	 */
	public void onItemSelected(String action) {
		int channel = GameScreen.soundPlayer.getCurrentChannel();
		Item item = (Item) GameScreen.recentMessages[channel].elementAt(super.getSelectedIndex());
		// The sender id and server (total) are turned into a cache key the same way as in
		// rebuildItems.
		String key = String.valueOf(item.getCount());
		if (item.getTotal() != 0 &&
		    item.getTotal() != GameScreen.player.getServerId()) {
			key = item.getTotal() + "_" + key;
		}
		Actor actor = (Actor) GameScreen.offlineCache.get(key);
		// A sender missing from the offline cache gets a minimal Actor built from the message's
		// id, title and server.
		if (actor == null) {
			actor = new Actor();
			actor.setOwnerId(item.getCount());
			actor.setName(item.getTitle());
			actor.setTeam(item.getTotal());
		}
		// A same-server sender whose id equals WorldScene.refreshLevel() is rejected as the
		// player.
		if ((actor.getTeam() == 0 || actor.getTeam() == GameScreen.player.getServerId()) &&
		    actor.getOwnerId() == WorldScene.refreshLevel()) {
			Window.manager.showDialog(new DialogWindow("无法对自己进行这个操作", 11, this));
			return;
		}
		if (action.equals("查看资料")) {
			GameScreen.showProfile(this, actor, this);
		} else if (action.equals("私聊")) {
			GameScreen.openChat(this, actor, true);
		} else if (action.equals("加为好友")) {
			// Adding a friend, sending mail and duelling all require the other player to be on the
			// same server.
			if (actor.getTeam() != 0 && actor.getTeam() != GameScreen.player.getServerId()) {
				Window.manager.showDialog(new DialogWindow("对方和您不再一个分区，无法进行这项操作",
				                11, this));
				return;
			}
			GameScreen.addFriend(actor.getOwnerId(), this);

		} else if (action.equals("发邮包")) {
			if (actor.getTeam() != 0 && actor.getTeam() != GameScreen.player.getServerId()) {
				Window.manager.showDialog(new DialogWindow("对方和您不再一个分区，无法进行这项操作",
				                11, this));
				return;
			}
			GameScreen.sendMail(this, actor);
		} else if (action.equals("切磋")) {
			if (WorldScene.player.getSceneType() == 5) {
				Window.manager.showDialog(new DialogWindow("活动场景无法进行这项操作",
				                11, this));
				return;
			}
			if (actor.getTeam() != 0 && actor.getTeam() != GameScreen.player.getServerId()) {
				Window.manager.showDialog(new DialogWindow("对方和您不再一个分区，无法进行这项操作",
				                11, this));
				return;
			}
			GameScreen.requestDuel(actor.getOwnerId(), Window.resources);

		}
	}

	/**
	 * 此方法用于接收并处理消息
	 *
	 * @param type 消息类型
	 * @param data 数据
	 */
	public void onMessage(int type, Object data) {
		switch (type) {
		case 70:
		case 71:
			// Messages 70 and 71 refresh the list and labels; every other message goes to the
			// parent.
			rebuildItems();
			refreshMenus();
			break;
		default:
			parent.onMessage(type, data);
			break;
		}
	}

	/**
	 * 此方法用于处理对话框选择结果
	 *
	 * @param id 对话框ID
	 * @param result 用户选择结果
	 */
	public void onDialogResult(int id, int result) {
		switch (id) {
		case 19:
			// When the player accepts the left soft key in dialog 19, the dialog closes and a form
			// opens to enter a name of 2 to 4 characters (input id 900).
			if (result == Window.getSoftKeyLeft()) {
				Window.manager.closeDialog();
				InputForm form = new InputForm(this, "输入您的名字(2-4个字)",
				                               900, null, 0,
				                               4, "2");
				Window.manager.pushPanel(form);
			}
			break;
		default:
			break;
		}
	}

	public void onDialogEvent(int id, int event, Object data) {}

	public void setOffset(int offset) {
		// Inside a FightScreen the offset is passed up to that parent instead of being applied
		// here.
		if (parent instanceof FightScreen) {
			parent.setOffset(offset);
		} else {
			super.setOffset(offset);
		}
	}

	/**
	 * 刷新列表内容
	 */
	public void onKeyReleased(int keyCode) {
		// A key release rebuilds the list but leaves the labels unchanged.
		rebuildItems();
	}
}
