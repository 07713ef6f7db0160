/*
 * Turns delimited server reply strings into model objects and UI updates for team, ranking and
 * battlefield screens. Each private handler splits its text into records on `B1!` and fields on
 * `B2@`, then fills Actor, Item, Settings or Packet objects. It writes shared static state on
 * GameScreen and WorldScene: groupCache keyed by member id string, friendGroupList, and the
 * fameCache packets under keys "37" and "38", which several handlers fetch or create, update and
 * put back. Every handler reports through dispatcher.onEvent with a numeric code, passing null
 * when the split yields no records, so listeners must accept null.
 */
package app.game;

import app.core.EventListener;
import app.core.Window;
import app.model.Item;
import app.model.Packet;
import app.model.Settings;
import game.sprite.Actor;
import game.sprite.BuildingSprite;
import app.text.CountdownItem;
import app.text.RichTextBlock;
import game.ui.WorldScene;
import java.util.Vector;
import app.net.ResponseHandler;
import app.util.ArrayMap;
import app.util.MathUtil;
import app.util.TextHelper;

public class PacketHandler implements ResponseHandler
{

  public static final String    delimiter = "`B4$";

  /**
   * Screen whose showNotice, loggingOut flag and exitApp the handlers drive; all other shared
   * state is reached through GameScreen's static fields.
   */
  private GameScreen            state;

  /**
   * Receives every result as an event code plus a payload, which may be a Vector, ArrayMap, array,
   * String or null.
   */
  private EventListener         dispatcher;

  /**
   * Records carry six fields: id, name, kind, tileX, tileY, avatar. A record with fewer fields
   * throws ArrayIndexOutOfBoundsException and no event fires.
   */
  private void parseMemberList (String text)
  {
    String[] items = TextHelper.splitString(text, "`B1!");
    if (items.length > 0)
    {
      Vector texthelper = new Vector(10, 4);
      for (int i = 0; i < items.length; i++)
      {
        String[] item = TextHelper.splitString(items[i], "`B2@");
        Actor role = new Actor();
        role.setOwnerId(MathUtil.parseInt(item[0]));
        role.setName(item[1]);
        role.setKind(MathUtil.parseInt(item[2]));
        role.setTileX(MathUtil.parseInt(item[3]));
        role.setTileY(MathUtil.parseInt(item[4]));
        role.setAvatar(item[5]);
        texthelper.addElement(role);
      }
      this.dispatcher.onEvent(102026, texthelper);
    }
    else
    {
      this.dispatcher.onEvent(102026, null);
    }
  }

  /**
   * Sends the message as event 1000, stops GameScreen.player and then sets loggingOut on the
   * screen.
   */
  private void showErrorAndExit (String text)
  {
    this.dispatcher.onEvent(1000, text);
    GameScreen.player.stop();
    this.state.loggingOut = true;
  }

  /**
   * The split array itself is the payload of 10086; nothing fires when there are no records.
   */
  private void relayMessage (String text)
  {
    String[] texthelper = TextHelper.splitString(text, "`B1!");
    if (texthelper.length > 0)
    {
      this.dispatcher.onEvent(10086, texthelper);
    }
  }

  /**
   * Builds an Actor for the local member by copying the player's fields from WorldScene, caches it
   * under the string form of WorldScene.refreshLevel() and fires 6000; the text argument is never
   * read.
   */
  private void onTeamCreated (String text)
  {
    // resetBattleState checks this flag to skip its notice after this handler has run.
    GameScreen.flagOn = true;
    GameScreen.soundPlayer.play(1, false, false);
    Actor role = new Actor();
    // refreshLevel() supplies both the owner id and the cache key, so later lookups by id find
    // this entry only if both calls return the same value.
    role.setOwnerId(WorldScene.refreshLevel());
    role.setName(WorldScene.getPlayer().getName());
    role.setTileY(WorldScene.getPlayer().getTileY());
    role.setAvatar(WorldScene.getPlayer().getAvatar());
    role.setTileX(WorldScene.getPlayer().getTileX());
    role.setKind(WorldScene.getPlayer().getKind());
    role.setRoleName(WorldScene.getPlayer().getRoleName());
    role.setTitle(WorldScene.getPlayer().getTitle());
    GameScreen.groupCache.put(String.valueOf(WorldScene.refreshLevel()), role);
    this.dispatcher.onEvent(6000, null);
  }

