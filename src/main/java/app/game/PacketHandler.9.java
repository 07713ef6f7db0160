/*
 * Turns text payloads into client game state. Each handler splits its message on fixed separators,
 * reads fields by position through MathUtil, and writes the result into GameScreen's static tables
 * (roleTable, mounts, deputies) or into the session account. Most handlers then raise a numbered
 * event on the dispatcher so listeners can react; a few refresh the screen or forward the split
 * fields unchanged. Character records nest their lists one separator level deeper per level.
 * loadNpcs carries several characters per message, so its separators sit one level below those in
 * loadObjects. All state lives in shared static collections, so a handler only finds entries
 * stored by an earlier one.
 */
package app.game;

import app.core.EventListener;
import app.model.FlagSet;
import app.game.model.ItemEntry;
import app.model.PlayerStats;
import app.game.session.Session;
import game.sprite.CharacterRole;
import game.sprite.RoleSprite2;
import app.net.ResponseHandler;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;

public class PacketHandler implements ResponseHandler
{
	/**
	 * Screen that receives formation slots and status text; the shared tables are reached
	 * statically through GameScreen, not through this field.
	 */
	private GameScreen state;
	/**
	 * Receives every numbered event raised below, sometimes with the split payload or the raw
	 * message as its argument.
	 */
	private EventListener dispatcher;

	/**
	 *	Removes every listed key (under prefix 9) that is present in the role table.
	 */
	private void removeDisplays(String message)
	{
		// The payload is a list of ids; each is turned into a roleTable key of the form prefix,
		// dot, id, the same shape addNpc stores.
		String[] items = TextHelper.splitString(message, "`B1!");
		if(items.length>0)
		{
			for(int i = 0;i<items.length;i++)
			{
				if(GameScreen.roleTable.contains(String.valueOf(9)+"."+items[i]))
					GameScreen.roleTable.remove(String.valueOf(9)+"."+items[i]);
			}
		}
		// Raised even when nothing was removed or the payload was empty, so listeners always get a
		// chance to redraw.
		dispatcher.onEvent(335, null);
	}

	/**
	 *	Passes the parsed value on to the account.
	 */
	public void selectTab(String message)
	{
		// The whole message is one number; no splitting or checks happen before it reaches the
		// account.
		Session.getAccount().applyPromotion(MathUtil.parseInt(message));
	}

	/**
	 *	Builds an entry from the payload and stores it in the role table.
	 */
	private void addNpc(String message)
	{
		String[] items = TextHelper.splitString(message, "`B1!");
		if((!(items==null)) && (items.length > 1))
		{
			// Field 4 is the key prefix rather than an entry property; with prefix "9" and an
			// entry id of 12 the key becomes "9.12", which removeDisplays later matches when given
			// "12".
			int id = MathUtil.parseInt(items[4]);
			FlagSet item = new FlagSet();
			item.setOwnerId(MathUtil.parseInt(items[0]));
			item.setSlot(MathUtil.parseInt(items[1]));
			item.setLabel(items[2]);
			item.setLevel(MathUtil.parseInt(items[3]));
			item.setStatus(MathUtil.parseInt(items[5]));
			item.setCount(MathUtil.parseInt(items[6]));
			item.setPrice(MathUtil.parseInt(items[11]));
			item.setIcon(items[12]);
			item.setDescription(items[13]);
			item.setCategory(MathUtil.parseInt(items[14]));
			item.setFlags(MathUtil.parseInt(items[15]));
			// The key's second half comes from the entry's own getId, not from a payload field.
			GameScreen.roleTable.put(String.valueOf(id)+"."+String.valueOf(item.getId()), item);
			dispatcher.onEvent(343, null);
		}
	}

	/**
	 *	Removes every listed key (under prefix 6) from the role table.
	 */
	private void unloadItems(String message)
	{
		// Same key scheme as removeDisplays but with prefix 6 and no presence check before
		// removing.
		String[] items = TextHelper.splitString(message, "`B1!");
		if(items != null)
		{
			for(int i = 0;i<items.length;i++)
			{
				GameScreen.roleTable.remove(String.valueOf(6)+"."+items[i]);
			}
		}
		dispatcher.onEvent(344, null);
	}

