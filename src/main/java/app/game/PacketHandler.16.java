/*
 * Converts delimited server text into what the game screens show. Each handler splits its payload
 * on argSeparator into records, then splits each record on "`B2@" (seat cells use "`B3#" as well).
 * It then either fills Actor or Settings objects into a Vector and passes it to dispatcher.onEvent
 * under a fixed event code, or builds RichTextBlock lines that it stores in the shared
 * Names.activityPackets table under the key "38" or "25". Other handlers write straight into
 * static state on WorldScene, BattleEngine, Names and EventPage. Every handler indexes fields
 * directly, so each record must carry at least as many fields as are read.
 */
package app.game;

import core.Entity;
import app.core.EventListener;
import app.core.Window;
import app.battle.BattleEngine;
import app.model.Packet;
import app.model.Settings;
import game.sprite.Actor;
import game.sprite.BuildingSprite;
import game.sprite.Sprite;
import game.sprite.Unit;
import app.text.RichTextBlock;
import game.ui.EventPage;
import game.ui.WorldScene;
import java.util.Vector;
import app.net.ResponseHandler;
import app.util.MathUtil;
import app.util.TextHelper;

// Turns incoming server packets into panel updates. The methods below parse the packet text,
// build display lists for battle, guild, ranking and seating screens, and hand the results
// to the event listener.
public class PacketHandler implements ResponseHandler {
	
	/**
	 * Top-level separator: it splits a payload into records or positional arguments before any
	 * "`B2@" split is applied.
	 */
	public static final String argSeparator = "`B1!";
	public static final String delimiter = "`B4$";
	/**
	 * Used here only to call close() once a battle result has been posted on map 38.
	 */
	private Names state;
	/**
	 * Receives every list this class builds, tagged with an event code; a null payload means there
	 * was nothing to show.
	 */
	private EventListener dispatcher;
	
	/**
	 * Runs only when the current map id is 38. The payload is one number compared with the
	 * player's own guild id: if they match, the player's flag was destroyed and the message
	 * announces the other side's win; otherwise it announces the player's win. For example, text
	 * "12" with guild id 12 posts the defeat message.
	 */
	private void showBattleResult(String text) {
		if (WorldScene.map.getMapId() != 38) {
			return;
		}
		if (MathUtil.parseInt(text) == Names.guild.getId()) {
			WorldScene.addMessage(new StringBuffer().append("我方军旗已被摧毁！")
					.append(TextHelper.separator).append(" [c=ffff00]对方获胜！[/c]").toString());
		} else {
			WorldScene.addMessage(new StringBuffer().append("对方军旗已被摧毁！")
					.append(TextHelper.separator).append(" [c=ffff00]我方获胜！[/c]").toString());
		}
		// Reached only after a result message has been posted, so close() never runs on other
		// maps.
		state.close();
	}
	
	/**
	 * Each record is "key`B2@stage`B2@queue". The key with "_m" appended finds one sprite in
	 * WorldScene.pendingList and the key with "_q" appended finds another. A missing sprite is
	 * skipped, so records for buildings not on screen are ignored.
	 */
	private void applyUnitStates(String text) {
		String[] parts = TextHelper.splitString(text, argSeparator);
		if (parts.length > 0) {
			for (int i = 0; i < parts.length; i++) {
				String[] fields = TextHelper.splitString(parts[i], "`B2@");
				// Entry keyed with the "_m" suffix
				BuildingSprite mainBuilding = (BuildingSprite)WorldScene.pendingList.get(new StringBuffer().append(fields[0])
								.append("_m").toString());
				if (mainBuilding != null) {
					int stage = MathUtil.parseInt(fields[1]);
					mainBuilding.setProgress(stage);
					// A stage of 0 reloads the main sprite's frames, offset by its stock. For
					// example, stock 2 gives loadSprites(3, 12).
					if (stage == 0) {
						mainBuilding.loadSprites(3, 10 + mainBuilding.getStock());
					}
				}
				// Entry keyed with the "_q" suffix
				BuildingSprite queueBuilding = (BuildingSprite)WorldScene.pendingList.get(new StringBuffer().append(fields[0])
				.append("_q").toString());
				if (queueBuilding != null) {
					queueBuilding.setProgress(MathUtil.parseInt(fields[2]));
				}
			}
		}
		// Fired after every call, even for an empty payload, so listeners refresh once per packet.
		dispatcher.onEvent(6075, null);
	}
	
