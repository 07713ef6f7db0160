/*
 * Scrollable option list drawn as a bordered panel, with a highlighted selected row and an
 * optional tooltip box to the left of the panel; posX and posY serve as the panel's width and
 * height. Keys move the selection through update and release, taps through indexAt, and drags
 * scroll through intersect. Every path that changes the selection clears tipLines so paint
 * rebuilds the tooltip. getState, getLabel and getDescription read the parallel arrays at the
 * selected index.
 */
package app.text;

import javax.microedition.lcdui.Graphics;
import app.battle.Drawable;
import app.core.Window;
import app.util.ResourceLoader;
import app.util.TextHelper;

public class OptionList extends Drawable {
	/**
	 * Rows shown at once; top is the index of the first shown label and selected is an absolute
	 * index into labels.
	 */
	int visibleCount = 5;
	int selected;
	int top;
	boolean scrollable = false;
	boolean highlighted = false;
	boolean selectable = true;
	/**
	 * Running drag total for intersect; top follows it at one row per 10 units.
	 */
	private int scrollTicks;
	/**
	 * Row pitch is one text line plus two pixels and textOffset above and below.
	 */
	int rowHeight = TextHelper.fontHeight + 2 + Window.textOffset * 2;
	int charWidth = TextHelper.chineseCharWidth + 2 + Window.textOffset * 2;
	int tipWidth = 0;

	String[] labels;
	String[] tips;
	/**
	 * Cached wrapped lines of the current tooltip; null means paint must rebuild them.
	 */
	String[] tipLines;
	int[] values;

	public OptionList(String[] labels, String[] tips, int[] values,
			boolean selectable) {
		// Width is the longest label's character count times charWidth + 3, so every character is
		// sized as a wide character.
		for (int i = 0; i < labels.length; i++)
			if (labels[i].length() * (this.charWidth + 3) > posX)
				posX = (labels[i].length() * (this.charWidth + 3));
		this.visibleCount = visibleCount;
		this.labels = labels;
		this.tips = tips;
		this.values = values;

		this.scrollable = (labels.length > this.visibleCount);

		// Height reserves visibleCount rows of rowHeight + 1 even when there are fewer labels.
		this.posY = (this.visibleCount * (this.rowHeight + 1));
		this.selectable = selectable;
	}

	public void paint(Graphics g, int x, int y) {
		g.setColor(6301717);
		g.fillRect(x, y, posX, posY);

		g.setColor(8210221);
		// Separator lines are drawn for every visible row, including empty ones past the last
		// label.
		for (int i = 0; i < this.visibleCount; i++) {
			g.drawLine(x + 4, y + i * this.rowHeight + 3, x + posX, y + i
					* this.rowHeight + 3);
		}

		g.setColor(5315341);
		g.drawRect(x + 1, y + 1, posX, posY - 2);
		g.setColor(16234568);
		g.drawRect(x + 2, y + 2, posX, posY - 4);
		g.setColor(8210221);
		g.drawRect(x + 3, y + 3, posX, posY - 6);

		for (int i = 0; i < this.visibleCount; i++) {
			g.setColor(16777215);

			if (i + this.top == this.selected) {
				// The tooltip is built only when no lines are cached, tips exist, the index lies
				// within tips and that tip is not empty, so it is built once per selection.
				if ((this.tipLines == null) && (tips != null)
						&& (tips.length - 1 >= i + this.top)
						&& (this.tips[(i + this.top)].length() > 0)) {

					this.tipLines = TextHelper
							.splitLines(this.tips[(i + this.top)]);

					// Tooltip width is the widest wrapped line plus textOffset on both sides.
					this.tipWidth = 0;
					for (int j = 0; j < this.tipLines.length; j++) {
						this.tipWidth = Math.max(TextHelper.stringWidth(this.tipLines[j])
								+ Window.textOffset * 2, this.tipWidth);
					}

				}

				if ((this.tipLines != null) && (this.tipLines.length > 0)) {
					g.setColor(4136724);
					// The box ends 3 pixels left of the panel, its top level with the selected
					// row, and is one line height plus textOffset tall per wrapped line.
					g.fillRect(x - this.tipWidth - 3, y + i * this.rowHeight,
							this.tipWidth, (TextHelper.fontHeight
									+ Window.textOffset)
									* this.tipLines.length + 2);
					g.setColor(5315341);
					g.drawRect(x - this.tipWidth - 5, y + i * this.rowHeight - 2,
							this.tipWidth + 3,
							(TextHelper.fontHeight + Window.textOffset)
									* this.tipLines.length + 5);
					g.setColor(16616742);
					g.drawRect(x - this.tipWidth - 4, y + i * this.rowHeight - 1,
							this.tipWidth + 1,
							(TextHelper.fontHeight + Window.textOffset)
									* this.tipLines.length + 3);

					g.setColor(15589820);
					for (int j = 0; j < this.tipLines.length; j++)
						g.drawString(this.tipLines[j], x - this.tipWidth - 4
								+ Window.textOffset, y + i * this.rowHeight
								+ (TextHelper.fontHeight + Window.textOffset)
								* j + 1 + Window.textOffset, 20);
				}
				// The selected row gets a filled highlight with an outline, the flag image
				// anchored top-centre at its left edge, and then its label.
				g.setColor(7153935);
				g.fillRect(x + 4, y + i * this.rowHeight + 4, posX,
						this.rowHeight - 2);

				g.setColor(16776960);
				g.drawRect(x + 4, y + i * this.rowHeight + 4, posX,
						this.rowHeight - 2);

				g.setColor(16776960);
				g
						.drawImage(ResourceLoader.loadImage("r/fight_item_flag.hf"),
								x + 3, y + i * this.rowHeight + 2, 17);
				if (i + this.top < labels.length)
					g.drawString(labels[(i + this.top)], x + 18
							+ Window.textOffset, y + i * this.rowHeight + 4
							+ Window.textOffset, 20);
			}

			if (i + this.top < labels.length) {
				// Selectable lists number rows from frame i + 1 of the 7x10 digit strip. This is
				// the visible position, so numbering restarts at 1 after scrolling; the label then
				// draws again over the selected row's label.
				if (this.selectable)
					g.drawRegion(ResourceLoader.loadImage("r/m.hf"), (i + 1) * 7,
							0, 7, 10, 0, x + 13 + Window.textOffset, y
									+ i * this.rowHeight + 8 + Window.textOffset, 24);
				g.drawString(labels[(i + this.top)], x + 18 + Window.textOffset,
						y + i * this.rowHeight + 4 + Window.textOffset, 20);
			}
		}
	}

