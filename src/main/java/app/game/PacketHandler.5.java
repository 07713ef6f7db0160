/*
 * Turns delimited text payloads into game objects and passes them on, either by storing them in
 * static tables on Names and WorldScene or by firing numbered events through the dispatcher. Every
 * loader follows the same path: split the payload into records, split each record into fields,
 * parse the numbers with MathUtil.parseInt, build a model object with setters, then store it or
 * dispatch it. Several loaders also queue image paths through ResourceLoader.load before the new
 * sprite is added to the scene. Loaders share state only through those static tables, so the order
 * in which payloads arrive matters, for example when loadSkillDefs decides whether a role is new.
 */
package app.game;

import app.core.EventListener;
import app.model.GameState;
import app.model.Profile;
import app.model.Progress;
import app.model.SearchEntry;
import app.model.Slot;
import app.model.Sprite;
import game.sprite.Actor;
import game.sprite.Attributes;
import game.sprite.NpcRoamer;
import game.sprite.RoleSprite;
import game.ui.Attr;
import game.ui.WorldScene;
import app.net.ResponseHandler;
import app.util.ArrayMap;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;
import java.util.Vector;

/**
 * Payloads nest up to four levels: records split on `B1!, fields on `B2@, sub-entries on `B3# and
 * their parts on `B4$. loadSingleNode uses one level higher because its payload is a single
 * record. Fields are read by fixed index, so a record shorter than a loader expects throws
 * ArrayIndexOutOfBoundsException unless that loader checks the length first.
 */
public class PacketHandler implements ResponseHandler {
    /**
     * Receives the entry built by loadSingleNode and the exit call made after loadIndexTable.
     */
    private Names state;
    /**
     * Every event code this handler emits goes through this listener, with either a payload object
     * or null.
     */
    private EventListener dispatcher;

    /**
     * Shifts a cached actor's screen X by a relative amount and refreshes its suffix. For the
     * payload k`B1!5 and a cached actor k at screen X 10, the actor ends at 15, because field 1 is
     * a delta, not a position.
     */
    private void updateItemCount(String text) {
        String[] fields = TextHelper.splitString(text, "`B1!");
        Actor actor = (Actor)Names.offlineCache.get(fields[0]);
        // An unknown key ends the call silently, so no event 91 is fired for it.
        if(actor == null) {
            return;
        }

        actor.setScreenX(actor.getScreenX() + MathUtil.parseInt(fields[1]));
        // States above 1 use describePlayer mode 1, and states 0 and 1 use mode 0. The suffix is
        // recomputed on every call, after the move.
        if(actor.getState() > 1) {
            actor.setSuffix(Names.describePlayer(actor, 1));
        } else {
            actor.setSuffix(Names.describePlayer(actor, 0));
        }

        // Fired only after the actor has been updated, so listeners read the new values.
        this.dispatcher.onEvent(91, (Object)null);
    }

    /**
     * Null text is dropped here, so event 100 from this method always carries a non-null string.
     */
    private void sendChatText(String text) {
        if(text != null) {
        	this.dispatcher.onEvent(100, text);
        }
    }

    /**
     * Rebuilds Attr.buffer as a list of '#'-terminated entries, one per record, each made of a
     * label, the number 102 and value columns separated by '|'. Each record needs at least five
     * `B2@ fields.
     */
    private void buildReplyText(String text) {
        String[] records = TextHelper.splitString(text, "`B1!");
        // When the payload yields no records, the old buffer is kept rather than cleared.
        if(records != null && records.length > 0) {
            Attr.buffer = new StringBuffer();

            for(int i = 0; i < records.length; ++i) {
                String[] fields = TextHelper.splitString(records[i], "`B2@");
                Attr.buffer.append("回 ");
                Attr.buffer.append(fields[1]);
                // Only the last record gets the extra suffix, so record order in the payload
                // decides which entry carries it.
                if(i == records.length - 1) {
                    Attr.buffer.append("(家)");
                }

                Attr.buffer.append("|");
                // StringBuffer.append(int) writes the decimal digits, so this adds the text 102.
                Attr.buffer.append(102);
                Attr.buffer.append("|");
                // Field 0 appears twice: inside the `B1!-joined group with fields 2 and 3, and
                // again on its own. For a single record 7`B2@Town`B2@3`B2@4`B2@x, the buffer reads
                // 回 Town(家)|102|7`B1!3`B1!4`B1!|7|x|#.
                Attr.buffer.append(fields[0]);
                Attr.buffer.append("`B1!");
                Attr.buffer.append(fields[2]);
                Attr.buffer.append("`B1!");
                Attr.buffer.append(fields[3]);
                Attr.buffer.append("`B1!");
                Attr.buffer.append("|");
                Attr.buffer.append(fields[0]);
                Attr.buffer.append("|");
                Attr.buffer.append(fields[4]);
                Attr.buffer.append("|");
                Attr.buffer.append("#");
            }
        }

    }

