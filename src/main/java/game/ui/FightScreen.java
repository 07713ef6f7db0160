/*
 * Runs a turn-based battle screen on MIDP lcdui: it places units on each side from layout tables
 * for one to four units, plays an opening animation, paints a parallax stage with units, gauges,
 * status icons, menus and option lists, replays queued actions through two BattleView lanes, and
 * ends on a result screen. The usual order is: construct (sizes the layout and loads the intro
 * frames), add units with addPlayerUnit and addEnemyUnit, then call initBattle, after which each
 * paintContent call advances stateTicks and draws according to state. handlePointer routes keys by
 * state to the command, target and option handlers. In state 101, updateActionQueue drains
 * actionQueue until endRound either opens the result screen or starts a new round. Several hooks
 * (getDefaultUnit, sendAction, the key handlers, getCountdown) do nothing or return fixed values
 * in this class, and static fields such as fightWidth, keepImageNames and the parseBattleInfo
 * results are shared by every instance.
 */
package game.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.ActionBar;
import app.core.ActionListener2;
import app.core.ActorSprite;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.battle.BattleEngine;
import app.battle.BattleView;
import app.battle.Drawable;
import app.battle.SkillEffects;
import app.model2.ParseState;
import app.model.GameState;
import app.model.Modifiers;
import game.sprite.Actor;
import game.sprite.Actor2;
import game.sprite.BattleEffect;
import game.sprite.CharacterRole;
import game.sprite.EffectSprite;
import game.sprite.Npc;
import game.sprite.RoleSprite;
import game.sprite.Sprite;
import game.sprite.Unit;
import app.text.OptionList;
import app.text.RichTextBlock;
import app.util.ArrayMap;
import app.util.GameFormulas;
import app.util.LruCache;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;

/**
 * Handed to both BattleView instances in initBattle and to the dialogs and list screens opened
 * from handlePointer; as an ActionListener2 it receives onAction callbacks.
 */
public class FightScreen extends Window implements ActionListener2 {

    /**
     * Read by endRound: when true the finished round ends the fight and leads to the result flow,
     * otherwise a new round starts in state 0.
     */
    protected boolean victory;

    /**
     * Id of the winning side. drawTitleScreen and endRound count the fight as won by the main unit
     * when this equals mainUnit.getId() and heroSideKind is 0 or the player's server id.
     */
    protected int heroSide;

    /**
     * Server id paired with heroSide; 0 counts as the player's own server in the win test.
     */
    protected int heroSideKind;

    /**
     * Pending ParseState actions for the round. resolveActions binds their units and moves depth-4
     * entries to the end, and updateActionQueue takes entries from the front until the vector is
     * empty.
     */
    protected Vector actionQueue;

    protected int primaryUnitKind;

    /**
     * Filled from the first enemy unit added. In the horizontal layout buildTopBar writes it near
     * the left edge of the top bar, and drawIntro pairs it with rightTitle.
     */
    public String rightName;

    public String rightTitle;

    /**
     * Filled from the first player unit added. buildTopBar writes it near the right edge, and
     * leftTitle is the portrait drawIntro and drawTitleScreen show for this side.
     */
    public String leftName;

    public String leftTitle;

    /**
     * rightLevel, rightAttr and rightId copy getArmor, getLevel and getId of the first enemy unit;
     * the attribute and level go into the rightNameText markup.
     */
    protected int rightLevel;

    protected int leftLevel;

    protected int rightAttr;

    protected int leftAttr;

    protected int rightId;

    protected int leftId;

    /**
     * Enemy units in slot order. Layout covers one to four units, and once four are present
     * addEnemyUnit reuses the slot of a fallen unit.
     */
    public Vector enemyUnits;

    /**
     * Player units in slot order, filled by addPlayerUnit under the same slot rule as enemyUnits.
     */
    public Vector playerUnits;

    /**
     * The player's main unit. paintContent, drawTitleScreen, initMenu and endRound dereference it,
     * so it must be set before the battle is painted past the intro.
     */
    protected Unit mainUnit;

    /**
     * Indexed by getLevel() % 10 in showDeputyList, so that value must fall in 0 to 3.
     */
    public static final String[] attrLabels = {"", "\u6b66", "\u6587", "\u5f02"};

    /**
     * Indexed by menu kind. getActionType compares against these exact strings, so editing a label
     * changes the action type that kind yields.
     */
    protected String[] actionNames = {"\u653b\u51fb", "\u6280\u80fd", "\u7269\u54c1", "\u62db\u5c06", "\u9003\u8dd1",
            "\u4f11\u606f", "\u529d\u964d", "\u6362\u5c06"};

    protected String[] actionDescriptions = {"\u666e\u901a\u653b\u51fb", "\u53d1\u52a8\u6280\u80fd", "\u6062\u590d\u8840\u7cbe",
            "\u62db\u51fa\u526f\u5c06", "\u9003\u79bb\u6218\u6597", "\u672c\u6b21\u4f11\u606f",
            "\u6536\u4e3a\u5df1\u7528", "\u66f4\u6362\u526f\u5c06"};

    /**
     * Index into menuKinds of the highlighted command; selectAction wraps it and getActionType
     * reads it.
     */
    protected int selectedIndex;

    /**
     * Per command row: [0] is the current x and [1] the x the row slides to.
     */
    protected int[][] menuX = null;

    /**
     * Menu kind per row. Each value indexes actionNames and picks a 28-pixel row of selTitle2Img
     * or a 22-pixel row of selTitle1Img.
     */
    protected int[] menuKinds = null;

    /**
     * A value of 1 greys out that row; drawActionMenu then takes its image from selTitle3Img
     * through disabledIconRow.
     */
    protected int[] menuDisabled = null;

    protected int slotPadding = 2;

    protected int panelHeight = 60;

    protected int cardHeight = 60;

    protected int pageWidth = 100;

    /**
     * Height of the top bar. The constructor raises it to 80 when the screen is wider than tall,
     * and it is the y origin of the stage, notice and header strips.
     */
    protected int topBarHeight = 38;

    /**
     * Height of the black band at the bottom. The constructor derives it from the screen height
     * and caps it so the field stays within 310 + topBarHeight.
     */
    protected int bottomBarHeight = 98;

    protected static final int REF_WIDTH = 240;

    /**
     * Static width of the fight area, shared by every instance. The static getScreenWidth returns
     * it, so an unqualified getScreenWidth() in this class means this value, while
     * Window.getScreenWidth() is the full screen.
     */
    protected static int fightWidth;

    /**
     * Static bottom of the playing field (screen height minus bottomBarHeight), which
     * initPositions uses to scale unit positions.
     */
    protected static int fieldHeight;

    /**
     * Horizontal translation applied before painting and added in the hit tests; paintContent
     * removes it at the end of the frame.
     */
    protected int scrollX;

    /**
     * Width of a menu slot: one font height plus padding on each side. It is used only to derive
     * scrollEnd.
     */
    protected int slotWidth = TextHelper.fontHeight + slotPadding * 2;

    /**
     * scrollStart and scrollEnd are reset to 80 and slotWidth * menuKinds.length - 1 whenever a
     * menu or a target selection starts.
     */
    protected int scrollStart;

    protected int scrollEnd;

    /**
     * Previous state, kept by setState so it can react to leaving the command states 1 and 3.
     */
    protected int prevState = 0;

    /**
     * Current state. The code compares it with literal numbers rather than the named constants
     * below.
     */
    protected int state = 0;

    /**
     * The literals map to these names. -99 is the opening and -100 the round end; 1 and 3 show the
     * command menu; 2 and 5 select an enemy; 12, 15, 16 and 17 select an ally; 6 to 11 show an
     * option list; 100 starts the banner; 101 plays actions; 102 is the result screen and 103
     * follows a result choice; 105 is a dialog; 106 is the win pause.
     */
    protected static final int STATE_PREPARE = -101;

    protected static final int STATE_ENDING = -102;

    protected static final int STATE_ROUND_END = -100;

    protected static final int STATE_OPENING = -99;

    protected static final int STATE_COMMAND = 1;

    protected static final int STATE_TARGET = 3;

    protected static final int STATE_SKILL = 2;

    protected static final int STATE_ITEM = 5;

    protected static final int STATE_ESCAPE = 6;

    protected static final int STATE_TRADE = 8;

    protected static final int STATE_DISMISS = 7;

    protected static final int STATE_SWAP = 9;

    protected static final int STATE_CHANGE = 10;

    protected static final int STATE_SPECIAL = 11;

    protected static final int STATE_INFO = 12;

    protected static final int STATE_ROUND_START = 15;

    protected static final int STATE_ALT_START = 16;

    protected static final int STATE_ALT = 17;

    protected static final int STATE_AUTO_OPEN = 100;

    protected static final int STATE_BATTLE = 101;

    protected static final int STATE_RESULT_VIEW = 102;

    protected static final int STATE_END_CONFIRM = 103;

    protected static final int STATE_DIALOG = 105;

    protected static final int STATE_WIN_TRANSITION = 106;

    protected boolean loaded = false;

    protected boolean paused = false;

    /**
     * Index of the highlighted unit: into enemyUnits in states 2 and 5, into playerUnits in states
     * 12, 15, 16 and 17. Drawing calls elementAt with it, so it must stay below that vector's
     * size.
     */
    protected int selectedUnit = 0;

    /**
     * Id chosen from the option panel. For skills it is the skill's getLevel value, matched in
     * updateDamageText, and it is the fourth argument of sendAction.
     */
    protected int selectedAction = 0;

    /**
     * Counts drawWaitBox calls; that method returns true and resets this after 15.
     */
    protected int waitTicks = 0;

    protected int actionCounter = 0;

    /**
     * Unit whose turn the header bar shows; setState refreshes it from getDefaultUnit on every
     * state change.
     */
    protected Actor2 currentUnit;

    /**
     * Unit the tip currently describes. showUnitTip sets it and updateDamageText reads it.
     */
    private Actor2 targetUnit;

    private Image selectFlagImg;

    private Image selTitle1Img;

    private Image selTitle2Img;

    private Image selTitle3Img;

    private Image moImg;

    private Image selectMarkImg;

    private Image headImg;

    private Image effectImg;

    private Image effect1Img;

    public Image floorImg;

    private Image groundImg;

    public Image swordImg;

    public Image hpBarImg;

    public Image spBackImg;

    public Image topSnapshot;

    public Image bottomSnapshot;

    public Image topBarImg;

    /**
     * Stage mirroring, 0 or 2 (the MIDP mirror transform), chosen at random in loadStageAssets. It
     * flips the floor, ground and head layers and mirrors the x positions of effects.
     */
    private int flipMode;

    /**
     * Stage number taken from the player's stage. It indexes stageEffectSlots and
     * stageImagePositions (nine entries each) and names the fightscene image files, so it must be
     * 0 to 8.
     */
    private int stageId = 0;

    /**
     * Which position list of stageImagePositions was picked for this battle.
     */
    private int variantIndex = 0;

    /**
     * One looping effect per entry of stageEffectSlots[stageId]; each keeps the variant picked for
     * it at random.
     */
    private BattleEffect[] stageEffects = null;

    private Image[] stageImages = null;

    /**
     * Chest shown after a won fight with rewards; it is painted with the units while set.
     */
    private Npc chestNpc;

    // per stage: animated effects as {animation, x, y}, one entry per variant
    private int[][][][] stageEffectSlots = {{{{0, 25, 35}}, {{1, -10, 60}}},
            {{{2, 80, 60}}, {{2, 180, 60}}, {{2, 70, 150}}, {{2, 170, 150}}}, new int[0][][],
            {{{7, 38, 40}}, {{8, 0, 15}}}, {{{6, 85, 30}}},
            {{{5, 137, 40}, {5, 181, 50}}, {{9, 137, 40}, {9, 181, 50}}}, {{{4, 171, 60}}}, new int[0][][],
            new int[0][][]};

    // per stage: positions of the extra scenery images, one list per variant
    private int[][][][] stageImagePositions = {{{{15, 104}, {192, 93}}, {{6, 192}, {228, 106}}, {{229, 105}, {7, 200}}},
            {{{1, 143}, {57, 127}, {234, 140}, {233, 123}}, {{3, 160}, {229, 129}, {12, 164}, {99, 133}},
            {{238, 151}, {237, 170}, {16, 110}, {77, 121}}}, {{{242, 104}}, {{13, 101}}},
            {{{208, 161}, {40, 130}}, {{227, 122}, {48, 150}}},
            {{{94, 100}, {146, 100}, {20, 117}, {238, 110}}, {{94, 100}, {146, 100}, {230, 130}, {6, 118}}},
            {{{198, 195}, {40, 117}, {193, 128}}, {{229, 118}, {77, 116}, {180, 168}},
            {{11, 162}, {67, 154}, {180, 138}}}, new int[0][][], new int[0][][], new int[0][][]};

    /**
     * Vertical shift added to unit bases, subtitles and menu rows: -38 when the screen is wider
     * than tall, else 0.
     */
    int offsetY = 0;

    /**
     * Static map of image names handed to effect sprites through onInteract; unloadKeptImages
     * releases each name and starts a fresh map.
     */
    public static ArrayMap keepImageNames = new ArrayMap(30);

    public static ArrayMap keepSoundNames = new ArrayMap(30);

    /**
     * Player unit positions: [unit count - 1][slot] gives {x, y}. Built by initPositions.
     */
    private int[][][] leftPositions;

    /**
     * Enemy positions, laid out like leftPositions but mirrored about the left edge.
     */
    private int[][][] rightPositions;

    private RoleSprite iconSet;

    private Sprite deathSprite;

    /**
     * Units stored by putUnit under String.valueOf(key). findUnitById scans it, and endRound sets
     * it to null.
     */
    private Hashtable unitMap;

    private int opponentId;

    /**
     * Set by initBattle once the stage images and views exist; paintContent draws units only while
     * it is true.
     */
    public boolean battleReady;

    /**
     * When set, the next paintContent fills the field once with flashColor and clears the flag.
     */
    private boolean flashPending = false;

    private int flashColor = 0;

    /**
     * True from loadFrameImages until drawIntro finishes; while set, paintContent draws only the
     * intro.
     */
    public boolean introPlaying;

    /**
     * Read by isBusy together with introPlaying.
     */
    public boolean outroPlaying;

    private Image backImg1;

    private Image backImgA;

    private Image backImgB;

    private Image flagImg;

    private Image nameBackImg;

    private Image itemFlagImg;

    private Image cImg;

    private Image rayImg;

    public RichTextBlock rightNameText;

    public RichTextBlock leftNameText;

    /**
     * emblemFrames, flagFrames, nameBackFrames and portraitFrames count the intro ticks in which
     * each element has moved; drawIntro multiplies them by a step size to place each element.
     */
    private int emblemFrames = 0;

    private int flagFrames = 0;

    private int nameBackFrames = 0;

    private int slideY;

    private int portraitFrames;

    /**
     * Optional panel text, drawn at the bottom of the intro when non-null.
     */
    public RichTextBlock bottomText;

    public int panelMargin = 20;

    /**
     * Width of the intro's bottom panel: screen width minus both margins.
     */
    public int panelWidth = Window.getScreenWidth() - 2 * panelMargin;

    /**
     * Height of the intro panel: 20 pixels plus three text lines.
     */
    public int panelBoxHeight = 20 + TextHelper.fontHeight * 3;

    public int descTextY;

    /**
     * Top of the intro layout band; together with panelBoxHeight it sets rowSpacing and
     * bottomPanelY.
     */
    protected int layoutTopY = 85 + TextHelper.fontHeight;

    protected int slotSpacing = 40;

    /**
     * Left inset that centres a 240-pixel design on the real screen; it is negative on narrower
     * screens.
     */
    protected int leftMargin = (Window.getScreenWidth() - 240) / 2;

    /**
     * A third of the space between layoutTopY and the panel. Example: a 240x320 screen with a
     * 16-pixel font gives layoutTopY 101, panelBoxHeight 68, rowSpacing (320 - 101 - 68) / 3 = 50
     * and bottomPanelY 201.
     */
    protected int rowSpacing = (Window.getScreenHeight() - layoutTopY - panelBoxHeight) / 3;

    protected int bottomPanelY = layoutTopY + rowSpacing * 2;

    /**
     * Frames spent in state 106; paintContent moves to the result screen once this passes 15.
     */
    int winTicks;

    private RichTextBlock infoBlock;

    private int textMargin = 8;

    /**
     * While true, paintContent scrolls a text line over the bottom of the field instead of showing
     * the auto-fight image; toastTicks counts its frames up to 40.
     */
    private boolean autoBattleToast = false;

    private int toastTicks;

    /**
     * One-shot effect sprites. drawEffects plays each one and removes it when its frame index
     * reaches its frame count.
     */
    public Vector effects;

    /**
     * htmd1Sprite and htmd2Sprite are created on first need and shared by every dodging unit.
     */
    private BattleEffect htmd1Sprite;

    private BattleEffect htmd2Sprite;

    /**
     * Frames since the screen started. paintContent increments it first; drawIntro reads it to
     * time the opening, and setOffset mounts horses at 25.
     */
    public int stateTicks = 0;

    /**
     * Vertical shift applied to units on top of the shake.
     */
    public int viewOffsetY = 0;

    /**
     * Current horizontal camera offset for units and the stage parallax; updateScroll moves it
     * toward viewScrollTarget by scrollSpeed per frame.
     */
    public int viewScrollX = 0;

    public int viewScrollTarget = 0;

    public int scrollSpeed = 3;

    public int shakeX = 0;

    public int shakeY = 0;

    /**
     * 0 means no shake, 1 vertical and 2 horizontal; shakeFrames counts the swings left.
     */
    public int shakeMode = 0;

    public int shakeFrames = 0;

    /**
     * Row at which buildSplitImages cut the stage into topSnapshot and bottomSnapshot.
     */
    public int splitY;

    /**
     * How far drawSplit has pushed the halves apart; it grows by 3 per frame while splitAnimating
     * is set.
     */
    public int splitOffsetX;

    public boolean splitAnimating;
    public boolean splitDone;
    protected String actionData;
    protected int tickInterval;

    /**
     * waveOffset, waveDir and waveTick bob the stage 1 foreground between -1 and 5 pixels.
     */
    int waveOffset = 0;

    int waveDir = 1;

    int waveTick = 0;

    /**
     * Parallax offset of the stage effect being drawn, recomputed for each effect in drawStage.
     */
    int bgOffset;

    /**
     * x of the travelling stage 3 effect, kept across frames so the effect moves and wraps.
     */
    int bossX;

    int barOffsetX = 0;

    /**
     * Tip box geometry, set by showUnitTip and drawn by drawUnitInfo.
     */
    private int tipX;

    private int tipY;

    private int tipWidth;

    private int tipHeight;

    private RichTextBlock tipText;

    private Image freezeImg;

    private Image sealImg;

    private Image stunImg;

    private Image extraImg;

    private BattleEffect auraSprite;

    private BattleEffect poisonSprite;

    private BattleEffect silenceSprite;

    /**
     * Horizontal offset that builds up while drawUnitStatus places small icons on one unit, so
     * each new icon sits beyond the earlier ones. It is reset to 0 at the end of each call.
     */
    private int smallStatusOffset;

    /**
     * selectTitleY eases toward selectTitleTargetY; setState starts it at mid screen when a
     * command state is left.
     */
    int selectTitleY = 0;

    int selectTitleTargetY = topBarHeight + 15;

    /**
     * Round subtitle; when it is empty, drawSubtitle draws nothing.
     */
    private String subtitle = "";

    int subtitleY = 0;

    int subtitleTargetY = topBarHeight;

    /**
     * Offset of the sword halves in the top bar, between -30 (apart) and -3 (closed).
     */
    private int bannerSlide = -30;

    /**
     * Banner animation phase. 1 slides the swords together and settles; 3 slides them together and
     * then apart; 2 slides them apart and ends at 100, where the countdown is shown.
     */
    public int bannerPhase = 0;

    boolean bannerDone = false;

    /**
     * damageText and damageKind are rebuilt by updateDamageText for the current unit and target.
     */
    private String damageText;

    private String damageKind;

    /**
     * The enemy unit with sprite type 1, set by addEnemyUnit. Chat, text input and the result menu
     * take its index and server id from it.
     */
    public Unit opponentUnit;

    /**
     * Current list panel for option states 6 to 11; optionPanelX slides it in from the right edge.
     */
    Drawable optionPanel;

    int optionPanelX = 0;

    /**
     * battleStartText through opponentText hold the static results parsed by parseBattleInfo and
     * shown on the result screen. The constructor resets all of them except myStats.
     */
    public static String battleStartText;

    public static String[][] opponentInfos = null;

    public static String[] myStats = null;

    public static RichTextBlock startTextBlock = null;

    public static RichTextBlock opponentText = null;

    Actor2 hoverUnit = null;

    Image resultImg1;

    Image resultImg2;

    Image menuBgImg;

    Image menuHeadImg;

    Image hpBackImg;

    Image campIcons;

    Image panelTopImg;

    Image panelMidImg;

    Image panelBottomImg;

    Image expImg;

    Image expFrontImg;

    Image expLeftImg;

    Image coinImg;

    Image spareImg;

    Image shadeImg;

    /**
     * Final shift of the result headline. The constructor recomputes headX, because this
     * initializer runs before fightWidth is set for this instance.
     */
    int headX = getScreenWidth() / 2 - 48;

    int headY = Window.getScreenHeight() / 2 - 68;

    /**
     * Frames on the result screen. drawTitleScreen loads its images while resultImg1 is null and
     * times each slide by this count.
     */
    int resultTicks;

    int nameSlide;

    int headOffsetX;

    int headOffsetY;

    int portraitSlide;

    int nameTagSlide;

    int levelSlide;

    int rewardSlide;

    int statsSlide;

    int[] stepValues = new int[3];

    int panelY = 95;

    int panelTargetY = 95;

    int menuY = -10;

    int menuTargetY = -10;

    int shadeOffsetL;

    int shadeOffsetR;

    /**
     * Height of one result menu row: font height plus 10 plus twice the text offset.
     */
    int menuRowHeight;

    int menuSelect = 0;

    /**
     * Set on the first result frame; handlePointer ignores result menu keys until then.
     */
    boolean menuReady = false;

    /**
     * Result menu labels, with parallel action codes in menuActions. Code 3 opens the opponent's
     * info, and any choice moves to state 103.
     */
    String[] menuLabels = {"\u8fd4\u56de\u573a\u666f", "\u5feb\u901f\u5403\u836f"};

    int[] menuActions = {2, 0};

    /**
     * x of the scrolling start text on the result screen; it moves left by tickerSpeed each frame
     * and restarts at menuRightX.
     */
    private int tickerX = getScreenWidth();

    private int tickerSpeed = 4;

    private RichTextBlock levelText;

    private int headerY = 60;

    private int descBoxHeight;

    private int titleLineHeight;

    int itemX = 0;

    int rowIndex = 0;

    int menuPadX;

    int menuWidth;

    int menuOffsetX;

    int menuRightX;

    BattleEffect upgradeEffect = null;

    BattleEffect chipEffect = null;

    /**
     * Holds images loaded through cachedImage. The evict methods remove chosen paths, and
     * clearImageCache discards the whole cache.
     */
    private LruCache imageCache = new LruCache(200, false);

    /**
     * While true, drawHeaderBar retracts the turn panel; showHeader and hideHeader flip it.
     */
    boolean headerHidden = true;

    int panelSlideX = 0;

    int panelSlideY = 0;

    /**
     * noticeState is 0 when hidden, 1 while sliding in and holding, and 2 while sliding out.
     * noticeSlide is the strip's y and noticeWait counts the holding frames.
     */
    private String noticeText = "";

    private int noticeSlide = 0;

    private int noticeState = 0;

    private int noticeWait = 0;

    /**
     * Width the header panel slides out to, computed in setState from the current unit's label and
     * numbers.
     */
    private int panelWidthTarget;

    int pendingTicks = 0;

    /**
     * Set by setState when a command state is left and cleared when one is entered.
     */
    boolean waiting;

    /**
     * Slide of the selection marker in the command menu: selectAction sets it to 70 and
     * drawActionMenu lowers it by 25 per frame.
     */
    int menuSlide = 0;

    int menuStartY = 76 + Window.textOffset;

    /**
     * Bar width; the fills are computed over gaugeWidth - 2 pixels.
     */
    public int gaugeWidth = 34;

    public int hpFill = 0;

    public int spFill = 0;

    public int statusTick = 0;

    public int spareX = 0;

    /**
     * playerView and enemyView are two playback lanes, each animating one action at a time; both
     * take their next action from the same actionQueue.
     */
    protected BattleView playerView;

    protected BattleView enemyView;

    /**
     * playerAction and enemyAction are the actions each lane is playing; null means the lane is
     * free.
     */
    ParseState playerAction = null;

    ParseState enemyAction = null;

    /**
     * True while the matching view is animating its action.
     */
    boolean leftAnimating = false;

    boolean rightAnimating = false;

    /**
     * True while a lane's camera nudge is applied; it is undone when that lane reaches phase 6.
     */
    boolean leftSpeedUp = false;

    boolean rightSpeedUp = false;

    /**
     * Recent action labels as wrapped text blocks; addMessage caps the count.
     */
    private Vector messages = new Vector(5);

    public String lastMessage;

    /**
     * Level markup for the current unit, rebuilt in setState and drawn in the header.
     */
    private RichTextBlock currentLevelText;

    private static int lastTick;

    private static final int HEADER_HEIGHT = TextHelper.fontHeight * 2 + 2 + 16;

    /**
     * Kind of fight. 0 and 1 are treated alike here; other values pick different intro emblems,
     * set the sound panel's second flag and add an opponent-info entry to the result menu, and 21
     * has its own emblem pair.
     */
    private int fightType;

