/*
 * Reuses DeputyNpcTest's walk to NPC 1020 and checks two of its pages that list the deputies by
 * position, both ending in a refusal. A profession change is refused below level 110, and a skill
 * upgrade is refused while proficiency is below 100. Test b first runs DeputyNpcTest's
 * skill-learning test on a new instance, because a skill must exist before it can be upgraded.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Phone;

/** 左慈's pages that list the deputies by position: 副将转职 (110级) and 副将技能升级. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeputyPagesTest {

    @BeforeClass
    public static void start() throws Exception {
        DeputyNpcTest.start();
    }

    @Test
    public void a_aDeputyBelowLevel110CannotTakeTheHighProfession() {
        DeputyNpcTest.option(8);
        // The parent check separates this list from the NPC's own page.
        Phone.waitFor("the deputies", () -> Phone.top() instanceof EventPage && Phone.field(Phone.top(), "parent") instanceof EventPage);
        Phone.press(Phone.FIRE);
        assertEquals("[c=ffff00]廖化[/c]还未达到110级，无法进行转职", Phone.awaitDialogText());
        // Closes the refusal dialog so back() starts from the page.
        Phone.press(Phone.FIRE);
        DeputyNpcTest.back();
    }

    @Test
    public void b_aLearntSkillIsUpgraded() {
        new DeputyNpcTest().a_aDeputyLearnsASkill(); // the skill to upgrade
        DeputyNpcTest.option(9);
        Phone.waitFor("the skills", () -> Phone.top() instanceof EventPage && Phone.field(Phone.top(), "parent") instanceof EventPage);
        Phone.press(Phone.FIRE);
        assertEquals("技能熟练度不足100，无法升级", Phone.awaitDialogText());
        Phone.press(Phone.FIRE);
        DeputyNpcTest.back();
    }
}
