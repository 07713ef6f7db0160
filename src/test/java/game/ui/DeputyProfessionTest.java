package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import app.game.GameScreen;
import game.sprite.CharacterRole;
import main.Phone;

/** 左慈's 副将技能学习 list: a deputy above level 10 offers 更换职业, the form starts at its own profession. */
public class DeputyProfessionTest {

    @BeforeClass
    public static void start() throws Exception {
        DeputyNpcTest.start();
    }

    @Test
    public void aDeputyAboveLevelTenChangesProfession() {
        assertEquals(1, ((CharacterRole) GameScreen.deputyList.getValue(0)).getStep()); // reply 381 field 42: 武士
        DeputyNpcTest.option(0);
        Phone.waitFor("the skill list", () -> Phone.top() instanceof SkillScreen);
        Phone.press(Phone.LEFT_SOFT); // 更换职业, on the deputy's row
        Phone.waitFor("the profession form", () -> Phone.top() instanceof InputForm);
        assertEquals("武士", ((app.text.TextInputItem) Phone.field(Phone.top(), "firstField")).getText());
        Phone.press(Phone.FIRE);
        Phone.press('2'); // 文人
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> "廖化已转为文人".equals(Phone.dialogText()));
        assertEquals(2, ((CharacterRole) GameScreen.deputyList.getValue(0)).getStep());
    }
}
