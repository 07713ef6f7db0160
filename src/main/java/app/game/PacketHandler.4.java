/*
 * Parses server responses made of records split by "`B1!", with fields split by "`B2@". It applies
 * them to the shared static state in GameScreen and WorldScene, then reports each result through
 * the dispatcher's onEvent with a numeric event code. Actors are looked up in
 * GameScreen.offlineCache first, so each key keeps one Actor object that is updated in place and
 * then filed into the ArrayMaps in GameScreen.caches, into itemCache or into chat history. Fame
 * records keep one Packet per id in GameScreen.fameCache and fire a one-time 999 event when it
 * first appears. Each list method fills its cache or list completely before firing its single
 * event.
 */
package app.game;

import app.core.EventListener;
import app.core.Window;
import app.model.Item;
import app.model.Packet;
import game.sprite.Actor;
import app.text.RichTextBlock;
import game.ui.WorldScene;
import app.net.ResponseHandler;
import app.util.ArrayMap;
import app.util.MathUtil;
import app.util.ResourceStore;
import app.util.TextHelper;
import java.util.Vector;

/**
 * Stateless apart from its two collaborators, so every apply method works only on the static
 * GameScreen and WorldScene structures and the response text it is given.
 */
public class PacketHandler implements ResponseHandler {
   /**
    * Supplies describePlayer, which builds each actor's suffix for a given cache index, and
    * addNotices; it is dereferenced without null checks, so it must be set before any record is
    * applied.
    */
   private GameScreen state;
   /**
    * Receives every outcome as onEvent(code, payload), including 77, 78, 83, 86, 87 and 88 for the
    * lists, the 7xxx chat codes and the 2xx and 999 fame codes.
    */
   private EventListener dispatcher;


   public static final String commandSeparator = "`A5@";


