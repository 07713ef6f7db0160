/*
 * Decodes delimited server response strings into model objects (ParseState, Combatant, Actor,
 * Item, RichTextBlock, Packet) and hands them to the dispatcher as onEvent(code, payload) pairs.
 * Every payload is split into records on "`B1!" and each record into fields on "`B2@", with "`B3#"
 * and "`B4$" for nested levels. Several handlers share the static Names.packetCache entries keyed
 * "29" and "74". The timed-reward handlers set status and expiry, the rank-page builders set
 * blocks and the summary builders set content. Each one fetches or creates the Packet and puts it
 * back, so the three handlers for one key add to a single shared object.
 */
package app.game;

import app.core.EventListener;
import app.core.Window;
import app.model2.ParseState;
import app.model.Item;
import app.model.Packet;
import game.sprite.Actor;
import game.sprite.CharacterRole;
import game.sprite.Combatant;
import game.sprite.Unit;
import app.text.CountdownItem;
import app.text.RichTextBlock;
import game.ui.WorldScene;
import app.net.ResponseHandler;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;
import java.util.Vector;

public class PacketHandler implements ResponseHandler
{
    /**
     * Receives every decoded result; it must be set before any handler runs, because each handler
     * calls onEvent on it without a null check.
     */
    private EventListener dispatcher;
    /**
     * Same text as the "`B2@" literals the handlers use to split a record into fields.
     */
    public static final String FIELD_SEPARATOR = "`B2@";

