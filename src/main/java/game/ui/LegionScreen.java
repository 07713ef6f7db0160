/*
 * Shows one legion in a three-tab list screen. Tab 0 holds detail rows built from the `Settings`
 * object, and tabs 1 and 2 hold pages of members fetched from the network. `handlePointer`
 * switches tabs, turns pages and opens the operation menu that `buildOptions` assembles.
 * `onItemSelected` routes a chosen label to a direct network send, to another screen, or to
 * confirmation dialog 19, which `onDialogResult` turns into a request. Server replies reach
 * `onMessage` under the same codes used to send. `memberLists` and `pageOffsets` are indexed by
 * selected tab minus one, and `pendingAction` and `selectedPosition` must be set before the
 * confirmation arrives.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.game.Callback;
import app.game.Dialog;
import app.model.Settings;
import game.sprite.Actor;
import app.text.LabelRow;
import app.text.RichTextBlock;
import app.util.TextHelper;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import main.MainMidlet;

/**
 * a screen for viewing a legion and its members
 */
public class LegionScreen extends ListScreen implements ActionListener2, Callback {
    /**
     * Cached member page per member tab, where index = tab - 1. A null slot means the page was
     * never requested, so entering that tab triggers `requestMembers`. `buildInfoPanel` replaces
     * the array, which discards both caches.
     */
    private Vector[] memberLists;
    /**
     * Header text, painted by `paintSolidBar` at (8,2). Its height decides the header section
     * height in `buildInfoPanel`.
     */
    private RichTextBlock infoPanel;
    /**
     * Zero-based page per member tab. It is sent as the offset field of each member request and
     * multiplied by 10 for row numbering. `buildInfoPanel` resets it to 0.
     */
    private int[] pageOffsets;
    // list request code per member tab
    private int[] requestCodes = {191, 192};
    /** whether it's my legion */
    private boolean ownLegion;

    /**
     * Replaced as a whole when message 190 or 211 carries new data, followed by a rebuild of the
     * header and rows.
     */
    private Settings legion;
    /**
     * Parallel to `resistCodes`, so the same index gives a code's display name.
     */
    public static final String[] resistNames = {
            "抗物理", "抗封", "抗乱", "抗围", "抗风", "抗火", "抗毒", "抗雷"
    };
    /**
     * Codes looked up by `getResistName`. A code missing from this table, such as 1, yields an
     * empty name.
     */
    public static final int[] resistCodes = {0, 2, 3, 4, 5, 6, 7, 8};

    /**
     * Initialised after the base constructor has run, so `super.getContentWidth()` is available.
     * It equals content width minus 15, for example 240 gives 225.
     */
    private final int listWidth = super.getContentWidth() - 4 * 3 - 3;

    /**
     * Paging hint drawn at the bottom by `paint`. It is created whenever a member tab is selected,
     * and is cleared only on tab 0 of the player's own legion.
     */
    private RichTextBlock hintText4;

    /**
     * Parallel to `positionCodes`. A chosen name's index is stored in `selectedPosition`.
     */
    private String[] positionNames = {
            "左丞相", "右丞相", "骠骑将军", "车骑将军", "征西将军", "征北将军", "征东将军", "征南将军", "精英"
    };

    /**
     * Each code is split in the appointment request into tens and units, for example 53 becomes 5
     * and 3, and 30 becomes 3 and 0.
     */
    private int[] positionCodes = {30, 40, 51, 52, 53, 54, 55, 56, 60};

    /**
     * Used both as a menu label and as the trigger to look up the description of the selected
     * detail row.
     */
    private String infoLabel = "说明";

    // commands
    private String chatLabel = "军团聊天";
    private String broadcastLabel = "军内群发";
    private String retireLabel = "退位让贤";
    private String defectLabel = "叛军出走";
    private String appointLabel = "任命";
    private String dismissLabel = "免职";
    private String expelLabel = "开除";
    private String cancelApplyLabel = "撤销申请";
    /**
     * The menu entry appends the applicant count to this label, so `onItemSelected` matches it
     * with `startsWith` rather than `equals`.
     */
    private String applyLabel = "参军申请";
    private String resistLabel = "抗性设置";
    private String limitLabel = "参军限制";
    private String editCodeLabel = "修改口号";
    private String refreshLabel = "刷新";

