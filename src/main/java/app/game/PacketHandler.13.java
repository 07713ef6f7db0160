/*
 * Parses the server's delimited text responses into Actor, Item or plain string lists and hands
 * each result to the dispatcher under a fixed event number. Every list handler splits the payload
 * into entries on one separator, then splits each entry into fields on a second separator, and
 * reads those fields by fixed position, so the server's field order must match these indices. A
 * few handlers act on the game state directly instead: they connect to a host, change spirit or
 * cooldown, send a reply, or build a whole battle scene. The scene builder also fills the shared
 * offline cache and message history, which are keyed by owner.
 */
package app.game;

import app.core.EventListener;
import app.core.Window;
import app.net.ResponseHandler;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.ResourceStore;
import app.util.TextHelper;
import app.model.GameState;
import app.model.Item;
import game.sprite.Actor;
import game.sprite.Actor2;
import game.sprite.CharacterRole;
import game.sprite.Unit;
import game.sprite.Walker;
import app.text.RichTextBlock;
import game.ui.BattleController;
import game.ui.ListScreen;
import game.ui.Session;
import java.util.Vector;

// Turns the server's text-encoded lists into screen items and passes them on to the dispatcher.
public class PacketHandler implements ResponseHandler {
    /**
     * Receives the direct calls made here: connect, gainSpirit, setCooldown, exitApp and
     * getItemList.
     */
    private GameScreen state;
    /**
     * Every parsed list, raw array or scene leaves this class through onEvent on this listener.
     */
    private EventListener dispatcher;

    /**
     * Builds one Actor per entry and sends event 885. Each entry needs at least six fields: id,
     * name, tileX, kind, tileY and a value. The value is stored under the attribute key "885" and
     * shown in brackets as the suffix. For example, fields 12, Bob, 3, 1, 4, 50 give owner 12 with
     * the suffix "[50]". A null or empty split sends nothing at all.
     */
    private void handleShopItems(String text) {
        String[] entries = TextHelper.splitString(text, "`B1!");
        String[] fields;
        if (entries != null && entries.length > 0) {
            Vector items = new Vector(entries.length, 4);
            int total = entries.length;

            for(int i = 0; i < total; ++i) {
                fields = TextHelper.splitString(entries[i], "`B2@");
                int itemId = MathUtil.parseInt(fields[0]);
                Actor entity = new Actor();
                entity.setOwnerId(itemId);
                entity.setName(fields[1]);
                entity.setTileX(MathUtil.parseInt(fields[2]));
                entity.setKind(MathUtil.parseInt(fields[3]));
                entity.setTileY(MathUtil.parseInt(fields[4]));
                entity.putAttribute(String.valueOf(885), fields[5]);
                // Reads the value back through getAttribute rather than using fields[5], so the
                // suffix shows whatever the Actor stored under that key.
                entity.setSuffix("[" + entity.getAttribute(String.valueOf(885)) + "]");
                items.addElement(entity);
            }

            this.dispatcher.onEvent(885, items);
        }

    }

