/*
 * Draws a labelled, bevelled text box inside a menu list and edits its value in a separate dialog.
 * Pressing FIRE or a digit key puts a Dialog on the display and passes it this item as the
 * callback; onInput then sends the entered text through setText. setText keeps the full value for
 * getText and builds a shorter, possibly masked copy that paint draws inside the box.
 */
package app.text;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import app.core.Window;
import app.game.Callback;
import app.game.Dialog;
import app.util.TextHelper;
import main.MainMidlet;

//显示“文本框”的列表元素
public class TextInputItem extends MenuItem implements Callback {
	private int inputMode;
	public final static int MODE_TEXT = 0;
	public final static int MODE_NUMERIC = 1;
	public final static int MODE_EMAIL = 2;
	public final static int MODE_DEFAULT = 4;
	public final static int MODE_PASSWORD = 5;
	public final static int MODE_UPPER = 6;
	public final static int MODE_PHONE = 7;

	private boolean passwordMasked;
	private String fullText;
	private String displayText;
	private int labelWidth;
	private int fieldWidth;
	private int fieldHeight;
	private int topPad = 2;
	private int linePad = 1;
	private int textInset = 7;
	private String label;
	private int maxChars; // 可输入的最多字符数
	private static final int PADDING = 6;
	private boolean labelOnTop; // 标签在文本框前还是上
	private int lineCount = 1; // 文本框占用的行数
	private boolean compactMode;

	// 宽度按标签计算
	public TextInputItem(String label, String defaultText, int maxInputChars,
			int inputMode, boolean labelOnTop) {
		// Default width is the label width plus padding plus room for five Chinese characters.
		this(label, defaultText, maxInputChars, inputMode, labelOnTop,
				TextHelper.stringWidth(label) + PADDING
						+ TextHelper.chineseCharWidth * 5);
	}

	// 某一个文本框状态
	public TextInputItem(String label, String defaultText, int maxInputChars,
			int inputMode, boolean labelOnTop, int itemWidth, boolean compactMode) {
		this(label, defaultText, maxInputChars, inputMode, labelOnTop,
				itemWidth);
		this.compactMode = compactMode;
	}
	
	// 某一个文本框状态
	public TextInputItem(String label, String defaultText, int maxInputChars,
			int inputMode, boolean labelOnTop, int itemWidth) {
		this.labelOnTop = labelOnTop;
		this.itemWidth = itemWidth;
		if (labelOnTop) {
			lineCount = 2;
		}
		this.label = label;
		if (this.label == null) {
			this.label = "";
		}
		if (inputMode == MODE_PASSWORD) {
			passwordMasked = true;
		}
		this.inputMode = inputMode;
		this.maxChars = maxInputChars;
		// Example: with fontHeight 12, textOffset 2 and the label on top (two lines), the height
		// is 12*2+8+2*2 = 36.
		itemHeight = TextHelper.fontHeight * lineCount + 8
				+ Window.textOffset * 2;
		// A label above the box takes no horizontal room, so the box spans the whole item width.
		if (labelOnTop) {
			labelWidth = 0;
		} else {
			labelWidth = TextHelper.stringWidth(this.label) + PADDING;
		}
		fieldWidth = this.itemWidth - labelWidth;
		fieldHeight = TextHelper.fontHeight + PADDING;
		// Must run last, because the truncation in setText depends on the fieldWidth set just
		// above.
		setText(defaultText);
	}

	/**
	 * Fields not set here keep their defaults: one line, label beside the box, no masking,
	 * compactMode false and maxChars 0.
	 */
	public TextInputItem(String label, String defaultText,int itemWidth) {
		this.itemWidth = itemWidth;
		this.label= label;
		if (this.label == null) {
			this.label = "";
		}
		inputMode = MODE_DEFAULT;
		itemHeight = TextHelper.fontHeight * lineCount + 8
				+ Window.textOffset * 2;
		if (labelOnTop) {
			labelWidth = 0;
		} else {
			labelWidth = TextHelper.stringWidth(this.label) + PADDING;
		}
		fieldWidth = this.itemWidth - labelWidth;
		fieldHeight = TextHelper.fontHeight + PADDING;
		setText(defaultText);
	}
	
	public void onPointer(int x, int y) {
	}

	/**
	 * Shared by all text inputs. Each paint of a focused empty box advances it, so the cursor
	 * shows on three calls out of every six.
	 */
	private static int blinkCounter;

