/*
 * Shows a scrollable world map of numbered places, lets the player pan a centre cursor with the
 * direction keys, and opens a popup to travel to, or read quest details for, the place under the
 * cursor. The constructor loads images and sprites, builds the quest markers from
 * GameScreen.friendRequests, parses the tile map from a binary resource, then centres on the
 * starting place. On each input tick setOffset calls moveCamera, which picks a target scroll
 * point and passes it to clampScroll. clampScroll clamps the point, refreshes nearbyPlace, and
 * derives cameraX and cameraY, which paint adds to every map coordinate. Place ids are 1-based,
 * and every per-place table is indexed by id minus one.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.ActionListener2;

import app.core.DialogWindow;
import game.sprite.Sprite;
import app.core.TileMap;
import app.core.Window;
import app.game.GameScreen;
import app.model.SearchEntry;
import app.util.ArrayMap;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;
import ui.menu.Menu;
import ui.menu.SelectListener;

/**
 * Acts as the ActionListener2 for the DialogWindows it opens and as the SelectListener for its own
 * popup menu, so menu choices come back through onItemSelected.
 */
public class MapScreen extends Window implements ActionListener2, SelectListener {
    /**
     * Set to 752 by 688 in the constructor. clampScroll keeps scrollX and scrollY within
     * 0..mapWidth and 0..mapHeight inclusive.
     */
    private int mapWidth;
    private int mapHeight;
    /**
     * The map pixel that the centre crosshair points at. It changes only through clampScroll, so
     * it always stays inside the map bounds.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Screen offset added to every map-space coordinate in paint. It is recomputed on every
     * clampScroll call, so it is never set directly.
     */
    private int cameraX;
    private int cameraY;
    /**
     * 1-based id of the place the player stands on. The player avatar and focus ring are drawn at
     * this place's position.
     */
    private int currentPlace;
    /**
     * 1-based id of the first place within 15 px of the scroll point, or 0 when there is none. It
     * drives the cursor sprite, the centre label, snapping, and the popup.
     */
    private int nearbyPlace;
    private int markerSize = 65;
    private int savedState;
    /**
     * Level read once in the constructor. It is compared against placeLevels for locked icons and
     * travel checks, so a level change is not reflected until the screen is rebuilt.
     */
    private int playerLevel;
    private Sprite mainQuestIcon;
    private Sprite sideQuestIcon;
    private Sprite[] cursorFrames;
    /**
     * Maps a place id written as a decimal string to "q_1" or "q_2", which selects the quest icon
     * drawn there. It is null when there are no friend requests.
     */
    private ArrayMap questPlaces;
    /**
     * While this menu is visible, handlePointer forwards every key to it and setOffset skips
     * camera movement.
     */
    private Menu popupMenu;
    private int maxSteps = 4;
    /**
     * Caps speed-ups per continuous hold. With initialSpeed 10 and increment 10, speed goes 10,
     * 20, 30, 40, 50, 60: the first step comes after 1000 ms and each later step 500 ms apart.
     */
    private int maxAccelCount = 5;
    /**
     * Built by loadMapLayer. Its pixel width and height place the edge strips and corner frames in
     * paint.
     */
    private TileMap mapLayer;
    private Image placeIcons;
    /**
     * The BaseLayer camera captured at construction. paint subtracts it from cameraX and cameraY
     * when drawing the tile map, so tiles line up with icons placed using cameraX and cameraY
     * alone.
     */
    private int originX;
    private int originY;
    /**
     * Both axes restart from this speed when a new movement begins. currentSpeed is horizontal and
     * verticalSpeed is vertical; each is raised only while its own axis keeps moving.
     */
    private int initialSpeed = 10;
    private int currentSpeed = 10;
    private int verticalSpeed = 10;
    private int speedIncrement = 10;
    private int maxSpeed = 40;
    /**
     * Set in the constructor to (40 - 10) / 10 = 3.
     */
    private int speedSteps;
    /**
     * Shared by both axes. It resets to 0 only when no direction continues from the previous tick.
     */
    private int accelCount;
    /**
     * Set on the tick a direction key is first seen and cleared once no direction continues. While
     * it is true, paint hides the status bar.
     */
    private boolean isMoving;
    private long initialAccelDelay = 1000L;
    private long accelDelay = 500L;
    /**
     * Time of the last start or speed-up. The acceleration delays are measured from this value.
     */
    private long lastMoveTime;
    /**
     * Within this many pixels of a map edge, the camera stops following scrollX or scrollY and
     * stays fixed as if scroll sat at the margin.
     */
    private int edgeMargin = 10;
    /**
     * Key bitmask from the previous moveCamera call. Acceleration runs only when the same
     * direction bit is set both now and in this value.
     */
    private int lastKeys;
    private Image borderImage;
    /**
     * Index 0 is the strip repeated along the top and bottom edges; index 1 is the strip repeated
     * along the left and right edges.
     */
    private Image[] riverImages;
    /**
     * Maps each quest label shown in the popup to its SearchEntry. It is rebuilt whenever the
     * popup opens, and onItemSelected resolves the chosen label through it.
     */
    private ArrayMap menuItems;
    /**
     * Minimum player level per place, indexed by id minus one. It must stay parallel to
     * placePositions, since paint and onItemSelected index both with the same value.
     */
    private final int[] placeLevels = {
        1, 2, 30, 2, 0, 0, 7, 4, 3, 6, 10, 10, 10, 10, 10, 1, 1, 10, 13, 10, 30, 30, 45, 10, 20,
        20, 30, 0, 20, 30, 0, 40, 20, 20, 20, 20, 15, 15, 0, 0, 30, 0, 40, 40, 40, 40, 40, 40, 40,
        40, 40, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 100, 100, 40, 100, 100, 100, 100,
        0, 0, 0, 60
    };
    /**
     * Centre of each place in map pixels. Entries with a zero coordinate get no icon in paint.
     * nearbyPlace detection and snapping read the same values.
     */
    private final int[][] placePositions = {
        {308, 42}, {360, 72}, {282, 216}, {424, 88}, {0, 0}, {0, 0}, {424, 24}, {456, 56},
        {456, 136}, {488, 184}, {504, 216}, {536, 248}, {520, 286}, {600, 352}, {600, 264},
        {0, 0}, {424, 184}, {440, 232}, {392, 248}, {360, 268}, {344, 184}, {296, 120},
        {244, 104}, {568, 200}, {0, 0}, {328, 248}, {376, 330}, {0, 0}, {0, 0},
        {264, 280}, {0, 0}, {0, 0}, {552, 152}, {552, 88}, {584, 56}, {552, 24},
        {0, 0}, {0, 0}, {0, 0}, {0, 0}, {248, 184}, {216, 292}, {136, 270},
        {176, 312}, {88, 328}, {134, 354}, {216, 424}, {88, 440}, {120, 488}, {152, 536},
        {206, 584}, {328, 440}, {424, 488}, {324, 562}, {488, 408}, {488, 360}, {570, 428},
        {648, 408}, {712, 462}, {488, 472}, {456, 552}, {552, 584}, {648, 568}, {408, 600},
        {382, 644}, {200, 184}, {152, 216}, {50, 266}, {104, 200}, {136, 136}, {42, 198},
        {46, 108}, {0, 0}, {0, 0}, {0, 0}, {48, 144}
    };
    /**
     * Top-left map pixel of each place's name label, drawn by drawPlaceLabel and parallel to
     * placePositions.
     */
    private final int[][] placeLabelPositions = {
        {276, 50}, {342, 80}, {269, 218}, {409, 95}, {0, 0}, {0, 0}, {430, 29}, {447, 65},
        {465, 130}, {496, 176}, {469, 208}, {544, 242}, {526, 292}, {575, 360}, {610, 255},
        {0, 0}, {413, 192}, {430, 240}, {396, 255}, {347, 270}, {328, 192}, {304, 116},
        {208, 112}, {576, 194}, {0, 0}, {302, 256}, {366, 340}, {0, 0}, {436, 352},
        {253, 288}, {0, 0}, {0, 0}, {560, 146}, {560, 84}, {592, 50}, {534, 32},
        {0, 0}, {0, 0}, {0, 0}, {0, 0}, {236, 190}, {209, 299}, {118, 278},
        {178, 320}, {68, 336}, {121, 355}, {198, 432}, {98, 438}, {128, 482}, {126, 544},
        {184, 592}, {314, 448}, {416, 496}, {308, 570}, {478, 416}, {498, 356}, {557, 429},
        {656, 402}, {702, 470}, {480, 480}, {438, 562}, {526, 592}, {624, 576}, {392, 610},
        {369, 652}, {186, 186}, {134, 224}, {32, 274}, {90, 208}, {124, 144}, {23, 206},
        {36, 116}, {0, 0}, {0, 0}, {0, 0}, {48, 144}
    };
    /**
     * Display names parallel to the other per-place tables, with empty strings in the unused
     * slots.
     */
    private final String[] placeNames = {
        "新手村外", "新手村", "洛阳", "村外树林", "", "", "山洞二层", "山洞一层",
        "战后废墟", "麦田", "下邳", "军营", "九里山山脚", "九里山山腰", "九里山山顶",
        "阴阳道", "战场(抢宝)", "乌巢", "官渡", "许昌", "曹军驻地", "曹军大营", "曹军校场",
        "小沛", "", "虎牢关", "龙脉", "", "", "华山脚", "", "", "琅琊", "北海", "渤海",
        "北平", "", "", "", "", "潼关", "汉中", "定军山", "剑阁", "绵竹关", "成都",
        "白帝城", "峨嵋山", "恶徒监牢", "恶徒地牢", "恶徒死牢", "长坂坡", "当阳", "华容道",
        "合肥", "扬州", "建业", "曲阿", "吴郡", "赤壁", "临江道", "精锐一营",
        "精锐二营", "羽林一营", "羽林二营", "长安", "五丈原", "祁山", "陈仓", "街亭",
        "鲜卑军营", "西凉", "", "", "", "铁骑军营"
    };
    /**
     * For each place, a sequence of indexes into glyphBitmaps, one per character of its label. An
     * empty array makes drawPlaceLabel draw nothing.
     */
    private final byte[][] placeGlyphs = {
        {81, 28, 60, 68}, {81, 28, 60}, {89, 78}, {60, 68, 58, 14}, new byte[0], new byte[0],
        {11, 88, 84, 37}, {11, 88, 49, 37}, {59, 35, 17, 23}, {39, 102}, {44, 4},
        {71, 99}, {108, 67, 11, 11, 107}, {108, 67, 11, 11, 57}, {108, 67, 11, 11, 74},
        new byte[0], {59, 8}, {5, 15}, {27, 43}, {85, 25}, {109, 71, 105, 13},
        {109, 71, 56, 99}, {109, 71, 47, 8}, {69, 48}, new byte[0], {110, 79, 93},
        {9, 3}, new byte[0], new byte[0], {36, 11, 107}, new byte[0], new byte[0],
        {55, 50}, {73, 30}, {41, 30}, {73, 45}, new byte[0], new byte[0], new byte[0],
        new byte[0], {66, 93}, {97, 22}, {24, 71, 11}, {76, 104}, {95, 16, 93}, {63, 75},
        {20, 96, 32}, {51, 106, 11}, {83, 100, 87, 79}, {83, 100, 13, 79}, {83, 100, 103, 79},
        {72, 2, 98}, {26, 78}, {36, 6, 62}, {40, 65}, {7, 19}, {80, 33}, {0, 70},
        {12, 92}, {53, 1}, {18, 86, 62}, {91, 21, 49, 99}, {91, 21, 84, 99}, {90, 14, 49, 99},
        {90, 14, 84, 99}, {72, 31}, {77, 46, 101}, {52, 11}, {64, 38}, {29, 61},
        {10, 34, 71, 99}, {82, 42}, new byte[0], new byte[0], new byte[0], {111, 112, 71, 99}
    };
    /**
     * Each entry is 24 bytes: 12 rows of two bytes, giving a 16-pixel-wide cell with the most
     * significant bit leftmost. Because placeGlyphs stores signed bytes, only indexes 0..127 are
     * reachable.
     */
    private byte[][] glyphBitmaps = {
        {9, 0, 9, 0, 127, -32, 73, 32, 73, 32, 73, 32, 127, -32, 73, 32, 73, 32, 73, 32, 127, -32, 64, 32},
        {0, -128, 123, -16, 73, 64, 120, -128, 83, -16, 104, -128, -69, -16, 4, -128, 4, 0, 127, -32, 4, 0, -1, -16},
        {32, 96, 39, -128, 36, 0, -1, -16, 36, 32, 36, 32, 37, 32, 45, 64, 53, 64, -60, -128, 9, 64, 22, 48},
        {112, -128, 80, 64, 87, -128, 80, -112, 118, -32, 82, -128, 82, -64, 114, -96, 82, -96, -108, -112, -70, -128, -111, 0},
        {1, -16, -3, 16, 17, 32, 17, 64, 57, 32, 85, 16, -109, 16, 17, 16, 17, -112, 29, 96, -31, 0, 1, 0},
        {4, 0, 8, -128, 63, -64, 32, -128, 32, -128, 35, -128, 32, 32, 63, -16, 0, 32, -1, -96, 0, 32, 0, -64},
        {2, 0, 127, -16, 64, 16, -107, 32, 36, -128, 74, 96, 17, 0, 32, -64, -33, -80, 16, -128, 16, -128, 31, -128},
        {32, 0, 39, -64, -8, -128, 33, 0, 34, 32, 55, -16, 98, -96, -94, -96, 36, -96, 41, 32, -94, -96, 100, 64},
        {32, 0, 39, -32, 32, -128, -7, 0, 34, 0, 39, -16, 34, 80, 58, -112, -28, -112, 25, 16, 2, -96, 12, 64},
        {8, 0, 9, 0, 8, -96, -1, -16, 9, 0, 9, 64, 9, -128, 9, 0, 19, 0, 21, 16, 41, 16, -64, -16},
        {34, 32, 57, 64, 75, -16, 124, 64, -44, 64, 125, -32, 84, 64, 84, 64, 125, -16, 0, 64, -4, 64, 0, 64},
        {4, 0, 4, 0, 4, 0, 68, 32, 68, 32, 68, 32, 68, 32, 68, 32, 68, 32, 68, 32, 127, -32, 64, 32},
        {63, -128, 32, -128, 32, -128, 63, -128, 0, 0, 127, -32, 4, 0, -1, -16, 5, 0, 9, 0, 16, -64, -32, 48},
        {1, 0, 33, 0, 37, 32, 37, 112, -11, -96, 47, 32, 37, 32, 37, 96, 53, 0, 100, 16, -124, 16, 3, -16},
        {16, -128, 16, -128, 16, -96, -1, -16, 16, -128, 49, -128, 90, -64, 82, -96, -108, -112, 16, -128, 16, -128, 16, -128},
        {18, 64, 36, -128, 18, 64, 0, 0, 63, -64, 36, 64, 63, -64, 36, 64, -1, -16, 21, 0, 36, -64, -60, 48},
        {16, -128, 16, -128, 33, 32, 61, -16, 82, 64, -108, 64, 16, 64, 16, 64, 16, 64, 16, 64, 17, 64, 16, -64},
        {4, 32, 127, -16, 66, -128, 82, 64, 95, -16, 68, 0, 71, -64, 68, 64, 74, -128, 81, 0, -90, -64, -104, 48},
        {18, 0, 18, 64, -109, -16, -107, 0, -104, -128, -112, 0, -105, -16, -108, -112, -108, -112, 20, -112, 23, -16, 20, 16},
        {16, 32, 18, 32, 18, 32, 18, 32, 91, 32, 86, -96, -110, -96, 18, 32, 18, 32, 34, 32, 34, 32, 64, 32},
        {4, 0, 8, 64, 127, -32, 64, 64, 64, 64, 64, 64, 127, -64, 64, 64, 64, 64, 64, 64, 127, -64, 64, 64},
        {34, 32, 34, 64, 57, 0, 67, -32, -6, 32, 34, 32, -5, -32, 33, 64, 33, 64, 41, 80, 50, 80, 44, 48},
        {2, 0, 2, 0, 2, 32, 127, -16, 66, 32, 66, 32, 127, -32, 66, 32, 2, 0, 2, 0, 2, 0, 2, 0},
        {33, -32, 33, 0, 47, -16, -7, 16, 47, -64, 41, 32, 41, -32, 56, 0, -54, -96, 22, -64, 34, -128, 79, -16},
        {4, 0, 2, 0, 127, -16, 64, 16, -65, -64, 4, 0, 36, -128, 39, -64, 36, 0, 52, 0, 76, 0, -125, -16},
        {63, -64, 32, 64, 63, -64, 32, 64, 63, -64, 0, 32, 127, -16, 64, 32, 127, -32, 64, 32, 127, -32, 64, 32},
        {4, 0, 4, 64, 36, 64, 20, -128, 5, 32, 127, -16, 0, 32, 63, -32, 0, 32, 0, 32, 127, -32, 0, 32},
        {2, 0, 127, -16, 64, 16, -97, -96, 16, -128, 31, -128, 16, 0, 31, -64, 16, 64, 16, 64, 31, -64, 16, 64},
        {1, -64, 126, 0, 2, 0, 2, 64, 127, -32, 2, 0, 2, 32, -1, -16, 2, 0, 2, 0, 10, 0, 4, 0},
        {34, 0, 34, 112, 87, -128, -110, 0, 47, -16, 98, 32, -94, 32, 47, -96, 34, 32, 35, -96, 46, 32, 32, 96},
        {68, 64, 39, -32, 8, 0, -105, -64, 104, 64, 41, 64, 95, -16, -54, 64, 73, 64, 79, -16, 64, 64, 65, -128},
        {4, 0, 127, -16, 64, 16, -124, 32, 4, 0, -1, -16, 8, -128, 16, -128, 25, 0, 7, 0, 24, -64, -32, 32},
        {32, -128, 32, -96, 47, -16, -8, -128, 40, -96, 46, -96, 42, -96, 58, -64, -54, 64, 14, -48, 17, 48, 34, 16},
        {9, 0, 9, 0, 9, 0, 9, 32, 73, 32, 73, 64, 41, 64, 41, -128, 41, 0, 9, 0, 9, 32, -1, -16},
        {4, 64, 63, -32, 34, 64, 63, -64, 34, 64, 63, -64, 4, 0, 10, 32, -1, -16, 2, 0, 2, 0, 2, 0},
        {1, -64, 62, 0, 32, 0, 32, 32, 63, -16, 32, 0, 40, 64, 47, -32, 72, 64, 72, 64, -113, -64, -120, 64},
        {18, 0, 18, 32, 34, -64, 99, 16, -82, 16, 33, -16, 32, 0, 4, 32, -1, -16, 4, 0, 4, 0, 4, 0},
        {0, 32, 63, -16, 32, 32, 63, -32, 32, 0, 47, -32, 32, 0, 63, -16, 36, 0, 72, 64, -97, -32, 8, 32},
        {4, 0, 6, 0, 9, 0, 16, -128, 32, 64, -33, -80, 16, -128, 16, -128, 18, -128, 17, 32, 16, 32, 15, -32},
        {4, 0, -1, -16, 4, 0, 127, -32, 4, 0, -1, -16, 8, 0, 31, -128, 41, 0, 70, 0, 25, -128, -32, 112},
        {4, 0, 6, 0, 9, 0, 16, -128, 32, 64, -33, -80, 0, 0, 31, -64, 16, 64, 16, 64, 31, -64, 16, 64},
        {68, -128, 95, -128, 36, -112, -97, -16, 82, -112, 46, -112, 68, -112, -58, -112, 92, -112, 69, 16, 85, 80, 77, 32},
        {2, 0, -127, 32, 95, -16, 0, 0, 47, -32, 40, 32, 79, -32, -63, 0, 69, 64, 73, 32, 81, 16, 35, 0},
        {1, 0, 79, -16, 42, 64, -113, -16, 74, 64, 43, -64, 40, 0, -49, -32, 74, 64, 73, -128, 82, -128, 44, 112},
        {0, 32, -1, -16, 4, 0, 4, 0, 6, 0, 5, 0, 4, -64, 4, 64, 4, 0, 4, 0, 4, 0, 4, 0},
        {0, 64, 127, -32, 4, -128, 36, -128, 21, 0, 20, 32, -1, -16, 4, 0, 4, 0, 4, 0, 4, 0, 4, 0},
        {2, 0, 2, 0, 2, 32, 127, -16, 2, 0, 18, 0, 18, 0, 10, 0, 4, 0, 10, 0, 17, -128, -32, 112},
        {33, 0, 32, -128, 39, -16, -8, 0, 34, 64, 116, 32, -88, 64, -94, -128, 34, -128, 33, 0, 34, -64, 44, 48},
        {65, 0, 33, 32, 47, -16, -127, 0, 79, -32, 41, 32, 41, 32, 41, 32, -55, 32, 73, 96, 65, 0, 65, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 32, -1, -16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {2, 0, -17, -16, 66, -96, 74, -96, -17, -64, 66, -96, 66, -112, 102, -48, -54, -96, 18, -128, 38, -128, 0, -128},
        {32, -128, 35, -96, 38, -112, -86, -128, -81, -16, -86, -128, -85, -96, -66, -64, -22, -128, -125, 80, 10, 48, 4, 16},
        {33, 0, 17, -16, 125, 32, 9, 32, 17, 64, 57, 64, 85, 32, -107, 16, 17, -112, 17, 96, 17, 0, 17, 0},
        {2, 0, 2, 64, 127, -32, 2, 0, -1, -16, 9, 0, 41, 64, 41, 32, 73, 16, 73, 16, 21, 0, 99, 0},
        {2, 0, -126, 64, 95, -32, 2, 64, 34, 64, 34, 64, 95, -16, -59, 0, 69, 0, 72, -128, 80, 64, 96, 48},
        {0, -128, -5, -32, 34, 32, 35, -32, 34, 32, -5, -32, 34, 0, 42, -112, 50, -96, -62, 64, 3, 48, 2, 32},
        {4, 0, 4, 0, 4, 32, -1, -16, 4, 0, 4, 0, 4, 0, 10, 0, 9, 0, 16, -128, 32, 112, -64, 32},
        {0, 32, 119, -16, 81, 64, 87, -16, 117, 80, 87, -16, 81, 0, 119, -16, 82, 32, 87, 64, 80, -64, -73, 48},
        {32, 32, 32, 32, 47, 32, -14, -16, 42, 32, 106, -96, -76, -96, -92, -96, 42, 32, 49, 32, 32, 32, 32, -64},
        {33, 0, 41, 64, 61, 32, 33, -16, 39, 0, 41, 32, 125, 64, 73, 64, 72, -128, 73, -112, 122, 80, 68, 48},
        {32, 64, 32, 64, 32, 64, -1, -16, 48, 64, 106, 64, 105, 64, -95, 64, -96, 64, 32, 64, 33, 64, 32, -128},
        {4, 0, 127, -32, 0, 0, 31, -128, 16, -128, 31, -128, 0, 0, -1, -16, -128, 16, 63, -64, 2, 0, 6, 0},
        {4, 64, 79, -16, 33, 0, 39, -64, 4, 64, -25, -64, 36, 64, 39, -64, 36, 64, 39, -64, 80, 0, -113, -16},
        {2, -128, 2, 64, 63, -16, 34, 0, 34, 64, 58, 64, 41, 64, 41, 64, 40, -112, 89, -112, 66, 80, -116, 48},
        {1, 0, -15, 32, -105, -16, -94, 0, -92, -96, -89, -16, -112, -128, -110, -64, -28, -96, -120, -112, -110, -112, -127, 0},
        {8, 32, 127, -16, 74, -96, 74, -96, 122, -96, 75, -32, 74, 0, 122, 0, 74, 0, -118, 16, -86, 16, 17, -16},
        {65, 64, 47, -32, 4, -128, -97, -16, 73, 32, 47, -32, 41, 32, -49, -32, 65, 0, 79, -32, 65, 0, 95, -16},
        {0, 64, 63, -32, 34, 64, 63, -64, 34, 64, 63, -64, 34, 64, 2, 0, 127, -32, 2, 0, 2, 32, -1, -16},
        {16, -128, 16, -128, 28, -128, 36, -128, 68, -128, -92, -64, 24, -80, 8, -112, 16, -128, 32, -128, -64, -128, 0, -128},
        {2, 0, 2, 0, 2, 0, 18, -128, 18, 64, 18, 32, 34, 32, 66, 16, -126, 16, 2, 0, 10, 0, 6, 0},
        {0, 32, -9, -16, -112, 32, -89, -96, -60, -96, -92, -96, -108, -96, -105, -96, -28, -96, -128, 32, -128, -96, -128, 96},
        {0, 0, 127, -16, -124, 16, 63, -64, 10, 0, 18, -128, 63, -64, 2, 0, 2, 32, -1, -16, 2, 0, 2, 0},
        {16, 64, 16, -128, 17, 0, 22, 0, 24, 32, -1, -16, 20, 0, 18, 0, 17, 0, 16, -128, 28, 112, 16, 0},
        {9, 0, 9, 0, 9, 32, 121, 64, 9, -128, 9, 0, 9, 0, 9, 0, 57, 16, -55, 16, 9, 16, 8, -16},
        {0, 32, 23, -16, -7, 0, 35, -32, 34, 32, 34, -96, 34, -96, 34, -96, 34, -96, -95, 64, 66, 32, 12, 16},
        {16, 0, 20, -16, 126, -112, 20, -96, -2, -64, 16, -96, 60, -112, 100, -112, -68, -48, 36, -96, 60, -128, 36, -128},
        {16, 16, 20, 16, 34, -112, 65, -112, -66, -112, 0, -112, 82, -112, 84, -112, 68, -112, 15, 16, -16, 80, 0, 32},
        {0, 32, -1, -16, 4, 0, 4, 0, 4, -128, 63, -64, 8, -128, 8, -128, 8, -128, 8, -128, 8, -96, -1, -16},
        {0, 32, 123, -16, 74, 32, 82, 32, 98, 32, 83, -32, 74, 32, 106, 32, 82, 32, 67, -32, 66, 32, 64, 0},
        {4, 0, 127, -16, 64, 16, -108, 32, 36, 0, 63, -64, 68, 0, 4, 32, -1, -16, 4, 0, 4, 0, 4, 0},
        {1, 0, -9, -32, 17, 32, 47, -16, 65, 32, -9, -32, 17, 0, 87, -32, 33, 0, 47, -16, 81, 0, -113, -16},
        {16, 48, -3, -64, 73, 0, 41, 0, -1, -16, 17, 32, 125, 32, 17, 32, 89, 32, 85, 32, -110, 32, 52, 32},
        {0, 32, -1, -16, 9, 0, 127, -32, 73, 32, 73, 32, 73, 32, 81, -32, 96, 32, 64, 32, 127, -32, 64, 32},
        {0, 64, 127, -32, 9, 0, 41, 64, 25, -128, 9, 32, -1, -16, 4, 0, 82, 64, 82, -96, -112, -112, 15, -128},
        {0, 0, 0, 64, 127, -32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 32, -1, -16, 0, 0},
        {66, 0, 34, 64, 35, -32, 4, -128, -24, -128, 32, -96, 47, -16, 32, -128, 40, -128, 48, -128, 32, -128, 0, -128},
        {64, 0, 32, 64, 15, -16, -127, 0, 81, 0, 17, 0, 33, 0, 33, 0, -63, 0, 65, 32, 95, -16, 64, 0},
        {9, 0, 73, 32, 73, -16, 74, -128, 74, 64, 76, 64, 0, 0, 63, -32, 41, 32, 41, 32, 41, 32, -1, -16},
        {64, 0, 47, -16, 8, 16, -117, -48, 72, 16, 43, -48, 42, 80, -54, 80, 75, -48, 72, 16, 72, 80, 8, 32},
        {66, 0, 35, -32, 4, 64, -118, -128, 65, 0, 18, -64, 44, 48, 71, -32, -60, 32, 68, 32, 71, -32, 68, 32},
        {0, 32, -5, -16, 74, 32, 41, 32, 24, -96, 8, 32, 56, -32, -53, 32, 8, 32, 8, 32, 40, -96, 24, 96},
        {32, -128, 39, -16, -80, -128, 99, -32, -8, -128, 39, -16, 98, 32, -77, -32, -94, 32, 35, -32, 34, 32, 34, 96},
        {124, -128, 36, -16, -2, -112, 36, -96, 124, -64, 36, -96, 64, -96, 124, -112, -92, -48, 36, -96, 60, -128, 32, -128},
        {16, -128, 9, 0, 2, 64, 127, -32, 4, 0, 4, 32, -1, -16, 4, 0, 5, 0, 8, -128, 48, 64, -64, 48},
        {1, 0, 33, 0, 25, 0, 9, 0, 33, 0, 25, 0, 9, 32, 1, -16, -1, 0, 1, 0, 1, 0, 1, 0},
        {33, 0, 35, -32, 74, 32, 83, -32, -30, 32, 35, -32, 64, -128, -9, -16, 4, -112, 52, -112, -60, -80, 0, -128},
        {4, 0, -1, -16, 16, -128, 9, 0, 127, -16, 68, 32, -65, -64, 36, 64, 36, 64, 36, 64, 36, -128, 4, 0},
        {0, 64, 79, -32, 36, 64, -108, 64, 84, 64, 34, -128, 34, -128, -63, 0, 65, 0, 66, -128, 68, 64, 88, 48},
        {32, -128, 32, -128, 39, -16, -12, -112, 36, -128, 39, -32, 36, 32, 37, 64, 53, 64, -56, -128, 19, 64, 44, 48},
        {9, 0, 127, -16, 9, 0, 127, -16, 64, 16, -97, -96, 16, -128, 31, -128, 0, 0, 63, -64, 32, 64, 63, -64},
        {17, 0, 33, 0, -41, -32, 17, 0, 33, 0, 111, -16, -91, 0, 37, -32, 37, 0, 37, 0, 43, 0, 49, -16},
        {0, 0, 63, -16, 34, 0, 47, -32, 40, 32, 47, -32, 40, 32, 47, -32, 69, 64, 73, 32, -107, 16, -126, 0},
        {0, 0, 127, -32, 66, 32, 66, 32, 66, 32, 127, -32, 66, 32, 66, 32, 66, 32, 127, -32, 64, 32, 0, 0},
        {0, 32, -1, -16, 17, 0, 17, 0, 61, 32, 37, 64, 85, -128, -119, 0, 9, 0, 17, 16, 33, 16, -64, -16},
        {32, 32, 23, -16, 72, 32, 79, -96, 81, 32, 70, 32, 89, -96, 96, 96, 79, 32, 73, 32, 79, 32, 64, 96},
        {17, 0, -8, -128, 23, -16, 80, -128, 80, -128, 80, -128, 123, -16, 8, -128, -24, -128, 8, -128, 80, -96, 39, -16},
        {35, -16, 34, 80, -94, 80, -85, -16, -86, 0, -86, -16, -86, -112, -70, -16, -22, -112, 4, -16, 4, -112, 8, -16},
        {2, 0, 114, 112, 95, -48, 82, 80, 114, 80, 95, -48, 82, 80, 116, 80, 85, 112, 94, -48, -112, 64, -80, 64},
        {8, 0, 8, 0, 8, -128, 127, -64, 8, -128, 8, -128, 8, -128, 8, -128, 8, -112, 16, -112, 32, -112, -64, 112},
        {9, 32, -1, -16, 9, 0, 63, -32, 41, 32, 63, -32, 41, 32, 63, -32, 16, 64, 31, -64, 16, 64, 31, -64},
        {7, -128, 4, 0, 63, -16, 36, 32, 39, -128, 60, 32, 39, -32, 32, 0, 47, 0, 73, 16, 73, 16, -80, -16},
        {32, -128, 34, -128, 122, -96, 67, -16, -12, -128, 35, -16, -8, -128, 33, 64, 41, 64, 50, 64, 36, 32, 24, 16},
        {1, 0, -15, 32, 23, -16, 81, 64, 82, 32, 87, -16, 120, 32, 11, -96, -22, -96, 11, -96, 40, 32, 16, 96}
    };

    /**
     * startPlaceId must be between 1 and placePositions.length, because it indexes placePositions
     * straight away.
     */
    public MapScreen(Window parent, int startPlaceId) {
        super(parent);
        this.mapWidth = 752;
        this.mapHeight = 688;
        // Icon sheet used by paint: a normal icon at region x 0, a locked icon at x 16, and a
        // large 40 by 28 icon at (32, 4).
        this.placeIcons = ResourceLoader.loadImage("w/1.hf");
        this.borderImage = ResourceLoader.loadImage("w/c.hf");
        this.riverImages = new Image[2];
        this.riverImages[0] = ResourceLoader.loadImage("w/k_0.hf");
        this.riverImages[1] = ResourceLoader.loadImage("w/k_1.hf");

        // Captured before anything is drawn, so the tile map stays aligned to the camera in use
        // when the screen opened.
        this.originX = Sprite.getCameraX();
        this.originY = Sprite.getCameraY();

        // Both start at the starting place so its label is highlighted. The clampScroll call below
        // then replaces nearbyPlace with the first place within 15 px, which is usually the same
        // one.
        this.currentPlace = startPlaceId;
        this.nearbyPlace = startPlaceId;
        // Centres the scroll point on the start place and computes cameraX and cameraY before the
        // first paint.
        this.clampScroll(this.placePositions[startPlaceId - 1][0], this.placePositions[startPlaceId - 1][1]);

        // Snapshot of the account level; see playerLevel.
        this.playerLevel = WorldScene.getPlayer().getLevel();
        this.mainQuestIcon = new Sprite(16, 16);
        this.mainQuestIcon.loadFrames("m/m", "m/m_q_1", true);
        this.sideQuestIcon = new Sprite(16, 16);
        this.sideQuestIcon.loadFrames("m/m", "m/m_q_2", true);

        // Index 0 is the idle cursor and index 1 is the cursor shown when a place is under the
        // crosshair.
        this.cursorFrames = new Sprite[2];
        this.cursorFrames[0] = new Sprite(16, 16);
        this.cursorFrames[0].loadFrames("w/z", "w/z_0", true);
        this.cursorFrames[1] = new Sprite(16, 16);
        this.cursorFrames[1].loadFrames("w/z", "w/z_1", true);

        // Quest markers are built once here, so later changes to friendRequests show up only in
        // the popup options, not in the icons.
        this.questPlaces = this.buildQuestMap();
        this.mapLayer = this.loadMapLayer();

        // Evaluates to 3 with the defaults above.
        this.speedSteps = (this.maxSpeed - this.initialSpeed) / this.speedIncrement;
        super.setCenterLabel("操作");
        super.setRightLabel("返回");
    }

    /**
     * Returns null when there are no friend requests. When none of the entries has items it
     * returns an empty map, and paint handles both cases. Entries are visited from last to first,
     * so for a place id shared by several entries, the role of the earliest entry is the one
     * written last.
     */
    private ArrayMap buildQuestMap() {
        if (GameScreen.friendRequests != null && GameScreen.friendRequests.size() != 0) {
            ArrayMap questMap = new ArrayMap(4, 4);
            SearchEntry questEntry = null;
            for (int i = GameScreen.friendRequests.size() - 1; i >= 0; --i) {
                questEntry = (SearchEntry) GameScreen.friendRequests.getValue(i);
                if (questEntry.getItems() != null) {
                    for (int j = 0; j < questEntry.getItems().length; ++j) {
                        if (questEntry.getRole() == 2) {
                            // Role 2 is stored as "q_1", which paint draws with mainQuestIcon.
                            // Every other role is stored as "q_2" and drawn with sideQuestIcon.
                            questMap.put(String.valueOf(questEntry.getItems()[j].getCellSize()), "q_1");
                            continue;
                        }
                        questMap.put(String.valueOf(questEntry.getItems()[j].getCellSize()), "q_2");
                    }
                }
            }
            return questMap;
        }
        return null;
    }

    /**
     * 构建地点选项映射
     * <p>遍历好友请求列表，找出与指定地点ID匹配的任务条目
     */
    private ArrayMap buildPlaceOptions(int placeId) {
        if (GameScreen.friendRequests == null || GameScreen.friendRequests.size() == 0) {
            return null;
        }

        // Keys are the visible menu labels and values are the entries, so two entries that produce
        // the same label share one key.
        ArrayMap placeOptions = new ArrayMap(4, 4);
        SearchEntry questEntry = null;

        // Walks the list from last to first, matching the order used in buildQuestMap.
        for (int i = GameScreen.friendRequests.size() - 1; i >= 0; i--) {
            questEntry = (SearchEntry) GameScreen.friendRequests.getValue(i);

            if (questEntry.getItems() == null) {
                continue;
            }

            // 遍历任务条目的items，查找匹配的地点
            for (int j = 0; j < questEntry.getItems().length; j++) {
                // A match compares the item id with the 1-based place id, the same number
                // buildQuestMap stores as a string key.
                if (questEntry.getItems()[j].getCellSize() == placeId) {
                    // 构建显示文本
                    StringBuffer displayText = new StringBuffer();
                    // Example: a role 1 entry titled T whose matching item is named N yields
                    // "<任>主:T [N]". Roles other than 1 and 2 get no prefix.
                    displayText.append("<任>");

                    // 根据角色类型添加前缀
                    if (questEntry.getRole() == 1) {
                        displayText.append("主:");
                    } else if (questEntry.getRole() == 2) {
                        displayText.append("镖:");
                    }

                    // 添加标题和地点名称
                    displayText.append(questEntry.getTitle());
                    displayText.append(" [");
                    displayText.append(questEntry.getItems()[j].getCaption());
                    displayText.append("]");

                    // The entry is stored under its own label so onItemSelected can map the chosen
                    // text back to it.
                    placeOptions.put(displayText.toString(), questEntry);
                }
            }
        }

        // 如果没有找到匹配项，返回null
        return placeOptions.size() == 0 ? null : placeOptions;
    }

    /**
     * 绘制地图屏幕
     * <p>渲染地图背景、地点、任务图标、玩家角色和UI元素
     */
    public void paintContent(Graphics graphics) {
        // 清空背景为黑色
        graphics.setColor(0x000000);
        // Clears the whole screen, because the map may not cover it near the edges.
        graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());

        // 绘制主地图层（带视口裁剪）
        graphics.setClip(cameraX, cameraY, mapLayer.getWidth(), mapLayer.getHeight());
        // The clip set just above keeps tiles inside the map rectangle on screen. The originX and
        // originY subtraction offsets the tile layer's own camera origin.
        mapLayer.drawMap(graphics, cameraX - originX, cameraY - originY);
        // Restores the full-screen clip so the decorations outside the map rectangle are not cut
        // off.
        graphics.setClip(0, 0, getScreenWidth(), getScreenHeight());

        // 绘制顶部边缘装饰（只绘制屏幕可见区域）
        for (int i = 16; i < mapLayer.getWidth() - 15; i++) {
            // Draws one copy per pixel column from 16 to width minus 16, skipping copies outside
            // the screen. Anchor 20 is TOP|LEFT.
            if (i + cameraX > 0 && i + cameraX < getScreenWidth() + 1
                    && 0 + cameraY > -18 && 0 + cameraY < getScreenHeight() + 18) {
                graphics.drawImage(riverImages[0], i + cameraX, 0 + cameraY, 20);
            }
        }

        // 绘制底部边缘装饰（只绘制屏幕可见区域）
        for (int i = 16; i < mapLayer.getWidth() - 15; i++) {
            if (i + cameraX > 0 && i + cameraX < getScreenWidth() + 1
                    && mapLayer.getHeight() + cameraY > -18 && mapLayer.getHeight() + cameraY < getScreenHeight() + 18) {
                // Transform 3 is a 180-degree rotation and anchor 36 is BOTTOM|LEFT, so the
                // rotated strip sits just above the map's bottom edge.
                graphics.drawRegion(riverImages[0], 0, 0,
                        riverImages[0].getWidth(), riverImages[0].getHeight(), 3,
                        i + cameraX, mapLayer.getHeight() + cameraY, 36);
            }
        }

        // 绘制左侧边缘装饰（只绘制屏幕可见区域）
        for (int i = 16; i < mapLayer.getHeight() - 15; i++) {
            if (cameraX > -18 && cameraX < getScreenWidth() + 18
                    && i + cameraY > 0 && i + cameraY < getScreenHeight() + 1) {
                // Anchor 36 (BOTTOM|LEFT) ends each copy of the vertical strip at row i along the
                // left edge.
                graphics.drawImage(riverImages[1], 0 + cameraX, i + cameraY, 36);
            }
        }

        // 绘制右侧边缘装饰（只绘制屏幕可见区域）
        for (int i = 16; i < mapLayer.getHeight() - 15; i++) {
            if (mapLayer.getWidth() + cameraX > -18 && mapLayer.getWidth() + cameraX < getScreenWidth() + 18
                    && i + cameraY > 0 && i + cameraY < getScreenHeight() + 1) {
                // The strip rotated 180 degrees with anchor 40 (BOTTOM|RIGHT) mirrors the left
                // edge against the map's right border.
                graphics.drawRegion(riverImages[1], 0, 0,
                        riverImages[1].getWidth(), riverImages[1].getHeight(), 3,
                        mapLayer.getWidth() + cameraX, i + cameraY, 40);
            }
        }

        // 绘制四个角的地图边框（只绘制屏幕可见区域）
        if (0 + cameraX > -38 && 0 + cameraY > -32) {
            // Top-left corner, unflipped. The -38 and -32 thresholds are the margins this code
            // uses to decide whether a corner can still show.
            graphics.drawImage(borderImage, 0 + cameraX, 0 + cameraY, 20);
        }

        if (mapLayer.getWidth() + cameraX < getScreenWidth() + 38 && 0 + cameraY > -32) {
            // Transform 2 mirrors horizontally and anchor 24 is TOP|RIGHT, giving the top-right
            // corner.
            graphics.drawRegion(borderImage, 0, 0,
                    borderImage.getWidth(), borderImage.getHeight(), 2,
                    mapLayer.getWidth() + cameraX, 0 + cameraY, 24);
        }

        if (0 + cameraX > -38 && mapLayer.getHeight() + cameraY < getScreenHeight() + 32) {
            // Transform 1 is a mirror plus 180-degree rotation, which flips vertically. Anchor 36
            // pins it to the bottom-left corner.
            graphics.drawRegion(borderImage, 0, 0,
                    borderImage.getWidth(), borderImage.getHeight(), 1,
                    0 + cameraX, mapLayer.getHeight() + cameraY, 36);
        }

        if (mapLayer.getWidth() + cameraX < getScreenWidth() + 38
                && mapLayer.getHeight() + cameraY < getScreenHeight() + 32) {
            // A 180-degree rotation anchored BOTTOM|RIGHT gives the bottom-right corner.
            graphics.drawRegion(borderImage, 0, 0,
                    borderImage.getWidth(), borderImage.getHeight(), 3,
                    mapLayer.getWidth() + cameraX, mapLayer.getHeight() + cameraY, 40);
        }

        // 绘制所有地点图标和标签
        for (int i = 0; i < placePositions.length; i++) {
            // 绘制地点图标（只绘制屏幕可见区域内的图标）
            if (cameraX + placePositions[i][0] - 8 > -16
                    && cameraX + placePositions[i][0] - 8 < getScreenWidth() + 16
                    && cameraY + placePositions[i][1] - 8 > -16
                    && cameraY + placePositions[i][1] - 8 < getScreenHeight() + 16) {

                // 特殊地点绘制大图标；空坐标不绘制；VIP或等级够绘制正常图标，否则绘制锁定图标
                if (i == 2 || i == 19 || i == 45 || i == 56 || i == 65) {
                    // 特殊地点（洛阳、许昌、成都、建业、长安）
                    graphics.drawRegion(placeIcons, 32, 4, 40, 28, 0,
                            cameraX + placePositions[i][0], cameraY + placePositions[i][1], 3);
                } else if (placePositions[i][0] != 0 && placePositions[i][1] != 0) {
                    // Indexes 2, 19, 45, 56 and 65 always get the large icon, with no level check.
                    // Other places are locked only for non-VIP players below the level. Example:
                    // index 22 needs level 45, so a non-VIP player at level 30 sees the locked
                    // icon from region x 16. Anchor 3 centres the icon on the place.
                    if (!WorldScene.getPlayer().isVip() && playerLevel < placeLevels[i]) {
                        // 等级不够，绘制锁定图标
                        graphics.drawRegion(placeIcons, 16, 0, 16, 16, 0,
                                cameraX + placePositions[i][0], cameraY + placePositions[i][1], 3);
                    } else {
                        // 正常绘制图标
                        graphics.drawRegion(placeIcons, 0, 0, 16, 16, 0,
                                cameraX + placePositions[i][0], cameraY + placePositions[i][1], 3);
                    }
                }
            }

            // 绘制地点标签（只绘制屏幕可见区域内的标签）
            if (cameraX + placeLabelPositions[i][0] > -TextHelper.chineseCharWidth * 2
                    && cameraX + placeLabelPositions[i][0] < getScreenWidth() + TextHelper.chineseCharWidth * 2
                    && cameraY + placeLabelPositions[i][1] > -TextHelper.fontHeight
                    && cameraY + placeLabelPositions[i][1] < getScreenHeight()) {

                // 当前地点或最近地点绘制描边效果
                if (i == currentPlace - 1 || i == nearbyPlace - 1) {
                    // 绘制黑色描边（4个方向）
                    drawPlaceLabel(graphics, placeGlyphs[i],
                            cameraX + placeLabelPositions[i][0] - 1, cameraY + placeLabelPositions[i][1], 0x000000);
                    // With the call above and the two below, this draws black copies shifted one
                    // pixel left, right, up and down to form an outline, and the yellow pass drawn
                    // last sits on top. Example: a label at screen (100, 50) gets black copies at
                    // (99, 50), (101, 50), (100, 49) and (100, 51).
                    drawPlaceLabel(graphics, placeGlyphs[i],
                            cameraX + placeLabelPositions[i][0] + 1, cameraY + placeLabelPositions[i][1], 0x000000);
                    drawPlaceLabel(graphics, placeGlyphs[i],
                            cameraX + placeLabelPositions[i][0], cameraY + placeLabelPositions[i][1] - 1, 0x000000);
                    drawPlaceLabel(graphics, placeGlyphs[i],
                            cameraX + placeLabelPositions[i][0], cameraY + placeLabelPositions[i][1] + 1, 0x000000);
                    // 绘制黄色文字
                    drawPlaceLabel(graphics, placeGlyphs[i],
                            cameraX + placeLabelPositions[i][0], cameraY + placeLabelPositions[i][1], 0xffff00);
                } else {
                    // 普通地点只绘制浅色文字
                    drawPlaceLabel(graphics, placeGlyphs[i],
                            cameraX + placeLabelPositions[i][0], cameraY + placeLabelPositions[i][1], 0xffe6be);
                }
            }
        }

        // 绘制任务图标（按 q_1 / q_2 区分图标）
        if (questPlaces != null) {
            for (int i = 0; i < questPlaces.size(); i++) {
                // Keys are place ids stored as strings by buildQuestMap. An id of 0 or one above
                // the table length would index outside placePositions.
                int placeId = MathUtil.parseInt((String) questPlaces.getKey(i));
                // "q_1" (role 2 entries) uses mainQuestIcon; every other value uses sideQuestIcon.
                if (((String) questPlaces.getValue(i)).equals("q_1")) {
                    // 镖类任务图标
                    mainQuestIcon.drawFrames(graphics, placePositions[placeId - 1][0] + cameraX,
                            placePositions[placeId - 1][1] + cameraY);
                    // Each quest sprite is drawn and then reset, and the same pattern is used for
                    // the focus ring, the player, and the cursor.
                    mainQuestIcon.advanceFrame();
                } else {
                    // 其他任务图标
                    sideQuestIcon.drawFrames(graphics, placePositions[placeId - 1][0] + cameraX,
                            placePositions[placeId - 1][1] + cameraY);
                    sideQuestIcon.advanceFrame();
                }
            }
        }

        // 绘制当前地点焦点和玩家角色
        GameScreen.focusSmall.drawFrames(graphics, placePositions[currentPlace - 1][0] + cameraX,
                placePositions[currentPlace - 1][1] + cameraY, 0);
        // Draw order matters: focus ring first, then the shadow, then the player avatar, so the
        // avatar ends up on top.
        GameScreen.focusSmall.advanceFrame();
        // Anchor 3 centres the shadow on the current place.
        graphics.drawImage(ResourceLoader.loadImage("r/shadow.hf"),
                placePositions[currentPlace - 1][0] + cameraX,
                placePositions[currentPlace - 1][1] + cameraY, 3);
        WorldScene.getPlayer().drawFrames(graphics, placePositions[currentPlace - 1][0] + cameraX,
                placePositions[currentPlace - 1][1] + cameraY, 0);
        WorldScene.getPlayer().advanceFrame();

        // 绘制右上角标识
        graphics.drawImage(ResourceLoader.loadImage("w/n.hf"), getScreenWidth() - 5, 10, 24);

        // 绘制十字线
        graphics.setColor(0x000000);
        // The eight lines draw four arms, each two pixels thick, around the screen centre.
        // Example: on a 240 by 320 screen the left arm runs from x 100 to 114 on rows 159 and 160,
        // leaving a gap where the cursor sprite sits.
        graphics.drawLine(getScreenWidth() / 2 - 20, getScreenHeight() / 2 - 1,
                getScreenWidth() / 2 - 6, getScreenHeight() / 2 - 1);
        graphics.drawLine(getScreenWidth() / 2 - 20, getScreenHeight() / 2,
                getScreenWidth() / 2 - 6, getScreenHeight() / 2);
        graphics.drawLine(getScreenWidth() / 2 + 5, getScreenHeight() / 2 - 1,
                getScreenWidth() / 2 + 19, getScreenHeight() / 2 - 1);
        graphics.drawLine(getScreenWidth() / 2 + 5, getScreenHeight() / 2,
                getScreenWidth() / 2 + 19, getScreenHeight() / 2);
        graphics.drawLine(getScreenWidth() / 2 - 1, getScreenHeight() / 2 - 20,
                getScreenWidth() / 2 - 1, getScreenHeight() / 2 - 6);
        graphics.drawLine(getScreenWidth() / 2, getScreenHeight() / 2 - 20,
                getScreenWidth() / 2, getScreenHeight() / 2 - 6);
        graphics.drawLine(getScreenWidth() / 2 - 1, getScreenHeight() / 2 + 5,
                getScreenWidth() / 2 - 1, getScreenHeight() / 2 + 19);
        graphics.drawLine(getScreenWidth() / 2, getScreenHeight() / 2 + 5,
                getScreenWidth() / 2, getScreenHeight() / 2 + 19);

        // 绘制中心光标（根据是否有附近地点显示不同光标）
        if (nearbyPlace == 0) {
            // 无附近地点，显示普通光标
            cursorFrames[0].drawFrames(graphics, getScreenWidth() / 2, getScreenHeight() / 2);
            // cursorFrames[0] is shown when nothing is within 15 px of the crosshair.
            cursorFrames[0].advanceFrame();
        } else {
            // 有附近地点，显示高亮光标
            cursorFrames[1].drawFrames(graphics, getScreenWidth() / 2, getScreenHeight() / 2);
            // A different cursor tells the player that the select key will open the popup for
            // nearbyPlace.
            cursorFrames[1].advanceFrame();
        }

        // 绘制状态文本和弹出菜单
        if (!isMoving) {
            // The soft-key bar is hidden while the map is being panned.
            drawStatusText(graphics);
        }
        // Drawn last so the popup and its backdrop cover everything else.
        drawPopup(graphics);
    }

