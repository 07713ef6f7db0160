/*
 * Runs the left soft key's system menu in name order, each test leaving the screen the next
 * expects. A recharge card is submitted and later reported invalid, the SMS payment fails to send,
 * and an emote goes into a customer service message. The rating cannot be skipped, a display
 * setting is saved, the update check finds nothing newer, and role switching lists the roles.
 * menu, fill and smsFails are key sequences that other tests reuse; command reads a text box's
 * Command field so tests can fire it directly.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.game.Dialog;
import app.game.GameScreen;
import main.MainMidlet;
import main.Phone;

/** 系统 menu, 指南 ▸ 系统信息 and 财神爷: recharge, messages, SMS payment, customer service, settings, update, role. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemMenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }


    /** Opens the left soft key's menu and picks the item by its keys. */
    static void menu(char... keys) {
        Phone.press(Phone.LEFT_SOFT);
        for (char key : keys) {
            Phone.press(key);
        }
    }

    /**
     * Polls until the open dialog's text equals the given text, which also labels the wait.
     */
    static void waitForDialog(String text) {
        Phone.waitFor(text, () -> text.equals(Phone.awaitDialogText()));
    }

    /** Fills the form's text fields from the selected one down. */
    static void fill(String... texts) {
        // The first field is already selected and each later one is reached with DOWN; FIRE opens
        // a field's editor before typing.
        for (int i = 0; i < texts.length; i++) {
            if (i > 0) {
                Phone.press(Phone.DOWN);
            }
            Phone.press(Phone.FIRE);
            Phone.type(texts[i]);
        }
    }

    /** Gives account and password to the form, which sends for the SMS instruction; the phone cannot send it. */
    static void smsFails() {
        Phone.waitFor("the account form", () -> Phone.top() instanceof InputForm);
        // The account and password are taken from the player's title and description.
        fill(GameScreen.player.getTitle(), GameScreen.player.getDescription());
        Phone.press(Phone.LEFT_SOFT);
        waitForDialog("已收到短信指令，是否立即发送");
        // Accepting the send fails on the test phone, and FIRE closes the failure dialog.
        Phone.press(Phone.LEFT_SOFT);
        waitForDialog("短信发送失败");
        Phone.press(Phone.FIRE);
    }

    static Command command(Dialog box, String name) {
        return (Command) Phone.field(box, name);
    }

    @Test
    public void a_aRechargeCardNeedsItsNumberAndIsNotPaid() {
        menu('0', '2');
        Phone.waitFor("充值中心", () -> Phone.top() instanceof RechargeScreen);
        // The first-pay tip shows on entry and is also the text of the reward tab.
        assertEquals("首次使用充值卡充值，可参加挖宝、摆摊等活动。", Phone.awaitDialogText()); // the first-pay tip
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT); // 奖励说明 (t/payReward)
        assertEquals("首次使用充值卡充值，可参加挖宝、摆摊等活动。", Phone.field(Phone.field(Phone.top(), "payRewardView"), "text"));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT_SOFT);
        // Submitting without a card number is refused.
        assertEquals("请输入卡号", Phone.awaitDialogText());
        Phone.press(Phone.FIRE);
        // Three DOWNs move to the card number field, and fill enters the number and then the
        // password.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        fill("123456", "654321");
        Phone.press(Phone.LEFT_SOFT);
        // The card is only submitted here; its rejection arrives as a system message, which the
        // next test checks.
        waitForDialog("充值卡信息已提交，请留意系统信息");
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void b_theSystemMessagesTellTheCardFailed() {
        menu('9', '1');
        Phone.waitFor("系统消息", () -> Phone.top() instanceof ChatScreen);
        Vector items = (Vector) Phone.field(Phone.top(), "items");
        assertEquals(1, items.size());
        // The single system message reports card 123456 as invalid.
        assertTrue((String) Phone.field(items.elementAt(0), "text"), ((String) Phone.field(items.elementAt(0), "text")).contains("充值卡123456无效"));
        Phone.press(Phone.RIGHT_SOFT);
        // The two RIGHT_SOFTs leave the messages, and a chat screen with the notice's messages
        // follows.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the notice's messages", () -> Phone.top() instanceof ChatScreen);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void c_theGodOfWealthsSmsPaymentCannotBeSent() {
        menu('8');
        Phone.waitFor("财神爷 beside me", () -> Phone.field(Phone.top(), "targetObject") != null);
        // Option 4 of 财神爷's menu opens the SMS account form.
        Phone.chooseNpcOption(4);
        smsFails();
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void d_anEmoteGoesIntoTheTextBox() {
        menu('0', '3');
        Phone.waitFor("客服", () -> Phone.top() instanceof ChatScreen);
        Phone.press(Phone.FIRE);
        Phone.waitFor("a text box", () -> MainMidlet.display.getCurrent() instanceof Dialog);
        Dialog box = (Dialog) MainMidlet.display.getCurrent();
        // The insert command is fired straight on the text box, which opens the emote grid.
        box.commandAction(command(box, "insertCommand"), box);
        Phone.waitFor("the emotes", () -> Phone.top() instanceof ItemGridScreen);
        // RIGHT selects the second emote, and FIRE puts it into the box as [撇嘴].
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the text box again", () -> MainMidlet.display.getCurrent() == box);
        assertEquals("[撇嘴]", box.getString());
        // Saving the box returns to the chat, where the next test sends the text.
        box.commandAction(command(box, "saveCommand"), box);
    }

    @Test
    public void e_theMessageToTheCustomerServiceIsKept() {
        // The chat is ready only when the canvas is the display's current screen again.
        Phone.waitFor("the chat", () -> Phone.top() instanceof ChatScreen && MainMidlet.display.getCurrent() == Phone.canvas());
        Phone.press(Phone.LEFT_SOFT);
        Vector items = (Vector) Phone.field(Phone.top(), "items");
        assertEquals(1, items.size());
        assertTrue(((String) Phone.field(items.elementAt(0), "text")).endsWith("[撇嘴]"));
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void f_theCustomerServiceAsksForARatingThatCannotBeSkipped() {
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the rating", () -> Phone.top() instanceof ChoiceDialog);
        assertEquals("请您对我本次服务进行评价", Phone.field(Phone.field(Phone.top(), "messageText"), "text"));
        // RIGHT_SOFT leaves the rating open; only choosing an answer, DOWN then FIRE, closes it.
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.top() instanceof ChoiceDialog);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene);
    }

    @Test
    public void g_showingOnlyMyNameIsSavedOnTheWayBack() {
        menu('0', '4');
        Phone.waitFor("游戏设置", () -> Phone.top() instanceof GameSettingsForm);
        // The slots setting starts at 3; DOWN and FIRE change it, and leaving with LEFT_SOFT saves
        // 0.
        assertEquals(3, GameScreen.player.getSlots());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene);
        assertEquals(0, GameScreen.player.getSlots());
    }

    @Test
    public void h_theClientIsTheNewest() {
        menu('0', '6');
        assertTrue(Phone.awaitDialogText().contains("您的客户端为最新版本，不需要更新"));
        Phone.press(Phone.FIRE);
    }

    @Test
    public void i_switchingRoleListsTheRoles() {
        // The name is read before switching so it can be compared with the first role listed.
        String name = WorldScene.getPlayer().getName();
        menu('0', '5');
        Phone.waitFor("the server list", () -> Phone.top() instanceof RoleSelectScreen
                && ((Vector) Phone.field(Phone.top(), "servers")).size() == 1);
        Phone.press(Phone.FIRE);
        // State 1 is the role list, reached after FIRE chooses the single server.
        Phone.waitFor("the role list", () -> (Integer) Phone.field(Phone.top(), "state") == 1);
        assertEquals(name, ((app.model.Grid) ((Vector) Phone.field(Phone.top(), "servers")).elementAt(0)).getRoles()[0].getName());
    }
}