	/**
	 * Takes a 1-based option number, as shown beside the rows, and selects it when the list is
	 * selectable and the number is within labels.
	 */
	public boolean accepts(int index) {
		if ((this.selectable) && (index <= labels.length)) {
			this.selected = (index - 1);
			return true;
		}
		return false;
	}

	/**
	 * Moves the selection up one row. top steps back one unless the selection is now 0, and is
	 * then clamped so it never exceeds selected. Example: top 2, selected 4 gives selected 3, top
	 * 1.
	 */
	public void update() {
		if (this.selected > 0)
			this.selected -= 1;
		if ((this.top > 0) && (this.selected != 0))
			this.top -= 1;
		if (this.top > this.selected)
			this.top = this.selected;
		this.tipLines = null;
	}

	/**
	 * Moves the selection down one, stopping at the last label. top advances once selected reaches
	 * visibleCount and more than visibleCount labels lie from top onward. Example: 8 labels, 5
	 * rows, top 0, selected 4 gives selected 5, top 1.
	 */
	public void release() {
		if (this.selected < labels.length - 1)
			this.selected += 1;
		if ((this.selected >= this.visibleCount)
				&& (labels.length - this.top > this.visibleCount))
			this.top += 1;
		this.tipLines = null;
	}

	public void reset() {
	}

	public void start() {
	}

	/**
	 * values must be at least as long as labels, since it is read at the selected label's index.
	 */
	public int getState() {
		return values[this.selected];
	}

	public String getLabel() {
		return labels[this.selected];
	}

	public String getDescription() {
		return tips[this.selected];
	}

	/**
	 * x and y are panel-relative. A tap on the row already selected returns 0. A tap on another
	 * row selects it, clears the tooltip and returns -1, as do taps outside the rows.
	 */
	public int indexAt(int x, int y) {
		if ((x > 4) && (x < posX)) {
			int i = rowAt(y);
			if (i == -1)
				return -1;
			if (i > labels.length - 1)
				return -1;
			if (i == this.selected)
				return 0;
			this.selected = i;
			this.tipLines = null;
		}
		return -1;
	}

	/**
	 * Maps a panel-relative y to an absolute label index. Only the strict interior of a row's
	 * highlight band counts, from i * rowHeight + 4 to i * rowHeight + rowHeight + 2; gaps and
	 * points below the last row give -1.
	 */
	private int rowAt(int y) {
		for (int i = 0; i < this.visibleCount; i++) {
			if ((y > i * this.rowHeight + 4)
					&& (y < i * this.rowHeight + 4 + this.rowHeight - 2))
				return i + this.top;
		}
		return -1;
	}

	/**
	 * keyCode acts as a drag delta. top becomes scrollTicks / 10, clamped to 0..labels.length -
	 * visibleCount, and scrollTicks is reset to the matching bound when clamped. Example: 8
	 * labels, 5 rows, delta -25 from 0 gives ticks 25 and top 2; a further -50 gives 75, so top
	 * clamps to 3 and ticks to 30.
	 */
	public int intersect(int x, int y, int whichWay, int keyCode) {
		if (this.labels.length > this.visibleCount) {
			// every 10 accumulated units scroll the list by one row
			this.scrollTicks -= keyCode;
			// Division truncates toward zero, so a total from -9 to -1 yields 0: top becomes 0
			// while scrollTicks keeps its negative value.
			int topMoved = this.scrollTicks / 10;

			if (topMoved < 0) {
				this.scrollTicks = 0;
				this.top = 0;
			} else if (topMoved > this.labels.length - this.visibleCount) {
				this.scrollTicks = (10 * (this.labels.length - this.visibleCount));
				this.top = (this.labels.length - this.visibleCount);
			} else {
				this.top = topMoved;
			}
		}
		return -1;
	}
}
