/*
 * Turns delimited server response strings into model objects and rich-text display lines, then
 * hands each result to the event listener under a fixed numeric event code. Each private method
 * handles one kind of payload: it splits the text on a top-level separator ("`B1!"), then on
 * nested separators ("`B2@", "`B3#") for lists and records, and reads every field by fixed
 * position. Results go to dispatcher.onEvent, so that field must be set before those handlers run.
 * Display text carries inline tags such as [c=...] colours, [i=3] images and [n=9] numbers, and a
 * few handlers act through Names, Session, ResourceLoader or MainMidlet instead of dispatching.
 */
package app.game;

import app.core.EventListener;
import app.core.Window;
import app.model.FlagSet;
import app.model.GameState;
import app.model.Modifiers;
import app.model.PlayerStats;
import app.model.SlotGroup;
import app.model.Unit;
import game.session.Session;
import game.sprite.Actor;
import game.sprite.CharacterRole;
import app.text.ItemData;
import java.util.Vector;

import main.MainMidlet;
import app.net.ResponseHandler;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;

/**
 * Keeps no parsing state between calls: every handler builds fresh objects from its own payload,
 * so the two fields below are the only state the methods share.
 */
public class PacketHandler implements ResponseHandler {
	/**
	 * Used only by showMessage, which passes the payload to showText together with the value 10.
	 */
	private Names state;

	/**
	 * Receives every parsed result; all handlers except openHome, showMessage and runCommand call
	 * it, so it must be non-null before they run.
	 */
	private EventListener dispatcher;

	/**
	 * Reads only top-level field 6, a list of reward records. Each record splits on "`B3#" into
	 * positions 0 j, 1 k, 2 m, 3 name, 4 icon name, 5 count n and 6 amount i1. The method builds
	 * one tagged line plus an ItemData per record and raises event 807 whenever the top-level
	 * split yields any field.
	 */
	private void showRewardList(String paramString) {
		String[] arrayOfString = TextHelper.splitString(paramString, "`B1!");

		if (arrayOfString.length > 0) {
			String[] arrayOfString1 = TextHelper.splitString(arrayOfString[6], "`B2@");
			Vector<ItemData> localVector = new Vector<ItemData>(4, 4);

			// When the reward list is empty the loop is skipped, but event 807 still fires with an
			// empty Vector.
			if ((arrayOfString1 != null) && (arrayOfString1.length > 0)) {
				for (int i = 0; i < arrayOfString1.length; i++) {
					String[] arrayOfString2 = TextHelper.splitString(arrayOfString1[i], "`B3#");

					int j = MathUtil.parseInt(arrayOfString2[0]);
					int k = MathUtil.parseInt(arrayOfString2[1]);
					int m = MathUtil.parseInt(arrayOfString2[2]);
					String str1 = arrayOfString2[3];
					int n = MathUtil.parseInt(arrayOfString2[5]);

					int i1 = MathUtil.parseInt(arrayOfString2[6]);
					StringBuffer localStringBuffer = new StringBuffer();

					// k chooses the leading icon: 3 uses the role image named by field 4, 0 uses
					// the fixed r/y.hf image, and any other value uses the icon/ folder with field
					// 4.
					if (k == 3)
						localStringBuffer.append(new StringBuffer().append("[i=3]role/").append(arrayOfString2[4])
								.append(".hf[/i]   ").toString());
					else if (k == 0)
						localStringBuffer.append("[i=3]r/y.hf[/i]   ");
					else {
						localStringBuffer
								.append(new StringBuffer().append("[i=3]icon/").append(arrayOfString2[4]).append(".hf[/i]   ")
										.toString());
					}

					// A j of 0 gives the normal layout: the name, a yellow count only when n is
					// above 1, then either a fixed tag when i1 is 0 or a price segment showing i1
					// after the r/y.hf image. For example, n=2 and i1=50 append the name,
					// "[[c=ffff00]2[/c]个]" and a segment containing "[n=9]50[/n]".
					if (j == 0) {
						localStringBuffer.append(str1);
						if (n > 1) {
							localStringBuffer.append("[[c=ffff00]");
							localStringBuffer.append(n);
							localStringBuffer.append("[/c]个]");
						}

						String str2 = i1 == 0 ? "[赠送]"
								: new StringBuffer().append("[提取需[i=3]r/y.hf[/i][n=9]").append(i1).append("[/n]银两]")
										.toString();
						localStringBuffer.append(str2);
					} else {
						// Any nonzero j renders the whole entry in grey (c=aaaaaa) with a trailing
						// marker, keeping the yellow count only when n is above 1.
						if (n > 1) {
							localStringBuffer.append("[c=aaaaaa]");
							localStringBuffer.append(str1);
							localStringBuffer.append("[/c][[c=ffff00]");
							localStringBuffer.append(n);
							localStringBuffer.append("[/c][c=aaaaaa]个][已提取][/c]");
						} else {
							localStringBuffer.append("[c=aaaaaa]");
							localStringBuffer.append(str1);
							localStringBuffer.append("[已提取][/c]");
						}
					}

					// The raw numbers travel with the text (count=j, index=m, rank=k, weight=i1,
					// level=n), so listeners of event 807 can act on a reward without parsing the
					// display string.
					ItemData localItemData = new ItemData(localStringBuffer.toString(), 1);
					localItemData.setCount(j);
					localItemData.setIndex(m);
					localItemData.setRank(k);
					localItemData.setWeight(i1);
					localItemData.setLevel(n);

					localVector.addElement(localItemData);
				}

			}

			this.dispatcher.onEvent(807, localVector);
		}
	}

