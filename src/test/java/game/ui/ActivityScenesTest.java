package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import app.core.ActorSprite;
import main.Phone;

/** Joining the activity scenes beyond 斗将: 活动使者 takes the hero to 华山论剑 (74), 军团资格赛's NPC to its scene (37); in neither is 活动使者 summoned. */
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
        // the NPC talked to stays the hero's target until the scene's first frame looks again; FIRE before that would talk to him
        Phone.waitFor("the NPC left behind", () -> !(Phone.field(Phone.top(), "targetObject") instanceof ActorSprite)
                || ((ActorSprite) Phone.field(Phone.top(), "targetObject")).getId() != npc);
        Phone.calm();
    }

    /** Chooses the n-th NPC of 活动 and returns the refusal shown in an activity scene. */
    static String summonRefused(char n) {
        Phone.press(Phone.LEFT_SOFT);
        Phone.press('7');
        Phone.press(n);
        String refusal = Phone.awaitDialogText();
        Phone.press(Phone.FIRE);
        return refusal;
    }

    /** Leaves the scene by its exit two tiles right of the middle, to 新手村, from the middle row or below it. */
    static void leave() {
        if (WorldScene.getPlayer().getY() > 160) {
            TreasureTest.walk(Phone.UP, "the middle row", () -> WorldScene.getPlayer().getY() <= 160);
        }
        TreasureTest.walk(WorldScene.getPlayer().getX() > 192 ? Phone.LEFT : Phone.RIGHT, "新手村",
                () -> Phone.top() instanceof WorldScene && WorldScene.map != null && WorldScene.map.getId() == 1);
        Phone.calm();
    }

    @Test
    public void theEnvoyAndTheQualifiersNpcTakeTheHeroIntoTheirScenes() {
        joinFrom('7', 58, 15, 74);
        assertEquals("在此场景无法召唤", summonRefused('7')); // 活动使者: not in an activity scene
        leave();
        joinFrom('4', 45, 1, 37);
        assertEquals("在此场景无法召唤", summonRefused('7'));
    }
}
