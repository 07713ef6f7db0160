/*
 * Drives parcel mail end to end through tests run in name order, each starting where the one
 * before left the screens. It covers the level gate, sending silver and two drugs to the hero
 * himself, reading the inbox and taking each attachment, sending a deputy and a priced scroll, and
 * deleting an attachment before sending. The static helpers chain key presses: trade opens a trade
 * entry, composeToMyself returns to the world and addresses a new parcel, send submits it, and
 * takeThePartOfMail reopens the inbox and extracts a chosen mail's first part.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.game.GameScreen;
import game.sprite.CharacterRole;
import main.Phone;

/** 交易 ▸ 发邮包 and 邮箱: send a parcel, list, read and delete the mail, see a part's details, take its parts into the bag, paying a part's price; a deputy sent leaves my deputies and comes back when taken; a part deleted from the form stays in the bag. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MailTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    /**
     * Opens the trade submenu with key 5 from the left soft menu, then picks an entry by key: '1'
     * composes a parcel and '2' opens the inbox, while MarketTest uses '3' for the market and '4'
     * for the stall.
     */
    static void trade(char item) {
        Phone.press(Phone.LEFT_SOFT);
        Phone.press('5');
        Phone.press(item);
    }

    /** Leaves the picker with the part chosen, sends the parcel and confirms; waits for the answer. */
    static void send() {
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the parcel form", () -> Phone.top() instanceof MailCompose);
        // The first LEFT_SOFT left the picker and this one sends from the form; the dialog awaited
        // next is the confirmation that the last LEFT_SOFT accepts.
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitDialogText();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> Phone.awaitDialogText().startsWith("邮包已发送给"));
    }

    static void inbox() {
        trade('2');
        // Waits for the first tab's list as well as the screen, because the list field stays null
        // until it is filled.
        Phone.waitFor("the inbox", () -> Phone.top() instanceof ItemListScreen && ((java.util.Vector[]) Phone.field(Phone.top(), "itemLists"))[0] != null);
    }

    /** From where the test before left off, back to the world and 发邮包, addressed to the hero himself. */
    static void composeToMyself() {
        Phone.press(Phone.FIRE);
        // Presses RIGHT_SOFT until the world is on top, however many screens the previous test
        // left open.
        while (!(Phone.top() instanceof WorldScene)) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        trade('1');
        Phone.waitFor("the parcel form", () -> Phone.top() instanceof MailCompose);
        Phone.press(Phone.FIRE);
        // Types the hero's own name as the recipient, so every parcel composed here returns to his
        // own inbox.
        Phone.type(WorldScene.getPlayer().getName());
    }

    /** After send's answer: the inbox, the mail n places down, its first part, 提取附件. */
    static void takeThePartOfMail(int n) {
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        inbox();
        // n counts places down from the top mail: 1 reaches the second mail and 2 the third, as f_
        // and g_ pass.
        for (int i = 0; i < n; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the mail", () -> Phone.top() instanceof MailDetailScreen);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 提取附件
    }

    @Test
    public void a_sendingBelowLevel15IsRefused() {
        trade('1');
        Phone.waitFor("the parcel form", () -> Phone.top() instanceof MailCompose);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("您未满15级，无法使用邮包功能！", Phone.awaitDialogText());
        Phone.press(Phone.FIRE);
    }

    @Test
    public void b_sendingSilverReportsTheServersAnswer() {
        // Lifts the hero to 15, the level named in a_'s refusal, so that this parcel can be sent.
        WorldScene.getPlayer().setLevel(15);
        Phone.press(Phone.FIRE);
        Phone.type(WorldScene.getPlayer().getName());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.type("300");
        Phone.press('1'); // with two 金创药 from the bag, a gift
        Phone.waitFor("the bag", () -> Phone.top() instanceof ItemSelectScreen);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.type("2");
        send();
        // Sending 300 silver leaves the hero with 4700, so he held 5000 before.
        Phone.waitFor("the silver sent", () -> WorldScene.getPlayer().getSilver() == 4700L);
        // Five drugs less the two attached leaves three; e_ takes them back to five.
        Phone.waitFor("the two 金创药 gone from the bag", () -> StorageTest.drugs() == 3);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void c_theMailboxListsTheParcel() {
        inbox();
        // The parcel is the first entry of the first tab, and its sender is the hero because he
        // addressed it to himself.
        app.model.ItemDetail mail = (app.model.ItemDetail) ((java.util.Vector[]) Phone.field(Phone.top(), "itemLists"))[0].elementAt(0);
        assertEquals(WorldScene.getPlayer().getName(), mail.getSender());
    }

    @Test
    public void d_takingTheSilverMarksItTaken() {
        // Two FIREs open the list menu and choose its first entry, the mail. Inside, FIRE, DOWN
        // and FIRE reach the extract action on the silver, the parcel's first part.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the mail", () -> Phone.top() instanceof MailDetailScreen);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("已提取银两", Phone.awaitDialogText());
    }

    @Test
    public void e_theItemsDetailsShowWhatItIsAndTakingItFillsTheBag() {
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN); // the parcel's second part, the 金创药
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE); // 附件详情
        assertEquals(" [c=ccb204]名称：[/c]金创药\n [c=ccb204]等级：[/c][c=ffff00]1[/c] 级\n [c=ccb204]效果：[/c]血[n=10]200[/n]\n"
                + " [c=ccb204]每个重：[/c] [c=ffff00]1[/c]\n [c=ccb204]介绍：[/c]恢复200点生命", Phone.awaitDialogText());
        // Closes the details and reopens the part's menu; DOWN then moves past 附件详情 to 提取附件.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 提取附件
        assertEquals("已提取金创药", Phone.awaitDialogText());
        // The three left after b_ plus the two taken back makes five.
        Phone.waitFor("the drugs in the bag", () -> StorageTest.drugs() == 5);
    }

    @Test
    public void f_aDeputySentLeavesMyDeputiesAndTakingItBringsItBack() {
        composeToMyself();
        Phone.press('3'); // 添加 副将: 廖化
        Phone.waitFor("the deputies", () -> Phone.top() instanceof ItemSelectScreen);
        Phone.press(Phone.FIRE);
        send();
        // Sending the only deputy empties the list; taking it back restores one entry with the
        // same name.
        Phone.waitFor("廖化 gone from my deputies", () -> GameScreen.deputyList.size() == 0);
        takeThePartOfMail(1); // the second mail, the deputy's
        assertEquals("已提取廖化", Phone.awaitDialogText());
        Phone.waitFor("廖化 in my deputies", () -> GameScreen.deputyList.size() == 1);
        assertEquals("廖化", ((CharacterRole) GameScreen.deputyList.getValue(0)).getName());
    }

    @Test
    public void g_aPartWithAPriceCostsTheTakerItsPrice() {
        composeToMyself();
        Phone.press('1');
        Phone.waitFor("the bag", () -> Phone.top() instanceof ItemSelectScreen);
        Phone.press(Phone.RIGHT); // 回城卷
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN); // one scroll, 提取需30银两
        Phone.press(Phone.FIRE);
        // Sets 30 as the part's price, the silver the taker pays to extract it.
        Phone.type("30");
        send();
        takeThePartOfMail(2); // the third mail, the scroll's
        Phone.waitFor("the price", () -> Phone.top() instanceof InputForm);
        // Read once the price form is up, so the final check measures only this payment: the
        // silver must drop by exactly 30.
        long silver = WorldScene.getPlayer().getSilver();
        Phone.press(Phone.FIRE);
        Phone.type("30");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("已提取回城卷", Phone.awaitDialogText());
        Phone.waitFor("the price paid", () -> WorldScene.getPlayer().getSilver() == silver - 30);
    }

    @Test
    public void h_anAttachmentDeletedIsNotSent() {
        composeToMyself();
        // DOWN moves to the silver field, and 10 silver is attached so the parcel still carries
        // something after the drug is removed.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.type("10");
        Phone.press('1');
        Phone.waitFor("the bag", () -> Phone.top() instanceof ItemSelectScreen);
        Phone.press(Phone.FIRE); // one 金创药
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the parcel form", () -> Phone.top() instanceof MailCompose);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP); // the 金创药, last on the form
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 删除附件
        // Counted after the deletion and before sending; since only the 10 silver leaves, the bag
        // must keep this count.
        int drugs = StorageTest.drugs();
        long silver = WorldScene.getPlayer().getSilver();
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitDialogText();
        // Repeats the tail of send() inline, because the form is already on top and no picker
        // remains to leave.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> Phone.awaitDialogText().startsWith("邮包已发送给"));
        Phone.waitFor("the silver sent", () -> WorldScene.getPlayer().getSilver() == silver - 10);
        Phone.press(Phone.FIRE);
        assertEquals("the 金创药 stays in the bag", drugs, StorageTest.drugs());
    }
}
