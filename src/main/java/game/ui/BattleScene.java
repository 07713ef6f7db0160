/*
 * Runs a turn-based battle screen. The constructors build enemy avatars from an NPC's spawn table
 * or from a given formation, and runBattle hands them, together with the player's actor, to
 * BattleEngine to get a RoundManager. setOffset then steps a numeric state on each frame. The key
 * handlers move a cursor over the command menu, the enemies or the allies and end in useSkill,
 * which submits the choice and moves to state 100; onRoundStart does the same without input for
 * auto-fight and scripted units. Once the RoundManager reports it can advance, onCancel sends the
 * results to the server, and state 103 tears the battle down and pushes the next panel. The
 * handlers share inherited fields such as state, selectedUnit, playerUnits and enemyUnits, and
 * they dereference battle, so runBattle must have created it first.
 */
package game.ui;

import app.core.ActorSprite;
import app.core.DialogWindow;
import app.core.Sprite;
import app.core.Window;
import app.game.GameScreen;
import app.battle.Actor;
import app.battle.BattleEngine;
import app.battle.RoundManager;
import app.battle.SkillEffects;
import app.model2.Counter;
import app.model.CommandEntry;
import app.model.GameState;
import game.sprite.Actor2;
import game.sprite.Attributes;
import game.sprite.AvatarSprite;
import game.sprite.CharacterRole;
import game.sprite.NpcRoamer;
import game.sprite.RoleSprite;
import app.text.RichTextBlock;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;

/**
 * Battle scene.
 *
 * <p>A {@link RoundManager} holds the state of the running battle; this
 * class drives the screen's state machine, routes key input (command
 * menu, target pick, swap, item pick) to
 * {@link RoundManager#submitLocalAction} /
 * {@link RoundManager#submitUnitAction} via {@link #useSkill}, and
 * reports the results to the server when the battle ends.
 */
