/*
 * Displays text in a list screen, and the constructor picks the source: fetched from the network
 * by action code with optional paging, a single fixed message, several sections split by dividers,
 * or tabs that map to strings. requestData clears the list, shows a wait dialog and sends the
 * request. onMessage then fills the list and closes the dialog. handlePointer switches tab text,
 * steps pages by re-requesting, and in info mode handles the right soft key through
 * EventPage.cachedBuffer.
 */
package game.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.text.Divider;
import app.text.RichTextBlock;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;

public class MessageScreen extends ListScreen implements ActionListener2
{

    private int actionCode;

    private String payload;

    private int pageNo;

    private boolean hasPager;

    private RichTextBlock pagerHint;

    /**
     * Stays 0 for the network and plain-message constructors, so neither the tab nor the info
     * handling applies to them.
     */
    private int mode;

    private String[] options;

    private final int MODE_INFO = 1;
    private final int MODE_TABS = 2;
    private final int MODE_TABS2 = 3;

    public MessageScreen(Window window, String title, int actionCode, String payload, boolean hasPager)
    {
        super(window, title, null);
        super.setLayoutMode(8);
        this.actionCode = actionCode;
        this.payload = payload;
        this.hasPager = hasPager;
        if (hasPager)
            pagerHint = new RichTextBlock("按[k]1[/k]/[k]7[/k]翻页", 1, false);
        super.setRightLabel("返回");
        requestData();
    }

    public MessageScreen(Window window, String title, String message)
    {
        super(window, title, null);
        super.setLayoutMode(8);
        super.setRightLabel("返回");
        showText(message);
    }

    /**
     * message[0] is the title. The other entries each become a text block, with a divider between
     * neighbours but not after the last one.
     */
    public MessageScreen(Window window, String[] message)
    {
        super(window, message[0], null);
        super.setLayoutMode(8);
        super.setRightLabel("退出活动");
        mode = MODE_INFO;
        for (int i = 1; i < message.length; i++)
        {
            super.addItem(new RichTextBlock(super.getContentWidth() - 16, message[i], 1, false));
            if (i != message.length - 1)
                super.addItem(new Divider(1, 6, super.getContentWidth() - 12));
        }
    }

    public MessageScreen(Window window, String title, String[] labels, String[] data)
    {
        super(window, title, null);
        super.setLayoutMode(1 | 8);
        super.setTabLabels(labels);
        super.setRightLabel("返回");
        options = data;
        mode = MODE_TABS;
        // In this mode the tab data are resource keys that are resolved to strings; the other tab
        // constructor shows them as literal text.
        showText(ResourceLoader.getString(data[0]));
    }
    
    public MessageScreen(Window window, String[] labels, String[] data,String title)
    {
        super(window, title, null);
        super.setLayoutMode(1 | 8);
        super.setTabLabels(labels);
        super.setRightLabel("返回");
        options = data;
        mode = MODE_TABS2;
        showText(options[0]);
    }
    

    private void showText(String message)
    {
        super.clearItems();
        super.addItem(new RichTextBlock(super.getContentWidth() - 16, message, 1, false));
    }

    private void requestData()
    {
        super.clearItems();
        if (actionCode == 872)
        {
            Window.manager.showDialog(new DialogWindow("获取玩家成交记录中", 1, this));
            // Sends the payload, the number 10 and the page number, joined by the same separator.
            // Action codes not listed here send nothing and leave the list empty.
            GameScreen.getNetwork().send(872, payload + "`B1!" + 10 + "`B1!" + pageNo);
        }
        else if (actionCode == 521)
        {
            Window.manager.showDialog(new DialogWindow("获取文章内容中", 1, this));
            GameScreen.getNetwork().send(521, payload);
        }
        else if (actionCode == 87 || actionCode == 196)
        {
            Window.manager.showDialog(new DialogWindow("获取列表中", 1, this));
            GameScreen.getNetwork().send(actionCode, payload + "`B1!" + 10 + "`B1!" + pageNo);
        }
    }

    public void paint(Graphics g)
    {
        super.paint(g);
        // pagerHint exists only when hasPager is set, so this guard also prevents a null access.
        if (hasPager)
            pagerHint.paint(g, 3, Window.getScreenHeight() - 2 - pagerHint.getItemHeight(), false);
    }

    public void onMessage(int messageId, Object payload)
    {
        if (messageId == 87 || messageId == 196)
        {
            // With no data a different dialog replaces the wait dialog, and the list stays empty.
            if (payload == null)
            {
                Window.manager.showDialog(new DialogWindow("无生平信息", 11, this));
                return;
            }
            String[] result = (String[]) payload;
            // Appends to the list, relying on the clear in requestData before each request.
            for (int i = 0; i < result.length; i++)
                super.addItem(new RichTextBlock(super.getContentWidth() - 10, result[i], 1, false));
            Window.manager.closeDialog();
        }
        else if (messageId == 521 || messageId == 872)
        {
            // State 11 is the same dialog type used above for the no-data message; that dialog is
            // left open.
            if (Window.manager.getState() != 11)
                Window.manager.closeDialog();
            if (payload == null)
            {
                showText("暂无内容");
                return;
            }
            showText((String) payload);
        }
    }

    public void handlePointer(int keyCode, int gameAction)
    {
        if (keyCode ==Window.getSoftKeyRight() && mode == MODE_INFO)
        {
            // Without cached event data, the right soft key simply returns to the parent panel.
            if (EventPage.cachedBuffer == null)
            {
                Window.manager.pushPanel(parent);
                return;
            }
            // Uses the second "#" segment, split by "|": field 2 is sent as message 102 and field
            // 3 is the map to load. If there is no second segment the key does nothing.
            String[] body = TextHelper.splitString(EventPage.cachedBuffer.toString(), "#");
            if (body.length > 1)
            {
                String[] entry = TextHelper.splitString(body[1], "|");
                GameScreen.getNetwork().send(102, entry[2]);
                MapLoadScreen dialog = new MapLoadScreen(parent);
                dialog.loadMapByName(MathUtil.parseInt(entry[3]));
                Window.manager.pushPanel(dialog);
                GameScreen.isPaused3();
            }
        }
        else
        {
            super.handlePointer(keyCode, gameAction);
            if (mode == MODE_TABS || mode == MODE_TABS2)
                if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT)
                {
                	// Runs after the base class has handled LEFT or RIGHT, so the text for the
                	// newly selected tab is shown.
                	if(mode==MODE_TABS2)
                		showText(options[super.getSelectedTab()]);
                	else
                		showText(ResourceLoader.getString(options[super.getSelectedTab()]));
                }

            if (hasPager)
            {
                switch (keyCode)
                {
                    case 118:
                    case Canvas.KEY_NUM7:
                        pageNo++;
                        requestData();
                        break;
                    case 114:
                    case Canvas.KEY_NUM1:
                        // The page number never drops below 0; on the first page the back key is
                        // ignored.
                        if (pageNo == 0)
                            return;
                        pageNo--;
                        requestData();
                        break;
                }
            }
        }
    }

    public void onDialogResult(int command, int dialogId)
    {

    }

    public void onDialogEvent(int result, int dialogId, Object customData)
    {

    }
}