    // actions awaiting confirmation
    private final int appointAction = 100;
    private final int dismissAction = 101;
    private final int expelAction = 102;
    private final int defectAction = 103;
    private final int retireAction = 104;

    /**
     * Zero means nothing is pending. It is set by `onItemSelected` just before dialog 19 opens and
     * read by `onDialogResult`. It is not reset after the request is sent.
     */
    private int pendingAction = 0;
    /**
     * Index into `positionNames` and `positionCodes`, chosen in the last branch of
     * `onItemSelected` and used by the appointment request.
     */
    private int selectedPosition;

    /**
     * The title is fixed text for the player's own legion and the legion name otherwise. Both
     * fields are assigned before `buildInfoPanel`, because `buildDetailRows` and `updateCommands`
     * read them.
     */
    public LegionScreen(Window parentWindow, Settings legion, boolean ownLegion) {
        super(parentWindow, ownLegion ? "我的军团" : legion.getName(), null);
        this.ownLegion = ownLegion;
        this.legion = legion;

        buildInfoPanel();
    }

    /**
     * Rebuilds the whole screen from `legion`. Fresh arrays drop any cached member pages and reset
     * paging, so a caller on a member tab must request members again, as `onMessage` 190 does.
     */
    private void buildInfoPanel() {
        super.resetLayout();
        memberLists = new Vector[2];
        pageOffsets = new int[2];

        StringBuffer sb = new StringBuffer();
        sb.append("[c=ffff00]");
        sb.append(legion.getName());
        sb.append("[/c]");

        // Type 2 shows level, prestige and declaration in coloured markup. Any other type shows
        // only the in-formation marker.
        if (legion.getType() == 2) {
            sb.append("[" + "[c=ffff00]" + legion.getLevel() + "级" + ".");
            sb.append("声望:[/c][n]" + legion.getPrestige() + "[/n]]");
            sb.append(TextHelper.lineBreak);
            sb.append("——");
            sb.append(legion.getDeclaration());
        } else {
            sb.append("[" + "[c=ffff00]成立中[/c]]");
        }

        // Kind 1 adds a grey note line under the header.
        if (legion.getKind() == 1) {
            sb.append(TextHelper.lineBreak);
            sb.append(" [c=cccccc](连续7天不登陆将自动退位)[/c]");
        }
        this.infoPanel = new RichTextBlock(super.getContentWidth() - 20, sb.toString(), 1, false);

        // Adds 2 pixels of padding above and below the text, for example a 36-pixel block gives a
        // 40-pixel section.
        int infoSectionHeight = infoPanel.getItemHeight() + 2 * 2;
        // ORs three flag bits (0x15). The layout mode is set before `layoutSection` sizes the
        // header.
        super.setLayoutMode(0x10 | 4 | 1);
        super.layoutSection(infoSectionHeight, 1);
        // Tab 0 shows detail rows. Tabs 1 and 2 map to `memberLists[0]`/`[1]` and request codes
        // 191/192.
        super.setTabLabels(new String[]{"属性", "成员", "名将"});
        // Fills the list with detail rows whatever tab is selected. Member rows come later through
        // `requestMembers` or `buildMemberRows`.
        buildDetailRows();

        updateCommands();
    }

    /**
     * Sets the soft-key labels for the current tab. On a member tab the centre label is hidden
     * while the list is null or empty, which matches the early return in `handlePointer`.
     */
    private void updateCommands() {
        if (super.getSelectedTab() == 0) {
            if (ownLegion) {
                hintText4 = null;
                super.setLeftLabel("军团排行");
            } else {
                // The join label is offered only when `GameScreen.guild` is null.
                if (GameScreen.guild == null) {
                    super.setLeftLabel("加入");
                }
            }
            super.setCenterLabel("操作");
        } else {
            super.setLeftLabel(null);
            hintText4 = new RichTextBlock("按[k]1[/k]/[k]7[/k]翻页", 1, false);

            // The paging hint is created before this check, so it shows even on an empty page.
            if (memberLists[super.getSelectedTab() - 1] == null || memberLists[super.getSelectedTab() -
                    1].size() == 0) {
                super.setCenterLabel(null);
            } else {
                super.setCenterLabel("操作");
            }
        }

        super.setRightLabel("返回");
    }


