/*
 * Turns raw server text into game objects and state: battle and quest progress, the local and
 * inspected player, sect members, sect lists, rankings, applications, attribute tables, the
 * player's own sect and office lists. Every handler splits its input on "`B1!" into top-level
 * segments and then on "`B2@", "`B3#" and "`B4$" for deeper levels, reading fields by fixed
 * position and parsing numbers with MathUtil.parseInt. Results are stored in static fields of
 * GameFlow and Session, or handed to the EventDispatcher under a fixed numeric event code.
 * Handlers share that static state, so loadOwnSect sets GameFlow.ownSect, which loadRankList later
 * reads to pick its highlight colour.
 */
package app.game;

import core.EventDispatcher;
import java.util.Vector;
import app.net.ResponseHandler;

// Parses server messages: battle results, player and sect information and office lists.
public class PacketHandler implements ResponseHandler {

	private game.GameFlow state;
	/**
	 * Receives every result that is not only stored in a static field; each handler uses its own
	 * event code, and the payload may be a String, a Vector of parsed objects, a Settings, a
	 * String array or null.
	 */
	private EventDispatcher dispatcher;

	/**
	 * Keeps GameFlow.mapEntries and Session.mapEntryList in step by dropping the entry from both.
	 * A null id does nothing; an unknown id still calls remove on the map but leaves the vector
	 * untouched.
	 */
	private void removeMapEntry(String id) {
		if (id != null) {
			// The entry is fetched before the remove call because once it is removed from the map,
			// the object to drop from the vector can no longer be found by id.
			game.sprite.MapEntry entry = (game.sprite.MapEntry) game.GameFlow.mapEntries
					.get(id);
			game.GameFlow.mapEntries.remove(id);
			if (entry != null)
				game.ui.Session.mapEntryList.removeElement(entry);
		}
	}

	/**
	 * Rebuilds the kill progress table and the quest hint from a battle result. Both are cleared
	 * first, so every path, the early return included, leaves no stale progress. The exact text
	 * "0`B1!" means there is no result and only raises event 171.
	 */
	private void handleBattleResult(String raw) {
		game.GameFlow.killProgress.clear();
		game.ui.Session.questHint = null;
		if (raw.equals("0`B1!")) {
			dispatcher.onEvent(171, null);
			return;
		}
		// Each top-level segment is one quest entry split into fields on "`B2@", with fields[0]
		// giving the kind. questHint is assigned at the end of every pass, so only the last
		// segment's text survives.
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		if ((segments != null) && (segments.length > 0)) {
			for (int idx = 0; idx < segments.length; ++idx) {
				String[] fields = app.util.TextHelper.splitString(segments[idx],
						"`B2@");
				int kind = app.util.MathUtil.parseInt(fields[0]);
				StringBuffer text = new StringBuffer();
				// For kind 1, fields[1] holds rewards separated by "`B3#" and fields[2] decides
				// whether hint text is built.
				if (kind == 1) {
					int progressType = app.util.MathUtil.parseInt(fields[2]);
					String[] rewards = app.util.TextHelper
							.splitString(fields[1], "`B3#");
					if ((rewards != null) && (rewards.length > 0)) {
						for (int rewardIdx = 0; rewardIdx < rewards.length; ++rewardIdx) {
							String[] columns = app.util.TextHelper.splitString(
									rewards[rewardIdx], "`B4$");
							app.model.Progress progress = new app.model.Progress();
							// Reward columns are: 0 the key, also stored as the minimum; 1 the
							// name; 2 the current count; 3 the maximum; 4 the tracked-entry key; 5
							// the text shown inside the icon tag. Progress is keyed by the
							// columns[0] string, so a repeated key replaces the earlier one.
							progress.setMinimum(app.util.MathUtil
									.parseInt(columns[0]));
							progress.setName(columns[1]);
							progress.setCurrent(app.util.MathUtil
									.parseInt(columns[2]));
							progress.setMaximum(app.util.MathUtil
									.parseInt(columns[3]));
							game.GameFlow.killProgress.put(columns[0], progress);
							// Only progress types 1 and 2 add text. For example, name Wolf,
							// current 3 and maximum 10 append a fixed prefix and then "Wolf:3/10".
							// Several rewards are appended back to back with no separator.
							if ((progressType == 1) || (progressType == 2)) {
								text.append("\u6740")
										.append(progress.getName())
										.append(":")
										.append(progress.getCurrent())
										.append("/").append(progress.getMaximum());
							}
							// Tracked entries are looked up by columns[4]. A reward with no
							// tracked entry skips only its subtitle through continue, because its
							// progress was already stored.
							if ((game.GameFlow.trackedEntries != null)
									&& (game.GameFlow.trackedEntries.size() > 0)) {
								app.model.SearchEntry entry = (app.model.SearchEntry) game.GameFlow.trackedEntries
										.get(columns[4]);
								if (entry == null) {
									continue;
								}
								// The subtitle joins fixed text with columns[3] (the maximum),
								// columns[1] (the name), columns[5] inside an [i=1] tag, and
								// columns[2] (the current count), in that order.
								StringBuffer buffer = new StringBuffer();
								buffer.append("\u6253\u8d25"); //$NON-NLS-1$
								buffer.append(columns[3]); //$NON-NLS-1$
								buffer.append("\u4e2a"); //$NON-NLS-1$
								buffer.append(columns[1]);
								buffer.append("[i=1]"); //$NON-NLS-1$
								buffer.append(columns[5]);
								buffer.append("[/i]"); //$NON-NLS-1$
								buffer.append(",\u4f60\u76ee\u524d\u5df2\u6253\u8d25"); //$NON-NLS-1$
								buffer.append(columns[2]);
								entry.setSubtitle(buffer.toString());
							}
						}
					}

				} else if (kind == 2) {
					// Kind 2 puts a fixed character before fields[2] and kind 3 uses fields[2] as
					// it is. Any other kind leaves the buffer empty, so the hint becomes an empty
					// string, not null.
					text.append("\u627e"); //$NON-NLS-1$
					text.append(fields[2]);
				} else if (kind == 3) {
					text.append(fields[2]);
				}
				game.ui.Session.questHint = text.toString();
			}
		} else {
			// Reached only when the split yields nothing, so the hint stays null as set at the
			// top.
			game.ui.Session.questHint = null;
		}
	}