    /**
     * Row layout: fields[0] position, [1] depth, [2..5] and optional [10] table, [6] sets, [7] one
     * combatant, [8] stack, [9] label. Combatant events fire inside the loop, once per row. The
     * header is read only after the loop, so event 2 and then event 1 with the full row list
     * always come after every per-row event.
     */
    private void parseRecordRows(String data)
    {
        String[] records = TextHelper.splitString(data, "`B1!");
        if (records.length > 0)
        {
            // records[0] is the header; every following record is one row
            Vector raceList = new Vector();
            String[] fields;
            for(int i = 1; i < records.length; i++)
            {
                ParseState block = new ParseState();
                fields = TextHelper.splitString(records[i], "`B2@");
                block.setPosition(MathUtil.parseInt(fields[0]));
                block.setDepth(MathUtil.parseInt(fields[1]));
                // The table always holds five ints. With eleven or more fields the fifth is
                // fields[10]; with fewer it is 0. For example, a 10-field row
                // "a`B2@b`B2@1`B2@2`B2@3`B2@4…" gives {1,2,3,4,0}. fields[9] is still read below,
                // so every row needs at least ten fields.
                if (fields.length >= 11)
                {
                    block.setTable(new int[] { MathUtil.parseInt(fields[2]),
                            MathUtil.parseInt(fields[3]),
                            MathUtil.parseInt(fields[4]),
                            MathUtil.parseInt(fields[5]),
                            MathUtil.parseInt(fields[10]),
                    });
                }
                else
                {
                    block.setTable(new int[] { MathUtil.parseInt(fields[2]),
                            MathUtil.parseInt(fields[3]),
                            MathUtil.parseInt(fields[4]),
                            MathUtil.parseInt(fields[5]),
                            0,
                    });
                }
                // Each "`B3#" entry of fields[6] is split on "`B4$" and becomes one int[4] from
                // its first four cells. "1`B4$2`B4$3`B4$4`B3#5`B4$6`B4$7`B4$8" yields {1,2,3,4}
                // and {5,6,7,8}.
                Vector hp = new Vector(1);
                String[] hpRow = TextHelper.splitString(fields[6], "`B3#");
                if (hpRow != null && hpRow.length > 0)
                {
                    for (int k = 0; k < hpRow.length; k++)
                    {
                        String[] cell = TextHelper.splitString(hpRow[k], "`B4$");
                        hp.addElement(new int[] { MathUtil.parseInt(cell[0]),
                                MathUtil.parseInt(cell[1]),
                                MathUtil.parseInt(cell[2]),
                                MathUtil.parseInt(cell[3]) });
                    }
                }
                block.setSets(hp);
                // The block is added to the list before its stack and label are set; because the
                // list holds the same reference, those later setters still show up in the list.
                raceList.addElement(block);

                // fields[7] is a single combatant whose attributes are "`B3#"-separated and
                // indexed up to 18, so it needs at least nineteen entries. enemyStr[1] equal to 1
                // builds a Unit; any other value builds a CharacterRole.
                String[] enemyStr = TextHelper.splitString(fields[7], "`B3#");
                if (enemyStr != null && enemyStr.length > 0)
                {
                    Combatant role = null;
                    if (MathUtil.parseInt(enemyStr[1]) == 1)
                    {
                        role = new Unit(0, 0);
                    }
                    else
                    {
                        role = new CharacterRole(0, 0);
                    }
                    role.setId(MathUtil.parseInt(enemyStr[0]));
                    role.setDepth2(MathUtil.parseInt(enemyStr[2]));
                    role.setSpriteName(enemyStr[3]);
                    role.setLevel(MathUtil.parseInt(enemyStr[4]));
                    role.setCode(MathUtil.parseInt(enemyStr[5]));
                    role.setLuck(MathUtil.parseInt(enemyStr[6]));
                    role.setArmor(MathUtil.parseInt(enemyStr[7]));
                    role.setWeight(MathUtil.parseInt(enemyStr[8]));
                    // Spirit is copied from the weight just set, so the two start equal. Tension
                    // is likewise copied from shield two lines below.
                    role.setSpirit(role.getWeight());
                    role.setAgility(MathUtil.parseInt(enemyStr[9]));
                    role.setShield(MathUtil.parseInt(enemyStr[10]));
                    role.setTension(role.getShield());
                    role.setReach(MathUtil.parseInt(enemyStr[11]));
                    role.setHeight2(MathUtil.parseInt(enemyStr[13]));
                    role.setEquipment(enemyStr[14]);
                    role.setRank(MathUtil.parseInt(enemyStr[15]));
                    role.setSpeed(MathUtil.parseInt(enemyStr[16]));
                    role.setHealth(MathUtil.parseInt(enemyStr[17]));
                    role.setDexterity(MathUtil.parseInt(enemyStr[18]));
                    // enemyStr[12] is a "|"-separated list of frame names. When it is null, empty
                    // or the literal text "null", the sprite is loaded by role type instead, and
                    // the cast repeats the enemyStr[1] test so it always matches the class created
                    // above.
                    if (enemyStr[12] != null && !enemyStr[12].equals("") && !enemyStr[12].equals("null"))
                    {
                        String[] tm = TextHelper.splitString(enemyStr[12], "|");
                        role.setFrameNames(tm);
                        // Loads the named frames together with the role's required paths, with the
                        // same true/3 arguments the fallback branch passes.
                        ResourceLoader.loadSprite(tm, role.getRequiredPaths(), true, 3);
                    }
                    else
                    {
                        if (MathUtil.parseInt(enemyStr[1]) == 1)
                        {
                            ResourceLoader.loadSprite((Unit)role, true, 3);
                        }
                        else
                        {
                            ResourceLoader.loadSprite((CharacterRole)role, true, 3);
                        }
                    }

                    // Every combatant also gets its stance sprite from the first entry of
                    // Names.imagePaths, after its body sprite has been requested.
                    role.loadStanceSprite(Names.imagePaths[0], true);
                    // Position 8 sends event 5 with the row depth as a string, then event 6 with
                    // the role, in that order. Every other position sends only event 3 with the
                    // role.
                    if (block.getPosition() == 8)
                    {
                        dispatcher.onEvent(5, String.valueOf(block.getDepth()));
                        dispatcher.onEvent(6, role);
                    }
                    else
                    {
                        dispatcher.onEvent(3, role);
                    }
                }

                // An empty fields[8] leaves the stack unset. Otherwise each "`B3#" piece becomes
                // one int, so "4`B3#7" gives {4,7}.
                if (fields[8].length() > 0)
                {
                    String[] pStr = TextHelper.splitString(fields[8], "`B3#");
                    int[] ps = new int[pStr.length];
                    for (int k = 0; k < pStr.length; k++)
                    {
                        ps[k] = MathUtil.parseInt(pStr[k]);
                    }
                    block.setStack(ps);
                }

                block.setLabel(fields[9]);
            }
            // The header reuses the fields variable. Event 2 gets the whole header array only when
            // its first field is "2". Event 1 always fires, with an empty vector when only the
            // header was received.
            fields = TextHelper.splitString(records[0], "`B2@");
            if (fields[0].equals("2"))
            {
                dispatcher.onEvent(2, fields);
            }
            dispatcher.onEvent(1, raceList);
        }
    }

