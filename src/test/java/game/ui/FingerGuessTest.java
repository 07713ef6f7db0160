/*
 * Summons 财神 and opens its page once in setup, then plays 猜拳. The tests read the one open
 * challenge, accept it and win, and publish a challenge whose stake is first refused for being
 * below the minimum. Tests run by name order, each from the screen the previous one left.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.core.ActorSprite;
import main.Phone;

/** 猜拳 at 财神: the open challenges, one accepted and won, a challenge published (a stake below the least refused). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FingerGuessTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
        Phone.press(Phone.LEFT_SOFT);
        Phone.press('8');
        // Waits until the targeted object is NPC 43, so that FIRE opens its page.
        Phone.waitFor("财神 beside the hero", () -> ((ActorSprite) Phone.field(Phone.top(), "targetObject")).getId() == 43);
        Phone.press(Phone.FIRE);
    }

    static void stake(String silver) {
        // FIRE comes before typing the stake, and LEFT_SOFT submits it.
        Phone.press(Phone.FIRE);
        Phone.type(silver);
        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void a_challengesListTheOpenOne() {
        NewsTest.choose(5);
        Phone.waitFor("the challenges", () -> Phone.top() instanceof RecordListScreen && Phone.canvas().getDialog() == null);
        Vector open = (Vector) Phone.field(Phone.top(), "items5");
        assertEquals(1, open.size());
        assertEquals("老商人", ((game.sprite.Actor) open.elementAt(0)).getName());
    }

    @Test
    public void b_clothBeatsStone() {
        // The silver is read before the game so the win is checked as a difference of 950.
        long silver = WorldScene.getPlayer().getSilver();
        MarketTest.choose(0);
        Phone.waitFor("the gestures", () -> Phone.top() instanceof HistoryDialog);
        // Two RIGHT presses move to the gesture that the result text names as 布.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the result", () -> "老商人出石头，您出布，您赢了950两".equals(Phone.dialogText()));
        Phone.waitFor("the silver won", () -> WorldScene.getPlayer().getSilver() == silver + 950);
        // Closes the result dialog.
        Phone.press(Phone.FIRE);
    }

    @Test
    public void c_publishingNeedsTheLeastStake() {
        MarketTest.choose(1);
        Phone.waitFor("the gestures", () -> Phone.top() instanceof HistoryDialog);
        // In the gestures dialog, option 0 opens the stake form.
        MarketTest.choose(0);
        Phone.waitFor("the stake form", () -> Phone.top() instanceof InputForm);
        stake("500");
        // A stake of 500 is refused with the minimum of 1000; the stake of 2000 after it is
        // accepted.
        assertEquals("最少不能小于[i=3]r/y.hf[/i][n=9]1000[/n]", Phone.awaitDialogText());
        Phone.press(Phone.FIRE);
        stake("2000");
        Phone.waitFor("the challenge published", () -> "挑战已发布，等待应战".equals(Phone.dialogText()));
    }
}
