/*
 * Modal choice dialog drawn over the game menu: a portrait card on the left, a speech-bubble text
 * box beside it and, in most modes, a list of selectable option rows below. Each constructor picks
 * a mode and fills the message and option labels. It then derives textHeight, height and top in
 * that order, because height depends on textHeight and top centres height on the screen.
 * paintContent reads those fields every frame. handlePointer moves the selection or, on confirm,
 * dispatches on mode to send a network request, open another panel or return to the parent window,
 * while onMessage rebuilds the layout or opens team details from a reply.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.text.RichTextBlock;
import app.util.ArrayMap;
import app.util.ResourceLoader;
import app.util.TextHelper;
import game.sprite.Actor;
import game.sprite.CharacterRole;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Acts as the listener for every DialogWindow it shows and for GameScreen.showProfile, so replies
 * come back through onMessage.
 */
public class ChoiceDialog extends ListScreen implements ActionListener2 {

	/**
	 * Whose portrait is shown and whose owner id and attributes go into requests; set by every
	 * constructor except the partner one.
	 */
	private Actor player;
	/**
	 * Set only by the partner constructor and read by the reward, point-allocation and cultivate
	 * paths.
	 */
	private CharacterRole partner;

	protected int margin = 12;
	/**
	 * Dialog spans the screen minus margin on each side; a 240 px screen gives 216.
	 */
	protected int width = Window.getScreenWidth() - margin * 2;
	/**
	 * Height of the speech bubble, never below minTextHeight.
	 */
	protected int textHeight;

	protected final int smallGap = 3;
	protected final int mediumGap = 6;
	/**
	 * One option row is a font line plus mediumGap; with a 16 px font that is 22.
	 */
	protected int rowHeight = TextHelper.fontHeight + mediumGap;
	/**
	 * Y of the dialog's top edge; must be recomputed whenever height changes so the box stays
	 * centred.
	 */
	protected int top;
	/**
	 * Index into options of the highlighted row; starts at 0 and wraps in both directions in
	 * handlePointer.
	 */
	protected int selectedIndex8;
	private int height;

	private final int padding6 = 8;
	private final int innerPadding = 8;
	private final int tinyGap = 3;
	private final int baseTextHeight = 70;
	/**
	 * Floor for textHeight so the bubble is at least as tall as the portrait card and its title
	 * line.
	 */
	private final int minTextHeight = baseTextHeight + TextHelper.fontHeight;
	private final int avatarSize = 52;
	/**
	 * Bubble width is the dialog width minus the portrait, its padding and 16; for width 216 this
	 * gives 140, and textWidth, the wrap width handed to RichTextBlock, gives 124.
	 */
	private final int innerTextWidth = width - avatarSize - padding6 - 16;
	private final int textWidth = innerTextWidth - 16;

	private int mode;
	
	/**
	 * Mode values chosen by callers and switched on in handlePointer; MODE_MAX_LOYALTY has no case
	 * there, so a confirm in that mode sends nothing.
	 */
	public final static int MODE_FRIEND_REQUEST = 15;
	public final static int MODE_CHALLENGE = 16;
	public final static int MODE_DISCIPLE = 17;
	public final static int MODE_TEACHER = 18;
	public final static int MODE_ALLOCATE_POINTS = 20;
	public final static int MODE_REWARD_ASK = 21;
	public final static int MODE_REWARD = 22;
	public final static int MODE_CULTIVATE = 23;
	public final static int MODE_TEAM_INVITE = 30;
	public final static int MODE_TEAM_INVITE_INFO = 31;
	public final static int MODE_MAX_LOYALTY = 100;
	public final static int MODE_DIVORCE = 52;
	public final static int MODE_UNTIE = 55;
	public final static int MODE_RATE_SERVICE = 60;

	protected RichTextBlock messageText;
	/**
	 * Null means no option rows: drawOptions draws nothing and handlePointer ignores every key
	 * except the right soft key.
	 */
	protected String[] options;
	/**
	 * Passed to paintRoleCardDefault; derived from the actor's tile X or the partner's level being
	 * above 10.
	 */
	private boolean highRank;

	/**
	 * Plain message dialog about an Actor with no options; only the right soft key is labelled,
	 * and the height is the bubble plus padding6 above and below.
	 */
	public ChoiceDialog(Window parent, String message, Actor target) {
		super(parent, null, null);
		this.player = target;
		this.highRank = target.getTileX() > 10;
		this.mode = MODE_MAX_LOYALTY;
		setLeftLabel(null);
		setRightLabel("返回");

		messageText = new RichTextBlock(textWidth, message,
				1, false);

		if (messageText == null) {
			this.textHeight = minTextHeight;
		} else {
			this.textHeight = Math.max(messageText.getItemHeight() + 12,
					minTextHeight);
		}

		// With the minimum bubble and a 16 px font: 86 + 16 = 102.
		height = textHeight + 2 * padding6;
		top = (Window.getScreenHeight() - height) / 2;
	}

