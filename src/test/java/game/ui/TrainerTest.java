/*
 * Leads the new role to the village's 教头 and checks his options: resetting points, refusing an
 * unchanged profession, then switching to scholar. The class setup walks the hero until the NPC in
 * reach is 教头, and the tests, run in name order, each reopen his page or reuse the one the
 * previous test left open.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.sprite.Npc;
import main.Phone;

/** 教头 of the village: reset points (the client reckons the level) and change profession. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrainerTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
        // Holds the arrow key down until the hero reaches x 80 or less, the column from which
        // walking up reaches 教头.
        TreasureTest.walk(Phone.LEFT, "教头's column", () -> WorldScene.getPlayer().getX() <= 80);
        TreasureTest.walk(Phone.UP, "教头", () -> Phone.field(Phone.top(), "targetObject") instanceof Npc
                && "教头".equals(((Npc) Phone.field(Phone.top(), "targetObject")).getLabel()));
    }

    /** Opens 教头's page and chooses its n-th option. */
    static void option(int n) {
        // Waits for the previous test's panels and dialogs to close, since the options open from
        // the world.
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene && Phone.canvas().getDialog() == null);
        Phone.chooseNpcOption(n);
    }

    @Test
    public void a_resettingPointsPreviewsTheLevel() {
        option(0);
        Phone.waitFor("the reset panel", () -> Phone.top() instanceof AllocationPanel);
        Phone.press(Phone.LEFT_SOFT); // 重置为1级
        assertEquals(4, Phone.field(Phone.top(), "freePoints")); // level 1's 8 less the four 1s, before any key adds one
        // RIGHT adds one point to the first attribute: base points go from [1, 1, 1, 1] to [2, 1,
        // 1, 1], free points from 4 to 3, and the predicted level stays 1.
        Phone.press(Phone.RIGHT);
        assertEquals("[2, 1, 1, 1]", java.util.Arrays.toString((int[]) Phone.field(Phone.top(), "basePoints")));
        assertEquals(1, Phone.field(Phone.top(), "predictedLevel"));
        assertEquals(3, Phone.field(Phone.top(), "freePoints"));
        // Two right soft presses close the panel and the page, back to the world.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void b_theSameProfessionIsRefused() {
        option(1);
        Phone.waitFor("the form", () -> Phone.top() instanceof InputForm);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the refusal", () -> "您没有选择新的性别或职业".equals(Phone.dialogText()));
        // Closing the refusal leaves 教头's page open, where test c picks the same option again.
        Phone.press(Phone.FIRE);
    }

    @Test
    public void c_theRoleBecomesAScholar() {
        Phone.waitFor("no dialog", () -> Phone.canvas().getDialog() == null);
        Phone.waitFor("教头's page", () -> Phone.top() instanceof EventPage);
        Phone.press(Phone.FIRE); // 转职 again
        Phone.waitFor("the form", () -> Phone.top() instanceof InputForm);
        Phone.press(Phone.DOWN); // 职业
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN); // 文人
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> "转职成功".equals(Phone.dialogText()));
        Phone.waitFor("the new profession", () -> WorldScene.getPlayer().getStep() == 2);
        // Gold is asserted right after the profession change is seen.
        assertTrue(WorldScene.getPlayer().getGold() == 10L);
    }
}
