/*
 * Opens the keeper's shop with option 2 once before the test. The test buys the selected one of
 * its two goods at the count form's default and checks the confirmation text and the drop in
 * silver.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import app.util.ArrayMap;
import main.Phone;

/** The keeper (掌柜) on the first map: its goods, and buying one. */
public class ShopTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
        GoldExchangeTest.keeper(2);
    }

    @Test
    public void buyingADrugPaysForIt() {
        // The shop counts as ready only when its first list holds both goods.
        Phone.waitFor("the goods", () -> Phone.top() instanceof ShopPanel && ((ArrayMap[]) Phone.field(Phone.top(), "mapArray"))[0].size() == 2);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the count", () -> Phone.top() instanceof InputForm);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> "购买成功，花费20两".equals(Phone.awaitDialogText()));
        // Silver is polled because it may update after the dialog; 4980 is the balance after the
        // 20 that the dialog reports.
        Phone.waitFor("the silver", () -> WorldScene.getPlayer().getSilver() == 4980L);
    }
}
