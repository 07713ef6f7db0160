package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.sprite.Actor2;
import main.Phone;

/** 劝降 (key 7) wins over the roaming bandit (rank 5) as a deputy, listed under key 7 after the fight. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecruitTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        WorldScene.getPlayer().setRank(5); // a role of level 5 or more has the whole command menu
    }

    static Actor2 bandit() {
        return (Actor2) ((Vector) Phone.field(Phone.top(), "enemyUnits")).elementAt(0);
    }

    /** Presses the command key and returns the messages the round showed, once the next command (or the end) is there. */
    static String round(char key) {
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < 10 && BattleTest.state() == 1; i++) {
            Phone.press(key); // again if a loaded machine's frame loop missed it
        }
        for (int i = 0; i < 10 && BattleTest.state() == 2; i++) {
            Phone.press(Phone.FIRE); // 攻击 asks for its target
        }
        Phone.waitFor("the round's end", () -> {
            seen.append(BattleTest.messages());
            return BattleTest.state() == 102 || BattleTest.state() == 1;
        });
        return seen.toString();
    }

    @Test
    public void a_persuadingWithTooLittleManaFails() {
        BattleTest.meetTheBandit();
        assertEquals(7, ((int[]) Phone.field(Phone.top(), "menuKinds")).length);
        Phone.press('7');
        assertEquals("精力不足，劝降失败，请用蓝药补精", Phone.awaitDialogText());
        Phone.press(Phone.FIRE);
    }

    @Test
    public void b_aBanditBroughtLowIsWonOver() {
        Phone.waitFor("the next command", () -> BattleTest.state() == 1 && Phone.canvas().getDialog() == null);
        Actor2 hero = (Actor2) Phone.field(Phone.top(), "mainUnit");
        hero.setLuck(100000); // 精力: each try costs 20 x the bandit's level
        bandit().setAgility(1000); // a bandit wounded below its most, that the hero's 反击 cannot fell while he persuades
        bandit().setWeight(900);
        String messages = "";
        for (int i = 0; i < 80 && !messages.contains("已成功收降副将"); i++) {
            hero.setWeight(60);
            messages = round('7');
        }
        assertTrue(messages + " state=" + BattleTest.state() + " bandit=" + bandit().getWeight() + " hero=" + hero.getWeight(), messages.contains("guest1_0[/c]已成功收降副将"));
    }

    @Test
    public void c_theNewDeputyIsListedUnderKey7() {
        bandit().setWeight(1); // the won-over bandit still stands in the fight (see BattleEngine.recruitDeputy): one blow ends it
        BattleTest.attackUntilTheEnd();
        Phone.waitFor("the result menu", () -> (Boolean) Phone.field(Phone.top(), "menuReady"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene);
        Phone.press('7');
        Phone.waitFor("the deputies", () -> Phone.top() instanceof DeputyPanel);
        Vector deputies = (Vector) Phone.field(Phone.top(), "deputyList");
        assertEquals("山贼", ((Actor2) deputies.lastElement()).getLabel());
        Phone.press(Phone.RIGHT); // the second cell shows and acts on the second deputy
        assertEquals("山贼", ((DeputyPanel) Phone.top()).getSelectedDeputy().getLabel());
        assertEquals("忠诚=60", DeputyTest.row("忠诚"));
    }
}
