/*
 * Turns delimited server payload strings into game models and hands them on. Each payload is cut
 * apart with TextHelper.splitString on nested separator tokens ("`B1!" outermost, then "`B2@",
 * "`B3#", "`B4$"), and numeric fields go through MathUtil.parseInt. Parsed objects either update
 * shared static registries (WorldScene.localPlayers, WorldScene.spawnPool,
 * GameScreen.offlineCache, the recent-message lists and GameScreen.soundPlayer) or go to the
 * dispatcher through onEvent with a numeric code (16, 17, 19, 70 or 71). The dispatcher, and for
 * loadEventsAndNotify the state, must be set before any loader that uses them runs.
 */
package app.game;

import app.core.EventListener;
import app.core.Window;
import app.model.Item;
import app.model.PlayerStats;
import game.sprite.Actor;
import game.sprite.CharacterRole;
import game.sprite.RoleSprite2;
import game.sprite.Walker;
import app.text.RichTextBlock;
import game.ui.WorldScene;
import app.net.ResponseHandler;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;
import java.util.Vector;

// Parses server payloads into walker, actor, item and message models and passes them on to the dispatcher.
public class PacketHandler implements ResponseHandler {

    /**
     * Screen whose list loadEventsAndNotify refreshes with the plain message lines it collects.
     */
    private GameScreen state;

    /**
     * Receives the parsed results as (event code, payload object) pairs; loadCities, showTip and
     * showAlert never call it.
     */
    private EventListener dispatcher;

    /**
     * Indexed by channel - 1, so its length of seven fixes the valid channel range 1..7 in both
     * message loaders; any other channel is skipped before it reaches the message lists.
     */
    private final String[] factionNames = {"\u516c", "\u519b", "\u5546", "\u4e16", "\u961f", "\u8de8", "\u6218"};

