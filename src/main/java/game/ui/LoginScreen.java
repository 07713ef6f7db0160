/*
 * Drives the pre-game front end: a timed run of splash pictures, a loading bar fed by a background
 * loader thread, then an animated sea backdrop with a selectable start menu. setOffset advances a
 * tick-based phase machine (currentState with stateTicks) and scrolls the cloud and wave rings.
 * paintContent draws whatever the current phase and tick call for, and handlePointer moves the
 * selection or acts on the chosen entry. Actions open dialogs, push LoginScreen2 or
 * RoleSelectScreen, or send commands over the network link, and onMessage handles the
 * account-check and enter-game replies. The static isLoaded flag outlives an instance, so the
 * heavy loading is skipped once it has been set.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.ResourceStore;
import app.util.TextHelper;
import app.game.GameScreen;
import app.game.PacketHandler;
import game.sprite.Sprite;
import game.sprite.Unit;
import main.MainMidlet;
import net.ServerLink;

/**
 * Dialogs created here are given this screen as their listener, so a confirmed choice comes back
 * through onDialogResult.
 */
public class LoginScreen extends Window implements ActionListener2 {

	/**
	 * Fixed pool of menu labels; buildMenu picks a subset, and handlePointer finds the chosen
	 * action by comparing label text against these entries, so the entries must stay distinct.
	 */
	private String[] menuItems;
	private int selectedIndex;
	/**
	 * Labels actually shown, in display order; selectedIndex indexes this array.
	 */
	private String[] menuLabels;
	/**
	 * Per-label character arrays, filled only in landscape mode, where each label is drawn one
	 * character per row.
	 */
	private char[][] menuChars;
	private GameScreen screen;
	/**
	 * Phase of the front end: -1 extra splash, 0 studio splash and loading wait, 1 logo and
	 * slide-in animation, 2 interactive menu.
	 */
	private int currentState;
	/**
	 * Ticks spent in the current phase; setOffset resets it to 0 on each phase change.
	 */
	private int stateTicks;
	private Image splashImage3;
	private Image splashImage1;
	private Image splashImage2;
	private Image versionImage;
	private int menuCount;
	private int menuWidth;
	private int menuHeight;
	private int menuY;
	/**
	 * Pitch of one menu entry in pixels: the row height in portrait and the column width in
	 * landscape.
	 */
	private int itemHeight;
	/**
	 * True when the screen is at least as wide as it is tall.
	 */
	private boolean landscapeMode;
	/**
	 * Clouds form a ring of positions 135 px apart; cloudX drives the front row and cloudY the
	 * back row, though both hold horizontal coordinates.
	 */
	private int numClouds;
	private int[] cloudX;
	private int[] cloudY;
	/**
	 * Index of the leftmost cloud in each row, so drawing starts from it and wraps around the
	 * array.
	 */
	private int cloudStartIndex1;
	private int cloudStartIndex2;
	private int spareTimer;
	private int spareOffset;
	/**
	 * Waves form the same kind of ring with 340 px spacing; waveX is the front row and waveY the
	 * back row.
	 */
	private int numWaves;
	private int[] waveX;
	private int[] waveY;
	private int waveStartIndex1;
	private int waveStartIndex2;
	private int spareIndex;
	private int spareStep;
	/**
	 * Vertical distance the logo travels between its centred splash position and its menu
	 * position; the sea also starts this far below its resting place during the slide.
	 */
	private int scrollY;
	private Image cursorImage;
	private Sprite cloudSprites;
	private Sprite waveSprites1;
	private Sprite waveSprites2;
	private Vector serverList;
	/**
	 * Number of cells in the loading bar, derived from the screen width in loadScreenImages; it
	 * stays 0 until that method runs.
	 */
	private int progressWidth;
	/**
	 * Total pixel width of the loading bar, both end caps included.
	 */
	private int screenId;
	/**
	 * Starts as the minimum side margin and is then replaced by the margin that centres the bar.
	 */
	private int marginX;
	private int barPadding;
	/**
	 * Progress steps currently drawn; two steps fill one cell.
	 */
	private int progressBarWid;
	/**
	 * Progress steps reached by the loader, capped at twice progressWidth; written from the loader
	 * thread and read in setOffset.
	 */
	private int progressBarLen;
	/**
	 * Set last in LoginStarter, after the network link exists, and checked by later instances so
	 * they skip the loading.
	 */
	private static boolean isLoaded;

	/** Loads the game resources in the background while the progress bar is shown. */
	class LoginStarter extends Thread {

		/**
		 * Loads in stages, raising the progress target after each one, then builds the packet
		 * handler and network link and hands them to the game screen. isLoaded is set only at the
		 * end, and that is what lets setOffset leave the waiting phase; the check at the top makes
		 * a second start do nothing.
		 */
		public void run() {
			if (!LoginScreen.isLoaded) {
				Window.detectSoftKeys();
				growProgress();
				loadLoadingImages();
				growProgress();
				Window.loadImages();
				growProgress();
				ResourceLoader.getInstance().loadCoreAssets();
				ResourceLoader.getInstance().loadUiAssets();
				growProgress();
				ResourceLoader.preloadAll();
				growProgress();
				LoginScreen.this.screen.initGameData();
				PacketHandler starter = new PacketHandler(screen, screen);
				Window.init(LoginScreen.this.screen.getItemList(), screen, screen);
				ServerLink link = new ServerLink(screen, starter);
				LoginScreen.this.screen.setNetwork(link);
				LoginScreen.isLoaded = true;
			}
		}
	}

