/*
 * A unit that walks to a target along an A* path one step per tick and carries assorted per-player
 * data. moveTo asks AStarSearch for a path over WorldScene.map and keeps the returned node; each
 * advance call then moves toward the next node in that node's parent chain. advance switches to
 * the walking animation, sets the facing, and moves through handleKey, then calls syncFrames when
 * the chain ends. paint adds rank badges for the sub-units while WorldScene.isRestricted() holds.
 */
package game.sprite;

import java.util.Vector;

import app.core.Sprite;
import app.game.GameScreen;
import game.ui.WorldScene;
import javax.microedition.lcdui.Graphics;
import app.model.PlayerStats;
import pathfind.AStarSearch;
import pathfind.PathNode;

public class Walker extends Unit {
	private int slot2 = 0;
	private int row = 0;
	private int mode2 = 0;
	private String label3;
	private int[] pathIds;
	private Actor[] pathUnits;
	private PlayerStats[] frames2;
	private Vector queue;
	private int targetX;
	private int targetY;
	private RoleSprite2 owner;
	private PathNode pendingStep;

	public RoleSprite2 getOwner() {
		return (owner);
	}

	public void setOwner(RoleSprite2 owner) {
		this.owner = owner;
	}

	public Walker(int x, int y) {
		super(x, y);
	}

	// the name of a player's record (reply 12), shown over him as a label, as RoleSprite's
	public void setName(String n) {
		super.setName(n);
		onItemSelected(n);
	}

	public void setTarget(int x, int y) {
		targetX = x;
		targetY = y;
	}

	public int getTargetX() {
		return targetX;
	}

	public int getTargetY() {
		return targetY;
	}

	/**
	 * moveTo only plans the route, and the movement itself happens in later advance calls. If
	 * findPath returns null, the walker jumps straight to the target with setPosition instead.
	 */
	public void moveTo(int targetScreenX, int targetScreenY) {
		AStarSearch searcher = new AStarSearch();
		pendingStep = searcher.findPath(WorldScene.map, getX(),
				getY(), targetScreenX, targetScreenY, this.getStep());
		if (pendingStep == null) {
			setPosition(targetScreenX, targetScreenY);
			return;
		}
	}

	public void advance() {
		if (pendingStep == null) {
			return;
		}
		if (pendingStep.parent == null) {
			pendingStep = null;
			return;
		}
		// The waypoint's y field is measured against getX() and its x field against getY(). deltaX
		// and deltaY are the remaining distance on screen.
		int deltaX = pendingStep.parent.y - getX();
		int deltaY = pendingStep.parent.x - getY();
		// A waypoint counts as reached when both distances are under one step, so a full-step move
		// that passes slightly beyond it still counts. The walker then moves on to the next
		// parent; if there is none, the path is cleared and syncFrames runs.
		if (Math.abs(deltaX) < this.getStep() && Math.abs(deltaY) < this.getStep()) {
			pendingStep = pendingStep.parent;
			if (pendingStep.parent == null) {
				pendingStep = null;
				syncFrames();
				return;
			} else {
				deltaX = pendingStep.parent.y - getX();
				deltaY = pendingStep.parent.x - getY();
			}
		} else if (!getCurrentAnim().equals(GameScreen.skillEffects[1])) {
			playAnimation(GameScreen.skillEffects[1], true);
		}
		// Each axis is reduced to -1, 0 or 1 and multiplied by the step. With step 4, deltaX 10
		// and deltaY -3, handleKey receives (4, -4).
		int signX = deltaX == 0 ? 0 : deltaX / Math.abs(deltaX);
		int signY = deltaY == 0 ? 0 : deltaY / Math.abs(deltaY);
		// Facing 2 is used only when moving right. Moving left or purely vertically both set
		// facing 0.
		if (signX == 1) {
			setDirection(2);
		} else {
			setDirection(0);
		}
		super.handleKey(signX * this.getStep(), signY * this.getStep());
	}

	public void setQueue(Vector queue) {
		this.queue = queue;
	}

	public Vector getQueue() {
		return queue;
	}

	public void setPath(int[] pathIds, Actor[] units) {
		this.pathIds = pathIds;
		pathUnits = units;
	}

	public int[] getPathIds() {
		return (pathIds);
	}

	public void setFrames(PlayerStats[] frames) {
		this.frames2 = frames;
	}

	public PlayerStats[] getFrames2() {
		return frames2;
	}

	public Actor[] getPathUnits() {
		return pathUnits;
	}

	public void setLabel3(String label3) {
		this.label3 = label3;
	}

	public String getLabel4() {
		return label3;
	}

	public void setSlot3(int value) {
		slot2 = value;
	}

	public int getSlot3() {
		return slot2;
	}

	public void setRow(int value) {
		row = value;
	}

	public int getRow() {
		return row;
	}

	public void setMode(int value) {
		mode2 = value;
	}

	public int getMode() {
		return mode2;
	}

	public void paint(Graphics g) {
		super.paint(g);
		// Badges sit 34 pixels above the position, or 46 when state is above 0.
		int verticalOffset = 34;
		if (state > 0) {
			verticalOffset = 46;
		}
		if (enabled && WorldScene.isRestricted()) {
			if (mirror == 0) {
				// Entries 2 down to 0 of subUnits are checked, so the array needs at least 3
				// slots. A rank above 2 selects a 10x13 cell at 10 * (rank - 3): rank 3 gives x 0,
				// rank 5 gives 20. Badges are placed 12 + 6 * index pixels to the right, anchored
				// top-left.
				for (int idx = 2; idx >= 0; --idx) {
					if (subUnits[idx] != null
							&& (subUnits[idx]).getRank() > 2) {
						g.drawRegion(WorldScene.csImage,
								10 * ((subUnits[idx]).getRank() - 3), 0, 10, 13,
								0, getX() + Sprite.getCameraX() + 12 + 6
										* idx, getY()
										+ Sprite.getCameraY()
										- verticalOffset, 20);
					}
				}
			} else {
				// When mirrored, the same badges are placed 12 + 6 * index pixels to the left,
				// anchored top-right (24), so the row extends away from the sprite on the other
				// side.
				for (int idx = 2; idx >= 0; --idx) {
					if (subUnits[idx] != null
							&& (subUnits[idx]).getRank() > 2) {
						g.drawRegion(WorldScene.csImage,
								10 * ((subUnits[idx]).getRank() - 3), 0, 10, 13,
								0, getX() + Sprite.getCameraX() - 12 - 6
										* idx, getY()
										+ Sprite.getCameraY()
										- verticalOffset, 24);
					}
				}
			}
		}
	}

	private String subtitle;
	private String tooltip;
	private String hint;
	private boolean activeFlag;
	private String dialog;
	private int turnOrder;
	// self-introduction shown on the player info page
	private String caption;

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setActiveFlag(boolean activeFlag) {
		this.activeFlag = activeFlag;
	}

	public void setDialog(String dialog) {
		this.dialog = dialog;
	}

	public void setTurnOrder(int turnOrder) {
		this.turnOrder = turnOrder;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCaption() {
		return caption;
	}
}
