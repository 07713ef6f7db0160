/*
 * Shows one general's five trainable stats beside the best values, and sends a training request
 * for the highlighted stat. The constructor builds the header text first, because the panel height
 * and vertical centring depend on its measured height. Key events move a six-row selection, where
 * rows 0–4 are stats and row 5 is the owner line, and send request 388. onMessage applies reply
 * 387 to the general and the best-value columns. It rebuilds the header after codes 313 or 314.
 * paintContent draws the panel from these shared fields.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import app.model.Unit;
import game.sprite.Actor;
import game.sprite.CharacterRole;
import app.text.RichTextBlock;

public class GeneralTrainScreen extends ListScreen implements ActionListener2{
	private int panelHeight;
	private int panelTop;
	private RichTextBlock orderText;
	/**
	 * Ranges 0–5: 0–4 pick a stat row and 5 picks the owner row. It wraps at both ends.
	 */
	private int selectedIndex;
	private String[] statNames = {"成长","气血","精力","攻击","速度"};
	/**
	 * Set only by reply 387. While it is null, the best column and its header are not drawn.
	 */
	private String[] bestNames;
	/**
	 * Comes from reply 387 and is used to open that owner's profile when row 5 is activated.
	 */
	private int bestGeneralId;
	private String ownerName;
	private CharacterRole general;
	
	private int labelWidth =TextHelper.stringWidth("成长：");
	/**
	 * This is only a starting width; the constructor widens it to fill the panel.
	 */
	private int valueWidth =TextHelper.stringWidth("0.89");
	private int rowHeight = TextHelper.fontHeight+Window.textOffset*2;
	/**
	 * The sum of two cached entries' costs. Zero blocks training requests in handlePointer.
	 */
	private int orderCount;
	
	public GeneralTrainScreen(Window gate,CharacterRole actor){
		super(gate, null, null);
		general = actor;
		buildOrderText();
		// Seven rows follow the header text: the column header, five stats and the owner line,
		// plus fixed padding for the border.
		panelHeight = orderText.getItemHeight()+8+7*rowHeight+2+6;
		panelTop = (this.getContentHeight()-panelHeight)/2;
		
		// Leftover width is split evenly between the two value columns. Example: content width
		// 240, label 36, value 24 gives (240-36-48-16)/2 = 70, so each value column becomes 94.
		int extra = (super.getContentWidth()-labelWidth-valueWidth*2-16) /2;
		valueWidth += extra;
		
		refreshMenu();
	}

	private void refreshMenu() {
		// On the owner row the centre key opens a profile; on a stat row it trains.
		if(selectedIndex==5){
			super.setCenterLabel("详细资料");
		}else{
			super.setCenterLabel("培养");
		}
		super.setLeftLabel("真将说明");
		super.setRightLabel("返回");
	}
	
	@Override
	public void paintContent(Graphics g) {
		// The parent paints first, and then the whole screen is tiled over before the panel is
		// drawn.
		parent.paintContent(g);
		ResourceLoader.drawTiled(g, 0, 0, Window.getScreenWidth(), Window.getScreenHeight(), "back_b");
		//面板背景
		ResourceLoader.drawTiled(g,2,panelTop,Window.getScreenWidth()-4,panelHeight,"back_l");
		
		//面板周围边框
		g.setColor(0x701808);
		// Four nested rectangles, each inset by one pixel, form the panel border in four colours.
		g.drawRect(2,panelTop,Window.getScreenWidth()-4-1,panelHeight-1);
		g.setColor(0xf8e868);
		g.drawRect(3,panelTop+1,Window.getScreenWidth()-4-3,panelHeight-3);
		g.setColor(0x882820);
		g.drawRect(4,panelTop+2,Window.getScreenWidth()-4-5,panelHeight-5);
		g.setColor(0xa2623b);
		g.drawRect(5,panelTop+3,Window.getScreenWidth()-4-7,panelHeight-7);
		
		//面板四角装饰
		g.drawRegion(Window.frameCornerImage,0,0,Window.frameCornerImage.getWidth(),Window.frameCornerImage.getHeight(),Sprite.TRANS_MIRROR_ROT180,1,panelTop+panelHeight-13,Graphics.BOTTOM|Graphics.LEFT);
		g.drawRegion(Window.frameCornerImage,0,0,Window.frameCornerImage.getWidth(),Window.frameCornerImage.getHeight(),Sprite.TRANS_ROT270,15,panelTop+panelHeight+1,Graphics.BOTTOM|Graphics.LEFT);
		g.drawRegion(Window.frameCornerImage,0,0,Window.frameCornerImage.getWidth(),Window.frameCornerImage.getHeight(),Sprite.TRANS_ROT180,2+Window.getScreenWidth()-4+1,panelTop+panelHeight-13,Graphics.BOTTOM|Graphics.RIGHT);
		g.drawRegion(Window.frameCornerImage,0,0,Window.frameCornerImage.getWidth(),Window.frameCornerImage.getHeight(),Sprite.TRANS_MIRROR_ROT90,2+Window.getScreenWidth()-4-13,panelTop+panelHeight+1,Graphics.BOTTOM|Graphics.RIGHT);
		
		g.drawImage(Window.frameCornerImage,1,panelTop+13,Graphics.TOP|Graphics.LEFT);
		g.drawRegion(Window.frameCornerImage,0,0,Window.frameCornerImage.getWidth(),Window.frameCornerImage.getHeight(),Sprite.TRANS_MIRROR_ROT270,15,panelTop-1,Graphics.TOP|Graphics.LEFT);
		g.drawRegion(Window.frameCornerImage,0,0,Window.frameCornerImage.getWidth(),Window.frameCornerImage.getHeight(),Sprite.TRANS_ROT90,2+Window.getScreenWidth()-4-13,panelTop-1,Graphics.TOP|Graphics.RIGHT);
		g.drawRegion(Window.frameCornerImage,0,0,Window.frameCornerImage.getWidth(),Window.frameCornerImage.getHeight(),Sprite.TRANS_MIRROR,2+Window.getScreenWidth()-4+1,panelTop+13,Graphics.TOP|Graphics.RIGHT);
		
		//边框四角
		g.drawImage(Window.alertFrameImage,2,panelTop,Graphics.TOP|Graphics.LEFT);
		g.drawRegion(Window.alertFrameImage,0,0,Window.alertFrameImage.getWidth(),Window.alertFrameImage.getHeight(),Sprite.TRANS_MIRROR,2+Window.getScreenWidth()-4,panelTop,Graphics.TOP|Graphics.RIGHT);
		g.drawRegion(Window.alertFrameImage,0,0,Window.alertFrameImage.getWidth(),Window.alertFrameImage.getHeight(),Sprite.TRANS_MIRROR_ROT180,2,panelTop+panelHeight,Graphics.BOTTOM|Graphics.LEFT);
		g.drawRegion(Window.alertFrameImage,0,0,Window.alertFrameImage.getWidth(),Window.alertFrameImage.getHeight(),Sprite.TRANS_ROT180,2+Window.getScreenWidth()-4,panelTop+panelHeight,Graphics.BOTTOM|Graphics.RIGHT);
		
		//显示命令文本
		g.setFont(TextHelper.font);
		orderText.paint(g, 8 + 3, panelTop+3+2+1, false);
		
		// Column headers sit on row 0. Right-aligning at the same x as the stat values lines them
		// up.
		g.drawString("我的", 8 + labelWidth+valueWidth-2+3, panelTop+3+4+1+orderText.getItemHeight(), Graphics.TOP|Graphics.RIGHT);
		
		// The highlight is drawn before any text so the labels and values stay visible on top of
		// it.
		if(selectedIndex<5){
			g.setColor(0x004F82);
			g.fillRect(4, panelTop+3+4+1+orderText.getItemHeight()+rowHeight*(selectedIndex+1), getContentWidth()-2, rowHeight);
			g.setColor(0xA3DBFF);
			g.drawRect(4, panelTop+3+4+1+orderText.getItemHeight()+rowHeight*(selectedIndex+1), getContentWidth()-2-1, rowHeight-1);
			g.drawRect(5, panelTop+3+4+1+orderText.getItemHeight()+rowHeight*(selectedIndex+1)+1, getContentWidth()-2-3, rowHeight-3);
			g.setColor(0x4892C1);
			g.drawRect(3, panelTop+3+4+1+orderText.getItemHeight()+rowHeight*(selectedIndex+1)-1, getContentWidth()-2+1, rowHeight+1);
			g.drawRect(6, panelTop+3+4+1+orderText.getItemHeight()+rowHeight*(selectedIndex+1)+2, getContentWidth()-2-5, rowHeight-5);
		}else if(selectedIndex == 5){
			g.setColor(0x004F82);
			// The owner row sits 2 pixels lower than the stat rows (+6 instead of +4), matching
			// where the owner text is drawn.
			g.fillRect(4, panelTop+3+6+1+orderText.getItemHeight()+rowHeight*6, getContentWidth()-2, rowHeight);
			g.setColor(0xA3DBFF);
			g.drawRect(4, panelTop+3+6+1+orderText.getItemHeight()+rowHeight*6, getContentWidth()-2-1, rowHeight-1);
			g.drawRect(5, panelTop+3+6+1+orderText.getItemHeight()+rowHeight*6+1, getContentWidth()-2-3, rowHeight-3);
			g.setColor(0x4892C1);
			g.drawRect(3, panelTop+3+6+1+orderText.getItemHeight()+rowHeight*6-1, getContentWidth()-2+1, rowHeight+1);
			g.drawRect(6, panelTop+3+6+1+orderText.getItemHeight()+rowHeight*6+2, getContentWidth()-2-5, rowHeight-5);
		}
		
		//属性的名称
		g.setColor(0xccb204);
		g.drawString(statNames[0], 8 + 3, panelTop+3+4+1+orderText.getItemHeight()+rowHeight*1+Window.textOffset, Graphics.TOP|Graphics.LEFT);
		g.drawString(statNames[1], 8 + 3, panelTop+3+4+1+orderText.getItemHeight()+rowHeight*2+Window.textOffset, Graphics.TOP|Graphics.LEFT);
		g.drawString(statNames[2], 8 + 3, panelTop+3+4+1+orderText.getItemHeight()+rowHeight*3+Window.textOffset, Graphics.TOP|Graphics.LEFT);
		g.drawString(statNames[3], 8 + 3, panelTop+3+4+1+orderText.getItemHeight()+rowHeight*4+Window.textOffset, Graphics.TOP|Graphics.LEFT);
		g.drawString(statNames[4], 8 + 3, panelTop+3+4+1+orderText.getItemHeight()+rowHeight*5+Window.textOffset, Graphics.TOP|Graphics.LEFT);
		
		//属性值
		g.setColor(0xffffff);
		// The five values are read from the general in the same order that onMessage writes them
		// from reply fields 2–6.
		g.drawString(String.valueOf(general.getScale()), 8 + labelWidth+valueWidth-2+3, panelTop+3+4+1+orderText.getItemHeight()+rowHeight*1+Window.textOffset, Graphics.TOP|Graphics.RIGHT);
		g.drawString(String.valueOf(general.getRange()), 8 + labelWidth+valueWidth-2+3, panelTop+3+4+1+orderText.getItemHeight()+rowHeight*2+Window.textOffset, Graphics.TOP|Graphics.RIGHT);
		g.drawString(String.valueOf(general.getCooldown()), 8 + labelWidth+valueWidth-2+3, panelTop+3+4+1+orderText.getItemHeight()+rowHeight*3+Window.textOffset, Graphics.TOP|Graphics.RIGHT);
		g.drawString(String.valueOf(general.getAttack()), 8 + labelWidth+valueWidth-2+3, panelTop+3+4+1+orderText.getItemHeight()+rowHeight*4+Window.textOffset, Graphics.TOP|Graphics.RIGHT);
		g.drawString(String.valueOf(general.getHeal()), 8 + labelWidth+valueWidth-2+3, panelTop+3+4+1+orderText.getItemHeight()+rowHeight*5+Window.textOffset, Graphics.TOP|Graphics.RIGHT);
		
		//最优
		g.setColor(0xffff00);
		if(bestNames!=null){
			// The best column's right edge is one full value column further right than the
			// player's column.
			g.drawString("最优", 8 + labelWidth+valueWidth*2+3, panelTop+3+4+1+orderText.getItemHeight(), Graphics.TOP|Graphics.RIGHT);
			g.drawString(bestNames[0], 8 + labelWidth+valueWidth*2+2+3, panelTop+3+4+1+orderText.getItemHeight()+rowHeight*1+Window.textOffset, Graphics.TOP|Graphics.RIGHT);
			g.drawString(bestNames[1], 8 + labelWidth+valueWidth*2+2+3, panelTop+3+4+1+orderText.getItemHeight()+rowHeight*2+Window.textOffset, Graphics.TOP|Graphics.RIGHT);
			g.drawString(bestNames[2], 8 + labelWidth+valueWidth*2+2+3, panelTop+3+4+1+orderText.getItemHeight()+rowHeight*3+Window.textOffset, Graphics.TOP|Graphics.RIGHT);
			g.drawString(bestNames[3], 8 + labelWidth+valueWidth*2+2+3, panelTop+3+4+1+orderText.getItemHeight()+rowHeight*4+Window.textOffset, Graphics.TOP|Graphics.RIGHT);
			g.drawString(bestNames[4], 8 + labelWidth+valueWidth*2+2+3, panelTop+3+4+1+orderText.getItemHeight()+rowHeight*5+Window.textOffset, Graphics.TOP|Graphics.RIGHT);
		}
		
		//此将属于
		if(ownerName!=null){
			// The owner line is skipped when the name is null or empty.
			if(!ownerName.equals("")){
				g.drawString("此将属于："+ownerName, 8 + labelWidth+valueWidth*2 + 4+3, panelTop+3+6+1+orderText.getItemHeight()+rowHeight*6, Graphics.TOP|Graphics.RIGHT);
			}
		}
		
		// super.paint runs last, so whatever it draws lies over the panel.
		super.paint(g);
	}
	
	private void buildOrderText() {
		this.orderCount = 0;
		// Either cache entry may be missing; each missing one adds nothing to the count.
		Unit order = (Unit)GameScreen.mailCache.get("68");
		Unit order1 = (Unit)GameScreen.mailCache.get("266");
		if(order!=null){
			orderCount=order.getCost();
		}
		if(order1!=null){
			orderCount+=order1.getCost();
		}
			StringBuffer textBuf = new StringBuffer();
			textBuf.append(" [c=ffff00]培养一次消耗[/c]").append("[c=00ff00]").append(1)//扣除
					.append("[/c]").append("[c=ffff00]").append("枚将军令，您共有[/c]").append(" [c=00ff00]").append(orderCount).append("[/c]")
					.append("[c=ffff00]").append("枚").append("[/c]")
					.append(" [i=3]icon/order1.hf[/i]").append("[c=ffff00]").append("将军令 ").append("[/c]")
					.append(TextHelper.lineBreak);
			textBuf.append("副将名：").append(general.getLabel()).append("[l]").append(general.getLevel()).append(",").append(general.getArmor()).append(",")
					.append("[/l]");
			// Wrapped to the content width minus 8 pixels of margin on each side, which matches
			// the x offset used when painting it.
			orderText = new RichTextBlock(getContentWidth()-8*2, textBuf.toString(), 1, false);
	}
	
	public void handlePointer(int key, int type) {
		// Types 1 and 6 step the selection up or down, wrapping between 0 and 5, and refresh the
		// centre label to match.
		if(type == 1){
			if(selectedIndex>0){
				selectedIndex--;
			}else{
				selectedIndex = 5;
			}
			this.refreshMenu();
		} else if(type == 6){
			if(selectedIndex<5){
				selectedIndex++;
			}else{
				selectedIndex = 0;
			}
			this.refreshMenu();
		} else if(key == Window.getSoftKeyRight()){
			super.handlePointer(key, type);
		} else if(type == 8){
			if(selectedIndex<5){
				// No request is sent when the count is zero, so the server is never asked to train
				// without tokens.
				if(orderCount==0){
					Window.manager.showDialog(new DialogWindow("您没有多余的将军令",11,this));
					return;
				}
				Window.manager.showDialog(new DialogWindow("培养"+statNames[selectedIndex]+"中",1,this));
				// The stat is sent 1-based (1–5) after the general id and a fixed separator. The
				// wait dialog is closed when reply 387 arrives.
				GameScreen.getNetwork().send(388, ""+general.getId()+"`B1!"+(selectedIndex+1));
			}else if(selectedIndex==5){
				Actor actor = (Actor)GameScreen.offlineCache.get(String.valueOf(bestGeneralId));
				// If no cached Actor exists, a blank one is used, carrying only the owner id and
				// name for the profile.
				if(actor==null){
					actor = new Actor();
				}
				actor.setOwnerId(bestGeneralId);
				actor.setName(ownerName);
				GameScreen.showProfile(this, actor,this);
			}
		} else if(key == Window.getSoftKeyLeft()){
			Window.manager.showDialog(new DialogWindow(ResourceLoader.getString("realIntr"),11,this));
		}
	}

	public void onDialogEvent(int type, int value, Object src) {
		
	}

	public void onDialogResult(int value, int arg) {
		
	}

	public void onMessage(int code, Object info) {
		if(code==387){
			String[] object = (String[])info;
			int generalId = MathUtil.parseInt(object[0]);
			// Replies for a different general are ignored, but the wait dialog is still closed
			// below.
			if(general.getId()==generalId){
				float g = MathUtil.parseFloat(object[2]);
				general.setScale(g);
				general.setRange(MathUtil.parseInt(object[3]));
				general.setCooldown(MathUtil.parseInt(object[4]));
				general.setAttack(MathUtil.parseInt(object[5]));
				general.setHeal(MathUtil.parseInt(object[6]));
				
				// Fields 7–13 hold the best owner's id, the owner's name and the five best values,
				// in row order.
				bestGeneralId = MathUtil.parseInt(object[7]);
				ownerName = object[8];
				bestNames = new String[5];
				bestNames[0] = object[9];
				bestNames[1] = object[10];
				bestNames[2] = object[11];
				bestNames[3] = object[12];
				bestNames[4] = object[13];
			}
			// A dialog in state 11 is left open, so an informational dialog shown meanwhile is not
			// closed by this reply.
			if(Window.manager.getState() != 11){
				Window.manager.closeDialog();
			}
		}else if(code==313||code==314){
			// The header is rebuilt so the token count shown and the count checked before training
			// are refreshed together.
			this.buildOrderText();
			Window.manager.closeDialog();
		}
	}

}
