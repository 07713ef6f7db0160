/*
 * Parses delimited text responses into cached game objects and account settings, and reports each
 * finished update to an event listener. Records are split on "`B1!" and their fields on "`B2@".
 * Each field is either converted with MathUtil.parseInt or kept as text, then copied by setters
 * onto Unit, Modifiers, FlagSet or PlayerStats objects. The group loaders first mark the cached
 * keys of their types, then parse, then delete the marked keys that were not listed again, so the
 * shared static caches GameScreen.mailCache and GameScreen.roles follow the latest full list. The
 * settings methods write straight to the Session account, while the single-record methods add or
 * replace one entry.
 */
package app.game;

import app.core.EventListener;
import app.model.FlagSet;
import app.model.Modifiers;
import app.model.PlayerStats;
import app.model.Unit;
import game.session.Session;
import app.net.ResponseHandler;
import app.util.MathUtil;
import app.util.TextHelper;

import java.util.Enumeration;
import java.util.Hashtable;

public class PacketHandler
  implements ResponseHandler
{
  /**
   * Receives the Modifiers built by loadGroupOne through addModifier, together with each record's
   * position in the update.
   */
  private GameScreen state;
  /**
   * Notified after each update with a fixed code (310 to 314, 330 or 333); only loadRecord passes
   * an object with the event.
   */
  private EventListener dispatcher;

  /**
   * Parses a full list of type 1 to 3 records. Each record becomes a Modifiers whose type comes
   * from field 4, and it is handed to the screen rather than put in a cache. Afterwards the
   * mailCache entries of types 1 to 3 whose keys were not named in any record's field 0 are
   * deleted, and event 310 fires.
   */
  private void loadGroupOne(String data)
  {
    // Keys of the cached entries of these types; those the update does not list again are removed afterwards
    Hashtable drop = new Hashtable();
    if (GameScreen.mailCache != null) {
      for (int i = 0; i < GameScreen.mailCache.size(); i++) {
        Unit item = (Unit)GameScreen.mailCache.valueAt(i);
        if ((item.getType() == 1) || 
          (item.getType() == 2) || 
          (item.getType() == 3))
        {
          drop.put(GameScreen.mailCache.keyAt(i), GameScreen.mailCache.keyAt(i));
        }
      }
    }
    String[] entries = TextHelper.splitString(data, "`B1!");
    Modifiers mod;
    if (entries.length > 0) {
      for (int j = 0; j < entries.length; j++) {
        // indexOf must be greater than zero, so a record with no separator, or one that starts
        // with it (for example "`B2@x", which gives 0), is skipped.
        if (entries[j].indexOf("`B2@") > 0) {
          String[] parts = TextHelper.splitString(entries[j], "`B2@");
          // Fields are read up to index 14, so each accepted record is expected to carry at least
          // 15 fields.
          if (parts.length > 1) {
            int exp = MathUtil.parseInt(parts[4]);
            // Hashtable.contains searches values, and each marked key was stored as its own value,
            // so this finds the key and un-marks it, which keeps that cached entry.
            if (drop.contains(parts[0]))
              drop.remove(parts[0]);
            mod = new Modifiers(exp);
            mod.setId(MathUtil.parseInt(parts[0]));
            mod.setSlot(MathUtil.parseInt(parts[1]));
            mod.setName(parts[2]);
            mod.setLevel(MathUtil.parseInt(parts[3]));

            mod.setBonus(MathUtil.parseInt(parts[5]));
            mod.setExtra(MathUtil.parseInt(parts[6]));

            mod.setDuration(MathUtil.parseInt(parts[7]));

            mod.setStrength(MathUtil.parseInt(parts[8]));
            mod.setAgility(MathUtil.parseInt(parts[9]));
            mod.setLuck(MathUtil.parseInt(parts[10]));
            mod.setWeight(MathUtil.parseInt(parts[11]));
            mod.setCaption(parts[12]);
            mod.setTooltip(parts[13]);
            mod.setPriority(MathUtil.parseInt(parts[14]));
            this.state.addModifier(mod, j);
          }
        }
      }
    }
    // Deletion waits until every record has been parsed, so any record in the update can still
    // un-mark a key.
    if (drop.size() != 0) {
      Enumeration values = drop.keys();
      while (values.hasMoreElements()) {
        GameScreen.mailCache.removeKey(values.nextElement());
      }
    }
    // Fires even when the data held no usable records, after the cache has been trimmed.
    this.dispatcher.onEvent(310, null);
  }

  /**
   * Same mark, parse and trim pattern for type 5 entries in roles. Each record becomes a Unit(5)
   * stored under its parsed id, and fields 7 to 10 are not read. Event 311 fires at the end.
   */
  private void loadGroupFive(String data)
  {
    Hashtable drop = new Hashtable();
    if (GameScreen.roles != null) {
      for (int i = 0; i < GameScreen.roles.size(); i++) {
        Unit item = (Unit)GameScreen.roles.valueAt(i);
        if (item.getType() == 5) {
          drop.put(GameScreen.roles.keyAt(i), GameScreen.roles.keyAt(i));
        }

      }

    }

    String[] entries = TextHelper.splitString(data, "`B1!");
    Unit item;
    if (entries.length > 0) {
      for (int j = 0; j < entries.length; j++) {
        if (entries[j].indexOf("`B2@") > 0) {
          String[] parts = TextHelper.splitString(entries[j], "`B2@");
          if (parts.length > 1) {
            MathUtil.parseInt(parts[4]);
            if (drop.contains(parts[0]))
              drop.remove(parts[0]);
            item = new Unit(5);
            item.setId(MathUtil.parseInt(parts[0]));
            item.setSlot(MathUtil.parseInt(parts[1]));
            item.setName(parts[2]);

            item.setLevel(MathUtil.parseInt(parts[3]));

            item.setBonus(MathUtil.parseInt(parts[5]));
            item.setExtra(MathUtil.parseInt(parts[6]));
            item.setWeight(MathUtil.parseInt(parts[11]));
            item.setCaption(parts[12]);
            item.setTooltip(parts[13]);
            item.setPriority(MathUtil.parseInt(parts[14]));
            // The key is the parsed id in decimal (field 0 "42" gives "42"), so a record with the
            // same id replaces the earlier entry.
            GameScreen.roles.put(String.valueOf(item.getId()), item);
          }
        }
      }
    }
    if (drop.size() != 0) {
      Enumeration values = drop.keys();
      while (values.hasMoreElements()) {
        GameScreen.roles.removeKey(values.nextElement());
      }
    }
    this.dispatcher.onEvent(311, null);
  }

  /**
   * Mark, parse and trim pattern for mailCache entries of types 4, 7 and 8. The Unit type is taken
   * from field 4, and no priority is read. Event 312 fires at the end.
   */
  private void loadGroupSeven(String data)
  {
    Hashtable drop = new Hashtable();
    if (GameScreen.mailCache != null) {
      for (int i = 0; i < GameScreen.mailCache.size(); i++) {
        Unit item = (Unit)GameScreen.mailCache.valueAt(i);
        if ((item.getType() == 7) || 
          (item.getType() == 4) || (item.getType() == 8))
        {
          drop.put(GameScreen.mailCache.keyAt(i), GameScreen.mailCache.keyAt(i));
        }
      }
    }
    String[] entries = TextHelper.splitString(data, "`B1!");
    if (entries.length > 0) {
      for (int j = 0; j < entries.length; j++) {
        if (entries[j].indexOf("`B2@") > 0) {
          String[] parts = TextHelper.splitString(entries[j], "`B2@");
          if (parts.length > 1) {
            int exp = MathUtil.parseInt(parts[4]);
            if (drop.contains(parts[0]))
              drop.remove(parts[0]);
            // A record whose field 4 holds a type outside 4, 7 and 8 is still stored, with that
            // type.
            Unit item = new Unit(exp);
            item.setId(MathUtil.parseInt(parts[0]));
            item.setSlot(MathUtil.parseInt(parts[1]));
            item.setName(parts[2]);

            item.setLevel(MathUtil.parseInt(parts[3]));

            item.setBonus(MathUtil.parseInt(parts[5]));
            item.setExtra(MathUtil.parseInt(parts[6]));
            item.setWeight(MathUtil.parseInt(parts[11]));
            item.setCaption(parts[12]);
            item.setTooltip(parts[13]);
            GameScreen.mailCache.put(String.valueOf(item.getId()), item);
          }
        }
      }
    }
    if (drop.size() != 0) {
      Enumeration values = drop.keys();
      while (values.hasMoreElements()) {
        GameScreen.mailCache.removeKey(values.nextElement());
      }
    }
    this.dispatcher.onEvent(312, null);
  }

  /**
   * Adds or replaces one entry without trimming. Its fields are split on "`B1!", and field 4
   * chooses the target: 5 goes to roles as a Unit, 1 to 3 to mailCache as Modifiers, 4, 7 and 8 to
   * mailCache as a Unit, and any other type is ignored. Event 313 fires in every case, including
   * null or one-field data.
   */
  private void loadByType(String data) {
    String[] parts = TextHelper.splitString(data, "`B1!");
    Unit item;
    if ((parts != null) && (parts.length > 1)) {
      int type = MathUtil.parseInt(parts[4]);
      Modifiers mod;
      switch (type) {
      case 5:
        item = new Unit(5);
        item.setId(MathUtil.parseInt(parts[0]));
        item.setSlot(MathUtil.parseInt(parts[1]));
        item.setName(parts[2]);

        item.setLevel(MathUtil.parseInt(parts[3]));

        item.setBonus(MathUtil.parseInt(parts[5]));
        item.setExtra(MathUtil.parseInt(parts[6]));
        item.setWeight(MathUtil.parseInt(parts[11]));
        item.setCaption(parts[12]);
        item.setTooltip(parts[13]);
        item.setPriority(MathUtil.parseInt(parts[14]));

        GameScreen.roles.put(String.valueOf(item.getId()), item);
        break;
      case 1:
      case 2:
      case 3:
        // The Modifiers type is the parsed field 4 itself, so type 2 yields new Modifiers(2).
        mod = new Modifiers(type);
        mod.setId(MathUtil.parseInt(parts[0]));
        mod.setSlot(MathUtil.parseInt(parts[1]));
        mod.setName(parts[2]);
        mod.setLevel(MathUtil.parseInt(parts[3]));

        mod.setBonus(MathUtil.parseInt(parts[5]));
        mod.setExtra(MathUtil.parseInt(parts[6]));

        mod.setDuration(MathUtil.parseInt(parts[7]));

        mod.setStrength(MathUtil.parseInt(parts[8]));
        mod.setAgility(MathUtil.parseInt(parts[9]));
        mod.setLuck(MathUtil.parseInt(parts[10]));
        mod.setWeight(MathUtil.parseInt(parts[11]));
        mod.setCaption(parts[12]);
        mod.setTooltip(parts[13]);
        // Only this branch tolerates a missing field 14; with exactly 14 fields the priority is
        // left at its default.
        if (parts.length > 14)
          mod.setPriority(MathUtil.parseInt(parts[14]));
        GameScreen.mailCache.put(String.valueOf(mod.getId()), mod);
        break;
      case 4:
      case 7:
      case 8:
        item = new Unit(type);
        item.setId(MathUtil.parseInt(parts[0]));
        item.setSlot(MathUtil.parseInt(parts[1]));
        item.setName(parts[2]);

        item.setLevel(MathUtil.parseInt(parts[3]));

        item.setBonus(MathUtil.parseInt(parts[5]));
        item.setExtra(MathUtil.parseInt(parts[6]));
        item.setWeight(MathUtil.parseInt(parts[11]));
        item.setCaption(parts[12]);
        item.setTooltip(parts[13]);
        GameScreen.mailCache.put(String.valueOf(item.getId()), item);
        break;
      default:
        break;
      }
    }
    this.dispatcher.onEvent(313, null);
  }

  /**
   * Each "`B1!"-separated token is passed to removeEntry on both caches, so one id list can clear
   * entries from either cache. Event 314 fires afterwards, even for an empty list.
   */
  private void removeEntries(String data) {
    String[] entries = TextHelper.splitString(data, "`B1!");
    if (entries != null) {
      for (int i = 0; i < entries.length; i++) {
        GameScreen.mailCache.removeEntry(entries[i]);
        GameScreen.roles.removeEntry(entries[i]);
      }
    }
    this.dispatcher.onEvent(314, null);
  }

  /**
   * Copies field 0 to the session id and field 1 to the account level, and expects at least two
   * fields. No event fires, so listeners learn nothing of the change.
   */
  private void applyPairSettings(String data) {
    String[] fields = TextHelper.splitString(data, "`B1!");
    if (fields != null) {
      Session.Account().setSessionId(MathUtil.parseInt(fields[0]));
      Session.Account().setAccountLevel(MathUtil.parseInt(fields[1]));
    }
  }

  /**
   * The first two fields are required. The third is optional and parsed as a long, so with two
   * fields the stored server time is left unchanged.
   */
  private void applyTripleSettings(String data) {
    String[] settings = TextHelper.splitString(data, "`B1!");
    if (settings != null) {
      // Task state is also written by applyAllSettings (field 7), so whichever of the two runs
      // later decides the value.
      Session.Account().setTaskState(MathUtil.parseInt(settings[0]));
      Session.Account().setTokenId(MathUtil.parseInt(settings[1]));
      if (settings.length > 2)
        Session.Account().setServerTime(MathUtil.parseLong(settings[2]));
    }
  }

  /**
   * Maps thirty positional fields (indices 0 to 29) onto the account in a fixed order, so a
   * response with fewer fields cannot be applied. No event is fired.
   */
  private void applyAllSettings(String data)
  {
    String[] stats = TextHelper.splitString(data, "`B1!");
    if (stats != null) {
      Session.Account().setCoins(MathUtil.parseInt(stats[0]));
      Session.Account().setBattleWins(MathUtil.parseInt(stats[1]));
      Session.Account().setChatMode(MathUtil.parseInt(stats[2]));
      Session.Account().setNoticeCount(MathUtil.parseInt(stats[3]));
      Session.Account().setRankPoints(MathUtil.parseInt(stats[4]));
      Session.Account().setReputation(MathUtil.parseInt(stats[5]));
      Session.Account().setDailyCount(MathUtil.parseInt(stats[6]));
      Session.Account().setTaskState(MathUtil.parseInt(stats[7]));
      Session.Account().setMailCount(MathUtil.parseInt(stats[8]));
      Session.Account().setFriendCount(MathUtil.parseInt(stats[9]));
      Session.Account().setTitleId(MathUtil.parseInt(stats[10]));
      Session.Account().setLevelCap(MathUtil.parseInt(stats[11]));
      Session.Account().setAutoFight(MathUtil.parseInt(stats[12]));
      Session.Account().setGuildId(MathUtil.parseInt(stats[13]));
      Session.Account().setVipLevel(MathUtil.parseInt(stats[14]));
      Session.Account().setHonorPoints(MathUtil.parseInt(stats[15]));
      Session.Account().setSeasonRank(MathUtil.parseInt(stats[16]));
      Session.Account().setCityId(MathUtil.parseInt(stats[17]));
      Session.Account().setFormationId(MathUtil.parseInt(stats[18]));
      Session.Account().setSkinId(MathUtil.parseInt(stats[19]));
      Session.Account().setBadgeCount(MathUtil.parseInt(stats[20]));
      Session.Account().setCreditCount(MathUtil.parseInt(stats[21]));
      Session.Account().setEventStage(MathUtil.parseInt(stats[22]));
      Session.Account().setPetId(MathUtil.parseInt(stats[23]));
      Session.Account().setSignInDays(MathUtil.parseInt(stats[24]));
      Session.Account().setQuestCount(MathUtil.parseInt(stats[25]));
      Session.Account().setTechLevel(MathUtil.parseInt(stats[26]));
      Session.Account().setArenaPoints(MathUtil.parseInt(stats[27]));
      Session.Account().setTrainingLevel(MathUtil.parseInt(stats[28]));
      Session.Account().setMoraleBonus(MathUtil.parseInt(stats[29]));
    }
  }

  /**
   * Mark, parse and trim pattern for type 6 entries in roles, building FlagSet objects that also
   * read field 15 as flags, so each record needs at least 16 fields. Event 330 fires at the end.
   */
  private void loadGroupSix(String data) {
    Hashtable drop = new Hashtable();
    if (GameScreen.roles != null) {
      for (int i = 0; i < GameScreen.roles.size(); i++) {
        Unit item = (Unit)GameScreen.roles.valueAt(i);
        if (item.getType() == 6) {
          drop.put(GameScreen.roles.keyAt(i), GameScreen.roles.keyAt(i));
        }
      }

    }

    String[] entries = TextHelper.splitString(data, "`B1!");
    FlagSet item;
    if (entries.length > 0) {
      for (int j = 0; j < entries.length; j++) {
        if (entries[j].indexOf("`B2@") > 0) {
          String[] parts = TextHelper.splitString(entries[j], "`B2@");
          if (parts.length > 1) {
            int type = MathUtil.parseInt(parts[4]);
            if (drop.contains(parts[0]))
              drop.remove(parts[0]);
            item = new FlagSet();
            item.setId(MathUtil.parseInt(parts[0]));
            item.setSlot(MathUtil.parseInt(parts[1]));
            item.setName(parts[2]);

            item.setLevel(MathUtil.parseInt(parts[3]));

            item.setBonus(MathUtil.parseInt(parts[5]));
            item.setExtra(MathUtil.parseInt(parts[6]));
            item.setWeight(MathUtil.parseInt(parts[11]));
            item.setCaption(parts[12]);
            item.setTooltip(parts[13]);
            item.setPriority(MathUtil.parseInt(parts[14]));
            item.setFlags(MathUtil.parseInt(parts[15]));
            // The key joins field 4 and the id with a dot; for example, field 4 "6" and id 12 give
            // "6.12".
            GameScreen.roles.put(String.valueOf(type) + "." + String.valueOf(item.getId()), item);
          }
        }
      }
    }
    if (drop.size() != 0) {
      Enumeration values = drop.keys();
      while (values.hasMoreElements()) {
        GameScreen.roles.removeKey(values.nextElement());
      }
    }
    this.dispatcher.onEvent(330, null);
  }

  /**
   * Parses a list of player records into PlayerStats and stores each one in roles. There is no
   * trimming pass and no event; the method ends by clearing the screen's dirty flag.
   */
  private void loadRecords(String data)
  {
    String[] users = TextHelper.splitString(data, "`B1!");
    if (users.length > 0) {
      for (int i = 0; i < users.length; i++) {
        if (users[i].indexOf("`B2@") > 0) {
          String[] parts = TextHelper.splitString(users[i], "`B2@");
          // Index 45 is the last field read, so only records with at least 46 fields are accepted;
          // shorter ones are skipped without notice. Field 42 is not read.
          if (parts.length > 45) {
            PlayerStats item = new PlayerStats();
            item.setId(MathUtil.parseInt(parts[0]));
            item.setName(parts[1]);
            item.setBonusAtk(MathUtil.parseInt(parts[2]));
            item.setBaseHealth(MathUtil.parseInt(parts[3]));
            item.setBonusHp(MathUtil.parseInt(parts[4]));
            item.setTooltip(parts[5]);
            item.setCaption(parts[6]);
            item.setLevel(MathUtil.parseInt(parts[7]));
            item.setWeight(MathUtil.parseInt(parts[8]));
            item.setBonusWit(MathUtil.parseInt(parts[9]));
            item.setBonusSpirit(MathUtil.parseInt(parts[10]));
            item.setBonusWill(MathUtil.parseInt(parts[11]));
            item.setBonusCharm(MathUtil.parseInt(parts[12]));
            item.setBonusFame(MathUtil.parseInt(parts[13]));
            item.setLifeStealPoints(MathUtil.parseInt(parts[14]));
            item.setReflectPoints(MathUtil.parseInt(parts[15]));
            item.setRegenPoints(MathUtil.parseInt(parts[16]));
            item.setAccuracyPoints(MathUtil.parseInt(parts[17]));
            item.setResistPoints(MathUtil.parseInt(parts[18]));
            item.setArmorPiercePoints(MathUtil.parseInt(parts[19]));
            item.setMagicResistPoints(MathUtil.parseInt(parts[20]));
            item.setSpellHitPoints(MathUtil.parseInt(parts[21]));
            item.setSpellPiercePoints(MathUtil.parseInt(parts[22]));
            item.setStamina(MathUtil.parseInt(parts[23]));
            item.setBonusDef(MathUtil.parseInt(parts[24]));
            item.setBonusSpd(MathUtil.parseInt(parts[25]));
            item.setWeightLimit(MathUtil.parseInt(parts[26]));
            item.setBonusKarma(MathUtil.parseInt(parts[27]));
            item.setGems(MathUtil.parseInt(parts[28]));
            item.setGold(MathUtil.parseInt(parts[29]));
            item.setSprint(MathUtil.parseInt(parts[30]));
            item.setXp(MathUtil.parseInt(parts[31]));
            item.setCritChancePoints(MathUtil.parseInt(parts[32]));
            item.setDodgeChancePoints(MathUtil.parseInt(parts[33]));
            item.setBlockChancePoints(MathUtil.parseInt(parts[34]));
            item.setParryChancePoints(MathUtil.parseInt(parts[35]));
            item.setEvadeChancePoints(MathUtil.parseInt(parts[36]));
            item.setCounterChancePoints(MathUtil.parseInt(parts[37]));
            item.setCritDamagePoints(MathUtil.parseInt(parts[38]));
            item.setBonusMight(MathUtil.parseInt(parts[39]));
            item.setBonusCourage(MathUtil.parseInt(parts[40]));
            item.setBonusHonor(MathUtil.parseInt(parts[41]));

            // Equipment comes in groups of six fields; the sixth is the 1-based slot
            String[] stuff = TextHelper.splitString(parts[43], "`B3#");
            // When the equipment field yields no tokens, the equipment and count setters are not
            // called at all.
            if ((stuff != null) && (stuff.length > 0)) {
              // Three slots, indexed 0 to 2. A group whose slot is outside 1 to 3 is skipped, and
              // a later group naming the same slot overwrites the earlier one.
              FlagSet[] items = new FlagSet[3]; int idx = 0;
              // Only complete groups are read. With 14 tokens, groups start at 0 and 6, and k = 12
              // stops because 17 is not less than 14.
              for (int k = 0; k + 5 < stuff.length; k += 6) {
                idx = MathUtil.parseInt(stuff[(k + 5)]) - 1;
                if ((idx < 0) || (idx >= items.length))
                  continue;
                items[idx] = new FlagSet();
                items[idx].setId(MathUtil.parseInt(stuff[(k + 0)]));
                items[idx].setName(stuff[(k + 1)]);

                items[idx].setCaption(stuff[(k + 2)]);
                items[idx].setTooltip(stuff[(k + 3)]);
                items[idx].setLevel(MathUtil.parseInt(stuff[(k + 4)]));
              }

              item.setEquipment(items);
              // Counts every complete group, including skipped ones; 13 tokens give 2.
              item.setBonusGrace(stuff.length / 6);
            }

            item.setTertiary(MathUtil.parseInt(parts[44]));
            item.setPrimary(MathUtil.parseInt(parts[45]));

            // The key prefix comes from the object's own getType, followed by a dot and the id.
            GameScreen.roles.put(String.valueOf(item.getType()) + "." + String.valueOf(item.getId()), item);
          }
        }
      }
    }

    GameScreen.setDirty(false);
  }

  /**
   * Updates a single player record, split on "`B1!". The record is looked up under key "9." plus
   * field 0, updated in place when found, and created otherwise. It is then stored again, and
   * event 333 fires with the object. With 45 or fewer fields nothing changes and no event fires.
   */
  private void loadRecord(String data)
  {
    String[] parts = TextHelper.splitString(data, "`B1!");
    if (parts.length > 45) {
      String id = parts[0];
      // The cast requires any entry under this key to be a PlayerStats. Reusing the cached object
      // means holders of a reference to it see the new values.
      PlayerStats item = (PlayerStats)GameScreen.roles.get(String.valueOf(9) + "." + id);
      if (item == null) {
        item = new PlayerStats();
      }
      item.setId(MathUtil.parseInt(parts[0]));
      item.setName(parts[1]);
      item.setBonusAtk(MathUtil.parseInt(parts[2]));
      item.setBaseHealth(MathUtil.parseInt(parts[3]));
      item.setBonusHp(MathUtil.parseInt(parts[4]));
      item.setTooltip(parts[5]);
      item.setCaption(parts[6]);
      item.setLevel(MathUtil.parseInt(parts[7]));
      item.setWeight(MathUtil.parseInt(parts[8]));
      item.setBonusWit(MathUtil.parseInt(parts[9]));
      item.setBonusSpirit(MathUtil.parseInt(parts[10]));
      item.setBonusWill(MathUtil.parseInt(parts[11]));
      item.setBonusCharm(MathUtil.parseInt(parts[12]));
      item.setBonusFame(MathUtil.parseInt(parts[13]));
      item.setLifeStealPoints(MathUtil.parseInt(parts[14]));
      item.setReflectPoints(MathUtil.parseInt(parts[15]));
      item.setRegenPoints(MathUtil.parseInt(parts[16]));
      item.setAccuracyPoints(MathUtil.parseInt(parts[17]));
      item.setResistPoints(MathUtil.parseInt(parts[18]));
      item.setArmorPiercePoints(MathUtil.parseInt(parts[19]));
      item.setMagicResistPoints(MathUtil.parseInt(parts[20]));
      item.setSpellHitPoints(MathUtil.parseInt(parts[21]));
      item.setSpellPiercePoints(MathUtil.parseInt(parts[22]));
      item.setStamina(MathUtil.parseInt(parts[23]));
      item.setBonusDef(MathUtil.parseInt(parts[24]));
      item.setBonusSpd(MathUtil.parseInt(parts[25]));
      item.setWeightLimit(MathUtil.parseInt(parts[26]));
      item.setBonusKarma(MathUtil.parseInt(parts[27]));
      item.setGems(MathUtil.parseInt(parts[28]));
      item.setGold(MathUtil.parseInt(parts[29]));
      item.setSprint(MathUtil.parseInt(parts[30]));
      item.setXp(MathUtil.parseInt(parts[31]));
      item.setCritChancePoints(MathUtil.parseInt(parts[32]));
      item.setDodgeChancePoints(MathUtil.parseInt(parts[33]));
      item.setBlockChancePoints(MathUtil.parseInt(parts[34]));
      item.setParryChancePoints(MathUtil.parseInt(parts[35]));
      item.setEvadeChancePoints(MathUtil.parseInt(parts[36]));
      item.setCounterChancePoints(MathUtil.parseInt(parts[37]));
      item.setCritDamagePoints(MathUtil.parseInt(parts[38]));
      item.setBonusMight(MathUtil.parseInt(parts[39]));
      item.setBonusCourage(MathUtil.parseInt(parts[40]));
      item.setBonusHonor(MathUtil.parseInt(parts[41]));

      // Here the equipment groups are split on "`B2@", using the same six-field layout with the
      // 1-based slot in the sixth field.
      String[] stuff = TextHelper.splitString(parts[43], "`B2@");
      if ((stuff != null) && (stuff.length > 0)) {
        FlagSet[] items = new FlagSet[3]; int idx = 0;
        for (int k = 0; k + 5 < stuff.length; k += 6) {
          idx = MathUtil.parseInt(stuff[(k + 5)]) - 1;
          if ((idx < 0) || (idx >= items.length))
            continue;
          items[idx] = new FlagSet();
          items[idx].setId(MathUtil.parseInt(stuff[(k + 0)]));
          items[idx].setName(stuff[(k + 1)]);
          items[idx].setCaption(stuff[(k + 2)]);
          items[idx].setTooltip(stuff[(k + 3)]);
          items[idx].setLevel(MathUtil.parseInt(stuff[(k + 4)]));
        }
        item.setEquipment(items);
        item.setBonusGrace(stuff.length / 6);
      } else {
        // Unlike loadRecords, an empty equipment field clears any equipment kept from an earlier
        // update and resets the count to 0.
        item.setEquipment((FlagSet[])null);
        item.setBonusGrace(0);
      }

      item.setTertiary(MathUtil.parseInt(parts[44]));
      item.setPrimary(MathUtil.parseInt(parts[45]));

      // Storing again caches a newly created object; for a reused one the key already maps to the
      // same object.
      GameScreen.roles.put(String.valueOf(9) + "." + String.valueOf(item.getId()), item);
      this.dispatcher.onEvent(333, item);
    }
  }
}