    /**
     * Forwards the raw, unsplit payload under code 2015.
     */
    private void relayCode2015(String data)
    {
        dispatcher.onEvent(2015, data);
    }

    /**
     * Forwards the raw, unsplit payload under code 2010.
     */
    private void relayCode2010(String data)
    {
        dispatcher.onEvent(2010, data);
    }

    /**
     * Fields: [0] status, [1] flag, [2] message used when the flag is 0, [3] payload used
     * otherwise. Packet 29 is reused from the cache when present, so blocks and content set by the
     * rank builders survive.
     */
    private void handleTimedReward(String data)
    {
        String[] fields = TextHelper.splitString(data, "`B1!");
        if (fields.length > 0)
        {
            Packet prize = (Packet)Names.packetCache.get(String.valueOf(29));
            if (prize == null)
            {
                prize = new Packet();
                prize.setId(29);
            }
            prize.setStatus(MathUtil.parseInt(fields[0]));
            // The expiry is the current time plus CountdownItem.timeOffset plus 20000 ms. With an
            // offset of 0 that is twenty seconds from now.
            prize.setExpireTime(System.currentTimeMillis() + CountdownItem.timeOffset + 20000L);
            Names.packetCache.put(String.valueOf(29), prize);
            // The tip is refreshed only after the packet is put back, so it reads the new status
            // and expiry.
            WorldScene.refreshEventTip29();

            // A flag of 0 sends the message text under 1000; any other value sends fields[3] under
            // 2016.
            if (MathUtil.parseInt(fields[1]) == 0)
            {
                dispatcher.onEvent(1000, fields[2]);
            }
            else
            {
                dispatcher.onEvent(2016, fields[3]);
            }
        }
    }

    /**
     * Fields per record: [0] owner id, [1] name, [2] kind, [3] and [4] tile, [5] score (also
     * stored as attribute "2018"), [6] wins, [7] losses. Each record becomes one rich-text line,
     * and the whole array is stored on packet 29.
     */
    private void buildRankPages(String data)
    {
        String[] records = TextHelper.splitString(data, "`B1!");
        if (records.length > 0)
        {
            RichTextBlock[] blocks = new RichTextBlock[records.length];
            for (int i = 0; i < records.length; i++)
            {
                String[] fields = TextHelper.splitString(records[i], "`B2@");
                Actor actor = new Actor();
                actor.setOwnerId(MathUtil.parseInt(fields[0]));
                actor.setName(fields[1]);
                actor.setKind(MathUtil.parseInt(fields[2]));
                actor.setTileX(MathUtil.parseInt(fields[3]));
                actor.setTileY(MathUtil.parseInt(fields[4]));
                actor.putAttribute(String.valueOf(2018), fields[5]);
                StringBuffer buff = new StringBuffer();
                // The rank shown is the loop index plus one, so the server's record order is the
                // displayed order and the first record reads as rank 1.
                buff.append("第" + (i + 1) + "名");
                buff.append("[i=" + 3 + "]" + actor.getImagePath() + "[/i]");
                // The opening and closing colour tags use the same test, so the tag pair is always
                // balanced. Only the row whose owner id equals WorldScene.getLevel() is shown in
                // yellow.
                if (actor.getOwnerId() == WorldScene.getLevel())
                {
                    buff.append("[c=ffff00]");
                }
                buff.append(actor.getDisplayName());
                if (actor.getOwnerId() == WorldScene.getLevel())
                {
                    buff.append("[/c]");
                }
                buff.append(" [c=7cff6a]" + fields[5] + "分[/c]");
                buff.append("[c=ffd374]" + fields[6] + "胜");
                buff.append(fields[7] + "败[/c]");
                buff.append(TextHelper.lineBreak);
                // Each line is laid out 10 pixels narrower than the screen.
                RichTextBlock block = new RichTextBlock((Window.getScreenWidth() - 10), buff.toString(), 1, false);
                blocks[i] = block;
            }
            // The blocks are stored without firing an event or refreshing the tip. The refresh
            // happens in the summary and timed-reward handlers that share this packet.
            Packet prizes = (Packet)Names.packetCache.get(String.valueOf(29));
            if (prizes == null)
            {
                prizes = new Packet();
                prizes.setId(29);
            }
            prizes.setBlocks(blocks);
            Names.packetCache.put(String.valueOf(29), prizes);
        }
    }

