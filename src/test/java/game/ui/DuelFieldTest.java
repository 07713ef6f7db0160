/*
 * Joins the duel field (73), has the other player enter as a rival, and beats that rival through
 * the shared attack helper. It then checks the duel records at NPC 214 and the standing on key 0.
 * Tests run in name order, and the last two rely on the fight won in the second.
 */
package game.ui;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Phone;

/** 决斗场 (73): joining it, its rivals and an attack that starts a server fight, its duel records. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DuelFieldTest {

    @BeforeClass
    public static void start() throws Exception {
        RelationsTest.enterWorldBesideAnotherPlayer();
    }

    static String item(int i) {
        // Returns the text of row i of the top screen's items5 list.
        return ((Vector) Phone.field(Phone.top(), "items5")).elementAt(i).toString();
    }

    @Test
    public void a_theDuelNpcTakesTheHeroIn() {
        ActivityScenesTest.joinFrom('6', 213, 1, 73);
        Phone.server().answerAs(RelationsTest.OTHER, "6200`A6|0`A5@"); // a rival comes in
    }

    @Test
    public void b_attackingARivalFromTheListStartsTheFightAndWinningIt() {
        Phone.press(Phone.FIRE);
        ChibiAttackTest.beatTheFirstListed(); // guest1_2
    }

    @Test
    public void c_theDuelRecordsListTheWinnerAndTheLoser() {
        ActivityTest.talkTo('6', 214);
        NewsTest.choose(0);
        Phone.waitFor("the records", () -> Phone.top() instanceof RecordListScreen && Phone.canvas().getDialog() == null);
        // (?s) lets .* span line breaks; the winner guest2_0 must come before the loser guest1_2.
        assertTrue(item(0), item(0).matches("(?s).*胜方.*guest2_0.*败方.*guest1_2.*"));
        // Two RIGHT_SOFT presses close the records and the NPC page, so the next test starts from
        // the world.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void d_keyZeroShowsTheFightsSoFar() {
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene);
        ActivityTest.showTheStanding();
        // This pattern has no (?s), so the standing's row must match within a single line.
        assertTrue(item(0), item(0).matches(".*guest2_0.*vs.*guest1_2.*"));
    }
}
