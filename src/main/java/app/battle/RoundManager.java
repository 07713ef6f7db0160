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
   private Combatant localUnit;
   private Hashtable unitsById;
   private Hashtable enabledById;
   private Vector orderedIds;
   private Vector pendingIds;
   private Vector localSlots;
   private long startTime;
   private int roundCount;
   private boolean busy;
   private boolean finished;
   private Vector actionQueue;
   private int[] actionOrder;
   protected int slotIndex = 0;
   public static final int KIND_PRIMARY = 0;
   public static final int KIND_SECONDARY = 1;
   protected static long timeoutMs = 30000L;
   private Vector pendingRequests;
   private Hashtable counterByKey = null;
   private int nextSerial;
   private Object lock = new Object();
   public String statusText = "";
   public String stateDump = "";

   public int nextId() {
      Object obj = this.lock;
      synchronized(obj) {
         return this.nextSerial++;
      }
   }

    public RoundManager(Combatant localUnit, int i) {
    this.localUnit = localUnit;
    localUnit.setSerial(this.nextId());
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

   public boolean isSingleReadySlot() {
      int readyCount = 0;
      Combatant ready = null;

      for(int i = 0; i < this.localSlots.size(); ++i) {
         Combatant combatant = (Combatant)this.localSlots.elementAt(i);
         if(combatant.hasCharge()) {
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

   public void addUnit(Combatant unit) {
      if(unit != null) {
         unit.setSerial(this.nextId());
         unit.setOrder(this.localUnit.getScore());
         this.addPendingId(unit.getStatusInt());
         this.unitsById.put(MathUtil.toInteger(unit.getStatusInt()), unit);
         this.orderedIds.addElement(MathUtil.toInteger(unit.getStatusInt()));
         this.enabledById.put(MathUtil.toInteger(unit.getStatusInt()), MathUtil.toBoolean(false));
      }

   }

   public void addLocalSlot(Combatant combatant) {
      combatant.setSerial(this.nextId());
      this.localSlots.addElement(combatant);
   }

   public void replaceUnit(Combatant unit, int oldId) {
      if(unit != null) {
         unit.setOrder(this.localUnit.getScore());
         unit.setSerial(this.nextId());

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

   public boolean submitLocalAction(int targetId, int actionType, int mode, int skillId) {
    if(this.busy || this.hasNoActiveUnits()) {
        return false;
    }

    if(mode == 2 && skillId == 0) {
        mode = 1;
    }

    Combatant local = this.localUnit;
    if(local != null) {
        local.setActionType(actionType);
        local.setTargetId(targetId);
        local.setMode(mode);
        local.setSkillId(skillId);
        local.setCommitted(true);
    }

    return this.resolveRound();
    }

   public boolean updateUnit(int unitId, int targetId, int actionType, int mode, int skillId) {
    Combatant unit = (Combatant)this.unitsById.get(MathUtil.toInteger(unitId));
    if(unit != null && !this.isEnabled(unitId)) {
        unit.setActionType(actionType);
        unit.setTargetId(targetId);
        unit.setMode(mode);
        unit.setSkillId(skillId);
        this.enabledById.put(MathUtil.toInteger(unit.getStatusInt()), MathUtil.toBoolean(true));
    }

    return this.resolveRound();
    }

   public boolean submitUnitAction(int targetId, int actionType, int mode, int skillId) {
    if(this.busy || this.hasNoActiveUnits()) {
        return false;
    }

    Combatant unit = this.findEarliestReadyUnit();
    if(unit != null && !this.isEnabled(unit.getStatusInt())) {
        unit.setActionType(actionType);
        unit.setTargetId(targetId);

        if(mode == 4 || mode == 7) {
            mode = 1;
        }

        unit.setMode(mode);
        unit.setSkillId(skillId);
        this.enabledById.put(MathUtil.toInteger(unit.getStatusInt()), MathUtil.toBoolean(true));
    }

    return this.resolveRound();
    }

   public boolean resolveRound() {
    if(!this.localUnit.isVisible() && !this.localUnit.isMarked()) {
        return false;
    }

    for(int i = 0; i < this.orderedIds.size(); ++i) {
        int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
        Combatant c = (Combatant)this.unitsById.get(MathUtil.toInteger(id));
        if(c != null && !c.isVisible() && c.hasCharge() && !this.isEnabled(id)) {
            return false;
        }
    }

    this.pendingRequests.removeAllElements();
    this.busy = true;

    for(int i = 0; i < this.localSlots.size(); ++i) {
        Combatant slot = (Combatant)this.localSlots.elementAt(i);
        if(!slot.hasCharge() && slot.isAlive()) {
            slot.setSkipped(false);
            continue;
        }

        if(slot.isCharging()) slot.updateCharge();
        if(slot.isHidden()) slot.increaseAge();
        if(slot.isAttacking()) slot.updateWait();
        if(slot.isStunned()) slot.updateTimers();
        if(slot.isDisabled()) slot.advanceTurn();
        if(slot.isQueued()) slot.updateTriggers();

        slot.updateEffects();
        slot.updateStats();
        slot.resetBonus();

        if(!slot.isAlive() || slot.isCharging()) {
            continue;
        }

        int action = 1;

        if(this.localUnit.hasCharge() && this.hasActiveUnit()) {
            if(MathUtil.randomInt(100) + 1 < 50) action = 2;
        } else if(this.hasActiveUnit()) {
            action = 2;
        }

        if(action == 1) {
            slot.setActionType(1);
            slot.setTargetId(this.localUnit.getStatusInt());
        } else {
            slot.setActionType(2);
            Integer target = (Integer)this.orderedIds.elementAt(
                MathUtil.randomInt(this.orderedIds.size()));
            if(this.unitsById.get(target) == null ||
                !((Combatant)this.unitsById.get(target)).hasCharge()) {
                for(int j = 0; j < this.orderedIds.size(); ++j) {
                    target = (Integer)this.orderedIds.elementAt(j);
                    if(((Combatant)this.unitsById.get(target)).hasCharge()) break;
                }
            }
            slot.setTargetId(target.intValue());
        }

        if(slot.getItems() != null && slot.getItems().length > 0) {
            if(MathUtil.randomInt(100) < 33) {
                slot.setMode(1);
            } else {
                slot.setMode(2);
                int select = MathUtil.randomInt(100);
                boolean found = false;
                for(int j = 0; j < slot.getItems().length && !found; ++j) {
                    GameState item = slot.getItems()[j];
                    if(select > item.getCoins() && select <= item.getTimer()) {
                        slot.setSkillId(item.getLevel());
                        found = true;
                    }
                }
            }
        } else {
            slot.setMode(1);
        }
    }

    if(this.localUnit.isCharging()) this.localUnit.updateCharge();
    if(this.localUnit.isHidden()) this.localUnit.increaseAge();
    if(this.localUnit.isAttacking()) this.localUnit.updateWait();
    if(this.localUnit.isStunned()) this.localUnit.updateTimers();
    if(this.localUnit.isDisabled()) this.localUnit.advanceTurn();
    if(this.localUnit.isQueued()) this.localUnit.updateTriggers();

    this.localUnit.updateEffects();
    this.localUnit.updateStats();
    this.localUnit.resetBonus();
    this.localUnit.setFlag(0);

    for(int i = 0; i < this.orderedIds.size(); ++i) {
        int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
        Combatant unit = (Combatant)this.unitsById.get(MathUtil.toInteger(id));

        if(unit.isCharging()) unit.updateCharge();
        if(unit.isHidden()) unit.increaseAge();
        if(unit.isAttacking()) unit.updateWait();
        if(unit.isStunned()) unit.updateTimers();
        if(unit.isDisabled()) unit.advanceTurn();
        if(unit.isQueued()) unit.updateTriggers();

        unit.updateEffects();
        unit.updateStats();
        unit.resetBonus();
        unit.setFlag(0);
    }

    this.advanceRound();
    BattleEngine.resolveTurnEffects(this);

    this.localUnit.endTurn();
    for(int i = 0; i < this.orderedIds.size(); ++i) {
        int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
        Combatant u = (Combatant)this.unitsById.get(MathUtil.toInteger(id));
        if(u != null) u.endTurn();
    }

    for(int i = 0; i < this.localSlots.size(); ++i) {
        Combatant slot = (Combatant)this.localSlots.elementAt(i);
        if(slot != null) slot.endTurn();
    }

    if(this.localUnit.takePendingTurn() == 1) this.localUnit.getStatus().setCharging(false);
    if(this.localUnit.isCharging()) this.localUnit.getStatus().setCharging(this.localUnit.isCharging());
    if(this.localUnit.isAttacking()) this.localUnit.getStatus().setAttacking(this.localUnit.isAttacking());
    if(this.localUnit.isStunned()) this.localUnit.getStatus().setStunned(this.localUnit.isStunned());
    if(this.localUnit.isDisabled()) this.localUnit.getStatus().setDisabled(this.localUnit.isDisabled());
    if(this.localUnit.isQueued()) this.localUnit.getStatus().setQueued(this.localUnit.isQueued());
    if(this.localUnit.isCountered()) this.localUnit.getStatus().setCountered(this.localUnit.isCountered());
    if(this.localUnit.isHidden()) this.localUnit.getStatus().setHidden(this.localUnit.isHidden());
    if(this.localUnit.isGuarded()) this.localUnit.getStatus().setGuarded(this.localUnit.isGuarded());

    this.localUnit.getStatus().setLatestEvent(this.findLatestEvent(this.localUnit.getEnergy()));

    for(int i = 0; i < this.orderedIds.size(); ++i) {
        int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
        Combatant unit = (Combatant)this.unitsById.get(MathUtil.toInteger(id));
        if(unit != null) {
            if(unit.takePendingTurn() == 1) unit.getStatus().setCharging(false);
            if(unit.isCharging()) unit.getStatus().setCharging(unit.isCharging());
            if(unit.isAttacking()) unit.getStatus().setAttacking(unit.isAttacking());
            if(unit.isStunned()) unit.getStatus().setStunned(unit.isStunned());
            if(unit.isDisabled()) unit.getStatus().setDisabled(unit.isDisabled());
            if(unit.isQueued()) unit.getStatus().setQueued(unit.isQueued());
            if(unit.isCountered()) unit.getStatus().setCountered(unit.isCountered());
            if(unit.isHidden()) unit.getStatus().setHidden(unit.isHidden());
            if(unit.isGuarded()) unit.getStatus().setGuarded(unit.isGuarded());
            unit.getStatus().setLatestEvent(this.findLatestEvent(unit.getEnergy()));
        }
    }

    for(int i = 0; i < this.localSlots.size(); ++i) {
        Combatant slot = (Combatant)this.localSlots.elementAt(i);
        if(slot != null) {
            if(slot.takePendingTurn() == 1) slot.getStatus().setCharging(false);
            if(slot.isCharging()) slot.getStatus().setCharging(slot.isCharging());
            if(slot.isAttacking()) slot.getStatus().setAttacking(slot.isAttacking());
            if(slot.isStunned()) slot.getStatus().setStunned(slot.isStunned());
            if(slot.isDisabled()) slot.getStatus().setDisabled(slot.isDisabled());
            if(slot.isQueued()) slot.getStatus().setQueued(slot.isQueued());
            if(slot.isCountered()) slot.getStatus().setCountered(slot.isCountered());
            if(slot.isHidden()) slot.getStatus().setHidden(slot.isHidden());
            if(slot.isGuarded()) slot.getStatus().setGuarded(slot.isGuarded());
            slot.getStatus().setLatestEvent(this.findLatestEvent(slot.getEnergy()));
        }
    }

    StringBuffer sb = new StringBuffer();
    sb.append(this.localUnit.getEnergy());
    sb.append("`B2@");
    sb.append(this.localUnit.isStunned() ? 1 : 0);
    sb.append("`B2@");
    sb.append(this.localUnit.isAttacking() ? 1 : 0);
    sb.append("`B2@");
    sb.append(this.localUnit.isCharging() ? 1 : 0);
    sb.append("`B2@");
    sb.append(this.localUnit.isDisabled() ? 1 : 0);
    sb.append("`B2@");
    sb.append(this.localUnit.isCountered() ? 1 : 0);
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
        Combatant unit = (Combatant)this.unitsById.get(MathUtil.toInteger(id));
        if(unit != null) {
            sb.append(unit.getEnergy());
            sb.append("`B2@");
            sb.append(unit.isStunned() ? 1 : 0);
            sb.append("`B2@");
            sb.append(unit.isAttacking() ? 1 : 0);
            sb.append("`B2@");
            sb.append(unit.isCharging() ? 1 : 0);
            sb.append("`B2@");
            sb.append(unit.isDisabled() ? 1 : 0);
            sb.append("`B2@");
            sb.append(unit.isCountered() ? 1 : 0);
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
        Combatant slot = (Combatant)this.localSlots.elementAt(i);
        if(slot != null) {
            sb.append(slot.getEnergy());
            sb.append("`B2@");
            sb.append(slot.isStunned() ? 1 : 0);
            sb.append("`B2@");
            sb.append(slot.isAttacking() ? 1 : 0);
            sb.append("`B2@");
            sb.append(slot.isCharging() ? 1 : 0);
            sb.append("`B2@");
            sb.append(slot.isDisabled() ? 1 : 0);
            sb.append("`B2@");
            sb.append(slot.isCountered() ? 1 : 0);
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


   public int findLatestEvent(int depth) {
    Combatant owner = null;
    int latest = -1;

    for(int i = this.actionOrder.length - 1; i >= 0; --i) {
        Rect entry = (Rect)this.actionQueue.elementAt(this.actionOrder[i]);
        if(entry != null) {
            // kind 1: local unit, 0: local slot by index, 2: unit by id
            if(entry.getKind() == 1) {
                owner = this.getLocalUnit();
            } else if(entry.getKind() == 0) {
                owner = (Combatant)this.localSlots.elementAt(entry.getIndex());
            } else if(entry.getKind() == 2) {
                owner = (Combatant)this.unitsById.get(MathUtil.toInteger(entry.getIndex()));
            }

            if(owner != null && owner.hasCharge() && owner.boxes != null) {
                for(int j = 0; j < owner.boxes.size(); ++j) {
                    Box box = (Box)owner.boxes.elementAt(j);
                    if(box != null && !box.isPaused() && box.getDepth() == depth && box.getCount() > latest) {
                        latest = box.getCount();
                    }
                }
            }
        }
    }

    return latest;
    }


   public boolean canAdvance() {
    if(!this.isFinished() && (this.localUnit.hasCharge() || this.hasActiveUnit()) && !this.allSlotsIdle() && !this.localUnit.isVisible()) {
        return false;
    }
    return true;
    }

   public boolean allSlotsIdle() {
    boolean idle = true;

    for(int i = 0; i < this.localSlots.size(); ++i) {
        if(((Combatant)this.localSlots.elementAt(i)).hasCharge()) {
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

   public void sortActionOrder(Vector entries) {
    this.actionOrder = new int[entries.size()];
    int[] delays = new int[entries.size()];

    for(int i = 0; i < entries.size(); ++i) {
        this.actionOrder[i] = i;
        delays[i] = ((Rect)entries.elementAt(i)).getDelay();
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

   public int getActionRank(int energy) {
    for(int i = this.actionOrder.length - 1; i >= 0; --i) {
        Rect entry = (Rect)this.actionQueue.elementAt(this.actionOrder[i]);
        if(entry != null && entry.getEnergy() == energy) {
            return this.actionOrder.length - i;
        }
    }

    return 0;
    }

   public void setActionDelay(int energy, int baseDelay) {
    for(int i = 0; i < this.actionOrder.length; ++i) {
        Rect entry = (Rect)this.actionQueue.elementAt(this.actionOrder[i]);
        if(entry != null && entry.getEnergy() == energy) {
            entry.setDelay(baseDelay + MathUtil.randomInt(10));
        }
    }

    }

   public void sortByTiming() {
    int length = this.actionOrder.length;
    int[] delays = new int[length];

    for(int i = 0; i < length; ++i) {
        delays[i] = ((Rect)this.actionQueue.elementAt(this.actionOrder[i])).getDelay();
    }

    for(int i = 0; i < length; ++i) {
        for(int j = 0; j < length - i - 1; ++j) {
            Rect first = (Rect)this.actionQueue.elementAt(this.actionOrder[i]);
            Rect second = (Rect)this.actionQueue.elementAt(this.actionOrder[i]);
            if(first.isLocked() || second.isLocked()) {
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
    return !this.localUnit.hasCharge() && !this.hasActiveUnit();
    }

   public void resetTimer() {
    this.startTime = System.currentTimeMillis();
    }

   public long getRemainingSeconds() {
    return (timeoutMs - (System.currentTimeMillis() - this.startTime)) / 1000L;
    }

   public boolean hasActiveUnit() {
    boolean active = false;

    for(int i = 0; i < this.orderedIds.size(); ++i) {
        int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
        Combatant unit = (Combatant)this.unitsById.get(MathUtil.toInteger(id));
        if(unit != null && unit.hasCharge()) {
            active = true;
            break;
        }
    }

    return active;
    }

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

   public Combatant getLocalUnit() {
      return this.localUnit;
   }

   public void endRound() {
    if(this.localUnit != null && this.localUnit.isVisible()) {
        for(int i = 0; i < this.orderedIds.size(); ++i) {
            int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
            Combatant unit = (Combatant)this.getUnitsById().get(MathUtil.toInteger(id));
            if(unit != null) {
                this.enabledById.remove(MathUtil.toInteger(unit.getStatusInt()));
                this.unitsById.remove(MathUtil.toInteger(unit.getStatusInt()));
            }
        }
    }

    for(int i = 0; i < this.orderedIds.size(); ++i) {
        int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
        Combatant unit = (Combatant)this.getUnitsById().get(MathUtil.toInteger(id));
        if(unit == null) {
            this.orderedIds.removeElementAt(i);
        } else if(!unit.hasCharge() || unit.isSilenced()) {
            unit.reduceLimit(20);
            this.enabledById.remove(MathUtil.toInteger(id));
        }
    }

    this.localUnit.setCommitted(false);
    this.enabledById.clear();
    this.actionQueue = null;
    this.actionOrder = null;
    this.busy = false;
    this.resetTimer();
    if(this.roundCount > 50) {
        this.finished = true;
    }

    this.buildActionQueue();
    }

   public void buildActionQueue() {
    this.actionQueue = new Vector();

    for(int i = 0; i < this.localSlots.size(); ++i) {
        Combatant slot = (Combatant)this.localSlots.elementAt(i);
        if(slot != null && slot.hasCharge() && slot.isAlive()) {
            Rect entry = new Rect();
            entry.setKind(slot.getId());
            entry.setIndex(i);
            entry.setDelay(slot.getWaitTime() + MathUtil.randomInt(10));
            entry.setEnergy(slot.getEnergy());
            this.actionQueue.addElement(entry);
        }
    }

    if(this.localUnit != null && this.localUnit.isAlive() && !this.localUnit.isVisible() && !this.localUnit.isCharging()) {
        Rect entry = new Rect();
        entry.setKind(this.localUnit.getId());
        entry.setIndex(this.localUnit.getStatusInt());
        entry.setDelay(this.localUnit.getWaitTime() + MathUtil.randomInt(10));
        entry.setEnergy(this.localUnit.getEnergy());
        this.actionQueue.addElement(entry);
    }

    for(int i = 0; i < this.orderedIds.size(); ++i) {
        int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
        Combatant unit = (Combatant)this.unitsById.get(MathUtil.toInteger(id));
        if(unit != null && unit.isAlive() && unit.hasCharge() && !unit.isVisible()) {
            Rect entry = new Rect();
            entry.setKind(unit.getId());
            entry.setIndex(id);
            entry.setDelay(unit.getWaitTime() + MathUtil.randomInt(10));
            entry.setEnergy(unit.getEnergy());
            this.actionQueue.addElement(entry);
        }
    }

    this.sortActionOrder(this.actionQueue);

    for(int i = 0; i < this.localSlots.size(); ++i) {
        Combatant slot = (Combatant)this.localSlots.elementAt(i);
        if(slot != null && slot.hasCharge() && slot.isAlive()) {
            slot.getStatus().setActionRank(this.getActionRank(slot.getEnergy()));
        }
    }

    if(this.localUnit != null && this.localUnit.isAlive() && !this.localUnit.isVisible()) {
        this.localUnit.getStatus().setActionRank(this.getActionRank(this.localUnit.getEnergy()));
    }

    for(int i = 0; i < this.orderedIds.size(); ++i) {
        int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
        Combatant unit = (Combatant)this.unitsById.get(MathUtil.toInteger(id));
        if(unit != null && unit.isAlive() && unit.hasCharge()) {
            unit.getStatus().setActionRank(this.getActionRank(unit.getEnergy()));
        }
    }

    }

   public int findFirstActiveId() {
    for(int i = 0; i < this.orderedIds.size(); ++i) {
        int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
        if(((Combatant)this.unitsById.get(MathUtil.toInteger(id))).hasCharge()) {
            return id;
        }
    }

    return -1;
    }

   public Combatant prepareNextUnit() {
    if(!this.hasNoActiveUnits() && !this.busy) {
        this.tryAutoSubmit();
        return this.findEarliestReadyUnit();
    } else {
        return null;
    }
    }

   public boolean tryAutoSubmit() {
    boolean submitted = false;
    if(this.getRemainingSeconds() < 0L && !this.busy && !this.hasNoActiveUnits()) {
        if(this.localUnit.isAlive() && !this.localUnit.isVisible() && !this.localUnit.isMarked()) {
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
            Combatant unit = (Combatant)this.unitsById.get(MathUtil.toInteger(id));
            if(unit != null && unit.hasCharge() && !this.isEnabled(unit.getStatusInt())) {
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

   public Combatant selectNextUnit() {
    Combatant next = null;
    if(this.canRequestLocal()) {
        next = this.localUnit;
    }

    Combatant ready = this.findEarliestReadyUnit();
    if(next == null || ready != null && next.getEnergy() > ready.getEnergy()) {
        next = ready;
    }

    return next;
    }

   public Combatant findEarliestReadyUnit() {
    if(!this.hasNoActiveUnits() && !this.busy) {
        Combatant earliest = null;

        for(int i = 0; i < this.orderedIds.size(); ++i) {
            int id = ((Integer)this.orderedIds.elementAt(i)).intValue();
            Combatant unit = (Combatant)this.unitsById.get(MathUtil.toInteger(id));
            if(unit != null && unit.isAlive() && unit.hasCharge() && !unit.isVisible() && !this.isEnabled(id)
                    && (earliest == null || earliest.getEnergy() > unit.getEnergy())) {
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
        Combatant unit = (Combatant)this.unitsById.get(MathUtil.toInteger(id));
        if(unit != null && unit.getRank() == rank && unit.isAlive() && unit.hasCharge() && !unit.isVisible()) {
            ++count;
        }
    }

    return count;
    }

   public int pickRandomActiveSlot() {
    int index = 0;

    for(int attempt = 0; attempt < 5; ++attempt) {
        index = MathUtil.randomInt(this.localSlots.size());
        Combatant slot = (Combatant)this.localSlots.elementAt(index);
        if(slot != null && slot.hasCharge()) {
            break;
        }
    }

    return index;
    }

   public Combatant getSlot(int index) {
      return (Combatant)this.localSlots.elementAt(index);
   }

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

   public void addRequest(int position, int depth, int[] table, Vector sets, String label) {
      this.addRequestDetailed(position, depth, table, sets, (int[])null, label);
   }

   public void addPendingRequest(ParseState request) {
      if(request != null) {
         this.pendingRequests.addElement(request);
      }

   }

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