	/**
	 * Expects ten arguments: guild id, name, member count, wins and arrow code for the left side
	 * (0–4), then the same five for the right side (5–9). For example, "5`B1!Red`B1!8`B1!3`B1!1…"
	 * with own guild 5 starts the line as "[c=ffff00]Red(8人3胜)[/c][i=3]r/jt_c.hf[/i] VS ".
	 */
	private void showBattleVersus(String text) {
		String[] parts = TextHelper.splitString(text, argSeparator);
		if (parts.length > 0) {
			StringBuffer buffer = new StringBuffer();
			int leftGuild = MathUtil.parseInt(parts[0]);
			// The player's own guild is wrapped in a yellow colour tag; the closing tag is added
			// only under the same test, so the tags stay balanced.
			if (leftGuild == Names.guild.getId()) {
				buffer.append("[c=ffff00]");
			}
			buffer.append(parts[1]);
			buffer.append("(");
			buffer.append(parts[2]);
			buffer.append("人");
			buffer.append(parts[3]);
			buffer.append("胜)");
			if (leftGuild == Names.guild.getId()) {
				buffer.append("[/c]");
			}
			// Arrow code 1 picks the jt_c icon and 2 picks jt_q; any other value adds no icon.
			int leftArrow = MathUtil.parseInt(parts[4]);
			if (leftArrow == 1) {
				buffer.append("[i=3]");
				buffer.append("r/jt_c.hf");
				buffer.append("[/i]");
			} else if (leftArrow == 2) {
				buffer.append("[i=3]");
				buffer.append("r/jt_q.hf");
				buffer.append("[/i]");
			}
			buffer.append(" VS ");
			int rightGuild = MathUtil.parseInt(parts[5]);
			if (rightGuild == Names.guild.getId()) {
				buffer.append("[c=ffff00]");
			}
			buffer.append(parts[6]);
			buffer.append("(");
			buffer.append(parts[7]);
			buffer.append("人");
			buffer.append(parts[8]);
			buffer.append("胜)");
			if (rightGuild == Names.guild.getId()) {
				buffer.append("[/c]");
			}
			int rightArrow = MathUtil.parseInt(parts[9]);
			if (rightArrow == 1) {
				buffer.append("[i=3]");
				buffer.append("r/jt_c.hf");
				buffer.append("[/i]");
			} else if (rightArrow == 2) {
				buffer.append("[i=3]");
				buffer.append("r/jt_q.hf");
				buffer.append("[/i]");
			}
			// Wrapped to the screen width minus a 10-pixel margin, the same width every block in
			// this class uses.
			RichTextBlock[] summary = new RichTextBlock[] {
				new RichTextBlock(Window.getScreenWidth() - 10,	buffer.toString(), 1, false)
			};
			// Reuses the stored packet under "38" or creates one with id 38. The summary is put in
			// with setItems, while showMyRecord adds to this same packet with addItem.
			Packet packet = (Packet)Names.activityPackets.get(String.valueOf(38));
			if (packet == null) {
				packet = new Packet();
				packet.setId(38);
			}
			packet.setItems(summary);
			Names.activityPackets.put(String.valueOf(38), packet);
		}
	}
	
	/**
	 * parts[0] is the win count and parts[1] is the loss count, for example "4`B1!2" gives " 4胜
	 * 2败".
	 */
	private void showMyRecord(String text) {
		String[] parts = TextHelper.splitString(text, argSeparator);
		if (parts.length > 0) {
			StringBuffer record = new StringBuffer();
			record.append("[c=ffff00]我的战绩:[/c]");
			record.append(new StringBuffer().append(" ").append(parts[0]).append("胜").toString());
			record.append(new StringBuffer().append(" ").append(parts[1]).append("败").toString());
			Packet packet = (Packet)Names.activityPackets.get(String.valueOf(38));
			if (packet == null) {
				packet = new Packet();
				packet.setId(38);
			}
			// A countdown is appended only when the packet already has a nonzero time left. The
			// packet's state 1 or 2 picks the wording that follows the number.
			if (packet.getTimeLeft() != 0L) {
				record.append(" [t]");
				record.append(packet.getTimeLeft());
				if (packet.getState() == 1) {
					record.append(",开始倒数,等待开战中,[/t]");
				} else if (packet.getState() == 2) {
					record.append(",结束倒数,等待结束中,[/t]");
				}
			}
			// Appended to the items already on packet "38", after any versus summary stored there.
			packet.addItem(new RichTextBlock(Window.getScreenWidth() - 10, record.toString(), 1, false));
			Names.activityPackets.put(String.valueOf(38), packet);
		}
	}
	