   /**
    * Handles a batch of mixed notification records in which fields[0] is a long id, fields[1] the
    * record type and fields[2] the owner id. Each record gets an optional tip, then goes to either
    * the contact branch or the yellow notice branch. A record with fewer fields than its type
    * reads throws out of the loop, so the later records in that batch are not applied.
    */
   private void applyRecords(String data) {
      String[] records = TextHelper.splitString(data, "`B1!");
      // Null or empty input changes nothing and fires no event.
      if(records != null && records.length > 0) {
         for(int i = 0; i < records.length; ++i) {
            String[] fields = TextHelper.splitString(records[i], "`B2@");
            // Long.parseLong throws NumberFormatException on a non-numeric id, before anything
            // else in the record is applied.
            GameScreen.addToCache(Long.parseLong(fields[0]));
            // codes holds the type, the owner id and a third slot that is still 0 when
            // showMessageTip runs; it is filled later, from the team field or, for type 9, from
            // fields[4].
            int[] codes = new int[3];
            codes[0] = MathUtil.parseInt(fields[1]);
            codes[1] = MathUtil.parseInt(fields[2]);
            // these record types show no tip
            if(codes[0] != 6 && codes[0] != 7 && codes[0] != 8 && codes[0] != 108 && codes[0] != 201 && codes[0] != 202 && codes[0] != 205 && codes[0] != 206 && codes[0] != 207 && codes[0] != 208 && codes[0] != 209 && codes[0] != 210 && codes[0] != 211 && codes[0] != 212 && codes[0] != 213 && codes[0] != 215 && codes[0] != 216 && codes[0] != 217 && codes[0] != 218 && codes[0] != 219 && codes[0] != 220) {
               // The tip key joins type and owner id, so type 4 from owner 500 gives "4_500".
               WorldScene.showMessageTip(fields[1] + "_" + fields[2], codes);
            }

            // these record types are shown as yellow notices in the else branch
            if(codes[0] != 3 && codes[0] != 108 && codes[0] != 116 && codes[0] != 201 && codes[0] != 202 && codes[0] != 203 && codes[0] != 205 && codes[0] != 206 && codes[0] != 207 && codes[0] != 208 && codes[0] != 209 && codes[0] != 210 && codes[0] != 211 && codes[0] != 212 && codes[0] != 213 && codes[0] != 215 && codes[0] != 216 && codes[0] != 217 && codes[0] != 218 && codes[0] != 219 && codes[0] != 220) {
               // Types 114 and 113 only raise events 7114 and 7113, the latter carrying the raw
               // owner field, and never create or cache an actor.
               if(codes[0] == 114) {
                  this.dispatcher.onEvent(7114, (Object)null);
               } else if(codes[0] == 113) {
                  this.dispatcher.onEvent(7113, fields[2]);
               } else {
                  // Records whether the actor came from offlineCache; a false value makes the
                  // final switch store the new Actor there.
                  boolean cached = true;
                  int team = 0;
                  // The team is read only from records with at least 13 fields; shorter records
                  // keep team 0 and so use the bare owner id as key.
                  if(fields.length > 12) {
                     team = MathUtil.parseInt(fields[12]);
                     codes[2] = team;
                  }

                  String key = String.valueOf(codes[1]);
                  // contacts from another team are keyed with their team prefix
                  if(team != 0 && team != GameScreen.player.getTeam()) {
                     // For owner 500 on team 2, while the player is on team 1, the key becomes
                     // "2_500"; with team 0 or the player's own team it stays "500".
                     key = String.valueOf(team) + "_" + key;
                  }

                  // The same key indexes offlineCache, messageHistory and itemCache, so one owner
                  // seen with and without a team prefix is held as two separate actors.
                  Actor actor = (Actor)GameScreen.offlineCache.get(key);
                  if(actor == null) {
                     actor = new Actor();
                     actor.setOwnerId(codes[1]);
                     cached = false;
                  }

                  // Type 7 records keep the stored name; every other type overwrites it with
                  // fields[3].
                  if(codes[0] != 7) {
                     actor.setName(fields[3]);
                  }

                  int listed;
                  Item entry;
                  switch(codes[0]) {
                  // Chat messages: the line is "[fields[5]]", then the sender name in green, then
                  // the message text, wrapped to the screen width minus 4.
                  case 1:
                  case 2:
                     entry = new Item();
                     StringBuffer text = new StringBuffer();
                     text.append("[");
                     text.append(fields[5]);
                     text.append("]");
                     text.append("[c=00ff00]" + fields[3] + ":[/c]");
                     text.append(fields[4]);
                     entry.setDescription(text.toString());
                     entry.setEntry(new RichTextBlock(Window.getScreenWidth() - 4, text.toString(), 1, true, false));
                     // The history for each key is created on first use and seeded from the saved
                     // chat file named by the user id and the contact's owner id, one Item per
                     // saved line.
                     Vector history = (Vector)GameScreen.messageHistory.get(key);
                     if(history == null) {
                        history = new Vector(4, 4);
                        // restore the saved chat lines with this contact
                        byte[] saved = ResourceStore.loadPChat(String.valueOf(WorldScene.getUserId()) + "_" + String.valueOf(actor.getOwnerId()));
                        if(saved != null) {
                           try {
                              String[] lines = TextHelper.splitString(new String(saved, "UTF-8"), String.valueOf(TextHelper.lineBreak));

                              for(int j = 0; j < lines.length; ++j) {
                                 Item line = new Item();
                                 line.setDescription(lines[j]);
                                 history.addElement(line);
                              }
                           } catch (Exception e) {
                              ;
                           }
                        }

                        // Type 2 fills position, kind, title, avatar and health only when no
                        // history existed for this key yet; later messages leave these details
                        // unchanged.
                        if(codes[0] == 2) {
                           actor.setTileX(MathUtil.parseInt(fields[6]));
                           actor.setTileY(MathUtil.parseInt(fields[7]));
                           actor.setKind(MathUtil.parseInt(fields[8]));
                           actor.setTitle(fields[9]);
                           actor.setAvatar(fields[10]);
                           actor.setHealth(1);
                           // Team and nickname are set only for records long enough to carry the
                           // team field.
                           if(fields.length > 12) {
                              actor.setTeam(team);
                              actor.setNickname(fields[13]);
                           }
                        }
                     }

                     // Caps the history at 10 entries, newest first. With 10 entries the last one
                     // is dropped and the new one goes to index 0, leaving 10; with 9 nothing is
                     // dropped and the result is 10.
                     if(history.size() > 9) {
                        history.removeElementAt(history.size() - 1);
                     }

                     history.insertElementAt(entry, 0);
                     // The actor is recached and the history stored back on every message, and
                     // only then does event 7300 tell listeners the chat changed.
                     GameScreen.addToCache(actor);
                     GameScreen.messageHistory.put(key, history);
                     this.dispatcher.onEvent(7300, (Object)null);
                     break;
                  // Relation records: all of them carry position, kind, title and avatar in fields
                  // 6 to 10, and some use fields[4] for a type-specific value.
                  case 4:
                  case 5:
                  case 9:
                  case 20:
                  case 21:
                  case 22:
                  case 23:
                  case 50:
                  case 51:
                  case 52:
                  case 55:
                     // Type 9 stores fields[4] in codes[2], 50 and 51 store it as teamKey and 55
                     // stores it as mateId; the other types ignore it.
                     if(codes[0] == 9) {
                        codes[2] = MathUtil.parseInt(fields[4]);
                     } else if(codes[0] != 50 && codes[0] != 51) {
                        if(codes[0] == 55) {
                           actor.putAttribute("mateId", fields[4]);
                        }
                     } else {
                        actor.putAttribute("teamKey", fields[4]);
                     }

                     actor.setTileX(MathUtil.parseInt(fields[6]));
                     actor.setTileY(MathUtil.parseInt(fields[7]));
                     actor.setKind(MathUtil.parseInt(fields[8]));
                     actor.setTitle(fields[9]);
                     actor.setAvatar(fields[10]);
                     // Types 5, 22 and 23 OR extra bits into the actor state, so earlier bits are
                     // kept. 22 adds 0xa and increments the player's relation count, 23 adds 0x64
                     // and records the actor as the player's mate, and 5 adds 1 and takes health
                     // from fields[11].
                     if(codes[0] == 5 || codes[0] == 22 || codes[0] == 23) {
                        if(codes[0] == 22) {
                           actor.setState(actor.getState() | 0xa);
                           WorldScene.getPlayer().setRelationCount(WorldScene.getPlayer().getRelationCount() + 1);
                        } else if(codes[0] == 23) {
                           actor.setState(actor.getState() | 0x64);
                           WorldScene.getPlayer().setMateId(actor.getOwnerId());
                           WorldScene.getPlayer().setMateName(actor.getDisplayName());
                        } else if(codes[0] == 5) {
                           actor.setState(actor.getState() | 1);
                           actor.setHealth(MathUtil.parseInt(fields[11]));
                        }

                        // When setWisdom returns false for this owner, the actor is marked dead,
                        // given a suffix for index 0 and inserted at the top of caches[0].
                        listed = GameScreen.setWisdom(actor.getOwnerId())?1:0;
                        if(listed == 0) {
                           actor.setDead(true);
                           actor.setSuffix(this.state.describePlayer(actor, 0));
                           GameScreen.caches[0].insert(String.valueOf(actor.getOwnerId()), actor, 0);
                        }
                     }
                     break;
                  // Types 6 and 7 change presence: 6 refreshes the actor's details and sets phase
                  // 1, while 7 sets phase 0. The phase is stored as the actor's health and decides
                  // where the actor is placed again in each cache that already holds it.
                  case 6:
                  case 7:
                     byte phase = 0;
                     if(codes[0] == 6) {
                        String label = GameScreen.describePlayer(actor.getState(), actor.getKind(), false, false);
                        if(label.equals("")) {
                           Vector notices = new Vector(1, 1);
                           notices.addElement(label);
                           this.state.addNotices(notices);
                        }

                        actor.setTileX(MathUtil.parseInt(fields[6]));
                        actor.setTileY(MathUtil.parseInt(fields[7]));
                        actor.setKind(MathUtil.parseInt(fields[8]));
                        actor.setTitle(fields[9]);
                        actor.setAvatar(fields[10]);
                        // canBeSon is present only in records with more than 11 fields.
                        if(fields.length > 11) {
                           actor.putAttribute("canBeSon", fields[11]);
                        }

                        phase = 1;
                     } else if(codes[0] == 7) {
                        phase = 0;
                     }

                     actor.setHealth(phase);
                     actor.setDead(true);
                     // Phase 0 moves the actor down. In caches[0] the index size()-2 is computed
                     // after the removal, so the actor lands before the last two entries, which
                     // applyUnitList fills with gameNotice and customerService. For example, with
                     // 6 entries including the actor, removal leaves 5 and the actor is inserted
                     // at index 3.
                     if(phase == 0) {
                        if(GameScreen.caches[0].containsValue(actor)) {
                           GameScreen.caches[0].removeValue(actor);
                           // Each removal is followed by a new suffix built for that cache's own
                           // index, because the suffix depends on which cache the actor sits in.
                           actor.setSuffix(this.state.describePlayer(actor, 0));
                           GameScreen.caches[0].insert(String.valueOf(actor.getOwnerId()), actor, GameScreen.caches[0].size() - 2);
                        }

                        if(GameScreen.caches[1].containsValue(actor)) {
                           GameScreen.caches[1].removeValue(actor);
                           actor.setSuffix(this.state.describePlayer(actor, 1));
                           GameScreen.caches[1].put(String.valueOf(actor.getOwnerId()), actor);
                        }

                        if(GameScreen.caches[2].containsValue(actor)) {
                           GameScreen.caches[2].removeValue(actor);
                           actor.setSuffix(this.state.describePlayer(actor, 2));
                           GameScreen.caches[2].put(String.valueOf(actor.getOwnerId()), actor);
                        }

                        if(GameScreen.caches[3].containsValue(actor)) {
                           GameScreen.caches[3].removeValue(actor);
                           actor.setSuffix(this.state.describePlayer(actor, 3));
                           GameScreen.caches[3].put(String.valueOf(actor.getOwnerId()), actor);
                        }
                     } else if(phase == 1) {
                        if(GameScreen.caches[0].containsValue(actor)) {
                           GameScreen.caches[0].removeValue(actor);
                           actor.setSuffix(this.state.describePlayer(actor, 0));
                           GameScreen.caches[0].insert(String.valueOf(actor.getOwnerId()), actor, 0);
                        }

                        if(GameScreen.caches[1].containsValue(actor)) {
                           GameScreen.caches[1].removeValue(actor);
                           actor.setSuffix(this.state.describePlayer(actor, 1));
                           GameScreen.caches[1].insert(String.valueOf(actor.getOwnerId()), actor, 0);
                        }

                        if(GameScreen.caches[2].containsValue(actor)) {
                           GameScreen.caches[2].removeValue(actor);
                           actor.setSuffix(this.state.describePlayer(actor, 2));
                           GameScreen.caches[2].insert(String.valueOf(actor.getOwnerId()), actor, 0);
                        }

                        if(GameScreen.caches[3].containsValue(actor)) {
                           GameScreen.caches[3].removeValue(actor);
                           actor.setSuffix(this.state.describePlayer(actor, 3));
                           GameScreen.caches[3].insert(String.valueOf(actor.getOwnerId()), actor, 0);
                        }
                     }
                     break;
                  case 60:
                     // Type 60 writes fields[3] into the ping attribute of the shared
                     // customerService actor instead of the per-contact actor.
                     actor = GameScreen.customerService;
                     actor.putAttribute("ping", fields[3]);
                     break;
                  default:
                     break;
                  }

                  // Contact types, the same set as the chat and relation groups above, are stored
                  // in itemCache unless the owner is 1001. There is no break, so they fall through
                  // to the default, where any actor that was newly created is stored in
                  // offlineCache as for every other type.
                  switch(codes[0]) {
                  case 1:
                  case 2:
                  case 4:
                  case 5:
                  case 9:
                  case 20:
                  case 21:
                  case 22:
                  case 23:
                  case 50:
                  case 51:
                  case 52:
                  case 55:
                     if(actor.getOwnerId() != 1001) {
                        GameScreen.itemCache.put(key, actor);
                     }
                  default:
                     if(!cached) {
                        GameScreen.offlineCache.put(key, actor);
                     }
                  }
               }
            } else {
               // Notice branch: types 3 and 116, which also got a tip above, and 203 only add a
               // notice; 108 also updates the guild, and the other 20x and 21x types also manage
               // Packets in fameCache. The notice is fields[5] in brackets and fields[3], both in
               // yellow, followed by fields[4], and recentList keeps at most 10 notices, newest
               // first.
               Item notice = new Item();
               StringBuffer text = new StringBuffer();
               text.append("[c=ffff00][" + fields[5] + "][/c]");
               text.append("[c=ffff00]" + fields[3] + "[/c]");
               text.append(fields[4]);
               notice.setDescription(text.toString());
               if(GameScreen.recentList.size() > 9) {
                  GameScreen.recentList.removeElementAt(GameScreen.recentList.size() - 1);
               }

               GameScreen.recentList.insertElementAt(notice, 0);
               // Type 108 does nothing beyond the notice except setting guild state 2.
               if(codes[0] == 108) {
                  GameScreen.guild.setState(2);
               } else {
                  Packet existing;
                  Packet created;
                  // Start records (201, 205, 207, 210, 212, 215, 217 and 219) create the Packet
                  // for their id only when it is absent, firing event 999 with fields[4] just that
                  // once. They then fire their own type as an event every time, so a repeated 201
                  // fires only event 201.
                  if(codes[0] == 201) {
                     existing = (Packet)GameScreen.fameCache.get(String.valueOf(29));
                     if(existing == null) {
                        created = new Packet();
                        created.setId(29);
                        GameScreen.fameCache.put(String.valueOf(29), created);
                        this.dispatcher.onEvent(999, fields[4]);
                     }

                     this.dispatcher.onEvent(201, (Object)null);
                  } else if(codes[0] == 202) {
                     // End records 202, 206, 208, 211 and 213 drop their Packet without an event,
                     // while 216, 218 and 220 also fire their own type.
                     GameScreen.fameCache.removeAllKeys(String.valueOf(29));
                  } else if(codes[0] == 206) {
                     GameScreen.fameCache.removeAllKeys(String.valueOf(37));
                  } else if(codes[0] == 205) {
                     existing = (Packet)GameScreen.fameCache.get(String.valueOf(37));
                     if(existing == null) {
                        created = new Packet();
                        created.setId(37);
                        GameScreen.fameCache.put(String.valueOf(37), created);
                        this.dispatcher.onEvent(999, fields[4]);
                     }

                     this.dispatcher.onEvent(205, (Object)null);
                  } else if(codes[0] == 207) {
                     existing = (Packet)GameScreen.fameCache.get(String.valueOf(38));
                     if(existing == null) {
                        created = new Packet();
                        created.setId(38);
                        // Packet 38 is created with phase 1 by type 207 and moved to phase 2 by
                        // type 209.
                        created.setPhase(1);
                        GameScreen.fameCache.put(String.valueOf(38), created);
                        this.dispatcher.onEvent(999, fields[4]);
                     }

                     this.dispatcher.onEvent(207, (Object)null);
                  } else if(codes[0] == 208) {
                     GameScreen.fameCache.removeAllKeys(String.valueOf(38));
                  } else if(codes[0] == 209) {
                     // Type 209 creates Packet 38 when it is missing but, unlike the start
                     // records, never fires event 999. It always stores phase 2 and adds the map
                     // message only when the current map id is 38.
                     existing = (Packet)GameScreen.fameCache.get(String.valueOf(38));
                     if(existing == null) {
                        existing = new Packet();
                        existing.setId(38);
                     }

                     existing.setPhase(2);
                     GameScreen.fameCache.put(String.valueOf(38), existing);
                     if(WorldScene.map.getId() == 38) {
                        WorldScene.addMessage("\u6218\u6597\u5f00\u59cb\uff01\u9650\u65f650\u5206\u949f\uff01");
                     }
                  } else if(codes[0] == 210) {
                     existing = (Packet)GameScreen.fameCache.get(String.valueOf(25));
                     if(existing == null) {
                        created = new Packet();
                        created.setId(25);
                        GameScreen.fameCache.put(String.valueOf(25), created);
                        this.dispatcher.onEvent(999, fields[4]);
                     }

                     this.dispatcher.onEvent(210, (Object)null);
                  } else if(codes[0] == 211) {
                     GameScreen.fameCache.removeAllKeys(String.valueOf(25));
                  } else if(codes[0] == 212) {
                     existing = (Packet)GameScreen.fameCache.get(String.valueOf(73));
                     if(existing == null) {
                        created = new Packet();
                        created.setId(73);
                        GameScreen.fameCache.put(String.valueOf(73), created);
                        this.dispatcher.onEvent(999, fields[4]);
                     }

                     this.dispatcher.onEvent(212, (Object)null);
                  } else if(codes[0] == 213) {
                     GameScreen.fameCache.removeAllKeys(String.valueOf(73));
                  } else if(codes[0] == 215) {
                     // Type 215 keys its Packet by 999, the same number used as the
                     // first-appearance event code.
                     existing = (Packet)GameScreen.fameCache.get(String.valueOf(999));
                     if(existing == null) {
                        created = new Packet();
                        created.setId(999);
                        GameScreen.fameCache.put(String.valueOf(999), created);
                        this.dispatcher.onEvent(999, fields[4]);
                     }

                     this.dispatcher.onEvent(215, (Object)null);
                  } else if(codes[0] == 216) {
                     GameScreen.fameCache.removeAllKeys(String.valueOf(999));
                     this.dispatcher.onEvent(216, (Object)null);
                  } else if(codes[0] == 217) {
                     existing = (Packet)GameScreen.fameCache.get(String.valueOf(74));
                     if(existing == null) {
                        created = new Packet();
                        created.setId(74);
                        GameScreen.fameCache.put(String.valueOf(74), created);
                        this.dispatcher.onEvent(999, fields[4]);
                     }

                     this.dispatcher.onEvent(217, (Object)null);
                  } else if(codes[0] == 218) {
                     GameScreen.fameCache.removeAllKeys(String.valueOf(74));
                     this.dispatcher.onEvent(218, (Object)null);
                  } else if(codes[0] == 219) {
                     existing = (Packet)GameScreen.fameCache.get(String.valueOf(75));
                     if(existing == null) {
                        created = new Packet();
                        created.setId(75);
                        GameScreen.fameCache.put(String.valueOf(75), created);
                        this.dispatcher.onEvent(999, fields[4]);
                     }

                     this.dispatcher.onEvent(219, (Object)null);
                  } else if(codes[0] == 220) {
                     GameScreen.fameCache.removeAllKeys(String.valueOf(75));
                     this.dispatcher.onEvent(220, (Object)null);
                  }
               }
            }
         }
      }

   }

