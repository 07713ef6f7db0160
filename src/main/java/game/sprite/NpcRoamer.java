/*
 * Drives a wandering NPC: each updateAi call advances a four-state machine, and paint draws the
 * NPC with its name, a timed speech line and a bobbing r/npc3.hf image. setPosition fixes the home
 * point the NPC roams around, and setTarget supplies the current tick and a target point. While
 * roaming, a target within 50 px makes the NPC either approach it or flee. It flees when more than
 * five ticks have passed since the lastActTick value, heading to a point beside home on the far
 * side from the target. Approaching turns into a walk home once the NPC is 60 px from home, and
 * arriving home or at the flee point returns it to roaming after a rest. Animation paths come from
 * the roleParts array passed to addItems, which must be set before any animation call.
 */
package game.sprite;

import javax.microedition.lcdui.Graphics;

import app.core.ActorSprite;
import app.core.Sprite;
import app.game.GameScreen;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;

/**
 * NPC精灵 - 可行动的NPC角色
 */
public class NpcRoamer extends ActorSprite {

    /**
     * updateAi and the transitions use the literal values 0 to 3 for these states; only isIdle
     * refers to STATE_FLEE by name.
     */
    private static final int STATE_ROAM = 0;
    private static final int STATE_APPROACH = 1;
    private static final int STATE_FLEE = 2;
    private static final int STATE_RETURN_HOME = 3;
    /**
     * These values match literals used below: 5 in the tick tests, 900 (30 squared) in
     * shouldTurnBack, 3600 (60 squared) in isFarFromHome and 2500 (50 squared) in isNearTarget.
     */
    private static final int IDLE_LIMIT = 5;
    private static final int ATTACK_RANGE = 30;
    private static final int PATROL_RADIUS = 60;
    private static final int TALK_RADIUS = 50;
    /**
     * Each code packs a horizontal step in bits 2-3 and a vertical step in bits 0-1, where field
     * value 1 means -1 and 2 means +1. So 8 is +x, 10 is +x+y, 2 is +y, 6 is -x+y, 4 is -x, 5 is
     * -x-y, 1 is -y and 9 is +x-y: all eight directions, none standing still.
     */
    private static final int[] MOVE_CODES = new int[]{8, 10, 2, 6, 4, 5, 1, 9};
    private long pauseStartTime;
    private int moveCode;
    /**
     * The last tick given to setTarget; updateRoaming compares it with lastActTick to choose
     * between approaching and fleeing.
     */
    private int currentTick;
    private int idleTicks;
    private int wanderSpeed;
    private int chaseSpeed;
    private int state;
    private int targetX;
    private int targetY;
    private int homeX;
    private int homeY;
    private int fleeX;
    private int fleeY;
    private int lastActTick;
    /**
     * Nonzero while the NPC stands resting. updateRoaming clears it on entering flee, so that
     * arrival at the flee point can start a fresh rest.
     */
    private long restStartTime;
    private String[] roleParts;
    /**
     * When the current speech line appeared, or 0 when none is shown. updateAi clears it after
     * 3000 ms, and pickSpeech waits for it to be 0.
     */
    private long bubbleStartTime;
    private String bubbleText;
    private String[][] dialogLines;
    private static final long BUBBLE_DURATION = 3000L;
    private static final long IDLE_COOLDOWN = 3000L;
    private int animTick;
    private int[][] waypoints;

