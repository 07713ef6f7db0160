/*
 * Turns delimited text payloads into game objects and hands each result to the listener under a
 * fixed numeric event code. Records are split on "`B1!" and fields on "`B2@". Some fields hold
 * nested lists split on "|", "`B3#" or "`B4$", and the quest handler uses "#" and "|" instead.
 * Several handlers also write shared static state in GameScreen, WorldScene or EventPage, such as
 * the maintenance flag, action texts, the NPC spawn pool and sprite caches, before or instead of
 * raising an event. Every handler reads fields by fixed position, so each record must carry at
 * least as many fields as the highest index read.
 */
package app.game;

import app.core.EventListener;
import app.net.ResponseHandler;
import app.util.ArrayMap;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;
import game.sprite.Actor;
import game.sprite.CharacterRole;
import game.sprite.Info;
import game.sprite.Npc;
import game.ui.EventPage;
import game.ui.WorldScene;
import app.text.ItemData;
import app.model.ItemDetail;
import app.model.PlayerStats;
import app.model.Sprite;
import app.model.Unit;
import java.util.Vector;

public class PacketHandler implements ResponseHandler{
	/**
	 * Receives every parsed result, so it must be set before any handler runs. The event code
	 * tells the receiver which payload type to cast the data argument to.
	 */
	private EventListener listener;
	/**
	 * 解析角色列表，只有一个"0"时表示列表为空
	 */
	private void handleItemList(String data) {
		// Each record holds at least nine fields. Field 2 is an optional "|"-separated parts list
		// that decides how resources are loaded.
		String[] items = TextHelper.splitString(data, "`B1!");
		if (items.length > 0) {
			// A single "0" record means the list is empty, and the listener then gets 643 with
			// null. A split yielding no records raises no event at all.
			if (items.length == 1 && items[0].equals("0")) {
				listener.onEvent(643, null);
			}else {
				ArrayMap dataMap = new ArrayMap(4, 4);
				for (int j = 0; j < items.length; j++) {
					String[] itemInfo = TextHelper.splitString(items[j], "`B2@");
					if (itemInfo != null) {
						CharacterRole role = new CharacterRole(0,0);
						role.setId(MathUtil.parseInt(itemInfo[0]));
						role.setImagePath(itemInfo[1]);
						role.setHp(MathUtil.parseInt(itemInfo[3]));
						role.setMp(MathUtil.parseInt(itemInfo[4]));
						role.setDefense(MathUtil.parseInt(itemInfo[5]));
						role.setShowSign(itemInfo[6]);
						role.setMoveSpeed(MathUtil.parseInt(itemInfo[7]));
						role.setMale(MathUtil.parseInt(itemInfo[8]));
						// Non-blank parts are split and loaded along the role's own required
						// paths. Otherwise the loader works from the role object alone.
						if (itemInfo[2] != null && !itemInfo[2].equals("")) {
							String[] tinyRole = TextHelper.splitString(itemInfo[2], "|");
							role.setParts(tinyRole);
							ResourceLoader.load(tinyRole, role.getRequiredPaths(), false, 2);
						}else {
							ResourceLoader.load(role, false, 2);
						}
						// The stance sprite is loaded after the resources above, using the first
						// shared skill effect.
						role.loadStanceSprite(GameScreen.skillEffects[0], true);
						// The map is keyed by the raw id text in field 0, not by the parsed
						// integer.
						dataMap.put(itemInfo[0], role);
					}
				}
				listener.onEvent(643, dataMap);
			}
		}
	}
	
