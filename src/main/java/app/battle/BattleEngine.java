/*
 * Sets up and resolves turn-based battles. createBattleGroup turns a leader Unit, its sub-units,
 * an optional mercenary taken from GameScreen and a list of enemy sprites into Actors registered
 * on one RoundManager, then builds that manager's action queue. resolveTurnEffects runs over the
 * round's action order three times: poison ticks first, then pending area blasts, then each
 * actor's chosen command, which attemptCastIfTeam hands to the attack, skill, item, escape,
 * recruit, summon or replace handler. Outcomes are queued on the actor's RoundManager as requests
 * carrying an effect code, target arrays and a log line built with the wrap helpers. Setup also
 * reads the static how/him arrays, several GameScreen fields and WorldScene.map.
 */
package app.battle;

import app.game.GameScreen;
import app.model2.Box;
import app.model2.Rect;
import app.model.GameState;
import app.model.Modifiers;

import game.sprite.AvatarSprite;
import game.sprite.CharacterRole;
import game.sprite.Actor2;
import game.sprite.Unit;
import game.ui.WorldScene;
import app.util.GameFormulas;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Every member is static. Actors reach their battle through getBattleField(), so no instance state
 * is kept here beyond the two lookup arrays.
 */
public class BattleEngine {

    /**
     * Parallel to him. When him[k] equals the id of GameScreen.nowStep, how[k] is the item key
     * looked up in GameScreen.mailCache. While this is null, the nowStep mercenary branch of
     * createBattleGroup is skipped.
     */
    public static int[] how = null;

    /**
     * Ids compared with GameScreen.nowStep.getId() in createBattleGroup. It is only read when how
     * is non-null, and a matching index k is then also read from how.
     */
    public static int[] him = null;

    /**
     * Returns null when the leader is missing, there are no enemies, the leader is already
     * engaged, or the leader's actor has no hp. Otherwise it returns a RoundManager holding the
     * leader, the deputies that agreed to join, at most one mercenary and every non-null enemy.
     * involvement is passed straight to the RoundManager constructor.
     */
    public static RoundManager createBattleGroup(Unit leader, Vector enemies,
            int involvement) {
        Actor teammate;
        CharacterRole subUnit;
        if (leader == null) {
            return null;
        }
        if (enemies == null || enemies.size() == 0) {
            return null;
        }
        if (leader.isEngaged()) {
            return null;
        }
        Actor localUnit = createUnit(leader);
        if (localUnit == null) {
            return null;
        }
        if (!localUnit.hasHp()) {
            return null;
        }
        // The leader is placed on the player team before any other actor is added, so the
        // RoundManager is built around an actor whose side is already set.
        localUnit.setPhaseAndSide(Actor.TEAM_PLAYER);
        RoundManager worker = new RoundManager(localUnit, involvement);
        // Handlers queue their results through getBattleField(). Every actor added to the round
        // therefore needs this back reference, and the steps below set it on each deputy,
        // mercenary and enemy.
        localUnit.setBattleField(worker);
        CharacterRole[] subUnits = leader.getSubUnits();

        StringBuffer sb2 = new StringBuffer();
        StringBuffer sb3 = new StringBuffer();
        // Sub-units with weight above 5 try to join through createDeputy. That call can still
        // refuse at random by rank, and refused ones are listed in sb2. Sub-units with weight 5 or
        // less go into sb3. Each list entry ends with a comma that is trimmed when the status text
        // is assembled.
        for (int k = 0; k < subUnits.length; k++) {
            subUnit = subUnits[k];
            if (subUnit != null) {
                if (subUnit.getWeight() > 5) {
                    // At this point a null result can only come from the rank roll in
                    // createDeputy, because the weight check already passed.
                    teammate = createDeputy(leader.getId(),
                            leader.getLabel(), subUnit, leader.getLevel());
                    if (teammate != null) {
                        teammate.setBattleField(worker);

                        worker.addUnit(teammate);

                    } else {

                        sb2.append("[i=3]" + subUnit.getImagePath() + "[/i]");
                        sb2.append("[c=ffff00]");
                        sb2.append(subUnit.getLabel());
                        sb2.append("[/c],");
                    }
                } else {
                    sb3.append("[i=3]" + subUnit.getImagePath() + "[/i]");
                    sb3.append("[c=ffff00]");
                    sb3.append(subUnit.getLabel());
                    sb3.append("[/c],");
                }
            }
        }
        StringBuffer sb4 = new StringBuffer();
        // A mercenary is considered only when fewer than three ready units belong to the leader's
        // id. oldStep takes priority over nowStep. When three or more are ready and oldStep
        // exists, a notice says the mercenary will sit out.
        if (worker.countReadyUnits(leader.getId()) < 3) {
            if (GameScreen.oldStep != null) {
                Actor teammate2;
                if (GameScreen.oldStep != null) {
                    // Loads only the listed frames and required paths when frame names exist, and
                    // otherwise loads from the whole object. Resources are loaded before the
                    // mercenary is turned into an actor.
                    if (GameScreen.oldStep.getFrameNames() == null) {
                        ResourceLoader.load(
                                GameScreen.oldStep, true,
                                2);
                    } else {
                        ResourceLoader.load(GameScreen.oldStep.getFrameNames(),
                                GameScreen.oldStep.getRequiredPaths(), true, 2);
                    }
                }
                // Rank2 100 makes createDeputy's rank roll always succeed. Weight is copied from
                // agility, so a mercenary whose agility is 5 or less is still refused by the
                // weight check.
                GameScreen.oldStep.setRank2(100);
                GameScreen.oldStep.setWeight(GameScreen.oldStep.getAgility());
                GameScreen.oldStep.setShield(GameScreen.oldStep.getReach());
                teammate2 = createDeputy(leader.getId(), leader.getLabel(), GameScreen.oldStep, leader.getLevel());
                if (teammate2 != null) {
                    // The mercenary keeps its own sprites and is marked active so it takes part at
                    // once.
                    teammate2.setItems(GameScreen.oldStep.getSprites());
                    teammate2.setActive(true);
                    teammate2.setBattleField(worker);

                    worker.addUnit(teammate2);

                    sb4.append("佣兵[c=00ff00]" + teammate2.getName() + "[/c]");
                    sb4.append("出战助你一臂之力");
                }
            } else if (how != null) {
                Actor teammate5;
                if (GameScreen.nowStep != null) {
                    int k2;
                    int n = 0;
                    // Linear search for nowStep's id in him. n stays 0 when there is no match, and
                    // an n of 0 skips the whole branch.
                    for (k2 = 0; k2 < him.length; k2++) {
                        if (him[k2] == GameScreen.nowStep.getId()) {
                            n = how[k2];
                            break;
                        }
                    }
                    if (n != 0) {
                        // mailCache is keyed by the decimal string of n, for example "17" for n =
                        // 17. The cached item must have a positive cost for the mercenary to be
                        // allowed.
                        app.model.Unit keyUnit = (app.model.Unit) GameScreen.mailCache.get(String.valueOf(n));
                        if (keyUnit != null && keyUnit.getCost() > 0) {
                            if (GameScreen.nowStep != null) {
                                if (GameScreen.nowStep.getFrameNames() == null) {
                                    ResourceLoader.load(
                                            GameScreen.nowStep, true,
                                            2);
                                } else {
                                    ResourceLoader.load(
                                            GameScreen.nowStep.getFrameNames(), GameScreen.nowStep.getRequiredPaths(), true, 1);
                                }
                            }

                            // Bumps the same per-key counter on the round that useItem subtracts
                            // from an item's cost. This counts one use of item n for this battle.
                            worker.incrementCounter(n);

                            // Only rank2 is forced here. Weight is not copied from agility as it
                            // is in the oldStep branch, so nowStep's own weight must already
                            // exceed 5.
                            GameScreen.nowStep.setRank2(100);
                            teammate5 = createDeputy(leader.getId(),
                                    leader.getLabel(), GameScreen.nowStep, leader.getLevel());
                            if (teammate5 != null) {
                                teammate5.setItems(GameScreen.nowStep
                                        .getSprites());
                                teammate5.setActive(true);
                                teammate5.setBattleField(worker);

                                worker.addUnit(teammate5);

                                sb4.append("[c=00ff00]" + teammate5.getName() + "[/c]");
                                sb4.append("出战助你一臂之力");
                            }
                        }
                    }
                }
            }
        } else if (GameScreen.oldStep != null) {
            sb4.append("您已设置3个副将出战，所以[c=00ff00]" + GameScreen.oldStep.getLabel() + "[/c]佣兵将无法出战相助");
        }
        StringBuffer sb5 = new StringBuffer();
        // Assembly order is the mercenary message, then the sb2 names with their reason line, then
        // the sb3 names with theirs. A line break is inserted only when something already precedes
        // a section.
        if (sb4.length() > 0) {
            sb5.append((Object) sb4);
        }
        if (sb2.length() > 0) {
            if (sb5.length() > 0) {
                sb5.append(TextHelper.lineBreak);
            }
            // Drops the trailing comma of the last entry. For example "A,B," becomes "A,B". The
            // length check above guarantees the buffer is not empty.
            sb5.append(sb2.toString().substring(0, sb2.length() - 1));
            sb5.append(TextHelper.lineBreak);
            sb5.append(" [c=d6d6d6]无法出战[/c]<忠诚度太低>");
        }
        if (sb3.length() > 0) {
            if (sb5.length() > 0) {
                sb5.append(TextHelper.lineBreak);
            }
            sb5.append(sb3.toString().substring(0, sb3.length() - 1));
            sb5.append(TextHelper.lineBreak);
            sb5.append(" [c=d6d6d6]无法出战[/c]<气血值太低>");
        }
        // Stored on the manager for display. It is empty when every deputy joined and no mercenary
        // message was produced.
        worker.statusText = sb5.toString();

        for (int i = 0; i < enemies.size(); i++) {
            AvatarSprite sprite = (AvatarSprite) enemies.elementAt(i);
            if (sprite != null) {
                // Enemies with level 0 are scaled to the leader's health, with a floor of 30
                // applied inside scaleStatsByLevel. Sprites that already have a level keep their
                // stats.
                if (sprite.getLevel() == 0) {
                    scaleStatsByLevel(
                            sprite, localUnit.getHealth());
                }
                teammate = createUnitFromTemplate(sprite);
                teammate.setItems(sprite.getSprites());
                if (teammate != null) {
                    // An enemy's active state comes from the sprite's locked flag.
                    teammate.setActive(sprite.isLocked());

                    teammate.setBattleField(worker);

                    teammate.setPhaseAndSide(Actor.TEAM_ENEMY);

                    // Enemies go into the local slot list that resolveTurnEffects reads with
                    // getLocalSlots. In that method, x == 0 action records index into this list by
                    // position.
                    worker.addLocalSlot(teammate);

                }
            }
        }

        // Runs after every actor is registered, so the queue covers the leader, deputies, the
        // mercenary and all enemies.
        worker.buildActionQueue();

        return worker;
    }

