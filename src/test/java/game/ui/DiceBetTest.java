/*
 * Summons 财神 from the world menu and plays its dice game. The tests read the round's id, have a
 * stake refused for exceeding the silver, place a stake that is added to the round's totals, and
 * list the last round's winners. Tests run by name order, and each continues on the screen the
 * previous one left.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Phone;

/** 财神 summoned from the world menu; its page opens 骰子猜大小: the round, a bet refused, a bet placed, the last round's winners. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DiceBetTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    static void bet(String amount) {
        // Two FIRE presses open the bet form from the dice screen, the next FIRE comes before the
        // amount is typed, and LEFT_SOFT submits; callers wait for the outcome.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the bet form", () -> Phone.top() instanceof InputForm);
        Phone.press(Phone.FIRE);
        Phone.type(amount);
        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void a_summonedWealthGodOpensItsPage() {
        Phone.press(Phone.LEFT_SOFT);
        Phone.press('8');
        // spawnPool grows once the summoned NPC appears; FIRE then opens its page.
        Phone.waitFor("财神 beside the hero", () -> WorldScene.spawnPool.size() > 0);
        Phone.press(Phone.FIRE);
        Phone.waitFor("its page", () -> Phone.top() instanceof EventPage);
    }

    @Test
    public void b_diceGameShowsTheRound() {
        Phone.press(Phone.FIRE);
        Phone.waitFor("the round", () -> Phone.top() instanceof DiceBetScreen && Phone.field(Phone.top(), "strInfoId") != null);
        // strInfoId holds the round's id, here "2".
        assertEquals("2", Phone.field(Phone.top(), "strInfoId"));
    }

    @Test
    public void c_betAboveTheSilverIsRefused() {
        bet("9999");
        Phone.waitFor("the refusal", () -> Phone.dialogText() != null && Phone.dialogText().startsWith("您没有足够的银两"));
        // FIRE closes the refusal and RIGHT_SOFT leaves the form, so the next test waits for the
        // dice screen with no dialog.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void d_betIsAddedToTheRound() {
        Phone.waitFor("the dice screen", () -> Phone.top() instanceof DiceBetScreen && Phone.dialogText() == null);
        bet("100");
        Phone.waitFor("the new totals", () -> Phone.top() instanceof DiceBetScreen
                && ((int[]) Phone.field(Phone.top(), "infoBets"))[1] == 100);
        // The stake of 100 goes into index 1 of infoBets, index 0 stays 0, and the silver drops to
        // 4900.
        assertEquals(0, ((int[]) Phone.field(Phone.top(), "infoBets"))[0]);
        Phone.waitFor("the silver after the stake", () -> WorldScene.getPlayer().getSilver() == 4900L);
    }

    @Test
    public void e_lastRoundListsItsWinners() {
        Phone.press(Phone.FIRE); // closes 下注成功
        Phone.press(Phone.RIGHT); // 上期结果
        Phone.waitFor("the winners", () -> Phone.field(Phone.top(), "infoWinners") != null && Phone.canvas().getDialog() == null);
        game.sprite.Actor winner = (game.sprite.Actor) ((java.util.Vector) Phone.field(Phone.top(), "infoWinners")).elementAt(0);
        assertEquals("老商人", winner.getName());
        assertEquals("1000", winner.getAttribute("882"));
        DiceBetScreen dice = (DiceBetScreen) Phone.top(); // the results drawn on the screen, below the tabs, after each rebuild
        // The results section must end inside the content: anchor y plus section height must not
        // exceed the content height.
        assertTrue("y " + dice.getAnchorY(), dice.getAnchorY() + dice.getSectionHeight() <= dice.getContentHeight());
    }
}