	/**
	 * loaded picks the start: false loads the loading images at once and goes straight to menu
	 * phase 2; true starts at splash phase 0, or at -1 for one particular channel id, which adds
	 * an extra splash first.
	 */
	public LoginScreen(GameScreen screen, boolean loaded) {
		super((Window) null);
		this.menuItems = new String[] { "快速体验", "注册帐号", "继续游戏", "登录游戏", "游戏关于", "退出游戏", "修复游戏" };
		this.currentState = 0;
		this.stateTicks = 0;
		this.itemHeight = 27;
		this.marginX = 30;
		this.barPadding = 2;
		this.progressBarLen = 1;
		if (getScreenHeight() > getScreenWidth()) {
			this.landscapeMode = false;
		} else {
			this.landscapeMode = true;
		}

		// The count covers the width plus 200 px at 135 px spacing, plus two spares; a 240 px
		// screen gives 440 / 135 = 3, so 5 clouds.
		this.numClouds = (getScreenWidth() + 200) / 135 + 2;
		this.cloudX = new int[this.numClouds];
		this.cloudY = new int[this.numClouds];

		int i;
		for (i = 0; i < this.numClouds; ++i) {
			// The front row starts at x = 0 and the back row 50 px further left, both spaced 135
			// px apart.
			this.cloudX[i] = -0 + 135 * i;
			this.cloudY[i] = -50 + 135 * i;
		}

		// A 240 px screen gives 640 / 340 = 1, plus two, so 3 waves.
		this.numWaves = (getScreenWidth() + 400) / 340 + 2;
		this.waveX = new int[this.numWaves];
		this.waveY = new int[this.numWaves];

		for (i = 0; i < this.numWaves; ++i) {
			// Waves start off the right edge so they drift in; the back row starts half a screen
			// further right.
			this.waveX[i] = getScreenWidth() + 340 * i;
			this.waveY[i] = getScreenWidth() + getScreenWidth() / 2 + 340 * i;
		}

		ServerLink.lastConnectTime = System.currentTimeMillis();
		this.screen = screen;
		if (!loaded) {
			this.loadLoadingImages();
			this.currentState = 2;
		} else {
			if (ResourceLoader.getInstance().getChannelId().equals("5003")) {
				this.currentState = -1;
			}

			this.loadScreenImages();
		}

		// Built last because the menu layout depends on landscapeMode and on the saved player
		// fields.
		this.buildMenu();
	}

	/**
	 * Chooses entries from the saved player. Without a stored title and description it offers
	 * entry 0 first; with them it offers entry 2 first, but only when the label, image URL and
	 * versioned icon path are non-empty and the id is non-zero. Entries 3, 1, 6, 4 and 5 follow in
	 * that order in both cases. It then sizes and places the menu box.
	 */
	private void buildMenu() {
		Vector items = new Vector(4, 4);
		if (GameScreen.player == null || GameScreen.player.getTitle() == null
				|| GameScreen.player.getDescription() == null) {
			items.addElement(this.menuItems[0]);
			items.addElement(this.menuItems[3]);
			items.addElement(this.menuItems[1]);
			items.addElement(this.menuItems[6]);
			items.addElement(this.menuItems[4]);
			items.addElement(this.menuItems[5]);
		} else {
			if (GameScreen.player.getLabel() != null && !GameScreen.player.getLabel().equals("")
					&& GameScreen.player.getImageUrl() != null && !GameScreen.player.getImageUrl().equals("")
					&& GameScreen.player.getVersionedIconPath() != null && !GameScreen.player.getVersionedIconPath().equals("")
					&& GameScreen.player.getId() != 0) {
				items.addElement(this.menuItems[2]);
			}

			items.addElement(this.menuItems[3]);
			items.addElement(this.menuItems[1]);
			items.addElement(this.menuItems[6]);
			items.addElement(this.menuItems[4]);
			items.addElement(this.menuItems[5]);
		}

		this.menuLabels = TextHelper.toStringArray(items);
		this.menuCount = this.menuLabels.length;
		// In landscape each label is split into characters because paintContent stacks them
		// vertically.
		if (this.landscapeMode) {
			this.menuChars = new char[this.menuCount][];
			for (int i = 0; i < this.menuCount; ++i) {
				this.menuChars[i] = this.menuLabels[i].toCharArray();
			}
		}

		// Landscape lays entries side by side, so width grows with the count; portrait stacks
		// them, so height grows. Six entries give 6 × 27 + 6 = 168 px, and on a 320 px tall
		// portrait screen menuY = 200 - 84 - 10 = 106.
		if (this.landscapeMode) {
			this.menuWidth = this.menuCount * this.itemHeight + 6;
			this.menuHeight = 110;
			this.menuY = getScreenHeight() * 65 / 100 - this.menuHeight / 2 - 10;
		} else {
			this.menuWidth = 110;
			this.menuHeight = this.menuCount * this.itemHeight + 6;
			this.menuY = getScreenHeight() * 5 / 8 - this.menuHeight / 2 - 10;
		}

		// This is the logo's splash centre (half the height) minus its menu centre (a fifth of the
		// height, 10 px higher in portrait); on a 320 px portrait screen, 160 - 54 = 106.
		this.scrollY = getScreenHeight() / 2 - (getScreenHeight() / 5 - (this.landscapeMode ? 0 : 10));
	}