    /**
     * Builds the operation menu from ownership, tab, `canManage`, kind and type. On a member tab
     * it returns null when the selected member's owner id equals `WorldScene.refreshLevel()`, and
     * `handlePointer` turns that into a dialog. For example, own legion, tab 0, manager, kind 2,
     * type 2, 3 applicants gives apply[3人], chat, broadcast, defect, resist, info, refresh.
     */
    private String[] buildOptions() {
        // Starts with capacity 4 and grows by 4.
        Vector optionList = new Vector(4, 4);

        if (ownLegion) {
            if (super.getSelectedTab() == 0) {
                if (legion.canManage()) {
                    if (legion.getKind() == 1) {
                        if (legion.getApplyCount() != 0) {
                            optionList.addElement(applyLabel + "[" + legion.getApplyCount() + "人]");
                        }
                        optionList.addElement(chatLabel);
                        optionList.addElement(broadcastLabel);
                        if (legion.getType() == 2) {
                            optionList.addElement(retireLabel);
                        }
                        optionList.addElement(limitLabel);
                        optionList.addElement(editCodeLabel);
                    } else if (legion.getKind() == 2) {
                        if (legion.getApplyCount() != 0) {
                            optionList.addElement(applyLabel + "[" + legion.getApplyCount() + "人]");
                        }
                        optionList.addElement(chatLabel);
                        optionList.addElement(broadcastLabel);
                        if (legion.getType() == 2) {
                            optionList.addElement(defectLabel);
                        }
                    } else {
                        optionList.addElement(chatLabel);
                        if (legion.getType() == 2) {
                            optionList.addElement(defectLabel);
                        }
                    }
                    // Resist setting is appended for every manager kind once the legion is type 2.
                    if (legion.getType() == 2) {
                        optionList.addElement(resistLabel);
                    }
                } else {
                    // A non-manager who is not yet a member gets the cancel-application entry.
                    if (!legion.isMember()) {
                        optionList.addElement(cancelApplyLabel);
                    }
                    optionList.addElement(chatLabel);
                }
                optionList.addElement(infoLabel);
                optionList.addElement(refreshLabel);
            } else {
                // Reads the entry at the selected index of the current tab's list. The caller has
                // already checked that the list is loaded and non-empty.
                Actor target = getSelectedMember();
                if (target.getOwnerId() == WorldScene.refreshLevel()) {
                    return null;
                }
                if (legion.canManage()) {
                    if (legion.getKind() == 1) {
                        optionList.addElement("私聊");
                        // The add-friend entry appears only when `GameScreen.setWisdom` returns
                        // false for the member's id.
                        if (!GameScreen.setWisdom(target.getOwnerId())) {
                            optionList.addElement("加为好友");
                        }
                        optionList.addElement("查看资料");
                        optionList.addElement("发邮包");
                        // Duel is omitted while the player's rank is 5.
                        if (WorldScene.player.getRank() != 5) {
                            optionList.addElement("切磋");
                        }
                        // A non-empty office attribute offers dismissal, otherwise appointment.
                        // Only kind 1 managers get either.
                        if (target.getAttribute("sectOfficeName") != null && !target.getAttribute("sectOfficeName").equals("")) {
                            optionList.addElement(dismissLabel);
                        } else {
                            optionList.addElement(appointLabel);
                        }
                        optionList.addElement(expelLabel);
                    } else if (legion.getKind() == 2) {
                        optionList.addElement("私聊");
                        if (!GameScreen.setWisdom(target.getOwnerId())) {
                            optionList.addElement("加为好友");
                        }
                        optionList.addElement("查看资料");
                        optionList.addElement("发邮包");
                        if (WorldScene.player.getRank() != 5) {
                            optionList.addElement("切磋");
                        }
                        optionList.addElement(expelLabel);
                    } else {
                        optionList.addElement("私聊");
                        if (!GameScreen.setWisdom(target.getOwnerId())) {
                            optionList.addElement("加为好友");
                        }
                        optionList.addElement("查看资料");
                        optionList.addElement("发邮包");

                        if (WorldScene.player.getRank() != 5) {
                            optionList.addElement("切磋");
                        }
                    }
                } else {
                    optionList.addElement("私聊");
                    if (!GameScreen.setWisdom(target.getOwnerId())) {
                        optionList.addElement("加为好友");
                    }
                    optionList.addElement("查看资料");
                    optionList.addElement("发邮包");
                    if (WorldScene.player.getRank() != 5) {
                        optionList.addElement("切磋");
                    }
                }
            }
        } else {
            if (super.getSelectedTab() == 0) {
                optionList.addElement(infoLabel);
            } else {
                Actor target = getSelectedMember();
                optionList.addElement("私聊");
                if (!GameScreen.setWisdom(target.getOwnerId())) {
                    optionList.addElement("加为好友");
                }
                optionList.addElement("查看资料");
                optionList.addElement("发邮包");
                if (WorldScene.player.getRank() != 5) {
                    optionList.addElement("切磋");
                }
            }
        }

        return TextHelper.toStringArray(optionList);
    }