	/**
	 * Partner dialog: MODE_REWARD_ASK and MODE_REWARD each get one option, while MODE_CULTIVATE
	 * has text only. Any other mode builds no text, so textHeight falls back to minTextHeight.
	 */
	public ChoiceDialog(Window parent2, CharacterRole actor, int mode) {
		super(parent2, null, null);
		this.mode = mode;
		this.partner = actor;
		this.highRank = partner.getLevel() > 10;

		if (mode == MODE_REWARD_ASK) {
			options = new String[] { "立刻分配属性点" };
			messageText = new RichTextBlock(textWidth,
					"主公，在您的带领下我又成长了，请指导我分配属性点。",
					1, false);
		} else if (mode == MODE_REWARD) {
			this.options = new String[] { "奖赏副将" };
			// The reward text depends on the partner's current loyalty, which is why onMessage
			// rebuilds it.
			messageText = new RichTextBlock(textWidth, buildLoyaltyText(),
					1, false);
		} else if (mode == MODE_CULTIVATE) {
			messageText = new RichTextBlock(textWidth,
					"如主公可赏赐卑职一本心法书，卑职将可快速提升实力为主公效力！",
					1, false);
		}

		setRightLabel("忽略");

		if (messageText == null) {
			this.textHeight = minTextHeight;
		} else {
			this.textHeight = Math.max(messageText.getItemHeight() + 12,
					minTextHeight);
		}

		if (options == null) {
			height = textHeight + 2 * padding6;
		} else {
			setCenterLabel("选择");
			// Options stack below the bubble: textHeight + 6 + rows + 3 + 8. One row with a 16 px
			// font and minimum bubble gives 86 + 6 + 22 + 3 + 8 = 125.
			height = textHeight + mediumGap + rowHeight * options.length
					+ tinyGap + padding6;
		}
		top = (Window.getScreenHeight() - height) / 2;
	}

	/**
	 * Level-up notice for the local player, shown with a fixed placeholder portrait rather than a
	 * real actor.
	 */
	public ChoiceDialog(Window parent) {
		super(parent, null, null);
		this.mode = MODE_ALLOCATE_POINTS;

		this.player = new Actor();
		// Placeholder owner id; this dialog never sends the actor's id, so the value only marks it
		// as not a real player.
		player.setOwnerId(-1000);
		player.setAvatar("gn_16");
		player.setName("丫环");

		// Large or level 20+ players get the manual-allocation option; a level 15 player who is
		// not large gets only the notice that points were assigned automatically, and no rows.
		if (WorldScene.getPlayer().isLarge() || WorldScene.getPlayer().getLevel() >= 20) {
			this.options = new String[] { "立刻分配属性点" };
		} else {
			this.options = null;
		}

		setRightLabel("忽略");

		String text = null;
		// Repeats the test from above, so the text and the centre label stay in step with whether
		// options exists.
		if (WorldScene.getPlayer().isLarge()
				|| WorldScene.getPlayer().getLevel() >= 20) {
			text = "主公，您变得更强了，我伺候您把属性点分配了吧？" + TextHelper.lineBreak
					+ " [c=ffff00]菜单-属性[/c]";
			this.setCenterLabel("选择");
		} else {
			text = "主公，您升级了。已经自动帮您分配完4点属性点，您也可以在[c=ffff00]菜单-属性[/c]中重置并手动分配。";
		}

		messageText = new RichTextBlock(textWidth, text,
				1, false);

		if (messageText == null) {
			this.textHeight = minTextHeight;
		} else {
			this.textHeight = Math.max(messageText.getItemHeight() + 12,
					minTextHeight);
		}

		if (options == null) {
			height = textHeight + 2 * padding6;
		} else {
			height = textHeight + mediumGap + rowHeight * options.length
					+ tinyGap + padding6;
		}
		top = (Window.getScreenHeight() - height) / 2;
	}