	/**
	 * Builds the local player's CharacterRole from a fixed-order field list and publishes it as
	 * GameFlow.playerRole. Fields are read strictly in sequence through idx, so adding or removing
	 * one setter shifts every later field. The message needs at least 39 segments: state at 0,
	 * name at 1, appearance at 2, level through titleId at 3 to 36, items at 37 and faction at 38.
	 */
	private void loadPlayerInfo(String raw) {
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		if ((segments != null) && (segments.length > 0)) {
			int idx = 0;
			game.sprite.CharacterRole role = new game.sprite.CharacterRole(0,
					0);
			role.setState(app.util.MathUtil.parseInt(segments[idx++]));
			role.setName(segments[idx++]);
			// segments[2] holds the appearance parts, read below
			idx++;
			role.setLevel(app.util.MathUtil.parseInt(segments[idx++]));
			role.setAttribute(app.util.MathUtil.parseInt(segments[idx++]));
			role.setExperience(app.util.MathUtil.parseInt(segments[idx++]));
			role.setMaxExperience(app.util.MathUtil.parseInt(segments[idx++]));
			role.setHp(app.util.MathUtil.parseInt(segments[idx++]));
			role.setMaxHp(app.util.MathUtil.parseInt(segments[idx++]));
			role.setMp(app.util.MathUtil.parseInt(segments[idx++]));
			role.setMaxMp(app.util.MathUtil.parseInt(segments[idx++]));
			role.setAttack(app.util.MathUtil.parseInt(segments[idx++]));
			role.setDefense(app.util.MathUtil.parseInt(segments[idx++]));
			role.setAgility(app.util.MathUtil.parseInt(segments[idx++]));
			role.setIntellect(app.util.MathUtil.parseInt(segments[idx++]));
			// segments[15] is the only fractional field and is parsed with Float.parseFloat, which
			// throws NumberFormatException on non-numeric text.
			role.setGrowthRate(Float.parseFloat(segments[idx++]));
			role.setStrength(app.util.MathUtil.parseInt(segments[idx++]));
			role.setStamina(app.util.MathUtil.parseInt(segments[idx++]));
			role.setSpirit(app.util.MathUtil.parseInt(segments[idx++]));
			role.setLuck(app.util.MathUtil.parseInt(segments[idx++]));
			role.setGold(app.util.MathUtil.parseInt(segments[idx++]));
			role.setSilver(app.util.MathUtil.parseInt(segments[idx++]));
			role.setHitRate(app.util.MathUtil.parseInt(segments[idx++]));
			role.setDodgeRate(app.util.MathUtil.parseInt(segments[idx++]));
			role.setCriticalRate(app.util.MathUtil.parseInt(segments[idx++]));
			role.setBlockRate(app.util.MathUtil.parseInt(segments[idx++]));
			role.setCounterRate(app.util.MathUtil.parseInt(segments[idx++]));
			role.setSpeed(app.util.MathUtil.parseInt(segments[idx++]));
			role.setMorale(app.util.MathUtil.parseInt(segments[idx++]));
			role.setFame(app.util.MathUtil.parseInt(segments[idx++]));
			role.setMerit(app.util.MathUtil.parseInt(segments[idx++]));
			role.setHonor(app.util.MathUtil.parseInt(segments[idx++]));
			role.setVitality(app.util.MathUtil.parseInt(segments[idx++]));
			role.setPotential(app.util.MathUtil.parseInt(segments[idx++]));
			role.setRebirthCount(app.util.MathUtil.parseInt(segments[idx++]));
			role.setVipLevel(app.util.MathUtil.parseInt(segments[idx++]));
			role.setTitleId(app.util.MathUtil.parseInt(segments[idx++]));
			// segments[37] lists items separated by "`B2@". Each item has at least seven "`B3#"
			// fields: id, type, amount, name, quality, level and slot. If the split yields
			// nothing, setItems is never called.
			String itemsText = segments[idx++];
			String[] itemEntries = app.util.TextHelper.splitString(itemsText,
					"`B2@");
			if ((itemEntries != null) && (itemEntries.length > 0)) {
				app.model.GameState[] items = new app.model.GameState[itemEntries.length];
				for (int itemIndex = 0; itemIndex < itemEntries.length; ++itemIndex) {
					String[] itemFields = app.util.TextHelper.splitString(
							itemEntries[itemIndex], "`B3#");
					items[itemIndex] = new app.model.GameState();
					items[itemIndex].setId(app.util.MathUtil
							.parseInt(itemFields[0]));
					items[itemIndex].setTypeId(app.util.MathUtil
							.parseInt(itemFields[1]));
					items[itemIndex].setAmount(app.util.MathUtil
							.parseInt(itemFields[2]));
					items[itemIndex].setName(itemFields[3]);
					items[itemIndex].setQuality(app.util.MathUtil
							.parseInt(itemFields[4]));
					items[itemIndex].setLevel(app.util.MathUtil
							.parseInt(itemFields[5]));
					items[itemIndex].setSlot(app.util.MathUtil
							.parseInt(itemFields[6]));
				}
				role.setItems(items);
			}
			// Faction must be read after the items so idx lands on segment 38.
			role.setFaction(app.util.MathUtil.parseInt(segments[idx++]));
			// A null or empty appearance segment loads the role's default resources. Otherwise the
			// "|"-separated parts are stored on the role and loaded together with its resource id.
			if ((segments[2] == null) || segments[2].equals("")) {
				app.util.ResourceLoader.load(role, true, 1);
			} else {
				String[] customNodes = app.util.TextHelper.splitString(
						segments[2], "|");
				role.setAppearanceParts(customNodes);
				app.util.ResourceLoader.load(customNodes, role.getResourceId(),
						true, 1);
			}
			// The role is attached to the first display layer before it is published, so
			// playerRole never points at a role that has not been attached.
			role.attachTo(
					game.GameFlow.displayLayers[0], true);
			game.GameFlow.playerRole = role;
		}
	}