    /**
     * Each pass walks actionOrder from its last index to its first. Each Rect names its actor by
     * getX: 1 is the round's local unit, 0 is the local slot at index getY, and 2 is the unitsById
     * entry keyed by getY as an Integer. The order of the passes is fixed. Poison is applied
     * before detonations, and both come before commands, so actors killed by those effects lose
     * their command through the hp checks that follow.
     */
    public static void resolveTurnEffects(RoundManager round) {
        Actor boss = null;
        Actor othea = null;
        Actor teammate = null;
        Vector actions = round.getPendingActions();
        int[] actionOrder = round.getActionOrder();
        Hashtable uuidUnits = round.getUnitsById();
        Vector idUnits = round.getLocalSlots();

        // poison damage carried over from the previous round
        for (int k = actionOrder.length - 1; k >= 0; k--) {
            Rect ac = (Rect) actions.elementAt(actionOrder[k]);
            if (ac != null) {
                if (ac.getX() == 1) {
                    boss = round.getLocalUnit();
                } else if (ac.getX() == 0) {
                    boss = (Actor) idUnits.elementAt(ac.getY());
                } else if (ac.getX() == 2) {
                    boss = (Actor) uuidUnits.get(MathUtil.toInteger(ac.getY()));
                }
                if (boss != null) {
                    // Only living actors with a positive decay value take the tick. The flag is
                    // set before damage, and one target entry with the negative amount is queued
                    // under code 9.
                    if (boss.hasHp() && boss.getDecayValue() > 0) {
                        boss.setFlagged(true);

                        boss.damage(boss.getDecayValue());

                        Vector wh = new Vector(1);
                        wh.addElement(new int[]{boss.getDepth(), -boss.getDecayValue(), 0, 0});
                        String desc = "上回合毒效果持续伤害" + wrapWhiteName(boss.getName())
                                + wrapOrange(boss.getDecayValue()) + "血";
                        boss.getBattleField().addRequest(
                                9, 0, null, wh, desc);
                    }
                }
            }
        }

        // pending area spells hit every unit of the opposing side
        String ncontent = "";
        for (int k = actionOrder.length - 1; k >= 0; k--) {
            Rect ac = (Rect) actions.elementAt(actionOrder[k]);
            if (ac != null) {
                if (ac.getX() == 1) {
                    boss = round.getLocalUnit();
                } else if (ac.getX() == 0) {
                    boss = (Actor) idUnits.elementAt(ac.getY());
                } else if (ac.getX() == 2) {
                    boss = (Actor) uuidUnits.get(MathUtil.toInteger(ac.getY()));
                }
                if (boss != null && boss.hasHp()) {
                    // An actor with an active trigger Box detonates it this round and hits every
                    // living actor on the opposite side.
                    Box status = boss.findActiveTrigger();
                    if (status != null) {
                        Vector wh = new Vector(1);
                        for (int k2 = actionOrder.length - 1; k2 >= 0; k2--) {
                            Rect ac2 = (Rect) actions.elementAt(actionOrder[k2]);
                            if (ac2 != null) {
                                boolean quick = false;
                                // An actor with id 0 hits records whose x is 1 or 2. An actor with
                                // id 1 or 2 hits records whose x is 0. Any other id hits nothing,
                                // but a code 10 request is still queued with an empty target list.
                                if (boss.getId() == 0
                                        && (ac2.getX() == 1 || ac2.getX() == 2)) {
                                    quick = true;
                                } else if (boss.getId() == 1 || boss.getId() == 2) {
                                    if (ac2.getX() == 0) {
                                        quick = true;
                                    }
                                }
                                if (quick) {
                                    if (ac2.getX() == 1) {
                                        othea = round.getLocalUnit();
                                    } else if (ac2.getX() == 0) {
                                        othea = (Actor) idUnits.elementAt(ac2.getY());
                                    } else if (ac2.getX() == 2) {
                                        othea = (Actor) uuidUnits.get(MathUtil.toInteger(ac2.getY()));
                                    }
                                    if (othea != null && othea.hasHp()) {
                                        int v;
                                        // Targets at the trigger's own depth take the width value,
                                        // and all others take the height value. The shield bonus
                                        // then scales it. At 1 or more the damage is 1. Between 0
                                        // and 1 it is (1 - ratio) × value, so width 200 with ratio
                                        // 0.25 gives 150. At 0 or below the damage is unchanged.
                                        if (othea.getDepth() == status.getDepth()) {
                                            v = status.getWidth();
                                            float ratio = othea.getShieldBonus();
                                            if (ratio >= 1.0F) {
                                                v = 1;
                                            } else if (ratio > 0.0F) {
                                                v = MathUtil.roundToInt((1.0F - ratio) * v);
                                            }
                                            othea.damage(v);
                                        } else {
                                            v = status.getHeight();
                                            float ratio = othea.getShieldBonus();
                                            if (ratio >= 1.0F) {
                                                v = 1;
                                            } else if (ratio > 0.0F) {
                                                v = MathUtil.roundToInt((1.0F - ratio) * v);
                                            }
                                            othea.damage(v);
                                        }

                                        wh.addElement(new int[]{othea.getDepth(), -v, 0, 0});
                                    }
                                }
                            }
                        }
                        ncontent = wrapWhite(boss.getName())
                                + "毁天灭地法术引爆";
                        boss.getBattleField().addRequest(
                                10, 0, null, wh, ncontent);
                    }
                }

            }
        }

        // Command pass. For the local unit and for x == 2 actors, flags picks the target kind: 0
        // is the slot at index category, 1 is the local unit, and 2 is the unitsById entry keyed
        // by category. A dead slot target falls back to the first slot that has hp and is alive.
        for (int k = actionOrder.length - 1; k >= 0; k--) {
            Rect actionRec = (Rect) actions.elementAt(actionOrder[k]);
            if (actionRec != null) {
                if (actionRec.getX() == 1) {
                    boss = round.getLocalUnit();
                    if (boss != null && boss.hasHp()) {
                        if (boss.getFlags() == 0) {
                            othea = (Actor) idUnits.elementAt(boss
                                    .getCategory());

                            if (!othea.hasHp()) {
                                for (int i = 0; i < idUnits.size();
                                        i++) {
                                    teammate = (Actor) idUnits
                                            .elementAt(i);
                                    if (teammate.hasHp() && teammate.isAlive()) {
                                        attemptCastIfTeam(boss, teammate);
                                        break;
                                    }
                                }
                            } else {

                                attemptCastIfTeam(boss, othea);

                            }
                        } else if (boss.getFlags() == 1) {

                            attemptCastIfTeam(boss, round.getLocalUnit());

                        } else if (boss.getFlags() == 2) {
                            teammate = (Actor) uuidUnits.get(MathUtil.toInteger(boss.getCategory()));

                            attemptCastIfTeam(boss, teammate);

                        }
                    }
                } else if (actionRec.getX() == 0) {
                    boss = (Actor) idUnits.elementAt(actionRec.getY());
                    // Slot actors decide their target here through chooseNextAction, which only
                    // acts for attacking actors, before the same flag dispatch. A local-unit
                    // target is only attacked when it is not visible, which tryEscape sets on a
                    // successful escape.
                    if (boss != null && boss.hasHp() && boss.isAlive()) {
                        chooseNextAction(round, boss);
                        if (boss.getFlags() == 1) {
                            teammate = round.getLocalUnit();
                            if (teammate.hasHp() && !teammate.isVisible()) {
                                attemptCastIfTeam(boss, teammate);
                            }
                        } else if (boss.getFlags() == 2) {
                            Actor boss2 = (Actor) uuidUnits.get(MathUtil.toInteger(boss.getCategory()));
                            if (boss2 == null || !boss2.hasHp()
                                    || boss2.isVisible()) {
                                // Fallback when the chosen unit is missing, dead or visible: the
                                // first hashtable entry with hp that is not visible. Hashtable
                                // enumeration order is not defined, so which unit is picked is
                                // arbitrary.
                                for (Enumeration e = uuidUnits.elements();
                                        e.hasMoreElements();) {
                                    teammate = (Actor) e.nextElement();
                                    if (teammate.hasHp() && !teammate.isVisible()) {

                                        attemptCastIfTeam(boss, teammate);
                                        break;
                                    }
                                }
                            } else {

                                attemptCastIfTeam(boss, boss2);

                            }
                        } else if (boss.getFlags() == 0) {
                            teammate = (Actor) idUnits.elementAt(boss
                                    .getCategory());
                            if (!teammate.hasHp()) {
                                for (int i = 0; i < idUnits.size();
                                        i++) {
                                    othea = (Actor) idUnits
                                            .elementAt(i);
                                    if (othea.hasHp() && othea.isAlive()) {
                                        attemptCastIfTeam(boss, othea);
                                        break;
                                    }
                                }
                            } else {

                                attemptCastIfTeam(boss, teammate);

                            }
                        }
                    }
                } else if (actionRec.getX() == 2) {
                    othea = (Actor) uuidUnits.get(MathUtil.toInteger(actionRec.getY()));
                    if (othea != null && othea.hasHp()) {
                        if (othea.getFlags() == 0) {
                            teammate = (Actor) idUnits.elementAt(othea.getCategory());

                            if (!teammate.hasHp()) {
                                for (int i = 0; i < idUnits.size();
                                        i++) {
                                    boss = (Actor) idUnits
                                            .elementAt(i);
                                    if (boss.hasHp() && boss.isAlive()) {
                                        attemptCastIfTeam(othea, boss);
                                        break;
                                    }
                                }
                            } else {

                                attemptCastIfTeam(othea, teammate);

                            }
                        } else if (othea.getFlags() == 1) {

                            attemptCastIfTeam(othea, round.getLocalUnit());

                        } else if (othea.getFlags() == 2) {
                            Actor cene = (Actor) uuidUnits
                                    .get(MathUtil.toInteger(othea.getCategory()));

                            attemptCastIfTeam(othea, cene);

                        }
                    }
                }

                // Every non-null record is marked visible once reached in this pass, whether or
                // not a command fired.
                actionRec.setVisible(true);
            }
        }

    }