   /**
    * Rebuilds caches[0] and caches[1] from scratch and routes each actor by state: a state above 1
    * goes to caches[1], anything else to caches[0]. In both paths gameNotice and customerService
    * are added to caches[0] last, and event 77 fires only after both maps are complete.
    */
   private void applyUnitList(String data) {
      // The literal "0`B1!" stands for an empty list: both maps are reset and only the two fixed
      // entries are added.
      if(data.equals("0`B1!")) {
         GameScreen.caches[0] = new ArrayMap(4, 4);
         GameScreen.caches[1] = new ArrayMap(4, 4);
         GameScreen.caches[0].put(String.valueOf(GameScreen.gameNotice.getOwnerId()), GameScreen.gameNotice);
         GameScreen.caches[0].put(String.valueOf(GameScreen.customerService.getOwnerId()), GameScreen.customerService);
         this.dispatcher.onEvent(77, (Object)null);
      } else {
         GameScreen.caches[0] = new ArrayMap(4, 4);
         GameScreen.caches[1] = new ArrayMap(4, 4);
         String[] records = TextHelper.splitString(data, "`B1!");
         if(records != null && records.length > 0) {
            for(int i = 0; i < records.length; ++i) {
               String[] fields = TextHelper.splitString(records[i], "`B2@");
               int ownerId = MathUtil.parseInt(fields[0]);
               boolean cached = true;
               // offlineCache is looked up by the bare owner id, never by a team-prefixed key, so
               // an existing Actor is reused and updated in place.
               Actor actor = (Actor)GameScreen.offlineCache.get(String.valueOf(ownerId));
               if(actor == null) {
                  actor = new Actor();
                  actor.setOwnerId(ownerId);
                  cached = false;
               }

               // This list sends tileY before tileX in fields 1 and 2, the reverse of the order
               // used in applyRecords.
               actor.setTileY(MathUtil.parseInt(fields[1]));
               actor.setTileX(MathUtil.parseInt(fields[2]));
               actor.setKind(MathUtil.parseInt(fields[3]));
               actor.setName(fields[4]);
               actor.setHealth(MathUtil.parseInt(fields[5]));
               actor.setState(MathUtil.parseInt(fields[6]));
               actor.setScreenX(MathUtil.parseInt(fields[7]));
               actor.setAvatar(fields[8]);
               if(fields.length > 9) {
                  actor.putAttribute("canBeSon", fields[9]);
               }

               actor.setDead(true);
               if(!cached) {
                  GameScreen.offlineCache.put(String.valueOf(ownerId), actor);
               }

               if(actor.getState() > 1) {
                  actor.setSuffix(this.state.describePlayer(actor, 1));
                  GameScreen.caches[1].put(String.valueOf(ownerId), actor);
               } else {
                  actor.setSuffix(this.state.describePlayer(actor, 0));
                  GameScreen.caches[0].put(String.valueOf(ownerId), actor);
               }
            }
         }

         GameScreen.caches[0].put(String.valueOf(GameScreen.gameNotice.getOwnerId()), GameScreen.gameNotice);
         GameScreen.caches[0].put(String.valueOf(GameScreen.customerService.getOwnerId()), GameScreen.customerService);
         this.dispatcher.onEvent(77, (Object)null);
      }
   }

