/*
 * Runs bag actions in name order on the InventoryScreen that start opens once, and each test picks
 * up the cursor and item counts the previous one left. Quantities are read from
 * GameScreen.mailCache by item id. select finds the item under the cursor by reading the same
 * cache at the screen's cursor index. The tests eat a drug automatically, use an experience item,
 * read its details, throw the last one away and use the portrait card.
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
import app.model.Unit;
import main.Phone;

/** 状态-物品 and the portrait card: eat drugs, use, details, throw away, change the portrait. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BagTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
        CharacterTest.menu('3');
        Phone.waitFor("the bag", () -> Phone.top() instanceof InventoryScreen);
    }

    static int count(String id) {
        // count treats getCost as the quantity, and an id missing from the cache counts as 0, as
        // it is after the last one is thrown away.
        Unit item = (Unit) GameScreen.mailCache.get(id);
        return item == null ? 0 : item.getCost();
    }

    /** Moves the bag's cursor to the item of that name, with the key. */
    static void select(String name, int key) {
        // The cache is looked up by the screen's cursor value through getValue, so the item under
        // the cursor is compared by its label until it matches.
        EquipmentTest.pressUntil(key, () -> name.equals(((Unit) GameScreen.mailCache.getValue((Integer) Phone.field(Phone.top(), "cursor"))).getLabel()));
    }

    @Test
    public void a_drugsAreEatenByThemselves() {
        select("金创药", Phone.RIGHT);
        Phone.press(Phone.LEFT_SOFT); // 自动吃药
        Phone.waitFor("the answer", () -> "自动吃药：使用了金创药1个".equals(Phone.dialogText()));
        // One of five is eaten, so id 11 drops to 4.
        assertEquals(4, count("11"));
        EquipmentTest.closeDialog();
    }

    @Test
    public void b_anItemIsUsed() {
        select("经验丹", Phone.RIGHT);
        Phone.press(Phone.LEFT_SOFT); // 使用
        Phone.waitFor("the answer", () -> "使用了经验丹".equals(Phone.dialogText()));
        // Using one leaves exactly one, which lets d_ throw away the last.
        assertEquals(1, count("76"));
        EquipmentTest.closeDialog();
    }

    @Test
    public void c_theDetailsNameTheItem() {
        // The cursor is still on 経验丹 from b_, which is why the details are expected to name it.
        Phone.press(Phone.FIRE); // 使用, 详情, 丢弃
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.awaitDialogText(), Phone.dialogText().contains("经验丹"));
        EquipmentTest.closeDialog();
    }

    @Test
    public void d_theLastOneIsThrownAway() {
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // The dialog keeps its colour markup, so the expected text includes the tags.
        assertEquals("是否确定要丢弃 [c=00ff00]经验丹[/c] ？", Phone.awaitDialogText());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> "已丢弃经验丹1个".equals(Phone.dialogText()));
        // Once the last one is gone, id 76 leaves the cache instead of staying with a count of
        // zero.
        assertNull(GameScreen.mailCache.get("76"));
        EquipmentTest.closeDialog();
    }

    @Test
    public void e_thePortraitCardChangesThePortrait() {
        select("换头卡", Phone.LEFT);
        Phone.press(Phone.LEFT_SOFT); // 使用
        // Waits for all three portraits to be held in imageCache before the cursor moves.
        Phone.waitFor("the portraits", () -> Phone.top() instanceof AvatarSelectScreen && Phone.canvas().getDialog() == null
                && ((java.util.Hashtable) Phone.field(Phone.top(), "imageCache")).size() == 3);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals("确定更换为这个头像么？", Phone.awaitDialogText());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> "头像已更换为12".equals(Phone.dialogText()));
        // The card is used up, so id 75 leaves the cache.
        assertNull(GameScreen.mailCache.get("75"));
    }
}