    public NpcRoamer(int x, int y) {
        super(x, y, 4);
        this.moveCode = 0;
        this.wanderSpeed = 2;
        this.chaseSpeed = 4;
        this.state = 0;
        // One speech group each for states 0, 1 and 2, chosen by the state value at the moment
        // pickSpeech runs.
        this.dialogLines = new String[][]{{"\u8fd8\u6ca1\u4eba\u6765", "\u5de1\u903b\u82e6\u554a", "\u5439\u4e2a\u5927\u6c14\u7403", "\u5929\u6c14\u4e0d\u9519", "\u597d\u5927\u7684\u592a\u9633", "\u5988\u54aa\u5988\u54aa\u8f70", "\u822c\u82e5\u822c\u7f57\u5bc6", "\u5bfb\u5bfb\u89c5\u89c5", "\u90c1\u95f7\u4e2d\u2026", "\u6f2b\u6f2b\u957f\u8def", "\u9893\u5e9f\u4e5f\u662f\u7f8e", "\u6211\u5f88\u5f6a\u608d", "\u6211\u672c\u4f73\u4eba", "\u8c01\u6765\u62db\u964d\u6211", "\u6700\u8fd1\u60f3\u780d\u4eba", "\u72ec\u5b64\u6c42\u8d25"}, {"\u7559\u4e0b\u4e70\u8def\u8d22!", "\u7eb3\u547d\u6765!", "\u54ea\u91cc\u8dd1!", "\u6253\u6253..\u6253\u52ab!", "\u627e\u6b7b!", "\u780d\u4f60!", "\u5454!\u53d7\u6b7b!", "\u6241\u4f60!", "\u4f60\u6b7b\u5b9a\u4e86!", "\u6253\u52ab\u811a\u5e95\u677f!", "\u6765\u5c06\u901a\u540d!"}, {"\u54ce\u5440\u5988\u5440", "\u5927\u4fa0\u9976\u547d", "\u7b97\u4f60\u72e0", "\u9ad8\u624b,\u5feb\u95ea", "\u997f\u5730\u795e\u5462~", "\u4e0b\u6b21\u6536\u62fe\u4f60", "\u4ec0\u4e48\u60c5\u51b5", "\u98ce\u7d27,\u626f\u547c", "\u9b3c\u554a~~", "\u522b\u8ffd\u6211", "\u6765\u6253\u6211\u5440", "\u4f60\u5389\u5bb3", "\u7518\u62dc\u4e0b\u98ce"}};
        this.waypoints = null;
        // A random start phase, so NPCs created together do not bob their images in step.
        this.animTick = MathUtil.randomInt(3);
    }

    /**
     * Records home, then picks a random heading whose horizontal field sets the mirror. Field 0 or
     * 2 (vertical or +x) gives mirror 2, and field 1 (-x) gives mirror 0. Example: code 6 has 6 >>
     * 2 & 3 = 1, which is odd, so mirror 0.
     */
    public void setPosition(int x, int y) {
        this.homeX = x;
        this.homeY = y;
        this.moveCode = MOVE_CODES[MathUtil.randomInt(MOVE_CODES.length)];
        if ((this.moveCode >> 2 & 3) % 2 == 0) {
            this.setMirror(2);
        } else {
            this.setMirror(0);
        }

        super.setPosition(x, y);
    }

    public void addItems(String[] parts) {
        this.roleParts = parts;
    }

    /**
     * roleParts slots 0 and 1 are sheets. Slots 3 and 9 add sheets only when the array is long
     * enough, otherwise those entries are null. Slot 2 prefixes the ".bin" and "_i.bin" files. The
     * method differs from playAnimation only in calling setAnimationSet.
     */
    public void loadSpriteSet(String animName, boolean flag) {
        Object placeholder = null;
        Object spare = null;
        Object reserved = null;
        String[] sheetPaths = new String[]{"role/" + this.roleParts[0] + ".hf", "role/" + this.roleParts[1] + ".hf", this.roleParts.length > 3 ? "role/" + this.roleParts[3] + ".hf" : null, this.roleParts.length > 9 ? "role/" + this.roleParts[9] + ".hf" : null};
        ResourceLoader.preload("role/" + this.roleParts[2] + "_" + animName);
        super.setAnimationSet(animName, sheetPaths, "role/" + this.roleParts[2] + "_" + animName + ".bin", "role/" + this.roleParts[2] + "_" + animName + "_i.bin", flag);
    }

    public void playAnimation(String animName, boolean flag) {
        Object placeholder = null;
        Object spare = null;
        Object reserved = null;
        String[] sheetPaths = new String[]{"role/" + this.roleParts[0] + ".hf", "role/" + this.roleParts[1] + ".hf", this.roleParts.length > 3 ? "role/" + this.roleParts[3] + ".hf" : null, this.roleParts.length > 9 ? "role/" + this.roleParts[9] + ".hf" : null};
        ResourceLoader.preload("role/" + this.roleParts[2] + "_" + animName);
        super.loadAnimation(animName, sheetPaths, "role/" + this.roleParts[2] + "_" + animName + ".bin", "role/" + this.roleParts[2] + "_" + animName + "_i.bin", flag);
    }

