/*
 * Drives the personality list from the status menu through four steps in name order: a new
 * comment, a vote, a refused second vote and the deletion. start opens the list, which begins
 * empty, and closes its dialog. comment returns the description of the first row of items5, and
 * the vote count is embedded in that text as markup. operate opens the pop-up menu and moves n
 * lines from wherever its cursor rests. After 赞同 at offset 1, a second 赞同 is offset 0 and 删除 is
 * offset 2.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.model.Item;
import main.Phone;

/** 状态-性格: a new comment for 10 gold bricks, a vote, a second vote refused, the comment deleted. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PersonalityTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
        CharacterTest.menu('8');
        // The empty-list dialog is the sign that the list has loaded; FIRE then closes it.
        Phone.waitFor("the personality", () -> Phone.top() instanceof RecordListScreen && "无对应列表信息".equals(Phone.dialogText()));
        Phone.press(Phone.FIRE);
    }

    static String comment() {
        return ((Item) ((Vector) Phone.field(Phone.top(), "items5")).elementAt(0)).getDescription();
    }

    /** Opens the menu 新建[10金砖], 赞同, 票数详情, 删除[10金砖] (it keeps its cursor) and chooses n lines below the cursor. */
    static void operate(int n) {
        // Waiting for no dialog lets FIRE open the menu rather than close a dialog left by the
        // previous test.
        Phone.waitFor("no dialog", () -> Phone.canvas().getDialog() == null);
        Phone.press(Phone.FIRE);
        for (int i = 0; i < n; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void a_aNewCommentIsListed() {
        Phone.press(Phone.LEFT_SOFT); // 新建
        Phone.type("为人正直");
        Phone.waitFor("the answer", () -> "评价已发表".equals(Phone.dialogText()));
        assertEquals("为人正直[c=ffff00][0票][/c]", comment());
        // The player holds 10 gold after paying 10 for the new comment.
        assertEquals(10L, WorldScene.getPlayer().getGold());
        Phone.press(Phone.FIRE);
    }

    @Test
    public void b_aVoteIsCounted() {
        operate(1); // 赞同
        Phone.waitFor("the answer", () -> "投票成功".equals(Phone.dialogText()));
        assertEquals("为人正直[c=ffff00][1票][/c]", comment());
        Phone.press(Phone.FIRE);
    }

    @Test
    public void c_aSecondVoteIsRefused() {
        operate(0); // 赞同
        Phone.waitFor("the answer", () -> "您已投过票".equals(Phone.dialogText()));
        Phone.press(Phone.FIRE);
    }

    @Test
    public void d_theCommentIsDeleted() {
        operate(2); // 删除[10金砖]
        Phone.waitFor("the answer", () -> "评价已删除".equals(Phone.dialogText()));
        // Deleting costs another 10, which leaves 0.
        assertEquals(0L, WorldScene.getPlayer().getGold());
    }
}
