/*
 * start sets up a mount: from the trainer's page it adopts the free pony at the stable, then opens
 * the mount screen from the character menu. Tests in name order then ride the pony, train it twice
 * and are refused the third time, and dismount. pony() reads the first mount on every call, so
 * later checks see the current values.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.game.GameScreen;
import game.sprite.RoleSprite2;
import main.Phone;

/** 马棚 (教头's page): adopt the pony; 状态-坐骑: ride, train until the silver runs out, rest. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MountTest {

    @BeforeClass
    public static void start() throws Exception {
        TrainerTest.start();
        TrainerTest.option(2); // 马棚: a new role adopts its pony there
        Phone.waitFor("the stable", () -> Phone.top() instanceof HorseRideScreen);
        assertTrue(ActivityTest.shownText(), ActivityTest.shownText().endsWith("新手的坐骑，免费领养。"));
        Phone.press(Phone.LEFT_SOFT); // 领养
        Phone.waitFor("the pony adopted", () -> GameScreen.mounts.size() == 1 && Phone.canvas().getDialog() == null);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        CharacterTest.menu('6');
        Phone.waitFor("my mounts", () -> Phone.top() instanceof HorseTrainScreen);
    }

    static RoleSprite2 pony() {
        return (RoleSprite2) GameScreen.mounts.getValue(0);
    }

    /**
     * LEFT_SOFT asks to train, the confirmation text is checked, and a second LEFT_SOFT accepts
     * it.
     */
    static void train() {
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.awaitDialogText().startsWith("训练一次"));
        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void a_thePonyIsRidden() {
        Phone.press(Phone.FIRE);
        // Riding sets the pony's tier and the hero's state to 1; c_ checks that both return to 0.
        Phone.waitFor("the ride", () -> pony().getTier() == 1 && Phone.canvas().getDialog() == null);
        assertEquals(1, WorldScene.getPlayer().getState());
    }

    @Test
    public void b_trainingCostsSilverUntilThereIsTooLittle() {
        train();
        // Each training costs 2000 silver: 5000 becomes 3000 and then 1000, so the third try, with
        // 1000 left, is refused.
        Phone.waitFor("the training", () -> pony().getMaxHp() == 200 && WorldScene.getPlayer().getSilver() == 3000L);
        train();
        Phone.waitFor("the training", () -> pony().getMaxHp() == 100 && WorldScene.getPlayer().getSilver() == 1000L);
        train();
        Phone.waitFor("the refusal", () -> "银两不足2000".equals(Phone.dialogText()));
        Phone.press(Phone.FIRE);
    }

    @Test
    public void c_thePonyRests() {
        // Waits for the refusal to close before pressing FIRE, so the press reaches the mount
        // screen and not the dialog.
        Phone.waitFor("no dialog", () -> Phone.canvas().getDialog() == null);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the rest", () -> pony().getTier() == 0 && Phone.canvas().getDialog() == null);
        assertEquals(0, WorldScene.getPlayer().getState());
    }
}
