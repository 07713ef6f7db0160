/*
 * Draws and drives a three-state character screen: a scrolling server list, the role slots of the
 * chosen server, and a role-creation form with an animated preview. Key input arrives through
 * handlePointer, which moves selections, switches state and sends network requests. Replies come
 * back through onMessage, dialog confirmations through onDialogResult, and pop-up menu picks
 * through onItemSelected. setOffset advances per-tick counters for the notice marquee, the
 * blinking label and the slide animation, and paintContent reads them on the next repaint.
 * updateLabels recomputes the soft key labels after every state or selection change, and the left
 * label's text then decides what the left soft key does.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import app.util.ResourceLoader;
import app.util.ResourceStore;
import app.util.TextHelper;
import app.game.GameScreen;
import app.model.Grid;
import game.sprite.EffectSprite;
import game.sprite.Unit;
import app.text.RichTextBlock;
import app.core.DialogWindow;
import app.core.ActionListener2;
import app.core.Window;
import ui.menu.SelectListener;
import ui.menu.Menu;
import main.MainMidlet;
import net.ServerLink;

/**
 * Extends Window for the soft key labels, the shared manager, the screen size and the common frame
 * images. Every DialogWindow and the Menu built here receive this object as their listener, so
 * they report back through onDialogResult, onMessage and onItemSelected.
 */
public class RoleSelectScreen extends Window implements ActionListener2, SelectListener
{
  // screen states: server list, role list, role creation
  private int state = 0;
  /**
   * Named values for state. paintContent, updateLabels, updateRoleInfo and handlePointer compare
   * state against the bare numbers 0, 1 and 2 instead, so these constants must keep exactly those
   * values.
   */
  private final int stateServerList;
  private final int stateRoleList;
  private final int stateCreateRole;
  private int margin;
  /**
   * Pixel height of the server list below the account bar. The constructor divides it into
   * visibleRows rows of rowHeight pixels, after an 8 px top margin.
   */
  private int listHeight;
  private int rowHeight;
  private int visibleRows;
  /**
   * selectedServer is an absolute index into servers, while serverScroll is the index of the first
   * row on screen. The up and down handlers keep selectedServer - serverScroll between 0 and
   * visibleRows - 1.
   */
  private int selectedServer;
  /**
   * selectedRole is an absolute slot index and roleScroll is the first of the three slots on
   * screen. The slot drawn with the cursor is selectedRole - roleScroll.
   */
  private int selectedRole;
  private int roleScroll;
  /**
   * Slot whose info panel slides out while sliding is true. setOffset resets it to 0 when the
   * slide ends.
   */
  private int previousRole;
  private int serverScroll;
  private int serverCount;
  private Vector servers;
  /**
   * Raised by setServers when there are more servers than visible rows. Only then does wrapping
   * upward from the first server also jump serverScroll to the last page.
   */
  private boolean scrollable;
  /**
   * Half the width of one role slot; the three slots span six halves of the inner width.
   * slotOffset centres the pixels that integer division leaves over.
   */
  private int slotHalfWidth;
  private int roleAreaHeight;
  private int slotOffset;
  private int spacing;
  /**
   * Height of the info panel below the role slots: the screen minus header, bottom bar, role area
   * and one text line with 2 px.
   */
  private int infoHeight;
  protected String title;
  protected final int borderWidth;
  /**
   * Title bar height: one font line plus 13 px of borders. Nearly every vertical position in
   * paintContent is measured from it.
   */
  protected final int headerHeight;
  protected int padding;
  /**
   * Height of the bar in state 0 that shows the account title above the server list.
   */
  private int accountBarHeight;
  private GameScreen game;
  /**
   * Number of pixels trimmed from blueLineImage so that each mirrored half of a row divider is at
   * most half the screen width minus 8.
   */
  private int dividerCrop;
  /**
   * Text shown for the selected role, or the job introduction in state 2. updateRoleInfo moves the
   * old value into previousRoleInfo so the slide can draw both.
   */
  private RichTextBlock roleInfo;
  private RichTextBlock previousRoleInfo;
  /**
   * Optional server notice that scrolls as a marquee in state 1. noticeX is its left edge; it
   * starts at the screen width and setOffset moves it left by noticeSpeed each tick.
   */
  private RichTextBlock noticeText;
  private int noticeX;
  private int noticeSpeed;
  private int infoGap;
  /**
   * Creation row with focus: 0 job, 1 gender, 2 head choice. Up and down cycle it with wrap.
   */
  private int createFocus;
  /**
   * Either 0 or 1, toggled by left or right. It goes to the preview's setCode and is sent
   * unchanged when the role is created.
   */
  private int gender;
  /**
   * Job index 0 to 2. It indexes GameScreen.professionNames and the roleIntr strings, and is sent
   * and set as a level in the form job + 1.
   */
  private int job;
  /**
   * Which of the three head frames is chosen, 0 to 2. It is sent as headIndex + 1.
   */
  private int headIndex;
  /**
   * Animated sprite shown in the creation form. createPreviewRole replaces it, and every job or
   * gender change updates it in place.
   */
  private Unit previewRole;
  /**
   * Height of the creation area holding the two option rows and the preview. The intro box gets
   * whatever height is left, see introHeight.
   */
  private int createAreaHeight;
  private int arrowGap;
  /**
   * Option row geometry. Rows are optionHeight tall with optionGap between them, and the value box
   * starts optionBoxX pixels into the row and is optionBoxWidth wide.
   */
  private int optionHeight;
  private int optionGap;
  private int optionRowWidth;
  private int optionBoxWidth;
  private int optionBoxX;
  private int optionOffset;
  private int optionSpacing;
  /**
   * Heights of the head-choice title strip, the head area and the introduction box in state 2.
   * introHeight takes the rest of the screen.
   */
  private int headTitleHeight;
  private int headAreaHeight;
  private int introHeight;
  private int headOffset;
  private int headSpacing;
  private Image selectBackImage;
  private Image headCornerImage;
  private Image roleSelectedImage;
  private Image roleCursorImage;
  private Image roleImage;
  private Image selectBorderImage;
  private Image newTagImage;
  private Image hotTagImage;
  private Image statusImage;
  private Image barImage;
  private Image yellowRayImage;
  private Image orangeRayImage;
  private Image cornerImage;
  private Image arrowImage;
  private Image focusImage;
  private Image defaultHeadImage;
  private Image backPartImage;
  /**
   * Head image names preloaded only in createOnly mode, each as the path head/<name>.hf.
   */
  private String[] headNames;
  /**
   * When true, the screen opens directly in creation, the left label blinks, and a received role
   * list enters the game at once instead of returning to the role list.
   */
  private boolean createOnly;
  /**
   * Pop-up with two items opened by FIRE on a filled slot. While visible it receives every key in
   * state 1 and is painted over a darkened screen.
   */
  private Menu roleMenu;
  /**
   * Counts drawPreview calls. Each time it passes 20 it resets to 0 and the preview moves to the
   * next step of its cycle.
   */
  private int animTick;
  /**
   * Horizontal shift of the preview and its attack effect: -30 during the attack phase, 0
   * otherwise.
   */
  private int previewOffset;
  /**
   * Effects drawn with the preview's attack. createEffects rebuilds both whenever the preview
   * changes or an attack ends.
   */
  private EffectSprite attackEffect;
  private EffectSprite hitEffect;
  /**
   * Slide animation state. slideStep counts ticks, slideDirection is -1 or 1 while sliding and 0
   * otherwise, and slideSpeed is the pixels moved per step.
   */
  private boolean sliding;
  private int slideStep;
  private int slideDirection;
  private int slideSpeed;
  /**
   * Advanced by setOffset only in state 2. It drives the one-pixel bobbing of the option arrows
   * and the blinking left label.
   */
  private int frameCounter;

  /**
   * Fixes every layout measure from the screen size, font and images, loads the images and builds
   * the menu. serverList may be null; a waiting dialog is then shown, and the list arrives later
   * through onMessage type 4. With createOnly the screen starts in state 2 and connects to server
   * 0 through applyServer.
   */
  public RoleSelectScreen(Window parent, Vector serverList, GameScreen game, boolean createOnly) {
    super(parent);
    stateServerList = 0;
    stateRoleList = 1;
    stateCreateRole = 2;
    margin = 8;
    roleAreaHeight = 90;
    spacing = 4;
    borderWidth = 1;
    // For example, a 16 px font gives 16 + 2 + 8 + 3 = 29.
    headerHeight = TextHelper.fontHeight + 2 + 8 + 3;
    padding = 2;
    noticeX = Window.getScreenWidth();
    noticeSpeed = 4;
    infoGap = 6;
    // With textOffset 0 this is 76 px.
    createAreaHeight = 76 + Window.textOffset * 3;
    arrowGap = 2 + Window.textOffset;
    headTitleHeight = TextHelper.fontHeight + 4;
    headAreaHeight = 80;
    // The intro box takes what is left after the header, 5 px of separators, the creation area,
    // the head title, the head area and the bottom bar. For example, height 320, font 16,
    // textOffset 0 and barHeight 30 give 320 - (29 + 5 + 76 + 20 + 80 + 30) = 80.
    introHeight = Window.getScreenHeight() - (headerHeight + 5 + createAreaHeight + headTitleHeight + headAreaHeight + Window.barHeight);
    headNames = new String[]{"01_1", "01_2", "01_3", "02_1", "02_2", "02_3", "03_1", "03_2", "03_3", "11_1", "11_2",
        "11_3", "12_1", "12_2", "12_3", "13_1", "13_2", "13_3"};
    // A quarter of the width per tick; with width 240 a slide moves 60 px per step. setOffset ends
    // the slide before the offset exceeds one screen width.
    slideSpeed = Window.getScreenWidth() / 4;
    // Overrides the earlier 90. Screens taller than 240 get 90 px and others 74, then one text
    // line plus 4 px is added for slot numbers; for example 74 + 16 + 4 = 94.
    if (Window.getScreenHeight() > 240) {
      roleAreaHeight = 90;
    } else {
      roleAreaHeight = 74;
    }
    roleAreaHeight += TextHelper.fontHeight + 4;
    defaultHeadImage = ResourceLoader.loadImage("head/default.hf");
    servers = serverList;
    this.game = game;
    this.createOnly = createOnly;
    // Runs before updateLabels so the labels match state 2. updateRoleInfo picks the intro text
    // for job 0, and applyServer connects to servers[0] from the list given here.
    if (createOnly) {
      state = stateCreateRole;
      createPreviewRole();
      updateRoleInfo();
      applyServer();
    }
    updateLabels();
    // A null list is replaced by an empty local Vector, so setServers below leaves servers
    // non-null with a count of 0. The waiting dialog stays open until onMessage type 4 closes it.
    if (serverList == null) {
      serverList = new Vector(4, 4);
      Window.manager.showDialog(new DialogWindow("\u83b7\u53d6\u5217\u8868\u4e2d", 0, this));
    }
    accountBarHeight = TextHelper.fontHeight + 2 + 2 + 1;
    // The server list fills the space between the account bar and the bottom bar, less one pixel.
    listHeight = Window.getScreenHeight() - accountBarHeight - headerHeight - Window.barHeight - 1;
    rowHeight = TextHelper.fontHeight + 6 + 2 + 2 + Window.textOffset * 2;
    // visibleRows is how many base rows fit under the 8 px margin, and rowHeight is then stretched
    // to share the spare pixels. For example, listHeight 200 and base row 26 give 192 / 26 = 7
    // rows, each 192 / 7 = 27 px tall.
    visibleRows = (listHeight - 8) / rowHeight;
    rowHeight = (listHeight - 8) / visibleRows;
    // With width 240: slotHalfWidth = 232 / 6 = 38 and slotOffset = (232 - 228) / 2 = 2. Slot
    // centres fall at 4 + 2 + 38 + 76i, that is 44, 120 and 196.
    slotHalfWidth = (Window.getScreenWidth() - 8) / 6;
    slotOffset = (Window.getScreenWidth() - 8 - slotHalfWidth * 6) / 2;
    // Leaves room below the info panel for one line of notice text plus 2 px.
    infoHeight = Window.getScreenHeight() - headerHeight - Window.barHeight - roleAreaHeight - TextHelper.fontHeight - 2;
    // For example, a 150 px image on a 240 px screen gives 150 - 112 = 38 pixels trimmed, so each
    // half spans 112 px. A narrower image gives a negative value, which is clamped to 0.
    dividerCrop = Window.blueLineImage.getWidth() - (Window.getScreenWidth() / 2 - 8);
    if (dividerCrop < 0) {
      dividerCrop = 0;
    }
    selectBackImage = ResourceLoader.loadImage("r/select_back.hf");
    headCornerImage = ResourceLoader.loadImage("r/head_c.hf");
    roleSelectedImage = ResourceLoader.loadImage("r/role_s.hf");
    roleCursorImage = ResourceLoader.loadImage("r/role_c.hf");
    roleImage = ResourceLoader.loadImage("r/role.hf");
    selectBorderImage = ResourceLoader.loadImage("r/select_b.hf");
    newTagImage = ResourceLoader.loadImage("r/s_n.hf");
    hotTagImage = ResourceLoader.loadImage("r/s_t.hf");
    statusImage = ResourceLoader.loadImage("r/s_s.hf");
    barImage = ResourceLoader.loadImage("r/bar.hf");
    yellowRayImage = ResourceLoader.loadImage("r/yellow_ray.hf");
    orangeRayImage = ResourceLoader.loadImage("r/orange_ray.hf");
    cornerImage = ResourceLoader.loadImage("r/c.hf");
    arrowImage = ResourceLoader.loadImage("r/arrow.hf");
    focusImage = ResourceLoader.loadImage("r/select.hf");
    backPartImage = ResourceLoader.loadImage("r/back_part.hf");
    // Must come after visibleRows is computed, because setServers compares the server count with
    // it.
    setServers(serverList);
    optionHeight = TextHelper.fontHeight + 10;
    // Two option rows and three equal gaps fill the creation area; for example (76 - 2 * 26) / 3 =
    // 8.
    optionGap = (createAreaHeight - optionHeight * 2) / 3;
    // Widths are measured on a fixed three-character sample string, so the value box fits that
    // many characters plus a border image on each side.
    optionBoxWidth = TextHelper.stringWidth("\u554a\u554a\u554a") + selectBorderImage.getWidth() * 2;
    // A full option row: label column, arrow, gap, value box, gap, arrow.
    optionRowWidth = TextHelper.stringWidth("\u554a\u554a\u554a") + optionBoxWidth + arrowImage.getWidth() * 2 + arrowGap * 2;
    optionBoxX = TextHelper.stringWidth("\u554a\u554a\u554a") + arrowImage.getWidth() + arrowGap;
    // The width left after the option row and the 65 px preview column is split into three gaps.
    // optionOffset centres the remainder that integer division drops.
    optionSpacing = (Window.getScreenWidth() - 8 - optionRowWidth - 65) / 3;
    optionOffset = (Window.getScreenWidth() - 8 - optionRowWidth - 65 - optionSpacing * 3) / 2;
    // 156 is three 52 px head frames. The spare width makes four gaps; with width 240 that is 76 /
    // 4 = 19, and headOffset is 0.
    headSpacing = (Window.getScreenWidth() - 8 - 156) / 4;
    headOffset = (Window.getScreenWidth() - 8 - 156 - headSpacing * 4) / 2;
    // Each image is stored in ResourceLoader under its own path string as key.
    if (createOnly) {
      for (int i = 0; i < headNames.length; i++) {
        String path = new StringBuffer().append("head/").append(headNames[i]).append(".hf").toString();
        ResourceLoader.putImage(path, ResourceLoader.loadImage(path));
      }
    }
    // Built once. onItemSelected compares the chosen item against these same literals, so the two
    // must stay identical.
    roleMenu = new Menu(this);
    roleMenu.addItems(new String[]{"\u8fdb\u5165", "\u5220\u9664"});
    roleMenu.layoutCentered();
  }

