package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Phone;

/** 继续游戏: after a game with a role, the next start goes straight back into the world where he left it, with his bag. */
public class ContinueTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtTitle();
        Phone.server().answerAll("2`A6|lord1`B1!secret1`B1!`A5@7`A6|`B1!2`B1!1`B1!12_2`B1!1`A5@");
        Phone.chooseOnTitle("登录游戏");
        Phone.waitFor("the login form", () -> Phone.top() instanceof LoginScreen2);
        RegisterTest.fill("lord1", "secret1");
        Phone.waitFor("the server list", () -> Phone.top() instanceof RoleSelectScreen);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene && WorldScene.map != null);
        Phone.calm();
        TreasureTest.walk(Phone.LEFT, "郊外2", () -> Phone.top() instanceof WorldScene && WorldScene.map.getId() == 2);
        Phone.restart();
    }

    @Test
    public void continuingEntersTheWorldWithTheLastRole() {
        Phone.chooseOnTitle("继续游戏");
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene && WorldScene.map != null);
        assertEquals(3001, WorldScene.getPlayer().getId());
        assertEquals("郊外2", WorldScene.map.getName());
        Phone.waitFor("the bag", () -> BagTest.count("74") == 3); // sent with the keeper's page on 新手村 only, before
    }
}