	/**
	 * Ignores its payload and opens the base URL from ResourceLoader through the MIDlet instance.
	 */
	private void openHome(String paramString) {
		MainMidlet.instance.openLink(ResourceLoader.getInstance().getBaseUrl());
	}

	private void showMessage(String paramString) {
		this.state.showText(paramString, 10);
	}

	/**
	 * Builds one object per payload and raises event 811 with it. Kind 1 is an item whose field 5
	 * picks the type, 3 or 10 is a CharacterRole, 5 a FlagSet and 2 a PlayerStats. Any other kind,
	 * or an item subtype outside 1 to 5, 7 and 8, falls through the switches without dispatching
	 * anything.
	 */
	private void createItemView(String paramString) {
		String[] arrayOfString1 = TextHelper.splitString(paramString, "`B1!");

		// the first field selects which kind of object the rest describes
		int i = MathUtil.parseInt(arrayOfString1[0]);

		switch (i) {
		case 1:
			// The subtype is passed to each constructor, so the built object carries it.
			int j = MathUtil.parseInt(arrayOfString1[5]);

			switch (j) {
			case 1:
			case 2:
			case 3:
				// Modifiers is the only item type that reads positions 8 to 11; all item types
				// share positions 1, 3, 4, 6, 7, 12, 13 and 14.
				Modifiers localModifiers = new Modifiers(j);
				localModifiers.setId(MathUtil.parseInt(arrayOfString1[1]));
				localModifiers.setLabel(arrayOfString1[3]);
				localModifiers.setRating(MathUtil.parseInt(arrayOfString1[4]));
				localModifiers.setBonus(MathUtil.parseInt(arrayOfString1[6]));
				localModifiers.setExtra(MathUtil.parseInt(arrayOfString1[7]));
				localModifiers.setRed(MathUtil.parseInt(arrayOfString1[8]));
				localModifiers.setPower(MathUtil.parseInt(arrayOfString1[9]));
				localModifiers.setQuality(MathUtil.parseInt(arrayOfString1[10]));
				localModifiers.setOrder(MathUtil.parseInt(arrayOfString1[11]));
				localModifiers.setWeight(MathUtil.parseInt(arrayOfString1[12]));
				localModifiers.setCaption(arrayOfString1[13]);
				localModifiers.setTooltip(arrayOfString1[14]);

				localModifiers.setEnabled(true);

				this.dispatcher.onEvent(811, localModifiers);

				break;
			case 4:
			case 7:
			case 8:
				// For Unit, field 1 goes to setValue instead of setId, and positions 8 to 11 are
				// skipped.
				Unit localUnit = new Unit(j);
				localUnit.setValue(MathUtil.parseInt(arrayOfString1[1]));
				localUnit.setLabel(arrayOfString1[3]);
				localUnit.setRating(MathUtil.parseInt(arrayOfString1[4]));
				localUnit.setBonus(MathUtil.parseInt(arrayOfString1[6]));
				localUnit.setExtra(MathUtil.parseInt(arrayOfString1[7]));
				localUnit.setWeight(MathUtil.parseInt(arrayOfString1[12]));
				localUnit.setCaption(arrayOfString1[13]);
				localUnit.setTooltip(arrayOfString1[14]);
				localUnit.setEnabled(true);
				this.dispatcher.onEvent(811, localUnit);

				break;
			case 5:
				// Subtype 5 is laid out like the other Unit subtypes plus field 15 as agility; the
				// literal 5 given to the constructor equals j on this branch.
				Unit localUnit1 = new Unit(5);
				localUnit1.setValue(MathUtil.parseInt(arrayOfString1[1]));
				localUnit1.setLabel(arrayOfString1[3]);
				localUnit1.setRating(MathUtil.parseInt(arrayOfString1[4]));
				localUnit1.setBonus(MathUtil.parseInt(arrayOfString1[6]));
				localUnit1.setExtra(MathUtil.parseInt(arrayOfString1[7]));

				localUnit1.setWeight(MathUtil.parseInt(arrayOfString1[12]));
				localUnit1.setCaption(arrayOfString1[13]);
				localUnit1.setTooltip(arrayOfString1[14]);
				localUnit1.setAgility(MathUtil.parseInt(arrayOfString1[15]));

				localUnit1.setEnabled(true);
				this.dispatcher.onEvent(811, localUnit1);
			}

			break;
		case 3:
		case 10:
			// Reads fixed positions 1 to 54, with 55 optional. Field 5 is a frame list and field
			// 42 a nested state list; field 43 is never read.
			CharacterRole localCharacterRole = new CharacterRole(0, 0);
			localCharacterRole.setSpeed3(MathUtil.parseInt(arrayOfString1[1]));
			localCharacterRole.setRoleId(MathUtil.parseInt(arrayOfString1[2]));
			localCharacterRole.setStrength(MathUtil.parseInt(arrayOfString1[3]));
			localCharacterRole.setSpriteName(arrayOfString1[4]);

			localCharacterRole.setAgility(MathUtil.parseInt(arrayOfString1[6]));
			localCharacterRole.setDefenseFlat(MathUtil.parseInt(arrayOfString1[7]));
			localCharacterRole.setEndurance(MathUtil.parseInt(arrayOfString1[8]));
			localCharacterRole.setDexterity(MathUtil.parseInt(arrayOfString1[9]));
			localCharacterRole.setVitalityPoints(MathUtil.parseInt(arrayOfString1[10]));
			localCharacterRole.setSightRange(MathUtil.parseInt(arrayOfString1[11]));
			localCharacterRole.setHealthMax(MathUtil.parseInt(arrayOfString1[12]));
			localCharacterRole.setMana(MathUtil.parseInt(arrayOfString1[13]));
			localCharacterRole.setSpeed(MathUtil.parseInt(arrayOfString1[14]));
			localCharacterRole.setPower(MathUtil.parseInt(arrayOfString1[15]));
			localCharacterRole.setStance(MathUtil.parseInt(arrayOfString1[16]));
			localCharacterRole.setRoundHp(MathUtil.parseInt(arrayOfString1[17]));
			localCharacterRole.setHeal(MathUtil.parseInt(arrayOfString1[18]));
			localCharacterRole.setDefense3(MathUtil.parseInt(arrayOfString1[19]));
			localCharacterRole.setWeaponName(arrayOfString1[20]);
			localCharacterRole.setMorale(MathUtil.parseInt(arrayOfString1[21]));
			localCharacterRole.setReach(MathUtil.parseInt(arrayOfString1[22]));
			localCharacterRole.setRange(MathUtil.parseInt(arrayOfString1[23]));
			localCharacterRole.setFortune(MathUtil.parseInt(arrayOfString1[24]));
			localCharacterRole.setCharmValue(MathUtil.parseInt(arrayOfString1[25]));
			localCharacterRole.setCrit(MathUtil.parseInt(arrayOfString1[26]));
			localCharacterRole.setCooldown(MathUtil.parseInt(arrayOfString1[27]));
			localCharacterRole.setWisdom(MathUtil.parseInt(arrayOfString1[28]));
			localCharacterRole.setBonus(MathUtil.parseInt(arrayOfString1[29]));
			localCharacterRole.setDexterityPoints(MathUtil.parseInt(arrayOfString1[30]));
			localCharacterRole.setFocus(MathUtil.parseInt(arrayOfString1[31]));
			localCharacterRole.setPowerLevel(MathUtil.parseInt(arrayOfString1[32]));
			localCharacterRole.setSprintValue(MathUtil.parseInt(arrayOfString1[33]));

			localCharacterRole.setEvasion(MathUtil.parseInt(arrayOfString1[34]));
			localCharacterRole.setResist(MathUtil.parseInt(arrayOfString1[35]));
			localCharacterRole.setHealthBonus(MathUtil.parseInt(arrayOfString1[36]));
			localCharacterRole.setLifeSteal(MathUtil.parseInt(arrayOfString1[37]));
			localCharacterRole.setIntellect(MathUtil.parseInt(arrayOfString1[38]));

			localCharacterRole.setRank(MathUtil.parseInt(arrayOfString1[39]));
			localCharacterRole.setMorale2(MathUtil.parseInt(arrayOfString1[40]));
			localCharacterRole.setRank2(MathUtil.parseInt(arrayOfString1[41]));

			// A non-empty field 5 is split on "|" into frame names, which are stored on the role
			// and passed to showPanel along with the role's required paths; otherwise
			// showRolePanel works from the role itself. Both calls pass false and 2.
			if ((arrayOfString1[5] != null) && (!arrayOfString1[5].equals(""))) {
				String[] arrayOfString2 = TextHelper.splitString(arrayOfString1[5], "|");
				localCharacterRole.setFrames(arrayOfString2);
				ResourceLoader.showPanel(arrayOfString2, localCharacterRole.getRequiredPaths(), false, 2);
			} else {
				ResourceLoader.showRolePanel(localCharacterRole, false, 2);
			}

			// The state list is flat: every seven consecutive fields form one GameState. With 14
			// fields, k takes 0 and 7 and fills indices 0 and 1. The array is sized by integer
			// division, so the field count has to be a multiple of seven for every k / 7 to fit.
			String[] arrayOfString3 = TextHelper.splitString(arrayOfString1[42], "`B2@");

			if ((arrayOfString3 != null) && (arrayOfString3.length > 0)) {
				GameState[] arrayOfGameState = new GameState[arrayOfString3.length / 7];
				for (int k = 0; k < arrayOfString3.length; k += 7) {
					arrayOfGameState[(k / 7)] = new GameState();
					arrayOfGameState[(k / 7)].setLevel(MathUtil.parseInt(arrayOfString3[k]));
					arrayOfGameState[(k / 7)].setTitle(arrayOfString3[(k + 1)]);
					arrayOfGameState[(k / 7)].setScore(MathUtil.parseInt(arrayOfString3[(k + 2)]));
					arrayOfGameState[(k / 7)].setLives(MathUtil.parseInt(arrayOfString3[(k + 3)]));
					arrayOfGameState[(k / 7)].setSpeed(MathUtil.parseInt(arrayOfString3[(k + 4)]));
					arrayOfGameState[(k / 7)].setName(arrayOfString3[(k + 5)]);
					arrayOfGameState[(k / 7)].setHealth(MathUtil.parseInt(arrayOfString3[(k + 6)]));
				}
				localCharacterRole.setStates(arrayOfGameState);
			}

			localCharacterRole.setAttackBonus(MathUtil.parseInt(arrayOfString1[44]));
			localCharacterRole.setFightTag(arrayOfString1[45]);
			// This is the only fractional field, so it is parsed with Float.parseFloat instead of
			// MathUtil.parseInt.
			localCharacterRole.setScaleValue(Float.parseFloat(arrayOfString1[46]));
			localCharacterRole.setRoleTier(MathUtil.parseInt(arrayOfString1[47]));
			localCharacterRole.setBaseSpeed(MathUtil.parseInt(arrayOfString1[48]));
			localCharacterRole.setCharmBonus(MathUtil.parseInt(arrayOfString1[49]));
			localCharacterRole.setHealBonus(MathUtil.parseInt(arrayOfString1[50]));
			localCharacterRole.setPose(MathUtil.parseInt(arrayOfString1[51]));
			localCharacterRole.setGold(MathUtil.parseInt(arrayOfString1[52]));
			localCharacterRole.setDisplayName(arrayOfString1[53]);
			localCharacterRole.setMale(MathUtil.parseInt(arrayOfString1[54]));

			// Field 55 is optional; setExperience is called only when the payload has more than 55
			// fields.
			if (arrayOfString1.length > 55) {
				localCharacterRole.setExperience(MathUtil.parseInt(arrayOfString1[55]));
			}
			// The role is marked active and the sprite for the first entry of Names.stances is
			// loaded before dispatch, so the listener receives a role whose stance sprite load has
			// already been requested.
			localCharacterRole.setActive3(true);
			localCharacterRole.loadStanceSprite(Names.stances[0], true);
			this.dispatcher.onEvent(811, localCharacterRole);

			break;
		case 5:
			// Reads the same shared positions as the Unit branch, plus field 15 as slot count and
			// field 16 as flags.
			FlagSet localFlagSet = new FlagSet();
			localFlagSet.setId(MathUtil.parseInt(arrayOfString1[1]));
			localFlagSet.setLabel(arrayOfString1[3]);
			localFlagSet.setRating(MathUtil.parseInt(arrayOfString1[4]));
			localFlagSet.setBonus(MathUtil.parseInt(arrayOfString1[6]));
			localFlagSet.setExtra(MathUtil.parseInt(arrayOfString1[7]));
			localFlagSet.setWeight(MathUtil.parseInt(arrayOfString1[12]));
			localFlagSet.setCaption(arrayOfString1[13]);
			localFlagSet.setTooltip(arrayOfString1[14]);
			localFlagSet.setSlotCount(MathUtil.parseInt(arrayOfString1[15]));
			localFlagSet.setFlags(MathUtil.parseInt(arrayOfString1[16]));
			localFlagSet.setEnabled(true);
			this.dispatcher.onEvent(811, localFlagSet);
			break;
		case 2:
			// Reads fields 1 to 42 in order, then field 44 as a nested equipment list and fields
			// 45 and 46; field 43 is never read.
			PlayerStats localPlayerStats = new PlayerStats();
			localPlayerStats.setId(MathUtil.parseInt(arrayOfString1[1]));
			localPlayerStats.setName(arrayOfString1[2]);
			localPlayerStats.setBonusAtk(MathUtil.parseInt(arrayOfString1[3]));
			localPlayerStats.setBaseHealth(MathUtil.parseInt(arrayOfString1[4]));
			localPlayerStats.setBonusHp(MathUtil.parseInt(arrayOfString1[5]));
			localPlayerStats.setDescription(arrayOfString1[6]);
			localPlayerStats.setSummary(arrayOfString1[7]);
			localPlayerStats.setRatingValue(MathUtil.parseInt(arrayOfString1[8]));
			localPlayerStats.setRarity(MathUtil.parseInt(arrayOfString1[9]));
			localPlayerStats.setBonusWit(MathUtil.parseInt(arrayOfString1[10]));
			localPlayerStats.setBonusSpirit(MathUtil.parseInt(arrayOfString1[11]));
			localPlayerStats.setBonusWill(MathUtil.parseInt(arrayOfString1[12]));
			localPlayerStats.setBonusCharm(MathUtil.parseInt(arrayOfString1[13]));
			localPlayerStats.setBonusFame(MathUtil.parseInt(arrayOfString1[14]));
			localPlayerStats.setLifeStealPoints(MathUtil.parseInt(arrayOfString1[15]));
			localPlayerStats.setReflectPoints(MathUtil.parseInt(arrayOfString1[16]));
			localPlayerStats.setRegenPoints(MathUtil.parseInt(arrayOfString1[17]));
			localPlayerStats.setAccuracyPoints(MathUtil.parseInt(arrayOfString1[18]));
			localPlayerStats.setResistPoints(MathUtil.parseInt(arrayOfString1[19]));
			localPlayerStats.setArmorPiercePoints(MathUtil.parseInt(arrayOfString1[20]));
			localPlayerStats.setMagicResistPoints(MathUtil.parseInt(arrayOfString1[21]));
			localPlayerStats.setSpellHitPoints(MathUtil.parseInt(arrayOfString1[22]));
			localPlayerStats.setSpellPiercePoints(MathUtil.parseInt(arrayOfString1[23]));
			localPlayerStats.setStamina(MathUtil.parseInt(arrayOfString1[24]));
			localPlayerStats.setBonusDef(MathUtil.parseInt(arrayOfString1[25]));
			localPlayerStats.setBonusSpd(MathUtil.parseInt(arrayOfString1[26]));
			localPlayerStats.setWeightLimit(MathUtil.parseInt(arrayOfString1[27]));
			localPlayerStats.setBonusKarma(MathUtil.parseInt(arrayOfString1[28]));
			localPlayerStats.setGems(MathUtil.parseInt(arrayOfString1[29]));
			localPlayerStats.setGold(MathUtil.parseInt(arrayOfString1[30]));
			localPlayerStats.setSprint(MathUtil.parseInt(arrayOfString1[31]));
			localPlayerStats.setXp(MathUtil.parseInt(arrayOfString1[32]));
			localPlayerStats.setCritChancePoints(MathUtil.parseInt(arrayOfString1[33]));
			localPlayerStats.setDodgeChancePoints(MathUtil.parseInt(arrayOfString1[34]));
			localPlayerStats.setBlockChancePoints(MathUtil.parseInt(arrayOfString1[35]));
			localPlayerStats.setParryChancePoints(MathUtil.parseInt(arrayOfString1[36]));
			localPlayerStats.setEvadeChancePoints(MathUtil.parseInt(arrayOfString1[37]));
			localPlayerStats.setCounterChancePoints(MathUtil.parseInt(arrayOfString1[38]));
			localPlayerStats.setCritDamagePoints(MathUtil.parseInt(arrayOfString1[39]));
			localPlayerStats.setBonusMight(MathUtil.parseInt(arrayOfString1[40]));
			localPlayerStats.setBonusCourage(MathUtil.parseInt(arrayOfString1[41]));
			localPlayerStats.setBonusHonor(MathUtil.parseInt(arrayOfString1[42]));

			// equipment comes in groups of six fields; the last one is the 1-based slot
			String[] arrayOfString4 = TextHelper.splitString(arrayOfString1[44], "`B2@");
			if ((arrayOfString4 != null) && (arrayOfString4.length > 0)) {
				// There are three slots, so each group's slot value must be 1 to 3. Slots no group
				// names stay null, and a later group naming the same slot replaces the earlier
				// one. For example, groups naming slots 3 and 1 fill indices 2 and 0 and leave
				// index 1 null.
				FlagSet[] arrayOfFlagSet = new FlagSet[3];
				for (int i2 = 0; i2 < arrayOfString4.length; i2 += 6) {
					int i3 = MathUtil.parseInt(arrayOfString4[(i2 + 5)]) - 1;
					arrayOfFlagSet[i3] = new FlagSet();
					arrayOfFlagSet[i3].setId(MathUtil.parseInt(arrayOfString4[i2]));
					arrayOfFlagSet[i3].setLabel(arrayOfString4[(i2 + 1)]);
					arrayOfFlagSet[i3].setCaption(arrayOfString4[(i2 + 2)]);
					arrayOfFlagSet[i3].setTooltip(arrayOfString4[(i2 + 3)]);
					arrayOfFlagSet[i3].setRating(MathUtil.parseInt(arrayOfString4[(i2 + 4)]));
				}
				localPlayerStats.setEquipment(arrayOfFlagSet);
				// Receives the number of six-field groups: 12 fields give 2.
				localPlayerStats.setBonusGrace(arrayOfString4.length / 6);
			}

			// Fields 45 and 46 are read whether or not any equipment was present.
			localPlayerStats.setTertiary(MathUtil.parseInt(arrayOfString1[45]));
			localPlayerStats.setPrimary(MathUtil.parseInt(arrayOfString1[46]));
			localPlayerStats.setEnabled(true);
			this.dispatcher.onEvent(811, localPlayerStats);
		}
	}

