/*
 * Uses the town-portal scroll in three tests that run in name order, each starting where the
 * previous one left the role. start walks onto map 2 and waits until the server's x matches the
 * role's x on the phone, because a mark is later compared with those coordinates. scroll opens the
 * bag, selects the scroll, opens its use menu and moves n lines down. It reads the focused entry's
 * label by reflection before confirming, so tests can check the map and coordinates written into
 * the label.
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
import main.Phone;

/** The town-portal scroll, item 74: 定位 marks the spot, 出发 takes the role back to it, 回家 home to 新手村. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PortalTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
        TreasureTest.walk(Phone.LEFT, "郊外2", () -> Phone.top() instanceof WorldScene && WorldScene.map.getId() == 2);
        Phone.calm();
        Phone.waitFor("the position on the server", () -> (Integer) Phone.field(Phone.server(), "x") == WorldScene.getPlayer().getX());
    }

    /** Opens the bag on the scroll and chooses the n-th of 出发, 回家, 定位; returns the label chosen. */
    static String scroll(int n) {
        CharacterTest.menu('3');
        Phone.waitFor("the bag", () -> Phone.top() instanceof InventoryScreen);
        BagTest.select("回城卷", Phone.RIGHT);
        Phone.press(Phone.LEFT_SOFT); // 使用
        for (int i = 0; i < n; i++) {
            Phone.press(Phone.DOWN);
        }
        Object menu = Phone.field(Phone.top(), "popupMenu");
        // The chosen entry is taken while the pop-up menu is still on top, before FIRE.
        Object chosen = ((Vector) Phone.field(menu, "items")).elementAt((Integer) Phone.field(menu, "focusIndex"));
        Phone.press(Phone.FIRE);
        return (String) Phone.field(chosen, "label");
    }

    @Test
    public void a_withoutAMarkTheRoleStaysWhereHeStands() {
        int x = WorldScene.getPlayer().getX(), y = WorldScene.getPlayer().getY();
        Object map = WorldScene.map;
        // Without a mark the label carries map 0 at 0,0.
        assertEquals("出发[0 0,0]", scroll(0));
        Phone.waitFor("the refusal", () -> "回城卷尚未定位".equals(Phone.dialogText()));
        Phone.press(Phone.FIRE);
        // The refused trip still loads a new map object, so the wait is for a different map and no
        // dialog. The role must then stand on map 2 at the same x and y.
        Phone.waitFor("the map again", () -> Phone.top() instanceof WorldScene && WorldScene.map != map && Phone.canvas().getDialog() == null);
        assertEquals(2, WorldScene.map.getId());
        assertEquals(x + "," + y, WorldScene.getPlayer().getX() + "," + WorldScene.getPlayer().getY());
        // Waits until 县令 is back among the spawned sprites, then calms, so the next test starts
        // from a settled map.
        Phone.waitFor("县令 again", () -> WorldScene.spawnPool.stream().anyMatch(s -> "县令".equals(((app.core.Sprite) s).getLabel())));
        Phone.calm();
    }

    /**
     * Written by b and read by c, so c depends on b having run first, which the name order
     * ensures.
     */
    private static int markX, markY;

    @Test
    public void b_theScrollMarksTheSpotAndTakesTheRoleHome() {
        markX = WorldScene.getPlayer().getX();
        markY = WorldScene.getPlayer().getY();
        scroll(2);
        Phone.waitFor("the answer", () -> ("已定位：郊外2(" + markX + "," + markY + ")").equals(Phone.dialogText()));
        Phone.press(Phone.FIRE);
        // Returns to the world before the scroll is used a second time.
        CharacterTest.backToWorld();
        assertEquals("回家[1]", scroll(1)); // home: the residence of reply 300, map 1
        // Arrival is waited for on map 1, with the world on top and no dialog left open.
        Phone.waitFor("新手村", () -> Phone.top() instanceof WorldScene && WorldScene.map.getId() == 1 && Phone.canvas().getDialog() == null);
        assertEquals("新手村", WorldScene.map.getName());
        assertEquals("1级红宝石", ((app.model.Unit) GameScreen.roles.get("6.9500")).getLabel()); // the gems stay on entering 新手村 again
    }

    @Test
    public void c_theScrollTakesTheRoleBackToTheMarkedSpot() {
        assertEquals("出发[2 " + markX + "," + markY + "]", scroll(0)); // the mark: map 2, x, y
        Phone.waitFor("the mark", () -> Phone.top() instanceof WorldScene && Phone.canvas().getDialog() == null && WorldScene.map.getId() == 2);
        assertEquals("郊外2 " + markX + "," + markY, WorldScene.map.getName() + " " + WorldScene.getPlayer().getX() + "," + WorldScene.getPlayer().getY());
        assertEquals(1, BagTest.count("74")); // of 3: one 回家, one 出发
    }
}
