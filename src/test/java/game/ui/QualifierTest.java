package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Phone;

/** 军团资格赛 (37): its list of legions, and a legion's record asked by its id. */
public class QualifierTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    @Test
    public void theLegionsListAndALegionsRecord() {
        ActivityScenesTest.joinFrom('4', 45, 1, 37);
        ActivityTest.talkTo('4', 46);
        NewsTest.choose(0);
        Phone.waitFor("the legions", () -> Phone.top() instanceof RecordListScreen && Phone.canvas().getDialog() == null);
        Vector legions = (Vector) Phone.field(Phone.top(), "items5");
        assertTrue(legions.size() >= 2);
        assertEquals("青龙军", ((app.model.Settings) legions.elementAt(0)).getName());
        Phone.press(Phone.FIRE);
        assertEquals("无对应列表信息", Phone.awaitDialogText()); // its record list (6052): no role of 青龙军 came in
        Phone.press(Phone.FIRE);
        while (!(Phone.top() instanceof WorldScene)) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        ActivityTest.showTheStanding(); // 本场战况: the legions and their wins
        assertEquals("[c=00ff00]青龙军[/c] 0胜", Phone.field(((Vector) Phone.field(Phone.top(), "items5")).elementAt(0), "label"));
    }
}
