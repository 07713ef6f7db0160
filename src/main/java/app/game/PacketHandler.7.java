/*
 * Decodes server text payloads into the local player, the static guild object and fresh list
 * models, then reports most updates to the listener as a numeric event code. Records are split
 * with "`B1!", items inside a record with "`B2@", and sub-fields inside an item with "`B3#". A
 * field's meaning comes only from its position, so each decoder relies on the sender's field
 * order. Most decoders change the object returned by WorldScene.getPlayer() and some also change
 * GameScreen.guild, so every decoder works on state shared across the program rather than on
 * copies.
 */
package app.game;

import app.core.EventListener;
import app.model.GameState;
import app.model.ScoreEntry;
import app.model.Settings;
import game.sprite.Actor;
import game.sprite.Actor2;
import game.sprite.CharacterRole;
import game.sprite.Unit;
import game.ui.WorldScene;
import java.util.Vector;
import app.net.ResponseHandler;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;

public class PacketHandler implements ResponseHandler {

	/**
	 * Screen instance that receives the spirit gain and cooldown carried in the full room
	 * snapshot.
	 */
	private GameScreen state;

	/**
	 * Receives an event code after a decoder runs, with the decoded list, record, string or null
	 * as payload, so the interface can react to the change.
	 */
	private EventListener dispatcher;

	/**
	 * Builds one Actor per "`B1!" record from six "`B2@" fields: owner id, name, tile x, kind,
	 * tile y and avatar. It then sends the whole Vector as event 202. When nothing is split out,
	 * no event fires.
	 */
	private void decodeItemList(String rawData) {
		String[] entries = TextHelper.splitString(rawData, "`B1!");
		if (entries != null && entries.length > 0) {
			Vector items = new Vector(entries.length, 4);

			for (int index = 0; index < entries.length; ++index) {
				String[] fields = TextHelper.splitString(entries[index], "`B2@");
				int ownerId = MathUtil.parseInt(fields[0]);
				Actor actor = new Actor();
				actor.setOwnerId(ownerId);
				actor.setName(fields[1]);
				actor.setTileX(MathUtil.parseInt(fields[2]));
				actor.setKind(MathUtil.parseInt(fields[3]));
				actor.setTileY(MathUtil.parseInt(fields[4]));
				actor.setAvatar(fields[5]);
				items.addElement(actor);
			}

			this.dispatcher.onEvent(202, items);
		}

	}