	/**
	 * Reads the same layout as loadPlayerInfo, segment for segment, including the appearance
	 * handling and the display-layer attach. It then reads six base stats from segments[39], so at
	 * least 40 segments are needed. The role is flagged as inspected and stored as
	 * GameFlow.inspectedRole, not playerRole; an empty split clears inspectedRole.
	 */
	private void loadDetailedPlayerInfo(String raw) {
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		if ((segments != null) && (segments.length > 0)) {
			int idx = 0;
			game.sprite.CharacterRole role = new game.sprite.CharacterRole(0,
					0);
			role.setState(app.util.MathUtil.parseInt(segments[idx++]));
			role.setName(segments[idx++]);
			// segments[2] holds the appearance parts, read below
			idx++;
			role.setLevel(app.util.MathUtil.parseInt(segments[idx++]));
			role.setAttribute(app.util.MathUtil.parseInt(segments[idx++]));
			role.setExperience(app.util.MathUtil.parseInt(segments[idx++]));
			role.setMaxExperience(app.util.MathUtil.parseInt(segments[idx++]));
			role.setHp(app.util.MathUtil.parseInt(segments[idx++]));
			role.setMaxHp(app.util.MathUtil.parseInt(segments[idx++]));
			role.setMp(app.util.MathUtil.parseInt(segments[idx++]));
			role.setMaxMp(app.util.MathUtil.parseInt(segments[idx++]));
			role.setAttack(app.util.MathUtil.parseInt(segments[idx++]));
			role.setDefense(app.util.MathUtil.parseInt(segments[idx++]));
			role.setAgility(app.util.MathUtil.parseInt(segments[idx++]));
			role.setIntellect(app.util.MathUtil.parseInt(segments[idx++]));
			role.setGrowthRate(Float.parseFloat(segments[idx++]));
			role.setStrength(app.util.MathUtil.parseInt(segments[idx++]));
			role.setStamina(app.util.MathUtil.parseInt(segments[idx++]));
			role.setSpirit(app.util.MathUtil.parseInt(segments[idx++]));
			role.setLuck(app.util.MathUtil.parseInt(segments[idx++]));
			role.setGold(app.util.MathUtil.parseInt(segments[idx++]));
			role.setSilver(app.util.MathUtil.parseInt(segments[idx++]));
			role.setHitRate(app.util.MathUtil.parseInt(segments[idx++]));
			role.setDodgeRate(app.util.MathUtil.parseInt(segments[idx++]));
			role.setCriticalRate(app.util.MathUtil.parseInt(segments[idx++]));
			role.setBlockRate(app.util.MathUtil.parseInt(segments[idx++]));
			role.setCounterRate(app.util.MathUtil.parseInt(segments[idx++]));
			role.setSpeed(app.util.MathUtil.parseInt(segments[idx++]));
			role.setMorale(app.util.MathUtil.parseInt(segments[idx++]));
			role.setFame(app.util.MathUtil.parseInt(segments[idx++]));
			role.setMerit(app.util.MathUtil.parseInt(segments[idx++]));
			role.setHonor(app.util.MathUtil.parseInt(segments[idx++]));
			role.setVitality(app.util.MathUtil.parseInt(segments[idx++]));
			role.setPotential(app.util.MathUtil.parseInt(segments[idx++]));
			role.setRebirthCount(app.util.MathUtil.parseInt(segments[idx++]));
			role.setVipLevel(app.util.MathUtil.parseInt(segments[idx++]));
			role.setTitleId(app.util.MathUtil.parseInt(segments[idx++]));
			String itemsText = segments[idx++];
			String[] itemEntries = app.util.TextHelper.splitString(itemsText,
					"`B2@");
			if ((itemEntries != null) && (itemEntries.length > 0)) {
				app.model.GameState[] items = new app.model.GameState[itemEntries.length];
				for (int itemIndex = 0; itemIndex < itemEntries.length; ++itemIndex) {
					String[] itemFields = app.util.TextHelper.splitString(
							itemEntries[itemIndex], "`B3#");
					items[itemIndex] = new app.model.GameState();
					items[itemIndex].setId(app.util.MathUtil
							.parseInt(itemFields[0]));
					items[itemIndex].setTypeId(app.util.MathUtil
							.parseInt(itemFields[1]));
					items[itemIndex].setAmount(app.util.MathUtil
							.parseInt(itemFields[2]));
					items[itemIndex].setName(itemFields[3]);
					items[itemIndex].setQuality(app.util.MathUtil
							.parseInt(itemFields[4]));
					items[itemIndex].setLevel(app.util.MathUtil
							.parseInt(itemFields[5]));
					items[itemIndex].setSlot(app.util.MathUtil
							.parseInt(itemFields[6]));
				}
				role.setItems(items);
			}
			role.setFaction(app.util.MathUtil.parseInt(segments[idx++]));
			if ((segments[2] == null) || segments[2].equals("")) {
				app.util.ResourceLoader.load(role, true, 1);
			} else {
				String[] customNodes = app.util.TextHelper.splitString(
						segments[2], "|");
				role.setAppearanceParts(customNodes);
				app.util.ResourceLoader.load(customNodes, role.getResourceId(),
						true, 1);
			}
			role.attachTo(
					game.GameFlow.displayLayers[0], true);
			// This segment is read only after faction, so idx is 39. It must split on "`B2@" into
			// at least six values, which keep their order in the array passed to setBaseStats.
			String attributeText = segments[idx++];
			String[] attributeValues = app.util.TextHelper.splitString(
					attributeText, "`B2@");
			role.setBaseStats(new int[] {
					app.util.MathUtil.parseInt(attributeValues[0]),
					app.util.MathUtil.parseInt(attributeValues[1]),
					app.util.MathUtil.parseInt(attributeValues[2]),
					app.util.MathUtil.parseInt(attributeValues[3]),
					app.util.MathUtil.parseInt(attributeValues[4]),
					app.util.MathUtil.parseInt(attributeValues[5]), });
			role.setInspected(true);
			game.GameFlow.inspectedRole = role;
		} else {
			game.GameFlow.inspectedRole = null;
		}
	}