	/**
	 *	Removes one key (under prefix 6) from the role table.
	 */
	private void removeItem(String message)
	{
		if(message != null)
			GameScreen.roleTable.remove(String.valueOf(6)+"."+message);
		// The raw id, possibly null, is the event argument, so listeners learn which entry went
		// away.
		dispatcher.onEvent(41005, message);
	}

	/**
	 *	Creates a sprite for every record in the payload and adds it to the mounts.
	 */
	private void loadSprites(String message)
	{
		String[] items = TextHelper.splitString(message, "`B1!");
		if(items != null)
		{
			for(int i = 0;i<items.length;i++)
			{
				// A record must contain the inner separator after position 0; a record without it,
				// or one that starts with it, is skipped.
				if(items[i].indexOf("`B2@") > 0)
				{
					String[] fields = TextHelper.splitString(items[i], "`B2@");
					// Field 2 is the role id and field 0 the group, and the group string is also
					// the mounts key used by updateSprite and hideSprite.
					int id = MathUtil.parseInt(fields[2]);
					RoleSprite2 role = new RoleSprite2(id);
					role.setRoleId(id);
					role.setGroup(MathUtil.parseInt(fields[0]));
					int state = MathUtil.parseInt(fields[1]);
					// A state of 1 makes this role the account's active one; any later record with
					// state 1 overrides it.
					if(state == 1)
					{
						Session.getAccount().setActiveRole(id);
					}
					role.setTier(state);
					role.setPower2(MathUtil.parseInt(fields[3]));
					role.setMaxHp(MathUtil.parseInt(fields[4]));
					role.setSpeed2(MathUtil.parseInt(fields[5]));
					role.setDefense2(MathUtil.parseInt(fields[6]));
					role.setEnergy(MathUtil.parseInt(fields[7]));
					role.setLevel2(MathUtil.parseInt(fields[8]));
					// Fields 9 and 10 are optional, so older, shorter records still load with the
					// sprite's defaults for scale and form.
					if(fields.length > 9)
						role.setScale2(MathUtil.parseFloat(fields[9]));
					if(fields.length > 10)
						role.setForm(MathUtil.parseInt(fields[10]));
					// The model is loaded and resources prepared before the sprite is stored, so
					// mounts only ever receives prepared sprites.
					role.loadModel(true);
					ResourceLoader.prepare(role, 1);
					GameScreen.mounts.put(fields[0], role);
				}
			}
		}
		// Reloaded once after all records, so the account's stance sprite reflects whichever role
		// ended up active.
		Session.getAccount().loadStanceSprite(GameScreen.stances[0], true);
		dispatcher.onEvent(350, null);
	}

	/**
	 *	Marks the sprite with the given id as active and all others as inactive.
	 */
	private void selectSprite(String message)
	{
		int id = MathUtil.parseInt(message);
		// Cleared first so that if no mount has the requested id, the account is left with no
		// active role.
		Session.getAccount().setActiveRole(0);
		for(int i = 0;i<GameScreen.mounts.size();i++)
		{
			// Every mount is visited; exactly the matching one gets tier 1 and all others tier 0.
			RoleSprite2 role = (RoleSprite2)GameScreen.mounts.elementAt(i);
			if(role.getId() == id)
			{
				role.setTier(1);
				// The active role is taken from the matched sprite's getStage(), not from the id
				// in the message.
				Session.getAccount().setActiveRole(role.getStage());
				ResourceLoader.prepare(Session.getAccount(), true, 2);
			}
			else
			{
				role.setTier(0);
			}
		}
		Session.getAccount().loadStanceSprite(GameScreen.stances[0], true);
		dispatcher.onEvent(352, null);
	}

