/*
 * Screen where the player places two gems of equal level into two slots and asks the server to
 * combine them. Each tab of the inherited grid stands for one slot, so the selected tab picks
 * which entry of slots is added to, removed, described or tipped. Adding opens a picker filled by
 * collectCombinableGems. Confirming sends both gem values under message 41005. The server's reply
 * clears one slot, or message 343 clears both. After any slot change, refreshMenu and
 * drawSelectedGem are called so the soft-key labels and tip follow the slots.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.util.ArrayMap;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import app.game.ItemText;
import app.model.FlagSet;
import app.model.Unit;
import app.text.ItemData;
import app.text.RichTextBlock;
import javax.microedition.lcdui.Graphics;

public class GemCombineScreen extends InventoryGrid
implements ActionListener2, PanelListener
{
	/**
	 * Height of the bottom panel; the weight info is drawn 30 pixels above it.
	 */
	private int panelBottomY;
	private int slotStartX;
	private int slotSpacing;
	private int padding;
	/**
	 * Two entries, one per tab; null means the slot is empty.
	 */
	private FlagSet[] slots;
	private RichTextBlock infoBox;
	private int infoBoxHeight;
	private String[] menuLabels;
	/**
	 * Width of one column of level ticks, and the gap before the second column.
	 */
	int levelBarWidth;
	int levelBarGap;
	
	public GemCombineScreen(Window window)
	{
		super(window, "宝石合成", null, Window.lineHeight,	Window.itemSize, Window.gapX, Window.gapY);
		this.slotSpacing = 10 + Window.textOffset * 2;
		this.padding = 12;
		this.slots = new FlagSet[2];
		this.menuLabels = new String[]{ "删除", "详情" };
		this.levelBarWidth = 2;
		this.levelBarGap = 1;
		
		super.setRightLabel("返回");
		super.setLayoutMode(8 | 2);
		// Centres the two slots: content width minus two slot widths and two spacings, halved.
		this.slotStartX = (this.getContentWidth() - Window.lineHeight * 2 - this.slotSpacing * 2) / 2;
		this.infoBox = new RichTextBlock(this.getInnerWidth() - 8, "选择两块同等级宝石进行合成", 1, false);
		this.infoBoxHeight = this.infoBox.getItemHeight();
		// Info text, a padded row for the slots, more padding, and 30 pixels for the weight line.
		this.panelBottomY = this.infoBoxHeight + this.padding + Window.lineHeight + this.padding * 2 + 30;
		// Two tabs, matching the two entries in slots.
		super.setTabGeometry(this.panelBottomY, 2);
		this.buildRuleText();
		super.showMenu(this.menuLabels);
		this.refreshMenu();
	}
	
	private void buildRuleText() 
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("[c=ffff00]合成规则：[/c]");
		buffer.append(TextHelper.lineBreak);
		buffer.append(" [c=00ff00]1.必须为两块同样等级的宝石才能合成；[/c]");
		buffer.append(TextHelper.lineBreak);
		buffer.append(" [c=00ff00]2.10级宝石合成，只提升宝石属性，不提高宝石等级；[/c]");
		buffer.append(TextHelper.lineBreak);
		buffer.append(" [c=00ff00]3.合成存在一定的失败几率，失败后会失去其中的一块宝石，合成宝石等级越高，失败几率越低。[/c]");
		super.addItem(new RichTextBlock(this.getInnerWidth() - 8, buffer.toString(), 1, false));
	}

	private void refreshMenu() 
	{
		// The combine key appears only when both slots hold a gem.
		if (this.slots != null && this.slots[0] != null && this.slots[1] != null)
		{
			super.setLeftLabel("合成");
		}
		else
		{
			super.setLeftLabel(null);
		}
		
		// The centre key opens the remove and detail menu on a filled slot, and the picker on an
		// empty one.
		if (this.slots != null && this.slots[super.getSelectedTab()] != null)
		{
			super.setCenterLabel("操作");
		}
		else
		{
			super.setCenterLabel("添加");
		}
		
		super.setRightLabel("返回");
	}

	public void paintBottomBar(Graphics canvas) 
	{
		ResourceLoader.drawTiled(canvas, 0, 3, this.getContentWidth() - 6, super.getSectionHeight() - 3, "back_r_3");
		canvas.setColor(5315341);
		canvas.drawLine(0, 0, this.getContentWidth() - 6 - 1, 0);
		canvas.setColor(15531857);
		canvas.drawLine(0, 1, this.getContentWidth() - 6 - 1, 1);
		canvas.setColor(5315341);
		canvas.drawLine(0, 2, this.getContentWidth() - 6 - 1, 2);
		this.infoBox.paint(canvas, 4, this.padding, false);
		
		for (int i = 0; i < super.getTabCount(); ++i)
		{
			canvas.setColor(8487297);
			// Slot i starts at slotStartX plus i times (slot width plus spacing); the highlight
			// below is one pixel larger on each side.
			canvas.drawRect(this.slotStartX + (Window.lineHeight + this.slotSpacing) * i, this.infoBoxHeight + this.padding * 2, Window.lineHeight - 1, Window.lineHeight - 1);
			
			if (super.getSelectedTab() == i)
			{
				canvas.setColor(16776960);
				canvas.drawRect(this.slotStartX + (Window.lineHeight + this.slotSpacing) * i - 1, this.infoBoxHeight + this.padding * 2 - 1, Window.lineHeight - 1 + 2, Window.lineHeight - 1 + 2);
			}
			
			if (this.slots != null && this.slots.length > 0 && i < this.slots.length && this.slots[i] != null)
			{
				// The icon is moved right by levelBarWidth so the level bar drawn next sits at its
				// left edge; anchor 20 is top-left in MIDP.
				canvas.drawImage(ResourceLoader.loadImage(this.slots[i].getTooltip()), this.slotStartX + (Window.lineHeight + this.slotSpacing) * i + 1 + this.levelBarWidth, this.infoBoxHeight + this.padding * 2 + 1, 20);
				this.drawCountBar(canvas, this.slotStartX + (Window.lineHeight + this.slotSpacing) * i + 1, this.infoBoxHeight + this.padding * 2 + 1, Window.itemSize - 2, this.slots[i].getRating());
			}
		}
		
		super.drawWeightInfo(canvas, 8, this.panelBottomY - 30);
		super.paintTip(canvas);
	}

	// Draws one tick per level; levels above 10 continue in a second column.
	protected void drawCountBar(Graphics canvas, int x, int y, int height, int level) 
	{
		int i;
		
		if (level < 11)
		{
			canvas.setColor(0);
			canvas.fillRect(x, y, this.levelBarWidth, height);
			canvas.setColor(16776960);
			
			for (i = 0; i < level; ++i)
			{
				canvas.drawLine(x, y + i * 2, x + this.levelBarWidth - 1, y + i * 2);
			}
		}
		else
		{
			canvas.setColor(0);
			canvas.fillRect(x, y, this.levelBarWidth * 2 + this.levelBarGap, height);
			canvas.setColor(16776960);
			
			for (i = 0; i < 10; ++i) 
			{
				canvas.drawLine(x, y + i * 2, x + this.levelBarWidth - 1, y + i * 2);
			}
			
			for (i = 0; i < level - 10; ++i) 
			{
				canvas.drawLine(x + this.levelBarWidth + this.levelBarGap, y + i * 2, x + this.levelBarWidth - 1 + this.levelBarWidth + this.levelBarGap, y + i * 2);
			}
		}
	}

	// Gems in the bag that may go into the selected slot: same level as a gem
	// already placed, and not that very gem.
	private ArrayMap collectCombinableGems() 
	{
		int gemId = 0;
		int gemLevel = 0;
		
		// Takes the value and rating of the last filled slot. Gems are only added to an empty tab,
		// so at most the other slot is filled here.
		for (int i = 0; i < this.slots.length; ++i)
		{
			if (this.slots[i] != null)
			{
				gemId = this.slots[i].getValue();
				gemLevel = this.slots[i].getRating();
			}
		}
		
		ArrayMap gems = new ArrayMap(4, 4);
		
		Unit item;
		int i;
		
		// With no gem placed, every bag item with slot 6 and extra 0 is offered. Otherwise a
		// candidate must also differ from the placed gem and match its level, unless that level is
		// 0.
		if (gemId == 0)
		{
			for (i = 0; i < GameScreen.roles.size(); ++i)
			{
				item = (Unit)GameScreen.roles.getValue(i);
				
				if (item.getSlot() == 6 && item.getExtra() == 0)
				{
					// Entries are keyed by item value, so items sharing a value keep only the last
					// one seen.
					gems.put(String.valueOf(item.getValue()), item);
				}
			}
		}
		else
		{
			for (i = 0; i < GameScreen.roles.size(); ++i)
			{
				item = (Unit)GameScreen.roles.getValue(i);
				
				if (item.getSlot() == 6 && item.getExtra() == 0 && item.getValue() != gemId && (gemLevel == 0 || item.getRating() == gemLevel))
				{
					gems.put(String.valueOf(item.getValue()), item);
				}
			}
		}
		
		return gems;
	}

	public void handlePointer(int key, int action) 
	{
		// Action 8 only opens the picker while the selected slot is empty, because the centre
		// label says add only then.
		if (action == 8 && super.getCenterLabel() != null && super.getCenterLabel().equals("添加"))
		{
			ArrayMap gems = this.collectCombinableGems();
			
			if (gems != null && gems.size() != 0)
			{
				ItemSelectScreen selectScreen = new ItemSelectScreen(this, this, gems);
				Window.manager.pushPanel(selectScreen);
			}
			else
			{
				Window.manager.showDialog(new DialogWindow("您没有可以用来合成的宝石", 11, this));
			}
		}
		else
		{
			super.handlePointer(key, action);
			
			// While the inherited popup menu is open, the combine and refresh steps below are
			// skipped.
			if (super.isPopupShown())
			{
				return;
			}
			
			// The left label is set only when both slots are filled, so slots[0] is not null here.
			// The cost is (level + 1) × 100, for example 400 for two level-3 gems.
			if (key == Window.getSoftKeyLeft() && super.getLeftLabel() != null)
			{
				Window.manager.showDialog(new DialogWindow(new StringBuffer().append("合成宝石将花费[i=3]r/y.hf[/i][n=9]").append((this.slots[0].getRating() + 1) * 100).append("[/n]。合成失败将损失其中一块宝石。").append(TextHelper.lineBreak).append("确定合成？").toString(), 19, this));
			}
			else if (action == 2 || action == 5)
			{
				// After actions 2 or 5 the labels and tip are rebuilt for whichever slot is now
				// selected.
				this.refreshMenu();
				this.drawSelectedGem();
			}
		}
	}

	public void onDialogResult(int dialogId, int result) 
	{
		// Only confirming dialog 19 with the left soft key sends the request; any other dialog or
		// key does nothing.
		if (dialogId == 19 && result == Window.getSoftKeyLeft())
		{
			Window.manager.showDialog(new DialogWindow("合成中", 1, this));
			// Sends both gem values, each followed by the same literal separator.
			GameScreen.getNetwork().send(41005, new StringBuffer().append(this.slots[0].getValue()).append("`B1!").append(this.slots[1].getValue()).append("`B1!").toString());
		}
	}

	public void onDialogEvent(int dialogId, int result, Object data) {};

	public void onItemSelected(String label) 
	{
		if (label.equals("删除"))
		{
			// Clearing the selected slot hides the combine key, since both slots are needed.
			this.slots[super.getSelectedTab()] = null;
			this.refreshMenu();
			this.drawSelectedGem();
		}
		else if (label.equals("详情"))
		{
			Window.manager.showDialog(new DialogWindow(ItemText.describeDetail(this.slots[super.getSelectedTab()], false), 11, this));
		}
	}

	public void accept(ItemData item) 
	{
		// The picker's payload is taken as a FlagSet and placed in the selected slot, replacing
		// nothing because the slot was empty.
		this.slots[super.getSelectedTab()] = (FlagSet)item.getPayload();
		this.refreshMenu();
		this.drawSelectedGem();
	}

	public boolean isHidden() 
	{
		// Returns true exactly when the selected slot is empty.
		if (this.slots[super.getSelectedTab()] == null)
		{
			return true;
		}
		return false;
	}
	
	private void drawSelectedGem() 
	{
		if (this.slots[super.getSelectedTab()] == null)
		{
			return;
		}
		
		int x = 0;
		int y = 0;
		Object tip = null;
		// The tip is anchored at the top-left corner of the selected slot's frame.
		super.showTip(this.describeGem(this.slots[super.getSelectedTab()]), this.slotStartX + (Window.lineHeight + this.slotSpacing) * super.getSelectedTab(), this.infoBoxHeight + this.padding * 2);
	}
	
	private String describeGem(FlagSet gem) 
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(gem.getLabel());
		// The gem's rating follows its label inside the [l] tags.
		buffer.append(new StringBuffer().append(" [l]").append(gem.getRating()).append("[/l]").toString());
		buffer.append(TextHelper.lineBreak);
		buffer.append(gem.getCaption());
		buffer.append(TextHelper.lineBreak);
		buffer.append(" [c=ccb204]嵌于:[/c]");
		buffer.append(this.describeGemAttributes(gem));
		return buffer.toString();
	}
	
	// Lists the equipment names whose bits are set in the gem's flags.
	private String describeGemAttributes(FlagSet gem) 
	{
		StringBuffer buffer = new StringBuffer();
		
		for (int i = 0; i < FlagSet.BIT_VALUES.length; ++i)
		{
			// A name is listed only when all bits of that value are set in the gem's flags; each
			// name, the last included, is followed by a comma.
			if ((gem.getFlags() & FlagSet.BIT_VALUES[i]) == FlagSet.BIT_VALUES[i])
			{
				buffer.append(GameScreen.equipNames[i]);
				buffer.append(",");
			}
		}
		
		return buffer.toString();
	}

	public void onMessage(int messageId, Object data) 
	{
		if (messageId == 343)
		{
			// Both slots are emptied, then the labels are refreshed.
			this.slots = new FlagSet[2];
			this.refreshMenu();
		}
		else if (messageId == 41005)
		{
			int lostGemId = MathUtil.parseInt((String)data);
			
			// Clears only the first slot whose gem value equals the number in the reply; if no
			// slot matches, both gems stay in place.
			for (int i = 0; i < 2; ++i)
			{
				if (this.slots[i] != null && this.slots[i].getValue() == lostGemId)
				{
					this.slots[i] = null;
					break;
				}
			}
			
			this.refreshMenu();
			this.drawSelectedGem();
		}
	}
}