    /**
     * cena must be non-null because getSide is read before any check. Side codes: 1 attack, 2
     * skill, 3 item, 4 escape, 5 no action, 6 recruit, 7 summon and 8 replace. Attack and skill
     * need a target with hp. Item and recruit only need a non-null target. Escape is skipped while
     * charging. Any other code does nothing.
     */
    private static void attemptCastIfTeam(Actor cena, Actor cene) {
        switch (cena.getSide()) {
            case 1:

                if (cena != null && cene != null && cene.hasHp()) {

                    performAttack(cena, cene);

                }
                break;
            case 2:

                if (cena != null && cene != null && cene.hasHp()) {

                    castSkill(cena, cene);

                }
                break;
            case 3:

                if (cena != null && cene != null) {
                    useItem(cena, cene);
                }
                break;
            case 4:

                if (cena != null && !cena.isCharging()) {

                    tryEscape(cena);

                }
                break;
            case 5:

                // this command takes no action
                if (cena != null && !cena.isCharging() && !cena.isStunned()) {
                }
                break;
            case 6:

                if (cena != null && cene != null) {

                    recruitDeputy(cena, cene);

                }
                break;
            case 7:

                if (cena != null) {

                    summonDeputy(cena);

                }
                break;
            case 8:

                if (cena != null) {

                    replaceDeputy(cena, cene);

                }
                break;
            default:
                break;
        }
    }

