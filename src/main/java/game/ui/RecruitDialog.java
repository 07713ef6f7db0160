/*
 * Lists recruitable units under several tabs and lets the player hire them, send them to fight or
 * rest them, and view their details. Each tab's list is cached in itemLists, so a tab is requested
 * from the network only while its entry is null. Message 8005 fills the current tab. Each row's
 * status comes from getSpeed2: 0 not hired, 1 hired, 2 fighting. That status picks the left soft
 * key label, the fee text and the request sent, which is 8006 to hire or 8007 to switch between
 * fighting and resting. Replies arrive in onMessage, which rebuilds the rows, detail views and
 * buttons from the cached list.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import app.game.ItemText;
import game.sprite.CharacterRole;
import app.text.LabelRow;
import app.text.RichTextBlock;

public class RecruitDialog extends ListScreen implements ActionListener2
{
public RecruitDialog(Window window,String action,String entityType,String[]tabs,int msgId)
{
super(window,entityType,action);
super.setTabLabels(tabs);
tabLabels=tabs;
requestCode=msgId;
loadingText=new StringBuffer().append(new StringBuffer().append("获取").append(entityType).toString()).append("中，请稍候").toString();
// One cache slot per tab, all null at first, which marks a tab as not yet loaded.
itemLists=new Vector[tabs.length];
// Header section is one line at least 16 px tall, plus three text lines and padding. With
// fontHeight 12 that is 16+4+36+4 = 60.
int sectionHeight=Math.max(TextHelper.fontHeight,16)+4+TextHelper.fontHeight*3+4;
super.setLayoutMode(21);
super.layoutSection(sectionHeight,1);
refreshButtons();
requestList();
}

private void refreshButtons()
{
setRightLabel("返回");
// Center and left labels are set only when the current tab has at least one unit. The left label
// follows the unit's status.
if(itemLists==null||itemLists[super.getSelectedTab()]==null||itemLists[super.getSelectedTab()].size()==0)
return;
else
{
setCenterLabel("详情");
CharacterRole role=currentSoldier();
if(role.getSpeed2()==0)
setLeftLabel("雇佣");
else if(role.getSpeed2()==1)
setLeftLabel("出战");
else if(role.getSpeed2()==2)
setLeftLabel("休息");
}
}

private void requestList()
{
super.clearItems();
Window.manager.showDialog(new DialogWindow(loadingText,1,this,"a_n"));
// Clears the rows before showing the loading dialog. The request body is just the selected tab
// index.
GameScreen.getNetwork().send(requestCode,new StringBuffer().append(super.getSelectedTab()).toString()+"");
}

private void updateDetail()
{
CharacterRole role=currentSoldier();
// Cleared first, so a tab with no current unit paints no stats text.
infoView=null;
if(role==null)
return;
StringBuffer textBuilder=new StringBuffer();
textBuilder.append(new StringBuffer().append(new StringBuffer().append(" [c=ffff00]").append(role.getNickname()).toString()).append("[/c]").toString());
textBuilder.append(TextHelper.rankTag(role.getRank()));
textBuilder.append(" [l]");
textBuilder.append(new StringBuffer().append(new StringBuffer().append(role.getLevel()).append(",").toString()).append(role.getArmor()).toString()+",");
textBuilder.append("[/l]");
textBuilder.append("[p]");
textBuilder.append(role.getWeight());
textBuilder.append(",");
textBuilder.append(role.getAgility());
textBuilder.append(",");
textBuilder.append(role.getShield());
textBuilder.append(",");
textBuilder.append(role.getReach());
textBuilder.append(",");
textBuilder.append("[/p]");
infoView=new RichTextBlock(textBuilder.toString(),1,false);
StringBuffer feeBuilder=new StringBuffer();
feeBuilder.append(role.getWeaponName());
feeBuilder.append(TextHelper.lineBreak);
if(role.getSpeed2()==0){
feeBuilder.append(" [c=ffff00]雇佣费：[/c]");
// Hire fee shown depends only on the tab: tab 0 shows 120, any other tab 288. The confirmation
// prompt uses the same figures.
if(super.getSelectedTab()==0)
feeBuilder.append("[i=3]r/z.hf[/i][n=9]120[/n]");
else
feeBuilder.append("[i=3]r/z.hf[/i][n=9]288[/n]");
}
else if(role.getSpeed2()==1)
feeBuilder.append(" [c=ffff00]已雇佣[/c]");
else if(role.getSpeed2()==2)
feeBuilder.append(" [c=ffff00]已出战[/c]");
feeView=new RichTextBlock(super.getContentWidth(),feeBuilder.toString(),1,false);
}

private void showList(Vector items)
{
// Stored even when empty, so an empty reply still marks the tab as loaded and it is not requested
// again.
itemLists[super.getSelectedTab()]=items;

if(items==null||items.size()==0)
return;
else
{
super.clearItems();
for(int i=0;i<items.size();i++)
{
CharacterRole role=(CharacterRole) items.elementAt(i);
String statusLabel=ATTRIBUTES[role.getSpeed2()];
// remaining time in seconds, shown as whole days rounded up
int hours=role.getLuck2()/3600;
// Only hired or fighting units get a duration suffix. Unhired rows show the bare status.
if(role.getSpeed2()>0)
if(hours<24)
statusLabel=new StringBuffer().append(statusLabel).append("(小于1天)").toString();
else
statusLabel=new StringBuffer().append(new StringBuffer().append(statusLabel).append(hours%24==0?new StringBuffer().append("(").append(hours/24).toString()+"天)":new StringBuffer().append("(").append(hours/24+1).toString()+"天)").toString()).toString();
addItem(new LabelRow(role.getNickname(),statusLabel,1,textWidth));
}
}
}

public void paintSolidBar(Graphics g)
{
// The background is always drawn. The rest is skipped when the tab has no units, because
// currentSoldier would return null.
ResourceLoader.drawTiled(g,0,0,getContentWidth()-6,super.getSectionHeight(),"back_r_3");
if(itemLists==null||itemLists[super.getSelectedTab()]==null||itemLists[super.getSelectedTab()].size()==0)
return;
else
{
if(infoView!=null)
infoView.paint(g,8,2,false);
// The portrait box is imageWidth by imageHeight, starts half a box width from the left, and is
// centered vertically in the three lines below the header line.
ResourceLoader.drawTiled(g,8+imageWidth/2+1,TextHelper.fontHeight+4+(TextHelper.fontHeight*3-imageHeight)/2+1,imageWidth,imageHeight,"back_g_back");
g.setColor(0xaf8f70);
g.drawRect(8+imageWidth/2,TextHelper.fontHeight+4+(TextHelper.fontHeight*3-imageHeight)/2,imageWidth,imageHeight);
currentSoldier().drawFrames(g,8+imageWidth,TextHelper.fontHeight+4+(TextHelper.fontHeight*3-imageHeight)/2+(imageHeight+38)/2,2);
// Advancing the frame on each paint animates the unit as the screen repaints.
currentSoldier().advanceFrame();
// Fee text starts right of the portrait area. With imageWidth 26 that is x = 76.
if(feeView!=null)
feeView.paint(g,24+imageWidth*2,TextHelper.fontHeight+4,false);
}
}

public void handlePointer(int typeAge,int typeSex)
{
if(typeSex==8)
{
if(currentSoldier()==null)
return;
// If the detail data is already present, it is shown at once. Otherwise message 811 fetches it,
// and onMessage opens the same dialog when the reply arrives.
if(currentSoldier().isActive3())
{
Window.manager.showDialog(new DialogWindow(ItemText.describeHero(currentSoldier()),11,this));
}
else
{
Window.manager.showDialog(new DialogWindow("获取佣兵详情中",1,this));
GameScreen.getNetwork().send(811,new StringBuffer().append("10`B1!").append(currentSoldier().getId()).toString());
}
}
else if(typeAge==Window.getSoftKeyLeft())
{
if(currentSoldier()==null)
return;
if(currentSoldier().getSpeed2()==0)
{
StringBuffer textBuilder=new StringBuffer("是否要花费");
if(super.getSelectedTab()==0)
textBuilder.append("[i=3]r/z.hf[/i][n=9]120[/n]");
else
textBuilder.append("[i=3]r/z.hf[/i][n=9]288[/n]");
textBuilder.append("雇用 [c=00ff00]");
textBuilder.append(currentSoldier().getNickname());
textBuilder.append("[/c]");
Window.manager.showDialog(new DialogWindow(textBuilder.toString(),19,this));
}
else if(currentSoldier().getSpeed2()==1){
Window.manager.showDialog(new DialogWindow("提交出战请求中",1,this));
// Hired units send their id, the separator and 2. Fighting units send 1.
GameScreen.getNetwork().send(8007,new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(currentSoldier().getId()).toString()).append("`B1!").toString()).append(2).toString());
}else if(currentSoldier().getSpeed2()==2){
Window.manager.showDialog(new DialogWindow("提交休息请求中",1,this));
GameScreen.getNetwork().send(8007,new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(currentSoldier().getId()).toString()).append("`B1!").toString()).append(1).toString());
}
}
else if(typeSex==2||typeSex==5)
{
super.handlePointer(typeAge,typeSex);
// After a tab change, a null cache slot triggers a network request. A filled slot is redrawn
// locally.
if(itemLists[super.getSelectedTab()]==null)
requestList();
else
{
showList(itemLists[super.getSelectedTab()]);
updateDetail();
}
refreshButtons();
}
else if(typeSex==1||typeSex==6)
{
// Within-list moves only change the current unit, so only the detail views and buttons need
// refreshing.
super.handlePointer(typeAge,typeSex);
updateDetail();
refreshButtons();
}
else
{
super.handlePointer(typeAge,typeSex);
}
}

private CharacterRole currentSoldier()
{
// Returns null when the tab is unloaded or empty. Otherwise returns the element at the list's
// selected index.
if(itemLists!=null&&itemLists[super.getSelectedTab()]!=null&&itemLists[super.getSelectedTab()].size()>0)
return (CharacterRole) itemLists[super.getSelectedTab()].elementAt(super.getSelectedIndex());
return null;
}

public void onDialogResult(int windowId,int result)
{
// Dialog 19 is the hire confirmation. Only the left soft key sends the 8006 hire request for the
// current unit.
if(windowId==19&&result==Window.getSoftKeyLeft())
{
Window.manager.showDialog(new DialogWindow("提交雇佣请求中",1,this));
GameScreen.getNetwork().send(8006,new StringBuffer().append(currentSoldier().getId()).toString()+"");
}
}

public void onDialogEvent(int windowId,int eventId,Object data)
{
}

public void onMessage(int messageId,Object data)
{
if(messageId==8005)
{
if(data==null)
{
// A null reply is cached as an empty list and reported in an info dialog with id 11.
showList(new Vector());
refreshButtons();
Window.manager.showDialog(new DialogWindow("无对应的信息",11,this));
}
else
{
showList((Vector)data);
updateDetail();
refreshButtons();
// The loading dialog is closed unless getState() returns 11.
if(Window.manager.getState()!=11)
Window.manager.closeDialog();
}
}
else if(messageId==8007)
{
// The reply is parsed as a number and stored on the current unit. The rows, details and buttons
// are then rebuilt from the cached list.
currentSoldier().setSpeed3(MathUtil.parseInt((String)data));
showList(itemLists[super.getSelectedTab()]);
updateDetail();
refreshButtons();
Window.manager.closeDialog();
}
else if(messageId==811)
{
Window.manager.showDialog(new DialogWindow(ItemText.describeHero((CharacterRole)data),11,this));
}
}

/**
 * Indexed by getSpeed2, so valid statuses are 0 to 2.
 */
private String[]ATTRIBUTES={"未雇佣","已雇佣","已出战"};
private Vector[]itemLists;
private int requestCode;
/**
 * Row text width is the content width minus 15 px.
 */
private int textWidth=getContentWidth()-12-3;
private String[]tabLabels;
private String loadingText="获取信息中，请稍候";
private int imageWidth=26;
private int imageHeight=40;
private RichTextBlock infoView;
private RichTextBlock feeView;
}