	/**
	 * 生成NPC并加入地图
	 */
	private void handleSkillList2(String data) {
		String[] skillList2 = TextHelper.splitString(data, "`B1!");
		if (skillList2.length > 0) {
			for (int j = 0; j < skillList2.length; j++) {
				String[] singleSkill2 = TextHelper.splitString(skillList2[j], "`B2@");
				// Field 7 is optional: records with only seven fields build the NPC with vocation
				// 34.
				int vocation = 34;
				if (singleSkill2.length > 7) {
					vocation = MathUtil.parseInt(singleSkill2[7]);
				}
				int id = MathUtil.parseInt(singleSkill2[0]);
				Npc npc = new Npc(30, vocation);
				npc.setId(id);
				npc.setName(singleSkill2[1]);
				npc.setPosition(MathUtil.parseInt(singleSkill2[2]), MathUtil.parseInt(singleSkill2[3]));
				npc.setAnimation(singleSkill2[4]);
				
				String[] roleParts = TextHelper.splitString(singleSkill2[5], "|");
				npc.setRoleParts(roleParts);
				ResourceLoader.load(roleParts, npc.getRequiredPaths(), true, 1);
				// A 1 in field 6 turns the NPC to direction 2. Any other value leaves the
				// direction the Npc constructor set.
				if (MathUtil.parseInt(singleSkill2[6]) == 1) {
					npc.setDirection(2);
				}
				npc.loadRoleFiles();
				// The NPC joins the shared spawn pool, and a text sprite for it is cached under
				// its id. A later record with the same id uses that same key again.
				WorldScene.spawnPool.addElement(npc);
				Sprite sprite = new Sprite();
				sprite.setText(npc.getDisplayText());
				sprite.setSpeed(2);
				if (id == 28) { //编号为28时纵向偏移16
					// The sprite takes the NPC's screen X and Y, so the NPC's position must
					// already be set above for these values to be meaningful.
					sprite.setOffsetY(npc.getScreenX());
					sprite.setFrame(npc.getScreenY() + 16);
				}else {
					sprite.setOffsetY(npc.getScreenX());
					sprite.setFrame(npc.getScreenY());
				}

				GameScreen.teamCaches[0].put(String.valueOf(npc.getId()), sprite);
			}
		}
	}
    private void setAccountKey(String content) {
        // Null or empty content is ignored and raises no event. Otherwise the key is stored on
        // EventPage before event 667, so listeners can read it from there.
        if (content != null && !content.equals("")) {
            EventPage.loadKey = content;
            listener.onEvent(667, content);
        }
    }
	/**
	 * 以“类型.编号”为关键字保存每个条目，类型为9时是对战角色
	 */
	private void handleEntityList(String data) {
		String[] allFriends = TextHelper.splitString(data, "`B1!");
		if (allFriends.length > 0) {
			if (allFriends.length == 1 && allFriends[0].equals("0")) {
				listener.onEvent(6408, null);
			}else {
				ArrayMap allFriendMap = new ArrayMap(4, 4);
				for (int i = 0; i < allFriends.length; i++) {
					String[] singleFriend = TextHelper.splitString(allFriends[i], "`B2@");
					if (singleFriend != null) {
						// Field 1 is the type. For example, type 9 with id 42 gives key "9.42" and
						// a PlayerStats. Type 3 with id 42 gives key "3.42" and a Unit built with
						// type 3.
						if (MathUtil.parseInt(singleFriend[1]) == 9) {
							PlayerStats player = new PlayerStats();
							player.setId(MathUtil.parseInt(singleFriend[0]));
							player.setName(singleFriend[2]);
							player.setTag(singleFriend[3]);
							player.setRank(MathUtil.parseInt(singleFriend[4]));
							player.setNote(singleFriend[5]);
							player.setBonusHp(MathUtil.parseInt(singleFriend[6]));
							allFriendMap.put(singleFriend[1] + "." + singleFriend[0], player);
						}else {
							Unit friend = new Unit(MathUtil.parseInt(singleFriend[1]));
							friend.setId(MathUtil.parseInt(singleFriend[0]));
							friend.setLabel(singleFriend[2]);
							friend.setTooltip(singleFriend[3]);
							friend.setCost(MathUtil.parseInt(singleFriend[4]));
							friend.setRating(MathUtil.parseInt(singleFriend[5]));
							friend.setCaption(singleFriend[6]);
							allFriendMap.put(singleFriend[1] + "." + singleFriend[0], friend);
						}
					}
				}
				listener.onEvent(6408, allFriendMap);
			}
		}
	}
	
	/**
	 * Every record becomes an int in order, and the whole array goes out as event 650.
	 */
	private void handleIntList(String data) {
		String[] values = TextHelper.splitString(data, "`B1!");
		int[] intValues = new int[values.length];
		for (int i = 0; i < intValues.length; i++) {
			intValues[i] = MathUtil.parseInt(values[i]);
		}
		listener.onEvent(650, intValues);
	}
	