	/**
	 * parts[0] and parts[1] place the player; the player's life span is copied from the guild
	 * record.
	 */
	private void focusOnSite(String text) {
		String[] parts = TextHelper.splitString(text, argSeparator);
		Unit player = WorldScene.getPlayer();
		player.placeAt(MathUtil.parseInt(parts[0]), MathUtil.parseInt(parts[1]));
		player.setLifeSpan(Names.guild.getLifeSpan());
		WorldScene.centerCamera(MathUtil.parseInt(parts[0]), MathUtil.parseInt(parts[0]));
	}
	
	/**
	 * Passes the text to the scene's message log unchanged, with no parsing.
	 */
	private void showMessage2(String text) {
		WorldScene.addMessage(text);
	}
	
	/**
	 * Per record, fields[0] is shown as the placement "第N名" and kept as property "6080", fields[1]
	 * goes to setRank, and fields[2] is the score.
	 */
	private void showRankList(String text) {
		String[] parts = TextHelper.splitString(text, argSeparator);
		if (parts.length > 0) {
			// Initial capacity equals the record count and grows by 4, so a full list needs no
			// regrowth.
			Vector actors = new Vector(parts.length, 4);
			for (int i = 0; i < parts.length; i++) {
				String[] fields = TextHelper.splitString(parts[i], "`B2@");
				Settings entry = new Settings();
				entry.setRank(MathUtil.parseInt(fields[1]));
				entry.setScore(fields[2]);
				entry.setProperty(String.valueOf(6080), fields[0]);
				StringBuffer label = new StringBuffer();
				label.append("[c=ffff00]");
				label.append(new StringBuffer().append("第").append(fields[0]).append("名").toString());
				label.append("[/c] ");
				// Checks the guild for null first; the matching row is yellow and every other row
				// is green.
				if (Names.guild != null && entry.getId() == Names.guild.getId()) {
					label.append("[c=ffff00]");
				} else {
					label.append("[c=00ff00]");
				}
				label.append(entry.getText());
				label.append("[/c]");
				entry.setLabel(label.toString());
				actors.addElement(entry);
			}
			dispatcher.onEvent(6080, actors);
		} else {
			dispatcher.onEvent(6080, null);
		}
	}
	
	/**
	 * Record fields are id, name, kind, tileX, tileY, avatar and merit. The merit is kept under
	 * "6081" and shown as a yellow "(战功N)" suffix.
	 */
	private void showHeroList(String text) {
		String[] parts = TextHelper.splitString(text, argSeparator);
		if (parts != null && parts.length > 0) {
			Vector actors = new Vector(4, 4);
			for (int i = 0; i < parts.length; i++) {
				String[] fields = TextHelper.splitString(parts[i], "`B2@");
				int id = MathUtil.parseInt(fields[0]);
				Actor actor = new Actor();
				actor.setOwnerId(id);
				actor.setName(fields[1]);
				actor.setKind(MathUtil.parseInt(fields[2]));
				actor.setTileX(MathUtil.parseInt(fields[3]));
				actor.setTileY(MathUtil.parseInt(fields[4]));
				actor.setAvatar(fields[5]);
				actor.putAttribute("6081", fields[6]);
				actor.setSuffix(new StringBuffer().append("[c=ffff00](战功").append(fields[6]).append(")[/c]").toString());
				actors.addElement(actor);
			}
			dispatcher.onEvent(6081, actors);
		} else {
			dispatcher.onEvent(6081, null);
		}
	}

