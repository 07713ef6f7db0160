/*
 * Resolves battle skills as static routines. Each routine reads the skill's kind (getScore against
 * MAIN_KIND or ALT_KIND), its level (getLives) and its points (getSpeed plus the caster's item
 * count), then looks up per-level constants in switch tables. It drains the scaleByLevel mana
 * cost, changes the targeted actors and posts a display record through the battle field's
 * addRequest. Multi-target routines walk the action order backwards and take further combatants
 * from the pending action rectangles until a per-level limit is reached. Damage routines collect
 * buildReflect records and queue them after the main record. The rollHit, rollResist, rollBlock
 * and rollCritical helpers decide chance effects, and the remaining public methods recompute the
 * same per-level numbers without actors, for descriptions chosen through describeValue.
 */
package app.battle;

import app.model2.Rect;
import app.model2.ParseState;
import app.model.GameState;
import app.util.MathUtil;

import java.util.Vector;

/**
 * Resolves skill effects in battle and provides the per-level values
 * shown in skill descriptions.
 */
public class SkillEffects {

    /** Skill kind with five levels. */
    public static int MAIN_KIND = 0;
    /** Skill kind with three levels. */
    public static int ALT_KIND = 1;

    /**
     * Same number as the level-one MAIN_KIND points cap in levelThreshold and the divisor of the
     * level-one MAIN_KIND cost formula in scaleByLevel.
     */
    public static int BASE_SCALE = 6000;
    /**
     * Same number as the level-five MAIN_KIND points cap and the divisor that the MAIN_KIND
     * formulas use to scale points, so a MAIN_KIND skill at 30000 points receives its full
     * per-point bonus.
     */
    public static int MAX_SCALE = 30000;
    /**
     * Same number as the points cap that levelThreshold returns for every ALT_KIND level, and the
     * divisor of the ALT_KIND formulas.
     */
    public static int MID_SCALE = 20000;

    /**
     * Physical strike that costs the caster health and damages the target.
     *
     * @param skill skill being used
     * @param caster combatant using the skill
     * @param actor targeted combatant
     */
    public static void strike(GameState skill, Actor caster, Actor actor) {
        // Every skill routine below opens the same way: register the skill, compute points, then
        // compute the scaleByLevel cost. Points are read after addItem, so any change addItem
        // makes to the caster's item count is already included.
        caster.addItem(skill);
        // Points are the skill's speed plus the caster's item count for the skill's level, and
        // every formula in this method scales with them. Example: speed 2500 and count 500 give
        // 3000.
        int points = skill.getSpeed() +
            caster.getItemCount(skill.getLevel());
        // For MAIN_KIND, split is both a damage term and the amount the caster is damaged by.
        // Integer division truncates, so 3000 and 3001 points both give 1000. ALT_KIND overwrites
        // split below with its own formula.
        int split = points / 3;
        // Stays 0 for levels outside the tables. The target then takes no damage, and its victim
        // entry carries a 1 in the last slot.
        int primary = 0;
        // The cost is computed up front but drained only when the weight check below passes and
        // the target still has hp.
        int mana = scaleByLevel(caster.getAgility(), skill.getScore(),
                skill.getLives(), points);
        // MAIN_KIND damage is the per-level base plus split plus half the caster's health.
        // Example: level 1 at 3000 points (split 1000) with health 2000 gives 600 + 1000 + 1000 =
        // 2600.
        if (skill.getScore() == MAIN_KIND) {
          switch (skill.getLives()) {
            // The five levels differ only in the base: 600, 1600, 2800, 4200 and 6000. The split
            // and health terms are the same at each level.
            case 1:
              primary = MathUtil.roundToInt(
                600 + split + caster.getHealth() * 0.5F);
              break;
            case 2:
              primary = MathUtil.roundToInt(
                1600 + split + caster.getHealth() * 0.5F);
              break;
            case 3:
              primary = MathUtil.roundToInt(
                2800 + split + caster.getHealth() * 0.5F);
              break;
            case 4:
              primary = MathUtil.roundToInt(
                4200 + split + caster.getHealth() * 0.5F);
              break;
            case 5:
              primary = MathUtil.roundToInt(
                6000 + split + caster.getHealth() * 0.5F);
              break;
            // Any other level leaves primary at 0. The caster still pays split and mana, but the
            // target is not damaged.
            default:
              break;
          }//switch damage
        } else if (skill.getScore() == ALT_KIND) {
          // ALT_KIND uses a fixed base plus 7000 per 20000 points plus half the caster's health.
          // It also replaces split with 10000 or 12500 plus up to 2500. Example: level 1 at 20000
          // points with health 4000 gives 18000 + 7000 + 2000 = 27000, and split 12500.
          switch (skill.getLives()) {
            case 1:
              // The product 7000 * points is computed in int arithmetic before the float division
              // by 20000.0F.
              primary = MathUtil.roundToInt(
                18000F + 7000 * points / 20000.0F +
                caster.getHealth() * 0.5F);
              // Here points / 20000.0F is a float ratio, so the self-cost grows smoothly: 10000
              // points add 1250 to the 10000 base.
              split = MathUtil.roundToInt(10000F + points / 20000.0F * 2500F);
              break;
            case 2:
              primary = MathUtil.roundToInt(
                25000F + 7000 * points / 20000.0F +
                caster.getHealth() * 0.5F);
              split = MathUtil.roundToInt(12500F + points / 20000.0F * 2500F);
              break;
            default:
              break;
          }//switch damage 2
        }//check score
        // The skill goes ahead only when the caster's weight is above a tenth of its max gold. For
        // example, max gold 8000 needs weight above 800. Otherwise the else branch posts the
        // shortfall message, and nothing is drained or damaged.
        if (caster.getWeight() > caster.getMaxGold() * 0.1F) {
          // This check sits inside the weight check. A target that already has no hp therefore
          // gets no record at all, not even the shortfall message.
          if (actor.hasHp()) {
            // When the caster's weight is below the cost, the cost is cut to weight minus one.
            // Example: weight 500 against a split of 1000 charges 499.
            if (caster.getWeight() < split) {
              split = caster.getWeight() - 1;
            }
            // The caster pays split and then mana before the target is hit.
            caster.damage(split);
            caster.drain(mana);
            if (primary > 0) {
              // The target's magic rate scales the hit down: a rate of 0.25 turns 2600 into 1950.
              // A rate of 1 or more leaves exactly 1. A negative rate raises the hit, because 1
              // minus the rate is then above 1.
              if (actor.getMagicRate() >= 1.0F) {
                primary = 1;
              } else {
                primary = MathUtil.roundToInt(primary * (1.0F - actor.getMagicRate()));
              }
              // The damage lands before the note re-reads hasHp, so the defeat suffix appears only
              // when this strike brought the target down.
              actor.damage(primary);
            }
            // Attacker entry layout: depth, health change (negative split), mana change (negative
            // cost), skill level, and a last slot. The magic skills set that last slot to 1 on a
            // critical; here it is always 0.
            int[] attacker = new int[] {caster.getDepth(),
                -split, -mana, skill.getLives(), 0};
            Vector victims = new Vector(1);
            // Victim entry layout: depth, health change, mana change, and a flag that is 1 only
            // when no damage was dealt.
            victims.addElement(new int[] {actor.getDepth(),
                -primary, 0, primary > 0 ? 0 : 1});
            String note = BattleEngine.wrapWhite(caster.getName()) +
                  BattleEngine.wrapGreen(skill.getTitle()) +
                  BattleEngine.wrapYellow("攻") + BattleEngine.wrapWhiteName(actor.getName()) +
                  BattleEngine.wrapOrange(primary) + "血";
            if (!actor.hasHp()) {
              note += BattleEngine.wrapWhiteName(actor.getName()) + "被打败";
            }//defeated
            // The record is tagged with the literal 2 and the skill's level. The reflect record is
            // queued after it, so it follows in order. buildReflect has already applied any
            // reflected damage to the caster by the time it returns.
            caster.getBattleField().addRequest(2,
                skill.getLevel(), attacker, victims, note);
            caster.getBattleField().addPendingRequest(
                buildReflect(caster, actor, primary));
          } //alive
        } else{ //hp
          // Math.abs shows the cost as a positive number: points / 3 for MAIN_KIND, or the
          // recomputed ALT_KIND amount.
          String msg = "气血不足" + Math.abs(split) + "点,无法使用" +
              BattleEngine.wrapGreen(skill.getTitle());
          caster.getBattleField().addRequest(2,
              skill.getLevel(), null, null, msg);
        }//hp
    }//method


    /**
     * Deals health and mana damage scaled by the target's own values.
     *
     * @param skill skill being used
     * @param caster combatant using the skill
     * @param actor targeted combatant
     */
    public static void empower(GameState skill, Actor caster, Actor actor) {
        caster.addItem(skill);
        int points = skill.getSpeed() + caster.getItemCount(skill.getLevel());
        // Both stay 0 for levels outside the tables, which skips the target's health damage and
        // its drain below.
        int vitality = 0;
        int mana = 0;
        int cost = scaleByLevel(caster.getAgility(), skill.getScore(),
            skill.getLives(), points);
        // MAIN_KIND takes a share of the target's weight and shield: 0.17 to 0.25 by level, plus
        // up to 0.2 at 30000 points, plus a flat 100 per level. Example: level 1 at 15000 points
        // on a target with weight 10000 gives 10000 * 0.27 = 2700, plus 100, so 2800.
        if (skill.getScore() == MAIN_KIND) {
          switch (skill.getLives()) {
            case 1:
              // Weight and shield use the same factor, so the two losses differ only through the
              // target's own two values.
              vitality = MathUtil.roundToInt(actor.getWeight() *
                  (0.17F + (points / 30000.0F) * 0.2F)) + 100;
              mana = MathUtil.roundToInt(actor.getShield() *
                  (0.17F + (points / 30000.0F) * 0.2F)) + 100;
              break;
            case 2:
              vitality = MathUtil.roundToInt(actor.getWeight() *
                  (0.19F + (points / 30000.0F) * 0.2F)) + 200;
              mana = MathUtil.roundToInt(actor.getShield() *
                  (0.19F + (points / 30000.0F) * 0.2F)) + 200;
              break;
            case 3:
              vitality = MathUtil.roundToInt(actor.getWeight() *
                  (0.21F + (points / 30000.0F) * 0.2F)) + 300;
              mana = MathUtil.roundToInt(actor.getShield() *
                  (0.21F + (points / 30000.0F) * 0.2F)) + 300;
              break;
            case 4:
              vitality = MathUtil.roundToInt(actor.getWeight() *
                  (0.23F + (points / 30000.0F) * 0.2F)) + 400;
              mana = MathUtil.roundToInt(actor.getShield() *
                  (0.23F + (points / 30000.0F) * 0.2F)) + 400;
              break;
            case 5:
              vitality = MathUtil.roundToInt(actor.getWeight() *
                  (0.25F + (points / 30000.0F) * 0.2F)) + 500;
              mana = MathUtil.roundToInt(actor.getShield() *
                  (0.25F + (points / 30000.0F) * 0.2F)) + 500;
              break;
            // An unknown level leaves both losses at 0. Mana is still drained, and a record with
            // zero losses is posted.
            default:
              break;
          }//switch damage
        } else if (skill.getScore() == ALT_KIND) {
          switch (skill.getLives()) {
            case 1:
              vitality = MathUtil.roundToInt(actor.getWeight() *
                  (0.47F + 0.03F * points / 20000.0F)) + 600;
              mana = MathUtil.roundToInt(actor.getShield() *
                  (0.47F + 0.03F * points / 20000.0F)) + 600;
              break;
            case 2:
              vitality = MathUtil.roundToInt(actor.getWeight() *
                  (0.5F + 0.04F * points / 20000.0F)) + 800;
              mana = MathUtil.roundToInt(actor.getShield() *
                  (0.5F + 0.04F * points / 20000.0F)) + 800;
              break;
            default:
              break;
          }//switch damage 2
        }//check score
        // Unlike strike, there is no weight requirement on the caster. The cost is drained only
        // while the target has hp, so casting on a target with no hp costs nothing.
        if (actor.hasHp()) {
          caster.drain(cost);
          // Both losses were computed from the target's weight and shield before either is
          // applied, so applying one does not change the other.
          if (vitality > 0) {
            actor.damage(vitality);
          }
          if (mana > 0) {
            actor.drain(mana);
          }
          int[] attacker = new int[] {caster.getDepth(),
              0, -cost, skill.getLives(), 0};
          Vector victims = new Vector(1);
          // Unlike strike, this victim entry fills the mana slot with the target's mana loss.
          victims.addElement(new int[] {actor.getDepth(),
              -vitality, -mana, 0});
          String note = BattleEngine.wrapWhite(caster.getName()) +
              BattleEngine.wrapGreen(skill.getTitle()) +
              BattleEngine.wrapYellow("攻") + BattleEngine.wrapWhiteName(actor.getName()) +
              BattleEngine.wrapOrange(vitality) + "血," + BattleEngine.wrapCyan(mana) +
              "精";
          if (!actor.hasHp()) {
            note += BattleEngine.wrapWhiteName(actor.getName()) + "被打败";
          }//defeated
          caster.getBattleField().addRequest(2,
              skill.getLevel(), attacker, victims, note);
          // Only the health loss is offered for reflection; the mana taken from the target is not.
          caster.getBattleField().addPendingRequest(
              buildReflect(caster, actor, vitality));
        } //alive
    }//method



    /**
     * Deals health and mana damage to the target and further enemies.
     *
     * @param skill skill being used
     * @param caster combatant using the skill
     * @param actor targeted combatant
     */
    public static void multiStrike(GameState skill, Actor caster, Actor actor) {
        caster.addItem(skill);
        int points = skill.getSpeed() + caster.getItemCount(skill.getLevel());
        int vitality = 0;
        int mana = 0;
        // limit is how many combatants, the main target included, may be hit. In this method
        // chance is a flat amount added to each victim's losses, not a probability.
        int limit = 0;
        int cost = scaleByLevel(caster.getAgility(), skill.getScore(),
            skill.getLives(), points);
        int chance = 0;
        // reduction is the share of each victim's own weight and shield that the skill takes.
        float reduction = 0F;
        // MAIN_KIND takes a share of 0.11 to 0.15 by level plus up to 0.15 at 30000 points, and
        // adds a flat 50 per level. It hits two targets, or three at levels 4 and 5 once points
        // reach 10000. Example: level 3 at 15000 points gives a share of 0.13 + 0.075 = 0.205.
        if (skill.getScore() == MAIN_KIND) {
          switch (skill.getLives()) {
            case 1:
              limit = 2;
              reduction = 0.11F + (points / 30000.0F) * 0.15F;
              chance = 50;
              break;
            case 2:
              limit = 2;
              reduction = 0.12F + (points / 30000.0F) * 0.15F;
              chance = 100;
              break;
            case 3:
              limit = 2;
              reduction = 0.13F + (points / 30000.0F) * 0.15F;
              chance = 150;
              break;
            case 4:
              // This cutoff is inclusive (>=), unlike the strict thresholds of the other
              // multi-target skills, so exactly 10000 points already gives 3 targets.
              limit = points >= 10000 ? 3 : 2;
              reduction = 0.14F + (points / 30000.0F) * 0.15F;
              chance = 200;
              break;
            case 5:
              limit = points >= 10000 ? 3 : 2;
              reduction = 0.15F + (points / 30000.0F) * 0.15F;
              chance = 250;
              break;
            default:
              break;
          }//switch damage
        } else if (skill.getScore() == ALT_KIND) {
          switch (skill.getLives()) {
            case 1:
              limit = 3;
              reduction = 0.31F + 0.02F * points / 20000.0F;
              chance = 300;
              break;
            case 2:
              limit = 3;
              reduction = 0.33F + 0.02F * points / 20000.0F;
              chance = 400;
              break;
            default:
              break;
          }//switch damage 2
        }//check score
        // A caster whose getId() is 0 is held to a single target regardless of level. Every
        // multi-target skill in this class applies the same override.
        if (caster.getId() == 0) {
          limit = 1;
        }
        // The cost is drained before the target check, so it is paid even when the main target is
        // already down.
        caster.drain(cost);
        // rectuple collects one entry per victim for the display record. followup collects reflect
        // records, which are queued after that record.
        Vector rectuple = new Vector(1);
        Vector followup = new Vector();
        int strike = 0;
        int vitalityTotal = 0;
        int manaTotal = 0;
        int victim = 0;
        // Example: a share of 0.205 on a target with weight 8000 gives 1640, plus the flat 150, so
        // 1790. The mana loss applies the same share and flat amount to the shield.
        int primary = MathUtil.roundToInt(actor.getWeight() * reduction) + chance;
        mana = MathUtil.roundToInt(actor.getShield() * reduction) + chance;
        // primaryHits counts victims including the main target, and it is the counter compared
        // with limit. strike counts the same victims for the message.
        int primaryHits = 0;
        // A main target without hp is not counted, so the sweep below may then take up to limit
        // other combatants.
        if (actor.hasHp()) {
          if (primary > 0) {
            actor.damage(primary);
            followup.addElement(buildReflect(caster, actor, primary));
          }
          if (mana > 0) {
            actor.drain(mana);
          }
          rectuple.addElement(new int[] {actor.getDepth(),
              -primary, -mana, 0});
          strike++;
          vitalityTotal += primary;
          manaTotal += mana;
          primaryHits++;
        } //alive
        // Further victims come from the battle field's action order. Each value is an index into
        // the pending actions Vector, whose elements are Rects or null, and the order is walked
        // from last to first.
        if (primaryHits < limit) {
          Rect active = null;
          Actor next = null;
          int[] order = caster.getBattleField().getActionOrder();
          Vector actions = caster.getBattleField().getPendingActions();
          // Walking from the end means the last-ordered pending entries are the first candidates.
          for (int i = order.length - 1; i >= 0; i--) {
            active = (Rect) actions.elementAt(order[i]);
            if (active != null) {
              // Three kinds of entry are passed over: X 1 entries whose Y equals the caster's
              // status value, X 2 entries whose Y equals the caster's kind, and any entry whose H
              // equals the main target's depth. Only X 0 entries yield a candidate, through the
              // local slot at index Y.
              if (active.getX() == 1 &&
                  active.getY() == caster.getStatusInt()) {
                // skipped
              } else if (active.getX() == 2 &&
                  active.getY() == caster.getKind()) {
                // skipped
              } else if (active.getH() == actor.getDepth()) {
                // the main target is already handled
              } else{
                // Reset on each pass so that an entry which is not X 0 cannot reuse the previous
                // pass's candidate.
                next = null;
                if (active.getX() == 0) {
                  next = (Actor) caster.getBattleField().getLocalSlots().
                      elementAt(active.getY());
                }
                // Candidates without hp are skipped and do not use up a slot.
                if (next != null && next.hasHp()) {
                  strike++;
                  // Each extra victim loses the same share and flat amount of its own weight and
                  // shield, not of the main target's.
                  victim = MathUtil.roundToInt(next.getWeight() * reduction) +
                      chance;
                  mana = MathUtil.roundToInt(next.getShield() * reduction) + chance;
                  vitalityTotal += victim;
                  manaTotal += mana;
                  if (victim > 0) {
                    // A positive health loss is required before damage and reflection, matching
                    // the main target's handling.
                    next.damage(victim);
                    followup.addElement(buildReflect(caster, next, victim));
                  }
                  if (mana > 0) {
                    next.drain(mana);
                  }
                  rectuple.addElement(new int[] {next.getDepth(),
                      -victim, -mana, 0});
                  primaryHits++;
                  // Stops as soon as the limit is reached; with limit 3 that is the main target
                  // plus two more.
                  if (primaryHits == limit) {
                    break;
                  }//loop
                } //alive
              }
            }//active
          }//loop actions
        }//target
        // The health slot is 0 because this skill costs the caster no health, only mana.
        int[] handler = new int[] {caster.getDepth(),
            0, -cost, skill.getLives(), 0};
        // The summary reports strike, the number of victims hit, with the summed health and mana
        // losses rather than per-victim numbers. There is no critical roll in this skill.
        String msg = BattleEngine.wrapWhite(caster.getName()) +
            BattleEngine.wrapGreen(skill.getTitle()) +
            BattleEngine.wrapYellow("命中") + BattleEngine.wrapOrange(strike) +
            "目标,共伤" + BattleEngine.wrapOrange(vitalityTotal) + "血," +
            BattleEngine.wrapCyan(manaTotal) + "精";
        caster.getBattleField().addRequest(2,
          skill.getLevel(), handler, rectuple, msg);
        // Reflect records are queued only after the main record, in the order the victims were
        // hit.
        for (int i = 0; i < followup.size(); i++) {
          caster.getBattleField().addPendingRequest((ParseState) followup.elementAt(i));
        }//loop
    }//method



