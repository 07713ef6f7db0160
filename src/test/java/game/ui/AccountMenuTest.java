/*
 * Drives the 指南 menu through five scenarios that run in name order, each one starting from the
 * screen the previous one left. SystemMenuTest.menu is called with '9' and a second key to pick
 * each entry. Binding and unbinding a phone both end in SystemMenuTest.smsFails. The emote grid
 * names the selected emote's code in its tip. The password and then the account name are changed
 * through InputForm screens.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.game.GameScreen;
import main.Phone;

/** 指南 menu: bind and unbind a phone by SMS, browse the emotes, change the password and the account. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountMenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    @Test
    public void a_bindingAPhoneGetsAnSmsThePhoneCannotSend() {
        SystemMenuTest.menu('9', '2');
        SystemMenuTest.smsFails();
    }

    @Test
    public void b_unbindingAPhoneGetsAnSmsThePhoneCannotSend() {
        SystemMenuTest.menu('9', '5');
        SystemMenuTest.smsFails();
    }

    @Test
    public void c_theEmotesShowTheCodeToType() {
        SystemMenuTest.menu('9', '6');
        Phone.waitFor("the emotes", () -> Phone.top() instanceof ItemGridScreen);
        Phone.press(Phone.RIGHT);
        // One RIGHT selects the second emote, and the tip's text ends with the code for that
        // emote.
        assertTrue(((String) Phone.field(Phone.field(Phone.top(), "tipText"), "text")).endsWith("[撇嘴]"));
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void d_aNewPasswordIsNeededThenChanged() {
        SystemMenuTest.menu('9', '3');
        Phone.waitFor("the form", () -> Phone.top() instanceof InputForm);
        // Only the first two fields are filled, so the new password stays blank and the form
        // refuses it.
        SystemMenuTest.fill(GameScreen.player.getTitle(), GameScreen.player.getDescription());
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("新密码不能为空", Phone.awaitDialogText());
        // FIRE closes the refusal, then DOWN moves the focus before the new password is typed.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        SystemMenuTest.fill("secret2");
        Phone.press(Phone.LEFT_SOFT);
        SystemMenuTest.waitForDialog("密码修改成功，请重新登录");
        Phone.press(Phone.FIRE);
    }

    @Test
    public void e_theAccountIsRenamed() {
        SystemMenuTest.menu('9', '4');
        Phone.waitFor("the form", () -> Phone.top() instanceof InputForm);
        // The password given here is the one set by d_, so this test depends on d_ having run
        // first.
        SystemMenuTest.fill(GameScreen.player.getTitle(), "secret2", "lord9");
        Phone.press(Phone.LEFT_SOFT);
        SystemMenuTest.waitForDialog("帐号修改成功，请重新登录");
    }
}