  /**
   * Each record is an id and a value that becomes attribute "6001" on the cached Actor. Ids not in
   * the cache are skipped, the entry whose owner id equals refreshLevel() is left unchanged, and
   * no event fires.
   */
  private void updateMemberStatus (String text)
  {
    String[] texthelpers = TextHelper.splitString(text, "`B1!");
    if (texthelpers.length > 0)
    {
      for (int i = 0; i < texthelpers.length; i++)
      {
        String[] texthelper = TextHelper.splitString(texthelpers[i], "`B2@");
        Actor role =
            (Actor) GameScreen.groupCache.get(texthelper[0]);
        if (role != null
            && role.getOwnerId() != WorldScene.refreshLevel())
        {
          role.putAttribute("6001", texthelper[1]);
        }
      }
    }
  }

  /**
   * Plays sound 1, then shows the text as notice type 11.
   */
  private void showNotice2 (String text)
  {
    GameScreen.soundPlayer.play(1, false, false);
    this.state.showNotice(text, 11);
  }

  /**
   * Splits only on `B1!` and reads the pieces as the fields of one entry: id, attack value, index,
   * contribution. For example "7", "500", "3", "120" give "[3][c=ffff00]name[/c] 贡献120点", using
   * the cached display name.
   */
  private void addChatLine (String text)
  {
    String[] texthelpers = TextHelper.splitString(text, "`B1!");
    if (texthelpers.length > 0)
    {
      Actor role =
          (Actor) GameScreen.groupCache.get(texthelpers[0]);
      if (role != null)
      {
        // 当前队友攻击值
        role.putAttribute(String.valueOf(6012),texthelpers[1]);
        StringBuffer buffer = new StringBuffer();
        // 显示索引
        buffer.append("[");
        buffer.append(texthelpers[2]);
        buffer.append("]");
        buffer.append("[c=ffff00]");
        buffer.append(role.getDisplayName());
        buffer.append("[/c]");
        buffer.append(" 贡献");
        buffer.append(texthelpers[3]);
        buffer.append("点");
        // The newest line goes to index 0. Once the size passes 10 the last element is removed, so
        // the list never holds more than 10 lines; inserting an 11th line drops index 10.
        GameScreen.friendGroupList.insertElementAt(
            buffer.toString(), 0);
        if (GameScreen.friendGroupList.size() > 10)
        {
          GameScreen.friendGroupList.removeElementAt(GameScreen.friendGroupList
              .size() - 1);
        }
        // Fires only when the id is cached; an unknown id changes nothing.
        this.dispatcher.onEvent(6005, null);
      }
    }
  }

  /**
   * When the id equals refreshLevel(), the local player was removed: shows a notice, plays sound
   * 0, replaces the team collections with empty ones and fires 6006 with "0". For any other id it
   * names the member if cached, drops that id and fires 6006 with "1".
   */
  private void onKickedFromTeam (final String text)
  {
    int roleId = MathUtil.parseInt(text);
    if (roleId == WorldScene.refreshLevel())
    {
      this.state.showNotice("您已经被移出队伍", 11);
      GameScreen.soundPlayer.play(
          0, false, false);
      // New objects are assigned rather than the old ones cleared, so anything still holding the
      // old Vector or ArrayMap keeps its contents.
      GameScreen.friendGroupList = new Vector(4, 4);
      GameScreen.groupCache = new ArrayMap(5, 4);
      GameScreen.groupLists[4] = new Vector(4, 4);
      this.dispatcher.onEvent(6006, "0");
    }
    else
    {
      Actor role = (Actor) GameScreen.groupCache
          .get(String.valueOf(roleId));
      // The member's name comes from the cached Actor, so it must be read before removeAllKeys
      // drops the entry.
      if (role != null)
      {
        this.state.showNotice(role.getDisplayName() + "已被移出队伍", 11);
      }
      // Runs whether or not the id was cached, so event 6006 with "1" also fires for unknown ids.
      GameScreen.groupCache.removeAllKeys(String.valueOf(roleId));
      this.dispatcher.onEvent(6006, "1");
    }
  }