    /**
     * Fills Names.roleCache with one Sprite per record, keyed by the record's position as a string
     * ("0", "1", ...). Keys depend only on order, so a later payload reuses the same keys. Fields
     * 0 to 3 give offset X, text, offset Y and frame.
     */
    private void loadRecords2(String text) {
        String[] records = TextHelper.splitString(text, "`B1!");
        if(records != null && records.length > 0) {
            for(int i = 0; i < records.length; ++i) {
                String[] fields = TextHelper.splitString(records[i], "`B2@");
                Sprite sprite = new Sprite();
                sprite.setOffsetX(MathUtil.parseInt(fields[0]));
                sprite.setText(fields[1]);
                sprite.setOffsetY(MathUtil.parseInt(fields[2]));
                sprite.setFrame(MathUtil.parseInt(fields[3]));
                // Speed is fixed at 2 for these sprites, whatever the payload holds.
                sprite.setSpeed(2);
                Names.roleCache.put(String.valueOf(i), sprite);
            }
        }

    }

    /**
     * Unlike sendChatText, this also forwards null, so event 110 listeners may receive a null
     * payload.
     */
    private void sendNotice(String text) {
        this.dispatcher.onEvent(110, text);
    }

    /**
     * Creates or updates RoleSprite entries in Names.pendingMessages, keyed by role id. Name,
     * position, paths and kind are set only when a role is first seen. Fields 5 to 12 (layout, two
     * name tables, title, slot list, flags, label, style) are reapplied on every payload, so a
     * later payload refreshes them without rebuilding the sprite.
     */
    private void loadSkillDefs(String text) {
        String[] records = TextHelper.splitString(text, "`B1!");
        // roles added while the table already holds entries are marked as new
        boolean hadRoles;
        // Sampled once before the loop, so roles added earlier in the same payload do not count. A
        // first payload into an empty table marks none of its roles as new.
        if(Names.pendingMessages.size() == 0) {
            hadRoles = false;
        } else {
            hadRoles = true;
        }

        if(records != null && records.length > 0) {
            for(int i = 0; i < records.length; ++i) {
                String[] fields = TextHelper.splitString(records[i], "`B2@");
                // Records with fewer than two fields are skipped, but any accepted record must
                // still carry fields up to index 12.
                if(fields.length > 1) {
                    int roleId = MathUtil.parseInt(fields[0]);
                    boolean known = true;
                    RoleSprite role = (RoleSprite)Names.pendingMessages.get(String.valueOf(roleId));
                    if(role == null) {
                        known = false;
                        int kind = 0;
                        // Field 13 is optional; without it the role is built with kind 0.
                        if(fields.length > 13) {
                            kind = MathUtil.parseInt(fields[13]);
                        }

                        role = new RoleSprite(21, kind);
                        role.setId(MathUtil.parseInt(fields[0]));
                        role.setName(fields[1]);
                        role.setPosition(MathUtil.parseInt(fields[2]), MathUtil.parseInt(fields[3]));
                        String[] paths = TextHelper.splitString(fields[4], "|");
                        role.setPaths(paths);
                        // Resources are queued only at creation; known roles keep their original
                        // paths and are not loaded again.
                        ResourceLoader.load(paths, role.getRequiredPaths(), true, 1);
                    }

                    // An empty layout field sets the layout to null instead of keeping the
                    // previous one.
                    if(fields[5].length() > 0) {
                        String[] layoutEntries = TextHelper.splitString(fields[5], "`B3#");
                        // Each row holds three ints. An entry of one character or less keeps its
                        // row at zeros but still takes a row, so rows stay aligned with entry
                        // order.
                        int[][] layout = new int[layoutEntries.length][3];

                        for(int j = 0; j < layoutEntries.length; ++j) {
                            if(layoutEntries[j].length() > 1) {
                                String[] parts = TextHelper.splitString(layoutEntries[j], "`B4$");

                                for(int k = 0; k < 3; ++k) {
                                    // Every entry longer than one character must split into at
                                    // least three `B4$ parts.
                                    layout[j][k] = MathUtil.parseInt(parts[k]);
                                }

                                // Column 0 selects the entry type. Type 4 fires event 1604 and
                                // type 1 fires event 1601, once per matching entry, so two type 1
                                // entries fire 1601 twice. These events fire before setLayout
                                // runs, so listeners still see the role's previous layout.
                                if(layout[j][0] == 3) {
                                    Progress importance      = (Progress)Names.clanList.find(String.valueOf(layout[j][1]));
                                    if(importance == null) {
                                        importance = new Progress();
                                        importance.setMinimum(layout[j][1]);
                                        importance.setCurrent(layout[j][2]);
                                        importance.setName(parts[3]);
                                    }
                                } else if(layout[j][0] == 4) {
                                    this.dispatcher.onEvent(1604, (Object)null);
                                } else if(layout[j][0] == 1) {
                                    this.dispatcher.onEvent(1601, (Object)null);
                                }
                            }
                        }

                        role.setLayout(layout);
                    } else {
                        role.setLayout((int[][])null);
                    }

                    // Fields 6 and 7 use the y/m prefixed pair format read by parseKeyValuePairs;
                    // an empty field yields null.
                    role.setMapNames(this.parseKeyValuePairs(fields[6]));
                    role.setAltNames(this.parseKeyValuePairs(fields[7]));
                    role.setTitle(fields[8]);

                    // Each slot entry needs eight `B4$ parts; entries with one part or none are
                    // skipped.
                    String[] slotEntries = TextHelper.splitString(fields[9], "`B3#");
                    if(slotEntries != null && slotEntries.length > 0) {
                        Vector slots = new Vector(4, 4);

                        for(int j = 0; j < slotEntries.length; ++j) {
                            String[] parts = TextHelper.splitString(slotEntries[j], "`B4$");
                            if(parts != null && parts.length > 1) {
                                Slot slot = new Slot();
                                // Parts map out of order: part 0 goes to third, 3 to second, 4 to
                                // fourth and 5 to first. Parts 1, 6 and 7 supply the text and
                                // validity.
                                slot.setThird(MathUtil.parseInt(parts[0]));
                                slot.setSecond(MathUtil.parseInt(parts[3]));
                                slot.setFourth(MathUtil.parseInt(parts[4]));
                                slot.setFirst(MathUtil.parseInt(parts[5]));
                                // Assigned slots show part 6 in brackets after the name: parts[1]
                                // Sword and parts[6] 3 give Sword(3). isAssigned is checked only
                                // after the four numbers are set.
                                if(slot.isAssigned()) {
                                    slot.setText((new StringBuffer()).append(parts[1]).append("(").append(parts[6]).append(")").toString());
                                } else {
                                    slot.setText(parts[1]);
                                }

                                // Only the exact value 1 counts as valid; 0, 2 or any other number
                                // is invalid.
                                slot.setValid(MathUtil.parseInt(parts[7]) == 1);
                                slots.addElement(slot);
                            }
                        }

                        role.setItemList(slots);
                    } else {
                        // As with the layout, an empty slot list replaces the old list with null.
                        role.setItemList((Vector)null);
                    }

                    // bit 0 and bit 1 carry two independent flags
                    int flags = MathUtil.parseInt(fields[10]);
                    // Flags 3 set both; 2 sets only the ready flag; 1 sets only the active flag; 0
                    // clears both. Higher bits are ignored.
                    if((flags & 1) == 0) {
                        role.setActive2(false);
                    } else {
                        role.setActive2(true);
                    }

                    if((flags & 2) == 0) {
                        role.setReady2(false);
                    } else {
                        role.setReady2(true);
                    }

                    role.setLabel(fields[11]);

                    // A value other than 1 leaves the style as it was, so a style set by an
                    // earlier payload is never reset here.
                    if(MathUtil.parseInt(fields[12]) == 1) {
                        role.setStyle(2);
                    }

                    // New roles are registered only after all their fields are set, so readers of
                    // spawnPool or pendingMessages see a complete role. Known roles are not added
                    // again, so repeated payloads do not put the same role into spawnPool twice.
                    if(known == false) {
                        if(hadRoles == true) {
                            role.markNew();
                        }

                        role.loadForState(Names.skillEffects[0], true);
                        WorldScene.spawnPool.addElement(role);
                        // Keyed by getId(), which came from field 0, so the next payload with this
                        // id finds the role at the lookup above.
                        Names.pendingMessages.put(String.valueOf(role.getId()), role);
                    }

                    Sprite portrait = new Sprite();
                    portrait.setText(role.getName());
                    portrait.setSpeed(1);
                    portrait.setOffsetY(role.getPosX());
                    portrait.setFrame(role.getFrame());
                }
            }
        }

        // Fired once per payload, even when it held no records.
        this.dispatcher.onEvent(160, (Object)null);
    }

