package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import main.Phone;

/** The keeper's 当铺寄售: consignment is for accounts that recharged 10000 or more. */
public class PawnshopTest {

    @Test
    public void consignmentNeedsTheRecharge() throws Exception {
        Phone.enterWorld();
        Phone.calm();
        GoldExchangeTest.keeper(3);
        assertEquals("您充值总额未达到[i=3]r/z.hf[/i][n=9]10000[/n]，无法使用当铺寄售功能。", Phone.awaitDialogText());
    }
}
