/*
 * Turns text messages from the game server into model objects or cached resources, and passes each
 * result to an EventListener under a numeric event code. Most handlers split the payload into
 * records on "`B1!" and fields on "`B2@"; the buff, equipment and skill handlers use "#" and "|"
 * instead. Resource handlers decode each record with Codec and store the bytes or Images in the
 * ResourceLoader and ResourceStore tables. handleFightScene also queues commands in a
 * CommandQueue. onRequestDone empties ResourceLoader's pending and net download tables, sends the
 * follow-up 1102/1103 requests over GameScreen's network and signals progress events.
 */
package app.game;

import app.core.EventListener;
import app.game.session.Session;
import app.net.ResponseHandler;
import app.util.Codec;
import app.util.ArrayMap;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.ResourceStore;
import app.util.TextHelper;
import game.sprite.Actor;
import game.sprite.CharacterRole;
import app.model.Item;
import app.model.PlayerStats;
import app.model.Unit;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Protocol packet handler — dispatches game server messages to the listener.
 */
public class PacketHandler implements ResponseHandler {
   /**
    * Every handler calls this listener and none of them checks it for null, so it must be assigned
    * before any message is handled.
    */
   private EventListener dispatcher;
   /**
    * Filled only by handleFightScene: one type 7 command per scene resource, then one type 10
    * command per scene.
    */
   private CommandQueue buffer = new CommandQueue();

   /**
    * Each record needs at least seven fields (indexes 0 to 6), or indexing throws. The result is a
    * Vector of Actors sent as 8002, or null when the split yields no records.
    */
   private void handleGuildList(String param) {
      String[] list = TextHelper.splitString(param, "`B1!");
      if(list.length > 0) {
         Vector actors = new Vector<Actor>(list.length, 4);
         for(int i = 0; i < list.length; i++) {
            String[] act = TextHelper.splitString(list[i], "`B2@");
            Actor actor = new Actor();
            actor.putAttribute("8002_sid", act[0]);
            // Field 1 is optional. When it is empty, the actor gets no "8002_sname" attribute and
            // the display text gets no bracketed prefix.
            if(!act[1].equals("")) {
               actor.putAttribute("8002_sname", act[1]);
            }
            actor.putAttribute("8002_lid", act[2]);
            actor.setOwnerId(MathUtil.parseInt(act[3]));
            actor.setName(act[4]);
            // Field 5 is stored as the tile Y and read back through getTileY for the [l] tag
            // below.
            actor.setTileY(MathUtil.parseInt(act[5]));
            actor.putAttribute("8002_state", act[6]);
            // 显示帮派名称
            StringBuffer strBuf = new StringBuffer();
            if(act[1] != null && !act[1].equals("")) {
               strBuf.append("[c=ffffff][");
               strBuf.append(act[1]);
               strBuf.append("][/c]");
            }
            // 显示等级和名称
            int state = MathUtil.parseInt(act[6]);
            // State 0 selects the paler colour here and adds the gift icon later. Any other state
            // gets plain yellow and no icon.
            if(state == 0) {
               strBuf.append("[c=ffffa3]");
            } else {
               strBuf.append("[c=ffff00]");
            }
            strBuf.append(actor.getDisplayName());
            strBuf.append("[/c]");
            strBuf.append("[l]" + actor.getTileY() + "[/l]");
            if(state == 0) {
               strBuf.append("[i=3]icon/gift.hf[/i]");
            }
            actor.setOverride(strBuf.toString());
            actors.addElement(actor);
         }
         this.dispatcher.onEvent(8002, actors);
      } else {
         this.dispatcher.onEvent(8002, null);
      }
   }

   /**
    * The payload is passed on unparsed as event 8003.
    */
   private void handleNotice(String param) {
      this.dispatcher.onEvent(8003, param);
   }

