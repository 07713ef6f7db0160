/*
 * Drives the client from the system menu into the customer service chat and sends a typed line. It
 * then waits for the event keyed 60_1001 and checks that the right soft key in the world opens a
 * rating dialog whose player is 客服妹妹.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import game.sprite.Actor;
import main.Phone;

/** 系统 ▸ 客服: a word to the customer service; the rating she asks for afterwards comes from her. */
public class ServiceRatingTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    @Test
    public void theRatingIsAskedByTheCustomerService() {
        SystemMenuTest.menu('0', '3');
        Phone.waitFor("客服", () -> Phone.top() instanceof ChatScreen);
        Phone.press(Phone.FIRE);
        Phone.type("hello");
        Phone.press(Phone.LEFT_SOFT);
        // The rating request arrives after the message is sent, so the test polls the world
        // scene's event map instead of checking at once.
        Phone.waitFor("her request for a rating", () -> WorldScene.battleEvents.get("60_1001") != null);
        Phone.press(Phone.RIGHT_SOFT); // back to the world
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the rating", () -> Phone.top() instanceof ChoiceDialog);
        assertEquals(ChoiceDialog.MODE_RATE_SERVICE, Phone.field(Phone.top(), "mode"));
        assertEquals("客服妹妹", ((Actor) Phone.field(Phone.top(), "player")).getName());
    }
}