    /**
     * Goes through the superclass setPosition, so the home point and heading stay unchanged, and
     * drops straight back to roaming.
     */
    public void resetToHome() {
        this.state = 0;
        super.setPosition(this.homeX, this.homeY);
    }

    public void setTarget(int tick, int x, int y) {
        this.currentTick = tick;
        this.targetX = x;
        this.targetY = y;
    }

    /**
     * Expires the speech line first, then dispatches on state. Only roaming reacts to the target;
     * the other states just walk to their fixed point.
     */
    public void updateAi() {
        if (this.bubbleStartTime != 0L && System.currentTimeMillis() - this.bubbleStartTime > 3000L) {
            this.bubbleStartTime = 0L;
        }

        switch (this.state) {
            case 0:
                this.updateRoaming();
                break;
            case 1:
                this.moveToward(this.targetX, this.targetY);
                break;
            case 2:
                this.moveToward(this.fleeX, this.fleeY);
                break;
            case 3:
                this.moveToward(this.homeX, this.homeY);
        }

    }

    /**
     * The point (0,0) is treated as no destination and leaves the NPC untouched. Each call moves
     * chaseSpeed (4) px by sign on every axis whose difference is nonzero: from (100,100) toward
     * (110,98) it steps to (104,96). Arrival means both differences are under 3 px.
     */
    public void moveToward(int destX, int destY) {
        if (destX != 0 || destY != 0) {
            int dx = destX - this.getX();
            int dy = destY - this.getY();
            if (Math.abs(dx) >= 3 || Math.abs(dy) >= 3) {
                int stepX = dx == 0 ? 0 : dx / Math.abs(dx);
                int stepY = dy == 0 ? 0 : dy / Math.abs(dy);
                // Starts animation [1] only when it is not already current, so moving does not
                // restart it on every step.
                if (!this.getCurrentAnim().equals(GameScreen.skillEffects[1])) {
                    this.playAnimation(GameScreen.skillEffects[1], true);
                }

                if (stepX == 1) {
                    this.setMirror(2);
                } else {
                    this.setMirror(0);
                }

                super.setPosition(this.getX() + stepX * this.chaseSpeed, this.getY() + stepY * this.chaseSpeed);
                // The home-distance test runs after the move, so an approaching NPC turns for home
                // on the first step that lands 60 px or more from home.
                if (this.state == 1 && this.isFarFromHome()) {
                    this.state = 3;
                } else if (this.state == 3 && Math.abs(this.getX() - this.homeX) < 3 && Math.abs(this.getY() - this.homeY) < 3) {
                    this.state = 0;
                    this.restStartTime = System.currentTimeMillis();
                    this.syncFrames();
                }

            } else {
                // restStartTime is 0 here only right after updateRoaming started this flee, so
                // arrival is handled once: the NPC rests in place and goes back to roaming.
                if (this.state == 2 && this.restStartTime == 0L) {
                    this.restStartTime = System.currentTimeMillis();
                    this.syncFrames();
                    this.state = 0;
                }

            }
        }
    }