	/**
	 * Loads the splash pictures for phases -1 and 0 and lays out the loading bar. Each cell takes
	 * the cell image width plus one pixel, after the two end caps and padding are subtracted. With
	 * 10 px caps and 13 px cells on a 240 px screen: (240 - 60 - 24 + 1) / 14 = 11 cells, a bar of
	 * 24 + 154 - 1 = 177 px, and a centring margin of 31 px.
	 */
	private void loadScreenImages() {
		if (this.currentState == -1) {
			this.splashImage2 = ResourceLoader.loadImage("r/9game.hf");
		}

		this.splashImage3 = ResourceLoader.loadImage("r/studio.hf");
		this.progressWidth = (getScreenWidth() - this.marginX * 2
				- (ResourceLoader.loadImage("r/lt.hf").getWidth() * 2 + this.barPadding * 2) + 1)
				/ (ResourceLoader.loadImage("r/li.hf").getWidth() + 1);
		this.screenId = ResourceLoader.loadImage("r/lt.hf").getWidth() * 2 + this.barPadding * 2
				+ (ResourceLoader.loadImage("r/li.hf").getWidth() + 1) * this.progressWidth - 1;
		// Recentres the bar by replacing the initial margin; paintContent passes this value to
		// drawPanel.
		this.marginX = (getScreenWidth() - this.screenId) / 2;
	}

	/**
	 * The three sprites share a 40 × 40 frame size; the two wave sprites load the same frames but
	 * are separate objects, so each row advances its own frame.
	 */
	private void loadLoadingImages() {
		this.splashImage1 = ResourceLoader.loadImage("r/logo.hf");
		this.versionImage = ResourceLoader.loadImage("r/version.hf");
		this.cursorImage = ResourceLoader.loadImage("r/b.hf");
		this.cloudSprites = new Sprite(40, 40);
		this.cloudSprites.loadFrames("r/botao", "r/botao", true);
		this.waveSprites1 = new Sprite(40, 40);
		this.waveSprites1.loadFrames("r/hailang", "r/hailang", true);
		this.waveSprites2 = new Sprite(40, 40);
		this.waveSprites2.loadFrames("r/hailang", "r/hailang", true);
	}