   /**
    * Builds one CharacterRole per record, which needs at least thirteen fields (indexes 0 to 12).
    * Each role's resources are loaded and its stance sprite is set before the role is added. The
    * Vector is sent as 8005, or null when there are no records.
    */
   private void handleItemList2(String param) {
      String[] list = TextHelper.splitString(param, "`B1!");
      if(list.length > 0) {
         Vector duels = new Vector<CharacterRole>(list.length, 4);
         for(int i = 0; i < list.length; i++) {
            String[] duel = TextHelper.splitString(list[i], "`B2@");
            CharacterRole script = new CharacterRole(0, 0);
            script.setId(MathUtil.parseInt(duel[0]));
            script.setName(duel[1]);
            script.setFace(duel[3]);
            script.setStrength((MathUtil.parseInt(duel[4])));
            script.setDefense((MathUtil.parseInt(duel[5])));
            script.setIntellect((MathUtil.parseInt(duel[6])));
            script.setVitality((MathUtil.parseInt(duel[7])));
            // Field 7 feeds both setVitality and setAttack, and field 8 below feeds both setHonor
            // and setFame.
            script.setAttack((MathUtil.parseInt(duel[7])));
            script.setHonor((MathUtil.parseInt(duel[8])));
            script.setFame((MathUtil.parseInt(duel[8])));
            script.setCourage((MathUtil.parseInt(duel[9])));
            script.setSpeed3((MathUtil.parseInt(duel[10])));
            script.setLuck2((MathUtil.parseInt(duel[11])));
            script.setWeaponName(duel[12]);
            // 有资源路径列表时按列表加载，否则按角色默认资源加载
            if(duel[2] != null && !duel[2].equals("")) {
               String[] str = TextHelper.splitString(duel[2], "|");
               script.setRequiredPaths(str);
               ResourceLoader.loadResources(str, script.getRequiredPaths(), true, 2);
            } else {
               ResourceLoader.loadResources(script, true, 2);
            }
            // Every role takes its stance sprite from entry 0 of GameScreen.skillEffects.
            script.loadStanceSprite(GameScreen.skillEffects[0], true);
            duels.addElement(script);
         }
         this.dispatcher.onEvent(8005, duels);
      } else {
         this.dispatcher.onEvent(8005, null);
      }
   }

   /**
    * Only the record at index 1 is forwarded, as 8007. Nothing is dispatched when the split yields
    * no records.
    */
   private void handleTitleList(String param) {
      String[] list = TextHelper.splitString(param, "`B1!");
      if(list.length > 0) {
         this.dispatcher.onEvent(8007, list[1]);
      }
   }

   /**
    * A payload of "1" passes true to Session.setOnline; any other value, including text that is
    * not a number, passes whatever test against 1 gives for the parsed value. Event 8008 then
    * fires with no payload.
    */
   private void handleAutoFightFlag(String param) {
      // 设置挂机状态
      boolean offline = MathUtil.parseInt(param) == 1;
      Session.getInstance().setOnline(offline);
      this.dispatcher.onEvent(8008, null);
   }

   /**
    * Each record needs four fields: id, name, a value printed before "%", and a count that sets
    * the item total. The Items are sent as 41006, or null when the split is null or empty.
    */
   private void handleRepairList(String param) {
      String[] list = TextHelper.splitString(param, "`B1!");
      if(list != null && list.length > 0) {
         Vector items = new Vector<Item>(list.length, 4);
         for(int i = 0; i < list.length; i++) {
            String[] str = TextHelper.splitString(list[i], "`B2@");
            Item result = new Item();
            result.setId(MathUtil.parseInt(str[0]));
            int number = MathUtil.parseInt(str[3]);
            result.setTotal(number);
            StringBuffer strBuf = new StringBuffer();
            // Example: [7, Sword, 80, 0] becomes "[c=00ff00]Sword80%[/c] ", and [7, Sword, 80, 3]
            // becomes "Sword80%(需修补3)". A negative count gets neither the colour nor the suffix.
            if(number == 0) {
               strBuf.append("[c=00ff00]");
            }
            strBuf.append(str[1]);
            strBuf.append(str[2]);
            strBuf.append("%");
            if(number == 0) {
               strBuf.append("[/c] ");
            }
            if(number > 0) {
               strBuf.append("(需修补" + number + ")");
            }
            result.setDescription(strBuf.toString());
            items.addElement(result);
         }
         this.dispatcher.onEvent(41006, items);
      } else {
         this.dispatcher.onEvent(41006, null);
      }
   }

