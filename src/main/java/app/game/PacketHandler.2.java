/*
 * Turns server reply strings into game objects and events. Each handler splits its text on nested
 * separators, builds Grid, Unit, Walker, CharacterRole or Actor objects by field position, and
 * passes the result to the EventListener under a fixed event number. Records are split on `B1!,
 * fields on `B2@, and lists inside a field on `B3# and then `B4$. Several handlers also write
 * static state that other code reads afterwards: the account and session key, page groups, scene
 * mode, the countdown offset, and the player map and spawn pool of WorldScene.
 */
package app.game;

import app.core.EventListener;
import app.model.Grid;
import app.model.Packet;
import game.sprite.Actor;
import game.sprite.CharacterRole;
import game.sprite.Unit;
import game.sprite.Walker;
import app.text.CountdownItem;
import game.ui.WorldScene;
import app.net.ResponseHandler;
import app.net.ServerLink;
import app.util.ArrayMap;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.ResourceStore;
import app.util.TextHelper;
import java.util.Vector;

// Decodes server responses and forwards the results to the event listener.
public class PacketHandler implements ResponseHandler {

	private Names state;
	/**
	 * Target of every onEvent call below, so it must be non-null before any handler runs.
	 */
	private EventListener dispatcher;
	private InputBox buffer = new InputBox();

	/**
	 * The parsers below use the literal "`B3#" rather than this constant, so changing it does not
	 * change how replies are parsed.
	 */
	public static final String ITEM_SEPARATOR = "`B3#";

	/**
	 * Field 0 is a status code. 0 means success and needs at least three fields: the message, the
	 * session key and an optional join level. 1 fires event 1000 with the message. Any other code
	 * is ignored. Example: "0`B1!hi`B1!k9`B1!5" fires event 30 with "hi", stores key "k9" and sets
	 * joinLevel to 5.
	 */
	private void onJoinResult(final String l)
	{
		final String[] strArray = TextHelper.splitString(l, "`B1!");
		int n = MathUtil.parseInt(strArray[0]);
		if (n == 0) {
			dispatcher.onEvent(30, strArray[1]);
			ServerLink.setSessionKey(strArray[2]);
			
            // The account is marked logged in and given the key before saveConfig, so the saved
            // config includes both.
            Names.account.setLoggedIn(true);
            Names.account.setSessionKey(strArray[2]);
			
			ResourceStore.saveConfig(Names.account);
			// optional fourth field
			if(strArray.length > 3) {
				Names.joinLevel = MathUtil.parseInt(strArray[3]);
			}
		}
		else if (n == 1) {
			dispatcher.onEvent(1000, strArray[1]);
		}
	}

	private final String[] factionNames = new String[] { "\u516c", "\u519b", "\u5546", "\u4e16", "\u961f", "\u8de8", "\u6218" };

	/**
	 * Each `B1! record is a Grid of eleven `B2@ fields. Field 10 holds its units, one `B3# entry
	 * per unit, and each unit has twelve `B4$ fields. The Grids go out as one Vector, in server
	 * order, under event 4. A null or empty reply fires nothing.
	 */
	private void loadUnitGroups(final String l)
	{
		Unit[] array = null;
		String[] strArray = null;
		String[] strArray2 = null;
		Grid diamondItem = null;
		String[] strArray3 = TextHelper.splitString(l, "`B1!");
		if (strArray3 != null && strArray3.length > 0) {
			final Vector l2 = new Vector(4, 4);
			for (int i = 0; i < strArray3.length; ++i) {
				strArray = TextHelper.splitString(strArray3[i], "`B2@");
				diamondItem = new Grid();
				diamondItem.setId(MathUtil.parseInt(strArray[0]));
				diamondItem.setType(MathUtil.parseInt(strArray[1]));
				diamondItem.setName(strArray[2]);
				diamondItem.setTitle(strArray[3]);
				diamondItem.setDescription(strArray[4]);
				diamondItem.setLevel(MathUtil.parseInt(strArray[5]));
				diamondItem.setOwnerName(strArray[6]);
				diamondItem.setCount(MathUtil.parseInt(strArray[7]));
				diamondItem.setIcon(strArray[8]);
				diamondItem.setNote(strArray[9]);
				strArray2 = TextHelper.splitString(strArray[10], "`B3#");
				if (strArray2 != null && strArray2.length > 0) {
					array = new Unit[strArray2.length];
					for (int j = 0; j < strArray2.length; ++j) {
						final String[] strArray4 = TextHelper.splitString(strArray2[j], "`B4$");
						array[j] = new Unit(21, 38);
						array[j].setId(MathUtil.parseInt(strArray4[0]));
						array[j].setName(strArray4[1]);
						array[j].setRank(MathUtil.parseInt(strArray4[2]));
						array[j].setLevel(MathUtil.parseInt(strArray4[3]));
						array[j].setHeadIcon(MathUtil.parseInt(strArray4[4]));
						array[j].setStar(MathUtil.parseInt(strArray4[5]));
						array[j].setTitle(strArray4[6]);
						array[j].setQuality(MathUtil.parseInt(strArray4[7]));
						array[j].setDescription(strArray4[8]);
						array[j].setPower(MathUtil.parseInt(strArray4[9]));
						array[j].setState(MathUtil.parseInt(strArray4[10]));
						array[j].setApparel(strArray4[11]);
						// Apparel from field 11 is preloaded before the unit's own resources are
						// loaded. The stance sprite is loaded last, from the first entry of
						// Names.stances.
						ResourceLoader.getInstance().preload(strArray4[11]);
						ResourceLoader.load(array[j], false, 0);
						array[j].loadStanceSprite(Names.stances[0], true);
					}
					// A Grid whose unit field splits to nothing never gets setUnits called.
					diamondItem.setUnits(array);
				}
				l2.addElement(diamondItem);
			}
			dispatcher.onEvent(4, l2);
		}
	}