    /**
     * Sends event 890 with one Item per entry, or with null when there are no entries. Each entry
     * needs eight fields, because field 7 selects the kind-specific extras.
     */
    private void handleMailEntries(String text) {
        String[] entries = TextHelper.splitString(text, "`B1!");
        String[] fields;
        StringBuffer desc;
        if (entries.length > 0) {
            Vector items = new Vector(entries.length, 4);
            int total = entries.length;

            for(int i = 0; i < total; ++i) {
                fields = TextHelper.splitString(entries[i], "`B2@");
                Item item = new Item();
                item.setCount(MathUtil.parseInt(fields[0]));
                int kind = MathUtil.parseInt(fields[7]);
                desc = new StringBuffer();
                // Every description starts with the same icon followed by field 5. Kind 1 then
                // adds a second icon and field 4 in yellow. Kind 3 adds a rank tag built from
                // field 6. Other kinds add neither extra.
                desc.append("[i=3]r/y.hf[/i]" + "[n=9]" + fields[5] + "[/n]");
                if (kind == 1) {
                    desc.append("[i=3]r/14.hf[/i]");
                    desc.append("[c=ffff00]" + fields[4] + "[/c] ");
                }

                desc.append("[i=3]" + fields[2] + ".hf[/i]");
                // Field 0 is colour-coded against the session level. If the session level is 5 and
                // field 0 is "5", field 1 is drawn yellow (ffff00); any other count draws it green
                // (00ff00).
                if (item.getCount() == Session.getSessionLevel()) {
                    desc.append("[c=ffff00]" + fields[1] + "[/c]");
                } else {
                    desc.append("[c=00ff00]" + fields[1] + "[/c]");
                }

                if (kind == 3) {
                    desc.append(TextHelper.rankTag(MathUtil.parseInt(fields[6])));
                }

                // The final segment, field 3, is always wrapped in an [l] tag, after every
                // optional part.
                desc.append("[l]" + fields[3] + "[/l]");
                item.setDescription(desc.toString());
                items.addElement(item);
            }

            this.dispatcher.onEvent(890, items);
        } else {
            this.dispatcher.onEvent(890, null);
        }

    }

    /**
     * Uses the same field layout as handleMailEntries and sends event 891. The one difference is
     * that field 1 is always yellow, because there is no comparison with the session level.
     */
    private void handleMailSummaries(String text) {
        String[] entries = TextHelper.splitString(text, "`B1!");
        String[] fields;
        StringBuffer summary;
        if (entries.length > 0) {
            Vector summaries = new Vector(entries.length, 4);
            int total = entries.length;

            for(int i = 0; i < total; ++i) {
                fields = TextHelper.splitString(entries[i], "`B2@");
                Item item = new Item();
                item.setCount(MathUtil.parseInt(fields[0]));
                int category = MathUtil.parseInt(fields[7]);
                summary = new StringBuffer();
                summary.append("[i=3]r/y.hf[/i]" + "[n=9]" + fields[5] + "[/n]");
                if (category == 1) {
                    summary.append("[i=3]r/14.hf[/i]");
                    summary.append("[c=ffff00]" + fields[4] + "[/c] ");
                }

                summary.append("[i=3]" + fields[2] + ".hf[/i]");
                summary.append("[c=ffff00]" + fields[1] + "[/c]");
                if (category == 3) {
                    summary.append(TextHelper.rankTag(MathUtil.parseInt(fields[6])));
                }

                summary.append("[l]" + fields[3] + "[/l]");
                item.setDescription(summary.toString());
                summaries.addElement(item);
            }

            this.dispatcher.onEvent(891, summaries);
        } else {
            this.dispatcher.onEvent(891, null);
        }

    }

    /**
     * The player is flagged dirty and its config is saved before event 900 goes out. Any listener
     * that reads the saved config therefore sees the new state. Empty input sends nothing.
     */
    private void handleNoticeList(String text) {
        String[] entries = TextHelper.splitString(text, "`B1!");
        if (entries.length > 0) {
            GameScreen.player.setDirty(true);
            ResourceStore.saveConfig(GameScreen.player);
            this.dispatcher.onEvent(900, entries);
        }

    }

    /**
     * Uses the same six-field Actor layout as handleShopItems. Field 5 is stored under the key
     * "902", and the suffix shows a fixed icon followed by that value. An empty list sends event
     * 902 with null.
     */
    private void handleIconItems(String text) {
        String[] entries = TextHelper.splitString(text, "`B1!");
        String[] fields;
        if (entries.length > 0) {
            Vector items = new Vector(entries.length, 4);
            int total = entries.length;

            for(int i = 0; i < total; ++i) {
                fields = TextHelper.splitString(entries[i], "`B2@");
                int itemId = MathUtil.parseInt(fields[0]);
                Actor entity = new Actor();
                entity.setOwnerId(itemId);
                entity.setName(fields[1]);
                entity.setTileX(MathUtil.parseInt(fields[2]));
                entity.setKind(MathUtil.parseInt(fields[3]));
                entity.setTileY(MathUtil.parseInt(fields[4]));
                entity.putAttribute(String.valueOf(902), fields[5]);
                entity.setSuffix("  " + "[i=3]icon/cm.hf[/i]" + "[n=9]" + fields[5] + "[/n]");
                items.addElement(entity);
            }

            this.dispatcher.onEvent(902, items);
        } else {
            this.dispatcher.onEvent(902, null);
        }

    }