	private void setFlag(String data) {
		String[] flagInfo = TextHelper.splitString(data, "`B1!");
		// A first field of "1" turns maintenance on and anything else turns it off. An empty split
		// leaves the previous value in place.
		if (flagInfo.length > 0) {
			if (flagInfo[0].equals("1")) {
				GameScreen.maintenance = true;
			}else {
				GameScreen.maintenance = false;
			}
		}
		
	}
	private void handleKeyValues(String data) {
		String[] keyValues = TextHelper.splitString(data, "`B1!");
		if (keyValues.length > 0) {
			// Each record is a name/text pair registered through GameScreen.putAction. Event 665
			// fires afterwards even when there were no pairs.
			for (int k = 0; k < keyValues.length; k++) {
				String[] skillMapping = TextHelper.splitString(keyValues[k], "`B2@");
				GameScreen.putAction(skillMapping[0], skillMapping[1]);
			}
		}
		listener.onEvent(665, null);
	}
	/**
	 * 弹出技能
	 */
	private void showSkillTips(String data) {
		String[] studySkill = TextHelper.splitString(data, "`B1!");
		if (studySkill.length > 0) {
			StringBuffer show = new StringBuffer();
			boolean hasSkill = false; //有技能可学
			for (int k =0; k < studySkill.length; k++) {
				String[] skillInfo = TextHelper.splitString(studySkill[k], "`B2@");
				StringBuffer skillText = new StringBuffer();
				// Field 2 is the skill state: 0 greys out both the name and its bracketed text,
				// and 1 shows a yellow name with white brackets. Any other value shows both in
				// white, because the second colour chain keeps the white set by the first.
				int skillState = MathUtil.parseInt(skillInfo[2]);
				String skillColor = "ffffff";
				if (skillState == 0) {
					skillColor = "aaaaaa"; //灰色文字，0：不可学
				}else if (skillState == 1) {
					skillColor = "ffff00";
				}else {
					skillColor = "ffffff";
				}
				skillText.append((k+1) + "."); //加序号
				skillText.append("[c=" + skillColor + "]" + skillInfo[1] + "[/c]");
				skillText.append("[i=3]skill/s" + skillInfo[0] + "s.hf[/i]");

				if (skillState == 0) {
					skillColor = "aaaaaa";
				}else if (skillState == 1) {
					skillColor = "ffffff";
				}
				//禁用的情况下，灰色显示，否则显示高亮
				skillText.append("[c=" + skillColor + "]"  + "[" + skillInfo[3] + "]" + "[/c]");

				// Each entry opens with the literal 671 and its formatted text. Option 5 carries
				// only a message, while option 6 also carries the skill id from field 0, so the
				// chosen option can say which skill to learn.
				show.append("{c}");
				show.append(671);
				show.append("#");
				show.append(skillText.toString());
				show.append("{/c}");
				if(skillState == 0){
					show.append("{op}");
					show.append(5);
					show.append("#");
					show.append("还未达到学习该技能的要求哦！");
					show.append("#");
					show.append("{/op}");
				}else{
					// One entry in a state other than 0 is enough to choose the hopeful header
					// below.
					hasSkill = true;
					show.append("{op}");
					show.append(6);
					show.append("#");
					show.append("让我来送你一程");
					show.append("#");
					show.append(skillInfo[0]); //技能编号
					show.append("#");
					show.append("{/op}");
				}
				show.append("{br/}");
			}
			StringBuffer tips = new StringBuffer();

			// The header is built last but placed before the entry list, and the whole text is
			// stored as action "671" before event 670 tells listeners it is ready.
			tips.append("{show}");
			if (hasSkill) {
				tips.append("你可以学习新的技能了哦！");
			}else {
				tips.append("以你现在的情况，还不能学习新的技能。");
			}
			tips.append("{/show}");
			tips.append(show.toString());
			GameScreen.putAction(String.valueOf(671) , tips.toString());
			listener.onEvent(670, null);
		}
	}

