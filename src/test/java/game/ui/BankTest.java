/*
 * Opens the bank through the first map's keeper and tests deposits in name order. An amount above
 * the silver carried is refused, and then 100 is deposited. deposit steps off row 0 before
 * confirming, so it works whichever of the first two rows is selected.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Phone;

/** The keeper (掌柜) on the first map: deposit silver, refused above what one carries. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BankTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
        GoldExchangeTest.keeper(0);
        Phone.waitFor("the bank", () -> Phone.top() instanceof BankScreen);
    }

    static void deposit(String silver) {
        // Row 0 is not the deposit row; one DOWN from row 0 reaches it.
        if ((Integer) Phone.field(Phone.top(), "selectedRow") == 0) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.type(silver);
        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void a_depositingMoreThanOneCarriesIsRefused() {
        deposit("99999");
        assertEquals("现金(银)不足", Phone.awaitDialogText());
        Phone.press(Phone.FIRE);
    }

    @Test
    public void b_depositingSilverPutsItInTheBank() {
        // Waits for the refusal from a_ to close before typing again.
        Phone.waitFor("no dialog", () -> Phone.canvas().getDialog() == null);
        deposit("100");
        Phone.waitFor("the answer", () -> "存款成功".equals(Phone.awaitDialogText()));
        Phone.waitFor("the balance", () -> (Long) Phone.field(Phone.top(), "bankSilver") == 100L);
        // Depositing 100 leaves 4900 of the 5000 carried before.
        assertEquals(4900L, WorldScene.getPlayer().getSilver());
    }
}