    /**
     * Stores the reply in the slot of whatever tab is selected when it arrives, then redraws that
     * tab.
     */
    private void setMemberList(Vector newList) {
        memberLists[super.getSelectedTab() - 1] = newList;


        buildMemberRows();
    }

    /**
     * Row number = page * 10 + 1 + i, for example page 2 and i = 3 gives 24. Health 0 marks the
     * member offline in grey, and the player's own entry is yellow.
     */
    private void buildMemberRows() {
        super.clearItems();

        RichTextBlock textBlock = null;

        for (int i = 0; i < memberLists[super.getSelectedTab() - 1].size(); i++) {

            Actor actor = (Actor) memberLists[super.getSelectedTab() - 1].elementAt(i);
            StringBuffer buffer = new StringBuffer();
            buffer.append(" [c=ccb204]");
            buffer.append(pageOffsets[super.getSelectedTab() - 1] * 10 + 1 + i);
            buffer.append(".");
            buffer.append("[/c]");
            if (actor.getHealth() == 0) {
                buffer.append("[c=a8a8a8]");
                buffer.append("[离线]");
                buffer.append("[/c]");
            }
            buffer.append("[i=3]" + actor.getImagePath() + "[/i]");

            if (actor.getOwnerId() == WorldScene.refreshLevel()) {
                buffer.append("[c=ffff00]");
            } else {
                if (actor.getHealth() == 0) {
                    buffer.append("[c=a8a8a8]");
                }
            }
            buffer.append(actor.getDisplayName());
            // Closes the colour tag only when the previous branch opened one, so the markup stays
            // balanced.
            if (actor.getOwnerId() == WorldScene.refreshLevel() || actor.getHealth() == 0) {
                buffer.append("[/c]");
            }

            // Tile x and y go inside an `[l]` tag.
            buffer.append("[l]" + actor.getTileX() + "," + actor.getTileY() + ",[/l]");
            // Shows the member attribute keyed by this tab's request code as text ("191" or
            // "192").
            buffer.append("[" + actor.getAttribute(String.valueOf(requestCodes[super.getSelectedTab() - 1])) + "]");
            textBlock = new RichTextBlock(buffer.toString(), 1, true);

            super.addItem(textBlock);
        }
    }

    /**
     * Linear search over `resistCodes`, returning "" when the code is absent. Callers pass the
     * stored value minus 1, so a stored 3 gives code 2 and the third name.
     */
    public static String getResistName(int code) {
        for (int i = 0; i < resistCodes.length; ++i) {
            if (code == resistCodes[i]) {
                return resistNames[i];
            }
        }

        return "";
    }