	/**
	 * Copies id, level, name, note, motto and leader into GameScreen.guild and then fires event
	 * 206. When guild is null it returns at once, so no event is sent.
	 */
	private void applyEntryFields(String rawData) {
		if (GameScreen.guild == null) {
			return;
		}
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			GameScreen.guild.setGuildId(MathUtil.parseInt(parts[0]));
			GameScreen.guild.setGuildLevel(MathUtil.parseInt(parts[1]));
			GameScreen.guild.setGuildName(parts[2]);
			GameScreen.guild.setGuildNote(parts[3]);
			GameScreen.guild.setGuildMotto(parts[4]);
			GameScreen.guild.setGuildLeader(parts[5]);
		}
		this.dispatcher.onEvent(206, (Object) null);
	}

	/**
	 * Fills in fund, tag, region and status on the existing guild object. It sends no event and
	 * does nothing while guild is null.
	 */
	private void applyExtraFields(String rawData) {
		if (GameScreen.guild == null) {
			return;
		}
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			GameScreen.guild.setGuildFund(MathUtil.parseInt(parts[0]));
			GameScreen.guild.setGuildTag(parts[1]);
			GameScreen.guild.setGuildRegion(MathUtil.parseInt(parts[2]));
			GameScreen.guild.setGuildStatus(MathUtil.parseInt(parts[3]));
		}
	}

	/**
	 * Maps twelve positional fields onto a new Settings record and sends it as event 211. An empty
	 * or null split sends event 211 with a null payload instead, so listeners always get a reply.
	 */
	private void decodeTaskRecord(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts != null && parts.length > 0) {
			Settings record = new Settings();
			record.setTitleId(MathUtil.parseInt(parts[0]));
			record.setTitleText(parts[1]);
			record.setGroupName(parts[2]);
			record.setOwnerName(parts[3]);
			record.setStatus(MathUtil.parseInt(parts[4]));
			record.setTag(parts[5]);
			record.setStart(MathUtil.parseInt(parts[6]));
			record.setEnd(MathUtil.parseInt(parts[7]));
			record.setStep(MathUtil.parseInt(parts[8]));
			record.setExtra(parts[9]);
			record.setGroupId(MathUtil.parseInt(parts[10]));
			record.setCapacity(MathUtil.parseInt(parts[11]));
			this.dispatcher.onEvent(211, record);
		} else {
			this.dispatcher.onEvent(211, (Object) null);
		}

	}

	/**
	 * Stores the raw text as the player's note without splitting it.
	 */
	private void applyNotice(String rawData) {
		WorldScene.getPlayer().setNote(rawData);
	}

	/**
	 * The first field is stored as luck and the second as experience.
	 */
	private void applyPairs(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			WorldScene.getPlayer().setLuck(MathUtil.parseInt(parts[0]));
			WorldScene.getPlayer().setExperience(MathUtil.parseInt(parts[1]));
		}

	}

	/**
	 * Replaces the player's whole state array with one GameState per "`B1!" record, each read from
	 * seven "`B2@" fields. An empty payload sets the array to null.
	 */
	private void decodeSlotArray(String rawData) {
		String[] entries = TextHelper.splitString(rawData, "`B1!");
		if (entries != null && entries.length > 0) {
			GameState[] states = new GameState[entries.length];

			for (int index = 0; index < entries.length; ++index) {
				String[] fields = TextHelper.splitString(entries[index], "`B2@");
				states[index] = new GameState();
				states[index].setLevel(MathUtil.parseInt(fields[0]));
				states[index].setTitle(fields[1]);
				states[index].setScore(MathUtil.parseInt(fields[2]));
				states[index].setLives(MathUtil.parseInt(fields[3]));
				states[index].setSpeed(MathUtil.parseInt(fields[4]));
				states[index].setHealth(MathUtil.parseInt(fields[5]));
				states[index].setName(fields[6]);
			}

			WorldScene.getPlayer().setStates(states);
		} else {
			WorldScene.getPlayer().setStates(null);
		}
	}

	/**
	 * Updates the same five player fields that the room snapshot reads from positions 77 to 81.
	 */
	private void applyStatus(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts != null && parts.length > 0) {
			WorldScene.getPlayer().setGuildFlagId(MathUtil.parseInt(parts[0]));
			WorldScene.getPlayer().setStatusText(parts[1]);
			WorldScene.getPlayer().setHeight3(MathUtil.parseInt(parts[2]));
			WorldScene.getPlayer().setXOffset(MathUtil.parseInt(parts[3]));
			WorldScene.getPlayer().setMana3(MathUtil.parseInt(parts[4]));
		}

	}

	/**
	 * The flag depends only on the counter: counter 3 sets it to true, and counter 2 leaves it
	 * false.
	 */
	private void applyCounters(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts != null && parts.length > 0) {
			WorldScene.getPlayer().setCounter(MathUtil.parseInt(parts[0]));
			WorldScene.getPlayer().setCounterFlag(MathUtil.parseInt(parts[0]) > 2);
			WorldScene.getPlayer().setCounterValue(MathUtil.parseInt(parts[1]));
		}

	}

	/**
	 * Only the first field is used, as the player's unit tag.
	 */
	private void applyLabel(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts != null && parts.length > 0) {
			WorldScene.getPlayer().setUnitTag(parts[0]);
		}

	}

	// Applies the full player snapshot; incomplete packets are ignored.
	private void decodeRoomState(String rawData) {
		// The guard needs at least 36 fields, yet the body reads up to index 84.
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 35) {
			Unit player = WorldScene.getPlayer();

			// Any exception inside this block is caught and dropped. Setters that already ran
			// before the exception stay applied, and the final registration and event 5000 are
			// skipped.
			try {
				player.setActive(true);
				player.setId(MathUtil.parseInt(parts[0]));
				player.setHpBonus(MathUtil.parseInt(parts[1]));
				player.setLevel(MathUtil.parseInt(parts[2]));
				player.setCharId(parts[3]);
				player.setDisplayName(parts[4]);
				player.setStartTime(MathUtil.parseInt(parts[7]));
				player.setEndTime(MathUtil.parseInt(parts[8]));
				player.setCode(MathUtil.parseInt(parts[9]));
				player.setLuck(MathUtil.parseInt(parts[11]));
				player.setArmor(MathUtil.parseInt(parts[12]));
				player.setWeight(MathUtil.parseInt(parts[13]));
				player.setAgility(MathUtil.parseInt(parts[14]));
				player.setShield(MathUtil.parseInt(parts[15]));
				player.setReach(MathUtil.parseInt(parts[16]));
				player.setHealth(MathUtil.parseInt(parts[17]));
				player.setMana(MathUtil.parseInt(parts[18]));
				player.setSpeed(MathUtil.parseInt(parts[19]));
				player.setSpeed4(MathUtil.parseInt(parts[20]));
				player.setStrength(MathUtil.parseInt(parts[21]));
				player.setLockLevel(MathUtil.parseInt(parts[22]));
				player.setDefense(MathUtil.parseInt(parts[23]));
				player.setRage(MathUtil.parseInt(parts[24]));
				player.setWeight2(MathUtil.parseInt(parts[25]));
				// An empty icon field is stored as null instead of an empty string. The portrait
				// at index 69 is handled the same way.
				player.setIconPath(parts[26].equals("") ? null : parts[26]);
				int counter = MathUtil.parseInt(parts[29]);
				player.setCounter(counter);
				// The same rule as applyCounters: a counter above 2 sets the flag.
				player.setCounterFlag(counter > 2);
				player.setAmmo(MathUtil.parseInt(parts[33]));
				// Action files and ResourceLoader.apply run after the code and level are set, the
				// same order applyCommit uses.
				player.loadActionFiles(GameScreen.skillEffects[0], true);
				ResourceLoader.apply(player, true, 1);
				player.setPosition(MathUtil.parseInt(parts[34]), MathUtil.parseInt(parts[35]));
				player.setUnitTag(parts[36]);
				String[] deputyIds = TextHelper.splitString(parts[37], "`B2@");
				// With no deputies loaded, the ids are parsed into a three-slot int array stored
				// as hit boxes. An id string of "4`B2@9`B2@" gives {4, 9, parse of the empty third
				// id}.
				if (GameScreen.deputyList.size() == 0) {
					int[] hitBoxes = new int[3];

					for (int index = 0; index < deputyIds.length; ++index) {
						hitBoxes[index] = MathUtil.parseInt(deputyIds[index]);
					}

					player.setHitBoxes(hitBoxes);
				} else {
					// Otherwise each non-empty id, up to three, is looked up in deputyList,
					// attached to the player at its slot index and added to the spawn pool.
					for (int slot = 0; slot < Math.min(deputyIds.length, 3); ++slot) {
						if (!deputyIds[slot].equals("")) {
							CharacterRole deputy = (CharacterRole) GameScreen.deputyList.get(deputyIds[slot]);
							player.attachSubUnit(deputy, slot);
							WorldScene.spawnPool.addElement(deputy);
							int[] tip;
							// For a deputy whose getRank2() is below 51, a message tip keyed
							// "400_" plus the deputy id is shown, for example "400_17".
							if (deputy.getRank2() < 51) {
								tip = new int[3];
								tip[0] = 400;
								tip[1] = deputy.getId();
								WorldScene.showMessageTip(tip[0] + "_" + tip[1], tip);
							}
						}
					}
				}

				// Experience is read with Long.parseLong. Text that does not parse throws, and the
				// catch below ends the snapshot at this point.
				player.setExperience(Long.parseLong(parts[38]));
				player.setCount2(MathUtil.parseInt(parts[39]));
				// Comma-separated ids become an int array, so "3,5,9" gives {3, 5, 9}. An empty
				// split stores null.
				String[] frameIds = TextHelper.splitString(parts[40], ",");
				if (frameIds.length > 0) {
					int[] frames = new int[frameIds.length];

					for (int index = 0; index < frameIds.length; ++index) {
						frames[index] = MathUtil.parseInt(frameIds[index]);
					}

					player.setFrames(frames);
				} else {
					player.setFrames(null);
				}

				player.setMorale(MathUtil.parseInt(parts[41]));
				player.setHaste(MathUtil.parseInt(parts[42]));
				player.setRank(MathUtil.parseInt(parts[43]));
				player.setFortune(MathUtil.parseInt(parts[44]));
				player.setVigor(MathUtil.parseInt(parts[45]));
				player.setCrit(MathUtil.parseInt(parts[46]));
				player.setSight(MathUtil.parseInt(parts[47]));
				player.setWisdom(MathUtil.parseInt(parts[48]));
				player.setBonus(MathUtil.parseInt(parts[49]));
				player.setDexterity(MathUtil.parseInt(parts[50]));
				player.setFocus(MathUtil.parseInt(parts[51]));
				player.setEvasion(MathUtil.parseInt(parts[52]));
				player.setMagic(MathUtil.parseInt(parts[53]));
				player.setPower(MathUtil.parseInt(parts[54]));
				player.setEndurance(MathUtil.parseInt(parts[55]));
				player.setResolve(MathUtil.parseInt(parts[56]));
				player.setVitality(MathUtil.parseInt(parts[57]));
				player.setIntellect(MathUtil.parseInt(parts[58]));
				// Field 59 nests three levels deep: states are split by "`B2@" and their seven
				// fields by "`B3#". This is one level deeper than in decodeSlotArray. The player's
				// states are replaced only when at least one entry exists.
				String[] stateEntries = TextHelper.splitString(parts[59], "`B2@");
				if (stateEntries != null && stateEntries.length > 0) {
					GameState[] states = new GameState[stateEntries.length];

					for (int index = 0; index < stateEntries.length; ++index) {
						String[] fields = TextHelper.splitString(stateEntries[index], "`B3#");
						states[index] = new GameState();
						states[index].setLevel(MathUtil.parseInt(fields[0]));
						states[index].setTitle(fields[1]);
						states[index].setScore(MathUtil.parseInt(fields[2]));
						states[index].setLives(MathUtil.parseInt(fields[3]));
						states[index].setSpeed(MathUtil.parseInt(fields[4]));
						states[index].setHealth(MathUtil.parseInt(fields[5]));
						states[index].setName(fields[6]);
					}

					player.setStates(states);
				}

				player.setPriority2(MathUtil.parseInt(parts[60]));
				player.setCounterValue(MathUtil.parseInt(parts[61]));
				player.setDefense4(MathUtil.parseInt(parts[62]));
				player.setRange2(MathUtil.parseInt(parts[63]));
				// Each title entry carries sequence, title, score and rank. A score of 2 marks the
				// entry currently shown.
				String[] titleEntries = TextHelper.splitString(parts[64], "`B2@");
				if (titleEntries != null && titleEntries.length > 0) {
					Vector titles = new Vector(titleEntries.length, 4);

					for (int index = 0; index < titleEntries.length; ++index) {
						String[] fields = TextHelper.splitString(titleEntries[index], "`B3#");
						ScoreEntry entry = new ScoreEntry();
						entry.setSequence(MathUtil.parseInt(fields[0]));
						entry.setTitle(fields[1]);
						entry.setScore(MathUtil.parseInt(fields[2]));
						entry.setRank(MathUtil.parseInt(fields[3]));
						// Highlight the entry that is currently shown
						StringBuffer buffer = new StringBuffer();
						// The current entry is wrapped in a white colour tag with a fixed suffix,
						// and every other entry in a grey tag. The result is stored as the entry's
						// description.
						if (entry.getScore() == 2) {
							buffer.append("[c=ffffff]");
							buffer.append(entry.getTitle());
							buffer.append("(\u5f53\u524d\u663e\u793a)");
							buffer.append("[/c]");
						} else {
							buffer.append("[c=bbbbbb]");
							buffer.append(entry.getTitle());
							buffer.append("[/c]");
						}

						entry.setDescription(buffer.toString());
						titles.addElement(entry);
						// The shown entry also sets the player's rank3 and label2. Selected
						// becomes true only when that entry's rank is 2. Unlike decodeChatList,
						// these fields are not reset first, so old values stay when no entry has
						// score 2.
						if (entry.getScore() == 2) {
							player.setRank3(entry.getSequence());
							player.setLabel2(entry.getTitle());
							if (entry.getRank() == 2) {
								player.setSelected(true);
							} else {
								player.setSelected(false);
							}
						}
					}

					player.setChildren(titles);
				}

				player.setPivot(MathUtil.parseInt(parts[65]));
				player.setShortName(parts[66]);
				player.setIndex(MathUtil.parseInt(parts[67]));
				player.setDamage(MathUtil.parseInt(parts[68]));
				player.setPortrait(parts[69].equals("") ? null : parts[69]);
				String[] nameEntries = TextHelper.splitString(parts[70], "`B2@");
				String[] names;
				if (nameEntries != null && nameEntries.length > 0) {
					names = new String[nameEntries.length];

					for (int index = 0; index < nameEntries.length; ++index) {
						// Each name item "7`B3#Ann" would format as "Ann[7]". Only the number of
						// entries reaches the player, through setMana2, and an empty list stores
						// 0.
						String[] fields = TextHelper.splitString(nameEntries[index], "`B3#");
						names[index] = (new StringBuffer()).append(fields[1]).append("[").append(fields[0]).append("]")
								.toString();
					}

					player.setMana2(nameEntries.length);
				} else {
					player.setMana2(0);
				}

				player.setNote(parts[71]);
				player.setTint(MathUtil.parseInt(parts[72]));
				player.setRotation(MathUtil.parseInt(parts[73]));
				player.setScale(MathUtil.parseInt(parts[74]));
				player.setAlpha(MathUtil.parseInt(parts[75]));
				player.setLocked2(MathUtil.parseInt(parts[76]) != 0);
				player.setGuildFlagId(MathUtil.parseInt(parts[77]));
				player.setStatusText(parts[78]);
				player.setHeight3(MathUtil.parseInt(parts[79]));
				player.setXOffset(MathUtil.parseInt(parts[80]));
				player.setMana3(MathUtil.parseInt(parts[81]));
				// These two values go to the screen object rather than to the player.
				this.state.gainSpirit(MathUtil.parseInt(parts[82]));
				this.state.setCooldown(MathUtil.parseInt(parts[83]));
				WorldScene.getPlayer().setElapsed(MathUtil.parseLong(parts[84]));
				// Index 85 is optional. It is read only when there are at least 86 fields, and the
				// player is hidden when it equals 1.
				if (parts.length > 85) {
					player.setHidden(MathUtil.parseInt(parts[85]) == 1);
				}

				player.setEnabled2(true);
				// The player is registered in localPlayers under the string form of its unit id. A
				// later snapshot with the same id replaces the entry.
				WorldScene.localPlayers.put(String.valueOf(player.getUnitId()), player);
				// The payload combines server key and slot as serverKey * 10000 + slot. Key 12
				// with slot 3 gives "120003". The long cast keeps the multiplication from
				// overflowing int for keys above about 214748.
				this.dispatcher.onEvent(5000, String.valueOf((long) player.getServerKey() * 10000L + (long) player.getSlot()));
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Writes 21 positional stat fields onto the player and replaces its states when field 19 holds
	 * any. Event 301 fires even when the split is empty.
	 */
	private void applyRoomUpdate(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			Unit player = WorldScene.getPlayer();
			player.setId(MathUtil.parseInt(parts[0]));
			player.setStartTime(MathUtil.parseInt(parts[1]));
			player.setEndTime(MathUtil.parseInt(parts[2]));
			player.setLuck(MathUtil.parseInt(parts[3]));
			player.setArmor(MathUtil.parseInt(parts[4]));
			player.setWeight(MathUtil.parseInt(parts[5]));
			player.setAgility(MathUtil.parseInt(parts[6]));
			player.setShield(MathUtil.parseInt(parts[7]));
			player.setReach(MathUtil.parseInt(parts[8]));
			player.setHealth(MathUtil.parseInt(parts[9]));
			player.setMana(MathUtil.parseInt(parts[10]));
			player.setSpeed(MathUtil.parseInt(parts[11]));
			player.setSpeed4(MathUtil.parseInt(parts[12]));
			player.setDefense4(MathUtil.parseInt(parts[13]));
			player.setStrength(MathUtil.parseInt(parts[14]));
			player.setLockLevel(MathUtil.parseInt(parts[15]));
			player.setDefense(MathUtil.parseInt(parts[16]));
			player.setRage(MathUtil.parseInt(parts[17]));
			player.setWeight2(MathUtil.parseInt(parts[18]));
			// Same nested layout as field 59 of the room snapshot: states split by "`B2@" and
			// fields by "`B3#".
			String[] stateEntries = TextHelper.splitString(parts[19], "`B2@");
			if (stateEntries != null && stateEntries.length > 0) {
				GameState[] states = new GameState[stateEntries.length];

				for (int index = 0; index < stateEntries.length; ++index) {
					String[] fields = TextHelper.splitString(stateEntries[index], "`B3#");
					states[index] = new GameState();
					states[index].setLevel(MathUtil.parseInt(fields[0]));
					states[index].setTitle(fields[1]);
					states[index].setScore(MathUtil.parseInt(fields[2]));
					states[index].setLives(MathUtil.parseInt(fields[3]));
					states[index].setSpeed(MathUtil.parseInt(fields[4]));
					states[index].setHealth(MathUtil.parseInt(fields[5]));
					states[index].setName(fields[6]);
				}

				player.setStates(states);
			}

			// Here experience is parsed as an int, whereas the full snapshot reads it as a long.
			player.setExperience(MathUtil.parseInt(parts[20]));
		}

		this.dispatcher.onEvent(301, (Object) null);
	}

	/**
	 * Reloads the eighteen attributes that the room snapshot reads from indexes 41 to 58, in the
	 * same order, and then fires event 302 in every case.
	 */
	private void applyStatsReset(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			Actor2 player = WorldScene.getPlayer();
			player.setMorale(MathUtil.parseInt(parts[0]));
			player.setHaste(MathUtil.parseInt(parts[1]));
			player.setRank(MathUtil.parseInt(parts[2]));
			player.setFortune(MathUtil.parseInt(parts[3]));
			player.setVigor(MathUtil.parseInt(parts[4]));
			player.setCrit(MathUtil.parseInt(parts[5]));
			player.setSight(MathUtil.parseInt(parts[6]));
			player.setWisdom(MathUtil.parseInt(parts[7]));
			player.setBonus(MathUtil.parseInt(parts[8]));
			player.setDexterity(MathUtil.parseInt(parts[9]));
			player.setFocus(MathUtil.parseInt(parts[10]));
			player.setEvasion(MathUtil.parseInt(parts[11]));
			player.setMagic(MathUtil.parseInt(parts[12]));
			player.setPower(MathUtil.parseInt(parts[13]));
			player.setEndurance(MathUtil.parseInt(parts[14]));
			player.setResolve(MathUtil.parseInt(parts[15]));
			player.setVitality(MathUtil.parseInt(parts[16]));
			player.setIntellect(MathUtil.parseInt(parts[17]));
		}

		this.dispatcher.onEvent(302, (Object) null);
	}

	/**
	 * Rebuilds the player's title list from "`B1!" records of "`B2@" fields and fires event 303
	 * afterwards.
	 */
	private void decodeChatList(String rawData) {
		String[] entries = TextHelper.splitString(rawData, "`B1!");
		if (entries.length > 0) {
			if (entries != null && entries.length > 0) {
				Vector titles = new Vector(entries.length, 4);
				// The shown-title fields are cleared before the loop. If no entry has score 2, the
				// player ends with rank3 0, label2 null and selected false.
				WorldScene.getPlayer().setRank3(0);
				WorldScene.getPlayer().setLabel2((String) null);
				WorldScene.getPlayer().setSelected(false);

				for (int index = 0; index < entries.length; ++index) {
					String[] fields = TextHelper.splitString(entries[index], "`B2@");
					ScoreEntry entry = new ScoreEntry();
					entry.setSequence(MathUtil.parseInt(fields[0]));
					entry.setTitle(fields[1]);
					entry.setScore(MathUtil.parseInt(fields[2]));
					entry.setRank(MathUtil.parseInt(fields[3]));
					// Highlight the entry that is currently shown
					StringBuffer buffer = new StringBuffer();
					if (entry.getScore() == 2) {
						buffer.append("[c=ffffff]");
						buffer.append(entry.getTitle());
						buffer.append("(\u5f53\u524d\u663e\u793a)");
						buffer.append("[/c]");
					} else {
						buffer.append("[c=bbbbbb]");
						buffer.append(entry.getTitle());
						buffer.append("[/c]");
					}

					entry.setDescription(buffer.toString());
					titles.addElement(entry);
					if (entry.getScore() == 2) {
						WorldScene.getPlayer().setRank3(entry.getSequence());
						WorldScene.getPlayer().setLabel2(entry.getTitle());
						if (entry.getRank() == 2) {
							WorldScene.getPlayer().setSelected(true);
						} else {
							WorldScene.getPlayer().setSelected(false);
						}
					}
				}

				WorldScene.getPlayer().setChildren(titles);
			}
		}

		this.dispatcher.onEvent(303, (Object) null);
	}

	private void applyHeader(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			Unit player = WorldScene.getPlayer();
			// While state2 is 1, 2 or 3, the method returns before writing weight and shield, so
			// event 304 is not sent either.
			if (player.getState2() == 1 || player.getState2() == 2 || player.getState2() == 3) {
				return;
			}

			player.setWeight(MathUtil.parseInt(parts[0]));
			player.setShield(MathUtil.parseInt(parts[1]));
		}

		this.dispatcher.onEvent(304, (Object) null);
	}

	/**
	 * Sets code and level, then reloads action files and resources and refreshes the player before
	 * firing event 306. A different code or level can change what is loaded.
	 */
	private void applyCommit(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			Unit player = WorldScene.getPlayer();
			player.setCode(MathUtil.parseInt(parts[0]));
			player.setLevel(MathUtil.parseInt(parts[1]));
			player.loadActionFiles(GameScreen.skillEffects[0], true);
			ResourceLoader.apply(player, true, 1);
			player.refresh();
		}

		this.dispatcher.onEvent(306, (Object) null);
	}

	/**
	 * Same icon, portrait and name-count handling as indexes 63 to 70 of the room snapshot, but
	 * packed into five fields. No event is sent.
	 */
	private void applyUnitFields(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			Unit player = WorldScene.getPlayer();
			player.setRange2(MathUtil.parseInt(parts[0]));
			player.setIconPath(parts[1].equals("") ? null : parts[1]);
			player.setDamage(MathUtil.parseInt(parts[2]));
			player.setPortrait(parts[3].equals("") ? null : parts[3]);
			String[] nameEntries = TextHelper.splitString(parts[4], "`B2@");
			String[] names;
			if (nameEntries != null && nameEntries.length > 0) {
				names = new String[nameEntries.length];

				for (int index = 0; index < nameEntries.length; ++index) {
					String[] fields = TextHelper.splitString(nameEntries[index], "`B3#");
					names[index] = (new StringBuffer()).append(fields[1]).append("[").append(fields[0]).append("]")
							.toString();
				}

				player.setMana2(nameEntries.length);
			} else {
				player.setMana2(0);
			}
		}

	}

	/**
	 * Sets priority and short name, then fires event 308 even when the payload is empty.
	 */
	private void applyAction(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			WorldScene.getPlayer().setPriority2(MathUtil.parseInt(parts[0]));
			WorldScene.getPlayer().setShortName(parts[1]);
		}

		this.dispatcher.onEvent(308, (Object) null);
	}

	/**
	 * Event 309 carries the raw first field as a string and fires only when something was split.
	 */
	private void applyPlayerSlot(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			WorldScene.getPlayer().setTint(MathUtil.parseInt(parts[0]));
			WorldScene.getPlayer().setRotation(MathUtil.parseInt(parts[1]));
			this.dispatcher.onEvent(309, parts[0]);
		}
	}

	/**
	 * Same five fields as indexes 72 to 76 of the room snapshot. Any non-zero fifth value locks
	 * the player.
	 */
	private void applyPlayerState(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			WorldScene.getPlayer().setTint(MathUtil.parseInt(parts[0]));
			WorldScene.getPlayer().setRotation(MathUtil.parseInt(parts[1]));
			WorldScene.getPlayer().setScale(MathUtil.parseInt(parts[2]));
			WorldScene.getPlayer().setAlpha(MathUtil.parseInt(parts[3]));
			WorldScene.getPlayer().setLocked2(MathUtil.parseInt(parts[4]) != 0);
		}

	}

	/**
	 * Null or empty text is ignored, so the current ammo value stays.
	 */
	private void applyTarget(String rawData) {
		if (rawData != null && !rawData.equals("")) {
			WorldScene.getPlayer().setAmmo(MathUtil.parseInt(rawData));
		}
	}

	/**
	 * Sets count2 and rebuilds the frame array from the comma list in the second field, as the
	 * room snapshot does with fields 39 and 40.
	 */
	private void applyIdList(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			WorldScene.getPlayer().setCount2(MathUtil.parseInt(parts[0]));
			String[] frameIds = TextHelper.splitString(parts[1], ",");
			if (frameIds.length > 0) {
				int[] frames = new int[frameIds.length];

				for (int index = 0; index < frameIds.length; ++index) {
					frames[index] = MathUtil.parseInt(frameIds[index]);
				}

				WorldScene.getPlayer().setFrames(frames);
			} else {
				WorldScene.getPlayer().setFrames((int[]) null);
			}
		}

	}

}
