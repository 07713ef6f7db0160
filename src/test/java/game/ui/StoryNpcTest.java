/*
 * Follows 村长's quest through three tests run in name order. Taking his gift opens the 剿灭山贼 quest,
 * the parcel's notice then opens the inbox, and his next option walks the hero to the bandits.
 * lines reads the option table of the story panel; its entry [0][1] is the NPC's current line.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.game.GameScreen;
import app.game.PagedMenu;
import game.sprite.RoleSprite;
import main.Phone;

/** 村长, the story NPC below the middle of map 1: his quest, and the parcel it brings (right soft key). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryNpcTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    /**
     * Reads the options field of the top screen's story object as a table of strings.
     */
    static String[][] lines() {
        return (String[][]) Phone.field(Phone.field(Phone.top(), "story"), "options");
    }

    @Test
    public void a_takingTheEldersGiftMovesTheQuestOn() {
        // The hero walks down until the target is a story NPC, which here is 村长.
        TreasureTest.walk(Phone.DOWN, "村长", () -> Phone.field(Phone.top(), "targetObject") instanceof RoleSprite);
        Phone.press(Phone.FIRE);
        Phone.waitFor("村长's words", () -> Phone.top() instanceof StoryOptionPanel);
        assertEquals("少侠初到新手村，老夫备了一份见面礼。", lines()[0][1]);
        Phone.press(Phone.FIRE); // 继续: the hero's answer and the choices
        // After continuing, the story menu holds two choices, and FIRE takes the first.
        assertEquals(2, ((PagedMenu) Phone.field(Phone.top(), "story")).getItems().size());
        Phone.press(Phone.FIRE); // 1.领取见面礼
        Phone.waitFor("村长's next words", () -> Phone.top() instanceof StoryOptionPanel && lines()[0][1].startsWith("见面礼已寄到你的邮箱"));
        // Taking the gift stores the quest under key 2 in the friend requests cache, titled 剿灭山贼.
        assertEquals("剿灭山贼", ((app.model.SearchEntry) GameScreen.friendRequests.get("2")).getTitle());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene);
    }

    @Test
    public void b_theRightSoftKeyOpensTheParcelsNotice() {
        // The parcel's notice may come after the gift, so its event key 116_2001 is polled.
        Phone.waitFor("the notice", () -> WorldScene.battleEvents.get("116_2001") != null);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the inbox", () -> Phone.top() instanceof ItemListScreen && ((Vector[]) Phone.field(Phone.top(), "itemLists"))[0] != null);
        app.model.ItemDetail mail = (app.model.ItemDetail) ((Vector[]) Phone.field(Phone.top(), "itemLists"))[0].elementAt(0);
        assertEquals("村长", mail.getSender());
        // Opening the inbox consumes the notice, leaving no pending events.
        assertTrue(WorldScene.battleEvents.size() == 0);
    }

    @Test
    public void c_theEldersWayToTheBanditsWalksTheHeroThere() {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene);
        // The hero has not moved, so FIRE speaks to 村长 again.
        Phone.press(Phone.FIRE);
        Phone.waitFor("村长's choice", () -> Phone.top() instanceof StoryOptionPanel);
        assertEquals("山贼在哪里？(新手村)", ((app.model.Slot) ((PagedMenu) Phone.field(Phone.top(), "story")).getItems().elementAt(0)).getText());
        Phone.press(Phone.FIRE);
        // The hero walks to (48, 64) without further keys; the test only waits for the position.
        Phone.waitFor("the hero by the bandits' corner", () -> WorldScene.getPlayer().getX() == 48 && WorldScene.getPlayer().getY() == 64);
    }
}
