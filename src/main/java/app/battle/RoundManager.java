/*
 * Runs turn-based rounds for one local unit, a list of local slots whose actions are chosen at
 * random, and other units keyed by status id. Submit methods record an action on the local unit or
 * on a unit and then call resolveRound. resolveRound runs only once every required actor has
 * committed. It then picks slot actions, advances each actor's statuses, calls BattleEngine, syncs
 * sprites and writes a text dump. endRound prunes units, clears the per-round flags and the busy
 * flag, and rebuilds the delay-sorted action queue. A 30-second timer lets tryAutoSubmit fill in
 * missing actions.
 */
package app.battle;

import app.model.GameState;
import app.model2.Box;
import app.model2.Counter;
import app.model2.ParseState;
import app.model2.Rect;
import app.util.MathUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RoundManager {
   /**
    * Always the actor passed to the constructor; it is the only actor committed through the marked
    * flag rather than enabledById.
    */
   private Actor localUnit;
   /**
    * Units keyed by the boxed status int each one reports after tagging; orderedIds holds the same
    * keys in turn order.
    */
   private Hashtable unitsById;
   /**
    * Per-unit flag meaning an action was submitted this round; cleared in endRound, and a missing
    * key reads as false in isEnabled.
    */
   private Hashtable enabledById;
   private Vector orderedIds;
   /**
    * Ids are only ever appended here and tested with containsPendingId; nothing in this class
    * removes them.
    */
   private Vector pendingIds;
   private Vector localSlots;
   private long startTime;
   private int roundCount;
   private boolean busy;
   private boolean finished;
   /**
    * Rect entries built by buildActionQueue: X is the actor id, Y is a slot index or unit id, W is
    * a randomized delay and H is the actor depth.
    */
   private Vector actionQueue;
   /**
    * Indices into actionQueue sorted by ascending W; null until buildActionQueue runs, so
    * findLatestEvent, getActionRank and setActionDelay need it to have run first.
    */
   private int[] actionOrder;
   protected int slotIndex = 0;
   public static final int KIND_PRIMARY = 0;
   public static final int KIND_SECONDARY = 1;
   /**
    * Static, so every RoundManager shares one timeout; getRemainingSeconds measures against it.
    */
   protected static long timeoutMs = 30000L;
   private Vector pendingRequests;
   /**
    * Keyed by String.valueOf of the int key, not by Integer, so lookups must use the same string
    * form.
    */
   private Hashtable counterByKey = null;
   private int nextSerial;
   private Object lock = new Object();
   public String statusText = "";
   public String stateDump = "";

   /**
    * Post-increments under lock so concurrent callers never get the same serial; the first value
    * returned is 0, which the constructor gives to the local unit.
    */
   public int nextId() {
      Object obj = this.lock;
      synchronized(obj) {
         return this.nextSerial++;
      }
   }

    /**
     * Only the local unit is set up here; actionQueue and actionOrder stay null until endRound or
     * an explicit buildActionQueue call.
     */
    public RoundManager(Actor localUnit, int i) {
    this.localUnit = localUnit;
    localUnit.setTag(this.nextId());
    this.unitsById = new Hashtable();
    this.enabledById = new Hashtable();
    this.counterByKey = new Hashtable();
    this.orderedIds = new Vector(3);
    this.pendingIds = new Vector(3);
    this.localSlots = new Vector(3);
    this.pendingRequests = new Vector(3);
    this.slotIndex = i;
    this.resetTimer();
    }

   /**
    * Counts slots with hp and stops with false as soon as a second one appears. With zero live
    * slots it returns true. With exactly one, the result depends on whether that slot is active.
    */
   public boolean isSingleReadySlot() {
      int readyCount = 0;
      Actor ready = null;

      for(int i = 0; i < this.localSlots.size(); ++i) {
         Actor combatant = (Actor)this.localSlots.elementAt(i);
         if(combatant.hasHp()) {
            ready = combatant;
            if(++readyCount > 1) {
               return false;
            }
         }
      }

      if(ready != null && !ready.isActive()) {
         return false;
      }

      return true;
   }

   public void addPendingId(int i) {
      this.pendingIds.addElement(new Integer(i));
   }

   public boolean containsPendingId(int id) {
      for(int i = 0; i < this.pendingIds.size(); ++i) {
         if(((Integer)this.pendingIds.elementAt(i)).intValue() == id) {
            return true;
         }
      }

      return false;
   }

   /**
    * The unit is stored under its status int, read after setTag. It starts with enabled false, so
    * resolveRound waits for it to submit unless it is visible or has no hp.
    */
   public void addUnit(Actor unit) {
      if(unit != null) {
         unit.setTag(this.nextId());
         unit.setPhaseAndSide(this.localUnit.getScore());
         this.addPendingId(unit.getStatusInt());
         this.unitsById.put(MathUtil.toInteger(unit.getStatusInt()), unit);
         this.orderedIds.addElement(MathUtil.toInteger(unit.getStatusInt()));
         this.enabledById.put(MathUtil.toInteger(unit.getStatusInt()), MathUtil.toBoolean(false));
      }

   }

   public void addLocalSlot(Actor combatant) {
      combatant.setTag(this.nextId());
      this.localSlots.addElement(combatant);
   }

   /**
    * Keeps the old unit's position in orderedIds so turn order is preserved. The replacement is
    * registered as already enabled, so it does not block the current round. If oldId is absent,
    * the unit is still tagged but not registered.
    */
   public void replaceUnit(Actor unit, int oldId) {
      if(unit != null) {
         unit.setPhaseAndSide(this.localUnit.getScore());
         unit.setTag(this.nextId());

         for(int i = 0; i < this.orderedIds.size(); ++i) {
            int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
            if(id == oldId) {
               this.unitsById.remove(MathUtil.toInteger(id));
               this.enabledById.remove(MathUtil.toInteger(id));
               this.orderedIds.setElementAt(MathUtil.toInteger(unit.getStatusInt()), i);
               this.unitsById.put(MathUtil.toInteger(unit.getStatusInt()), unit);
               this.enabledById.put(MathUtil.toInteger(unit.getStatusInt()), MathUtil.toBoolean(true));
               this.addPendingId(unit.getStatusInt());
               break;
            }
         }

      }
   }

   /**
    * Rejected while a round is resolving or when neither side has hp left. The action is stored
    * and marked even if resolveRound then returns false because units are still pending.
    */
   public boolean submitLocalAction(int targetId, int actionType, int mode, int skillId) {
    if(this.busy || this.hasNoActiveUnits()) {
        return false;
    }

    // Mode 2 with no skill id is downgraded to mode 1.
    if(mode == 2 && skillId == 0) {
        mode = 1;
    }

    Actor local = this.localUnit;
    if(local != null) {
        local.setFlags(actionType);
        local.setCategory(targetId);
        local.setSide(mode);
        local.setAttackBonus(skillId);
        local.setMarked(true);
    }

    return this.resolveRound();
    }

   /**
    * Unlike the submit methods, this does not check busy. A unit that already submitted this round
    * keeps its first action, but resolveRound is attempted either way.
    */
   public boolean updateUnit(int unitId, int targetId, int actionType, int mode, int skillId) {
    Actor unit = (Actor)this.unitsById.get(MathUtil.toInteger(unitId));
    if(unit != null && !this.isEnabled(unitId)) {
        unit.setFlags(actionType);
        unit.setCategory(targetId);
        unit.setSide(mode);
        unit.setAttackBonus(skillId);
        this.enabledById.put(MathUtil.toInteger(unit.getStatusInt()), MathUtil.toBoolean(true));
    }

    return this.resolveRound();
    }

   /**
    * The action goes to whichever unit findEarliestReadyUnit picks, not to a caller-chosen unit.
    */
   public boolean submitUnitAction(int targetId, int actionType, int mode, int skillId) {
    if(this.busy || this.hasNoActiveUnits()) {
        return false;
    }

    Actor unit = this.findEarliestReadyUnit();
    if(unit != null && !this.isEnabled(unit.getStatusInt())) {
        unit.setFlags(actionType);
        unit.setCategory(targetId);

        // Modes 4 and 7 are not accepted for units and fall back to mode 1.
        if(mode == 4 || mode == 7) {
            mode = 1;
        }

        unit.setSide(mode);
        unit.setAttackBonus(skillId);
        this.enabledById.put(MathUtil.toInteger(unit.getStatusInt()), MathUtil.toBoolean(true));
    }

    return this.resolveRound();
    }

   /**
    * Returns false without changing state until the local unit is visible or marked and every
    * hidden unit with hp is enabled. Once past that gate it sets busy and always finishes through
    * endRound, returning true.
    */
   public boolean resolveRound() {
    if(!this.localUnit.isVisible() && !this.localUnit.isMarked()) {
        return false;
    }

    for(int i = 0; i < this.orderedIds.size(); ++i) {
        int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
        Actor c = (Actor)this.unitsById.get(MathUtil.toInteger(id));
        if(c != null && !c.isVisible() && c.hasHp() && !this.isEnabled(id)) {
            return false;
        }
    }

    // Requests queued during the previous round are dropped before this round's effects can add
    // new ones.
    this.pendingRequests.removeAllElements();
    this.busy = true;

    for(int i = 0; i < this.localSlots.size(); ++i) {
        Actor slot = (Actor)this.localSlots.elementAt(i);
        // A slot that lost its hp is marked dead once and skips all status ticks this round.
        if(!slot.hasHp() && slot.isAlive()) {
            slot.setAlive(false);
            continue;
        }

        if(slot.isCharging()) slot.advanceTurnStep();
        if(slot.isHidden()) slot.increaseAge();
        if(slot.isAttacking()) slot.advanceCast();
        if(slot.isStunned()) slot.advanceTick();
        if(slot.isDisabled()) slot.advanceCooldown();
        if(slot.hasBoxes()) slot.updateBoxes();

        slot.updateEffects();
        slot.decrementWaitTimer();
        slot.resetStatusDelta();

        // Dead or charging slots still ticked their statuses above but choose no new action.
        if(!slot.isAlive() || slot.isCharging()) {
            continue;
        }

        // Action 1 targets the local unit and action 2 targets a unit. With both sides alive,
        // action 2 is chosen when randomInt(100) + 1 is below 50. When only units are alive,
        // action 2 is always chosen.
        int action = 1;

        if(this.localUnit.hasHp() && this.hasActiveUnit()) {
            if(MathUtil.randomInt(100) + 1 < 50) action = 2;
        } else if(this.hasActiveUnit()) {
            action = 2;
        }

        if(action == 1) {
            slot.setFlags(1);
            slot.setCategory(this.localUnit.getStatusInt());
        } else {
            slot.setFlags(2);
            // Action 2 is only chosen when hasActiveUnit is true. So when the random pick has no
            // hp, the forward scan stops on the first unit in orderedIds that does.
            Integer target = (Integer)this.orderedIds.elementAt(
                MathUtil.randomInt(this.orderedIds.size()));
            if(this.unitsById.get(target) == null ||
                !((Actor)this.unitsById.get(target)).hasHp()) {
                for(int j = 0; j < this.orderedIds.size(); ++j) {
                    target = (Integer)this.orderedIds.elementAt(j);
                    if(((Actor)this.unitsById.get(target)).hasHp()) break;
                }
            }
            slot.setCategory(target.intValue());
        }

        // With a non-empty item list, side 1 is chosen when randomInt(100) is below 33. Otherwise
        // side 2 draws a number and takes the first item whose coins < number <= timer. For
        // example, a draw of 40 picks an item with coins 30 and timer 60. If no item matches, the
        // attack bonus keeps its previous value.
        if(slot.getItems() != null && slot.getItems().length > 0) {
            if(MathUtil.randomInt(100) < 33) {
                slot.setSide(1);
            } else {
                slot.setSide(2);
                int select = MathUtil.randomInt(100);
                boolean found = false;
                for(int j = 0; j < slot.getItems().length && !found; ++j) {
                    GameState item = slot.getItems()[j];
                    if(select > item.getCoins() && select <= item.getTimer()) {
                        slot.setAttackBonus(item.getLevel());
                        found = true;
                    }
                }
            }
        } else {
            slot.setSide(1);
        }
    }

    if(this.localUnit.isCharging()) this.localUnit.advanceTurnStep();
    if(this.localUnit.isHidden()) this.localUnit.increaseAge();
    if(this.localUnit.isAttacking()) this.localUnit.advanceCast();
    if(this.localUnit.isStunned()) this.localUnit.advanceTick();
    if(this.localUnit.isDisabled()) this.localUnit.advanceCooldown();
    if(this.localUnit.hasBoxes()) this.localUnit.updateBoxes();

    this.localUnit.updateEffects();
    this.localUnit.decrementWaitTimer();
    this.localUnit.resetStatusDelta();
    // The local unit and the units get their stack count zeroed here, but the slots do not.
    this.localUnit.setStackCount(0);

    // No null check in this loop, so every id in orderedIds must still map to a unit at this
    // point.
    for(int i = 0; i < this.orderedIds.size(); ++i) {
        int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
        Actor unit = (Actor)this.unitsById.get(MathUtil.toInteger(id));

        if(unit.isCharging()) unit.advanceTurnStep();
        if(unit.isHidden()) unit.increaseAge();
        if(unit.isAttacking()) unit.advanceCast();
        if(unit.isStunned()) unit.advanceTick();
        if(unit.isDisabled()) unit.advanceCooldown();
        if(unit.hasBoxes()) unit.updateBoxes();

        unit.updateEffects();
        unit.decrementWaitTimer();
        unit.resetStatusDelta();
        unit.setStackCount(0);
    }

    // The round counter is bumped before BattleEngine runs, so the engine sees the new count.
    this.advanceRound();
    BattleEngine.resolveTurnEffects(this);

    this.localUnit.updateTurn();
    for(int i = 0; i < this.orderedIds.size(); ++i) {
        int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
        Actor u = (Actor)this.unitsById.get(MathUtil.toInteger(id));
        if(u != null) u.updateTurn();
    }

    for(int i = 0; i < this.localSlots.size(); ++i) {
        Actor slot = (Actor)this.localSlots.elementAt(i);
        if(slot != null) slot.updateTurn();
    }

    // Sprite flags are only switched on when the matching status is true. Besides the stun reset
    // on a pending-turn value of 1, none is cleared here.
    if(this.localUnit.takePendingTurn() == 1) this.localUnit.getSprite().setStun(false);
    if(this.localUnit.isCharging()) this.localUnit.getSprite().setStun(this.localUnit.isCharging());
    if(this.localUnit.isAttacking()) this.localUnit.getSprite().setHeld(this.localUnit.isAttacking());
    if(this.localUnit.isStunned()) this.localUnit.getSprite().setActive(this.localUnit.isStunned());
    if(this.localUnit.isDisabled()) this.localUnit.getSprite().setSilenced(this.localUnit.isDisabled());
    if(this.localUnit.hasBoxes()) this.localUnit.getSprite().setDodging(this.localUnit.hasBoxes());
    if(this.localUnit.hasDecays()) this.localUnit.getSprite().setGuard(this.localUnit.hasDecays());
    if(this.localUnit.isHidden()) this.localUnit.getSprite().setHidden(this.localUnit.isHidden());
    if(this.localUnit.isGuarded()) this.localUnit.getSprite().setKnockdown(this.localUnit.isGuarded());

    // The frame is the highest trigger count for this depth found by findLatestEvent, or -1 when
    // none matches.
    this.localUnit.getSprite().setFrame(this.findLatestEvent(this.localUnit.getDepth()));

    for(int i = 0; i < this.orderedIds.size(); ++i) {
        int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
        Actor unit = (Actor)this.unitsById.get(MathUtil.toInteger(id));
        if(unit != null) {
            if(unit.takePendingTurn() == 1) unit.getSprite().setStun(false);
            if(unit.isCharging()) unit.getSprite().setStun(unit.isCharging());
            if(unit.isAttacking()) unit.getSprite().setHeld(unit.isAttacking());
            if(unit.isStunned()) unit.getSprite().setActive(unit.isStunned());
            if(unit.isDisabled()) unit.getSprite().setSilenced(unit.isDisabled());
            if(unit.hasBoxes()) unit.getSprite().setDodging(unit.hasBoxes());
            if(unit.hasDecays()) unit.getSprite().setGuard(unit.hasDecays());
            if(unit.isHidden()) unit.getSprite().setHidden(unit.isHidden());
            if(unit.isGuarded()) unit.getSprite().setKnockdown(unit.isGuarded());
            unit.getSprite().setFrame(this.findLatestEvent(unit.getDepth()));
        }
    }

    for(int i = 0; i < this.localSlots.size(); ++i) {
        Actor slot = (Actor)this.localSlots.elementAt(i);
        if(slot != null) {
            if(slot.takePendingTurn() == 1) slot.getSprite().setStun(false);
            if(slot.isCharging()) slot.getSprite().setStun(slot.isCharging());
            if(slot.isAttacking()) slot.getSprite().setHeld(slot.isAttacking());
            if(slot.isStunned()) slot.getSprite().setActive(slot.isStunned());
            if(slot.isDisabled()) slot.getSprite().setSilenced(slot.isDisabled());
            if(slot.hasBoxes()) slot.getSprite().setDodging(slot.hasBoxes());
            if(slot.hasDecays()) slot.getSprite().setGuard(slot.hasDecays());
            if(slot.isHidden()) slot.getSprite().setHidden(slot.isHidden());
            if(slot.isGuarded()) slot.getSprite().setKnockdown(slot.isGuarded());
            slot.getSprite().setFrame(this.findLatestEvent(slot.getDepth()));
        }
    }

    // Each record holds the depth, then seven 0/1 flags (stunned, attacking, charging, disabled,
    // decays, guarded, hidden), then the pending-turn value. Each field is followed by one literal
    // separator and each record is ended by another. The local unit comes first, then units in
    // order, then slots.
    StringBuffer sb = new StringBuffer();
    sb.append(this.localUnit.getDepth());
    sb.append("`B2@");
    sb.append(this.localUnit.isStunned() ? 1 : 0);
    sb.append("`B2@");
    sb.append(this.localUnit.isAttacking() ? 1 : 0);
    sb.append("`B2@");
    sb.append(this.localUnit.isCharging() ? 1 : 0);
    sb.append("`B2@");
    sb.append(this.localUnit.isDisabled() ? 1 : 0);
    sb.append("`B2@");
    sb.append(this.localUnit.hasDecays() ? 1 : 0);
    sb.append("`B2@");
    sb.append(this.localUnit.isGuarded() ? 1 : 0);
    sb.append("`B2@");
    sb.append(this.localUnit.isHidden() ? 1 : 0);
    sb.append("`B2@");
    sb.append(this.localUnit.takePendingTurn());
    sb.append("`B2@");
    sb.append("`B1!");

    for(int i = 0; i < this.orderedIds.size(); ++i) {
        int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
        Actor unit = (Actor)this.unitsById.get(MathUtil.toInteger(id));
        if(unit != null) {
            sb.append(unit.getDepth());
            sb.append("`B2@");
            sb.append(unit.isStunned() ? 1 : 0);
            sb.append("`B2@");
            sb.append(unit.isAttacking() ? 1 : 0);
            sb.append("`B2@");
            sb.append(unit.isCharging() ? 1 : 0);
            sb.append("`B2@");
            sb.append(unit.isDisabled() ? 1 : 0);
            sb.append("`B2@");
            sb.append(unit.hasDecays() ? 1 : 0);
            sb.append("`B2@");
            sb.append(unit.isGuarded() ? 1 : 0);
            sb.append("`B2@");
            sb.append(unit.isHidden() ? 1 : 0);
            sb.append("`B2@");
            sb.append(unit.takePendingTurn());
            sb.append("`B2@");
            sb.append("`B1!");
        }
    }

    for(int i = 0; i < this.localSlots.size(); ++i) {
        Actor slot = (Actor)this.localSlots.elementAt(i);
        if(slot != null) {
            sb.append(slot.getDepth());
            sb.append("`B2@");
            sb.append(slot.isStunned() ? 1 : 0);
            sb.append("`B2@");
            sb.append(slot.isAttacking() ? 1 : 0);
            sb.append("`B2@");
            sb.append(slot.isCharging() ? 1 : 0);
            sb.append("`B2@");
            sb.append(slot.isDisabled() ? 1 : 0);
            sb.append("`B2@");
            sb.append(slot.hasDecays() ? 1 : 0);
            sb.append("`B2@");
            sb.append(slot.isGuarded() ? 1 : 0);
            sb.append("`B2@");
            sb.append(slot.isHidden() ? 1 : 0);
            sb.append("`B2@");
            sb.append(slot.takePendingTurn());
            sb.append("`B2@");
            sb.append("`B1!");
        }
    }

    this.stateDump = sb.toString();
    Object effectSnapshot = null;
    this.endRound();
    return true;
    }


   /**
    * Walks actionOrder from the largest delay down and collects the highest count among unpaused
    * triggers at the given depth, owned by actors that still have hp. Owner is not reset per
    * entry, so an entry with an unrecognised X reuses the previous entry's owner.
    */
   public int findLatestEvent(int depth) {
    Actor owner = null;
    int latest = -1;

    for(int i = this.actionOrder.length - 1; i >= 0; --i) {
        Rect entry = (Rect)this.actionQueue.elementAt(this.actionOrder[i]);
        if(entry != null) {
            // kind 1: local unit, 0: local slot by index, 2: unit by id
            if(entry.getX() == 1) {
                owner = this.getLocalUnit();
            } else if(entry.getX() == 0) {
                // Y is used as a slot index here, which matches the index buildActionQueue stores
                // for slot entries.
                owner = (Actor)this.localSlots.elementAt(entry.getY());
            } else if(entry.getX() == 2) {
                owner = (Actor)this.unitsById.get(MathUtil.toInteger(entry.getY()));
            }

            if(owner != null && owner.hasHp() && owner.triggers != null) {
                for(int j = 0; j < owner.triggers.size(); ++j) {
                    Box box = (Box)owner.triggers.elementAt(j);
                    if(box != null && !box.isPaused() && box.getDepth() == depth && box.getCount() > latest) {
                        latest = box.getCount();
                    }
                }
            }
        }
    }

    return latest;
    }


   /**
    * Returns false only while the battle is unfinished, some unit or the local unit has hp, some
    * slot has hp and the local unit is not visible. Any one of those failing allows advancing.
    */
   public boolean canAdvance() {
    if(!this.isFinished() && (this.localUnit.hasHp() || this.hasActiveUnit()) && !this.allSlotsIdle() && !this.localUnit.isVisible()) {
        return false;
    }
    return true;
    }

   public boolean allSlotsIdle() {
    boolean idle = true;

    for(int i = 0; i < this.localSlots.size(); ++i) {
        if(((Actor)this.localSlots.elementAt(i)).hasHp()) {
            idle = false;
            break;
        }
    }

    return idle;
    }

   public boolean isEnabled(int id) {
    if(this.enabledById.get(MathUtil.toInteger(id)) == null) {
        return false;
    }

    return ((Boolean)this.enabledById.get(MathUtil.toInteger(id))).booleanValue();
    }

   public boolean isLocalReady() {
    boolean ready = false;
    if(this.localUnit != null) {
        ready = this.localUnit.isMarked();
    }

    return ready;
    }

   /**
    * Bubble sort by ascending W that swaps only on strictly greater, so equal delays keep queue
    * order. For example, W values 12, 5, 9 give actionOrder 1, 2, 0.
    */
   public void sortActionOrder(Vector entries) {
    this.actionOrder = new int[entries.size()];
    int[] delays = new int[entries.size()];

    for(int i = 0; i < entries.size(); ++i) {
        this.actionOrder[i] = i;
        delays[i] = ((Rect)entries.elementAt(i)).getW();
    }

    for(int i = 0; i < entries.size(); ++i) {
        for(int j = 0; j < entries.size() - i - 1; ++j) {
            if(delays[j] > delays[j + 1]) {
                int tmp = this.actionOrder[j];
                this.actionOrder[j] = this.actionOrder[j + 1];
                this.actionOrder[j + 1] = tmp;
                tmp = delays[j];
                delays[j] = delays[j + 1];
                delays[j + 1] = tmp;
            }
        }
    }

    }

   /**
    * Scans from the end of the order, so the entry with the largest delay gets rank 1. For
    * example, with three entries a depth found at position 0 gets rank 3. Returns 0 when no entry
    * has that depth.
    */
   public int getActionRank(int energy) {
    for(int i = this.actionOrder.length - 1; i >= 0; --i) {
        Rect entry = (Rect)this.actionQueue.elementAt(this.actionOrder[i]);
        if(entry != null && entry.getH() == energy) {
            return this.actionOrder.length - i;
        }
    }

    return 0;
    }

   /**
    * Rewrites the delay of every entry at that depth but does not re-sort; call sortByTiming
    * afterwards if the order must follow the new delays.
    */
   public void setActionDelay(int energy, int baseDelay) {
    for(int i = 0; i < this.actionOrder.length; ++i) {
        Rect entry = (Rect)this.actionQueue.elementAt(this.actionOrder[i]);
        if(entry != null && entry.getH() == energy) {
            entry.setW(baseDelay + MathUtil.randomInt(10));
        }
    }

    }

   /**
    * Re-sorts actionOrder by ascending W. Each pass stops at the first adjacent pair where either
    * entry is visible, so entries beyond it keep their current relative order.
    */
   public void sortByTiming() {
    int length = this.actionOrder.length;
    int[] delays = new int[length];

    for(int i = 0; i < length; ++i) {
        delays[i] = ((Rect)this.actionQueue.elementAt(this.actionOrder[i])).getW();
    }

    for(int i = 0; i < length; ++i) {
        for(int j = 0; j < length - i - 1; ++j) {
            Rect first = (Rect)this.actionQueue.elementAt(this.actionOrder[j]);
            Rect second = (Rect)this.actionQueue.elementAt(this.actionOrder[j + 1]);
            if(first.isVisible() || second.isVisible()) {
                break;
            }

            if(delays[j] > delays[j + 1]) {
                int tmp = this.actionOrder[j];
                this.actionOrder[j] = this.actionOrder[j + 1];
                this.actionOrder[j + 1] = tmp;
                tmp = delays[j];
                delays[j] = delays[j + 1];
                delays[j + 1] = tmp;
            }
        }
    }

    }

   public boolean hasNoActiveUnits() {
    return !this.localUnit.hasHp() && !this.hasActiveUnit();
    }

   public void resetTimer() {
    this.startTime = System.currentTimeMillis();
    }

   /**
    * Integer division truncates toward zero. For example, 30999 ms elapsed gives -999 / 1000 = 0,
    * so the result first goes negative only at 31000 ms.
    */
   public long getRemainingSeconds() {
    return (timeoutMs - (System.currentTimeMillis() - this.startTime)) / 1000L;
    }

   public boolean hasActiveUnit() {
    boolean active = false;

    for(int i = 0; i < this.orderedIds.size(); ++i) {
        int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
        Actor unit = (Actor)this.unitsById.get(MathUtil.toInteger(id));
        if(unit != null && unit.hasHp()) {
            active = true;
            break;
        }
    }

    return active;
    }

   /**
    * Calls tryAutoSubmit first, so asking this can itself submit and resolve a round. The result
    * is true only for a living, hidden local unit that has not yet marked an action.
    */
   public boolean canRequestLocal() {
    boolean result = false;
    if(!this.hasNoActiveUnits() && !this.busy) {
        this.tryAutoSubmit();
        if(this.localUnit != null && this.localUnit.isAlive() && !this.localUnit.isVisible()) {
            result = !this.localUnit.isMarked();
        }

        return result;
    } else {
        return result;
    }
    }

   public boolean isLocalWaiting() {
    return this.localUnit.isVisible();
    }

   /**
    * Also triggers tryAutoSubmit. It reports true whenever the local unit cannot act, and
    * otherwise reports whether it is charging.
    */
   public boolean isLocalCommitted() {
    boolean result = true;
    if(!this.hasNoActiveUnits() && !this.busy) {
        this.tryAutoSubmit();
        if(this.localUnit != null && this.localUnit.isAlive() && !this.localUnit.isVisible()) {
            result = this.localUnit.isCharging();
        }

        return result;
    } else {
        return result;
    }
    }

   public Hashtable getUnitsById() {
      return this.unitsById;
   }

   public Vector getOrderedIds() {
      return this.orderedIds;
   }

   public int getRoundCount() {
      return this.roundCount;
   }

   public int[] getActionOrder() {
      return this.actionOrder;
   }

   public Vector getPendingActions() {
      return this.actionQueue;
   }

   public int getSlotIndex() {
      return this.slotIndex;
   }

   public void advanceRound() {
      ++this.roundCount;
   }

   public void setFinished(boolean finished) {
      this.finished = finished;
   }

   public boolean isFinished() {
      return this.finished;
   }

   public Actor getLocalUnit() {
      return this.localUnit;
   }

   /**
    * When the local unit is visible, every unit is dropped from the maps. The loop below then
    * removes their ids because the lookup returns null.
    */
   public void endRound() {
    if(this.localUnit != null && this.localUnit.isVisible()) {
        for(int i = 0; i < this.orderedIds.size(); ++i) {
            int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
            Actor unit = (Actor)this.getUnitsById().get(MathUtil.toInteger(id));
            if(unit != null) {
                this.enabledById.remove(MathUtil.toInteger(unit.getStatusInt()));
                this.unitsById.remove(MathUtil.toInteger(unit.getStatusInt()));
            }
        }
    }

    for(int i = 0; i < this.orderedIds.size(); ++i) {
        int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
        Actor unit = (Actor)this.getUnitsById().get(MathUtil.toInteger(id));
        if(unit == null) {
            // i is stepped back so the element shifted into this index is not skipped.
            this.orderedIds.removeElementAt(i--);
        } else if(!unit.hasHp() || unit.isSilenced()) {
            unit.reduceLimit(20);
            this.enabledById.remove(MathUtil.toInteger(id));
        }
    }

    this.localUnit.setMarked(false);
    // Clearing here resets every unit to not enabled, including those removed individually above,
    // so each round starts with no unit submissions.
    this.enabledById.clear();
    this.actionQueue = null;
    this.actionOrder = null;
    this.busy = false;
    this.resetTimer();
    // The battle ends automatically once more than 50 rounds have been resolved.
    if(this.roundCount > 50) {
        this.finished = true;
    }

    this.buildActionQueue();
    }

   /**
    * Entries are added in the order slots, local unit, units. The local unit is skipped while
    * charging but still gets a sprite rank below, which is 0 if no entry has its depth. Delays are
    * mana value plus randomInt(10).
    */
   public void buildActionQueue() {
    this.actionQueue = new Vector();

    for(int i = 0; i < this.localSlots.size(); ++i) {
        Actor slot = (Actor)this.localSlots.elementAt(i);
        if(slot != null && slot.hasHp() && slot.isAlive()) {
            Rect entry = new Rect();
            entry.setX(slot.getId());
            entry.setY(i);
            entry.setW(slot.getManaValue() + MathUtil.randomInt(10));
            entry.setH(slot.getDepth());
            this.actionQueue.addElement(entry);
        }
    }

    if(this.localUnit != null && this.localUnit.isAlive() && !this.localUnit.isVisible() && !this.localUnit.isCharging()) {
        Rect entry = new Rect();
        entry.setX(this.localUnit.getId());
        entry.setY(this.localUnit.getStatusInt());
        entry.setW(this.localUnit.getManaValue() + MathUtil.randomInt(10));
        entry.setH(this.localUnit.getDepth());
        this.actionQueue.addElement(entry);
    }

    for(int i = 0; i < this.orderedIds.size(); ++i) {
        int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
        Actor unit = (Actor)this.unitsById.get(MathUtil.toInteger(id));
        if(unit != null && unit.isAlive() && unit.hasHp() && !unit.isVisible()) {
            Rect entry = new Rect();
            entry.setX(unit.getId());
            entry.setY(id);
            entry.setW(unit.getManaValue() + MathUtil.randomInt(10));
            entry.setH(unit.getDepth());
            this.actionQueue.addElement(entry);
        }
    }

    this.sortActionOrder(this.actionQueue);

    for(int i = 0; i < this.localSlots.size(); ++i) {
        Actor slot = (Actor)this.localSlots.elementAt(i);
        if(slot != null && slot.hasHp() && slot.isAlive()) {
            slot.getSprite().setSlot(this.getActionRank(slot.getDepth()));
        }
    }

    if(this.localUnit != null && this.localUnit.isAlive() && !this.localUnit.isVisible()) {
        this.localUnit.getSprite().setSlot(this.getActionRank(this.localUnit.getDepth()));
    }

    for(int i = 0; i < this.orderedIds.size(); ++i) {
        int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
        Actor unit = (Actor)this.unitsById.get(MathUtil.toInteger(id));
        if(unit != null && unit.isAlive() && unit.hasHp()) {
            unit.getSprite().setSlot(this.getActionRank(unit.getDepth()));
        }
    }

    }

   /**
    * Assumes every id in orderedIds maps to a unit; returns -1 when none has hp.
    */
   public int findFirstActiveId() {
    for(int i = 0; i < this.orderedIds.size(); ++i) {
        int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
        if(((Actor)this.unitsById.get(MathUtil.toInteger(id))).hasHp()) {
            return id;
        }
    }

    return -1;
    }

   public Actor prepareNextUnit() {
    if(!this.hasNoActiveUnits() && !this.busy) {
        this.tryAutoSubmit();
        return this.findEarliestReadyUnit();
    } else {
        return null;
    }
    }

   /**
    * Acts only after the timer has run out (31000 ms). It submits for the local unit first if it
    * can. Otherwise it submits once per unit with hp that is not yet enabled, and each submission
    * goes to the earliest ready unit, until one resolves the round. Past 36000 ms,
    * getRemainingSeconds drops below -5 and the battle is marked finished.
    */
   public boolean tryAutoSubmit() {
    boolean submitted = false;
    if(this.getRemainingSeconds() < 0L && !this.busy && !this.hasNoActiveUnits()) {
        if(this.localUnit.isAlive() && !this.localUnit.isVisible() && !this.localUnit.isMarked()) {
            // The target is a random slot index, with action type 0, mode 1 and no skill.
            submitted = this.submitLocalAction(MathUtil.randomInt(this.localSlots.size()), 0, 1, 0);
        }

        if(submitted) {
            if(this.getRemainingSeconds() < -5L) {
                this.setFinished(true);
            }

            return submitted;
        }

        for(int i = 0; i < this.orderedIds.size(); ++i) {
            int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
            Actor unit = (Actor)this.unitsById.get(MathUtil.toInteger(id));
            if(unit != null && unit.hasHp() && !this.isEnabled(unit.getStatusInt())) {
                submitted = this.submitUnitAction(MathUtil.randomInt(this.localSlots.size()), 0, 1, 0);
                if(submitted) {
                    if(this.getRemainingSeconds() < -5L) {
                        this.setFinished(true);
                    }

                    return submitted;
                }
            }
        }
    }

    if(this.getRemainingSeconds() < -5L) {
        this.setFinished(true);
    }

    return submitted;
    }

   /**
    * Takes the earliest ready unit instead of the local unit when its depth is strictly smaller,
    * or when the local unit cannot be requested.
    */
   public Actor selectNextUnit() {
    Actor next = null;
    if(this.canRequestLocal()) {
        next = this.localUnit;
    }

    Actor ready = this.findEarliestReadyUnit();
    if(next == null || ready != null && next.getDepth() > ready.getDepth()) {
        next = ready;
    }

    return next;
    }

   /**
    * Among living, hidden units with hp that have not submitted, picks the smallest depth; on
    * equal depth the first in orderedIds wins.
    */
   public Actor findEarliestReadyUnit() {
    if(!this.hasNoActiveUnits() && !this.busy) {
        Actor earliest = null;

        for(int i = 0; i < this.orderedIds.size(); ++i) {
            int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
            Actor unit = (Actor)this.unitsById.get(MathUtil.toInteger(id));
            if(unit != null && unit.isAlive() && unit.hasHp() && !unit.isVisible() && !this.isEnabled(id)
                    && (earliest == null || earliest.getDepth() > unit.getDepth())) {
                earliest = unit;
            }
        }

        return earliest;
    } else {
        return null;
    }
    }

   public int countReadyUnits(int rank) {
    int count = 0;

    for(int i = 0; i < this.orderedIds.size(); ++i) {
        int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
        Actor unit = (Actor)this.unitsById.get(MathUtil.toInteger(id));
        if(unit != null && unit.getRank() == rank && unit.isAlive() && unit.hasHp() && !unit.isVisible()) {
            ++count;
        }
    }

    return count;
    }

   /**
    * Tries up to five random indices and returns the last one tried, even if that slot has no hp.
    */
   public int pickRandomActiveSlot() {
    int index = 0;

    for(int attempt = 0; attempt < 5; ++attempt) {
        index = MathUtil.randomInt(this.localSlots.size());
        Actor slot = (Actor)this.localSlots.elementAt(index);
        if(slot != null && slot.hasHp()) {
            break;
        }
    }

    return index;
    }

   public Actor getSlot(int index) {
      return (Actor)this.localSlots.elementAt(index);
   }

   /**
    * A missing key creates a Counter for it, so the first call leaves a total of one, assuming add
    * accumulates.
    */
   public void incrementCounter(int key) {
      if(this.counterByKey.containsKey(String.valueOf(key))) {
         ((Counter)this.counterByKey.get(String.valueOf(key))).add(1);
      } else {
         Counter counter = new Counter(key);
         counter.add(1);
         this.counterByKey.put(String.valueOf(key), counter);
      }

   }

   public int getCounter(int key) {
      if(this.counterByKey.containsKey(String.valueOf(key))) {
         return ((Counter)this.counterByKey.get(String.valueOf(key))).getTotal();
      }

      return 0;
   }

   public Enumeration getCounters() {
      return this.counterByKey.elements();
   }

   public Vector getLocalSlots() {
      return this.localSlots;
   }

   /**
    * Same as addRequestDetailed with a null stack.
    */
   public void addRequest(int position, int depth, int[] table, Vector sets, String label) {
      this.addRequestDetailed(position, depth, table, sets, (int[])null, label);
   }

   public void addPendingRequest(ParseState request) {
      if(request != null) {
         this.pendingRequests.addElement(request);
      }

   }

   /**
    * Requests queued here survive only until the next resolveRound clears the list.
    */
   public void addRequestDetailed(int position, int depth, int[] table, Vector sets, int[] stack, String label) {
      ParseState request = new ParseState();
      request.setTable(table);
      request.setSets(sets);
      request.setPosition(position);
      request.setDepth(depth);
      request.setStack(stack);
      request.setLabel(label);
      this.pendingRequests.addElement(request);
   }

   public Vector getPendingRequests() {
      return this.pendingRequests;
   }
}
