/*
 * Trades gold bricks at the keeper by key presses on one world entered once, so the tests rely on
 * the NAME_ASCENDING order and on carried-over balances. The seller at 120 loses 3 bricks in c and
 * its last 7 in f, and the buyer at 100 is filled with 5 in f, which leaves both order lists
 * empty. Tests c, d and e read the player's gold or silver first and poll until the expected
 * change arrives.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Phone;

/** The keeper's 金砖交易: the buy and sell orders, buying bricks with silver, my orders, cancelling; 借金砖 and 还金砖. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GoldExchangeTest {

    /** Opens the keeper's page and chooses its n-th option. */
    static void keeper(int n) {
        // Waits only for some target object to be in reach, then chooses the n-th option on its
        // page.
        Phone.waitFor("the keeper", () -> Phone.field(Phone.top(), "targetObject") != null);
        Phone.chooseNpcOption(n);
    }

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
        keeper(4);
        // One order in the second list shows the book has loaded before the price tests read it.
        Phone.waitFor("the orders", () -> Phone.top() instanceof TradeOrderScreen
                && ((Vector[]) Phone.field(Phone.top(), "orderLists"))[1].size() == 1);
    }

    /** Sells bricks (key 2) or buys them (key 1): price and count typed into the order form. */
    static void order(int key, String price, String count) {
        // The key arrives as a char such as '2', widened to its int code.
        Phone.press(key);
        Phone.waitFor("the order form", () -> Phone.top() instanceof InputForm);
        // FIRE edits the price, DOWN and FIRE move to the count, LEFT_SOFT submits.
        Phone.press(Phone.FIRE);
        Phone.type(price);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.type(count);
        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void a_theBestPricesAreShown() {
        // assertEquals compares by equals, so the fields must hold Long values to match the long
        // literals.
        assertEquals(100L, Phone.field(Phone.top(), "highestBuyPrice"));
        assertEquals(120L, Phone.field(Phone.top(), "lowestSellPrice"));
    }

    @Test
    public void b_sellingMoreBricksThanOneHasIsRefused() {
        // 99 bricks is more than the player holds, so the order is refused.
        order('2', "100", "99");
        assertEquals("您没有足够的金砖", Phone.awaitDialogText());
        Phone.press(Phone.FIRE);
        // FIRE closes the refusal and RIGHT_SOFT leaves the form.
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void c_buyingFromTheSellerCostsSilver() {
        Phone.waitFor("the orders", () -> Phone.top() instanceof TradeOrderScreen && Phone.canvas().getDialog() == null);
        long silver = WorldScene.getPlayer().getSilver(), gold = WorldScene.getPlayer().getGold();
        // At 120 the buy meets the lowest sell price and fills at once: 3 bricks at 120 cost 360
        // silver.
        order('1', "120", "3");
        Phone.waitFor("the deal", () -> "订单已全部成交".equals(Phone.awaitDialogText()));
        Phone.waitFor("the bricks", () -> WorldScene.getPlayer().getGold() == gold + 3);
        assertEquals(silver - 360, WorldScene.getPlayer().getSilver());
        Phone.press(Phone.FIRE);
    }

    @Test
    public void d_anOpenOrderCanBeCancelledFromMyOrders() {
        long gold = WorldScene.getPlayer().getGold();
        // At 150 the sell order is above the highest buy of 100, so it stays open and its 2 bricks
        // are held until it is cancelled.
        order('2', "150", "2");
        Phone.waitFor("the order", () -> "订单已提交".equals(Phone.awaitDialogText()));
        Phone.waitFor("the bricks held", () -> WorldScene.getPlayer().getGold() == gold - 2);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the orders", () -> Phone.top() instanceof TradeOrderScreen && Phone.canvas().getDialog() == null);
        // LEFT_SOFT opens my orders, which must list just the one open order.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("my open order", () -> Phone.top() instanceof ItemListScreen
                && ((Vector[]) Phone.field(Phone.top(), "itemLists"))[0].size() == 1);
        // The first LEFT_SOFT asks to cancel; the second confirms once the question shows.
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitDialogText();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> "订单已撤销".equals(Phone.awaitDialogText()));
        Phone.waitFor("the bricks back", () -> WorldScene.getPlayer().getGold() == gold);
    }

    /** Closes the dialog and the keeper's screens, back to the world. */
    static void back() {
        Phone.press(Phone.FIRE);
        while (!(Phone.top() instanceof WorldScene)) {
            Phone.press(Phone.RIGHT_SOFT);
        }
    }

    @Test
    public void e_borrowedBricksArePaidBackWithInterest() {
        // Closes the dialog the cancelling test left before going back to the keeper.
        back();
        long gold = WorldScene.getPlayer().getGold();
        keeper(7);
        Phone.waitFor("the loan form", () -> Phone.top() instanceof InputForm);
        Phone.press(Phone.LEFT_SOFT); // 1 x 1000
        Phone.waitFor("the loan", () -> "借款成功，获得金砖1000".equals(Phone.awaitDialogText()));
        Phone.waitFor("the bricks", () -> WorldScene.getPlayer().getGold() == gold + 1000);
        back();
        keeper(8);
        // 1010 is the 1000 borrowed plus 1% interest.
        Phone.waitFor("the debt and 1% interest", () -> Phone.awaitDialogText().contains("您共借 [i=3]r/z.hf[/i][n=9]1010[/n]"));
        assertTrue(Phone.dialogText().contains("今天还款将增加 [c=ffff00]100[/c] 信用"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("paid back", () -> "还款成功".equals(Phone.awaitDialogText()));
        // Paying back 1010 after gaining 1000 leaves the player 10 below the starting gold.
        Phone.waitFor("the bricks taken", () -> WorldScene.getPlayer().getGold() == gold - 10);
        // These requests go to the server directly, not through the screens, and only the answer
        // text is checked.
        assertTrue(Phone.server().answerAll("6507`A6|0`A5@").contains("请输入要借的数量"));
        assertTrue(Phone.server().answerAll("6507`A6|3`A5@").contains("您的信用额度不足")); // 3000 over the credit of 2100
    }

    @Test
    public void f_upAndFireWithNoOrdersLeaveTheScreenUp() {
        back();
        keeper(4);
        Phone.waitFor("the orders", () -> Phone.top() instanceof TradeOrderScreen && Phone.canvas().getDialog() == null);
        order('1', "120", "7"); // the seller's last bricks
        Phone.waitFor("the deal", () -> "订单已全部成交".equals(Phone.awaitDialogText()));
        Phone.press(Phone.FIRE);
        order('2', "100", "5"); // all the buyer asks for
        Phone.waitFor("the deal", () -> "订单已全部成交".equals(Phone.awaitDialogText()));
        back();
        keeper(4);
        // Reopening the keeper reloads the book, which must now be empty on both sides.
        Phone.waitFor("no orders", () -> Phone.top() instanceof TradeOrderScreen && Phone.canvas().getDialog() == null
                && ((Vector[]) Phone.field(Phone.top(), "orderLists"))[0].size() + ((Vector[]) Phone.field(Phone.top(), "orderLists"))[1].size() == 0);
        // UP and FIRE on empty lists must leave the trading screen on top.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE); // paints after the key
        assertTrue(Phone.top() instanceof TradeOrderScreen);
    }
}
