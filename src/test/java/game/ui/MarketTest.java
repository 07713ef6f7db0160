/*
 * Walks the market screens from the trade entry opened once in start; tests run in name order
 * because each relies on the screen the previous one left. shown returns a tab's vector once it is
 * filled, line returns an entry's text, and choose opens the list menu at an index. The purchases
 * in c_ feed later tests: ca_ finds the gem in the bag and d_ finds the deal record.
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
import app.model.Unit;
import main.Phone;

/** 交易 ▸ 市场: the stalls and goods, search, a stall's goods and buying, deals, bumping. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MarketTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
        MailTest.trade('3');
    }

    /**
     * Polls until the tab's vector is non-null and then reads it again, because the wait's lambda
     * cannot hand its value out.
     */
    static Vector shown(int tab) {
        Phone.waitFor("the list", () -> ((Vector[]) Phone.field(Phone.top(), "itemLists"))[tab] != null);
        return ((Vector[]) Phone.field(Phone.top(), "itemLists"))[tab];
    }

    static String line(int i) {
        // Casts the top screen to ListScreen, so it fails if any other screen is on top.
        return (String) Phone.field(((ListScreen) Phone.top()).getItemAt(i), "text");
    }

    /** Opens the list's menu and chooses its n-th entry. */
    static void choose(int n) {
        Phone.press(Phone.FIRE);
        for (int i = 0; i < n; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void a_theMarketListsTheStallsAndTheGoods() {
        assertEquals("老商人", ((game.sprite.Actor) shown(0).elementAt(0)).getName());
        // RIGHT shows the goods tab; LEFT returns so that b_ opens the menu from the stalls tab.
        Phone.press(Phone.RIGHT);
        Phone.waitFor("the goods", () -> line(0).contains("金创药"));
        Phone.press(Phone.LEFT);
    }

    @Test
    public void b_searchingFindsTheGoods() {
        choose(1);
        Phone.waitFor("the search box", () -> Phone.top() instanceof InputForm);
        Phone.press(Phone.FIRE);
        Phone.type("宝石");
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the results", () -> Phone.top() instanceof RecordListScreen && ((Vector) Phone.field(Phone.top(), "items5")).size() == 1);
        assertTrue(line(0).contains("红宝石"));
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void c_buyingFromAStallTakesTheGoods() {
        Phone.waitFor("the market", () -> Phone.top() instanceof ItemListScreen);
        choose(0);
        // The stall field and its slots are filled separately, so both are awaited before buying.
        Phone.waitFor("the stall", () -> Phone.top() instanceof StallForm && Phone.field(Phone.top(), "stall") != null
                && ((app.model.SlotGroup) Phone.field(Phone.top(), "stall")).getSlots() != null);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the count", () -> Phone.top() instanceof InputForm);
        // Accepts the count form unchanged; the 20 silver spent buys one 金创药, the deal that d_
        // finds.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("购买成功，花费20两", Phone.awaitDialogText());
        Phone.press(Phone.FIRE);
        Phone.waitFor("the stall again", () -> Phone.top() instanceof StallForm);
        assertEquals(4, ((app.model.SlotGroup) Phone.field(Phone.top(), "stall")).getSlots()[0].getLevel());
        // 5000 less the 20 spent gives 4980; the 300 gem is bought after this check.
        Phone.waitFor("the silver after the purchase", () -> WorldScene.getPlayer().getSilver() == 4980L);
        Phone.waitFor("no dialog", () -> Phone.canvas().getDialog() == null);
        Phone.press(Phone.RIGHT); // the next slot: 红宝石, one for 300
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the price", () -> Phone.top() instanceof InputForm);
        Phone.press(Phone.FIRE);
        Phone.type("300");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("购买成功，花费300两", Phone.awaitDialogText());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void ca_theBoughtGemIsInTheBag() {
        // Waits for the gem's key in the roles table, which is filled after the purchase dialog
        // closes.
        Phone.waitFor("the 红宝石 in the bag", () -> GameScreen.roles.get("6.31") != null);
        assertEquals("红宝石", ((Unit) GameScreen.roles.get("6.31")).getLabel());
    }

    @Test
    public void d_theDealsShowThePurchase() {
        Phone.waitFor("the market", () -> Phone.top() instanceof ItemListScreen);
        choose(3);
        Phone.waitFor("the deals", () -> Phone.top() instanceof MessageScreen && line(0).contains("购买了金创药1个"));
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void e_bumpingWithoutAStallIsRefused() {
        Phone.waitFor("the market", () -> Phone.top() instanceof ItemListScreen);
        // Menu entry 5 asks to bump; its prompt is accepted with LEFT_SOFT, and the refusal
        // follows because the hero owns no stall.
        choose(5);
        Phone.awaitDialogText();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> Phone.awaitDialogText().equals("您还没有摊位"));
    }

    @Test
    public void f_myStallNeedsARechargedAccount() {
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene);
        // Entry '4' of the trade submenu is the stall, which is refused because the account is not
        // recharged.
        MailTest.trade('4');
        assertEquals("您未使用充值卡进行充值，无法使用摊位出售物品。", Phone.awaitDialogText());
    }
}