    /**
     * Parses text such as yabcemdef into rows. After every p becomes a space, the text is split on
     * e; each segment's first letter, y or m, becomes the code 0 or 1 and the rest becomes the
     * value, giving {0, abc} and {1, def}. Any other first letter leaves the code null. An e
     * inside a value splits it, and a p inside it becomes a space.
     */
    private String[][] parseKeyValuePairs(String text) {
        if(text == null || text.equals("")) {
            return (String[][])null;
        }

        text = text.replace('p', ' ');
        String[] segments = TextHelper.splitString(text, "e");
        // Returns null when splitting produces no segments, the same result as for empty input.
        if(segments.length == 0) {
            return (String[][])null;
        }

        String[][] result = new String[segments.length][2];
        for(int i = 0; i < segments.length; ++i) {
            // Control characters are blanked and the segment is trimmed before the prefix test, so
            // leading spaces from the p replacement do not hide the y or m. A segment that is
            // empty at this point makes substring(1) throw StringIndexOutOfBoundsException.
            segments[i] = stripControlChars(segments[i]).trim();
            if(segments[i].startsWith("y")) {
                result[i][0] = "0";
            } else if(segments[i].startsWith("m")) {
                result[i][0] = "1";
            }

            result[i][1] = segments[i].substring(1);
        }

        return result;
    }


