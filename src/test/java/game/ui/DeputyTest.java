/*
 * Opens the deputy panel with key 7 and works through its 操作 menu on the single deputy 廖化:
 * deploying and resting, a reward, a banquet, point allocation, general training and dismissal.
 * Tests run in name order on shared state. The reward test expects the loyalty of 80 shown in the
 * first test and leaves 85. The last test's first choose('1') rests the deputy deployed earlier,
 * which allows the dismissal and leaves the deputy list empty.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Phone;

/** The deputies (副将, key 7): deploy, reward, banquet, points, training, dismiss. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeputyTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    /** The label and value of the row of the deputy's sheet whose label is given. */
    static String row(String label) {
        // Scans the top screen's items by reflection and matches rows on their value field. It
        // returns the label and the row's title joined by "=", for example 忠诚=80, or null when no
        // row matches.
        for (Object row : (Vector) Phone.field(Phone.top(), "items")) {
            if (label.equals(Phone.field(row, "value"))) {
                return label + "=" + Phone.field(row, "title");
            }
        }
        return null;
    }

    /** Opens the 操作 menu and presses the item's digit; waits for the answer's dialog. */
    static String choose(char item) {
        // The menu must open on the panel with no dialog, or FIRE would only close a dialog.
        Phone.waitFor("the deputies, no dialog", () -> Phone.top() instanceof DeputyPanel && Phone.canvas().getDialog() == null);
        Phone.press(Phone.FIRE);
        Phone.press(item);
        // Dialog text starting with 提交 is skipped, so the wait ends on the reply that follows.
        Phone.waitFor("the answer", () -> Phone.dialogText() != null && !Phone.dialogText().startsWith("提交"));
        return Phone.dialogText();
    }

    static void close() {
        // FIRE closes the answer dialog.
        Phone.press(Phone.FIRE);
    }

    @Test
    public void a_key7ShowsTheDeputy() {
        Phone.press('7');
        Phone.waitFor("the deputies", () -> Phone.top() instanceof DeputyPanel);
        assertEquals("廖化", ((DeputyPanel) Phone.top()).getSelectedDeputy().getLabel());
        assertEquals("忠诚=80", row("忠诚"));
        assertEquals("头衔=英才", row("头衔"));
    }

    @Test
    public void b_deployingPutsTheDeputyInBattleOrder() {
        assertEquals("廖化已出战", choose('1'));
        // Deploying puts the deputy first among the hero's sub-units.
        assertEquals("廖化", WorldScene.getPlayer().getSubUnits()[0].getLabel());
        close();
    }

    @Test
    public void c_rewardRaisesTheLoyaltyForSilver() {
        assertEquals("廖化的忠诚度提升到85", choose('2'));
        close();
        // The sheet updates after the dialog closes, so the new loyalty is awaited instead of read
        // at once.
        Phone.waitFor("the new loyalty", () -> "忠诚=85".equals(row("忠诚")));
        assertEquals(4500L, WorldScene.getPlayer().getSilver());
    }

    @Test
    public void d_banquetWithoutGoldIsRefused() {
        assertEquals("金砖不足，宴请需要90金砖", choose('6'));
        close();
    }

    @Test
    public void e_allocatingAPointRaisesTheAttribute() {
        Phone.waitFor("no dialog", () -> Phone.canvas().getDialog() == null);
        Phone.press(Phone.FIRE);
        Phone.press('3');
        Phone.waitFor("the allocation panel", () -> Phone.top() instanceof AllocationPanel);
        // One RIGHT press assigns a single point; the checks after confirmation expect 体质点 at 13
        // with 3 points still free.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the confirmation", () -> "确定分配吗?".equals(Phone.dialogText()));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> "分配成功".equals(Phone.dialogText()));
        close();
        Phone.waitFor("the new points", () -> Phone.top() instanceof DeputyPanel && "体质点=13".equals(row("体质点")));
        assertEquals("可分配属性点=3", row("可分配属性点"));
    }

    @Test
    public void f_trainingShowsTheRealGeneralAndWantsAnOrder() {
        Phone.waitFor("no dialog", () -> Phone.canvas().getDialog() == null);
        Phone.press(Phone.FIRE);
        Phone.press('8');
        Phone.waitFor("the real general's values", () -> Phone.top() instanceof GeneralTrainScreen
                && Phone.field(Phone.top(), "bestNames") != null);
        // The first entry of bestNames holds the value text 1.02.
        assertEquals("1.02", ((String[]) Phone.field(Phone.top(), "bestNames"))[0]);
        assertTrue(((String) Phone.field(Phone.top(), "ownerName")).startsWith("guest1"));
        Phone.press(Phone.LEFT_SOFT); // 真将说明 (t/realIntr)
        assertTrue(Phone.awaitDialogText().startsWith("培养一次消耗1枚将军令"));
        close();
        // This FIRE asks for training and is refused without a spare 将军令; RIGHT_SOFT then leaves
        // the training screen.
        Phone.press(Phone.FIRE);
        assertEquals("您没有多余的将军令", Phone.awaitDialogText());
        close();
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void g_aRestingDeputyCanBeDismissed() {
        assertEquals("廖化已休息", choose('1'));
        close();
        Phone.waitFor("no dialog", () -> Phone.canvas().getDialog() == null);
        Phone.press(Phone.FIRE);
        // Nine DOWN presses move from the menu's first item to its tenth, the dismissal.
        for (int i = 0; i < 9; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor("the confirmation", () -> Phone.dialogText().startsWith("确定要解雇廖化"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> "已解雇廖化".equals(Phone.dialogText()));
        assertEquals(0, app.game.GameScreen.deputyList.size());
    }
}