	/**
	 * Clears to black, then draws according to currentState and stateTicks. It reads the positions
	 * that setOffset moves but advances the sprite frames itself. The anchors are MIDP Graphics
	 * flags: 3 centres on the point, 17 is top-centre and 20 is top-left.
	 */
	public void paintContent(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
		g.setFont(TextHelper.font);
		switch (this.currentState) {
		case -1:
			// Phase -1 shows the extra splash picture centred on a plain background for the first
			// ten ticks.
			if (this.stateTicks < 10) {
				g.setColor(16777215);
				g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
				g.drawImage(this.splashImage2, getScreenWidth() >> 1, getScreenHeight() >> 1, 3);
			}
			break;
		case 0:
			// Phase 0 shows one black tick, then the studio picture through tick 19, then black
			// until setOffset moves on.
			if (this.stateTicks < 1) {
				g.setColor(0);
				g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
			} else {
				if (this.stateTicks < 20) {
					g.setColor(200978);
					g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
					// The loading panel shows only while waiting on the loader, after tick 10,
					// which is when setOffset starts it.
					if (this.stateTicks > 10 && !isLoaded) {
						this.drawPanel(g, this.marginX, getScreenHeight() * 7 / 8);
					}

					ResourceLoader.drawTiled(g, 0, 0, getScreenWidth(), getScreenHeight(), "back_b");
					g.drawImage(this.splashImage3, getScreenWidth() / 2, getScreenHeight() * 2 / 5, 3);
					// Fade-in: the tiled overlay is painted 5 - stateTicks extra times, four
					// layers at tick 1 down to one at tick 4.
					if (this.stateTicks < 5) {
						for (int i = 0; i < 5 - this.stateTicks; ++i) {
							ResourceLoader.drawTiled(g, 0, 0, getScreenWidth(), getScreenHeight(), "back_b");
						}
					}
				} else {
					g.setColor(0);
					g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
				}
			}
			break;
		case 1:
			// Phase 1 shows the logo under an overlay that thins from three extra layers at tick 0
			// to one at tick 2, then the plain logo through tick 9.
			if (this.stateTicks < 3) {
				g.setColor(1003600);
				g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
				ResourceLoader.drawTiled(g, 0, 0, getScreenWidth(), getScreenHeight(), "back_l");
				g.drawImage(this.splashImage1, getScreenWidth() >> 1, getScreenHeight() / 2, 3);
				ResourceLoader.drawTiled(g, 0, 0, getScreenWidth(), getScreenHeight(), "back_l");

				for (int i = 0; i < 3 - this.stateTicks; ++i) {
					ResourceLoader.drawTiled(g, 0, 0, getScreenWidth(), getScreenHeight(), "back_b");
				}

			} else if (this.stateTicks < 10) {

				g.setColor(1003600);
				g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
				ResourceLoader.drawTiled(g, 0, 0, getScreenWidth(), getScreenHeight(), "back_l");
				g.drawImage(this.splashImage1, getScreenWidth() >> 1, getScreenHeight() / 2, 3);
			} else if (this.stateTicks < 16) {
				// the sea slides down while the logo moves up to its menu position
				g.setColor(1003600);
				g.fillRect(0, 0, getScreenWidth(), getScreenHeight());

				for (int i = 0; i < this.numWaves; ++i) {
					// Drawing starts at the leftmost wave and wraps round the ring; one
					// subtraction is enough because idx stays below twice the count.
					int idx = i + this.waveStartIndex2;
					if (idx > this.numWaves - 1) {
						idx -= this.numWaves;
					}

					// The offset shrinks from about 5/6 of scrollY at tick 10 to 0 at tick 15,
					// where the sea sits exactly where phase 2 draws it.
					this.waveSprites2.drawFrames(g, this.waveY[idx],
							getScreenHeight() - 28 + this.scrollY - this.scrollY * (this.stateTicks - 9) / 6);
				}

				this.waveSprites2.advanceFrame();

				for (int i = 0; i < this.numClouds; ++i) {
					int idx = i + this.cloudStartIndex2;
					if (idx > this.numClouds - 1) {
						idx -= this.numClouds;
					}

					this.cloudSprites.drawFrames(g, this.cloudY[idx],
							getScreenHeight() - 18 + this.scrollY - this.scrollY * (this.stateTicks - 9) / 6);
				}

				// Back rows are drawn before this overlay and front rows after it, which layers
				// the sea in depth.
				ResourceLoader.drawTiled(g, 0, 0, getScreenWidth(), getScreenHeight(), "back_l");

				for (int i = 0; i < this.numWaves; ++i) {
					int idx = i + this.waveStartIndex1;
					if (idx > this.numWaves - 1) {
						idx -= this.numWaves;

					}

					this.waveSprites1.drawFrames(g, this.waveX[idx],
							getScreenHeight() - 5 + this.scrollY - this.scrollY * (this.stateTicks - 9) / 6);
				}

				for (int i = 0; i < this.numClouds; ++i) {
					int idx = i + this.cloudStartIndex1;
					if (idx > this.numClouds - 1) {
						idx -= this.numClouds;
					}

					this.cloudSprites.drawFrames(g, this.cloudX[idx],
							getScreenHeight() + 5 + this.scrollY - this.scrollY * (this.stateTicks - 9) / 6);
				}

				this.cloudSprites.advanceFrame();
				this.waveSprites1.advanceFrame();
				// At tick 15 the logo reaches half the height minus scrollY, the same spot phase 2
				// draws it at.
				g.drawImage(this.splashImage1, getScreenWidth() >> 1,
						getScreenHeight() / 2 - this.scrollY * (this.stateTicks - 9) / 6, 3);
			}
			break;
		case 2:
			// Phase 2 draws the sea at rest, then the logo, the version picture and the menu.
			g.setColor(1003600);
			g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
			for (int i = 0; i < this.numWaves; ++i) {
				int idx = i + this.waveStartIndex2;
				if (idx > this.numWaves - 1) {
					idx -= this.numWaves;
				}

				this.waveSprites2.drawFrames(g, this.waveY[idx], getScreenHeight() - 28);
			}

			this.waveSprites2.advanceFrame();

			for (int i = 0; i < this.numClouds; ++i) {
				int idx = i + this.cloudStartIndex2;
				if (idx > this.numClouds - 1) {
					idx -= this.numClouds;
				}

				this.cloudSprites.drawFrames(g, this.cloudY[idx], getScreenHeight() - 18);
			}

			ResourceLoader.drawTiled(g, 0, 0, getScreenWidth(), getScreenHeight(), "back_l");

			for (int i = 0; i < this.numWaves; ++i) {
				int idx = i + this.waveStartIndex1;
				if (idx > this.numWaves - 1) {
					idx -= this.numWaves;
				}

				this.waveSprites1.drawFrames(g, this.waveX[idx], getScreenHeight() - 5);
			}

			for (int i = 0; i < this.numClouds; ++i) {
				int idx = i + this.cloudStartIndex1;
				if (idx > this.numClouds - 1) {
					idx -= this.numClouds;
				}

				this.cloudSprites.drawFrames(g, this.cloudX[idx], getScreenHeight() + 5);
			}

			this.cloudSprites.advanceFrame();
			this.waveSprites1.advanceFrame();
			g.drawImage(this.splashImage1, getScreenWidth() >> 1, getScreenHeight() / 5 - (this.landscapeMode ? 0 : 10),
					3);
			if (this.landscapeMode) {
				// The version picture sits 20 px above the bottom in landscape (anchor 17) and 2
				// px above it in portrait (anchor 33, bottom-centre).
				g.drawImage(this.versionImage, getScreenWidth() >> 1, getScreenHeight() - 20, 17);
			} else {
				g.drawImage(this.versionImage, getScreenWidth() / 2, getScreenHeight() - 2, 33);
			}

			if (this.landscapeMode) {
				// landscape: menu entries are laid out as vertical columns of single characters
				ResourceLoader.drawTiled(g, getScreenWidth() / 2 - this.menuWidth / 2, this.menuY, this.menuWidth,
						this.menuHeight, "back_l");
				// Transform 5 (TRANS_ROT90) turns the cursor to point along a column, placed at
				// the selected column's offset with anchor 6 (left edge, vertical centre).
				g.drawRegion(this.cursorImage, 0, 0, this.cursorImage.getWidth(), this.cursorImage.getHeight(), 5,
						getScreenWidth() / 2 - this.menuWidth / 2 + (this.itemHeight - TextHelper.chineseCharWidth) / 2
								+ this.itemHeight * this.selectedIndex,
						this.menuY + this.menuHeight / 2, 6);
				int textX = getScreenWidth() / 2 - this.menuWidth / 2 + 3
						+ (this.itemHeight - TextHelper.chineseCharWidth) / 2;

				for (int i = 0; i < this.menuCount; ++i) {

					for (int j = 0; j < this.menuChars[i].length; ++j) {
						g.setColor(0);
						// Each character is drawn four times in black, shifted one pixel left,
						// right, down and up, to make an outline, then once on top in the selected
						// or normal colour. Row j sits (j - 2) font heights from the box centre,
						// so the third character lands on the middle line.
						g.drawString(String.valueOf(this.menuChars[i][j]), textX + this.itemHeight * i + 1,
								this.menuY + this.menuHeight / 2 + (j - 2) * TextHelper.fontHeight, 20);
						g.drawString(String.valueOf(this.menuChars[i][j]), textX + this.itemHeight * i - 1,
								this.menuY + this.menuHeight / 2 + (j - 2) * TextHelper.fontHeight, 20);
						g.drawString(String.valueOf(this.menuChars[i][j]), textX + this.itemHeight * i,
								this.menuY + this.menuHeight / 2 + (j - 2) * TextHelper.fontHeight + 1, 20);
						g.drawString(String.valueOf(this.menuChars[i][j]), textX + this.itemHeight * i,
								this.menuY + this.menuHeight / 2 + (j - 2) * TextHelper.fontHeight - 1, 20);
						if (this.selectedIndex == i) {
							g.setColor(55807);
						} else {
							g.setColor(14009715);
						}

						g.drawString(String.valueOf(this.menuChars[i][j]), textX + this.itemHeight * i,
								this.menuY + this.menuHeight / 2 + (j - 2) * TextHelper.fontHeight, 20);
					}
				}
			} else {
				ResourceLoader.drawTiled(g, getScreenWidth() / 2 - this.menuWidth / 2, this.menuY, this.menuWidth,
						this.menuHeight, "back_l");
				// In portrait the cursor is anchored top-centre on the selected row.
				g.drawImage(this.cursorImage, getScreenWidth() / 2,
						this.menuY + (this.itemHeight - TextHelper.fontHeight) / 2 + this.itemHeight * this.selectedIndex,
						17);
				int textY = this.menuY + 3 + (this.itemHeight - TextHelper.fontHeight) / 2;

				for (int i = 0; i < this.menuCount; ++i) {
					// Same outline-then-fill drawing as in landscape, but whole labels are centred
					// on each row.
					g.setColor(0);
					g.drawString(this.menuLabels[i], getScreenWidth() / 2 + 1, textY + this.itemHeight * i, 17);
					g.drawString(this.menuLabels[i], getScreenWidth() / 2 - 1, textY + this.itemHeight * i, 17);
					g.drawString(this.menuLabels[i], getScreenWidth() / 2, textY + this.itemHeight * i + 1, 17);
					g.drawString(this.menuLabels[i], getScreenWidth() / 2, textY + this.itemHeight * i - 1, 17);
					if (this.selectedIndex == i) {
						g.setColor(55807);
					} else {
						g.setColor(14009715);
					}

					g.drawString(this.menuLabels[i], getScreenWidth() / 2, textY + this.itemHeight * i, 17);
				}
			}
		default:
			return;
		}
	}