    /**
     * Updates walkers already registered in WorldScene.localPlayers and never creates new ones, so
     * entries with no match are ignored. For most fields an empty string means "keep the current
     * value", but fields 13, 14 and 16 reset the walker when empty. Fields 17 and 18 take only "1"
     * or "0"; any other value leaves the flag as it was.
     */
    private void loadCities(String payload) {
        String[] entries = TextHelper.splitString(payload, "`B1!");
        if (entries != null && entries.length > 0) {
            Walker walker = null;
            int entryIndex;
            for (entryIndex = 0; entryIndex < entries.length; ++entryIndex) {
                String[] fields = TextHelper.splitString(entries[entryIndex], "`B2@");
                int walkerId = MathUtil.parseInt(fields[0]);
                // entries whose owner differs from the local player are cached under "<owner>_<id>"
                boolean prefixed = false;
                // Field 19 is the owner. "0" or the local player's role name keeps the plain id as
                // the key. Example: owner "7" and id 12 give key "7_12", while owner "0" gives
                // "12".
                if (fields.length > 19 && !fields[19].equals("0") && !fields[19].equals(String.valueOf(GameScreen.player.getRoleName()))) {
                    prefixed = true;
                }

                walker = (Walker) WorldScene.localPlayers.get(new StringBuffer().append(prefixed ? new StringBuffer().append(fields[19]).append("_").toString() : "").append(String.valueOf(walkerId)).toString());
                if (walker != null) {
                    if (fields[1] != null && !fields[1].equals("")) {
                        walker.setSprite(fields[1]);
                    }

                    if (fields[2] != null && !fields[2].equals("")) {
                        walker.setArmor(MathUtil.parseInt(fields[2]));
                        // Armor is applied before loadRise, so the rise data is built from the new
                        // armor value.
                        walker.loadRise();
                    }

                    if (fields[3] != null && !fields[3].equals("")) {
                        walker.setPower(MathUtil.parseInt(fields[3]));
                    }

                    if (fields[4] != null && !fields[4].equals("")) {
                        walker.setLevel(MathUtil.parseInt(fields[4]));
                    }

                    if (fields[5] != null && !fields[5].equals("")) {
                        walker.setTension(MathUtil.parseInt(fields[5]));
                    }

                    // Position changes only when both coordinates are present, so a half-filled
                    // pair never moves the walker along one axis.
                    if (fields[6] != null && !fields[6].equals("") && fields[7] != null && !fields[7].equals("")) {
                        walker.moveTo(MathUtil.parseInt(fields[6]), MathUtil.parseInt(fields[7]));
                    }

                    if (fields[8] != null && !fields[8].equals("")) {
                        walker.setImagePath(fields[8]);
                    }

                    if (fields[9] != null && !fields[9].equals("")) {
                        walker.setName(fields[9]);
                    }

                    // Field 10 replaces the whole member list. Old member sprites are first
                    // removed from the shared spawnPool, so the pool drops sprites the walker no
                    // longer owns before clearSprites and the rebuild.
                    if (fields[10] != null && !fields[10].equals("")) {
                        int index;
                        for (index = 0; index < walker.getSprites().length; ++index) {
                            if (walker.getSprites()[index] != null) {
                                WorldScene.spawnPool.removeElement(walker.getSprites()[index]);
                            }
                        }

                        walker.clearSprites();
                        String[] memberEntries = TextHelper.splitString(fields[10], "`B3#");
                        if (memberEntries != null && memberEntries.length > 0) {
                            for (index = 0; index < memberEntries.length; ++index) {
                                String[] memberFields = TextHelper.splitString(memberEntries[index], "`B4$");
                                // Entries with fewer than two fields are skipped, but the loop
                                // index is still used as the slot number, so a skipped entry
                                // leaves its slot unfilled.
                                if (memberFields.length > 1) {
                                    CharacterRole member = new CharacterRole(0, 0);
                                    member.setId(MathUtil.parseInt(memberFields[0]));
                                    member.setSprite(memberFields[1]);
                                    member.setArmor(MathUtil.parseInt(memberFields[3]));
                                    member.setLevel(MathUtil.parseInt(memberFields[4]));
                                    member.setImagePath(memberFields[5]);
                                    member.setName(memberFields[6]);
                                    member.setMale(MathUtil.parseInt(memberFields[7]));
                                    member.setPower(MathUtil.parseInt(memberFields[8]));
                                    member.setRank(MathUtil.parseInt(memberFields[9]));
                                    // A "|"-separated frame list loads those exact frames plus the
                                    // member's required paths; without one, resources load from
                                    // the member itself.
                                    if (memberFields[2] != null && !memberFields[2].equals("")) {
                                        String[] frameNames = TextHelper.splitString(memberFields[2], "|");
                                        member.setFrameNames(frameNames);
                                        ResourceLoader.load(frameNames, member.getRequiredPaths(), true, 2);
                                    } else {
                                        ResourceLoader.load(member, true, 2);
                                    }

                                    // Every member's stance sprite comes from skillEffects[0],
                                    // which must therefore be populated before any walker payload
                                    // arrives.
                                    member.loadStanceSprite(GameScreen.skillEffects[0], true);
                                    WorldScene.spawnPool.addElement(member);
                                    walker.addMember(member, index);
                                }
                            }
                        }
                    }

                    // A state change reloads the walker's resources and stance sprite, because the
                    // state can change which assets it needs.
                    if (fields[11] != null && !fields[11].equals("")) {
                        walker.setState(MathUtil.parseInt(fields[11]));
                        ResourceLoader.load(walker, true, 2);
                        walker.loadStanceSprite(GameScreen.skillEffects[0], true);
                    }

                    if (fields[12] != null && !fields[12].equals("")) {
                        walker.setSlot3(MathUtil.parseInt(fields[12]));
                    }

                    // Only the exact value 2 shows the walker; an empty field or any other number
                    // hides it.
                    if (fields[13] != null && !fields[13].equals("")) {
                        if (MathUtil.parseInt(fields[13]) == 2) {
                            walker.setVisible(true);
                        } else {
                            walker.setVisible(false);
                        }
                    } else {
                        walker.setVisible(false);
                    }

                    // Unlike most fields, an empty subtitle clears it to null instead of keeping
                    // the previous text.
                    if (fields[14] != null && !fields[14].equals("")) {
                        walker.setSubtitle(fields[14]);
                    } else {
                        walker.setSubtitle((String) null);
                    }

                    if (fields[15] != null && !fields[15].equals("")) {
                        walker.setTooltip(fields[15]);
                    }

                    if (fields[16] != null && !fields[16].equals("")) {
                        walker.setHint(fields[16]);
                    } else {
                        walker.setHint((String) null);
                    }

                    if (fields[17].equals("1")) {
                        walker.setEnabled(true);
                    } else if (fields[17].equals("0")) {
                        walker.setEnabled(false);
                    }

                    if (fields[18].equals("1")) {
                        walker.setActiveFlag(true);
                    } else if (fields[18].equals("0")) {
                        walker.setActiveFlag(false);
                    }
                }
            }
        }
    }