	/**
	 * Field 0 is ignored; Session.sendTo receives field 3, field 1 and field 2, in that order.
	 */
	private void runCommand(String paramString) {
		String[] arrayOfString = TextHelper.splitString(paramString, "`B1!");

		if (arrayOfString.length > 0)
			Session.sendTo(MathUtil.parseInt(arrayOfString[3]), MathUtil.parseInt(arrayOfString[1]), arrayOfString[2]);
	}

	/**
	 * Stores the text in Names under the key "58" and raises event 865 with no payload, so the
	 * listener must read the text from Names. Null or empty input does nothing.
	 */
	private void notifyChat(String paramString) {
		if ((paramString != null) && (!paramString.equals(""))) {
			Names.put(String.valueOf(58), paramString);
			this.dispatcher.onEvent(865, null);
		}
	}

	/**
	 * Each entry splits on "`B2@" into seven fields: 0 owner id, 1 name, 2 tileX, 3 kind, 4 tileY,
	 * 5 avatar, and 6, which is stored as an attribute under the key "870". When the top-level
	 * split yields nothing, event 870 fires with null instead of a Vector.
	 */
	private void showShopList(String paramString) {
		String[] arrayOfString1 = TextHelper.splitString(paramString, "`B1!");

		if (arrayOfString1.length > 0) {
			// Presized to the entry count, since every entry becomes exactly one Actor.
			Vector<Actor> localVector = new Vector<Actor>(arrayOfString1.length, 4);
			for (int i = 0; i < arrayOfString1.length; i++) {
				String[] arrayOfString2 = TextHelper.splitString(arrayOfString1[i], "`B2@");
				int j = MathUtil.parseInt(arrayOfString2[0]);

				Actor localActor = new Actor();
				localActor.setOwnerId(j);
				localActor.setName(arrayOfString2[1]);
				localActor.setTileX(MathUtil.parseInt(arrayOfString2[2]));
				localActor.setKind(MathUtil.parseInt(arrayOfString2[3]));
				localActor.setTileY(MathUtil.parseInt(arrayOfString2[4]));
				localActor.setAvatar(arrayOfString2[5]);
				localActor.putAttribute(String.valueOf(870), arrayOfString2[6]);
				// Builds the override line: the green attribute, a space, the actor's image, then
				// its display name, which is wrapped in yellow only when the owner id equals
				// Session.getCurrentId().
				StringBuffer localStringBuffer = new StringBuffer();
				localStringBuffer.append("[c=00ff00]");
				localStringBuffer.append(localActor.getAttribute(String.valueOf(870)));
				localStringBuffer.append("[/c]");
				localStringBuffer.append(" ");
				localStringBuffer.append(new StringBuffer().append("[i=3]").append(localActor.getImagePath()).append("[/i]")
						.toString());
				// highlight the current player's own entry
				if (localActor.getOwnerId() == Session.getCurrentId())
					localStringBuffer.append("[c=ffff00]");
				localStringBuffer.append(localActor.getDisplayName());
				if (localActor.getOwnerId() == Session.getCurrentId())
					localStringBuffer.append("[/c]");
				localActor.setOverride(localStringBuffer.toString());
				localVector.addElement(localActor);
			}

			this.dispatcher.onEvent(870, localVector);
		} else {
			this.dispatcher.onEvent(870, null);
		}
	}

