/*
 * Shows a modal input box over its parent screen for many game requests, with the mode chosen by
 * the constructor and held in type. Each constructor fills up to three text fields or an amount
 * counter, sizes the box from the heights of its text blocks and fields, centers it, and ends with
 * initCommands to set the soft-key labels. paintContent draws the parent, a dimmed layer and the
 * framed box, then the parts that belong to the current type. handlePointer moves focus or the
 * amount and opens choice menus, whose picks return through onItemSelected. On the left soft key
 * it checks the input and sends a network request whose fields are joined by a "`B1!" separator;
 * one training request asks for confirmation first and is sent from onDialogResult.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.Window;
import app.core.DialogWindow;
import app.game.GameScreen;
import game.sprite.Actor;
import app.text.TextInputItem;
import app.text.RichTextBlock;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;

/**
 * Takes the popup menu (showMenu, isPopupShown, paintPopup), the soft-key labels and the parent
 * screen from ListScreen, and implements ActionListener2 so that dialogs it opens can report back
 * through onDialogResult.
 */
public class InputForm extends ListScreen implements ActionListener2 {
    /**
     * Prompt block drawn at the top of the box, 8 px inside it. It stays null when a constructor
     * that accepts a null prompt is given one, and the height sums add 0 for it in that case.
     */
    private RichTextBlock messageText;
    /**
     * Optional block at the bottom of the box. Types 3 and 8 build it from a footer string; type 5
     * builds it through buildPriceText and rebuilds it each time the amount changes.
     */
    private RichTextBlock footerText;
    /**
     * Top-left corner and size of the box. The constructors set them once and paintContent and the
     * counter layout read them.
     */
    private int dialogX;
    private int dialogY;
    private int dialogWidth;
    private int dialogHeight;
    /**
     * Mode of the form, 1 to 14, matching the TYPE_ constants. The constructors assign the numbers
     * directly rather than the constants, so a constant and its number must be changed together.
     */
    private int type;
    /**
     * Values stored in type. Every constructor fixes one of them except the profession
     * constructor, which takes type from its caller; handlePointer and onItemSelected handle 13
     * and 14 for that form.
     */
    public static final int TYPE_RESISTANCE = 1;
    public static final int TYPE_CREATE_GUILD = 2;
    public static final int TYPE_NUMBER = 3;
    public static final int TYPE_TEXT = 4;
    public static final int TYPE_QUANTITY = 5;
    public static final int TYPE_ORDER = 6;
    public static final int TYPE_CHAT = 7;
    public static final int TYPE_LOAN = 8;
    public static final int TYPE_ACCOUNT = 9;
    public static final int TYPE_SMS = 10;
    public static final int TYPE_MONTH = 11;
    public static final int TYPE_TRANSFER = 12;
    public static final int TYPE_PROFESSION = 13;
    public static final int TYPE_PROFESSION_CHANGE = 14;
    /**
     * Up to three input rows. secondField and thirdField stay null in one-field modes, so any code
     * that reaches them has to be limited to the types whose constructors build them.
     */
    private TextInputItem firstField;
    private TextInputItem secondField;
    private TextInputItem thirdField;
    /**
     * Bounds checked on submit in type 3. maxValue is a long and also caps amount in types 5 and
     * 8, where the constructor copies the caller's maxAmount into it.
     */
    private int minValue;
    private long maxValue;
    /**
     * Number of rows that focus cycles through with up and down. The account form lowers it to 2
     * when no third field is built.
     */
    private int fieldCount;
    /**
     * Index of the focused row, kept between 0 and fieldCount - 1 by wrap-around. It decides which
     * row is drawn highlighted and which row gets the fire key or a menu pick.
     */
    private int focusIndex;
    /**
     * Choices offered in the second row of the guild form. The first entry is the default, and the
     * row changes only through the menu, never by typing.
     */
    private final String[] guildTypes = {"\u519b", "\u6559", "\u65cf", "\u4f1a"};
    /**
     * Channel slot and owner for the chat form. They are combined into a cache key or into the
     * message payload when it is sent.
     */
    private int channelIndex;
    private int channelOwner;
    /**
     * Order direction in type 6. 1 selects one pair of labels and checks silver on submit; 2
     * checks gold; the value is also sent as the first payload field.
     */
    private int tradeMode;
    /**
     * Account form variant. Callers pass 1 or 2 to get a third field and 3 to get two fields,
     * because the height and paint code test for 3 when they leave the third row out.
     */
    private int accountAction;
    /**
     * Network message code for types 3, 4, 5, 8, 9, 10 and 11. It also picks which submit branch,
     * waiting text and payload shape apply.
     */
    private int requestId;
    /**
     * Selects the bound checks, error texts and icon in type 3 and the currency icon in the type 5
     * price line. Request 921 also sends it as the first payload field.
     */
    private int currencyType;
    /**
     * Unit label in the loan form, drawn to the right of the counter. Its width shifts the counter
     * left so that the counter and unit stay centered together.
     */
    private RichTextBlock unitText;
    /**
     * Size of the white box that shows amount. It is as wide as four digit characters plus 4 px
     * and at least one font line plus 4 px high.
     */
    private int counterWidth;
    private int counterHeight;
    /**
     * Count chosen in types 5 and 8. It starts at 1, and handlePointer keeps it between 1 and
     * maxValue.
     */
    private long amount;
    private String unit;
    private int unitPrice;
    /**
     * Strip of arrow graphics. paintContent cuts regions from it at x offsets 0 and 12 (12 px
     * wide, left and right) and 24 and 42 (18 px wide, below and above), each 13 px high.
     */
    private Image arrowsImage;
    private int arrowHeight;
    /**
     * Identifier of the thing the request is about. It is placed in the payload of many submits
     * next to the entered value.
     */
    private String targetId;
    /**
     * Minimum text length in type 4. A value of 0 or less turns the check off.
     */
    private int minLength;

    /**
     * Chat mode with one 30-character field. The prompt is followed by a line break and a colored
     * line that names the current channel.
     */
    public InputForm(Window canvas, String prompt, int channelIndex, int channelOwner, String channelName) {
        super(canvas, null, null);
        type = 7;
        this.channelIndex = channelIndex;
        this.channelOwner = channelOwner;
        fieldCount = 1;
        // Text blocks and fields are dialogWidth - 16 wide, which leaves the 8 px margin on each
        // side that paintContent uses. Centering example: screen 240 wide and content 220 gives
        // dialogX = 10.
        dialogWidth = super.getContentWidth();
        dialogX = (Window.getScreenWidth() - super.getContentWidth()) / 2;
        StringBuffer buffer = new StringBuffer();
        buffer.append(prompt);
        buffer.append(TextHelper.lineBreak);
        buffer.append(" [c=ffff00]\u5f53\u524d\u9891\u9053: ");
        buffer.append(channelName);
        buffer.append("[/c]");
        messageText = new RichTextBlock(dialogWidth - 16, buffer.toString(), 1, false);
        firstField = new TextInputItem(" \u53d1\u8a00\u5185\u5bb9", null, 30, 0, false, dialogWidth - 16, true);
        // 16 covers the 8 px top and bottom margins. The rest is the stacked heights of the blocks
        // in drawing order, so any row added to paintContent must be added here too.
        dialogHeight = 16 + (messageText == null ? 0 : messageText.getItemHeight()) + firstField.getItemHeight();
        // Centers the box in the screen height less the soft-key bar. Example: screen 320, bar 20
        // and box 100 give (320 - 100 - 20) / 2 = 100.
        dialogY = (Window.getScreenHeight() - dialogHeight - Window.barHeight) / 2;
        // Must come last, after type is set, because the center label depends on type.
        initCommands();
    }

    /**
     * Guild resistance mode with two menu-driven rows. The stored codes are 1-based with 0 meaning
     * none, so code 3 shows getResistName(2) and 0 leaves the row empty.
     */
    public InputForm(Window canvas, String prompt, int mainResistance, int secondaryResistance) {
        super(canvas, null, null);
        type = 1;
        fieldCount = 2;
        dialogWidth = super.getContentWidth();
        dialogX = (Window.getScreenWidth() - super.getContentWidth()) / 2;
        messageText = new RichTextBlock(dialogWidth - 16, prompt, 1, false);
        firstField = new TextInputItem("\u4e3b\u6297\u6027",
                mainResistance == 0 ? null : LegionScreen.getResistName(mainResistance - 1), dialogWidth - 16);
        secondField = new TextInputItem("\u526f\u6297\u6027",
                secondaryResistance == 0 ? null : LegionScreen.getResistName(secondaryResistance - 1), dialogWidth - 16);
        dialogHeight = 16 + (messageText == null ? 0 : messageText.getItemHeight()) + firstField.getItemHeight()
                + secondField.getItemHeight();
        dialogY = (Window.getScreenHeight() - dialogHeight - Window.barHeight) / 2;
        initCommands();
    }

