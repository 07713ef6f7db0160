/*
 * Entry point that wires the app together on first start: it reads app properties into static
 * fields, builds the game canvas and screen, and shows the canvas.
 */
package main;

import app.core.GameCanvas;
import app.game.GameScreen;
import net.ServerLink;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {

    public static MainMidlet instance;
    private boolean started = false;
    public static Display display;
    private GameCanvas canvas;
    /**
     * Built once when the class loads; if either system property is missing, Java string
     * concatenation inserts the text "null".
     */
    public static String baseUrl =
            (System.getProperty("MIDlet-Jar-URL") +
                    "/" + System.getProperty("microedition.platform"));
    public static String version;
    public static String appKey;

    public void startApp() {
        // The guard keeps a resume after pause from rebuilding the canvas and screen.
        if (!started) {
            MainMidlet.version = this.getAppProperty("MIDlet-Version");
            MainMidlet.appKey = this.getAppProperty("key");
            ServerLink.serverHost = this.getAppProperty("Server-Host");
            // The instance must be assigned before the next line, because getDisplay reads it.
            MainMidlet.instance = this;
            MainMidlet.display = Display.getDisplay(this.instance);
            canvas = new GameCanvas();
            new GameScreen(canvas);
            MainMidlet.display.setCurrent(canvas);
            started = true;
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }

    /**
     * Any failure from platformRequest is ignored, and the app exits afterwards even when url is
     * null.
     */
    public void openLink(String url) {
        if (url != null) {
            try {
                this.instance.platformRequest(url);
            } catch (Exception ex) {
            }
        }
        this.notifyDestroyed();
    }
}