	/**
	 * Called once per tick: moves the phase machine on, scrolls the sea once past phase 0, and
	 * lets the shown progress catch up. Phase -1 ends after tick 9, phase 0 after tick 19 once
	 * loading is done, and phase 1 at tick 15, when the slide finishes; phase 2 just counts up.
	 */
	public void setOffset(int scrollOffset) {
		if (this.currentState == -1 && this.stateTicks > 9) {
			this.currentState = 0;
			this.stateTicks = 0;
		} else if (this.currentState == 1 && this.stateTicks >= 15) {
			this.currentState = 2;
			this.stateTicks = 0;
		} else if (this.currentState == 0) {
			// Without loaded resources the ticks climb to 11, the loader thread starts at tick 11
			// only, and stateTicks then holds at 12 until isLoaded turns true; from there it
			// counts on to 20 and phase 1 begins.
			if (!isLoaded) {
				if (this.stateTicks == 11) {
					(new LoginStarter()).start();
					this.stateTicks = 12;
				} else if (this.stateTicks < 11) {
					++this.stateTicks;
				}
			} else if (this.stateTicks > 19) {
				this.currentState = 1;
				this.stateTicks = 0;
			} else {
				++this.stateTicks;
			}
		} else {
			++this.stateTicks;
		}

		if (this.currentState > 0) {
			int i;
			for (i = 0; i < this.numClouds; ++i) {
				// Front clouds move 3 px per tick and back clouds 2 px. A cloud past -200 jumps
				// ahead by the ring length, 135 × numClouds, landing 135 px after the rightmost
				// one, and the next index becomes the leftmost.
				this.cloudX[i] -= 3;
				this.cloudY[i] -= 2;
				if (this.cloudX[i] < -200) {
					this.cloudX[i] += 135 * this.numClouds;
					this.cloudStartIndex1 = i + 1;
					if (this.cloudStartIndex1 > this.numClouds - 1) {
						this.cloudStartIndex1 = 0;
					}
				}

				if (this.cloudY[i] < -200) {
					this.cloudY[i] += 135 * this.numClouds;
					this.cloudStartIndex2 = i + 1;
					if (this.cloudStartIndex2 > this.numClouds - 1) {
						this.cloudStartIndex2 = 0;
					}
				}
			}

			for (i = 0; i < this.numWaves; ++i) {
				// Waves recycle the same way with a 340 × numWaves jump; front waves move 4 px per
				// tick and back waves 3 px.
				this.waveX[i] -= 4;
				if (this.waveX[i] < -300) {
					this.waveX[i] += 340 * this.numWaves;
					this.waveStartIndex1 = i + 1;
					if (this.waveStartIndex1 > this.numWaves - 1) {
						this.waveStartIndex1 = 0;
					}
				}

				this.waveY[i] -= 3;
				if (this.waveY[i] < -300) {
					this.waveY[i] += 340 * this.numWaves;
					this.waveStartIndex2 = i + 1;
					if (this.waveStartIndex2 > this.numWaves - 1) {
						this.waveStartIndex2 = 0;
					}
				}
			}
		}

		// the shown progress follows the loading progress one step per tick
		if (this.currentState == 0 && this.stateTicks > 10 && !isLoaded) {
			++this.progressBarWid;
			// Clamped so the shown steps never pass what the loader has reached.
			if (this.progressBarLen < this.progressBarWid) {
				this.progressBarWid = this.progressBarLen;
			}
		}

	}

