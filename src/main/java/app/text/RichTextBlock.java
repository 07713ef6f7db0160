/*
 * Turns a markup string into positioned child MenuItems and draws them as one menu entry.
 * parseMarkup walks the string for bracket tags, sends plain runs to addText and each recognised
 * tag to a matching add method. Every add method places its item using shared layout state:
 * finished items in lines, the line being filled in currentLine with its running width and height,
 * the total itemHeight and the widest line in maxLineWidth. The four- and five-argument
 * constructors wrap within a fixed width, breaking lines when an item does not fit, while the
 * three-argument constructor sets items side by side in one row whose width grows in itemWidth.
 * alignOffset sets how items of different heights sit together, appendText lays out more text
 * after what exists, updateIndent reads maxLineWidth so it belongs after layout, and paint draws
 * only what has reached lines.
 */
package app.text;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.core.Window;
import app.game.GameScreen;
import app.util.MathUtil;
import app.util.TextHelper;
import game.sprite.Sprite;
import game.ui.WorldScene;

/**
 * Acts as a single MenuItem: its height is the laid-out height, it reports itself selectable from
 * a constructor flag, and key and pointer input are ignored.
 */
public class RichTextBlock extends MenuItem {
    /**
     * Laid-out items in the order they were placed; each carries its own x and y relative to the
     * block, and paint draws from this vector alone.
     */
    private Vector lines;
    /**
     * Items of the line still being filled in wrap mode; they move into lines when the line breaks
     * or parsing ends. The three-argument constructor leaves it unset, and the non-wrapping paths
     * never read it.
     */
    private Vector currentLine;
    /**
     * Height of the tallest item on the current line so far; it is added to itemHeight when the
     * line closes, so itemHeight is always the y of the current line's top.
     */
    private int currentLineHeight;
    /**
     * Sum of item widths on the current line, which is also the x given to the next item placed on
     * it.
     */
    private int currentLineWidth;
    /**
     * Wrap width copied from the constructor width; an item joins the current line only if its
     * width is at most maxWidth minus currentLineWidth.
     */
    private int maxWidth;
    /**
     * Read only by alignOffset: 0 gives no vertical offset, 1 half the height difference, 2 the
     * whole difference.
     */
    private int alignment;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    /**
     * True for the width-taking constructors; every add method branches on it to choose line
     * breaking or the single-row layout.
     */
    private boolean wrap;
    private String text;
    private boolean interactive;
    /**
     * Widest line seen, raised as each item lands rather than when a line closes; updateIndent
     * uses it to find spare room.
     */
    private int maxLineWidth;
    /**
     * When true, a bracket name that is not a built-in tag and matches a key in
     * GameScreen.emoteIcons becomes an emote item; otherwise such brackets stay literal text.
     */
    private boolean parseCustomTags;
    /**
     * Horizontal shift added to every item in paint; zero until updateIndent runs.
     */
    private int indent = 0;
    private final String openBracket = "[";
    /**
     * closeTagStart and closeBracket build the closing tag parseMarkup searches for; tag letter
     * 'c' gives "[/c]".
     */
    private final String closeTagStart = "[/";
    private final String closeBracket = "]";
    private final String equalsSign = "=";
    private final String underlineTag = "[u]";

    /**
     * Wrapping block with emote names off; identical to the five-argument form with
     * parseCustomTags false.
     */
    public RichTextBlock(int itemWidth, String text, int alignment, boolean interactive) {
        this(itemWidth, text, alignment, false, interactive);
    }

    /**
     * Wrapping layout. Fields are set before parseMarkup because the add methods read maxWidth,
     * wrap and parseCustomTags and need both vectors. itemWidth stays the given width; only the
     * height grows with content.
     */
    public RichTextBlock(int itemWidth, String text, int alignment, boolean parseCustomTags, boolean interactive) {
        this.lines = new Vector(4, 4);
        this.currentLine = new Vector(4, 4);
        this.itemWidth = itemWidth;
        this.maxWidth = itemWidth;
        this.alignment = alignment;
        this.wrap = true;
        this.text = text;
        this.interactive = interactive;
        this.parseCustomTags = parseCustomTags;
        this.parseMarkup(text);
    }

    /**
     * Single-row layout: there is no wrap width, so each item is placed at the current itemWidth
     * and itemWidth then grows by its width. interactive is assigned after parsing, which parsing
     * never reads, and parseCustomTags keeps its default false.
     */
    public RichTextBlock(String text, int alignment, boolean interactive) {
        this.lines = new Vector(4, 4);
        this.alignment = alignment;
        this.wrap = false;
        this.text = text;
        this.parseMarkup(text);
        this.interactive = interactive;
    }

    public int getMaxLineWidth() {
        return this.maxLineWidth;
    }

    /**
     * Sets the paint indent to three times TextHelper.chineseCharWidth, capped at the room left
     * between itemWidth and the widest line. With a char width of 12 the target is 36; an
     * itemWidth of 200 and maxLineWidth of 180 leave 20, so indent becomes 20.
     */
    public void updateIndent() {
        this.indent = TextHelper.chineseCharWidth * 3;

        if (itemWidth - maxLineWidth < indent) {
            indent = itemWidth - maxLineWidth;
        }
    }

    public String getText() {
        return this.text;
    }

    /**
     * Draws each item in lines offset by the block's position, the indent and Window.textOffset.
     * The selected flag is not passed on: children are always painted unselected.
     */
    public void paint(Graphics g, int posX, int posY, boolean selected) {
        for (int i = 0; i < this.lines.size(); i++) {
            MenuItem item = (MenuItem) this.lines.elementAt(i);
            item.paint(g, posX + item.getPosX() + indent, posY + item.getPosY() + Window.textOffset, false);
        }
    }