	/**
	 * Top-level fields are 0 code, 1 label, 2 size and 3 the slot list. Each slot record splits on
	 * "`B3#" into 0 slot j, 1 rank k, 2 index m, 3 name, 4 quantity n, 5 price i1 and 6 image
	 * name. The method raises event 871 with the group, or with null when the top-level split
	 * yields nothing.
	 */
	private void showTradeDetail(String paramString) {
		String[] arrayOfString1 = TextHelper.splitString(paramString, "`B1!");

		if (arrayOfString1.length > 0) {
			SlotGroup localSlotGroup = new SlotGroup();
			localSlotGroup.setCode(MathUtil.parseInt(arrayOfString1[0]));
			localSlotGroup.setLabel(arrayOfString1[1]);
			localSlotGroup.setSize(MathUtil.parseInt(arrayOfString1[2]));

			String[] arrayOfString2 = TextHelper.splitString(arrayOfString1[3], "`B2@");

			if ((arrayOfString2 != null) && (arrayOfString2.length > 0)) {
				// Five fixed slots, so every j must be 0 to 4; slots the payload does not name
				// stay null, and setSlots is called only when the list is non-empty.
				ItemData[] arrayOfItemData = new ItemData[5];
				for (int i = 0; i < arrayOfString2.length; i++) {
					String[] arrayOfString3 = TextHelper.splitString(arrayOfString2[i], "`B3#");

					int j = MathUtil.parseInt(arrayOfString3[0]);
					int k = MathUtil.parseInt(arrayOfString3[1]);
					int m = MathUtil.parseInt(arrayOfString3[2]);
					String str1 = arrayOfString3[3];
					int n = MathUtil.parseInt(arrayOfString3[4]);

					int i1 = MathUtil.parseInt(arrayOfString3[5]);

					String str2 = arrayOfString3[6];

					// Rank 3 turns the image name into a role path, so "abc" becomes
					// "role/abc.hf"; other ranks keep it unchanged.
					if (k == 3)
						str2 = new StringBuffer().append("role/").append(str2).append(".hf").toString();
					StringBuffer localStringBuffer = new StringBuffer();
					// The unit price line is added only when the group size is 0; the quantity and
					// name lines are always added.
					if (localSlotGroup.getSize() == 0) {
						localStringBuffer.append(new StringBuffer()
								.append(" [c=ccb204]出售单价：[/c][i=3]r/y.hf[/i][n=9]").append(i1).append("[/n]").toString());
						localStringBuffer.append(TextHelper.lineBreak);
					}
					localStringBuffer.append(" [c=ccb204]出售数量：[/c][c=ffff00]");
					localStringBuffer.append(n);
					localStringBuffer.append("[/c]个");
					localStringBuffer.append(TextHelper.lineBreak);
					localStringBuffer.append(" [c=ccb204]名称：[/c]");
					localStringBuffer.append(str1);
					// The text is wrapped to the screen width minus 36 pixels (20 + 16).
					ItemData localItemData = new ItemData(Window.getScreenWidth() - 20 - 16, localStringBuffer.toString(),
							1, false);
					localItemData.setIndex(m);
					localItemData.setRank(k);
					localItemData.setWeight(i1);
					localItemData.setLevel(n);
					localItemData.setTitle(str2);
					// Count is always 1 here, unlike showRewardList, where count carries the
					// record's first field.
					localItemData.setCount(1);

					arrayOfItemData[j] = localItemData;
				}
				localSlotGroup.setSlots(arrayOfItemData);
			}

			this.dispatcher.onEvent(871, localSlotGroup);
		} else {
			this.dispatcher.onEvent(871, null);
		}
	}

