/*
 * Shows a tabbed, optionally paged list of server-supplied entries whose fetching, soft keys,
 * pointer actions and context menus all depend on one numeric request type. Each tab keeps its own
 * entry Vector, page number and banner text in arrays indexed by the selected tab. The constructor
 * or a tab or page change calls requestPage, which shows a waiting dialog and sends the request;
 * the reply arrives in onMessage, which stores the Vector and rebuilds the numbered rows.
 * Selecting a row runs a type-specific action, either directly in handlePointer or through a menu
 * whose chosen label reaches onItemSelected.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.model.Item;
import app.model.ItemDetail;
import app.model.Packet;
import app.model.Settings;
import game.sprite.Actor;
import app.text.RichTextBlock;
import app.util.ResourceLoader;
import app.util.TextHelper;

public class ItemListScreen extends ListScreen implements ActionListener2
{

	/**
	 * tabLabels fixes the number of tabs and the size of every per-tab array, and index is the tab
	 * first shown. requestType is both the code sent to the network and the key for most later
	 * behaviour. hasPages turns on paging keys and the hint.
	 */
	public ItemListScreen(Window menu, String hint, String title, String[] tabLabels, int index, int requestType, boolean hasPages)
	{
		super(menu, title, hint);
		this.setTabLabels(tabLabels);
		this.setSelectedTab(index);
		this.requestType = requestType;
		this.paged = hasPages;
		what = "获取"+title+"中，请稍候";
		this.setHintVisible(hasPages);
		
		// The arrays must exist before updateSoftKeys and requestPage run below, since both index
		// them by the selected tab. A null itemLists slot means that tab has never had a reply.
		itemLists = new Vector[tabLabels.length];
		pageNumbers = new int[tabLabels.length];
		bannerTexts = new RichTextBlock[tabLabels.length];
		
		// Type 180 gets layout mode 21 plus a two-part section one font height and two text
		// offsets tall, which paintSolidBar fills. Type 890 gets mode 9 and every other type gets
		// mode 5.
		if (requestType == 180)
		{
			this.setLayoutMode(21);
			this.layoutSection((TextHelper.fontHeight + Window.textOffset + Window.textOffset), 2);
		}
		else
		{ 
		    if(requestType==890)
		        this.setLayoutMode(9);
		     else 
		     this.setLayoutMode(5);
		}
		
		updateSoftKeys();
		requestPage();
	}

	/**
	 * Always sets the right label, then sets the center and left labels from the request type and
	 * from whether the current tab holds at least one entry.
	 */
	private void updateSoftKeys()
	{
		this.setRightLabel("返回");
	

		// A tab with no reply yet or an empty reply only clears the center label; the left label
		// keeps whatever it had before.
		if (itemLists[this.getSelectedTab()] == null || itemLists[this.getSelectedTab()].size() == 0)
		{
			this.setCenterLabel(null);
		
		}
		else
		{
			if (this.requestType == 520)
			{
				this.setCenterLabel("详情");
			}
			else if (this.requestType == 6171 || this.requestType == 106171)
			{
				if (this.getSelectedTab() == 0)
				{
					this.setLeftLabel(null);
					this.setCenterLabel("攻击");
				}
				else
				{
					this.setLeftLabel(null);
					this.setCenterLabel(null);
				}
			
			}
			else if (this.requestType == 567)
			{

				if (itemLists[this.getSelectedTab()] != null && itemLists[this.getSelectedTab()].size() != 0)
				{
					this.setCenterLabel("详情");
				}
				else
				{
					this.setCenterLabel(null);
				}

				// Only tab 0 of type 567 can show the left label, and only when its list is
				// non-empty; tab 1 clears it and any other tab leaves it unchanged.
				if (this.getSelectedTab() == 0)
				{
					if (itemLists[0] != null && itemLists[0].size() != 0)
					{
						this.setLeftLabel("撤单");
					}
					else
					{
						this.setLeftLabel(null);
					}
				}
				else if (this.getSelectedTab() == 1)
				{
					this.setLeftLabel(null);
				}

			}
			else
			{
				if (itemLists[this.getSelectedTab()] != null && itemLists[this.getSelectedTab()].size() != 0)
				{
					// Types 923 and 924 leave the center label as it was instead of setting it.
					if (this.requestType != 924 && this.requestType != 923)
					{
						this.setCenterLabel("操作");
					}
				}
				else
				{
					this.setCenterLabel(null);
				}
				
			}
		}

	}

	/**
	 * Clears the rows, then builds a payload whose optional first field is a tab selector. Types
	 * 6176, 890 and 812 send the zero-based tab, while 923, 924, 180, 182, 183 and 520 send it
	 * one-based, so tab 1 of type 180 sends "2".
	 */
	private void requestPage()
	{
		this.clearItems();
		StringBuffer data = new StringBuffer();
		if (requestType == 6176 || requestType == 890 || requestType == 812)
		{
			data.append(String.valueOf(this.getSelectedTab()));
		}
		else if (requestType == 923 || requestType == 924 || requestType == 180 || requestType == 182 || requestType == 183 || requestType == 520)
		{
			data.append(String.valueOf(this.getSelectedTab() + 1));
		}
		else if (requestType == 106176)
		{
			// Requires a Packet cached under key "75"; without one, getSide would be called on
			// null. With side 1, tab 1 sends 1 and tab 2 sends 2; with side 2, tab 1 sends 2 and
			// tab 2 sends 1. Tab 0 sends 0.
			Packet status = (Packet) GameScreen.fameCache.get(String.valueOf(75));
			if (this.getSelectedTab() == 1)
			{
				data.append(status.getSide());
			}
			else if (this.getSelectedTab() == 2)
			{
				data.append(status.getSide() == 1 ? 2 : 1);
			}
			else
			{
				data.append(this.getSelectedTab());
			}
		}
		
		// paging parameter: key 10 followed by the current page number
		if (this.paged)
		{
			// The separator is added only after an existing field. Type 890 on tab 1, page 3 sends
			// "1`B1!10`B1!3", and an unprefixed paged type on page 0 sends "10`B1!0".
			if (data.length() > 0)
			{
				data.append("`B1!");
			}
			data.append(10);
			data.append("`B1!");
			data.append(this.pageNumbers[this.getSelectedTab()]);
		}
			
		// Keeps the payload from ever being empty.
		if (data.length() == 0)
		{
			data.append("0");
		}
		
		// The waiting dialog opens before the send; onMessage closes it when the reply arrives.
		Window.manager.showDialog(new DialogWindow(what, 1, this, "a_n"));
		GameScreen.getNetwork().send(this.requestType, data.toString());
	}

	private void setItems(Vector items)
	{
		this.itemLists[this.getSelectedTab()] = items;
		this.rebuildItemList();
	}

	/**
	 * Numbers each row as page times 10 plus 1 plus its index, so page 2, index 3 reads 24. It
	 * assumes the current tab's Vector is non-null, which setItems and the onMessage paths
	 * guarantee.
	 */
	private void rebuildItemList()
	{
		this.clearItems();
		Object previous = null;
		for (int i = 0; i < this.itemLists[this.getSelectedTab()].size(); i++)
		{
			Object action = this.itemLists[this.getSelectedTab()].elementAt(i);
			StringBuffer text = new StringBuffer();
			text.append(" [c=ccb204]");
			text.append(this.pageNumbers[this.getSelectedTab()] * 10 + 1 + i);
			text.append(".");
			text.append("[/c]");
			text.append(action.toString());

			this.addItem(new RichTextBlock(text.toString(), 1, true));
		}
	}

	/**
	 * Tiles the bar background, then draws the current tab's banner if one has arrived. Each paint
	 * of a banner wider than the bar shifts it 2 pixels left. With a 200-pixel line and a
	 * 100-pixel bar, the offset resets once offset times 2 exceeds 150, that is at offset 76.
	 */
	public void paintSolidBar(Graphics g)
	{
		
	    ResourceLoader.drawTiled(g, 0, 0, this.getContentWidth() - 6, this.getSectionHeight(), "back_r_3");

		if (this.bannerTexts[this.getSelectedTab()] == null)
		{
			return;
		}
		int bannerWidth = this.getContentWidth() - 6;

		if (this.bannerTexts[this.getSelectedTab()].getMaxLineWidth() > bannerWidth)
		{
			this.scrollOffset6++;

			if (this.scrollOffset6 * 2 > this.bannerTexts[this.getSelectedTab()].getMaxLineWidth() - (bannerWidth >> 1))
			{
				this.scrollOffset6 = 0;
			}
		}

		this.bannerTexts[this.getSelectedTab()].paint(g, 8 - (this.scrollOffset6 * 2), 1, false);
	}

	/**
	 * Runs the current request type's row action on state 8 when no popup is open, then the base
	 * handler, paging keys, left-key cancel and tab-change reloads.
	 */
	public void handlePointer(int keys, int state)
	{
	
		if (!isPopupShown() && state == 8)
		{
			// With nothing loaded or an empty list this returns before the base handler, so that
			// state-8 event has no other effect.
			if (itemLists[this.getSelectedTab()] == null || itemLists[this.getSelectedTab()].size() == 0)
			{
				return;
			}

			if (this.requestType == 520)
			{
				Item item = (Item) itemLists[this.getSelectedTab()].elementAt(this.getSelectedIndex());
				// Sets the item's total to 1 and rebuilds the rows before pushing the detail
				// screen, which gets the item's count as its parameter.
				item.setTotal(1);
				this.rebuildItemList();
				MessageScreen cScreen = new MessageScreen(this, item.getTitle(), 521, String.valueOf(item.getCount()), false);
				Window.manager.pushPanel(cScreen);
				return;
			}
			else if (this.requestType == 6171 || this.requestType == 106171)
			{
				Actor partner2 = ((Actor) itemLists[this.getSelectedTab()].elementAt(this.getSelectedIndex()));
				Window.manager.showDialog(new DialogWindow("发送战斗请求中", 1, this));
				// Sends 6172 with the row owner's id and returns without calling the base handler.
				GameScreen.getNetwork().send(6172, String.valueOf(partner2.getOwnerId()));

				return;
			}
			else if (this.requestType == 567)
			{
				if (itemLists[this.getSelectedTab()] == null || itemLists[this.getSelectedTab()].size() == 0)
				{
					return;
				}

				Item item = (Item) itemLists[this.getSelectedTab()].elementAt(this.getSelectedIndex());

				if (item.getName() == null)
				{
					Window.manager.showDialog(new DialogWindow("无成交记录", 11, this));
				}
				else
				{
					Window.manager.showDialog(new DialogWindow(item.getName(), 11, this));
				}
				return;
			}
			else if (this.requestType == 6066)
			{
				// The menu branches do not return, so the base handler and the checks after it
				// still run for this event.
				if (this.getSelectedTab() == 1)
				{
					this.showMenu(new String[] { "查看资料", "私聊", "发邮包", "加为好友" });
				}
			}
			else if (requestType == 890)
			{
				if (this.getSelectedTab() == 0)
				{
					this.showMenu(new String[] { "摊位详情", "关键词搜索", "和摊主私聊", "摊主成交记录", "摊主资料", "顶起我的摊位"});
				}
				else
				{
					this.showMenu(new String[] { "购买","关键词搜索", "和摊主私聊", "摊主成交记录", "摊主资料" });
				}

			}
			else if (this.requestType == 812)
			{
				if (this.getSelectedTab() == 0)
				{
					this.showMenu(new String[] { "查看", "回复", "新邮包", "删除", "查看资料","加为好友" });
				}
				else if (this.getSelectedTab() == 1)
				{
					this.showMenu(new String[] { "查看", "新邮包", "删除", "查看资料","加为好友" });
				}
			}
		}

		super.handlePointer(keys, state);

		if (this.isPopupShown())
		{
			return;
		}

		if (this.paged)
		{
			// Keys 118 and 55 go to the next page and 114 and 49 to the previous one. Paging back
			// stops at page 0, but paging forward has no limit here.
			if (keys == 118 || keys == 55)
			{
				this.pageNumbers[this.getSelectedTab()]++;
				this.requestPage();
			}
			else if (keys == 114 || keys == 49)
			{
				if (this.pageNumbers[this.getSelectedTab()] == 0)
				{
					return;
				}

				this.pageNumbers[this.getSelectedTab()]--;
				this.requestPage();
			}
		}

		if (this.requestType == 567 && keys == Window.getSoftKeyLeft())
		{
			if (itemLists[this.getSelectedTab()] == null || itemLists[this.getSelectedTab()].size() == 0)
			{
				return;
			}

			if (this.getSelectedTab() == 0)
			{
				// Dialog id 19 is the confirmation that onDialogResult acts on when the left soft
				// key is pressed.
				Window.manager.showDialog(new DialogWindow("是否要撤销这个订单？", 19, this));
				return;
			}
		}

		// The request type follows the tab, so later requests from tab 1 go out as 693 and from
		// tab 0 as 692.
		if (this.requestType == 692 || this.requestType == 693)
		{
			if (this.getSelectedTab() == 0)
			{
				this.requestType = 692;
			}
			else if (this.getSelectedTab() == 1)
			{
				this.requestType = 693;
			}
		}

		if (state == 1 || state == 6)
		{
			this.marqueeOffset = 0;
		}
		else if (state == 2 || state == 5)
		{
			// States 2 and 5 reset both scroll offsets. They fetch the tab if it was never loaded,
			// otherwise they rebuild from its stored Vector, and then refresh the soft keys.
			this.marqueeOffset = 0;
			this.scrollOffset6 = 0;
			if (this.itemLists[this.getSelectedTab()] == null)
			{
				this.requestPage();
			}
			else
			{
				this.rebuildItemList();
			}

			this.updateSoftKeys();

			// The first scroll flag is false only on page 0.
			if (this.pageNumbers[this.getSelectedTab()] == 0)
			{
				this.setScrollState(false, true, false);
			}
			else
			{
				this.setScrollState(true, true, false);
			}
		}
	}

	/**
	 * Acts only on dialog 19 answered with the left soft key. Type 567 reads from tab 0, the only
	 * tab where the cancel option is offered, and sends the item's total and count joined by the
	 * separator; type 890 sends 873 with "0".
	 */
	public void onDialogResult(int dialogId, int result)
	{
		if (dialogId == 19 && result == Window.getSoftKeyLeft())
		{
			if (requestType == 567)
			{
				Item item = (Item) this.itemLists[0].elementAt(this.getSelectedIndex());
				Window.manager.showDialog(new DialogWindow("提交撤销中", 1, this));
				GameScreen.getNetwork().send(563,  String.valueOf(item.getTotal()) + "`B1!" + item.getCount());
			}
			else if (requestType == 890)
			{
				Window.manager.showDialog(new DialogWindow("提交顶起请求中", 1, this));
				GameScreen.getNetwork().send(873,"0");
			}
		}
	}
	
	

	/**
	 * Dialog events need no handling on this screen.
	 */
	public void onDialogEvent(int dialogId, int effect, Object others)
	{
		
		
	}

	public void onMessage(int requestType, Object data)
	{
		
		
		// These reply types carry one Vector for the current tab. A null reply stores an empty
		// Vector, so the tab counts as loaded and is not fetched again on the next tab switch.
		if (requestType == 520 || requestType == 870 || requestType == 890 || requestType == 692 || requestType == 693
				|| requestType == 6176 || requestType == 106176
				|| requestType == 6171 || requestType == 106171
				|| requestType == 923 || requestType == 924
				|| requestType == 1801 || requestType == 182 || requestType == 183 || requestType == 181
				|| requestType == 6066
				|| requestType == 801 || requestType == 802)
		{
			if (data == null)
			{
				this.setItems(new Vector());
				this.updateSoftKeys();
				
				Window.manager.showDialog(new DialogWindow("无对应的信息", 11, this));
				return;
			}

			this.setItems((Vector) data);
			this.updateSoftKeys();

			// The waiting dialog is closed unless the manager is in state 11, so a message dialog
			// that is already up stays open.
			if (Window.manager.getState() != 11)
			{
				Window.manager.closeDialog();
			}
		}
		else if (requestType == 873)
		{
			// Replacing the array makes every tab count as unloaded, so each one is fetched again
			// when next shown, and the current tab is fetched now.
			this.itemLists = new Vector[this.getTabCount()];
			this.requestPage();
			Window.manager.showDialog(new DialogWindow((String) data, 11, this));
		}
		else if (requestType == 1800)
		{
			if (data == null)
			{
				Window.manager.closeDialog();
				return;
			}
			// Stores the banner for the tab that is current when the reply arrives; paintSolidBar
			// scrolls it.
			this.bannerTexts[this.getSelectedTab()] = new RichTextBlock((String) data, 1, false);
			Window.manager.closeDialog();
		}
		else if (requestType == 5651)
		{
			// Replies 5651, 5652 and 565 are passed to the parent window unchanged.
			parent.onMessage(5651, data);
		}
		else if (requestType == 5652)
		{
			parent.onMessage(5652, data);
		}
		else if (requestType == 565)
		{
			parent.onMessage(565, data);
		}
		else if (requestType == 567)
		{
			// Type 567 delivers every tab's Vector at once and replaces the whole array. Its
			// length must cover the selected tab or the rebuild will index past it.
			Vector[] list = (Vector[]) data;
			this.itemLists = list;
			this.rebuildItemList();
			this.updateSoftKeys();
			if (Window.manager.getState() != 11)
			{
				Window.manager.closeDialog();
			}
		}
		else if (requestType == 803)
		{
			// Reply 803 follows the delete sent from onItemSelected and reloads the current page.
			this.requestPage();
		}
	}

	/**
	 * Dispatches a chosen menu label by request type. Each branch casts the selected row to the
	 * element class that its replies hold.
	 */
	public void onItemSelected(String label)
	{
		if (requestType == 692 || requestType == 693 || requestType == 6176 || requestType == 106176 || requestType == 180 || requestType == 183 || requestType == 6066)
		{
			Actor outfitPlayer = (Actor) this.itemLists[this.getSelectedTab()].elementAt(this.getSelectedIndex());

			if (label.equals("详细战绩"))
			{
				if (this.requestType == 6176)
				{
					String[] menu = null;
					// At VIP level 5 the record screen's menu omits its fourth option.
					if (WorldScene.player.getVipLevel() == 5)
					{
						menu = new String[] { "查看资料", "私聊", "发邮包" };
					}
					else
					{
						menu = new String[] { "查看资料", "私聊", "发邮包", "切磋" };
					}

					ListScreen list = new RecordListScreen(this, null, "详细战绩", 6178, String.valueOf(outfitPlayer.getOwnerId()), true);
					list.showMenu(menu);
					Window.manager.pushPanel(list);
					return;
				}
				else if (this.requestType == 106176)
				{
					String[] menu = { "查看资料", "私聊" };
					// The payload joins the row's team and owner id with the separator.
					ListScreen list = new RecordListScreen(this, null, "详细战绩", 106178, String.valueOf(outfitPlayer.getTeam()) + "`B1!" + String.valueOf(outfitPlayer.getOwnerId()), true);
					list.showMenu(menu);
					Window.manager.pushPanel(list);
					return;
				}

			}

			// When the row owner's id equals WorldScene.refreshLevel(), a message dialog is shown
			// and none of the label actions below run.
			if (outfitPlayer.getOwnerId() == WorldScene.refreshLevel())
			{
				Window.manager.showDialog(new DialogWindow("无法对自己进行这个操作", 11, this));
			}
			else
			{
				if (label.equals("查看资料")) 
				{ 
					GameScreen.showProfile(this, outfitPlayer, this);
				}
				else if (label.equals("私聊"))
				{
					GameScreen.openChat(this, outfitPlayer, false);
				}
				else if (label.equals("发邮包"))
				{
					GameScreen.sendMail(this, outfitPlayer);
				}
				else if (label.equals("切磋"))
				{
					GameScreen.requestDuel(outfitPlayer.getOwnerId(), Window.resources);
				}
				else if (label.equals("加为好友"))
				{
					GameScreen.addFriend(outfitPlayer.getOwnerId(), this);
				}
				else if (label.equals("攻击"))
				{
					Window.manager.showDialog(new DialogWindow("已向对方发起攻击.", 1, this));
					GameScreen.getNetwork().send(6061, String.valueOf(outfitPlayer.getOwnerId()));
				}
			}
		}
		else if (requestType == 182)
		{
			Settings guid = (Settings) this.itemLists[this.getSelectedTab()].elementAt(this.getSelectedIndex());
			if (label.equals("加入"))
			{
				if (GameScreen.guild == null)
				{
					// A player below level 10 is refused: level 9 shows the dialog, and level 10
					// goes on to send 200.
					if (WorldScene.getPlayer().getLevel() < 10)
					{
						Window.manager.showDialog(new DialogWindow("您的等级未满10级,无法加入军团!", 11, this));
						return;
					}
					Window.manager.showDialog(new DialogWindow("提交申请中", 1, this));
					GameScreen.getNetwork().send(200, String.valueOf(guid.getId()));
				}
				else if (GameScreen.guild.isMember())
				{
					Window.manager.showDialog(new DialogWindow("您已经是" + GameScreen.guild.getName() + "的成员了", 11, this));
				}
				else
				{
					Window.manager.showDialog(new DialogWindow("您已经申请加入" + GameScreen.guild.getName() + "，无法再申请加入其他军团.", 11, this));
				}
			}
			else if (label.equals("军团资料"))
			{
				// The player's own guild opens from the cached object with flag true. Any other
				// guild sends 211 and pushes the screen with flag false straight away, before the
				// reply arrives.
				if ((GameScreen.guild != null) && (guid.getId() == GameScreen.guild.getId()))
				{
					LegionScreen screen = new LegionScreen(this, GameScreen.guild, true);
					Window.manager.pushPanel(screen);
				}
				else
				{
					Window.manager.showDialog(new DialogWindow("获取军团资料中", 1, this));
					GameScreen.getNetwork().send(211, String.valueOf(guid.getId()));
					LegionScreen cScreen = new LegionScreen(this, guid, false);
					Window.manager.pushPanel(cScreen);
				}
			}
			else if (label.equals("军团历史"))
			{
				MessageScreen s4 = new MessageScreen(this, "军团历史", 196, String.valueOf(guid.getId()), true);
				Window.manager.pushPanel(s4);
			}
		}
		else if (requestType == 812)
		{
			ItemDetail mail = (ItemDetail) this.itemLists[this.getSelectedTab()].elementAt(this.getSelectedIndex());
			if (label.equals("查看"))
			{
				// The flag passed is true only for tab 0.
				MailDetailScreen cScreen = new MailDetailScreen(this, mail, this.getSelectedTab() == 0);
				Window.manager.pushPanel(cScreen);
			}
			else if (label.equals("回复"))
			{
				MailCompose s2 = new MailCompose(this, mail.getSenderId(), mail.getSender());
				Window.manager.pushPanel(s2);
			}
			else if (label.equals("新邮包"))
			{
				MailCompose s2 = new MailCompose(this);
				Window.manager.pushPanel(s2);
			}
			else if (label.equals("删除"))
			{
				Window.manager.showDialog(new DialogWindow("删除邮件中", 1, this));
				// The 803 reply later triggers requestPage, so the list refreshes after deletion.
				GameScreen.getNetwork().send(803, String.valueOf(mail.getId()));
			}
			else if (label.equals("查看资料"))
			{
				// The profile is built from a fresh Actor holding only the sender's id and name.
				Actor outfitPlayer = new Actor();
				outfitPlayer.setOwnerId(mail.getSenderId());
				outfitPlayer.setName(mail.getSender());
				GameScreen.showProfile(this, outfitPlayer, this);
			}
			else if (label.equals("加为好友"))
			{
				GameScreen.addFriend(mail.getSenderId(), this);
			}
		}
		else if (requestType == 890)
		{
			if (this.getSelectedTab() == 0)
			{
				// On tab 0 the rows are Actors; on other tabs they are Items whose count is used
				// as the stall owner's id in every request and comparison.
				Actor partner1 = ((Actor) itemLists[this.getSelectedTab()].elementAt(this.getSelectedIndex()));
				if (label.equals("摊位详情"))
				{
					Window.manager.showDialog(new DialogWindow("获取玩家摊位信息中", 1, this));

					GameScreen.getNetwork().send(871, String.valueOf(partner1.getOwnerId()));
					StallForm s6 = new StallForm(this, partner1.getOwnerId() == WorldScene.refreshLevel());
					Window.manager.pushPanel(s6);
				}
				else if (label.equals("摊主成交记录"))
				{
					MessageScreen s3 = new MessageScreen(this, "成交记录", 872, String.valueOf(partner1.getOwnerId()), true);
					Window.manager.pushPanel(s3);
				}
				else if (label.equals("摊主资料"))
				{
					GameScreen.showProfile(this, partner1, this);
				}
				else if (label.equals("顶起我的摊位"))
				{
					// Dialog 19 leads to onDialogResult, which sends 873 for this type.
					Window.manager.showDialog(new DialogWindow("顶起我的摊位将花费[i=3]r/y.hf[/i][n=9]500[/n]!"+TextHelper.lineBreak+"确认顶起么?", 19, this));
				}
				else if (label.equals("和摊主私聊"))
				{
						
					if (partner1.getOwnerId() == WorldScene.refreshLevel())
					{
						Window.manager.showDialog(new DialogWindow("无法和自己聊天", 11, this));
					}
					else
					{
						GameScreen.openChat(this, partner1, false);
					}
				}
				else if (label.equals("关键词搜索"))
				{
					InputForm inputForm = new InputForm(this, "输入要查询的内容", 891, null, 0, 8, null);
					Window.manager.pushPanel(inputForm);
				}
			}
			else
			{
				Item item = (Item) this.itemLists[this.getSelectedTab()].elementAt(this.getSelectedIndex());
				// Looks up the owner by the count's string form; if the lookup returns null, the
				// fallback below fills in.
				Actor partner1  =(Actor)GameScreen.offlineCache.get(String.valueOf(item.getCount()));
				
				// stall owner not cached yet: use a placeholder carrying only the id
				if(partner1==null){
					partner1 = new Actor();
 					partner1.setOwnerId(item.getCount());
				}
				
				
				if (label.equals("购买"))
				{
					Window.manager.showDialog(new DialogWindow("获取玩家摊位信息中", 1, this));

					GameScreen.getNetwork().send(871, String.valueOf(item.getCount()));
					StallForm s6 = new StallForm(this, item.getCount() == WorldScene.refreshLevel());
					Window.manager.pushPanel(s6);
				}
				else if (label.equals("摊主成交记录"))
				{
					MessageScreen s3 = new MessageScreen(this, "成交记录", 872, String.valueOf(item.getCount()), true);
					Window.manager.pushPanel(s3);
				}
				else if (label.equals("摊主资料"))
				{
					GameScreen.showProfile(this, partner1, this);
				}
				else if (label.equals("和摊主私聊"))
				{
						
					if (item.getCount() == WorldScene.refreshLevel())
					{
						Window.manager.showDialog(new DialogWindow("无法和自己聊天", 11, this));
					}
					else
					{
						GameScreen.openChat(this, partner1, false);
					}
				}
				else if (label.equals("关键词搜索"))
				{
					InputForm inputForm = new InputForm(this, "输入要查询的内容", 891, null, 0, 8, null);
					Window.manager.pushPanel(inputForm);
				}
			}
		}
		
	}

	/**
	 * True when the screen pages, so requests carry the page field and the paging keys work.
	 */
	private boolean                      paged;
	/**
	 * One entry Vector per tab; null until that tab's reply arrives.
	 */
	private Vector[]                     itemLists;
	/**
	 * Per-tab banner shown by paintSolidBar; null until a 1800 reply.
	 */
	private RichTextBlock[]              bannerTexts;
	/**
	 * Zero-based page per tab, also used as the row-number base in rebuildItemList.
	 */
	private int[]                        pageNumbers;
	/**
	 * Changed after construction only by the tab switch between 692 and 693.
	 */
	private int                          requestType;
	private String what ="获取信息中，请稍候";
	/**
	 * Banner scroll step count; each step moves the banner 2 pixels left.
	 */
	private int  scrollOffset6;
	
	
}
