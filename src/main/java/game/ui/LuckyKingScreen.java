/*
 * Runs a betting contest screen on three drawn numbers, with three tabs: the current round with
 * five bet rows, the previous round's result, and a paged ranking. Data arrives through onMessage.
 * Reply 901 to requestDrawInfo fills the round fields and bet totals, reply 902 to requestRankList
 * supplies the ranking Vector, and 216 closes the screen. Each reply rebuilds the list with
 * buildBody and the soft keys with updateSoftKeys, and both branch on the selected tab. Bets go
 * out through an InputForm tagged 903, and the ranking pages in steps of ten.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.util.MathUtil;
import app.util.TextHelper;
import app.game.GameScreen;
import game.sprite.Actor;
import app.text.RichTextBlock;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 幸运王大赛
 */
public class LuckyKingScreen extends ListScreen implements ActionListener2 {
	
	/**
	 * Holds the header text on tab 0 or the result text on tab 1, and is painted by paintSolidBar
	 * rather than added as a list item.
	 */
	private RichTextBlock resultPanel;

	private String[] tabNames = { "当前局", "上局结果", "最新排行" };//标签
	
	/** 期次 */
	private int contestNo;
	
	/** 圈数 */
	private int roundNo;
	
	/** 下注时间 */
	private String drawInfo;
	
	/** 下注数量 */
	private int[] ticketCounts;
	
	/** 上局结果*/
	private int[] lastNumbers;
	
	/** 排行榜 */
	private Vector rankList;
	
	/** 拥有筹码数量 */
	private int ownedTickets;
	
	/** 自身排行 */
	private int myRank;
	
	/**
	 * Zero-based ranking page; both the row numbers and requestRankList derive from it, so page 2
	 * covers ranks 21 to 30.
	 */
	private int rankPage;
	
	/**
	 * Set only by updateSoftKeys on tab 2 when rankings exist, and drawn by paint at the bottom of
	 * the screen.
	 */
	private RichTextBlock hintPanel;

	/**
	 * The order matches the five bet rows and ticketCounts, so the selected row index picks the
	 * name, and index + 1 is passed to InputForm as its last argument.
	 */
	private String[] ticketNames = { "买小", "买大", "买单", "买双", "买豹子" };
	
	/**
	 * 构造函数
	 * @param parent 父窗口
	 */
	public LuckyKingScreen(Window parent) {
		super(parent, "幸运王大赛", null);
		
		setLayoutMode(4);
		// The round fields stay unset until the reply arrives as message 901.
		requestDrawInfo();
		updateSoftKeys();
	}
	
	/**
	 * 刷新软件标签
	 */
	private void updateSoftKeys() {
		setRightLabel("返回");
		switch(getSelectedTab()) {
		case 0 :
			hintPanel = null;
			setLeftLabel("刷新");
			setCenterLabel("下注");
			break;
		case 1 :
			hintPanel = null;
			setLeftLabel(null);
			setCenterLabel(null);
			break;
		case 2 :
			// The rank tab offers the operation menu and the page hint only when a ranking has
			// loaded.
			if (rankList == null || rankList.size() == 0) {
				setCenterLabel(null);
				hintPanel = null;
			} else {
				hintPanel = new RichTextBlock("按[k]1[/k]/[k]7[/k]翻页", 1, false);
				setCenterLabel("操作");
			}
			break;
		}
	}
	