    /**
     * Replaces each character from 0 to 31 with a space, one pass per code, then trims. Control
     * characters at the ends disappear and those inside become spaces, so a tab between two words
     * still separates them. The byte counter stops at 32, which fits in a byte.
     */
    public static String stripControlChars(String input) {
        for(byte charCode = 0; charCode < 32; ++charCode) {
            input = input.replace((char)charCode, ' ');
        }

        return input.trim();
    }

    /**
     * Builds a Combatant from at least three `B1! records (id, name and a pair list in the same
     * y/m format as parseKeyValuePairs), then fires event 5004 with it. Unlike parseKeyValuePairs,
     * there is no early return for empty pair text, and an unmatched prefix leaves pair[0] null.
     */
    private void loadConfigEntry(String text) {
        String[] records = TextHelper.splitString(text, "`B1!");
        // Payloads with two records or fewer are dropped without any event; records after the
        // third are ignored.
        if(records != null && records.length > 2) {
            Combatant combatant = new Combatant();
            combatant.setId(MathUtil.parseInt(records[0]));
            combatant.setName(records[1]);
            String pairText = records[2].replace('p', ' ');
            String[] segments = TextHelper.splitString(pairText, "e");
            Vector pairs = new Vector(segments.length, 4);

            for(int i = 0; i < segments.length; ++i) {
                segments[i] = stripControlChars(segments[i]).trim();
                String[] pair = new String[2];
                if(segments[i].startsWith("y")) {
                    pair[0] = "0";
                } else if(segments[i].startsWith("m")) {
                    pair[0] = "1";
                }

                pair[1] = segments[i].substring(1);
                pairs.addElement(pair);
            }

            // The Vector is copied into an exact-size array, so result.length equals the number of
            // segments.
            String[][] result = new String[pairs.size()][];

            for(int i = 0; i < pairs.size(); ++i) {
                result[i] = (String[])((String[])pairs.elementAt(i));
            }

            combatant.setPairs(result);
            this.dispatcher.onEvent(5004, combatant);
        }

    }

