package game.ui;

import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import game.sprite.RoleSprite;
import main.Phone;

/** 村长's way to the bandits, a place on the hero's own map: the hero walks there without asking the server for a route. */
public class SameMapRouteTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    @Test
    public void aPlaceOnThisMapIsWalkedToWithoutARouteRequest() {
        TreasureTest.walk(Phone.DOWN, "村长", () -> Phone.field(Phone.top(), "targetObject") instanceof RoleSprite);
        Phone.press(Phone.FIRE);
        Phone.waitFor("村长's words", () -> Phone.top() instanceof StoryOptionPanel);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE); // 1.领取见面礼: the quest against the bandits
        Phone.waitFor("村长's next words", () -> Phone.top() instanceof StoryOptionPanel && StoryNpcTest.lines()[0][1].startsWith("见面礼已寄到你的邮箱"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene);
        Phone.press(Phone.FIRE);
        Phone.waitFor("村长's choice", () -> Phone.top() instanceof StoryOptionPanel && StoryNpcTest.lines()[0][1].startsWith("见面礼已寄到你的邮箱"));
        Phone.press(Phone.FIRE); // 山贼在哪里？(新手村)
        Phone.waitFor("the hero by the bandits' corner", () -> WorldScene.getPlayer().getX() == 48 && WorldScene.getPlayer().getY() == 64);
        assertNull("a route asked for (request 168) and answered", Phone.field(Phone.top(), "pathPoints"));
    }
}
