/*
 * Shows a modal panel that moves gold and silver between the player's carried cash and a bank
 * balance, in a deposit mode (MODE_CARRY) or a withdrawal mode (MODE_BANK) fixed at construction.
 * The constructor builds two numeric text inputs and then calls layoutLabels, which formats the
 * four balance labels and derives the panel's size and centred position. paint draws everything
 * from those cached fields. handlePointer moves focus between the inputs, forwards keys to the
 * focused one, and on the left soft key checks the amounts against the relevant balance before
 * sending a network request. onMessage stores an incoming bank balance and reruns layoutLabels.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.text.RichTextBlock;
import app.text.TextInputItem;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;
import javax.microedition.lcdui.Graphics;

public class BankScreen extends ListScreen implements ActionListener2 {
    /**
     * Index of the focused input, 0 for gold and 1 for silver; handlePointer flips it between
     * those two values and paint highlights the matching input.
     */
    private int selectedRow;
    /**
     * Fixed at construction; it decides the input captions, the title, which balance the entered
     * amounts are checked against, and which request is sent.
     */
    private int mode;
    public final static int MODE_CARRY = 0;
    public final static int MODE_BANK = 1;

    /**
     * Panel geometry is computed, never set directly: width and x in the constructor, height and y
     * in layoutLabels, which must run before paint uses them.
     */
    private int panelWidth;
    private int panelHeight;
    private int panelX;
    private int panelY;
    /**
     * Bank balance as last delivered by onMessage; both values start at 0 until that message
     * arrives, so before then the zero checks in handlePointer refuse withdrawal input.
     */
    private long bankGold;
    private long bankSilver;

    private TextInputItem goldInput;
    private TextInputItem silverInput;
    /**
     * Added to the panel height and to the y of each label below the inputs; nothing in this class
     * assigns it, so it keeps its default of 0.
     */
    private int extraOffset;
    private RichTextBlock cashLabel;
    private RichTextBlock bankBalanceLabel;
    private RichTextBlock carryLabel;
    private RichTextBlock carryBalanceLabel;

    /**
     * Width and x are derived here, but height and y only after the inputs exist, because
     * layoutLabels needs their heights.
     */
    public BankScreen(Window alert1, int mode) {
        super(alert1, null, null);
        this.mode = mode;

        super.setLeftLabel("确定");
        super.setRightLabel("返回");
        // The width comes from the list screen's content width, and x centres it: a 240-pixel
        // screen with a 200-pixel panel gives panelX = (240 - 200) / 2 = 20.
        this.panelWidth = super.getContentWidth();
        this.panelX = (Window.getScreenWidth() - this.panelWidth) / 2;

        // Both inputs start with the text "0" and are 16 pixels narrower than the panel, leaving
        // the 8-pixel margin that paint uses on each side.
        this.goldInput = new TextInputItem(mode == MODE_CARRY ? "存入金子" : "取出金子",
                String.valueOf(0), 8, 1, false, this.panelWidth - 16);
        this.silverInput = new TextInputItem(mode == MODE_CARRY ? "存入银子" : "取出银子",
                String.valueOf(0), 8, 1, false, this.panelWidth - 16);
        layoutLabels();
    }

    /**
     * Rebuilds all four labels from current values (the bank fields and the player's carried gold
     * and silver), so it must be rerun whenever any of them change. Each balance is wrapped in
     * [n=9] tags after an icon tag.
     */
    private void layoutLabels() {
        StringBuffer buffer1 = new StringBuffer();
        buffer1.append("钱庄存款数：");
        this.cashLabel = new RichTextBlock(this.panelWidth - 16, buffer1.toString(), 1, false);

        buffer1 = new StringBuffer();
        buffer1.append(TextHelper.lineBreak);
        buffer1.append(" [i=3]r/z.hf[/i]");
        buffer1.append(new StringBuffer().append("[n=9]").append(this.bankGold).append("[/n]").toString());
        buffer1.append("  [i=3]r/y.hf[/i]");
        buffer1.append(new StringBuffer().append("[n=9]").append(this.bankSilver).append("[/n]").toString());
        // The balance labels get no width argument; paint right-aligns them using their own
        // measured width.
        this.bankBalanceLabel = new RichTextBlock(buffer1.toString(), 1, false);

        buffer1 = new StringBuffer();
        buffer1.append("随身现金数：");
        this.carryLabel = new RichTextBlock(this.panelWidth - 16, buffer1.toString(), 1, false);

        buffer1 = new StringBuffer();
        buffer1.append(" [i=3]r/z.hf[/i]");
        buffer1.append(new StringBuffer().append("[n=9]").append(WorldScene.getPlayer().getGold()).append("[/n]").toString());
        buffer1.append("  [i=3]r/y.hf[/i]");
        buffer1.append(new StringBuffer().append("[n=9]").append(WorldScene.getPlayer().getSilver()).append("[/n]").toString());
        this.carryBalanceLabel = new RichTextBlock(buffer1.toString(), 1, false);

        // Height is a 16-pixel margin plus the title line plus every item stacked below it. For
        // example, a 16-pixel font, inputs of 30 each and four labels of 20 each give 16 + 0 + 16
        // + 60 + 80 = 172.
        this.panelHeight = 16 + extraOffset + TextHelper.fontHeight + this.goldInput.getItemHeight() + this.silverInput.getItemHeight() + this.cashLabel.getItemHeight() + this.bankBalanceLabel.getItemHeight() + this.carryLabel.getItemHeight() + this.carryBalanceLabel.getItemHeight();
        // Centres the panel in the space above the bottom bar: with screen height 320, bar height
        // 30 and panel height 172, panelY = (320 - 172 - 30) / 2 = 59.
        this.panelY = (Window.getScreenHeight() - this.panelHeight - Window.barHeight) / 2;
    }

    public void paint(Graphics g) {
        // The menu underneath is drawn first, so the tiled backdrop overlays it and the panel
        // appears on top of the previous screen.
        GameScreen.menuRoot.paintContent(g);

        ResourceLoader.drawTiled(g, 0, 0, Window.getScreenWidth(), Window.getScreenHeight(), "back_b");
        ResourceLoader.drawTiled(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight, "back_r_3");

        // Four nested one-pixel rectangles form the border; each one is inset by one more pixel
        // and is two pixels narrower and shorter than the last.
        g.setColor(7346184);
        g.drawRect(this.panelX, this.panelY, this.panelWidth - 1, this.panelHeight - 1);

        g.setColor(16312424);
        g.drawRect(this.panelX + 1, 1 + (0 + this.panelY), this.panelWidth - 3, this.panelHeight - 3);

        g.setColor(8923168);
        g.drawRect(this.panelX + 2, 2 + (0 + this.panelY), this.panelWidth - 5, this.panelHeight - 5);

        g.setColor(10641979);
        g.drawRect(this.panelX + 3, 3 + (0 + this.panelY), this.panelWidth - 7, this.panelHeight - 7);

        // Transformed copies of the same corner and frame images decorate the border. The anchors
        // 20, 24, 36 and 40 are the MIDP TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT
        // combinations, so each copy is pinned at the matching corner or edge.
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 1, -1 + this.panelX, 13 + (0 + this.panelY) + this.panelHeight - 26, 36);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 6, 13 + this.panelX, 1 + (0 + this.panelY) + this.panelHeight, 36);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 3, 1 + 0 + this.panelWidth + this.panelX, 13 + (0 + this.panelY) + this.panelHeight - 26, 40);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 7, 0 + this.panelWidth - 13 + this.panelX, 1 + (0 + this.panelY) + this.panelHeight, 40);
        g.drawImage(Window.frameCornerImage, -1 + this.panelX, 13 + (0 + this.panelY), 20);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 4, 13 + this.panelX, -1 + (0 + this.panelY), 20);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 5, 0 + this.panelWidth - 13 + this.panelX, -1 + (0 + this.panelY), 24);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 2, 1 + 0 + this.panelWidth + this.panelX, 13 + (0 + this.panelY), 24);
        g.drawImage(Window.alertFrameImage, 0 + this.panelX, 0 + this.panelY, 20);
        g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(), Window.alertFrameImage.getHeight(), 2, 0 + this.panelWidth + this.panelX, 0 + this.panelY, 24);
        g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(), Window.alertFrameImage.getHeight(), 1, 0 + this.panelX, 0 + this.panelY + this.panelHeight, 36);
        g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(), Window.alertFrameImage.getHeight(), 3, 0 + this.panelWidth + this.panelX, 0 + this.panelY + this.panelHeight, 40);
        g.setFont(TextHelper.font);
        g.setColor(16776960);
        g.drawString(mode == MODE_CARRY ? "输入存款数量" : "输入提款数量", 8 + this.panelX, 8 + this.panelY, 20);

        // y is the top of the first input, one font line below the title. Every later item is
        // placed by adding the heights of the items above it, in the same order that layoutLabels
        // summed them.
        int y = 8 + this.panelY + TextHelper.fontHeight;
        this.goldInput.paint(g, 8 + this.panelX, y, this.selectedRow == 0);

        this.silverInput.paint(g, 8 + this.panelX, y + this.goldInput.getItemHeight(), this.selectedRow == 1);

        // Two lines of different colours, one pixel apart, separate the inputs from the balance
        // labels.
        g.setColor(2039583);
        g.drawLine(this.panelX + 4, y + this.goldInput.getItemHeight() + this.silverInput.getItemHeight(), this.panelX + this.panelWidth - 5, y + this.goldInput.getItemHeight() + this.silverInput.getItemHeight());

        g.setColor(5855577);
        g.drawLine(this.panelX + 4, y + this.goldInput.getItemHeight() + this.silverInput.getItemHeight() + 1, this.panelX + this.panelWidth - 5, y + this.goldInput.getItemHeight() + this.silverInput.getItemHeight() + 1);

        this.cashLabel.paint(g, 8 + this.panelX, y + extraOffset + this.goldInput.getItemHeight() + this.silverInput.getItemHeight(), false);

        // Right-aligns the bank balance at panelX + panelWidth - 8 - labelWidth; a 100-wide label
        // in a 200-wide panel at x 20 therefore starts at 112.
        this.bankBalanceLabel.paint(g, this.panelWidth - 8 - this.bankBalanceLabel.getItemWidth() + this.panelX, y + extraOffset + this.goldInput.getItemHeight() + this.silverInput.getItemHeight() + this.cashLabel.getItemHeight(), false);

        this.carryLabel.paint(g, 8 + this.panelX, y + extraOffset + this.goldInput.getItemHeight() + this.silverInput.getItemHeight() + this.cashLabel.getItemHeight() + this.bankBalanceLabel.getItemHeight(), false);

        this.carryBalanceLabel.paint(g, this.panelWidth - 8 - this.carryBalanceLabel.getItemWidth() + this.panelX, y + extraOffset + this.goldInput.getItemHeight() + this.silverInput.getItemHeight() + this.cashLabel.getItemHeight() + this.bankBalanceLabel.getItemHeight() + this.carryLabel.getItemHeight(), false);
        // The list screen's own painting runs last, after the panel.
        super.paint(g);
    }

    /**
     * x carries the key and y the event type, and the superclass handles every event first. Types
     * 1 and 6 toggle the focused row. Type 8 passes the key to the focused input after checking
     * that the relevant balance is non-zero. The left soft key on any other type validates and
     * submits.
     */
    public void handlePointer(int x, int y) {
        super.handlePointer(x, y);
        if ((y != 1) && (y != 6)) {
            if (y == 8) {
                if (mode == MODE_CARRY) {
                    if (this.selectedRow == 0) {
                        // In deposit mode, a zero carried balance shows a dialog instead of
                        // editing, so the input keeps its text.
                        if (WorldScene.getPlayer().getGold() == 0L) {
                            Window.manager.showDialog(new DialogWindow("您身上无金子", 11, this));
                            return;
                        }
                        this.goldInput.onKey(x, y);
                    } else if (this.selectedRow == 1) {
                        if (WorldScene.getPlayer().getSilver() == 0L) {
                            Window.manager.showDialog(new DialogWindow("您身上无银两", 11, this));
                            return;
                        }
                        this.silverInput.onKey(x, y);
                    }
                } else
                {
                    if (mode == MODE_BANK) {
                        if (this.selectedRow == 0) {
                            // In withdrawal mode the same guard checks the stored bank balance
                            // instead of the carried cash.
                            if (this.bankGold == 0L) {
                                Window.manager.showDialog(new DialogWindow("银行内无金子", 11, this));
                                return;
                            }
                            this.goldInput.onKey(x, y);
                        } else if (this.selectedRow == 1) {
                            if (this.bankSilver == 0L) {
                                Window.manager.showDialog(new DialogWindow("银行内无银两", 11, this));
                                return;
                            }
                            this.silverInput.onKey(x, y);
                        }
                    }
                }
            } else if (x == Window.getSoftKeyLeft()) {
                // Both inputs are parsed on submit. The gold check runs before the silver check
                // and each failure returns, so at most one dialog appears per press.
                long l1 = MathUtil.parseInt(this.goldInput.getText());
                long l2 = MathUtil.parseInt(this.silverInput.getText());
                if (mode == MODE_CARRY) {
                    // Over-large amounts are clamped, not sent. Carrying 30 gold and entering 50
                    // resets the gold input to 30 and returns, so a second press is needed to
                    // send.
                    if (l1 > WorldScene.getPlayer().getGold()) {
                        Window.manager.showDialog(new DialogWindow("现金(金)不足", 11, this));
                        long l = WorldScene.getPlayer().getGold();
                        this.goldInput.setText(String.valueOf(l));
                        return;
                    }
                    if (l2 > WorldScene.getPlayer().getSilver()) {
                        Window.manager.showDialog(new DialogWindow("现金(银)不足", 11, this));
                        long l = WorldScene.getPlayer().getSilver();
                        this.silverInput.setText(String.valueOf(l));
                        return;
                    }
                } else {
                    if (mode == MODE_BANK) {
                        // Withdrawal clamps the same way against the stored bank balance, e.g. a
                        // bank holding 12 silver turns an entry of 20 into 12.
                        if (l1 > this.bankGold) {
                            Window.manager.showDialog(new DialogWindow("存款(金)不足", 11, this));
                            long l = this.bankGold;
                            this.goldInput.setText(String.valueOf(l));
                            return;
                        }
                        if (l2 > this.bankSilver) {
                            Window.manager.showDialog(new DialogWindow("存款(银)不足", 11, this));
                            long l = this.bankSilver;
                            this.silverInput.setText(String.valueOf(l));
                            return;
                        }
                    }
                }

                // gold and silver amounts are sent joined by the "`B1!" separator
                if (mode == MODE_CARRY) {
                    // A type 1 dialog is shown, then the request goes out with both input texts as
                    // entered: 550 for a deposit and 552 for a withdrawal, for example "30`B1!0".
                    // onMessage closes the open dialog when balance message 559 arrives, unless
                    // the manager's state is 11.
                    Window.manager.showDialog(new DialogWindow("正在存储中", 1, this));
                    GameScreen.getNetwork().send(550, new StringBuffer().append(String.valueOf(this.goldInput.getText())).append("`B1!").append(this.silverInput.getText()).toString());
                } else {
                    if (mode == MODE_BANK) {
                        Window.manager.showDialog(new DialogWindow("正在提取中", 1, this));
                        GameScreen.getNetwork().send(552, new StringBuffer().append(String.valueOf(this.goldInput.getText())).append("`B1!").append(this.silverInput.getText()).toString());
                    }
                }
            }
        } else
        {
            // Toggling between the two inputs means focus wraps from silver back to gold and the
            // other way.
            this.selectedRow = ((this.selectedRow == 0) ? 1 : 0);
        }
    }

    /**
     * This screen ignores the ActionListener2 dialog callbacks.
     */
    public void onDialogResult(int i, int i1) {
    }

    public void onDialogEvent(int i, int i1, Object object) {
    }

    /**
     * Message 559 carries the bank balance; a null payload keeps the old values but still
     * refreshes the labels.
     */
    public void onMessage(int i, Object object) {
        if (i == 559) {
            // bank balance arrives as {gold, silver}
            if (object != null) {
                // The int values widen into the long fields.
                int[] array = (int[]) object;
                this.bankGold = array[0];
                this.bankSilver = array[1];
            }

            // Labels and panel height are rebuilt so the new bank balance and the player's current
            // carried cash both show.
            layoutLabels();
            // The open dialog is closed unless the manager's state is 11, the dialog type this
            // class uses for its validation messages.
            if ((Window.manager.getState() != 11)) {
                Window.manager.closeDialog();
            }
        }
    }
}
