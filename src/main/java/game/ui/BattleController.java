/*
 * Runs the player's side of a turn-based battle screen. The key handlers collect one command per
 * player-side unit in busyEntries, keyed by unit depth; once every living unit has one,
 * onSkillUsed joins them into one delimited string and sends it with code 2013. onMessage applies
 * incoming server data: it queues actions, adds units, updates unit state from "`B1!"/"`B2@"
 * records and records where to go after the fight. setOffset acts as the state machine's tick: it
 * moves from states -101/-100 into play, state 0 into a menu, 100 into 101 after resolving
 * actions, and 103 into teardown and the next panel.
 */
package game.ui;

import app.core.ActorSprite;
import app.core.DialogWindow;
import app.core.Window;
import app.model.GameState;
import app.model.Packet;
import app.util.MathUtil;
import app.util.TextHelper;
import app.game.GameScreen;
import game.sprite.Actor2;
import game.sprite.CharacterRole;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BattleController extends FightScreen {
	/**
	 * startBattle tests getFightType() against the literal 21, which equals this value.
	 */
	public static final int KIND_TEAM = 21;

	public static final int KIND_SOLO = 11;

	public static final int KIND_DUO = 12;

	public static final int KIND_RAID = 16;

	public static final int KIND_ARENA = 17;

	public static final int KIND_BOSS = 18;

	public static final int KIND_EVENT = 19;

	public static final int KIND_GUILD = 20;

	/**
	 * Static, so every instance shares it; getCountdown measures against it.
	 */
	protected static long timeoutMillis = 60000L;

	/**
	 * Static and shared; the constructor and each endRound reset it, so the countdown restarts
	 * every round.
	 */
	protected static long startTime = 0L;

	/**
	 * Set by message 5 and read by message 6, which acts only while it is positive and then resets
	 * it to 0.
	 */
	private int pendingSlot;

	/**
	 * Maps Integer unit depth to an int[8] command record; getDefaultUnit and allUnitsDone skip
	 * any depth found here.
	 */
	private Hashtable busyEntries;

	/**
	 * Unit ids stored as Integer keys with empty-string values; isExcluded only tests membership.
	 */
	private Hashtable handledIds;

	/**
	 * Set by message 2008; in state 103 it is consulted only if no retry task is set.
	 */
	private boolean hasFallbackList;

	private String[] fallbackIds;

	/**
	 * Set by message 2017; in state 103 it takes priority over the fallback list.
	 */
	private boolean hasRetryTask;

	private String retryTarget;

	private int retryDelay;

	private int retryCount;

	/**
	 * Also resets the shared start time, so a new controller's countdown starts from its
	 * construction.
	 */
	public BattleController(Window window, int id) {
		super(window, id);
		startTime = System.currentTimeMillis();
		busyEntries = new Hashtable(1);
		handledIds = new Hashtable(1);
	}

	/**
	 * setOffset calls this when state is -101 and it ends in state -102, so it runs once. Fight
	 * type 21 gives status 3 to both the player and the main unit; every other type gives status
	 * 2.
	 */
	public void startBattle() {
		mainUnit = WorldScene.getPlayer().getActor();
		layoutPlayerUnits();
		layoutEnemyUnits();
		bannerPhase = 3;
		if (getFightType() == 21) {
			WorldScene.getPlayer().setStatus(3);
			mainUnit.setStatus(3);
		} else {
			WorldScene.getPlayer().setStatus(2);
			mainUnit.setStatus(2);
		}
		setState(-102);
	}

	/**
	 * Whole seconds left, truncated toward zero: with 60000 ms and 45500 ms elapsed, 14500 / 1000
	 * gives 14. At 60500 ms elapsed it gives 0, and from 61000 ms on it goes negative.
	 */
	protected long getCountdown() {
		return (timeoutMillis - (System.currentTimeMillis() - startTime)) / 1000L;
	}

	/**
	 * Re-reads the records that message 2015 stored in actionData, passing fields 0, 6, 5, 4, 7,
	 * 9, 10 and 11 to clearStatuses. Each record must have at least 12 fields, or the array index
	 * fails.
	 */
	public void endRound() {
		String[] parts = TextHelper.splitString(actionData, "`B1!");
		if (parts.length > 0) {
			Object unused = null;
			for (int i = 0; i < parts.length; i++) {
				String[] fields = TextHelper.splitString(parts[i], "`B2@");
				clearStatuses(MathUtil.parseInt(fields[0]), MathUtil.parseInt(fields[6]) == 1,
						MathUtil.parseInt(fields[5]) == 1, MathUtil.parseInt(fields[4]) == 1,
						MathUtil.parseInt(fields[7]) == 1, MathUtil.parseInt(fields[9]) == 1,
						MathUtil.parseInt(fields[10]) == 1, MathUtil.parseInt(fields[11]) == 1);
			}
		}
		super.endRound();
		// The timer restarts only after the superclass has finished the round.
		startTime = System.currentTimeMillis();
	}

	/**
	 * The superclass update runs first, so the state checks below see its result.
	 */
	public void setOffset(int offset) {
		super.setOffset(offset);
		if (state == -101) {
			startBattle();
		}
		if (state == -100) {
			initBattle();
		}
		// loaded is set by message 6163; it resets both statuses, returns to the parent panel and
		// shows a dialog.
		if (loaded) {
			WorldScene.getPlayer().setStatus(0);
			mainUnit.setStatus(0);
			Window.manager.pushPanel(parent);
			Window.manager
					.showDialog(new DialogWindow("\u670d\u52a1\u5668\u5df2\u91cd\u542f\uff0c\u6218\u6597\u81ea\u52a8\u7ed3\u675f\uff0c\u8bf7\u91cd\u65b0\u53d1\u542f\u6218\u6597\u3002", 11,
							this));
		}
		// The steps below advance only while isBusy() is false.
		if (!isBusy()) {
			actionCounter++;
			// A null default unit means every unit already has a command, and the state stays 0.
			if (state == 0) {
				ActorSprite unit = getDefaultUnit();
				if (unit != null) {
					// Sprite type 1 gets the six-entry menu and state 1; other units get the
					// default menu and state 3, which onCommandKey handles differently.
					if (unit.getSpriteType() == 1) {
						initMenu(new int[] { 0, 1, 2, 3, 4, 5 });
						setState(1);
					} else {
						initDefaultMenu();
						setState(3);
					}
				}
			} else if (state == 100) {
				// Message 1 sets state 100; moving straight to 101 keeps the action queue from
				// being resolved twice.
				resolveActions();
				state = 101;
			} else if (state == 103) {
				onCancel();
				WorldScene.getPlayer().setStatus(0);
				mainUnit.setStatus(0);
				if (hasRetryTask) {
					// retryTarget is sent with code 102, and retryDelay, read from field 3, is
					// passed as the map to load.
					GameScreen.getNetwork().send(102, retryTarget);
					MapLoadScreen mapScreen = new MapLoadScreen(parent);
					mapScreen.pendingNotice = true;
					mapScreen.loadMapByName(retryDelay);
					Window.manager.pushPanel(mapScreen);
					GameScreen.isPaused3();
				} else if (hasFallbackList) {
					MessageScreen messageScreen = new MessageScreen(parent, fallbackIds);
					Window.manager.pushPanel(messageScreen);
				} else if (getFightType() == 21 && yinYangMode) {
					MapLoadScreen mapScreen = new MapLoadScreen(parent);
					mapScreen.loadMapWithRoleInfo(-1);
					Window.manager.pushPanel(mapScreen);
					GameScreen.isPaused3();
				} else {
					Window.manager.pushPanel(parent);
				}
				// The current menu action then adds a follow-up: action 0 sends code 616 with the
				// player's id, and action 1 reads fields 2 and 3 of the first cached record, like
				// message 2017.
				if (menuActions[menuSelect] == 0) {
					Window.manager.showDialog(new DialogWindow("\u81ea\u52a8\u5403\u836f\u4e2d", 1, this));
					GameScreen.getNetwork().send(616, String.valueOf(GameScreen.player.getId()));
				} else if (menuActions[menuSelect] == 1 && EventPage.cachedBuffer != null) {
					String[] parts = TextHelper.splitString(EventPage.cachedBuffer.toString(), "#");
					if (parts.length > 0) {
						String[] fields = TextHelper.splitString(parts[0], "|");
						GameScreen.getNetwork().send(102, fields[2]);
						MapLoadScreen mapScreen = new MapLoadScreen(parent);
						mapScreen.pendingNotice = true;
						mapScreen.loadMapByName(MathUtil.parseInt(fields[3]));
						Window.manager.pushPanel(mapScreen);
						GameScreen.isPaused3();
					}
				} else if (menuActions[menuSelect] == 2) {
				}
				// Teardown runs on every path through state 103, whichever panel was pushed.
				GameScreen.soundPlayer.setPanelVisible(false, false);
				resetPlayerUnits();
				releaseAssets();
			}
		}
	}

	/**
	 * The unit from takeUnit replaces the slot whose depth equals key, taking that slot's base
	 * position. Player slots are searched first, and an enemy slot also mirrors it. If no slot
	 * matches, the unit only plays the effect.
	 */
	public void selectPrevious(int key) {
		ActorSprite unit = takeUnit(key);
		if (unit == null) {
			return;
		}
		unit.playAnimation(GameScreen.skillEffects[0], true);
		if (playerUnits != null) {
			Object unused = null;
			for (int i = 0; i < playerUnits.size(); i++) {
				Actor2 slotUnit = (Actor2) playerUnits.elementAt(i);
				if (slotUnit != null && slotUnit.getDepth() == key) {
					unit.setBase(slotUnit.getX(), slotUnit.getY());
					playerUnits.setElementAt(unit, i);
					return;
				}
			}
		}
		if (enemyUnits != null) {
			Object unused = null;
			for (int i = 0; i < enemyUnits.size(); i++) {
				Actor2 slotUnit = (Actor2) enemyUnits.elementAt(i);
				if (slotUnit != null && slotUnit.getDepth() == key) {
					unit.setMirror(2);
					unit.setBase(slotUnit.getX(), slotUnit.getY());
					enemyUnits.setElementAt(unit, i);
					return;
				}
			}
		}
	}

	/**
	 * Each of eight key pairs, a letter code plus a digit code from 49 to 56 ('1' to '8'), picks
	 * menu entry 0 to 7 if it is enabled. It then calls itself again as a left-soft-key confirm
	 * with action 8. Entries 0 to 2 skip the length check that entries 3 to 7 make.
	 */
	public void onCommandKey(int key, int action) {
		if (key != 114 && key != 49) {
			if (key != 116 && key != 50) {
				if (key != 121 && key != 51) {
					if (key != 102 && key != 52) {
						if (key != 103 && key != 53) {
							if (key != 104 && key != 54) {
								if (key != 118 && key != 55) {
									if (key != 98 && key != 56) {
										// This is the confirm path, taken for action 8 or the left
										// soft key; the right soft key does nothing here.
										if (action != 8 && key != Window.getSoftKeyLeft()) {
											if (key != Window.getSoftKeyRight()) {
												// Up moves one step. If that entry is disabled, the
												// scan runs from the end to find the nearest enabled
												// entry below it, or else wraps to the highest
												// enabled one. With {0,1,1,0} and selection 3, up
												// lands on 2, which is disabled, so the scan picks
												// 0.
												if (action == 1) {
													selectAction(selectedIndex - 1);
													if (menuDisabled[selectedIndex] == 1) {
														int firstEnabled = -1;
														for (int idx = menuDisabled.length
																- 1; idx >= 0; idx--) {
															if (firstEnabled == -1 && menuDisabled[idx] == 0) {
																firstEnabled = idx;
															}
															if (idx < selectedIndex && menuDisabled[idx] == 0) {
																selectAction(idx);
																break;
															}
														}
														if (menuDisabled[selectedIndex] == 1) {
															selectAction(firstEnabled);
														}
														return;
													}
												} else if (action == 6) {
													selectAction(selectedIndex + 1);
													if (menuDisabled[selectedIndex] == 1) {
														int firstEnabled = -1;
														for (int idx = 0; idx < menuDisabled.length; idx++) {
															if (firstEnabled == -1 && menuDisabled[idx] == 0) {
																firstEnabled = idx;
															}
															if (idx > selectedIndex && menuDisabled[idx] == 0) {
																selectAction(idx);
																break;
															}
														}
														if (menuDisabled[selectedIndex] == 1) {
															selectAction(firstEnabled);
														}
														return;
													}
												}
											}
										} else if (state == 1) {
											if (getActionType() != 5 && getActionType() != 4) {
												if (getActionType() == 3) {
													showItemList();
													setState(6);
												} else if (getActionType() == 2) {
													// The skill list takes mainUnit's sprites but
													// currentUnit's level, shield, weight and agility.
													showSkillList(mainUnit.getSprites(), currentUnit.getLevel(),
															currentUnit.getShield(), currentUnit.getWeight(),
															currentUnit.getAgility());
													setState(7);
												} else if (getActionType() == 7) {
													showDeputyList(GameScreen.deputyList);
													setState(10);
												} else {
													selectFirstEnemyUnit();
													setState(2);
												}
											} else {
												Actor2 target = (Actor2) enemyUnits.elementAt(selectedUnit);
												onSkillUsed(target.getId(), target.getKind(), getActionType(),
														selectedAction, target.getDepth());
											}
										} else if (state == 3) {
											if (getActionType() == 5 || getActionType() == 4) {
												Actor2 target = (Actor2) enemyUnits.elementAt(selectedUnit);
												onSkillUsed(target.getId(), target.getKind(), getActionType(),
														selectedAction, target.getDepth());
											} else if (getActionType() == 3) {
												showItemList();
												setState(8);
											} else if (getActionType() == 8) {
												showDeputyList(GameScreen.deputyList);
												setState(11);
											} else if (getActionType() == 2) {
												showSkillList(currentUnit.getSprites(), currentUnit.getLevel(),
														currentUnit.getShield(), currentUnit.getWeight(),
														currentUnit.getAgility());
												setState(9);
											} else {
												setState(5);
												selectFirstEnemyUnit();
											}
										}
									} else if (menuDisabled.length >= 8 && menuDisabled[7] != 1) {
										selectedIndex = 7;
										onCommandKey(Window.getSoftKeyLeft(), 8);
									}
								} else if (menuDisabled.length >= 7 && menuDisabled[6] != 1) {
									selectedIndex = 6;
									onCommandKey(Window.getSoftKeyLeft(), 8);
								}
							} else if (menuDisabled.length >= 6 && menuDisabled[5] != 1) {
								selectedIndex = 5;
								onCommandKey(Window.getSoftKeyLeft(), 8);
							}
						} else if (menuDisabled.length >= 5 && menuDisabled[4] != 1) {
							selectedIndex = 4;
							onCommandKey(Window.getSoftKeyLeft(), 8);
						}
					} else if (menuDisabled.length >= 4 && menuDisabled[3] != 1) {
						selectedIndex = 3;
						onCommandKey(Window.getSoftKeyLeft(), 8);
					}
				} else if (menuDisabled[2] != 1) {
					selectedIndex = 2;
					onCommandKey(Window.getSoftKeyLeft(), 8);
				}
			} else if (menuDisabled[1] != 1) {
				selectedIndex = 1;
				onCommandKey(Window.getSoftKeyLeft(), 8);
			}
		} else if (menuDisabled[0] != 1) {
			selectedIndex = 0;
			onCommandKey(Window.getSoftKeyLeft(), 8);
		}
	}

	/**
	 * Confirm commits the selected enemy and the right soft key returns to state 0. Up and down
	 * wrap around and skip null units and units with weight at or below 0.
	 */
	public void onEnemyTargetKey(int key, int action) {
		if (action == 8 || key == Window.getSoftKeyLeft()) {
			Actor2 current = (Actor2) enemyUnits.elementAt(selectedUnit);
			onSkillUsed(current.getId(), current.getKind(), getActionType(), selectedAction, current.getDepth());
			return;
		}
		if (key == Window.getSoftKeyRight()) {
			setState(0);
			return;
		}
		if (action == 1) {
			selectedUnit--;
			if (selectedUnit < 0) {
				selectedUnit = enemyUnits.size() - 1;
			}
			int firstAlive = -1;
			int found = 0;
			Actor2 current = (Actor2) enemyUnits.elementAt(selectedUnit);
			// With enemy weights {0,5,0,7} and selection 1, up gives 0, which is dead. The scan
			// from the end finds nothing alive below 0, so it wraps to 3. If no enemy is alive,
			// the selection becomes -1.
			if (current == null || current.getWeight() <= 0) {
				for (int idx = enemyUnits.size() - 1; idx >= 0; idx--) {
					Actor2 candidate = (Actor2) enemyUnits.elementAt(idx);
					if (candidate != null && candidate.getWeight() > 0) {
						if (firstAlive == -1) {
							firstAlive = idx;
						}
						if (idx < selectedUnit) {
							selectedUnit = idx;
							found = 1;
							break;
						}
					}
				}
				if (found == 0) {
					selectedUnit = firstAlive;
				}
				return;
			}
		} else if (action == 6) {
			selectedUnit++;
			if (selectedUnit > enemyUnits.size() - 1) {
				selectedUnit = 0;
			}
			int firstAlive = -1;
			int found = 0;
			Actor2 current = (Actor2) enemyUnits.elementAt(selectedUnit);
			if (current == null || current.getWeight() <= 0) {
				for (int idx = 0; idx < enemyUnits.size(); idx++) {
					Actor2 candidate = (Actor2) enemyUnits.elementAt(idx);
					if (candidate != null && candidate.getWeight() > 0) {
						if (firstAlive == -1) {
							firstAlive = idx;
						}
						if (idx > selectedUnit) {
							selectedUnit = idx;
							found = 1;
							break;
						}
					}
				}
				if (found == 0) {
					selectedUnit = firstAlive;
				}
				return;
			}
		}
	}

	/**
	 * Same cycling over player units, but it also skips kind 1 units; confirm does nothing on a
	 * null slot.
	 */
	public void onSwapKey(int key, int action) {
		if (action == 8 || key == Window.getSoftKeyLeft()) {
			Actor2 current = (Actor2) playerUnits.elementAt(selectedUnit);
			if (current != null) {
				onSkillUsed(current.getId(), current.getKind(), getActionType(), selectedAction, current.getDepth());
			}
			return;
		}
		if (key == Window.getSoftKeyRight()) {
			setState(0);
			return;
		}
		if (action == 1) {
			selectedUnit--;
			if (selectedUnit < 0) {
				selectedUnit = playerUnits.size() - 1;
			}
			int firstAlive = -1;
			int found = 0;
			Actor2 current = (Actor2) playerUnits.elementAt(selectedUnit);
			if (current == null || current.getWeight() <= 0 || current.getKind() == 1) {
				for (int idx = playerUnits.size() - 1; idx >= 0; idx--) {
					Actor2 candidate = (Actor2) playerUnits.elementAt(idx);
					if (candidate != null && candidate.getWeight() > 0 && candidate.getKind() != 1) {
						if (firstAlive == -1) {
							firstAlive = idx;
						}
						if (idx < selectedUnit) {
							selectedUnit = idx;
							found = 1;
							break;
						}
					}
				}
				if (found == 0) {
					selectedUnit = firstAlive;
				}
				return;
			}
		} else if (action == 6) {
			selectedUnit++;
			if (selectedUnit > playerUnits.size() - 1) {
				selectedUnit = 0;
			}
			int firstAlive = -1;
			int found = 0;
			Actor2 current = (Actor2) playerUnits.elementAt(selectedUnit);
			if (current == null || current.getWeight() <= 0 || current.getKind() == 1) {
				for (int idx = 0; idx < playerUnits.size(); idx++) {
					Actor2 candidate = (Actor2) playerUnits.elementAt(idx);
					if (candidate != null && candidate.getWeight() > 0 && candidate.getKind() != 1) {
						if (firstAlive == -1) {
							firstAlive = idx;
						}
						if (idx > selectedUnit) {
							selectedUnit = idx;
							found = 1;
							break;
						}
					}
				}
				if (found == 0) {
					selectedUnit = firstAlive;
				}
				return;
			}
		}
	}

	/**
	 * Player targeting differs from onSwapKey: a kind 1 unit stays selectable even with weight at
	 * or below 0, while other units need positive weight.
	 */
	public void onPlayerTargetKey(int key, int action) {
		if (action == 8 || key == Window.getSoftKeyLeft()) {
			Actor2 current = (Actor2) playerUnits.elementAt(selectedUnit);
			if (current != null) {
				onSkillUsed(current.getId(), current.getKind(), getActionType(), selectedAction, current.getDepth());
			}
			return;
		}
		if (key == Window.getSoftKeyRight()) {
			setState(0);
			return;
		}
		if (action == 1) {
			selectedUnit--;
			if (selectedUnit < 0) {
				selectedUnit = playerUnits.size() - 1;
			}
			int firstAlive = -1;
			int found = 0;
			Actor2 current = (Actor2) playerUnits.elementAt(selectedUnit);
			if (current == null || (current.getWeight() <= 0 && current.getKind() != 1)) {
				for (int idx = playerUnits.size() - 1; idx >= 0; idx--) {
					Actor2 candidate = (Actor2) playerUnits.elementAt(idx);
					if (candidate != null && (candidate.getKind() == 1 || candidate.getWeight() > 0)) {
						if (firstAlive == -1) {
							firstAlive = idx;
						}
						if (idx < selectedUnit) {
							selectedUnit = idx;
							found = 1;
							break;
						}
					}
				}
				if (found == 0) {
					selectedUnit = firstAlive;
				}
				return;
			}
		} else if (action == 6) {
			selectedUnit++;
			if (selectedUnit > playerUnits.size() - 1) {
				selectedUnit = 0;
			}
			int firstAlive = -1;
			int found = 0;
			Actor2 current = (Actor2) playerUnits.elementAt(selectedUnit);
			if (current == null || (current.getWeight() <= 0 && current.getKind() != 1)) {
				for (int idx = 0; idx < playerUnits.size(); idx++) {
					Actor2 candidate = (Actor2) playerUnits.elementAt(idx);
					if (candidate != null && (candidate.getKind() == 1 || candidate.getWeight() > 0)) {
						if (firstAlive == -1) {
							firstAlive = idx;
						}
						if (idx > selectedUnit) {
							selectedUnit = idx;
							found = 1;
							break;
						}
					}
				}
				if (found == 0) {
					selectedUnit = firstAlive;
				}
				return;
			}
		}
	}

	public void onMessage(int messageType, Object data) {
		if (messageType == 1) {
			// Message 1 starts a new resolution: pending commands are dropped and state 100 lets
			// setOffset resolve the queue.
			actionQueue = (Vector) data;
			busyEntries.clear();
			setState(100);
		} else if (messageType == 2) {
			// Message 2 ends the battle. The cached packet under "29" gets a protect end time 15
			// seconds ahead, and the winner id and server come from parts[1] and parts[2].
			Packet packet = (Packet) GameScreen.fameCache.get(String.valueOf(29));
			if (packet != null) {
				packet.setProtectEndTime(System.currentTimeMillis() + 15000L);
			}
			WorldScene.getPlayer().setStatus(0);
			WorldScene.refreshArenaStatus();
			String[] parts = (String[]) data;
			heroSide = MathUtil.parseInt(parts[1]);
			heroSideKind = MathUtil.parseInt(parts[2]);
			victory = true;
			// yinYangMode is set only when the main unit has weight 0 and the winner's id or
			// server differs from this player's; state 103 reads it.
			if (mainUnit.getWeight() == 0 && (heroSide != mainUnit.getId()
					|| heroSideKind != GameScreen.player.getServerId())) {
				yinYangMode = true;
			}
		} else if (messageType == 3) {
			// Message 3 adds a silenced unit. A getHeight2 equal to primaryUnitKind puts it on the
			// player side, taking the deputy's sprites only when they are non-null.
			Actor2 unit = (Actor2) data;
			if (unit != null) {
				unit.setSilenced(true);
				if (unit.getHeight2() == primaryUnitKind) {
					if (GameScreen.deputyList.containsKey(String.valueOf(unit.getId()))) {
						Actor2 deputy = (Actor2) GameScreen.deputyList.get(String.valueOf(unit.getId()));
						if (deputy.getSprites() != null) {
							unit.setSprites(deputy.getSprites());
						}
					}
					addPlayerUnit(unit);
					layoutPlayerUnits();
				} else {
					addEnemyUnit(unit);
					layoutEnemyUnits();
				}
			}
		} else if (messageType == 5) {
			pendingSlot = MathUtil.parseInt((String) data);
		} else if (messageType == 6) {
			// Message 6 forwards the unit to the superclass, using the pending slot as the message
			// type. Unlike message 3, sprites are set even when they are null, and the id is
			// recorded in handledIds.
			if (pendingSlot > 0) {
				Actor2 unit = (Actor2) data;
				if (unit != null) {
					if (unit.getHeight2() == primaryUnitKind) {
						Actor2 deputy = (CharacterRole) GameScreen.deputyList.get(String.valueOf(unit.getId()));
						GameState[] sprites = null;
						if (deputy != null) {
							sprites = deputy.getSprites();
						}
						unit.setSprites(sprites);
						handledIds.put(MathUtil.toInteger(unit.getId()), "");
					}
					super.onMessage(pendingSlot, unit);
					pendingSlot = 0;
				}
			}
		} else if (messageType == 2010) {
			refreshUnitFlags();
		} else if (messageType == 2015) {
			// actionData is kept so endRound can read the same records again. Each record needs 14
			// fields; field 8 is not read.
			actionData = (String) data;
			// Records are separated by "`B1!", fields within a record by "`B2@"
			String[] parts = TextHelper.splitString(actionData, "`B1!");
			if (parts.length > 0) {
				Object unused = null;
				for (int i = 0; i < parts.length; i++) {
					String[] fields = TextHelper.splitString(parts[i], "`B2@");
					applyUnitState(MathUtil.parseInt(fields[0]), MathUtil.parseInt(fields[1]),
							MathUtil.parseInt(fields[2]), MathUtil.parseInt(fields[3]), MathUtil.parseInt(fields[6]) == 1,
							MathUtil.parseInt(fields[5]) == 1, MathUtil.parseInt(fields[4]) == 1,
							MathUtil.parseInt(fields[7]) == 1, MathUtil.parseInt(fields[9]) == 1,
							MathUtil.parseInt(fields[10]) == 1, MathUtil.parseInt(fields[11]) == 1,
							MathUtil.parseInt(fields[12]) == 1, MathUtil.parseInt(fields[13]));
				}
			}
		} else if (messageType == 2017) {
			// With no cached buffer the message is ignored. Otherwise the flag is set even if the
			// buffer has no records, and fields 2 to 4 of the first record fill the retry values.
			if (EventPage.cachedBuffer == null) {
				return;
			}
			hasRetryTask = true;
			String[] parts = TextHelper.splitString(EventPage.cachedBuffer.toString(), "#");
			if (parts.length > 0) {
				String[] fields = TextHelper.splitString(parts[0], "|");
				retryTarget = fields[2];
				retryDelay = MathUtil.parseInt(fields[3]);
				retryCount = MathUtil.parseInt(fields[4]);
			}
		} else if (messageType == 2008) {
			// A null list falls back to the retry-task handling of message 2017.
			if (data == null) {
				onMessage(2017, (Object) null);
				return;
			}
			hasFallbackList = true;
			fallbackIds = (String[]) data;
		} else if (messageType == 6163) {
			loaded = true;
		} else {
			super.onMessage(messageType, data);
		}
	}

	/**
	 * Kind 2 units are recorded so isExcluded reports them; exceptions from the put are ignored.
	 */
	public void addPlayerUnit(Actor2 unit) {
		super.addPlayerUnit(unit);
		if (unit.getKind() == 2) {
			try {
				handledIds.put(MathUtil.toInteger(unit.getId()), "");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Shows the first kind 1 player unit and the first enemy at depth 1.
	 */
	public void showLeadUnits() {
		if (playerUnits != null) {
			Object unused = null;
			for (int i = 0; i < playerUnits.size(); i++) {
				Actor2 unit = (Actor2) playerUnits.elementAt(i);
				if (unit != null && unit.getKind() == 1) {
					unit.setVisible2(true);
					break;
				}
			}
		}
		if (enemyUnits != null) {
			Object unused = null;
			for (int i = 0; i < enemyUnits.size(); i++) {
				Actor2 unit = (Actor2) enemyUnits.elementAt(i);
				if (unit != null && unit.getDepth() == 1) {
					unit.setVisible2(true);
					return;
				}
			}
			return;
		}
	}

	/**
	 * For each flag currently set on a unit of either side, marks its matching done flag.
	 */
	public void refreshUnitFlags() {
		Object unused = null;
		if (playerUnits != null) {
			for (int i = 0; i < playerUnits.size(); i++) {
				Actor2 unit = (Actor2) playerUnits.elementAt(i);
				if (unit != null) {
					if (unit.isActive()) {
						unit.setActiveDone(true);
					}
					if (unit.isHeld()) {
						unit.setHeldDone(true);
					}
					if (unit.isStun()) {
						unit.setStunDone(true);
					}
					if (unit.isHit()) {
						unit.setHitDone(true);
					}
					if (unit.isGuard()) {
						unit.setGuardDone(true);
					}
					if (unit.isKnockdown()) {
						unit.setKnockdownDone(true);
					}
				}
			}
		}
		if (enemyUnits != null) {
			for (int i = 0; i < enemyUnits.size(); i++) {
				Actor2 unit = (Actor2) enemyUnits.elementAt(i);
				if (unit != null) {
					if (unit.isActive()) {
						unit.setActiveDone(true);
					}
					if (unit.isHeld()) {
						unit.setHeldDone(true);
					}
					if (unit.isStun()) {
						unit.setStunDone(true);
					}
					if (unit.isHit()) {
						unit.setHitDone(true);
					}
					if (unit.isGuard()) {
						unit.setGuardDone(true);
					}
					if (unit.isKnockdown()) {
						unit.setKnockdownDone(true);
					}
				}
			}
		}
	}

	/**
	 * Finds the first unit whose depth equals roleId, checking player units before enemies. Slot,
	 * weight, shield and frame are always overwritten, while flags are only ever set to true. The
	 * one exception is releaseHeld: it clears held first, so if both are true, held ends up set.
	 */
	public void applyUnitState(int roleId, int slot, int weight, int shield, boolean active, boolean stunned,
			boolean held, boolean knockdown, boolean hit, boolean guard, boolean airborne, boolean releaseHeld,
			int frame) {
		if (playerUnits != null) {
			Object unused = null;
			for (int i = 0; i < playerUnits.size(); i++) {
				Actor2 unit = (Actor2) playerUnits.elementAt(i);
				if (unit != null && unit.getDepth() == roleId) {
					unit.setSlot(slot);
					unit.setWeight(weight);
					unit.setShield(shield);
					if (active) {
						unit.setActive(active);
					}
					if (stunned) {
						unit.setStun(stunned);
					}
					if (releaseHeld) {
						unit.setHeld(false);
					}
					if (held) {
						unit.setHeld(held);
					}
					if (knockdown) {
						unit.setKnockdown(knockdown);
					}
					if (hit) {
						unit.setHit(hit);
					}
					if (guard) {
						unit.setGuard(guard);
					}
					if (airborne) {
						unit.setAirborne(airborne);
					}
					unit.setFrame(frame);
					return;
				}
			}
		}
		if (enemyUnits != null) {
			Object unused = null;
			for (int i = 0; i < enemyUnits.size(); i++) {
				Actor2 unit = (Actor2) enemyUnits.elementAt(i);
				if (unit != null && unit.getDepth() == roleId) {
					unit.setSlot(slot);
					unit.setWeight(weight);
					unit.setShield(shield);
					if (active) {
						unit.setActive(active);
					}
					if (stunned) {
						unit.setStun(stunned);
					}
					if (releaseHeld) {
						unit.setHeld(false);
					}
					if (held) {
						unit.setHeld(held);
					}
					if (knockdown) {
						unit.setKnockdown(knockdown);
					}
					if (hit) {
						unit.setHit(hit);
					}
					if (guard) {
						unit.setGuard(guard);
					}
					if (airborne) {
						unit.setAirborne(airborne);
					}
					unit.setFrame(frame);
					return;
				}
			}
		}
	}

	/**
	 * Returns the lowest-depth player unit that is kind 1 or has positive weight and has no
	 * command yet. With depths 3 and 1 free and 2 taken, it returns depth 1; with none free, it
	 * returns null.
	 */
	public Actor2 getDefaultUnit() {
		Actor2 result = null;
		for (int i = 0; i < playerUnits.size(); i++) {
			Actor2 candidate = (Actor2) playerUnits.elementAt(i);
			if (candidate != null && (candidate.getKind() == 1 || candidate.getWeight() > 0)
					&& !busyEntries.containsKey(MathUtil.toInteger(candidate.getDepth()))
					&& (result == null || result.getDepth() > candidate.getDepth())) {
				result = candidate;
			}
		}
		return result;
	}

	/**
	 * True when every player unit with positive weight has a command. Unlike getDefaultUnit, a
	 * kind 1 unit at weight 0 does not hold this up.
	 */
	public boolean allUnitsDone() {
		for (int i = 0; i < playerUnits.size(); i++) {
			Actor2 unit = (Actor2) playerUnits.elementAt(i);
			if (unit != null && unit.getWeight() > 0
					&& !busyEntries.containsKey(MathUtil.toInteger(unit.getDepth()))) {
				return false;
			}
		}
		return true;
	}

	// Stores the command for the next unit; once every unit has one, all commands are sent together
	public void onSkillUsed(int targetId, int targetKind, int actionType, int actionIndex, int targetDepth) {
		// If no unit is free, nothing is stored, but completion is still checked.
		Actor2 unit = getDefaultUnit();
		if (unit != null) {
			busyEntries.put(MathUtil.toInteger(unit.getDepth()), new int[] { unit.getDepth(), unit.getKind(),
					unit.getId(), targetId, targetKind, actionType, actionIndex, targetDepth });
		}
		if (allUnitsDone()) {
			// Each record is eight fields joined by "`B2@" and ended by "`B1!". For example, depth
			// 1, kind 1, id 500, target 7, kind 3, action 1, index 0 and depth 4 give
			// "1`B2@1`B2@500`B2@7`B2@3`B2@1`B2@0`B2@4`B1!". Records come out in Hashtable order,
			// not by depth.
			setState(105);
			StringBuffer buffer = new StringBuffer();
			Enumeration enumeration = busyEntries.elements();
			while (enumeration.hasMoreElements()) {
				int[] entry = (int[]) enumeration.nextElement();
				buffer.append(entry[0]);
				buffer.append("`B2@");
				buffer.append(entry[1]);
				buffer.append("`B2@");
				buffer.append(entry[2]);
				buffer.append("`B2@");
				buffer.append(entry[3]);
				buffer.append("`B2@");
				buffer.append(entry[4]);
				buffer.append("`B2@");
				buffer.append(entry[5]);
				buffer.append("`B2@");
				buffer.append(entry[6]);
				buffer.append("`B2@");
				buffer.append(entry[7]);
				buffer.append("`B1!");
			}
			GameScreen.getNetwork().send(2013, buffer.toString());
			// Clearing after the send leaves the next round with no commands.
			busyEntries.clear();
		} else {
			// Back to state 0 so setOffset opens the menu for the next free unit.
			setState(0);
		}
	}

	public void onRoundStart() {
	}

	protected int getItemUsed(int key) {
		return 0;
	}

	/**
	 * True only for ids put into handledIds by addPlayerUnit or message 6.
	 */
	protected boolean isExcluded(int key) {
		return handledIds.containsKey(MathUtil.toInteger(key));
	}
}