    /**
     * Conceals the target and allies of the caster's side by chance.
     *
     * @param skill skill being used
     * @param caster combatant using the skill
     * @param actor targeted combatant
     */
    public static void conceal(GameState skill, Actor caster, Actor actor) {
        caster.addItem(skill);
        int points = skill.getSpeed() + caster.getItemCount(skill.getLevel());
        // limit caps the combatants processed, main target included. duration is passed to
        // addSpawnCount on success. chance is a percent threshold for MathUtil.randomInt(100).
        int limit = 0;
        int duration = 0;
        int chance = 0;
        int cost = scaleByLevel(caster.getAgility(), skill.getScore(),
            skill.getLives(), points);
        // MAIN_KIND covers 1, 2, 3, 3 and 4 targets with durations 3, 3, 4, 4 and 5 by level. The
        // chance is 30 plus up to 40 at 30000 points, the same at every level. Example: 15000
        // points give round(30 + 20) = 50.
        if (skill.getScore() == MAIN_KIND) {
            switch (skill.getLives()) {
                case 1:
                    limit = 1;
                    duration = 3;
                    chance = MathUtil.roundToInt(30f + (points / 30000.0F) * 40f);
                    break;
                case 2:
                    limit = 2;
                    duration = 3;
                    chance = MathUtil.roundToInt(30f + (points / 30000.0F) * 40f);
                    break;
                case 3:
                    limit = 3;
                    duration = 4;
                    chance = MathUtil.roundToInt(30f + (points / 30000.0F) * 40f);
                    break;
                case 4:
                    limit = 3;
                    duration = 4;
                    chance = MathUtil.roundToInt(30f + (points / 30000.0F) * 40f);
                    break;
                case 5:
                    limit = 4;
                    duration = 5;
                    chance = MathUtil.roundToInt(30f + (points / 30000.0F) * 40f);
                    break;
                default:
                    break;
            }
        } else if (skill.getScore() == ALT_KIND) {
            switch (skill.getLives()) {
                case 1:
                    limit = 4;
                    duration = 5;
                    chance = MathUtil.roundToInt(75f + (points / 20000.0F) * 5f);
                    break;
                case 2:
                    limit = 4;
                    duration = 5;
                    chance = MathUtil.roundToInt(80f + (points / 20000.0F) * 5f);
                    break;
                default:
                    break;
            }
        }
        // The same single-target override for a caster whose getId() is 0 as in multiStrike.
        if (caster.getId() == 0) {
            limit = 1;
        }
        // The cost is drained before any roll, so a failed roll is still paid for.
        caster.drain(cost);
        Vector rectuple = new Vector(1);
        int strike = 0;
        int victim = 0;
        // The main target gets one roll. It is counted and listed whether or not the roll
        // succeeds, while allies below are listed only on success.
        if (actor.hasHp()) {
          // Here victim holds the roll, not a damage amount.
          victim = MathUtil.randomInt(100);
          if (victim < chance) {
            actor.setHidden(true);
            actor.addSpawnCount(duration);
          }
          strike++;
          rectuple.addElement(new int[] {actor.getDepth(),
              0, 0, 0});
        } //alive
        // Allies are found with the same reverse walk over the action order, but different entries
        // qualify.
        if (strike < limit) {
          Rect active = null;
          Actor next = null;
          int[] order = caster.getBattleField().getActionOrder();
          Vector actions = caster.getBattleField().getPendingActions();
          for (int i = order.length - 1; i >= 0; i--) {
            active = (Rect) actions.elementAt(order[i]);
            // Entries with X 0 are skipped outright. This is the opposite of the damage skills,
            // which take their extra victims only from X 0 entries.
            if (active != null && active.getX() != 0) {
              // An X 1 entry is used unless the caster's flags are 1 and Y equals the caster's
              // category. The candidate is then the battle field's local unit.
              if (active.getX() == 1 &&
                  (caster.getFlags() != 1 ||
                  active.getY() != caster.getCategory())) {
                next = caster.getBattleField().getLocalUnit();
                // Same side means equal getScore values. Allies without hp are skipped and do not
                // use a slot.
                if (next != null && next.getScore() == caster.getScore() &&
                    next.hasHp()) { //same side
                  victim = MathUtil.randomInt(100);
                  if (victim < chance) {
                    next.setHidden(true);
                    next.addSpawnCount(duration);
                    rectuple.addElement(new int[] {next.getDepth(),
                        0, 0, 0});
                  }
                  // strike rises for every ally that was rolled for, so failed rolls use up target
                  // slots too.
                  strike++;
                  if (strike == limit) {
                    break;
                  }//loop
                } //alive
              } else if (active.getX() == 2 &&
                  (caster.getFlags() != 2 ||
                  active.getY() != caster.getCategory())) {
                next = (Actor) caster.getBattleField().getUnitsById().
                    get(MathUtil.toInteger(active.getY()));
                if (next != null && next.getScore() == caster.getScore() &&
                    next.hasHp()) { //same side
                  victim = MathUtil.randomInt(100);
                  if (victim < chance) {
                    next.setHidden(true);
                    next.addSpawnCount(duration);
                    rectuple.addElement(new int[] {next.getDepth(),
                        0, 0, 0});
                  }
                  strike++;
                  if (strike == limit) {
                    break;
                  }//loop
                } //alive
              } //ally
            }//active
          } //loop targets
        } //target
        int[] handler = new int[] {caster.getDepth(),
            0, -cost, skill.getLives(), 0};
        // The message text is fixed and does not report how many combatants were hidden.
        String msg = BattleEngine.wrapWhite(caster.getName()) +
            "使用暗度陈仓隐藏自己部分战斗数据";
        caster.getBattleField().addRequest(2,
            skill.getLevel(), handler, rectuple, msg);
    }//method


    /**
     * Raises the speed of the target and allies of the caster's side.
     *
     * @param skill skill being used
     * @param caster combatant using the skill
     * @param actor targeted combatant
     */
    public static void hasten(GameState skill, Actor caster, Actor actor) {
        caster.addItem(skill);
        int points = skill.getSpeed() + caster.getItemCount(skill.getLevel());
        int limit = 0;
        int duration = 0;
        // In this method chance is a speed multiplier such as 1.04, not a percent.
        float chance = 0F;
        int cost = scaleByLevel(caster.getAgility(), skill.getScore(),
            skill.getLives(), points);
        // MAIN_KIND uses a multiplier of 1 plus up to 0.08 at 30000 points, so 15000 points give
        // 1.04. The target count rises at points strictly above 1500, 5000 and 15000 as the level
        // allows. Example: level 5 at 6000 points gets 3 targets.
        if (skill.getScore() == MAIN_KIND) {
            switch (skill.getLives()) {
                case 1:
                    limit = 1;
                    duration = 3;
                    chance = 1f + (points / 30000.0F) * 0.08f;
                    break;
                case 2:
                    limit = points > 1500 ? 2 : 1;
                    duration = 3;
                    chance = 1f + (points / 30000.0F) * 0.08f;
                    break;
                case 3:
                    limit = points > 1500 ? 2 : 1;
                    duration = 4;
                    chance = 1f + (points / 30000.0F) * 0.08f;
                    break;
                case 4:
                    limit = points > 5000 ? 3 : points > 1500 ? 2 : 1;
                    duration = 4;
                    chance = 1f + (points / 30000.0F) * 0.08f;
                    break;
                case 5:
                    limit = points > 15000 ? 4 : points > 5000 ? 3 : points > 1500 ? 2 : 1;
                    duration = 5;
                    chance = 1f + (points / 30000.0F) * 0.08f;
                    break;
                default:
                    break;
            }
        } else if (skill.getScore() == ALT_KIND) {
            // ALT_KIND covers four targets for five turns, with a multiplier of 1.08 or 1.10 plus
            // up to 0.02 at 20000 points.
            switch (skill.getLives()) {
                case 1:
                    limit = 4;
                    duration = 5;
                    chance = 1.08f + 0.02f * points / 20000.0F;
                    break;
                case 2:
                    limit = 4;
                    duration = 5;
                    chance = 1.1f + 0.02f * points / 20000.0F;
                    break;
                default:
                    break;
            }
        }
        if (caster.getId() == 0) {
            limit = 1;
        }
        // The cost is drained unconditionally, and the main target is buffed without any hp check.
        caster.drain(cost);
        Vector rectuple = new Vector(1);
        // Progress, wait timer and guard flag are all set before setActionDelay reads
        // getManaValue, so the delay is recorded from the actor as just updated.
        actor.setProgress(chance);
        actor.setWaitTimer(duration);
        actor.setGuarded(true);
        actor.getBattleField().setActionDelay(actor.getDepth(), actor.getManaValue());
        rectuple.addElement(new int[] {actor.getDepth(), 0, 0, 0});
        // The main target always counts as the first of limit.
        int strike = 1;
        if (strike < limit) {
          Actor next = null;
          int[] order = caster.getBattleField().getActionOrder();
          Vector actions = caster.getBattleField().getPendingActions();
          Rect active = null;
          for (int i = order.length - 1; i >= 0; i--) {
            active = (Rect) actions.elementAt(order[i]);
            // Allies are chosen as in conceal: X 1 entries resolve to the local unit and X 2
            // entries to the units-by-id map, both filtered by equal getScore. Here allies are not
            // checked for hp.
            if (active != null && active.getX() != 0) {
              if (active.getX() == 1 &&
                  (caster.getFlags() != 1 ||
                  active.getY() != caster.getCategory())) {
                next = caster.getBattleField().getLocalUnit();
                if (next != null && next.getScore() == caster.getScore()) { //same side
                  next.setProgress(chance);
                  next.setWaitTimer(duration);
                  next.setGuarded(true);
                  next.getBattleField().setActionDelay(next.getDepth(), next.getManaValue());
                  rectuple.addElement(new int[] {next.getDepth(), 0, 0, 0});
                  // strike rises for every ally buffed, and the loop stops when it reaches limit.
                  strike++;
                  if (strike == limit) {
                    break;
                  }//loop
                }
              } else if (active.getX() == 2 &&
                  (caster.getFlags() != 2 ||
                  active.getY() != caster.getCategory())) {
                // The ally is looked up by Y in the units-by-id map, as in conceal.
                next = (Actor) caster.getBattleField().getUnitsById().
                    get(MathUtil.toInteger(active.getY()));
                if (next != null && next.getScore() == caster.getScore()) { //same side
                  next.setProgress(chance);
                  next.setWaitTimer(duration);
                  next.setGuarded(true);
                  next.getBattleField().setActionDelay(next.getDepth(), next.getManaValue());
                  rectuple.addElement(new int[] {next.getDepth(), 0, 0, 0});
                  strike++;
                  if (strike == limit) {
                    break;
                  }//loop
                }
              } //ally
            }//active
          } //loop targets
        } //target
        int[] handler = new int[] {caster.getDepth(),
            0, -cost, skill.getLives(), 0};
        String msg = BattleEngine.wrapWhite(caster.getName()) +
            "提高本方成员速度";
        caster.getBattleField().addRequest(2,
            skill.getLevel(), handler, rectuple, msg);
        // Re-sorts the timing once every delay has been updated. A sort before the ally loop would
        // order turns by the delays from before the buff.
        caster.getBattleField().sortByTiming();
    }//method




    /**
     * Raises physical and spell resistances of the target and allies of the caster's side.
     *
     * @param skill skill being used
     * @param caster combatant using the skill
     * @param actor targeted combatant
     */
    public static void fortify(GameState skill, Actor caster, Actor actor) {
        caster.addItem(skill);
        int points = skill.getSpeed() + caster.getItemCount(skill.getLevel());
        int limit = 0;
        int duration = 0;
        // block goes to setMaxHp on every buffed combatant, maxFortify goes to the defense rate,
        // and reduction goes to seven further rate setters.
        int block = 0;
        float maxFortify = 0F;
        float reduction = 0F;
        int cost = scaleByLevel(caster.getAgility(), skill.getScore(),
            skill.getLives(), points);
        // MAIN_KIND grants a block of 200 per level and shares of 0.15 and 0.10 times
        // points/30000, with no base. Durations are 3, 3, 3, 4 and 5. Target counts use hasten's
        // thresholds, strictly above 1500, 5000 and 15000, but allow 2 already from level 1.
        // Example: 12000 points give shares of 0.06 and 0.04.
        if (skill.getScore() == MAIN_KIND) {
            switch (skill.getLives()) {
                case 1:
                    limit = points > 1500 ? 2 : 1;
                    duration = 3;
                    block = 200;
                    maxFortify = 0.15f * (points / 30000.0F);
                    reduction = 0.1f * (points / 30000.0F);
                    break;
                case 2:
                    limit = points > 1500 ? 2 : 1;
                    duration = 3;
                    block = 400;
                    maxFortify = 0.15f * (points / 30000.0F);
                    reduction = 0.1f * (points / 30000.0F);
                    break;
                case 3:
                    limit = points > 1500 ? 2 : 1;
                    duration = 3;
                    block = 600;
                    maxFortify = 0.15f * (points / 30000.0F);
                    reduction = 0.1f * (points / 30000.0F);
                    break;
                case 4:
                    limit = points > 5000 ? 3 : points > 1500 ? 2 : 1;
                    duration = 4;
                    block = 800;
                    maxFortify = 0.15f * (points / 30000.0F);
                    reduction = 0.1f * (points / 30000.0F);
                    break;
                case 5:
                    limit = points > 15000 ? 4 : points > 5000 ? 3 : points > 1500 ? 2 : 1;
                    duration = 5;
                    block = 1000;
                    maxFortify = 0.15f * (points / 30000.0F);
                    reduction = 0.1f * (points / 30000.0F);
                    break;
                default:
                    break;
            }
        } else if (skill.getScore() == ALT_KIND) {
            switch (skill.getLives()) {
                case 1:
                    limit = 4;
                    duration = 5;
                    block = 1500;
                    maxFortify = 0.05f * (points / 20000.0F) + 0.15f;
                    reduction = 0.03f * (points / 20000.0F) + 0.12f;
                    break;
                case 2:
                    limit = 4;
                    duration = 5;
                    block = 2000;
                    maxFortify = 0.05f * (points / 20000.0F) + 0.2f;
                    reduction = 0.03f * (points / 20000.0F) + 0.15f;
                    break;
                default:
                    break;
            }
        }
        if (caster.getId() == 0) {
            limit = 1;
        }
        // Both shares are floored at 0.01, so a MAIN_KIND cast with few points still grants 1%;
        // for example, 1000 points would otherwise give 0.005.
        if (maxFortify < 0.01F) {
          maxFortify = 0.01F;
        }
        if (reduction < 0.01F) {
          reduction = 0.01F;
        }
        // The main target is buffed without an hp check, while allies below must have hp.
        caster.drain(cost);
        // The main target receives eleven calls: the defense rate, the max hp block, seven rate
        // setters with the spell share, the frame duration and the disabled flag.
        actor.setDefenseRateC(maxFortify);
        actor.setMaxHp(block);
        actor.setMagicC(reduction);
        actor.setCritC(reduction);
        actor.setSpeedC(reduction);
        actor.setLuckRateC(reduction);
        actor.setAttackRateC(reduction);
        actor.setRegenC(reduction);
        actor.setEvasionC(reduction);
        actor.setFrame(duration);
        actor.setDisabled(true);
        Vector rectuple = new Vector(1);
        rectuple.addElement(new int[] {actor.getDepth(), 0, 0, 0});
        int strike = 1;
        if (strike < limit) {
          Actor next = null;
          int[] order = caster.getBattleField().getActionOrder();
          Vector actions = caster.getBattleField().getPendingActions();
          Rect active = null;
          for (int i = order.length - 1; i >= 0; i--) {
            active = (Rect) actions.elementAt(order[i]);
            // Allies are chosen as in conceal: X 1 entries resolve to the local unit and X 2
            // entries to the units-by-id map, filtered by equal getScore and by hp.
            if (active != null && active.getX() != 0) {
              if (active.getX() == 1 &&
                  (caster.getFlags() != 1 ||
                  active.getY() != caster.getCategory())) {
                next = caster.getBattleField().getLocalUnit();
                if (next != null && next.getScore() == caster.getScore() &&
                    next.hasHp()) { //same side
                  // Each ally receives the same eleven calls with the same values as the main
                  // target.
                  next.setDefenseRateC(maxFortify);
                  next.setMaxHp(block);
                  next.setMagicC(reduction);
                  next.setCritC(reduction);
                  next.setSpeedC(reduction);
                  next.setLuckRateC(reduction);
                  next.setAttackRateC(reduction);
                  next.setRegenC(reduction);
                  next.setEvasionC(reduction);
                  next.setFrame(duration);
                  next.setDisabled(true);
                  rectuple.addElement(new int[] {next.getDepth(), 0, 0, 0});
                  strike++;
                  if (strike == limit) {
                    break;
                  }//loop
                } //alive
              } else if (active.getX() == 2 &&
                  (caster.getFlags() != 2 ||
                  active.getY() != caster.getCategory())) {
                next = (Actor) caster.getBattleField().getUnitsById().
                    get(MathUtil.toInteger(active.getY()));
                if (next != null && next.getScore() == caster.getScore() &&
                    next.hasHp()) { //same side
                  next.setDefenseRateC(maxFortify);
                  next.setMaxHp(block);
                  next.setMagicC(reduction);
                  next.setCritC(reduction);
                  next.setSpeedC(reduction);
                  next.setLuckRateC(reduction);
                  next.setAttackRateC(reduction);
                  next.setRegenC(reduction);
                  next.setEvasionC(reduction);
                  next.setFrame(duration);
                  next.setDisabled(true);
                  rectuple.addElement(new int[] {next.getDepth(), 0, 0, 0});
                  strike++;
                  if (strike == limit) {
                    break;
                  }//loop
                } //alive
              } //ally
            }//active
          } //loop targets
        } //target
        int[] handler = new int[] {caster.getDepth(),
            0, -cost, skill.getLives(), 0};
        // The percentages are rounded from the floored shares, so 12000 points show 6% and 4%, and
        // very low points show 1%.
        String msg = BattleEngine.wrapWhite(caster.getName()) + "使用"
              + BattleEngine.wrapGreen(skill.getTitle()) + ",提高"
              + BattleEngine.wrapOrange(MathUtil.roundToInt(maxFortify * 100.0F)) +
              "%物理抗性和"
              + BattleEngine.wrapOrange(MathUtil.roundToInt(reduction * 100.0F)) +
              "%法术抗性";
        caster.getBattleField().addRequest(2,
            skill.getLevel(), handler, rectuple, msg);
    }//method