    /**
     * Wraps each raw entry as the description of an Item, without splitting it into fields. The
     * event number comes from the caller, so one method serves several list types.
     */
    private void handleTextListById(int eventType, String text) {
        String[] entries = TextHelper.splitString(text, "`B1!");
        if (entries.length > 0) {
            Vector items = new Vector(entries.length);
            int total = entries.length;

            for(int i = 0; i < total; ++i) {
                Item item = new Item();
                item.setDescription(entries[i]);
                items.addElement(item);
            }

            this.dispatcher.onEvent(eventType, items);
        } else {
            this.dispatcher.onEvent(eventType, null);
        }

    }

    /**
     * Passes the unsplit text straight through as event 901.
     */
    private void handleStatusText(String text) {
        this.dispatcher.onEvent(901, text);
    }

    /**
     * Fields 0 to 2 describe the challenge and fields 3 to 7 describe the owner Actor. Field 1
     * picks one of two icons: 1 or 2 each select a different icon, and any other value shows no
     * icon.
     */
    private void handleChallengeList(String text) {
        String[] entries = TextHelper.splitString(text, "`B1!");
        String[] fields;
        StringBuffer desc;
        if (entries != null && entries.length > 0) {
            Vector items = new Vector(entries.length, 4);
            int total = entries.length;

            for(int i = 0; i < total; ++i) {
                fields = TextHelper.splitString(entries[i], "`B2@");
                int ownerId = MathUtil.parseInt(fields[3]);
                Actor entity = new Actor();
                entity.setOwnerId(ownerId);
                entity.setName(fields[4]);
                entity.setTileX(MathUtil.parseInt(fields[5]));
                entity.setKind(MathUtil.parseInt(fields[6]));
                entity.setTileY(MathUtil.parseInt(fields[7]));
                desc = new StringBuffer();
                if (MathUtil.parseInt(fields[1]) == 1) {
                    desc.append("[i=3]r/y.hf[/i]");
                } else if (MathUtil.parseInt(fields[1]) == 2) {
                    desc.append("[i=3]r/z.hf[/i]");
                }

                desc.append("[n=9]" + fields[2] + "[/n]");
                // Two attribute keys keep the built tag string ("920*") and the raw field 0
                // ("920_") separate on the same Actor. Listeners can read either one back.
                entity.putAttribute("920*", desc.toString());
                entity.putAttribute("920_", fields[0]);
                entity.setSuffix(" 挑战" + desc.toString());
                items.addElement(entity);
            }

            this.dispatcher.onEvent(920, items);
        }

    }

    /**
     * Forwards the entries unchanged as a Vector of Strings under event 923, or null when the
     * split is null or empty.
     */
    private void handleStringList(String text) {
        String[] entries = TextHelper.splitString(text, "`B1!");
        if (entries != null && entries.length > 0) {
            Vector values = new Vector(entries.length, 4);
            int total = entries.length;

            for(int i = 0; i < total; ++i) {
                values.addElement(entries[i]);
            }

            this.dispatcher.onEvent(923, values);
        } else {
            this.dispatcher.onEvent(923, null);
        }

    }

