/*
 * Starts at the title screen without entering a world and checks the title menu's labels and
 * cursor wrap, the about dialog and the cache repair. No method order is fixed, and the dialog
 * tests wait for their dialog to close before they end.
 */
package game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.core.DialogWindow;
import main.Phone;

/** The title screen of main.MainMidlet, as the player finds it after the start. */
public class LoginScreenTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtTitle();
    }

    @Test
    public void theTitleMenuShowsAndItsCursorWrapsAround() {
        assertArrayEquals(new String[] {"快速体验", "登录游戏", "注册帐号", "修复游戏", "游戏关于", "退出游戏"},
                (String[]) Phone.field(Phone.top(), "menuLabels"));
        // Reaching index 0 with DOWN relies on the cursor wrapping from the last label; without
        // the wrap this loop would never end.
        while ((Integer) Phone.field(Phone.top(), "selectedIndex") != 0) {
            Phone.press(Phone.DOWN);
        }
        // UP from the first of the six labels wraps to the last, index 5.
        Phone.press(Phone.UP);
        assertEquals(5, Phone.field(Phone.top(), "selectedIndex"));
    }

    @Test
    public void aboutOpensItsDialogWithTheVersionAndAnyKeyClosesIt() {
        Phone.chooseOnTitle("游戏关于");
        Phone.waitFor("the about dialog", () -> Phone.canvas().getDialog() != null);
        DialogWindow about = Phone.canvas().getDialog();
        // TYPE_ANY_KEY is why FIRE closes it.
        assertEquals(DialogWindow.TYPE_ANY_KEY, about.getType());
        assertTrue(Phone.dialogText().contains("1.0.0"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the dialog to close", () -> Phone.canvas().getDialog() == null);
    }

    @Test
    public void repairAsksFirstThenClearsTheCaches() {
        Phone.chooseOnTitle("修复游戏");
        Phone.waitFor("the confirmation", () -> Phone.canvas().getDialog().getType() == DialogWindow.TYPE_OK_CANCEL_A);
        // LEFT_SOFT accepts the confirmation.
        Phone.press(Phone.LEFT_SOFT);
        // String.valueOf turns a null text into "null", so the poll keeps waiting instead of
        // throwing.
        Phone.waitFor("清理完成", () -> String.valueOf(Phone.dialogText())
                .startsWith("清理完成"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the dialog to close", () -> Phone.canvas().getDialog() == null);
    }
}
