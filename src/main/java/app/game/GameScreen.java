/*
 * Acts as the central game controller and holds most session state in static fields: contact and
 * chat caches, message history, coordinates, shared sprites and the spawned activity NPCs. The
 * constructor loads the saved config and pushes the login screen. initGameData then creates the
 * collections and shared sprites, and the static helpers depend on them. isPaused3 rebuilds the
 * scene pools for the local player, while isUnlocked wipes and recreates nearly all state when the
 * player returns to login or role selection. Menu captions from checkUnlock arrive in
 * onItemSelected, which pushes the matching screen onto the ScreenManager. Server events pass
 * through onEvent to the open dialog and then to the top panel.
 */
package app.game;

import app.core.ActionBar;
import app.core.ActionListener;
import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.EventListener;
import app.core.ScreenManager;
import app.core.Window;
import app.model.Settings;
import app.model.Item;
import app.model.Packet;
import app.model.PlayerStats;
import app.model.SearchEntry;
import app.model.Unit;
import app.text.CountdownItem;
import app.text.RichTextBlock;
import app.util.ArrayMap;
import app.util.LruCache;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.ResourceStore;
import app.util.TextHelper;
import app.util.UnitRecord;

import net.ServerLink;
import net.ServerListener;

import game.sprite.Actor;
import game.sprite.CharacterRole;
import game.sprite.Sprite;
import game.sprite.Npc;
import game.sprite.Walker;

import game.ui.AttributePage;
import game.ui.ChatScreen;
import game.ui.DeputyPanel;
import game.ui.EquipPanel;
import game.ui.EventPage;
import game.ui.GameSettingsForm;
import game.ui.HorseTrainScreen;
import game.ui.InputForm;
import game.ui.InventoryScreen;
import game.ui.ItemGridScreen;
import game.ui.ItemListScreen;
import game.ui.LegionScreen;
import game.ui.ListScreen;
import game.ui.LocalRouteScreen;
import game.ui.LoginScreen;
import game.ui.MailCompose;
import game.ui.MainMenuScreen;
import game.ui.MessageScreen;
import game.ui.MapScreen;
import game.ui.PlayerInfoScreen;
import game.ui.RechargeScreen;
import game.ui.RecordListScreen;
import game.ui.RoleSelectScreen;
import game.ui.SkillPanel;
import game.ui.SocialScreen;
import game.ui.StallForm;
import game.ui.TeamDetailScreen;
import game.ui.WorldScene;

import ui.menu.ChoiceItem;
import ui.menu.Menu;
import ui.menu.SelectListener;
import ui.menu.TextItem;

import main.MainMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 游戏 控制界面
 */
public class GameScreen implements ServerListener, ActionListener, SelectListener, ActionListener2, Callback, EventListener {
    /** 界面 列表 */
    private static ScreenManager screenManager;

    /**
     * Deputies of the current character; an empty or null map makes the deputy menu show a notice
     * instead of opening DeputyPanel, and isUnlocked replaces it with a fresh map.
     */
    public static ArrayMap deputyList;
    /**
     * Mounts of the current character; the mount menu item refuses to open HorseTrainScreen while
     * this map has size 0, so it must exist before that menu is used.
     */
    public static ArrayMap mounts;


    public static ArrayMap emoteIcons;
    public static Hashtable pendingMessages;
    public static Hashtable messageCache;
    public static Vector chatHistory;
    /**
     * Four actor maps keyed by owner id as a string. Index 0 always gets the two fixed actors
     * under 1001 and 1002, and hasMaster and setWisdom search indexes 0 and 1 together. Index 2 is
     * the recent-contact list, which addToCache keeps at most 20 long and saves. openChat skips
     * index 2 when it looks for a known actor.
     */
    public static ArrayMap[] caches;
    /**
     * LRU cache of 20 actors, keyed either by plain id or by "line_id" for players on another
     * line; loadRoleCache fills it and showOpponentInfo reads from it.
     */
    public static LruCache offlineCache;
    public static ArrayMap actorCache;
    /**
     * NPCs spawned by setPower, keyed by their id as a string, so a second summon moves the
     * existing NPC instead of creating a new one; isReady2 clears it on each scene reset.
     */
    public static ArrayMap battleDialogs;
    /**
     * Units stored by putUnit at an explicit position, keyed by the unit's value as a string.
     */
    public static ArrayMap mailCache;
    public static ArrayMap roles;

    /** 好友ID */
    public static int[] friendIds;
    /**
     * Pending message ids; getMapNames sends the keys joined with commas under code 501 and then
     * replaces the map with an empty one, so each id is sent only once.
     */
    public static ArrayMap messageIds = new ArrayMap(4, 4);
    public static ArrayMap clanList;
    /**
     * Ordered entries that addFriendRequest keys by amount and places by role; the task menu
     * copies its values, in this order, into the list it shows.
     */
    public static ArrayMap friendRequests;
    public static Settings guild;
    /**
     * Chat lines per remote id ("id" or "line_id"), newest first. saveMessage caps each list at 10
     * entries, and openChat loads saved lines from storage when a same-line list is empty.
     */
    public static Hashtable messageHistory;
    public static Vector recentList;
    public static ArrayMap[] teamCaches;
    public static ArrayMap roleCache;
    /**
     * Saved client config, loaded in the constructor. gainSpirit, setCooldown and the account menu
     * write it back through ResourceStore.saveConfig.
     */
    public static UnitRecord player;
    public static final int onlineState = 2;
    public static final int maxPlayers = 46;
    public static final int maxLevel = 60;
    /** 单元对象 */
    public static CharacterRole oldStep = null, nowStep = null;
    /**
     * Four values written by setBonusAttr and reset to zeros by getPath, so they last only until
     * the next scene reset.
     */
    public static int[] bonusAttr = new int[4];
    /**
     * Maps an id string to an int[4]. setCoords writes into it in place and setCrit reads from it,
     * and getPath replaces the whole map on every scene reset.
     */
    public static ArrayMap coordinates;
    public static String[] sceneNames;
    /**
     * Single-bit flag values (1, 2, 4, 8, 16, 32), so several of them can be combined with | in
     * one int and tested with &.
     */
    public static final int cutFlagE = 1, cutFlagD = 2, cutFlagA = 4, cutMenuFlag = 8, cutFlagC = 0x10, cutFlagB = 0x20;
    public static int sceneId = 0;
    /**
     * Owner ids of the two fixed actors built in initGameData; they are also their keys in
     * caches[0], and loadRoleCache gives id 1001 its fixed role image.
     */
    public static final int sceneReqTrade = 1002, sceneReqFriend = 1001;
    public static int buildVersion = 2030;
    public static final int pageSize = 10;
    public static ActionBar soundPlayer;

    /**
     * Six recent-message lists. addRecentMessage addresses them with a 1-based index, inserts at
     * the front and caps each at 10 items.
     */
    public static Vector[] recentMessages;
    public static final String[] countries = {"公共", "军团", "商业", "世界", "队伍", "跨区", "战"};
    public static final String[] stateLabels = {"充沛", "正常", "疲劳"}, mapLabels = {"", " [c=00ff00]<新手村>[/c]",
            " [c=abeb00]<野外场景>[/c]", " [c=ff9000]<练功场景>[/c]",
            "", " [c=ebeb00]<活动场景>[/c]", " [c=00ff00]<主城>[/c]",
            "", " [c=ebeb00]<挖宝场景>[/c]"};

    /**
     * Packets keyed by map id as a string. getMapNames reads key "27" while the player is on map
     * 27, and setFocus scans the values by packet id.
     */
    public static ArrayMap fameCache = new ArrayMap(1, 1);
    /**
     * When this is 1, the team-channel menu opens TeamDetailScreen on groupCache directly; any
     * other value opens the team list (id 6013) and waits for the server. isUnlocked resets it to
     * 0.
     */
    public static int groupState = 0;
    public static boolean flagOn;
    /** 组队 实体列表 */
    public static ArrayMap groupCache = new ArrayMap(5, 4);
    public static Vector friendGroupList = new Vector(4, 4);
    public static String nickName;
    /** 公告块 */
    public static RichTextBlock popupTip;
    /** 中文字符 数字:一到五 */
    public static final String[] numerals = {"一", "二", "三", "四", "五"};
    public static boolean maintenance;
    public static ArrayMap selectedPlayer;
    /**
     * Key to value table filled by putAction; any key put a second time is also appended to
     * duplicateActions, so repeats can be found later.
     */
    public static Hashtable actionMap;
    /**
     * Pairs of display name and file suffix. initEmotes loads frames from "b/" plus the suffix and
     * registers each sprite under the display name, so the two columns must stay paired.
     */
    private String[][] emotes = {{"微笑", "wei_xiao"}, {"撇嘴", "pie_zui"}, {"色", "se"}, {"睡觉", "shui_jiao"},
            {"发怒", "fa_nu"}, {"调皮", "tiao_pi"}, {"大笑", "da_xiao"}, {"呕吐", "ou_tu"},
            {"傲慢", "ao_man"}, {"流汗", "liu_han"}, {"衰", "shuai"}, {"鄙视", "bi_shi"},
            {"委屈", "wei_qu"}, {"亲亲", "qin_qin"}, {"可怜", "ke_lian"}, {"猪头", "zhu_tou"},
            {"玫瑰", "mei_gui"}, {"爱心", "xin"}, {"心碎", "xin_sui"}, {"闪电", "shan_dian"},
            {"炸弹", "zha_dan"}, {"刀", "dao"}, {"赞", "zan"}, {"握手", "wo_shou"}};

    public static  Vector duplicateActions;
    public static Actor customerService;
    public static Actor gameNotice;
    public static Sprite focusSmall, focusBig;
    public static Sprite[] stateIcons;
    public static Sprite topSign, zIcon, iconSprite;
    /**
     * Newest server time seen. updateLastTime only ever raises it, the constructor and isUnlocked
     * reset it to 0, and getMapNames sends it under code 71.
     */
    private static long lastTime;
    public static final String[] professionNames = {"武士", "文人", "异人"}, genderNames = {"女", "男"},
            levelNames = {"(暂无)", "草庐(一级)", "瓦房(二级)", "宅院(三级)", "庄院(四级)", "府第(五级)"};

    public static final int[][] mapPositions = {

            {160, 380}, {124, 356}, {88, 324}, {56, 224},
            {36, 256}, {20, 312}, {36, 372},

            {92, 520}, {52, 524},

            {244, 472}, {232, 508}, {228, 540}, {236, 580},
            {276, 588}, {276, 544},

            {444, 456}, {472, 488}, {472, 536}, {432, 600},
            {472, 604},

            {288, 72}, {344, 136}, {316, 148},

            {384, 64}, {424, 96},

            {472, 116}, {536, 104}, {548, 132},
            {520, 156}, {540, 192},

            {616, 240}, {652, 256},

            {732, 136}, {660, 120}, {644, 164},

            {768, 360},

            {356, 508}, {372, 444},

            {724, 108}, {752, 288}, {332, 180},

            {332, 512},

            {424, 552},

            {56, 280},

            {40, 332}, {56, 396},

            {68, 492}, {84, 544},

            {320, 60}, {330, 92}, {356, 92},

            {744, 256},

            {628, 192}, {700, 132},

            {504, 556}};

    public static final int[][] shopPositions = {{80, 160}, {756, 492}};

    public static final int[][] npcPositions = {{304, 224}, {576, 384}};

    public static final int[][][] routePositions =
            {{{0, 368}, {32, 352}, {96, 320}, {160, 288}, {400, 160},
                    {464, 128}, {528, 96}, {592, 64}, {656, 32}},
                    {{336, 496}, {368, 480}, {432, 448}, {672, 320},
                            {736, 288}, {800, 256}, {864, 224}}};

    public static final int[][] gradeRanges = {{0, 500}, {500, 1000},
            {1000, 1500}, {2000, 2000}, {3000, 2500}};

    public static final String[] equipNames = {"头盔", "武器", "铠甲", "项饰", "护腕",
            "战靴"};

    public static final String[] skillEffects = {"s", "w", "att", "hurt",
            "qc", "ht", "act", "ready", "bs"};

    public static final String[] effectNames = {"3_att_eff"};

    public static final String[] effectIcons = {"att_ico", "explode",
            "sword_light", "kulou", "sy_goods", "mf_skill_sg", "skill_sg",
            "skill_qc", "lphs", "wgjd_zd", "wgjd_dh", "xuanzhong",
            "skill_mf_gq", "xuehua", "chdj", "yhly", "yhly_zh", "s_wei",
            "s_du", "s_luan", "qc_hc", "xh_s", "xh_m", "xh_b",
            "sword_light_oblique", "explode1", "explode2", "adcc", "cy",
            "explode3", "npc_talk", "yhly_explode", "simianchuge",
            "sy_goods_hp", "htmd_1", "htmd_2", "htmd_3", "htmd_q",
            "htmd_y"};

