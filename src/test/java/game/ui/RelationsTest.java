/*
 * Plays social events against a second role of another account, whose requests the test server
 * sends as if they came from that player. The tests run in name order, so the friendship exists
 * before 寻找 and the master tie before the duel. startWithAnotherPlayer hands answerAll an account
 * string followed by three copies of one role record. otherSends puts the local role's id in place
 * of ME and has the server answer as OTHER. openNotice waits for a queued event, goes back to the
 * world, opens the notice and checks the dialog's mode. item and choose read and drive list
 * screens by reflection.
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

/** Another player (guest1_2) asks me to be friends, PKs me (仇人, PK记录), then duels me for a stake (切磋). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RelationsTest {
    static final int OTHER = 3003; // guest1_2, the third role

    @BeforeClass
    public static void start() throws Exception {
        enterWorldBesideAnotherPlayer();
    }

    static String item(int i) {
        // items holds the rows of the top screen; their text carries markup, so callers test it
        // with contains.
        return (String) Phone.field(((Vector) Phone.field(Phone.top(), "items")).elementAt(i), "text");
    }

    /** Opens the list's menu and chooses the entry. */
    static void choose(String label) {
        Phone.press(Phone.FIRE);
        Object menu = Phone.field(Phone.top(), "popupMenu");
        Vector items = (Vector) Phone.field(menu, "items");
        // Presses DOWN until the focused entry's label matches, reading focusIndex afresh after
        // each press; after items.size() presses the loop stops and FIRE takes whatever is
        // focused.
        for (int i = 0; i < items.size() && !label.equals(Phone.field(items.elementAt((Integer) Phone.field(menu, "focusIndex")), "label")); i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    /** Starts the phone with a second guest account of three roles, the third of them guest1_2, the other player. */
    static void startWithAnotherPlayer() throws java.io.IOException {
        Phone.start();
        String role = "7`A6|`B1!1`B1!0`B1!1_1`B1!1`A5@";
        Phone.server().answerAll("1`A6|x`A5@" + role + role + role);
    }

    /** The same, then my own role in the world, without the roaming monsters. */
    static void enterWorldBesideAnotherPlayer() throws java.io.IOException {
        startWithAnotherPlayer();
        Phone.enterWorld();
        Phone.calm();
    }

    static void otherSends(String request) {
        // Appends `A5@ to every request; if the local role's id were 3001, otherSends("74`A6|ME")
        // would send 74`A6|3001`A5@ as OTHER.
        Phone.server().answerAs(OTHER, request.replace("ME", "" + WorldScene.getPlayer().getId()) + "`A5@");
    }

    /** Waits for the notice the other player's request raised, opens it from the world (right soft key) and checks its kind. */
    static void openNotice(int mode) {
        Phone.waitFor("the notice", () -> WorldScene.battleEvents.size() > 0);
        // Screens left open are closed one by one until the world is on top, where RIGHT_SOFT
        // opens the notice.
        while (!(Phone.top() instanceof WorldScene)) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("its choices", () -> Phone.top() instanceof ChoiceDialog);
        // The mode distinguishes a friend request from a master offer, so a notice of the wrong
        // kind fails here.
        assertEquals(mode, Phone.field(Phone.top(), "mode"));
    }

    @Test
    public void a_aFriendRequestAgreedToMakesUsFriends() {
        otherSends("74`A6|ME");
        openNotice(ChoiceDialog.MODE_FRIEND_REQUEST);
        // DOWN moves from the first choice to 同意.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 同意
        Phone.waitFor("the answer", () -> "您与guest1_2成为了好友".equals(Phone.dialogText()));
        Phone.press(Phone.FIRE);
        Phone.press('3');
        Phone.waitFor("the friends", () -> Phone.top() instanceof SocialScreen && item(0).contains("guest1_2"));
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void b_onePkingMeIsAnEnemyWithARecordAndCanBeDeleted() {
        otherSends("2008`A6|ME`B1!0");
        Phone.waitFor("the notice", () -> "guest1_2对您发起了PK".equals(Phone.dialogText()));
        Phone.press(Phone.FIRE);
        Phone.press('3');
        Phone.waitFor("the social screen", () -> Phone.top() instanceof SocialScreen);
        Phone.press(Phone.LEFT); // 仇人, the last tab
        Phone.waitFor("the enemy", () -> item(0).contains("guest1_2"));
        choose("PK记录");
        Phone.waitFor("the records", () -> Phone.top() instanceof RecordListScreen && item(0).contains("guest1_2"));
        Phone.press(Phone.FIRE);
        // The record names the level, the map and the player who attacked.
        assertTrue(Phone.dialogText(), Phone.dialogText().contains("1级[/c]时 在新手村 被 [c=ffff00]guest1_2[/c] PK"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the enemies", () -> Phone.top() instanceof SocialScreen);
        choose("删除[5000两]");
        // Deleting an enemy costs 5000 两 and must be confirmed with LEFT_SOFT.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> "仇人已删除".equals(Phone.dialogText()));
        // The client's cache at index 3 must be empty after the deletion.
        assertEquals(0, app.game.GameScreen.caches[3].size());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void c_findingAFriendWalksToHim() {
        // Two LEFT steps take the role away from the friend, so the walk to him shows up as a
        // larger x.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        int x = WorldScene.getPlayer().getX();
        Phone.press('3');
        Phone.waitFor("the friends", () -> Phone.top() instanceof SocialScreen && item(0).contains("guest1_2"));
        choose("寻找");
        Phone.waitFor("the walk to him", () -> WorldScene.getPlayer().getX() > x);
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene);
        // A dialog may remain after the walk; it is closed so that d starts from the world without
        // one.
        if (Phone.dialogText() != null) {
            Phone.press(Phone.FIRE);
        }
    }

    @Test
    public void d_aMasterOfferAgreedToMakesHimMyMaster() {
        otherSends("756`A6|ME");
        openNotice(ChoiceDialog.MODE_DISCIPLE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 同意
        Phone.waitFor("the answer", () -> "您拜guest1_2为师".equals(Phone.dialogText()));
        Phone.press(Phone.FIRE);
        Phone.press('3');
        Phone.press(Phone.RIGHT); // 亲属
        Phone.waitFor("my master", () -> Phone.top() instanceof SocialScreen && item(0).contains("guest1_2"));
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void z_aDuelForAStakeAgreedToStartsTheFight() {
        Phone.press('3');
        Phone.press(Phone.RIGHT); // 亲属: he is my master now
        Phone.waitFor("my kin", () -> Phone.top() instanceof SocialScreen && item(0).contains("guest1_2"));
        choose("切磋");
        // The stake of 100 goes into the prompt that 切磋 opens.
        Phone.type("100");
        assertEquals("已向对方发起切磋请求,请等待对方同意", Phone.awaitDialogText());
        // Waits until the server's duels map holds the challenge before OTHER's acceptance is
        // sent.
        Phone.waitFor("the challenge", () -> !((java.util.Map) Phone.field(Phone.server(), "duels")).isEmpty());
        otherSends("2011`A6|0`B1!");
        Phone.waitFor("the fight", () -> Phone.top() instanceof BattleController);
    }
}