    /**
     * Fields: [0] own rank, [1] score, [2] wins, [3] losses. They are formatted as one
     * yellow-ranked line with coloured score and win/loss counts, stored as packet 29's content,
     * and the tip is then refreshed.
     */
    private void buildScoreSummary(String data)
    {
        String[] fields = TextHelper.splitString(data, "`B1!");
        if (fields.length > 0)
        {
            StringBuffer buff = new StringBuffer();
            buff.append("[c=ffff00]" + "我的排名" + ":第" + fields[0] + "名[/c]");
            buff.append(" [c=7cff6a]" + fields[1] + "分[/c]");
            buff.append("[c=ffd374]" + fields[2] + "胜");
            buff.append(fields[3] + "败[/c]");
            Packet prize = (Packet)Names.packetCache.get(String.valueOf(29));
            if (prize == null)
            {
                prize = new Packet();
                prize.setId(29);
            }
            prize.setContent(buff.toString());
            Names.packetCache.put(String.valueOf(29), prize);
            WorldScene.refreshEventTip29();
        }
    }

    /**
     * Record layout: [0..4] owner, name, kind and tile, [5] score, [6] avatar. Event 2020 carries
     * the actors in record order, or null when the split yields no records.
     */
    private void parsePointsList(String data)
    {
        String[] records = TextHelper.splitString(data, "`B1!");
        if (records.length > 0)
        {
            Vector listData = new Vector(10, 4);
            for (int i = 0; i < records.length; i++)
            {
                String[] fields = TextHelper.splitString(records[i], "`B2@");
                Actor actor = new Actor();
                actor.setOwnerId(MathUtil.parseInt(fields[0]));
                actor.setName(fields[1]);
                actor.setKind(MathUtil.parseInt(fields[2]));
                actor.setTileX(MathUtil.parseInt(fields[3]));
                actor.setTileY(MathUtil.parseInt(fields[4]));

                StringBuffer buff = new StringBuffer();
                buff.append("积分:");
                buff.append(fields[5]);
                // The attribute and the suffix share one text. A score of 120 gives the attribute
                // "积分:120" and the suffix "[积分:120]".
                actor.putAttribute("2020", buff.toString());
                actor.setAvatar(fields[6]);
                actor.setSuffix("[" + buff.toString() + "]");
                listData.addElement(actor);
            }
            dispatcher.onEvent(2020, listData);
        }
        else
        {
            dispatcher.onEvent(2020, null);
        }
    }

    /**
     * Fields: [0] outcome flag, [1..5] owner, name, kind and tile, [6] points gained, [7] avatar.
     * The raw flag is kept under attribute "20211", and the points are both stored under "2021"
     * and shown in the yellow suffix.
     */
    private void parseBattleResults(String data)
    {
        String[] records = TextHelper.splitString(data, "`B1!");
        if (records.length > 0)
        {
            Vector listData = new Vector(10, 4);
            for (int i = 0; i < records.length; i++)
            {
                String[] fields = TextHelper.splitString(records[i], "`B2@");
                Actor actor = new Actor();
                actor.setOwnerId(MathUtil.parseInt(fields[1]));
                actor.setName(fields[2]);
                actor.setKind(MathUtil.parseInt(fields[3]));
                actor.setTileX(MathUtil.parseInt(fields[4]));
                actor.setTileY(MathUtil.parseInt(fields[5]));
                actor.putAttribute("2021", fields[6]);
                actor.setAvatar(fields[7]);
                actor.putAttribute("20211", fields[0]);
                // Only a flag of exactly 1 gets the red win prefix; every other value, including
                // an unparsable one, gets the grey loss prefix.
                if (MathUtil.parseInt(fields[0]) == 1)
                {
                    actor.setPrefix("[c=ff4800]战胜 [/c]");
                }
                else
                {
                    actor.setPrefix("[c=d3d3d3]败给 [/c]");
                }
                actor.setSuffix("[c=ffff00](得" + fields[6] + "分)[/c]");
                listData.addElement(actor);
            }
            dispatcher.onEvent(2021, listData);
        }
        else
        {
            dispatcher.onEvent(2021, null);
        }
    }