   /**
    * Field 1 of each record is decoded and saved under the key in field 0. Event 1140 fires once
    * per record, carrying the decoded bytes.
    */
   private void handleRoleImages(String param) {
      String[] range = TextHelper.splitString(param, "`B1!");
      if(range.length > 0) {
         Hashtable list = null;
         Object e = null;
         for(int i = 0; i < range.length; i++) {
            String[] roles = TextHelper.splitString(range[i], "`B2@");
            byte[] name = Codec.decode(roles[1]);
            // Dropping the encoded string as soon as it is decoded lets it be collected while the
            // loop goes on.
            roles[1] = null;
            ResourceStore.saveMapBin(roles[0], name);
            this.dispatcher.onEvent(1140, name);
         }
      }
   }

   /**
    * Only records with exactly two fields and a non-empty payload are used. If the decoded bytes
    * fail to form an Image, the exception is swallowed and the record is skipped. A valid record
    * is cached twice under the same key: once as an Image and once as raw bytes. Event 1141 fires
    * once after the loop, but only if there was at least one record.
    */
   private void handleFightImages(String param) {
      String[] strArray = TextHelper.splitString(param, "`B1!");
      if(strArray.length > 0) {
         Image bufByte = null;
         byte[] buffer = null;
         for(int photo = 0; photo < strArray.length; photo++) {
            String[] img = TextHelper.splitString(strArray[photo], "`B2@");
            if(img != null && img.length == 2 && !img[1].equals("")) {
               String img1 = img[0];
               byte[] bImg = Codec.decode(img[1]);
               img[1] = null;
               Image compatible = null;
               try {
                  compatible = Image.createImage(bImg, 0, bImg.length);
               } catch(Exception ex) {
                  compatible = null;
               }
               if(compatible != null) {
                  ResourceLoader.putCachedImage(img1, compatible);
                  ResourceLoader.rawBytes.put(img1, bImg);
               }
            }
         }
         this.dispatcher.onEvent(1141, null);
      }
   }

   /**
    * Same steps as handleRoleImages, except that each saved record raises event 1146.
    */
   private void handleRoleBinaries(String param) {
      String[] range = TextHelper.splitString(param, "`B1!");
      if(range.length > 0) {
         Hashtable list = null;
         Object e = null;
         for(int i = 0; i < range.length; i++) {
            String[] roles = TextHelper.splitString(range[i], "`B2@");
            byte[] name = Codec.decode(roles[1]);
            roles[1] = null;
            ResourceStore.saveMapBin(roles[0], name);
            this.dispatcher.onEvent(1146, name);
         }
      }
   }

   /**
    * The Image is built only to check that the bytes decode. Records that pass store just their
    * raw bytes in rawBytes, and event 1147 fires once after the loop.
    */
   private void handleFightBinaries(String param) {
      String[] strArray = TextHelper.splitString(param, "`B1!");
      if(strArray.length > 0) {
         Image bufByte = null;
         byte[] buffer = null;
         for(int info = 0; info < strArray.length; info++) {
            String[] img = TextHelper.splitString(strArray[info], "`B2@");
            if(img != null && img.length == 2 && !img[1].equals("")) {
               String img1 = img[0];
               byte[] bImg = Codec.decode(img[1]);
               img[1] = null;
               Image compatible = null;
               try {
                  compatible = Image.createImage(bImg, 0, bImg.length);
               } catch(Exception ex) {
                  compatible = null;
               }
               if(compatible != null) {
                  ResourceLoader.rawBytes.put(img1, bImg);
               }
            }
         }
         this.dispatcher.onEvent(1147, null);
      }
   }

