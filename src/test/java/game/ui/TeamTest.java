/*
 * Walks one role through the team channel against a second player whose messages the server
 * relays, checking screens, dialog texts and the shared GameScreen team state (groupCache,
 * groupState, flagOn). The tests run in name order and each starts on the screen the previous one
 * left, so a failure early on derails the rest. Every step presses a key through Phone and then
 * polls with waitFor, which retries every 100 ms for up to 20 s.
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
import main.Phone;

/** 组队频道: another player's team listed, viewed, applied to, left; its invitation; being removed; my own team created and disbanded. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeamTest {

    @BeforeClass
    public static void start() throws Exception {
        RelationsTest.startWithAnotherPlayer();
        // Registered before the world is entered; test a expects this team as the list's first
        // entry.
        Phone.server().answerAs(RelationsTest.OTHER, "6000`A6|0`A5@"); // guest1_2 leads a team
        Phone.enterWorld();
        Phone.calm();
    }

    /**
     * Expects the world to be on top: the right soft key's menu is reached from there.
     */
    static void teams() {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press('3'); // 组队频道
    }

    @Test
    public void a_theTeamIsListedAndCreatingOneAtLevel1IsRefused() {
        teams();
        // Checking the first item as well as the screen type waits for the list's content, not
        // only for the empty screen.
        Phone.waitFor("the list", () -> Phone.top() instanceof RecordListScreen && RelationsTest.item(0).contains("guest1_2"));
        // The item is also the failure message, so a mismatch shows the whole entry.
        assertTrue(RelationsTest.item(0), RelationsTest.item(0).endsWith("(1/5)[/c]"));
        Phone.press(Phone.LEFT_SOFT);
        // A new role is level 1; test e raises the level before it creates a team.
        assertEquals("等级大于10级才能创建队伍", Phone.dialogText());
        Phone.press(Phone.FIRE);
    }

    @Test
    public void b_applyingAgreedToByTheLeaderJoinsTheTeam() {
        // Relies on test a leaving the list open with its first entry selected.
        Phone.press(Phone.FIRE); // 详情
        Phone.waitFor("the details", () -> Phone.top() instanceof TeamDetailScreen && RelationsTest.item(0).contains("guest1_2"));
        Phone.press(Phone.LEFT_SOFT); // 加入
        assertEquals("申请已提交,等待队长同意", Phone.dialogText());
        // Reads the server's private pushes map by reflection, so the leader's reply below goes
        // out only after the application has reached the server.
        Phone.waitFor("the application", () -> ((java.util.Map) Phone.field(Phone.server(), "pushes")).containsKey(RelationsTest.OTHER));
        RelationsTest.otherSends("6002`A6|0`B1!ME`B1!" + RelationsTest.OTHER);
        Phone.waitFor("the answer", () -> "您已加入guest1_2的队伍".equals(Phone.dialogText()));
        Phone.waitFor("the members", () -> GameScreen.groupCache.size() == 2);
    }

    @Test
    public void c_leavingMyTeam() {
        // Closes the answer, then two right soft presses back out of the details and the list.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene);
        teams();
        // Inside a team the channel opens the team's details directly, with this role below the
        // leader at item 1.
        Phone.waitFor("my team", () -> Phone.top() instanceof TeamDetailScreen && RelationsTest.item(1).contains(WorldScene.getPlayer().getName()));
        Phone.press(Phone.LEFT_SOFT); // 离队
        // Leaving must reset groupState and empty groupCache as well as returning to the world.
        Phone.waitFor("the world, out of the team", () -> Phone.top() instanceof WorldScene && GameScreen.groupState == 0 && GameScreen.groupCache.size() == 0);
    }

    @Test
    public void d_anInvitationAgreedToJoinsAndTheLeaderCanRemoveMe() {
        RelationsTest.otherSends("6009`A6|ME");
        RelationsTest.openNotice(ChoiceDialog.MODE_TEAM_INVITE_INFO);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 同意
        Phone.waitFor("the answer", () -> "您已加入guest1_2的队伍".equals(Phone.dialogText()));
        Phone.press(Phone.FIRE);
        RelationsTest.otherSends("6006`A6|ME");
        Phone.waitFor("the removal", () -> "您已经被移出队伍".equals(Phone.dialogText()));
        // Asserted without waiting, so the cache must be emptied no later than the removal dialog
        // appears.
        assertEquals(0, GameScreen.groupCache.size());
        Phone.press(Phone.FIRE);
    }

    @Test
    public void e_myOwnTeamCreatedAnApplicationAgreedToTheMemberRemovedAndTheTeamDisbanded() {
        // Only the client's copy of the level changes, enough to pass the check that refused
        // creation in test a.
        WorldScene.getPlayer().setLevel(10); // a role of level 10
        teams();
        Phone.waitFor("the list", () -> Phone.top() instanceof RecordListScreen && RelationsTest.item(0).contains("guest1_2"));
        Phone.press(Phone.LEFT_SOFT); // 创建队伍
        // The 管理 label tells this role's own team from the member's view, whose left key read 离队
        // in test c.
        Phone.waitFor("my team", () -> Phone.top() instanceof TeamDetailScreen && "管理".equals(Phone.top().getLeftLabel()));
        Phone.press(Phone.RIGHT_SOFT);
        RelationsTest.otherSends("6008`A6|0");
        RelationsTest.otherSends("6001`A6|ME"); // guest1_2 disbands his team and applies to mine
        RelationsTest.openNotice(ChoiceDialog.MODE_TEAM_INVITE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 同意
        Phone.waitFor("the members", () -> GameScreen.groupCache.size() == 2);
        teams();
        Phone.waitFor("my team", () -> Phone.top() instanceof TeamDetailScreen && RelationsTest.item(1).contains("guest1_2"));
        Phone.press(Phone.DOWN);
        RelationsTest.choose("移除");
        // One entry left: this role alone, after the other player's removal.
        Phone.waitFor("the world, him removed", () -> Phone.top() instanceof WorldScene && GameScreen.groupCache.size() == 1);
        teams();
        Phone.waitFor("my team", () -> Phone.top() instanceof TeamDetailScreen && "管理".equals(Phone.top().getLeftLabel()));
        Phone.press(Phone.LEFT_SOFT); // 管理
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 解散队伍
        Phone.waitFor("the world, no team", () -> Phone.top() instanceof WorldScene && !GameScreen.flagOn && GameScreen.groupCache.size() == 0);
    }
}
