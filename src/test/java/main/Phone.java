package main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.microemu.app.Headless;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.GameCanvas;
import app.core.Toast;
import app.core.Window;
import app.game.Dialog;
import app.game.GameScreen;
import game.sprite.NpcRoamer;
import game.ui.LoginScreen;
import game.ui.EventPage;
import game.ui.RoleSelectScreen;
import game.ui.WorldScene;
import standin.GameServer;

/**
 * The phone for the tests: starts main.MainMidlet in MicroEmulator without a window, in this
 * JVM (as the README starts it, with the classes of this build), against the stand-in server,
 * then presses keys on its canvas and reads what it shows.
 */
public final class Phone {
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    private static GameServer server;
    private static GameCanvas canvas;
    private static String jadPath;

    private Phone() {
    }

    /** Starts the stand-in server and the MIDlet once; later calls return at once. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = new GameServer(0);
        server.start();
        String jad = new String(Files.readAllBytes(Paths.get("game.jad")), StandardCharsets.UTF_8)
                .replaceAll("Server-Host: .*", "Server-Host: 127.0.0.1:" + server.port());
        File file = File.createTempFile("game", ".jad");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(jad.getBytes(StandardCharsets.UTF_8));
        out.close();
        System.setProperty("java.awt.headless", "true");
        jadPath = file.getPath();
        launch();
    }

    private static void launch() {
        final MainMidlet before = MainMidlet.instance;
        Headless.main(new String[] {"--logCallLocation", "false", "--rms", "memory", "--appclassloader", "system",
            "--resizableDevice", "240", "320", "main.MainMidlet", "--propertiesjad", jadPath});
        waitFor("the canvas", () -> MainMidlet.instance != before && MainMidlet.display.getCurrent() instanceof GameCanvas);
        canvas = (GameCanvas) MainMidlet.display.getCurrent();
    }

    /** Closes the game and starts it again, as a player does; what it saved on the phone stays. */
    public static void restart() throws ReflectiveOperationException {
        MainMidlet.instance.destroyApp(true);
        // a phone starts the game in a new VM: the start-up loading runs again
        java.lang.reflect.Field loaded = LoginScreen.class.getDeclaredField("isLoaded");
        loaded.setAccessible(true);
        loaded.setBoolean(null, false);
        launch();
        waitForTitle();
    }

    /** Starts the phone and waits for the title screen's menu. */
    public static void startAtTitle() throws IOException {
        start();
        waitForTitle();
    }

    private static void waitForTitle() {
        waitFor("the title menu", () -> top() instanceof LoginScreen && ((Integer) field(top(), "currentState")) == 2);
    }

    /** Moves the title menu's cursor to the item and presses FIRE. */
    public static void chooseOnTitle(String item) {
        waitFor("the title menu", () -> top() instanceof LoginScreen);
        int target = Arrays.asList((String[]) field(top(), "menuLabels")).indexOf(item);
        if (target < 0) {
            throw new AssertionError(item + " is not on the title menu");
        }
        while ((Integer) field(top(), "selectedIndex") != target) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Starts the phone and enters the world the quickest way: a guest account and a new role. */
    public static void enterWorld() throws IOException {
        startAtTitle();
        chooseOnTitle("快速体验");
        waitFor("role creation", () -> top() instanceof RoleSelectScreen);
        press(LEFT_SOFT);
        waitFor("the world", () -> top() instanceof WorldScene && WorldScene.map != null);
        // the map's monsters come in the same answer as the map, after it: calm() takes them off only once they are there
        waitFor("the map's monsters", () -> WorldScene.spawnPool.stream().anyMatch(s -> s instanceof NpcRoamer));
    }

    /** Takes the stand-in's roaming monsters off the map, so that no battle breaks into a job. */
    public static void calm() {
        for (int i = WorldScene.spawnPool.size() - 1; i >= 0; i--) {
            if (WorldScene.spawnPool.elementAt(i) instanceof NpcRoamer) {
                WorldScene.spawnPool.removeElementAt(i);
            }
        }
    }

    /** Talks to the NPC in reach: opens its page and chooses its n-th option (from 0). */
    public static void chooseNpcOption(int n) {
        press(FIRE);
        waitFor("the NPC's page", () -> top() instanceof EventPage);
        for (int i = 0; i < n; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    public static GameServer server() {
        return server;
    }

    /** Types the text into the text box the game opened, and saves it as the phone's OK does. */
    public static void type(String text) {
        waitFor("a text box", () -> MainMidlet.display.getCurrent() instanceof Dialog);
        Dialog box = (Dialog) MainMidlet.display.getCurrent();
        box.setString(text);
        handle(() -> box.commandAction((Command) field(box, "saveCommand"), box));
        waitFor("the game's canvas", () -> MainMidlet.display.getCurrent() instanceof GameCanvas);
    }

    public static GameCanvas canvas() {
        return canvas;
    }

    /** Presses and releases a key, giving the game's 80 ms frame loop time to see it. */
    public static void press(int keyCode) {
        handle(() -> canvas().keyPressed(keyCode));
        pause(200);
        handle(() -> canvas().keyReleased(keyCode));
        pause(200);
        paint();
    }

    /**
     * Lets the game handle a key or a text box in this thread while holding the server link, which the link's thread takes
     * before it posts and before it hands on an answer: a screen sends its request before it is pushed (RecordListScreen), and
     * an answer handed on in between would go to the screen below, leaving the screen's 请稍候 dialog up.
     */
    private static void handle(Runnable input) {
        Object link = GameScreen.getNetwork();
        synchronized (link != null ? link : Phone.class) {
            input.run();
        }
    }

    /**
     * Paints what GameCanvas.paint paints (the top panel, the two toasts, the dialog) into an image, letting a throw through;
     * under the lock the phone's own paints hold (its event dispatcher's serviceRepaintsLock), so that none runs beside it
     * (a sprite finishing its load in one paint while the other reads what that one clears).
     */
    public static void paint() {
        synchronized (field(field(MainMidlet.display, "eventDispatcher"), "serviceRepaintsLock")) {
            Graphics g = Image.createImage(240, 320).getGraphics();
            top().paintContent(g);
            for (String toast : new String[] {"topHud", "bottomHud"}) {
                if (field(canvas, toast) != null) {
                    ((Toast) field(canvas, toast)).paint(g);
                }
            }
            if (canvas.getDialog() != null) {
                canvas.getDialog().paintContent(g);
            }
        }
    }

    public static void pressAction(int gameAction) {
        press(canvas().getKeyCode(gameAction));
    }

    public static Window top() {
        return canvas().peekPanel();
    }

    /** Reads a field of the game's own object, as the screen holds it. */
    public static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** What the phone shows: the top panel and the dialog's text. */
    static String shown() {
        String dialog = canvas == null ? null : dialogText();
        return (top() == null ? null : top().getClass().getSimpleName()) + (dialog == null ? "" : ", dialog: " + dialog);
    }

    /** The text of the dialog the game shows, or null when it shows none. */
    public static String dialogText() {
        Object dialog = canvas.getDialog();
        return dialog == null ? null : (String) field(field(dialog, "bodyText"), "text");
    }

    /** Waits for a dialog and returns its text. */
    public static String awaitDialogText() {
        waitFor("a dialog", () -> canvas.getDialog() != null);
        return dialogText();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to 20 s for the condition, failing with its name. */
    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Exception ignored) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; showing " + shown());
            }
            pause(100);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