   /**
    * A payload of "0" means no data. Every path ends by dispatching 1102, including when the split
    * yields no records.
    */
   private void handleRoleCache(String param) {
      if(param.equals("0")) {
         dispatcher.onEvent(1102, null);
         return;
      }

      String[] range = TextHelper.splitString(param, "`B1!");
      if(range.length > 0) {
         Hashtable image = null;
         Object file = null;
         Object entry = null;
         for(int i = 0; i < range.length; i++) {
            String[] roles = TextHelper.splitString(range[i], "`B2@");
            // The name is read before the length check, so every record needs at least a first
            // field.
            String name = roles[0];
            if(roles != null && roles.length == 2 && !roles[1].equals("")) {
               byte[] bImg = Codec.decode(roles[1]);
               roles[1] = null;
               // 判断 roleBinCache 是否有相关素材
               if(ResourceLoader.roleBinCache.containsKey(name)) {
                  String camera = (String) ResourceLoader.roleBinCache.get(name);
                  // 放入 缓存
                  if(camera != null && camera.equals("tempCache")) {
                     // Keys take a "role/" prefix, so a name "x" is stored as "role/x".
                     ResourceLoader.putTempBytes("role/" + name, bImg);
                  } else {
                     ResourceLoader.putBytes("role/" + name, bImg);
                  }

                  // 清除缓存
                  ResourceLoader.roleBinCache.removeValue(name);
               } else {
                  // 放入缓存
                  ResourceLoader.putBytes("role/" + name, bImg);
                  // Names that were not requested are also recorded in roleBins. onRequestDone
                  // later passes that table to ResourceStore.storeDownloadedResources.
                  ResourceLoader.roleBins.put("role/" + name, bImg);
               }
            }
         }
      }
      dispatcher.onEvent(1102, null);
   }

   /**
    * Same flow as handleRoleCache, but for images tracked in roleImageCache. Names are trimmed
    * first, and 1103 is always dispatched at the end.
    */
   private void handleRoleImageCache(String param) {
      if(param.equals("0")) {
         dispatcher.onEvent(1103, null);
         return;
      }

      String[] list = TextHelper.splitString(param, "`B1!");
      if(list.length > 0) {
         Image image = null;
         Hashtable compatible = null;
         Object gc = null;
         Object other = null;
         for(int name = 0; name < list.length; name++) {
            String[] s = TextHelper.splitString(list[name], "`B2@");
            String name1 = s[0].trim();
            if(s != null && s.length == 2 && !s[1].equals("")) {
               byte[] bImg = Codec.decode(s[1]);
               s[1] = null;
               Image compatibleImg = null;
               try {
                  compatibleImg = Image.createImage(bImg, 0, bImg.length);
               } catch(Exception ex) {
                  compatibleImg = null;
               }
               // Bytes that do not form an Image are dropped, and their roleImageCache entry is
               // left in place.
               if(compatibleImg == null) {
                  continue;
               }
               // 判断 roleImageCache 是否有相关素材
               if(ResourceLoader.roleImageCache.containsKey(name1)) {
                  // 放入 缓存
                  String string = (String) ResourceLoader.roleImageCache.get(name1);
                  if(string != null && string.equals("tempCache")) {
                     ResourceLoader.putTempRoleImage("role/" + name1, compatibleImg);
                  } else {
                     ResourceLoader.putRoleImage("role/" + name1, compatibleImg);
                  }
                  ResourceLoader.roleImageCache.removeValue(name1);
               } else {
                  // 放入缓存
                  ResourceLoader.putRoleImage("role/" + name1, compatibleImg);
                  // Names that were not requested keep their raw bytes in roleImages next to the
                  // cached Image, for onRequestDone to persist.
                  ResourceLoader.roleImages.put("role/" + name1, bImg);
               }
            }
         }
      }
      dispatcher.onEvent(1103, null);
   }