	public void paint(Graphics g, int x, int y, boolean isFocused) {
		if (y > Window.getScreenHeight() && y + itemHeight < 0) {
			// 不在绘制区中.优化
			return;
		}
		g.setFont(TextHelper.font);
		g.setColor(0xffff00);

		g.drawString(label, x, y + topPad + linePad + Window.textOffset,
				Graphics.TOP | Graphics.LEFT);

		// Both translations shift the box below the label when the label sits on top. They are
		// undone in reverse order at the end so the caller's origin is restored for the next item.
		g.translate(0, Window.textOffset);
		if (labelOnTop) {
			g.translate(0, TextHelper.fontHeight + 2);
		}

		// 填充中间
		if (isFocused) {
			g.setColor(0xffff99);
		} else {
			g.setColor(0x330000);
		}
		// The inner fill is light when focused, so the black text and cursor drawn later stand out
		// against it.
		g.fillRect(x + labelWidth + 3, y + 4, fieldWidth - PADDING,
				fieldHeight - PADDING);
		

		// 绘制外框
		g.setColor(0x4d0200);
		g.drawRect(labelWidth + x, y + 1, fieldWidth - 1, fieldHeight - 1);
		g.drawRect(labelWidth + 2 + x, y + 3, fieldWidth - 5, fieldHeight - 5);

		// 绘制上边
		g.setColor(0xfff90a);
		// The upper edge and the upper halves of the sides use the bright color, and the lower
		// edge and lower halves use the darker one, giving a bevelled look.
		g.drawLine(labelWidth + 1 + x, y + 2, labelWidth + 1 + -3 + fieldWidth
				+ x, y + 2);
		// 绘制左边
		g.drawLine(labelWidth + 1 + x, y + 2, labelWidth + 1 + x, y + 2
				+ (fieldHeight - 2) / 2 - 1);
		// 绘制右边
		g.drawLine(labelWidth + 1 + -3 + fieldWidth + x, y + 2, labelWidth + 1
				+ -3 + fieldWidth + x, y + 2 + (fieldHeight - 2) / 2 - 1);

		g.setColor(0xe9a213);
		// 绘制下边
		g.drawLine(labelWidth + 1 + x, y + 1 + fieldHeight - 2, labelWidth + 1
				+ -3 + fieldWidth + x, y + 1 + fieldHeight - 2);
		// 绘制左边
		g.drawLine(labelWidth + 1 + x, y + 2 + (fieldHeight - 2) / 2, labelWidth
				+ 1 + x, y + 1 + fieldHeight - 2);
		// 绘制右边
		g.drawLine(labelWidth + 1 + -3 + fieldWidth + x, y + 2
				+ (fieldHeight - 2) / 2, labelWidth + 1 + -3 + fieldWidth + x,
				y + 1 + fieldHeight - 2);
		// An empty value shows a grey placeholder, plus the blinking cursor when the box is
		// focused.
		if (displayText == null || displayText.equals("")) {
			if (isFocused) {
				// 闪动的光标
				if (blinkCounter++ % 6 > 2) {
					g.setColor(0x000000);
					g.drawLine(labelWidth + textInset + x, y + topPad + linePad,
							labelWidth + textInset + x,
							y + topPad + linePad + TextHelper.fontHeight - 1);
				}
			}
			g.setColor(0x999999);
			g.drawString("<未输入>", labelWidth + textInset + x, y + topPad + linePad,
					Graphics.TOP | Graphics.LEFT);
		} else {
			if (isFocused) {
				g.setColor(0x000000);
			} else {
				g.setColor(0xffffff);
			}
			g.drawString(displayText, labelWidth + textInset + x, y + topPad
					+ linePad, Graphics.TOP | Graphics.LEFT);
		}
		if (labelOnTop) {
			g.translate(0, -TextHelper.fontHeight - 2);
		}
		g.translate(0, -Window.textOffset);

	}

	//在该控件中输入某个字符
	public void onKey(int keyCode, int k) {
		// FIRE and digit keys open the same editor, and other keys are ignored. Text, email,
		// default and upper modes all map to TextField.ANY.
		if (k == Canvas.FIRE) {
			int style = TextField.ANY;
			if (inputMode == MODE_NUMERIC) {
				style = TextField.NUMERIC ;
			} else if (inputMode == MODE_PASSWORD) {
				style = TextField.PASSWORD;
			}else if (inputMode == MODE_PHONE) {
				style = TextField.PHONENUMBER;
			}
			// The screen shown now is passed to the Dialog together with this item as its
			// callback.
			Displayable currentDisplayable = Display.getDisplay(
					MainMidlet.instance).getCurrent();

			Display.getDisplay(MainMidlet.instance).setCurrent(
					new Dialog(label, fullText,
							maxChars, style, this,
							currentDisplayable,compactMode));
			
			return;
		}
		else if (keyCode >= '0' && keyCode <= '9') {
			int style = TextField.ANY;
			if (inputMode == MODE_NUMERIC) {
				style = TextField.NUMERIC ;
			} else if (inputMode == MODE_PASSWORD) {
				style = TextField.PASSWORD;
			}else if (inputMode == MODE_PHONE) {
				style = TextField.PHONENUMBER;
			}
			Displayable currentDisplayable = Display.getDisplay(
					MainMidlet.instance).getCurrent();
			
			Display.getDisplay(MainMidlet.instance).setCurrent(
					new Dialog(label, fullText,
							maxChars, style, this,
							currentDisplayable,compactMode));
			return;
		}
	}

	// 当前控件获得焦点时能作判断
	public boolean isSelectable() {
		return true;
	}

	// 改变文本框中的文字
	public void setText(String text) {
		fullText = text;
		if (fullText == null) {
			fullText = "";
		}
		// Example: a fieldWidth of 100 leaves 86 px after the inset on both sides. Text wider than
		// that is cut to fit 86 minus one Chinese character width.
		int actualWidth = TextHelper.stringWidth(fullText);
		int usableWidth = fieldWidth - textInset * 2;
		if (actualWidth > usableWidth) {
			displayText = TextHelper.truncateToWidth(fullText, usableWidth
					- TextHelper.chineseCharWidth, true);
		} else {
			displayText = fullText;
		}
		// 掩码
		if (passwordMasked) {
			// Masking works on the already truncated text, so the number of stars matches what
			// fits in the box, not the length of the full value.
			StringBuffer strb = new StringBuffer();
			int len = displayText.length();
			for (int i = 0; i < len; i++) {
				strb.append("*");
			}
			displayText = strb.toString();
		}
	}

	public String getText() {
		return fullText;
	}

	// 文本输入框保存后回填
	public void onInput(String text) {
		setText(text);
	}
}