   /**
    * Replaces caches[3] with a new map and fills it from the records, reusing actors from
    * offlineCache; field 1 is tileY and field 2 is tileX. Event 78 fires even when there are no
    * records, and caches[3] is then left empty.
    */
   private void applyStaticList(String data) {
      GameScreen.caches[3] = new ArrayMap(4, 4);
      String[] records = TextHelper.splitString(data, "`B1!");
      if(records != null && records.length > 0) {
         for(int i = 0; i < records.length; ++i) {
            String[] fields = TextHelper.splitString(records[i], "`B2@");
            int ownerId = MathUtil.parseInt(fields[0]);
            boolean cached = true;
            Actor actor = (Actor)GameScreen.offlineCache.get(String.valueOf(ownerId));
            if(actor == null) {
               actor = new Actor();
               actor.setOwnerId(ownerId);
               cached = false;
            }

            actor.setTileY(MathUtil.parseInt(fields[1]));
            actor.setTileX(MathUtil.parseInt(fields[2]));
            actor.setKind(MathUtil.parseInt(fields[3]));
            actor.setName(fields[4]);
            actor.setHealth(MathUtil.parseInt(fields[5]));
            actor.setAvatar(fields[6]);
            if(!cached) {
               GameScreen.offlineCache.put(String.valueOf(ownerId), actor);
            }

            actor.setDead(true);
            actor.setSuffix(this.state.describePlayer(actor, 3));
            GameScreen.caches[3].put(String.valueOf(actor.getOwnerId()), actor);
         }
      }

      this.dispatcher.onEvent(78, (Object)null);
   }