	/**
	 * Social request from another actor. Each known mode sets the prompt and its option labels,
	 * with "view profile" first in every mode except the rating. An unknown mode leaves both unset
	 * and falls into the option-less height.
	 */
	public ChoiceDialog(Window window, Actor actor, int mode) {
		super(window, null, null);
		this.player = actor;
		this.highRank = actor.getTileX() > 10;
		this.mode = mode;

		String mainText = null;
		switch (mode) {
		case MODE_FRIEND_REQUEST:
			mainText = "我想加你为好友。";
			this.options = new String[] { "查看对方资料", "同意", "拒绝" };
			break;
		case MODE_CHALLENGE:
			mainText = "我想和你切磋。";
			this.options = new String[] { "查看对方资料", "同意", "拒绝" };
			break;
		case MODE_DISCIPLE:
			mainText = "我想收你为徒。";
			this.options = new String[] { "查看对方资料", "同意", "拒绝" };
			break;
		case MODE_TEACHER:
			mainText = "我想拜你为师。";
			this.options = new String[] { "查看对方资料", "同意", "拒绝" };
			break;
		case MODE_DIVORCE:
			mainText = "我想和你离婚";
			options = new String[] { "查看对方资料", "同意", "拒绝" };
			break;
		case MODE_TEAM_INVITE:
			mainText = "我想加入你的队伍";
			options = new String[] { "查看对方资料", "同意", "拒绝" };
			break;
		case MODE_TEAM_INVITE_INFO:
			mainText = "我想邀请你加入我的队伍";
			options = new String[] { "查看对方资料", "查看队伍详情", "同意", "拒绝" };
			break;
		case MODE_UNTIE:
			mainText = "我与您解除了结拜关系";
			options = new String[] { "查看对方资料", "谅解", "气愤" };
			break;
		case MODE_RATE_SERVICE:
			mainText = "请您对我本次服务进行评价";
			options = new String[] { "满意", "一般", "不满意" };
			break;
		default:
			break;
		}
		
		// The centre label is set for every mode, even the default case with no options.
		super.setCenterLabel("选择");

		// a service rating cannot be dismissed
		if (mode != MODE_RATE_SERVICE) {
			super.setRightLabel("忽略");
		}

		// Built after the switch so mainText holds the mode's prompt; for unknown modes it is
		// still null here.
		messageText = new RichTextBlock(textWidth, mainText,
				1, false);

		if (messageText == null) {
			this.textHeight = minTextHeight;
		} else {
			this.textHeight = Math.max(messageText.getItemHeight() + 12, minTextHeight);
		}

		if (options == null) {
			height = textHeight + 2 * padding6;
		} else {
			height = textHeight + mediumGap + rowHeight * options.length + tinyGap + padding6;
		}
		top = (Window.getScreenHeight() - height) / 2;
	}

	/**
	 * Challenge carrying a wager: the stake string is inserted verbatim before the unit of money.
	 * Unlike the other constructors, this one labels the left soft key as the selector, which
	 * handlePointer also accepts as confirm.
	 */
	public ChoiceDialog(Window parent, Actor player, String stake) {
		super(parent, null, null);
		this.player = player;
		this.highRank = player.getTileX() > 10;
		this.mode = MODE_CHALLENGE;
		this.options = new String[] { "查看资料", "同意", "拒绝" };
		String text = "我想和你切磋。" + TextHelper.lineBreak + "赌注：" + stake + "两";

		super.setLeftLabel("选择");
		super.setRightLabel("忽略");

		messageText = new RichTextBlock(textWidth, text,
				1, false);

		if (messageText == null) {
			this.textHeight += padding6 * 2;
		} else {
			this.textHeight = Math.max(messageText.getItemHeight() + 12,
					minTextHeight);
		}

		// Always three options, so the option-row height formula applies with no null check.
		height = textHeight + mediumGap + rowHeight * options.length + tinyGap
				+ padding6;
		top = (Window.getScreenHeight() - height) / 2;
	}