	/**
	 *	Updates a sprite from the payload, creating and adding it when missing.
	 */
	private void updateSprite(String message)
	{
		String[] items = TextHelper.splitString(message, "`B1!");
		if(items != null)
		{
			boolean exists = true;
			int id = MathUtil.parseInt(items[2]);
			// Looked up by group key (field 0); a sprite is built only when that key is missing,
			// and an existing one is updated in place.
			RoleSprite2 role = (RoleSprite2)GameScreen.mounts.get(items[0]);
			if(role == null)
			{
				exists = false;
				role = new RoleSprite2(id);
				role.setRoleId(id);
				role.setGroup(MathUtil.parseInt(items[0]));
			}
			int state = MathUtil.parseInt(items[1]);
			// As in loadSprites, a state of 1 makes this role active, but nothing here resets
			// other mounts' tiers.
			if(state == 1)
			{
				Session.getAccount().setActiveRole(id);
			}
			role.setTier(state);
			role.setPower2(MathUtil.parseInt(items[3]));
			role.setMaxHp(MathUtil.parseInt(items[4]));
			role.setSpeed2(MathUtil.parseInt(items[5]));
			role.setDefense2(MathUtil.parseInt(items[6]));
			role.setEnergy(MathUtil.parseInt(items[7]));
			role.setLevel2(MathUtil.parseInt(items[8]));
			if(items.length > 9)
				role.setScale2(MathUtil.parseFloat(items[9]));
			if(items.length > 10)
				role.setForm(MathUtil.parseInt(items[10]));
			role.loadModel(true);
			// Only a new sprite needs inserting; an existing one was changed through the reference
			// taken from mounts.
			if(!exists)
			{
				GameScreen.mounts.put(items[0], role);
			}
		}
		Session.getAccount().loadStanceSprite(GameScreen.stances[0], true);
		dispatcher.onEvent(353, null);
	}

	/**
	 *	Updates one value of an existing sprite.
	 */
	private void hideSprite(String message)
	{
		String[] items = TextHelper.splitString(message, "`B1!");
		if(items != null)
		{
			// An unknown key is ignored silently, yet the event below still fires.
			RoleSprite2 role = (RoleSprite2)GameScreen.mounts.get(items[0]);
			if(role != null)
			{
				// Only the max HP value (field 1) is changed; no model reload happens.
				role.setMaxHp(MathUtil.parseInt(items[1])); }
		}
		dispatcher.onEvent(354, null);
	}

	/**
	 *	Forwards the split payload to the listener.
	 */
	private void sendPanelData(String message)
	{
		// The listener gets the whole split array and does its own field parsing.
		String[] items = TextHelper.splitString(message, "`B1!");
		dispatcher.onEvent(331, items);
	}

	/**
	 *	Forwards the split payload to the listener.
	 */
	private void sendWindowData(String message)
	{
		// Same as sendPanelData but under a different event number.
		String[] items = TextHelper.splitString(message, "`B1!");
		dispatcher.onEvent(332, items);
	}

	/**
	 *	Reads up to six slot values (skipping the first field) into the screen.
	 */
	private void setFormation(String message)
	{
		String[] items = TextHelper.splitString(message, "`B1!");
		if(items.length > 0)
		{
			int[] slots = new int[6];
			// Field 0 is skipped, fields 1 to 6 fill slots 0 to 5, and any further fields are
			// ignored. For example, three values 3, 0, 7 after the first field give {3,0,7,0,0,0};
			// unfilled slots stay 0.
			for(int i = 1;(i<items.length) && (i<=slots.length);i++)
			{
				slots[i-1] = MathUtil.parseInt(items[i]); }
			this.state.setFormationSlots(slots);
		}
		// The screen is refreshed even when the payload was empty and no slots were set.
		GameScreen.refresh(false);
	}