    /**
     * Fills a bar one pixel column at a time, starting fontHeight plus 10 above the bottom. It
     * then draws the soft-key labels over it, each with a dark shadow pass and then a light pass.
     */
    public void drawStatusText(Graphics graphics) {
        graphics.setFont(TextHelper.font);
        for (int i = 0; i < getScreenWidth(); ++i) {
            graphics.drawImage(keybImage, i, getScreenHeight() - TextHelper.fontHeight - 10, 20);
        }
        // The centre label shows only when the crosshair is on a place other than the current one.
        // It still omits cases where the popup would hold only quest options for the current
        // place.
        if (this.nearbyPlace != 0 && this.nearbyPlace != this.currentPlace) {
            graphics.setColor(0x000000);
            // Anchor 33 is BOTTOM|HCENTER. The three black copies at small offsets form a shadow
            // under the final light-coloured pass.
            graphics.drawString(super.getCenterLabel(), getScreenWidth() / 2, getScreenHeight() - 3, 33);
            graphics.drawString(super.getCenterLabel(), getScreenWidth() / 2 + 1, getScreenHeight() - 2, 33);
            graphics.drawString(super.getCenterLabel(), getScreenWidth() / 2 - 1, getScreenHeight() - 2, 33);
            graphics.setColor(0xfff9b6);
            graphics.drawString(super.getCenterLabel(), getScreenWidth() / 2, getScreenHeight() - 2, 33);
        }
        graphics.setColor(0x000000);
        // Anchor 40 (BOTTOM|RIGHT) keeps the right label 3 px from the screen edge, using the same
        // shadow-then-text scheme.
        graphics.drawString(super.getRightLabel(), getScreenWidth() - 3, getScreenHeight() - 3, 40);
        graphics.drawString(super.getRightLabel(), getScreenWidth() - 3 + 1, getScreenHeight() - 2, 40);
        graphics.drawString(super.getRightLabel(), getScreenWidth() - 3 - 1, getScreenHeight() - 2, 40);
        graphics.setColor(0xfff9b6);
        graphics.drawString(super.getRightLabel(), getScreenWidth() - 3, getScreenHeight() - 2, 40);
    }

