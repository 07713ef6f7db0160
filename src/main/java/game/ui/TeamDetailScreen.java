/*
 * Shows a party's five member slots as rich-text rows, drawn from an ArrayMap of Actor entries,
 * plus an optional notice block for a party the player belongs to. The left soft-key label is
 * chosen by updateButtons and later compared as a string in handlePointer to decide which request
 * to send. Member menus and the management menu both report back through onItemSelected, and each
 * action is dispatched by its menu text. Network replies arrive in onMessage, which reloads the
 * team from GameScreen.groupCache or returns to the parent screen. findInvitees filters friend,
 * stranger or local-player lists by a ten-level gap to feed an invite list screen.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Sprite;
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

/**
 * 队伍详情界面
 */
public class TeamDetailScreen extends ListScreen implements
        ActionListener2 {

    /**
     * Members in display order. Row i of the list shows the value at index i, which currentMember
     * relies on.
     */
    private ArrayMap team;
    /**
     * Chooses the title, the layout, the left-button set and the member-menu entries.
     */
    private boolean inTeam;
    /**
     * Sent as the payload of the join request.
     */
    private String teamId;
    private RichTextBlock noticeText;

    public TeamDetailScreen(Window w, ArrayMap team,
            boolean inTeam, String teamId) {
        super(w, inTeam ? "我的队伍" : "队伍详情", null);

        this.team = team;
        this.inTeam = inTeam;
        this.teamId = teamId;

        if (inTeam) {
            // For a party the player is in, the section keeps the remaining height minus five rows
            // of max(22, fontHeight) minus 4 * 2. Example: with fontHeight 16, each row is 22, so
            // the section is remaining - 110 - 8.
            super.setLayoutMode(4 | 16);
            super
                    .layoutSection(
                            super.getRemainingHeight()
                                    - Math.max(
                                            22,
                                            TextHelper.fontHeight) * 5
                                    - 4 * 2, 2);

            buildNotice();

        } else {
            super.setLayoutMode(4);
        }

        super.setRightLabel("返回");

        // The rows must exist before updateButtons, because it reads the selected index against
        // the team size.
        refreshMembers();
        updateButtons();
    }

    private void refreshMembers() {
        super.clearItems();

        // With a null team, no rows are added.
        if (team == null)
            return;
        Object o = null;

        // 显示队伍成员
        for (int i = 0; i < 5; ++i) {
            StringBuffer buff = new StringBuffer();

            if (i < team.size()) {
                o = team.getValue(i);

                // A member whose attribute "6001" is "1" gets one icon. Otherwise the first slot
                // gets a second icon and later slots a third; the attribute check takes precedence
                // over position.
                if (((Actor) o).getAttribute("6001") != null &&((Actor) o).getAttribute("6001").equals("1")) {
                    buff.append(" [i=3]r/t2.hf[/i] ");
                } else if ( i == 0 ) {
                    buff.append(" [i=3]r/t0.hf[/i] ");
                } else {
                    buff.append(" [i=3]r/t1.hf[/i] ");
                }
                // 描述符
                buff.append("[i=3]" + ((Actor) o).getImagePath()+"[/i]");
                // 昵称，自己的昵称高亮显示
                if (((Actor) o).getOwnerId() == WorldScene
                        .refreshLevel()) {
                    buff.append("[c=ffff00]");
                }
                buff.append(((Actor) o).getDisplayName());
                if (((Actor) o).getOwnerId() == WorldScene
                        .refreshLevel()) {
                    buff.append("[/c]");
                }
                // 贡献经验值
                buff.append(" [c=57ff57]");
                
                buff.append("贡献");
                // The contribution comes from attribute "6012". A null or empty value is shown as
                // 0.
                String exp = ((Actor) o).getAttribute(String.valueOf(6012));
                if(exp!=null && !exp.equals("")){
                	buff.append(exp);
                } else {
                	buff.append(0);
                }

                buff.append("点经验");
                buff.append("[/c]");

            } else {
                // 显示未加入标签
                buff.append(" [i=3]r/t1.hf[/i] ");
                buff.append("[c=8a8a8a](未加入)[/c]");
            }

            super.addItem(new RichTextBlock(buff.toString(), 1, true));
        }
    }

    /**
     * 构建顶部的提示文本
     */
    private void buildNotice() {
        StringBuffer buff = new StringBuffer();

        // Each entry of GameScreen.friendGroupList becomes one space-indented line. An empty list
        // gives an empty block.
        for (int i = 0; i < GameScreen.friendGroupList.size(); i++) {
            buff.append(" ");
            buff.append((String) GameScreen.friendGroupList.elementAt(i));
            buff.append(TextHelper.lineBreak);
        }

        noticeText = new RichTextBlock(super.getContentWidth() - 8 * 2, buff
                .toString(), 1, false);
    }

    public void paint(Graphics g) {
        super.paint(g);

        // noticeText is drawn at 0,0 over the list. It exists once buildNotice has run, either in
        // the constructor for an in-team view or after message 6005.
        if (noticeText != null) {
            noticeText.paint(g, 0, 0, false);
        }
    }

    /**
     * 更新操作按钮
     */
    private void updateButtons() {
        if (inTeam) {
            // When GameScreen.flagOn is set, a party below five members offers management, and a
            // full party offers disbanding instead. These exact strings are what handlePointer
            // compares against.
            if (GameScreen.flagOn) {
                if (team.size() < 5) {
                    super.setLeftLabel("管理");
                } else {
                    super.setLeftLabel("解散");
                }
            } else {
                super.setLeftLabel("离队");
            }
        } else {
            super.setLeftLabel("加入");
        }

        // An index past the last member means an empty slot is selected, so the centre action is
        // hidden. Example: with 3 members, indices 3 and 4 get no label.
        if (super.getSelectedIndex() > team.size() - 1)
            super.setCenterLabel(null);
        else
            super.setCenterLabel("操作");
    }

    /**
     * 获取当前所选中的成员
     * 
     * @return the ActorData
     */
    private Actor currentMember() {
        // This only applies to rows below team.size(); the callers check the selected index, or
        // reach it through the member menu, which opens only on a member row.
        return ((Actor) team.getValue(super.getSelectedIndex()));
    }

    /**
     * 处理事件
     * 
     * @param action
     * @param code
     */
    public void handlePointer(int action, int code) {
        // 拦截默认动作
        if (!isPopupShown()) {
            // Code 8 on an empty slot returns at once, so no menu opens and the base handler is
            // skipped for that event.
            if (code == 8) {
                if (super.getSelectedIndex() > team.size() - 1)
                    return;

                // 操作
                if (inTeam) { // 在队伍内
                    if (GameScreen.flagOn) { // 是队长
                    	super.showMenu(new String[] { "私聊", "查看资料", "加为好友", "寻找", "移除" });
                    } else{
                    	super.showMenu(new String[] { "私聊", "查看资料", "加为好友", "寻找" });
                    }
                } else { // 队外
                	super.showMenu(new String[] { "私聊", "查看资料", "加为好友" });
                }
            }
        }

        // 调用基类的处理
        super.handlePointer(action, code);
        // After the base handler runs, a newly open popup takes over, and the screen's own button
        // logic is skipped.
        if (isPopupShown()) {
            return;
        }

        // 处理自有按钮
        if (code == 1 || code == 6)
            updateButtons();
        else if (action == Window.getSoftKeyLeft()) {

            // 加入
            if (super.getLeftLabel().equals("加入")) {
                Window.manager.showDialog(new DialogWindow(
                        "申请已提交,等待队长同意", 25, this));

                GameScreen.getNetwork().send(
                        6001, teamId);
                // 离队
            } else if (super.getLeftLabel().equals("离队")) {
                Window.manager.showDialog(new DialogWindow(
                        "提交离队请求中", (byte) 1, this));

                GameScreen.getNetwork().send(6007, "0");
                // 解散
            } else if (super.getLeftLabel().equals("解散")) {
                Window.manager.showDialog(new DialogWindow(
                        "解散队伍中,请稍候", (byte) 1, this));

                GameScreen.getNetwork().send(6008, "0");
            } else if (super.getLeftLabel().equals("管理")) {
                super.showMenu(new String[] { "好友邀请", "本地邀请", "解散队伍" });

                // The management entries come back through onItemSelected, which handles "好友邀请",
                // "本地邀请" and "解散队伍".
                super.showPopup();
            }
        }
    }

    /**
     * 接收消息
     * 
     * @param type
     * @param param
     */
    public void onMessage(int type, Object param) {
        // Message 6005 replaces the team with GameScreen.groupCache and rebuilds the rows and the
        // notice. Button labels are not recomputed here.
        if (type == 6005) {
            this.team = GameScreen.groupCache;

            refreshMembers();

            buildNotice();

        }
        // 离队结果
        else if (type == 6007) {
            Window.manager.closeDialog();

            // Result "0" leaves the screen and "1" rebuilds the rows; any other result only closes
            // the dialog.
            String result = ((String) param);

            if (result.equals("0"))
                Window.manager.pushPanel(parent);
            else if (result.equals("1"))
                refreshMembers();
        }
        // 移除成员或解散
        else if (type == 6006 || type == 6008) {
            Window.manager.closeDialog();
            Window.manager.pushPanel(parent);
        }

        // 刷新本地队伍
        else if (type == 6015 || type == 6001) {
            // Messages 6015 and 6001 reload from GameScreen.groupCache as well. Any other type is
            // passed on to the parent.
            this.team = GameScreen.groupCache;
            refreshMembers();
        }

        else
            super.parent.onMessage(type, param);
    }

    /**
     * @param i
     *            0：好友邀请，1：本地邀请
     * @return 符合邀请条件的玩家列表，没有时为null
     */
    private Vector findInvitees(int i) {
        // Mode 0 gathers friends from caches[1] and then others from caches[0]; mode 1 copies
        // local players into new Actor objects. Any other mode, or an empty result, returns null.
        Vector e = new Vector(4, 4);

        if (i == 0) {
            // 遍历好友
            for (int j = 0; j < GameScreen.caches[1].size(); j++) {
                Actor profile = (Actor) GameScreen.caches[1]
                        .getValue(j);

                // 在线并且处于正常状态的好友
                if (profile.getOwnerId() == WorldScene.refreshLevel()
                        || Math.abs(profile.getTileY()
                                - WorldScene.getPlayer().getLevel()) > 10 // 等级差过大
                        || (i == 0 && profile.getHealth() == 0)) // 仅考虑在线好友
                    continue;

                e.addElement(profile);
            }

            // 遍历陌生人
            for (int j = 0; j < GameScreen.caches[0].size(); j++) {
                Actor profile = (Actor) GameScreen.caches[0]
                        .getValue(j);

                // 在线并且等级差在范围内的玩家
                if (profile.getOwnerId() == WorldScene.refreshLevel()
                        || Math.abs(profile.getTileY()
                                - WorldScene.getPlayer().getLevel()) > 10
                        || (i == 0 && profile.getHealth() == 0)) // 仅考虑在线玩家
                    continue;

                e.addElement(profile);
            }
        } else if (i == 1) {
            // 本地邀请
            Actor p = null;
        	Walker walker = null;
            for (int j = 0; j < WorldScene.localPlayers.size(); j++) {
                // Local players whose id equals WorldScene.refreshLevel() are excluded, and so are
                // those more than ten levels away.
                if (((Unit) WorldScene.localPlayers
                        .getValue(j)).getId() != WorldScene.refreshLevel()) {
                	walker = ((Walker) WorldScene.localPlayers
                            .getValue(j));
                    if (Math.abs(walker.getLevel()
                            - WorldScene.getPlayer().getLevel()) > 10|| (i == 0 && walker.getRow() == 0)) // 仅考虑在线玩家
                        continue;
                    // Each accepted walker's fields are copied into a fresh Actor so the invite
                    // list holds the same type as the friend lists; its getRow value is stored as
                    // health.
                    p = new Actor();
                    p
                            .setOwnerId(((Unit) WorldScene.localPlayers
                                    .getValue(j)).getId());
                    p.setName(walker.getLabel());
                    p.setTileY(walker.getLevel());
                    p.setTileX(walker.getX());
                    p.setKind(((Unit) WorldScene.localPlayers
                            .getValue(j)).getKind());

                    p.setState(((Walker) WorldScene.localPlayers
                            .getValue(j)).getSlot3());

                    p
                            .setScreenX(((Walker) WorldScene.localPlayers
                                    .getValue(j)).getMode());

                    p.setAvatar(((Walker) WorldScene.localPlayers
                            .getValue(j)).getLabel2());

                    p
                            .setRoleName(((Unit) WorldScene.localPlayers
                                    .getValue(j)).getName());

                    p.setTitle(((Unit) WorldScene.localPlayers
                            .getValue(j)).getTitle());

                    // 是否在线
                    p
                            .setHealth(((Walker) WorldScene.localPlayers
                                    .getValue(j)).getRow());
                    e.addElement(p);
                }
            }
        } else
            return null;

        // Callers treat null as meaning there is no one to invite.
        if (e.size() > 0)
            return e;
        else
            return null;
    }

    public void onItemSelected(String action) {
        // Both the management menu and the member menu deliver here, so the management entries are
        // checked first and anything else is treated as a member action.
        if (action.equals("解散队伍")) {
            Window.manager.showDialog(new DialogWindow(
                    "解散队伍中,请稍候", (byte) 1, this));

            GameScreen.getNetwork().send(6008, "0");
            return;

            // 好友邀请
        } else if (action.equals("好友邀请")) {
            // 好友列表
            Vector e = findInvitees(0);

            if (e == null) {

                Window.manager.showDialog(new DialogWindow(
                        "没有符合邀请条件的在线好友" + TextHelper.lineBreak
                                + "(等级差10级以内可被邀请)", 11,
                        this));

                return;
            }

            ListScreen screen = null;
            // 提供操作按钮
            String[] commands = { "邀请加入", "查看资料", "私聊" };

            // The invite list opens with message type 6009 and the collected candidates, and its
            // menu offers invite, profile and chat.
            screen = new RecordListScreen(this, null, "好友邀请",
                    6009, e, null, null);
            screen.showMenu(commands);

            Window.manager.pushPanel(screen);
            // 本地邀请
        } else if (action.equals("本地邀请")) {
        	// A null or empty local-player map is reported before findInvitees runs, with a
        	// message separate from the one for no qualifying players.
        	if (WorldScene.localPlayers == null || WorldScene.localPlayers.size() == 0) {
        		Window.manager.showDialog(new DialogWindow(
                        "该地区没有其他玩家可供邀请加入", 11,
                        this));
                return;
        	} else {
        		
        		Vector e = findInvitees(1);

                if (e == null) {

                    Window.manager.showDialog(new DialogWindow(
                            "没有符合邀请条件的本地玩家" + TextHelper.lineBreak
                                    + "(等级差10级以内可被邀请)", 11,
                            this));

                    return;
                }

                ListScreen screen = null;
                // 提供操作按钮
                String[] commands = { "邀请加入", "查看资料", "私聊" };

                screen = new RecordListScreen(this, null, "本地邀请",
                        6009, e, null, null);
                screen.showMenu(commands);

                Window.manager.pushPanel(screen);
        	}
        }
        // 通用操作
        else {
        	// Every member action acts on the selected row, and any action aimed at the player's
        	// own entry is refused.
        	final Actor profile = currentMember();

            if (profile.getOwnerId() == WorldScene.refreshLevel()) {
                Window.manager.showDialog(new DialogWindow(
                        "无法对自己进行这个操作", (byte) 11, this));
                return;
            }

            if (action.equals("查看资料")) {
                GameScreen.showProfile(this, profile, this);

            } else if (action.equals("私聊")) {
                GameScreen.openChat(this, profile, false);

            } else if (action.equals("寻找")) {
                // The member is looked up among local players by the string form of its owner id.
                // If found, the path is started directly; if not, the route is requested from the
                // server with message 782. Either way the screen then returns to its parent.
                Sprite player = (Walker) WorldScene.localPlayers
                        .get(String.valueOf(profile.getOwnerId()));

                if (player == null) {
                    Window.manager.showDialog(new DialogWindow("获取寻找对方路线中", (byte)11, this));

                    GameScreen.getNetwork().send(782, String.valueOf(profile.getOwnerId()));
                    
                } else {
                    WorldScene.startPathTo(player.getX(), player.getY());
                }

                Window.manager.pushPanel(parent);

            } else if (action.equals("移除")) {
                Window.manager.showDialog(new DialogWindow(
                        "移除成员中", (byte) 1, this));

                // Removal sends the member's owner id with message 6006, and the reply is handled
                // in onMessage.
                GameScreen.getNetwork().send(6006,
                        String.valueOf(profile.getOwnerId()));
            } else if (action.equals("加为好友")) {
                GameScreen.addFriend(
                        profile.getOwnerId(), this);

            } 

        }
    }

    /**
     * 对话框按钮事件
     * 
     * @param type
     * @param action
     */
    public void onDialogResult(int type, int action) {
    }

    /**
     * 对话框自定义事件
     * 
     * @param type
     * @param action
     * @param param
     */
    public void onDialogEvent(int type, int action, Object param) {

    }

}
