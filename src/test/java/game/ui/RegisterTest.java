/*
 * Fills the registration form reached from the title screen, with the tests in name order on the
 * same form. a checks that a name under four characters is refused on the phone. b registers a
 * valid name and reaches role creation for that account. fill puts the cursor on the first field,
 * types the account, moves down to type the password and submits with LEFT_SOFT.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.game.GameScreen;
import main.Phone;

/** 注册帐号: the form checks the name on the phone, then the server makes the account. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegisterTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtTitle();
        Phone.chooseOnTitle("注册帐号");
        Phone.waitFor("the register form", () -> Phone.top() instanceof LoginScreen2);
    }

    /** Types the account and password into the form's two fields and presses 注册/登录. */
    static void fill(String user, String password) {
        // After a, the cursor may rest on the second field, so one DOWN is pressed to bring it
        // back to the first.
        if ((Integer) Phone.field(Phone.top(), "selectedIndex") != 0) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.type(user);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.type(password);
        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void a_aNameShorterThanFourIsRefusedOnThePhone() {
        fill("ab", "secret1");
        Phone.waitFor("the refusal", () -> Phone.canvas().getDialog() != null);
        // The refusal is judged by its exact text.
        assertEquals("用户名不足4位，请重新输入",
                Phone.dialogText());
        Phone.press(Phone.FIRE);
        // Waits for the dialog to close so that b's keys reach the form.
        Phone.waitFor("the dialog to close", () -> Phone.canvas().getDialog() == null);
    }

    @Test
    public void b_registeringOpensRoleCreationForTheNewAccount() {
        fill("tester1", "secret1");
        Phone.waitFor("role creation", () -> Phone.top() instanceof RoleSelectScreen
                && (Boolean) Phone.field(Phone.top(), "createOnly"));
        // The new account's title is the name typed in.
        assertEquals("tester1", GameScreen.player.getTitle());
    }
}