    // Splits the text into items for each [x]...[/x] tag and lays them out in lines.
    private void parseMarkup(String markupText) {
        // [u] is expanded first into a [c=ffff00] colour run holding the player's label, so the
        // loop below parses it like any colour tag. With no label it is left in place; 'u' is not
        // a tag letter, so it goes through the emote branch or stays as text.
        if (markupText.indexOf("[u]") != -1 && WorldScene.getPlayer().getLabel() != null) {
            markupText = TextHelper.replaceAll(markupText, "[u]", "[c=ffff00]" + WorldScene.getPlayer().getLabel() + "[/c]");
        }

        // currentPos marks the start of text not yet laid out; bracketIndex is the last '['
        // examined, and each search resumes just after it.
        int currentPos = 0;
        int bracketIndex = -1;



        // Each pass finds the next '['. A handled tag moves bracketIndex to the last character of
        // its closing tag so its content is never rescanned, which means tags nested inside
        // another tag's content are taken as literal text; for "[c=ff0000]a[i=3]x[/i][/c]" the
        // colour run is the text "a[i=3]x[/i]".
        for (int textLength = markupText.length(); (bracketIndex = markupText.indexOf("[", bracketIndex + 1)) != -1; ) {
            // A '[' as the final character cannot start a tag; the next search from past it finds
            // nothing, the loop ends, and the bracket goes out with the final plain-text flush.
            if (bracketIndex + 1 >= textLength) {
                continue;
            }

            char tagChar = markupText.charAt(bracketIndex + 1);

            // Only these letters right after '[' start built-in tags; anything else, including the
            // '/' of a stray closing tag, goes to the emote branch or stays as text.
            if (tagChar == 'c' ||
                    tagChar == 'i' ||
                    tagChar == 'n' ||
                    tagChar == 'p' ||
                    tagChar == 'e' ||
                    tagChar == 't' ||
                    tagChar == 'l' ||
                    tagChar == 'm' ||
                    tagChar == 'k') {
                // Text before the tag is laid out first so items keep source order. If the closing
                // tag then turns out to be missing, currentPos stays on this '[' and the unmatched
                // tag is later laid out as plain text together with what follows it.
                this.addPlainText(markupText.substring(currentPos, bracketIndex));

                currentPos = bracketIndex;
                String closeTag = this.closeTagStart + tagChar + this.closeBracket;
                // The search starts at the opening bracket, so the first matching closing tag ends
                // the run; a second opening tag of the same letter before it becomes part of the
                // content.
                int closeTagIndex = markupText.indexOf(closeTag, bracketIndex);

                switch (tagChar) {
                    case 'c':
                        if (closeTagIndex != -1) {
                            // Content begins after the first ']' following the '['; for
                            // "[c=ff8800]hi[/c]" that is the 'h', and colorStartTag is
                            // "[c=ff8800]".
                            int contentStart = markupText.indexOf("]", bracketIndex) + 1;
                            String colorStartTag = markupText.substring(
                                    currentPos,
                                    contentStart
                            );
                            currentPos = contentStart;
                            int colorEndIndex = closeTagIndex;
                            // Hex digits between '=' and the tag's final ']' become the colour:
                            // "ff8800" gives 0xFF8800. A non-hex value, or a tag without '=' such
                            // as "[c]", makes Integer.parseInt throw NumberFormatException, which
                            // parseMarkup does not catch.
                            int textColor = Integer.parseInt(
                                    colorStartTag.substring(
                                            colorStartTag.indexOf(this.equalsSign) + 1,
                                            colorStartTag.length() - 1
                                    ),
                                    16
                            );

                            String coloredContent = markupText.substring(
                                    currentPos,
                                    colorEndIndex
                            );

                            // Both cursors jump past "[/c]": currentPos to the first character
                            // after it, bracketIndex to its ']' so the next indexOf starts right
                            // after.
                            currentPos = closeTagIndex + closeTag.length();
                            bracketIndex = closeTagIndex + closeTag.length() - 1;

                            // The run goes to addText directly, not through addPlainText, so an
                            // empty coloured run is not filtered out here.
                            this.addText(coloredContent, textColor);
                        }
                        break;

                    case 'i':

                        if (closeTagIndex != -1) {
                            int imageStart = markupText.indexOf("]", bracketIndex) + 1;
                            String imageTag = markupText.substring(
                                    currentPos,
                                    imageStart
                            );
                            currentPos = imageStart;
                            // The number after '=' tells addImage how to read the content: 1 keeps
                            // the part before '|', 2 turns a name into an icon path, 3 uses it as
                            // a path.
                            int imageType = MathUtil.parseInt(
                                    imageTag.substring(
                                            imageTag.indexOf(this.equalsSign) + 1,
                                            imageTag.length() - 1
                                    )
                            );
                            int imageEnd = closeTagIndex;
                            String imageContent = markupText.substring(currentPos, imageEnd);
                            currentPos = closeTagIndex + closeTag.length();
                            bracketIndex = closeTagIndex + closeTag.length() - 1;
                            this.addImage(imageContent, imageType);
                        }
                        break;

                    case 'n':

                        if (closeTagIndex != -1) {
                            int iconStart = markupText.indexOf("]", bracketIndex) + 1;
                            String iconTag = markupText.substring(
                                    currentPos,
                                    iconStart
                            );
                            // The '=' value is optional for this tag: "[n]7[/n]" gives flags 0,
                            // while "[n=21]7[/n]" parses hex 21 as 33, which addIcon splits into 1
                            // and 2.
                            int iconFlags = 0;
                            int iconEquals = iconTag.indexOf(this.equalsSign);
                            if (iconEquals != -1) {
                                iconFlags = Integer.parseInt(
                                        iconTag.substring(iconEquals + 1, iconTag.length() - 1),
                                        16
                                );
                            }
                            currentPos = iconStart;
                            int iconEnd = closeTagIndex;
                            String iconId = markupText.substring(currentPos, iconEnd);
                            currentPos = closeTagIndex + closeTag.length();
                            bracketIndex = closeTagIndex + closeTag.length() - 1;
                            // The content is the id handed to addIcon.
                            this.addIcon(MathUtil.parseInt(iconId), iconFlags);
                        }
                        break;

                    case 'p':
                    case 'e':
                    case 't':
                    case 'l':
                    case 'm':
                    case 'k':
                        // For these six tags anything between the letter and ']' is skipped; only
                        // the content between the tags is passed on, as the parameter string of
                        // the matching add method.
                        if (closeTagIndex != -1) {
                            int userStart = markupText.indexOf("]", bracketIndex) + 1;
                            currentPos = userStart;
                            int userEnd = closeTagIndex;
                            String username = markupText.substring(currentPos, userEnd);
                            currentPos = closeTagIndex + closeTag.length();
                            bracketIndex = closeTagIndex + closeTag.length() - 1;

                            // The letter picks the item: p a ScorePair, e a ProgressBar, t a
                            // CountdownItem, l a RankBadge, m a ComponentSlot from text, k a
                            // KeyBadge.
                            if (tagChar == 'p') {
                                this.addBox(username);
                            } else if (tagChar == 'e') {
                                this.addSpace(username);
                            } else if (tagChar == 't') {
                                this.addLabel(username);
                            } else if (tagChar == 'l') {
                                this.addBar(username);
                            } else if (tagChar == 'm') {
                                this.addMention(username);
                            } else if (tagChar == 'k') {
                                this.addKey(username);
                            }
                        }
                        break;
                }

            } else if (this.parseCustomTags) {
                // [name] is replaced by the matching emote sprite, if one exists
                int tagEnd = markupText.indexOf("]", bracketIndex);
                // Without a closing ']' there is no name to look up, so the bracket is left as
                // text.
                if (tagEnd == -1) {
                    continue;
                }

                // calculatedEnd is the same index as tagEnd.
                int calculatedEnd = markupText.indexOf("]", bracketIndex);
                String emoteName = markupText.substring(bracketIndex + 1, calculatedEnd);
                // The lookup key is the text inside the brackets, so "[wave]" looks up "wave".
                Sprite emoteSprite = (Sprite) GameScreen.emoteIcons.get(emoteName);

                // An unknown name changes nothing: currentPos stays put, so the bracketed name is
                // laid out with the surrounding plain text.
                if (emoteSprite != null) {
                    this.addPlainText(markupText.substring(currentPos, bracketIndex));
                    this.addUserLink(emoteSprite);
                    // The emote replaces the whole bracketed name; both cursors skip to its ']'.
                    currentPos = tagEnd + 1;
                    bracketIndex = tagEnd;
                }
            }
        }

        // Text after the last handled tag, or all of it when no tag was handled; addPlainText
        // ignores an empty tail.
        this.addPlainText(markupText.substring(currentPos));

        // Closes the last line so its items reach lines and its height counts in itemHeight. Each
        // call therefore leaves no open line, so text added later by appendText starts at x 0 on a
        // new line. In single-row mode items already went straight into lines.
        if (this.wrap) {
            for (int i = 0; i < this.currentLine.size(); i++) {
                this.lines.addElement(this.currentLine.elementAt(i));
            }
            this.currentLine.removeAllElements();

            this.itemHeight += this.currentLineHeight;
            this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
            this.currentLineWidth = 0;
            this.currentLineHeight = 0;
        }
    }

