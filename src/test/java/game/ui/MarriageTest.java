package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.game.GameScreen;
import main.Phone;

/** 县令 on map 2: I propose to a friend from the marriage book (姻缘薄), she accepts; she asks for a divorce and I agree. */
public class MarriageTest {

    @BeforeClass
    public static void start() throws Exception {
        RelationsTest.enterWorldBesideAnotherPlayer();
        Phone.server().answerAll("74`A6|" + RelationsTest.OTHER + "`A5@"); // guest1_2 is my friend
    }

    @Test
    public void aProposalAcceptedMarriesUsAndADivorceAgreedToPartsUs() {
        PkTest.toMagistrate();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 姻缘薄
        Phone.waitFor("the book", () -> Phone.top() instanceof RecordListScreen && RelationsTest.item(0).contains("guest1_2"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 向她求婚
        Phone.waitFor("the proposal", () -> "已向guest1_2求婚，请等待对方答复".equals(Phone.dialogText()));
        RelationsTest.otherSends("6095`A6|ME`B1!0");
        Phone.waitFor("her answer", () -> "guest1_2答应了您的求婚".equals(Phone.dialogText()));
        assertTrue(GameScreen.caches[1].size() == 1); // my wife among my kin
        Phone.press(Phone.FIRE);
        RelationsTest.otherSends("6097`A6|0");
        RelationsTest.openNotice(ChoiceDialog.MODE_DIVORCE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 同意
        Phone.waitFor("the divorce", () -> "您与guest1_2已解除婚姻".equals(Phone.dialogText()));
        assertEquals(0, GameScreen.caches[1].size());
    }
}