    /**
     * A hit deals v from differenceScaled of the attacker's randomized health against the
     * defender's maxGold and baseY. At most one bonus then applies, tried in this order: special
     * (v re-rolled with the flag true, code 11), fatal (plus 20% of the defender's attack power,
     * code 12), multi-hit (code 21) or a plain hit. A miss queues code 1 with zero damage.
     */
    private static void performAttack(Actor cena, Actor cene) {
        if (cena.isCharging() || cena.isStunned()) {
            return;
        }
        String sysPower = "";
        if (rollHitChance(cena, cene)) {
            int[] wh = null;
            int power = 1;
            int crit = 0;
            int v = GameFormulas.differenceScaled(GameFormulas
                    .randomizedValue(cena.getHealth(), cena
                            .getBaseX(), false),
                    GameFormulas.identity(cene
                            .getMaxGold()), cene
                    .getBaseY());
            if (rollSpecialChance(cena)) {
                v = GameFormulas.differenceScaled
                        (GameFormulas.randomizedValue
                                (cena.getHealth(), cena.getBaseX(), true),
                                GameFormulas.identity(cene.getMaxGold()),
                                cene.getBaseY());
                power = 11;
                sysPower = wrapWhite(cena.getName()) + wrapYellow("暴击")
                        + wrapWhiteName(cene.getName()) + wrapOrange(v) + "血";
            } else if (rollFatalChance(cena)) {
                // Worked example: a defender attack power of 150 adds roundToInt(30.0), so v rises
                // by 30.
                v = v + MathUtil.roundToInt(cene
                        .getAttackPower() * 0.2f);
                power = 12;
                sysPower = wrapWhite(cena.getName())
                        + wrapYellow("致命打击") + wrapWhiteName(cene.getName()) + wrapOrange(v) + "血";
            } else if (rollDoubleStrike(cena)) {
                power = 21;
                // Follow-up hit count is randomInt(3) + 1 plus the attacker's range.
                int num = MathUtil.randomInt(3) + 1
                        + cena.getRange();
                wh = new int[num];
                // each follow-up hit deals half of the previous one
                int damage = v;
                for (int i = 0; i < num; i++) {
                    // Worked example: v = 80 with three follow-ups gives hits of 40, 20 and 10, so
                    // crit = 70. The log then reports 4 hits and 150 damage in total.
                    damage = MathUtil.roundToInt(damage * 0.5f);
                    wh[i] = -damage;
                    crit += damage;
                }
                sysPower = wrapWhite(cena.getName()) + wrapYellow("连续攻击")
                        + wrapWhiteName(cene.getName()) + (num + 1) + "下,共伤" + wrapOrange(v + crit) + "血";
            } else {
                sysPower = wrapWhite(cena.getName()) + wrapYellow("攻击")
                        + wrapWhiteName(cene.getName()) + wrapOrange(v) + "血";
            }
            // Damage is applied only when v is positive, and it includes the follow-up total. The
            // fourth field of the target entry is 1 when v is not positive.
            if (v > 0) {

                cene.damage(v + crit);

            }
            Vector wh3 = new Vector(1);
            wh3.addElement(new int[]{
                cene.getDepth(), -v,
                0, v > 0
                ? 0 : 1,
            });
            int[] defenders = {
                cena.getDepth(), 0,
                0, 0, 0,
            };
            cena.getBattleField().addRequestDetailed(
                    power, 0, defenders, wh3,
                    wh, sysPower);
            // A living defender that is neither stunned nor charging may reflect exactly v back to
            // the attacker (code 13) on a rollCounterChance success. The follow-up total is not
            // reflected.
            if (cene.hasHp() && !cene.isStunned() && !cene.isCharging()) {
                if (rollCounterChance(cene)) {
                    int recoil = v;

                    cena.damage(recoil);

                    Vector wh4 = new Vector(1);
                    wh4.addElement(new int[]{
                        cena.getDepth(), -recoil, 0,
                        recoil > 0
                        ? 0 : 1,
                    });
                    int[] defenders2 = {
                        cene.getDepth(), 0,
                        0, 0, 0,
                    };
                    String powerSpace = wrapWhite(cene.getName()) + wrapYellow("反震") + wrapWhiteName(cena.getName()) + wrapOrange(recoil) + "血";
                    cena.getBattleField().addRequest(
                            13, 0, defenders2, wh4, powerSpace);
                }
            }
            // Checked again after the reflection with a separate roll. A success makes the
            // defender counter-attack with fresh damage computed from its own stats against the
            // attacker's, and queues code 14. Both the reflection and the counter-attack can
            // happen in the same attack.
            if (cene.hasHp() && !cene.isStunned() && !cene.isCharging()) {
                if (rollTrigger(cene)) {
                    int counter = GameFormulas.differenceScaled(GameFormulas
                                    .randomizedValue
                                    (cene.getHealth(), cene.getBaseX(), false),
                                    GameFormulas.identity
                                    (cena.getMaxGold()),
                                    cena.getBaseY());

                    cena.damage(counter);

                    Vector wh5 = new Vector(1);
                    wh5.addElement(new int[]{
                        cena.getDepth(), -counter, 0,
                        counter > 0
                        ? 0 : 1,
                    });
                    int[] defenders3 = {
                        cene.getDepth(), 0,
                        0, 0, 0,
                    };
                    String powerSpace = wrapWhite(cene.getName()) + wrapYellow("反击") + wrapWhiteName(cena.getName()) + wrapOrange(counter) + "血";

                    cena.getBattleField().addRequest(
                            14, 0, defenders3, wh5, powerSpace);
                }
            }
        } else {

            Vector wh2 = new Vector(1);
            // On a miss, the target entry has 0 damage and its fourth field set to 1, matching the
            // non-positive case above.
            wh2.addElement(new int[]{cene.getDepth(), 0, 0, 1,});
            int[] defenders2 = {
                cena.getDepth(), 0,
                0, 0, 0,
            };
            sysPower = wrapWhite(cena.getName()) + wrapYellow("攻击")
                    + wrapWhiteName(cene.getName()) + "未中";

            cena.getBattleField().addRequest(1, 0, defenders2, wh2, sysPower);

        }
    }

    /**
     * Does nothing when the caster is charging or stunned, has no sprite or skills, or has no
     * skill whose level equals its attackBonus. attackBonus therefore selects the skill by level.
     */
    private static void castSkill(Actor cena, Actor cene) {
        if (cena.isCharging() || cena.isStunned()) {
            return;
        }
        GameState skill = null;
        Actor2 skillSet = cena.getSprite();
        if (skillSet == null) {
            return;
        }
        GameState[] skills = skillSet.getSprites();
        if (skills == null || skills.length == 0) {
            return;
        }
        for (int i = 0; i < skills.length; i++) {
            if (skills[i] != null && skills[i].getLevel() == cena.getAttackBonus()) {
                skill = skills[i];
                break;
            }
        }
        if (skill == null) {
            return;
        }
        // monsters always cast, heroes and deputies need enough energy
        boolean affordable = false;
        // Affordability depends on the caster's id. Id 1 uses isWithinLimit, id 2 uses isWithinCap
        // and id 0 is always allowed. Any other id is never allowed and always gets the code 15
        // message.
        if (cena.getId() == 1) {
            affordable = SkillEffects.isWithinLimit(cena.getAgility(), cena.getLuck(),
                    skill.getScore(), skill.getLives(), skill.getSpeed());
        } else if (cena.getId() == 2) {
            affordable = SkillEffects.isWithinCap(cena.getAgility(), cena.getLuck(),
                    skill.getScore(), skill.getLives(), skill.getSpeed());
        } else if (cena.getId() == 0) {
            affordable = true;
        }
        if (affordable) {
            // Each skill level maps to one SkillEffects routine. Levels with no case, such as 2 or
            // 4, are affordable but do nothing and queue nothing.
            switch (skill.getLevel()) {
                case 1:
                    SkillEffects.strike(skill, cena, cene);
                    break;
                case 3:
                    SkillEffects.magicStrike(skill, cena, cene);
                    break;
                case 5:
                    SkillEffects.hinder(skill, cena, cene);
                    break;
                case 8:
                    SkillEffects.magicBurst(skill, cena, cene);
                    break;
                case 9:
                    SkillEffects.empower(skill, cena, cene);
                    break;
                case 10:
                    SkillEffects.multiStrike(skill, cena, cene);
                    break;
                case 11:
                    SkillEffects.weaken(skill, cena, cene);
                    break;
                case 12:
                    SkillEffects.curse(skill, cena, cene);
                    break;
                case 13:
                    SkillEffects.focusStrike(skill, cena, cene);
                    break;
                case 14:
                    SkillEffects.pierce(skill, cena, cene);
                    break;
                case 15:
                    SkillEffects.fortify(skill, cena, cene);
                    break;
                case 16:
                    SkillEffects.cleanse(skill, cena, cene);
                    break;
                case 17:
                    SkillEffects.plantDetonation(skill, cena, cene);
                    break;
                case 18:
                    SkillEffects.hasten(skill, cena, cene);
                    break;
                case 19:
                    SkillEffects.conceal(skill, cena, cene);
                    break;
                default:
                    break;
            }
        } else {
            // The skill level is carried in the request's second argument so the failure can be
            // shown against that skill.
            int[] defenders = {cena.getDepth(), 0, 0, 0};
            cena.getBattleField().addRequest(
                    15, skill.getLevel(), defenders, null,
                    wrapWhite(cena.getName()) + "精力不够,无法使用"
                    + wrapGreen(skill.getName()) + "技能");
        }
    }

