package game.ui;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import main.MainMidlet;
import main.Phone;
import standin.GameServer;

/** A request the network lost is sent again on 重试; 系统 ▸ 退出游戏 closes the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.enterWorld();
        Phone.calm();
    }

    @Test
    public void a_aLostMessageIsSentAgainOnRetry() throws Exception {
        SystemMenuTest.menu('0', '3');
        Phone.waitFor("客服", () -> Phone.top() instanceof ChatScreen);
        Phone.press(Phone.FIRE);
        Phone.type("hello");
        // stopped just before the send: the world's position goes out every 8 s and would be lost first
        int port = Phone.server().port();
        Phone.server().stop();
        Phone.press(Phone.LEFT_SOFT);
        SystemMenuTest.waitForDialog("网络连接失败，是否重试？");
        new GameServer(port).start();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the customer service's answer", () -> WorldScene.battleEvents.get("60_1001") != null);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void b_leavingClosesTheGame() {
        SystemMenuTest.menu('0', '7');
        SystemMenuTest.waitForDialog("是否需要退出游戏?");
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the game to close", () -> !(MIDletBridge.getCurrentMIDlet() instanceof MainMidlet));
    }
}
