/*
 * Abstract base for an on-screen battle unit that extends ActorSprite with stats, paired state
 * flags and a one-shot overlay animation. Most numeric stats go through setters that split the
 * value into a random key and a remainder, and the matching getters add the two back together.
 * Each combat flag has a completion partner: clearing the flag also clears its partner, and the
 * isXComplete checks need both to be set. The overlay runs in three steps: loadRise loads its
 * images and tables and starts it, advanceFrame moves it on and frees it after the last frame, and
 * paint draws it over the base sprite. Subclasses must supply loadStanceSprite and
 * getRequiredPaths.
 */
package game.sprite;

import app.core.ActorSprite;
import app.core.Sprite;
import app.model.GameState;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Actor2 extends ActorSprite {
    
    // Each stat is stored as a random key plus the remainder, so the value
    // never sits in memory as a single plain number.
    private int level = 1;
    /**
     * Normally holds level % 10, written by setLevel, but setStep can overwrite it on its own;
     * getStep reads it back.
     */
    private int subLevel = 1;
    /**
     * This key and remainder pair is read and written by getLuck and setLuck, not by the health
     * accessors.
     */
    private int healthKey;
    private int health;
    private int armorKey;
    private int armor;
    private int weightKey;
    private int weight;
    private int agilityKey;
    private int agility;
    private int shieldKey;
    private int shield;
    private int reachKey;
    private int reach;
    /**
     * This pair backs getHealth and setHealth.
     */
    private int healthMask;
    private int healthValue;
    private int manaKey;
    private int mana;
    private int speed;
    private int speedKey;
    /**
     * Unlike most stats, scale and rank are plain values and are not split into a key and a
     * remainder.
     */
    private float scale;
    private int rank = 0;
    private int strengthKey;
    private int strength;
    private int parryKey;
    private int parry;
    private int defenseKey;
    private int defense;

    private int rageKey;
    private int rage;

    private int dexterityKey = 0;
    private int dexterity = 0;
    private int focusKey = 0;
    private int focus = 0;
    private int powerKey = 0;
    private int power = 0;
    private int masteryKey = 0;
    private int mastery = 0;
    private int evasionKey = 0;
    private int evasion = 0;
    private int enduranceKey = 0;
    private int endurance = 0;
    private int resolveKey = 0;
    private int resolve = 0;
    private int intellectKey = 0;
    private int intellect = 0;
    private int vitalityKey = 0;
    private int vitality = 0;
    private int moraleKey = 0;
    private int morale = 0;
    private int hasteKey = 0;
    private int haste = 0;
    private int charmKey = 0;
    private int charm = 0;
    private int fortuneKey = 0;
    private int fortune = 0;
    private int vigorKey = 0;
    private int vigor = 0;
    private int critKey = 0;
    private int crit = 0;
    private int sightKey = 0;
    private int sight = 0;
    private int wisdomKey = 0;
    private int wisdom = 0;

    private int bonusKey;
    private int bonus = 0;

    private int rangeKey;
    private int range;
    private int cooldownKey;
    private int cooldown;

    private int attackKey;
    private int attack;
    private int healKey;
    private int heal;

    private int spiritKey;
    private int spirit;
    private int tensionKey;
    private int tension;

    /**
     * Only the first entry is read here: getImagePath uses it when no name is set.
     */
    protected String[] frameNames;
    protected GameState[] sprites;

    private int count;

    private int depth2;
    private int height3;

    private boolean dead;

    private int slot;

    private int offset;

    private int pose;

    // State flags, each paired with a completion flag.
    private boolean active;
    private boolean activeDone;
    private boolean held;
    private boolean heldDone;
    private boolean guard;
    private boolean guardDone;
    private boolean stun;
    private boolean stunDone;
    private boolean hit;
    private boolean hitDone;
    private boolean dodgeEnabled;
    private boolean dodging;
    private boolean block;
    private boolean blockDone;
    private boolean knockdown;
    private boolean knockdownDone;
    private String name;
    private boolean silenced;
    private int priority;
    private boolean airborneDone;
    private boolean airborne;
    private boolean invincible;
    protected boolean visible3;
    // hidden players: no mount drawn on the map, no bars or marks in battle
    protected boolean hidden;

    /**
     * Numeric mode that getKind and getHorseId map to other codes; setState stores any int without
     * checking it.
     */
    protected int state;

    private boolean locked;

    // Set when the level is above 10
    protected boolean large;

    /**
     * A value of -1 is the only frame that lets setDodging(false) clear the dodging flag.
     */
    private int frame;

    // -- Rise animation state --

    private int riseFrame;
    /**
     * Number of frames in riseFrames, cached by loadRise; advanceFrame sets it back to 0 when the
     * animation ends.
     */
    private int riseLength;
    private Image[] riseImages;
    /**
     * Shared pool of part records, 6 bytes each, addressed by the part index stored in a frame.
     */
    private byte[] riseIndices;
    /**
     * One short array per animation frame, laid out as repeating triples of part index, x offset
     * and y offset.
     */
    private short[][] riseFrames;
    private boolean riseActive; // rise animation is currently playing

    public void setFrame(int f) {
        frame = f;
    }

    public int getFrame() {
        return frame;
    }

    public boolean isLarge() {
        return large;
    }

    /**
     * The flags are cleared first and their completion flags after. The second group matters for
     * held: setHeld(false) on a held actor only marks a pending release and leaves heldDone alone,
     * so setHeldDone(false) is what clears it. setDodging(false) changes nothing unless frame is
     * -1.
     */
    public void clearFlags() {
        setActive(false);
        setStun(false);
        setHeld(false);
        setKnockdown(false);
        setHit(false);
        setGuard(false);
        setAirborne(false);
        setBlock(false);
        setActiveDone(false);
        setStunDone(false);
        setHeldDone(false);
        setGuardDone(false);
        setHitDone(false);
        setKnockdownDone(false);
        setAirborneDone(false);
        setBlockDone(false);
        setDodging(false);
    }

    /**
     * Maps state to a kind code: 0 gives 4; 1, 10 and 11 give 5; 2 to 5 give 6; 6 to 9 give 7;
     * negatives and values above 11 fall back to 4. For example, state 7 returns 7 and state 12
     * returns 4.
     */
    public int getKind() {
        if (state == 0) {
            return 4;
        }
        if (state == 1 || state == 11 || state == 10) {
            return 5;
        }

        if (state > 1 && state < 6) {
            return 6;
        }

        if (state > 5 && state < 10) {
            return 7;
        } else {
            return 4;
        }
    }

    public void onStep(int step) {
        // No default behaviour
    }

    public void setState(int s) {
        state = s;
    }

    public int getState() {
        return state;
    }

    /**
     * Only state 1 mixes in the inherited mode field: with mode 3 the result is 1 * 10 + 3 = 13.
     * Every other state is returned unchanged.
     */
    public int getHorseId() {
        if (state == 1) {
            return state * 10 + mode;
        } else {
            return state;
        }
    }

    public Actor2(int x, int y, int p) {
        super(x, y, p);
    }

    public boolean isVisible2() {
        return visible3;
    }

    public void setVisible2(boolean v) {
        visible3 = v;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean h) {
        hidden = h;
    }

    // ===== Rise animation =====

    public void loadRise() {

        // Loads the four sheet images that a part record selects by its first byte. Every asset is
        // loaded before riseActive is set, so paint never reads a table that is still null.
        riseImages = new Image[] { ResourceLoader.loadImage("m/rise_0.hf"), ResourceLoader.loadImage("m/rise_1.hf"), ResourceLoader.loadImage("m/rise_2.hf"),
                ResourceLoader.loadImage("m/rise_3.hf") };

        ResourceLoader.preload("m/rise");

        // riseFrames fixes the animation length, and riseIndices supplies the part records those
        // frames point to.
        riseFrames = ResourceLoader.loadFrames("m/rise.bin");
        riseIndices = ResourceLoader.loadBytes("m/rise_i.bin");

        riseLength = riseFrames.length;
        riseFrame = 0;
        riseActive = true;
    }

    public void advanceFrame() {
        // The animation stops on the call made while the last frame is showing, so each frame gets
        // one tick. A one-frame animation ends on its first call. Dropping the arrays lets the
        // images be reclaimed once the animation is over.
        if (riseActive && riseFrame >= riseLength - 1) {
            // Last frame reached: stop the animation and release its data.
            riseActive = false;
            riseFrame = 0;
            riseLength = 0;
            riseImages = null;
            riseIndices = null;
            riseFrames = (short[][]) null;
        } else if (riseActive) {
            // The modulo only matters while riseFrame is below the last index; reaching the end is
            // handled by the branch above.
            riseFrame = (riseFrame + 1) % riseLength;
        }

        // The base sprite's own frame advance always runs, whether or not the rise animation is
        // playing.
        super.advanceFrame();
    }

    /**
     * The base sprite is painted first, so the rise parts land on top of it.
     */
    public void paint(Graphics g) {
        super.paint(g);

        // Draw the rise animation over the sprite
        if (riseActive) {
            // These locals are reused for every part. Despite their names they hold the sheet
            // index, source x and y, width, height and transform read from the part record.
            int frame = 0;

            int visible = 0;
            int active = 0;
            int state = 0;
            int dirtyX = 0;

            int slideX = 0;
            int tinted = 0;
            int transform = 0;
            int dirtyY = 0;

            // Moves through one frame's triples; a frame holding 9 shorts draws 3 parts.
            for (int i = 0; i < riseFrames[riseFrame].length; i += 3) {
                // The part index is multiplied by 6 to find its record, so part 2 reads bytes 12
                // to 17 of riseIndices.
                state = riseFrames[riseFrame][i];

                // Extract sprite header from shared pool (6 bytes per entry):
                // [dataIndex][x][y][w][h][transform]
                frame = riseIndices[state * 6 + 0]; // index into riseImages[]
                visible = riseIndices[state * 6 + 1]; // src X in sheet
                active = riseIndices[state * 6 + 2]; // src Y in sheet

                slideX = riseIndices[state * 6 + 3]; // width

                tinted = riseIndices[state * 6 + 4]; // height

                transform = riseIndices[state * 6 + 5]; // transform

                // Bytes are signed (-128..127) but source coordinates
                // are unsigned (0..255).
                if (visible < 0) {
                    // For example, a stored byte of -56 becomes a source coordinate of 200.
                    visible += 256;
                }
                if (active < 0) {
                    active += 256;
                }

                // Add per-frame position delta to current position
                dirtyX = getX() + Sprite.getCameraX() + riseFrames[riseFrame][i + 1];
                // The screen point is the actor position plus the camera offset plus the frame's
                // own delta for this part.
                dirtyY = getY() + Sprite.getCameraY() + riseFrames[riseFrame][i + 2];

                // Draw: riseImages[frame] = sprite sheet, (visible,active) = source position,
                //        (slideX,tinted) = dimensions, transform = transform,
                //        (dirtyX,dirtyY) = screen position, 3 = HCENTER|VCENTER
                g.drawRegion(riseImages[frame], visible, active, slideX, tinted, transform, dirtyX, dirtyY, 3);
            }

        }

    }

    public void setName(String n) {
        name = n;
    }

    public String getName() {
        return name;
    }

    /**
     * Chooses a path in priority order. A non-empty name gives "role/" + name + ".hf". With no
     * name and no frameNames, the id comes from TextHelper.buildRoleId using the code, level and
     * armor, with "_h.hf" added. Otherwise the first entry of frameNames is used, so an empty
     * frameNames array makes this call throw.
     */
    public String getImagePath() {
        String result;

        if (name != null && !name.equals("")) {
            result = new StringBuffer().append("role/").append(name).append(".hf").toString();
        } else if (frameNames == null) {
            result = new StringBuffer().append(TextHelper.buildRoleId(getCode(), getLevel(), getArmor())).append("_h.hf").toString();
        } else {
            result = new StringBuffer().append("role/").append(frameNames[0]).append(".hf").toString();
        }

        return result;
    }

    public int getStep() {
        return subLevel;
    }

    /**
     * Adding the random mask back gives the exact stored value even if the subtraction in
     * setHealth wrapped around, because int arithmetic wraps the same way in both directions.
     */
    public int getHealth() {

        return healthValue + healthMask;
    }

    public int getAttack() {

        return attack + attackKey;
    }

    public int getDefense() {
        return defense + defenseKey;
    }

    public float getScale() {
        return scale;
    }

    public int getSpeed() {

        return speedKey + speed;
    }

    public int getLuck() {
        return health + healthKey;
    }

    public int getWeight() {
        return weight + weightKey;
    }

    public int getRange() {

        return range + rangeKey;
    }

    public int getAgility() {
        return agilityKey + agility;
    }

    public int getIntellect() {
        return intellectKey + intellect;
    }

    public int getStrength() {
        return strengthKey + strength;
    }

    public int getVitality() {
        return vitality + vitalityKey;
    }

    public int getMastery() {

        return mastery + masteryKey;
    }

    public int getEndurance() {

        return endurance + enduranceKey;
    }

    public int getPower() {
        return power + powerKey;
    }

    public int getEvasion() {
        return evasion + evasionKey;
    }

    public int getDexterity() {

        return dexterity + dexterityKey;
    }

    public int getFocus() {

        return focus + focusKey;
    }

    public int getResolve() {
        return resolve + resolveKey;
    }

    public int getArmor() {

        return armor + armorKey;
    }

    public int getShield() {
        return shield + shieldKey;
    }

    public int getCooldown() {
        return cooldown + cooldownKey;
    }

    public int getReach() {
        return reach + reachKey;
    }

    public int getParry() {
        return parry + parryKey;
    }

    public int getHaste() {
        return haste + hasteKey;
    }

    public int getCharm() {
        return charm + charmKey;
    }

    public int getWisdom() {
        return wisdom + wisdomKey;
    }

    public int getCrit() {
        return crit + critKey;
    }

    public int getSight() {
        return sight + sightKey;
    }

    public int getVigor() {
        return vigor + vigorKey;

    }

    public int getMorale() {
        return morale + moraleKey;
    }

    public int getFortune() {
        return fortune + fortuneKey;
    }

    public String[] getFrameNames() {
        return frameNames;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Returns the mode field inherited from ActorSprite, the same one setCode writes.
     */
    public int getCode() {
        return mode;
    }

    public int getMana() {

        return mana + manaKey;
    }

    public int getHeal() {
        return heal + healKey;
    }

    public int getRage() {

        return rage + rageKey;
    }

    public GameState[] getSprites() {
        return sprites;
    }

    public int getSpirit() {

        return spirit + spiritKey;
    }

    public int getTension() {
        return tensionKey + tension;
    }

    public int getCount() {
        return count;
    }

    public int getDepth() {
        return depth2;
    }

    public int getHeight2() {
        return height3;
    }

    public boolean isDead() {
        return dead;
    }

    public int getSlot() {
        return slot;
    }

    public int getOffset() {
        return offset;
    }

    public int getPose() {
        return pose;
    }

    // True only when both the state flag and its completion flag are set.

    public boolean isActivated() {
        // Stays false until both setActive(true) and setActiveDone(true) have been called;
        // setActive(false) resets both.
        return active && activeDone;
    }

    public boolean isHoldComplete() {
        return held && heldDone;
    }

    public boolean isGuardComplete() {
        return guard && guardDone;
    }

    public boolean isAirborneComplete() {
        return airborne && airborneDone;
    }

    public boolean isStunComplete() {
        return stun && stunDone;
    }

    public boolean isHitComplete() {
        return hit && hitDone;
    }

    public boolean isDodging() {
        return dodging;
    }

    public boolean isBlockComplete() {
        return block && blockDone;
    }

    public boolean isKnockdownComplete() {
        return knockdown && knockdownDone;
    }

    public boolean isSilenced() {
        return silenced;
    }

    public int getPriority() {
        return priority;
    }

    public int getBonus() {
        return bonus + bonusKey;
    }

    public boolean isAirborne() {
        return airborne;
    }

    public boolean isInvincible() {
        return invincible;
    }

    public int getRank() {
        return rank;
    }

    /**
     * A new random mask is drawn on every call. For example, with h = 250 and mask 7312,
     * healthValue becomes -7062, and getHealth returns -7062 + 7312 = 250.
     */
    public void setHealth(int h) {
        healthMask = MathUtil.randomInt(10000);
        healthValue = h - healthMask;
    }

    public void setAttack(int atk) {
        attackKey = MathUtil.randomInt(10000);
        attack = atk - attackKey;
    }

    public void setDefense(int def) {
        defenseKey = MathUtil.randomInt(10000);
        defense = def - defenseKey;
    }

    public void setScale(float s) {
        scale = s;
    }

    public void setSpeed(int spd) {
        speedKey = MathUtil.randomInt(10000);
        speed = spd - speedKey;
    }

    /**
     * Writes the healthKey and health pair, which is separate from the healthMask and healthValue
     * pair used by setHealth.
     */
    public void setLuck(int luck) {
        healthKey = MathUtil.randomInt(10000);
        health = luck - healthKey;
    }

    public void setWeight(int w) {
        weightKey = MathUtil.randomInt(10000);
        weight = w - weightKey;
    }

    public void setRange(int rng) {
        rangeKey = MathUtil.randomInt(10000);
        range = rng - rangeKey;
    }

    public void setAgility(int aspd) {
        agilityKey = MathUtil.randomInt(10000);
        agility = aspd - agilityKey;
    }

    public void setStrength(int str) {
        strengthKey = MathUtil.randomInt(10000);
        strength = str - strengthKey;
    }

    public void setIntellect(int intp) {
        intellectKey = MathUtil.randomInt(10000);
        intellect = intp - intellectKey;
    }

    public void setVitality(int vit) {
        vitalityKey = MathUtil.randomInt(10000);
        vitality = vit - vitalityKey;
    }

    public void setMastery(int mastp) {
        masteryKey = MathUtil.randomInt(10000);
        mastery = mastp - masteryKey;
    }

    public void setEndurance(int maxHpp) {
        enduranceKey = MathUtil.randomInt(10000);
        endurance = maxHpp - enduranceKey;
    }

    public void setPower(int pp) {
        powerKey = MathUtil.randomInt(10000);
        power = pp - powerKey;
    }

    public void setEvasion(int mspd) {
        evasionKey = MathUtil.randomInt(10000);
        evasion = mspd - evasionKey;
    }

    public void setDexterity(int dexp) {
        dexterityKey = MathUtil.randomInt(10000);
        dexterity = dexp - dexterityKey;
    }

    public void setFocus(int wp) {
        focusKey = MathUtil.randomInt(10000);
        focus = wp - focusKey;
    }

    public void setResolve(int resp) {
        resolveKey = MathUtil.randomInt(10000);
        resolve = resp - resolveKey;
    }

    public void setArmor(int ap) {
        armorKey = MathUtil.randomInt(10000);
        armor = ap - armorKey;
    }

    public void setShield(int hdp) {
        shieldKey = MathUtil.randomInt(10000);
        shield = hdp - shieldKey;
    }

    public void setCooldown(int cd) {
        cooldownKey = MathUtil.randomInt(10000);
        cooldown = cd - cooldownKey;
    }

    public void setReach(int rp) {
        reachKey = MathUtil.randomInt(10000);
        reach = rp - reachKey;
    }

    public void setParry(int pp) {
        parryKey = MathUtil.randomInt(10000);
        parry = pp - parryKey;
    }

    public void setHaste(int hstp) {
        hasteKey = MathUtil.randomInt(10000);
        haste = hstp - hasteKey;
    }

    public void setCharm(int charp) {
        charmKey = MathUtil.randomInt(10000);
        charm = charp - charmKey;
    }

    public void setWisdom(int wisp) {
        wisdomKey = MathUtil.randomInt(10000);
        wisdom = wisp - wisdomKey;
    }

    public void setCrit(int cp) {
        critKey = MathUtil.randomInt(10000);
        crit = cp - critKey;
    }

    public void setSight(int sightp) {
        sightKey = MathUtil.randomInt(10000);
        sight = sightp - sightKey;
    }

    public void setVigor(int vp) {
        vigorKey = MathUtil.randomInt(10000);
        vigor = vp - vigorKey;
    }

    public void setMorale(int mp) {
        moraleKey = MathUtil.randomInt(10000);
        morale = mp - moraleKey;
    }

    public void setFortune(int fp) {
        fortuneKey = MathUtil.randomInt(10000);
        fortune = fp - fortuneKey;
    }

    public void setFrameNames(String[] titlePrefix) {
        frameNames = titlePrefix;
    }

    /**
     * subLevel takes the last digit of the level: 23 gives 3, while 10 and 20 both give 0. A
     * negative level gives a negative or zero remainder.
     */
    public void setLevel(int lv) {
        level = lv;

        subLevel = lv % 10;

        // Level 10 itself is not large; 11 is the first level that is.
        if (lv > 10) {
            large = true;
        } else {
            large = false;
        }
    }

    public void setCode(int m) {
        mode = m;
    }

    public void setMana(int mp) {
        manaKey = MathUtil.randomInt(10000);
        mana = mp - manaKey;
    }

    public void setHeal(int shp) {
        healKey = MathUtil.randomInt(10000);
        heal = shp - healKey;
    }

    public void setRage(int shmp) {
        rageKey = MathUtil.randomInt(10000);
        rage = shmp - rageKey;
    }

    public void setSprites(GameState[] states) {
        sprites = states;
    }

    public void setSpirit(int value) {
        spiritKey = MathUtil.randomInt(10000);
        spirit = value - spiritKey;
    }

    public void setTension(int rs) {
        tensionKey = MathUtil.randomInt(10000);
        tension = rs - tensionKey;
    }

    public void setCount(int value) {
        count = value;
    }

    /**
     * Subclasses must implement this; nothing in this class calls it.
     */
    public abstract void loadStanceSprite(String title, boolean freeze);

    public void setDepth2(int id) {
        depth2 = id;
    }

    public void setHeight2(int value) {
        height3 = value;
    }

    public void setDead(boolean dead2) {
        dead = dead2;
    }

    public void setSlot(int value) {
        slot = value;
    }

    /**
     * Clamps the offset to the range from -spirit to +agility. With spirit 30 and agility 40, -50
     * becomes -30, 55 becomes 40, and 0 or any in-range value is stored as given.
     */
    public void setOffset(int value) {

        if (value < 0 && Math.abs(value) > getSpirit()) {
            value = -getSpirit();
        } else if (value > 0 && value > getAgility()) {
            value = getAgility();
        }

        offset = value;
    }

    public void setPose(int value) {
        pose = value;
    }

    /**
     * Clearing the flag also drops its completion flag, so a later setActive(true) needs a fresh
     * setActiveDone(true) before isActivated reports true.
     */
    public void setActive(boolean flag) {
        active = flag;
        if (!flag) {
            activeDone = false;
        }
    }

    // Clears the pending release together with the hold state.
    public void clearPendingEffect() {
        // Once held is true, this is the only method that sets it back to false, because
        // setHeld(false) just records the release.
        heldReleased = false;
        held = false;
        heldDone = false;
    }

    public boolean hasPendingEffect() {
        return heldReleased;
    }

    /**
     * Set by setHeld when a hold ends and read through hasPendingEffect; only clearPendingEffect
     * resets it.
     */
    private boolean heldReleased = false;

    public boolean isHit() {
        return hit;
    }

    public boolean isKnockdown() {
        return knockdown;
    }

    public boolean isDodgeEnabled() {
        return dodgeEnabled;
    }

    public boolean isStun() {
        return stun;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isHeld() {
        return held;
    }

    public boolean isGuard() {
        return guard;
    }

    public int[] getPath() {
        return path;
    }

    private int[] path;

    public boolean isPaused2() {
        return paused2;
    }

    private boolean paused2;

    /**
     * Calling setHeld(true) on an actor that is already held keeps the hold as it is. Calling
     * setHeld(false) on an actor that is not held also clears heldDone.
     */
    public void setHeld(boolean flag) {
        // Ending a hold only marks it as released; clearPendingEffect() clears it.
        if (held && !flag) {
            heldReleased = true;
        } else {
            held = flag;
            if (!flag) {
                heldDone = false;
            }
        }
    }

    public void setGuard(boolean flag) {
        guard = flag;
        if (!flag) {
            guardDone = false;
        }
    }

    public void setStun(boolean flag) {
        stun = flag;
        if (!flag) {
            stunDone = false;
        }
    }

    public void setHit(boolean flag) {
        hit = flag;
        if (!flag) {
            hitDone = false;
        }
    }

    /**
     * Disabling dodge also ends any dodge in progress, even when frame is not -1. This is a way to
     * clear dodging that setDodging itself does not offer.
     */
    public void setDodgeEnabled(boolean flag) {
        dodgeEnabled = flag;
        if (!flag) {
            dodging = false;
        }
    }

    public void setBlock(boolean flag) {
        block = flag;
        if (!flag) {
            blockDone = false;
        }
    }

    public void setKnockdown(boolean flag) {
        knockdown = flag;
        if (!flag) {
            knockdownDone = false;
        }
    }

    public void setSilenced(boolean flag) {
        silenced = flag;
    }

    public void setHitDone(boolean flag) {
        hitDone = flag;
    }

    public void setActiveDone(boolean flag) {
        activeDone = flag;
    }

    public void setKnockdownDone(boolean flag) {
        knockdownDone = flag;
    }

    /**
     * Starting a dodge is always accepted, but stopping one only takes effect while frame is -1;
     * otherwise the call does nothing.
     */
    public void setDodging(boolean flag) {
        if (flag || frame == -1) {
            dodging = flag;
        }
    }

    public void setBlockDone(boolean flag) {
        blockDone = flag;
    }

    public void setStunDone(boolean flag) {
        stunDone = flag;
    }

    public void setGuardDone(boolean flag) {
        guardDone = flag;
    }

    public void setHeldDone(boolean flag) {
        heldDone = flag;
    }

    public void setPriority(int v) {
        priority = v;
    }

    /**
     * Uses the same key and remainder split as the other stats, so getBonus returns v exactly.
     */
    public void setBonus(int v) {
        bonusKey = MathUtil.randomInt(10000);
        bonus = v - bonusKey;
    }

    public void setAirborneDone(boolean flag) {
        airborneDone = flag;
    }

    public void setAirborne(boolean flag) {
        airborne = flag;
        if (!flag) {
            airborneDone = false;
        }
    }

    public void setInvincible(boolean flag) {
        invincible = flag;
    }

    public void setRank(int v) {
        rank = v;
    }

    public void setPath(int[] pts) {
        path = pts;
    }

    public void setPaused2(boolean v) {
        paused2 = v;
    }

    /**
     * The sum is stored first and then clamped to the range 0 to agility. Each setSpirit call
     * draws a new key, so one gain can re-key the value up to three times. For example, with
     * spirit 35, agility 40 and delta 10, the stored 45 is cut down to 40.
     */
    public void gainSpirit(int delta) {
        setSpirit(getSpirit() + delta);
        if (getSpirit() < 0) {
            setSpirit(0);
        }
        if (getSpirit() > getAgility()) {
            setSpirit(getAgility());
        }
    }

    /**
     * Works like gainSpirit, but the upper bound is reach instead of agility. For example, tension
     * 2 with delta -5 first becomes -3 and is then raised to 0.
     */
    public void gainTension(int delta) {
        setTension(getTension() + delta);
        if (getTension() < 0) {
            setTension(0);
        }
        if (getTension() > getReach()) {
            setTension(getReach());
        }
    }

    /**
     * Subclasses must implement this; nothing in this class calls it.
     */
    public abstract String[] getRequiredPaths();

    public void setLocked(boolean b) {
        locked = b;
    }

    public boolean isLocked() {
        return locked;
    }

    // mounted in battle (the mount appears a moment after the battle starts)
    private boolean mounted;
    // most stamina the unit can hold
    private int maxLuck;

    /**
     * A plain flag with no side effects on the other state flags.
     */
    public void setMounted(boolean mounted) {
        this.mounted = mounted;
    }

    public boolean isMounted() {
        return mounted;
    }

    /**
     * Changes only subLevel and leaves level and large alone; the next setLevel call overwrites
     * this value with level % 10.
     */
    public void setStep(int step) {
        subLevel = step;
    }

    public int getAge() {
        return maxLuck;
    }
}
