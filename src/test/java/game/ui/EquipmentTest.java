/*
 * Opens 状态-装备 from the character menu and drives the equipment grid and its gem-inlay screen:
 * equipping a sword, a refused armour, a refused and then a set gem, clearing the hole for silver,
 * unequipping and discarding. Cursor moves go through pressUntil, with conditions read from the
 * top screen's fields by reflection. Equipping is checked in GameScreen.friendIds[3] and in the
 * sword's PlayerStats found in GameScreen.roles. The order matters: the gem is set in the sword
 * equipped first, the next test clears it, and unequipping relies on the cursor still being on the
 * sword's slot.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.game.GameScreen;
import app.model.PlayerStats;
import app.model.Unit;
import app.util.ArrayMap;
import main.Phone;

/** 状态-装备 and its 镶嵌宝石: put on, refused, take off, set a gem, clear a hole, throw away. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EquipmentTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
        CharacterTest.menu('2');
        Phone.waitFor("the equipment", () -> Phone.top() instanceof EquipPanel);
    }

    /** Presses the key until the condition holds (at most 30 times). */
    static void pressUntil(int key, Phone.Condition condition) {
        // Presses at most 30 times and stops early once the condition holds; the waitFor after it
        // fails the test if the condition never holds.
        for (int i = 0; i < 30 && !holds(condition); i++) {
            Phone.press(key);
        }
        Phone.waitFor("the cursor", condition);
    }

    static boolean holds(Phone.Condition condition) {
        try {
            // A condition that throws, for example on a field not yet set, counts as false and
            // does not end the loop.
            return condition.holds();
        } catch (Exception e) {
            return false;
        }
    }

    /** Moves the equipment grid's cursor to the thing of that name. */
    static void select(String name) {
        // The cursor must be in the grid, not the equipped slots (inEquipMode false), on a cell
        // whose unit carries that label.
        pressUntil(Phone.RIGHT, () -> !(Boolean) Phone.field(Phone.top(), "inEquipMode") && name.equals(((Unit) ((ArrayMap) Phone.field(Phone.top(), "items"))
                .getValue((Integer) Phone.field(Phone.top(), "selectedIndex"))).getLabel()));
    }

    static void closeDialog() {
        Phone.press(Phone.FIRE);
        // Waits for the dialog to close so the next key presses reach the screen.
        Phone.waitFor("no dialog", () -> Phone.canvas().getDialog() == null);
    }

    static PlayerStats sword() {
        // Linear search for the first role labelled 青铜剑; returns null when there is none.
        for (int i = 0; i < GameScreen.roles.size(); i++) {
            if ("青铜剑".equals(((Unit) GameScreen.roles.getValue(i)).getLabel())) {
                return (PlayerStats) GameScreen.roles.getValue(i);
            }
        }
        return null;
    }

    @Test
    public void a_theSwordIsPutOn() {
        select("青铜剑");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("装备了青铜剑", Phone.awaitDialogText());
        // Equipping writes the sword's value into slot 3 of friendIds; after unequipping, that
        // slot is expected to be 0.
        assertEquals(sword().getValue(), GameScreen.friendIds[3]);
        closeDialog();
    }

    @Test
    public void b_armourOfLevel10IsRefused() {
        select("皮甲");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("无法装备", Phone.awaitDialogText());
        closeDialog();
    }

    @Test
    public void c_aGemThatFitsNoWeaponIsRefused() {
        // Moves left into the equipped slots until slot 3 is selected, the slot the sword went
        // into.
        pressUntil(Phone.LEFT, () -> (Boolean) Phone.field(Phone.top(), "inEquipMode") && (Integer) Phone.field(Phone.top(), "equipSlotIndex") == 3);
        Phone.press(Phone.FIRE); // 卸下, 详情, 镶嵌宝石
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the gems", () -> Phone.top() instanceof GemInlayScreen);
        // Steps through the gem slots until the selected one is 1级蓝宝石.
        pressUntil(Phone.RIGHT, () -> "1级蓝宝石".equals(((Unit) ((ArrayMap) Phone.field(Phone.top(), "slots"))
                .getValue((Integer) Phone.field(Phone.top(), "slot"))).getLabel()));
        Phone.press(Phone.FIRE);
        assertEquals("该宝石无法装配在武器上", Phone.awaitDialogText());
        closeDialog();
    }

    @Test
    public void d_aFittingGemIsSet() {
        Phone.press(Phone.LEFT); // 1级黄宝石
        Phone.press(Phone.FIRE);
        assertEquals("真的要镶嵌这个宝石么？", Phone.awaitDialogText());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> "1级黄宝石已镶嵌在青铜剑上".equals(Phone.dialogText()));
        assertEquals("1级黄宝石", sword().getEquipment()[0].getLabel());
        // The set gem no longer appears in roles under the key "6." plus its value.
        assertTrue(GameScreen.roles.get("6." + sword().getEquipment()[0].getValue()) == null);
        closeDialog();
    }

    @Test
    public void e_clearingTheHoleCostsSilver() {
        // Moves to column 0 of the socket row, the hole that holds the gem.
        pressUntil(Phone.LEFT, () -> (Boolean) Phone.field(Phone.top(), "inSocket") && (Integer) Phone.field(Phone.top(), "col") == 0);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.awaitDialogText().startsWith("洗孔将摧毁已镶嵌宝石"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> "洗孔成功，1级黄宝石已摧毁，花费500两".equals(Phone.dialogText()));
        // Clearing the hole costs 500 silver, and with the gem gone the sword's getEquipment is
        // null.
        Phone.waitFor("the silver", () -> WorldScene.getPlayer().getSilver() == 4500L);
        assertNull(sword().getEquipment());
        closeDialog();
        // Leaves the gem screen for the EquipPanel that the next test waits for.
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void f_theSwordIsTakenOff() {
        Phone.waitFor("the equipment", () -> Phone.top() instanceof EquipPanel);
        Phone.press(Phone.LEFT_SOFT); // the cursor is still on the sword's cell
        assertEquals("卸下了青铜剑", Phone.awaitDialogText());
        assertEquals(0, GameScreen.friendIds[3]);
        closeDialog();
    }

    @Test
    public void g_theArmourIsThrownAway() {
        select("皮甲");
        Phone.press(Phone.FIRE); // 装备, 详情, 镶嵌宝石, 丢弃
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("是否确定丢弃？", Phone.awaitDialogText());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> "已丢弃皮甲".equals(Phone.dialogText()));
        // Every remaining role is checked, so no 皮甲 may be left.
        for (int i = 0; i < GameScreen.roles.size(); i++) {
            assertTrue(!"皮甲".equals(((Unit) GameScreen.roles.getValue(i)).getLabel()));
        }
    }
}
