package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.sprite.Walker;
import main.Phone;

/** Walking on the map beside another player, naming the hero at the exit of map 1, going through exits, 系统 ▸ 重置坐标. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WalkTest {

    @BeforeClass
    public static void start() throws Exception {
        RelationsTest.enterWorldBesideAnotherPlayer();
    }

    /** The other player as the hero's map shows him: the name over him, where he stands; null if not there. */
    static String other() {
        Walker him = (Walker) WorldScene.localPlayers.get("" + RelationsTest.OTHER);
        return him == null ? null : him.getLabel() + "@" + him.getX() + "," + him.getY();
    }


    static void walkUntilADialog(int key) {
        for (int i = 0; i < 90 && Phone.canvas().getDialog() == null; i++) {
            Phone.press(key);
        }
    }

    @Test
    public void a_arrowKeysWalkAndThePollReportsThePosition() {
        int x = WorldScene.getPlayer().getX();
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertTrue(WorldScene.getPlayer().getX() < x);
        Phone.waitFor("the position on the server", () -> (Integer) Phone.field(Phone.server(), "x") == WorldScene.getPlayer().getX());
        RelationsTest.otherSends("10`A6|96`B1!128`B1!0"); // the other player's poll, on map 1
        Phone.waitFor("him on the map", () -> "guest1_2@96,128".equals(other()));
        RelationsTest.otherSends("10`A6|128`B1!144`B1!0");
        Phone.waitFor("him moved", () -> "guest1_2@128,144".equals(other()));
        RelationsTest.otherSends("100`A6|2`A5@10`A6|160`B1!160`B1!0"); // through the exit to map 2
        Phone.waitFor("him gone", () -> other() == null);
    }

    /** Walks left onto the exit of map 1, accepts the prompt for a name and sends the name. */
    static void nameAtTheExit(String name) {
        walkUntilADialog(Phone.LEFT);
        assertEquals("您还没有名字，不好混的。马上取个名字吧？", Phone.dialogText());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the name form", () -> Phone.top() instanceof InputForm);
        Phone.press(Phone.FIRE);
        Phone.type(name);
        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void b_aNamelessHeroIsAskedForANameAtTheExit() {
        WorldScene.getPlayer().setName(""); // a role that has not chosen its name yet (the stand-in names every role)
        nameAtTheExit("张");
        Phone.waitFor("the refusal", () -> "名字要2-4个字".equals(Phone.dialogText()));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        nameAtTheExit("张飞");
        Phone.waitFor("map 2", () -> Phone.top() instanceof WorldScene && WorldScene.map.getId() == 2);
        Phone.calm();
        assertEquals("张飞", WorldScene.getPlayer().getName());
        assertEquals("郊外2", WorldScene.map.getName());
    }

    @Test
    public void c_anExitForLevel10RefusesALevel1Hero() {
        walkUntilADialog(Phone.LEFT);
        assertEquals("您的等级不够10级，无法进入这个场景。(按方向键离开)", Phone.dialogText());
        Phone.press(Phone.RIGHT);
        Phone.waitFor("the dialog to close", () -> Phone.canvas().getDialog() == null);
    }

    @Test
    public void d_resetPositionPutsTheHeroOnTheSpawnPoint() {
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press('0');
        Phone.press('1');
        assertEquals(160, WorldScene.getPlayer().getX());
        assertEquals(160, WorldScene.getPlayer().getY());
    }
}