    /**
     * Same layout as the battle results, but no prefix or suffix is built. Points go under "2022",
     * the flag under "20221", and the list is sent under 2022, or null when there are no records.
     */
    private void parseBattleList(String data)
    {
        String[] records = TextHelper.splitString(data, "`B1!");
        if (records.length > 0)
        {
            Vector listData = new Vector(10, 4);
            for (int i = 0; i < records.length; i++)
            {
                String[] fields = TextHelper.splitString(records[i], "`B2@");
                Actor actor = new Actor();
                actor.setOwnerId(MathUtil.parseInt(fields[1]));
                actor.setName(fields[2]);
                actor.setKind(MathUtil.parseInt(fields[3]));
                actor.setTileX(MathUtil.parseInt(fields[4]));
                actor.setTileY(MathUtil.parseInt(fields[5]));
                actor.putAttribute("2022", fields[6]);
                actor.setAvatar(fields[7]);
                actor.putAttribute("20221", fields[0]);

                listData.addElement(actor);
            }
            dispatcher.onEvent(2022, listData);
        }
        else
        {
            dispatcher.onEvent(2022, null);
        }
    }

    /**
     * Fields per record: [0] value placed last in the option, [1] choice label, [2] reward text.
     * Each record becomes one {c} choice keyed 2024 followed by an {op} block with 20, the reward
     * text, a waiting message and fields[0], all joined by "#".
     */
    private void buildRewardPrompt(String data)
    {
        String[] records = TextHelper.splitString(data, "`B1!");
        if (records.length > 0)
        {
            StringBuffer template = new StringBuffer();
            for (int i = 0; i < records.length; i++)
            {
                String[] fields = TextHelper.splitString(records[i], "`B2@");
                template.append("{c}");
                template.append(2024);
                template.append("#");
                template.append(fields[1]);
                template.append("{/c}");
                template.append("{op}");
                template.append(20);
                template.append("#");
                template.append("您可以领的奖励如下：" + TextHelper.lineBreak + fields[2]);
                template.append("#");
                template.append("提交领取奖励请求中，请稍候");
                template.append("#");
                template.append(fields[0]);
                template.append("#");
                template.append("{/op}");
                template.append("{br/}");
            }
            StringBuffer buff = new StringBuffer();
            // The {show} question heads the script and all choice blocks follow it in record
            // order.
            buff.append("{show}");
            buff.append("你要领哪份奖励？");
            buff.append("{/show}");
            buff.append(template.toString());
            // The script is stored under "2024" before event 2023 fires with a null payload, so a
            // listener reading that action sees the new text. With no records, nothing is stored
            // and no event fires.
            Names.putAction(String.valueOf(2024), buff.toString());
            dispatcher.onEvent(2023, null);
        }
    }

    /**
     * Fields: [0..4] owner, name, kind and tile, [5] score, [6] wins, [7] losses. The score text
     * includes coloured win and loss counts and ends with a line break, which is also carried
     * inside the bracketed suffix.
     */
    private void parseScoreList(String data)
    {
        String[] records = TextHelper.splitString(data, "`B1!");
        if (records.length > 0)
        {
            Vector listData = new Vector(10, 4);
            for (int i = 0; i < records.length; i++)
            {
                String[] fields = TextHelper.splitString(records[i], "`B2@");
                Actor actor = new Actor();
                actor.setOwnerId(MathUtil.parseInt(fields[0]));
                actor.setName(fields[1]);
                actor.setKind(MathUtil.parseInt(fields[2]));
                actor.setTileX(MathUtil.parseInt(fields[3]));
                actor.setTileY(MathUtil.parseInt(fields[4]));
                StringBuffer buff = new StringBuffer();
                buff.append("积分:");
                buff.append(fields[5]);
                buff.append(" ");
                buff.append("[c=ffd374]" + fields[6] + "胜[/c]");
                buff.append("[c=74d6ff]" + fields[7] + "败[/c]");
                buff.append(TextHelper.lineBreak);
                actor.putAttribute("2025", buff.toString());
                actor.setAvatar(fields[6]);
                actor.setSuffix("[" + buff.toString() + "]");
                listData.addElement(actor);
            }
            dispatcher.onEvent(2025, listData);
        }
        else
        {
            dispatcher.onEvent(2025, null);
        }
    }

    /**
     * Forwards the raw, unsplit payload under code 2026.
     */
    private void relayCode2026(String data)
    {
        dispatcher.onEvent(2026, data);
    }