    /**
     * When set and fightType is 0 or 1, the result menu offers a single entry.
     */
    protected boolean yinYangMode = false;

    /**
     * Drops references to images, units, queues and texts, and empties both views' lists. It ends
     * by discarding imageCache, so cachedImage and the evict methods must not run on this screen
     * afterwards.
     */
    public void releaseAssets() {
        moImg = null;
        selTitle3Img = null;
        selTitle2Img = null;
        selTitle1Img = null;
        swordImg = null;
        targetUnit = null;
        currentUnit = null;
        playerUnits = null;
        hpBarImg = null;
        enemyUnits = null;
        actionQueue = null;
        stageEffects = null;
        stageImages = null;
        spBackImg = null;
        topBarImg = null;
        nameBackImg = null;
        playerView.releaseLists();
        enemyView.releaseLists();
        chestNpc = null;
        startTextBlock = null;
        opponentText = null;
        clearImageCache();
    }

    /**
     * Releases every name kept by effect sprites through ResourceLoader. The maps are static and
     * are replaced rather than cleared, so names registered by any instance are released together.
     */
    private void unloadKeptImages() {
        if (keepImageNames.size() > 0) {
            for (int i = 0; i < keepImageNames.size(); i++) {
                ResourceLoader.releaseImage((String) keepImageNames.getValue(i));
            }
            keepImageNames = new ArrayMap(30);
        }
        if (keepSoundNames.size() > 0) {
            for (int i = 0; i < keepSoundNames.size(); i++) {
                ResourceLoader.releaseSound((String) keepSoundNames.getValue(i));
            }
            keepSoundNames = new ArrayMap(30);
        }
    }

    /**
     * Sizes the layout before anything is loaded; units are added later, and initBattle loads the
     * stage. fightType is stored before loadFrameImages because that method picks its images by
     * fightType.
     */
    public FightScreen(Window parent, int fightType) {
        super(parent);
        enemyUnits = new Vector(1);
        playerUnits = new Vector(1);
        // -101 is the STATE_PREPARE value. setState is not used here, so prevState and currentUnit
        // stay unchanged.
        state = -101;
        this.fightType = fightType;
        loadFrameImages();
        // Example for a 240x320 screen: the bottom band is 320 - 222 = 98, fightWidth is 240 and
        // fieldHeight is 222, which is below the cap of 310 + 38.
        bottomBarHeight = Window.getScreenHeight() - 222;
        int chatOffsetY = bottomBarHeight - 4;
        // Screens wider than tall get an 80-pixel top bar (buildTopBar draws it as a vertical
        // strip at the right), a -38 vertical shift and a fight area three quarters of the screen
        // wide. Example for 320x240: bottom band 56, fightWidth 240, fieldHeight 184.
        if (isPortrait()) {
            topBarHeight = 0;
            topBarHeight = 80;
            offsetY = -38;
            bottomBarHeight = Window.getScreenHeight() - 184;
            chatOffsetY = bottomBarHeight - 4;
            fightWidth = Window.getScreenWidth() * 3 / 4;
        } else {
            fightWidth = Window.getScreenWidth();
        }
        // Recomputed now that fightWidth is known; the field initializer ran with the previous
        // static value.
        headX = getScreenWidth() / 2 - 48;
        // Caps the bottom band at max(136, ActionBar.maxHeight); the field cap below can enlarge
        // it again.
        if (bottomBarHeight > Math.max(136, ActionBar.maxHeight)) {
            bottomBarHeight = Math.max(136, ActionBar.maxHeight);
            chatOffsetY = bottomBarHeight - 4;
        }
        // The field is capped at 310 + topBarHeight, and any extra height goes back to the bottom
        // band.
        fieldHeight = Window.getScreenHeight() - bottomBarHeight;
        if (fieldHeight > 310 + topBarHeight) {
            fieldHeight = 310 + topBarHeight;
            bottomBarHeight = Window.getScreenHeight() - fieldHeight;
            chatOffsetY = bottomBarHeight - 4;
        }
        // The sound panel's base sits 4 pixels above the bottom band's height, and its second
        // visibility flag is true only for fight types other than 0 and 1.
        GameScreen.soundPlayer.setBaseLevel(chatOffsetY);
        if (fightType != 0 && fightType != 1) {
            GameScreen.soundPlayer.setPanelVisible(true, true);
        } else {
            GameScreen.soundPlayer.setPanelVisible(true, false);
        }
        // Needs fightWidth, fieldHeight and topBarHeight from the steps above.
        initPositions();
        opponentInfos = null;
        battleStartText = "\u6218\u6597\u7ed3\u679c\u6b63\u5728\u8ba1\u7b97\u4e2d\uff0c\u8bf7\u7a0d\u7b49...";
        startTextBlock = null;
        opponentText = null;
        effects = new Vector(1);
        loaded = false;
    }

    /**
     * Returns the cached image for path; on a miss it loads the image through ResourceLoader and
     * stores it.
     */
    public Image cachedImage(String path) {
        Image image = (Image) imageCache.get(path);
        if (image == null) {
            image = ResourceLoader.loadImage(path);
            imageCache.put(path, image);
        }
        return image;
    }

    /**
     * Starts the battle proper. Units must already be added, because buildTopBar writes leftName
     * and rightName into the top bar image once and skips null names. It loads the stage layers
     * for stageId, creates both views with the bar heights and enters state -99, the opening.
     */
    public void initBattle() {
        app.core.Sprite.setCamera(0, 0); // the fighters stand at places on the screen, not on the map
        stageId = WorldScene.player.getStage();
        loadStageAssets();
        buildTopBar();
        selTitle1Img = cachedImage("ff/sel_tit_1.hf");
        selTitle2Img = cachedImage("ff/sel_tit_2.hf");
        selTitle3Img = cachedImage("ff/sel_tit_3.hf");
        selectFlagImg = cachedImage("ff/select_flag.hf");
        moImg = cachedImage("ff/mo.hf");
        selectMarkImg = cachedImage("ff/xuanzhong.hf");
        swordImg = cachedImage("ff/sword.hf");
        hpBarImg = cachedImage("ff/hpmpcao.hf");
        spBackImg = cachedImage("ff/sp_back.hf");
        // Stage layers are named fightscene/s<stage>_<suffix>.hf. Stage 1 also loads a second
        // foreground tile, which drawStage uses as the third of its seven tiles.
        headImg = ResourceLoader.loadImage(new StringBuffer().append("fightscene/s").append(stageId).append("_dm.hf").toString());
        floorImg = ResourceLoader.loadImage(new StringBuffer().append("fightscene/s").append(stageId).append("_yj.hf").toString());
        effectImg = ResourceLoader.loadImage(new StringBuffer().append("fightscene/s").append(stageId).append("_jj.hf").toString());
        groundImg = ResourceLoader.loadImage(new StringBuffer().append("fightscene/s").append(stageId).append("_gd.hf").toString());
        if (stageId == 1) {
            effect1Img = ResourceLoader.loadImage(new StringBuffer().append("fightscene/s").append(stageId).append("_jj_1.hf").toString());
        }
        battleReady = true;
        tickInterval = 300;
        playerView = new BattleView(this, topBarHeight, bottomBarHeight);
        enemyView = new BattleView(this, topBarHeight, bottomBarHeight);
        setState(-99);
    }

    /**
     * Builds the unit position tables from a 240-pixel-wide design whose field runs from the top
     * bar down to y 220. x scales by fightWidth / 240, and y maps design y onto the real field as
     * topBarHeight + (fieldHeight - topBarHeight) * (y - topBarHeight) / (220 - topBarHeight),
     * with small textOffset nudges. Player units stand near the right edge and enemies near the
     * left. Example with fightWidth 240, topBarHeight 38 and fieldHeight 222: a lone player unit
     * stands at (205, 38 + 184 * 127 / 182) = (205, 166) and a lone enemy at (35, 166).
     */
    private void initPositions() {
        leftPositions = new int[][][]{{{fightWidth - 35 * fightWidth / 240, topBarHeight + (fieldHeight - topBarHeight) * (165 - topBarHeight) / (220 - topBarHeight)}}, {{fightWidth - 65 * fightWidth / 240, topBarHeight + (fieldHeight - topBarHeight) * (150 - topBarHeight) / (220 - topBarHeight) - Window.textOffset}, {fightWidth - 30 * fightWidth / 240, topBarHeight + (fieldHeight - topBarHeight) * (180 - topBarHeight) / (220 - topBarHeight)}}, {{fightWidth - 75 * fightWidth / 240, topBarHeight + (fieldHeight - topBarHeight) * (140 - topBarHeight) / (220 - topBarHeight) - Window.textOffset * 2 / 3}, {fightWidth - 28 * fightWidth / 240, topBarHeight + (fieldHeight - topBarHeight) * (155 - topBarHeight) / (220 - topBarHeight)}, {fightWidth - 60 * fightWidth / 240, topBarHeight + (fieldHeight - topBarHeight) * (185 - topBarHeight) / (220 - topBarHeight) + Window.textOffset * 2 / 3}}, {{fightWidth - 80 * fightWidth / 240, topBarHeight + (fieldHeight - topBarHeight) * (135 - topBarHeight) / (220 - topBarHeight) - Window.textOffset * 4 / 3}, {fightWidth - 35 * fightWidth / 240, topBarHeight + (fieldHeight - topBarHeight) * (148 - topBarHeight) / (220 - topBarHeight) - Window.textOffset * 2 / 3}, {fightWidth - 70 * fightWidth / 240, topBarHeight + (fieldHeight - topBarHeight) * (170 - topBarHeight) / (220 - topBarHeight)}, {fightWidth - 25 * fightWidth / 240, topBarHeight + (fieldHeight - topBarHeight) * (185 - topBarHeight) / (220 - topBarHeight) + Window.textOffset * 2 / 3}}};
        rightPositions = new int[][][]{{{35 * fightWidth / 240, topBarHeight + (fieldHeight - topBarHeight) * (165 - topBarHeight) / (220 - topBarHeight)}}, {{65 * fightWidth / 240, topBarHeight + (fieldHeight - topBarHeight) * (150 - topBarHeight) / (220 - topBarHeight) - Window.textOffset}, {30 * fightWidth / 240, topBarHeight + (fieldHeight - topBarHeight) * (180 - topBarHeight) / (220 - topBarHeight)}}, {{75 * fightWidth / 240, topBarHeight + (fieldHeight - topBarHeight) * (140 - topBarHeight) / (220 - topBarHeight) - Window.textOffset * 2 / 3}, {28 * fightWidth / 240, topBarHeight + (fieldHeight - topBarHeight) * (155 - topBarHeight) / (220 - topBarHeight)}, {60 * fightWidth / 240, topBarHeight + (fieldHeight - topBarHeight) * (185 - topBarHeight) / (220 - topBarHeight) + Window.textOffset * 2 / 3}}, {{80 * fightWidth / 240, topBarHeight + (fieldHeight - topBarHeight) * (135 - topBarHeight) / (220 - topBarHeight) - Window.textOffset * 4 / 3}, {35 * fightWidth / 240, topBarHeight + (fieldHeight - topBarHeight) * (148 - topBarHeight) / (220 - topBarHeight) - Window.textOffset * 2 / 3}, {70 * fightWidth / 240, topBarHeight + (fieldHeight - topBarHeight) * (170 - topBarHeight) / (220 - topBarHeight)}, {25 * fightWidth / 240, topBarHeight + (fieldHeight - topBarHeight) * (185 - topBarHeight) / (220 - topBarHeight) + Window.textOffset * 2 / 3}}};
    }

    /**
     * Created once and shared by every fallen unit of sprite type 1; its frames advance each time
     * one of them is drawn.
     */
    protected RoleSprite getIconSet() {
        if (iconSet == null) {
            iconSet = new RoleSprite(21, 38);
            String[] iconSetFrames = {"xr_h", "xr_b", "xr"};
            iconSet.setFrameNames(iconSetFrames);
            iconSet.loadStanceSprite(GameScreen.skillEffects[0], true);
        }
        return iconSet;
    }

    /**
     * Skull overlay, created once and shared in the same way as the icon set.
     */
    protected Sprite getDeathSprite() {
        if (deathSprite == null) {
            deathSprite = new Sprite(0, 0);
            deathSprite.loadFrames("fs/kulou", "fs/xrxg", true);
        }
        return deathSprite;
    }

    /**
     * Places player units by depth: the smallest getDepth takes slot 0 of the table for the
     * current count. Example: depths [7, 3] sort to [[3, 1], [7, 0]], so unit 1 takes slot 0 and
     * unit 0 slot 1. The count must be 1 to 4 to index leftPositions, and every element must be
     * non-null for the depth read.
     */
    public void layoutPlayerUnits() {
        int[][] order = new int[playerUnits.size()][2];
        for (int i = 0; i < playerUnits.size(); i++) {
            Actor2 unit = (Actor2) playerUnits.elementAt(i);
            order[i][0] = unit.getDepth();
            order[i][1] = i;
        }
        // Exchange sort on depth; equal depths are not swapped.
        for (int i = 0; i < order.length; i++) {
            for (int j = i + 1; j < order.length; j++) {
                if (order[j][0] < order[i][0]) {
                    int[] temp = order[i];
                    order[i] = order[j];
                    order[j] = temp;
                }
            }
        }
        for (int i = 0; i < order.length; i++) {
            ActorSprite unit = (Actor2) playerUnits.elementAt(order[i][1]);
            if (unit != null) {
                unit.playAnimation(GameScreen.skillEffects[0], true);
                // offsetY is added so the wide layout's vertical shift applies to the base.
                unit.setBase(leftPositions[playerUnits.size() - 1][i][0], leftPositions[playerUnits.size() - 1][i][1] + offsetY);
            }
        }
    }

    /**
     * Places enemy units in vector order, without the depth sort used for players.
     */
    public void layoutEnemyUnits() {
        for (int i = 0; i < enemyUnits.size(); i++) {
            ActorSprite unit = (Actor2) enemyUnits.elementAt(i);
            if (unit != null) {
                unit.playAnimation(GameScreen.skillEffects[0], true);
                unit.setBase(rightPositions[enemyUnits.size() - 1][i][0], rightPositions[enemyUnits.size() - 1][i][1] + offsetY);
            }
        }
    }

    /**
     * Keys are stored as strings, so putUnit(5, a) and takeUnit(5) meet on the key 5; a second put
     * with the same key replaces the first unit.
     */
    public void putUnit(int key, Actor2 unit) {
        if (unitMap == null) {
            unitMap = new Hashtable(2);
        }
        unitMap.put(String.valueOf(key), unit);
    }

    /**
     * Removes and returns the unit stored under key, or null. unitMap is null before the first
     * putUnit and after endRound, and this method dereferences it.
     */
    public Actor2 takeUnit(int key) {
        return (Actor2) unitMap.remove(String.valueOf(key));
    }

    /**
     * Matches on getDepth, the same id findUnit uses, and returns the first hit in Hashtable
     * enumeration order.
     */
    public Actor2 findUnitById(int id) {
        Enumeration units = unitMap.elements();
        while (units.hasMoreElements()) {
            Actor2 unit = (Actor2) units.nextElement();
            if (unit != null && unit.getDepth() == id) {
                return unit;
            }
        }
        return null;
    }

    public void onStateEnd(int value) {}

    /**
     * Places the chest at (x, y), except that any x left of the fight area's centre becomes the
     * centre and y becomes the middle of the field. Example: with fightWidth 240, x 50 becomes
     * 120.
     */
    public void showChest(int x, int y) {
        chestNpc = new Npc(30, 40);
        chestNpc.setId(90);
        chestNpc.setLabel("\u7bb1\u5b50");
        chestNpc.setImageName("gn_30");
        if (x < getScreenWidth() / 2) {
            x = getScreenWidth() / 2;
            y = (Window.getScreenHeight() - bottomBarHeight) / 2;
        }
        chestNpc.setPosition(x, y);
        String[] parts = TextHelper.splitString("gn1_90_h|gn1_14_arm|gn1_90|", "|");
        chestNpc.setRoleParts(parts);
        chestNpc.loadRoleFiles();
    }

    /**
     * Adds a player unit. When four or more are present, it first looks for a unit that is not
     * sprite type 1 and has getSpirit() <= 0, and overwrites it. The first unit ever added fixes
     * the left name, title, level, id and attribute and builds leftNameText; a null title becomes
     * 'default', the image name drawIntro and drawTitleScreen fall back to.
     */
    public void addPlayerUnit(Actor2 unit) {
        int index = -1;
        if (playerUnits.size() >= 4) {
            // a full side reuses the slot of a fallen non-player unit
            for (int i = 0; i < playerUnits.size(); i++) {
                Actor2 other = (Actor2) playerUnits.elementAt(i);
                if (other != null && other.getSpriteType() != 1 && other.getSpirit() <= 0) {
                    index = i;
                    break;
                }
            }
        }
        // Player units get state 0 and enemy units state 2; onAction 384 resets player units to 0.
        unit.setState(0);
        if (index >= 0) {
            playerUnits.setElementAt(unit, index);
        } else {
            playerUnits.addElement(unit);
        }
        primaryUnitKind = unit.getHeight2();
        if (leftName == null) {
            leftName = unit.getLabel();
            leftTitle = unit.getLabel2();
            leftLevel = unit.getArmor();
            leftId = unit.getId();
            leftAttr = unit.getLevel();
            if (leftTitle == null) {
                leftTitle = "default";
            }
            leftNameText = new RichTextBlock(new StringBuffer().append("[c=ffff00]").append(leftName).append("[/c][l]").append(leftAttr).append(",")
                    .append(leftLevel).append(",[/l]").toString(), 1, false);
        }
    }

    public void setOpponentId(int opponentId) {
        this.opponentId = opponentId;
    }

    /**
     * Uses the same slot rule as addPlayerUnit. A unit of sprite type 1 becomes opponentUnit, and
     * an Actor describing it is stored in GameScreen.offlineCache unless one is already there. The
     * key is the index alone, or server id, underscore and index for a unit from another server:
     * state2 7 with own server 3 and index 1024 gives 7_1024.
     */
    public void addEnemyUnit(Actor2 unit) {
        int index = -1;
        if (enemyUnits.size() >= 4) {
            for (int i = 0; i < enemyUnits.size(); i++) {
                Actor2 other = (Actor2) enemyUnits.elementAt(i);
                if (other != null && other.getSpriteType() != 1 && other.getSpirit() <= 0) {
                    index = i;
                    break;
                }
            }
        }
        if (unit.getSpriteType() == 1) {
            opponentUnit = (Unit) unit;
            // state2 holds the unit's server id; 0 or the player's own server id counts as local.
            boolean otherServer = false;
            if (opponentUnit.getState2() != 0 && opponentUnit.getState2() != GameScreen.player.getServerId()) {
                otherServer = true;
            }
            if ((Actor) GameScreen.offlineCache.get(new StringBuffer()
                    .append(otherServer ? new StringBuffer().append(String.valueOf(opponentUnit.getState2())).append("_").toString() : "")
                    .append(String.valueOf(opponentUnit.getIndex())).toString()) == null) {
                Actor actor = new Actor();
                actor.setOwnerId(opponentUnit.getIndex());
                actor.setTileY(opponentUnit.getArmor());
                actor.setTileX(opponentUnit.getLevel());
                actor.setName(opponentUnit.getLabel());
                actor.setAvatar(opponentUnit.getLabel2());
                actor.setHealth(1);
                actor.setKind(opponentUnit.getCode());
                actor.setRoleName(opponentUnit.getName());
                actor.setTitle(opponentUnit.getTitle());
                actor.setTeam(opponentUnit.getState2());
                actor.setNickname(opponentUnit.getNickname());
                GameScreen.offlineCache.put(new StringBuffer()
                        .append(otherServer ? new StringBuffer().append(String.valueOf(opponentUnit.getState2())).append("_").toString() : "")
                        .append(String.valueOf(opponentUnit.getIndex())).toString(), actor);
            }
            GameScreen.soundPlayer.setLabel(opponentUnit.getIndex(), opponentUnit.getState2());
        }
        unit.setState(2);
        if (index >= 0) {
            enemyUnits.setElementAt(unit, index);
        } else {
            enemyUnits.addElement(unit);
        }
        if (rightName == null) {
            rightName = unit.getLabel();
            rightTitle = unit.getLabel2();
            rightLevel = unit.getArmor();
            rightId = unit.getId();
            rightAttr = unit.getLevel();
            if (rightTitle == null) {
                rightTitle = "default";
            }
            rightNameText = new RichTextBlock(new StringBuffer().append("[c=ffff00]").append(rightName).append("[/c][l]").append(rightAttr).append(",")
                    .append(rightLevel).append(",[/l]").toString(), 1, false);
        }
    }

    /**
     * Static and named like Window's method, so unqualified calls in this class return fightWidth,
     * not the full screen width.
     */
    public static int getScreenWidth() {
        return fightWidth;
    }

    public int getFightType() {
        return fightType;
    }

    /**
     * Takes effect on the next paintContent, for a single frame.
     */
    public void flashScreen(int color) {
        flashColor = color;
        flashPending = true;
    }

    public boolean isBusy() {
        return introPlaying || outroPlaying;
    }

    /**
     * Picks the intro emblem and ray images: fight types 0 and 1 share one pair, 21 has its own,
     * and any other type uses a third. It also sets introPlaying, so paintContent draws only the
     * intro until drawIntro ends it.
     */
    public void loadFrameImages() {
        String emblemPath;
        String rayPath;
        if (fightType != 0 && fightType != 1) {
            if (fightType == 21) {
                emblemPath = "ff/p.hf";
                rayPath = "ff/k.hf";
            } else {
                emblemPath = "ff/v.hf";
                rayPath = "ff/s.hf";
            }
        } else {
            emblemPath = "ff/j.hf";
            rayPath = "ff/j-ray.hf";
        }
        backImg1 = cachedImage("ff/back_1.hf");
        backImgA = cachedImage(emblemPath);
        backImgB = cachedImage(rayPath);
        flagImg = cachedImage("ff/flag_2.hf");
        nameBackImg = cachedImage("ff/fight_name_back.hf");
        rayImg = ResourceLoader.loadImage("r/orange_ray.hf");
        itemFlagImg = ResourceLoader.loadImage("r/fight_item_flag.hf");
        cImg = ResourceLoader.loadImage("r/c.hf");
        introPlaying = true;
    }

    /**
     * Empties and discards imageCache; any later cache use would dereference null.
     */
    private void clearImageCache() {
        imageCache.clear();
        imageCache = null;
    }

    /**
     * Removes every intro image the cache may hold, whichever emblem pair loadFrameImages chose.
     */
    private void evictIntroImages() {
        imageCache.remove("ff/back_1.hf");
        imageCache.remove("ff/j.hf");
        imageCache.remove("ff/j-ray.hf");
        imageCache.remove("ff/p.hf");
        imageCache.remove("ff/k.hf");
        imageCache.remove("ff/v.hf");
        imageCache.remove("ff/s.hf");
    }

    /**
     * Removes the battle interface images from the cache when the result screen takes over.
     */
    private void evictBattleImages() {
        imageCache.remove("ff/bj_w.hf");
        imageCache.remove("ff/fj_w.hf");
        imageCache.remove("ff/lj_w.hf");
        imageCache.remove("ff/zm_w.hf");
        imageCache.remove("ff/fz_w.hf");
        imageCache.remove("ff/fb_w.hf");
        imageCache.remove("ff/wz_w.hf");
        imageCache.remove("ff/sel_tit_1.hf");
        imageCache.remove("ff/sel_tit_2.hf");
        imageCache.remove("ff/sel_tit_3.hf");
        imageCache.remove("ff/select_flag.hf");
        imageCache.remove("ff/mo.hf");
        imageCache.remove("ff/xuanzhong.hf");
        imageCache.remove("ff/sword.hf");
        imageCache.remove("ff/hpmpcao.hf");
        imageCache.remove("ff/sp_back.hf");
        imageCache.remove("ff/auto_str1.hf");
        imageCache.remove("ff/aotu_str2.hf");
        ResourceLoader.beginBatch();
        ResourceLoader.endBatch();
    }