    /**
     * Each `LabelRow` carries a value id from 0 to 5, and `getTabDescription` uses that id. The
     * player's own type 1 legion gets two rows and its other types get six. Another legion gets
     * four rows, with fallbacks for null prestige and funds.
     */
    private void buildDetailRows() {
        super.clearItems();

        if (ownLegion) {
            if (legion.getType() == 1) {
                super.addItem(new LabelRow("入会要求", "达到" + legion.getRequiredLevel() + "级", 0, listWidth));

                super.addItem(new LabelRow("军团成员[名将]", legion.getMemberCount() + "[" + legion.getGeneralCount() + "]",
                        1, listWidth));
            } else {
                StringBuffer resistBuffer = new StringBuffer();
                // Resist values are stored one-based, and 0 or less means none. Each present
                // resist adds name, percent and a trailing comma.
                if (legion.getMainResist() > 0) {
                    resistBuffer.append(getResistName(legion.getMainResist() - 1));
                    resistBuffer.append(legion.getMainResistPercent());
                    resistBuffer.append("%,");
                }
                if (legion.getSubResist() > 0) {
                    resistBuffer.append(getResistName(legion.getSubResist() - 1));
                    resistBuffer.append(legion.getSubResistPercent());
                    resistBuffer.append("%,");
                }
                // With neither resist set, the buffer is empty and a placeholder is shown instead.
                if (resistBuffer.toString().equals("")) {
                    resistBuffer.append("(无)");
                }

                super.addItem(new LabelRow("军团声望", legion.getPrestige(), 2, listWidth));
                super.addItem(new LabelRow("军团资金", legion.getFunds(), 3, listWidth));
                super.addItem(new LabelRow("入会要求", "达到" + legion.getRequiredLevel() + "级", 0, listWidth));
                super.addItem(new LabelRow("成员[一/二/三线]", legion.getMemberCount() + "[" + legion.getLine1Count() + "/" + legion.getLine2Count() + "/" +
                        legion.getLine3Count() + "]", 1, listWidth));
                // Shows contribution against the 15000 cap, the same cap described for row id 4.
                super.addItem(new LabelRow("我的贡献度", legion.getMemberContribution() + "/15000", 4, listWidth));
                super.addItem(new LabelRow("享受能力", resistBuffer.toString(), 5, listWidth));
            }
        } else {
            // Null prestige shows as empty text and null funds show as "0".
            super.addItem(new LabelRow("军团声望", legion.getPrestige() == null ? "" : legion.getPrestige(),
                    2, listWidth));

            super.addItem(new LabelRow("军团资金", legion.getFunds() == null ? "0" : legion.getFunds(), 3,
                    listWidth));
            super.addItem(new LabelRow("入会要求", "达到" + legion.getRequiredLevel() + "级", 0, listWidth));

            super.addItem(new LabelRow("军团成员[名将]", legion.getMemberCount() + "[" + legion.getGeneralCount() + "]",
                    1, listWidth));
        }
    }

    /**
     * Draws the base screen first so the hint lies on top, 3 pixels from the left and 2 above the
     * bottom edge.
     */
    public void paint(Graphics g) {
        super.paint(g);

        if (hintText4 != null) {
            hintText4.paint(g, 3, Window.getScreenHeight() - 2 - hintText4.getItemHeight(), false);
        }
    }

    /**
     * The header text is painted over the bar after the base has drawn it.
     */
    public void paintSolidBar(Graphics g) {
        super.paintSolidBar(g);

        infoPanel.paint(g, 2 * 4, 2, false);
    }

    /**
     * Clears the rows, shows progress dialog type 1, then sends this tab's code with legion id,
     * page size 10 and page offset joined by "`B1!". For example, id 7 and page 2 gives
     * "7`B1!10`B1!2". The reply in `onMessage` 191/192 closes the dialog.
     */
    private void requestMembers() {
        super.clearItems();

        Window.manager.showDialog(new DialogWindow("获取列表中", 1, this));
        GameScreen.getNetwork().send(requestCodes[super.getSelectedTab() - 1], "" + legion.getId()
                + "`B1!" + 10
                + "`B1!" + pageOffsets[super.getSelectedTab() - 1]);
    }


    /**
     * @param tabIndex id of the detail row whose explanation is wanted
     */
    private String getTabDescription(int tabIndex) {
        // Maps a detail row's value id to its explanation text. Id 1 includes the live line
        // counts, and unknown ids give an empty string.
        String contentDesc = null;

        switch (tabIndex) {
            case 0:
                contentDesc = "等级需要达到" + legion.getRequiredLevel() + "级，才被允许申请参军";
                break;
            case 1:
                contentDesc = "军内成员数量，及各线名将数量" + TextHelper.lineBreak + "我的军团共有：一线名将" + String.valueOf(legion.getLine1Count())
                        + "人；二线名将" + String.valueOf(legion.getLine2Count()) + "人；三线名将" + String.valueOf(legion.getLine3Count()) + "人";
                break;
            case 2:
                contentDesc = "升级军团的条件之一。声望增长通过军团战获得：周一至周五资格战，军团成员获胜一次即获得1声望，五天累计最多20声望；周末冠军战,冠军100声望,亚军80声望,季军50声望。";
                break;
            case 3:
                contentDesc = "升级军团的另一个条件。通过军团成员贡献获得。主公,丞相,将军,每周的俸禄由此扣除。当军团资金为0时,军团会自动解散";
                break;
            case 4:
            	contentDesc = "贡献度上限15000,向军团捐献100两可增加增加1贡献度,贡献度每周衰减1%";
            	break;
            case 5:
            	contentDesc = "根据您对军团的贡献度折算您实际获得抗性加成";
            	break;
            default:
                contentDesc = "";
                break;
        }

        return contentDesc;
    }