	private void handleQuestList(String data) {
		// Records here are separated by "#" and fields by "|". Each record needs 18 fields, and
		// field 0 is never read.
		String[] questInfo = TextHelper.splitString(data, "#");
		if (questInfo.length > 0) {
			// Vector(capacity, increment) presizes to the record count and grows by 4.
			Vector infoList = new Vector(questInfo.length, 4);
			for (int i = 0; i < questInfo.length; i++) {
				String[] questStr = TextHelper.splitString(questInfo[i], "|");
				if (questStr != null) {
					Info questInfos = new Info();
					questInfos.setName(questStr[1]);
					questInfos.setIntA(MathUtil.parseInt(questStr[2]));
					questInfos.setCaseNameValue(MathUtil.parseInt(questStr[3]));
					questInfos.setIfValue(MathUtil.parseInt(questStr[4]));
					questInfos.setStringA(questStr[5]);
					questInfos.setGotoName(questStr[6]);
					questInfos.setFloatA(MathUtil.parseFloat(questStr[7]));
					questInfos.setFloatB(MathUtil.parseFloat(questStr[8]));
					questInfos.setCValue(MathUtil.parseInt(questStr[9]));
					questInfos.setDoValue(MathUtil.parseInt(questStr[10]));
					questInfos.setForValue(MathUtil.parseInt(questStr[11]));
					questInfos.setGotoValue(MathUtil.parseInt(questStr[12]));
					questInfos.setExtraValue(MathUtil.parseInt(questStr[13]));
					questInfos.setIntValue(MathUtil.parseInt(questStr[14]));
					questInfos.setNullValue(MathUtil.parseInt(questStr[15]));
					questInfos.setVoidValue(MathUtil.parseInt(questStr[16]));
					questInfos.setCaseValue(questStr[17]);
					infoList.addElement(questInfos);
				}
			}
			listener.onEvent(685, infoList);
		}else {
			//列表为空
			listener.onEvent(685, null);
		}
	}
	
	private void setServerState(String data) {
		String[] serverState = TextHelper.splitString(data, "`B1!");
		if (serverState.length > 0) {
			// The first three fields set mode, step and count. At least four fields are expected,
			// since field 3 is read in every mode.
			EventPage.mode = MathUtil.parseInt(serverState[0]);
			EventPage.step = MathUtil.parseInt(serverState[1]);
			EventPage.count = MathUtil.parseInt(serverState[2]);
			if (EventPage.mode == 2) {
				// In mode 2 field 3 counts minutes until expiry. For example, 5 minutes becomes
				// now plus 5 * 60 * 1000 = 300000 ms.
				int minutes = MathUtil.parseInt(serverState[3]);
				EventPage.expireAt = System.currentTimeMillis() + minutes * 60 * 1000;
			}
			// Field 3 is stored as text in every mode, including mode 2, where it is also the
			// minute count.
			EventPage.text = serverState[3];
		}
		listener.onEvent(690, null);
	}
	
	private void handleRewardList(String data) {
		String[] rewardStr = TextHelper.splitString(data, "`B1!");
		// A non-empty split sends each record as an Actor under event 692. An empty split raises
		// no event.
		if (rewardStr != null) {
			if (rewardStr.length > 0) {
				Vector list = new Vector(rewardStr.length, 4);
				for (int i = 0; i < rewardStr.length; i++) {
					String[] rewardDetail = TextHelper.splitString(rewardStr[i], "`B2@");
					int id = MathUtil.parseInt(rewardDetail[0]);
					Actor rewardSpan = new Actor();
					rewardSpan.setOwnerId(id);
					rewardSpan.setName(rewardDetail[1]);
					rewardSpan.setTileX(MathUtil.parseInt(rewardDetail[2]));
					rewardSpan.setKind(MathUtil.parseInt(rewardDetail[3]));
					rewardSpan.setTileY(MathUtil.parseInt(rewardDetail[4]));
					rewardSpan.setAvatar(rewardDetail[5]);
					list.addElement(rewardSpan);
				}
				listener.onEvent(692, list);
				
			}
		}
	}
	private void handleExpList(String data) {
		String[] expList = TextHelper.splitString(data, "`B1!");
		if (expList != null) {
			if (expList.length > 0) {
				Vector list = new Vector(expList.length, 4);
				for (int i = 0; i < expList.length; i++) {
					String[] expDetail = TextHelper.splitString(expList[i], "`B2@");
					int id = MathUtil.parseInt(expDetail[0]);
					Actor exp = new Actor();
					exp.setOwnerId(id);
					exp.setName(expDetail[1]);
					exp.setTileX(MathUtil.parseInt(expDetail[2]));
					exp.setKind(MathUtil.parseInt(expDetail[3]));
					exp.setTileY(MathUtil.parseInt(expDetail[4]));
					// The experience amount in field 5 goes both into attribute "693" and into the
					// suffix text. The avatar moves to field 6 here, while the reward list reads
					// it from field 5.
					exp.putAttribute("693", expDetail[5]); //经验
					exp.setAvatar(expDetail[6]);
					StringBuffer sb = new StringBuffer();
					// Entries whose owner id matches WorldScene.refreshLevel() are wrapped in
					// yellow. For example, 120 experience gives "[c=ffff00] 获得120经验[/c]". The
					// method is called once for the opening tag and once for the closing tag.
					if (exp.getOwnerId() == WorldScene.refreshLevel()) {
						sb.append("[c=ffff00]");
					}
					sb.append(" 获得" + expDetail[5] + "经验");
					if (exp.getOwnerId() == WorldScene.refreshLevel()) {
						sb.append("[/c]");
					}
					exp.setSuffix(sb.toString());
					list.addElement(exp);
				}
				listener.onEvent(693, list);
				
			}
		}
	}
	