	/**
	 * Shared list builder for any event code the caller passes. Field order differs from the other
	 * lists: fields[2] goes to tileY, fields[3] to kind and fields[4] to tileX.
	 */
	private void showListPanel(int dataId, String text) {
		String[] parts = TextHelper.splitString(text, argSeparator);
		if (parts != null && parts.length > 0) {
			Vector actors = new Vector(parts.length, 4);
			for (int i = 0; i < parts.length; i++) {
				String[] fields = TextHelper.splitString(parts[i], "`B2@");
				int id = MathUtil.parseInt(fields[0]);
				Actor actor = new Actor();
				actor.setOwnerId(id);
				actor.setName(fields[1]);
				actor.setTileY(MathUtil.parseInt(fields[2]));
				actor.setKind(MathUtil.parseInt(fields[3]));
				actor.setTileX(MathUtil.parseInt(fields[4]));
				actor.setAvatar(fields[5]);
				actors.addElement(actor);
			}
			dispatcher.onEvent(dataId, actors);
		} else {
			dispatcher.onEvent(dataId, null);
		}
	}
	
	private void setCityInfo(String text) {
		String[] parts = TextHelper.splitString(text, argSeparator);
		// Applies range and icon only when exactly two arguments arrive; any other count clears
		// both on the player.
		if (parts != null && parts.length == 2) {
			int range = MathUtil.parseInt(parts[0]);
			String path = parts[1];
			WorldScene.getPlayer().setRange2(range);
			WorldScene.getPlayer().setIconPath(path);
		} else {
			WorldScene.getPlayer().setRange2(0);
			WorldScene.getPlayer().setIconPath("");
		}
	}
	
	/**
	 * Needs exactly two ids. Each id found in WorldScene.localPlayers builds a fresh
	 * Names.headSprite, so when both are found the sprite ends up built from the second one.
	 */
	private void showMapLayer(String text) {
		String[] parts = TextHelper.splitString(text, argSeparator);
		if (parts != null && parts.length == 2) {
			for (int i = 0; i < parts.length; i++) {
				int id = MathUtil.parseInt(parts[i]);
				Entity unit = (Unit)WorldScene.localPlayers.get(String.valueOf(id));
				if (unit != null) {
					Names.headSprite = new Sprite(0, 0);
					Names.headSprite.setProperty(unit.getOwnerId(), unit.getName());
					Names.headSprite.setDead("m/yh", "m/yh", true);
					Names.headSprite.setEnabled(true);
				}
			}
		}
	}
	
	/**
	 * fields[2] is a friendliness value. It is parked in screenX and read back for the suffix, so
	 * "7`B2@Li`B2@50…" shows "友好度50".
	 */
	private void showFriendlyList(int dataId, String text) {
		String[] parts = TextHelper.splitString(text, argSeparator);
		if (parts != null && parts.length > 0) {
			Vector actors = new Vector(parts.length, 4);
			for (int i = 0; i < parts.length; i++) {
				String[] fields = TextHelper.splitString(parts[i], "`B2@");
				int id = MathUtil.parseInt(fields[0]);
				Actor actor = new Actor();
				actor.setOwnerId(id);
				actor.setName(fields[1]);
				actor.setScreenX(MathUtil.parseInt(fields[2]));
				actor.setTileY(MathUtil.parseInt(fields[3]));
				actor.setKind(MathUtil.parseInt(fields[4]));
				actor.setTileX(MathUtil.parseInt(fields[5]));
				actor.setAvatar(fields[6]);
				actor.setSuffix(new StringBuffer().append("友好度").append(actor.getScreenX()).toString());
				actors.addElement(actor);
			}
			dispatcher.onEvent(dataId, actors);
		} else {
			dispatcher.onEvent(dataId, null);
		}
	}
	
	/**
	 * Only the fourth argument, parts[3], is read. It holds seats split by "`B2@", and each seat
	 * holds cells split by "`B3#".
	 */
	private void showSeatList(int dataId, String text) {
		String[] parts = TextHelper.splitString(text, argSeparator);
		if (parts != null && parts.length > 0) {
			String[] fields = TextHelper.splitString(parts[3], "`B2@");
			Vector actors = new Vector(fields.length, 4);
			// At least five seats are listed; missing ones stay empty
			for (int i = 0; i < Math.max(fields.length, 5); i++) {
				Actor actor = new Actor();
				if (i < fields.length) {
					String[] cells = TextHelper.splitString(fields[i], "`B3#");
					actor.setOwnerId(MathUtil.parseInt(cells[0]));
					actor.setName(cells[1]);
					actor.setKind(MathUtil.parseInt(cells[2]));
					actor.setTileY(MathUtil.parseInt(cells[3]));
					actor.setTileX(MathUtil.parseInt(cells[4]));
					actor.setAvatar(cells[5]);
					StringBuffer prefix = new StringBuffer();
					prefix.append("  席位");
					// The seat label comes from Names.numerals, indexed by seat position, so that
					// table needs an entry for every seat sent.
					prefix.append(Names.numerals[i]);
					prefix.append("：");
					actor.setPrefix(prefix.toString());
				} else {
					// An owner id of 0 marks an empty seat. For example, two seats sent produce
					// five actors, the last three with owner 0.
					actor.setOwnerId(0);
				}
				actors.addElement(actor);
			}
			dispatcher.onEvent(dataId, actors);
		} else {
			dispatcher.onEvent(dataId, null);
		}
	}
	