    /**
     * Input handler. Before the base sees input, y == 8 opens the operation menu unless the member
     * page is missing or empty. A null option list shows a cannot-act-on-self dialog.
     * `buildOptions` runs twice here, once to test and once to show.
     */
    public void handlePointer(int x, int y) {
        if (!super.isPopupShown()) {
            if (y == 8) {
                if (super.getSelectedTab() > 0 &&
                        (memberLists[super.getSelectedTab() - 1] == null || memberLists[super.getSelectedTab() - 1].size() == 0)) {
                    return;
                }
                if (buildOptions() == null) {
                    Window.manager.showDialog(new DialogWindow("无法对自己进行操作", 11,
                            this));
                    return;
                }

                super.showMenu(buildOptions());
            }
        }

        // After the base has processed input, an open popup ends handling so the branches below
        // don't act behind it.
        super.handlePointer(x, y);

        if (super.isPopupShown()) {
            return;
        }

        // On y 2 or 5, labels are refreshed first, then the tab is filled from cache, from the
        // network, or with detail rows.
        if (y == 2 || y == 5) {
            updateCommands();
            if (super.getSelectedTab() != 0) {
                if (memberLists[super.getSelectedTab() - 1] == null) {
                    requestMembers();
                } else {
                    buildMemberRows();
                }
            } else if (super.getSelectedTab() == 0) {
                buildDetailRows();
            }
            // Inherited scroll offset. It is reset whenever the visible content changes.
            marqueeOffset = 0;
        } else if (y == 1) {
            marqueeOffset = 0;
        } else if (y == 6) {
            marqueeOffset = 0;
        } else if (x == Window.getSoftKeyLeft()) {
            if (super.getSelectedTab() == 0) {
                if (ownLegion) {
                    ListScreen rankingScreen = new ItemListScreen(this, "[k]1[/k][k]5[/k]",
                            GameScreen.rankMenuItems[1], GameScreen.rankScopes, 0,
                            182, true);
                    rankingScreen.showMenu(new String[]{"加入", "军团资料", "军团历史"});
                    Window.manager.pushPanel(rankingScreen);
                } else {
                    if (GameScreen.guild == null) {
                        if (WorldScene.getPlayer().getLevel() < 10) {
                            Window.manager.showDialog(new DialogWindow("您的等级未满10级,无法加入军团!",
                                    11, this));
                            return;
                        }
                        Window.manager
                                .showDialog(new DialogWindow("提交申请中", 1, this));
                        GameScreen.getNetwork().send(200,
                                String.valueOf(legion.getId()));
                    }
                }
            }
        } else if (x == 118 || x == 55) {
            if (super.getSelectedTab() > 0) {
                ++pageOffsets[super.getSelectedTab() - 1];
                requestMembers();
                marqueeOffset = 0;
            }
        } else if (x == 114 || x == 49) {
            if (super.getSelectedTab() > 0) {
                if (pageOffsets[super.getSelectedTab() - 1] == 0) {
                    return;
                }
                --pageOffsets[super.getSelectedTab() - 1];
                requestMembers();
                marqueeOffset = 0;
            }
        }
    }


