/*
 * Opens rankings from the world menu by number keys and checks how each ranking's first row ends.
 * open presses LEFT_SOFT, then 6, then the ranking's digit, and waits for the given screen class
 * with no dialog shown. It then reads the named rows field by reflection.
 */
package game.ui;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Phone;

/** 排行 in the world menu: the player and resistance rankings. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RankingTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    /** Opens 排行 ▸ the n-th ranking with the number keys and waits for its first rows. */
    static Vector open(char n, Class<?> screen, String rows) {
        Phone.press(Phone.LEFT_SOFT);
        Phone.press('6');
        Phone.press(n);
        Phone.waitFor("the ranking", () -> screen.isInstance(Phone.top()) && Phone.canvas().getDialog() == null);
        Object list = Phone.field(Phone.top(), rows);
        // When the field is an array of per-tab vectors, the vector of the selected tab is
        // returned; otherwise the field itself is the list.
        return list instanceof Vector[] ? ((Vector[]) list)[(Integer) Phone.field(Phone.top(), "selectedTab")] : (Vector) list;
    }

    @Test
    public void a_playerRankingListsTheHeroByTab() {
        assertTrue(open('1', ItemListScreen.class, "itemLists").elementAt(0).toString().endsWith("guest1_0[/c][l]0,1,[/l] 1级"));
        Phone.press(Phone.RIGHT);
        // Tab 1 fills only after RIGHT, so its vector is waited for before its first row is read.
        Phone.waitFor("the 富豪 tab", () -> ((Vector[]) Phone.field(Phone.top(), "itemLists"))[1] != null);
        assertTrue(((Vector[]) Phone.field(Phone.top(), "itemLists"))[1].elementAt(0).toString().endsWith(" 5000"));
        // Closes the ranking so that b can open another one from the world.
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void b_resistanceRankingShowsTheValue() {
        assertTrue(open('4', ItemListScreen.class, "itemLists").elementAt(0).toString().endsWith("[0%]"));
    }
}