	/**
	 * Acts only when the split yields exactly two segments; any other count is ignored without
	 * effect. The two values go to updateCounters as integers, in message order.
	 */
	private void applyPairUpdate(String raw) {
		String[] pair = app.util.TextHelper.splitString(raw, "`B1!");
		if ((pair != null) && (pair.length == 2)) {
			game.GameFlow.updateCounters(
					app.util.MathUtil.parseInt(pair[0]), app.util.MathUtil.parseInt(pair[1]));
		}
	}

	/**
	 * Passes the destination unchanged as the payload of event 179.
	 */
	private void forwardRequest(String destination) {
		dispatcher.onEvent(179, destination);
	}

	/**
	 * segments[0] is a state number and segments[1] is the sect name. Every later segment is one
	 * member with at least eight "`B2@" fields. The member's fields[2] is stored under the
	 * attribute key "180_" plus the state, so state 3 gives "180_3", and it is also the label
	 * after a leading space. Event 1800 with the name always fires before event 1801 with the
	 * member vector.
	 */
	private void loadSectMembers(String raw) {
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		if ((segments != null) && (segments.length > 0)) {
			int idx = 0;
			int state = app.util.MathUtil.parseInt(segments[idx++]);
			String sectName = segments[idx++];
			// Capacity is the segment count, which is two more than the members that will be
			// added, and the vector grows by 4 after that.
			Vector members = new Vector(segments.length, 4);
			for (int memberIdx = 2; memberIdx < segments.length; ++memberIdx) {
				String[] fields = app.util.TextHelper.splitString(
						segments[memberIdx], "`B2@");
				int memberId = app.util.MathUtil.parseInt(fields[0]);
				game.sprite.Actor member = new game.sprite.Actor();
				member.setId(memberId);
				member.setName(fields[1]);
				member.putAttribute(String.valueOf(180) + "_"
						+ state, fields[2]);
				member.setInfo(fields[3]);
				member
						.setLevel(app.util.MathUtil
								.parseInt(fields[4]));
				member.setPosition(app.util.MathUtil
						.parseInt(fields[5]));
				member.setStatus(app.util.MathUtil
						.parseInt(fields[6]));
				member.setNote(fields[7]);
				member.setLabel(" " + fields[2]);
				members.addElement(member);
			}
			dispatcher.onEvent(1800, sectName);
			dispatcher.onEvent(1801, members);
		}
	}