	/**
	 * Paints in layers: the menu underneath, the tiled background, the content and rows, four
	 * nested border rectangles, eight rotated corner ornaments, four frame corners, and finally
	 * the parent's own painting on top of everything.
	 */
	public void paintContent(Graphics g) {
		GameScreen.menuRoot.paintContent(g);

		// Background covers the full box before any text so nothing from the menu shows through.
		ResourceLoader.drawTiled(g, margin, top, width, height, "back_b");

		g.setFont(TextHelper.font);

		drawContent(g);

		drawOptions(g, options);

		// Four 1 px rectangles, each inset by one more pixel and two less in size, form a
		// dark/light/orange/dark bevel.
		g.setColor(0x651A01);
		g.drawRect(margin, top, width - 1, height - 1);
		g.setColor(0xFFFDA0);
		g.drawRect(margin + 1, top + 1, width - 3, height - 3);
		g.setColor(0xF4761C);
		g.drawRect(margin + 2, top + 2, width - 5, height - 5);
		g.setColor(0x651A01);
		g.drawRect(margin + 3, top + 3, width - 7, height - 7);

		// One corner image is reused with mirror and rotation transforms to place two ornaments at
		// each corner; anchors switch to RIGHT or BOTTOM so the image hugs the matching edge.
		g.drawImage(Window.dialogCornerImage, margin - 3, top + 11,
				Graphics.TOP | Graphics.LEFT);

		g.drawRegion(Window.dialogCornerImage, 0, 0,
				Window.dialogCornerImage.getWidth(),
				Window.dialogCornerImage.getHeight(), Sprite.TRANS_MIRROR_ROT270,
				margin + 9, top - 3, Graphics.TOP | Graphics.LEFT);

		g.drawRegion(Window.dialogCornerImage, 0, 0,
				Window.dialogCornerImage.getWidth(),
				Window.dialogCornerImage.getHeight(), Sprite.TRANS_ROT90,
				margin + width - 9, top - 3, Graphics.TOP | Graphics.RIGHT);

		g.drawRegion(Window.dialogCornerImage, 0, 0,
				Window.dialogCornerImage.getWidth(),
				Window.dialogCornerImage.getHeight(), Sprite.TRANS_MIRROR,
				margin + width + 3, top + 11, Graphics.TOP | Graphics.RIGHT);

		g.drawRegion(Window.dialogCornerImage, 0, 0,
				Window.dialogCornerImage.getWidth(),
				Window.dialogCornerImage.getHeight(), Sprite.TRANS_MIRROR_ROT180, margin - 3,
				top + height - 11, Graphics.BOTTOM | Graphics.LEFT);

		g.drawRegion(Window.dialogCornerImage, 0, 0,
				Window.dialogCornerImage.getWidth(),
				Window.dialogCornerImage.getHeight(), Sprite.TRANS_ROT270,
				margin + 9, top + height + 3, Graphics.BOTTOM | Graphics.LEFT);

		g.drawRegion(Window.dialogCornerImage, 0, 0,
				Window.dialogCornerImage.getWidth(),
				Window.dialogCornerImage.getHeight(), Sprite.TRANS_ROT180,
				margin + width + 3, top + height - 11, Graphics.BOTTOM | Graphics.RIGHT);

		g.drawRegion(Window.dialogCornerImage, 0, 0,
				Window.dialogCornerImage.getWidth(),
				Window.dialogCornerImage.getHeight(), Sprite.TRANS_MIRROR_ROT90,
				margin + width - 9, top + height + 3, Graphics.BOTTOM
						| Graphics.RIGHT);

		// Frame corners are drawn after the ornaments so they overlap them.
		g.drawImage(Window.dialogFrameImage, margin - 1, top - 1,
				Graphics.TOP | Graphics.LEFT);

		g.drawRegion(Window.dialogFrameImage, 0, 0,
				Window.dialogFrameImage.getWidth(),
				Window.dialogFrameImage.getHeight(), Sprite.TRANS_MIRROR,
				margin + width + 1, top - 1, Graphics.TOP | Graphics.RIGHT);

		g.drawRegion(Window.dialogFrameImage, 0, 0,
				Window.dialogFrameImage.getWidth(),
				Window.dialogFrameImage.getHeight(), Sprite.TRANS_MIRROR_ROT180, margin - 1,
				top + height + 1, Graphics.BOTTOM | Graphics.LEFT);

		g.drawRegion(Window.dialogFrameImage, 0, 0,
				Window.dialogFrameImage.getWidth(),
				Window.dialogFrameImage.getHeight(), Sprite.TRANS_ROT180,
				margin + width + 1, top + height + 1, Graphics.BOTTOM
						| Graphics.RIGHT);

		// Drawn last so anything the parent paints, such as soft-key labels, lands over the frame.
		super.paint(g);
	}

	/**
	 * Lays out the portrait at margin + 8 and the bubble just right of it. Text starts a further
	 * padding6 inside the bubble and 6 px below its top.
	 */
	protected void drawContent(Graphics g) {

		// Partner modes pass the partner's name as the card's head argument and its title as the
		// caption; all other modes use the player's avatar and display name.
		if (mode == MODE_REWARD_ASK || mode == MODE_REWARD
				|| mode == MODE_CULTIVATE) {
			drawPlayerCard(g, partner.getName(), partner.getTitle(), margin
					+ padding6, top + padding6);

		} else {
			drawPlayerCard(g, player.getAvatar(), player.getDisplayName(),
					margin + padding6, top + padding6);
		}

		drawFrame(g, margin + padding6 + avatarSize + padding6, top + padding6,
				innerTextWidth, textHeight, false);
		g.setFont(TextHelper.font);

		messageText.paint(g, margin + padding6 + avatarSize + padding6
				+ padding6, top + padding6 + 6, false);
	}

	private void drawPlayerCard(Graphics g, String head, String title, int x,
			int y) {
		// The card is drawn by the parent class; only the caption is drawn here, in yellow.
		super.paintRoleCardDefault(g, x, y, true, head, highRank);

		g.setColor(0xffff00);
		// x + 26 centres the caption under the 52 px portrait; y + 70 puts it below the card.
		g.drawString(title, x + 26, y + 60 + 10, Graphics.TOP
				| Graphics.HCENTER);
	}