    /**
     * Draws only when a menu exists and is visible. The backdrop is filled over the full screen
     * before the menu paints itself.
     */
    public final void drawPopup(Graphics graphics) {
        if (this.popupMenu == null) {
            return;
        }
        if (!this.popupMenu.isVisible()) {
            return;
        }
        ResourceLoader.drawTiled(graphics, 0, 0, getScreenWidth(), getScreenHeight(), "back_b");
        this.popupMenu.paint(graphics);
    }

    /**
     * While the popup is open, moveCamera is not called, so lastKeys keeps its value from before
     * the popup opened.
     */
    public void setOffset(int keys) {
        GameScreen.getMapNames();
        if (this.popupMenu != null && this.popupMenu.isVisible()) {
            return;
        }
        this.moveCamera(keys);
    }

    /**
     * 移动地图摄像机
     * <p>处理方向键输入，实现地图滚动和加速移动。按键位：2=上，4=左，0x20=右，0x40=下
     */
    private void moveCamera(int keys) {
        // The target starts at the current scroll point. It is moved, snapped, or left as is
        // below, then passed to clampScroll.
        int targetX = this.scrollX;
        int targetY = this.scrollY;

        // 水平移动处理：左/右方向键 + 连续按下的加速逻辑
        if ((keys & 4) != 0 && (this.lastKeys & 4) != 0
                || (keys & 0x20) != 0 && (this.lastKeys & 0x20) != 0) {

            // 判断是否需要增加加速次数
            if (this.accelCount == 0 && System.currentTimeMillis() - this.lastMoveTime > this.initialAccelDelay) {
                // 首次加速
                this.accelCount++;
                // Horizontal branch: the first speed-up needs the key held continuously for more
                // than initialAccelDelay since movement started, and later ones need accelDelay
                // between them. Horizontal takes priority, so while left or right continues, a
                // held up or down key does not move the map.
                this.currentSpeed += this.speedIncrement;
                // Restarts the timer so the next speed-up waits a full accelDelay.
                this.lastMoveTime = System.currentTimeMillis();
            } else if (this.accelCount > 0 && this.accelCount < this.maxAccelCount
                    && System.currentTimeMillis() - this.lastMoveTime > this.accelDelay) {
                // 继续加速
                this.accelCount++;
                this.currentSpeed += this.speedIncrement;
                this.lastMoveTime = System.currentTimeMillis();
            }

            // 应用水平移动
            if ((keys & 4) != 0) {
                // Left wins when both left and right bits are set.
                targetX -= this.currentSpeed;
            } else if ((keys & 0x20) != 0) {
                targetX += this.currentSpeed;
            }

        } else if ((keys & 2) != 0 && (this.lastKeys & 2) != 0
                || (keys & 0x40) != 0 && (this.lastKeys & 0x40) != 0) {
            // 垂直移动处理：上/下方向键 + 连续按下的加速逻辑

            // 判断是否需要增加加速次数
            if (this.accelCount == 0 && System.currentTimeMillis() - this.lastMoveTime > this.initialAccelDelay) {
                // 首次加速
                this.accelCount++;
                // Same schedule as the horizontal branch, applied to verticalSpeed only. The
                // shared accelCount means the counts do not carry over per axis.
                this.verticalSpeed += this.speedIncrement;
                this.lastMoveTime = System.currentTimeMillis();
            } else if (this.accelCount > 0 && this.accelCount < this.maxAccelCount
                    && System.currentTimeMillis() - this.lastMoveTime > this.accelDelay) {
                // 继续加速
                this.accelCount++;
                this.verticalSpeed += this.speedIncrement;
                this.lastMoveTime = System.currentTimeMillis();
            }

            // 应用垂直移动
            if ((keys & 2) != 0) {
                // Up wins when both up and down bits are set.
                targetY -= this.verticalSpeed;
            } else if ((keys & 0x40) != 0) {
                targetY += this.verticalSpeed;
            }

        } else {
            // 停止移动，吸附到最近地点
            if (this.nearbyPlace != 0) {
                // No direction continued from last tick, which covers both key release and the
                // first tick of a new press. The scroll point snaps onto the place under the
                // cursor, so releasing near a place centres it.
                targetX = this.placePositions[this.nearbyPlace - 1][0];
                targetY = this.placePositions[this.nearbyPlace - 1][1];
            }

            // Clearing isMoving here lets the block below begin a new movement on this same tick.
            this.isMoving = false;
            this.accelCount = 0;
        }

        // 开始新的移动（仅在静止状态下触发）
        if (!this.isMoving) {
            // Runs on the first tick of a press. The speed resets to initialSpeed and the map
            // moves one 10 px step at once. Example: with place 1 at (308, 42) nearby and scrollX
            // 300, the snap above gives 308 and left then gives 298.
            if ((keys & 4) != 0) {
                this.currentSpeed = this.initialSpeed;
                targetX -= this.currentSpeed;
                this.isMoving = true;
                this.lastMoveTime = System.currentTimeMillis();
            } else if ((keys & 0x20) != 0) {
                this.currentSpeed = this.initialSpeed;
                targetX += this.currentSpeed;
                this.isMoving = true;
                this.lastMoveTime = System.currentTimeMillis();
            }

            // Checked independently of the horizontal start, so a diagonal first press moves both
            // axes by 10.
            if ((keys & 2) != 0) {
                this.verticalSpeed = this.initialSpeed;
                targetY -= this.verticalSpeed;
                this.isMoving = true;
                this.lastMoveTime = System.currentTimeMillis();
            } else if ((keys & 0x40) != 0) {
                this.verticalSpeed = this.initialSpeed;
                targetY += this.verticalSpeed;
                this.isMoving = true;
                this.lastMoveTime = System.currentTimeMillis();
            }
        }

        // 应用边界限制并更新相机
        this.clampScroll(targetX, targetY);
        // Stored after the move so the next tick can tell a continued hold from a new press.
        this.lastKeys = keys;
    }

