package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import app.game.GameScreen;
import main.Phone;

/** 县令 on map 2: I invite a friend to an empty seat of my brotherhood (结拜席位), he takes it; he unties it and I forgive him. */
public class SwornTest {

    @BeforeClass
    public static void start() throws Exception {
        RelationsTest.enterWorldBesideAnotherPlayer();
        Phone.server().answerAll("74`A6|" + RelationsTest.OTHER + "`A5@"); // guest1_2 is my friend
    }

    @Test
    public void aFriendInvitedTakesASeatAndIForgiveHimUntyingIt() {
        PkTest.toMagistrate();
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE); // 结拜席位
        Phone.waitFor("my seats", () -> Phone.top() instanceof RecordListScreen && RelationsTest.item(0).contains(WorldScene.getPlayer().getName()));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT); // 邀请好友, on an empty seat
        Phone.waitFor("my friends", () -> Phone.top() instanceof RecordListScreen && RelationsTest.item(0).contains("guest1_2"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 邀请结拜
        assertEquals("已向对方发送结拜邀请,请等待他的回复.", Phone.dialogText());
        Phone.waitFor("the invitation", () -> ((java.util.Map) Phone.field(Phone.server(), "swornInvites")).containsKey(RelationsTest.OTHER));
        RelationsTest.otherSends("6128`A6|ME");
        Phone.waitFor("his answer", () -> "guest1_2与您结拜".equals(Phone.dialogText()));
        assertEquals(1, GameScreen.caches[1].size()); // my sworn brother among my kin
        Phone.press(Phone.FIRE);
        RelationsTest.otherSends("89`A6|1`B1!ME");
        RelationsTest.openNotice(ChoiceDialog.MODE_UNTIE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 谅解
        Phone.waitFor("the answer", () -> "您谅解了guest1_2".equals(Phone.dialogText()));
        assertEquals(0, GameScreen.caches[1].size());
    }
}