    /**
     * Magic damage against the target and further enemies, with a chance of a critical hit.
     *
     * @param skill skill being used
     * @param caster combatant using the skill
     * @param actor targeted combatant
     */
    public static void magicStrike(GameState skill, Actor caster, Actor actor) {
        caster.addItem(skill);
        int points = skill.getSpeed() + caster.getItemCount(skill.getLevel());
        int limit = 0;
        // In this method chance is the damage per target before any reduction, not a probability.
        int chance = 0;
        int cost = scaleByLevel(caster.getAgility(), skill.getScore(),
            skill.getLives(), points);
        // MAIN_KIND uses bases of 400, 900, 1100, 2000 and 2500 plus up to 2500 at 30000 points.
        // It hits two targets, three above 5000 points from level 3, and four above 15000 at level
        // 5. Example: level 1 at 12000 points gives 400 + 1000 = 1400.
        if (skill.getScore() == MAIN_KIND) {
            switch (skill.getLives()) {
                case 1:
                    limit = 2;
                    chance = MathUtil.roundToInt(400f + 2500 * points / 30000.0F);
                    break;
                case 2:
                    limit = 2;
                    chance = MathUtil.roundToInt(900f + 2500 * points / 30000.0F);
                    break;
                case 3:
                    limit = points > 5000 ? 3 : 2;
                    chance = MathUtil.roundToInt(1100f + 2500 * points / 30000.0F);
                    break;
                case 4:
                    limit = points > 5000 ? 3 : 2;
                    chance = MathUtil.roundToInt(2000f + 2500 * points / 30000.0F);
                    break;
                case 5:
                    limit = points > 15000 ? 4 : points > 5000 ? 3 : 2;
                    chance = MathUtil.roundToInt(2500f + 2500 * points / 30000.0F);
                    break;
                default:
                    break;
            }
        } else if (skill.getScore() == ALT_KIND) {
            // ALT_KIND hits four targets with a base of 6000 or 9000 plus up to 3000 at 20000
            // points.
            switch (skill.getLives()) {
                case 1:
                    limit = 4;
                    chance = MathUtil.roundToInt(6000f + 3000 * points / 20000.0F);
                    break;
                case 2:
                    limit = 4;
                    chance = MathUtil.roundToInt(9000f + 3000 * points / 20000.0F);
                    break;
                default:
                    break;
            }
        }
        if (caster.getId() == 0) {
            limit = 1;
        }
        // The cost is drained before the critical roll and before any hp check.
        caster.drain(cost);
        // One critical roll covers the whole cast, and on success every target's base damage is
        // multiplied by 1.5. Example: 1400 becomes 2100.
        boolean attack = rollCritical(caster);
        if (attack) {
          chance = MathUtil.roundToInt(chance * 1.5F);
        }
        int manaTotal = 0;
        int strike = 0;
        int vitalityTotal = 0;
        int victim = 0;
        // The main target's damage is scaled by 1 minus its evasion rate, so a rate of 0.2 turns
        // 2100 into 1680. A rate of 1 or more leaves 1, and a rate of 0 or below leaves the damage
        // unchanged.
        float reduction = actor.getEvasionRate();
        int primary = 0;
        if (reduction > 0F) {
          if (reduction >= 1F) {
            primary = 1;
          } else{ //reduce
            primary = MathUtil.roundToInt((1F - reduction) * chance);
          } //reduce
        } else{
          primary = chance;
        }
        Vector rectuple = new Vector(1);
        Vector followup = new Vector();
        int primaryHits = 0;
        // Damage is applied without a positive check, and a reflect record is built for every
        // victim hit.
        if (actor.hasHp()) {
          actor.damage(primary);
          followup.addElement(buildReflect(caster, actor, primary));
          rectuple.addElement(
              new int[] {actor.getDepth(), -primary, 0, 0});
          strike++;
          vitalityTotal += primary;
          primaryHits++;
        }
        // Further victims are chosen exactly as in multiStrike: X 0 entries only, skipping the
        // main target's depth and the caster's own status and kind entries.
        if (primaryHits < limit) {
          int[] order = caster.getBattleField().getActionOrder();
          Vector actions = caster.getBattleField().getPendingActions();
          Rect active = null;
          for (int i = order.length - 1; i >= 0; i--) {
            active = (Rect) actions.elementAt(order[i]);
            if (active != null) {
              if (active.getX() == 1 &&
                  active.getY() == caster.getStatusInt()) {
                // skipped
              } else if (active.getX() == 2 &&
                  active.getY() == caster.getKind()) {
                // skipped
              } else if (active.getH() == actor.getDepth()) {
                // the main target is already handled
              } else{
                // Declared on each pass so every entry starts without a candidate.
                Actor next = null;
                if (active.getX() == 0) {
                  next = (Actor) caster.getBattleField().getLocalSlots().
                      elementAt(active.getY());
                }
                if (next != null && next.hasHp()) {
                  // Each extra victim's damage is reduced by its own evasion rate, following the
                  // same three cases as the main target.
                  reduction = next.getEvasionRate();
                  if (reduction > 0F) {
                    if (reduction >= 1F) {
                      victim = 1;
                    } else{ //reduce
                      victim = MathUtil.roundToInt((1F - reduction) * chance);
                    } //reduce
                  } else{
                    victim = chance;
                  }
                  strike++;
                  vitalityTotal += victim;
                  next.damage(victim);
                  followup.addElement(buildReflect(caster, next, victim));
                  rectuple.addElement(new int[] {next.getDepth(),
                        -victim, 0, 0});
                  primaryHits++;
                  if (primaryHits == limit) {
                    break;
                  }//loop
                } //alive
              }
            }//active
          }//loop actions
        }//target
        // The last slot is 1 on a critical, so the display can mark the hit.
        int[] handler = new int[] {caster.getDepth(),
            0, -cost, skill.getLives(), attack ? 1 : 0};
        String msg = "";
        // On a critical, the total is shown as a base plus a bonus found by dividing by 1.5.
        // Example: a total of 2100 shows 1400 + 700. Evasion applies after the multiplier, so the
        // split is taken from the reduced total.
        if (attack) {
          msg = BattleEngine.wrapWhite(caster.getName()) +
            BattleEngine.wrapGreen(skill.getTitle()) +
            BattleEngine.wrapYellow("法术暴击") +
            BattleEngine.wrapOrange(strike) +
            "目标,共伤" + BattleEngine.wrapOrange(MathUtil.roundToInt(vitalityTotal / 1.5F)) +
            "+" + BattleEngine.wrapOrange(vitalityTotal - MathUtil.roundToInt(vitalityTotal / 1.5F)) +
            "血";
        } else{ //normal
          msg = BattleEngine.wrapWhite(caster.getName()) +
            BattleEngine.wrapGreen(skill.getTitle()) +
            "命中" + BattleEngine.wrapOrange(strike) +
            "目标,共伤" + BattleEngine.wrapOrange(vitalityTotal) +
            "血";
        } //normal
        caster.getBattleField().addRequest(2,
            skill.getLevel(), handler, rectuple, msg);
        for (int i = 0; i < followup.size(); i++) {
          caster.getBattleField().addPendingRequest((ParseState) followup.elementAt(i));
        }//loop
    }//method



    /**
     * Magic damage against the target and further enemies; the main target's
     * reduction comes from its idle rate.
     *
     * @param skill skill being used
     * @param caster combatant using the skill
     * @param actor targeted combatant
     */
    public static void magicBurst(GameState skill, Actor caster, Actor actor) {
        caster.addItem(skill);
        int points = skill.getSpeed() + caster.getItemCount(skill.getLevel());
        int limit = 0;
        int chance = 0;
        int cost = scaleByLevel(caster.getAgility(), skill.getScore(),
            skill.getLives(), points);
        // Damage and target-count tables are the same as magicStrike's; only the main target's
        // reduction source differs.
        if (skill.getScore() == MAIN_KIND) {
            switch (skill.getLives()) {
                case 1:
                    limit = 2;
                    chance = MathUtil.roundToInt(400f + 2500 * points / 30000.0F);
                    break;
                case 2:
                    limit = 2;
                    chance = MathUtil.roundToInt(900f + 2500 * points / 30000.0F);
                    break;
                case 3:
                    limit = points > 5000 ? 3 : 2;
                    chance = MathUtil.roundToInt(1100f + 2500 * points / 30000.0F);
                    break;
                case 4:
                    limit = points > 5000 ? 3 : 2;
                    chance = MathUtil.roundToInt(2000f + 2500 * points / 30000.0F);
                    break;
                case 5:
                    limit = points > 15000 ? 4 : points > 5000 ? 3 : 2;
                    chance = MathUtil.roundToInt(2500f + 2500 * points / 30000.0F);
                    break;
                default:
                    break;
            }
        } else if (skill.getScore() == ALT_KIND) {
            switch (skill.getLives()) {
                case 1:
                    limit = 4;
                    chance = MathUtil.roundToInt(6000f + 3000 * points / 20000.0F);
                    break;
                case 2:
                    limit = 4;
                    chance = MathUtil.roundToInt(9000f + 3000 * points / 20000.0F);
                    break;
                default:
                    break;
            }
        }
        if (caster.getId() == 0) {
            limit = 1;
        }
        caster.drain(cost);
        boolean attack = rollCritical(caster);
        if (attack) {
          // The critical multiplier applies before any reduction, as in magicStrike.
          chance = MathUtil.roundToInt(chance * 1.5F);
        }
        int manaTotal = 0;
        int strike = 0;
        int vitalityTotal = 0;
        int victim = 0;
        // The main target is reduced by its block rate, while the extra victims below use their
        // evasion rate. The three cases are the same: at least 1, scaled, or unchanged at 0 or
        // below.
        float reduction = actor.getBlockRate();
        int primary = 0;
        if (reduction > 0F) {
          if (reduction >= 1F) {
            primary = 1;
          } else{ //reduce
            primary = MathUtil.roundToInt((1F - reduction) * chance);
          } //reduce
        } else{
          primary = chance;
        }
        Vector rectuple = new Vector(1);
        Vector followup = new Vector();
        int primaryHits = 0;
        if (actor.hasHp()) {
          actor.damage(primary);
          followup.addElement(buildReflect(caster, actor, primary));
          strike++;
          vitalityTotal += primary;
          primaryHits++;
          rectuple.addElement(new int[] {actor.getDepth(),
              -primary, 0, 0});
        } //alive
        if (primaryHits < limit) {
          int[] order = caster.getBattleField().getActionOrder();
          Vector actions = caster.getBattleField().getPendingActions();
          Rect active = null;
          for (int i = order.length - 1; i >= 0; i--) {
            active = (Rect) actions.elementAt(order[i]);
            if (active != null) {
              if (active.getX() == 1 &&
                  active.getY() == caster.getStatusInt()) {
                // skipped
              } else if (active.getX() == 2 &&
                  active.getY() == caster.getKind()) {
                // skipped
              } else if (active.getH() == actor.getDepth()) {
                // the main target is already handled
              } else{
                Actor next = null;
                if (active.getX() == 0) {
                  next = (Actor) caster.getBattleField().getLocalSlots().
                      elementAt(active.getY());
                }
                if (next != null && next.hasHp()) {
                  // Extra victims are reduced by their evasion rate, as in magicStrike.
                  reduction = next.getEvasionRate();
                  if (reduction > 0F) {
                    if (reduction >= 1F) {
                      victim = 1;
                    } else{ //reduce
                      victim = MathUtil.roundToInt((1F - reduction) * chance);
                    } //reduce
                  } else{
                    victim = chance;
                  }
                  strike++;
                  vitalityTotal += victim;
                  next.damage(victim);
                  followup.addElement(buildReflect(caster, next, victim));
                  rectuple.addElement(new int[] {next.getDepth(),
                        -victim, 0, 0});
                  primaryHits++;
                  if (primaryHits == limit) {
                    break;
                  }//loop
                } //alive
              }
            }//active
          }//loop actions
        }//target
        int[] handler = new int[] {caster.getDepth(),
            0, -cost, skill.getLives(), attack ? 1 : 0};
        String msg = "";
        if (attack) {
          // The critical text splits the total by 1.5, as in magicStrike.
          msg = BattleEngine.wrapWhite(caster.getName()) +
            BattleEngine.wrapGreen(skill.getTitle()) +
            BattleEngine.wrapYellow("法术暴击") +
            BattleEngine.wrapOrange(strike) +
            "目标,共伤" + BattleEngine.wrapOrange(MathUtil.roundToInt(vitalityTotal / 1.5F)) +
            "+" + BattleEngine.wrapOrange(vitalityTotal - MathUtil.roundToInt(vitalityTotal / 1.5F)) +
            "血";
        } else{ //normal
          msg = BattleEngine.wrapWhite(caster.getName()) +
            BattleEngine.wrapGreen(skill.getTitle()) +
            "命中" + BattleEngine.wrapOrange(strike) +
            "目标,共伤" + BattleEngine.wrapOrange(vitalityTotal) +
            "血";
        } //normal
        caster.getBattleField().addRequest(2,
            skill.getLevel(), handler, rectuple, msg);
        for (int i = 0; i < followup.size(); i++) {
          caster.getBattleField().addPendingRequest((ParseState) followup.elementAt(i));
        }//loop
    }//method



    /**
     * Magic damage against a single target, with a chance of a critical hit.
     *
     * @param skill skill being used
     * @param caster combatant using the skill
     * @param actor targeted combatant
     */
    public static void focusStrike(GameState skill, Actor caster, Actor actor) {
        caster.addItem(skill);
        int points = skill.getSpeed() + caster.getItemCount(skill.getLevel());
        int chance = 0;
        int cost = scaleByLevel(caster.getAgility(), skill.getScore(),
            skill.getLives(), points);
        // MAIN_KIND uses bases of 600, 1600, 2800, 4200 and 6000 plus up to 6000 at 30000 points.
        // ALT_KIND uses 14000 or 20000 plus up to 6000 at 20000 points. Example: level 1 at 15000
        // points gives 600 + 3000 = 3600.
        if (skill.getScore() == MAIN_KIND) {
            switch (skill.getLives()) {
                case 1:
                    chance = MathUtil.roundToInt(600f + 6000 * points / 30000.0F);
                    break;
                case 2:
                    chance = MathUtil.roundToInt(1600f + 6000 * points / 30000.0F);
                    break;
                case 3:
                    chance = MathUtil.roundToInt(2800f + 6000 * points / 30000.0F);
                    break;
                case 4:
                    chance = MathUtil.roundToInt(4200f + 6000 * points / 30000.0F);
                    break;
                case 5:
                    chance = MathUtil.roundToInt(6000f + 6000 * points / 30000.0F);
                    break;
                default:
                    break;
            }
        } else if (skill.getScore() == ALT_KIND) {
            switch (skill.getLives()) {
                case 1:
                    chance = MathUtil.roundToInt(14000f + 6000 * points / 20000.0F);
                    break;
                case 2:
                    chance = MathUtil.roundToInt(20000f + 6000 * points / 20000.0F);
                    break;
                default:
                    break;
            }
        }
        // Nothing is drained or rolled when the target has no hp.
        if (actor.hasHp()) {
          caster.drain(cost);
          // The critical multiplier is applied before the defense rate. Example: 3600 becomes
          // 5400, then 4320 against a defense rate of 0.2.
          boolean attack = rollCritical(caster);
          if (attack) {
            chance = MathUtil.roundToInt(chance * 1.5F);
          }
          // With chance 0, from a level outside the tables, no damage is dealt and the victim
          // entry's last slot becomes 1.
          if (chance > 0) {
            float reduction = 0F;
            reduction = actor.getDefenseRate();
            // A defense rate of 1 or more leaves 1 damage; a rate of 0 or below leaves the damage
            // unchanged.
            if (reduction > 0F) {
              if (reduction >= 1F) {
                chance = 1;
              } else{ //reduce
                chance = MathUtil.roundToInt((1F - reduction) * chance);
              } //reduce
            }
            actor.damage(chance);
          }
          Vector rectuple = new Vector(1);
          rectuple.addElement(new int[] {actor.getDepth(),
              -chance, 0, chance > 0 ? 0 : 1});
          int[] handler = new int[] {caster.getDepth(),
              0, -cost, skill.getLives(), attack ? 1 : 0};
          String msg = "";
          // The critical text splits the reduced total by 1.5, so 4320 shows 2880 + 1440.
          if (attack) {
            msg = BattleEngine.wrapWhite(caster.getName()) +
              BattleEngine.wrapGreen(skill.getTitle()) +
              BattleEngine.wrapYellow("法术暴击") +
              BattleEngine.wrapWhiteName(actor.getName()) +
              BattleEngine.wrapOrange(MathUtil.roundToInt(chance / 1.5F)) + "+" +
              BattleEngine.wrapOrange(chance - MathUtil.roundToInt(chance / 1.5F)) +
              "血";
          } else{ //normal
            msg = BattleEngine.wrapWhite(caster.getName()) +
              BattleEngine.wrapGreen(skill.getTitle()) +
              "攻击" + BattleEngine.wrapWhiteName(actor.getName()) +
              BattleEngine.wrapOrange(chance) + "血";
          } //normal
          caster.getBattleField().addRequest(2,
              skill.getLevel(), handler, rectuple, msg);
          // Reflection is offered with the final damage after defense.
          caster.getBattleField().addPendingRequest(
              buildReflect(caster, actor, chance));
        } //alive
    }//method