   /**
    * Each record is a scene id, then a "`B3#" list of resources, each written as
    * "name`B4$payload". Every scene ends with a type 10 command carrying its trimmed id, and event
    * 1105 fires once after all records.
    */
   private void handleFightScene(String param) {
      String[] list = TextHelper.splitString(param, "`B1!");
      if(list.length > 0) {
         Hashtable image = null;
         Object file = null;
         Object entry = null;
         byte[] script = null;
         byte[] map = null;
         Object compatibleImg = null;
         Object gc = null;
         for(int i = 0; i < list.length; i++) {
            String[] roles = TextHelper.splitString(list[i], "`B2@");

            // 存在战场图片 & 动画脚本
            String[] scene = TextHelper.splitString(roles[1], "`B3#");
            for(int j = 0; j < scene.length; j++) {
               String[] str = TextHelper.splitString(scene[j], "`B4$");
               String content = str[0].trim();
               // 图片
               if(str != null && str.length == 2 && !str[1].equals("")) {
                  map = Codec.decode(str[1]);
                  str[1] = null;
                  // Only names containing ".hf" after the first character are turned into Images.
                  // They are stored under "fightscene/" plus the name.
                  if(content.indexOf(".hf") > 0) {
                     try {
                        compatibleImg = Image.createImage(map, 0, map.length);
                     } catch(Exception ex) {
                        compatibleImg = null;
                     }
                     // An undecodable image skips its type 7 command as well, because continue
                     // jumps past the enqueue.
                     if(compatibleImg == null) {
                        continue;
                     }
                     ResourceLoader.putImage("fightscene/" + content, (Image) compatibleImg);
                  }
               }
               // 动画脚本
               buffer.enqueue(7, "fightscene/" + content, map);
            }
            // The bytes of "true" are queued with the scene id after all of that scene's
            // resources.
            buffer.enqueue(10, roles[0].trim(), "true".getBytes());
         } // end for
         this.dispatcher.onEvent(1105, null);
      }
   }

