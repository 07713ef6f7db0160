/*
 * Text-entry screen with save, back and, optionally, insert-emoji commands. Save hands the typed
 * text to the Callback. Each of the three commands then returns the display to the screen that
 * opened the dialog.
 */
package app.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import main.MainMidlet;

public class Dialog extends TextBox implements CommandListener {
    /**
     * The labels read Save, Back and Insert emoji; MIDP command types 4 and 2 are OK and BACK.
     */
    private Command saveCommand = new Command("保存", 4, 0);
    private Command backCommand = new Command("返回", 2, 0);
    private Command insertCommand = new Command("插入表情", 4, 0);
    private Callback callback;
    private Displayable previous;

    public Dialog(String title, String content, int maxSize, int constraints, Callback callback, Displayable previous, boolean allowEmoji) {
        super(title, content, maxSize, constraints);
        this.callback = callback;
        this.previous = previous;
        addCommand(this.saveCommand);
        if (allowEmoji) {
            addCommand(this.insertCommand);
        }
        addCommand(this.backCommand);
        setCommandListener(this);
    }

    @Override // javax.microedition.lcdui.CommandListener
    public void commandAction(Command command, Displayable displayable) {
        if (command == this.saveCommand) {
            // The callback runs before the screen switch, so it receives the text exactly as it
            // stands in the box.
            this.callback.onInput(getString());
            Display.getDisplay(MainMidlet.instance).setCurrent(this.previous);
        } else if (command == this.backCommand) {
            Display.getDisplay(MainMidlet.instance).setCurrent(this.previous);
        } else if (command == this.insertCommand) {
            // The dialog itself is passed to GameScreen.openItemGrid, and the display still
            // switches back to the previous screen afterwards.
            GameScreen.openItemGrid(this);
            Display.getDisplay(MainMidlet.instance).setCurrent(this.previous);
        }
    }
}
