package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Phone;

/** Another player challenges me to a duel for a stake (切磋); I agree and the fight starts. */
public class DuelTest {

    @BeforeClass
    public static void start() throws Exception {
        RelationsTest.enterWorldBesideAnotherPlayer();
    }

    @Test
    public void aChallengeAgreedToStartsTheFight() {
        RelationsTest.otherSends("2010`A6|ME`B1!0`B1!50");
        Phone.waitFor("the challenge", () -> WorldScene.battleEvents.size() > 0);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the challenge", () -> Phone.top() instanceof ChoiceDialog);
        assertEquals("我想和你切磋。", ((String) Phone.field(Phone.field(Phone.top(), "messageText"), "text")).substring(0, 7));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 同意
        Phone.waitFor("the fight", () -> Phone.top() instanceof BattleController);
    }
}