	private void storePageGroups(final String l)
	{
		final String[] strArray = TextHelper.splitString(l, "`B1!");
		if (strArray != null || strArray.length == 2) {
			// The whole split array is kept, and later readers take it from Names.pageGroups.
			Names.pageGroups = strArray;
		}
	}

	private void sendNameUpdate(final String l)
	{
		dispatcher.onEvent(6, l);
	}

	/**
	 * Field 0 is parsed and its value discarded. Field 1 holds the heroes, split by `B2@, and each
	 * hero has twelve `B3# fields. The reply needs at least two top-level fields, because
	 * strArray2[1] is read unconditionally. Unlike loadUnitGroups, no ResourceLoader call is made
	 * here. Only the stance sprite is loaded.
	 */
	private void loadHeroList(final String l)
	{
		Unit[] array = null;
		String[] strArray = null;
		String[] strArray2 = TextHelper.splitString(l, "`B1!");
		if (strArray2 != null && strArray2.length > 0) {
			MathUtil.parseInt(strArray2[0]);
			String[] split = TextHelper.splitString(strArray2[1], "`B2@");
			array = new Unit[split.length];
			for (int i = 0; i < split.length; ++i) {
				strArray = TextHelper.splitString(split[i], "`B3#");
				array[i] = new Unit(21, 38);
				array[i].setId(MathUtil.parseInt(strArray[0]));
				array[i].setName(strArray[1]);
				array[i].setRank(MathUtil.parseInt(strArray[2]));
				array[i].setLevel(MathUtil.parseInt(strArray[3]));
				array[i].setHeadIcon(MathUtil.parseInt(strArray[4]));
				array[i].setStar(MathUtil.parseInt(strArray[5]));
				array[i].setTitle(strArray[6]);
				array[i].setQuality(MathUtil.parseInt(strArray[7]));
				array[i].setDescription(strArray[8]);
				array[i].setPower(MathUtil.parseInt(strArray[9]));
				array[i].setState(MathUtil.parseInt(strArray[10]));
				array[i].setApparel(strArray[11]);
				array[i].loadStanceSprite(Names.stances[0], true);
			}
			dispatcher.onEvent(7, array);
		}
	}

	/**
	 * Example: "3`B1!7" fires event 90 with {3, 7}. When the split gives null or nothing, event 90
	 * still fires, with a null payload.
	 */
	private void sendIntList(final String l)
	{
		final String[] split = TextHelper.splitString(l, "`B1!");
		if (split != null && split.length > 0) {
			final int[] array2 = new int[split.length];
			for (int i = 0; i < split.length; ++i) {
				array2[i] = MathUtil.parseInt(split[i]);
			}
			dispatcher.onEvent(90, array2);
		}
		else {
			dispatcher.onEvent(90, null);
		}
	}

	private void sendTypedText(final int n, final String s)
	{
		dispatcher.onEvent(n, s);
	}