    /**
     * Builds a new 21x38 Walker from one record and reports it with event 16. Here "`B1!" splits
     * the record's top-level fields, not separate entries as in loadCities. Fields 22, 23, 24 and
     * 26 hold nested lists split by "`B2@" into items and "`B3#" into sub-fields.
     */
    private void loadLegions(String payload) {
        String[] fields = TextHelper.splitString(payload, "`B1!");
        if (fields != null && fields.length > 0) {
            int walkerId = MathUtil.parseInt(fields[0]);
            Walker walker = new Walker(21, 38);
            walker.setId(walkerId);
            walker.setSprite(fields[1]);
            walker.setGrade(MathUtil.parseInt(fields[2]));
            walker.setMode(MathUtil.parseInt(fields[3]));
            int line = MathUtil.parseInt(fields[5]);
            walker.putAttribute("line", line == 0 ? "\u65e0" : new StringBuffer().append(GameScreen.numerals[line - 1]).append("\u7ebf\u540d\u5c06").toString());
            walker.setImagePath(fields[6]);
            walker.setLevel(MathUtil.parseInt(fields[7]));
            walker.setArmor(MathUtil.parseInt(fields[8]));
            walker.setSubtitle(fields[9]);
            walker.setPower(MathUtil.parseInt(fields[10]));
            walker.setDialog(fields[11]);
            walker.setStep(MathUtil.parseInt(fields[12]));
            walker.setLabel3(fields[14]);
            walker.setWeight(MathUtil.parseInt(fields[15]));
            walker.setAgility(MathUtil.parseInt(fields[16]));
            walker.setShield(MathUtil.parseInt(fields[17]));
            walker.setReach(MathUtil.parseInt(fields[18]));
            walker.setHealth(MathUtil.parseInt(fields[19]));
            walker.setSpeed(MathUtil.parseInt(fields[20]));
            walker.setMana(MathUtil.parseInt(fields[21]));
            // Member sub-fields follow a different layout from loadCities. Index 2 holds optional
            // frame names, and indices 6-16 carry rank, title, a float scale, range, cooldown,
            // attack, heal, nickname, name, power and gender.
            String[] parts = TextHelper.splitString(fields[22], "`B2@");
            int i;
            String[] values;
            CharacterRole member;
            if (parts != null && parts.length > 0) {
                for (i = 0; i < parts.length; ++i) {
                    values = TextHelper.splitString(parts[i], "`B3#");
                    // Member entries with fewer than two sub-fields are skipped, and their slot
                    // index i stays unused.
                    if (values.length > 1) {
                        member = new CharacterRole(0, 0);
                        member.setId(MathUtil.parseInt(values[0]));
                        member.setSprite(values[1]);
                        member.setArmor(MathUtil.parseInt(values[3]));
                        member.setLevel(MathUtil.parseInt(values[4]));
                        member.setImagePath(values[5]);
                        member.setRank(MathUtil.parseInt(values[6]));
                        member.setTitle(values[7]);
                        member.setScale(MathUtil.parseFloat(values[8]));
                        member.setRange(MathUtil.parseInt(values[9]));
                        member.setCooldown(MathUtil.parseInt(values[10]));
                        member.setAttack(MathUtil.parseInt(values[11]));
                        member.setHeal(MathUtil.parseInt(values[12]));
                        member.setNickname(values[13]);
                        member.setName(values[14]);
                        member.setPower(MathUtil.parseInt(values[15]));
                        member.setMale(MathUtil.parseInt(values[16]));
                        if (values[2] != null && !values[2].equals("")) {
                            String[] frameNames = TextHelper.splitString(values[2], "|");
                            member.setFrameNames(frameNames);
                            ResourceLoader.load(frameNames, member.getRequiredPaths(), false, 2);
                        } else {
                            ResourceLoader.load(member, false, 2);
                        }

                        member.loadStanceSprite(GameScreen.skillEffects[0], true);
                        WorldScene.spawnPool.addElement(member);
                        walker.addMember(member, i);
                    }
                }
            }

            // Field 23 becomes two parallel arrays of the same length: the position value of each
            // item, and an Actor built from the remaining sub-fields. Together they are handed to
            // setPath.
            parts = TextHelper.splitString(fields[23], "`B2@");
            if (parts != null && parts.length > 0) {
                int[] positions = new int[parts.length];
                Actor[] actors = new Actor[parts.length];

                for (i = 0; i < parts.length; ++i) {
                    values = TextHelper.splitString(parts[i], "`B3#");
                    positions[i] = MathUtil.parseInt(values[0]);
                    int ownerId = MathUtil.parseInt(values[1]);
                    Actor actor = new Actor();
                    actor.setOwnerId(ownerId);
                    actor.setName(values[2]);
                    actor.setKind(MathUtil.parseInt(values[3]));
                    actor.setTileX(MathUtil.parseInt(values[4]));
                    actor.setTileY(MathUtil.parseInt(values[5]));
                    actor.setAvatar(values[6]);
                    // The eighth sub-field, the actor state, is optional; without it the new Actor
                    // keeps its default state.
                    if (values.length > 7) {
                        actor.setState(MathUtil.parseInt(values[7]));
                    }

                    actors[i] = actor;
                }

                walker.setPath(positions, actors);
            }

            // Field 24 fills a PlayerStats array. Items with fewer than two sub-fields leave a
            // null slot, so readers of the frames array must expect nulls.
            parts = TextHelper.splitString(fields[24], "`B2@");
            if (parts != null && parts.length > 0) {
                PlayerStats[] stats = new PlayerStats[parts.length];

                for (i = 0; i < parts.length; ++i) {
                    values = TextHelper.splitString(parts[i], "`B3#");
                    if (values.length > 1) {
                        stats[i] = new PlayerStats();
                        stats[i].setName(values[0]);
                        stats[i].setPowerLevel(MathUtil.parseInt(values[1]));
                        stats[i].setRequiredLevel(MathUtil.parseInt(values[2]));
                        // The description joins sub-fields 3 and 4 on two labelled lines separated
                        // by TextHelper.lineBreak.
                        stats[i].setDescription("\u63cf\u8ff0\uff1a" + values[3] + TextHelper.lineBreak + "\u4f69\u6234\u6761\u4ef6\uff1a" + values[4]);
                        stats[i].setBonusGrace(MathUtil.parseInt(values[5]));
                        stats[i].setCondition(values[6]);
                        stats[i].setBonusHp(MathUtil.parseInt(values[7]));
                    }
                }

                walker.setFrames(stats);
            }

            walker.setEndurance(MathUtil.parseInt(fields[25]));
            // Field 26 describes the owning RoleSprite2. Part 0 is its role id, and parts 1-5 are
            // power, speed, defense, energy and level.
            parts = TextHelper.splitString(fields[26], "`B2@");
            if (parts.length > 0) {
                i = MathUtil.parseInt(parts[0]);
                // a role id of 1 is derived from the walker's own code
                if (i == 1) {
                    // Example: a walker whose getCode() returns 3 gets role id 13 instead of 1.
                    i = 10 + walker.getCode();
                }

                RoleSprite2 role = new RoleSprite2(i);
                role.setRoleId(i);
                role.setPower2(MathUtil.parseInt(parts[1]));
                role.setSpeed2(MathUtil.parseInt(parts[2]));
                role.setDefense2(MathUtil.parseInt(parts[3]));
                role.setEnergy(MathUtil.parseInt(parts[4]));
                role.setLevel2(MathUtil.parseInt(parts[5]));
                // Resources are loaded before loadModel(true), and the role is attached to the
                // walker only once both have run.
                ResourceLoader.load(role, 2);
                role.loadModel(true);
                walker.setOwner(role);
            } else {
                walker.setOwner((RoleSprite2) null);
            }

            walker.setTurnOrder(MathUtil.parseInt(fields[27]));
            // Direction and caption come as an optional trailing pair; both are read whenever
            // field 28 exists.
            if (fields.length > 28) {
                walker.setDirection(MathUtil.parseInt(fields[28]));
                walker.setCaption(fields[29]);
            }

            // Event 16 carries the finished walker, including its members, path, frames and owner.
            this.dispatcher.onEvent(16, walker);
        }
    }