    /**
     * The attribute key includes field 0, so each entry gets its own key. For example, the entry
     * 3, 77, Ann, 10, 2, 5, 1200 gives owner 77, the key "924_3" holding "1200", and the suffix
     * "(1200)".
     */
    private void handleRankList(String text) {
        String[] entries = TextHelper.splitString(text, "`B1!");
        String[] fields;
        if (entries != null && entries.length > 0) {
            Vector items = new Vector(entries.length, 4);
            int total = entries.length;

            for(int i = 0; i < total; ++i) {
                fields = TextHelper.splitString(entries[i], "`B2@");
                int ownerId = MathUtil.parseInt(fields[1]);
                Actor entity = new Actor();
                entity.setOwnerId(ownerId);
                entity.setName(fields[2]);
                entity.setTileX(MathUtil.parseInt(fields[3]));
                entity.setKind(MathUtil.parseInt(fields[4]));
                entity.setTileY(MathUtil.parseInt(fields[5]));
                entity.putAttribute("924_" + fields[0], fields[6]);
                entity.setSuffix("(" + fields[6] + ")");
                items.addElement(entity);
            }

            this.dispatcher.onEvent(924, items);
        } else {
            this.dispatcher.onEvent(924, null);
        }

    }

    /**
     * Sends the split array as it is under event 950, even when it is null or empty.
     */
    private void handleRawList(String text) {
        String[] entries = TextHelper.splitString(text, "`B1!");
        this.dispatcher.onEvent(950, entries);
    }

    /**
     * Field 2 sets the Item total, and that total picks the marker and colour for field 1. Total 0
     * gives a green marker before plain text. Total 1 gives a yellow marker and yellow text. Total
     * 2 gives a grey (a8a8a8) marker and grey text. Any other total shows field 1 with no marker.
     */
    private void handleTaskList(String text) {
        String[] entries = TextHelper.splitString(text, "`B1!");
        String[] fields;
        StringBuffer desc;
        if (entries.length > 0) {
            Vector items = new Vector(entries.length);
            int total = entries.length;

            for(int i = 0; i < total; ++i) {
                fields = TextHelper.splitString(entries[i], "`B2@");
                Item item = new Item();
                item.setCount(MathUtil.parseInt(fields[0]));
                item.setTotal(MathUtil.parseInt(fields[2]));
                desc = new StringBuffer();
                if (item.getTotal() == 0) {
                    desc.append(" [c=00ff00][目标][/c] ");
                    desc.append(fields[1]);
                } else if (item.getTotal() == 1) {
                    desc.append(" [c=ffff00][未领取] ");
                    desc.append(fields[1]);
                    desc.append("[/c]");
                } else if (item.getTotal() == 2) {
                    desc.append(" [c=a8a8a8][已领] ");
                    desc.append(fields[1]);
                    desc.append("[/c]");
                } else {
                    desc.append(fields[1]);
                }

                item.setDescription(desc.toString());
                items.addElement(item);
            }

            this.dispatcher.onEvent(951, items);
        } else {
            this.dispatcher.onEvent(951, null);
        }

    }

    /**
     * Expects at least four entries: mode, latest version, download URL and host. The version and
     * URL are stored in static GameScreen fields before connecting, so they are already set when
     * the connection starts.
     */
    private void handleConnectInfo(String text) {
        String[] entries = TextHelper.splitString(text, "`B1!");
        if (entries.length > 0) {
            int mode = MathUtil.parseInt(entries[0]);
            GameScreen.latestVersion = entries[1];
            GameScreen.downloadUrl = entries[2];
            String host = entries[3];
            // Mode 1 connects on port 80, and any other mode connects on port 81.
            this.state.connect(host, mode == 1 ? 80 : 81);
        }

    }

    /**
     * The text must be a single integer, which is passed to gainSpirit.
     */
    private void handleScreenSwitch(String text) {
        this.state.gainSpirit(MathUtil.parseInt(text));
    }

    /**
     * The text must be a single integer, which is passed to setCooldown.
     */
    private void handleSelectIndex(String text) {
        this.state.setCooldown(MathUtil.parseInt(text));
    }

    private void handleAlertMessage(String text) {
        ListScreen.showMessage(text);
    }

    /**
     * Forwards the split entries under event 2008 without reading them.
     */
    private void handleSystemNotice(String text) {
        String[] entries = TextHelper.splitString(text, "`B1!");
        this.dispatcher.onEvent(2008, entries);
    }

