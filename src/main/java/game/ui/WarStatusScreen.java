/*
 * Requests the current war status from the network and draws it as a centred framed panel with one
 * row per entry. The constructor sizes the panel for 4 rows, shows a loading dialog and sends
 * request 6068. When reply 6068 arrives, onMessage turns each pair of strings into left and right
 * text blocks, re-centres the panel for the real row count, and closes the dialog. paintContent
 * draws the game menu underneath, then the backgrounds, the title, the rows, the borders and the
 * corner art, and finally the base-class paint on top.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.text.RichTextBlock;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import app.util.ResourceLoader;
import app.util.TextHelper;

public class WarStatusScreen extends ListScreen implements ActionListener2 {
	private int marginX;
	private int top;
	private int panelWidth;
	private int panelHeight;
	/**
	 * rows[i][0] is drawn left-aligned and rows[i][1] right-aligned on the same line; the array
	 * stays null until the reply arrives, and painting skips the rows until then.
	 */
	private RichTextBlock[][] rows;
	private Image rowImage;
	private int rowImageHeight;
	private String title;
	private int rowHeight;

	public WarStatusScreen(Window parent) {
		super(parent, null, null);
		marginX = 10;
		top = 10;
		title = "当前战况";
		rowImage = ResourceLoader.loadImage("r/" + "vs.hf");
		rowImageHeight = rowImage.getHeight();
		panelWidth = Window.getScreenWidth() - marginX * 2;
		// Each row is two font lines high plus 4 pixels of padding.
		rowHeight = 4 + TextHelper.fontHeight * 2;
		layoutRows(4);
		super.setRightLabel("返回");
		requestWarStatus();
	}

	/**
	 * Height is the title band (8 + fontHeight + 2), plus the rows, plus a 2-pixel gap between
	 * rows. For example, with fontHeight 12, rowHeight is 28 and 4 rows give 8+12+2+112+6 = 140.
	 * On a 320-pixel screen with a 20-pixel bar, top is (320-20-140)/2 = 80.
	 */
	private void layoutRows(int count) {
		panelHeight = 8 + TextHelper.fontHeight + 2 + rowHeight * count + 2
		                * (count - 1);
		top = (Window.getScreenHeight() - Window.barHeight - panelHeight) / 2;
	}

	public void paintContent(Graphics g) {
		GameScreen.menuRoot.paintContent(g);
		ResourceLoader
		.drawTiled(g, 0, 0, Window.getScreenWidth(), Window.getScreenHeight(), "back_b");
		// The title band is 6 + fontHeight tall, and the lower background fills the rest of
		// panelHeight.
		ResourceLoader.drawTiled(g, marginX, top, panelWidth, 6
		                         + TextHelper.fontHeight, "back_r_2");
		ResourceLoader.drawTiled(g, marginX, top + 6 + TextHelper.fontHeight,
		                         panelWidth, panelHeight
		                         - (6 + TextHelper.fontHeight), "back_l");
		g.setColor(0xffff00);
		g.drawString(title, Window.getScreenWidth() >> 1, top + 4,
		             Graphics.HCENTER | Graphics.TOP);
		if (rows != null) {
			for (int i = 0; i < rows.length; i++) {
				// Row i starts at top + 8 + fontHeight + 2 + i*(rowHeight+2); the image is offset
				// down by (2*fontHeight - imageHeight)/2 to centre it within the two text lines.
				g.drawImage(rowImage, Window.getScreenWidth() >> 1, top + 8
				            + TextHelper.fontHeight + 2
				            + ((TextHelper.fontHeight * 2) - rowImageHeight) / 2
				            + 2 * i + rowHeight * i, Graphics.HCENTER
				            | Graphics.TOP);
				rows[i][0].paint(g, marginX + 8, top + 8
				                 + TextHelper.fontHeight + 2 + 2 * i + rowHeight
				                 * i, false);
				// The right block ends 8 pixels inside the panel's right edge, whatever its width.
				rows[i][1].paint(g, marginX + panelWidth - 8
				                 - rows[i][1].getMaxLineWidth(), top + 8
				                 + TextHelper.fontHeight + 2 + 2 * i + rowHeight
				                 * i, false);
				// Two 1-pixel separator lines, dark then light, go just below each row except the
				// last.
				if (i < rows.length - 1) {
					g.setColor(0x441100);
					g.drawLine(marginX + 8, top + 8 + TextHelper.fontHeight
					           + 2 + rowHeight + rowHeight * i + 2 * i, marginX + 8
					           + panelWidth - 16, top + 8 + TextHelper.fontHeight
					           + 2 + rowHeight + rowHeight * i + 2 * i);
					g.setColor(0xe97e49);
					g.drawLine(marginX + 8, top + 8 + TextHelper.fontHeight
					           + 2 + rowHeight + 1 + rowHeight * i + 2 * i, marginX + 8
					           + panelWidth - 16, top + 8 + TextHelper.fontHeight
					           + 2 + rowHeight + 1 + rowHeight * i + 2 * i);
				}
			}
		}
		// Four nested rectangles, each inset by one more pixel, form the panel border.
		g.setColor(0x701808);
		g.drawRect(marginX, top, panelWidth - 1, panelHeight - 1);
		g.setColor(0xf8e868);
		g.drawRect(marginX + 1, top + 1, panelWidth - 3, panelHeight - 3);
		g.setColor(0x882820);
		g.drawRect(marginX + 2, top + 2, panelWidth - 5, panelHeight - 5);
		g.setColor(0xa2623b);
		g.drawRect(marginX + 3, top + 3, panelWidth - 7, panelHeight - 7);
		g
		.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage
		            .getWidth(), Window.frameCornerImage.getHeight(),
		            Sprite.TRANS_MIRROR_ROT180, marginX - 1, top + panelHeight - 13,
		            Graphics.BOTTOM | Graphics.LEFT);
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage
		             .getWidth(), Window.frameCornerImage.getHeight(),
		             Sprite.TRANS_ROT270, marginX + 13, top + panelHeight
		             + 1, Graphics.BOTTOM | Graphics.LEFT);
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage
		             .getWidth(), Window.frameCornerImage.getHeight(),
		             Sprite.TRANS_ROT180, marginX + panelWidth + 1, top
		             + panelHeight - 13, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage
		             .getWidth(), Window.frameCornerImage.getHeight(),
		             Sprite.TRANS_MIRROR_ROT90, marginX + panelWidth - 13, top
		             + panelHeight + 1, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawImage(Window.frameCornerImage, marginX - 1, top + 13,
		            Graphics.LEFT | Graphics.TOP);
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage
		             .getWidth(), Window.frameCornerImage.getHeight(),
		             Sprite.TRANS_MIRROR_ROT270, marginX + 13, top - 1,
		             Graphics.LEFT | Graphics.TOP);
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage
		             .getWidth(), Window.frameCornerImage.getHeight(),
		             Sprite.TRANS_ROT90, marginX + panelWidth - 13, top - 1,
		             Graphics.RIGHT | Graphics.TOP);
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage
		             .getWidth(), Window.frameCornerImage.getHeight(),
		             Sprite.TRANS_MIRROR, marginX + panelWidth + 1, top + 13,
		             Graphics.RIGHT | Graphics.TOP);
		g.drawImage(Window.alertFrameImage, marginX, top, Graphics.LEFT
		            | Graphics.TOP);
		g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage
		             .getWidth(), Window.alertFrameImage.getHeight(),
		             Sprite.TRANS_MIRROR, marginX + panelWidth, top,
		             Graphics.RIGHT | Graphics.TOP);
		g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage
		             .getWidth(), Window.alertFrameImage.getHeight(),
		             Sprite.TRANS_MIRROR_ROT180, marginX, top + panelHeight,
		             Graphics.LEFT | Graphics.BOTTOM);
		g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage
		             .getWidth(), Window.alertFrameImage.getHeight(),
		             Sprite.TRANS_ROT180, marginX + panelWidth, top
		             + panelHeight, Graphics.RIGHT | Graphics.BOTTOM);
		// The base-class paint comes last, so it draws over the panel.
		paint(g);
	}

	private void requestWarStatus() {
		Window.manager.showDialog(new DialogWindow("获取当前战况信息中",
		                          1, this));
		GameScreen.getNetwork().send(6068,
		                             "0");
	}

	public void onMessage(int messageType, Object message) {
		if (messageType == 6068) {
			// A null reply shows a failure dialog and leaves rows as they were.
			if (message == null) {
				Window.manager.showDialog(new DialogWindow("无法获得当前战况",
				                          11, this));
				return;
			}
			String[][] allStatus = (String[][]) message;
			rows = new RichTextBlock[allStatus.length][2];
			for (int i = 0; i < allStatus.length; i++) {
				rows[i][0] = new RichTextBlock(super.getContentWidth(),
				                               allStatus[i][0],
				                               1,
				                               false);
				rows[i][1] = new RichTextBlock(super.getContentWidth(),
				                               allStatus[i][1],
				                               1,
				                               false);
			}
			// The panel is re-centred for the number of rows actually received.
			layoutRows(rows.length);
			Window.manager.closeDialog();
		}
	}

	/**
	 * Dialog results, dialog events and key events are ignored, so the only input this screen
	 * handles is the network reply.
	 */
	public void onDialogResult(int id, int result) {}

	public void onDialogEvent(int id, int event, Object data) {}

	public void onEventKey(int event, int keyCode) {}
}
