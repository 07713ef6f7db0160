package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Phone;

/** K2 beyond 斗将: 活动使者 takes the hero to 华山论剑 (74); from there 军团资格赛's NPC takes it to its scene (37), where 活动使者 is not summoned (K1). */
public class ActivityScenesTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    static void joinFrom(char n, int npc, int row, int scene) {
        ActivityTest.talkTo(n, npc);
        NewsTest.choose(row);
        Phone.waitFor("the scene " + scene, () -> Phone.top() instanceof WorldScene && WorldScene.map != null && WorldScene.map.getId() == scene);
        Phone.calm();
    }

    @Test
    public void theEnvoyAndTheQualifiersNpcTakeTheHeroIntoTheirScenes() {
        joinFrom('7', 58, 15, 74);
        joinFrom('4', 45, 1, 37);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press('7');
        Phone.press('7'); // 活动使者: not in an activity scene (K1)
        assertEquals("在此场景无法召唤", Phone.awaitDialogText());
    }
}