  /**
   * Sets the title and soft key labels for the current state. handlePointer compares the left
   * label text to pick its action, so these strings and those comparisons must match.
   */
  private void updateLabels() {
    if (state == 0) {
      title = "\u9009\u62e9\u670d\u52a1\u5668";
      super.setLeftLabel("\u8fdb\u5165");
      super.setRightLabel("\u8fd4\u56de");
      super.setCenterLabel(null);
    } else if (state == 1) {
      title = "\u9009\u62e9\u89d2\u8272";
      // A role exists in the selected slot when the roles array is non-null and selectedRole <=
      // length - 1. For example, 2 roles with selectedRole 2 fall to the create label with no
      // centre label, so FIRE cannot open the menu.
      if (currentServer().getRoles() != null && currentServer().getRoles().length - 1 >= selectedRole) {
        super.setLeftLabel("\u8fdb\u5165");
        super.setCenterLabel("\u64cd\u4f5c");
      } else {
        super.setLeftLabel("\u521b\u5efa");
        super.setCenterLabel(null);
      }
      super.setRightLabel("\u8fd4\u56de");
    } else if (state == 2) {
      title = "\u521b\u5efa\u89d2\u8272";
      // In createOnly mode the left label is a longer prompt, and the centre label is left as it
      // was.
      if (createOnly) {
        super.setLeftLabel("\u6309\u5de6\u952e\u7acb\u5373\u521b\u5efa");
      } else {
        super.setLeftLabel("\u521b\u5efa");
        super.setCenterLabel(null);
      }
      super.setRightLabel("\u8fd4\u56de");
    }
  }

  /**
   * Replaces null with an empty Vector so that serverCount is 0 and the row loops draw nothing.
   * scrollable is only ever raised here, never lowered.
   */
  private void setServers(Vector serverList) {
    servers = serverList;
    if (servers == null) {
      servers = new Vector(4, 4);
    }
    serverCount = servers.size();
    if (serverCount > visibleRows) {
      scrollable = true;
    }
  }