	// speech-bubble frame; the pointer sits on the right side when mirrored
	private void drawFrame(Graphics g, int cx, int cy, int width, int height,
			boolean mirror) {
		g.setColor(0x3F1F14);
		// Interior fill is inset 4 px so the border lines drawn next stay visible.
		g.fillRect(cx + 4, cy + 4, width - 8, height - 8);

		g.drawImage(Window.titleSeparatorImage, cx, cy + height - 2,
				Graphics.TOP | Graphics.LEFT);
		g.drawRegion(Window.titleSeparatorImage, 0, 0,
				Window.titleSeparatorImage.getWidth(),
				Window.titleSeparatorImage.getHeight(), Sprite.TRANS_MIRROR,
				cx + width, cy + height - 2, Graphics.TOP
						| Graphics.RIGHT);
		// Stretches the bottom separator by repeating its single pixel column at x = 6, once per
		// pixel, between the two end caps; a 140 px bubble needs 126 columns.
		for (int i = 0; i < width - 14; ++i) {
			g.drawRegion(Window.titleSeparatorImage, 6, 0, 1,
					Window.titleSeparatorImage.getHeight(), Sprite.TRANS_NONE,
					cx + 7 + i, cy + height - 2, Graphics.TOP
							| Graphics.LEFT);
		}

		g.setColor(0x701808);
		g.drawLine(cx + 7, cy + 0, cx + width - 8, cy + 0);
		g.drawLine(cx + 7, cy + height - 1, cx + width - 8, cy + height - 1);
		g.drawLine(cx + 0, cy + 7, cx + 0, cy + height - 8);
		g.drawLine(cx + width - 1, cy + 7, cx + width - 1, cy + height - 8);

		g.setColor(0xF8E868);
		g.drawLine(cx + 7, cy + 1, cx + width - 8, cy + 1);
		// Side highlights change colour at three quarters of the height, giving a lighter top and
		// a warmer bottom section.
		g.drawLine(cx + 1, cy + 7, cx + 1, cy + height * 3 / 4 - 8);
		g.drawLine(cx + width - 1 - 1, cy + 7, cx + width - 1 - 1, cy + height
				* 3 / 4 - 8);
		g.setColor(0xF8B028);
		g.drawLine(cx + 7, cy + height - 1 - 1, cx + width - 8, cy + height - 1
				- 1);
		g.drawLine(cx + 1, cy + height * 3 / 4 - 8, cx + 1, cy + height - 8);
		g.drawLine(cx + width - 1 - 1, cy + height * 3 / 4 - 8, cx + width - 1
				- 1, cy + height - 8);

		g.setColor(0xF5C533);
		g.drawLine(cx + 7, cy + 2, cx + width - 8, cy + 2);
		g.drawLine(cx + 7, cy + height - 1 - 2, cx + width - 8, cy + height - 1
				- 2);
		g.drawLine(cx + 2, cy + 7, cx + 2, cy + height - 8);
		g.drawLine(cx + width - 1 - 2, cy + 7, cx + width - 1 - 2, cy + height
				- 8);

		g.setColor(0x671F19);
		g.drawLine(cx + 7, cy + 3, cx + width - 8, cy + 3);
		g.drawLine(cx + 7, cy + height - 1 - 3, cx + width - 8, cy + height - 1
				- 3);
		g.drawLine(cx + 3, cy + 7, cx + 3, cy + height - 8);
		g.drawLine(cx + width - 1 - 3, cy + 7, cx + width - 1 - 3, cy + height
				- 8);

		// Corner caps drawn after the lines so they cover the line ends left 7 px short of each
		// corner.
		g.drawImage(Window.titleTopCImage, cx, cy, Graphics.TOP
				| Graphics.LEFT);
		g.drawRegion(Window.titleTopCImage, 0, 0,
				Window.titleTopCImage.getWidth(),
				Window.titleTopCImage.getHeight(), Sprite.TRANS_MIRROR, cx
						+ width, cy, Graphics.TOP | Graphics.RIGHT);
		g.drawImage(Window.titleBottomCImage, cx, cy + height, Graphics.BOTTOM
				| Graphics.LEFT);
		g.drawRegion(Window.titleBottomCImage, 0, 0,
				Window.titleBottomCImage.getWidth(),
				Window.titleBottomCImage.getHeight(), Sprite.TRANS_MIRROR,
				cx + width, cy + height, Graphics.BOTTOM | Graphics.RIGHT);

		// The pointer hangs 10 px outside the box; mirroring moves it to the right edge with RIGHT
		// anchoring.
		if (mirror) {
			g.drawRegion(Window.titleTopJImage, 0, 0,
					Window.titleTopJImage.getWidth(),
					Window.titleTopJImage.getHeight(), Sprite.TRANS_MIRROR,
					cx + width + 10, cy + 5, Graphics.TOP | Graphics.RIGHT);
			g
					.drawRegion(Window.titleSeparatorImage, 0, 0,
							Window.titleSeparatorImage.getWidth(),
							Window.titleSeparatorImage.getHeight(),
							Sprite.TRANS_MIRROR, cx + width, cy + 4
									+ Window.titleTopJImage.getHeight(),
							Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(Window.titleTopJImage, cx - 10, cy + 5, Graphics.TOP
					| Graphics.LEFT);
			g.drawImage(Window.titleSeparatorImage, cx, cy + 4
					+ Window.titleTopJImage.getHeight(), Graphics.TOP
					| Graphics.RIGHT);
		}

	}

	/**
	 * Each row sits at top + textHeight + 3 + 6 + rowHeight × i, the region reserved by the
	 * constructors' height formula; its label is a further smallGap lower.
	 */
	protected void drawOptions(Graphics g, String[] labels) {
		if (labels == null) {
			return;
		}

		g.setFont(TextHelper.font);
		for (int i = 0; i < labels.length; ++i) {
			// The selected row gets a solid fill and border, while others use the tiled "back_l"
			// background.
			if (selectedIndex8 == i) {
				g.setColor(0x4f82);
				g.fillRect(margin + padding6, top + textHeight + tinyGap
						+ mediumGap + rowHeight * i, width - padding6 * 2,
						rowHeight);

				// blinking border on the selected row
				if (frame % 6 > 2) {
					g.setColor(0xA3DBFF);
					g.drawRect(margin + padding6, top + textHeight + tinyGap
							+ mediumGap + rowHeight * i, width - padding6 * 2
							- 1, rowHeight - 1);
					g.setColor(0x4892C1);
					g.drawRect(margin + padding6 - 1, top + textHeight
							+ tinyGap + mediumGap + rowHeight * i - 1, width
							- padding6 * 2 + 1, rowHeight + 1);
					g.drawRect(margin + padding6 + 1, top + textHeight
							+ tinyGap + mediumGap + rowHeight * i + 1, width
							- padding6 * 2 - 3, rowHeight - 3);
				} else {
					g.setColor(0x4892C1);
					g.drawRect(margin + padding6, top + textHeight + tinyGap
							+ mediumGap + rowHeight * i, width - padding6 * 2
							- 1, rowHeight - 1);
				}
			} else {
				ResourceLoader.drawTiled(g, margin + padding6, top + textHeight + tinyGap
						+ mediumGap + rowHeight * i, width - padding6 * 2,
						rowHeight, "back_l");
			}

			// The selected label is drawn in black shifted 1 px in each of four directions, then
			// in white on top, to give it an outline.
			if (selectedIndex8 == i) {
				g.setColor(0);
				g.drawString(labels[i], Window.getScreenWidth() / 2 - 1, top
						+ textHeight + tinyGap + mediumGap + smallGap
						+ rowHeight * i, Graphics.HCENTER | Graphics.TOP);
				g.drawString(labels[i], Window.getScreenWidth() / 2 + 1, top
						+ textHeight + tinyGap + mediumGap + smallGap
						+ rowHeight * i, Graphics.HCENTER | Graphics.TOP);
				g.drawString(labels[i], Window.getScreenWidth() / 2, top
						+ textHeight + tinyGap + mediumGap + smallGap
						+ rowHeight * i - 1, Graphics.HCENTER | Graphics.TOP);
				g.drawString(labels[i], Window.getScreenWidth() / 2, top
						+ textHeight + tinyGap + mediumGap + smallGap
						+ rowHeight * i + 1, Graphics.HCENTER | Graphics.TOP);
			}

			g.setColor(0xFFFFFF);
			g.drawString(labels[i], Window.getScreenWidth() / 2, top
					+ textHeight + tinyGap + mediumGap + smallGap + rowHeight
					* i, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Picks a loyalty remark by strictly-greater thresholds, then appends the numeric value. A
	 * value of 55 takes the > 40 remark; exactly 70 also lands there, and 10 or below takes the
	 * last one.
	 */
	public String buildLoyaltyText() {
		StringBuffer buffer = new StringBuffer();

		if (partner.getRank2() > 100) {
			// [c=rrggbb]...[/c] colours the enclosed text when RichTextBlock renders it.
			buffer.append(" [c=00ff00]我的命是你的了！[/c]");
		} else if (partner.getRank2() > 70) {
			buffer.append(" [c=ffff00]我对现在的状况很满意,赴汤蹈火在所不辞！[/c]");
		} else if (partner.getRank2() > 40) {
			buffer.append(" [c=f8f8f8]如蒙主公赏赐,卑职必将尽心尽力奋勇杀敌！[/c]");
		} else if (partner.getRank2() > 10) {
			buffer.append(" [c=c1c1c1]主公,该发工钱了吧,兜里的零花钱不够使了！[/c]");
		} else {
			buffer.append(" [c=c1c1c1]主公,家里已经揭不开锅了,还有啥心情打仗。[/c]");
		}

		buffer.append(TextHelper.lineBreak);
		buffer.append(" [忠诚度:");

		buffer.append(partner.getRank2());

		buffer.append("]");
		return buffer.toString();
	}

	/**
	 * The right soft key goes to the parent handler except in the rating mode, which cannot be
	 * dismissed. Every other key is ignored when there are no options. Type 1 and type 6 move the
	 * highlight up and down with wrap-around, and type 8 or the left soft key confirms the
	 * highlighted row.
	 */
	public void handlePointer(int key, int type) {
		if (key == Window.getSoftKeyRight()) {
			if (mode == MODE_RATE_SERVICE) {
				return;
			}

			super.handlePointer(key, type);
		} else if (options == null) {
			return;
		}

		if (type == 1) {
			// Wraps up: with three options, going up from 0 gives -1, which is reset to 2.
			--selectedIndex8;
			if (selectedIndex8 < 0) {
				selectedIndex8 = options.length - 1;
			}
		} else if (type == 6) {
			++selectedIndex8;
			if (selectedIndex8 > options.length - 1) {
				selectedIndex8 = 0;
			}
		} else if (type == 8 || key == Window.getSoftKeyLeft()) {
			// Confirm handling: request fields are joined with "`B1!". Most decisions return to
			// the parent window right after sending, while profile and detail views keep this
			// dialog as their return point.
			switch (mode) {
			case MODE_ALLOCATE_POINTS:
				AllocationPanel panel = new AllocationPanel(this.parent, 0,
						WorldScene.getPlayer(), false);
				Window.manager.pushPanel(panel);
				break;

			case MODE_REWARD_ASK:

				// Opens allocation for the partner rather than the player.
				AllocationPanel panel1 = new AllocationPanel(this.parent, partner, false);
				Window.manager.pushPanel(panel1);
				break;

			case MODE_REWARD:
				// Checks for exactly 100 and shows a notice without sending anything; other values
				// show a waiting dialog and send the partner id.
				if (partner.getRank2() == 100) {
					Window.manager.showDialog(new DialogWindow("[c=ffff00]"
							+ partner.getTitle() + "[/c]忠诚度已满！",
							11, this));

					return;
				}

			Window.manager.showDialog(new DialogWindow("提交请求中", 1, this));
			GameScreen.getNetwork().send(383, "" + partner.getId());
			break;

		case MODE_FRIEND_REQUEST:
			switch (selectedIndex8) {
			case 0:
				GameScreen.showProfile(this, player, this);
				break;

			case 1:
			case 2:
				// The row index itself, 1 or 2, is sent as the answer ahead of the requester's
				// owner id.
				GameScreen.getNetwork().send(75, selectedIndex8 + "`B1!" + player.getOwnerId());
				Window.manager.pushPanel(this.parent);
				break;
			}
			break;

		case MODE_CHALLENGE:
			switch (selectedIndex8) {
			case 0:
				GameScreen.showProfile(this, player, this);
				break;

			case 1:
				Window.manager.showDialog(new DialogWindow("等待战斗发起", 11, this));
				// Accepting keeps this dialog up behind a waiting notice, while refusing sends "1"
				// and returns to the parent.
				GameScreen.getNetwork().send(2011, "0`B1!");
				break;

			case 2:
				GameScreen.getNetwork().send(2011, "1`B1!");
				Window.manager.pushPanel(this.parent);
				break;
			}
			break;

		case MODE_DISCIPLE:
		case MODE_TEACHER:
			switch (selectedIndex8) {
			case 0:
				GameScreen.showProfile(this, player, this);
				break;

			case 1:
			case 2:
				// One branch serves both modes: only the request code differs, and the owner id
				// comes before the row index.
				GameScreen.getNetwork().send((mode == MODE_DISCIPLE ? 759: 757), player.getOwnerId() + "`B1!" + selectedIndex8);
				Window.manager.pushPanel(this.parent);
				break;
			}
			break;

		case MODE_DIVORCE:
			switch (selectedIndex8) {
			case 0:
				GameScreen.showProfile(this, player, this);
				break;

			case 1:
				GameScreen.getNetwork().send(6098, "0");
				Window.manager.pushPanel(this.parent);
				break;

			case 2:
				GameScreen.getNetwork().send(6098, "1");
				Window.manager.pushPanel(this.parent);
				break;
			}
			break;

		case MODE_TEAM_INVITE:
			switch (selectedIndex8) {
			case 0:
				GameScreen.showProfile(this, player, this);
				break;

			case 1:
			case 2:
				// Row 1 maps to "0" and row 2 to "1", followed by the owner id and the actor's
				// teamKey attribute.
				GameScreen.getNetwork().send(6002,
						(selectedIndex8 == 1 ? "0" : "1") + "`B1!"
								+ player.getOwnerId() + "`B1!"
								+ player.getAttribute("teamKey"));
				Window.manager.pushPanel(this.parent);
				break;
			}
			break;

		case MODE_TEAM_INVITE_INFO:
			switch (selectedIndex8) {
			case 0:
				GameScreen.showProfile(this, player, this);
				break;

			case 1:
				Window.manager
						.showDialog(new DialogWindow("获取队伍信息中", 1,
								this));
				// Requests details by teamKey; onMessage handles action 6012, the same number as
				// the request code.
				GameScreen.getNetwork().send(6012, player.getAttribute("teamKey"));
				break;

			case 2:
			case 3:
				// This mode has an extra details row, so the accept and refuse rows are 2 and 3
				// and map to "0" and "1".
				GameScreen.getNetwork().send(6010,(selectedIndex8 == 2 ? "0" : "1") + "`B1!"+ player.getAttribute("teamKey"));
				Window.manager.pushPanel(this.parent);
				break;
			}
			break;

		case MODE_UNTIE:
			switch (selectedIndex8) {
			case 0:
				GameScreen.showProfile(this, player, this);
				break;

			case 1:
				// Sends the mateId and owner id plus "1" or "2" for the chosen reaction, with a
				// trailing separator.
				GameScreen.getNetwork().send( 6150,
								player.getAttribute("mateId") + "`B1!"
								+ player.getOwnerId() + "`B1!" + "1" + "`B1!");
				Window.manager.pushPanel(this.parent);
				break;

			case 2:
				GameScreen.getNetwork().send(6150,
								player.getAttribute("mateId") + "`B1!"
								+ player.getOwnerId() + "`B1!" + "2" + "`B1!");
				Window.manager.pushPanel(this.parent);
				break;
			}
			break;

		case MODE_RATE_SERVICE:
			// The rating is sent 1-based, so the first row sends 1 and the last sends 3, after the
			// actor's ping attribute.
			GameScreen.getNetwork().send(910,player.getAttribute("ping") + "`B1!"+ (selectedIndex8 + 1));
			Window.manager.pushPanel(this.parent);
			break;
		}
		}
	}
	
	public void setOffset(int y) {
		super.setOffset(y);
	}

	/**
	 * Action 381 rebuilds the loyalty text and layout, and 6012 opens team details. Any other
	 * action closes the current dialog unless the manager's state is 11, the same value passed
	 * when this class shows its notice dialogs.
	 */
	public void onMessage(int action, Object arg) {
		if (action == 381) {
			// Rebuilt from buildLoyaltyText so the bubble shows the partner's current loyalty,
			// then heights and top are recomputed in the constructor order.
			messageText = new RichTextBlock(textWidth, buildLoyaltyText(), 1, false);

			if (messageText == null) {
				this.textHeight = minTextHeight;
			} else {
				this.textHeight = Math.max(messageText.getItemHeight() + 12, minTextHeight);
			}

			if (options == null) {
				// Without options the height here is textHeight + 9, not the + 16 the constructors
				// use.
				height = textHeight + mediumGap + tinyGap;
			} else {
				setCenterLabel("选择");
				height = textHeight + mediumGap + rowHeight * options.length + tinyGap + padding6;
			}
			top = (Window.getScreenHeight() - height) / 2;
			return;
		} else if (action == 6012) {
			// A null payload means no team data came back; a failure notice is shown and this
			// dialog stays put.
			if (arg == null) {
				Window.manager.showDialog(new DialogWindow("无法查看队伍详情,该队伍可能已经解散", 11, this));
				return;
			}
			// Team details open with this dialog as their parent; the loading dialog shown when
			// the request was sent is then closed.
			TeamDetailScreen screen = new TeamDetailScreen(this, (ArrayMap) arg, false, null);
			Window.manager.pushPanel(screen);
			Window.manager.closeDialog();
		} else if (Window.manager.getState() != 11) {
			Window.manager.closeDialog();
		}
	}

	/**
	 * Left empty, so these callbacks change nothing in this dialog.
	 */
	public void onDialogResult(int dialog, int option) {
	}

	public void onDialogEvent(int action, int dialogEvent, Object arg1) {
	}

}
