/*
 * Drives the smith's services by key presses on one world that start enters once, and each test
 * leans on what the one before left, so the NAME_ASCENDING order is needed. The first test forges
 * a sword and leaves the "401" entry at a cost of 2. The next turns that ore into a "402" one, and
 * the third turns the sword back into "401". Then come gems and a repair. Tests a to d end in
 * back(), so the next one starts from the world scene. The helpers wrap the shared navigation and
 * read screen state through Phone.field.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.game.GameScreen;
import app.model.Unit;
import main.Phone;

/** The smith (铁匠): forging, combining ores, equipment back into ore, combining gems, repairing resistance. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ForgeTest {

    @BeforeClass
    public static void start() throws Exception {
        // Walks down until Y reaches 200, then right until X reaches 250, each capped at 40
        // presses so a blocked path cannot loop forever.
        Phone.enterWorld();
        Phone.calm();
        for (int i = 0; i < 40 && WorldScene.getPlayer().getY() < 200; i++) {
            Phone.press(Phone.DOWN);
        }
        for (int i = 0; i < 40 && WorldScene.getPlayer().getX() < 250; i++) {
            Phone.press(Phone.RIGHT);
        }
    }

    /** Opens the smith's page and chooses its n-th option. */
    static void smith(int n) {
        // Waits for the bare world first, because keeper() only waits for a target object before
        // choosing the option.
        Phone.waitFor("the world", () -> Phone.top() instanceof WorldScene && Phone.canvas().getDialog() == null);
        GoldExchangeTest.keeper(n);
    }

    /** Confirms the question the screen asks and returns the answer. */
    static String confirmed() {
        Phone.awaitDialogText();
        Phone.press(Phone.LEFT_SOFT);
        // Looks for a full-width comma, which every success answer asserted here carries, as in
        // "打造成功，获得青铜剑"; the refusal "无材料,无法打造" has an ASCII comma, so the forging test reads it
        // with awaitDialogText instead.
        Phone.waitFor("the answer", () -> Phone.canvas().getDialog() != null && Phone.dialogText().contains("，"));
        return Phone.dialogText();
    }

    /**
     * FIRE closes the answer dialog, then RIGHT_SOFT is pressed until the world is on top, with no
     * cap, so a screen that never closes hangs the test.
     */
    static void back() {
        Phone.press(Phone.FIRE);
        while (!(Phone.top() instanceof WorldScene)) {
            Phone.press(Phone.RIGHT_SOFT);
        }
    }

    @Test
    public void a_forgingASwordTakesTheOreAndTheSilver() {
        smith(3);
        Phone.waitFor("the recipes", () -> Phone.top() instanceof ForgeScreen && Phone.canvas().getDialog() == null);
        // RIGHT moves to a recipe the player has no material for, so forging it is refused.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals("无材料,无法打造", Phone.awaitDialogText());
        Phone.press(Phone.FIRE);
        // After FIRE closes the refusal, LEFT returns to the first recipe, the bronze sword.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals("打造成功，获得青铜剑", confirmed());
        // Polled, so the check passes once the player's silver is updated, not only at the moment
        // the answer shows.
        Phone.waitFor("the silver", () -> WorldScene.getPlayer().getSilver() == 4900L);
        // A cost of 2 on "401" is what the ore combining in the next test consumes.
        assertEquals(2, ((Unit) GameScreen.roles.get("401")).getCost());
        back();
    }

    @Test
    public void b_twoOresMakeOneOfTheNextLevel() {
        smith(0);
        Phone.waitFor("the ores", () -> Phone.top() instanceof RankDialog);
        // FIRE combines the first ore listed.
        Phone.press(Phone.FIRE);
        assertEquals("合成成功，获得2级铁矿", confirmed());
        Phone.waitFor("the new ore", () -> GameScreen.roles.get("402") != null);
        // "401" must be gone, so both of its units went into the one 2级 ore.
        assertNull(GameScreen.roles.get("401"));
        back();
    }

    @Test
    public void c_aSwordGoesBackIntoOre() {
        smith(1);
        Phone.waitFor("the equipment", () -> Phone.top() instanceof EquipRestoreScreen);
        // FIRE restores the first equipment listed, the sword forged in the first test.
        Phone.press(Phone.FIRE);
        assertEquals("还原成功，青铜剑化为1级铁矿", confirmed());
        Phone.waitFor("the ore", () -> GameScreen.roles.get("401") != null);
        back();
    }

    @Test
    public void d_twoGemsCombineIntoOneOfTheNextLevel() {
        smith(2);
        Phone.waitFor("the gems", () -> Phone.top() instanceof GemCombineScreen);
        // Each pass fills one of the two gem slots: FIRE opens the list, FIRE takes its first gem,
        // and RIGHT moves to the next slot.
        for (int slot = 0; slot < 2; slot++) {
            Phone.press(Phone.FIRE);
            Phone.waitFor("the gem list", () -> Phone.top() instanceof ItemSelectScreen);
            Phone.press(Phone.FIRE);
            Phone.waitFor("the gem set", () -> Phone.top() instanceof GemCombineScreen);
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("合成成功，获得2级红宝石", confirmed());
        back();
    }

    /** The first entry of the list shown. */
    static String firstEntry() {
        // Vector.elementAt throws on an empty list, and the casts fail if the top screen holds
        // something else.
        return ((app.model.Item) ((java.util.Vector<?>) Phone.field(Phone.top(), "items5")).elementAt(0)).getDescription();
    }

    /** From the repair list, opens the skills that may repair its first resistance and returns the first. */
    static String firstSkill() {
        Phone.waitFor("the resistances", () -> Phone.top() instanceof RecordListScreen && Phone.canvas().getDialog() == null);
        Phone.press(Phone.LEFT_SOFT);
        // Both lists are RecordListScreen, so the screenType value 41002 is what tells the skill
        // list from the resistance list.
        Phone.waitFor("the skills", () -> Phone.top() instanceof RecordListScreen && Phone.field(Phone.top(), "screenType").equals(41002));
        return firstEntry();
    }

    /** Repairs with that skill: enters an amount of proficiency into the form and returns the answer. */
    static String repair(String amount) {
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the repair form", () -> Phone.top() instanceof InputForm);
        Phone.press(Phone.FIRE);
        Phone.type(amount);
        Phone.press(Phone.LEFT_SOFT);
        // Waits for "修补", which both the refusal and the success answers contain.
        Phone.waitFor("the answer", () -> Phone.canvas().getDialog() != null && Phone.dialogText().contains("修补"));
        return Phone.dialogText();
    }

    @Test
    public void e_repairingSpendsSkillProficiency() {
        smith(4);
        Phone.waitFor("the roles", () -> Phone.top() instanceof EventPage && Phone.canvas().getDialog() == null);
        // FIRE picks the first role on the page.
        Phone.press(Phone.FIRE);
        Phone.waitFor("the resistances", () -> Phone.top() instanceof RecordListScreen && Phone.canvas().getDialog() == null);
        assertEquals("物理抗性85%(需修补3)", firstEntry());
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("当前没有5级技能熟练度（大于24000）或化境技能熟练度用于修补", Phone.awaitDialogText());
        Phone.press(Phone.FIRE);
        // FIRE closes the refusal and RIGHT_SOFT leaves the list, so the role page is reopened
        // with the new skill figures.
        Phone.press(Phone.RIGHT_SOFT);
        // the hero's 舍命一击 trained to level 5 and 27000 proficiency, in the test only: the stand-in's fights use no skills
        Object sheet = ((java.util.Map<?, ?>) Phone.field(Phone.server(), "sheets")).get(WorldScene.getPlayer().getId());
        System.arraycopy(new int[] {5, 27000}, 0, (int[]) Phone.field(sheet, "skill"), 0, 2);
        Phone.waitFor("the roles", () -> Phone.top() instanceof EventPage && Phone.canvas().getDialog() == null);
        Phone.press(Phone.FIRE);
        String skill = WorldScene.getPlayer().getName() + "[c=eeff7e]<技>[/c][c=00ff00]舍命一击[/c]";
        // The 3000 shown fits 27000 less the 24000 named in the refusal; after the 2000 spent
        // below, the list shows 1000.
        assertEquals(skill + "(3000)", firstSkill());
        // 5000 is above the 3000 on offer, so it is refused.
        assertEquals("技能熟练度不足，无法修补", repair("5000"));
        Phone.press(Phone.FIRE);
        firstSkill();
        // Spending 2000 takes the resistance from 85% to 95% and the repairs needed from 3 to 1,
        // so each 1000 here matches one repair of 5%.
        assertEquals("修补成功，物理抗性升至95%，消耗熟练度2000", repair("2000"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the resistances", () -> Phone.top() instanceof RecordListScreen && Phone.canvas().getDialog() == null);
        assertEquals("物理抗性95%(需修补1)", firstEntry());
        assertEquals(skill + "(1000)", firstSkill());
    }
}
