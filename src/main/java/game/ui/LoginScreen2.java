/*
 * Login and quick-registration screen. The constructor picks the mode, pre-fills the account and
 * password fields and loads the frame images. paintContent draws the framed title bar, the two
 * input rows with a highlight on the focused one, an optional hint and the soft-key bar.
 * handlePointer moves focus, passes edits to the focused field and, on the left soft key,
 * validates the input, stores it on the shared GameScreen.player record and sends a register or
 * login request over the game network. Replies come back through onMessage, which shows text,
 * caches the list from message 4 or opens RoleSelectScreen.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.text.RichTextBlock;
import app.text.TextInputItem;
import app.util.ResourceLoader;
import app.util.ResourceStore;
import app.util.TextHelper;
import app.util.UnitRecord;
import main.MainMidlet;

/**
 * 登录和注册界面
 */
public class LoginScreen2 extends Window implements ActionListener2 {
    /**
     * Index of the focused input: 0 for the account field, 1 for the password field. Painting and
     * key routing both read it, and handlePointer only ever flips it between these two values.
     */
    private int selectedIndex;
    /**
     * MODE_REGISTER or MODE_LOGIN, set once by the constructor. It decides the title, the left
     * soft-key label, whether the hint box exists, the register-only length checks and which
     * request is sent.
     */
    private int mode;
    // 注册
    public static final int MODE_REGISTER = 0;
    // 登录
    public static final int MODE_LOGIN = 1;
    protected String title;
    protected final int layoutMode = 1;
    /**
     * Height of the top title bar: the font height plus 13. The vertical positions of the header
     * stripes and the input panel are measured from it.
     */
    protected final int headerHeight;
    protected int viewState;
    /**
     * Kept only to pass on, unchanged, to RoleSelectScreen when a success message arrives.
     */
    private GameScreen session;
    /**
     * Height of the input panel, four input-item heights, so rowHeight / 4 is exact. The account
     * row starts one quarter down and the password row half way down.
     */
    private int rowHeight;
    private TextInputItem userField;
    private TextInputItem passField;
    private Image barImage;
    private Image yellowRayImage;
    private Image orangeRayImage;
    private Image cornerImage;
    private Image selectImage;
    private Image backPartImage;
    /**
     * Created only in register mode, so paintContent checks it for null before drawing.
     */
    private RichTextBlock hintBox;
    /**
     * List received with message type 4 and handed to RoleSelectScreen. It stays null until such a
     * message arrives.
     */
    private Vector items;

    public LoginScreen2(Window parent, int mode, GameScreen session) {
        super(parent);
        this.headerHeight = TextHelper.fontHeight + 10 + 3;
        this.viewState = 2;
        this.session = session;
        this.mode = mode;

        String userId = null;
        String password = null;
        // In login mode the saved player record supplies the defaults first.
        if (this.mode == MODE_LOGIN && GameScreen.player != null) {
            userId = GameScreen.player.getTitle();
            password = GameScreen.player.getDescription();
        }
        // If the record left either value null or empty, both values are replaced by the
        // application properties User-Id and User-Pass, read through MIDlet.getAppProperty.
        // Register mode keeps both null, so its fields start empty.
        if (this.mode == MODE_LOGIN && (userId == null || userId.equals("") || password == null || password.equals(""))) {
            userId = MainMidlet.instance.getAppProperty("User-Id");
            password = MainMidlet.instance.getAppProperty("User-Pass");
        }
        // Both fields take up to 20 characters and are 40 pixels narrower than the screen,
        // matching the 20-pixel left margin used when painting them.
        userField = new TextInputItem("帐号", userId, 20, 6, false, getScreenWidth() - 40);
        // Taken from the account field's height before the password field is built. For example,
        // an item height of 20 gives 80, so the fields sit 20 and 40 pixels below the header.
        rowHeight = userField.getItemHeight() * 4;
        passField = new TextInputItem("密码", password, 20, 6, false, getScreenWidth() - 40);

        if (this.mode == MODE_REGISTER) {
            title = "快速注册";
            super.setLeftLabel("注册");
            hintBox = new RichTextBlock(getScreenWidth() - 40, "注：用户名密码只可以使用英文字母和数字组成，最短4位，最长20位。", 1, false);
        } else if (this.mode == MODE_LOGIN) {
            title = "登录";
            super.setLeftLabel("登录");
        }
        super.setRightLabel("返回");

        // Images are loaded once here and reused on every paint.
        barImage = ResourceLoader.loadImage("r/bar.hf");
        yellowRayImage = ResourceLoader.loadImage("r/yellow_ray.hf");
        orangeRayImage = ResourceLoader.loadImage("r/orange_ray.hf");
        cornerImage = ResourceLoader.loadImage("r/c.hf");
        selectImage = ResourceLoader.loadImage("r/select.hf");
        backPartImage = ResourceLoader.loadImage("r/back_part.hf");
    }

