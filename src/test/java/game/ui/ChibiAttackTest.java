package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import game.sprite.Actor;
import game.sprite.BuildingSprite;
import main.Phone;

/** 赤壁大战 (25): the enemy list at the enemy flag, an attack that starts a fight, the fight in 详细战绩. */
public class ChibiAttackTest {

    @BeforeClass
    public static void start() throws Exception {
        RelationsTest.enterWorldBesideAnotherPlayer();
    }

    static Actor first() {
        return (Actor) ((Vector) Phone.field(Phone.top(), "items5")).elementAt(0);
    }

    /** From the scene's middle (side 2) to the enemy flag at (320, 272), 选择攻击对象, the other player listed first, attacked and beaten. */
    static void attackTheEnemyFromHisFlag() {
        TreasureTest.walk(Phone.DOWN, "the flag's row", () -> WorldScene.getPlayer().getY() >= 256); // below the exit right of the middle
        TreasureTest.walk(Phone.RIGHT, "the enemy flag", () -> Phone.field(Phone.top(), "targetObject") instanceof BuildingSprite);
        Phone.press(Phone.FIRE);
        NewsTest.choose(0); // 选择攻击对象
        beatTheFirstListed();
    }

    /** Key 0 in the scene, 当前战况: the first fight of the list, as the list shows it. */
    static String fightsSoFar() {
        ActivityTest.showTheStanding();
        return DuelFieldTest.item(0);
    }

    /** In a list of enemies: the other player listed first, attacked and beaten, back in the scene. */
    static void beatTheFirstListed() {
        Phone.waitFor("the enemies", () -> Phone.top() instanceof RecordListScreen && Phone.canvas().getDialog() == null);
        assertEquals(RelationsTest.OTHER, first().getOwnerId());
        Phone.press(Phone.FIRE); // 攻击
        Phone.waitFor("the fight", () -> Phone.top() instanceof BattleController);
        BattleTest.attackUntilTheEnd();
        Phone.waitFor("the result menu", () -> (Boolean) Phone.field(Phone.top(), "menuReady"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the battle's end", () -> Phone.top() instanceof WorldScene);
    }

    @Test
    public void theEnemyAttackedFromHisFlagIsListedAsBeatenInTheHerosFights() {
        Phone.server().answerAs(RelationsTest.OTHER, "6170`A6|0`A5@"); // the other player joins first: 曹军 (1)
        ActivityScenesTest.joinFrom('1', 210, 1, 25); // the hero: 孙刘联军 (2), whose enemy flag stands at (320, 272)
        attackTheEnemyFromHisFlag();
        String fight = fightsSoFar();
        assertTrue(fight, fight.matches("(?s).*guest2_0.*vs.*guest1_2.*"));
        CrossZoneTest.back();
        ActivityTest.talkTo('1', 211);
        NewsTest.choose(0); // 战功排行: the hero first, with the merit of his win
        Phone.waitFor("the ranking", () -> Phone.top() instanceof ItemListScreen && Phone.canvas().getDialog() == null && ChibiTest.tab(0).size() > 0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE); // 详细战绩
        Phone.waitFor("the fights", () -> Phone.top() instanceof RecordListScreen && Phone.canvas().getDialog() == null);
        assertTrue(first().toString(), first().toString().matches("(?s).*战胜 .*guest1_2.*战功10分.*"));
    }
}
