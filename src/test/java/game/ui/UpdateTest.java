/*
 * Starts at the title with the server claiming a newer version than the client's, logs in and
 * checks that the update is offered after login and offered again after the offer is declined and
 * the role screen's FIRE is pressed.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Phone;

/** A client older than the server's newest version is offered the update when it logs in. */
public class UpdateTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtTitle();
        // Set before logging in, so the login answer already carries the newer version.
        Phone.server().setLatestVersion("1.0.1");
        Phone.server().answerAll("2`A6|lord1`B1!secret1`B1!`A5@");
    }

    @Test
    public void theUpdateIsOfferedAtLoginAndAgainWhenAServerIsChosen() {
        Phone.chooseOnTitle("登录游戏");
        Phone.waitFor("the login form", () -> Phone.top() instanceof LoginScreen2);
        RegisterTest.fill("lord1", "secret1");
        Phone.waitFor("the update notice", () -> Phone.top() instanceof RoleSelectScreen
                && Phone.canvas().getDialog() != null && Phone.canvas().getDialog().getType() == 80);
        assertEquals("新版本1.0.1已发布，是否更新？", Phone.dialogText());
        // Declining the offer leaves the role select screen in place.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the notice to close", () -> Phone.canvas().getDialog() == null);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the update question", () -> Phone.canvas().getDialog() != null);
        // The second question names both the newest version and 1.0.0.
        assertTrue(Phone.dialogText(), Phone.dialogText().contains("1.0.1") && Phone.dialogText().contains("1.0.0"));
    }
}
