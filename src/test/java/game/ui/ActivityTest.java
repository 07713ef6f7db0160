/*
 * Walks one world session through 活动: the rules page of NPC 40, joining 斗将 into map 29, reading
 * its standing, the month check on NPC 41's ranking form, and leaving for map 1. Tests run in name
 * order, and each relies on the screen or map the previous one left, so none can run alone.
 * talkTo, shownText and showTheStanding are shared helpers, and ActivityScenesTest and
 * ChibiAttackTest call talkTo and showTheStanding as well.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.core.ActorSprite;
import app.text.RichTextBlock;
import main.Phone;

/** 活动 in the world menu: an activity NPC's rules, joining 斗将, its standing, its month's ranking, its result page and leaving. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActivityTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    /** Summons the n-th NPC of 活动 and opens its page. */
    static void talkTo(char n, int npc) {
        Phone.press(Phone.LEFT_SOFT);
        Phone.press('7');
        Phone.press(n);
        // FIRE talks to the hero's current target, so the helper waits until the summoned NPC has
        // become that target.
        Phone.waitFor("the NPC beside the hero", () -> ((ActorSprite) Phone.field(Phone.top(), "targetObject")).getId() == npc);
        Phone.press(Phone.FIRE);
        Phone.waitFor("its page", () -> Phone.top() instanceof EventPage);
    }

    /** The text of the first block the list screen shows. */
    static String shownText() {
        // Reads the screen's items field directly; the cast fails if the first item is not a
        // RichTextBlock.
        return ((RichTextBlock) ((Vector) Phone.field(Phone.top(), "items")).elementAt(0)).getText();
    }

    @Test
    public void a_rulesOfTheArenaShowInTwoTabs() {
        talkTo('3', 40);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the rules", () -> Phone.top() instanceof MessageScreen);
        assertEquals("斗将规则", Phone.field(Phone.top(), "title"));
        assertTrue(shownText().startsWith("斗将规则"));
        // RIGHT switches to the second tab, which replaces the shown block with the rewards text.
        Phone.press(Phone.RIGHT);
        assertTrue(shownText().startsWith("斗将奖励"));
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void b_joiningTheArenaTakesTheHeroIntoItsScene() {
        // Relies on a_ having closed the rules with RIGHT_SOFT, which leaves NPC 40's page on top.
        NewsTest.choose(1);
        Phone.waitFor("the arena", () -> Phone.top() instanceof WorldScene && WorldScene.map != null && WorldScene.map.getId() == 29);
        Phone.calm();
    }

    /** Key 0 in an activity scene: its standing, or its fights so far (当前战况). */
    static void showTheStanding() {
        Phone.press('0');
        // Both conditions are needed, because the list screen can already be on top while a dialog
        // is still showing.
        Phone.waitFor("the standing", () -> Phone.top() instanceof RecordListScreen && Phone.canvas().getDialog() == null);
    }

    @Test
    public void c_keyZeroShowsTheArenasStanding() {
        showTheStanding();
        // items5 holds the list's entries, and the hero's name is expected in the first one.
        assertTrue(((Vector) Phone.field(Phone.top(), "items5")).elementAt(0).toString().contains("guest1_0"));
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void d_monthlyRankingAsksForAValidMonth() {
        talkTo('3', 41);
        NewsTest.choose(1);
        Phone.waitFor("the month form", () -> Phone.top() instanceof InputForm);
        // 13 is outside the range 1 to 12, so the form refuses it.
        Phone.press(Phone.FIRE);
        Phone.type("13");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("请输入正确的月份", Phone.awaitDialogText());
        // Two FIRE presses: one closes the refusal, and one focuses the field as before the first
        // entry.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        // Calendar.MONTH counts from 0, so adding 1 gives the month number; for example, January's
        // 0 becomes 1.
        Phone.type("" + (java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the month's ranking", () -> Phone.top() instanceof RecordListScreen && Phone.canvas().getDialog() == null);
        assertTrue(((Vector) Phone.field(Phone.top(), "items5")).elementAt(0).toString().contains("guest1_0"));
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void e_leavingShowsTheResultThenGoesBack() {
        // Choosing row 0 on NPC 41's page, which is back on top after d_, leaves 斗将.
        NewsTest.choose(0);
        Phone.waitFor("the result page", () -> Phone.top() instanceof MessageScreen);
        assertEquals("斗将结束", Phone.field(Phone.top(), "title"));
        // No fight took place in this session, so the tally reads zero wins and zero losses.
        assertTrue(shownText().endsWith("本场斗将：0胜0负"));
        Phone.press(Phone.RIGHT_SOFT);
        // Map 1 is 新手村, where the hero stood before joining.
        Phone.waitFor("the village", () -> Phone.top() instanceof WorldScene && WorldScene.map != null && WorldScene.map.getId() == 1);
    }
}