  /**
   * Same flow as onKickedFromTeam, using event 6007. A self-departure also sets groupState to 0.
   */
  private void onLeaveTeam (final String text)
  {
    int roleId = MathUtil.parseInt(text);
    if (roleId == WorldScene.refreshLevel())
    {
      this.state.showNotice("您已离开队伍", 11);
      GameScreen.soundPlayer.play(
          0, false, false);
      GameScreen.friendGroupList = new Vector(4, 4);
      GameScreen.groupCache = new ArrayMap(5, 4);
      GameScreen.groupLists[4] = new Vector(4, 4);
      GameScreen.groupState = 0;
      this.dispatcher.onEvent(6007, "0");
    }
    else
    {
      Actor role = (Actor) GameScreen.groupCache
          .get(String.valueOf(roleId));
      if (role != null)
      {
        this.state.showNotice(role.getDisplayName() + "离开队伍", 11);
      }
      GameScreen.groupCache.removeAllKeys(String.valueOf(roleId));
      this.dispatcher.onEvent(6007, "1");
    }
  }

  /**
   * Shows the text only while flagOn is false, then clears flagOn and the team collections and
   * fires 6008.
   */
  private void resetBattleState (String text)
  {
    if (!GameScreen.flagOn)
    {
      this.state.showNotice(text, 11);
    }
    // 重置队伍状态
    GameScreen.flagOn = false;
    GameScreen.soundPlayer.play(0, false, false);
    GameScreen.friendGroupList = new Vector(4, 4);
    GameScreen.groupCache = new ArrayMap(5, 4);
    GameScreen.groupLists[4] = new Vector(4, 4);
    this.dispatcher.onEvent(6008, null);
  }

  private void showWarning (String text)
  {
    GameScreen.soundPlayer.play(1, false, false);
    this.state.showNotice(text, 11);
  }

  /**
   * Builds an ArrayMap of Actors keyed by owner-id string from seven-field records: id, name,
   * tileX, tileY, kind, avatar, attack value. Fires 6012 with the map, or with null when there are
   * no records.
   */
  private void parseMemberTable (String text)
  {
    String[] texthelpers = TextHelper.splitString(text, "`B1!");
    if (texthelpers.length > 0)
    {
      ArrayMap membertable = new ArrayMap(
          texthelpers.length);
      for (int i = 0; i < texthelpers.length; i++)
      {
        String[] texthelper = TextHelper.splitString(texthelpers[i], "`B2@");
        Actor role = new Actor();
        // 索引
        role.setOwnerId(MathUtil.parseInt(texthelper[0]));
        // 名字
        role.setName(texthelper[1]);
        // 阶级
        role.setTileX(MathUtil.parseInt(texthelper[2]));
        // 等级
        role.setTileY(MathUtil.parseInt(texthelper[3]));
        // 职业
        role.setKind(MathUtil.parseInt(texthelper[4]));
        // 头像
        role.setAvatar(texthelper[5]); 
        // 攻击值
        role.putAttribute(String.valueOf(6012), texthelper[6]);
        membertable.put(String.valueOf(role.getOwnerId()), role);
      }
      this.dispatcher.onEvent(6012, membertable);
    }
    else
    {
      this.dispatcher.onEvent(6012, null);
    }
  }

  /**
   * One Item per record, with field 2 as its name. Fields 0 and 1 through 4 fill the description.
   * For example "A", "B", "T", "3", "5" give "[c=ffff00]A[/c][l]B[/l] 的队伍[c=d5d5d5](3/5)[/c]". A
   * sixth field "C" turns the location part into "[l]C,B,[/l]".
   */
  private void parseTeamList (String text)
  {
    String[] items = TextHelper.splitString(text, "`B1!");
    if (items.length > 0)
    {
      Vector teamList = new Vector(items.length);
      Item item = null;
      for (int i = 0; i < items.length; i++)
      {
        String[] data = TextHelper.splitString(items[i], "`B2@");
        item = new Item();
        // 名称
        item.setName(data[2]);
        StringBuffer buffer = new StringBuffer();
        buffer.append("[c=ffff00]");
        // 队长名称
        buffer.append(data[0]);
        buffer.append("[/c]");
        buffer.append("[l]");
        if (data.length > 5)
        {
          // 国家名称
          buffer.append(data[5]);
          buffer.append(",");
        }
        // 所在地
        buffer.append(data[1]);
        if (data.length > 5)
        {
          buffer.append(",");
        }
        buffer.append("[/l] 的队伍[c=d5d5d5]");
        buffer.append("(");
        // 当前人数
        buffer.append(data[3]);
        buffer.append("/");
        // 队伍人数上限
        buffer.append(data[4]);
        buffer.append(")");
        buffer.append("[/c]");
        item.setDescription(buffer.toString());
        teamList.addElement(item);
      }
      this.dispatcher.onEvent(6013, teamList);
    }
    else
    {
      this.dispatcher.onEvent(6013, null);
    }
  }