    /**
     * The target test comes first and may change state, and the roam movement below still runs in
     * the same tick.
     */
    public void updateRoaming() {
        if (this.isNearTarget()) {
            // More than five ticks since the last action means flee; otherwise approach. The flee
            // point is 24 px from home on one axis when the target is in line, or 16 px on each
            // axis when it is diagonal. Example: home (200,200) with the target at larger x and y
            // gives away (-1,-1) and a flee point of (184,184).
            if (this.currentTick - this.lastActTick > 5 && this.state != 2) {
                int dx = this.targetX - this.getX();
                int dy = this.targetY - this.getY();
                int awayX = dx == 0 ? 0 : -dx / Math.abs(dx);
                int awayY = dy == 0 ? 0 : -dy / Math.abs(dy);
                if (awayX == 0) {
                    this.fleeX = this.homeX;
                    this.fleeY = this.homeY + awayY * 24;
                } else if (awayY == 0) {
                    this.fleeX = this.homeX + awayX * 24;
                    this.fleeY = this.homeY;
                } else {
                    this.fleeX = this.homeX + awayX * 16;
                    this.fleeY = this.homeY + awayY * 16;
                }

                this.restStartTime = 0L;
                this.state = 2;
                // pickSpeech runs after the state change, so the line comes from the new state's
                // group.
                this.pickSpeech();
            } else {
                this.state = 1;
                this.pickSpeech();
            }
        }

        // While resting the NPC stands still until 3000 ms have passed, then chooses a heading.
        if (this.restStartTime != 0L) {
            if (System.currentTimeMillis() - this.restStartTime > 3000L) {
                this.restStartTime = 0L;
                this.pickNewDirection();
            }

        } else {
            // When not resting, a heading lasts six steps, since idleTicks is counted back up from
            // 1 after each reset. It changes sooner when shouldTurnBack reports the next step
            // leads further out beyond 30 px.
            if (this.idleTicks > 5) {
                this.idleTicks = 0;
                this.pickNewDirection();
            } else if (this.shouldTurnBack()) {
                this.pickNewDirection();
            }

            ++this.idleTicks;
            // Each step moves wanderSpeed (2) px per axis, so a diagonal heading covers 2 px on
            // both axes.
            super.setPosition(this.getX() + this.getDx() * this.wanderSpeed, this.getY() + this.getDy() * this.wanderSpeed);
        }
    }

    /**
     * Drawing the current code again (one chance in eight) makes the NPC rest instead of turning.
     * Otherwise it starts animation [1] if needed and re-mirrors by the same rule as setPosition.
     */
    private void pickNewDirection() {
        this.pickSpeech();
        int nextCode = MOVE_CODES[MathUtil.randomInt(MOVE_CODES.length)];
        if (this.moveCode == nextCode) {
            this.restStartTime = System.currentTimeMillis();
            this.syncFrames();
        } else {
            this.moveCode = nextCode;
            if (!this.getCurrentAnim().equals(GameScreen.skillEffects[1])) {
                this.playAnimation(GameScreen.skillEffects[1], true);
            }

            if ((this.moveCode >> 2 & 3) % 2 == 0) {
                this.setMirror(2);
            } else {
                this.setMirror(0);
            }

        }
    }

    /**
     * At most one line shows at a time: a new one is chosen only when no bubble is up and
     * randomInt(200) falls below 10.
     */
    private void pickSpeech() {
        if (this.bubbleStartTime == 0L) {
            if (MathUtil.randomInt(200) < 10) {
                this.bubbleText = this.dialogLines[this.state][MathUtil.randomInt(this.dialogLines[this.state].length)];
                this.bubbleStartTime = System.currentTimeMillis();
            }

        }
    }

    /**
     * Turns back only when the next step does not reduce the squared distance from home and the
     * NPC is already at least 30 px out. Example: home (0,0), NPC at (30,0) heading +x at speed 2:
     * distance squared is 900 now and 1024 next, so it turns; heading -x gives 784 and it keeps
     * going.
     */
    private boolean shouldTurnBack() {
        int dx = this.getX() - this.homeX;
        int dy = this.getY() - this.homeY;
        int distSq = dx * dx + dy * dy;
        int nextDx = this.getX() + this.getDx() * this.wanderSpeed - this.homeX;
        int nextDy = this.getY() + this.getDy() * this.wanderSpeed - this.homeY;
        int nextDistSq = nextDx * nextDx + nextDy * nextDy;
        if (nextDistSq < distSq) {
            return false;
        } else {
            return distSq >= 900;
        }
    }

    private boolean isNearTarget() {
        int dx = this.getX() - this.targetX;
        int dy = this.getY() - this.targetY;
        return dx * dx + dy * dy <= 2500;
    }

    private boolean isFarFromHome() {
        int dx = this.getX() - this.homeX;
        int dy = this.getY() - this.homeY;
        return dx * dx + dy * dy >= 3600;
    }

    /**
     * Decodes bits 2-3 of moveCode: 0 stays 0, 1 becomes -1 and 2 becomes +1. For code 9 (binary
     * 1001) the field is 2, giving +1. getDy applies the same rule to bits 0-1.
     */
    private int getDx() {
        int dir = this.moveCode >> 2 & 3;
        if (dir == 1) {
            dir = -1;
        } else if (dir == 2) {
            dir = 1;
        }

        return dir;
    }