    public static final String[] effectAnimations = {"s0_s_sb", "s0_s_th",
            "s1_s_hy", "s6_s_hy", "s6_s_hy_back", "butterfly", "s4_fire",
            "s3_flag", "s3_dayan", "butterfly2", "dayan"};

    /**
     * Static so that the static helpers (addFriend, getMapNames, isPaused3) can send without a
     * GameScreen reference; setNetwork assigns it.
     */
    private static ServerLink network;

    /**
     * setCooldown stores the position of a matching value as the tier: 5 gives tier 0 and 15 gives
     * tier 2, while a value not in this table leaves the tier unchanged.
     */
    public static final int[] levelSteps = {5, 10, 15, 20};

    public static final String[] armImages = {"gn1_3_h", "gn1_3_b", "gn1_3"};
    public static WorldScene menuRoot;

    String[] wealthMenuItems = {"财神"};
    String[] statusMenuItems = {"属性", "装备", "物品", "副将", "技能",
            "坐骑", "称号", "性格", "生平"};
    public static String[] rankMenuItems = {"玩家排行", "军团排行",
            "副将排行", "抗性排行"};
    String[] tradeMenuItems = {"发邮包", "邮箱", "市场", "摊位"};
    public static String[] rankFilters = {"高手", "富豪", "恶人", "赌鬼",
            "美女"};

    public static String[] rankScopes = {"人数", "活力", "声望"};

    String[] rankAreas = {"物", "围", "乱", "封", "风", "火", "雷", "毒"};

    String[] activityMenuItems = {"赤壁大战 [周一/四晚]", "幸运王[周二晚]",
            "斗将 [周三/五晚]", "军团资格赛 [周一~五晚]", "军团决赛 [周六/日晚]",
            "决斗场 [每日中午]", "活动使者"};

    String[] accountMenuItems = {"系统信息", "绑定手机号", "修改密码", "修改账号",
            "解除绑定", "表情浏览"};

    String[] settingsMenuItems = {"重置坐标", "充值", "客服", "游戏设置",
            "更换角色", "检查更新", "退出游戏"};

    public static String[] mainMenuItems = {"快捷操作", "本地寻路", "组队频道",
            "全局地图"};

    /**
     * These equal the list ids 180, 182 and 183 passed to ItemListScreen by the player, legion and
     * resistance rank branches of onItemSelected.
     */
    public static final int menuStateStatus = 180;
    public static final int menuStateGroup = 182;
    public static final int menuStateRank = 183;
    /**
     * Picks the branch of the change-role menu: when true it goes straight back to login and is
     * cleared; when false it logs out to role selection.
     */
    public boolean loggingOut;
    public static String downloadUrl;
    /**
     * When null, the update check reports the client as current; otherwise it shows this version
     * in a type-80 dialog.
     */
    public static String latestVersion;
    /**
     * Player id stored by requestDuel until onInput sends the stake and sets it back to 0.
     */
    private static int cutPendingId;
    /**
     * Last box created by showBoxDialog. Each call replaces this reference, so getDefense removes
     * only the most recently created box from the spawn pool.
     */
    private static Npc boxDialog;
    /**
     * Set by event 10086 together with smsSender; the left key of the type-19 dialog starts the
     * sender once and clears this flag, otherwise that key opens the legion rank list.
     */
    private boolean smsPending;
    private SmsSender smsSender;


    /**
     * actionMap must already exist (initGameData creates it). The key is flagged before the put,
     * because after the put containsKey would always be true.
     */
    public static void putAction(String actionKey, String actionValue) {
        if (actionMap.containsKey(actionKey)) {
            duplicateActions.addElement(actionKey);
        }
        actionMap.put(actionKey, actionValue);
    }

    public static void addRecentMessage(int index, Item itemo) {

        // The caller's index is 1-based: 1 selects recentMessages[0]. An index above 6 is ignored
        // by the bound check below, which tests only the upper end.
        index--;

        if (index > recentMessages.length - 1) {
            return;
        }

        // Dropping the oldest entry before inserting at the front keeps each list at 10 items at
        // most: with 10 items the last one goes and the new one becomes 0.
        if (recentMessages[index].size() > 9) {
            recentMessages[index].removeElementAt(recentMessages[index].size() - 1);
        }
        recentMessages[index].insertElementAt(itemo, 0);

    }

    private static void sendIfAbsent(int index) {
        // Drops the offline cache entry for this id only when no recent message in any of the six
        // lists carries it as its count.
        if (setWealth(index)) {
            offlineCache.remove(String.valueOf(index));
        }
    }