    /**
     * Same flow as handleTimedReward, but it uses packet 74 and refreshEventTip74, and a nonzero
     * flag sends event 102016. A zero flag still shares event 1000.
     */
    private void handleTimedReward74(String data)
    {
        String[] fields = TextHelper.splitString(data, "`B1!");
        if (fields.length > 0)
        {
            Packet prize = (Packet)Names.packetCache.get(String.valueOf(74));
            if (prize == null)
            {
                prize = new Packet();
                prize.setId(74);
            }
            prize.setStatus(MathUtil.parseInt(fields[0]));
            prize.setExpireTime(System.currentTimeMillis() + CountdownItem.timeOffset + 20000L);
            Names.packetCache.put(String.valueOf(74), prize);
            WorldScene.refreshEventTip74();

            if (MathUtil.parseInt(fields[1]) == 0)
            {
                dispatcher.onEvent(1000, fields[2]);
            }
            else
            {
                dispatcher.onEvent(102016, fields[3]);
            }
        }
    }

    /**
     * The layout is shifted by two compared with buildRankPages: [0] team, [1] nickname, [2..6]
     * owner, name, kind and tile, [7] score, [8] wins, [9] losses. The lines are stored on packet
     * 74.
     */
    private void buildRankPagesAlt(String data)
    {
        String[] records = TextHelper.splitString(data, "`B1!");
        if (records.length > 0)
        {
            RichTextBlock[] blocks = new RichTextBlock[records.length];
            for (int i = 0; i < records.length; i++)
            {
                String[] fields = TextHelper.splitString(records[i], "`B2@");
                Actor actor = new Actor();
                actor.setTeam(MathUtil.parseInt(fields[0]));
                actor.setNickname(fields[1]);
                actor.setOwnerId(MathUtil.parseInt(fields[2]));
                actor.setName(fields[3]);
                actor.setKind(MathUtil.parseInt(fields[4]));
                actor.setTileX(MathUtil.parseInt(fields[5]));
                actor.setTileY(MathUtil.parseInt(fields[6]));
                actor.putAttribute(String.valueOf(2018), fields[7]);
                StringBuffer buff = new StringBuffer();
                buff.append("第" + (i + 1) + "名");
                buff.append("[i=" + 3 + "]" + actor.getImagePath() + "[/i]");
                // Highlighting needs an owner id match plus team 0 or the current player's team.
                // With player team 3, a matching row of team 3 or 0 is yellow and one of team 5 is
                // not. Names.currentPlayer is read only when the team is nonzero, because of the
                // short-circuit.
                if ((actor.getTeam() == 0 || actor.getTeam() == Names.currentPlayer.getTeam())
                        && actor.getOwnerId() == WorldScene.getLevel())
                {
                    buff.append("[c=ffff00]");
                }
                buff.append(actor.getDisplayName());
                if ((actor.getTeam() == 0 || actor.getTeam() == Names.currentPlayer.getTeam())
                        && actor.getOwnerId() == WorldScene.getLevel())
                {
                    buff.append("[/c]");
                }
                buff.append(" [c=7cff6a]" + fields[7] + "分[/c]");
                buff.append("[c=ffd374]" + fields[8] + "胜");
                buff.append(fields[9] + "败[/c]");
                buff.append(TextHelper.lineBreak);
                RichTextBlock block = new RichTextBlock((Window.getScreenWidth() - 10), buff.toString(), 1, false);
                blocks[i] = block;
            }
            Packet prizes = (Packet)Names.packetCache.get(String.valueOf(74));
            if (prizes == null)
            {
                prizes = new Packet();
                prizes.setId(74);
            }
            prizes.setBlocks(blocks);
            Names.packetCache.put(String.valueOf(74), prizes);
        }
    }

    /**
     * Same as buildScoreSummary, but the line becomes packet 74's content and refreshEventTip74
     * runs.
     */
    private void buildScoreSummaryAlt(String data)
    {
        String[] fields = TextHelper.splitString(data, "`B1!");
        if (fields.length > 0)
        {
            StringBuffer buff = new StringBuffer();
            buff.append("[c=ffff00]" + "我的排名" + ":第" + fields[0] + "名[/c]");
            buff.append(" [c=7cff6a]" + fields[1] + "分[/c]");
            buff.append("[c=ffd374]" + fields[2] + "胜");
            buff.append(fields[3] + "败[/c]");
            Packet prize = (Packet)Names.packetCache.get(String.valueOf(74));
            if (prize == null)
            {
                prize = new Packet();
                prize.setId(74);
            }
            prize.setContent(buff.toString());
            Names.packetCache.put(String.valueOf(74), prize);
            WorldScene.refreshEventTip74();
        }
    }

