/*
 * Walks the hero from the spawn point to the NPC with id 1020 and drives its page: skill learning,
 * garrison deposit and withdrawal, the generals' ranking, profession change, mercenary hiring and
 * book cultivation. Each step is checked through dialog texts and through screen fields read by
 * reflection. Tests run in name order and share the hero's single deputy 廖化, so state left by one
 * test, such as the learned skill, is seen by the next. Every test ends with back() to return to
 * the world. DeputyPagesTest and DeputyProfessionTest reuse start, option and back.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.core.ActorSprite;
import app.game.GameScreen;
import app.util.ArrayMap;
import main.Phone;

/** 左慈, the deputy NPC at the bottom right of the village: skills, 转职, garrison, mercenaries, generals, cultivating books. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeputyNpcTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
        // Each walk loop is capped at 60, 90 and 60 presses, so a blocked path ends the setup
        // instead of hanging. The loops stop early once y reaches 208, then once x reaches 288.
        for (int i = 0; i < 60 && WorldScene.getPlayer().getY() < 208; i++) {
            Phone.press(Phone.DOWN);
        }
        for (int i = 0; i < 90 && WorldScene.getPlayer().getX() < 288; i++) {
            Phone.press(Phone.RIGHT);
        }
        // DOWN presses go on until the top screen's targetObject is NPC 1020.
        for (int i = 0; i < 60 && !isTheSage(Phone.field(Phone.top(), "targetObject")); i++) {
            Phone.press(Phone.DOWN);
        }
    }

    static boolean isTheSage(Object target) {
        // instanceof also returns false when nothing is targeted and the field is null.
        return target instanceof ActorSprite && ((ActorSprite) target).getId() == 1020;
    }

    /** Opens 左慈's page and chooses its n-th option (from 0). */
    static void option(int n) {
        // Waiting for the world with no dialog makes sure the option keys reach the NPC page and
        // not a leftover dialog.
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene && Phone.canvas().getDialog() == null);
        Phone.chooseNpcOption(n);
    }

    static void back() {
        // Presses at most 6 times, and stops early once the world is on top with no dialog.
        for (int i = 0; i < 6 && (Phone.canvas().getDialog() != null || !(Phone.top() instanceof WorldScene)); i++) {
            Phone.press(Phone.RIGHT_SOFT);
        }
    }

    @Test
    public void a_aDeputyLearnsASkill() {
        option(0);
        Phone.waitFor("the skill list", () -> Phone.top() instanceof SkillScreen);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the question", () -> "是否要学习技能？".equals(Phone.dialogText()));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> Phone.dialogText().startsWith("廖化学会了"));
        // After the skill is learned, the first deputy has exactly one entry in getSprites.
        assertEquals(1, ((game.sprite.CharacterRole) GameScreen.deputyList.getValue(0)).getSprites().length);
        back();
    }

    @Test
    public void b_aDeputyIsLeftInGarrisonAndTakenBack() {
        option(1);
        Phone.waitFor("the garrison", () -> Phone.top() instanceof StableStorageScreen && Phone.canvas().getDialog() == null);
        Phone.press(Phone.UP); // from the garrison's rows to the deputies with the hero
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("廖化已留守", Phone.awaitDialogText());
        // The first garrison group now holds the deputy and the hero's deputy list is empty;
        // taking the deputy back reverses both counts.
        assertEquals(1, ((ArrayMap[]) Phone.field(Phone.top(), "groupLists"))[0].size());
        assertEquals(0, GameScreen.deputyList.size());
        // FIRE closes the 已留守 dialog before the cursor moves.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP); // back to the garrison's row
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> "廖化已提取".equals(Phone.dialogText()));
        assertEquals(0, ((ArrayMap[]) Phone.field(Phone.top(), "groupLists"))[0].size());
        assertEquals(1, GameScreen.deputyList.size());
        back();
    }

    @Test
    public void c_theGeneralsOfARankAreRankedByGrowth() {
        option(3);
        Phone.waitFor("the generals", () -> Phone.top() instanceof GeneralListScreen && Phone.field(Phone.top(), "allList") != null);
        // Index 0 of allList is the list checked here: two generals, with 赵云 first.
        Vector growth = ((Vector[]) Phone.field(Phone.top(), "allList"))[0];
        assertEquals("赵云", ((game.sprite.Info) growth.elementAt(0)).getName());
        assertEquals(2, growth.size());
        Phone.press(Phone.LEFT_SOFT); // 说明 (t/cortegeIntr)
        assertEquals("副将按成长、血、精、攻、速由高到低排列。", Phone.awaitDialogText());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE); // 操作
        Phone.press('1'); // 副将属性
        assertTrue(Phone.awaitDialogText().startsWith("头衔：将才"));
        back();
    }

    @Test
    public void d_aDeputyChangesProfession() {
        option(7);
        Phone.waitFor("the profession form", () -> Phone.top() instanceof InputForm);
        Phone.press(Phone.FIRE);
        Phone.press('2'); // 文人
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> "廖化已转为文人".equals(Phone.dialogText()));
        back();
    }

    @Test
    public void e_aMercenaryAboveTheHerosLevelIsNotHired() {
        option(2);
        // Waits for no dialog and exactly one row in items before reading that row.
        Phone.waitFor("the mercenaries", () -> Phone.top() instanceof RecruitDialog && Phone.canvas().getDialog() == null
                && ((Vector) Phone.field(Phone.top(), "items")).size() == 1);
        Object row = ((Vector) Phone.field(Phone.top(), "items")).elementAt(0);
        // The row's value field holds the mercenary's name and its title field holds the hire
        // state.
        assertEquals("乡勇=未雇佣", Phone.field(row, "value") + "=" + Phone.field(row, "title"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the question", () -> Phone.dialogText().startsWith("是否要花费"));
        Phone.press(Phone.LEFT_SOFT);
        // The hire is refused for level even after the cost was confirmed.
        Phone.waitFor("the answer", () -> "您的等级不足15级，不能雇佣乡勇".equals(Phone.dialogText()));
        back();
    }

    @Test
    public void f_cultivatingABookWantsItsGold() {
        option(6);
        // The books page is an EventPage opened from the NPC's own EventPage, so the parent check
        // tells the two apart.
        Phone.waitFor("the books", () -> Phone.top() instanceof EventPage && Phone.field(Phone.top(), "parent") instanceof EventPage);
        Phone.press(Phone.FIRE); // 一级技能书, 50 gold a book
        assertEquals("您的金子不够支付修炼", Phone.awaitDialogText());
        back();
    }

    @Test
    public void g_aTabWithNoMercenariesStaysUpOnItsKeys() {
        option(2);
        Phone.waitFor("the mercenaries", () -> Phone.top() instanceof RecruitDialog && Phone.canvas().getDialog() == null
                && ((Vector) Phone.field(Phone.top(), "items")).size() == 1);
        // the stand-in has no mercenary of 25级 on offer any more
        ((java.util.List) ((java.util.Map) Phone.field(Phone.server(), "mercenaries")).get(WorldScene.getPlayer().getId())).remove(1);
        // The list entry for the 25级 offer was removed above, so this tab comes back empty.
        Phone.press(Phone.RIGHT); // 25级可雇
        Phone.waitFor("the empty tab", () -> "无对应的信息".equals(Phone.dialogText()));
        Phone.press(Phone.FIRE); // closes the dialog
        Phone.press(Phone.FIRE); // 详情
        Phone.press(Phone.LEFT_SOFT); // 雇佣, still shown from 15级可雇
        // After the empty tab, LEFT_SOFT must neither leave the RecruitDialog nor open a dialog.
        assertTrue(Phone.top() instanceof RecruitDialog);
        assertEquals(null, Phone.dialogText());
        back();
    }
}
