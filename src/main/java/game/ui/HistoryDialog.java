/*
 * Shows a panel over the parent screen where the player picks one of three hand signs, then either
 * places a bet or answers an existing challenge. The one-argument constructor sets betting mode:
 * the center key opens a silver-or-gold menu, and the chosen item pushes an InputForm. The
 * three-argument constructor sets challenge mode: it keeps a fight code, confirms in dialog 19 and
 * then sends message 922. Both constructors fix the layout once, paintContent draws from those
 * fields, and handlePointer keeps selectedIndex10 between 0 and 2.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import app.text.RichTextBlock;

import javax.microedition.lcdui.Graphics;

public class HistoryDialog extends ListScreen implements ActionListener2
{
public HistoryDialog(Window o)
{
super(o,null,null);
// The icon image's height sets the cell size, and paintContent cuts the image into square icons of
// that height laid side by side.
iconSize=ResourceLoader.loadImage("r/cai.hf").getHeight();
cellSize=iconSize+2;

isDeposit=true;
panelWidth=Window.getScreenWidth()-margin*2;
messageView=new RichTextBlock(panelWidth-16,new StringBuffer().append("选择您要出的拳后，选择您要压注的类型和金额：").toString(),1,false);
// Panel height is the message block, a 6 px gap, one cell row with padding above and below, and
// one font line for the labels under the cells.
panelHeight=messageView.getItemHeight()+6+cellSize+rowPadding*2+TextHelper.fontHeight;

// Centers the panel vertically in the screen height left after subtracting the bar height.
top=(Window.getScreenHeight()-panelHeight-Window.barHeight)/2;
// Horizontal offset of the first cell inside the panel. For example, a 240 px screen gives
// panelWidth 220; with cellSize 32 and slotSpacing 16, this is (220-96-48)/2 = 38.
startX=(panelWidth-cellSize*3-slotSpacing*3)/2;
initButtons();
}

public HistoryDialog(Window window,String name,String fightCode)
{
super(window,null,null);
iconSize=ResourceLoader.loadImage("r/cai.hf").getHeight();
cellSize=iconSize+2;

isDeposit=false;
this.fightCode=fightCode;
panelWidth=Window.getScreenWidth()-margin*2;
// Challenge-mode text names the challenger. The tagged 95% is markup for RichTextBlock.
messageView=new RichTextBlock(panelWidth-16,new StringBuffer().append(new StringBuffer().append("选择您应战要出的拳，获胜后将获得").toString()).append(name).append("的[c=ffff00]95%[/c]").toString(),1,false);
panelHeight=messageView.getItemHeight()+6+cellSize+rowPadding*2+TextHelper.fontHeight;

top=(Window.getScreenHeight()-panelHeight-Window.barHeight)/2;
startX=(panelWidth-cellSize*3-slotSpacing*3)/2;
initButtons();
}

private void initButtons()
{
setRightLabel("返回");
if(isDeposit)
setCenterLabel("下注");
else
setCenterLabel("应战");
}

public void paintContent(Graphics g)
{
// Parent content is painted first so the tiled backdrop and panel sit on top of it.
parent.paintContent(g);

ResourceLoader.drawTiled(g,0,0,Window.getScreenWidth(),Window.getScreenHeight(),"back_b");
ResourceLoader.drawTiled(g,margin,top,panelWidth,6+messageView.getItemHeight(),"back_r_2");
ResourceLoader.drawTiled(g,margin,top+6+messageView.getItemHeight(),panelWidth,cellSize+rowPadding*2+TextHelper.fontHeight,"back_l");
messageView.paint(g,margin+8,top+4,false);

for(int i=0;i<3;i++)
{
g.setColor(0x818181);
// Each cell is offset by cellSize+slotSpacing per index. The grey outline is cellSize-1 wide so it
// fits inside the cell.
g.drawRect(margin+startX+(cellSize+slotSpacing)*i,top+6+messageView.getItemHeight()+rowPadding,cellSize-1,cellSize-1);

if(selectedIndex10==i)
{
g.setColor(0xffff00);
// The selected cell gets a yellow rectangle one pixel larger on every side, just outside the grey
// one.
g.drawRect(margin+startX+(cellSize+slotSpacing)*i-1,top+6+messageView.getItemHeight()+rowPadding-1,cellSize-1+2,cellSize-1+2);
}

// Takes column i of the icon strip and draws it 1 px inside the cell, anchored TOP|LEFT.
g.drawRegion(ResourceLoader.loadImage("r/cai.hf"),i*iconSize,0,iconSize,iconSize,0,margin+startX+(cellSize+slotSpacing)*i+1,top+6+messageView.getItemHeight()+rowPadding+1,20);
g.setColor(0xffff00);
// Anchor 17 is TOP|HCENTER, so each label is centered under its cell, 2 px below it.
g.drawString(optionNames[i],margin+startX+(cellSize+slotSpacing)*i+1+(cellSize/2),top+6+messageView.getItemHeight()+rowPadding+1+cellSize+2,17);
}

// four-line panel border
g.setColor(0x701808);
g.drawRect(margin,top,panelWidth-1,panelHeight-1);
g.setColor(0xf8e868);
g.drawRect(margin+1,top+1,panelWidth-3,panelHeight-3);
g.setColor(0x882820);
g.drawRect(margin+2,top+2,panelWidth-5,panelHeight-5);
g.setColor(0xa2623b);
g.drawRect(margin+3,top+3,panelWidth-7,panelHeight-7);
// edge ornaments beside each corner, then the corner pieces
g.drawRegion(Window.frameCornerImage,0,0,Window.frameCornerImage.getWidth(),Window.frameCornerImage.getHeight(),1,margin-1,top+panelHeight-13,36);
// One corner image is reused for every corner and edge piece, using MIDP drawRegion transforms to
// rotate or mirror it, with anchors that match each corner.
g.drawRegion(Window.frameCornerImage,0,0,Window.frameCornerImage.getWidth(),Window.frameCornerImage.getHeight(),6,margin+13,top+panelHeight+1,36);
g.drawRegion(Window.frameCornerImage,0,0,Window.frameCornerImage.getWidth(),Window.frameCornerImage.getHeight(),3,margin+panelWidth+1,top+panelHeight-13,40);
g.drawRegion(Window.frameCornerImage,0,0,Window.frameCornerImage.getWidth(),Window.frameCornerImage.getHeight(),7,margin+panelWidth-13,top+panelHeight+1,40);
g.drawImage(Window.frameCornerImage,margin-1,top+13,20|4);
g.drawRegion(Window.frameCornerImage,0,0,Window.frameCornerImage.getWidth(),Window.frameCornerImage.getHeight(),4,margin+13,top-1,20|4);
g.drawRegion(Window.frameCornerImage,0,0,Window.frameCornerImage.getWidth(),Window.frameCornerImage.getHeight(),5,margin+panelWidth-13,top-1,24);
g.drawRegion(Window.frameCornerImage,0,0,Window.frameCornerImage.getWidth(),Window.frameCornerImage.getHeight(),2,margin+panelWidth+1,top+13,24);
g.drawImage(Window.alertFrameImage,margin,top,20);
g.drawRegion(Window.alertFrameImage,0,0,Window.alertFrameImage.getWidth(),Window.alertFrameImage.getHeight(),2,margin+panelWidth,top,24);
g.drawRegion(Window.alertFrameImage,0,0,Window.alertFrameImage.getWidth(),Window.alertFrameImage.getHeight(),1,margin,top+panelHeight,36);
g.drawRegion(Window.alertFrameImage,0,0,Window.alertFrameImage.getWidth(),Window.alertFrameImage.getHeight(),3,margin+panelWidth,top+panelHeight,40);
// List and popup painting comes last, so an open menu draws above the panel.
paint(g);
paintPopup(g);
}

public void handlePointer(int typeAge,int typeSex)
{
// Second argument 8 with no popup open is the confirm action. Challenge mode asks for confirmation
// and stops. Betting mode opens the deposit menu and still passes the event on to the list screen.
if (!super.isPopupShown()&&typeSex==8)
{
if(!isDeposit)
{
Window.manager.showDialog(new DialogWindow(new StringBuffer().append(new StringBuffer().append("您确定出[n=6]").append(selectedIndex10).toString()).append("[/n]应战么？").toString(),19,this));
return;
}
else
showMenu(depositOptions);
}
super.handlePointer(typeAge,typeSex);
// While a popup is open, navigation keys go to it and leave the selected sign unchanged.
if(super.isPopupShown())
return;

if(typeSex==2)
selectedIndex10--;
else if(typeSex==5)
selectedIndex10++;

// wrap around the three choices
if(selectedIndex10<0)
selectedIndex10=2;
else if(selectedIndex10>2)
selectedIndex10=0;
}

public void onItemSelected(String text)
{
if(text.equals("下银两"))
{
// Offers silver. The upper figure passed to the form is the smaller of the player's silver and
// 100000. The sign is passed as selectedIndex10+1, so choices 0..2 become 1..3.
InputForm inputBox=new InputForm(this,new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("您出[n=6]").append(selectedIndex10).toString()).append("[/n]，您有[i=3]r/y.hf[/i][n=9]").append(WorldScene.getPlayer().getSilver()).toString()).append("[/n]").toString()).append(TextHelper.lineBreak).append("提示：娱乐心态切莫贪婪！").toString()+TextHelper.lineBreak,921,"请输入下注银两数",1000,1000,Math.min(WorldScene.getPlayer().getSilver(),100000L),10,1,new StringBuffer().append(selectedIndex10+1).toString()+"");
Window.manager.pushPanel(inputBox);
}
else if(text.equals("下金子"))
{
// Same as the silver path but for gold, capped at the smaller of the player's gold and 10000.
InputForm inputBox=new InputForm(this,new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("您出[n=6]").append(selectedIndex10).toString()).append("[/n]，您有[i=3]r/z.hf[/i][n=9]").append(WorldScene.getPlayer().getGold()).toString()).append("[/n]").toString()).append(TextHelper.lineBreak).append("提示：娱乐心态切莫贪婪！").toString()+TextHelper.lineBreak,921,"请输入下注金砖数",100,100,Math.min(WorldScene.getPlayer().getGold(),10000L),10,2,new StringBuffer().append(selectedIndex10+1).toString()+"");
Window.manager.pushPanel(inputBox);
}
}

public void onDialogResult(int windowId,int result)
{
if(windowId==19)
{
// Left soft key in dialog 19 submits the challenge as the fight code, the separator and the
// 1-based sign. The parent then gets a key release and is pushed back.
if(result==Window.getSoftKeyLeft())
{
Window.manager.showDialog(new DialogWindow("提交应战中，请稍候",1,this));
GameScreen.getNetwork().send(922,new StringBuffer().append(fightCode).append("`B1!").append(selectedIndex10+1+"").toString());
parent.onKeyReleased(1);
Window.manager.pushPanel(parent);
}
else if(result==Window.getSoftKeyRight())
Window.manager.closeDialog();
}
}

public void onDialogEvent(int windowId,int eventId,Object data)
{
}

private int selectedIndex10;
private int margin=10;
private int top=10;
private int panelWidth;
private int panelHeight;
private int iconSize;
private int cellSize=32;
private int startX;
/**
 * Spacing and padding grow with Window.textOffset, so larger text gets more room.
 */
private int slotSpacing=16+Window.textOffset*2;
private int rowPadding=12+Window.textOffset*2;
private String[]optionNames={"石头","剪刀","布"};
private RichTextBlock messageView;
private boolean isDeposit;
private String fightCode;
private String[]depositOptions={"下银两","下金子"};
}