	/**
	 * Ignores input before phase 1, and any input during phase 1 skips straight to the menu. In
	 * phase 2 the left soft key or style 8 activates the selected entry; styles 1 and 2 move up
	 * and 5 and 6 move down, both wrapping round.
	 */
	public void handlePointer(int selected, int style) {
		if (this.currentState >= 1) {

			if (this.currentState < 2 && this.currentState > 0) {
				this.currentState = 2;
			} else if (selected == getSoftKeyLeft() || style == 8) {
				DialogWindow dialog;
				// The action is found by label text rather than position because buildMenu changes
				// which entries appear and in what order.
				if (this.menuLabels[this.selectedIndex].equals(this.menuItems[0])) {

					// Entry 0 shows a waiting dialog, then sends command 1 with the base URL,
					// screen size, channel id, version and a trailing 2, joined by the field
					// separator.
					dialog = new DialogWindow("正在注册中", 0, this);
					manager.showDialog(dialog);
					GameScreen.getNetwork().send(1,
							new StringBuffer().append(MainMidlet.baseUrl).append("`B1!").append(getScreenSize())
									.append("`B1!").append(ResourceLoader.getInstance().getChannelId()).append("`B1!")
									.append(MainMidlet.version).append("`B1!").append(2).toString());

				} else if (this.menuLabels[this.selectedIndex].equals(this.menuItems[1])) {
					// Entries 1 and 3 connect to the portal and push LoginScreen2 in mode 0 or 1
					// respectively, with this screen as its parent.
					ServerLink.connect("login.portal.example", "/game_portal/service?v=hf");
					LoginScreen2 loginScreen = new LoginScreen2(this, 0, this.screen);
					manager.pushPanel(loginScreen);

				} else if (this.menuLabels[this.selectedIndex].equals(this.menuItems[2])) {

					// Entry 2 sends command 6 with the saved title and description; onMessage type
					// 6 then treats a payload of 1 as a pass.
					DialogWindow verifyDialog = new DialogWindow("正在验证帐号中", 0, this);
					manager.showDialog(verifyDialog);
					GameScreen.getNetwork().send(6,
							new StringBuffer().append(GameScreen.player.getTitle()).append("`B1!")
									.append(GameScreen.player.getDescription()).toString());
				} else if (this.menuLabels[this.selectedIndex].equals(this.menuItems[3])) {
					ServerLink.connect("login.portal.example", "/game_portal/service?v=hf");
					LoginScreen2 loginScreen = new LoginScreen2(this, 1, this.screen);
					manager.pushPanel(loginScreen);
				} else if (this.menuLabels[this.selectedIndex].equals(this.menuItems[4])) {
					StringBuffer about = new StringBuffer();
					about.append(" [c=ffff00]乱舞三国OL[/c]");
					about.append(TextHelper.lineBreak);
					about.append(" [c=ffff00]星河游戏工作室出品[/c]");
					about.append(TextHelper.lineBreak);
					about.append(" [c=00ff00]当前版本号:");
					about.append(MainMidlet.version);
					about.append("[/c]");
					dialog = new DialogWindow(about.toString(), 11, this);
					manager.showDialog(dialog);
				} else if (this.menuLabels[this.selectedIndex].equals(this.menuItems[5])) {
					// Entry 5 opens the channel's exit URL through the MIDlet.
					MainMidlet.instance.openLink(ResourceLoader.getInstance().getExitUrl());
				} else if (this.menuLabels[this.selectedIndex].equals(this.menuItems[6])) {
					// Entry 6 only asks for confirmation with dialog type 19; the clearing itself
					// happens in onDialogResult.
					StringBuffer confirmText = new StringBuffer();
					confirmText.append("修复后将不影响游戏正常运行。");
					confirmText.append(TextHelper.lineBreak);
					confirmText.append("确认要进行修复么？");
					dialog = new DialogWindow(confirmText.toString(), 19, this);
					manager.showDialog(dialog);
				}

			} else if (style == 1 || style == 2) {
				--this.selectedIndex;
				if (this.selectedIndex < 0) {
					this.selectedIndex = this.menuLabels.length - 1;
				}
			} else if (style == 6 || style == 5) {
				++this.selectedIndex;
				if (this.selectedIndex > this.menuLabels.length - 1) {
					this.selectedIndex = 0;
				}
			}

		}
	}

