/*
 * Displays a non-selectable yellow line counting down to a deadline given in milliseconds. The
 * text is rebuilt from the current clock on every paint, so repeated repaints make it tick, and
 * once the deadline has passed the expired text is shown instead.
 */
package app.text;

import javax.microedition.lcdui.Graphics;

import app.util.TextHelper;

// 倒计时
public class CountdownItem extends MenuItem {
	private String expiredText;
	private long deadline;
	private String prefix;// 在时间前显示
	/**
	 * Shared by every countdown: a positive value makes all of them expire that many milliseconds
	 * earlier.
	 */
	public static long timeOffset = 0;// 从截止时间中扣除的时间差

	public CountdownItem(long deadline, String prefix, String expiredText) {
		this.deadline = deadline;
		this.prefix = prefix;
		this.expiredText = expiredText;
		// Width is fixed here as the wider of the expired text and the countdown text as it reads
		// at construction time.
		itemWidth = Math.max(TextHelper.stringWidth(formatRemaining()),
				TextHelper.stringWidth(expiredText));
		itemHeight = TextHelper.fontHeight;
	}

	// 绘制该控件
	public void paint(Graphics g, int x, int y, boolean focused) {
		g.setFont(TextHelper.font);
		g.setColor(0xffff00);
		g.drawString(formatRemaining(), x, y, Graphics.TOP
				| Graphics.LEFT);
	}

	// 客户端通知该控件,当前有键盘命令
	public void onKey(int keyCode, int gameAction) {

	}

	private String formatRemaining() {
		long remaining = deadline - CountdownItem.timeOffset
				- System.currentTimeMillis();
		if (remaining < 0) {
			return expiredText;
		} else {
			// Example: 3,725,000 ms gives h=1, m=2, s=5, shown as prefix + 1时02分05秒. Zero minutes
			// print as 00分 only when hours are shown, and zero seconds print as 00秒 only when
			// minutes are nonzero. Under 1000 ms left, only the prefix shows.
			int h = (int) (remaining / (1000 * 60 * 60));
			int m = (int) (remaining / (1000 * 60) - h * 60);
			int s = (int) (remaining / 1000 - h * 60 * 60 - m * 60);
			StringBuffer strb = new StringBuffer();
			strb.append(prefix);
			if (h > 0) {
				strb.append(h);
				strb.append("时");
			}
			if (m > 0) {
				if (m > 9) {
					strb.append(m);
					strb.append("分");
				} else if (m > 0) {
					strb.append("0");
					strb.append(m);
					strb.append("分");
				}
			} else if (h > 0) {
				strb.append("00分");
			}
			if (s > 0) {
				if (s > 9) {
					strb.append(s);
					strb.append("秒");
				} else if (s > 0) {
					strb.append("0");
					strb.append(s);
					strb.append("秒");
				}
			} else if (m > 0) {
				strb.append("00秒");
			}
			return strb.toString();
		}
	}

	public boolean isSelectable() {
		return false;
	}

	// 客户端通知该控件,当前有点击
	public void onPointer(int x, int y) {
	}
}