   /**
    * Runs in four passes over ResourceLoader's static tables. Each pass joins names with trailing
    * commas, so ["a", "b"] is sent as "a,b,". Any request sent here, or any net list found, sets
    * hasQuery. Event 5888 always fires last.
    */
   public void onRequestDone() {
      boolean hasQuery = false;
      // ---------- roleImage ----------
      if(ResourceLoader.pendingImageKeys != null &&
              ResourceLoader.pendingImageKeys.size() > 0) {
         StringBuffer buffer = new StringBuffer();
         for(int i = 0; i < ResourceLoader.pendingImageKeys.size(); i++) {
            buffer.append((String) ResourceLoader.pendingImageKeys.elementAt(i));
            buffer.append(",");
         }
         if(buffer.length() > 0) {
            hasQuery = true;
            GameScreen.getNetwork().send(1103, buffer.toString());
         }
         // The pending list is replaced with a new Vector after sending, so the same keys are not
         // requested twice.
         ResourceLoader.pendingImageKeys = new Vector<String>(4, 4);
      }

      // ---------- roleBin ----------
      if(ResourceLoader.pendingRoleKeys != null &&
              ResourceLoader.pendingRoleKeys.size() > 0) {
         StringBuffer buffer1 = new StringBuffer();
         for(int i = 0; i < ResourceLoader.pendingRoleKeys.size(); i++) {
            buffer1.append((String) ResourceLoader.pendingRoleKeys.elementAt(i));
            buffer1.append(",");
         }
         if(buffer1.length() > 0) {
            hasQuery = true;
            GameScreen.getNetwork().send(1102, buffer1.toString());
         }
         ResourceLoader.pendingRoleKeys = new Vector<String>(4, 4);
      }

      // ---------- 下载 roleImage ----------
      StringBuffer buffer = new StringBuffer();
      // 存放 net 资源
      if(ResourceLoader.netRoleImages != null &&
              ResourceLoader.netRoleImages.size() > 0) {
         // netKeys must be non-null whenever netRoleImages has entries.
         for(int i = 0; i < ResourceLoader.netKeys.length; i++) {
            Vector name = (Vector) ResourceLoader.netRoleImages.get("net_" + ResourceLoader.netKeys[i]);
            if(name != null && name.size() > 0) {
               // 开始请求网络
               hasQuery = true;

               for(int j = 0; j < name.size(); j++) {
                  String index = (String) name.elementAt(j);
                  // Each name is cut up to its first "/", so "role/x.png" is sent as "x.png". A
                  // name with no "/" is sent whole.
                  buffer.append(index.substring(index.indexOf("/") + 1));
                  buffer.append(",");
               }
               // The list moves from its "net_" key to a "getnet_" key, and the "net_" key is
               // removed for every netKey even when it held nothing.
               ResourceLoader.netRoleImages.put("getnet_" + ResourceLoader.netKeys[i], name);
            }
            ResourceLoader.netRoleImages.remove("net_" + ResourceLoader.netKeys[i]);
         }

         boolean state = false;
         if(buffer.length() > 0) {
            GameScreen.getNetwork().send(1103, buffer.toString());
         } else {
            state = true;
            dispatcher.onEvent(5997, String.valueOf(2));
         }

         ResourceStore.storeDownloadedResources("roleImg", ResourceLoader.netRoleImages, ResourceLoader.roleImages, state);
         // An emptied roleImages table is swapped for a new Hashtable.
         if(ResourceLoader.roleImages.size() == 0) {
            ResourceLoader.roleImages = new Hashtable();
         }
      }

      // ---------- 下载 roleBin ----------
      StringBuffer buffer1 = new StringBuffer();
      // 存放 net 资源
      if(ResourceLoader.netRoleBins != null) {
         for(int i = 0; i < ResourceLoader.netKeys.length; i++) {
            Vector name = (Vector) ResourceLoader.netRoleBins.get("net_" + ResourceLoader.netKeys[i]);
            if(name != null && name.size() > 0) {
               // 开始请求网络
               hasQuery = true;

               for(int j = 0; j < name.size(); j++) {
                  String index = (String) name.elementAt(j);
                  buffer1.append(index.substring(index.indexOf("/") + 1));
                  buffer1.append(",");
               }
               ResourceLoader.netRoleBins.put("getnet_" + ResourceLoader.netKeys[i], name);
            }
            ResourceLoader.netRoleBins.remove("net_" + ResourceLoader.netKeys[i]);
         }

         boolean binState = false;
         if(buffer1.length() > 0) {
            GameScreen.getNetwork().send(1102, buffer1.toString());
         } else {
            binState = true;
            dispatcher.onEvent(5997, String.valueOf(1));
         }

         ResourceStore.storeDownloadedResources("roleBin", ResourceLoader.netRoleBins, ResourceLoader.roleBins, binState);
         if(ResourceLoader.roleBins.size() == 0) {
            ResourceLoader.roleBins = new Hashtable();
         }
      }

      // If anything was requested, event 5998 fires and network request 10 is issued with no
      // payload.
      if(hasQuery) {
         dispatcher.onEvent(5998, null);
         GameScreen.getNetwork().request(10, null);
      }

      this.dispatcher.onEvent(5888, null);
   }

