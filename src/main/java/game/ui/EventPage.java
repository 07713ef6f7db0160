/*
 * Shows a scrollable choice page for an Npc target: a header with the role card and optional rich
 * text, and a list of choices parsed from a markup string stored in GameScreen.actionMap under
 * this page's key. The constructor may first generate that markup with buildPageContent;
 * parseContent then splits it into Choice objects, and layoutContent sizes and centres the page
 * for paintContent. Selecting a row runs runChoice, which checks the row's {ju} rules. It then
 * opens an input, dialog or nested EventPage itself, or hands a numeric code to openFunction,
 * which pushes the matching screen or sends a request through GameScreen.getNetwork(). Replies
 * come back through onMessage and onDialogResult, which often read choices[selectedRow] again, so
 * the selection must stay put while a request is pending.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import app.core.ActionListener2;
import app.core.ActorSprite;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.game.Callback;
import app.game.Dialog;
import app.model.Packet;
import app.text.RichTextBlock;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.ResourceStore;
import app.util.TextHelper;
import game.sprite.BuildingSprite;
import game.sprite.CharacterRole;
import game.sprite.Npc;
import game.sprite.RoleSprite2;
import main.MainMidlet;

/**
 * Passes itself to most of the DialogWindow, InputForm and list objects it opens. Replies from
 * those windows and from the network therefore come back to the listener methods at the end of
 * this class, where they are matched against the selected Choice.
 */
public class EventPage extends ListScreen implements ActionListener2, Callback {

   /**
    * Character drawn in the header card by paintCard. buildPageContent casts it to BuildingSprite
    * for keys 200 to 203, and openFunction reads its id to pick shop, storage and garrison
    * variants, so a page for those battle keys must be opened on a building.
    */
   private Npc target;

   /**
    * Pixel gap between the header frame and the list. It is subtracted when computing visibleRows
    * and added back into pageHeight and listY2, which keeps all three consistent.
    */
   private final int tipGap;
   private final int borderTop;

   /**
    * Left margin of the page in pixels, set to 4 in the static block. Every x coordinate in the
    * paint methods starts from it, and pageWidth subtracts it twice so the page sits centred
    * horizontally.
    */
   private static int padding4;

   /**
    * Example: a 240-pixel-wide screen gives 240 - 4 * 2 = 232.
    */
   private final int pageWidth;
   private final int innerGap;

   /**
    * Width reserved for the role card at the left of the header. paintCard centres the name label
    * at x + 26, half of this value.
    */
   private final int avatarWidth;
   /**
    * Height reserved for the role card. minHeaderHeight adds one text line to it because paintCard
    * draws the name at y + 70, just below the card.
    */
   private final int baseHeight;
   private final int minHeaderHeight;
   /**
    * Top inset of row text: each row's text is drawn at listY2 + lineGap - 1 + rowHeight * i.
    */
   private final int lineGap;

   /**
    * Inner padding between the page border and its contents, equal to innerGap. pageHeight counts
    * it twice, once above the header and once below the list.
    */
   private final int contentPad;
   /**
    * Width of the header text frame: page width minus both paddings, the avatar, the gap after it
    * and twice Window.textOffset. Example with pageWidth 232 and textOffset 2: 232 - 16 - 52 - 8 -
    * 4 = 152.
    */
   private final int textWidth;
   /**
    * Wrap width passed to the header RichTextBlock, leaving innerGap free on each side inside the
    * frame. With textWidth 152 it is 136.
    */
   private final int headerWidth;

   /**
    * Height of the header frame, recomputed by layoutContent as the taller of the wrapped header
    * text and minHeaderHeight.
    */
   private int headerHeight;

   /**
    * Outer page height and its top edge. pageY centres the page in the screen height that remains
    * above Window.barHeight.
    */
   private int pageHeight;
   private int pageY;

   /**
    * Row height is at least 26 pixels. With fontHeight 16 and textOffset 2 the font term is 16 + 4
    * + 4 = 24, so 26 is used.
    */
   private final int rowHeight;
   /**
    * Width of the list area and of each highlight bar: the page width less innerGap on both sides,
    * so 216 when pageWidth is 232.
    */
   private final int listWidth;

   /**
    * Absolute screen y of the first list row. layoutContent sets it only when choices exist.
    */
   private int listY2;
   /**
    * Index of the first visible choice. handlePointer keeps it between 0 and choiceCount -
    * visibleRows so the selected row stays inside the visible window.
    */
   private int scrollOffset3;

   /**
    * Absolute index into choices, not a screen row. paintChoices compares it with i +
    * scrollOffset3, and replies in onMessage and onDialogResult read choices[selectedRow].
    */
   private int selectedRow;

   /**
    * Widest line of each choice text, filled by layoutContent. The marquee in paintChoices reads
    * it to decide whether the selected row must scroll sideways.
    */
   private int[] rowTextWidths;
   /**
    * Number of rows that fit on screen, capped at choiceCount when every choice fits.
    */
   private int visibleRows;
   /**
    * Number of parsed choices. It stays 0 on a page that never had choices, which also makes the
    * scrollbar's total height 0.
    */
   private int choiceCount;

   /**
    * True when choices outnumber visibleRows. It enables the scrollbar and the jump to the last
    * page when the selection wraps upward from the first row.
    */
   private boolean scrollable3;

   /**
    * Lookup key into GameScreen.actionMap and GameScreen.duplicateActions. It is usually a numeric
    * code in string form, which onMessage parses again when it rebuilds generated pages.
    */
   private String key;

   /**
    * Markup separators read by parseContent: brTag between choices, hashSep between fields and
    * between rules, pipeSep between a rule's code and its value. buildPageContent writes the same
    * markers, so a change here affects both the writer and the reader.
    */
   public static final String brTag = "{br/}";
   public static final String hashSep = "#";
   public static final String pipeSep = "|";

   /**
    * Wrapped text from the {show} block. It is null when the content has none, and then only the
    * role card and an empty frame are drawn.
    */
   private RichTextBlock headerText;
   /**
    * Parsed options in display order. While it is null, paintChoices draws nothing and
    * handlePointer ignores every key except the right soft key.
    */
   private Choice[] choices;
   /**
    * Four x, y pairs appended to the move requests of the gate page (key 200). Which pair is used
    * depends on the side sum and on whether the guild camp is -1.
    */
   private final int[][] attackPositions;

   /**
    * First field of a 780 reply. A value of 0 shows reply[1] with dialog style 11, a positive
    * value shows it with style 19, and a negative value shows nothing.
    */
   private int replyCode;

   /**
    * Of the EVENT_ constants, only EVENT_200 to EVENT_203 are referenced in this class. The
    * constructor uses them to select the pages that buildPageContent generates locally.
    */
   public static final int EVENT_2 = 2;
   public static final int EVENT_3 = 3;
   public static final int EVENT_7 = 7;
   public static final int EVENT_8 = 8;
   public static final int EVENT_9 = 9;
   public static final int EVENT_10 = 10;
   public static final int EVENT_13 = 13;
   public static final int EVENT_14 = 14;
   public static final int EVENT_15 = 15;
   public static final int EVENT_16 = 16;
   public static final int EVENT_17 = 17;
   public static final int EVENT_18 = 18;
   public static final int EVENT_19 = 19;
   public static final int EVENT_20 = 20;
   public static final int EVENT_21 = 21;
   public static final int EVENT_79 = 79;
   public static final int EVENT_22 = 22;
   public static final int EVENT_23 = 23;
   public static final int EVENT_24 = 24;
   public static final int EVENT_70 = 70;
   public static final int EVENT_71 = 71;
   public static final int EVENT_25 = 25;
   public static final int EVENT_26 = 26;
   public static final int EVENT_27 = 27;
   public static final int EVENT_28 = 28;
   public static final int EVENT_29 = 29;
   public static final int EVENT_200 = 200;
   public static final int EVENT_201 = 201;
   public static final int EVENT_202 = 202;
   public static final int EVENT_203 = 203;
   public static final int EVENT_210 = 210;
   public static final int EVENT_211 = 211;
   public static final int EVENT_212 = 212;
   public static final int EVENT_215 = 215;
   public static final int EVENT_216 = 216;
   public static final int EVENT_217 = 217;
   public static final int EVENT_291 = 291;
   public static final int EVENT_292 = 292;
   public static final int EVENT_30 = 30;
   public static final int EVENT_31 = 31;
   public static final int EVENT_32 = 32;
   public static final int EVENT_33 = 33;
   public static final int EVENT_34 = 34;
   public static final int EVENT_341 = 341;
   public static final int EVENT_342 = 342;
   public static final int EVENT_343 = 343;
   public static final int EVENT_344 = 344;
   public static final int EVENT_345 = 345;
   public static final int EVENT_35 = 35;
   public static final int EVENT_36 = 36;
   public static final int EVENT_37 = 37;
   public static final int EVENT_38 = 38;
   public static final int EVENT_39 = 39;
   public static final int EVENT_40 = 40;
   public static final int EVENT_41 = 41;
   public static final int EVENT_411 = 411;
   public static final int EVENT_412 = 412;
   public static final int EVENT_42 = 42;
   public static final int EVENT_43 = 43;
   public static final int EVENT_44 = 44;
   public static final int EVENT_45 = 45;
   public static final int EVENT_46 = 46;
   public static final int EVENT_47 = 47;
   public static final int EVENT_48 = 48;
   public static final int EVENT_49 = 49;
   public static final int EVENT_50 = 50;
   public static final int EVENT_51 = 51;
   public static final int EVENT_52 = 52;
   public static final int EVENT_53 = 53;
   public static final int EVENT_54 = 54;
   public static final int EVENT_61 = 61;
   public static final int EVENT_62 = 62;
   public static final int EVENT_63 = 63;
   public static final int EVENT_64 = 64;
   public static final int EVENT_65 = 65;
   public static final int EVENT_66 = 66;
   public static final int EVENT_73 = 73;
   public static final int EVENT_74 = 74;
   public static final int EVENT_75 = 75;
   public static final int EVENT_76 = 76;
   public static final int EVENT_80 = 80;
   public static final int EVENT_81 = 81;
   public static final int EVENT_82 = 82;
   public static final int EVENT_83 = 83;
   public static final int EVENT_91 = 91;
   public static final int EVENT_92 = 92;
   public static final int EVENT_93 = 93;
   public static final int EVENT_94 = 94;
   public static final int EVENT_95 = 95;
   public static final int EVENT_96 = 96;

   /**
    * runChoice matches the first {op} field against CODE_1 to CODE_7, CODE_20, CODE_25, CODE_26,
    * CODE_29, CODE_30, CODE_31 and CODE_50. Any other value goes to openFunction as its code.
    */
   public static final int CODE_1 = 1;
   public static final int CODE_2 = 2;
   public static final int CODE_3 = 3;
   public static final int CODE_4 = 4;
   public static final int CODE_5 = 5;
   public static final int CODE_6 = 6;
   public static final int CODE_7 = 7;
   public static final int CODE_56 = 56;
   public static final int CODE_57 = 57;
   public static final int CODE_8 = 8;
   public static final int CODE_9 = 9;
   public static final int CODE_10 = 10;
   public static final int CODE_11 = 11;
   public static final int CODE_12 = 12;
   public static final int CODE_13 = 13;
   public static final int CODE_14 = 14;
   public static final int CODE_15 = 15;
   public static final int CODE_16 = 16;
   public static final int CODE_161 = 161;
   public static final int CODE_162 = 162;
   public static final int CODE_17 = 17;
   public static final int CODE_18 = 18;
   public static final int CODE_19 = 19;
   public static final int CODE_20 = 20;
   public static final int CODE_21 = 21;
   public static final int CODE_22 = 22;
   public static final int CODE_23 = 23;
   public static final int CODE_24 = 24;
   public static final int CODE_25 = 25;
   public static final int CODE_26 = 26;
   public static final int CODE_27 = 27;
   public static final int CODE_28 = 28;
   public static final int CODE_29 = 29;
   public static final int CODE_30 = 30;
   public static final int CODE_31 = 31;
   public static final int CODE_32 = 32;
   public static final int CODE_33 = 33;
   public static final int CODE_34 = 34;
   public static final int CODE_35 = 35;
   public static final int CODE_36 = 36;
   public static final int CODE_37 = 37;
   public static final int CODE_38 = 38;
   public static final int CODE_39 = 39;
   public static final int CODE_40 = 40;
   public static final int CODE_41 = 41;
   public static final int CODE_42 = 42;
   public static final int CODE_43 = 43;
   public static final int CODE_44 = 44;
   public static final int CODE_45 = 45;
   public static final int CODE_46 = 46;
   public static final int CODE_47 = 47;
   public static final int CODE_48 = 48;
   public static final int CODE_50 = 50;
   public static final int CODE_55 = 55;
   public static final int CODE_58 = 58;
   public static final int CODE_60 = 60;
   public static final int CODE_61 = 61;
   public static final int CODE_62 = 62;
   public static final int CODE_63 = 63;
   public static final int CODE_64 = 64;
   public static final int CODE_65 = 65;
   public static final int CODE_68 = 68;
   public static final int CODE_69 = 69;
   public static final int CODE_70 = 70;
   public static final int CODE_71 = 71;
   public static final int CODE_72 = 72;
   public static final int CODE_73 = 73;
   public static final int CODE_74 = 74;
   public static final int CODE_80 = 80;
   public static final int CODE_81 = 81;
   public static final int CODE_82 = 82;
   public static final int CODE_90 = 90;
   public static final int CODE_99 = 99;
   public static final int CODE_100 = 100;
   public static final int CODE_200 = 200;
   public static final int CODE_201 = 201;
   public static final int CODE_202 = 202;
   public static final int CODE_203 = 203;
   public static final int CODE_210 = 210;
   public static final int CODE_211 = 211;
   public static final int CODE_212 = 212;
   public static final int CODE_213 = 213;
   public static final int CODE_214 = 214;
   public static final int CODE_215 = 215;
   public static final int CODE_216 = 216;
   public static final int CODE_220 = 220;

   /**
    * Training state shared by every page. openFunction case 29 refuses when trainState is 0
    * (showing trainMessage) or 2, and divides the player's gold by trainGoldCost to bound the
    * hours offered.
    */
   public static int trainState = 0;
   public static StringBuffer cachedBuffer = null;
   public static long cachedTime = 0L;
   public static int trainGoldCost = 0;
   /**
    * Only displayed inside the training dialogs and prompt; it does not enter any calculation
    * here.
    */
   public static int trainExpPerHour = 0;
   public static String trainMessage = null;
   /**
    * When bookTraining or mentalTraining equals 1, openFunction cases 75 and 76 show a countdown
    * built from bookEndTime or mentalEndTime inside a [t] tag instead of opening the training
    * list.
    */
   public static int bookTraining = 0;
   public static long bookEndTime = 0L;
   public static int mentalTraining = 0;
   public static long mentalEndTime = 0L;
   public static int pendingFlag = 0;
   /**
    * Shown by openFunction case 667. onMessage sets it to null when message 669 arrives.
    */
   public static String pendingMessage = null;

   static {
      padding4 = 4;
   }

   /**
    * Uses the sender's id as the page key, so the markup must already be stored in
    * GameScreen.actionMap under that id.
    */
   public EventPage(Window previous, Npc senderRole) {
      this (previous, senderRole, String.valueOf(senderRole.getId()));
   }

   /**
    * Builds the page for an explicit key. Fields are set before parsing because parseContent and
    * layoutContent read the measured widths and heights. attackPositions must also exist before
    * buildPageContent reads it for key 200.
    */
   public EventPage(Window previous, Npc senderRole, String key) {
      super(previous, null, null);
      this.tipGap = 3;
      this.borderTop = 2;
      this.pageWidth = Window.getScreenWidth() - EventPage.padding4 * 2;
      this.innerGap = 8;
      this.lineGap = 3;
      this.avatarWidth = 52;
      this.baseHeight = 70;
      // With fontHeight 16 this is 86, so the header is never shorter than the card plus its name
      // line.
      this.minHeaderHeight = this.baseHeight + TextHelper.fontHeight;
      this.contentPad = this.innerGap;
      this.textWidth = this.pageWidth - this.contentPad * 2 - this.avatarWidth - this.innerGap - Window.textOffset * 2;
      this.headerWidth = this.textWidth - this.innerGap * 2;
      this.rowHeight = Math.max(TextHelper.fontHeight + 4 + Window.textOffset * 2, 26);
      this.listWidth = this.pageWidth - this.innerGap * 2;
      // Four x, y pairs indexed 0 to 3 by the gate page in buildPageContent; each pair is written
      // as two `B1!-terminated fields of a move request.
      this.attackPositions = new int[][] {
            new int[] {
                  260, 164
            },
            new int[] {
                  340, 252
            },
            new int[] {
                  516, 328
            },
            new int[] {
                  624, 404
            }
      };
      this.target = senderRole;
      this.key = key;
      // Non-numeric keys still pass through MathUtil.parseInt. Only 200 to 203 trigger local
      // generation, so every other key relies on content stored before the page is built.
      int id = MathUtil.parseInt(key);
      // battle pages are generated locally before they are shown
      switch (id) {
         case EVENT_200:
         case EVENT_201:
         case EVENT_202:
         case EVENT_203:
            // buildPageContent stores its markup under the same numeric key, so the actionMap
            // lookup below finds it.
            this.buildPageContent(id);
            break;
      }
      // A missing entry yields null, which parseContent turns into a header-only page at the
      // minimum header height.
      this.parseContent((String)GameScreen.actionMap.get(key));
      // Replaces the shared pending-key vector. onMessage 665 and onDataUpdated re-parse a page
      // only while its key is listed there, and then remove the key.
      GameScreen.duplicateActions = new Vector<>();
      // Runs after parsing because the centre soft-key label depends on whether any choices were
      // found.
      this.initButtons();
   }

   /**
    * Parses page markup. An optional {show}...{/show} block becomes the header, and the rest is
    * split on {br/} into choices. Each choice holds {c}opcode#text{/c}, an optional {ju} rule list
    * and an optional {op} parameter list. Example:
    * {show}Hi{/show}{c}634#Book{/c}{op}634#1#50#{/op} gives header Hi and a choice with opcode 634
    * whose params begin 634, 1, 50. layoutContent reads every choice's text, so each option needs
    * a {c} block.
    */
   private void parseContent(String content) {
      // Null content leaves headerText and choices as they were and only re-runs the layout.
      if (content == null) {
         this.layoutContent();
         return;
      }
      // Only the first {show} pair is used. Everything up to and including {/show} is cut away, so
      // choice markup must follow the header.
      int start = content.indexOf("{show}");
      int end = content.indexOf("{/show}");
      if (start != -1 && end != -1) {
         String text = content.substring(start + "{show}".length(), end);
         this.headerText = new RichTextBlock(this.headerWidth, text == null ? "" : text, 1, false);
         content = content.substring(end + "{/show}".length());
      }
      // Each piece between {br/} separators becomes one Choice, whatever markup it carries.
      String[] options = TextHelper.splitString(content, brTag);
      this.choices = new Choice[options.length];
      for (int i = 0; i < options.length; i++) {
         this.choices[i] = new Choice();
         start = options[i].indexOf("{c}");
         end = options[i].indexOf("{/c}");
         if (start != -1 && end != -1) {
            String label = options[i].substring(start + "{c}".length(), end);
            // The label must contain '#'. Digits before the first '#' become the opcode, and
            // everything after it becomes the display text, which may itself contain '#'.
            int sep = label.indexOf("#");
            this.choices[i].opcode = MathUtil.parseInt(label.substring(0, sep));
            String text = label.substring(sep + 1);
            this.choices[i].text = new RichTextBlock(text == null ? "" : text, 1, false);
         }
         start = options[i].indexOf("{ju}");
         end = options[i].indexOf("{/ju}");
         if (start != -1 && end != -1) {
            // Rules are separated by '#', and each rule is written code|value. Example:
            // {ju}1|30#3|500{/ju} gives requirements [[1, 30], [3, 500]], which runChoice checks
            // in that order.
            String[] rules = TextHelper.splitString(options[i].substring(start + "{ju}".length(), end), hashSep);
            this.choices[i].requirements = new int[rules.length][];
            for (int j = 0; j < rules.length; j++) {
               String[] values = TextHelper.splitString(rules[j], pipeSep);
               this.choices[i].requirements[j] = new int[values.length];
               for (int k = 0; k < values.length; k++) {
                  this.choices[i].requirements[j][k] = MathUtil.parseInt(values[k]);
               }
            }
         }
         start = options[i].indexOf("{op}");
         end = options[i].indexOf("{/op}");
         if (start != -1 && end != -1) {
            String op = options[i].substring(start + "{op}".length(), end);
            // Parameters keep their string form. runChoice parses params[0] as the action code,
            // and the meaning of the remaining fields depends on that code.
            this.choices[i].params = TextHelper.splitString(op, hashSep);
         }
      }
      this.layoutContent();
   }