    /**
     * Clamps the point into the map, recomputes nearbyPlace from the clamped point, then derives
     * the camera offset that puts the scroll point at the screen centre.
     */
    private void clampScroll(int x, int y) {
        int cameraCenterX = 0;
        int cameraCenterY = 0;

        // 水平滚动边界检查（左侧边界、中间、右侧边界）
        if (x <= 0) {
            this.scrollX = 0;
        } else if (x >= this.mapWidth) {
            this.scrollX = this.mapWidth;
        } else {
            this.scrollX = x;
        }

        // 垂直滚动边界检查（上边界、中间、下边界）
        if (y <= 0) {
            this.scrollY = 0;
        } else if (y >= this.mapHeight) {
            this.scrollY = this.mapHeight;
        } else {
            this.scrollY = y;
        }

        // Uses the clamped values, so the place under the cursor is always found inside the map.
        this.updateNearbyPlace(this.scrollX, this.scrollY);

        // 计算相机X偏移（水平边界处理）
        if (this.scrollX <= this.edgeMargin) {
            // Near an edge the camera holds as if scroll were at the margin. Example: on a 240 px
            // wide screen, scrollX 5 gives cameraX 120 - 10 = 110, the same as scrollX 10.
            cameraCenterX = getScreenWidth() / 2 - this.edgeMargin;
        } else if (this.scrollX >= this.mapWidth - this.edgeMargin) {
            // Example: on a 240 px wide screen, any scrollX of 742 or more gives 120 - 752 + 10 =
            // -622.
            cameraCenterX = getScreenWidth() / 2 - this.mapWidth + this.edgeMargin;
        } else {
            // Normal case. Example: scrollX 300 on a 240 px wide screen gives cameraX -180, so map
            // x 300 lands on screen x 120.
            cameraCenterX = getScreenWidth() / 2 - this.scrollX;
        }

        // 计算相机Y偏移（垂直边界处理）
        if (this.scrollY <= this.edgeMargin) {
            cameraCenterY = getScreenHeight() / 2 - this.edgeMargin;
        } else if (this.scrollY >= this.mapHeight - this.edgeMargin) {
            cameraCenterY = getScreenHeight() / 2 - this.mapHeight + this.edgeMargin;
        } else {
            // Same scheme as X using half the screen height.
            cameraCenterY = getScreenHeight() / 2 - this.scrollY;
        }

        // Assigned together at the end, after both axes have been computed.
        this.cameraX = cameraCenterX;
        this.cameraY = cameraCenterY;
    }