    /**
     * Marks the target for a spell that goes off three turns later.
     *
     * @param skill skill being used
     * @param caster combatant using the skill
     * @param actor targeted combatant
     */
    public static void plantDetonation(GameState skill, Actor caster, Actor actor) {
        caster.addItem(skill);
        int points = skill.getSpeed() + caster.getItemCount(skill.getLevel());
        int vitality = 0;
        int mana = 0;
        int cost = scaleByLevel(caster.getAgility(), skill.getScore(),
            skill.getLives(), points);
        // Computes a health amount with focusStrike's formula and a mana amount with magicStrike's
        // formula; neither is applied here. Example: MAIN_KIND level 1 at 15000 points gives 3600
        // and round(400 + 1250) = 1650.
        if (skill.getScore() == MAIN_KIND) {
            switch (skill.getLives()) {
                case 1:
                    vitality = MathUtil.roundToInt(600f + 6000 * points / 30000.0F);
                    mana = MathUtil.roundToInt(400f + 2500 * points / 30000.0F);
                    break;
                case 2:
                    vitality = MathUtil.roundToInt(1600f + 6000 * points / 30000.0F);
                    mana = MathUtil.roundToInt(900f + 2500 * points / 30000.0F);
                    break;
                case 3:
                    vitality = MathUtil.roundToInt(2800f + 6000 * points / 30000.0F);
                    mana = MathUtil.roundToInt(1100f + 2500 * points / 30000.0F);
                    break;
                case 4:
                    vitality = MathUtil.roundToInt(4200f + 6000 * points / 30000.0F);
                    mana = MathUtil.roundToInt(2000f + 2500 * points / 30000.0F);
                    break;
                case 5:
                    vitality = MathUtil.roundToInt(6000f + 6000 * points / 30000.0F);
                    mana = MathUtil.roundToInt(2500f + 2500 * points / 30000.0F);
                    break;
                default:
                    break;
            }
        } else if (skill.getScore() == ALT_KIND) {
            switch (skill.getLives()) {
                case 1:
                    vitality = MathUtil.roundToInt(14000f + 6000 * points / 20000.0F);
                    mana = MathUtil.roundToInt(6000f + 3000 * points / 20000.0F);
                    break;
                case 2:
                    vitality = MathUtil.roundToInt(20000f + 6000 * points / 20000.0F);
                    mana = MathUtil.roundToInt(9000f + 3000 * points / 20000.0F);
                    break;
                default:
                    break;
            }
        }
        // When the target has no hp, nothing is drained, stored or recorded.
        if (actor.hasHp()) {
          caster.drain(cost);
          // Both amounts and the target's depth go to caster.addBox. This method makes no critical
          // roll, applies no reduction and builds no reflect record.
          caster.addBox(vitality, mana, actor.getDepth());
          Vector rectuple = new Vector(1);
          // The victim entry carries zeros because nothing changes at cast time.
          rectuple.addElement(new int[] {actor.getDepth(), 0, 0, 0});
          int[] fileinfo = new int[] {caster.getDepth(),
              0, -cost, skill.getLives(), 0};
          // The 3 in the message is a literal; this method passes no turn count to addBox.
          String msg = BattleEngine.wrapWhite(caster.getName()) + "对" +
              BattleEngine.wrapWhiteName(actor.getName()) + "使用" +
              BattleEngine.wrapGreen(skill.getTitle()) + "," +
              BattleEngine.wrapOrange(3) + "回合后法术引爆";
          caster.getBattleField().addRequest(2,
              skill.getLevel(), fileinfo, rectuple, msg);
        } //alive
    }//method



    /**
     * Damages the target and further enemies and applies an armor-pierce effect.
     *
     * @param skill skill being used
     * @param caster combatant using the skill
     * @param actor targeted combatant
     */
    public static void pierce(GameState skill, Actor caster, Actor actor) {
        caster.addItem(skill);
        int points = skill.getSpeed() + caster.getItemCount(skill.getLevel());
        int limit = 0;
        int duration = 0;
        // In this method chance is the damage per target. The same reduced amount and duration are
        // passed to addDecay.
        int chance = 0;
        int cost = scaleByLevel(caster.getAgility(), skill.getScore(),
            skill.getLives(), points);
        // MAIN_KIND uses bases of 200, 450, 550, 1000 and 1250 plus up to 1250 at 30000 points,
        // with durations 2, 2, 3, 3 and 3. Target counts follow the magic skills. Example: level 1
        // at 12000 points gives 200 + 500 = 700.
        if (skill.getScore() == MAIN_KIND) {
            switch (skill.getLives()) {
                case 1:
                    chance = MathUtil.roundToInt(200f + 1250 * points / 30000.0F);
                    limit = 2;
                    duration = 2;
                    break;
                case 2:
                    chance = MathUtil.roundToInt(450f + 1250 * points / 30000.0F);
                    limit = 2;
                    duration = 2;
                    break;
                case 3:
                    chance = MathUtil.roundToInt(550f + 1250 * points / 30000.0F);
                    limit = points > 5000 ? 3 : 2;
                    duration = 3;
                    break;
                case 4:
                    chance = MathUtil.roundToInt(1000f + 1250 * points / 30000.0F);
                    limit = points > 5000 ? 3 : 2;
                    duration = 3;
                    break;
                case 5:
                    chance = MathUtil.roundToInt(1250f + 1250 * points / 30000.0F);
                    limit = points > 15000 ? 4 : points > 5000 ? 3 : 2;
                    duration = 3;
                    break;
                default:
                    break;
            }
        } else if (skill.getScore() == ALT_KIND) {
            // ALT_KIND hits four targets for three turns with a base of 3000 or 4500 plus up to
            // 1500 at 20000 points.
            switch (skill.getLives()) {
                case 1:
                    chance = MathUtil.roundToInt(3000f + 1500 * points / 20000.0F);
                    limit = 4;
                    duration = 3;
                    break;
                case 2:
                    chance = MathUtil.roundToInt(4500f + 1500 * points / 20000.0F);
                    limit = 4;
                    duration = 3;
                    break;
                default:
                    break;
            }
        }
        if (caster.getId() == 0) {
            limit = 1;
        }
        caster.drain(cost);
        // detonate is the critical roll, and it multiplies the base damage by 1.5 as in the magic
        // skills.
        boolean detonate = rollCritical(caster);
        if (detonate) {
          chance = MathUtil.roundToInt(chance * 1.5F);
        }
        int strike = 0;
        int vitalityTotal = 0;
        int manaTotal = 0;
        int victim = 0;
        Vector rectuple = new Vector(1);
        Vector followup = new Vector();
        // Damage is reduced by the target's speed rate. The test for 1 or more comes first and
        // gives 1; positive rates scale the damage; zero or negative rates leave it unchanged.
        float reduction = actor.getSpeedRate();
        int primary = 0;
        if (reduction >= 1F) {
          primary = 1;
        } else{
          if (reduction > 0F) {
            primary = MathUtil.roundToInt((1F - reduction) * chance);
          } else{
            primary = chance;
          }
        }
        int primaryHits = 0;
        if (actor.hasHp()) {
          // addDecay receives the reduced amount and duration before the immediate damage, so the
          // target takes the hit now and also carries the decay.
          actor.addDecay(primary, duration);
          actor.damage(primary);
          followup.addElement(buildReflect(caster, actor, primary));
          vitalityTotal += primary;
          strike++;
          primaryHits++;
          rectuple.addElement(new int[] {actor.getDepth(),
                -primary, 0, 0});
        }
        if (primaryHits < limit) {
          int[] order = caster.getBattleField().getActionOrder();
          Vector actions = caster.getBattleField().getPendingActions();
          Rect active = null;
          for (int i = order.length - 1; i >= 0; i--) {
            active = (Rect) actions.elementAt(order[i]);
            if (active != null) {
              if (active.getX() == 1 &&
                  active.getY() == caster.getStatusInt()) {
                // skipped
              } else if (active.getX() == 2 &&
                  active.getY() == caster.getKind()) {
                // skipped
              } else if (active.getH() == actor.getDepth()) {
                // the main target is already handled
              } else{
                Actor next = null;
                if (active.getX() == 0) {
                  next = (Actor) caster.getBattleField().getLocalSlots().
                      elementAt(active.getY());
                }
                // Extra victims come from X 0 entries as in multiStrike. Each gets decay and
                // damage in the same order, reduced by its own speed rate.
                if (next != null && next.hasHp()) {
                  reduction = next.getSpeedRate();
                  if (reduction >= 1F) {
                    victim = 1;
                  } else{
                    if (reduction > 0F) {
                      victim = MathUtil.roundToInt((1F - reduction) * chance);
                    } else{
                      victim = chance;
                    }
                  }
                  next.addDecay(victim, duration);
                  next.damage(victim);
                  followup.addElement(buildReflect(caster, next, victim));
                  rectuple.addElement(new int[] {next.getDepth(),
                      -victim, 0, 0});
                  vitalityTotal += victim;
                  strike++;
                  primaryHits++;
                  if (primaryHits == limit) {
                    break;
                  }//loop
                } //alive
              }
            }//active
          }//loop actions
        }//target
        int[] handler = new int[] {caster.getDepth(),
            0, -cost, skill.getLives(), detonate ? 1 : 0};
        String msg = "";
        if (detonate) {
          msg = BattleEngine.wrapWhite(caster.getName()) +
            BattleEngine.wrapGreen(skill.getTitle()) +
            BattleEngine.wrapYellow("法术暴击") +
            BattleEngine.wrapOrange(strike) +
            "目标,共伤" + BattleEngine.wrapOrange(MathUtil.roundToInt(vitalityTotal / 1.5F)) +
            "+" + BattleEngine.wrapOrange(vitalityTotal - MathUtil.roundToInt(vitalityTotal / 1.5F)) +
            "血";
        } else{ //normal
          msg = BattleEngine.wrapWhite(caster.getName()) +
            BattleEngine.wrapGreen(skill.getTitle()) +
            "命中" + BattleEngine.wrapOrange(strike) +
            "目标,共伤" + BattleEngine.wrapOrange(vitalityTotal) + "血";
        } //normal
        caster.getBattleField().addRequest(2,
            skill.getLevel(), handler, rectuple, msg);
        for (int i = 0; i < followup.size(); i++) {
          caster.getBattleField().addPendingRequest((ParseState) followup.elementAt(i));
        }//loop
    }//method




    /**
     * Hinders the target and further enemies when the hit roll succeeds.
     *
     * @param skill skill being used
     * @param caster combatant using the skill
     * @param actor targeted combatant
     */
    public static void hinder(GameState skill, Actor caster, Actor actor) {
        caster.addItem(skill);
        int points = skill.getSpeed() + caster.getItemCount(skill.getLevel());
        int limit = 0;
        int duration = 0;
        // In this method chance is the attack power set on hindered targets: 0.2 at level 1
        // falling to -0.2 at level 5, and -0.2 for ALT_KIND.
        float chance = 0F;
        int cost = scaleByLevel(caster.getAgility(), skill.getScore(),
            skill.getLives(), points);
        // Target counts rise with points, strictly above 1500 and then 5000. Durations are 3, 4,
        // 4, 5 and 5 by level.
        if (skill.getScore() == MAIN_KIND) {
            switch (skill.getLives()) {
                case 1:
                    limit = 1;
                    duration = 3;
                    chance = 0.2F;
                    break;
                case 2:
                    limit = points > 1500 ? 2 : 1;
                    duration = 4;
                    chance = 0.1F;
                    break;
                case 3:
                    limit = points > 5000 ? 3 : 2;
                    duration = 4;
                    chance = 0F;
                    break;
                case 4:
                    limit = points > 5000 ? 3 : 2;
                    duration = 5;
                    chance = -0.1F;
                    break;
                case 5:
                    limit = points > 5000 ? 3 : 2;
                    duration = 5;
                    chance = -0.2F;
                    break;
                default:
                    break;
            }
        } else if (skill.getScore() == ALT_KIND) {
            switch (skill.getLives()) {
                case 1:
                    limit = 3;
                    duration = 5;
                    chance = -0.2F;
                    break;
                case 2:
                    limit = 3;
                    duration = 5;
                    chance = -0.2F;
                    break;
                default:
                    break;
            }
        }
        if (caster.getId() == 0) {
            limit = 1;
        }
        caster.drain(cost);
        int strike = 0;
        // locked becomes the last slot of each victim entry: 1 when the effect did not land, 0
        // when it did.
        boolean locked = true;
        Vector rectuple = new Vector(1);
        int primaryHits = 0;
        if (actor.hasHp()) {
          // The effect lands only if rollHit succeeds and the target is neither already attacking
          // nor stunned. rollHit runs first, so a roll is made even for targets that are already
          // affected.
          if (rollHit(skill, caster, actor) &&
              !actor.isAttacking() && !actor.isStunned()) {
            actor.setAttacking(true);
            locked = false;
            // setAttacking(true) makes the isAttacking check above turn away a second hinder on
            // this target. The cast count receives the duration.
            actor.setCastCount(duration);
            actor.setAttackPower(chance);
            strike++;
          }
          // The main target counts toward limit whether or not the effect landed, while strike
          // counts only successes for the message.
          primaryHits++;
          rectuple.addElement(new int[] {actor.getDepth(),
                0, 0, locked ? 1 : 0});
        }
        // Candidates are chosen as in multiStrike. Each living candidate uses a slot and is
        // listed, whether or not the effect landed.
        if (primaryHits < limit) {
          int[] order = caster.getBattleField().getActionOrder();
          Vector actions = caster.getBattleField().getPendingActions();
          Rect active = null;
          Actor next = null;
          locked = true;
          for (int i = order.length - 1; i >= 0; i--) {
            active = (Rect) actions.elementAt(order[i]);
            if (active != null) {
              if (active.getX() == 1 &&
                  active.getY() == caster.getStatusInt()) {
                // skipped
              } else if (active.getX() == 2 &&
                  active.getY() == caster.getKind()) {
                // skipped
              } else if (active.getH() == actor.getDepth()) {
                // the main target is already handled
              } else{
                next = null;
                if (active.getX() == 0) {
                  next = (Actor) caster.getBattleField().getLocalSlots().
                      elementAt(active.getY());
                }
                if (next != null && next.hasHp()) {
                  if (rollHit(skill, caster, next) &&
                      !next.isAttacking() && !next.isStunned()) {
                    next.setAttacking(true);
                    locked = false;
                    next.setCastCount(duration);
                    next.setAttackPower(chance);
                    strike++;
                  }
                  rectuple.addElement(new int[] {next.getDepth(),
                        0, 0, locked ? 1 : 0});
                  // Reset after every candidate so that one success does not mark the next
                  // candidate as landed.
                  locked = true;
                  primaryHits++;
                  if (primaryHits == limit) {
                    break;
                  }//loop
                } //alive
              }
            }//active
          }//loop actions
        }//target
        int[] handler = new int[] {caster.getDepth(),
            0, -cost, skill.getLives(), 0};
        String msg = BattleEngine.wrapWhite(caster.getName()) +
            BattleEngine.wrapGreen(skill.getTitle()) + "命中" +
            BattleEngine.wrapOrange(strike) + "目标";
        caster.getBattleField().addRequest(2,
            skill.getLevel(), handler, rectuple, msg);
    }//method



