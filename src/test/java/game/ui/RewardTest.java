/*
 * Claims rewards from the gift that 活动使者 hands out. start receives the gift through
 * NewsTest.choose(2), then closes its dialog and the page. a opens the bag from the world menu,
 * finds the gift by its key 9501 in mailCache and uses it, which opens the reward list. reward
 * reads that list's rows from items5. b and c work on the same list in name order: b moves down to
 * the second reward, c back up to the first.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.game.GameScreen;
import app.model.Item;
import main.Phone;

/** 奖励领取: 活动使者's gift in the bag lists its rewards; one is claimed, one needs a higher level. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RewardTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
        ActivityTest.talkTo('7', 58);
        NewsTest.choose(2);
        Phone.awaitDialogText();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
    }

    static Item reward(int i) {
        return (Item) ((Vector) Phone.field(Phone.top(), "items5")).elementAt(i);
    }

    @Test
    public void a_usingTheGiftListsItsRewards() {
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press('1');
        Phone.press('3');
        Phone.waitFor("the bag", () -> Phone.top() instanceof InventoryScreen);
        // The gift's key must be in mailCache before the cursor can be steered to its index.
        Phone.waitFor("the gift in the bag", () -> GameScreen.mailCache.indexOfKey("9501") >= 0);
        // Presses RIGHT at most 20 times, comparing the bag cursor with the gift's index in
        // mailCache after each press.
        for (int i = 0; i < 20 && (Integer) Phone.field(Phone.top(), "cursor") != GameScreen.mailCache.indexOfKey("9501"); i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the rewards", () -> Phone.top() instanceof RecordListScreen && Phone.canvas().getDialog() == null);
        // Before any claim, getTotal reads 1 for the first reward and 0 for the second.
        assertEquals(1, reward(0).getTotal());
        assertEquals(0, reward(1).getTotal());
    }

    @Test
    public void b_aRewardAboveTheLevelIsRefused() {
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("未达到领取此奖励的要求", Phone.awaitDialogText());
        Phone.press(Phone.FIRE);
    }

    @Test
    public void c_claimingMarksTheRewardTaken() {
        long silver = WorldScene.getPlayer().getSilver();
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the answer", () -> "领取成功，获得银两100".equals(Phone.dialogText()));
        // The balance is waited for until it is exactly 100 above the value read before the claim.
        Phone.waitFor("the silver claimed", () -> WorldScene.getPlayer().getSilver() == silver + 100);
        // After the claim the first reward's total goes from 1 to 2.
        assertEquals(2, reward(0).getTotal());
    }
}
