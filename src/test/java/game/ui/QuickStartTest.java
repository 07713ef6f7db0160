/*
 * Follows a guest from the title screen into the world, with each test continuing the previous
 * one's state. a takes 快速体验 and waits for the role screen in create-only mode. b confirms the
 * offered role and checks the map and the starting square. c restarts the phone and resumes the
 * same game from the title.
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

/** 快速体验: a guest account, then the new role enters the world. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuickStartTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtTitle();
    }

    @Test
    public void a_quickTrialMakesAGuestAccountAndOpensRoleCreation() {
        Phone.chooseOnTitle("快速体验");
        Phone.waitFor("role creation", () -> Phone.top() instanceof RoleSelectScreen
                && (Boolean) Phone.field(Phone.top(), "createOnly"));
        // GameScreen.player carries the account, and its title starts with guest.
        assertTrue(GameScreen.player.getTitle().startsWith("guest"));
    }

    @Test
    public void b_creatingTheRoleEntersTheWorldWithTheHeroOnTheMap() {
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene && WorldScene.map != null);
        assertEquals("新手村", WorldScene.map.getName());
        // A new role stands at 160,160 on 新手村.
        assertEquals(160, WorldScene.getPlayer().getX());
        assertEquals(160, WorldScene.getPlayer().getY());
        // The role's name is the account title followed by _0.
        assertEquals(GameScreen.player.getTitle() + "_0", WorldScene.getPlayer().getName());
    }

    /** The guest account keeps its session key: the next start offers 继续游戏, and the hero comes back by his name. */
    @Test
    public void c_continuingTheGuestGameEntersTheWorldWithTheHeroNamed() throws Exception {
        Phone.restart();
        Phone.chooseOnTitle("继续游戏");
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene && WorldScene.map != null);
        // The same account title plus _0 as in b shows that the same role came back.
        assertEquals(GameScreen.player.getTitle() + "_0", WorldScene.getPlayer().getName());
    }
}