    /**
     * Builds one Attributes per record from 43 fields read by fixed index and fires event 5005
     * with the whole array. Fields 3 and 4 are not read, and field 42 holds the GameState list.
     * loadItemMap uses the same setters at other indices, so the two layouts must not be mixed.
     */
    private void loadItemDefs(String text) {
        String[] records = TextHelper.splitString(text, "`B1!");
        if(records != null && records.length > 0) {
            Attributes[] attributes = new Attributes[records.length];

            for(int i = 0; i < records.length; ++i) {
                String[] fields = TextHelper.splitString(records[i], "`B2@");
                // A record that splits into no fields leaves a null element in the array sent with
                // event 5005.
                if(fields != null && fields.length > 0) {
                    attributes[i] = new Attributes();
                    attributes[i].setMinValue(MathUtil.parseInt(fields[0]));
                    attributes[i].setName(fields[1]);
                    String[] paths = TextHelper.splitString(fields[2], "|");
                    attributes[i].setPaths(paths);
                    attributes[i].setLevelValue(MathUtil.parseInt(fields[5]));
                    attributes[i].setBaseValue(MathUtil.parseInt(fields[6]));
                    attributes[i].setPartSet(MathUtil.parseInt(fields[7]));
                    attributes[i].setHeldValue(MathUtil.parseInt(fields[8]));
                    attributes[i].setCountValue(MathUtil.parseInt(fields[9]));
                    attributes[i].setExtraValue(MathUtil.parseInt(fields[10]));
                    attributes[i].setOffsetValue(MathUtil.parseInt(fields[11]));
                    attributes[i].setRankValue(MathUtil.parseInt(fields[12]));
                    attributes[i].setTimerValue(MathUtil.parseInt(fields[13]));
                    attributes[i].setIndexValue(MathUtil.parseInt(fields[14]));
                    attributes[i].setCapValue(MathUtil.parseInt(fields[15]));
                    // Field 16 is the only non-integer field. Float.parseFloat throws
                    // NumberFormatException on text that is not a number, which ends this method
                    // before any event is fired.
                    attributes[i].setRatio(Float.parseFloat(fields[16]));
                    attributes[i].setHeightValue(MathUtil.parseInt(fields[17]));
                    attributes[i].setDepthValue(MathUtil.parseInt(fields[18]));
                    attributes[i].setSpeedValue(MathUtil.parseInt(fields[19]));
                    attributes[i].setMaxValue(MathUtil.parseInt(fields[20]));
                    attributes[i].setWidthValue(MathUtil.parseInt(fields[21]));
                    attributes[i].setAnchorValue(MathUtil.parseInt(fields[22]));
                    attributes[i].setLimitValue(MathUtil.parseInt(fields[23]));
                    attributes[i].setAltValue(MathUtil.parseInt(fields[24]));
                    attributes[i].setBonusValue(MathUtil.parseInt(fields[25]));
                    attributes[i].setSpan(MathUtil.parseInt(fields[26]));
                    attributes[i].setPriority(MathUtil.parseInt(fields[27]));
                    attributes[i].setCounter(MathUtil.parseInt(fields[28]));
                    attributes[i].setGroup(MathUtil.parseInt(fields[29]));
                    attributes[i].setStep(MathUtil.parseInt(fields[30]));
                    attributes[i].setLayerFlag(MathUtil.parseInt(fields[31]));
                    attributes[i].setFocusValue(MathUtil.parseInt(fields[32]));
                    attributes[i].setDepth(MathUtil.parseInt(fields[33]));
                    attributes[i].setTypeValue(MathUtil.parseInt(fields[34]));
                    attributes[i].setTabIndex(MathUtil.parseInt(fields[35]));
                    attributes[i].setMaxCount(MathUtil.parseInt(fields[36]));
                    attributes[i].setDuration(MathUtil.parseInt(fields[37]));
                    attributes[i].setRightValue(MathUtil.parseInt(fields[38]));
                    attributes[i].setLayerValue(MathUtil.parseInt(fields[39]));
                    attributes[i].setDelayValue(MathUtil.parseInt(fields[40]));
                    attributes[i].setWeightValue(MathUtil.parseInt(fields[41]));
                    // Paths are queued against the first six skillEffects entries, so
                    // Names.skillEffects must hold at least six.
                    ResourceLoader.load(paths, new String[]{Names.skillEffects[0], Names.skillEffects[1], Names.skillEffects[2], Names.skillEffects[3], Names.skillEffects[4], Names.skillEffects[5]}, true, 1);
                    // Each state entry needs seven `B4$ parts, in this order: level, coins, timer,
                    // title, score, lives, speed. When the list splits to nothing, setStates is
                    // not called.
                    String[] stateEntries = TextHelper.splitString(fields[42], "`B3#");
                    if(stateEntries != null && stateEntries.length > 0) {
                        GameState[] states = new GameState[stateEntries.length];

                        for(int j = 0; j < stateEntries.length; ++j) {
                            String[] parts = TextHelper.splitString(stateEntries[j], "`B4$");
                            states[j] = new GameState();
                            states[j].setLevel(MathUtil.parseInt(parts[0]));
                            states[j].setCoins(MathUtil.parseInt(parts[1]));
                            states[j].setTimer(MathUtil.parseInt(parts[2]));
                            states[j].setTitle(parts[3]);
                            states[j].setScore(MathUtil.parseInt(parts[4]));
                            states[j].setLives(MathUtil.parseInt(parts[5]));
                            states[j].setSpeed(MathUtil.parseInt(parts[6]));
                        }

                        attributes[i].setStates(states);
                    }
                }
            }

            if(attributes.length > 0) {
                this.dispatcher.onEvent(5005, attributes);
            }
        }

    }