   /**
    * Sets the soft-key labels: the right one is always set, the left one is cleared, and the
    * centre label appears only when there is a choice to select. onMessage calls this again at the
    * end of most replies.
    */
   private void initButtons() {
      super.setRightLabel("\u8fd4\u56de");
      super.setLeftLabel(null);
      if (this.choices != null && this.choices.length != 0) {
         super.setCenterLabel("\u9009\u62e9");
      } else {
         super.setCenterLabel(null);
      }
   }

   /**
    * Computes page geometry and resets the selection to row 0. Example with screen height 320,
    * fontHeight 16, barHeight 30, rowHeight 26 and no header text: headerHeight is 86 and
    * visibleRows is (320 - 86 - 3 - 30) / 26 = 7. With 4 choices visibleRows drops to 4,
    * pageHeight is 86 + 104 + 3 + 16 = 209, and pageY is (320 - 209 - 30) / 2 = 40.
    */
   private void layoutContent() {
      this.selectedRow = 0;
      if (this.headerText == null) {
         this.headerHeight = this.minHeaderHeight;
      } else {
         this.headerHeight = Math.max(this.headerText.getItemHeight(), this.minHeaderHeight);
      }
      this.visibleRows = (Window.getScreenHeight() - this.headerHeight - this.tipGap - Window.barHeight) / this.rowHeight;
      // Without choices the page is only the header plus padding; listY2 and rowTextWidths keep
      // whatever values they had before.
      if (this.choices == null) {
         this.pageHeight = this.headerHeight + this.contentPad * 2;
         this.pageY = (Window.getScreenHeight() - this.pageHeight - Window.barHeight) / 2;
      } else {
         this.choiceCount = this.choices.length;
         this.rowTextWidths = new int[this.choiceCount];
         for (int i = 0; i < this.choiceCount; i++) {
            this.rowTextWidths[i] = this.choices[i].text.getMaxLineWidth();
         }
         // With more choices than rows the list scrolls. Otherwise it shrinks to exactly
         // choiceCount rows so the page has no empty space.
         if (this.visibleRows < this.choiceCount) {
            this.scrollable3 = true;
         } else {
            this.visibleRows = this.choiceCount;
            this.scrollable3 = false;
         }
         this.pageHeight = this.headerHeight + this.rowHeight * this.visibleRows + this.tipGap + this.contentPad * 2;
         this.pageY = (Window.getScreenHeight() - this.pageHeight - Window.barHeight) / 2;
         // Continuing the example: listY2 = 8 + 86 + 3 + 40 = 137.
         this.listY2 = this.contentPad + this.headerHeight + this.tipGap + this.pageY;
      }
   }

