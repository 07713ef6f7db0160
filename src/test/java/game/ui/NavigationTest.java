package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.game.GameScreen;
import app.text.RichTextBlock;
import game.sprite.LevelSprite;
import main.Phone;

/** 本地寻路, 全局地图 (its level refusal and 前往此地), the task list (key 9), 快捷操作, the chat bar (#) and the people nearby (another player among them). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NavigationTest {
    static final int FIRST = RelationsTest.OTHER - 2; // guest1_0, the stand-in's first role: no id the client keeps for its own contacts


    @BeforeClass
    public static void start() throws Exception {
        RelationsTest.enterWorldBesideAnotherPlayer();
    }

    static void back() {
        for (int i = 0; i < 3 && !(Phone.top() instanceof WorldScene); i++) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene);
    }

    @Test
    public void a_localRouteWalksTheHeroToTheResident() {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press('2');
        Phone.waitFor("本地寻路", () -> Phone.top() instanceof LocalRouteScreen);
        assertTrue(((Vector) Phone.field(Phone.top(), "items")).size() > 0);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the hero at 钱庄老板", () -> WorldScene.getPlayer().getY() == 128);
        assertEquals(160, WorldScene.getPlayer().getX());
    }

    /** 本地寻路 ▸ 居民: walks the hero to the resident whose entry holds the text. */
    static void localRoute(String resident) {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press('2');
        Phone.waitFor("本地寻路", () -> Phone.top() instanceof LocalRouteScreen);
        Vector items = (Vector) Phone.field(Phone.top(), "items");
        for (int i = 0; !((RichTextBlock) items.elementAt(i)).getText().contains(resident); i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void a_localRouteWalksTheHeroFromResidentToResidentPastTheExit() { // from 掌柜, as the test before left him; the exit to 郊外2 is off every way
        localRoute("铁匠[[c=ffff00]256.240");
        Phone.waitFor("the hero at 铁匠", () -> WorldScene.getPlayer().getX() == 256 && WorldScene.getPlayer().getY() == 240);
        assertEquals("新手村", WorldScene.map.getName());
        localRoute("擂台官");
        Phone.waitFor("the hero at 擂台官", () -> WorldScene.getPlayer().getX() == 288 && WorldScene.getPlayer().getY() == 48);
        assertEquals("新手村", WorldScene.map.getName());
        localRoute("掌柜"); // and back, where the tests after start
        Phone.waitFor("the hero at 掌柜", () -> WorldScene.getPlayer().getX() == 160 && WorldScene.getPlayer().getY() == 128);
    }

    @Test
    public void a_localRouteWithNoCommonPlacesKeepsTheScreenOnOkOnTheDivider() {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press('2');
        Phone.waitFor("本地寻路", () -> Phone.top() instanceof LocalRouteScreen);
        Phone.press(Phone.RIGHT); // 常用: the map's exits, the divider, and none of the role's own places
        Vector items = (Vector) Phone.field(Phone.top(), "items");
        Phone.press(Phone.UP); // from the top round to the last row, the divider
        assertTrue(items.elementAt((Integer) Phone.field(Phone.top(), "selectedIndex")) instanceof app.text.Divider);
        Phone.press(Phone.FIRE); // nothing to walk to: the screen stays and paints
        assertTrue(Phone.top() instanceof LocalRouteScreen);
        back();
    }

    @Test
    public void b_theTaskListShowsTheTaskAndItsDetails() {
        Phone.press('9');
        Phone.waitFor("任务列表", () -> Phone.top() instanceof RecordListScreen);
        assertEquals(1, ((Vector) Phone.field(Phone.top(), "items5")).size());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the details", () -> Phone.dialogText() != null && Phone.dialogText().contains("初入江湖"));
        assertTrue(Phone.dialogText().contains("100两"));
        Phone.press(Phone.FIRE);
        back();
    }

    @Test
    public void c_theQuickOperationsGridOpensTheTaskList() {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press('1');
        Phone.waitFor("快捷操作", () -> Phone.top() instanceof MainMenuScreen);
        Phone.press('9');
        Phone.waitFor("任务列表", () -> Phone.top() instanceof RecordListScreen);
        assertEquals(1, ((Vector) Phone.field(Phone.top(), "items5")).size());
        back();
    }

    @Test
    public void d_theGlobalMapOpensOnTheHerosMap() {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press('4');
        Phone.waitFor("全局地图", () -> Phone.top() instanceof MapScreen);
        assertEquals(1, Phone.field(Phone.top(), "currentPlace"));
        back();
    }

    @Test
    public void e_hashTurnsTheCompactChatBarOn() {
        assertEquals(false, Phone.field(GameScreen.soundPlayer, "scrolling"));
        Phone.press('#');
        assertEquals(true, Phone.field(GameScreen.soundPlayer, "scrolling"));
    }

    @Test
    public void f_okAwayFromAnyoneListsThePeopleNearby() {
        for (int i = 0; i < 40 && WorldScene.getPlayer().getX() > 90; i++) {
            Phone.press(Phone.LEFT);
        }
        Phone.server().answerAs(FIRST, "10`A6|200`B1!200`B1!0`A5@"); // the other player's poll, on map 1
        Phone.waitFor("the other player", () -> WorldScene.localPlayers.size() == 2);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the people nearby", () -> Phone.top() instanceof LocalPlayerScreen);
        assertEquals("本地玩家[共2人]", Phone.field(Phone.top(), "title"));
        Vector people = (Vector) Phone.field(Phone.top(), "items");
        String me = ((RichTextBlock) people.elementAt(0)).getText(); // the hero, by his icon and name
        assertTrue(me, me.contains("[i=3]icon/") && me.contains("[/i]" + WorldScene.getPlayer().getPlainText() + "[l]"));
        String him = ((RichTextBlock) people.elementAt(1)).getText(); // his name, rank and level
        assertTrue(him, him.contains("[/i]guest1_0[l]1,1,[/l]"));
        WorldScene.getPlayer().setLevel(10); // a hero of level 10 may take a lower one as apprentice
        Phone.press(Phone.DOWN);
        RelationsTest.choose("加为好友");
        Phone.waitFor("the answer", () -> "已将guest1_0加为好友".equals(Phone.dialogText()));
        Vector offered = (Vector) Phone.field(Phone.field(Phone.top(), "popupMenu"), "items");
        assertTrue(offered.stream().anyMatch(item -> "收他为徒".equals(Phone.field(item, "label"))));
        WorldScene.getPlayer().setLevel(1);
        String his = Phone.server().answerAs(FIRST, "10`A6|200`B1!200`B1!0`A5@");
        assertTrue(his, his.contains("73`A6|") && his.contains("`B2@4`B2@" + WorldScene.getPlayer().getId() + "`B2@"));
    }

    @Test
    public void f_pagingPastTheLastPageKeepsThePageShown() {
        back();
        // he steps out and back before the hero's next poll, which shows nothing new: 13 drops him from the nearby list;
        // a third role comes and goes, and its 11 counts him again (共2人, the nearby list the hero alone: 1/7 page)
        String poll = "10`A6|200`B1!200`B1!0`A5@";
        Phone.server().answerAs(FIRST, "100`A6|5`A5@" + poll + "100`A6|1`A5@" + poll);
        Phone.server().answerAs(FIRST + 1, poll + "100`A6|5`A5@" + poll);
        Phone.waitFor("共2人, the hero alone nearby", () -> WorldScene.zoom == 2 && WorldScene.localPlayers.size() == 1);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the people nearby", () -> Phone.top() instanceof LocalPlayerScreen);
        Phone.press('7'); // page 1: the map's roles, the hero and guest1_0
        Phone.waitFor("page 1", () -> Phone.canvas().getDialog() == null && ((Vector) Phone.field(Phone.top(), "items")).size() == 2);
        Phone.press('7'); // page 2: none
        Phone.waitFor("the answer", () -> "没有更多的本地玩家".equals(Phone.dialogText()));
        Phone.press(Phone.FIRE);
        Phone.waitFor("page 1 again", () -> Phone.canvas().getDialog() == null && ((Vector) Phone.field(Phone.top(), "items")).size() == 2);
        assertEquals(1, Phone.field(Phone.top(), "page"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // guest1_0's menu
        Vector offered = (Vector) Phone.field(Phone.field(Phone.top(), "popupMenu"), "items");
        assertTrue(offered.stream().anyMatch(item -> "查看资料".equals(Phone.field(item, "label"))));
    }

    /**
     * Moves the global map's cursor toward the place, along the farther way each press, until the place is under it: a press
     * held over more frames moves it further and may pass the place, and the next press comes back.
     */
    static void toPlace(int place) {
        int[] at = ((int[][]) Phone.field(Phone.top(), "placePositions"))[place - 1];
        for (int i = 0; (Integer) Phone.field(Phone.top(), "nearbyPlace") != place; i++) {
            assertTrue("the cursor never came to place " + place, i < 100);
            int dx = at[0] - (Integer) Phone.field(Phone.top(), "scrollX");
            int dy = at[1] - (Integer) Phone.field(Phone.top(), "scrollY");
            Phone.press(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? Phone.RIGHT : Phone.LEFT) : dy > 0 ? Phone.DOWN : Phone.UP);
        }
    }

    @Test
    public void g_aPlaceAboveTheLevelIsRefusedAndOneWithinIsReached() {
        back();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press('4');
        Phone.waitFor("全局地图", () -> Phone.top() instanceof MapScreen);
        toPlace(2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE); // 前往此地
        assertEquals("进入该地区需要等级达到2级", Phone.awaitDialogText());
        Phone.press(Phone.FIRE); // a key closes it, back to the map
        Phone.waitFor("the map again", () -> Phone.top() instanceof MapScreen && Phone.canvas().getDialog() == null);
        back();
        WorldScene.getPlayer().setLevel(2); // a role of level 2
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press('4');
        Phone.waitFor("全局地图", () -> Phone.top() instanceof MapScreen);
        toPlace(2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE); // 前往此地: the route (reply 168) walks the hero through the exit
        Phone.waitFor("郊外2", () -> Phone.top() instanceof WorldScene && WorldScene.map.getId() == 2);
    }

    @Test
    public void h_aPlaceNoExitLeadsToIsReachedAndItsExitLeadsBackToTheVillage() {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press('4');
        Phone.waitFor("全局地图", () -> Phone.top() instanceof MapScreen);
        toPlace(17);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE); // 前往此地: back to 新手村, then through the exit to 郊外17 there
        Phone.waitFor("郊外17", () -> Phone.top() instanceof WorldScene && WorldScene.map.getId() == 17);
        assertEquals("郊外17", WorldScene.map.getName());
        assertEquals("[新手村]", WorldScene.spawnPool.stream().filter(s -> s instanceof LevelSprite).map(s -> ((LevelSprite) s).getTitle()).collect(Collectors.toList()).toString());
    }
}
