/*
 * Buys from two of the keeper's shops and checks the role's silver and belongings. The shop helper
 * opens the keeper's option and waits for the shop panel to show its two goods; the buy helper
 * accepts the count form and returns the answer. Both tests run in name order and share the role's
 * silver: 5000 before, 4000 after the first purchase, 3200 after the second.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.game.GameScreen;
import app.model.Unit;
import app.util.ArrayMap;
import main.Phone;

/** The keeper's (掌柜) treasury (宝库) and weapon shop (武器店). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TreasuryTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    /** Opens the keeper's n-th option, a shop, and waits for its goods. */
    static void shop(int n) {
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene && Phone.canvas().getDialog() == null);
        GoldExchangeTest.keeper(n);
        // Reads the panel's private mapArray by reflection; two goods in its first group means the
        // shop's list has arrived.
        Phone.waitFor("the goods", () -> Phone.top() instanceof ShopPanel && ((ArrayMap[]) Phone.field(Phone.top(), "mapArray"))[0].size() == 2);
    }

    static String bought() {
        Phone.waitFor("the count", () -> Phone.top() instanceof InputForm);
        // Accepts the count form as it comes, so each purchase buys the default count.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> Phone.canvas().getDialog() != null && Phone.dialogText().startsWith("购买"));
        return Phone.dialogText();
    }

    @Test
    public void a_theTreasurySellsForSilverButNotForBricksNotCarried() {
        shop(9);
        // The second good is priced in gold bricks, which the role does not carry.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.awaitDialogText(), Phone.dialogText().startsWith("您携带的金砖不够"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals("购买成功，花费1000两", bought());
        // 5000 silver less the pill's 1000 leaves 4000.
        Phone.waitFor("the silver", () -> WorldScene.getPlayer().getSilver() == 4000L);
        Phone.waitFor("the pill", () -> ((Unit) GameScreen.mailCache.get("76")).getCost() == 3);
        Phone.press(Phone.FIRE);
        // Closes panels one at a time until the world is back, whatever the shop left open.
        while (!(Phone.top() instanceof WorldScene)) {
            Phone.press(Phone.RIGHT_SOFT);
        }
    }

    @Test
    public void b_theWeaponShopSellsASpear() {
        shop(10);
        Phone.press(Phone.FIRE);
        assertEquals("购买成功，花费800两", bought());
        // 4000 silver less the spear's 800 leaves 3200.
        Phone.waitFor("the silver", () -> WorldScene.getPlayer().getSilver() == 3200L);
        Phone.waitFor("the spear", () -> {
            // The spear may land at any index of the roles map, so every entry's label is checked.
            for (int i = 0; i < GameScreen.roles.size(); i++) {
                if ("铁枪".equals(((Unit) GameScreen.roles.getValue(i)).getLabel())) {
                    return true;
                }
            }
            return false;
        });
    }
}