    /**
     * Acts only when confirmation dialog 19 is closed with the left soft key, and dispatches on
     * `pendingAction`. The appointment sends legion id, member owner id, and the tens and units of
     * the position code. Expel (207) sends only the member id, while defect (204) and retire (205)
     * send the legion id.
     */
    public void onDialogResult(int id, int action) {
        if (id == 19 && action == Window.getSoftKeyLeft()) {
            if (pendingAction == appointAction) {
                Window.manager.showDialog(new DialogWindow("提交任命请求", 1, this));
                GameScreen.getNetwork().send(197,
                        String.valueOf(legion.getId())
                                + "`B1!" + getSelectedMember().getOwnerId()
                                + "`B1!" + (positionCodes[selectedPosition] / 10)
                                + "`B1!" + (positionCodes[selectedPosition] % 10));
            } else if (pendingAction == dismissAction) {
                Window.manager.showDialog(new DialogWindow("提交免职请求", 1, this));
                GameScreen.getNetwork().send(198,
                        String.valueOf(legion.getId())
                                + "`B1!" + getSelectedMember().getOwnerId());
            } else if (pendingAction == expelAction) {
                Window.manager.showDialog(new DialogWindow("提交开除请求",
                        1, this));
                GameScreen.getNetwork().send(207,
                        String.valueOf(getSelectedMember().getOwnerId()));
            } else if (pendingAction == defectAction) {
                Window.manager.showDialog(new DialogWindow("叛逃中", 1, this));
                GameScreen.getNetwork().send(204, "" + legion.getId());
            } else if (pendingAction == retireAction) {
                Window.manager.showDialog(new DialogWindow("退位中", 1, this));
                GameScreen.getNetwork().send(205, "" + legion.getId());
            }
        }
    }

    /**
     * Dialog events are ignored by this screen.
     */
    public void onDialogEvent(int dialogId, int eventId, Object data) {
    }

    /**
     * A null 191/192 reply shows a no-members dialog and leaves the rows cleared and the cache
     * unchanged. Otherwise the page is stored and drawn.
     */
    public void onMessage(int messageType, Object data) {
        if (messageType == 191
                || messageType == 192) {
            if (data == null) {
                Window.manager.showDialog(new DialogWindow("无对应成员", 11,
                        this));
                return;
            }

            setMemberList((Vector) data);
            Window.manager.closeDialog();
        } else if (messageType == 190) {
            if (data == null) {
                Window.manager
                        .pushPanel(parent);
            } else {
                legion = (Settings) data;
                buildInfoPanel();
                if (super.getSelectedTab() > 0) {
                    requestMembers();
                    marqueeOffset = 0;
                }
            }
            Window.manager.closeDialog();
        } else if (messageType == 197
                || messageType == 198) {
            Window.manager.showDialog(new DialogWindow((String) data, 11, this));
            requestMembers();
        } else if (messageType == 194) {
            Window.manager.showDialog(new DialogWindow((String) data, 11, this));

            buildDetailRows();
        } else if (messageType == 195) {
            Window.manager.showDialog(new DialogWindow((String) data, 11, this));
        } else if (messageType == 211) {
            if (data == null) {
                Window.manager
                        .showDialog(new DialogWindow("无此军团信息", 11, this));
                return;
            }
            legion = (Settings) data;
            buildInfoPanel();
            buildDetailRows();
            Window.manager.closeDialog();
        }
    }

    /**
     * Valid only on a member tab with a loaded list. The index comes from the base list selection.
     */
    private Actor getSelectedMember() {
        return (Actor) memberLists[super.getSelectedTab() - 1].elementAt(super.getSelectedIndex());
    }