    /**
     * Compares squared distance with 225, meaning strictly within 15 px. The first place in table
     * order that qualifies wins, even if a later one is closer. Example: point (300, 45) against
     * place 1 at (308, 42) gives 64 + 9 = 73, so nearbyPlace becomes 1.
     */
    private void updateNearbyPlace(int x, int y) {
        for (int i = 0; i < this.placePositions.length; ++i) {
            if ((x - this.placePositions[i][0]) * (x - this.placePositions[i][0])
                    + (y - this.placePositions[i][1]) * (y - this.placePositions[i][1]) < 225) {
                this.nearbyPlace = i + 1;
                return;
            }
        }
        // 0 means no place is under the cursor, which turns off the select popup and the centre
        // label.
        this.nearbyPlace = 0;
    }

    /**
     * While the popup is open, it receives every key. Otherwise the back key returns to the parent
     * screen, and key state 8 with a place under the cursor opens the popup.
     */
    public void handlePointer(int keyCode, int keyState) {
        if (this.popupMenu != null && this.popupMenu.isVisible()) {
            this.popupMenu.handleKey(keyCode, keyState);
            return;
        }
        if (keyCode == Window.getSoftKeyRight()) {
            Window.manager.pushPanel(this.parent);
        } else if (keyState == 8 && this.nearbyPlace != 0) {
            // Collects the menu labels in display order. The popup opens only if at least one is
            // added.
            Vector menuItemList = new Vector<String>(2, 2);

            // 仅在不是当前地点时显示"前往此地"选项
            if (this.nearbyPlace != this.currentPlace) {
                // This literal must match the one compared in onItemSelected exactly, or selecting
                // it is treated as a quest option.
                menuItemList.addElement("\u524d\u5f80\u6b64\u5730");
            }

            // 仅在有任务数据且有对应任务时显示任务选项
            if (GameScreen.friendRequests != null && this.questPlaces != null
                    && this.questPlaces.get(String.valueOf(this.nearbyPlace)) != null) {
                // Rebuilt here so onItemSelected resolves labels against the options currently
                // shown.
                this.menuItems = this.buildPlaceOptions(this.nearbyPlace);

                // 仅在成功构建地点选项时添加到菜单
                if (this.menuItems != null) {
                    StringBuffer itemBuffer = null;
                    // Walks from last to first, so labels are listed in the reverse of the map's
                    // order.
                    for (int i = this.menuItems.size() - 1; i >= 0; i--) {
                        itemBuffer = new StringBuffer();
                        itemBuffer.append((String) this.menuItems.getKey(i));
                        menuItemList.addElement(itemBuffer.toString());
                    }
                }
            }

            // 仅在有菜单项时显示弹出菜单
            if (menuItemList.size() == 0) {
                // Nothing to offer, so no popup is created and the key press has no effect.
                return;
            }
            // A new menu is created each time, replacing any earlier one.
            this.popupMenu = new Menu((SelectListener) this);
            this.popupMenu.addItems(TextHelper.toStringArray(menuItemList));
            this.popupMenu.layoutCentered();
            this.popupMenu.show();
        }
    }