    /**
     * Stuns the target when the resist roll succeeds.
     *
     * @param skill skill being used
     * @param caster combatant using the skill
     * @param actor targeted combatant
     */
    public static void weaken(GameState skill, Actor caster, Actor actor) {
        caster.addItem(skill);
        int points = skill.getSpeed() + caster.getItemCount(skill.getLevel());
        int limit = 0;
        int duration = 0;
        float chance = 0F;
        int cost = scaleByLevel(caster.getAgility(), skill.getScore(),
            skill.getLives(), points);
        // Every level of both kinds targets one combatant. Durations run from 3 to 5, and the
        // dodge value falls from 0.2 to -0.2.
        if (skill.getScore() == MAIN_KIND) {
            switch (skill.getLives()) {
                case 1:
                    limit = 1;
                    duration = 3;
                    chance = 0.2F;
                    break;
                case 2:
                    limit = 1;
                    duration = 3;
                    chance = 0.1F;
                    break;
                case 3:
                    limit = 1;
                    duration = 4;
                    chance = 0F;
                    break;
                case 4:
                    limit = 1;
                    duration = 4;
                    chance = -0.1F;
                    break;
                case 5:
                    limit = 1;
                    duration = 5;
                    chance = -0.2F;
                    break;
                default:
                    break;
            }
        } else if (skill.getScore() == ALT_KIND) {
            switch (skill.getLives()) {
                case 1:
                    limit = 1;
                    duration = 5;
                    chance = -0.2F;
                    break;
                case 2:
                    limit = 1;
                    duration = 5;
                    chance = -0.2F;
                    break;
                default:
                    break;
            }
        }
        if (caster.getId() == 0) {
            limit = 1;
        }
        caster.drain(cost);
        int strike = 0;
        Vector rectuple = new Vector(1);
        boolean locked = true;
        int primaryHits = 0;
        if (actor.hasHp()) {
          // rollResist decides the stun, weighing the points-based chance against the target's
          // crit rate.
          if (rollResist(skill, caster, actor)) {
            locked = false;
            // A stunned target is refused by buildReflect and skipped by hinder.
            actor.setStunned(true);
            actor.setTickLimit(duration);
            actor.setDodgeChance(chance);
            strike++;
          }
          primaryHits++;
          rectuple.addElement(new int[] {actor.getDepth(),
                0, 0, locked ? 1 : 0});
        } //alive
        // Because limit is always 1, this sweep runs only when the main target has no hp. One
        // other living candidate is then rolled against.
        if (primaryHits < limit) {
          int[] order = caster.getBattleField().getActionOrder();
          Vector actions = caster.getBattleField().getPendingActions();
          Rect active = null;
          Actor next = null;
          locked = true;
          for (int i = order.length - 1; i >= 0; i--) {
            active = (Rect) actions.elementAt(order[i]);
            if (active != null) {
              if (active.getX() == 1 &&
                  active.getY() == caster.getStatusInt()) {
                // skipped
              } else if (active.getX() == 2 &&
                  active.getY() == caster.getKind()) {
                // skipped
              } else if (active.getH() == actor.getDepth()) {
                // the main target is already handled
              } else{
                next = null;
                if (active.getX() == 0) {
                  next = (Actor) caster.getBattleField().getLocalSlots().
                      elementAt(active.getY());
                }
                if (next != null && next.hasHp()) {
                  // Extra victims are listed only when the stun lands, unlike the main target,
                  // which is always listed.
                  if (rollResist(skill, caster, next)) {
                    locked = false;
                    next.setStunned(true);
                    next.setTickLimit(duration);
                    next.setDodgeChance(chance);
                    rectuple.addElement(new int[] {next.getDepth(), 0, 0, locked ? 1 : 0});
                    locked = true;
                    strike++;
                  }
                  // A failed roll still uses the slot, so the sweep ends after the first living
                  // candidate.
                  primaryHits++;
                  if (primaryHits == limit) {
                    break;
                  }//loop
                } //alive
              }
            }//active
          }//loop actions
        }//target
        int[] handler = new int[] {caster.getDepth(),
            0, -cost, skill.getLives(), 0};
        String msg = BattleEngine.wrapWhite(caster.getName()) +
            BattleEngine.wrapGreen(skill.getTitle()) + "命中" +
            BattleEngine.wrapOrange(strike) + "目标";
        caster.getBattleField().addRequest(2,
            skill.getLevel(), handler, rectuple, msg);
    }//method



    /**
     * Curses the target when the block roll succeeds.
     *
     * @param skill skill being used
     * @param caster combatant using the skill
     * @param actor targeted combatant
     */
    public static void curse(GameState skill, Actor caster, Actor actor) {
        caster.addItem(skill);
        int points = skill.getSpeed() + caster.getItemCount(skill.getLevel());
        int limit = 0;
        int duration = 0;
        float chance = 0F;
        int cost = scaleByLevel(caster.getAgility(), skill.getScore(),
            skill.getLives(), points);
        // One target at every level, with durations 3 to 5. The chance bonus set on the target
        // falls from -0.1 to -0.5 by MAIN_KIND level, and is -0.5 or -0.2 for ALT_KIND.
        if (skill.getScore() == MAIN_KIND) {
            switch (skill.getLives()) {
                case 1:
                    limit = 1;
                    duration = 3;
                    chance = -0.1F;
                    break;
                case 2:
                    limit = 1;
                    duration = 3;
                    chance = -0.2F;
                    break;
                case 3:
                    limit = 1;
                    duration = 4;
                    chance = -0.3F;
                    break;
                case 4:
                    limit = 1;
                    duration = 4;
                    chance = -0.4F;
                    break;
                case 5:
                    limit = 1;
                    duration = 5;
                    chance = -0.5F;
                    break;
                default:
                    break;
            }
        } else if (skill.getScore() == ALT_KIND) {
            switch (skill.getLives()) {
                case 1:
                    limit = 1;
                    duration = 5;
                    chance = -0.5F;
                    break;
                case 2:
                    limit = 1;
                    duration = 5;
                    chance = -0.2F;
                    break;
                default:
                    break;
            }
        }
        if (caster.getId() == 0) {
            limit = 1;
        }
        caster.drain(cost);
        Vector rectuple = new Vector(1);
        boolean locked = true;
        int strike = 0;
        int primaryHits = 0;
        if (actor.hasHp()) {
          // rollBlock decides, reduced by the target's attack rate. Success sets the charging
          // flag, which makes buildReflect refuse this target.
          if (rollBlock(skill, caster, actor)) {
            locked = false;
            actor.setCharging(true);
            actor.setChargeLimit(duration);
            actor.setChanceBonus(chance);
            strike++;
          }
          primaryHits++;
          rectuple.addElement(new int[] {actor.getDepth(),
                0, 0, locked ? 1 : 0});
          // Reset so the sweep starts from not landed.
          locked = true;
        } //alive
        // As in weaken, the sweep runs only when the main target has no hp, since limit is always
        // 1.
        if (primaryHits < limit) {
          int[] order = caster.getBattleField().getActionOrder();
          Vector actions = caster.getBattleField().getPendingActions();
          Rect active = null;
          Actor next = null;
          for (int i = order.length - 1; i >= 0; i--) {
            active = (Rect) actions.elementAt(order[i]);
            if (active != null) {
              if (active.getX() == 1 &&
                  active.getY() == caster.getStatusInt()) {
                // skipped
              } else if (active.getX() == 2 &&
                  active.getY() == caster.getKind()) {
                // skipped
              } else if (active.getH() == actor.getDepth()) {
                // the main target is already handled
              } else{
                next = null;
                if (active.getX() == 0) {
                  next = (Actor) caster.getBattleField().getLocalSlots().
                      elementAt(active.getY());
                }
                if (next != null && next.hasHp()) {
                  if (rollBlock(skill, caster, next)) {
                    locked = false;
                    next.setCharging(true);
                    next.setChargeLimit(duration);
                    next.setChanceBonus(chance);
                    rectuple.addElement(new int[] {next.getDepth(),
                          0, 0, locked ? 1 : 0});
                    locked = true;
                    strike++;
                  }
                  primaryHits++;
                  if (primaryHits == limit) {
                    break;
                  }//loop
                } //alive
              }
            }//active
          }//loop actions
        }//target
        int[] handler = new int[] {caster.getDepth(),
            0, -cost, skill.getLives(), 0};
        String msg = BattleEngine.wrapWhite(caster.getName()) +
            BattleEngine.wrapGreen(skill.getTitle()) + "命中" +
            BattleEngine.wrapOrange(strike) + "目标";
        caster.getBattleField().addRequest(2,
            skill.getLevel(), handler, rectuple, msg);
    }//method



    /**
     * Tries to free the target from trick effects.
     *
     * @param skill skill being used
     * @param caster combatant using the skill
     * @param actor targeted combatant
     */
    public static void cleanse(GameState skill, Actor caster, Actor actor) {
        caster.addItem(skill);
        int points = skill.getSpeed() + caster.getItemCount(skill.getLevel());
        int chance = 0;
        int cost = scaleByLevel(caster.getAgility(), skill.getScore(),
            skill.getLives(), points);
        // The chance is 35 plus up to 25 at 30000 points at every MAIN_KIND level, so 12000 points
        // give 45. ALT_KIND gives 65 or 70 plus up to 5 at 20000 points.
        if (skill.getScore() == MAIN_KIND) {
            switch (skill.getLives()) {
                case 1:
                    chance = MathUtil.roundToInt(35f + (points / 30000.0F) * 25f);
                    break;
                case 2:
                    chance = MathUtil.roundToInt(35f + (points / 30000.0F) * 25f);
                    break;
                case 3:
                    chance = MathUtil.roundToInt(35f + (points / 30000.0F) * 25f);
                    break;
                case 4:
                    chance = MathUtil.roundToInt(35f + (points / 30000.0F) * 25f);
                    break;
                case 5:
                    chance = MathUtil.roundToInt(35f + (points / 30000.0F) * 25f);
                    break;
                default:
                    break;
            }
        } else if (skill.getScore() == ALT_KIND) {
            switch (skill.getLives()) {
                case 1:
                    chance = MathUtil.roundToInt(65f + (points / 20000.0F) * 5f);
                    break;
                case 2:
                    chance = MathUtil.roundToInt(70f + (points / 20000.0F) * 5f);
                    break;
                default:
                    break;
            }
        }
        // No hp check is made and no target beyond the given one is considered. The cost is paid
        // even when the roll fails.
        caster.drain(cost);
        Vector rectuple = new Vector(1);
        String msg = "";
        boolean blocked = true;
        int victim = 0;
        victim = MathUtil.randomInt(100);
        // A single roll decides all three resets together, so one success clears tick, charge and
        // cast state at once.
        if (victim < chance) {
          blocked = false;
          actor.resetTick();
          actor.resetCharge();
          actor.resetCast();
          msg = BattleEngine.wrapWhite(caster.getName()) +
              "使用" + BattleEngine.wrapGreen(skill.getTitle()) +
              "成功解除" + BattleEngine.wrapWhiteName(actor.getName()) +
              "中计状态";
        } else{ //fail
          msg = BattleEngine.wrapWhite(caster.getName()) +
              "使用" + BattleEngine.wrapGreen(skill.getTitle()) + "计策失败未能解救目标";
        } //fail
        // The last slot is 1 on failure and 0 on success.
        rectuple.addElement(new int[] {actor.getDepth(),
                0, 0, blocked ? 1 : 0});
        int[] handler = new int[] {caster.getDepth(),
            0, -cost, skill.getLives(), 0};
        caster.getBattleField().addRequest(2,
            skill.getLevel(), handler, rectuple, msg);
    }//method



    /**
     * Creates the record for damage reflected from the target back to the caster.
     *
     * @param caster combatant that dealt the damage
     * @param actor combatant that was hit
     * @param weakS damage amount to reflect
     * @return reflect record, or null when nothing is reflected
     */
    public static ParseState buildReflect(Actor caster,
        Actor actor, int weakS) {
        // A reflection happens only when the hit target still has hp after the hit, is not stunned
        // or charging, wins BattleEngine.rollCounterChance, and the amount is positive. The
        // counter roll is evaluated before the amount test. A target killed by the hit never
        // reflects, because callers damage it before calling here.
        if (actor.hasHp() && !actor.isStunned() &&
            !actor.isCharging() && BattleEngine.rollCounterChance(actor) && weakS > 0) {
          ParseState trap = new ParseState();
          // The caster is damaged here, when the record is built, not when the queued record is
          // later handled.
          caster.damage(weakS);
          Vector rectuple = new Vector(1);
          // weakS is positive on this path, so the flag slot is always 0.
          rectuple.addElement(new int[] {caster.getDepth(),
                -weakS, 0, weakS > 0 ? 0 : 1});
          // The table names the reflecting target's depth as the source, and the sets list the
          // caster as the one losing weakS.
          trap.setTable(new int[] {actor.getDepth(),
            0, 0, 0, 0});
          trap.setSets(rectuple);
          // Position 13, depth 0 and the label are the same on every reflect record.
          trap.setPosition(13);
          trap.setDepth(0);
          trap.setLabel("技能反震");
          return trap;
        } else{ //eligible
          // null means no reflection happened and the caster took no damage.
          return null;
        } //eligible
    }//method



    /**
     * Rolls whether a hinder effect lands, reduced by the target's luck rate.
     *
     * @param skill skill being used
     * @param caster combatant using the skill
     * @param actor targeted combatant
     * @return true when the effect lands
     */
    private static boolean rollHit(GameState skill, Actor caster, Actor actor) {
        // Points are recomputed exactly as in the calling skill, so the count includes whatever
        // addItem changed.
        int points = skill.getSpeed() + caster.getItemCount(skill.getLevel());
        int chance = 0;
        // MAIN_KIND chance is 60 plus up to 30 at 30000 points, minus the target's luck rate as a
        // percent, identical at all five levels. Example: 15000 points and luck 0.1 give 75 - 10 =
        // 65.
        if (skill.getScore() == MAIN_KIND) {
            switch (skill.getLives()) {
                case 1:
                    chance = MathUtil.roundToInt(60f + (
                      points / 30000.0F) * 30f -
                      actor.getLuckRate() * 100.0F);
                    break;
                case 2:
                    chance = MathUtil.roundToInt(60f + (
                      points / 30000.0F) * 30f -
                      actor.getLuckRate() * 100.0F);
                    break;
                case 3:
                    chance = MathUtil.roundToInt(60f + (
                      points / 30000.0F) * 30f -
                      actor.getLuckRate() * 100.0F);
                    break;
                case 4:
                    chance = MathUtil.roundToInt(60f + (
                      points / 30000.0F) * 30f -
                      actor.getLuckRate() * 100.0F);
                    break;
                case 5:
                    chance = MathUtil.roundToInt(60f + (
                      points / 30000.0F) * 30f -
                      actor.getLuckRate() * 100.0F);
                    break;
                default:
                    break;
            }
        } else if (skill.getScore() == ALT_KIND) {
            // ALT_KIND starts at 100 or 110 and adds up to 10 at 20000 points before the luck
            // penalty. Example: 105 at 10000 points with luck 0.
            switch (skill.getLives()) {
                case 1:
                    chance = MathUtil.roundToInt(
                      100f + 10f * points / 20000.0F -
                      actor.getLuckRate() * 100.0F);
                    break;
                case 2:
                    chance = MathUtil.roundToInt(
                      110f + 10f * points / 20000.0F -
                      actor.getLuckRate() * 100.0F);
                    break;
                default:
                    break;
            }
        }
        // Succeeds when MathUtil.randomInt(100) is below chance. Levels outside the tables leave
        // chance at 0.
        if (MathUtil.randomInt(100) < chance) {
          return true;
        } //check hit
        return false;
    }//method




    /**
     * Rolls whether a stun lands, reduced by the target's crit rate.
     *
     * @param skill skill being used
     * @param caster combatant using the skill
     * @param actor targeted combatant
     * @return true when the effect lands
     */
    private static boolean rollResist(GameState skill, Actor caster, Actor actor) {
        int points = skill.getSpeed() + caster.getItemCount(skill.getLevel());
        int chance = 0;
        // The MAIN_KIND curve is the same as in rollHit but subtracts the target's crit rate as a
        // percent. Example: 15000 points and crit rate 0.3 give 75 - 30 = 45.
        if (skill.getScore() == MAIN_KIND) {
            switch (skill.getLives()) {
                case 1:
                    chance = MathUtil.roundToInt(60f + (
                      points / 30000.0F) * 30f -
                      actor.getCritRate() * 100.0F);
                    break;
                case 2:
                    chance = MathUtil.roundToInt(60f + (
                      points / 30000.0F) * 30f -
                      actor.getCritRate() * 100.0F);
                    break;
                case 3:
                    chance = MathUtil.roundToInt(60f + (
                      points / 30000.0F) * 30f -
                      actor.getCritRate() * 100.0F);
                    break;
                case 4:
                    chance = MathUtil.roundToInt(60f + (
                      points / 30000.0F) * 30f -
                      actor.getCritRate() * 100.0F);
                    break;
                case 5:
                    chance = MathUtil.roundToInt(60f + (
                      points / 30000.0F) * 30f -
                      actor.getCritRate() * 100.0F);
                    break;
                default:
                    break;
            }
        } else if (skill.getScore() == ALT_KIND) {
            // At ALT_KIND level 1 the chance grows 20 per 20000 points from 100, and at level 2 it
            // grows 10 from 120. At 20000 points they reach 120 and 130 before the crit penalty.
            switch (skill.getLives()) {
                case 1:
                    chance = MathUtil.roundToInt(
                          100f + 20f * points / 20000.0F -
                          actor.getCritRate() * 100.0F);
                    break;
                case 2:
                    chance = MathUtil.roundToInt(
                          120f + 10f * points / 20000.0F -
                          actor.getCritRate() * 100.0F);
                    break;
                default:
                    break;
            }
        }
        // A chance above the roll range succeeds on every roll that stays below it.
        if (MathUtil.randomInt(100) < chance) {
          return true;
        } //check hit
        return false;
    }//method



    /**
     * Rolls whether a curse lands, reduced by the target's attack rate.
     *
     * @param skill skill being used
     * @param caster combatant using the skill
     * @param actor targeted combatant
     * @return true when the effect lands
     */
    private static boolean rollBlock(GameState skill, Actor caster, Actor actor) {
        int points = skill.getSpeed() + caster.getItemCount(skill.getLevel());
        int chance = 0;
        // The same curves as rollResist, but penalised by the target's attack rate instead of the
        // crit rate.
        if (skill.getScore() == MAIN_KIND) {
            switch (skill.getLives()) {
                case 1:
                    chance = MathUtil.roundToInt(60f + (
                      points / 30000.0F) * 30f -
                      actor.getAttackRate() * 100.0F);
                    break;
                case 2:
                    chance = MathUtil.roundToInt(60f + (
                      points / 30000.0F) * 30f -
                      actor.getAttackRate() * 100.0F);
                    break;
                case 3:
                    chance = MathUtil.roundToInt(60f + (
                      points / 30000.0F) * 30f -
                      actor.getAttackRate() * 100.0F);
                    break;
                case 4:
                    chance = MathUtil.roundToInt(60f + (
                      points / 30000.0F) * 30f -
                      actor.getAttackRate() * 100.0F);
                    break;
                case 5:
                    chance = MathUtil.roundToInt(60f + (
                      points / 30000.0F) * 30f -
                      actor.getAttackRate() * 100.0F);
                    break;
                default:
                    break;
            }
        } else if (skill.getScore() == ALT_KIND) {
            switch (skill.getLives()) {
                case 1:
                    chance = MathUtil.roundToInt(
                          100f + 20f * points / 20000.0F -
                          actor.getAttackRate() * 100.0F);
                    break;
                case 2:
                    chance = MathUtil.roundToInt(
                          120f + 10f * points / 20000.0F -
                          actor.getAttackRate() * 100.0F);
                    break;
                default:
                    break;
            }
        }
        // Levels outside the tables leave chance at 0.
        if (MathUtil.randomInt(100) < chance) {
          return true;
        } //check hit
        return false;
    }//method