	/**
	 * segments[0] is a header sent as event 1810 right away, before any row is parsed. Each later
	 * segment is one role with ten "`B2@" fields: faction, state, name, attribute, gold, level,
	 * owner name, owner id, lord name and lord id.
	 */
	private void loadSectList(String raw) {
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		if ((segments != null) && (segments.length > 0)) {
			int idx = 0;
			String header = segments[idx++];
			dispatcher.onEvent(1810, header);
			Vector roles = new Vector(segments.length, 4);
			for (int roleIdx = 1; roleIdx < segments.length; ++roleIdx) {
				String[] fields = app.util.TextHelper.splitString(
						segments[roleIdx], "`B2@");
				// Skips only a split that yields no fields; any row that is kept must still hold
				// all ten fields.
				if (fields.length == 0) {
					continue;
				}
				int fieldIdx = 0;
				game.sprite.CharacterRole role = new game.sprite.CharacterRole(
						21, 38);
				role.setFaction(app.util.MathUtil
						.parseInt(fields[fieldIdx++]));
				role.setState(app.util.MathUtil
						.parseInt(fields[fieldIdx++]));
				role.setName(fields[fieldIdx++]);
				role.setAttribute(app.util.MathUtil
						.parseInt(fields[fieldIdx++]));
				role.setGold(app.util.MathUtil
						.parseInt(fields[fieldIdx++]));
				role.setLevel(app.util.MathUtil
						.parseInt(fields[fieldIdx++]));
				role.setOwnerName(fields[fieldIdx++]);
				role.setOwnerId(app.util.MathUtil
						.parseInt(fields[fieldIdx++]));
				role.setLordName(fields[fieldIdx++]);
				role.setLordId(app.util.MathUtil
						.parseInt(fields[fieldIdx++]));
				// The list text is built from: a top marker or two spaces, an icon tag, the
				// display name, a rank tag, map coordinates inside [l] markup, and the lord name
				// with a fixed label.
				StringBuffer text = new StringBuffer();
				if (role.isTop()) {
					text.append("[m]top[/m]");
				} else {
					text.append("  ");
				}
				text.append("[i=3]" + role.getIconId() + "[/i]");
				// The opening and closing colour tags are tested with the same condition, so the
				// name is highlighted only when the owner is the current player, and the tags
				// always pair. The lord name below follows the same rule.
				if (role.getOwnerId() == game.ui.Session
						.currentPlayerId()) {
					text.append("[c=ffff00]");
				}
				text.append(role.getDisplayName());
				if (role.getOwnerId() == game.ui.Session
						.currentPlayerId()) {
					text.append("[/c]");
				}
				text.append(app.util.TextHelper.rankTag(role
						.getRank()));
				text.append("[l]" + role.getMapX() + ","
						+ role.getMapY() + ",[/l]");
				if (role.getLordId() == game.ui.Session
						.currentPlayerId()) {
					text.append("[c=ffff00]");
				}
				text.append("[\u4e3b\u516c:" + role.getLordName()
						+ "]");
				if (role.getLordId() == game.ui.Session
						.currentPlayerId()) {
					text.append("[/c]");
				}
				role.setListText(text.toString());
				roles.addElement(role);
			}
			// The finished role vector is sent as event 181 after the header event.
			dispatcher.onEvent(181, roles);
		}
	}