    /**
     * Draws one frame of the opening, timed by stateTicks, which is already incremented, so the
     * first call sees 1. The emblems move on ticks up to 4 and then hold near the centre; the
     * flags slide out on ticks 4 to 6 at 27 pixels a step, the name backs on ticks 7 to 9 at 22
     * pixels, and the portraits on ticks 4 to 9 at slotSpacing. At tick 20 it enters state -100;
     * the branch that ends the intro needs a tick past 20 with the state at -99.
     */
    public void drawIntro(Graphics g) {
        if (stateTicks <= 4) {
            emblemFrames++;
        }
        if (stateTicks >= 4 && stateTicks <= 6) {
            flagFrames++;
        }
        if (stateTicks >= 7 && stateTicks <= 9) {
            nameBackFrames++;
        }
        if (stateTicks >= 4 && stateTicks <= 9) {
            portraitFrames++;
        }
        slideY += 15;
        if (Window.getScreenHeight() - slideY < bottomPanelY) {
            slideY = Window.getScreenHeight() - bottomPanelY;
        }
        g.setColor(2300182);
        g.fillRect(0, 0, Window.getScreenWidth(), Window.getScreenHeight());
        ResourceLoader.drawTiled(g, 0, 0, Window.getScreenWidth(), Window.getScreenHeight(), "wen_10p");
        // backImg1 is drawn four ways around one point, plain and with the mirror, 180-degree and
        // 270-degree transforms, each anchored to a different corner, so the four copies form a
        // symmetric frame.
        g.drawImage(backImg1, Window.getScreenWidth() / 2, layoutTopY + rowSpacing - 10, 40);
        g.drawRegion(backImg1, 0, 0, backImg1.getWidth(), backImg1.getHeight(), 2, Window.getScreenWidth() / 2, layoutTopY + rowSpacing - 10, 36);
        g.drawRegion(backImg1, 0, 0, backImg1.getWidth(), backImg1.getHeight(), 3, Window.getScreenWidth() / 2, layoutTopY + rowSpacing - 10, 20);
        g.drawRegion(backImg1, 0, 0, backImg1.getWidth(), backImg1.getHeight(), 6, Window.getScreenWidth() / 2, layoutTopY + rowSpacing - 10, 24);
        // Each flag is clipped to its own half of the screen, so the flags slide outward from the
        // centre without crossing it; at flagFrames 3 they sit 81 pixels from the centre.
        if (flagFrames > 0) {
            g.setClip(0, 0, Window.getScreenWidth() / 2, Window.getScreenHeight());
            g.drawImage(flagImg, Window.getScreenWidth() / 2 - flagFrames * 27, layoutTopY + rowSpacing - 25, 36);
            g.setClip(Window.getScreenWidth() / 2, 0, Window.getScreenWidth() / 2, Window.getScreenHeight());
            g.drawRegion(flagImg, 0, 0, flagImg.getWidth(), flagImg.getHeight(), 2, Window.getScreenWidth() / 2 + flagFrames * 27, layoutTopY + rowSpacing - 20, 24);
        }
        // The name backs use clips that overlap the centre by 10 pixels and slide 22 pixels per
        // step.
        if (nameBackFrames > 0) {
            g.setClip(Window.getScreenWidth() / 2 - 10, 0, Window.getScreenWidth() / 2, Window.getScreenHeight());
            g.drawImage(nameBackImg, Window.getScreenWidth() / 2 + nameBackFrames * 22, layoutTopY + rowSpacing - 25, 40);
            g.setClip(0, 0, Window.getScreenWidth() / 2 + 10, Window.getScreenHeight());
            g.drawRegion(nameBackImg, 0, 0, nameBackImg.getWidth(), nameBackImg.getHeight(), 2, Window.getScreenWidth() / 2 - nameBackFrames * 22, layoutTopY + rowSpacing - 21, 20);
        }
        g.setClip(0, 0, Window.getScreenWidth(), Window.getScreenHeight());
        // The portraits slide inward from each side; a missing title image falls back to the one
        // named 'default'.
        if (portraitFrames > 0) {
            if (ResourceLoader.getInstance().getImage(leftTitle) == null) {
                g.drawImage(ResourceLoader.getInstance().getImage("default"), leftMargin + portraitFrames * slotSpacing, layoutTopY + rowSpacing, 40);
            } else {
                g.drawImage(ResourceLoader.getInstance().getImage(leftTitle), leftMargin + portraitFrames * slotSpacing, layoutTopY + rowSpacing, 40);
            }
            if (leftNameText != null) {
                leftNameText.paint(g, leftMargin + portraitFrames * slotSpacing - leftNameText.getItemWidth(), layoutTopY + rowSpacing, false);
            }
            if (ResourceLoader.getInstance().getImage(rightTitle) == null) {
                g.drawImage(ResourceLoader.getInstance().getImage("default"), Window.getScreenWidth() - portraitFrames * slotSpacing - leftMargin, layoutTopY + rowSpacing - 25, 36);
            } else {
                g.drawImage(ResourceLoader.getInstance().getImage(rightTitle), Window.getScreenWidth() - portraitFrames * slotSpacing - leftMargin, layoutTopY + rowSpacing - 25, 36);
            }
            if (rightNameText != null) {
                rightNameText.paint(g, Window.getScreenWidth() - portraitFrames * slotSpacing - leftMargin, layoutTopY + rowSpacing - 25, false);
            }
        }
        // For fight types other than 0 and 1, the two emblem images fly in from opposite sides for
        // three steps and then sit beside the centre. Types 0 and 1 draw each emblem with its
        // mirror, taking larger steps when the screen is wider than tall.
        if (fightType != 0 && fightType != 1) {
            if (emblemFrames <= 3) {
                g.drawImage(backImgA, emblemFrames * 45, layoutTopY + rowSpacing - 10, 40);
                g.drawImage(backImgB, Window.getScreenWidth() - emblemFrames * 47, layoutTopY + rowSpacing - 30, 20);
            } else {
                g.drawImage(backImgA, Window.getScreenWidth() / 2 + 10, layoutTopY + rowSpacing - 10, 40);
                g.drawImage(backImgB, Window.getScreenWidth() / 2 - 15, layoutTopY + rowSpacing - 30, 20);
            }
        } else if (emblemFrames <= 3) {
            g.drawImage(backImgB, emblemFrames * (isPortrait() ? 50 : 40) + 10 - 30, layoutTopY + rowSpacing - 30, 10);
            g.drawImage(backImgA, emblemFrames * (isPortrait() ? 50 : 40) - 30, layoutTopY + rowSpacing - 25, 3);
            g.drawRegion(backImgB, 0, 0, backImgB.getWidth(), backImgB.getHeight(), 2, Window.getScreenWidth() - emblemFrames * (isPortrait() ? 40 : 30) - 10, layoutTopY + rowSpacing - 30, 6);
            g.drawRegion(backImgA, 0, 0, backImgA.getWidth(), backImgA.getHeight(), 2, Window.getScreenWidth() - emblemFrames * (isPortrait() ? 40 : 30), layoutTopY + rowSpacing - 25, 3);
        } else {
            g.drawImage(backImgA, Window.getScreenWidth() / 2, layoutTopY + rowSpacing - 25, 3);
            g.drawRegion(backImgA, 0, 0, backImgA.getWidth(), backImgA.getHeight(), 2, Window.getScreenWidth() / 2, layoutTopY + rowSpacing - 25, 3);
        }
        // Bottom panel, drawn only when bottomText is set: four ray images around the panel, a
        // filled box, three-colour bevel lines on each edge, tabs at top and bottom centre, corner
        // pieces, and the text centred in panelWidth.
        if (bottomText != null) {
            g.drawImage(rayImg, Window.getScreenWidth() / 2, bottomPanelY + 50, 24);
            g.drawRegion(rayImg, 0, 0, rayImg.getWidth(), rayImg.getHeight(), 2, Window.getScreenWidth() / 2, bottomPanelY + 50, 20);
            g.drawRegion(rayImg, 0, 0, rayImg.getWidth(), rayImg.getHeight(), 3, Window.getScreenWidth() / 2, bottomPanelY, 36);
            g.drawRegion(rayImg, 0, 0, rayImg.getWidth(), rayImg.getHeight(), 1, Window.getScreenWidth() / 2, bottomPanelY, 40);
            g.setColor(6829857);
            g.fillRect(panelMargin, bottomPanelY, panelWidth, panelBoxHeight);
            g.setColor(6758169);
            g.drawLine(panelMargin, bottomPanelY, panelWidth, bottomPanelY);
            g.setColor(16645489);
            g.drawLine(panelMargin, bottomPanelY + 1, panelWidth, bottomPanelY + 1);
            g.setColor(14582813);
            g.drawLine(panelMargin, bottomPanelY + 2, panelWidth, bottomPanelY + 2);
            g.setColor(6758169);
            g.drawLine(panelMargin, bottomPanelY + panelBoxHeight - 3, panelWidth, bottomPanelY + panelBoxHeight - 3);
            g.setColor(16645489);
            g.drawLine(panelMargin, bottomPanelY + panelBoxHeight - 2, panelWidth, bottomPanelY + panelBoxHeight - 2);
            g.setColor(14582813);
            g.drawLine(panelMargin, bottomPanelY + panelBoxHeight - 1, panelWidth, bottomPanelY + panelBoxHeight - 1);
            g.setColor(6758169);
            g.drawLine(panelMargin, bottomPanelY, panelMargin, bottomPanelY + panelBoxHeight);
            g.setColor(16645489);
            g.drawLine(panelMargin + 1, bottomPanelY, panelMargin + 1, bottomPanelY + panelBoxHeight);
            g.setColor(14582813);
            g.drawLine(panelMargin + 2, bottomPanelY, panelMargin + 2, bottomPanelY + panelBoxHeight);
            g.setColor(6758169);
            g.drawLine(Window.getScreenWidth() - panelMargin, bottomPanelY, Window.getScreenWidth() - panelMargin, bottomPanelY + panelBoxHeight);
            g.setColor(16645489);
            g.drawLine(Window.getScreenWidth() - panelMargin - 1, bottomPanelY, Window.getScreenWidth() - panelMargin - 1, bottomPanelY + panelBoxHeight);
            g.setColor(14582813);
            g.drawLine(Window.getScreenWidth() - panelMargin - 2, bottomPanelY, Window.getScreenWidth() - panelMargin - 1, bottomPanelY + panelBoxHeight);
            g.drawRegion(Window.roundTabImage, 0, 0, Window.roundTabImage.getWidth(), Window.roundTabImage.getHeight() - 2, 0, Window.getScreenWidth() / 2, bottomPanelY + 3, 33);
            g.drawRegion(Window.roundTabImage, 0, 0, Window.roundTabImage.getWidth(), Window.roundTabImage.getHeight() - 2, 1, Window.getScreenWidth() / 2, bottomPanelY + panelBoxHeight - 3, 17);
            g.drawImage(cImg, panelMargin - 1, bottomPanelY + 15, 36);
            g.drawRegion(cImg, 0, 0, cImg.getWidth(), cImg.getHeight(), 2, Window.getScreenWidth() - panelMargin + 1, bottomPanelY + 15, 40);
            g.drawRegion(cImg, 0, 0, cImg.getWidth(), cImg.getHeight(), 3, Window.getScreenWidth() - panelMargin + 1, bottomPanelY + panelBoxHeight - 14, 24);
            g.drawRegion(cImg, 0, 0, cImg.getWidth(), cImg.getHeight(), 1, panelMargin, bottomPanelY + panelBoxHeight - 14, 20);
            bottomText.paint(g, panelMargin + (panelWidth - bottomText.getItemWidth()) / 2, bottomPanelY + descTextY, false);
        }
        // Tick 20 leaves the opening state for -100, the round-end value.
        if (stateTicks == 20) {
            setState(-100);
        }
        // Ends the intro: state 0, intro images dropped and evicted from the cache, and the tick
        // count restarted.
        if (stateTicks > 20 && state == -99) {
            setState(0);
            introPlaying = false;
            backImgA = null;
            backImgB = null;
            flagImg = null;
            cImg = null;
            rayImg = null;
            stateTicks = 0;
            evictIntroImages();
        }
    }

    /**
     * Per-frame paint. It counts the tick, hands off to drawIntro or drawTitleScreen when those
     * are active, and otherwise draws in layers: the stage or its split halves, full-field fills,
     * units shifted by the camera and shake, the header, effects, the notice, the state's menu or
     * action playback, the auto-fight hint, the black bottom band, the top bar, and finally the
     * sound panel with translation and clip restored.
     */
    public void paintContent(Graphics g) {
        stateTicks++;
        if (introPlaying) {
            drawIntro(g);
            return;
        }
        // winTicks++ > 15 first holds when winTicks was 16, so the win pause lasts 17 frames
        // before the result screen; battle images and kept effect resources are released at that
        // switch.
        if (state == 106 && winTicks++ > 15) {
            setState(102);
            evictBattleImages();
            unloadKeptImages();
        }
        if (state == 102) {
            drawTitleScreen(g);
            return;
        }
        updateScroll();
        // scrollX stays applied until the end of the frame; the shake is applied here only around
        // the stage.
        g.translate(scrollX, 0);
        g.translate(shakeX, shakeY);
        if (topSnapshot != null && bottomSnapshot != null) {
            drawSplit(g);
        } else {
            drawStage(g, 0, viewScrollX);
        }
        g.translate(-shakeX, -shakeY);
        // While either view shows a banner, the field is blacked out behind the units.
        if (playerView.bannerShown || enemyView.bannerShown) {
            g.setColor(0);
            g.fillRect(0, topBarHeight, getScreenWidth(), Window.getScreenHeight() - bottomBarHeight - topBarHeight);
        }
        if (flashPending) {
            flashPending = false;
            g.setColor(flashColor);
            g.fillRect(0, topBarHeight, getScreenWidth(), Window.getScreenHeight() - bottomBarHeight - topBarHeight);
        }
        // Units and the chest move with the camera offset, the shake and viewOffsetY; the matching
        // translate below removes exactly this sum.
        g.translate(viewScrollX + shakeX, shakeY + viewOffsetY);
        if (battleReady) {
            drawPlayerUnits(g);
            drawEnemyUnits(g);
            if (chestNpc != null) {
                chestNpc.drawFrames(g, chestNpc.getX(), chestNpc.getY(), 0);
                chestNpc.advanceFrame();
            }
        }
        g.translate(-viewScrollX - shakeX, -shakeY - viewOffsetY);
        // The header bar is hidden during action playback and on the result screen.
        if (state != 101 && state != 102) {
            drawHeaderBar(g);
        }
        drawEffects(g);
        drawNotice(g);
        // Per-state overlays: the command menu in 1 and 3, subtitle plus title in the targeting
        // states, option list plus title in 6 to 11, and in 101 the action lanes, drawn with the
        // shake offset.
        switch (state) {
            case 1:
            case 3:
                drawActionMenu(g);
                break;
            case 2:
            case 5:
            case 12:
            case 15:
            case 16:
            case 17:
                drawSubtitle(g);
                drawSelectTitle(g);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                drawOptionList(g);
                drawSelectTitle(g);
                break;
            case 101:
                g.translate(shakeX, shakeY);
                updateActionQueue(g);
                g.translate(-shakeX, -shakeY);
                break;
            default:
                break;
        }
        // Auto-fight hint, shown when the main unit has auto-fight type 1 and getArmor() of at
        // least 20, in the command states or during playback. Normally an image at the bottom
        // right of the fight area reflects the current setting. After a refused toggle, the toast
        // line scrolls from the right edge at 8 pixels a frame for 41 frames, in a different
        // colour on every third frame.
        if (mainUnit.getAutoFightType() == 1 && mainUnit.getArmor() >= 20 && (state == 1 || state == 3 || state == 101)) {
            if (autoBattleToast) {
                g.setClip(0, Window.getScreenHeight() - bottomBarHeight - TextHelper.fontHeight, getScreenWidth(), TextHelper.fontHeight);
                drawOutlinedText(g,
                        "\u4f7f\u7528\u8fc7\u5145\u503c\u5361\u5373\u53ef\u6c38\u4e45\u5f00\u542f\u81ea\u52a8\u6218\u6597",
                        toastTicks % 3 == 0 ? 16775930 : 16776960, 7934996, getScreenWidth() - toastTicks * 8, Window.getScreenHeight() - bottomBarHeight - TextHelper.fontHeight,
                        20);
                g.setClip(0, 0, Window.getScreenWidth(), Window.getScreenHeight());
                if (++toastTicks > 40) {
                    toastTicks = 0;
                    autoBattleToast = false;
                }
            } else {
                g.drawImage(mainUnit.isAutoFight() ? cachedImage("ff/auto_str1.hf") : cachedImage("ff/aotu_str2.hf"), getScreenWidth(), Window.getScreenHeight() - bottomBarHeight, 40);
            }
        }
        // Black band over the bottom area, drawn after everything on the field so nothing shows
        // through it.
        g.setColor(0);
        g.fillRect(0, Window.getScreenHeight() - bottomBarHeight, Window.getScreenWidth(), bottomBarHeight);
        drawBanner(g);
        g.translate(-scrollX, 0);
        g.setClip(0, 0, Window.getScreenWidth(), Window.getScreenHeight());
        // The sound panel is drawn after scrollX is removed, so it stays fixed on screen.
        drawOverlay(g);
        // Removes any positive x translation still present, so the next frame starts at 0.
        if (g.getTranslateX() > 0) {
            g.translate(-g.getTranslateX(), 0);
        }
    }

    /**
     * Null clears the block; other text is wrapped to the screen width minus textMargin on both
     * sides.
     */
    private void setInfoText(String text) {
        if (text == null) {
            infoBlock = null;
        } else {
            infoBlock = new RichTextBlock(Window.getScreenWidth() - textMargin * 2, text, 1, false);
        }
    }

    /**
     * Draws and advances each one-shot effect; the index steps back after a removal so the next
     * effect is not skipped.
     */
    public void drawEffects(Graphics g) {
        for (int i = 0; i < effects.size(); i++) {
            ActorSprite effect = (ActorSprite) effects.elementAt(i);
            effect.drawFrames(g, effect.getX(), effect.getY(), effect.getMirror());
            effect.advanceFrame();
            if (effect.getFrameIndex() == effect.getFrameCount()) {
                effects.removeElementAt(i);
                i--;
            }
        }
    }

    /**
     * Moves the camera toward its target by scrollSpeed without overshooting, then runs the shake.
     * Each shake frame flips the offset between +3 and -3, and shakeFrames drops only on the
     * positive swings. Example: shakeMode 1 with shakeFrames 2 gives y offsets +3, -3, +3, then a
     * frame that resets everything to 0.
     */
    private void updateScroll() {
        if (viewScrollX < viewScrollTarget) {
            viewScrollX += scrollSpeed;
            if (viewScrollX > viewScrollTarget) {
                viewScrollX = viewScrollTarget;
            }
        }
        if (viewScrollX > viewScrollTarget) {
            viewScrollX -= scrollSpeed;
            if (viewScrollX < viewScrollTarget) {
                viewScrollX = viewScrollTarget;
            }
        }
        if (shakeMode != 0) {
            if (shakeFrames > 0) {
                if (shakeMode == 1) {
                    shakeY = shakeY == 0 ? 3 : -shakeY;
                } else if (shakeMode == 2) {
                    shakeX = shakeX == 0 ? 3 : -shakeX;
                }
                if (shakeX > 0 || shakeY > 0) {
                    shakeFrames--;
                }
            } else {
                shakeMode = 0;
                shakeFrames = 0;
                shakeX = 0;
                shakeY = 0;
            }
        }
    }

    /**
     * Draws the two stage snapshots over black, the top half moving right and the bottom half left
     * by splitOffsetX.
     */
    private void drawSplit(Graphics g) {
        if (topSnapshot != null && bottomSnapshot != null) {
            if (splitAnimating) {
                splitOffsetX += 3;
            }
            g.setColor(0);
            g.fillRect(0, 0, getScreenWidth(), Window.getScreenHeight());
            g.drawImage(topSnapshot, splitOffsetX, 0, 20);
            g.drawImage(bottomSnapshot, -splitOffsetX, splitY, 20);
        }
    }

    public void clearSplit() {
        topSnapshot = null;
        bottomSnapshot = null;
        splitAnimating = false;
    }

    /**
     * Captures the stage into two images split at splitY, then recolours them: type 1 flips every
     * bit of each pixel, and type 2 keeps only the red and green bytes. The bottom image renders
     * the stage shifted up by splitY, so it holds only the lower part. Snapshots are allocated
     * only when absent, so clearSplit must run before a split with a different splitY.
     */
    public void buildSplitImages(int splitY, int type) {
        this.splitY = splitY;
        splitOffsetX = 0;
        splitAnimating = false;
        if (topSnapshot == null) {
            topSnapshot = Image.createImage(getScreenWidth(), splitY);
        }
        if (bottomSnapshot == null) {
            bottomSnapshot = Image.createImage(getScreenWidth(), Window.getScreenHeight() - bottomBarHeight - splitY);
        }
        drawStage(topSnapshot.getGraphics(), 0, 0);
        drawStage(bottomSnapshot.getGraphics(), -splitY, 0);
        // type 1 inverts the colours, type 2 keeps only red and green
        int[] topBuffer = new int[topSnapshot.getWidth() * topSnapshot.getHeight()];
        topSnapshot.getRGB(topBuffer, 0, topSnapshot.getWidth(), 0, 0, topSnapshot.getWidth(), topSnapshot.getHeight());
        for (int i = 0; i < topBuffer.length; i++) {
            if (type == 1) {
                topBuffer[i] ^= 0xffffffff;
            } else if (type == 2) {
                topBuffer[i] &= 0xffff00;
            }
        }
        // processAlpha is false, so the alpha byte changed above is ignored and the result is
        // drawn opaque.
        topSnapshot.getGraphics().drawRGB(topBuffer, 0, topSnapshot.getWidth(), 0, 0, topSnapshot.getWidth(), topSnapshot.getHeight(), false);
        int[] bottomBuffer = new int[bottomSnapshot.getWidth() * bottomSnapshot.getHeight()];
        bottomSnapshot.getRGB(bottomBuffer, 0, bottomSnapshot.getWidth(), 0, 0, bottomSnapshot.getWidth(), bottomSnapshot.getHeight());
        for (int i = 0; i < bottomBuffer.length; i++) {
            if (type == 1) {
                bottomBuffer[i] ^= 0xffffffff;
            } else if (type == 2) {
                bottomBuffer[i] &= 0xffff00;
            }
        }
        bottomSnapshot.getGraphics().drawRGB(bottomBuffer, 0, bottomSnapshot.getWidth(), 0, 0, bottomSnapshot.getWidth(), bottomSnapshot.getHeight(), false);
    }