	/**
	 * Only dialog 19 confirmed with the left soft key clears the stored map and role data; the
	 * waiting dialog is shown before the clearing and the notice asking to log in after it.
	 */
	public void onDialogResult(int type, int event) {
		if (type == 19 && event == getSoftKeyLeft()) {
			DialogWindow loading = new DialogWindow("正在修复游戏中,请稍候", 0, this);
			manager.showDialog(loading);
			ResourceStore.clearLegacyMapBin();
			ResourceStore.clearMapBinNew();
			ResourceStore.resetMapImages();
			ResourceStore.resetRoleBins();
			ResourceStore.resetRoleImages();
			DialogWindow done = new DialogWindow("清理完成,请登录游戏", 11, this);
			manager.showDialog(done);
		}
	}

	/**
	 * No item events are handled here.
	 */
	public void onDialogEvent(int dialogType, int itemId, Object data) {
	}

	/**
	 * Dispatches by type: 1 shows text, 4 stores the server list, 10 opens role selection with
	 * this screen as parent and true, 20 and 30 with this screen's parent and false, 6 is the
	 * account check and 9 the enter-game reply; other types are dropped.
	 */
	public void onMessage(int msgType, Object payload) {
		if (msgType == 1) {
			DialogWindow messageDialog = new DialogWindow((String) payload, 11, this);
			manager.showDialog(messageDialog);
		} else if (msgType == 10) {
			// Uses the list from the last type 4 message, which is null if none arrived.
			RoleSelectScreen roleSelect = new RoleSelectScreen(this, this.serverList, this.screen, true);
			manager.pushPanel(roleSelect);
			manager.closeDialog();
		} else if (msgType == 4) {
			if (payload != null) {
				this.serverList = (Vector) payload;
			}
		} else if (msgType != 20 && msgType != 30) {
			if (msgType == 6) {
				// A payload of 1 means the check passed: the link switches to the saved player's
				// host and path, and command 9 with the player id asks to enter.
				if (MathUtil.parseInt((String) payload) == 1) {
					ServerLink.setAccountName(GameScreen.player.getLabel());
					ServerLink.connect(GameScreen.player.getImageUrl(), GameScreen.player.getVersionedIconPath());
					DialogWindow enterDialog = new DialogWindow("正在进入游戏中", 0, this);
					manager.showDialog(enterDialog);
					GameScreen.getNetwork().send(9, String.valueOf(GameScreen.player.getId()));
				} else {
					DialogWindow failDialog = new DialogWindow("帐号验证未通过，请使用[c=ffff00]登陆游戏[/c]进入！", 11, this);
					manager.showDialog(failDialog);
				}
			} else if (msgType == 9) {
				// Split on the same separator used for outgoing commands: field 0 is the result,
				// field 1 the map id, and fields 5 and 6 are optional.
				String[] parts = TextHelper.splitString((String) payload, "`B1!");
				int result = MathUtil.parseInt(parts[0]);
				if (parts.length > 5) {
					GameScreen.sceneId = MathUtil.parseInt(parts[5]);
				}

				if (parts.length > 6) {
					GameScreen.player.setTurns(MathUtil.parseInt(parts[6]));
				}

				if (result == 0) {
					DialogWindow loginDialog = new DialogWindow("登录游戏中,请稍候", 0, this);
					manager.showDialog(loginDialog);
					GameScreen.getNetwork().send(5,
							new StringBuffer().append(String.valueOf(GameScreen.player.getId())).append("`B1!")
									.append(MainMidlet.version).append("`B1!").append(System.currentTimeMillis())
									.toString());
					// Done on the first entry only: the hidden flag is saved with the config, so
					// command 1502 is not sent on later logins.
					if (!GameScreen.player.isHidden()) {
						GameScreen.player.setHidden(true);
						ResourceStore.saveConfig(GameScreen.player);
						GameScreen.getNetwork().send(1502, String.valueOf(15));
					}

					GameScreen.getNetwork().send(690, String.valueOf(0));
					GameScreen.getNetwork().send(630, String.valueOf(0));
					GameScreen.getNetwork().send(1677, "1");
					// The map screen is pushed after the waiting dialog is closed.
					MapLoadScreen notice = new MapLoadScreen(this.screen.checkUnlock());
					notice.loadMapWithNotice(MathUtil.parseInt(parts[1]));
					manager.closeDialog();
					manager.pushPanel(notice);
					Unit unit = new Unit(21, 38);
					unit.setId(GameScreen.player.getId());
					WorldScene.setPlayer(unit);
					GameScreen.isPaused3();
					// Cached role names are sent only when the cache is non-empty.
					String altNames = GameScreen.loadRoleCache();
					if (altNames != null && !altNames.equals("")) {
						GameScreen.getNetwork().send(79, altNames);
					}
				} else if (result == 1) {
					// Result 1 reuses payload to hold a waiting panel, then the link returns to
					// the portal and command 3 resends the saved credentials with channel,
					// version, base URL and screen size.
					payload = new DialogWindow("获取服务器信息中,请稍候", 0, this);
					manager.pushPanel((Window) payload);
					ServerLink.connect("login.portal.example", "/game_portal/service?v=hf");
					GameScreen.getNetwork()
							.send(3,
									new StringBuffer().append(GameScreen.player.getTitle()).append("`B1!")
											.append(GameScreen.player.getDescription()).append("`B1!")
											.append(ResourceLoader.getInstance().getChannelId()).append("`B1!")
											.append(MainMidlet.version).append("`B1!").append(MainMidlet.baseUrl)
											.append("`B1!").append(getScreenSize()).append("`B1!").append(2)
											.toString());
				}
			}
		} else {
			RoleSelectScreen roleSelect = new RoleSelectScreen(this.parent, this.serverList, this.screen, false);
			manager.pushPanel(roleSelect);
			manager.closeDialog();
		}

	}

