/*
 * Raises the hero to rank 10 before meeting the bandit, so the command menu holds more than
 * attack. Three commands then run in name order within the same fight. Each test that acts waits
 * for the command menu (state 1) with no dialog shown, because the previous command's result may
 * still be on screen.
 */
package game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.sprite.Actor2;
import main.Phone;

/** 劝降, the preset lines and fleeing in a fight with the bandit, for a hero of level 10 (all commands in the menu). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleCommandsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        // Set before meetTheBandit so the battle opens with the higher rank; BattleTest shows that
        // a level-1 hero can only attack.
        WorldScene.getPlayer().setRank(10);
        BattleTest.meetTheBandit();
    }

    @Test
    public void a_persuadingTheBanditWithoutEnergyFails() {
        // Key 7 is the persuade command, and it fails because the hero has no energy.
        Phone.press('7');
        Phone.waitFor("the failure", () -> Phone.dialogText().contains("精力不足，劝降失败"));
        Phone.press(Phone.FIRE);
    }

    @Test
    public void b_speakingInBattleSendsTheLine() {
        Phone.waitFor("the command menu", () -> BattleTest.state() == 1 && Phone.canvas().getDialog() == null);
        Phone.press('*');
        Phone.waitFor("the text box", () -> Phone.top() instanceof InputForm);
        assertTrue(((String) Phone.field(Phone.field(Phone.top(), "messageText"), "text")).startsWith("您想说什么？"));
        Phone.press(Phone.FIRE);
        Phone.type("降了吧");
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the battle", () -> Phone.top() instanceof BattleScene);
    }

    @Test
    public void c_fleeingGainsNothing() {
        long silver = WorldScene.getPlayer().getSilver();
        Phone.waitFor("the command menu", () -> BattleTest.state() == 1 && Phone.canvas().getDialog() == null);
        Actor2 hero = (Actor2) Phone.field(Phone.top(), "mainUnit");
        // Tries to flee for up to 80 rounds and stops as soon as the state leaves 1, which happens
        // when the flight succeeds.
        for (int i = 0; i < 80 && BattleTest.state() == 1; i++) {
            hero.setWeight(60); // the bandit does not fell him while he tries (a third of the tries get away)
            RecruitTest.round('5');
        }
        // A successful flight leaves all four result stats at 0.
        Phone.waitFor("the result", () -> "逃离战斗，一无所获".equals(FightScreen.battleStartText));
        assertArrayEquals(new String[] {"0", "0", "0", "0"}, FightScreen.myStats);
        Phone.waitFor("the result menu", () -> (Boolean) Phone.field(Phone.top(), "menuReady"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene);
        // The silver read before fleeing must be unchanged, and experience must still be 0.
        assertEquals(silver, WorldScene.getPlayer().getSilver());
        assertEquals(0, WorldScene.getPlayer().getExperience());
    }
}