    /**
     * Returns when the user has no hp or is stunned. A target with id 1 may be used on without hp,
     * while any other target must have hp. The item is looked up in mailCache by the decimal
     * string of attackBonus.
     */
    private static void useItem(Actor cena, Actor cene) {
        if (!cena.hasHp() || cena.isStunned()) {
            return;
        }
        if (cene.getId() != 1) {
            if (!cene.hasHp()) {
                return;
            }
        }
        Modifiers rs = null;
        rs = (Modifiers) GameScreen.mailCache.get(String.valueOf(cena.getAttackBonus()));
        // While the user's sprite is paused, a fixed one-cost item healing 50 replaces the cache
        // lookup, and its use is not counted further down.
        if (cena.getSprite().isPaused()) {
            rs = new Modifiers(1);
            rs.setCost(1);
            rs.setLabel("镇魂露");
            rs.setId(cena.getAttackBonus());
            rs.setHpValue(50);
        }
        // Remaining uses are cost minus this round's counter for the key. Cost 3 with 2 recorded
        // uses leaves 1, so the item is used. Cost 3 with 3 uses queues the code 16 exhausted
        // message instead.
        if (rs != null && rs.getCost() - cena.getBattleField().getCounter(
                cena.getAttackBonus()) > 0) {
            int[] wh = applyItemBonus(cene, rs);
            String sysInfo;
            // Equal depth is treated as using the item on oneself, and the log line leaves out the
            // target's name. Gains of zero are left out of the message.
            if (cena.getDepth() == cene.getDepth()) {
                sysInfo = wrapWhite(cena.getName())
                        + "使用" + wrapGreen(rs.getLabel());
                if (wh[0] > 0) {
                    sysInfo = sysInfo + ",气血加" + wrapOrange(wh[0]);
                }
                if (wh[1] > 0) {
                    sysInfo = sysInfo + ",精力加"
                            + wrapOrange(wh[1]);
                }
            } else {
                sysInfo = wrapWhite(cena.getName())
                        + "给" + wrapWhiteName(cene.getName())
                        + "使用" + wrapGreen(rs.getLabel());
                if (wh[0] > 0) {
                    sysInfo = sysInfo + ",气血加" + wrapOrange(wh[0]);
                }
                if (wh[1] > 0) {
                    sysInfo = sysInfo + ",精力加"
                            + wrapOrange(wh[1]);
                }
            }
            Vector wh2 = new Vector(1);
            wh2.addElement(new int[]{
                cene.getDepth(), wh[0],
                wh[1], 0,
            });
            int[] defenders2 = {
                cena.getDepth(), 0,
                0, 0, 0,
            };
            // The target entry carries both gains. Code 3 carries the item's value as the
            // request's second argument.
            cena.getBattleField().addRequest(
                    3, rs.getValue(),
                    defenders2, wh2, sysInfo);
            if (!cena.getSprite().isPaused()) {
                cena.getBattleField().incrementCounter(cena.getAttackBonus());
            }
        } else {
            int[] defenders2 = {
                cena.getDepth(), 0,
                0, 0, 0,
            };
            String sysInfo = wrapWhite(cena.getName())
                    + "物品使用完";
            cena.getBattleField().addRequest(
                    16, 0, defenders2, null,
                    sysInfo);
        }
    }

    /**
     * Stunned actors cannot try. A randomInt(100) below 33 succeeds, sets the actor visible and
     * queues code 4. Otherwise it queues code 18. Visible actors are skipped as targets in the
     * command pass.
     */
    private static void tryEscape(Actor actor) {
        if (actor.isStunned()) {
            return;
        }
        String sysInfo = "";
        int num1 = 4;
        if (MathUtil.randomInt(100) < 33) {
            actor.setVisible(true);
            sysInfo = wrapWhite(actor.getName()) + "已经逃跑";
        } else {
            num1 = 18;
            sysInfo = wrapWhite(actor.getName())
                    + "逃跑失败";
        }
        int[] defenders = {actor.getDepth(), 0, 0, 0, 0};
        actor.getBattleField().addRequest(
                num1, 0, defenders, null, sysInfo);
    }

    /**
     * Cost is 20 × the target's health, checked against the caster's luck and then taken from it
     * with consumeMana. A target with health 12 costs 240. The attempt is refused with code 22,
     * and nothing is spent, when luck is below the cost or the target's health exceeds the
     * caster's by more than 10.
     */
    private static void recruitDeputy(Actor cena, Actor cene) {
        if (cena.getLuck() < 20 * cene.getHealth() || cene.getHealth() - cena.getHealth() > 10) {
            Vector wh = new Vector(1);
            wh.addElement(new int[]{
                cene.getDepth(), 0,
                0, 0,
            });
            int[] defenders = {
                cena.getDepth(), 0,
                0, 0, 0,
            };
            cena.getBattleField().addRequest(
                    22, 0, defenders, wh,
                    "精力不足，收降副将失败，请用蓝约补精");
            return;
        }
        // The cost is spent before the success roll, so a failed recruitment still pays it.
        cena.consumeMana(20 * cene.getHealth());
        if (isRecruitSuccessful(cena, cene)) {
            // On success the target is updated and its status value is sent to the network under
            // message 2007 before code 6 is queued. The third field of the caster entry carries
            // the negative cost for display.
            cene.updateTurn();
            GameScreen.getNetwork().send(2007, String.valueOf(cene.getStatusInt()));
            Vector wh = new Vector(1);
            wh.addElement(new int[]{
                cene.getDepth(), 0,
                0, 0,
            });
            int[] defenders = {
                cena.getDepth(), 0,
                -20 * cene.getHealth(), 0, 0, 0,
            };
            cena.getBattleField().addRequest(
                    6, 0, defenders, wh,
                    wrapWhite(cena.getName())
                    + "已成功收降副将");
        } else {
            Vector wh = new Vector(1);
            wh.addElement(new int[]{
                cene.getDepth(), 0,
                0, 0,
            });
            int[] defenders = {
                cena.getDepth(), 0,
                -20 * cene.getHealth(), 0, 0,
            };
            cena.getBattleField().addRequest(
                    17, 0, defenders, wh,
                    wrapWhite(cena.getName()) + "收降副将失败");
        }
    }

