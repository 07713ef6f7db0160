/*
 * Unit extends Actor2 into a role sprite. It holds many stat and account fields filled through
 * plain setters, picks animation files from its state and the requested animation name, drags up
 * to three CharacterRole followers along a trail of its own past positions, and paints name, title
 * and marker overlays over the base sprite. handleKey, moveTo and setPosition write the 20-entry
 * history array, and followers are then placed from entries 5, 9 and 13 of it. loadStanceSprite
 * and playAnimation hand file lists to Actor2's loaders, and playAnimation and syncFrames are also
 * passed on to each follower present. getActor builds a detached copy that reloads the
 * skillEffects[0] animation from the copied stats.
 */
package game.sprite;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.core.Sprite;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import app.text.RichTextBlock;
import app.util.GameFormulas;
import game.ui.WorldScene;

public class Unit extends Actor2 {

    private int hpBonus;
    private long startTime;
    private long endTime;
    private int nameId;
    private String label3;
    private boolean selected;
    private int shortName;
    private long battleTime;
    private int baseSpeed;
    private int rank;
    private int morale;
    private int cost;
    private String resolveForm;
    private int passiveSkill;
    private String pleaseForm;
    private int strength;
    private String description;
    private int health;
    /**
     * Read by isLeftRightClicked, which is true only for 1, 2 and 3, so a fresh unit starting at 0
     * reports false.
     */
    private int status = 0;
    private long timestamp;
    private int mana;
    /**
     * Written by setFrames and read back by getBonusArray under that other name. The array is kept
     * by reference, so later changes a caller makes to it show up here.
     */
    private int[] frames;
    private String shortNameText;
    private int damage;
    private int xstart;
    /**
     * Written by setHitBoxes and read by getSlotIds under those different names, and kept by
     * reference.
     */
    private int[] sprites;
    private int attack;
    private int restTime;
    private String subText;
    private int extra2;
    private String text;
    private Vector menu;

    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_5 = 5;

    private String info;
    private boolean clicked;
    private String tip;
    private int command;
    private int ystart;
    private int score;
    private String listName;
    private int ammo;
    private String image;
    private int bonus;
    private RichTextBlock item;
    private int scale;
    private int rotate;
    private int grade;
    private int defense;
    private boolean buffered;
    private boolean highlight;

    /**
     * Starts at 1, and setDirection turns 0 into 1, so a value set through the setter is never 0.
     * Both animation loaders place it in the arm file name "role/<step>_<direction>_arm.hf".
     */
    private int direction = 1;

    private String skin;
    private int offenseHere;
    private int tension;
    private int offense;
    private int reach;
    private int duration;
    private int team;
    private boolean isActive;
    private int group;
    private String nameText;
    private String nameTag;
    private boolean isDead;
    private String target;

    /**
     * Holds String values only, since getProperty casts what it finds. The 6 is just the initial
     * capacity, and the table grows as needed.
     */
    private Hashtable properties = new Hashtable(6);

    // last 20 positions: mirror, x, y
    protected int history[][] = new int[20][3];
    protected int counter[] = new int[3];
    /**
     * Three follower slots. Slot i is placed from history entry 5 + 4 * i, that is entries 5, 9
     * and 13, so each follower trails further back than the one before. Null slots are skipped
     * everywhere the array is walked.
     */
    protected CharacterRole subUnits[] = new CharacterRole[3];

    private int index;
    private boolean locked;
    private boolean local;

    /**
     * Raised by one on every paint call and taken modulo 5 to pick the marker's bob step.
     */
    private int drawTick;
    /**
     * A five-step bounce cycle. Each value times 17 is the x offset of a 17-pixel-wide cell cut
     * from the marker image, so the marker shows cells 0, 1, 2, 1, 0 in turn.
     */
    private int[] bobOffsets = new int[]{0, 1, 2, 1, 0};

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isDead() {
        return isDead;
    }

    public void setDead(boolean dead) {
        isDead = dead;
    }

    public int getTeam() {
        return team;
    }

    public void setTeam(int team) {
        this.team = team;
    }

    // 1 while the unit fights a local battle (BattleScene sets it), 0 otherwise
    private int battleState;

    public void setBattleState(int battleState) {
        this.battleState = battleState;
    }

    /**
     * Any nonzero value counts as engaged, not only the value 1.
     */
    public boolean isEngaged() {
        return battleState != 0;
    }

    public final String getSkin() {
        return skin;
    }

    public final int getReach() {
        return reach;
    }

    public final void setReach(int f) {
        reach = f;
    }

    public final void setSkin(String s) {
        skin = s;
    }

    /**
     * The value lives in offenseHere, and setWidthValue is its only writer in this class; height
     * and x offset likewise live in tension and offense.
     */
    public final int getWidthValue() {
        return offenseHere;
    }

    public final void setWidthValue(int f) {
        offenseHere = f;
    }

    public final int getHeightValue() {
        return tension;
    }

    public final void setHeightValue(int f) {
        tension = f;
    }

    public final int getXOffset() {
        return offense;
    }

    public final void setXOffset(int f) {
        offense = f;
    }

    /**
     * Hashtable rejects a null name or value with a NullPointerException, so both must be
     * non-null.
     */
    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    /**
     * Returns null for a name never set. Lookup goes by String equals, not by identity.
     */
    public String getProperty(String name) {
        return (String) properties.get(name);
    }

    public RichTextBlock getItem() {
        return item;
    }

    /**
     * Overloads setShortName(int). This String version fills shortNameText, read by
     * getShortNameText and getResidence, while the int version fills the separate shortName field.
     */
    public void setShortName(String shortNameText) {
        this.shortNameText = shortNameText;
    }

    public String getShortNameText() {
        return shortNameText;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }

    public void setExtra2(int extra2) {
        this.extra2 = extra2;
    }