    /**
     * Adds text to the block and returns how much taller it became. Only the new text is parsed,
     * on top of the existing layout state: in wrap mode it starts on a fresh line under the old
     * content; in single-row mode it continues the row, and the result is non-zero only if a
     * taller item raises the row height.
     */
    public int appendText(String text) {
        // text keeps the raw markup as passed in, before any [u] expansion.
        this.text += text;
        int previousHeight = this.itemHeight;
        this.parseMarkup(text);
        int heightDelta = this.itemHeight - previousHeight;

        return heightDelta;
    }

    /**
     * Skips null and empty runs, so text between adjacent tags adds no item; other text gets the
     * default colour 16777215 (0xFFFFFF).
     */
    private void addPlainText(String text) {
        if (text == null) {
            return;
        }

        if (text.length() == 0) {
            return;
        }

        this.addText(text, 16777215);
    }

    /**
     * Lays out a run in one colour. In wrap mode the run is split by TextHelper.splitLines, the
     * pieces are placed one by one with a line break forced between consecutive pieces, and a
     * piece too wide for the space left is cut to fill the line while the rest continues on
     * following lines. In single-row mode the whole run becomes one TextLabel.
     */
    private void addText(String text, int color) {
        if (text == null) {
            return;
        }

        if (this.wrap) {
            String[] lines = TextHelper.splitLines(text);

            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                int lineWidth = TextHelper.stringWidth(line);
                // Room left on the current line; with maxWidth 160 and 100 already used, a piece
                // 70 wide does not fit but one 60 wide does.
                int remainingSpace = this.maxWidth - this.currentLineWidth;

                if (lineWidth <= remainingSpace) {
                    MenuItem item = new TextLabel(color, line);
                    item.setPosX(this.currentLineWidth);
                    // y is the top of the current line, which equals the combined height of all
                    // closed lines.
                    item.setPosY(this.itemHeight);

                    // Keeps every item on the line at its alignOffset from the tallest one. With
                    // alignment 1 and a line of height 12, a 20-high item raises the line to 20
                    // and shifts the earlier items by 4; an 8-high item added afterwards is
                    // shifted by 6. Since shifts add up, an 8-high item placed before the 20-high
                    // one also ends at 2 + 4 = 6, up to rounding of odd halves.
                    if (this.currentLineHeight != item.getItemHeight()) {
                        if (this.currentLineHeight < item.getItemHeight()) {
                            int yAdjust = this.alignOffset(item.getItemHeight() - this.currentLineHeight);
                            this.currentLineHeight = item.getItemHeight();

                            for (int j = 0; j < this.currentLine.size(); j++) {
                                ((MenuItem) this.currentLine.elementAt(j)).scrollY(yAdjust);
                            }
                        } else if (this.currentLineHeight > item.getItemHeight()) {
                            int yAdjust = this.alignOffset(this.currentLineHeight - item.getItemHeight());
                            item.scrollY(yAdjust);
                        }
                    }

                    this.currentLine.addElement(item);
                    this.currentLineWidth += lineWidth;
                    // maxLineWidth is raised as each item lands, so it is already correct when the
                    // line later closes.
                    this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
                } else {
                    // fill the rest of the current line, then break the remainder into full-width lines
                    remainingSpace = this.maxWidth - this.currentLineWidth;
                    // truncateToWidth gives the part of the piece that fits in the room left;
                    // feeding it back into addText makes it take the same placement and alignment
                    // steps as any fitting piece.
                    String partialLine = TextHelper.truncateToWidth(line, remainingSpace, false);

                    this.addText(partialLine, color);

                    // The current line is closed: its items move to lines, its height is added to
                    // itemHeight, and width and height restart at 0.
                    for (int j = 0; j < this.currentLine.size(); j++) {
                        this.lines.addElement(this.currentLine.elementAt(j));
                    }

                    this.currentLine.removeAllElements();
                    this.itemHeight += this.currentLineHeight;
                    this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
                    this.currentLineWidth = 0;
                    this.currentLineHeight = 0;

                    // The rest is taken by length, so it starts exactly where the cut part ended.
                    String remainingText = line.substring(partialLine.length());

                    // Full-width slices go straight into lines, one per line, without passing
                    // through currentLine, so no alignment shift applies to them and itemHeight
                    // grows by each slice's height. A rest 350 wide with maxWidth 160 yields two
                    // slices of up to 160 and a tail of about 30 for the current line.
                    while (TextHelper.stringWidth(remainingText) > this.maxWidth) {
                        partialLine = TextHelper.truncateToWidth(remainingText, this.maxWidth, false);
                        MenuItem item = new TextLabel(color, partialLine);
                        item.setPosX(this.currentLineWidth);
                        item.setPosY(this.itemHeight);
                        // currentLineWidth is 0 throughout this loop, so every slice sits at x 0.
                        this.lines.addElement(item);

                        this.itemHeight += item.getItemHeight();
                        this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
                        this.currentLineWidth = 0;
                        this.currentLineHeight = 0;
                        remainingText = remainingText.substring(partialLine.length());
                    }

                    // The final part that fits opens a new current line, so following items can
                    // join it on the same row.
                    if (remainingText.length() > 0) {
                        MenuItem item = new TextLabel(color, remainingText);
                        item.setPosX(this.currentLineWidth);
                        item.setPosY(this.itemHeight);
                        this.currentLine.addElement(item);
                        this.currentLineHeight = item.getItemHeight();
                        this.currentLineWidth = TextHelper.stringWidth(remainingText);
                        this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
                    }
                }

                // Every piece except the last ends its line, so a run split into three pieces
                // gives at least two line breaks; the last piece's line stays open for what
                // follows.
                if (i < lines.length - 1) {
                    for (int j = 0; j < this.currentLine.size(); j++) {
                        this.lines.addElement(this.currentLine.elementAt(j));
                    }

                    this.currentLine.removeAllElements();
                    this.itemHeight += this.currentLineHeight;
                    this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
                    this.currentLineWidth = 0;
                    this.currentLineHeight = 0;
                }
            }
        } else {
            // Single-row placement: x is the row width so far, and itemHeight tracks the tallest
            // item, with earlier items in lines shifted by the same alignment rule. posY is never
            // set in this mode; only alignment shifts change an item's y.
            int lineWidth = TextHelper.stringWidth(text);
            MenuItem item = new TextLabel(color, text);
            item.setPosX(this.itemWidth);

            if (this.itemHeight != item.getItemHeight()) {
                if (this.itemHeight < item.getItemHeight()) {
                    int yAdjust = this.alignOffset(item.getItemHeight() - this.itemHeight);
                    this.itemHeight = item.getItemHeight();

                    for (int j = 0; j < this.lines.size(); j++) {
                        ((MenuItem) this.lines.elementAt(j)).scrollY(yAdjust);
                    }
                } else if (this.itemHeight > item.getItemHeight()) {
                    int yAdjust = this.alignOffset(this.itemHeight - item.getItemHeight());
                    item.scrollY(yAdjust);
                }
            }

            this.lines.addElement(item);
            // The row grows by the text's measured width, which becomes the next item's x.
            this.itemWidth += lineWidth;
        }
    }

    /**
     * Places an image named by the tag's content. The mode is first turned into 3 with a resolved
     * path: 1 keeps the text before the first '|', 2 builds "icon/" + name + ".hf", 3 takes the
     * text as given, and any other mode adds nothing. [i=2]coin[/i] loads "icon/coin.hf", and
     * [i=1]a.png|x[/i] loads "a.hf" after the .png replacement.
     */
    private void addImage(String imageData, int mode) {

        if (this.wrap) {
            if (mode == 1) {
                String[] parts = TextHelper.splitString(imageData, "|");
                // An empty split leaves nothing to load, so the method returns without adding an
                // item.
                if (parts.length > 0) {
                    imageData = parts[0];
                    mode = 3;
                } else {
                    return;
                }
            } else if (mode == 2) {
                imageData = "icon/" + imageData + ".hf";
                mode = 3;
            }

            if (mode == 3) {
                // Every ".png" in the path becomes ".hf" before loading, so content may name
                // either extension.
                MenuItem item = new ImageItem(TextHelper.replaceAll(imageData, ".png", ".hf"));
                int imageWidth = item.getItemWidth();
                int remainingSpace = this.maxWidth - this.currentLineWidth;

                // Images are never cut: one too wide for the room left moves to a fresh line, and
                // one wider than maxWidth still sits alone on that line and runs past it.
                if (imageWidth <= remainingSpace) {
                    item.setPosX(this.currentLineWidth);
                    item.setPosY(this.itemHeight);

                    if (this.currentLineHeight != item.getItemHeight()) {
                        if (this.currentLineHeight < item.getItemHeight()) {
                            int yAdjust = this.alignOffset(item.getItemHeight() - this.currentLineHeight);
                            this.currentLineHeight = item.getItemHeight();

                            for (int i = 0; i < this.currentLine.size(); i++) {
                                ((MenuItem) this.currentLine.elementAt(i)).scrollY(yAdjust);
                            }
                        } else if (this.currentLineHeight > item.getItemHeight()) {
                            int yAdjust = this.alignOffset(this.currentLineHeight - item.getItemHeight());
                            item.scrollY(yAdjust);
                        }
                    }

                    this.currentLine.addElement(item);
                    this.currentLineWidth += imageWidth;
                    this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
                } else {
                    // Closing an empty line adds a height of 0, so an image too wide for an empty
                    // line leaves no blank gap above it.
                    for (int i = 0; i < this.currentLine.size(); i++) {
                        this.lines.addElement(this.currentLine.elementAt(i));
                    }

                    this.currentLine.removeAllElements();
                    this.itemHeight += this.currentLineHeight;
                    this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
                    this.currentLineWidth = 0;
                    this.currentLineHeight = 0;
                    item.setPosX(this.currentLineWidth);
                    item.setPosY(this.itemHeight);
                    this.currentLine.addElement(item);
                    this.currentLineHeight = item.getItemHeight();
                    this.currentLineWidth = imageWidth;
                    this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
                }
            }
        } else {
            // Same mode handling as the wrapping branch; the image then joins the single row.
            if (mode == 1) {
                String[] parts = TextHelper.splitString(imageData, "|");
                if (parts.length > 0) {
                    imageData = parts[0];
                    mode = 3;
                } else {
                    return;
                }
            } else if (mode == 2) {
                imageData = "icon/" + imageData + ".hf";
                mode = 3;
            }

            if (mode == 3) {
                MenuItem item = new ImageItem(TextHelper.replaceAll(imageData, ".png", ".hf"));
                int imageWidth = item.getItemWidth();
                item.setPosX(this.itemWidth);

                if (this.itemHeight != item.getItemHeight()) {
                    if (this.itemHeight < item.getItemHeight()) {
                        int yAdjust = this.alignOffset(item.getItemHeight() - this.itemHeight);
                        this.itemHeight = item.getItemHeight();

                        for (int i = 0; i < this.lines.size(); i++) {
                            ((MenuItem) this.lines.elementAt(i)).scrollY(yAdjust);
                        }
                    } else if (this.itemHeight > item.getItemHeight()) {
                        int yAdjust = this.alignOffset(this.itemHeight - item.getItemHeight());
                        item.scrollY(yAdjust);
                    }
                }

                this.lines.addElement(item);
                this.itemWidth += imageWidth;
            }
        }
    }

    /**
     * Shows a NumberDisplay for the id, splitting the low byte of the flags into two 4-bit values:
     * style 0x21 gives low nibble 1 and high nibble 2, and bits above the low byte are dropped.
     * Placement follows the same fit-or-break and alignment rules as images.
     */
    private void addIcon(int iconId, int style) {
        MenuItem item = new NumberDisplay(iconId, style & 15, (style & 240) >> 4);
        int iconWidth = item.getItemWidth();

        if (this.wrap) {
            int remainingSpace = this.maxWidth - this.currentLineWidth;

            if (iconWidth <= remainingSpace) {
                item.setPosX(this.currentLineWidth);
                item.setPosY(this.itemHeight);

                if (this.currentLineHeight != item.getItemHeight()) {
                    if (this.currentLineHeight < item.getItemHeight()) {
                        int yAdjust = this.alignOffset(item.getItemHeight() - this.currentLineHeight);
                        this.currentLineHeight = item.getItemHeight();

                        for (int j = 0; j < this.currentLine.size(); j++) {
                            ((MenuItem) this.currentLine.elementAt(j)).scrollY(yAdjust);
                        }
                    } else if (this.currentLineHeight > item.getItemHeight()) {
                        int yAdjust = this.alignOffset(this.currentLineHeight - item.getItemHeight());
                        item.scrollY(yAdjust);
                    }
                }

                this.currentLine.addElement(item);
                this.currentLineWidth += iconWidth;
                this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
            } else {
                for (int j = 0; j < this.currentLine.size(); j++) {
                    this.lines.addElement(this.currentLine.elementAt(j));
                }

                this.currentLine.removeAllElements();
                this.itemHeight += this.currentLineHeight;
                this.currentLineWidth = 0;
                this.currentLineHeight = 0;
                item.setPosX(this.currentLineWidth);
                item.setPosY(this.itemHeight);
                this.currentLine.addElement(item);
                this.currentLineHeight = item.getItemHeight();
                this.currentLineWidth = iconWidth;
                this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
            }
        }

        // A second if rather than an else; wrap does not change in between, so exactly one of the
        // two branches runs.
        if (!this.wrap) {
            item.setPosX(this.itemWidth);

            if (this.itemHeight != item.getItemHeight()) {
                if (this.itemHeight < item.getItemHeight()) {
                    int yAdjust = this.alignOffset(item.getItemHeight() - this.itemHeight);
                    this.itemHeight = item.getItemHeight();

                    for (int j = 0; j < this.lines.size(); j++) {
                        ((MenuItem) this.lines.elementAt(j)).scrollY(yAdjust);
                    }
                } else if (this.itemHeight > item.getItemHeight()) {
                    int yAdjust = this.alignOffset(this.itemHeight - item.getItemHeight());
                    item.scrollY(yAdjust);
                }
            }

            this.lines.addElement(item);
            this.itemWidth += iconWidth;
        }
    }

    /**
     * Reads four comma-separated integers for a ScorePair; with fewer than four parts the array
     * access throws ArrayIndexOutOfBoundsException out of parseMarkup. The item is never split and
     * uses the shared fit-or-break placement.
     */
    private void addBox(String params) {
        String[] parts = TextHelper.splitString(params, ",");
        int leftValue = MathUtil.parseInt(parts[0]);
        int rightValue = MathUtil.parseInt(parts[1]);
        int boxType = MathUtil.parseInt(parts[2]);
        int boxStyle = MathUtil.parseInt(parts[3]);
        MenuItem item = new ScorePair(leftValue, rightValue, boxType, boxStyle, false);
        int itemWidth = item.getItemWidth();

        if (this.wrap) {
            int remainingSpace = this.maxWidth - this.currentLineWidth;

            if (itemWidth <= remainingSpace) {
                item.setPosX(this.currentLineWidth);
                item.setPosY(this.itemHeight);

                if (this.currentLineHeight != item.getItemHeight()) {
                    if (this.currentLineHeight < item.getItemHeight()) {
                        int yAdjust = this.alignOffset(item.getItemHeight() - this.currentLineHeight);
                        this.currentLineHeight = item.getItemHeight();

                        for (int i = 0; i < this.currentLine.size(); i++) {
                            ((MenuItem) this.currentLine.elementAt(i)).scrollY(yAdjust);
                        }
                    } else if (this.currentLineHeight > item.getItemHeight()) {
                        int yAdjust = this.alignOffset(this.currentLineHeight - item.getItemHeight());
                        item.scrollY(yAdjust);
                    }
                }

                this.currentLine.addElement(item);
                this.currentLineWidth += itemWidth;
                this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
            } else {
                for (int i = 0; i < this.currentLine.size(); i++) {
                    this.lines.addElement(this.currentLine.elementAt(i));
                }

                // Closing the line here leaves maxLineWidth alone; it already holds this line's
                // width from when its items were added.
                this.currentLine.removeAllElements();
                this.itemHeight += this.currentLineHeight;
                this.currentLineWidth = 0;
                this.currentLineHeight = 0;
                item.setPosX(this.currentLineWidth);
                item.setPosY(this.itemHeight);
                this.currentLine.addElement(item);
                this.currentLineHeight = item.getItemHeight();
                this.currentLineWidth = itemWidth;
                this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
            }
        } else {
            item.setPosX(this.itemWidth);

            if (this.itemHeight != item.getItemHeight()) {
                if (this.itemHeight < item.getItemHeight()) {
                    int yAdjust = this.alignOffset(item.getItemHeight() - this.itemHeight);
                    this.itemHeight = item.getItemHeight();

                    for (int i = 0; i < this.lines.size(); i++) {
                        ((MenuItem) this.lines.elementAt(i)).scrollY(yAdjust);
                    }
                } else if (this.itemHeight > item.getItemHeight()) {
                    int yAdjust = this.alignOffset(this.itemHeight - item.getItemHeight());
                    item.scrollY(yAdjust);
                }
            }

            this.lines.addElement(item);
            this.itemWidth += itemWidth;
        }
    }

    /**
     * Reads width and height from two comma-separated integers and builds a ProgressBar of that
     * size; fewer than two parts throw ArrayIndexOutOfBoundsException.
     */
    private void addSpace(String params) {
        String[] parts = TextHelper.splitString(params, ",");
        int spaceWidth = MathUtil.parseInt(parts[0]);
        int spaceHeight = MathUtil.parseInt(parts[1]);
        MenuItem item = new ProgressBar(spaceWidth, spaceHeight);
        int itemWidth = item.getItemWidth();

        if (this.wrap) {
            int remainingSpace = this.maxWidth - this.currentLineWidth;

            if (itemWidth <= remainingSpace) {
                item.setPosX(this.currentLineWidth);
                item.setPosY(this.itemHeight);

                if (this.currentLineHeight != item.getItemHeight()) {
                    if (this.currentLineHeight < item.getItemHeight()) {
                        int yAdjust = this.alignOffset(item.getItemHeight() - this.currentLineHeight);
                        this.currentLineHeight = item.getItemHeight();

                        for (int i = 0; i < this.currentLine.size(); i++) {
                            ((MenuItem) this.currentLine.elementAt(i)).scrollY(yAdjust);
                        }
                    } else if (this.currentLineHeight > item.getItemHeight()) {
                        int yAdjust = this.alignOffset(this.currentLineHeight - item.getItemHeight());
                        item.scrollY(yAdjust);
                    }
                }

                this.currentLine.addElement(item);
                this.currentLineWidth += itemWidth;
                this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
            } else {
                for (int i = 0; i < this.currentLine.size(); i++) {
                    this.lines.addElement(this.currentLine.elementAt(i));
                }

                this.currentLine.removeAllElements();
                this.itemHeight += this.currentLineHeight;
                this.currentLineWidth = 0;
                this.currentLineHeight = 0;
                item.setPosX(this.currentLineWidth);
                item.setPosY(this.itemHeight);
                this.currentLine.addElement(item);
                this.currentLineHeight = item.getItemHeight();
                this.currentLineWidth = itemWidth;
                this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
            }
        } else {
            item.setPosX(this.itemWidth);

            if (this.itemHeight != item.getItemHeight()) {
                if (this.itemHeight < item.getItemHeight()) {
                    int yAdjust = this.alignOffset(item.getItemHeight() - this.itemHeight);
                    this.itemHeight = item.getItemHeight();

                    for (int i = 0; i < this.lines.size(); i++) {
                        ((MenuItem) this.lines.elementAt(i)).scrollY(yAdjust);
                    }
                } else if (this.itemHeight > item.getItemHeight()) {
                    int yAdjust = this.alignOffset(this.itemHeight - item.getItemHeight());
                    item.scrollY(yAdjust);
                }
            }

            this.lines.addElement(item);
            this.itemWidth += itemWidth;
        }
    }

    /**
     * Builds a CountdownItem from up to three comma-separated fields: a number read with
     * MathUtil.parseLong, then two strings. Missing fields are replaced with empty strings, so
     * "[t]123[/t]" yields an item with an empty unit and label.
     */
    private void addLabel(String params) {

        MenuItem item = null;
        String[] parts = TextHelper.splitString(params, ",");
        String timestamp = null;
        String unit = null;
        String label = null;

        // The catch covers the index error raised when splitString returns fewer parts than this
        // field needs.
        try {
            timestamp = parts[0];
        } catch (Exception ex1) {
            timestamp = "";
        }

        try {
            unit = parts[1];
        } catch (Exception ex1) {
            unit = "";
        }

        try {
            label = parts[2];
        } catch (Exception ex1) {
            label = "";
        }

        item = new CountdownItem(MathUtil.parseLong(timestamp), unit, label);

        int itemWidth = item.getItemWidth();

        if (this.wrap) {
            int remainingSpace = this.maxWidth - this.currentLineWidth;

            if (itemWidth <= remainingSpace) {
                item.setPosX(this.currentLineWidth);
                item.setPosY(this.itemHeight);

                if (this.currentLineHeight != item.getItemHeight()) {
                    if (this.currentLineHeight < item.getItemHeight()) {
                        int yAdjust = this.alignOffset(item.getItemHeight() - this.currentLineHeight);
                        this.currentLineHeight = item.getItemHeight();

                        for (int i = 0; i < this.currentLine.size(); i++) {
                            ((MenuItem) this.currentLine.elementAt(i)).scrollY(yAdjust);
                        }
                    } else if (this.currentLineHeight > item.getItemHeight()) {
                        int yAdjust = this.alignOffset(this.currentLineHeight - item.getItemHeight());
                        item.scrollY(yAdjust);
                    }
                }

                this.currentLine.addElement(item);
                this.currentLineWidth += itemWidth;
                this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
            } else {
                for (int i = 0; i < this.currentLine.size(); i++) {
                    this.lines.addElement(this.currentLine.elementAt(i));
                }

                this.currentLine.removeAllElements();
                this.itemHeight += this.currentLineHeight;
                this.currentLineWidth = 0;
                this.currentLineHeight = 0;
                item.setPosX(this.currentLineWidth);
                item.setPosY(this.itemHeight);
                this.currentLine.addElement(item);
                this.currentLineHeight = item.getItemHeight();
                this.currentLineWidth = itemWidth;
                this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
            }
        } else {
            item.setPosX(this.itemWidth);

            if (this.itemHeight != item.getItemHeight()) {
                if (this.itemHeight < item.getItemHeight()) {
                    int yAdjust = this.alignOffset(item.getItemHeight() - this.itemHeight);
                    this.itemHeight = item.getItemHeight();

                    for (int i = 0; i < this.lines.size(); i++) {
                        ((MenuItem) this.lines.elementAt(i)).scrollY(yAdjust);
                    }
                } else if (this.itemHeight > item.getItemHeight()) {
                    int yAdjust = this.alignOffset(this.itemHeight - item.getItemHeight());
                    item.scrollY(yAdjust);
                }
            }
            this.lines.addElement(item);
            this.itemWidth += itemWidth;
        }
    }

    /**
     * Builds a RankBadge from one value, or from a value and a shape separated by a comma. Content
     * that splits into three or more parts is dropped without adding anything.
     */
    private void addBar(String params) {

        MenuItem item = null;

        if (params.indexOf(",") == -1) {
            int level = MathUtil.parseInt(params);
            item = new RankBadge(level);
        } else {
            String[] parts = TextHelper.splitString(params, ",");
            if (parts.length == 1) {
                int level = MathUtil.parseInt(parts[0]);
                item = new RankBadge(level);
            } else if (parts.length == 2) {
                int level = MathUtil.parseInt(parts[0]);
                int shape = MathUtil.parseInt(parts[1]);
                item = new RankBadge(level, shape);
            } else {
                return;
            }
        }

        int itemWidth = item.getItemWidth();

        if (this.wrap) {
            int remainingSpace = this.maxWidth - this.currentLineWidth;

            if (itemWidth <= remainingSpace) {
                item.setPosX(this.currentLineWidth);
                item.setPosY(this.itemHeight);

                if (this.currentLineHeight != item.getItemHeight()) {
                    if (this.currentLineHeight < item.getItemHeight()) {
                        int yAdjust = this.alignOffset(item.getItemHeight() - this.currentLineHeight);
                        this.currentLineHeight = item.getItemHeight();

                        for (int i = 0; i < this.currentLine.size(); i++) {
                            ((MenuItem) this.currentLine.elementAt(i)).scrollY(yAdjust);
                        }
                    } else if (this.currentLineHeight > item.getItemHeight()) {
                        int yAdjust = this.alignOffset(this.currentLineHeight - item.getItemHeight());
                        item.scrollY(yAdjust);
                    }
                }

                this.currentLine.addElement(item);
                this.currentLineWidth += itemWidth;
                this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
            } else {
                for (int i = 0; i < this.currentLine.size(); i++) {
                    this.lines.addElement(this.currentLine.elementAt(i));
                }

                this.currentLine.removeAllElements();
                this.itemHeight += this.currentLineHeight;
                this.currentLineWidth = 0;
                this.currentLineHeight = 0;
                item.setPosX(this.currentLineWidth);

                item.setPosY(this.itemHeight);
                this.currentLine.addElement(item);
                this.currentLineHeight = item.getItemHeight();
                this.currentLineWidth = itemWidth;
                this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
            }
        } else {
            item.setPosX(this.itemWidth);

            if (this.itemHeight != item.getItemHeight()) {
                if (this.itemHeight < item.getItemHeight()) {
                    int yAdjust = this.alignOffset(item.getItemHeight() - this.itemHeight);
                    this.itemHeight = item.getItemHeight();

                    for (int i = 0; i < this.lines.size(); i++) {
                        ((MenuItem) this.lines.elementAt(i)).scrollY(yAdjust);
                    }
                } else if (this.itemHeight > item.getItemHeight()) {
                    int yAdjust = this.alignOffset(this.itemHeight - item.getItemHeight());
                    item.scrollY(yAdjust);
                }
            }

            this.lines.addElement(item);
            this.itemWidth += itemWidth;
        }
    }

    /**
     * Wraps the content string in a ComponentSlot; the slot's width decides whether it fits on the
     * current line.
     */
    private void addMention(String username) {
        MenuItem item = new ComponentSlot(username);
        int itemWidth = item.getItemWidth();

        if (this.wrap) {
            int remainingSpace = this.maxWidth - this.currentLineWidth;

            if (itemWidth <= remainingSpace) {
                item.setPosX(this.currentLineWidth);
                item.setPosY(this.itemHeight);

                if (this.currentLineHeight != item.getItemHeight()) {
                    if (this.currentLineHeight < item.getItemHeight()) {
                        int yAdjust = this.alignOffset(item.getItemHeight() - this.currentLineHeight);
                        this.currentLineHeight = item.getItemHeight();

                        for (int i = 0; i < this.currentLine.size(); i++) {
                            ((MenuItem) this.currentLine.elementAt(i)).scrollY(yAdjust);
                        }
                    } else if (this.currentLineHeight > item.getItemHeight()) {
                        int yAdjust = this.alignOffset(this.currentLineHeight - item.getItemHeight());
                        item.scrollY(yAdjust);
                    }
                }

                this.currentLine.addElement(item);
                this.currentLineWidth += itemWidth;
                this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
            } else {
                for (int i = 0; i < this.currentLine.size(); i++) {
                    this.lines.addElement(this.currentLine.elementAt(i));
                }

                this.currentLine.removeAllElements();
                this.itemHeight += this.currentLineHeight;
                this.currentLineWidth = 0;
                this.currentLineHeight = 0;
                item.setPosX(this.currentLineWidth);
                item.setPosY(this.itemHeight);
                this.currentLine.addElement(item);
                this.currentLineHeight = item.getItemHeight();
                this.currentLineWidth = itemWidth;
                this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
            }
        } else {
            item.setPosX(this.itemWidth);

            if (this.itemHeight != item.getItemHeight()) {
                if (this.itemHeight < item.getItemHeight()) {
                    int yAdjust = this.alignOffset(item.getItemHeight() - this.itemHeight);
                    this.itemHeight = item.getItemHeight();

                    for (int i = 0; i < this.lines.size(); i++) {
                        ((MenuItem) this.lines.elementAt(i)).scrollY(yAdjust);
                    }
                } else if (this.itemHeight > item.getItemHeight()) {
                    int yAdjust = this.alignOffset(this.itemHeight - item.getItemHeight());
                    item.scrollY(yAdjust);
                }
            }

            this.lines.addElement(item);
            this.itemWidth += itemWidth;
        }
    }

    /**
     * Places an emote sprite found by parseMarkup, as a ComponentSlot built from the sprite, with
     * the same fit-or-break placement as the other inline items.
     */
    private void addUserLink(Sprite sprite) {
        MenuItem item = new ComponentSlot(sprite);
        int itemWidth = item.getItemWidth();

        if (this.wrap) {
            int remainingSpace = this.maxWidth - this.currentLineWidth;

            if (itemWidth <= remainingSpace) {
                item.setPosX(this.currentLineWidth);
                item.setPosY(this.itemHeight);

                if (this.currentLineHeight != item.getItemHeight()) {
                    if (this.currentLineHeight < item.getItemHeight()) {
                        int yAdjust = this.alignOffset(item.getItemHeight() - this.currentLineHeight);
                        this.currentLineHeight = item.getItemHeight();

                        for (int i = 0; i < this.currentLine.size(); i++) {
                            ((MenuItem) this.currentLine.elementAt(i)).scrollY(yAdjust);
                        }
                    } else if (this.currentLineHeight > item.getItemHeight()) {
                        int yAdjust = this.alignOffset(this.currentLineHeight - item.getItemHeight());
                        item.scrollY(yAdjust);
                    }
                }

                this.currentLine.addElement(item);
                this.currentLineWidth += itemWidth;
                this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
            } else {
                for (int i = 0; i < this.currentLine.size(); i++) {
                    this.lines.addElement(this.currentLine.elementAt(i));
                }

                this.currentLine.removeAllElements();
                this.itemHeight += this.currentLineHeight;
                this.currentLineWidth = 0;
                this.currentLineHeight = 0;
                item.setPosX(this.currentLineWidth);
                item.setPosY(this.itemHeight);
                this.currentLine.addElement(item);
                this.currentLineHeight = item.getItemHeight();
                this.currentLineWidth = itemWidth;
                this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
            }
        } else {
            item.setPosX(this.itemWidth);

            if (this.itemHeight != item.getItemHeight()) {
                if (this.itemHeight < item.getItemHeight()) {
                    int yAdjust = this.alignOffset(item.getItemHeight() - this.itemHeight);
                    this.itemHeight = item.getItemHeight();

                    for (int i = 0; i < this.lines.size(); i++) {
                        ((MenuItem) this.lines.elementAt(i)).scrollY(yAdjust);
                    }
                } else if (this.itemHeight > item.getItemHeight()) {
                    int yAdjust = this.alignOffset(this.itemHeight - item.getItemHeight());
                    item.scrollY(yAdjust);
                }
            }

            this.lines.addElement(item);
            this.itemWidth += itemWidth;
        }
    }

    /**
     * Builds a KeyBadge from the raw content string and places it like the other inline items.
     */
    private void addKey(String params) {
        MenuItem item = new KeyBadge(params);
        int itemWidth = item.getItemWidth();

        if (this.wrap) {
            int remainingSpace = this.maxWidth - this.currentLineWidth;

            if (itemWidth <= remainingSpace) {
                item.setPosX(this.currentLineWidth);
                item.setPosY(this.itemHeight);

                if (this.currentLineHeight != item.getItemHeight()) {
                    if (this.currentLineHeight < item.getItemHeight()) {
                        int yAdjust = this.alignOffset(item.getItemHeight() - this.currentLineHeight);
                        this.currentLineHeight = item.getItemHeight();

                        for (int i = 0; i < this.currentLine.size(); i++) {
                            ((MenuItem) this.currentLine.elementAt(i)).scrollY(yAdjust);
                        }
                    } else if (this.currentLineHeight > item.getItemHeight()) {
                        int yAdjust = this.alignOffset(this.currentLineHeight - item.getItemHeight());
                        item.scrollY(yAdjust);
                    }
                }

                this.currentLine.addElement(item);
                this.currentLineWidth += itemWidth;
                this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
            } else {
                for (int i = 0; i < this.currentLine.size(); i++) {
                    this.lines.addElement(this.currentLine.elementAt(i));
                }

                this.currentLine.removeAllElements();
                this.itemHeight += this.currentLineHeight;
                this.currentLineWidth = 0;
                this.currentLineHeight = 0;
                item.setPosX(this.currentLineWidth);
                item.setPosY(this.itemHeight);
                this.currentLine.addElement(item);
                this.currentLineHeight = item.getItemHeight();
                this.currentLineWidth = itemWidth;
                this.maxLineWidth = Math.max(this.maxLineWidth, this.currentLineWidth);
            }
        } else {
            item.setPosX(this.itemWidth);

            if (this.itemHeight != item.getItemHeight()) {
                if (this.itemHeight < item.getItemHeight()) {
                    int yAdjust = this.alignOffset(item.getItemHeight() - this.itemHeight);
                    this.itemHeight = item.getItemHeight();

                    for (int i = 0; i < this.lines.size(); i++) {
                        ((MenuItem) this.lines.elementAt(i)).scrollY(yAdjust);
                    }
                } else if (this.itemHeight > item.getItemHeight()) {
                    int yAdjust = this.alignOffset(this.itemHeight - item.getItemHeight());
                    item.scrollY(yAdjust);
                }
            }

            this.lines.addElement(item);
            this.itemWidth += itemWidth;
        }
    }

    // Vertical shift of a shorter item within a taller line, by alignment.
    private int alignOffset(int yDisplacement) {
        // For a height difference of 7, alignment 1 gives 3 because of integer division, alignment
        // 2 gives 7, and 0 or any other value gives 0, leaving the item at its unshifted y.
        switch (this.alignment) {
            case 0:
                return 0;
            case 1:
                return yDisplacement / 2;
            case 2:
                return yDisplacement;
            default:
                return 0;
        }
    }

    /**
     * In wrap mode the sum of closed line heights, which after parsing includes the last line; in
     * single-row mode the tallest item's height.
     */
    public int getItemHeight() {
        return this.itemHeight;
    }

    /**
     * Selectability comes only from the constructor flag.
     */
    public boolean isSelectable() {
        return this.interactive;
    }

    /**
     * No key handling; the block only displays its items.
     */
    public void onKey(int keyCode, int state) {
    }

    /**
     * Pointer input is ignored as well.
     */
    public void onPointer(int pointerX, int pointerY) {
    }
}