    /**
     * Builds the quest detail text. Each section is a coloured tag followed by a value, and
     * sections after the title are separated by TextHelper.lineBreak. A section is added only when
     * its field is non-null and non-empty.
     */
    private String buildQuestTooltip(SearchEntry entry) {
        StringBuffer tooltipText = new StringBuffer();
        tooltipText.append(" [c=ccb204]名称:[/c]");
        tooltipText.append(entry.getTitle());

        // 仅当note不为空时添加提示信息
        if (entry.getNote() != null && !entry.getNote().equals("")) {
            tooltipText.append(TextHelper.lineBreak);
            tooltipText.append(" [c=ccb204]提示:[/c]");
            tooltipText.append(entry.getNote());
        }

        // 仅当subtitle不为空时添加要求信息
        if (entry.getSubtitle() != null && !entry.getSubtitle().equals("")) {
            // The requirement section is controlled by the subtitle check; the reward section
            // below is controlled by the tag.
            tooltipText.append(TextHelper.lineBreak);
            tooltipText.append(" [c=ccb204]要求:[/c]");
            tooltipText.append(entry.getSubtitle());
        }

        // 仅当tag不为空时添加奖励信息
        if (entry.getTag() != null && !entry.getTag().equals("")) {
            tooltipText.append(TextHelper.lineBreak);
            tooltipText.append(" [c=ccb204]奖励:[/c]");
            tooltipText.append(entry.getTag());
        }
        return tooltipText.toString();
    }