    public void setMenu(Vector menu) {
        this.menu = menu;
    }

    public Vector getMenu() {
        return menu;
    }

    public int getExtra2() {
        return extra2;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setRestTime(int action) {
        this.restTime = action;
    }

    public int getRestTime() {
        return restTime;
    }

    public void setSubText(String string) {
        this.subText = string;
    }

    public String getSubText() {
        return subText;
    }

    public void setHitBoxes(int[] sprites) {
        this.sprites = sprites;
    }

    public int[] getSlotIds() {
        return sprites;
    }

    /**
     * Hands the position to Actor2 with a fixed third argument of 1. Every field of this class
     * keeps its declared default until set.
     */
    public Unit(int x, int y) {
        super(x, y, 1);
    }

    /**
     * Loads animation file paths.
     */
    public void loadStanceSprite(String roleImg, boolean isLoop) {
        // Both keys are built from the code, level, armor and step already on the unit, so these
        // must be set before this call, as getActor does. The local skin shadows the skin field,
        // which is neither read nor changed here.
        String skin = TextHelper.buildRoleId(getCode(), getLevel(), getArmor());
        String spritePath = TextHelper.buildRoleKey(getCode(), getStep(), roleImg);

        // täter and the two data paths stay null unless a branch below fills them, and they are
        // passed on as they are.
        String täter[] = null;
        String spritePathBin = null;
        String spritePathIndex = null;
        // Only the names skillEffects[0] and [1] fill in files. For any other name setAnimationSet
        // is still called, with all three paths null.
        if (roleImg.equals(GameScreen.skillEffects[0])
            || roleImg.equals(GameScreen.skillEffects[1])) {

            // With state nonzero and the unit not hidden, the list gets a fourth file named from
            // getHorseId(), and the data files get a suffix chosen by state: 1, 10 and 11 use _h;
            // 2 to 5 use _h1; 6 and above (other than 10 and 11) use _h2. For example, state 7
            // gives <key>_h2.bin and <key>_h2_i.bin. A negative state matches none of these and
            // leaves the paths null.
            if (state != 0 && !hidden) {
                if (state != 1 && state != 11 && state != 10) {
                    if (state > 1 && state < 6) {
                        täter = new String[]{
                            getImagePath(),
                            skin + "_b.hf",
                            "role/" + getStep() + "_" + direction + "_arm.hf",
                            "role/h_" + getHorseId() + ".hf"
                        };
                        // preload gets the base key without an extension, while the two paths
                        // passed on append .bin and _i.bin to that same key.
                        ResourceLoader.preload(spritePath + "_h1");
                        spritePathBin = spritePath + "_h1.bin";
                        spritePathIndex = spritePath + "_h1_i.bin";
                    } else if (state > 5) {
                        täter = new String[]{
                            getImagePath(),
                            skin + "_b.hf",
                            "role/" + getStep() + "_" + direction + "_arm.hf",
                            "role/h_" + getHorseId() + ".hf"
                        };
                        ResourceLoader.preload(spritePath + "_h2");
                        spritePathBin = spritePath + "_h2.bin";
                        spritePathIndex = spritePath + "_h2_i.bin";
                    }
                } else {
                    täter = new String[]{
                        getImagePath(),
                        skin + "_b.hf",
                        "role/" + getStep() + "_" + direction + "_arm.hf",
                        "role/h_" + getHorseId() + ".hf"
                    };
                    ResourceLoader.preload(spritePath + "_h");
                    spritePathBin = spritePath + "_h.bin";
                    spritePathIndex = spritePath + "_h_i.bin";
                }
            } else if (frameNames != null) {
                täter = new String[]{
                    "role/" + frameNames[0] + ".hf",
                    "role/" + frameNames[1] + ".hf"
                };
                ResourceLoader.preload("role/" + frameNames[2] + "_" + roleImg);
                spritePathBin = "role/" + frameNames[2] + "_" + roleImg + ".bin";
                spritePathIndex = "role/" + frameNames[2] + "_" + roleImg + "_i.bin";
            } else {
                täter = new String[]{
                    getImagePath(),
                    skin + "_b.hf",
                    "role/" + getStep() + "_" + direction + "_arm.hf"
                };
                ResourceLoader.preload(spritePath);
                spritePathBin = spritePath + ".bin";
                spritePathIndex = spritePath + "_i.bin";
            }
        }
        // Unlike playAnimation, this goes to setAnimationSet and is not passed on to the
        // followers.
        super.setAnimationSet(roleImg, täter, spritePathBin, spritePathIndex, isLoop);
    }

    /**
     * Runs the parent sync first and then each non-null follower, so the followers' frames stay in
     * step with this unit.
     */
    public void syncFrames() {
        super.syncFrames();
        for (int i = 0; i < subUnits.length; ++i) {
            if (subUnits[i] != null) {
                subUnits[i].syncFrames();
            }
        }
    }

    /**
     * Loads and starts an animation; standing and walking animations are passed on to the sub units.
     */
    public void playAnimation(String roleImg, boolean isLoop) {
        // Builds the same two keys as loadStanceSprite, from code, level, armor and step.
        String skin = TextHelper.buildRoleId(getCode(), getLevel(), getArmor());
        String spritePath = TextHelper.buildRoleKey(getCode(), getStep(), roleImg);

        String täter[] = null;
        String spritePathBin = null;
        String spritePathIndex = null;
        if (roleImg.equals(GameScreen.skillEffects[0])
            || roleImg.equals(GameScreen.skillEffects[1])) {

            // Uses the same state rules as loadStanceSprite: 1, 10 and 11 give _h; 2 to 5 give
            // _h1; 6 and up give _h2; a negative state gives nothing. There is no frameNames case
            // here, so state 0 or a hidden unit always gets the three-file plain list.
            if (state != 0 && !hidden) {
                if (state != 1 && state != 11 && state != 10) {
                    if (state > 1 && state < 6) {
                        täter = new String[]{
                            getImagePath(),
                            skin + "_b.hf",
                            "role/" + getStep() + "_" + direction + "_arm.hf",
                            "role/h_" + getHorseId() + ".hf"
                        };
                        ResourceLoader.preload(spritePath + "_h1");
                        spritePathBin = spritePath + "_h1.bin";
                        spritePathIndex = spritePath + "_h1_i.bin";
                    } else if (state > 5) {
                        täter = new String[]{
                            getImagePath(),
                            skin + "_b.hf",
                            "role/" + getStep() + "_" + direction + "_arm.hf",
                            "role/h_" + getHorseId() + ".hf"
                        };
                        ResourceLoader.preload(spritePath + "_h2");
                        spritePathBin = spritePath + "_h2.bin";
                        spritePathIndex = spritePath + "_h2_i.bin";
                    }
                } else {
                    täter = new String[]{
                        getImagePath(),
                        skin + "_b.hf",
                        "role/" + getStep() + "_" + direction + "_arm.hf",
                        "role/h_" + getHorseId() + ".hf"
                    };
                    ResourceLoader.preload(spritePath + "_h");
                    spritePathBin = spritePath + "_h.bin";
                    spritePathIndex = spritePath + "_h_i.bin";
                }
            } else {
                täter = new String[]{
                    getImagePath(),
                    skin + "_b.hf",
                    "role/" + getStep() + "_" + direction + "_arm.hf"
                };
                ResourceLoader.preload(spritePath);
                spritePathBin = spritePath + ".bin";
                spritePathIndex = spritePath + "_i.bin";
            }

            // Followers get the same name and loop flag and build their own paths from their own
            // stats. This happens only for skillEffects[0] and [1].
            super.loadAnimation(roleImg, täter, spritePathBin, spritePathIndex, isLoop);
            for (int i = 0; i < subUnits.length; ++i) {
                if (subUnits[i] != null) {
                    subUnits[i].playAnimation(roleImg, isLoop);
                }
            }
        } else if (roleImg.equals(GameScreen.skillEffects[2])
            || roleImg.equals(GameScreen.skillEffects[3])
            || roleImg.equals(GameScreen.skillEffects[4])
            || roleImg.equals(GameScreen.skillEffects[5])
            || roleImg.equals(GameScreen.skillEffects[7])
            || roleImg.equals(GameScreen.skillEffects[8])) {

            String attackFiles[] = {
                getImagePath(),
                skin + "_b.hf",
                "role/" + getStep() + "_" + direction + "_arm.hf",
                skin + "_att.hf",
                "role/" + getStep() + "_eff.hf"
            };

            // This key has no state suffix, so every state reads <key>.bin and <key>_i.bin.
            ResourceLoader.preload(spritePath);

            super.loadAnimation(roleImg, attackFiles, spritePath + ".bin", spritePath + "_i.bin", isLoop);
        }
    }

    public void handleKey(int keyStates, int pointerX) {

        // moveBy runs first, so entry 0 of the trail records the position after this step, not
        // before it.
        super.moveBy(keyStates, pointerX);
        // shift the position history by one and record the current position
        for (int i = history.length - 1; i >= 0; --i) {

            // The loop runs from the end downward, so each entry copies its neighbour before that
            // neighbour is overwritten. Entry 19 drops off and entry 0 takes the new mirror and
            // position. Running upward would copy entry 0 into every slot.
            if (i == 0) {
                history[i][0] = mirror;
                history[i][1] = getX();
                history[i][2] = getY();
            } else {

                history[i][0] = history[i - 1][0];
                history[i][1] = history[i - 1][1];
                history[i][2] = history[i - 1][2];
            }
        }

        // Slot 0 trails 5 moves behind, slot 1 trails 9 and slot 2 trails 13. Entries stay 0 until
        // enough moves are recorded, and an entry with x or y equal to 0 is skipped, leaving that
        // follower where it was.
        for (int i = subUnits.length - 1; i >= 0; --i) {
            if (subUnits[i] != null && history[5 + i * 4][1] != 0 && history[5 + i * 4][2] != 0) {
                subUnits[i].setMirror(history[5 + i * 4][0]);
                subUnits[i].setPosition(history[5 + i * 4][1], history[5 + i * 4][2]);
            }
        }
    }

    /**
     * Rebuilds the whole trail from the current position rather than shifting it. The loop runs
     * upward, so each entry copies the one just written and takes 1 off y, leaving entry i with
     * the current mirror and x and a y of y minus i. With y = 100, entries 5, 9 and 13 hold y 95,
     * 91 and 87.
     */
    private void updateRecord() {

        for (int i = 0; i < history.length; ++i) {

            if (i == 0) {
                history[i][0] = mirror;
                history[i][1] = getX();
                history[i][2] = getY();
            } else {

                history[i][0] = history[i - 1][0];
                history[i][1] = history[i - 1][1];
                history[i][2] = history[i - 1][2] - 1;
            }
        }
    }

    /**
     * setPosition rebuilds the trail first, so the followers land on the fresh entries. With the
     * unit at (40, 100) they go to (40, 95), (40, 91) and (40, 87) with the unit's mirror. If x is
     * 0, or y minus 5, 9 or 13 is 0, that follower is not moved.
     */
    public void moveTo(int x, int y) {
        setPosition(x, y);
        for (int i = subUnits.length - 1; i >= 0; --i) {
            if (subUnits[i] != null && history[5 + i * 4][1] != 0 && history[5 + i * 4][2] != 0) {
                subUnits[i].setMirror(history[5 + i * 4][0]);
                subUnits[i].setPosition(history[5 + i * 4][1], history[5 + i * 4][2]);
            }
        }
    }

    /**
     * Every position set through this override resets the trail via updateRecord, replacing the
     * walked path that handleKey built up.
     */
    public void setPosition(int x, int y) {

        super.setPosition(x, y);
        updateRecord();
    }

    /**
     * index must be 0 to 2. Other values throw ArrayIndexOutOfBoundsException, in some cases only
     * after the follower has already been moved.
     */
    public void setSubUnit(CharacterRole subunit, int index) {
        // The unit's own mirror is set first as a fallback and is replaced by the trail entry's
        // mirror when that entry is filled.
        subunit.setMirror(mirror);
        // An entry with x or y of 0 counts as not yet recorded, so the follower starts on the
        // unit's own position.
        if (history[5 + index * 4][1] == 0 || history[5 + index * 4][2] == 0) {
            subunit.setPosition(
                getX(),
                getY());
        } else {

            subunit.setMirror(history[5 + index * 4][0]);
            subunit.setPosition(
                history[5 + index * 4][1],
                history[5 + index * 4][2]);
        }

        subUnits[index] = subunit;
    }

    /**
     * Clears sub units.
     */
    public void resetFollowers() {
        // A new array replaces the old one. Any array handed out earlier by getSubUnits keeps the
        // old followers and no longer affects this unit.
        subUnits = null;
        subUnits = new CharacterRole[3];
    }

    /**
     * Returns the live array, so writing into it changes this unit's followers directly.
     */
    public CharacterRole[] getSubUnits() {
        return subUnits;
    }

    public int getHpBonus() {
        return hpBonus;
    }

    /**
     * getSilver and getGold read startTime and endTime, which setStartTime and setEndTime fill
     * from int values widened to long.
     */
    public long getSilver() {
        return startTime;
    }

    public long getGold() {
        return endTime;
    }

    public String getTip() {
        return tip;
    }

    public int getNameId() {
        return nameId;
    }

    public int getShortName() {
        return shortName;
    }

    public int getRank() {
        return rank;
    }

    public String getLabel3() {
        return label3;
    }

    public int getMorale() {
        return morale;
    }

    public void setCostValue(int cost) {
        this.cost = cost;
    }

    public int getCostValue() {
        return cost;
    }

    public String getResolveForm() {
        return resolveForm;
    }

    public String getDescription() {
        return description;
    }

    public void setHpBonus(int hpBonus) {
        this.hpBonus = hpBonus;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
    }

    public void setShortName(int shortName) {
        this.shortName = shortName;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLabel3(String label3) {
        this.label3 = label3;
    }

    public void setMorale(int morale) {
        this.morale = morale;
    }

    public void setPleaseForm(String code) {
        this.pleaseForm = code;
    }

    public String getPleaseForm() {
        return pleaseForm;
    }

    public void setResolveForm(String form) {
        this.resolveForm = form;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public int getBaseSpeed() {
        return baseSpeed;
    }

    public void setBaseSpeed(int number) {
        this.baseSpeed = number;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setMana(int mana) {
        this.mana = mana;
    }

    public int getMana() {
        return mana;
    }

    public void setFrames(int[] frames) {
        this.frames = frames;
    }

    public int[] getBonusArray() {
        return frames;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }

    public void setXStart(int x) {
        this.xstart = x;
    }

    public void setYStart(int y) {
        this.ystart = y;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPassiveSkill(int passiveSkill) {
        this.passiveSkill = passiveSkill;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public void setAmmo(int count) {
        this.ammo = count;
    }

    public void setImage(String name) {
        this.image = name;
    }

    public void setAttack(int attack) {
        this.attack = attack;
    }

    /**
     * 0 becomes 1, so the arm file name never carries 0 when the value is set through here.
     * Negative and other values are kept as given.
     */
    public void setDirection(int direction) {
        if (direction == 0) {
            direction = 1;
        }
        this.direction = direction;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setRotation(int rotate) {
        this.rotate = rotate;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setDefense(int defense) {
        this.defense = defense;
    }

    public void setBuffered(boolean buffered) {
        this.buffered = buffered;
    }

    public int getXStart() {
        return xstart;
    }

    public int getYStart() {
        return ystart;
    }

    public int getBonus() {
        return bonus;
    }

    public int getIndex() {
        return index;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getPassiveSkill() {
        return passiveSkill;
    }

    public int getStrength() {
        return strength;
    }

    public int getScore() {
        return score;
    }

    public String getListName() {
        return listName;
    }

    public int getAmmo() {
        return ammo;
    }

    public String getImage() {
        return image;
    }

    public int getAttack() {
        return attack;
    }

    public int getDirection() {
        return direction;
    }

    public String getTarget() {
        return target;
    }

    public int getScale2() {
        return scale;
    }

    public int getRotation() {
        return rotate;
    }

    public int getGrade() {
        return grade;
    }

    public int getDefense() {
        return defense;
    }

    public boolean isBuffered() {
        return buffered;
    }

    /**
     * True only for status 1, 2 or 3. The default 0 and every other value give false.
     */
    public boolean isLeftRightClicked() {
        return status == 1 || status == 2 || status == 3;
    }

    public void tickIdle() {

    }

    /**
     * Lists the eight names for which playAnimation loads files: skillEffects indices 0 to 5, 7
     * and 8, with 6 left out in both places.
     */
    public String[] getRequiredPaths() {
        return new String[]{
            GameScreen.skillEffects[0],
            GameScreen.skillEffects[1],
            GameScreen.skillEffects[2],
            GameScreen.skillEffects[3],
            GameScreen.skillEffects[4],
            GameScreen.skillEffects[5],
            GameScreen.skillEffects[7],
            GameScreen.skillEffects[8]};
    }

    /**
     * The constructor gets getWidth() and getHeight() as its two arguments. Only what is set below
     * carries over; local, team, battleState, the trail and the account fields keep their
     * defaults.
     */
    public Unit getActor() {
        Unit item = new Unit(getWidth(), getHeight());
        item.clearFlags();
        item.setId(getId());
        item.setLabel(getLabel());
        item.setLevel(getLevel());
        item.setCode(getCode());
        item.setLuck(getLuck());
        item.setArmor(getArmor());
        item.setDirection(getDirection());
        item.setWeight(getWeight());
        // Spirit is read back from the copy's weight just set, so it equals this unit's weight.
        // Tension is taken the same way from the copied shield.
        item.setSpirit(item.getWeight());
        item.setDexterity(getDexterity());
        item.setSight(getSight());
        item.setEndurance(getEndurance());
        item.setVitality(getVitality());
        item.setShield(getShield());
        item.setTension(item.getShield());
        item.setReach(getReach());
        item.setStrength(getStrength());
        item.setAgility(getAgility());
        item.setCooldown(getCooldown());
        item.setMana(getMana());
        item.setHeal(getHeal());
        item.setParry(getParry());
        item.setRage(getRage());
        item.setRange(getRange());
        item.setHealth(getHealth());
        item.setExperience(getExperience());
        item.setAttack(getAttack());
        item.setDefense(getDefense());
        item.setSprites(getSprites());
        item.setSpeed(getSpeed());
        item.setFrameNames(getFrameNames());
        item.setName(getName());
        item.setCamp(getCamp());
        item.setCount(getCount());
        // count2 is copied through getExpRate, which returns count2.
        item.setCount2(getExpRate());
        // getPlainText gives the label without the nameTag prefix that getLabel adds for a
        // non-local unit.
        item.onItemSelected(getPlainText());
        item.setLocked(isLocked());
        ResourceLoader.load(this, true, 2);
        // Runs after code, level, armor, direction and frameNames are copied, because
        // loadStanceSprite builds its paths from them.
        item.loadStanceSprite(GameScreen.skillEffects[0], true);
        item.setRotation(getRotation());
        item.setScale(getScale());
        // Each follower is duplicated through copy(), and empty slots stay null in the new array.
        for (int i = 0; i < subUnits.length; ++i) {
            if (subUnits[i] != null) {
                item.subUnits[i] = subUnits[i].copy();
            }
        }
        item.setMorale(getMorale());
        item.setCostValue(getCostValue());
        item.setBonus(getBonus());
        item.setHaste(getHaste());
        item.setWisdom(getWisdom());
        item.setFortune(getFortune());
        item.setLabel(getLabel2());
        item.setCrit(getCrit());
        item.setIntellect(getIntellect());
        item.setMastery(getMastery());
        item.setEvasion(getEvasion());
        item.setPower(getPower());
        item.setVigor(getVigor());
        item.setFocus(getFocus());
        item.setResolve(getResolve());
        item.setDead(isDead());
        item.setVisible2(isVisible2());
        item.setCharm(getCharm());
        item.setRank(getRank());
        // Set last, so the copy's nameTag is rebuilt from this name text.
        item.setNameText(getNameText());
        return item;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setLocal(boolean me) {

        this.local = me;
    }

    public void paint(Graphics g) {
        super.paint(g);

        // Overlays sit 34 pixels above the unit's point, or 46 when state is above 0.
        int positionY = 34;
        if (state > 0) {
            positionY = 46;
        }

        // Counts once per paint call, so the marker's bob speed follows the paint rate.
        ++drawTick;

        // Only the local unit gets the marker: a 17 by 22 cell of r/me.hf at x 17 *
        // bobOffsets[drawTick % 5], anchored by its bottom centre. Its bottom sits one font height
        // above the overlay base (two when label3 is shown), then 4 pixels lower. At drawTick 7
        // the step is 7 % 5 = 2, so the cell starts at x 34.
        if (local) {
            // bobbing marker above the own unit
            g.drawRegion(ResourceLoader.loadImage("r/me.hf")
                , 17 * bobOffsets[drawTick % 5]
                , 0
                , 17
                , 22
                , 0, getX() + Sprite.getCameraX()
                , getY() + Sprite.getCameraY() - positionY
                - (getLabel3() == null ? TextHelper.fontHeight : TextHelper.fontHeight * 2)
                + 4
                , Graphics.HCENTER | Graphics.BOTTOM);
        }

        // Nothing but the marker is drawn unless both enabled and visible2 are true.
        if (enabled && visible2) {

            // label3 shows for depth 2 or 3, and for depth 0 or 1 only on the local unit. It sits
            // one font height above the name line.
            if (getLabel3() != null
                && (((depth == 0 || depth == 1) && local) || depth == 2 || depth == 3)) {
                g.setFont(TextHelper.font);
                // Two black copies, one a pixel right and one a pixel up, form a shadow under the
                // coloured copy drawn last: cyan 0x33ffff when selected, yellow 0xffff00
                // otherwise.
                g.setColor(0x000000);
                g.drawString(getLabel3(), getX() + Sprite.getCameraX() + 1, getY() + Sprite.getCameraY() - positionY - TextHelper.fontHeight, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString(getLabel3(), getX() + Sprite.getCameraX(), getY() + Sprite.getCameraY() - positionY - TextHelper.fontHeight - 1, Graphics.HCENTER | Graphics.BOTTOM);
                if (selected) {

                    g.setColor(0x33ffff);
                } else {
                    g.setColor(0xffff00);
                }
                g.drawString(getLabel3(), getX() + Sprite.getCameraX(), getY() + Sprite.getCameraY() - positionY - TextHelper.fontHeight, Graphics.HCENTER | Graphics.BOTTOM);
            }

            // getLabel here includes the nameTag prefix on non-local units.
            if (getLabel() != null) {

                // Dead units and team 1 always get a red 0xff3333 label, whatever the depth.
                // Others get yellow only under the same depth rule as label3, and otherwise get no
                // label.
                if ((isDead || team == 1)) {
                    g.setFont(TextHelper.font);
                    g.setColor(0x000000);
                    g.drawString(getLabel(), getX() + Sprite.getCameraX() + 1, getY() + Sprite.getCameraY() - positionY, Graphics.HCENTER | Graphics.BOTTOM);
                    g.drawString(getLabel(), getX() + Sprite.getCameraX(), getY() + Sprite.getCameraY() - positionY - 1, Graphics.HCENTER | Graphics.BOTTOM);
                    g.setColor(0xff3333);
                    g.drawString(getLabel(), getX() + Sprite.getCameraX(), getY() + Sprite.getCameraY() - positionY, Graphics.HCENTER | Graphics.BOTTOM);
                } else if (
                    ((depth == 0 || depth == 1) && local) || depth == 2 || depth == 3) {
                    g.setFont(TextHelper.font);
                    g.setColor(0x000000);
                    g.drawString(getLabel(), getX() + Sprite.getCameraX() + 1, getY() + Sprite.getCameraY() - positionY, Graphics.HCENTER | Graphics.BOTTOM);
                    g.drawString(getLabel(), getX() + Sprite.getCameraX(), getY() + Sprite.getCameraY() - positionY - 1, Graphics.HCENTER | Graphics.BOTTOM);
                    g.setColor(0xffff00);
                    g.drawString(getLabel(), getX() + Sprite.getCameraX(), getY() + Sprite.getCameraY() - positionY, Graphics.HCENTER | Graphics.BOTTOM);
                }

                // The icon goes left of the centred label: x is the centre minus half the label
                // width minus half the icon width, so a 40-pixel label with a 16-pixel icon puts
                // it 28 pixels left of centre. It is lifted by half of fontHeight minus the icon
                // height to centre it on the text line.
                if (isLarge()) {
                    GameScreen.zIcon.drawFrames(g, getX() + Sprite.getCameraX()
                        - TextHelper.stringWidth(getLabel()) / 2
                        - GameScreen.zIcon.getWidth()
                        + GameScreen.zIcon.getWidth() / 2, getY() + Sprite.getCameraY()
                        - positionY - (TextHelper.fontHeight - GameScreen.zIcon.getHeight()) / 2);
                    // zIcon is a static of GameScreen, so it advances once for each large unit
                    // painted rather than once per screen.
                    GameScreen.zIcon.advanceFrame();
                }
            }
        }
    }

    /**
     * setDamage and getDmg share the damage field under these different names.
     */
    public void setDamage(int i) {
        damage = i;
    }

    public int getDmg() {
        return damage;
    }

    /**
     * In paint, selected only switches label3 between cyan and yellow.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * setElapsed fills battleTime, which getOverloadEnd returns.
     */
    public void setElapsed(long elapsed) {
        this.battleTime = elapsed;
    }

    public long getOverloadEnd() {
        return battleTime;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getGroup() {
        return group;
    }

    /**
     * The tag is the first character in angle brackets, so "Lotus" gives "<L>". Null or empty text
     * clears the tag, and getLabel then falls back to the bare label.
     */
    public void setNameText(String nameText) {
        this.nameText = nameText;
        if (this.nameText != null && this.nameText.length() > 0) {
            nameTag = "<" + nameText.substring(0, 1) + ">";
        } else {
            this.nameTag = null;
        }
    }

    public String getNameText() {
        return nameText;
    }

    /**
     * Bypasses this class's getLabel override, so the nameTag prefix is never added.
     */
    public String getPlainText() {
        return super.getLabel();
    }

    /**
     * The local unit and any unit without a tag show the bare label. Others get the tag in front,
     * e.g. "<L>" followed by the label.
     */
    public String getLabel() {
        if (local || nameTag == null) {
            return super.getLabel();
        }
        return nameTag + super.getLabel();
    }

    // ---- account data of the player, filled from the server records ----

    private String nickname;
    private String charId;
    private int speed4;
    private int lockLevel;
    private int freePoints;
    private int pkMarks;
    private boolean redName;
    private String unitTag;
    private long experience;
    private int count2;
    private int priority2;
    private int counterValue;
    private int defense4;
    private int range2;
    private int rank3;
    private String shownTitle;
    private Vector children;
    private int houseLevel;
    private String apparel;
    private int mana2;
    private String note;
    private int tint;
    private int alpha;
    private boolean locked2;
    private int guildFlagId;
    private String statusText;
    private int height3;
    private int mana3;
    private int lockState;
    private int entryPoint;
    private String title;
    private int headIcon;
    private int serverId;
    private int teamId;
    private String iconName;
    private String items;
    private String effects;
    private String legionName;
    private String guildTitle;
    private int bonus2;
    private String masterName;
    private boolean masterAvailable;
    private int sessionId;
    private int accountLevel;
    private int taskState;
    private int tokenId;
    private long serverTime;
    private int autoFightType;
    private boolean autoFight;
    private int vipLevel;
    private int camp;
    private int relationCount;
    private int mateId;
    private String mateName;
    private String sectName;
    private int promotion;
    private int selectedTab;
    private boolean battling;
    private String residence;
    private int carried;
    private int carryCapacity;
    private int battlePower;
    private int stage;
    private int townX;
    private int townY;
    private int townId;
    // settings record (reply 319), in field order
    private int coins;
    private int battleWins;
    private int chatMode;
    private int noticeCount;
    private int rankPoints;
    private int reputation;
    private int dailyCount;
    private int mailCount;
    private int friendCount;
    private int titleId;
    private int levelCap;
    private int guildId;
    private int honorPoints;
    private int seasonRank;
    private int cityId;
    private int formationId;
    private int skinId;
    private int badgeCount;
    private int creditCount;
    private int eventStage;
    private int petId;
    private int signInDays;
    private int questCount;
    private int techLevel;
    private int arenaPoints;
    private int trainingLevel;
    private int moraleBonus;

    // name from reply 300 field 4: shown over the hero (label) and read as the hero's name
    public void setDisplayName(String name) {
        // onItemSelected runs before setName, and both receive the same text.
        onItemSelected(name);
        setName(name);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    // true while the player has not chosen a name yet (取名 sets it with setName)
    public boolean hasNoName() {
        // Both null and the empty string count as having no name.
        return getName() == null || getName().length() == 0;
    }

    public void setCharId(String charId) {
        this.charId = charId;
    }

    public void setSpeed4(int speed4) {
        this.speed4 = speed4;
    }

    public void setLockLevel(int lockLevel) {
        this.lockLevel = lockLevel;
    }

    // attribute points not yet assigned
    public void setWeight2(int freePoints) {
        // setWeight2 and getWeight2 only store and read freePoints; the inherited getWeight used
        // elsewhere here is a different value.
        this.freePoints = freePoints;
    }

    public int getWeight2() {
        return freePoints;
    }

    // the player's icon (reply 300 field 26, reply 306 field 1): the icon the nearby list shows, as field 6 of a role record
    public void setIconPath(String iconPath) {
        // Writes the same iconName field as setIconName, so whichever of the two runs last decides
        // what getIconId returns.
        this.iconName = iconPath;
    }

    // PK counter; above 2 the name is shown in red
    public void setCounter(int pkMarks) {
        // Stores only the count. redName is a separate flag set by setCounterFlag, and this class
        // never derives it from the count.
        this.pkMarks = pkMarks;
    }

    public int getPkMarks() {
        return pkMarks;
    }

    public void setCounterFlag(boolean redName) {
        this.redName = redName;
    }

    public boolean isRedName() {
        return redName;
    }

    public void setUnitTag(String unitTag) {
        this.unitTag = unitTag;
    }

    /**
     * Takes a long; getActor passes getExperience() straight through to the copy.
     */
    public void setExperience(long experience) {
        this.experience = experience;
    }

    public long getExperience() {
        return experience;
    }

    // experience still missing to the next level (the bar in FightScreen is experience / capacity)
    public long getExpToNext() {
        return GameFormulas.cumulativeCapacity(getArmor()) - experience;
    }

    public void setCount2(int count2) {
        this.count2 = count2;
    }

    // id of the role's residence (居住地): field 60 of reply 300, with the residence's name in reply 308
    public void setPriority2(int priority2) {
        this.priority2 = priority2;
    }

    public void setCounterValue(int counterValue) {
        this.counterValue = counterValue;
    }

    // carry limit (负重)
    public void setDefense4(int defense4) {
        this.defense4 = defense4;
    }

    public int getDefense4() {
        return defense4;
    }

    public void setRange2(int range2) {
        this.range2 = range2;
    }

    // sequence and text of the title currently shown
    public void setRank3(int rank3) {
        this.rank3 = rank3;
    }

    public void setLabel2(String shownTitle) {
        setLabel(shownTitle);
    }

    // the player's titles (ScoreEntry)
    public void setChildren(Vector children) {
        this.children = children;
    }

    /**
     * Returns the stored Vector itself, so changes made through it are seen by this unit.
     */
    public Vector getChildren() {
        return children;
    }

    public void setPivot(int houseLevel) {
        this.houseLevel = houseLevel;
    }

    /**
     * setPivot is the writer for houseLevel.
     */
    public int getHouseLevel() {
        return houseLevel;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    // head image key
    public void setApparel(String apparel) {
        this.apparel = apparel;
    }

    public String getHeadId() {
        return apparel;
    }

    public void setMana2(int mana2) {
        this.mana2 = mana2;
    }

    public int getMana2() {
        return mana2;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setTint(int tint) {
        this.tint = tint;
    }

    public int getTint() {
        return tint;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setLocked2(boolean locked2) {
        this.locked2 = locked2;
    }

    public void setGuildFlagId(int guildFlagId) {
        this.guildFlagId = guildFlagId;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setHeight3(int height3) {
        this.height3 = height3;
    }

    public void setMana3(int mana3) {
        this.mana3 = mana3;
    }

    // role list entry: 1 = locked, the title tells why
    public void setStar(int lockState) {
        this.lockState = lockState;
    }

    public int getLockState() {
        return lockState;
    }

    // map the role enters the world on
    public void setQuality(int entryPoint) {
        this.entryPoint = entryPoint;
    }

    public int getEntryPoint() {
        return entryPoint;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setHeadIcon(int headIcon) {
        this.headIcon = headIcon;
    }

    // server the unit belongs to (0 = own server)
    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    /**
     * Reads serverId, the field setServerId writes.
     */
    public int getState2() {
        return serverId;
    }

    // name of a role's other server (field 22 of a role record): the nickname a fight's rival and a chat partner carry
    public void setServerName(String serverName) {
        // Shares the nickname field with setNickname, so getNickname returns whichever was written
        // last.
        this.nickname = serverName;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getIconId() {
        return iconName;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public void setEffects(String effects) {
        this.effects = effects;
    }

    public void setGuildName(String legionName) {
        this.legionName = legionName;
    }

    public String getLegionName() {
        return legionName;
    }

    public void setGuildTitle(String guildTitle) {
        this.guildTitle = guildTitle;
    }

    public void setBonus2(int bonus2) {
        this.bonus2 = bonus2;
    }

    public int getBonus2() {
        return bonus2;
    }

    public String getMasterName() {
        return masterName;
    }

    public boolean canBeMaster() {
        return masterAvailable;
    }

    // id of the map the player stands on
    public int getMapId() {
        // Reads the shared WorldScene.map at call time and gives 0 when no map is loaded.
        return WorldScene.map == null ? 0 : WorldScene.map.getId();
    }

    // kind of the current map (5: no duels)
    public int getSceneType() {
        // Also 0 when WorldScene.map is null, so this 0 cannot be told apart from a real index 0.
        return WorldScene.map == null ? 0 : WorldScene.map.getLevelIndex();
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    // recharge state of the account (below 2: never recharged)
    public void setAccountLevel(int accountLevel) {
        this.accountLevel = accountLevel;
    }

    public int getRechargeFlags() {
        return accountLevel;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    public void setTokenId(int tokenId) {
        this.tokenId = tokenId;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * This int overload stores autoFightType for getAutoFightType, while the boolean overload
     * below stores the separate autoFight flag for isAutoFight.
     */
    public void setAutoFight(int autoFightType) {
        this.autoFightType = autoFightType;
    }

    public int getAutoFightType() {
        return autoFightType;
    }

    public void setAutoFight(boolean autoFight) {
        this.autoFight = autoFight;
    }

    public boolean isAutoFight() {
        return autoFight;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    /**
     * Any level above 0 counts; 0 and negative levels do not.
     */
    public boolean isVip() {
        return vipLevel > 0;
    }

    public void setCamp(int camp) {
        this.camp = camp;
    }

    public int getCamp() {
        return camp;
    }

    public void setRelationCount(int relationCount) {
        this.relationCount = relationCount;
    }

    public int getRelationCount() {
        return relationCount;
    }

    public void setMateId(int mateId) {
        this.mateId = mateId;
    }

    public void setMateName(String mateName) {
        this.mateName = mateName;
    }

    public void setSectName(String sectName) {
        this.sectName = sectName;
    }

    public void setPromotion(int promotion) {
        this.promotion = promotion;
    }

    /**
     * Writes selectedTab; promotion itself is written only by setPromotion.
     */
    public void applyPromotion(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    // attribute points are assigned by hand (no automatic assignment below level 20)
    public boolean isManualAlloc() {
        return locked2;
    }

    /**
     * Any nonzero mateId counts, whether or not a mate name is set.
     */
    public boolean isMarried() {
        return mateId != 0;
    }

    // attribute points 体 and 智 (力 and 敏 are strength and agility)
    public int getConstitution() {
        return speed4;
    }

    public int getIntelligence() {
        return lockLevel;
    }

    // total upgrade efficiency in percent (100 = no bonus); the parts are in getBonusArray()
    public int getEfficiencyBonus() {
        // Returns the same count2 as getExpRate.
        return count2;
    }

    public void setBattling(boolean battling) {
        this.battling = battling;
    }

    /**
     * Returns shortNameText, the same value getShortNameText gives, filled by
     * setShortName(String).
     */
    public String getResidence() {
        return shortNameText;
    }

    // the attribute page's two bars, as other players' info page shows them: hp / its most (weight, agility), mp / its most (shield, reach)
    public int getAttackScore() {
        return getWeight();
    }

    public int getDodgeScore() {
        return getAgility();
    }

    public int getGuardScore() {
        return getShield();
    }

    public int getCritScore() {
        return getReach();
    }

    public int getCarried() {
        return carried;
    }

    public int getCarryCapacity() {
        return carryCapacity;
    }

    // upgrade efficiency in percent (升级效率, field 39 of reply 300): no experience bar while it is 0
    public int getExpRate() {
        return count2;
    }

    public int getBattlePower() {
        return battlePower;
    }

    public int getStage() {
        return stage;
    }

    public int getTownX() {
        return townX;
    }

    public int getTownY() {
        return townY;
    }

    public int getTownId() {
        return townId;
    }

    public void setTownX(int townX) {
        this.townX = townX;
    }

    public void setTownY(int townY) {
        this.townY = townY;
    }

    public void setTownId(int townId) {
        this.townId = townId;
    }

    // where 回家 of the town-portal scroll leads: the residence (居住地) set with its name
    public int getHomeId() {
        // Returns priority2, the field setPriority2 fills.
        return priority2;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setBattleWins(int battleWins) {
        this.battleWins = battleWins;
    }

    public void setChatMode(int chatMode) {
        this.chatMode = chatMode;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public void setRankPoints(int rankPoints) {
        this.rankPoints = rankPoints;
    }

    public void setReputation(int reputation) {
        this.reputation = reputation;
    }

    public void setDailyCount(int dailyCount) {
        this.dailyCount = dailyCount;
    }

    public void setMailCount(int mailCount) {
        this.mailCount = mailCount;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public void setLevelCap(int levelCap) {
        this.levelCap = levelCap;
    }

    public void setGuildId(int guildId) {
        this.guildId = guildId;
    }

    public void setHonorPoints(int honorPoints) {
        this.honorPoints = honorPoints;
    }

    public void setSeasonRank(int seasonRank) {
        this.seasonRank = seasonRank;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setFormationId(int formationId) {
        this.formationId = formationId;
    }

    public void setSkinId(int skinId) {
        this.skinId = skinId;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setCreditCount(int creditCount) {
        this.creditCount = creditCount;
    }

    public void setEventStage(int eventStage) {
        this.eventStage = eventStage;
    }

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public void setSignInDays(int signInDays) {
        this.signInDays = signInDays;
    }

    public void setQuestCount(int questCount) {
        this.questCount = questCount;
    }

    public void setTechLevel(int techLevel) {
        this.techLevel = techLevel;
    }

    public void setArenaPoints(int arenaPoints) {
        this.arenaPoints = arenaPoints;
    }

    public void setTrainingLevel(int trainingLevel) {
        this.trainingLevel = trainingLevel;
    }

    public void setMoraleBonus(int moraleBonus) {
        this.moraleBonus = moraleBonus;
    }

}