  /**
   * Repaints the whole screen each call: black clear, header with title, the body for the current
   * state, bottom bar with soft key labels, outer frame, and finally the menu overlay. It also
   * advances animations, because role sprites and the preview step one frame per call.
   */
  public void paintContent(Graphics graphics) {
    graphics.setFont(TextHelper.font);
    graphics.setColor(0);
    graphics.fillRect(0, 0, Window.getScreenWidth(), Window.getScreenHeight());
    graphics.setColor(7476736);
    graphics.fillRect(4, 7, Window.getScreenWidth() - 8, headerHeight - 11);
    // Each pixel row draws barImage twice from the centre: as is, anchored TOP|RIGHT (24), and
    // mirrored (transform 2, TRANS_MIRROR) anchored TOP|LEFT (20). This gives a symmetric bar from
    // one half-image, an idiom repeated throughout.
    for (int i = 0; i < headerHeight - 11; i++) {
      graphics.drawImage(barImage, Window.getScreenWidth() / 2, 7 + i, 24);
      graphics.drawRegion(barImage, 0, 0, barImage.getWidth(), barImage.getHeight(), 2, Window.getScreenWidth() / 2, 7 + i, 20);
    }
    for (int i = 0; i < 3; i++) {
      graphics.drawImage(yellowRayImage, Window.getScreenWidth() / 2, headerHeight - 4 - (headerHeight - 11) / 2, 40);
      graphics.drawRegion(yellowRayImage, 0, 0, yellowRayImage.getWidth(), yellowRayImage.getHeight(), 2, Window.getScreenWidth() / 2, headerHeight - 4 - (headerHeight - 11) / 2, 36);
    }
    graphics.drawImage(yellowRayImage, Window.getScreenWidth() / 2, headerHeight - 4, 40);
    graphics.drawRegion(yellowRayImage, 0, 0, yellowRayImage.getWidth(), yellowRayImage.getHeight(), 2, Window.getScreenWidth() / 2, headerHeight - 4, 36);
    graphics.setColor(6758169);
    graphics.drawRect(1, 3, Window.getScreenWidth() - 3, Window.getScreenHeight() - 4);
    graphics.setColor(1641078);
    graphics.drawLine(4, headerHeight, Window.getScreenWidth() - 9, headerHeight);
    graphics.drawImage(Window.blueLineImage, Window.getScreenWidth() / 2, headerHeight, 24);
    graphics.drawRegion(Window.blueLineImage, 0, 0, Window.blueLineImage.getWidth(), Window.blueLineImage.getHeight(), 2, Window.getScreenWidth() / 2, headerHeight, 20);
    graphics.setColor(16645489);
    graphics.drawLine(2, 4, Window.getScreenWidth() - 3, 4);
    graphics.setColor(14582813);
    graphics.drawLine(2, 5, Window.getScreenWidth() - 3, 5);
    graphics.setColor(6758169);
    graphics.drawLine(2, 6, Window.getScreenWidth() - 3, 6);
    graphics.setColor(6758169);
    graphics.drawLine(4, headerHeight - 4, Window.getScreenWidth() - 5, headerHeight - 4);
    graphics.setColor(16645489);
    graphics.drawLine(3, headerHeight - 3, Window.getScreenWidth() - 4, headerHeight - 3);
    graphics.setColor(14582813);
    graphics.drawLine(3, headerHeight - 2, Window.getScreenWidth() - 4, headerHeight - 2);
    graphics.setColor(6758169);
    graphics.drawLine(4, headerHeight - 1, Window.getScreenWidth() - 5, headerHeight - 1);
    graphics.setColor(6684672);
    // Outlined text: four dark copies offset by one pixel in each direction, then the bright copy
    // on top. Anchor 17 is TOP|HCENTER.
    graphics.drawString(title, (Window.getScreenWidth() >> 1) + 1, 8, 17);
    graphics.drawString(title, (Window.getScreenWidth() >> 1) - 1, 8, 17);
    graphics.drawString(title, Window.getScreenWidth() >> 1, 7, 17);
    graphics.drawString(title, Window.getScreenWidth() >> 1, 9, 17);
    graphics.setColor(16770048);
    graphics.drawString(title, Window.getScreenWidth() >> 1, 8, 17);
    // State 0: account bar, then the server rows.
    if (state == 0) {
      graphics.setColor(10970680);
      graphics.drawRect(4, headerHeight + 1, Window.getScreenWidth() - 9, accountBarHeight - 2);
      graphics.setColor(12881492);
      graphics.fillRect(5, headerHeight + 2, Window.getScreenWidth() - 10, accountBarHeight - 3);
      ResourceLoader.drawTiled(graphics, 5, headerHeight + 2, Window.getScreenWidth() - 10, accountBarHeight - 3, "wen_10p");
      graphics.setColor(0);
      // The account line is a fixed prefix plus the player's title, outlined the same way as the
      // title.
      graphics.drawString(new StringBuffer().append("\u5e10\u53f7\uff1a").append(GameScreen.player.getTitle()).toString(), 23,
          headerHeight + 1 + 2, 20);
      graphics.drawString(new StringBuffer().append("\u5e10\u53f7\uff1a").append(GameScreen.player.getTitle()).toString(), 21,
          headerHeight + 1 + 2, 20);
      graphics.drawString(new StringBuffer().append("\u5e10\u53f7\uff1a").append(GameScreen.player.getTitle()).toString(), 22,
          headerHeight + 1 + 2 + 1, 20);
      graphics.drawString(new StringBuffer().append("\u5e10\u53f7\uff1a").append(GameScreen.player.getTitle()).toString(), 22,
          headerHeight + 1 + 2 - 1, 20);
      graphics.setColor(16777215);
      graphics.drawString(new StringBuffer().append("\u5e10\u53f7\uff1a").append(GameScreen.player.getTitle()).toString(), 22,
          headerHeight + 1 + 2, 20);
      graphics.setColor(4136724);
      graphics.fillRect(4, headerHeight + accountBarHeight, Window.getScreenWidth() - 8, listHeight);
      graphics.drawImage(orangeRayImage, Window.getScreenWidth() / 2, headerHeight + accountBarHeight, 24);
      graphics.drawRegion(orangeRayImage, 0, 0, orangeRayImage.getWidth(), orangeRayImage.getHeight(), 2, Window.getScreenWidth() / 2, headerHeight + accountBarHeight, 20);
      // Draws min(visibleRows, serverCount) rows. Row i shows servers[i + serverScroll] at y =
      // headerHeight + accountBarHeight + 8 + rowHeight * i.
      for (int i = 0; i < Math.min(visibleRows, serverCount); i++) {
        graphics.setColor(14575389);
        graphics.drawLine(5, headerHeight + accountBarHeight + 8 + rowHeight * i + 1, 5, headerHeight + accountBarHeight + 8 + rowHeight * i + 1 + rowHeight - 3);
        graphics.drawLine(Window.getScreenWidth() - 6, headerHeight + accountBarHeight + 8 + rowHeight * i + 1, Window.getScreenWidth() - 6,
            headerHeight + accountBarHeight + 8 + rowHeight * i + 1 + rowHeight - 3);
        graphics.setColor(15045911);
        graphics.drawRect(6, headerHeight + accountBarHeight + 8 + rowHeight * i + 1, Window.getScreenWidth() - 13, rowHeight - 3);
        graphics.setColor(4259848);
        graphics.drawRect(7, headerHeight + accountBarHeight + 8 + rowHeight * i + 2, Window.getScreenWidth() - 15, rowHeight - 5);
        graphics.setColor(7150351);
        graphics.fillRect(8, headerHeight + accountBarHeight + 8 + rowHeight * i + 3, Window.getScreenWidth() - 16, rowHeight - 6);
        graphics.drawLine(8, headerHeight + accountBarHeight + 8 + rowHeight * i + 3, Window.getScreenWidth() - 16, headerHeight + accountBarHeight + 8 + rowHeight * i + 3);
        graphics.setColor(1641078);
        graphics.drawLine(8, headerHeight + accountBarHeight + 8 + rowHeight * i + 3, Window.getScreenWidth() - 9, headerHeight + accountBarHeight + 8 + rowHeight * i + 3);
        // Divider halves: the left half draws the image from column dividerCrop to its end,
        // anchored TOP|RIGHT at the centre. The right half draws the mirrored first width -
        // dividerCrop columns, anchored TOP|LEFT, so both halves lose the same outer stretch.
        graphics.drawRegion(Window.blueLineImage, dividerCrop, 0, Window.blueLineImage.getWidth() - dividerCrop, Window.blueLineImage.getHeight(), 0, Window.getScreenWidth() / 2,
            headerHeight + accountBarHeight + 8 + rowHeight * i + 3, 24);
        graphics.drawRegion(Window.blueLineImage, 0, 0, Window.blueLineImage.getWidth() - dividerCrop, Window.blueLineImage.getHeight(), 2, Window.getScreenWidth() / 2,
            headerHeight + accountBarHeight + 8 + rowHeight * i + 3, 20);
        graphics.setColor(14624512);
        graphics.fillRect(8, headerHeight + accountBarHeight + 8 + rowHeight * i + 4, Window.getScreenWidth() - 16, rowHeight - 8);
        for (int j = 0; j < rowHeight - 8; j++) {
          graphics.drawImage(selectBackImage, Window.getScreenWidth() / 2, headerHeight + accountBarHeight + 8 + rowHeight * i + 4 + j, 24);
          graphics.drawRegion(selectBackImage, 0, 0, selectBackImage.getWidth(), selectBackImage.getHeight(), 2, Window.getScreenWidth() / 2,
              headerHeight + accountBarHeight + 8 + rowHeight * i + 4 + j, 20);
        }
        graphics.setColor(1641078);
        graphics.drawLine(8, headerHeight + accountBarHeight + 8 + rowHeight * i + rowHeight - 4, Window.getScreenWidth() - 9, headerHeight + accountBarHeight + 8 + rowHeight * i + rowHeight - 4);
        graphics.drawRegion(Window.blueLineImage, dividerCrop, 0, Window.blueLineImage.getWidth() - dividerCrop, Window.blueLineImage.getHeight(), 0, Window.getScreenWidth() / 2,
            headerHeight + accountBarHeight + 8 + rowHeight * i + rowHeight - 4, 24);
        graphics.drawRegion(Window.blueLineImage, 0, 0, Window.blueLineImage.getWidth() - dividerCrop, Window.blueLineImage.getHeight(), 2, Window.getScreenWidth() / 2,
            headerHeight + accountBarHeight + 8 + rowHeight * i + rowHeight - 4, 20);
        graphics.drawImage(headCornerImage, 7, headerHeight + accountBarHeight + 8 + rowHeight * i + 2, 20);
        graphics.drawRegion(headCornerImage, 0, 0, headCornerImage.getWidth(), headCornerImage.getHeight(), 2, Window.getScreenWidth() - 7,
            headerHeight + accountBarHeight + 8 + rowHeight * i + 2, 24);
        // Only unselected rows get the tiled overlay, and the selected row's text is drawn in a
        // different colour, which marks the selection.
        if (i + serverScroll != selectedServer) {
          ResourceLoader.drawTiled(graphics, 5, headerHeight + accountBarHeight + 8 + rowHeight * i + 1, Window.getScreenWidth() - 10, rowHeight - 1, "unselect_on");
        }
        if (i + serverScroll == selectedServer) {
          graphics.setColor(16776960);
        } else {
          graphics.setColor(13289984);
        }
        // A server with at least one role shows its role count after the name, as name(2) for two
        // roles.
        String name = serverAt(i + serverScroll).getName();
        if (serverAt(i + serverScroll).getRoles() != null && serverAt(i + serverScroll).getRoles().length != 0) {
          name = new StringBuffer().append(serverAt(i + serverScroll).getName()).append("(").append(serverAt(i + serverScroll).getRoles().length)
              .append(")").toString();
        }
        graphics.drawString(name, Window.getScreenWidth() / 2, headerHeight + accountBarHeight + 8 + rowHeight * i + 5 + Window.textOffset, 17);
        // Tag 4 and tag 3 each draw their own badge, right-aligned (anchor 10, VCENTER|RIGHT) four
        // character widths left of the centre. Other tags draw none.
        if (serverAt(i + serverScroll).getTag() == 4) {
          graphics.drawImage(newTagImage, Window.getScreenWidth() / 2 - TextHelper.chineseCharWidth * 4, headerHeight + accountBarHeight + 8 + rowHeight * i + rowHeight / 2, 10);
        } else if (serverAt(i + serverScroll).getTag() == 3) {
          graphics.drawImage(hotTagImage, Window.getScreenWidth() / 2 - TextHelper.chineseCharWidth * 4, headerHeight + accountBarHeight + 8 + rowHeight * i + rowHeight / 2, 10);
        }
        // statusImage holds four equal frames side by side. Status 1 uses frame 1, status 2 frame
        // 2, status 5 frame 3, and anything else frame 0 with no caption. For example, a 64 px
        // image has 16 px frames, so status 2 draws from x 32.
        if (serverAt(i + serverScroll).getStatus() == 1) {
          graphics.drawRegion(statusImage, statusImage.getWidth() / 4, 0, statusImage.getWidth() / 4, statusImage.getHeight(), 0,
              Window.getScreenWidth() / 2 + TextHelper.chineseCharWidth * 3, headerHeight + accountBarHeight + 8 + rowHeight * i + rowHeight / 2, 6);
          graphics.setColor(0);
          graphics.drawString("\u7e41\u5fd9", Window.getScreenWidth() / 2 + TextHelper.chineseCharWidth * 3 + 12 + 1,
              headerHeight + accountBarHeight + 8 + rowHeight * i + 5, 20);
          graphics.drawString("\u7e41\u5fd9", Window.getScreenWidth() / 2 + TextHelper.chineseCharWidth * 3 + 12,
              headerHeight + accountBarHeight + 8 + rowHeight * i + 5 - 1, 20);
          graphics.setColor(16776960);
          graphics.drawString("\u7e41\u5fd9", Window.getScreenWidth() / 2 + TextHelper.chineseCharWidth * 3 + 12, headerHeight + accountBarHeight + 8 + rowHeight * i + 5,
              20);
        } else if (serverAt(i + serverScroll).getStatus() == 2) {
          graphics.drawRegion(statusImage, statusImage.getWidth() * 2 / 4, 0, statusImage.getWidth() / 4, statusImage.getHeight(), 0,
              Window.getScreenWidth() / 2 + TextHelper.chineseCharWidth * 3, headerHeight + accountBarHeight + 8 + rowHeight * i + rowHeight / 2, 6);
          graphics.setColor(16764108);
          graphics.drawString("\u7206\u6ee1", Window.getScreenWidth() / 2 + TextHelper.chineseCharWidth * 3 + 12 + 1,
              headerHeight + accountBarHeight + 8 + rowHeight * i + 5, 20);
          graphics.drawString("\u7206\u6ee1", Window.getScreenWidth() / 2 + TextHelper.chineseCharWidth * 3 + 12,
              headerHeight + accountBarHeight + 8 + rowHeight * i + 5 - 1, 20);
          graphics.setColor(16711680);
          graphics.drawString("\u7206\u6ee1", Window.getScreenWidth() / 2 + TextHelper.chineseCharWidth * 3 + 12, headerHeight + accountBarHeight + 8 + rowHeight * i + 5,
              20);
        } else if (serverAt(i + serverScroll).getStatus() == 5) {
          graphics.drawRegion(statusImage, statusImage.getWidth() * 3 / 4, 0, statusImage.getWidth() / 4, statusImage.getHeight(), 0,
              Window.getScreenWidth() / 2 + TextHelper.chineseCharWidth * 3, headerHeight + accountBarHeight + 8 + rowHeight * i + rowHeight / 2, 6);
          graphics.setColor(4802889);
          graphics.drawString("\u5173\u95ed", Window.getScreenWidth() / 2 + TextHelper.chineseCharWidth * 3 + 12 + 1,
              headerHeight + accountBarHeight + 8 + rowHeight * i + 5 + Window.textOffset, 20);
          graphics.drawString("\u5173\u95ed", Window.getScreenWidth() / 2 + TextHelper.chineseCharWidth * 3 + 12,
              headerHeight + accountBarHeight + 8 + rowHeight * i + 5 - 1 + Window.textOffset, 20);
          graphics.setColor(13026757);
          graphics.drawString("\u5173\u95ed", Window.getScreenWidth() / 2 + TextHelper.chineseCharWidth * 3 + 12,
              headerHeight + accountBarHeight + 8 + rowHeight * i + 5 + Window.textOffset, 20);
        } else {
          graphics.drawRegion(statusImage, 0, 0, statusImage.getWidth() / 4, statusImage.getHeight(), 0, Window.getScreenWidth() / 2 + TextHelper.chineseCharWidth * 3,
              headerHeight + accountBarHeight + 8 + rowHeight * i + rowHeight / 2, 6);
        }
      }
    } else if (state == 1) {
      graphics.setColor(11167798);
      graphics.drawLine(4, headerHeight + 1, Window.getScreenWidth() - 5, headerHeight + 1);
      graphics.setColor(6041373);
      graphics.fillRect(4, headerHeight + 2, Window.getScreenWidth() - 8, roleAreaHeight);
      graphics.setColor(6758169);
      graphics.drawLine(4, headerHeight + 2 + roleAreaHeight, Window.getScreenWidth() - 5, headerHeight + 2 + roleAreaHeight);
      graphics.setColor(16234568);
      graphics.drawLine(3, headerHeight + 3 + roleAreaHeight, Window.getScreenWidth() - 4, headerHeight + 3 + roleAreaHeight);
      graphics.setColor(4260352);
      graphics.drawLine(4, headerHeight + 4 + roleAreaHeight, Window.getScreenWidth() - 5, headerHeight + 4 + roleAreaHeight);
      graphics.setColor(6633479);
      graphics.drawLine(4, headerHeight + 5 + roleAreaHeight, Window.getScreenWidth() - 5, headerHeight + 5 + roleAreaHeight);
      // Each slot background is built from one quarter image drawn four ways around the slot
      // centre: plain BOTTOM|RIGHT, mirrored BOTTOM|LEFT, TRANS_MIRROR_ROT180 (1) TOP|RIGHT and
      // TRANS_ROT180 (3) TOP|LEFT.
      for (int i = 0; i < 3; i++) {
        if (i + roleScroll == selectedRole) {
          graphics.drawImage(roleSelectedImage, 4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * i, headerHeight + 2 + roleAreaHeight / 2, 40);
          graphics.drawRegion(roleSelectedImage, 0, 0, roleSelectedImage.getWidth(), roleSelectedImage.getHeight(), 2, 3 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * i,
              headerHeight + 2 + roleAreaHeight / 2, 36);
          graphics.drawRegion(roleSelectedImage, 0, 0, roleSelectedImage.getWidth(), roleSelectedImage.getHeight(), 1, 4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * i,
              headerHeight + 2 + roleAreaHeight / 2 - 1, 24);
          graphics.drawRegion(roleSelectedImage, 0, 0, roleSelectedImage.getWidth(), roleSelectedImage.getHeight(), 3, 3 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * i,
              headerHeight + 2 + roleAreaHeight / 2 - 1, 20);
        } else {
          graphics.drawImage(roleImage, 4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * i, headerHeight + 2 + roleAreaHeight / 2, 40);
          graphics.drawRegion(roleImage, 0, 0, roleImage.getWidth(), roleImage.getHeight(), 2, 3 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * i,
              headerHeight + 2 + roleAreaHeight / 2, 36);
          graphics.drawRegion(roleImage, 0, 0, roleImage.getWidth(), roleImage.getHeight(), 1, 4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * i,
              headerHeight + 2 + roleAreaHeight / 2 - 1, 24);
          graphics.drawRegion(roleImage, 0, 0, roleImage.getWidth(), roleImage.getHeight(), 3, 3 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * i,
              headerHeight + 2 + roleAreaHeight / 2 - 1, 20);
        }
      }
      // Numbers appear only when the server has more than three slots and scrolling is possible.
      // Each shows the absolute slot number roleScroll + i + 1.
      if (currentServer().getSlotCount() > 3) {
        graphics.setColor(16776960);
        for (int i = 0; i < 3; i++) {
          graphics.drawString(String.valueOf(roleScroll + i + 1), 4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * i,
              headerHeight + 2 + roleAreaHeight - 2 - TextHelper.fontHeight, 17);
        }
      }
      graphics.drawRegion(orangeRayImage, 0, 0, orangeRayImage.getWidth(), orangeRayImage.getHeight(), 1, Window.getScreenWidth() / 2, headerHeight + 2 + roleAreaHeight, 40);
      graphics.drawRegion(orangeRayImage, 0, 0, orangeRayImage.getWidth(), orangeRayImage.getHeight(), 3, Window.getScreenWidth() / 2, headerHeight + 2 + roleAreaHeight, 36);
      graphics.drawRegion(orangeRayImage, 0, 0, orangeRayImage.getWidth(), orangeRayImage.getHeight(), 1, Window.getScreenWidth() / 2, headerHeight + 2 + roleAreaHeight, 40);
      graphics.drawRegion(orangeRayImage, 0, 0, orangeRayImage.getWidth(), orangeRayImage.getHeight(), 3, Window.getScreenWidth() / 2, headerHeight + 2 + roleAreaHeight, 36);
      // The cursor frames the selected screen slot with four copies of roleCursorImage: unrotated,
      // rotated by 90 (5), 180 (3) and 270 (6) degrees. Diagonal lines join them; the black lines
      // are offset by one pixel on each side to outline the coloured ones.
      graphics.drawImage(roleCursorImage, 4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 2, headerHeight + 2 + roleAreaHeight / 2 - 30, 40);
      graphics.drawRegion(roleCursorImage, 0, 0, roleCursorImage.getWidth(), roleCursorImage.getHeight(), 5, 3 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 30,
          headerHeight + 2 + roleAreaHeight / 2 + 2, 36);
      graphics.drawRegion(roleCursorImage, 0, 0, roleCursorImage.getWidth(), roleCursorImage.getHeight(), 3, 4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 2,
          headerHeight + 2 + roleAreaHeight / 2 - 1 + 30, 24);
      graphics.drawRegion(roleCursorImage, 0, 0, roleCursorImage.getWidth(), roleCursorImage.getHeight(), 6, 3 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) - 30 - 5,
          headerHeight + 2 + roleAreaHeight / 2 - 1 - 2, 20);
      graphics.setColor(16381090);
      graphics.drawLine(3 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) - 30 - 5 + 2, headerHeight + 2 + roleAreaHeight / 2 - 1 - 2 - 1,
          4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 2 - 6, headerHeight + 2 + roleAreaHeight / 2 - 30 - 4);
      graphics.drawLine(3 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 30 + 3, headerHeight + 2 + roleAreaHeight / 2 + 2,
          4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 2, headerHeight + 2 + roleAreaHeight / 2 - 1 + 30 + 3);
      graphics.setColor(16362578);
      graphics.drawLine(4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 2, headerHeight + 2 + roleAreaHeight / 2 - 30 - 4,
          3 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 30 + 3, headerHeight + 2 + roleAreaHeight / 2 + 2 - 6);
      graphics.drawLine(4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 2 - 6, headerHeight + 2 + roleAreaHeight / 2 - 1 + 30 + 3,
          3 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) - 30 - 5 + 2, headerHeight + 2 + roleAreaHeight / 2 - 1 - 2 + 5);
      graphics.setColor(0);
      graphics.drawLine(3 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) - 30 - 5 + 2 - 1, headerHeight + 2 + roleAreaHeight / 2 - 1 - 2 - 1,
          4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 2 - 6, headerHeight + 2 + roleAreaHeight / 2 - 30 - 4 - 1);
      graphics.drawLine(3 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) - 30 - 5 + 2 + 1, headerHeight + 2 + roleAreaHeight / 2 - 1 - 2 - 1,
          4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 2 - 6, headerHeight + 2 + roleAreaHeight / 2 - 30 - 4 + 1);
      graphics.drawLine(3 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 30 + 3 - 1, headerHeight + 2 + roleAreaHeight / 2 + 2,
          4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 2, headerHeight + 2 + roleAreaHeight / 2 - 1 + 30 + 3 - 1);
      graphics.drawLine(3 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 30 + 3 + 1, headerHeight + 2 + roleAreaHeight / 2 + 2,
          4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 2, headerHeight + 2 + roleAreaHeight / 2 - 1 + 30 + 3 + 1);
      graphics.drawLine(4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 2, headerHeight + 2 + roleAreaHeight / 2 - 30 - 4 - 1,
          3 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 30 + 3 + 1, headerHeight + 2 + roleAreaHeight / 2 + 2 - 6);
      graphics.drawLine(4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 2, headerHeight + 2 + roleAreaHeight / 2 - 30 - 4 + 1,
          3 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 30 + 3 - 1, headerHeight + 2 + roleAreaHeight / 2 + 2 - 6);
      graphics.drawLine(4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 2 - 6, headerHeight + 2 + roleAreaHeight / 2 - 1 + 30 + 3 - 1,
          3 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) - 30 - 5 + 2 + 1, headerHeight + 2 + roleAreaHeight / 2 - 1 - 2 + 5);
      graphics.drawLine(4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 2 - 6, headerHeight + 2 + roleAreaHeight / 2 - 1 + 30 + 3 + 1,
          3 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) - 30 - 5 + 2 - 1, headerHeight + 2 + roleAreaHeight / 2 - 1 - 2 + 5);
      // Only slots whose index is below the role count get a sprite. Each paint draws shadow and
      // frame, then calls advanceFrame, so animation speed follows the repaint rate. A role with
      // lock state 1 gets an extra overlay image above it.
      if (currentServer().getRoles() != null) {
        for (int i = 0; i < 3; i++) {
          if (currentServer().getRoles().length > i + roleScroll) {
            graphics.drawImage(ResourceLoader.loadImage("r/shadow.hf"), 4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * i, headerHeight + 2 + roleAreaHeight / 2 + 21 - 4, 3);
            currentServer().getRoles()[i + roleScroll].drawFrames(graphics, 4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * i, headerHeight + 2 + roleAreaHeight / 2 + 21 - 4, 0);
            currentServer().getRoles()[i + roleScroll].advanceFrame();
            if (currentServer().getRoles()[i + roleScroll].getLockState() == 1) {
              graphics.drawImage(ResourceLoader.loadImage("r/jin.hf"), 4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * i,
                  headerHeight + 2 + roleAreaHeight / 2 + 21 - 4 - 20, 3);
            }
          }
        }
      }
      // The arrow rotated by 90 degrees (transform 5) points at the selected slot from the bottom
      // edge of the role area.
      graphics.drawRegion(ResourceLoader.loadImage("r/arrow.hf"), 0, 0, ResourceLoader.loadImage("r/arrow.hf").getWidth(),
          ResourceLoader.loadImage("r/arrow.hf").getHeight(), 5, 4 + slotOffset + slotHalfWidth + slotHalfWidth * 2 * (selectedRole - roleScroll) + 2 - 7, headerHeight + 5 + roleAreaHeight, 36);
      graphics.setColor(4136724);
      graphics.fillRect(4, headerHeight + 6 + roleAreaHeight, Window.getScreenWidth() - 8, infoHeight - 6);
      // The outgoing panel is shifted by slideStep * slideSpeed * slideDirection. The incoming one
      // starts one screen width on the opposite side and moves by the same amount. For example,
      // width 240, direction 1 and step 2 put the old panel at base + 120 and the new one at base
      // - 120.
      if (sliding) {
        drawRoleInfo(graphics, Window.getScreenWidth() / 3 - 23 + slideStep * slideSpeed * slideDirection, headerHeight + 1 + roleAreaHeight + infoHeight / 2 - 30, previousRole, previousRoleInfo);
        drawRoleInfo(graphics, Window.getScreenWidth() / 3 - 23 + -1 * slideDirection * Window.getScreenWidth() + slideStep * slideSpeed * slideDirection, headerHeight + 1 + roleAreaHeight + infoHeight / 2 - 30,
            selectedRole, roleInfo);
      } else {
        drawRoleInfo(graphics, Window.getScreenWidth() / 3 - 23, headerHeight + 1 + roleAreaHeight + infoHeight / 2 - 30, selectedRole, roleInfo);
      }
      if (noticeText != null) {
        noticeText.paint(graphics, noticeX, headerHeight + roleAreaHeight + infoHeight + 1, false);
      }
    } else if (state == 2) {
      graphics.setColor(6632991);
      graphics.fillRect(4, headerHeight + 1, Window.getScreenWidth() - 8, createAreaHeight);
      graphics.drawImage(ResourceLoader.loadImage("r/role_st.hf"), 4 + optionOffset + optionSpacing + optionRowWidth + optionSpacing + 33,
          headerHeight + 1 + 38 + 21 - 4 + Window.textOffset * 3 / 2, 3);
      // MIDP translate is cumulative. The option rows draw in row-local coordinates, so each
      // translate must be undone by its exact negative before the next one, as is done after each
      // row.
      graphics.translate(4 + optionOffset + optionSpacing, headerHeight + 1 + optionGap);
      // The focus highlight draws focusImage once per pixel row of the option height.
      if (createFocus == 0) {
        for (int i = 0; i < optionHeight; i++) {
          graphics.drawImage(focusImage, -2, i, 20);
        }
      }
      graphics.setColor(16776960);
      graphics.drawString("\u804c\u4e1a", 0, 5, 20);
      // frameCounter / 4 % 2 is 0 or 1, so the arrows step one pixel outward for four ticks and
      // back for four. For example, counter 5 gives 1 and counter 9 gives 0.
      graphics.drawImage(arrowImage, optionBoxX - arrowGap - frameCounter / 4 % 2, (optionHeight - arrowImage.getHeight()) / 2, 24);
      graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, optionBoxX + optionBoxWidth + arrowGap + frameCounter / 4 % 2,
          (optionHeight - arrowImage.getHeight()) / 2, 20);
      graphics.setColor(4068363);
      // Value box: dark fill, four edge lines at the top and four at the bottom, and side bevels
      // split into upper and lower halves of the middle band (height optionHeight - 10). The
      // corners are the top six and next six pixel rows of selectBorderImage, mirrored on the
      // right.
      graphics.fillRect(optionBoxX + 6, 5, optionBoxWidth - 12, TextHelper.fontHeight);
      graphics.setColor(5248512);
      graphics.drawLine(optionBoxX + 6, 1, optionBoxX + optionBoxWidth - 7, 1);
      graphics.setColor(13936763);
      graphics.drawLine(optionBoxX + 6, 2, optionBoxX + optionBoxWidth - 7, 2);
      graphics.setColor(13405288);
      graphics.drawLine(optionBoxX + 6, 3, optionBoxX + optionBoxWidth - 7, 3);
      graphics.setColor(5248512);
      graphics.drawLine(optionBoxX + 6, 4, optionBoxX + optionBoxWidth - 7, 4);
      graphics.setColor(5248512);
      graphics.drawLine(optionBoxX + 6, optionHeight - 2, optionBoxX + optionBoxWidth - 7, optionHeight - 2);
      graphics.setColor(13936763);
      graphics.drawLine(optionBoxX + 6, optionHeight - 3, optionBoxX + optionBoxWidth - 7, optionHeight - 3);
      graphics.setColor(13405288);
      graphics.drawLine(optionBoxX + 6, optionHeight - 4, optionBoxX + optionBoxWidth - 7, optionHeight - 4);
      graphics.setColor(5248512);
      graphics.drawLine(optionBoxX + 6, optionHeight - 5, optionBoxX + optionBoxWidth - 7, optionHeight - 5);
      graphics.setColor(6032896);
      graphics.drawLine(optionBoxX, 5, optionBoxX, 5 + (optionHeight - 10) / 2 - 1);
      graphics.drawLine(optionBoxX + 4, 5, optionBoxX + 4, 5 + (optionHeight - 10) / 2 - 1);
      graphics.drawLine(optionBoxX + optionBoxWidth - 1, 5, optionBoxX + optionBoxWidth - 1, 5 + (optionHeight - 10) / 2 - 1);
      graphics.drawLine(optionBoxX + optionBoxWidth - 5, 5, optionBoxX + optionBoxWidth - 5, 5 + (optionHeight - 10) / 2 - 1);
      graphics.setColor(16753718);
      graphics.fillRect(optionBoxX + 1, 5, 3, (optionHeight - 10) / 2);
      graphics.fillRect(optionBoxX + optionBoxWidth - 4, 5, 3, (optionHeight - 10) / 2);
      graphics.setColor(3410944);
      graphics.drawLine(optionBoxX, 5 + (optionHeight - 10) / 2, optionBoxX, 5 + (optionHeight - 10) - 1);
      graphics.drawLine(optionBoxX + 4, 5 + (optionHeight - 10) / 2, optionBoxX + 4, 5 + (optionHeight - 10) - 1);
      graphics.drawLine(optionBoxX + optionBoxWidth - 1, 5 + (optionHeight - 10) / 2, optionBoxX + optionBoxWidth - 1, 5 + (optionHeight - 10) - 1);
      graphics.drawLine(optionBoxX + optionBoxWidth - 5, 5 + (optionHeight - 10) / 2, optionBoxX + optionBoxWidth - 5, 5 + (optionHeight - 10) - 1);
      graphics.setColor(16707224);
      graphics.fillRect(optionBoxX + 1, 5 + (optionHeight - 10) / 2, 3, (optionHeight - 10) / 2);
      graphics.fillRect(optionBoxX + optionBoxWidth - 4, 5 + (optionHeight - 10) / 2, 3, (optionHeight - 10) / 2);
      graphics.drawRegion(selectBorderImage, 0, 0, selectBorderImage.getWidth(), 6, 0, optionBoxX, 1, 20);
      graphics.drawRegion(selectBorderImage, 0, 0, selectBorderImage.getWidth(), 6, 2, optionBoxX + optionBoxWidth, 1, 24);
      graphics.drawRegion(selectBorderImage, 0, 6, selectBorderImage.getWidth(), 6, 0, optionBoxX, optionHeight - 1, 36);
      graphics.drawRegion(selectBorderImage, 0, 6, selectBorderImage.getWidth(), 6, 2, optionBoxX + optionBoxWidth, optionHeight - 1, 40);
      graphics.setColor(16777215);
      // The job row shows professionNames[job]; the gender row below shows one string for 0 and
      // another for anything else.
      graphics.drawString(GameScreen.professionNames[job], optionBoxX + optionBoxWidth / 2, 5, 17);
      graphics.translate(-(4 + optionOffset + optionSpacing), -(headerHeight + 1 + optionGap));
      // The second row sits one optionHeight, one optionGap and textOffset below the first.
      graphics.translate(4 + optionOffset + optionSpacing, headerHeight + 1 + optionGap + optionHeight + optionGap + Window.textOffset);
      if (createFocus == 1) {
        for (int i = 0; i < optionHeight; i++) {
          graphics.drawImage(focusImage, -2, i, 20);
        }
      }
      graphics.setColor(16776960);
      graphics.drawString("\u6027\u522b", 0, 5, 20);
      graphics.drawImage(arrowImage, optionBoxX - arrowGap - frameCounter / 4 % 2, (optionHeight - arrowImage.getHeight()) / 2, 24);
      graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, optionBoxX + optionBoxWidth + arrowGap + frameCounter / 4 % 2,
          (optionHeight - arrowImage.getHeight()) / 2, 20);
      graphics.setColor(4068363);
      graphics.fillRect(optionBoxX + 6, 5, optionBoxWidth - 12, TextHelper.fontHeight);
      graphics.setColor(5248512);
      graphics.drawLine(optionBoxX + 6, 1, optionBoxX + optionBoxWidth - 7, 1);
      graphics.setColor(13936763);
      graphics.drawLine(optionBoxX + 6, 2, optionBoxX + optionBoxWidth - 7, 2);
      graphics.setColor(13405288);
      graphics.drawLine(optionBoxX + 6, 3, optionBoxX + optionBoxWidth - 7, 3);
      graphics.setColor(5248512);
      graphics.drawLine(optionBoxX + 6, 4, optionBoxX + optionBoxWidth - 7, 4);
      graphics.setColor(5248512);
      graphics.drawLine(optionBoxX + 6, optionHeight - 2, optionBoxX + optionBoxWidth - 7, optionHeight - 2);
      graphics.setColor(13936763);
      graphics.drawLine(optionBoxX + 6, optionHeight - 3, optionBoxX + optionBoxWidth - 7, optionHeight - 3);
      graphics.setColor(13405288);
      graphics.drawLine(optionBoxX + 6, optionHeight - 4, optionBoxX + optionBoxWidth - 7, optionHeight - 4);
      graphics.setColor(5248512);
      graphics.drawLine(optionBoxX + 6, optionHeight - 5, optionBoxX + optionBoxWidth - 7, optionHeight - 5);
      graphics.setColor(6032896);
      graphics.drawLine(optionBoxX, 5, optionBoxX, 5 + (optionHeight - 10) / 2 - 1);
      graphics.drawLine(optionBoxX + 4, 5, optionBoxX + 4, 5 + (optionHeight - 10) / 2 - 1);
      graphics.drawLine(optionBoxX + optionBoxWidth - 1, 5, optionBoxX + optionBoxWidth - 1, 5 + (optionHeight - 10) / 2 - 1);
      graphics.drawLine(optionBoxX + optionBoxWidth - 5, 5, optionBoxX + optionBoxWidth - 5, 5 + (optionHeight - 10) / 2 - 1);
      graphics.setColor(16753718);
      graphics.fillRect(optionBoxX + 1, 5, 3, (optionHeight - 10) / 2);
      graphics.fillRect(optionBoxX + optionBoxWidth - 4, 5, 3, (optionHeight - 10) / 2);
      graphics.setColor(3410944);
      graphics.drawLine(optionBoxX, 5 + (optionHeight - 10) / 2, optionBoxX, 5 + (optionHeight - 10) - 1);
      graphics.drawLine(optionBoxX + 4, 5 + (optionHeight - 10) / 2, optionBoxX + 4, 5 + (optionHeight - 10) - 1);
      graphics.drawLine(optionBoxX + optionBoxWidth - 1, 5 + (optionHeight - 10) / 2, optionBoxX + optionBoxWidth - 1, 5 + (optionHeight - 10) - 1);
      graphics.drawLine(optionBoxX + optionBoxWidth - 5, 5 + (optionHeight - 10) / 2, optionBoxX + optionBoxWidth - 5, 5 + (optionHeight - 10) - 1);
      graphics.setColor(16707224);
      graphics.fillRect(optionBoxX + 1, 5 + (optionHeight - 10) / 2, 3, (optionHeight - 10) / 2);
      graphics.fillRect(optionBoxX + optionBoxWidth - 4, 5 + (optionHeight - 10) / 2, 3, (optionHeight - 10) / 2);
      graphics.drawRegion(selectBorderImage, 0, 0, selectBorderImage.getWidth(), 6, 0, optionBoxX, 1, 20);
      graphics.drawRegion(selectBorderImage, 0, 0, selectBorderImage.getWidth(), 6, 2, optionBoxX + optionBoxWidth, 1, 24);
      graphics.drawRegion(selectBorderImage, 0, 6, selectBorderImage.getWidth(), 6, 0, optionBoxX, optionHeight - 1, 36);
      graphics.drawRegion(selectBorderImage, 0, 6, selectBorderImage.getWidth(), 6, 2, optionBoxX + optionBoxWidth, optionHeight - 1, 40);
      graphics.setColor(16777215);
      graphics.drawString(gender == 0 ? "\u5973" : "\u7537", optionBoxX + optionBoxWidth / 2, 5, 17);
      graphics.translate(-(4 + optionOffset + optionSpacing), -(headerHeight + 1 + optionGap + optionHeight + optionGap + Window.textOffset));
      // Called after the translate is undone, because drawPreview uses absolute coordinates.
      drawPreview(graphics);
      graphics.setColor(4593931);
      graphics.drawLine(4, headerHeight + 2 + createAreaHeight, Window.getScreenWidth() - 5, headerHeight + 2 + createAreaHeight);
      graphics.drawRegion(backPartImage, 0, 0, backPartImage.getWidth(), backPartImage.getHeight(), 0, Window.getScreenWidth() / 2, headerHeight + 2 + createAreaHeight, 24);
      graphics.drawRegion(backPartImage, 0, 0, backPartImage.getWidth(), backPartImage.getHeight(), 2, Window.getScreenWidth() / 2, headerHeight + 2 + createAreaHeight, 20);
      graphics.setColor(4136724);
      graphics.fillRect(4, headerHeight + 3 + createAreaHeight, Window.getScreenWidth() - 8, headTitleHeight);
      graphics.setColor(16776960);
      graphics.drawString("\u5934\u50cf\u9009\u62e9", Window.getScreenWidth() / 2, headerHeight + 3 + createAreaHeight + 2, 17);
      graphics.setColor(4593931);
      graphics.drawLine(4, headerHeight + 4 + createAreaHeight + headTitleHeight, Window.getScreenWidth() - 5, headerHeight + 4 + createAreaHeight + headTitleHeight);
      graphics.drawRegion(backPartImage, 0, 0, backPartImage.getWidth(), backPartImage.getHeight(), 0, Window.getScreenWidth() / 2, headerHeight + 4 + createAreaHeight + headTitleHeight, 24);
      graphics.drawRegion(backPartImage, 0, 0, backPartImage.getWidth(), backPartImage.getHeight(), 2, Window.getScreenWidth() / 2, headerHeight + 4 + createAreaHeight + headTitleHeight, 20);
      graphics.setColor(4136724);
      graphics.fillRect(4, headerHeight + 5 + createAreaHeight + headTitleHeight, Window.getScreenWidth() - 8, headAreaHeight);
      // When the head row has focus, orange rays mark the strip's top and bottom edges, each drawn
      // three times.
      if (createFocus == 2) {
        for (int i = 0; i < 3; i++) {
          graphics.drawRegion(orangeRayImage, 0, 0, orangeRayImage.getWidth(), orangeRayImage.getHeight(), 1, Window.getScreenWidth() / 2, headerHeight + 2 + createAreaHeight, 40);
          graphics.drawRegion(orangeRayImage, 0, 0, orangeRayImage.getWidth(), orangeRayImage.getHeight(), 3, Window.getScreenWidth() / 2, headerHeight + 2 + createAreaHeight, 36);
          graphics.drawImage(orangeRayImage, Window.getScreenWidth() / 2, headerHeight + 4 + createAreaHeight + headTitleHeight, 24);
          graphics.drawRegion(orangeRayImage, 0, 0, orangeRayImage.getWidth(), orangeRayImage.getHeight(), 2, Window.getScreenWidth() / 2, headerHeight + 4 + createAreaHeight + headTitleHeight,
              20);
        }
      }
      // The head strip slides the same way as the role info panel in state 1.
      if (sliding) {
        drawHeadChoices(graphics, 4 + slideStep * slideSpeed * slideDirection, headerHeight + 5 + createAreaHeight + headTitleHeight, headPrefix());
        drawHeadChoices(graphics, 4 - 1 * slideDirection * Window.getScreenWidth() + slideStep * slideSpeed * slideDirection, headerHeight + 5 + createAreaHeight + headTitleHeight, headPrefix());
      } else {
        drawHeadChoices(graphics, 4, headerHeight + 5 + createAreaHeight + headTitleHeight, headPrefix());
      }
      graphics.setColor(16038980);
      graphics.drawRect(4, headerHeight + 5 + createAreaHeight + headTitleHeight + headAreaHeight, Window.getScreenWidth() - 9, introHeight - 1);
      graphics.setColor(7151134);
      graphics.drawRect(5, headerHeight + 6 + createAreaHeight + headTitleHeight + headAreaHeight, Window.getScreenWidth() - 11, introHeight - 3);
      graphics.setColor(10967089);
      graphics.fillRect(6, headerHeight + 7 + createAreaHeight + headTitleHeight + headAreaHeight, Window.getScreenWidth() - 12, introHeight - 4);
      ResourceLoader.drawTiled(graphics, 6, headerHeight + 7 + createAreaHeight + headTitleHeight + headAreaHeight, Window.getScreenWidth() - 12, introHeight - 4, "wen_10p");
      // The job introduction is painted only on screens taller than 240, centred vertically in the
      // intro box.
      if (Window.getScreenHeight() > 240) {
        roleInfo.paint(graphics, 10, headerHeight + 7 + createAreaHeight + headTitleHeight + headAreaHeight + (introHeight - 4 - roleInfo.getItemHeight()) / 2, false);
      }
      graphics.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 4, 4, headerHeight + 4 + createAreaHeight + headTitleHeight + headAreaHeight - 1,
          20);
      graphics.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 5, Window.getScreenWidth() - 4,
          headerHeight + 4 + createAreaHeight + headTitleHeight + headAreaHeight - 1, 24);
    }
    // The bottom bar repeats the header's fill, mirrored bar rows and edge lines.
    graphics.setColor(7476736);
    graphics.fillRect(4, Window.getScreenHeight() - Window.barHeight + 5, Window.getScreenWidth() - 8, Window.barHeight - 9);
    for (int i = 0; i < Window.barHeight - 9; i++) {
      graphics.drawImage(barImage, Window.getScreenWidth() / 2, Window.getScreenHeight() - Window.barHeight + 5 + i, 24);
      graphics.drawRegion(barImage, 0, 0, barImage.getWidth(), barImage.getHeight(), 2, Window.getScreenWidth() / 2,
          Window.getScreenHeight() - Window.barHeight + 5 + i, 20);
    }
    graphics.drawImage(yellowRayImage, Window.getScreenWidth() / 2, Window.getScreenHeight() - 4, 40);
    graphics.drawRegion(yellowRayImage, 0, 0, yellowRayImage.getWidth(), yellowRayImage.getHeight(), 2, Window.getScreenWidth() / 2, Window.getScreenHeight() - 4, 36);
    graphics.setColor(1641078);
    graphics.drawLine(4, Window.getScreenHeight() - Window.barHeight, Window.getScreenWidth() - 9, Window.getScreenHeight() - Window.barHeight);
    graphics.drawImage(Window.blueLineImage, Window.getScreenWidth() / 2, Window.getScreenHeight() - Window.barHeight, 24);
    graphics.drawRegion(Window.blueLineImage, 0, 0, Window.blueLineImage.getWidth(), Window.blueLineImage.getHeight(), 2, Window.getScreenWidth() / 2, Window.getScreenHeight() - Window.barHeight,
        20);
    graphics.setColor(6758169);
    graphics.drawLine(4, Window.getScreenHeight() - Window.barHeight + 1, Window.getScreenWidth() - 5, Window.getScreenHeight() - Window.barHeight + 1);
    graphics.setColor(16645489);
    graphics.drawLine(3, Window.getScreenHeight() - Window.barHeight + 2, Window.getScreenWidth() - 4, Window.getScreenHeight() - Window.barHeight + 2);
    graphics.setColor(14582813);
    graphics.drawLine(3, Window.getScreenHeight() - Window.barHeight + 3, Window.getScreenWidth() - 4, Window.getScreenHeight() - Window.barHeight + 3);
    graphics.setColor(6758169);
    graphics.drawLine(4, Window.getScreenHeight() - Window.barHeight + 4, Window.getScreenWidth() - 5, Window.getScreenHeight() - Window.barHeight + 4);
    graphics.setColor(6758169);
    graphics.drawLine(4, Window.getScreenHeight() - 4, Window.getScreenWidth() - 5, Window.getScreenHeight() - 4);
    graphics.setColor(16645489);
    graphics.drawLine(3, Window.getScreenHeight() - 3, Window.getScreenWidth() - 4, Window.getScreenHeight() - 3);
    graphics.setColor(14582813);
    graphics.drawLine(3, Window.getScreenHeight() - 2, Window.getScreenWidth() - 4, Window.getScreenHeight() - 2);
    graphics.setColor(6758169);
    graphics.drawLine(2, Window.getScreenHeight() - 1, Window.getScreenWidth() - 3, Window.getScreenHeight() - 1);
    graphics.setColor(16777215);
    // Left label at x 15 (TOP|LEFT), centre label only when set, and right label anchored
    // TOP|RIGHT at width - 15.
    graphics.drawString(super.getLeftLabel(), 15, Window.getScreenHeight() - Window.barHeight + 5 + 1 + Window.textOffset, 20);
    if (super.getCenterLabel() != null) {
      graphics.drawString(super.getCenterLabel(), Window.getScreenWidth() / 2, Window.getScreenHeight() - Window.barHeight + 5 + 1 + Window.textOffset, 17);
    }
    graphics.drawString(super.getRightLabel(), Window.getScreenWidth() - 15, Window.getScreenHeight() - Window.barHeight + 5 + 1 + Window.textOffset, 24);
    if (createOnly) {
      if (state == stateCreateRole) {
        // blinking left soft key label
        if (frameCounter % 6 > 2) {
          graphics.setColor(0);
          graphics.drawString(super.getLeftLabel(), 16, Window.getScreenHeight() - Window.barHeight + 5 + 1 + Window.textOffset, 20);
          graphics.drawString(super.getLeftLabel(), 14, Window.getScreenHeight() - Window.barHeight + 5 + 1 + Window.textOffset, 20);
          graphics.drawString(super.getLeftLabel(), 15, Window.getScreenHeight() - Window.barHeight + 5 + 1 + 1 + Window.textOffset, 20);
          graphics.drawString(super.getLeftLabel(), 15, Window.getScreenHeight() - Window.barHeight + 5 + 1 - 1 + Window.textOffset, 20);
          graphics.setColor(65280);
          graphics.drawString(super.getLeftLabel(), 15, Window.getScreenHeight() - Window.barHeight + 5 + 1 + Window.textOffset, 20);
        } else {
          graphics.setColor(0);
          graphics.drawString(super.getLeftLabel(), 16, Window.getScreenHeight() - Window.barHeight + 5 + 1 + Window.textOffset, 20);
          graphics.drawString(super.getLeftLabel(), 14, Window.getScreenHeight() - Window.barHeight + 5 + 1 + Window.textOffset, 20);
          graphics.drawString(super.getLeftLabel(), 15, Window.getScreenHeight() - Window.barHeight + 5 + 1 + 1 + Window.textOffset, 20);
          graphics.drawString(super.getLeftLabel(), 15, Window.getScreenHeight() - Window.barHeight + 5 + 1 - 1 + Window.textOffset, 20);
          graphics.setColor(16777215);
          graphics.drawString(super.getLeftLabel(), 15, Window.getScreenHeight() - Window.barHeight + 5 + 1 + Window.textOffset, 20);
        }
      }
    }
    graphics.setColor(0);
    graphics.drawLine(1, 7, 1, Window.getScreenHeight() - 1);
    graphics.drawLine(Window.getScreenWidth() - 2, 7, Window.getScreenWidth() - 2, Window.getScreenHeight() - 1);
    graphics.drawLine(0, 7, 0, Window.getScreenHeight() - 1);
    graphics.drawLine(Window.getScreenWidth() - 1, 7, Window.getScreenWidth() - 1, Window.getScreenHeight() - 1);
    graphics.setColor(16304472);
    graphics.drawLine(2, 7, 2, Window.getScreenHeight() - 1);
    graphics.drawLine(Window.getScreenWidth() - 3, 7, Window.getScreenWidth() - 3, Window.getScreenHeight() - 1);
    graphics.setColor(5838867);
    graphics.drawLine(3, 7, 3, Window.getScreenHeight() - 1);
    graphics.drawLine(Window.getScreenWidth() - 4, 7, Window.getScreenWidth() - 4, Window.getScreenHeight() - 1);
    graphics.drawImage(cornerImage, 0, 0, 20);
    graphics.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 2, Window.getScreenWidth(), 0, 24);
    graphics.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 2, 0, headerHeight + 5, 20);
    graphics.drawImage(Window.frameCornerImage, Window.getScreenWidth(), headerHeight + 5, 24);
    graphics.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 2, 0, Window.getScreenHeight() - Window.barHeight - 7, 36);
    graphics.drawImage(Window.frameCornerImage, Window.getScreenWidth(), Window.getScreenHeight() - Window.barHeight - 7, 40);
    graphics.drawImage(cornerImage, 0, Window.getScreenHeight() - Window.barHeight - 2, 20);
    graphics.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 2, Window.getScreenWidth(), Window.getScreenHeight() - Window.barHeight - 2, 24);
    // The menu overlay must stay last so it covers everything. The screen is darkened with the
    // back_b tile drawn twice, then the menu is painted on top.
    if (roleMenu == null) {
      return;
    }
    if (!roleMenu.isVisible()) {
      return;
    }
    ResourceLoader.drawTiled(graphics, 0, 0, Window.getScreenWidth(), Window.getScreenHeight(), "back_b");
    ResourceLoader.drawTiled(graphics, 0, 0, Window.getScreenWidth(), Window.getScreenHeight(), "back_b");
    roleMenu.paint(graphics);
  }

  /**
   * Each call advances animTick, switches animations at fixed ticks, draws shadow and sprite, then
   * draws the attack effects. attackEffect and hitEffect must already exist through createEffects
   * before the preview reaches skillEffects[4] or [2], since those phases draw them.
   */
  private void drawPreview(Graphics graphics) {
    // cycles the preview role through its idle, walk and attack actions
    animTick++;
    if (animTick > 20) {
      animTick = 0;
      // At each reset the cycle runs as follows. [0] facing 0 turns to direction 1 and replays
      // [0]. [0] facing 1 plays [1]. [1] facing 1 turns to 0 and replays [1]. [1] facing 0 plays
      // [4]. Any [2] or [4] still running returns to [0] facing 0.
      if (previewRole.getCurrentAnim().equals(GameScreen.skillEffects[0])) {
        if (previewRole.getDirection() == 0) {
          previewRole.setDirection(1);
          previewRole.playAnimation(GameScreen.skillEffects[0], true);
        } else {
          previewRole.playAnimation(GameScreen.skillEffects[1], true);
        }
      } else if (previewRole.getCurrentAnim().equals(GameScreen.skillEffects[1])) {
        if (previewRole.getDirection() == 0) {
          previewRole.playAnimation(GameScreen.skillEffects[4], true);
        } else {
          previewRole.setDirection(0);
          previewRole.playAnimation(GameScreen.skillEffects[1], true);
        }
      } else if (previewRole.getCurrentAnim().equals(GameScreen.skillEffects[2]) || previewRole.getCurrentAnim().equals(GameScreen.skillEffects[4])) {
        previewRole.setDirection(0);
        previewRole.playAnimation(GameScreen.skillEffects[0], true);
      }
    }
    // The preview stands one optionSpacing right of the option rows plus 53 px, shifted by
    // previewOffset.
    graphics.drawImage(ResourceLoader.loadImage("r/shadow.hf"), 4 + optionOffset + optionSpacing + optionRowWidth + optionSpacing + 53 + previewOffset,
        headerHeight + 1 + 38 + 21 - 4 + Window.textOffset * 3 / 2, 3);
    previewRole.drawFrames(graphics, 4 + optionOffset + optionSpacing + optionRowWidth + optionSpacing + 53 + previewOffset, headerHeight + 1 + 38 + 21 - 4 + Window.textOffset * 3 / 2, 0);
    previewRole.advanceFrame();
    // [4] is set when animTick is 0, which is even, so it is replaced by [2] in the same call,
    // with offset -30 unless step is 3. [2] then ends when animTick reaches 6, returning to [0]
    // with offset 0 and fresh effects.
    if (previewRole.getCurrentAnim().equals(GameScreen.skillEffects[4]) && animTick % 2 == 0) {
      if (previewRole.getStep() != 3) {
        previewOffset = -30;
      }
      previewRole.playAnimation(GameScreen.skillEffects[2], true);
    } else if (previewRole.getCurrentAnim().equals(GameScreen.skillEffects[2]) && animTick % 6 == 0) {
      previewRole.playAnimation(GameScreen.skillEffects[0], true);
      createEffects();
      previewOffset = 0;
    }
    // With step 3 both effects play at a fixed point 40 px left of the preview base. Otherwise
    // they follow previewOffset, and during [2] the hit effect also draws 30 px further left and
    // 10 px up, with 2 as the last drawFrames argument.
    if (previewRole.getCurrentAnim().equals(GameScreen.skillEffects[2]) && previewRole.getStep() == 3) {
      attackEffect.drawFrames(graphics, 4 + optionOffset + optionSpacing + optionRowWidth + optionSpacing + 53 - 40, headerHeight + 1 + 38 + 21 - 4 + Window.textOffset * 3 / 2, 0);
      attackEffect.advanceFrame();
      hitEffect.drawFrames(graphics, 4 + optionOffset + optionSpacing + optionRowWidth + optionSpacing + 53 - 40, headerHeight + 1 + 38 + 21 - 4 + Window.textOffset * 3 / 2, 0);
      hitEffect.advanceFrame();
    } else if (previewRole.getCurrentAnim().equals(GameScreen.skillEffects[4]) || previewRole.getCurrentAnim().equals(GameScreen.skillEffects[2])) {
      attackEffect.drawFrames(graphics, 4 + optionOffset + optionSpacing + optionRowWidth + optionSpacing + 53 + previewOffset, headerHeight + 1 + 38 + 21 - 4 + Window.textOffset * 3 / 2, 0);
      attackEffect.advanceFrame();
      if (previewRole.getCurrentAnim().equals(GameScreen.skillEffects[2])) {
        hitEffect.drawFrames(graphics, 4 + optionOffset + optionSpacing + optionRowWidth + optionSpacing + 53 + previewOffset - 30, headerHeight + 1 + 38 + 21 - 4 + Window.textOffset * 3 / 2 - 10, 2);
        hitEffect.advanceFrame();
      }
    }
  }

  /**
   * The slot at index may be empty; it then shows an unselected frame with the default head. Rank
   * above 10 selects the alternate background images. The text sits 52 + infoGap px right of the
   * frame, vertically centred within 70 px.
   */
  private void drawRoleInfo(Graphics graphics, int x, int y, int index, RichTextBlock info) {
    if (currentServer().getRoles() != null && currentServer().getRoles().length > index) {
      drawHeadFrame(graphics, 0 + x, y + 0, currentServer().getRoles()[index].getHeadId(), true, currentServer().getRoles()[index].getRank() > 10);
    } else {
      drawHeadFrame(graphics, 0 + x, y + 0, null, false, false);
    }
    info.paint(graphics, 52 + infoGap + x, y + (70 - info.getItemHeight()) / 2, false);
  }

  /**
   * Draws three 52 px frames with ids prefix + 1 to prefix + 3, highlighting only headIndex. With
   * width 240 and x 4 the frames start at 23, 94 and 165.
   */
  private void drawHeadChoices(Graphics graphics, int x, int y, String prefix) {
    for (int i = 0; i < 3; i++) {
      if (headIndex == i) {
        drawHeadFrame(graphics, headOffset + headSpacing + (52 + headSpacing) * i + x, y + 5,
            new StringBuffer().append(prefix).append(i + 1).toString(), true, false);
      } else {
        drawHeadFrame(graphics, headOffset + headSpacing + (52 + headSpacing) * i + x, y + 5,
            new StringBuffer().append(prefix).append(i + 1).toString(), false, false);
      }
    }
  }

  /**
   * Draws a 52 px wide head frame. One quarter background image is drawn into four corners around
   * the area from (x+3, y+3) to (x+49, y+63), then the head, then bevel lines, a bottom strip and
   * corner ornaments. selected chooses the brighter colours and images, and ranked the alternate
   * background.
   */
  private void drawHeadFrame(Graphics graphics, int x, int y, String headId, boolean selected, boolean ranked) {
    String selectedBack = ranked ? "r/role_bz_s.hf" : "r/role_b_s.hf";
    String normalBack = ranked ? "r/role_bz.hf" : "r/role_b.hf";
    if (selected) {
      Image image = ResourceLoader.loadImage(selectedBack);
      graphics.drawImage(image, 3 + x, y + 3, 20);
      graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, 49 + x, y + 3, 24);
      graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 1, 3 + x, y + 3 + 60, 36);
      graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 3, 49 + x, y + 3 + 60, 40);
      // getImage looks the image up by the exact string passed. When headId is null or nothing is
      // stored under it, defaultHeadImage is drawn instead.
      if (headId != null && ResourceLoader.getInstance().getImage(headId) != null) {
        graphics.drawImage(ResourceLoader.getInstance().getImage(headId), 3 + x, y + 3, 20);
      } else {
        graphics.drawImage(defaultHeadImage, 3 + x, y + 3, 20);
      }
      graphics.setColor(0);
      graphics.drawLine(8 + x, y + 0, 43 + x, y + 0);
      graphics.drawLine(8 + x, y + 6 + 60 - 1, 43 + x, y + 6 + 60 - 1);
      graphics.drawLine(0 + x, y + 8, 0 + x, y + 6 + 60 - 9);
      graphics.drawLine(51 + x, y + 8, 51 + x, y + 6 + 60 - 9);
      graphics.setColor(16379291);
      graphics.drawLine(8 + x, y + 1, 43 + x, y + 1);
      graphics.drawLine(8 + x, y + 6 + 60 - 2, 43 + x, y + 6 + 60 - 2);
      graphics.drawLine(1 + x, y + 8, 1 + x, y + 6 + 60 - 9);
      graphics.drawLine(50 + x, y + 8, 50 + x, y + 6 + 60 - 9);
      graphics.setColor(6625793);
      graphics.drawLine(8 + x, y + 2, 43 + x, y + 2);
      graphics.drawLine(8 + x, y + 6 + 60 - 3, 43 + x, y + 6 + 60 - 3);
      graphics.drawLine(2 + x, y + 8, 2 + x, y + 6 + 60 - 9);
      graphics.drawLine(49 + x, y + 8, 49 + x, y + 6 + 60 - 9);
      graphics.setColor(1770866);
      graphics.drawLine(8 + x, y + 6 + 60, 43 + x, y + 6 + 60);
      graphics.drawLine(8 + x, y + 6 + 60 + 1, 43 + x, y + 6 + 60 + 1);
      graphics.setColor(16753718);
      graphics.drawLine(8 + x, y + 6 + 60 + 2, 43 + x, y + 6 + 60 + 2);
      graphics.setColor(0);
      graphics.drawLine(8 + x, y + 6 + 60 + 3, 43 + x, y + 6 + 60 + 3);
      graphics.drawImage(ResourceLoader.loadImage("r/role_s_b.hf"), 26 + x, y + 6 + 60, 24);
      graphics.drawRegion(ResourceLoader.loadImage("r/role_s_b.hf"), 0, 0, ResourceLoader.loadImage("r/role_s_b.hf").getWidth(),
          ResourceLoader.loadImage("r/role_s_b.hf").getHeight(), 2, 26 + x, y + 6 + 60, 20);
      graphics.drawImage(Window.roleEnemyImage, 0 + x, y + 6 + 60 - 4, 20);
      graphics.drawRegion(Window.roleEnemyImage, 0, 0, Window.roleEnemyImage.getWidth(), Window.roleEnemyImage.getHeight(), 2, 52 + x,
          y + 6 + 60 - 4, 24);
      graphics.drawImage(Window.roleRangedImage, 0 + x, y + 0, 20);
      graphics.drawRegion(Window.roleRangedImage, 0, 0, Window.roleRangedImage.getWidth(), Window.roleRangedImage.getHeight(), 2, 52 + x, y + 0, 24);
      graphics.drawRegion(Window.roleRangedImage, 0, 0, Window.roleRangedImage.getWidth(), Window.roleRangedImage.getHeight(), 1, 0 + x, y + 6 + 60, 36);
      graphics.drawRegion(Window.roleRangedImage, 0, 0, Window.roleRangedImage.getWidth(), Window.roleRangedImage.getHeight(), 3, 52 + x, y + 6 + 60, 40);
      graphics.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 2, -1 + x, y + 7, 20);
      graphics.drawImage(Window.frameCornerImage, 53 + x, y + 7, 24);
    } else {
      Image image = ResourceLoader.loadImage(normalBack);
      graphics.drawImage(image, 3 + x, y + 3, 20);
      graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, 49 + x, y + 3, 24);
      graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 1, 3 + x, y + 3 + 60, 36);
      graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 3, 49 + x, y + 3 + 60, 40);
      if (headId != null && ResourceLoader.getInstance().getImage(headId) != null) {
        graphics.drawImage(ResourceLoader.getInstance().getImage(headId), 3 + x, y + 3, 20);
      } else {
        graphics.drawImage(defaultHeadImage, 3 + x, y + 3, 20);
      }
      graphics.setColor(0);
      graphics.drawLine(8 + x, y + 0, 43 + x, y + 0);
      graphics.drawLine(8 + x, y + 6 + 60 - 1, 43 + x, y + 6 + 60 - 1);
      graphics.drawLine(0 + x, y + 8, 0 + x, y + 6 + 60 - 9);
      graphics.drawLine(51 + x, y + 8, 51 + x, y + 6 + 60 - 9);
      graphics.setColor(9850116);
      graphics.drawLine(8 + x, y + 1, 43 + x, y + 1);
      graphics.drawLine(8 + x, y + 6 + 60 - 2, 43 + x, y + 6 + 60 - 2);
      graphics.drawLine(1 + x, y + 8, 1 + x, y + 6 + 60 - 9);
      graphics.drawLine(50 + x, y + 8, 50 + x, y + 6 + 60 - 9);
      graphics.setColor(3866624);
      graphics.drawLine(8 + x, y + 2, 43 + x, y + 2);
      graphics.drawLine(8 + x, y + 6 + 60 - 3, 43 + x, y + 6 + 60 - 3);
      graphics.drawLine(2 + x, y + 8, 2 + x, y + 6 + 60 - 9);
      graphics.drawLine(49 + x, y + 8, 49 + x, y + 6 + 60 - 9);
      graphics.setColor(4136724);
      graphics.drawLine(8 + x, y + 6 + 60, 43 + x, y + 6 + 60);
      graphics.setColor(0);
      graphics.drawLine(8 + x, y + 6 + 60 + 1, 43 + x, y + 6 + 60 + 1);
      graphics.setColor(7880196);
      graphics.drawLine(8 + x, y + 6 + 60 + 2, 43 + x, y + 6 + 60 + 2);
      graphics.setColor(0);
      graphics.drawLine(8 + x, y + 6 + 60 + 3, 43 + x, y + 6 + 60 + 3);
      graphics.drawImage(Window.roleEnemyDeadImage, 0 + x, y + 6 + 60 - 4, 20);
      graphics.drawRegion(Window.roleEnemyDeadImage, 0, 0, Window.roleEnemyDeadImage.getWidth(), Window.roleEnemyDeadImage.getHeight(), 2, 52 + x, y + 6 + 60 - 4, 24);
      graphics.drawImage(Window.roleRangedDeadImage, 0 + x, y + 0, 20);
      graphics.drawRegion(Window.roleRangedDeadImage, 0, 0, Window.roleRangedDeadImage.getWidth(), Window.roleRangedDeadImage.getHeight(), 2, 52 + x, y + 0, 24);
      graphics.drawRegion(Window.roleRangedDeadImage, 0, 0, Window.roleRangedDeadImage.getWidth(), Window.roleRangedDeadImage.getHeight(), 1, 0 + x, y + 6 + 60, 36);
      graphics.drawRegion(Window.roleRangedDeadImage, 0, 0, Window.roleRangedDeadImage.getWidth(), Window.roleRangedDeadImage.getHeight(), 3, 52 + x, y + 6 + 60, 40);
      graphics.drawImage(Window.roleKnightDeadImage, -1 + x, y + 7, 20);
      graphics.drawRegion(Window.roleKnightDeadImage, 0, 0, Window.roleKnightDeadImage.getWidth(), Window.roleKnightDeadImage.getHeight(), 2, 53 + x, y + 7, 24);
    }
  }

  /**
   * Callers rely on servers holding Grid entries and on selectedServer being in range; otherwise
   * Vector.elementAt throws ArrayIndexOutOfBoundsException.
   */
  private Grid currentServer() {
    return serverAt(selectedServer);
  }

  private Grid serverAt(int index) {
    return (Grid) servers.elementAt(index);
  }

  /**
   * Same id form as the head sent on creation, without the trailing head number.
   */
  private String headPrefix() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(previewRole.getCode());
    buffer.append(previewRole.getStep());
    buffer.append("_");
    return buffer.toString();
  }

  /**
   * Must run after selectedRole or job changes and before sliding is raised, because in states 0
   * and 1 it moves the current text into previousRoleInfo for the outgoing panel. In state 2 it
   * only rebuilds the intro text for the current job.
   */
  private void updateRoleInfo() {
    if (state == 2) {
      roleInfo = new RichTextBlock(Window.getScreenWidth() - 20, ResourceLoader.getStringArray("roleIntr")[job], 1, false);
    } else {
      previousRoleInfo = roleInfo;
      StringBuffer buffer = new StringBuffer();
      // For a filled slot it builds RichTextBlock markup with the role name, rank and level, and
      // description in tagged runs. An empty slot gets a single grey-tagged placeholder.
      if (currentServer().getRoles() != null && currentServer().getRoles().length > 0 && selectedRole < currentServer().getRoles().length) {
        buffer.append(" [c=ffff00]");
        buffer.append(currentServer().getRoles()[selectedRole].getName());
        buffer.append("[/c]");
        buffer.append(TextHelper.lineBreak);
        buffer.append(" [l]");
        buffer.append(currentServer().getRoles()[selectedRole].getRank());
        buffer.append(",");
        buffer.append(currentServer().getRoles()[selectedRole].getLevel());
        buffer.append(",");
        buffer.append("[/l]");
        buffer.append(TextHelper.lineBreak);
        buffer.append(" [c=ffcc00]");
        buffer.append("\u5728");
        buffer.append("[/c]");
        buffer.append(currentServer().getRoles()[selectedRole].getDescription());
      } else {
        buffer.append("[c=959595]");
        buffer.append("\u672a\u521b\u5efa");
        buffer.append("[/c]");
      }
      roleInfo = new RichTextBlock(Window.getScreenWidth(), buffer.toString(), 1, false);
    }
  }

  private void createPreviewRole() {
    // Rebuilt from scratch: level is job + 1 (1 to 3), code is gender, and animation restarts at
    // skillEffects[0]. Any effects remain unset until createEffects runs.
    previewRole = new Unit(21, 38);
    previewRole.setLevel(job + 1);
    previewRole.setCode(gender);
    previewRole.setState(0);
    previewRole.playAnimation(GameScreen.skillEffects[0], true);
  }

  private void createEffects() {
    // Step 3 uses effectNames[0] with effectIcons[29]. Otherwise the attack is effectIcons[28],
    // and the hit is effectIcons[2] when step is 1, or step is 2 with code 0, and effectIcons[24]
    // otherwise. For example, step 2 with code 1 gives [24].
    if (previewRole.getStep() == 3) {
      attackEffect = new EffectSprite(0, 0, 8);
      attackEffect.playAnimation(GameScreen.effectNames[0], false);
      hitEffect = new EffectSprite(0, 0, 8);
      hitEffect.playAnimation(GameScreen.effectIcons[29], false);
    } else {
      attackEffect = new EffectSprite(0, 0, 8);
      attackEffect.playAnimation(GameScreen.effectIcons[28], false);
      String hitName;
      if (previewRole.getStep() != 1 && (previewRole.getStep() != 2 || previewRole.getCode() != 0)) {
        hitName = GameScreen.effectIcons[24];
      } else {
        hitName = GameScreen.effectIcons[2];
      }
      hitEffect = new EffectSprite(0, 0, 8);
      hitEffect.playAnimation(hitName, false);
    }
  }

  /**
   * The bounds check runs before currentServer so an empty or short list returns quietly.
   * Otherwise it connects to the server and stores its host, path and id on the player through
   * setImageUrl, setIconPath and setTurns before saving the config.
   */
  private void applyServer() {
    if (servers == null || selectedServer >= servers.size() || currentServer() == null) {
      return;
    }
    ServerLink.connect(currentServer().getHost(), currentServer().getPath());
    GameScreen.player.setImageUrl(currentServer().getHost());
    GameScreen.player.setIconPath(currentServer().getPath());
    GameScreen.player.setTurns(currentServer().getId());
    ResourceStore.saveConfig(GameScreen.player);
  }

  /**
   * Dispatches by state. The gameAction values compared match MIDP Canvas numbering: 1 UP, 2 LEFT,
   * 5 RIGHT, 6 DOWN, 8 FIRE.
   */
  public void handlePointer(int keyCode, int gameAction) {
    if (state == 0) {
      // UP at index 0 wraps to the last server and, when scrollable, shows the last page. For
      // example, 10 servers with 7 rows give selectedServer 9 and serverScroll 3.
      if (gameAction == 1) {
        if (selectedServer > 0) {
          if (selectedServer == serverScroll) {
            serverScroll--;
          }
          selectedServer--;
        } else {
          selectedServer = serverCount - 1;
          if (scrollable) {
            serverScroll = serverCount - visibleRows;
          }
        }
      } else if (gameAction == 6) {
        if (selectedServer < serverCount - 1) {
          if (selectedServer == serverScroll + visibleRows - 1) {
            serverScroll++;
          }
          selectedServer++;
        } else {
          selectedServer = 0;
          serverScroll = 0;
        }
      } else if (keyCode != Window.getSoftKeyLeft() && gameAction != 8) {
        if (keyCode == Window.getSoftKeyRight()) {
          Window.manager.pushPanel(parent);
        }
      } else {
        // A pending newer version blocks entry: dialog 19 offers the update, and onDialogResult
        // handles the answer in state 0.
        if (GameScreen.latestVersion != null) {
          StringBuffer buffer = new StringBuffer();
          buffer.append("\u6e38\u620f\u7248\u672c\u5df2\u66f4\u65b0\u81f3[c=ffff00]");
          buffer.append(GameScreen.latestVersion);
          buffer.append("[/c],\u7acb\u5373\u66f4\u65b0\uff1f");
          buffer.append(TextHelper.lineBreak);
          buffer.append("(\u5f53\u524d\u7248\u672c\u4e3a[c=ffff00]");
          buffer.append(MainMidlet.version);
          buffer.append("[/c])");
          Window.manager.showDialog(new DialogWindow(buffer.toString(), 19, this));
          return;
        }
        // Servers with status 2 or 5 cannot be entered. Status 5 shows the server's own notice
        // text.
        if (serverAt(selectedServer).getStatus() == 2) {
          Window.manager.showDialog(new DialogWindow("\u670d\u52a1\u5668\u4eba\u6570\u5df2\u6ee1\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u670d\u52a1\u5668\u767b\u5f55\u3002",
              11, this));
          return;
        } else if (serverAt(selectedServer).getStatus() == 5) {
          Window.manager.showDialog(new DialogWindow(serverAt(selectedServer).getNotice(), 11, this));
          return;
        }
        // state changes first because updateLabels and updateRoleInfo both read it. The notice is
        // rebuilt only from a non-empty string, otherwise it stays null and is not drawn.
        state = 1;
        updateLabels();
        updateRoleInfo();
        noticeText = null;
        if (currentServer().getNotice() != null && !currentServer().getNotice().equals("")) {
          noticeText = new RichTextBlock(currentServer().getNotice(), 1, false);
        }
        applyServer();
      }
    } else if (state == 1) {
      // While the menu is open it consumes every key, so no slot movement happens behind it.
      if (roleMenu != null && roleMenu.isVisible()) {
        roleMenu.handleKey(keyCode, gameAction);
      } else if (keyCode == Window.getSoftKeyRight()) {
        ServerLink.connect("login.game.example", "/game_portal/service?v=hf");
        state = 0;
        updateLabels();
        roleScroll = 0;
        selectedRole = 0;
      } else if (gameAction == 2) {
        previousRole = selectedRole;
        // With fewer than 4 slots, LEFT wraps through 0 to 2 without scrolling. With more, it
        // scrolls when leaving the first visible slot and wraps to the last page; for example, 5
        // slots from 0 give selectedRole 4 and roleScroll 2.
        if (currentServer().getSlotCount() < 4) {
          selectedRole--;
          if (selectedRole < 0) {
            selectedRole = 2;
          }
        } else if (selectedRole > 0) {
          if (selectedRole == roleScroll) {
            roleScroll--;
          }
          selectedRole--;
        } else {
          selectedRole = currentServer().getSlotCount() - 1;
          roleScroll = currentServer().getSlotCount() - 3;
        }
        updateRoleInfo();
        updateLabels();
        slideDirection = -1;
        sliding = true;
      } else if (gameAction == 5) {
        previousRole = selectedRole;
        // RIGHT mirrors LEFT. Moving past the third visible slot scrolls by one, and moving past
        // the last slot wraps to 0 with scroll 0.
        if (currentServer().getSlotCount() < 4) {
          selectedRole++;
          if (selectedRole > 2) {
            selectedRole = 0;
          }
        } else if (selectedRole < currentServer().getSlotCount() - 1) {
          if (selectedRole == roleScroll + 3 - 1) {
            roleScroll++;
          }
          selectedRole++;
        } else {
          selectedRole = 0;
          roleScroll = 0;
        }
        updateRoleInfo();
        updateLabels();
        slideDirection = 1;
        sliding = true;
      } else if (keyCode == Window.getSoftKeyLeft()) {
        // The left label text decides between entering and creating, so updateLabels must have run
        // after the last selection change.
        ServerLink.connect(currentServer().getHost(), currentServer().getPath());
        if (super.getLeftLabel().equals("\u8fdb\u5165")) {
          // A role with lock state 1 cannot be entered; its title is shown in a dialog instead.
          if (currentServer().getRoles()[selectedRole].getLockState() == 1) {
            Window.manager.showDialog(new DialogWindow(currentServer().getRoles()[selectedRole].getTitle(), 11, this));
            return;
          }
          // Preloader runs ResourceLoader.preloadAll on its own thread while enterGame continues
          // on this one.
          Window.manager.showDialog(new DialogWindow("\u521d\u59cb\u5316\u4e2d\uff0c\u8bf7\u7a0d\u5019", 0, this));
          new Preloader(this).start();
          enterGame();
        } else if (super.getLeftLabel().equals("\u521b\u5efa")) {
          // Entering creation builds a fresh preview and effects before the state switch, so the
          // first paint in state 2 has them.
          createPreviewRole();
          createEffects();
          state = 2;
          updateLabels();
          updateRoleInfo();
        }
      } else if (gameAction == 8 && super.getCenterLabel() != null) {
        roleMenu.show();
      }
    } else if (state == 2) {
      // Leaving creation returns to the role list, and updateRoleInfo rebuilds the text for the
      // selected slot.
      if (keyCode == Window.getSoftKeyRight()) {
        state = 1;
        updateLabels();
        updateRoleInfo();
      } else if (gameAction == 1) {
        createFocus--;
        if (createFocus < 0) {
          createFocus = 2;
        }
      } else if (gameAction == 6) {
        createFocus++;
        if (createFocus > 2) {
          createFocus = 0;
        }
      } else if (gameAction == 2) {
        // LEFT changes the focused value with wrap: job 2 after 0, gender toggled, head 2 after 0.
        // Only job and gender changes start a slide.
        if (createFocus == 0) {
          job--;
          if (job < 0) {
            job = 2;
          }
          updateRoleInfo();
          slideDirection = -1;
          sliding = true;
        } else if (createFocus == 1) {
          gender = gender == 0 ? 1 : 0;
          slideDirection = -1;
          sliding = true;
        } else if (createFocus == 2) {
          headIndex--;
          if (headIndex < 0) {
            headIndex = 2;
          }
        }
        // After any LEFT or RIGHT the preview is updated, its animation restarted and its effects
        // rebuilt.
        previewRole.setLevel(job + 1);
        previewRole.setCode(gender);
        previewRole.playAnimation(GameScreen.skillEffects[0], true);
        createEffects();
      } else if (gameAction == 5) {
        if (createFocus == 0) {
          job++;
          if (job > 2) {
            job = 0;
          }
          updateRoleInfo();
          slideDirection = 1;
          sliding = true;
        } else if (createFocus == 1) {
          gender = gender == 0 ? 1 : 0;
          slideDirection = 1;
          sliding = true;
        } else if (createFocus == 2) {
          headIndex++;
          if (headIndex > 2) {
            headIndex = 0;
          }
        }
        previewRole.setLevel(job + 1);
        previewRole.setCode(gender);
        previewRole.playAnimation(GameScreen.skillEffects[0], true);
        createEffects();
      } else if (keyCode == Window.getSoftKeyLeft()) {
        Window.manager.showDialog(new DialogWindow("\u6b63\u5728\u521b\u5efa\u4e2d", 0, this));
        StringBuffer buffer = new StringBuffer();
        buffer.append(previewRole.getCode());
        buffer.append(previewRole.getStep());
        buffer.append("_");
        buffer.append(headIndex + 1);
        GameScreen.getNetwork()
            .send(7,
            new StringBuffer().append("`B1!").append(job + 1).append("`B1!").append(gender).append("`B1!")
            .append(buffer.toString()).append("`B1!").append(1).toString());
        // Outside createOnly the screen returns to the role list right away, and the updated list
        // arrives through onMessage type 7.
        if (!createOnly) {
          state = 1;
          updateLabels();
          updateRoleInfo();
        }
      }
    }
  }

  /**
   * Requires the selected slot to hold a role. It records the role on the player and the world
   * scene, saves the config, then sends the entry request with role id, version and current time,
   * followed by the other startup messages.
   */
  private void enterGame() {
    GameScreen.player.setPosition(currentServer().getRoles()[selectedRole].getId());
    WorldScene.setPlayer(currentServer().getRoles()[selectedRole]);
    ResourceStore.saveConfig(GameScreen.player);
    GameScreen.getNetwork()
        .send(5,
        new StringBuffer().append(String.valueOf(currentServer().getRoles()[selectedRole].getId())).append("`B1!").append(MainMidlet.version)
        .append("`B1!").append(System.currentTimeMillis()).toString());
    // The hidden flag is set and saved once, and only that first time is message 1502 sent.
    if (!GameScreen.player.isHidden()) {
      GameScreen.player.setHidden(true);
      ResourceStore.saveConfig(GameScreen.player);
      GameScreen.getNetwork().send(1502, String.valueOf(15));
    }
    GameScreen.getNetwork().send(690, String.valueOf(0));
    GameScreen.getNetwork().send(630, String.valueOf(0));
    GameScreen.getNetwork().send(1677, "1");
    // A cached command is sent as message 79 only when it is non-empty.
    String command = GameScreen.loadRoleCache();
    if (command != null && !command.equals("")) {
      GameScreen.getNetwork().send(79, command);
    }
    // The waiting dialog is closed before the map loading screen is pushed.
    MapLoadScreen gameScreen = new MapLoadScreen(game.checkUnlock());
    gameScreen.loadMapWithNotice(currentServer().getRoles()[selectedRole].getEntryPoint());
    Window.manager.closeDialog();
    Window.manager.pushPanel(gameScreen);
    GameScreen.isPaused3();
  }

  /**
   * Dialog 19 serves two prompts, told apart by state: the update offer in state 0 and the delete
   * confirmation in state 1. Only a left soft key answer acts.
   */
  public void onDialogResult(int dialogId, int keyCode) {
    if (dialogId == 19 && keyCode == Window.getSoftKeyLeft()) {
      if (state == 0) {
        // Any exception from the platform request or exit is ignored.
        try {
          ((MIDlet) MainMidlet.instance).platformRequest(GameScreen.downloadUrl);
          ((MIDlet) MainMidlet.instance).notifyDestroyed();
        } catch (Exception e) {}
      } else if (state == 1) {
        // The delete request carries the server id and the selected role id; onMessage type 90
        // handles the reply.
        Window.manager.showDialog(new DialogWindow("\u6b63\u5728\u5220\u9664\u89d2\u8272\u4e2d", 0, this));
        GameScreen.getNetwork()
            .send(90,
            new StringBuffer().append(String.valueOf(currentServer().getId())).append("`B1!")
            .append(currentServer().getRoles()[selectedRole].getId()).append("`B1!").toString());
      }
    }
  }

  public void onDialogEvent(int type, int value, Object data) {}

  /**
   * Type 4 brings the server list, 7 the current server's roles, and 8 a text to show. Type 5 is
   * ignored, and type 90 reports a role deletion.
   */
  public void onMessage(int type, Object data) {
    if (type == 4 && data != null) {
      servers = (Vector) data;
      setServers(servers);
      Window.manager.closeDialog();
      if (state == stateCreateRole) {
        applyServer();
      }
    } else if (type == 7 && data != null) {
      // The roles replace those of the current server. In createOnly mode the game is entered at
      // once with selectedRole, which is 0 at that point.
      currentServer().setRoles((Unit[]) data);
      if (createOnly) {
        enterGame();
      } else {
        updateRoleInfo();
        updateLabels();
      }
      Window.manager.closeDialog();
    } else if (type == 8 && data != null) {
      Window.manager.showDialog(new DialogWindow((String) data, 11, this));
    } else if (type == 5) {
      if (data == null) {
        return;
      }
    } else if (type == 90) {
      if (data == null) {
        Window.manager.showDialog(new DialogWindow("\u5220\u9664\u89d2\u8272\u5931\u8d25", 11, this));
        return;
      }
      // data holds the server id and the id of the deleted role
      int[] ids = (int[]) data;
      // Finds the server with the given id and at least one role, then copies every role except
      // the deleted one into an array one shorter. Exactly one role is expected to match ids[1].
      int i = 0;
      while (i < servers.size()) {
        Grid server = (Grid) servers.elementAt(i);
        if (server.getId() != ids[0] || server.getRoles().length <= 0) {
          i++;
          continue;
        }
        Unit[] remaining = new Unit[server.getRoles().length - 1];
        int count = 0;
        for (int j = 0; j < server.getRoles().length; j++) {
          if (server.getRoles()[j].getId() != ids[1]) {
            remaining[count] = server.getRoles()[j];
            count++;
          }
        }
        server.setRoles(remaining);
        break;
      }
      // Selection returns to the first slot so it cannot point past the shortened array.
      roleScroll = 0;
      selectedRole = 0;
      updateRoleInfo();
      updateLabels();
      Window.manager.closeDialog();
      return;
    }
  }

  /**
   * Called once per tick. For example, on a 240 px screen a 300 px notice moves 4 px per tick and
   * restarts at x 240 once its right end passes 0, when noticeX is below -300.
   */
  public void setOffset(int elapsed) {
    if (state == stateRoleList) {
      noticeX -= noticeSpeed;
      if (noticeText != null && noticeX + noticeText.getMaxLineWidth() < 0) {
        noticeX = Window.getScreenWidth();
      }
    }
    if (state == stateCreateRole) {
      frameCounter++;
    }
    if (sliding) {
      slideStep++;
      // With slideSpeed 60 on width 240, steps 1 to 3 are drawn, and step 4 gives 5 * 60 = 300 >
      // 240, ending the slide and clearing its state.
      if ((slideStep + 1) * slideSpeed > Window.getScreenWidth()) {
        sliding = false;
        slideStep = 0;
        slideDirection = 0;
        previousRoleInfo = null;
        previousRole = 0;
      }
    }
  }

  /**
   * Item strings are compared with the literals given to roleMenu in the constructor.
   */
  public void onItemSelected(String item) {
    if (item.equals("\u8fdb\u5165")) {
      if (currentServer().getRoles()[selectedRole].getLockState() == 1) {
        Window.manager.showDialog(new DialogWindow(currentServer().getRoles()[selectedRole].getTitle(), 11, this));
        return;
      }
      Window.manager.showDialog(new DialogWindow("\u521d\u59cb\u5316\u4e2d\uff0c\u8bf7\u7a0d\u5019", 0, this));
      new Preloader(this).start();
      enterGame();
    } else if (item.equals("\u5220\u9664")) {
      // Reconnects to the fixed login endpoint first. Only roles below level 30 get the
      // confirmation dialog 19, which includes the role's info text; others get a refusal message.
      ServerLink.connect("login.game.example", "/game_portal/service?v=hf");
      if (currentServer().getRoles()[selectedRole].getLevel() < 30) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\u786e\u5b9a\u8981\u5220\u9664\u8fd9\u4e2a\u89d2\u8272\u4e48\uff1f");
        buffer.append(TextHelper.lineBreak);
        buffer.append(roleInfo.getText());
        Window.manager.showDialog(new DialogWindow(buffer.toString(), 19, this));
        return;
      }
      Window.manager.showDialog(new DialogWindow("\u53ea\u80fd\u5220\u9664\u5c0f\u4e8e30\u7ea7\u7684\u89d2\u8272\uff01", 11, this));
      return;
    }
  }

  /**
   * Thread that only calls ResourceLoader.preloadAll; it keeps a reference to the screen that
   * started it.
   */
  static class Preloader extends Thread {
    private final RoleSelectScreen owner;

    Preloader(RoleSelectScreen owner) {
      this.owner = owner;
    }

    public void run() {
      ResourceLoader.preloadAll();
    }
  }
}