    private static boolean setWealth(int index) {
        // Returns false as soon as any Item in any recent list has getCount() equal to the id, and
        // true otherwise; with all lists empty the result is true.
        for (int i = 0; i < recentMessages.length; i++) {
            for (int t = 0; t < recentMessages[i].size(); t++) {
                if (((Item) recentMessages[i].elementAt(t)).getCount() == index) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 初始化 表情
     */
    private void initEmotes() {
        // Capacity 24 matches the 24 rows of the emotes table; each icon is an 18x18 Sprite.
        emoteIcons = new ArrayMap(24, 4);

        for (int j = 0; j < emotes.length; j++) {
            Sprite i = new Sprite(18, 18);
            i.loadFrames("b/b", "b/" + emotes[j][1], true);
            emoteIcons.put(emotes[j][0], i);
        }
    }

    /**
     * 构造
     *
     * @param screenMgr 界面 列表
     */
    public GameScreen(ScreenManager screenMgr) {

        // Kept static so that the static helpers can push panels and show dialogs; it must be
        // assigned before any of them run.
        screenManager = screenMgr;

        player = ResourceStore.loadConfig();

        screenManager.pushPanel(new LoginScreen(this, true));

        lastTime = 0;

    }

    /**
     * 初始化 游戏 数据
     */
    public void initGameData() {

        // Creates every shared collection and the shared sprites; the static helpers and
        // isUnlocked, which reuses soundPlayer and the two fixed actors, depend on this having run
        // first.
        actionMap = new Hashtable();
        duplicateActions = new Vector();

        deputyList = new ArrayMap(5);
        mounts = new ArrayMap(9);

        pendingMessages = new Hashtable();
        messageCache = new Hashtable();
        chatHistory = new Vector(4, 4);

        caches = new ArrayMap[4];
        caches[0] = new ArrayMap(4, 4);
        caches[1] = new ArrayMap(4, 4);
        caches[2] = new ArrayMap(4, 4);
        caches[3] = new ArrayMap(4, 4);

        offlineCache = new LruCache(20, false);

        actorCache = new ArrayMap(4, 4);

        recentMessages = new Vector[6];
        for (int i = 0; i < 6; i++)
            recentMessages[i] = new Vector(4, 4);

        mailCache = new ArrayMap(4, 4);
        roles = new ArrayMap(4, 4);
        coordinates = new ArrayMap(4, 4);
        messageHistory = new Hashtable();
        recentList = new Vector(4, 4);
        clanList = new ArrayMap(4, 4);
        teamCaches = new ArrayMap[2];
        teamCaches[0] = new ArrayMap(4, 4);
        teamCaches[1] = new ArrayMap(4, 4);
        roleCache = new ArrayMap(4, 4);

        customerService = new Actor();
        customerService.setOwnerId(sceneReqTrade);
        customerService.setName("密探[搜索好友]");
        customerService.setRoleName("9999");
        customerService.setAvatar("52");

        StringBuffer content = new StringBuffer();
        content.append("[i=" + 3 + "]" + customerService.getImagePath() + "[/i]");

        content.append(customerService.getDisplayName());

        // Actor 1002 is put into caches[0] now, before the swap below, so the key stays 1002
        // whatever the field names hold afterwards.
        caches[0].put(String.valueOf(sceneReqTrade),
                customerService);

        gameNotice = new Actor();
        gameNotice.setOwnerId(sceneReqFriend);
        gameNotice.setName("客服妹妹");
        gameNotice.setRoleName("jn0_52_h");
        gameNotice.setAvatar("52");

        StringBuffer gnBuffer = new StringBuffer();
        gnBuffer.append("[i=" + 3 + "]" + gameNotice.getImagePath() + "[/i]");

        gnBuffer.append(gameNotice.getDisplayName());

        caches[0].put(String.valueOf(sceneReqFriend),
                gameNotice);
        // the other screens call the customer service (1001) customerService and the search entry (1002) gameNotice
        Actor searchEntry = customerService;
        // After this swap customerService holds the owner-1001 actor and gameNotice the owner-1002
        // one; isUnlocked relies on that pairing when it puts them back under the same keys.
        customerService = gameNotice;
        gameNotice = searchEntry;

        focusSmall = new Sprite(0, 0);
        focusSmall.loadFrames("m/focus", "m/s_focus", true);

        focusBig = new Sprite(0, 0);
        focusBig.loadFrames("m/focus", "m/b_focus", true);

        // 状态 图标精灵
        stateIcons = new Sprite[5];

        stateIcons[0] = new Sprite(20, 18);
        stateIcons[0].loadFrames("m/state_1", "m/state", true);

        stateIcons[1] = new Sprite(20, 18);
        stateIcons[1].loadFrames("m/state_2", "m/state", true);

        stateIcons[2] = new Sprite(20, 18);
        stateIcons[2].loadFrames("m/state_3", "m/state", true);

        stateIcons[4] = new Sprite(16, 16);
        stateIcons[4].loadFrames("m/jt_att", "m/jt_att", true);

        // topSign
        topSign = new Sprite(15, 15);
        topSign.loadFrames("m/topsign", "m/topsign", true);

        // zIcon
        zIcon = new Sprite(17, 17);
        zIcon.loadFrames("m/z", "m/z", true);

        soundPlayer = new ActionBar(0, false, false);

        // 初始化 表情
        initEmotes();

        // 当前 文字
        String ctext = new StringBuffer().append("[c=00ff00]左键菜单-排行-军团排行，加入军团，争霸天下！[/c]").toString();

        // 构造 公告块文本
        popupTip = new RichTextBlock(Window.getScreenWidth() - 8, ctext, 1, false);

    }

    /**
     * Resets the state that belongs to one scene: team caches, chat queues, spawned NPCs,
     * WorldScene pools and every ResourceLoader cache. Both isUnlocked and isPaused3 start with
     * it. It calls getPath, which clears coordinates, so initGameData must have run first.
     */
    private static void isReady2() {
        EventPage.pendingMessage = null;

        teamCaches = new ArrayMap[2];
        teamCaches[0] = new ArrayMap(4, 4);
        teamCaches[1] = new ArrayMap(4, 4);

        chatHistory = new Vector(4, 4);
        pendingMessages = new Hashtable();
        messageCache = new Hashtable();
        battleDialogs = new ArrayMap(4, 4);

        duplicateActions = new Vector();

        // Clears coordinates and zeroes bonusAttr, so per-scene coordinates never carry over into
        // the next scene.
        getPath();

        WorldScene.notice = null;
        WorldScene.spawnPool = new Vector(4, 4);
        WorldScene.visibleObjects = new Vector(4, 4);
        WorldScene.pendingList = new ArrayMap(4, 4);
        WorldScene.timedObjects = new Vector(4, 4);
        WorldScene.localPlayers = new ArrayMap(4, 4);
        WorldScene.zoom = 1;

        // Loaded sprites and images are released first, and the cache maps are then replaced, so
        // no stale frame survives a relog.
        ResourceLoader.clearSprites();
        ResourceLoader.clearImages();

        ResourceLoader.spriteCache = new ArrayMap();

        ResourceLoader.roleImageCache = new ArrayMap();

        ResourceLoader.actionCache = new Hashtable();

        ResourceLoader.frameCache = new Hashtable();

        ResourceLoader.stanceCache = new Hashtable();

        ResourceLoader.textCache = new Hashtable();
    }

    /**
     * Full reset when leaving the game world for login or role selection. It keeps the two fixed
     * actors and reinserts them into the new caches[0] under 1002 and 1001, since the rest of the
     * code expects them there. soundPlayer must already exist, because it is reset and restarted
     * at the end.
     */
    public static void isUnlocked() {

        isReady2();

        selectedPlayer = null;
        deputyList = new ArrayMap(5);
        mounts = new ArrayMap(9);
        actionMap = new Hashtable();
        friendRequests = null;
        caches = null;
        // The whole array is rebuilt, not only its maps, so references to the old maps stop being
        // updated.
        caches = new ArrayMap[4];

        caches[0] = new ArrayMap(4, 4);
        caches[1] = new ArrayMap(4, 4);
        caches[2] = new ArrayMap(4, 4);
        caches[3] = new ArrayMap(4, 4);

        // 添加 密探
        caches[0].put(String.valueOf(sceneReqTrade), gameNotice);
        // 添加 客服
        caches[0].put(String.valueOf(sceneReqFriend), customerService);

        actorCache = new ArrayMap(4, 4);
        mailCache = new ArrayMap(4, 4);
        roles = new ArrayMap(4, 4);
        coordinates = new ArrayMap(4, 4);

        messageHistory = new Hashtable();
        recentList = new Vector(4, 4);

        fameCache = new ArrayMap(4, 4);
        clanList = new ArrayMap(4, 4);
        roleCache = new ArrayMap(4, 4);
        offlineCache = new LruCache(20, false);

        recentMessages = new Vector[6];
        for (int i = 0; i < 6; i++)
            recentMessages[i] = new Vector(4, 4);


        lastTime = 0;

        nowStep = null;
        guild = null;
        friendIds = null;

        flagOn = false;
        groupState = 0;

        friendGroupList = new Vector(4, 4);

        // 组队 实体列表
        groupCache = new ArrayMap(5, 4);
        // WorldScene.player and map become null below, so code that calls WorldScene.getPlayer()
        // must not run until a new scene is loaded.
        WorldScene.clearTimedBanner();

        WorldScene.battleEvents = new ArrayMap(4, 4);
        WorldScene.player = null;
        WorldScene.map = null;
        WorldScene.pendingMessages = new Vector(4, 4);

        soundPlayer.initStacks();
        soundPlayer.play(0, false, false);

        System.gc();

    }

    /**
     * Rebuilds the scene pools around the local player: reset, load the player and its stance, add
     * the player to spawnPool and localPlayers, then load and add each non-null sub unit. It then
     * asks the server (code 79) about the saved recent contacts.
     */
    public static void isPaused3() {

        isReady2();

        // 加载 玩家
        ResourceLoader.load(WorldScene.getPlayer(), true, 1);

        // 加载 动作 文件, 玩家
        WorldScene.getPlayer().loadStanceSprite(skillEffects[0], true);

        // 添加 生存池, 玩家
        WorldScene.spawnPool.addElement(WorldScene.getPlayer());

        // 添加 本地实体列表, 玩家
        WorldScene.localPlayers.put(String.valueOf(WorldScene
                        .getPlayer().getId()),
                WorldScene.getPlayer());

        // 子 单元 列表
        CharacterRole[] es = WorldScene.getPlayer().getSubUnits();

        for (int i = 0; i < es.length; i++) {

            // 非空
            if (es[i] != null) {

                // A sub unit without frame names is loaded from the unit itself; otherwise its
                // named frames and required paths are loaded explicitly.
                if (es[i].getFrameNames() == null) {
                    // 加载 单元 文件
                    ResourceLoader.load(es[i], true, 1);
                } else {
                    // 加载 单元 文件
                    ResourceLoader.load(es[i].getFrameNames(),
                            es[i].getRequiredPaths(), true, 1);
                }

                WorldScene.spawnPool.addElement(es[i]);

            }

        }

        // With no recent contacts nothing is sent. Otherwise the keys are joined with a trailing
        // comma, so keys "12" and "34" produce "12,34,".
        if (caches[2] == null || caches[2].size() == 0) {

        } else {
            // 最近联系人 ID 列表
            StringBuffer getBr = new StringBuffer();
            for (int i = 0; i < caches[2].size(); i++) {
                getBr.append(caches[2].getKey(i));
                getBr.append(",");
            }

            if (getBr != null && !getBr.toString().equals("")) {
                // 向 服务器 发送 消息
                getNetwork().sendPayload(79, getBr.toString());
            }

            System.gc();
        }

    }

    /**
     * 按 位置 插入 单元
     *
     * @param unit 单元
     * @param id   位置
     */
    public void putUnit(Unit unit, int id) {
        // ArrayMap.insert places the unit at position id and keys it by the string form of
        // getValue().
        mailCache.insert(String.valueOf(unit.getValue()), unit,
                id);
    }

    /**
     * 设置 寄存数据
     */
    public static void setBonusAttr(int sign0, int sign1, int sign2, int sign3) {
        bonusAttr[0] = sign0;
        bonusAttr[1] = sign1;
        bonusAttr[2] = sign2;
        bonusAttr[3] = sign3;
    }

    public static void getPath() {
        // Replaces both the map and the bonus array, so arrays already handed out by setCrit no
        // longer affect later lookups.
        coordinates.clear();
        coordinates = new ArrayMap(4, 4);

        bonusAttr = new int[4];
    }

    /**
     * 获取 坐标 数据
     *
     * @param i id
     */
    public static int[] setCrit(int i) {

        // A stored array is returned as it is, so writes to it change the stored data. A missing
        // id returns a new zero array that is not stored, so writes to that one are lost.
        if (coordinates.containsKey(String.valueOf(i))) {
            return (int[]) coordinates.get(String.valueOf(i));
        } else {
            return new int[4];
        }

    }

    /**
     * 设置 坐标 数据
     *
     * @param id id
     */
    public static void setCoords(int id, int hour, int div2, int slot, int rif4) {
        // Creates and stores the array on first use and then overwrites all four slots in
        // parameter order; for example setCoords(7, a, b, c, d) leaves coordinates["7"] = {a, b,
        // c, d}.
        int[] vals = null;
        if (coordinates.containsKey(String.valueOf(id))) {
            vals = (int[]) coordinates.get(String.valueOf(id));
        } else {
            vals = new int[4];
            coordinates.put(String.valueOf(id), vals);
        }

        vals[0] = hour;
        vals[1] = div2;
        vals[2] = slot;
        vals[3] = rif4;
    }

    /**
     * 设置 好友ID
     */
    public void setFriendIds(int[] friendIds) {
        GameScreen.friendIds = friendIds;
    }

    /**
     * Works out a step value and applies it to the player only when it differs from the current
     * direction. It is read from the roles record keyed "9." plus friendIds[3], so friendIds[3] =
     * 7 looks up "9.7". The value falls back to 1 when the roles map is empty, friendIds is null,
     * slot 3 is 0 or the record is missing. When flag is true the stance sprite is reloaded after
     * a change.
     */
    public static void refreshRoleSlot(boolean flag) {

        int st = 0;
        if (roles != null && roles.size() != 0 && friendIds != null
                && friendIds[3] != 0) {

            int item6 = friendIds[3];

            Unit record4 = (PlayerStats) roles.get(String.valueOf(9)
                    + "."
                    + String
                    .valueOf(item6));

            if (record4 == null) {
                st = 1;
            } else {
                st = record4.getRating();
            }

        } else {
            st = 1;
        }

        if (st != WorldScene.getPlayer().getDirection()) {
            WorldScene.getPlayer().onStep(st);

            // 加载 动作 文件
            if (flag) {
                WorldScene.getPlayer().loadStanceSprite(skillEffects[0],
                        true);
            }

        }

    }

    /**
     * 增加消息
     *
     * @param k     消息列表 键
     * @param value 消息 内容
     */
    public static void saveMessage(String k, String value) {

        // Builds one chat line as "[HH:mm]" plus the player's label in red plus the text, wrapped
        // to screen width minus 4. It is stored at the front of messageHistory[k], and the list is
        // capped at 10 entries the same way as the recent messages.
        Item MenuItem4 = new Item();

        StringBuffer text = new StringBuffer();
        text.append("[");
        text.append(TextHelper.formatNow("HH:mm"));
        text.append("]");

        text.append(new StringBuffer().append("[c=ff0000]" + WorldScene.getPlayer().getLabel() + "：[/c]")
                .toString());

        text.append(value);

        MenuItem4.setDescription(text.toString());
        MenuItem4.setEntry(new RichTextBlock(Window.getScreenWidth() - 4, text
                .toString(), 1, true, false));

        Vector list = (Vector) messageHistory.get(k);
        if (list == null) {
            list = new Vector(4, 4);
        }

        if (list.size() > 9) {
            list.removeElementAt(list.size() - 1);
        }

        list.insertElementAt(MenuItem4, 0);
        messageHistory.put(k, list);

    }

    /**
     * @param serverTime
     */
    public static void updateLastTime(long serverTime) {
        // Older or equal times are ignored, so replies arriving out of order cannot move the value
        // backwards.
        if (serverTime > lastTime) {
            lastTime = serverTime;
        }
    }

    /**
     * 获取 最后 时间
     */
    public static long getTitle() {
        return lastTime;
    }

    /**
     * 信息
     *
     * @param message 消息
     */
    public void showInfo(String message) {
        // Each show* method differs only in the dialog type code (2, 0, 11 here and below), and
        // all three pass this object as the listener, so the result comes back through
        // onDialogResult.
        screenManager.showDialog(new DialogWindow(message,
                2, this));
    }

    /**
     * 温馨提示
     *
     * @param message 消息
     */
    public void showAlert(String message) {
        screenManager.showDialog(new DialogWindow(message,
                0, this));
    }

    /**
     * 公告
     *
     * @param message 消息
     */
    public void showNotice(String message) {
        screenManager.showDialog(new DialogWindow(message,
                11, this));
    }

    /**
     * 设置 服务器 通信
     *
     * @param channel 游戏网络通信
     */
    public void setNetwork(ServerLink channel) {
        // Status comes from the saved config only when one was loaded; with a null player the link
        // keeps its default status.
        network = channel;

        if (player != null) {
            // 游戏网络通信, 设置状态
            network.setStatus(GameScreen.player.isEnabled());
        }

    }

    /**
     * 获取 服务器 通信
     *
     * @return
     */
    public static ServerLink getNetwork() {
        return network;
    }

    /**
     * 获取 界面 列表
     *
     * @return
     */
    public ScreenManager getItemList() {
        return screenManager;
    }

    /**
     * 关系 称谓
     *
     * @param state   关系 标记
     * @param level   性别
     * @param sex     只取 第一个 称谓
     * @param control 是否 显示 仇人
     */
    public static String describeRelation(int state, int level,
                                          boolean sex, boolean control) {

        // Builds relation labels joined by "." from state flags. Each test requires every bit of a
        // decimal constant to be set, for example 0x3e8 = 1000. When sex is true only master,
        // apprentice or friend can match, and the first match is returned without a dot. Example:
        // state 1000, level 1, sex and control false gives the sibling label only, because 1000 &
        // 100 is 96 and 1000 & 10 is 8.
        StringBuffer perfix = new StringBuffer();
        if (control && !sex
                && (state & 0x186a0) == 100000) {

            // 仇人
            perfix.append("[c=ff0000]仇人[/c]");
            perfix.append(".");
        }

        // The spouse label depends on level 0 or 1; with any other level this branch adds nothing,
        // not even the dot.
        if (!sex && (state & 0x2710) == 10000) {

            if (level == 0) {
                perfix.append("娘子.");

            } else if (level == 1) {
                perfix.append("夫君.");

            }

        }

        if (!sex && (state & 0x3e8) == 1000) {

            if (level == 0) {
                perfix.append("姐妹");

            } else if (level == 1) {
                perfix.append("兄弟");

            }

            if (sex) {
                return perfix.toString();
            }

            perfix.append(".");
        }

        if ((state & 0x64) == 100) {
            perfix.append("师傅");

            if (sex) {
                return perfix.toString();
            }

            perfix.append(".");
        }

        if ((state & 0xa) == 10) {

            perfix.append("徒弟");

            if (sex) {
                return perfix.toString();
            }

            perfix.append(".");
        }

        if (sex && (state & 1) == 1) {
            perfix.append("好友");

            if (sex) {
                return perfix.toString();
            }

            perfix.append(".");
        }

        // Every label added when sex is false ends with ".", so dropping the last character
        // removes exactly one trailing separator; an empty result is left as it is.
        String t4 = perfix.toString();

        // 去掉 末尾 的分隔符
        if (t4 != null && !t4.equals("")) {
            t4 = t4.substring(0, t4.length() - 1);
        }

        return t4;

    }

    /**
     * Scans caches[0] and then caches[1] for any actor with the master bits (0x64) set; caches[1]
     * must be non-null whenever caches[0] has entries.
     */
    public static boolean hasMaster() {

        if (caches[0] == null || caches[0].size() == 0) {
            return false;
        }

        for (int i = 0; i < caches[0].size() + caches[1].size(); i++) {
            // Walks both maps with one index: with sizes 2 and 3, i = 0..1 reads caches[0] and i =
            // 4 reads caches[1].getValue(2).
            Actor record0 = (Actor) (i < caches[0].size() ? caches[0].getValue(i) : caches[1].getValue(i - caches[0].size()));
            if ((record0.getState() & 0x64) == 100) {
                return true;
            }

        }

        return false;

    }

    /**
     * 构造 主 菜单
     */
    public Window checkUnlock() {

        // Builds the main menu scene with two portals, the full menu and the quick menu, and
        // stores it in menuRoot, which event 2008 later uses as the parent of MessageScreen.
        WorldScene dcpage = new WorldScene();

        Menu[] menus = new Menu[2];

        menus[0] = new Menu(this);
        menus[0].addItem(new ChoiceItem("状态", statusMenuItems,
                false));
        menus[0].addItem(new TextItem("军团"));
        menus[0].addItem(new TextItem("好友"));
        menus[0].addItem(new TextItem("任务"));
        menus[0].addItem(new ChoiceItem("交易", tradeMenuItems,
                false));
        menus[0].addItem(new ChoiceItem("排行", rankMenuItems,
                false));
        menus[0].addItem(new ChoiceItem("活动", activityMenuItems,
                false));
        // The wealth entry is added as a plain item, so selecting it reports its own caption,
        // which onItemSelected compares with wealthMenuItems[0].
        menus[0].addItems(wealthMenuItems);
        menus[0].addItem(new ChoiceItem("指南", accountMenuItems,
                false));
        menus[0].addItem(new ChoiceItem("系统", settingsMenuItems,
                false));

        menus[1] = new Menu(this);
        menus[1].addItems(mainMenuItems);

        menus[1].layoutCentered();

        dcpage.setPortals(menus);

        menuRoot = dcpage;

        return menuRoot;

    }

    /**
     * 动作 处理
     */
    public void onAction(int actionId, int target) {

    }

    /**
     * 菜单 选择
     *
     * @param captoin 选择结果
     */
    public void onItemSelected(String captoin) {

        // 如果 点击 状态-属性
        if (captoin.equals(statusMenuItems[0])) {

            // Captions are matched by string against the same arrays that built the menus, so
            // changing a caption there also changes the branch it reaches; the group captions are
            // compared as literals.
            AttributePage attributePage = new AttributePage(screenManager.peekPanel(), 0);
            screenManager.pushPanel(attributePage);

        }

        // 如果 点击 状态-物品
        else if (captoin.equals(statusMenuItems[2])) {

            InventoryScreen inventoryPage = new InventoryScreen(screenManager
                    .peekPanel());
            screenManager.pushPanel(inventoryPage);

        }

        // 如果 点击 状态-装备
        else if (captoin.equals(statusMenuItems[1])) {

            EquipPanel equipmentPage = new EquipPanel(
                    screenManager.peekPanel());
            screenManager.pushPanel(equipmentPage);

        }

        // 如果 点击 状态-副将
        else if (captoin.equals(statusMenuItems[3])) {

            // The deputy screen opens only when there is at least one deputy; otherwise a type-11
            // notice is shown and nothing is pushed.
            if (deputyList == null || deputyList.size() == 0) {
                screenManager.showDialog(new DialogWindow("我还没有任何副将",
                        11, this));
                return;
            }

            DeputyPanel deputyPage = new DeputyPanel(
                    screenManager.peekPanel());
            screenManager.pushPanel(deputyPage);

        }

        // 如果 点击 状态-技能
        else if (captoin.equals(statusMenuItems[4])) {

            if (WorldScene.getPlayer().getSprites() != null
                    && WorldScene.getPlayer().getSprites().length != 0) {
                SkillPanel skillpage = new SkillPanel(screenManager.peekPanel(),
                        WorldScene.getPlayer().getSprites(),
                        WorldScene.getPlayer().getLevel(),
                        WorldScene.getPlayer().getLuck(), true);
                screenManager.pushPanel(skillpage);
            } else {
                screenManager.showDialog(new DialogWindow("我还没有学任何技能",
                        11, this));
            }

        }

        // 如果 点击 系统-充值
        else if (captoin.equals(settingsMenuItems[1])) {

            // A player whose index is below 2 first gets a notice from the string table, but the
            // recharge page is pushed in both cases.
            if (WorldScene.getPlayer().getIndex() < 2) {
                screenManager
                        .showDialog(new DialogWindow(
                                ResourceLoader.getString("firstPay"),
                                11, this));
            }

            RechargeScreen rechargePage = new RechargeScreen(screenManager
                    .peekPanel());
            screenManager.pushPanel(rechargePage);

        }

        // 如果 点击 交易-发邮包
        else if (captoin.equals(tradeMenuItems[0])) {

            MailCompose mailpage = new MailCompose(
                    screenManager.peekPanel());
            screenManager.pushPanel(mailpage);

        }

        // 如果 点击 交易-邮箱
        else if (captoin.equals(tradeMenuItems[1])) {

            ItemListScreen page5 = new ItemListScreen(
                    screenManager.peekPanel(), null, "邮件列表", new String[]{
                    "收件箱", "发件箱"}, 0, 812,
                    true);
            screenManager.pushPanel(page5);

        }

        // 如果 点击 交易-市场
        else if (captoin.equals(tradeMenuItems[2])) {

            ItemListScreen page7 = new ItemListScreen(
                    screenManager.peekPanel(), null, "跳蚤市场",
                    new String[]{"摊位", "药品", "书籍", "宝石", "副将"}, 0, 890,
                    true);
            screenManager.pushPanel(page7);

        }

        // 如果 点击 交易-摊位
        else if (captoin.equals(tradeMenuItems[3])) {

            // The index check runs before the level check, so a low-index player under level 20
            // sees only the index message. On success the form is pushed, a type-1 waiting dialog
            // is shown, and code 875 asks the server for the stall data.
            if (WorldScene.getPlayer().getIndex() < 2) {
                screenManager
                        .showDialog(new DialogWindow(
                                "您未使用充值卡进行充值，无法使用摊位出售物品。",
                                11, this));
                return;
            } else if (WorldScene.getPlayer().getLevel() < 20) {
                screenManager.showDialog(new DialogWindow("您未满20级，无法使用摊位功能！",
                        11, this));
                return;
            }

            StallForm tableForm = new StallForm(
                    screenManager.peekPanel(), true);
            screenManager.pushPanel(tableForm);

            screenManager.showDialog(new DialogWindow("获取我的摊位信息中",
                    1, this));
            // 向 服务器 发送 消息, 获取 摊位信息
            getNetwork().send(875, "0");

        }

        // 如果 点击 指南-系统信息
        else if (captoin.equals(accountMenuItems[0])) {

            ChatScreen chatPage = new ChatScreen(screenManager
                    .peekPanel());
            screenManager.pushPanel(chatPage);

        }

        // 如果 点击 指南-绑定手机号
        else if (captoin.equals(accountMenuItems[1])) {

            InputForm MessageForm5 = new InputForm(
                    screenManager.peekPanel(), 2050, 3,
                    "请输入您当前的帐号密码，获取[c=00ff00]绑定手机号[/c]所需的指令");
            screenManager.pushPanel(MessageForm5);

        }

        // 如果 点击 指南-修改密码
        else if (captoin.equals(accountMenuItems[2])) {

            // The config is saved before the form opens, so the stored account data is current
            // when the server answers.
            ResourceStore.saveConfig(GameScreen.player);

            InputForm MessageForm3 = new InputForm(
                    screenManager.peekPanel(), 2051, 1,
                    new StringBuffer().append(" [c=ffff00]修改密码成功后请退出游戏重新登陆![/c]")
                            .append(TextHelper.lineBreak)
                            .append("输入您当前的帐号密码，及[c=00ff00]新密码[/c]").toString());
            screenManager.pushPanel(MessageForm3);

        }

        // 如果 点击 指南-修改账号
        else if (captoin.equals(accountMenuItems[3])) {

            ResourceStore.saveConfig(GameScreen.player);

            InputForm MessageForm4 = new InputForm(
                    screenManager.peekPanel(), 2052, 2,
                    new StringBuffer().append(" [c=ffff00]修改帐号成功后请退出游戏重新登陆![/c]")
                            .append(TextHelper.lineBreak)
                            .append("输入您当前的帐号密码，及[c=00ff00]新帐号[/c]").toString());
            screenManager.pushPanel(MessageForm4);

        }

        // 如果 点击 指南-解除绑定
        else if (captoin.equals(accountMenuItems[4])) {

            InputForm MessageForm2 = new InputForm(
                    screenManager.peekPanel(), 2055, 3,
                    "请输入您当前的帐号密码，获取[c=ff0000]解除绑定手机号[/c]所需的指令");
            screenManager.pushPanel(MessageForm2);

        }

        // 如果 点击 指南-表情浏览
        else if (captoin.equals(accountMenuItems[5])) {

            ItemGridScreen emotePage = new ItemGridScreen(
                    screenManager.peekPanel());
            screenManager.pushPanel(emotePage);

        }

        // 如果 点击 军团
        else if (captoin.equals("军团")) {

            // Dialog type 19 comes back through onDialogResult; with no SMS pending its left key
            // opens the legion rank list.
            if (guild == null) {
                // 显示 温馨提示
                screenManager.showDialog(new DialogWindow(
                        "你还没有加入军团,是否查看军团榜？",
                        19, this));
                return;
            }

            LegionScreen legionPage = new LegionScreen(
                    screenManager.peekPanel(), guild, true);
            screenManager.pushPanel(legionPage);

        }

        // 如果 点击 好友
        else if (captoin.equals("好友")) {

            SocialScreen socialPage = new SocialScreen(
                    screenManager.peekPanel(), 0);
            screenManager.pushPanel(socialPage);

        }

        // 如果 点击 系统-客服
        else if (captoin.equals(settingsMenuItems[2])) {

            ChatScreen chatPage = new ChatScreen(
                    screenManager.peekPanel(), customerService, false);
            GameScreen.screenManager.pushPanel(chatPage);

        }

        // 如果 点击 任务
        else if (captoin.equals("任务")) {

            Vector taskList = null;
            // Copies the values in map order, so the list shows the order kept by
            // addFriendRequest; an empty or null map gives an empty list.
            if (friendRequests == null || friendRequests.size() == 0) {
                taskList = new Vector();
            } else {

                taskList = new Vector(friendRequests.size());
                for (int i = 0; i < friendRequests.size(); i++) {
                    taskList.addElement(friendRequests
                            .getValue(i));
                }

            }

            // The key hint line is shown only below level 11; at 11 and above null is passed.
            RecordListScreen page3 = new RecordListScreen(
                    screenManager.peekPanel(), "[k]9[/k]", "任务列表",
                    -1, taskList,
                    WorldScene.getPlayer().getLevel() < 11 ? " [c=fffccf]按[/c] [c=fff9a1]中间键[/c] [c=fffccf]寻路[/c]"
                            : null, null);

            screenManager.pushPanel(page3);

        }

        // 如果 点击 排行-玩家排行
        else if (captoin.equals(rankMenuItems[0])) {

            String[] menu1Items = null;
            // On maps whose level index is 5 the fifth action is left out of the row menu; the
            // resistance ranking below repeats the same rule.
            if (WorldScene.map.getLevelIndex() == 5) {
                menu1Items = new String[]{"查看资料", "私聊",
                        "发邮包", "加为好友"};
            } else {
                menu1Items = new String[]{"查看资料", "私聊",
                        "发邮包", "加为好友", "切磋"};
            }

            ListScreen Menu1Page = new ItemListScreen(
                    screenManager.peekPanel(), "[k]1[/k][k]5[/k]",
                    rankMenuItems[0], rankFilters, 0,
                    180, true);
            Menu1Page.showMenu(menu1Items);
            screenManager.pushPanel(Menu1Page);

        }

        // 如果 点击 排行-军团排行
        else if (captoin.equals(rankMenuItems[1])) {

            ListScreen rankPage = new ItemListScreen(
                    screenManager.peekPanel(), "[k]1[/k][k]5[/k]",
                    rankMenuItems[1], rankScopes, 0,
                    182, true);
            rankPage.showMenu(new String[]{"加入", "军团资料",
                    "军团历史"});
            screenManager.pushPanel(rankPage);

        }

        // 如果 点击 排行-副将排行
        else if (captoin.equals(rankMenuItems[2])) {

            ListScreen rankPage = new RecordListScreen(
                    screenManager.peekPanel(), "[k]1[/k][k]5[/k]",
                    rankMenuItems[2], 181, null, true);
            rankPage.showMenu(new String[]{"副将信息", "主公信息"});
            screenManager.pushPanel(rankPage);

        }

        // 如果 点击 排行-抗性排行
        else if (captoin.equals(rankMenuItems[3])) {

            String[] menu1Items = null;
            if (WorldScene.map.getLevelIndex() == 5) {
                menu1Items = new String[]{"查看资料", "私聊",
                        "发邮包", "加为好友"};
            } else {
                menu1Items = new String[]{"查看资料", "私聊",
                        "发邮包", "加为好友", "切磋"};
            }

            ListScreen rankPage = new ItemListScreen(
                    screenManager.peekPanel(), "[k]1[/k][k]5[/k]",
                    rankMenuItems[3], rankAreas, 0,
                    183, true);
            rankPage.showMenu(menu1Items);
            screenManager.pushPanel(rankPage);

        }

        // 如果 点击 财神
        else if (captoin.equals(wealthMenuItems[0])) {

            // Summons the NPC with id 43 next to the player, or moves it there if it was summoned
            // before.
            setPower(43);

        }

        // 如果 点击 状态-坐骑
        else if (captoin.equals(statusMenuItems[5])) {

            if (mounts.size() == 0) {
                screenManager
                        .showDialog(new DialogWindow("您还没有坐骑",
                                11, this));
                return;
            }

            HorseTrainScreen horsePage = new HorseTrainScreen(screenManager
                    .peekPanel());
            screenManager.pushPanel(horsePage);

        }

        // 如果 点击 状态-称号
        else if (captoin.equals(statusMenuItems[6])) {

            RecordListScreen page1TheRecordPage = new RecordListScreen(
                    screenManager.peekPanel(), null, "我的称号", 0,
                    WorldScene.getPlayer().getChildren(), null, null);
            screenManager.pushPanel(page1TheRecordPage);

        }

        // 如果 点击 状态-性格
        else if (captoin.equals(statusMenuItems[7])) {

            ListScreen characterPage = new RecordListScreen(
                    screenManager.peekPanel(), null, "我的性格", 83,
                    String.valueOf(WorldScene.refreshLevel()),
                    false);
            characterPage.showMenu(new String[]{"新建[10金砖]", "赞同",
                    "票数详情", "删除[10金砖]"});
            screenManager.pushPanel(characterPage);

        }

        // 如果 点击 状态-生平
        else if (captoin.equals(statusMenuItems[8])) {

            MessageScreen lifePage = new MessageScreen(
                    screenManager.peekPanel(), "我的生平", 87,
                    String.valueOf(WorldScene.refreshLevel()),
                    true);
            screenManager.pushPanel(lifePage);
        }

        // 如果 点击 系统-重置坐标
        else if (captoin.equals(settingsMenuItems[0])) {

            // Reset is blocked on map ids 27, 29, 37, 38, 25, 73, 74 and 75, the same list the
            // global-map branch checks, so the two lists must change together.
            if (WorldScene.map.getId() == 27 || WorldScene.map.getId() == 29
                    || WorldScene.map.getId() == 37
                    || WorldScene.map.getId() == 38
                    || WorldScene.map.getId() == 25
                    || WorldScene.map.getId() == 73
                    || WorldScene.map.getId() == 74
                    || WorldScene.map.getId() == 75) {
                screenManager.showDialog(new DialogWindow("无法在活动场景使用重置坐标功能",
                        11, this));
                return;
            }

            // After the path is cleared the player is placed on the map's spawn point and the
            // camera is centered on that point.
            WorldScene.resetPath();

            WorldScene.getPlayer().setPosition(WorldScene.map.getSpawnX(),
                    WorldScene.map.getSpawnY());

            WorldScene.centerCamera(WorldScene.map.getSpawnX(),
                    WorldScene.map.getSpawnY());

        }

        // 如果 点击 系统-游戏设置
        else if (captoin.equals(settingsMenuItems[3])) {

            GameSettingsForm settingsForm = new GameSettingsForm(
                    screenManager.peekPanel());
            screenManager.pushPanel(settingsForm);

        }

        // 如果 点击 系统-更换角色
        else if (captoin.equals(settingsMenuItems[4])) {

            WorldScene.resetPath();

            // Both branches reconnect to the login service and call isUnlocked. The logging-out
            // branch pushes the login page; the other disconnects and sends code 3, which carries
            // login data from the config and client details.
            if (this.loggingOut) {
                // 登陆页面
                LoginScreen loginPage = new LoginScreen(this, false);
                screenManager.pushPanel(loginPage);

                // 游戏 服务
                ServerLink.connect("login.studio.example", "/game_portal/service?v=st");

                isUnlocked();

                // 关闭 对话框
                screenManager.closeDialog();

                this.loggingOut = false;
            } else {

                // 显示 对话框
                screenManager.showDialog(new DialogWindow("退出中请稍候",
                        1, this));

                // 登陆页面
                LoginScreen loginPage = new LoginScreen(this, false);

                RoleSelectScreen ChoosePlayerPage = new RoleSelectScreen(
                        loginPage, null, this, false);
                screenManager.pushPanel(ChoosePlayerPage);

                // 游戏 服务
                ServerLink.connect("login.studio.example", "/game_portal/service?v=st");

                // The same link object is used after disconnect to send code 3 with the fields
                // joined by `B1!: config title, description, channel id, client version, base URL,
                // screen size and a literal 2.
                getNetwork().disconnect();

                ServerLink ServerConn = getNetwork();

                StringBuffer rifStr = new StringBuffer();
                rifStr.append(player.getTitle()).append("`B1!");
                rifStr.append(player.getDescription()).append("`B1!");
                rifStr.append(ResourceLoader.getInstance()
                        .getChannelId())
                        .append("`B1!");
                rifStr.append(MainMidlet.version)
                        .append("`B1!");
                rifStr.append(MainMidlet.baseUrl)
                        .append("`B1!");
                rifStr.append(Window.getScreenSize())
                        .append("`B1!");
                rifStr.append(2);

                // 向 服务器 发送 消息
                ServerConn.send(3, rifStr.toString());

                isUnlocked();
            }

        } else if (captoin.equals(settingsMenuItems[5])) {
            StringBuffer text = new StringBuffer();

            // A null latestVersion means no newer version is known and a type-11 dialog is shown;
            // otherwise a type-80 dialog shows the new version.
            if (latestVersion == null) {
                text.append(" [c=ffff00]乱舞三国OL (");
                text.append(MainMidlet.version);
                text.append(")[/c]");
                text.append(TextHelper.lineBreak);
                text.append(" [c=dbd800]您的客户端为最新版本，不需要更新[/c]");
                text.append(TextHelper.lineBreak);
                text.append(TextHelper.lineBreak);
                text.append("  星河工作室");
                text.append(TextHelper.lineBreak);
                text.append("  (wap.studio.example)");

                screenManager.showDialog(new DialogWindow(text
                        .toString(), 11, this));

            } else {
                text.append(" [c=dbd800]乱舞三国OL (");
                text.append(MainMidlet.version);
                text.append(")[/c]");
                text.append(TextHelper.lineBreak);
                text.append(" [c=ffff00]当前最新版本:");
                text.append(latestVersion);
                text.append("[/c]");
                text.append(TextHelper.lineBreak);
                text.append(" [c=ffff00]立即点击左键更新！[/c]");
                text.append(TextHelper.lineBreak);
                text.append("  星河工作室");
                text.append(TextHelper.lineBreak);
                text.append("  (wap.studio.example)");
                showMessage(text.toString(), 80);
            }

        }

        // 如果 点击 系统-退出游戏
        else if (captoin.equals(settingsMenuItems[6])) {
            // 显示 对话框, 显示 温馨提示
            screenManager.showDialog(new DialogWindow("是否需要退出游戏?",
                    9, this));

        }

        // 如果 点击 本地寻路
        else if (captoin.equals(mainMenuItems[1])) {

            LocalRouteScreen localRoutePage2 = new LocalRouteScreen(screenManager
                    .peekPanel());
            screenManager.pushPanel(localRoutePage2);

        }

        // 如果 点击 快捷操作
        else if (captoin.equals(mainMenuItems[0])) {

            MainMenuScreen Menu6Page = new MainMenuScreen(screenManager
                    .peekPanel());
            screenManager.pushPanel(Menu6Page);

        }

        // 如果 点击 组队频道
        else if (captoin.equals(mainMenuItems[2])) {

            // groupState 1 opens the team details from groupCache at once; otherwise the team list
            // is pushed with a waiting title and filled by the server.
            if (groupState == 1) {

                TeamDetailScreen teamDetailPage = new TeamDetailScreen(
                        screenManager.peekPanel(), groupCache,
                        true, null);
                screenManager.pushPanel(teamDetailPage);

            } else {

                RecordListScreen pageGroup = new RecordListScreen(
                        screenManager.peekPanel(), null, "组队频道", 6013,
                        null, false);
                pageGroup.setTitle2("获取队伍列表中，请稍候");
                screenManager.pushPanel(pageGroup);

            }

        }

        // 如果 点击 全局地图
        else if (captoin.equals(mainMenuItems[3])) {
            // Map 16 has its own message and is checked before the list of blocked activity maps.
            if (WorldScene.map.getId() == 16) {
                // 显示 对话框, 显示 温馨提示
                screenManager.showDialog(new DialogWindow("无法在阴阳道查看全局地图",
                        11, this));
                return;
            } else if (WorldScene.map.getId() == 27
                    || WorldScene.map.getId() == 29
                    || WorldScene.map.getId() == 37
                    || WorldScene.map.getId() == 38
                    || WorldScene.map.getId() == 25
                    || WorldScene.map.getId() == 73
                    || WorldScene.map.getId() == 74
                    || WorldScene.map.getId() == 75) {
                // 显示 对话框, 显示 温馨提示
                screenManager.showDialog(new DialogWindow("无法在活动场景查看全局地图",
                        11, this));
                return;
            }

            MapScreen globalmapPage = new MapScreen(
                    screenManager.peekPanel(), WorldScene.map.getId());
            screenManager.pushPanel(globalmapPage);

        }

        // 如果 点击 活动-赤壁大战
        else if (captoin.equals(activityMenuItems[0])) {

            // On level-5 maps a summon is refused unless the player stands on that activity's own
            // map, which gets the alternate id. For example, choosing duel on map 29 calls
            // setPower(41).
            if (WorldScene.map.getLevelIndex() == 5
                    && WorldScene.map.getId() != 25) {
                screenManager.showDialog(new DialogWindow("在此场景无法召唤",
                        11, this));
            } else if (WorldScene.map.getId() == 25) {
                setPower(211);
            } else {
                setPower(210);
            }

        }

        // 如果 点击 活动-幸运王
        else if (captoin.equals(activityMenuItems[1])) {

            if (WorldScene.map.getLevelIndex() == 5) {
                screenManager.showDialog(new DialogWindow("在此场景无法召唤",
                        11, this));
            } else {
                setPower(215);
            }

        }

        // 如果 点击 活动-斗将
        else if (captoin.equals(activityMenuItems[2])) {

            if (WorldScene.map.getLevelIndex() == 5
                    && WorldScene.map.getId() != 29) {
                screenManager.showDialog(new DialogWindow("在此场景无法召唤",
                        11, this));
            } else if (WorldScene.map.getId() == 29) {
                setPower(41);
            } else {
                setPower(40);
            }

        }

        // 如果 点击 活动-军团资格赛
        else if (captoin.equals(activityMenuItems[3])) {

            if (WorldScene.map.getLevelIndex() == 5
                    && WorldScene.map.getId() != 37) {
                screenManager.showDialog(new DialogWindow("在此场景无法召唤",
                        11, this));
            } else if (WorldScene.map.getId() == 37) {
                setPower(46);
            } else {
                setPower(45);
            }

        }

        // 如果 点击 活动-军团决赛
        else if (captoin.equals(activityMenuItems[4])) {

            if (WorldScene.map.getLevelIndex() == 5
                    && WorldScene.map.getId() != 38) {
                screenManager.showDialog(new DialogWindow("在此场景无法召唤",
                        11, this));
            } else if (WorldScene.map.getId() == 38) {
                setPower(48);
            } else {
                setPower(47);
            }

        }

        // 如果 点击 活动-决斗场
        else if (captoin.equals(activityMenuItems[5])) {

            if (WorldScene.map.getLevelIndex() == 5
                    && WorldScene.map.getId() != 73) {
                screenManager.showDialog(new DialogWindow("在此场景无法召唤",
                        11, this));
            } else if (WorldScene.map.getId() == 73) {
                setPower(214);
            } else {
                setPower(213);
            }

        }

        // 如果 点击 活动-活动使者
        else if (captoin.equals(activityMenuItems[6])) {

            if (WorldScene.map.getLevelIndex() == 5) {
                screenManager.showDialog(new DialogWindow("在此场景无法召唤",
                        11, this));
            } else {
                setPower(58);
            }

        }

    }

    /**
     * 召唤 活动 NPC, 放在 玩家 身旁
     *
     * @param id  活动 NPC ID
     * @return
     */
    public static Npc setPower(int id) {
        // Swaps in the alternate id when called on that activity's own map, so setPower(45) on map
        // 37 spawns id 46; this also covers callers that pass the base id.
        if (WorldScene.map.getId() == 29 && id == 40) {
            id = 41;
        } else if (WorldScene.map.getId() == 37 && id == 45) {
            id = 46;
        } else if (WorldScene.map.getId() == 38 && id == 47) {
            id = 48;
        } else if (WorldScene.map.getId() == 25 && id == 210) {
            id = 211;
        } else if (WorldScene.map.getId() == 73 && id == 213) {
            id = 214;
        }

        // Only NPCs spawned earlier are reused; a null map is created here, so the first summon
        // after a reset always builds a new NPC.
        if (battleDialogs != null) {

            Npc dialog = (Npc) battleDialogs
                    .get(String.valueOf(id));

            // 已 召唤过, 只 移动 位置
            if (dialog != null) {

                dialog.loadAppear();

                // The reused NPC moves to the same offset it was created with: id 58 with the
                // player at (100, 200) moves to (80, 180). An id without a case keeps its old
                // position.
                switch (id) {
                    case 58:
                        dialog.setPosition(WorldScene.getPlayer().getX() - 20,
                                WorldScene.getPlayer().getY() - 20);
                        break;
                    case 40:
                    case 41:
                        dialog.setPosition(WorldScene.getPlayer().getX() + 20,
                                WorldScene.getPlayer().getY() + 20);
                        break;
                    case 45:
                    case 46:
                        dialog.setPosition(WorldScene.getPlayer().getX() - 20,
                                WorldScene.getPlayer().getY() + 20);
                        break;
                    case 47:
                    case 48:
                        dialog.setPosition(WorldScene.getPlayer().getX() - 20,
                                WorldScene.getPlayer().getY());
                        break;
                    case 213:
                    case 214:
                        dialog.setPosition(WorldScene.getPlayer().getX() - 20,
                                WorldScene.getPlayer().getY() - 10);
                        break;
                    case 210:
                    case 211:
                        dialog.setPosition(WorldScene.getPlayer().getX() + 20,
                                WorldScene.getPlayer().getY() - 20);
                        break;
                    case 43:
                        dialog.setPosition(WorldScene.getPlayer().getX() + 20,
                                WorldScene.getPlayer().getY());
                        break;
                    case 215:
                        dialog.setPosition(WorldScene.getPlayer().getX(),
                                WorldScene.getPlayer().getY() + 10);
                        break;
                }

                return dialog;
            }
        } else {
            battleDialogs = new ArrayMap(4, 4);
        }

        // Ids without a case below get this bare 21x38 NPC back, which is neither added to the
        // spawn pool nor cached.
        Npc result = new Npc(21, 38);

        String[] parts;

        switch (id) {
            case 40:
            case 41:
                result.setId(id);
                result.setLabel("斗将台");
                result.setPosition(WorldScene.getPlayer().getX() + 20,
                        WorldScene.getPlayer().getY() + 20);
                result.setImageName("gn_40");
                // The part list is split on "|" and loaded together with the NPC's required paths
                // before setRoleParts and loadRoleFiles, so the files exist when the parts are
                // used.
                parts = TextHelper.splitString("gn1_40_h|gn1_40_b|gn1_40|", "|");
                ResourceLoader.load(parts, result.getRequiredPaths(),
                        true, 2);
                result.setRoleParts(parts);
                result.loadRoleFiles();
                result.loadAppear();
                WorldScene.spawnPool.addElement(result);
                battleDialogs.put(String.valueOf(id), result);
                break;
            case 43:
                result.setId(id);
                result.setLabel("财神爷");
                result.setPosition(WorldScene.getPlayer().getX() + 20,
                        WorldScene.getPlayer().getY());
                result.setImageName("gn_43");
                parts = TextHelper.splitString("gn1_43_h|gn1_43_b|gn1_43|", "|");
                ResourceLoader.load(parts, result.getRequiredPaths(),
                        true, 2);
                result.setRoleParts(parts);
                // Every case except 40/41 sets mirror mode 2 after the parts are assigned.
                result.setMirror(2);
                result.loadRoleFiles();
                result.loadAppear();
                WorldScene.spawnPool.addElement(result);
                battleDialogs.put(String.valueOf(43), result);
                break;
            case 45:
            case 46:
                result.setId(id);
                result.setLabel("军团资格战");
                result.setPosition(WorldScene.getPlayer().getX() - 20,
                        WorldScene.getPlayer().getY() + 20);
                result.setImageName("gn_45");
                parts = TextHelper.splitString("gn1_45_h|gn1_45_b|gn1_17|", "|");
                ResourceLoader.load(parts, result.getRequiredPaths(),
                        true, 2);
                result.setRoleParts(parts);
                result.setMirror(2);
                result.loadRoleFiles();
                result.loadAppear();
                WorldScene.spawnPool.addElement(result);
                battleDialogs.put(String.valueOf(id), result);
                break;
            case 47:
            case 48:
                result.setId(id);
                result.setLabel("军团决战");
                result.setPosition(WorldScene.getPlayer().getX() - 20,
                        WorldScene.getPlayer().getY());
                // Ids 47 and 48 reuse the image and part files of 45; only the label and the
                // offset differ.
                result.setImageName("gn_45");
                parts = TextHelper.splitString("gn1_45_h|gn1_45_b|gn1_17|", "|");
                ResourceLoader.load(parts, result.getRequiredPaths(),
                        true, 2);
                result.setRoleParts(parts);
                result.setMirror(2);
                result.loadRoleFiles();
                result.loadAppear();
                WorldScene.spawnPool.addElement(result);
                battleDialogs.put(String.valueOf(id), result);
                break;
            case 58:
                result.setId(id);
                result.setLabel("活动使者");
                result.setPosition(WorldScene.getPlayer().getX() - 20,
                        WorldScene.getPlayer().getY() - 20);
                result.setImageName("gn_58");
                parts = TextHelper.splitString("gn0_58_h|gn0_58_b|gn0_58|", "|");
                ResourceLoader.load(parts, result.getRequiredPaths(),
                        true, 2);
                result.setRoleParts(parts);
                result.setMirror(2);
                result.loadRoleFiles();
                result.loadAppear();
                WorldScene.spawnPool.addElement(result);
                battleDialogs.put(String.valueOf(58), result);
                break;
            case 210:
            case 211:
                result.setId(id);
                result.setLabel("赤壁大战");
                result.setPosition(WorldScene.getPlayer().getX() + 20,
                        WorldScene.getPlayer().getY() - 20);
                result.setImageName("gn_210");
                parts = TextHelper.splitString("gn1_210_h|gn1_210_b|gn1_210|gn1_210_arm|", "|");
                ResourceLoader.load(parts, result.getRequiredPaths(),
                        true, 2);
                result.setRoleParts(parts);
                result.setMirror(2);
                result.loadRoleFiles();
                result.loadAppear();
                WorldScene.spawnPool.addElement(result);
                battleDialogs.put(String.valueOf(id), result);
                break;
            case 213:
            case 214:
                result.setId(id);
                result.setLabel("决斗场");
                result.setPosition(WorldScene.getPlayer().getX() - 20,
                        WorldScene.getPlayer().getY() - 10);
                result.setImageName("gn_212");
                parts = TextHelper.splitString("gn1_212_h|gn1_212_b|gn1_212|gn1_212_arm|", "|");
                ResourceLoader.load(parts, result.getRequiredPaths(),
                        true, 2);
                result.setRoleParts(parts);
                result.setMirror(2);
                result.loadRoleFiles();
                result.loadAppear();
                WorldScene.spawnPool.addElement(result);
                battleDialogs.put(String.valueOf(id), result);
                break;
            case 215:
                result.setId(id);
                result.setLabel("幸运王");
                result.setPosition(WorldScene.getPlayer().getX(),
                        WorldScene.getPlayer().getY() + 10);
                result.setImageName("gn_20");
                parts = TextHelper.splitString("gn1_20_h|gn1_20_b|gn1_20|", "|");
                ResourceLoader.load(parts, result.getRequiredPaths(),
                        true, 2);
                result.setRoleParts(parts);
                result.setMirror(2);
                result.loadRoleFiles();
                result.loadAppear();
                WorldScene.spawnPool.addElement(result);
                battleDialogs.put(String.valueOf(215), result);
                break;
        }

        return result;

    }

    /**
     * 显示 对话框
     *
     * @param message 消息
     * @param index   对话框 类型
     */
    public void showMessage(String message, int index) {
        // 显示 对话框
        screenManager.showDialog(new DialogWindow(message, index, this));

    }

    /**
     * Exceptions from platformRequest are swallowed, so the dialog is closed whether or not the
     * URL could be opened.
     */
    public static void openDownload() {
        try {
            ((MIDlet) MainMidlet.instance).platformRequest(downloadUrl);
        } catch (Exception e) {

        }

        screenManager.closeDialog();

    }

    /**
     * 显示 对话框
     */
    public void showPrompt(String s, int type) {
        screenManager.showDialog(new DialogWindow(s, type, this));
    }

    /**
     * 显示 消息列表
     *
     * @param messages 消息列表
     */
    public void showMessages(Vector messages) {
        screenManager.showMessages(messages);
    }

    /**
     * 队列 消息列表
     */
    public void queueMessages(Vector messages) {
        screenManager.queueMessages(messages);
    }

    /**
     * 关闭 对话框
     */
    public void exitApp() {
        // 关闭 对话框
        screenManager.closeDialog();
    }

    /**
     * Sends the periodic state: pending message ids (501), position and state as "x`B1!y`B1!state"
     * (10), so x=120, y=64, state 3 gives "120`B1!64`B1!3", last time (71), and on map 27 the
     * cached packet time (512). The link timeout is 6000 ms when the top panel's depth is 300 and
     * 8000 ms otherwise.
     */
    public static void getMapNames() {
        if (messageIds != null && messageIds.size() > 0) {
            StringBuffer midString = new StringBuffer();
            for (int i = 0; i < messageIds.size(); i++) {
                midString.append((String) messageIds.getKey(i));
                midString.append(",");
            }
            if (midString.length() > 0) {
                network.sendPayload(501, midString.toString());
            }
            messageIds = new ArrayMap(4, 4);
        }

        network.sendPayload(10, new StringBuffer().append(WorldScene.getPlayer().getX()).append("`B1!")
                .append(WorldScene.getPlayer().getY())
                .append("`B1!")
                .append(WorldScene.getPlayer().getState2()).toString());

        network.sendPayload(71, String.valueOf(getTitle()));

        if (WorldScene.map.getId() == 27
                && fameCache.get(String.valueOf(27)) != null) {

            Packet packet = (Packet) fameCache.get(String
                    .valueOf(27));
            network.sendPayload(512, String.valueOf(packet.getTime()));

        }

        if (screenManager.peekPanel().getDepth() == 300) {
            ServerLink.timeout = 6000L;
        } else {
            ServerLink.timeout = 8000L;
        }

        // The batch is opened and closed right after the sends above, with nothing between the two
        // calls.
        network.beginBatch();
        network.endBatch();
    }

    /**
     * 数值 的 位数 档次
     */
    public static int setParry(int parry) {

        // Sorts a value by digit count: 0..9 gives 0, 10..99 gives 1, 100..999 gives 2 and
        // 1000..9999 gives 3. Negative values and values of 10000 or more also give 0, so 57 gives
        // 1 and 12345 gives 0.
        int result = 0;

        if (parry < 10)
            result = 0;
        else if (parry < 100) {
            result = 1;
        } else if (parry < 1000) {
            result = 2;
        } else if (parry < 10000) {
            result = 3;
        } else {
            result = 0;
        }

        return result;

    }

    /**
     * 按 数值 分档: 1, 2, 3
     */
    public static int setOffset(int step) {

        // Three bands with no lower bound: below 20 gives 1 (so -5 gives 1), 20..39 gives 2, and
        // 40 or more gives 3.
        int stepTmp = 0;
        if (step < 20) {
            stepTmp = 1;
        }
        else if (step < 40) {
            stepTmp = 2;
        }
        else {
            stepTmp = 3;
        }

        return stepTmp;
    }

    /**
     * @param id
     * @return
     */
    public static boolean setFocus(int id) {
        // True when any packet in fameCache has this id; the scan is linear over the map's values.
        for (int i = 0; i < fameCache.size(); i++) {
            if (((Packet) fameCache.getValue(i)).getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when none of the player's non-null sub units has this id, so an empty or all-null list
     * gives true.
     */
    public static boolean setWeight(int factor) {

        {
            for (int i = 0; i < WorldScene.getPlayer().getSubUnits().length; i++) {
                if (WorldScene.getPlayer().getSubUnits()[i] != null) {
                    if (WorldScene.getPlayer().getSubUnits()[i].getId() == factor) {
                        return false;
                    }
                }
            }

            return true;
        }

    }

    /**
     * 玩家 资料
     *
     * @param record
     * @param result 监听
     */
    public static void showProfile(Window window, Actor record,
                                     ActionListener2 result) {

        // Copies the actor into a temporary 21x38 Walker: tileY goes to armor, tileX to level,
        // kind to code and avatar to label. openWalkerInfo does the reverse copy.
        Walker walker = new Walker(21, 38);
        walker.setId(record.getOwnerId());
        walker.setName(record.getName());
        walker.setArmor(record.getTileY());
        walker.setLevel(record.getTileX());
        walker.setCode(record.getKind());
        walker.setLabel(record.getAvatar());

        walker.setTeam(record.getTeam());
        walker.setNickname(record.getNickname());

        openPlayerInfo(window, walker, result);

    }

    /**
     * 玩家 资料
     *
     * @param MenuItem
     * @param result   监听
     */
    public static void openPlayerInfo(Window MenuItem, Walker walker,
                                      ActionListener2 result) {
        if (walker.getTeam() != 0
                && walker.getTeam() != player.getServerId()) {

        } else {
            // 如果 对方是自己
            if (walker.getId() == WorldScene.refreshLevel()) {
                // 显示 对话框, 显示 温馨提示
                screenManager.showDialog(new DialogWindow("这位可是你自己哦！",
                        11, result));
                return;
            }
        }

        PlayerInfoScreen page = new PlayerInfoScreen(MenuItem, walker);
        screenManager.pushPanel(page);

    }

    public static void showOpponentInfo(Window window, game.sprite.Unit unit, ActionListener2 result) {
        // 战斗 对手: 按 FightScreen 存入 offlineCache 的 键 ("线路_ID" 或 "ID") 取 实体
        String key = String.valueOf(unit.getIndex());
        // Example: index 77 with state2 3 on a player whose server id is 1 gives key "3_77". If
        // nothing is cached under the key, no screen opens.
        if (unit.getState2() != 0 && unit.getState2() != player.getServerId()) {
            key = String.valueOf(unit.getState2()) + "_" + key;
        }
        Actor record = (Actor) offlineCache.get(key);
        if (record != null) {
            showProfile(window, record, result);
        }
    }

    /**
     * 玩家 聊天
     *
     * @param MenuItem
     * @param flag
     */
    public static void openWalkerInfo(Window MenuItem, Walker walker, boolean flag) {

        // Copies the walker back into a new Actor and adds the relation state and the title, then
        // opens the chat through openChat, which may swap in a cached actor.
        Actor record = new Actor();
        record.setOwnerId(walker.getId());
        record.setName(walker.getName());
        record.setTileY(walker.getArmor());
        record.setTileX(walker.getLevel());
        record.setKind(walker.getKind());
        record.setAvatar(walker.getLabel2());
        record.setState(walker.getSlot3());

        record.setTitle(walker.getTitle());

        record.setTeam(walker.getTeam());
        record.setNickname(walker.getNickname());

        openChat(MenuItem, record, flag);

    }

    /**
     * 聊天 实体, 消息列表
     *
     * @param MenuItem
     * @param record2
     * @param flag
     */
    public static void openChat(Window MenuItem, Actor record2, boolean flag) {
        // 同一 线路 的玩家, 优先 使用 已有 的实体
        if (record2.getTeam() == 0
                || record2.getTeam() == player.getServerId()) {
            // 遍历 实体列表
            for (int i = 0; i < caches.length; i++) {

                // For a same-line player, a known actor from caches 0, 1 or 3 replaces the passed
                // one, and a later index wins, so a match in caches[3] overrides one in caches[1].
                if (i != 2) {
                    Actor record3 = (Actor) caches[i]
                            .get(String.valueOf(record2.getOwnerId()));

                    if (record3 != null) {
                        record2 = record3;
                    }

                }

            }

        }

        // Same-line chats are keyed by plain owner id, others by "line_owner"; only same-line
        // chats load saved history from storage.
        String remoteid = null;

        boolean flag2 = false;
        if (record2.getTeam() == 0
                || record2.getTeam() == player.getServerId()) {
            remoteid = String.valueOf(record2.getOwnerId());

            flag2 = true;

        } else {
            remoteid = String.valueOf(record2.getTeam()) + "_"
                    + String.valueOf(record2.getOwnerId());

            flag2 = false;
        }

        // 远程 实体 消息列表
        Vector messageList = (Vector) messageHistory.get(remoteid);

        // Saved lines are read from the record named "selfId_remoteId" only when the history is
        // empty, so an existing in-memory list is never merged with storage.
        if (flag2 && (messageList == null || messageList.size() == 0)) {
            messageList = new Vector(4, 4);

            // 加载 私 聊天
            byte[] buf = ResourceStore.loadPChat(new StringBuffer().append(String.valueOf
                            (WorldScene.refreshLevel()))
                    .append("_")
                    .append(remoteid).toString()

            );

            if (buf != null) {
                try {
                    // Each line-break-separated line becomes one Item. A decoding failure leaves
                    // whatever was added before it, and that list is still stored below.
                    String[] strs = TextHelper.splitString(new String(buf, "UTF-8"),
                            String.valueOf(TextHelper.lineBreak));
                    for (int i4 = 0; i4 < strs.length; i4++) {

                        Item MenuItem2 = new Item();
                        MenuItem2.setDescription(strs[i4]);
                        MenuItem2.setEntry(new RichTextBlock(Window.getScreenWidth() - 4,
                                strs[i4], 1, false));

                        messageList.addElement(MenuItem2);
                    }
                } catch (Exception e) {

                }
            }

            messageHistory.put(remoteid, messageList);

        }

        ChatScreen chatPage = new ChatScreen(MenuItem, record2, flag);
        screenManager.pushPanel(chatPage);

    }

    /**
     * 请求 加好友
     *
     * @param rif0     玩家ID
     * @param adaptExp 监听
     */
    public static void addFriend(int rif0, ActionListener2 adaptExp) {
        // Your own id gets a notice and no request. Otherwise the confirmation is shown first and
        // code 74 is sent with the target id.
        if (rif0 == WorldScene.refreshLevel()) {
            // 显示 对话框, 显示 温馨提示
            screenManager.showDialog(new DialogWindow("这位可是你自己哦！",
                    11, adaptExp));
            return;
        }
        // 显示 对话框, 显示 信息
        screenManager.showDialog(new DialogWindow("请求已发送，请返回",
                11, adaptExp));
        getNetwork().send(74, String.valueOf
                (rif0));
    }

    /**
     * 打开 写邮包
     *
     * @param MenuItem
     * @param result
     */
    public static void sendMail(Window MenuItem, Actor result) {

        // Opens the compose screen with the actor's owner id and name.
        openMailCompose(MenuItem, result.getOwnerId(), result.getName());

    }

    /**
     * 打开 写邮包
     *
     * @param MenuItem
     * @param recvId
     * @param rif2
     */
    public static void openMailCompose(Window MenuItem, int recvId, String rif2) {

        MailCompose page5 = new MailCompose(MenuItem, recvId, rif2);
        screenManager.pushPanel(page5);

    }

    /**
     * Remembers the target and shows a stake input on top of the current Displayable, passing that
     * Displayable so the input can return to it; the stake arrives in onInput.
     */
    public static void requestDuel(int id, Callback adapter) {
        cutPendingId = id;
        Display localDisplay = Display.getDisplay(MainMidlet.instance);
        Displayable localDisplayable = localDisplay.getCurrent();
        localDisplay.setCurrent(new Dialog("请输入切磋赌注", null, 5, 2, adapter,
                localDisplayable, false));
    }

    /**
     * Sends code 2010 as "id`B1!0`B1!stake": id 42 and stake "100" give "42`B1!0`B1!100", and the
     * pending id is then reset to 0.
     */
    public void onInput(String factor) {

        screenManager.showDialog(new DialogWindow(
                "已向对方发起切磋请求,请等待对方同意", 25, this));
        network.send(2010, new StringBuffer().append(
                String.valueOf(cutPendingId)).append(
                "`B1!").append("0")
                .append("`B1!").append(factor)
                .toString());

        cutPendingId = 0;

    }

    /**
     * Compares level / 10, capped at 5, with getMana2(): level 37 gives 3, so the result is true
     * when that value is below 3; level 80 is capped to 5.
     */
    public static boolean isActive2() {
        int int8s = WorldScene.getPlayer().getLevel() / 10;

        if (int8s > 5) {
            int8s = 5;
        }

        if (int8s > WorldScene.getPlayer().getMana2()) {
            return true;
        }

        return false;
    }

    /**
     * 移除 本地 玩家
     *
     * @param id   玩家 ID
     * @param type 线路, 大于 0 时 加在 键 前
     * @return
     */
    public static boolean isSameChat(int id, int type) {
        String key = null;
        if (type > 0) {
            key = String.valueOf(type)
                    + "_"
                    + String.valueOf(id);
        } else {
            key = String.valueOf(id);
        }

        return removeCharacter((Walker) WorldScene.localPlayers
                .get(key));

    }

    /**
     * 移除 角色
     *
     * @param recordP
     * @return
     */
    public static boolean removeCharacter(Walker recordP) {

        // Sub units are removed from spawnPool only, and the walker from both localPlayers and
        // spawnPool; the return value only tells whether a walker was passed.
        if (recordP != null) {
            if (recordP.getSubUnits() != null) {
                for (int i = 0; i < recordP.getSubUnits().length; i++) {
                    if (recordP.getSubUnits()[i] != null) {
                        // 从 生存池 移除 子 单元
                        WorldScene.spawnPool
                                .removeElement(recordP.getSubUnits()[i]);
                    }
                }
            }

            // 从 本地实体列表 移除 玩家
            WorldScene.localPlayers
                    .removeValue(recordP);

            // 从 生存池 移除 玩家
            WorldScene.spawnPool.removeElement(recordP);

            return true;
        } else {
            return false;
        }

    }

    /**
     * Searches caches[0] and then caches[1] by owner id; after initialization ids 1001 and 1002
     * always match through the fixed actors.
     */
    public static boolean setWisdom(int factor) {

        for (int i = 0; i < caches[0].size(); i++) {
            if (((Actor) caches[0].getValue(i))
                    .getOwnerId() == factor) {
                return true;
            }
        }

        for (int i = 0; i < caches[1].size(); i++) {
            if (((Actor) caches[1].getValue(i))
                    .getOwnerId() == factor) {
                return true;
            }
        }

        return false;
    }

    /**
     * @param init
     * @return
     */
    public static boolean isFriendFree(int init) {
        // friendIds must be non-null; the result is false when any slot equals the id, and an id
        // of 0 matches any empty slot.
        for (int i = 0; i < friendIds.length; i++) {
            if (init == friendIds[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Keeps entries keyed by amount in order. Role 2 goes to the front. Role 1 goes to the front,
     * or to position 1 when the first entry has role 2. Other roles go before the first role-0
     * entry whose amount is at least theirs, else at the end. Example: amounts 5 (role 2), 3 and 8
     * (role 0) with a new role-0 amount of 6 give 5, 3, 6, 8. An existing key is overwritten in
     * place by put.
     */
    public void addFriendRequest(SearchEntry addResult) {

        if (friendRequests == null) {
            friendRequests = new ArrayMap(4, 4);
        }

        if (friendRequests.size() == 0) {
            friendRequests.put(String.valueOf(addResult.getAmount()), addResult);
        } else {

            SearchEntry SearchResult0 = (SearchEntry) friendRequests
                    .get(String.valueOf(addResult.getAmount()));

            if (SearchResult0 == null) {

                if (addResult.getRole() == 1) {
                    if (((SearchEntry) friendRequests.getValue(0))
                            .getRole() == 2) {
                        friendRequests.insert(
                                String.valueOf(addResult.getAmount()),
                                addResult, 1);

                        return;
                    }

                    friendRequests.insert(
                            String.valueOf(addResult.getAmount()),
                            addResult, 0);

                } else if (addResult.getRole() != 2) {

                    int int1 = 0;

                    // 找 插入 位置
                    for (int i = 0; i < friendRequests.size(); i++) {

                        SearchEntry SearchResult4 = (SearchEntry) friendRequests
                                .getValue(i);

                        int1 = i + 1;

                        if (SearchResult4.getRole() == 0
                                && addResult.getAmount() <= SearchResult4
                                .getAmount()) {
                            int1 = i;
                            break;
                        }

                    }

                    friendRequests.insert(String
                            .valueOf(addResult.getAmount()), addResult,
                            int1);

                } else {

                    friendRequests.insert(
                            String.valueOf(addResult.getAmount()),
                            addResult, 0);

                }

            } else {

                friendRequests.put(String.valueOf(addResult.getAmount()),
                        addResult);

            }

        }

    }

    /**
     * 添加 最近联系人, 并 保存
     *
     * @param data
     */
    public static void addToCache(Actor data) {

        // An actor already at the front changes nothing and is not saved again. Otherwise it moves
        // or is inserted at position 0, and a new entry beyond 20 drops the oldest.
        if (caches[2].indexOfValue(data) == 0) {
            return;
        }

        if (caches[2].containsValue(data)) {
            caches[2].removeValue(data);
            caches[2].insert(String.valueOf(data.getOwnerId()),
                    data, 0);
        } else {
            caches[2].insert(String.valueOf(data.getOwnerId()),
                    data, 0);
            if (caches[2].size() > 20) {
                // 最后 索引器
                int int3 = caches[2].size() - 1;
                caches[2].removeAt(int3);

            }

        }

        // Only same-line contacts are saved, each as
        // id|name|tileY|tileX|kind|avatar|team|nickname| followed by "#". loadRoleCache reads this
        // format, so the field order must match in both.
        StringBuffer StringBuffer2 = new StringBuffer();
        for (int i = 0; i < caches[2].size(); i++) {
            Actor record = (Actor) caches[2].getValue(i);

            if (record.getTeam() == 0
                    || record.getTeam() == player.getServerId()) {

                StringBuffer2.append(record.getOwnerId()).append("|");
                StringBuffer2.append(record.getDisplayName()).append(
                        "|");
                StringBuffer2.append(record.getTileY()).append("|");
                StringBuffer2.append(record.getTileX()).append("|");
                StringBuffer2.append(record.getKind()).append("|");
                StringBuffer2.append(record.getAvatar()).append("|");

                StringBuffer2.append(record.getTeam()).append("|");
                StringBuffer2.append(record.getNickname())
                        .append("|");

                StringBuffer2.append("#");

            }

        }

        // The file is named by the local player's id, so each character keeps its own list; save
        // errors are swallowed.
        try {

            // 保存 最近联系人
            ResourceStore.saveLastContact(String
                            .valueOf(WorldScene.refreshLevel()),
                    StringBuffer2.toString().getBytes("UTF-8"));
        } catch (Exception e) {

        }

    }

    /**
     * 加载 最近联系人
     *
     * @return 联系人 ID 列表, 逗号 分隔
     */
    public static String loadRoleCache() {

        // Parses the file written by addToCache into caches[2], reusing actors already in
        // offlineCache and caching new ones. It returns the ids joined with a trailing comma
        // ("5,9,"), or null when the file cannot be read or is empty.
        String str = null;

        try {
            // 读取 最近联系人
            str = new String(ResourceStore.loadLastContact(String
                    .valueOf(WorldScene.refreshLevel())), "UTF-8");
        } catch (Exception e) {
            return null;
        }

        if (str == null || str.equals("")) {
            return null;
        }

        StringBuffer strBuffer = new StringBuffer();

        String[] strs = TextHelper.splitString(str, "#");

        if (strs != null && strs.length > 0) {
            for (int i = 0; i < strs.length; i++) {

                String[] strs2 = TextHelper.splitString(strs[i], "|");
                int id = MathUtil.parseInt(strs2[0]);

                strBuffer.append(strs2[0]).append(",");

                Actor data = null;

                boolean flag = true;

                data = (Actor) offlineCache.get(String
                        .valueOf(id));
                if (data == null) {

                    data = new Actor();
                    data.setOwnerId(id);

                    flag = false;

                }

                if (id == sceneReqFriend) {
                    data.setRoleName("jn0_52_h");
                }

                data.setName(strs2[1]);
                data.setTileY(MathUtil.parseInt(strs2[2]));
                data.setTileX(MathUtil.parseInt(strs2[3]));
                data.setKind(MathUtil.parseInt(strs2[4]));
                data.setAvatar(strs2[5]);

                // Records with six fields or fewer keep their default team and nickname. Any
                // longer record must have all eight fields, because index 7 is read.
                if (strs2.length > 6) {
                    data.setTeam(MathUtil.parseInt(strs2[6]));
                    data.setNickname(strs2[7]);
                }

                if (!flag) {
                    offlineCache.putSimple(String.valueOf(id),
                            data);
                }

                caches[2].put(String.valueOf(data
                                .getOwnerId()),
                        data);

            }
        }

        return strBuffer.toString();

    }

    /**
     * 描述 玩家
     *
     * @param record4
     * @param level   小于 2 时 显示 友好度
     * @return
     */
    public static String describePlayer(Actor record4, int level) {
        // A health of 0 wraps the text in grey color tags. Relation labels are built with both
        // flags false, so every matching label appears and the enemy label is left out. Levels
        // below 2 add the friendliness value from getScreenX().
        StringBuffer perfix = new StringBuffer();
        if (record4.getHealth() == 0) {
            perfix.append("[c=a8a8a8]");
        }

        perfix.append(describeRelation(record4.getState(),
                record4.getKind(), false, false));

        if (level < 2) {

            perfix.append(".友好度");
            perfix.append(record4.getScreenX());

        }

        if (record4.getHealth() == 0) {
            perfix.append("[/c]");
        }

        return perfix.toString();
    }

    /**
     * 按 位 设置 配置 开关, 并 保存
     *
     * @param packedTime 第 0 位 与 第 1 位
     */
    public void gainSpirit(int packedTime) {

        // Bit 0 goes to setLevel and bit 1 to setExperience (>>> binds tighter than &): 3 sets
        // both to 1, and 2 gives 0 and 1.
        player.setLevel(packedTime & 1);
        player.setExperience(packedTime >>> 1 & 1);

        ResourceStore.saveConfig(GameScreen.player);

    }

    /**
     * 按 levelSteps 中 的 位置 设置 档位, 并 保存
     *
     * @param cooldown
     */
    public void setCooldown(int cooldown) {

        // Only the first matching step is used; a value not in the table leaves the tier
        // unchanged, but the config is still saved.
        for (int i = 0; i < levelSteps.length; i++) {
            if (cooldown == levelSteps[i]) {
                player.setTier(i);
                break;
            }
        }

        ResourceStore.saveConfig(GameScreen.player);

    }

    /**
     * 显示 箱子
     *
     * @param x
     * @param y
     */
    public static void showBoxDialog(int x, int y) {

        // Builds a 30x40 NPC with id 90 at (x, y), loads its part files and adds it to the spawn
        // pool; every call makes a new box and replaces the boxDialog reference.
        boxDialog = new Npc(30, 40);
        boxDialog.setId(90);
        boxDialog.setLabel("箱子");

        boxDialog.setImageName("gn_30");

        // 设置 坐标
        boxDialog.setPosition(x, y);

        // 组件 数组
        String[] parts = TextHelper.splitString("gn1_90_h|gn1_14_arm|gn1_90|", "|");
        ResourceLoader.load(parts, boxDialog.getRequiredPaths(), true, 2);

        boxDialog.setRoleParts(parts);

        boxDialog.loadRoleFiles();

        // 生存池 添加 箱子
        WorldScene.spawnPool.addElement(boxDialog);

    }

    /**
     * 移除 箱子
     */
    public static void getDefense() {
        // 从 生存池 移除 箱子
        WorldScene.spawnPool.removeElement(boxDialog);
    }

    /**
     * The parameter hides the static boxDialog field; the grid screen gets the Dialog passed in
     * and opens on top of the current panel.
     */
    public static void openItemGrid(Dialog boxDialog) {
        ItemGridScreen boxPage = new ItemGridScreen(screenManager.peekPanel(),
                boxDialog);
        screenManager.pushPanel(boxPage);
    }

    /**
     * 对话 窗口事件
     *
     * @param state 状态
     * @param type  类型
     */
    public void onDialogResult(int state, int type) {
        // The state is the type of the dialog that closed. Type 9 (exit) on the left key shows a
        // 6-second countdown, sends code 808 and starts ExitTimer, whose 6000 ms matches that
        // countdown; the right key only closes the dialog. Type 10 goes back to login. Type 19
        // either sends the pending SMS or opens the legion rank list.
        switch (state) {
            case 9:
                if (type == Window.getSoftKeyLeft()) {

                    // 显示 对话框, 显示 信息
                    screenManager
                            .showDialog(new DialogWindow(
                                    "退出游戏中  [t]"
                                            + (System.currentTimeMillis()
                                            + CountdownItem.timeOffset + 6 * 1000L)
                                            + ",请稍候...,,[/t]",
                                    1, this));

                    // 向 服务器 发送 消息, 请求退出游戏
                    getNetwork().send(808, "0");

                    ExitTimer clockThread = new ExitTimer(this);
                    clockThread.start();

                } else if (type == Window.getSoftKeyRight()) {
                    exitApp();
                }

                break;
            case 10:
                if (type == Window.getSoftKeyLeft()) {
                    // 登陆页面
                    LoginScreen page2 = new LoginScreen(this, false);
                    screenManager.pushPanel(page2);

                    // 游戏 服务
                    ServerLink.connect("login.studio.example",
                            "/game_portal/service?v=st");

                    isUnlocked();

                    exitApp();
                }
                break;

            case 19:
                if (type == Window.getSoftKeyLeft()) {

                    if (smsPending) {
                        smsPending = false;
                        screenManager.showDialog(new DialogWindow("发送指令中，请稍候",
                                11, this));
                        smsSender.start();

                    } else {
                        ListScreen rankPage = new ItemListScreen(
                                screenManager.peekPanel(), "[k]1[/k][k]5[/k]",
                                rankMenuItems[1], rankScopes, 0,
                                182, true);
                        rankPage.showMenu(new String[]{"加入", "军团资料", "军团历史"});
                        screenManager.pushPanel(rankPage);
                    }

                }
                break;

        }
    }

    /**
     * 弹出 窗口 事件
     */
    public void onDialogEvent(int taskId, int Id, Object descr) {

    }

    /**
     * 触笔 事件
     *
     * @param x
     * @param y
     */
    public void onPointer(int x, int y) {

    }

    /**
     * 事件 处理
     */
    public void onEvent(int msgId, Object msgBody) {

        // 如果 当前 对话框
        if (screenManager.getDialog() != null) {

            // The open dialog sees each event first. Ids 1000 and 999 then return early and never
            // reach the top panel; every other id reaches it, including 10086 and 2008 after their
            // handling here.
            screenManager.getDialog().onMessage(msgId,
                    msgBody);

        }

        // 如果 消息 类型:显示 对话框
        if (msgId == 1000) {

            // Text dialogs (1000) are suppressed while the screen manager is in state 12, but the
            // event is still consumed.
            if (screenManager.getState() != 12) {
                // 显示 对话框, 显示 文本信息
                screenManager.showDialog(new DialogWindow(
                        (String) msgBody, 11, this));
            }

            return;
        }

        // 如果 消息 类型:系统消息
        else if (msgId == 999) {
            Vector messageList = new Vector();
            messageList.addElement(msgBody);

            // 队列 消息列表
            queueMessages(messageList);

            return;

        }
        // 如果 消息 类型:短信指令
        else if (msgId == 10086) {

            if (msgBody == null) {
                // 显示 对话框, 显示 温馨提示
                screenManager.showDialog(new DialogWindow("无法获取对应指令",
                        11, this));
                return;
            }

            // The body holds the SMS address at index 0 and the text at index 1. The sender is
            // only prepared here and starts from the type-19 dialog's left key.
            String[] m2Message = (String[]) msgBody;
            smsPending = true;
            smsSender = new SmsSender(this, m2Message[0], m2Message[1]);

            // 显示 对话框, 显示 温馨提示
            screenManager.showDialog(new DialogWindow("已收到短信指令，是否立即发送",
                    19, this));

        } else if (msgId == 2008) {

            // A null body is handled again as event 2017 and returns at once, so this 2008 event
            // is not also forwarded to the panel.
            if (msgBody == null) {
                onEvent(2017, null);
                return;
            }

            // The message screen opens only when the top panel's depth is 200, with menuRoot as
            // its parent, and the waiting dialog is closed after the push.
            if (screenManager.peekPanel().getDepth() == 200) {

                String[] datas = (String[]) msgBody;

                MessageScreen page5 = new MessageScreen(menuRoot,
                        datas);
                screenManager.pushPanel(page5);
                screenManager.closeDialog();
            }

        }

        // 当前 界面 传递 事件
        screenManager.peekPanel().onMessage(msgId, msgBody);

    }

    /**
     * 显示 错误
     *
     * @param message 消息
     */
    private void showError(String message) {
        // Shows any text as a type-11 dialog; SmsSender calls it for both the sent and the failed
        // message.
        screenManager.showDialog(new DialogWindow(message,
                11, this));
    }

    /**
     * 短信 发送者
     */
    static class SmsSender extends Thread {

        /**
         * Sends one text SMS on its own thread so the blocking send does not stall the UI; it
         * reports the outcome through its owner's showError.
         */
        private final GameScreen owner;
        /** 地址 */
        private String address;
        /** 文本 */
        private String text;

        /**
         * 构造
         *
         * @param owner   拥有者
         * @param address 地址
         * @param text    文本
         */
        SmsSender(GameScreen owner, String address, String text) {
            this.owner = owner;
            this.address = address;
            this.text = text;
        }

        /**
         * Any exception while opening or sending shows the failure text, and the connection is
         * closed in finally whenever it was opened.
         */
        public void run() {
            MessageConnection cn = null;
            // 尝试
            try {
                cn = (MessageConnection) Connector
                        .open("sms://" + this.address);
                TextMessage message = (TextMessage) cn.newMessage("text");
                message.setPayloadText(this.text);
                cn.send(message);
                this.owner.showError("短信已发送");
            } catch (Exception e) {
                this.owner.showError("短信发送失败");
            } finally {
                if (cn != null) {
                    try {
                        cn.close();
                    } catch (Exception e) {
                    }
                }
            }

        }

    }

    /**
     * 退出 计时器
     */
    static class ExitTimer extends Thread {

        /**
         * Waits about six seconds after the exit request in one-second sleeps and then opens the
         * exit URL from the ResourceLoader.
         */
        private final GameScreen owner;
        private long timeout;

        private long startTime;

        ExitTimer(GameScreen owner) {
            this.owner = owner;
            this.timeout = 6 * 1000;
            this.startTime = System.currentTimeMillis();
        }

        /**
         * The loop ends only when the elapsed time reaches the timeout; an exception from sleep
         * calls notifyDestroyed but does not leave the loop, so openLink still runs afterwards.
         */
        public void run() {
            // 当 已过时间 小于 超时时间
            while (System.currentTimeMillis() - this.startTime < this.timeout) {
                // 尝试
                try {
                    // 线程 睡眠
                    Thread.sleep(1 * 1000);
                } catch (Exception e) {
                    ((MIDlet) MainMidlet.instance).notifyDestroyed();
                }

            }

            // 打开 跳转 地址
            MainMidlet.instance.openLink(ResourceLoader.getInstance()
                    .getExitUrl());

        }

    }

}
