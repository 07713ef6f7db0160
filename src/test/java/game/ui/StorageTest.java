/*
 * Exercises the keeper's storage and shop in name order. A drug is stored in the chest and taken
 * out, an armour piece is stored in the equipment chest and taken out after a reopen, and one drug
 * is sold back. list reads one of the storage screen's item lists and drugs reads the bag's drug
 * count, so each move is checked on both sides. Each test expects the screen or world the previous
 * one left.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.game.GameScreen;
import app.model.Unit;
import app.util.ArrayMap;
import main.Phone;

/** The keeper's 储物箱 and 装备储物箱: storing a drug or a piece and taking it out again; selling a drug back to the shop. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StorageTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    static ArrayMap list(int n) {
        return ((ArrayMap[]) Phone.field(Phone.top(), "itemLists"))[n];
    }

    /**
     * The bag entry under key 11 keeps its count in getCost: 5 at first, 4 after storing one, 5
     * after taking it out, 4 after selling one.
     */
    static int drugs() {
        return ((Unit) GameScreen.mailCache.get("11")).getCost();
    }

    @Test
    public void a_storingADrugMovesItIntoTheChest() {
        GoldExchangeTest.keeper(5);
        // The chest is used only once no dialog covers it.
        Phone.waitFor("the chest", () -> Phone.top() instanceof StorageScreen && Phone.canvas().getDialog() == null);
        assertEquals(0, list(0).size());
        // UP selects the drug and LEFT_SOFT asks for a count; the second LEFT_SOFT accepts the
        // form's default, which stores one.
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the count", () -> Phone.top() instanceof InputForm);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("已存储金创药1个", Phone.awaitDialogText());
        // In the chest's first list, the stored drug sits under key 1.11 with a count of 1.
        assertEquals(1, ((Unit) list(0).get("1.11")).getCost());
        assertEquals(4, drugs());
        Phone.press(Phone.FIRE);
    }

    @Test
    public void b_takingItOutPutsItBackInTheBag() {
        // With the drug now in the chest, the same keys take it out; the test expects no count
        // form here.
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("已提取金创药1个", Phone.awaitDialogText());
        assertEquals(0, list(0).size());
        assertEquals(5, drugs());
        Phone.press(Phone.FIRE);
        // Two RIGHT_SOFT presses leave the chest; the next test waits for the world before opening
        // the keeper again.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void ba_aPieceStoredInTheEquipmentChestPaintsThereAndComesBack() {
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene);
        GoldExchangeTest.keeper(6);
        Phone.waitFor("the chest", () -> Phone.top() instanceof StorageScreen && Phone.canvas().getDialog() == null);
        // UP and two RIGHTs select the armour piece, which is stored without a count form.
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("已存储皮甲1个", Phone.awaitDialogText());
        Phone.press(Phone.FIRE);
        // The chest entry under key 9.9505 keeps the piece's icon path.
        assertEquals("icon/902.hf", ((Unit) list(0).get("9.9505")).getTooltip());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene);
        // The chest is reopened so the piece's caption is checked on a freshly loaded list.
        GoldExchangeTest.keeper(6);
        Phone.waitFor("the chest", () -> Phone.top() instanceof StorageScreen && Phone.canvas().getDialog() == null);
        assertEquals("皮甲", ((Unit) list(0).get("9.9505")).getCaption()); // the text under its name
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("已提取皮甲1个", Phone.awaitDialogText());
        Phone.press(Phone.FIRE);
        assertEquals(0, list(0).size());
        // Once taken out, the piece is back in the roles cache under the same key.
        assertEquals("皮甲", ((Unit) GameScreen.roles.get("9.9505")).getLabel());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void c_sellingADrugToTheShopPaysSilver() {
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene);
        GoldExchangeTest.keeper(2);
        Phone.waitFor("the goods", () -> Phone.top() instanceof ShopPanel && ((ArrayMap[]) Phone.field(Phone.top(), "mapArray"))[0].size() == 2);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the count", () -> Phone.top() instanceof InputForm);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("出售金创药1个，获得10两", Phone.awaitDialogText());
        // Selling one drug pays 10 silver, which the test polls for because it may arrive after
        // the dialog.
        Phone.waitFor("the silver", () -> WorldScene.getPlayer().getSilver() == 5010L);
        assertEquals(4, drugs());
    }
}
