package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.core.ActorSprite;
import app.game.GameScreen;
import game.sprite.Actor2;
import game.sprite.RoleSprite;
import main.Phone;

/** 演武教头's choice 讨教阵法 starts a battle against the formation the server gives. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryBattleTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    /** Walks up to the top row, then right until the NPC with this id is the target. */
    static void walkToTopRightNpc(int id) {
        for (int i = 0; i < 60 && WorldScene.getPlayer().getY() > 48; i++) {
            Phone.press(Phone.UP);
        }
        for (int i = 0; i < 60 && !isTarget(id); i++) {
            Phone.press(Phone.RIGHT);
        }
        assertTrue("the NPC " + id + " is the target", isTarget(id));
    }

    static boolean isTarget(int id) {
        ActorSprite target = (ActorSprite) Phone.field(Phone.top(), "targetObject");
        return target != null && target.getId() == id;
    }

    @Test
    public void a_theDrillMastersChoiceOpensABattleAgainstHisFormation() {
        walkToTopRightNpc(2005);
        Phone.press(Phone.FIRE);
        Phone.waitFor("his lines", () -> Phone.top() instanceof StoryOptionPanel);
        while (Phone.top() instanceof StoryOptionPanel) {
            Phone.press(Phone.FIRE);
        }
        Phone.waitFor("the command menu", () -> Phone.top() instanceof BattleScene && BattleTest.state() == 1);
        Vector enemies = (Vector) Phone.field(Phone.top(), "enemyUnits");
        assertEquals(2, enemies.size());
        assertEquals("武馆弟子", ((Actor2) enemies.elementAt(1)).getLabel());
        // begun where the map scrolls: fighters are painted with the camera, their bars and effects without
        assertEquals(0, app.core.Sprite.getCameraX());
    }

    @Test
    public void b_beatingTheFormationEndsHisLesson() {
        BattleTest.attackUntilTheEnd();
        assertTrue(BattleTest.messages(), BattleTest.messages().contains("guest1_0[/c]战胜!"));
        Phone.waitFor("the result menu", () -> (Boolean) Phone.field(Phone.top(), "menuReady"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the battle's end", () -> !(Phone.top() instanceof BattleScene)); // the world, or the NPC beside the hero if FIRE reached it
        RoleSprite master = (RoleSprite) GameScreen.pendingMessages.get("2005");
        Phone.waitFor("his new lines", () -> master.getAltNames()[0][1].startsWith("好身手"));
    }
}
