/*
 * Shows the player's attribute screen with three tabs (basic, combat and attribute points) under a
 * header panel built from the player's name, level and four scores. initPanels builds the header
 * and sizes it, addTabItems fills the list for the selected tab, and initButtons sets the soft-key
 * labels; the latter two are re-run together whenever the tab or player data may have changed. The
 * center key opens either an AllocationPanel (points tab) or a tip dialog chosen by the row's
 * value id through getTipText. On the points tab the left key asks for confirmation with a type-19
 * dialog, whose result sends network request 8008 and shows a waiting dialog. The waiting dialog
 * is closed by onMessage, which also rebuilds everything.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.text.LabelRow;
import app.text.RichTextBlock;
import app.text.ScorePair;
import app.util.ResourceLoader;
import app.util.TextHelper;
import javax.microedition.lcdui.Graphics;

public class AttributePage extends ListScreen implements ActionListener2 {
	private RichTextBlock descPanel;
	private ScorePair infoPanel;
	private int padding12 = 4;
	private int panelHeight;
	/**
	 * Width given to each list row: the list's content width less 15 pixels.
	 */
	private final int contentWidth;

	public AttributePage(Window p, int index) {
		super(p, "个人属性", "[k]1[/k][k]1[/k]");
		this.contentWidth = getContentWidth() - 12 - 3;
		super.setLayoutMode(21);
		// Starting header height of 78 (70 plus 4 above and below); layoutSection receives this
		// value, and initPanels may raise the field afterwards.
		this.panelHeight = 70 + this.padding12 * 2;
		super.layoutSection(this.panelHeight, 1);
		super.setTabLabels(new String[] { "基础", "战斗", "属性" });
		super.setSelectedTab(index);
		super.setRightLabel("返回");
		// The panels are built before the rows and labels, so panelHeight is final before the
		// first paint.
		this.initPanels();
		this.addTabItems();
		this.initButtons();
	}

	private void initPanels() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(" [c=ffff00]" + WorldScene.getPlayer().getName());
		buffer.append("[ID:" + WorldScene.refreshLevel() + "][/c]");
		buffer.append(TextHelper.lineBreak);
		buffer.append(" [l]" + WorldScene.getPlayer().getLevel() + ",");
		buffer.append(WorldScene.getPlayer().getArmor() + ",[/l]");
		this.descPanel = new RichTextBlock(this.getContentWidth(),
				buffer.toString(), 1, false);
		this.infoPanel = new ScorePair(WorldScene.getPlayer().getAttackScore(),
				WorldScene.getPlayer().getDodgeScore(), WorldScene.getPlayer().getGuardScore(),
				WorldScene.getPlayer().getCritScore(), true);
		// Header height needed: both panels, two 3-pixel gaps, 10 pixels for the status marks and
		// the padding, e.g. 20+3+30+3+10+8 = 74, which max keeps at 78.
		int h = this.descPanel.getItemHeight() + 3
				+ this.infoPanel.getItemHeight() + 3 + 10 + this.padding12 * 2;
		this.panelHeight = Math.max(this.panelHeight, h);
	}

	private void initButtons() {
		// The label test uses the same condition that handlePointer checks before opening the
		// allocation panel: with getArmor() 20 in auto mode there is no center label, with 21
		// there is.
		if (super.getSelectedTab() == 2) {
			if (!WorldScene.getPlayer().isManualAlloc()) {
				super.setLeftLabel("手动分配");
			} else {
				super.setLeftLabel(null);
			}
			if (WorldScene.getPlayer().getArmor() < 21 && !WorldScene.getPlayer().isManualAlloc()) {
				super.setCenterLabel(null);
			} else {
				super.setCenterLabel("加点");
			}
		} else {
			super.setCenterLabel("说明");
			super.setLeftLabel(null);
		}
	}

	private void addTabItems() {
		super.clearItems();
		switch (super.getSelectedTab()) {
		case 0: {
			this.addItem(new LabelRow("升级需经验", String
					.valueOf(WorldScene.getPlayer().getExpToNext()), 0, this.contentWidth));
			// An efficiency bonus of 0 shows "0%", otherwise the excess over 100 is shown, e.g.
			// 130 gives "(100+30)%".
			String effic = WorldScene.getPlayer().getEfficiencyBonus() == 0 ? "0%" : ("(100+" + String.valueOf(WorldScene.getPlayer().getEfficiencyBonus() - 100)) + ")%";
			this.addItem(new LabelRow("升级效率", effic, 1, this.contentWidth));
			this.addItem(new LabelRow("活力值", String.valueOf(WorldScene.getPlayer().getAmmo()), 2, this.contentWidth));
			this.addItem(new LabelRow("状态[体力值]",
					GameScreen.stateLabels[WorldScene.getPlayer().getStatus()] + "[" + String.valueOf(WorldScene.getPlayer().getLuck()) + "]",
							3, this.contentWidth));
			// The time-limit row appears only while the end time is in the future; its value id 27
			// is out of sequence although it sits between rows 3 and 4.
			if(WorldScene.getPlayer().getOverloadEnd() > System.currentTimeMillis()){
				int hours = (int)((WorldScene.getPlayer().getOverloadEnd() - System.currentTimeMillis()) / 3600000);
				String expireTime = null;
				if(hours > 0){
					// Whole hours split into days only above 24, e.g. 50 hours gives "2天2时" while
					// exactly 24 gives "24时"; under one hour falls back to whole minutes.
					expireTime = hours>24?((hours/24)+"天"+(hours%24)+"时"):(hours+"时");
				} else {
					expireTime = (WorldScene.getPlayer().getOverloadEnd() - System.currentTimeMillis())/60000 + "分";
				}
				this.addItem(new LabelRow("背包时效", expireTime,
						27, this.contentWidth));
			}
			// The attack row shows getHealth() and the speed row shows getMana(), as the code
			// stands.
			this.addItem(new LabelRow("攻击", String.valueOf(WorldScene.getPlayer().getHealth()), 4, this.contentWidth));
			this.addItem(new LabelRow("防御", String.valueOf(WorldScene.getPlayer().getDefense()), 5, this.contentWidth));
			this.addItem(new LabelRow("速度", String.valueOf(WorldScene.getPlayer().getMana()), 6, this.contentWidth));
			this.addItem(new LabelRow("当月杀人数", String.valueOf(WorldScene.getPlayer().getPkMarks()) + "人", 7, this.contentWidth));
			// getHouseLevel() indexes levelNames directly and must be a valid index.
			this.addItem(new LabelRow("房产", GameScreen.levelNames[WorldScene.getPlayer().getHouseLevel()], 8, this.contentWidth));
			this.addItem(new LabelRow("居住地", WorldScene.getPlayer().getResidence(), 9, this.contentWidth));
			break;
		}
		case 1: {
			this.addItem(new LabelRow("命中率", String.valueOf(WorldScene.getPlayer().getMorale()) + "%", 10, this.contentWidth));
			this.addItem(new LabelRow("暴击率", String.valueOf(WorldScene.getPlayer().getHaste()) + "%", 11, this.contentWidth));
			this.addItem(new LabelRow("反击率", String.valueOf(WorldScene.getPlayer().getFortune()) + "%", 12, this.contentWidth));
			this.addItem(new LabelRow("致命率", String.valueOf(WorldScene.getPlayer().getVigor()) + "%", 13, this.contentWidth));
			this.addItem(new LabelRow("法暴率", String.valueOf(WorldScene.getPlayer().getCrit()) + "%", 14, this.contentWidth));
			this.addItem(new LabelRow("反震率", String.valueOf(WorldScene.getPlayer().getSight()) + "%", 15, this.contentWidth));
			this.addItem(new LabelRow("躲避率", String.valueOf(WorldScene.getPlayer().getWisdom()) + "%", 16, this.contentWidth));
			this.addItem(new LabelRow("连击率", String.valueOf(WorldScene.getPlayer().getBonus()) + "%", 17, this.contentWidth));
			this.addItem(new LabelRow("抗物理", String.valueOf(WorldScene.getPlayer().getDexterity()) + "%", 18, this.contentWidth));
			this.addItem(new LabelRow("抗玄击", String.valueOf(WorldScene.getPlayer().getFocus()) + "%", 19, this.contentWidth));
			this.addItem(new LabelRow("抗围困", String.valueOf(WorldScene.getPlayer().getEvasion()) + "%", 20, this.contentWidth));
			this.addItem(new LabelRow("抗扰乱", String.valueOf(WorldScene.getPlayer().getMastery())	+ "%", 21, this.contentWidth));
			this.addItem(new LabelRow("抗封锁", String.valueOf(WorldScene.getPlayer().getPower()) + "%", 22, this.contentWidth));
			this.addItem(new LabelRow("抗风沙", String.valueOf(WorldScene.getPlayer().getEndurance()) + "%", 23, this.contentWidth));
			this.addItem(new LabelRow("抗妖火", String.valueOf(WorldScene.getPlayer().getResolve()) + "%", 24, this.contentWidth));
			this.addItem(new LabelRow("抗落雷", String.valueOf(WorldScene.getPlayer().getVitality()) + "%", 25, this.contentWidth));
			this.addItem(new LabelRow("抗毒术", String.valueOf(WorldScene.getPlayer().getIntellect())	+ "%", 26, this.contentWidth));
			break;
		}
		case 2: {
			String label = null;
			if (!WorldScene.getPlayer().isManualAlloc()) {
				// In auto mode the label names how many levels can be reset, capped at 20, e.g.
				// getArmor() 15 gives 15 and 35 gives 20.
				label = "当前属性点(可重置前" + Math.min(WorldScene.getPlayer().getArmor(), 20)
						+ "级配点)";
			} else {
				label = "当前属性点";
			}
			// Rows on this tab use the constructor without a value id; handlePointer never reads
			// an id on this tab.
			this.addItem(new LabelRow(label, String.valueOf(WorldScene.getPlayer().getWeight2()), this.contentWidth, true));
			this.addItem(new LabelRow("体质点", String.valueOf(WorldScene.getPlayer().getConstitution()), this.contentWidth, true));
			this.addItem(new LabelRow("智力点", String.valueOf(WorldScene.getPlayer().getIntelligence()), this.contentWidth, true));
			this.addItem(new LabelRow("力量点", String.valueOf(WorldScene.getPlayer().getStrength()), this.contentWidth, true));
			this.addItem(new LabelRow("敏捷点", String.valueOf(WorldScene.getPlayer().getRage()), this.contentWidth, true));
			break;
		}
		}
	}

	public void paintSolidBar(Graphics g) {
		super.paintSolidBar(g);
		// The last flag passed is whether getLevel() exceeds 10.
		super.paintRoleCardDefault(g, 8, this.padding12 + 2, true,
				WorldScene.getPlayer().getLabel2(), WorldScene.getPlayer().getLevel() > 10);
		this.descPanel.paint(g, 62, 4, false);
		// The score pair sits 3 pixels below the description, matching the first gap counted in
		// initPanels.
		this.infoPanel.paint(g, 62, 4 + this.descPanel.getItemHeight() + 3,
				false);
		// Marks end 8 pixels from the right and 14 above the header bottom, e.g. 64 for a height
		// of 78.
		this.paintStatusIcons(g, this.getContentWidth() - 8, this.panelHeight
				- 4 - 10, WorldScene.getPlayer().isMarried(), WorldScene.getPlayer().isVip());
	}

	/** Marks of the married and VIP states, right-aligned ending at (right, bottom). */
	private void paintStatusIcons(Graphics g, int right, int bottom, boolean married, boolean vip) {
		g.setColor(0xffcc00);
		if (vip) {
			g.drawString("VIP", right, bottom, Graphics.RIGHT | Graphics.BOTTOM);
			// Moves the right edge past "VIP" plus a 2-pixel gap so the married mark sits to its
			// left; without VIP it takes the rightmost place.
			right -= g.getFont().stringWidth("VIP") + 2;
		}
		if (married) {
			g.drawString("婚", right, bottom, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	public void handlePointer(int action, int keyCode) {
		// The base class handles the input first; keyCodes 2 and 5 then rebuild the rows and
		// labels for whichever tab is selected afterwards.
		super.handlePointer(action, keyCode);
		if (keyCode == 2) {
			this.addTabItems();
			this.initButtons();
		} else if (keyCode == 5) {
			this.addTabItems();
			this.initButtons();
		} else if (keyCode == 8) {
			if (super.getSelectedTab() == 2) {
				if (WorldScene.getPlayer().getArmor() > 20 || WorldScene.getPlayer().isManualAlloc()) {
					int idx = 0;
					// Row 0 is the point total, so the list index is shifted down by one for the
					// panel, e.g. the strength row at 3 gives 2; selecting the total also gives 0.
					if (super.getSelectedIndex() > 0) {
						idx = super.getSelectedIndex() - 1;
					}
					AllocationPanel dlg = new AllocationPanel(this, idx,
							WorldScene.getPlayer(), false);
					Window.manager.pushPanel(dlg);
				}
			} else {
				// Every row added in addTabItems is a LabelRow, so the cast holds on tabs 0 and 1.
				int id = ((LabelRow) this.getSelectedItem()).getValueId();
				String text = this.getTipText(id);
				// Tip dialogs use type 11, which onDialogResult ignores, so closing one sends
				// nothing.
				Window.manager.showDialog(new DialogWindow(text, 11, this));
			}
		} else if (action == Window.getSoftKeyLeft()
				&& super.getSelectedTab() == 2) {
			// The left key acts only in auto mode, matching initButtons, which hides the label
			// otherwise; below getArmor() 20 the prompt also switches to manual mode, from 20 on
			// it only resets.
			if (!WorldScene.getPlayer().isManualAlloc()) {
				if (WorldScene.getPlayer().getArmor() < 20) {
					Window.manager
							.showDialog(new DialogWindow(
									"是否取消20级以前属性点自动分配功能？"
											+ TextHelper.lineBreak
											+ "取消后将重置到"
											+ WorldScene.getPlayer().getArmor()
											+ "级为您自动分配的属性点数，并切换到每级手动分配属性点模式。",
									19, this));
				} else {
					Window.manager
							.showDialog(new DialogWindow("是否重置20级以前为您自动分配的属性点数？", 19, this));
				}
			}
		}
	}

	/**
	 * Maps a row value id to its tip; ids with no case return the empty string.
	 */
	private String getTipText(int id) {
		String text = "";
		switch (id) {
		case 0: {
			// An experience value of -1 is shown as a job-change requirement instead of a count.
			if (WorldScene.getPlayer().getExpToNext() == -1L) {
				text = "需要转职";
			} else {
				StringBuffer buffer = new StringBuffer();
				buffer.append("还差");
				buffer.append(WorldScene.getPlayer().getExpToNext());
				buffer.append("点经验升到");
				buffer.append(WorldScene.getPlayer().getArmor() + 1);
				buffer.append("级");
				buffer.append(TextHelper.lineBreak);
				buffer.append("无法从低于自身5级以上的怪身上获得大量经验");
				text = buffer.toString();
			}
			break;
		}
		case 1: {
			StringBuffer buffer = new StringBuffer();
			String[] coml = { "活力值", "体力值", "配偶", "师徒", "军团", "结拜" };
			if (WorldScene.getPlayer().getEfficiencyBonus() == 0) {
				buffer.append("额外 [n=30]0[/n] 加成效果:");
			} else {
				buffer.append("额外 [n=30]"
						+ String.valueOf(WorldScene.getPlayer().getEfficiencyBonus() - 100)
						+ "[/n] 加成效果:");
			}
			buffer.append(TextHelper.lineBreak);
			// Reads getBonusArray() entries 0 to 5, one per entry in coml, so the array must hold
			// at least six values.
			for (int i = 0; i < coml.length; ++i) {
				buffer.append(coml[i]);
				buffer.append("加成");
				buffer.append("  [n=30]");
				buffer.append(WorldScene.getPlayer().getBonusArray()[i]);
				buffer.append("[/n]");
				buffer.append(TextHelper.lineBreak);
			}
			buffer.append("副将升级效率");
			buffer.append("  [n=30]");
			// The last line reuses entry 1 of the bonus array.
			buffer.append(WorldScene.getPlayer().getBonusArray()[1]);
			buffer.append("[/n]");
			text = buffer.toString();
			break;
		}
		case 2: {
			// These tips come from the resource strings by key, as do cases 3 and 8.
			text = ResourceLoader.getString("huoyueIntr");
			break;
		}
		case 3: {
			text = ResourceLoader.getString("tiliIntr");
			break;
		}
		case 4: {
			text = "攻击数值决定了您物理攻击的效果";
			break;
		}
		case 5: {
			text = "防御数值决定了您防御物理打击的效果";
			break;
		}
		case 6: {
			text = "速度决定了您出手的快慢";
			break;
		}
		case 7: {
			text = "当天杀人数达到3个进入通缉榜";
			break;
		}
		case 8: {
			text = ResourceLoader.getString("houseBuyIntr");
			break;
		}
		case 9: {
			text = "使用[c=ffff00]路书[/c]将回到你设定的居住地，可以在[c=00ff00]丫环[/c]处修改你的居住地";
			break;
		}
		case 10: {
			text = "击中对方的几率";
			break;
		}
		case 11: {
			text = "普通攻击中有一定几率触发暴击,额外增加50%的伤害";
			break;
		}
		case 12: {
			text = "被击中时有一定几率触发反击,对对方造成和普通攻击同等的伤害";
			break;
		}
		case 13: {
			text = "普通攻击中有一定几率触发致命攻击,额外增加等同于对方当前血量20%的伤害量";
			break;
		}
		case 14: {
			text = "法术攻击中有一定几率触发法术暴击,额外增加50%法术伤害";
			break;
		}
		case 15: {
			text = "被击中时有一定几率触发伤害反震,使对方受到跟自己同样的伤害量";
			break;
		}
		case 16: {
			text = "普通攻击中有一定几率躲避敌人攻击";
			break;
		}
		case 17: {
			text = "普通攻击中有一定几率对对方造成连击,造成的伤害值每次递减";
			break;
		}
		case 18: {
			text = "减少普通物理攻击和武士舍命一击技能所造成的伤害";
			break;
		}
		case 19: {
			text = "减少武士力劈华山、排山倒海所造成的伤害";
			break;
		}
		case 20: {
			text = "抵抗文人画地为牢技能命中的几率";
			break;
		}
		case 21: {
			text = "抵抗文人趁火打劫技能命中的几率";
			break;
		}
		case 22: {
			text = "抵抗文人四面楚歌技能命中的几率";
			break;
		}
		case 23: {
			text = "减少异人呼风唤雨技能所造成的伤害";
			break;
		}
		case 24: {
			text = "减少异人妖火燎原技能所造成的伤害";
			break;
		}
		case 25: {
			text = "减少异人五雷轰顶技能所造成的伤害";
			break;
		}
		case 26: {
			text = "减少异人巫蛊极毒技能所造成的效果";
			break;
		}
		case 27: {
			text = "使用背包后将在10天内增加100的负重上限";
			break;
		}
		}
		return text;
	}

	public void onDialogResult(int type, int id) {
		// Only the confirmation dialogs of type 19 trigger the request; the waiting dialog is
		// shown before sending so it is open when a reply arrives.
		if (type == 19) {
			Window.manager.showDialog(new DialogWindow(
					"提交请求中，请稍候", 1, this));
			GameScreen.getNetwork().send(8008, "0");
		}
	}

	public void onDialogEvent(int eventId, int objId, Object data) {
	}

	public void onMessage(int m, Object data) {
		switch (m) {
		// Each listed message rebuilds the header, rows and labels and then closes the open
		// dialog, which dismisses the waiting dialog; panelHeight can only grow on a rebuild
		// because initPanels keeps the larger value.
		case 0x131:
		case 0xd5:
		case 0x130:
		case 0x134:
		case 0x135:
		case 0x12D:
		case 0x1F48: {
			this.initPanels();
			this.addTabItems();
			this.initButtons();
			Window.manager.closeDialog();
			break;
		}
		}
	}

	public void onKeyReleased(int k) {
		// Only the rows are rebuilt here; the soft-key labels keep their current text.
		this.addTabItems();
	}
}
