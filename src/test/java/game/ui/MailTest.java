package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Phone;

/** 交易 ▸ 发邮包 and 邮箱: send a parcel, list, read and delete the mail. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MailTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    static void trade(char item) {
        Phone.press(Phone.LEFT_SOFT);
        Phone.press('5');
        Phone.press(item);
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
        WorldScene.getPlayer().setLevel(15);
        Phone.press(Phone.FIRE);
        Phone.type(WorldScene.getPlayer().getName());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.type("300");
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitDialogText();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> Phone.awaitDialogText().startsWith("邮包已发送给"));
        Phone.waitFor("the silver sent", () -> WorldScene.getPlayer().getSilver() == 4700L);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void c_theMailboxListsTheParcel() {
        trade('2');
        Phone.waitFor("the inbox", () -> Phone.top() instanceof ItemListScreen && ((java.util.Vector[]) Phone.field(Phone.top(), "itemLists"))[0] != null);
        app.model.ItemDetail mail = (app.model.ItemDetail) ((java.util.Vector[]) Phone.field(Phone.top(), "itemLists"))[0].elementAt(0);
        assertEquals(WorldScene.getPlayer().getName(), mail.getSender());
    }

    @Test
    public void d_takingTheSilverMarksItTaken() {
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the mail", () -> Phone.top() instanceof MailDetailScreen);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("已提取银两", Phone.awaitDialogText());
    }
}
