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

/** 擂台官's 上擂台 starts a server-driven fight (reply 2012) whose rounds the server plays (2013). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerBattleTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    @Test
    public void a_theArenaKeepersPageStartsTheFight() {
        StoryBattleTest.walkToTopRightNpc(1030);
        Phone.press(Phone.FIRE);
        Phone.waitFor("his page", () -> Phone.top() instanceof EventPage);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the command menu", () -> Phone.top() instanceof BattleController && BattleTest.state() == 1);
        Vector enemies = (Vector) Phone.field(Phone.top(), "enemyUnits");
        assertEquals("擂主", ((Actor2) enemies.elementAt(0)).getLabel());
        Phone.press('9'); // the preset lines to the opponent
        Phone.waitFor("预设聊天", () -> Phone.top() instanceof RecordListScreen);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the command menu", () -> Phone.top() instanceof BattleController);
    }

    @Test
    public void b_attackingUntilTheChampionFallsWins() {
        BattleTest.attackUntilTheEnd();
        assertTrue(BattleTest.messages(), BattleTest.messages().contains("guest1_0[/c]战胜!"));
        Phone.waitFor("the result menu", () -> (Boolean) Phone.field(Phone.top(), "menuReady"));
        assertEquals("战斗胜利，获得20点经验、10两银子", FightScreen.battleStartText); // 2030 with the last round: the level-1 champion fell
        Phone.press(Phone.FIRE);
        Phone.waitFor("the battle's end", () -> !(Phone.top() instanceof BattleController)); // the world, or the NPC beside the hero if FIRE reached it
    }
}