	/**
	 * The server encodes line breaks as "|". Each `B1! item has them replaced with
	 * TextHelper.lineBreak, so "a|b" becomes "a" + lineBreak + "b". The array is sent under the
	 * caller's event number.
	 */
	private void sendDecodedList(final int n, final String s)
	{
		final String[] strArray2 = TextHelper.splitString(s, "`B1!");
		final String[] array = new String[strArray2.length];
		for(int i = 0; i < strArray2.length; ++i) {
			array[i] = TextHelper.replaceAll(strArray2[i], "|", String.valueOf(TextHelper.lineBreak));
		}
		dispatcher.onEvent(n, array);
	}

	private void sendDecodedText(final int n, final String s)
	{
		final String replaceAll = TextHelper.replaceAll(s, "|", String.valueOf(TextHelper.lineBreak));
		dispatcher.onEvent(n, replaceAll);
	}

	/**
	 * The static mode is written before event 11 fires, so listeners that read
	 * WorldScene.sceneMode see the new value.
	 */
	private void applySceneMode(final String s)
	{
		WorldScene.sceneMode = MathUtil.parseInt(s);
		dispatcher.onEvent(11, null);
	}

	/**
	 * Each `B1! record describes one player in 21 or more `B2@ fields. Field 9 is never read. A
	 * record with more than 21 fields also carries a server id in field 21, and a server name in
	 * field 22 for foreign servers. Known players are updated in place and new ones are created,
	 * registered and loaded. Event 12 fires once, after all records.
	 */
	private void loadPlayerEntities(final String l)
	{
		Walker role = null;
		String[] strArray = null;
		String[] strArray2 = null;
		String[] strArray3 = TextHelper.splitString(l, "`B1!");
		if (strArray3 != null && strArray3.length > 0) {
			for (int j = 0; j < strArray3.length; ++j) {
				strArray = TextHelper.splitString(strArray3[j], "`B2@");
				final int int1 = MathUtil.parseInt(strArray[0]);
				boolean existing = true;
				boolean hasServer = false;
				int serverId = 0;
				// The server id is only known when the record is long enough. Otherwise serverId
				// stays 0 and the map key has no prefix.
				if(strArray.length > 21){
					hasServer = true;
					serverId = MathUtil.parseInt(strArray[21]);
				}
				// the own player is skipped unless it comes from another server
				if (serverId != 0 && serverId != Names.account.getServerId() || int1 != WorldScene.getSelfId()) {
					// players are keyed as "serverId_id" when a server id is sent, else as "id"
					role = (Walker) WorldScene.localPlayers.get((hasServer ? strArray[21] + "_" : "") + String.valueOf(int1));
					// A cache miss creates a fresh Walker. existing then turns false, which later
					// triggers resource loading and registration.
					if(role == null){
						role = new Walker(21, 38);
						role.setId(int1);
						existing = false;
					}
					role.setName(strArray[1]);
					role.setHeadIcon(MathUtil.parseInt(strArray[2]));
					role.setRank(MathUtil.parseInt(strArray[3]));
					role.setLevel(MathUtil.parseInt(strArray[4]));
					role.setApparel(strArray[5]);
					role.setIconName(strArray[6]);
					role.setItems(strArray[7]);
					role.setEffects(strArray[8]);
					role.setGuildName(strArray[10]);
					role.setGuildTitle(strArray[11]);
					role.setDirection(MathUtil.parseInt(strArray[12]));
					role.setPosition(MathUtil.parseInt(strArray[13]), MathUtil.parseInt(strArray[14]));
					// Before rebuilding, a known player's old followers are removed from the spawn
					// pool, so they are not drawn twice beside the new ones.
					if(existing){
						for(int index = 0; index < role.getFollowers().length; ++index){
							if(role.getFollowers()[index] != null){
								WorldScene.spawnPool.removeElement(role.getFollowers()[index]);
							}
						}
						role.resetFollowers();
					}
					else{
						// Resources are loaded only for new players. The last argument is 2 here
						// and 1 in loadPlayerEntitiesRemote.
						ResourceLoader.load(role, true, 2);
						role.loadStanceSprite(Names.stances[0], true);
					}
					// followers of the player
					strArray2 = TextHelper.splitString(strArray[15], "`B3#");
					if(strArray2 != null && strArray2.length > 0){
						for(int k = 0; k < strArray2.length; ++k){
							String[] split = TextHelper.splitString(strArray2[k], "`B4$");
							// Entries with one field or fewer are skipped. k still advances, so
							// follower slots keep the server's positions.
							if(split.length > 1){
								CharacterRole unit = new CharacterRole(0, 0);
								unit.setId(MathUtil.parseInt(split[0]));
								unit.setName(split[1]);
								unit.setHeadIcon(MathUtil.parseInt(split[3]));
								unit.setLevel(MathUtil.parseInt(split[4]));
								unit.setApparel(split[5]);
								unit.setIconName(split[6]);
								unit.setGender(MathUtil.parseInt(split[7]));
								unit.setRank(MathUtil.parseInt(split[8]));
								unit.setGrade(MathUtil.parseInt(split[9]));
								// Field 2 lists buffs separated by "|". When it is present, only
								// the frames for those buffs and the unit's required paths are
								// loaded. Otherwise the whole unit is loaded.
								if(split[2] != null && !split[2].equals("")){
									String[] buffs = TextHelper.splitString(split[2], "|");
									unit.setBuffs(buffs);
									ResourceLoader.loadFrames(buffs, unit.getRequiredPaths(), true, 2);
								}
								else {
									ResourceLoader.load(unit, true, 2);
								}
								unit.loadStanceSprite(Names.stances[0], true);
								WorldScene.spawnPool.addElement(unit);
								role.setFollower(unit, k);
							}
						}
					}
					role.setSpeed(MathUtil.parseInt(strArray[16]));
					// Only the value 2 in field 18 sets the vagrant flag. Every other value clears
					// it, so each update overwrites the previous state.
					if(MathUtil.parseInt(strArray[18]) == 2){
						role.setVagrant(true);
					}
					else{
						role.setVagrant(false);
					}
					role.setHidden(strArray[19].equals("1"));
					role.setLocked(strArray[20].equals("1"));
					// Field 22 is read only for a non-zero foreign server id, so a 22-field record
					// from the own server is valid.
					if(hasServer){
						role.setServerId(serverId);
						if(serverId != 0){
							if(serverId != Names.account.getServerId()){
								role.setServerName(strArray[22]);
							}
						}
					}
					// On map 38, the side is 1 when the team differs from the own player's and 0
					// otherwise, including when Names.player is null. On map 25, the team is
					// compared with the team stored in the Names.mapInfos entry keyed "25". On
					// other maps the side is left unchanged.
					int teamId = MathUtil.parseInt(strArray[17]);
					if(null != WorldScene.map) {
						if(WorldScene.map.getId() == 38) {
							role.setTeamId(teamId);
							if(Names.player != null && teamId != Names.player.getTeamId()) {
								role.setSide(1);
							} else {
								role.setSide(0);
							}
						} else if (WorldScene.map.getId() == 25) {
							Packet mc = (Packet)Names.mapInfos.get(String.valueOf(25));
							// Without that map entry, the method returns at once. The current
							// player is not registered, later records are not read and event 12
							// does not fire. Fields already set on a known player stay set.
							if(null == mc) return;
							if(mc.getTeamId() == teamId) {
								role.setSide(0);
							} else {
								role.setSide(1);
							}
						}
					}
					// New players are stored under the same key format used for the lookup above.
					// getServerId returns the serverId that was just set, because hasServer is
					// true whenever the prefix is used.
					if(!existing){
						WorldScene.spawnPool.addElement(role);
						WorldScene.localPlayers.put(
								(hasServer ? String.valueOf(role.getServerId()) + "_" : "") +
								String.valueOf(role.getId()),
								role);
					}
				}
			}
			dispatcher.onEvent(12, null);
		}
	}