	/**
	 * Fields follow the same layout as the non-9 branch of handleEntityList. Field 1 is passed to
	 * the Unit constructor, and the single result goes out as event 711.
	 */
	private void handleSingleItem(String data) {
		String[] singleItem = TextHelper.splitString(data, "`B1!");
		if (singleItem.length > 0) {
			Unit friend = new Unit(MathUtil.parseInt(singleItem[1]));
			friend.setId(MathUtil.parseInt(singleItem[0]));
			friend.setLabel(singleItem[2]);
			friend.setTooltip(singleItem[3]);
			friend.setCost(MathUtil.parseInt(singleItem[4]));
			friend.setRating(MathUtil.parseInt(singleItem[5]));
			friend.setCaption(singleItem[6]);
			listener.onEvent(711, friend);
		}
	}
	private void handleTripleInts(String data) {
		String[] values = TextHelper.splitString(data, "`B1!");
		// Only a non-empty check is made, but exactly the first three fields are read, so the
		// payload must carry at least three.
		if (values.length > 0) {
			int[] intValues = new int[3];
			intValues[0] = MathUtil.parseInt(values[0]);
			intValues[1] = MathUtil.parseInt(values[1]);
			intValues[2] = MathUtil.parseInt(values[2]);
			listener.onEvent(712, intValues);
		}
	}
	private void handleSingleEntry(String data) {
		String[] singleUser = TextHelper.splitString(data, "`B1!");
		if (singleUser.length > 0) {
			// Builds one role with the same field layout and loading steps as each entry in
			// handleItemList, then sends it alone as event 713.
			CharacterRole role = new CharacterRole(0,0);
			role.setId(MathUtil.parseInt(singleUser[0]));
			role.setImagePath(singleUser[1]);
			role.setHp(MathUtil.parseInt(singleUser[3]));
			role.setMp(MathUtil.parseInt(singleUser[4]));
			role.setDefense(MathUtil.parseInt(singleUser[5]));
			role.setShowSign(singleUser[6]);
			role.setMoveSpeed(MathUtil.parseInt(singleUser[7]));
			role.setMale(MathUtil.parseInt(singleUser[8]));
			if (singleUser[2] != null && !singleUser[2].equals("")) {
				String[] tinyRole = TextHelper.splitString(singleUser[2], "|");
				role.setParts(tinyRole);
				ResourceLoader.load(tinyRole, role.getRequiredPaths(), false, 2);
			}else {
				ResourceLoader.load(role, false, 2);
			}
			role.loadStanceSprite(GameScreen.skillEffects[0], true);
			listener.onEvent(713, role);
		}
	}
	private void handleStringMessage(String data) {
		String[] values = TextHelper.splitString(data, "`B1!");
		if (values.length > 0) {
			// Only the first field is forwarded, and any later fields are dropped. Events 714 and
			// 716 follow this same pattern.
			listener.onEvent(714, values[0]);
		}
	}
	