    /**
     * Adds NpcRoamer sprites to WorldScene.spawnPool, one for each position in field 6, all
     * sharing the record's id, name, paths, tick, label and waypoints. Unlike loadSkillDefs,
     * nothing is recorded in a lookup table and no event is fired, so repeated payloads add
     * further roamers.
     */
    private void loadSpawnDefs(String text) {
        String[] records = TextHelper.splitString(text, "`B1!");
        if(records != null && records.length > 0) {
            for(int i = 0; i < records.length; ++i) {

                String[] fields = TextHelper.splitString(records[i], "`B2@");
                int id = MathUtil.parseInt(fields[0]);
                String name = fields[1];
                String[] paths = TextHelper.splitString(fields[2], "|");
                int lastActTick = MathUtil.parseInt(fields[3]);
                String tip = fields[4];

                int kind = 0;
                // Field 7 is optional and gives the sprite kind; 0 is used without it.
                if(fields.length > 7) {
                    kind = MathUtil.parseInt(fields[7]);
                }

                String[] waypointEntries = TextHelper.splitString(fields[5], "`B3#");
                // Every waypoint entry must have three `B4$ parts, each becoming one int of its
                // row.
                int[][] waypoints = new int[waypointEntries.length][3];

                for(int j = 0; j < waypointEntries.length; ++j) {
                    String[] parts = TextHelper.splitString(waypointEntries[j], "`B4$");
                    waypoints[j][0] = MathUtil.parseInt(parts[0]);
                    waypoints[j][1] = MathUtil.parseInt(parts[1]);
                    waypoints[j][2] = MathUtil.parseInt(parts[2]);
                }

                // one roamer is spawned for each listed position
                String[] positions = TextHelper.splitString(fields[6], "`B3#");

                for(int j = 0; j < positions.length; ++j) {
                    String[] parts = TextHelper.splitString(positions[j], "`B4$");
                    // The same waypoints array object is passed to every roamer built from this
                    // record.
                    NpcRoamer roamer = new NpcRoamer(21, kind);
                    roamer.setId(id);
                    roamer.setName(name);
                    roamer.addItems(paths);
                    roamer.setLastActTick(lastActTick);
                    roamer.setWaypoints(waypoints);
                    roamer.setLabel(tip);
                    roamer.setPosition(MathUtil.parseInt(parts[0]), MathUtil.parseInt(parts[1]));
                    // ResourceLoader.load is called once per roamer with the same paths, so a
                    // record with three positions queues them three times.
                    ResourceLoader.load(paths, roamer.getRequiredPaths(), true, 1);
                    roamer.loadSpriteSet(Names.skillEffects[0], true);
                    WorldScene.spawnPool.addElement(roamer);

                }
            }
        }
    }

