/*
 * Runs the loading screen shown while the game switches maps. It also drives the loading, one step
 * per tick, through a small state machine that talks to the server. The entry methods set the
 * request code and load state and send the first request. setOffset then advances the animation
 * and the progress bar and issues the next request whenever none is pending. onMessage receives
 * each reply and sets a bit in loadFlags. When map bytes, map info, image resources and role data
 * are all done (loadFlags == 0xf), enterMap installs the parsed TileMap into WorldScene and puts
 * the parent panel back.
 */
package game.ui;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.TileMap;
import app.core.Window;
import app.game.GameScreen;
import app.text.RichTextBlock;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.ResourceStore;
import app.util.TextHelper;

import app.model.Packet;
import game.sprite.BuildingSprite;
import game.sprite.GoldSprite;
import game.sprite.LevelSprite;
import game.sprite.Sprite;
import game.sprite.WallSprite;

/**
 * Acts as both a Window and a message listener: the network layer and other panels report back
 * through onMessage, and the loading dialogs call back into the empty dialog handlers at the end.
 */
public class MapLoadScreen extends Window implements ActionListener2 {

    /**
     * Besides server values, two codes act as markers in sendLoadRequest: 1000 sends nothing, and
     * 10000 sends command 103 with the map id.
     */
    private int requestCode; // 地图请求电文指令
    /**
     * Used as the key for the locally stored map bytes and as the argument of the 1140 map-data
     * request; a 100 reply in load state 4 overwrites it with the server's map id.
     */
    private int mapId;
    /**
     * Only 1 and 4 are used: 4 asks for map info first (command 10), then switches to 1; 1 fetches
     * and parses map bytes. 0 means no load has been started.
     */
    private int loadState = 0;
    /**
     * Filled by readMapData and applyMapInfo, then handed to WorldScene in enterMap; its id also
     * selects the map-specific extra sprites.
     */
    private TileMap mapModel;
    // 等待请求返回
    private boolean requestPending = false;

    /**
     * Player coordinates captured before loading; only sent to the server in the
     * negative-requestCode form of sendLoadRequest.
     */
    private int playerX;
    private int playerY;

    // 加载进度条
    private int barWidth;
    // 进度条X坐标
    private int barX = 30;
    // 进度条内边距
    private int barPadding = 2;
    // 进度条格数
    private int barSegments;
    // 进度标识
    private int progressTicks;
    // 进度上限
    private int progressLimit = 1;
    // 是否可以获取资源
    private boolean loading;
    // 提示框内容
    private String statusText = "";
    /**
     * Word-wrapped tip with random text, built once in the constructor and painted above the
     * panel.
     */
    private RichTextBlock tipPanel;
    /**
     * When set, enterMap clears it and calls GameScreen.setPower(40) once the map is entered.
     */
    public boolean pendingNotice;

