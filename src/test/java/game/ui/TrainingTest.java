/*
 * Checks the 活动使者's training ground for a fresh role: training is refused without stamina, stamina
 * is claimed, two hours are booked, a second booking is refused while the first runs, and the list
 * of trainees is read. The tests run in name order and share the role's stamina, gold and running
 * training.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Phone;

/** 训练场 at 活动使者: refused without stamina, stamina taken, train for two hours, a second training refused while the first runs, the list of who trains. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrainingTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
        ActivityTest.talkTo('7', 58);
    }

    @Test
    public void a_trainingNeedsStamina() {
        NewsTest.choose(12);
        // A fresh role lacks the 20 stamina points that training costs.
        assertTrue(Phone.awaitDialogText().startsWith("您的体力值不够[c=ffff00]20[/c]点"));
        Phone.press(Phone.FIRE);
        NewsTest.choose(14);
        Phone.waitFor("the stamina", () -> "您领取了100点体力".equals(Phone.dialogText()));
        Phone.press(Phone.FIRE);
    }

    @Test
    public void b_trainingForTwoHoursGivesWhatTheConfirmPromised() {
        // Read before booking, so the cost can be checked as a difference.
        long bricks = WorldScene.getPlayer().getGold();
        NewsTest.choose(12);
        Phone.waitFor("the hours", () -> Phone.top() instanceof InputForm);
        Phone.press(Phone.RIGHT); // 2 hours
        Phone.press(Phone.LEFT_SOFT);
        // The confirmation promises 201 experience for two hours, the same figure the final answer
        // repeats.
        assertTrue(Phone.awaitDialogText().startsWith("训练[c=ffff00]2[/c]小时，将获得[c=ffff00]201[/c]点经验"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> "您开始训练2小时，将获得201点经验".equals(Phone.dialogText()));
        // Two hours of training take 4 gold.
        assertEquals(bricks - 4, WorldScene.getPlayer().getGold());
        assertEquals(60, WorldScene.getPlayer().getLuck());
        Phone.press(Phone.FIRE);
    }

    @Test
    public void c_aSecondTrainingWaitsForTheFirst() {
        NewsTest.choose(12);
        // Relies on test b's two-hour training still running.
        assertEquals("您的上次训练还没有结束", Phone.awaitDialogText());
        Phone.press(Phone.FIRE);
    }

    @Test
    public void d_theListShowsWhoTrains() {
        NewsTest.choose(13);
        Phone.waitFor("the list", () -> Phone.top() instanceof ItemListScreen && NewsTest.tab(0) != null);
        // The list's first tab holds a Vector of actors, the first of them guest1_0.
        assertEquals("guest1_0", ((game.sprite.Actor) ((Vector) NewsTest.tab(0)).elementAt(0)).getName());
    }
}
