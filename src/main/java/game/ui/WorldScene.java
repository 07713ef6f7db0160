/*
 * Runs the main map screen: it draws the tile map, the on-screen sprites in depth order and a
 * heads-up layer of portraits, bars, guide arrow, banners, notices, countdown and message icons,
 * and it drives movement, targeting and interaction on each update call. State is shared through
 * statics: setMap and setPlayer supply the map and player, spawnPool holds every sprite of the
 * map, and sortVisibleObjects rebuilds visibleObjects from it each update, which paintContent then
 * draws. setOffset receives the held-direction bit mask and either walks an A* path
 * (startPathTo/followPath) or steers by keys, then picks the nearest interactable sprite that
 * handlePointer and interactWithTarget act on. handlePointer routes key presses to panels, and
 * onMessage and onDialogResult react to numeric command and dialog codes. map must be set before
 * any paint, update or camera call, because most of those paths use it without a null check.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.ActionListener2;
import app.core.ActorSprite;
import app.core.DialogWindow;
import app.core.Sprite;
import app.core.TileMap;
import app.core.Window;
import app.game.GameScreen;
import app.game.PagedMenu;
import app.model.CommandEntry;
import app.model.Packet;
import app.model.PlayerStats;
import app.model.Progress;
import app.text.RichTextBlock;
import app.util.ArrayMap;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;
import game.sprite.Actor;
import game.sprite.Attributes;
import game.sprite.CharacterRole;
import game.sprite.Npc;
import game.sprite.GoldSprite;
import game.sprite.LevelSprite;
import game.sprite.NpcRoamer;
import game.sprite.PathSprite;
import game.sprite.RoleSprite;
import game.sprite.Unit;
import game.sprite.Walker;
import pathfind.AStarSearch;
import pathfind.PathNode;
import ui.menu.Menu;

public class WorldScene extends Window implements ActionListener2 {

	/**
	 * Command codes recognised by onMessage: MSG_MOVE_TO carries a decimal string packing
	 * x*10000+y, MSG_PATH an int[][] of per-map targets, MSG_MAP a TileMap, MSG_DIALOG a PagedMenu
	 * and MSG_NPC_LIST an Attributes[] used to open a battle.
	 */
	public static final int MSG_MOVE_TO = 5000;
	public static final int MSG_PATH = 5001;
	public static final int MSG_MAP = 5003;
	public static final int MSG_DIALOG = 5004;
	public static final int MSG_NPC_LIST = 5005;

	/**
	 * Current map, shared by every static helper; setMap replaces it, and paintContent, setOffset,
	 * centerCamera and isRestricted read it without a null check.
	 */
	public static TileMap map = null;
	/**
	 * Player unit. getPlayer creates a placeholder Unit(21, 38) when this is null, but several
	 * methods read the field directly and either return early on null (drawPlayerInfo, setOffset
	 * after sorting) or use it unguarded.
	 */
	public static Unit player;
	/**
	 * Cached result of refreshLevel, which copies the player's id rather than its level.
	 */
	public static int level;
	public static int sceneMode;
	/**
	 * True while the player follows a computed route; setOffset then calls moveAlongPath instead
	 * of steerByKeys, and any direction bit in the key mask clears it through resetPath.
	 */
	private static boolean pathMode;
	/**
	 * Every sprite placed on the current map; sortVisibleObjects scans all of it each update,
	 * recycled roamers and gold return here, and a roamer that starts a battle is removed from it.
	 */
	public static Vector spawnPool = new Vector(4, 4);
	/**
	 * Replaced by a new Vector on each sortVisibleObjects call; it holds only sprites whose bounds
	 * overlap the screen, in the order paintContent draws them.
	 */
	public static Vector visibleObjects = new Vector(4, 4);

	/**
	 * Only its size is checked here: pressing confirm with no target on an ordinary map shows a
	 * notice when it is empty, otherwise it opens LocalPlayerScreen.
	 */
	public static ArrayMap localPlayers = new ArrayMap(4, 4);
	/**
	 * Gold sprites carrying a dig timestamp; recycleTimedObjects moves them back to spawnPool
	 * after 60 s, and it runs only while the map id is 27.
	 */
	public static Vector timedObjects;

	public static ArrayMap pendingList = new ArrayMap(4, 4);
	public static int zoom = 1;

	/**
	 * Queue of received messages keyed by the caller's key, each value an int[] whose [0] is the
	 * message type, [1] the sender or object id and [2] an extra id. showMessageTip appends,
	 * openNextEvent consumes index 0, and paintContent chooses its blinking icon from the entry at
	 * index 0.
	 */
	public static ArrayMap battleEvents = new ArrayMap(4, 4);
	private final int frameLimit = 60;
	/**
	 * Nearest interactable sprite picked by the last setOffset scan, or null; it is kept paused so
	 * paintContent draws a focus marker on it, and confirm, story menus and the portal name flow
	 * act on it.
	 */
	private ActorSprite targetObject = null;
	private int activeMapWidth;
	private int activeMapHeight;
	private static final long TIMEOUT_MILLIS = 120000L;
	private final long refreshMillis = 60000L;
	/**
	 * Two menus set through setPortals: index 0 opens on the left soft key, index 1 on the right
	 * soft key when no message is queued.
	 */
	private Menu[] portals;
	/**
	 * The portal menu opened last; while it is visible, keys go only to it, setOffset stops before
	 * any movement, and paintContent tiles the background image over the scene before painting it.
	 */
	protected Menu activeDialog;
	/**
	 * Status text drawn at top right when the current map has no packet in GameScreen.fameCache
	 * and the low-level key hint is not showing.
	 */
	public static String notice;
	/**
	 * Label drawn blinking beside the key hint for players under level 11.
	 */
	private String taskLabel = "键查任务";

	public final void setPortals(Menu[] portals) {
		this.portals = portals;
	}
	/**
	 * FIFO of banner texts; drawBanner starts the element at index 0 only when no banner is
	 * running, so messages appear one at a time.
	 */
	public static Vector pendingMessages = new Vector(1, 1);
	/**
	 * Banner state machine driven by drawBanner: bannerState 0 opens, 1 holds and 2 closes;
	 * bannerFrame counts frames within the current state, bannerHeight is the full pixel height,
	 * bannerStep the pixels gained or lost per frame, and bannerHold the number of frames to hold.
	 */
	private static boolean bannerActive;
	private static int bannerState = 0;
	private static int bannerFrame = 0;
	private static int bannerHeight;
	private static int bannerStep;
	private static RichTextBlock[] bannerLines;
	private static int bannerHold = 30;
	/**
	 * Countdown data: when System.currentTimeMillis passes timedEndMillis, setOffset sends
	 * timedTargetId with command 861 once, and paintContent shows timedBanner only while the
	 * current time is before timedEndMillis.
	 */
	private static int timedTargetId;
	private static long timedEndMillis;
	private static RichTextBlock timedBanner;
	public static Image csImage;
	private int animFrame = 0;
	private int tick = 0;
	private int offlineTicks = 0;
	/**
	 * Ascending thresholds on dy²/(dx²+dy²) that choose one of nine arrow frames; the first entry
	 * greater than the ratio gives the frame index. A ratio of exactly 1.0 (dx = 0) matches no
	 * entry, so the index stays 0.
	 */
	private static double[] distanceRatios = { 0.0096, 0.0843, 0.2222, 0.4025, 0.5975, 0.7778, 0.9157, 0.9904, 1.0 };
	/**
	 * For each arrow frame index, {source x, width} inside the guide image; rows are 24 pixels
	 * tall and drawGuideArrow alternates two rows by tick % 2 to animate the arrow.
	 */
	private static int[][] guideFrames = { { 0, 21 }, { 21, 21 }, { 42, 21 }, { 63, 20 }, { 83, 20 }, { 63, 20 }, { 42, 21 }, { 21, 21 }, { 0, 21 } };
	/**
	 * Portal refusal state: [0] is the reason (1 level too low, 2 no name on map 1, 3 no name on
	 * map 2) and [1] becomes 1 once the prompt is shown; it is set back to null once the player is
	 * near no portal, so the check runs once for each approach.
	 */
	private int[] questState = null;
	private int maxIcons = 4;

	public WorldScene() {
		super(null);
		depth = 100;
		// Loads into a static field, so each new WorldScene replaces the image shared by all users
		// of csImage.
		csImage = ResourceLoader.loadImage("r/cs.hf");
		super.setLeftLabel("菜单");
	}

	public static void setPlayer(Unit role) {
		player = role;
	}

	public static int refreshLevel() {
		// Copies the player's id, not the level; paintContent calls this for each group member to
		// skip the entry owned by the player.
		level = getPlayer().getId();
		return level;
	}

	public static void showTimedBanner(int mapId, int durationMinutes, String name) {
		timedTargetId = mapId;
		// The minutes are multiplied in int arithmetic before being added to the long clock, so
		// the value is exact only up to 35791 minutes; for example, 5 minutes adds 300000 ms.
		timedEndMillis = System.currentTimeMillis() + durationMinutes * 60 * 1000;
		StringBuffer buf = new StringBuffer();
		// The name goes in a green colour span and the absolute end time in a [t] span. The block
		// is laid out 8 pixels narrower than the screen and painted at x = 4, which leaves a
		// 4-pixel margin on both sides.
		buf.append("[c=00ff00]");
		buf.append(name);
		buf.append("-[/c]");
		buf.append("[t]");
		buf.append(timedEndMillis);
		buf.append(",,[/t]");
		timedBanner = new RichTextBlock(getScreenWidth() - 8, buf.toString(), 1, false);
	}

	public static void clearTimedBanner() {
		// Zeroing the end time stops both the countdown drawing and the expiry message that
		// setOffset sends.
		timedTargetId = 0;
		timedEndMillis = 0L;
		timedBanner = null;
	}

	public static void refreshArenaStatus() {
		// Uses the packet cached under key "29" or a new one. The notice and, when a protection
		// end time is set, a [t] span for that time are combined into a title block one text line
		// high and 10 pixels narrower than the screen.
		Packet packet = (Packet) GameScreen.fameCache.get(String.valueOf(29));
		if (packet == null) {
			packet = new Packet();
			packet.setId(29);
		}
		StringBuffer buf = new StringBuffer();
		if (packet.getNotice() != null && !packet.getNotice().equals("")) {
			buf.append(packet.getNotice());
		}
		if (packet.getProtectEndTime() != 0L) {
			buf.append(" [t]");
			buf.append(packet.getProtectEndTime());
			buf.append(",保护期,等待挑战中,[/t]");
		}
		// With neither a notice nor a protection time there is nothing to show; a freshly created
		// packet is then not cached, so paintContent keeps showing the normal notice for that map.
		if (buf.length() == 0) {
			return;
		}
		packet.setTitleBlock(new RichTextBlock(getScreenWidth() - 10, buf.toString(), 1, false));
		GameScreen.fameCache.put(String.valueOf(29), packet);
	}

	public static void refreshCrossArenaStatus() {
		// Same as refreshArenaStatus for the packet cached under key "74".
		Packet packet = (Packet) GameScreen.fameCache.get(String.valueOf(74));
		if (packet == null) {
			packet = new Packet();
			packet.setId(74);
		}
		StringBuffer buf = new StringBuffer();
		if (packet.getNotice() != null && !packet.getNotice().equals("")) {
			buf.append(packet.getNotice());
		}
		if (packet.getProtectEndTime() != 0L) {
			buf.append(" [t]");
			buf.append(packet.getProtectEndTime());
			buf.append(",保护期,等待挑战中,[/t]");
		}
		if (buf.length() == 0) {
			return;
		}
		packet.setTitleBlock(new RichTextBlock(getScreenWidth() - 10, buf.toString(), 1, false));
		GameScreen.fameCache.put(String.valueOf(74), packet);
	}

	public static Unit getPlayer() {
		if (player == null) {
			player = new Unit(21, 38);
		}
		return player;
	}

	/**
	 * Paints in layers: black background, then the map and sprites translated to map coordinates,
	 * and after the translation is undone the screen-space HUD, status text, countdown, packet
	 * text, key hints, message icon and finally any open portal menu. active is true only when the
	 * manager's stack size equals 100; when it is false, sprites are painted with
	 * setVisible(false) and every HUD layer is skipped.
	 */
	public void paintContent(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
		g.translate(map.getX(), map.getY());
		g.setClip(Sprite.getCameraX(), Sprite.getCameraY(), map.getWidth(), map.getHeight());
		map.paint(g);
		final boolean active = Window.manager.getStackSize() == 100;
		int insetX = 0;
		for (int i = 0; i < visibleObjects.size(); ++i) {
			final ActorSprite s = (ActorSprite) visibleObjects.elementAt(i);
			insetX = s.getSpriteType();
			// Sprites paused by setOffset's targeting get a focus marker under them. The big
			// marker is used only for type-3 sprites with id 28 to 39, 201 or 202; every other
			// paused sprite except id 200 gets the small one, and id 200 gets the small marker
			// after the sprite so it is drawn on top.
			if (active && s.isPaused() && s.getId() != 200) {
				if (insetX != 3 || (s.getId() <= 27 || s.getId() >= 40) && s.getId() != 201 && s.getId() != 202) {
					GameScreen.focusSmall.setPosition(s.getX(), s.getY());
					GameScreen.focusSmall.paint(g);
					GameScreen.focusSmall.advanceFrame();
				} else {
					GameScreen.focusBig.setPosition(s.getX(), s.getY());
					GameScreen.focusBig.paint(g);
					GameScreen.focusBig.advanceFrame();
				}
			}
			s.setDepth(GameScreen.player.getSlots());
			s.setVisible(active);
			s.paint(g);
			s.advanceFrame();

			if (active && s.isPaused() && s.getId() == 200) {
				GameScreen.focusSmall.setPosition(s.getX(), s.getY());
				GameScreen.focusSmall.paint(g);
				GameScreen.focusSmall.advanceFrame();
			}
			// Type-1 units with a positive state other than 4 draw stateIcons[state - 1] 40 pixels
			// plus one font height above their position, so stateIcons needs an entry for each
			// state value in use.
			if (insetX == 1) {
				final int state = ((Unit) s).getState2();
				if (state > 0 && state != 4) {
					GameScreen.stateIcons[state - 1].setPosition(s.getX(), s.getY() - 40 - TextHelper.fontHeight);
					GameScreen.stateIcons[state - 1].paint(g);
					GameScreen.stateIcons[state - 1].advanceFrame();
				}
			} else if (insetX == 2 && ((CharacterRole) s).isMale()) {
				GameScreen.topSign.setPosition(s.getX(), s.getY() - 35);
				GameScreen.topSign.paint(g);
				GameScreen.topSign.advanceFrame();
			}
		}
		if (active && GameScreen.iconSprite != null && GameScreen.iconSprite.isEnabled()) {
			GameScreen.iconSprite.paint(g);
			GameScreen.iconSprite.advanceFrame();
		}
		// The translation and clip are reset to screen space before any HUD element is drawn;
		// everything below uses screen coordinates.
		g.translate(-map.getX(), -map.getY());
		g.setClip(0, 0, getScreenWidth(), getScreenHeight());
		if (!active) {
			return;
		}
		drawPlayerInfo(g);
		// Group mode lists other members' names starting at y = 35, one font height apart. The row
		// counter advances only for drawn entries, so skipping the player's own entry leaves no
		// gap. The leader icon is chosen by attribute "6001" equal to "1" first, then by being at
		// cache index 0.
		if (GameScreen.groupState == 1) {
			if (GameScreen.flagOn) {
				g.drawImage(Window.t0Image, 1, 1, Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawImage(Window.t1Image, 1, 1, Graphics.LEFT | Graphics.TOP);
			}
			int row = 0;
			int count = 0;
			while (count < GameScreen.groupCache.size()) {
				final Actor actor = (Actor) GameScreen.groupCache.getValue(count);
				if (actor.getOwnerId() != refreshLevel()) {
					if (actor.getAttribute("6001") != null && actor.getAttribute("6001").equals("1")) {
						g.drawImage(Window.t2Image, 1, 35 + TextHelper.fontHeight * row + TextHelper.fontHeight / 2, Graphics.LEFT | Graphics.VCENTER);
					} else if (count == 0) {
						g.drawImage(Window.t0Image, 1, 35 + TextHelper.fontHeight * row + TextHelper.fontHeight / 2, Graphics.LEFT | Graphics.VCENTER);
					} else {
						g.drawImage(Window.t1Image, 1, 35 + TextHelper.fontHeight * row + TextHelper.fontHeight / 2, Graphics.LEFT | Graphics.VCENTER);
					}
					g.setColor(0);
					// Two black copies offset by one pixel up-right and left give a drop shadow
					// under the yellow (0xFFFF00) name.
					g.drawString(actor.getDisplayName(), 18, 35 + TextHelper.fontHeight * row - 1, Graphics.LEFT | Graphics.TOP);
					g.drawString(actor.getDisplayName(), 17, 35 + TextHelper.fontHeight * row, Graphics.LEFT | Graphics.TOP);
					g.setColor(16776960);
					g.drawString(actor.getDisplayName(), 18, 35 + TextHelper.fontHeight * row, Graphics.LEFT | Graphics.TOP);
					++row;
				}
				++count;
			}
		} else {
			drawPartyMembers(g);
		}
		// The map's guide target comes from GameScreen.selectedPlayer keyed by map id as {x, y};
		// on map 16, players below level 30 are instead pointed at the fixed point (400, 320).
		if (GameScreen.selectedPlayer != null && GameScreen.selectedPlayer.size() > 0) {
			if (map.getId() == 16 && player.getLevel() < 30) {
				drawGuideArrow(g, 400, 320);
			} else {
				final int[] node = (int[]) GameScreen.selectedPlayer.get(String.valueOf(map.getId()));
				if (node != null) {
					drawGuideArrow(g, node[0], node[1]);
				}
			}
		}
		drawBanner(g);
		g.setFont(TextHelper.font);
		// A cached packet for the current map replaces the notice and kill-counter text at the
		// top; it is drawn further down as rotating text blocks.
		final Packet packet = (Packet) GameScreen.fameCache.get(String.valueOf(map.getId()));
		if (packet == null) {
			if (notice != null) {
				// Below level 11 the key hint and the notice take turns: tick / 10 % 10 > 4 holds
				// for ticks 50 to 99 of every 100, so tick 57 shows the hint and tick 123 shows
				// the notice.
				if (getPlayer().getLevel() < 11 && tick / 10 % 10 > 4) {
					g.drawImage(ResourceLoader.loadImage("r/key.hf"), getScreenWidth() - 2 - TextHelper.chineseCharWidth * 4 - 2, (TextHelper.fontHeight - 14) / 2 + 2, Graphics.TOP | Graphics.RIGHT);
					// A 4x8 region at x = 36 of the "r/0.hf" image is drawn centred on the key
					// image, whose top-right corner sits 2 pixels left of the four-character
					// label.
					g.drawRegion(ResourceLoader.loadImage("r/0.hf"), 36, 0, 4, 8, 0, getScreenWidth() - 2 - TextHelper.chineseCharWidth * 4 - 14 + 7 - 2, (TextHelper.fontHeight - 14) / 2 + 2 + 7, Graphics.VCENTER | Graphics.HCENTER);
					g.setColor(0);
					g.drawString(taskLabel, getScreenWidth() - 2 - 1, 2, Graphics.TOP | Graphics.RIGHT);
					g.drawString(taskLabel, getScreenWidth() - 2 + 1, 2, Graphics.TOP | Graphics.RIGHT);
					g.drawString(taskLabel, getScreenWidth() - 2, 1, Graphics.TOP | Graphics.RIGHT);
					g.drawString(taskLabel, getScreenWidth() - 2, 3, Graphics.TOP | Graphics.RIGHT);
					g.drawString("数字", getScreenWidth() - 2 - TextHelper.chineseCharWidth * 4 - 20 - 1, 2, Graphics.TOP | Graphics.RIGHT);
					g.drawString("数字", getScreenWidth() - 2 - TextHelper.chineseCharWidth * 4 - 20 + 1, 2, Graphics.TOP | Graphics.RIGHT);
					g.drawString("数字", getScreenWidth() - 2 - TextHelper.chineseCharWidth * 4 - 20, 1, Graphics.TOP | Graphics.RIGHT);
					g.drawString("数字", getScreenWidth() - 2 - TextHelper.chineseCharWidth * 4 - 20, 3, Graphics.TOP | Graphics.RIGHT);
					// tick / 2 % 2 switches the text between yellow (0xFFFF00) and green
					// (0x00FF00) every two ticks.
					if (tick / 2 % 2 == 1) {
						g.setColor(16776960);
					} else {
						g.setColor(65280);
					}
					g.drawString(taskLabel, getScreenWidth() - 2, 2, Graphics.TOP | Graphics.RIGHT);
					g.drawString("数字", getScreenWidth() - 2 - TextHelper.chineseCharWidth * 4 - 20, 2, Graphics.TOP | Graphics.RIGHT);
				} else {
					// Four black copies offset one pixel left, right, up and down form an outline
					// around the coloured copy drawn last.
					g.setColor(0);
					g.drawString(notice, getScreenWidth() - 2 - 1, 2, Graphics.TOP | Graphics.RIGHT);
					g.drawString(notice, getScreenWidth() - 2 + 1, 2, Graphics.TOP | Graphics.RIGHT);
					g.drawString(notice, getScreenWidth() - 2, 1, Graphics.TOP | Graphics.RIGHT);
					g.drawString(notice, getScreenWidth() - 2, 3, Graphics.TOP | Graphics.RIGHT);
					// The notice blinks only for players under level 21; from level 21 it stays
					// yellow.
					if (getPlayer().getLevel() < 21) {
						if (tick / 2 % 2 == 1) {
							g.setColor(16776960);
						} else {
							g.setColor(65280);
						}
					} else {
						g.setColor(16776960);
					}
					g.drawString(notice, getScreenWidth() - 2, 2, Graphics.TOP | Graphics.RIGHT);
				}
			} else if (GameScreen.clanList != null && GameScreen.clanList.size() > 0) {
				if (getPlayer().getLevel() < 11 && tick / 10 % 10 > 4) {
					g.drawImage(ResourceLoader.loadImage("r/key.hf"), getScreenWidth() - 2 - TextHelper.chineseCharWidth * 4 - 2, (TextHelper.fontHeight - 14) / 2 + 2, Graphics.TOP | Graphics.RIGHT);
					g.drawRegion(ResourceLoader.loadImage("r/0.hf"), 36, 0, 4, 8, 0, getScreenWidth() - 2 - TextHelper.chineseCharWidth * 4 - 14 + 7 - 2, (TextHelper.fontHeight - 14) / 2 + 2 + 7, Graphics.VCENTER | Graphics.HCENTER);
					g.setColor(0);
					g.drawString(taskLabel, getScreenWidth() - 2 - 1, 2, Graphics.TOP | Graphics.RIGHT);
					g.drawString(taskLabel, getScreenWidth() - 2 + 1, 2, Graphics.TOP | Graphics.RIGHT);
					g.drawString(taskLabel, getScreenWidth() - 2, 1, Graphics.TOP | Graphics.RIGHT);
					g.drawString(taskLabel, getScreenWidth() - 2, 3, Graphics.TOP | Graphics.RIGHT);
					g.drawString("数字", getScreenWidth() - 2 - TextHelper.chineseCharWidth * 4 - 20 - 1, 2, Graphics.TOP | Graphics.RIGHT);
					g.drawString("数字", getScreenWidth() - 2 - TextHelper.chineseCharWidth * 4 - 20 + 1, 2, Graphics.TOP | Graphics.RIGHT);
					g.drawString("数字", getScreenWidth() - 2 - TextHelper.chineseCharWidth * 4 - 20, 1, Graphics.TOP | Graphics.RIGHT);
					g.drawString("数字", getScreenWidth() - 2 - TextHelper.chineseCharWidth * 4 - 20, 3, Graphics.TOP | Graphics.RIGHT);
					if (tick / 2 % 2 == 1) {
						g.setColor(16776960);
					} else {
						g.setColor(65280);
					}
					g.drawString(taskLabel, getScreenWidth() - 2, 2, Graphics.TOP | Graphics.RIGHT);
					g.drawString("数字", getScreenWidth() - 2 - TextHelper.chineseCharWidth * 4 - 20, 2, Graphics.TOP | Graphics.RIGHT);
				} else {
					final Progress progress = (Progress) GameScreen.clanList.getValue(0);
					final String text = "杀死" + progress.getName() + ":" + progress.getCurrent() + "/" + progress.getMaximum();
					g.setColor(0);
					g.drawString(text, getScreenWidth() - 2 - 1, 2, Graphics.TOP | Graphics.RIGHT);
					g.drawString(text, getScreenWidth() - 2 + 1, 2, Graphics.TOP | Graphics.RIGHT);
					g.drawString(text, getScreenWidth() - 2, 1, Graphics.TOP | Graphics.RIGHT);
					g.drawString(text, getScreenWidth() - 2, 3, Graphics.TOP | Graphics.RIGHT);
					if (getPlayer().getLevel() < 21) {
						if (tick / 2 % 2 == 1) {
							g.setColor(16776960);
						} else {
							g.setColor(65280);
						}
					} else {
						g.setColor(16776960);
					}
					g.drawString(text, getScreenWidth() - 2, 2, Graphics.TOP | Graphics.RIGHT);
				}
			}
		}
		// The target's label takes the second row at top right, one font height plus 2 pixels
		// below the status line.
		if (targetObject != null && targetObject.getLabel() != null) {
			g.setColor(0);
			g.drawString(targetObject.getLabel(), getScreenWidth() - 2 - 1, 2 + TextHelper.fontHeight + 2, Graphics.TOP | Graphics.RIGHT);
			g.drawString(targetObject.getLabel(), getScreenWidth() - 2 + 1, 2 + TextHelper.fontHeight + 2, Graphics.TOP | Graphics.RIGHT);
			g.drawString(targetObject.getLabel(), getScreenWidth() - 2, 1 + TextHelper.fontHeight + 2, Graphics.TOP | Graphics.RIGHT);
			g.drawString(targetObject.getLabel(), getScreenWidth() - 2, 3 + TextHelper.fontHeight + 2, Graphics.TOP | Graphics.RIGHT);
			g.setColor(16776960);
			g.drawString(targetObject.getLabel(), getScreenWidth() - 2, 2 + TextHelper.fontHeight + 2, Graphics.TOP | Graphics.RIGHT);
		}
		// When the sound player is enabled it occupies the bottom edge and the countdown sits 4
		// pixels above it; otherwise the bottom line shows the map name with the player's
		// coordinates, such as "Town[120,88]", and the countdown sits directly above that line.
		if (GameScreen.soundPlayer.isEnabled()) {
			GameScreen.soundPlayer.draw(g);
			if (timedEndMillis != 0L && System.currentTimeMillis() < timedEndMillis && timedBanner != null) {
				ResourceLoader.drawTiled(g, 0, getScreenHeight() - GameScreen.soundPlayer.getHeight() - timedBanner.getItemHeight() - 4, getScreenWidth(), timedBanner.getItemHeight(), "back_l");
				timedBanner.paint(g, 4, getScreenHeight() - GameScreen.soundPlayer.getHeight() - timedBanner.getItemHeight() - 4, false);
			}
		} else {
			final String text = map.getName() + "[" + player.getX() + "," + player.getY() + "]";
			g.setColor(0);
			g.drawString(text, getScreenWidth() / 2 - 1, getScreenHeight() - TextHelper.fontHeight, Graphics.TOP | Graphics.HCENTER);
			g.drawString(text, getScreenWidth() / 2 + 1, getScreenHeight() - TextHelper.fontHeight, Graphics.TOP | Graphics.HCENTER);
			g.drawString(text, getScreenWidth() / 2, getScreenHeight() - TextHelper.fontHeight - 1, Graphics.TOP | Graphics.HCENTER);
			g.drawString(text, getScreenWidth() / 2, getScreenHeight() - TextHelper.fontHeight + 1, Graphics.TOP | Graphics.HCENTER);
			g.setColor(16776960);
			g.drawString(text, getScreenWidth() / 2, getScreenHeight() - TextHelper.fontHeight, Graphics.TOP | Graphics.HCENTER);
			if (timedEndMillis != 0L && System.currentTimeMillis() < timedEndMillis && timedBanner != null) {
				ResourceLoader.drawTiled(g, 0, getScreenHeight() - TextHelper.fontHeight - timedBanner.getItemHeight(), getScreenWidth(), timedBanner.getItemHeight(), "back_l");
				timedBanner.paint(g, 4, getScreenHeight() - TextHelper.fontHeight - timedBanner.getItemHeight(), false);
			}
		}
		// When a packet exists, one of its blocks is shown for 20 ticks before the next one: with
		// 3 blocks, tick 45 selects index 45 / 20 % 3 = 2. A non-null blocks array therefore needs
		// at least one element. The background height adds 10 pixels for the 5-pixel top and
		// bottom margins.
		if (packet != null) {
			final RichTextBlock[] blocks = packet.getBlocks();
			final RichTextBlock title = packet.getTitleBlock();
			if (blocks != null && title != null) {
				ResourceLoader.drawTiled(g, 0, 0, getScreenWidth(), blocks[tick / 20 % blocks.length].getItemHeight() + title.getItemHeight() + 10, "back_g");
				blocks[tick / 20 % blocks.length].paint(g, 5, 5, false);
				title.paint(g, 5, 5 + blocks[tick / 20 % blocks.length].getItemHeight(), false);
			} else if (blocks == null && title != null) {
				ResourceLoader.drawTiled(g, 0, 0, getScreenWidth(), title.getItemHeight() + 10, "back_g");
				title.paint(g, 5, 5, false);
			} else if (blocks != null && title == null) {
				ResourceLoader.drawTiled(g, 0, 0, getScreenWidth(), blocks[tick / 20 % blocks.length].getItemHeight() + 10, "back_g");
				blocks[tick / 20 % blocks.length].paint(g, 5, 5, false);
			}
		}
		// Below level 10 with no menu open, the two halves of the "r/kname.hf" image are drawn in
		// the bottom-left (anchor 36, BOTTOM|LEFT) and bottom-right (anchor 40, BOTTOM|RIGHT)
		// corners.
		if ((activeDialog == null || !activeDialog.isVisible()) && getPlayer().getLevel() < 10) {
			g.drawRegion(ResourceLoader.loadImage("r/kname.hf"), 0, 0, 47, 19, 0, 0, getScreenHeight(), 36);
			g.drawRegion(ResourceLoader.loadImage("r/kname.hf"), 0, 19, 47, 19, 0, getScreenWidth(), getScreenHeight(), 40);
		}
		// animFrame cycles 0 to 4, so the icon for the oldest queued message is drawn only on
		// frames 3 and 4 and blinks. The source x groups follow showMessageTip: 0 for private
		// messages, 40 for system messages, 20 for invitations and 60 for mail.
		if (battleEvents != null && battleEvents.size() > 0 && animFrame > 2) {
			switch (((int[]) battleEvents.getValue(0))[0]) {
			case 1:
			case 2:
				g.drawRegion(Window.noticeImage, 0, 0, 20, 20, 0, getScreenWidth(), getScreenHeight() - GameScreen.soundPlayer.getHeight(), 40);
				break;
			case 3:
			case 110:
			case 113:
			case 114:
			case 203:
			case 400:
			case 401:
				g.drawRegion(Window.noticeImage, 40, 0, 20, 20, 0, getScreenWidth(), getScreenHeight() - GameScreen.soundPlayer.getHeight(), 40);
				break;
			case 4:
			case 5:
			case 9:
			case 20:
			case 21:
			case 22:
			case 23:
			case 50:
			case 51:
			case 52:
			case 55:
			case 60:
				g.drawRegion(Window.noticeImage, 20, 0, 20, 20, 0, getScreenWidth(), getScreenHeight() - GameScreen.soundPlayer.getHeight(), 40);
				break;
			case 116:
				g.drawRegion(Window.noticeImage, 60, 0, 20, 20, 0, getScreenWidth(), getScreenHeight() - GameScreen.soundPlayer.getHeight(), 40);
			}
		}
		// The tiled background is drawn twice over the whole screen before the menu, the same
		// double pass drawBanner uses.
		if (activeDialog != null && activeDialog.isVisible()) {
			ResourceLoader.drawTiled(g, 0, 0, getScreenWidth(), getScreenHeight(), "back_b");
			ResourceLoader.drawTiled(g, 0, 0, getScreenWidth(), getScreenHeight(), "back_b");
			activeDialog.paint(g);
		}
	}

	/**
	 * Draws a direction arrow around the player's screen position toward a map point, skipping
	 * targets closer than 20 pixels (squared distance below 400). The quadrant picks the step
	 * signs and two candidate drawRegion transforms; distanceRatios picks the frame, and frame
	 * indices below 4 use the first transform. The arrow sits at radius sqrt(min(6400, (d² - 100)
	 * / 4)), capped at 80 pixels. Example: dx = 30, dy = 40 gives d² = 2500, radius about 24.5 and
	 * offsets (14, 19); the ratio 0.64 selects index 5, frame {63, 20} and transform frameCol.
	 */
	private void drawGuideArrow(final Graphics target, final int mapX, final int mapY) {
		int frameRow = 0;
		int frameCol = 0;
		int frameCol2 = 0;
		int stepX = 0;
		int stepY = 0;
		final double dy = mapY - getPlayer().getY();
		final double dx = mapX - getPlayer().getX();
		final double dist2 = dy * dy + dx * dx;
		if (dist2 < 400.0) {
			return;
		}
		if (dy > 0.0 && dx > 0.0) {
			final int rowIdx = 4;
			stepY = 1;
			stepX = 1;
			frameRow = 5;
			frameCol = 1;
		} else if (dy > 0.0 && dx < 0.0) {
			final int rowIdx = 3;
			stepY = 1;
			stepX = -1;
			frameRow = 4;
			frameCol = 3;
		} else if (dy < 0.0 && dx < 0.0) {
			final int rowIdx = 2;
			stepY = -1;
			stepX = -1;
			frameRow = 6;
			frameCol = 2;
		} else if (dy < 0.0 && dx > 0.0) {
			final int rowIdx = 1;
			stepY = -1;
			stepX = 1;
			frameRow = 7;
			frameCol = 0;
		} else if (dy == 0.0) {
			if (dx > 0.0) {
				stepY = 0;
				stepX = 1;
				frameRow = 5;
				frameCol = 5;
			} else {
				stepY = 0;
				stepX = -1;
				frameRow = 6;
				frameCol = 6;
			}
		} else if (dx == 0.0) {
			if (dy > 0.0) {
				stepX = 0;
				stepY = 1;
				frameRow = 3;
				frameCol = 3;
			} else {
				stepX = 0;
				stepY = -1;
				frameRow = 0;
				frameCol = 0;
			}
		}

		// The ratio is sin² of the angle from the horizontal, running from 0 for a level target to
		// 1 for a vertical one.
		final double ratio = dy * dy / (dx * dx + dy * dy);
		int winIdx = 0;
		for (int idx = 0; idx < distanceRatios.length; idx++) {
			if (ratio < distanceRatios[idx]) {
				winIdx = idx;
				break;
			}
		}

		int extraOff = 0;
		if (winIdx < 4) {
			frameCol2 = frameRow;
		} else {
			frameCol2 = frameCol;
		}
		// Targets with d² of 25700 or more are clamped to 6400, so from that distance on the arrow
		// stays at 80 pixels from the player.
		final double scaledDist = Math.min(6400.0, (dist2 - 100.0) / 4.0);
		// Each offset is |component| / d * sqrt(scaledDist) truncated to an int, with the sign
		// supplied by stepX or stepY; the camera offset converts map coordinates to screen
		// coordinates.
		final int markerX = getPlayer().getX() + Sprite.getCameraX()
				+ stepX * (int) Math.sqrt(dx * dx * scaledDist / (dx * dx + dy * dy));
		final int markerY = getPlayer().getY() + Sprite.getCameraY()
				+ stepY * (int) Math.sqrt(dy * dy * scaledDist / (dx * dx + dy * dy));
		target.drawRegion(ResourceLoader.loadImage("r/guide.hf"), guideFrames[winIdx][0],
				24 * (tick % 2), guideFrames[winIdx][1], 24, frameCol2, markerX, markerY,
				Graphics.VCENTER | Graphics.HCENTER);
	}

	/**
	 * Draws a framed box: a filled inset, two nested rectangles, a light upper half and a darker
	 * lower half of the inner edge lines, and the label 6 pixels in and 5 pixels down, anchored
	 * TOP|LEFT (20).
	 */
	private void drawTitleBox(Graphics g, int x, int y, int w, int h, String label) {
		g.setColor(3355392);
		g.fillRect(x + 3, y + 4, w - 6, h - 6);
		g.setColor(5046784);
		g.drawRect(x, y + 1, w - 1, h - 1);
		g.drawRect(2 + x, y + 3, w - 5, h - 5);
		g.setColor(16775434);
		g.drawLine(1 + x, y + 2, 1 + w - 3 + x, y + 2);
		g.drawLine(1 + x, y + 2, 1 + x, y + 2 + (h - 2) / 2 - 1);
		g.drawLine(1 + w - 3 + x, y + 2, 1 + w - 3 + x, y + 2 + (h - 2) / 2 - 1);
		g.setColor(15311379);
		g.drawLine(1 + x, y + 1 + h - 2, 1 + w - 3 + x, y + 1 + h - 2);
		g.drawLine(1 + x, y + 2 + (h - 2) / 2, 1 + x, y + 1 + h - 2);
		g.drawLine(1 + w - 3 + x, y + 2 + (h - 2) / 2, 1 + w - 3 + x, y + 1 + h - 2);
		g.setColor(16776960);
		g.drawString(label, 6 + x, y + 3 + 2, 20);
	}

	/**
	 * Called once per paint. When idle it only dequeues the next pending message, holding it for
	 * 30 frames, so that banner first appears on the following paint. The opening band is centred
	 * at 2/5 of the screen height and grows by bannerStep per frame. The hold state lasts
	 * bannerHold + 1 frames, and the closing state shrinks the band symmetrically before clearing
	 * all banner state. Example: bannerHeight 40 gives bannerStep 13, so the opening frames draw
	 * bands 1, 14 and 27 pixels tall before the hold at 40.
	 */
	private void drawBanner(Graphics g) {
		if (!bannerActive) {
			if (pendingMessages.size() > 0) {
				startBanner((String) pendingMessages.elementAt(0), 30);
				pendingMessages.removeElementAt(0);
			}
			return;
		}
		switch (bannerState) {
		case 0:
			ResourceLoader.drawTiled(g, 0, getScreenHeight() * 2 / 5 - bannerFrame * bannerStep / 2, getScreenWidth(), 1 + bannerFrame * bannerStep, "back_b");
			ResourceLoader.drawTiled(g, 0, getScreenHeight() * 2 / 5 - bannerFrame * bannerStep / 2, getScreenWidth(), 1 + bannerFrame * bannerStep, "back_b");
			++bannerFrame;
			// bannerHeight is at least 4 after startBanner, so bannerStep is at least 1 and this
			// division never divides by zero.
			if (bannerFrame > bannerHeight / bannerStep - 1) {
				bannerState = 1;
				bannerFrame = 0;
			}
			break;
		case 1:
			ResourceLoader.drawTiled(g, 0, getScreenHeight() * 2 / 5 - bannerHeight / 2 + 2, getScreenWidth(), bannerHeight, "back_b");
			ResourceLoader.drawTiled(g, 0, getScreenHeight() * 2 / 5 - bannerHeight / 2 + 2, getScreenWidth(), bannerHeight, "back_b");
			int y = 2;
			for (int k = 0; k < bannerLines.length; ++k) {
				// Each line is centred horizontally on its widest line, and the lines are stacked
				// from 2 pixels below the band's top edge.
				bannerLines[k].paint(g, getScreenWidth() / 2 - bannerLines[k].getMaxLineWidth() / 2, getScreenHeight() * 2 / 5 - bannerHeight / 2 + y, false);
				y += bannerLines[k].getItemHeight();
			}
			++bannerFrame;
			if (bannerFrame > bannerHold) {
				bannerState = 2;
				bannerFrame = 0;
			}
			break;
		case 2:
			ResourceLoader.drawTiled(g, 0, getScreenHeight() * 2 / 5 - (bannerHeight / 2 - bannerFrame * bannerStep / 2), getScreenWidth(), bannerHeight - bannerFrame * bannerStep, "back_b");
			ResourceLoader.drawTiled(g, 0, getScreenHeight() * 2 / 5 - (bannerHeight / 2 - bannerFrame * bannerStep / 2), getScreenWidth(), bannerHeight - bannerFrame * bannerStep, "back_b");
			++bannerFrame;
			if (bannerFrame > bannerHeight / bannerStep - 1) {
				bannerActive = false;
				bannerState = 0;
				bannerFrame = 0;
			}
		}
	}

	/**
	 * Prepares a banner and restarts the state machine in the opening state; style becomes the
	 * number of frames to hold. The text always ends with a line break before it is split, and
	 * each part becomes its own block 20 pixels narrower than the screen. bannerFrame is not reset
	 * here; drawBanner sets it to 0 whenever a banner finishes.
	 */
	public static void startBanner(String content, int style) {
		if (!content.endsWith(String.valueOf(TextHelper.lineBreak))) {
			content = content + String.valueOf(TextHelper.lineBreak);
		}
		bannerHold = style;
		final String[] parts = TextHelper.splitString(content, String.valueOf(TextHelper.lineBreak));
		bannerLines = new RichTextBlock[parts.length];
		bannerHeight = 0;
		for (int i = 0; i < parts.length; ++i) {
			bannerLines[i] = new RichTextBlock(getScreenWidth() - 20, parts[i], 1, false);
			bannerHeight += bannerLines[i].getItemHeight();
		}
		// The 4 extra pixels pad the text inside the band, and one third of the height is the
		// per-frame step, so opening and closing each take about three frames.
		bannerHeight += 4;
		bannerStep = bannerHeight / 3;
		bannerActive = true;
		bannerState = 0;
		int index = 0;
	}

	/**
	 * Queues the text; drawBanner shows queued messages one after another with a 30-frame hold.
	 */
	public static void addMessage(String msg) {
		pendingMessages.addElement(msg);
	}

	/**
	 * Draws a 35-pixel bar, or a 30-pixel bar when small, whose right part is covered in
	 * proportion to total - value. Example: small, value 45 of 60 covers 30 * 15 / 60 = 7 pixels
	 * at the right end. A total of 0 draws nothing, avoiding a division by zero. When the covered
	 * width equals the full width and value is non-zero, it is cut by one pixel so one pixel of
	 * colour remains. type selects the frame colour and the source row in hmpImage.
	 */
	protected void drawBar(Graphics g, int x, int y, int value, int total, int type, boolean small) {
		if (total == 0) {
			return;
		}
		int fillWidth;
		if (small) {
			fillWidth = 30;
		} else {
			fillWidth = 35;
		}
		int filled = fillWidth * (total - value) / total;
		if (filled == fillWidth && value != 0) {
			filled = fillWidth - 1;
		}
		if (type == 0) {
			g.setColor(10685440);
		} else {
			g.setColor(1117565);
		}
		g.drawRect(x - 1, y - 1, fillWidth + 1, 3);
		if (small && type == 0) {
			// The frame image is shifted left by 35 - fillWidth so that it lines up with the
			// shorter small bar; small type-0 bars leave out the image's bottom row.
			g.drawRegion(Window.hmkImage, 0, 0, Window.hmkImage.getWidth(), Window.hmkImage.getHeight() - 1, 0, x - 4 - (35 - fillWidth), y - 3, 20);
		} else {
			g.drawImage(Window.hmkImage, x - 4 - (35 - fillWidth), y - 3, 20);
		}
		g.drawRegion(Window.hmpImage, 35 - fillWidth, type, fillWidth, 1, 0, x, y, 20);
		g.drawRegion(Window.hmpImage, 35 - fillWidth, type, fillWidth, 1, 0, x, y + 1, 20);
		if (filled != 0) {
			g.setColor(3735552);
			g.fillRect(x + fillWidth - filled, y, filled, 2);
		}
	}

	/**
	 * Draws the player's level badge, level number, two bars (weight over agility, then shield
	 * over reach), the portrait frame and the mirrored portrait (transform 2), whose bottom centre
	 * (anchor 33) is placed at (22, 27).
	 */
	private void drawPlayerInfo(Graphics g) {
		if (player == null) {
			return;
		}
		g.drawImage(Window.llvImage, 27, 21, 20);
		drawNumber(g, player.getLevel(), 50, 22);
		drawBar(g, 38, 16, player.getWeight(), player.getAgility(), 1, false);
		drawBar(g, 36, 9, player.getShield(), player.getReach(), 0, false);
		g.drawImage(Window.lrImage, 0, 0, 20);
		if (ResourceLoader.loadImage(player.getImagePath()) != null) {
			g.drawRegion(ResourceLoader.loadImage(player.getImagePath()), 0, 0, ResourceLoader.loadImage(player.getImagePath()).getWidth(), ResourceLoader.loadImage(player.getImagePath()).getHeight(), 2, 22, 27, 33);
		}
	}

	/**
	 * Draws up to three sub-unit slots spaced 28 pixels apart, so getSubUnits must have at least
	 * three entries and null slots are skipped. Mode 1 shows only level and portrait; mode 2 adds
	 * both small bars; mode 3 does the same as mode 2 except on maps with level index 6, where
	 * nothing is drawn.
	 */
	private void drawPartyMembers(Graphics g) {
		if (player.getSubUnits() == null) {
			return;
		}
		if (GameScreen.player.getMode() == 0) {
			return;
		}
		if (GameScreen.player.getMode() == 1) {
			for (int i = 0; i < 3; ++i) {
				if (player.getSubUnits()[i] != null) {
					g.drawImage(Window.llvImage, 14, 50 + 28 * i, 20);
					drawNumber(g, player.getSubUnits()[i].getLevel(), 38, 51 + 28 * i);
					g.drawImage(Window.lcImage, 0, 35 + 28 * i, 20);
					final Image image = ResourceLoader.loadImage(player.getSubUnits()[i].getImagePath());
					if (image != null) {
						g.drawRegion(image, 0, 0, ResourceLoader.loadImage(player.getSubUnits()[i].getImagePath()).getWidth(), ResourceLoader.loadImage(player.getSubUnits()[i].getImagePath()).getHeight(), 2, 13, 58 + 28 * i, 33);
					}
				}
			}
		} else if (GameScreen.player.getMode() == 2) {
			for (int i = 0; i < 3; ++i) {
				if (player.getSubUnits()[i] != null) {
					g.drawImage(Window.llvImage, 14, 50 + 28 * i, 20);
					drawNumber(g, player.getSubUnits()[i].getLevel(), 38, 51 + 28 * i);
					drawBar(g, 26, 45 + 28 * i, player.getSubUnits()[i].getWeight(), player.getSubUnits()[i].getAgility(), 1, true);
					drawBar(g, 24, 40 + 28 * i, player.getSubUnits()[i].getShield(), player.getSubUnits()[i].getReach(), 0, true);
					g.drawImage(Window.lcImage, 0, 35 + 28 * i, 20);
					final Image image = ResourceLoader.loadImage(player.getSubUnits()[i].getImagePath());
					if (image != null) {
						g.drawRegion(image, 0, 0, ResourceLoader.loadImage(player.getSubUnits()[i].getImagePath()).getWidth(), ResourceLoader.loadImage(player.getSubUnits()[i].getImagePath()).getHeight(), 2, 13, 58 + 28 * i, 33);
					}
				}
			}
		} else if (GameScreen.player.getMode() == 3 && map.getLevelIndex() != 6) {
			for (int i = 0; i < 3; ++i) {
				if (player.getSubUnits()[i] != null) {
					g.drawImage(Window.llvImage, 14, 50 + 28 * i, 20);
					drawNumber(g, player.getSubUnits()[i].getLevel(), 38, 51 + 28 * i);
					drawBar(g, 26, 45 + 28 * i, player.getSubUnits()[i].getWeight(), player.getSubUnits()[i].getAgility(), 1, true);
					drawBar(g, 24, 40 + 28 * i, player.getSubUnits()[i].getShield(), player.getSubUnits()[i].getReach(), 0, true);
					g.drawImage(Window.lcImage, 0, 35 + 28 * i, 20);
					final Image image = ResourceLoader.loadImage(player.getSubUnits()[i].getImagePath());
					if (image != null) {
						g.drawRegion(image, 0, 0, ResourceLoader.loadImage(player.getSubUnits()[i].getImagePath()).getWidth(), ResourceLoader.loadImage(player.getSubUnits()[i].getImagePath()).getHeight(), 2, 13, 58 + 28 * i, 33);
					}
				}
			}
		}
	}

	/**
	 * Draws value right-aligned at x from a strip of 10 equal glyphs, starting at the last digit
	 * and moving left by charW - 1 pixels, so neighbouring glyphs overlap by one pixel. Example:
	 * 123 with 6-pixel glyphs puts '3' at x, '2' at x - 5 and '1' at x - 10. Each column is
	 * selected by the code MathUtil.toSymbolCodes returns.
	 */
	private void drawNumber(Graphics g, int value, int x, int y) {
		final int[] chars = MathUtil.toSymbolCodes(String.valueOf(value));
		final Image image = ResourceLoader.loadImage("r/g.hf");
		final int charW = image.getWidth() / 10;
		final int charH = image.getHeight();
		int offset = 0;
		for (int i = chars.length - 1; i > -1; --i) {
			g.drawRegion(image, chars[i] * charW, 0, charW, charH, 0, x + offset, y, Graphics.TOP | Graphics.RIGHT);
			offset -= charW - 1;
		}
	}

	/**
	 * Command stored by setFlagOn or onMessage 110; when a route-triggered transfer happens it is
	 * sent with code 102, and the part before "`B1!" is parsed as the map to load.
	 */
	private static String pendingCommand = null;

	public static void setFlagOn(String cmd) {
		pendingCommand = cmd;
	}

	/**
	 * Update step for each call; err is the mask of held directions (0x4 left, 0x20 right, 0x2 up,
	 * 0x40 down, as used by steerByKeys). The order matters: counters, pending transfer and
	 * countdown expiry run even with a menu open, while recycling, sorting, movement and targeting
	 * stop when a menu is visible, and targeting needs the visibleObjects freshly rebuilt by
	 * sortVisibleObjects.
	 */
	public void setOffset(int err) {
		++tick;
		++animFrame;
		// animFrame cycles 0 to 4; paintContent blinks the message icon with it.
		if (animFrame > 4) {
			animFrame = 0;
		}
		// pendingTalk comes from the last PathSprite stepped in sortVisibleObjects. Both branches
		// push a map loader; the route and both flags are then cleared so the transfer runs only
		// once.
		if (pendingTalk) {
			Window.manager.closeDialog();
			if (pendingCommand == null) {
				MapLoadScreen loader = new MapLoadScreen(this);
				loader.loadMapWithRoleInfo(0); // the server has moved the role: its map info names the map
				Window.manager.pushPanel(loader);
				GameScreen.isPaused3();
			} else {
				GameScreen.getNetwork().send(102, pendingCommand);
				MapLoadScreen loader = new MapLoadScreen(this);
				loader.loadMapByName(MathUtil.parseInt(TextHelper.splitString(pendingCommand, "`B1!")[0]));
				Window.manager.pushPanel(loader);
				GameScreen.isPaused3();
			}
			resetPath();
			pendingTalk = false;
			pendingCommand = null;
		}
		// The end time is zeroed before sending, so command 861 goes out once per countdown.
		if (timedEndMillis != 0L && System.currentTimeMillis() > timedEndMillis) {
			timedEndMillis = 0L;
			GameScreen.getNetwork().send(861, String.valueOf(timedTargetId));
		}
		GameScreen.getMapNames();
		// While a portal menu is open the world freezes here, before any sprite is recycled,
		// sorted or moved.
		if (activeDialog != null && activeDialog.isVisible()) {
			return;
		}
		if (map.getId() == 27) {
			recycleTimedObjects();
		}
		recycleObjects();
		sortVisibleObjects();
		if (player == null) {
			return;
		}
		// Movement and interaction run only while Window.manager.isBusy() reports true.
		if (!Window.manager.isBusy()) {
			return;
		}
		// The icon sprite is turned off and released on the 101st update after it was enabled.
		if (GameScreen.iconSprite != null && GameScreen.iconSprite.isEnabled()) {
			++offlineTicks;
			if (offlineTicks > 100) {
				GameScreen.iconSprite.setEnabled(false);
				GameScreen.iconSprite = null;
				offlineTicks = 0;
			}
		}
		// Any direction bit cancels route following, so the same update already steers by keys.
		if (pathMode && ((err & 0x4) != 0 || (err & 0x20) != 0 || (err & 0x2) != 0 || (err & 0x40) != 0)) {
			resetPath();
		}
		// Moving, whether along a route or by any key bit, loops skillEffects[1]. Standing still
		// switches to skillEffects[8], played once, only when the state is 0 and the unit faces
		// right (mirror 2); otherwise frames are resynced. Both branches are skipped when the
		// current animation is already skillEffects[0] or [8].
		if (pathMode || err != 0) {
			if (!player.getCurrentAnim().equals(GameScreen.skillEffects[1])) {
				player.playAnimation(GameScreen.skillEffects[1], true);
			}
		} else {
			if (player != null && player.getCurrentAnim() != null && !player.getCurrentAnim().equals(GameScreen.skillEffects[0]) && !player.getCurrentAnim().equals(GameScreen.skillEffects[8])) {
				if (player.getState() == 0 && player.getMirror() == 2) {
					player.playAnimation(GameScreen.skillEffects[8], false);
				} else {
					player.syncFrames();
				}
			}
		}
		if (pathMode) {
			moveAlongPath();
		} else {
			steerByKeys(err);
		}

		ActorSprite npcTarget = null;// 最近的可交互对象
		ActorSprite portalTarget = null;// 玩家所在的出口
		boolean questHandled = false;// 出口已安排提示对话
		// The scan stops early once a portal refusal has been recorded. For types 0, 6 and 3 the
		// switch breaks to the shared nearest-distance code below it; every other type continues
		// to the next sprite.
		for (int i = 0; i < visibleObjects.size() && !questHandled; ++i) {
			final ActorSprite sprite = (ActorSprite) visibleObjects.elementAt(i);

			switch (sprite.getSpriteType()) {
			case 0:
			case 6: {
				final RoleSprite role = (RoleSprite) sprite;
				// An inactive role is activated when its layout conditions pass, or when its id
				// equals the minimum of any clan Progress entry; either way it still competes for
				// nearest target.
				if (!role.isActive2()) {
					if (role.isReady2() && role.getLayout() != null && role.getLayout().length > 0 && checkConditions(role.getLayout())) {
						role.setActive2(true);
						break;
					}
					if (GameScreen.clanList != null && GameScreen.clanList.size() > 0) {
						for (int j = 0; j < GameScreen.clanList.size(); ++j) {
							final Progress progress = (Progress) GameScreen.clanList.getValue(j);
							if (role.getId() == progress.getMinimum()) {
								role.setActive2(true);
								break;
							}
						}
					}
				}
				break;
			}
			case 1:
				if (((Unit) sprite).getState2() == 4) {
				}
				continue;

			case 3:
				break;

			// A wandering enemy starts a battle when it is near, idle and no BattleScene is
			// already on top, and either no route is being followed or the player is level 21 or
			// higher. Removing it from spawnPool keeps it from being drawn or triggering again.
			case 4:
				if ((!pathMode || getPlayer().getLevel() >= 21) && sprite.isNear(player)
						&& !(Window.manager.peekPanel() instanceof BattleScene)
						&& ((NpcRoamer) sprite).isIdle()) {
					spawnPool.removeElement(sprite);
					BattleScene battle = new BattleScene(this, (NpcRoamer) sprite);
					Window.manager.pushPanel(battle);
				}
				continue;

			case 7: { // 出口标记sprite
				LevelSprite levelSprite = (LevelSprite) sprite;
				boolean closeEnough = sprite.isNear(player);
				// A near portal is recorded both as portal and as target, so a later nearer sprite
				// may still replace npcTarget while portalTarget stays set.
				if (closeEnough) {
					npcTarget = sprite;
					portalTarget = sprite;
				}
				// The entry check runs only while questState is null. After a refusal the state
				// stays set while the player remains near, so neither the prompt nor the entry
				// repeats. isLarge bypasses the level requirement.
				if (closeEnough && questState == null) {
					if (player.getLevel() < levelSprite.getStars() && !player.isLarge()) {
						questState = new int[2];
						questState[0] = 1;
						// 等级不够，中断循环
						questHandled = true;
					} else if (map.getId() == 1 && player.hasNoName()) {
						questState = new int[2];
						questState[0] = 2;
						// 需要取名，中断循环
						questHandled = true;
					} else if (map.getId() == 2 && player.hasNoName()) {
						questState = new int[2];
						questState[0] = 3;
						// 需要输入名字，中断循环
						questHandled = true;
					} else {
						enterPortal(levelSprite);
					}
				}
				continue;
			}

			case 9: { // 金币sprite
				GoldSprite giftSprite = (GoldSprite) sprite;
				// A non-zero bonus marks gold that was dug recently: it is unpaused but cannot
				// become the target.
				if (giftSprite.getBonus() > 0L) {
					giftSprite.setPaused(false);
					continue;
				}
				int dx = player.getX() - sprite.getX();
				int dy = player.getY() - sprite.getY();
				sprite.setPaused(false);
				int distSq = dx * dx + dy * dy;
				// 3600 is 60 squared, so only gold within 60 pixels competes, and it replaces the
				// current target only when strictly closer.
				if (distSq < 3600) {
					if (npcTarget == null) {
						npcTarget = sprite;
						continue;
					}
					int dx2 = player.getX() - npcTarget.getX();
					int dy2 = player.getY() - npcTarget.getY();
					if (dx2 * dx2 + dy2 * dy2 > distSq) {
						npcTarget = sprite;
					}
				}
				continue;
			}

			default:
				continue;
			}

			// NPC 与场景对象：记录距离最近的一个
			int dx = player.getX() - sprite.getX();
			int dy = player.getY() - sprite.getY();
			sprite.setPaused(false);
			int distSq = dx * dx + dy * dy;
			// Same 60-pixel rule for roles and type-3 sprites; ties keep the sprite found first.
			// Each candidate is unpaused here, so only the final target ends up paused and marked.
			if (distSq < 3600) {
				if (npcTarget == null) {
					npcTarget = sprite;
				} else {
					int dx2 = player.getX() - npcTarget.getX();
					int dy2 = player.getY() - npcTarget.getY();
					if (dx2 * dx2 + dy2 * dy2 > distSq) {
						npcTarget = sprite;
					}
				}
			}
		}

		// Leaving every portal clears the refusal. Otherwise the matching prompt is shown once
		// (new int[2] starts with [1] at 0) and marked as shown. ConfirmDialog code 20 is answered
		// in onDialogResult, and InputForm code 900 in onMessage 900.
		if (portalTarget == null) {
			questState = null;
		} else if (questState != null && questState[1] == 0) {
			switch (questState[0]) {
			case 1:
				Window.manager.showDialog(new DialogWindow("您的等级不够" + ((LevelSprite) portalTarget).getStars() + "级，无法进入这个场景。(按方向键离开)", 11, this));
				break;
			case 2:
				Window.manager.showDialog(new ConfirmDialog(GameScreen.customerService, "您还没有名字，不好混的。马上取个名字吧？", this, 20));
				break;
			case 3:
				InputForm inputForm = new InputForm(this, "输入您的名字(2-4个字)", 900, null, 0, 4, "3");
				Window.manager.pushPanel(inputForm);
				break;
			}
			questState[1] = 1;
		}

		// Portals become the target without being paused, so paintContent draws no focus marker on
		// them.
		targetObject = npcTarget;
		if (targetObject != null && targetObject.getSpriteType() != 7) {
			targetObject.setPaused(true);
		}
	}

	private void enterPortal(LevelSprite levelSprite) {
		// Requests the map given by the portal's id and score and shows the loader on top of this
		// scene.
		MapLoadScreen loader = new MapLoadScreen(this);
		loader.requestMap(levelSprite.getId(), levelSprite.getScore());
		Window.manager.pushPanel(loader);
		GameScreen.isPaused3();
	}

	/**
	 * 沿路径移动到目标点。
	 */
	private void moveAlongPath() {
		// Walks the A* nodes from pathNode through parent links. Nodes keep the row in x and the
		// column in y, hence the crossed fields below. When the player is within one step of the
		// next node on both axes, that node becomes current; a node without a parent ends the
		// route. Example: step 4, player (100, 50) and next node column 110, row 50 give dx = 10,
		// dy = 0, so the player moves (4, 0) and faces right.
		if (pathNode == null) {
			return;
		}
		if (pathNode.parent == null) {
			resetPath();
			return;
		}

		int dx = pathNode.parent.y - player.getX();
		int dy = pathNode.parent.x - player.getY();
		if (Math.abs(dx) < player.getStep() && Math.abs(dy) < player.getStep()) {
			pathNode = pathNode.parent;
			if (pathNode.parent == null) {
				resetPath();
				return;
			}
			dx = pathNode.parent.y - player.getX();
			dy = pathNode.parent.x - player.getY();
		}
		int stepX = dx == 0 ? 0 : dx / Math.abs(dx);
		int stepY = dy == 0 ? 0 : dy / Math.abs(dy);
		// Only rightward movement faces right (mirror 2); left and purely vertical movement both
		// set mirror 0.
		if (stepX == 1) {
			player.setMirror(2);
		} else {
			player.setMirror(0);
		}

		Unit p = player;
		p.handleKey(stepX * p.getStep(), stepY * p.getStep());
		centerCamera(p.getX(), p.getY());
	}

	/**
	 * 根据按键移动玩家
	 */
	private void steerByKeys(int keys) {
		// The eight neighbour values are used as a 3x3 ring: 0, 1, 2 above, 3 and 4 left and
		// right, 5, 6, 7 below. A negative value blocks and a positive value opens. When the
		// direct move is blocked, the player slides along the wall if both tiles on that side are
		// open. The four checks are independent, so diagonals combine, all using the neighbour
		// values read before the first move.
		int[] tile = map.getNeighbourTiles(player.getX(), player.getY(), player.getStep());
		// 左
		if ((keys & 0x4) != 0) {
			player.setMirror(0);
			// A neighbour value of 0 is neither negative nor positive: it allows the direct move
			// but never a slide.
			if (tile[3] < 0) {
				if (tile[0] > 0 && tile[1] > 0) {
					player.handleKey(0, -player.getStep());
				} else if (tile[5] > 0 && tile[6] > 0) {
					player.handleKey(0, player.getStep());
				}
			} else {
				player.handleKey(-player.getStep(), 0);
			}
		}
		// 右
		if ((keys & 0x20) != 0) {
			player.setMirror(2);
			if (tile[4] < 0) {
				if (tile[2] > 0 && tile[1] > 0) {
					player.handleKey(0, -player.getStep());
				} else if (tile[7] > 0 && tile[6] > 0) {
					player.handleKey(0, player.getStep());
				}
			} else {
				player.handleKey(player.getStep(), 0);
			}
		}
		// 上
		if ((keys & 0x2) != 0) {
			if (tile[1] < 0) {
				if (tile[0] > 0 && tile[3] > 0) {
					Unit p = player;
					p.setMirror(0);
					p.handleKey(-player.getStep(), 0);
				} else if (tile[2] > 0 && tile[4] > 0) {
					Unit p = player;
					p.setMirror(2);
					p.handleKey(player.getStep(), 0);
				}
			} else {
				player.handleKey(0, -player.getStep());
			}
		}
		// 下
		if ((keys & 0x40) != 0) {
			if (tile[6] < 0) {
				if (tile[5] > 0 && tile[3] > 0) {
					Unit p = player;
					p.setMirror(0);
					p.handleKey(-player.getStep(), 0);
				} else if (tile[7] > 0 && tile[4] > 0) {
					Unit p = player;
					p.setMirror(2);
					p.handleKey(player.getStep(), 0);
				}
			} else {
				player.handleKey(0, player.getStep());
			}
		}

		// 移动摄像机。
		centerCamera(player.getX(), player.getY());
	}

	/**
	 * 将暂停超过 120 秒的怪物放回生成池。
	 */
	private void recycleObjects() {
		// Scans backwards so that removing an element does not skip the one after it. Each entry
		// is taken as a NpcRoamer, and once paused more than 120000 ms it goes back to spawnPool
		// with its pause time zeroed.
		int count = GameScreen.chatHistory.size();
		if (count == 0) {
			return;
		}
		int j;
		Object obj = null;
		for (j = count - 1; j >= 0; --j) {
			obj = GameScreen.chatHistory.elementAt(j);
			// 时间过120秒后，清理数据
			if (System.currentTimeMillis() - ((NpcRoamer) obj).getPauseStartTime() > 120000L) {
				((NpcRoamer) obj).setPauseStartTime(0L);
				GameScreen.chatHistory.removeElement((NpcRoamer) obj);
				spawnPool.addElement((NpcRoamer) obj);
			}
		}
	}

	/**
	 * 将计时超过 60 秒的金币放回生成池。
	 */
	private void recycleTimedObjects() {
		// Same backward scan as recycleObjects; the gold's bonus field holds the dig time, and
		// after 60 s it is zeroed and the sprite returns to spawnPool.
		if (timedObjects == null) {
			return;
		}
		int count = timedObjects.size();
		if (count == 0) {
			return;
		}
		Object obj = null;
		for (int j = count - 1; j >= 0; --j) {
			obj = timedObjects.elementAt(j);
			// 时间过60秒后，移除数据
			if (System.currentTimeMillis() - ((GoldSprite) obj).getBonus() > 60000L) {
				((GoldSprite) obj).setBonus(0L);
				timedObjects.removeElement((GoldSprite) obj);
				spawnPool.addElement((GoldSprite) obj);
			}
		}
	}

	/**
	 * 筛选屏幕内的对象，并按坐标重新排序绘制顺序。
	 */
	public static void sortVisibleObjects() {
		// Rebuilds visibleObjects and also advances every pooled sprite, whether or not it is on
		// screen. The bounds are read as left, right, top, bottom, and a sprite is visible when
		// they overlap the screen. In restricted mode, type-2 sprites not listed in deputyList are
		// skipped entirely.
		Object obj = null;
		int lx = 0;
		int rx = 0;
		int ty = 0;
		int visibleCount = 0;
		visibleObjects = new Vector(40, 4);
		Object chattingObj = null;
		for (int i = 0; i < spawnPool.size(); ++i) {
			ActorSprite sprite = (ActorSprite) spawnPool.elementAt(i);

			if (isRestricted() && sprite.getSpriteType() == 2 && !GameScreen.deputyList.containsValue(sprite)) {
				sprite.setAnimating(false);
				continue;
			}

			int[] bounds = sprite.getBounds();
			if (bounds[1] > 0 && bounds[0] < getScreenWidth() && bounds[3] > 0 && bounds[2] < getScreenHeight()) {
				sprite.setAnimating(true);
				visibleObjects.addElement(sprite);
				++visibleCount;
			} else {
				sprite.setAnimating(false);
			}

			if (sprite.getSpriteType() == 4) {
				if (sprite.isEnabled()) {
					((NpcRoamer) sprite).setTarget(getPlayer().getLevel(), getPlayer().getX(), getPlayer().getY());
					((NpcRoamer) sprite).updateAi();
				}
			} else if (sprite instanceof Walker) {
				((Walker) sprite).advance();
			} else if (sprite instanceof PathSprite) {
				// Each PathSprite overwrites pendingTalk, so the last one in the pool decides
				// whether setOffset starts a transfer.
				pendingTalk = ((PathSprite) sprite).stepAlongPath();
			} else if (sprite.getSpriteType() == 9) {
				if (((GoldSprite) sprite).getBonus() != 0L && System.currentTimeMillis() - ((GoldSprite) sprite).getBonus() > 120000L) {
					((GoldSprite) sprite).setBonus(0L);
				}
			} else if (map.getId() == 1 && sprite.getSpriteType() == 0) {
				((RoleSprite) sprite).checkUnlock();
			}
		}
		int i = visibleObjects.size();
		// Selection sort on y * 1000 + x, so lower sprites are drawn later and appear in front;
		// for example (50, 200) gives 200050 and sorts before (10, 201) at 201010. This orders by
		// row and then column only while x stays below 1000. Gold sprites met at position j are
		// moved to index 0 so they are drawn beneath everything.
		for (int j = 0; j < i - 1; ++j) {
			ActorSprite sprite0 = (ActorSprite) visibleObjects.elementAt(j);
			if (sprite0.getSpriteType() == 9) {
				// 金币显示在最下层
				visibleObjects.removeElementAt(j);
				visibleObjects.insertElementAt(sprite0, 0);
				continue;
			}
			int entityY = sprite0.getY() * 1000 + sprite0.getX();
			int index = j;
			for (int k = j + 1; k < i; ++k) {
				sprite0 = (ActorSprite) visibleObjects.elementAt(k);
				int key = sprite0.getY() * 1000 + sprite0.getX();
				if (entityY > key) {
					index = k;
					entityY = key;
				}
			}
			if (index != j) {
				sprite0 = (ActorSprite) visibleObjects.elementAt(index);
				visibleObjects.removeElementAt(index);
				visibleObjects.insertElementAt(sprite0, j);
			}
		}
	}

	/**
	 * 将摄像机以地图的指定点为中心。点默认单位是像素。
	 */
	public static void centerCamera(int x, int y) {
		// Clamps the point to the map and sets the camera offset. A map at least as wide as the
		// screen gets 0 near the left edge, screen - map near the right edge and screen / 2 - x
		// otherwise; narrower maps keep 0. Example: screen 240, map 800 and map x 0 give x = 500 →
		// -380 and x = 700 → -560. The same rules apply vertically.
		int dx = 0;
		int dy = 0;
		// 坐标需要在0到地图的按像素尺寸的范围内。
		if (x <= 0) {
			x = 0;
		} else if (x >= map.getWidth()) {
			x = map.getWidth();
		}
		if (y <= 0) {
			y = 0;
		} else if (y >= map.getHeight()) {
			y = map.getHeight();
		}
		final int py = x + map.getX();
		final int nm = y + map.getY();
		if (map.getWidth() >= getScreenWidth()) {
			if (py <= getScreenWidth() / 2) {
				dx = 0;
			} else if (x >= map.getWidth() - getScreenWidth() / 2) {
				dx = getScreenWidth() - map.getWidth();
			} else {
				dx = getScreenWidth() / 2 - x;
			}
		}
		if (map.getHeight() >= getScreenHeight()) {
			if (nm <= getScreenHeight() / 2) {
				dy = 0;
			} else if (y >= map.getHeight() - getScreenHeight() / 2) {
				dy = getScreenHeight() - map.getHeight();
			} else {
				dy = getScreenHeight() / 2 - y;
			}
		}
		Sprite.setCamera(dx, dy);
	}

	public static boolean isRestricted() {
		// Restricted while the map reports active or the player's bonus equals 1;
		// sortVisibleObjects then hides other type-2 characters that are not deputies.
		if (map.isActive()) {
			return true;
		}
		if (GameScreen.player.getBonus() == 1) {
			return true;
		}
		return false;
	}

	public void showStoryOptions(PagedMenu dialog) {
		if (dialog == null) {
			return;
		}
		// Casts the current target to RoleSprite, so callers must have a role, or null, as target.
		Window.manager.pushPanel(new StoryOptionPanel(this, dialog, (RoleSprite) targetObject));
	}

	public static void setMap(TileMap map) {
		WorldScene.map = null;
		WorldScene.map = map;
	}

	private int distanceSquaredToPlayer(int x, int y) {
		int dx = x - getPlayer().getX();
		int dy = y - getPlayer().getY();
		return dx * dx + dy * dy;
	}

	public static String stripControlChars(String text) {
		// Replaces characters 0 to 31 with spaces, then trims, so "\tab\n" becomes "ab".
		for (byte i = 0; i < 32; ++i) {
			text = text.replace((char) i, ' ');
		}
		return text.trim();
	}

	/**
	 * Shows a one-line tip for known message types, with a right-key hint below level 20, and
	 * always queues params under key, including unknown types, which get no tip. The groups match
	 * the icon columns in paintContent and the dispatch in openNextEvent.
	 */
	public static void showMessageTip(String key, int[] params) {
		Vector db = new Vector();
		StringBuffer sb = new StringBuffer();
		switch (params[0]) {
		case 1:
		case 2:
			sb.append(" [c=00ff00]收到一条私人消息[/c]");
			if (getPlayer().getLevel() < 20) {
				sb.append(" [c=d2d200]<右键查看>[/c]");
			}
			db.addElement(sb.toString());
			Window.manager.showMessages(db);
			break;
		case 3:
		case 110:
		case 113:
		case 114:
		case 203:
		case 400:
		case 401:
			sb.append(" [c=00ff00]收到一条系统信息[/c]");
			if (getPlayer().getLevel() < 20) {
				sb.append(" [c=d2d200]<右键查看>[/c]");
			}
			db.addElement(sb.toString());
			Window.manager.showMessages(db);
			break;
		case 4:
		case 5:
		case 9:
		case 20:
		case 21:
		case 22:
		case 23:
		case 50:
		case 51:
		case 52:
		case 55:
		case 60:
			sb.append(" [c=00ff00]收到一条邀请信息[/c]");
			if (getPlayer().getLevel() < 20) {
				sb.append(" [c=d2d200]<右键查看>[/c]");
			}
			db.addElement(sb.toString());
			Window.manager.showMessages(db);
			break;
		case 116:
			sb.append(" [c=00ff00]收到一个邮包[/c]");
			if (getPlayer().getLevel() < 20) {
				sb.append(" [c=d2d200]<右键查看>[/c]");
			}
			db.addElement(sb.toString());
			Window.manager.showMessages(db);
			break;
		default:
			break;
		}
		battleEvents.put(key, params);
	}

	/**
	 * Key routing: an open portal menu takes every key; otherwise ASCII letters and their keypad
	 * digits ('m'/'0', 'r'/'1', 'y'/'3', 'v'/'7', 'n'/'9', 'u'/'*', 'j'/'#') open panels, game
	 * action 8 (FIRE) interacts, and the soft keys open menus or messages.
	 */
	public void handlePointer(int keyCode, int gameAction) {
		if (activeDialog != null && activeDialog.isVisible()) {
			activeDialog.handleKey(keyCode, gameAction);
		} else if (keyCode == 109 || keyCode == 48) {
			// m / 0：当前场景的战况
			if (map.getId() == 29 && GameScreen.fameCache.get(String.valueOf(29)) != null) {
				String[] actions = { "本场战绩", "查看资料", "私聊", "发邮包" };
				ListScreen panel = new RecordListScreen(this, null, "查询本场战况中", 2025, null, true);
				panel.showMenu(actions);
				Window.manager.pushPanel(panel);
			} else if (map.getId() == 74 && GameScreen.fameCache.get(String.valueOf(74)) != null) {
				String[] actions = { "本场战绩", "查看资料" };
				ListScreen panel = new RecordListScreen(this, null, "查询本场战况中", 102025, null, true);
				panel.showMenu(actions);
				Window.manager.pushPanel(panel);
			} else if (map.getId() == 37 && GameScreen.fameCache.get(String.valueOf(37)) != null) {
				RecordListScreen panel = new RecordListScreen(this, null, "本场战况", 6051, null, true);
				Window.manager.pushPanel(panel);
			} else if (map.getId() == 38 && GameScreen.fameCache.get(String.valueOf(38)) != null) {
				WarStatusScreen panel = new WarStatusScreen(this);
				Window.manager.pushPanel(panel);
			} else if (map.getId() == 25 && GameScreen.fameCache.get(String.valueOf(25)) != null) {
				RecordListScreen panel = new RecordListScreen(this, null, "当前战况", 6177, null, true);
				Window.manager.pushPanel(panel);
			} else if (map.getId() == 75 && GameScreen.fameCache.get(String.valueOf(75)) != null) {
				RecordListScreen panel = new RecordListScreen(this, null, "当前战况", 106177, null, true);
				Window.manager.pushPanel(panel);
			} else if (map.getId() == 73 && GameScreen.fameCache.get(String.valueOf(73)) != null) {
				RecordListScreen panel = new RecordListScreen(this, null, "当前战况", 6203, null, true);
				Window.manager.pushPanel(panel);
			} else {
				ChannelChatScreen panel = new ChannelChatScreen(this, GameScreen.soundPlayer.getCursor(), false);
				Window.manager.pushPanel(panel);
			}
		} else if (keyCode == 114 || keyCode == 49) {
			AttributePage panel = new AttributePage(Window.manager.peekPanel(), 0);
			Window.manager.pushPanel(panel);
		} else if (keyCode == 121 || keyCode == 51) {
			SocialScreen panel = new SocialScreen(Window.manager.peekPanel(), 0);
			Window.manager.pushPanel(panel);
		} else if (keyCode == 118 || keyCode == 55) {
			if (GameScreen.deputyList == null || GameScreen.deputyList.size() == 0) {
				Window.manager.showDialog(new DialogWindow("我还没有任何副将", 11, this));
				return;
			}
			DeputyPanel panel = new DeputyPanel(this);
			Window.manager.pushPanel(panel);
		} else if (keyCode == 110 || keyCode == 57) {
			Vector tasks;
			// The task list copies GameScreen.friendRequests' values in order, or is empty;
			// players under level 11 also see the route-finding hint.
			if (GameScreen.friendRequests != null && GameScreen.friendRequests.size() != 0) {
				tasks = new Vector(GameScreen.friendRequests.size());
				for (int i = 0; i < GameScreen.friendRequests.size(); ++i) {
					tasks.addElement(GameScreen.friendRequests.getValue(i));
				}
			} else {
				tasks = new Vector();
			}
			RecordListScreen panel = new RecordListScreen(this, "[k]9[/k]", "任务列表", -1, tasks,
					getPlayer().getLevel() < 11
					? " [c=fffccf]按[/c] [c=fff9a1]中间键[/c] [c=fffccf]寻路[/c]"
					: null, null);
			Window.manager.pushPanel(panel);
		} else if (keyCode == 117 || keyCode == 42) {
			// u / *：发言
			if (GameScreen.soundPlayer.getCurrentChannel() == 3) {
				return;
			}
			if (getPlayer().hasNoName()) {
				Window.manager.showDialog(new ConfirmDialog(GameScreen.customerService, "您还没有名字，说话了也认不出你。马上取个名字吧？", this, 20));
				waitingName = true;
				return;
			}
			if (GameScreen.soundPlayer.getCurrentChannel() == 1) {
				if (GameScreen.guild == null) {
					Window.manager.showDialog(new DialogWindow("您还没有军团，无法在军团频道发言", 11, this));
					return;
				}
				if (!GameScreen.guild.isMember()) {
					Window.manager.showDialog(new DialogWindow("您还不是正式成员，无法在军团频道发言", 11, this));
					return;
				}
			}
			InputForm inputForm = new InputForm(this, "您想说什么？", GameScreen.soundPlayer.getCurrentChannel(), 0,
					GameScreen.countries[GameScreen.soundPlayer.getCurrentChannel()]);
			Window.manager.pushPanel(inputForm);
		} else if (keyCode == 106 || keyCode == 35) {
			GameScreen.soundPlayer.onKey(keyCode, gameAction);
		} else if (gameAction == 8) {
			// 确认键：与目标交互或查看人员列表
			if (targetObject != null) {
				interactWithTarget();
			} else if (map.getId() == 38) {
				ListScreen panel = new ItemListScreen(this, null, "战场人员", new String[] { "本区敌对", "我方全部" }, 0, 6066, true);
				panel.showMenu(new String[] { "攻击", "查看资料" });
				Window.manager.pushPanel(panel);
			} else if (map.getId() == 25) {
				Packet packet = (Packet) GameScreen.fameCache.get(String.valueOf(25));
				RecordListScreen panel = new RecordListScreen(this, null, "我方成员", 6171, String.valueOf(packet.getSide()), true);
				Window.manager.pushPanel(panel);
			} else if (map.getId() == 75) {
				Packet packet = (Packet) GameScreen.fameCache.get(String.valueOf(75));
				RecordListScreen panel = new RecordListScreen(this, null, "我方成员", 106171, String.valueOf(packet.getSide()), true);
				Window.manager.pushPanel(panel);
			} else if (map.getId() == 73) {
				RecordListScreen panel = new RecordListScreen(this, null, "对手列表", 6201, null, true);
				Window.manager.pushPanel(panel);
			} else {
				if (localPlayers == null || localPlayers.size() == 0) {
					Window.manager.showDialog(new DialogWindow("无本地玩家", 11, this));
					return;
				}
				LocalPlayerScreen panel = new LocalPlayerScreen(this);
				Window.manager.pushPanel(panel);
			}
		} else if (portals != null && keyCode == Window.getSoftKeyLeft()) {
			if (!portals[0].isVisible()) {
				activeDialog = portals[0];
				activeDialog.show();
				return;
			}
		} else if (keyCode == Window.getSoftKeyRight()) {
			if (battleEvents != null && battleEvents.size() != 0) {
				openNextEvent();
			} else if (!portals[1].isVisible()) {
				portals[1].layoutLeft();
				activeDialog = portals[1];
				activeDialog.show();
				return;
			}
		}
	}

	/**
	 * 打开最早收到的一条消息。
	 */
	private void openNextEvent() {
		// Removes the oldest message before handling it, so a message that fails to open is
		// dropped and the player sees a notice instead. Types 1 and 2 open a chat: sender 1001
		// means customer service, and other senders are looked up in actorCache under
		// "extra_sender" when [2] is non-zero, else under the sender id. Unknown types are
		// consumed silently.
		if (battleEvents != null && battleEvents.size() != 0) {
			try {
				int[] event = (int[]) battleEvents.getValue(0);
				battleEvents.removeAt(0);
				switch (event[0]) {
				case 1:
				case 2: {
					if (event[1] == 1001) {
						ChatScreen panel = new ChatScreen(this, GameScreen.customerService, false);
						Window.manager.pushPanel(panel);
						break;
					}
					String key = String.valueOf(event[1]);
					if (event[2] != 0) {
						key = String.valueOf(event[2]) + "_" + String.valueOf(event[1]);
					}
					ChatScreen panel = new ChatScreen(this, (Actor) GameScreen.actorCache.get(key), false);
					releaseActor(event[1]);
					Window.manager.pushPanel(panel);
					break;
				}
				case 3:
				case 110:
				case 203: {
					ChatScreen panel = new ChatScreen(this);
					Window.manager.pushPanel(panel);
					break;
				}
				case 4:
				case 20:
				case 21:
				case 50:
				case 51:
				case 52:
				case 55: {
					// Invitation types map to dialog kinds: 4→15, 20→17, 21→18, 50→30, 51→31,
					// 52→52 and 55→55.
					int kind = 0;
					if (event[0] == 4) {
						kind = 15;
					} else if (event[0] == 20) {
						kind = 17;
					} else if (event[0] == 21) {
						kind = 18;
					} else if (event[0] == 50) {
						kind = 30;
					} else if (event[0] == 51) {
						kind = 31;
					} else if (event[0] == 52) {
						kind = 52;
					} else if (event[0] == 55) {
						kind = 55;
					}
					Actor actor = (Actor) GameScreen.actorCache.get(String.valueOf(event[1]));
					releaseActor(event[1]);
					Window.manager.pushPanel(new ChoiceDialog(this, actor, kind));
					break;
				}
				case 5:
				case 22:
				case 23: {
					String text = null;
					if (event[0] == 5) {
						text = "我们已经是好友了，多联系！";
					} else if (event[0] == 22) {
						text = "师傅好，以后请多多关照！";
					} else if (event[0] == 23) {
						text = "好徒弟，有困难可以找为师！";
					}
					Actor actor = (Actor) GameScreen.actorCache.get(String.valueOf(event[1]));
					releaseActor(event[1]);
					Window.manager.pushPanel(new ChoiceDialog(this, text, actor));
					break;
				}
				case 9: {
					Actor actor = (Actor) GameScreen.actorCache.get(String.valueOf(event[1]));
					releaseActor(event[1]);
					Window.manager.pushPanel(new ChoiceDialog(this, actor, String.valueOf(event[2])));
					break;
				}
				case 60:
					Window.manager.pushPanel(new ChoiceDialog(this, GameScreen.customerService, 60));
					break;
				case 113: {
					CharacterRole deputy = (CharacterRole) GameScreen.deputyList.get(String.valueOf(event[1]));
					Window.manager.pushPanel(new ChoiceDialog(this, deputy, 21));
					break;
				}
				case 114:
					Window.manager.pushPanel(new ChoiceDialog(this));
					break;
				case 116: {
					ItemListScreen panel = new ItemListScreen(this, null, "邮件列表",
							new String[] { "收件箱", "发件箱" }, 0, 812, true);
					Window.manager.pushPanel(panel);
					break;
				}
				case 400: {
					CharacterRole deputy = (CharacterRole) GameScreen.deputyList.get(String.valueOf(event[1]));
					Window.manager.pushPanel(new ChoiceDialog(this, deputy, 22));
					break;
				}
				case 401: {
					CharacterRole deputy = (CharacterRole) GameScreen.deputyList.get(String.valueOf(event[1]));
					Window.manager.pushPanel(new ChoiceDialog(this, deputy, 23));
					break;
				}
				default:
					break;
				}
			} catch (Exception e) {
				Window.manager.showDialog(new DialogWindow("无法打开这条消息", 11, this));
			}
			return;
		}
	}

	private void releaseActor(int id) {
		// The cached actor is dropped only when no message still queued refers to the same id; the
		// current message was removed already, so it does not count.
		if (isUnreferenced(id)) {
			GameScreen.actorCache.removeAllKeys(String.valueOf(id));
		}
	}

	private boolean isUnreferenced(int id) {
		for (int i = 0; i < battleEvents.size(); ++i) {
			if (id == ((int[]) battleEvents.getValue(i))[1]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Type-0 roles dismiss a matching "jqnpcEvent" entry, then open the full menu when they are
	 * the first clan target, a restricted menu of map names when inactive with failing layout
	 * conditions, and the full menu otherwise; a missing option list opens nothing. Type-3 sprites
	 * dismiss a matching "gnnpcEvent" entry and open EventPage. Gold sprites go through the dig
	 * checks.
	 */
	public void interactWithTarget() {
		if (this.targetObject == null) {
			return;
		}
		if (this.targetObject.getSpriteType() == 0) {
			CommandEntry event = ResourceLoader.getInstance().getCurrentEntry();
			if (event != null && event.getType().equals("jqnpcEvent") && event.getIndex() == this.targetObject.getId()) {
				ResourceLoader.getInstance().dismiss();
			}
			final RoleSprite role = (RoleSprite) this.targetObject;
			if (GameScreen.clanList != null && GameScreen.clanList.size() > 0) {
				final Progress progress = (Progress) GameScreen.clanList.getValue(0);
				if (this.targetObject.getId() == progress.getMinimum()) {
					final PagedMenu menu = new PagedMenu();
					menu.setOptions(role.getAltNames());
					menu.setItems(role.getItemList());
					menu.setHint(role.getTitle());
					menu.setType(role.getId());
					menu.setTitle(role.getLabel());
					showStoryOptions(menu);
					return;
				}
			}
			if (!role.isActive2() && role.getLayout() != null && role.getLayout().length != 0 && !checkConditions(role.getLayout())) {
				if (role.getMapNames() == null) {
					return;
				}
				final PagedMenu menu = new PagedMenu();
				menu.setOptions(role.getMapNames());
				menu.setType(role.getId());
				menu.setTitle(role.getLabel());
				showStoryOptions(menu);
			} else {
				if (role.getAltNames() == null) {
					return;
				}
				final PagedMenu menu = new PagedMenu();
				menu.setOptions(role.getAltNames());
				menu.setItems(role.getItemList());
				menu.setHint(role.getTitle());
				menu.setType(role.getId());
				menu.setTitle(role.getLabel());
				showStoryOptions(menu);
			}
		} else if (this.targetObject.getSpriteType() == 3) {
			CommandEntry event = ResourceLoader.getInstance().getCurrentEntry();
			if (event != null && event.getType().equals("gnnpcEvent") && event.getIndex() == this.targetObject.getId()) {
				ResourceLoader.getInstance().dismiss();
			}
			Window.manager.pushPanel(new EventPage(this, (Npc) this.targetObject));
		} else if (this.targetObject.getSpriteType() == 9) {
			// Gold dug recently is ignored; digging needs recharge flags of 2 or more and, when
			// packet 27 is cached, a non-zero dig count, otherwise dialog code 19 offers a
			// purchase handled in onDialogResult.
			if (((GoldSprite) this.targetObject).getBonus() != 0L) {
				return;
			}
			if (getPlayer().getRechargeFlags() < 2) {
				Window.manager.showDialog(new DialogWindow("您未使用充值卡进行充值，无法参加挖宝活动。", 11, this));
				return;
			}
			Packet pack = (Packet) GameScreen.fameCache.get(String.valueOf(27));
			if (pack != null && pack.getCount() == 0) {
				Window.manager.showDialog(new DialogWindow("您的剩余挖掘次数为0，是否花10000两购买100次挖掘次数？", 19, this));
				return;
			}
			// The sprite is remembered so that onMessage 510 can stamp it with the dig time when
			// the reply arrives.
			digTarget = (GoldSprite) this.targetObject;
			Window.manager.showDialog(new DialogWindow("我挖啊挖啊挖", 1, this, "a_w"));
			GameScreen.getNetwork().send(510, String.valueOf(0));
		}
	}

	// 下面两个是向导用的
	private static int[][] pathPoints;
	/**
	 * pathPoints rows are {mapId, x, y} route targets for each map; pathNode is the current A*
	 * node, followed through its parent links.
	 */
	private static PathNode pathNode;

	public void setPathPoints(int[][] paths) {
		// Only switches route mode on; followPath must then compute the actual route for the
		// current map.
		pathPoints = paths;
		pathMode = true;
	}

	private static boolean pendingTalk = false;
	/**
	 * When set, command 160 opens the current role's menu once and clears it.
	 */
	public static boolean pendingNpcTalk;

	public static void startPathTo(int endX, int endY) {
		// A* search from the player's position to the target using the player's step size; no
		// route found turns route mode off.
		pathNode = new AStarSearch().findPath(map, player.getX(), player.getY(), endX, endY, player.getStep());
		if (pathNode == null) {
			pathMode = false;
		} else {
			pathMode = true;
		}
	}

	/**
	 * Clears any old node first, then routes to the first entry whose map id matches; no match, no
	 * points or route mode off leaves route mode off.
	 */
	public static void followPath(int mapId) {
		if (pathMode && pathPoints != null) {
			pathNode = null;
			for (int i = 0; i < pathPoints.length; ++i) {
				if (pathPoints[i][0] == mapId) {
					startPathTo(pathPoints[i][1], pathPoints[i][2]);
					return;
				}
			}
			pathMode = false;
		} else {
			pathMode = false;
		}
	}

	private boolean hasMonsterId(int monsterId) {
		for (int i = 0; i < GameScreen.roles.size(); ++i) {
			app.model.Unit item = (app.model.Unit) GameScreen.roles.getValue(i);
			// Matches entries in slot 9 whose bonusAtk equals the given id.
			if (item.getSlot() == 9 && ((PlayerStats) item).getBonusAtk() == monsterId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检查NPC数据的环境是否满足。
	 */
	private boolean checkConditions(int[][] params) {
		// Checks rows of {type, a, b}. Any failing row returns false at once, and otherwise the
		// last value assigned to result is returned. Types 7 and unknown types never assign it,
		// and types 11, 13 and 18 assign it only on a match, so a list of only level rows returns
		// false even when the level passes. Example: {7, 0, 20} then {16, 0, 500} with level 25
		// and gold 600 returns true.
		boolean result = false;
		for (int i = 0; i < params.length; ++i) {
			switch (params[i][0]) {
			case 1:
				if (GameScreen.roles == null) {
					return false;
				}
				result = false;
				// Passes when any non-zero friend id's role record under key "9.<id>" has bonusAtk
				// equal to a.
				for (int j = 0; j < GameScreen.friendIds.length; ++j) {
					if (GameScreen.friendIds[j] == 0) {
						continue;
					}
					if (((PlayerStats) GameScreen.roles.get(String.valueOf(9) + "." + String.valueOf(GameScreen.friendIds[j]))).getBonusAtk() == params[i][1]) {
						result = true;
					}
				}
				if (!result) {
					return false;
				}
				break;
			case 2:
				if (GameScreen.mailCache != null && GameScreen.mailCache.size() != 0) {
					result = hasMonsterId(params[i][1]);
					if (!result) {
						return false;
					}
					break;
				}
				return false;
			case 3: {
				Progress clan = (Progress) GameScreen.clanList.get(String.valueOf(params[i][1]));
				if (clan == null) {
					return false;
				}
				if (clan.getCurrent() < params[i][2]) {
					return false;
				}
				result = true;
				break;
			}
			case 4:
				// Passes only while the player's weight2 is zero or negative.
				if (player.getWeight2() > 0) {
					return false;
				}
				result = true;
				break;
			case 5:
				if (GameScreen.mailCache != null && GameScreen.mailCache.size() != 0) {
					app.model.Unit item = (app.model.Unit) GameScreen.mailCache.get(String.valueOf(params[i][1]));
					if (item != null && item.getCost() >= params[i][2]) {
						result = true;
						break;
					}
					return false;
				}
				return false;
			case 7:
				if (player.getLevel() < params[i][2]) {
					return false;
				}
				break;
			case 8:
				result = true;
				break;
			case 9:
				if (player.getMirror() == (params[i][1])) {
					result = true;
				} else {
					return false;
				}
				break;
			case 10:
				if (player.getCode() == params[i][1]) {
					result = true;
				} else {
					return false;
				}
				break;
			case 11:
				if (GameScreen.deputyList != null && GameScreen.deputyList.size() != 0) {
					for (int j = 0; j < GameScreen.deputyList.size(); ++j) {
						final CharacterRole deputy = (CharacterRole) GameScreen.deputyList.getValue(j);
						if (deputy != null && deputy.getGold() == params[i][1]) {
							result = true;
						}
					}
					break;
				}
				return false;
			case 13:
				for (int j = 0; j < getPlayer().getSprites().length; ++j) {
					if (getPlayer().getSprites()[j].getLevel() == params[i][1] && getPlayer().getSprites()[j].getLives() >= params[i][2]) {
						result = true;
					}
				}
				break;
			case 15:
				if (GameScreen.mailCache != null && GameScreen.mailCache.size() != 0) {
					if (GameScreen.mailCache.get(String.valueOf(6) + "." + String.valueOf(params[i][1])) == null) {
						return false;
					}
					result = true;
					break;
				}
				return false;
			case 16:
				if (player.getGold() < params[i][2]) {
					return false;
				}
				result = true;
				break;
			case 17:
				if (player.getSilver() < params[i][2]) {
					return false;
				}
				result = true;
				break;
			case 18:
				if (GameScreen.roles != null && GameScreen.roles.size() != 0) {
					for (int j = 0; j < GameScreen.roles.size(); ++j) {
						app.model.Unit item = (app.model.Unit) GameScreen.roles.getValue(j);
						if (item.getSlot() == 9 && ((PlayerStats) item).getRating() == params[i][2]) {
							result = true;
						}
					}
					break;
				}
				return false;
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
				// Types 20 to 39 test the note string's character at index type - 20, so type 23
				// reads index 3; the note must be long enough for that index.
				if (getPlayer().getNote().toCharArray()[params[i][0] - 20] == '1') {
					result = true;
					break;
				}
				return false;
			default:
				break;
			}
		}
		return result;
	}

	public void onDialogResult(int parent, int returnResult) {
		// Code 19 answers the dig-count purchase offer: left sends 511 and shows a waiting dialog,
		// right closes it. Code 20 answers the naming prompt: right either clears waitingName or,
		// when the prompt came from a portal on map 1, enters the portal (elsewhere it cancels on
		// the network); left opens the name form when waitingName is set or the map is 1.
		switch (parent) {
		case 19: {
			if (returnResult == Window.getSoftKeyLeft()) {
				Window.manager.showDialog(new DialogWindow("购买中", 1, this));
				GameScreen.getNetwork().send(511, String.valueOf(0));
				break;
			}
			if (returnResult == Window.getSoftKeyRight()) {
				Window.manager.closeDialog();
			}
			break;
		}
		case 20: {
			if (returnResult == Window.getSoftKeyRight()) {
				if (waitingName) {
					waitingName = false;
				} else {
					if (map.getId() == 1) {
						enterPortal((LevelSprite) targetObject);
					} else {
						GameScreen.getNetwork().cancel();
					}
				}
				Window.manager.closeDialog();
				break;
			}
			if (returnResult == Window.getSoftKeyLeft()) {
				if (waitingName) {
					Window.manager.closeDialog();
					InputForm inputForm = new InputForm(this, "输入您的名字(2-4个字)", 900, null, 0,
							4, "2");
					Window.manager.pushPanel(inputForm);
					waitingName = false;
					break;
				}
				if (map.getId() == 1) {
					Window.manager.closeDialog();
					InputForm inputForm = new InputForm(this, "输入您的名字(2-4个字)", 900, null, 0,
							4, "2");
					Window.manager.pushPanel(inputForm);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	public void onDialogEvent(int eventType, int progress, Object extend) {
	}

	/**
	 * True between a chat attempt by an unnamed player and that player's answer to the naming
	 * prompt.
	 */
	public boolean waitingName;
	private GoldSprite digTarget;

	/**
	 * MSG_MOVE_TO decodes value / 10000 and value % 10000, so "12340567" centres the camera on
	 * (1234, 567).
	 */
	public void onMessage(int command, Object param) {
		if (command == MSG_MOVE_TO) {
			if (map == null) {
				return;
			}
			final long value = Long.parseLong((String) param);
			centerCamera((int) (value / 10000L), (int) (value % 10000L));
		} else if (command == MSG_PATH) {
			setPathPoints((int[][]) param);
			followPath(map.getId());
		} else if (command == MSG_MAP) {
			setMap((TileMap) param);
		} else if (command == MSG_DIALOG) {
			showStoryOptions((PagedMenu) param);
		} else if (command == MSG_NPC_LIST) {
			BattleScene battle = new BattleScene(this, (Attributes[]) param, targetObject);
			Window.manager.pushPanel(battle);
			Window.manager.closeDialog();
		} else if (command == 160) {
			if (Window.manager.isBusy()) {
				return;
			}
			if (!pendingNpcTalk) {
				if (Window.manager.getState() == 0 || Window.manager.getState() == 1) {
					Window.manager.closeDialog();
				}
				return;
			}
			pendingNpcTalk = false;
			if (Window.manager.getState() == 0 || Window.manager.getState() == 1) {
				Window.manager.closeDialog();
			}
			if (targetObject == null || !(targetObject instanceof RoleSprite)) {
				return;
			}
			final RoleSprite role = (RoleSprite) targetObject;
			if (role.isActive2() || role.getLayout() == null || role.getLayout().length == 0 || checkConditions(role.getLayout())) {
				if (role.getAltNames() == null) {
					return;
				}
				final PagedMenu m17 = new PagedMenu();
				m17.setOptions(role.getAltNames());
				m17.setItems(role.getItemList());
				m17.setHint(role.getTitle());
				m17.setType(role.getId());
				m17.setTitle(role.getLabel());
				showStoryOptions(m17);
			} else {
				if (role.getMapNames() == null) {
					return;
				}
				final PagedMenu m17 = new PagedMenu();
				m17.setOptions(role.getMapNames());
				m17.setType(role.getId());
				m17.setTitle(role.getLabel());
				showStoryOptions(m17);
			}
		} else if (command == 7308) {
		} else if (command == 1604) {
			Window.manager.closeDialog();
			Window.manager.pushPanel(new AttributePage(this, 2));
		} else if (command == 1601) {
			Window.manager.closeDialog();
			Window.manager.pushPanel(new EquipPanel(this));
		} else if (command == 304) {
		} else if (command == 110) {
			// Stored for the next route-triggered transfer in setOffset.
			pendingCommand = (String) param;
		} else if (command == 510) {
			Window.manager.showDialog(new DialogWindow((String) param, 11, this));
			Packet pack = (Packet) GameScreen.fameCache.get(String.valueOf(27));
			// Stamping the dig time makes the gold untargetable; sortVisibleObjects clears the
			// stamp after 120 s.
			if (pack != null && pack.getCount() >= 0) {
				digTarget.setBonus(System.currentTimeMillis());
			}
		} else if (command == 2012) {
			Window.manager.closeDialog();
		} else if (command == 900) {
			// Result of the name form: null closes; a negative first field shows the second field
			// as an error; otherwise the name is stored and, when the target is a portal, the
			// portal is entered.
			if (param == null) {
				Window.manager.closeDialog();
				return;
			}
			String[] texts = (String[]) param;
			if (MathUtil.parseInt(texts[0]) < 0) {
				Window.manager.showDialog(new DialogWindow(texts[1], 11, this));
			} else {
				Window.manager.closeDialog();
				getPlayer().setName(texts[1]);
				if (targetObject != null && targetObject instanceof LevelSprite) {
					enterPortal((LevelSprite) targetObject);
				}
			}
		} else if (command == 2017) {
			if (EventPage.cachedBuffer == null) {
				return;
			}
			// The cached buffer must contain at least two '#' sections, and the second needs at
			// least four '|' fields: field 2 is sent with code 102 and field 3 is parsed as the
			// map to load.
			String[] bags = TextHelper.splitString(EventPage.cachedBuffer.toString(), "#");
			if (bags.length > 0) {
				String[] cards = TextHelper.splitString(bags[1], "|");
				GameScreen.getNetwork().send(102, cards[2]);
				MapLoadScreen loader = new MapLoadScreen(this);
				loader.loadMapByName(MathUtil.parseInt(cards[3]));
				Window.manager.pushPanel(loader);
				GameScreen.isPaused3();
			}
		} else if (command == 2008) {
			if (param == null) {
				// No options means going straight to the transfer handled by command 2017.
				onMessage(2017, null);
				return;
			}
			String[] options = (String[]) param;
			MessageScreen screen = new MessageScreen(this, options);
			Window.manager.pushPanel(screen);
			Window.manager.closeDialog();
		} else if (command == 201) {
			// Each of these commands sets a fixed power value except on maps with level index 5;
			// command 215 applies everywhere.
			if (map.getLevelIndex() != 5) {
				GameScreen.setPower(40);
			}
		} else if (command == 205) {
			if (map.getLevelIndex() != 5) {
				GameScreen.setPower(45);
			}
		} else if (command == 207) {
			if (map.getLevelIndex() != 5) {
				GameScreen.setPower(47);
			}
		} else if (command == 865) {
			if (map.getLevelIndex() != 5) {
				GameScreen.setPower(58);
			}
		} else if (command == 210) {
			if (map.getLevelIndex() != 5) {
				GameScreen.setPower(210);
			}
		} else if (command == 212) {
			if (map.getLevelIndex() != 5) {
				GameScreen.setPower(213);
			}
		} else if (command == 215) {
			GameScreen.setPower(215);
		} else if (command == 7113) {
			if (param == null) {
				return;
			}
			CharacterRole deputy = (CharacterRole) GameScreen.deputyList.get(param);
			deputy.syncFrames();
		} else if (command == 7114) {
			getPlayer().loadStanceSprite(GameScreen.skillEffects[0], true);
			getPlayer().syncFrames();
		} else if (command == 386 || command == 305) {
			Window.manager.showDialog(new DialogWindow((String) param, 11, this));
		} else if (command == 512) {
			// Joins packet 27's item strings with line breaks into one block, which paintContent
			// shows at the top while the current map id is 27.
			Packet pack = (Packet) GameScreen.fameCache.get(String.valueOf(27));
			if (pack != null) {
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < pack.getItems().size(); i++) {
					buf.append(pack.getItems().elementAt(i));
					buf.append(TextHelper.lineBreak);
				}
				RichTextBlock[] blocks = new RichTextBlock[1];
				blocks[0] = new RichTextBlock(getScreenWidth() - 10, buf.toString(), 1, false);
				pack.setBlocks(blocks);
			}
		}
	}

	public static void resetPath() {
		// Clears route mode, the current node and the per-map targets together, so setPathPoints
		// must be called again before following a route.
		pathMode = false;
		pathNode = null;
		pathPoints = null;
	}

}