    /**
     * Only a living target of rank 5 can be recruited. lucky comes from upgradeValue using the
     * target's weight and maxGold and both healths. Above 100 is certain. Otherwise a draw of
     * 1..100 must fall below lucky, so lucky 40 succeeds on draws 1..39.
     */
    private static boolean isRecruitSuccessful(Actor spike, Actor shoot) {
        boolean rs = false;
        if (shoot.hasHp() && shoot.getRank() == 5) {
            int lucky = GameFormulas
                    .upgradeValue(shoot.getWeight(), shoot.getMaxGold(), spike
                            .getHealth(), shoot.getHealth(),
                            false);
            int nublur = MathUtil.randomInt(100) + 1;
            if (lucky > 100) {
                rs = true;
            } else if (nublur < lucky) {
                rs = true;
            }
        }
        return rs;
    }

    /**
     * The cap on ready units comes from GameScreen.setOffset applied to the caster's health. Below
     * the cap, the deputy in deputyList keyed by attackBonus is created through createDeputy,
     * which can still refuse at random. Every failure path ends in one code 20 message.
     */
    private static void summonDeputy(Actor cover) {
        if (cover.isStunned()) {
            return;
        }
        boolean ro = true;
        int num = GameScreen
                .setOffset(cover.getHealth());
        if (cover.getBattleField().countReadyUnits(cover.getStatusInt()) < num) {
            Object role = GameScreen.deputyList.get(String.valueOf(cover
                    .getAttackBonus()));
            if (role != null) {
                ((CharacterRole) role).setActive3(true);
                Actor fubo = createDeputy(cover.getStatusInt(), cover
                        .getName(), (CharacterRole) role, cover.getStrength());
                if (fubo != null) {
                    // Two refusals depend on setParry of the caster's strength being 0 or below.
                    // The first also needs the deputy's health to exceed the caster's by more than
                    // 10. The second also needs setParry of the deputy's strength to be nonzero.
                    if (GameScreen.setParry(cover
                            .getStrength()) <= 0 && fubo.getHealth() - cover.getHealth() > 10) {
                        ro = false;
                    } else if (GameScreen.setParry(fubo
                            .getStrength()) != 0 && GameScreen
                            .setParry(cover.
                            getStrength()) <= 0) {
                        ro = false;
                    } else {
                        // The deputy is added to the round before its back reference is set. Both
                        // must happen before any later handler queues requests for it.
                        cover.getBattleField().addUnit(fubo);
                        fubo.setBattleField(cover.getBattleField());

                        Vector wh = new Vector(1);
                        wh.addElement(new int[]{fubo.getDepth(), 0, 0, 0,});
                        int[] defenders = {
                            cover
                            .getDepth(), 0, 0,
                            0,
                            0,
                        };

                        cover.getBattleField().addRequest(
                                7, 0, defenders,
                                wh, wrapWhite(cover
                                .getName()) + "招出副将" + wrapWhiteName(fubo
                                .getName()));
                    }
                } else {
                    ro = false;
                }
            } else {
                ro = false;
            }
        } else {
            ro = false;
        }

        if (ro == false) {

            int[] defenders = {
                cover.getDepth(), 0,
                0, 0, 0,
            };
            cover.getBattleField().addRequest(
                    20, 0, defenders, null,
                    wrapWhite(cover
                    .getName())
                    + "招出副将失败");
        }
    }

    /**
     * Returns silently when the caster is charging or stunned or there is no outgoing unit.
     * Replacement is refused when the round reports the attackBonus key as enabled, when
     * deputyList has no role for it, when createDeputy refuses, or when the setParry check fails.
     * Each refusal queues code 19.
     */
    private static void replaceDeputy(Actor cena, Actor cene) {
        if (cena.isCharging() || cena.isStunned()) {
            return;
        }
        if (cene == null) {
            return;
        }
        boolean ro = true;
        if (cena.getBattleField().isEnabled(cena
                .getAttackBonus())) {
            ro = false;
        } else {
            Object role = GameScreen.deputyList.get(String.valueOf(cena
                    .getAttackBonus()));
            if (role != null) {
                // The new deputy takes the caster's slot, title and level as its owner fields, in
                // the same order createBattleGroup passes the leader's id, label and level.
                Actor fubo = createDeputy(cena.getSlot(), cena
                        .getTitle(), (CharacterRole) role, cena.getLevel());
                if (fubo != null) {
                    fubo.setBattleField(cena.getBattleField());
                    if (GameScreen.setParry(fubo
                            .getStrength()) != 0 && GameScreen
                            .setParry(cena
                            .getLevel()) <= 0) {
                        ro = false;
                    } else {
                        // The new deputy takes the outgoing unit's depth as its kill count, and
                        // replaceUnit swaps it in under the outgoing unit's status value.
                        fubo.setKillCount(cene.getDepth());

                        cena.getBattleField().replaceUnit(fubo, cene
                                .getStatusInt());

                        Vector wh = new Vector(1);
                        wh.addElement(new int[]{fubo.getDepth(), 0, 0, 0,});
                        int[] defenders = {
                            cena
                            .getDepth(), 0, 0,
                            0,
                            0,
                        };

                        cena.getBattleField().addRequest(
                                8, 0, defenders,
                                wh, wrapWhite(cena
                                .getName()) + "换成" + wrapWhite(fubo
                                .getName()) + "副将出战！");
                    }

                } else {
                    ro = false;
                }
            } else {
                ro = false;
            }
        }

        if (ro == false) {

            int[] defenders = {
                cena.getDepth(), 0,
                0, 0, 0,
            };
            cena.getBattleField().addRequest(
                    19, 0, defenders, null,
                    wrapWhite(cena
                    .getName())
                    + "副将更换失败");
        }
    }

    // each roll draws 1..100 and succeeds below the ratio taken as a percentage
    private static boolean rollTrigger(Actor forbid) {
        // The ratio is getAttackTotal. A ratio of 0.25 rounds to 25, so draws 1..24 succeed, which
        // is 24 of 100. A ratio of 0 never succeeds.
        boolean rs = false;
        int nublur = MathUtil.randomInt(100) + 1;
        int lucky = MathUtil.roundToInt((forbid.
                getAttackTotal()) * 100);
        if (lucky > 100) {
            rs = true;
        } else if (nublur < lucky) {
            rs = true;
        }
        return rs;
    }

    /**
     * Used by performAttack to decide whether a defender reflects damage. The chance comes from
     * the defender's power bonus.
     */
    public static boolean rollCounterChance(Actor handle) {
        boolean rs = false;
        int nublur = MathUtil.randomInt(100) + 1;
        int lucky = MathUtil.roundToInt((handle.
                getPowerBonus()) * 100);
        if (lucky > 100) {
            rs = true;
        } else if (nublur < lucky) {
            rs = true;
        }
        return rs;
    }

    /**
     * The chance is the attacker's luck bonus minus the defender's range bonus, through
     * GameFormulas.subtract. A defender bonus at or above the attacker's gives a zero or negative
     * chance, which never hits if subtract is a plain difference.
     */
    public static boolean rollHitChance(Actor handle, Actor spike) {
        boolean ro = false;
        int nublur = MathUtil.randomInt(100) + 1;
        int lucky =
                MathUtil.roundToInt(GameFormulas.subtract(handle.
                getLuckBonus(), (spike.getRangeBonus())) * 100);
        if (lucky > 100 || nublur < lucky) {
            ro = true;
        }
        return ro;
    }

