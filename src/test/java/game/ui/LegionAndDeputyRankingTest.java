/*
 * Opens two ranking tabs through RankingTest.open, given the menu key, the expected screen class
 * and the field holding the rows, and checks the first row of the Vector it returns; each test
 * leaves the list with RIGHT_SOFT.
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

/** 排行 in the world menu: the legion and deputy rankings; a class of its own for a fresh world. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LegionAndDeputyRankingTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    @Test
    public void a_legionRankingShowsNameAndValue() {
        Vector rows = RankingTest.open('2', ItemListScreen.class, "itemLists");
        // The row's toString keeps the markup: the legion name in green and its value 30 in
        // brackets.
        assertEquals("[c=00ff00]青龙军.[30][/c]", rows.elementAt(0).toString());
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void b_deputyRankingListsADeputyPerRole() {
        Vector rows = RankingTest.open('3', RecordListScreen.class, "items5");
        assertTrue(rows.elementAt(0).toString().contains("guest1_0的亲兵"));
        Phone.press(Phone.RIGHT_SOFT);
    }
}