	/**
	 * Uses the same record layout and the same steps as loadPlayerEntities. It differs only in
	 * passing 1 to the ResourceLoader calls and firing event 18, so layout changes must be made in
	 * both methods.
	 */
	private void loadPlayerEntitiesRemote(final String l)
	{
		Walker role = null;
		String[] strArray = null;
		String[] strArray2 = null;
		String[] strArray3 = TextHelper.splitString(l, "`B1!");
		if (strArray3 != null && strArray3.length > 0) {
			for (int j = 0; j < strArray3.length; ++j) {
				strArray = TextHelper.splitString(strArray3[j], "`B2@");
				final int int1 = MathUtil.parseInt(strArray[0]);
				boolean existing = true;
				boolean hasServer = false;
				int serverId = 0;
				if(strArray.length > 21){
					hasServer = true;
					serverId = MathUtil.parseInt(strArray[21]);
				}
				// the own player is skipped unless it comes from another server
				if (serverId != 0 && serverId != Names.account.getServerId() || int1 != WorldScene.getSelfId()) {
					// players are keyed as "serverId_id" when a server id is sent, else as "id"
					role = (Walker) WorldScene.localPlayers.get((hasServer ? strArray[21] + "_" : "") + String.valueOf(int1));
					if(role == null){
						role = new Walker(21, 38);
						role.setId(int1);
						existing = false;
					}
					role.setName(strArray[1]);
					role.setHeadIcon(MathUtil.parseInt(strArray[2]));
					role.setRank(MathUtil.parseInt(strArray[3]));
					role.setLevel(MathUtil.parseInt(strArray[4]));
					role.setApparel(strArray[5]);
					role.setIconName(strArray[6]);
					role.setItems(strArray[7]);
					role.setEffects(strArray[8]);
					role.setGuildName(strArray[10]);
					role.setGuildTitle(strArray[11]);
					role.setDirection(MathUtil.parseInt(strArray[12]));
					role.setPosition(MathUtil.parseInt(strArray[13]), MathUtil.parseInt(strArray[14]));
					if(existing){
						for(int index = 0; index < role.getFollowers().length; ++index){
							if(role.getFollowers()[index] != null){
								WorldScene.spawnPool.removeElement(role.getFollowers()[index]);
							}
						}
						role.resetFollowers();
					}
					else{
						ResourceLoader.load(role, true, 1);
						role.loadStanceSprite(Names.stances[0], true);
					}
					// followers of the player
					strArray2 = TextHelper.splitString(strArray[15], "`B3#");
					if(strArray2 != null && strArray2.length > 0){
						for(int k = 0; k < strArray2.length; ++k){
							String[] split = TextHelper.splitString(strArray2[k], "`B4$");
							if(split.length > 1){
								CharacterRole unit = new CharacterRole(0, 0);
								unit.setId(MathUtil.parseInt(split[0]));
								unit.setName(split[1]);
								unit.setHeadIcon(MathUtil.parseInt(split[3]));
								unit.setLevel(MathUtil.parseInt(split[4]));
								unit.setApparel(split[5]);
								unit.setIconName(split[6]);
								unit.setGender(MathUtil.parseInt(split[7]));
								unit.setRank(MathUtil.parseInt(split[8]));
								unit.setGrade(MathUtil.parseInt(split[9]));
								if(split[2] != null && !split[2].equals("")){
									String[] buffs = TextHelper.splitString(split[2], "|");
									unit.setBuffs(buffs);
									ResourceLoader.loadFrames(buffs, unit.getRequiredPaths(), true, 1);
								}
								else {
									ResourceLoader.load(unit, true, 1);
								}
								unit.loadStanceSprite(Names.stances[0], true);
								WorldScene.spawnPool.addElement(unit);
								role.setFollower(unit, k);
							}
						}
					}
					role.setSpeed(MathUtil.parseInt(strArray[16]));
					if(MathUtil.parseInt(strArray[18]) == 2){
						role.setVagrant(true);
					}
					else{
						role.setVagrant(false);
					}
					role.setHidden(strArray[19].equals("1"));
					role.setLocked(strArray[20].equals("1"));
					if(hasServer){
						role.setServerId(serverId);
						if(serverId != 0){
							if(serverId != Names.account.getServerId()){
								role.setServerName(strArray[22]);
							}
						}
					}
					int teamId = MathUtil.parseInt(strArray[17]);
					if(null != WorldScene.map) {
						if(WorldScene.map.getId() == 38) {
							role.setTeamId(teamId);
							if(Names.player != null && teamId != Names.player.getTeamId()) {
								role.setSide(1);
							} else {
								role.setSide(0);
							}
						} else if (WorldScene.map.getId() == 25) {
							Packet mc = (Packet)Names.mapInfos.get(String.valueOf(25));
							if(null == mc) return;
							if(mc.getTeamId() == teamId) {
								role.setSide(0);
							} else {
								role.setSide(1);
							}
						}
					}
					if(!existing){
						WorldScene.spawnPool.addElement(role);
						WorldScene.localPlayers.put(
								(hasServer ? String.valueOf(role.getServerId()) + "_" : "") +
								String.valueOf(role.getId()),
								role);
					}
				}
			}
			dispatcher.onEvent(18, null);
		}
	}