    /**
     * Uses the attacker's offense total. It is checked first, so a success skips the fatal and
     * multi-hit rolls.
     */
    private static boolean rollSpecialChance(Actor ahead) {
        boolean rs = false;
        int nublur = MathUtil.randomInt(100) + 1;
        int prop = MathUtil.roundToInt(
                (ahead.getOffenseTotal()) * 100);
        if (prop > 100) {
            rs = true;
        } else if (nublur < prop) {
            rs = true;
        }
        return rs;
    }

    /**
     * Uses the guard total. It is only reached after both the special and fatal rolls fail.
     */
    private static boolean rollDoubleStrike(Actor actor) {
        boolean ro = false;
        int suspect = MathUtil.randomInt(100) + 1;
        int here = MathUtil.roundToInt(
                (actor.getGuardTotal()) * 100);
        if (here > 100) {
            ro = true;
        } else if (suspect < here) {
            ro = true;
        }
        return ro;
    }

    /**
     * Uses the damage total. It is only reached after the special roll fails.
     */
    private static boolean rollFatalChance(Actor log) {
        boolean save = false;
        int run = MathUtil.randomInt(100) + 1;
        int jump = MathUtil.roundToInt(
                (log.getDamageTotal()) * 100);
        if (jump > 100) {
            save = true;
        } else if (run < jump) {
            save = true;
        }
        return save;
    }

    /**
     * Only actors currently attacking get a new plan. About half the time, on randomVal 0..50, the
     * target is the first active unit by id, or the local unit if there is none (id -1). Otherwise
     * it is a random active slot.
     */
    private static void chooseNextAction(RoundManager round, Actor current) {
        if (current == null || !current.isAttacking()) {
            return;
        }
        int type;
        int id;
        int randomVal = MathUtil.randomInt(100);
        if (randomVal <= 50) {
            type = 2;
            id = round.findFirstActiveId();
            if (id == -1) {
                type = 1;
                id = round.getLocalUnit().getStatusInt();
            }
        } else {
            type = 0;
            id = round.pickRandomActiveSlot();
        }
        // An id 0 actor that drew a slot at its own depth is sent to a unit by id instead, or to
        // the local unit. An id 2 actor that drew itself is sent to a random slot, or to the local
        // unit.
        if (type == 0 && current.getId() == 0 && round.getSlot(id)
                .getDepth() == current.getDepth()) {
            type = 2;
            id = round.findFirstActiveId();
            if (id == -1) {
                type = 1;
                id = round.getLocalUnit().getStatusInt();
            }
        } else if (type == 2
                && current.getId() == 2 && current.getStatusInt() == id) {
            type = 0;
            id = round.pickRandomActiveSlot();
            if (id == -1) {
                type = 1;
                id = round.getLocalUnit().getStatusInt();
            }
        }
        setActionState(current, type, id);
    }

    /**
     * flags holds the target kind (0 slot, 1 local unit, 2 unit by id) and category holds the
     * index or id. Side 1 makes attemptCastIfTeam treat it as a plain attack.
     */
    private static void setActionState(Actor actor, int type, int index) {
        actor.setFlags(type);
        actor.setCategory(index);
        actor.setSide(1);
    }

    /**
     * Levels below 30 are raised to 30. Each base stat becomes 8k/4 = 2k, so k = 45 gives 90 each.
     * Health, mana, weight and shield are then computed from values set just above, so these lines
     * must stay in this order. Agility and reach end as copies of weight and shield.
     */
    private static void scaleStatsByLevel(AvatarSprite actor, int k) {
        if (k < 30) {
            k = 30;
        }
        actor.setLevel(k);
        actor.setAttackStat(8 * k / 4);
        actor.setSpeedStat(8 * k / 4);
        actor.setDefenseStat(8 * k / 4);
        actor.setMagicStat(8 * k / 4);
        actor.setHealth(GameFormulas
                .compoundPowerMinor(
                actor.getLevel(),
                actor.getDefense(),
                actor.getScale(),
                actor.getAttack()));
        actor.setMana(
                GameFormulas.sumScaled(actor.
                getScale(),
                actor.getRage(),
                actor.getHeal()));
        actor.setWeight(GameFormulas
                .compoundPower(
                actor.getLevel(),
                actor.getParry(),
                actor.getScale(),
                actor.getCooldown()));
        actor.setShield(
                GameFormulas.compoundValue(
                actor.getLevel(),
                actor.getStrength(),
                actor.getScale(),
                actor.getRange()));
        actor.setAgility(actor.getWeight());
        actor.setReach(actor.getShield());
    }

    /**
     * Returns null for a null role or a weight of 5 or less. Otherwise join chance follows rank2:
     * below 11 never, 11..40 on a draw below 30 (29 of 100), 41..70 on a draw below 50 (49 of
     * 100), and 71 or more always. The caller's id, label and level become the deputy's slot,
     * title and level.
     */
    public static Actor createDeputy(int shiner, String reward, CharacterRole scenario, int bc) {
        Actor subject = null;
        if (scenario == null) {
            return null;
        }
        if (scenario.getWeight() <= 5) {
            return null;
        }
        // higher ranked deputies are more likely to join the fight
        boolean tr = false;
        int co = MathUtil.randomInt(100) + 1;
        if (scenario.getRank2() < 11) {
            tr = false;
        } else if (scenario.getRank2() < 41) {
            if (co < 30) {
                tr = true;
            }
        } else if (scenario.getRank2() < 71) {
            if (co < 50) {
                tr = true;
            }
        } else {
            tr = true;
        }
        if (tr == false) {
            return subject;
        }
        subject = new Actor(scenario, 2);
        subject.setSlot(shiner);
        subject.setTitle(reward);
        subject.setLevel(bc);
        subject.setLimit(scenario.getMorale2());
        // Each ratio is the role's stat over 100 plus a share of morale2 over 200000. Morale 20
        // with morale2 100000 gives 0.2 + 0.15 × 0.5 = 0.275.
        subject.setShieldMain(scenario.getMorale() / 100.0f +
                0.15f * (scenario.getMorale2() / 200000f));
        subject.setPowerA(scenario.getHaste() / 100f +
                0.1f * (scenario.getMorale2() / 200000f));
        subject.setAttackBase(scenario.getCharm() / 100f +
                0.1f * (scenario.getMorale2() / 200000f));
        subject.setDamageA(scenario.getFortune() / 100.0f +
                0.1f * (scenario.getMorale2() / 200000f));
        subject.setDefenseA(scenario.getVigor() / 100f +
                0.05f * (scenario.getMorale2() / 200000f));
        subject.setLuckA(scenario.getCrit() / 100f +
                0.15f * (scenario.getMorale2() / 200000f));
        subject.setOffenseA(scenario.getSight() / 100f + 0.1f * (scenario.getMorale2() / 200000f));
        subject.setGuardA(scenario.getWisdom() / 100f);
        // The map-based extras apply when the decimal digits of the actor's agility appear inside
        // the decimal string of the map's delay. Delay 1234 with agility 23 matches, and agility 5
        // does not.
        if (String.valueOf(WorldScene.map
                .getDelay()).
                indexOf(String.valueOf(subject
                .getAgility())) >= 0) {
            subject.setShieldTemp(WorldScene.map
                    .getFriction());
            subject.setPowerD(WorldScene.map
                    .getSpeedX());
            subject.setAttackFlat(WorldScene.map
                    .getAccelX());
            subject.setDamageD(WorldScene.map
                    .getAccelY());
            subject.setDefenseD(WorldScene.map
                    .getFadeTarget());
            subject.setLuckD(WorldScene.map
                    .getFadeSpeed());
            subject.setGuardD(WorldScene.map
                    .getRotationAngle());
            subject.setOffenseD(WorldScene.map
                    .getSpeedY());
        }
        subject
                .setMagicA(scenario.getDexterity() / 100f);
        subject
                .setBlockA(scenario.getFocus() / 100f);
        subject
                .setCritA(scenario.getEvasion() / 100f);
        subject
                .setHitA(scenario.getMastery() / 100f);
        subject
                .setLuckRateA(scenario.getPower() / 100f);
        subject
                .setAttackRateA(scenario.getEndurance() / 100f);
        subject
                .setEvasionA(scenario.getResolve() / 100f);
        subject
                .setRegenA(scenario.getVitality() / 100f);
        subject
                .setSpeedA(scenario.getIntellect() / 100f);
        subject.setTier(scenario
                .getBonus());

        return subject;
    }