    /**
     * Reads the map file in a strict order: column and row counts, image names, two layer arrays,
     * animation frames, sprite placements, a second frame block, and a final count. Lengths are
     * big-endian 16-bit values built with combineBytes. There are no bounds checks, so a truncated
     * file throws ArrayIndexOutOfBoundsException, and a length whose high byte is 0x80 or more
     * goes negative.
     */
    private TileMap loadMapLayer() {
        byte[] bytes = ResourceLoader.loadBytes("w/1.bin");
        int offset = 0;
        // 读取地图网格宽度
        byte mapCols = bytes[offset++];
        // 读取地图网格高度
        byte mapRows = bytes[offset++];

        // 计算地图在屏幕中的居中偏移量
        int mapOffsetX = 0;
        int mapOffsetY = 0;
        // Centres the map only on an axis where it is smaller than the screen. Example: with 16 px
        // tiles and 10 columns on a 240 px wide screen, the offset is (240 - 160) / 2 = 40.
        if (mapCols * TileMap.getTileSize() < getScreenWidth()) {
            mapOffsetX = (getScreenWidth() - mapCols * TileMap.getTileSize()) / 2;
        }
        if (mapRows * TileMap.getTileSize() < getScreenHeight()) {
            mapOffsetY = (getScreenHeight() - mapRows * TileMap.getTileSize()) / 2;
        }

        // 读取图片名称字符串长度
        int pathBytesLen = combineBytes(bytes[offset++], bytes[offset++]);

        // 复制图片名称原始字节数据
        byte[] pathBytes = new byte[pathBytesLen];
        // Copies the name block, whose length was given by the two bytes just read, and moves
        // offset past it.
        System.arraycopy(bytes, offset, pathBytes, 0, pathBytesLen);
        offset += pathBytesLen;

        // 解码并按逗号分割获取所有图片名称
        String allPathsStr = TextHelper.bytesToUtf8(pathBytes);
        // The names are comma-separated. Each one becomes "w/<name>.hf" below, and the same array
        // is passed to loadMap.
        String[] imageNames = TextHelper.splitString(allPathsStr, ",");

        // 加载所有瓦片图片
        Image[] tileImages = new Image[imageNames.length];
        for (int i = 0; i < tileImages.length; i++) {
            tileImages[i] = ResourceLoader.loadImage("w/" + imageNames[i] + ".hf");
        }

        // 读取第一层地图数据
        int mapDataLen = combineBytes(bytes[offset++], bytes[offset++]);
        // Each layer is a length-prefixed raw byte block handed to the TileMap unchanged.
        byte[] layerData = new byte[mapDataLen];
        System.arraycopy(bytes, offset, layerData, 0, mapDataLen);
        offset += mapDataLen;

        // 读取第二层地图数据
        mapDataLen = combineBytes(bytes[offset++], bytes[offset++]);
        byte[] layerData2 = new byte[mapDataLen];
        System.arraycopy(bytes, offset, layerData2, 0, mapDataLen);
        offset += mapDataLen;

        // 跳过段长度
        combineBytes(bytes[offset++], bytes[offset++]);

        // 读取动画瓦片组数量
        byte animTileCount = bytes[offset++];
        // One entry per animation group. The group count is a signed byte, so values of 128 or
        // more would be negative.
        short[][][] animTileInfo = new short[animTileCount][][];

        // 循环读取每个动画瓦片组的帧信息
        for (int animIdx = 0; animIdx < animTileCount; ++animIdx) {
            // 读取帧数
            byte frameCount = bytes[offset++];
            // Each frame carries a count of shorts, read as groups of three 16-bit values (six
            // bytes per group).
            animTileInfo[animIdx] = new short[frameCount][];

            for (int frameIdx = 0; frameIdx < frameCount; ++frameIdx) {
                // 读取该帧的short数量（每组3个short，共6字节）
                int coordByteCount = combineBytes(bytes[offset++], bytes[offset++]);
                animTileInfo[animIdx][frameIdx] = new short[coordByteCount];

                // Steps by 3, so the count is expected to be a multiple of three. Otherwise the
                // last group writes past the frame array.
                for (int coordIdx = 0; coordIdx < coordByteCount; coordIdx += 3) {
                    animTileInfo[animIdx][frameIdx][coordIdx] =
                            (short) combineBytes(bytes[offset], bytes[offset + 1]);
                    animTileInfo[animIdx][frameIdx][coordIdx + 1] =
                            (short) combineBytes(bytes[offset + 2], bytes[offset + 3]);
                    animTileInfo[animIdx][frameIdx][coordIdx + 2] =
                            (short) combineBytes(bytes[offset + 4], bytes[offset + 5]);
                    // Advances only after all three values are read, because the reads above index
                    // from offset without incrementing it.
                    offset += 6;
                }
            }
        }

        // 跳过段长度
        combineBytes(bytes[offset++], bytes[offset++]);

        // 读取精灵数量（无符号字节）
        int spriteCount = bytes[offset++];
        // Read as unsigned, so the count can be 0..255.
        if (spriteCount < 0) spriteCount += 256;
        int[][] spritePlacements = new int[spriteCount][3];

        // 读取每项的三个值
        for (int i = 0; i < spriteCount; ++i) {
            // The first value of each placement is a signed byte. The next two are 16-bit values.
            spritePlacements[i][0] = bytes[offset++];
            spritePlacements[i][1] = combineBytes(bytes[offset++], bytes[offset++]);
            spritePlacements[i][2] = combineBytes(bytes[offset++], bytes[offset++]);
        }

        // 跳过段长度
        combineBytes(bytes[offset++], bytes[offset++]);

        // 读取另一组分帧数据（未传给地图对象）
        byte effectCount = bytes[offset++];
        // This block uses the same layout as the animation block and must be read completely so
        // the final count is taken from the right offset.
        short[][][] effectData = new short[effectCount][][];

        for (int effectIdx = 0; effectIdx < effectCount; ++effectIdx) {
            byte effectFrameCount = bytes[offset++];
            effectData[effectIdx] = new short[effectFrameCount][];

            for (int effectFrameIdx = 0; effectFrameIdx < effectFrameCount; ++effectFrameIdx) {
                int effectCoordByteCount = combineBytes(bytes[offset++], bytes[offset++]);
                effectData[effectIdx][effectFrameIdx] = new short[effectCoordByteCount];

                for (int effectCoordIdx = 0; effectCoordIdx < effectCoordByteCount; effectCoordIdx += 3) {
                    effectData[effectIdx][effectFrameIdx][effectCoordIdx] =
                            (short) combineBytes(bytes[offset], bytes[offset + 1]);
                    effectData[effectIdx][effectFrameIdx][effectCoordIdx + 1] =
                            (short) combineBytes(bytes[offset + 2], bytes[offset + 3]);
                    effectData[effectIdx][effectFrameIdx][effectCoordIdx + 2] =
                            (short) combineBytes(bytes[offset + 4], bytes[offset + 5]);
                    offset += 6;
                }
            }
        }

        // 跳过段长度
        combineBytes(bytes[offset++], bytes[offset++]);

        // 读取未使用的数据
        int unusedDataCount = bytes[offset++];
        // The last value is read as unsigned and is not passed to the TileMap.
        if (unusedDataCount < 0) unusedDataCount += 256;

        // 创建瓦片地图对象并加载所有数据
        TileMap tileMap = new TileMap();
        // Passes the grid size, images, both layers, the centring offset, the animation frames,
        // and the sprite placements to the TileMap.
        tileMap.loadMap(mapCols, mapRows, tileImages, imageNames, layerData, layerData2);
        tileMap.setPosition(mapOffsetX, mapOffsetY);
        tileMap.setAnimFrames(animTileInfo);
        tileMap.setSpritePlacements(spritePlacements);
        return tileMap;
    }