	/**
	 *	Creates or updates a character for every record in the payload, then
	 *	places the account's slotted characters.
	 */
	private void loadNpcs(String message)
	{
		String[] items = TextHelper.splitString(message, "`B1!");
		if(items.length > 0)
		{
			for(int i = 0;i<items.length;i++)
			{
				// Each record must contain the second-level separator after position 0; others are
				// skipped without error.
				if(items[i].indexOf("`B2@") > 0)
				{
					String[] fields = TextHelper.splitString(items[i], "`B2@");
					if(fields.length > 1)
					{
						boolean exists = true;
						// Characters are looked up by field 1, the character id, so a repeated id
						// updates the same object.
						CharacterRole npc = (CharacterRole)GameScreen.deputies.get(fields[1]);
						if(npc == null)
						{
							npc = new CharacterRole(21, 38);
							npc.setCharId(MathUtil.parseInt(fields[1]));
							exists = false;
						}
						npc.setSpeed3(MathUtil.parseInt(fields[0]));
						npc.setHealth(MathUtil.parseInt(fields[2]));
						npc.setAvatarPath(fields[3]);
						npc.setMana(MathUtil.parseInt(fields[5]));
						npc.setDexterity(MathUtil.parseInt(fields[6]));
						npc.setStamina(MathUtil.parseInt(fields[7]));
						npc.setAgility(MathUtil.parseInt(fields[8]));
						npc.setWill(MathUtil.parseInt(fields[9]));
						npc.setCharm(MathUtil.parseInt(fields[10]));
						npc.setWisdom(MathUtil.parseInt(fields[11]));
						npc.setLuckPoints(MathUtil.parseInt(fields[12]));
						npc.setFortune(MathUtil.parseInt(fields[13]));
						npc.setStrengthPoints(MathUtil.parseInt(fields[14]));
						npc.setParryPoints(MathUtil.parseInt(fields[15]));
						npc.setDefensePoints(MathUtil.parseInt(fields[16]));
						npc.setMorale(MathUtil.parseInt(fields[17]));
						npc.setDefense3(MathUtil.parseInt(fields[18]));
						npc.setWeaponName(fields[19]);
						npc.setFocusPoints(MathUtil.parseInt(fields[20]));
						npc.setHaste(MathUtil.parseInt(fields[21]));
						npc.setReach(MathUtil.parseInt(fields[22]));
						npc.setFortunePoints(MathUtil.parseInt(fields[23]));
						npc.setVigor(MathUtil.parseInt(fields[24]));
						npc.setCrit(MathUtil.parseInt(fields[25]));
						npc.setSight(MathUtil.parseInt(fields[26]));
						npc.setBlockPoints(MathUtil.parseInt(fields[27]));
						npc.setBonus(MathUtil.parseInt(fields[28]));
						npc.setMagicPoints(MathUtil.parseInt(fields[29]));
						npc.setHeal(MathUtil.parseInt(fields[30]));
						npc.setPower(MathUtil.parseInt(fields[31]));
						npc.setMastery(MathUtil.parseInt(fields[32]));
						npc.setEvasion(MathUtil.parseInt(fields[33]));
						npc.setEndurance(MathUtil.parseInt(fields[34]));
						npc.setResolve(MathUtil.parseInt(fields[35]));
						npc.setSpiritPoints(MathUtil.parseInt(fields[36]));
						npc.setShield(MathUtil.parseInt(fields[37]));
						npc.setRank(MathUtil.parseInt(fields[38]));
						npc.setCharm2(MathUtil.parseInt(fields[39]));
						npc.setRank2(MathUtil.parseInt(fields[40]));
						// items come in groups of seven fields
						String[] payload = TextHelper.splitString(fields[41], "`B3#");
						if((payload != null) && (payload.length > 0))
						{
							// The array holds only whole groups of seven: 15 fields give 2
							// entries, and the loop's j + 6 test leaves the final stray field
							// unread.
							ItemEntry[] buffer = new ItemEntry[payload.length / 7];
							for(int j = 0;j + 6<payload.length;j += 7)
							{
								buffer[j / 7] = new ItemEntry();
								buffer[j / 7].setOwnerId(MathUtil.parseInt(payload[j]));
								buffer[j / 7].setIconName(payload[j + 1]);
								buffer[j / 7].setSlot(MathUtil.parseInt(payload[j + 2]));
								buffer[j / 7].setLevel(MathUtil.parseInt(payload[j + 3]));
								buffer[j / 7].setStatus(MathUtil.parseInt(payload[j + 4]));
								buffer[j / 7].setDescription(payload[j + 5]);
								buffer[j / 7].setCount(MathUtil.parseInt(payload[j + 6]));
							}
							npc.setItems(buffer);
						}
						else
						{
							// An empty item list clears any items the character already had.
							npc.setItems((ItemEntry[])null);
						}
						npc.setEquipmentId(MathUtil.parseInt(fields[43]));
						npc.setSkinName(fields[44]);
						// Float.parseFloat throws NumberFormatException on non-numeric text and
						// NullPointerException on null, which aborts the rest of this message.
						npc.setScale(Float.parseFloat(fields[45]));
						npc.setBonusRange(MathUtil.parseInt(fields[46]));
						npc.setCooldownPoints(MathUtil.parseInt(fields[47]));
						npc.setAttackPoints(MathUtil.parseInt(fields[48]));
						npc.setHealPoints(MathUtil.parseInt(fields[49]));
						npc.setEvadePoints(MathUtil.parseInt(fields[50]));
						npc.setGold(MathUtil.parseInt(fields[51]));
						npc.setName(fields[52]);
						npc.setMale(MathUtil.parseInt(fields[53]));
						// The equipment field is optional; without it, existing equipment on an
						// updated character is left untouched.
						if(fields.length > 54)
						{
							// equipment comes in groups of nine fields, the first one a 1-based slot
							String[] frames = TextHelper.splitString(fields[54], "`B3#");
							if((frames != null) && (frames.length > 0))
							{
								PlayerStats[] stats = new PlayerStats[3];
								for(int k = 0;k + 8<frames.length;k += 9)
								{
									// Slot numbers are 1-based; "2" fills stats[1], while "0" or
									// "4" fall outside the three entries and that group is
									// skipped.
									int slot = MathUtil.parseInt(frames[k]) - 1;
									if((slot < 0) || (slot >= stats.length))
									{
										continue;
									}
									stats[slot] = new PlayerStats();
									stats[slot].setItemId(MathUtil.parseInt(frames[k + 1]));
									stats[slot].setItemName(frames[k + 2]);
									stats[slot].setItemIcon(frames[k + 3]);
									stats[slot].setItemDesc(frames[k + 4]);
									stats[slot].setItemLevel(MathUtil.parseInt(frames[k + 5]));
									stats[slot].setItemPrice(MathUtil.parseInt(frames[k + 6]));
									stats[slot].setItemWeight(MathUtil.parseInt(frames[k + 7]));
									String[] lines = TextHelper.splitString(frames[k + 8], "`B4$");
									if((lines != null) && (lines.length > 0))
									{
										FlagSet[] lineBuf = new FlagSet[3];
										// Each line group has six fields, the sixth being a
										// 1-based index into three entries, handled like the outer
										// slot number.
										for(int m = 0;m + 5<lines.length;m += 6)
										{
											int idx = MathUtil.parseInt(lines[m + 5]) - 1;
											if((idx < 0) || (idx >= lineBuf.length))
											{
												continue;
											}
											lineBuf[idx] = new FlagSet();
											lineBuf[idx].setOwnerId(MathUtil.parseInt(lines[m]));
											lineBuf[idx].setLabel(lines[m + 1]);
											lineBuf[idx].setIcon(lines[m + 2]);
											lineBuf[idx].setDescription(lines[m + 3]);
											lineBuf[idx].setLevel(MathUtil.parseInt(lines[m + 4]));
										}
										stats[slot].setEquipment(lineBuf);
										// Counts whole groups of six, including any whose index
										// was skipped; 13 fields give 2.
										stats[slot].setBonusGrace(lines.length / 6);
									}
								}
								npc.setEquipment(stats);
								// Counts whole nine-field groups, including those skipped for a
								// bad slot, so it can exceed the number of filled entries.
								npc.setEquipmentCount(frames.length / 9);
							}
							else
							{
								npc.setEquipment((PlayerStats[])null);
								npc.setEquipmentCount(0);
							}
						}
						// With no frame names, resources are prepared from the character itself;
						// otherwise field 4 is split on "|" into frame names that are prepared
						// together with the character's required paths.
						if((fields[4] == null) || (fields[4].equals("")))
						{
							ResourceLoader.prepare(npc, true, 1);
						}
						else
						{
							String[] sprites = TextHelper.splitString(fields[4], "|");
							npc.setFrameNames(sprites);
							ResourceLoader.prepare(sprites, npc.getRequiredPaths(), true, 1);
						}
						npc.loadStanceSprite(GameScreen.stances[0], true);
						if(!exists)
						{
							// New characters are keyed by their own getId string, which lookups
							// above expect to match field 1.
							GameScreen.deputies.put(String.valueOf(npc.getId()), npc);
						}
					}
				}
			}
		}
		// After all records are stored, each nonzero account slot id is resolved through deputies,
		// so the slotted characters must be in this or an earlier message.
		if(Session.getAccount().getSlotIds() != null)
		{
			for(int i = 0;i<Session.getAccount().getSlotIds().length;i++)
			{
				if(Session.getAccount().getSlotIds()[i] != 0)
				{
					CharacterRole slotRole = (CharacterRole)GameScreen.deputies.get(String.valueOf(Session.getAccount().getSlotIds()[i]));
					Session.getAccount().setSlot(slotRole, i);
					Session.spawnPool.addElement(slotRole);
					// Below a rank2 of 51 a spawn is recorded under a key built from the first two
					// packet values; for id 17 the key is "400_17" and the packet {400,17,0}.
					if(slotRole.getRank2() < 51)
					{
						int[] packet = new int[3];
						packet[0] = 400;
						packet[1] = slotRole.getId();
						Session.recordSpawn(packet[0] + "_" + packet[1], packet);
					}
				}
			}
			// Called once after every slot has been placed.
			Session.getAccount().resetSlots(null);
		}
	}