	/**
	 * fields[0] is kept as the "mateid" attribute, and the owner id comes from fields[1], not from
	 * fields[0] as in the other lists.
	 */
	private void showMateList(int dataId, String text) {
		String[] parts = TextHelper.splitString(text, argSeparator);
		if (parts != null && parts.length > 0) {
			Vector actors = new Vector(parts.length, 4);
			for (int i = 0; i < parts.length; i++) {
				String[] fields = TextHelper.splitString(parts[i], "`B2@");
				int id = MathUtil.parseInt(fields[1]);
				Actor actor = new Actor();
				actor.setOwnerId(id);
				actor.putAttribute("mateid", fields[0]);
				actor.setName(fields[2]);
				actor.setTileY(MathUtil.parseInt(fields[3]));
				actor.setKind(MathUtil.parseInt(fields[4]));
				actor.setTileX(MathUtil.parseInt(fields[5]));
				actor.setAvatar(fields[6]);
				actors.addElement(actor);
			}
			dispatcher.onEvent(dataId, actors);
		} else {
			dispatcher.onEvent(dataId, null);
		}
	}
	
	/**
	 * Forwards the raw text under 6130 without splitting it.
	 */
	private void showTextPanel(String text) {
		dispatcher.onEvent(6130, text);
	}
	
	/**
	 * Empty text is skipped before splitting. Only role 2 or 3 changes EventPage.focusIndex,
	 * taking it from parts[2]; any other role changes nothing.
	 */
	private void setRoleFlag(String text) {
		if (text.length() > 0) {
			String[] parts = TextHelper.splitString(text, argSeparator);
			if (parts.length > 0) {
				int role = MathUtil.parseInt(parts[0]);
				if (role != 0 && role != 1) {
					if (role == 2 || role == 3) {
						EventPage.focusIndex = MathUtil.parseInt(parts[2]);
					}
				}
			}
		}
	}
	
	/**
	 * Eleven fields per record. Fields 6–10 are kept as "6161_"-prefixed attributes, and fields[6]
	 * also feeds the level prefix, for example "[c=ffff00]30级[/c] 时被 ".
	 */
	private void showLevelPk(String text) {
		String[] parts = TextHelper.splitString(text, argSeparator);
		if (parts != null && parts.length > 0) {
			Vector actors = new Vector(parts.length, 4);
			for (int i = 0; i < parts.length; i++) {
				String[] fields = TextHelper.splitString(parts[i], "`B2@");
				int id = MathUtil.parseInt(fields[0]);
				Actor actor = new Actor();
				actor.setOwnerId(id);
				actor.setName(fields[1]);
				actor.setKind(MathUtil.parseInt(fields[2]));
				actor.setTileX(MathUtil.parseInt(fields[3]));
				actor.setTileY(MathUtil.parseInt(fields[4]));
				actor.setAvatar(fields[5]);
				actor.putAttribute("6161_mylevel", fields[6]);
				actor.putAttribute("6161_place", fields[7]);
				actor.putAttribute("6161_exp", fields[8]);
				actor.putAttribute("6161_money", fields[9]);
				actor.putAttribute("6161_time", fields[10]);
				actor.setPrefix(new StringBuffer().append("[c=ffff00]").append(fields[6]).append("级[/c] 时被 ").toString());
				actor.setSuffix(" PK");
				actors.addElement(actor);
			}
			dispatcher.onEvent(6161, actors);
		} else {
			dispatcher.onEvent(6161, null);
		}
	}
	
	/**
	 * Ignores its text and always sends 6163 with null.
	 */
	private void clearPanel(String text) {
		dispatcher.onEvent(6163, null);
	}
	