    /**
     * Renders the top bar once into topBarImg, with the enemy name on one side and the player name
     * on the other. When the screen is wider than tall, the bar is a vertical strip topBarHeight
     * wide and as tall as the screen minus the sound panel, built with the rotated transforms 5
     * and 7, with the names placed above and below its middle. Otherwise it is a horizontal strip
     * across the fight area, with bevel lines and corner pieces.
     */
    private void buildTopBar() {
        if (isPortrait()) {
            topBarImg = Image.createImage(topBarHeight, Window.getScreenHeight() - GameScreen.soundPlayer.getHeight());
            Graphics gfx = topBarImg.getGraphics();
            gfx.setColor(8328450);
            gfx.fillRect(0, 0, topBarHeight, Window.getScreenHeight() - GameScreen.soundPlayer.getHeight());
            for (int col = 0; col < topBarHeight; col++) {
                gfx.drawRegion(ResourceLoader.loadImage("r/fight_top_back.hf"), 0, 0,
                        ResourceLoader.loadImage("r/fight_top_back.hf").getWidth(), ResourceLoader.loadImage("r/fight_top_back.hf").getHeight(),
                        5, col, 0, 20);
                gfx.drawRegion(ResourceLoader.loadImage("r/fight_top_back.hf"), 0, 0,
                        ResourceLoader.loadImage("r/fight_top_back.hf").getWidth(), ResourceLoader.loadImage("r/fight_top_back.hf").getHeight(),
                        7, col, ResourceLoader.loadImage("r/fight_top_back.hf").getHeight(), 20);
            }
            ResourceLoader.drawTiled(gfx, 0, 0, topBarHeight, Window.getScreenHeight() - GameScreen.soundPlayer.getHeight(), "wen_10p");
            drawOutlinedText(gfx, rightName, 16711570, 0, (topBarImg.getWidth() - TextHelper.chineseCharWidth * 4) / 2, topBarImg.getHeight() / 2 - 20, 36);
            drawOutlinedText(gfx, leftName, 16711570, 0, (topBarImg.getWidth() + TextHelper.chineseCharWidth * 4) / 2, topBarImg.getHeight() / 2 + 20, 24);
        } else {
            topBarImg = Image.createImage(getScreenWidth(), topBarHeight);
            Graphics gfx = topBarImg.getGraphics();
            gfx.setColor(8328450);
            gfx.fillRect(0, 0, getScreenWidth(), topBarHeight);
            // One pass per pixel row: the background image ends at the centre and its mirror
            // starts there.
            for (int col = 0; col < topBarHeight; col++) {
                gfx.drawImage(ResourceLoader.loadImage("r/fight_top_back.hf"), getScreenWidth() / 2, col, 24);
                gfx.drawRegion(ResourceLoader.loadImage("r/fight_top_back.hf"), 0, 0,
                        ResourceLoader.loadImage("r/fight_top_back.hf").getWidth(), ResourceLoader.loadImage("r/fight_top_back.hf").getHeight(),
                        2, getScreenWidth() / 2, col, 20);
            }
            ResourceLoader.drawTiled(gfx, 0, 0, getScreenWidth(), topBarHeight, "wen_10p");
            gfx.setColor(6758169);
            gfx.drawLine(0, topBarHeight - 1, getScreenWidth() - 1, topBarHeight - 1);
            gfx.setColor(16645489);
            gfx.drawLine(0, topBarHeight - 2, getScreenWidth() - 1, topBarHeight - 2);
            gfx.setColor(14582813);
            gfx.drawLine(0, topBarHeight - 3, getScreenWidth() - 1, topBarHeight - 3);
            gfx.drawImage(ResourceLoader.loadImage("r/fight_top_c.hf"), 0, topBarHeight, 36);
            gfx.drawRegion(ResourceLoader.loadImage("r/fight_top_c.hf"), 0, 0, ResourceLoader.loadImage("r/fight_top_c.hf").getWidth(), ResourceLoader.loadImage("r/fight_top_c.hf").getHeight(), 2, getScreenWidth(), topBarHeight, 40);
            gfx.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 5, 16, topBarHeight, 36);
            gfx.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 7, getScreenWidth() - 16, topBarHeight, 40);
            // The horizontal layout puts rightName at x 20 and right-aligns leftName at the far
            // edge, matching enemy units on the left and player units on the right.
            drawOutlinedText(gfx, rightName, 16711570, 0, 20, (topBarHeight - 2 - TextHelper.fontHeight) / 2, 20);
            drawOutlinedText(gfx, leftName, 16711570, 0, getScreenWidth() - 20, (topBarHeight - 2 - TextHelper.fontHeight) / 2, 24);
        }
    }

    /**
     * Picks this battle's random look: flipMode 0 or 2, one variant for each stage effect, and one
     * list of scenery positions. Scenery files are named by slot number, s<stage>_e_<i>.hf, so the
     * i-th position of every variant uses the same image. Example: stage 1 has three position
     * lists of four, so s1_e_0 to s1_e_3 are loaded whichever list is picked.
     */
    private void loadStageAssets() {
        flipMode = MathUtil.randomInt(2) == 0 ? 2 : 0;
        if (stageEffectSlots[stageId].length > 0) {
            stageEffects = new BattleEffect[stageEffectSlots[stageId].length];
            for (int i = 0; i < stageEffects.length; i++) {
                stageEffects[i] = new BattleEffect(0, 0, 8);
                stageEffects[i].setVariant(MathUtil.randomInt(stageEffectSlots[stageId][i].length));
                // [variant][0] indexes GameScreen.effectAnimations; onInteract receives the static
                // keep maps, which unloadKeptImages later releases.
                stageEffects[i].playAnimation(GameScreen.effectAnimations[stageEffectSlots[stageId][i][stageEffects[i].getVariant()][0]], true);
                stageEffects[i].onInteract(keepImageNames, keepSoundNames);
            }
        }
        if (stageImagePositions[stageId].length > 0) {
            variantIndex = MathUtil.randomInt(stageImagePositions[stageId].length);
            if (stageImagePositions[stageId][variantIndex].length > 0) {
                stageImages = new Image[stageImagePositions[stageId][variantIndex].length];
                for (int i = 0; i < stageImages.length; i++) {
                    stageImages[i] = ResourceLoader.loadImage(new StringBuffer().append("fightscene/s").append(stageId).append("_e_").append(i)
                            .append(".hf").toString());
                }
            }
        }
    }

    /**
     * Draws the stage layers with parallax. offX moves the floor by a third (a half on stages 5 to
     * 7), the ground by two thirds (a half on 5 and 7), the head layer by the full amount and the
     * foreground by one and a half, so nearer layers move more. offY shifts everything vertically
     * for the split snapshots. Except on stage 0, the ground is drawn twice side by side with
     * opposite mirroring, and the head layer always is.
     */
    private void drawStage(Graphics g, int offY, int offX) {
        if (stageId != 5 && stageId != 6 && stageId != 7) {
            g.drawRegion(floorImg, 0, 0, floorImg.getWidth(), floorImg.getHeight(), flipMode, -5 + offX / 3, topBarHeight + offY, 20);
        } else {
            g.drawRegion(floorImg, 0, 0, floorImg.getWidth(), floorImg.getHeight(), flipMode, -10 + offX / 2, topBarHeight + offY, 20);
        }
        if (stageId == 0) {
            g.drawRegion(groundImg, 0, 0, groundImg.getWidth(), groundImg.getHeight(), flipMode, -5 + MathUtil.roundToInt(offX / 1.5F), 60 + topBarHeight + offY, 20);
        } else if (stageId != 7 && stageId != 5) {
            g.drawRegion(groundImg, 0, 0, groundImg.getWidth(), groundImg.getHeight(), flipMode, -5 + MathUtil.roundToInt(offX / 1.5F), 60 + topBarHeight + offY, 20);
            g.drawRegion(groundImg, 0, 0, groundImg.getWidth(), groundImg.getHeight(), flipMode == 0 ? 2 : 0,
                    -5 + MathUtil.roundToInt(offX / 1.5F) + groundImg.getWidth(), 60 + topBarHeight + offY, 20);
        } else {
            g.drawRegion(groundImg, 0, 0, groundImg.getWidth(), groundImg.getHeight(), flipMode, -5 + offX / 2, 60 + topBarHeight + offY, 20);
            g.drawRegion(groundImg, 0, 0, groundImg.getWidth(), groundImg.getHeight(), flipMode == 0 ? 2 : 0, -5 + offX / 2 + groundImg.getWidth(),
                    60 + topBarHeight + offY, 20);
        }
        g.drawRegion(headImg, 0, 0, headImg.getWidth(), headImg.getHeight(), flipMode == 0 ? 2 : 0, -20 + offX + headImg.getWidth(),
                71 + topBarHeight + offY, 20);
        g.drawRegion(headImg, 0, 0, headImg.getWidth(), headImg.getHeight(), flipMode, -20 + offX, 71 + topBarHeight + offY, 20);
        if (stageEffects != null) {
            for (int i = 0; i < stageEffects.length; i++) {
                // parallax: far effects scroll slower, near ones faster
                if (stageEffectSlots[stageId][i][stageEffects[i].getVariant()][2] < 60 + topBarHeight) {
                    bgOffset = offX / 2;
                } else if (stageEffectSlots[stageId][i][stageEffects[i].getVariant()][2] < topBarHeight + 176) {
                    bgOffset = offX;
                } else {
                    bgOffset = MathUtil.roundToInt(offX * 1.5F);
                }
                // With flipMode 0, effects sit at their design x; mirrored stages place them at
                // width minus x. Effect 1 of stage 3 instead travels: right by 1 per frame,
                // wrapping from 261 to -200, or, when mirrored, left by 2, wrapping below -20 to
                // 460.
                if (flipMode == 0) {
                    if (stageId == 3 && i == 1) {
                        if (++bossX > 260) {
                            bossX = -200;
                        }
                        stageEffects[i].drawFrames(g, bossX + bgOffset, stageEffectSlots[stageId][i][stageEffects[i].getVariant()][2] + topBarHeight + offY, flipMode);
                    } else {
                        stageEffects[i].drawFrames(g, stageEffectSlots[stageId][i][stageEffects[i].getVariant()][1] + bgOffset, stageEffectSlots[stageId][i][stageEffects[i].getVariant()][2] + topBarHeight + offY, flipMode);
                    }
                } else if (stageId == 3 && i == 1) {
                    if ((bossX -= 2) < -20) {
                        bossX = 460;
                    }
                    stageEffects[i].drawFrames(g, bossX + bgOffset, stageEffectSlots[stageId][i][stageEffects[i].getVariant()][2] + topBarHeight + offY, flipMode);
                } else {
                    stageEffects[i].drawFrames(g, getScreenWidth() - stageEffectSlots[stageId][i][stageEffects[i].getVariant()][1] + bgOffset,
                            stageEffectSlots[stageId][i][stageEffects[i].getVariant()][2] + topBarHeight + offY, flipMode);
                }
                stageEffects[i].advanceFrame();
            }
        }
        // Foreground strip along the bottom of the field: on stage 8 two copies with opposite
        // mirroring, on stage 1 seven bobbing tiles with effect1Img third, elsewhere a single
        // copy.
        if (stageId == 8) {
            g.drawRegion(effectImg, 0, 0, effectImg.getWidth(), effectImg.getHeight(), flipMode == 0 ? 2 : 0,
                    -30 + effectImg.getWidth() + MathUtil.roundToInt(offX * 1.5F), Window.getScreenHeight() - bottomBarHeight + offY, 36);
            g.drawRegion(effectImg, 0, 0, effectImg.getWidth(), effectImg.getHeight(), flipMode, -30 + MathUtil.roundToInt(offX * 1.5F),
                    Window.getScreenHeight() - bottomBarHeight + offY, 36);
        } else if (stageId == 1) {
            // waveOffset steps every second frame and reverses after passing 4 or 0, so it runs
            // from -1 to 5.
            if (waveTick++ % 2 == 1) {
                waveOffset += waveDir;
            }
            if (waveOffset > 4) {
                waveDir = -1;
            } else if (waveOffset < 0) {
                waveDir = 1;
            }
            barOffsetX = 0;
            for (int i = 0; i < 7; i++) {
                if (i == 2) {
                    g.drawImage(effect1Img, -30 + MathUtil.roundToInt(offX * 1.5F) + barOffsetX, Window.getScreenHeight() - bottomBarHeight + offY + waveOffset, 36);
                    barOffsetX += effect1Img.getWidth();
                } else {
                    g.drawImage(effectImg, -30 + MathUtil.roundToInt(offX * 1.5F) + barOffsetX, Window.getScreenHeight() - bottomBarHeight + offY + waveOffset, 36);
                    barOffsetX += effectImg.getWidth();
                }
            }
        } else {
            g.drawRegion(effectImg, 0, 0, effectImg.getWidth(), effectImg.getHeight(), flipMode, -30 + MathUtil.roundToInt(offX * 1.5F),
                    Window.getScreenHeight() - bottomBarHeight + offY, 36);
        }
        // Scenery positions are absolute screen coordinates anchored at the image's bottom right;
        // only offX and offY shift them.
        if (stageImages != null) {
            for (int i = 0; i < stageImages.length; i++) {
                g.drawImage(stageImages[i], stageImagePositions[stageId][variantIndex][i][0] + offX, stageImagePositions[stageId][variantIndex][i][1] + offY, 40);
            }
        }
    }

    /**
     * Draws player units in three passes so that overlays sit above every body. The first pass
     * draws bodies, with the target marker drawn before, and so beneath, its unit; the second
     * draws gauges and status icons; the third draws the info tip for the selected unit in states
     * 12, 15, 16 and 17. A unit with getSpirit() <= 0 and isInvincible() is drawn as fallen: the
     * icon set plus skull for sprite type 1, a mirrored dead image otherwise.
     */
    private void drawPlayerUnits(Graphics g) {
        if (playerUnits != null) {
            for (int i = 0; i < playerUnits.size(); i++) {
                Actor2 unit = (Actor2) playerUnits.elementAt(i);
                if (selectedUnit == i && (state == 12 || state == 15 || state == 16 || state == 17) && unit != null && !unit.isHidden()) {
                    drawTargetMarker(g, unit);
                }
                if (unit != null && !unit.isHidden()) {
                    if (unit.getSpirit() <= 0 && unit.isInvincible()) {
                        if (unit.getSpriteType() == 1) {
                            getIconSet().drawFrames(g, unit.getX(), unit.getY(), 0);
                            getIconSet().advanceFrame();
                            getDeathSprite().drawFrames(g, unit.getX(), unit.getY(), 0);
                            getDeathSprite().advanceFrame();
                        } else {
                            g.drawRegion(ResourceLoader.loadImage("r/dead.hf"), 0, 0, ResourceLoader.loadImage("r/dead.hf").getWidth(),
                                    ResourceLoader.loadImage("r/dead.hf").getHeight(), 2, unit.getX(), unit.getY() + 10, 33);
                        }
                    } else {
                        unit.paint(g);
                        // Animation stops advancing while isHoldComplete() is true.
                        if (!unit.isHoldComplete()) {
                            unit.advanceFrame();
                        }
                    }
                }
            }
            for (int i = 0; i < playerUnits.size(); i++) {
                Actor2 unit = (Actor2) playerUnits.elementAt(i);
                if (unit != null && !unit.isHidden() && (unit.getSpirit() > 0 || !unit.isInvincible())) {
                    // During playback (state 101), gauges show only for units held by one of the
                    // views.
                    if (state != 101 || playerView.containsActor(unit) || enemyView.containsActor(unit)) {
                        drawUnitGauges(g, unit);
                    }
                    drawUnitStatus(g, unit);
                }
            }
            if (state == 12 || state == 15 || state == 16 || state == 17) {
                Actor2 unit = (Actor2) playerUnits.elementAt(selectedUnit);
                if (unit != null && !unit.isHidden()) {
                    drawUnitInfo(g, unit, true);
                }
            }
        }
    }

    /**
     * Same passes as drawPlayerUnits, for enemies. It uses compact gauges that skip airborne
     * units, shows the tip in states 2 and 5, and draws the target marker only once tipText
     * exists. Fallen enemies face the other way: the icon set gets 2 as its last argument and the
     * dead image is not mirrored.
     */
    private void drawEnemyUnits(Graphics g) {
        if (enemyUnits != null) {
            for (int i = 0; i < enemyUnits.size(); i++) {
                Actor2 unit = (Actor2) enemyUnits.elementAt(i);
                if (selectedUnit == i && (state == 2 || state == 5) && unit != null && !unit.isHidden() && (unit.getSpirit() > 0 || !unit.isInvincible())
                        && tipText != null) {
                    drawTargetMarker(g, unit);
                }
                if (unit != null && !unit.isHidden()) {
                    if (unit.getSpirit() <= 0 && unit.isInvincible()) {
                        if (unit.getSpriteType() == 1) {
                            getIconSet().drawFrames(g, unit.getX(), unit.getY(), 2);
                            getIconSet().advanceFrame();
                            getDeathSprite().drawFrames(g, unit.getX(), unit.getY(), 0);
                            getDeathSprite().advanceFrame();
                        } else {
                            g.drawImage(ResourceLoader.loadImage("r/dead.hf"), unit.getX(), unit.getY() + 10, 33);
                        }
                    } else {
                        unit.paint(g);
                        if (!unit.isHoldComplete()) {
                            unit.advanceFrame();
                        }
                    }
                }
            }
            for (int i = 0; i < enemyUnits.size(); i++) {
                Actor2 unit = (Actor2) enemyUnits.elementAt(i);
                if (unit != null && !unit.isHidden() && (unit.getSpirit() > 0 || !unit.isInvincible())) {
                    if ((state != 101 || playerView.containsActor(unit) || enemyView.containsActor(unit)) && !unit.isAirborne()) {
                        drawUnitGaugesCompact(g, unit);
                    }
                    drawUnitStatus(g, unit);
                }
            }
            if (state == 2 || state == 5) {
                Actor2 unit = (Actor2) enemyUnits.elementAt(selectedUnit);
                if (unit != null && !unit.isHidden() && (unit.getSpirit() > 0 || !unit.isInvincible()) && tipText != null) {
                    drawUnitInfo(g, unit, false);
                }
            }
        }
    }

    /**
     * Animated marker from GameScreen.stateIcons[4] at the unit's foot point, plus the selection
     * image and its mirror 15 pixels to each side.
     */
    private void drawTargetMarker(Graphics g, Actor2 unit) {
        GameScreen.stateIcons[4].drawFrames(g, unit.getX(), unit.getY(), 0);
        GameScreen.stateIcons[4].advanceFrame();
        g.drawImage(selectMarkImg, unit.getX() - 15, unit.getY(), 36);
        g.drawRegion(selectMarkImg, 0, 0, selectMarkImg.getWidth(), selectMarkImg.getHeight(), 2, unit.getX() + 15, unit.getY(), 40);
    }

    /**
     * Draws the tip box laid out by showUnitTip. Player tips show getWeight in the fh digits and
     * getShield in the fm digits on a row 10 pixels lower, which is why showUnitTip makes them 10
     * pixels taller. Enemy tips show only getWeight, and skip it for airborne units. The flag sits
     * at the tip's edge nearer the unit.
     */
    private void drawUnitInfo(Graphics g, Actor2 unit, boolean isPlayer) {
        if (isPlayer) {
            g.drawRegion(selectFlagImg, 0, 0, selectFlagImg.getWidth(), selectFlagImg.getHeight(), 2, tipX + tipWidth - 5, unit.getY() - 39, 20);
        } else {
            g.drawImage(selectFlagImg, tipX + 5, unit.getY() - 39, 24);
        }
        g.setColor(6498073);
        g.fillRect(tipX + 2, tipY + 2, tipWidth - 4, tipHeight - 4);
        g.setColor(0);
        g.drawLine(tipX + 1, tipY, tipX + tipWidth - 2, tipY);
        g.drawLine(tipX + 1, tipY + tipHeight, tipX + tipWidth - 2, tipY + tipHeight);
        g.drawLine(tipX, tipY + 1, tipX, tipY + tipHeight - 2);
        g.drawLine(tipX + tipWidth, tipY + 1, tipX + tipWidth, tipY + tipHeight - 2);
        g.setColor(15309119);
        g.drawRect(tipX + 1, tipY + 1, tipWidth - 3, tipHeight - 3);
        tipText.paint(g, tipX + 5, tipY + 3, false);
        if (isPlayer) {
            drawNumber(g, String.valueOf(unit.getWeight()), tipX + tipWidth - 6, tipY + 3 + tipText.getItemHeight() + 2, 8, "fh");
            drawNumber(g, String.valueOf(unit.getShield()), tipX + tipWidth - 6, tipY + 3 + tipText.getItemHeight() + 2 + 10, 8, "fm");
        } else if (!unit.isAirborne()) {
            drawNumber(g, String.valueOf(unit.getWeight()), tipX + tipWidth - 6, tipY + 3 + tipText.getItemHeight() + 2, 8, "fh");
        }
    }

    /**
     * Draws an icon for each active status. Animated icons are single shared sprites created on
     * first need, so their frames advance once for each unit drawn with that status. The silence,
     * guard and knockdown icons step outward by smallStatusOffset (5 after silence, 12 after each
     * of the others), toward the right when getMirror() is 2 and toward the left otherwise.
     */
    public void drawUnitStatus(Graphics g, Actor2 unit) {
        if (unit.isActivated()) {
            if (auraSprite == null) {
                auraSprite = new BattleEffect(0, 0, 8);
                auraSprite.playAnimation(GameScreen.effectIcons[17], true);
                auraSprite.onInteract(keepImageNames, keepSoundNames);
            }
            auraSprite.drawFrames(g, unit.getX(), unit.getY() - 10, 0);
            auraSprite.advanceFrame();
        }
        if (unit.isHoldComplete()) {
            if (freezeImg == null) {
                freezeImg = ResourceLoader.loadImage("fs/s_f.hf");
            }
            g.drawImage(freezeImg, unit.getX(), unit.getY() + 5, 33);
        }
        if (unit.isStunComplete()) {
            if (poisonSprite == null) {
                poisonSprite = new BattleEffect(0, 0, 8);
                poisonSprite.playAnimation(GameScreen.effectIcons[19], true);
                poisonSprite.onInteract(keepImageNames, keepSoundNames);
            }
            poisonSprite.drawFrames(g, unit.getX(), unit.getY() - 30, 0);
            poisonSprite.advanceFrame();
        }
        // Dodge frames 0 and 1 use htmd_1, frame 2 uses htmd_2, and other frames show nothing.
        if (unit.isDodging()) {
            if (unit.getFrame() != 1 && unit.getFrame() != 0) {
                if (unit.getFrame() == 2) {
                    if (htmd2Sprite == null) {
                        htmd2Sprite = new BattleEffect(0, 0, 8);
                        htmd2Sprite.playAnimation("htmd_2", true);
                        htmd2Sprite.onInteract(keepImageNames, keepSoundNames);
                    }
                    htmd2Sprite.drawFrames(g, unit.getX(), unit.getY(), 0);
                    htmd2Sprite.advanceFrame();
                }
            } else {
                if (htmd1Sprite == null) {
                    htmd1Sprite = new BattleEffect(0, 0, 8);
                    htmd1Sprite.playAnimation("htmd_1", true);
                    htmd1Sprite.onInteract(keepImageNames, keepSoundNames);
                }
                htmd1Sprite.drawFrames(g, unit.getX(), unit.getY(), 0);
                htmd1Sprite.advanceFrame();
            }
        }
        if (unit.isSilenced()) {
            if (silenceSprite == null) {
                silenceSprite = new BattleEffect(0, 0, 8);
                silenceSprite.playAnimation(GameScreen.effectIcons[18], true);
                silenceSprite.onInteract(keepImageNames, keepSoundNames);
            }
            if (unit.getMirror() == 2) {
                silenceSprite.drawFrames(g, unit.getX() + 10, unit.getY() - 35, 0);
            } else {
                silenceSprite.drawFrames(g, unit.getX() - 10, unit.getY() - 35, 0);
            }
            silenceSprite.advanceFrame();
            smallStatusOffset += 5;
        }
        if (unit.isGuardComplete()) {
            if (stunImg == null) {
                stunImg = ResourceLoader.loadImage("fs/s_gu.hf");
            }
            if (unit.getMirror() == 2) {
                g.drawImage(stunImg, unit.getX() + 10 + smallStatusOffset, unit.getY() - 30, 36);
            } else {
                g.drawImage(stunImg, unit.getX() - 10 - smallStatusOffset, unit.getY() - 30, 40);
            }
            smallStatusOffset += 12;
        }
        if (unit.isKnockdownComplete()) {
            if (sealImg == null) {
                sealImg = ResourceLoader.loadImage("fs/s_su.hf");
            }
            if (unit.getMirror() == 2) {
                g.drawRegion(sealImg, 0, 0, sealImg.getWidth(), sealImg.getHeight(), 2, unit.getX() + 10 + smallStatusOffset, unit.getY() - 30, 36);
            } else {
                g.drawImage(sealImg, unit.getX() - 10 - smallStatusOffset, unit.getY() - 30, 40);
            }
            smallStatusOffset += 12;
        }
        if (unit.isHitComplete()) {}
        smallStatusOffset = 0;
    }

    /**
     * Eases selectTitleY down by a third of the gap plus 1 each frame, snapping at the target; it
     * only ever moves down. Example: 160 toward 53 goes to 124, then 100, then 84. It draws the
     * selected command's 50x28 title cell, so menuKinds and selectedIndex must be valid.
     */
    public final void drawSelectTitle(Graphics g) {
        if (selectTitleY > selectTitleTargetY) {
            selectTitleY += (selectTitleTargetY - selectTitleY) / 3 - 1;
            if (selectTitleY < selectTitleTargetY) {
                selectTitleY = selectTitleTargetY;
            }
        }
        g.drawImage(moImg, getScreenWidth() / 2 - 30, selectTitleY, 6);
        g.drawRegion(selTitle2Img, 0, menuKinds[selectedIndex] * 28, 50, 28, 0, getScreenWidth() / 2 + 5, selectTitleY, 3);
    }

    /**
     * Starts the subtitle with half the fight width as its y; drawSubtitle eases it up from there
     * to the top bar.
     */
    public void setRoundTitle(String title) {
        subtitle = title;
        subtitleY = getScreenWidth() / 2;
        selectTitleTargetY = topBarHeight + 15;
    }

    public final void drawSubtitle(Graphics g) {
        if (subtitle.length() > 0) {
            if (subtitleY > subtitleTargetY) {
                subtitleY += (subtitleTargetY - subtitleY) / 3 - 1;
                if (subtitleY < subtitleTargetY) {
                    subtitleY = subtitleTargetY;
                }
            }
            g.drawRegion(nameBackImg, 0, 0, nameBackImg.getWidth(), nameBackImg.getHeight(), 2, getScreenWidth() / 2 + 20, subtitleY + offsetY, 20);
            drawOutlinedText(g, subtitle, 16776960, 7934996, getScreenWidth() / 2 + 55, subtitleY + 3 + offsetY, 20);
        }
    }

    /**
     * Draws the top bar and the two sword halves, stepping bannerSlide by 10 a frame. Phases 1 and
     * 3 close the swords over three frames (-20, -10, then -3); phase 3 then becomes 2, while
     * phase 1 becomes 0 with bannerDone set, which skips the swords for that one frame. Phase 2
     * opens them back to -30 and becomes 100, after which the countdown from getCountdown, never
     * below 0, is shown except in state 105. The wider-than-tall layout centres everything on the
     * vertical bar at the right.
     */
    public final void drawBanner(Graphics g) {
        if (isPortrait()) {
            g.drawImage(topBarImg, Window.getScreenWidth(), 0, 24);
            if (bannerPhase == 1 || bannerPhase == 3) {
                bannerSlide += 10;
                if (bannerSlide > -3) {
                    bannerSlide = -3;
                    if (bannerPhase == 3) {
                        bannerPhase = 2;
                    } else {
                        bannerPhase = 0;
                        bannerDone = true;
                    }
                }
            } else if (bannerPhase == 2) {
                bannerSlide -= 10;
                if (bannerSlide <= -30) {
                    bannerSlide = -30;
                    bannerPhase = 100;
                }
            }
            if (!bannerDone) {
                g.drawImage(swordImg, Window.getScreenWidth() - topBarImg.getWidth() / 2 + bannerSlide, topBarImg.getHeight() / 2, 3);
                g.drawRegion(swordImg, 0, 0, swordImg.getWidth(), swordImg.getHeight(), 2, Window.getScreenWidth() - topBarImg.getWidth() / 2 - bannerSlide,
                        topBarImg.getHeight() / 2, 3);
            } else {
                bannerDone = false;
            }
            if (state != 105 && bannerPhase == 100) {
                drawNumber(g, String.valueOf(getCountdown() < 0L ? 0L : getCountdown()), Window.getScreenWidth() - 23, topBarImg.getHeight() / 2, 8, "ft");
            }
        } else {
            g.drawImage(topBarImg, 0, 0, 20);
            if (bannerPhase == 1 || bannerPhase == 3) {
                bannerSlide += 10;
                if (bannerSlide > -3) {
                    bannerSlide = -3;
                    if (bannerPhase == 3) {
                        bannerPhase = 2;
                    } else {
                        bannerPhase = 0;
                        bannerDone = true;
                    }
                }
            } else if (bannerPhase == 2) {
                bannerSlide -= 10;
                if (bannerSlide <= -30) {
                    bannerSlide = -30;
                    bannerPhase = 100;
                }
            }
            if (!bannerDone) {
                g.drawImage(swordImg, getScreenWidth() / 2 + bannerSlide, 17, 3);
                g.drawRegion(swordImg, 0, 0, swordImg.getWidth(), swordImg.getHeight(), 2, getScreenWidth() / 2 - bannerSlide, 17, 3);
            } else {
                bannerDone = false;
            }
            if (state != 105 && bannerPhase == 100) {
                drawNumber(g, String.valueOf(getCountdown() < 0L ? 0L : getCountdown()), getScreenWidth() / 2 + 14, 17, 8, "ft");
            }
        }
    }

    /**
     * Draws text four times in shadowColor, offset by one pixel up, down, left and right, then
     * once in color on top; null text draws nothing.
     */
    public void drawOutlinedText(Graphics g, String text, int color, int shadowColor, int x, int y, int anchor) {
        if (text != null) {
            g.setFont(TextHelper.font);
            g.setColor(shadowColor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x, y + 1, anchor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.setColor(color);
            g.drawString(text, x, y, anchor);
        }
    }

    /**
     * Draws a number at (x, y) from the digit strip r/<series>.hf; a null series means 0. Only a
     * LEFT or RIGHT bit in anchor produces output: LEFT draws forward from x, while RIGHT draws
     * from the last glyph backward, so x is the right end. TOP and BOTTOM shift the vertically
     * centred glyphs 4 pixels down or up, and codes 11 to 13 use separate images. Series 0 spaces
     * glyphs one pixel apart, other series overlap them by one. Example: an 88-pixel fh strip has
     * 8-pixel cells, so 125 drawn right-anchored puts 5 at x, 2 at x - 7 and 1 at x - 14.
     */
    protected void drawNumber(Graphics g, String number, int x, int y, int anchor, String series) {
        if (series == null) {
            series = "0";
        }
        int padding;
        if (series.equals("0")) {
            padding = 1;
        } else {
            padding = -1;
        }
        int[] codes = MathUtil.toSymbolCodes(number);
        g.translate(x, y);
        int yOffset = 0;
        if ((anchor & Graphics.TOP) == Graphics.TOP) {
            yOffset = 4;
        } else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            yOffset = -4;
        }
        int sideOffset = 0;
        Image strip = ResourceLoader.loadImage(new StringBuffer().append("r/").append(series).append(".hf").toString());
        int digitW = strip.getWidth() / 10;
        int digitH = strip.getHeight();
        int slotW;
        // these strips carry an extra eleventh glyph
        if (!series.equals("fb_h") && !series.equals("fd") && !series.equals("fe") && !series.equals("fh") && !series.equals("fm")) {
            slotW = strip.getWidth() / 10;
        } else {
            slotW = strip.getWidth() / 11;
        }
        if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
            for (int i = 0; i < codes.length; i++) {
                if (codes[i] == 11) {
                    g.drawImage(ResourceLoader.loadImage("r/11.hf"), sideOffset, yOffset, Graphics.LEFT | Graphics.VCENTER);
                } else if (codes[i] == 12) {
                    g.drawImage(ResourceLoader.loadImage("r/12.hf"), sideOffset, yOffset, Graphics.LEFT | Graphics.VCENTER);
                } else if (codes[i] == 13) {
                    g.drawImage(ResourceLoader.loadImage("r/13.hf"), sideOffset, yOffset, Graphics.LEFT | Graphics.VCENTER);
                } else {
                    g.drawRegion(strip, codes[i] * slotW, 0, slotW, digitH, 0, sideOffset, yOffset, Graphics.LEFT | Graphics.VCENTER);
                }
                sideOffset += slotW + padding;
            }
        } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            for (int i = codes.length - 1; i > -1; i--) {
                if (codes[i] == 11) {
                    g.drawImage(ResourceLoader.loadImage("r/11.hf"), sideOffset, yOffset, Graphics.RIGHT | Graphics.VCENTER);
                } else if (codes[i] == 12) {
                    g.drawImage(ResourceLoader.loadImage("r/12.hf"), sideOffset, yOffset, Graphics.RIGHT | Graphics.VCENTER);
                } else if (codes[i] == 13) {
                    g.drawImage(ResourceLoader.loadImage("r/13.hf"), sideOffset, yOffset, Graphics.RIGHT | Graphics.VCENTER);
                } else {
                    g.drawRegion(strip, codes[i] * slotW, 0, slotW, digitH, 0, sideOffset, yOffset, Graphics.RIGHT | Graphics.VCENTER);
                }
                sideOffset -= slotW + padding;
            }
        }
        g.translate(-x, -y);
    }

    /**
     * Rebuilds damageText and damageKind for the current command against targetUnit. For skills
     * (type 2) it finds the skill whose getLevel equals selectedAction and asks
     * SkillEffects.describeDamage: text with % after its first character gets one kind label, and
     * any other text gets a leading minus and the other label. For a plain attack (type 1) it
     * estimates damage from the unit's getHealth against the target's getDefense, scaled by
     * getResolve() / 100. Other types, or a missing unit, leave both strings empty.
     */
    private void updateDamageText() {
        damageText = "";
        damageKind = "";
        if (currentUnit != null && targetUnit != null) {
            int action = getActionType();
            if (action == 2) {
                GameState skill = null;
                GameState[] skills = currentUnit.getSprites();
                if (skills != null && skills.length != 0) {
                    for (int i = 0; i < skills.length; i++) {
                        if (skills[i] != null && skills[i].getLevel() == selectedAction) {
                            skill = skills[i];
                            break;
                        }
                    }
                    if (skill == null) {
                        return;
                    }
                    damageText = SkillEffects.describeDamage(selectedAction, skill.getLives(), skill.getSpeed(), currentUnit.getShield());
                    if (damageText.indexOf("%") > 0) {
                        damageKind = "\u673a\u7387";
                        return;
                    }
                    damageText = new StringBuffer().append("-").append(damageText).toString();
                    damageKind = "\u5a01\u529b";
                    return;
                }
                return;
            }
            if (action == 1) {
                damageText = new StringBuffer().append("-")
                        .append(GameFormulas.differenceScaled(GameFormulas.randomizedValue(currentUnit.getHealth(), 0.0F, false), GameFormulas.identity(targetUnit.getDefense()), targetUnit.getResolve() / 100.0F))
                        .append("").toString();
                damageKind = "\u5a01\u529b";
            }
        }
    }

    /**
     * True when the screen is wider than tall; that case gets the vertical top bar and the
     * narrower fight area.
     */
    private boolean isPortrait() {
        return Window.getScreenWidth() > Window.getScreenHeight();
    }

    public final void drawOverlay(Graphics g) {
        GameScreen.soundPlayer.draw(g);
    }

    /**
     * Routes key input; nothing happens in state -100. Codes 117 or 42 open chat input after the
     * checks at the end. 106 or 35 go to the sound panel, 110 or 57 open preset chat lines on
     * channel 6, and 109 or 48 open a battle report on certain maps, or otherwise a chat screen.
     * Unless one of those returned, the left soft key may toggle auto-fight, and the key then goes
     * to the handler for the current state.
     */
    public void handlePointer(int keyCode, int action) {
        if (state == -100) {
            return;
        }
        if (keyCode != 117 && keyCode != 42) {
            if (keyCode != 106 && keyCode != 35) {
                if (keyCode == 110 || keyCode == 57) {
                    // Preset lines are offered only on channel 6, the channel the input branch
                    // addresses to the opponent.
                    if (GameScreen.soundPlayer.getCurrentChannel() != 6) {
                        return;
                    }
                    String[] lines = {"\u4f60\u8fd9\u662f\u8981\u903c\u6b7b\u4eba\u554a",
                            "\u73a9\u6e38\u620f\u4e0dpk\uff0c\u90a3\u548c\u54b8\u9c7c\u6709\u4ec0\u4e48\u533a\u522b\u5440\uff1f",
                            "\u6211\u5148\u81ea\u6740\uff0c\u518d\u6740\u4f60\u5168\u5bb6\uff0c\u7136\u540e\u6211\u518d\u9003\u4e4b\u592d\u592d ",
                            "\u4e0d\u7528\u8c22\uff0c\u8001\u5b50\u65bd\u6069\u4e0d\u56fe\u62a5",
                            "\u6253\u4f60\u5c31\u6253\u4f60\uff0c\u8fd8\u8981\u6311\u65e5\u5b50\u5417\uff1f",
                            "\u6211\u662f\u5973\u4eba\u54ce\uff0c\u8ddf\u6211\u73a9\u771f\u7684 ",
                            "\u8bb0\u4f4f\uff1a\u51fa\u6765\u6df7\uff0c\u8fdf\u65e9\u8981\u8fd8",
                            "\u4f60\u6709\u79cd\uff01\u5c71\u6c34\u6709\u76f8\u9022\uff01",
                            "\u518d\u4e0d\u6740\u4eba\uff0c\u5c31\u8981\u5f00\u5b66\u4e86\u554a\u2026\u2026",
                            "\u4f60\u52a8\u6211\u4e00\u4e0b\uff0c\u6211\u4fdd\u8bc1\u4f60\u5728\u8fd9\u4e2a\u533a\u518d\u4e5f\u6df7\u4e0d\u4e0b\u53bb\uff01 ",
                            "\u5c31\u51ed\u4f60\uff0c\u4e5f\u597d\u610f\u601d\u5b66\u4ebaPK\uff1f",
                            "\u6211\u653e\u4e0b\u5c60\u5200\uff0c\u4f60\u9976\u6211\u4e0d\u6b7b",
                            "\u4f60\u7adf\u7136\u780d\u6211\uff1f\u5f53\u521d\u771f\u662f\u778e\u4e86\u6211\u7684\u72d7\u773c\u2026\u2026",
                            "\u804a\u5f97\u633a\u6295\u7f18\uff0c\u8d54\u70b9\u533b\u836f\u8d39\u7b97\u4e86"};
                    Vector texts = new Vector();
                    for (int i = 0; i < lines.length; i++) {
                        texts.addElement(lines[i]);
                    }
                    // The record key follows the offlineCache key: the opponent id, prefixed with
                    // server id and underscore for another server.
                    String setId = String.valueOf(this.opponentId);
                    if (opponentUnit.getState2() != 0 && opponentUnit.getState2() != GameScreen.player.getServerId()) {
                        setId = new StringBuffer().append(String.valueOf(opponentUnit.getState2())).append("_").append(setId).toString();
                    }
                    ListScreen talkScreen = new RecordListScreen(this, null, "\u9884\u8bbe\u804a\u5929", 72, texts, null, setId);
                    talkScreen.setAltBackground(true);
                    Window.manager.pushPanel(talkScreen);
                    return;
                }
                if (keyCode == 109 || keyCode == 48) {
                    // Report screens exist for maps 29, 37, 38, 25, 75 and 73 when
                    // GameScreen.fameCache holds an entry for that map id; map 29 adds a fifth
                    // option unless the player's rank is 5.
                    if (WorldScene.player.getMapId() == 29 && GameScreen.fameCache.get(String.valueOf(29)) != null) {
                        String[] options;
                        if (WorldScene.player.getRank() == 5) {
                            options = new String[]{"\u672c\u573a\u6218\u7ee9", "\u67e5\u770b\u8d44\u6599", "\u79c1\u804a",
                                    "\u53d1\u90ae\u5305"};
                        } else {
                            options = new String[]{"\u672c\u573a\u6218\u7ee9", "\u67e5\u770b\u8d44\u6599", "\u79c1\u804a",
                                    "\u53d1\u90ae\u5305", "\u5207\u78cb"};
                        }
                        String title;
                        if (GameScreen.fameCache.get(String.valueOf(29)) != null) {
                            title = "\u67e5\u8be2\u672c\u573a\u6218\u51b5\u4e2d";
                        } else {
                            title = "\u67e5\u8be2\u4e0a\u573a\u6218\u51b5\u4e2d";
                        }
                        ListScreen dialog = new RecordListScreen(this, null, title, 2025, null, true);
                        dialog.showMenu(options);
                        Window.manager.pushPanel(dialog);
                    } else if (WorldScene.player.getMapId() == 37 && GameScreen.fameCache.get(String.valueOf(37)) != null) {
                        String title;
                        if (GameScreen.fameCache.get(String.valueOf(37)) != null) {
                            title = "\u672c\u573a\u6218\u51b5";
                        } else {
                            title = "\u4e0a\u573a\u6218\u51b5";
                        }
                        RecordListScreen dialog = new RecordListScreen(this, null, title, 6051, null, false);
                        Window.manager.pushPanel(dialog);
                    } else if (WorldScene.player.getMapId() == 38 && GameScreen.fameCache.get(String.valueOf(38)) != null) {
                        WarStatusScreen dialog = new WarStatusScreen(this);
                        Window.manager.pushPanel(dialog);
                    } else if (WorldScene.player.getMapId() == 25 && GameScreen.fameCache.get(String.valueOf(25)) != null) {
                        RecordListScreen dialog = new RecordListScreen(this, null, "\u5f53\u524d\u6218\u51b5", 6177, null, true);
                        Window.manager.pushPanel(dialog);
                    } else if (WorldScene.player.getMapId() == 75 && GameScreen.fameCache.get(String.valueOf(75)) != null) {
                        RecordListScreen dialog = new RecordListScreen(this, null, "\u5f53\u524d\u6218\u51b5", 106177, null, true);
                        Window.manager.pushPanel(dialog);
                    } else {
                        if (WorldScene.player.getMapId() != 73 || GameScreen.fameCache.get(String.valueOf(73)) == null) {
                            // Otherwise a chat screen opens; for fight types other than 0 and 1 it
                            // is aimed at the opponent's index and server.
                            if (fightType != 0 && fightType != 1) {
                                ChannelChatScreen chat = new ChannelChatScreen(this, GameScreen.soundPlayer.getCursor(), true, opponentUnit.getIndex(), opponentUnit.getState2());
                                Window.manager.pushPanel(chat);
                                return;
                            }
                            ChannelChatScreen chat = new ChannelChatScreen(this, GameScreen.soundPlayer.getCursor(), true);
                            Window.manager.pushPanel(chat);
                            return;
                        }
                        RecordListScreen dialog = new RecordListScreen(this, null, "\u5f53\u524d\u6218\u51b5", 6203, null, true);
                        Window.manager.pushPanel(dialog);
                    }
                }
            } else {
                GameScreen.soundPlayer.onKey(keyCode, action);
            }
            // The left soft key toggles auto-fight only above VIP level 1, flipping both the main
            // unit and the world player; outside playback it restarts the round through
            // onRoundStart. Lower levels get the scrolling hint instead.
            if (mainUnit != null && mainUnit.getAutoFightType() == 1 && mainUnit.getArmor() >= 20 && (state == 1 || state == 3 || state == 101) && keyCode == Window.getSoftKeyLeft()) {
                if (mainUnit.getVipLevel() > 1) {
                    mainUnit.setAutoFight(!mainUnit.isAutoFight());
                    WorldScene.getPlayer().setAutoFight(!WorldScene.getPlayer().isAutoFight());
                    if (state != 101) {
                        onRoundStart();
                    }
                    return;
                }
                autoBattleToast = true;
            }
            // Result menu: 1 and 6, the MIDP Canvas numbers for UP and DOWN, move the selection
            // with wrap-around. Fire (8) or the right soft key confirms, opening opponent info for
            // action code 3, and always moves to state 103.
            if (state == 102) {
                if (menuReady) {
                    if (action != 8 && keyCode != Window.getSoftKeyRight()) {
                        if (keyCode != Window.getSoftKeyLeft()) {
                            if (action == 1) {
                                menuSelect--;
                                if (menuSelect < 0) {
                                    menuSelect = menuLabels.length - 1;
                                }
                            } else if (action == 6) {
                                menuSelect++;
                                if (menuSelect >= menuLabels.length) {
                                    menuSelect = 0;
                                }
                            }
                        }
                    } else {
                        if (menuActions[menuSelect] == 3) {
                            GameScreen.showOpponentInfo(this, opponentUnit, this);
                        }
                        setState(103);
                    }
                }
            } else if (state != 1 && state != 3) {
                if (state != 2 && state != 5) {
                    if (state != 12 && state != 15) {
                        if (state != 16 && state != 17) {
                            if (state == 6 || state == 8 || state == 7 || state == 9 || state == 10 || state == 11) {
                                onOptionKey(keyCode, action);
                            }
                        } else {
                            onSwapKey(keyCode, action);
                        }
                    } else {
                        onPlayerTargetKey(keyCode, action);
                        showUnitTip((Actor2) playerUnits.elementAt(selectedUnit), false);
                    }
                } else {
                    onEnemyTargetKey(keyCode, action);
                    showUnitTip((Actor2) enemyUnits.elementAt(selectedUnit), true);
                }
            } else {
                onCommandKey(keyCode, action);
            }
            return;
        }
        // Chat input: channel 3 accepts nothing, a player with no name is asked to choose one, and
        // channel 1 needs guild membership.
        if (GameScreen.soundPlayer.getCurrentChannel() == 3) {
            return;
        }
        if (WorldScene.getPlayer().hasNoName()) {
            Window.manager.showDialog(new ConfirmDialog(GameScreen.customerService,
                    "\u60a8\u8fd8\u6ca1\u6709\u540d\u5b57\uff0c\u8bf4\u8bdd\u4e86\u4e5f\u8ba4\u4e0d\u51fa\u4f60\u3002\u9a6c\u4e0a\u53d6\u4e2a\u540d\u5b57\u5427\uff1f",
                    GameScreen.menuRoot, 19));
            GameScreen.menuRoot.waitingName = true;
            return;
        }
        if (GameScreen.soundPlayer.getCurrentChannel() == 1) {
            if (GameScreen.guild == null) {
                Window.manager.showDialog(new DialogWindow("\u60a8\u8fd8\u6ca1\u6709\u519b\u56e2\uff0c\u65e0\u6cd5\u5728\u519b\u56e2\u9891\u9053\u53d1\u8a00",
                        11, this));
                return;
            }
            if (!GameScreen.guild.isMember()) {
                Window.manager.showDialog(new DialogWindow("\u60a8\u8fd8\u4e0d\u662f\u6b63\u5f0f\u6210\u5458\uff0c\u65e0\u6cd5\u5728\u519b\u56e2\u9891\u9053\u53d1\u8a00",
                        11, this));
                return;
            }
        }
        // Channel 6 sends to the opponent by id and server; other channels use their own number
        // with server 0.
        int serverId = 0;
        int channel;
        if (GameScreen.soundPlayer.getCurrentChannel() == 6) {
            channel = this.opponentId;
            serverId = opponentUnit.getState2();
        } else {
            channel = GameScreen.soundPlayer.getCurrentChannel();
        }
        InputForm inputForm = new InputForm(this, "\u60a8\u60f3\u8bf4\u4ec0\u4e48\uff1f", channel, serverId, GameScreen.countries[GameScreen.soundPlayer.getCurrentChannel()]);
        Window.manager.pushPanel(inputForm);
    }

    public void showMessage(String text) {
        Window.manager.showDialog(new DialogWindow(text, 11, this));
    }

    /**
     * Builds the tip markup (the label, then the getLevel and getArmor values) and sizes the box
     * around it. Enemy tips (hasMp true) open 24 pixels right of the unit; player tips open 24
     * pixels left and are 10 pixels taller for the second number row. Example: for text 16 pixels
     * high, a player tip is 38 high with its top at y - 40 - 31 = y - 71. It also makes unit the
     * target and refreshes the damage text.
     */
    private void showUnitTip(Actor2 unit, boolean hasMp) {
        if (unit != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("[c=ffff00]");
            buffer.append(unit.getLabel());
            buffer.append("[/c]");
            buffer.append("[l]");
            buffer.append(new StringBuffer().append(unit.getLevel()).append(",").append(unit.getArmor()).append(",").toString());
            buffer.append("[/l]");
            tipText = new RichTextBlock(Window.getScreenWidth(), buffer.toString(), 1, false);
            if (hasMp) {
                tipWidth = tipText.getMaxLineWidth() + 8;
                tipX = unit.getX() + 24;
                tipHeight = tipText.getItemHeight() + 12;
                tipY = unit.getY() - 40 - (tipHeight - 7);
            } else {
                tipWidth = tipText.getMaxLineWidth() + 8;
                tipX = unit.getX() - 24 - tipWidth;
                tipHeight = tipText.getItemHeight() + 12 + 10;
                tipY = unit.getY() - 40 - (tipHeight - 7);
            }
            targetUnit = unit;
            updateDamageText();
        }
    }

    /**
     * Slides the panel left toward the fight width minus its posX, moving half the gap plus one
     * each frame. Example: from 240 toward 140 it goes to 191, 167, 155, and on in smaller steps.
     */
    public void drawOptionList(Graphics g) {
        if (optionPanelX > getScreenWidth() - optionPanel.posX) {
            optionPanelX += (getScreenWidth() - optionPanel.posX - optionPanelX) / 2 + 1;
            if (optionPanelX < getScreenWidth() - optionPanel.posX) {
                optionPanelX = getScreenWidth() - optionPanel.posX;
            }
        }
        if (optionPanel != null) {
            optionPanel.paint(g, optionPanelX, 80 + offsetY);
        }
    }

    /**
     * Parses the fight result text. The top level splits on `B1!: part 0 lists units, part 1 is
     * the start text and part 2 the stats. The stats split on `B2@ into at least five fields: 0,
     * 1, 3 and 4 go to myStats, and 2 is a reward list of `B3# items, each holding an icon name
     * and a text separated by `B4$.
     */
    public static void parseBattleInfo(String content) {
        String[] segItems = TextHelper.splitString(content, "`B1!");
        battleStartText = segItems[1];
        startTextBlock = new RichTextBlock(battleStartText, 1, false);
        String[] statItems = TextHelper.splitString(segItems[2], "`B2@");
        if (statItems.length > 0) {
            // drawTitleScreen shows myStats[0] beside the exp icon and [1] beside the coin, treats
            // [2] equal to 1 as a level gain and shows [3] on the mount row.
            myStats = new String[4];
            myStats[0] = statItems[0];
            myStats[1] = statItems[1];
            myStats[2] = statItems[3];
            myStats[3] = statItems[4];
        }
        if (statItems[2].length() > 0) {
            StringBuffer buffer = new StringBuffer();
            String[] rewardItems = TextHelper.splitString(statItems[2], "`B3#");
            for (int i = 0; i < rewardItems.length; i++) {
                String[] rewardParts = TextHelper.splitString(rewardItems[i], "`B4$");
                buffer.append(new StringBuffer().append("[i=3]icon/").append(rewardParts[0]).append(".hf[/i] ").toString());
                buffer.append(rewardParts[1]);
                buffer.append("  ");
            }
            opponentText = new RichTextBlock(buffer.toString(), 1, false);
        }
        // Each unit entry splits on `B3# into four fields. drawTitleScreen reads field 1 as the
        // number shown, field 2 as a player unit id, and field 3 equal to 1 as the flag for an
        // extra effect.
        String[] unitItems = TextHelper.splitString(segItems[0], "`B2@");
        int i = 0;
        if (unitItems.length > 0) {
            opponentInfos = new String[unitItems.length][4];
            for (; i < unitItems.length; i++) {
                String[] unitParts = TextHelper.splitString(unitItems[i], "`B3#");
                opponentInfos[i][0] = unitParts[0];
                opponentInfos[i][1] = unitParts[1];
                opponentInfos[i][2] = unitParts[2];
                opponentInfos[i][3] = unitParts[3];
            }
        }
    }

    /**
     * Draws the result screen. The first frame (resultImg1 still null) picks the menu entries and
     * layout and loads images; later frames advance the slides by resultTicks and repaint. The win
     * or loss images follow the same heroSide and heroSideKind test as endRound.
     */
    public void drawTitleScreen(Graphics g) {
        resultTicks++;
        if (resultImg1 == null) {
            if (startTextBlock == null && battleStartText != null) {
                startTextBlock = new RichTextBlock(battleStartText, 1, false);
            }
            // Fight types other than 0 and 1 offer opponent info unless the opponent is hidden; on
            // map 29 with report data the menu gets three entries.
            if (fightType != 0 && fightType != 1) {
                if (opponentUnit != null && opponentUnit.isHidden()) {
                    menuLabels = new String[]{"\u8fd4\u56de\u573a\u666f"};
                } else {
                    menuLabels = new String[]{"\u8fd4\u56de\u573a\u666f", "\u5bf9\u624b\u8d44\u6599"};
                }
                menuActions = new int[]{2, 3};
                if (WorldScene.player.getMapId() == 29 && GameScreen.fameCache.get(String.valueOf(29)) != null) {
                    menuLabels = new String[]{"\u8fd4\u56de\u6597\u5c06", "\u79bb\u5f00\u6597\u5c06",
                            "\u5bf9\u624b\u8d44\u6599"};
                    menuActions = new int[]{2, 1, 3};
                }
            } else if (yinYangMode) {
                menuLabels = new String[]{"\u8fd4\u56de\u9634\u9633\u9053"};
            }
            // In the wider-than-tall layout the menu fills the column right of the fight area;
            // otherwise it spans the screen width minus 5-pixel pads.
            if (isPortrait()) {
                menuOffsetX = getScreenWidth();
                menuPadX = 5;
                menuWidth = Window.getScreenWidth() - getScreenWidth() - menuPadX * 2;
                menuRightX = getScreenWidth();
            } else {
                menuOffsetX = 0;
                menuPadX = 5;
                menuWidth = Window.getScreenWidth() - menuPadX * 2;
                menuRightX = Window.getScreenWidth();
            }
            String titlePath;
            String resultPath;
            if (heroSide == mainUnit.getId() && (heroSideKind == 0 || heroSideKind == GameScreen.player.getServerId())) {
                titlePath = "ff/sheng.hf";
                resultPath = "ff/li.hf";
            } else {
                titlePath = "ff/zhan.hf";
                resultPath = "ff/bai.hf";
            }
            flagImg = cachedImage("ff/flag_2.hf");
            panelTopImg = cachedImage("ff/b1.hf");
            panelMidImg = cachedImage("ff/b2.hf");
            panelBottomImg = cachedImage("ff/b3.hf");
            hpBackImg = cachedImage("ff/hld_back.hf");
            campIcons = cachedImage("ff/hld_s.hf");
            expLeftImg = cachedImage("ff/exp_l.hf");
            expFrontImg = cachedImage("ff/exp_f.hf");
            resultImg1 = cachedImage(titlePath);
            resultImg2 = cachedImage(resultPath);
            shadeImg = ResourceLoader.loadImage("r/orange_ray.hf");
            expImg = ResourceLoader.loadImage("r/exp.hf");
            menuBgImg = ResourceLoader.loadImage("r/select_back.hf");
            menuHeadImg = ResourceLoader.loadImage("r/head_c.hf");
            cImg = ResourceLoader.loadImage("r/c.hf");
            coinImg = ResourceLoader.loadImage("r/y.hf");
            // The shade offsets trim the centred line and background images to half the menu
            // width, never going below 0.
            shadeOffsetL = Window.blueLineImage.getWidth() - (menuWidth / 2 - 6);
            if (shadeOffsetL < 0) {
                shadeOffsetL = 0;
            }
            shadeOffsetR = menuBgImg.getWidth() - (menuWidth / 2 - 6);
            if (shadeOffsetR < 0) {
                shadeOffsetR = 0;
            }
            menuRowHeight = TextHelper.fontHeight + 10 + Window.textOffset * 2;
            StringBuffer buffer = new StringBuffer();
            // myStats[2] equal to 1 shows the level one higher.
            if (myStats != null && myStats[2].equals("1")) {
                buffer.append(new StringBuffer().append("[l]").append(mainUnit.getArmor() + 1).append("[/l]").toString());
            } else {
                buffer.append(new StringBuffer().append("[l]").append(mainUnit.getArmor()).append("[/l]").toString());
            }
            levelText = new RichTextBlock(buffer.toString(), 1, false);
        }
        // Timeline by resultTicks: the name back widens over five frames; ticks 9 to 13 slide the
        // name tag, level, stats, portrait and rewards in by fixed steps; tick 1 sets the menu
        // height and enables keys; after tick 7 the headline moves a quarter of its offset per
        // frame (headX 72 on a 240-wide area gives 18 a frame for four frames).
        if (nameSlide < 100) {
            nameSlide += 20;
        }
        // Holds only on tick 9.
        if (resultTicks != 8 && resultTicks == 9) {
            nameTagSlide += 10;
            levelSlide += 12;
        }
        if (resultTicks == 10) {
            portraitSlide += 46;
            nameTagSlide += 46;
            levelSlide += 12;
            statsSlide += 55;
        }
        if (resultTicks == 11) {
            nameTagSlide += 40;
            levelSlide += 12;
            statsSlide += 55;
            rewardSlide += 50;
        }
        if (resultTicks == 12) {
            nameTagSlide += 30;
            statsSlide += 55;
            rewardSlide += 50;
        }
        if (resultTicks == 13) {
            rewardSlide += 50;
            panelTargetY = 70;
        }
        if (panelY > panelTargetY) {
            panelY += (panelTargetY - panelY) / 3 - 1;
            if (panelY < panelTargetY) {
                panelY = panelTargetY;
            }
        }
        if (menuY < menuTargetY) {
            menuY += (menuTargetY - menuY) / 3 + 1;
            if (menuY > menuTargetY) {
                menuY = menuTargetY;
            }
        }
        if (resultTicks > 13) {
            if (stepValues[0] < menuRightX) {
                stepValues[0] += 50;
            }
            if (stepValues[0] > menuRightX) {
                stepValues[0] = menuRightX;
            }
        }
        if (resultTicks > 14) {
            if (stepValues[1] < menuRightX) {
                stepValues[1] += 50;
            }
            if (stepValues[1] > menuRightX) {
                stepValues[1] = menuRightX;
            }
        }
        if (resultTicks == 17) {
            panelTargetY = -10;
        }
        // menuY is the menu height measured up from the screen bottom: two thirds of the screen
        // when wider than tall, else the rows plus 18.
        if (resultTicks == 1) {
            if (isPortrait()) {
                menuY = Window.getScreenHeight() * 2 / 3;
            } else {
                menuY = menuLabels.length * menuRowHeight + 18;
            }
            menuReady = true;
        }
        if (resultTicks > 15) {
            if (stepValues[2] < menuRightX) {
                stepValues[2] += 50;
            }
            if (stepValues[2] > menuRightX) {
                stepValues[2] = menuRightX;
            }
        }
        if (resultTicks > 7) {
            if (headOffsetX < headX) {
                headOffsetX += headX / 4;
                if (headOffsetX > headX) {
                    headOffsetX = headX;
                }
            }
            if (headOffsetY < headY) {
                headOffsetY += headY / 4;
                if (headOffsetY > headY) {
                    headOffsetY = headY;
                }
            }
        }
        g.setColor(2954252);
        g.fillRect(0, 0, Window.getScreenWidth(), Window.getScreenHeight());
        if (isPortrait()) {
            g.setColor(7543808);
            g.fillRect(menuRightX, 0, Window.getScreenWidth() - menuRightX, Window.getScreenHeight());
        } else {
            g.setColor(7543808);
            g.fillRect(0, Window.getScreenHeight() - menuY, Window.getScreenWidth(), menuY);
        }
        ResourceLoader.drawTiled(g, 0, 0, Window.getScreenWidth(), Window.getScreenHeight(), "wen_10p");
        // The headline halves are clipped to opposite sides of a point that moves with
        // headOffsetX, so each half slides out from behind the other.
        g.setClip(0, 0, menuRightX, Window.getScreenHeight());
        g.setClip(menuRightX / 2 - headOffsetX - 20, 0, menuRightX, Window.getScreenHeight());
        g.drawImage(nameBackImg, menuRightX / 2 - 35 + nameSlide - headOffsetX, Window.getScreenHeight() / 2 - 35 - headOffsetY, 10);
        g.setClip(0, 0, menuRightX / 2 - headOffsetX + 20, Window.getScreenHeight());
        g.drawRegion(nameBackImg, 0, 0, nameBackImg.getWidth(), nameBackImg.getHeight(), 2, menuRightX / 2 + 35 - nameSlide - headOffsetX,
                Window.getScreenHeight() / 2 - 10 - headOffsetY, 6);
        if (isPortrait()) {
            g.setClip(0, 0, menuRightX, Window.getScreenHeight());
        } else {
            g.setClip(0, 0, menuRightX, Window.getScreenHeight() - menuY);
        }
        g.drawImage(resultImg1, menuRightX / 2 - 15 - headOffsetX, Window.getScreenHeight() / 2 - 35 - headOffsetY, 3);
        g.drawImage(resultImg2, menuRightX / 2 + 15 - headOffsetX, Window.getScreenHeight() / 2 - 10 - headOffsetY, 3);
        g.drawRegion(nameBackImg, 0, 0, nameBackImg.getWidth(), nameBackImg.getHeight(), 2, menuRightX - nameTagSlide, headerY, 36);
        drawOutlinedText(g, mainUnit.getLabel(), 16776960, 7934996, menuRightX - nameTagSlide + 20, headerY, 36);
        g.drawImage(panelTopImg, menuRightX - statsSlide, headerY, 36);
        for (int i = 0; i < 22; i++) {
            g.drawImage(panelMidImg, menuRightX - statsSlide, headerY + i, 20);
        }
        g.drawImage(panelBottomImg, menuRightX - statsSlide, headerY + 22, 20);
        drawNumber(g, String.valueOf(new StringBuffer().append(mainUnit.getWeight()).append("/").append(mainUnit.getAgility()).toString()),
                menuRightX - statsSlide + 100, headerY + 6, 8, "fh");
        drawNumber(g, String.valueOf(new StringBuffer().append(mainUnit.getShield()).append("/").append(mainUnit.getReach()).toString()),
                menuRightX - statsSlide + 100, headerY + 16, 8, "fm");
        g.drawImage(hpBackImg, menuRightX - statsSlide + 108, headerY + 3, 20);
        if (mainUnit.getRotation() == 0) {
            g.drawRegion(campIcons, 0, 0, 25, campIcons.getHeight(), 0, menuRightX - statsSlide + 110, headerY + 4, 20);
        } else if (mainUnit.getRotation() == 1) {
            g.drawRegion(campIcons, 25, 0, 25, campIcons.getHeight(), 0, menuRightX - statsSlide + 110, headerY + 4, 20);
        } else if (mainUnit.getRotation() == 2) {
            g.drawRegion(campIcons, 50, 0, 25, campIcons.getHeight(), 0, menuRightX - statsSlide + 110, headerY + 4, 20);
        }
        drawNumber(g, String.valueOf(mainUnit.getTint()), menuRightX - statsSlide + 139, headerY + 6, 20, "0");
        // A level gain (myStats[2] equal to 1) adds a looping effect and an arrow beside the
        // portrait from tick 14 on.
        if (resultTicks > 13 && myStats != null && myStats[2].equals("1")) {
            if (upgradeEffect == null) {
                upgradeEffect = new BattleEffect(0, 0, 8);
                upgradeEffect.playAnimation("p_u", true);
            }
            upgradeEffect.drawFrames(g, menuRightX - portraitSlide + 15, headerY, 0);
            upgradeEffect.advanceFrame();
            g.drawImage(ResourceLoader.loadImage("m/rise_3.hf"), menuRightX - portraitSlide, headerY - 35, 40);
        }
        g.drawImage(backImg1, menuRightX - portraitSlide, headerY, 36);
        g.drawImage(backImg1, menuRightX - portraitSlide, headerY, 36);
        if (ResourceLoader.getInstance().getImage(leftTitle) != null) {
            g.drawImage(ResourceLoader.getInstance().getImage(leftTitle), menuRightX - portraitSlide, headerY, 36);
        } else {
            g.drawImage(ResourceLoader.getInstance().getImage("default"), menuRightX - portraitSlide, headerY, 36);
        }
        // From tick 14 the reward band appears: the exp and coin figures, with a plus sign when
        // positive; the reward icons line when opponentText exists; then the start text, scrolled
        // as a ticker when it is wider than the area.
        if (resultTicks > 13) {
            g.setColor(5843989);
            g.drawLine(0, headerY + 25, menuRightX, headerY + 25);
            g.setColor(3807760);
            g.fillRect(0, headerY + 26, menuRightX, 20);
            g.drawImage(expImg, 20, headerY + 30, 20);
            if (myStats != null) {
                drawNumber(g, new StringBuffer().append(MathUtil.parseInt(myStats[0]) > 0 ? "+" : "").append(myStats[0]).toString(),
                        42, headerY + 31, 20, "0");
            }
            if (myStats != null) {
                g.drawImage(coinImg, 45 + myStats[0].length() * 3 + 15, headerY + 31, 20);
                drawNumber(g, new StringBuffer().append(MathUtil.parseInt(myStats[1]) > 0 ? "+" : "").append(myStats[1]).toString(),
                        45 + myStats[0].length() * 3 + 35, headerY + 31, 20, "0");
            }
            g.setColor(5843989);
            g.drawLine(0, headerY + 26 + 20, menuRightX, headerY + 26 + 20);
            if (opponentText != null) {
                descBoxHeight = 20;
                g.setColor(1969672);
                g.fillRect(0, headerY + 26 + 21, menuRightX, descBoxHeight);
                opponentText.paint(g, (menuRightX - opponentText.getItemWidth()) / 2, headerY + 26 + 21, false);
            }
            g.setColor(5843989);
            g.drawLine(0, headerY + 26 + 21 + descBoxHeight, menuRightX, headerY + 26 + 21 + descBoxHeight);
            g.drawImage(shadeImg, menuRightX / 2, headerY + 26 + 21 + descBoxHeight, 24);
            g.drawRegion(shadeImg, 0, 0, shadeImg.getWidth(), shadeImg.getHeight(), 2, menuRightX / 2, headerY + 26 + 21 + descBoxHeight, 20);
            if (startTextBlock != null) {
                titleLineHeight = startTextBlock.getItemHeight();
                // text wider than the panel scrolls as a ticker
                if (startTextBlock.getItemWidth() > menuRightX) {
                    tickerX -= tickerSpeed;
                    if (tickerX + startTextBlock.getItemWidth() < 0) {
                        tickerX = menuRightX;
                    }
                    startTextBlock.paint(g, tickerX, headerY + 26 + 20 + descBoxHeight, false);
                } else {
                    startTextBlock.paint(g, (menuRightX - startTextBlock.getItemWidth()) / 2, headerY + 26 + 20 + descBoxHeight, false);
                }
            }
            // Rows hold two unit entries each, rounded up, plus one for the mount when the main
            // unit has a horse and stats exist. Entries 0 and 2 go in the left column and the
            // others in the right, and entry 2 starts the second row, so four entries fill two
            // rows of 26 pixels.
            int rows = 0;
            if (opponentInfos != null) {
                rows = opponentInfos.length % 2 == 0 ? opponentInfos.length / 2 : opponentInfos.length / 2 + 1;
            }
            if (mainUnit.getHorseId() > 0 && myStats != null) {
                rows++;
            }
            if (rows > 0) {
                g.setColor(0, 0, 0);
                g.drawLine(0, headerY + 26 + 20 + descBoxHeight + titleLineHeight + 1, menuRightX, headerY + 26 + 20 + descBoxHeight + titleLineHeight + 1);
                g.setColor(255, 255, 0);
                g.drawLine(0, headerY + 26 + 20 + descBoxHeight + titleLineHeight + 2, menuRightX, headerY + 26 + 20 + descBoxHeight + titleLineHeight + 2);
                g.setColor(0, 0, 0);
                g.drawLine(0, headerY + 26 + 20 + descBoxHeight + titleLineHeight + 3, menuRightX, headerY + 26 + 20 + descBoxHeight + titleLineHeight + 3);
                g.setColor(3807760);
                g.fillRect(0, headerY + 26 + 20 + descBoxHeight + titleLineHeight + 4, menuRightX, rows * 26);
                itemX = 10;
                rowIndex = 0;
                if (opponentInfos != null) {
                    for (int i = 0; i < opponentInfos.length; i++) {
                        if (i != 0 && i != 2) {
                            itemX = menuRightX / 2 + 10;
                        } else {
                            itemX = 10;
                        }
                        if (i == 2) {
                            rowIndex = 1;
                        }
                        // Field 2 of the entry names a player unit id; entries without a matching
                        // unit are skipped.
                        hoverUnit = findPlayerUnitByIndex(MathUtil.parseInt(opponentInfos[i][2]));
                        if (hoverUnit != null) {
                            if (opponentInfos[i][3].equals("1")) {
                                if (chipEffect == null) {
                                    chipEffect = new BattleEffect(0, 0, 8);
                                    chipEffect.playAnimation("c_u", true);
                                }
                                chipEffect.drawFrames(g, itemX + 20 + 2 + hoverUnit.getLabel().length() * TextHelper.chineseCharWidth + 8,
                                        headerY + 26 + 20 + descBoxHeight + titleLineHeight + rowIndex * 26 + 6 + 5, 0);
                                chipEffect.advanceFrame();
                            }
                            g.drawImage(ResourceLoader.loadImage(hoverUnit.getImagePath()), itemX, headerY + 26 + 20 + descBoxHeight + titleLineHeight + rowIndex * 26 + 4, 20);
                            drawOutlinedText(g, hoverUnit.getLabel(), 16776960, 7934996, itemX + 22,
                                    headerY + 26 + 20 + descBoxHeight + titleLineHeight + rowIndex * 26 + 4 + (22 - TextHelper.fontHeight) / 2, 20);
                            g.drawImage(expImg, itemX + 22 + 2 + hoverUnit.getLabel().length() * TextHelper.chineseCharWidth,
                                    headerY + 26 + 20 + descBoxHeight + titleLineHeight + rowIndex * 26 + 4 + (22 - expImg.getHeight()) / 2, 20);
                            drawNumber(g,
                                    new StringBuffer().append(MathUtil.parseInt(opponentInfos[i][1]) > 0 ? "+" : "").append(opponentInfos[i][1])
                                    .toString(), itemX + 22 + 3 + hoverUnit.getLabel().length() * TextHelper.chineseCharWidth + 16 + 5,
                                    headerY + 26 + 20 + descBoxHeight + titleLineHeight + rowIndex * 26 + 4 + 7, 20, "0");
                        }
                    }
                }
                itemX = 10;
                if (mainUnit.getHorseId() > 0 && myStats != null) {
                    rowIndex = rows - 1;
                    g.drawImage(cachedImage(new StringBuffer().append("role/h").append(mainUnit.getHorseId()).append(".hf").toString()),
                            itemX, headerY + 26 + 20 + descBoxHeight + titleLineHeight + rowIndex * 26 + 4, 20);
                    // Horse ids above 9 are divided by 10 to pick the name: id 23 reads
                    // horseName[1] and id 5 reads horseName[4].
                    drawOutlinedText(g, ResourceLoader.getStringArray("horseName")[(mainUnit.getHorseId() > 9 ? mainUnit.getHorseId() / 10 : mainUnit.getHorseId()) - 1], 16776960, 7934996,
                            itemX + 22, headerY + 26 + 20 + descBoxHeight + titleLineHeight + rowIndex * 26 + 4 + (22 - TextHelper.fontHeight) / 2, 20);
                    g.drawImage(expImg,
                            itemX + 22 + 2
                            + ResourceLoader.getStringArray("horseName")[(mainUnit.getHorseId() > 9 ? mainUnit.getHorseId() / 10 : mainUnit.getHorseId()) - 1].length() * TextHelper.chineseCharWidth,
                            headerY + 26 + 20 + descBoxHeight + titleLineHeight + rowIndex * 26 + 4 + (22 - expImg.getHeight()) / 2, 20);
                    drawNumber(g,
                            new StringBuffer().append(MathUtil.parseInt(myStats[3]) > 0 ? "+" : "").append(myStats[3]).toString(),
                            itemX + 22 + 3
                            + ResourceLoader.getStringArray("horseName")[(mainUnit.getHorseId() > 9 ? mainUnit.getHorseId() / 10 : mainUnit.getHorseId()) - 1].length() * TextHelper.chineseCharWidth
                            + 16 + 5, headerY + 26 + 20 + descBoxHeight + titleLineHeight + rowIndex * 26 + 4 + 7, 20, "0");
                }
                g.setColor(5843989);
                g.drawLine(0, headerY + 26 + 20 + descBoxHeight + titleLineHeight + (rowIndex + 1) * 26 + 4, menuRightX,
                        headerY + 26 + 20 + descBoxHeight + titleLineHeight + (rowIndex + 1) * 26 + 4);
                g.drawImage(shadeImg, menuRightX / 2, headerY + 26 + 20 + descBoxHeight + titleLineHeight + (rowIndex + 1) * 26 + 4, 24);
                g.drawRegion(shadeImg, 0, 0, shadeImg.getWidth(), shadeImg.getHeight(), 2, menuRightX / 2,
                        headerY + 26 + 20 + descBoxHeight + titleLineHeight + (rowIndex + 1) * 26 + 4, 20);
            }
            // Exp bar fill out of 89 pixels: experience times 89 over the capacity for the main
            // unit's getArmor. Example: 500 of 1000 gives 44. Negative experience or a
            // non-positive exp rate shows an empty bar.
            int progress = (int) (89.0F * WorldScene.getPlayer().getExperience()) / GameFormulas.cumulativeCapacity(mainUnit.getArmor());
            if (WorldScene.getPlayer().getExperience() < 0L || mainUnit.getExpRate() <= 0) {
                progress = 0;
            }
            mainUnit.getExpRate();
            g.setColor(255, 255, 0);
            g.drawLine(menuRightX - 89 - 36, headerY + 22, menuRightX, headerY + 22);
            g.setColor(0, 0, 0);
            g.drawLine(menuRightX - 89 - 36, headerY + 23, menuRightX, headerY + 23);
            g.drawImage(expLeftImg, menuRightX - 89 - 36 + progress, headerY + 24, 20);
            g.drawImage(expLeftImg, menuRightX - 89 - 36 + progress, headerY + 25, 20);
            g.drawImage(expLeftImg, menuRightX - 89 - 36 + progress, headerY + 26, 20);
            g.drawImage(expLeftImg, menuRightX - 89 - 36 + progress, headerY + 27, 20);
            g.setColor(0, 0, 0);
            g.drawLine(menuRightX - 89 - 36, headerY + 28, menuRightX, headerY + 28);
            g.drawLine(menuRightX - 89 - 36, headerY + 30, menuRightX, headerY + 30);
            g.setColor(255, 255, 0);
            g.drawLine(menuRightX - 89 - 36, headerY + 29, menuRightX, headerY + 29);
            g.drawImage(expFrontImg, menuRightX - 89 - 36, headerY + 22, 24);
        }
        levelText.paint(g, menuRightX - levelSlide, headerY + 19, false);
        g.setClip(0, 0, Window.getScreenWidth(), Window.getScreenHeight());
        // Each menu row gets a bevelled frame and a filled body, trimmed line and background
        // images mirrored about the row centre, and side caps except when the screen is wider than
        // tall. Unselected rows get a dimming tile, and the label is drawn centred.
        for (int i = 0; i < menuLabels.length; i++) {
            g.setColor(14575389);
            g.drawLine(menuOffsetX + menuPadX, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 1, menuOffsetX + menuPadX, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 1 + menuRowHeight - 3);
            g.drawLine(menuOffsetX + menuPadX + menuWidth - 1, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 1, menuOffsetX + menuPadX + menuWidth - 1, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 1 + menuRowHeight - 3);
            g.setColor(15045911);
            g.drawRect(menuOffsetX + menuPadX + 1, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 1, menuWidth - 3, menuRowHeight - 3);
            g.setColor(4259848);
            g.drawRect(menuOffsetX + menuPadX + 2, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 2, menuWidth - 5, menuRowHeight - 5);
            g.setColor(7150351);
            g.fillRect(menuOffsetX + menuPadX + 3, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 3, menuWidth - 6, menuRowHeight - 6);
            g.drawLine(menuOffsetX + menuPadX + 3, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 3, menuOffsetX + menuPadX + menuWidth - 4, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 3);
            g.setColor(1641078);
            g.drawLine(menuOffsetX + menuPadX + 3, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 3, menuOffsetX + menuWidth + menuPadX - 4, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 3);
            g.drawRegion(Window.blueLineImage, 0, 0, Window.blueLineImage.getWidth() - shadeOffsetL, Window.blueLineImage.getHeight(), 0, menuOffsetX + menuPadX + menuWidth / 2, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 3, 24);
            g.drawRegion(Window.blueLineImage, 0, 0, Window.blueLineImage.getWidth() - shadeOffsetL, Window.blueLineImage.getHeight(), 2, menuOffsetX + menuPadX + menuWidth / 2, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 3, 20);
            g.setColor(14624512);
            g.fillRect(menuOffsetX + menuPadX + 3, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 4, menuWidth - 6, menuRowHeight - 8);
            for (int j = 0; j < menuRowHeight - 8; j++) {
                g.drawRegion(menuBgImg, 0, 0, menuBgImg.getWidth() - shadeOffsetR, menuBgImg.getHeight(), 0, menuOffsetX + menuPadX + menuWidth / 2, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 4 + j, 24);
                g.drawRegion(menuBgImg, 0, 0, menuBgImg.getWidth() - shadeOffsetR, menuBgImg.getHeight(), 2, menuOffsetX + menuPadX + menuWidth / 2, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 4 + j, 20);
            }
            g.setColor(1641078);
            g.drawLine(menuOffsetX + menuPadX + 3, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + menuRowHeight - 4, menuOffsetX + menuPadX + menuWidth - 4, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + menuRowHeight - 4);
            g.drawRegion(Window.blueLineImage, 0, 0, Window.blueLineImage.getWidth() - shadeOffsetL, Window.blueLineImage.getHeight(), 0, menuOffsetX + menuPadX + menuWidth / 2, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + menuRowHeight - 4, 24);
            g.drawRegion(Window.blueLineImage, 0, 0, Window.blueLineImage.getWidth() - shadeOffsetL, Window.blueLineImage.getHeight(), 2, menuOffsetX + menuPadX + menuWidth / 2, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + menuRowHeight - 4, 20);
            if (!isPortrait()) {
                g.drawImage(menuHeadImg, menuOffsetX + menuPadX + 2, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 2, 20);
                g.drawRegion(menuHeadImg, 0, 0, menuHeadImg.getWidth(), menuHeadImg.getHeight(), 2, menuOffsetX + menuPadX + menuWidth - 2, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 2, 24);
            }
            if (i != menuSelect) {
                ResourceLoader.drawTiled(g, menuOffsetX + menuPadX, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 1, menuWidth, menuRowHeight - 1, "unselect_on");
            }
            if (i == menuSelect) {
                g.setColor(16776960);
            } else {
                g.setColor(13289984);
            }
            g.drawString(menuLabels[i], menuOffsetX + menuPadX + menuWidth / 2, Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 5 + Window.textOffset, 17);
        }
    }

    public boolean canPause() {
        return false;
    }

    /**
     * For 15 calls it shows text followed by a counter and returns false; the 16th call draws
     * nothing, resets the counter and returns true.
     */
    protected boolean drawWaitBox(Graphics g, String text) {
        if (waitTicks < 15) {
            waitTicks++;
            g.setFont(TextHelper.font);
            g.setColor(35043);
            g.fillRect((getScreenWidth() - 100) / 2, (Window.getScreenHeight() - 30) / 2, 100, 30);
            g.setFont(TextHelper.font);
            g.setColor(0xffffff);
            g.drawString(new StringBuffer().append(text).append(waitTicks).toString(), getScreenWidth() / 2, Window.getScreenHeight() / 2 - 5,
                    Graphics.HCENTER | Graphics.TOP);
            return false;
        }
        waitTicks = 0;
        return true;
    }

    /**
     * The new panel starts at the fight area's right edge and slides in through drawOptionList.
     */
    protected void showOptionList(String[] labels, String[] details, int[] actionKinds, boolean useScroll) {
        optionPanel = new OptionList(labels, details, actionKinds, useScroll);
        optionPanelX = getScreenWidth();
    }

    public void showHeader() {
        headerHidden = false;
    }

    public void hideHeader() {
        headerHidden = true;
    }

    /**
     * Restarts the notice from its current slide position.
     */
    public void showNotice(String text) {
        noticeText = text;
        noticeState = 1;
        noticeWait = 0;
    }

    /**
     * The strip slides down 15 pixels a frame to topBarHeight, stays there for four frames, then
     * slides back up and hides once it passes 0. Example with topBarHeight 38: 15, 30, 38 held,
     * then 23, 8, 0.
     */
    public void drawNotice(Graphics g) {
        if (noticeState != 0) {
            if (noticeState == 2) {
                if (noticeSlide > 0) {
                    noticeSlide -= 15;
                    if (noticeSlide < 0) {
                        noticeSlide = 0;
                        noticeState = 0;
                    }
                }
            } else {
                if (noticeSlide < topBarHeight) {
                    noticeSlide += 15;
                    if (noticeSlide > topBarHeight) {
                        noticeSlide = topBarHeight;
                    }
                }
                if (noticeSlide == topBarHeight && noticeWait++ > 2) {
                    noticeState = 2;
                    noticeWait = 0;
                }
            }
            g.setClip(0, topBarHeight, Window.getScreenWidth(), Window.getScreenHeight());
            // The keyboard image is drawn rotated 180 degrees once per pixel column across the
            // fight area, clipped to the region below the top bar.
            for (int i = 0; i < getScreenWidth(); i++) {
                g.drawRegion(Window.keybImage, 0, 0, Window.keybImage.getWidth(), Window.keybImage.getHeight(), 3, i, noticeSlide, 20);
            }
            g.setClip(0, 0, Window.getScreenWidth(), Window.getScreenHeight());
            drawOutlinedText(g, noticeText, 16776960, 7934996, (getScreenWidth() - TextHelper.stringWidth(noticeText)) / 2, topBarHeight + 4, 20);
        }
    }

    /**
     * Slides the turn panel. When shown, its width grows by a sixth of panelWidthTarget and its
     * strip moves down 5 a frame to topBarHeight; when hidden, they shrink by 25 and 5. The slide
     * runs even without a current unit, but nothing is drawn then. The panel is right-aligned to
     * the fight area and shows the unit's label, its level and its weight and shield figures.
     */
    public void drawHeaderBar(Graphics g) {
        if (headerHidden) {
            if (panelSlideX > 0) {
                panelSlideX -= 25;
                if (panelSlideX < 0) {
                    panelSlideX = 0;
                }
            }
            if (panelSlideY > 0) {
                panelSlideY -= 5;
                if (panelSlideY < 0) {
                    panelSlideY = 0;
                }
            }
        } else {
            if (panelSlideX < panelWidthTarget) {
                panelSlideX += panelWidthTarget / 6;
                if (panelSlideX > panelWidthTarget) {
                    panelSlideX = panelWidthTarget;
                }
            }
            if (panelSlideY < topBarHeight) {
                panelSlideY += 5;
                if (panelSlideY > topBarHeight) {
                    panelSlideY = topBarHeight;
                }
            }
        }
        if (currentUnit == null) {
            return;
        }
        g.setClip(0, topBarHeight, Window.getScreenWidth(), Window.getScreenHeight());
        for (int i = 0; i < getScreenWidth(); i++) {
            g.drawRegion(Window.keybImage, 0, 0, Window.keybImage.getWidth(), Window.keybImage.getHeight(), 3, i, panelSlideY, 20);
        }
        g.setClip(0, 0, Window.getScreenWidth(), Window.getScreenHeight());
        g.setColor(6301717);
        g.fillRect(getScreenWidth() - panelSlideX, topBarHeight + 2, panelSlideX, 21);
        g.setColor(5315341);
        g.drawRect(getScreenWidth() - panelSlideX + 1, topBarHeight + 2 + 1, panelSlideX, 19);
        g.setColor(16234568);
        g.drawRect(getScreenWidth() - panelSlideX + 2, topBarHeight + 2 + 2, panelSlideX, 17);
        g.setColor(8210221);
        g.drawRect(getScreenWidth() - panelSlideX + 3, topBarHeight + 2 + 3, panelSlideX, 15);
        g.drawImage(itemFlagImg, getScreenWidth() - panelSlideX, topBarHeight, 20);
        if (currentUnit != null) {
            drawOutlinedText(g, currentUnit.getLabel(), 16776960, 7934996, getScreenWidth() + 17 - panelSlideX, topBarHeight + 4, 20);
        }
        if (currentLevelText != null && currentUnit != null) {
            currentLevelText.paint(g, getScreenWidth() + 17 + TextHelper.stringWidth(currentUnit.getLabel()) - panelSlideX, topBarHeight + 3 + (TextHelper.fontHeight - 14) / 2, false);
        }
        if (currentUnit != null) {
            drawNumber(g, String.valueOf(currentUnit.getWeight()), getScreenWidth() + 17 + TextHelper.stringWidth(currentUnit.getLabel()) + 40 + 6 - panelSlideX,
                    topBarHeight + 8 + (TextHelper.fontHeight - 16) / 2, 4, "fh");
            drawNumber(g, String.valueOf(currentUnit.getShield()), getScreenWidth() + 17 + TextHelper.stringWidth(currentUnit.getLabel()) + 40 + 6 - panelSlideX,
                    topBarHeight + 16 + (TextHelper.fontHeight - 16) / 2, 4, "fm");
        }
    }

    public void clearWaiting() {
        waiting = false;
    }

    public void setWaiting() {
        waiting = true;
    }

    /**
     * Draws the command column. Each row slides left from off screen by a third of its target x
     * per frame; example with fightWidth 240: the target is 108 and row 0 goes 240, 204, 168, 132,
     * then clamps to 108. Disabled rows use the greyed image, the selected row the larger 28-pixel
     * cell with the marker sliding in by menuSlide, and other rows the 22-pixel cell.
     */
    protected void drawActionMenu(Graphics g) {
        if (menuSlide > 0) {
            menuSlide -= 25;
            if (menuSlide < 0) {
                menuSlide = 0;
            }
        }
        for (int i = 0; i < menuKinds.length; i++) {
            if (menuX[i][0] > menuX[i][1]) {
                menuX[i][0] -= menuX[i][1] / 3;
                if (menuX[i][0] < menuX[i][1]) {
                    menuX[i][0] = menuX[i][1];
                }
            }
            // Small numbered tab for each row, taken from r/m.hf at column (i + 1) * 7.
            g.drawRegion(ResourceLoader.loadImage("r/m.hf"), (i + 1) * 7, 0, 7, 10, 0, menuX[i][0],
                    menuStartY + i * (21 + Window.textOffset * 2) + offsetY - 4, 24);
            if (menuDisabled[i] == 1) {
                g.drawRegion(selTitle3Img, 0, disabledIconRow(menuKinds[i]) * 22, 38, 22, 0, menuX[i][0], menuStartY + i * (21 + Window.textOffset * 2) + offsetY, 6);
            } else if (selectedIndex == i) {
                g.setColor(0xffffff);
                g.drawImage(moImg, getScreenWidth() / 2 + menuSlide - 30, 80 + i * (21 + Window.textOffset * 2) + offsetY, 6);
                g.drawRegion(selTitle2Img, 0, menuKinds[i] * 28, 50, 28, 0, menuX[i][0] + 5, menuStartY + i * (21 + Window.textOffset * 2) + offsetY, 3);
            } else {
                g.drawRegion(selTitle1Img, 0, menuKinds[i] * 22, 38, 22, 0, menuX[i][0], menuStartY + i * (21 + Window.textOffset * 2) + offsetY, 6);
            }
        }
    }

    // row of the greyed-out icon for a menu kind
    public int disabledIconRow(int kind) {
        // Kinds without a row of their own, such as 0, 4 and 5, share row 0 with kind 1.
        switch (kind) {
            case 1:
                return 0;
            case 2:
                return 2;
            case 3:
                return 3;
            case 6:
                return 1;
            case 7:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Wraps an out-of-range index to the other end and restarts the marker slide.
     */
    public void selectAction(int index) {
        if (index < 0) {
            index = menuKinds.length - 1;
        }
        if (index > menuKinds.length - 1) {
            index = 0;
        }
        selectedIndex = index;
        menuSlide = 70;
    }

    /**
     * Row i starts 20 * i pixels beyond the right edge so the rows arrive one after another; all
     * of them target 12 pixels left of the centre.
     */
    public void setMenuKinds(int[] kinds) {
        menuKinds = kinds;
        menuX = new int[menuKinds.length][3];
        for (int i = 0; i < menuKinds.length; i++) {
            menuX[i][0] = getScreenWidth() + i * 20;
            menuX[i][1] = getScreenWidth() / 2 - 12;
        }
    }

    /**
     * Prepares a command menu for kinds: it resets the selection, builds menuDisabled and
     * preselects the first enemy with getWeight() above 0. Kind 1 is greyed without skills, kind 2
     * without any slot 1 to 3 item in GameScreen.mailCache, and kind 6 when canPersuade is false,
     * which it always is in this class. Kind 3 is greyed when getDeputyCount reaches
     * GameScreen.setOffset of the main unit's getArmor(), or when no deputy has weight above 5
     * without being excluded.
     */
    protected void initMenu(int[] kinds) {
        selectedIndex = 0;
        selectedAction = 0;
        setMenuKinds(kinds);
        selectedUnit = 0;
        if (menuKinds != null) {
            menuDisabled = new int[menuKinds.length];
            for (int i = 0; i < menuKinds.length; i++) {
                if (menuKinds[i] == 1) {
                    if (mainUnit != null && mainUnit.getSprites() == null || mainUnit.getSprites().length == 0) {
                        menuDisabled[i] = 1;
                    }
                } else if (menuKinds[i] == 2) {
                    boolean hasPotion = false;
                    for (int j = 0; j < GameScreen.mailCache.size(); j++) {
                        app.model.Unit item = (app.model.Unit) GameScreen.mailCache.getValue(j);
                        if (item.getSlot() == 1 || item.getSlot() == 2 || item.getSlot() == 3) {
                            hasPotion = true;
                            break;
                        }
                    }
                    if (!hasPotion) {
                        menuDisabled[i] = 1;
                    }
                } else if (menuKinds[i] == 6) {
                    if (!canPersuade()) {
                        menuDisabled[i] = 1;
                    }
                } else if (menuKinds[i] == 3) {
                    Vector deputies = new Vector();
                    for (int j = 0; j < GameScreen.deputyList.size(); j++) {
                        CharacterRole role = (CharacterRole) GameScreen.deputyList.getValue(j);
                        if (role.getWeight() > 5 && !isExcluded(role.getId())) {
                            deputies.addElement(role);
                        }
                    }
                    if (getDeputyCount(mainUnit.getId()) >= GameScreen.setOffset(mainUnit.getArmor()) || deputies.size() == 0) {
                        menuDisabled[i] = 1;
                    }
                }
            }
            for (int i = 0; i < enemyUnits.size(); i++) {
                Actor2 unit = (Actor2) enemyUnits.elementAt(i);
                if (unit != null && unit.getWeight() > 0) {
                    selectedUnit = i;
                    break;
                }
            }
            scrollStart = 80;
            scrollEnd = slotWidth * menuKinds.length - 1;
            return;
        }
    }

    public int getDeputyCount(int index) {
        return 0;
    }

    public boolean canPersuade() {
        return false;
    }

    /**
     * Default command set: on maps 1 and 2 a player with getArmor() below 5 gets only kind 0, and
     * everyone else gets kinds 0, 1, 2, 5 and 7. Greying works by position, so index 1 (kind 1)
     * needs skills on currentUnit, index 2 (kind 2) a slot 1 to 3 item, and index 4 (kind 7) a
     * deputy with weight above 5 whose getArmor is at most 10 above the main unit's, or any when
     * the main unit isLarge. On maps 1 and 2 nothing is greyed and selectedUnit stays 0.
     */
    public void initDefaultMenu() {
        if (WorldScene.getPlayer().getArmor() < 5 && (WorldScene.player.getMapId() == 1 || WorldScene.player.getMapId() == 2)) {
            setMenuKinds(new int[]{0});
        } else {
            setMenuKinds(new int[]{0, 1, 2, 5, 7});
        }
        selectedIndex = 0;
        selectedAction = 0;
        selectedUnit = 0;
        if (menuKinds != null) {
            menuDisabled = new int[menuKinds.length];
            if (WorldScene.player.getMapId() != 1 && WorldScene.player.getMapId() != 2) {
                if (currentUnit.getSprites() == null || currentUnit.getSprites().length == 0) {
                    menuDisabled[1] = 1;
                }
                boolean hasPotion = false;
                for (int i = 0; i < GameScreen.mailCache.size(); i++) {
                    app.model.Unit item = (app.model.Unit) GameScreen.mailCache.getValue(i);
                    if (item.getSlot() == 1 || item.getSlot() == 2 || item.getSlot() == 3) {
                        hasPotion = true;
                        break;
                    }
                }
                if (!hasPotion) {
                    menuDisabled[2] = 1;
                }
                Vector deputies = new Vector();
                for (int i = 0; i < GameScreen.deputyList.size(); i++) {
                    CharacterRole role = (CharacterRole) GameScreen.deputyList.getValue(i);
                    if (role.getWeight() > 5 && (role.getArmor() - mainUnit.getArmor() <= 10 || mainUnit.isLarge()) && !isExcluded(role.getId())) {
                        deputies.addElement(role);
                    }
                }
                if (deputies.size() == 0) {
                    menuDisabled[4] = 1;
                }
                for (int i = 0; i < enemyUnits.size(); i++) {
                    Actor2 unit = (Actor2) enemyUnits.elementAt(i);
                    if (unit != null && unit.getWeight() > 0) {
                        selectedUnit = i;
                        break;
                    }
                }
                scrollStart = 80;
                scrollEnd = slotWidth * menuKinds.length - 1;
                return;
            }
        }
    }

    /**
     * Gauge fill over gaugeWidth - 2 pixels: current * 32 / max with the default width, 0 when the
     * maximum is 0, then raised to 1 whenever the current value is non-zero. Example: getSpirit 50
     * of getAgility 200 fills 8 pixels, while 3 of 200 rounds to 0 and is raised to 1. A positive
     * getSlot adds a small numbered badge from r/n.hf.
     */
    protected void drawUnitGauges(Graphics g, Actor2 unit) {
        if (unit.getAgility() == 0) {
            hpFill = 0;
        } else {
            hpFill = (gaugeWidth - 2) * unit.getSpirit() / unit.getAgility();
        }
        if (hpFill == 0 && unit.getSpirit() != 0) {
            hpFill = 1;
        }
        if (unit.getReach() == 0) {
            spFill = 0;
        } else {
            spFill = (gaugeWidth - 2) * unit.getTension() / unit.getReach();
        }
        if (spFill == 0 && unit.getTension() != 0) {
            spFill = 1;
        }
        if (unit.getSlot() > 0) {
            g.drawImage(spBackImg, unit.getX() - 18, unit.getY() - 30 - 9, 33);
            g.drawRegion(ResourceLoader.loadImage("r/n.hf"), unit.getSlot() * 5, 0, 5, 7, 0, unit.getX() - 18, unit.getY() - 30 - 9 - 7, 3);
        }
        g.drawRegion(hpBarImg, 0, 0, hpBarImg.getWidth(), hpBarImg.getHeight(), 2, unit.getX() - 17, unit.getY() - 30 - 9, 20);
        g.drawRegion(hpBarImg, 0, 0, hpBarImg.getWidth(), hpBarImg.getHeight(), 2, unit.getX() - 20, unit.getY() - 30 - 12, 20);
        g.setColor(255);
        g.drawLine(unit.getX() - 17, unit.getY() - 30 - 7, unit.getX() - 17 + spFill, unit.getY() - 30 - 7);
        g.drawLine(unit.getX() - 16, unit.getY() - 30 - 6, unit.getX() - 16 + spFill, unit.getY() - 30 - 6);
        g.setColor(16711680);
        g.drawLine(unit.getX() - 18, unit.getY() - 30 - 10, unit.getX() - 18 + hpFill, unit.getY() - 30 - 10);
        g.drawLine(unit.getX() - 17, unit.getY() - 30 - 9, unit.getX() - 17 + hpFill, unit.getY() - 30 - 9);
    }

    /**
     * Enemy version: the bar image ends 20 pixels right of the unit, and only the spirit fill is
     * drawn.
     */
    protected void drawUnitGaugesCompact(Graphics g, Actor2 unit) {
        if (unit.getAgility() == 0) {
            hpFill = 0;
        } else {
            hpFill = (gaugeWidth - 2) * unit.getSpirit() / unit.getAgility();
        }
        if (hpFill == 0 && unit.getSpirit() != 0) {
            hpFill = 1;
        }
        if (unit.getReach() == 0) {
            spFill = 0;
        } else {
            spFill = (gaugeWidth - 2) * unit.getTension() / unit.getReach();
        }
        if (spFill == 0 && unit.getTension() != 0) {
            spFill = 1;
        }
        if (unit.getSlot() > 0) {
            g.drawImage(spBackImg, unit.getX() + 18, unit.getY() - 30 - 9, 33);
            g.drawRegion(ResourceLoader.loadImage("r/n.hf"), unit.getSlot() * 5, 0, 5, 7, 0, unit.getX() + 18, unit.getY() - 30 - 9 - 7, 3);
        }
        g.drawImage(hpBarImg, unit.getX() + 20, unit.getY() - 30 - 12, 24);
        g.setColor(16711680);
        g.drawLine(unit.getX() - 16, unit.getY() - 30 - 10, unit.getX() - 16 + hpFill, unit.getY() - 30 - 10);
        g.drawLine(unit.getX() - 17, unit.getY() - 30 - 9, unit.getX() - 17 + hpFill, unit.getY() - 30 - 9);
    }

    /**
     * Binds each queued action to its units: getTable()[0] gives the acting unit's depth id, and
     * each target in getSets() is looked up among the units on the field, then in unitMap. Actions
     * with getDepth() 4 are moved to the end in their original order. Example: [A(1), B(4), C(2)]
     * becomes [A, C, B].
     */
    protected void resolveActions() {
        Vector deferred = new Vector(1);
        for (int i = 0; i < actionQueue.size(); i++) {
            ParseState action = (ParseState) actionQueue.elementAt(i);
            if (action.getTable() != null) {
                action.setCurrent(findUnit(action.getTable()[0]));
            }
            if (action.getSets() != null) {
                for (int j = 0; j < action.getSets().size(); j++) {
                    int[] target = (int[]) action.getSets().elementAt(j);
                    Actor2 unit = findUnit(target[0]);
                    if (unit == null) {
                        // This fallback needs unitMap to exist whenever a target is not on the
                        // field.
                        unit = findUnitById(target[0]);
                    }
                    action.addItem(unit);
                }
            }
            // actions of type 4 are played after all others
            if (action.getDepth() == 4) {
                deferred.addElement(action);
                actionQueue.removeElementAt(i);
                i--;
            }
        }
        if (deferred.size() > 0) {
            for (int i = 0; i < deferred.size(); i++) {
                actionQueue.addElement(deferred.elementAt(i));
            }
        }
    }

    /**
     * Maps the selected kind to an action type through its label: kinds 0 to 7 give 1, 2, 3, 7, 4,
     * 5, 6 and 8, and anything unmatched gives 1.
     */
    protected int getActionType() {
        if (actionNames[menuKinds[selectedIndex]] != null) {
            if (actionNames[menuKinds[selectedIndex]].equals("\u653b\u51fb")) {
                return 1;
            }
            if (actionNames[menuKinds[selectedIndex]].equals("\u6280\u80fd")) {
                return 2;
            }
            if (actionNames[menuKinds[selectedIndex]].equals("\u7269\u54c1")) {
                return 3;
            }
            if (actionNames[menuKinds[selectedIndex]].equals("\u4f11\u606f")) {
                return 5;
            }
            if (actionNames[menuKinds[selectedIndex]].equals("\u9003\u8dd1")) {
                return 4;
            }
            if (actionNames[menuKinds[selectedIndex]].equals("\u529d\u964d")) {
                return 6;
            }
            if (actionNames[menuKinds[selectedIndex]].equals("\u62db\u5c06")) {
                return 7;
            }
            if (actionNames[menuKinds[selectedIndex]].equals("\u6362\u5c06")) {
                return 8;
            }
        }
        return 1;
    }

    /**
     * Lists usable consumables: items in slots 1 to 3 of GameScreen.mailCache whose getCost()
     * minus getItemUsed is above 0 (getItemUsed returns 0 here). Each row holds the label, effect
     * text, item value, remaining count, tooltip and rating. Slot 1 shows the hp rate as a
     * percentage when the flat hp value is 0, slot 2 does the same with the sp values, and slot 3
     * shows both rates.
     */
    protected void showItemList() {
        Vector potions = new Vector();
        for (int i = 0; i < GameScreen.mailCache.size(); i++) {
            app.model.Unit item = (app.model.Unit) GameScreen.mailCache.getValue(i);
            if ((item.getSlot() == 1 || item.getSlot() == 2 || item.getSlot() == 3) && item.getCost() - getItemUsed(item.getValue()) > 0) {
                potions.addElement(item);
            }
        }
        String[][] props = new String[potions.size()][6];
        for (int i = 0; i < potions.size(); i++) {
            app.model.Unit item = (app.model.Unit) potions.elementAt(i);
            props[i][0] = item.getLabel();
            if (item.getSlot() == 1) {
                if (((Modifiers) item).getHpValue() == 0) {
                    props[i][1] = new StringBuffer().append("\u8840+").append(((Modifiers) item).getHpRate()).append("%").toString();
                } else {
                    props[i][1] = new StringBuffer().append("\u8840+").append(((Modifiers) item).getHpValue()).toString();
                }
            } else if (item.getSlot() == 2) {
                if (((Modifiers) item).getSpValue() == 0) {
                    props[i][1] = new StringBuffer().append("\u7cbe+").append(((Modifiers) item).getSpRate()).append("%").toString();
                } else {
                    props[i][1] = new StringBuffer().append("\u7cbe+").append(((Modifiers) item).getSpValue()).toString();
                }
            } else if (item.getSlot() == 3) {
                props[i][1] = new StringBuffer().append("\u8840+").append(((Modifiers) item).getHpRate()).append("%,")
                        .append("\u7cbe+").append(((Modifiers) item).getSpRate()).append("%").toString();
            }
            props[i][2] = String.valueOf(item.getValue());
            props[i][3] = String.valueOf(item.getCost() - getItemUsed(item.getValue()));
            props[i][4] = item.getTooltip();
            props[i][5] = String.valueOf(item.getRating());
        }
        optionPanel = new ItemGridView(props);
        optionPanelX = getScreenWidth();
    }

    /**
     * Builds the skill list, with the cost from SkillEffects.scaleByLevel. The detail is a
     * shortage note when the cost exceeds myStrength, or for skill kind 1 when myLives is under a
     * tenth of myMaxLives. Otherwise it is a chance line for kinds 5, 11, 12, 16 and 19 when
     * myLevel % 10 is 2, else a power line, each followed by getSpeed and the cost. Each row's
     * kind is the skill's getLevel, which becomes selectedAction; a null array opens an empty
     * list.
     */
    protected void showSkillList(GameState[] skills, int myLevel, int myStrength, int myLives, int myMaxLives) {
        if (skills != null) {
            String[] labels = new String[skills.length];
            String[] details = new String[skills.length];
            int[] kinds = new int[skills.length];
            for (int i = 0; i < skills.length; i++) {
                GameState skill = skills[i];
                labels[i] = skill.getTitle();
                int strengthCost = SkillEffects.scaleByLevel(myLevel, skill.getScore(), skill.getLives(), skill.getSpeed());
                if (strengthCost > myStrength) {
                    details[i] = "\u7cbe\u529b\u4e0d\u591f\n\u8bf7\u7528\u84dd\u836f\u8865\u7cbe\u529b";
                } else if (skill.getLevel() == 1 && myLives < 0.1F * myMaxLives) {
                    details[i] = "\u6c14\u8840\u4e0d\u591f\n\u8bf7\u7528\u7ea2\u836f\u8865\u6c14\u8840";
                } else if (myLevel % 10 == 2) {
                    details[i] = "\u51e0\u7387:";
                    switch (skill.getLevel()) {
                        case 5:
                            details[i] += new StringBuffer().append(SkillEffects.accuracyBase(skill.getScore(), skill.getLives(), skill.getSpeed())).append("%").toString();
                            break;
                        case 11:
                            details[i] += new StringBuffer().append(SkillEffects.evasionBonus(skill.getScore(), skill.getLives(), skill.getSpeed())).append("%").toString();
                            break;
                        case 12:
                            details[i] += new StringBuffer().append(SkillEffects.spiritValue(skill.getScore(), skill.getLives(), skill.getSpeed())).append("%").toString();
                            break;
                        case 16:
                            details[i] += new StringBuffer().append(SkillEffects.lifeStealBase(skill.getScore(), skill.getLives(), skill.getSpeed())).append("%").toString();
                            break;
                        case 19:
                            details[i] += new StringBuffer().append(SkillEffects.rangeValue(skill.getScore(), skill.getLives(), skill.getSpeed())).append("%").toString();
                            break;
                        default:
                            break;
                    }
                    details[i] += new StringBuffer().append("\n\u719f\u7ec3\u5ea6:").append(skill.getSpeed()).append("\n\u9700\u7cbe\u529b:").append(strengthCost).toString();
                } else {
                    details[i] = new StringBuffer().append("\u5a01\u529b:").append(skill.getName()).append("\n\u719f\u7ec3\u5ea6:").append(skill.getSpeed()).append("\n\u9700\u7cbe\u529b:").append(strengthCost).toString();
                }
                kinds[i] = skill.getLevel();
            }
            showOptionList(labels, details, kinds, true);
        } else {
            showOptionList(null, null, null, true);
        }
    }

    /**
     * The argument is only tested for null. Candidates come from GameScreen.deputyList under the
     * same filter as initDefaultMenu, labelled with getArmor, label and attribute, and keyed by
     * role id.
     */
    protected void showDeputyList(ArrayMap deputyCandidates) {
        if (deputyCandidates != null) {
            Vector deputies = new Vector();
            for (int i = 0; i < GameScreen.deputyList.size(); i++) {
                CharacterRole role = (CharacterRole) GameScreen.deputyList.getValue(i);
                if (role.getWeight() > 5 && (role.getArmor() - mainUnit.getArmor() <= 10 || mainUnit.isLarge()) && !isExcluded(role.getId())) {
                    deputies.addElement(role);
                }
            }
            String[] labels = new String[deputies.size()];
            String[] details = new String[deputies.size()];
            int[] kinds = new int[deputies.size()];
            for (int i = 0; i < deputies.size(); i++) {
                CharacterRole role = (CharacterRole) deputies.elementAt(i);
                labels[i] = new StringBuffer().append(role.getArmor()).append("\u7ea7").append(role.getLabel()).append("(").append(attrLabels[role.getLevel() % 10]).append(")").toString();
                details[i] = new StringBuffer().append("\u5fe0\u8bda\u5ea6:").append(role.getRank2()).toString();
                kinds[i] = role.getId();
            }
            showOptionList(labels, details, kinds, false);
        } else {
            showOptionList(null, null, null, false);
        }
    }

    /**
     * Once more than five are held, the most recently added block is removed before the new one is
     * appended, so the list stays at six and keeps its older entries. Blocks wrap at 70 pixels
     * when the screen is wider than tall, else at 200.
     */
    private void addMessage(String text) {
        if (messages.size() > 5) {
            messages.removeElementAt(messages.size() - 1);
        }
        RichTextBlock rich = new RichTextBlock(isPortrait() ? 70 : 200, text, 1, false);
        messages.addElement(rich);
    }

    public String toString() {
        return "";
    }

    /**
     * Plays queued actions on two lanes. Each free lane takes the next action from the front of
     * the queue. It starts that action when the other lane is idle or at phase 100, or at phase 6
     * when the two actions are independent: neither targets the other's actor and the actors
     * differ. A lane finishes when updateFrame returns true. On phase 1 a lane nudges the camera
     * 10 pixels, left when getCurrentActorValue is 2 and right otherwise, and undoes it at phase
     * 6. With both lanes and the queue empty, the round ends.
     */
    public void updateActionQueue(Graphics g) {
        if (playerAction == null && actionQueue.size() > 0 && !leftAnimating) {
            playerAction = (ParseState) actionQueue.elementAt(0);
            actionQueue.removeElementAt(0);
        }
        // both views may animate at once as long as the two actions do not involve each other
        if (playerAction != null && !leftAnimating && (enemyAction == null || enemyView.getPhase() == 6 && !playerAction.containsType(enemyAction.getCurrent().getDepth())
                && !enemyAction.containsType(playerAction.getCurrent().getDepth()) && enemyAction.getTable()[0] != playerAction.getTable()[0] || enemyView.getPhase() == 100)) {
            leftAnimating = true;
            playerView.restartBattle();
            addMessage(playerAction.getLabel());
        }
        if (leftAnimating && playerView.updateFrame(g, playerAction)) {
            playerAction = null;
            leftAnimating = false;
            playerView.clearImages();
        }
        if (enemyAction == null && actionQueue.size() > 0 && !rightAnimating) {
            enemyAction = (ParseState) actionQueue.elementAt(0);
            actionQueue.removeElementAt(0);
        }
        if (enemyAction != null && !rightAnimating && (playerAction == null || playerView.getPhase() == 6 && !enemyAction.containsType(playerAction.getCurrent().getDepth())
                && !playerAction.containsType(enemyAction.getCurrent().getDepth()) && enemyAction.getTable()[0] != playerAction.getTable()[0] || playerView.getPhase() == 100)) {
            rightAnimating = true;
            enemyView.restartBattle();
            addMessage(enemyAction.getLabel());
        }
        if (rightAnimating && enemyView.updateFrame(g, enemyAction)) {
            enemyAction = null;
            rightAnimating = false;
            enemyView.clearImages();
        }
        if (!rightSpeedUp && enemyView.getPhase() == 1) {
            if (enemyView.getCurrentActorValue() == 2) {
                viewScrollTarget -= 10;
                scrollSpeed = 3;
            } else {
                viewScrollTarget += 10;
                scrollSpeed = 3;
            }
            rightSpeedUp = true;
        } else if (rightSpeedUp && enemyView.getPhase() == 6) {
            if (enemyView.getCurrentActorValue() == 2) {
                viewScrollTarget += 10;
                scrollSpeed = 3;
            } else {
                viewScrollTarget -= 10;
                scrollSpeed = 3;
            }
            rightSpeedUp = false;
        }
        if (!leftSpeedUp && playerView.getPhase() == 1) {
            if (playerView.getCurrentActorValue() == 2) {
                viewScrollTarget -= 10;
                scrollSpeed = 3;
            } else {
                viewScrollTarget += 10;
                scrollSpeed = 3;
            }
            leftSpeedUp = true;
        } else if (leftSpeedUp && playerView.getPhase() == 6) {
            if (playerView.getCurrentActorValue() == 2) {
                viewScrollTarget += 10;
                scrollSpeed = 3;
            } else {
                viewScrollTarget -= 10;
                scrollSpeed = 3;
            }
            leftSpeedUp = false;
        }
        if (playerAction == null && enemyAction == null && actionQueue.size() == 0) {
            endRound();
        }
    }

    /**
     * Closes a round: it resets both views, starts the banner sliding apart and drops unitMap.
     * After a victory it posts the winner, then either shows the reward chest at the views' focus
     * and pauses in state 106, or goes straight to the result screen (102) and releases the battle
     * images. Otherwise it clears the messages and subtitle and starts a new round in state 0.
     */
    public void endRound() {
        playerView.restartBattle();
        enemyView.restartBattle();
        bannerPhase = 2;
        unitMap = null;
        if (victory) {
            playerView.releaseLists();
            enemyView.releaseLists();
            addMessage(new StringBuffer().append(BattleEngine.wrapWhite(heroSide == mainUnit.getId() && (heroSideKind == 0 || heroSideKind == GameScreen.player.getServerId()) ? leftName : rightName))
                    .append("\u6218\u80dc!").toString());
            if (opponentText != null) {
                showChest(BattleView.focusX, BattleView.focusY);
                setState(106);
            } else {
                setState(102);
                evictBattleImages();
                unloadKeptImages();
            }
        } else {
            messages.removeAllElements();
            subtitle = "";
            setState(0);
            onRoundStart();
        }
    }

    /**
     * Clears statuses on the first unit, players first, whose getDepth matches unitId. Each flag
     * passed as false clears that status; a true leaves it as it is.
     */
    public void clearStatuses(int unitId, boolean activated, boolean holdComplete, boolean stunComplete, boolean silenced, boolean guardComplete, boolean knockdownComplete, boolean dodging) {
        if (playerUnits != null) {
            for (int i = 0; i < playerUnits.size(); i++) {
                Actor2 unit = (Actor2) playerUnits.elementAt(i);
                if (unit != null && unit.getDepth() == unitId) {
                    if (!activated) {
                        unit.setActiveDone(activated);
                    }
                    if (!holdComplete) {
                        unit.setHeldDone(holdComplete);
                    }
                    if (!stunComplete) {
                        unit.setStunDone(stunComplete);
                    }
                    if (!silenced) {
                        unit.setSilenced(silenced);
                    }
                    if (!guardComplete) {
                        unit.setGuardDone(guardComplete);
                    }
                    if (!knockdownComplete) {
                        unit.setKnockdownDone(knockdownComplete);
                    }
                    if (!dodging) {
                        unit.setDodging(dodging);
                    }
                    return;
                }
            }
        }
        if (enemyUnits != null) {
            for (int i = 0; i < enemyUnits.size(); i++) {
                Actor2 unit = (Actor2) enemyUnits.elementAt(i);
                if (unit != null && unit.getDepth() == unitId) {
                    if (!activated) {
                        unit.setActiveDone(activated);
                    }
                    if (!holdComplete) {
                        unit.setHeldDone(holdComplete);
                    }
                    if (!stunComplete) {
                        unit.setStunDone(stunComplete);
                    }
                    if (!silenced) {
                        unit.setSilenced(silenced);
                    }
                    if (!guardComplete) {
                        unit.setGuardDone(guardComplete);
                    }
                    if (!knockdownComplete) {
                        unit.setKnockdownDone(knockdownComplete);
                    }
                    if (!dodging) {
                        unit.setDodging(dodging);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Id 384 returns every player unit to state 0; id 309 parses data as the main unit's new code.
     */
    public void onAction(int id, Object data) {
        if (id == 384) {
            for (int i = 0; i < playerUnits.size(); i++) {
                Actor2 unit = (Actor2) playerUnits.elementAt(i);
                if (unit != null) {
                    unit.setState(0);
                }
            }
        } else if (id == 309) {
            mainUnit.setCode(MathUtil.parseInt((String) data));
        }
    }

    public void onRoundStart() {}

    /**
     * Option list keys. The left soft key returns to state 0. Digit keys 1 to 8, or their paired
     * codes such as 114 for 1, pick that row and confirm it by calling this method again with the
     * right soft key and action 8. Confirm reads the panel's choice and ignores 0; 1, 6, 2 and 5
     * (the MIDP Canvas UP, DOWN, LEFT and RIGHT numbers) go to the panel's update, release, reset
     * and start.
     */
    public void onOptionKey(int keyCode, int action) {
        if (keyCode == Window.getSoftKeyLeft()) {
            setState(0);
        } else if (keyCode == 114 || keyCode == 49) {
            if (optionPanel.accepts(1)) {
                onOptionKey(Window.getSoftKeyRight(), 8);
            }
        } else if (keyCode == 116 || keyCode == 50) {
            if (optionPanel.accepts(2)) {
                onOptionKey(Window.getSoftKeyRight(), 8);
            }
        } else if (keyCode == 121 || keyCode == 51) {
            if (optionPanel.accepts(3)) {
                onOptionKey(Window.getSoftKeyRight(), 8);
            }
        } else if (keyCode == 102 || keyCode == 52) {
            if (optionPanel.accepts(4)) {
                onOptionKey(Window.getSoftKeyRight(), 8);
            }
        } else if (keyCode == 103 || keyCode == 53) {
            if (optionPanel.accepts(5)) {
                onOptionKey(Window.getSoftKeyRight(), 8);
            }
        } else if (keyCode == 104 || keyCode == 54) {
            if (optionPanel.accepts(6)) {
                onOptionKey(Window.getSoftKeyRight(), 8);
            }
        } else if (keyCode == 118 || keyCode == 55) {
            if (optionPanel.accepts(7)) {
                onOptionKey(Window.getSoftKeyRight(), 8);
            }
        } else if (keyCode == 98 || keyCode == 56) {
            if (optionPanel.accepts(8)) {
                onOptionKey(Window.getSoftKeyRight(), 8);
            }
        } else if (action == 8 || keyCode == Window.getSoftKeyRight()) {
            selectedAction = optionPanel.getState();
            if (selectedAction == 0) {
                return;
            }
            // State 6 targets an ally (12). States 7 and 9 target allies (12 or 15) for action ids
            // 6, 7, 15, 16, 18 and 19, and enemies (2 or 5) otherwise. State 8 targets an ally
            // (15). State 10 sends the action with no units, and 11 sends it from the current unit
            // to itself.
            if (state == 6) {
                selectFirstPlayerUnit();
                setState(12);
                setRoundTitle(optionPanel.getLabel());
            } else if (state == 7) {
                if (selectedAction != 6 && selectedAction != 16 && selectedAction != 7 && selectedAction != 15 && selectedAction != 18 && selectedAction != 19) {
                    selectFirstEnemyUnit();
                    setState(2);
                } else {
                    selectFirstPlayerUnit();
                    setState(12);
                }
                setRoundTitle(optionPanel.getLabel());
            } else if (state == 8) {
                selectFirstPlayerUnit();
                setState(15);
                setRoundTitle(optionPanel.getLabel());
            } else if (state == 9) {
                if (selectedAction != 6 && selectedAction != 16 && selectedAction != 7 && selectedAction != 15 && selectedAction != 18 && selectedAction != 19) {
                    selectFirstEnemyUnit();
                    setState(5);
                } else {
                    selectFirstPlayerUnit();
                    setState(15);
                }
                setRoundTitle(optionPanel.getLabel());
            } else if (state == 10) {
                sendAction(0, 2, getActionType(), selectedAction, 0);
            } else if (state == 11) {
                sendAction(currentUnit.getId(), 2, getActionType(), selectedAction, currentUnit.getId());
            }
        } else if (action == 1) {
            optionPanel.update();
        } else if (action == 6) {
            optionPanel.release();
        } else if (action == 2) {
            optionPanel.reset();
        } else if (action == 5) {
            optionPanel.start();
        }
    }

    /**
     * Switches state and prepares it. The current unit is refreshed, and the header panel width is
     * set to label width + 40 + 8 per digit of the longer of weight and shield + 23: a 48-pixel
     * label with weight 1200 and shield 80 gives 48 + 40 + 32 + 23 = 143. Entering 1 or 3
     * reselects the command and shows the header; the targeting states build the tip; 100 starts
     * the banner; 6 to 9 hide the header. Leaving 1 or 3 restarts the select title from mid screen
     * and sets waiting.
     */
    public void setState(int newState) {
        prevState = state;
        state = newState;
        currentUnit = getDefaultUnit();
        if (currentUnit != null) {
            currentLevelText = new RichTextBlock(new StringBuffer().append("[l]").append(currentUnit.getArmor()).append("[/l]").toString(), 1, false);
            int maxDigits = Math.max(8 * String.valueOf(currentUnit.getWeight()).toCharArray().length,
                    8 * String.valueOf(currentUnit.getShield()).toCharArray().length);
            panelWidthTarget = TextHelper.stringWidth(currentUnit.getLabel()) + 40 + maxDigits + 11 + 12;
        }
        if (state == 0) {
            setRoundTitle("");
        } else if (state != 1 && state != 3) {
            if (state != 2 && state != 5) {
                if (state != 12 && state != 15 && state != 16 && state != 17) {
                    if (state == 100) {
                        bannerPhase = 1;
                        hideHeader();
                    } else if (state == 7 || state == 6 || state == 8 || state == 9) {
                        hideHeader();
                    }
                } else {
                    showUnitTip((Actor2) playerUnits.elementAt(selectedUnit), false);
                    hideHeader();
                }
            } else {
                showUnitTip((Actor2) enemyUnits.elementAt(selectedUnit), true);
                hideHeader();
            }
        } else {
            selectAction(selectedIndex);
            showHeader();
            clearWaiting();
        }
        if (prevState == 1 || prevState == 3) {
            selectTitleY = Window.getScreenHeight() / 2;
            selectTitleTargetY = topBarHeight + 15;
            if (state == 10 || state == 11) {
                // Option states 10 and 11 hide the header and stop the title 10 pixels lower.
                hideHeader();
                selectTitleTargetY = topBarHeight + 25;
            }
        }
        if (prevState == 1 || prevState == 3) {
            setWaiting();
        }
    }

    public void setFightType(int fightType) {
        this.fightType = fightType;
    }

    /**
     * Fixed values in this class: no countdown, no items used, nothing excluded, and sendAction
     * does nothing.
     */
    protected long getCountdown() {
        return 0L;
    }

    protected int getItemUsed(int itemId) {
        return 0;
    }

    protected boolean isExcluded(int index) {
        return false;
    }

    public void sendAction(int fromUnit, int kind, int actionType, int skillId, int targetUnit) {}

    /**
     * Preselects the first player unit that is sprite type 1 or has getWeight() above 0,
     * defaulting to 0, and resets the slot scroll range.
     */
    protected void selectFirstPlayerUnit() {
        selectedUnit = 0;
        actionCounter = 0;
        for (int i = 0; i < playerUnits.size(); i++) {
            Actor2 unit = (Actor2) playerUnits.elementAt(i);
            if (unit != null && (unit.getSpriteType() == 1 || unit.getWeight() > 0)) {
                selectedUnit = i;
                break;
            }
        }
        scrollStart = 80;
        scrollEnd = slotWidth * menuKinds.length - 1;
    }

    /**
     * Preselects the first enemy with getWeight() above 0, defaulting to 0.
     */
    protected void selectFirstEnemyUnit() {
        selectedUnit = 0;
        actionCounter = 0;
        for (int i = 0; i < enemyUnits.size(); i++) {
            Actor2 unit = (Actor2) enemyUnits.elementAt(i);
            if (unit != null && unit.getWeight() > 0) {
                selectedUnit = i;
                break;
            }
        }
        scrollStart = 80;
        scrollEnd = slotWidth * menuKinds.length - 1;
    }

    /**
     * Preselects the first player unit that is not sprite type 1 and has getWeight() above 0,
     * defaulting to 0.
     */
    protected void selectFirstDeputy() {
        selectedUnit = 0;
        actionCounter = 0;
        for (int i = 0; i < playerUnits.size(); i++) {
            Actor2 unit = (Actor2) playerUnits.elementAt(i);
            if (unit != null && unit.getWeight() > 0 && unit.getSpriteType() != 1) {
                selectedUnit = i;
                break;
            }
        }
        scrollStart = 80;
        scrollEnd = slotWidth * menuKinds.length - 1;
    }

    /**
     * Looks up a unit by getDepth among players, then enemies; null when absent.
     */
    public Actor2 findUnit(int unitId) {
        if (playerUnits != null) {
            for (int i = 0; i < playerUnits.size(); i++) {
                Actor2 unit = (Actor2) playerUnits.elementAt(i);
                if (unit != null && unit.getDepth() == unitId) {
                    return unit;
                }
            }
        }
        if (enemyUnits != null) {
            for (int i = 0; i < enemyUnits.size(); i++) {
                Actor2 unit = (Actor2) enemyUnits.elementAt(i);
                if (unit != null && unit.getDepth() == unitId) {
                    return unit;
                }
            }
        }
        return null;
    }

    /**
     * Only units of sprite type 2 match, by getId; drawTitleScreen uses this for the reward
     * entries.
     */
    public Actor2 findPlayerUnitByIndex(int index) {
        if (playerUnits != null) {
            for (int i = 0; i < playerUnits.size(); i++) {
                Actor2 unit = (Actor2) playerUnits.elementAt(i);
                if (unit != null && unit.getSpriteType() == 2 && unit.getId() == index) {
                    return unit;
                }
            }
        }
        return null;
    }

    protected void onCommandKey(int keyCode, int action) {}

    protected void onEnemyTargetKey(int keyCode, int action) {}

    protected void onPlayerTargetKey(int keyCode, int action) {}

    protected void onSwapKey(int keyCode, int action) {}

    /**
     * Returns null in this class, so setState leaves currentUnit null and the header panel draws
     * nothing.
     */
    public Actor2 getDefaultUnit() {
        return null;
    }

    /**
     * Per-frame unit upkeep. At exactly stateTicks 25, outside states -101 and -100, each
     * unmounted unit with a horse mounts and reloads its stance. A pending effect on any unit is
     * consumed and played as effect icon 32 at the unit's position.
     */
    public void setOffset(int frame) {
        GameScreen.getMapNames();
        for (int i = 0; i < playerUnits.size(); i++) {
            Actor2 unit = (Actor2) playerUnits.elementAt(i);
            if (unit != null) {
                if (!unit.isMounted() && unit.getHorseId() > 0 && state != -101 && state != -100 && stateTicks == 25) {
                    unit.setMounted(true);
                    unit.loadStanceSprite(GameScreen.skillEffects[0], true);
                }
                if (unit.hasPendingEffect()) {
                    unit.clearPendingEffect();
                    addEffect(unit.getX(), unit.getY(), GameScreen.effectIcons[32], unit.getMirror(), 0);
                }
            }
        }
        for (int i = 0; i < enemyUnits.size(); i++) {
            Actor2 unit = (Actor2) enemyUnits.elementAt(i);
            if (unit != null) {
                if (!unit.isMounted() && unit.getHorseId() > 0 && state != -101 && state != -100 && stateTicks == 25) {
                    unit.setMounted(true);
                    unit.loadStanceSprite(GameScreen.skillEffects[0], true);
                }
                if (unit.hasPendingEffect()) {
                    unit.clearPendingEffect();
                    addEffect(unit.getX(), unit.getY(), GameScreen.effectIcons[32], unit.getMirror(), 0);
                }
            }
        }
    }

    /**
     * Spawns a one-shot, non-looping effect at (x, y) facing side; drawEffects removes it after
     * its last frame. The static keep maps are passed to onInteract.
     */
    public void addEffect(int x, int y, String animation, int side, int delay) {
        EffectSprite effect = new EffectSprite(0, 0, 8);
        effect.playAnimation(animation, false);
        effect.setBase(x, y);
        effect.setMirror(side);
        effect.setDelay(delay);
        effect.onInteract(keepImageNames, keepSoundNames);
        effects.addElement(effect);
    }

    public void resetView() {}

    /**
     * Clears the flags and action of every player unit, dismounts it and reloads its stance.
     */
    public void resetPlayerUnits() {
        for (int i = 0; i < playerUnits.size(); i++) {
            Actor2 unit = (Actor2) playerUnits.elementAt(i);
            if (unit != null) {
                unit.clearFlags();
                unit.resetAction();
                unit.setMounted(false);
                unit.loadStanceSprite(GameScreen.skillEffects[0], true);
            }
        }
    }

    public void onDialogResult(int x, int y) {}

    public void onDialogEvent(int id, int value, Object data) {}

    public void onCancel() {}

    /**
     * Finds the ally with the largest getAgility minus getWeight, among units other than
     * excludedId that are alive or of sprite type 1. The first eligible unit always sets the
     * running maximum, and a unit becomes the result only when its loss is positive. Example:
     * losses 0, 30 and 10 return the second unit; if every loss is 0 the result is null.
     */
    public Actor2 findMostWoundedAlly(int excludedId) {
        Actor2 result = null;
        int maxLoss = 0;
        for (int i = 0; i < playerUnits.size(); i++) {
            Actor2 unit = (Actor2) playerUnits.elementAt(i);
            if (unit != null && unit.getDepth() != excludedId && (maxLoss == 0 || maxLoss < unit.getAgility() - unit.getWeight()) && (unit.getSpirit() > 0 || unit.getSpriteType() == 1)) {
                maxLoss = unit.getAgility() - unit.getWeight();
                if (maxLoss > 0) {
                    result = unit;
                }
            }
        }
        return result;
    }

    /**
     * Picks uniformly among allies that pass the same filter as findMostWoundedAlly; null when
     * there are none.
     */
    public Actor2 findRandomAlly(int excludedId) {
        Vector units = new Vector();
        for (int i = 0; i < playerUnits.size(); i++) {
            Actor2 unit = (Actor2) playerUnits.elementAt(i);
            if (unit != null && unit.getDepth() != excludedId && (unit.getSpirit() > 0 || unit.getSpriteType() == 1)) {
                units.addElement(unit);
            }
        }
        if (units.size() > 0) {
            return (Actor2) units.elementAt(MathUtil.randomInt(units.size()));
        }
        return null;
    }

    /**
     * Hit box 24 pixels wide and 40 tall above the unit's foot point, shifted by scrollX and
     * offsetY; the first unit in vector order wins.
     */
    private int hitPlayerUnit(int x, int y) {
        for (int i = 0; i < playerUnits.size(); i++) {
            ActorSprite unit = (Actor2) playerUnits.elementAt(i);
            if (x > scrollX + unit.getX() - 12 && x < scrollX + unit.getX() + 12 && y > offsetY + unit.getY() - 40 && y < offsetY + unit.getY()) {
                return i;
            }
        }
        return -1;
    }

    private int hitEnemyUnit(int x, int y) {
        for (int i = 0; i < enemyUnits.size(); i++) {
            ActorSprite unit = (Actor2) enemyUnits.elementAt(i);
            if (x > scrollX + unit.getX() - 12 && x < scrollX + unit.getX() + 12 && y > offsetY + unit.getY() - 40 && y < offsetY + unit.getY()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Command row hit: x within 20 pixels left and 30 right of the centre, y within 11 pixels of
     * the row's centre line.
     */
    private int hitMenuItem(int x, int y) {
        if (x > scrollX + getScreenWidth() / 2 - 20 && x < scrollX + getScreenWidth() / 2 + 30) {
            for (int i = 0; i < menuKinds.length; i++) {
                if (y > menuStartY + i * (21 + Window.textOffset * 2) + offsetY - 11 && y < menuStartY + i * (21 + Window.textOffset * 2) + offsetY + 11) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Result menu row hit, matching the row rectangles drawTitleScreen draws.
     */
    private int hitResultItem(int x, int y) {
        if (x > menuOffsetX + menuPadX && x < menuOffsetX + menuPadX + menuWidth) {
            for (int i = 0; i < menuLabels.length; i++) {
                if (y > Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 1 && y < Window.getScreenHeight() - menuY + 8 + menuRowHeight * i + 1 + menuRowHeight) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Passes a press in option states 6 to 11 to the panel; always returns 0.
     */
    public int forwardPointer(int pressedKey, int pressX, int pressY, int releaseY) {
        if (state == 6 || state == 8 || state == 7 || state == 9 || state == 10 || state == 11) {
            optionPanel.intersect(pressedKey, pressX, pressY, releaseY);
        }
        return 0;
    }
}