  /**
   * Uses the same seven-field layout as parseMemberTable, but stores the Actors into
   * GameScreen.groupCache. Event 6015 fires whether or not records arrived.
   */
  private void loadMemberSlots (String text)
  {
    String[] texthelpers = TextHelper.splitString(text, "`B1!");
    if (texthelpers.length > 0)
    {
      // The cache is replaced only when records exist, so members absent from a non-empty reply
      // leave the cache; an empty reply keeps the old cache.
      GameScreen.groupCache = new ArrayMap(5, 4);
      for (int i = 0; i < texthelpers.length; i++)
      {
        String[] texthelper = TextHelper.splitString(texthelpers[i], "`B2@");
        Actor role = new Actor();
        // 索引
        role.setOwnerId(MathUtil.parseInt(texthelper[0]));
        // 名字
        role.setName(texthelper[1]);
        // 阶级
        role.setTileX(MathUtil.parseInt(texthelper[2]));
        // 等级
        role.setTileY(MathUtil.parseInt(texthelper[3]));
        // 职业
        role.setKind(MathUtil.parseInt(texthelper[4]));
        // 头像
        role.setAvatar(texthelper[5]); 
        // 攻击值
        role.putAttribute(String.valueOf(6012), texthelper[6]);
        GameScreen.groupCache.put(String.valueOf(role.getOwnerId()), role);
      }
    }
    this.dispatcher.onEvent(6015, null);
  }

  /**
   * Packet "37" is fetched or created, so the rank and record lines set by showRoundSetup and
   * showBattleRecord are kept. Field 0 sets the country. When field 1 is 0, field 2 goes out as
   * event 1000; otherwise field 3 goes out as event 6050.
   */
  private void onTimerStart (String text)
  {
    String[] texthelpers = TextHelper.splitString(text, "`B1!");
    if (texthelpers.length > 0)
    {
      Packet countdownEvent =
          (Packet) GameScreen.fameCache.get(String.valueOf(37));
      if (null == countdownEvent)
      {
        countdownEvent = new  Packet();
        countdownEvent.setType(37);
      }
      // 战场国家
      countdownEvent.setCountry(MathUtil.parseInt(texthelpers[0]));
      // 显示时间(15秒)
      countdownEvent.setEndTime(System.currentTimeMillis() + CountdownItem.timeOffset
          + 15 * 1000);
      // The packet is stored before refreshEventTip29 runs, so a newly created packet is already
      // in the cache at that point.
      GameScreen.fameCache.put(String.valueOf(37), countdownEvent);
      WorldScene.refreshEventTip29();
      if (MathUtil.parseInt(texthelpers[1]) == 0)
      {
        this.dispatcher.onEvent(1000, texthelpers[2]);
      }
      else
      {
        this.dispatcher.onEvent(6050, texthelpers[3]);
      }
    }
  }

  /**
   * Records are id, name and win count. The win count is kept as attribute "6051" and also goes
   * into the label. The name is yellow when the id matches GameScreen.guild, and green otherwise
   * or when guild is null. For example, a win count of "4" for another group gives
   * "[c=00ff00]name[/c] 4胜".
   */
  private void parseWinnerList (String text)
  {
    String[] items = TextHelper.splitString(text, "`B1!");
    if (items.length > 0)
    {
      Vector winnerList = new Vector(items.length, 4);
      for (int i = 0; i < items.length; i++)
      {
        String[] data = TextHelper.splitString(items[i], "`B2@");
        Settings itemFilter = new Settings();
        itemFilter.setId(
            MathUtil.parseInt(data[0]));
        itemFilter.setName(data[1]);
        itemFilter.putAttribute(
            String.valueOf(6051), data[2]);
        StringBuffer buffer = new StringBuffer();
        if (null != GameScreen.guild
            && itemFilter.getId() == GameScreen.guild.getId())
        {
          buffer.append("[c=ffff00]");
        }
        else
        {
          buffer.append("[c=00ff00]");
        }
        buffer.append(itemFilter.getName());
        buffer.append("[/c]");
        buffer.append(" ");
        buffer.append(data[2]);
        buffer.append("胜");
        itemFilter.setLabel(buffer.toString());
        winnerList.addElement(itemFilter);
      }
      this.dispatcher.onEvent(6051, winnerList);
    }
    else
    {
      this.dispatcher.onEvent(6051, null);
    }
  }