	/**
	 * Does no splitting: every top-level separator becomes a line break, and event 872 fires even
	 * for an empty payload.
	 */
	private void showTextPage(String paramString) {
		String str = TextHelper.replaceAll(paramString, "`B1!", String.valueOf(TextHelper.lineBreak));

		this.dispatcher.onEvent(872, str);
	}

	/**
	 * Uses the same slot record layout and five-slot rule as showTradeDetail, but the top level
	 * shifts: label 0, size 1, list 2, with no code. The quantity line has no unit suffix, and the
	 * result goes out as event 875, or null when the top-level split yields nothing.
	 */
	private void showSellList(String paramString) {
		String[] arrayOfString1 = TextHelper.splitString(paramString, "`B1!");

		if (arrayOfString1.length > 0) {
			SlotGroup localSlotGroup = new SlotGroup();
			localSlotGroup.setLabel(arrayOfString1[0]);
			localSlotGroup.setSize(MathUtil.parseInt(arrayOfString1[1]));
			String[] arrayOfString2 = TextHelper.splitString(arrayOfString1[2], "`B2@");

			if ((arrayOfString2 != null) && (arrayOfString2.length > 0)) {
				ItemData[] arrayOfItemData = new ItemData[5];
				for (int i = 0; i < arrayOfString2.length; i++) {
					String[] arrayOfString3 = TextHelper.splitString(arrayOfString2[i], "`B3#");

					int j = MathUtil.parseInt(arrayOfString3[0]);
					int k = MathUtil.parseInt(arrayOfString3[1]);
					int m = MathUtil.parseInt(arrayOfString3[2]);
					String str1 = arrayOfString3[3];
					int n = MathUtil.parseInt(arrayOfString3[4]);

					int i1 = MathUtil.parseInt(arrayOfString3[5]);

					String str2 = arrayOfString3[6];

					if (k == 3)
						str2 = new StringBuffer().append("role/").append(str2).append(".hf").toString();
					StringBuffer localStringBuffer = new StringBuffer();
					if (localSlotGroup.getSize() == 0) {
						localStringBuffer.append(new StringBuffer()
								.append(" [c=ccb204]出售单价：[/c][i=3]r/y.hf[/i][n=9]").append(i1).append("[/n]").toString());
						localStringBuffer.append(TextHelper.lineBreak);
					}
					localStringBuffer.append(" [c=ccb204]出售数量：[/c][c=ffff00]");
					localStringBuffer.append(n);
					localStringBuffer.append("[/c]");
					localStringBuffer.append(TextHelper.lineBreak);
					localStringBuffer.append(" [c=ccb204]名称：[/c]");
					localStringBuffer.append(str1);
					ItemData localItemData = new ItemData(Window.getScreenWidth() - 20 - 16, localStringBuffer.toString(),
							1, false);
					localItemData.setIndex(m);
					localItemData.setRank(k);
					localItemData.setWeight(i1);
					localItemData.setLevel(n);
					localItemData.setTitle(str2);
					localItemData.setCount(1);

					arrayOfItemData[j] = localItemData;
				}
				localSlotGroup.setSlots(arrayOfItemData);
			}
			this.dispatcher.onEvent(875, localSlotGroup);
		} else {
			this.dispatcher.onEvent(875, null);
		}
	}