    private int getDy() {
        int dir = this.moveCode & 3;
        if (dir == 1) {
            dir = -1;
        } else if (dir == 2) {
            dir = 1;
        }

        return dir;
    }

    public void setPauseStartTime(long time) {
        this.pauseStartTime = time;
    }

    public long getPauseStartTime() {
        return this.pauseStartTime;
    }

    public void setLastActTick(int tick) {
        this.lastActTick = tick;
    }

    public void setWaypoints(int[][] points) {
        this.waypoints = points;
    }

    public int getLastActTick() {
        return this.lastActTick;
    }

    public int[][] getWaypoints() {
        return this.waypoints;
    }

    // a fleeing roamer does not start a battle on contact
    public boolean isIdle() {
        return this.state != STATE_FLEE;
    }

    /**
     * Draws the overlays only while enabled and visible2, after the superclass paint; animTick
     * advances on every call regardless.
     */
    public void paint(Graphics g) {
        super.paint(g);
        ++this.animTick;
        if (this.enabled && this.visible2) {
            int labelOffset = 0;
            // The name shows for depth 1 or 3, and for depth 0 or 2 only while paused. Each text
            // is drawn in black at (+1,0) and (0,-1), then in colour on top, giving a dark edge.
            // Anchor 33 is Graphics.BOTTOM | Graphics.HCENTER.
            if (this.getLabel() != null && ((this.depth == 0 || this.depth == 2) && this.isPaused() || this.depth == 1 || this.depth == 3)) {
                labelOffset = TextHelper.fontHeight;
                g.setFont(TextHelper.font);
                g.setColor(0);
                g.drawString(this.getLabel(), this.getX() + Sprite.getCameraX() + 1, this.getY() + Sprite.getCameraY() - this.getHeight(), 33);
                g.drawString(this.getLabel(), this.getX() + Sprite.getCameraX(), this.getY() + Sprite.getCameraY() - this.getHeight() - 1, 33);
                g.setColor(16777215);
                g.drawString(this.getLabel(), this.getX() + Sprite.getCameraX(), this.getY() + Sprite.getCameraY() - this.getHeight(), 33);
            }

            if (this.bubbleText != null && this.bubbleStartTime != 0L) {
                g.setFont(TextHelper.font);
                g.setColor(0);
                g.drawString(this.bubbleText, this.getX() + Sprite.getCameraX() + 1, this.getY() + Sprite.getCameraY() - this.getHeight() - labelOffset, 33);
                g.drawString(this.bubbleText, this.getX() + Sprite.getCameraX(), this.getY() + Sprite.getCameraY() - this.getHeight() - labelOffset - 1, 33);
                // The char literal widens to 65535, that is 0x00FFFF, so the speech line is drawn
                // in cyan rather than the name's white (16777215).
                g.setColor('\uffff');
                g.drawString(this.bubbleText, this.getX() + Sprite.getCameraX(), this.getY() + Sprite.getCameraY() - this.getHeight() - labelOffset, 33);
                // The image sits one font height higher while a line is showing. Its bob offset,
                // from animTick / 2 % 4, runs 0, 1, 2, 2, each value held for two paints.
                g.drawImage(ResourceLoader.loadImage("r/npc3.hf"), this.getX() + Sprite.getCameraX(), this.getY() + Sprite.getCameraY() - this.getHeight() - labelOffset + 2 - TextHelper.fontHeight + (this.animTick / 2 % 4 > 1 ? 2 : this.animTick / 2 % 4), 33);
            } else {
                g.drawImage(ResourceLoader.loadImage("r/npc3.hf"), this.getX() + Sprite.getCameraX(), this.getY() + Sprite.getCameraY() - this.getHeight() - labelOffset + 2 + (this.animTick / 2 % 4 > 1 ? 2 : this.animTick / 2 % 4), 33);
            }

        }
    }

    /**
     * Only names [0] and [1] are needed; [1] is the animation that moveToward and pickNewDirection
     * play while moving.
     */
    public String[] getRequiredPaths() {
        return new String[]{GameScreen.skillEffects[0], GameScreen.skillEffects[1]};
    }
}