	private void setCounterValue(final String s)
	{
		// Parsed as a long and stored statically, so every CountdownItem reads the same offset.
		CountdownItem.timeOffset = MathUtil.parseLong(s);
	}

	/**
	 * Each `B1! entry is either a bare id, removed with server 0, or "id`B2@serverId". An entry on
	 * the account's own server is also removed with server 0. Event 13 fires once for each
	 * successful removal, so one reply can fire it several times or not at all.
	 */
	private void checkAndSendFlag(final String s)
	{
		final String[] split = TextHelper.splitString(s, "`B1!");
		if (split != null && split.length > 0) {
			for (int i = 0; i < split.length; ++i) {
				if (split[i].indexOf("`B2@") == -1) {
					if (Names.removeRole(MathUtil.parseInt(split[i]), 0)) {
						dispatcher.onEvent(13, null);
					}
				}
				else {
					final String[] split2 = TextHelper.splitString(split[i], "`B2@");
					final int int1 = MathUtil.parseInt(split2[1]);
					if (int1 == Names.account.getServerId()) {
						if (Names.removeRole(MathUtil.parseInt(split2[0]), 0)) {
							dispatcher.onEvent(13, null);
						}
					}
					else if (Names.removeRole(MathUtil.parseInt(split2[0]), int1)) {
						dispatcher.onEvent(13, null);
					}
				}
			}
		}
	}