    private Image rayImage;
    private Image versionImage;
    /**
     * Four paths of x,y pairs relative to the panel's top-left corner. Paths 0 and 1 are the
     * right- and left-facing birds for pathIndex 0; paths 2 and 3 are used for pathIndex 1.
     */
    private int[][] birdPath = new int[][]{{1, 5, 4, 10, 8, 15, 12, 20, 17, 24, 22, 27, 27, 30, 33, 33, 39, 35, 46, 36, 53, 37, 60, 37, 65, 37, 70, 37, 74, 37, 78, 36, 82, 35, 86, 34, 90, 33, 94, 32, 97, 31, 100, 30, 103, 29, 106, 28, 109, 27, 112, 26, 115, 25, 118, 24, 121, 23, 124, 22, 128, 21, 132, 20, 136, 19, 140, 18, 144, 17, 148, 16, 152, 15, 156, 15, 160, 14, 164, 14, 169, 14, 174, 14, 179, 14, 184, 14, 189, 14, 195, 14, 201, 14, 206, 14, 211, 14, 217, 14, 222, 15, 228, 15, 234, 16, 239, 17}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 26, 6, 29, 10, 32, 14, 34, 18, 36, 22, 38, 27, 40, 32, 42, 38, 43, 44, 44, 51, 44, 58, 44, 64, 44, 69, 44, 73, 43, 77, 43, 81, 42, 85, 41, 89, 40, 93, 39, 97, 38, 101, 38, 104, 37, 107, 36, 110, 35, 113, 35, 116, 34, 119, 34, 122, 33, 125, 32, 129, 31, 133, 30, 137, 29, 141, 28, 145, 28, 149, 27, 153, 27, 157, 26, 161, 26, 165, 25, 169, 25, 173, 25, 177, 25, 181, 25, 185, 25, 191, 25, 197, 25, 203, 25, 209, 26, 215, 27, 221, 27, 227, 28, 233, 29, 239, 31}, {239, 42, 232, 47, 225, 51, 218, 55, 211, 57, 205, 59, 199, 61, 192, 63, 184, 65, 177, 65, 170, 65, 165, 62, 160, 61, 154, 60, 149, 58, 145, 57, 140, 56, 136, 55, 132, 54, 128, 53, 124, 52, 120, 51, 117, 50, 114, 49, 111, 48, 108, 47, 105, 46, 102, 45, 99, 44, 96, 44, 92, 44, 89, 44, 86, 43, 83, 42, 80, 41, 77, 40, 73, 40, 70, 39, 66, 38, 62, 37, 58, 37, 55, 37, 52, 36, 49, 35, 46, 34, 42, 34, 38, 34, 33, 35, 27, 37, 21, 38, 16, 40, 11, 42, 6, 44, 1, 46}, {0, 0, 0, 0, 0, 0, 0, 0, 239, 52, 235, 55, 230, 58, 224, 61, 217, 62, 210, 62, 205, 62, 200, 60, 195, 61, 190, 60, 186, 59, 182, 58, 178, 57, 174, 56, 170, 54, 167, 52, 163, 51, 159, 50, 155, 49, 151, 48, 147, 47, 143, 46, 139, 46, 135, 46, 130, 46, 125, 48, 120, 49, 114, 50, 108, 50, 103, 51, 98, 51, 93, 51, 88, 51, 84, 51, 80, 50, 76, 49, 72, 49, 68, 48, 65, 47, 61, 46, 57, 45, 53, 45, 49, 44, 45, 44, 41, 44, 37, 44, 33, 44, 29, 44, 25, 45, 20, 46, 15, 47, 9, 49, 3, 51}};
    /**
     * The two animated birds; their frames are loaded from the same base with different second
     * sets, and both are mirrored together when the route changes.
     */
    private Sprite birdRight, birdLeft;
    /**
     * Step counts are pairs per path, so a path of 120 ints gives 60 steps. pathStep is the shared
     * index into both paths, and pathIndex picks which pair of paths is in use.
     */
    private int birdRightSteps, birdLeftSteps, pathStep, pathIndex = 0;
    /**
     * pathStep advances only once stepDelay ms have passed since lastStepTime. lastStepTime is
     * reset only when the route switches, so after the 2500 ms pause the step advances on every
     * tick.
     */
    private long lastStepTime;
    private long stepDelay;
    /**
     * Guards the one-time cache reset on the first setOffset call.
     */
    private boolean initialized;

    // 地图数据
    private String[] mapNames;
    /**
     * Raw tile layer copied out of the map bytes, passed to TileMap.loadMap and to each placed
     * WallSprite.
     */
    private byte[] tileData;
    private byte[] blockData;
    /**
     * Groups of triples of shorts, parsed like the sprite data and passed to
     * TileMap.setAnimFrames.
     */
    private short[][][] collisionData;
    /**
     * Rows of {byte, x, y} from the trigger section of the map bytes, passed to
     * TileMap.setSpritePlacements.
     */
    private int[][] eventPoints;
    private int mapCols;// 地图格数
    private int mapRows;// 地图格数

    /**
     * Stays null until either the local store or a 1140 reply supplies it; setOffset checks it to
     * decide whether to ask the server.
     */
    private byte[] mapData;
    /**
     * Bit 1 means map bytes are present, 2 means map info is applied, 4 means resources are saved
     * and 8 means role and map reading are done. enterMap runs only when all four bits are set.
     */
    private int loadFlags;

    private int extraState;

    /**
     * Geometry of the fixed 240-pixel-wide panel, centered horizontally one third down the screen;
     * the bird paths and rays are placed relative to it.
     */
    private int panelTop = Window.getScreenHeight() / 3;// 提示界面Y坐标
    private int panelLeft = (Window.getScreenWidth() - 240) / 2;// 提示界面X坐标
    private int panelHeight = 78;// 提示界面界面高度

    /**
     * Shared with other code: onMessage sets loadFlags bit 8 only when both are false. The
     * constructor clears both so that a new screen does not wait on earlier reads.
     */
    public static boolean roleReading = false;
    public static boolean mapReading = false;
    /**
     * Set by applyMapInfo; enterMap calls WorldScene.followPath only after map info was actually
     * received.
     */
    private boolean mapInfoRead = false;

    /**
     * Panel given through command 2012; enterMap pushes it after the parent, and commands 2010 and
     * 2015 are forwarded to it.
     */
    private Window parentScreen;

    public MapLoadScreen(Window parent) {
        super(parent);

        // Screen stacking depth inherited from Window.
        depth = 400;
        mapModel = new TileMap();
        // Tip width: on screens wider than 240 the tip sits to the right of the logo at x 90,
        // leaving 25 px on the right; otherwise it starts at x 15 with a 15 px margin on each
        // side.
        int integerBufferWidth = 0;
        if (Window.getScreenWidth() > 240) {
            integerBufferWidth = Window.getScreenWidth() - 25 - 90;
        } else {
            integerBufferWidth = Window.getScreenWidth() - 30;
        }
        rayImage = ResourceLoader.loadImage("r/orange_ray.hf");
        versionImage = ResourceLoader.loadImage("r/version.hf");
        // Picks one entry at random from the "tipS" string array and wraps it in quotes and yellow
        // color markup for RichTextBlock.
        tipPanel = new RichTextBlock(integerBufferWidth, new StringBuffer().append("[c=ffff00]“").append(ResourceLoader.getStringArray("tipS")[MathUtil.randomInt(ResourceLoader.getStringArray("tipS").length)]).append("”[/c]").toString(), 1, false);// 获取随机提示
        // 初始化进度条
        barSegments = (Window.getScreenWidth() - barX * 2 - (ResourceLoader.loadImage("r/lt.hf").getWidth() * 2 + barPadding * 2) + 1) / (ResourceLoader.loadImage("r/li.hf").getWidth() + 1);
        // Actual bar width for that segment count; in the same example 24 + 4 + 14 * 10 - 1 = 167,
        // so barX becomes (240 - 167) / 2 = 36.
        barWidth = ResourceLoader.loadImage("r/lt.hf").getWidth() * 2 + barPadding * 2 + (ResourceLoader.loadImage("r/li.hf").getWidth() + 1) * barSegments - 1;
        barX = (Window.getScreenWidth() - barWidth) / 2;
        // Starts the birds on route pair 0 or pair 1 at random; setOffset alternates between the
        // two pairs after that.
        pathIndex = MathUtil.randomInt(2);
        //初始化飞鸟 并设置飞行路线
        birdRight = new Sprite(0, 0);
        birdRight.loadFrames("w/niao", "w/niao1", true);
        // Sets the start position from the first point of each path. paintContent later draws each
        // bird at the path point plus panelLeft, using its own coordinates.
        birdRight.setPosition(birdPath[pathIndex * 2 + 0][0], panelTop + 4 + birdPath[pathIndex * 2 + 0][1]);
        birdLeft = new Sprite(0, 0);
        birdLeft.loadFrames("w/niao", "w/niao2", true);
        birdLeft.setPosition(birdPath[pathIndex * 2 + 1][0], panelTop + 4 + birdPath[pathIndex * 2 + 1][1]);
        // Each step takes two ints, so the step count is half the array length. The left path of
        // pair 0 starts with zero pairs, so it has as many steps as the right path.
        birdRightSteps = birdPath[pathIndex * 2 + 0].length / 2;
        birdLeftSteps = birdPath[pathIndex * 2 + 1].length / 2;
        pathStep = 0;
        roleReading = false;
        mapReading = false;
    }

    /**
     * Loads a map for a server request code; sendLoadRequest decides from the code's sign and
     * value which command goes out.
     */
    public void requestMap(int requestCode, int mapId) {
        this.requestCode = requestCode;
        this.mapId = mapId;
        loadState = 1;
        beginLoading(null);
    }

    /**
     * Keeps the previous requestCode, so sendLoadRequest resends whatever request form was used
     * last.
     */
    public void reloadMap(int mapId) {
        this.mapId = mapId;
        loadState = 1;
        beginLoading(null);
    }

    /**
     * Sends command 1116 before loading and shows the given longer-wait message instead of the
     * default status text.
     */
    public void loadMapWithNotice(int mapId) {
        this.mapId = mapId;
        GameScreen.getNetwork().send(1116, "0");
        loadState = 1;
        beginLoading("首次加载时间较长,请稍候");
    }

    /**
     * requestCode 10000 makes sendLoadRequest send command 103 with the map id.
     */
    public void loadMapForced(int mapId) {
        this.mapId = mapId;
        loadState = 1;
        requestCode = 10000;
        beginLoading(null);
    }

    /**
     * Starts in load state 4, so map info (command 10) is fetched before any map bytes, and the
     * map id comes from the reply.
     */
    public void loadMapWithRoleInfo(int requestCode) {
        this.requestCode = requestCode;
        loadState = 4;
        playerX = WorldScene.getPlayer().getX();
        playerY = WorldScene.getPlayer().getY();
        beginLoading(null);
    }

    /**
     * The argument is stored as the map id, and requestCode becomes 1000 so that sendLoadRequest
     * sends nothing; the map bytes are then loaded directly in state 1.
     */
    public void loadMapByName(int requestCode) {
        mapId = requestCode;
        this.requestCode = 1000;
        loadState = 1;

        playerX = WorldScene.getPlayer().getX();
        playerY = WorldScene.getPlayer().getY();
        beginLoading(null);
    }

    /**
     * Shared tail of every entry method: it raises the progress cap, sends the first request, and
     * only then lets setOffset start stepping the load.
     */
    private void beginLoading(String message) {
        if (message == null) {
            statusText = "检查资源中";
        } else {
            statusText = message;
        }
        advanceProgress("start");
        sendLoadRequest();
        loading = true;
    }

    /**
     * Draws the whole screen every frame: background, logo and tip, birds, the rays, the framed
     * panel, the progress bar and the version image. Later drawing covers earlier drawing.
     */
    public void paintContent(Graphics g) {
        g.setFont(TextHelper.font);
        g.setColor(200978);
        g.fillRect(0, 0, Window.getScreenWidth(), Window.getScreenHeight());
        ResourceLoader.drawTiled(g, 0, 0, Window.getScreenWidth(), Window.getScreenHeight(), "wen_10p");
        // Wide screens show the logo at the left, vertically centered at one fifth of the height,
        // with the tip beside it. Narrow screens anchor the logo to the bottom-right corner and
        // move the tip to the left margin.
        if (Window.getScreenWidth() > 240) {
            g.drawImage(ResourceLoader.loadImage("r/waitlogo.hf"), 10, Window.getScreenHeight() / 5, 0x6);// 左对齐
            tipPanel.paint(g, 90, Window.getScreenHeight() / 5 - tipPanel.getItemHeight() / 2, false);
        } else {
            g.drawImage(ResourceLoader.loadImage("r/waitlogo.hf"), Window.getScreenWidth(), Window.getScreenHeight(), 0x28);// 右下对齐
            tipPanel.paint(g, 15, Window.getScreenHeight() / 5 - tipPanel.getItemHeight() / 2, false);
        }
        g.setColor(0xffffff);
        // TOP|HCENTER anchor centers the title image on the panel, 4 px below its top edge.
        g.drawImage(ResourceLoader.loadImage("w/changemap.hf"), Window.getScreenWidth() / 2, panelTop + 4, 0x11);

        //绘制飞行路线
        if (pathStep > 0) {
            //飞行路线
            if (pathStep < birdRightSteps) {
                // Each bird is drawn only while the shared step is inside its own path, so the
                // shorter path's bird disappears first.
                birdRight.drawFrames(g, panelLeft + birdPath[pathIndex * 2 + 0][pathStep * 2], panelTop + 4 + birdPath[pathIndex * 2 + 0][pathStep * 2 + 1]);
                birdRight.advanceFrame();
            }
            if (pathStep < birdLeftSteps) {
                birdLeft.drawFrames(g, panelLeft + birdPath[pathIndex * 2 + 1][pathStep * 2], panelTop + 4 + birdPath[pathIndex * 2 + 1][pathStep * 2 + 1]);
                birdLeft.advanceFrame();
            }
        }
        // 绘制光芒
        g.drawImage(rayImage, Window.getScreenWidth() / 2, panelTop + panelHeight, 0x18);
        // The same ray image is drawn four times around the panel center using the MIDP transforms
        // (none, mirror, mirror-rotate-180, rotate-180), so the glow is symmetric across both
        // axes.
        g.drawRegion(rayImage, 0, 0, rayImage.getWidth(), rayImage.getHeight(), 2, Window.getScreenWidth() / 2, panelTop + panelHeight, 0x14);
        g.drawRegion(rayImage, 0, 0, rayImage.getWidth(), rayImage.getHeight(), 1, Window.getScreenWidth() / 2, panelTop, 0x28);
        g.drawRegion(rayImage, 0, 0, rayImage.getWidth(), rayImage.getHeight(), 3, Window.getScreenWidth() / 2, panelTop, 0x24);
        //复刻线框效果
        g.setColor(0x651a01);
        // Four nested one-pixel rectangles, each inset by 1 px, give the panel its layered border.
        g.drawRect((Window.getScreenWidth() - 240) / 2, panelTop, 240, panelHeight);
        g.setColor(0xfffda0);
        g.drawRect((Window.getScreenWidth() - 240) / 2 + 1, panelTop + 1, 237, panelHeight - 3);
        g.setColor(0xf4761c);
        g.drawRect((Window.getScreenWidth() - 240) / 2 + 2, panelTop + 2, 235, panelHeight - 5);
        g.setColor(0x651a01);
        g.drawRect((Window.getScreenWidth() - 240) / 2 + 3, panelTop + 3, 233, panelHeight - 7);
        // 绘制边框效果
        g.drawImage(Window.dialogCornerImage, (Window.getScreenWidth() - 240) / 2 - 3, panelTop + 11, 0x14);
        // Corner ornaments are placed with MIDP sprite transforms, so one image covers all eight
        // positions around the panel.
        g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(), Window.dialogCornerImage.getHeight(), 4, (Window.getScreenWidth() - 240) / 2 + 9, panelTop - 3, 0x14);// 上
        g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(), Window.dialogCornerImage.getHeight(), 5, (Window.getScreenWidth() + 240) / 2 - 9, panelTop - 3, 0x18);// 上
        g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(), Window.dialogCornerImage.getHeight(), 2, (Window.getScreenWidth() + 240) / 2 + 3, panelTop + 11, 0x18);// 右
        g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(), Window.dialogCornerImage.getHeight(), 1, (Window.getScreenWidth() - 240) / 2 - 3, panelTop + panelHeight - 11, 0x24);// 左
        g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(), Window.dialogCornerImage.getHeight(), 6, (Window.getScreenWidth() - 240) / 2 + 9, panelTop + panelHeight + 3, 0x24);// 左
        g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(), Window.dialogCornerImage.getHeight(), 3, (Window.getScreenWidth() + 240) / 2 + 3, panelTop + panelHeight - 11, 0x28);// 下
        g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(), Window.dialogCornerImage.getHeight(), 7, (Window.getScreenWidth() + 240) / 2 - 9, panelTop + panelHeight + 3, 0x28);// 下
        // Frame corner pieces go at the four outer corners, each mirrored or rotated to face
        // outward.
        g.drawImage(Window.dialogFrameImage, (Window.getScreenWidth() - 240) / 2 - 1, panelTop - 1, 0x14);// 左上
        g.drawRegion(Window.dialogFrameImage, 0, 0, Window.dialogFrameImage.getWidth(), Window.dialogFrameImage.getHeight(), 2, (Window.getScreenWidth() + 240) / 2 + 1, panelTop - 1, 0x18);// 右上
        g.drawRegion(Window.dialogFrameImage, 0, 0, Window.dialogFrameImage.getWidth(), Window.dialogFrameImage.getHeight(), 1, (Window.getScreenWidth() - 240) / 2 - 1, panelTop + panelHeight + 1, 0x24);// 左下
        g.drawRegion(Window.dialogFrameImage, 0, 0, Window.dialogFrameImage.getWidth(), Window.dialogFrameImage.getHeight(), 3, (Window.getScreenWidth() + 240) / 2 + 1, panelTop + panelHeight + 1, 0x28);// 右下
        // 绘制进度条
        drawLoadingBar(g, barX, Window.getScreenHeight() * 3 / 4);
        // Anchor 36 is BOTTOM|LEFT, which pins the version image to the lower-left corner, 2 px
        // above the screen bottom.
        g.drawImage(versionImage, 0, Window.getScreenHeight() - 2, 36);
    }

    /**
     * Each segment cell counts as two progress ticks, so the bar fills in half-cell steps up to
     * progressTicks == barSegments * 2.
     */
    private void drawLoadingBar(Graphics g, int x, int y) {
        g.setFont(TextHelper.font);
        g.setColor(0xffff00);
        g.drawString(statusText, Window.getScreenWidth() / 2, y - TextHelper.fontHeight, 0x11);// 提示内容
        g.setColor(0x651a01);
        // The horizontal border lines run between the two 12 px end caps, above and below the 9 px
        // high fill.
        g.drawLine(x + 12, y + 0, x + barWidth - 13, y + 0);
        g.drawLine(x + 12, y + 2, x + barWidth - 13, y + 2);
        g.drawLine(x + 12, y + 12, x + barWidth - 13, y + 12);
        g.drawLine(x + 12, y + 14, x + barWidth - 13, y + 14);
        g.setColor(0xffc847);
        g.drawLine(x + 12, y + 1, x + barWidth - 13, y + 1);
        g.drawLine(x + 12, y + 13, x + barWidth - 13, y + 13);
        g.setColor(0x633302);
        g.fillRect(x + 9, y + 3, barWidth - 18, 9);// 底色
        // 绘制进度条左边框
        g.drawImage(ResourceLoader.loadImage("r/lt.hf"), x, y, 0x14);
        // 绘制进度条右边框
        g.drawRegion(ResourceLoader.loadImage("r/lt.hf"), 0, 0, ResourceLoader.loadImage("r/lt.hf").getWidth(), ResourceLoader.loadImage("r/lt.hf").getHeight(), 2, x + barWidth, y, 0x18);

        // 绘制空进度条
        for (int i = 0; i < barSegments; i++) {
            // The empty cells are drawn first at a fixed 14 px pitch, starting 14 px in from the
            // left cap; the filled cells are drawn over them.
            g.drawImage(ResourceLoader.loadImage("r/li.hf"), x + 14 + 14 * i, y + 4, 0x14);
        }
        //绘制实体进度条
        for (int i = 0; i < (progressTicks / 2); i++) {
            // For example, with progressTicks 7, three full cells are filled.
            g.drawImage(ResourceLoader.loadImage("r/li_1.hf"), x + 14 + 14 * i, y + 4, 0x14);
        }
        // An odd tick count draws the left 7 px of the next cell, so with progressTicks 7 the
        // fourth cell is half filled. The segment check keeps this half cell inside the bar.
        if (progressTicks / 2 < barSegments && progressTicks % 2 == 1) {
            g.drawRegion(ResourceLoader.loadImage("r/li_1.hf"), 0, 0, 7, ResourceLoader.loadImage("r/li_1.hf").getHeight(), 0, x + 14 + 14 * (progressTicks / 2), y + 4, 0x14);
        }
    }

    /**
     * Called once per tick. It moves the birds, resets the caches on the first call and, while
     * loading, grows the progress bar and sends the next request whenever nothing is pending.
     */
    public void setOffset(int offset) {
        // stepDelay and lastStepTime both start at 0, so steps advance at once until the first
        // route ends.
        if (System.currentTimeMillis() - lastStepTime > stepDelay) {
            if (pathStep < Math.max(birdRightSteps, birdLeftSteps)) {
                pathStep++;
            } else {
                // Once both birds have finished, the screen switches to the other route pair,
                // mirrors both sprites and waits 2500 ms. Setting pathStep to -1 means drawing
                // starts again only after two steps.
                if (pathIndex == 0) {
                    birdRight.setMirror(2);
                    birdLeft.setMirror(2);
                    pathIndex = 1;
                    birdRightSteps = birdPath[pathIndex * 2 + 0].length / 2;
                    birdLeftSteps = birdPath[pathIndex * 2 + 1].length / 2;
                    lastStepTime = System.currentTimeMillis();
                    stepDelay = 2500;
                    pathStep = -1;
                } else {
                    birdRight.setMirror(0);
                    birdLeft.setMirror(0);
                    pathIndex = 0;
                    birdRightSteps = birdPath[pathIndex * 2 + 0].length / 2;
                    birdLeftSteps = birdPath[pathIndex * 2 + 1].length / 2;
                    lastStepTime = System.currentTimeMillis();
                    stepDelay = 2500;
                    pathStep = -1;
                }
            }
        }
        // On the first tick, clears the loader cache and replaces the image and download tables,
        // so the resources saved later in saveCache contain only what this map needs.
        if (!initialized) {
            initialized = true;
            ResourceLoader.clearCache();
            ResourceLoader.netDownloads =new Hashtable<>();
            ResourceLoader.imageCache =new Hashtable<>();
        }
        if (loading) {
            progressTicks++;
            // Ticks never pass the cap set by advanceProgress, so the bar stalls at each stage
            // until the next stage raises the cap.
            if (progressLimit < progressTicks) {
                progressTicks = progressLimit;
            }

            // All four load bits are set. enterMap returns early while the player is missing or
            // inactive, so it is retried on later ticks.
            if (loadFlags == 0xf) {
                enterMap();// 进入地图
            }
            // At most one server request is in flight; onMessage clears this flag when a reply
            // needs to move the state machine on.
            if (requestPending) {
                return;// 等待数据返回
            }
            if (loadState == 4) {
                statusText = "获取地图信息中";
                requestPending = true;
                GameScreen.getNetwork().send(10, null);
            } else if (loadState == 1) {
                // The local store is tried first and the server only when nothing is stored under
                // the map id.
                if (mapData == null) {
                    mapData = ResourceLoader.loadBytes(String.valueOf(mapId));
                }
                // The 1140 reply stores the bytes, sets bit 1 and clears the pending flag, so the
                // next tick takes the parse branch below.
                if (mapData == null) {
                    statusText = "获取地图数据中";
                    requestPending = true;
                    GameScreen.getNetwork().send(1140, new StringBuffer().append("").append(mapId).toString());// 获取地图数据
                } else {
                    // The bytes are parsed before the info request (command 10) is sent. The
                    // pending flag stays set, so the 100 reply only applies the info and nothing
                    // is requested again.
                    loadFlags |= 1;
                    requestPending = true;
                    statusText = "获取地图信息中";
                    readMapData(mapData);
                    GameScreen.getNetwork().send(10, null);

                }
            }

        }
    }

    /**
     * Sends nothing once bit 2 shows that map info is already applied. It also sends nothing for
     * requestCode 0 or 1000.
     */
    private void sendLoadRequest() {
        if ((loadFlags & 2) == 0) {
            if (requestCode > 0 && requestCode != 1000 && requestCode != 10000) {
                GameScreen.getNetwork().send(100, new StringBuffer().append("").append(requestCode).toString());
            } else if (requestCode < 0) {
                // Negative codes send the absolute value plus the stored player x and y, joined
                // with the same separator that applyMapInfo splits on.
                GameScreen.getNetwork().send(101, new StringBuffer().append("").append(Math.abs(requestCode)).append("`B1!").append(playerX).append("`B1!").append(playerY).toString());
            } else if (requestCode == 10000) {
                GameScreen.getNetwork().send(103, String.valueOf(mapId));
            }
        }
    }

    // 由高字节和无符号低字节拼出一个值
    private int makeShort(int nPower, int nDivisor) {
        // Adds 256 to a negative low byte to make it unsigned, while the high byte stays signed.
        // For example, makeShort(1, -56) = 256 + 200 = 456, and makeShort(-1, 0) = -256.
        if (nDivisor < 0) {
            nDivisor = 256 + nDivisor;
        }

        return (nPower << 8) + nDivisor;
    }

    /**
     * Pointer input is ignored while the load is running.
     */
    public void handlePointer(int y, int direction) {
        // do nothing
    }

    // 解析地图数据
    private void readMapData(byte[] mapData) {
        // Reads the sections in a fixed order, and each read moves nOffset past what it consumed.
        // Any change to the layout must keep this order, or every later section is misread.
        int nOffset = 0, nLen = 0;
        // Column and row counts are single signed bytes, so a value above 127 reads as negative.
        mapCols = mapData[nOffset++];
        mapRows = mapData[nOffset++];
        //用于修正地图显示的偏移量
        int fixedOffsetX = (mapCols * TileMap.getTileSize() < Window.getScreenWidth()) ? (Window.getScreenWidth() - (mapCols * TileMap.getTileSize())) / 2 : 0;
        int fixedOffsetY = (mapRows * TileMap.getTileSize() < Window.getScreenHeight()) ? (Window.getScreenHeight() - (mapRows * TileMap.getTileSize())) / 2 : 0;
        int nBlockIdx = 0;
        String[] strPathArr = null;
        // Each variable section starts with a two-byte length. Here it is followed by a UTF-8,
        // comma-separated list of tile image names.
        nLen = makeShort(mapData[nOffset++], mapData[nOffset++]);
        byte[] mapBlockNameArr = new byte[nLen];
        System.arraycopy(mapData, nOffset, mapBlockNameArr, 0, nLen);
        nOffset += nLen;
        mapNames = TextHelper.splitString(TextHelper.bytesToUtf8(mapBlockNameArr), ",");
        // A copy of the names goes to the resource loader and can gain extra door, flag and wall
        // tile names; mapNames itself stays as read and is still what TileMap receives.
        Vector vecMapNames = new Vector(mapNames.length, 4);
        for (int i = 0; i < mapNames.length; i++) {
            vecMapNames.addElement(mapNames[i]);
        }

        // 城门和关卡门
        if (mapModel.getId() == 38) {
            for (int i = 0; i < BuildingSprite.doorTileNames.length; i++) {
                for (int j = 0; j < BuildingSprite.doorTileNames[i].length; j++) {
                    vecMapNames.addElement(BuildingSprite.doorTileNames[i][j]);
                }
            }
            for (int i = 0; i < BuildingSprite.brokenDoorTileNames.length; i++) {
                for (int j = 0; j < BuildingSprite.brokenDoorTileNames[i].length; j++) {
                    vecMapNames.addElement(BuildingSprite.brokenDoorTileNames[i][j]);
                }
            }
            for (int i = 0; i < BuildingSprite.flagTileNames.length; i++) {
                for (int j = 0; j < BuildingSprite.flagTileNames[i].length; j++) {
                    vecMapNames.addElement(BuildingSprite.flagTileNames[i][j]);
                }
            }

            for (int i = 0; i < WallSprite.tileNames.length; i++) {
                for (int j = 0; j < WallSprite.tileNames[i].length; j++) {
                    vecMapNames.addElement(WallSprite.tileNames[i][j]);
                }
            }
        } else if (mapModel.getId() == 25 || mapModel.getId() == 75) {
            for (int i = 0; i < BuildingSprite.flagTileNames.length; i++) {
                for (int j = 0; j < BuildingSprite.flagTileNames[i].length; j++) {
                    vecMapNames.addElement(BuildingSprite.flagTileNames[i][j]);
                }
            }
        }
        // A true result means images must still come from the network. saveCache(true) then
        // reports the needed names with command 1141, and the 1141 reply sets bit 4. Otherwise the
        // cache is stored at once and bit 4 is set here.
        if (ResourceLoader.loadResources(TextHelper.toStringArray(vecMapNames))) {// 拉取图片素材
            statusText = "获取地图资源中";
            saveCache(true);
        } else {
            saveCache(false);
            loadFlags |= 4;
        }

        tileData = null;
        // Each layer is a length-prefixed copy: two length bytes, then that many bytes.
        nLen = makeShort(mapData[nOffset++], mapData[nOffset++]);
        tileData = new byte[nLen];
        System.arraycopy(mapData, nOffset, tileData, 0, nLen);
        nOffset += nLen;
        blockData = null;
        nLen = makeShort(mapData[nOffset++], mapData[nOffset++]);
        blockData = new byte[nLen];
        System.arraycopy(mapData, nOffset, blockData, 0, nLen);
        nOffset += nLen;
        // This two-byte field only advances nOffset; the next single signed byte is the group
        // count that is actually used.
        nLen = makeShort(mapData[nOffset++], mapData[nOffset++]);
        nLen = mapData[nOffset++];
        // For each group: one byte gives the entry count, and each entry has two length bytes
        // followed by length/3 triples of shorts, six bytes per triple.
        collisionData = new short[nLen][][];
        for (int i = 0; i < nLen; i++) {
            int nEventSpriteRoleCnt = mapData[nOffset++];
            collisionData[i] = new short[nEventSpriteRoleCnt][];
            for (int j = 0; j < nEventSpriteRoleCnt; j++) {
                int nLen2 = makeShort(mapData[nOffset++], mapData[nOffset++]);
                collisionData[i][j] = new short[nLen2];
                for (int v = 0; v < nLen2; v = v + 3) {
                    collisionData[i][j][v] = (short) makeShort(mapData[nOffset], mapData[nOffset + 1]);
                    collisionData[i][j][v + 1] = (short) makeShort(mapData[nOffset + 2], mapData[nOffset + 3]);
                    collisionData[i][j][v + 2] = (short) makeShort(mapData[nOffset + 4], mapData[nOffset + 5]);
                    nOffset += 6;
                }
            }
        }

        // 触发点数据
        nLen = makeShort(mapData[nOffset++], mapData[nOffset++]);
        // This count is read as an unsigned byte, so up to 255 trigger points fit, each taking 5
        // bytes: one byte and two shorts.
        nLen = mapData[nOffset++];
        if (nLen < 0) {
            nLen += 256;
        }
        eventPoints = new int[nLen][3];
        for (int i = 0; i < nLen; i++) {
            eventPoints[i][0] = mapData[nOffset++];
            eventPoints[i][1] = makeShort(mapData[nOffset++], mapData[nOffset++]);
            eventPoints[i][2] = makeShort(mapData[nOffset++], mapData[nOffset++]);
        }

        // 精灵数据
        nLen = makeShort(mapData[nOffset++], mapData[nOffset++]);
        // Same layout as the collision groups; each group is the sprite template that placements
        // refer to.
        nLen = mapData[nOffset++];
        short[][][] spriteData = new short[nLen][][];
        for (int i = 0; i < nLen; i++) {
            int nCnt = mapData[nOffset++];
            spriteData[i] = new short[nCnt][];
            for (int j = 0; j < nCnt; j++) {
                int nLen2 = makeShort(mapData[nOffset++], mapData[nOffset++]);
                spriteData[i][j] = new short[nLen2];
                for (int v = 0; v < nLen2; v = v + 3) {
                    spriteData[i][j][v] = (short) makeShort(mapData[nOffset], mapData[nOffset + 1]);
                    spriteData[i][j][v + 1] = (short) makeShort(mapData[nOffset + 2], mapData[nOffset + 3]);
                    spriteData[i][j][v + 2] = (short) makeShort(mapData[nOffset + 4], mapData[nOffset + 5]);
                    nOffset += 6;
                }
            }
        }

        // 精灵摆放数据
        nLen = makeShort(mapData[nOffset++], mapData[nOffset++]);
        // Placements have the same 5-byte layout as trigger points: a template number, then x and
        // y.
        nLen = mapData[nOffset++];
        if (nLen < 0) {
            nLen += 256;
        }
        int[][] roleArr = new int[nLen][3];
        for (int i = 0; i < nLen; i++) {
            roleArr[i][0] = mapData[nOffset++];
            roleArr[i][1] = makeShort(mapData[nOffset++], mapData[nOffset++]);
            roleArr[i][2] = makeShort(mapData[nOffset++], mapData[nOffset++]);
        }
        // Template numbers are 1-based, so placement value 1 uses spriteData[0]. Each placement
        // becomes a WallSprite in the shared spawn pool.
        for (int i = 0; i < roleArr.length; i++) {
            WallSprite sprite = new WallSprite(0, 0);
            sprite.loadFromFiles(GameScreen.skillEffects[0], mapNames, spriteData[roleArr[i][0] - 1], blockData, true);
            sprite.setPosition(roleArr[i][1], roleArr[i][2]);
            WorldScene.spawnPool.addElement(sprite);
        }
        // 设置地图
        mapModel.loadMap(mapCols, mapRows, new Image[mapNames.length], mapNames, tileData, blockData);
        mapModel.setPosition(fixedOffsetX, fixedOffsetY);
        mapModel.setAnimFrames(collisionData);
        mapModel.setSpritePlacements(eventPoints);
        advanceProgress("finish read map");
    }

    private void advanceProgress(String arg) {
        // Each completed stage raises the cap by two fifths of the full tick count. For example,
        // with 10 segments the cap goes 1, 5, 9, 13 and so on, and is clamped at 20 (a full bar).
        progressLimit = progressLimit + barSegments * 2 / 5;
        if (barSegments * 2 < progressLimit) {
            progressLimit = barSegments * 2;
        }
    }

    // 应用地图信息
    private void applyMapInfo(String info) {

        // Expected field order: 0 id, 1 level index, 2 layer, 3 title, 4 name, 5 exit list, 6 and
        // 7 map size, 8 and 9 player position, 10 z order. Fields 11 to 21 are optional and
        // checked by length.
        String[] aszMapInfo = TextHelper.splitString(info, "`B1!");
        if (aszMapInfo != null && aszMapInfo.length > 0) {
            mapModel.setId(MathUtil.parseInt(aszMapInfo[0]));
            mapModel.setLevelIndex(MathUtil.parseInt(aszMapInfo[1]));
            // Level indexes 5 and 6 enable sound: track 2 for maps 74 and 75, track 0 for the
            // others. Every other level plays track 0 with sound disabled.
            if (mapModel.getLevelIndex() == 6 || mapModel.getLevelIndex() == 5) {
                if (mapModel.getId() == 74 || mapModel.getId() == 75) {
                    GameScreen.soundPlayer.play(2, false, false);
                } else {
                    GameScreen.soundPlayer.play(0, false, false);
                }
                GameScreen.soundPlayer.setEnabled(true);
            } else {
                GameScreen.soundPlayer.play(0, false, false);
                GameScreen.soundPlayer.setEnabled(false);
            }
            mapModel.setLayer(MathUtil.parseInt(aszMapInfo[2]));
            mapModel.setTitle(aszMapInfo[3]);
            mapModel.setName(aszMapInfo[4]);
            if (aszMapInfo[5].length() > 0) {
                // Exits are separated by a second separator and their fields by a third. Each exit
                // needs at least ten fields: id, x, y, lives, coins, title, subtitle, score, stars
                // and level number.
                String[] teleports = TextHelper.splitString(aszMapInfo[5], "`B2@");
                if (teleports != null && teleports.length > 0) {
                    int[][] points = new int[teleports.length][2];
                    for (int i = 0; i < teleports.length; i++) {
                        String[] dstr1Arr = TextHelper.splitString(teleports[i], "`B3#");
                        points[i][0] = MathUtil.parseInt(dstr1Arr[1]);// X
                        points[i][1] = MathUtil.parseInt(dstr1Arr[2]);// Y

                        LevelSprite tps = new LevelSprite(0, 0);
                        tps.setId(MathUtil.parseInt(dstr1Arr[0]));
                        tps.setPosition(points[i][0], points[i][1]);
                        tps.setLives(MathUtil.parseInt(dstr1Arr[3]));
                        tps.setCoins(MathUtil.parseInt(dstr1Arr[4]));
                        tps.setTitle(dstr1Arr[5]);
                        tps.setSubtitle(dstr1Arr[6]);
                        tps.setScore(MathUtil.parseInt(dstr1Arr[7]));
                        tps.setStars(MathUtil.parseInt(dstr1Arr[8]));
                        tps.buildLevelText();
                        tps.setLevelNo(MathUtil.parseInt(dstr1Arr[9]));
                        WorldScene.spawnPool.addElement(tps);
                        // A second record per exit goes into teamCaches[1], keyed by exit id, with
                        // the label "出口:" plus the title. It stores x in offsetY and y in frame.
                        app.model.Sprite marker = new app.model.Sprite();
                        marker.setText(new StringBuffer().append("出口:").append(tps.getTitle()).toString());
                        marker.setSpeed(0);
                        marker.setOffsetY(points[i][0]);
                        marker.setFrame(points[i][1]);
                        GameScreen.teamCaches[1].put(String.valueOf(tps.getId()), marker);
                    }
                    mapModel.setEffectPositions(points);
                }
            }
            mapModel.setMapSize(MathUtil.parseInt(aszMapInfo[6]), MathUtil.parseInt(aszMapInfo[7]));
            mapModel.setZOrder(MathUtil.parseInt(aszMapInfo[10]));
            // Fields 11 to 19 are read only as one block; a message with more than 11 fields must
            // therefore carry all of them.
            if (aszMapInfo.length > 11) {
                mapModel.setFriction(MathUtil.parseFloat(aszMapInfo[11]));
                mapModel.setSpeedX(MathUtil.parseFloat(aszMapInfo[12]));
                mapModel.setAccelX(MathUtil.parseFloat(aszMapInfo[13]));
                mapModel.setAccelY(MathUtil.parseFloat(aszMapInfo[14]));
                mapModel.setFadeTarget(MathUtil.parseFloat(aszMapInfo[15]));
                mapModel.setFadeSpeed(MathUtil.parseFloat(aszMapInfo[16]));
                mapModel.setRotationAngle(MathUtil.parseFloat(aszMapInfo[17]));
                mapModel.setSpeedY(MathUtil.parseFloat(aszMapInfo[18]));
                mapModel.setDelay(MathUtil.parseInt(aszMapInfo[19]));
            }
            if (aszMapInfo.length > 20) {
                mapModel.setActive(MathUtil.parseInt(aszMapInfo[20]) == 1);
            }
            if (aszMapInfo.length > 21) {
                mapModel.setPriority(MathUtil.parseInt(aszMapInfo[21]));
            }
            // Setting bit 2 also stops sendLoadRequest from asking for map info again.
            loadFlags |= 2;
            // The player is placed at the server's spawn point before enterMap centers the camera
            // on it.
            WorldScene.getPlayer().setPosition(MathUtil.parseInt(aszMapInfo[8]), MathUtil.parseInt(aszMapInfo[9]));
            mapInfoRead = true;
            advanceProgress("get 100 message");
            // 矿坑
            if (mapModel.getId() == 27) {
                // Mine map: timedObjects is replaced, then a diggable gold sprite is placed at
                // each of the GameScreen.mapPositions points.
                WorldScene.timedObjects = new Vector(4, 4);
                for (int i = 0; i < GameScreen.mapPositions.length; i++) {
                    GoldSprite gs = new GoldSprite();
                    gs.setLabel("挖我");
                    gs.loadGoldFrames();
                    gs.setPosition(GameScreen.mapPositions[i][0], GameScreen.mapPositions[i][1]);
                    WorldScene.spawnPool.addElement(gs);
                }
            } // 城门
            else if (mapModel.getId() == 38) {
                // Gate map: each of the first two entry rows holds a key and a grade. Row 0 is
                // side rank -1 and row 1 is side rank 1; the grade selects the image range, the
                // numeral in the label and the wall style.
                Packet packet = (Packet) GameScreen.fameCache.get(String.valueOf(38));
                if (packet != null && packet.getEntries() != null) {
                    try {
                        // Any exception inside this block ends the setup silently, and the sprites
                        // already added stay in the spawn pool.
                        BuildingSprite wd2 = new BuildingSprite(GameScreen.gradeRanges[packet.getEntries()[0][1]][0], true);
                        wd2.setId(200);
                        wd2.setPosition(GameScreen.npcPositions[0][0], GameScreen.npcPositions[0][1]);
                        wd2.setRank(-1);
                        wd2.setLabel(new StringBuffer().append(GameScreen.numerals[packet.getEntries()[0][1]]).append("级城门").toString());
                        wd2.setImageName("gn_200");
                        wd2.setStock(packet.getEntries()[0][1]);
                        wd2.loadSprites(3, packet.getEntries()[0][1]);
                        // Gates are registered under the entry key plus "_m" and flags under the
                        // key plus "_q", so later messages can find them in pendingList.
                        WorldScene.pendingList.put(new StringBuffer().append(String.valueOf(packet.getEntries()[0][0])).append("_m").toString(), wd2);
                        WorldScene.spawnPool.addElement(wd2);

                        wd2 = new BuildingSprite(GameScreen.gradeRanges[packet.getEntries()[1][1]][0], true);
                        wd2.setId(200);
                        wd2.setPosition(GameScreen.npcPositions[1][0], GameScreen.npcPositions[1][1]);
                        wd2.setRank(1);
                        wd2.setLabel(new StringBuffer().append(GameScreen.numerals[packet.getEntries()[1][1]]).append("级城门").toString());
                        wd2.setImageName("gn_200");
                        wd2.setStock(packet.getEntries()[1][1]);
                        wd2.loadSprites(3, packet.getEntries()[1][1]);
                        WorldScene.pendingList.put(new StringBuffer().append(String.valueOf(packet.getEntries()[1][0])).append("_m").toString(), wd2);
                        WorldScene.spawnPool.addElement(wd2);

                        // 设置旗子
                        wd2 = new BuildingSprite(GameScreen.gradeRanges[packet.getEntries()[0][1]][1], true);
                        wd2.setId(201);
                        wd2.setPosition(GameScreen.shopPositions[0][0], GameScreen.shopPositions[0][1]);
                        wd2.setRank(-1);
                        wd2.setLabel(new StringBuffer().append(GameScreen.numerals[packet.getEntries()[0][1]]).append("级军旗").toString());
                        wd2.setImageName("gn_201");
                        wd2.loadSprites(1, 0);
                        WorldScene.pendingList.put(new StringBuffer().append(String.valueOf(packet.getEntries()[0][0])).append("_q").toString(), wd2);
                        WorldScene.spawnPool.addElement(wd2);

                        wd2 = new BuildingSprite(GameScreen.gradeRanges[packet.getEntries()[1][1]][1], true);
                        wd2.setId(201);
                        wd2.setPosition(GameScreen.shopPositions[1][0], GameScreen.shopPositions[1][1]);
                        wd2.setRank(1);
                        wd2.setLabel(new StringBuffer().append(GameScreen.numerals[packet.getEntries()[1][1]]).append("级军旗").toString());
                        wd2.setImageName("gn_201");
                        wd2.loadSprites(1, 1);
                        WorldScene.pendingList.put(new StringBuffer().append(String.valueOf(packet.getEntries()[1][0])).append("_q").toString(), wd2);
                        WorldScene.spawnPool.addElement(wd2);

                        // Walls are placed at each point of the route for its side, using that
                        // side's grade.
                        int[][] towerPoints = GameScreen.routePositions[0];
                        for (int i = 0; i < towerPoints.length; i++) {
                            WallSprite t = new WallSprite();
                            t.setPosition(towerPoints[i][0], towerPoints[i][1]);
                            t.loadWall(packet.getEntries()[0][1]);
                            WorldScene.spawnPool.addElement(t);
                        }

                        towerPoints = GameScreen.routePositions[1];
                        for (int i = 0; i < towerPoints.length; i++) {
                            WallSprite t = new WallSprite();
                            t.setPosition(towerPoints[i][0], towerPoints[i][1]);
                            t.loadWall(packet.getEntries()[1][1]);
                            WorldScene.spawnPool.addElement(t);
                        }
                    } catch (Exception ex) {
                        // nop
                    }
                }
            }
            else if (mapModel.getId() == 25) {
                // Maps 25 and 75 get two flags at fixed positions. The side value in the cached
                // packet decides which one is labelled as ours: rank 1 when the side is 1, rank 2
                // when it is 2.
                Packet packet = (Packet) GameScreen.fameCache.get(String.valueOf(25));
                if (packet != null) {
                    int camp = packet.getSide();
                    // 旗子
                    BuildingSprite wd2 = new BuildingSprite(0, true);
                    wd2.setId(202);
                    wd2.setPosition(320, 272);
                    wd2.setRank(1);
                    wd2.setLabel(camp == 1 ? "我方军旗" : "敌方军旗");
                    wd2.setImageName("gn_201");
                    wd2.loadSprites(1, 0);
                    WorldScene.spawnPool.addElement(wd2);

                    wd2 = new BuildingSprite(0, true);
                    wd2.setId(202);
                    wd2.setPosition(576, 384);
                    wd2.setRank(2);
                    wd2.setLabel(camp == 2 ? "我方军旗" : "敌方军旗");
                    wd2.setImageName("gn_201");
                    wd2.loadSprites(1, 1);
                    WorldScene.spawnPool.addElement(wd2);
                }
            }
            else if (mapModel.getId() == 75) {
                Packet packet = (Packet) GameScreen.fameCache.get(String.valueOf(75));
                if (packet != null) {
                    int camp = packet.getSide();
                    // 旗子
                    BuildingSprite wd2 = new BuildingSprite(0, true);
                    wd2.setId(203);
                    wd2.setPosition(320, 272);
                    wd2.setRank(1);
                    wd2.setLabel(camp == 1 ? "我方军旗" : "敌方军旗");
                    wd2.setImageName("gn_201");
                    wd2.loadSprites(1, 0);
                    WorldScene.spawnPool.addElement(wd2);

                    wd2 = new BuildingSprite(0, true);
                    wd2.setId(203);
                    wd2.setPosition(576, 384);
                    wd2.setRank(2);
                    wd2.setLabel(camp == 2 ? "我方军旗" : "敌方军旗");
                    wd2.setImageName("gn_201");
                    wd2.loadSprites(1, 1);
                    WorldScene.spawnPool.addElement(wd2);
                }
            }

        }

    }

    /**
     * Called from setOffset once loadFlags reaches 0xf. It loads the player's sprites, installs
     * the map, restores the panels, shows at most one first-visit hint and starts the map name
     * banner.
     */
    private void enterMap() {
        // 设置当前场景
        if (WorldScene.getPlayer() == null || !WorldScene.getPlayer().isActive()) {
            return;
        }
        // 加载人物
        WorldScene.getPlayer().loadStanceSprite(GameScreen.skillEffects[0], true);
        // Sub-unit slots can be null and are skipped.
        for (int i = 0; i < WorldScene.getPlayer().getSubUnits().length; i++) {
            if (WorldScene.getPlayer().getSubUnits()[i] != null) {
                WorldScene.getPlayer().getSubUnits()[i].loadStanceSprite(GameScreen.skillEffects[0], true);
            }
        }
        // Clears the download table so that later downloads are no longer tracked against this
        // map's cache.
        ResourceLoader.netDownloads = new Hashtable<>();
        WorldScene.setMap(mapModel);
        WorldScene.centerCamera(WorldScene.getPlayer().getX(), WorldScene.getPlayer().getY());
        WorldScene.sortVisibleObjects();
        // The loading screen hands over to the panel it was created with; the optional panel from
        // command 2012 is pushed after it, further down.
        Window.manager.pushPanel(parent);
        //设置新的通报
        if (mapModel.getId() == 16 && !GameScreen.player.hasFlag(1)) {
            // First-visit hints are kept in player flag bits 1, 2 and 4, so each hint shows at
            // most once; the else-if chain also limits each entry to one hint.
            Window.manager.showDialog(new DialogWindow("和右下角的[c=00ff00]孟婆[/c]对话，可以返回上个场景，也可以回家哦！", 11, this));
            GameScreen.player.addFlags(1);
        } else if (WorldScene.sceneMode != 1 && WorldScene.getPlayer().getArmor() < 30 && mapModel.getLevelIndex() == 2 && !GameScreen.player.hasFlag(2)) {
            // Hints for level index 2 and 3 also depend on the player's armor value and, for level
            // 2, on the scene mode.
            Window.manager.showDialog(new DialogWindow(new StringBuffer().append("您已进入").append(GameScreen.mapLabels[mapModel.getLevelIndex()]).append("，和标示有 [i=3]r/npc3.hf[/i] 的敌人接触将会进入战斗。").toString(), 11, this));
            GameScreen.player.addFlags(2);
        } else if (WorldScene.getPlayer().getArmor() > 1 && WorldScene.getPlayer().getArmor() < 30 && mapModel.getLevelIndex() == 3 && !GameScreen.player.hasFlag(4)) {
            Window.manager.showDialog(new DialogWindow(new StringBuffer().append("您已进入").append(GameScreen.mapLabels[mapModel.getLevelIndex()]).append("，被标示为 [i=3]r/npc3.hf[/i] 的敌人数量较大，小心！记得战斗结束后[c=ffff00]快速吃药[/c]。").toString(), 11, this));
            GameScreen.player.addFlags(4);
        }

        StringBuffer titleXs = new StringBuffer();
        titleXs.append(new StringBuffer().append(" [c=ffff00]").append(mapModel.getName()).append("[/c] ").toString());
        int showDuration = 30;
        // Map 16 shows a special second line for 50 ticks; other maps show the level label for 30
        // ticks.
        if (mapModel.getId() == 16) {
            titleXs.append(TextHelper.lineBreak);
            titleXs.append("<到右下角找[c=00ff00]孟婆[/c]还阳>");
            showDuration = 50;
        } else {
            titleXs.append(GameScreen.mapLabels[mapModel.getLevelIndex()]);
            showDuration = 30;
        }
        WorldScene.startBanner(titleXs.toString(), showDuration);

        // Path following starts only when a 100 reply was applied during this load.
        if (mapInfoRead) {
            WorldScene.followPath(mapModel.getId());
        }
        if (pendingNotice) {
            pendingNotice = false;
            GameScreen.setPower(40);
        }
        if (parentScreen != null) {
            Window.manager.pushPanel(parentScreen);
        }
        // Suggests a garbage collection, since the parse buffers and the old map are no longer
        // used once the new map is installed.
        System.gc();
    }

    /**
     * With record true, names still needed from the network are collected and sent as command
     * 1141; storing is then left to the 1141 reply, which calls this again with false.
     */
    private void saveCache(boolean record) {
        if (ResourceLoader.imageCache == null) {
            return;
        }
        if (record) {
            StringBuffer strDate = new StringBuffer();
            // For each network key, the "net_" list is moved to a "getnet_" key. Its names are
            // joined with a trailing comma, for example ["a", "b"] becomes "a,b,". The "net_"
            // entry is always removed.
            for (int i = 0; i < ResourceLoader.netKeys.length; i++) {
                Vector vec = (Vector) ResourceLoader.imageCache.get(new StringBuffer().append("net_").append(ResourceLoader.netKeys[i]).toString());
                if (vec != null && vec.size() > 0) {
                    for (int j = 0; j < vec.size(); j++) {
                        strDate.append((String) vec.elementAt(j));
                        strDate.append(",");
                    }
                    ResourceLoader.imageCache.put(new StringBuffer().append("getnet_").append(ResourceLoader.netKeys[i]).toString(), vec);
                }
                ResourceLoader.imageCache.remove(new StringBuffer().append("net_").append(ResourceLoader.netKeys[i]).toString());
            }
            if (strDate.length() > 0) {
                GameScreen.getNetwork().send(1141, strDate.toString());
                return;
            }
        }
        // Reached when record is false or nothing was pending. The store's last flag is the
        // negation of record.
        ResourceStore.storeDownloadedResources("mapImg_new", ResourceLoader.imageCache, ResourceLoader.netDownloads, !record);
    }

    /**
     * Each reply either moves the load state machine on, sets a loadFlags bit or forwards the
     * message to the extra panel.
     */
    public void onMessage(int nCommand, Object oMessage) {
        if (nCommand == 100) {
            applyMapInfo((String) oMessage);
            // In state 4 the map id now comes from the applied info, and clearing the pending flag
            // lets the next tick fetch the map bytes.
            if (loadState == 4) {
                loadState = 1;
                mapId = mapModel.getId();
                requestPending = false;
                return;
            }
        } else if (nCommand == 1140) {
            // Bit 1 is set as soon as the bytes arrive; setOffset sets it again when it parses
            // them.
            mapData = (byte[]) oMessage;
            loadFlags |= 1;
            if (requestPending) {
                loadState = 1;
                requestPending = false;
                return;
            }
        } else if (nCommand == 1141) {
            // The server has answered the resource list, so the cache can now be stored without
            // sending the request again.
            saveCache(false);
            loadFlags |= 4;
        } else if (nCommand == 110) {
            // The message is echoed to the server as command 102, and its first field is then
            // loaded as a map id through loadMapByName.
            String str = (String) oMessage;
            GameScreen.getNetwork().send(102, str);
            loadMapByName(MathUtil.parseInt(TextHelper.splitString(str, "`B1!")[0]));
        } else if (nCommand == 2012) {
            if (oMessage != null) {
                this.parentScreen = (Window) oMessage;
            }
        } else if (nCommand == 2015) {
            if (parentScreen != null) {
                parentScreen.onMessage(2015, oMessage);
            }
        } else if (nCommand == 2010) {
            if (parentScreen != null) {
                parentScreen.onMessage(2010, oMessage);
            }
        } else if (nCommand == 5888) {
            // Role data counts as finished only when neither static reading flag is set; 1102 and
            // 1103 clear one flag each before this same check.
            if (!roleReading && !mapReading) {
                loadFlags |= 0x8;
            }
        } else if (nCommand == 1102) {
            mapReading = false;
            if (!roleReading && !mapReading) {
                loadFlags |= 0x8;

                advanceProgress(new StringBuffer().append("start read role Data 1102 ").append(loadFlags).toString());
            }
        } else if (nCommand == 1103) {
            roleReading = false;
            if (!roleReading && !mapReading) {
                loadFlags |= 0x8;
                advanceProgress(new StringBuffer().append("start read role Data 1103 ").append(loadFlags).toString());
            }
        } else if (nCommand == 5998) {
            // Only changes the status text; no load state or flag changes.
            statusText = "加载人物数据中";
        }
    }

    /**
     * Dialogs opened by enterMap pass this screen as their listener; their results are ignored.
     */
    public void onDialogResult(int id, int value) {
    }

    public void onDialogEvent(int dialogId, int eventType, Object args) {
    }
}