    /**
     * Stores one Attributes per record in Names.messageCache, keyed by the raw text of field 0
     * rather than the parsed number, so 07 and 7 would be separate keys. The field order differs
     * from loadItemDefs: fields 3 and 4 are read, 27 is the right value, 28 is a frame count, and
     * there is no state list.
     */
    private void loadItemMap(String text) {
        String[] records = TextHelper.splitString(text, "`B1!");
        if(records != null && records.length > 0) {
            for(int i = 0; i < records.length; ++i) {
                String[] fields = TextHelper.splitString(records[i], "`B2@");
                Attributes attributes = new Attributes();
                attributes.setMinValue(MathUtil.parseInt(fields[0]));
                attributes.setName(fields[1]);
                String[] paths = TextHelper.splitString(fields[2], "|");
                attributes.setPaths(paths);
                attributes.setLevelValue(MathUtil.parseInt(fields[3]));
                attributes.setBaseValue(MathUtil.parseInt(fields[4]));
                attributes.setPartSet(MathUtil.parseInt(fields[5]));
                attributes.setHeldValue(MathUtil.parseInt(fields[6]));
                attributes.setCountValue(MathUtil.parseInt(fields[7]));
                attributes.setExtraValue(MathUtil.parseInt(fields[8]));
                attributes.setOffsetValue(MathUtil.parseInt(fields[9]));
                attributes.setRankValue(MathUtil.parseInt(fields[10]));
                attributes.setTimerValue(MathUtil.parseInt(fields[11]));
                attributes.setIndexValue(MathUtil.parseInt(fields[12]));
                attributes.setCapValue(MathUtil.parseInt(fields[13]));
                attributes.setRatio(Float.parseFloat(fields[14]));
                attributes.setHeightValue(MathUtil.parseInt(fields[15]));
                attributes.setDepthValue(MathUtil.parseInt(fields[16]));
                attributes.setSpeedValue(MathUtil.parseInt(fields[17]));
                attributes.setMaxValue(MathUtil.parseInt(fields[18]));
                attributes.setWidthValue(MathUtil.parseInt(fields[19]));
                attributes.setAnchorValue(MathUtil.parseInt(fields[20]));
                attributes.setLimitValue(MathUtil.parseInt(fields[21]));
                attributes.setAltValue(MathUtil.parseInt(fields[22]));
                attributes.setBonusValue(MathUtil.parseInt(fields[23]));
                attributes.setSpan(MathUtil.parseInt(fields[24]));
                attributes.setPriority(MathUtil.parseInt(fields[25]));
                attributes.setCounter(MathUtil.parseInt(fields[26]));
                attributes.setRightValue(MathUtil.parseInt(fields[27]));
                attributes.setFrameCount(MathUtil.parseInt(fields[28]));
                attributes.setGroup(MathUtil.parseInt(fields[29]));
                attributes.setStep(MathUtil.parseInt(fields[30]));
                attributes.setLayerFlag(MathUtil.parseInt(fields[31]));
                attributes.setFocusValue(MathUtil.parseInt(fields[32]));
                attributes.setDepth(MathUtil.parseInt(fields[33]));
                attributes.setTypeValue(MathUtil.parseInt(fields[34]));
                attributes.setTabIndex(MathUtil.parseInt(fields[35]));
                attributes.setMaxCount(MathUtil.parseInt(fields[36]));
                attributes.setDuration(MathUtil.parseInt(fields[37]));
                attributes.setLayerValue(MathUtil.parseInt(fields[38]));
                attributes.setDelayValue(MathUtil.parseInt(fields[39]));
                attributes.setWeightValue(MathUtil.parseInt(fields[40]));
                // Field 41 is optional. When present, 0 sets the flag true and any other value
                // sets it false; when absent, setFlagSet is not called.
                if(fields.length > 41) {
                    attributes.setFlagSet(MathUtil.parseInt(fields[41]) == 0);
                }

                ResourceLoader.load(paths, new String[]{Names.skillEffects[0], Names.skillEffects[1], Names.skillEffects[2], Names.skillEffects[3], Names.skillEffects[4], Names.skillEffects[5]}, true, 1);
                Names.messageCache.put(fields[0], attributes);
            }
        }

    }