    public void paintContent(Graphics g) {
        g.setFont(TextHelper.font);

        g.setColor(0x000000);
        // The whole screen is cleared to black before the layers are drawn.
        g.fillRect(0, 0, super.getScreenWidth(), super.getScreenHeight());

        // 顶部
        {
            g.setColor(0x721600);
            // Fills the bar between the top stripes. With a font height of 16, headerHeight is 29,
            // so this fills 18 rows starting at y 7.
            g.fillRect(4, 7, super.getScreenWidth() - 8, headerHeight - 11);
            // The bar image is drawn once per row, the left half as is and the right half mirrored
            // about the screen centre, giving a symmetric band.
            for (int i = 0; i < headerHeight - 11; i++) {
                g.drawImage(barImage, super.getScreenWidth() / 2, 7 + i, Graphics.RIGHT | Graphics.TOP);
                g.drawRegion(barImage, 0, 0, barImage.getWidth(), barImage.getHeight(), Sprite.TRANS_MIRROR, super.getScreenWidth() / 2, 7 + i, Graphics.LEFT | Graphics.TOP);
            }
            // The same mirrored ray pair is drawn three times, its bottom at headerHeight - 4 -
            // (headerHeight - 11) / 2, which is the middle of the bar.
            for (int i = 0; i < 3; i++) {
                g.drawImage(yellowRayImage, super.getScreenWidth() / 2, headerHeight - 4 - (headerHeight - 11) / 2, Graphics.RIGHT | Graphics.BOTTOM);
                g.drawRegion(yellowRayImage, 0, 0, yellowRayImage.getWidth(), yellowRayImage.getHeight(), Sprite.TRANS_MIRROR, super.getScreenWidth() / 2, headerHeight - 4 - (headerHeight - 11) / 2, Graphics.LEFT | Graphics.BOTTOM);
            }
            g.drawImage(yellowRayImage, super.getScreenWidth() / 2, headerHeight - 4, Graphics.RIGHT | Graphics.BOTTOM);
            g.drawRegion(yellowRayImage, 0, 0, yellowRayImage.getWidth(), yellowRayImage.getHeight(), Sprite.TRANS_MIRROR, super.getScreenWidth() / 2, headerHeight - 4, Graphics.LEFT | Graphics.BOTTOM);
            g.setColor(0x671F19);
            g.drawRect(1, 3, super.getScreenWidth() - 3, super.getScreenHeight() - 4);
            g.setColor(0x190A76);
            g.drawLine(4, headerHeight, super.getScreenWidth() - 9, headerHeight);
            g.drawImage(blueLineImage, super.getScreenWidth() / 2, headerHeight, Graphics.RIGHT | Graphics.TOP);
            g.drawRegion(blueLineImage, 0, 0, blueLineImage.getWidth(), blueLineImage.getHeight(), Sprite.TRANS_MIRROR, super.getScreenWidth() / 2, headerHeight, Graphics.LEFT | Graphics.TOP);
            g.setColor(0xFDFD71);
            g.drawLine(2, 4, super.getScreenWidth() - 3, 4);
            g.setColor(0xDE841D);
            g.drawLine(2, 5, super.getScreenWidth() - 3, 5);
            g.setColor(0x671F19);
            g.drawLine(2, 6, super.getScreenWidth() - 3, 6);
            g.setColor(0x671F19);
            g.drawLine(4, headerHeight - 4, super.getScreenWidth() - 5, headerHeight - 4);
            g.setColor(0xFDFD71);
            g.drawLine(3, headerHeight - 3, super.getScreenWidth() - 4, headerHeight - 3);
            g.setColor(0xDE841D);
            g.drawLine(3, headerHeight - 2, super.getScreenWidth() - 4, headerHeight - 2);
            g.setColor(0x671F19);
            g.drawLine(4, headerHeight - 1, super.getScreenWidth() - 5, headerHeight - 1);
            g.setColor(0x660000);
            // The title is drawn in dark red at four one-pixel offsets, then in yellow at the
            // centre, giving an outlined caption.
            g.drawString(title, (super.getScreenWidth() >> 1) + 1, 8, Graphics.TOP | Graphics.HCENTER);
            g.drawString(title, (super.getScreenWidth() >> 1) - 1, 8, Graphics.TOP | Graphics.HCENTER);
            g.drawString(title, super.getScreenWidth() >> 1, 7, Graphics.TOP | Graphics.HCENTER);
            g.drawString(title, super.getScreenWidth() >> 1, 9, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xFFE400);
            g.drawString(title, super.getScreenWidth() >> 1, 8, Graphics.TOP | Graphics.HCENTER);
        }

        g.setColor(0xAE6B33);
        g.drawLine(4, headerHeight + 1, super.getScreenWidth() - 5, headerHeight + 1);
        g.setColor(0x5D301C);
        // Input panel background, starting just below the light line under the header.
        g.fillRect(4, headerHeight + 2, super.getScreenWidth() - 8, rowHeight - 2);
        // Orange rays are anchored to the panel's bottom edge, with the two halves mirrored about
        // the screen centre.
        g.drawRegion(orangeRayImage, 0, 0, orangeRayImage.getWidth(), orangeRayImage.getHeight(), Sprite.TRANS_MIRROR_ROT180, super.getScreenWidth() / 2, (headerHeight + 1) + rowHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawRegion(orangeRayImage, 0, 0, orangeRayImage.getWidth(), orangeRayImage.getHeight(), Sprite.TRANS_ROT180, super.getScreenWidth() / 2, (headerHeight + 1) + rowHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
        g.drawRegion(orangeRayImage, 0, 0, orangeRayImage.getWidth(), orangeRayImage.getHeight(), Sprite.TRANS_MIRROR_ROT180, super.getScreenWidth() / 2, (headerHeight + 1) + rowHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawRegion(orangeRayImage, 0, 0, orangeRayImage.getWidth(), orangeRayImage.getHeight(), Sprite.TRANS_ROT180, super.getScreenWidth() / 2, (headerHeight + 1) + rowHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
        g.setColor(0x671F19);
        g.drawLine(4, (headerHeight + 1) + rowHeight - 1, super.getScreenWidth() - 5, (headerHeight + 1) + rowHeight - 1);
        g.setColor(0xF7B848);
        g.drawLine(4, (headerHeight + 1) + rowHeight, super.getScreenWidth() - 5, (headerHeight + 1) + rowHeight);
        g.setColor(0x410200);
        g.drawLine(4, (headerHeight + 1) + rowHeight + 1, super.getScreenWidth() - 5, (headerHeight + 1) + rowHeight + 1);
        g.setColor(0x46190B);
        g.drawLine(4, (headerHeight + 1) + rowHeight + 2, super.getScreenWidth() - 5, (headerHeight + 1) + rowHeight + 2);
        g.drawRegion(backPartImage, 0, 0, backPartImage.getWidth(), backPartImage.getHeight(), Sprite.TRANS_NONE, super.getScreenWidth() / 2, (headerHeight + 1) + rowHeight + 2, Graphics.RIGHT | Graphics.TOP);
        g.drawRegion(backPartImage, 0, 0, backPartImage.getWidth(), backPartImage.getHeight(), Sprite.TRANS_MIRROR, super.getScreenWidth() / 2, (headerHeight + 1) + rowHeight + 2, Graphics.LEFT | Graphics.TOP);
        g.setColor(0x3F1F14);
        // Fills from the panel's lower stripes to the bottom of the screen. The footer painted
        // later covers its lower part.
        g.fillRect(4, (headerHeight + 1) + rowHeight + 3, super.getScreenWidth() - 8, super.getScreenHeight() - ((headerHeight + 1) + rowHeight + 2));

        // The highlight is drawn one line per pixel of item height, at the left edge and mirrored
        // at the right. Its y, headerHeight + rowHeight / 4 * (selectedIndex + 1), lands on the
        // account row for index 0 and on the password row for index 1.
        for (int i = 0; i < userField.getItemHeight(); i++) {
            g.drawImage(selectImage, 5, headerHeight + rowHeight / 4 * (selectedIndex + 1) + i, Graphics.LEFT | Graphics.TOP);
            g.drawRegion(selectImage, 0, 0, selectImage.getWidth(), selectImage.getHeight(), Sprite.TRANS_MIRROR, super.getScreenWidth() - 5, headerHeight + rowHeight / 4 * (selectedIndex + 1) + i, Graphics.TOP | Graphics.RIGHT);
        }

        // Each field's last argument tells it whether it is the focused one.
        userField.paint(g, 20, headerHeight + rowHeight / 4, selectedIndex == 0);
        passField.paint(g, 20, headerHeight + rowHeight / 2, selectedIndex == 1);

        if (hintBox != null) {
            // The hint is centred vertically in the gap between the input panel and the bottom
            // bar.
            hintBox.paint(g, 20, (headerHeight + rowHeight) + (super.getScreenHeight() - headerHeight - rowHeight - barHeight - hintBox.getItemHeight()) / 2, false);
        }

        // 底部
        {
            g.setColor(0x721600);
            // The footer repeats the header's style: the bar band, the mirrored rays and the
            // stripe lines, measured up from the screen bottom by barHeight.
            g.fillRect(4, super.getScreenHeight() - barHeight + 5, super.getScreenWidth() - 8, barHeight - 9);
            for (int i = 0; i < barHeight - 9; i++) {
                g.drawImage(barImage, super.getScreenWidth() / 2, super.getScreenHeight() - barHeight + 5 + i, Graphics.RIGHT | Graphics.TOP);
                g.drawRegion(barImage, 0, 0, barImage.getWidth(), barImage.getHeight(), Sprite.TRANS_MIRROR, super.getScreenWidth() / 2, super.getScreenHeight() - barHeight + 5 + i, Graphics.LEFT | Graphics.TOP);
            }
            g.drawImage(yellowRayImage, super.getScreenWidth() / 2, super.getScreenHeight() - 4, Graphics.RIGHT | Graphics.BOTTOM);
            g.drawRegion(yellowRayImage, 0, 0, yellowRayImage.getWidth(), yellowRayImage.getHeight(), Sprite.TRANS_MIRROR, super.getScreenWidth() / 2, super.getScreenHeight() - 4, Graphics.LEFT | Graphics.BOTTOM);
            g.setColor(0x190A76);
            g.drawLine(4, super.getScreenHeight() - barHeight, super.getScreenWidth() - 9, super.getScreenHeight() - barHeight);
            g.drawImage(blueLineImage, super.getScreenWidth() / 2, super.getScreenHeight() - barHeight, Graphics.RIGHT | Graphics.TOP);
            g.drawRegion(blueLineImage, 0, 0, blueLineImage.getWidth(), blueLineImage.getHeight(), Sprite.TRANS_MIRROR, super.getScreenWidth() / 2, super.getScreenHeight() - barHeight, Graphics.LEFT | Graphics.TOP);
            g.setColor(0x671F19);
            g.drawLine(4, super.getScreenHeight() - barHeight + 1, super.getScreenWidth() - 5, super.getScreenHeight() - barHeight + 1);
            g.setColor(0xFDFD71);
            g.drawLine(3, super.getScreenHeight() - barHeight + 2, super.getScreenWidth() - 4, super.getScreenHeight() - barHeight + 2);
            g.setColor(0xDE841D);
            g.drawLine(3, super.getScreenHeight() - barHeight + 3, super.getScreenWidth() - 4, super.getScreenHeight() - barHeight + 3);
            g.setColor(0x671F19);
            g.drawLine(4, super.getScreenHeight() - barHeight + 4, super.getScreenWidth() - 5, super.getScreenHeight() - barHeight + 4);
            g.setColor(0x671F19);
            g.drawLine(4, super.getScreenHeight() - 4, super.getScreenWidth() - 5, super.getScreenHeight() - 4);
            g.setColor(0xFDFD71);
            g.drawLine(3, super.getScreenHeight() - 3, super.getScreenWidth() - 4, super.getScreenHeight() - 3);
            g.setColor(0xDE841D);
            g.drawLine(3, super.getScreenHeight() - 2, super.getScreenWidth() - 4, super.getScreenHeight() - 2);
            g.setColor(0x671F19);
            g.drawLine(2, super.getScreenHeight() - 1, super.getScreenWidth() - 3, super.getScreenHeight() - 1);
            g.setColor(0xFFFFFF);
            // The soft-key labels sit 15 pixels in from each side. textOffset shifts them
            // vertically within the bar.
            g.drawString(super.getLeftLabel(), 15, super.getScreenHeight() - barHeight + 5 + 1 + textOffset, Graphics.LEFT | Graphics.TOP);
            g.drawString(super.getRightLabel(), super.getScreenWidth() - 15, super.getScreenHeight() - barHeight + 5 + 1 + textOffset, Graphics.RIGHT | Graphics.TOP);
        }

        g.setColor(0x000000);
        // The side frame is drawn last so it lies over both bars: two black outer columns, then a
        // light and a dark column on each side, from y 7 down.
        g.drawLine(1, 7, 1, super.getScreenHeight() - 1);
        g.drawLine(super.getScreenWidth() - 2, 7, super.getScreenWidth() - 2, super.getScreenHeight() - 1);
        g.drawLine(0, 7, 0, super.getScreenHeight() - 1);
        g.drawLine(super.getScreenWidth() - 1, 7, super.getScreenWidth() - 1, super.getScreenHeight() - 1);
        g.setColor(0xF8C958);
        g.drawLine(2, 7, 2, super.getScreenHeight() - 1);
        g.drawLine(super.getScreenWidth() - 3, 7, super.getScreenWidth() - 3, super.getScreenHeight() - 1);
        g.setColor(0x591813);
        g.drawLine(3, 7, 3, super.getScreenHeight() - 1);
        g.drawLine(super.getScreenWidth() - 4, 7, super.getScreenWidth() - 4, super.getScreenHeight() - 1);
        // Corner images mark the top corners, the header junction and the footer junction,
        // mirrored on the right side.
        g.drawImage(cornerImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), Sprite.TRANS_MIRROR, super.getScreenWidth(), 0, Graphics.RIGHT | Graphics.TOP);
        g.drawRegion(frameCornerImage, 0, 0, frameCornerImage.getWidth(), frameCornerImage.getHeight(), Sprite.TRANS_MIRROR, 0, headerHeight + 5, Graphics.LEFT | Graphics.TOP);
        g.drawImage(frameCornerImage, super.getScreenWidth(), headerHeight + 5, Graphics.RIGHT | Graphics.TOP);
        g.drawRegion(frameCornerImage, 0, 0, frameCornerImage.getWidth(), frameCornerImage.getHeight(), Sprite.TRANS_MIRROR, 0, super.getScreenHeight() - barHeight - 7, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(frameCornerImage, super.getScreenWidth(), super.getScreenHeight() - barHeight - 7, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawImage(cornerImage, 0, super.getScreenHeight() - barHeight - 2, Graphics.LEFT | Graphics.TOP);
        g.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), Sprite.TRANS_MIRROR, super.getScreenWidth(), super.getScreenHeight() - barHeight - 2, Graphics.RIGHT | Graphics.TOP);
    }

    /**
     * Does nothing: the screen has fixed content.
     */
    public void setOffset(int offset) {
    }

    /**
     * The right soft key is tested first and pushes the parent panel back, whatever the event
     * type. Event types 1 and 6 both flip focus and 8 passes the key to the focused field. The
     * left soft key is acted on only for other event types.
     */
    public void handlePointer(int label, int eventType) {
        if (label == super.getSoftKeyRight()) {
            manager.pushPanel(parent);
            return;
        }

        if (eventType == 1) {
            // 在两个输入框之间切换
            selectedIndex = selectedIndex == 0 ? 1 : 0;

        } else if (eventType == 6) {
            selectedIndex = selectedIndex == 0 ? 1 : 0;

        } else if (eventType == 8) {
            if (selectedIndex == 0) {
                // The focused field gets the raw label and event type and edits its own text.
                userField.onKey(label, eventType);
            } else {
                passField.onKey(label, eventType);
            }

        } else if (label == super.getSoftKeyLeft()) {
            // Checks run in a fixed order and stop at the first failure, each showing a type-11
            // dialog: empty account, empty password, register-only length under 4, then any
            // character that is not a letter or digit.
            if (userField.getText() == null || userField.getText().equals("")) {
                manager.showDialog(new DialogWindow("用户名不能为空", 11, this));
                return;
            }
            if (passField.getText() == null || passField.getText().equals("")) {
                manager.showDialog(new DialogWindow("密码不能为空", 11, this));
                return;
            }
            // The 4-character minimum applies only to registration. Login accepts any non-empty
            // text of letters and digits.
            if (mode == MODE_REGISTER && userField.getText().length() < 4) {
                manager.showDialog(new DialogWindow("用户名不足4位，请重新输入", 11, this));
                return;
            }
            if (mode == MODE_REGISTER && passField.getText().length() < 4) {
                manager.showDialog(new DialogWindow("密码不足4位，请重新输入", 11, this));
                return;
            }
            if (!isAlphanumeric(userField.getText())) {
                manager.showDialog(new DialogWindow("用户名只允许数字和字母", 11, this));
                return;
            }
            if (!isAlphanumeric(passField.getText())) {
                manager.showDialog(new DialogWindow("密码只允许数字和字母", 11, this));
                return;
            }

            // 进行登录或注册

            if (GameScreen.player == null) {
                // Creates the shared record if none exists, so the credentials can be stored
                // before the request goes out. The constructor reads them back the next time this
                // screen opens in login mode.
                GameScreen.player = new UnitRecord();
            }
            GameScreen.player.setTitle(userField.getText());
            GameScreen.player.setDescription(passField.getText());
            // Saves the record through ResourceStore before any network traffic.
            ResourceStore.saveConfig(GameScreen.player);

            if (mode == MODE_REGISTER) {
                // 注册
                manager.showDialog(new DialogWindow("正在注册中", 0, this));

                // Request 2 joins the account, password, base URL, screen size, channel id (or
                // 5999 when the record is locked), version and the constant 2 with the literal
                // separator `B1!. The field order differs from the login request.
                GameScreen.getNetwork().send(2, (userField.getText()) + "`B1!" + (passField.getText()) + "`B1!" + (MainMidlet.baseUrl) + "`B1!" + (Window.getScreenSize()) + "`B1!" + (GameScreen.player.isLocked() ? "" + 5999 : ResourceLoader.getInstance().getChannelId()) + "`B1!" + (MainMidlet.version) + "`B1!" + 2);
            } else if (mode == MODE_LOGIN) {
                // 登录
                manager.showDialog(new DialogWindow("正在登录中", 0, this));

                // 重置玩家信息
                GameScreen.player.reset();

                // Request 3 carries the same kinds of values in another order: account, password,
                // channel id, version, base URL, screen size, 2. It reads the text from the
                // fields, not from the record, after reset() has been called.
                GameScreen.getNetwork().send(3, (userField.getText()) + "`B1!" + (passField.getText()) + "`B1!" + (ResourceLoader.getInstance().getChannelId()) + "`B1!" + (MainMidlet.version) + "`B1!" + (MainMidlet.baseUrl) + "`B1!" + (Window.getScreenSize()) + "`B1!" + 2);
            }
        }
    }

    /**
     * Results from the dialogs this screen opens are ignored.
     */
    public void onDialogResult(int tag, int choice) {
    }

    /**
     * Dialog selection events are ignored as well.
     */
    public void onDialogEvent(int selectedIndex, int tag, Object param) {
    }

    /**
     * Accepts only the ASCII ranges 0x30-0x39, 0x41-0x5A and 0x61-0x7A. For example, "ab12" passes
     * and "ab_1" fails at '_' (0x5F). Null fails, but an empty string passes because the loop
     * never runs, so callers reject empty text before calling this.
     */
    private boolean isAlphanumeric(String s) {
        if (s == null) {
            return false;
        }
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (!((c[i] > 0x2F && c[i] < 0x3A) || (c[i] > 0x40 && c[i] < 0x5B) || (c[i] > 0x60 && c[i] < 0x7B))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 21 and 31 carry a String shown in a type-11 dialog. 20 and 30 open RoleSelectScreen, passing
     * a flag that is true for registration; the new panel is pushed before the progress dialog
     * closes. 4 with a non-null param replaces the cached list.
     */
    public void onMessage(int msgType, Object param) {
        if (msgType == 21 || msgType == 31) {
            manager.showDialog(new DialogWindow((String) param, 11, this));

        } else if (msgType == 20 || msgType == 30) {
            // items is whatever the last type-4 message stored, or null if none arrived first.
            RoleSelectScreen roleSelect = new RoleSelectScreen(this.parent, items, this.session, this.mode == MODE_REGISTER);
            manager.pushPanel(roleSelect);
            manager.closeDialog();

        } else if (msgType == 4 && param != null) {
            items = (Vector) param;
        }
    }

}