    /**
     * Forwards the entry strings unparsed as event 17; the listener interprets each notice itself.
     */
    private void loadNotices(String payload) {
        String[] entries = TextHelper.splitString(payload, "`B1!");
        this.dispatcher.onEvent(17, entries);
    }

    /**
     * Builds one Actor per camp entry. The field order differs from the message loaders: tileY is
     * field 2 and tileX is field 4.
     */
    private void loadCamps(String payload) {
        String[] entries = TextHelper.splitString(payload, "`B1!");
        if (entries != null && entries.length > 0) {
            Vector camps = new Vector(4, 4);

            for (int i = 0; i < entries.length; ++i) {
                String[] fields = TextHelper.splitString(entries[i], "`B2@");
                int ownerId = MathUtil.parseInt(fields[0]);
                Actor actor = new Actor();
                actor.setOwnerId(ownerId);
                actor.setName(fields[1]);
                actor.setTileY(MathUtil.parseInt(fields[2]));
                actor.setKind(MathUtil.parseInt(fields[3]));
                actor.setTileX(MathUtil.parseInt(fields[4]));
                actor.setAvatar(fields[5]);
                camps.addElement(actor);
            }

            // Listeners receive null rather than an empty Vector when there are no camps, and the
            // same null is sent for an empty payload.
            if (camps.size() == 0) {
                this.dispatcher.onEvent(19, (Object) null);
            } else {
                this.dispatcher.onEvent(19, camps);
            }
        } else {
            this.dispatcher.onEvent(19, (Object) null);
        }
    }