    /**
     * Returns null only for a null unit. Each ratio is the unit's stat over 100, so morale 35
     * gives 0.35. Rank feeds the attack base. Unlike createDeputy, there is no random refusal and
     * no morale2 share.
     */
    public static Actor createUnit(Unit oldRole) {
        if (oldRole == null) {
            return null;
        }
        Actor mask = new Actor(oldRole,
                1);
        mask.setRange(oldRole.getRange());

        mask.setCost(oldRole.getCostValue());

        mask.setShieldMain(oldRole.getMorale() /
                100.0f);

        mask.setPowerA(oldRole.getHaste() /
                100.0f);

        mask.setAttackBase(oldRole.getRank() / 100.0f);

        mask.setDamageA(oldRole.getFortune() /
                100.0f);

        mask.setDefenseA(oldRole.getVigor() /
                100.0f);

        mask.setLuckA(oldRole.getCrit() /
                100.0f);

        mask.setGuardA(oldRole.getSight() /
                100.0f);

        mask.setOffenseA(oldRole.getWisdom() /
                100.0f);

        mask.setTier(oldRole.getBonus());

        // Same substring test on the map's delay as in createDeputy. When it matches, the extras
        // come from the same map fields.
        if (String.valueOf(WorldScene.map.getDelay()).indexOf(String.valueOf(mask.getAgility())) >= 0) {
            mask.setShieldTemp(WorldScene.map.getFriction());

            mask.setPowerD(WorldScene.map.getSpeedX());

            mask.setAttackFlat(WorldScene.map.getAccelX());

            mask.setDamageD(WorldScene.map.getAccelY());

            mask.setDefenseD(WorldScene.map.getFadeTarget());

            mask.setLuckD(WorldScene.map.getFadeSpeed());

            mask.setGuardD(WorldScene.map.getRotationAngle());

            mask.setOffenseD(WorldScene.map.getSpeedY());

        }

        mask.setMagicA(oldRole.getResolve() /
                100.0f);

        mask.setBlockA(oldRole.getFocus() /
                100.0f);

        mask.setCritA(oldRole.getEvasion() /
                100.0f);

        mask.setHitA(oldRole.getMastery() /
                100.0f);

        mask.setLuckRateA(oldRole.getPower() /
                100.0f);

        mask.setAttackRateA(oldRole.getEndurance() /
                100.0f);

        mask.setEvasionA(oldRole.getDexterity() /
                100.0f);

        mask.setRegenA(oldRole.getVitality() /
                100.0f);

        mask.setSpeedA(oldRole.getIntellect() /
                100.0f);

        return mask;
    }

    /**
     * Enemy actors get only the per-stat ratios over 100. There is no map test, no attack base and
     * no range or cost copy.
     */
    private static Actor createUnitFromTemplate(AvatarSprite template) {
        if (template == null) {
            return null;
        }
        Actor actor = new Actor(template, 0);

        actor.setTier(template.getBonus());

        actor.setShieldMain(template.getMorale() /
                100.0f);

        actor.setPowerA(template.getHaste() /
                100.0f);

        actor.setDamageA(template.getFortune() /
                100.0f);

        actor.setDefenseA(template.getVigor() /
                100.0f);

        actor.setLuckA(template.getCrit() /
                100.0f);

        actor.setOffenseA(template.getSight() /
                100.0f);

        actor.setGuardA(template.getWisdom() /
                100.0f);

        actor.setMagicA(template.getDexterity() /
                100.0f);

        actor.setBlockA(template.getFocus() /
                100.0f);

        actor.setCritA(template.getEvasion() /
                100.0f);

        actor.setHitA(template.getMastery() /
                100.0f);

        actor.setLuckRateA(template.getPower() /
                100.0f);

        actor.setAttackRateA(template.getEndurance() /
                100.0f);

        actor.setEvasionA(template.getResolve() /
                100.0f);

        actor.setRegenA(template.getVitality() /
                100.0f);

        actor.setSpeedA(template.getIntellect() /
                100.0f);

        return actor;
    }

    // flat amounts take precedence over percentages of the maximum
    private static int[] applyItemBonus(Actor actor, Modifiers rs) {
        // Flat values win over rates. A rate is a percentage of the actor's weight for the first
        // gain, or of its max mana for the second. HpRate 30 with weight 500 gives 150. Only
        // positive amounts are applied. The pair is returned for useItem's message and target
        // entry.
        int addHP = 0;
        int addMP = 0;
        if (rs.getHpValue() > 0) {
            addHP = rs.getHpValue();
        } else if (rs.getHpRate() > 0) {
            addHP = MathUtil.roundToInt((
                    rs.getHpRate() / 100f) *
                    actor.getWeight());
        }
        if (rs.getSpValue() > 0) {
            addMP = rs.getSpValue();
        } else if (rs.getSpRate() > 0) {
            addMP = MathUtil.roundToInt((
                    rs.getSpRate() / 100f) *
                    actor.getMaxMana());
        }
        if (addHP > 0) {

            actor.addMana(addHP);

        }
        if (addMP > 0) {

            actor.heal(addMP);

        }
        return new int[]{addHP, addMP};
    }

    /**
     * Wraps text in the same [c=...][/c] markup used for the status text. It is identical in form
     * to wrapWhiteName.
     */
    public static String wrapWhite(String s) {
        StringBuffer buf = new StringBuffer();
        buf.append("[c=ffffff]");
        buf.append(s);
        buf.append("[/c]");
        return buf.toString();
    }

    public static String wrapWhiteName(String nm) {
        StringBuffer buf = new StringBuffer();
        buf.append("[c=ffffff]");
        buf.append(nm);
        buf.append("[/c]");
        return buf.toString();
    }

    public static String wrapGreen(String s) {
        StringBuffer buf = new StringBuffer();
        buf.append("[c=489800]");
        buf.append(s);
        buf.append("[/c]");
        return buf.toString();
    }

    public static String wrapYellow(String s) {
        StringBuffer buf = new StringBuffer();
        buf.append("[c=ffff00]");
        buf.append(s);
        buf.append("[/c]");
        return buf.toString();
    }

    /**
     * Appends the number's decimal form between the tags, so negative values keep their minus
     * sign.
     */
    public static String wrapOrange(int n) {
        StringBuffer buf = new StringBuffer();
        buf.append("[c=ffa000]");
        buf.append(n);
        buf.append("[/c]");
        return buf.toString();
    }

    /**
     * Same tag form as wrapOrange with its own colour code, taking an int rather than a string.
     */
    public static String wrapCyan(int n) {
        StringBuffer buf = new StringBuffer();
        buf.append("[c=00ffFF]");
        buf.append(n);
        buf.append("[/c]");
        return buf.toString();
    }
}
