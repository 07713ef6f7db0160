/*
 * Walks the player to the smith on map 1, opens his page, checks its labels and then takes the
 * first choice into ore combining.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import app.text.RichTextBlock;
import game.sprite.Npc;
import main.Phone;

/** A function NPC's menu: 铁匠, at the bottom right of map 1, lists his services and opens the one chosen. */
public class FunctionNpcTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    static String choice(int i) {
        // Reads the top screen's "choices" array and returns the text of the i-th entry's
        // RichTextBlock.
        return ((RichTextBlock) Phone.field(((Object[]) Phone.field(Phone.top(), "choices"))[i], "text")).getText();
    }

    @Test
    public void theSmithsMenuOpensOreCombining() {
        TreasureTest.walk(Phone.DOWN, "村长's row", () -> WorldScene.getPlayer().getY() >= 240);
        TreasureTest.walk(Phone.RIGHT, "铁匠", () -> Phone.field(Phone.top(), "targetObject") instanceof Npc);
        Phone.press(Phone.FIRE);
        Phone.waitFor("铁匠's page", () -> Phone.top() instanceof EventPage);
        assertEquals("铁匠", ((Npc) Phone.field(Phone.top(), "target")).getLabel());
        assertEquals("矿石合成", choice(0));
        assertEquals("宝石合成", choice(2));
        // FIRE takes the first choice, which is selected when the page opens.
        Phone.press(Phone.FIRE);
        Phone.waitFor("矿石合成", () -> Phone.top() instanceof RankDialog);
    }
}