    // 合并两个字节为整数：高字节带符号，低字节按无符号处理
    private int combineBytes(int high, int low) {
        // Java passes each byte widened with its sign, so a negative low byte is moved back into
        // 0..255.
        if (low < 0) {
            low = 256 + low;
        }
        // Only the high byte keeps its sign. Example: high 1 and low -1 give 256 + 255 = 511; high
        // -1 and low 0 give -256.
        return (high << 8) + low;
    }

    /**
     * No dialog outcome is acted on. The dialogs opened here just close with no follow-up on this
     * screen.
     */
    public void onDialogResult(int dialogId, int resultValue) {
    }

    public void onDialogEvent(int dialogId, int eventType, Object data) {
    }

    /**
     * 响应菜单项选择事件
     * <p>处理"前往此地"和任务相关的选项选择
     */
    public void onItemSelected(String itemText) {
        // 判断选中的是"前往此地"还是任务选项
        if (itemText.equals("\u524d\u5f80\u6b64\u5730")) {
            // 已在该地点，无需前往
            if (this.nearbyPlace == this.currentPlace) {
                // Keeps the player from travelling to the place they already occupy.
                return;
            }

            // 判断玩家等级和VIP状态
            if (!WorldScene.getPlayer().isVip() && this.placeLevels[this.nearbyPlace - 1] > this.playerLevel) {
                // 玩家等级不足，显示警告
                Window.manager.showDialog(new DialogWindow(
                        "\u8fdb\u5165\u8be5\u5730\u533a\u9700\u8981\u7b49\u7ea7\u8fbe\u5230"
                                + this.placeLevels[this.nearbyPlace - 1] + "\u7ea7",
                        11, (ActionListener2) this));
            } else {
                // 玩家可以前往，请求目标地点的路径信息
                Window.manager.pushPanel((Window) new DialogWindow("\u83b7\u53d6\u8def\u5f84\u4fe1\u606f", 11,
                        (ActionListener2) this));
                // Sends request 188 with the 1-based place id in decimal, for example "23", after
                // showing a progress dialog. It then shows the parent window, so this screen does
                // not wait for the reply.
                GameScreen.getNetwork().send(188, String.valueOf(this.nearbyPlace));
                Window.manager.pushPanel(this.parent);
            }
        } else {
            // 任务选项列表为空则不处理
            if (this.menuItems == null || this.menuItems.size() == 0) {
                // Quest labels can only be resolved if the popup's option map exists and is not
                // empty.
                return;
            }
            SearchEntry questEntry = null;

            // 遍历任务选项，查找选中的任务
            for (int i = 0; i < this.menuItems.size(); i++) {
                questEntry = (SearchEntry) this.menuItems.getValue(i);

                // Matches on the exact label text built by buildPlaceOptions. If two entries share
                // a label, the first one in map order is shown.
                if (itemText.equals((String) this.menuItems.getKey(i))) {
                    // 显示任务详情对话框
                    Window.manager.pushPanel((Window) new DialogWindow(
                            this.buildQuestTooltip(questEntry), 11, (ActionListener2) this));
                    return;
                }
            }
        }
    }

    /**
     * Draws each character of a label as individual pixels from its 12-row bitmap in glyphBitmaps,
     * all in one colour, moving right by 13 px per character.
     */
    private void drawPlaceLabel(Graphics g, byte[] nameData, int x, int y, int color) {
        // Empty glyph lists mark unused place slots, so nothing is drawn for them.
        if (nameData.length == 0) {
            return;
        }
        g.setColor(color);
        for (int k = 0; k < nameData.length; ++k) {
            // 每个字形12行，每行两字节，分别对应左右各8个像素
            byte[] glyph = this.glyphBitmaps[nameData[k]];
            for (int row = 0; row < 12; ++row) {
                for (int col = 0; col < 8; ++col) {
                    // The shift binds before &, so column 0 tests bit 0x80 and column 7 tests bit
                    // 0x01. For example, a byte 0xC0 lights columns 0 and 1.
                    if ((glyph[2 * row] & 1 << 7 - col) != 0) {
                        // A line with equal endpoints plots a single pixel.
                        g.drawLine(x + col, y + row, x + col, y + row);
                    }
                }
                for (int col = 0; col < 8; ++col) {
                    if ((glyph[2 * row + 1] & 1 << 7 - col) != 0) {
                        // The second byte of each row covers pixel columns 8 to 15 of the cell.
                        g.drawLine(x + 8 + col, y + row, x + 8 + col, y + row);
                    }
                }
            }
            // The 13 px advance is narrower than the 16 px cell, so any pixels a glyph sets in
            // columns 13 to 15 overlap the next character.
            x += 13;
        }
    }
}
