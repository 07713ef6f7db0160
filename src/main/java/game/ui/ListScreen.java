/*
 * Draws a framed in-game panel over a background screen and manages a scrollable list of MenuItem
 * rows inside it, together with a pre-rendered title bar, an optional tab strip, optional solid or
 * bottom bar sections, and an optional popup Menu. Subclasses build the layout from the top down
 * with setTabLabels, setTabGeometry and layoutSection. Each of these advances the shared
 * layoutCursor and contentY and then calls updateLayoutBounds, so the list always fills whatever
 * height remains. addItem stacks each row's y position, and scrollUp and scrollDown move
 * selectedIndex and scrollOffset together so the selected row stays within viewHeight. Each frame,
 * paintContent draws the background, title, list and scrollbar, tabs, bars, border, hint and
 * popup, in that order. handlePointer sends input to a visible popup before anything else.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.core.ActorSprite;
import app.core.Window;
import ui.menu.Menu;
import ui.menu.SelectListener;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import app.text.MenuItem;
import app.text.RichTextBlock;

public abstract class ListScreen extends Window implements SelectListener {
	// /////////////////////////////////////////////////////////////////////
	// 成员
	// /////////////////////////////////////////////////////////////////////
	protected static int marginY = 10; // 区域边距
	protected static int marginX = 10; // 区域边距
	/**
	 * Created by showMenu and cleared by resetLayout; null means paintPopup and handlePointer
	 * treat the screen as having no popup.
	 */
	private Menu popupMenu; // 弹出菜单

	private static final int DEFAULT_FLAG = 1;


	// ----------------------------TITLE-----------------------------//
	protected final int borderWidth = 3;
	/**
	 * The title bar, list, solid bar and bottom bar are all getContentWidth() - padding wide and
	 * drawn at x = 3, which leaves 3 px for the side border on each edge.
	 */
	private final int padding = 6;
	/**
	 * Title bar height: the top barHeight2 - 5 rows hold the gradient and title text, and the last
	 * 5 rows hold the thin coloured border lines drawn in buildTitleBar.
	 */
	private int barHeight2;
	private String title; // 标题
	private int titleWidth;
	/**
	 * Optional text drawn to the right of the title; it is read only while backBuffer is being
	 * built.
	 */
	private RichTextBlock hintText;

	// ----------------------------LIST-----------------------------//
	private Vector items; // 列表
	private int selectedIndex;
	/**
	 * Sum of every item's getItemHeight(), kept in step by addItem and removeItem, and compared
	 * with viewHeight to decide scrollability.
	 */
	private int contentHeight;
	/**
	 * Visible list height, recomputed only by updateLayoutBounds.
	 */
	private int viewHeight; // 显示区高度
	/**
	 * Number of list pixels scrolled above the view; when scrollable, the scroll methods keep it
	 * between 0 and contentHeight - viewHeight.
	 */
	private int scrollOffset;
	private boolean scrollable; // 是否需要滚动
	/**
	 * One scroll step is one text line plus 6 px; for example, a 12 px font gives 18 px.
	 */
	protected final int scrollStep = TextHelper.fontHeight + 6;
	/**
	 * When true, getContentWidth/Height use the whole screen with no margins; it is set through
	 * setHintVisibleFlag.
	 */
	private boolean fullScreen;
	protected final int edgeWidth = 2;
	/**
	 * Horizontal scroll counter for the selected row's text in LIST_SELECTABLE mode; the row is
	 * painted shifted left by twice this value, and the counter is reset to 0 on up/down moves and
	 * by clearItems.
	 */
	protected int marqueeOffset;

	// ----------------------------LAYOUT-----------------------------//
	private int listY; // 列表区域开始y坐标
	private int selectedTab; // 当前选择的标签
	private String[] tabCaptions; // 标签标题
	/**
	 * Either the same array as tabCaptions, or truncated copies of the captions when they don't
	 * fit.
	 */
	private String[] tabLabels; // 当可用宽度不足时，使用已删减过的标签取代原始标签
	private int[] tabTextWidths; // 标签文字宽度
	/**
	 * Pixel width of each tab as computed by setTabLabels; paintTabs places the tabs left to right
	 * with a 1 px gap between them.
	 */
	private int[] tabWidths;
	private int tabHeight; // 标签高度
	private int tabCount; // 标签数量
	private int tabY; // 标签区域开始y坐标
	private int sectionHeight; // 章节高度
	/**
	 * Top y of the solid-bar section; paintContent translates to it before paintSolidBar.
	 */
	private int anchorY; // 章节开始坐标
	protected final int hintGap = 2;
	protected final int tabGap = 8;
	/**
	 * Running total of the vertical space used so far (6 px top border, title bar, tabs,
	 * sections); viewHeight is whatever remains after it.
	 */
	private int contentY;
	/**
	 * Next free y for a stacked section or tab strip; it starts equal to contentY and moves down
	 * as sections are added at the top.
	 */
	private int layoutCursor;
	/**
	 * Bitmask of the flag constants below, tested bit by bit in paintContent and paintList.
	 */
	private int layoutMode;
	/**
	 * The flags are distinct bits, so they can be OR-ed together; setLayoutMode and
	 * layoutSection's middle anchor apply special handling only when the mode is exactly
	 * SOLID_BAR.
	 */
	public static final int TABS = 1;
	public static final int BOTTOM_BAR = 2; // 底部滚动条
	public static final int LIST_SELECTABLE = 0x4; // 列表可选择
	public static final int LIST = 0x8; // 列表
	public static final int SOLID_BAR = 0x10; // 一段区域
	/**
	 * Inset inside the list frame; viewHeight and getRemainingHeight subtract it three times.
	 */
	protected final int innerMargin = 3;

	// ----------------------------SCROLL-----------------------------//
	private boolean altBackground;
	/**
	 * Width of the barImage slice used for each half of the title gradient, capped at half the
	 * content width.
	 */
	private int cornerWidth;
	/**
	 * When true, paint draws the shared default hint at the bottom left of the screen.
	 */
	private boolean hintVisible; // 提示文字是否可见
	/**
	 * canScrollUp and canScrollDown are written by setScrollState and updateScrollFlags.
	 */
	private boolean canScrollUp;
	private boolean canScrollDown;
	/**
	 * animTick and idleTick grow by one on every setOffset call and are zeroed by setScrollState.
	 */
	private int animTick;
	private int idleTick;
	private Image barImage;
	private Image cornerImage;
	private Image bottomCornerImage;
	private Image bottomImage;
	private Image rayImage;
	private Image tabCornerImage;
	private Image tabBreakImage;
	/**
	 * Title bar rendered once; paintTitleBar copies it each frame, and setting it to null makes
	 * buildTitleBar render it again.
	 */
	private Image backBuffer; // 标题栏离屏缓冲
	/**
	 * Frame counter advanced by setOffset; paintList uses frame % 6 to alternate between two
	 * highlight styles.
	 */
	protected int frame;
	// 章节锚点
	public static final int ANCHOR_START = 0x1; // 顶端
	public static final int ANCHOR_END = 0x2; // 底端
	public static final int ANCHOR_MIDDLE = 0x3; // 中部
	private final int headerPad;

	/**
	 * Static and created lazily by getHintText, so all instances share one hint block.
	 */
	private static RichTextBlock defaultHint;

	// /////////////////////////////////////////////////////////////////////
	// 方法
	// /////////////////////////////////////////////////////////////////////
	public ListScreen(Window parent, String title, String hintText) {
		// Field setup depends on order: images are needed before cornerWidth, and cornerWidth is
		// needed before the title bar can be rendered.
		super(parent);
		// For example, a 12 px font gives 19: 14 rows of gradient plus 5 rows of border lines.
		barHeight2 = TextHelper.fontHeight + 2 + 5;
		// The first 6 rows are covered by the top border that drawBorder paints on rows 0–5.
		contentY = 6;
		headerPad = 5;
		this.title = title;
		if (this.title == null) {
			titleWidth = 0;
		} else {
			titleWidth = TextHelper.stringWidth(this.title);
		}
		if (hintText != null)
			this.hintText = new RichTextBlock(hintText, 1, false);
		depth = 200;
		// Moves past the title so the list starts below it; layoutCursor copies this value so the
		// first stacked section sits right under the title.
		contentY += barHeight2;
		layoutCursor = contentY;
		loadImages2();
		updateLayoutBounds(); // 布局
		// For example, a content width of 220 with a 150 px barImage gives 110, so the two
		// mirrored halves meet at the centre without overflowing.
		cornerWidth = barImage.getWidth() > (getContentWidth() / 2) ? getContentWidth() / 2
				: barImage.getWidth();
		// Runs last because it reads barImage, rayImage, cornerWidth and getContentWidth.
		buildTitleBar();
	}

	private void loadImages2() {
		// Loads the decorative images used by the title bar, the border corners and the tabs.
		barImage = ResourceLoader.loadImage("r/bar.hf");
		cornerImage = ResourceLoader.loadImage("r/rc.hf");
		bottomCornerImage = ResourceLoader.loadImage("r/rbc.hf");
		bottomImage = ResourceLoader.loadImage("r/rb.hf");
		rayImage = ResourceLoader.loadImage("r/yellow_ray.hf");
		tabCornerImage = ResourceLoader.loadImage("r/tab_c.hf");
		tabBreakImage = ResourceLoader.loadImage("r/tab_break.hf");
	}

	public void setAltBackground(boolean altBackground) {
		this.altBackground = altBackground;
	}

	public void setTitle(String title) {
		this.title = title;
		// Clears the cached bar so buildTitleBar renders it again with the new title; a null title
		// leaves no bar to paint.
		backBuffer = null;
		if (this.title == null) {
			titleWidth = 0;
		} else {
			titleWidth = TextHelper.stringWidth(this.title);
		}
		buildTitleBar();
	}

	private void buildTitleBar() {
		// With no title, no bar is built and paintTitleBar draws nothing.
		if (title == null) {
			backBuffer = null;
			return;
		}
		// The buffer is sized from getContentWidth() at build time, so a later change to
		// fullScreen does not resize it until backBuffer is cleared.
		if (backBuffer == null) {
			// 画布
			backBuffer = Image.createImage(getContentWidth() - padding, barHeight2);
			Graphics g = backBuffer.getGraphics();
			// 底色框
			g.setColor(0x721600);
			// Dark base fill covering only the gradient rows; the last 5 rows are left for the
			// border lines.
			g.fillRect(0, 0, getContentWidth() - padding, barHeight2 - 5);
			// 渐变
			{
				// Each row draws two slices that meet at the buffer's centre: the right end of
				// barImage anchored to end at the centre, and the mirrored left end anchored to
				// start there, which makes the gradient symmetric.
				for (int j = 0; j < barHeight2 - 5; j++) {
					g.drawRegion(barImage, barImage.getWidth() - cornerWidth, 0, cornerWidth,
							barImage.getHeight(), 0, (getContentWidth() - padding) >> 1, j,
							Graphics.TOP | Graphics.RIGHT);
					g.drawRegion(barImage, 0, 0, cornerWidth, barImage.getHeight(),
							Sprite.TRANS_MIRROR, (getContentWidth() - padding) >> 1, j,
							Graphics.TOP | Graphics.LEFT);
				}
			}
			// 光芒
			{
				// One ray pair is centred on the middle of the gradient area and drawn three times
				// at the same anchor, so each pass layers over the one before; a second pair is
				// then drawn at the bottom of the gradient.
				for (int i = 0; i < 3; i++) {
					g.drawImage(rayImage, (getContentWidth() - padding) >> 1, (barHeight2 - 5) / 2,
							Graphics.BOTTOM | Graphics.RIGHT);
					g.drawRegion(rayImage, 0, 0, rayImage.getWidth(), rayImage.getHeight(),
							Sprite.TRANS_MIRROR, (getContentWidth() - padding) >> 1,
							(barHeight2 - 5) / 2, Graphics.BOTTOM | Graphics.LEFT);
				}
				g.drawImage(rayImage, (getContentWidth() - padding) >> 1, barHeight2 - 5,
						Graphics.BOTTOM | Graphics.RIGHT);
				g.drawRegion(rayImage, 0, 0, rayImage.getWidth(), rayImage.getHeight(),
						Sprite.TRANS_MIRROR, (getContentWidth() - padding) >> 1, barHeight2 - 5,
						Graphics.BOTTOM | Graphics.LEFT);
			}
			// 细边框
			{
				// Five 1 px lines fill rows barHeight2 - 5 through barHeight2 - 1, the strip the
				// base fill left empty.
				g.setColor(0x45170E);
				g.drawLine(1, barHeight2 - 5, getContentWidth() - padding - borderWidth, barHeight2
						- 5);
				g.setColor(0xFFC847);
				g.drawLine(1, barHeight2 - 4, getContentWidth() - padding - borderWidth, barHeight2
						- 4);
				g.setColor(0x50170D);
				g.drawLine(1, barHeight2 - 3, getContentWidth() - padding - borderWidth, barHeight2
						- 3);
				g.setColor(0xECFF51);
				g.drawLine(1, barHeight2 - 2, getContentWidth() - padding - borderWidth, barHeight2
						- 2);
				g.setColor(0xF4761C);
				g.drawLine(1, barHeight2 - 1, getContentWidth() - padding - borderWidth, barHeight2
						- 1);
			}
			// 描述
			{
				// Placed at (titleWidth + w) / 2 + 2, which is the centre plus half the title
				// width, just right of the centred title; for example, w = 200 and titleWidth = 60
				// gives 132. It is centred vertically against the font height.
				if (hintText != null)
					hintText.paint(g, ((titleWidth + getContentWidth() - padding) >> 1) + 2, 0
							+ ((TextHelper.fontHeight - hintText.getItemHeight()) / 2), false);
			}
			// 文字
			{
				// Four dark copies offset 1 px up, down, left and right around y = 1 form an
				// outline, then the yellow copy is drawn on top.
				g.setFont(TextHelper.font);
				g.setColor(0x660000);
				g.drawString(title, (getContentWidth() - padding) >> 1, 0, Graphics.HCENTER
						| Graphics.TOP);

				g.drawString(title, (getContentWidth() - padding) >> 1, 2, Graphics.HCENTER
						| Graphics.TOP);

				g.drawString(title, ((getContentWidth() - padding) >> 1) - 1, 1, Graphics.HCENTER
						| Graphics.TOP);
				g.drawString(title, ((getContentWidth() - padding) >> 1) + 1, 1, Graphics.HCENTER
						| Graphics.TOP);
				g.setColor(0xFFE400);
				g.drawString(title, (getContentWidth() - padding) >> 1, 1, Graphics.HCENTER
						| Graphics.TOP);
			}
		}
	}

	public void resetLayout() {
		// Returns the layout to its state just after construction: no tabs, sections, popup or
		// items, and contentY back to the border plus the title bar. The title and its cached bar
		// are kept.
		layoutMode = 0;
		anchorY = 0;
		tabY = 0;
		listY = 0;
		contentY = 6;
		layoutCursor = 0;
		sectionHeight = 0;
		tabCaptions = null;
		tabLabels = null;
		tabTextWidths = null;
		tabWidths = null;
		tabHeight = 0;
		tabCount = 0;
		marqueeOffset = 0;
		popupMenu = null;
		viewHeight = 0;
		clearItems();
		if (title == null) {
			titleWidth = 0;
		}

		contentY += barHeight2;
		// layoutCursor is set to 0 above only to be replaced here, so the first new section again
		// starts below the title.
		layoutCursor = contentY;
		updateLayoutBounds(); // 布局
	}

	public void setHintVisibleFlag(boolean b) {
		// Changes the result of getContentWidth/Height; viewHeight and listY stay as they are
		// until a layout call runs updateLayoutBounds.
		this.fullScreen = b;
	}

	public void setLayoutMode(int layoutmode) {
		layoutMode = layoutmode;
		// Only the exact SOLID_BAR mode fills the space from layoutCursor to the bottom; for
		// example, a content height of 280 with contentY 25 gives 280 - 3 - 25 = 252.
		if (layoutMode == SOLID_BAR) {
			sectionHeight = getContentHeight() - innerMargin - contentY;
			anchorY = layoutCursor;
		}
	}

	public int getLayoutMode() {
		return layoutMode;
	}

	/**
	 * Drawing order matters: background first, then the panel parts, then the border after the
	 * clip is reset, then the hint, and the popup last so it covers everything.
	 */
	public void paintContent(Graphics g) {
		// 重置裁剪区
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		// 外围背景
		if (altBackground) {
			parent.paintContent(g);
		} else {
			GameScreen.menuRoot.paintContent(g);
		}

		// 偏移
		g.translate(marginX, marginY);
		// 标题
		paintTitleBar(g);
		// 列表
		if ((layoutMode & LIST) == LIST || (layoutMode & LIST_SELECTABLE) == LIST_SELECTABLE) {
			// 列表区域
			paintList(g, listY, viewHeight + padding);
			// 滚动条
			paintScrollbar(g, getContentWidth() - padding, listY, viewHeight, contentHeight,
					scrollOffset, scrollable);
		}
		// 绘制标签
		if ((layoutMode & TABS) == TABS) {
			paintTabs(g, tabY);
		}
		if ((layoutMode & SOLID_BAR) == SOLID_BAR) {
			// Resets to the absolute origin and then offsets by marginY on both axes, adding 3 px
			// in x and the section's y; the matching negative translate afterwards removes only
			// the section offset.
			int clipx = g.getTranslateX();
			int clipy = g.getTranslateY();
			g.translate(-clipx + marginY, -clipy + marginY);
			g.translate(3, anchorY);
			paintSolidBar(g);
			g.translate(-3, -anchorY);
		}
		if ((layoutMode & BOTTOM_BAR) == BOTTOM_BAR) {
			int clipx = g.getTranslateX();
			int clipy = g.getTranslateY();
			g.translate(-clipx + marginY, -clipy + marginY);
			// The bottom bar is drawn at tabY using tabHeight, so it reuses the tab strip's
			// geometry.
			g.translate(3, tabY);
			paintBottomBar(g);
			g.translate(-3, -tabY);
		}
		// 外围装饰
		// // 偏移
		g.translate(-marginX, -marginY);
		// // 重置裁剪区
		{
			// paintList leaves a clip the size of the content; widening it to the full screen lets
			// the border and corner images extend past that area.
			g.setClip(0, 0, Window.getScreenWidth(), Window.getScreenHeight());
		}
		// // 偏移
		g.translate(marginX, marginY);
		// // 边框
		{
			drawBorder(g);
		}
		// // 偏移还原
		g.translate(-marginX, -marginY);
		// Runs after all translations are undone, so the hint is placed in screen coordinates.
		paint(g);
		// 绘制弹出菜单
		paintPopup(g);

	}

	/**
	 * Six rows (0–5) form the top edge, which is why contentY starts at 6; there are three
	 * vertical lines on each side from y 6 to height - 4 and three rows along the bottom. Corner
	 * images are then drawn over the ends, mirrored on the right.
	 */
	private void drawBorder(Graphics g) {
		// 绘制边框
		g.setColor(0x651A01);
		g.drawLine(0, 0, getContentWidth() - 1, 0);

		g.setColor(0xFFFDA0);
		g.drawLine(1, 1, getContentWidth() - borderWidth, 1);
		g.setColor(0xF4761C);
		g.drawLine(1, 2, getContentWidth() - borderWidth, 2);

		g.setColor(0x651A01);
		g.drawLine(1, 3, getContentWidth() - borderWidth, 3);

		g.setColor(0xFFC847);
		g.drawLine(1, 4, getContentWidth() - borderWidth, 4);

		g.setColor(0x45170E);
		g.drawLine(1, 5, getContentWidth() - borderWidth, 5);

		g.setColor(0x651A01);
		g.drawLine(0, 6, 0, getContentHeight() - 4);
		g.drawLine(getContentWidth() - 1, 6, getContentWidth() - 1, getContentHeight() - 4);

		g.setColor(0xF5D977);
		g.drawLine(1, 6, 1, getContentHeight() - 4);
		g.drawLine(getContentWidth() - 2, 6, getContentWidth() - 2, getContentHeight() - 4);

		g.setColor(0x651A01);
		g.drawLine(2, 6, 2, getContentHeight() - 4);
		g.drawLine(getContentWidth() - borderWidth, 6, getContentWidth() - borderWidth,
				getContentHeight() - 4);

		g.setColor(0x8D2114);
		g.drawLine(5, getContentHeight() - 1, getContentWidth() - 11, getContentHeight() - 1);
		g.setColor(0xEEFF5B);
		g.drawLine(5, getContentHeight() - 2, getContentWidth() - 11, getContentHeight() - 2);
		g.setColor(0x812612);
		g.drawLine(5, getContentHeight() - 3, getContentWidth() - 11, getContentHeight() - 3);
		// 上边框切片
		g.drawImage(Window.roundTabImage, getContentWidth() >> 1, 6,
				Graphics.HCENTER | Graphics.BOTTOM);
		/* 边框装饰 */
		// 角
		g.drawImage(cornerImage, -1, -1, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(),
				Sprite.TRANS_MIRROR, getContentWidth() + 1, -1, Graphics.TOP | Graphics.RIGHT);
		g.drawImage(bottomCornerImage, -1, getContentHeight(), Graphics.BOTTOM | Graphics.LEFT);
		g.drawRegion(bottomCornerImage, 0, 0, bottomCornerImage.getWidth(),
				bottomCornerImage.getHeight(), Sprite.TRANS_MIRROR, getContentWidth() + 1,
				getContentHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		// 下边框切片
		g.drawImage(bottomImage, getContentWidth() >> 1, getContentHeight() - 3, Graphics.HCENTER | Graphics.TOP);
		/* end 边框装饰 */

	}

	public void paint(Graphics g) {
		super.paint(g);
		if (hintVisible) {
			// Always uses the shared default hint, not the hintText given to the constructor, and
			// places it 2 px above the bottom of the screen.
			getHintText().paint(g, 3, Window.getScreenHeight() - 2 - getHintText().getItemHeight(), false);
		}
	}

	public final void paintPopup(Graphics g) {
		// Painted only when a menu exists and reports itself visible; a tiled backdrop over the
		// whole screen is drawn under it.
		if (popupMenu == null) {
			return;
		}
		if (!popupMenu.isVisible()) {
			return;
		}
		// 绘制模糊背景
		{
			ResourceLoader.drawTiled(g, 0, 0, Window.getScreenWidth(), Window.getScreenHeight(), "back_b");
		}
		// 绘制模糊背景
		{
			ResourceLoader.drawTiled(g, 0, 0, Window.getScreenWidth(), Window.getScreenHeight(),
					"back_b");
		}
		// 绘制弹出菜单
		popupMenu.paint(g);
	}

	// 绘制标题
	public final void paintTitleBar(Graphics g) {
		if (backBuffer == null) {
			return;
		}
		// At (3, 6), inside the 3 px side border and just under the 6-row top border.
		g.drawImage(backBuffer, 3, 6, Graphics.TOP | Graphics.LEFT);
	}

	private void paintTabs(Graphics g, int itemY) {
		// Tabs run left to right starting at x = 5, each one adding its width plus 1 px; for
		// example, widths of 50 and 50 put tab 1 at x = 56. The selected tab has a lighter fill, a
		// thicker frame reaching 1 px below tabHeight and rounded top corners only; the other tabs
		// get a standard frame and four rounded corners.
		g.setFont(TextHelper.font);
		int curX = edgeWidth + 3;
		for (int i = 0; i < tabCount; i++) {
			if (i == selectedTab) {
				// 绘制标签
				// 底
				{
					g.setColor(0x9B6F6F);
					g.fillRect(curX, itemY, tabWidths[i], tabHeight);
				}
				// 背景图
				{
					ResourceLoader.drawTiled(g, curX + 3, itemY + 3, tabWidths[i] - 6, tabHeight - 3, "back_tas");
				}
				// 边框
				{
					g.setColor(0x511B0D);
					g.drawLine(1 + curX, itemY + 0, tabWidths[i] - 2 + curX, itemY + 0);
					g.drawLine(0 + curX, itemY + 1, 0 + curX, itemY + tabHeight);
					g.drawLine(tabWidths[i] - 1 + curX, itemY + 1, tabWidths[i] - 1 + curX, itemY
							+ tabHeight);
					g.setColor(0xFDC94C);
					g.drawLine(2 + curX, itemY + 1, tabWidths[i] - 3 + curX, itemY + 1);
					g.drawLine(1 + curX, itemY + 2, 1 + curX, itemY + tabHeight);
					g.drawLine(tabWidths[i] - 2 + curX, itemY + 2, tabWidths[i] - 2 + curX, itemY
							+ tabHeight);
					g.setColor(0x511B0D);
					g.drawLine(3 + curX, itemY + 2, tabWidths[i] - 4 + curX, itemY + 2);
					g.drawLine(2 + curX, itemY + 3, 2 + curX, itemY + tabHeight + 1);
					g.drawLine(tabWidths[i] - 3 + curX, itemY + 3, tabWidths[i] - 3 + curX, itemY
							+ tabHeight + 1);
					g.drawLine(1 + curX, itemY + tabHeight + 1, 1 + curX, itemY + tabHeight + 1);
					g.drawLine(tabWidths[i] - 2 + curX, itemY + tabHeight + 1, tabWidths[i] - 2
							+ curX, itemY + tabHeight + 1);
				}
				// 圆角
				{
					g.drawImage(tabCornerImage, curX, itemY, Graphics.TOP | Graphics.LEFT);
					g.drawRegion(tabCornerImage, 0, 0, tabCornerImage.getWidth(), tabCornerImage
							.getHeight(), Sprite.TRANS_MIRROR, curX + tabWidths[i], itemY,
							Graphics.TOP | Graphics.RIGHT);
				}
			} else {
				// 绘制标签
				// 底
				{
					g.setColor(0x46883F);
					g.fillRect(curX, itemY, tabWidths[i], tabHeight);
				}
				// 背景图
				{
					ResourceLoader.drawTiled(g, curX + 3, itemY + 3, tabWidths[i] - 6, tabHeight - 6, "back_ta");
				}
				// 边框
				{
					paintTabFrame(g, curX, itemY, tabWidths[i], tabHeight);
				}
				// 圆角
				{
					g.drawImage(tabCornerImage, curX, itemY, Graphics.TOP | Graphics.LEFT);
					g.drawRegion(tabCornerImage, 0, 0, tabCornerImage.getWidth(), tabCornerImage
							.getHeight(), Sprite.TRANS_MIRROR, curX + tabWidths[i], itemY,
							Graphics.TOP | Graphics.RIGHT);
					// The rotated and mirrored copies of the corner image round the bottom corners
					// of unselected tabs.
					g.drawRegion(tabCornerImage, 0, 0, tabCornerImage.getWidth(), tabCornerImage
							.getHeight(), Sprite.TRANS_ROT180, curX + tabWidths[i], itemY
							+ tabHeight, Graphics.BOTTOM | Graphics.RIGHT);
					g.drawRegion(tabCornerImage, 0, 0, tabCornerImage.getWidth(), tabCornerImage
							.getHeight(), Sprite.TRANS_MIRROR_ROT180, curX, itemY + tabHeight,
							Graphics.BOTTOM | Graphics.LEFT);
				}
			}
			// 字体
			{
				// 阴影
				g.setColor(0x000000);
				// Text shadow: four black copies around the centre point, then yellow text at
				// itemY + 2 shifted by Window.textOffset.
				g.drawString(tabLabels[i], curX + tabWidths[i] / 2, itemY + 1 + Window.textOffset,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString(tabLabels[i], curX + tabWidths[i] / 2, itemY + 3 + Window.textOffset,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString(tabLabels[i], curX + tabWidths[i] / 2 + 1, itemY + 2 + Window.textOffset,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString(tabLabels[i], curX + tabWidths[i] / 2 - 1, itemY + 2 + Window.textOffset,
						Graphics.HCENTER | Graphics.TOP);
				// 颜色
				g.setColor(0xffff00);
				g.drawString(tabLabels[i], curX + tabWidths[i] / 2, itemY + 2 + Window.textOffset,
						Graphics.HCENTER | Graphics.TOP);
			}
			// 分隔线
			{
				// Separator after every tab except the last; its top comes from the tabY field,
				// not from the itemY argument.
				if (i != tabCount - 1) {
					g.setColor(0xffff00);
					g.drawLine(curX + tabWidths[i], tabY, curX + tabWidths[i], itemY
							+ TextHelper.fontHeight);
					g.drawRegion(tabBreakImage, 0, 0, 1, 6, 0, curX + tabWidths[i], tabY,
							Graphics.TOP | Graphics.LEFT);
					g.drawRegion(tabBreakImage, 0, 4, 1, 9, 0, curX + tabWidths[i], tabY
							+ tabHeight, Graphics.BOTTOM | Graphics.LEFT);
				}
			}
			curX += tabWidths[i] + 1;
		}
	}

	public void paintBottomBar(Graphics g) {
		// ☆背景色
		{
			// Drawn relative to the translation paintContent sets up, with tabHeight as the bar's
			// height.
			ResourceLoader.drawTiled(g, 0, 3, getContentWidth() - padding, tabHeight - 6, "back_r_3");
		}
		// ☆描边
		{
			g.setColor(0x511B0D);
			g.drawLine(0, 0, getContentWidth() - padding - 1, 0);
			g.drawLine(0, tabHeight - 1, getContentWidth() - padding - 1, tabHeight - 1);
			g.setColor(0xECFF51);
			g.drawLine(0, 1, getContentWidth() - padding - 1, 1);
			g.setColor(0xECFF51);
			g.drawLine(0, tabHeight - 2, getContentWidth() - padding - 1, tabHeight - 2);
			g.setColor(0x511B0D);
			g.drawLine(0, 2, getContentWidth() - padding - 1, 2);
			g.drawLine(0, tabHeight - 3, getContentWidth() - padding - 1, tabHeight - 3);
		}
	}

	// 绘制物品列表
	public void paintList(Graphics g, int y, int curHeight) {
		// 列表底图与边框
		ResourceLoader.drawTiled(g, 3, y, getContentWidth() - padding, curHeight, "back_l");
		// The frame and background are drawn even when the list is empty; the return below only
		// skips the rows.
		paintTabFrame(g, 3, y, getContentWidth() - padding, curHeight);
		// For example, y = 40 and curHeight = viewHeight + 6 give startY = 43 and a clip exactly
		// viewHeight tall.
		int startY = y + innerMargin;
		int clipHeight = curHeight - innerMargin * 2;
		if (getSelectedItem() == null) {
			return;
		}
		g.setFont(TextHelper.font);
		// Rows are clipped horizontally to x 6 through getContentWidth() - 6, inside the frame.
		g.setClip(6, startY, getContentWidth() - 12, clipHeight);
		// LIST_SELECTABLE is checked first, so when both list flags are set this branch is used.
		// Each row is drawn at startY + posY - scrollOffset; for example, 43 + 60 - 30 = 73.
		if ((layoutMode & LIST_SELECTABLE) == LIST_SELECTABLE && items != null) {
			for (int i = 0; i < items.size(); i++) {
				MenuItem item = (MenuItem) items.elementAt(i);
				// 超出画布区域则跳过
				if (startY + item.getPosY() - scrollOffset < getContentHeight()
						|| startY + item.getPosY() - scrollOffset + item.getItemHeight() > 0) {
				} else {
					continue;
				}
				// 选择框
				if (selectedIndex == i) {
					{
						// The fill starts 2 px below the row top and is itemHeight - 6 tall, which
						// leaves room for the outline rows around it.
						g.setColor(0x04F82);
						g.fillRect(edgeWidth + 7, startY + item.getPosY() - scrollOffset + 2,
								getContentWidth() - 12 - 7, item.getItemHeight() - 6);
						// 呼吸效果
						if (frame % 6 > 2) {
							// On frames where frame % 6 is 3, 4 or 5, three nested outlines are
							// drawn; on the other frames only the middle outline is drawn, which
							// gives a blink every 6 frames.
							g.setColor(0x4892C1);
							g.drawLine(0 + 7, startY + item.getPosY() - scrollOffset + 0,
									getContentWidth() - 12 - 2 + 6, startY + item.getPosY()
											- scrollOffset + 0);
							g.drawLine(0 + 7, startY + item.getPosY() - scrollOffset
									+ item.getItemHeight() - 2, getContentWidth() - 12 - 2 + 6, startY
									+ item.getPosY() - scrollOffset + item.getItemHeight() - 2);
							g.drawLine(6, startY + item.getPosY() - scrollOffset + 1,
									6, startY + item.getPosY() - scrollOffset
											+ item.getItemHeight() - 3);
							g.drawLine(getContentWidth() - 12 - 1 + 6, startY + item.getPosY()
									- scrollOffset + 1, getContentWidth() - 12 - 1 + 6, startY
									+ item.getPosY() - scrollOffset + item.getItemHeight() - 3);

							g.setColor(0xA3DBFF);
							g.drawLine(0 + 8, startY + item.getPosY() - scrollOffset + 1,
									getContentWidth() - 12 - 3 + 6, startY + item.getPosY()
											- scrollOffset + 1);
							g.drawLine(0 + 8, startY + item.getPosY() - scrollOffset
									+ item.getItemHeight() - 3, getContentWidth() - 12 - 3 + 6, startY
									+ item.getPosY() - scrollOffset + item.getItemHeight() - 3);
							g.drawLine(0 + 7, startY + item.getPosY() - scrollOffset + 2, 0 + 7,
									startY + item.getPosY() - scrollOffset + item.getItemHeight() - 4);
							g.drawLine(getContentWidth() - 12 - 2 + 6, startY + item.getPosY()
									- scrollOffset + 2, getContentWidth() - 12 - 2 + 6, startY
									+ item.getPosY() - scrollOffset + item.getItemHeight() - 4);

							g.setColor(0x4892C1);
							g.drawLine(0 + 9, startY + item.getPosY() - scrollOffset + 2,
									getContentWidth() - 12 - 4 + 6, startY + item.getPosY()
											- scrollOffset + 2);
							g.drawLine(0 + 9, startY + item.getPosY() - scrollOffset
									+ item.getItemHeight() - 4, getContentWidth() - 12 - 4 + 6, startY
									+ item.getPosY() - scrollOffset + item.getItemHeight() - 4);
							g.drawLine(0 + 8, startY + item.getPosY() - scrollOffset + 3, 0 + 8,
									startY + item.getPosY() - scrollOffset + item.getItemHeight() - 5);
							g.drawLine(getContentWidth() - 12 - 3 + 6, startY + item.getPosY()
									- scrollOffset + 3, getContentWidth() - 12 - 3 + 6, startY
									+ item.getPosY() - scrollOffset + item.getItemHeight() - 5);
						} else {
							g.setColor(0x4892C1);
							g.drawLine(0 + 8, startY + item.getPosY() - scrollOffset + 1,
									getContentWidth() - 12 - 3 + 6, startY + item.getPosY()
											- scrollOffset + 1);
							g.drawLine(0 + 8, startY + item.getPosY() - scrollOffset
									+ item.getItemHeight() - 3, getContentWidth() - 12 - 3 + 6, startY
									+ item.getPosY() - scrollOffset + item.getItemHeight() - 3);
							g.drawLine(0 + 7, startY + item.getPosY() - scrollOffset + 2, 0 + 7,
									startY + item.getPosY() - scrollOffset + item.getItemHeight() - 4);
							g.drawLine(getContentWidth() - 12 - 2 + 6, startY + item.getPosY()
									- scrollOffset + 2, getContentWidth() - 12 - 2 + 6, startY
									+ item.getPosY() - scrollOffset + item.getItemHeight() - 4);
						}
					}
				}
				// 绘制分割线
				g.setColor(0x7D472D);
				// A 1 px divider on the bottom row of every item, selected or not.
				g.drawLine(7, startY + item.getPosY() + item.getItemHeight() - 1
						- scrollOffset, getContentWidth() - padding - 2, startY + item.getPosY()
						+ item.getItemHeight() - 1 - scrollOffset);
				// 绘制内容
				boolean selected = selectedIndex == i;
				// The marquee advances by one on each paint of the selected row, but only when the
				// row is wider than getContentWidth() - 15. Once twice the offset passes itemWidth
				// minus half that space, it jumps to -30, so the text starts 60 px to the right
				// and scrolls back in. For example, with 200 px available and a 300 px item, the
				// reset comes when the offset reaches 101.
				if (selected) {
					// 水平跑马灯效果
					if (item.getItemWidth() > getContentWidth() - innerMargin - 12
							&& ++marqueeOffset * 2 > item.getItemWidth() - ((getContentWidth() - innerMargin - 12) >> 1)) {
						marqueeOffset = -30;
					}
					item.paint(g, 7 - (marqueeOffset * 2), startY + item.getPosY()
							- scrollOffset, true);
				} else {
					item.paint(g, 7, startY + item.getPosY() - scrollOffset, false);
				}
			}
		} else if ((layoutMode & LIST) == LIST) {
			// In plain LIST mode, only selectable items are highlighted, the text sits at x = 11,
			// and there is no marquee.
			for (int i = 0; i < items.size(); i++) {
				MenuItem item = (MenuItem) items.elementAt(i);
				// 超出画布区域则跳过
				if (startY + item.getPosY() - scrollOffset < getContentHeight()
						|| startY + item.getPosY() - scrollOffset + item.getItemHeight() > 0) {
				} else {
					continue;
				}
				// 选择框
				if (item.isSelectable() && selectedIndex == i) {
					{
						g.setColor(0x04F82);
						g.fillRect(edgeWidth + 7, startY + item.getPosY() - scrollOffset + 2,
								getContentWidth() - 12 - 7, item.getItemHeight() - 6);
						// 呼吸效果
						if (frame % 6 > 2) {
							g.setColor(0x4892C1);
							g.drawLine(0 + 7, startY + item.getPosY() - scrollOffset + 0,
									getContentWidth() - 12 - 2 + 6, startY + item.getPosY()
											- scrollOffset + 0);
							g.drawLine(0 + 7, startY + item.getPosY() - scrollOffset
									+ item.getItemHeight() - 2, getContentWidth() - 12 - 2 + 6, startY
									+ item.getPosY() - scrollOffset + item.getItemHeight() - 2);
							g.drawLine(6, startY + item.getPosY() - scrollOffset + 1,
									6, startY + item.getPosY() - scrollOffset
											+ item.getItemHeight() - 3);
							g.drawLine(getContentWidth() - 12 - 1 + 6, startY + item.getPosY()
									- scrollOffset + 1, getContentWidth() - 12 - 1 + 6, startY
									+ item.getPosY() - scrollOffset + item.getItemHeight() - 3);

							g.setColor(0xA3DBFF);
							g.drawLine(0 + 8, startY + item.getPosY() - scrollOffset + 1,
									getContentWidth() - 12 - 3 + 6, startY + item.getPosY()
											- scrollOffset + 1);
							g.drawLine(0 + 8, startY + item.getPosY() - scrollOffset
									+ item.getItemHeight() - 3, getContentWidth() - 12 - 3 + 6, startY
									+ item.getPosY() - scrollOffset + item.getItemHeight() - 3);
							g.drawLine(0 + 7, startY + item.getPosY() - scrollOffset + 2, 0 + 7,
									startY + item.getPosY() - scrollOffset + item.getItemHeight() - 4);
							g.drawLine(getContentWidth() - 12 - 2 + 6, startY + item.getPosY()
									- scrollOffset + 2, getContentWidth() - 12 - 2 + 6, startY
									+ item.getPosY() - scrollOffset + item.getItemHeight() - 4);

							g.setColor(0x4892C1);
							g.drawLine(0 + 9, startY + item.getPosY() - scrollOffset + 2,
									getContentWidth() - 12 - 4 + 6, startY + item.getPosY()
											- scrollOffset + 2);
							g.drawLine(0 + 9, startY + item.getPosY() - scrollOffset
									+ item.getItemHeight() - 4, getContentWidth() - 12 - 4 + 6, startY
									+ item.getPosY() - scrollOffset + item.getItemHeight() - 4);
							g.drawLine(0 + 8, startY + item.getPosY() - scrollOffset + 3, 0 + 8,
									startY + item.getPosY() - scrollOffset + item.getItemHeight() - 5);
							g.drawLine(getContentWidth() - 12 - 3 + 6, startY + item.getPosY()
									- scrollOffset + 3, getContentWidth() - 12 - 3 + 6, startY
									+ item.getPosY() - scrollOffset + item.getItemHeight() - 5);
						} else {
							g.setColor(0x4892C1);
							g.drawLine(0 + 8, startY + item.getPosY() - scrollOffset + 1,
									getContentWidth() - 12 - 3 + 6, startY + item.getPosY()
											- scrollOffset + 1);
							g.drawLine(0 + 8, startY + item.getPosY() - scrollOffset
									+ item.getItemHeight() - 3, getContentWidth() - 12 - 3 + 6, startY
									+ item.getPosY() - scrollOffset + item.getItemHeight() - 3);
							g.drawLine(0 + 7, startY + item.getPosY() - scrollOffset + 2, 0 + 7,
									startY + item.getPosY() - scrollOffset + item.getItemHeight() - 4);
							g.drawLine(getContentWidth() - 12 - 2 + 6, startY + item.getPosY()
									- scrollOffset + 2, getContentWidth() - 12 - 2 + 6, startY
									+ item.getPosY() - scrollOffset + item.getItemHeight() - 4);
						}
					}
				}
				// 绘制内容
				item.paint(g, 11, startY + item.getPosY() - scrollOffset,
						selectedIndex == i);
			}
		}
		// Narrows the clip back to the content rectangle; paintContent widens it to the full
		// screen again before the border is drawn.
		g.setClip(0, 0, getContentWidth(), getContentHeight());
	}

	// 标签框
	private void paintTabFrame(Graphics g, int x, int y, int width, int height) {
		// Three nested 1 px outlines, dark, gold and dark, each inset by one more pixel, with the
		// corner pixels left out so the corners look rounded.
		g.setColor(0x511B0D);
		g.drawLine(1 + x, y + 0, width - 2 + x, y + 0);
		g.drawLine(1 + x, y + height - 1, width - 2 + x, y + height - 1);
		g.drawLine(0 + x, y + 1, 0 + x, y + height - 2);
		g.drawLine(width - 1 + x, y + 1, width - 1 + x, y + height - 2);

		g.setColor(0xFDC94C);
		g.drawLine(2 + x, y + 1, width - 3 + x, y + 1);
		g.drawLine(2 + x, y + height - 2, width - 3 + x, y + height - 2);
		g.drawLine(1 + x, y + 2, 1 + x, y + height - 3);
		g.drawLine(width - 2 + x, y + 2, width - 2 + x, y + height - 3);

		g.setColor(0x511B0D);
		g.drawLine(3 + x, y + 2, width - 4 + x, y + 2);
		g.drawLine(3 + x, y + height - 3, width - 4 + x, y + height - 3);
		g.drawLine(2 + x, y + 3, 2 + x, y + height - 4);
		g.drawLine(width - 3 + x, y + 3, width - 3 + x, y + height - 4);
	}

	protected void paintScrollbar(Graphics g, int x, int y, int viewHeight, int contentHeight,
			int offset, boolean scrollable) {

		// The parameters shadow the fields of the same name, so callers may pass any geometry;
		// nothing is drawn unless scrollable is true.
		if (scrollable == false) {
			return;
		}

		// 背景条
		g.setColor(0x511B0D);
		g.fillRect(x, y, 3, viewHeight);
		// An empty content height stops here, before the divisions below could divide by zero.
		if (contentHeight == 0) {
			return;
		}

		// 计算滚动条 offset
		int barY = (viewHeight - 4) * (offset) / contentHeight + 2;
		// 计算滚动条高度
		int barHeight = (viewHeight * viewHeight / contentHeight);

		// 立体滚动条
		g.setColor(0xC1E9CB);
		g.drawLine(x, y + barY, x, y + barY + barHeight - 1);

		g.setColor(0x7AAE4A);
		g.drawLine(x + 1, y + barY, x + 1, y + barY + barHeight - 1);
		g.setColor(0x47602E);
		g.drawLine(x + 2, y + barY, x + 2, y + barY + barHeight - 1);

		// These two single-pixel lines redraw the thumb's top and bottom pixels in the left column
		// using the last colour set.
		g.drawLine(x, y + barY, x, y + barY);
		g.drawLine(x, y + barY + barHeight - 1, x, y + barY + barHeight - 1);
	}

	public void paintSolidBar(Graphics g) {
		// ☆背景色
		{
			// sectionHeight comes from setLayoutMode or layoutSection; the outline repeats the
			// bottom bar's layout but uses gold for its middle rows.
			ResourceLoader.drawTiled(g, 0, 3, getContentWidth() - padding, sectionHeight - 6, "back_r_3");
		}
		// ☆描边
		{
			g.setColor(0x511B0D);
			g.drawLine(0, 0, getContentWidth() - padding - 1, 0);
			g.drawLine(0, sectionHeight - 1, getContentWidth() - padding - 1, sectionHeight - 1);
			g.setColor(0xFFC847);
			g.drawLine(0, 1, getContentWidth() - padding - 1, 1);
			g.setColor(0xFFC847);
			g.drawLine(0, sectionHeight - 2, getContentWidth() - padding - 1, sectionHeight - 2);
			g.setColor(0x511B0D);
			g.drawLine(0, 2, getContentWidth() - padding - 1, 2);
			g.drawLine(0, sectionHeight - 3, getContentWidth() - padding - 1, sectionHeight - 3);
		}
	}

	protected void paintNumbers(Graphics g, int x, int y, long current, long max) {
		// Draws "current separator max" right-aligned so it ends at x: the max glyphs go right to
		// left first, then a separator image, then the current glyphs, then a leading image.
		// Negative inputs are clamped to 0.
		if (current < 0) {
			current = 0;
		}
		if (max < 0) {
			max = 0;
		}
		int[] maxNumbers = MathUtil.toSymbolCodes(String.valueOf(max));
		int maxWidth = 7, maxDrawWidth = 0;
		int maxHeight = 10;
		int[] currntNumbers = MathUtil.toSymbolCodes(String.valueOf(current));

		Image numberImage = ResourceLoader.loadImage("r/m.hf");
		// Each symbol code selects a 7 px column in the strip. Glyphs more than four places from
		// the right use the strip's second row, at y = 10. Each glyph moves the cursor 6 px left,
		// so neighbours overlap by 1 px. A negative code draws nothing and moves only 1 px. For
		// example, max = 120 puts its glyphs at x, x - 6 and x - 12.
		for (int i = maxNumbers.length - 1; i >= 0; i--) {
			if (maxNumbers[i] < 0) {
				maxDrawWidth--;
				continue;
			}
			if (maxNumbers.length - i > 4) {
				g.drawRegion(numberImage, maxNumbers[i] * maxWidth, maxHeight, maxWidth, maxHeight,
						Sprite.TRANS_NONE, x + maxDrawWidth, y, Graphics.TOP | Graphics.RIGHT);
			} else {
				g.drawRegion(numberImage, maxNumbers[i] * maxWidth, 0, maxWidth, maxHeight,
						Sprite.TRANS_NONE, x + maxDrawWidth, y, Graphics.TOP | Graphics.RIGHT);
			}
			maxDrawWidth -= maxWidth - 1;
		}
		// The separator sits left of the max value with a 2 px gap, and the current value then
		// starts 5 px further left.
		maxDrawWidth = maxDrawWidth - (ResourceLoader.loadImage("r/y.hf").getWidth() + 2);

		// 绘制分割线
		g.drawImage(ResourceLoader.loadImage("r/y.hf"), x + maxDrawWidth, y, Graphics.TOP | Graphics.LEFT);
		maxDrawWidth -= 5;
		for (int i = currntNumbers.length - 1; i >= 0; i--) {
			if (currntNumbers[i] < 0) {
				maxDrawWidth--;
				continue;
			}
			if (currntNumbers.length - i > 4) {
				g.drawRegion(numberImage, currntNumbers[i] * maxWidth, maxHeight, maxWidth,
						maxHeight, Sprite.TRANS_NONE, x + maxDrawWidth, y, Graphics.TOP
								| Graphics.RIGHT);
			} else {
				g.drawRegion(numberImage, currntNumbers[i] * maxWidth, 0, maxWidth, maxHeight,
						Sprite.TRANS_NONE, x + maxDrawWidth, y, Graphics.TOP | Graphics.RIGHT);
			}
			maxDrawWidth -= maxWidth - 1;
		}
		maxDrawWidth = maxDrawWidth - (ResourceLoader.loadImage("r/z.hf").getWidth() + 2);
		g.drawImage(ResourceLoader.loadImage("r/z.hf"), x + maxDrawWidth, y - 1, Graphics.TOP | Graphics.LEFT);
	}

	protected void paintNumber(Graphics g, int number, int x, int y, int direction, String font) {
		// Turns the int into a string and draws it with paintBitmapText.
		paintBitmapText(g, String.valueOf(number), x, y, direction, font);
	}

	protected void paintBitmapText(Graphics g, String string, int x, int y, int direction,
			String font) {
		// A null font selects the "0" strip, with glyphs spaced 1 px apart; any named font instead
		// overlaps glyphs by 1 px.
		int offset = -1;
		if (font == null) {
			font = "0";
			offset = 1;
		}
		Image numberImage = ResourceLoader.loadImage("r/" + font + ".hf");
		int maxWidth = 0, maxDrawWidth = 0;
		int maxHeight = numberImage.getHeight();
		// The listed fonts split their strip into 11 equal cells and all others into 10; for
		// example, a 100 px strip gives 10 px cells.
		if (font.equals("fb_h") || font.equals("fd_h") || font.equals("fd") || font.equals("fe") || font.equals("fh")
				|| font.equals("fm")) {
			maxWidth = numberImage.getWidth() / 11;
		} else {
			maxWidth = numberImage.getWidth() / 10;
		}

		int[] chineseNumbers = MathUtil.toSymbolCodes(string);

		int anchorY = 0;
		// The local anchorY shadows the field; glyphs are drawn VCENTER, so TOP moves them 4 px
		// down and BOTTOM moves them 4 px up.
		if ((direction & Graphics.TOP) == Graphics.TOP) {
			anchorY = 4;
		} else if ((direction & Graphics.BOTTOM) == Graphics.BOTTOM) {
			anchorY = -4;
		}

		// LEFT draws from the first glyph rightward; RIGHT walks from the last glyph leftward so
		// the text ends at x. With neither flag set, nothing is drawn. For example, the default
		// font with 10 px cells steps 11 px per glyph.
		if ((direction & Graphics.LEFT) == Graphics.LEFT) {
			for (int i = 0; i < chineseNumbers.length; i++) {
				// Code 12 in fd_h/fd/fe and code 10 in fh/fm use the strip's 11th cell; any other
				// code above 9 loads its own image named after the code, and codes 0–9 index the
				// strip directly.
				if (chineseNumbers[i] == 12
						&& (font.equals("fd_h") || font.equals("fd") || font.equals("fe"))) {
					g.drawRegion(numberImage, 10 * maxWidth, 0, maxWidth, maxHeight,
							Sprite.TRANS_NONE, x + maxDrawWidth, y + anchorY, Graphics.VCENTER
									| Graphics.LEFT);
				} else if (chineseNumbers[i] == 10 && (font.equals("fh") || font.equals("fm"))) {
					g.drawRegion(numberImage, 10 * maxWidth, 0, maxWidth, maxHeight,
							Sprite.TRANS_NONE, x + maxDrawWidth, y + anchorY, Graphics.VCENTER
									| Graphics.LEFT);
				} else if (chineseNumbers[i] > 9) {
					g.drawImage(ResourceLoader.loadImage("r/" + String.valueOf(chineseNumbers[i]) + ".hf"), x
							+ maxDrawWidth, y + anchorY, Graphics.VCENTER | Graphics.LEFT);
				} else {
					g.drawRegion(ResourceLoader.loadImage("r/" + font + ".hf"), chineseNumbers[i]
							* maxWidth, 0, maxWidth, maxHeight, Sprite.TRANS_NONE, x
							+ maxDrawWidth, y + anchorY, Graphics.VCENTER | Graphics.LEFT);
				}
				maxDrawWidth += maxWidth + offset * 1;
			}
		} else if ((direction & Graphics.RIGHT) == Graphics.RIGHT) {
			for (int i = chineseNumbers.length - 1; i > -1; i--) {
				if (chineseNumbers[i] == 12
						&& (font.equals("fd_h") || font.equals("fd") || font.equals("fe"))) {
					g.drawRegion(numberImage, 10 * maxWidth, 0, maxWidth, maxHeight,
							Sprite.TRANS_NONE, x + maxDrawWidth, y + anchorY, Graphics.VCENTER
									| Graphics.RIGHT);
				} else if (chineseNumbers[i] == 10 && (font.equals("fh") || font.equals("fm"))) {
					g.drawRegion(numberImage, 10 * maxWidth, 0, maxWidth, maxHeight,
							Sprite.TRANS_NONE, x + maxDrawWidth, y + anchorY, Graphics.VCENTER
									| Graphics.RIGHT);
				} else if (chineseNumbers[i] > 9) {
					g.drawImage(ResourceLoader.loadImage("r/" + String.valueOf(chineseNumbers[i]) + ".hf"), x
							+ maxDrawWidth, y + anchorY, Graphics.VCENTER | Graphics.RIGHT);
				} else {
					g.drawRegion(ResourceLoader.loadImage("r/" + font + ".hf"), chineseNumbers[i]
							* maxWidth, 0, maxWidth, maxHeight, Sprite.TRANS_NONE, x
							+ maxDrawWidth, y + anchorY, Graphics.VCENTER | Graphics.RIGHT);
				}
				maxDrawWidth -= maxWidth + offset * 1;
			}
		}
	}

	protected void paintRoleCardDefault(Graphics g, int x, int y, boolean selected, String roleName,
			boolean enemy) {
		// A null sprite means the card shows the image registered under roleName or the default
		// image.
		paintRoleCard(g, x, y, selected, roleName, null, 0, enemy);
	}

	// 绘制角色
	protected void paintRoleCard(Graphics g, int x, int y, boolean selected, String roleName,
			ActorSprite sprite, int direction, boolean enemy) {
		// Enemy cards swap in a different pair of background images; the selected flag then picks
		// the bright or the dim version.
		String roleB_S = "r/role_b_s.hf";
		String roleB = "r/role_b.hf";
		if (enemy) {
			roleB_S = "r/role_bz_s.hf";
			roleB = "r/role_bz.hf";
		}
		// The card is about 52 px wide: one corner image is drawn four times, mirrored and rotated
		// into each corner, with a 46 × 60 px interior. The selected style uses light trim,
		// highlighted corner marks and clasp images.
		if (selected) {
			Image roleBook2 = ResourceLoader.loadImage(roleB_S);
			g.drawImage(roleBook2, x + 3, y + 3, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(roleBook2, 0, 0, roleBook2.getWidth(), roleBook2.getHeight(),
					Sprite.TRANS_MIRROR, x + 3 + 46, y + 3, Graphics.TOP | Graphics.RIGHT);
			g.drawRegion(roleBook2, 0, 0, roleBook2.getWidth(), roleBook2.getHeight(),
					Sprite.TRANS_MIRROR_ROT180, x + 3, y + 3 + 60, Graphics.BOTTOM | Graphics.LEFT);
			g.drawRegion(roleBook2, 0, 0, roleBook2.getWidth(), roleBook2.getHeight(),
					Sprite.TRANS_ROT180, x + 3 + 46, y + 3 + 60, Graphics.BOTTOM | Graphics.RIGHT);
			// 绘制卡牌
			try {
				// Picture precedence: an image registered under roleName, otherwise the default
				// image when sprite is null, otherwise the sprite drawn at (x + 26, y + 53). Any
				// exception here is caught, so the frame and trim are still drawn.
				if (roleName != null && ResourceLoader.getInstance().getImage(roleName) != null) {
					// 自定义美工图片
					g.drawImage(ResourceLoader.getInstance().getImage(roleName), x + 3, y + 3, Graphics.TOP | Graphics.LEFT);
				} else if (sprite == null) {
					// 使用通用配图
					g.drawImage(ResourceLoader.getInstance().getImage("default"), x + 3, y + 3, Graphics.TOP | Graphics.LEFT);
				} else {
					// 使用战斗精灵配图
					{
						sprite.drawFrames(g, x + 3 + 23, y + 3 + 30 + 20, direction);
						// The sprite advances one frame per paint, so its animation speed follows
						// the paint rate.
						sprite.advanceFrame();
					}
				}
			} catch (Exception e) {
			}
			// 绘制装饰
			{
				g.setColor(0x000000);
				g.drawLine(8 + x, y + 0, 43 + x, y + 0);
				g.drawLine(8 + x, y + 6 + 60 - 1, 43 + x, y + 6 + 60 - 1);
				g.drawLine(0 + x, y + 8, 0 + x, y + 6 + 60 - 9);
				g.drawLine(51 + x, y + 8, 51 + x, y + 6 + 60 - 9);

				g.setColor(0xF9ED9B);
				g.drawLine(8 + x, y + 1, 43 + x, y + 1);
				g.drawLine(8 + x, y + 6 + 60 - 2, 43 + x, y + 6 + 60 - 2);
				g.drawLine(1 + x, y + 8, 1 + x, y + 6 + 60 - 9);
				g.drawLine(50 + x, y + 8, 50 + x, y + 6 + 60 - 9);

				g.setColor(0x651A01);
				g.drawLine(8 + x, y + 2, 43 + x, y + 2);
				g.drawLine(8 + x, y + 6 + 60 - 3, 43 + x, y + 6 + 60 - 3);
				g.drawLine(2 + x, y + 8, 2 + x, y + 6 + 60 - 9);
				g.drawLine(49 + x, y + 8, 49 + x, y + 6 + 60 - 9);

				g.setColor(0x1B0572);
				g.drawLine(8 + x, y + 6 + 60, 43 + x, y + 6 + 60);
				g.drawLine(8 + x, y + 6 + 60 + 1, 43 + x, y + 6 + 60 + 1);

				g.setColor(0xFFA436);
				g.drawLine(8 + x, y + 6 + 60 + 2, 43 + x, y + 6 + 60 + 2);
				g.setColor(0x000000);
				g.drawLine(8 + x, y + 6 + 60 + 3, 43 + x, y + 6 + 60 + 3);
				g.drawImage(ResourceLoader.loadImage("r/role_s_b.hf"), 26 + x, y + 6 + 60, Graphics.TOP
						| Graphics.RIGHT);

				g.drawRegion(ResourceLoader.loadImage("r/role_s_b.hf"), 0, 0, ResourceLoader.loadImage("r/role_s_b.hf")
						.getWidth(), ResourceLoader.loadImage("r/role_s_b.hf").getHeight(), Sprite.TRANS_MIRROR,
						26 + x, y + 6 + 60, Graphics.TOP | Graphics.LEFT);
			}
			// 绘制角标
			{
				g.drawImage(Window.roleEnemyImage, 0 + x, y + 6 + 60 - 4, Graphics.TOP
						| Graphics.LEFT);
				g.drawRegion(Window.roleEnemyImage, 0, 0, Window.roleEnemyImage.getWidth(), Window.roleEnemyImage
						.getHeight(), Sprite.TRANS_MIRROR, 52 + x, y + 6 + 60 - 4, Graphics.TOP
						| Graphics.RIGHT);

				g.drawImage(Window.roleRangedImage, x, y, Graphics.TOP | Graphics.LEFT);
				g.drawRegion(Window.roleRangedImage, 0, 0, Window.roleRangedImage.getWidth(), Window.roleRangedImage
						.getHeight(), Sprite.TRANS_MIRROR, 52 + x, y + 0, Graphics.TOP
						| Graphics.RIGHT);
				g.drawRegion(Window.roleRangedImage, 0, 0, Window.roleRangedImage.getWidth(), Window.roleRangedImage
						.getHeight(), Sprite.TRANS_MIRROR_ROT180, 0 + x, y + 6 + 60, Graphics.BOTTOM
						| Graphics.LEFT);
				g.drawRegion(Window.roleRangedImage, 0, 0, Window.roleRangedImage.getWidth(), Window.roleRangedImage
						.getHeight(), Sprite.TRANS_ROT180, 52 + x, y + 6 + 60,
						Graphics.BOTTOM | Graphics.RIGHT);
			}
			// 绘制锁扣
			{
				g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage
						.getHeight(), Sprite.TRANS_MIRROR, -1 + x, y + 7, Graphics.TOP
						| Graphics.LEFT);
				g.drawImage(Window.frameCornerImage, 53 + x, y + 7, Graphics.TOP | Graphics.RIGHT);
			}
		} else {
			// The unselected card uses the same geometry with darker trim, a plain bottom edge,
			// and the dim versions of the corner and clasp images.
			Image roleBook2 = ResourceLoader.loadImage(roleB);
			g.drawImage(roleBook2, 3 + x, y + 3, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(roleBook2, 0, 0, roleBook2.getWidth(), roleBook2.getHeight(),
					Sprite.TRANS_MIRROR, 49 + x, y + 3, Graphics.TOP | Graphics.RIGHT);
			g.drawRegion(roleBook2, 0, 0, roleBook2.getWidth(), roleBook2.getHeight(),
					Sprite.TRANS_MIRROR_ROT180, 3 + x, y + 3 + 60, Graphics.BOTTOM | Graphics.LEFT);
			g.drawRegion(roleBook2, 0, 0, roleBook2.getWidth(), roleBook2.getHeight(),
					Sprite.TRANS_ROT180, 49 + x, y + 3 + 60, Graphics.BOTTOM | Graphics.RIGHT);
			// 绘制卡牌
			try {
				if (roleName != null && ResourceLoader.getInstance().getImage(roleName) != null) {
					// 自定义美工图片
					g.drawImage(ResourceLoader.getInstance().getImage(roleName), 3 + x, y + 3, Graphics.TOP | Graphics.LEFT);
				} else if (sprite == null) {
					// 使用通用配图
					g.drawImage(ResourceLoader.getInstance().getImage("default"), x + 3, y + 3, Graphics.TOP | Graphics.LEFT);
				} else {
					// 使用战斗精灵配图
					{
						sprite.drawFrames(g, x + 3 + 23, y + 3 + 30 + 20, direction);
						sprite.advanceFrame();
					}
				}
			} catch (Exception e) {
			}
			// 绘制装饰
			{
				g.setColor(0x000000);
				g.drawLine(8 + x, y + 0, 43 + x, y + 0);
				g.drawLine(8 + x, y + 6 + 60 - 1, 43 + x, y + 6 + 60 - 1);
				g.drawLine(0 + x, y + 8, 0 + x, y + 6 + 60 - 9);
				g.drawLine(51 + x, y + 8, 51 + x, y + 6 + 60 - 9);

				g.setColor(0x964D04);
				g.drawLine(8 + x, y + 1, 43 + x, y + 1);
				g.drawLine(8 + x, y + 6 + 60 - 2, 43 + x, y + 6 + 60 - 2);
				g.drawLine(1 + x, y + 8, 1 + x, y + 6 + 60 - 9);
				g.drawLine(50 + x, y + 8, 50 + x, y + 6 + 60 - 9);

				g.setColor(0x3B0000);
				g.drawLine(8 + x, y + 2, 43 + x, y + 2);
				g.drawLine(8 + x, y + 6 + 60 - 3, 43 + x, y + 6 + 60 - 3);
				g.drawLine(2 + x, y + 8, 2 + x, y + 6 + 60 - 9);
				g.drawLine(49 + x, y + 8, 49 + x, y + 6 + 60 - 9);

				g.setColor(0x3F1F14);
				g.drawLine(8 + x, y + 6 + 60, 43 + x, y + 6 + 60);

				g.setColor(0x000000);
				g.drawLine(8 + x, y + 6 + 60 + 1, 43 + x, y + 6 + 60 + 1);

				g.setColor(0x783E04);
				g.drawLine(8 + x, y + 6 + 60 + 2, 43 + x, y + 6 + 60 + 2);
				g.setColor(0x000000);
				g.drawLine(8 + x, y + 6 + 60 + 3, 43 + x, y + 6 + 60 + 3);
			}
			// 绘制角标
			{
				g.drawImage(Window.roleEnemyDeadImage, 0 + x, y + 6 + 60 - 4, Graphics.TOP | Graphics.LEFT);
				g.drawRegion(Window.roleEnemyDeadImage, 0, 0, Window.roleEnemyDeadImage
						.getWidth(), Window.roleEnemyDeadImage.getHeight(), Sprite.TRANS_MIRROR,
						52 + x, y + 6 + 60 - 4, Graphics.TOP | Graphics.RIGHT);
				g.drawImage(Window.roleRangedDeadImage, x, y, Graphics.TOP | Graphics.LEFT);
				g.drawRegion(Window.roleRangedDeadImage, 0, 0, Window.roleRangedDeadImage
						.getWidth(), Window.roleRangedDeadImage.getHeight(), Sprite.TRANS_MIRROR,
						52 + x, y + 0, Graphics.TOP | Graphics.RIGHT);
				g.drawRegion(Window.roleRangedDeadImage, 0, 0, Window.roleRangedDeadImage
						.getWidth(), Window.roleRangedDeadImage.getHeight(), Sprite.TRANS_MIRROR_ROT180,
						0 + x, y + 6 + 60, Graphics.BOTTOM | Graphics.LEFT);
				g.drawRegion(Window.roleRangedDeadImage, 0, 0, Window.roleRangedDeadImage
						.getWidth(), Window.roleRangedDeadImage.getHeight(), Sprite.TRANS_ROT180,
						52 + x, y + 6 + 60, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(Window.roleKnightDeadImage, -1 + x, y + 7, Graphics.TOP | Graphics.LEFT);
				g.drawRegion(Window.roleKnightDeadImage, 0, 0, Window.roleKnightDeadImage
						.getWidth(), Window.roleKnightDeadImage.getHeight(), Sprite.TRANS_MIRROR,
						53 + x, y + 7, Graphics.TOP | Graphics.RIGHT);
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////
	// 按键处理
	// /////////////////////////////////////////////////////////////////////
	public void setOffset(int offset) {
		GameScreen.getMapNames();
		// Each call advances frame, idleTick and animTick by one; frame drives the selection blink
		// in paintList.
		frame++;
		idleTick++;
		animTick++;
	}

	public boolean isPopupShown() {
		return popupMenu != null && popupMenu.isVisible();
	}

	public void showPopup() {
		// Does nothing until showMenu has created a menu.
		if (popupMenu == null) {
			return;
		}
		popupMenu.show();
	}


	public void handlePointer(int keyCode, int pointerAction) {
		// Priority order: a visible popup takes all input; otherwise FIRE shows an existing hidden
		// popup; the right soft key pushes the parent panel through Window.manager; up and down
		// move the selection and restart the marquee; left and right cycle the tabs.
		if (popupMenu != null && popupMenu.isVisible()) {
			// 接受弹出菜单的按键响应
			popupMenu.handleKey(keyCode, pointerAction);
		} else if (popupMenu != null && pointerAction == Canvas.FIRE) {
			// 退出弹出菜单
			popupMenu.show();
		} else if (keyCode == Window.getSoftKeyRight()) {
			Window.manager.pushPanel(parent);
		} else if (pointerAction == Canvas.UP) { // 游标上
			marqueeOffset = 0;
			scrollUp();
		} else if (pointerAction == Canvas.DOWN) { // 游标下
			marqueeOffset = 0;
			scrollDown();
		} else if (pointerAction == Canvas.LEFT) { // 标签左
			// With no tabs, left and right are ignored; otherwise selection wraps around, so with
			// 3 tabs, LEFT from tab 0 goes to tab 2.
			if (tabCount == 0) {
				return;
			}
			selectedTab--;
			if (selectedTab < 0) {
				selectedTab = tabCount - 1;
			}
			refreshTabs();
		} else if (pointerAction == Canvas.RIGHT) { // 标签右
			if (tabCount == 0) {
				return;
			}
			selectedTab++;
			if (selectedTab > tabCount - 1) {
				selectedTab = 0;
			}
			refreshTabs();
		}
	}

	private void refreshTabs() {
		if ((layoutMode & TABS) != TABS) {
			return;
		}
	}

	// /////////////////////////////////////////////////////////////////////
	// 属性
	// /////////////////////////////////////////////////////////////////////
	public int getContentWidth() {
		// For example, a 240 px screen with marginX 10 gives 220.
		if (fullScreen) {
			return Window.getScreenWidth();
		} else {
			return Window.getScreenWidth() - marginX * 2;
		}
	}

	public int getContentHeight() {
		if (fullScreen) {
			return Window.getScreenHeight();
		} else {
			// For example, a 320 px screen with marginY 10 gives 307 - Window.barHeight.
			return Window.getScreenHeight() - marginY - Window.barHeight - 3;
		}
	}

	public int getSelectedItemCenterY() {
		// Returns the panel-relative y of the selected row's middle, listY + 3 + posY + height /
		// 2, without subtracting scrollOffset; an empty list gives 0.
		if (items == null || items.size() == 0) {
			return 0;
		}
		MenuItem item = (MenuItem) items.elementAt(selectedIndex);
		return listY + innerMargin + item.getPosY() + item.getItemHeight() / 2;
	}

	public int getAnchorY() {
		return anchorY;
	}

	public int getSectionHeight() {
		return sectionHeight;
	}

	public int getInnerWidth() {
		// The shared width of the title bar, list, solid bar and bottom bar.
		return getContentWidth() - padding;
	}

	public void showMenu(String[] texts) {
		// Replaces any earlier popup; the new Menu is painted only once its isVisible reports
		// true, which showPopup or a FIRE press can bring about by calling show.
		if (texts == null) {
			return;
		}
		popupMenu = new Menu(this);
		popupMenu.addItems(texts);
		popupMenu.layoutCentered();
	}

	/**
	 * 项目被选择
	 */
	public void onItemSelected(String item) {
	}

	public void layoutSection(int sectionHeight, int sectionAnchor) {
		// Adds innerMargin above and below; for example, 40 becomes 46.
		this.sectionHeight = sectionHeight + innerMargin * 2;
		// MIDDLE is allowed only when the layout mode is exactly SOLID_BAR; it centres the section
		// vertically and uses up no layout space.
		if (sectionAnchor == ANCHOR_MIDDLE) {
			if (layoutMode != SOLID_BAR) {
				throw new IllegalArgumentException(
						"Anchor 'AT_MIDDLE' in 'SOLID_BAR' used which layout is 'SOLID_BAR' only.");
			}
			anchorY = (getContentHeight() - this.sectionHeight) / 2;
		} else {
			// START stacks the section at layoutCursor and moves the cursor down; for example, a
			// cursor of 25 gives anchorY 25 and a new cursor of 71. END pins the section 3 px
			// above the bottom without moving the cursor. Either way, contentY grows, so the list
			// shrinks.
			if (sectionAnchor == ANCHOR_START) {
				anchorY = layoutCursor;
				layoutCursor += this.sectionHeight;
			} else if (sectionAnchor == ANCHOR_END) {
				anchorY = getContentHeight() - this.sectionHeight - innerMargin;
			}

			contentY += this.sectionHeight;
			updateLayoutBounds(); // UPDATE BOUNDS...
		}
	}

	public int getRemainingHeight() {
		// Uses the same formula as viewHeight, but reads the current contentY directly.
		return getContentHeight() - innerMargin - innerMargin * 2 - contentY;
	}

	public void setTabGeometry(int tabHeight, int tabCount) {
		// Reserves a tab strip of the given height at layoutCursor and shrinks the list to match.
		this.tabCount = tabCount;
		this.tabHeight = tabHeight;

		tabY = layoutCursor;
		layoutCursor += this.tabHeight;

		contentY += this.tabHeight;
		updateLayoutBounds(); // UPDATE BOUNDS...
	}

	public void setTabLabels(String[] labels) {
		// Advances layoutCursor and contentY on every call, so it should run once per layout,
		// after resetLayout or construction. selectedTab should be set first, because it decides
		// which tab keeps its full caption.
		tabCaptions = labels;
		this.tabCount = tabCaptions.length;
		this.tabLabels = new String[tabCount];
		this.tabTextWidths = new int[tabCount];
		this.tabWidths = new int[tabCount];
		// The usable width is content width - 10, and each caption gets 4 px of padding.
		int totalTextWidth = 0, tabStartGap = 4, ballanceWidth = 0, tabWidth = 0, commonWidth = getContentWidth()
				- 10;
		for (int i = 0; i < tabCount; i++) {
			tabTextWidths[i] = TextHelper.stringWidth(tabCaptions[i]) + tabStartGap;
			totalTextWidth += tabTextWidths[i];
		}
		// Adds the 1 px gap between neighbouring tabs that paintTabs leaves.
		totalTextWidth += 1 * (tabCount - 1);
		if (totalTextWidth > commonWidth) {
			tabWidth = 0;
		} else {
			// If the captions fit, the spare width is shared equally. For example, 210 px with
			// captions of 40, 50 and 30 gives a total of 122 and 29 px extra each, so the tabs are
			// 69, 79 and 59 px wide.
			tabWidth = 1;
			// 剩余空间均分
			ballanceWidth = (commonWidth - totalTextWidth) / tabCount;
		}
		// 标签文字总宽度未超出可用宽度
		if (tabWidth != 0) {
			// 直接使用原始标签
			tabLabels = tabCaptions;
			for (int i = 0; i < tabCount; i++) {
				tabWidths[i] = tabTextWidths[i] + ballanceWidth;
			}
		} else {
			// If they don't fit, the selected tab keeps its full width and the others split what
			// remains, (usable - selected - 2 * (n - 1)) / (n - 1); each of their captions is cut
			// to that width minus one Chinese character's width.
			tabLabels = new String[tabCount];
			// 计算可用的标签长度
			int avaliableTabWidth = (commonWidth
					- tabTextWidths[selectedTab] - 2 * (tabCount - 1))
					/ (tabCount > 1 ? tabCount - 1 : 1);
			for (int i = 0; i < tabCount; i++) {
				if (i == selectedTab) {
					tabWidths[i] = tabTextWidths[selectedTab];
				} else {
					tabWidths[i] = avaliableTabWidth;
				}
			}
			for (int i = 0; i < tabCount; i++) {
				if (i == selectedTab) {
					tabLabels[i] = tabCaptions[selectedTab];
				} else {
					tabLabels[i] = TextHelper.truncateToWidth(tabCaptions[i],
							avaliableTabWidth - TextHelper.chineseCharWidth, true);
				}
			}
		}
		// Recomputed from the font here, replacing any earlier value from setTabHeight or
		// setTabGeometry.
		tabHeight = 2 + TextHelper.fontHeight + Window.textOffset * 2;
		tabY = layoutCursor;
		layoutCursor += tabHeight;

		contentY += tabHeight;
		updateLayoutBounds(); // UPDATE BOUNDS...

		refreshTabs();
	}

	public int getTabCount() {
		return tabCount;
	}

	private void updateLayoutBounds() {
		// Must run after every change to layoutCursor or contentY. For example, a content height
		// of 280 with contentY 25 gives viewHeight 280 - 9 - 25 = 246. scrollable is not updated
		// here; only addItem and removeItem recompute it.
		listY = layoutCursor;
		viewHeight = getContentHeight() - innerMargin - innerMargin * 2 - contentY;
	}

	public void setSelectedTab(int selectedTab) {
		// Not bounds-checked; it is read by setTabLabels, paintTabs and handlePointer.
		this.selectedTab = selectedTab;
	}

	public void setTabHeight(int tabHeight) {
		this.tabHeight = tabHeight;
	}

	public int getSelectedTab() {
		return selectedTab;
	}

	public int getTabHeight() {
		return tabHeight;
	}

	public int getTabY() {
		return tabY;
	}

	public boolean isHintVisible() {
		return hintVisible;
	}

	final private void updateScrollState() {
		// A list exactly as tall as the view does not scroll.
		if (contentHeight > viewHeight) {
			scrollable = true;
		} else {
			scrollable = false;
		}
	}


	// /////////////////////////////////////////////////////////////////////
	// 列表处理
	// /////////////////////////////////////////////////////////////////////
	public void clearItems() {
		// Drops the whole Vector; the next addItem creates a new one and starts positions at 0
		// again.
		marqueeOffset = 0;
		selectedIndex = 0;
		items = null;
		contentHeight = 0;
		scrollable = false;
		scrollOffset = 0;
	}

	public int addItem(MenuItem item) {
		// Created on first use with 4 slots, growing by 4 at a time.
		if (items == null) {
			// 列表的增长单位为 4 个元素
			items = new Vector(4, 4);
		}
		items.addElement(item);
		// 调整总高度
		item.setPosY(contentHeight);
		contentHeight += item.getItemHeight();
		updateScrollState();
		return items.size() - 1;
	}

	public int removeItem(MenuItem item) {
		// The returned index comes from indexOf. The loop removes the first element equal to item,
		// shifts every later item up by its height, and then re-fits scrolling and selection. For
		// example, removing the 20 px item at index 1 from rows at 0, 20 and 40 leaves rows at 0
		// and 20.
		int index = items.indexOf(item);
		int height = 0;
		for (int i = 0; i < items.size(); i++) {
			if (item.equals((MenuItem) items.elementAt(i))) {
				height = ((MenuItem) items.elementAt(i)).getItemHeight();
				items.removeElementAt(i);
				// y 轴位置重置
				for (int j = i; j < items.size(); j++) {
					((MenuItem) items.elementAt(j)).offsetY(-height);
				}
				// 调整总高度
				contentHeight -= height;
				// 判断是否要移除滚动条
				updateScrollState();
				// If the view would now pass the end of the content, it is pulled back; for
				// example, content 200, view 150 and offset 80 become offset 50. A list that no
				// longer scrolls returns to the top.
				if (scrollable) {
					// 预先调整滚动 offset
					if (scrollOffset + viewHeight > contentHeight) {
						scrollOffset = (contentHeight - viewHeight);
					}
				} else {
					scrollOffset = 0;
				}
				// 调整索引
				if (selectedIndex > 0) {
					// Moves a selection past the new end onto the last item.
					if (selectedIndex > items.size() - 1) {
						selectedIndex = items.size() - 1;
					}
				}
				break;
			}
		}
		return index;
	}

	public MenuItem getSelectedItem() {
		// Returns null when the list is null or empty, which the paint and scroll methods use to
		// return early.
		return getItemAt(selectedIndex);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setHintVisible(boolean hintVisible) {
		this.hintVisible = hintVisible;
	}

	private RichTextBlock getHintText() {
		// Built once and then reused by every instance.
		if (defaultHint == null) {
			defaultHint = new RichTextBlock(
					"按[k]1[/k]/[k]7[/k]翻页", 1, false);
		}
		return defaultHint;
	}

	public void setScrollState(boolean canScrollUp, boolean canScrollDown, boolean idleMode) {
		this.canScrollUp = canScrollUp;
		this.canScrollDown = canScrollDown;
		// idleMode zeroes idleTick; otherwise animTick is zeroed.
		if (idleMode) {
			idleTick = 0;
		} else {
			animTick = 0;
		}
	}

	public void updateScrollFlags(int index, int count) {
		// Runs only while the hint is visible. Index 0 disables scrolling up, and index == count
		// disables scrolling down, so count is treated as the last index.
		if (!hintVisible) {
			return;
		}

		if (index == 0) {
			canScrollUp = false;
		} else {
			canScrollUp = true;
		}

		if (index == count) {
			canScrollDown = false;
		} else {
			canScrollDown = true;
		}
	}

	public MenuItem getItemAt(int index) {
		// Only empty or null lists are handled; any other out-of-range index raises Vector's index
		// exception.
		if (items != null && items.size() != 0) {
			return (MenuItem) items.elementAt(index);
		}
		return null;
	}

	protected final void scrollUp() {
		// If the selected row's top is already above the view, the method only scrolls up one step
		// (never below 0) and keeps the selection.
		if (getSelectedItem() == null) {
			return;
		}
		// ☆修正滚动 offset
		if (getSelectedItem().getPosY() - scrollOffset < 0) {
			if (scrollable) {
				if (scrollOffset > 0) {
					scrollOffset -= scrollStep;
					if (scrollOffset < 0) {
						scrollOffset = 0;
					}
				}
			}
			return;
		}
		MenuItem item;
		// The loop condition reads the selected item, which changes only just before a return, so
		// the loop walks back until it hits a return. Non-selectable items inside the view are
		// skipped.
		for (int i = this.selectedIndex; getSelectedItem().getPosY() - scrollOffset >= 0;) {
			i--;
			// Moving before the first item wraps to the last item and scrolls to the bottom; for
			// example, content 300 with view 246 gives offset 54.
			if (i < 0) {
				this.selectedIndex = items.size() - 1;
				if (scrollable) {
					scrollOffset = contentHeight - viewHeight;
				}
				return;
			}
			item = (MenuItem) items.elementAt(i);
			// An item above the view is selected if it is selectable, and the view scrolls up one
			// step either way. For example, with scrollOffset 40, an item at posY 40 sits at 0 and
			// is still visible, so it is simply selected.
			if (item.getPosY() - scrollOffset < 0) {
				if (item.isSelectable()) {
					this.selectedIndex = i;
				}
				if (scrollable) {
					scrollOffset -= scrollStep;
					if (scrollOffset < 0) {
						scrollOffset = 0;
					}
				}
				return;
			}
			if (item.isSelectable()) {
				this.selectedIndex = i;
				return;
			} else {
				continue;
			}
		}
	}

	protected final void scrollDown() {
		// Mirror of scrollUp: if the selected row's bottom is below the view, the method only
		// scrolls down one step, clamped so the view ends at the content's end.
		if (getSelectedItem() == null) {
			return;
		}
		// ☆修正滚动 offset
		if (getSelectedItem().getPosY() + getSelectedItem().getItemHeight() - scrollOffset > viewHeight) {
			if (scrollable) {
				if (scrollOffset < contentHeight - viewHeight) {
					scrollOffset += scrollStep;
					// 越过项目范围
					if (scrollOffset + viewHeight > contentHeight) {
						scrollOffset = contentHeight - viewHeight;
					}
				}
			}
			return;
		}
		MenuItem item;
		// Walks forward through the items until one of the returns below is reached.
		for (int i = this.selectedIndex; getSelectedItem().getPosY()
				+ getSelectedItem().getItemHeight()
				- scrollOffset <= viewHeight;) {
			i++;
			// Moving past the last item wraps to the first item and scrolls back to the top.
			if (i >= items.size()) {
				this.selectedIndex = 0;
				if (scrollable) {
					scrollOffset = 0;
				}
				return;
			}
			item = (MenuItem) items.elementAt(i);
			// An item that would end below the view is selected if it is selectable, and the view
			// moves down one step, clamped to contentHeight - viewHeight.
			if (item.getPosY() + item.getItemHeight() - scrollOffset > viewHeight) {
				if (item.isSelectable()) {
					this.selectedIndex = i;
				}
				if (scrollable) {
					scrollOffset += scrollStep;
					if (scrollOffset + viewHeight > contentHeight) {
						scrollOffset = contentHeight - viewHeight;
					}
				}
				return;
			}
			if (item.isSelectable()) {
				this.selectedIndex = i;
				return;
			} else {
				continue;
			}
		}
	}

}
