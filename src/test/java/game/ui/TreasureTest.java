package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import game.sprite.GoldSprite;
import main.Phone;

/** 挖宝 in the mine (map 27, through the exit at the bottom left of map 1): refused to a hero who never recharged, a find once paid. */
public class TreasureTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    /** Holds the arrow key down until the condition holds. */
    static void walk(int key, String what, Phone.Condition until) {
        Phone.canvas().keyPressed(key);
        Phone.waitFor(what, until);
        Phone.canvas().keyReleased(key);
    }

    @Test
    public void diggingWithoutARechargeIsRefused() {
        walk(Phone.LEFT, "the left side", () -> WorldScene.getPlayer().getX() <= 48);
        walk(Phone.DOWN, "矿坑", () -> Phone.top() instanceof WorldScene && WorldScene.map.getId() == 27);
        Phone.calm();
        assertEquals("矿坑", WorldScene.map.getName());
        walk(Phone.LEFT, "the dig site's column", () -> WorldScene.getPlayer().getX() <= 60);
        walk(Phone.DOWN, "the dig site", () -> Phone.field(Phone.top(), "targetObject") instanceof GoldSprite);
        Phone.press(Phone.FIRE);
        assertEquals("您未使用充值卡进行充值，无法参加挖宝活动。", Phone.awaitDialogText());
        Phone.press(Phone.FIRE);
        WorldScene.getPlayer().setAccountLevel(2); // the account paid, in the test only: the stand-in takes no payment
        long before = WorldScene.getPlayer().getSilver();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the find", () -> Phone.dialogText() != null && Phone.dialogText().matches("您挖到了\\d+两银子\n剩余次数:2"));
        Phone.waitFor("the silver found", () -> WorldScene.getPlayer().getSilver() > before);
    }
}