	/**
	 * 构造列表
	 */
	private void buildBody() {
		clearItems();
		switch (getSelectedTab()) {
		case 0 :
			setLayoutMode(1 | 0x10 | 4);
			setTabLabels(tabNames);
			
			// 拼凑信息
			StringBuffer headInfo = new StringBuffer();
			headInfo.append("第").append(contestNo).append("届幸运王第")
					.append(roundNo).append("局").append(drawInfo)
					.append(TextHelper.lineBreak).append("您当前有[i=3]icon/cm.hf[/i][n=9]")
					.append(ownedTickets).append("[/n]，第").append(myRank)
					.append("名");
			resultPanel = new RichTextBlock(getContentWidth() - 16, headInfo
					.toString(), 1, false);
			
			// Reserves a section just tall enough for the header panel plus 4 pixels of padding.
			layoutSection(resultPanel.getItemHeight() + 4, 1);
			StringBuffer infoPanel = new StringBuffer();
			// Each row's label and ticketCounts index follow the ticketNames order; the odds text
			// is fixed in the string.
			infoPanel.append("[c=ffff00]").append("买小(1赔2)")
					.append("[/c] 已下").append("[i=3]icon/cm.hf[/i]").append(
							"[n=9]").append(ticketCounts[0]).append("[/n]");
			this.addItem(new RichTextBlock(
					getContentWidth() - 16, infoPanel.toString(),
					1, true));
			
			infoPanel = new StringBuffer();
			infoPanel.append("[c=ffff00]").append("买大(1赔2)")
					.append("[/c] 已下").append("[i=3]icon/cm.hf[/i]").append(
							"[n=9]").append(ticketCounts[1]).append("[/n]");
			this.addItem(new RichTextBlock(
					getContentWidth() - 16, infoPanel.toString(),
					1, true));
			
			infoPanel = new StringBuffer();
			infoPanel.append("[c=ffff00]").append("买单(1赔2)")
					.append("[/c] 已下").append("[i=3]icon/cm.hf[/i]").append(
							"[n=9]").append(ticketCounts[2]).append("[/n]");
			this.addItem(new RichTextBlock(
					getContentWidth() - 16, infoPanel.toString(),
					1, true));
			
			infoPanel = new StringBuffer();
			infoPanel.append("[c=ffff00]").append("买双(1赔2)")
					.append("[/c] 已下").append("[i=3]icon/cm.hf[/i]").append(
							"[n=9]").append(ticketCounts[3]).append("[/n]");
			this.addItem(new RichTextBlock(
					getContentWidth() - 16, infoPanel.toString(),
					1, true));
			
			infoPanel = new StringBuffer();
			infoPanel.append("[c=ffff00]").append("买豹子(1赔10)")
					.append("[/c] 已下").append("[i=3]icon/cm.hf[/i]").append(
							"[n=9]").append(ticketCounts[4]).append("[/n]");
			this.addItem(new RichTextBlock(
					getContentWidth() - 16, infoPanel.toString(),
					1, true));
			
			break;
		case 1 :
			setLayoutMode(1 | 0x10);
			setTabLabels(tabNames);
			layoutSection(getRemainingHeight(), 1);
			StringBuffer resultText = new StringBuffer();
			// Round 1 has no previous round to show.
			if (roundNo == 1) {
				resultText.append(" [c=cfcfcf]<还没有上局信息>[/c]");
			} else {
				resultText.append("上局结果：").append(TextHelper.lineBreak);
				for (int i = 0; i < lastNumbers.length; i++) {
					// Each stored number is shown minus one, while describeLastResult classifies
					// the stored values: stored 2, 4, 6 display as 1 3 5 but sum to 12, giving big
					// and even.
					resultText.append(" [n=7]").append(lastNumbers[i] - 1)
							.append("[/n]");
				}
				resultText.append(describeLastResult(lastNumbers)).append(
						TextHelper.lineBreak);
			}
			resultPanel = new RichTextBlock(
					getContentWidth() - 16, resultText.toString(),
					1, false);
			break;
		case 2 :
			setLayoutMode(1 | 4);
			setTabLabels(tabNames);
			if (rankList == null || rankList.size() == 0) {
				return;
			}

			for (int i = 0; i < rankList.size(); i++) {
				Actor p = (Actor) rankList.elementAt(i);
				StringBuffer rankText = new StringBuffer();
				// Ranks continue across pages: row i on page 1 is numbered 11 + i.
				rankText.append(" [c=ccb204]").append(1 + i + rankPage * 10)
						.append(".").append("[/c]").append(
								"[i=3]" + p.getImagePath() + "[/i]");
				
				// An entry is highlighted in yellow when its owner id equals
				// WorldScene.refreshLevel().
				if (p.getOwnerId() == WorldScene.refreshLevel()) {
					rankText.append("[c=ffff00]");
				}
				
				rankText.append(p.getDisplayName());
				
				if (p.getOwnerId() == WorldScene.refreshLevel()) {
					rankText.append("[/c]");
				}
				
				rankText.append("[l]")
						.append(p.getTileX()).append(",")//地图X
						.append(p.getTileY()).append(",")//地图Y
						.append("[/l]");
					
				// The score comes from attribute "902" of each ranking entry.
				int score = MathUtil.parseInt(p.getAttribute("902"));
				rankText.append("  [i=3]icon/cm.hf[/i][n=9]")
						.append(score).append("[/n]");

				RichTextBlock rankItem = new RichTextBlock(rankText.toString(), 1,
						true);
				addItem(rankItem);
			}
			break;
		}
	}
	