	/**
	 * Each `B1! record is one Actor of at least 16 `B2@ fields. Fields 9 to 12 are not read. Field
	 * 16, when present, is a server id and field 17 is a server name. Actors are keyed like
	 * players, as "serverId_id" or "id", so a duplicate key replaces the earlier Actor.
	 */
	private void loadSectorList(final String l)
	{
		final String[] split = TextHelper.splitString(l, "`B1!");
		if (split != null && split.length > 0) {
			final ArrayMap list = new ArrayMap(4, 4);
			for (int i = 0; i < split.length; ++i) {
				final String[] split2 = TextHelper.splitString(split[i], "`B2@");
				final int int1 = MathUtil.parseInt(split2[0]);
				boolean b = false;
				int int2 = 0;
				if (split2.length > 16) {
					b = true;
					int2 = MathUtil.parseInt(split2[16]);
				}
				final Actor role = new Actor();
				role.setId(int1);
				role.setName(split2[1]);
				role.setLevel(MathUtil.parseInt(split2[2]));
				role.setRank(MathUtil.parseInt(split2[3]));
				role.setType(MathUtil.parseInt(split2[4]));
				role.setTitle(split2[5]);
				role.setIcon(split2[6]);
				role.setProperty("sectName", split2[7]);
				role.setNotice(split2[8]);
				role.setProperty("masterName", split2[13]);
				role.setProperty("redName", split2[14]);
				role.setProperty("canBeFather", split2[15]);
				if (b) {
					role.setServerId(int2);
					if (int2 != 0) {
						if (int2 != Names.account.getServerId()) {
							role.setServerName(split2[17]);
						}
					}
				}
				// Example: id 42 with server id 7 is keyed "7_42". Without field 16 the key is
				// "42".
				list.put(new StringBuffer().append(b ? new StringBuffer().append(String.valueOf(role.getServerId())).append("_").toString() : "").append(String.valueOf(role.getId())).toString(), role);
			}
			if (list.size() == 0) {
				dispatcher.onEvent(14, null);
			}
			else {
				dispatcher.onEvent(14, list);
			}
		}
		else {
			// An empty or null reply still fires event 14, with a null payload.
			dispatcher.onEvent(14, null);
		}
	}

	/**
	 * Field 0 is a player id and field 1 is "1" to hide or "0" to show. Any other value leaves the
	 * player unchanged.
	 */
	private void setEnabledFlag(final String l)
	{
		final String[] array = TextHelper.splitString(l, "`B1!");
		final int int1 = MathUtil.parseInt(array[0]);
		// The lookup uses the bare id key only, so players stored under a "serverId_" prefix are
		// not found and nothing changes.
		final Unit role = (Walker) WorldScene.localPlayers.get(String.valueOf(int1));
		if (role != null) {
			if (array[1].equals("1")) {
				role.setHidden(true);
			}
			else if (array[1].equals("0")) {
				role.setHidden(false);
			}
		}
	}

}