    /**
     * Replaces Names.friendRequests with a fresh ArrayMap of SearchEntry objects keyed by their
     * amount as text. An empty payload leaves the previous table in place.
     */
    private void loadNodeTable(String text) {
        String[] records = TextHelper.splitString(text, "`B1!");
        if(records != null && records.length > 0) {
            ArrayMap table = new ArrayMap(4, 4);

            for(int i = 0; i < records.length; ++i) {
                String[] fields = TextHelper.splitString(records[i], "`B2@");
                SearchEntry entry = new SearchEntry();
                entry.setAmount(MathUtil.parseInt(fields[0]));
                entry.setTitle(fields[1]);
                entry.setSubtitle(fields[2]);
                entry.setNote(fields[3]);
                // Each profile entry needs five `B4$ parts: caption, columns, rows, cell size and
                // mode.
                String[] profileEntries = TextHelper.splitString(fields[4], "`B3#");
                if(profileEntries.length > 0) {
                    Profile[] profiles = new Profile[profileEntries.length];

                    for(int j = 0; j < profileEntries.length; ++j) {
                        String[] parts = TextHelper.splitString(profileEntries[j], "`B4$");
                        profiles[j] = new Profile();
                        profiles[j].setCaption(parts[0]);
                        profiles[j].setColumns(MathUtil.parseInt(parts[1]));
                        profiles[j].setRows(MathUtil.parseInt(parts[2]));
                        profiles[j].setCellSize(MathUtil.parseInt(parts[3]));
                        profiles[j].setMode(parts[4]);
                    }

                    entry.setItems(profiles);
                }

                entry.setRole(MathUtil.parseInt(fields[5]));
                entry.setTag(fields[6]);
                table.put(String.valueOf(entry.getAmount()), entry);
            }

            // The table is published only after every record has parsed, so a record that throws
            // leaves the old table untouched.
            Names.friendRequests = table;
        }

    }

    /**
     * Removes the entries stored under the key and fires event 172. The event fires even when the
     * table is missing or empty.
     */
    private void applyNodeFilter(String key) {
        if(Names.friendRequests != null && Names.friendRequests.size() > 0) {
            Names.friendRequests.removeAllKeys(key);
        }

        this.dispatcher.onEvent(172, (Object)null);
    }

    /**
     * Parses one SearchEntry with the same field order as loadNodeTable, but each separator is one
     * level higher: fields split on `B1!, profiles on `B2@, and profile parts on `B3#. The entry
     * goes to state.addFriendRequest before event 173 fires.
     */
    private void loadSingleNode(String text) {
        String[] fields = TextHelper.splitString(text, "`B1!");
        if(fields != null && fields.length > 0) {
            SearchEntry entry = new SearchEntry();
            entry.setAmount(MathUtil.parseInt(fields[0]));
            entry.setTitle(fields[1]);
            entry.setSubtitle(fields[2]);
            entry.setNote(fields[3]);
            String[] profileEntries = TextHelper.splitString(fields[4], "`B2@");
            if(profileEntries.length > 0) {
                Profile[] profiles = new Profile[profileEntries.length];

                for(int i = 0; i < profileEntries.length; ++i) {
                    String[] parts = TextHelper.splitString(profileEntries[i], "`B3#");
                    profiles[i] = new Profile();
                    profiles[i].setCaption(parts[0]);
                    profiles[i].setColumns(MathUtil.parseInt(parts[1]));
                    profiles[i].setRows(MathUtil.parseInt(parts[2]));
                    profiles[i].setCellSize(MathUtil.parseInt(parts[3]));
                    profiles[i].setMode(parts[4]);
                }

                entry.setItems(profiles);
            }

            entry.setRole(MathUtil.parseInt(fields[5]));
            entry.setTag(fields[6]);
            this.state.addFriendRequest(entry);
            this.dispatcher.onEvent(173, (Object)null);
        }

    }

    /**
     * Reads rows of three ints from `B1! records with `B2@ fields, fires event 5001 with the table
     * and then calls state.exitApp(). The event comes first so listeners get the table before the
     * exit call. An empty payload does neither.
     */
    private void loadIndexTable(String text) {
        String[] records = TextHelper.splitString(text, "`B1!");
        if(records != null && records.length > 0) {
            int[][] table = new int[records.length][3];

            for(int i = 0; i < records.length; ++i) {
                String[] fields = TextHelper.splitString(records[i], "`B2@");
                table[i][0] = MathUtil.parseInt(fields[0]);
                table[i][1] = MathUtil.parseInt(fields[1]);
                table[i][2] = MathUtil.parseInt(fields[2]);
            }

            this.dispatcher.onEvent(5001, table);
            this.state.exitApp();
        }

    }
}
