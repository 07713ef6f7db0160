/*
 * Logs in through the title screen as lord1, whose account and single role a raw request in start
 * creates, and steps RoleSelectScreen through its states: 0 for the server list, 1 for the roles,
 * 2 for creating one. The tests share that screen in NAME_ASCENDING order, each pressing keys from
 * where the last stopped. roles() counts the first server's roles, so creating and deleting show
 * as that count going from 1 to 2 and back.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.model.Grid;
import main.Phone;

/** 登录游戏 with an account that has a role: the server list, its roles, create, delete, enter. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtTitle();
        // Sent before the login, so the account and its role exist when lord1 signs in.
        Phone.server().answerAll("2`A6|lord1`B1!secret1`B1!`A5@7`A6|`B1!2`B1!1`B1!12_2`B1!1`A5@");
    }

    static int state() {
        return (Integer) Phone.field(Phone.top(), "state");
    }

    static int roles() {
        return ((Grid) ((Vector) Phone.field(Phone.top(), "servers")).elementAt(0)).getRoles().length;
    }

    @Test
    public void a_loggingInShowsTheServerList() {
        Phone.chooseOnTitle("登录游戏");
        Phone.waitFor("the login form", () -> Phone.top() instanceof LoginScreen2);
        RegisterTest.fill("lord1", "secret1");
        Phone.waitFor("the server list", () -> Phone.top() instanceof RoleSelectScreen && state() == 0);
        assertEquals("本地服", ((Grid) ((Vector) Phone.field(Phone.top(), "servers")).elementAt(0)).getName());
    }

    @Test
    public void b_choosingTheServerShowsItsRoles() {
        // FIRE chooses the first server, 本地服.
        Phone.press(Phone.FIRE);
        Phone.waitFor("the role list", () -> state() == 1);
        assertEquals(1, roles());
        assertEquals("lord1_0", ((Grid) ((Vector) Phone.field(Phone.top(), "servers")).elementAt(0)).getRoles()[0].getName());
    }

    @Test
    public void c_creatingARoleInAnEmptySlotAddsIt() {
        // RIGHT moves from the only role to the empty slot beside it.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("role creation", () -> state() == 2);
        // LEFT_SOFT accepts the creation screen as it stands.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the new role", () -> roles() == 2);
    }

    @Test
    public void d_deletingTheRoleRemovesIt() {
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the confirmation", () -> Phone.canvas().getDialog() != null
                && Phone.canvas().getDialog().getType() == 19);
        // LEFT_SOFT confirms the deletion, and the count must fall back to 1.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the role to go", () -> roles() == 1);
    }

    @Test
    public void e_enteringWithTheRoleLoadsItsMap() {
        // LEFT is pressed until the first role, lord1_0, is selected; the loop has no cap.
        while ((Integer) Phone.field(Phone.top(), "selectedRole") != 0) {
            Phone.press(Phone.LEFT);
        }
        Phone.press(Phone.LEFT_SOFT);
        // Waiting for WorldScene.map as well as the scene means the map has loaded before the name
        // is read.
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene && WorldScene.map != null);
        assertEquals("lord1_0", WorldScene.getPlayer().getName());
    }
}