   /**
    * Sets the health of actors already in offlineCache, keyed by fields[0] exactly as received.
    * Unknown ids are skipped, nothing is added to any cache and no event is fired.
    */
   private void applyUnitStatus(String data) {
      String[] records = TextHelper.splitString(data, "`B1!");
      if(records != null && records.length > 0) {
         for(int i = 0; i < records.length; ++i) {
            String[] fields = TextHelper.splitString(records[i], "`B2@");
            Actor actor = (Actor)GameScreen.offlineCache.get(fields[0]);
            if(actor != null) {
               actor.setDead(true);
               actor.setSuffix(this.state.describePlayer(actor, 2));
               actor.setHealth(MathUtil.parseInt(fields[1]));
            }
         }
      }

   }

   /**
    * Each record becomes an Item whose count is fields[0] and title is fields[1]; its description
    * is the title followed by fields[2] and a fixed character inside yellow brackets. Event 83
    * receives the Vector, or null when there are no records.
    */
   private void applyChatList(String data) {
      String[] records = TextHelper.splitString(data, "`B1!");
      if(records != null && records.length > 0) {
         Vector list = new Vector(records.length);

         for(int i = 0; i < records.length; ++i) {
            String[] fields = TextHelper.splitString(records[i], "`B2@");
            Item item = new Item();
            item.setCount(MathUtil.parseInt(fields[0]));
            item.setTitle(fields[1]);
            StringBuffer text = new StringBuffer();
            text.append(fields[1]);
            text.append("[c=ffff00][");
            text.append(fields[2]);
            text.append("\u7968][/c]");
            item.setDescription(text.toString());
            list.addElement(item);
         }

         this.dispatcher.onEvent(83, list);
      } else {
         this.dispatcher.onEvent(83, (Object)null);
      }

   }

