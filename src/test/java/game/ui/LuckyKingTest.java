/*
 * Drives the 幸运王大赛 NPC through three tests that run in name order and share the contest screen in
 * a static field. a_ opens the round and stores the screen. b_ opens the bet form, where a bet
 * under the minimum is refused. c_ places a bet, and the same screen shows the chips deducted.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Phone;

/** 幸运王大赛 from its summoned NPC: the round and the chips, a bet below the least refused, a bet placed. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LuckyKingTest {
    /**
     * Set by a_ and read by c_; it is null if a_ has not run first.
     */
    static Object screen;

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
        ActivityTest.talkTo('2', 215);
    }

    /**
     * Expects the bet form on top: FIRE focuses the input, the chips are typed, and LEFT_SOFT
     * submits.
     */
    static void bet(String chips) {
        Phone.press(Phone.FIRE);
        Phone.type(chips);
        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void a_roundShowsTheChips() {
        NewsTest.choose(0);
        Phone.waitFor("the round", () -> Phone.top() instanceof LuckyKingScreen && Phone.canvas().getDialog() == null);
        screen = Phone.top();
        assertEquals(1000, Phone.field(screen, "ownedTickets"));
    }

    @Test
    public void b_betBelowTheLeastIsRefused() {
        Phone.press(Phone.FIRE);
        Phone.waitFor("the bet form", () -> Phone.top() instanceof InputForm);
        bet("100");
        assertEquals("最少不能小于[i=3]icon/cm.hf[/i][n=9]500[/n]", Phone.awaitDialogText());
        Phone.press(Phone.FIRE);
    }

    @Test
    public void c_betTakesTheChips() {
        bet("600");
        // The 1000 chips owned less the 600 bet leaves 400, which the stored screen shows once the
        // new round arrives.
        Phone.waitFor("the new round", () -> (Integer) Phone.field(screen, "ownedTickets") == 400);
        assertEquals(600, ((int[]) Phone.field(screen, "ticketCounts"))[0]);
    }
}