    /**
     * Transfer mode. It reads the player's gender (getCode) and profession (getStep) and shows
     * both in the prompt and as row defaults; getStep must be 1 or more because it is used minus
     * one as an index.
     */
    public InputForm(Window canvas) {
        super(canvas, null, null);
        type = 12;
        fieldCount = 2;
        dialogWidth = super.getContentWidth();
        dialogX = (Window.getScreenWidth() - super.getContentWidth()) / 2;
        StringBuffer buffer = new StringBuffer();
        buffer.append(new StringBuffer().append("\u5f53\u524d\u6027\u522b[c=ffff00]<")
                .append(GameScreen.genderNames[WorldScene.getPlayer().getCode()])
                .append(">[/c]\uff0c\u804c\u4e1a[c=ffff00]<")
                .append(GameScreen.professionNames[WorldScene.getPlayer().getStep() - 1]).append(">[/c]")
                .toString());
        buffer.append(TextHelper.lineBreak);
        buffer.append(TextHelper.lineBreak);
        buffer.append("\u9009\u62e9\u8f6c\u804c\u6027\u522b\u548c\u804c\u4e1a");
        messageText = new RichTextBlock(dialogWidth - 16, buffer.toString(), 1, false);
        firstField = new TextInputItem("\u6027\u522b", GameScreen.genderNames[WorldScene.getPlayer().getCode()], dialogWidth - 16);
        secondField = new TextInputItem("\u804c\u4e1a", GameScreen.professionNames[WorldScene.getPlayer().getStep() - 1],
                dialogWidth - 16);
        dialogHeight = 16 + (messageText == null ? 0 : messageText.getItemHeight()) + firstField.getItemHeight()
                + secondField.getItemHeight();
        dialogY = (Window.getScreenHeight() - dialogHeight - Window.barHeight) / 2;
        initCommands();
    }

    /**
     * Single profession row. The caller chooses type, which handlePointer treats as 13 or 14, and
     * profession is 1-based, so 1 shows professionNames[0].
     */
    public InputForm(Window canvas, int profession, String prompt, String targetId, int type) {
        super(canvas, null, null);
        this.type = type;
        this.targetId = targetId;
        fieldCount = 1;
        dialogWidth = super.getContentWidth();
        dialogX = (Window.getScreenWidth() - super.getContentWidth()) / 2;
        messageText = new RichTextBlock(dialogWidth - 16, prompt, 1, false);
        firstField = new TextInputItem("\u804c\u4e1a", GameScreen.professionNames[profession - 1], dialogWidth - 16);
        dialogHeight = 16 + (messageText == null ? 0 : messageText.getItemHeight()) + firstField.getItemHeight();
        dialogY = (Window.getScreenHeight() - dialogHeight - Window.barHeight) / 2;
        initCommands();
    }

    /**
     * Buy or sell order with two 5-character rows. The labels depend on tradeMode 1 versus any
     * other value, and the quantity row starts at "1".
     */
    public InputForm(Window canvas, String prompt, String price, int tradeMode) {
        super(canvas, null, null);
        type = 6;
        this.tradeMode = tradeMode;
        fieldCount = 2;
        dialogWidth = super.getContentWidth();
        dialogX = (Window.getScreenWidth() - super.getContentWidth()) / 2;
        messageText = new RichTextBlock(dialogWidth - 16, prompt, 1, false);
        firstField = new TextInputItem(tradeMode == 1 ? "\u6c42\u8d2d\u4ef7\u683c" : "\u51fa\u552e\u4ef7\u683c", price, 5, 1,
                false, dialogWidth - 16);
        secondField = new TextInputItem(tradeMode == 1 ? "\u6c42\u8d2d\u6570\u91cf" : "\u51fa\u552e\u6570\u91cf", "1", 5, 1,
                false, dialogWidth - 16);
        dialogHeight = 16 + (messageText == null ? 0 : messageText.getItemHeight()) + firstField.getItemHeight()
                + secondField.getItemHeight();
        dialogY = (Window.getScreenHeight() - dialogHeight - Window.barHeight) / 2;
        initCommands();
    }

    /**
     * Guild creation with three rows: a name limited to 2 characters, a type chosen from
     * guildTypes, and a slogan of up to 20 characters.
     */
    public InputForm(Window canvas, String prompt) {
        super(canvas, null, null);
        type = 2;
        fieldCount = 3;
        dialogWidth = super.getContentWidth();
        dialogX = (Window.getScreenWidth() - super.getContentWidth()) / 2;
        messageText = new RichTextBlock(dialogWidth - 16, prompt, 1, false);
        firstField = new TextInputItem("\u540d\u79f0", null, 2, 0, false, dialogWidth - 16);
        secondField = new TextInputItem("\u7c7b\u578b", guildTypes[0], dialogWidth - 16);
        thirdField = new TextInputItem("\u53e3\u53f7", null, 20, 0, false, dialogWidth - 16);
        dialogHeight = 16 + (messageText == null ? 0 : messageText.getItemHeight()) + firstField.getItemHeight()
                + secondField.getItemHeight() + thirdField.getItemHeight();
        dialogY = (Window.getScreenHeight() - dialogHeight - Window.barHeight) / 2;
        initCommands();
    }

    /**
     * Account form. Two rows for the current credentials and, for actions 1 and 2, a third row for
     * the new value; each row holds up to 20 characters.
     */
    public InputForm(Window canvas, int requestId, int accountAction, String prompt) {
        super(canvas, null, null);
        type = 9;
        this.requestId = requestId;
        this.accountAction = accountAction;
        fieldCount = 3;
        dialogWidth = super.getContentWidth();
        dialogX = (Window.getScreenWidth() - super.getContentWidth()) / 2;
        messageText = new RichTextBlock(dialogWidth - 16, prompt, 1, false);
        firstField = new TextInputItem("\u5f53\u524d\u5e10\u53f7", null, 20, 6, false, dialogWidth - 16);
        secondField = new TextInputItem("\u5f53\u524d\u5bc6\u7801", null, 20, 6, false, dialogWidth - 16);
        if (this.accountAction == 1) {
            thirdField = new TextInputItem("\u8f93\u5165\u65b0\u5bc6\u7801", null, 20, 6, false, dialogWidth - 16);
        } else if (this.accountAction == 2) {
            thirdField = new TextInputItem("\u8f93\u5165\u65b0\u8d26\u53f7", null, 20, 6, false, dialogWidth - 16);
        } else {
            fieldCount = 2;
        }
        dialogHeight = 16 + (messageText == null ? 0 : messageText.getItemHeight()) + firstField.getItemHeight()
                + secondField.getItemHeight() + (this.accountAction == 3 ? 0 : thirdField.getItemHeight());
        dialogY = (Window.getScreenHeight() - dialogHeight - Window.barHeight) / 2;
        initCommands();
    }

    /**
     * Number form that also carries targetId. The delegated constructor has already run
     * initCommands, which does not use targetId, so setting it afterwards is enough.
     */
    public InputForm(Window canvas, String prompt, int requestId, String label, int value, int minValue,
            long maxValue, int maxLength, int currencyType, String targetId) {
        this(canvas, prompt, requestId, label, value, minValue, maxValue, maxLength, currencyType);
        this.targetId = targetId;
    }

    /**
     * Numeric entry mode. The row starts at value and is checked against minValue and maxValue on
     * submit according to currencyType; the prompt may be null.
     */
    public InputForm(Window canvas, String prompt, int requestId, String label, int value, int minValue,
            long maxValue, int maxLength, int currencyType) {
        super(canvas, null, null);
        type = 3;
        this.requestId = requestId;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.currencyType = currencyType;
        fieldCount = 1;
        dialogWidth = super.getContentWidth();
        dialogX = (Window.getScreenWidth() - super.getContentWidth()) / 2;
        if (prompt != null) {
            messageText = new RichTextBlock(dialogWidth - 16, prompt, 1, false);
        }
        firstField = new TextInputItem(label, String.valueOf(value), maxLength, 1, false, dialogWidth - 16);
        dialogHeight = 16 + (messageText == null ? 0 : messageText.getItemHeight()) + firstField.getItemHeight();
        dialogY = (Window.getScreenHeight() - dialogHeight - Window.barHeight) / 2;
        initCommands();
    }

    /**
     * Same number form with an optional footer block. Its height is added below the row, and
     * paintContent draws it in the type 3 step after the type branches.
     */
    public InputForm(Window canvas, String prompt, String footer, int requestId, String label, int value,
            int minValue, long maxValue, int maxLength, int currencyType) {
        super(canvas, null, null);
        type = 3;
        this.requestId = requestId;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.currencyType = currencyType;
        fieldCount = 1;
        dialogWidth = super.getContentWidth();
        dialogX = (Window.getScreenWidth() - super.getContentWidth()) / 2;
        if (prompt != null) {
            messageText = new RichTextBlock(dialogWidth - 16, prompt, 1, false);
        }
        if (footer != null) {
            footerText = new RichTextBlock(dialogWidth - 16, footer, 1, false);
        }
        firstField = new TextInputItem(label, String.valueOf(value), maxLength, 1, false, dialogWidth - 16);
        dialogHeight = 16 + (messageText == null ? 0 : messageText.getItemHeight()) + firstField.getItemHeight()
                + (footerText == null ? 0 : footerText.getItemHeight());
        dialogY = (Window.getScreenHeight() - dialogHeight - Window.barHeight) / 2;
        initCommands();
    }

