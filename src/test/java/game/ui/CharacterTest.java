/*
 * Works through the 状态 pages in name order, each test starting where the last one left off:
 * attributes, point allocation, skills, titles and the life story. row reads a list row's fields
 * straight from the top screen. menu opens an item under the world menu's first entry. backToWorld
 * presses back until the world shows with no dialog. BattleTest and BagTest reuse row and menu.
 */
package game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.model.GameState;
import app.util.MathUtil;
import app.model.ScoreEntry;
import main.Phone;

/** The 状态 menu: attributes, points, skills, titles, personality and life. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    /** The text of row i of the top list: its label and value. */
    static String row(int i) {
        Object row = ((Vector) Phone.field(Phone.top(), "items")).elementAt(i);
        // Joins the two fields with '=', as in 居住地=新手村 for row 9.
        return Phone.field(row, "value") + "=" + Phone.field(row, "title");
    }

    static void menu(char item) {
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press('1');
        Phone.press(item);
    }

    static void backToWorld() {
        // Makes at most five presses and stops early once the world is on top with no dialog, so
        // an unexpected screen cannot keep it pressing forever.
        for (int i = 0; i < 5 && (Phone.canvas().getDialog() != null || !(Phone.top() instanceof WorldScene)); i++) {
            Phone.press(Phone.RIGHT_SOFT);
        }
    }

    @Test
    public void a_key1ShowsTheAttributes() {
        Phone.press('1');
        Phone.waitFor("the attributes", () -> Phone.top() instanceof AttributePage);
        assertEquals("居住地=新手村", row(9));
        assertEquals("升级效率=(100+0)%", row(1));
        Object bars = Phone.field(Phone.top(), "infoPanel"); // hp / its most, mp / its most
        // The bars hold symbol codes, so the expected text is converted with
        // MathUtil.toSymbolCodes instead of being compared as a string.
        assertArrayEquals(MathUtil.toSymbolCodes("60 / 60"), (int[]) Phone.field(bars, "topSymbols"));
        assertArrayEquals(MathUtil.toSymbolCodes("30 / 30"), (int[]) Phone.field(bars, "bottomSymbols"));
        assertEquals("攻击=20", row(4)); // snapshot fields 17 and 18, the attack and speed a fight reads
        assertEquals("速度=12", row(6));
        String[] tips = {"活力值", "状态", "房产"}; // the tips of rows 2, 3 and 8 (t/huoyueIntr, tiliIntr, houseBuyIntr)
        int[] rows = {2, 3, 8};
        for (int i = 0; i < tips.length; i++) {
            // Moves down only until selectedIndex reaches the target row, so the rows must be
            // visited in increasing order: 2, 3, then 8.
            while ((Integer) Phone.field(Phone.top(), "selectedIndex") < rows[i]) {
                Phone.press(Phone.DOWN);
            }
            Phone.press(Phone.FIRE); // 说明
            String tip = Phone.awaitDialogText();
            assertTrue(tip, tip.startsWith(tips[i]));
            // Closes the tip before moving on to the next row.
            Phone.press(Phone.FIRE);
        }
    }

    @Test
    public void b_manualAllocationFreesTheAutoPoints() {
        // Two RIGHT presses reach the points page, where automatic allocation has already spent
        // the points.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals("体质点=2", row(1));
        assertEquals("敏捷点=2", row(4));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the confirmation", () -> Phone.dialogText().startsWith("是否取消20级以前属性点自动分配功能"));
        Phone.press(Phone.LEFT_SOFT);
        // Cancelling automatic allocation takes its points back: 体质点 falls from 2 to 1, and the
        // free points reach 4.
        Phone.waitFor("the freed points", () -> WorldScene.getPlayer().isManualAlloc() && row(1).equals("体质点=1"));
        assertEquals("当前属性点=4", row(0));
    }

    @Test
    public void c_spendingAPointRaisesTheAttribute() {
        Phone.press(Phone.FIRE);
        Phone.waitFor("the allocation panel", () -> Phone.top() instanceof AllocationPanel);
        assertArrayEquals(new int[] {1, 1, 1, 1}, (int[]) Phone.field(Phone.top(), "basePoints")); // 体, 智, 力, 敏
        assertEquals(20, ((int[]) Phone.field(Phone.top(), "statValues"))[2]); // 攻击
        assertEquals(11, ((int[]) Phone.field(Phone.top(), "statValues"))[4]); // 速度: 10 and 1 a point of 敏
        // RIGHT adds one point, and after confirming, 体质点 reads 2 and 3 free points remain.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the confirmation", () -> Phone.dialogText().equals("确定分配吗?"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the new points", () -> Phone.top() instanceof AttributePage && row(1).equals("体质点=2"));
        assertEquals("当前属性点=3", row(0));
        // Returns to the world so that d_ can open the menu again.
        backToWorld();
    }

    @Test
    public void d_theSkillPageShowsTheLearntSkill() {
        menu('5');
        Phone.waitFor("the skills", () -> Phone.top() instanceof SkillPanel);
        // The first learnt skill is read from the panel's skills array.
        assertEquals("舍命一击", ((GameState[]) Phone.field(Phone.top(), "skills"))[0].getTitle());
        Phone.press(Phone.RIGHT); // the second slot (the tab cursor, as in the deputies)
        assertEquals("10级以上学习", ((String[]) Phone.field(((Vector) Phone.field(Phone.top(), "items")).elementAt(0), "text"))[0]);
        backToWorld();
    }

    @Test
    public void e_showingATitleMarksItShown() {
        menu('7');
        Phone.waitFor("the titles", () -> Phone.top() instanceof RecordListScreen);
        Phone.press(Phone.FIRE);
        // FIRE on the first title shows it, after which the hero's second label carries that
        // title.
        Phone.waitFor("the answer", () -> Phone.dialogText().equals("称号已显示"));
        assertEquals("初出茅庐", WorldScene.getPlayer().getLabel2());
        assertEquals(2, ((ScoreEntry) ((Vector) Phone.field(Phone.top(), "items5")).elementAt(0)).getScore());
        backToWorld();
    }

    @Test
    public void g_theLifeStoryShowsItsEntries() {
        menu('9');
        // Waits until the single entry has loaded, since the screen can be on top before its list
        // is filled.
        Phone.waitFor("the life story", () -> Phone.top() instanceof MessageScreen
                && ((Vector) Phone.field(Phone.top(), "items")).size() == 1);
        assertTrue(Phone.canvas().getDialog() == null);
        backToWorld();
    }
}