    /**
     * Fields: [0] outcome flag, [1] team, [2] nickname, [3..7] owner, name, kind and tile, [8]
     * points, [9] match number. No avatar or suffix is set.
     */
    private void parseBattleResultsAlt(String data)
    {
        String[] records = TextHelper.splitString(data, "`B1!");
        if (records.length > 0)
        {
            Vector listData = new Vector(10, 4);
            for (int i = 0; i < records.length; i++)
            {
                String[] fields = TextHelper.splitString(records[i], "`B2@");
                Actor actor = new Actor();
                actor.setTeam(MathUtil.parseInt(fields[1]));
                actor.setNickname(fields[2]);
                actor.setOwnerId(MathUtil.parseInt(fields[3]));
                actor.setName(fields[4]);
                actor.setKind(MathUtil.parseInt(fields[5]));
                actor.setTileX(MathUtil.parseInt(fields[6]));
                actor.setTileY(MathUtil.parseInt(fields[7]));
                actor.putAttribute("2021", fields[8]);
                actor.putAttribute("20211", fields[0]);
                if (MathUtil.parseInt(fields[0]) == 1)
                {
                    // The prefix starts with the match number, so fields[9] "3" with flag 1 gives
                    // the "第3场" text followed by the red win word.
                    actor.setPrefix("第" + fields[9] + "场" + "[c=ff4800]战胜 [/c]");
                }
                else
                {
                    actor.setPrefix("第" + fields[9] + "场" + "[c=d3d3d3]败给 [/c]");
                }
                listData.addElement(actor);
            }
            dispatcher.onEvent(102021, listData);
        }
        else
        {
            dispatcher.onEvent(102021, null);
        }
    }

    /**
     * Uses the team-prefixed layout, [0] team through [6] tile, with [7] score. The code is used
     * both as the attribute key and as the event code, so passing 5 stores the text under "5" and
     * fires event 5.
     */
    private void parseListForCode(int code, String data)
    {
        String[] records = TextHelper.splitString(data, "`B1!");
        if (records.length > 0)
        {
            Vector listData = new Vector(10, 4);
            for (int i = 0; i < records.length; i++)
            {
                String[] fields = TextHelper.splitString(records[i], "`B2@");
                Actor actor = new Actor();
                actor.setTeam(MathUtil.parseInt(fields[0]));
                actor.setNickname(fields[1]);
                actor.setOwnerId(MathUtil.parseInt(fields[2]));
                actor.setName(fields[3]);
                actor.setKind(MathUtil.parseInt(fields[4]));
                actor.setTileX(MathUtil.parseInt(fields[5]));
                actor.setTileY(MathUtil.parseInt(fields[6]));
                StringBuffer buff = new StringBuffer();
                buff.append("积分:");
                buff.append(fields[7]);
                buff.append(TextHelper.lineBreak);
                actor.putAttribute(String.valueOf(code), buff.toString());
                actor.setSuffix("[" + buff.toString() + "]");
                listData.addElement(actor);
            }
            dispatcher.onEvent(code, listData);
        }
        else
        {
            dispatcher.onEvent(code, null);
        }
    }

    /**
     * Each record is a single number. It is wrapped in the fixed session-title text for the
     * description and parsed into the count, then the items are sent under 102020, or null when
     * there are no records.
     */
    private void parseChatList(String data)
    {
        String[] frames = TextHelper.splitString(data, "`B1!");
        if (frames.length > 0)
        {
            Vector listData = new Vector(10, 4);
            for (int i = 0; i < frames.length; i++)
            {
                Item item = new Item();
                StringBuffer buff = new StringBuffer();
                buff.append("第");
                buff.append(frames[i]);
                buff.append("届 华山论剑");
                item.setDescription(buff.toString());
                item.setCount(MathUtil.parseInt(frames[i]));
                listData.addElement(item);
            }
            dispatcher.onEvent(102020, listData);
        }
        else
        {
            dispatcher.onEvent(102020, null);
        }
    }
}