   /**
    * Builds new Actors that are not stored in any cache, with fields in the order id, name, tileX,
    * kind, tileY, avatar. Event 86 fires only when records exist, so an empty response raises no
    * event.
    */
   private void applyBuildingList(String data) {
      String[] records = TextHelper.splitString(data, "`B1!");
      if(records != null && records.length > 0) {
         Vector list = new Vector(records.length, 4);

         for(int i = 0; i < records.length; ++i) {
            String[] fields = TextHelper.splitString(records[i], "`B2@");
            int ownerId = MathUtil.parseInt(fields[0]);
            Actor actor = new Actor();
            actor.setOwnerId(ownerId);
            actor.setName(fields[1]);
            actor.setTileX(MathUtil.parseInt(fields[2]));
            actor.setKind(MathUtil.parseInt(fields[3]));
            actor.setTileY(MathUtil.parseInt(fields[4]));
            actor.setAvatar(fields[5]);
            list.addElement(actor);
         }

         this.dispatcher.onEvent(86, list);
      }

   }

   /**
    * Hands the raw record strings to event 87 without splitting them into fields.
    */
   private void forwardRanking(String data) {
      String[] records = TextHelper.splitString(data, "`B1!");
      this.dispatcher.onEvent(87, records);
   }

   /**
    * Builds new, uncached team-member Actors with fields in the order id, name, tileY, avatar,
    * tileX, kind, nick tag, health. Event 88 receives the Vector, or null when the response holds
    * no records.
    */
   private void applyTeamList(String data) {
      String[] records = TextHelper.splitString(data, "`B1!");
      if(records != null && records.length > 0) {
         Vector list = new Vector(4, 4);

         for(int i = 0; i < records.length; ++i) {
            String[] fields = TextHelper.splitString(records[i], "`B2@");
            int ownerId = MathUtil.parseInt(fields[0]);
            Actor actor = new Actor();
            actor.setOwnerId(ownerId);
            actor.setName(fields[1]);
            actor.setTileY(MathUtil.parseInt(fields[2]));
            actor.setAvatar(fields[3]);
            actor.setTileX(MathUtil.parseInt(fields[4]));
            actor.setKind(MathUtil.parseInt(fields[5]));
            actor.setNickTag(fields[6]);
            actor.setHealth(MathUtil.parseInt(fields[7]));
            actor.setDead(true);
            list.addElement(actor);
         }

         if(list.size() == 0) {
            this.dispatcher.onEvent(88, (Object)null);
         } else {
            this.dispatcher.onEvent(88, list);
         }
      } else {
         this.dispatcher.onEvent(88, (Object)null);
      }

   }
}
