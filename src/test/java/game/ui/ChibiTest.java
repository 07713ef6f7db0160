/*
 * Joins 赤壁大战 (map 25) through NPC 210, then reads NPC 211's merit ranking; the two tests run in
 * name order within one session. tab returns one of the ranking screen's per-tab lists, and
 * ChibiAttackTest uses it too.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.sprite.Actor;
import game.sprite.BuildingSprite;
import main.Phone;

/** 赤壁大战 (25): joining it and its merit ranking by side. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChibiTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    static Vector tab(int n) {
        return ((Vector[]) Phone.field(Phone.top(), "itemLists"))[n];
    }

    @Test
    public void a_theChibiNpcTakesTheHeroIn() {
        ActivityScenesTest.joinFrom('1', 210, 1, 25);
        // Takes the first spawned BuildingSprite of side 1; get throws if there is none.
        Object flag = WorldScene.spawnPool.stream().filter(s -> s instanceof BuildingSprite && ((BuildingSprite) s).getSide() == 1).findFirst().get();
        assertEquals("我方军旗", ((BuildingSprite) flag).getLabel2()); // the flag of the hero's side (曹军, 1)
    }

    @Test
    public void b_theMeritRankingListsTheHeroUnderItsSideOnly() {
        ActivityTest.talkTo('1', 211);
        NewsTest.choose(0);
        // The ranking arrives after the screen appears, so the first tab must be non-empty before
        // it is read.
        Phone.waitFor("the ranking", () -> Phone.top() instanceof ItemListScreen && Phone.canvas().getDialog() == null && tab(0).size() > 0);
        assertEquals(WorldScene.getPlayer().getId(), ((Actor) tab(0).elementAt(0)).getOwnerId());
        Phone.press(Phone.RIGHT); // 曹军, the hero's side (the first to join)
        Phone.waitFor("曹军", () -> Phone.canvas().getDialog() == null && tab(1).size() > 0);
        // The third tab has no entries, so a notice is shown instead of a list.
        Phone.press(Phone.RIGHT); // 孙刘联军: no one
        assertEquals("无对应的信息", Phone.awaitDialogText());
    }
}
