package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import app.game.GameScreen;
import main.Phone;

/** 县令's 我的拜师贴 once guest1_2 took me as his apprentice: a master is kept among my kin, so no post is asked for. */
public class MasterCheckTest {

    @BeforeClass
    public static void start() throws Exception {
        RelationsTest.enterWorldBesideAnotherPlayer();
    }

    @Test
    public void withAMasterMyMasterSeekingPostIsRefused() {
        RelationsTest.otherSends("757`A6|ME`B1!1"); // guest1_2 takes me as his apprentice
        Phone.waitFor("my master among my kin", () -> GameScreen.caches[1].size() == 1);
        PkTest.toMagistrate();
        while ((Integer) Phone.field(Phone.top(), "selectedRow") != 8) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE); // 我的拜师贴
        assertEquals("您已经有师傅了，不需要再发拜师贴", Phone.awaitDialogText());
    }
}