	/**
	 * segments[0] is the ranking type. Each later row has id, name and value; the value is stored
	 * under "182_" plus the type. The label looks like "<rank>.[<value>]". It is yellow when the
	 * row's id equals GameFlow.ownSect's id and green otherwise, so if ownSect is null every row
	 * is green.
	 */
	private void loadRankList(String raw) {
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		if ((segments != null) && (segments.length > 0)) {
			int rankType = app.util.MathUtil.parseInt(segments[0]);
			Vector entries = new Vector(segments.length, 4);
			for (int idx = 1; idx < segments.length; ++idx) {
				String[] fields = app.util.TextHelper.splitString(
						segments[idx], "`B2@");
				app.model.Settings settings = new app.model.Settings();
				settings.setId(app.util.MathUtil
						.parseInt(fields[0]));
				settings.setName(fields[1]);
				settings.putAttribute(String.valueOf(182) + "_" + rankType,
						fields[2]);
				StringBuffer text = new StringBuffer();
				if ((game.GameFlow.ownSect != null)
						&& (settings.getId() == game.GameFlow.ownSect
								.getId())) {
					text.append("[c=ffff00]");
				} else {
					text.append("[c=00ff00]");
				}
				text.append(settings.getRank() + ".[" + fields[2]
						+ "]");
				text.append("[/c]");
				settings.setLabel(text.toString());
				entries.addElement(settings);
			}
			// Sends the ranking vector as event 182.
			dispatcher
					.onEvent(182, entries);
		}
	}

	/**
	 * segments[0] is the list type. Each later row holds id, name, level, status, position, a text
	 * value and info. The text value is stored under "183_" plus the list type and shown in
	 * brackets as the label.
	 */
	private void loadSectApplyList(String raw) {
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		if ((segments != null) && (segments.length > 0)) {
			int idx = 0;
			int listType = app.util.MathUtil.parseInt(segments[idx++]);
			Vector applications = new Vector(segments.length, 4);
			for (int appIdx = 1; appIdx < segments.length; ++appIdx) {
				String[] fields = app.util.TextHelper.splitString(
						segments[appIdx], "`B2@");
				int memberId = app.util.MathUtil.parseInt(fields[0]);
				game.sprite.Actor applicant = new game.sprite.Actor();
				applicant.setId(memberId);
				applicant.setName(fields[1]);
				applicant.setLevel(app.util.MathUtil
						.parseInt(fields[2]));
				applicant
						.setStatus(app.util.MathUtil
								.parseInt(fields[3]));
				applicant.setPosition(app.util.MathUtil
						.parseInt(fields[4]));
				applicant.putAttribute(String.valueOf(183)
						+ "_" + listType, fields[5]);
				applicant.setInfo(fields[6]);
				applicant.setLabel("[" + fields[5] + "]");
				applications.addElement(applicant);
			}
			dispatcher.onEvent(183, applications);
		}
	}

