/*
 * Drives the envoy's page one option per test and checks what each option opens. The tests run in
 * name order, so each one starts from the screen the previous one left. start enters the world and
 * opens the page. choose waits for the page, moves its cursor to a row and confirms. tab reads a
 * list screen's per-tab item vectors by reflection. Each test closes what it opened, except the z
 * test, which runs last because its teleport leaves the page for another map.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.model.Item;
import main.Phone;

/** 活动使者's page: 万事通's news and guides, its gift, level check, sub-page, article and teleport, the referral programme. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
        // Every test below begins from the page this opens, with no dialog over it.
        ActivityTest.talkTo('7', 58);
    }

    /** Moves the page's cursor to the option and presses FIRE. */
    static void choose(int row) {
        // Both conditions are waited for: the page must be on top and no dialog may still be
        // shown, or the key presses below could reach another screen.
        Phone.waitFor("the envoy's page", () -> Phone.top() instanceof EventPage && Phone.canvas().getDialog() == null);
        // Only DOWN is pressed, and selectedRow is read again after each press; with the cursor on
        // row 0, choose(2) presses DOWN twice, then FIRE.
        while ((Integer) Phone.field(Phone.top(), "selectedRow") != row) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    static Vector tab(int n) {
        // itemLists holds one Vector per tab, and a tab's entry is null until its items arrive,
        // which is why callers check for null before size.
        return ((Vector[]) Phone.field(Phone.top(), "itemLists"))[n];
    }

    @Test
    public void a_newsListsTheNoticesAndOpensOne() {
        choose(0);
        // The notices tab must hold exactly two items before the title of the second one is
        // compared.
        Phone.waitFor("the notices", () -> Phone.top() instanceof ItemListScreen && tab(0) != null && tab(0).size() == 2);
        assertEquals("周末双倍经验", ((Item) tab(0).elementAt(1)).getTitle());
        // FIRE opens the notice under the cursor, which is recognised only by a phrase of its
        // text.
        Phone.press(Phone.FIRE);
        Phone.waitFor("the article", () -> Phone.top() instanceof MessageScreen && ActivityTest.shownText().contains("欢迎各位英雄"));
        // RIGHT_SOFT leaves the article and RIGHT switches to the guides tab, whose vector fills
        // separately and is waited for.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT);
        Phone.waitFor("the guides", () -> tab(1) != null && tab(1).size() == 1);
        assertEquals("新手上路", ((Item) tab(1).elementAt(0)).getTitle());
        // Closes the list so the envoy's page is on top again for the next test.
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void b_giftIsGivenOnce() {
        choose(2);
        Phone.waitFor("the gift", () -> "您领取了新手礼包，请在物品中查看".equals(Phone.dialogText()));
        Phone.press(Phone.FIRE);
        // The same row is chosen a second time, and now the refusal text must come instead of the
        // gift.
        choose(2);
        Phone.waitFor("the refusal", () -> "您已经领取过新手礼包了".equals(Phone.dialogText()));
        Phone.press(Phone.FIRE);
    }

    @Test
    public void c_arenaNeedsLevelTen() {
        choose(4);
        // The colour markup is part of the compared text.
        assertEquals("您的等级还不满[c=ffff00]10级[/c]哦！", Phone.awaitDialogText());
        Phone.press(Phone.FIRE);
    }

    @Test
    public void d_scheduleIsASubPage() {
        choose(5);
        // The sub-page is recognised only by its key field, and RIGHT_SOFT returns to the envoy's
        // page.
        Phone.waitFor("the sub-page", () -> "5801".equals(Phone.field(Phone.top(), "key")));
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void e_guideOpensItsArticle() {
        choose(7);
        assertEquals("新手上路须知", Phone.awaitDialogText());
        // LEFT_SOFT accepts the dialog and opens the guide's article.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the article", () -> Phone.top() instanceof MessageScreen && ActivityTest.shownText().contains("方向键行走"));
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void ea_officialSiteOpensItsLink() {
        choose(8);
        assertEquals("访问官方网站查看更多活动", Phone.awaitDialogText());
        Phone.press(Phone.LEFT_SOFT); // the phone is asked to open http://127.0.0.1/
        // After the link request the envoy's page is still on top, and the dialog is then
        // dismissed and waited out before the next test.
        assertTrue(Phone.top() instanceof EventPage);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the page again", () -> Phone.canvas().getDialog() == null);
    }

    @Test
    public void f_referralIntroductionShowsItsTabs() {
        choose(9);
        Phone.waitFor("the introduction", () -> Phone.top() instanceof MessageScreen);
        // The introduction screen is identified by its title field, read by reflection.
        assertEquals("举荐任务介绍", Phone.field(Phone.top(), "title"));
        Phone.press(Phone.RIGHT_SOFT);
    }

    /**
     * Presses FIRE on the focused field, types the number into it and submits the form with
     * LEFT_SOFT.
     */
    static void referralSms(String phone) {
        Phone.press(Phone.FIRE);
        Phone.type(phone);
        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void g_referralSmsNeedsAPhoneNumber() {
        choose(10);
        Phone.waitFor("the form", () -> Phone.top() instanceof InputForm);
        // DOWN moves to the name field, which is filled with a name, and UP returns so that
        // referralSms types into the phone field.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.type("小明");
        Phone.press(Phone.UP);
        // A three-digit number is refused; FIRE closes the refusal and the same field is tried
        // again with eleven digits.
        referralSms("138");
        assertEquals("请输入正确的手机号", Phone.awaitDialogText());
        Phone.press(Phone.FIRE);
        referralSms("13800000000");
        Phone.waitFor("the SMS", () -> "已收到短信指令，是否立即发送".equals(Phone.dialogText()));
        Phone.press(Phone.RIGHT_SOFT);
        // If the form is still on top after the SMS prompt is declined, a second RIGHT_SOFT closes
        // it so the page is back for the next test.
        if (Phone.top() instanceof InputForm) {
            Phone.press(Phone.RIGHT_SOFT);
        }
    }

    @Test
    public void h_noOneReferredYet() {
        choose(11);
        Phone.waitFor("the list", () -> Phone.top() instanceof RecordListScreen);
        // An empty list shows this dialog; FIRE closes it and RIGHT_SOFT leaves the list.
        assertEquals("无对应列表信息", Phone.awaitDialogText());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void z_teleportAfterConfirmingLoadsTheMap() {
        // Sorted last by its z name: confirming the teleport loads map 2 and leaves the envoy's
        // page behind.
        choose(3);
        assertTrue(Phone.awaitDialogText().startsWith("传送到郊外2"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("map 2", () -> Phone.top() instanceof WorldScene && WorldScene.map.getId() == 2);
    }
}