	/**
	 * Rebuilds the menu so the entries track the saved player fields; entry 2 appears once those
	 * fields are filled in.
	 */
	public void onKeyReleased(int event) {
		this.buildMenu();
	}

	/**
	 * Draws the loading bar at the given top-left corner: dark border lines with a lighter middle
	 * line at top and bottom, a filled body, and the end cap at the left. The mirrored cap
	 * (transform 2) is anchored by its right edge at the far end. Then come the empty cells, the
	 * full cells and an optional half cell.
	 */
	private void drawPanel(Graphics screen, int offsetX, int offsetY) {
		screen.setColor(6625793);
		screen.drawLine(offsetX + 12, offsetY + 0, offsetX + this.screenId - 13, offsetY + 0);
		screen.drawLine(offsetX + 12, offsetY + 2, offsetX + this.screenId - 13, offsetY + 2);
		screen.drawLine(offsetX + 12, offsetY + 12, offsetX + this.screenId - 13, offsetY + 12);
		screen.drawLine(offsetX + 12, offsetY + 14, offsetX + this.screenId - 13, offsetY + 14);
		screen.setColor(16762951);
		screen.drawLine(offsetX + 12, offsetY + 1, offsetX + this.screenId - 13, offsetY + 1);
		screen.drawLine(offsetX + 12, offsetY + 13, offsetX + this.screenId - 13, offsetY + 13);
		screen.setColor(6501122);
		screen.fillRect(offsetX + 9, offsetY + 3, this.screenId - 18, 9);
		screen.drawImage(ResourceLoader.loadImage("r/lt.hf"), offsetX, offsetY, 20);
		screen.drawRegion(ResourceLoader.loadImage("r/lt.hf"), 0, 0,
				ResourceLoader.loadImage("r/lt.hf").getWidth(), ResourceLoader.loadImage("r/lt.hf").getHeight(), 2,
				offsetX + this.screenId, offsetY, 24);

		// Cells step 14 px from a 14 px inset; full cells are painted over the empty ones.
		for (int i = 0; i < this.progressWidth; ++i) {
			screen.drawImage(ResourceLoader.loadImage("r/li.hf"), offsetX + 14 + 14 * i, offsetY + 4, 20);
		}

		// each cell holds two progress steps; an odd step draws a half cell
		for (int i = 0; i < this.progressBarWid / 2; ++i) {
			screen.drawImage(ResourceLoader.loadImage("r/li_1.hf"), offsetX + 14 + 14 * i, offsetY + 4, 20);
		}

		// A half cell is the left 7 px of the full-cell image, drawn only for an odd count while
		// cells remain; 7 steps across 11 cells give three full cells and half of the fourth.
		if (this.progressBarWid / 2 < this.progressWidth && this.progressBarWid % 2 == 1) {
			screen.drawRegion(ResourceLoader.loadImage("r/li_1.hf"), 0, 0, 7,
					ResourceLoader.loadImage("r/li_1.hf").getHeight(), 0, offsetX + 14 + 14 * (this.progressBarWid / 2),
					offsetY + 4, 20);
		}
	}

	/**
	 * Raises the target by two fifths of the bar's step count, capped at two steps per cell. With
	 * 11 cells each call adds 22 / 5 = 4, so the five calls in LoginStarter take the starting 1 to
	 * 21.
	 */
	private void growProgress() {
		this.progressBarLen += this.progressWidth * 2 / 5;
		if (this.progressWidth * 2 < this.progressBarLen) {
			this.progressBarLen = this.progressWidth * 2;
		}

	}
}