	/**
	 * Forwards the payload unchanged as event 880.
	 */
	private void showNotice(String paramString) {
		this.dispatcher.onEvent(880, paramString);
	}

	/**
	 * Parses entries like showShopList but with six fields, storing field 5 under the key "882"
	 * and building no display text. Event 882 fires only for a non-empty list; unlike
	 * showShopList, nothing is dispatched when the split yields nothing.
	 */
	private void showFriendList(String paramString) {
		String[] arrayOfString1 = TextHelper.splitString(paramString, "`B1!");

		if ((arrayOfString1 != null) && (arrayOfString1.length > 0)) {
			Vector<Actor> localVector = new Vector<Actor>(arrayOfString1.length, 4);

			for (int i = 0; i < arrayOfString1.length; i++) {
				String[] arrayOfString2 = TextHelper.splitString(arrayOfString1[i], "`B2@");

				int j = MathUtil.parseInt(arrayOfString2[0]);

				Actor localActor = new Actor();
				localActor.setOwnerId(j);
				localActor.setName(arrayOfString2[1]);
				localActor.setTileX(MathUtil.parseInt(arrayOfString2[2]));
				localActor.setKind(MathUtil.parseInt(arrayOfString2[3]));
				localActor.setTileY(MathUtil.parseInt(arrayOfString2[4]));
				localActor.putAttribute(String.valueOf(882), arrayOfString2[5]);
				localVector.addElement(localActor);
			}

			this.dispatcher.onEvent(882, localVector);
		}
	}

}