    /**
     * SMS request with a phone row of up to 11 characters, which submit requires to be exactly 11
     * long, and a name row of up to 5.
     */
    public InputForm(Window canvas, String prompt, int requestId, boolean sms) {
        super(canvas, null, null);
        type = 10;
        this.requestId = requestId;
        fieldCount = 2;
        dialogWidth = super.getContentWidth();
        dialogX = (Window.getScreenWidth() - super.getContentWidth()) / 2;
        if (prompt != null) {
            messageText = new RichTextBlock(dialogWidth - 16, prompt, 1, false);
        }
        firstField = new TextInputItem("\u6211\u7684\u624b\u673a\u53f7", null, 11, 7, false, dialogWidth - 16);
        secondField = new TextInputItem("\u77ed\u4fe1\u5185\u7f72\u540d", null, 5, 0, false, dialogWidth - 16);
        dialogHeight = 16 + (messageText == null ? 0 : messageText.getItemHeight()) + firstField.getItemHeight()
                + secondField.getItemHeight();
        dialogY = (Window.getScreenHeight() - dialogHeight - Window.barHeight) / 2;
        initCommands();
    }

    /**
     * Loan counter with no text fields. One row holds the counter and unit text, 2 px below the
     * prompt, and is as tall as the taller of an arrow and the counter.
     */
    public InputForm(Window canvas, String prompt, String footer, String unit, int requestId, int maxAmount,
            String targetId) {
        super(canvas, null, null);
        type = 8;
        this.requestId = requestId;
        maxValue = maxAmount;
        this.unit = unit;
        this.targetId = targetId;
        amount = 1L;
        arrowsImage = ResourceLoader.loadImage("r/j.hf");
        arrowHeight = arrowsImage.getHeight();
        unitText = new RichTextBlock(unit, 1, false);
        counterWidth = TextHelper.stringWidth("0000") + 4;
        // The counter must be tall enough for the unit block as well, because both sit on the same
        // row.
        counterHeight = Math.max(unitText.getItemHeight(), TextHelper.fontHeight + 4);
        fieldCount = 1;
        dialogWidth = super.getContentWidth();
        dialogX = (Window.getScreenWidth() - super.getContentWidth()) / 2;
        if (prompt != null) {
            messageText = new RichTextBlock(dialogWidth - 16, prompt, 1, false);
        }
        if (footer != null) {
            footerText = new RichTextBlock(dialogWidth - 16, footer, 1, false);
        }
        dialogHeight = 16 + (2 + Math.max(arrowHeight, counterHeight))
                + (messageText == null ? 0 : messageText.getItemHeight())
                + (footerText == null ? 0 : footerText.getItemHeight());
        dialogY = (Window.getScreenHeight() - dialogHeight - Window.barHeight) / 2;
        initCommands();
    }

    /**
     * Quantity counter with an arrow above and below the counter box. This is why its height adds
     * arrowHeight twice plus counterHeight and a 2 px gap.
     */
    public InputForm(Window canvas, String prompt, String unit, int requestId, int maxAmount, String targetId,
            int unitPrice, int currencyType) {
        super(canvas, null, null);
        type = 5;
        this.requestId = requestId;
        maxValue = maxAmount;
        this.unit = unit;
        this.targetId = targetId;
        this.unitPrice = unitPrice;
        this.currencyType = currencyType;
        amount = 1L;
        arrowsImage = ResourceLoader.loadImage("r/j.hf");
        arrowHeight = arrowsImage.getHeight();
        counterWidth = TextHelper.stringWidth("0000") + 4;
        counterHeight = TextHelper.fontHeight + 4;
        fieldCount = 1;
        dialogWidth = super.getContentWidth();
        dialogX = (Window.getScreenWidth() - super.getContentWidth()) / 2;
        if (prompt != null) {
            messageText = new RichTextBlock(dialogWidth - 16, prompt, 1, false);
        }
        // buildPriceText reads dialogWidth, amount, unitPrice and currencyType, so this call has
        // to follow their assignments. With unitPrice 0 or less, no price line is shown.
        if (unitPrice > 0) {
            footerText = buildPriceText();
        }
        dialogHeight = 16 + (2 + arrowHeight + arrowHeight + counterHeight)
                + (messageText == null ? 0 : messageText.getItemHeight())
                + (footerText == null ? 0 : footerText.getItemHeight());
        dialogY = (Window.getScreenHeight() - dialogHeight - Window.barHeight) / 2;
        initCommands();
    }

    // Total cost line for the current amount, with the currency icon.
    private RichTextBlock buildPriceText() {
        // The line is rebuilt from scratch after each amount change instead of being updated.
        StringBuffer buffer = new StringBuffer();
        buffer.append(" [c=ffff00]\u9700\u8981\u652f\u4ed8[/c] ");
        // Currency 1 and 2 insert different icons; any other value leaves the price without an
        // icon.
        if (currencyType == 1) {
            buffer.append("[i=3]r/y.hf[/i]");
        } else if (currencyType == 2) {
            buffer.append("[i=3]r/z.hf[/i]");
        }
        // The total is amount * unitPrice computed as a long, since amount is long. Example:
        // amount 3 and unitPrice 50 show 150.
        buffer.append(new StringBuffer().append("[n=9]").append(amount * unitPrice).append("[/n]").toString());
        return new RichTextBlock(dialogWidth - 16, buffer.toString(), 1, false);
    }

    /**
     * Free-text mode with an unlabeled row of up to maxLength characters, starting at value;
     * minLength is checked only when positive.
     */
    public InputForm(Window canvas, String prompt, int requestId, String value, int minLength, int maxLength,
            String targetId) {
        super(canvas, null, null);
        type = 4;
        this.requestId = requestId;
        this.targetId = targetId;
        this.minLength = minLength;
        fieldCount = 1;
        dialogWidth = super.getContentWidth();
        dialogX = (Window.getScreenWidth() - super.getContentWidth()) / 2;
        if (prompt != null) {
            messageText = new RichTextBlock(dialogWidth - 16, prompt, 1, false);
        }
        firstField = new TextInputItem(null, value, maxLength, 0, false, dialogWidth - 16);
        dialogHeight = 16 + (messageText == null ? 0 : messageText.getItemHeight()) + firstField.getItemHeight();
        dialogY = (Window.getScreenHeight() - dialogHeight - Window.barHeight) / 2;
        initCommands();
    }

    /**
     * Month and year search. The rows start at the current month and year from formatNow and hold
     * at most 2 and 4 characters.
     */
    public InputForm(Window canvas, String prompt, int requestId) {
        super(canvas, null, null);
        type = 11;
        this.requestId = requestId;
        fieldCount = 2;
        dialogWidth = super.getContentWidth();
        dialogX = (Window.getScreenWidth() - super.getContentWidth()) / 2;
        if (prompt != null) {
            messageText = new RichTextBlock(dialogWidth - 16, prompt, 1, false);
        }
        firstField = new TextInputItem("\u6708\u4efd", TextHelper.formatNow("MM"), 2, 1, false, dialogWidth - 16);
        secondField = new TextInputItem("\u5e74\u4efd", TextHelper.formatNow("yyyy"), 4, 1, false, dialogWidth - 16);
        dialogHeight = 16 + (messageText == null ? 0 : messageText.getItemHeight()) + firstField.getItemHeight()
                + secondField.getItemHeight();
        dialogY = (Window.getScreenHeight() - dialogHeight - Window.barHeight) / 2;
        initCommands();
    }

    /**
     * Left key submits and right key returns. The counter modes 5 and 8 have no text row to edit,
     * so they get no center label.
     */
    public void initCommands() {
        super.setLeftLabel("\u63d0\u4ea4");
        super.setRightLabel("\u8fd4\u56de");
        if (type != 5 && type != 8) {
            super.setCenterLabel("\u7f16\u8f91");
        } else {
            super.setCenterLabel(null);
        }
    }

