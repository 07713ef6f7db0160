/*
 * Three tests in name order share the magistrate page opened in a_. First, another player's 收徒贴 is
 * read and he is asked to take the hero as apprentice. Then the hero writes his own post from the
 * same page. Finally, a notice appears when the master comes online. start queues the other
 * player's post with the server before any test runs.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.game.GameScreen;
import main.Phone;

/** 县令 on map 2: another player's 收徒贴 read, he takes me as apprentice; then I write my own 收徒贴; he comes online. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MasterTest {

    @BeforeClass
    public static void start() throws Exception {
        RelationsTest.enterWorldBesideAnotherPlayer();
        Phone.server().answerAs(RelationsTest.OTHER, "753`A6|收徒：包教包会`A5@"); // guest1_2 seeks an apprentice
    }

    /**
     * Moves down n rows from the page's top row and chooses that row; 7 reaches the 收徒贴 list.
     */
    static void option(int n) {
        for (int i = 0; i < n; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void a_hisPostReadAndHeTakesMeAsApprentice() {
        PkTest.toMagistrate();
        option(7); // 收徒贴
        Phone.waitFor("the posts", () -> Phone.top() instanceof RecordListScreen && RelationsTest.item(0).contains("guest1_2"));
        RelationsTest.choose("帖子详情");
        Phone.waitFor("his post", () -> Phone.top() instanceof TopicEditor);
        assertEquals("收徒：包教包会", Phone.field(Phone.field(Phone.top(), "content"), "text"));
        Phone.press(Phone.RIGHT_SOFT);
        RelationsTest.choose("拜他为师");
        Phone.waitFor("the request", () -> "已向guest1_2发送拜师请求，等待对方答复".equals(Phone.dialogText()));
        RelationsTest.otherSends("757`A6|ME`B1!1");
        // The master is counted in the second kin cache, which holds one entry here.
        Phone.waitFor("my master among my kin", () -> GameScreen.caches[1].size() == 1);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void b_myOwnPostWrittenIsShown() {
        Phone.waitFor("his page", () -> Phone.top() instanceof EventPage);
        // Steps down until the selected row is 9, 我的收徒贴, whichever row the page was left on.
        while ((Integer) Phone.field(Phone.top(), "selectedRow") != 9) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE); // 我的收徒贴
        Phone.waitFor("my post, none yet", () -> Phone.top() instanceof TopicEditor && ((String) Phone.field(Phone.field(Phone.top(), "content"), "text")).contains("您没有发"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.type("收徒：一起练级");
        Phone.waitFor("my post", () -> "收徒：一起练级".equals(Phone.field(Phone.field(Phone.top(), "content"), "text")));
    }

    @Test
    public void c_myMasterComingOnlineIsNoticed() {
        Phone.server().answerAs(RelationsTest.OTHER, "10`A6|200`B1!200`B1!0`A5@"); // his first poll: he comes online
        // The notice may still be queued in the hud's messages or already shown in its text block,
        // so both are checked.
        Phone.waitFor("the notice 师傅", () -> {
            Object notices = Phone.field(Phone.canvas(), "topHud");
            return notices != null && (((java.util.Vector) Phone.field(notices, "messages")).contains("师傅")
                    || Phone.field(notices, "textBlock") != null && "师傅".equals(((app.text.RichTextBlock) Phone.field(notices, "textBlock")).getText()));
        });
    }
}
