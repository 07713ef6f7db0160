/*
 * Drives the game's screens through the Phone harness to check two activity scenes, both joined
 * from NPC 58 on key 7. The first is scene 75, with a merit ranking split by side and a log of
 * each role's fights. The second is 华山论剑 (74), with its sessions, a session's ranking and its
 * entrant list. Tests run in name order and share one world, so each test returns to the world
 * scene for the next. In the first test the hero joins a side and wins a fight, and the ranking it
 * then opens must show both.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.model.Item;
import game.sprite.Actor;
import main.Phone;

/** 跨区征服战 (75): its merit ranking by side and a role's fights, one won at the enemy flag; 华山论剑 (74): its sessions, a session's ranking, its entrants; both are activity scenes, whose lists 活动使者 gives outside. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CrossZoneTest {

    @BeforeClass
    public static void start() throws Exception {
        // Both tests need a second player in the world, because the conquest fight is against that
        // player.
        RelationsTest.enterWorldBesideAnotherPlayer();
    }

    /**
     * Reads the named list field of the top screen by reflection and returns its first element, so
     * callers first wait for the list to fill.
     */
    static Object first(String field) {
        return ((Vector) Phone.field(Phone.top(), field)).elementAt(0);
    }

    /**
     * Has no press limit: it returns only once the world scene is on top.
     */
    static void back() {
        while (!(Phone.top() instanceof WorldScene)) {
            Phone.press(Phone.RIGHT_SOFT);
        }
    }

    @Test
    public void a_theMeritRankingListsTheHeroUnderItsSideAndItsFights() {
        Phone.server().answerAs(RelationsTest.OTHER, "106170`A6|0`A5@"); // the other player joins first: side 1
        ActivityScenesTest.joinFrom('7', 58, 18, 75);
        ChibiAttackTest.attackTheEnemyFromHisFlag();
        String fight = ChibiAttackTest.fightsSoFar();
        // The (?s) flag lets .* span the line breaks in the multi-line fight text.
        assertTrue(fight, fight.matches("(?s).*guest2_0.*vs.*guest1_2.*"));
        back();
        assertEquals("在此场景无法召唤", ActivityScenesTest.summonRefused('7')); // an activity scene: its ranking is the envoy's, outside
        ActivityScenesTest.leave();
        ActivityTest.talkTo('7', 58);
        NewsTest.choose(19);
        // The ranking counts as loaded only when no dialog is up and tab 0 has rows; tab 1 fills
        // separately after RIGHT.
        Phone.waitFor("the ranking", () -> Phone.top() instanceof ItemListScreen && Phone.canvas().getDialog() == null && ChibiTest.tab(0).size() > 0);
        Phone.press(Phone.RIGHT); // 我方: the hero's side, read from its joining
        Phone.waitFor("我方", () -> Phone.canvas().getDialog() == null && ChibiTest.tab(1).size() > 0);
        // The hero must be the first row of its own side's tab.
        assertEquals(WorldScene.getPlayer().getId(), ((Actor) ChibiTest.tab(1).elementAt(0)).getOwnerId());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE); // 详细战绩
        Phone.waitFor("the fights", () -> Phone.top() instanceof RecordListScreen && Phone.canvas().getDialog() == null);
        // The first fight record must show a win over guest1_2 with its merit points.
        assertTrue(first("items5").toString(), first("items5").toString().matches("(?s).*战胜 .*guest1_2.*战功10分.*"));
        back();
    }

    @Test
    public void b_huashanListsItsSessionItsRankingAndItsEntrants() {
        // Uses the same NPC as the conquest scene, through another option, to reach scene 74.
        ActivityScenesTest.joinFrom('7', 58, 15, 74);
        ActivityTest.showTheStanding(); // the entrants' standing
        assertEquals(WorldScene.getPlayer().getId(), ((Actor) first("items5")).getOwnerId());
        back();
        assertEquals("在此场景无法召唤", ActivityScenesTest.summonRefused('7'));
        ActivityScenesTest.leave();
        ActivityTest.talkTo('7', 58);
        NewsTest.choose(16);
        Phone.waitFor("the sessions", () -> Phone.top() instanceof RecordListScreen && Phone.canvas().getDialog() == null);
        // Only one session has been played, so the first row is the first session.
        assertEquals("第1届 华山论剑", ((Item) first("items5")).getDescription());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE); // 详细排名
        // The session list and its ranking are both RecordListScreen, so screenType 102022 tells
        // the ranking apart.
        Phone.waitFor("its ranking", () -> Phone.top() instanceof RecordListScreen && Phone.canvas().getDialog() == null && (Integer) Phone.field(Phone.top(), "screenType") == 102022);
        assertEquals(WorldScene.getPlayer().getId(), ((Actor) first("items5")).getOwnerId());
        back();
        ActivityTest.talkTo('7', 58);
        // Option 17 lists the entrants, and the hero has entered, so it is the first row.
        NewsTest.choose(17);
        Phone.waitFor("the entrants", () -> Phone.top() instanceof RecordListScreen && Phone.canvas().getDialog() == null);
        assertEquals(WorldScene.getPlayer().getId(), ((Actor) first("items5")).getOwnerId());
    }
}