    public void paintContent(Graphics graphics) {
        // The parent is painted first so that the form looks like an overlay. The dimming tiles
        // then cover the whole screen before the box is drawn.
        parent.paintContent(graphics);
        ResourceLoader.drawTiled(graphics, 0, 0, Window.getScreenWidth(), Window.getScreenHeight(), "back_b");
        ResourceLoader.drawTiled(graphics, dialogX, dialogY, dialogWidth, dialogHeight, "back_l");
        // Four nested rectangles, each inset by 1 px. drawRect covers width + 1 pixels, so the
        // outer one uses dialogWidth - 1 to stay inside the box, and each inner one shrinks by 2
        // more.
        graphics.setColor(7346184);
        graphics.drawRect(dialogX, dialogY, dialogWidth - 1, dialogHeight - 1);
        graphics.setColor(16312424);
        graphics.drawRect(1 + dialogX, dialogY + 0 + 1, dialogWidth - 3, dialogHeight - 3);
        graphics.setColor(8923168);
        graphics.drawRect(2 + dialogX, dialogY + 0 + 2, dialogWidth - 5, dialogHeight - 5);
        graphics.setColor(10641979);
        graphics.drawRect(3 + dialogX, dialogY + 0 + 3, dialogWidth - 7, dialogHeight - 7);
        // Eight copies of frameCornerImage, each turned by the drawRegion transform and placed by
        // Graphics anchors (20 top-left, 24 top-right, 36 bottom-left, 40 bottom-right). They put
        // two pieces at each corner, 13 px along an edge and 1 px outside the box.
        graphics.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
                Window.frameCornerImage.getHeight(), 1, -1 + dialogX, dialogY + 0 + dialogHeight - 13, 36);
        graphics.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
                Window.frameCornerImage.getHeight(), 6, 13 + dialogX, dialogY + 0 + dialogHeight + 1, 36);
        graphics.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
                Window.frameCornerImage.getHeight(), 3, 0 + dialogWidth + 1 + dialogX,
                dialogY + 0 + dialogHeight - 13, 40);
        graphics.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
                Window.frameCornerImage.getHeight(), 7, 0 + dialogWidth - 13 + dialogX,
                dialogY + 0 + dialogHeight + 1, 40);
        graphics.drawImage(Window.frameCornerImage, -1 + dialogX, dialogY + 0 + 13, 20);
        graphics.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
                Window.frameCornerImage.getHeight(), 4, 13 + dialogX, dialogY + 0 - 1, 20);
        graphics.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
                Window.frameCornerImage.getHeight(), 5, 0 + dialogWidth - 13 + dialogX, dialogY + 0 - 1, 24);
        graphics.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
                Window.frameCornerImage.getHeight(), 2, 0 + dialogWidth + 1 + dialogX, dialogY + 0 + 13, 24);
        // Four copies of alertFrameImage, mirrored or rotated to face their corner and anchored
        // exactly on the box corners, drawn over the frame pieces.
        graphics.drawImage(Window.alertFrameImage, dialogX, dialogY, 20);
        graphics.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(),
                Window.alertFrameImage.getHeight(), 2, 0 + dialogWidth + dialogX, dialogY + 0, 24);
        graphics.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(),
                Window.alertFrameImage.getHeight(), 1, 0 + dialogX, dialogY + 0 + dialogHeight, 36);
        graphics.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(),
                Window.alertFrameImage.getHeight(), 3, 0 + dialogWidth + dialogX, dialogY + 0 + dialogHeight, 40);
        // Chat draws the prompt with the single row under it. messageText is always built in this
        // mode, so no null check is needed.
        if (type == 7) {
            messageText.paint(graphics, 8 + dialogX, dialogY + 8, false);
            firstField.paint(graphics, 8 + dialogX, dialogY + 8 + messageText.getItemHeight(), focusIndex == 0);
        } else if (type != 1 && type != 6 && type != 10 && type != 11 && type != 12) {
            if (type == 2) {
                messageText.paint(graphics, 8 + dialogX, dialogY + 8, false);
                firstField.paint(graphics, 8 + dialogX, dialogY + 8 + messageText.getItemHeight(), focusIndex == 0);
                secondField.paint(graphics, 8 + dialogX, dialogY + 8 + messageText.getItemHeight() + firstField.getItemHeight(),
                        focusIndex == 1);
                thirdField.paint(graphics, 8 + dialogX,
                        dialogY + 8 + messageText.getItemHeight() + firstField.getItemHeight() + secondField.getItemHeight(),
                        focusIndex == 2);
            } else if (type == 5) {
                messageText.paint(graphics, 8 + dialogX, dialogY + 8, false);
                // Anchor 17 (HCENTER | TOP) centers the 18 px up arrow on the box middle, 2 px
                // under the prompt. The counter sits one arrow height lower.
                graphics.drawRegion(arrowsImage, 42, 0, 18, 13, 0, dialogWidth / 2 + dialogX,
                        dialogY + 8 + messageText.getItemHeight() + 2, 17);
                graphics.setColor(16777215);
                graphics.fillRect((dialogWidth - counterWidth) / 2 + dialogX,
                        dialogY + 8 + messageText.getItemHeight() + 2 + arrowHeight, counterWidth, counterHeight);
                graphics.setColor(0);
                // Anchor 24 (TOP | RIGHT) right-aligns the number 2 px inside the counter.
                // Example: width 200 and counter 40 put its right edge at 200 + 40 over 2, minus
                // 2, which is 118 px from dialogX.
                graphics.drawString(String.valueOf(amount), (dialogWidth + counterWidth) / 2 - 2 + dialogX,
                        dialogY + 8 + messageText.getItemHeight() + 2 + arrowHeight + 2, 24);
                // Anchors 10 (VCENTER | RIGHT) and 6 (VCENTER | LEFT) put the left and right
                // arrows just outside the counter's sides, centered on its height.
                graphics.drawRegion(arrowsImage, 0, 0, 12, 13, 0, (dialogWidth - counterWidth) / 2 + dialogX,
                        dialogY + 8 + messageText.getItemHeight() + 2 + arrowHeight + counterHeight / 2, 10);
                graphics.drawRegion(arrowsImage, 12, 0, 12, 13, 0, (dialogWidth + counterWidth) / 2 + dialogX,
                        dialogY + 8 + messageText.getItemHeight() + 2 + arrowHeight + counterHeight / 2, 6);
                graphics.setColor(16777215);
                // The unit string starts arrowHeight past the counter's right edge, leaving room
                // for the right arrow. It is drawn in white on the box background.
                graphics.drawString(unit, (dialogWidth + counterWidth) / 2 + arrowHeight + dialogX,
                        dialogY + 8 + messageText.getItemHeight() + 2 + arrowHeight + 2, 20);
                // The down arrow sits directly under the counter, completing the 2 + arrow +
                // counter + arrow height the constructor reserved.
                graphics.drawRegion(arrowsImage, 24, 0, 18, 13, 0, dialogWidth / 2 + dialogX,
                        dialogY + 8 + (2 + arrowHeight + counterHeight) + messageText.getItemHeight(), 17);
                if (footerText != null) {
                    // The price line is right-aligned 8 px inside the box and rests on its bottom
                    // margin.
                    footerText.paint(graphics, dialogX + dialogWidth - 8 - footerText.getMaxLineWidth(),
                            dialogY + dialogHeight - 8 - footerText.getItemHeight(), false);
                }
            } else if (type == 8) {
                messageText.paint(graphics, 8 + dialogX, dialogY + 8, false);
                graphics.setColor(16777215);
                // The counter is shifted left by half the unit width so that counter plus unit are
                // centered. Example: width 200, counter 40, unit 20 give a box from 70 to 110,
                // with the unit at 112.
                graphics.fillRect((dialogWidth - counterWidth - unitText.getMaxLineWidth()) / 2 + dialogX,
                        dialogY + 8 + messageText.getItemHeight() + 2, counterWidth, counterHeight);
                graphics.setColor(0);
                graphics.drawString(String.valueOf(amount),
                        (dialogWidth + counterWidth - unitText.getMaxLineWidth()) / 2 - 2 + dialogX,
                        dialogY + 8 + messageText.getItemHeight() + 2 + 2, 24);
                unitText.paint(graphics, dialogX + (dialogWidth + counterWidth - unitText.getMaxLineWidth()) / 2 + 2,
                        dialogY + 8 + messageText.getItemHeight() + 2 + 2, false);
                // Only left and right arrows are drawn, since up and down do not change the amount
                // in this mode. The right arrow goes past the unit text.
                graphics.drawRegion(arrowsImage, 0, 0, 12, 13, 0,
                        (dialogWidth - counterWidth - unitText.getMaxLineWidth()) / 2 + dialogX,
                        dialogY + 8 + messageText.getItemHeight() + 2 + counterHeight / 2, 10);
                graphics.drawRegion(arrowsImage, 12, 0, 12, 13, 0,
                        (dialogWidth + counterWidth + unitText.getMaxLineWidth()) / 2 + dialogX,
                        dialogY + 8 + messageText.getItemHeight() + 2 + counterHeight / 2, 6);
                if (footerText != null) {
                    footerText.paint(graphics, 8 + dialogX, dialogY + dialogHeight - 8 - footerText.getItemHeight(), false);
                }
            } else if (type == 9) {
                messageText.paint(graphics, 8 + dialogX, dialogY + 8, false);
                firstField.paint(graphics, 8 + dialogX, dialogY + 8 + messageText.getItemHeight(), focusIndex == 0);
                secondField.paint(graphics, 8 + dialogX, dialogY + 8 + messageText.getItemHeight() + firstField.getItemHeight(),
                        focusIndex == 1);
                // The third row is skipped for action 3, matching the height the constructor
                // reserved.
                if (accountAction != 3) {
                    thirdField.paint(graphics, 8 + dialogX,
                            dialogY + 8 + messageText.getItemHeight() + firstField.getItemHeight() + secondField.getItemHeight(),
                            focusIndex == 2);
                }
            } else if (messageText == null) {
                firstField.paint(graphics, 8 + dialogX, dialogY + 8, focusIndex == 0);
            } else {
                messageText.paint(graphics, 8 + dialogX, dialogY + 8, false);
                firstField.paint(graphics, 8 + dialogX, dialogY + 8 + messageText.getItemHeight(), focusIndex == 0);
            }
        } else {
            messageText.paint(graphics, 8 + dialogX, dialogY + 8, false);
            firstField.paint(graphics, 8 + dialogX, dialogY + 8 + messageText.getItemHeight(), focusIndex == 0);
            secondField.paint(graphics, 8 + dialogX, dialogY + 8 + messageText.getItemHeight() + firstField.getItemHeight(),
                    focusIndex == 1);
        }
        // The type 3 footer is drawn after the branch chain, at the bottom margin, so the number
        // row above it keeps its own position.
        if (type == 3 && footerText != null) {
            footerText.paint(graphics, 8 + dialogX, dialogY + dialogHeight - 8 - footerText.getItemHeight(), false);
        }
        // The base paint and then the popup come last, so that an open menu is drawn over the box.
        super.paint(graphics);
        paintPopup(graphics);
    }

    // Game actions: 1 up, 6 down, 2 left, 5 right, 8 fire.
    public void handlePointer(int keyCode, int action) {
        // While a menu is open, every key goes to the base class to move through the menu, and
        // none of the form logic below runs.
        if (super.isPopupShown()) {
            super.handlePointer(keyCode, action);
        } else if (action == 1) {
            // In the quantity form, up adds 10 and is clamped. Example: amount 95 with maxValue
            // 100 becomes 100. Elsewhere it moves focus back, wrapping from row 0 to the last row,
            // for example 0 to 2 with three rows.
            if (type == 5) {
                amount += 10L;
                if (amount > maxValue) {
                    amount = maxValue;
                }
                if (unitPrice > 0) {
                    footerText = buildPriceText();
                }
            } else {
                focusIndex--;
                if (focusIndex < 0) {
                    focusIndex = fieldCount - 1;
                }
            }
        } else if (action == 6) {
            // Down subtracts 10 with a floor of 1, so amount 5 becomes 1. In the other modes it
            // moves focus forward and wraps from the last row back to 0.
            if (type == 5) {
                amount -= 10L;
                if (amount < 1L) {
                    amount = 1L;
                }
                if (unitPrice > 0) {
                    footerText = buildPriceText();
                }
            } else {
                focusIndex++;
                if (focusIndex > fieldCount - 1) {
                    focusIndex = 0;
                }
            }
        } else if (action == 2) {
            // Left and right step the amount by one in both counter modes. The price line is
            // rebuilt only when a unit price exists, which only the quantity constructor sets.
            if (type == 5 || type == 8) {
                amount -= 1L;
                if (amount < 1L) {
                    amount = 1L;
                }
                if (unitPrice > 0) {
                    footerText = buildPriceText();
                }
            }
        } else if (action == 5) {
            if (type == 5 || type == 8) {
                amount += 1L;
                if (amount > maxValue) {
                    amount = maxValue;
                }
                if (unitPrice > 0) {
                    footerText = buildPriceText();
                }
            }
        } else if (action == 8) {
            // Fire does nothing in the counter modes, since they have no row to edit or menu to
            // open.
            if (type == 5 || type == 8) {
                return;
            }
            if (type == 1) {
                // A new primary resistance clears the secondary one, so that onItemSelected
                // compares the next secondary pick against the new primary. The menu is opened
                // whichever row has focus.
                if (focusIndex == 0) {
                    secondField.setText(null);
                }
                super.showMenu(LegionScreen.resistNames);
                // The same key is passed on to the base class once the menu is showing. The chosen
                // entry comes back through onItemSelected.
                super.handlePointer(keyCode, action);
            } else if (type == 12) {
                if (focusIndex == 0) {
                    super.showMenu(GameScreen.genderNames);
                    super.handlePointer(keyCode, action);
                } else if (focusIndex == 1) {
                    super.showMenu(GameScreen.professionNames);
                    super.handlePointer(keyCode, action);
                }
            } else if (type != 13 && type != 14) {
                // In the guild form, the type row opens a menu while the name and slogan rows take
                // the key for editing.
                if (type == 2) {
                    if (focusIndex == 1) {
                        super.showMenu(guildTypes);
                        super.handlePointer(keyCode, action);
                    } else if (focusIndex == 0) {
                        firstField.onKey(keyCode, action);
                    } else if (focusIndex == 2) {
                        thirdField.onKey(keyCode, action);
                    }
                } else if (type != 6 && type != 10 && type != 11) {
                    if (type == 7) {
                        firstField.onKey(keyCode, action);
                    } else if (type == 9) {
                        if (focusIndex == 0) {
                            firstField.onKey(keyCode, action);
                        } else if (focusIndex == 1) {
                            secondField.onKey(keyCode, action);
                        } else if (focusIndex == 2) {
                            thirdField.onKey(keyCode, action);
                        }
                    } else {
                        firstField.onKey(keyCode, action);
                    }
                } else if (focusIndex == 0) {
                    firstField.onKey(keyCode, action);
                } else if (focusIndex == 1) {
                    secondField.onKey(keyCode, action);
                }
            } else {
                // Types 13 and 14 pick the profession from a menu instead of typing.
                super.showMenu(GameScreen.professionNames);
                super.handlePointer(keyCode, action);
            }
        } else if (keyCode == Window.getSoftKeyLeft()) {
            if (type == 7) {
                if (firstField.getText() == null || firstField.getText().equals("")) {
                    Window.manager.showDialog(new DialogWindow("\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", 11, this));
                    return;
                }
                // On this channel, the key is the slot index, prefixed with the owner and an
                // underscore when the owner is neither 0 nor the player. Example: owner 12, slot 3
                // gives "12_3". Nothing is saved or sent unless the cache holds an entry for that
                // key.
                if (GameScreen.soundPlayer.getCurrentChannel() == 6) {
                    String channelKey = String.valueOf(channelIndex);
                    if (channelOwner != 0 && channelOwner != GameScreen.player.getServerId()) {
                        channelKey = new StringBuffer().append(String.valueOf(channelOwner)).append("_")
                                .append(channelKey).toString();
                    }
                    Actor channel = (Actor) GameScreen.offlineCache.get(channelKey);
                    if (channel != null) {
                        GameScreen.saveMessage(channelKey, firstField.getText());
                        // Payload fields are title, channel owner id, text and team, each followed
                        // by the separator, including the last one.
                        GameScreen.getNetwork()
                                .send(72,
                                new StringBuffer().append(String.valueOf(GameScreen.getTitle())).append("`B1!")
                                .append(String.valueOf(channel.getOwnerId())).append("`B1!").append(firstField.getText())
                                .append("`B1!").append(String.valueOf(channel.getTeam())).append("`B1!")
                                .toString());
                        GameScreen.addToCache(channel);
                    }
                } else {
                    // Other channels send the slot as 1-based (index + 1) with 0 in the field the
                    // cached branch fills with the team.
                    GameScreen.getNetwork()
                            .send(72,
                            new StringBuffer().append(String.valueOf(GameScreen.getTitle())).append("`B1!")
                            .append(String.valueOf(channelIndex + 1)).append("`B1!").append(firstField.getText())
                            .append("`B1!").append(0).append("`B1!").toString());
                }
            } else if (type == 10) {
                // The phone number must be exactly 11 characters and the name non-empty. The
                // request then goes out as code 8000 with both values.
                if (firstField.getText() == null || firstField.getText().equals("")
                        || firstField.getText().length() != 11) {
                    Window.manager.showDialog(new DialogWindow("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7", 11, this));
                    return;
                }
                if (secondField.getText() == null || secondField.getText().equals("")) {
                    Window.manager.showDialog(new DialogWindow("\u60a8\u7684\u540d\u5b57\u4e0d\u80fd\u4e3a\u7a7a", 11, this));
                    return;
                }
                Window.manager.showDialog(new DialogWindow("\u83b7\u53d6\u63a8\u8350\u77ed\u4fe1\u4e2d\uff0c\u8bf7\u7a0d\u5019", 11,
                        this));
                GameScreen.getNetwork().send(8000,
                        new StringBuffer().append(firstField.getText()).append("`B1!").append(secondField.getText())
                                .toString());
            } else if (type == 11) {
                // The month must parse to 1 through 12 and the year to a value from 2011 up to the
                // current year. No request is sent here; the result list is opened after the
                // shared step below.
                if (firstField.getText() == null || firstField.getText().equals("")
                        || MathUtil.parseInt(firstField.getText()) > 12 || MathUtil.parseInt(firstField.getText()) < 1) {
                    Window.manager.showDialog(new DialogWindow("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u6708\u4efd", 11, this));
                    return;
                }
                if (secondField.getText() == null || secondField.getText().equals("")
                        || MathUtil.parseInt(secondField.getText()) < 2011
                        || MathUtil.parseInt(secondField.getText()) > MathUtil.parseInt(TextHelper.formatNow("yyyy"))) {
                    Window.manager.showDialog(new DialogWindow("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u5e74\u4efd", 11, this));
                    return;
                }
            } else if (type == 1) {
                // Names are mapped back to resistCodes entries plus one, so an empty or unmatched
                // row sends 0. Example: a name at index 2 whose code is 5 sends 6.
                int[] resistances = new int[2];
                for (int index = 0; index < LegionScreen.resistNames.length; index++) {
                    if (LegionScreen.resistNames[index].equals(firstField.getText())) {
                        resistances[0] = LegionScreen.resistCodes[index] + 1;
                        break;
                    }
                }
                for (int index = 0; index < LegionScreen.resistNames.length; index++) {
                    if (LegionScreen.resistNames[index].equals(secondField.getText())) {
                        resistances[1] = LegionScreen.resistCodes[index] + 1;
                        break;
                    }
                }
                Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u6297\u6027\u8bbe\u7f6e\u4e2d\uff0c\u8bf7\u7a0d\u5019", 1,
                        this));
                GameScreen.getNetwork()
                        .send(194,
                        new StringBuffer().append(String.valueOf(GameScreen.guild.getId())).append("`B1!")
                        .append(resistances[0]).append("`B1!").append(resistances[1]).toString());
            } else if (type == 12) {
                // The gender is sent as its 0-based index and the profession as index + 1. An
                // unmatched row leaves 0 for either field.
                int[] selection = new int[2];
                for (int index = 0; index < GameScreen.genderNames.length; index++) {
                    if (GameScreen.genderNames[index].equals(firstField.getText())) {
                        selection[0] = index;
                        break;
                    }
                }
                for (int index = 0; index < GameScreen.professionNames.length; index++) {
                    if (GameScreen.professionNames[index].equals(secondField.getText())) {
                        selection[1] = index + 1;
                        break;
                    }
                }
                Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u8f6c\u804c\u8bf7\u6c42\u4e2d\uff0c\u8bf7\u7a0d\u5019", 1,
                        this));
                GameScreen.getNetwork()
                        .send(41000,
                        new StringBuffer().append(selection[0]).append("`B1!").append(selection[1]).append("`B1!")
                        .toString());
            } else if (type == 13) {
                // The profession is sent 1-based, or 0 if the row matches no name, followed by
                // targetId under code 41001. Type 14 below builds the same payload under code 396.
                int profession = 0;
                for (int index = 0; index < GameScreen.professionNames.length; index++) {
                    if (GameScreen.professionNames[index].equals(firstField.getText())) {
                        profession = index + 1;
                        break;
                    }
                }
                Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u8f6c\u804c\u8bf7\u6c42\u4e2d\uff0c\u8bf7\u7a0d\u5019", 1,
                        this));
                GameScreen.getNetwork().send(41001,
                        new StringBuffer().append(profession).append("`B1!").append(targetId).append("`B1!").toString());
            } else if (type == 14) {
                int profession = 0;
                for (int index = 0; index < GameScreen.professionNames.length; index++) {
                    if (GameScreen.professionNames[index].equals(firstField.getText())) {
                        profession = index + 1;
                        break;
                    }
                }
                Window.manager.showDialog(new DialogWindow(
                        "\u63d0\u4ea4\u66f4\u6362\u804c\u4e1a\u8bf7\u6c42\u4e2d\uff0c\u8bf7\u7a0d\u5019", 1, this));
                GameScreen.getNetwork().send(396,
                        new StringBuffer().append(profession).append("`B1!").append(targetId).append("`B1!").toString());
            } else if (type == 6) {
                // A price or count of 0 returns without any message. The purchase check multiplies
                // as a long because two 5-digit rows can reach 99999 * 99999 = 9,999,800,001,
                // which is beyond int range.
                int price = MathUtil.parseInt(firstField.getText());
                int count = MathUtil.parseInt(secondField.getText());
                if (price == 0 || count == 0) {
                    return;
                }
                if (tradeMode == 1) {
                    if ((long) price * count > WorldScene.getPlayer().getSilver()) {
                        Window.manager.showDialog(new DialogWindow("\u60a8\u6ca1\u6709\u8db3\u591f\u7684\u94f6\u4e24", 11, this));
                        return;
                    }
                } else if (tradeMode == 2 && count > WorldScene.getPlayer().getGold()) {
                    Window.manager.showDialog(new DialogWindow("\u60a8\u6ca1\u6709\u8db3\u591f\u7684\u91d1\u7816", 11, this));
                    return;
                }
                Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u8ba2\u5355", 1, this));
                GameScreen.getNetwork()
                        .send(560,
                        new StringBuffer().append(String.valueOf(tradeMode)).append("`B1!").append(price)
                        .append("`B1!").append(count).toString());
            } else if (type == 2) {
                // Name and slogan must be non-empty. The type row always holds a guildTypes entry,
                // so it is not checked. The name and type are appended with no separator between
                // them, then the separator and the slogan.
                if (firstField.getText() == null || firstField.getText().equals("")) {
                    Window.manager.showDialog(new DialogWindow("\u519b\u56e2\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a", 11, this));
                    return;
                }
                if (thirdField.getText() == null || thirdField.getText().equals("")) {
                    Window.manager.showDialog(new DialogWindow("\u519b\u56e2\u53e3\u53f7\u4e0d\u80fd\u4e3a\u7a7a", 11, this));
                    return;
                }
                Window.manager.showDialog(new DialogWindow("\u521b\u5efa\u4e2d", 1, this));
                GameScreen.getNetwork()
                        .send(776,
                        new StringBuffer().append(firstField.getText()).append(secondField.getText()).append("`B1!")
                        .append(thirdField.getText()).toString());
            } else if (type == 3) {
                // The entered value is checked against the bounds for currencyType, and each
                // failure message includes the bound. With currency 1 and equal bounds, the value
                // must match exactly, for example 500 when both bounds are 500.
                int value = MathUtil.parseInt(firstField.getText());
                switch (currencyType) {
                    case 1:
                        if (maxValue == minValue && value != maxValue) {
                            Window.manager.showDialog(new DialogWindow(
                                    "\u8f93\u5165\u7684\u94f6\u4e24\u6570\u4e0e\u5b9e\u9645\u652f\u4ed8\u7684\u94f6\u4e24\u6570\u4e0d\u7b26\uff0c\u65e0\u6cd5\u8d2d\u4e70\uff01",
                                    11, this));
                            return;
                        }
                        if (value > maxValue) {
                            Window.manager.showDialog(new DialogWindow(new StringBuffer()
                                    .append("\u60a8\u6ca1\u6709\u8db3\u591f\u7684\u94f6\u4e24\uff0c\u6216\u8d85\u8fc7\u4e0a\u9650[i=3]r/y.hf[/i][n=9]")
                                    .append(maxValue).append("[/n]").toString(), 11, this));
                            return;
                        }
                        if (value < minValue) {
                            Window.manager.showDialog(new DialogWindow(new StringBuffer()
                                    .append("\u6700\u5c11\u4e0d\u80fd\u5c0f\u4e8e[i=3]r/y.hf[/i][n=9]").append(minValue)
                                    .append("[/n]").toString(), 11, this));
                            return;
                        }
                        break;
                    case 2:
                        if (value > maxValue) {
                            Window.manager.showDialog(new DialogWindow(new StringBuffer()
                                    .append("\u60a8\u6ca1\u6709\u8db3\u591f\u7684\u91d1\u5b50\uff0c\u6216\u8d85\u8fc7\u4e0a\u9650[i=3]r/z.hf[/i][n=9]")
                                    .append(maxValue).append("[/n]").toString(), 11, this));
                            return;
                        }
                        if (value < minValue) {
                            Window.manager.showDialog(new DialogWindow(new StringBuffer()
                                    .append("\u6700\u5c11\u4e0d\u80fd\u5c0f\u4e8e[i=3]r/z.hf[/i][n=9]").append(minValue)
                                    .append("[/n]").toString(), 11, this));
                            return;
                        }
                        break;
                    // Currency 3 uses a fixed text for the upper bound and the minValue number for
                    // the lower one.
                    case 3:
                        if (value > maxValue) {
                            Window.manager.showDialog(new DialogWindow(
                                    "\u8bbe\u7f6e\u7684\u7b49\u7ea7\u4e0d\u80fd\u8d85\u8fc799\u7ea7", 11, this));
                            return;
                        }
                        if (value < minValue) {
                            Window.manager.showDialog(new DialogWindow(new StringBuffer().append("\u7b49\u7ea7\u4e0d\u80fd\u5c0f\u4e8e")
                                    .append(minValue).toString(), 11, this));
                            return;
                        }
                        break;
                    case 4:
                        if (value > maxValue) {
                            Window.manager.showDialog(new DialogWindow("\u60a8\u6ca1\u6709\u8db3\u591f\u7684\u7b79\u7801", 11, this));
                            return;
                        }
                        if (value < minValue) {
                            Window.manager.showDialog(new DialogWindow(new StringBuffer()
                                    .append("\u6700\u5c11\u4e0d\u80fd\u5c0f\u4e8e[i=3]icon/cm.hf[/i][n=9]").append(minValue)
                                    .append("[/n]").toString(), 11, this));
                            return;
                        }
                        break;
                    // Any other currencyType skips all bound checks.
                    default:
                        break;
                }
                // Each known request shows a waiting dialog and sends one of these shapes: the
                // value alone, targetId and value, guild id and value, currency, targetId and
                // value for 921, or targetId, value and 1 for 892. An unlisted code sends nothing
                // but still reaches the shared step.
                if (requestId == 195) {
                    Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u5165\u4f1a\u9650\u5236\u4e2d", 1, this));
                    GameScreen.getNetwork()
                            .send(requestId,
                            new StringBuffer().append(String.valueOf(GameScreen.guild.getId())).append("`B1!")
                            .append(firstField.getText()).toString());
                } else if (requestId == 778) {
                    if (value < minValue) {
                        Window.manager.showDialog(new DialogWindow(new StringBuffer().append("\u6700\u5c11\u8d21\u732e")
                                .append(minValue).append("\u4e24").toString(), 11, this));
                        return;
                    }
                    Window.manager.showDialog(new DialogWindow("\u8d21\u732e\u4e2d", 1, this));
                    GameScreen.getNetwork().send(requestId, firstField.getText());
                } else if (requestId == 881) {
                    Window.manager.showDialog(new DialogWindow("\u4e0b\u6ce8\u4e2d\uff0c\u8bf7\u7a0d\u5019", 1, this));
                    GameScreen.getNetwork().send(requestId,
                            new StringBuffer().append(targetId).append("`B1!").append(firstField.getText()).toString());
                } else if (requestId == 903) {
                    Window.manager.showDialog(new DialogWindow("\u4e0b\u6ce8\u4e2d\uff0c\u8bf7\u7a0d\u5019", 1, this));
                    GameScreen.getNetwork().send(requestId,
                            new StringBuffer().append(targetId).append("`B1!").append(firstField.getText()).toString());
                } else if (requestId == 921) {
                    Window.manager.showDialog(new DialogWindow(
                            "\u53d1\u5e03\u60a8\u7684\u6311\u6218\u4e2d\uff0c\u8bf7\u7a0d\u5019", 1, this));
                    GameScreen.getNetwork()
                            .send(requestId,
                            new StringBuffer().append(currencyType).append("`B1!").append(targetId).append("`B1!")
                            .append(firstField.getText()).toString());
                } else if (requestId == 877) {
                    Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u6253\u5305\u4ef7\u683c\u4e2d", 1, this));
                    GameScreen.getNetwork().send(requestId, firstField.getText());
                } else if (requestId == 892) {
                    Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u8d2d\u4e70\u8bf7\u6c42\u4e2d", 1, this));
                    GameScreen.getNetwork()
                            .send(requestId,
                            new StringBuffer().append(targetId).append("`B1!").append(firstField.getText())
                            .append("`B1!").append(1).toString());
                } else if (requestId == 805) {
                    Window.manager.showDialog(new DialogWindow("\u6b63\u5728\u63d0\u53d6\u8fd9\u4e2a\u9644\u4ef6", 1, this));
                    GameScreen.getNetwork().send(requestId,
                            new StringBuffer().append(targetId).append("`B1!").append(firstField.getText()).toString());
                } else if (requestId == 6505) {
                    Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u8d2d\u4e70\u8bf7\u6c42\u4e2d", 1, this));
                    GameScreen.getNetwork().send(requestId,
                            new StringBuffer().append(targetId).append("`B1!").append(firstField.getText()).toString());
                } else if (requestId == 41002) {
                    Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u5151\u6362\u8bf7\u6c42\u4e2d", 1, this));
                    GameScreen.getNetwork().send(requestId,
                            new StringBuffer().append(targetId).append("`B1!").append(firstField.getText()).toString());
                }
            } else if (type == 4) {
                // Empty text is refused, and when minLength is positive, text shorter than it is
                // refused too. Example: minLength 4 rejects "abc".
                if (firstField.getText() == null || firstField.getText().equals("")) {
                    Window.manager.showDialog(new DialogWindow("\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", 11, this));
                    return;
                }
                if (minLength > 0 && firstField.getText().length() < minLength) {
                    Window.manager.showDialog(new DialogWindow(new StringBuffer().append("\u5b57\u6570\u4e0d\u80fd\u5c11\u4e8e")
                            .append(minLength).toString(), 11, this));
                    return;
                }
                if (requestId == 775) {
                    Window.manager.showDialog(new DialogWindow("\u6563\u8d22\u4e2d\uff0c\u8bf7\u7a0d\u5019", 1, this));
                    GameScreen.getNetwork().send(requestId,
                            new StringBuffer().append(targetId).append("`B1!").append(firstField.getText()).toString());
                } else if (requestId == 6120) {
                    // 6120 sends nothing itself. It opens a record list for the entered text, with
                    // this form as its parent.
                    RecordListScreen resultList = new RecordListScreen(this, null, "\u7ed3\u62dc\u5e2d\u4f4d", 6120,
                            firstField.getText(), false);
                    Window.manager.pushPanel(resultList);
                } else if (requestId == 210) {
                    Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u65b0\u53e3\u53f7\u4e2d\uff0c\u8bf7\u7a0d\u5019", 1,
                            this));
                    GameScreen.getNetwork().send(requestId, firstField.getText());
                } else if (requestId == 780) {
                    Window.manager.showDialog(new DialogWindow("\u6b63\u5728\u641c\u7d22\uff0c\u8010\u5fc3\u7b49\u5f85", 1, this));
                    GameScreen.getNetwork().send(requestId, firstField.getText());
                } else if (requestId == 900) {
                    Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u540d\u5b57\u4e2d\uff0c\u8bf7\u7a0d\u5019", 1, this));
                    GameScreen.getNetwork().send(requestId,
                            new StringBuffer().append(firstField.getText()).append("`B1!").append(targetId).toString());
                } else if (requestId == 876) {
                    Window.manager.showDialog(new DialogWindow(
                            "\u63d0\u4ea4\u644a\u4f4d\u540d\u79f0\u4e2d\uff0c\u8bf7\u7a0d\u5019", 1, this));
                    GameScreen.getNetwork().send(requestId, firstField.getText());
                } else if (requestId == 891) {
                    // 891 opens a search result list under this form's parent, with its own
                    // four-entry menu. The shared step below is skipped for 891.
                    ListScreen resultForm = new RecordListScreen(parent, null, "\u641c\u7d22\u7ed3\u679c", 891,
                            firstField.getText(), true);
                    resultForm.showMenu(new String[]{"\u644a\u4f4d\u8be6\u60c5", "\u548c\u644a\u4e3b\u79c1\u804a",
                            "\u644a\u4e3b\u6210\u4ea4\u8bb0\u5f55", "\u644a\u4e3b\u8d44\u6599"});
                    Window.manager.pushPanel(resultForm);
                } else {
                    // Any other code, 88 included, sends the text alone. For 88 a result list is
                    // also opened after the shared step.
                    Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u5185\u5bb9\u4e2d\uff0c\u8bf7\u7a0d\u5019", 1, this));
                    GameScreen.getNetwork().send(requestId, firstField.getText());
                }
            } else if (type == 5) {
                if (requestId == 691) {
                    // Training asks for confirmation first; the answer arrives in onDialogResult.
                    StringBuffer buffer = new StringBuffer();
                    // Experience is trainExpPerHour * amount plus trainExpPerHour * (amount - 1) /
                    // 100 in integer division. Example: 100 per hour for 3 hours gives 300 + 2 =
                    // 302, with 60 stamina (20 per hour) and a cost of trainGoldCost * 3.
                    buffer.append(new StringBuffer().append("\u8bad\u7ec3[c=ffff00]").append(amount)
                            .append("[/c]\u5c0f\u65f6\uff0c").toString());
                    buffer.append(new StringBuffer().append("\u5c06\u83b7\u5f97[c=ffff00]")
                            .append(EventPage.trainExpPerHour * amount + EventPage.trainExpPerHour * (amount - 1L) / 100L)
                            .append("[/c]\u70b9\u7ecf\u9a8c\u3002").toString());
                    buffer.append(TextHelper.lineBreak);
                    buffer.append(new StringBuffer().append("\u5c06\u82b1\u8d39[i=3]r/z.hf[/i][n=9]")
                            .append(EventPage.trainGoldCost * amount).append("[/n]\uff0c").toString());
                    buffer.append(new StringBuffer().append("\u5e76\u6d88\u8017[c=ffff00]").append(amount * 20L)
                            .append("[/c]\u70b9\u4f53\u529b\u503c\u3002").toString());
                    buffer.append(TextHelper.lineBreak);
                    buffer.append(new StringBuffer().append("\u786e\u8ba4\u8981\u8bad\u7ec3[c=ffff00]").append(amount)
                            .append("[/c]\u5c0f\u65f6\u4e48\uff1f").toString());
                    Window.manager.showDialog(new DialogWindow(buffer.toString(), 19, this));
                } else if (requestId == 633) {
                    // The remaining request codes each show their own waiting text and send
                    // targetId and amount. 892 instead sends targetId, the total amount *
                    // unitPrice, and amount. Codes not listed here send nothing.
                    Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u4fee\u70bc\u4e2d", 1, this));
                    GameScreen.getNetwork().send(requestId,
                            new StringBuffer().append(targetId).append("`B1!").append(amount).toString());
                } else if (requestId == 634) {
                    Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u4fee\u70bc\u4e2d", 1, this));
                    GameScreen.getNetwork().send(requestId,
                            new StringBuffer().append(targetId).append("`B1!").append(amount).toString());
                } else if (requestId != 641 && requestId != 6406) {
                    if (requestId != 642 && requestId != 6407) {
                        if (requestId == 612) {
                            Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u51fa\u552e\u8bf7\u6c42\u4e2d", 1, this));
                            GameScreen.getNetwork().send(requestId,
                                    new StringBuffer().append(targetId).append("`B1!").append(amount).toString());
                        } else if (requestId != 601 && requestId != 611 && requestId != 621) {
                            if (requestId == 322) {
                                Window.manager.showDialog(new DialogWindow("\u6b63\u5728\u4e22\u5f03\u4e2d", 1, this));
                                GameScreen.getNetwork().send(322,
                                        new StringBuffer().append(targetId).append("`B1!").append(amount).toString());
                            } else if (requestId == 892) {
                                Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u8d2d\u4e70\u8bf7\u6c42\u4e2d", 1, this));
                                GameScreen.getNetwork()
                                        .send(requestId,
                                        new StringBuffer().append(targetId).append("`B1!").append(amount * unitPrice)
                                        .append("`B1!").append(amount).toString());
                            }
                        } else {
                            Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u8d2d\u4e70\u8bf7\u6c42\u4e2d", 1, this));
                            GameScreen.getNetwork().send(requestId,
                                    new StringBuffer().append(targetId).append("`B1!").append(amount).toString());
                        }
                    } else {
                        Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u63d0\u53d6\u8bf7\u6c42\u4e2d", 1, this));
                        GameScreen.getNetwork().send(requestId,
                                new StringBuffer().append(targetId).append("`B1!").append(amount).toString());
                    }
                } else {
                    Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u5b58\u50a8\u8bf7\u6c42\u4e2d", 1, this));
                    GameScreen.getNetwork().send(requestId,
                            new StringBuffer().append(targetId).append("`B1!").append(amount).toString());
                }
            } else if (type == 8) {
                // The loan form sends only for code 6507, with the amount as plain text.
                if (requestId == 6507) {
                    Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u501f\u6b3e\u4fe1\u606f\u4e2d", 1, this));
                    GameScreen.getNetwork().send(6507, String.valueOf(amount));
                }
            } else if (type == 9) {
                // Both current values must be non-empty, and the new value must be too for actions
                // 1 and 2. The request code then decides whether two or three values are sent.
                if (firstField.getText() == null || firstField.getText().equals("")) {
                    Window.manager.showDialog(new DialogWindow("\u5f53\u524d\u5e10\u53f7\u4e0d\u80fd\u4e3a\u7a7a", 11, this));
                    return;
                }
                if (secondField.getText() == null || secondField.getText().equals("")) {
                    Window.manager.showDialog(new DialogWindow("\u5f53\u524d\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", 11, this));
                    return;
                }
                if (accountAction == 1) {
                    if (thirdField.getText() == null || thirdField.getText().equals("")) {
                        Window.manager.showDialog(new DialogWindow("\u65b0\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", 11, this));
                        return;
                    }
                } else if (accountAction == 2 && (thirdField.getText() == null || thirdField.getText().equals(""))) {
                    Window.manager.showDialog(new DialogWindow("\u65b0\u5e10\u53f7\u4e0d\u80fd\u4e3a\u7a7a", 11, this));
                    return;
                }
                // 2051 and 2052 send all three values and so need a form built with action 1 or 2.
                // 2050 and 2055 send two. Other codes add the third value only when that row
                // exists.
                if (requestId != 2051 && requestId != 2052) {
                    if (requestId != 2050 && requestId != 2055) {
                        Window.manager.showDialog(new DialogWindow("\u83b7\u53d6\u77ed\u4fe1\u4e2d", 1, this));
                        GameScreen.getNetwork()
                                .send(requestId,
                                new StringBuffer().append(firstField.getText()).append("`B1!").append(secondField.getText())
                                .append(thirdField == null ? ""
                                        : new StringBuffer().append("`B1!").append(thirdField.getText()).toString())
                                .toString());
                    } else {
                        Window.manager.showDialog(new DialogWindow("\u83b7\u53d6\u77ed\u4fe1\u4e2d", 1, this));
                        GameScreen.getNetwork().send(requestId,
                                new StringBuffer().append(firstField.getText()).append("`B1!")
                                        .append(secondField.getText()).toString());
                    }
                } else {
                    Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u4fee\u6539\u8bf7\u6c42\u4e2d", 1, this));
                    GameScreen.getNetwork()
                            .send(requestId,
                            new StringBuffer().append(firstField.getText()).append("`B1!").append(secondField.getText())
                            .append("`B1!").append(thirdField.getText()).toString());
                }
            }
            // After a submit that was not stopped by a check, the right soft key is passed to the
            // base class, the same call the right key itself makes. 691 waits for its
            // confirmation, and 891 has already pushed its list.
            if (requestId != 691 && requestId != 891) {
                super.handlePointer(Window.getSoftKeyRight(), action);
            }
            // The friend search list gets four menu entries in scene type 5 and five entries
            // elsewhere. It is built under this form's parent and shows a waiting title until
            // results arrive.
            if (type == 4 && requestId == 88) {
                Object result = null;
                String[] items;
                if (WorldScene.player.getSceneType() == 5) {
                    items = new String[]{"\u67e5\u770b\u8d44\u6599", "\u79c1\u804a", "\u52a0\u4e3a\u597d\u53cb",
                            "\u53d1\u90ae\u5305"};
                } else {
                    items = new String[]{"\u67e5\u770b\u8d44\u6599", "\u79c1\u804a", "\u52a0\u4e3a\u597d\u53cb",
                            "\u53d1\u90ae\u5305", "\u5207\u78cb"};
                }
                RecordListScreen resultList = new RecordListScreen(parent, null, "\u641c\u7d22\u597d\u53cb", 88,
                        firstField.getText(), true);
                resultList.setTitle2("\u83b7\u53d6\u641c\u7d22\u7ed3\u679c\u4e2d");
                resultList.showMenu(items);
                Window.manager.pushPanel(resultList);
            } else if (type == 11) {
                // The month search sends the year first, then the separator, then the month. The
                // title is built from the same two rows under request code 2020.
                StringBuffer buffer = new StringBuffer();
                buffer.append(secondField.getText());
                buffer.append("`B1!");
                buffer.append(firstField.getText());
                Object result = null;
                String[] items;
                if (WorldScene.player.getSceneType() == 5) {
                    items = new String[]{"\u8be6\u7ec6\u6218\u7ee9", "\u67e5\u770b\u8d44\u6599", "\u79c1\u804a",
                            "\u53d1\u90ae\u5305"};
                } else {
                    items = new String[]{"\u8be6\u7ec6\u6218\u7ee9", "\u67e5\u770b\u8d44\u6599", "\u79c1\u804a",
                            "\u53d1\u90ae\u5305", "\u5207\u78cb"};
                }
                ListScreen resultForm = new RecordListScreen(parent, null,
                        new StringBuffer().append(secondField.getText()).append("\u5e74").append(firstField.getText())
                        .append("\u6708\u6218\u51b5").toString(), 2020, buffer.toString(), true);
                resultForm.showMenu(items);
                Window.manager.pushPanel(resultForm);
            }
        } else if (keyCode == Window.getSoftKeyRight()) {
            super.handlePointer(keyCode, action);
        }
    }

    /**
     * Writes a menu pick into the row that has focus. Only modes that open menus react; other
     * types ignore the call.
     */
    public void onItemSelected(String item) {
        if (type == 1) {
            if (focusIndex == 0) {
                firstField.setText(item);
            } else if (focusIndex == 1) {
                // The secondary resistance may not repeat the primary. When it does, a message is
                // shown and the row keeps its old value.
                if (item.equals(firstField.getText())) {
                    Window.manager.showDialog(new DialogWindow(
                            "\u526f\u6297\u6027\u4e0d\u80fd\u548c\u4e3b\u6297\u6027\u4e00\u6837", 11, this));
                    return;
                }
                secondField.setText(item);
            }
        } else if (type == 12) {
            if (focusIndex == 0) {
                firstField.setText(item);
            } else if (focusIndex == 1) {
                secondField.setText(item);
            }
        } else if (type != 13 && type != 14) {
            // In the guild form only the type row is filled from a menu. Picks arriving with other
            // focus are dropped.
            if (type == 2 && focusIndex == 1) {
                secondField.setText(item);
            }
        } else {
            // Types 13 and 14 have one row, so the pick always goes there.
            firstField.setText(item);
        }
    }

    /**
     * Only the training confirmation (dialog type 19) is handled here. Left sends the request with
     * the amount and pushes the parent panel; right closes the dialog and leaves the form open
     * with the same amount.
     */
    public void onDialogResult(int dialogType, int keyCode) {
        if (dialogType == 19) {
            if (keyCode == Window.getSoftKeyLeft()) {
                Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u8bad\u7ec3\u8bf7\u6c42\u4e2d", 1, this));
                GameScreen.getNetwork().send(requestId, String.valueOf(amount));
                Window.manager.pushPanel(parent);
            } else if (keyCode == Window.getSoftKeyRight()) {
                Window.manager.closeDialog();
            }
        }
    }

    /**
     * Dialog events have no effect on this form.
     */
    public void onDialogEvent(int code, int status, Object data) {}

    /**
     * Messages delivered to this form go straight to the parent screen; the form keeps no reply
     * handling of its own.
     */
    public void onMessage(int code, Object data) {
        parent.onMessage(code, data);
    }

    public void setOffset(int code) {
        // A fight screen parent receives the offset itself. With any other parent, the base class
        // handles it.
        if (parent instanceof FightScreen) {
            parent.setOffset(code);
        } else {
            super.setOffset(code);
        }
    }
}
