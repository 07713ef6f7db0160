/*
 * Walks the social circle screen in name order, each test starting where the last left off. It
 * searches for another player by name, adds him as a friend, finds him in the list and opens his
 * profile's life story. It then sends a private message, breaks the friendship and speaks in the
 * channel. item reads the text of the current screen's i-th entry, and menu opens the selected
 * entry's action menu and picks an action by counting DOWN presses from its top.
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

/** 社交圈 (key 3): search, add, list, profile, private and channel chat, break a relation. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialTest {

    @BeforeClass
    public static void start() throws Exception {
        RelationsTest.enterWorldBesideAnotherPlayer();
        WorldScene.spawnPool.removeAllElements(); // no monster or NPC walks into these jobs
    }

    /**
     * Reads the text field of the i-th element of the current screen's items vector.
     */
    static String item(int i) {
        return (String) Phone.field(((Vector) Phone.field(Phone.top(), "items")).elementAt(i), "text");
    }

    /**
     * FIRE opens the entry's menu, downs moves the cursor, and FIRE chooses; callers pass 2 for
     * 加为好友 or 查看资料, 0 for 私聊 and 5 for 解除好友关系.
     */
    static void menu(int downs) {
        Phone.press(Phone.FIRE);
        for (int i = 0; i < downs; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void a_searchingByNameListsThePlayer() {
        Phone.press('3');
        Phone.press(Phone.FIRE); // 密探[搜索好友]
        Phone.press(Phone.FIRE);
        Phone.type("guest1_2");
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the results", () -> item(0).contains("guest1_2"));
    }

    @Test
    public void b_addingAFriendIsConfirmed() {
        menu(2); // 加为好友
        Phone.waitFor("the answer", () -> "已将guest1_2加为好友".equals(Phone.dialogText()));
    }

    @Test
    public void c_theFriendIsInTheList() {
        // Three RIGHT_SOFT presses back out of the screens the search opened before key 3 reopens
        // the social screen.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press('3');
        Phone.waitFor("the social screen", () -> Phone.top() instanceof SocialScreen);
        // A new friend's entry ends with a friendship value of 0.
        assertTrue(item(0), item(0).contains("guest1_2") && item(0).endsWith(".友好度0"));
    }

    @Test
    public void d_theProfileShowsTheFriend() {
        menu(2); // 查看资料
        Phone.waitFor("the profile", () -> Phone.top() instanceof PlayerInfoScreen && Phone.dialogText() == null);
        assertEquals("guest1_2", ((game.sprite.Walker) Phone.field(Phone.top(), "player")).getName());
        // Tabs are stepped with RIGHT until index 4, the life story tab.
        while ((Integer) Phone.field(Phone.top(), "selectedTab") != 4) {
            Phone.press(Phone.RIGHT); // 生平
        }
        // The (?s) flag lets .* cross line breaks, so the title and the life story line may sit on
        // different lines.
        Phone.waitFor("the titles and the life story", () -> Phone.dialogText() == null
                && ((app.text.RichTextBlock) Phone.field(Phone.top(), "textPanel")).getText().matches("(?s).*初出茅庐.*guest1_2初入江湖.*"));
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void e_anEmptyPrivateMessageIsRefusedAndATypedOneKept() {
        menu(0); // 私聊
        Phone.waitFor("the chat", () -> Phone.top() instanceof ChatScreen);
        // Sending with nothing typed is refused with a dialog; the two FIREs close it and open the
        // text box.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("输入的内容不能为空", Phone.dialogText());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.type("你好");
        Phone.press(Phone.LEFT_SOFT);
        // The sent line shows as the first chat entry.
        assertTrue(item(0), item(0).endsWith("你好"));
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void f_breakingTheFriendshipEmptiesTheList() {
        // Breaking the relation asks for confirmation, which LEFT_SOFT accepts.
        menu(5); // 解除好友关系
        assertEquals("确认要解除好友关系么？", Phone.dialogText());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> "关系已解除".equals(Phone.dialogText()));
        assertTrue(item(0), !item(0).contains("guest1_2"));
    }

    @Test
    public void g_whatISayInTheChannelIsHeard() {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene);
        // * opens the channel input, and the typed line is sent. Key 0 then opens the channel
        // screen, where the line must come back as the first entry.
        Phone.press('*');
        Phone.press(Phone.FIRE);
        Phone.type("大家好");
        Phone.press(Phone.LEFT_SOFT);
        Phone.press('0');
        Phone.waitFor("the channel", () -> Phone.top() instanceof ChannelChatScreen && item(0).endsWith("大家好"));
    }
}