	/**
	 *	Creates or updates a single character from the payload; a new one is
	 *	placed in the first free account slot when its slot count is 1.
	 */
	private void loadObjects(String message)
	{
		// Unlike loadNpcs, the whole message is one character, so its fields sit at the first
		// separator level and its lists one level shallower.
		String[] items = TextHelper.splitString(message, "`B1!");
		if(items.length > 0)
		{
			boolean exists = true;
			int id = MathUtil.parseInt(items[1]);
			CharacterRole npc = (CharacterRole)GameScreen.deputies.get(String.valueOf(id));
			if(npc == null)
			{
				exists = false;
				npc = new CharacterRole(0, 0);
			}
			npc.setSpeed3(MathUtil.parseInt(items[0]));
			// The character id is reapplied on every update, not only on creation as in loadNpcs.
			npc.setCharId(id);
			npc.setHealth(MathUtil.parseInt(items[2]));
			npc.setAvatarPath(items[3]);
			npc.setMana(MathUtil.parseInt(items[5]));
			npc.setDexterity(MathUtil.parseInt(items[6]));
			npc.setStamina(MathUtil.parseInt(items[7]));
			npc.setAgility(MathUtil.parseInt(items[8]));
			npc.setWill(MathUtil.parseInt(items[9]));
			npc.setCharm(MathUtil.parseInt(items[10]));
			npc.setWisdom(MathUtil.parseInt(items[11]));
			npc.setLuckPoints(MathUtil.parseInt(items[12]));
			npc.setFortune(MathUtil.parseInt(items[13]));
			npc.setStrengthPoints(MathUtil.parseInt(items[14]));
			npc.setParryPoints(MathUtil.parseInt(items[15]));
			npc.setDefensePoints(MathUtil.parseInt(items[16]));
			npc.setMorale(MathUtil.parseInt(items[17]));
			npc.setDefense3(MathUtil.parseInt(items[18]));
			npc.setWeaponName(items[19]);
			npc.setFocusPoints(MathUtil.parseInt(items[20]));
			npc.setHaste(MathUtil.parseInt(items[21]));
			npc.setReach(MathUtil.parseInt(items[22]));
			npc.setFortunePoints(MathUtil.parseInt(items[23]));
			npc.setVigor(MathUtil.parseInt(items[24]));
			npc.setCrit(MathUtil.parseInt(items[25]));
			npc.setSight(MathUtil.parseInt(items[26]));
			npc.setBlockPoints(MathUtil.parseInt(items[27]));
			npc.setBonus(MathUtil.parseInt(items[28]));
			npc.setMagicPoints(MathUtil.parseInt(items[29]));
			npc.setHeal(MathUtil.parseInt(items[30]));
			npc.setPower(MathUtil.parseInt(items[31]));
			npc.setMastery(MathUtil.parseInt(items[32]));
			npc.setEvasion(MathUtil.parseInt(items[33]));
			npc.setEndurance(MathUtil.parseInt(items[34]));
			npc.setResolve(MathUtil.parseInt(items[35]));
			npc.setSpiritPoints(MathUtil.parseInt(items[36]));
			npc.setShield(MathUtil.parseInt(items[37]));
			npc.setRank(MathUtil.parseInt(items[38]));
			npc.setCharm2(MathUtil.parseInt(items[39]));
			npc.setRank2(MathUtil.parseInt(items[40]));
			// Resources are prepared before items and equipment are parsed, the reverse of
			// loadNpcs.
			if((items[4] == null) || (items[4].equals("")))
			{
				ResourceLoader.prepare(npc, true, 1);
			}
			else
			{
				String[] sprites = TextHelper.splitString(items[4], "|");
				npc.setFrameNames(sprites);
				ResourceLoader.prepare(sprites, npc.getRequiredPaths(), true, 1);
			}
			// items come in groups of seven fields
			String[] payload = TextHelper.splitString(items[41], "`B2@");
			if((payload != null) && (payload.length > 0))
			{
				ItemEntry[] buffer = new ItemEntry[payload.length / 7];
				for(int i = 0;i + 6<payload.length;i += 7)
				{
					buffer[i / 7] = new ItemEntry();
					buffer[i / 7].setOwnerId(MathUtil.parseInt(payload[i]));
					buffer[i / 7].setIconName(payload[i + 1]);
					// Groups of seven work as in loadNpcs: floor(length / 7) entries, with
					// leftover fields ignored.
					buffer[i / 7].setSlot(MathUtil.parseInt(payload[i + 2]));
					buffer[i / 7].setLevel(MathUtil.parseInt(payload[i + 3]));
					buffer[i / 7].setStatus(MathUtil.parseInt(payload[i + 4]));
					buffer[i / 7].setDescription(payload[i + 5]);
					buffer[i / 7].setCount(MathUtil.parseInt(payload[i + 6]));
				}
				npc.setItems(buffer);
			}
			else
			{
				npc.setItems((ItemEntry[])null);
			}
			npc.setEquipmentId(MathUtil.parseInt(items[43]));
			npc.setSkinName(items[44]);
			npc.setScale(Float.parseFloat(items[45]));
			npc.setBonusRange(MathUtil.parseInt(items[46]));
			npc.setCooldownPoints(MathUtil.parseInt(items[47]));
			npc.setAttackPoints(MathUtil.parseInt(items[48]));
			npc.setHealPoints(MathUtil.parseInt(items[49]));
			npc.setEvadePoints(MathUtil.parseInt(items[50]));
			npc.setGold(MathUtil.parseInt(items[51]));
			npc.setName(items[52]);
			npc.setMale(MathUtil.parseInt(items[53]));
			if(items.length > 54)
			{
				// equipment comes in groups of nine fields, the first one a 1-based slot
				String[] fields = TextHelper.splitString(items[54], "`B2@");
				if((fields != null) && (fields.length > 0))
				{
					PlayerStats[] stats = new PlayerStats[3];
					// Same nine-field groups, 1-based slots and three entries as in loadNpcs, one
					// separator level shallower.
					for(int i = 0;i + 8<fields.length;i += 9)
					{
						int slot = MathUtil.parseInt(fields[i]) - 1;
						if((slot < 0) || (slot >= stats.length))
						{
							continue;
						}
						stats[slot] = new PlayerStats();
						stats[slot].setItemId(MathUtil.parseInt(fields[i + 1]));
						stats[slot].setItemName(fields[i + 2]);
						stats[slot].setItemIcon(fields[i + 3]);
						stats[slot].setItemDesc(fields[i + 4]);
						stats[slot].setItemLevel(MathUtil.parseInt(fields[i + 5]));
						stats[slot].setItemPrice(MathUtil.parseInt(fields[i + 6]));
						stats[slot].setItemWeight(MathUtil.parseInt(fields[i + 7]));
						String[] lines = TextHelper.splitString(fields[i + 8], "`B3#");
						if((lines != null) && (lines.length > 0))
						{
							FlagSet[] lineBuf = new FlagSet[3];
							for(int j = 0;j + 5<lines.length;j += 6)
							{
								int idx = MathUtil.parseInt(lines[j + 5]) - 1;
								if((idx < 0) || (idx >= lineBuf.length))
								{
									continue;
								}
								lineBuf[idx] = new FlagSet();
								lineBuf[idx].setOwnerId(MathUtil.parseInt(lines[j]));
								lineBuf[idx].setLabel(lines[j + 1]);
								lineBuf[idx].setIcon(lines[j + 2]);
								lineBuf[idx].setDescription(lines[j + 3]);
								lineBuf[idx].setLevel(MathUtil.parseInt(lines[j + 4]));
							}
							stats[slot].setEquipment(lineBuf);
							stats[slot].setBonusGrace(lines.length / 6);
						}
					}
					npc.setEquipment(stats);
					// Counts whole groups, including any skipped for an out-of-range slot.
					npc.setEquipmentCount(fields.length / 9);
				}
				else
				{
					npc.setEquipment((PlayerStats[])null);
					npc.setEquipmentCount(0);
				}
			}
			npc.loadStanceSprite(GameScreen.stances[0], true);
			if(!exists)
			{
				// Only new characters get refreshStats and a place in deputies; updated ones keep
				// their stored reference.
				npc.refreshStats();
				GameScreen.deputies.put(String.valueOf(npc.getId()), npc);
				// With a slot count of 1, the new character takes the first empty account slot and
				// joins the spawn pool; if every slot is filled, it is stored but not placed.
				if(npc.getSlotCount() == 1)
				{
					for(int i = 0;i<Session.getAccount().getRoleSlots().length;i++)
					{
						if(Session.getAccount().getRoleSlots()[i] == null)
						{
							Session.getAccount().setSlot(npc, i);
							Session.spawnPool.addElement(npc);
							break;
						}
					}
				}
			}
			// Raised only when the payload had at least one field.
			dispatcher.onEvent(381, null);
		}
	}

	/**
	 *	Forwards the second field of the payload to the listener.
	 */
	private void openDialog(String message)
	{
		String[] items = TextHelper.splitString(message, "`B1!");
		if(items.length > 0)
		{
			MathUtil.parseInt(items[0]);
			String string = items[1];
			// The second field is the event argument; the first is parsed but its value is not
			// kept.
			dispatcher.onEvent(382, string);
		}
	}

	/**
	 *	Shows the second field of the payload on the screen.
	 */
	private void setStatusText(String message)
	{
		String[] items = TextHelper.splitString(message, "`B1!");
		if(items.length > 0)
		{
			MathUtil.parseInt(items[0]);
			String text = items[1];
			// The second field is shown through showText with 11 as its second argument.
			state.showText(text, 11);
		}
	}
}