	/**
	 * Replaces GameFlow.attributeTable. It is set to null first, so empty input clears the old
	 * table instead of keeping it. Each segment maps its fields[0] key to an int pair made from
	 * fields[1] and fields[2].
	 */
	private void loadAttributeTables(String raw) {
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		game.GameFlow.attributeTable = null;
		if ((segments != null) && (segments.length > 0)) {
			game.GameFlow.attributeTable = new app.util.ArrayMap(
					segments.length);
			for (int idx = 0; idx < segments.length; ++idx) {
				String[] fields = app.util.TextHelper.splitString(
						segments[idx], "`B2@");
				int[] values = new int[2];
				values[0] = app.util.MathUtil.parseInt(fields[1]);
				values[1] = app.util.MathUtil.parseInt(fields[2]);
				game.GameFlow.attributeTable.put(fields[0], values);
			}
		}
	}

	/**
	 * Either "0`B1!" or a parsed sect id of 0 clears GameFlow.ownSect. Otherwise a new Settings is
	 * filled from segments 0 to 22 in strict order, so at least 23 segments are needed.
	 */
	private void loadOwnSect(String raw) {
		if (raw.equals("0`B1!")) {
			game.GameFlow.ownSect = null;
		} else {
			String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
			if ((segments != null) && (segments.length > 0)) {
				int idx = 0;
				int sectId = app.util.MathUtil.parseInt(segments[idx++]);
				if (sectId != 0) {
					game.GameFlow.ownSect = new app.model.Settings();
					game.GameFlow.ownSect.setId(sectId);
					game.GameFlow.ownSect.setName(segments[idx++]);
					game.GameFlow.ownSect.setLeaderName(segments[idx++]);
					game.GameFlow.ownSect.setNotice(segments[idx++]);
					game.GameFlow.ownSect.setLevel(app.util.MathUtil
							.parseInt(segments[idx++]));
					game.GameFlow.ownSect.setDeclaration(segments[idx++]);
					game.GameFlow.ownSect.setMemberCount(app.util.MathUtil
							.parseInt(segments[idx++]));
					game.GameFlow.ownSect.setMaxMembers(app.util.MathUtil
							.parseInt(segments[idx++]));
					game.GameFlow.ownSect.setFunds(app.util.MathUtil
							.parseInt(segments[idx++]));
					game.GameFlow.ownSect.setCreateTime(segments[idx++]);
					game.GameFlow.ownSect.setPrestige(app.util.MathUtil
							.parseInt(segments[idx++]));
					game.GameFlow.ownSect.setWorldRank(app.util.MathUtil
							.parseInt(segments[idx++]));
					game.GameFlow.ownSect.setActivity(app.util.MathUtil
							.parseInt(segments[idx++]));
					game.GameFlow.ownSect.setViceLeaderName(segments[idx++]);
					game.GameFlow.ownSect.setAnnouncement(segments[idx++]);
					game.GameFlow.ownSect.setFlagName(segments[idx++]);
					game.GameFlow.ownSect.setBuildingLevel(app.util.MathUtil
							.parseInt(segments[idx++]));
					game.GameFlow.ownSect.setTechLevel(app.util.MathUtil
							.parseInt(segments[idx++]));
					game.GameFlow.ownSect.setContribution(app.util.MathUtil
							.parseInt(segments[idx++]));
					game.GameFlow.ownSect.setWarScore(app.util.MathUtil
							.parseInt(segments[idx++]));
					game.GameFlow.ownSect.setTerritoryCount(app.util.MathUtil
							.parseInt(segments[idx++]));
					game.GameFlow.ownSect.setMemberPosition(app.util.MathUtil
							.parseInt(segments[idx++]));
					game.GameFlow.ownSect.setMemberContribution(app.util.MathUtil
							.parseInt(segments[idx++]));
					// The account's sect name comes straight from segments[1], the same text given
					// to setName above.
					game.ui.Session.Account().setSectName(
							segments[1]);
				} else {
					game.GameFlow.ownSect = null;
				}
			}
		}
		// Event 190 fires on every path with the current ownSect, which may be null. If the split
		// yields nothing, ownSect keeps its earlier value.
		dispatcher.onEvent(190, game.GameFlow.ownSect);
	}

