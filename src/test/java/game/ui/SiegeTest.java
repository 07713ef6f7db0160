/*
 * Plays a legion final through the UI in name order, each test continuing from the screen and
 * position the previous one left. The hero founds a legion and joins the final, uses his own
 * flag's page, and leaves through his own gate. He then breaks the foe's gate in two blows, enters
 * the foe's city and brings down the foe's flag in three. The helpers walk until a building of a
 * given id and side is targeted, read a page's header, pick an option after checking its label,
 * and wait for a banner message.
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
import app.text.RichTextBlock;
import app.util.TextHelper;
import game.sprite.Actor;
import game.sprite.BuildingSprite;

import main.Phone;

/** 军团决赛 (38): 飞龙军 (the hero its leader, camp -1) against 青龙军 (level 3): joining, the flag's command and the merit ranking, the foe's gate and flag. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SiegeTest {

    @BeforeClass
    public static void start() throws Exception {
        LegionTest.start(); // the hero beside 军团使者
    }

    /**
     * Returns null while nothing or a non-building is targeted, so callers can test id and side
     * without a failed cast.
     */
    static BuildingSprite target() {
        Object t = Phone.field(Phone.top(), "targetObject");
        return t instanceof BuildingSprite ? (BuildingSprite) t : null;
    }

    /** Walks until the gate (200) or flag (201) of the side is in reach, then opens its page. */
    static void walkTo(int key, int id, int side) {
        // Both id and side are matched because each camp has its own gate 200 and flag 201; the
        // tests use side -1 for the hero's camp and 1 for the foe's.
        TreasureTest.walk(key, "the building " + id + " of side " + side, () -> target() != null && target().getId() == id && target().getSide() == side);
        Phone.press(Phone.FIRE);
        Phone.waitFor("its page", () -> Phone.top() instanceof EventPage);
    }

    /** The page's text above its options, without its line break. */
    static String header() {
        // Dropping the line break lets assertions compare one flat string such as 敌军城门耐久1000/1000.
        return ((RichTextBlock) Phone.field(Phone.top(), "headerText")).getText().replace(String.valueOf(TextHelper.lineBreak), "");
    }

    /** Chooses the page's n-th option after checking its text. */
    static void option(int n, String text) {
        // The option's label is checked before choosing, so a reordered page fails here instead of
        // triggering the wrong action.
        Object choice = ((Object[]) Phone.field(Phone.top(), "choices"))[n];
        assertEquals(text, ((RichTextBlock) Phone.field(choice, "text")).getText());
        NewsTest.choose(n);
    }

    /** A message the scene shows in its banner, its lines joined (or still holds to show). */
    static void told(String text) {
        Phone.waitFor("the message " + text, () -> {
            // A message still queued counts as told, since the banner may not have shown it yet.
            if (WorldScene.pendingMessages.contains(text)) {
                return true;
            }
            // The banner lines are a private static field; they are joined with the client's line
            // break so a two-line message compares as one string.
            java.lang.reflect.Field banner = WorldScene.class.getDeclaredField("bannerLines");
            banner.setAccessible(true);
            String shown = "";
            for (RichTextBlock line : (RichTextBlock[]) banner.get(null)) { // null: no banner yet
                shown += (shown.isEmpty() ? "" : String.valueOf(TextHelper.lineBreak)) + line.getText();
            }
            return shown.equals(text);
        });
    }

    @Test
    public void a_theLegionsLeaderComesInInsideItsCity() {
        WorldScene.getPlayer().setLevel(30);
        new LegionTest().d_creatingALegionTakesTheSilver(); // 飞龙军
        WorldScene.getPlayer().setLevel(39); // the client walks level % 10 pixels a step
        LegionTest.backToTheWorld();
        // After joining, both the guild and the hero are in camp -1, and the hero stands at x 260,
        // the starting point for the next tests' walks.
        ActivityScenesTest.joinFrom('5', 47, 0, 38);
        assertEquals(-1, GameScreen.guild.getCamp());
        assertEquals(-1, WorldScene.getPlayer().getCamp());
        assertEquals(260, WorldScene.getPlayer().getX());
    }

    @Test
    public void b_atItsFlagTheLeaderCommandsAndSeesTheMeritRanking() {
        walkTo(Phone.LEFT, 201, -1);
        // The own flag's header starts with its label and ends with its full durability, 500/500.
        assertTrue(header(), header().startsWith("我军军旗耐久") && header().endsWith("500/500"));
        option(0, "指挥战斗");
        // The typed command comes back in the banner prefixed with the leader's name in yellow
        // markup.
        Phone.type("全军攻打东门");
        assertEquals("已经发送,请返回", Phone.awaitDialogText());
        told("[c=ffff00]guest1_0：[/c]全军攻打东门");
        // FIRE closes the sent dialog so the flag's page is back for its second option.
        Phone.press(Phone.FIRE);
        option(1, "当前战功排行");
        // The ranking is read only after its loading dialog is gone.
        Phone.waitFor("the ranking", () -> Phone.top() instanceof RecordListScreen && Phone.canvas().getDialog() == null);
        Actor hero = (Actor) ((Vector) Phone.field(Phone.top(), "items5")).elementAt(0);
        assertEquals("guest1_0", hero.getName());
        // The hero's row holds 0 under attribute 6081 before any blow is struck.
        assertEquals("0", hero.getAttribute("6081"));
        LegionTest.backToTheWorld();
    }

    @Test
    public void c_atItsOwnGateTheHeroGoesOutToMeetTheFoe() {
        // The hero first walks down to y 220 so that walking right reaches the gate's row.
        TreasureTest.walk(Phone.DOWN, "the own gate's row", () -> WorldScene.getPlayer().getY() >= 220);
        walkTo(Phone.RIGHT, 200, -1);
        assertEquals("我军城门形同虚设，须尽快升级军团！加强城门防御！", header()); // 飞龙军 is 一级: no gate
        option(0, "出城迎战");
        // Going out puts the hero in camp 0, outside both cities, at x 340.
        Phone.waitFor("the hero outside", () -> WorldScene.getPlayer().getCamp() == 0 && Phone.top() instanceof WorldScene);
        assertEquals(340, WorldScene.getPlayer().getX());
    }

    @Test
    public void d_twoBlowsBreakTheFoesGate() {
        // Each blow takes 500 of the gate's 1000 durability, so the header reads 1000 before the
        // first blow and 500 before the second.
        for (int blow = 1; blow <= 2; blow++) {
            TreasureTest.walk(Phone.DOWN, "the foe's gate's row", () -> WorldScene.getPlayer().getY() >= 380);
            walkTo(Phone.RIGHT, 200, 1);
            assertEquals("敌军城门耐久" + (blow == 1 ? "1000" : "500") + "/1000", header());
            option(0, "进攻城门");
            if (blow == 1) { // the second ends it: the gate's fall closes the dialog
                assertEquals("正在进攻三级城门中，无法移动。", Phone.awaitDialogText());
                // The attack is stopped only after the durability reaches 500, so the next loop
                // reads the updated header.
                Phone.waitFor("the blow", () -> target().getDurability() == 500);
                Phone.press(Phone.RIGHT_SOFT); // stop
            }
        }
        told("对方城门已被攻破！");
        // The fallen gate, now at 0, stays the target for the next test.
        assertEquals(0, target().getDurability());
    }

    @Test
    public void e_throughTheBrokenGateTheHeroGoesIntoTheFoesCity() {
        // The broken gate is still targeted, so FIRE reopens its page without walking.
        Phone.press(Phone.FIRE);
        Phone.waitFor("the gate's page", () -> Phone.top() instanceof EventPage);
        option(0, "杀进敌城");
        Phone.waitFor("the hero in the foe's city", () -> WorldScene.getPlayer().getCamp() == 1 && Phone.top() instanceof WorldScene);
        // Entering puts the hero in camp 1 at x 624.
        assertEquals(624, WorldScene.getPlayer().getX());
    }

    @Test
    public void f_threeBlowsBringDownTheFoesFlagAndWinTheFinal() {
        for (int blow = 1; blow <= 3; blow++) {
            // left is the flag's durability after this blow: 1000, 500 and 0 for blows 1 to 3, so
            // the header before each blow reads left + 500.
            int left = 1500 - 500 * blow;
            TreasureTest.walk(Phone.DOWN, "the foe's flag's row", () -> WorldScene.getPlayer().getY() >= 488);
            walkTo(Phone.RIGHT, 201, 1);
            assertEquals("敌军军旗耐久" + (left + 500) + "/1500", header());
            option(0, "进攻军旗");
            Phone.waitFor("the blow", () -> target().getDurability() == left);
            // The third blow is not stopped; as at the gate, the flag's fall ends the attack.
            if (blow < 3) {
                Phone.press(Phone.RIGHT_SOFT); // stop
            }
        }
        // The victory message has two lines joined by the client's line break, the second in
        // yellow markup.
        told("对方军旗已被摧毁！" + TextHelper.lineBreak + " [c=ffff00]我方获胜！[/c]");
        Phone.waitFor("the attack's dialog closed, as at the gate", () -> Phone.canvas().getDialog() == null);
    }
}
