/*
 * Lists the players in the current scene, with a bottom bar showing the selected player's card,
 * name, title, legion and master. Page 0 is built from the WorldScene.localPlayers cache of Unit
 * entries. When WorldScene.zoom is larger than that cache, the 1 and 7 keys page through server
 * results of Actor entries, which are requested with message 14 and come back through onMessage.
 * Each page load or selection change runs rebuildList and then refreshInfo, so the rows and the
 * info bar read the same players map. The action menu is built per player by buildMenuItems, and
 * onItemSelected turns the chosen label into a dialog, a screen or a network request.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.util.ArrayMap;
import app.util.TextHelper;
import app.game.GameScreen;
import game.sprite.Actor;
import game.sprite.Unit;
import game.sprite.Walker;
import app.text.RichTextBlock;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LocalPlayerScreen extends ListScreen implements ActionListener2
{
	public LocalPlayerScreen(Window parent)
	{
		super(parent, "本地玩家[共" + WorldScene.zoom + "人]",null);
		super.setLayoutMode(0x10 | 4);
		// The paging hint appears only when the server reports more players than the local cache
		// holds.
		if(WorldScene.zoom > WorldScene.localPlayers.size()) this.pageHint = new RichTextBlock("按[k]1[/k]/[k]7[/k]翻页", 1, false);
		super.setLeftLabel("操作");
		super.setRightLabel("返回");
		// The info text is drawn at x 68, to the right of the role card, so this width leaves that
		// room.
		textWidth=this.getContentWidth()-46-6-24;
		// Placeholder text with all three optional lines is used only to measure the tallest
		// possible info block, so the bottom section never has to be resized for a real player.
		StringBuffer sb = new StringBuffer();
		sb.append("[l]").append("1,0,").append("[/l]");
		sb.append(TextHelper.lineBreak);
		sb.append("称号:[c=ffff00]").append("a").append("[/c]");
		sb.append(TextHelper.lineBreak);
		sb.append("军团:[c=ffff00]").append("a").append("[/c]");
		sb.append(TextHelper.lineBreak);
		sb.append("师傅:[c=ffff00]").append("a").append("[/c]");
		this.infoText = new RichTextBlock(textWidth, sb.toString(), 1, false);
		// 76 plus one font height leaves room for the role card and the name, which paintSolidBar
		// draws at y 74. A taller sample text wins instead.
		this.infoHeight=Math.max(76+TextHelper.fontHeight, this.infoText.getItemHeight());
		layoutSection(this.infoHeight, 2);
		rebuildList();
		refreshInfo();
	}

	//构建玩家列表项
	private void rebuildList()
	{
		super.clearItems();
		//读取缓存信息
		if(page==0)
		{
			// Page 0 always rereads the live cache, so going back to page 0 needs no network
			// request.
			players=WorldScene.localPlayers;
			Object obj = null;
			Unit player;
			StringBuffer buf;
			for (int i = 0; i < players.size(); i++)
			{
				player=(Unit)players.getValue(i);
				buf = new StringBuffer();
				// The row number continues after the cached players, with 10 rows per server page.
				// With 8 cached players, row i=0 on page 2 gives (1*10+8)+1 = 19. On page 0 the
				// rows start at 1.
				buf.append(" [c=ccb204]").append((page>0?(page-1)*10+WorldScene.localPlayers.size():0)+1+i).append(".").append("[/c]");
				buf.append("[i=3]").append(player.getIconId()).append("[/i]");
				// Red-named players take priority. Otherwise the row is yellow when its id equals
				// WorldScene.refreshLevel() and its server id matches the local player's, which is
				// the same test onItemSelected uses to detect the player themself.
				if(player.isRedName()) buf.append("[c=ff0000]");
				else if(player.getId()==WorldScene.refreshLevel() && player.getState2()==GameScreen.player.getServerId()) buf.append("[c=ffff00]");
				buf.append(player.getName());
				if(player.isRedName()) buf.append("[/c]");
				else if(player.getId()==WorldScene.refreshLevel() && player.getState2()==GameScreen.player.getServerId()) buf.append("[/c]");
				if (player.getTitle() != null && !player.getTitle().equals("")) buf.append(" [").append(player.getTitle()).append("]");
				buf.append("[l]").append(player.getRank()).append(",").append(player.getLevel()).append(",").append("[/l]");
				addItem(new RichTextBlock(buf.toString(), 1, true));
			}
		}
		else
		{
			Actor actor;
			StringBuffer buf;
			for (int i = 0; i < players.size(); i++)
			{
				actor=(Actor)players.getValue(i);
				buf = new StringBuffer();
				buf.append(" [c=ccb204]").append((page>0?(page-1)*10+WorldScene.localPlayers.size():0)+1+i).append(".").append("[/c]");
				buf.append("[i=3]").append(actor.getImagePath()).append("[/i]");
				boolean red = false;
				if (actor.getAttribute("redName") != null && actor.getAttribute("redName").equals("1")) red = true;
				if(red) buf.append("[c=ff0000]");
				buf.append(actor.getDisplayName());
				if(red) buf.append("[/c]");
				if (actor.getTitle() != null && !actor.getTitle().equals("")) buf.append("[").append(actor.getTitle()).append("]");
				buf.append("[l]").append(actor.getTileX()).append(",").append(actor.getTileY()).append(",").append("[/l]");
				addItem(new RichTextBlock(buf.toString(), 1, true));
			}			
		}
	}
	
	//刷新玩家信息
	private void refreshInfo()
	{
		StringBuffer sb = new StringBuffer();;
		// The same players map and selected index as rebuildList are used, so this must run after
		// the list is rebuilt or the bar would describe a different row.
		if(page==0)
		{
			Unit player=(Unit)players.getValue(super.getSelectedIndex());
			// A selected player missing from the cache gets a notice instead of details.
			// selectedName is cleared so that no role card is painted.
			if(player==null)
			{
				selectedName = null;
				selectedTitle = "";
				sb.append("该玩家已经离开本场景");
			}
			else
			{
				sb.append("[l]");
				sb.append(player.getRank()).append(",").append(player.getLevel()).append(",");
				sb.append("[/l]");
				if (player.getTitle() != null && !player.getTitle().equals(""))
				{
					sb.append(TextHelper.lineBreak);
					sb.append("称号:[c=ffff00]").append(player.getTitle()).append("[/c]");
				}
				if (player.getLegionName() != null && !player.getLegionName().equals(""))
				{
					sb.append(TextHelper.lineBreak);
					sb.append("军团:[c=ffff00]").append(player.getLegionName()).append("[/c]");
				}
				// A master name of "无" counts as having no master, matching the checks in
				// buildMenuItems and handlePointer.
				if (player.getMasterName() != null && !player.getMasterName().equals("") && !player.getMasterName().equals("无"))
				{
					sb.append(TextHelper.lineBreak);
					sb.append("师傅:[c=ffff00]").append(player.getMasterName()).append("[/c]");
				}
				// selectedName carries the head id passed to paintRoleCardDefault, and
				// selectedTitle carries the name drawn under the card.
				selectedName = player.getHeadId();
				selectedTitle = player.getName();
				longName = player.getRank() > 10;
			}
		}
		else
		{
			Actor actor=(Actor)players.getValue(super.getSelectedIndex());
			sb.append("[l]");
			sb.append(actor.getTileX()).append(",").append(actor.getTileY()).append(",");
			sb.append("[/l]");
			if (actor.getTitle() != null && !actor.getTitle().equals(""))
			{
				sb.append(TextHelper.lineBreak);
				sb.append("称号:[c=ffff00]").append(actor.getTitle()).append("[/c]");
			}
			if (actor.getAttribute("sectName") != null && !actor.getAttribute("sectName").equals(""))
			{
				sb.append(TextHelper.lineBreak);
				sb.append("军团:[c=ffff00]").append(actor.getAttribute("sectName")).append("[/c]");
			}
			if (actor.getAttribute("masterName") != null && !actor.getAttribute("masterName").equals(""))
			{
				sb.append(TextHelper.lineBreak);
				sb.append("师傅:[c=ffff00]").append(actor.getAttribute("masterName")).append("[/c]");
			}
			selectedName = actor.getAvatar();
			selectedTitle = actor.getDisplayName();
			longName = actor.getTileX() > 10;
		}
		this.infoText = new RichTextBlock(textWidth, sb.toString(), 1, false);
	}

	//绘制底部栏
	public void paintSolidBar(Graphics g)
	{
		super.paintSolidBar(g);
		// The card is drawn at (8,4) and the name is centred at x 34 beneath it. The info text
		// then fills the area from x 68.
		if(selectedName!=null) super.paintRoleCardDefault(g,8,4,true,selectedName,longName);
		if(selectedTitle!=null)
		{
			g.setFont(TextHelper.font);
			g.setColor(0xffff00);
			g.drawString(selectedTitle,34,74,Graphics.HCENTER|Graphics.TOP);
		}
		if(infoText!=null) infoText.paint(g,68,2, false);
	}
	
	public void paint(Graphics g)
	{
		super.paint(g); 
		// The paging hint is drawn after the list so that it sits on top in the bottom-left
		// corner.
		if(pageHint != null) pageHint.paint(g, 3, Window.getScreenHeight()-2-pageHint.getItemHeight(), false);
	}
	
	//清空选中玩家信息
	private void clearInfo()
	{
		// The text fields are nulled here so that paintSolidBar draws an empty bar while a server
		// page is loading.
		selectedName=null;
		selectedTitle=null;
		infoText=null;
	}
	
	private String[] buildMenuItems(int uid, int zone, int level, boolean master, boolean canBeMaster)
	{
		//是否同一场景
		boolean sameZone = zone == 0 || zone == GameScreen.player.getServerId();
		Vector v = new Vector(6, 4);
		// The team invite needs flagOn, fewer than 5 group members and a level gap of at most 10.
		// With the local player at 30, a level 41 target gives a gap of 11, so there is no invite.
		if (sameZone && GameScreen.flagOn && GameScreen.groupCache.size() < 5 && Math.abs(WorldScene.getPlayer().getLevel() - level) <= 10) v.addElement("邀请入队");
		// Taking an apprentice requires the target to have a lower level and no master.
		if (sameZone && GameScreen.isActive2() && level < WorldScene.getPlayer().getLevel() && !master) v.addElement("收他为徒");
		// Becoming an apprentice requires the local player to be under level 50 with no master,
		// where null, "" and "无" all mean none, and the target to allow it.
		if (sameZone && WorldScene.getPlayer().getLevel() < 50 && (WorldScene.getPlayer().getMasterName() == null || WorldScene.getPlayer().getMasterName().equals("") || WorldScene.getPlayer().getMasterName().equals("无")) && canBeMaster) v.addElement("拜他为师");
		v.addElement("私聊");
		if(sameZone && !GameScreen.setWisdom(uid)) v.addElement("加为好友");
		v.addElement("查看资料");
		if(sameZone) v.addElement("发邮包");
		// Map level index 5 forbids sparring. Indexes 1, 5 and 6 forbid PK.
		if(sameZone && WorldScene.map.getLevelIndex()!=5) v.addElement("切磋");
		if(sameZone && WorldScene.map.getLevelIndex()!=6 && WorldScene.map.getLevelIndex()!=5 && WorldScene.map.getLevelIndex()!=1) v.addElement("PK");
		return TextHelper.toStringArray(v);
	}

	//处理按键事件
	public void handlePointer(final int x, final int y)
	{
		Unit player;
		// When no popup is open, y 8 opens the action menu for the selected row. page 0 reads Unit
		// fields and later pages read Actor fields.
		if(!super.isPopupShown() && y==8)
		{
			if(page==0)
			{
				player = (Unit)players.getValue(super.getSelectedIndex());
				super.showMenu(buildMenuItems(player.getId(), player.getState2(), player.getLevel(), player.getMasterName() != null && !player.getMasterName().equals("") && !player.getMasterName().equals("无"), player.canBeMaster()));
			}
			else
			{
				Actor actor = (Actor)players.getValue(super.getSelectedIndex());
				super.showMenu(buildMenuItems(actor.getOwnerId(), actor.getTeam(), actor.getTileY(), actor.getAttribute("masterName") != null && !actor.getAttribute("masterName").equals("") && !actor.getAttribute("masterName").equals("无"), actor.getAttribute("canBeFather").equals("1")));
			}
		}
		// The base class handles the key first, so selection moves before the paging and refresh
		// checks below. An open popup stops the rest.
		super.handlePointer(x, y);
		if(super.isPopupShown()) return;
		if(WorldScene.zoom > WorldScene.localPlayers.size())
		{
			//7键向后翻页，1键向前翻页
			if(x==118 || x==55)
			{
				// page is advanced before the request is sent because requestPlayers sends the new
				// page number. onMessage steps it back if the server has no such page.
				page++;
				requestPlayers();
			}
			else if(x==114 || x==49)
			{
				if(page==0) return;
				page--;
				// Returning to page 0 rebuilds from the local cache. Any other page is requested
				// again from the server.
				if (page > 0)
				{
					requestPlayers();
				}
				else
				{
					rebuildList();
					refreshInfo();
				}
			}
		}
		// y 1 and 6 change the selection, so the info bar is rebuilt for the new row.
		if (y == 1 || y == 6) refreshInfo();
	}

	//请求玩家列表
	private void requestPlayers()
	{
		// The old rows and info are cleared and a waiting dialog stays open until onMessage
		// handles the reply.
		super.clearItems();
		clearInfo();
		Window.manager.showDialog(new DialogWindow("获取列表中", 1, this));
		// The fields are map id, page and a page size of 10, separated by the "`B1!" delimiter.
		// The page size matches the row numbering in rebuildList.
		GameScreen.getNetwork().send(14, WorldScene.map.getId() + "`B1!" + page + "`B1!" + 10);
	}

	public void onDialogResult(int resultId,int resultValue)
	{
		// Every dialog result simply closes the dialog. No result id or value is inspected.
		Window.manager.closeDialog();
	}
	
	//对话框事件处理
	public void onDialogEvent(int eventType, int containerId, Object eventData)
	{
		
	}
	
	//选择项目
	public void onItemSelected(String item)
	{
		if(page==0)
		{
			Unit player=(Unit)players.getValue(super.getSelectedIndex());
			//是否自己
			if((player.getState2()==0 || player.getState2()==GameScreen.player.getServerId()) && player.getId()==WorldScene.refreshLevel())
			{
				Window.manager.showDialog(new DialogWindow("无法对自己进行这个操作", 11, this));
				return;
			}
			// The same entry is cast again as Walker to reach the helpers that take a walker.
			Walker walker=(Walker)players.getValue(super.getSelectedIndex());
			if(item.equals("私聊")) GameScreen.openWalkerInfo(this, walker, false);
			else if(item.equals("加为好友")) GameScreen.addFriend(walker.getId(), this);
			else if(item.equals("查看资料")) GameScreen.openPlayerInfo(this, walker, this);
			else if(item.equals("发邮包")) GameScreen.openMailCompose(this, walker.getId(), walker.getName());
			else if (item.equals("切磋")) GameScreen.requestDuel(walker.getId(), Window.resources);
			else if(item.equals("PK"))
			{
				// PK sends the target id with a trailing "0" field. The other requests send only
				// the id.
				Window.manager.showDialog(new DialogWindow("已向对方发起PK，请等待开战", 25, this));
				GameScreen.getNetwork().send(2008, String.valueOf(walker.getId()) + "`B1!" + "0");
			}
			else if(item.equals("收他为徒"))
            {
                Window.manager.showDialog(new DialogWindow("已向对方发送收徒邀请，等待他的回复", 25, this));
                GameScreen.getNetwork().send(756, String.valueOf(walker.getId()));
            }
			else if(item.equals("邀请入队"))
            {
                Window.manager.showDialog(new DialogWindow("已向对方发送组队邀请，等待他的回复", 25, this));
                GameScreen.getNetwork().send(6009, String.valueOf(walker.getId()));
            }
			else if(item.equals("拜他为师"))
            {
                Window.manager.showDialog(new DialogWindow("已向对方发送拜师请求，等待他的回复", 1, this));
                GameScreen.getNetwork().send(758, String.valueOf(walker.getId()));
            }
		}
		else
		{
			Actor actor = (Actor)players.getValue(super.getSelectedIndex());
			//是否自己
			if((actor.getTeam() == 0 || actor.getTeam() == GameScreen.player.getServerId()) && actor.getOwnerId() == WorldScene.refreshLevel())
			{
				Window.manager.showDialog(new DialogWindow("无法对自己进行这个操作", 11, this));
				return;
			}
			if(item.equals("私聊")) GameScreen.openChat(this, actor, false);
			else if(item.equals("加为好友")) GameScreen.addFriend(actor.getOwnerId(), this);
			else if(item.equals("查看资料")) GameScreen.showProfile(this, actor, this);
			else if(item.equals("发邮包")) GameScreen.sendMail(this, actor);
			else if (item.equals("切磋")) GameScreen.requestDuel(actor.getOwnerId(), Window.resources);
			else if(item.equals("PK"))
			{
				Window.manager.showDialog(new DialogWindow("已向对方发起PK，请等待开战", 25, this));
				GameScreen.getNetwork().send(2008, String.valueOf(actor.getOwnerId()) + "`B1!" + "0");
			}
			else if(item.equals("收他为徒"))
            {
                Window.manager.showDialog(new DialogWindow("已向对方发送收徒邀请，等待他的回复", 25, this));
                GameScreen.getNetwork().send(756, String.valueOf(actor.getOwnerId()));
            }
			else if(item.equals("邀请入队"))
            {
                Window.manager.showDialog(new DialogWindow("已向对方发送组队邀请，等待他的回复", 25, this));
                GameScreen.getNetwork().send(6009, String.valueOf(actor.getOwnerId()));
            }
			else if(item.equals("拜他为师"))
            {
                Window.manager.showDialog(new DialogWindow("已向对方发送拜师请求，等待他的回复", 1, this));
                GameScreen.getNetwork().send(758, String.valueOf(actor.getOwnerId()));
            }
		}
	}
	
	//收到消息
	public void onMessage(int key, Object val)
	{
		if(key==14)
		{
			// A null reply means the requested page does not exist. page is stepped back and the
			// list is rebuilt from the players map still held. A notice replaces the waiting
			// dialog.
			if(val==null)
			{
				page--;
				rebuildList();
				refreshInfo();
				Window.manager.showDialog(new DialogWindow("没有更多的本地玩家", 11, this));
			}
			else
			{
				// On a valid reply the server page replaces players, and the waiting dialog opened
				// by requestPlayers is closed.
				players=(ArrayMap)val;
				rebuildList();
				refreshInfo();
				Window.manager.closeDialog();
			}
		}
		else if (key == 13 || key == 12)
        {
            // On messages 13 and 12 the cache or total may have changed. The paging hint is
            // re-evaluated, and only page 0 is rebuilt because server pages are not refreshed from
            // the cache.
            if (WorldScene.zoom > WorldScene.localPlayers.size()) pageHint = new RichTextBlock("按[k]1[/k]/[k]7[/k]翻页", 1, false);
            else pageHint = null;
            if (page == 0)
            {
                rebuildList();
                refreshInfo();
            }
        }
		//刷新在线玩家数量
		else if(key==11)
		{
			// Message 11 rewrites the title with the current WorldScene.zoom count.
			super.setTitle("本地玩家[共" + WorldScene.zoom + "人]");
		}
	}
	
	//属性
	private RichTextBlock infoText,pageHint;
	/**
	 * Holds Unit entries on page 0 and Actor entries on server pages, so every reader casts
	 * according to page.
	 */
	private ArrayMap players;
	private final String inviteLabel="邀请入队";
	private final String apprenticeLabel="收他为徒";
	private final String masterLabel="拜他为师";
	
	//私有属性
	private int infoHeight,textWidth,page;
	private String selectedName,selectedTitle;
	/**
	 * longName is set from the rank or tile x being above 10 and is passed to
	 * paintRoleCardDefault.
	 */
	private boolean longName;
}