	/**
	 * 获取上局信息
	 * @param num
	 */
	private String describeLastResult(int[] num) {
		// Anything other than exactly three numbers yields no description.
		if (num.length != 3) {
			return "";
		} else if (num[0] == num[1] && num[0] == num[2]) {
			return new StringBuffer().append(TextHelper.lineBreak).append(
					" [c=ffff00]豹子(1赔10)[/c]").toString();
		} else {
			int v = num[0] + num[1] + num[2];
			StringBuffer ssss = new StringBuffer();
			ssss.append(TextHelper.lineBreak).append(" [c=ffff00]");
			// A sum below 11 counts as small and 11 or more as big: 3+4+5=12 is big and even,
			// while 1+2+5=8 is small and even.
			if (v < 11) {
				ssss.append("小(1赔2)、");
			} else {
				ssss.append("大(1赔2)、");
			}
			if (v % 2 == 0) {
				ssss.append("双(1赔2)");
			} else {
				ssss.append("单(1赔2)");
			}
			ssss.append("[/c]");
			return ssss.toString();
		}
	}
	
	/**
	 * 获取下注信息
	 */
	private void requestDrawInfo() {
		Window.manager.showDialog(new DialogWindow("获取当前场次信息",1,this));
		GameScreen.getNetwork().send(901,"0");
	}
	
	/**
	 * 获取排行数据
	 */
	private void requestRankList() {
		Window.manager.showDialog(new DialogWindow("获取当前排行",1,this));
		// Asks for ten entries of the current page, with the two fields joined by "`B1!".
		GameScreen.getNetwork().send(902, "10`B1!" + rankPage);
	}
	
	public void paintBottomBar(Graphics g) {
		super.paintBottomBar(g);		
	}
	
	public void paintSolidBar(Graphics g) {
		super.paintSolidBar(g);
		// Tab 2 draws nothing here, even though resultPanel may still hold an earlier tab's text.
		if (resultPanel == null) {
			return;
		}
		switch (getSelectedTab()) {
		case 0 :
			resultPanel.paint(g, 8, 2, false);
			return;
		case 1 :
			resultPanel.paint(g, 8, 8, false);
			return;
		}
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		// 如果有提示,则显示
		if (hintPanel != null) {
			// Anchored 2 pixels above the bottom edge of the screen.
			hintPanel.paint(g, 3, Window.getScreenHeight() - 2
					- hintPanel.getItemHeight(), false);
		}
	}

