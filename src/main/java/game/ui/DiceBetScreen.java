/*
 * Shows a dice betting screen with two tabs: the current round's bet totals and the previous
 * round's dice and winners. The constructor sends request 880. onMessage(880) splits the reply
 * into the round id, countdown, bet totals, dice and winnings, then rebuilds the content. Whenever
 * a tab is shown with no winner list, request 882 is sent for the round before the current id, and
 * its reply fills infoWinners. On the first tab, action 8 opens a menu of stake types, and
 * onItemSelected either opens an input form or sends bet request 886 directly.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.model.Unit;
import game.sprite.Actor;
import app.text.RichTextBlock;
import app.util.MathUtil;
import app.util.TextHelper;

public class DiceBetScreen extends ListScreen implements ActionListener2 {
	private RichTextBlock txtInfo;

	/**
	 * Index 0 is the current-round tab and index 1 the previous-round tab, matching the cases in
	 * the switches on getSelectedTab().
	 */
	private String[] tabNames = { "本期结果", "上期结果" };

	private String strInfoId;

	private String strInfoTime;

	/**
	 * Ten totals, two per bet type in betNames order; the even index is drawn with the same icon
	 * as the gold prompt (r/z.hf) and the odd index with the silver one (r/y.hf).
	 */
	private int[] infoBets;

	/**
	 * Three dice values taken from reply fields 12 to 14.
	 */
	private int[] infoResult;

	/**
	 * Winnings from reply fields 15 and 16, gold then silver, drawn with the same icons as
	 * infoBets.
	 */
	private int[] infoBonus;

	/**
	 * Null means not yet fetched for the current round id; it is reset when a new round id
	 * arrives, so showing tab 1 fetches it again.
	 */
	private Vector infoWinners;

	/**
	 * Indexed by getSelectedIndex(), so it must follow the row order built in rebuildContent:
	 * small, big, odd, even, triple.
	 */
	private String[] betNames = { "买小", "买大", "买单", "买双", "买豹子" };

	public DiceBetScreen(Window window) {
		super(window, "骰子猜大小", null);
		super.setLayoutMode((1 << 2));
		// Nothing is laid out here; rebuildContent first runs when the 880 reply arrives, because
		// it reads infoBets and the other reply fields.
		requestRound();
		updateButtons();
	}

	private void updateButtons() {
		super.setRightLabel("返回");
		switch (super.getSelectedTab()) {
		case 0:
			super.setLeftLabel("刷新");
			super.setCenterLabel("下注");
			break;
		case 1:
			super.setLeftLabel(null);
			super.setCenterLabel(null);
			break;
		}
	}

	private void rebuildContent() {
		// The layout is cleared first so that repeated rebuilds do not pile up rows from earlier
		// calls.
		super.resetLayout();
		switch (super.getSelectedTab()) {
		case 0: {
			super.setLayoutMode((1 << 0) | (1 << 4) | (1 << 2));
			super.setTabLabels(tabNames);
			StringBuffer info = new StringBuffer();
			info.append("第").append(strInfoId).append("期").append(
					strInfoTime).append(TextHelper.lineBreak);
			info.append("各位客官赶快下啦买定离手咯！");
			txtInfo = new RichTextBlock(getContentWidth() - 16,
					info.toString(), 1, false);
			// The header section is the info text height plus 4; paintSolidBar draws that text at
			// y 2 on this tab.
			super.layoutSection(txtInfo.getItemHeight() + 4, 1);
			StringBuffer buf = new StringBuffer();
			buf.append("[c=ffff00]");
			buf.append("买小(1赔2)");
			buf.append("[/c] 已下");
			buf.append("[i=3]r/z.hf[/i]");
			buf.append("[n=9]").append(infoBets[0]).append("[/n]");
			buf.append("[i=3]r/y.hf[/i]");
			buf.append("[n=9]").append(infoBets[1]).append("[/n]");
			// Each of the five rows shows its gold total and then its silver total, e.g. the big
			// row reads infoBets[2] and infoBets[3].
			addItem(new RichTextBlock(getContentWidth() - 16, buf.toString(), 1, true));
			buf = new StringBuffer();
			buf.append("[c=ffff00]");
			buf.append("买大(1赔2)");
			buf.append("[/c] 已下");
			buf.append("[i=3]r/z.hf[/i]");
			buf.append("[n=9]").append(infoBets[2]).append("[/n]");
			buf.append("[i=3]r/y.hf[/i]");
			buf.append("[n=9]").append(infoBets[3]).append("[/n]");
			addItem(new RichTextBlock(getContentWidth() - 16, buf.toString(), 1, true));
			buf = new StringBuffer();
			buf.append("[c=ffff00]");
			buf.append("买单(1赔2)");
			buf.append("[/c] 已下");
			buf.append("[i=3]r/z.hf[/i]");
			buf.append("[n=9]").append(infoBets[4]).append("[/n]");
			buf.append("[i=3]r/y.hf[/i]");
			buf.append("[n=9]").append(infoBets[5]).append("[/n]");
			addItem(new RichTextBlock(getContentWidth() - 16, buf.toString(), 1, true));
			buf = new StringBuffer();
			buf.append("[c=ffff00]");
			buf.append("买双(1赔2)");
			buf.append("[/c] 已下");
			buf.append("[i=3]r/z.hf[/i]");
			buf.append("[n=9]").append(infoBets[6]).append("[/n]");
			buf.append("[i=3]r/y.hf[/i]");
			buf.append("[n=9]").append(infoBets[7]).append("[/n]");
			addItem(new RichTextBlock(getContentWidth() - 16, buf.toString(), 1, true));
			buf = new StringBuffer();
			buf.append("[c=ffff00]");
			buf.append("买豹子(1赔10)");
			buf.append("[/c] 已下");
			buf.append("[i=3]r/z.hf[/i]");
			buf.append("[n=9]").append(infoBets[8]).append("[/n]");
			buf.append("[i=3]r/y.hf[/i]");
			buf.append("[n=9]").append(infoBets[9]).append("[/n]");
			addItem(new RichTextBlock(getContentWidth() - 16, buf.toString(), 1, true));
			break;
		}
		case 1: {
			// Without winners the 1 << 2 layout flag is left out, and the header section fills the
			// whole content height below.
			if (infoWinners == null || infoWinners.size() == 0) {
				super.setLayoutMode((1 << 0) | (1 << 4));
			} else {
				super.setLayoutMode((1 << 0) | (1 << 4) | (1 << 2));
			}
			super.setTabLabels(tabNames);
			StringBuffer info = new StringBuffer();
			info.append("上期结果：").append(TextHelper.lineBreak);
			for (int i = 0; i < infoResult.length; i++) {
				// Each die is drawn through the [n=7] tag with one subtracted from the stored
				// value, while describeResult uses the stored values as they are.
				info.append(" [n=7]").append(infoResult[i] - 1).append("[/n]");
			}
			info.append(describeResult(infoResult));
			info.append(TextHelper.lineBreak);
			info.append("赢家共赚：");
			info.append("[i=3]r/z.hf[/i]");
			info.append("[n=9]").append(infoBonus[0]).append("[/n]");
			info.append("[i=3]r/y.hf[/i]");
			info.append("[n=9]").append(infoBonus[1]).append("[/n]");
			if (infoWinners == null || infoWinners.size() == 0) {
				info.append(TextHelper.lineBreak);
				info.append("(无赢家信息)");
			}
			txtInfo = new RichTextBlock(getContentWidth() - 16, info.toString(), 1, false);
			if (infoWinners == null || infoWinners.size() == 0) {
				super.layoutSection(getContentHeight(), 1);
			} else {
				// With winners the header gets 16 extra pixels, matching the y offset of 8 used
				// when painting this tab.
				super.layoutSection(txtInfo.getItemHeight() + 16, 1);
			}
			if (infoWinners != null) {
				Actor monster = null;
				// Each winner becomes a numbered row starting at 1, with the actor's image, its
				// name in yellow when its owner id equals WorldScene.refreshLevel(), its tile
				// coordinates in an [l] tag and its attribute "882" in brackets.
				for (int i = 0; i < infoWinners.size(); i++) {
					monster = (Actor) infoWinners.elementAt(i);
					StringBuffer buf = new StringBuffer();
					buf.append(" [c=ccb204]").append((1 + i)).append(".")
							.append("[/c]").append(
									"[i=3]" + monster.getImagePath() + "[/i]");
					// highlight the current player's own entry
					if (monster.getOwnerId() == WorldScene.refreshLevel()) {
						buf.append("[c=ffff00]");
					}
					buf.append(monster.getDisplayName());
					if (monster.getOwnerId() == WorldScene.refreshLevel()) {
						buf.append("[/c]");
					}
					buf.append(
							"[l]" + monster.getTileX() + ","
									+ monster.getTileY() + ",[/l]").append(
							"[" + monster.getAttribute(String.valueOf(882))
									+ "]");
					addItem(new RichTextBlock(buf.toString(), 1, true));
				}
			}
			break;
		}
		}
	}

	/**
	 * Returns "" unless there are exactly three dice. Three equal dice report only the triple bet;
	 * otherwise the sum decides: below 11 is small, and an even sum is even. For example 3,4,5
	 * gives 12, so big and even; 1,2,4 gives 7, so small and odd.
	 */
	private String describeResult(int result[]) {
		if (result.length != 3) {
			return "";
		}
		if (result[0] == result[1] && result[0] == result[2]) {
			return new StringBuffer()
					.append(TextHelper.lineBreak)
					.append(" [c=ffff00]豹子(1赔10)[/c]").toString();
		}
		int sum = result[0] + result[1] + result[2];
		StringBuffer buf = new StringBuffer();
		buf.append(TextHelper.lineBreak);
		buf.append(" [c=ffff00]");
		if (sum < 11) {
			buf.append("小(1赔2)、");
		} else {
			buf.append("大(1赔2)、");
		}
		if (sum % 2 == 0) {
			buf.append("双(1赔2)");
		} else {
			buf.append("单(1赔2)");
		}
		buf.append("[/c]");
		return buf.toString();
	}

	/**
	 * The dialog stays open until onMessage handles the 880 reply, which closes it unless the
	 * manager is in state 11.
	 */
	private void requestRound() {
		Window.manager.showDialog(new DialogWindow("获取当前场次信息", 1, this));
		GameScreen.getNetwork().send(880, "0");
	}

	/**
	 * Asks for the round before the current one, e.g. strInfoId "57" sends "56"; it relies on
	 * strInfoId having been set by an 880 reply.
	 */
	private void requestWinners() {
		Window.manager.showDialog(new DialogWindow("获取上期获胜玩家", 1, this));
		GameScreen.getNetwork().send(882,
				String.valueOf(MathUtil.parseInt(strInfoId) - 1));
	}

	public void paintSolidBar(Graphics canvas) {
		super.paintSolidBar(canvas);
		// Before the first 880 reply there is no info text, so only the bar itself is painted.
		if (txtInfo == null) {
			return;
		}
		switch (super.getSelectedTab()) {
		case 0:
			txtInfo.paint(canvas, 8, 2, false);
			break;
		case 1:
			txtInfo.paint(canvas, 8, 8, false);
			break;
		}
	}

	public void handlePointer(int id, int magnitude) {
		if (!super.isPopupShown()) {
			if (magnitude == 8) {
				// Betting is offered only on the current-round tab.
				if (super.getSelectedTab() != 0) {
					return;
				}
				Vector labs = new Vector(2, 1);
				labs.addElement("压银两");
				labs.addElement("压金子");
				// Each voucher entry is added at most once, and only when some Unit in
				// GameScreen.mailCache has value 123, 124 or 125; the order of the three loops
				// fixes the menu order.
				for (int i = 0; i < GameScreen.mailCache.size(); i++) {
					if (((Unit) GameScreen.mailCache.getValue(i)).getValue() == 123) {
						labs.addElement("压1000银两代金券");
						break;
					}
				}
				for (int i = 0; i < GameScreen.mailCache.size(); i++) {
					if (((Unit) GameScreen.mailCache.getValue(i)).getValue() == 124) {
						labs.addElement("压2000银两代金券");
						break;
					}
				}
				for (int i = 0; i < GameScreen.mailCache.size(); i++) {
					if (((Unit) GameScreen.mailCache.getValue(i)).getValue() == 125) {
						labs.addElement("压3000银两代金券");
						break;
					}
				}
				showMenu(TextHelper.toStringArray(labs));
			}
		}
		// The superclass sees every code, including code 8 after the menu has been opened; a shown
		// popup then stops the rebuild below.
		super.handlePointer(id, magnitude);
		if (super.isPopupShown()) {
			return;
		}
		// After codes 2 or 5 the superclass may have changed tab, so the winners are fetched if
		// needed and the content and labels are rebuilt for whichever tab is now selected.
		if (magnitude == 2 || magnitude == 5) {
			if (infoWinners == null && super.getSelectedTab() == 1) {
				requestWinners();
			}
			rebuildContent();
			updateButtons();
		} else if (super.getSelectedTab() == 0 && id == Window.getSoftKeyLeft()) {
			requestRound();
		}
	}

	public void onItemSelected(String text) {
		InputForm dialog = null;
		// The texts compared here must match the menu labels built in handlePointer.
		if (text.equals("压银两")) {
			// The silver form is capped at the player's silver and carries bet code index * 2 + 2,
			// so for "买大" (index 1) silver sends 4 and gold below sends 3.
			dialog = new InputForm(
					this,
					"您有[i=3]r/y.hf[/i][n=9]"
							+ WorldScene.getPlayer().getSilver()
							+ "[/n]"
							+ TextHelper.lineBreak
							+ "提示：娱乐心态切莫贪婪！",
					881,
					("输入" + betNames[super.getSelectedIndex()]) + "的银两数",
					1,
					1,
					WorldScene.getPlayer().getSilver(),
					10,
					1,
					String.valueOf(super.getSelectedIndex() * 2 + 2));
			Window.manager.pushPanel(dialog);
		} else if (text.equals("压金子")) {
			dialog = new InputForm(
					this,
					"您有[i=3]r/z.hf[/i][n=9]"
							+ WorldScene.getPlayer().getGold()
							+ "[/n]"
							+ TextHelper.lineBreak
							+ "提示：娱乐心态切莫贪婪！",
					881,
					("输入" + betNames[super.getSelectedIndex()]) + "的金子数",
					1,
					1,
					WorldScene.getPlayer().getGold(),
					10,
					2,
					String.valueOf(super.getSelectedIndex() * 2 + 1));
			Window.manager.pushPanel(dialog);
		} else if (text.equals("压1000银两代金券")) {
			// Vouchers skip the input form: the bet code, the "`B1!" separator and the voucher
			// value go straight out as request 886, using the same code as a silver bet.
			Window.manager.showDialog(new DialogWindow("下注中，请稍候", 1, this));
			GameScreen.getNetwork().send(886,
					(super.getSelectedIndex() * 2 + 2) + "`B1!" + 123);
		} else if (text.equals("压2000银两代金券")) {
			Window.manager.showDialog(new DialogWindow("下注中，请稍候", 1, this));
			GameScreen.getNetwork().send(886,
					(super.getSelectedIndex() * 2 + 2) + "`B1!" + 124);
		} else if (text.equals("压3000银两代金券")) {
			Window.manager.showDialog(new DialogWindow("下注中，请稍候", 1, this));
			GameScreen.getNetwork().send(886,
					(super.getSelectedIndex() * 2 + 2) + "`B1!" + 125);
		}
	}

	/**
	 * Dialog callbacks need no handling on this screen.
	 */
	public void onDialogResult(int id, int result) {
	}

	public void onDialogEvent(int id, int event, Object value) {
	}

	public void onMessage(int id, Object data) {
		switch (id) {
		case 880: {
			// A null reply only closes the waiting dialog and keeps the earlier round data.
			if (data == null) {
				Window.manager.closeDialog();
			} else {
				// round id, seconds left, 10 bet totals, 3 dice, 2 winnings
				String[] buf = TextHelper.splitString((String) data, "`B1!");
				// A changed round id drops the cached winners so that they are fetched again.
				if (!buf[0].equals(strInfoId)) {
					infoWinners = null;
				}
				strInfoId = buf[0];
				int time = MathUtil.parseInt(buf[1]);
				if (time < 0) {
					time = 0;
				}
				// The countdown becomes an absolute end time in milliseconds for the [t] tag, e.g.
				// 30 seconds left becomes now plus 30000; negative counts are clamped to now.
				strInfoTime = "[t]"
						+ (((time * 1000)) + System.currentTimeMillis())
						+ ",请下注,正在开奖,[/t]";
				// The reply must have at least 17 fields: id, time, ten totals at 2 to 11, three
				// dice at 12 to 14 and two winnings at 15 and 16.
				infoBets = new int[10];
				for (int i = 0; i < 10; i++) {
					infoBets[i] = MathUtil.parseInt(buf[2 + i]);
				}
				infoResult = new int[3];
				for (int i = 0; i < 3; i++) {
					infoResult[i] = MathUtil.parseInt(buf[12 + i]);
				}
				infoBonus = new int[2];
				for (int i = 0; i < 2; i++) {
					infoBonus[i] = MathUtil.parseInt(buf[15 + i]);
				}
				rebuildContent();
				if (Window.manager.getState() != 11) {
					Window.manager.closeDialog();
				}
				updateButtons();
			}
			break;
		}
		case 882: {
			// The 882 payload is used directly as the Vector of Actor rows read by rebuildContent.
			infoWinners = (Vector) data;
			rebuildContent();
			Window.manager.closeDialog();
			break;
		}
		}
	}
}