	/**
	 * Each row needs at least eleven "`B2@" fields. fields[2] is kept as "sectOfficeName" and
	 * shown in cyan with a trailing slash. fields[4] and fields[9] are shown in yellow, each
	 * followed by fixed text, and fields[10] sets the online state.
	 */
	private void loadOfficeList(String raw) {
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		if ((segments != null) && (segments.length > 0)) {
			Vector offices = new Vector(segments.length, 4);
			for (int idx = 0; idx < segments.length; ++idx) {
				String[] fields = app.util.TextHelper.splitString(
						segments[idx], "`B2@");
				int officeId = app.util.MathUtil.parseInt(fields[0]);
				game.sprite.Actor office = new game.sprite.Actor();
				office.setId(officeId);
				office.setName(fields[1]);
				office.putAttribute("sectOfficeName", fields[2]);
				office.setPosition(app.util.MathUtil
						.parseInt(fields[3]));
				office.setLevel(app.util.MathUtil
						.parseInt(fields[6]));
				office.setStatus(app.util.MathUtil
						.parseInt(fields[7]));
				office.setInfo(fields[8]);
				StringBuffer text = new StringBuffer();
				if ((fields[2] != null) && (!fields[2].equals(""))) {
					text.append("[c=33ffff]" + fields[2] + "/[/c]");
				}
				text.append("[c=ffff00]" + fields[4] + "\u6d3b\u529b/");
				text.append(fields[9] + "\u8d21\u732e[/c]");
				office.setOnlineState(app.util.MathUtil.parseInt(fields[10]));
				// A level above zero indexes lineNames at level minus one, so level 1 uses
				// lineNames[0], and the level must not exceed the array length.
				int assistLevel = app.util.MathUtil.parseInt(fields[5]);
				if (assistLevel > 0) {
					text.append("[c=ffff00]/"
							+ game.GameFlow.lineNames[assistLevel - 1]
							+ "\u7ebf\u540d\u5c06[/c]");
				}
				// The composed text is stored under attribute "191", and the whole vector is sent
				// as event 191.
				office.putAttribute("191", text
						.toString());
				offices.addElement(office);
			}
			dispatcher.onEvent(191, offices);
		}
	}

	/**
	 * Uses the same row layout as loadOfficeList, with these differences: no "sectOfficeName"
	 * attribute, no slash after the cyan name, the attribute key "192" and event 192.
	 */
	private void loadOfficeHistory(String raw) {
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		if ((segments != null) && (segments.length > 0)) {
			Vector offices = new Vector(segments.length, 4);
			for (int idx = 0; idx < segments.length; ++idx) {
				String[] fields = app.util.TextHelper.splitString(
						segments[idx], "`B2@");
				int officeId = app.util.MathUtil.parseInt(fields[0]);
				game.sprite.Actor office = new game.sprite.Actor();
				office.setId(officeId);
				office.setName(fields[1]);
				office.setPosition(app.util.MathUtil
						.parseInt(fields[3]));
				office.setLevel(app.util.MathUtil
						.parseInt(fields[6]));
				office.setStatus(app.util.MathUtil
						.parseInt(fields[7]));
				office.setInfo(fields[8]);
				StringBuffer text = new StringBuffer();
				if ((fields[2] != null) && (!fields[2].equals(""))) {
					text.append("[c=33ffff]" + fields[2] + "[/c]");
				}
				text.append("[c=ffff00]" + fields[4] + "\u6d3b\u529b/");
				text.append(fields[9] + "\u8d21\u732e[/c]");
				office.setOnlineState(app.util.MathUtil.parseInt(fields[10]));
				int assistLevel = app.util.MathUtil.parseInt(fields[5]);
				if (assistLevel > 0) {
					text.append("[c=ffff00]/"
							+ game.GameFlow.lineNames[assistLevel - 1]
							+ "\u7ebf\u540d\u5c06[/c]");
				}
				office.putAttribute("192", text
						.toString());
				offices.addElement(office);
			}
			dispatcher.onEvent(192, offices);
		}
	}

	/**
	 * Forwards the split segments as event 196 without parsing them. Unlike the other handlers it
	 * has no null or empty check, so whatever splitString returns is passed on as it is.
	 */
	private void sendRawCommand(String raw) {
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		dispatcher.onEvent(196,
				segments);
	}

}