	public void handlePointer(int key, int action) {
		if (action == 8) {
			// 当前局
			if (getSelectedTab() == 0) {
				String info = "您有[i=3]icon/cm.hf[/i][n=9]"
						+ ownedTickets + "[/n]";
				// The form receives the owned chip count and the 1-based bet type, which follows
				// the ticketNames row order.
				InputForm box = new InputForm(this, info, 903, "输入"
						+ ticketNames[getSelectedIndex()] + "的筹码数",
						 500, 500, ownedTickets,
						4, 4, String.valueOf(getSelectedIndex() + 1));
				Window.manager.pushPanel(box);
				return;
			} else if (getSelectedTab() == 2) {
				if (!isPopupShown()) {
					if (rankList == null || rankList.size() == 0) {
						return;
					} else {
						String[] choices = null;
						// When the player state is 5, the duel option is left out.
						if (WorldScene.player.getState() == 5)
							choices = new String[] {"查看资料","私聊","发邮包"};
						else
							choices = new String[] {"查看资料","私聊","发邮包","切磋"};
						showMenu(choices);
					}
				}
			} else {
				return;
			}
		}	
		
		super.handlePointer(key, action);
		// While the popup menu is open, keys go to it, and the paging and refresh below are
		// skipped.
		if (isPopupShown()) {
			return;
		}
		
		//向右翻页
		if (getSelectedTab() == 2 && (key == 118 || key == 55)) {
			rankPage++;
			requestRankList();
			return;
		//向左翻页
		} else if (getSelectedTab() == 2 && (key == 114 || key == 49)) {
			// Page 0 is the first page, so paging back stops there.
			if (rankPage == 0) {
				return;
			}
			rankPage--;
			requestRankList();
			return;
		//刷新
		} else if (action == 2
				|| action == 5) {
			
			// rankList is null at first and after each 901 reply, so the ranking tab fetches once;
			// a loaded list is reused.
			if (rankList == null && getSelectedTab() == 2) {
				requestRankList();
			}
			
			// 重绘列表信息
			buildBody();
			updateSoftKeys();
		} else if (key == Window.getSoftKeyLeft() && getSelectedTab() == 0) {
			requestDrawInfo();
		}
	}

	public void onDialogResult(int dialogId, int value) {
		
	}

	public void onDialogEvent(int dialogId, int eventId, Object parameters) {
		
	}

	public void onMessage(int type, Object parameter) {
		if (type == 901) {
			// A null reply only dismisses the waiting dialog and leaves the old data in place.
			if (parameter == null) {
				Window.manager.closeDialog();
				return;
			}
			String[] info = TextHelper.splitString((String) parameter, "`B1!");
			// 期次
			int num = MathUtil.parseInt(info[0]);
					
			//重置排行榜数据
			rankList = null;
			
			contestNo = num;
			ownedTickets = MathUtil.parseInt(info[1]);
			myRank = MathUtil.parseInt(info[2]);
			roundNo = MathUtil.parseInt(info[3]);
			// Field 4 holds the seconds left; it is clamped at zero and turned into an absolute
			// time in milliseconds for the [t] tag, so 30 seconds at time T gives T + 30000.
			num = MathUtil.parseInt(info[4]);
			if (num < 0) {
				num = 0;
			}

			// 下注时间
			drawInfo = "[t]" + (System.currentTimeMillis() + num * 1000)
					+ ",请下注,正在开奖,[/t]";

			// 下注状态
			ticketCounts = new int[5];
			for (int i = 0; i < 5; i++) {
				// Fields 5 to 9 are the five bet totals and fields 10 to 12 are the last round's
				// numbers, so the code reads fields up to index 12.
				ticketCounts[i] = MathUtil.parseInt(info[5 + i]);
			}
			lastNumbers = new int[3];
			for (int i = 0; i < 3; i++) {
				lastNumbers[i] = MathUtil.parseInt(info[10 + i]);
			}
			buildBody();
			// The dialog stays open when the manager reports state 11.
			if (Window.manager.getState() != 11) {
				Window.manager.closeDialog();
			}
			updateSoftKeys();
		} else if (type == 902) {
			rankList = (Vector) parameter;
			buildBody();
			
			updateSoftKeys();
			Window.manager.closeDialog();
		} else if (type == 216) {//活动结束消息
			Window.manager.showDialog(
				new DialogWindow("幸运王已结束",11, this));
			Window.manager.pushPanel(parent);
		}
	}

	public void onItemSelected(String label) {
		// The menu's row index is used directly as the rankList index.
		Actor p = (Actor) rankList.elementAt(getSelectedIndex());
		if (label.equals("查看资料")) {
			GameScreen.showProfile(this, p, this);
		} else if (label.equals("私聊")) {
			GameScreen.openChat(this, p,false);
		} else if (label.equals("发邮包")) {
			GameScreen.sendMail(this, p);
		}
		else if (label.equals("切磋")) {
			// A duel request needs only the owner id of the chosen entry.
			GameScreen.requestDuel(p.getOwnerId(),Window.resources);
		}
	}
}