  /**
   * Seven-field records in which kind comes before the tile values. Field 6 is stored and shown as
   * a yellow suffix, so "5" gives "[c=ffff00](5胜)[/c]".
   */
  private void parseRankList (String text)
  {
    String[] texthelpers = TextHelper.splitString(text, "`B1!");
    if (texthelpers.length > 0)
    {
      Vector ranklist = new Vector(10, 4);
      for (int i = 0; i < texthelpers.length; i++)
      {
        String[] texthelper = TextHelper.splitString(texthelpers[i], "`B2@");
        Actor role = new Actor();
        // 索引
        role.setOwnerId(MathUtil.parseInt(texthelper[0]));
        // 名字
        role.setName(texthelper[1]);
        // 类型
        role.setKind(MathUtil.parseInt(texthelper[2]));
        // 阶级
        role.setTileX(MathUtil.parseInt(texthelper[3]));
        // 等级
        role.setTileY(MathUtil.parseInt(texthelper[4]));
        // 头像
        role.setAvatar(texthelper[5]);
        // 胜负
        role.putAttribute("6052", texthelper[6]);
        // 显示后缀
        role.setSuffix("[c=ffff00](" + texthelper[6] + "胜)[/c]");
        ranklist.addElement(role);
      }
      this.dispatcher.onEvent(6052, ranklist);
    }
    else
    {
      this.dispatcher.onEvent(6052, null);
    }
  }

  /**
   * Same colour rule as parseWinnerList, but each record has only an id and a name, the label is
   * just the coloured name, and the event is 6055.
   */
  private void parseGroupMembers (String text)
  {
    String[] texthelpers = TextHelper.splitString(text, "`B1!");
    if (texthelpers.length > 0)
    {
      Vector grouplist = new Vector(texthelpers.length, 4);
      for (int i = 0; i < texthelpers.length; i++)
      {
        String[] texthelper = TextHelper.splitString(texthelpers[i], "`B2@");
        Settings itemFilter = new Settings();
        itemFilter.setId(
            MathUtil.parseInt(texthelper[0]));
        itemFilter.setName(texthelper[1]);
        StringBuffer buffer = new StringBuffer();
        if (null != GameScreen.guild
            && itemFilter.getId() == GameScreen.guild.getId())
        {
          buffer.append("[c=ffff00]");
        }
        else
        {
          buffer.append("[c=00ff00]");
        }
        buffer.append(itemFilter.getName());
        buffer.append("[/c]");
        itemFilter.setLabel(buffer.toString());
        grouplist.addElement(itemFilter);
      }
      this.dispatcher.onEvent(6055, grouplist);
    }
    else
    {
      this.dispatcher.onEvent(6055, null);
    }
  }

  /**
   * Record order sets the ranking: record i is labelled "第(i+1)名", so the third record with "name"
   * and "7" gives "第3名 [c=ffff00]name[/c] (7胜)". Each line is laid out 10 pixels narrower than the
   * screen. The array is stored on packet "37" and no event fires.
   */
  private void showRoundSetup (String text)
  {
    String[] texthelpers = TextHelper.splitString(text, "`B1!");
    if (texthelpers.length > 0)
    {
      RichTextBlock[] crowningList = new RichTextBlock[texthelpers.length];
      for (int i = 0; i < texthelpers.length; i++)
      {
        String[] texthelper = TextHelper.splitString(texthelpers[i], "`B2@");
        StringBuffer buffer = new StringBuffer();
        buffer.append("第" + (i + 1) + "名 ");
        buffer.append("[c=ffff00]");
        buffer.append(texthelper[1]);
        buffer.append("[/c]");
        buffer.append(" (");
        buffer.append(texthelper[2]);
        buffer.append("胜)");
        
        crowningList[i] = new RichTextBlock(
            Window.getScreenWidth() - 10,
            buffer.toString(), 1,false);
      }
      Packet countdownEvent =
          (Packet) GameScreen.fameCache.get(String.valueOf(37));
      if (null == countdownEvent)
      {
        countdownEvent = new  Packet();
        countdownEvent.setType(37);
      }
      countdownEvent.setRankLines(crowningList);
      GameScreen.fameCache.put(String.valueOf(37), countdownEvent);
    }
  }