   /**
    * Draws one frame in layers. First come the menu root screen behind the page, the tiled
    * background, the header, the list and the scrollbar. Then the border rectangles and corner
    * images are drawn over the content edges, and last the superclass chrome and any popup.
    */
   public void paintContent(Graphics g) {
      GameScreen.menuRoot.paintContent(g);
      // The back_b tile fills the page rectangle first so the header and list draw on top of it.
      ResourceLoader.drawTiled(g, EventPage.padding4, this.pageY, this.pageWidth, this.pageHeight, "back_b");
      g.setFont(TextHelper.font);
      this.paintHeader(g);
      this.paintChoices(g, this.choices);
      // Scrollbar arguments are in pixels: x just inside the right padding, top at listY2, visible
      // height visibleRows * rowHeight, total height choiceCount * rowHeight and offset
      // scrollOffset3 * rowHeight. Example: 4 of 7 rows at offset 3 with rowHeight 26 gives 104,
      // 182 and 78.
      this.paintScrollbar(g, EventPage.padding4 + this.pageWidth - this.contentPad - 3, this.listY2, this.visibleRows * this.rowHeight, this.choiceCount * this.rowHeight, this.scrollOffset3 * this.rowHeight, this.scrollable3);
      // Four one-pixel rectangles, each inset one pixel and two pixels narrower than the one
      // before, build a layered border inside the page bounds.
      g.setColor(0x651A01);
      g.drawRect(EventPage.padding4, this.pageY, this.pageWidth - 1, this.pageHeight - 1);
      g.setColor(0xFFFDA0);
      g.drawRect(EventPage.padding4 + 1, this.pageY + 1, this.pageWidth - 3, this.pageHeight - 3);
      g.setColor(0xF4761C);
      g.drawRect(EventPage.padding4 + 2, this.pageY + 2, this.pageWidth - 5, this.pageHeight - 5);
      g.setColor(0x651A01);
      g.drawRect(EventPage.padding4 + 3, this.pageY + 3, this.pageWidth - 7, this.pageHeight - 7);
      // Anchor 20 is Graphics.TOP | Graphics.LEFT. One corner bitmap is drawn eight times with
      // Sprite transform codes (1 mirror and rotate 180, 2 mirror, 3 rotate 180, 4 mirror and
      // rotate 270, 5 rotate 90, 6 rotate 270, 7 mirror and rotate 90) so it decorates both sides
      // of every corner.
      g.drawImage(Window.dialogCornerImage, EventPage.padding4 - 3, this.pageY + 11, 20);
      g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(), Window.dialogCornerImage.getHeight(), 4, EventPage.padding4 + 9, this.pageY - 3, 20);
      g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(), Window.dialogCornerImage.getHeight(), 5, EventPage.padding4 + this.pageWidth - 9, this.pageY - 3, Graphics.RIGHT | Graphics.TOP);
      g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(), Window.dialogCornerImage.getHeight(), 2, EventPage.padding4 + this.pageWidth + 3, this.pageY + 11, Graphics.RIGHT | Graphics.TOP);
      g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(), Window.dialogCornerImage.getHeight(), 1, EventPage.padding4 - 3, this.pageY + this.pageHeight - 11, Graphics.BOTTOM | Graphics.LEFT);
      g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(), Window.dialogCornerImage.getHeight(), 6, EventPage.padding4 + 9, this.pageY + this.pageHeight + 3, Graphics.BOTTOM | Graphics.LEFT);
      g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(), Window.dialogCornerImage.getHeight(), 3, EventPage.padding4 + this.pageWidth + 3, this.pageY + this.pageHeight - 11, Graphics.BOTTOM | Graphics.RIGHT);
      g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(), Window.dialogCornerImage.getHeight(), 7, EventPage.padding4 + this.pageWidth - 9, this.pageY + this.pageHeight + 3, Graphics.BOTTOM | Graphics.RIGHT);
      // The frame bitmap goes on the four outer corners, one pixel outside the page. It is
      // unchanged at top left, mirrored (2) at top right, flipped vertically (1) at bottom left
      // and rotated 180 (3) at bottom right.
      g.drawImage(Window.dialogFrameImage, EventPage.padding4 - 1, this.pageY - 1, 20);
      g.drawRegion(Window.dialogFrameImage, 0, 0, Window.dialogFrameImage.getWidth(), Window.dialogFrameImage.getHeight(), 2, EventPage.padding4 + this.pageWidth + 1, this.pageY - 1, Graphics.RIGHT | Graphics.TOP);
      g.drawRegion(Window.dialogFrameImage, 0, 0, Window.dialogFrameImage.getWidth(), Window.dialogFrameImage.getHeight(), 1, EventPage.padding4 - 1, this.pageY + this.pageHeight + 1, Graphics.BOTTOM | Graphics.LEFT);
      g.drawRegion(Window.dialogFrameImage, 0, 0, Window.dialogFrameImage.getWidth(), Window.dialogFrameImage.getHeight(), 3, EventPage.padding4 + this.pageWidth + 1, this.pageY + this.pageHeight + 1, Graphics.BOTTOM | Graphics.RIGHT);
      // super.paint runs after the page so base-class elements sit above it, and paintPopup runs
      // last so a popup overlaps everything.
      super.paint(g);
      this.paintPopup(g);
   }

   /**
    * Draws the role card at the left and the text frame to its right at the same top. The header
    * text sits inside that frame, inset by 2 * innerGap - 3 horizontally and 6 pixels vertically.
    */
   protected void paintHeader(Graphics g) {
      this.paintCard(g, this.target, EventPage.padding4 + this.contentPad + Window.textOffset, this.pageY + this.contentPad);
      this.paintFrame(g, EventPage.padding4 + this.contentPad + this.avatarWidth + this.innerGap + Window.textOffset, this.pageY + this.contentPad, this.textWidth, this.headerHeight,
            false);
      if (this.headerText != null) {
         this.headerText.paint(g, EventPage.padding4 + this.contentPad + this.avatarWidth + this.innerGap + this.innerGap - 3 + Window.textOffset, this.pageY + this.contentPad + 6,
               false);
      }
   }

   /**
    * Draws the visible window of rows, starting from scrollOffset3, and highlights the selected
    * row. It assumes visibleRows choices exist from scrollOffset3 onward, which layoutContent and
    * handlePointer keep true.
    */
   protected void paintChoices(Graphics g, Choice[] choices) {
      if (choices == null || choices.length == 0) {
         return;
      }
      // The list background covers exactly visibleRows rows, starting at listY2 and inset by
      // innerGap from the page edge.
      ResourceLoader.drawTiled(g, EventPage.padding4 + this.innerGap, this.listY2, this.listWidth, this.rowHeight * this.visibleRows, "back_l");
      g.setClip(EventPage.padding4 + this.innerGap, this.listY2, this.listWidth, this.listY2 + this.rowHeight * (this.visibleRows + 1));
      g.setFont(TextHelper.font);
      for (int i = 0; i < this.visibleRows; i++) {
         // The selected row gets a filled bar. On three of every six frames (frame % 6 of 3, 4 or
         // 5) it adds a light inner outline and two darker outlines; on the others it draws a
         // single outline, which makes the highlight blink.
         if (this.selectedRow == i + this.scrollOffset3) {
            g.setColor(0x4F82);
            g.fillRect(EventPage.padding4 + this.innerGap, this.listY2 + this.rowHeight * i, this.listWidth, this.rowHeight);
            if (frame % 6 > 2) {
               g.setColor(0xA3DBFF);
               g.drawRect(EventPage.padding4 + this.innerGap, this.listY2 + this.rowHeight * i, this.listWidth - 1, this.rowHeight - 1);
               g.setColor(0x4892C1);
               g.drawRect(EventPage.padding4 + this.innerGap - 1, this.listY2 + this.rowHeight * i - 1, this.listWidth + 1, this.rowHeight + 1);
               g.drawRect(EventPage.padding4 + this.innerGap + 1, this.listY2 + this.rowHeight * i + 1, this.listWidth - 3, this.rowHeight - 3);
            } else {
               g.setColor(0x4892C1);
               g.drawRect(EventPage.padding4 + this.innerGap, this.listY2 + this.rowHeight * i, this.listWidth - 1, this.rowHeight - 1);
            }
         }
         // Rows come from choices[i + scrollOffset3], so offset 3 with 4 visible rows shows
         // choices 3 to 6.
         RichTextBlock text = choices[i + this.scrollOffset3].text;
         if (i + this.scrollOffset3 == this.selectedRow) {
            // long selected rows scroll sideways
            int textWidth = this.rowTextWidths[i + this.scrollOffset3];
            // The offset advances one step per frame, and the text moves two pixels per step. It
            // resets once 2 * offset exceeds the text width minus half the list width. Example
            // with listWidth 216 and text 300 wide: the reset comes when the offset passes 96,
            // back to -54, so the text restarts 108 pixels right of its normal start. Rows that
            // fit never advance the offset.
            if (textWidth > this.listWidth && ++marqueeOffset * 2 > textWidth - (this.listWidth >> 1)) {
               marqueeOffset = -((this.listWidth >> 1) / 2);
            }
            text.paint(g, EventPage.padding4 + this.innerGap + this.innerGap - marqueeOffset * 2, this.listY2 + this.lineGap - 1 + this.rowHeight * i, false);
         } else {
            text.paint(g, EventPage.padding4 + this.innerGap + this.innerGap, this.listY2 + this.lineGap - 1 + this.rowHeight * i, false);
         }
      }
      // Restores a full-screen clip so the drawing that follows in paintContent is not cut to the
      // list.
      g.setClip(0, 0, Window.getScreenWidth(), Window.getScreenHeight());
   }

   /**
    * Draws the role card through the superclass, then the character label in yellow, centred under
    * it at x + 26 (half the avatar width) and y + 70 (the card height).
    */
   private void paintCard(Graphics g, ActorSprite character, int x, int y) {
      super.paintRoleCard(g, x, y, true, character.getLabel2(), character, 2, false);
      g.setColor(0xFFFF00);
      g.drawString(character.getLabel(), x + 26, y + 60 + 10, Graphics.TOP | Graphics.HCENTER);
   }

   /**
    * Draws a framed panel of the given size: a dark fill inset 4 pixels, a separator image along
    * the bottom edge, four bands of coloured lines on each side, and corner images. A side
    * decoration goes on the right when hasImg is true and on the left otherwise; paintHeader
    * passes false.
    */
   private void paintFrame(Graphics g, int x, int y, int width, int height, boolean hasImg) {
      g.setColor(0x3F1F14);
      g.fillRect(x + 4, y + 4, width - 8, height - 8);
      g.drawImage(Window.titleSeparatorImage, x, y + height - 2, 20);
      g.drawRegion(Window.titleSeparatorImage, 0, 0, Window.titleSeparatorImage.getWidth(), Window.titleSeparatorImage.getHeight(), 2, x + width, y + height - 2,
            Graphics.RIGHT | Graphics.TOP);
      // The separator is drawn as-is at the left end and mirrored at the right end. The middle is
      // filled by repeating its one-pixel column at x 6, width - 14 times, so a width of 14 or
      // less leaves no middle.
      for (int i = 0; i < width - 14; i++) {
         g.drawRegion(Window.titleSeparatorImage, 6, 0, 1, Window.titleSeparatorImage.getHeight(), 0, x + 7 + i, y + height - 2, Graphics.LEFT | Graphics.TOP);
      }
      g.setColor(0x701808);
      g.drawLine(x + 7, y, x + width - 8, y);
      g.drawLine(x + 7, y + height - 1, x + width - 8, y + height - 1);
      g.drawLine(x, y + 7, x, y + height - 8);
      g.drawLine(x + width - 1, y + 7, x + width - 1, y + height - 8);
      g.setColor(0xF8E868);
      g.drawLine(x + 7, y + 1, x + width - 8, y + 1);
      // The second band is split: the upper three quarters of each side use the light colour and
      // the rest the orange one. Example height 100: light from y + 7 to y + 67, orange from y +
      // 67 to y + 92.
      g.drawLine(x + 1, y + 7, x + 1, y + height * 3 / 4 - 8);
      g.drawLine(x + width - 1 - 1, y + 7, x + width - 1 - 1, y + height * 3 / 4 - 8);
      g.setColor(0xF8B028);
      g.drawLine(x + 7, y + height - 1 - 1, x + width - 8, y + height - 1 - 1);
      g.drawLine(x + 1, y + height * 3 / 4 - 8, x + 1, y + height - 8);
      g.drawLine(x + width - 1 - 1, y + height * 3 / 4 - 8, x + width - 1 - 1, y + height - 8);
      g.setColor(0xF5C533);
      g.drawLine(x + 7, y + 2, x + width - 8, y + 2);
      g.drawLine(x + 7, y + height - 1 - 2, x + width - 8, y + height - 1 - 2);
      g.drawLine(x + 2, y + 7, x + 2, y + height - 8);
      g.drawLine(x + width - 1 - 2, y + 7, x + width - 1 - 2, y + height - 8);
      g.setColor(0x671F19);
      g.drawLine(x + 7, y + 3, x + width - 8, y + 3);
      g.drawLine(x + 7, y + height - 1 - 3, x + width - 8, y + height - 1 - 3);
      g.drawLine(x + 3, y + 7, x + 3, y + height - 8);
      g.drawLine(x + width - 1 - 3, y + 7, x + width - 1 - 3, y + height - 8);
      // Corner images go last so they cover the line ends, which stop 7 or 8 pixels short of each
      // corner.
      g.drawImage(Window.titleTopCImage, x, y, 20);
      g.drawRegion(Window.titleTopCImage, 0, 0, Window.titleTopCImage.getWidth(), Window.titleTopCImage.getHeight(), 2, x + width, y, Graphics.RIGHT | Graphics.TOP);
      g.drawImage(Window.titleBottomCImage, x, y + height, Graphics.BOTTOM | Graphics.LEFT);
      g.drawRegion(Window.titleBottomCImage, 0, 0, Window.titleBottomCImage.getWidth(), Window.titleBottomCImage.getHeight(), 2, x + width, y + height, Graphics.BOTTOM
            | Graphics.RIGHT);
      if (hasImg) {
         g.drawRegion(Window.titleTopJImage, 0, 0, Window.titleTopJImage.getWidth(), Window.titleTopJImage.getHeight(), 2, x + width + 10, y + 5, Graphics.RIGHT | Graphics.TOP);
         g.drawRegion(Window.titleSeparatorImage, 0, 0, Window.titleSeparatorImage.getWidth(), Window.titleSeparatorImage.getHeight(), 2, x + width, y + 4
               + Window.titleTopJImage.getHeight(), Graphics.LEFT | Graphics.TOP);
      } else {
         g.drawImage(Window.titleTopJImage, x - 10, y + 5, Graphics.LEFT | Graphics.TOP);
         g.drawImage(Window.titleSeparatorImage, x, y + 4 + Window.titleTopJImage.getHeight(), Graphics.RIGHT | Graphics.TOP);
      }
   }

   /**
    * Handles key or pointer events. The right soft key is passed to the superclass; with no
    * choices every other key is ignored. Type 1 moves to the previous choice, type 6 to the next,
    * and type 8 runs the selected one. Each move zeroes marqueeOffset so the new selection starts
    * unshifted.
    */
   public void handlePointer(int key, int type) {
      if (key == Window.getSoftKeyRight()) {
         super.handlePointer(key, type);
      } else if (this.choices == null || this.choices.length == 0) {
         return;
      }
      if (type == 1) {
         marqueeOffset = 0;
         // Moving up from the top visible row decrements the offset first so the selection stays
         // on screen. Example with 7 choices and 4 visible rows: type 1 on row 0 selects row 6 and
         // sets scrollOffset3 to 3.
         if (this.selectedRow > 0) {
            if (this.selectedRow == this.scrollOffset3) {
               --this.scrollOffset3;
            }
            --this.selectedRow;
         } else {
            this.selectedRow = this.choiceCount - 1;
            if (this.scrollable3) {
               this.scrollOffset3 = this.choiceCount - this.visibleRows;
            }
         }
      } else if (type == 6) {
         marqueeOffset = 0;
         // Moving down from the bottom visible row (scrollOffset3 + visibleRows - 1) scrolls by
         // one. Example: with offset 0 and 4 visible rows, selected row 3 moves to 4 and the
         // offset becomes 1. Moving past the last row wraps to row 0 with offset 0.
         if (this.selectedRow < this.choiceCount - 1) {
            if (this.selectedRow == this.scrollOffset3 + this.visibleRows - 1) {
               ++this.scrollOffset3;
            }
            ++this.selectedRow;
         } else {
            this.selectedRow = 0;
            this.scrollOffset3 = 0;
         }
      } else if (type == 8) {
         // runChoice receives the Choice directly. Replies it triggers later read
         // choices[selectedRow] again, so the selection must not change before they arrive.
         this.runChoice(this.choices[this.selectedRow]);
      }

   }

   /**
    * Runs a selected choice in three stages. First every {ju} rule must pass, or a style 11 dialog
    * explains the failure and nothing else happens. Then, if {op} params exist, params[0] picks a
    * local action or is forwarded to openFunction together with the params. With no params, the
    * choice's opcode goes to openFunction with null params, so opcodes whose openFunction case
    * reads params need an {op} block.
    */
   private void runChoice(Choice option) {
      if (option == null) {
         return;
      }
      if (option.requirements != null) {
         // Rules are checked in order, and the first failure ends the call. Codes: 1 minimum level
         // and 2 maximum level (both skipped when isLarge() is true), 3 minimum silver, 4 minimum
         // gold, 5 minimum getLuck(), 6 getRechargeFlags() of at least 2, 7 a name, 11 isLarge()
         // true. Unknown codes pass. Example: rule [1, 30] blocks a level 25 player unless
         // isLarge() is true.
         for (int i = 0; i < option.requirements.length; i++) {
            switch (option.requirements[i][0]) {
               case 1:
                  if (!WorldScene.getPlayer().isLarge() && WorldScene.getPlayer().getLevel() < option.requirements[i][1]) {
                     Window.manager.showDialog(new DialogWindow("\u60a8\u7684\u7b49\u7ea7\u8fd8\u4e0d\u6ee1[c=ffff00]" + option.requirements[i][1] + "\u7ea7[/c]\u54e6\uff01", 11, this));
                     return;
                  }
                  break;
               case 2:
                  if (!WorldScene.getPlayer().isLarge() && WorldScene.getPlayer().getLevel() > option.requirements[i][1]) {
                     Window.manager.showDialog(new DialogWindow("\u60a8\u7684\u7b49\u7ea7\u8d85\u8fc7[c=ffff00]" + option.requirements[i][1] + "\u7ea7[/c]\u54e6\uff01", 11, this));
                     return;
                  }
                  break;
               case 3:
                  if (WorldScene.getPlayer().getSilver() < option.requirements[i][1]) {
                     Window.manager.showDialog(new DialogWindow("\u60a8\u7684\u94F6\u4E24\u4E0D\u591F[i=3]r/y.hf[/i][n=9]" + option.requirements[i][1] + "[/n]\u54e6\uff01", 11, this));
                     return;
                  }
                  break;
               case 4:
                  if (WorldScene.getPlayer().getGold() < option.requirements[i][1]) {
                     Window.manager.showDialog(new DialogWindow("\u60a8\u7684\u91D1\u7816\u4E0D\u591F[i=3]r/z.hf[/i][n=9]" + option.requirements[i][1] + "[/n]\u54e6\uff01", 11, this));
                     return;
                  }
                  break;
               case 5:
                  if (WorldScene.getPlayer().getLuck() < option.requirements[i][1]) {
                     Window.manager.showDialog(new DialogWindow("\u60a8\u7684\u4f53\u529b\u503c\u4e0d\u591f[c=ffff00]" + option.requirements[i][1] + "\u70b9[/c]\u54e6\uff01", 11, this));
                     return;
                  }
                  break;
               case 6:
                  if (WorldScene.getPlayer().getRechargeFlags() < 2) {
                     Window.manager.showDialog(new DialogWindow("\u60a8\u8fd8\u6ca1\u4f7f\u7528\u8fc7\u5145\u503c\u5361\u5145\u503c\u54e6\uff01", 11, this));
                     return;
                  }
                  break;
               case 7:
                  if (WorldScene.getPlayer().hasNoName()) {
                     Window.manager.showDialog(new DialogWindow("\u60a8\u8fd8\u6ca1\u53d6\u540d\u54e6\uff01", 11, this));
                     return;
                  }
                  break;
               case 11:
                  if (!WorldScene.getPlayer().isLarge()) {
                     Window.manager.showDialog(new DialogWindow("\u60a8\u8fd8\u6ca1\u8f6c\u804c\u54e6\uff01", 11, this));
                     return;
                  }
                  break;
            }
         }
      }
      // params[0] decides the action. An empty params array is treated like no params at all.
      if (option.params != null && option.params.length != 0) {
         int key = MathUtil.parseInt(option.params[0]);
         switch (key) {
            case CODE_1:
            case CODE_2:
            case CODE_3:
               // Codes 1 to 3 open a ListPopup that receives this code and the choice's opcode.
               ListPopup numberPrompt = new ListPopup(this, key, option.opcode);
               Window.manager.pushPanel(numberPrompt);
               return;
            case CODE_4:
               String json = null;
               // Code 4 opens an InputForm and reads params[1] to params[5], so its {op} block
               // needs six fields. An empty params[1] is replaced by a default prompt.
               if (option.params[1].equals("")) {
                  json = "\u8BF7\u8F93\u5165\u5185\u5BB9";
               } else {
                  json = option.params[1];
               }
               InputForm input = new InputForm(this, json, option.opcode, option.params[2], MathUtil.parseInt(option.params[3]), MathUtil.parseInt(option.params[4]), option.params[5]);
               Window.manager.pushPanel(input);
               return;
            case CODE_5:
               // Code 5 only shows params[1] in a dialog, with style 11 unless params[2] gives
               // another. Generated pages use it for greyed, unavailable rows.
               int style = 11;
               if (option.params.length > 2) {
                  style = MathUtil.parseInt(option.params[2]);
               }
               Window.manager.showDialog(new DialogWindow(option.params[1], style, this));
               return;
            case CODE_6:
               // Code 6 reuses key as the dialog style: 1 unless params[3] is present. The dialog
               // shows params[1], and then the choice's opcode is sent with params[2] as payload.
               // Example: a key 674 row with params 6, text and 12`B1!3 sends 674 with 12`B1!3.
               key = 1;
               if (option.params.length > 3) {
                  key = MathUtil.parseInt(option.params[3]);
               }
               Window.manager.showDialog(new DialogWindow(option.params[1], key, this, "a_n"));
               GameScreen.getNetwork().send(option.opcode, option.params[2]);
               return;
            case CODE_7:
               // Code 7 opens an InputForm on the panel currently on top rather than on this page,
               // with this opcode and mode 3.
               InputForm inputBox = new InputForm(Window.manager.peekPanel(), option.opcode, 3, "\u8BF7\u8F93\u5165\u60A8\u5F53\u524D\u7684\u5E10\u53F7\u5BC6\u7801");
               Window.manager.pushPanel(inputBox);
               return;
            case CODE_20:
               // Code 20 shows params[1] with dialog style 19, the same number onDialogResult
               // tests. A left-key answer there sends the opcode with params[3], so these rows
               // need params[2] and params[3].
               Window.manager.showDialog(new DialogWindow(option.params[1], 19, this));
               return;
            case CODE_25:
               // Code 25 opens a nested page keyed by params[1]; its markup must already be in
               // GameScreen.actionMap.
               Window.manager.pushPanel(new EventPage(this, this.target, option.params[1]));
               return;
            case CODE_26:
               // Code 26 with params[1] equal to 1 builds a deputy page under key 70. Each deputy
               // becomes a row with opcode 70 and {op} 71#id#, so choosing one reaches
               // openFunction case 71 with the id in params[1]. With no deputies the page has only
               // a header.
               if (MathUtil.parseInt(option.params[1]) == 1) {
                  StringBuffer sb = new StringBuffer();
                  if (GameScreen.deputyList != null && GameScreen.deputyList.size() != 0) {
                     sb.append("{show}");
                     sb.append("\u53ea\u80fd\u4e00\u4e2a\u4e00\u4e2a\u6765\u5662\uff01");
                     sb.append("{/show}");
                     for (int i = 0; i < GameScreen.deputyList.size(); i++) {
                        CharacterRole role = (CharacterRole)GameScreen.deputyList.getValue(i);
                        sb.append("{c}");
                        sb.append(70);
                        sb.append(hashSep);
                        if (role.isMale()) {
                           sb.append("[m]top[/m]");
                        } else {
                           sb.append("  ");
                        }
                        sb.append("[i=3]" + role.getImagePath() + "[/i]");
                        sb.append("[c=ffff00]");
                        sb.append(role.getLabel());
                        sb.append("[/c]");
                        sb.append("[l]" + role.getExperience() + "," + role.getLevel() + ",[/l]");
                        sb.append("{/c}");
                        sb.append("{op}");
                        sb.append(71);
                        sb.append(hashSep);
                        sb.append(role.getId());
                        sb.append(hashSep);
                        sb.append("{/op}");
                        sb.append(brTag);
                     }
                  } else {
                     sb.append("{show}");
                     sb.append("\u7B49\u4F60\u6709\u526F\u5C06\u548C\u4F60\u4E00\u8D77\u6765\u7684\u65F6\u5019\u518D\u8BF4\uFF01");
                     sb.append("{/show}");
                  }
                  GameScreen.putAction(String.valueOf(70), sb.toString());
                  Window.manager.pushPanel(new EventPage(this, this.target, String.valueOf(70)));
               }
               return;
            case CODE_29:
               // Code 29 joins at once only when the map named by params[1] is fully available
               // locally. Otherwise the 1146 and 1147 replies in onMessage continue the flow and
               // call requestJoin later.
               if (this.hasEquipItem(MathUtil.parseInt(option.params[1]), option.params[2])) {
                  this.requestJoin(option.params[2], option.opcode);
               }
               return;
            case CODE_30:
            case CODE_31:
               return;
            case CODE_50:
               // Code 50 sends request 102 with params[1] to params[3] parsed, each followed by
               // `B1!; values 5, 100 and 200 give 5`B1!100`B1!200`B1!. It then pushes a
               // MapLoadScreen for params[1] above the parent page.
               GameScreen.getNetwork().send(102, MathUtil.parseInt(option.params[1]) + "`B1!" + MathUtil.parseInt(option.params[2]) + "`B1!" + MathUtil.parseInt(option.params[3]) + "`B1!");
               MapLoadScreen notice = new MapLoadScreen(this.parent);
               notice.loadMapByName(MathUtil.parseInt(option.params[1]));
               Window.manager.pushPanel(notice);
               GameScreen.isPaused3();
               return;
            default:
               // Any other params[0] becomes the openFunction code, and the whole params array is
               // passed along.
               this.openFunction(0, MathUtil.parseInt(option.params[0]), option.params);
               return;
         }
      }
      // Without params, the opcode from {c} is the openFunction code.
      this.openFunction(0, option.opcode, null);
   }

   /**
    * Generates markup for pages that depend on local game state and stores it with
    * GameScreen.putAction. The storage key is not always the code passed in: 75 stores under 634,
    * 76 under 6334, and 6330 to 6332 under 633, so callers must open the page with the stored key.
    * Unknown codes store nothing.
    */
   private void buildPageContent(int code) {
      StringBuffer sb = new StringBuffer();
      switch (code) {
         // Skill book list. getHouseLevel() from 1 to 5 indexes levelNames and minutes, so house
         // level 2 shows index 1 and 120. Each of the five rows carries {op} 634#n#price#, which
         // runChoice forwards to openFunction case 634, where params[2] is the price.
         case 75: {
            int[] minutes = {150, 120, 90, 60, 30};
            sb.append("{show}");
            sb.append(GameScreen.levelNames[WorldScene.getPlayer().getHouseLevel() - 1]);
            sb.append("\u7ea7\u5bc6\u5ba4\u6bcf\u70bc\u4e00\u672c\u6280\u80fd\u4e66\u9700\u8981");
            sb.append(minutes[WorldScene.getPlayer().getHouseLevel() - 1]);
            sb.append("\u5206\u949f\u3002");
            sb.append("{/show}");
            int[] prices = {50, 60, 80, 100, 120};
            for (int i = 0; i < 5; i++) {
               sb.append("{c}");
               sb.append(634);
               sb.append(hashSep);
               sb.append(i + 1);
               sb.append(".");
               sb.append(GameScreen.levelNames[i]);
               sb.append("\u7ea7\u6280\u80fd\u4e66[i=3]icon/jineng" + (i + 1) + ".hf[/i]");
               sb.append("([i=3]r/z.hf[/i][n=9]" + prices[i] + "[/n]/\u672c)");
               sb.append("{/c}");
               sb.append("{op}");
               sb.append(634);
               sb.append(hashSep);
               sb.append(i + 1);
               sb.append(hashSep);
               sb.append(prices[i]);
               sb.append(hashSep);
               sb.append("{/op}");
               sb.append(brTag);
            }
            GameScreen.putAction(String.valueOf(634), sb.toString());
            break;
         }
         // Mental book list. Indexes use getHouseLevel() - 3, so the house level must be 3 to 5;
         // level 4 selects 40 minutes.
         case 76: {
            int[] minutes = {60, 40, 20};
            sb.append("{show}");
            sb.append(GameScreen.levelNames[WorldScene.getPlayer().getHouseLevel() - 3]);
            sb.append("\u7ea7\u6f14\u6b66\u5385\u6bcf\u70bc\u4e00\u672c\u5fc3\u6cd5\u4e66\u9700");
            sb.append(minutes[WorldScene.getPlayer().getHouseLevel() - 3]);
            sb.append("\u5206\u949f\u3002");
            if (WorldScene.getPlayer().getHouseLevel() == 3) {
               sb.append("\u9700\u6307\u6d3e\u4e00\u540d\u82f1\u624d\u6216\u5c06\u624d\u3002");
            } else if (WorldScene.getPlayer().getHouseLevel() > 3) {
               sb.append("\u82f1\u624d\u53ea\u80fd\u4fee\u70bc\u521d\u7ea7\u526f\u5c06\u5fc3\u6cd5\u4e66\u3002");
            }
            sb.append("{/show}");
            // 0: no free deputy, 1: only lower grade deputies free, 2: a higher grade deputy is free
            int availability = 0;
            // A deputy counts only when GameScreen.setWeight(id) returns true. Any counted deputy
            // below rank 4 sets 2 and stops the scan; a rank 4 deputy sets 1.
            for (int i = 0; i < GameScreen.deputyList.size(); i++) {
               CharacterRole role = (CharacterRole)GameScreen.deputyList.getValue(i);
               if (GameScreen.setWeight(role.getId()) && role != null) {
                  if (role.getRank() < 4) {
                     availability = 2;
                     break;
                  }
                  if (role.getRank() < 5) {
                     availability = 1;
                  }
               }
            }
            // Highest tier the house allows: house level 3 gives 0, level 4 gives 1, level 5 gives
            // 2.
            int maxTier = WorldScene.getPlayer().getHouseLevel() - 2 - 1;
            String[] grades = {"\u521d", "\u9ad8", "\u7279"};
            // One row per tier. Active rows use opcode 633 followed by the tier digit, so tier 1
            // gives 6331 with {op} 6331#2#50#; runChoice forwards 6331 to openFunction, which
            // builds the deputy picker. The price is (tier + 4) * 10, that is 40, 50 or 60.
            // Inactive rows are greyed and use opcode 0 with {op} 5#message#, which only shows a
            // dialog.
            for (int tier = 0; tier < 3; tier++) {
               if (availability != 0 && tier <= maxTier) {
                  // With only rank 4 deputies free, only tier 0 is active; any higher allowed tier
                  // is greyed with its own message.
                  if (availability == 1) {
                     if (tier == 0) {
                        sb.append("{c}");
                        sb.append(633);
                        sb.append(tier);
                        sb.append(hashSep);
                        sb.append(tier + 1);
                        sb.append(".");
                        sb.append(grades[tier]);
                        sb.append("\u7ea7\u526f\u5c06\u5fc3\u6cd5\u4e66[i=3]icon/ebook" + (tier + 1) + ".hf[/i]");
                        sb.append("([i=3]r/z.hf[/i][n=9]" + (tier + 4) * 10 + "[/n]/\u672c)");
                        sb.append("{/c}");
                        sb.append("{op}");
                        sb.append(633);
                        sb.append(tier);
                        sb.append(hashSep);
                        sb.append(tier + 1);
                        sb.append(hashSep);
                        sb.append((tier + 4) * 10);
                        sb.append(hashSep);
                        sb.append("{/op}");
                        sb.append(brTag);
                     } else {
                        sb.append("{c}");
                        sb.append(0);
                        sb.append(hashSep);
                        sb.append(tier + 1);
                        sb.append(".[c=aaaaaa]");
                        sb.append(grades[tier]);
                        sb.append("\u7ea7\u526f\u5c06\u5fc3\u6cd5\u4e66[/c][i=3]icon/ebook" + (tier + 1) + ".hf[/i][c=aaaaaa]");
                        sb.append("([/c][i=3]r/z.hf[/i][n=9]" + (tier + 4) * 10 + "[/n][c=aaaaaa]/\u672c)[/c]");
                        sb.append("{/c}");
                        sb.append("{op}");
                        sb.append(5);
                        sb.append(hashSep);
                        if (tier > maxTier) {
                           sb.append("\u60a8\u7684\u623f\u5b50\u672a\u8fbe\u5230\u4fee\u70bc\u8981\u6c42\u7684\u7b49\u7ea7");
                        } else {
                           sb.append("\u65e0\u5c06\u624d\u53ef\u6307\u6d3e\u4fee\u70bc");
                        }
                        sb.append(hashSep);
                        sb.append("{/op}");
                        sb.append(brTag);
                     }
                  } else if (tier > maxTier) {
                     sb.append("{c}");
                     sb.append(0);
                     sb.append(hashSep);
                     sb.append(tier + 1);
                     sb.append(".[c=aaaaaa]");
                     sb.append(grades[tier]);
                     sb.append("\u7ea7\u526f\u5c06\u5fc3\u6cd5\u4e66[/c][i=3]icon/ebook" + (tier + 1) + ".hf[/i][c=aaaaaa]");
                     sb.append("([/c][i=3]r/z.hf[/i][n=9]" + (tier + 4) * 10 + "[/n][c=aaaaaa]/\u672c)[/c]");
                     sb.append("{/c}");
                     sb.append("{op}");
                     sb.append(5);
                     sb.append(hashSep);
                     sb.append("\u60a8\u7684\u623f\u5b50\u672a\u8fbe\u5230\u4fee\u70bc\u8981\u6c42\u7684\u7b49\u7ea7");
                     sb.append(hashSep);
                     sb.append("{/op}");
                     sb.append(brTag);
                  } else {
                     sb.append("{c}");
                     sb.append(633);
                     sb.append(tier);
                     sb.append(hashSep);
                     sb.append(tier + 1);
                     sb.append(".");
                     sb.append(grades[tier]);
                     sb.append("\u7ea7\u526f\u5c06\u5fc3\u6cd5\u4e66[i=3]icon/ebook" + (tier + 1) + ".hf[/i]");
                     sb.append("([i=3]r/z.hf[/i][n=9]" + (tier + 4) * 10 + "[/n]/\u672c)");
                     sb.append("{/c}");
                     sb.append("{op}");
                     sb.append(633);
                     sb.append(tier);
                     sb.append(hashSep);
                     sb.append(tier + 1);
                     sb.append(hashSep);
                     sb.append((tier + 4) * 10);
                     sb.append(hashSep);
                     sb.append("{/op}");
                     sb.append(brTag);
                  }
               } else {
                  sb.append("{c}");
                  sb.append(0);
                  sb.append(hashSep);
                  sb.append(tier + 1);
                  sb.append(".[c=aaaaaa]");
                  sb.append(grades[tier]);
                  sb.append("\u7ea7\u526f\u5c06\u5fc3\u6cd5\u4e66[/c][i=3]icon/ebook" + (tier + 1) + ".hf[/i][c=aaaaaa]");
                  sb.append("([/c][i=3]r/z.hf[/i][n=9]" + (tier + 4) * 10 + "[/n][c=aaaaaa]/\u672c)[/c]");
                  sb.append("{/c}");
                  sb.append("{op}");
                  sb.append(5);
                  sb.append(hashSep);
                  if (tier > maxTier) {
                     sb.append("\u60a8\u7684\u623f\u5b50\u672a\u8fbe\u5230\u4fee\u70bc\u8981\u6c42\u7684\u7b49\u7ea7");
                  } else {
                     sb.append("\u65e0\u82f1\u624d\u6216\u5c06\u624d\u53ef\u6307\u6d3e\u4fee\u70bc");
                  }
                  sb.append(hashSep);
                  sb.append("{/op}");
                  sb.append(brTag);
               }
            }
            // Stored under 6334, the key that openFunction case 76 opens.
            GameScreen.putAction(String.valueOf(6334), sb.toString());
            break;
         }
         // Gate page for a BuildingSprite target; GameScreen.guild must be set. Side sums 0 and 1
         // use one set of header texts and 2 and 3 another; other sums give an empty header and no
         // rows. A maximum durability of 0, or a current durability of 0, replaces the durability
         // readout.
         case 200: {
            BuildingSprite building = (BuildingSprite)this.target;
            // Example: building side 1, guild camp -1 and player camp -1 give |1 - 1 - 1| = 1.
            int side = Math.abs(building.getSide() + GameScreen.guild.getCamp() + WorldScene.getPlayer().getCamp());
            sb.append("{show}");
            switch (side) {
               case 0:
               case 1: {
                  if (building.getMaxDurability() == 0) {
                     sb.append("\u654c\u519b\u57ce\u95e8\u5f62\u540c\u865a\u8bbe\uff0c\u5168\u519b\u6740\u5165\u57ce\u5185\uff0c\u5168\u529b\u8fdb\u653b\u654c\u519b\u519b\u65d7\uff01");
                     break;
                  }
                  if (building.getDurability() == 0) {
                     sb.append("\u6211\u519b\u5148\u950b\u5df2\u653b\u7834\u654c\u519b\u57ce\u95e8\uff01\u73b0\u5728\u5168\u519b\u53ef\u6740\u8fdb\u57ce\u5185\uff0c\u5168\u529b\u8fdb\u653b\u654c\u519b\u519b\u65d7\uff01");
                     break;
                  }
                  sb.append("\u654c\u519b\u57ce\u95e8\u8010\u4e45" + TextHelper.lineBreak + building.getDurability() + "/" + building.getMaxDurability());
                  break;
               }
               case 2:
               case 3: {
                  if (building.getMaxDurability() == 0) {
                     sb.append("\u6211\u519b\u57ce\u95e8\u5f62\u540c\u865a\u8bbe\uff0c\u987b\u5c3d\u5feb\u5347\u7ea7\u519b\u56e2\uff01\u52a0\u5f3a\u57ce\u95e8\u9632\u5fa1\uff01");
                     break;
                  }
                  if (building.getDurability() == 0) {
                     sb.append("\u6211\u519b\u57ce\u95e8\u5df2\u88ab\u653b\u7834\uff0c\u5168\u529b\u4fdd\u62a4\u6211\u519b\u519b\u65d7");
                     break;
                  }
                  sb.append("\u6211\u519b\u57ce\u95e8\u8010\u4e45" + TextHelper.lineBreak + building.getDurability() + "/" + building.getMaxDurability());
                  break;
               }
               default:
                  break;
            }
            sb.append("{/show}");
            switch (side) {
               // Side 0, gate at durability 0: a code 6 move row sending opcode 6065 with
               // 3`B1!x`B1!y`B1!mapId`B1!, using pair 3 (624, 404) when the guild camp is -1 and
               // pair 0 otherwise. Before the gate falls, the row is opcode 6071 with {op}
               // 6071#1#, handled by openFunction case 6071.
               case 0: {
                  if (building.getDurability() == 0) {
                     sb.append("{c}");
                     sb.append(6065);
                     sb.append(hashSep);
                     sb.append("\u6740\u8fdb\u654c\u57ce");
                     sb.append("{/c}");
                     sb.append("{op}");
                     sb.append(6);
                     sb.append(hashSep);
                     sb.append("\u6740\u8fdb\u654c\u57ce\u4e2d");
                     sb.append(hashSep);
                     sb.append(3);
                     sb.append("`B1!");
                     if (GameScreen.guild.getCamp() == -1) {
                        sb.append(this.attackPositions[3][0]);
                        sb.append("`B1!");
                        sb.append(this.attackPositions[3][1]);
                        sb.append("`B1!");
                     } else {
                        sb.append(this.attackPositions[0][0]);
                        sb.append("`B1!");
                        sb.append(this.attackPositions[0][1]);
                        sb.append("`B1!");
                     }
                     sb.append(WorldScene.getPlayer().getMapId());
                     sb.append("`B1!");
                     sb.append(hashSep);
                     sb.append("{/op}");
                     sb.append(brTag);
                     break;
                  }
                  sb.append("{c}");
                  sb.append(6071);
                  sb.append(hashSep);
                  sb.append("\u8fdb\u653b\u57ce\u95e8");
                  sb.append("{/c}");
                  sb.append("{op}");
                  sb.append(6071);
                  sb.append(hashSep);
                  sb.append(1);
                  sb.append(hashSep);
                  sb.append("{/op}");
                  sb.append(brTag);
                  break;
               }
               // Sides 1 to 3 always offer a code 6 move with opcode 6065. The first payload field
               // is 1 for sides 1 and 3 and 2 for side 2. The pair comes from the guild camp: side
               // 1 uses pair 2 when it is -1 and pair 1 otherwise, side 2 uses 0 or 3, side 3 uses
               // 1 or 2.
               case 1: {
                  sb.append("{c}");
                  sb.append(6065);
                  sb.append(hashSep);
                  sb.append("\u51fa\u57ce");
                  sb.append("{/c}");
                  sb.append("{op}");
                  sb.append(6);
                  sb.append(hashSep);
                  sb.append("\u51fa\u57ce\u4e2d");
                  sb.append(hashSep);
                  sb.append(1);
                  sb.append("`B1!");
                  if (GameScreen.guild.getCamp() == -1) {
                     sb.append(this.attackPositions[2][0]);
                     sb.append("`B1!");
                     sb.append(this.attackPositions[2][1]);
                     sb.append("`B1!");
                  } else {
                     sb.append(this.attackPositions[1][0]);
                     sb.append("`B1!");
                     sb.append(this.attackPositions[1][1]);
                     sb.append("`B1!");
                  }
                  sb.append(WorldScene.getPlayer().getMapId());
                  sb.append("`B1!");
                  sb.append(hashSep);
                  sb.append("{/op}");
                  sb.append(brTag);
                  break;
               }
               case 2: {
                  sb.append("{c}");
                  sb.append(6065);
                  sb.append(hashSep);
                  sb.append("\u56de\u57ce\u9632\u5b88");
                  sb.append("{/c}");
                  sb.append("{op}");
                  sb.append(6);
                  sb.append(hashSep);
                  sb.append("\u56de\u57ce\u4e2d");
                  sb.append(hashSep);
                  sb.append(2);
                  sb.append("`B1!");
                  if (GameScreen.guild.getCamp() == -1) {
                     sb.append(this.attackPositions[0][0]);
                     sb.append("`B1!");
                     sb.append(this.attackPositions[0][1]);
                     sb.append("`B1!");
                  } else {
                     sb.append(this.attackPositions[3][0]);
                     sb.append("`B1!");
                     sb.append(this.attackPositions[3][1]);
                     sb.append("`B1!");
                  }
                  sb.append(WorldScene.getPlayer().getMapId());
                  sb.append("`B1!");
                  sb.append(hashSep);
                  sb.append("{/op}");
                  sb.append(brTag);
                  break;
               }
               case 3: {
                  sb.append("{c}");
                  sb.append(6065);
                  sb.append(hashSep);
                  sb.append("\u51fa\u57ce\u8fce\u6218");
                  sb.append("{/c}");
                  sb.append("{op}");
                  sb.append(6);
                  sb.append(hashSep);
                  sb.append("\u51fa\u57ce\u4e2d");
                  sb.append(hashSep);
                  sb.append(1);
                  sb.append("`B1!");
                  if (GameScreen.guild.getCamp() == -1) {
                     sb.append(this.attackPositions[1][0]);
                     sb.append("`B1!");
                     sb.append(this.attackPositions[1][1]);
                     sb.append("`B1!");
                  } else {
                     sb.append(this.attackPositions[2][0]);
                     sb.append("`B1!");
                     sb.append(this.attackPositions[2][1]);
                     sb.append("`B1!");
                  }
                  sb.append(WorldScene.getPlayer().getMapId());
                  sb.append("`B1!");
                  sb.append(hashSep);
                  sb.append("{/op}");
                  sb.append(brTag);
                  break;
               }
               default:
                  break;
            }
            GameScreen.putAction(String.valueOf(200), sb.toString());
            break;
         }
         // Flag page, comparing the building's side with the guild camp. On a match it shows row
         // 6079 (only for guild kind 1 or 2) and row 6081; neither has {op}, so runChoice sends
         // their opcodes to openFunction with null params. Otherwise it shows row 6071 with {op}
         // 6071#2#.
         case 201: {
            BuildingSprite building = (BuildingSprite)this.target;
            sb.append("{show}");
            if (building.getSide() == GameScreen.guild.getCamp()) {
               sb.append("\u6211\u519b\u519b\u65d7\u8010\u4e45" + TextHelper.lineBreak + building.getDurability() + "/" + building.getMaxDurability());
            } else {
               sb.append("\u654c\u519b\u519b\u65d7\u8010\u4e45" + TextHelper.lineBreak + building.getDurability() + "/" + building.getMaxDurability());
            }
            sb.append("{/show}");
            if (building.getSide() == GameScreen.guild.getCamp()) {
               if (GameScreen.guild.getKind() == 1 || GameScreen.guild.getKind() == 2) {
                  sb.append("{c}");
                  sb.append(6079);
                  sb.append(hashSep);
                  sb.append("\u6307\u6325\u6218\u6597");
                  sb.append("{/c}");
                  sb.append(brTag);
               }
               sb.append("{c}");
               sb.append(6081);
               sb.append(hashSep);
               sb.append("\u5f53\u524d\u6218\u529f\u6392\u884c");
               sb.append("{/c}");
               sb.append(brTag);
            } else {
               sb.append("{c}");
               sb.append(6071);
               sb.append(hashSep);
               sb.append("\u8fdb\u653b\u519b\u65d7");
               sb.append("{/c}");
               sb.append("{op}");
               sb.append(6071);
               sb.append(hashSep);
               sb.append(2);
               sb.append(hashSep);
               sb.append("{/op}");
               sb.append(brTag);
            }
            GameScreen.putAction(String.valueOf(201), sb.toString());
            break;
         }
         // Flag page driven by the Packet cached under fameCache key 25. Without that packet it
         // shows only a grey header and no rows. Same side: row 61761 passing the packet's side.
         // Other side: row 6171 passing the opposite side.
         case 202: {
            BuildingSprite building = (BuildingSprite)this.target;
            Packet state = (Packet)GameScreen.fameCache.get(String.valueOf(25));
            sb.append("{show}");
            if (state != null) {
               if (building.getSide() == state.getSide()) {
                  sb.append("\u67e5\u770b\u6211\u65b9\u4eba\u5458\u6218\u529f\u6392\u884c");
               } else {
                  sb.append("\u9009\u62e9\u654c\u65b9\u4eba\u5458\u6218\u6597\uff01");
               }
            } else {
               sb.append("[c=aaaaaa]\uff08\u8fd9\u662f\u4e00\u9762\u519b\u65d7\uff09[/c]");
            }
            sb.append("{/show}");
            if (state != null) {
               if (building.getSide() == state.getSide()) {
                  sb.append("{c}");
                  sb.append(61761);
                  sb.append(hashSep);
                  sb.append("\u672c\u65b9\u6218\u529f\u6392\u884c");
                  sb.append("{/c}");
                  sb.append("{op}");
                  sb.append(61761);
                  sb.append(hashSep);
                  sb.append(state.getSide());
                  sb.append(hashSep);
                  sb.append("{/op}");
                  sb.append(brTag);
               } else {
                  sb.append("{c}");
                  sb.append(6171);
                  sb.append(hashSep);
                  sb.append("\u9009\u62e9\u653b\u51fb\u5bf9\u8c61");
                  sb.append("{/c}");
                  sb.append("{op}");
                  sb.append(6171);
                  sb.append(hashSep);
                  // Opposite side: 1 becomes 2, and any other value becomes 1.
                  sb.append(state.getSide() == 1 ? 2 : 1);
                  sb.append(hashSep);
                  sb.append("{/op}");
                  sb.append(brTag);
               }
            }
            GameScreen.putAction(String.valueOf(202), sb.toString());
            break;
         }
         // Works like 202 but reads fameCache key 75 and uses codes 1061761 and 106171, which
         // openFunction maps to lists 106176 and 106171.
         case 203: {
            BuildingSprite building = (BuildingSprite)this.target;
            Packet state = (Packet)GameScreen.fameCache.get(String.valueOf(75));
            sb.append("{show}");
            if (state != null) {
               if (building.getSide() == state.getSide()) {
                  sb.append("\u67e5\u770b\u6211\u65b9\u4eba\u5458\u6218\u529f\u6392\u884c");
               } else {
                  sb.append("\u9009\u62e9\u654c\u65b9\u4eba\u5458\u6218\u6597\uff01");
               }
            } else {
               sb.append("[c=aaaaaa]\uff08\u8fd9\u662f\u4e00\u9762\u519b\u65d7\uff09[/c]");
            }
            sb.append("{/show}");
            if (state != null) {
               if (building.getSide() == state.getSide()) {
                  sb.append("{c}");
                  sb.append(1061761);
                  sb.append(hashSep);
                  sb.append("\u672c\u65b9\u6218\u529f\u6392\u884c");
                  sb.append("{/c}");
                  sb.append("{op}");
                  sb.append(1061761);
                  sb.append(hashSep);
                  sb.append(state.getSide());
                  sb.append(hashSep);
                  sb.append("{/op}");
                  sb.append(brTag);
               } else {
                  sb.append("{c}");
                  sb.append(106171);
                  sb.append(hashSep);
                  sb.append("\u9009\u62e9\u653b\u51fb\u5bf9\u8c61");
                  sb.append("{/c}");
                  sb.append("{op}");
                  sb.append(106171);
                  sb.append(hashSep);
                  sb.append(state.getSide() == 1 ? 2 : 1);
                  sb.append(hashSep);
                  sb.append("{/op}");
                  sb.append(brTag);
               }
            }
            GameScreen.putAction(String.valueOf(203), sb.toString());
            break;
         }
         // Deputies below rank 5 with experience below 10 are listed. Level 110 or more gives an
         // active row whose {op} 41001#step#id#prompt# leads to openFunction case 41001; a lower
         // level gives a greyed code 5 row. Deputies failing the first test get no row.
         case 344: {
            sb.append("{show}");
            sb.append("\u9009\u62e9\u8981\u8f6c\u804c\u7684\u526f\u5c06");
            sb.append("{/show}");
            for (int i = 0; i < GameScreen.deputyList.size(); i++) {
               CharacterRole role = (CharacterRole)GameScreen.deputyList.getValue(i);
               if (role.getRank() < 5 && role.getExperience() < 10) {
                  if (role.getLevel() >= 110) {
                     sb.append("{c}");
                     sb.append(41001);
                     sb.append(hashSep);
                     if (role.isMale()) {
                        sb.append("[m]top[/m]");
                     } else {
                        sb.append("");
                     }
                     sb.append("[i=3]" + role.getImagePath() + "[/i]");
                     sb.append("[c=ffff00]");
                     sb.append(role.getLabel());
                     sb.append("[/c]");
                     sb.append(TextHelper.rankTag(role.getRank()));
                     sb.append("[l]");
                     sb.append(role.getExperience() + "," + role.getLevel() + ",");
                     sb.append("[/l]");
                     sb.append("{/c}");
                     sb.append("{op}");
                     sb.append(41001);
                     sb.append(hashSep);
                     sb.append(role.getStep());
                     sb.append(hashSep);
                     sb.append(role.getId());
                     sb.append(hashSep);
                     sb.append("\u9009\u62e9[c=ffff00]" + role.getLabel() + "[/c]\u8f6c\u804c\u540e\u7684\u804c\u4e1a");
                     sb.append(hashSep);
                     sb.append("{/op}");
                     sb.append(brTag);
                  } else {
                     sb.append("{c}");
                     sb.append(41001);
                     sb.append(hashSep);
                     if (role.isMale()) {
                        sb.append("[m]top[/m]");
                     } else {
                        sb.append("");
                     }
                     sb.append("[i=3]" + role.getImagePath() + "[/i]");
                     sb.append("[c=aaaaaa]");
                     sb.append(role.getLabel());
                     sb.append("[/c]");
                     sb.append(TextHelper.rankTag(role.getRank()));
                     sb.append("[l]");
                     sb.append(role.getExperience() + "," + role.getLevel() + ",");
                     sb.append("[/l]");
                     sb.append("{/c}");
                     sb.append("{op}");
                     sb.append(5);
                     sb.append(hashSep);
                     sb.append("[c=ffff00]");
                     sb.append(role.getLabel());
                     sb.append("[/c]\u8fd8\u672a\u8fbe\u5230110\u7ea7\uff0c\u65e0\u6cd5\u8fdb\u884c\u8f6c\u804c");
                     sb.append(hashSep);
                     sb.append("{/op}");
                     sb.append(brTag);
                  }
               }
            }
            GameScreen.putAction(String.valueOf(344), sb.toString());
            break;
         }
         // Only mounts with getForm() 0 are listed. getPower2() of 100 or more gives a code 6 row
         // sending opcode 41004 with the mount id; lower values give a greyed code 5 row.
         // getStage() - 1 indexes horseName, so the stage must start at 1.
         case 345: {
            sb.append("{show}");
            sb.append("\u9009\u62e9\u8981\u98de\u5347\u7684\u5750\u9a91");
            sb.append("{/show}");
            for (int i = 0; i < GameScreen.mounts.size(); i++) {
               RoleSprite2 mount = (RoleSprite2)GameScreen.mounts.getValue(i);
               if (mount.getForm() == 0) {
                  if (mount.getPower2() >= 100) {
                     sb.append("{c}");
                     sb.append(41004);
                     sb.append(hashSep);
                     sb.append("[i=3]role/h" + mount.getRoleId() + ".hf[/i]");
                     sb.append("[c=ffff00]");
                     sb.append(ResourceLoader.getStringArray("horseName")[mount.getStage() - 1]);
                     sb.append("[/c]");
                     sb.append("[l]");
                     sb.append(mount.getPower2());
                     sb.append("[/l]");
                     sb.append("{/c}");
                     sb.append("{op}");
                     sb.append(6);
                     sb.append(hashSep);
                     sb.append("\u8bf7\u6c42\u98de\u5347\u4e2d\uff0c\u8bf7\u7a0d\u5019");
                     sb.append(hashSep);
                     sb.append(mount.getId());
                     sb.append(hashSep);
                     sb.append("{/op}");
                     sb.append(brTag);
                  } else {
                     sb.append("{c}");
                     sb.append(41004);
                     sb.append(hashSep);
                     sb.append("[i=3]role/h" + mount.getRoleId() + ".hf[/i]");
                     sb.append("[c=aaaaaa]");
                     sb.append(ResourceLoader.getStringArray("horseName")[mount.getStage() - 1]);
                     sb.append("[/c]");
                     sb.append("[l]");
                     sb.append(mount.getPower2());
                     sb.append("[/l]");
                     sb.append("{/c}");
                     sb.append("{op}");
                     sb.append(5);
                     sb.append(hashSep);
                     sb.append("[c=ffff00]");
                     sb.append(ResourceLoader.getStringArray("horseName")[mount.getStage() - 1]);
                     sb.append("[/c]\u8fd8\u672a\u8fbe\u5230100\u7ea7\uff0c\u65e0\u6cd5\u8fdb\u884c\u98de\u5347");
                     sb.append(hashSep);
                     sb.append("{/op}");
                     sb.append(brTag);
                  }
               }
            }
            GameScreen.putAction(String.valueOf(345), sb.toString());
            break;
         }
         // Deputies above level 9 and below rank 5 get a row listing their skills, or a grey
         // marker when getSprites() is null. The {op} is 20#question#waiting text#id#: runChoice
         // shows the question with style 19, and onDialogResult then shows the waiting text and
         // sends opcode 673 with the deputy id.
         case 673: {
            sb.append("{show}");
            sb.append("\u8bb0\u4f4f\u54e6\uff0c\u91cd\u5b66\u6280\u80fd\u5c06\u6e05\u7a7a\u539f\u6709\u6280\u80fd\u719f\u7ec3\u5ea6\uff01");
            sb.append("{/show}");
            for (int i = 0; i < GameScreen.deputyList.size(); i++) {
               CharacterRole role = (CharacterRole)GameScreen.deputyList.getValue(i);
               if (role.getLevel() > 9 && role.getRank() < 5) {
                  sb.append("{c}");
                  sb.append(673);
                  sb.append(hashSep);
                  if (role.isMale()) {
                     sb.append("[m]top[/m]");
                  } else {
                     sb.append("  ");
                  }
                  sb.append("[i=3]" + role.getImagePath() + "[/i]");
                  sb.append("[c=ffff00]");
                  sb.append(role.getLabel());
                  sb.append("[/c]");
                  sb.append("[l]");
                  sb.append(role.getExperience() + "," + role.getLevel() + ",");
                  sb.append("[/l]");
                  if (role.getSprites() == null) {
                     sb.append(" [c=eeff7e]<\u6280>[/c][c=aaaaaa]\u65e0[/c]");
                  } else {
                     sb.append(" [c=eeff7e]<\u6280>[/c][c=00ff00]");
                     for (int j = 0; j < role.getSprites().length; j++) {
                        sb.append(role.getSprites()[j].getLevel() + "\u7ea7" + role.getSprites()[j].getName());
                     }
                     sb.append("[/c]");
                  }
                  sb.append("{/c}");
                  sb.append("{op}");
                  sb.append(20);
                  sb.append(hashSep);
                  if (role.getSprites() == null) {
                     sb.append("\u662f\u5426\u8981\u5b66\u4e60\u6280\u80fd\uff1f");
                  } else {
                     sb.append("\u82b1\u8d39[i=3]r/z.hf[/i][n=9]50[/n]\u5b66\u4e60\u65b0\u6280\u80fd\u5c06\u6e05\u7a7a\u539f\u6709\u6280\u80fd\u7684\u719f\u7ec3\u5ea6");
                  }
                  sb.append(hashSep);
                  sb.append("\u63d0\u4ea4\u5b66\u4e60\u8bf7\u6c42\u4e2d\uff0c\u8bf7\u7a0d\u5019");
                  sb.append(hashSep);
                  sb.append(role.getId());
                  sb.append(hashSep);
                  sb.append("{/op}");
                  sb.append(brTag);
               }
            }
            GameScreen.putAction(String.valueOf(673), sb.toString());
            break;
         }
         // One row per skill of each deputy that has skills. Each row is a code 6 request sending
         // opcode 674 with id`B1!level; deputy 12 with a level 3 skill sends 12`B1!3.
         case 674: {
            sb.append("{show}");
            sb.append("\u6211\u53ef\u4ee5\u63d0\u5347\u526f\u5c06\u7684\u6280\u80fd\u7b49\u7ea7\u54e6\uff01");
            sb.append("{/show}");
            for (int i = 0; i < GameScreen.deputyList.size(); i++) {
               CharacterRole role = (CharacterRole)GameScreen.deputyList.getValue(i);
               if (role.getSprites() != null) {
                  for (int j = 0; j < role.getSprites().length; j++) {
                     sb.append("{c}");
                     sb.append(674);
                     sb.append(hashSep);
                     if (role.isMale()) {
                        sb.append("[m]top[/m]");
                     } else {
                        sb.append("  ");
                     }
                     sb.append("[i=3]" + role.getImagePath() + "[/i]");
                     sb.append("[c=ffff00]");
                     sb.append(role.getLabel());
                     sb.append("[/c]");
                     sb.append("[l]");
                     sb.append(role.getExperience() + "," + role.getLevel() + ",");
                     sb.append("[/l]");
                     sb.append(" [c=eeff7e]<\u6280>[/c][c=00ff00]");
                     sb.append(role.getSprites()[j].getLevel() + "\u7ea7" + role.getSprites()[j].getName());
                     sb.append("[/c]");
                     sb.append("{/c}");
                     sb.append("{op}");
                     sb.append(6);
                     sb.append(hashSep);
                     sb.append("\u63d0\u4ea4\u5347\u7ea7\u8bf7\u6c42\u4e2d\uff0c\u8bf7\u7a0d\u5019");
                     sb.append(hashSep);
                     sb.append(role.getId() + "`B1!" + role.getSprites()[j].getLevel());
                     sb.append(hashSep);
                     sb.append("{/op}");
                     sb.append(brTag);
                  }
               }
            }
            GameScreen.putAction(String.valueOf(674), sb.toString());
            break;
         }
         // Tier 0 picker: deputies that are not already player sub-units (isAssigned) and are
         // below rank 5. Each {op} is 633#(code % 10 + 1)`B1!id#40#, so deputy 9 gives
         // 633#1`B1!9#40#, which openFunction case 633 checks against 40 gold.
         case 6330: {
            sb.append("{show}");
            sb.append("\u4f60\u5f97\u6d3e\u4e2a\u4eba\u6765\u624d\u80fd\u4fee\u70bc\u54e6\uff01");
            sb.append("{/show}");
            for (int i = 0; i < GameScreen.deputyList.size(); i++) {
               CharacterRole role = (CharacterRole)GameScreen.deputyList.getValue(i);
               if (role != null && !isAssigned(role.getId()) && role.getRank() < 5) {
                  sb.append("{c}");
                  sb.append(633);
                  sb.append(hashSep);
                  if (role.isMale()) {
                     sb.append("[m]top[/m]");
                  } else {
                     sb.append("  ");
                  }
                  sb.append("[i=3]" + role.getImagePath() + "[/i]");
                  sb.append("[c=ffff00]");
                  sb.append(role.getLabel());
                  sb.append("[/c]");
                  sb.append("[l]" + role.getExperience() + "," + role.getLevel() + ",[/l]");
                  sb.append("{/c}");
                  sb.append("{op}");
                  sb.append(633);
                  sb.append(hashSep);
                  sb.append((code % 10 + 1) + "`B1!" + role.getId());
                  sb.append(hashSep);
                  sb.append(40);
                  sb.append(hashSep);
                  sb.append("{/op}");
                  sb.append(brTag);
               }
            }
            GameScreen.putAction(String.valueOf(633), sb.toString());
            break;
         }
         // Tiers 1 and 2 accept only deputies below rank 4 and charge (code % 10 + 4) * 10: 6331
         // gives 2`B1!id at 50, and 6332 gives 3`B1!id at 60.
         case 6331:
         case 6332: {
            sb.append("{show}");
            sb.append("\u4f60\u5f97\u6d3e\u4e2a\u4eba\u6765\u624d\u80fd\u4fee\u70bc\u54e6\uff01");
            sb.append("{/show}");
            for (int i = 0; i < GameScreen.deputyList.size(); i++) {
               CharacterRole role = (CharacterRole)GameScreen.deputyList.getValue(i);
               if (role != null && !isAssigned(role.getId()) && role.getRank() < 4) {
                  sb.append("{c}");
                  sb.append(633);
                  sb.append(hashSep);
                  if (role.isMale()) {
                     sb.append("[m]top[/m]");
                  } else {
                     sb.append("  ");
                  }
                  sb.append("[i=3]" + role.getImagePath() + "[/i]");
                  sb.append("[c=ffff00]");
                  sb.append(role.getLabel());
                  sb.append("[/c]");
                  sb.append("[l]" + role.getExperience() + "," + role.getLevel() + ",[/l]");
                  sb.append("{/c}");
                  sb.append("{op}");
                  sb.append(633);
                  sb.append(hashSep);
                  sb.append((code % 10 + 1) + "`B1!" + role.getId());
                  sb.append(hashSep);
                  sb.append((code % 10 + 4) * 10);
                  sb.append(hashSep);
                  sb.append("{/op}");
                  sb.append(brTag);
               }
            }
            GameScreen.putAction(String.valueOf(633), sb.toString());
            break;
         }
         // First a row for the player with id 0, then every deputy whose experience is above 10,
         // each with {op} 41006#id#, which opens the list in openFunction case 41006 for that id.
         case 41006: {
            sb.append("{show}");
            sb.append("\u53ef\u75285\u7ea7\u4ee5\u4e0a\u6280\u80fd\u719f\u7ec3\u5ea6\u6765\u4fee\u8865\u8f6c\u804c\u524d\u804c\u4e1a\u6297\u6027");
            sb.append("{/show}");
            sb.append("{c}");
            sb.append(41006);
            sb.append(hashSep);
            sb.append("[i=3]" + WorldScene.getPlayer().getImagePath() + "[/i]");
            sb.append("[c=ffff00]");
            sb.append(WorldScene.getPlayer().getLabel());
            sb.append("[/c]");
            sb.append("[l]");
            sb.append(WorldScene.getPlayer().getExperience() + "," + WorldScene.getPlayer().getLevel() + ",");
            sb.append("[/l]");
            sb.append("{/c}");
            sb.append("{op}");
            sb.append(41006);
            sb.append(hashSep);
            sb.append(0);
            sb.append(hashSep);
            sb.append("{/op}");
            sb.append(brTag);
            for (int i = 0; i < GameScreen.deputyList.size(); i++) {
               CharacterRole role = (CharacterRole)GameScreen.deputyList.getValue(i);
               if (role.getExperience() > 10) {
                  sb.append("{c}");
                  sb.append(41006);
                  sb.append(hashSep);
                  if (role.isMale()) {
                     sb.append("[m]top[/m]");
                  } else {
                     sb.append("");
                  }
                  sb.append("[i=3]" + role.getImagePath() + "[/i]");
                  sb.append("[c=ffff00]");
                  sb.append(role.getLabel());
                  sb.append("[/c]");
                  sb.append(TextHelper.rankTag(role.getRank()));
                  sb.append("[l]");
                  sb.append(role.getExperience() + "," + role.getLevel() + ",");
                  sb.append("[/l]");
                  sb.append("{/c}");
                  sb.append("{op}");
                  sb.append(41006);
                  sb.append(hashSep);
                  sb.append(role.getId());
                  sb.append(hashSep);
                  sb.append("{/op}");
                  sb.append(brTag);
               }
            }
            GameScreen.putAction(String.valueOf(41006), sb.toString());
            break;
         }
         default:
            break;
      }
   }

   /**
    * Opens the screen or sends the request for a function code. The current dialog is closed first
    * so the new panel or dialog replaces it. params is null when the code came from a choice
    * without {op}, so cases that read params assume runChoice's params path. Unknown codes do
    * nothing beyond closing the dialog.
    */
   private void openFunction(int mode, int code, String[] params) {
      Window.manager.closeDialog();
      switch (code) {
         case 2: {
            // The shop list depends on the target: id 1 opens 611, any other id opens 612.
            ShopPanel shop = new ShopPanel(this, 1, this.target.getId() == 1 ? 611 : 612);
            Window.manager.pushPanel(shop);
            break;
         }
         case 8: {
            // Shows a loading dialog, pushes the bank screen in mode 1 (case 9 uses mode 0) and
            // then sends request 559.
            Window.manager.showDialog(new DialogWindow("\u83b7\u53d6\u94f6\u884c\u5b58\u6b3e\u6570", 1, this, this.target));
            BankScreen bank = new BankScreen(this, 1);
            Window.manager.pushPanel(bank);
            GameScreen.getNetwork().send(559, "0");
            break;
         }
         case 9: {
            Window.manager.showDialog(new DialogWindow("\u83b7\u53d6\u94f6\u884c\u5b58\u6b3e\u6570", 1, this, this.target));
            BankScreen bank = new BankScreen(this, 0);
            Window.manager.pushPanel(bank);
            GameScreen.getNetwork().send(559, "0");
            break;
         }
         case 10: {
            TradeOrderScreen trade = new TradeOrderScreen(this);
            Window.manager.pushPanel(trade);
            break;
         }
         case 15: {
            EquipRestoreScreen repair = new EquipRestoreScreen(this);
            Window.manager.pushPanel(repair);
            break;
         }
         case 16: {
            RankDialog enhance = new RankDialog(this);
            Window.manager.pushPanel(enhance);
            break;
         }
         case 17: {
            GemCombineScreen compose = new GemCombineScreen(this);
            Window.manager.pushPanel(compose);
            break;
         }
         case 18: {
            ShopPanel shop = new ShopPanel(this, 5, 615);
            Window.manager.pushPanel(shop);
            break;
         }
         case 19: {
            // Requires bit 0x20 of getRechargeFlags(); without it a dialog explains the refusal
            // and no screen opens.
            if ((WorldScene.getPlayer().getRechargeFlags() & 0x20) != 32) {
               Window.manager.showDialog(new DialogWindow("\u60a8\u5145\u503c\u603b\u989d\u672a\u8fbe\u5230[i=3]r/z.hf[/i][n=9]10000[/n]\uff0c\u65e0\u6cd5\u4f7f\u7528\u5f53\u94fa\u5bc4\u552e\u529f\u80fd\u3002",
                     11, this));
               return;
            }
            ConsignmentPage pawnshop = new ConsignmentPage(this);
            Window.manager.pushPanel(pawnshop);
            break;
         }
         case 20: {
            ListScreen list = new RecordListScreen(this, null, "\u5bc4\u552e\u5546\u54c1", 6501, null, true);
            list.showMenu(new String[] {"\u8d2d\u4e70", "\u5bc4\u552e\u54c1\u8be6\u60c5", "\u5356\u4e3b\u8d44\u6599"});
            Window.manager.pushPanel(list);
            break;
         }
         case 24: {
            AllocationPanel info = new AllocationPanel(this, 0, WorldScene.getPlayer(), true);
            Window.manager.pushPanel(info);
            break;
         }
         case 25: {
            ListScreen list = new RecordListScreen(this, null, "\u6211\u7684\u59fb\u7f18\u8584", 6090, null, true);
            list.showMenu(new String[] {"\u67e5\u770b\u8d44\u6599",
                  "\u5411" + (WorldScene.getPlayer().getCode() == 0 ? "\u4ed6" : "\u5979") + "\u6c42\u5a5a"});
            Window.manager.pushPanel(list);
            break;
         }
         // Training refuses when gold is below trainGoldCost, when getLuck() is below 20, or when
         // trainState is 0 (showing trainMessage) or 2. Otherwise it offers the least of 10, gold
         // / trainGoldCost and getLuck() / 20 hours in an InputForm with code 691.
         case 29: {
            if (WorldScene.getPlayer().getGold() < trainGoldCost) {
               StringBuffer sb = new StringBuffer();
               sb.append("\u60a8\u62e5\u6709\u7684\u91d1\u7816\u4e0d\u591f\u652f\u4ed8\u8bad\u7ec3\uff0c\u65e0\u6cd5\u8fdb\u884c\u8bad\u7ec3\uff01");
               sb.append(TextHelper.lineBreak);
               sb.append("[c=afafaf](\u5f53\u524d\u7ea7\u522b\u53c2\u52a0\u8bad\u7ec3\uff0c\u6bcf\u5c0f\u65f6\u5c06\u83b7\u5f97" + trainExpPerHour + "\u70b9\u7ecf\u9a8c\u3002\u60a8\u79bb\u5347\u7ea7\u8fd8\u9700"
                     + WorldScene.getPlayer().getExpToNext() + "\u70b9\u7ecf\u9a8c\u3002)[/c]");
               // Players below level 26 get an extra hint line.
               if (WorldScene.getPlayer().getLevel() < 26) {
                  sb.append(TextHelper.lineBreak);
                  sb.append("\u5145\u503c\u63d0\u793a\uff1a1\u5143 = [i=3]r/z.hf[/i][n=9]100[/n]\uff0c\u53ef\u4ee5\u901a\u8fc7[c=00ff00]\u83dc\u5355-\u7cfb\u7edf-\u5145\u503c[/c]\u6216\u8005[c=00ff00]\u83dc\u5355-\u8d22\u795e[/c]\u5bf9\u8bdd\u540e\u9009\u62e9\u5145\u503c");
               }
               Window.manager.showDialog(new DialogWindow(sb.toString(), 11, this));
               return;
            }
            if (WorldScene.getPlayer().getLuck() < 20) {
               StringBuffer sb = new StringBuffer();
               sb.append("\u60a8\u7684\u4f53\u529b\u503c\u4e0d\u591f[c=ffff00]20[/c]\u70b9\uff0c\u65e0\u6cd5\u8fdb\u884c\u8bad\u7ec3\uff01");
               if (WorldScene.getPlayer().getLevel() < 26) {
                  sb.append(TextHelper.lineBreak);
                  sb.append("[c=afafaf](\u8fbe\u523020\u7ea7\u540e\u6bcf\u65e5\u53ef\u4ee5\u5230\u4e3b\u6301\u5904\u9886\u53d6\u4f53\u529b\u503c\uff0c\u4e5f\u53ef\u4ee5\u8d2d\u4e70\u4f53\u529b\u4e39\u8865\u5145\u4f53\u529b)[/c]");
               }
               Window.manager.showDialog(new DialogWindow(sb.toString(), 11, this));
               return;
            }
            if (trainState == 0) {
               Window.manager.showDialog(new DialogWindow(trainMessage, 11, this));
               return;
            }
            if (trainState == 2) {
               Window.manager.showDialog(new DialogWindow("\u60a8\u7684\u4e0a\u6b21\u8bad\u7ec3\u8fd8\u6ca1\u6709\u7ed3\u675f", 11, this));
               return;
            }
            // Example: gold 350 at cost 100 gives 3, while gold 2000 at cost 100 is capped at 10.
            int byGold = Math.min(10, (int)(WorldScene.getPlayer().getGold() / trainGoldCost));
            if (byGold == 0) {
               StringBuffer sb = new StringBuffer();
               sb.append("\u60a8\u643a\u5e26\u7684\u91d1\u7816\u4e0d\u591f[i=3]r/z.hf[/i][n=9]" + trainGoldCost + "[/n]\uff0c\u65e0\u6cd5\u8fdb\u884c\u8bad\u7ec3\uff01");
               sb.append(TextHelper.lineBreak);
               sb.append("[c=afafaf](\u5f53\u524d\u7ea7\u522b\u53c2\u52a0\u8bad\u7ec3\uff0c\u6bcf\u5c0f\u65f6\u5c06\u83b7\u5f97" + trainExpPerHour + "\u70b9\u7ecf\u9a8c\u3002\u60a8\u79bb\u5347\u7ea7\u8fd8\u9700"
                     + WorldScene.getPlayer().getExpToNext() + "\u70b9\u7ecf\u9a8c\u3002)[/c]");
               if (WorldScene.getPlayer().getLevel() < 26) {
                  sb.append(TextHelper.lineBreak);
                  sb.append("\u5145\u503c\u63d0\u793a\uff1a1\u5143 = [i=3]r/z.hf[/i][n=9]100[/n]\uff0c\u53ef\u4ee5\u901a\u8fc7[c=00ff00]\u83dc\u5355-\u7cfb\u7edf-\u5145\u503c[/c]\u6216\u8005[c=00ff00]\u83dc\u5355-\u8d22\u795e[/c]\u5bf9\u8bdd\u540e\u9009\u62e9\u5145\u503c");
               }
               Window.manager.showDialog(new DialogWindow(sb.toString(), 11, this));
               return;
            }
            // With 55 luck, 55 / 20 = 2, so the 3 hours from gold shrink to 2.
            int hours = Math.min(byGold, WorldScene.getPlayer().getLuck() / 20);
            if (hours == 0) {
               StringBuffer sb = new StringBuffer();
               sb.append("\u60a8\u7684\u4f53\u529b\u503c\u4e0d\u591f[c=ffff00]20[/c]\u70b9\uff0c\u65e0\u6cd5\u8fdb\u884c\u8bad\u7ec3\uff01");
               if (WorldScene.getPlayer().getLevel() < 26) {
                  sb.append(TextHelper.lineBreak);
                  sb.append("[c=afafaf](\u8fbe\u523020\u7ea7\u540e\u6bcf\u65e5\u53ef\u4ee5\u5230\u4e3b\u6301\u5904\u9886\u53d6\u4f53\u529b\u503c\uff0c\u4e5f\u53ef\u4ee5\u8d2d\u4e70\u4f53\u529b\u4e39\u8865\u5145\u4f53\u529b)[/c]");
               }
               Window.manager.showDialog(new DialogWindow(sb.toString(), 11, this));
               return;
            }
            StringBuffer sb = new StringBuffer();
            sb.append("\u60a8\u73b0\u5728\u7684\u7b49\u7ea7\uff0c\u6bcf\u5c0f\u65f6\u53ef\u83b7\u5f97:");
            sb.append(TextHelper.lineBreak);
            sb.append(" [c=ffff00]");
            sb.append(trainExpPerHour);
            sb.append("\u70b9\u7ecf\u9a8c[/c]");
            sb.append(TextHelper.lineBreak);
            sb.append("\u9009\u62e9\u8bad\u7ec3\u65f6\u95f4\uff1a");
            sb.append(TextHelper.lineBreak);
            sb.append("(\u60a8\u62e5\u6709");
            sb.append("[i=3]r/z.hf[/i]");
            sb.append("[n=9]" + WorldScene.getPlayer().getGold() + "[/n]");
            sb.append("\u53ca");
            sb.append(WorldScene.getPlayer().getLuck());
            sb.append("\u70b9\u4f53\u529b\u503c");
            sb.append("\uff0c\u53ef\u4ee5\u8bad\u7ec3");
            sb.append("[c=ffff00]" + hours + "[/c]");
            sb.append("\u5c0f\u65f6)");
            InputForm input = new InputForm(this, sb.toString(), "\u5c0f\u65f6", 691, hours, null, trainGoldCost, 2);
            Window.manager.pushPanel(input);
            break;
         }
         case 30: {
            ListScreen list = new RecordListScreen(this, null, "\u901a\u7f09\u699c", 21, String.valueOf(WorldScene.map.getId()), true);
            list.showMenu(new String[] {"PK", "\u67e5\u770b\u8d44\u6599", "\u79c1\u804a", "\u53d1\u90ae\u5305"});
            Window.manager.pushPanel(list);
            break;
         }
         // Needs no current guild and level 30 or more; both failures return before the InputForm
         // opens.
         case 37: {
            if (GameScreen.guild != null) {
               Window.manager.showDialog(new DialogWindow("\u60a8\u73b0\u5728\u4ecd\u5728\u519b\u56e2\u4e2d\uff0c\u65e0\u6cd5\u521b\u5efa\u65b0\u519b\u56e2",
                     11, this));
               return;
            }
            if (WorldScene.getPlayer().getLevel() < 30) {
               Window.manager.showDialog(new DialogWindow("\u60a8\u7684\u7b49\u7ea7\u4e0d\u591f30\u7ea7\uff0c\u65e0\u6cd5\u521b\u5efa\u519b\u56e2",
                     11, this));
               return;
            }
            Window.manager.showDialog(new DialogWindow("\u521b\u5efa\u519b\u56e2\u9700\u8981\u7b49\u7ea7\u8fbe\u523030\u7ea7\uff0c\u62e5\u6709[i=3]r/y.hf[/i][n=9]500000[/n]\u6216\u8005\u519b\u56e2\u4ee4\u724c\uff0c\u624d\u53ef\u4ee5\u521b\u5efa\u3002\u5e76\u4e14\u8981\u6c42\u5728\u521b\u5efa\u540e24\u5c0f\u65f6\u5185\u5165\u4f1a\u4eba\u6570\u8d85\u8fc710\u4eba\uff0c\u624d\u80fd\u6210\u7acb\u6210\u529f\u3002",
                  11, this));
            Window.manager.closeDialog();
            InputForm input = new InputForm(this, "\u521b\u5efa\u519b\u56e2");
            Window.manager.pushPanel(input);
            break;
         }
         case 39: {
            // Needs at least 100 silver. The InputForm receives getSilver() along with its other
            // bounds.
            if (WorldScene.getPlayer().getSilver() < 100L) {
               Window.manager.showDialog(new DialogWindow("\u60a8\u7684\u94f6\u5b50\u4e0d\u591f[i=3]r/y.hf[/i][n=9]100[/n]", 11, this));
               break;
            }
            InputForm input = new InputForm(this,
                  "\u8d21\u732e\u5ea6\u4e0a\u965015000\uff0c\u5411\u519b\u56e2\u6350\u732e[i=3]r/y.hf[/i][n=9]100[/n]\u53ef\u589e\u52a0\u589e\u52a01\u8d21\u732e\u5ea6\uff0c\u8d21\u732e\u5ea6\u6bcf\u5468\u8870\u51cf1%",
                  778, null, 100, 100, WorldScene.getPlayer().getSilver(), 10, 1);
            Window.manager.pushPanel(input);
            break;
         }
         case 40: {
            MessageScreen info = new MessageScreen(this, "\u519b\u56e2\u5386\u53f2", 196, String.valueOf(GameScreen.guild.getId()), true);
            Window.manager.pushPanel(info);
            break;
         }
         case 41: {
            ListScreen list = new ItemListScreen(Window.manager.peekPanel(), "[k]1[/k][k]5[/k]", GameScreen.rankMenuItems[1], GameScreen.rankScopes, 0, 182, true);
            list.showMenu(new String[] {"\u52a0\u5165", "\u519b\u56e2\u8d44\u6599", "\u519b\u56e2\u5386\u53f2"});
            Window.manager.pushPanel(list);
            break;
         }
         case 43: {
            LegionScreen legion = new LegionScreen(this, GameScreen.guild, true);
            Window.manager.pushPanel(legion);
            break;
         }
         case 46: {
            GeneralListScreen talent = new GeneralListScreen(this, "\u5c06\u624d\u8d4f\u6790", 3);
            Window.manager.pushPanel(talent);
            break;
         }
         case 47: {
            GeneralListScreen talent = new GeneralListScreen(this, "\u82f1\u624d\u8d4f\u6790", 4);
            Window.manager.pushPanel(talent);
            break;
         }
         case 48: {
            GeneralListScreen talent = new GeneralListScreen(this, "\u5e38\u4eba\u8d4f\u6790", 5);
            Window.manager.pushPanel(talent);
            break;
         }
         case 49: {
            // Below 2 a notice is shown first, but the recharge screen opens either way.
            if (WorldScene.getPlayer().getRechargeFlags() < 2) {
               Window.manager.showDialog(new DialogWindow(ResourceLoader.getString("firstPay"), 11, this));
            }
            RechargeScreen recharge = new RechargeScreen(Window.manager.peekPanel());
            Window.manager.pushPanel(recharge);
            break;
         }
         case 50: {
            // Without a name, a ConfirmDialog for the customer service role is shown and the list
            // is not opened.
            if (WorldScene.getPlayer().hasNoName()) {
               Window.manager.showDialog(new ConfirmDialog(GameScreen.customerService,
                     "\u60a8\u8fd8\u6ca1\u6709\u540d\u5b57\uff0c\u8bf4\u8bdd\u4e86\u4e5f\u8ba4\u4e0d\u51fa\u4f60\u3002\u9a6c\u4e0a\u53d6\u4e2a\u540d\u5b57\u5427\uff1f",
                     this, 19));
               return;
            }
            ListScreen list = new RecordListScreen(this, null, "\u62dc\u5e08\u8d34\u5217\u8868", 750, null, true);
            list.showMenu(new String[] {"\u67e5\u770b\u8d44\u6599", "\u5e16\u5b50\u8be6\u60c5",
                  "\u6536\u4ed6\u4e3a\u5f92"});
            Window.manager.pushPanel(list);
            break;
         }
         case 51: {
            if (WorldScene.getPlayer().hasNoName()) {
               Window.manager.showDialog(new ConfirmDialog(GameScreen.customerService,
                     "\u60a8\u8fd8\u6ca1\u6709\u540d\u5b57\uff0c\u8bf4\u8bdd\u4e86\u4e5f\u8ba4\u4e0d\u51fa\u4f60\u3002\u9a6c\u4e0a\u53d6\u4e2a\u540d\u5b57\u5427\uff1f",
                     this, 19));
               return;
            }
            ListScreen list = new RecordListScreen(this, null, "\u6536\u5f92\u8d34\u5217\u8868", 751, null, true);
            list.showMenu(new String[] {"\u67e5\u770b\u8d44\u6599", "\u5e16\u5b50\u8be6\u60c5",
                  "\u62dc\u4ed6\u4e3a\u5e08"});
            Window.manager.pushPanel(list);
            break;
         }
         case 52: {
            // Refused when GameScreen.hasMaster() is true. Otherwise the editor is pushed and 754
            // requests the post with 10`B1!0.
            if (GameScreen.hasMaster()) {
               Window.manager.showDialog(new DialogWindow("\u60a8\u5df2\u7ecf\u6709\u5e08\u5085\u4e86\uff0c\u4e0d\u9700\u8981\u518d\u53d1\u62dc\u5e08\u8d34",
                     11, this));
               return;
            }
            Window.manager.showDialog(new DialogWindow("\u6b63\u5728\u83b7\u53d6\u6211\u7684\u62dc\u5e08\u8d34", 1, this, this.target));
            TopicEditor post = new TopicEditor(this, "\u6211\u7684\u62dc\u5e08\u8d34", 0);
            Window.manager.pushPanel(post);
            GameScreen.getNetwork().send(754, String.valueOf(10) + "`B1!" + "0");
            break;
         }
         case 53: {
            Window.manager.showDialog(new DialogWindow("\u6b63\u5728\u83b7\u53d6\u6211\u7684\u6536\u5f92\u8d34", 1, this, this.target));
            TopicEditor post = new TopicEditor(this, "\u6211\u7684\u6536\u5f92\u8d34", 1);
            Window.manager.pushPanel(post);
            GameScreen.getNetwork().send(755, String.valueOf(10) + "`B1!" + "0");
            break;
         }
         case 54: {
            ListScreen list = new RecordListScreen(this, null, "\u65b0\u4eba\u5217\u8868", 762, null, false);
            list.showMenu(new String[] {"\u6536\u4ed6\u4e3a\u5f92", "\u67e5\u770b\u8d44\u6599", "\u79c1\u804a"});
            Window.manager.pushPanel(list);
            break;
         }
         case 61:
         case 62:
         case 63:
         case 64:
         case 65:
         case 66: {
            // Codes 61 to 66 map to index 1 to 6, and indexes up to 3 add getStep() * 10. Example:
            // 62 at step 2 gives 6200 + 20 + 2 = 6222, while 65 gives 6205 at any step.
            int index = code - 60;
            ForgeScreen skills = new ForgeScreen(this, 6200 + (index > 3 ? 0 : WorldScene.getPlayer().getStep() * 10) + index);
            Window.manager.pushPanel(skills);
            break;
         }
         case 71: {
            // params[1] is the deputy id written by the key 70 page that runChoice code 26 builds.
            CharacterRole role = (CharacterRole)GameScreen.deputyList.get(params[1]);
            AllocationPanel info = new AllocationPanel(this, role, true);
            Window.manager.pushPanel(info);
            break;
         }
         case 75:
            // While book training runs (bookTraining 1), a countdown dialog is shown instead.
            // Otherwise the page is generated and opened under key 634, not 75.
            if (EventPage.bookTraining == 1) {
               StringBuffer sb = new StringBuffer();
               sb.append("\u60a8\u6b63\u5728\u4fee\u70bc \u6280\u80fd\u4e66");
               sb.append(TextHelper.lineBreak);
               sb.append(" [t]" + bookEndTime + ",\u5269\u4f59,\u5373\u5c06\u4fee\u70bc\u5b8c\u6210,[/t]");
               Window.manager.showDialog(new DialogWindow(sb.toString(), 11, this, this.target));
               return;
            }
            this.buildPageContent(code);
            Window.manager.pushPanel(new EventPage(this, this.target, String.valueOf(634)));
            break;
         case 76:
            // Same flow for mental training, opening key 6334.
            if (mentalTraining == 1) {
               StringBuffer sb = new StringBuffer();
               sb.append("\u60a8\u6b63\u5728\u4fee\u70bc \u5fc3\u6cd5\u4e66");
               sb.append(TextHelper.lineBreak);
               sb.append(" [t]" + mentalEndTime + ",\u5269\u4f59,\u5373\u5c06\u4fee\u70bc\u5b8c\u6210,[/t]");
               Window.manager.showDialog(new DialogWindow(sb.toString(), 11, this, this.target));
               return;
            }
            this.buildPageContent(code);
            Window.manager.pushPanel(new EventPage(this, this.target, String.valueOf(6334)));
            break;
         case 80: {
            ShopPanel shop = new ShopPanel(this, 3, 600);
            Window.manager.pushPanel(shop);
            break;
         }
         case 82: {
            HorseRideScreen exchange = new HorseRideScreen(this);
            Window.manager.pushPanel(exchange);
            break;
         }
         case 94:
         case 95:
         case 96: {
            int shopId = 0;
            // The shop id is 107, 207 or 307 plus getStep() * 10; code 95 at step 1 gives 217.
            if (code == 94) {
               shopId = 107 + WorldScene.getPlayer().getStep() * 10;
            } else if (code == 95) {
               shopId = 207 + WorldScene.getPlayer().getStep() * 10;
            } else if (code == 96) {
               shopId = 307 + WorldScene.getPlayer().getStep() * 10;
            }
            ShopPanel shop = new ShopPanel(this, 4, shopId);
            Window.manager.pushPanel(shop);
            break;
         }
         case 201: {
            ListScreen list = new RecordListScreen(this, null, "\u5411\u60a8\u6c42\u5a5a\u7684\u597d\u53cb", 6092, null, true);
            list.showMenu(new String[] {"\u67e5\u770b\u8d44\u6599",
                  "\u6211\u8981" + (WorldScene.getPlayer().getCode() == 0 ? "\u5ac1\u4ed6" : "\u5a36\u5979")});
            Window.manager.pushPanel(list);
            break;
         }
         case 215: {
            ListScreen list = new RecordListScreen(this, null, "\u9080\u8bf7\u6211\u52a0\u5165\u7ed3\u62dc\u7684\u597d\u53cb", 6127,
                  null, true);
            list.showMenu(new String[] {"\u67e5\u770b\u8d44\u6599", "\u4e0eTa\u7ed3\u62dc"});
            Window.manager.pushPanel(list);
            break;
         }
         case 217: {
            RecordListScreen list = new RecordListScreen(this, null, "\u7ed3\u62dc\u5e2d\u4f4d", 6151, null, false);
            Window.manager.pushPanel(list);
            break;
         }
         case 291:
         case 292: {
            String[] actions = {"\u67e5\u770b\u8d44\u6599", "\u79c1\u804a", "\u53d1\u90ae\u5305", "\u5207\u78cb"};
            // Code 291 opens tab 0 with list 692, and 292 opens tab 1 with list 693.
            ListScreen list = new ItemListScreen(this, null, "\u8bad\u7ec3\u573a",
                  new String[] {"\u6b63\u5728\u8bad\u7ec3", "\u5b8c\u6210\u8bad\u7ec3"}, code - 291,
                  692 + code - 291, true);
            list.showMenu(actions);
            Window.manager.pushPanel(list);
            break;
         }
         case 342:
            Window.manager.showDialog(new DialogWindow(ResourceLoader.getString("realIntr"), 11, this));
            break;
         case 343:
            this.buildPageContent(41006);
            Window.manager.pushPanel(new EventPage(this, this.target, String.valueOf(41006)));
            break;
         case 344:
            this.buildPageContent(344);
            Window.manager.pushPanel(new EventPage(this, this.target, String.valueOf(344)));
            break;
         case 345:
            this.buildPageContent(345);
            Window.manager.pushPanel(new EventPage(this, this.target, String.valueOf(345)));
            break;
         case 412: {
            InputForm input = new InputForm(this,
                  "\u9009\u62e9\u60a8\u7684\u519b\u56e2\u6297\u6027(\u4e3b\u526f\u6297\u6027\u4e0d\u80fd\u91cd\u590d)",
                  GameScreen.guild.getMainResist(), GameScreen.guild.getSubResist());
            Window.manager.pushPanel(input);
            break;
         }
         // params[2] is the price per book, and params[1] is passed through to the InputForm.
         // count is gold / price, so gold 130 at 40 offers up to 3.
         case 633: {
            if (WorldScene.getPlayer().getGold() < MathUtil.parseInt(params[2])) {
               Window.manager.showDialog(new DialogWindow("\u60a8\u7684\u91d1\u5b50\u4e0d\u591f\u652f\u4ed8\u4fee\u70bc", 11, this));
               break;
            }
            int count = (int)(WorldScene.getPlayer().getGold() / MathUtil.parseInt(params[2]));
            if (count == 0) {
               Window.manager.showDialog(new DialogWindow("\u60a8\u643a\u5e26\u7684\u91d1\u7816\u4e0d\u591f[i=3]r/z.hf[/i][n=9]"
                     + MathUtil.parseInt(params[2]) + "[/n]\uff0c\u65e0\u6cd5\u4fee\u70bc",
                     11, this));
               return;
            }
            StringBuffer sb = new StringBuffer();
            sb.append("\u9009\u62e9\u4fee\u70bc\u6570\u91cf\uff1a");
            sb.append(TextHelper.lineBreak);
            sb.append("(\u60a8\u62e5\u6709");
            sb.append("[i=3]r/z.hf[/i]");
            sb.append("[n=9]" + WorldScene.getPlayer().getGold() + "[/n]");
            sb.append("\uff0c\u53ef\u4ee5\u4fee\u70bc");
            sb.append("[n]" + count + "[/n]");
            sb.append("\u672c)");
            InputForm input = new InputForm(this, sb.toString(), "\u672c", 633, count, params[1], MathUtil.parseInt(params[2]), 2);
            Window.manager.pushPanel(input);
            break;
         }
         // Same flow for skill books with code 634, using the price from the key 634 page.
         case 634: {
            if (WorldScene.getPlayer().getGold() < MathUtil.parseInt(params[2])) {
               Window.manager.showDialog(new DialogWindow("\u60a8\u7684\u91d1\u5b50\u4e0d\u591f\u652f\u4ed8\u4fee\u70bc", 11, this));
               break;
            }
            int count = (int)(WorldScene.getPlayer().getGold() / MathUtil.parseInt(params[2]));
            if (count == 0) {
               Window.manager.showDialog(new DialogWindow("\u60a8\u643a\u5e26\u7684\u91d1\u7816\u4e0d\u591f[i=3]r/z.hf[/i][n=9]"
                     + MathUtil.parseInt(params[2]) + "[/n]\uff0c\u65e0\u6cd5\u4fee\u70bc",
                     11, this));
               return;
            }
            StringBuffer sb = new StringBuffer();
            sb.append("\u9009\u62e9\u4fee\u70bc\u6570\u91cf\uff1a");
            sb.append(TextHelper.lineBreak);
            sb.append("(\u60a8\u62e5\u6709");
            sb.append("[i=3]r/z.hf[/i]");
            sb.append("[n=9]" + WorldScene.getPlayer().getGold() + "[/n]");
            sb.append("\uff0c\u53ef\u4ee5\u4fee\u70bc");
            sb.append("[n]" + count + "[/n]");
            sb.append("\u672c)");
            InputForm input = new InputForm(this, sb.toString(), "\u672c", 634, count, params[1], MathUtil.parseInt(params[2]), 2);
            Window.manager.pushPanel(input);
            break;
         }
         case 643: {
            // Target id 16 selects variant 2 and any other target variant 1; request 643 is sent
            // after the panel is pushed.
            StableStorageScreen garrison = new StableStorageScreen(this, this.target.getId() == 16 ? 2 : 1);
            Window.manager.pushPanel(garrison);
            Window.manager.showDialog(new DialogWindow("\u83b7\u53d6\u7559\u5b88\u526f\u5c06\u5217\u8868", 1, this, this.target));
            GameScreen.getNetwork().send(643, "0");
            break;
         }
         case 667:
            Window.manager.showDialog(new DialogWindow(pendingMessage, 11, this));
            break;
         case 673: {
            SkillScreen skills = new SkillScreen(this, "\u526f\u5c06\u6280\u80fd\u5b66\u4e60", null);
            Window.manager.pushPanel(skills);
            break;
         }
         case 674:
            // Builds and opens the skill upgrade page under key 674.
            this.buildPageContent(code);
            Window.manager.pushPanel(new EventPage(this, this.target, String.valueOf(674)));
            break;
         case 870: {
            ItemListScreen market = new ItemListScreen(this, null, "\u8df3\u86a4\u5e02\u573a",
                  new String[] {"\u644a\u4f4d", "\u836f\u54c1", "\u4e66\u7c4d", "\u5b9d\u77f3", "\u526f\u5c06"},
                  0, 890, true);
            Window.manager.pushPanel(market);
            break;
         }
         case 875: {
            if (WorldScene.getPlayer().getRechargeFlags() < 2) {
               Window.manager.showDialog(new DialogWindow("\u60a8\u672a\u4f7f\u7528\u5145\u503c\u5361\u8fdb\u884c\u5145\u503c\uff0c\u65e0\u6cd5\u4f7f\u7528\u644a\u4f4d\u51fa\u552e\u7269\u54c1\u3002",
                     11, this));
               return;
            }
            // The stall needs getRechargeFlags() of 2 or more and level 20. Request 875 is sent
            // before the StallForm is pushed.
            if (WorldScene.getPlayer().getLevel() < 20) {
               Window.manager.showDialog(new DialogWindow("\u60a8\u672a\u6ee120\u7ea7\uff0c\u65e0\u6cd5\u4f7f\u7528\u644a\u4f4d\u529f\u80fd\uff01",
                     11, this));
               return;
            }
            Window.manager.showDialog(new DialogWindow("\u83b7\u53d6\u6211\u7684\u644a\u4f4d\u4fe1\u606f\u4e2d", 1, this));
            GameScreen.getNetwork().send(875, "0");
            StallForm stall = new StallForm(this, true);
            Window.manager.pushPanel(stall);
            break;
         }
         case 880: {
            DiceBetScreen dice = new DiceBetScreen(this);
            Window.manager.pushPanel(dice);
            break;
         }
         case 883: {
            RecordListScreen list = new RecordListScreen(this, null, "\u5f80\u671f\u7ed3\u679c", 883, null, true);
            Window.manager.pushPanel(list);
            break;
         }
         case 884: {
            RecordListScreen list = new RecordListScreen(this, null, "\u6295\u6ce8\u8bb0\u5f55", 884, null, true);
            Window.manager.pushPanel(list);
            break;
         }
         case 885: {
            String[] actions;
            // On maps whose getLevelIndex() is 5 the last list action is left out; 902, 2025, 6176
            // and 106176 follow the same rule.
            if (WorldScene.map.getLevelIndex() == 5) {
               actions = new String[] {"\u67e5\u770b\u8d44\u6599", "\u79c1\u804a", "\u53d1\u90ae\u5305"};
            } else {
               actions = new String[] {"\u67e5\u770b\u8d44\u6599", "\u79c1\u804a", "\u53d1\u90ae\u5305",
                     "\u5207\u78cb"};
            }
            ListScreen list = new RecordListScreen(this, null, "\u8d5a\u94b1\u6392\u884c", 885, null, true);
            list.showMenu(actions);
            Window.manager.pushPanel(list);
            break;
         }
         case 901: {
            LuckyKingScreen bet = new LuckyKingScreen(this);
            Window.manager.pushPanel(bet);
            break;
         }
         case 902: {
            String[] actions;
            if (WorldScene.map.getLevelIndex() == 5) {
               actions = new String[] {"\u67e5\u770b\u8d44\u6599", "\u79c1\u804a", "\u53d1\u90ae\u5305"};
            } else {
               actions = new String[] {"\u67e5\u770b\u8d44\u6599", "\u79c1\u804a", "\u53d1\u90ae\u5305",
                     "\u5207\u78cb"};
            }
            ListScreen list = new RecordListScreen(this, null, "\u4e0a\u573a\u6392\u884c", 902, null, true);
            list.showMenu(actions);
            Window.manager.pushPanel(list);
            break;
         }
         case 904: {
            RecordListScreen list = new RecordListScreen(this, null, "\u5386\u53f2\u8bb0\u5f55", 904, null, true);
            Window.manager.pushPanel(list);
            break;
         }
         case 905: {
            RecordListScreen list = new RecordListScreen(this, null, "\u6295\u6ce8\u8bb0\u5f55", 905, null, true);
            Window.manager.pushPanel(list);
            break;
         }
         case 920: {
            String[] actions = {"\u5e94\u6218", "\u53d1\u8d77\u6311\u6218", "\u67e5\u770b\u8d44\u6599",
                  "\u79c1\u804a", "\u53d1\u90ae\u5305", "\u5207\u78cb"};
            ListScreen list = new RecordListScreen(this, null, "\u6311\u6218\u5217\u8868", 920, null, false);
            list.showMenu(actions);
            Window.manager.pushPanel(list);
            break;
         }
         case 921: {
            HistoryDialog guess = new HistoryDialog(this);
            Window.manager.pushPanel(guess);
            break;
         }
         case 923: {
            ItemListScreen list = new ItemListScreen(this, null, "\u731c\u62f3\u8bb0\u5f55",
                  new String[] {"\u6311\u6218\u8bb0\u5f55", "\u5e94\u6218\u8bb0\u5f55"}, 0, 923, true);
            Window.manager.pushPanel(list);
            break;
         }
         case 924: {
            ItemListScreen list = new ItemListScreen(this, null, "\u731c\u62f3\u6392\u884c",
                  new String[] {"\u8d5a\u94b1\u6392\u884c", "\u8d62\u5bb6\u6392\u884c"}, 0, 924, true);
            Window.manager.pushPanel(list);
            break;
         }
         case 2020: {
            InputForm input = new InputForm(this, "\u8f93\u5165\u60a8\u8981\u67e5\u8be2\u7684\u6708\u4efd", 2020);
            Window.manager.pushPanel(input);
            break;
         }
         case 2025: {
            String[] actions;
            if (WorldScene.map.getLevelIndex() == 5) {
               actions = new String[] {"\u672c\u573a\u6218\u7ee9", "\u67e5\u770b\u8d44\u6599", "\u79c1\u804a",
                     "\u53d1\u90ae\u5305"};
            } else {
               actions = new String[] {"\u672c\u573a\u6218\u7ee9", "\u67e5\u770b\u8d44\u6599", "\u79c1\u804a",
                     "\u53d1\u90ae\u5305", "\u5207\u78cb"};
            }
            String title;
            // The title depends only on whether fameCache holds key 29.
            if (GameScreen.fameCache.get(String.valueOf(29)) != null) {
               title = "\u672c\u573a\u6218\u51b5";
            } else {
               title = "\u4e0a\u573a\u6218\u51b5";
            }
            ListScreen list = new RecordListScreen(this, null, title, 2025, null, true);
            list.showMenu(actions);
            Window.manager.pushPanel(list);
            break;
         }
         case 5200: {
            ItemListScreen news = new ItemListScreen(Window.manager.peekPanel(), null, "\u4e07\u4e8b\u901a",
                  new String[] {"\u5b98\u65b9\u516c\u544a", "\u6e38\u620f\u653b\u7565"}, 0, 520, true);
            Window.manager.pushPanel(news);
            break;
         }
         case 5201: {
            ItemListScreen news = new ItemListScreen(Window.manager.peekPanel(), null, "\u4e07\u4e8b\u901a",
                  new String[] {"\u5b98\u65b9\u516c\u544a", "\u6e38\u620f\u653b\u7565"}, 1, 520, true);
            Window.manager.pushPanel(news);
            break;
         }
         case 6051:
         case 6055: {
            String title = null;
            if (code == 6051) {
               if (GameScreen.fameCache.get(String.valueOf(37)) != null) {
                  title = "\u672c\u573a\u6218\u51b5";
               } else {
                  title = "\u4e0a\u573a\u6218\u51b5";
               }
            } else if (code == 6055) {
               title = "\u5165\u56f4\u519b\u56e2";
            }
            RecordListScreen list = new RecordListScreen(this, null, title, code, null, false);
            Window.manager.pushPanel(list);
            break;
         }
         case 6068: {
            WarStatusScreen battle = new WarStatusScreen(this);
            Window.manager.pushPanel(battle);
            break;
         }
         // Returns to the parent panel, shows a dialog bound to the building target and sends 6071
         // with params[1]: 1 from the gate page, 2 from the flag page.
         case 6071:
            Window.manager.pushPanel(this.parent);
            Window.manager.showDialog(new DialogWindow((BuildingSprite)this.target, this));
            GameScreen.getNetwork().send(6071, params[1]);
            break;
         case 6079: {
            // Leaves the canvas for a native lcdui Dialog and passes the current Displayable so it
            // can return. The entered text comes back through onInput, which sends 6079.
            Displayable current = Display.getDisplay(MainMidlet.instance).getCurrent();
            Display.getDisplay(MainMidlet.instance)
                  .setCurrent(new Dialog("\u8f93\u5165\u6307\u6325\u4fe1\u606f", null, 30, 0, this, current,
                        false));
            break;
         }
         case 6080: {
            RecordListScreen list = new RecordListScreen(this, null, "\u53c2\u8d5b\u519b\u56e2", 6080, null, false);
            Window.manager.pushPanel(list);
            break;
         }
         case 6081: {
            RecordListScreen list = new RecordListScreen(this, null, "\u6218\u529f\u6392\u884c", 6081, String.valueOf(GameScreen.guild.getId()),
                  true);
            Window.manager.pushPanel(list);
            break;
         }
         case 6171: {
            RecordListScreen list = new RecordListScreen(this, null, "\u654c\u519b\u5217\u8868", 6171, params[1], true);
            Window.manager.pushPanel(list);
            break;
         }
         case 6176: {
            String[] actions;
            if (WorldScene.map.getLevelIndex() == 5) {
               actions = new String[] {"\u8be6\u7ec6\u6218\u7ee9", "\u67e5\u770b\u8d44\u6599", "\u79c1\u804a",
                     "\u53d1\u90ae\u5305"};
            } else {
               actions = new String[] {"\u8be6\u7ec6\u6218\u7ee9", "\u67e5\u770b\u8d44\u6599", "\u79c1\u804a",
                     "\u53d1\u90ae\u5305", "\u5207\u78cb"};
            }
            ListScreen list = new ItemListScreen(this, null, "\u6218\u529f\u6392\u884c",
                  new String[] {"\u5168\u90e8", "\u66f9\u519b", "\u5b59\u5218\u8054\u519b"}, 0, 6176, true);
            list.showMenu(actions);
            Window.manager.pushPanel(list);
            break;
         }
         case 6205: {
            RecordListScreen list = new RecordListScreen(this, null, "\u6218\u6597\u8bb0\u5f55", 6205, null, true);
            Window.manager.pushPanel(list);
            break;
         }
         // Both branches build the deputy picker for the chosen tier and open it under key 633,
         // which all three codes share.
         case 6330:
            this.buildPageContent(code);
            Window.manager.pushPanel(new EventPage(this, this.target, String.valueOf(633)));
            break;
         case 6331:
         case 6332:
            this.buildPageContent(code);
            Window.manager.pushPanel(new EventPage(this, this.target, String.valueOf(633)));
            break;
         case 6400: {
            // 6400 and 6408 open storage in modes 1 and 0, choose the variant from target id 16,
            // then request their data.
            StorageScreen depot = new StorageScreen(this, 1, this.target.getId() == 16 ? 2 : 1);
            Window.manager.pushPanel(depot);
            Window.manager.showDialog(new DialogWindow("\u83b7\u53d6\u5df2\u5b58\u50a8\u7269\u54c1", 1, this, this.target));
            GameScreen.getNetwork().send(6400, "0");
            break;
         }
         case 6408: {
            StorageScreen depot = new StorageScreen(this, 0, this.target.getId() == 16 ? 2 : 1);
            Window.manager.pushPanel(depot);
            Window.manager.showDialog(new DialogWindow("\u83b7\u53d6\u5df2\u5b58\u50a8\u88c5\u5907", 1, this, this.target));
            GameScreen.getNetwork().send(6408, "0");
            break;
         }
         case 6512: {
            RecordListScreen list = new RecordListScreen(this, null, "\u6210\u4ea4\u8bb0\u5f55", 6512, null, true);
            Window.manager.pushPanel(list);
            break;
         }
         case 8000: {
            InputForm input = new InputForm(this,
                  "\u8f93\u5165\u60a8\u7684\u624b\u673a\u53f7\u548c\u60a8\u7684\u540d\u5b57\uff0c\u83b7\u53d6\u5c5e\u4e8e\u60a8\u7684\u63a8\u8350\u77ed\u4fe1",
                  8000, true);
            Window.manager.pushPanel(input);
            break;
         }
         case 8002: {
            RecordListScreen list = new RecordListScreen(this, null, "\u4e3e\u8350\u4eba\u624d\u5217\u8868", 8002, null, true);
            Window.manager.pushPanel(list);
            break;
         }
         case 8005: {
            RecruitDialog hire = new RecruitDialog(this, null, "\u96c7\u4f63\u5217\u8868",
                  new String[] {"15\u7ea7\u53ef\u96c7", "25\u7ea7\u53ef\u96c7"}, 8005);
            Window.manager.pushPanel(hire);
            break;
         }
         case 10005:
            Window.manager.showDialog(new DialogWindow(ResourceLoader.getString("tiliIntr"), 11, this));
            break;
         case 10007: {
            StringBuffer sb = new StringBuffer();
            sb.append("\u60a8\u4eca\u65e5\u7684PK\u6807\u8bb0\u6570\u4e3a ");
            sb.append(WorldScene.getPlayer().getPkMarks());
            sb.append(TextHelper.lineBreak);
            // More than 2 marks selects one note, otherwise the other.
            if (WorldScene.getPlayer().getPkMarks() > 2) {
               sb.append("(\u5f53\u524d\u5904\u4e8e\u88ab\u901a\u7f09\u72b6\u6001)");
            } else {
               sb.append("(\u660e\u65e5\u5c06\u81ea\u52a8\u6e05\u7a7a)");
            }
            Window.manager.showDialog(new DialogWindow(sb.toString(), 11, this));
            break;
         }
         case 41000: {
            InputForm input = new InputForm(this);
            Window.manager.pushPanel(input);
            break;
         }
         case 41001: {
            // Passes params[1] parsed, then params[3] and params[2], then 13. On the key 344 page
            // these fields are step, prompt and deputy id.
            InputForm input = new InputForm(this, MathUtil.parseInt(params[1]), params[3], params[2], 13);
            Window.manager.pushPanel(input);
            break;
         }
         case 41006: {
            RecordListScreen list = new RecordListScreen(this, null, "\u4fee\u8865\u6297\u6027\u5217\u8868", 41006, params[1], false);
            Window.manager.pushPanel(list);
            break;
         }
         case 61761: {
            ListScreen list = new RecordListScreen(this, null, "\u6218\u529f\u6392\u884c", 6176, params[1], true);
            list.showMenu(new String[] {"\u8be6\u7ec6\u6218\u7ee9", "\u67e5\u770b\u8d44\u6599", "\u79c1\u804a",
                  "\u53d1\u90ae\u5305"});
            Window.manager.pushPanel(list);
            break;
         }
         case 102020: {
            String[] actions = {"\u8be6\u7ec6\u6392\u540d"};
            ListScreen list = new RecordListScreen(this, null, "\u5386\u5c4a\u699c\u5355", 102020, null, true);
            list.showMenu(actions);
            Window.manager.pushPanel(list);
            break;
         }
         case 102026: {
            String[] actions = {"\u67e5\u770b\u8d44\u6599", "\u79c1\u804a", "\u53d1\u90ae\u5305", "\u5207\u78cb"};
            ListScreen list = new RecordListScreen(this, null, "\u53c2\u8d5b\u540d\u5355", 102026, null, true);
            list.showMenu(actions);
            Window.manager.pushPanel(list);
            break;
         }
         case 106171: {
            RecordListScreen list = new RecordListScreen(this, null, "\u654c\u519b\u5217\u8868", 106171, params[1], true);
            Window.manager.pushPanel(list);
            break;
         }
         case 106176: {
            String[] actions;
            if (WorldScene.map.getLevelIndex() == 5) {
               actions = new String[] {"\u8be6\u7ec6\u6218\u7ee9", "\u67e5\u770b\u8d44\u6599", "\u79c1\u804a",
                     "\u53d1\u90ae\u5305"};
            } else {
               actions = new String[] {"\u8be6\u7ec6\u6218\u7ee9", "\u67e5\u770b\u8d44\u6599", "\u79c1\u804a",
                     "\u53d1\u90ae\u5305", "\u5207\u78cb"};
            }
            ListScreen list = new ItemListScreen(this, null, "\u6218\u529f\u6392\u884c",
                  new String[] {"\u5168\u90e8", "\u6211\u65b9", "\u654c\u65b9"}, 0, 106176, true);
            list.showMenu(actions);
            Window.manager.pushPanel(list);
            break;
         }
         case 1061761: {
            ListScreen list = new RecordListScreen(this, null, "\u6218\u529f\u6392\u884c", 106176, params[1], true);
            list.showMenu(new String[] {"\u8be6\u7ec6\u6218\u7ee9", "\u67e5\u770b\u8d44\u6599", "\u79c1\u804a",
                  "\u53d1\u90ae\u5305"});
            Window.manager.pushPanel(list);
            break;
         }
         default:
            break;
      }
   }

   /**
    * Handles replies by code. Some re-parse this page from GameScreen.actionMap, some rebuild
    * generated content, and others push result screens, show dialogs or continue multi-step flows
    * that read choices[selectedRow]. Handlers without an early return end by refreshing the
    * soft-key labels.
    */
   public void onMessage(int code, Object data) {
      // 665 re-parses only if this page's key is still pending in duplicateActions, then removes
      // it so a later 665 does not parse again.
      if (code == 665) {
         if (GameScreen.duplicateActions.contains(this.key)) {
            this.parseContent((String)GameScreen.actionMap.get(this.key));
            GameScreen.duplicateActions.removeElement(this.key);
         }
      } else if (code == 670) {
         // 670 targets key 671. A page already showing 671 re-parses in place; any other page
         // pushes a new 671 page and closes the dialog.
         if (this.key.equals(String.valueOf(671)) && GameScreen.duplicateActions.contains(String.valueOf(671))) {
            this.parseContent((String)GameScreen.actionMap.get(String.valueOf(671)));
            GameScreen.duplicateActions.removeElement(String.valueOf(671));
         } else {
            // The new page reads the 671 markup in its constructor.
            Window.manager.pushPanel(new EventPage(this, this.target, String.valueOf(671)));
            Window.manager.closeDialog();
         }
      } else if (code == 381) {
         // 381 and 353 regenerate this page's markup from current state and re-parse it. Only keys
         // that buildPageContent stores under their own code change, such as 200 to 203, 344, 345,
         // 673, 674 and 41006.
         this.buildPageContent(MathUtil.parseInt(this.key));
         this.parseContent((String)GameScreen.actionMap.get(this.key));
         this.layoutContent();
      } else if (code == 353) {
         this.buildPageContent(MathUtil.parseInt(this.key));
         this.parseContent((String)GameScreen.actionMap.get(this.key));
         this.layoutContent();
      } else if (code == 2023) {
         Window.manager.pushPanel(new EventPage(this, this.target, String.valueOf(2024)));
         Window.manager.closeDialog();
      } else if (code != 667 && code != 669) {
         if (code == 650) {
            // 650 carries an int array whose first value goes to loadMapForced on a MapLoadScreen
            // over GameScreen.menuRoot.
            if (data == null) {
               return;
            }
            int[] values = (int[])data;
            MapLoadScreen notice = new MapLoadScreen(GameScreen.menuRoot);
            notice.loadMapForced(values[0]);
            Window.manager.pushPanel(notice);
            Window.manager.closeDialog();
            GameScreen.isPaused3();
         } else if (code == 781) {
            if (data == null) {
               return;
            }
            int[] values = (int[])data;
            if (values.length < 4) {
               return;
            }
            Window.manager.closeDialog();
            StringBuffer sb = new StringBuffer();
            sb.append(values[0]);
            sb.append("`B1!");
            sb.append(values[2]);
            sb.append("`B1!");
            sb.append(values[3]);
            sb.append("`B1!");
            sb.append(values[1]);
            sb.append("`B1!");
            GameScreen.getNetwork().send(102, sb.toString());
            MapLoadScreen notice = new MapLoadScreen(this.parent);
            notice.loadMapByName(values[0]);
            Window.manager.pushPanel(notice);
            GameScreen.isPaused3();
         } else if (code == 515) {
            this.showNotice(-2);
         } else if (code == 2016) {
            this.showNotice(-3);
         } else if (code == 102016) {
            this.showNotice(-8);
         } else if (code == 6050) {
            this.showNotice(-4);
         } else if (code == 6060) {
            this.showNotice(-5);
         } else if (code == 6170) {
            this.showNotice(-6);
         } else if (code == 106170) {
            this.showNotice(-9);
         } else if (code == 6200) {
            this.showNotice(-7);
         } else if (code == 6065) {
            Window.manager.closeDialog();
            Window.manager.pushPanel(this.parent);
         } else if (code != 194 && code != 691) {
            if (code == 780) {
               // A null 780 reply only closes the dialog. Otherwise reply[0] is parsed into
               // replyCode and reply[1] is the text.
               if (data == null) {
                  Window.manager.closeDialog();
               } else {
                  String[] reply = (String[])data;
                  this.replyCode = MathUtil.parseInt(reply[0]);
                  if (this.replyCode == 0) {
                     Window.manager.showDialog(new DialogWindow(reply[1], 11, this));
                  } else if (this.replyCode > 0) {
                     Window.manager.showDialog(new DialogWindow(reply[1], 19, this));
                  }
               }
            } else if (code == 179) {
               // 179 calls GameScreen.getDefense(), returns to the parent panel and shows the
               // reply text.
               GameScreen.getDefense();
               Window.manager.pushPanel(this.parent);
               Window.manager.showDialog(new DialogWindow((String)data, 11, this));
            } else if (code == 20234) {
               Window.manager.closeDialog();
            } else if (code == 2008) {
               // 2008 shows the returned pages in a MessageScreen on the parent panel; null only
               // closes the dialog.
               if (data == null) {
                  Window.manager.closeDialog();
                  return;
               }
               String[] pages = (String[])data;
               MessageScreen info = new MessageScreen(this.parent, pages);
               Window.manager.pushPanel(info);
               Window.manager.closeDialog();
            } else if (code == 1146) {
               // 1146 delivers the map bytes requested by hasEquipItem. The selected choice's
               // params[1] is read as the map id and params[2] as the name, as on a CODE_29 row.
               if (data == null) {
                  Window.manager.showDialog(new DialogWindow("\u65e0\u6cd5\u83b7\u53d6\u5730\u56fe\u6570\u636e", 11, this));
                  return;
               }
               if (this.loadMapData(MathUtil.parseInt(this.choices[this.selectedRow].params[1]), (byte[])data, this.choices[this.selectedRow].params[2])) {
                  this.requestJoin(this.choices[this.selectedRow].params[2], this.choices[this.selectedRow].opcode);
               }
            } else if (code == 1147) {
               // 1147 answers the missing-image request from loadMapData. Downloads are stored
               // under mapImg_new, then the join request for the selected choice is sent.
               ResourceStore.storeNetDownloads("mapImg_new", ResourceLoader.imageCache, ResourceLoader.netDownloads);
               this.requestJoin(this.choices[this.selectedRow].params[2], this.choices[this.selectedRow].opcode);
            } else if (code == 6506) {
               // 6506 expects exactly three ints. loan[0] is shown first, and loan[2] picks the
               // branch. With loan[2] at 0, loan[1] is rounded down to thousands, so 2750 shows
               // 2000. With loan[2] non-zero and loan[1] below 1000, a dialog ends the call.
               if (data == null) {
                  Window.manager.showDialog(new DialogWindow("\u65e0\u6cd5\u83b7\u53d6\u501f\u7528\u4fe1\u606f\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5",
                        11, this));
                  return;
               }
               int[] loan = (int[])data;
               if (loan.length != 3) {
                  Window.manager.showDialog(new DialogWindow("\u65e0\u6cd5\u83b7\u53d6\u8fd8\u6b3e\u4fe1\u606f\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5",
                        11, this));
                  return;
               }
               Window.manager.closeDialog();
               StringBuffer sb = new StringBuffer();
               sb.append("\u60a8\u5f53\u524d\u4fe1\u7528 [c=ffff00]");
               sb.append(loan[0]);
               sb.append("[/c]");
               sb.append(TextHelper.lineBreak);
               if (loan[2] == 0) {
                  sb.append("\u60a8\u5f53\u524d\u6ca1\u6709\u501f\u6b3e\uff0c\u5171\u53ef\u501f [i=3]r/z.hf[/i][n=9]" + loan[1] / 1000 * 1000 + "[/n]");
                  sb.append(TextHelper.lineBreak);
                  sb.append("\u60a8\u8981\u501f");
               } else {
                  sb.append("\u60a8\u6b20 [i=3]r/z.hf[/i][n=9]" + loan[2] + "[/n]\uff0c");
                  if (loan[1] < 1000) {
                     sb.append("\u5f53\u524d\u53ef\u501f\u4f59\u989d\u4e0d\u8db3[i=3]r/z.hf[/i][n=9]1000[/n]\u65e0\u6cd5\u7ee7\u7eed\u501f\u6b3e");
                     Window.manager.showDialog(new DialogWindow(sb.toString(), 11, this));
                     return;
                  }
                  sb.append("\u60a8\u53ef\u501f [i=3]r/z.hf[/i][n=9]" + loan[1] + "[/n]");
                  sb.append(TextHelper.lineBreak);
                  sb.append("\u60a8\u8981\u501f");
               }
               StringBuffer note = new StringBuffer();
               note.append(" [c=00ff00]\u6ce8\uff1a[/c]");
               note.append(TextHelper.lineBreak);
               note.append(" [c=00ff00]1.\u4e09\u5929\u5185\u5f52\u8fd8\u53ea\u97001%\u5229\u606f\uff0c\u8d85\u8fc7\u4e09\u5929\u6bcf\u5929\u589e\u52a01%\u5229\u606f\uff1b[/c]");
               note.append(TextHelper.lineBreak);
               note.append(" [c=00ff00]2.\u6bcf\u6b21\u4e09\u5929\u5185\u5f52\u8fd8\u53ef\u589e\u52a0\u4fe1\u7528\u989d\u5ea6\uff0c\u5373\u80fd\u63d0\u9ad8\u501f\u91d1\u7816\u7684\u6570\u91cf\u3002[/c]");
               // The InputForm for 6507 counts in units of 1000, bounded by loan[1] / 1000; 2750
               // allows 2.
               InputForm input = new InputForm(this, sb.toString(), note.toString(), "x [i=3]r/z.hf[/i][n=9]1000[/n]",
                     6507, loan[1] / 1000, null);
               Window.manager.pushPanel(input);
            } else if (code == 6508) {
               // 6508 shows loan[0], loan[2] when non-zero, and loan[1] in a style 19 dialog.
               // Confirming it in onDialogResult sends 6510 with 1, but only while the selected
               // choice's opcode is 6508.
               if (data == null) {
                  Window.manager.showDialog(new DialogWindow("\u65e0\u6cd5\u83b7\u53d6\u8fd8\u6b3e\u4fe1\u606f\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5",
                        11, this));
                  return;
               }
               int[] loan = (int[])data;
               if (loan.length != 3) {
                  Window.manager.showDialog(new DialogWindow("\u65e0\u6cd5\u83b7\u53d6\u8fd8\u6b3e\u4fe1\u606f\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5",
                        11, this));
                  return;
               }
               StringBuffer sb = new StringBuffer();
               sb.append("\u60a8\u5f53\u524d\u4fe1\u7528 [c=ffff00]");
               sb.append(loan[0]);
               sb.append("[/c]");
               if (loan[2] != 0) {
                  sb.append(" \u4eca\u5929\u8fd8\u6b3e\u5c06\u589e\u52a0 [c=ffff00]");
                  sb.append(loan[2]);
                  sb.append("[/c] \u4fe1\u7528");
               }
               sb.append(TextHelper.lineBreak);
               sb.append("\u60a8\u5171\u501f [i=3]r/z.hf[/i][n=9]" + loan[1] + "[/n]");
               sb.append(TextHelper.lineBreak);
               sb.append("\u786e\u5b9a\u8981\u5f52\u8fd8\u60a8\u501f\u7684\u91d1\u7816\u4e48\uff1f");
               sb.append(TextHelper.lineBreak);
               sb.append(TextHelper.lineBreak);
               sb.append(" [c=00ff00]\u6ce8\uff1a[/c]");
               sb.append(TextHelper.lineBreak);
               sb.append(" [c=00ff00]1.\u4e09\u5929\u5185\u5f52\u8fd8\u53ea\u97001%\u5229\u606f\uff0c\u8d85\u8fc7\u4e09\u5929\u6bcf\u5929\u589e\u52a01%\u5229\u606f\uff1b[/c]");
               sb.append(TextHelper.lineBreak);
               sb.append(" [c=00ff00]2.\u6bcf\u6b21\u4e09\u5929\u5185\u5f52\u8fd8\u53ef\u589e\u52a0\u4fe1\u7528\u989d\u5ea6\uff0c\u5373\u80fd\u63d0\u9ad8\u501f\u91d1\u7816\u7684\u6570\u91cf\u3002[/c]");
               Window.manager.showDialog(new DialogWindow(sb.toString(), 19, this));
            } else if (code == 20000) {
               this.showText(data, "\u62a2\u5b9d\u89c4\u5219\u4ecb\u7ecd");
               if (data == null) {
                  return;
               }
            } else if (code == 10006) {
               this.showText(data, "PK\u6807\u5fd7");
               if (data == null) {
                  return;
               }
            } else if (code == 10015) {
               this.showText(data, "\u4f63\u5175\u4ecb\u7ecd");
               if (data == null) {
                  return;
               }
            } else if (code == 10016) {
               this.showText(data, "\u8bad\u7ec3\u8bf4\u660e");
               if (data == null) {
                  return;
               }
            } else if (code == 10017) {
               this.showText(data, "\u8f6c\u804c\u4ecb\u7ecd");
               if (data == null) {
                  return;
               }
            } else if (code == 10009) {
               this.showPages(data, new String[] {"\u89c4\u5219", "\u5956\u52b1"}, "\u5e78\u8fd0\u738b\u89c4\u5219");
               if (data == null) {
                  return;
               }
            } else if (code == 10002) {
               this.showPages(data, new String[] {"\u8d64\u58c1\u89c4\u5219", "\u8d64\u58c1\u5956\u52b1"}, "\u8d64\u58c1\u5927\u6218\u89c4\u5219");
               if (data == null) {
                  return;
               }
            } else if (code == 10000) {
               this.showPages(data, new String[] {"\u6597\u5c06\u89c4\u5219", "\u6597\u5c06\u5956\u52b1"}, "\u6597\u5c06\u89c4\u5219");
               if (data == null) {
                  return;
               }
            } else if (code == 10001) {
               this.showPages(data, new String[] {"\u8d44\u683c\u8d5b\u89c4\u5219", "\u8d44\u683c\u8d5b\u5956\u52b1"}, "\u519b\u56e2\u8d44\u683c\u8d5b\u89c4\u5219");
               if (data == null) {
                  return;
               }
            } else if (code == 10003) {
               this.showPages(data, new String[] {"\u51b3\u8d5b\u89c4\u5219", "\u51b3\u8d5b\u5956\u52b1"}, "\u519b\u56e2\u51b3\u8d5b\u89c4\u5219");
               if (data == null) {
                  return;
               }
            } else if (code == 10008) {
               this.showPages(data, new String[] {"\u89c4\u5219", "\u5956\u52b1"}, "\u51b3\u6597\u573a\u89c4\u5219");
               if (data == null) {
                  return;
               }
            } else if (code == 10013) {
               this.showPages(data, new String[] {"\u4efb\u52a1\u4ecb\u7ecd", "\u4efb\u52a1\u5956\u52b1"}, "\u4e3e\u8350\u4efb\u52a1\u4ecb\u7ecd");
               if (data == null) {
                  return;
               }
            } else if (code == 10018) {
               this.showPages(data, new String[] {"\u89c4\u5219", "\u5956\u52b1"}, "\u201c\u534e\u5c71\u8bba\u5251\u201d\u4ecb\u7ecd");
               if (data == null) {
                  return;
               }
            } else if (code == 10019) {
               this.showPages(data, new String[] {"\u89c4\u5219", "\u5956\u52b1"}, "\u201c\u8de8\u533a\u5f81\u670d\u6218\u201d\u4ecb\u7ecd");
               if (data == null) {
                  return;
               }
            } else if (code > 10300 && code < 10320) {
               int skill = code % 100;
               StringBuffer sb = new StringBuffer();
               sb.append(" [c=ccb204]\u6280\u80fd\u540d\u79f0\uff1a[/c]");
               sb.append(ResourceLoader.getStringArray("skillName")[skill - 1]);
               sb.append(TextHelper.lineBreak);
               sb.append(" [c=ccb204]\u6280\u80fd\u63cf\u8ff0\uff1a[/c]");
               sb.append(ResourceLoader.getStringArray("skillDesc")[skill - 1]);
               sb.append(TextHelper.lineBreak);
               sb.append(" [c=ccb204]\u5404\u7ea7\u6280\u80fd\u6548\u679c\uff1a[/c]");
               sb.append(TextHelper.lineBreak);
               sb.append((String)data);
               MessageScreen info = new MessageScreen(this, ResourceLoader.getStringArray("skillName")[skill - 1], sb.toString());
               Window.manager.pushPanel(info);
               Window.manager.closeDialog();
            }
         } else {
            Window.manager.showDialog(new ConfirmDialog(this.target, (String)data, false, this));
         }
      } else {
         if (code == 669) {
            pendingMessage = null;
         }
         Window.manager.showDialog(new DialogWindow((String)data, 11, this));
      }
      // Re-evaluates the centre label, since a re-parse may have added or removed choices.
      this.initButtons();
   }

   /**
    * Closes the dialog, prepares a MapLoadScreen over the parent panel with the given negative
    * mode, pushes it and calls GameScreen.isPaused3().
    */
   private void showNotice(int mode) {
      Window.manager.closeDialog();
      MapLoadScreen notice = new MapLoadScreen(this.parent);
      notice.loadMapWithRoleInfo(mode);
      Window.manager.pushPanel(notice);
      GameScreen.isPaused3();
   }

   /**
    * Shows string data in a titled MessageScreen and closes the dialog. Null data shows a retry
    * dialog instead.
    */
   private void showText(Object data, String title) {
      if (data == null) {
         Window.manager.showDialog(new DialogWindow("\u6682\u65f6\u65e0\u6cd5\u83b7\u5f97\u4fe1\u606f\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5\uff01",
               11, this));
         return;
      }
      MessageScreen info = new MessageScreen(this, title, (String)data);
      Window.manager.pushPanel(info);
      Window.manager.closeDialog();
   }

   /**
    * Same as showText but for a String[] of page texts, shown with the given tab titles.
    */
   private void showPages(Object data, String[] tabs, String title) {
      if (data == null) {
         Window.manager.showDialog(new DialogWindow("\u6682\u65f6\u65e0\u6cd5\u83b7\u5f97\u4fe1\u606f\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5\uff01",
               11, this));
         return;
      }
      MessageScreen info = new MessageScreen(this, tabs, (String[])data, title);
      Window.manager.pushPanel(info);
      Window.manager.closeDialog();
   }

   /**
    * Re-parses only when this page's key is pending in duplicateActions, then removes the key so
    * the same update is not applied twice.
    */
   public void onDataUpdated(int code) {
      if (GameScreen.duplicateActions.contains(this.key)) {
         this.parseContent((String)GameScreen.actionMap.get(this.key));
         GameScreen.duplicateActions.removeElement(this.key);
      }
   }

   /**
    * Dialog answers by id. 19: a left key on a 6508 choice sends 6510 with 1; any other choice
    * shows params[2] with style params[4] (or 1) and sends its opcode with params[3]. 100: the
    * right key sends 6071 with 3. 71 requests a path, 72 opens page params[3], 73 opens the URL in
    * params[3]. Every id except 100 reads the selected choice.
    */
   public void onDialogResult(int dialogId, int key) {
      if (dialogId == 19) {
         if (key == Window.getSoftKeyLeft()) {
            if (this.choices[this.selectedRow].opcode == 6508) {
               Window.manager.showDialog(new DialogWindow("\u8fd8\u6b3e\u4e2d\uff0c\u8bf7\u7a0d\u5019", 1, this, this.target));
               GameScreen.getNetwork().send(6510, "1");
            } else {
               int style = 1;
               if (this.choices[this.selectedRow].params.length > 4) {
                  style = MathUtil.parseInt(this.choices[this.selectedRow].params[4]);
               }
               Window.manager.showDialog(new DialogWindow(this.choices[this.selectedRow].params[2], style, this, this.target));
               GameScreen.getNetwork().send(this.choices[this.selectedRow].opcode, this.choices[this.selectedRow].params[3]);
            }
         }
      } else if (dialogId == 100) {
         if (key == Window.getSoftKeyRight()) {
            GameScreen.getNetwork().send(6071, "3");
            Window.manager.closeDialog();
         }
      } else if (dialogId == 71) {
         if (key == Window.getSoftKeyLeft()) {
            String[] params = this.choices[this.selectedRow].params;
            // 71 needs at least six params: params[3] a map id and params[4], params[5] a target
            // point. On the current map WorldScene.startPathTo runs at once; otherwise 168
            // requests the path with the three values. Either way the parent panel is pushed back.
            if (params.length < 6) {
               Window.manager.closeDialog();
               return;
            }
            if (MathUtil.parseInt(params[3]) == WorldScene.map.getId()) {
               WorldScene.startPathTo(MathUtil.parseInt(params[4]), MathUtil.parseInt(params[5]));
               Window.manager.closeDialog();
            } else {
               Window.manager.showDialog(new DialogWindow("\u83b7\u53d6\u8def\u5f84\u4fe1\u606f", 11, this));
               GameScreen.getNetwork().send(168, params[3] + "`B1!" + params[4] + "`B1!" + params[5]);
            }
            Window.manager.pushPanel(this.parent);
         }
      } else if (dialogId == 72) {
         if (key == Window.getSoftKeyLeft()) {
            // 72: page id 0 closes the dialog. Any other id opens a MessageScreen titled with the
            // choice text, passing 521 and the id.
            int pageId = MathUtil.parseInt(this.choices[this.selectedRow].params[3]);
            if (pageId == 0) {
               Window.manager.closeDialog();
               return;
            }
            MessageScreen info = new MessageScreen(this, this.choices[this.selectedRow].text.getText(), 521, String.valueOf(pageId), false);
            Window.manager.pushPanel(info);
         }
      } else if (dialogId == 73 && key == Window.getSoftKeyLeft()) {
         String url = this.choices[this.selectedRow].params[3];
         if (url == null) {
            Window.manager.closeDialog();
            return;
         }
         // platformRequest is the MIDP call that hands a URL to the device. Any exception becomes
         // a retry dialog.
         try {
            ((MIDlet)MainMidlet.instance).platformRequest(url);
         } catch (Exception e) {
            Window.manager.showDialog(new DialogWindow("无法打开链接，请稍候再试！", 11, this));
         }
      }
   }

   public void onDialogEvent(int code, int value, Object data) {}

   /**
    * Text from the 6079 lcdui Dialog. Null means cancel and is ignored; otherwise a confirmation
    * dialog is shown and the text is sent with 6079.
    */
   public void onInput(String text) {
      if (text == null) {
         return;
      }
      Window.manager.showDialog(new DialogWindow("\u5df2\u7ecf\u53d1\u9001,\u8bf7\u8fd4\u56de", 11, this));
      GameScreen.getNetwork().send(6079, text);
   }

   /**
    * Checks map data for mapId. Locally stored bytes are parsed at once through loadMapData. With
    * none stored, a waiting dialog appears, 1146 requests the bytes and false is returned, so
    * runChoice does not join yet.
    */
   private boolean hasEquipItem(int mapId, String name) {
      byte[] data = ResourceLoader.loadBytes(String.valueOf(mapId));
      if (data != null && data.length != 0) {
         return this.loadMapData(mapId, data, name);
      }
      Window.manager.showDialog(new DialogWindow(name + "\u5730\u56fe\u6570\u636e\u83b7\u53d6\u4e2d\uff0c\u8bf7\u7a0d\u5019", 12, this));
      GameScreen.getNetwork().send(1146, String.valueOf(mapId));
      return false;
   }

   // returns false while missing map images are still being requested
   private boolean loadMapData(int mapId, byte[] data, String name) {
      // If parseMap returns false, the image check is skipped and the result is true. Otherwise
      // each net_ entry of imageCache lists image names still needed; the names are joined with
      // commas (lists [a, b] and [c] give a,b,c,), each list moves to getnet_ with the same suffix
      // and the net_ entry is removed. Any missing names trigger request 1147 and a false result.
      if (ResourceLoader.parseMap(mapId, data)) {
         StringBuffer missing = new StringBuffer();
         for (int i = 0; i < ResourceLoader.netKeys.length; i++) {
            Vector vector = (Vector)ResourceLoader.imageCache.get("net_" + ResourceLoader.netKeys[i]);
            if (vector != null && vector.size() > 0) {
               for (int j = 0; j < vector.size(); j++) {
                  missing.append((String)vector.elementAt(j));
                  missing.append(",");
               }
               ResourceLoader.imageCache.put("getnet_" + ResourceLoader.netKeys[i], vector);
            }
            ResourceLoader.imageCache.remove("net_" + ResourceLoader.netKeys[i]);
         }
         if (missing.length() > 0) {
            Window.manager.showDialog(new DialogWindow(name + "\u5730\u56fe\u56fe\u7247\u83b7\u53d6\u4e2d\uff0c\u8bf7\u7a0d\u5019", 12,
                  this));
            GameScreen.getNetwork().send(1147, missing.toString());
            return false;
         }
      }
      return true;
   }

   /**
    * Shows a waiting dialog naming the target, then sends code with payload 0; replies arrive in
    * onMessage.
    */
   private void requestJoin(String name, int code) {
      Window.manager.showDialog(new DialogWindow("\u8bf7\u6c42\u52a0\u5165" + name + "\u4e2d", 1,
            this, "a_f"));
      GameScreen.getNetwork().send(code, "0");
   }

   /**
    * True when any non-null sub-unit of the player has this id; null entries are skipped.
    */
   private static boolean isAssigned(int id) {
      for (int i = 0; i < WorldScene.getPlayer().getSubUnits().length; i++) {
         if (WorldScene.getPlayer().getSubUnits()[i] != null && WorldScene.getPlayer().getSubUnits()[i].getId() == id) {
            return true;
         }
      }
      return false;
   }

   /**
    * One parsed option: the opcode from {c}, its display text, {ju} rules as code-value rows and
    * the {op} fields, whose first entry selects the action in runChoice. requirements and params
    * stay null when their blocks are absent.
    */
   class Choice {
      int opcode;
      RichTextBlock text;
      int[][] requirements;
      String[] params;
   }
}
