/*
 * Plays out a legion's life through ordered tests on one shared world and server, each starting
 * from the state the last one left. The hero applies to another legion and cancels, then creates
 * 飞龙军. lord1_0 is approved, given an office and expelled, then readmitted and handed the legion,
 * after which the hero leaves and defects. lord() switches the session to lord1_0 for a batch of
 * requests and back again. choose and pick walk popup menus by label, and rows() flattens the
 * screen's list for contains checks.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.game.GameScreen;
import app.text.RichTextBlock;
import game.sprite.Npc;
import main.Phone;
import ui.menu.MenuItem;

/**
 * The legion: the hero creates 飞龙军 at the legion envoy and runs it; lord1_0, a
 * role of another account kept by the stand-in, applies, serves and takes over.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LegionTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        // Runs before enterWorld, so the ids noted here are the ones the later requests name.
        Phone.server().answerAll("2`A6|lord1`B1!secret1`B1!`A5@7`A6|`B1!2`B1!1`B1!12_2`B1!1`A5@"); // lord1_0, id 3001
        Phone.enterWorld(); // guest1_0, id 3002
        Phone.calm();
        // Down until Y reaches 200, then left until the envoy is the target, 30 presses at most
        // each; envoy() relies on the player staying here.
        for (int i = 0; i < 30 && WorldScene.getPlayer().getY() < 200; i++) {
            Phone.press(Phone.DOWN);
        }
        for (int i = 0; i < 30 && !atTheEnvoy(); i++) { // left, below 教头 and away from 村长
            Phone.press(Phone.LEFT);
        }
    }

    static boolean atTheEnvoy() {
        Object target = Phone.field(Phone.top(), "targetObject");
        // Matches by label, so another NPC in reach does not count.
        return target instanceof Npc && "军团使者".equals(((Npc) target).getLabel());
    }

    /** lord1_0 sends the requests to the stand-in; then the hero's role is the one playing again. */
    static void lord(String requests) {
        // The hero's password comes from the server's "passwords" map under "guest1", so the end
        // of the batch can sign the hero back in.
        String password = (String) ((Map<?, ?>) Phone.field(Phone.server(), "passwords")).get("guest1");
        // The caller's requests sit between requests naming lord1 with its password and id 3001,
        // and guest1 with the looked-up password and id 3002, so they run as lord1_0 and the hero
        // plays again afterwards.
        Phone.server().answerAll("3`A6|lord1`B1!secret1`A5@9`A6|3001`A5@" + requests + "3`A6|guest1`B1!" + password + "`A5@9`A6|3002`A5@");
    }

    /** Opens the screen's 操作 menu and chooses the item that starts with the label. */
    static void choose(String label) {
        Phone.waitFor("no dialog", () -> Phone.canvas().getDialog() == null);
        // FIRE opens the menu the label is looked up in.
        Phone.press(Phone.FIRE);
        pick(label);
    }

    /** Chooses the item that starts with the label in the menu the screen shows. */
    static void pick(String label) {
        Object menu = Phone.field(Phone.top(), "popupMenu");
        Vector items = (Vector) Phone.field(menu, "items");
        // Finds the first item starting with the label; with no match the loop runs past the end
        // and elementAt throws.
        int at = 0;
        while (!((MenuItem) items.elementAt(at)).getLabel().startsWith(label)) {
            at++;
        }
        // Counts down from the top item, so the menu must open with its first item selected.
        for (int i = 0; i < at; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    /** At the envoy: opens his page and runs the n-th option. */
    static void envoy(int n) {
        backToTheWorld();
        Phone.chooseNpcOption(n);
    }

    static void backToTheWorld() {
        // At most 8 RIGHT_SOFT presses, stopping once the world shows with no dialog.
        for (int i = 0; i < 8 && !(Phone.top() instanceof WorldScene && Phone.canvas().getDialog() == null); i++) {
            Phone.press(Phone.RIGHT_SOFT);
        }
    }

    /** 军团 in the world menu: my legion. */
    static void myLegion() {
        backToTheWorld();
        Phone.press(Phone.LEFT_SOFT);
        // '2' chooses 军团 in the world menu that LEFT_SOFT opened.
        Phone.press('2');
        Phone.waitFor("my legion", () -> Phone.top() instanceof LegionScreen);
    }

    static String rows() {
        StringBuilder s = new StringBuilder();
        for (Object row : (Vector) Phone.field(Phone.top(), "items")) {
            // RichTextBlock rows give their text; other rows give their title and value fields
            // joined by a colon, one row per line.
            s.append(row instanceof RichTextBlock ? ((RichTextBlock) row).getText() : Phone.field(row, "title") + ":" + Phone.field(row, "value"));
            s.append('\n');
        }
        return s.toString();
    }

    static void answered(String text) {
        // Exact match, polled until the dialog shows this text.
        Phone.waitFor("the answer " + text, () -> text.equals(Phone.dialogText()));
    }

    @Test
    public void a_creatingBelowLevel30IsRefused() {
        envoy(0); // 创建军团
        answered("您的等级不够30级，无法创建军团");
    }

    @Test
    public void b_applyingToALegionFromTheRanking() {
        backToTheWorld();
        // Raised on the player just enough to pass the level 30 limit the first test hit.
        WorldScene.getPlayer().setLevel(30);
        Phone.press(Phone.LEFT_SOFT);
        // '6' then '2' reach the legion ranking.
        Phone.press('6');
        Phone.press('2');
        Phone.waitFor("the legion ranking", () -> Phone.top() instanceof ItemListScreen && Phone.canvas().getDialog() == null);
        // DOWN moves to the second legion.
        Phone.press(Phone.DOWN); // 白虎军
        choose("加入");
        answered("已向白虎军提交参军申请，请等待批准");
        // GameScreen.guild already names the legion while the application waits.
        assertEquals("白虎军", GameScreen.guild.getName());
    }

    @Test
    public void c_cancellingTheApplication() {
        myLegion();
        choose("撤销申请");
        answered("已撤销对白虎军的参军申请");
        assertEquals(null, GameScreen.guild);
    }

    @Test
    public void d_creatingALegionTakesTheSilver() {
        // 600000 less the 100000 left afterwards puts the cost of creating at 500000.
        Phone.server().setSilver(600000);
        envoy(0);
        Phone.waitFor("the form", () -> Phone.top() instanceof InputForm);
        // FIRE edits the name, two DOWNs reach the third field, and LEFT_SOFT submits.
        Phone.press(Phone.FIRE);
        Phone.type("飞龙");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.type("龙飞九天");
        Phone.press(Phone.LEFT_SOFT);
        // The name typed, 飞龙, comes back with 军 appended.
        answered("飞龙军创建成功，24小时内入会人数够2人即成立");
        assertEquals(100000L, WorldScene.getPlayer().getSilver());
    }

    @Test
    public void e_myLegionShowsItsInfoMembersAndGenerals() {
        myLegion();
        // rows() is passed as the message, so a failure shows what the screen listed.
        assertTrue(rows(), rows().contains("达到1级"));
        assertTrue(((RichTextBlock) Phone.field(Phone.top(), "infoPanel")).getText().startsWith("[c=ffff00]飞龙军[/c][[c=ffff00]成立中[/c]]"));
        // RIGHT moves from the info tab to members, then to generals; the two LEFTs return to the
        // info tab.
        Phone.press(Phone.RIGHT);
        Phone.waitFor("the members", () -> rows().contains("guest1_0") && rows().contains("主公/"));
        Phone.press(Phone.RIGHT);
        Phone.waitFor("the generals", () -> rows().contains("guest1_0") && rows().contains("0贡献"));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        choose("刷新");
        Phone.waitFor("the legion anew", () -> Phone.canvas().getDialog() == null && rows().contains("达到1级"));
    }

    @Test
    public void f_approvingAnApplication() {
        // The request lord1_0 sends here produces the application that the menu item counts.
        lord("200`A6|3`A5@");
        choose("刷新");
        // The label carries the count, so it matches only while one application is pending.
        choose("参军申请[1人]");
        Phone.waitFor("the applications", () -> Phone.top() instanceof RecordListScreen && rows().contains("lord1_0"));
        choose("批准");
        answered("已批准lord1_0加入飞龙军");
    }

    static void member(String label) {
        myLegion();
        choose("刷新");
        Phone.press(Phone.RIGHT);
        Phone.waitFor("the members", () -> rows().contains("lord1_0"));
        // DOWN moves the selection from the first member row to lord1_0's.
        Phone.press(Phone.DOWN);
        choose(label);
    }

    @Test
    public void g_appointingAndDismissingAnOfficer() {
        member("任命");
        // 任命 opens a second menu of offices, and the choice is confirmed in a dialog.
        pick("左丞相");
        assertEquals("确认要把 lord1_0 任命为左丞相？", Phone.dialogText());
        Phone.press(Phone.LEFT_SOFT); // the answer gives way to the reloaded list
        Phone.waitFor("the office", () -> Phone.canvas().getDialog() == null && rows().contains("lord1_0[l]1,2,[/l][[c=33ffff]左丞相/"));
        Phone.press(Phone.DOWN); // the reloaded list selects the first row again
        choose("免职");
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("no office", () -> Phone.canvas().getDialog() == null && rows().contains("lord1_0[l]1,2,[/l][[c=ffff00]0活力"));
    }

    @Test
    public void h_settingTheLevelToJoinAndTheSlogan() {
        myLegion();
        choose("参军限制");
        Phone.waitFor("the form", () -> Phone.top() instanceof InputForm);
        Phone.press(Phone.FIRE);
        Phone.type("20");
        Phone.press(Phone.LEFT_SOFT);
        answered("入会等级已设为20级");
        backToTheWorld();
        myLegion();
        assertTrue(rows(), rows().contains("达到20级"));
        choose("修改口号");
        Phone.press(Phone.FIRE);
        Phone.type("天下无双");
        Phone.press(Phone.LEFT_SOFT);
        answered("军团口号已修改");
        assertEquals("天下无双", GameScreen.guild.getDeclaration());
        backToTheWorld();
        myLegion();
        choose("抗性设置");
        Phone.waitFor("the form", () -> Phone.top() instanceof InputForm);
        Phone.press(Phone.FIRE);
        // FIRE on the first field opens a menu where 抗火 is picked; DOWN and FIRE do the same on
        // the second field for 抗毒.
        pick("抗火");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        pick("抗毒");
        Phone.press(Phone.LEFT_SOFT);
        answered("军团抗性已设置");
        backToTheWorld();
        myLegion();
        assertTrue(rows(), rows().contains("抗火0%,抗毒0%,"));
    }

    @Test
    public void i_broadcastingToTheMembers() {
        myLegion();
        choose("军内群发");
        // No submit key is pressed here; answered waits for the dialog right after typing.
        Phone.type("今晚攻城");
        answered("已经发送");
    }

    @Test
    public void j_speakingInTheLegionChannel() {
        myLegion();
        choose("军团聊天");
        Phone.waitFor("the legion channel", () -> Phone.top() instanceof ChannelChatScreen);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.FIRE);
        Phone.type("集合");
        Phone.press(Phone.LEFT_SOFT);
        // The words must show up among the channel's rows once sent.
        Phone.waitFor("the words in the channel", () -> rows().contains("集合"));
    }

    @Test
    public void k_donatingSilver() {
        envoy(1); // 军团捐献
        Phone.waitFor("the form", () -> Phone.top() instanceof InputForm);
        Phone.press(Phone.FIRE);
        Phone.type("1000");
        Phone.press(Phone.LEFT_SOFT);
        answered("捐献成功，军团资金增加1000两");
        // Silver falls from 100000 to 99000, and 1000 silver gives a contribution of 10.
        assertEquals(99000L, WorldScene.getPlayer().getSilver());
        assertEquals(10, GameScreen.guild.getMemberContribution());
        myLegion();
        assertTrue(rows(), rows().contains("2[0/0/1]")); // 成员[一/二/三线]: the hero's contribution makes him a 三线名将
    }

    @Test
    public void l_theHistoryAndAnotherLegionsData() {
        envoy(2); // 军团历史
        Phone.waitFor("the history", () -> rows().contains("guest1_0向军团捐献了1000两"));
        // The history lists the events in order, one per line.
        assertTrue(rows().contains(" guest1_0创建了飞龙军\nlord1_0加入了飞龙军\n飞龙军成立\n"));
        backToTheWorld();
        Phone.press(Phone.LEFT_SOFT);
        Phone.press('6');
        Phone.press('2');
        Phone.waitFor("the legion ranking", () -> Phone.top() instanceof ItemListScreen && Phone.canvas().getDialog() == null);
        // The first row is selected, so 军团资料 shows 青龙军.
        choose("军团资料"); // 青龙军
        Phone.waitFor("its data", () -> Phone.top() instanceof LegionScreen && Phone.canvas().getDialog() == null);
        assertTrue(((RichTextBlock) Phone.field(Phone.top(), "infoPanel")).getText().endsWith("——青龙军威震天下"));
        assertTrue(rows(), rows().contains("30[0]"));
    }

    @Test
    public void m_expellingAMember() {
        member("开除");
        Phone.press(Phone.LEFT_SOFT);
        answered("已将lord1_0开除出飞龙军");
        assertTrue(!rows().contains("lord1_0"));
    }

    @Test
    public void n_retiringHandsTheLegionToTheOfficer() {
        Phone.server().answerAll("195`A6|3`B1!1`A5@"); // lord1_0 is of level 1
        lord("200`A6|3`A5@");
        Phone.server().answerAll("203`A6|3001`B1!1`A5@197`A6|3`B1!3001`B1!3`B1!0`A5@"); // the hero takes him back as 左丞相
        myLegion();
        choose("刷新");
        choose("退位让贤");
        // LEFT_SOFT confirms the handover.
        Phone.press(Phone.LEFT_SOFT);
        answered("lord1_0已继任飞龙军主公");
        assertEquals(3, GameScreen.guild.getKind());
    }

    @Test
    public void o_leavingAtTheEnvoy() {
        envoy(3); // 离开军团
        // LEFT_SOFT confirms leaving.
        Phone.press(Phone.LEFT_SOFT);
        answered("您已离开飞龙军");
        assertEquals(null, GameScreen.guild);
    }

    @Test
    public void p_defecting() {
        backToTheWorld();
        Phone.press(Phone.LEFT_SOFT);
        Phone.press('6');
        Phone.press('2');
        Phone.waitFor("the legion ranking", () -> Phone.top() instanceof ItemListScreen && Phone.canvas().getDialog() == null);
        // Two DOWNs reach the third row, 飞龙军.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        choose("加入"); // 飞龙军
        answered("已向飞龙军提交参军申请，请等待批准");
        lord("203`A6|3002`B1!1`A5@197`A6|3`B1!3002`B1!4`B1!0`A5@"); // lord1_0 takes the hero in as 右丞相
        myLegion();
        choose("刷新");
        choose("叛军出走");
        assertEquals("确认要从飞龙军叛逃出走么？", Phone.dialogText());
        // LEFT_SOFT confirms the question just checked.
        Phone.press(Phone.LEFT_SOFT);
        answered("您已从飞龙军叛逃出走");
        assertEquals(null, GameScreen.guild);
    }
}