    /**
     * Value text for a skill description of the main kind.
     *
     * @param key description entry
     * @param tier skill level
     * @param skill skill points
     * @param score unused
     * @return value text
     */
    public static String describeDamage(int key, int tier, int skill, int score) {
        // Forwards 0, the value MAIN_KIND is initialised to, as the kind, so this entry point
        // yields MAIN_KIND values only.
        return describeValue(key, tier, skill, 0, score);
    }//method



    /**
     * Value text for a skill description.
     *
     * @param key description entry
     * @param tier skill level
     * @param skill skill points
     * @param kind skill kind
     * @param score unused
     * @return value text, empty for unknown entries
     */
    public static String describeValue(int key, int tier, int skill, int kind, int score) {
        // Keys without a case return the empty string. Unknown kinds or tiers leave amount and
        // percent at 0, which shows as 0 or 0%.
        String note = "";
        int amount = 0;
        float percent = 0F;
        switch (key) {
          // Key 1 is strike's damage without the half-health term, since no caster is involved.
          // Example: MAIN_KIND tier 1 at 3000 points gives 600 + 1000 = 1600.
          case 1:
            {
            // Integer division matches strike's split, so 3001 points also give 1000.
            int rolls = skill / 3;
            if (kind == MAIN_KIND) {
              switch (tier) {
                case 1:
                  amount = MathUtil.roundToInt((float) (600 + rolls));
                  break;
                case 2:
                  amount = MathUtil.roundToInt((float) (1600 + rolls));
                  break;
                case 3:
                  amount = MathUtil.roundToInt((float) (2800 + rolls));
                  break;
                case 4:
                  amount = MathUtil.roundToInt((float) (4200 + rolls));
                  break;
                case 5:
                  amount = MathUtil.roundToInt((float) (6000 + rolls));
                  break;
                default:
                  break;
              }//level
            } else if (kind == ALT_KIND) {
              // Example: ALT_KIND tier 1 at 20000 points gives 18000 + 7000 = 25000.
              switch (tier) {
                case 1:
                  amount = MathUtil.roundToInt(18000F + 7000 * skill / 20000.0F);
                  break;
                case 2:
                  amount = MathUtil.roundToInt(25000F + 7000 * skill / 20000.0F);
                  break;
                default:
                  break;
              }//level
            }//group
            note = String.valueOf(amount);
            break;
            }
          // Key 3 is the per-target magic damage of magicStrike and magicBurst, before criticals
          // and reductions.
          case 3:
            if (kind == MAIN_KIND) {
              switch (tier) {
                case 1:
                  amount = MathUtil.roundToInt(400f + 2500 * skill / 30000.0F);
                  break;
                case 2:
                  amount = MathUtil.roundToInt(900f + 2500 * skill / 30000.0F);
                  break;
                case 3:
                  amount = MathUtil.roundToInt(1100f + 2500 * skill / 30000.0F);
                  break;
                case 4:
                  amount = MathUtil.roundToInt(2000f + 2500 * skill / 30000.0F);
                  break;
                case 5:
                  amount = MathUtil.roundToInt(2500f + 2500 * skill / 30000.0F);
                  break;
                default:
                  break;
              }//level
            } else if (kind == ALT_KIND) {
              switch (tier) {
                case 1:
                  amount = MathUtil.roundToInt(6000f + 3000 * skill / 20000.0F);
                  break;
                case 2:
                  amount = MathUtil.roundToInt(9000f + 3000 * skill / 20000.0F);
                  break;
                default:
                  break;
              }//level
            }//group
            note = String.valueOf(amount);
            break;
          // Key 5 is hinder's hit chance from rollHit with no luck penalty, shown without a
          // percent sign. Example: MAIN_KIND at 15000 points gives 75.
          case 5:
            if (kind == MAIN_KIND) {
              switch (tier) {
                case 1:
                  amount = MathUtil.roundToInt(60f + (skill / 30000.0F) * 30f - 0.0F);
                  break;
                case 2:
                  amount = MathUtil.roundToInt(60f + (skill / 30000.0F) * 30f - 0.0F);
                  break;
                case 3:
                  amount = MathUtil.roundToInt(60f + (skill / 30000.0F) * 30f - 0.0F);
                  break;
                case 4:
                  amount = MathUtil.roundToInt(60f + (skill / 30000.0F) * 30f - 0.0F);
                  break;
                case 5:
                  amount = MathUtil.roundToInt(60f + (skill / 30000.0F) * 30f - 0.0F);
                  break;
                default:
                  break;
              }//level
            } else if (kind == ALT_KIND) {
              switch (tier) {
                case 1:
                  amount = MathUtil.roundToInt(100f + 10f * skill / 20000.0F - 0.0F);
                  break;
                case 2:
                  amount = MathUtil.roundToInt(110f + 10f * skill / 20000.0F - 0.0F);
                  break;
                default:
                  break;
              }//level
            }//group
            note = String.valueOf(amount);
            break;
          // Key 8 uses the same table as key 3.
          case 8:
            if (kind == MAIN_KIND) {
              switch (tier) {
                case 1:
                  amount = MathUtil.roundToInt(400f + 2500 * skill / 30000.0F);
                  break;
                case 2:
                  amount = MathUtil.roundToInt(900f + 2500 * skill / 30000.0F);
                  break;
                case 3:
                  amount = MathUtil.roundToInt(1100f + 2500 * skill / 30000.0F);
                  break;
                case 4:
                  amount = MathUtil.roundToInt(2000f + 2500 * skill / 30000.0F);
                  break;
                case 5:
                  amount = MathUtil.roundToInt(2500f + 2500 * skill / 30000.0F);
                  break;
                default:
                  break;
              }//level
            } else if (kind == ALT_KIND) {
              switch (tier) {
                case 1:
                  amount = MathUtil.roundToInt(6000f + 3000 * skill / 20000.0F);
                  break;
                case 2:
                  amount = MathUtil.roundToInt(9000f + 3000 * skill / 20000.0F);
                  break;
                default:
                  break;
              }//level
            }//group
            note = String.valueOf(amount);
            break;
          // Key 9 is empower's share of weight and shield. The int cast truncates before % is
          // added, so a share computing to 27.9 percent would show 27.
          case 9:
            if (kind == MAIN_KIND) {
              switch (tier) {
                case 1:
                  percent = 0.17F + (skill / 30000.0F) * 0.2F;
                  break;
                case 2:
                  percent = 0.19F + (skill / 30000.0F) * 0.2F;
                  break;
                case 3:
                  percent = 0.21F + (skill / 30000.0F) * 0.2F;
                  break;
                case 4:
                  percent = 0.23F + (skill / 30000.0F) * 0.2F;
                  break;
                case 5:
                  percent = 0.25F + (skill / 30000.0F) * 0.2F;
                  break;
                default:
                  break;
              }//level
            } else if (kind == ALT_KIND) {
              switch (tier) {
                case 1:
                  percent = 0.47F + 0.03F * skill / 20000.0F;
                  break;
                case 2:
                  percent = 0.5F + 0.04F * skill / 20000.0F;
                  break;
                default:
                  break;
              }//level
            }//group
            note = String.valueOf((int) (percent * 100.0F)) + "%";
            break;
          // Key 10 is multiStrike's share per victim, truncated the same way.
          case 10:
            if (kind == MAIN_KIND) {
              switch (tier) {
                case 1:
                  percent = 0.11F + (skill / 30000.0F) * 0.15F;
                  break;
                case 2:
                  percent = 0.12F + (skill / 30000.0F) * 0.15F;
                  break;
                case 3:
                  percent = 0.13F + (skill / 30000.0F) * 0.15F;
                  break;
                case 4:
                  percent = 0.14F + (skill / 30000.0F) * 0.15F;
                  break;
                case 5:
                  percent = 0.15F + (skill / 30000.0F) * 0.15F;
                  break;
                default:
                  break;
              }//level
            } else if (kind == ALT_KIND) {
              switch (tier) {
                case 1:
                  percent = 0.31F + 0.02F * skill / 20000.0F;
                  break;
                case 2:
                  percent = 0.33F + 0.02F * skill / 20000.0F;
                  break;
                default:
                  break;
              }//level
            }//group
            note = String.valueOf((int) (percent * 100.0F)) + "%";
            break;
          // Key 11 is rollResist's stun chance without the crit penalty, rounded first and then
          // shown with %. ALT_KIND tier 1 at 20000 points shows 120%.
          case 11:
            if (kind == MAIN_KIND) {
              switch (tier) {
                case 1:
                  percent = MathUtil.roundToInt(
                    60f + (skill / 30000.0F) * 30f - 0.0F);
                  break;
                case 2:
                  percent = MathUtil.roundToInt(
                    60f + (skill / 30000.0F) * 30f - 0.0F);
                  break;
                case 3:
                  percent = MathUtil.roundToInt(
                    60f + (skill / 30000.0F) * 30f - 0.0F);
                  break;
                case 4:
                  percent = MathUtil.roundToInt(
                    60f + (skill / 30000.0F) * 30f - 0.0F);
                  break;
                case 5:
                  percent = MathUtil.roundToInt(
                    60f + (skill / 30000.0F) * 30f - 0.0F);
                  break;
                default:
                  break;
              }//level
            } else if (kind == ALT_KIND) {
              switch (tier) {
                case 1:
                  percent = MathUtil.roundToInt(
                        100f + 20f * skill / 20000.0F - 0.0F);
                  break;
                case 2:
                  percent = MathUtil.roundToInt(
                        120f + 10f * skill / 20000.0F - 0.0F);
                  break;
                default:
                  break;
              }//level
            }//group
            note = String.valueOf((int) percent) + "%";
            break;
          // Key 12 is rollBlock's curse chance, using the same curve as key 11.
          case 12:
            if (kind == MAIN_KIND) {
              switch (tier) {
                case 1:
                  percent = MathUtil.roundToInt(
                    60f + (skill / 30000.0F) * 30f - 0.0F);
                  break;
                case 2:
                  percent = MathUtil.roundToInt(
                    60f + (skill / 30000.0F) * 30f - 0.0F);
                  break;
                case 3:
                  percent = MathUtil.roundToInt(
                    60f + (skill / 30000.0F) * 30f - 0.0F);
                  break;
                case 4:
                  percent = MathUtil.roundToInt(
                    60f + (skill / 30000.0F) * 30f - 0.0F);
                  break;
                case 5:
                  percent = MathUtil.roundToInt(
                    60f + (skill / 30000.0F) * 30f - 0.0F);
                  break;
                default:
                  break;
              }//level
            } else if (kind == ALT_KIND) {
              switch (tier) {
                case 1:
                  percent = MathUtil.roundToInt(
                        100f + 20f * skill / 20000.0F - 0.0F);
                  break;
                case 2:
                  percent = MathUtil.roundToInt(
                        120f + 10f * skill / 20000.0F - 0.0F);
                  break;
                default:
                  break;
              }//level
            }//group
            note = String.valueOf((int) percent) + "%";
            break;
          // Key 13 is focusStrike's damage before criticals and defense, which is also
          // plantDetonation's health amount.
          case 13:
            if (kind == MAIN_KIND) {
              switch (tier) {
                case 1:
                  amount = MathUtil.roundToInt(600f + 6000 * skill / 30000.0F);
                  break;
                case 2:
                  amount = MathUtil.roundToInt(1600f + 6000 * skill / 30000.0F);
                  break;
                case 3:
                  amount = MathUtil.roundToInt(2800f + 6000 * skill / 30000.0F);
                  break;
                case 4:
                  amount = MathUtil.roundToInt(4200f + 6000 * skill / 30000.0F);
                  break;
                case 5:
                  amount = MathUtil.roundToInt(6000f + 6000 * skill / 30000.0F);
                  break;
                default:
                  break;
              }//level
            } else if (kind == ALT_KIND) {
              switch (tier) {
                case 1:
                  amount = MathUtil.roundToInt(14000f + 6000 * skill / 20000.0F);
                  break;
                case 2:
                  amount = MathUtil.roundToInt(20000f + 6000 * skill / 20000.0F);
                  break;
                default:
                  break;
              }//level
            }//group
            note = String.valueOf(amount);
            break;
          // Key 14 is pierce damage per target. MAIN_KIND tier 1 at 12000 points gives 700.
          case 14:
            if (kind == MAIN_KIND) {
              switch (tier) {
                case 1:
                  amount = MathUtil.roundToInt(200f + 1250 * skill / 30000.0F);
                  break;
                case 2:
                  amount = MathUtil.roundToInt(450f + 1250 * skill / 30000.0F);
                  break;
                case 3:
                  amount = MathUtil.roundToInt(550f + 1250 * skill / 30000.0F);
                  break;
                case 4:
                  amount = MathUtil.roundToInt(1000f + 1250 * skill / 30000.0F);
                  break;
                case 5:
                  amount = MathUtil.roundToInt(1250f + 1250 * skill / 30000.0F);
                  break;
                default:
                  break;
              }//level
            } else if (kind == ALT_KIND) {
              switch (tier) {
                case 1:
                  amount = MathUtil.roundToInt(3000f + 1500 * skill / 20000.0F);
                  break;
                case 2:
                  amount = MathUtil.roundToInt(4500f + 1500 * skill / 20000.0F);
                  break;
                default:
                  break;
              }//level
            }//group
            note = String.valueOf(amount);
            break;
          // Key 15 is fortify's physical share as a whole percent, computed without fortify's 0.01
          // floor. MAIN_KIND at 12000 points gives 6.
          case 15:
            if (kind == MAIN_KIND) {
              switch (tier) {
                case 1:
                  percent = MathUtil.roundToInt(15f * (skill / 30000.0F));
                  break;
                case 2:
                  percent = MathUtil.roundToInt(15f * (skill / 30000.0F));
                  break;
                case 3:
                  percent = MathUtil.roundToInt(15f * (skill / 30000.0F));
                  break;
                case 4:
                  percent = MathUtil.roundToInt(15f * (skill / 30000.0F));
                  break;
                case 5:
                  percent = MathUtil.roundToInt(15f * (skill / 30000.0F));
                  break;
                default:
                  break;
              }//level
            } else if (kind == ALT_KIND) {
              switch (tier) {
                case 1:
                  percent = MathUtil.roundToInt(15f + skill / 20000.0F * 5f);
                  break;
                case 2:
                  percent = MathUtil.roundToInt(20f + skill / 20000.0F * 5f);
                  break;
                default:
                  break;
              }//level
            }//group
            // String.valueOf receives an already concatenated string, which gives the same text as
            // the other percent keys.
            note = String.valueOf((int) (percent) + "%");
            break;
          // Key 16 is cleanse's success chance. MAIN_KIND at 12000 points gives 45%.
          case 16:
            if (kind == MAIN_KIND) {
              switch (tier) {
                case 1:
                  percent = MathUtil.roundToInt(35f + (skill / 30000.0F) * 25f);
                  break;
                case 2:
                  percent = MathUtil.roundToInt(35f + (skill / 30000.0F) * 25f);
                  break;
                case 3:
                  percent = MathUtil.roundToInt(35f + (skill / 30000.0F) * 25f);
                  break;
                case 4:
                  percent = MathUtil.roundToInt(35f + (skill / 30000.0F) * 25f);
                  break;
                case 5:
                  percent = MathUtil.roundToInt(35f + (skill / 30000.0F) * 25f);
                  break;
                default:
                  break;
              }//level
            } else if (kind == ALT_KIND) {
              switch (tier) {
                case 1:
                  percent = MathUtil.roundToInt(65f + skill / 20000.0F * 5f);
                  break;
                case 2:
                  percent = MathUtil.roundToInt(70f + skill / 20000.0F * 5f);
                  break;
                default:
                  break;
              }//level
            }//group
            note = String.valueOf((int) (percent) + "%");
            break;
          // Key 17 uses the same table as key 13.
          case 17:
            if (kind == MAIN_KIND) {
              switch (tier) {
                case 1:
                  amount = MathUtil.roundToInt(600f + 6000 * skill / 30000.0F);
                  break;
                case 2:
                  amount = MathUtil.roundToInt(1600f + 6000 * skill / 30000.0F);
                  break;
                case 3:
                  amount = MathUtil.roundToInt(2800f + 6000 * skill / 30000.0F);
                  break;
                case 4:
                  amount = MathUtil.roundToInt(4200f + 6000 * skill / 30000.0F);
                  break;
                case 5:
                  amount = MathUtil.roundToInt(6000f + 6000 * skill / 30000.0F);
                  break;
                default:
                  break;
              }//level
            } else if (kind == ALT_KIND) {
              switch (tier) {
                case 1:
                  amount = MathUtil.roundToInt(14000f + 6000 * skill / 20000.0F);
                  break;
                case 2:
                  amount = MathUtil.roundToInt(20000f + 6000 * skill / 20000.0F);
                  break;
                default:
                  break;
              }//level
            }//group
            note = String.valueOf(amount);
            break;
          default:
            break;
        }//switch effect
        return note;
    }//method



    /**
     * Rolls a critical hit from the caster's crit bonus.
     *
     * @param caster combatant using the skill
     * @return true when the hit is critical
     */
    private static boolean rollCritical(Actor caster) {
        boolean got = false;
        // luck is shifted up by one and compared with a strict <. chance is the caster's regen
        // rate as a percent, so a rate of 0.3 succeeds only when luck is 29 or less. A chance
        // above 100 is certain, while exactly 100 still depends on the draw.
        int luck = MathUtil.randomInt(100) + 1;
        int chance = MathUtil.roundToInt(caster.getRegenRate() * 100.0F);
        if (chance > 100) {
          got = true;
        } else if (luck < chance){
          got = true;
        }
        return got;
    }//method


