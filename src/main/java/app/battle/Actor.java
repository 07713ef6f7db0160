/*
 * Wraps one battle fighter around an Actor2 sprite. Hit points, shield and luck are read from and
 * written to the sprite, while battle-only modifiers and timed states stay on this object. Most
 * stats are split into layers: the A, C and D layers are replaced by setters, the B layer is only
 * ever added to, and getters sum the layers, with rate getters capped at 1.0. Charging, casting,
 * stun, disable and hidden each pair a counter with a limit: advance methods step the counter and
 * end the state at the limit or on a random roll, and updateTurn ends a state one step early.
 * Decay and Box lists are created on first add and set back to null once emptied, so the
 * has-methods only test for null.
 */
package app.battle;

import game.sprite.Actor2;
import app.model.GameState;
import app.model2.Box;
import app.model2.Counter;
import app.model2.Decay;
import app.util.MathUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Actor {

    private RoundManager battleField;
    
    /**
     * Holds the values that damage and healing change: damage, addMana and setHp write its weight
     * (addMana and fullHeal cap it at its agility), drain and heal write its shield (capped at its
     * reach), and restoreMana and consumeMana write its luck.
     */
    private Actor2 sprite;

    /**
     * Kept between -5 and 5 by increaseCombo and decreaseCombo; setSpeedStage writes it with no
     * clamp.
     */
    private int speedStage;
    private int level;

    /**
     * progress scales the mana value in getManaValue while it is above zero; resetTurn zeroes
     * progress and baseZ.
     */
    private float baseX, progress, baseZ, baseY;

    /**
     * A layer of each additive bonus; each has a setter that replaces it.
     */
    private float shieldMain, powerA, attackBase, damageA, defenseA, luckA, guardA, offenseA;
    /**
     * D layer of the additive bonuses; only these eight stats have a fourth layer, so the rate
     * stats sum three layers.
     */
    private float shieldTemp, powerD, attackFlat, damageD, defenseD, luckD, guardD, offenseD;
    /**
     * A layer of each rate stat; a rate getter caps the sum of its A, B and C layers at 1.0.
     */
    private float magicA, blockA, critA, hitA, luckRateA, attackRateA, evasionA, regenA, speedA, defenseRateA;
    /**
     * B layers are changed only through the add methods, so repeated calls stack rather than
     * replace.
     */
    private float shieldExtra, powerB, attackExtra, damageB, defenseB, luckB, guardB, offenseB;
    private float magicB, blockB, critB, hitB, luckRateB, attackRateB, evasionB, regenB, speedB, defenseRateB;
    private int stackCount;
    /**
     * C layer; resetTurn zeroes shieldFlat, attackTemp, guardC and defenseC at the end of each
     * turn.
     */
    private float shieldFlat, powerC, attackTemp, damageC, defenseC, luckC, guardC, offenseC;
    /**
     * C layer of the rates; clearState zeroes all of these except blockC and hitC when a disable
     * ends.
     */
    private float magicC, blockC, critC, hitC, luckRateC, attackRateC, evasionC, regenC, speedC, defenseRateC;

    /**
     * maxHp is added into getSpeedValue and zeroed by clearState; round only grows through
     * incrementRound.
     */
    private int maxHp, slot, tier, round;
    public static int idCounter = 0;
    public static int defaultSide = 1;
    // sides a fighter is put on when the battle group is built (kept in phase)
    public static final int TEAM_PLAYER = 1;
    public static final int TEAM_ENEMY = 2;
    /**
     * A value of 1 makes isPlayer return true.
     */
    private int id;
    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    /**
     * The constructor starts every fighter on side 1.
     */
    int side, attackBonus;

    private int category, flags;
    public static final int TYPE_1 = 1, TYPE_2 = 2, TYPE_3 = 3, TYPE_4 = 4;
    public static final int TYPE_5 = 5, TYPE_6 = 6, TYPE_7 = 7, TYPE_8 = 8;

    /**
     * Written by setPhase and setPhaseAndSide; getScore and getKind both return it.
     */
    private int phase, rank;
    private String title;
    /**
     * reduceLimit keeps it at 0 or more and addBonusLimit keeps it at 200000 or less, but setLimit
     * writes it unchecked.
     */
    private int limit;
    private boolean alive;
    private boolean visible;
    /**
     * Takes the first nonzero value passed to setPhaseAndSide and keeps it after later changes;
     * getGold returns it.
     */
    private int spawnSide;
    private boolean silenced;
    /**
     * Net change from damage and addMana since the last resetStatusDelta, counted before the
     * weight is clamped; getModifierText formats it.
     */
    private int statusDelta;
    private int range;
    private boolean guarded;
    /**
     * Counts down in decrementWaitTimer and calls resetTurn when it reaches zero; manaSpent sums
     * every consumeMana amount, including the part cut off when luck floors at 0.
     */
    private int waitTimer, manaSpent = 0, extraCount = 0;
    private boolean charging;
    /**
     * Charge state: turnStep counts up toward chargeLimit, and setChargeLimit restarts turnStep at
     * 0.
     */
    private int chargeLimit, turnStep;
    private float chanceBonus;
    /**
     * pendingTurn is set only by queueTurn and cleared by takePendingTurn.
     */
    private boolean pendingTurn, attacking;
    /**
     * Cast state: castProgress counts up toward castCount, and attacking marks it as running.
     */
    private int castCount, castProgress;
    private float attackPower;
    private boolean stunned;
    /**
     * Stun state: tick counts up toward tickLimit.
     */
    private int tickLimit, tick;
    private float dodgeChance;
    private boolean disabled;
    /**
     * Disable state: disableTick counts toward disableTurns, and setCooldown can put it anywhere.
     */
    private int disableTurns, disableTick;
    private boolean hidden;
    /**
     * Hidden state: age counts toward spawnCount, and addSpawnCount lengthens it.
     */
    private int spawnCount, age;
    /**
     * Box list; null when empty, and damage drops it entirely when the weight falls below zero.
     */
    Vector triggers = null;
    private boolean flagged;
    /**
     * Decay list; null when empty, so hasDecays is a null test.
     */
    Vector decays = null;
    private boolean marked;
    GameState[] items = null;
    /**
     * Maps an item level, boxed by MathUtil.toInteger, to the Counter that tallies how many items
     * of that level were added.
     */
    private Hashtable effectCounts;

    private int killCount;
    private boolean active = true;
    private int tag;

    public void setTag(int tag){
        this.tag = tag;
    }

    public int getTag(){
        return this.tag;
    }

    public boolean isActive(){
        return active;
    }

    public void setActive(boolean active){
        this.active = active;
    }

    /**
     * sprite must not be null. The current weight and shield are copied into the sprite's spirit
     * and tension, so hasBuff and getTimer later see the starting weight unless something else
     * rewrites spirit.
     */
    public Actor(Actor2 sprite, int id) {
        this.sprite = sprite;
        this.id = id;
        round = 0;
        side = 1;
        alive = true;
        effectCounts = new Hashtable();
        sprite.setSpirit(sprite.getWeight());
        sprite.setTension(sprite.getShield());
    }

    public Actor2 getSprite() {
        return this.sprite;
    }

    public int getMaxCount() {
        return this.sprite.getCount();
    }

    // server id of the fighter's sprite: keys the round's units and is sent with the results
    public int getStatusInt() {
        return this.sprite.getId();
    }

    /**
     * Ends each running state when its next step would reach its limit, which is one step before
     * the advance methods would. Queuing a turn comes before resetCharge because queueTurn has no
     * effect once charging is false. Decays are dropped on the same test updateEffects makes after
     * stepping, but here they are not stepped. A waitTimer of exactly 1 triggers resetTurn without
     * decrementing.
     */
    public void updateTurn() {
        if (this.isCharging() && this.turnStep + 1 == this.chargeLimit) {
            this.queueTurn(true);
            this.resetCharge();
        }
        if (this.isHidden() && this.age + 1 == this.spawnCount) {
            this.resetAge();
        }
        if (this.isAttacking() && this.castProgress + 1 == this.castCount) {
            this.resetCast();
        }
        if (this.isStunned() && this.tick + 1 == this.tickLimit) {
            this.resetTick();
        }
        if (this.isDisabled() && this.disableTick + 1 == this.disableTurns) {
            this.clearState();
        }
        if (this.hasBoxes()) {
        }
        // Iterating by index and stepping i back after a removal keeps the element that shifts
        // into slot i from being skipped.
        if (this.decays != null) {
            for (int i = 0; i < this.decays.size(); i++) {
                Decay decay = (Decay) this.decays.elementAt(i);
                if (decay.getSteps() + 1 > decay.getLimit()) {
                    this.decays.removeElementAt(i);
                    i--;
                }
            }
            if (this.decays.size() == 0) {
                this.decays = null;
            }
        }
        if (this.waitTimer - 1 == 0) {
            this.resetTurn();
        }
    }

    /**
     * Does nothing when the timer is already 0 or negative, so resetTurn runs only on the call
     * that moves it from 1 to 0.
     */
    public void decrementWaitTimer() {
        if (this.waitTimer > 0 && --this.waitTimer == 0) {
            this.resetTurn();
        }
    }

    /**
     * Clears the per-turn values: progress, baseZ, the C layers of shield, attack, guard and
     * defense, and the guard flag.
     */
    public void resetTurn() {
        this.progress = 0.0F;
        this.baseZ = 0.0F;
        this.shieldFlat = 0.0F;
        this.attackTemp = 0.0F;
        this.guardC = 0.0F;
        this.defenseC = 0.0F;
        this.guarded = false;
    }

    public String getName() {
        return this.sprite.getLabel();
    }

    public int getStrength() {
        return this.sprite.getStrength();
    }

    public int getAgility() {
        return this.sprite.getCode();
    }

    public int getLuck() {
        return this.sprite.getLuck();
    }

    public int getHealth() {
        return this.sprite.getHealth();
    }

    public int getWeight() {
        return this.sprite.getWeight();
    }

    public int getShield() {
        return this.sprite.getShield();
    }

    public int getHealthRaw() {
        return this.sprite.getHealth();
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * Scales the sprite's mana by progress and truncates. For example, mana 200 with progress 0.5
     * gives 100, and progress 0 returns the full 200.
     */
    public int getManaValue() {
        int mana = this.sprite.getMana();
        if (this.progress > 0.0F) {
            mana = (int) (this.sprite.getMana() * this.progress);
        }
        return mana;
    }

    /**
     * With count 3, defense 10 and maxHp 5 the result is 3 * 10 + 5 = 35; a count of 0 or less
     * gives 10 + 5 = 15.
     */
    public int getSpeedValue() {
        if (this.sprite.getCount() > 0) {
            return this.sprite.getCount() * this.sprite.getDefense() + this.maxHp;
        }
        return this.sprite.getDefense() + this.maxHp;
    }

    public int getSlot() {
        return this.slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    /**
     * An invincible sprite loses no shield; otherwise the shield is floored at 0.
     */
    public void drain(int i) {
        if (this.getSprite().isInvincible()) {
            return;
        }
        this.sprite.setShield(this.sprite.getShield() - i);
        if (this.sprite.getShield() < 0) {
            this.sprite.setShield(0);
        }
    }

    /**
     * Only positive damage interrupts a charge. A negative amount raises the weight with no upper
     * cap. Triggers are dropped only when the weight goes strictly below zero: weight 10 taking 15
     * ends at 0 with triggers cleared, while taking exactly 10 leaves them.
     */
    public void damage(int i) {
        if (this.isCharging() && i > 0) {
            this.resetCharge();
        }
        this.sprite.setWeight(this.sprite.getWeight() - i);
        this.statusDelta += -i;
        if (this.sprite.getWeight() < 0) {
            this.sprite.setWeight(0);
            this.triggers = null;
        }
    }

    public void fullHeal() {
        this.sprite.setWeight(this.sprite.getAgility());
    }

    public void restoreFullShield() {
        this.sprite.setShield(this.sprite.getReach());
    }

    /**
     * Unlike drain, this skips the invincibility check; the shield is capped at the sprite's
     * reach.
     */
    public void heal(int i) {
        this.sprite.setShield(this.sprite.getShield() + i);
        if (this.sprite.getShield() > this.sprite.getReach()) {
            this.sprite.setShield(this.sprite.getReach());
        }
    }

    public void increaseCombo() {
        ++this.speedStage;
        if (this.speedStage > 5) {
            this.speedStage = 5;
        }
    }

    public void decreaseCombo() {
        --this.speedStage;
        if (this.speedStage < -5) {
            this.speedStage = -5;
        }
    }

    /**
     * statusDelta counts the full amount even when the cap cuts it: weight 90, agility 100, adding
     * 20 gives weight 100 and a delta of +20.
     */
    public void addMana(int i) {
        this.sprite.setWeight(this.sprite.getWeight() + i);
        this.statusDelta += i;
        if (this.sprite.getWeight() > this.sprite.getAgility()) {
            this.sprite.setWeight(this.sprite.getAgility());
        }
    }

    public void setHp(int i) {
        this.sprite.setWeight(i);
    }

    /**
     * Goes straight through setHp, so unlike damage it neither clears triggers nor changes
     * statusDelta.
     */
    public void resetPosition() {
        this.setHp(0);
    }

    /**
     * Applies only while the sprite's health is below 100, and luck has no upper cap here.
     */
    public void restoreMana(int i) {
        if (this.getHealth() < 100) {
            this.sprite.setLuck(this.sprite.getLuck() + i);
        }
    }

    public void consumeMana(int i) {
        this.manaSpent += i;
        this.sprite.setLuck(this.sprite.getLuck() - i);
        if (this.sprite.getLuck() < 0) {
            this.sprite.setLuck(0);
        }
    }

    public int getManaSpent() {
        return this.manaSpent;
    }

    public int getSide() {
        return this.side;
    }

    public int getAttackBonus() {
        return this.attackBonus;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setBaseZ(float baseZ) {
        this.baseZ = baseZ;
    }

    public void setBaseY(float baseY) {
        this.baseY = baseY;
    }

    public void setBaseX(float baseX) {
        this.baseX = baseX;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setDefenseC(float defenseC) {
        this.defenseC = defenseC;
    }

    public void setDefenseA(float defenseA) {
        this.defenseA = defenseA;
    }

    public void setAttackTemp(float attackTemp) {
        this.attackTemp = attackTemp;
    }

    public void addAttackExtra(float value) {
        this.attackExtra += value;
    }

    public void setAttackBase(float value) {
        this.attackBase = value;
    }

    public void setShieldFlat(float value) {
        this.shieldFlat = value;
    }

    public void addShieldExtra(float value) {
        this.shieldExtra += value;
    }

    public void setShieldMain(float value) {
        this.shieldMain = value;
    }

    public void setPowerC(float powerC) {
        this.powerC = powerC;
    }

    public void addPowerB(float value) {
        this.powerB += value;
    }

    public void setPowerA(float powerA) {
        this.powerA = powerA;
    }

    public void setRegenC(float value) {
        this.regenC = value;
    }

    public void addRegenB(float value) {
        this.regenB += value;
    }

    public void setRegenA(float value) {
        this.regenA = value;
    }

    public void setBlockC(float blockC) {
        this.blockC = blockC;
    }

    public void addBlockB(float value) {
        this.blockB += value;
    }

    public void setBlockA(float value) {
        this.blockA = value;
    }

    public void setMagicC(float value) {
        this.magicC = value;
    }

    public void addMagicB(float value) {
        this.magicB += value;
    }

    public void setMagicA(float magicA) {
        this.magicA = magicA;
    }

    public void setLuckRateC(float luckRateC) {
        this.luckRateC = luckRateC;
    }

    public void addLuckRateB(float value) {
        this.luckRateB += value;
    }

    public void setLuckRateA(float luckRateA) {
        this.luckRateA = luckRateA;
    }

    public void setHitC(float hitC) {
        this.hitC = hitC;
    }

    public void addHitB(float value) {
        this.hitB += value;
    }

    public void setHitA(float hitA) {
        this.hitA = hitA;
    }

    public void setCritC(float critC) {
        this.critC = critC;
    }

    public void addCritB(float value) {
        this.critB += value;
    }

    public void setCritA(float value) {
        this.critA = value;
    }

    public void setEvasionC(float evasionC) {
        this.evasionC = evasionC;
    }

    public void addEvasionB(float value) {
        this.evasionB += value;
    }

    public void setEvasionA(float value) {
        this.evasionA = value;
    }

    public void setAttackRateC(float attackRateC) {
        this.attackRateC = attackRateC;
    }

    public void addAttackRateB(float value) {
        this.attackRateB += value;
    }

    public void setAttackRateA(float attackRateA) {
        this.attackRateA = attackRateA;
    }

    public void setSpeedC(float speedC) {
        this.speedC = speedC;
    }

    public void addSpeedB(float value) {
        this.speedB += value;
    }

    public void addDefenseRateB(float value) {
        this.defenseRateB += value;
    }

    public void setSpeedA(float speedA) {
        this.speedA = speedA;
    }

    public void setGuardC(float guardC) {
        this.guardC = guardC;
    }

    public void addGuardB(float value) {
        this.guardB += value;
    }

    public void setGuardA(float value) {
        this.guardA = value;
    }

    public void setLuckC(float luckC) {
        this.luckC = luckC;
    }

    public void addLuckB(float value) {
        this.luckB += value;
    }

    public void setLuckA(float luckA) {
        this.luckA = luckA;
    }

    public void setDamageC(float value) {
        this.damageC = value;
    }

    public void addDamageB(float value) {
        this.damageB += value;
    }

    public void addDefenseB(float value) {
        this.defenseB += value;
    }

    public void setDamageA(float damageA) {
        this.damageA = damageA;
    }

    public void setOffenseC(float offenseC) {
        this.offenseC = offenseC;
    }

    public void addOffenseB(float value) {
        this.offenseB += value;
    }

    public void setOffenseA(float offenseA) {
        this.offenseA = offenseA;
    }

    public void setAttackBonus(int attackBonus) {
        this.attackBonus = attackBonus;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setTier(int tier) {
        this.tier = tier;
    }

    // the unit's cost value, taken over when the player's fighter is created
    private int cost;

    public void setCost(int cost) {
        this.cost = cost;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    /**
     * Rank is stored on the sprite, not on this object.
     */
    public void setRank(int rank) {
        this.sprite.setRank(rank);
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sums the values of all active decays; gives 0 when the list is null.
     */
    public int getDecayValue() {
        int i = 0;
        if (this.decays != null) {
            for (int i2 = 0; i2 < this.decays.size(); ++i2) {
                i += ((Decay) this.decays.elementAt(i2)).getValue();
            }
        }
        return i;
    }

    public boolean hasDecays() {
        if (this.decays != null) {
            return true;
        }
        return false;
    }

    /**
     * Steps every decay, then removes any whose step count now exceeds its limit. The list is
     * reset to null when empty, so hasDecays turns false.
     */
    public void updateEffects() {
        if (this.decays != null) {
            for (int i = 0; i < this.decays.size(); ++i) {
                Decay decay = (Decay) this.decays.elementAt(i);
                decay.step();
                if (decay.getSteps() > decay.getLimit()) {
                    this.decays.removeElementAt(i);
                    --i;
                }
            }
            if (this.decays.size() == 0) {
                this.decays = null;
            }
        }
    }

    public void addDecay(int i, int i2) {
        if (this.decays == null) {
            this.decays = new Vector();
        }
        this.decays.addElement(new Decay(i, i2));
    }

    /**
     * Stunning queues a turn if the fighter was charging, then ends any cast and charge; resetCast
     * passes false to setAttacking, so no recursion follows.
     */
    public void setStunned(boolean stunned) {
        if (stunned) {
            this.queueTurn(true);
            this.resetCast();
            this.resetCharge();
        }
        this.stunned = stunned;
    }

    /**
     * Restarts the stun counter; setChargeLimit, setCastCount and setFrame do the same for their
     * states.
     */
    public void setTickLimit(int tickLimit) {
        this.tickLimit = tickLimit;
        this.tick = 0;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public void setChargeLimit(int i) {
        this.chargeLimit = i;
        this.turnStep = 0;
    }

    public void setCastCount(int i) {
        this.castCount = i;
        this.castProgress = 0;
    }

    public void setSpriteCount(int i) {
        this.sprite.setCount(i);
    }

    public void setSilenced(boolean silenced) {
        this.silenced = silenced;
    }

    public void setSpriteHeight(int i) {
        this.sprite.setHeight2(i);
    }

    public void setRange(int range) {
        this.range = range;
    }

    public void setWaitTimer(int waitTimer) {
        this.waitTimer = waitTimer;
    }

    public void setGuarded(boolean guarded) {
        this.guarded = guarded;
    }

    /**
     * Starting a cast ends a running stun through resetTick, just as a stun ends a cast, so the
     * two states never run together.
     */
    public void setAttacking(boolean attacking) {
        if (attacking) {
            this.queueTurn(true);
            this.resetTick();
            this.resetCharge();
        }
        this.attacking = attacking;
    }

    public void setAttackPower(float value) {
        this.attackPower = value;
    }

    public void setChanceBonus(float chanceBonus) {
        this.chanceBonus = chanceBonus;
    }

    public void setDefenseRateA(float value) {
        this.defenseRateA = value;
    }

    public void setDefenseRateC(float defenseRateC) {
        this.defenseRateC = defenseRateC;
    }

    public void setItems(GameState[] items) {
        this.items = items;
    }

    public void setMaxHp(int maxHp) {
        this.maxHp = maxHp;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setFrame(int turns) {
        this.disableTurns = turns;
        this.disableTick = 0;
    }

    public void setCooldown(int disableTick) {
        this.disableTick = disableTick;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setSpeedStage(int speedStage) {
        this.speedStage = speedStage;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setBattleField(RoundManager battleField) {
        this.battleField = battleField;
    }

    public void setStackCount(int i) {
        this.stackCount = i;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void addSpawnCount(int i) {
        this.spawnCount += i;
    }

    public void setKillCount(int i) {
        this.killCount = i;
    }

    public void setOffenseD(float value) {
        this.offenseD = value;
    }

    public void setDamageD(float damageD) {
        this.damageD = damageD;
    }

    public void setLuckD(float luckD) {
        this.luckD = luckD;
    }

    public void setGuardD(float guardD) {
        this.guardD = guardD;
    }

    public void setAttackFlat(float value) {
        this.attackFlat = value;
    }

    public void setDefenseD(float defenseD) {
        this.defenseD = defenseD;
    }

    public void setShieldTemp(float shieldTemp) {
        this.shieldTemp = shieldTemp;
    }

    public void setPowerD(float powerD) {
        this.powerD = powerD;
    }

    // Only takes effect while charging
    public void queueTurn(boolean z) {
        if (this.charging) {
            this.pendingTurn = z;
        }
    }

    public void setDead(boolean z) {
        this.sprite.setDead(z);
    }

    public void setSpriteDepth(int i) {
        this.sprite.setDepth2(i);
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public void setDodgeChance(float dodgeChance) {
        this.dodgeChance = dodgeChance;
    }

    // the side the fighter fights on; same side = same value
    public int getScore() {
        return this.phase;
    }

    /**
     * spawnSide changes only while it is still 0, so it keeps the first nonzero value.
     */
    public void setPhaseAndSide(int value) {
        if (this.spawnSide == 0) {
            this.spawnSide = value;
        }
        this.phase = value;
    }

    /**
     * The cast ends when castProgress reaches castCount, or earlier if rollCast succeeds.
     */
    public void advanceCast() {
        ++this.castProgress;
        if (this.castProgress >= this.castCount) {
            this.resetCast();
        } else {
            this.rollCast();
        }
    }

    public void rollCast() {
        // Crit rate 0.2 plus attackPower 0.1 gives a roll of 30, and the cast ends when
        // MathUtil.randomInt(100) returns at most 30.
        final int roll = MathUtil.roundToInt((this.getCritRate() + this.attackPower) * 100.0f);
        if (MathUtil.randomInt(100) <= roll) {
            this.resetCast();
        }
    }

    public void resetCast() {
        this.setAttacking(false);
        this.castCount = 0;
        this.setAttackPower(0.0f);
        this.castProgress = 0;
    }

    /**
     * Uses a strict comparison, so disableTurns 2 ends the disable on the third advance, while
     * stun, charge and cast end when their counter reaches the limit.
     */
    public void advanceCooldown() {
        ++this.disableTick;
        if (this.disableTick > this.disableTurns) {
            this.clearState();
        }
    }

    /**
     * Ending a disable also zeroes eight of the C rate layers and maxHp, whatever put values
     * there.
     */
    private void clearState() {
        this.disabled = false;
        this.disableTick = 0;
        this.disableTurns = 0;
        this.setMagicC(0.0f);
        this.setCritC(0.0f);
        this.setLuckRateC(0.0f);
        this.setAttackRateC(0.0f);
        this.setEvasionC(0.0f);
        this.setRegenC(0.0f);
        this.setDefenseRateC(0.0f);
        this.setSpeedC(0.0f);
        this.setMaxHp(0);
    }

    public void advanceTick() {
        ++this.tick;
        if (this.tick >= this.tickLimit) {
            this.resetTick();
        } else {
            this.rollTick();
        }
    }

    public void rollTick() {
        // Ends the stun early with a chance built from the attack rate plus dodgeChance; 0.25 +
        // 0.25 gives a roll of 50.
        final int roll = MathUtil.roundToInt((this.getAttackRate() + this.dodgeChance) * 100.0f);
        if (MathUtil.randomInt(100) <= roll) {
            this.resetTick();
        }
    }

    public void resetTick() {
        this.setStunned(false);
        this.tickLimit = 0;
        this.setDodgeChance(0.0f);
        this.tick = 0;
    }

    /**
     * Both the timeout and a successful roll queue a turn before resetting, so every end of a
     * charge reached through these methods leaves one pending turn.
     */
    public void advanceTurnStep() {
        ++this.turnStep;
        if (this.turnStep >= this.chargeLimit) {
            this.queueTurn(true);
            this.resetCharge();
        } else {
            this.rollCharge();
        }
    }

    public void resetCharge() {
        this.setCharging(false);
        this.chargeLimit = 0;
        this.setChanceBonus(0.0f);
        this.turnStep = 0;
    }

    public void rollCharge() {
        // Same roll shape as rollTick, but uses chanceBonus in place of dodgeChance.
        final int roll = MathUtil.roundToInt((this.getAttackRate() + this.chanceBonus) * 100.0f);
        if (MathUtil.randomInt(100) <= roll) {
            this.queueTurn(true);
            this.resetCharge();
        }
    }

    public void reduceLimit(int i) {
        this.limit -= i;
        if (this.limit < 0) {
            this.limit = 0;
        }
    }

    public void addBonusLimit(int i) {
        // 200000 matches GameConstants.MAX_LIMIT, which is written here as a literal.
        if (this.limit + i > 200000) {
            this.limit = 200000;
        } else {
            this.limit += i;
        }
    }

    public void addItem(GameState item) {
        // The first item of a level creates its Counter; later ones only add 1.
        if (this.effectCounts.containsKey(MathUtil.toInteger(item.getLevel()))) {
            ((Counter) this.effectCounts.get(MathUtil.toInteger(item.getLevel()))).add(1);
        } else {
            final Counter counter = new Counter(item.getLevel());
            counter.add(1);
            this.effectCounts.put(MathUtil.toInteger(item.getLevel()), counter);
        }
    }

    /**
     * Returns 0 for a level that was never added.
     */
    public int getItemCount(int i) {
        if (this.effectCounts.containsKey(MathUtil.toInteger(i))) {
            return ((Counter) this.effectCounts.get(MathUtil.toInteger(i))).getTotal();
        }
        return 0;
    }

    public boolean hasHp() {
        if (this.sprite.getWeight() > 0) {
            return true;
        }
        return false;
    }

    /**
     * spirit starts as the weight at construction, so this reports whether the fighter began with
     * positive weight unless spirit is changed elsewhere.
     */
    public boolean hasBuff() {
        if (this.sprite.getSpirit() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Hashtable enumeration order is unspecified, so callers must not rely on level order.
     */
    public Enumeration getCounters() {
        return this.effectCounts.elements();
    }

    public int getRound() {
        return this.round;
    }

    public int getMaxMana() {
        return this.sprite.getReach();
    }

    public int getMaxGold() {
        return this.sprite.getAgility();
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * The additive totals sum four layers with no cap, so they can be negative or exceed 1.
     */
    public float getOffenseTotal() {
        return this.offenseA + this.offenseB + this.offenseC + this.offenseD;
    }

    public float getDamageTotal() {
        return this.damageA + this.damageB + this.damageC + this.damageD;
    }

    public float getGuardTotal() {
        return this.guardA + this.guardB + this.guardC + this.guardD;
    }

    public float getSpeedRate() {
        // Caps only from above: 0.6 + 0.5 + 0 returns 1.0, but negative layers can make the result
        // negative.
        if (this.speedA + this.speedB + this.speedC > 1.0f) {
            return 1.0f;
        }
        return this.speedA + this.speedB + this.speedC;
    }

    public float getAttackRate() {
        if (this.attackRateA + this.attackRateB + this.attackRateC > 1.0f) {
            return 1.0f;
        }
        return this.attackRateA + this.attackRateB + this.attackRateC;
    }

    public float getDefenseRate() {
        if (this.defenseRateA + this.defenseRateB + this.defenseRateC > 1.0f) {
            return 1.0f;
        }
        return this.defenseRateA + this.defenseRateB + this.defenseRateC;
    }

    public float getEvasionRate() {
        if (this.evasionA + this.evasionB + this.evasionC > 1.0f) {
            return 1.0f;
        }
        return this.evasionA + this.evasionB + this.evasionC;
    }

    public float getCritRate() {
        if (this.critA + this.critB + this.critC > 1.0f) {
            return 1.0f;
        }
        return this.critA + this.critB + this.critC;
    }

    public float getHitRate() {
        if (this.hitA + this.hitB + this.hitC > 1.0f) {
            return 1.0f;
        }
        return this.hitA + this.hitB + this.hitC;
    }

    public float getLuckRate() {
        if (this.luckRateA + this.luckRateB + this.luckRateC > 1.0f) {
            return 1.0f;
        }
        return this.luckRateA + this.luckRateB + this.luckRateC;
    }

    public float getMagicRate() {
        if (this.magicA + this.magicB + this.magicC > 1.0f) {
            return 1.0f;
        }
        return this.magicA + this.magicB + this.magicC;
    }

    public float getBlockRate() {
        if (this.blockA + this.blockB + this.blockC > 1.0f) {
            return 1.0f;
        }
        return this.blockA + this.blockB + this.blockC;
    }

    public float getRegenRate() {
        if (this.regenA + this.regenB + this.regenC > 1.0f) {
            return 1.0f;
        }
        return this.regenA + this.regenB + this.regenC;
    }

    public float getPowerBonus() {
        return this.powerA + this.powerB + this.powerC + this.powerD;
    }

    public float getShieldBonus() {
        return this.shieldMain + this.shieldExtra + this.shieldFlat + this.shieldTemp;
    }

    public float getAttackTotal() {
        return this.attackBase + this.attackExtra + this.attackTemp + this.attackFlat;
    }

    public float getRangeBonus() {
        return this.defenseA + this.defenseB + this.defenseC + this.defenseD;
    }

    public float getLuckBonus() {
        return this.luckA + this.luckB + this.luckC + this.luckD;
    }

    public float getProgress() {
        return this.progress;
    }

    public float getBaseX() {
        return this.baseX;
    }

    public float getBaseY() {
        return this.baseY;
    }

    public float getBaseZ() {
        return this.baseZ;
    }

    public int getCategory() {
        return this.category;
    }

    public int getTier() {
        return this.tier;
    }

    public int getKind() {
        return this.phase;
    }

    public int getId() {
        return this.id;
    }

    public int getFlags() {
        return this.flags;
    }

    public boolean isAlive() {
        return this.alive;
    }

    public int getRank() {
        return this.sprite.getRank();
    }

    public int getLimit() {
        return this.limit;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isStunned() {
        return this.stunned;
    }

    public int getPhase() {
        return this.tickLimit;
    }

    public boolean isCharging() {
        return this.charging;
    }

    public int getChargeLimit() {
        return this.chargeLimit;
    }

    public int getCastProgress() {
        return this.castProgress;
    }

    public int getTick() {
        return this.tick;
    }

    public int getStep() {
        return this.turnStep;
    }

    public int getGold() {
        return this.spawnSide;
    }

    public boolean isSilenced() {
        return this.silenced;
    }

    public int getHeight() {
        return this.sprite.getHeight2();
    }

    public void resetStatusDelta() {
        this.statusDelta = 0;
    }

    public int getRange() {
        return this.range;
    }

    public boolean isGuarded() {
        return this.guarded;
    }

    public boolean isAttacking() {
        return this.attacking;
    }

    public float getAttackPower() {
        return this.attackPower;
    }

    public float getChanceBonus() {
        return this.chanceBonus;
    }

    public GameState[] getItems() {
        return this.items;
    }

    public int getMaxHp() {
        return this.maxHp;
    }

    public boolean isDisabled() {
        return this.disabled;
    }

    public int getFrame() {
        return this.disableTurns;
    }

    public int getCooldown() {
        return this.disableTick;
    }

    public boolean isMarked() {
        return this.marked;
    }

    public int getSpeed() {
        return this.speedStage;
    }

    public RoundManager getBattleField() {
        return this.battleField;
    }

    public int getStackCount() {
        return this.stackCount;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public int getSpawnCount() {
        return this.spawnCount;
    }

    public int getKillCount() {
        return this.killCount;
    }

    // Returns 1 once after a turn was queued, then clears it
    public int takePendingTurn() {
        if (this.pendingTurn) {
            this.pendingTurn = false;
            return 1;
        }
        return 0;
    }

    public boolean isDead() {
        return this.sprite.isDead();
    }

    public int getDepth() {
        return this.sprite.getDepth();
    }

    public int getTimer() {
        return this.sprite.getSpirit();
    }

    public int getCombo() {
        return this.speedStage;
    }

    public float getDodgeChance() {
        return this.dodgeChance;
    }

    /**
     * -12 formats as "-12", 7 as "+7", and 0 as an empty string.
     */
    public String getModifierText() {
        if (this.statusDelta < 0) {
            return "" + this.statusDelta;
        }
        if (this.statusDelta > 0) {
            return "+" + this.statusDelta;
        }
        return "";
    }

    public void addBox(int i, int i2, int i3) {
        if (this.triggers == null) {
            this.triggers = new Vector();
        }
        this.triggers.addElement(new Box(i, i2, i3));
    }

    public boolean hasBoxes() {
        if (this.triggers != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first paused box, meaning one that updateBoxes has already counted to 3, or null
     * when none is.
     */
    public Box findActiveTrigger() {
        if (this.triggers != null) {
            for (int i = 0; i < this.triggers.size(); ++i) {
                final Box box = (Box) this.triggers.elementAt(i);
                if (box != null && box.isPaused()) {
                    return box;
                }
            }
        }
        return null;
    }

    /**
     * Uses a strict comparison, so the hidden state ends on the advance after age reaches
     * spawnCount.
     */
    public void increaseAge() {
        ++this.age;
        if (this.age > this.spawnCount) {
            this.resetAge();
        }
    }

    private void resetAge() {
        this.age = 0;
        this.spawnCount = 0;
        this.hidden = false;
    }

    /**
     * An unpaused box counts up and pauses on reaching 3; a paused box is removed on the next
     * call. So findActiveTrigger can see it only between those two calls. The index is stepped
     * back after each removal to avoid skipping.
     */
    public void updateBoxes() {
        if (this.triggers != null) {
            for (int i = 0; i < this.triggers.size(); ++i) {
                final Box box = (Box) this.triggers.elementAt(i);
                if (box != null) {
                    if (!box.isPaused()) {
                        box.increment();
                        if (box.getCount() >= 3) {
                            box.setPaused(true);
                        }
                    } else {
                        this.triggers.removeElementAt(i);
                        --i;
                    }
                }
            }
            if (this.triggers.size() == 0) {
                this.triggers = null;
            }
        }
    }

    public void incrementRound() {
        ++this.round;
    }

    public boolean isPlayer() {
        if (this.id == 1) {
            return true;
        }
        return false;
    }
}