	private void handleSingleEntity(String data) {
		String[] singleUser = TextHelper.splitString(data, "`B1!");
		if (singleUser.length > 0) {
			// Follows the type-9 layout from handleEntityList. Field 1 is skipped because the type
			// is implied, and the result goes out as event 715.
			PlayerStats player = new PlayerStats();
			player.setId(MathUtil.parseInt(singleUser[0]));
			player.setName(singleUser[2]);
			player.setTag(singleUser[3]);
			player.setRank(MathUtil.parseInt(singleUser[4]));
			player.setNote(singleUser[5]);
			player.setBonusHp(MathUtil.parseInt(singleUser[6]));
			listener.onEvent(715, player);
		}
	}
	private void handleTextMessage(String data) {
		String[] values = TextHelper.splitString(data, "`B1!");
		if (values.length > 0) {
			listener.onEvent(716, values[0]);
		}
	}
	/**
	 * One handler serves several list events. The caller's event code becomes both the outgoing
	 * event and the attribute key for field 2, while field 3 is always stored under "750_1".
	 */
	private void handleListForCode(int eventCode, String data) {
		String[] info = TextHelper.splitString(data, "`B1!");
		if (info != null && info.length > 0) {
			Vector list = new Vector(info.length, 4);
			for (int i = 0; i < info.length; i++) {
				String[] blockDetail = TextHelper.splitString(info[i], "`B2@");
				int id = MathUtil.parseInt(blockDetail[0]);
				Actor block = new Actor();
				block.setOwnerId(id);
				block.setName(blockDetail[1]);
				block.putAttribute(String.valueOf(eventCode), blockDetail[2]);
				block.putAttribute("750_1", blockDetail[3]);
				block.setTileX(MathUtil.parseInt(blockDetail[4]));
				block.setKind(MathUtil.parseInt(blockDetail[5]));
				block.setTileY(MathUtil.parseInt(blockDetail[6]));
				block.setAvatar(blockDetail[7]);
				list.addElement(block);
			}
			listener.onEvent(eventCode, list);
			
		}else {
			listener.onEvent(eventCode, null);
		}
	}
	/**
	 * Passes the raw payload through unparsed under whatever code the caller gives.
	 */
	private void dispatchString(int eventCode, String data) {
		listener.onEvent(eventCode, data);
	}
	private void handleRankList2(String data) {
		String[] rankItems = TextHelper.splitString(data, "`B1!");
		if (rankItems != null && rankItems.length > 0) {
			Vector rankList = new Vector(4, 4);
			for (int i = 0; i < rankItems.length; i++) {
				String[] singleRank = TextHelper.splitString(rankItems[i], "`B2@");
				int id = MathUtil.parseInt(singleRank[0]);
				Actor rankSpan = new Actor();
				rankSpan.setOwnerId(id);
				rankSpan.setName(singleRank[1]);
				rankSpan.setTileX(MathUtil.parseInt(singleRank[2]));
				rankSpan.setKind(MathUtil.parseInt(singleRank[3]));
				rankSpan.setTileY(MathUtil.parseInt(singleRank[4]));
				rankSpan.setAvatar(singleRank[5]);
				rankSpan.setRoleName(singleRank[6]);
				// Every rank entry is put on team 1, and field 6 adds a role name that the reward
				// and experience lists lack.
				rankSpan.setTeam(1);
				rankList.addElement(rankSpan);
			}
			listener.onEvent(762, rankList);
		}else {
			listener.onEvent(762, null);
		}
	}
	private void handleStringArray(String data) {
		String[] values = TextHelper.splitString(data, "`B1!");
		if (values.length > 0) {
			// The split array itself is forwarded, so the receiver gets every field as a string.
			listener.onEvent(780, values);
		}
	}
	/**
	 * Parses the same way as handleIntList but raises 781 instead of 650.
	 */
	private void handleIdList(String data) {
		String[] values = TextHelper.splitString(data, "`B1!");
		int[] intValues = new int[values.length];
		for (int i = 0; i < intValues.length; i++) {
			intValues[i] = MathUtil.parseInt(values[i]);
		}
		listener.onEvent(781, intValues);
	}
	private void handleSkillGroups(String data, int eventCode) {
		String[] goodsList = TextHelper.splitString(data, "`B1!");
		if (goodsList.length > 0) {
			Vector storage = new Vector(4, 4);
			for (int i = 0; i < goodsList.length; i++) {
				String[] singleGoods = TextHelper.splitString(goodsList[i], "`B2@");
				ItemDetail goods = new ItemDetail();
				goods.setItemId(MathUtil.parseInt(singleGoods[0]));
				// Each item starts at kind 1 and drops to kind 0 as soon as any sub-entry has
				// index 0. Field 1 is not read.
				goods.setKind(1);

				goods.setIcon(singleGoods[2]);
				goods.setCount(MathUtil.parseInt(singleGoods[3]));
				goods.setName(singleGoods[4]);
				goods.setDesc(singleGoods[5]);
				int groupCount = 1;
				// Field 6 holds sub-entries separated by "`B3#", each split into at least seven
				// parts on "`B4$".
				String[] groupData = TextHelper.splitString(singleGoods[6], "`B3#");
				if (groupData != null && groupData.length > 0) {
					Vector detailList = new Vector(4, 4);
					for (int j = 0; j < groupData.length; j++) {
						String[] detail = TextHelper.splitString(groupData[j], "`B4$");
						int detailIndex = MathUtil.parseInt(detail[0]);
						int detailKind = MathUtil.parseInt(detail[1]);
						int goodsId = MathUtil.parseInt(detail[2]);
						String name = detail[3];
						int level = MathUtil.parseInt(detail[5]);
						int groupId = MathUtil.parseInt(detail[6]);
						StringBuffer str = new StringBuffer();
						// The icon depends on the detail kind. Kind 3 uses the role image named in
						// part 4, kind 0 uses the fixed coin image, and any other kind uses the
						// icon named in part 4.
						if (detailKind == 3) {
							str.append("[i=3]role/" + detail[4] + ".hf[/i]" + "   ");
						}else if (detailKind == 0) {
							str.append("[i=3]r/y.hf[/i]" + "   ");
						}else {
							str.append("[i=3]icon/" + detail[4] + ".hf[/i]" + "   ");
						}
						// Index 0 shows the name normally, with a yellow count when the level is
						// above 1. It adds "[赠送]" when the group id is 0; otherwise it shows the
						// group id as a coin cost. For example, level 3 and group 50 give
						// "[[c=ffff00]3[/c]个]" followed by a 50-coin cost.
						if (detailIndex == 0) {
							goods.setKind(0);
							str.append(name);
							if (level > 1) {
								str.append("[[c=ffff00]");
								str.append(level);
								str.append("[/c]个]");
							}
							str.append(groupId == 0 ? "[赠送]" : "[提取需" + "[i=3]r/y.hf[/i][n=9]" + groupId + "[/n]" + "银两]");
						}else { //灰显示
							if (level > 1) {
								str.append("[c=aaaaaa]");
								str.append(name);
								str.append("[/c][[c=ffff00]");
								str.append(level);
								str.append("[/c][c=aaaaaa]个][已提取][/c]");
							}else {
								str.append("[c=aaaaaa]");
								str.append(name);
								str.append("[已提取][/c]");
							}
						}
						// The display text is kept together with the raw numbers: index as count,
						// goods id as index, kind as rank, group id as weight, and level as level.
						ItemData data2 = new ItemData(str.toString(), 1);
						data2.setCount(detailIndex);
						data2.setIndex(goodsId);
						data2.setRank(detailKind);
						data2.setWeight(groupId);
						data2.setLevel(level);
						detailList.addElement(data2);
					}
					goods.setSubItems(detailList);
				}
				StringBuffer sb = new StringBuffer();
				// Status 0 shows the icon field in yellow with the name plain. Any other status
				// uses a dimmer yellow and greys the name.
				if(goods.getStatus() == 0){
					sb.append("[c=ffff00][");
					sb.append(singleGoods[2]);
					sb.append("][/c]");
					sb.append(singleGoods[4]);
				}else{
					sb.append("[c=dede00][");
					sb.append(singleGoods[2]);
					sb.append("][/c][c=cccccc]");
					sb.append(singleGoods[4]);
					sb.append("[/c]");
				}
				goods.setText(sb.toString());
				storage.addElement(goods);
			}
			listener.onEvent(eventCode, storage);
		}else {
			// With no records the listener still receives the caller's event code, with null data.
			listener.onEvent(eventCode, null);
		}
	}

}
