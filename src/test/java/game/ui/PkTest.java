package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Phone;

/** 县令 on map 2: the wanted list (通缉榜) holds the one who PKed me; PK him back and the fight starts. */
public class PkTest {

    @BeforeClass
    public static void start() throws Exception {
        RelationsTest.enterWorldBesideAnotherPlayer();
    }

    /** Walks onto the exit to map 2 and opens the page of 县令 there (FIRE pressed again while the map's pages still load). */
    static void toMagistrate() {
        for (int i = 0; i < 90 && WorldScene.map.getId() != 2; i++) {
            Phone.press(Phone.LEFT);
        }
        Phone.waitFor("map 2", () -> Phone.top() instanceof WorldScene && WorldScene.map.getId() == 2);
        Phone.calm();
        Phone.waitFor("the magistrate", () -> Phone.field(Phone.top(), "targetObject") != null);
        Phone.waitFor("his page", () -> Phone.top() instanceof EventPage || talk());
    }

    static boolean talk() {
        Phone.press(Phone.FIRE);
        return false;
    }

    @Test
    public void theOneWhoPkedMeIsWantedAndAPkStartsTheFight() {
        RelationsTest.otherSends("2008`A6|ME`B1!0");
        Phone.waitFor("the notice", () -> "guest1_2对您发起了PK".equals(Phone.dialogText()));
        Phone.press(Phone.FIRE);
        toMagistrate();
        Phone.press(Phone.FIRE); // 通缉榜
        Phone.waitFor("the wanted list", () -> Phone.top() instanceof RecordListScreen && RelationsTest.item(0).contains("guest1_2"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE); // PK
        Phone.waitFor("the fight", () -> Phone.top() instanceof BattleController);
        assertEquals(1, ((java.util.Map) Phone.field(Phone.server(), "pkCount")).get(WorldScene.getPlayer().getId()));
    }
}