    /**
     * The incoming text is ignored. A fixed reply is always sent back under message 2009.
     */
    private void handleRequestClose(String text) {
        GameScreen.getNetwork().send(2009, "0`B1!");
    }

    // Sections: world id, allied units, enemy units.
    private void handleSceneLayout(String text) {
        // Expects three sections. Units inside a section are separated by the second separator,
        // and each unit's fields by a third one. Section 0 must parse as an integer, because
        // Integer.parseInt throws on any other value.
        String[] sections = TextHelper.splitString(text, "`B1!");
        String[] fields;
        if (sections.length > 0) {
            String worldId = sections[0];
            String alliesData = sections[1];
            String enemiesData = sections[2];
            String[] alliesEntries = TextHelper.splitString(alliesData, "`B2@");
            BattleController scene = new BattleController(GameScreen.menuRoot, Integer.parseInt(worldId));

            for(int aIndex = 0; aIndex < alliesEntries.length; ++aIndex) {
                fields = TextHelper.splitString(alliesEntries[aIndex], "`B3#");
                if (fields != null && fields.length > 0) {
                    Actor2 ally;
                    // Field 1 picks the class. Type 1 creates a Unit and reads fields 23 and 24
                    // when more than 23 fields are present. Every other type creates a
                    // CharacterRole.
                    if (MathUtil.parseInt(fields[1]) == 1) {
                        ally = new Unit(0, 0);
                        if (fields.length > 23) {
                            ((Unit) ally).setBonus2(MathUtil.parseInt(fields[23]));
                            ((Unit) ally).setNameText(fields[24]);
                        }
                    } else {
                        ally = new CharacterRole(0, 0);
                    }

                    ally.clearFlags();
                    ally.setId(MathUtil.parseInt(fields[0]));
                    ally.setDepth2(MathUtil.parseInt(fields[2]));
                    ally.setSprite(fields[3]);
                    ally.setLevel(MathUtil.parseInt(fields[4]));
                    ally.setCode(MathUtil.parseInt(fields[5]));
                    ally.setLuck(MathUtil.parseInt(fields[6]));
                    ally.setArmor(MathUtil.parseInt(fields[7]));
                    ally.setWeight(MathUtil.parseInt(fields[8]));
                    // Spirit starts equal to weight, and tension starts equal to shield. Both stay
                    // at those values unless later calls change them.
                    ally.setSpirit(ally.getWeight());
                    ally.setAgility(MathUtil.parseInt(fields[9]));
                    ally.setShield(MathUtil.parseInt(fields[10]));
                    ally.setTension(ally.getShield());
                    ally.setReach(MathUtil.parseInt(fields[11]));
                    ally.setHeight2(MathUtil.parseInt(fields[13]));
                    ally.setName(fields[14]);
                    ally.setRank(MathUtil.parseInt(fields[15]));
                    ally.setSpeed(MathUtil.parseInt(fields[16]));
                    ally.setHealth(MathUtil.parseInt(fields[17]));
                    ally.setDexterity(MathUtil.parseInt(fields[18]));
                    ally.setPortraitName(fields[19]);
                    ally.setState(MathUtil.parseInt(fields[20]));
                    // Field 21 is passed to onStep, not stored through a setter.
                    ally.onStep(MathUtil.parseInt(fields[21]));
                    ally.setPaused2(MathUtil.parseInt(fields[22]) == 1);
                    // A unit whose spirit (its weight, field 8) is 0 becomes invincible.
                    if (ally.getSpirit() == 0) {
                        ally.setInvincible(true);
                    }

                    // Field 12 holds frame names separated by "|". When it is empty or the literal
                    // text "null", the loader falls back to the overload for the unit's class.
                    // Allies pass 2 as the last loader argument, and enemies pass 3.
                    if (fields[12] != null && !fields[12].equals("") && !fields[12].equals("null")) {
                        String[] frameNames = TextHelper.splitString(fields[12], "|");
                        ally.setFrameNames(frameNames);
                        ResourceLoader.loadActor(frameNames, ally.getRequiredPaths(), true, 2);
                    } else if (MathUtil.parseInt(fields[1]) == 1) {
                        ResourceLoader.loadActor((Unit) ally, true, 2);
                    } else {
                        ResourceLoader.loadActor((CharacterRole) ally, true, 2);
                    }
                    ally.loadActionFiles(GameScreen.skillEffects[0], true);
                    // Type-2 allies take their sprites from the deputy whose key is their owner
                    // id. If no deputy matches, the sprites are set to null.
                    if (ally.getType() == 2) {
                        Actor2 deputy = (CharacterRole) GameScreen.deputyList.find(String.valueOf(ally.getOwnerId()));
                        GameState[] spriteSource = null;
                        if (deputy != null) {
                            spriteSource = deputy.getSprites();
                        }

                        ally.setSprites(spriteSource);
                    }

                    scene.addUnit(ally);
                }
            }

            // Both values are declared outside the loop, so they keep the values from the last
            // type-1 enemy that set them. They also decide the cache key and history key used
            // after the loop.
            int targetOwner = 0;
            int teamId = 0;
            String[] enemyEntries = TextHelper.splitString(enemiesData, "`B2@");

            for(int eIndex = 0; eIndex < enemyEntries.length; ++eIndex) {
                fields = TextHelper.splitString(enemyEntries[eIndex], "`B3#");
                if (fields != null && fields.length > 0) {
                    Actor2 enemy;
                    if (MathUtil.parseInt(fields[1]) == 1) {
                        // Enemies are placed at 21, 38, while allies are placed at 0, 0.
                        enemy = new Walker(21, 38);
                        targetOwner = MathUtil.parseInt(fields[0]);
                        if (fields.length > 23) {
                            ((Unit) enemy).setBonus2(MathUtil.parseInt(fields[23]));
                            ((Unit) enemy).setNameText(fields[24]);
                        }
                    } else {
                        enemy = new CharacterRole(21, 38);
                    }

                    enemy.clearFlags();
                    enemy.setId(MathUtil.parseInt(fields[0]));
                    enemy.setDepth2(MathUtil.parseInt(fields[2]));
                    enemy.setSprite(fields[3]);
                    enemy.setLevel(MathUtil.parseInt(fields[4]));
                    enemy.setCode(MathUtil.parseInt(fields[5]));
                    enemy.setLuck(MathUtil.parseInt(fields[6]));
                    enemy.setArmor(MathUtil.parseInt(fields[7]));
                    enemy.setWeight(MathUtil.parseInt(fields[8]));
                    enemy.setSpirit(enemy.getWeight());
                    enemy.setAgility(MathUtil.parseInt(fields[9]));
                    enemy.setShield(MathUtil.parseInt(fields[10]));
                    enemy.setTension(enemy.getShield());
                    enemy.setReach(MathUtil.parseInt(fields[11]));
                    enemy.setHeight2(MathUtil.parseInt(fields[13]));
                    enemy.setName(fields[14]);
                    enemy.setRank(MathUtil.parseInt(fields[15]));
                    enemy.setSpeed(MathUtil.parseInt(fields[16]));
                    enemy.setHealth(MathUtil.parseInt(fields[17]));
                    enemy.setDexterity(MathUtil.parseInt(fields[18]));
                    enemy.setPortraitName(fields[19]);
                    enemy.setState(MathUtil.parseInt(fields[20]));
                    enemy.onStep(MathUtil.parseInt(fields[21]));
                    enemy.setPaused2(MathUtil.parseInt(fields[22]) == 1);
                    if (enemy.getSpirit() == 0) {
                        enemy.setInvincible(true);
                    }

                    if (fields[12] != null && !fields[12].equals("") && !fields[12].equals("null")) {
                        String[] frameNames = TextHelper.splitString(fields[12], "|");
                        enemy.setFrameNames(frameNames);
                        ResourceLoader.loadActor(frameNames, enemy.getRequiredPaths(), true, 3);
                    } else if (MathUtil.parseInt(fields[1]) == 1) {
                        // Only type-1 enemies without frame names get an entry in the offline
                        // cache.
                        String cacheKey = String.valueOf(targetOwner);
                        if (fields.length > 23) {
                            teamId = MathUtil.parseInt(fields[23]);
                        }

                        // Players from another team are keyed as "team_owner".
                        if (teamId != 0 && teamId != GameScreen.player.getPlayerId()) {
                            // For example, owner 42 on team 7, seen by player 3, gives the key
                            // "7_42". Team 0, or the player's own id, leaves the key as "42".
                            cacheKey = String.valueOf(teamId) + "_" + cacheKey;
                        }

                        Actor actorInfo = (Actor) GameScreen.offlineCache.get(cacheKey);
                        // A missing cache entry is built from the enemy's label, code, level,
                        // armor and portrait. An entry that already exists keeps its old values,
                        // apart from the team and nickname set below.
                        if (actorInfo == null) {
                            actorInfo = new Actor();
                            actorInfo.setOwnerId(targetOwner);
                            actorInfo.setName(enemy.getLabel());
                            actorInfo.setKind(enemy.getCode());
                            actorInfo.setTileX(enemy.getLevel());
                            actorInfo.setTileY(enemy.getArmor());
                            actorInfo.setAvatar(enemy.getPortrait());
                            GameScreen.offlineCache.put(cacheKey, actorInfo);
                        }

                        if (fields.length > 23) {
                            actorInfo.setTeam(teamId);
                            actorInfo.setNickname(fields[24]);
                        }

                        ResourceLoader.loadActor((Unit) enemy, true, 3);
                    } else {
                        ResourceLoader.loadActor((CharacterRole) enemy, true, 3);
                    }
                    enemy.loadActionFiles(GameScreen.skillEffects[0], true);
                    scene.addEnemy(enemy);
                }
            }

            // The history key follows the same team-prefix rule as the cache key. The stored chat
            // file is looked up by session level and owner only, for example "5_42", with no team
            // prefix.
            scene.setOpponentId(targetOwner);
            String targetKey = String.valueOf(targetOwner);
            if (teamId != 0 && teamId != GameScreen.player.getPlayerId()) {
                targetKey = String.valueOf(teamId) + "_" + targetKey;
            }

            // Chat history is loaded from storage only once per key. After that the in-memory
            // Vector is reused.
            Vector messageList = (Vector) GameScreen.messageHistory.get(targetKey);
            if (messageList == null) {
                messageList = new Vector(4, 4);
                byte[] historyData = ResourceStore.loadPChat(String.valueOf(Session.getSessionLevel()) + "_" + String.valueOf(targetOwner));
                if (historyData != null) {
                    try {
                        // The stored bytes are decoded as UTF-8 and split on line breaks. Each
                        // line becomes an Item with a text block four pixels narrower than the
                        // screen. If an exception occurs, the lines added so far are kept.
                        String[] lines = TextHelper.splitString(new String(historyData, "UTF-8"), String.valueOf(TextHelper.lineBreak));
                        int limit = lines.length;

                        for(int idx = 0; idx < limit; ++idx) {
                            Item item = new Item();
                            item.setDescription(lines[idx]);
                            item.setEntry(new RichTextBlock(Window.getScreenWidth() - 4, lines[idx], 1, false));
                            messageList.addElement(item);
                        }
                    } catch (Exception ignored) {
                    }
                }

                GameScreen.messageHistory.put(targetKey, messageList);
            }

            // The scene is built completely before exitApp and the sound call run, and before it
            // is handed on.
            this.state.exitApp();
            GameScreen.soundPlayer.play(true, true);
            // When the item list holds exactly 400 entries, the scene goes to the dispatcher as
            // event 2012. At any other count it is added to the list.
            if (this.state.getItemList().getCount() == 400) {
                this.dispatcher.onEvent(2012, scene);
            } else {
                this.state.getItemList().add(scene);
            }
        }

    }
}