	/**
	 * Replaces both BattleEngine tables with two parallel arrays, where mappedIds[i] pairs with
	 * sourceIds[i]. An empty payload leaves the previous tables in place.
	 */
	private void setIndexTables(String text) {
		String[] parts = TextHelper.splitString(text, argSeparator);
		if (parts != null && parts.length > 0) {
			BattleEngine.mappedIds = new int[parts.length];
			BattleEngine.sourceIds = new int[parts.length];
			for (int i = 0; i < parts.length; i++) {
				String[] fields = TextHelper.splitString(parts[i], "`B2@");
				BattleEngine.mappedIds[i] = MathUtil.parseInt(fields[0]);
				BattleEngine.sourceIds[i] = MathUtil.parseInt(fields[1]);
			}
		}
	}
	
	/**
	 * parts[0] is the battle id and parts[2] the summary, both stored on packet "25"; parts[3] is
	 * handed to listeners under 6170 after the start message is posted.
	 */
	private void showWarStart(String text) {
		String[] parts = TextHelper.splitString(text, argSeparator);
		int battleId = MathUtil.parseInt(parts[0]);
		String data = parts[2];
		Packet packet = (Packet)Names.activityPackets.get(String.valueOf(25));
		if (packet == null) {
			packet = new Packet();
			packet.setId(25);
		}
		packet.setBattleId(battleId);
		packet.setSummary(parts[2]);
		Names.activityPackets.put(String.valueOf(25), packet);
		StringBuffer message = new StringBuffer();
		message.append("[c=00ff00]赤壁大战已经打响！冲啊！攻打敌方军旗！[/c]");
		WorldScene.addMessage(message.toString());
		dispatcher.onEvent(6170, parts[3]);
	}
	
	private void showWinScore(String text) {
		String[] parts = TextHelper.splitString(text, argSeparator);
		if (parts != null && parts.length > 0) {
			Vector actors = new Vector(parts.length, 4);
			for (int i = 0; i < parts.length; i++) {
				String[] fields = TextHelper.splitString(parts[i], "`B2@");
				Actor actor = new Actor();
				actor.setOwnerId(MathUtil.parseInt(fields[0]));
				actor.setName(fields[1]);
				actor.setKind(MathUtil.parseInt(fields[2]));
				actor.setTileX(MathUtil.parseInt(fields[3]));
				actor.setTileY(MathUtil.parseInt(fields[4]));
				actor.setAvatar(fields[5]);
				// An empty seventh field means no score is offered, so the actor gets neither the
				// "6171" attribute nor a suffix.
				if (!fields[6].equals("")) {
					actor.putAttribute("6171", fields[6]);
					actor.setSuffix(new StringBuffer().append("[c=ffff00](战胜可得").append(fields[6]).append("分)[/c]").toString());
				}
				actors.addElement(actor);
			}
			dispatcher.onEvent(6171, actors);
		} else {
			dispatcher.onEvent(6171, null);
		}
	}
	
	/**
	 * parts[0] and parts[1] are the win counts of the two named sides, parts[3] is the player's
	 * own merit and parts[4] the player's rank.
	 */
	private void showBattleSummary(String text) {
		String[] parts = TextHelper.splitString(text, argSeparator);
		if (parts != null && parts.length > 0) {
			StringBuffer title = new StringBuffer();
			title.append("[c=ffff00]曹军[/c][c=00ff00]");
			title.append(parts[0]);
			title.append("[/c][c=ffff00]胜[/c]");
			title.append(" [c=ff0000]VS[/c] ");
			title.append("[c=ffff00]孙刘联军[/c][c=00ff00]");
			title.append(parts[1]);
			title.append("[/c][c=ffff00]胜[/c]");
			RichTextBlock[] blocks = new RichTextBlock[] {
				new RichTextBlock(Window.getScreenWidth() - 10,	title.toString(), 1, false)
			};
			Packet packet = (Packet)Names.activityPackets.get(String.valueOf(25));
			if (packet == null) {
				packet = new Packet();
				packet.setId(25);
			}
			// setItems puts in the title line first, then the personal line is added after it.
			packet.setItems(blocks);
			StringBuffer body = new StringBuffer();
			// The packet's state picks the player's side label: state 1 shows 曹 and any other
			// state shows 孙刘.
			body.append(new StringBuffer().append("我").append(packet.getState() == 1 ? "([c=cccccc]曹[/c])" : "([c=cccccc]孙刘[/c])").append("的战功：[c=00ff00]").toString());
			body.append(parts[3]);
			body.append(new StringBuffer().append("[/c] [c=ffff00]第").append(parts[4]).append("名[/c]").toString());
			packet.addItem(new RichTextBlock(Window.getScreenWidth() - 10, body.toString(), 1, false));
			Names.activityPackets.put(String.valueOf(25), packet);
		}
	}
	