  /**
   * Reads the first two pieces as wins and losses; "12" and "3" give "[c=ffff00]我的战绩:[/c] 12胜 3负".
   * The result is stored on packet "37" as its record line, with no event.
   */
  private void showBattleRecord (String text)
  {
    String[] texthelpers = TextHelper.splitString(text, "`B1!");
    if (texthelpers.length > 0)
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append("[c=ffff00]我的战绩:[/c]");
      buffer.append(" " + texthelpers[0] + "胜");
      buffer.append(" " + texthelpers[1] + "负");
      
      Packet countdownEvent =
          (Packet) GameScreen.fameCache.get(String.valueOf(37));
      if (null == countdownEvent)
      {
        countdownEvent = new Packet();
        countdownEvent.setType(37);
      }
      RichTextBlock buttonAction = new RichTextBlock(
          Window.getScreenWidth() - 10,
          buffer.toString(), 1,false);
      countdownEvent.setRecordLine(buttonAction);
      GameScreen.fameCache.put(String.valueOf(37), countdownEvent);
    }
  }

  /**
   * Packet "38" is fetched or created and gets the same country and 15-second end time as in
   * onTimerStart. It is always put back, but camps are set only when field 1 is non-zero. In that
   * case fields 4–6 and 7–9 give two sides of three numbers each.
   */
  private void onBattleStart (String text)
  {
    String[] texthelpers = TextHelper.splitString(text, "`B1!");
    if (texthelpers.length > 0)
    {
      Packet countdownEvent =
          (Packet) GameScreen.fameCache.get(String.valueOf(38));
      if (null == countdownEvent)
      {
        countdownEvent = new Packet();
        countdownEvent.setType(38);
      }
      // 战场国家
      countdownEvent.setCountry(MathUtil.parseInt(texthelpers[0]));
      // 显示时间(15秒)
      countdownEvent.setEndTime(System.currentTimeMillis() + CountdownItem.timeOffset
          + 15 * 1000);
      if (MathUtil.parseInt(texthelpers[1]) == 0)
      {
        this.dispatcher.onEvent(1000, texthelpers[2]);
      }
      else
      {
        this.dispatcher.onEvent(6060, texthelpers[3]);
        int[][] scores = new int[2][3];
        scores[0][0] = MathUtil.parseInt(texthelpers[4]);
        // The middle value is stored one lower than sent, so "3" becomes 2.
        scores[0][1] = MathUtil.parseInt(texthelpers[5]) - 1;
        scores[0][2] = MathUtil.parseInt(texthelpers[6]);
        scores[1][0] = MathUtil.parseInt(texthelpers[7]);
        scores[1][1] = MathUtil.parseInt(texthelpers[8]) - 1;
        scores[1][2] = MathUtil.parseInt(texthelpers[9]);
        // 阵营为 -1 的一方排在前面
        int[][] texthelper;
        // The side whose third value is -1 goes first. If side 0 already has it, the array is
        // kept; otherwise the rows are swapped. For example, third values 1 and -1 produce the
        // order second side, then first side.
        if (scores[0][2] == -1)
        {
          texthelper = scores;
        }
        else
        {
          texthelper = new int[2][3];
          texthelper[0] = scores[1];
          texthelper[1] = scores[0];
        }
        for (int i = 0; i < texthelper.length; i++)
        {
          // GameScreen.guild is read without a null check, so a guild must be set before this
          // branch runs.
          if (texthelper[i][0] == GameScreen.guild.getId())
          {
            // The matching side's third value becomes both the guild camp and the player camp;
            // applyFormation later reads the guild camp.
            GameScreen.guild.setCamp(texthelper[i][2]);
            WorldScene.getPlayer().setCamp(
                texthelper[i][2]);
          }
        }
        countdownEvent.setCamps(texthelper);
      }
      GameScreen.fameCache.put(String.valueOf(38), countdownEvent);
    }
  }

  /**
   * Field 0 picks the player's camp: 1 gives 0, 2 gives the guild camp, 3 gives its negation (camp
   * -1 becomes 1), and any other value leaves the camp unchanged. Fields 1 and 2 set the tile
   * position, and 6065 fires even when there are no records.
   */
  private void applyFormation (String text)
  {
    String[] texthelpers = TextHelper.splitString(text, "`B1!");
    if (texthelpers.length > 0)
    {
      switch (MathUtil.parseInt(texthelpers[0]))
      {
        case 1:
          WorldScene.getPlayer().setCamp(0);
          break;
        case 2:
          WorldScene.getPlayer().setCamp(GameScreen.guild.getCamp());
          break;
        case 3:
          WorldScene.getPlayer().setCamp(-GameScreen.guild.getCamp());
          break;
        default:
          break;
      }
      WorldScene.getPlayer().setTilePosition(
          MathUtil.parseInt(texthelpers[1]),
          MathUtil.parseInt(texthelpers[2]));
    }
    this.dispatcher.onEvent(6065, null);
  }

  /**
   * Records carry nine fields: id, name, kind, tileX, tileY, avatar, two flags and an attack
   * value. The attack value is stored as attribute "6066" and shown as a cyan suffix, for example
   * "[c=33ffff]800[/c]". Event 6066 fires with the Vector, or with null.
   */
  private void parseSelectionList (String text)
  {
    String[] playerlists = TextHelper.splitString(text, "`B1!");
    if (null != playerlists && playerlists.length > 0)
    {
      Vector selectionlist = new Vector(4, 4);
      for (int i = 0; i < playerlists.length; i++)
      {
        String[] playerlist = TextHelper.splitString(playerlists[i], "`B2@");
        int roleId = MathUtil.parseInt(playerlist[0]);
        Actor role = new Actor();
        // 索引
        role.setOwnerId(roleId);
        // 名字
        role.setName(playerlist[1]);
        role.setKind(MathUtil.parseInt(playerlist[2]));
        role.setTileX(MathUtil.parseInt(playerlist[3]));
        role.setTileY(MathUtil.parseInt(playerlist[4]));
        // 头像
        role.setAvatar(playerlist[5]); 
        // 前锋
        if (MathUtil.parseInt(playerlist[6]) == 1)
        {
          role.setPrefix("[m]att[/m]");
          role.putAttribute("6066_f", "att");
        }
        // 后援
        if (MathUtil.parseInt(playerlist[7]) > 0)
        {
          role.setPrefix("[m]jt_att[/m]");
          role.putAttribute("6066_f", "jt_att");
        }
        else
        {
          role.setPrefix("  ");
        }
        // 攻击值
        role.putAttribute("6066", playerlist[8]);
        role.setSuffix("[c=33ffff]" + playerlist[8] + "[/c]");
        selectionlist.addElement(role);
      }
      this.dispatcher.onEvent(6066, selectionlist);
    }
    else
    {
      this.dispatcher.onEvent(6066, null);
    }
  }

  /**
   * The first piece is the round number; each later piece is a pairing whose fields 1 and 3 are
   * the two side names. For example "2" and one pairing X/Y give "第2轮", a line break, then "
   * [c=ffff00]X[/c] VS [c=ffff00]Y[/c]". The whole text is sent as event 1000.
   */
  private void showMatchTable (String text)
  {
    String[] texthelpers = TextHelper.splitString(text, "`B1!");
    if (texthelpers.length > 0)
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append("第");
      buffer.append(texthelpers[0]);
      buffer.append("轮");
      buffer.append(TextHelper.lineBreak);
      for (int i = 1; i < texthelpers.length; i++)
      {
        String[] texthelper = TextHelper.splitString(texthelpers[i], "`B2@");
        buffer.append(" [c=ffff00]" + texthelper[1] + "[/c]");
        buffer.append(" VS ");
        buffer.append("[c=ffff00]" + texthelper[3] + "[/c]");
        buffer.append(TextHelper.lineBreak);
      }
      this.dispatcher.onEvent(1000, buffer.toString());
    }
    else
    {
      this.dispatcher.onEvent(1000, "无当前对阵表");
    }
  }

  /**
   * Each record gives a two-cell row: fields 1–3 describe the first side and fields 5–7 the
   * second, with fields 0 and 4 unused. For example "X", "12", "3" give "[c=ffff00]X[/c]", a line
   * break, then "12人3胜".
   */
  private void parseMatchPairs (String text)
  {
    String[] texthelpers = TextHelper.splitString(text, "`B1!");
    if (texthelpers.length > 0)
    {
      String[][] battlelist = new String[texthelpers.length][2];
      for (int i = 0; i < texthelpers.length; i++)
      {
        String[] texthelper = TextHelper.splitString(texthelpers[i], "`B2@");
        StringBuffer buffer = new StringBuffer();
        // 阵营1
        buffer.append("[c=ffff00]" + texthelper[1] + "[/c]");
        buffer.append(TextHelper.lineBreak);
        buffer.append(texthelper[2]);
        buffer.append("人");
        buffer.append(texthelper[3]);
        buffer.append("胜");
        battlelist[i][0] = buffer.toString();
        buffer = new StringBuffer();
        // 阵营2
        buffer.append("[c=ffff00]" + texthelper[5] + "[/c]");
        buffer.append(TextHelper.lineBreak);
        buffer.append(texthelper[6]);
        buffer.append("人");
        buffer.append(texthelper[7]);
        buffer.append("胜");
        battlelist[i][1] = buffer.toString();
      }
      this.dispatcher.onEvent(6068, battlelist);
    }
    else
    {
      this.dispatcher.onEvent(6068, null);
    }
  }

  /**
   * Fields are begin time, end time and a state id. The duration is end minus begin, so 1000 and
   * 61000 give 60000. State 0 sets phase 1 and posts the time left until the start, state 1 sets
   * phase 2 and posts the time left until the end, and any other state only updates the times.
   */
  private void onCountdownTick (String text)
  {
    String[] texthelpers = TextHelper.splitString(text, "`B1!");
    if (texthelpers.length > 0)
    {
      long beginTime = MathUtil.parseLong(texthelpers[0]);
      long endTime = MathUtil.parseLong(texthelpers[1]);
      int stateId = MathUtil.parseInt(texthelpers[2]);
      Packet countdownEvent =
          (Packet) GameScreen.fameCache.get(String.valueOf(38));
      if (null == countdownEvent)
      {
        countdownEvent = new Packet();
        countdownEvent.setType(38);
      }
      // 时长
      countdownEvent.setDuration(endTime - beginTime);
      // 结束时间
      countdownEvent.setEndTime(endTime);
      GameScreen.fameCache.put(String.valueOf(38), countdownEvent);
      if (stateId == 0)
      {
        // 标记开赛
        countdownEvent.setPhase(1);
        WorldScene.addMessage("离军团战决赛打响"
            + TextHelper.lineBreak
            + "还有"
            + TextHelper.formatTime(countdownEvent.getRemainingTime(),
                "mm:ss"));
      }
      else if (stateId == 1)
      {
        // 标记结束
        countdownEvent.setPhase(2);
        WorldScene.addMessage(TextHelper.formatTime(
            countdownEvent.getRemainingTime(), "mm:ss")
            + "后战斗结束！"
            + TextHelper.lineBreak
            + "冲啊！");
      }
    }
  }

  /**
   * Acts only when WorldScene.map has id 38. The text is the side id and also the key prefix, so
   * "5" looks up "5_m" in pendingList.
   */
  private void onCityDestroyed (String text)
  {
    int cityId = WorldScene.map.getId();
    if (cityId != 38)
    {
      return;
    }
    int nationId = MathUtil.parseInt(text);
    BuildingSprite entity = (BuildingSprite)WorldScene.pendingList.get(text + "_m");
    if (entity != null)
    {
      // 取消建造
      entity.setProgress(0);
      // 重置图片切片
      entity.loadSprites(3, 10 + entity.getStock());
    }
    // GameScreen.guild is read without a null check here, unlike the list parsers.
    if (nationId == GameScreen.guild.getId())
    {
      text = "我方城门已被攻破！";
      
    }
    else
    {
      text = "对方城门已被攻破！";
    }
    WorldScene.addMessage(text);
    // exitApp runs after the message is posted, for either side's gate.
    this.state.exitApp();
  }
}