public class BattleScene extends FightScreen {
    /** Round state; created in {@link #runBattle()}. */
    private RoundManager battle;
    /** NPC source (nullable) – only set when the round was opened
     *  via {@link #BattleScene(Window, NpcRoamer)}. */
    private NpcRoamer npc;
    /** Opponent sprite (nullable) – only set by
     *  {@link #BattleScene(Window, Attributes[], ActorSprite)}. */
    private ActorSprite source;
    /** Enemy avatars built by the constructors. */
    private Vector actions;
    /**
     * Creates a battle round driven by an NPC's spawn table.
     *
     * <p>Each waypoint entry that passes its random roll is turned into
     * an enemy avatar.
     *
     * @param window the enclosing window.
     * @param npc the NPC whose spawn table drives this round.
     */
    public BattleScene(Window window, NpcRoamer npc) {
        // Fight type 0 marks a round opened from an NPC; runBattle passes getFightType() to
        // BattleEngine.createBattleGroup, so this value reaches the engine.
        super(window, 0);
        this.npc = npc;
        // The NPC is reset here. When the battle ends, or when it never starts, the NPC also gets
        // a pause start time and is added back to GameScreen.chatHistory.
        npc.resetToHome();
        // Each waypoint row is read as follows: [0] is a key into GameScreen.messageCache, looked
        // up as its decimal string, and [1] and [2] are the two bounds passed to
        // MathUtil.rollInRange. A row whose roll fails adds no enemy, so actions can end up empty,
        // and runBattle then returns to the parent instead of fighting.
        int[][] itm = npc.getWaypoints();
        actions = new Vector();
        for (int i = 0; i < itm.length; i++) {
            if (MathUtil.rollInRange(itm[i][1], itm[i][2])) {
                // The cache must hold an Attributes entry for every id that passes its roll,
                // because the result is dereferenced on the lines below without a check.
                Attributes attr = (Attributes) GameScreen.messageCache.get(String.valueOf(itm[i][0]));
                AvatarSprite act = new AvatarSprite(21, 38);
                act.setFrameNames(attr.getPaths());
                // Loads the frame images named by the attributes together with the paths the
                // sprite reports as required, before the stance animation is set at the end of the
                // loop.
                ResourceLoader.load(attr.getPaths(), act.getRequiredPaths(), true, 2);
                // From here to setLocked, each attribute value goes to a setter whose name often
                // differs from the getter, for example setId takes getMinValue and setHealth takes
                // getGroup. The formation constructor copies the same pairs, so a change in one
                // list is not reflected in the other.
                act.setId(attr.getMinValue());
                // Every enemy of an NPC round carries the NPC's label; the formation constructor
                // takes getLabel2 from the source sprite instead, and that is the only difference
                // between the two copies.
                act.setLabel(npc.getLabel());
                act.setLevel(attr.getLevelValue());
                act.onItemSelected(attr.getName());
                act.setCode(attr.getCountValue());
                act.setLuck(attr.getOffsetValue());
                act.setArmor(attr.getAltValue());
                act.setWeight(attr.getBaseValue());
                act.setAgility(attr.getIndexValue());
                act.setRange(attr.getCapValue());
                act.setStrength(attr.getTimerValue());
                act.setShield(attr.getRankValue());
                act.setReach(attr.getHeightValue());
                act.setCooldown(attr.getDepthValue());
                act.setParry(attr.getMaxValue());
                act.setMana(attr.getSpeedValue());
                act.setHeal(attr.getHeldValue());
                act.setRage(attr.getExtraValue());
                act.setScale(attr.getRatio());
                act.setRank(attr.getWeight());
                act.setBonus(attr.getBonusValue());
                act.setMorale(attr.getPowerValue());
                act.setHaste(attr.getSpan());
                act.setFortune(attr.getOffsetX());
                act.setVigor(attr.getLeftValue());
                act.setCrit(attr.getRightValue());
                act.setSight(attr.getFactor());
                act.setWisdom(attr.getLayer());
                act.setDexterity(attr.getTotalValue());
                act.setFocus(attr.getAnchorValue());
                act.setEvasion(attr.getBoundValue());
                act.setMastery(attr.getFocusValue());
                act.setPower(attr.getCurrentValue());
                act.setEndurance(attr.getSlotValue());
                act.setResolve(attr.getLimitValue());
                act.setVitality(attr.getFlagValue());
                act.setIntellect(attr.getStepValue());
                act.setSprites(attr.getPartSet());
                act.setHealth(attr.getGroup());
                act.setAttack(attr.getDelay());
                act.setDefense(attr.getCounter());
                act.setLocked(attr.isFlagSet());
                // Each new avatar starts on the first entry of GameScreen.skillEffects;
                // takeUnitAction plays the same entry when it brings a unit in.
                act.loadStanceSprite(GameScreen.skillEffects[0], true);
                // Vector order follows the waypoint order, with failed rolls left out, and
                // BattleEngine receives the vector as it is.
                actions.addElement(act);
            }
        }
    }
    /**
     * Creates a battle round against a given formation.
     *
     * @param window   the enclosing window.
     * @param attrs    the enemy formation.
     * @param source   the opponent sprite.
     */
    public BattleScene(Window window, Attributes[] attrs, ActorSprite source) {
        // Fight type 1 marks a formation round. The source kept here is used again at teardown for
        // the stance change and the world interaction, and by onCancel for packet 50, when the
        // player's side won.
        super(window, 1);
        this.source = source;
        actions = new Vector();
        // This loop has no random roll, so every formation entry becomes an avatar; an empty array
        // leaves actions empty, and runBattle then returns to the parent screen.
        for (int i = 0; i < attrs.length; i++) {
            AvatarSprite act = new AvatarSprite(21, 38);
            act.setFrameNames(attrs[i].getPaths());
            ResourceLoader.load(attrs[i].getPaths(), act.getRequiredPaths(), true, 2);
            act.setId(attrs[i].getMinValue());
            act.setLabel(source.getLabel2());
            act.setLevel(attrs[i].getLevelValue());
            act.onItemSelected(attrs[i].getName());
            act.setCode(attrs[i].getCountValue());
            act.setLuck(attrs[i].getOffsetValue());
            act.setArmor(attrs[i].getAltValue());
            act.setWeight(attrs[i].getBaseValue());
            act.setAgility(attrs[i].getIndexValue());
            act.setRange(attrs[i].getCapValue());
            act.setStrength(attrs[i].getTimerValue());
            act.setShield(attrs[i].getRankValue());
            act.setReach(attrs[i].getHeightValue());
            act.setCooldown(attrs[i].getDepthValue());
            act.setParry(attrs[i].getMaxValue());
            act.setMana(attrs[i].getSpeedValue());
            act.setHeal(attrs[i].getHeldValue());
            act.setRage(attrs[i].getExtraValue());
            act.setScale(attrs[i].getRatio());
            act.setRank(attrs[i].getWeight());
            act.setBonus(attrs[i].getBonusValue());
            act.setMorale(attrs[i].getPowerValue());
            act.setHaste(attrs[i].getSpan());
            act.setFortune(attrs[i].getOffsetX());
            act.setVigor(attrs[i].getLeftValue());
            act.setCrit(attrs[i].getRightValue());
            act.setSight(attrs[i].getFactor());
            act.setWisdom(attrs[i].getLayer());
            act.setDexterity(attrs[i].getTotalValue());
            act.setFocus(attrs[i].getAnchorValue());
            act.setEvasion(attrs[i].getBoundValue());
            act.setMastery(attrs[i].getFocusValue());
            act.setPower(attrs[i].getCurrentValue());
            act.setEndurance(attrs[i].getSlotValue());
            act.setResolve(attrs[i].getLimitValue());
            act.setVitality(attrs[i].getFlagValue());
            act.setIntellect(attrs[i].getStepValue());
            act.setSprites(attrs[i].getPartSet());
            act.setHealth(attrs[i].getGroup());
            act.setDefense(attrs[i].getCounter());
            act.setLocked(attrs[i].isFlagSet());
            act.setAttack(attrs[i].getDelay());
            act.loadStanceSprite(GameScreen.skillEffects[0], true);
            actions.addElement(act);
        }
    }
    /**
     * Starts the battle when no message is pending and enemies were
     * built; otherwise returns to the parent screen (showing the
     * pending message, if any).
     */
    public void runBattle() {
        // Starting needs both a null GameScreen.nickName and at least one built enemy. A non-null
        // nickName is shown in a dialog in the else branch instead.
        if (GameScreen.nickName == null && (actions != null && actions.size() > 0)) {
            // The player's actor becomes mainUnit, which the menus, auto-fight, the end check and
            // result reporting all read.
            mainUnit = WorldScene.getPlayer().getActor();
            // Luck at or below zero is raised to 1 before the group is built; at the end of the
            // battle, a luck of exactly 0 is one of the conditions for yinYangMode.
            if (mainUnit.getLuck() <= 0) {
                mainUnit.setLuck(1);
            }
            // createBattleGroup may return null, and then nothing below runs and the state is left
            // unchanged. When this was reached from setOffset's -101 branch, the next frame
            // therefore calls runBattle again.
            battle = BattleEngine.createBattleGroup(mainUnit, actions, getFightType());
            if (battle != null) {
                // The local unit's sprite goes in first, then every non-null entry of
                // getUnitsById. Hashtable enumeration order is unspecified, so the order of those
                // allies in playerUnits is not fixed from one run to the next.
                addPlayerUnit(battle.getLocalUnit().getSprite());
                Object player = null;
                Enumeration slots = battle.getUnitsById().elements();
                while (slots.hasMoreElements()) {
                    Actor slotUnit = (Actor) slots.nextElement();
                    if (slotUnit != null) {
                        addPlayerUnit(slotUnit.getSprite());
                    }
                }
                // getLocalSlots supplies the enemy side, and null slots are skipped before their
                // sprites are added.
                Vector enemies = battle.getLocalSlots();
                for (int i = 0; i < enemies.size(); i++) {
                    Actor enemy = (Actor) enemies.elementAt(i);
                    if (enemy != null) {
                        addEnemyUnit(enemy.getSprite());
                    }
                }
                // Layout runs once, after both sides have been filled, so it sees the complete
                // unit lists.
                layoutPlayerUnits();
                layoutEnemyUnits();
                // A non-empty statusText becomes a bottom text block 20 narrower than the panel
                // and centred vertically in the panel box. For example, with panelBoxHeight 60 and
                // an item height of 20, descTextY is (60 - 20) / 2 = 20.
                if (battle.statusText != null && battle.statusText.length() > 0) {
                    bottomText = new RichTextBlock(panelWidth - 20, battle.statusText, 1, false);
                    descTextY = (panelBoxHeight - bottomText.getItemHeight()) / 2;
                }
                // Battle state 1 is set on both the world player and mainUnit; the end check in
                // state 100 and the teardown in state 103 set both back to 0.
                WorldScene.getPlayer().setBattleState(1);
                mainUnit.setBattleState(1);
                // onRoundStart runs before the network send and the -102 state. If an auto-fight
                // or scripted unit is accepted, it sets state 100 here, and setState(-102) below
                // then replaces that.
                onRoundStart();
                GameScreen.getNetwork().send(1, "");
                bannerPhase = 3;
                setState(-102);
            }
        } else {
            // When no battle starts, an NPC source gets a pause start time and is added back to
            // GameScreen.chatHistory, exactly as at teardown in state 103.
            if (npc != null) {
                npc.setPauseStartTime(System.currentTimeMillis());
                GameScreen.chatHistory.addElement(npc);
            }
            Window.manager.pushPanel(parent);
            if (GameScreen.nickName != null) {
                Window.manager.showDialog(new DialogWindow(GameScreen.nickName, 1, this));
            }
        }
    }
    /**
     * Applies the per-unit flags encoded in the round's state dump,
     * then finishes the round and resets the round timer.
     */
    public void endRound() {
        // The dump is a list of records separated by `B1!, each with fields separated by `B2@.
        // Field 0 is parsed as an int, and fields 1 to 7 become booleans that are true only when
        // the field parses to 1.
        actionData = battle.stateDump;
        String[] fields = TextHelper.splitString(actionData, "`B1!");
        if (fields.length > 0) {
            Object entry = null;
            for (int i = 0; i < fields.length; i++) {
                String[] cols = TextHelper.splitString(fields[i], "`B2@");
                // Each record needs at least eight fields. For example,
                // "5`B2@1`B2@0`B2@0`B2@1`B2@0`B2@0`B2@0" calls clearStatuses with 5, true, false,
                // false, true, false, false, false.
                clearStatuses(MathUtil.parseInt(cols[0]), MathUtil.parseInt(cols[1]) == 1,
                             MathUtil.parseInt(cols[2]) == 1, MathUtil.parseInt(cols[3]) == 1,
                             MathUtil.parseInt(cols[4]) == 1, MathUtil.parseInt(cols[5]) == 1,
                             MathUtil.parseInt(cols[6]) == 1, MathUtil.parseInt(cols[7]) == 1);
            }
        }
        // The per-unit flags are applied before the superclass ends the round, and the round
        // manager's timer is reset last, ready for the next round.
        super.endRound();
        battle.resetTimer();
    }
    /**
     * Per-frame update: starts or initialises the battle on request,
     * opens the command menu for the next unit (state 0), applies the
     * round results (state 100) and tears the battle down (state 103).
     */
    public void setOffset(int offset) {
        // Any exception thrown during the update is caught and dropped, so that frame's update
        // stops at the step that threw.
        try {
            // The superclass update runs first. The -101 and -100 states are then checked in that
            // order, so runBattle or initBattle can run in the same call as the state machine
            // below.
            super.setOffset(offset);
            if (state == -101) {
                runBattle();
            }
            if (state == -100) {
                initBattle();
            }
            // The state machine advances only while the screen is not busy and a battle exists;
            // state 103 clears battle, so after teardown this block no longer runs.
            if (!isBusy() && battle != null) {
                // actionCounter counts the frames that reach the state machine.
                actionCounter++;
                // When the round manager cannot advance yet but tryAutoSubmit succeeds, the round
                // is sent to result handling in state 100, except while the state is 102.
                if (!battle.canAdvance() && battle.tryAutoSubmit()) {
                    if (state != 102) {
                        setState(100);
                    }
                }
                if (state == 0) {
                    ActorSprite unit = getDefaultUnit();
                    if (unit != null) {
                        // Sprite type 1 gets the main command menu and state 1. Other sprite types
                        // get the default menu and state 3, whose choices go through
                        // submitUnitAction in onSkillUsed.
                        if (unit.getSpriteType() == 1) {
                            // Below rank 5 the menu is trimmed by step: step 1 gives only entry 0
                            // and step 2 gives entries 0 and 1. For example, rank 3 at step 2
                            // yields {0, 1}, while rank 5 at any step yields all seven entries.
                            if (WorldScene.getPlayer().getRank() < 5 && WorldScene.player.getStep() == 1) {
                                initMenu(new int[] {0});
                            } else if (WorldScene.getPlayer().getRank() < 5 && WorldScene.player.getStep() == 2) {
                                initMenu(new int[] {0, 1});
                            } else {
                                initMenu(new int[] {0, 1, 2, 3, 4, 5, 6});
                            }
                            setState(1);
                        } else {
                            initDefaultMenu();
                            setState(3);
                        }
                    }
                } else if (state == 100) {
                    // actionQueue is refreshed each time state 100 is handled, whether or not the
                    // battle is over.
                    actionQueue = battle.getPendingRequests();
                    // When canAdvance returns true, the world player and mainUnit leave battle
                    // state, victory is set, heroSide is decided and the results are reported.
                    if (battle.canAdvance()) {
                        victory = true;
                        WorldScene.getPlayer().setBattleState(0);
                        mainUnit.setBattleState(0);
                        // heroSide must be set before onCancel, because onCancel compares it with
                        // mainUnit's id to choose the outcome digit and to decide on packet 50. It
                        // is mainUnit's id when allSlotsIdle is true, and 0 otherwise.
                        heroSide = battle.allSlotsIdle() ? mainUnit.getId() : 0;
                        onCancel();
                        // yinYangMode is set when mainUnit's luck is exactly 0 and heroSide is not
                        // its id; state 103 then takes the rank-dependent branch instead of a
                        // plain return to the parent.
                        if (mainUnit.getLuck() == 0 && heroSide != mainUnit.getId()) {
                            yinYangMode = true;
                        }
                    }
                    Object iter = null;
                    try {
                        // A unit with a positive kill count is placed through the superclass
                        // putUnit, using that count as the offset. A unit that still has hp, has
                        // no entry at its depth in findUnit and has no kill count is added as a
                        // new player unit. Every kill count is then cleared to 0 before the next
                        // pass.
                        Enumeration iterLoop = battle.getUnitsById().elements();
                        while (iterLoop.hasMoreElements()) {
                            Actor a = (Actor) iterLoop.nextElement();
                            if (a != null && a.getKillCount() > 0) {
                                super.putUnit(a.getKillCount(), a.getSprite());
                                a.setKillCount(a.getKillCount());
                            }
                            if (a != null && a.hasHp() && findUnit(a.getDepth()) == null && a.getKillCount() == 0) {
                                addPlayerUnit(a.getSprite());
                            }
                            a.setKillCount(0);
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                    // The catch sits inside this block, so an exception stops the unit loop, but
                    // layout and resolveActions still run.
                    layoutPlayerUnits();
                    resolveActions();
                    // state is assigned directly here instead of going through setState.
                    state = 101;
                } else if (state == 103) {
                    // battle is cleared first; from the next frame on, the guard at the top of
                    // this block keeps the state machine from running.
                    battle = null;
                    WorldScene.getPlayer().setBattleState(0);
                    WorldScene.getPlayer().setBattling(false);
                    mainUnit.setBattleState(0);
                    mainUnit.setBattling(false);
                    GameScreen.getPath();
                    if (npc != null) {
                        npc.setPauseStartTime(System.currentTimeMillis());
                        GameScreen.chatHistory.addElement(npc);
                    }
                    // When the player's side won against a RoleSprite source, that source switches
                    // to GameScreen.skillEffects[6].
                    if (source != null && source instanceof RoleSprite && heroSide == mainUnit.getId()) {
                        ((RoleSprite) source).loadStanceSprite(GameScreen.skillEffects[6], true);
                    }
                    // When the menu action at menuSelect is 0, a dialog is shown and packet 616 is
                    // sent with the player's id as its body.
                    if (menuActions[menuSelect] == 0) {
                        Window.manager.showDialog(
                                new DialogWindow("自动吃药中", 1, this));
                        GameScreen.getNetwork().send(616, String.valueOf(GameScreen.player.getId()));
                    }
                    // yinYangMode branches by rank. Below 16, the parent is pushed with a type 11
                    // dialog. From 16 up, a MapLoadScreen loaded with loadMapWithRoleInfo(-1) is
                    // pushed instead of the parent.
                    if (yinYangMode) {
                        if (WorldScene.getPlayer().getRank() < 16) {
                            Window.manager.pushPanel(parent);
                            Window.manager
                                    .showDialog(new DialogWindow(
                                            "您正处于新手保护中，原地满血复活。" + TextHelper.lineBreak + "在下次战斗结束的时候，记得选[c=ffff00]自动吃药[/c]",
                                            11, this));
                        } else {
                            MapLoadScreen next = new MapLoadScreen(parent);
                            next.loadMapWithRoleInfo(-1);
                            Window.manager.pushPanel(next);
                            GameScreen.isPaused3();
                        }
                    } else {
                        // In the normal path the parent is cast to WorldScene for the interaction,
                        // so after a win against a RoleSprite the parent must be a WorldScene.
                        Window.manager.pushPanel(parent);
                        if (source != null && source instanceof RoleSprite && heroSide == mainUnit.getId()) {
                            ((WorldScene) parent).interactWithTarget();
                        }
                    }
                    // Cleanup runs on every teardown path, after the next panel has been pushed.
                    GameScreen.soundPlayer.setPanelVisible(false, false);
                    resetPlayerUnits();
                    releaseAssets();
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }
    /**
     * Takes the unit for {@code index}, resets its animation and
     * facing, and for a positive index puts it in place of the ally
     * with that depth, filling in the target caption on first use.
     */
    public void takeUnitAction(int index) {
        // takeUnit may return null, and then nothing is changed.
        Actor2 act = takeUnit(index);
        if (act == null) {
            return;
        }
        // The unit restarts on the first skill effect, the same one the constructors load, and its
        // mirror is set to 0.
        act.playAnimation(GameScreen.skillEffects[0], true);
        act.setMirror(0);
        // Index 0 only resets the animation. A positive index is matched against ally depths, and
        // the first ally with that depth is replaced at the same slot of playerUnits and at the
        // same screen position. When no ally has that depth, the unit is not placed.
        if (index > 0) {
            Object depth = null;
            for (int dm = 0; dm < playerUnits.size(); dm++) {
                Actor2 p = (Actor2) playerUnits.elementAt(dm);
                if (p != null && p.getDepth() == index) {
                    act.setPosition(p.getX(), p.getY());
                    playerUnits.setElementAt(act, dm);
                    primaryUnitKind = act.getHeight2();
                    // The caption fields are filled only while leftName is null, so later
                    // replacements keep the first caption. For example, leftAttr 3, leftLevel 12
                    // and leftName Guard give "[l]3,12,[/l][c=ffff00]Guard[/c]".
                    if (leftName == null) {
                        leftName = act.getLabel();
                        leftTitle = act.getLabel2();
                        leftLevel = act.getRank();
                        leftId = act.getId();
                        leftAttr = act.getLevel();
                        if (leftTitle == null) {
                            leftTitle = "default";
                        }
                        leftNameText = new RichTextBlock(
                                "[l]" + leftAttr + "," + leftLevel + ",[/l][c=ffff00]" + leftName + "[/c]", 1, false);
                    }
                    break;
                }
            }
        }
    }
    /** Makes the main unit visible again. */
    public void revealMainUnit() {
        mainUnit.setVisible(true);
    }
    /** Forwards to {@link RoundManager#isLocalWaiting()}. */
    public boolean canPause() {
        // This needs a live battle: battle is null before runBattle sets it and again after state
        // 103 clears it.
        return battle.isLocalWaiting();
    }
    /**
     * Command-list key dispatch. Shortcut keys pick menu slots 1-8
     * directly; up/down step through enabled menu items; OK runs the
     * selected command.
     */
    public void onCommandKey(int key, int type) {
        // The current command entry is checked against the slot that was highlighted before this
        // key is handled, and a matching selectEvent entry is dismissed.
        CommandEntry entry = ResourceLoader.getInstance().getCurrentEntry();
        if (entry != null && entry.getType().equals("selectEvent") && entry.getIndex() == menuKinds[selectedIndex]) {
            ResourceLoader.getInstance().dismiss();
        }
        // Each pair of key codes maps to one menu slot from 0 to 7. If that slot is enabled, it is
        // selected and the method calls itself with the left soft key and type 8, which is handled
        // as a confirm. Slots 3 to 7 first check the menu length, since shorter menus have fewer
        // entries.
        if (key == 114 || key == 49) {
            if (menuDisabled[0] != 1) {
                selectedIndex = 0;
                onCommandKey(Window.getSoftKeyLeft(), 8);
            }
        } else if (key == 116 || key == 50) {
            if (menuDisabled[1] != 1) {
                selectedIndex = 1;
                onCommandKey(Window.getSoftKeyLeft(), 8);
            }
        } else if (key == 121 || key == 51) {
            if (menuDisabled[2] != 1) {
                selectedIndex = 2;
                onCommandKey(Window.getSoftKeyLeft(), 8);
            }
        } else if (key == 102 || key == 52) {
            if (menuDisabled.length >= 4) {
                if (menuDisabled[3] != 1) {
                    selectedIndex = 3;
                    onCommandKey(Window.getSoftKeyLeft(), 8);
                }
            }
        } else if (key == 103 || key == 53) {
            if (menuDisabled.length >= 5) {
                if (menuDisabled[4] != 1) {
                    selectedIndex = 4;
                    onCommandKey(Window.getSoftKeyLeft(), 8);
                }
            }
        } else if (key == 104 || key == 54) {
            if (menuDisabled.length >= 6) {
                if (menuDisabled[5] != 1) {
                    selectedIndex = 5;
                    onCommandKey(Window.getSoftKeyLeft(), 8);
                }
            }
        } else if (key == 118 || key == 55) {
            if (menuDisabled.length >= 7) {
                if (menuDisabled[6] != 1) {
                    selectedIndex = 6;
                    onCommandKey(Window.getSoftKeyLeft(), 8);
                }
            }
        } else if (key == 98 || key == 56) {
            if (menuDisabled.length >= 8) {
                if (menuDisabled[7] != 1) {
                    selectedIndex = 7;
                    onCommandKey(Window.getSoftKeyLeft(), 8);
                }
            }
        } else if (type != 8 && key != Window.getSoftKeyLeft()) {
            // The right soft key does nothing in the command list.
            if (key == Window.getSoftKeyRight()) {
                return;
            }
            // Type 1 moves up and type 6 moves down. If the slot the move lands on is disabled,
            // the scan takes the nearest enabled slot further in the direction of the move, and
            // otherwise wraps to ps, the first enabled slot found from the far end. For example,
            // with disabled {0,0,1,0}, moving up from 3 lands on 2; the scan records ps = 3 and
            // then picks 1.
            if (type == 1) {
                selectAction(selectedIndex - 1);
                if (menuDisabled[selectedIndex] == 1) {
                    int ps = -1;
                    for (int xs = menuDisabled.length - 1; xs >= 0; xs--) {
                        if (ps == -1 && menuDisabled[xs] == 0) {
                            ps = xs;
                        }
                        if (xs < selectedIndex) {
                            if (menuDisabled[xs] == 0) {
                                selectAction(xs);
                                break;
                            }
                        }
                    }
                    // If no enabled slot lay in the direction of the move, the wrap target ps
                    // found from the far end is used.
                    if (menuDisabled[selectedIndex] == 1) {
                        selectAction(ps);
                    }
                    return;
                }
            } else if (type == 6) {
                selectAction(selectedIndex + 1);
                if (menuDisabled[selectedIndex] == 1) {
                    int ps = -1;
                    for (int xs = 0; xs < menuDisabled.length; xs++) {
                        if (ps == -1 && menuDisabled[xs] == 0) {
                            ps = xs;
                        }
                        if (xs > selectedIndex) {
                            if (menuDisabled[xs] == 0) {
                                selectAction(xs);
                                break;
                            }
                        }
                    }
                    if (menuDisabled[selectedIndex] == 1) {
                        selectAction(ps);
                    }
                    return;
                }
            }
        } else if (state == 1) {
            // Confirm in state 1 dispatches mainUnit's menu by action type. Types 4 and 5 submit
            // at once, 3 opens the items in state 6, 2 opens mainUnit's skills in state 7, 7 opens
            // the deputies in state 10, 6 checks the rank gap first, and any other type goes to
            // enemy targeting in state 2.
            if (getActionType() == 5 || getActionType() == 4) {
                useSkill(selectedUnit, 0, getActionType(), selectedAction);
            } else if (getActionType() == 3) {
                showItemList();
                setState(6);
            } else if (getActionType() == 2) {
                showSkillList(mainUnit.getSprites(), mainUnit.getLevel(), mainUnit.getDefense(), mainUnit.getLuck(), mainUnit.getAge());
                setState(7);
            } else if (getActionType() == 7) {
                showDeputyList(GameScreen.deputyList);
                setState(10);
            } else if (getActionType() == 6) {
                Actor2 unit = findUnit(selectedUnit);
                // Action 6 is refused with a dialog when the selected unit's rank exceeds
                // mainUnit's by more than 10. For example, 25 against 14 gives 11 and is refused,
                // while 24 against 14 gives 10 and passes. If findUnit returns null, the action is
                // submitted.
                if (unit != null && unit.getRank() - mainUnit.getRank() > 10) {
                    Window.manager.showDialog(
                            new DialogWindow("对方级别比您大10级，无法使用", 25, this));
                    return;
                }
                useSkill(selectedUnit, 0, getActionType(), selectedAction);
            } else {
                selectFirstEnemyUnit();
                setState(2);
            }
        } else if (state == 3) {
            // Confirm in state 3 does the same dispatch for a non-main unit with its own follow-up
            // states 8, 9, 11 and 5. Its skill list shows the sprite of battle.selectNextUnit()
            // instead of mainUnit, and the deputy list opens on type 8 rather than 7.
            if (getActionType() == 5 || getActionType() == 4) {
                useSkill(selectedUnit, 0, getActionType(), selectedAction);
            } else if (getActionType() == 3) {
                showItemList();
                setState(8);
            } else if (getActionType() == 2) {
                Actor u = battle.selectNextUnit();
                showSkillList(u.getSprite().getSprites(), u.getSprite().getLevel(), u.getSprite().getDefense(),
                        u.getSprite().getLuck(), u.getSprite().getAge());
                setState(9);
            } else if (getActionType() == 8) {
                showDeputyList(GameScreen.deputyList);
                setState(11);
            } else {
                setState(5);
                selectFirstEnemyUnit();
            }
        }
    }
    /**
     * Target-select key dispatch. Cursor walks enemy units that still
     * have stamina left; on confirm, submits the action against the
     * targeted unit.
     */
    public void onEnemyTargetKey(int key, int type) {
        // Type 8 or the left soft key confirms. The right soft key returns to state 0, where
        // setOffset rebuilds the command menu.
        if (type != 8 && key != Window.getSoftKeyLeft()) {
            if (key == Window.getSoftKeyRight()) {
                setState(0);
                return;
            }
            // Up wraps from below 0 to the last index. If the unit it lands on is null or has luck
            // of 0 or less, the scan walks down from the end for a unit with positive luck below
            // the cursor, falling back to ps, the first such unit found from the end. For example,
            // with size 4 and the cursor at 0, up gives 3; if 3 is out and 2 has luck, 2 is taken.
            if (type == 1) {
                selectedUnit--;
                if (selectedUnit < 0) {
                    selectedUnit = enemyUnits.size() - 1;
                }
                int ps = -1;
                boolean j = false;
                Actor2 unit = (Actor2) enemyUnits.elementAt(selectedUnit);
                if (unit == null || unit.getLuck() <= 0) {
                    for (int i = enemyUnits.size() - 1; i >= 0; i--) {
                        unit = (Actor2) enemyUnits.elementAt(i);
                        if (unit != null && unit.getLuck() > 0) {
                            if (ps == -1) {
                                ps = i;
                            }
                            if (i < selectedUnit) {
                                selectedUnit = i;
                                j = true;
                                break;
                            }
                        }
                    }
                    if (!j) {
                        selectedUnit = ps;
                    }
                    return;
                }
            } else if (type == 6) {
                // Down wraps past the end to 0 and scans upward from the start in the same way.
                // For example, with size 4 and the cursor at 3, down gives 0; if 0 is out, the
                // next live unit above it is taken.
                selectedUnit++;
                if (selectedUnit > enemyUnits.size() - 1) {
                    selectedUnit = 0;
                }
                int ps = -1;
                boolean j = false;
                Actor2 unit = (Actor2) enemyUnits.elementAt(selectedUnit);
                if (unit == null || unit.getLuck() <= 0) {
                    for (int i = 0; i < enemyUnits.size(); i++) {
                        unit = (Actor2) enemyUnits.elementAt(i);
                        if (unit != null && unit.getLuck() > 0) {
                            if (ps == -1) {
                                ps = i;
                            }
                            if (i > selectedUnit) {
                                selectedUnit = i;
                                j = true;
                                break;
                            }
                        }
                    }
                    if (!j) {
                        selectedUnit = ps;
                    }
                    return;
                }
            }
        } else {
            // The cursor index itself is passed as the target id; the ally pickers pass the chosen
            // unit's getId() instead.
            useSkill(selectedUnit, 0, getActionType(), selectedAction);
        }
    }
    /**
     * Swap key dispatch – lets the user pick an ally (skipping kind 1
     * units and units without stamina) and submits it with kind 2.
     */
    public void onSwapKey(int key, int type) {
        if (type != 8 && key != Window.getSoftKeyLeft()) {
            if (key == Window.getSoftKeyRight()) {
                setState(0);
                return;
            }
            if (type == 1) {
                selectedUnit--;
                if (selectedUnit < 0) {
                    selectedUnit = playerUnits.size() - 1;
                }
                int ps = -1;
                boolean j = false;
                Actor2 unit = (Actor2) playerUnits.elementAt(selectedUnit);
                // A swap target must be non-null, have positive luck and a kind other than 1. The
                // up and down scans follow the same pattern as the enemy picker, with this test in
                // place of the luck test.
                if (unit == null || unit.getLuck() <= 0 || unit.getKind() == 1) {
                    for (int i = playerUnits.size() - 1; i >= 0; i--) {
                        unit = (Actor2) playerUnits.elementAt(i);
                        if (unit != null && unit.getLuck() > 0 && unit.getKind() != 1) {
                            if (ps == -1) {
                                ps = i;
                            }
                            if (i < selectedUnit) {
                                selectedUnit = i;
                                j = true;
                                break;
                            }
                        }
                    }
                    if (!j) {
                        selectedUnit = ps;
                    }
                    return;
                }
            } else if (type == 6) {
                selectedUnit++;
                if (selectedUnit > playerUnits.size() - 1) {
                    selectedUnit = 0;
                }
                int ps = -1;
                boolean j = false;
                Actor2 unit = (Actor2) playerUnits.elementAt(selectedUnit);
                if (unit == null || unit.getLuck() <= 0 || unit.getKind() == 1) {
                    for (int i = 0; i < playerUnits.size(); i++) {
                        unit = (Actor2) playerUnits.elementAt(i);
                        if (unit != null && unit.getLuck() > 0 && unit.getKind() != 1) {
                            if (ps == -1) {
                                ps = i;
                            }
                            if (i > selectedUnit) {
                                selectedUnit = i;
                                j = true;
                                break;
                            }
                        }
                    }
                    if (!j) {
                        selectedUnit = ps;
                    }
                    return;
                }
            }
        } else {
            Sprite unit = (Actor2) playerUnits.elementAt(selectedUnit);
            if (unit != null) {
                // deployPartner is fixed at 2 and the target is the ally's id, whatever action
                // type is current.
                useSkill(unit.getId(), 2, getActionType(), selectedAction);
            }
        }
    }
    /**
     * Item-target key dispatch – lets the user pick a target from the
     * cursor-indexed ally list.
     */
    public void onPlayerTargetKey(int key, int type) {
        if (type != 8 && key != Window.getSoftKeyLeft()) {
            if (key == Window.getSoftKeyRight()) {
                setState(0);
                return;
            }
            if (type == 1) {
                selectedUnit--;
                if (selectedUnit < 0) {
                    selectedUnit = playerUnits.size() - 1;
                }
                int ps = -1;
                boolean j = false;
                Actor2 unit = (Actor2) playerUnits.elementAt(selectedUnit);
                // By operator precedence this reads as null OR (luck at most 0 AND kind not 1), so
                // a kind 1 ally stays selectable even with no luck. The scans below accept the
                // same set.
                if (unit == null || unit.getLuck() <= 0 && unit.getKind() != 1) {
                    for (int i = playerUnits.size() - 1; i >= 0; i--) {
                        unit = (Actor2) playerUnits.elementAt(i);
                        if (unit != null && (unit.getKind() == 1 || unit.getLuck() > 0)) {
                            if (ps == -1) {
                                ps = i;
                            }
                            if (i < selectedUnit) {
                                selectedUnit = i;
                                j = true;
                                break;
                            }
                        }
                    }
                    if (!j) {
                        selectedUnit = ps;
                    }
                    return;
                }
            } else if (type == 6) {
                selectedUnit++;
                if (selectedUnit > playerUnits.size() - 1) {
                    selectedUnit = 0;
                }
                int ps = -1;
                boolean j = false;
                Actor2 unit = (Actor2) playerUnits.elementAt(selectedUnit);
                if (unit == null || unit.getLuck() <= 0 && unit.getKind() != 1) {
                    for (int i = 0; i < playerUnits.size(); i++) {
                        unit = (Actor2) playerUnits.elementAt(i);
                        if (unit != null && (unit.getKind() == 1 || unit.getLuck() > 0)) {
                            if (ps == -1) {
                                ps = i;
                            }
                            if (i > selectedUnit) {
                                selectedUnit = i;
                                j = true;
                                break;
                            }
                        }
                    }
                    if (!j) {
                        selectedUnit = ps;
                    }
                    return;
                }
            }
        } else {
            Actor2 unit = (Actor2) playerUnits.elementAt(selectedUnit);
            if (unit != null) {
                // The ally's own kind is passed as deployPartner, so the submission carries a
                // different deployPartner value for each kind of ally.
                useSkill(unit.getId(), unit.getKind(), getActionType(), selectedAction);
            }
        }
    }
    /**
     * Round-start driver. In auto-battle, the player's unit uses the
     * stored auto settings, kind 2 units roll their action pattern
     * (plain attack / skill / support) and other units use their own
     * auto settings; without auto-battle only kind 2 units act. Stops
     * at the first unit for which the round manager accepts an action.
     */
    public void onRoundStart() {
        // p holds the result of the most recent submission call and keeps its value for units that
        // submit nothing. It is checked after each unit.
        boolean p = false;
        Object iter = null;
        for (int i = 0; i < playerUnits.size(); i++) {
            Actor2 ap = (Actor2) playerUnits.elementAt(i);
            if (ap != null) {
                // With auto-fight every unit is considered; without it, only kind 2 units that
                // report isDead() and have positive luck act.
                if (mainUnit.isAutoFight()) {
                    if (ap.getKind() == 1) {
                        // setting is the GameScreen.bonusAttr array itself, not a copy, so the
                        // fallbacks below write into the shared array, and the next auto round
                        // starts from the changed values.
                        int[] setting = GameScreen.bonusAttr;
                        // In the positions that onSkillUsed fills with deployPartner, skill and
                        // item, a skill or item of 0, or a skill of 7 or 8, falls back to skill 1
                        // with the other two set to 0.
                        if (setting[2] == 0 || setting[3] == 0 || setting[2] == 7 || setting[2] == 8) {
                            setting[1] = 0;
                            setting[2] = 1;
                            setting[3] = 0;
                        }
                        // Skill value 2 needs an entry in ap.getSprites() whose getLevel equals
                        // setting[3], and a defense at least as high as the value
                        // SkillEffects.scaleByLevel computes. For example, defense 30 against a
                        // computed 40 falls back to skill 1, as do defense 0 and a missing entry.
                        if (setting[2] == 2) {
                            GameState skilled = null;
                            GameState[] skilledSet = ap.getSprites();
                            for (int j = 0; j < skilledSet.length; j++) {
                                GameState s = skilledSet[j];
                                if (s == null) {
                                    continue;
                                }
                                if (s.getLevel() == setting[3]) {
                                    skilled = s;
                                    break;
                                }
                            }
                            if (skilled == null || ap.getDefense() == 0
                                    || ap.getDefense() < SkillEffects.scaleByLevel(ap.getLevel(), skilled.getScore(),
                                            skilled.getLives(), skilled.getSpeed())) {
                                setting[1] = 0;
                                setting[2] = 1;
                                setting[3] = 0;
                            }
                        }
                        // The target is MathUtil.randomInt(enemyUnits.size()), a value drawn from
                        // the enemy count, not a chosen unit id.
                        p = battle.submitLocalAction(MathUtil.randomInt(enemyUnits.size()), setting[1], setting[2],
                                setting[3]);
                    } else {
                        // Kind 2 units that report isDead() choose a behaviour by a roll against
                        // getPath(). rt in (paths[0], paths[1]] gives 1, in (paths[2], paths[3]]
                        // gives 2, and in (paths[4], paths[5]] gives 3; anything else, or a null
                        // path, keeps 1. For example, paths {0,50,50,80,80,100} with rt 65 gives
                        // 2.
                        if (ap.getKind() == 2 && ap.isDead()) {
                            int rt = MathUtil.randomInt(100);
                            int[] paths = ap.getPath();
                            int angle = 1;
                            if (paths != null) {
                                if (rt > paths[0] && rt <= paths[1]) {
                                    angle = 1;
                                } else if (rt > paths[2] && rt <= paths[3]) {
                                    angle = 2;
                                } else if (rt > paths[4] && rt <= paths[5]) {
                                    angle = 3;
                                }
                            }
                            // Behaviour 1 reuses the same rt to choose a skill: the first non-null
                            // entry whose (getCoins, getTimer] contains rt is submitted as type 2
                            // with its level. If no entry contains rt, nothing is submitted for
                            // this unit. Without a sprite array, a plain type 1 is sent.
                            if (angle == 1) {
                                if (ap.getSprites() != null) {
                                    for (int j = 0; j < ap.getSprites().length; j++) {
                                        GameState ss = ap.getSprites()[j];
                                        if (ss == null) {
                                            continue;
                                        }
                                        if (rt > ss.getCoins() && rt <= ss.getTimer()) {
                                            int tid = MathUtil.randomInt(enemyUnits.size());
                                            p = battle.updateUnit(ap.getId(), tid, 0, 2, ss.getLevel());
                                            break;
                                        }
                                    }
                                } else {
                                    int tid = MathUtil.randomInt(enemyUnits.size());
                                    p = battle.updateUnit(ap.getId(), tid, 0, 1, 0);
                                }
                            } else if (angle == 2) {
                                int tid = MathUtil.randomInt(enemyUnits.size());
                                p = battle.updateUnit(ap.getId(), tid, 0, 1, 0);
                            } else if (angle == 3) {
                                // In behaviour 3, unit id 829 targets the ally returned by
                                // findMostWoundedAlly, or sends (0, 2, 5, 0) when there is none.
                                // Other units target findRandomAlly and fall back to a plain type
                                // 1 on a random enemy.
                                if (ap.getId() == 829) {
                                    Actor2 def = findMostWoundedAlly(ap.getDepth());
                                    if (def != null) {
                                        p = battle.updateUnit(ap.getId(), def.getId(), def.getKind(), 3, 14);
                                    } else {
                                        p = battle.updateUnit(ap.getId(), 0, 2, 5, 0);
                                    }
                                } else {
                                    Actor2 rp = findRandomAlly(ap.getDepth());
                                    if (rp != null) {
                                        p = battle.updateUnit(ap.getId(), rp.getId(), rp.getKind(), 3, 14);
                                    } else {
                                        int tid = MathUtil.randomInt(enemyUnits.size());
                                        p = battle.updateUnit(ap.getId(), tid, 0, 1, 0);
                                    }
                                }
                            }
                        } else {
                            // Other auto units read their setting from
                            // GameScreen.setCrit(ap.getId()). Here the first fallback resets only
                            // xs[2] and xs[3] and keeps xs[1], unlike the main unit's fallback,
                            // while the skill check resets all three.
                            int[] xs = GameScreen.setCrit(ap.getId());
                            if (xs[2] == 0 || xs[3] == 0 || xs[2] == 7 || xs[2] == 8) {
                                xs[2] = 1;
                                xs[3] = 0;
                            }
                            if (xs[2] == 2) {
                                GameState skilled = null;
                                GameState[] skilledSet = ap.getSprites();
                                for (int n = 0; n < skilledSet.length; n++) {
                                    GameState s = skilledSet[n];
                                    if (s == null) {
                                        continue;
                                    }
                                    if (s.getLevel() == xs[3]) {
                                        skilled = s;
                                        break;
                                    }
                                }
                                if (skilled == null || ap.getDefense() == 0
                                        || ap.getDefense() < SkillEffects.scaleByLevel(ap.getLevel(),
                                                skilled.getScore(), skilled.getLives(), skilled.getSpeed())) {
                                    xs[1] = 0;
                                    xs[2] = 1;
                                    xs[3] = 0;
                                }
                            }
                            p = battle.updateUnit(ap.getId(), MathUtil.randomInt(enemyUnits.size()), xs[1], xs[2],
                                    xs[3]);
                        }
                    }
                } else if (ap.isDead() && ap.getLuck() > 0 && ap.getKind() == 2) {
                    int rt = MathUtil.randomInt(100);
                    int[] paths = ap.getPath();
                    int angle = 1;
                    if (paths != null) {
                        if (rt > paths[0] && rt <= paths[1]) {
                            angle = 1;
                        } else if (rt > paths[2] && rt <= paths[3]) {
                            angle = 2;
                        } else if (rt > paths[4] && rt <= paths[5]) {
                            angle = 3;
                        }
                    }
                    if (angle == 1) {
                        if (ap.getSprites() != null) {
                            for (int j = 0; j < ap.getSprites().length; j++) {
                                GameState ss = ap.getSprites()[j];
                                if (ss == null) {
                                    continue;
                                }
                                if (rt > ss.getCoins() && rt <= ss.getTimer()) {
                                    int tid = MathUtil.randomInt(enemyUnits.size());
                                    p = battle.updateUnit(ap.getId(), tid, 0, 2, ss.getLevel());
                                    break;
                                }
                            }
                        } else {
                            int tid = MathUtil.randomInt(enemyUnits.size());
                            p = battle.updateUnit(ap.getId(), tid, 0, 1, 0);
                        }
                    } else if (angle == 2) {
                        int tid = MathUtil.randomInt(enemyUnits.size());
                        p = battle.updateUnit(ap.getId(), tid, 0, 1, 0);
                    } else if (angle == 3) {
                        if (ap.getId() == 829) {
                            Actor2 def = findMostWoundedAlly(ap.getDepth());
                            if (def != null) {
                                p = battle.updateUnit(ap.getId(), def.getId(), def.getKind(), 3, 14);
                            } else {
                                p = battle.updateUnit(ap.getId(), 0, 2, 5, 0);
                            }
                        } else {
                            Actor2 rp = findRandomAlly(ap.getDepth());
                            if (rp != null) {
                                p = battle.updateUnit(ap.getId(), rp.getId(), rp.getKind(), 3, 14);
                            } else {
                                int tid = MathUtil.randomInt(enemyUnits.size());
                                p = battle.updateUnit(ap.getId(), tid, 0, 1, 0);
                            }
                        }
                    }
                }
            }
            // The first accepted submission moves to state 100 and ends the loop, so the remaining
            // units are not offered a turn here. mainUnit.resetAction() runs just as after a
            // manual submission.
            if (p) {
                setState(100);
                mainUnit.resetAction();
                break;
            }
        }
    }
    /**
     * Submits a player action; see
     * {@link #onSkillUsed(int, int, int, int, int)}.
     */
    public void useSkill(int id, int deployPartner, int skill, int item) {
        onSkillUsed(id, deployPartner, skill, item, 0);
    }
    /**
     * Submits a player action according to the current state: via
     * {@link RoundManager#submitLocalAction} for the main unit's
     * states, via {@link RoundManager#submitUnitAction} for the
     * current unit's states. The last argument is not used.
     */
    public void onSkillUsed(int id, int deployPartner, int skill, int item, int screenCoordinates) {
        // States 12, 1, 2, 16 and 10 are mainUnit's choices: the values are passed to
        // GameScreen.setBonusAttr and then submitted. An accepted submission moves to state 100,
        // and a rejected one returns to state 0 so the menu is rebuilt.
        if (state == 12 || state == 1 || state == 2 || state == 16 || state == 10) {
            GameScreen.setBonusAttr(id, deployPartner, skill, item);
            if (battle.submitLocalAction(id, deployPartner, skill, item)) {
                setState(100);
                mainUnit.resetAction();
            } else {
                setState(0);
            }
        } else if (state == 15 || state == 3 || state == 5 || state == 11) {
            // States 15, 3, 5 and 11 pass currentUnit's id and the choice to GameScreen.setCoords
            // before submitUnitAction. Any other state submits nothing.
            GameScreen.setCoords(currentUnit.getId(), id, deployPartner, skill, item);
            if (battle.submitUnitAction(id, deployPartner, skill, item)) {
                setState(100);
                mainUnit.resetAction();
            } else {
                setState(0);
            }
        }
    }
    /** Delegates to the superclass. */
    public void putUnit(int offset, Object data) {
        // A non-null data value that is not an Actor2 makes the cast throw ClassCastException.
        super.putUnit(offset, (Actor2) data);
    }
    /**
     * Reports the round's results to the server (packets 2001, 2031,
     * 2032, 2006, the build-version packet and 50).
     */
    public void onCancel() {
        // now is taken before any packet is built and is appended to the last packet, so it
        // records when reporting began.
        long now = System.currentTimeMillis();
        StringBuffer buf = new StringBuffer();
        StringBuffer setG = new StringBuffer();
        // In every packet, records end with `B1! and fields are separated by `B2@, with `B3# used
        // inside nested records. Packet 2001 carries the battle's counters, start first and total
        // second.
        Enumeration iter = battle.getCounters();
        while (iter.hasMoreElements()) {
            Counter a = (Counter) iter.nextElement();
            buf.append(a.getStart());
            buf.append("`B2@");
            buf.append(a.getTotal());
            buf.append("`B1!");
        }
        // Packets 2001, 2031 and 2032 are each sent only when they hold at least one record. The
        // buffer is then replaced, so the next packet starts empty.
        if (buf.length() > 0) {
            GameScreen.getNetwork().send(2001, buf.toString());
            buf = new StringBuffer();
        }
        // Packet 2031 writes the local unit's counters with total first and start second, the
        // reverse of 2001.
        iter = battle.getLocalUnit().getCounters();
        while (iter.hasMoreElements()) {
            Counter a = (Counter) iter.nextElement();
            buf.append(a.getTotal());
            buf.append("`B2@");
            buf.append(a.getStart());
            buf.append("`B1!");
        }
        if (buf.length() > 0) {
            GameScreen.getNetwork().send(2031, buf.toString());
            buf = new StringBuffer();
        }
        // Packet 2032 has one record for each counter of each unit in getUnitsById, and each
        // record ends with that unit's getStatusInt; a unit with three counters yields three
        // records.
        Hashtable b = battle.getUnitsById();
        iter = b.elements();
        while (iter.hasMoreElements()) {
            Actor a = (Actor) iter.nextElement();
            Enumeration bIter = a.getCounters();
            while (bIter.hasMoreElements()) {
                Counter ad = (Counter) bIter.nextElement();
                buf.append(ad.getStart());
                buf.append("`B2@");
                buf.append(ad.getTotal());
                buf.append("`B2@");
                buf.append(a.getStatusInt());
                buf.append("`B1!");
            }
        }
        if (buf.length() > 0) {
            GameScreen.getNetwork().send(2032, buf.toString());
            buf = new StringBuffer();
        }
        // Packet 2006 opens with thirteen player fields, each followed by `B2@, with getLuck
        // written first and again seventh, and then `B1!.
        setG.append(WorldScene.getPlayer().getLuck());
        setG.append("`B2@");
        setG.append(WorldScene.getPlayer().getDefense());
        setG.append("`B2@");
        setG.append(WorldScene.getPlayer().getWeight());
        setG.append("`B2@");
        setG.append(WorldScene.getPlayer().getAgility());
        setG.append("`B2@");
        setG.append(WorldScene.getPlayer().getShield());
        setG.append("`B2@");
        setG.append(WorldScene.getPlayer().getSpirit());
        setG.append("`B2@");
        setG.append(WorldScene.getPlayer().getLuck());
        setG.append("`B2@");
        setG.append(WorldScene.getPlayer().getAttack());
        setG.append("`B2@");
        setG.append(WorldScene.getPlayer().getMastery());
        setG.append("`B2@");
        setG.append(WorldScene.getPlayer().getCharm());
        setG.append("`B2@");
        setG.append(WorldScene.getPlayer().getCrit());
        setG.append("`B2@");
        setG.append(WorldScene.getPlayer().getMorale());
        setG.append("`B2@");
        setG.append(WorldScene.getPlayer().getFocus());
        setG.append("`B2@");
        setG.append("`B1!");
        // Each non-null sub-unit adds fifteen fields, each followed by `B3#, and closes with `B2@;
        // its luck appears third and again ninth.
        CharacterRole[] ets = WorldScene.getPlayer().getSubUnits();
        for (int j = 0; j < ets.length; j++) {
            CharacterRole et = ets[j];
            if (et != null) {
                setG.append(et.getId());
                setG.append("`B3#");
                setG.append(et.getRank());
                setG.append("`B3#");
                setG.append(et.getLuck());
                setG.append("`B3#");
                setG.append(et.getDefense());
                setG.append("`B3#");
                setG.append(et.getWeight());
                setG.append("`B3#");
                setG.append(et.getAgility());
                setG.append("`B3#");
                setG.append(et.getShield());
                setG.append("`B3#");
                setG.append(et.getSpirit());
                setG.append("`B3#");
                setG.append(et.getLuck());
                setG.append("`B3#");
                setG.append(et.getAttack());
                setG.append("`B3#");
                setG.append(et.getMastery());
                setG.append("`B3#");
                setG.append(et.getCharm());
                setG.append("`B3#");
                setG.append(et.getCrit());
                setG.append("`B3#");
                setG.append(et.getMorale());
                setG.append("`B3#");
                setG.append(et.getFocus());
                setG.append("`B3#");
                setG.append("`B2@");
            }
        }
        // setG already holds the thirteen player fields at this check, so packet 2006 is sent each
        // time onCancel gets this far.
        setG.append("`B1!");
        if (setG.length() > 0) {
            GameScreen.getNetwork().send(2006, setG.toString());
            setG = null;
        }
        // The outcome field is 2 when the local unit is visible, otherwise 1 when heroSide equals
        // mainUnit's id, otherwise 0. Visibility is tested first, so a visible local unit reports
        // 2 even after a win.
        if (battle.getLocalUnit().isVisible()) {
            buf.append("2");
        } else if (mainUnit.getId() == heroSide) {
            buf.append("1");
        } else {
            buf.append("0");
        }
        buf.append("`B1!");
        // Each non-null local slot adds its getStatusInt and getHealth, joined by `B3#, as one
        // record.
        Vector slots = battle.getLocalSlots();
        for (int i = 0; i < slots.size(); i++) {
            Actor a = (Actor) slots.elementAt(i);
            if (a != null) {
                buf.append(a.getStatusInt());
                buf.append("`B3#");
                buf.append(a.getHealth());
                buf.append("`B2@");
            }
        }
        buf.append("`B1!");
        // mainUnit's record has five fields: id, luck, defense, the world player's step and the
        // battle power.
        buf.append(mainUnit.getId());
        buf.append("`B2@");
        buf.append(mainUnit.getLuck());
        buf.append("`B2@");
        buf.append(mainUnit.getDefense());
        buf.append("`B2@");
        buf.append(WorldScene.player.getStep());
        buf.append("`B2@");
        buf.append(mainUnit.getBattlePower());
        buf.append("`B1!");
        // The unit table is walked again with seven fields per unit. The fourth field is 0 when
        // hasHp() is true and 1 otherwise.
        iter = b.elements();
        while (iter.hasMoreElements()) {
            Actor a = (Actor) iter.nextElement();
            buf.append(a.getStatusInt());
            buf.append("`B3#");
            buf.append(a.getShield());
            buf.append("`B3#");
            buf.append(a.getWeight());
            buf.append("`B3#");
            if (a.hasHp()) {
                buf.append(0);
            } else {
                buf.append(1);
            }
            buf.append("`B3#");
            buf.append(a.getHealth());
            buf.append("`B3#");
            buf.append(a.getTier());
            buf.append("`B3#");
            buf.append(a.getLimit());
            buf.append("`B2@");
        }
        buf.append("`B1!");
        // buf already holds the outcome digit, so this check passes. The message number for this
        // packet comes from GameScreen.buildVersion, not from a literal.
        if (buf.length() > 0) {
            buf.append(now);
            buf.append("`B1!");
            GameScreen.getNetwork().send(GameScreen.buildVersion, buf.toString());
            buf = null;
        }
        // Packet 50 carries the source's id and is sent only when heroSide equals mainUnit's id
        // and getSlotIndex() is 1.
        if (mainUnit.getId() == heroSide && battle != null
                && battle.getSlotIndex() == 1) {
            GameScreen.getNetwork().send(50, new StringBuffer().append("").append(source.getId()).toString());
        }
    }
    /** Forwards to {@link RoundManager#countReadyUnits(int)}. */
    public int getDeputyCount(int side) {
        return battle.countReadyUnits(side);
    }
    /** Forwards to {@link RoundManager#isSingleReadySlot()}. */
    public boolean canPersuade() {
        return battle.isSingleReadySlot();
    }
    /**
     * @return the status of the round manager's next unit, or null if
     *         there is none or reading it throws a NullPointerException.
     */
    public Actor2 getDefaultUnit() {
        // selectNextUnit is called twice, once to test and once to read. If the second call
        // returns null, the NullPointerException from getSprite is caught and null is returned.
        if (battle == null || battle.selectNextUnit() == null) {
            return null;
        }
        try {
            return battle.selectNextUnit().getSprite();
        } catch (NullPointerException e) {
            return null;
        }
    }
    /** Forwards to {@link RoundManager#getRemainingSeconds()}. */
    protected long getCountdown() {
        // Like the other forwarders below, this reads battle, so it needs a battle created by
        // runBattle and not yet cleared by teardown.
        return battle.getRemainingSeconds();
    }
    /** Forwards to {@link RoundManager#getCounter(int)}. */
    protected int getItemUsed(int slot) {
        return battle.getCounter(slot);
    }
    /** Forwards to {@link RoundManager#containsPendingId(int)}. */
    protected boolean isExcluded(int id) {
        return battle.containsPendingId(id);
    }
}