   /**
    * Records split on "#" and fields on "|". Each record needs seven fields and becomes a Unit of
    * type 7, keyed in the ArrayMap by its field 0 string. The map is sent as 50600, or null when
    * there are no records.
    */
   private void handleBuffList(String param) {
      String[] list = TextHelper.splitString(param, "#");
      if(list.length > 0) {
         ArrayMap buffs = new ArrayMap(4, 4);
         for(int i = 0; i < list.length; i++) {
            String[] str = TextHelper.splitString(list[i], "|");
            if(str != null) {
               Unit script = new Unit(7);
               script.setValue(MathUtil.parseInt(str[0]));
               script.setLabel(str[1]);
               script.setCaption(str[2]);
               script.setTooltip(str[3]);
               script.setAttack((MathUtil.parseInt(str[4])));
               script.setRating((MathUtil.parseInt(str[5])));
               script.setDefense((MathUtil.parseInt(str[6])));
               buffs.put(str[0], script);
            }
         }
         this.dispatcher.onEvent(50600, buffs);
      } else {
         this.dispatcher.onEvent(50600, null);
      }

   }

   /**
    * Each record needs nine fields. Field 2 sets the Unit's constructor argument, and defense is
    * always set to 1 whatever the record says. The map is keyed by field 0 and sent as 50610, or
    * null when there are no records.
    */
   private void handleEquipList(String param) {
      String[] list = TextHelper.splitString(param, "#");
      if(list.length > 0) {
         ArrayMap equipment = new ArrayMap(4, 4);
         for(int i = 0; i < list.length; i++) {
            String[] str = TextHelper.splitString(list[i], "|");
            if(str != null) {
               Unit script = new Unit(MathUtil.parseInt(str[2]));
               script.setValue(MathUtil.parseInt(str[0]));
               script.setLabel(str[1]);
               script.setTooltip(str[3]);
               script.setWeight(MathUtil.parseInt(str[4]));
               script.setAttack(MathUtil.parseInt(str[5]));
               script.setDefense((1));
               script.setTitle(str[6]);
               script.setCaption(str[7]);
               script.setRating(MathUtil.parseInt(str[8]));
               equipment.put(str[0], script);
            }
         }
         this.dispatcher.onEvent(50610, equipment);
      } else {
         this.dispatcher.onEvent(50610, null);
      }
   }

   /**
    * Each record needs eighteen fields and becomes a PlayerStats whose value is always 1. The map
    * is keyed by the id string in field 0 and sent as 50620, or null when there are no records.
    */
   private void handleSkillList(String param) {
      String[] list = TextHelper.splitString(param, "#");
      if(list.length > 0) {
         ArrayMap skills = new ArrayMap(4, 4);
         for(int i = 0; i < list.length; i++) {
            String[] str = TextHelper.splitString(list[i], "|");
            if(str != null) {
               PlayerStats script = new PlayerStats();
               script.setId(MathUtil.parseInt(str[0]));
               script.setName(str[1]);
               script.setBaseHealth((MathUtil.parseInt(str[2])));
               script.setTitle(str[3]);
               script.setLevel((MathUtil.parseInt(str[4])));
               script.setRank((MathUtil.parseInt(str[5])));
               script.setValue(1);
               script.setIcon(str[6]);
               script.setIconPath(str[7]);
               script.setBonusSpirit((MathUtil.parseInt(str[8])));
               script.setLuck2((MathUtil.parseInt(str[9])));
               script.setBonusWill((MathUtil.parseInt(str[10])));
               script.setBonusCharm((MathUtil.parseInt(str[11])));
               script.setBonusFame((MathUtil.parseInt(str[12])));
               script.setBonusHp((MathUtil.parseInt(str[13])));
               script.setTertiary((MathUtil.parseInt(str[14])));
               script.setPrimary((MathUtil.parseInt(str[15])));
               script.setSecondary((MathUtil.parseInt(str[16])));
               script.setLevelCap((MathUtil.parseInt(str[17])));
               skills.put(str[0], script);
            }
         }
         this.dispatcher.onEvent(50620, skills);
      } else {
         this.dispatcher.onEvent(50620, null);
      }
   }

}
