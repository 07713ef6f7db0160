package app.model;

import app.core.Window;
import app.text.RichTextBlock;
import app.util.MathUtil;
import app.util.TextHelper;

/**
 * Represents a single move in the story screen.
 */

public class CommandEntry {

    private String type;
    private int index;
    private String event;
    private int delay;
    private RichTextBlock item;

    /**
     * Constructs a move from the raw string data in the story data.
     */

    public CommandEntry(String[] data) {
        parse(data);
    }

    private void parse(String[] data) {
        this.type = data[0].trim();
        if (this.type.equals("menuEvent")) this.event = data[1].trim(); else this.index = MathUtil.parseInt(data[1].trim());
        String text = TextHelper.replaceAll(data[2].trim(), "#", TextHelper.lineBreak + " ");
        this.item = new RichTextBlock(Window.getScreenWidth(), text, 1, false);
        this.delay = MathUtil.parseInt(data[3].trim());
    }

    /**
     * Returns the type of move.
     */

    public String getType() {
        return type;
    }

    /**
     * Returns the index of the target dialogue or scene.
     */

    public int getIndex() {
        return index;
    }

    /**
     * Returns the menu event applied in the move, if any.
     */

    public String getEvent() {
        return event;
    }

    /**
     * Returns the narrative text for the move.
     */

    public RichTextBlock getItem() {
        return item;
    }

    /**
     * Returns the frame delay between drawn letters.
     */

    public int getDelay() {
        return delay;
    }
}