    /**
     * Passes the raw payload to the ResourceLoader singleton's tip queue with no parsing.
     */
    private void showTip(String payload) {
        ResourceLoader.getInstance().addTip(payload);
    }

    /**
     * Passes the raw payload to the ResourceLoader singleton's alert queue with no parsing.
     */
    private void showAlert(String payload) {
        ResourceLoader.getInstance().addAlert(payload);
    }

    /**
     * Handles message entries whose fields are 0 a long timestamp, 1 the channel, 2 a tag, 3 the
     * sender name, 4 the sender id, 5 the text, 6-9 the actor's tileX, kind, tileY and avatar, 10
     * the owner/team and 11 a nickname. Each sender Actor is reused from or added to
     * GameScreen.offlineCache under the same owner-prefixed key scheme as loadCities. Each message
     * in a valid channel is stored as a recent-message Item and queued as a rendered
     * RichTextBlock.
     */
    private void loadEvents(String payload) {
        String[] entries = TextHelper.splitString(payload, "`B1!");
        if (entries != null && entries.length > 0) {
            for (int i = 0; i < entries.length; ++i) {
                String[] fields = TextHelper.splitString(entries[i], "`B2@");

                // Tracks whether the actor came from the cache, so only newly built actors are
                // inserted. A cached actor is updated in place, and the cache sees the new values
                // through the same object.
                boolean cached = true;
                // senders whose owner differs from the local player are cached under "<owner>_<id>"
                boolean prefixed = false;
                if (fields.length > 10 && !fields[10].equals("0") && !fields[10].equals(String.valueOf(GameScreen.player.getRoleName()))) {
                    prefixed = true;
                }

                Actor actor = (Actor) GameScreen.offlineCache.get(new StringBuffer().append(prefixed ? new StringBuffer().append(fields[10]).append("_").toString() : "").append(fields[4]).toString());
                if (actor == null) {
                    actor = new Actor();
                    actor.setOwnerId(MathUtil.parseInt(fields[4]));
                    cached = false;
                }

                actor.setName(fields[3]);
                actor.setTileX(MathUtil.parseInt(fields[6]));
                actor.setKind(MathUtil.parseInt(fields[7]));
                actor.setTileY(MathUtil.parseInt(fields[8]));
                actor.setAvatar(fields[9]);
                // Short entries reset team and nickname, so a cached actor cannot keep values from
                // an earlier, longer entry.
                if (fields.length > 10) {
                    actor.setTeam(MathUtil.parseInt(fields[10]));
                    actor.setNickname(fields[11]);
                } else {
                    actor.setTeam(0);
                    actor.setNickname((String) null);
                }

                if (!cached) {
                    GameScreen.offlineCache.put(new StringBuffer().append(prefixed ? new StringBuffer().append(fields[10]).append("_").toString() : "").append(fields[4]).toString(), actor);
                }

                // The timestamp is recorded before the channel check, so messages in an
                // out-of-range channel still advance the last-update time.
                GameScreen.setLastUpdate(Long.parseLong(fields[0]));
                int channel = MathUtil.parseInt(fields[1]);
                if (channel < 1 || channel > factionNames.length) {
                    continue;
                }
                // Line breaks are removed after trimming, so multi-line text renders as one line
                // in both the summary and the block.
                String text = TextHelper.replaceAll(fields[5].trim(), String.valueOf(TextHelper.lineBreak), "");
                Item item = new Item();
                item.setCount(MathUtil.parseInt(fields[4]));
                item.setTitle(actor.getDisplayName());
                // Example: tag "A", sender "Bo" and text "hi" produce "[A][c=ffff00]Bo:[/c]hi" as
                // the stored description.
                StringBuffer summary = new StringBuffer();
                summary.append("[");
                summary.append(fields[2]);
                summary.append("]");
                summary.append(new StringBuffer().append("[c=ffff00]").append(actor.getDisplayName()).append(":[/c]").toString());
                summary.append(text);
                if (fields.length > 10) {
                    item.setTotal(MathUtil.parseInt(fields[10]));
                }

                item.setDescription(summary.toString());
                GameScreen.addRecentMessage(channel, item);
                // Event 70 carries no payload; listeners read the new message from the GameScreen
                // recent lists.
                this.dispatcher.onEvent(70, (Object) null);
                StringBuffer message = new StringBuffer();
                // Channels 2 and 4 get their own colour codes; all other valid channels share the
                // default.
                if (channel == 2) {
                    message.append("[c=4fff4f][");
                } else if (channel == 4) {
                    message.append("[c=ffff7a][");
                } else {
                    message.append("[c=e8e8e8][");
                }

                // The channel's faction label comes before the tag inside the coloured brackets;
                // channel 1 uses factionNames[0].
                message.append(factionNames[channel - 1]);
                message.append(fields[2]);
                message.append("][/c]");
                message.append(new StringBuffer().append("[c=ffff00]").append(actor.getDisplayName()).append(":[/c]").toString());
                message.append(text);
                // The block wraps to the screen width minus 4 pixels, leaving a margin on the
                // sides.
                RichTextBlock block = new RichTextBlock(Window.getScreenWidth() - 4, message.toString(), 1, true, false);
                // Blocks are queued by zero-based channel index, matching the factionNames index.
                GameScreen.soundPlayer.addEntry(block, channel - 1);
            }
        }

    }