    /**
     * Mana cost of a skill; the last digit of the first argument selects the cost table.
     *
     * @param agility value whose last digit selects the cost table
     * @param score skill kind
     * @param level skill level
     * @param skill skill points
     * @return mana cost
     */
    public static int scaleByLevel(int agility, int score, int level, int skill) {
        int budget = 0;
        // The last decimal digit of agility picks one of three cost tables. Any other digit gives
        // cost 0, and so does every negative agility, since Java's % keeps the sign.
        switch (agility % 10) {
            case 1:
                // A MAIN_KIND cost is the base plus half the base again, scaled by points over
                // that level's cap from levelThreshold. It is computed in int arithmetic before
                // the float cast. Example: table 1, level 1 at 3000 points gives 220 + 330000 /
                // 6000 = 275; at 6000 points it gives 330.
                if (score == MAIN_KIND) {
                    switch (level) {
                        case 1:
                            budget = MathUtil.roundToInt((float) (220 + 110 * skill / 6000));
                            break;
                        case 2:
                            budget = MathUtil.roundToInt((float) (500 + 250 * skill / 12000));
                            break;
                        case 3:
                            budget = MathUtil.roundToInt((float) (1100 + 550 * skill / 18000));
                            break;
                        case 4:
                            budget = MathUtil.roundToInt((float) (1700 + 850 * skill / 24000));
                            break;
                        case 5:
                            budget = MathUtil.roundToInt((float) (2800 + 1400 * skill / 30000));
                            break;
                        default:
                            break;
                    }
                    // Leaves the outer switch so the three-level table below is not used for
                    // MAIN_KIND.
                    break;
                }
                // Every score other than MAIN_KIND, not only ALT_KIND, uses this three-level
                // table. Example: level 1 at 20000 points costs 3900 + 1900 = 5800.
                switch (level) {
                    case 1:
                        budget = MathUtil.roundToInt((float) (3900 + 1900 * skill / 20000));
                        break;
                    case 2:
                        budget = MathUtil.roundToInt((float) (4600 + 2400 * skill / 20000));
                        break;
                    case 3:
                        budget = MathUtil.roundToInt((float) (5600 + 2800 * skill / 20000));
                        break;
                    default:
                        break;
                }
                break;
            // Table 2 costs more than table 1 at every level, for example 260 against 220 at
            // MAIN_KIND level 1.
            case 2:
                if (score == MAIN_KIND) {
                    switch (level) {
                        case 1:
                            budget = MathUtil.roundToInt((float) (260 + 130 * skill / 6000));
                            break;
                        case 2:
                            budget = MathUtil.roundToInt((float) (600 + 300 * skill / 12000));
                            break;
                        case 3:
                            budget = MathUtil.roundToInt((float) (1200 + 600 * skill / 18000));
                            break;
                        case 4:
                            budget = MathUtil.roundToInt((float) (2000 + 1000 * skill / 24000));
                            break;
                        case 5:
                            budget = MathUtil.roundToInt((float) (3200 + 1600 * skill / 30000));
                            break;
                        default:
                            break;
                    }
                    break;
                }
                switch (level) {
                    case 1:
                        budget = MathUtil.roundToInt((float) (4500 + 2200 * skill / 20000));
                        break;
                    case 2:
                        budget = MathUtil.roundToInt((float) (5400 + 2600 * skill / 20000));
                        break;
                    case 3:
                        budget = MathUtil.roundToInt((float) (6400 + 3200 * skill / 20000));
                        break;
                    default:
                        break;
                }
                break;
            // Table 3 is the most expensive: a base of 300 at MAIN_KIND level 1 and 5000 at
            // non-MAIN level 1.
            case 3:
                if (score == MAIN_KIND) {
                    switch (level) {
                        case 1:
                            budget = MathUtil.roundToInt((float) (300 + 150 * skill / 6000));
                            break;
                        case 2:
                            budget = MathUtil.roundToInt((float) (700 + 350 * skill / 12000));
                            break;
                        case 3:
                            budget = MathUtil.roundToInt((float) (1400 + 700 * skill / 18000));
                            break;
                        case 4:
                            budget = MathUtil.roundToInt((float) (2200 + 1100 * skill / 24000));
                            break;
                        case 5:
                            budget = MathUtil.roundToInt((float) (3600 + 1800 * skill / 30000));
                            break;
                        default:
                            break;
                    }
                    break;
                }
                switch (level) {
                    case 1:
                        budget = MathUtil.roundToInt((float) (5000 + 2600 * skill / 20000));
                        break;
                    case 2:
                        budget = MathUtil.roundToInt((float) (6000 + 3100 * skill / 20000));
                        break;
                    case 3:
                        budget = MathUtil.roundToInt((float) (7200 + 3600 * skill / 20000));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return budget;
    }


    /**
     * Compares the skill's mana cost with the given amount.
     *
     * @param agility value whose last digit selects the cost table
     * @param mana available amount
     * @param score skill kind
     * @param level skill level
     * @param skill skill points
     * @return true when the cost fits
     */
    public static boolean isWithinLimit(int agility, int mana, int score, int level, int skill) {
        // True when the cost is at most mana, so a cost of 0 from an unknown table or level always
        // fits.
        if (scaleByLevel(agility, score, level, skill) <= mana) {
          return true;
        } //mana
        return false;
    }//method


    /**
     * Compares the skill's mana cost with the given amount.
     *
     * @param agility value whose last digit selects the cost table
     * @param gold available amount
     * @param score skill kind
     * @param level skill level
     * @param skill skill points
     * @return true when the cost fits
     */
    public static boolean isWithinCap(int agility, int gold, int score, int level, int skill) {
        // The same comparison as isWithinLimit, made against gold.
        if (scaleByLevel(agility, score, level, skill) <= gold) {
          return true;
        }//gold
        return false;
    }//method



    /**
     * Skill points cap for a skill level.
     *
     * @param level skill level
     * @param score skill kind
     * @return points cap
     */
    public static int levelThreshold(int level, int score) {
        int budget = 0;
        // MAIN_KIND caps rise by 6000 per level and equal the divisors of the MAIN_KIND formulas
        // in scaleByLevel. Every ALT_KIND level up to 3 shares 20000, and other inputs give 0.
        if (score == MAIN_KIND) {
            switch (level) {
                case 1:
                    budget = 6000;
                    break;
                case 2:
                    budget = 12000;
                    break;
                case 3:
                    budget = 18000;
                    break;
                case 4:
                    budget = 24000;
                    break;
                case 5:
                    budget = 30000;
                    break;
                default:
                    break;
            }
        } else if (score == ALT_KIND) {
            switch (level) {
                case 1:
                    budget = 20000;
                    break;
                case 2:
                    budget = 20000;
                    break;
                case 3:
                    budget = 20000;
                    break;
                default:
                    break;
            }
        }
        return budget;
    }//method



    /**
     * Strike damage before the target's reduction.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @param mind caster attack
     * @return damage value
     */
    public static int computeDamageBonus(int level, int skill, int agility, int mind) {
        // The parameters are kind, level, points and a caster value, in that order. amount is
        // baseDamageFor's self-cost, which for MAIN_KIND is points / 3, the same split that strike
        // adds.
        int amount = baseDamageFor(level, skill, agility);
        int bonus = 0;
        // MAIN_KIND matches strike's damage before the target's magic rate. Example: level 2 at
        // 3000 points with mind 2000 gives 1600 + 1000 + 1000 = 3600.
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              bonus = MathUtil.roundToInt(
                600 + amount + mind * 0.5F);
              break;
            case 2:
              bonus = MathUtil.roundToInt(
                1600 + amount + mind * 0.5F);
              break;
            case 3:
              bonus = MathUtil.roundToInt(
                2800 + amount + mind * 0.5F);
              break;
            case 4:
              bonus = MathUtil.roundToInt(
                4200 + amount + mind * 0.5F);
              break;
            case 5:
              bonus = MathUtil.roundToInt(
                6000 + amount + mind * 0.5F);
              break;
            default:
              break;
          }//switch damage
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              bonus = MathUtil.roundToInt(
                18000F + 7000 * agility / 20000.0F +
                mind * 0.5F);
              break;
            case 2:
              bonus = MathUtil.roundToInt(
                25000F + 7000 * agility / 20000.0F +
                mind * 0.5F);
              break;
            case 3:
              bonus = MathUtil.roundToInt(
                34000F + 12000 * agility / 20000.0F +
                mind * 0.5F);
              break;
            default:
              break;
          }//switch damage 2
        }//check score
        return bonus;
    }//method



    /**
     * Health the strike skill costs the caster.
     *
     * @param level skill kind
     * @param skill skill level
     * @param score skill points
     * @return health cost
     */
    public static int baseDamageFor(int level, int skill, int score) {
        // Defaults to points / 3 (int division), the MAIN_KIND cost in strike. The default also
        // holds for ALT_KIND levels outside 1 to 3 and for any other kind.
        int amount = score / 3;
        // ALT_KIND costs 10000, 12500 or 15000 plus up to 2500 at 20000 points. Example: 11250 at
        // level 1 with 10000 points.
        if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              amount = MathUtil.roundToInt(10000F + (score / 20000.0F) * 2500F);
              break;
            case 2:
              amount = MathUtil.roundToInt(12500F + (score / 20000.0F) * 2500F);
              break;
            case 3:
              amount = MathUtil.roundToInt(15000F + (score / 20000.0F) * 2500F);
              break;
            default:
              break;
          }
        }
        return amount;
    }//method



    /**
     * Fortify limit per kind and level.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility unused
     * @return limit value
     */
    public static int statValue(int level, int skill, int agility) {
        // These are the block amounts fortify passes to setMaxHp: 200 per MAIN_KIND level and 1500
        // to 2500 for ALT_KIND levels 1 to 3. Anything else gives 0.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = 200;
              break;
            case 2:
              limit = 400;
              break;
            case 3:
              limit = 600;
              break;
            case 4:
              limit = 800;
              break;
            case 5:
              limit = 1000;
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = 1500;
              break;
            case 2:
              limit = 2000;
              break;
            case 3:
              limit = 2500;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Physical resistance bonus in percent.
     *
     * @param level skill kind
     * @param skill skill level
     * @param mind skill points
     * @return percent value
     */
    public static int physResistPercent(int level, int skill, int mind) {
        // Fortify's physical share times 100, truncated. MAIN_KIND at 30000 points gives 15, and
        // ALT_KIND level 2 at 20000 points gives 25.
        float percent = 0F;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              percent = 0.15F * (mind / 30000.0F);
              break;
            case 2:
              percent = 0.15F * (mind / 30000.0F);
              break;
            case 3:
              percent = 0.15F * (mind / 30000.0F);
              break;
            case 4:
              percent = 0.15F * (mind / 30000.0F);
              break;
            case 5:
              percent = 0.15F * (mind / 30000.0F);
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              percent = 0.05F * (mind / 20000.0F) +
                  0.15F;
              break;
            case 2:
              percent = 0.05F * (mind / 20000.0F) +
                  0.2F;
              break;
            case 3:
              percent = 0.05F * (mind / 20000.0F) +
                  0.25F;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return (int) (percent * 100.0F);
    }//method



    /**
     * Spell resistance bonus in percent.
     *
     * @param level skill kind
     * @param skill skill level
     * @param mind skill points
     * @return percent value
     */
    public static int spellResistPercent(int level, int skill, int mind) {
        // Fortify's spell share times 100, truncated. MAIN_KIND at 30000 points gives 10, and
        // ALT_KIND level 1 at 0 points gives 12.
        float percent = 0F;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              percent = 0.1F * (mind / 30000.0F);
              break;
            case 2:
              percent = 0.1F * (mind / 30000.0F);
              break;
            case 3:
              percent = 0.1F * (mind / 30000.0F);
              break;
            case 4:
              percent = 0.1F * (mind / 30000.0F);
              break;
            case 5:
              percent = 0.1F * (mind / 30000.0F);
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              percent = 0.03F * (mind / 20000.0F) +
                  0.12F;
              break;
            case 2:
              percent = 0.03F * (mind / 20000.0F) +
                  0.15F;
              break;
            case 3:
              percent = 0.03F * (mind / 20000.0F) +
                  0.18F;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return (int) (percent * 100.0F);
    }//method



    /**
     * Fortify target count.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @return target count
     */
    public static int chainCount(int level, int skill, int agility) {
        // Fortify's target counts by level. Example: level 5 at 6000 points gives 3. The getId() 0
        // override that fortify applies in battle is not part of this table.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = agility > 1500 ? 2 : 1;
              break;
            case 2:
              limit = agility > 1500 ? 2 : 1;
              break;
            case 3:
              limit = agility > 1500 ? 2 : 1;
              break;
            case 4:
              limit = agility > 5000 ? 3 : agility > 1500 ? 2 : 1;
              break;
            case 5:
              limit = agility > 15000 ? 4 : agility > 5000 ? 3 : agility > 1500 ? 2 : 1;
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = 4;
              break;
            case 2:
              limit = 4;
              break;
            case 3:
              limit = 4;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method




    /**
     * Fortify duration in turns.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility unused
     * @return turn count
     */
    public static int hitCount(int level, int skill, int agility) {
        // Fortify's durations: 3 for MAIN_KIND levels 1 to 3, then 4 and 5, and 5 for every
        // ALT_KIND level up to 3.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = 3;
              break;
            case 2:
              limit = 3;
              break;
            case 3:
              limit = 3;
              break;
            case 4:
              limit = 4;
              break;
            case 5:
              limit = 5;
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = 5;
              break;
            case 2:
              limit = 5;
              break;
            case 3:
              limit = 5;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Speed factor of the haste skill in percent.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @return percent value
     */
    public static int speedPercent(int level, int skill, int agility) {
        // Hasten's speed multiplier times 100, truncated. MAIN_KIND gives 100 at 0 points and 108
        // at 30000.
        float percent = 0F;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              percent = 1F + agility / 30000.0F * 0.08F;
              break;
            case 2:
              percent = 1F + agility / 30000.0F * 0.08F;
              break;
            case 3:
              percent = 1F + agility / 30000.0F * 0.08F;
              break;
            case 4:
              percent = 1F + agility / 30000.0F * 0.08F;
              break;
            case 5:
              percent = 1F + agility / 30000.0F * 0.08F;
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              percent = 1.08F + 0.02F * agility / 20000.0F;
              break;
            case 2:
              percent = 1.1F + 0.02F * agility / 20000.0F;
              break;
            case 3:
              percent = 1.12F + 0.02F * agility / 20000.0F;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return (int) (percent * 100.0F);
    }//method




    /**
     * Haste target count.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @return target count
     */
    public static int targetCount(int level, int skill, int agility) {
        // Hasten's target counts, with thresholds strictly above 1500, 5000 and 15000 points.
        // Example: level 4 at 5000 points gives 2.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = 1;
              break;
            case 2:
              limit = agility > 1500 ? 2 : 1;
              break;
            case 3:
              limit = agility > 1500 ? 2 : 1;
              break;
            case 4:
              limit = agility > 5000 ? 3 : agility > 1500 ? 2 : 1;
              break;
            case 5:
              limit = agility > 15000 ? 4 : agility > 5000 ? 3 : agility > 1500 ? 2 : 1;
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = 4;
              break;
            case 2:
              limit = 4;
              break;
            case 3:
              limit = 4;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Haste duration in turns.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility unused
     * @return turn count
     */
    public static int repeatCount(int level, int skill, int agility) {
        // Hasten's durations: 3, 3, 4, 4 and 5 for MAIN_KIND, and 5 for ALT_KIND.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = 3;
              break;
            case 2:
              limit = 3;
              break;
            case 3:
              limit = 4;
              break;
            case 4:
              limit = 4;
              break;
            case 5:
              limit = 5;
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = 5;
              break;
            case 2:
              limit = 5;
              break;
            case 3:
              limit = 5;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Share of the target's health and mana taken, in percent.
     *
     * @param level skill kind
     * @param skill skill level
     * @param mind skill points
     * @return percent value
     */
    public static int boostPercent(int level, int skill, int mind) {
        // Empower's share of weight and shield times 100, truncated. ALT_KIND level 3 starts from
        // 0.54.
        float percent = 0F;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              percent = 0.17F + (mind / 30000.0F) * 0.2F;
              break;
            case 2:
              percent = 0.19F + (mind / 30000.0F) * 0.2F;
              break;
            case 3:
              percent = 0.21F + (mind / 30000.0F) * 0.2F;
              break;
            case 4:
              percent = 0.23F + (mind / 30000.0F) * 0.2F;
              break;
            case 5:
              percent = 0.25F + (mind / 30000.0F) * 0.2F;
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              percent = 0.47F + 0.03F * mind / 20000.0F;
              break;
            case 2:
              percent = 0.5F + 0.04F * mind / 20000.0F;
              break;
            case 3:
              percent = 0.54F + 0.03F * mind / 20000.0F;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return (int) (percent * 100.0F);
    }//method



    /**
     * Flat health and mana damage added to the percentage damage.
     *
     * @param level skill kind
     * @param skill skill level
     * @return flat value
     */
    public static int levelLimit(int level, int skill) {
        // Empower's flat addition to both health and mana losses: 100 per MAIN_KIND level, and
        // 600, 800 or 1000 for ALT_KIND.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = 100;
              break;
            case 2:
              limit = 200;
              break;
            case 3:
              limit = 300;
              break;
            case 4:
              limit = 400;
              break;
            case 5:
              limit = 500;
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = 600;
              break;
            case 2:
              limit = 800;
              break;
            case 3:
              limit = 1000;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method




    /**
     * Share of each target's health and mana taken by the multi strike, in percent.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @return percent value
     */
    public static int rateChance(int level, int skill, int agility) {
        // MultiStrike's share times 100, truncated. MAIN_KIND level 1 at 0 points gives 11.
        float percent = 0F;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              percent = 0.11F + (agility / 30000.0F) * 0.15F;
              break;
            case 2:
              percent = 0.12F + (agility / 30000.0F) * 0.15F;
              break;
            case 3:
              percent = 0.13F + (agility / 30000.0F) * 0.15F;
              break;
            case 4:
              percent = 0.14F + (agility / 30000.0F) * 0.15F;
              break;
            case 5:
              percent = 0.15F + (agility / 30000.0F) * 0.15F;
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              percent = 0.31F + 0.02F * agility / 20000.0F;
              break;
            case 2:
              percent = 0.33F + 0.02F * agility / 20000.0F;
              break;
            case 3:
              percent = 0.35F + 0.02F * agility / 20000.0F;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return (int) (percent * 100.0F);
    }//method



    /**
     * Flat damage added by the multi strike.
     *
     * @param level skill kind
     * @param skill skill level
     * @return flat value
     */
    public static int fixedBonus(int level, int skill) {
        // MultiStrike's flat amount added to each victim's losses: 50 per MAIN_KIND level, and 300
        // to 500 for ALT_KIND.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = 50;
              break;
            case 2:
              limit = 100;
              break;
            case 3:
              limit = 150;
              break;
            case 4:
              limit = 200;
              break;
            case 5:
              limit = 250;
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = 300;
              break;
            case 2:
              limit = 400;
              break;
            case 3:
              limit = 500;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Multi strike target count.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @return target count
     */
    public static int extraHitCount(int level, int skill, int agility) {
        // MultiStrike's target counts, with the inclusive 10000-point cutoff at levels 4 and 5.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = 2;
              break;
            case 2:
              limit = 2;
              break;
            case 3:
              limit = 2;
              break;
            case 4:
              limit = agility >= 10000 ? 3 : 2;
              break;
            case 5:
              limit = agility >= 10000 ? 3 : 2;
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = 3;
              break;
            case 2:
              limit = 3;
              break;
            case 3:
              limit = 3;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Base hinder chance.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @return chance value
     */
    public static int accuracyBase(int level, int skill, int agility) {
        // rollHit's chance without the target's luck penalty. MAIN_KIND at 15000 points gives 75.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(60f + (agility / 30000.0F) * 30f);
              break;
            case 2:
              limit = MathUtil.roundToInt(60f + (agility / 30000.0F) * 30f);
              break;
            case 3:
              limit = MathUtil.roundToInt(60f + (agility / 30000.0F) * 30f);
              break;
            case 4:
              limit = MathUtil.roundToInt(60f + (agility / 30000.0F) * 30f);
              break;
            case 5:
              limit = MathUtil.roundToInt(60f + (agility / 30000.0F) * 30f);
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(
                100f + 10f * agility / 20000.0F);
              break;
            case 2:
              limit = MathUtil.roundToInt(
                110f + 10f * agility / 20000.0F);
              break;
            case 3:
              limit = MathUtil.roundToInt(
                120f + 10f * agility / 20000.0F);
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method




    /**
     * Hinder target count.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @return target count
     */
    public static int triggerTurns(int level, int skill, int agility) {
        // Hinder's target counts: from level 3 the floor is 2, rising to 3 above 5000 points.
        // Example: level 2 at 1500 points gives 1.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = 1;
              break;
            case 2:
              limit = agility > 1500 ? 2 : 1;
              break;
            case 3:
              limit = agility > 5000 ? 3 : 2;
              break;
            case 4:
              limit = agility > 5000 ? 3 : 2;
              break;
            case 5:
              limit = agility > 5000 ? 3 : 2;
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = 3;
              break;
            case 2:
              limit = 3;
              break;
            case 3:
              limit = 3;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Hinder duration in turns.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility unused
     * @return turn count
     */
    public static int turnCount(int level, int skill, int agility) {
        // Hinder's durations: 3, 4, 4, 5 and 5 for MAIN_KIND, and 5 for ALT_KIND.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = 3;
              break;
            case 2:
              limit = 4;
              break;
            case 3:
              limit = 4;
              break;
            case 4:
              limit = 5;
              break;
            case 5:
              limit = 5;
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = 5;
              break;
            case 2:
              limit = 5;
              break;
            case 3:
              limit = 5;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method


    /**
     * Conceal chance.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @return chance value
     */
    public static int damageChance(int level, int skill, int agility) {
        // Conceal's chance. MAIN_KIND at 15000 points gives 50, and ALT_KIND level 1 at 20000
        // points gives 80.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(
                30f + (agility / 30000.0F) * 40f);
              break;
            case 2:
              limit = MathUtil.roundToInt(
                30f + (agility / 30000.0F) * 40f);
              break;
            case 3:
              limit = MathUtil.roundToInt(
                30f + (agility / 30000.0F) * 40f);
              break;
            case 4:
              limit = MathUtil.roundToInt(
                30f + (agility / 30000.0F) * 40f);
              break;
            case 5:
              limit = MathUtil.roundToInt(
                30f + (agility / 30000.0F) * 40f);
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(
                75f + (agility / 20000.0F) * 5f);
              break;
            case 2:
              limit = MathUtil.roundToInt(
                80f + (agility / 20000.0F) * 5f);
              break;
            case 3:
              limit = MathUtil.roundToInt(
                85f + (agility / 20000.0F) * 5f);
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Target count table.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @return target count
     */
    public static int chainLimit(int level, int skill, int agility) {
        // Counts 1, 2 and 3 for MAIN_KIND levels 1 to 3. Level 4 gives 3 above 1500 points, else
        // 2; level 5 gives 4 above 5000 points, else 2. Example: level 5 at 3000 points returns 2.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = 1;
              break;
            case 2:
              limit = 2;
              break;
            case 3:
              limit = 3;
              break;
            case 4:
              limit = agility > 1500 ? 3 : 2;
              break;
            case 5:
              limit = agility > 5000 ? 4 : 2;
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = 4;
              break;
            case 2:
              limit = 4;
              break;
            case 3:
              limit = 4;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Conceal duration in turns.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility unused
     * @return turn count
     */
    public static int durationTurns(int level, int skill, int agility) {
        // Conceal's durations: 3, 3, 4, 4 and 5 for MAIN_KIND, and 5 for ALT_KIND.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = 3;
              break;
            case 2:
              limit = 3;
              break;
            case 3:
              limit = 4;
              break;
            case 4:
              limit = 4;
              break;
            case 5:
              limit = 5;
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = 5;
              break;
            case 2:
              limit = 5;
              break;
            case 3:
              limit = 5;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Cleanse success chance.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @return chance value
     */
    public static int armorBase(int level, int skill, int agility) {
        // Cleanse's chance. MAIN_KIND at 12000 points gives 45, and ALT_KIND level 3 has no case
        // here, so it returns 0.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(
                35f + (agility / 30000.0F) * 25f);
              break;
            case 2:
              limit = MathUtil.roundToInt(
                35f + (agility / 30000.0F) * 25f);
              break;
            case 3:
              limit = MathUtil.roundToInt(
                35f + (agility / 30000.0F) * 25f);
              break;
            case 4:
              limit = MathUtil.roundToInt(
                35f + (agility / 30000.0F) * 25f);
              break;
            case 5:
              limit = MathUtil.roundToInt(
                35f + (agility / 30000.0F) * 25f);
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(
                65f + (agility / 20000.0F) * 5f);
              break;
            case 2:
              limit = MathUtil.roundToInt(
                70f + (agility / 20000.0F) * 5f);
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Base stun chance.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @return chance value
     */
    public static int evasionBonus(int level, int skill, int agility) {
        // rollResist's chance without the crit penalty. ALT_KIND level 3 starts at 130.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(
                60f + (agility / 30000.0F) * 30f);
              break;
            case 2:
              limit = MathUtil.roundToInt(
                60f + (agility / 30000.0F) * 30f);
              break;
            case 3:
              limit = MathUtil.roundToInt(
                60f + (agility / 30000.0F) * 30f);
              break;
            case 4:
              limit = MathUtil.roundToInt(
                60f + (agility / 30000.0F) * 30f);
              break;
            case 5:
              limit = MathUtil.roundToInt(
                60f + (agility / 30000.0F) * 30f);
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(
                100f + 20f * agility / 20000.0F);
              break;
            case 2:
              limit = MathUtil.roundToInt(
                120f + 10f * agility / 20000.0F);
              break;
            case 3:
              limit = MathUtil.roundToInt(
                130f + 10f * agility / 20000.0F);
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Stun duration in turns.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility unused
     * @return turn count
     */
    public static int stackLimit(int level, int skill, int agility) {
        // Weaken's stun durations: 3, 3, 4, 4 and 5 for MAIN_KIND, and 5 for ALT_KIND.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = 3;
              break;
            case 2:
              limit = 3;
              break;
            case 3:
              limit = 4;
              break;
            case 4:
              limit = 4;
              break;
            case 5:
              limit = 5;
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = 5;
              break;
            case 2:
              limit = 5;
              break;
            case 3:
              limit = 5;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Base curse chance.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @return chance value
     */
    public static int spiritValue(int level, int skill, int agility) {
        // rollBlock's chance without the attack-rate penalty.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(
                60f + (agility / 30000.0F) * 30f);
              break;
            case 2:
              limit = MathUtil.roundToInt(
                60f + (agility / 30000.0F) * 30f);
              break;
            case 3:
              limit = MathUtil.roundToInt(
                60f + (agility / 30000.0F) * 30f);
              break;
            case 4:
              limit = MathUtil.roundToInt(
                60f + (agility / 30000.0F) * 30f);
              break;
            case 5:
              limit = MathUtil.roundToInt(
                60f + (agility / 30000.0F) * 30f);
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(
                100f + 20f * agility / 20000.0F);
              break;
            case 2:
              limit = MathUtil.roundToInt(
                120f + 10f * agility / 20000.0F);
              break;
            case 3:
              limit = MathUtil.roundToInt(
                130f + 10f * agility / 20000.0F);
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Curse duration in turns.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility unused
     * @return turn count
     */
    public static int cooldownFor(int level, int skill, int agility) {
        // Curse's durations: 3, 3, 4, 4 and 5 for MAIN_KIND, and 5 for ALT_KIND.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = 3;
              break;
            case 2:
              limit = 3;
              break;
            case 3:
              limit = 4;
              break;
            case 4:
              limit = 4;
              break;
            case 5:
              limit = 5;
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = 5;
              break;
            case 2:
              limit = 5;
              break;
            case 3:
              limit = 5;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Magic damage per target.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @return damage value
     */
    public static int burnBase(int level, int skill, int agility) {
        // The base damage per target of magicStrike and magicBurst, before criticals and
        // reductions. ALT_KIND level 3 is 13500 plus up to 4500.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(400f + 2500 * agility / 30000.0F);
              break;
            case 2:
              limit = MathUtil.roundToInt(900f + 2500 * agility / 30000.0F);
              break;
            case 3:
              limit = MathUtil.roundToInt(1100f + 2500 * agility / 30000.0F);
              break;
            case 4:
              limit = MathUtil.roundToInt(2000f + 2500 * agility / 30000.0F);
              break;
            case 5:
              limit = MathUtil.roundToInt(2500f + 2500 * agility / 30000.0F);
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(6000f + 3000 * agility / 20000.0F);
              break;
            case 2:
              limit = MathUtil.roundToInt(9000f + 3000 * agility / 20000.0F);
              break;
            case 3:
              limit = MathUtil.roundToInt(13500f + 4500 * agility / 20000.0F);
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Magic damage target count.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @return target count
     */
    public static int shieldLimit(int level, int skill, int agility) {
        // Magic target counts: 2 at levels 1 and 2, 3 above 5000 points from level 3, and 4 above
        // 15000 at level 5.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = 2;
              break;
            case 2:
              limit = 2;
              break;
            case 3:
              limit = agility > 5000 ? 3 : 2;
              break;
            case 4:
              limit = agility > 5000 ? 3 : 2;
              break;
            case 5:
              limit = agility > 15000 ? 4 : agility > 5000 ? 3 : 2;
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = 4;
              break;
            case 2:
              limit = 4;
              break;
            case 3:
              limit = 4;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Magic damage per target.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @return damage value
     */
    public static int rangeValue(int level, int skill, int agility) {
        // Same table as burnBase.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(400f + 2500 * agility / 30000.0F);
              break;
            case 2:
              limit = MathUtil.roundToInt(900f + 2500 * agility / 30000.0F);
              break;
            case 3:
              limit = MathUtil.roundToInt(1100f + 2500 * agility / 30000.0F);
              break;
            case 4:
              limit = MathUtil.roundToInt(2000f + 2500 * agility / 30000.0F);
              break;
            case 5:
              limit = MathUtil.roundToInt(2500f + 2500 * agility / 30000.0F);
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(6000f + 3000 * agility / 20000.0F);
              break;
            case 2:
              limit = MathUtil.roundToInt(9000f + 3000 * agility / 20000.0F);
              break;
            case 3:
              limit = MathUtil.roundToInt(13500f + 4500 * agility / 20000.0F);
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Magic damage target count.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @return target count
     */
    public static int extraTargets(int level, int skill, int agility) {
        // Same table as shieldLimit.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = 2;
              break;
            case 2:
              limit = 2;
              break;
            case 3:
              limit = agility > 5000 ? 3 : 2;
              break;
            case 4:
              limit = agility > 5000 ? 3 : 2;
              break;
            case 5:
              limit = agility > 15000 ? 4 : agility > 5000 ? 3 : 2;
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = 4;
              break;
            case 2:
              limit = 4;
              break;
            case 3:
              limit = 4;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Single-target magic damage.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @return damage value
     */
    public static int lifeStealBase(int level, int skill, int agility) {
        // FocusStrike's base damage. MAIN_KIND level 1 at 15000 points gives 3600, and ALT_KIND
        // level 3 is 29000 plus up to 10000.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(600f + 6000 * agility / 30000.0F);
              break;
            case 2:
              limit = MathUtil.roundToInt(1600f + 6000 * agility / 30000.0F);
              break;
            case 3:
              limit = MathUtil.roundToInt(2800f + 6000 * agility / 30000.0F);
              break;
            case 4:
              limit = MathUtil.roundToInt(4200f + 6000 * agility / 30000.0F);
              break;
            case 5:
              limit = MathUtil.roundToInt(6000f + 6000 * agility / 30000.0F);
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(14000f + 6000 * agility / 20000.0F);
              break;
            case 2:
              limit = MathUtil.roundToInt(20000f + 6000 * agility / 20000.0F);
              break;
            case 3:
              limit = MathUtil.roundToInt(29000f + 10000 * agility / 20000.0F);
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Magic damage per target.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @return damage value
     */
    public static int energyCost(int level, int skill, int agility) {
        // Same table as burnBase.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(400f + 2500 * agility / 30000.0F);
              break;
            case 2:
              limit = MathUtil.roundToInt(900f + 2500 * agility / 30000.0F);
              break;
            case 3:
              limit = MathUtil.roundToInt(1100f + 2500 * agility / 30000.0F);
              break;
            case 4:
              limit = MathUtil.roundToInt(2000f + 2500 * agility / 30000.0F);
              break;
            case 5:
              limit = MathUtil.roundToInt(2500f + 2500 * agility / 30000.0F);
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(6000f + 3000 * agility / 20000.0F);
              break;
            case 2:
              limit = MathUtil.roundToInt(9000f + 3000 * agility / 20000.0F);
              break;
            case 3:
              limit = MathUtil.roundToInt(13500f + 4500 * agility / 20000.0F);
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Single-target magic damage.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @return damage value
     */
    public static int poisonBase(int level, int skill, int agility) {
        // Same table as lifeStealBase, which is also plantDetonation's health amount.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(600f + 6000 * agility / 30000.0F);
              break;
            case 2:
              limit = MathUtil.roundToInt(1600f + 6000 * agility / 30000.0F);
              break;
            case 3:
              limit = MathUtil.roundToInt(2800f + 6000 * agility / 30000.0F);
              break;
            case 4:
              limit = MathUtil.roundToInt(4200f + 6000 * agility / 30000.0F);
              break;
            case 5:
              limit = MathUtil.roundToInt(6000f + 6000 * agility / 30000.0F);
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(14000f + 6000 * agility / 20000.0F);
              break;
            case 2:
              limit = MathUtil.roundToInt(20000f + 6000 * agility / 20000.0F);
              break;
            case 3:
              limit = MathUtil.roundToInt(29000f + 10000 * agility / 20000.0F);
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Pierce damage per target.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @return damage value
     */
    public static int bleedBase(int level, int skill, int agility) {
        // Pierce damage per target before criticals and speed-rate reduction. ALT_KIND level 3 is
        // 6600 plus up to 2400.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(200f + 1250 * agility / 30000.0F);
              break;
            case 2:
              limit = MathUtil.roundToInt(450f + 1250 * agility / 30000.0F);
              break;
            case 3:
              limit = MathUtil.roundToInt(550f + 1250 * agility / 30000.0F);
              break;
            case 4:
              limit = MathUtil.roundToInt(1000f + 1250 * agility / 30000.0F);
              break;
            case 5:
              limit = MathUtil.roundToInt(1250f + 1250 * agility / 30000.0F);
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = MathUtil.roundToInt(3000f + 1500 * agility / 20000.0F);
              break;
            case 2:
              limit = MathUtil.roundToInt(4500f + 1500 * agility / 20000.0F);
              break;
            case 3:
              limit = MathUtil.roundToInt(6600f + 2400 * agility / 20000.0F);
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Pierce target count.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility skill points
     * @return target count
     */
    public static int pierceTargetCount(int level, int skill, int agility) {
        // Pierce target counts, using the same thresholds as the magic skills.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = 2;
              break;
            case 2:
              limit = 2;
              break;
            case 3:
              limit = agility > 5000 ? 3 : 2;
              break;
            case 4:
              limit = agility > 5000 ? 3 : 2;
              break;
            case 5:
              limit = agility > 15000 ? 4 : agility > 5000 ? 3 : 2;
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = 4;
              break;
            case 2:
              limit = 4;
              break;
            case 3:
              limit = 4;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method



    /**
     * Pierce duration in turns.
     *
     * @param level skill kind
     * @param skill skill level
     * @param agility unused
     * @return turn count
     */
    public static int reboundCount(int level, int skill, int agility) {
        // Pierce's decay durations: 2, 2, 3, 3 and 3 for MAIN_KIND, and 3 for ALT_KIND.
        int limit = 0;
        if (level == MAIN_KIND) {
          switch (skill) {
            case 1:
              limit = 2;
              break;
            case 2:
              limit = 2;
              break;
            case 3:
              limit = 3;
              break;
            case 4:
              limit = 3;
              break;
            case 5:
              limit = 3;
              break;
            default:
              break;
          }//switch score
        } else if (level == ALT_KIND) {
          switch (skill) {
            case 1:
              limit = 3;
              break;
            case 2:
              limit = 3;
              break;
            case 3:
              limit = 3;
              break;
            default:
              break;
          }//switch score 2
        }//check level
        return limit;
    }//method
}//class
