package game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.core.ActorSprite;
import main.Phone;

/** A level-1 hero walks into the roaming bandit the stand-in puts on the map and beats it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
    }

    /** Attacks (key 1) at each command menu until the fight's end (state 102). */
    static void attackUntilTheEnd() {
        while (state() != 102) {
            Phone.waitFor("the next command", () -> state() == 1 || state() == 102);
            if (state() == 1) {
                Phone.press('1');
                Phone.press(Phone.FIRE);
            }
        }
    }

    static int state() {
        return (Integer) Phone.field(Phone.top(), "state");
    }

    /** The battle's message lines, as one text. */
    static String messages() {
        StringBuilder text = new StringBuilder();
        for (Object line : (Vector) Phone.field(Phone.top(), "messages")) {
            text.append(Phone.field(line, "text")).append('\n');
        }
        return text.toString();
    }

    /** Walks up and left to the bandit in the map's corner and waits for the command menu. */
    static void meetTheBandit() {
        Phone.canvas().keyPressed(Phone.LEFT);
        Phone.canvas().keyPressed(Phone.UP);
        Phone.waitFor("the battle", () -> Phone.top() instanceof BattleScene);
        Phone.canvas().keyReleased(Phone.UP);
        Phone.canvas().keyReleased(Phone.LEFT);
        Phone.waitFor("the command menu", () -> state() == 1);
    }

    @Test
    public void a_aLevelOneHeroCanOnlyAttack() {
        meetTheBandit();
        assertArrayEquals(new int[] {0}, (int[]) Phone.field(Phone.top(), "menuKinds"));
        // the fighters stand on the stage below the header: the hero on the right, the bandit on the left
        ActorSprite hero = (ActorSprite) ((Vector) Phone.field(Phone.top(), "playerUnits")).elementAt(0);
        ActorSprite bandit = (ActorSprite) ((Vector) Phone.field(Phone.top(), "enemyUnits")).elementAt(0);
        int top = (Integer) Phone.field(Phone.top(), "topBarHeight");
        assertTrue(hero.getX() + "," + hero.getY() + " " + bandit.getX() + "," + bandit.getY(),
                hero.getX() > bandit.getX() && bandit.getX() > 0 && hero.getY() > top && bandit.getY() > top);
    }

    @Test
    public void b_attackingUntilTheBanditFallsWins() {
        long silver = WorldScene.getPlayer().getSilver();
        while (state() != 102) {
            Phone.waitFor("the next command", () -> state() == 1 || state() == 102);
            if (state() == 1) {
                Phone.press('1');
                Phone.press(Phone.FIRE);
            }
        }
        assertTrue(messages(), messages().contains("guest1_0[/c]战胜!"));
        Phone.waitFor("the result menu", () -> (Boolean) Phone.field(Phone.top(), "menuReady"));
        // the result's experience bar stands at 0 while the fighting hero's rate (升级效率) is 0
        assertEquals(100, ((game.sprite.Unit) Phone.field(Phone.top(), "mainUnit")).getExpRate());
        // the answer to the report (2030): the level-1 bandit gives 20 experience and 10 silver
        Phone.waitFor("the result", () -> "战斗胜利，获得20点经验、10两银子".equals(FightScreen.battleStartText));
        assertArrayEquals(new String[] {"20", "10", "0", "0"}, FightScreen.myStats); // experience, silver, risen, the mount's
        Phone.waitFor("the silver won", () -> WorldScene.getPlayer().getSilver() == silver + 10);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene);
        Phone.press('1');
        Phone.waitFor("the attributes", () -> Phone.top() instanceof AttributePage);
        assertEquals("升级需经验=80", CharacterTest.row(0));
    }
}