    /**
     * Parses the same message layout as loadEvents but runs only when there is no local player or
     * its armor is at least 2. It fires event 71 per message instead of 70. It also collects one
     * plain "name: text" line per valid message and gives them to state.updateList.
     */
    private void loadEventsAndNotify(String payload) {
        if (WorldScene.getPlayer() == null || WorldScene.getPlayer().getArmor() >= 2) {
            Vector lines = null;
            String[] entries = TextHelper.splitString(payload, "`B1!");
            if (entries != null && entries.length > 0) {
                // The line list is built only for a non-empty payload; invalid-channel entries add
                // nothing to it.
                lines = new Vector(4, 4);

                for (int i = 0; i < entries.length; ++i) {
                    String[] fields = TextHelper.splitString(entries[i], "`B2@");

                    boolean cached = true;
                    // senders whose owner differs from the local player are cached under "<owner>_<id>"
                    boolean prefixed = false;
                    if (fields.length > 10 && !fields[10].equals("0") && !fields[10].equals(String.valueOf(GameScreen.player.getRoleName()))) {
                        prefixed = true;
                    }

                    Actor actor = (Actor) GameScreen.offlineCache.get(new StringBuffer().append(prefixed ? new StringBuffer().append(fields[10]).append("_").toString() : "").append(fields[4]).toString());
                    if (actor == null) {
                        actor = new Actor();
                        actor.setOwnerId(MathUtil.parseInt(fields[4]));
                        cached = false;
                    }

                    actor.setName(fields[3]);
                    actor.setTileX(MathUtil.parseInt(fields[6]));
                    actor.setKind(MathUtil.parseInt(fields[7]));
                    actor.setTileY(MathUtil.parseInt(fields[8]));
                    actor.setAvatar(fields[9]);
                    if (fields.length > 10) {
                        actor.setTeam(MathUtil.parseInt(fields[10]));
                        actor.setNickname(fields[11]);
                    } else {
                        actor.setTeam(0);
                        actor.setNickname((String) null);
                    }

                    if (!cached) {
                        GameScreen.offlineCache.put(new StringBuffer().append(prefixed ? new StringBuffer().append(fields[10]).append("_").toString() : "").append(fields[4]).toString(), actor);
                    }

                    GameScreen.setLastUpdate(Long.parseLong(fields[0]));
                    int channel = MathUtil.parseInt(fields[1]);
                    if (channel < 1 || channel > factionNames.length) {
                        continue;
                    }
                    String text = TextHelper.replaceAll(fields[5].trim(), String.valueOf(TextHelper.lineBreak), "");
                    Item item = new Item();
                    item.setCount(MathUtil.parseInt(fields[4]));
                    item.setTitle(actor.getDisplayName());
                    StringBuffer summary = new StringBuffer();
                    summary.append("[");
                    summary.append(fields[2]);
                    summary.append("]");
                    summary.append(new StringBuffer().append("[c=ffff00]").append(actor.getDisplayName()).append(":[/c]").toString());
                    summary.append(text);
                    if (fields.length > 10) {
                        item.setTotal(MathUtil.parseInt(fields[10]));
                    }

                    item.setDescription(summary.toString());
                    GameScreen.addRecentMessage(channel, item);
                    this.dispatcher.onEvent(71, (Object) null);
                    StringBuffer message = new StringBuffer();
                    if (channel == 2) {
                        message.append("[c=4fff4f][");
                    } else if (channel == 4) {
                        message.append("[c=ffff7a][");
                    } else {
                        message.append("[c=e8e8e8][");
                    }

                    message.append(factionNames[channel - 1]);
                    message.append(fields[2]);
                    message.append("][/c]");
                    message.append(new StringBuffer().append("[c=ffff00]").append(actor.getDisplayName()).append(":[/c]").toString());
                    message.append(text);
                    RichTextBlock block = new RichTextBlock(Window.getScreenWidth() - 4, message.toString(), 1, true, false);
                    GameScreen.soundPlayer.addEntry(block, channel - 1);
                    // The list line repeats the sender and text with its own colour code, without
                    // the faction label or tag used in the queued block.
                    lines.addElement(new StringBuffer().append("[c=00ff00]").append(actor.getDisplayName()).append(":[/c]").append(text).toString());
                }

                // The list is pushed only when soundPlayer holds at least one entry, which
                // includes entries queued before this payload.
                if (!GameScreen.soundPlayer.isEmpty()) {
                    this.state.updateList(lines);
                }
            }

        }
    }

}
