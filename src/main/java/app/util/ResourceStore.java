/*
 * Persists game data in record stores named keyPrefix plus a store constant, and reads it back.
 * Downloaded role and map resources arrive as a Hashtable of name lists keyed by a prefix and a
 * slot name. storeDownloadedResources and storeNetDownloads load the matching slot maps, hand
 * decoded bytes to ResourceLoader, merge cached downloads into the slot maps, and rewrite the
 * per-slot name table through saveNameTable, which loadNameTable reads back. Every small saver and
 * loader except the map-binary pair gets its store from openHandle, whose cached handles stay open
 * until evictExpired or closeHandle closes them. Failures in store calls are caught and come back
 * as null, false or -1, or are dropped.
 */
package app.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ResourceStore
{
   /**
    * Prefix of every store name here. storeDownloadedResources, storeNetDownloads and the
    * name-table methods spell the same text out as a literal, so changing this constant alone
    * would make them use different stores.
    */
   static public final String keyPrefix = "lwsg_";

   static public final String realHeadStore = "realHead";

   static public final String sellThingStore = "sellThing";

   static public final String sellArmingStore = "sellArming";

   static public final String sellCortegeStore = "sellCortege";

   static public final String npcSellListStore = "npcSellList";

   static public final String openCortegeListStore = "openCortegeList";

   /**
    * Unlike the other store names this is not final, so assigning it moves saveIcon, loadIcon and
    * hasIcon to another store.
    */
   static public String iconStore = "icon";

   static public final String fightSceneIdStore = "fight_scene_id";

   static public final String fightSceneStore = "fight_scene";

   static public final String baoListStore = "baoList";

   static public final String versionStore = "version";

   static public final String mapImgNewStore = "mapImg_new";

   static public final String mapBinNewStore = "mapBin_new";

   static public final String roleImgStore = "roleImg";

   static public final String roleBinStore = "roleBin";

   static public final String npcVersionKey = "npcVersionKey";

   static public final String thingVersionKey = "thingVersionKey";

   static public final String armingVersionKey = "armingVersionKey";

   static public final String baoVersionKey = "baoVersionKey";

   static public final String listVersionKey = "listVersionKey";

   static public final String cortegeVersionKey = "cortegeVersionKey";

   static public final String openCortegeVersionKey = "openCortegeVersionKey";

   static public final String pChatKey = "pChatKey";

   static public final String lastContactKey = "lastContactKey";

   static public final String configKey = "config";

   /**
    * Handles opened by openHandle, keyed by full store name. An entry stays open until
    * evictExpired or closeHandle closes and removes it.
    */
   private static Hashtable handleCache = new Hashtable(1);
   /**
    * A cached handle left untouched for more than this many milliseconds (15 seconds) is closed by
    * evictExpired.
    */
   private static final long cacheTimeoutMillis = 15000L;

   /**
    * saveBao and loadBao keep their single record under this one key.
    */
   private static String baoName = "bao";

   /**
    * Applies a download batch to one resource store. files maps a prefix ("rms_", "delay_rms_" or
    * "getnet_") plus a slot name to a Vector of resource names. cachedCopy maps full names to
    * downloaded bytes. The processed lists are removed from files and merged entries are removed
    * from cachedCopy, so both caller tables shrink.
    */
   static public void storeDownloadedResources(String name, Hashtable files,
         Hashtable cachedCopy, boolean roleMustPreload)
   {
      if (files == null || files.size() == 0) return;

      // A non-empty cachedCopy switches on net mode, which also merges "getnet_" lists.
      boolean isGetNet = true;
      if (cachedCopy == null || cachedCopy.size() <= 0) isGetNet = false;

      String[] gameFileNames = null;

      // Map images use the map slot names. Every other store uses the role slot names, and the
      // tables indexed by slot must have the same length.
      if (name.equals(mapImgNewStore)) {
         gameFileNames = ResourceLoader.mapImgNames;
      } else {
         gameFileNames = ResourceLoader.roleNames;
      }

      boolean noDirectInstall = true;
      boolean noNetCache = true;
      boolean allRmsKeys = true;

      // Each flag stays true only while no slot has a list under its prefix. Once a list is found
      // the flag goes false and later slots skip that lookup.
      for (int i = 0; i < gameFileNames.length; i++) {
         if (noDirectInstall) {
            noDirectInstall = (Vector) files.get(new StringBuffer().append("rms_").append(gameFileNames[i]).toString()) == null;
         }
         if (allRmsKeys) {
            allRmsKeys = (Vector) files.get(new StringBuffer().append("delay_rms_").append(gameFileNames[i]).toString()) == null;
         }
         if (noNetCache) {
            noNetCache = (Vector) files.get(new StringBuffer().append("getnet_").append(gameFileNames[i]).toString()) == null;
         }
      }

      // Returns early when nothing relevant is queued. Net mode needs at least one list of any
      // prefix. Preload mode needs an "rms_" or "delay_rms_" list. Plain mode needs an "rms_"
      // list. For example, a batch holding only "getnet_" lists with an empty cachedCopy returns
      // here without opening the store.
      if (isGetNet) {
         if (allRmsKeys && noNetCache && noDirectInstall) return;
      } else if (roleMustPreload) {
         if (allRmsKeys && noDirectInstall) return;
      } else {
         if (noDirectInstall) return;
      }

      // Only the three named stores get a table, and the table is replaced only when net-mode
      // merging happens.
      String[][] fileTable = (String[][]) null;
      if (name.equals(roleBinStore)) {
         fileTable = ResourceLoader.roleBinTable;
      } else if (name.equals(roleImgStore)) {
         fileTable = ResourceLoader.roleImgTable;
      } else if (name.equals(mapImgNewStore)) {
         fileTable = ResourceLoader.mapImgTable;
      }
      boolean isChange = false;
      PersistentStore rms = null;
      try
      {
         Hashtable tempHash = new Hashtable();

         String key = null;

         // Opens the store named "lwsg_" plus name, which holds one map per slot name.
         rms = PersistentStore.openSafely(new StringBuffer().append(
               "lwsg_").append(name).toString(), false);

         if (rms != null) {
            for (int i = 0; i < gameFileNames.length; i++) {
               // Reads and removes the immediate list for this slot. The delayed and net lists are
               // read in net mode, the delayed list alone in preload mode, and in plain mode those
               // lists are left in files.
               String[] unPackInstall = TextHelper.toStringArray((Vector) files.get(new StringBuffer().append("rms_").append(gameFileNames[i]).toString()));
               files.remove(new StringBuffer().append("rms_").append(gameFileNames[i]).toString());

               String[] packInstall = (String[]) null;
               String[] netCacheOrphan = (String[]) null;

               if (isGetNet) {
                  packInstall = TextHelper.toStringArray((Vector) files.get(new StringBuffer().append("delay_rms_").append(gameFileNames[i]).toString()));
                  files.remove(new StringBuffer().append("delay_rms_").append(gameFileNames[i]).toString());

                  netCacheOrphan = TextHelper.toStringArray((Vector) files.get(new StringBuffer().append("getnet_").append(gameFileNames[i]).toString()));
                  files.remove(new StringBuffer().append("getnet_").append(gameFileNames[i]).toString());
               } else if (roleMustPreload) {
                  packInstall = TextHelper.toStringArray((Vector) files.get(new StringBuffer().append("delay_rms_").append(gameFileNames[i]).toString()));
                  files.remove(new StringBuffer().append("delay_rms_").append(gameFileNames[i]).toString());
               }

               tempHash = new Hashtable();

               // Loads the slot's stored map only when at least one list for this slot has
               // entries.
               if (((unPackInstall != null) && (unPackInstall.length > 0)) || ((netCacheOrphan != null) && (netCacheOrphan.length > 0)) || ((packInstall != null) && (packInstall.length > 0))) {
                  rms.loadMap(gameFileNames[i], tempHash);

                  if ((unPackInstall != null) && (unPackInstall.length > 0)) {
                     for (int j = 0; j < unPackInstall.length; j++) {
                        // A failing entry is skipped so the remaining entries still load. For
                        // example, a name absent from the slot map gives null bytes, and b.length
                        // then throws.
                        try {
                           if (name.equals(roleBinStore)) {
                              // Role entries are looked up by the text after the first "/":
                              // "12/head.png" looks up "head.png". A name without "/" gives
                              // indexOf -1, so substring(0) keeps the whole name.
                              byte[] b = (byte[]) tempHash.get(unPackInstall[j].substring(unPackInstall[j].indexOf("/") + 1));

                              ResourceLoader.setRoleBin(unPackInstall[j], b);
                           } else if (name.equals(roleImgStore)) {
                              byte[] b = (byte[]) tempHash.get(unPackInstall[j].substring(unPackInstall[j].indexOf("/") + 1));

                              javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(b, 0, b.length);
                              ResourceLoader.setRoleImage(unPackInstall[j], img);
                           } else if (name.equals(mapImgNewStore)) {
                              // Map images are stored under their full name, so no prefix is cut
                              // here.
                              byte[] b = (byte[]) tempHash.get(unPackInstall[j]);

                              javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(b, 0, b.length);
                              ResourceLoader.setMapImage(unPackInstall[j], img);
                           }
                        }
                        catch (Exception localException)
                        {
                        }
                     }

                  }

                  // In net mode the delayed list is loaded into ResourceLoader the same way as the
                  // immediate list.
                  if (isGetNet) {
                     if ((packInstall != null) && (packInstall.length > 0)) {
                        for (int j = 0; j < packInstall.length; j++) {
                           try {
                              if (name.equals(roleBinStore)) {
                                 byte[] b = (byte[]) tempHash.get(packInstall[j].substring(packInstall[j].indexOf("/") + 1));

                                 ResourceLoader.setRoleBin(packInstall[j], b);
                              } else if (name.equals(roleImgStore)) {
                                 byte[] b = (byte[]) tempHash.get(packInstall[j].substring(packInstall[j].indexOf("/") + 1));

                                 javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(b, 0, b.length);
                                 ResourceLoader.setRoleImage(packInstall[j], img);
                              } else if (name.equals(mapImgNewStore)) {
                                 byte[] b = (byte[]) tempHash.get(packInstall[j]);

                                 javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(b, 0, b.length);
                                 ResourceLoader.setMapImage(packInstall[j], img);
                              }
                           }
                           catch (Exception localException1) {
                           }
                        }
                     }
                     // Merges downloaded bytes into the slot map. Each entry is taken out of
                     // cachedCopy by its full name and stored under its shortened name.
                     if ((netCacheOrphan != null) && (netCacheOrphan.length > 0)) {
                        isChange = true;
                        for (int j = 0; j < netCacheOrphan.length; j++) {
                           byte[] nb = (byte[]) cachedCopy.get(netCacheOrphan[j]);
                           cachedCopy.remove(netCacheOrphan[j]);
                           netCacheOrphan[j] = netCacheOrphan[j].substring(netCacheOrphan[j].indexOf("/") + 1);

                           if (nb != null)
                              tempHash.put(netCacheOrphan[j], nb);
                           else {
                              // A name with no downloaded bytes becomes "", which saveNameTable
                              // skips when writing the name table.
                              netCacheOrphan[j] = "";
                           }
                        }
                        // Writes back the whole slot map, holding the old entries plus the merged
                        // ones.
                        rms.saveMap(gameFileNames[i], tempHash);

                        // Row i of the working table gets the shortened names. The table is
                        // published and saved only after the store closes.
                        fileTable = ResourceLoader.replaceRow(fileTable, i, netCacheOrphan);
                     }

                   }
                 else if ((roleMustPreload) && 
                         (packInstall != null) && (packInstall.length > 0)) {
                           // Without a cache, roleMustPreload loads the delayed list now as well.
                           for (int j = 0; j < packInstall.length; j++) {
                             try {
                               if (name.equals(roleBinStore)) {
                                 byte[] b = (byte[]) tempHash.get(packInstall[j].substring(packInstall[j].indexOf("/") + 1));

                                 ResourceLoader.setRoleBin(packInstall[j], b);
                               } else if (name.equals(roleImgStore)) {
                                 byte[] b = (byte[]) tempHash.get(packInstall[j].substring(packInstall[j].indexOf("/") + 1));

                                 javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(b, 0, b.length);
                                 ResourceLoader.setRoleImage(packInstall[j], img);
                               } else if (name.equals(mapImgNewStore)) {
                                 byte[] b = (byte[]) tempHash.get(packInstall[j]);

                                 javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(b, 0, b.length);
                                 ResourceLoader.setMapImage(packInstall[j], img);
                               }
                             }
                             catch (Exception localException2)
                             {
                             }
                           }
                         }
               }
             }
           }

         tempHash = null;
         rms.close();
         // isChange is set only by a net-mode merge. It installs the new table in the matching
         // ResourceLoader field and persists it under the "_name" store.
         if (isChange) {
            if (name.equals(roleBinStore))
               ResourceLoader.roleBinTable = fileTable;
            else if (name.equals(roleImgStore))
               ResourceLoader.roleImgTable = fileTable;
            else if (name.equals(mapImgNewStore)) {
               ResourceLoader.mapImgTable = fileTable;
            }
            saveNameTable(name, fileTable);
         }
       }
       catch (Exception localException)
       {
          // After an exception the store is closed and the table is not published. Lists already
          // removed from files stay removed.
          try {
             if (rms != null) rms.close();
          } catch (Exception e1) {
          }
       }
    }

   /**
    * Merges "getnet_" lists for map-image slots from cachedCopy into the store, like the net-mode
    * merge above. Slot names and the starting table always come from the map-image fields,
    * whatever name is passed; name only picks the store and the name table to write.
    */
   static public void storeNetDownloads(String name, Hashtable files, Hashtable cachedCopy)
   {
      if (files == null || files.size() == 0) return;
      String[] gameFileNames = null;

      gameFileNames = ResourceLoader.mapImgNames;

      String[][] fileTable = (String[][]) null;
      String[][] fileTable1 = ResourceLoader.mapImgTable;

      boolean netCacheOrphan = false;
      PersistentStore rms = null;
      try
      {
         Hashtable tempHash = new Hashtable();

         String key = null;

         rms = PersistentStore.openSafely(new StringBuffer().append(
               "lwsg_").append(name).toString(), false);

         if (rms != null) {
            for (int i = 0; i < gameFileNames.length; i++) {
               // Reads and removes this slot's net list. Slots without entries leave the stored
               // map untouched.
               String[] packInstall = TextHelper.toStringArray((Vector) files.get(new StringBuffer().append("getnet_").append(gameFileNames[i]).toString()));
               files.remove(new StringBuffer().append("getnet_").append(gameFileNames[i]).toString());

               tempHash = new Hashtable();

               if (packInstall != null && packInstall.length > 0) {
	                  rms.loadMap(gameFileNames[i], tempHash);
	
	                  if (packInstall != null && packInstall.length > 0) {
	                     netCacheOrphan = true;
	                     for (int j = 0; j < packInstall.length; j++) {
	                        // Bytes are keyed by full name and stored under the text after the
	                        // first "/": "3/tile.png" is stored as "tile.png". A name with no
	                        // bytes is blanked to "".
	                        byte[] nb = (byte[]) cachedCopy.get(packInstall[j]);
	                        cachedCopy.remove(packInstall[j]);	
	                        packInstall[j] = packInstall[j].substring(packInstall[j].indexOf("/") + 1);

	                        if (nb != null)
	                           tempHash.put(packInstall[j], nb);
	                        else {
	                           packInstall[j] = "";
	                        }
	                     }
	                     // saveMap rewrites the slot's whole map, old entries included.
	                     rms.saveMap(gameFileNames[i], tempHash);
	
	                     // The working copy of the map table gets the shortened names as row i.
	                     fileTable1 = ResourceLoader.replaceRow(fileTable1, i, packInstall);
	                  }

	                   
               }
             }  
           }

         tempHash = null;
         rms.close();
       }
      catch (Exception localException)
      {
         try {
            if (rms != null) rms.close();
         } catch (Exception e1) {
         }
      }

      // Runs after the try. If a later slot failed, rows already replaced are still published to
      // ResourceLoader.mapImgTable and saved.
      if (netCacheOrphan) {
         ResourceLoader.mapImgTable = fileTable1;
	 saveNameTable(name, fileTable1);
      }
   }

   // Writes each slot's non-empty names, separator-joined, to the "_name" store.
   static public void saveNameTable(String paramName, String[][] paramTable)
   {
      String[] gameFileNames = null;

      if (paramName.equals(mapImgNewStore)) {
         gameFileNames = ResourceLoader.mapImgNames;
      } else {
         gameFileNames = ResourceLoader.roleNames;
      }

      // One buffer per slot. Slots whose row is null or empty keep an empty buffer, which is still
      // written as an empty record.
      StringBuffer[] tempHash = new StringBuffer[gameFileNames.length];
      for (int i = 0; i < gameFileNames.length; i++) {
         tempHash[i] = new StringBuffer();
      }
      for (int i = 0; i < gameFileNames.length; i++) {
         // paramTable needs a row entry for every slot. These loops run before the try, so a null
         // or shorter table throws out of this method.
         if ((paramTable[i] == null) || (paramTable[i].length == 0)) {
            continue;
         }
	 for (int j = 0; j < paramTable[i].length; j++) {
	    // Each kept name is followed by the separator, so the row {"a.png", "", null, "b.png"}
	    // becomes "a.png", separator, "b.png", separator.
	    if ((paramTable[i][j] == null) || (paramTable[i][j].equals("")))
               continue; 
            tempHash[i].append(paramTable[i][j]);
	    tempHash[i].append(TextHelper.lineBreak);
         }
      }
      PersistentStore rms = null;
      try {
         // Names go to a store separate from the data, named with a "_name" suffix. The reset
         // methods delete this store too.
         rms = PersistentStore.openSafely(new StringBuffer().append(
            "lwsg_").append(paramName).append("_name").toString(), false);

         if (rms != null) {
	    for (int i = 0; i < gameFileNames.length; i++) {
               // getBytes() uses the platform default encoding, and loadNameTable decodes with the
               // same default.
               rms.put(gameFileNames[i], tempHash[i].toString().getBytes());
            }
         }
         rms.close();
       }
      catch (Exception localException)
      {
         try {
            if (rms != null) rms.close();
         } catch (Exception e1) {
         }
      }
   }

   /**
    * Rebuilds the per-slot name table written by saveNameTable, choosing slot names by the same
    * rule.
    */
   static public String[][] loadNameTable(String paramName)
   {
      String[] gameFileNames = null;

      if (paramName.equals(mapImgNewStore)) {
         gameFileNames = ResourceLoader.mapImgNames;
      } else {
         gameFileNames = ResourceLoader.roleNames;
      }
      // Rows stay null for slots with no record or an empty record, and for every slot if the
      // store fails to open or read.
      String[][] fileTable = new String[gameFileNames.length][];
      PersistentStore rms = null;
      try
      {
         rms = PersistentStore.openSafely(new StringBuffer().append(
            "lwsg_").append(paramName).append("_name").toString(), false);

         if (rms != null) {
	    for (int i = 0; i < gameFileNames.length; i++) {
              byte[] key = rms.get(gameFileNames[i]);
              if ((key != null) && (key.length > 0)) {
                 String s = new String(key);
                 // Splits on the same separator that saveNameTable appended after each name.
                 fileTable[i] = TextHelper.splitString(s, String.valueOf(TextHelper.lineBreak));
              }
            }
         }
         rms.close();
       }
      catch (Exception localException)
      {
         try {
            if (rms != null) rms.close();
         } catch (Exception e1) {
         }
      }
      return fileTable;
    }

   /**
    * Closes and drops every cached handle whose last touch is more than cacheTimeoutMillis ago.
    * With a touch at 1000 ms, a call at 16001 ms sees 15001 > 15000 and closes it, while a call at
    * 16000 ms keeps it.
    */
   static public void evictExpired()
   {
      PersistentStore store = null;
      String key = null;
      for (Enumeration enu = handleCache.keys(); enu.hasMoreElements(); ) {
         key = (String) enu.nextElement();
	 store = (PersistentStore) handleCache.get(key);
	 if ((store != null) && (System.currentTimeMillis() - store.getLastTouched() > cacheTimeoutMillis)) {
            store.close();
	    store = null;
            handleCache.remove(key);
         }
      }
   }

   /**
    * Closes and forgets a cached handle so the next openHandle opens the store afresh. Unknown
    * names are ignored.
    */
   static public void closeHandle(String name)
   {
      String key = name;
      if (handleCache.containsKey(key)) {
         ((PersistentStore) handleCache.get(key)).close();
         handleCache.remove(key);
      }
   }

   /**
    * Returns the cached handle for the full store name and touches it, which restarts its eviction
    * timer. Otherwise it opens the store and caches it. A store that fails to open is not cached,
    * so each call retries and returns null.
    */
   static public PersistentStore openHandle(String name)
   {
      String key = name;
      if (handleCache.containsKey(key)) {
         ((PersistentStore) handleCache.get(key)).touch();
	 return (PersistentStore) handleCache.get(key);
      }
      PersistentStore handle = PersistentStore.openSafely(name, false);
      if (handle != null) {
         handleCache.put(key, handle);
      }
      return handle;
   }

   /**
    * Each row is [key, value]. The value is stored as UTF-8 under the key. An exception, for
    * example from a row shorter than two, stops the rest silently, while rows already put stay
    * stored.
    */
   static public void saveNpcSellList(String[][] sells)
   {
       try {
           if (sells == null) return;
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.npcSellListStore); 
           if (rms != null) {
               for (int i = 0; i < sells.length; i++) {
                   rms.put(sells[i][0],sells[i][1].getBytes("UTF-8"));
               }
           }
       } catch (Exception e) {
       }
   }

   /**
    * Returns the stored text for the key, or null when the store or record is missing or the read
    * fails.
    */
   static public String getNpcSell(String npcid) {
       byte[] str = null;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.npcSellListStore); 
           if (rms != null) {
               str = rms.get(npcid);
           }
       } catch (Exception e) {
       }
       if (str == null) return null;
       try {
           return new String(str, "UTF-8");
       } catch (Exception e) {
           // Falls back to the platform encoding only when decoding as UTF-8 throws.
           return new String(str);
       }
   }

   /**
    * Same row layout and failure behaviour as saveNpcSellList, in the open cortege list store.
    */
   static public void saveOpenCortegeList(String[][] sells)
   {
       try {
           if (sells == null) return;
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.openCortegeListStore); 
           if (rms != null) {
               for (int i = 0; i < sells.length; i++) {
                   rms.put(sells[i][0],sells[i][1].getBytes("UTF-8"));
               }
           }
       } catch (Exception e) {
       }
   }

   static public String getOpenCortege(String id)
   {
       byte[] str = null;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.openCortegeListStore); 
           if (rms != null) {
               str = rms.get(id);
           }
       } catch (Exception e) {
       }
       if (str == null) return null;
       try {
           return new String(str, "UTF-8");
       } catch (Exception e) {
           return new String(str);
       }
   }

   /**
    * Reports false for a null id, a missing store or any failure.
    */
   static public boolean hasOpenCortege(String id) {
       if (id == null) return false;
       boolean ret = false;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.openCortegeListStore); 
           if (rms != null) {
               ret = rms.containsKey(id);
           }
       } catch (Exception e) {
       }
       return ret;
   }

   static public void saveSellThing(String[][] sells)
   {
       try {
           if (sells == null) return;
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.sellThingStore); 
           if (rms != null) {
               for (int i = 0; i < sells.length; i++) {
                   rms.put(sells[i][0],sells[i][1].getBytes("UTF-8"));
               }
           }
       } catch (Exception e) {
       }
   }

   /**
    * A missing record passes null to the String constructor. The exception is caught, so the
    * result is null, as it is for a missing store.
    */
   static public String getSellThing(String npcid) {
       String str = null;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.sellThingStore); 
           if (rms != null) {
               str = new String(rms.get(npcid),"UTF-8");
           }
       } catch (Exception e) {
       }
       return str;
   }

   /**
    * Stores [key, value] rows as UTF-8 in the sell arming store, stopping silently at the first
    * failure.
    */
   static public void saveSellArming(String[][] sells)
   {
       try {
           if (sells == null) return;
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.sellArmingStore); 
           if (rms != null) {
               for (int i = 0; i < sells.length; i++) {
                   rms.put(sells[i][0],sells[i][1].getBytes("UTF-8"));
               }
           }
       } catch (Exception e) {
       }
   }

   /**
    * Stores [key, value] rows as UTF-8 in the sell cortege store, the store getSellCortege reads.
    */
   static public void saveSellCortege(String[][] sells)
   {
       try {
           if (sells == null) return;
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.sellCortegeStore); 
           if (rms != null) {
               for (int i = 0; i < sells.length; i++) {
                   rms.put(sells[i][0],sells[i][1].getBytes("UTF-8"));
               }
           }
       } catch (Exception e) {
       }
   }

   static public String getSellCortege(String npcid) {
       String str = null;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.sellCortegeStore); 
           if (rms != null) {
               str = new String(rms.get(npcid),"UTF-8");
           }
       } catch (Exception e) {
       }
       return str;
   }

   /**
    * Returns what put returns for the single bao record, or -1 if the store is missing or encoding
    * or writing throws.
    */
   static public int saveBao(String paramB)
   {
       int ret = -1;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.baoListStore);
           if (rms != null) {
               ret = rms.put(ResourceStore.baoName,paramB.getBytes("UTF-8"));
           }
       } catch (Exception e) {
       }
       return ret;
   }

   /**
    * Returns null when the store or record is missing, since decoding a null record throws and is
    * caught.
    */
   static public String loadBao() {
       String ret = null;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.baoListStore);
           if (rms != null) {
               ret = new String(rms.get(ResourceStore.baoName),"UTF-8");
           }
       } catch (Exception e)
       {
       }
       return ret;
   }

   /**
    * Stores raw bytes under the key in the real head store. The result is put's return value, or
    * -1 on failure.
    */
   static public int saveRealHead(String key, byte[] paramB)
   {
       int ret = -1;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.realHeadStore);
           if (rms != null) {
               ret = rms.put(key,paramB);
           }
       } catch (Exception e) {
       }
       return ret;
   }

   static public byte[] loadRealHead(String key) {
       byte[] ret = null;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.realHeadStore);
           if (rms != null) {
               ret = rms.get(key);
           }
       } catch (Exception e)
       {
       }
       return ret;
   }

   static public byte[] loadIcon(String key)
   {
       byte[] ret = null;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.iconStore);
           if (rms != null) {
               ret = rms.get(key);
           }
       } catch (Exception e) {
       }
       return ret;
   }

   /**
    * The has* checks report only whether the key exists. They return false on null keys and on
    * every failure.
    */
   static public boolean hasRealHead(String key) {
       if (key == null) return false;
       boolean ret = false;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.realHeadStore);
           if (rms != null) {
               ret = rms.containsKey(key);
           }
       } catch (Exception e) {
       }
       return ret;
   }

   static public boolean hasIcon(String key) {
       if (key == null) return false;
       boolean ret = false;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.iconStore);
           if (rms != null) {
               ret = rms.containsKey(key);
           }
       } catch (Exception e) {
       }
       return ret;
   }

   /**
    * Deletes the map-image data store, the name store, and the "idx" store paired with each. The
    * in-memory table is then cleared to null rows, one per map slot, so memory and storage agree.
    */
   static public void resetMapImages() {
       PersistentStore.delete(keyPrefix + mapImgNewStore);
       PersistentStore.delete(keyPrefix + mapImgNewStore + "idx");
       PersistentStore.delete(keyPrefix + mapImgNewStore + "_name");
       PersistentStore.delete(keyPrefix + mapImgNewStore + "_nameidx");
       ResourceLoader.mapImgTable = new String[ResourceLoader.mapImgNames.length][];
   }

   /**
    * Opens and closes the map-binary store on every call instead of using the handle cache, so no
    * handle is left open.
    */
   static public int saveMapBin(String key, byte[] paramB) {
       int ret = -1;
       PersistentStore rms = null;
       try {
           rms = PersistentStore.openSafely(keyPrefix + mapBinNewStore,false);
           if (rms != null) {
               ret = rms.put(key,paramB);
               rms.close();
           }
       } catch (Exception e) {
           try {
               if (rms != null) rms.close();
           } catch (Exception e1)
           {
           }
       }
       return ret;
   }

   static public byte[] loadMapBin(String key) {
       byte[] ret = null;
       PersistentStore rms = null;
       try {
           rms = PersistentStore.openSafely(keyPrefix + mapBinNewStore,false);
           if (rms != null) {
               ret = rms.get(key);
               rms.close();
           }
       } catch (Exception e) {
           try {
               if (rms != null) rms.close();
           }
           catch (Exception e1) {
           }
           // Any failure yields null, the same result as a missing record.
           return null;
       }
       return ret;
   }

   /**
    * Deletes the "mapBin", "mapImg" and "fight_frame" stores and their "idx" companions. No other
    * method in this class reads or writes those store names.
    */
   static public void clearLegacyMapBin() {
       PersistentStore.delete(keyPrefix + "mapBin");
       PersistentStore.delete(keyPrefix + "mapBin" + "idx");
       PersistentStore.delete(keyPrefix + "mapImg");
       PersistentStore.delete(keyPrefix + "mapImg" + "idx");
       PersistentStore.delete(keyPrefix + "fight_frame");
       PersistentStore.delete(keyPrefix + "fight_frame" + "idx");
   }

   /**
    * Removes only the map-binary store and its index. Unlike the reset methods there is no name
    * store or table to clear.
    */
   static public void clearMapBinNew()
   {
       PersistentStore.delete(keyPrefix + mapBinNewStore);
       PersistentStore.delete(keyPrefix + mapBinNewStore + "idx");
   }


   /**
    * Same reset as resetMapImages, applied to role images and sized by the role slot names.
    */
   static public void resetRoleImages() {
       PersistentStore.delete(keyPrefix + roleImgStore);
       PersistentStore.delete(keyPrefix + roleImgStore + "idx");
       PersistentStore.delete(keyPrefix + roleImgStore + "_name");
       PersistentStore.delete(keyPrefix + roleImgStore + "_nameidx");
       ResourceLoader.roleImgTable = new String[ResourceLoader.roleNames.length][];
   }

   static public int saveIcon(String key, byte[] paramB)
   {
       int ret = -1;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.iconStore);
           if (rms != null) {
               ret = rms.put(key,paramB);
           }
       } catch (Exception e) {
       }
       return ret;
   }

   static public int saveFightScene(String key, byte[] paramB)
   {
       int ret = -1;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.fightSceneStore);
           if (rms != null) {
               ret = rms.put(key,paramB);
           }
       } catch (Exception e) {
       }
       return ret;
   }

   static public byte[] loadFightScene(String key) {
       byte[] ret = null;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.fightSceneStore);
           if (rms != null) {
               ret = rms.get(key);
           }
       } catch (Exception e)
       {
       }
       return ret;
   }

   static public int saveFightSceneId(String key, byte[] paramB)
   {
       int ret = -1;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.fightSceneIdStore);
           if (rms != null) {
               ret = rms.put(key,paramB);
           }
       } catch (Exception e) {
       }
       return ret;
   }

   static public boolean hasFightSceneId(String key) {
       if (key == null) return false;
       // "0" and "9" count as present without opening the store.
       if (key.equals("0") || key.equals("9")) return true;
       boolean ret = false;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.fightSceneIdStore);
           if (rms != null) {
               ret = rms.containsKey(key);
           }
       } catch (Exception e) {
       }
       return ret;
   }

   static public boolean hasFightScene(String key) {
       if (key == null) return false;
       boolean ret = false;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.fightSceneStore);
           if (rms != null) {
               ret = rms.containsKey(key);
           }
       } catch (Exception e) {
       }
       return ret;
   }

   /**
    * Same reset as resetMapImages, applied to role binaries and sized by the role slot names.
    */
   static public void resetRoleBins() {
       PersistentStore.delete(keyPrefix + roleBinStore);
       PersistentStore.delete(keyPrefix + roleBinStore + "idx");
       PersistentStore.delete(keyPrefix + roleBinStore + "_name");
       PersistentStore.delete(keyPrefix + roleBinStore + "_nameidx");
       ResourceLoader.roleBinTable = new String[ResourceLoader.roleNames.length][];
   }

   static public int saveRoleBin(String key, byte[] paramB) {
       int ret = -1;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.roleBinStore);
           if (rms != null) {
               // Unlike the other savers this calls addRecord rather than put. The result is its
               // return value, or -1.
               ret = rms.addRecord(key,paramB);
           }
       } catch (Exception e)
       {
       }
       return ret;
   }

   static public int saveLastContact(String key, byte[] paramB) {
       int ret = -1;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.lastContactKey);
           if (rms != null) {
               ret = rms.put(key,paramB);
           }
       } catch (Exception e) {
       }
       return ret;
   }

   static public byte[] loadLastContact(String key) {
       byte[] ret = null;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.lastContactKey);
           if (rms != null) {
               ret = rms.get(key);
           }
       } catch (Exception e) {
           // Failures return null, the same as a missing store or record.
           return null;
       }
       return ret;
   }

   static public int savePChat(String key, byte[] paramB) {
       int ret = -1;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.pChatKey);
           if (rms != null) {
               ret = rms.put(key,paramB);
           }
       } catch (Exception e) {
       }
       return ret;
   }

   static public byte[] loadPChat(String key) {
       byte[] ret = null;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.pChatKey);
           if (rms != null) {
               ret = rms.get(key);
           }
       } catch (Exception e) {
       }
       return ret;
   }

   static public int saveConfig(UnitRecord config) {
       int ret = -1;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.configKey);
           if (rms != null) {
               // The record key equals the store's own name part, so the config lives under
               // "config" in the store "lwsg_config".
               ret = rms.put(ResourceStore.configKey, config.toBytes());
           }
       } catch (Exception e) {
       }
       return ret;
   }

   static public UnitRecord loadConfig() {
       byte[] bytes = null;
       try {
           PersistentStore rms = openHandle(keyPrefix + ResourceStore.configKey);
           if (rms != null) {
               bytes = rms.get(ResourceStore.configKey);
           }
       } catch (Exception e) {
           bytes = null;
       }
       // fromBytes receives null when the store or record is missing or the read failed, and the
       // result depends on how UnitRecord handles that.
       return UnitRecord.fromBytes(bytes);
   }

}