    /**
     * Dispatches by menu label. The application label is matched by prefix, and anything unmatched
     * falls to the last branch, which treats it as a position name. The info entry reads the
     * selected `LabelRow`'s value id to pick its description.
     */
    public void onItemSelected(String itemLabel) {
        if (itemLabel.equals(infoLabel)) {
            int rowIndex = ((LabelRow) getItemAt(super.getSelectedIndex())).getValueId();
            String content = getTabDescription(rowIndex);
            if (content != null) {
                Window.manager.showDialog(new DialogWindow(content, 11, this));
            }
        } else if (itemLabel.equals(chatLabel)) {
            // Pushes the parent before the chat screen, and the chat screen is given this screen
            // as its owner.
            Window.manager.pushPanel(parent);
            ChannelChatScreen channelChat = new ChannelChatScreen(this, 1, false);
            Window.manager.pushPanel(channelChat);
        } else if (itemLabel.equals(broadcastLabel)) {
            // Opens a MIDP text dialog on the display, keeping the current displayable to return
            // to. The text arrives in `onInput`.
            Displayable previous = Display.getDisplay(MainMidlet.instance).getCurrent();
            Display.getDisplay(MainMidlet.instance).setCurrent(new Dialog("输入群发信息",
                    null, 30, 0, this, previous, true));
        } else if (itemLabel.equals(retireLabel)) {
            pendingAction = retireAction;
            Window.manager.showDialog(new DialogWindow("确认要退位让贤么？" + TextHelper.lineBreak +
                    "注:退位后将由官职高的成员接任主公职位,如果没有官员可继任,则自动解散。", 19, this));
        } else if (itemLabel.equals(defectLabel)) {
            pendingAction = defectAction;
            Window.manager.showDialog(new DialogWindow("确认要从" + legion.getName() + "叛逃出走么？",
                    19, this));
        } else if (itemLabel.equals(appointLabel)) {
            // Shows the position names as a menu. The chosen name comes back through this method's
            // last branch.
            showMenu(positionNames);
            super.showPopup();
        } else if (itemLabel.equals(dismissLabel)) {
            pendingAction = dismissAction;
            Window.manager.showDialog(new DialogWindow("确认要免职？", 19,
                    this));
        } else if (itemLabel.equals(expelLabel)) {
            pendingAction = expelAction;
            Window.manager.showDialog(new DialogWindow("确认要开除？", 19,
                    this));
        } else if (itemLabel.equals("私聊")) {
            GameScreen.openChat(this, getSelectedMember(), false);
        } else if (itemLabel.equals("加为好友")) {
            GameScreen.addFriend(getSelectedMember().getOwnerId(), (ActionListener2) this);
        } else if (itemLabel.equals("查看资料")) {
            GameScreen.showProfile(this, getSelectedMember(), this);
        } else if (itemLabel.equals("发邮包")) {
            GameScreen.sendMail(this, getSelectedMember());
        } else if (itemLabel.equals("切磋")) {
            GameScreen.requestDuel(getSelectedMember().getOwnerId(), Window.resources);
        } else if (itemLabel.equals(cancelApplyLabel)) {
            Window.manager.showDialog(new DialogWindow("发送撤销申请中", 1, this));
            GameScreen.getNetwork().send(201,
                    "" + legion.getId());
        } else if (itemLabel.startsWith(applyLabel)) {
            // Opens the applicant list for request code 202 with the legion id, offering view,
            // approve and reject.
            ListScreen applyListScreen = new RecordListScreen(this, null, "申请列表",
                    202, String.valueOf(legion.getId()), true);
            applyListScreen.showMenu(new String[]{"查看资料", "批准", "不批准"});
            Window.manager.pushPanel(applyListScreen);
        } else if (itemLabel.equals(resistLabel)) {
            // Prefills the resist form with the current main and sub values.
            InputForm inputForm = new InputForm(this, "选择您的军团抗性(主副抗性不能重复)", legion.getMainResist(),
                    legion.getSubResist());
            Window.manager.pushPanel(inputForm);
        } else if (itemLabel.equals(limitLabel)) {
            // The form is tied to code 195, whose reply `onMessage` shows as a dialog. It starts
            // from the current required level.
            InputForm inputForm = new InputForm(this, "设置加入军团的最低等级", 195, null,
                    legion.getRequiredLevel(), 0, 99L, 3, 3);
            Window.manager.pushPanel(inputForm);
        } else if (itemLabel.equals(refreshLabel)) {
            // Sends refresh request 190, whose reply rebuilds the screen.
            Window.manager.showDialog(new DialogWindow("刷新军团信息中，请稍候", 1, this));
            GameScreen.getNetwork()
                    .send(190, "0");
        } else if (itemLabel.equals(editCodeLabel)) {
            InputForm inputForm = new InputForm(this, "军团口号:", 210, null, 0, 20,
                    null);
            Window.manager.pushPanel(inputForm);
        } else {
            // Looks up the chosen position's index, then asks for confirmation through dialog 19
            // with the member's name.
            for (int i = 0; i < positionNames.length; ++i) {
                if (itemLabel.equals(positionNames[i])) {
                    selectedPosition = i;
                    break;
                }
            }

            pendingAction = appointAction;
            Window.manager.showDialog(new DialogWindow("确认要把 " + getSelectedMember().getDisplayName() + " " +
                    "任命为" + positionNames[selectedPosition] + "？", 19, this));
        }
    }

    /**
     * Receives the broadcast text, where null means the input was cancelled. Otherwise it shows a
     * sent notice and sends 199 with the legion id and message joined by "`B1!".
     */
    public void onInput(String message) {
        if (message == null) {
            return;
        }

        Window.manager.showDialog(new DialogWindow("已经发送", 11, this));
        GameScreen.getNetwork().send(199,
                String.valueOf(legion.getId()) + "`B1!" + message);
    }
}