	/**
	 * Same record layout as showHeroList; the merit in fields[6] is kept under "6176" and shown
	 * with a "分" unit.
	 */
	private void showBattleMerit(String text) {
		String[] parts = TextHelper.splitString(text, argSeparator);
		if (parts != null && parts.length > 0) {
			Vector actors = new Vector(parts.length, 4);
			for (int i = 0; i < parts.length; i++) {
				String[] fields = TextHelper.splitString(parts[i], "`B2@");
				int id = MathUtil.parseInt(fields[0]);
				Actor actor = new Actor();
				actor.setOwnerId(id);
				actor.setName(fields[1]);
				actor.setKind(MathUtil.parseInt(fields[2]));
				actor.setTileX(MathUtil.parseInt(fields[3]));
				actor.setTileY(MathUtil.parseInt(fields[4]));
				actor.setAvatar(fields[5]);
				actor.putAttribute("6176", fields[6]);
				actor.setSuffix(new StringBuffer().append("[c=ffff00](战功").append(fields[6]).append("分)[/c]").toString());
				actors.addElement(actor);
			}
			dispatcher.onEvent(6176, actors);
		} else {
			dispatcher.onEvent(6176, null);
		}
	}
	
	/**
	 * Each record describes two opponents. Fields 0–4 are the left side (id, name and three role
	 * values) and fields 6–10 are the right side. Each side renders as a head icon, a name and an
	 * "[l]x,y,[/l]" tag, joined by a vs icon.
	 */
	private void showFormationPairs(String text) {
		String[] parts = TextHelper.splitString(text, argSeparator);
		if (parts != null && parts.length > 0) {
			Vector lines = new Vector(parts.length, 4);
			for (int i = 0; i < parts.length; i++) {
				String[] fields = TextHelper.splitString(parts[i], "`B2@");
				StringBuffer line = new StringBuffer();
				// The icon path comes from TextHelper.buildRoleId over the three role values, with
				// "_h.hf" appended.
				line.append(new StringBuffer().append("[i=3]").append(TextHelper.buildRoleId(
									MathUtil.parseInt(fields[2]), MathUtil.parseInt(fields[3]),
									MathUtil.parseInt(fields[4]))).append("_h.hf").append("[/i]").toString());
				// A side whose id equals WorldScene.refreshLevel() is shown in yellow; the test is
				// repeated so the closing tag matches the opening one.
				if (MathUtil.parseInt(fields[0]) == WorldScene.refreshLevel()) {
					line.append("[c=ffff00]");
				}
				line.append(fields[1]);
				if (MathUtil.parseInt(fields[0]) == WorldScene.refreshLevel()) {
					line.append("[/c]");
				}
				// The link tag carries fields[3] and fields[4] as parsed integers, so a
				// non-numeric value is normalised by MathUtil.parseInt before display.
				line.append(new StringBuffer().append("[l]").append(MathUtil.parseInt(fields[3]))
						.append(",").append(MathUtil.parseInt(fields[4])).append(",[/l]").toString());
				line.append(" [i=3]r/vs.hf[/i] ");
				line.append(new StringBuffer().append("[i=3]").append(TextHelper.buildRoleId(
										MathUtil.parseInt(fields[8]), MathUtil.parseInt(fields[9]),
										MathUtil.parseInt(fields[10]))).append("_h.hf").append("[/i]").toString());
				if (MathUtil.parseInt(fields[6]) == WorldScene.refreshLevel()) {
					line.append("[c=ffff00]");
				}
				line.append(fields[7]);
				if (MathUtil.parseInt(fields[6]) == WorldScene.refreshLevel()) {
					line.append("[/c]");
				}
				line.append(new StringBuffer().append("[l]").append(MathUtil.parseInt(fields[9]))
							.append(",").append(MathUtil.parseInt(fields[10])).append(",[/l]").toString());
				lines.addElement(line.toString());
			}
			dispatcher.onEvent(6177, lines);
		} else {
			dispatcher.onEvent(6177, null);
		}
	}
	
}
