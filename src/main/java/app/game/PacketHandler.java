/*
 * Turns one raw server reply into a sequence of handler calls for the game client. onResponse
 * splits the reply on the command separator, cuts each piece at its first field separator into a
 * numeric protocol code and a body, and a switch hands the body to a private method chosen by that
 * code. Many codes just forward the body to the shared EventListener as text. Handlers split the
 * body again on the argument separator and update static GameScreen fields, the saved player
 * record and the ServerLink session key around raising events. Commands run in arrival order, and
 * any exception abandons the rest of the reply.
 */
package app.game;

import app.core.EventListener;
import app.net.ResponseHandler;
import net.ServerLink;
import app.util.MathUtil;
import app.util.ResourceStore;
import app.util.TextHelper;
import app.util.UnitRecord;
import app.model.Grid;
import app.model.Packet;
import game.sprite.Actor;
import game.sprite.CharacterRole;
import game.sprite.Walker;
import app.text.CountdownItem;
import game.ui.WorldScene;
import app.util.ArrayMap;
import app.util.ResourceLoader;
import java.util.Vector;
import app.core.Window;
import app.model.Item;
import app.model.PlayerStats;
import game.sprite.RoleSprite2;
import app.text.RichTextBlock;
import app.model.GameState;
import app.model.Profile;
import app.model.Progress;
import app.model.SearchEntry;
import app.model.Slot;
import app.model.Sprite;
import game.sprite.Attributes;
import game.sprite.NpcRoamer;
import game.sprite.RoleSprite;
import app.model.ScoreEntry;
import app.model.Settings;
import game.sprite.Actor2;
import app.model.FlagSet;
import app.model.Modifiers;
import app.model.Unit;
import java.util.Enumeration;
import java.util.Hashtable;
import app.util.Codec;
import game.ui.EventPage;
import javax.microedition.lcdui.Image;
import game.sprite.Info;
import game.sprite.Npc;
import app.text.ItemData;
import app.model.ItemDetail;
import app.model.SlotGroup;
import main.MainMidlet;
import game.ui.BattleController;
import game.ui.FightScreen;
import game.ui.ListScreen;
import app.model2.ParseState;
import game.sprite.BuildingSprite;
import app.battle.BattleEngine;

/**
 * 服务器回包分发器
 * <p>
 * {@link #onResponse(String)} 根据回包的协议号进行处理.
 */
public class PacketHandler implements ResponseHandler {

    /**
     * 游戏的主控制类
     */
    private GameScreen state;

    /**
     * 用于进行游戏之间的交互事件处理
     */
    private EventListener dispatcher;

    /**
     * 多条服务器数据之间的分隔符
     */
    public static final String commandSeparator = "`A5@";
    /**
     * 协议号与数据之间的分隔符
     */
    public static final String fieldSeparator = "`A6|";
    /**
     * 分隔参数
     */
    public static final String argSeparator = "`B1!";
    /**
     * Like the three separators above, these are four-character sequences that begin with a
     * backquote, and they are public so that other code can share them. Each sequence is
     * different, so splitting on one leaves the others whole inside each resulting piece. That is
     * what lets fields nest inside commands inside a reply.
     */
    public static final String itemSeparator = "`B2@";
    public static final String ITEM_SEPARATOR = "`B3#";
    public static final String delimiter = "`B4$";

    private CommandQueue buffer = new CommandQueue();

    private final String[] factionNames = {"\u516C", "\u519B", "\u5546", "\u4E16", "\u961F", "\u8de8", "\u6218"};


    /**
     * 构造函数
     *
     * @param state      游戏的主控制类
     * @param dispatcher 交互事件处理
     */
    public PacketHandler(GameScreen state, EventListener dispatcher) {
        // Both references are stored as given, with no null check. Every handler that raises an
        // event goes through dispatcher, so a null one throws at the first such command. The catch
        // in onResponse then swallows that exception and drops the rest of that reply.
        this.state = state;
        this.dispatcher = dispatcher;
    }

    /**
     * 处理回包数据
     *
     * @param message 回包数据
     */
    @Override
    public void onResponse(String message) {
        // The whole parse runs inside one try block whose catch does nothing. A failure while
        // splitting, parsing a code or inside any handler abandons every command that follows it
        // in this reply, with no log and no event. Commands handled before the failure keep their
        // effects. A null message also throws here and is ignored the same way, and no Exception
        // ever reaches the caller.
        try {

            // A reply with no command separator anywhere is dropped whole, and no handler is
            // called. So even a reply that carries a single command must contain the separator
            // somewhere.
            if (message.indexOf(commandSeparator) > -1) {
                int idx;
                // The whole reply is split at once, and each element of messages is expected to
                // hold one command of the form code, field separator, body.
                String[] messages = TextHelper.splitString(message,
                        commandSeparator);
                // Commands are handled one at a time in array order, so a later command in the
                // same reply sees every change made by earlier ones. For instance, a command that
                // follows code 1 in the same reply already runs with the session key and scene id
                // that code 1 stored.
                for (int i = 0; i < messages.length; i++) {
                    String data = messages[i];
                    // Pieces of zero or one character are skipped. Anything longer is treated as a
                    // command, so a usable piece needs at least one code character followed by the
                    // four-character field separator. A longer piece without a field separator is
                    // not skipped here and fails on the next lines.
                    if (data.length() > 1) {
                        // Only the first field separator splits the code from the body, so any
                        // later occurrences stay inside the body. When the piece has none, idx is
                        // -1 and substring(0, -1) throws. The outer catch then ends processing of
                        // this reply, including all of its remaining pieces.
                        idx = data.indexOf(fieldSeparator);
                        // The code is parsed from everything before the separator, and the switch
                        // below keys on the resulting int. MathUtil.parseInt decides what a
                        // non-numeric prefix becomes, and that value is then routed like any other
                        // code.
                        int command = MathUtil.parseInt(data.substring(0, idx));
                        // The body begins right after the four-character separator. For the piece
                        // 12`A6|abc, idx is 2, command is 12 and rawBody is substring(6), which is
                        // abc. For 12`A6| alone, rawBody is the empty string and is still passed
                        // to the handler.
                        String rawBody = data.substring(idx+fieldSeparator.length());
                        // Every case ends in break, so exactly one path runs per command; several
                        // labels sharing one body are the only grouping. Codes are sparse. Any
                        // value without a label, such as 10, 22 or 33, goes to default and is
                        // dropped unless it lies in the range checked there.
                        switch(command) {
                            // Codes 1 and 2 both begin their body with a status field. They differ
                            // in that code 1 also updates and saves the player record, and their
                            // field layouts are documented on the two methods at the end of this
                            // class.
                            case 1:
                                handleSessionInit(rawBody);
                                break;
                            case 2:
                                handleStateChange(rawBody);
                                break;
                            case 3:
                                onJoinResult(rawBody);
                                break;
                            case 4:
                                loadUnitGroups(rawBody);
                                break;
                            case 5:
                                storePageGroups(rawBody);
                                break;
                            case 6:
                                sendNameUpdate(rawBody);
                                break;
                            case 7:
                                loadHeroList(rawBody);
                                break;
                            // Codes 8 and 9 forward their body unchanged as an event carrying
                            // their own number. Passing command for 8 and the literal 9 for 9
                            // gives the same result, since command equals 9 in that branch.
                            case 8:
                                sendTypedText(command, rawBody);
                                break;
                            case 9:
                                sendTypedText(9, rawBody);
                                break;
                            case 11:
                                applySceneMode(rawBody);
                                break;
                            case 12:
                                loadPlayerEntities(rawBody);
                                break;
                            case 13:
                                checkAndSendFlag(rawBody);
                                break;
                            case 14:
                                loadSectorList(rawBody);
                                break;
                            case 15:
                                loadCities(rawBody);
                                break;
                            case 16:
                                loadLegions(rawBody);
                                break;
                            case 17:
                                loadNotices(rawBody);
                                break;
                            case 18:
                                loadPlayerEntitiesRemote(rawBody);
                                break;
                            case 19:
                                setCounterValue(rawBody);
                                break;
                            case 20:
                                setEnabledFlag(rawBody);
                                break;
                            case 21:
                                loadCamps(rawBody);
                                break;
                            case 31:
                                showTip(rawBody);
                                break;
                            case 32:
                                showAlert(rawBody);
                                break;
                            case 70:
                                loadEvents(rawBody);
                                break;
                            case 71:
                                loadEventsAndNotify(rawBody);
                                break;
                            case 73:
                                applyRecords(rawBody);
                                break;
                            case 77:
                                applyUnitList(rawBody);
                                break;
                            case 78:
                                applyStaticList(rawBody);
                                break;
                            case 79:
                                applyUnitStatus(rawBody);
                                break;
                            // Codes 82 and 84 forward under their own number, while 85 just after
                            // them forwards under 1000. Event type 1000 is also what
                            // handleSessionInit and handleStateChange raise on failure. A listener
                            // for 1000 therefore receives all these bodies mixed together, without
                            // the code they arrived with.
                            case 82:
                                sendTypedText(command, rawBody);
                                break;
                            case 83:
                                applyChatList(rawBody);
                                break;
                            case 84:
                                sendTypedText(command, rawBody);
                                break;
                            case 85:
                                sendTypedText(1000, rawBody);
                                break;
                            case 86:
                                applyBuildingList(rawBody);
                                break;
                            case 87:
                                forwardRanking(rawBody);
                                break;
                            case 88:
                                applyTeamList(rawBody);
                                break;
                            case 90:
                                sendIntList(rawBody);
                                break;
                            case 91:
                                updateItemCount(rawBody);
                                break;
                            case 100:
                                sendChatText(rawBody);
                                break;
                            case 102:
                                buildReplyText(rawBody);
                                break;
                            case 105:
                                loadRecords2(rawBody);
                                break;
                            case 110:
                                sendNotice(rawBody);
                                break;
                            case 160:
                                loadSkillDefs(rawBody);
                                break;
                            case 162:
                                loadConfigEntry(rawBody);
                                break;
                            case 163:
                                loadItemDefs(rawBody);
                                break;
                            case 165:
                                loadSpawnDefs(rawBody);
                                break;
                            case 166:
                                loadItemMap(rawBody);
                                break;
                            case 168:
                                loadIndexTable(rawBody);
                                break;
                            case 169:
                                sendTypedText(1000, rawBody);
                                break;
                            case 170:
                                removeMapEntry(rawBody);
                                break;
                            case 171:
                                handleBattleResult(rawBody);
                                break;
                            case 172:
                                applyNodeFilter(rawBody);
                                break;
                            case 173:
                                loadSingleNode(rawBody);
                                break;
                            case 175:
                                loadPlayerInfo(rawBody);
                                break;
                            case 176:
                                loadDetailedPlayerInfo(rawBody);
                                break;
                            case 178:
                                applyPairUpdate(rawBody);
                                break;
                            case 179:
                                forwardRequest(rawBody);
                                break;
                            case 180:
                                loadSectMembers(rawBody);
                                break;
                            case 181:
                                loadSectList(rawBody);
                                break;
                            case 182:
                                loadRankList(rawBody);
                                break;
                            case 183:
                                loadSectApplyList(rawBody);
                                break;
                            case 185:
                                loadAttributeTables(rawBody);
                                break;
                            case 190:
                                loadOwnSect(rawBody);
                                break;
                            case 191:
                                loadOfficeList(rawBody);
                                break;
                            case 192:
                                loadOfficeHistory(rawBody);
                                break;
                            // Most codes from 194 to 203 forward under their own number. The
                            // exceptions are 196, which goes to sendRawCommand, and 202, which
                            // goes to decodeItemList, so listeners for those two depend on what
                            // those methods build.
                            case 194:
                                sendTypedText(command, rawBody);
                                break;
                            case 195:
                                sendTypedText(command, rawBody);
                                break;
                            case 196:
                                sendRawCommand(rawBody);
                                break;
                            case 197:
                                sendTypedText(command, rawBody);
                                break;
                            case 198:
                                sendTypedText(command, rawBody);
                                break;
                            case 202:
                                decodeItemList(rawBody);
                                break;
                            case 203:
                                sendTypedText(command, rawBody);
                                break;
                            case 206:
                                applyEntryFields(rawBody);
                                break;
                            case 209:
                                applyExtraFields(rawBody);
                                break;
                            case 211:
                                decodeTaskRecord(rawBody);
                                break;
                            case 212:
                                applyNotice(rawBody);
                                break;
                            case 213:
                                applyPairs(rawBody);
                                break;
                            case 214:
                                decodeSlotArray(rawBody);
                                break;
                            case 215:
                                applyStatus(rawBody);
                                break;
                            case 216:
                                applyCounters(rawBody);
                                break;
                            case 217:
                                applyLabel(rawBody);
                                break;
                            case 300:
                                decodeRoomState(rawBody);
                                break;
                            case 301:
                                applyRoomUpdate(rawBody);
                                break;
                            case 302:
                                applyStatsReset(rawBody);
                                break;
                            case 303:
                                decodeChatList(rawBody);
                                break;
                            case 304:
                                applyHeader(rawBody);
                                break;
                            case 305:
                                sendTypedText(command, rawBody);
                                break;
                            case 306:
                                applyCommit(rawBody);
                                break;
                            case 307:
                                applyUnitFields(rawBody);
                                break;
                            case 308:
                                applyAction(rawBody);
                                break;
                            case 309:
                                applyPlayerSlot(rawBody);
                                break;
                            case 310:
                                loadGroupOne(rawBody);
                                break;
                            case 311:
                                loadGroupFive(rawBody);
                                break;
                            case 312:
                                loadGroupSeven(rawBody);
                                break;
                            case 313:
                                loadByType(rawBody);
                                break;
                            case 314:
                                removeEntries(rawBody);
                                break;
                            case 317:
                                applyPairSettings(rawBody);
                                break;
                            case 318:
                                applyTripleSettings(rawBody);
                                break;
                            case 319:
                                applyAllSettings(rawBody);
                                break;
                            case 320:
                                loadRecords(rawBody);
                                break;
                            // Codes 321, 322, 334, 386 and 388 all forward under 1000 rather than
                            // their own number. So do 169, and further down 601, 611, 615, 616,
                            // 621, 631, 651, 671, 673, 674, 675, 682, 683 and 6061.
                            case 321:
                                sendTypedText(1000, rawBody);
                                break;
                            case 322:
                                sendTypedText(1000, rawBody);
                                break;
                            case 325:
                                setFormation(rawBody);
                                break;
                            case 326:
                                applyPlayerState(rawBody);
                                break;
                            case 327:
                                applyTarget(rawBody);
                                break;
                            case 328:
                                applyIdList(rawBody);
                                break;
                            case 330:
                                loadGroupSix(rawBody);
                                break;
                            case 331:
                                sendPanelData(rawBody);
                                break;
                            case 332:
                                sendWindowData(rawBody);
                                break;
                            case 333:
                                loadRecord(rawBody);
                                break;
                            case 334:
                                sendTypedText(1000, rawBody);
                                break;
                            case 335:
                                removeDisplays(rawBody);
                                break;
                            case 336:
                                selectTab(rawBody);
                                break;
                            case 341:
                                sendTypedText(command, rawBody);
                                break;
                            case 342:
                                sendTypedText(command, rawBody);
                                break;
                            case 343:
                                addNpc(rawBody);
                                break;
                            case 344:
                                unloadItems(rawBody);
                                break;
                            case 350:
                                loadSprites(rawBody);
                                break;
                            case 352:
                                selectSprite(rawBody);
                                break;
                            // Codes 353 and 355 both call updateSprite without the code, so that
                            // method cannot tell them apart and both bodies must use the layout it
                            // parses. Code 354, between them, goes to hideSprite instead.
                            case 353:
                                updateSprite(rawBody);
                                break;
                            case 354:
                                hideSprite(rawBody);
                                break;
                            case 355:
                                updateSprite(rawBody);
                                break;
                            case 361:
                                sendTypedText(command, rawBody);
                                break;
                            case 362:
                                sendTypedText(command, rawBody);
                                break;
                            case 380:
                                loadNpcs(rawBody);
                                break;
                            case 381:
                                loadObjects(rawBody);
                                break;
                            case 382:
                                openDialog(rawBody);
                                break;
                            case 383:
                                setStatusText(rawBody);
                                break;
                            case 384:
                                updateSlots(rawBody);
                                break;
                            case 385:
                                removeItems(rawBody);
                                break;
                            case 386:
                                sendTypedText(1000, rawBody);
                                break;
                            case 387:
                                showItems(rawBody);
                                break;
                            case 388:
                                sendTypedText(1000, rawBody);
                                break;
                            case 389:
                                updateStats(rawBody);
                                break;
                            case 391:
                                updateItem(rawBody);
                                break;
                            case 392:
                                setOptions(rawBody);
                                break;
                            case 500:
                                loadImages(rawBody);
                                break;
                            case 501:
                                preloadImages(rawBody);
                                break;
                            case 502:
                                showDetail(rawBody);
                                break;
                            case 503:
                                showMenu(rawBody);
                                break;
                            case 505:
                                cacheImages(rawBody);
                                break;
                            case 510:
                                decrementCounter(rawBody);
                                break;
                            case 511:
                                showResult(rawBody);
                                break;
                            case 512:
                                updateRecentList(rawBody);
                                break;
                            case 515:
                                setFilter(rawBody);
                                break;
                            case 520:
                                showCartItems(rawBody);
                                break;
                            case 521:
                                showArticle(rawBody);
                                break;
                            case 559:
                                showRange(rawBody);
                                break;
                            case 565:
                                showTrade(rawBody);
                                break;
                            case 567:
                                showRecords(rawBody);
                                break;
                            case 601:
                                sendTypedText(1000, rawBody);
                                break;
                            case 611:
                                sendTypedText(1000, rawBody);
                                break;
                            case 615:
                                sendTypedText(1000, rawBody);
                                break;
                            case 616:
                                sendTypedText(1000, rawBody);
                                break;
                            case 621:
                                sendTypedText(1000, rawBody);
                                break;
                            case 630:
                                applyPromotion(rawBody);
                                break;
                            case 631:
                                sendTypedText(1000, rawBody);
                                break;
                            case 636:
                                markTown(rawBody);
                                break;
                            // Codes 641 to 647 all forward under their own number, except 643,
                            // which is parsed by handleItemList.
                            case 641:
                                sendTypedText(command, rawBody);
                                break;
                            case 642:
                                sendTypedText(command, rawBody);
                                break;
                            case 643:
                                handleItemList(rawBody);
                                break;
                            case 644:
                                sendTypedText(command, rawBody);
                                break;
                            case 645:
                                sendTypedText(command, rawBody);
                                break;
                            case 646:
                                sendTypedText(command, rawBody);
                                break;
                            case 647:
                                sendTypedText(command, rawBody);
                                break;
                            case 650:
                                handleIntList(rawBody);
                                break;
                            case 651:
                                sendTypedText(1000, rawBody);
                                break;
                            case 654:
                                setFlag(rawBody);
                                break;
                            case 665:
                                handleKeyValues(rawBody);
                                break;
                            case 666:
                                handleSkillList2(rawBody);
                                break;
                            // Codes 667 and 668 share setAccountKey and pass no code, so either
                            // body is handled identically.
                            case 667:
                            case 668:
                                setAccountKey(rawBody);
                                break;
                            case 669:
                                sendTypedText(command, rawBody);
                                break;
                            case 670:
                                showSkillTips(rawBody);
                                break;
                            case 671:
                                sendTypedText(1000, rawBody);
                                break;
                            case 673:
                                sendTypedText(1000, rawBody);
                                break;
                            case 674:
                                sendTypedText(1000, rawBody);
                                break;
                            case 675:
                                sendTypedText(1000, rawBody);
                                break;
                            case 682:
                                sendTypedText(1000, rawBody);
                                break;
                            case 683:
                                sendTypedText(1000, rawBody);
                                break;
                            case 685:
                                handleQuestList(rawBody);
                                break;
                            case 690:
                                setServerState(rawBody);
                                break;
                            case 691:
                                sendTypedText(command, rawBody);
                                break;
                            case 692:
                                handleRewardList(rawBody);
                                break;
                            case 693:
                                handleExpList(rawBody);
                                break;
                            case 711:
                                handleSingleItem(rawBody);
                                break;
                            case 712:
                                handleTripleInts(rawBody);
                                break;
                            case 713:
                                handleSingleEntry(rawBody);
                                break;
                            case 714:
                                handleStringMessage(rawBody);
                                break;
                            case 715:
                                handleSingleEntity(rawBody);
                                break;
                            case 716:
                                handleTextMessage(rawBody);
                                break;
                            // Codes 750 and 751 pass command so that handleListForCode can branch
                            // on it. Codes 754 and 755 do the same with dispatchString, and 102022
                            // and 102025 do so with parseListForCode.
                            case 750:
                                handleListForCode(command, rawBody);
                                break;
                            case  751:
                                handleListForCode(command, rawBody);
                                break;

                            case 754:
                                dispatchString(command, rawBody);
                                break;
                            case 755:
                                dispatchString(command, rawBody);
                                break;
                            case 762:
                                handleRankList2(rawBody);
                                break;
                            case 780:
                                handleStringArray(rawBody);
                                break;
                            case 781:
                                handleIdList(rawBody);
                                break;
                            case 800:
                                sendTypedText(command, rawBody);
                                break;
                            // For 801 and 802, handleSkillGroups takes the body first and the code
                            // second. That is the reverse of sendTypedText and the other
                            // code-taking helpers, so check the argument order when adding a code
                            // here.
                            case 801:
                            case 802:
                                handleSkillGroups(rawBody, command);
                                break;
                            case 803:
                                sendTypedText(command, rawBody);
                                break;
                            case 805:
                                sendTypedText(command, rawBody);
                                break;
                            case 806:
                                sendTypedText(command, rawBody);
                                break;
                            case 807:
                                showRewardList(rawBody);
                                break;
                            case 808:
                                openHome(rawBody);
                                break;
                            case 809:
                                showMessage(rawBody);
                                break;
                            case 811:
                                createItemView(rawBody);
                                break;
                            case 860:
                                runCommand(rawBody);
                                break;
                            case 865:
                                notifyChat(rawBody);
                                break;
                            case 870:
                                showShopList(rawBody);
                                break;
                            case 871:
                                showTradeDetail(rawBody);
                                break;
                            case 872:
                                showTextPage(rawBody);
                                break;
                            case 873:
                                sendTypedText(command, rawBody);
                                break;
                            case 875:
                                showSellList(rawBody);
                                break;
                            case 880:
                                showNotice(rawBody);
                                break;
                            case 882:
                                showFriendList(rawBody);
                                break;
                            case 883:
                                handleTextListById(883, rawBody);
                                break;
                            case 884:
                                handleTextListById(884, rawBody);
                                break;
                            case 885:
                                handleShopItems(rawBody);
                                break;
                            case 890:
                                handleMailEntries(rawBody);
                                break;
                            // Code 891 runs two handlers on the same body: first the mail
                            // summaries, then the notice list that code 900 reaches on its own.
                            // The second call runs only if the first returns normally. If the
                            // first throws, the catch in onResponse skips both the notice list and
                            // every later command.
                            case 891:
                                handleMailSummaries(rawBody);
                                handleNoticeList(rawBody);
                                break;
                            case 900:
                                handleNoticeList(rawBody);
                                break;
                            case 901:
                                handleStatusText(rawBody);
                                break;
                            case 902:
                                handleIconItems(rawBody);
                                break;
                            // Codes 903 and 6073 are accepted and consumed with no effect. Unlike
                            // an unlisted code, they never reach the range check in default,
                            // though for values this far from that range the result is the same.
                            case 903:
                            case 6073:
                                break;
                            case 904:
                                handleTextListById(904, rawBody);
                                break;
                            case 905:
                                handleTextListById(905, rawBody);
                                break;
                            case 920:
                                handleChallengeList(rawBody);
                                break;
                            case 923:
                                handleStringList(rawBody);
                                break;
                            case 924:
                                handleRankList(rawBody);
                                break;
                            case 950:
                                handleRawList(rawBody);
                                break;
                            case 951:
                                handleTaskList(rawBody);
                                break;
                            // Code 999 has no handler method. Its raw body goes straight to the
                            // dispatcher under 999, unparsed.
                            case 999:
                                dispatcher.onEvent(999, rawBody);
                                break;
                            case 1000:
                                sendTypedText(command, rawBody);
                                break;
                            case 1102:
                                handleRoleCache(rawBody);
                                break;
                            case 1103:
                                handleRoleImageCache(rawBody);
                                break;
                            case 1105:
                                handleFightScene(rawBody);
                                break;
                            case 1140:
                                handleRoleImages(rawBody);
                                break;
                            case 1141:
                                handleFightImages(rawBody);
                                break;
                            case 1146:
                                handleRoleBinaries(rawBody);
                                break;
                            case 1147:
                                handleFightBinaries(rawBody);
                                break;
                            case 1500:
                                handleConnectInfo(rawBody);
                                break;
                            case 1501:
                                handleScreenSwitch(rawBody);
                                break;
                            case 1502:
                                handleSelectIndex(rawBody);
                                break;
                            case 1677:
                                loadNodeTable(rawBody);
                                break;
                            case 2000:
                                handleAlertMessage(rawBody);
                                break;
                            // Code 2006 writes the body as-is into the static GameScreen.nickName,
                            // with no splitting or trimming. An empty body therefore sets an empty
                            // name, and any argument separators stay inside the name.
                            case 2006:
                                GameScreen.nickName = rawBody;
                                break;
                            case 2008:
                                handleSystemNotice(rawBody);
                                break;
                            case 2009:
                                handleRequestClose(rawBody);
                                break;
                            case 2010:
                                relayCode2010(rawBody);
                                break;
                            case 2012:
                                handleSceneLayout(rawBody);
                                break;
                            case 2013:
                                parseRecordRows(rawBody);
                                break;
                            case 2015:
                                relayCode2015(rawBody);
                                break;
                            case 2016:
                                handleTimedReward(rawBody);
                                break;
                            case 2018:
                                buildRankPages(rawBody);
                                break;
                            case 2019:
                                buildScoreSummary(rawBody);
                                break;
                            case 2020:
                                parsePointsList(rawBody);
                                break;
                            case 2021:
                                parseBattleResults(rawBody);
                                break;
                            case 2022:
                                parseBattleList(rawBody);
                                break;
                            case 2023:
                                buildRewardPrompt(rawBody);
                                break;
                            case 2025:
                                parseScoreList(rawBody);
                                break;
                            case 2026:
                                relayCode2026(rawBody);
                                break;
                            case 2030:
                                FightScreen.parseBattleInfo(rawBody);
                                break;
                            // Codes 2051 and 2052 share one handler. The loop itself keeps going
                            // afterwards, so later commands in the same reply still run once
                            // showErrorAndExit returns.
                            case 2051:
                            case  2052:
                                showErrorAndExit(rawBody);
                                break;
                            case 6000:
                                onTeamCreated(rawBody);
                                break;
                            case 6001:
                                updateMemberStatus(rawBody);
                                break;
                            case 6002:
                                showNotice2(rawBody);
                                break;
                            case 6005:
                                addChatLine(rawBody);
                                break;
                            case 6006:
                                onKickedFromTeam(rawBody);
                                break;
                            case 6007:
                                onLeaveTeam(rawBody);
                                break;
                            case 6008:
                                resetBattleState(rawBody);
                                break;
                            case 6010:
                                showWarning(rawBody);
                                break;
                            case 6012:
                                parseMemberTable(rawBody);
                                break;
                            case 6013:
                                parseTeamList(rawBody);
                                break;
                            case 6015:
                                loadMemberSlots(rawBody);
                                break;
                            case 6050:
                                onTimerStart(rawBody);
                                break;
                            case 6051:
                                parseWinnerList(rawBody);
                                break;
                            case 6052:
                                parseRankList(rawBody);
                                break;
                            case 6055:
                                parseGroupMembers(rawBody);
                                break;
                            case 6056:
                                showRoundSetup(rawBody);
                                break;
                            case 6057:
                                showBattleRecord(rawBody);
                                break;
                            case 6060:
                                onBattleStart(rawBody);
                                break;
                            case 6061:
                                sendTypedText(1000, rawBody);
                                break;
                            case 6065:
                                applyFormation(rawBody);
                                break;
                            case 6066:
                                parseSelectionList(rawBody);
                                break;
                            case 6067:
                                showMatchTable(rawBody);
                                break;
                            case 6068:
                                parseMatchPairs(rawBody);
                                break;
                            case 6070:
                                onCountdownTick(rawBody);
                                break;
                            case 6072:
                                onCityDestroyed(rawBody);
                                break;
                            case 6074:
                                showBattleResult(rawBody);
                                break;
                            case 6075:
                                applyUnitStates(rawBody);
                                break;
                            case 6076:
                                showBattleVersus(rawBody);
                                break;
                            case 6077:
                                showMyRecord(rawBody);
                                break;
                            case 6078:
                                focusOnSite(rawBody);
                                break;
                            case 6079:
                                showMessage2(rawBody);
                                break;
                            case 6080:
                                showRankList(rawBody);
                                break;
                            case 6081:
                                showHeroList(rawBody);
                                break;
                            case 6090:
                                showFriendlyList(command, rawBody);
                                break;
                            case 6092:
                                showListPanel(command, rawBody);
                                break;
                            // Codes 6095, 6097 and 6098 share setCityInfo without the code, so
                            // that method sees only the body and treats all three the same.
                            case 6095:
                            case 6097:
                            case  6098:
                                setCityInfo(rawBody);
                                break;
                            case 6100:
                                showMapLayer(rawBody);
                                break;
                            // Codes 6120, 6128 and 6151 pass their code to showSeatList, and 6090
                            // and 6125 likewise share showFriendlyList with the code. For these
                            // helpers, a further variant needs a label here plus a branch inside
                            // the shared method.
                            case 6120:
                            case 6128:
                            case  6151:
                                showSeatList(command, rawBody);
                                break;
                            case 6125:
                                showFriendlyList(command, rawBody);
                                break;
                            case 6127:
                                showMateList(command, rawBody);
                                break;
                            case 6130:
                                showTextPanel(rawBody);
                                break;
                            case 6160:
                                setRoleFlag(rawBody);
                                break;
                            case 6161:
                                showLevelPk(rawBody);
                                break;
                            case 6162:
                                setIndexTables(rawBody);
                                break;
                            case 6163:
                                clearPanel(rawBody);
                                break;
                            case 6170:
                                showWarStart(rawBody);
                                break;
                            case 6171:
                                showWinScore(rawBody);
                                break;
                            case 6175:
                                showBattleSummary(rawBody);
                                break;
                            case 6176:
                                showBattleMerit(rawBody);
                                break;
                            case 6177:
                                showFormationPairs(rawBody);
                                break;
                            case 6178:
                                sendWarResults(rawBody);
                                break;
                            case 6179:
                                applyTerritoryChange(rawBody);
                                break;
                            case 6200:
                                sendMessageText(rawBody);
                                break;
                            case 6201:
                                sendVictoryExp(rawBody);
                                break;
                            case 6203:
                                sendMatchSummaries(rawBody);
                                break;
                            case 6205:
                                sendDuelSummaries(rawBody);
                                break;
                            case 6206:
                                showDailyVictory(rawBody);
                                break;
                            case 6400:
                                showBooks(rawBody);
                                break;
                            case 6408:
                                handleEntityList(rawBody);
                                break;
                            case 6501:
                                sendItemList(rawBody);
                                break;
                            case 6502:
                                sendStringData(rawBody);
                                break;
                            case 6506:
                                sendTeamIds(rawBody);
                                break;
                            case 6508:
                                sendMemberIds(rawBody);
                                break;
                            case 6511:
                                sendStringPayload(rawBody);
                                break;
                            case 6512:
                                sendTradeRecords(rawBody);
                                break;
                            case 8002:
                                handleGuildList(rawBody);
                                break;
                            case 8003:
                                handleNotice(rawBody);
                                break;
                            case 8005:
                                handleItemList2(rawBody);
                                break;
                            case 8007:
                                handleTitleList(rawBody);
                                break;
                            case 8008:
                                handleAutoFightFlag(rawBody);
                                break;
                            // These nine codes share sendDecodedList and pass their code along.
                            // One decoder serves them all, and the code is available to it for
                            // telling them apart.
                            case 10000:
                            case 10001:
                            case 10002:
                            case 10003:
                            case 10008:
                            case 10009:
                            case 10013:
                            case 10018:
                            case 10019:
                                sendDecodedList(command, rawBody);
                                break;
                            // Twenty codes share sendDecodedText, again with the code passed. Code
                            // 20000 is grouped here with the 100xx and 103xx codes.
                            case 10006:
                            case 10015:
                            case  10016:
                            case 10017:
                            case 10301:
                            case 10303:
                            case 10305:
                            case 10308:
                            case 10309:
                            case 10310:
                            case 10311:
                            case 10312:
                            case 10313:
                            case 10314:
                            case 10315:
                            case 10316:
                            case  10317:
                            case 10318:
                            case 10319:
                            case  20000:
                                sendDecodedText(command, rawBody);
                                break;

                            // Code 10086 sits between the decoded groups but has its own handler,
                            // relayMessage, and does not receive the code.
                            case 10086:
                                relayMessage(rawBody);
                                break;

                            case 41005:
                                removeItem(rawBody);
                                break;
                            case 41006:
                                handleRepairList(rawBody);
                                break;
                            // These nine fixed codes and the range handled in default all reach
                            // handleSkillList without their code. The body alone must therefore
                            // carry whatever distinguishes them.
                            case 50117:
                            case 50127:
                            case 50137:
                            case 50217:
                            case 50227:
                            case 50237:
                            case 50317:
                            case 50327:
                            case 50337:
                                handleSkillList(rawBody);
                                break;

                            case 50600:
                                handleBuffList(rawBody);
                                break;
                            // Codes 50611, 50612 and 50615 share handleEquipList with no code
                            // passed, so their bodies are parsed identically.
                            case 50611:
                            case 50612:
                            case 50615:
                                handleEquipList(rawBody);
                                break;

                            case 102016:
                                handleTimedReward74(rawBody);
                                break;
                            // Codes 102018, 102019 and 102021 go to their own Alt methods, not to
                            // the handlers of 2018, 2019 and 2021. A change to one member of these
                            // pairs does not carry over to the other.
                            case 102018:
                                buildRankPagesAlt(rawBody);
                                break;
                            case 102019:
                                buildScoreSummaryAlt(rawBody);
                                break;
                            case 102020:
                                parseChatList(rawBody);
                                break;
                            case 102021:
                                parseBattleResultsAlt(rawBody);
                                break;
                            case 102022:
                            case 102025:
                                parseListForCode(command, rawBody);
                                break;
                            case 102026:
                                parseMemberList(rawBody);
                                break;
                            // The 1061xx codes each have their own handler, separate from the
                            // methods used by 6170 to 6179 above, so the two series are parsed
                            // independently.
                            case 106170:
                                notifyCrossZoneWar(rawBody);
                                break;
                            case 106171:
                                sendWinRewards(rawBody);
                                break;
                            case 106175:
                                broadcastBattleResult(rawBody);
                                break;
                            case 106176:
                                sendBattleScores(rawBody);
                                break;
                            case 106177:
                                sendMatchLines(rawBody);
                                break;
                            case 106178:
                                sendDuelRecords(rawBody);
                                break;
                            case 106179:
                                applyCityChange(rawBody);
                                break;
                            // Both bounds are exclusive. For example, 56250 reaches
                            // handleSkillList, while 56200 and 56300 fall outside and are ignored
                            // like any other unknown code.
                            default:
                                // 56201 到 56299 之间的协议号
                                if (command > 56200 && command < 56300) {
                                    handleSkillList(rawBody);
                                }
                                break;
                        }
                    }
                    // The slot is cleared after every piece, including pieces skipped as too
                    // short, so the array stops referencing a command once it is done. Nothing
                    // reads messages[i] again. If a handler throws, this line is not reached for
                    // that piece.
                    messages[i] = null;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * [0]: 状态码, 0 成功, 1 失败.
     * 成功时保存 [2], [3] 到玩家记录, 派发 [1], 并设置会话密钥 [4], 可选的 [5] 为场景号;
     * 失败时派发 [1].
     */
    private void handleSessionInit(String data) {
        // The body is split on the argument separator and read by position. On success, indexes 0
        // to 4 must exist; on failure, 0 and 1. A shorter body throws an index error that
        // onResponse catches, and whatever this method already changed stays in place.
        String[] msg = TextHelper.splitString(data, argSeparator);
        // Only status 0 and 1 are acted on. Any other value falls through both branches and
        // changes nothing.
        int code = MathUtil.parseInt(msg[0]);

        if (code == 0) {


            // The player record is created only on the first success and reused afterwards. Later
            // successes overwrite the title and description in place on the same object.
            if (GameScreen.player == null) {
                GameScreen.player = new UnitRecord();
            }
            // With exactly four fields, the title and description are set, the record is saved and
            // event 10 is raised. Then msg[4] throws, so no session key is set and no scene id is
            // read.
            GameScreen.player.setTitle(msg[2]);
            GameScreen.player.setDescription(msg[3]);
            // Saving happens after both fields are set and before event 10 fires, so listeners of
            // that event already find the new values persisted.
            ResourceStore.saveConfig(GameScreen.player);

            // Event 10 fires while ServerLink still holds the previous session key, because msg[4]
            // is stored only on the next line. Swapping these two lines changes which key is in
            // place while listeners run.
            dispatcher.onEvent(10, msg[1]);
            ServerLink.setSessionKey(msg[4]);
            GameScreen.player.setLabel(msg[4]); // the account keeps the key for 继续游戏, as reply 3's handler does

            // The scene id is optional. With exactly five fields, GameScreen.sceneId keeps its
            // previous value, while a sixth field such as 3 sets it to 3. Fields beyond the sixth
            // are ignored.
            if (msg.length > 5) {
                GameScreen.sceneId = MathUtil.parseInt(msg[5]);
            }
        } else if (code == 1) {

            // The failure text in msg[1] is raised as event 1000, the same type onResponse uses
            // for plain forwarded text. The listener therefore cannot tell a failed session start
            // from other 1000 messages.
            dispatcher.onEvent(1000, msg[1]);
        }
    }

    /**
     * [0]: 状态码, 0 成功, 1 失败.
     * 成功时派发 [1], 设置会话密钥 [2], 可选的 [3] 为场景号; 失败时派发 [1].
     */
    private void handleStateChange(String data) {
        // Uses the same layout as handleSessionInit minus the two player-record fields. On
        // success, indexes 0 to 2 must exist; on failure, 0 and 1. A short body throws into the
        // catch of onResponse.
        String[] msg = TextHelper.splitString(data, argSeparator);
        int code = MathUtil.parseInt(msg[0]);
        // Any status other than 0 or 1 does nothing. The player record and the saved config are
        // never touched by this method.
        if (code == 0) {
            // Event 20 fires before the key from msg[2] is stored, the same order as in
            // handleSessionInit, so listeners still run under the old key.
            dispatcher.onEvent(20, msg[1]);

            ServerLink.setSessionKey(msg[2]);
            GameScreen.player.setLabel(msg[2]);
            // A fourth field sets GameScreen.sceneId; for example, status 0 with msg[3] equal to 7
            // gives scene 7. With only three fields, the earlier scene id stays.
            if (msg.length > 3) {
                GameScreen.sceneId = MathUtil.parseInt(msg[3]);
            }
        } else if (code == 1) {

            // Failure raises event 1000 with msg[1], exactly like the failure branch of
            // handleSessionInit.
            dispatcher.onEvent(1000, msg[1]);
        }
    }


	/**
	 * Field 0 is a status code. 0 means success and needs at least three fields: the message, the
	 * session key and an optional join level. 1 fires event 1000 with the message. Any other code
	 * is ignored. Example: "0`B1!hi`B1!k9`B1!5" fires event 30 with "hi", stores key "k9" and sets
	 * joinLevel to 5.
	 */
	private void onJoinResult(final String l)
	{
		final String[] strArray = TextHelper.splitString(l, "`B1!");
		int n = MathUtil.parseInt(strArray[0]);
		if (n == 0) {
			dispatcher.onEvent(30, strArray[1]);
			ServerLink.setSessionKey(strArray[2]);
			
            // The account is marked logged in and given the key before saveConfig, so the saved
            // config includes both.
            GameScreen.player.setEnabled(true);
            GameScreen.player.setLabel(strArray[2]);
			
			ResourceStore.saveConfig(GameScreen.player);
			// optional fourth field
			if(strArray.length > 3) {
				GameScreen.sceneId = MathUtil.parseInt(strArray[3]);
			}
		}
		else if (n == 1) {
			dispatcher.onEvent(1000, strArray[1]);
		}
	}


	/**
	 * Each `B1! record is a Grid of eleven `B2@ fields. Field 10 holds its units, one `B3# entry
	 * per unit, and each unit has twelve `B4$ fields. The Grids go out as one Vector, in server
	 * order, under event 4. A null or empty reply fires nothing.
	 */
	private void loadUnitGroups(final String l)
	{
		game.sprite.Unit[] array = null;
		String[] strArray = null;
		String[] strArray2 = null;
		Grid diamondItem = null;
		String[] strArray3 = TextHelper.splitString(l, "`B1!");
		if (strArray3 != null && strArray3.length > 0) {
			final Vector l2 = new Vector(4, 4);
			for (int i = 0; i < strArray3.length; ++i) {
				strArray = TextHelper.splitString(strArray3[i], "`B2@");
				diamondItem = new Grid();
				diamondItem.setId(MathUtil.parseInt(strArray[0]));
				diamondItem.setTag(MathUtil.parseInt(strArray[1]));
				diamondItem.setName(strArray[2]);
				diamondItem.setHost(strArray[3]);
				diamondItem.setPath(strArray[4]);
				diamondItem.setStatus(MathUtil.parseInt(strArray[5]));
				diamondItem.setOwnerName(strArray[6]);
				diamondItem.setSlotCount(MathUtil.parseInt(strArray[7]));
				diamondItem.setIcon(strArray[8]);
				diamondItem.setNotice(strArray[9]);
				strArray2 = TextHelper.splitString(strArray[10], "`B3#");
				if (strArray2 != null && strArray2.length > 0) {
					array = new game.sprite.Unit[strArray2.length];
					for (int j = 0; j < strArray2.length; ++j) {
						final String[] strArray4 = TextHelper.splitString(strArray2[j], "`B4$");
						array[j] = new game.sprite.Unit(21, 38);
						array[j].setId(MathUtil.parseInt(strArray4[0]));
						array[j].setName(strArray4[1]);
						array[j].setRank(MathUtil.parseInt(strArray4[2]));
						array[j].setLevel(MathUtil.parseInt(strArray4[3]));
						array[j].setHeadIcon(MathUtil.parseInt(strArray4[4]));
						array[j].setStar(MathUtil.parseInt(strArray4[5]));
						array[j].setTitle(strArray4[6]);
						array[j].setQuality(MathUtil.parseInt(strArray4[7]));
						array[j].setDescription(strArray4[8]);
						array[j].setPower(MathUtil.parseInt(strArray4[9]));
						array[j].setState(MathUtil.parseInt(strArray4[10]));
						array[j].setApparel(strArray4[11]);
						// Apparel from field 11 is preloaded before the unit's own resources are
						// loaded. The stance sprite is loaded last, from the first entry of
						// GameScreen.skillEffects.
						ResourceLoader.getInstance().preload(strArray4[11]);
						ResourceLoader.load(array[j], false, 0);
						array[j].loadStanceSprite(GameScreen.skillEffects[0], true);
					}
					// A Grid whose unit field splits to nothing never gets setRoles called.
					diamondItem.setRoles(array);
				}
				l2.addElement(diamondItem);
			}
			dispatcher.onEvent(4, l2);
		}
	}

	private void storePageGroups(final String l)
	{
		final String[] strArray = TextHelper.splitString(l, "`B1!");
		if (strArray != null || strArray.length == 2) {
			// The whole split array is kept, and later readers take it from GameScreen.sceneNames.
			GameScreen.sceneNames = strArray;
		}
	}

	private void sendNameUpdate(final String l)
	{
		dispatcher.onEvent(6, l);
	}

	/**
	 * Field 0 is parsed and its value discarded. Field 1 holds the heroes, split by `B2@, and each
	 * hero has twelve `B3# fields. The reply needs at least two top-level fields, because
	 * strArray2[1] is read unconditionally. Unlike loadUnitGroups, no ResourceLoader call is made
	 * here. Only the stance sprite is loaded.
	 */
	private void loadHeroList(final String l)
	{
		game.sprite.Unit[] array = null;
		String[] strArray = null;
		String[] strArray2 = TextHelper.splitString(l, "`B1!");
		if (strArray2 != null && strArray2.length > 0) {
			MathUtil.parseInt(strArray2[0]);
			String[] split = TextHelper.splitString(strArray2[1], "`B2@");
			array = new game.sprite.Unit[split.length];
			for (int i = 0; i < split.length; ++i) {
				strArray = TextHelper.splitString(split[i], "`B3#");
				array[i] = new game.sprite.Unit(21, 38);
				array[i].setId(MathUtil.parseInt(strArray[0]));
				array[i].setName(strArray[1]);
				array[i].setRank(MathUtil.parseInt(strArray[2]));
				array[i].setLevel(MathUtil.parseInt(strArray[3]));
				array[i].setHeadIcon(MathUtil.parseInt(strArray[4]));
				array[i].setStar(MathUtil.parseInt(strArray[5]));
				array[i].setTitle(strArray[6]);
				array[i].setQuality(MathUtil.parseInt(strArray[7]));
				array[i].setDescription(strArray[8]);
				array[i].setPower(MathUtil.parseInt(strArray[9]));
				array[i].setState(MathUtil.parseInt(strArray[10]));
				array[i].setApparel(strArray[11]);
				array[i].loadStanceSprite(GameScreen.skillEffects[0], true);
			}
			dispatcher.onEvent(7, array);
		}
	}

	/**
	 * Example: "3`B1!7" fires event 90 with {3, 7}. When the split gives null or nothing, event 90
	 * still fires, with a null payload.
	 */
	private void sendIntList(final String l)
	{
		final String[] split = TextHelper.splitString(l, "`B1!");
		if (split != null && split.length > 0) {
			final int[] array2 = new int[split.length];
			for (int i = 0; i < split.length; ++i) {
				array2[i] = MathUtil.parseInt(split[i]);
			}
			dispatcher.onEvent(90, array2);
		}
		else {
			dispatcher.onEvent(90, null);
		}
	}

	private void sendTypedText(final int n, final String s)
	{
		dispatcher.onEvent(n, s);
	}

	/**
	 * The server encodes line breaks as "|". Each `B1! item has them replaced with
	 * TextHelper.lineBreak, so "a|b" becomes "a" + lineBreak + "b". The array is sent under the
	 * caller's event number.
	 */
	private void sendDecodedList(final int n, final String s)
	{
		final String[] strArray2 = TextHelper.splitString(s, "`B1!");
		final String[] array = new String[strArray2.length];
		for(int i = 0; i < strArray2.length; ++i) {
			array[i] = TextHelper.replaceAll(strArray2[i], "|", String.valueOf(TextHelper.lineBreak));
		}
		dispatcher.onEvent(n, array);
	}

	private void sendDecodedText(final int n, final String s)
	{
		final String replaceAll = TextHelper.replaceAll(s, "|", String.valueOf(TextHelper.lineBreak));
		dispatcher.onEvent(n, replaceAll);
	}

	/**
	 * The number of players on the map is written before event 11 fires, so listeners that read
	 * WorldScene.zoom (LocalPlayerScreen's title and its paging) see the new value.
	 */
	private void applySceneMode(final String s)
	{
		WorldScene.zoom = MathUtil.parseInt(s);
		dispatcher.onEvent(11, null);
	}

	/**
	 * Each `B1! record describes one player in 21 or more `B2@ fields. Field 9 is never read. A
	 * record with more than 21 fields also carries a server id in field 21, and a server name in
	 * field 22 for foreign servers. Known players are updated in place and new ones are created,
	 * registered and loaded. Event 12 fires once, after all records.
	 */
	private void loadPlayerEntities(final String l)
	{
		Walker role = null;
		String[] strArray = null;
		String[] strArray2 = null;
		String[] strArray3 = TextHelper.splitString(l, "`B1!");
		if (strArray3 != null && strArray3.length > 0) {
			for (int j = 0; j < strArray3.length; ++j) {
				strArray = TextHelper.splitString(strArray3[j], "`B2@");
				final int int1 = MathUtil.parseInt(strArray[0]);
				boolean existing = true;
				boolean hasServer = false;
				int serverId = 0;
				// The server id is only known when the record is long enough. Otherwise serverId
				// stays 0 and the map key has no prefix.
				if(strArray.length > 21){
					hasServer = true;
					serverId = MathUtil.parseInt(strArray[21]);
				}
				// the own player is skipped unless it comes from another server
				if (serverId != 0 && serverId != GameScreen.player.getServerId() || int1 != WorldScene.refreshLevel()) {
					// players are keyed as "serverId_id" when a server id is sent, else as "id"
					role = (Walker) WorldScene.localPlayers.get((hasServer ? strArray[21] + "_" : "") + String.valueOf(int1));
					// A cache miss creates a fresh Walker. existing then turns false, which later
					// triggers resource loading and registration.
					if(role == null){
						role = new Walker(21, 38);
						role.setId(int1);
						existing = false;
					}
					role.setName(strArray[1]);
					role.setHeadIcon(MathUtil.parseInt(strArray[2]));
					role.setRank(MathUtil.parseInt(strArray[3]));
					role.setLevel(MathUtil.parseInt(strArray[4]));
					role.setApparel(strArray[5]);
					role.setIconName(strArray[6]);
					role.setItems(strArray[7]);
					role.setEffects(strArray[8]);
					role.setGuildName(strArray[10]);
					role.setGuildTitle(strArray[11]);
					role.setDirection(MathUtil.parseInt(strArray[12]));
					role.setPosition(MathUtil.parseInt(strArray[13]), MathUtil.parseInt(strArray[14]));
					// Before rebuilding, a known player's old followers are removed from the spawn
					// pool, so they are not drawn twice beside the new ones.
					if(existing){
						for(int index = 0; index < role.getSubUnits().length; ++index){
							if(role.getSubUnits()[index] != null){
								WorldScene.spawnPool.removeElement(role.getSubUnits()[index]);
							}
						}
						role.resetFollowers();
					}
					else{
						// Resources are loaded only for new players. The last argument is 2 here
						// and 1 in loadPlayerEntitiesRemote.
						ResourceLoader.load(role, true, 2);
						role.loadStanceSprite(GameScreen.skillEffects[0], true);
					}
					// followers of the player
					strArray2 = TextHelper.splitString(strArray[15], "`B3#");
					if(strArray2 != null && strArray2.length > 0){
						for(int k = 0; k < strArray2.length; ++k){
							String[] split = TextHelper.splitString(strArray2[k], "`B4$");
							// Entries with one field or fewer are skipped. k still advances, so
							// follower slots keep the server's positions.
							if(split.length > 1){
								CharacterRole unit = new CharacterRole(0, 0);
								unit.setId(MathUtil.parseInt(split[0]));
								unit.setSprite(split[1]);
								unit.setArmor(MathUtil.parseInt(split[3]));
								unit.setLevel(MathUtil.parseInt(split[4]));
								unit.onItemSelected(split[5]);
								unit.setName(split[6]);
								unit.setMale(MathUtil.parseInt(split[7]));
								unit.setPower(MathUtil.parseInt(split[8]));
								unit.setRank(MathUtil.parseInt(split[9]));
								// Field 2 lists buffs separated by "|". When it is present, only
								// the frames for those buffs and the unit's required paths are
								// loaded. Otherwise the whole unit is loaded.
								if(split[2] != null && !split[2].equals("")){
									String[] buffs = TextHelper.splitString(split[2], "|");
									unit.setFrameNames(buffs);
									ResourceLoader.load(buffs, unit.getRequiredPaths(), true, 2);
								}
								else {
									ResourceLoader.load(unit, true, 2);
								}
								unit.loadStanceSprite(GameScreen.skillEffects[0], true);
								WorldScene.spawnPool.addElement(unit);
								role.setSubUnit(unit, k);
							}
						}
					}
					role.setSpeed(MathUtil.parseInt(strArray[16]));
					// Only the value 2 in field 18 sets the vagrant flag. Every other value clears
					// it, so each update overwrites the previous state.
					if(MathUtil.parseInt(strArray[18]) == 2){
						role.setCounterFlag(true);
					}
					else{
						role.setCounterFlag(false);
					}
					role.setHidden(strArray[19].equals("1"));
					role.setLocked(strArray[20].equals("1"));
					// Field 22 is read only for a non-zero foreign server id, so a 22-field record
					// from the own server is valid.
					if(hasServer){
						role.setServerId(serverId);
						if(serverId != 0){
							if(serverId != GameScreen.player.getServerId()){
								role.setServerName(strArray[22]);
							}
						}
					}
					// On map 38, the side is 1 when the team differs from the own player's and 0
					// otherwise, including when GameScreen.player is null. On map 25, the team is
					// compared with the team stored in the GameScreen.fameCache entry keyed "25". On
					// other maps the side is left unchanged.
					int teamId = MathUtil.parseInt(strArray[17]);
					if(null != WorldScene.map) {
						if(WorldScene.map.getId() == 38) {
							role.setTeamId(teamId);
							if(GameScreen.player != null && teamId != GameScreen.player.getServerId()) {
								role.setTeam(1);
							} else {
								role.setTeam(0);
							}
						} else if (WorldScene.map.getId() == 25) {
							Packet mc = (Packet)GameScreen.fameCache.get(String.valueOf(25));
							// Without that map entry, the method returns at once. The current
							// player is not registered, later records are not read and event 12
							// does not fire. Fields already set on a known player stay set.
							if(null == mc) return;
							if(mc.getSide() == teamId) {
								role.setTeam(0);
							} else {
								role.setTeam(1);
							}
						}
					}
					// New players are stored under the same key format used for the lookup above.
					// getServerId returns the serverId that was just set, because hasServer is
					// true whenever the prefix is used.
					if(!existing){
						WorldScene.spawnPool.addElement(role);
						WorldScene.localPlayers.put(
								(hasServer ? String.valueOf(role.getState2()) + "_" : "") +
								String.valueOf(role.getId()),
								role);
					}
				}
			}
			dispatcher.onEvent(12, null);
		}
	}

	/**
	 * Uses the same record layout and the same steps as loadPlayerEntities. It differs only in
	 * passing 1 to the ResourceLoader calls and firing event 18, so layout changes must be made in
	 * both methods.
	 */
	private void loadPlayerEntitiesRemote(final String l)
	{
		Walker role = null;
		String[] strArray = null;
		String[] strArray2 = null;
		String[] strArray3 = TextHelper.splitString(l, "`B1!");
		if (strArray3 != null && strArray3.length > 0) {
			for (int j = 0; j < strArray3.length; ++j) {
				strArray = TextHelper.splitString(strArray3[j], "`B2@");
				final int int1 = MathUtil.parseInt(strArray[0]);
				boolean existing = true;
				boolean hasServer = false;
				int serverId = 0;
				if(strArray.length > 21){
					hasServer = true;
					serverId = MathUtil.parseInt(strArray[21]);
				}
				// the own player is skipped unless it comes from another server
				if (serverId != 0 && serverId != GameScreen.player.getServerId() || int1 != WorldScene.refreshLevel()) {
					// players are keyed as "serverId_id" when a server id is sent, else as "id"
					role = (Walker) WorldScene.localPlayers.get((hasServer ? strArray[21] + "_" : "") + String.valueOf(int1));
					if(role == null){
						role = new Walker(21, 38);
						role.setId(int1);
						existing = false;
					}
					role.setName(strArray[1]);
					role.setHeadIcon(MathUtil.parseInt(strArray[2]));
					role.setRank(MathUtil.parseInt(strArray[3]));
					role.setLevel(MathUtil.parseInt(strArray[4]));
					role.setApparel(strArray[5]);
					role.setIconName(strArray[6]);
					role.setItems(strArray[7]);
					role.setEffects(strArray[8]);
					role.setGuildName(strArray[10]);
					role.setGuildTitle(strArray[11]);
					role.setDirection(MathUtil.parseInt(strArray[12]));
					role.setPosition(MathUtil.parseInt(strArray[13]), MathUtil.parseInt(strArray[14]));
					if(existing){
						for(int index = 0; index < role.getSubUnits().length; ++index){
							if(role.getSubUnits()[index] != null){
								WorldScene.spawnPool.removeElement(role.getSubUnits()[index]);
							}
						}
						role.resetFollowers();
					}
					else{
						ResourceLoader.load(role, true, 1);
						role.loadStanceSprite(GameScreen.skillEffects[0], true);
					}
					// followers of the player
					strArray2 = TextHelper.splitString(strArray[15], "`B3#");
					if(strArray2 != null && strArray2.length > 0){
						for(int k = 0; k < strArray2.length; ++k){
							String[] split = TextHelper.splitString(strArray2[k], "`B4$");
							if(split.length > 1){
								CharacterRole unit = new CharacterRole(0, 0);
								unit.setId(MathUtil.parseInt(split[0]));
								unit.setSprite(split[1]);
								unit.setArmor(MathUtil.parseInt(split[3]));
								unit.setLevel(MathUtil.parseInt(split[4]));
								unit.onItemSelected(split[5]);
								unit.setName(split[6]);
								unit.setMale(MathUtil.parseInt(split[7]));
								unit.setPower(MathUtil.parseInt(split[8]));
								unit.setRank(MathUtil.parseInt(split[9]));
								if(split[2] != null && !split[2].equals("")){
									String[] buffs = TextHelper.splitString(split[2], "|");
									unit.setFrameNames(buffs);
									ResourceLoader.load(buffs, unit.getRequiredPaths(), true, 1);
								}
								else {
									ResourceLoader.load(unit, true, 1);
								}
								unit.loadStanceSprite(GameScreen.skillEffects[0], true);
								WorldScene.spawnPool.addElement(unit);
								role.setSubUnit(unit, k);
							}
						}
					}
					role.setSpeed(MathUtil.parseInt(strArray[16]));
					if(MathUtil.parseInt(strArray[18]) == 2){
						role.setCounterFlag(true);
					}
					else{
						role.setCounterFlag(false);
					}
					role.setHidden(strArray[19].equals("1"));
					role.setLocked(strArray[20].equals("1"));
					if(hasServer){
						role.setServerId(serverId);
						if(serverId != 0){
							if(serverId != GameScreen.player.getServerId()){
								role.setServerName(strArray[22]);
							}
						}
					}
					int teamId = MathUtil.parseInt(strArray[17]);
					if(null != WorldScene.map) {
						if(WorldScene.map.getId() == 38) {
							role.setTeamId(teamId);
							if(GameScreen.player != null && teamId != GameScreen.player.getServerId()) {
								role.setTeam(1);
							} else {
								role.setTeam(0);
							}
						} else if (WorldScene.map.getId() == 25) {
							Packet mc = (Packet)GameScreen.fameCache.get(String.valueOf(25));
							if(null == mc) return;
							if(mc.getSide() == teamId) {
								role.setTeam(0);
							} else {
								role.setTeam(1);
							}
						}
					}
					if(!existing){
						WorldScene.spawnPool.addElement(role);
						WorldScene.localPlayers.put(
								(hasServer ? String.valueOf(role.getState2()) + "_" : "") +
								String.valueOf(role.getId()),
								role);
					}
				}
			}
			dispatcher.onEvent(18, null);
		}
	}

	private void setCounterValue(final String s)
	{
		// Parsed as a long and stored statically, so every CountdownItem reads the same offset.
		CountdownItem.timeOffset = MathUtil.parseLong(s);
	}

	/**
	 * Each `B1! entry is either a bare id, removed with server 0, or "id`B2@serverId". An entry on
	 * the account's own server is also removed with server 0. Event 13 fires once for each
	 * successful removal, so one reply can fire it several times or not at all.
	 */
	private void checkAndSendFlag(final String s)
	{
		final String[] split = TextHelper.splitString(s, "`B1!");
		if (split != null && split.length > 0) {
			for (int i = 0; i < split.length; ++i) {
				if (split[i].indexOf("`B2@") == -1) {
					if (GameScreen.isSameChat(MathUtil.parseInt(split[i]), 0)) {
						dispatcher.onEvent(13, null);
					}
				}
				else {
					final String[] split2 = TextHelper.splitString(split[i], "`B2@");
					final int int1 = MathUtil.parseInt(split2[1]);
					if (int1 == GameScreen.player.getServerId()) {
						if (GameScreen.isSameChat(MathUtil.parseInt(split2[0]), 0)) {
							dispatcher.onEvent(13, null);
						}
					}
					else if (GameScreen.isSameChat(MathUtil.parseInt(split2[0]), int1)) {
						dispatcher.onEvent(13, null);
					}
				}
			}
		}
	}

	/**
	 * Each `B1! record is one Actor of at least 16 `B2@ fields. Fields 9 to 12 are not read. Field
	 * 16, when present, is a server id and field 17 is a server name. Actors are keyed like
	 * players, as "serverId_id" or "id", so a duplicate key replaces the earlier Actor.
	 */
	private void loadSectorList(final String l)
	{
		final String[] split = TextHelper.splitString(l, "`B1!");
		if (split != null && split.length > 0) {
			final ArrayMap list = new ArrayMap(4, 4);
			for (int i = 0; i < split.length; ++i) {
				final String[] split2 = TextHelper.splitString(split[i], "`B2@");
				final int int1 = MathUtil.parseInt(split2[0]);
				boolean b = false;
				int int2 = 0;
				if (split2.length > 16) {
					b = true;
					int2 = MathUtil.parseInt(split2[16]);
				}
				final Actor role = new Actor();
				role.setOwnerId(int1);
				role.setName(split2[1]);
				role.setTileX(MathUtil.parseInt(split2[2]));
				role.setKind(MathUtil.parseInt(split2[3]));
				role.setTileY(MathUtil.parseInt(split2[4]));
				role.setTitle(split2[5]);
				role.setAvatar(split2[6]);
				role.putAttribute("sectName", split2[7]);
				role.setNote(split2[8]);
				role.putAttribute("masterName", split2[13]);
				role.putAttribute("redName", split2[14]);
				role.putAttribute("canBeFather", split2[15]);
				if (b) {
					role.setTeam(int2);
					if (int2 != 0) {
						if (int2 != GameScreen.player.getServerId()) {
							role.setNickname(split2[17]);
						}
					}
				}
				// Example: id 42 with server id 7 is keyed "7_42". Without field 16 the key is
				// "42".
				list.put(new StringBuffer().append(b ? new StringBuffer().append(String.valueOf(role.getTeam())).append("_").toString() : "").append(String.valueOf(role.getOwnerId())).toString(), role);
			}
			if (list.size() == 0) {
				dispatcher.onEvent(14, null);
			}
			else {
				dispatcher.onEvent(14, list);
			}
		}
		else {
			// An empty or null reply still fires event 14, with a null payload.
			dispatcher.onEvent(14, null);
		}
	}

	/**
	 * Field 0 is a player id and field 1 is "1" to hide or "0" to show. Any other value leaves the
	 * player unchanged.
	 */
	private void setEnabledFlag(final String l)
	{
		final String[] array = TextHelper.splitString(l, "`B1!");
		final int int1 = MathUtil.parseInt(array[0]);
		// The lookup uses the bare id key only, so players stored under a "serverId_" prefix are
		// not found and nothing changes.
		final game.sprite.Unit role = (Walker) WorldScene.localPlayers.get(String.valueOf(int1));
		if (role != null) {
			if (array[1].equals("1")) {
				role.setHidden(true);
			}
			else if (array[1].equals("0")) {
				role.setHidden(false);
			}
		}
	}

    /**
     * Indexed by channel - 1, so its length of seven fixes the valid channel range 1..7 in both
     * message loaders; any other channel is skipped before it reaches the message lists.
     */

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
                if (fields.length > 19 && !fields[19].equals("0") && !fields[19].equals(String.valueOf(GameScreen.player.getServerId()))) {
                    prefixed = true;
                }

                walker = (Walker) WorldScene.localPlayers.get(new StringBuffer().append(prefixed ? new StringBuffer().append(fields[19]).append("_").toString() : "").append(String.valueOf(walkerId)).toString());
                if (walker != null) {
                    if (fields[1] != null && !fields[1].equals("")) {
                        walker.setName(fields[1]);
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
                        walker.setApparel(fields[8]);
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

                        walker.resetFollowers();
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
                                    member.onItemSelected(memberFields[5]);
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
                                    walker.setSubUnit(member, index);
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
            walker.setName(fields[1]);
            walker.setGrade(MathUtil.parseInt(fields[2]));
            walker.setMode(MathUtil.parseInt(fields[3]));
            int line = MathUtil.parseInt(fields[5]);
            walker.setProperty("line", line == 0 ? "\u65e0" : new StringBuffer().append(GameScreen.numerals[line - 1]).append("\u7ebf\u540d\u5c06").toString());
            walker.setApparel(fields[6]);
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
                        member.onItemSelected(values[5]);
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
                        walker.setSubUnit(member, i);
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
                        stats[i].setLabel(values[0]);
                        stats[i].setPowerLevel(MathUtil.parseInt(values[1]));
                        stats[i].setRequiredLevel(MathUtil.parseInt(values[2]));
                        // The description joins sub-fields 3 and 4 on two labelled lines separated
                        // by TextHelper.lineBreak.
                        stats[i].setCaption("\u63cf\u8ff0\uff1a" + values[3] + TextHelper.lineBreak + "\u4f69\u6234\u6761\u4ef6\uff1a" + values[4]);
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
                if (fields.length > 10 && !fields[10].equals("0") && !fields[10].equals(String.valueOf(GameScreen.player.getServerId()))) {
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
                GameScreen.updateLastTime(Long.parseLong(fields[0]));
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
     * plain "name: text" line per valid message and gives them to state.showMessages.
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
                    if (fields.length > 10 && !fields[10].equals("0") && !fields[10].equals(String.valueOf(GameScreen.player.getServerId()))) {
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

                    GameScreen.updateLastTime(Long.parseLong(fields[0]));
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
                    this.state.showMessages(lines);
                }
            }

        }
    }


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
            GameScreen.updateLastTime(Long.parseLong(fields[0]));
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
                  if(team != 0 && team != GameScreen.player.getServerId()) {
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
                        byte[] saved = ResourceStore.loadPChat(String.valueOf(WorldScene.refreshLevel()) + "_" + String.valueOf(actor.getOwnerId()));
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
                        String label = GameScreen.describeRelation(actor.getState(), actor.getKind(), false, false);
                        if(!label.equals("")) {
                           Vector notices = new Vector(1, 1);
                           notices.addElement(label);
                           this.state.showMessages(notices);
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
                        GameScreen.actorCache.put(key, actor);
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
                  GameScreen.guild.setType(2);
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
                        created.setSide(1);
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

                     existing.setSide(2);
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

    /**
     * Shifts a cached actor's screen X by a relative amount and refreshes its suffix. For the
     * payload k`B1!5 and a cached actor k at screen X 10, the actor ends at 15, because field 1 is
     * a delta, not a position.
     */
    private void updateItemCount(String text) {
        String[] fields = TextHelper.splitString(text, "`B1!");
        Actor actor = (Actor)GameScreen.offlineCache.get(fields[0]);
        // An unknown key ends the call silently, so no event 91 is fired for it.
        if(actor == null) {
            return;
        }

        actor.setScreenX(actor.getScreenX() + MathUtil.parseInt(fields[1]));
        // States above 1 use describePlayer mode 1, and states 0 and 1 use mode 0. The suffix is
        // recomputed on every call, after the move.
        if(actor.getState() > 1) {
            actor.setSuffix(GameScreen.describePlayer(actor, 1));
        } else {
            actor.setSuffix(GameScreen.describePlayer(actor, 0));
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
     * Rebuilds EventPage.cachedBuffer as a list of '#'-terminated entries, one per record, each made of a
     * label, the number 102 and value columns separated by '|'. Each record needs at least five
     * `B2@ fields.
     */
    private void buildReplyText(String text) {
        String[] records = TextHelper.splitString(text, "`B1!");
        // When the payload yields no records, the old buffer is kept rather than cleared.
        if(records != null && records.length > 0) {
            EventPage.cachedBuffer = new StringBuffer();

            for(int i = 0; i < records.length; ++i) {
                String[] fields = TextHelper.splitString(records[i], "`B2@");
                EventPage.cachedBuffer.append("回 ");
                EventPage.cachedBuffer.append(fields[1]);
                // Only the last record gets the extra suffix, so record order in the payload
                // decides which entry carries it.
                if(i == records.length - 1) {
                    EventPage.cachedBuffer.append("(家)");
                }

                EventPage.cachedBuffer.append("|");
                // StringBuffer.append(int) writes the decimal digits, so this adds the text 102.
                EventPage.cachedBuffer.append(102);
                EventPage.cachedBuffer.append("|");
                // Field 0 appears twice: inside the `B1!-joined group with fields 2 and 3, and
                // again on its own. For a single record 7`B2@Town`B2@3`B2@4`B2@x, the buffer reads
                // 回 Town(家)|102|7`B1!3`B1!4`B1!|7|x|#.
                EventPage.cachedBuffer.append(fields[0]);
                EventPage.cachedBuffer.append("`B1!");
                EventPage.cachedBuffer.append(fields[2]);
                EventPage.cachedBuffer.append("`B1!");
                EventPage.cachedBuffer.append(fields[3]);
                EventPage.cachedBuffer.append("`B1!");
                EventPage.cachedBuffer.append("|");
                EventPage.cachedBuffer.append(fields[0]);
                EventPage.cachedBuffer.append("|");
                EventPage.cachedBuffer.append(fields[4]);
                EventPage.cachedBuffer.append("|");
                EventPage.cachedBuffer.append("#");
            }
        }

    }

    /**
     * Fills GameScreen.roleCache with one Sprite per record, keyed by the record's position as a string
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
                GameScreen.roleCache.put(String.valueOf(i), sprite);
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
     * Creates or updates RoleSprite entries in GameScreen.pendingMessages, keyed by role id. Name,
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
        if(GameScreen.pendingMessages.size() == 0) {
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
                    RoleSprite role = (RoleSprite)GameScreen.pendingMessages.get(String.valueOf(roleId));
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
                        role.setFrameNames(paths);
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
                                    Progress importance      = (Progress)GameScreen.clanList.get(String.valueOf(layout[j][1]));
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
                        role.setMirror(2);
                    }

                    // New roles are registered only after all their fields are set, so readers of
                    // spawnPool or pendingMessages see a complete role. Known roles are not added
                    // again, so repeated payloads do not put the same role into spawnPool twice.
                    if(known == false) {
                        if(hadRoles == true) {
                            role.checkUnlock();
                        }

                        role.loadStanceSprite(GameScreen.skillEffects[0], true);
                        WorldScene.spawnPool.addElement(role);
                        // Keyed by getId(), which came from field 0, so the next payload with this
                        // id finds the role at the lookup above.
                        GameScreen.pendingMessages.put(String.valueOf(role.getId()), role);
                    }

                    Sprite portrait = new Sprite();
                    portrait.setText(role.getName());
                    portrait.setSpeed(1);
                    portrait.setOffsetY(role.getX());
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
            PagedMenu combatant = new PagedMenu();
            combatant.setType(MathUtil.parseInt(records[0]));
            combatant.setTitle(records[1]);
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
                result[i] = (String[])pairs.elementAt(i);
            }

            combatant.setOptions(result);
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
                    // GameScreen.skillEffects must hold at least six.
                    ResourceLoader.load(paths, new String[]{GameScreen.skillEffects[0], GameScreen.skillEffects[1], GameScreen.skillEffects[2], GameScreen.skillEffects[3], GameScreen.skillEffects[4], GameScreen.skillEffects[5]}, true, 1);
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
                    roamer.onItemSelected(name);
                    roamer.addItems(paths);
                    roamer.setLastActTick(lastActTick);
                    roamer.setWaypoints(waypoints);
                    roamer.setLabel(tip);
                    roamer.setPosition(MathUtil.parseInt(parts[0]), MathUtil.parseInt(parts[1]));
                    // ResourceLoader.load is called once per roamer with the same paths, so a
                    // record with three positions queues them three times.
                    ResourceLoader.load(paths, roamer.getRequiredPaths(), true, 1);
                    roamer.loadSpriteSet(GameScreen.skillEffects[0], true);
                    WorldScene.spawnPool.addElement(roamer);

                }
            }
        }
    }

    /**
     * Stores one Attributes per record in GameScreen.messageCache, keyed by the raw text of field 0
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

                ResourceLoader.load(paths, new String[]{GameScreen.skillEffects[0], GameScreen.skillEffects[1], GameScreen.skillEffects[2], GameScreen.skillEffects[3], GameScreen.skillEffects[4], GameScreen.skillEffects[5]}, true, 1);
                GameScreen.messageCache.put(fields[0], attributes);
            }
        }

    }

    /**
     * Replaces GameScreen.friendRequests with a fresh ArrayMap of SearchEntry objects keyed by their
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
            GameScreen.friendRequests = table;
        }

    }

    /**
     * Removes the entries stored under the key and fires event 172. The event fires even when the
     * table is missing or empty.
     */
    private void applyNodeFilter(String key) {
        if(GameScreen.friendRequests != null && GameScreen.friendRequests.size() > 0) {
            GameScreen.friendRequests.removeAllKeys(key);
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

	/**
	 * Keeps GameScreen.battleDialogs and WorldScene.spawnPool in step by dropping the entry from both.
	 * A null id does nothing; an unknown id still calls remove on the map but leaves the vector
	 * untouched.
	 */
	private void removeMapEntry(String id) {
		if (id != null) {
			// The entry is fetched before the remove call because once it is removed from the map,
			// the object to drop from the vector can no longer be found by id.
			Object entry = GameScreen.battleDialogs
					.get(id);
			GameScreen.battleDialogs.removeAllKeys(id);
			if (entry != null)
				WorldScene.spawnPool.removeElement(entry);
		}
	}

	/**
	 * Rebuilds the kill progress table and the quest hint from a battle result. Both are cleared
	 * first, so every path, the early return included, leaves no stale progress. The exact text
	 * "0`B1!" means there is no result and only raises event 171.
	 */
	private void handleBattleResult(String raw) {
		GameScreen.clanList.clear();
		WorldScene.notice = null;
		if (raw.equals("0`B1!")) {
			dispatcher.onEvent(171, null);
			return;
		}
		// Each top-level segment is one quest entry split into fields on "`B2@", with fields[0]
		// giving the kind. questHint is assigned at the end of every pass, so only the last
		// segment's text survives.
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		if ((segments != null) && (segments.length > 0)) {
			for (int idx = 0; idx < segments.length; ++idx) {
				String[] fields = app.util.TextHelper.splitString(segments[idx],
						"`B2@");
				int kind = app.util.MathUtil.parseInt(fields[0]);
				StringBuffer text = new StringBuffer();
				// For kind 1, fields[1] holds rewards separated by "`B3#" and fields[2] decides
				// whether hint text is built.
				if (kind == 1) {
					int progressType = app.util.MathUtil.parseInt(fields[2]);
					String[] rewards = app.util.TextHelper
							.splitString(fields[1], "`B3#");
					if ((rewards != null) && (rewards.length > 0)) {
						for (int rewardIdx = 0; rewardIdx < rewards.length; ++rewardIdx) {
							String[] columns = app.util.TextHelper.splitString(
									rewards[rewardIdx], "`B4$");
							app.model.Progress progress = new app.model.Progress();
							// Reward columns are: 0 the key, also stored as the minimum; 1 the
							// name; 2 the current count; 3 the maximum; 4 the tracked-entry key; 5
							// the text shown inside the icon tag. Progress is keyed by the
							// columns[0] string, so a repeated key replaces the earlier one.
							progress.setMinimum(app.util.MathUtil
									.parseInt(columns[0]));
							progress.setName(columns[1]);
							progress.setCurrent(app.util.MathUtil
									.parseInt(columns[2]));
							progress.setMaximum(app.util.MathUtil
									.parseInt(columns[3]));
							GameScreen.clanList.put(columns[0], progress);
							// Only progress types 1 and 2 add text. For example, name Wolf,
							// current 3 and maximum 10 append a fixed prefix and then "Wolf:3/10".
							// Several rewards are appended back to back with no separator.
							if ((progressType == 1) || (progressType == 2)) {
								text.append("\u6740")
										.append(progress.getName())
										.append(":")
										.append(progress.getCurrent())
										.append("/").append(progress.getMaximum());
							}
							// Tracked entries are looked up by columns[4]. A reward with no
							// tracked entry skips only its subtitle through continue, because its
							// progress was already stored.
							if ((GameScreen.friendRequests != null)
									&& (GameScreen.friendRequests.size() > 0)) {
								app.model.SearchEntry entry = (app.model.SearchEntry) GameScreen.friendRequests
										.get(columns[4]);
								if (entry == null) {
									continue;
								}
								// The subtitle joins fixed text with columns[3] (the maximum),
								// columns[1] (the name), columns[5] inside an [i=1] tag, and
								// columns[2] (the current count), in that order.
								StringBuffer buffer = new StringBuffer();
								buffer.append("\u6253\u8d25"); //$NON-NLS-1$
								buffer.append(columns[3]); //$NON-NLS-1$
								buffer.append("\u4e2a"); //$NON-NLS-1$
								buffer.append(columns[1]);
								buffer.append("[i=1]"); //$NON-NLS-1$
								buffer.append(columns[5]);
								buffer.append("[/i]"); //$NON-NLS-1$
								buffer.append(",\u4f60\u76ee\u524d\u5df2\u6253\u8d25"); //$NON-NLS-1$
								buffer.append(columns[2]);
								entry.setSubtitle(buffer.toString());
							}
						}
					}

				} else if (kind == 2) {
					// Kind 2 puts a fixed character before fields[2] and kind 3 uses fields[2] as
					// it is. Any other kind leaves the buffer empty, so the hint becomes an empty
					// string, not null.
					text.append("\u627e"); //$NON-NLS-1$
					text.append(fields[2]);
				} else if (kind == 3) {
					text.append(fields[2]);
				}
				WorldScene.notice = text.toString();
			}
		} else {
			// Reached only when the split yields nothing, so the hint stays null as set at the
			// top.
			WorldScene.notice = null;
		}
	}

	/**
	 * Builds the local player's CharacterRole from a fixed-order field list and publishes it as
	 * GameScreen.oldStep. Fields are read strictly in sequence through idx, so adding or removing
	 * one setter shifts every later field. The message needs at least 39 segments: state at 0,
	 * name at 1, appearance at 2, level through titleId at 3 to 36, items at 37 and faction at 38.
	 */
	private void loadPlayerInfo(String raw) {
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		if ((segments != null) && (segments.length > 0)) {
			int idx = 0;
			game.sprite.CharacterRole role = new game.sprite.CharacterRole(0,
					0);
			role.setState(app.util.MathUtil.parseInt(segments[idx++]));
			role.setName(segments[idx++]);
			// segments[2] holds the appearance parts, read below
			idx++;
			role.setLevel(app.util.MathUtil.parseInt(segments[idx++]));
			role.setRank(app.util.MathUtil.parseInt(segments[idx++]));
			role.setExperience(app.util.MathUtil.parseInt(segments[idx++]));
			role.setMaxExperience(app.util.MathUtil.parseInt(segments[idx++]));
			role.setWeight(app.util.MathUtil.parseInt(segments[idx++]));
			role.setAgility(app.util.MathUtil.parseInt(segments[idx++]));
			role.setShield(app.util.MathUtil.parseInt(segments[idx++]));
			role.setReach(app.util.MathUtil.parseInt(segments[idx++]));
			role.setAttack(app.util.MathUtil.parseInt(segments[idx++]));
			role.setDefense(app.util.MathUtil.parseInt(segments[idx++]));
			role.setAgility(app.util.MathUtil.parseInt(segments[idx++]));
			role.setIntellect(app.util.MathUtil.parseInt(segments[idx++]));
			// segments[15] is the only fractional field and is parsed with Float.parseFloat, which
			// throws NumberFormatException on non-numeric text.
			role.setScale(Float.parseFloat(segments[idx++]));
			role.setStrength(app.util.MathUtil.parseInt(segments[idx++]));
			role.setStamina(app.util.MathUtil.parseInt(segments[idx++]));
			role.setSpirit(app.util.MathUtil.parseInt(segments[idx++]));
			role.setLuck(app.util.MathUtil.parseInt(segments[idx++]));
			role.setGold(app.util.MathUtil.parseInt(segments[idx++]));
			role.setSilver(app.util.MathUtil.parseInt(segments[idx++]));
			role.setMorale(app.util.MathUtil.parseInt(segments[idx++]));
			role.setFortune(app.util.MathUtil.parseInt(segments[idx++]));
			role.setHaste(app.util.MathUtil.parseInt(segments[idx++]));
			role.setBlockRate(app.util.MathUtil.parseInt(segments[idx++]));
			role.setCharm(app.util.MathUtil.parseInt(segments[idx++]));
			role.setSpeed(app.util.MathUtil.parseInt(segments[idx++]));
			role.setMorale(app.util.MathUtil.parseInt(segments[idx++]));
			role.setFame(app.util.MathUtil.parseInt(segments[idx++]));
			role.setMerit(app.util.MathUtil.parseInt(segments[idx++]));
			role.setHonor(app.util.MathUtil.parseInt(segments[idx++]));
			role.setVitality(app.util.MathUtil.parseInt(segments[idx++]));
			role.setPotential(app.util.MathUtil.parseInt(segments[idx++]));
			role.setRebirthCount(app.util.MathUtil.parseInt(segments[idx++]));
			role.setVipLevel(app.util.MathUtil.parseInt(segments[idx++]));
			role.setTitleId(app.util.MathUtil.parseInt(segments[idx++]));
			// segments[37] lists items separated by "`B2@". Each item has at least seven "`B3#"
			// fields: id, type, amount, name, quality, level and slot. If the split yields
			// nothing, setItems is never called.
			String itemsText = segments[idx++];
			String[] itemEntries = app.util.TextHelper.splitString(itemsText,
					"`B2@");
			if ((itemEntries != null) && (itemEntries.length > 0)) {
				app.model.GameState[] items = new app.model.GameState[itemEntries.length];
				for (int itemIndex = 0; itemIndex < itemEntries.length; ++itemIndex) {
					String[] itemFields = app.util.TextHelper.splitString(
							itemEntries[itemIndex], "`B3#");
					items[itemIndex] = new app.model.GameState();
					items[itemIndex].setLevel(app.util.MathUtil
							.parseInt(itemFields[0]));
					items[itemIndex].setCoins(app.util.MathUtil
							.parseInt(itemFields[1]));
					items[itemIndex].setTimer(app.util.MathUtil
							.parseInt(itemFields[2]));
					items[itemIndex].setTitle(itemFields[3]);
					items[itemIndex].setScore(app.util.MathUtil
							.parseInt(itemFields[4]));
					items[itemIndex].setLives(app.util.MathUtil
							.parseInt(itemFields[5]));
					items[itemIndex].setSpeed(app.util.MathUtil
							.parseInt(itemFields[6]));
				}
				role.setSprites(items);
			}
			// Faction must be read after the items so idx lands on segment 38.
			role.setFaction(app.util.MathUtil.parseInt(segments[idx++]));
			// A null or empty appearance segment loads the role's default resources. Otherwise the
			// "|"-separated parts are stored on the role and loaded together with its resource id.
			if ((segments[2] == null) || segments[2].equals("")) {
				app.util.ResourceLoader.load(role, true, 1);
			} else {
				String[] customNodes = app.util.TextHelper.splitString(
						segments[2], "|");
				role.setFrameNames(customNodes);
				app.util.ResourceLoader.load(customNodes, role.getRequiredPaths(),
						true, 1);
			}
			// The role is attached to the first display layer before it is published, so
			// playerRole never points at a role that has not been attached.
			role.loadStanceSprite(
					GameScreen.skillEffects[0], true);
			GameScreen.oldStep = role;
		}
	}

	/**
	 * Reads the same layout as loadPlayerInfo, segment for segment, including the appearance
	 * handling and the display-layer attach. It then reads six base stats from segments[39], so at
	 * least 40 segments are needed. The role is flagged as inspected and stored as
	 * GameScreen.nowStep, not playerRole; an empty split clears inspectedRole.
	 */
	private void loadDetailedPlayerInfo(String raw) {
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		if ((segments != null) && (segments.length > 0)) {
			int idx = 0;
			game.sprite.CharacterRole role = new game.sprite.CharacterRole(0,
					0);
			role.setState(app.util.MathUtil.parseInt(segments[idx++]));
			role.setName(segments[idx++]);
			// segments[2] holds the appearance parts, read below
			idx++;
			role.setLevel(app.util.MathUtil.parseInt(segments[idx++]));
			role.setRank(app.util.MathUtil.parseInt(segments[idx++]));
			role.setExperience(app.util.MathUtil.parseInt(segments[idx++]));
			role.setMaxExperience(app.util.MathUtil.parseInt(segments[idx++]));
			role.setWeight(app.util.MathUtil.parseInt(segments[idx++]));
			role.setAgility(app.util.MathUtil.parseInt(segments[idx++]));
			role.setShield(app.util.MathUtil.parseInt(segments[idx++]));
			role.setReach(app.util.MathUtil.parseInt(segments[idx++]));
			role.setAttack(app.util.MathUtil.parseInt(segments[idx++]));
			role.setDefense(app.util.MathUtil.parseInt(segments[idx++]));
			role.setAgility(app.util.MathUtil.parseInt(segments[idx++]));
			role.setIntellect(app.util.MathUtil.parseInt(segments[idx++]));
			role.setScale(Float.parseFloat(segments[idx++]));
			role.setStrength(app.util.MathUtil.parseInt(segments[idx++]));
			role.setStamina(app.util.MathUtil.parseInt(segments[idx++]));
			role.setSpirit(app.util.MathUtil.parseInt(segments[idx++]));
			role.setLuck(app.util.MathUtil.parseInt(segments[idx++]));
			role.setGold(app.util.MathUtil.parseInt(segments[idx++]));
			role.setSilver(app.util.MathUtil.parseInt(segments[idx++]));
			role.setMorale(app.util.MathUtil.parseInt(segments[idx++]));
			role.setFortune(app.util.MathUtil.parseInt(segments[idx++]));
			role.setHaste(app.util.MathUtil.parseInt(segments[idx++]));
			role.setBlockRate(app.util.MathUtil.parseInt(segments[idx++]));
			role.setCharm(app.util.MathUtil.parseInt(segments[idx++]));
			role.setSpeed(app.util.MathUtil.parseInt(segments[idx++]));
			role.setMorale(app.util.MathUtil.parseInt(segments[idx++]));
			role.setFame(app.util.MathUtil.parseInt(segments[idx++]));
			role.setMerit(app.util.MathUtil.parseInt(segments[idx++]));
			role.setHonor(app.util.MathUtil.parseInt(segments[idx++]));
			role.setVitality(app.util.MathUtil.parseInt(segments[idx++]));
			role.setPotential(app.util.MathUtil.parseInt(segments[idx++]));
			role.setRebirthCount(app.util.MathUtil.parseInt(segments[idx++]));
			role.setVipLevel(app.util.MathUtil.parseInt(segments[idx++]));
			role.setTitleId(app.util.MathUtil.parseInt(segments[idx++]));
			String itemsText = segments[idx++];
			String[] itemEntries = app.util.TextHelper.splitString(itemsText,
					"`B2@");
			if ((itemEntries != null) && (itemEntries.length > 0)) {
				app.model.GameState[] items = new app.model.GameState[itemEntries.length];
				for (int itemIndex = 0; itemIndex < itemEntries.length; ++itemIndex) {
					String[] itemFields = app.util.TextHelper.splitString(
							itemEntries[itemIndex], "`B3#");
					items[itemIndex] = new app.model.GameState();
					items[itemIndex].setLevel(app.util.MathUtil
							.parseInt(itemFields[0]));
					items[itemIndex].setCoins(app.util.MathUtil
							.parseInt(itemFields[1]));
					items[itemIndex].setTimer(app.util.MathUtil
							.parseInt(itemFields[2]));
					items[itemIndex].setTitle(itemFields[3]);
					items[itemIndex].setScore(app.util.MathUtil
							.parseInt(itemFields[4]));
					items[itemIndex].setLives(app.util.MathUtil
							.parseInt(itemFields[5]));
					items[itemIndex].setSpeed(app.util.MathUtil
							.parseInt(itemFields[6]));
				}
				role.setSprites(items);
			}
			role.setFaction(app.util.MathUtil.parseInt(segments[idx++]));
			if ((segments[2] == null) || segments[2].equals("")) {
				app.util.ResourceLoader.load(role, true, 1);
			} else {
				String[] customNodes = app.util.TextHelper.splitString(
						segments[2], "|");
				role.setFrameNames(customNodes);
				app.util.ResourceLoader.load(customNodes, role.getRequiredPaths(),
						true, 1);
			}
			role.loadStanceSprite(
					GameScreen.skillEffects[0], true);
			// This segment is read only after faction, so idx is 39. It must split on "`B2@" into
			// at least six values, which keep their order in the array passed to setBaseStats.
			String attributeText = segments[idx++];
			String[] attributeValues = app.util.TextHelper.splitString(
					attributeText, "`B2@");
			role.setBaseStats(new int[] {
					app.util.MathUtil.parseInt(attributeValues[0]),
					app.util.MathUtil.parseInt(attributeValues[1]),
					app.util.MathUtil.parseInt(attributeValues[2]),
					app.util.MathUtil.parseInt(attributeValues[3]),
					app.util.MathUtil.parseInt(attributeValues[4]),
					app.util.MathUtil.parseInt(attributeValues[5]), });
			role.setInspected(true);
			GameScreen.nowStep = role;
		} else {
			GameScreen.nowStep = null;
		}
	}

	/**
	 * Acts only when the split yields exactly two segments; any other count is ignored without
	 * effect. The two values go to GameScreen.showBoxDialog as integers, in message order.
	 */
	private void applyPairUpdate(String raw) {
		String[] pair = app.util.TextHelper.splitString(raw, "`B1!");
		if ((pair != null) && (pair.length == 2)) {
			GameScreen.showBoxDialog(
					app.util.MathUtil.parseInt(pair[0]), app.util.MathUtil.parseInt(pair[1]));
		}
	}

	/**
	 * Passes the destination unchanged as the payload of event 179.
	 */
	private void forwardRequest(String destination) {
		dispatcher.onEvent(179, destination);
	}

	/**
	 * segments[0] is a state number and segments[1] is the sect name. Every later segment is one
	 * member with at least eight "`B2@" fields. The member's fields[2] is stored under the
	 * attribute key "180_" plus the state, so state 3 gives "180_3", and it is also the label
	 * after a leading space. Event 1800 with the name always fires before event 1801 with the
	 * member vector.
	 */
	private void loadSectMembers(String raw) {
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		if ((segments != null) && (segments.length > 0)) {
			int idx = 0;
			int state = app.util.MathUtil.parseInt(segments[idx++]);
			String sectName = segments[idx++];
			// Capacity is the segment count, which is two more than the members that will be
			// added, and the vector grows by 4 after that.
			Vector members = new Vector(segments.length, 4);
			for (int memberIdx = 2; memberIdx < segments.length; ++memberIdx) {
				String[] fields = app.util.TextHelper.splitString(
						segments[memberIdx], "`B2@");
				int memberId = app.util.MathUtil.parseInt(fields[0]);
				game.sprite.Actor member = new game.sprite.Actor();
				member.setOwnerId(memberId);
				member.setName(fields[1]);
				member.putAttribute(String.valueOf(180) + "_"
						+ state, fields[2]);
				member.setAvatar(fields[3]);
				member
						.setTileX(app.util.MathUtil
								.parseInt(fields[4]));
				member.setTileY(app.util.MathUtil
						.parseInt(fields[5]));
				member.setKind(app.util.MathUtil
						.parseInt(fields[6]));
				member.setNote(fields[7]);
				member.setSuffix(" " + fields[2]);
				members.addElement(member);
			}
			dispatcher.onEvent(1800, sectName);
			dispatcher.onEvent(1801, members);
		}
	}

	/**
	 * segments[0] is a header sent as event 1810 right away, before any row is parsed. Each later
	 * segment is one role with ten "`B2@" fields: faction, state, name, attribute, gold, level,
	 * owner name, owner id, lord name and lord id.
	 */
	private void loadSectList(String raw) {
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		if ((segments != null) && (segments.length > 0)) {
			int idx = 0;
			String header = segments[idx++];
			dispatcher.onEvent(1810, header);
			Vector roles = new Vector(segments.length, 4);
			for (int roleIdx = 1; roleIdx < segments.length; ++roleIdx) {
				String[] fields = app.util.TextHelper.splitString(
						segments[roleIdx], "`B2@");
				// Skips only a split that yields no fields; any row that is kept must still hold
				// all ten fields.
				if (fields.length == 0) {
					continue;
				}
				int fieldIdx = 0;
				game.sprite.CharacterRole role = new game.sprite.CharacterRole(
						21, 38);
				role.setMale(app.util.MathUtil
						.parseInt(fields[fieldIdx++]));
				role.setState(app.util.MathUtil
						.parseInt(fields[fieldIdx++]));
				role.setName(fields[fieldIdx++]);
				role.setRank(app.util.MathUtil
						.parseInt(fields[fieldIdx++]));
				role.setGold(app.util.MathUtil
						.parseInt(fields[fieldIdx++]));
				role.setLevel(app.util.MathUtil
						.parseInt(fields[fieldIdx++]));
				role.setOwnerName(fields[fieldIdx++]);
				role.setOwnerId(app.util.MathUtil
						.parseInt(fields[fieldIdx++]));
				role.setLordName(fields[fieldIdx++]);
				role.setLordId(app.util.MathUtil
						.parseInt(fields[fieldIdx++]));
				// The list text is built from: a top marker or two spaces, an icon tag, the
				// display name, a rank tag, map coordinates inside [l] markup, and the lord name
				// with a fixed label.
				StringBuffer text = new StringBuffer();
				if (role.isMale()) {
					text.append("[m]top[/m]");
				} else {
					text.append("  ");
				}
				text.append("[i=3]" + role.getImagePath() + "[/i]");
				// The opening and closing colour tags are tested with the same condition, so the
				// name is highlighted only when the owner is the current player, and the tags
				// always pair. The lord name below follows the same rule.
				if (role.getOwnerId() == WorldScene
						.refreshLevel()) {
					text.append("[c=ffff00]");
				}
				text.append(role.getName());
				if (role.getOwnerId() == WorldScene
						.refreshLevel()) {
					text.append("[/c]");
				}
				text.append(app.util.TextHelper.rankTag(role
						.getRank()));
				text.append("[l]" + role.getTier() + ","
						+ role.getLevel() + ",[/l]");
				if (role.getKarma() == WorldScene
						.refreshLevel()) {
					text.append("[c=ffff00]");
				}
				text.append("[\u4e3b\u516c:" + role.getFaction()
						+ "]");
				if (role.getKarma() == WorldScene
						.refreshLevel()) {
					text.append("[/c]");
				}
				role.setDisplayName(text.toString());
				roles.addElement(role);
			}
			// The finished role vector is sent as event 181 after the header event.
			dispatcher.onEvent(181, roles);
		}
	}

	/**
	 * segments[0] is the ranking type. Each later row has id, name and value; the value is stored
	 * under "182_" plus the type. The label looks like "<name>.[<value>]". It is yellow when the
	 * row's id equals GameScreen.guild's id and green otherwise, so if ownSect is null every row
	 * is green.
	 */
	private void loadRankList(String raw) {
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		if ((segments != null) && (segments.length > 0)) {
			int rankType = app.util.MathUtil.parseInt(segments[0]);
			Vector entries = new Vector(segments.length, 4);
			for (int idx = 1; idx < segments.length; ++idx) {
				String[] fields = app.util.TextHelper.splitString(
						segments[idx], "`B2@");
				app.model.Settings settings = new app.model.Settings();
				settings.setId(app.util.MathUtil
						.parseInt(fields[0]));
				settings.setName(fields[1]);
				settings.putAttribute(String.valueOf(182) + "_" + rankType,
						fields[2]);
				StringBuffer text = new StringBuffer();
				if ((GameScreen.guild != null)
						&& (settings.getId() == GameScreen.guild
								.getId())) {
					text.append("[c=ffff00]");
				} else {
					text.append("[c=00ff00]");
				}
				text.append(settings.getName() + ".[" + fields[2]
						+ "]");
				text.append("[/c]");
				settings.setLabel(text.toString());
				entries.addElement(settings);
			}
			// Sends the ranking vector as event 182.
			dispatcher
					.onEvent(182, entries);
		}
	}

	/**
	 * segments[0] is the list type. Each later row holds id, name, level, status, position, a text
	 * value and info. The text value is stored under "183_" plus the list type and shown in
	 * brackets as the label.
	 */
	private void loadSectApplyList(String raw) {
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		if ((segments != null) && (segments.length > 0)) {
			int idx = 0;
			int listType = app.util.MathUtil.parseInt(segments[idx++]);
			Vector applications = new Vector(segments.length, 4);
			for (int appIdx = 1; appIdx < segments.length; ++appIdx) {
				String[] fields = app.util.TextHelper.splitString(
						segments[appIdx], "`B2@");
				int memberId = app.util.MathUtil.parseInt(fields[0]);
				game.sprite.Actor applicant = new game.sprite.Actor();
				applicant.setOwnerId(memberId);
				applicant.setName(fields[1]);
				applicant.setTileX(app.util.MathUtil
						.parseInt(fields[2]));
				applicant
						.setKind(app.util.MathUtil
								.parseInt(fields[3]));
				applicant.setTileY(app.util.MathUtil
						.parseInt(fields[4]));
				applicant.putAttribute(String.valueOf(183)
						+ "_" + listType, fields[5]);
				applicant.setAvatar(fields[6]);
				applicant.setSuffix("[" + fields[5] + "]");
				applications.addElement(applicant);
			}
			dispatcher.onEvent(183, applications);
		}
	}

	/**
	 * Replaces GameScreen.selectedPlayer. It is set to null first, so empty input clears the old
	 * table instead of keeping it. Each segment maps its fields[0] key to an int pair made from
	 * fields[1] and fields[2].
	 */
	private void loadAttributeTables(String raw) {
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		GameScreen.selectedPlayer = null;
		if ((segments != null) && (segments.length > 0)) {
			GameScreen.selectedPlayer = new app.util.ArrayMap(
					segments.length);
			for (int idx = 0; idx < segments.length; ++idx) {
				String[] fields = app.util.TextHelper.splitString(
						segments[idx], "`B2@");
				int[] values = new int[2];
				values[0] = app.util.MathUtil.parseInt(fields[1]);
				values[1] = app.util.MathUtil.parseInt(fields[2]);
				GameScreen.selectedPlayer.put(fields[0], values);
			}
		}
	}

	/**
	 * Either "0`B1!" or a parsed sect id of 0 clears GameScreen.guild. Otherwise a new Settings is
	 * filled from segments 0 to 22 in strict order, so at least 23 segments are needed.
	 */
	private void loadOwnSect(String raw) {
		if (raw.equals("0`B1!")) {
			GameScreen.guild = null;
		} else {
			String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
			if ((segments != null) && (segments.length > 0)) {
				int idx = 0;
				int sectId = app.util.MathUtil.parseInt(segments[idx++]);
				if (sectId != 0) {
					GameScreen.guild = new app.model.Settings();
					GameScreen.guild.setId(sectId);
					GameScreen.guild.setName(segments[idx++]);
					GameScreen.guild.setLeaderName(segments[idx++]);
					GameScreen.guild.setNotice(segments[idx++]);
					GameScreen.guild.setLevel(app.util.MathUtil
							.parseInt(segments[idx++]));
					GameScreen.guild.setDeclaration(segments[idx++]);
					GameScreen.guild.setMemberCount(app.util.MathUtil
							.parseInt(segments[idx++]));
					GameScreen.guild.setMaxMembers(app.util.MathUtil
							.parseInt(segments[idx++]));
					GameScreen.guild.setFunds(String.valueOf(app.util.MathUtil
							.parseInt(segments[idx++])));
					GameScreen.guild.setCreateTime(segments[idx++]);
					GameScreen.guild.setPrestige(String.valueOf(app.util.MathUtil
							.parseInt(segments[idx++])));
					GameScreen.guild.setWorldRank(app.util.MathUtil
							.parseInt(segments[idx++]));
					GameScreen.guild.setActivity(app.util.MathUtil
							.parseInt(segments[idx++]));
					GameScreen.guild.setViceLeaderName(segments[idx++]);
					GameScreen.guild.setAnnouncement(segments[idx++]);
					GameScreen.guild.setFlagName(segments[idx++]);
					GameScreen.guild.setBuildingLevel(app.util.MathUtil
							.parseInt(segments[idx++]));
					GameScreen.guild.setTechLevel(app.util.MathUtil
							.parseInt(segments[idx++]));
					GameScreen.guild.setContribution(app.util.MathUtil
							.parseInt(segments[idx++]));
					GameScreen.guild.setWarScore(app.util.MathUtil
							.parseInt(segments[idx++]));
					GameScreen.guild.setTerritoryCount(app.util.MathUtil
							.parseInt(segments[idx++]));
					GameScreen.guild.setKind(app.util.MathUtil
							.parseInt(segments[idx++]));
					GameScreen.guild.setMemberContribution(app.util.MathUtil
							.parseInt(segments[idx++]));
					// The account's sect name comes straight from segments[1], the same text given
					// to setName above.
					WorldScene.getPlayer().setSectName(
							segments[1]);
				} else {
					GameScreen.guild = null;
				}
			}
		}
		// Event 190 fires on every path with the current ownSect, which may be null. If the split
		// yields nothing, ownSect keeps its earlier value.
		dispatcher.onEvent(190, GameScreen.guild);
	}

	/**
	 * Each row needs at least eleven "`B2@" fields. fields[2] is kept as "sectOfficeName" and
	 * shown in cyan with a trailing slash. fields[4] and fields[9] are shown in yellow, each
	 * followed by fixed text, and fields[10] sets the online state.
	 */
	private void loadOfficeList(String raw) {
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		if ((segments != null) && (segments.length > 0)) {
			Vector offices = new Vector(segments.length, 4);
			for (int idx = 0; idx < segments.length; ++idx) {
				String[] fields = app.util.TextHelper.splitString(
						segments[idx], "`B2@");
				int officeId = app.util.MathUtil.parseInt(fields[0]);
				game.sprite.Actor office = new game.sprite.Actor();
				office.setOwnerId(officeId);
				office.setName(fields[1]);
				office.putAttribute("sectOfficeName", fields[2]);
				office.setTileY(app.util.MathUtil
						.parseInt(fields[3]));
				office.setTileX(app.util.MathUtil
						.parseInt(fields[6]));
				office.setKind(app.util.MathUtil
						.parseInt(fields[7]));
				office.setAvatar(fields[8]);
				StringBuffer text = new StringBuffer();
				if ((fields[2] != null) && (!fields[2].equals(""))) {
					text.append("[c=33ffff]" + fields[2] + "/[/c]");
				}
				text.append("[c=ffff00]" + fields[4] + "\u6d3b\u529b/");
				text.append(fields[9] + "\u8d21\u732e[/c]");
				office.setHealth(app.util.MathUtil.parseInt(fields[10]));
				// A level above zero indexes lineNames at level minus one, so level 1 uses
				// lineNames[0], and the level must not exceed the array length.
				int assistLevel = app.util.MathUtil.parseInt(fields[5]);
				if (assistLevel > 0) {
					text.append("[c=ffff00]/"
							+ GameScreen.numerals[assistLevel - 1]
							+ "\u7ebf\u540d\u5c06[/c]");
				}
				// The composed text is stored under attribute "191", and the whole vector is sent
				// as event 191.
				office.putAttribute("191", text
						.toString());
				offices.addElement(office);
			}
			dispatcher.onEvent(191, offices);
		}
	}

	/**
	 * Uses the same row layout as loadOfficeList, with these differences: no "sectOfficeName"
	 * attribute, no slash after the cyan name, the attribute key "192" and event 192.
	 */
	private void loadOfficeHistory(String raw) {
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		if ((segments != null) && (segments.length > 0)) {
			Vector offices = new Vector(segments.length, 4);
			for (int idx = 0; idx < segments.length; ++idx) {
				String[] fields = app.util.TextHelper.splitString(
						segments[idx], "`B2@");
				int officeId = app.util.MathUtil.parseInt(fields[0]);
				game.sprite.Actor office = new game.sprite.Actor();
				office.setOwnerId(officeId);
				office.setName(fields[1]);
				office.setTileY(app.util.MathUtil
						.parseInt(fields[3]));
				office.setTileX(app.util.MathUtil
						.parseInt(fields[6]));
				office.setKind(app.util.MathUtil
						.parseInt(fields[7]));
				office.setAvatar(fields[8]);
				StringBuffer text = new StringBuffer();
				if ((fields[2] != null) && (!fields[2].equals(""))) {
					text.append("[c=33ffff]" + fields[2] + "[/c]");
				}
				text.append("[c=ffff00]" + fields[4] + "\u6d3b\u529b/");
				text.append(fields[9] + "\u8d21\u732e[/c]");
				office.setHealth(app.util.MathUtil.parseInt(fields[10]));
				int assistLevel = app.util.MathUtil.parseInt(fields[5]);
				if (assistLevel > 0) {
					text.append("[c=ffff00]/"
							+ GameScreen.numerals[assistLevel - 1]
							+ "\u7ebf\u540d\u5c06[/c]");
				}
				office.putAttribute("192", text
						.toString());
				offices.addElement(office);
			}
			dispatcher.onEvent(192, offices);
		}
	}

	/**
	 * Forwards the split segments as event 196 without parsing them. Unlike the other handlers it
	 * has no null or empty check, so whatever splitString returns is passed on as it is.
	 */
	private void sendRawCommand(String raw) {
		String[] segments = app.util.TextHelper.splitString(raw, "`B1!");
		dispatcher.onEvent(196,
				segments);
	}

	/**
	 * Builds one Actor per "`B1!" record from six "`B2@" fields: owner id, name, tile x, kind,
	 * tile y and avatar. It then sends the whole Vector as event 202. When nothing is split out,
	 * no event fires.
	 */
	private void decodeItemList(String rawData) {
		String[] entries = TextHelper.splitString(rawData, "`B1!");
		if (entries != null && entries.length > 0) {
			Vector items = new Vector(entries.length, 4);

			for (int index = 0; index < entries.length; ++index) {
				String[] fields = TextHelper.splitString(entries[index], "`B2@");
				int ownerId = MathUtil.parseInt(fields[0]);
				Actor actor = new Actor();
				actor.setOwnerId(ownerId);
				actor.setName(fields[1]);
				actor.setTileX(MathUtil.parseInt(fields[2]));
				actor.setKind(MathUtil.parseInt(fields[3]));
				actor.setTileY(MathUtil.parseInt(fields[4]));
				actor.setAvatar(fields[5]);
				items.addElement(actor);
			}

			this.dispatcher.onEvent(202, items);
		}

	}

	/**
	 * Copies id, level, name, note, motto and leader into GameScreen.guild and then fires event
	 * 206. When guild is null it returns at once, so no event is sent.
	 */
	private void applyEntryFields(String rawData) {
		if (GameScreen.guild == null) {
			return;
		}
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			GameScreen.guild.setId(MathUtil.parseInt(parts[0]));
			GameScreen.guild.setLevel(MathUtil.parseInt(parts[1]));
			GameScreen.guild.setName(parts[2]);
			GameScreen.guild.setNotice(parts[3]);
			GameScreen.guild.setDeclaration(parts[4]);
			GameScreen.guild.setLeaderName(parts[5]);
		}
		this.dispatcher.onEvent(206, (Object) null);
	}

	/**
	 * Fills in fund, tag, region and status on the existing guild object. It sends no event and
	 * does nothing while guild is null.
	 */
	private void applyExtraFields(String rawData) {
		if (GameScreen.guild == null) {
			return;
		}
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			GameScreen.guild.setFunds(String.valueOf(MathUtil.parseInt(parts[0])));
			GameScreen.guild.setPrestige(parts[1]);
			GameScreen.guild.setRegion(MathUtil.parseInt(parts[2]));
			GameScreen.guild.setType(MathUtil.parseInt(parts[3]));
		}
	}

	/**
	 * Maps twelve positional fields onto a new Settings record and sends it as event 211. An empty
	 * or null split sends event 211 with a null payload instead, so listeners always get a reply.
	 */
	private void decodeTaskRecord(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts != null && parts.length > 0) {
			Settings record = new Settings();
			record.setId(MathUtil.parseInt(parts[0]));
			record.setName(parts[1]);
			record.setDeclaration(parts[2]);
			record.setLeaderName(parts[3]);
			record.setType(MathUtil.parseInt(parts[4]));
			record.setPrestige(parts[5]);
			record.setLevel(MathUtil.parseInt(parts[6]));
			record.setRequiredLevel(MathUtil.parseInt(parts[7]));
			record.setMemberCount(MathUtil.parseInt(parts[8]));
			record.setFunds(parts[9]);
			record.setGeneralCount(MathUtil.parseInt(parts[10]));
			record.setCapacity(MathUtil.parseInt(parts[11]));
			this.dispatcher.onEvent(211, record);
		} else {
			this.dispatcher.onEvent(211, (Object) null);
		}

	}

	/**
	 * Stores the raw text as the player's note without splitting it.
	 */
	private void applyNotice(String rawData) {
		WorldScene.getPlayer().setNote(rawData);
	}

	/**
	 * The first field is stored as luck and the second as experience.
	 */
	private void applyPairs(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			WorldScene.getPlayer().setLuck(MathUtil.parseInt(parts[0]));
			WorldScene.getPlayer().setExperience(MathUtil.parseInt(parts[1]));
		}

	}

	/**
	 * Replaces the player's whole state array with one GameState per "`B1!" record, each read from
	 * seven "`B2@" fields. An empty payload sets the array to null.
	 */
	private void decodeSlotArray(String rawData) {
		String[] entries = TextHelper.splitString(rawData, "`B1!");
		if (entries != null && entries.length > 0) {
			GameState[] states = new GameState[entries.length];

			for (int index = 0; index < entries.length; ++index) {
				String[] fields = TextHelper.splitString(entries[index], "`B2@");
				states[index] = new GameState();
				states[index].setLevel(MathUtil.parseInt(fields[0]));
				states[index].setTitle(fields[1]);
				states[index].setScore(MathUtil.parseInt(fields[2]));
				states[index].setLives(MathUtil.parseInt(fields[3]));
				states[index].setSpeed(MathUtil.parseInt(fields[4]));
				states[index].setHealth(MathUtil.parseInt(fields[5]));
				states[index].setName(fields[6]);
			}

			WorldScene.getPlayer().setSprites(states);
		} else {
			WorldScene.getPlayer().setSprites(null);
		}
	}

	/**
	 * Updates the same five player fields that the room snapshot reads from positions 77 to 81.
	 */
	private void applyStatus(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts != null && parts.length > 0) {
			WorldScene.getPlayer().setGuildFlagId(MathUtil.parseInt(parts[0]));
			WorldScene.getPlayer().setStatusText(parts[1]);
			WorldScene.getPlayer().setHeight3(MathUtil.parseInt(parts[2]));
			WorldScene.getPlayer().setXOffset(MathUtil.parseInt(parts[3]));
			WorldScene.getPlayer().setMana3(MathUtil.parseInt(parts[4]));
		}

	}

	/**
	 * The flag depends only on the counter: counter 3 sets it to true, and counter 2 leaves it
	 * false.
	 */
	private void applyCounters(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts != null && parts.length > 0) {
			WorldScene.getPlayer().setCounter(MathUtil.parseInt(parts[0]));
			WorldScene.getPlayer().setCounterFlag(MathUtil.parseInt(parts[0]) > 2);
			WorldScene.getPlayer().setCounterValue(MathUtil.parseInt(parts[1]));
		}

	}

	/**
	 * Only the first field is used, as the player's unit tag.
	 */
	private void applyLabel(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts != null && parts.length > 0) {
			WorldScene.getPlayer().setUnitTag(parts[0]);
		}

	}

	// Applies the full player snapshot; incomplete packets are ignored.
	private void decodeRoomState(String rawData) {
		// The guard needs at least 36 fields, yet the body reads up to index 84.
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 35) {
			game.sprite.Unit player = WorldScene.getPlayer();

			// Any exception inside this block is caught and dropped. Setters that already ran
			// before the exception stay applied, and the final registration and event 5000 are
			// skipped.
			try {
				player.setActive(true);
				player.setId(MathUtil.parseInt(parts[0]));
				player.setHpBonus(MathUtil.parseInt(parts[1]));
				player.setLevel(MathUtil.parseInt(parts[2]));
				player.setCharId(parts[3]);
				player.setDisplayName(parts[4]);
				player.setStartTime(MathUtil.parseInt(parts[7]));
				player.setEndTime(MathUtil.parseInt(parts[8]));
				player.setCode(MathUtil.parseInt(parts[9]));
				player.setLuck(MathUtil.parseInt(parts[11]));
				player.setArmor(MathUtil.parseInt(parts[12]));
				player.setWeight(MathUtil.parseInt(parts[13]));
				player.setAgility(MathUtil.parseInt(parts[14]));
				player.setShield(MathUtil.parseInt(parts[15]));
				player.setReach(MathUtil.parseInt(parts[16]));
				player.setHealth(MathUtil.parseInt(parts[17]));
				player.setMana(MathUtil.parseInt(parts[18]));
				player.setSpeed(MathUtil.parseInt(parts[19]));
				player.setSpeed4(MathUtil.parseInt(parts[20]));
				player.setStrength(MathUtil.parseInt(parts[21]));
				player.setLockLevel(MathUtil.parseInt(parts[22]));
				player.setDefense(MathUtil.parseInt(parts[23]));
				player.setRage(MathUtil.parseInt(parts[24]));
				player.setWeight2(MathUtil.parseInt(parts[25]));
				// An empty icon field is stored as null instead of an empty string. The portrait
				// at index 69 is handled the same way.
				player.setIconPath(parts[26].equals("") ? null : parts[26]);
				int counter = MathUtil.parseInt(parts[29]);
				player.setCounter(counter);
				// The same rule as applyCounters: a counter above 2 sets the flag.
				player.setCounterFlag(counter > 2);
				player.setAmmo(MathUtil.parseInt(parts[33]));
				// Action files and ResourceLoader.load runs after the code and level are set, the
				// same order applyCommit uses.
				player.loadStanceSprite(GameScreen.skillEffects[0], true);
				ResourceLoader.load(player, true, 1);
				player.setPosition(MathUtil.parseInt(parts[34]), MathUtil.parseInt(parts[35]));
				player.setUnitTag(parts[36]);
				String[] deputyIds = TextHelper.splitString(parts[37], "`B2@");
				// With no deputies loaded, the ids are parsed into a three-slot int array stored
				// as hit boxes. An id string of "4`B2@9`B2@" gives {4, 9, parse of the empty third
				// id}.
				if (GameScreen.deputyList.size() == 0) {
					int[] hitBoxes = new int[3];

					for (int index = 0; index < deputyIds.length; ++index) {
						hitBoxes[index] = MathUtil.parseInt(deputyIds[index]);
					}

					player.setHitBoxes(hitBoxes);
				} else {
					// Otherwise each non-empty id, up to three, is looked up in deputyList,
					// attached to the player at its slot index and added to the spawn pool.
					for (int slot = 0; slot < Math.min(deputyIds.length, 3); ++slot) {
						if (!deputyIds[slot].equals("")) {
							CharacterRole deputy = (CharacterRole) GameScreen.deputyList.get(deputyIds[slot]);
							player.setSubUnit(deputy, slot);
							WorldScene.spawnPool.addElement(deputy);
							int[] tip;
							// For a deputy whose getRank2() is below 51, a message tip keyed
							// "400_" plus the deputy id is shown, for example "400_17".
							if (deputy.getRank2() < 51) {
								tip = new int[3];
								tip[0] = 400;
								tip[1] = deputy.getId();
								WorldScene.showMessageTip(tip[0] + "_" + tip[1], tip);
							}
						}
					}
				}

				// Experience is read with Long.parseLong. Text that does not parse throws, and the
				// catch below ends the snapshot at this point.
				player.setExperience(Long.parseLong(parts[38]));
				player.setCount2(MathUtil.parseInt(parts[39]));
				// Comma-separated ids become an int array, so "3,5,9" gives {3, 5, 9}. An empty
				// split stores null.
				String[] frameIds = TextHelper.splitString(parts[40], ",");
				if (frameIds.length > 0) {
					int[] frames = new int[frameIds.length];

					for (int index = 0; index < frameIds.length; ++index) {
						frames[index] = MathUtil.parseInt(frameIds[index]);
					}

					player.setFrames(frames);
				} else {
					player.setFrames(null);
				}

				player.setMorale(MathUtil.parseInt(parts[41]));
				player.setHaste(MathUtil.parseInt(parts[42]));
				player.setRank(MathUtil.parseInt(parts[43]));
				player.setFortune(MathUtil.parseInt(parts[44]));
				player.setVigor(MathUtil.parseInt(parts[45]));
				player.setCrit(MathUtil.parseInt(parts[46]));
				player.setSight(MathUtil.parseInt(parts[47]));
				player.setWisdom(MathUtil.parseInt(parts[48]));
				player.setBonus(MathUtil.parseInt(parts[49]));
				player.setDexterity(MathUtil.parseInt(parts[50]));
				player.setFocus(MathUtil.parseInt(parts[51]));
				player.setEvasion(MathUtil.parseInt(parts[52]));
				player.setMastery(MathUtil.parseInt(parts[53]));
				player.setPower(MathUtil.parseInt(parts[54]));
				player.setEndurance(MathUtil.parseInt(parts[55]));
				player.setResolve(MathUtil.parseInt(parts[56]));
				player.setVitality(MathUtil.parseInt(parts[57]));
				player.setIntellect(MathUtil.parseInt(parts[58]));
				// Field 59 nests three levels deep: states are split by "`B2@" and their seven
				// fields by "`B3#". This is one level deeper than in decodeSlotArray. The player's
				// states are replaced only when at least one entry exists.
				String[] stateEntries = TextHelper.splitString(parts[59], "`B2@");
				if (stateEntries != null && stateEntries.length > 0) {
					GameState[] states = new GameState[stateEntries.length];

					for (int index = 0; index < stateEntries.length; ++index) {
						String[] fields = TextHelper.splitString(stateEntries[index], "`B3#");
						states[index] = new GameState();
						states[index].setLevel(MathUtil.parseInt(fields[0]));
						states[index].setTitle(fields[1]);
						states[index].setScore(MathUtil.parseInt(fields[2]));
						states[index].setLives(MathUtil.parseInt(fields[3]));
						states[index].setSpeed(MathUtil.parseInt(fields[4]));
						states[index].setHealth(MathUtil.parseInt(fields[5]));
						states[index].setName(fields[6]);
					}

					player.setSprites(states);
				}

				player.setPriority2(MathUtil.parseInt(parts[60]));
				player.setCounterValue(MathUtil.parseInt(parts[61]));
				player.setDefense4(MathUtil.parseInt(parts[62]));
				player.setRange2(MathUtil.parseInt(parts[63]));
				// Each title entry carries sequence, title, score and rank. A score of 2 marks the
				// entry currently shown.
				String[] titleEntries = TextHelper.splitString(parts[64], "`B2@");
				if (titleEntries != null && titleEntries.length > 0) {
					Vector titles = new Vector(titleEntries.length, 4);

					for (int index = 0; index < titleEntries.length; ++index) {
						String[] fields = TextHelper.splitString(titleEntries[index], "`B3#");
						ScoreEntry entry = new ScoreEntry();
						entry.setSequence(MathUtil.parseInt(fields[0]));
						entry.setTitle(fields[1]);
						entry.setScore(MathUtil.parseInt(fields[2]));
						entry.setRank(MathUtil.parseInt(fields[3]));
						// Highlight the entry that is currently shown
						StringBuffer buffer = new StringBuffer();
						// The current entry is wrapped in a white colour tag with a fixed suffix,
						// and every other entry in a grey tag. The result is stored as the entry's
						// description.
						if (entry.getScore() == 2) {
							buffer.append("[c=ffffff]");
							buffer.append(entry.getTitle());
							buffer.append("(\u5f53\u524d\u663e\u793a)");
							buffer.append("[/c]");
						} else {
							buffer.append("[c=bbbbbb]");
							buffer.append(entry.getTitle());
							buffer.append("[/c]");
						}

						entry.setDescription(buffer.toString());
						titles.addElement(entry);
						// The shown entry also sets the player's rank3 and label2. Selected
						// becomes true only when that entry's rank is 2. Unlike decodeChatList,
						// these fields are not reset first, so old values stay when no entry has
						// score 2.
						if (entry.getScore() == 2) {
							player.setRank3(entry.getSequence());
							player.setLabel2(entry.getTitle());
							if (entry.getRank() == 2) {
								player.setSelected(true);
							} else {
								player.setSelected(false);
							}
						}
					}

					player.setChildren(titles);
				}

				player.setPivot(MathUtil.parseInt(parts[65]));
				player.setShortName(parts[66]);
				player.setIndex(MathUtil.parseInt(parts[67]));
				player.setDamage(MathUtil.parseInt(parts[68]));
				player.setApparel(parts[69].equals("") ? null : parts[69]);
				String[] nameEntries = TextHelper.splitString(parts[70], "`B2@");
				String[] names;
				if (nameEntries != null && nameEntries.length > 0) {
					names = new String[nameEntries.length];

					for (int index = 0; index < nameEntries.length; ++index) {
						// Each name item "7`B3#Ann" would format as "Ann[7]". Only the number of
						// entries reaches the player, through setMana2, and an empty list stores
						// 0.
						String[] fields = TextHelper.splitString(nameEntries[index], "`B3#");
						names[index] = (new StringBuffer()).append(fields[1]).append("[").append(fields[0]).append("]")
								.toString();
					}

					player.setMana2(nameEntries.length);
				} else {
					player.setMana2(0);
				}

				player.setNote(parts[71]);
				player.setTint(MathUtil.parseInt(parts[72]));
				player.setRotation(MathUtil.parseInt(parts[73]));
				player.setScale(MathUtil.parseInt(parts[74]));
				player.setAlpha(MathUtil.parseInt(parts[75]));
				player.setLocked2(MathUtil.parseInt(parts[76]) != 0);
				player.setGuildFlagId(MathUtil.parseInt(parts[77]));
				player.setStatusText(parts[78]);
				player.setHeight3(MathUtil.parseInt(parts[79]));
				player.setXOffset(MathUtil.parseInt(parts[80]));
				player.setMana3(MathUtil.parseInt(parts[81]));
				// These two values go to the screen object rather than to the player.
				this.state.gainSpirit(MathUtil.parseInt(parts[82]));
				this.state.setCooldown(MathUtil.parseInt(parts[83]));
				WorldScene.getPlayer().setElapsed(MathUtil.parseLong(parts[84]));
				// Index 85 is optional. It is read only when there are at least 86 fields, and the
				// player is hidden when it equals 1.
				if (parts.length > 85) {
					player.setHidden(MathUtil.parseInt(parts[85]) == 1);
				}

				player.setVisible(true);
				// The player is registered in localPlayers under the string form of its unit id. A
				// later snapshot with the same id replaces the entry.
				WorldScene.localPlayers.put(String.valueOf(player.getId()), player);
				// The payload combines server key and slot as serverKey * 10000 + slot. Key 12
				// with slot 3 gives "120003". The long cast keeps the multiplication from
				// overflowing int for keys above about 214748.
				this.dispatcher.onEvent(5000, String.valueOf((long) player.getX() * 10000L + (long) player.getY()));
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Writes 21 positional stat fields onto the player and replaces its states when field 19 holds
	 * any. Event 301 fires even when the split is empty.
	 */
	private void applyRoomUpdate(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			game.sprite.Unit player = WorldScene.getPlayer();
			player.setId(MathUtil.parseInt(parts[0]));
			player.setStartTime(MathUtil.parseInt(parts[1]));
			player.setEndTime(MathUtil.parseInt(parts[2]));
			player.setLuck(MathUtil.parseInt(parts[3]));
			player.setArmor(MathUtil.parseInt(parts[4]));
			player.setWeight(MathUtil.parseInt(parts[5]));
			player.setAgility(MathUtil.parseInt(parts[6]));
			player.setShield(MathUtil.parseInt(parts[7]));
			player.setReach(MathUtil.parseInt(parts[8]));
			player.setHealth(MathUtil.parseInt(parts[9]));
			player.setMana(MathUtil.parseInt(parts[10]));
			player.setSpeed(MathUtil.parseInt(parts[11]));
			player.setSpeed4(MathUtil.parseInt(parts[12]));
			player.setDefense4(MathUtil.parseInt(parts[13]));
			player.setStrength(MathUtil.parseInt(parts[14]));
			player.setLockLevel(MathUtil.parseInt(parts[15]));
			player.setDefense(MathUtil.parseInt(parts[16]));
			player.setRage(MathUtil.parseInt(parts[17]));
			player.setWeight2(MathUtil.parseInt(parts[18]));
			// Same nested layout as field 59 of the room snapshot: states split by "`B2@" and
			// fields by "`B3#".
			String[] stateEntries = TextHelper.splitString(parts[19], "`B2@");
			if (stateEntries != null && stateEntries.length > 0) {
				GameState[] states = new GameState[stateEntries.length];

				for (int index = 0; index < stateEntries.length; ++index) {
					String[] fields = TextHelper.splitString(stateEntries[index], "`B3#");
					states[index] = new GameState();
					states[index].setLevel(MathUtil.parseInt(fields[0]));
					states[index].setTitle(fields[1]);
					states[index].setScore(MathUtil.parseInt(fields[2]));
					states[index].setLives(MathUtil.parseInt(fields[3]));
					states[index].setSpeed(MathUtil.parseInt(fields[4]));
					states[index].setHealth(MathUtil.parseInt(fields[5]));
					states[index].setName(fields[6]);
				}

				player.setSprites(states);
			}

			// Here experience is parsed as an int, whereas the full snapshot reads it as a long.
			player.setExperience(MathUtil.parseInt(parts[20]));
		}

		this.dispatcher.onEvent(301, (Object) null);
	}

	/**
	 * Reloads the eighteen attributes that the room snapshot reads from indexes 41 to 58, in the
	 * same order, and then fires event 302 in every case.
	 */
	private void applyStatsReset(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			Actor2 player = WorldScene.getPlayer();
			player.setMorale(MathUtil.parseInt(parts[0]));
			player.setHaste(MathUtil.parseInt(parts[1]));
			player.setRank(MathUtil.parseInt(parts[2]));
			player.setFortune(MathUtil.parseInt(parts[3]));
			player.setVigor(MathUtil.parseInt(parts[4]));
			player.setCrit(MathUtil.parseInt(parts[5]));
			player.setSight(MathUtil.parseInt(parts[6]));
			player.setWisdom(MathUtil.parseInt(parts[7]));
			player.setBonus(MathUtil.parseInt(parts[8]));
			player.setDexterity(MathUtil.parseInt(parts[9]));
			player.setFocus(MathUtil.parseInt(parts[10]));
			player.setEvasion(MathUtil.parseInt(parts[11]));
			player.setMastery(MathUtil.parseInt(parts[12]));
			player.setPower(MathUtil.parseInt(parts[13]));
			player.setEndurance(MathUtil.parseInt(parts[14]));
			player.setResolve(MathUtil.parseInt(parts[15]));
			player.setVitality(MathUtil.parseInt(parts[16]));
			player.setIntellect(MathUtil.parseInt(parts[17]));
		}

		this.dispatcher.onEvent(302, (Object) null);
	}

	/**
	 * Rebuilds the player's title list from "`B1!" records of "`B2@" fields and fires event 303
	 * afterwards.
	 */
	private void decodeChatList(String rawData) {
		String[] entries = TextHelper.splitString(rawData, "`B1!");
		if (entries.length > 0) {
			if (entries != null && entries.length > 0) {
				Vector titles = new Vector(entries.length, 4);
				// The shown-title fields are cleared before the loop. If no entry has score 2, the
				// player ends with rank3 0, label2 null and selected false.
				WorldScene.getPlayer().setRank3(0);
				WorldScene.getPlayer().setLabel2((String) null);
				WorldScene.getPlayer().setSelected(false);

				for (int index = 0; index < entries.length; ++index) {
					String[] fields = TextHelper.splitString(entries[index], "`B2@");
					ScoreEntry entry = new ScoreEntry();
					entry.setSequence(MathUtil.parseInt(fields[0]));
					entry.setTitle(fields[1]);
					entry.setScore(MathUtil.parseInt(fields[2]));
					entry.setRank(MathUtil.parseInt(fields[3]));
					// Highlight the entry that is currently shown
					StringBuffer buffer = new StringBuffer();
					if (entry.getScore() == 2) {
						buffer.append("[c=ffffff]");
						buffer.append(entry.getTitle());
						buffer.append("(\u5f53\u524d\u663e\u793a)");
						buffer.append("[/c]");
					} else {
						buffer.append("[c=bbbbbb]");
						buffer.append(entry.getTitle());
						buffer.append("[/c]");
					}

					entry.setDescription(buffer.toString());
					titles.addElement(entry);
					if (entry.getScore() == 2) {
						WorldScene.getPlayer().setRank3(entry.getSequence());
						WorldScene.getPlayer().setLabel2(entry.getTitle());
						if (entry.getRank() == 2) {
							WorldScene.getPlayer().setSelected(true);
						} else {
							WorldScene.getPlayer().setSelected(false);
						}
					}
				}

				WorldScene.getPlayer().setChildren(titles);
			}
		}

		this.dispatcher.onEvent(303, (Object) null);
	}

	private void applyHeader(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			game.sprite.Unit player = WorldScene.getPlayer();
			// While state2 is 1, 2 or 3, the method returns before writing weight and shield, so
			// event 304 is not sent either.
			if (player.getState2() == 1 || player.getState2() == 2 || player.getState2() == 3) {
				return;
			}

			player.setWeight(MathUtil.parseInt(parts[0]));
			player.setShield(MathUtil.parseInt(parts[1]));
		}

		this.dispatcher.onEvent(304, (Object) null);
	}

	/**
	 * Sets code and level, then reloads action files and resources and refreshes the player before
	 * firing event 306. A different code or level can change what is loaded.
	 */
	private void applyCommit(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			game.sprite.Unit player = WorldScene.getPlayer();
			player.setCode(MathUtil.parseInt(parts[0]));
			player.setLevel(MathUtil.parseInt(parts[1]));
			player.loadStanceSprite(GameScreen.skillEffects[0], true);
			ResourceLoader.load(player, true, 1);
			player.syncFrames();
		}

		this.dispatcher.onEvent(306, (Object) null);
	}

	/**
	 * Same icon, portrait and name-count handling as indexes 63 to 70 of the room snapshot, but
	 * packed into five fields. No event is sent.
	 */
	private void applyUnitFields(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			game.sprite.Unit player = WorldScene.getPlayer();
			player.setRange2(MathUtil.parseInt(parts[0]));
			player.setIconPath(parts[1].equals("") ? null : parts[1]);
			player.setDamage(MathUtil.parseInt(parts[2]));
			player.setApparel(parts[3].equals("") ? null : parts[3]);
			String[] nameEntries = TextHelper.splitString(parts[4], "`B2@");
			String[] names;
			if (nameEntries != null && nameEntries.length > 0) {
				names = new String[nameEntries.length];

				for (int index = 0; index < nameEntries.length; ++index) {
					String[] fields = TextHelper.splitString(nameEntries[index], "`B3#");
					names[index] = (new StringBuffer()).append(fields[1]).append("[").append(fields[0]).append("]")
							.toString();
				}

				player.setMana2(nameEntries.length);
			} else {
				player.setMana2(0);
			}
		}

	}

	/**
	 * Sets priority and short name, then fires event 308 even when the payload is empty.
	 */
	private void applyAction(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			WorldScene.getPlayer().setPriority2(MathUtil.parseInt(parts[0]));
			WorldScene.getPlayer().setShortName(parts[1]);
		}

		this.dispatcher.onEvent(308, (Object) null);
	}

	/**
	 * Event 309 carries the raw first field as a string and fires only when something was split.
	 */
	private void applyPlayerSlot(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			WorldScene.getPlayer().setTint(MathUtil.parseInt(parts[0]));
			WorldScene.getPlayer().setRotation(MathUtil.parseInt(parts[1]));
			this.dispatcher.onEvent(309, parts[0]);
		}
	}

	/**
	 * Same five fields as indexes 72 to 76 of the room snapshot. Any non-zero fifth value locks
	 * the player.
	 */
	private void applyPlayerState(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			WorldScene.getPlayer().setTint(MathUtil.parseInt(parts[0]));
			WorldScene.getPlayer().setRotation(MathUtil.parseInt(parts[1]));
			WorldScene.getPlayer().setScale(MathUtil.parseInt(parts[2]));
			WorldScene.getPlayer().setAlpha(MathUtil.parseInt(parts[3]));
			WorldScene.getPlayer().setLocked2(MathUtil.parseInt(parts[4]) != 0);
		}

	}

	/**
	 * Null or empty text is ignored, so the current ammo value stays.
	 */
	private void applyTarget(String rawData) {
		if (rawData != null && !rawData.equals("")) {
			WorldScene.getPlayer().setAmmo(MathUtil.parseInt(rawData));
		}
	}

	/**
	 * Sets count2 and rebuilds the frame array from the comma list in the second field, as the
	 * room snapshot does with fields 39 and 40.
	 */
	private void applyIdList(String rawData) {
		String[] parts = TextHelper.splitString(rawData, "`B1!");
		if (parts.length > 0) {
			WorldScene.getPlayer().setCount2(MathUtil.parseInt(parts[0]));
			String[] frameIds = TextHelper.splitString(parts[1], ",");
			if (frameIds.length > 0) {
				int[] frames = new int[frameIds.length];

				for (int index = 0; index < frameIds.length; ++index) {
					frames[index] = MathUtil.parseInt(frameIds[index]);
				}

				WorldScene.getPlayer().setFrames(frames);
			} else {
				WorldScene.getPlayer().setFrames((int[]) null);
			}
		}

	}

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
        Unit item = (Unit)GameScreen.mailCache.getValue(i);
        if ((item.getSlot() == 1) || 
          (item.getSlot() == 2) || 
          (item.getSlot() == 3))
        {
          drop.put(GameScreen.mailCache.getKey(i), GameScreen.mailCache.getKey(i));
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
            mod.setCost(MathUtil.parseInt(parts[1]));
            mod.setLabel(parts[2]);
            mod.setRating(MathUtil.parseInt(parts[3]));

            mod.setBonus(MathUtil.parseInt(parts[5]));
            mod.setExtra(MathUtil.parseInt(parts[6]));

            mod.setHpValue(MathUtil.parseInt(parts[7]));

            mod.setHpRate(MathUtil.parseInt(parts[8]));
            mod.setSpValue(MathUtil.parseInt(parts[9]));
            mod.setSpRate(MathUtil.parseInt(parts[10]));
            mod.setWeight(MathUtil.parseInt(parts[11]));
            mod.setCaption(parts[12]);
            mod.setTooltip(parts[13]);
            mod.setPriority(MathUtil.parseInt(parts[14]));
            this.state.putUnit(mod, j);
          }
        }
      }
    }
    // Deletion waits until every record has been parsed, so any record in the update can still
    // un-mark a key.
    if (drop.size() != 0) {
      Enumeration values = drop.keys();
      while (values.hasMoreElements()) {
        GameScreen.mailCache.removeAllKeys(values.nextElement());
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
        Unit item = (Unit)GameScreen.roles.getValue(i);
        if (item.getSlot() == 5) {
          drop.put(GameScreen.roles.getKey(i), GameScreen.roles.getKey(i));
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
            item.setCost(MathUtil.parseInt(parts[1]));
            item.setLabel(parts[2]);

            item.setRating(MathUtil.parseInt(parts[3]));

            item.setBonus(MathUtil.parseInt(parts[5]));
            item.setExtra(MathUtil.parseInt(parts[6]));
            item.setWeight(MathUtil.parseInt(parts[11]));
            item.setCaption(parts[12]);
            item.setTooltip(parts[13]);
            item.setPriority(MathUtil.parseInt(parts[14]));
            // The key is the parsed id in decimal (field 0 "42" gives "42"), so a record with the
            // same id replaces the earlier entry.
            GameScreen.roles.put(String.valueOf(item.getValue()), item);
          }
        }
      }
    }
    if (drop.size() != 0) {
      Enumeration values = drop.keys();
      while (values.hasMoreElements()) {
        GameScreen.roles.removeAllKeys(values.nextElement());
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
        Unit item = (Unit)GameScreen.mailCache.getValue(i);
        if ((item.getSlot() == 7) || 
          (item.getSlot() == 4) || (item.getSlot() == 8))
        {
          drop.put(GameScreen.mailCache.getKey(i), GameScreen.mailCache.getKey(i));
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
            item.setCost(MathUtil.parseInt(parts[1]));
            item.setLabel(parts[2]);

            item.setRating(MathUtil.parseInt(parts[3]));

            item.setBonus(MathUtil.parseInt(parts[5]));
            item.setExtra(MathUtil.parseInt(parts[6]));
            item.setWeight(MathUtil.parseInt(parts[11]));
            item.setCaption(parts[12]);
            item.setTooltip(parts[13]);
            GameScreen.mailCache.put(String.valueOf(item.getValue()), item);
          }
        }
      }
    }
    if (drop.size() != 0) {
      Enumeration values = drop.keys();
      while (values.hasMoreElements()) {
        GameScreen.mailCache.removeAllKeys(values.nextElement());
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
        item.setCost(MathUtil.parseInt(parts[1]));
        item.setLabel(parts[2]);

        item.setRating(MathUtil.parseInt(parts[3]));

        item.setBonus(MathUtil.parseInt(parts[5]));
        item.setExtra(MathUtil.parseInt(parts[6]));
        item.setWeight(MathUtil.parseInt(parts[11]));
        item.setCaption(parts[12]);
        item.setTooltip(parts[13]);
        item.setPriority(MathUtil.parseInt(parts[14]));

        GameScreen.roles.put(String.valueOf(item.getValue()), item);
        break;
      case 1:
      case 2:
      case 3:
        // The Modifiers type is the parsed field 4 itself, so type 2 yields new Modifiers(2).
        mod = new Modifiers(type);
        mod.setId(MathUtil.parseInt(parts[0]));
        mod.setCost(MathUtil.parseInt(parts[1]));
        mod.setLabel(parts[2]);
        mod.setRating(MathUtil.parseInt(parts[3]));

        mod.setBonus(MathUtil.parseInt(parts[5]));
        mod.setExtra(MathUtil.parseInt(parts[6]));

        mod.setHpValue(MathUtil.parseInt(parts[7]));

        mod.setHpRate(MathUtil.parseInt(parts[8]));
        mod.setSpValue(MathUtil.parseInt(parts[9]));
        mod.setSpRate(MathUtil.parseInt(parts[10]));
        mod.setWeight(MathUtil.parseInt(parts[11]));
        mod.setCaption(parts[12]);
        mod.setTooltip(parts[13]);
        // Only this branch tolerates a missing field 14; with exactly 14 fields the priority is
        // left at its default.
        if (parts.length > 14)
          mod.setPriority(MathUtil.parseInt(parts[14]));
        GameScreen.mailCache.put(String.valueOf(mod.getValue()), mod);
        break;
      case 4:
      case 7:
      case 8:
        item = new Unit(type);
        item.setId(MathUtil.parseInt(parts[0]));
        item.setCost(MathUtil.parseInt(parts[1]));
        item.setLabel(parts[2]);

        item.setRating(MathUtil.parseInt(parts[3]));

        item.setBonus(MathUtil.parseInt(parts[5]));
        item.setExtra(MathUtil.parseInt(parts[6]));
        item.setWeight(MathUtil.parseInt(parts[11]));
        item.setCaption(parts[12]);
        item.setTooltip(parts[13]);
        GameScreen.mailCache.put(String.valueOf(item.getValue()), item);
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
        GameScreen.mailCache.removeAllKeys(entries[i]);
        GameScreen.roles.removeAllKeys(entries[i]);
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
      WorldScene.getPlayer().setSessionId(MathUtil.parseInt(fields[0]));
      WorldScene.getPlayer().setAccountLevel(MathUtil.parseInt(fields[1]));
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
      WorldScene.getPlayer().setTaskState(MathUtil.parseInt(settings[0]));
      WorldScene.getPlayer().setTokenId(MathUtil.parseInt(settings[1]));
      if (settings.length > 2)
        WorldScene.getPlayer().setServerTime(MathUtil.parseLong(settings[2]));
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
      WorldScene.getPlayer().setCoins(MathUtil.parseInt(stats[0]));
      WorldScene.getPlayer().setBattleWins(MathUtil.parseInt(stats[1]));
      WorldScene.getPlayer().setChatMode(MathUtil.parseInt(stats[2]));
      WorldScene.getPlayer().setNoticeCount(MathUtil.parseInt(stats[3]));
      WorldScene.getPlayer().setRankPoints(MathUtil.parseInt(stats[4]));
      WorldScene.getPlayer().setReputation(MathUtil.parseInt(stats[5]));
      WorldScene.getPlayer().setDailyCount(MathUtil.parseInt(stats[6]));
      WorldScene.getPlayer().setTaskState(MathUtil.parseInt(stats[7]));
      WorldScene.getPlayer().setMailCount(MathUtil.parseInt(stats[8]));
      WorldScene.getPlayer().setFriendCount(MathUtil.parseInt(stats[9]));
      WorldScene.getPlayer().setTitleId(MathUtil.parseInt(stats[10]));
      WorldScene.getPlayer().setLevelCap(MathUtil.parseInt(stats[11]));
      WorldScene.getPlayer().setAutoFight(MathUtil.parseInt(stats[12]));
      WorldScene.getPlayer().setGuildId(MathUtil.parseInt(stats[13]));
      WorldScene.getPlayer().setVipLevel(MathUtil.parseInt(stats[14]));
      WorldScene.getPlayer().setHonorPoints(MathUtil.parseInt(stats[15]));
      WorldScene.getPlayer().setSeasonRank(MathUtil.parseInt(stats[16]));
      WorldScene.getPlayer().setCityId(MathUtil.parseInt(stats[17]));
      WorldScene.getPlayer().setFormationId(MathUtil.parseInt(stats[18]));
      WorldScene.getPlayer().setSkinId(MathUtil.parseInt(stats[19]));
      WorldScene.getPlayer().setBadgeCount(MathUtil.parseInt(stats[20]));
      WorldScene.getPlayer().setCreditCount(MathUtil.parseInt(stats[21]));
      WorldScene.getPlayer().setEventStage(MathUtil.parseInt(stats[22]));
      WorldScene.getPlayer().setPetId(MathUtil.parseInt(stats[23]));
      WorldScene.getPlayer().setSignInDays(MathUtil.parseInt(stats[24]));
      WorldScene.getPlayer().setQuestCount(MathUtil.parseInt(stats[25]));
      WorldScene.getPlayer().setTechLevel(MathUtil.parseInt(stats[26]));
      WorldScene.getPlayer().setArenaPoints(MathUtil.parseInt(stats[27]));
      WorldScene.getPlayer().setTrainingLevel(MathUtil.parseInt(stats[28]));
      WorldScene.getPlayer().setMoraleBonus(MathUtil.parseInt(stats[29]));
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
        Unit item = (Unit)GameScreen.roles.getValue(i);
        if (item.getSlot() == 6) {
          drop.put(GameScreen.roles.getKey(i), GameScreen.roles.getKey(i));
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
            item.setCost(MathUtil.parseInt(parts[1]));
            item.setLabel(parts[2]);

            item.setRating(MathUtil.parseInt(parts[3]));

            item.setBonus(MathUtil.parseInt(parts[5]));
            item.setExtra(MathUtil.parseInt(parts[6]));
            item.setWeight(MathUtil.parseInt(parts[11]));
            item.setCaption(parts[12]);
            item.setTooltip(parts[13]);
            item.setPriority(MathUtil.parseInt(parts[14]));
            item.setFlags(MathUtil.parseInt(parts[15]));
            // The key joins field 4 and the id with a dot; for example, field 4 "6" and id 12 give
            // "6.12".
            GameScreen.roles.put(String.valueOf(type) + "." + String.valueOf(item.getValue()), item);
          }
        }
      }
    }
    if (drop.size() != 0) {
      Enumeration values = drop.keys();
      while (values.hasMoreElements()) {
        GameScreen.roles.removeAllKeys(values.nextElement());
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
            item.setLabel(parts[1]);
            item.setBonusAtk(MathUtil.parseInt(parts[2]));
            item.setBaseHealth(MathUtil.parseInt(parts[3]));
            item.setBonusHp(MathUtil.parseInt(parts[4]));
            item.setTooltip(parts[5]);
            item.setCaption(parts[6]);
            item.setRating(MathUtil.parseInt(parts[7]));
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
                items[idx].setLabel(stuff[(k + 1)]);

                items[idx].setCaption(stuff[(k + 2)]);
                items[idx].setTooltip(stuff[(k + 3)]);
                items[idx].setRating(MathUtil.parseInt(stuff[(k + 4)]));
              }

              item.setEquipment(items);
              // Counts every complete group, including skipped ones; 13 tokens give 2.
              item.setBonusGrace(stuff.length / 6);
            }

            item.setTertiary(MathUtil.parseInt(parts[44]));
            item.setPrimary(MathUtil.parseInt(parts[45]));

            // The key prefix comes from the object's own getType, followed by a dot and the id.
            GameScreen.roles.put(String.valueOf(item.getSlot()) + "." + String.valueOf(item.getValue()), item);
          }
        }
      }
    }

    GameScreen.refreshRoleSlot(false);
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
      item.setLabel(parts[1]);
      item.setBonusAtk(MathUtil.parseInt(parts[2]));
      item.setBaseHealth(MathUtil.parseInt(parts[3]));
      item.setBonusHp(MathUtil.parseInt(parts[4]));
      item.setTooltip(parts[5]);
      item.setCaption(parts[6]);
      item.setRating(MathUtil.parseInt(parts[7]));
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
          items[idx].setLabel(stuff[(k + 1)]);
          items[idx].setCaption(stuff[(k + 2)]);
          items[idx].setTooltip(stuff[(k + 3)]);
          items[idx].setRating(MathUtil.parseInt(stuff[(k + 4)]));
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
      GameScreen.roles.put(String.valueOf(9) + "." + String.valueOf(item.getValue()), item);
      this.dispatcher.onEvent(333, item);
    }
  }

	/**
	 *	Removes every listed key (under prefix 9) that is present in the role table.
	 */
	private void removeDisplays(String message)
	{
		// The payload is a list of ids; each is turned into a roleTable key of the form prefix,
		// dot, id, the same shape addNpc stores.
		String[] items = TextHelper.splitString(message, "`B1!");
		if(items.length>0)
		{
			for(int i = 0;i<items.length;i++)
			{
				if(GameScreen.roles.containsKey(String.valueOf(9)+"."+items[i]))
					GameScreen.roles.removeAllKeys(String.valueOf(9)+"."+items[i]);
			}
		}
		// Raised even when nothing was removed or the payload was empty, so listeners always get a
		// chance to redraw.
		dispatcher.onEvent(335, null);
	}

	/**
	 *	Passes the parsed value on to the account.
	 */
	public void selectTab(String message)
	{
		// The whole message is one number; no splitting or checks happen before it reaches the
		// account.
		WorldScene.getPlayer().applyPromotion(MathUtil.parseInt(message));
	}

	/**
	 *	Builds an entry from the payload and stores it in the role table.
	 */
	private void addNpc(String message)
	{
		String[] items = TextHelper.splitString(message, "`B1!");
		if((!(items==null)) && (items.length > 1))
		{
			// Field 4 is the key prefix rather than an entry property; with prefix "9" and an
			// entry id of 12 the key becomes "9.12", which removeDisplays later matches when given
			// "12".
			int id = MathUtil.parseInt(items[4]);
			FlagSet item = new FlagSet();
			item.setId(MathUtil.parseInt(items[0]));
			item.setCost(MathUtil.parseInt(items[1]));
			item.setLabel(items[2]);
			item.setRating(MathUtil.parseInt(items[3]));
			item.setBonus(MathUtil.parseInt(items[5]));
			item.setExtra(MathUtil.parseInt(items[6]));
			item.setWeight(MathUtil.parseInt(items[11]));
			item.setCaption(items[12]);
			item.setTooltip(items[13]);
			item.setPriority(MathUtil.parseInt(items[14]));
			item.setFlags(MathUtil.parseInt(items[15]));
			// The key's second half comes from the entry's own getId, not from a payload field.
			GameScreen.roles.put(String.valueOf(id)+"."+String.valueOf(item.getValue()), item);
			dispatcher.onEvent(343, null);
		}
	}

	/**
	 *	Removes every listed key (under prefix 6) from the role table.
	 */
	private void unloadItems(String message)
	{
		// Same key scheme as removeDisplays but with prefix 6 and no presence check before
		// removing.
		String[] items = TextHelper.splitString(message, "`B1!");
		if(items != null)
		{
			for(int i = 0;i<items.length;i++)
			{
				GameScreen.roles.removeAllKeys(String.valueOf(6)+"."+items[i]);
			}
		}
		dispatcher.onEvent(344, null);
	}

	/**
	 *	Removes one key (under prefix 6) from the role table.
	 */
	private void removeItem(String message)
	{
		if(message != null)
			GameScreen.roles.removeAllKeys(String.valueOf(6)+"."+message);
		// The raw id, possibly null, is the event argument, so listeners learn which entry went
		// away.
		dispatcher.onEvent(41005, message);
	}

	/**
	 *	Creates a sprite for every record in the payload and adds it to the mounts.
	 */
	private void loadSprites(String message)
	{
		String[] items = TextHelper.splitString(message, "`B1!");
		if(items != null)
		{
			for(int i = 0;i<items.length;i++)
			{
				// A record must contain the inner separator after position 0; a record without it,
				// or one that starts with it, is skipped.
				if(items[i].indexOf("`B2@") > 0)
				{
					String[] fields = TextHelper.splitString(items[i], "`B2@");
					// Field 2 is the role id and field 0 the group, and the group string is also
					// the mounts key used by updateSprite and hideSprite.
					int id = MathUtil.parseInt(fields[2]);
					RoleSprite2 role = new RoleSprite2(id);
					role.setRoleId(id);
					role.setId(MathUtil.parseInt(fields[0]));
					int state = MathUtil.parseInt(fields[1]);
					// A state of 1 makes this role the account's active one; any later record with
					// state 1 overrides it.
					if(state == 1)
					{
						WorldScene.getPlayer().setState(id);
					}
					role.setTier(state);
					role.setPower2(MathUtil.parseInt(fields[3]));
					role.setMaxHp(MathUtil.parseInt(fields[4]));
					role.setSpeed2(MathUtil.parseInt(fields[5]));
					role.setDefense2(MathUtil.parseInt(fields[6]));
					role.setEnergy(MathUtil.parseInt(fields[7]));
					role.setLevel2(MathUtil.parseInt(fields[8]));
					// Fields 9 and 10 are optional, so older, shorter records still load with the
					// sprite's defaults for scale and form.
					if(fields.length > 9)
						role.setScale2(MathUtil.parseFloat(fields[9]));
					if(fields.length > 10)
						role.setForm(MathUtil.parseInt(fields[10]));
					// The model is loaded and resources prepared before the sprite is stored, so
					// mounts only ever receives prepared sprites.
					role.loadModel(true);
					ResourceLoader.load(role, 1);
					GameScreen.mounts.put(fields[0], role);
				}
			}
		}
		// Reloaded once after all records, so the account's stance sprite reflects whichever role
		// ended up active.
		WorldScene.getPlayer().loadStanceSprite(GameScreen.skillEffects[0], true);
		dispatcher.onEvent(350, null);
	}

	/**
	 *	Marks the sprite with the given id as active and all others as inactive.
	 */
	private void selectSprite(String message)
	{
		int id = MathUtil.parseInt(message);
		// Cleared first so that if no mount has the requested id, the account is left with no
		// active role.
		WorldScene.getPlayer().setState(0);
		for(int i = 0;i<GameScreen.mounts.size();i++)
		{
			// Every mount is visited; exactly the matching one gets tier 1 and all others tier 0.
			RoleSprite2 role = (RoleSprite2)GameScreen.mounts.getValue(i);
			if(role.getId() == id)
			{
				role.setTier(1);
				// The active role is taken from the matched sprite's getStage(), not from the id
				// in the message.
				WorldScene.getPlayer().setState(role.getStage());
				ResourceLoader.load(WorldScene.getPlayer(), true, 2);
			}
			else
			{
				role.setTier(0);
			}
		}
		WorldScene.getPlayer().loadStanceSprite(GameScreen.skillEffects[0], true);
		dispatcher.onEvent(352, null);
	}

	/**
	 *	Updates a sprite from the payload, creating and adding it when missing.
	 */
	private void updateSprite(String message)
	{
		String[] items = TextHelper.splitString(message, "`B1!");
		if(items != null)
		{
			boolean exists = true;
			int id = MathUtil.parseInt(items[2]);
			// Looked up by group key (field 0); a sprite is built only when that key is missing,
			// and an existing one is updated in place.
			RoleSprite2 role = (RoleSprite2)GameScreen.mounts.get(items[0]);
			if(role == null)
			{
				exists = false;
				role = new RoleSprite2(id);
				role.setRoleId(id);
				role.setId(MathUtil.parseInt(items[0]));
			}
			int state = MathUtil.parseInt(items[1]);
			// As in loadSprites, a state of 1 makes this role active, but nothing here resets
			// other mounts' tiers.
			if(state == 1)
			{
				WorldScene.getPlayer().setState(id);
			}
			role.setTier(state);
			role.setPower2(MathUtil.parseInt(items[3]));
			role.setMaxHp(MathUtil.parseInt(items[4]));
			role.setSpeed2(MathUtil.parseInt(items[5]));
			role.setDefense2(MathUtil.parseInt(items[6]));
			role.setEnergy(MathUtil.parseInt(items[7]));
			role.setLevel2(MathUtil.parseInt(items[8]));
			if(items.length > 9)
				role.setScale2(MathUtil.parseFloat(items[9]));
			if(items.length > 10)
				role.setForm(MathUtil.parseInt(items[10]));
			role.loadModel(true);
			// Only a new sprite needs inserting; an existing one was changed through the reference
			// taken from mounts.
			if(!exists)
			{
				GameScreen.mounts.put(items[0], role);
			}
		}
		WorldScene.getPlayer().loadStanceSprite(GameScreen.skillEffects[0], true);
		dispatcher.onEvent(353, null);
	}

	/**
	 *	Updates one value of an existing sprite.
	 */
	private void hideSprite(String message)
	{
		String[] items = TextHelper.splitString(message, "`B1!");
		if(items != null)
		{
			// An unknown key is ignored silently, yet the event below still fires.
			RoleSprite2 role = (RoleSprite2)GameScreen.mounts.get(items[0]);
			if(role != null)
			{
				// Only the max HP value (field 1) is changed; no model reload happens.
				role.setMaxHp(MathUtil.parseInt(items[1])); }
		}
		dispatcher.onEvent(354, null);
	}

	/**
	 *	Forwards the split payload to the listener.
	 */
	private void sendPanelData(String message)
	{
		// The listener gets the whole split array and does its own field parsing.
		String[] items = TextHelper.splitString(message, "`B1!");
		dispatcher.onEvent(331, items);
	}

	/**
	 *	Forwards the split payload to the listener.
	 */
	private void sendWindowData(String message)
	{
		// Same as sendPanelData but under a different event number.
		String[] items = TextHelper.splitString(message, "`B1!");
		dispatcher.onEvent(332, items);
	}

	/**
	 *	Reads up to six slot values (skipping the first field) into the screen.
	 */
	private void setFormation(String message)
	{
		String[] items = TextHelper.splitString(message, "`B1!");
		if(items.length > 0)
		{
			int[] slots = new int[6];
			// Field 0 is skipped, fields 1 to 6 fill slots 0 to 5, and any further fields are
			// ignored. For example, three values 3, 0, 7 after the first field give {3,0,7,0,0,0};
			// unfilled slots stay 0.
			for(int i = 1;(i<items.length) && (i<=slots.length);i++)
			{
				slots[i-1] = MathUtil.parseInt(items[i]); }
			this.state.setFriendIds(slots);
		}
		// The screen is refreshed even when the payload was empty and no slots were set.
		GameScreen.refreshRoleSlot(false);
	}

	/**
	 *	Creates or updates a character for every record in the payload, then
	 *	places the account's slotted characters.
	 */
	private void loadNpcs(String message)
	{
		String[] items = TextHelper.splitString(message, "`B1!");
		if(items.length > 0)
		{
			for(int i = 0;i<items.length;i++)
			{
				// Each record must contain the second-level separator after position 0; others are
				// skipped without error.
				if(items[i].indexOf("`B2@") > 0)
				{
					String[] fields = TextHelper.splitString(items[i], "`B2@");
					if(fields.length > 1)
					{
						boolean exists = true;
						// Characters are looked up by field 1, the character id, so a repeated id
						// updates the same object.
						CharacterRole npc = (CharacterRole)GameScreen.deputyList.get(fields[1]);
						if(npc == null)
						{
							npc = new CharacterRole(21, 38);
							npc.setId(MathUtil.parseInt(fields[1]));
							exists = false;
						}
						npc.setSpeed3(MathUtil.parseInt(fields[0]));
						npc.setHealth(MathUtil.parseInt(fields[2]));
						npc.setName(fields[3]);
						npc.setLevel(MathUtil.parseInt(fields[5]));
						npc.setDefenseFlat(MathUtil.parseInt(fields[6]));
						npc.setWeight(MathUtil.parseInt(fields[7]));
						npc.setAgility(MathUtil.parseInt(fields[8]));
						npc.setShield(MathUtil.parseInt(fields[9]));
						npc.setReach(MathUtil.parseInt(fields[10]));
						npc.setExpToNext(MathUtil.parseInt(fields[11]));
						npc.setLuck(MathUtil.parseInt(fields[12]));
						npc.setMana(MathUtil.parseInt(fields[13]));
						npc.setStrength(MathUtil.parseInt(fields[14]));
						npc.setParry(MathUtil.parseInt(fields[15]));
						npc.setDefense(MathUtil.parseInt(fields[16]));
						npc.setRage(MathUtil.parseInt(fields[17]));
						npc.setDefense3(MathUtil.parseInt(fields[18]));
						npc.setWeaponName(fields[19]);
						npc.setMorale(MathUtil.parseInt(fields[20]));
						npc.setHaste(MathUtil.parseInt(fields[21]));
						npc.setCharm(MathUtil.parseInt(fields[22]));
						npc.setFortune(MathUtil.parseInt(fields[23]));
						npc.setVigor(MathUtil.parseInt(fields[24]));
						npc.setCrit(MathUtil.parseInt(fields[25]));
						npc.setSight(MathUtil.parseInt(fields[26]));
						npc.setWisdom(MathUtil.parseInt(fields[27]));
						npc.setBonus(MathUtil.parseInt(fields[28]));
						npc.setDexterity(MathUtil.parseInt(fields[29]));
						npc.setFocus(MathUtil.parseInt(fields[30]));
						npc.setPower(MathUtil.parseInt(fields[31]));
						npc.setMastery(MathUtil.parseInt(fields[32]));
						npc.setEvasion(MathUtil.parseInt(fields[33]));
						npc.setEndurance(MathUtil.parseInt(fields[34]));
						npc.setResolve(MathUtil.parseInt(fields[35]));
						npc.setVitality(MathUtil.parseInt(fields[36]));
						npc.setIntellect(MathUtil.parseInt(fields[37]));
						npc.setRank(MathUtil.parseInt(fields[38]));
						npc.setMorale2(MathUtil.parseInt(fields[39]));
						npc.setRank2(MathUtil.parseInt(fields[40]));
						npc.setStep(MathUtil.parseInt(fields[42])); // the profession
						// items come in groups of seven fields
						String[] payload = TextHelper.splitString(fields[41], "`B3#");
						if((payload != null) && (payload.length > 0))
						{
							// The array holds only whole groups of seven: 15 fields give 2
							// entries, and the loop's j + 6 test leaves the final stray field
							// unread.
							GameState[] buffer = new GameState[payload.length / 7];
							for(int j = 0;j + 6<payload.length;j += 7)
							{
								buffer[j / 7] = new GameState();
								buffer[j / 7].setLevel(MathUtil.parseInt(payload[j]));
								buffer[j / 7].setTitle(payload[j + 1]);
								buffer[j / 7].setScore(MathUtil.parseInt(payload[j + 2]));
								buffer[j / 7].setLives(MathUtil.parseInt(payload[j + 3]));
								buffer[j / 7].setSpeed(MathUtil.parseInt(payload[j + 4]));
								buffer[j / 7].setName(payload[j + 5]);
								buffer[j / 7].setHealth(MathUtil.parseInt(payload[j + 6]));
							}
							npc.setSprites(buffer);
						}
						else
						{
							// An empty item list clears any items the character already had.
							npc.setSprites((GameState[])null);
						}
						npc.setAttackBonus(MathUtil.parseInt(fields[43]));
						npc.setSkinName(fields[44]);
						// Float.parseFloat throws NumberFormatException on non-numeric text and
						// NullPointerException on null, which aborts the rest of this message.
						npc.setScale(Float.parseFloat(fields[45]));
						npc.setRange(MathUtil.parseInt(fields[46]));
						npc.setCooldown(MathUtil.parseInt(fields[47]));
						npc.setAttack(MathUtil.parseInt(fields[48]));
						npc.setHeal(MathUtil.parseInt(fields[49]));
						npc.setPose(MathUtil.parseInt(fields[50]));
						npc.setGold(MathUtil.parseInt(fields[51]));
						npc.onItemSelected(fields[52]);
						npc.setMale(MathUtil.parseInt(fields[53]));
						// The equipment field is optional; without it, existing equipment on an
						// updated character is left untouched.
						if(fields.length > 54)
						{
							// equipment comes in groups of nine fields, the first one a 1-based slot
							String[] frames = TextHelper.splitString(fields[54], "`B3#");
							if((frames != null) && (frames.length > 0))
							{
								PlayerStats[] stats = new PlayerStats[3];
								for(int k = 0;k + 8<frames.length;k += 9)
								{
									// Slot numbers are 1-based; "2" fills stats[1], while "0" or
									// "4" fall outside the three entries and that group is
									// skipped.
									int slot = MathUtil.parseInt(frames[k]) - 1;
									if((slot < 0) || (slot >= stats.length))
									{
										continue;
									}
									stats[slot] = new PlayerStats();
									stats[slot].setId(MathUtil.parseInt(frames[k + 1]));
									stats[slot].setLabel(frames[k + 2]);
									stats[slot].setTooltip(frames[k + 3]);
									stats[slot].setCaption(frames[k + 4]);
									stats[slot].setRating(MathUtil.parseInt(frames[k + 5]));
									stats[slot].setAttack(MathUtil.parseInt(frames[k + 6]));
									stats[slot].setWeight(MathUtil.parseInt(frames[k + 7]));
									String[] lines = TextHelper.splitString(frames[k + 8], "`B4$");
									if((lines != null) && (lines.length > 0))
									{
										FlagSet[] lineBuf = new FlagSet[3];
										// Each line group has six fields, the sixth being a
										// 1-based index into three entries, handled like the outer
										// slot number.
										for(int m = 0;m + 5<lines.length;m += 6)
										{
											int idx = MathUtil.parseInt(lines[m + 5]) - 1;
											if((idx < 0) || (idx >= lineBuf.length))
											{
												continue;
											}
											lineBuf[idx] = new FlagSet();
											lineBuf[idx].setId(MathUtil.parseInt(lines[m]));
											lineBuf[idx].setLabel(lines[m + 1]);
											lineBuf[idx].setCaption(lines[m + 2]);
											lineBuf[idx].setTooltip(lines[m + 3]);
											lineBuf[idx].setRating(MathUtil.parseInt(lines[m + 4]));
										}
										stats[slot].setEquipment(lineBuf);
										// Counts whole groups of six, including any whose index
										// was skipped; 13 fields give 2.
										stats[slot].setBonusGrace(lines.length / 6);
									}
								}
								npc.setEquipment(stats);
								// Counts whole nine-field groups, including those skipped for a
								// bad slot, so it can exceed the number of filled entries.
								npc.setExperience(frames.length / 9);
							}
							else
							{
								npc.setEquipment((PlayerStats[])null);
								npc.setExperience(0);
							}
						}
						// With no frame names, resources are prepared from the character itself;
						// otherwise field 4 is split on "|" into frame names that are prepared
						// together with the character's required paths.
						if((fields[4] == null) || (fields[4].equals("")))
						{
							ResourceLoader.load(npc, true, 1);
						}
						else
						{
							String[] sprites = TextHelper.splitString(fields[4], "|");
							npc.setFrameNames(sprites);
							ResourceLoader.load(sprites, npc.getRequiredPaths(), true, 1);
						}
						npc.loadStanceSprite(GameScreen.skillEffects[0], true);
						if(!exists)
						{
							// New characters are keyed by their own getId string, which lookups
							// above expect to match field 1.
							GameScreen.deputyList.put(String.valueOf(npc.getId()), npc);
						}
					}
				}
			}
		}
		// After all records are stored, each nonzero account slot id is resolved through deputies,
		// so the slotted characters must be in this or an earlier message.
		if(WorldScene.getPlayer().getSlotIds() != null)
		{
			for(int i = 0;i<WorldScene.getPlayer().getSlotIds().length;i++)
			{
				if(WorldScene.getPlayer().getSlotIds()[i] != 0)
				{
					CharacterRole slotRole = (CharacterRole)GameScreen.deputyList.get(String.valueOf(WorldScene.getPlayer().getSlotIds()[i]));
					WorldScene.getPlayer().setSubUnit(slotRole, i);
					WorldScene.spawnPool.addElement(slotRole);
					// Below a rank2 of 51 a spawn is recorded under a key built from the first two
					// packet values; for id 17 the key is "400_17" and the packet {400,17,0}.
					if(slotRole.getRank2() < 51)
					{
						int[] packet = new int[3];
						packet[0] = 400;
						packet[1] = slotRole.getId();
						WorldScene.showMessageTip(packet[0] + "_" + packet[1], packet);
					}
				}
			}
			// Called once after every slot has been placed.
			WorldScene.getPlayer().setHitBoxes(null);
		}
	}

	/**
	 *	Creates or updates a single character from the payload; a new one is
	 *	placed in the first free account slot when its slot count is 1.
	 */
	private void loadObjects(String message)
	{
		// Unlike loadNpcs, the whole message is one character, so its fields sit at the first
		// separator level and its lists one level shallower.
		String[] items = TextHelper.splitString(message, "`B1!");
		if(items.length > 0)
		{
			boolean exists = true;
			int id = MathUtil.parseInt(items[1]);
			CharacterRole npc = (CharacterRole)GameScreen.deputyList.get(String.valueOf(id));
			if(npc == null)
			{
				exists = false;
				npc = new CharacterRole(0, 0);
			}
			npc.setSpeed3(MathUtil.parseInt(items[0]));
			// The character id is reapplied on every update, not only on creation as in loadNpcs.
			npc.setId(id);
			npc.setHealth(MathUtil.parseInt(items[2]));
			npc.setName(items[3]);
			npc.setLevel(MathUtil.parseInt(items[5]));
			npc.setDefenseFlat(MathUtil.parseInt(items[6]));
			npc.setWeight(MathUtil.parseInt(items[7]));
			npc.setAgility(MathUtil.parseInt(items[8]));
			npc.setShield(MathUtil.parseInt(items[9]));
			npc.setReach(MathUtil.parseInt(items[10]));
			npc.setExpToNext(MathUtil.parseInt(items[11]));
			npc.setLuck(MathUtil.parseInt(items[12]));
			npc.setMana(MathUtil.parseInt(items[13]));
			npc.setStrength(MathUtil.parseInt(items[14]));
			npc.setParry(MathUtil.parseInt(items[15]));
			npc.setDefense(MathUtil.parseInt(items[16]));
			npc.setRage(MathUtil.parseInt(items[17]));
			npc.setDefense3(MathUtil.parseInt(items[18]));
			npc.setWeaponName(items[19]);
			npc.setMorale(MathUtil.parseInt(items[20]));
			npc.setHaste(MathUtil.parseInt(items[21]));
			npc.setCharm(MathUtil.parseInt(items[22]));
			npc.setFortune(MathUtil.parseInt(items[23]));
			npc.setVigor(MathUtil.parseInt(items[24]));
			npc.setCrit(MathUtil.parseInt(items[25]));
			npc.setSight(MathUtil.parseInt(items[26]));
			npc.setWisdom(MathUtil.parseInt(items[27]));
			npc.setBonus(MathUtil.parseInt(items[28]));
			npc.setDexterity(MathUtil.parseInt(items[29]));
			npc.setFocus(MathUtil.parseInt(items[30]));
			npc.setPower(MathUtil.parseInt(items[31]));
			npc.setMastery(MathUtil.parseInt(items[32]));
			npc.setEvasion(MathUtil.parseInt(items[33]));
			npc.setEndurance(MathUtil.parseInt(items[34]));
			npc.setResolve(MathUtil.parseInt(items[35]));
			npc.setVitality(MathUtil.parseInt(items[36]));
			npc.setIntellect(MathUtil.parseInt(items[37]));
			npc.setRank(MathUtil.parseInt(items[38]));
			npc.setMorale2(MathUtil.parseInt(items[39]));
			npc.setRank2(MathUtil.parseInt(items[40]));
			npc.setStep(MathUtil.parseInt(items[42])); // the profession
			// Resources are prepared before items and equipment are parsed, the reverse of
			// loadNpcs.
			if((items[4] == null) || (items[4].equals("")))
			{
				ResourceLoader.load(npc, true, 1);
			}
			else
			{
				String[] sprites = TextHelper.splitString(items[4], "|");
				npc.setFrameNames(sprites);
				ResourceLoader.load(sprites, npc.getRequiredPaths(), true, 1);
			}
			// items come in groups of seven fields
			String[] payload = TextHelper.splitString(items[41], "`B2@");
			if((payload != null) && (payload.length > 0))
			{
				GameState[] buffer = new GameState[payload.length / 7];
				for(int i = 0;i + 6<payload.length;i += 7)
				{
					buffer[i / 7] = new GameState();
					buffer[i / 7].setLevel(MathUtil.parseInt(payload[i]));
					buffer[i / 7].setTitle(payload[i + 1]);
					// Groups of seven work as in loadNpcs: floor(length / 7) entries, with
					// leftover fields ignored.
					buffer[i / 7].setScore(MathUtil.parseInt(payload[i + 2]));
					buffer[i / 7].setLives(MathUtil.parseInt(payload[i + 3]));
					buffer[i / 7].setSpeed(MathUtil.parseInt(payload[i + 4]));
					buffer[i / 7].setName(payload[i + 5]);
					buffer[i / 7].setHealth(MathUtil.parseInt(payload[i + 6]));
				}
				npc.setSprites(buffer);
			}
			else
			{
				npc.setSprites((GameState[])null);
			}
			npc.setAttackBonus(MathUtil.parseInt(items[43]));
			npc.setSkinName(items[44]);
			npc.setScale(Float.parseFloat(items[45]));
			npc.setRange(MathUtil.parseInt(items[46]));
			npc.setCooldown(MathUtil.parseInt(items[47]));
			npc.setAttack(MathUtil.parseInt(items[48]));
			npc.setHeal(MathUtil.parseInt(items[49]));
			npc.setPose(MathUtil.parseInt(items[50]));
			npc.setGold(MathUtil.parseInt(items[51]));
			npc.onItemSelected(items[52]);
			npc.setMale(MathUtil.parseInt(items[53]));
			if(items.length > 54)
			{
				// equipment comes in groups of nine fields, the first one a 1-based slot
				String[] fields = TextHelper.splitString(items[54], "`B2@");
				if((fields != null) && (fields.length > 0))
				{
					PlayerStats[] stats = new PlayerStats[3];
					// Same nine-field groups, 1-based slots and three entries as in loadNpcs, one
					// separator level shallower.
					for(int i = 0;i + 8<fields.length;i += 9)
					{
						int slot = MathUtil.parseInt(fields[i]) - 1;
						if((slot < 0) || (slot >= stats.length))
						{
							continue;
						}
						stats[slot] = new PlayerStats();
						stats[slot].setId(MathUtil.parseInt(fields[i + 1]));
						stats[slot].setLabel(fields[i + 2]);
						stats[slot].setTooltip(fields[i + 3]);
						stats[slot].setCaption(fields[i + 4]);
						stats[slot].setRating(MathUtil.parseInt(fields[i + 5]));
						stats[slot].setAttack(MathUtil.parseInt(fields[i + 6]));
						stats[slot].setWeight(MathUtil.parseInt(fields[i + 7]));
						String[] lines = TextHelper.splitString(fields[i + 8], "`B3#");
						if((lines != null) && (lines.length > 0))
						{
							FlagSet[] lineBuf = new FlagSet[3];
							for(int j = 0;j + 5<lines.length;j += 6)
							{
								int idx = MathUtil.parseInt(lines[j + 5]) - 1;
								if((idx < 0) || (idx >= lineBuf.length))
								{
									continue;
								}
								lineBuf[idx] = new FlagSet();
								lineBuf[idx].setId(MathUtil.parseInt(lines[j]));
								lineBuf[idx].setLabel(lines[j + 1]);
								lineBuf[idx].setCaption(lines[j + 2]);
								lineBuf[idx].setTooltip(lines[j + 3]);
								lineBuf[idx].setRating(MathUtil.parseInt(lines[j + 4]));
							}
							stats[slot].setEquipment(lineBuf);
							stats[slot].setBonusGrace(lines.length / 6);
						}
					}
					npc.setEquipment(stats);
					// Counts whole groups, including any skipped for an out-of-range slot.
					npc.setExperience(fields.length / 9);
				}
				else
				{
					npc.setEquipment((PlayerStats[])null);
					npc.setExperience(0);
				}
			}
			npc.loadStanceSprite(GameScreen.skillEffects[0], true);
			if(!exists)
			{
				// Only new characters get refreshStats and a place in deputies; updated ones keep
				// their stored reference.
				npc.syncFrames();
				GameScreen.deputyList.put(String.valueOf(npc.getId()), npc);
				// With a slot count of 1, the new character takes the first empty account slot and
				// joins the spawn pool; if every slot is filled, it is stored but not placed.
				if(npc.getSpeed2() == 1)
				{
					for(int i = 0;i<WorldScene.getPlayer().getSubUnits().length;i++)
					{
						if(WorldScene.getPlayer().getSubUnits()[i] == null)
						{
							WorldScene.getPlayer().setSubUnit(npc, i);
							WorldScene.spawnPool.addElement(npc);
							break;
						}
					}
				}
			}
			// Raised only when the payload had at least one field.
			dispatcher.onEvent(381, null);
		}
	}

	/**
	 *	Forwards the second field of the payload to the listener.
	 */
	private void openDialog(String message)
	{
		String[] items = TextHelper.splitString(message, "`B1!");
		if(items.length > 0)
		{
			MathUtil.parseInt(items[0]);
			String string = items[1];
			// The second field is the event argument; the first is parsed but its value is not
			// kept.
			dispatcher.onEvent(382, string);
		}
	}

	/**
	 *	Shows the second field of the payload on the screen.
	 */
	private void setStatusText(String message)
	{
		String[] items = TextHelper.splitString(message, "`B1!");
		if(items.length > 0)
		{
			MathUtil.parseInt(items[0]);
			String text = items[1];
			// The second field is shown through showText with 11 as its second argument.
			state.showMessage(text, 11);
		}
	}
    
    /**
     * The payload is a list of up to three role ids, one per slot. The roles currently in the
     * slots leave spawnPool before clearSlots runs, because after clearing there would be no
     * reference left to remove them by. The full split array goes out with event 384, including
     * any entries past the third.
     */
    private void updateSlots(String payload) {
        String[] s1 = TextHelper.splitString(payload, "`B1!");
        for (int i = 0; i < WorldScene.getPlayer().getSubUnits().length; i++) {
            if (WorldScene.getPlayer().getSubUnits()[i] != null) {
                WorldScene.spawnPool.removeElement(WorldScene.getPlayer().getSubUnits()[i]); // 从列表中移除原有名将
            }
        }
        WorldScene.getPlayer().resetFollowers();
        if (s1.length > 0) {
            // Math.min caps this at three slots and keeps the positions. For example, "a`B1!`B1!c"
            // fills slot 0 and slot 2 and leaves slot 1 empty. Ids missing from deputyList also
            // leave their slot empty.
            for (int i = 0; i < Math.min(s1.length, 3); i++) {
                if (!s1[i].equals("")) {
                    CharacterRole p1 = (CharacterRole)GameScreen.deputyList.get(s1[i]);
                    if (p1 != null) {
                        WorldScene.getPlayer().setSubUnit(p1, i);
                        WorldScene.spawnPool.addElement(p1); // 把名将添加到列表
                        // The tip key joins code and role id, for example "400_12", so each role
                        // gets its own tip. The third element of param stays 0.
                        if (p1.getRank2() < 51) {
                            int[] param = new int[3];
                            param[0] = 400;
                            param[1] = p1.getId();
                            WorldScene.showMessageTip(param[0] + "_" + param[1], param);
                        }
                        // This check is independent of the one above, so one role can raise both
                        // tip 400 and tip 401.
                        if (p1.getArmor() < 10 && p1.getRank() == 3) {
                            int[] param = new int[3];
                            param[0] = 401;
                            param[1] = p1.getId();
                            WorldScene.showMessageTip(param[0] + "_" + param[1], param);
                        }
                    }
                }
            }
        }
        dispatcher.onEvent(384, s1);
    }
    
    /**
     * Each entry is parsed to an int and turned back into text before the lookup. A key therefore
     * matches only when deputyList stores it in that same numeric form. Event 385 fires even when
     * no id matched.
     */
    private void removeItems(String payload) {
        String[] s1 = TextHelper.splitString(payload, "`B1!");
        if (s1.length > 0) {
            for (int i = 0; i < s1.length; i++) {
                int id = MathUtil.parseInt(s1[i]);
                if (GameScreen.deputyList.containsKey(String.valueOf(id))) {
                    // The role is fetched before its key is removed, because the same reference is
                    // needed to take it out of spawnPool.
                    CharacterRole p1 = (CharacterRole)GameScreen.deputyList.get(String.valueOf(id));
                    GameScreen.deputyList.removeAllKeys(String.valueOf(id));
                    WorldScene.spawnPool.removeElement(p1); // 从列表删除名将
                }
            }
        }
        dispatcher.onEvent(385, null);
    }
    
    /**
     * Passes the split entries to event 387 unchanged, without touching any state.
     */
    private void showItems(String payload) {
        String[] s1 = TextHelper.splitString(payload, "`B1!");
        dispatcher.onEvent(387, s1);
    }
    
    /**
     * Each entry is "id`B2@weight`B2@shield" and needs all three fields. Ids not present in
     * deputyList are skipped. Event 0 fires once after the whole batch.
     */
    private void updateStats(String payload) {
        String[] s1 = TextHelper.splitString(payload, "`B1!");
        if (s1.length > 0) {
            for (int i = 0; i < s1.length; i++) {
                String[] content = TextHelper.splitString(s1[i], "`B2@");
                CharacterRole p = (CharacterRole)GameScreen.deputyList.get(content[0]);
                if (p != null) {
                    p.setWeight(MathUtil.parseInt(content[1]));
                    p.setShield(MathUtil.parseInt(content[2]));
                }
            }
        }
        dispatcher.onEvent(0, null);
    }
    
    /**
     * Handles a single role, not a list. Its fields are the id, then weight, shield, luck and
     * morale2 at indexes 1 to 4, so the payload needs at least five entries.
     */
    private void updateItem(String payload) {
        String[] s1 = TextHelper.splitString(payload, "`B1!");
        if (s1.length > 0) {
            CharacterRole p = (CharacterRole)GameScreen.deputyList.get(s1[0]);
            if (p != null) {
                p.setWeight(MathUtil.parseInt(s1[1]));
                p.setShield(MathUtil.parseInt(s1[2]));
                p.setLuck(MathUtil.parseInt(s1[3]));
                p.setMorale2(MathUtil.parseInt(s1[4]));
            }
        }
        dispatcher.onEvent(0, null);
    }
    
    /**
     * Field 0 is a role id. Field 1 holds that role's state records, separated by "`B2@". Event
     * 392 fires whether or not the role was found.
     */
    private void setOptions(String str) {
        String[] s1 = TextHelper.splitString(str, "`B1!");
        if (s1 != null && s1.length > 0) {
            CharacterRole p = (CharacterRole)GameScreen.deputyList.get(s1[0]);
            if (p != null) {
                String[] s2 = TextHelper.splitString(s1[1], "`B2@");
                if (s2.length > 0) {
                    GameState[] states = new GameState[s2.length];
                    for (int i = 0; i < s2.length; i++) {
                        // Each state record has seven "`B3#" fields: level, title, score, lives,
                        // speed, name and health, in that order.
                        String[] s = TextHelper.splitString(s2[i], "`B3#");
                        states[i] = new GameState();
                        states[i].setLevel(MathUtil.parseInt(s[0]));
                        states[i].setTitle(s[1]);
                        states[i].setScore(MathUtil.parseInt(s[2]));
                        states[i].setLives(MathUtil.parseInt(s[3]));
                        states[i].setSpeed(MathUtil.parseInt(s[4]));
                        states[i].setName(s[5]);
                        states[i].setHealth(MathUtil.parseInt(s[6]));
                    }
                    p.setSprites(states);
                }
                else {
                    // When the split gives no records, the role's states are set to null rather
                    // than to an empty array.
                    p.setSprites(null);
                }
            }
        }
        dispatcher.onEvent(392, null);
    }
    
    /**
     * Each entry is "resId`B2@encoded image". Entries without exactly two fields, or with empty
     * image text, are skipped. Each valid image replaces any stored image of the same id. No event
     * is dispatched.
     */
    private void loadImages(String str) {
        String[] s1 = TextHelper.splitString(str, "`B1!");
        if (s1.length > 0) {
            Hashtable<String, byte[]> imageTable = new Hashtable<>();
            for (int i = 0; i < s1.length; i++) {
                String[] s2 = TextHelper.splitString(s1[i], "`B2@");
                String resId = null;
                byte[] imageData = null;
                if (s2 != null && s2.length == 2) {
                    if (!s2[1].equals("")) {
                        resId = s2[0];
                        imageData = Codec.decode(s2[1]);
                        ResourceLoader.removeImage(resId); // 先删除旧图片
                        ResourceLoader.putImage(resId, Image.createImage(imageData, 0, imageData.length));
                        // The same bytes that built the Image are queued with kind 1.
                        buffer.enqueue(1, resId, imageData);
                    }
                }
            }
        }
    }
    
    /**
     * Uses the same entry format as loadImages. The image goes through storeImage instead of
     * removeImage and putImage, and any entry for this resId is dropped from
     * GameScreen.messageIds.
     */
    private void preloadImages(String str) {
        String[] s1 = TextHelper.splitString(str, "`B1!");
        if (s1.length > 0) {
            for (int i = 0; i < s1.length; i++) {
                String[] s2 = TextHelper.splitString(s1[i], "`B2@");
                String resId = null;
                byte[] imageData = null;
                if (s2 != null && s2.length == 2) {
                    if (!s2[1].equals("")) {
                        resId = s2[0];
                        imageData = Codec.decode(s2[1]);
                        ResourceLoader.storeImage(resId, Image.createImage(imageData, 0, imageData.length));
                        GameScreen.messageIds.removeAllKeys(resId);
                        // Queued with kind 6, unlike loadImages, which uses kind 1.
                        buffer.enqueue(6, resId, imageData);
                    }
                }
            }
        }
    }
    
    /**
     * Performs the same steps as preloadImages on the same entry format: storeImage, removal from
     * messageIds, and a kind-6 queue entry.
     */
    private void cacheImages(String payload) {
        String[] s1 = TextHelper.splitString(payload, "`B1!");
        if (s1.length > 0) {
            for (int i = 0; i < s1.length; i++) {
                String[] s2 = TextHelper.splitString(s1[i], "`B2@");
                String resId = null;
                byte[] imageData = null;
                if (s2 != null && s2.length == 2) {
                    if (!s2[1].equals("")) {
                        resId = s2[0];
                        imageData = Codec.decode(s2[1]);
                        ResourceLoader.storeImage(resId, Image.createImage(imageData, 0, imageData.length));
                        GameScreen.messageIds.removeAllKeys(resId);
                        buffer.enqueue(6, resId, imageData);
                    }
                }
            }
        }
    }
    
    /**
     * An empty payload produces no event at all, not an event carrying null.
     */
    private void showMenu(String str) {
        String[] s1 = TextHelper.splitString(str, "`B1!");
        if (s1.length > 0) // 如果数据不为空
        {
            dispatcher.onEvent(503, s1);
        }
    }
    
    /**
     * Follows the same rule as showMenu, with event 502 instead of 503.
     */
    private void showDetail(String str) {
        String[] s1 = TextHelper.splitString(str, "`B1!");
        if (s1.length > 0) // 如果数据不为空
        {
            dispatcher.onEvent(502, s1);
        }
    }
    
    /**
     * Only a payload of exactly two fields is acted on: field 0 is a count and field 1 is a
     * message. Any other length is silently ignored.
     */
    private void decrementCounter(String str) {
        String[] s1 = TextHelper.splitString(str, "`B1!");
        if (s1.length > 0) // 如果数据不为空
        {
            if (s1.length == 2) {
                int count = MathUtil.parseInt(s1[0]);
                Packet dialog = (Packet)GameScreen.fameCache.get(String.valueOf(27));
                if (dialog == null) {
                    dialog = new Packet();
                    dialog.setId(27);
                }
                // The count is saved on the shared dialog before dispatch. It is put back into
                // fameCache so that a newly created dialog is kept.
                dialog.setCount(count);
                GameScreen.fameCache.put(String.valueOf(27), dialog);
                // For example, "3`B1!msg" sends "msg", a line break and "剩余次数:3". "0`B1!msg" sends
                // only "msg".
                if (count > 0) {
                    dispatcher.onEvent(510, s1[1] + TextHelper.lineBreak + "剩余次数:" + s1[0]);
                }
                else {
                    dispatcher.onEvent(510, s1[1]);
                }
            }
        }
    }
    
    /**
     * Dispatches the raw string first, then sets the shared dialog's count to 100, creating the
     * dialog if needed.
     */
    private void showResult(String str)
    {
        dispatcher.onEvent(1000, str);
        Packet dialog = (Packet)GameScreen.fameCache.get(String.valueOf(27));
        if (dialog == null) {
            dialog = new Packet();
            dialog.setId(27);
        }
        dialog.setCount(100);
        GameScreen.fameCache.put(String.valueOf(27), dialog);
    }
    
    /**
     * Each entry is "timestamp`B2@name". The dialog keeps a short list of recent names with the
     * newest batch first, and the largest timestamp seen so far.
     */
    private void updateRecentList(String str)
    {
        String[] s1 = TextHelper.splitString(str, "`B1!");
        if (s1.length > 0) // 如果数据不为空
        {
            Packet dialog = (Packet)GameScreen.fameCache.get(String.valueOf(27));
            if (dialog == null) {
                dialog = new Packet();
                dialog.setId(27);
            }
            Vector recentEntries = dialog.getItems();
            long latestTimestamp = dialog.getTime(); // 保存最新的时间戳
            if (recentEntries == null) recentEntries = new Vector(3, 4); // 列表为空时创建新列表
            // Holds this batch in the order it arrived. The same vector is later handed to
            // state.queueMessages.
            Vector temp = new Vector(3, 4); // 临时保存本次收到的数据
            for (int i = 0; i < s1.length; i++) {
                String[] s2 = TextHelper.splitString(s1[i], "`B2@");
                // Only the stored time and the timestamps in this batch are compared, so the saved
                // time never moves backwards.
                long timestamp = MathUtil.parseLong(s2[0]);
                if (latestTimestamp < timestamp) {
                    latestTimestamp = timestamp;
                }
                temp.addElement(s2[1]);
            }
            
            // When three or more new entries arrive, the first three are put in front of the
            // existing ones, in the order received. The trimming further down then removes the
            // old entries from the end of the list.
            if (temp.size() >= 3) { // 新数据不少于3条，取前3条加入记录列表
                for (int i = 0; i < 3; i++) {
                    recentEntries.insertElementAt(temp.elementAt(i), i); // 保存到记录列表
                }
            }
            else { // 新数据少于3条，保留部分旧记录，再把新数据插到最前面
                // Worked case: one new name and three stored ones give maxSize 2. The first two
                // stored names are kept, and the new name is then put in front, giving [new, old0,
                // old1].
                int maxSize = 3 - temp.size();
                if (recentEntries.size() > maxSize) {
                    Vector vector2 = new Vector(maxSize);
                    for (int i = 0; i < maxSize; i++) {
                        vector2.addElement(recentEntries.elementAt(i));
                    }
                    recentEntries = new Vector(3, 4);
                    for (int i = 0; i < vector2.size(); i++) {
                        recentEntries.addElement(vector2.elementAt(i));
                    }
                }
                // Walking the batch backwards while inserting at index 0 keeps the received order.
                // For example, t0 and t1 become [t0, t1, ...].
                for (int i = temp.size() - 1; i >= 0; i--) {
                    recentEntries.insertElementAt(temp.elementAt(i), 0);
                }
            }
            if (recentEntries.size() > 3) {
                for (int i = recentEntries.size() - 3; i > 0; i--) {
                    recentEntries.removeElementAt(recentEntries.size() - 1);
                }
            }
            // Items and time are written back, and the dialog is put into the cache again so a
            // newly created one is kept.
            dialog.setItems(recentEntries);
            dialog.setTime(latestTimestamp);
            GameScreen.fameCache.put(String.valueOf(27), dialog);
            state.queueMessages(temp);
            dispatcher.onEvent(512, null);
        }
    }
    
    /**
     * Needs three fields. Field 0 becomes the page and field 2 the count on the shared dialog, and
     * field 1 is sent as the text of event 515.
     */
    private void setFilter(String payload) {
        String[] dataArray = TextHelper.splitString(payload, "`B1!");
        if (dataArray.length > 0) {
            Packet currentDialog = (Packet) GameScreen.fameCache.get(String.valueOf(27));
            if (currentDialog == null) {
                currentDialog = new Packet();
                currentDialog.setId(27);
            }
            currentDialog.setPage(MathUtil.parseInt(dataArray[0]));
            currentDialog.setCount(MathUtil.parseInt(dataArray[2]));
            GameScreen.fameCache.put(String.valueOf(27), currentDialog);
            dispatcher.onEvent(515, dataArray[1]);
        }
    }
    
    /**
     * Each entry is "count`B2@title`B2@remaining". The value of remaining decides which colour tag
     * wraps the title in the description: "ffffff" when it is 0, "bbbbbb" otherwise. Event 520
     * carries null only when the split gives no entries.
     */
    private void showCartItems(String payload) {
        String[] entries = TextHelper.splitString(payload, "`B1!");
        if (entries.length > 0) {
            Vector shopItems = new Vector(entries.length, 4);
            for (int idx = 0; idx < entries.length; idx++) {
                String[] fields = TextHelper.splitString(entries[idx], "`B2@");
                Item shopItem = new Item();
                shopItem.setCount(MathUtil.parseInt(fields[0]));
                shopItem.setTitle(fields[1]);
                int remaining = MathUtil.parseInt(fields[2]);
                shopItem.setTotal(remaining);
                
                StringBuffer desc = new StringBuffer();
                if (remaining == 0) {
                    desc.append("[c=ffffff]");
                    desc.append(shopItem.getTitle());
                    desc.append("[/c]");
                }
                else {
                    desc.append("[c=bbbbbb]");
                    desc.append(shopItem.getTitle());
                    desc.append("[/c]");
                }
                shopItem.setDescription(desc.toString());
                shopItems.addElement(shopItem);
            }
            dispatcher.onEvent(520, shopItems);
        }
        else {
            dispatcher.onEvent(520, null);
        }
    }
    
    /**
     * Reads fields 1 and 2 as title and body and ignores field 0, so a non-empty payload needs at
     * least three fields.
     */
    private void showArticle(String str) {
        String[] s1 = TextHelper.splitString(str, "`B1!");
        if (s1.length > 0) {
            // 标题、正文，最后是绿色的文章结尾提示
            StringBuffer sb = new StringBuffer();
            sb.append("[c=ffff00]").append(s1[1]).append("[/c]");
            sb.append(TextHelper.lineBreak).append(s1[2]);
            sb.append(TextHelper.lineBreak).append(TextHelper.lineBreak).append("[c=00ff00]--------------");
            sb.append(TextHelper.lineBreak).append("<已经是文章结尾>");
            sb.append(TextHelper.lineBreak).append("--------------[/c]");
            dispatcher.onEvent(521, sb.toString());
        }
        else {
            dispatcher.onEvent(521, null);
        }
    }
    
    /**
     * Exactly two fields are parsed into an int pair for event 559. Any other count sends null
     * instead.
     */
    private void showRange(String str) {
        String[] s1 = TextHelper.splitString(str, "`B1!");
        if (s1.length > 0 && s1.length == 2) {
            int[] param = new int[2];
            param[0] = MathUtil.parseInt(s1[0]);
            param[1] = MathUtil.parseInt(s1[1]);
            dispatcher.onEvent(559, param);
        }
        else {
            dispatcher.onEvent(559, null);
        }
    }
    
    // 处理交易列表的方法，参数是从服务器传来的字符串
    private void showTrade(String payload) {
        // Entries with action 1 go to index 0 and entries with action 2 go to index 1. Entries
        // with any other action are built but never added to either list.
        Vector tradeVect[] = new Vector[2]; // 一个是求购，一个是出售
        tradeVect[0] = new Vector(3);
        tradeVect[1] = new Vector(3);
        // A payload of just two separators counts as empty. The two empty vectors are sent right
        // away, and no price events fire in this case.
        if (payload.equals("`B1!" + "`B1!")) // 没有任何数据
        {
            dispatcher.onEvent(565, tradeVect);
            return;
        }
        String strArray[] = TextHelper.splitString(payload, "`B1!");
        if (strArray.length > 0) {
            // Both prices start at 0. For selling, 0 doubles as "not set yet", so the first sell
            // price is taken as it is and later ones keep the minimum. For example, sell prices 50
            // then 30 give 30, and buy prices 10 then 20 give 20.
            long prices[] = new long[2]; // [0] 最高求购价，[1] 最低出售价
            for (int i = 0; i < strArray.length; i++) {
                String strArray2[] = TextHelper.splitString(strArray[i], "`B2@");
                Item item = new Item();
                // Here total records the entry's position in the whole payload, counted across
                // both buy and sell entries.
                item.setTotal(i);
                StringBuffer sb = new StringBuffer();
                int action = MathUtil.parseInt(strArray2[0]);
                long price = MathUtil.parseLong(strArray2[1]);
                if (action == 1) {
                    prices[0] = Math.max(prices[0], price);
                    sb.append("[c=64ff64]求购价:");
                }
                else if (action == 2) {
                    if (prices[1] == 0)
                    {
                        prices[1] = price;
                    }
                    else {
                        prices[1] = Math.min(prices[1], price);
                    }
                    sb.append("[c=ff6b6b]出售价:");
                }
                sb.append("[/c]");
                sb.append("[i=3]r/y.hf[/i]");
                sb.append("[n=9]");
                sb.append(strArray2[1]);
                sb.append("[/n]");
                if (action == 1) {
                    sb.append("[c=64ff64]求[/c] [n]");
                    sb.append(strArray2[2]);
                    sb.append("[/n][c=64ff64]个[/c]");
                }
                else if (action == 2) {
                    sb.append("[c=ff6b6b]售[/c] [n]");
                    sb.append(strArray2[2]);
                    sb.append("[/n][c=ff6b6b]个[/c]");
                }
                item.setEntryByName(sb.toString());
                
                // Field 3 lists the individual players' orders. Each order has eight "`B4$"
                // fields: owner id, name, tileX, kind, tileY, two values used in the suffix text
                // (5 and 6), and the avatar at 7.
                String strArray3[] = TextHelper.splitString(strArray2[3], "`B3#"); // 各玩家的挂单
                if (strArray3.length > 0) {
                    Vector list = new Vector(strArray3.length, 4);
                    for (int j = 0; j < strArray3.length; j++) {
                        String strArray4[] = TextHelper.splitString(strArray3[j], "`B4$");
                        Actor aui = new Actor();
                        aui.setOwnerId(MathUtil.parseInt(strArray4[0]));
                        aui.setName(strArray4[1]);
                        aui.setTileX(MathUtil.parseInt(strArray4[2]));
                        aui.setKind(MathUtil.parseInt(strArray4[3]));
                        aui.setTileY(MathUtil.parseInt(strArray4[4]));
                        aui.setAvatar(strArray4[7]);
                        StringBuffer playerDes = new StringBuffer();
                        if (action == 1) {
                            playerDes.append("[c=64ff64][");
                            playerDes.append(strArray4[5]);
                            playerDes.append("日求购[/c] [n]");
                            playerDes.append(strArray4[6]);
                            playerDes.append("[/n][c=64ff64]个][/c]");
                        }
                        else if (action == 2) {
                            playerDes.append("[c=ff6b6b][");
                            playerDes.append(strArray4[5]);
                            playerDes.append("日出售[/c] [n]");
                            playerDes.append(strArray4[6]);
                            playerDes.append("[/n][c=ff6b6b]个][/c]");
                        }  
                        aui.setSuffix(playerDes.toString());
                        list.addElement(aui);
                    }
                    item.setList(list);
                }
                if (action == 1) {
                    tradeVect[0].addElement(item);
                }
                else if (action == 2) {
                    tradeVect[1].addElement(item);
                }
            }
            // The best prices go out as text in their own two events before the lists are
            // dispatched with event 565.
            dispatcher.onEvent(5651, String.valueOf(prices[0]));
            dispatcher.onEvent(5652, String.valueOf(prices[1]));
        }
        dispatcher.onEvent(565, tradeVect);
    }
    
    // 处理自己交易记录的方法，参数是从服务器传来的字符串
    private void showRecords(String payload) {
        Vector recordVect[] = new Vector[2];
        recordVect[0] = new Vector(3);
        recordVect[1] = new Vector(3);
        if (payload.equals("`B1!" + "`B1!")) // 没有任何数据
        {
            dispatcher.onEvent(567, recordVect);
            return;
        }
        String strArray[] = TextHelper.splitString(payload, "`B1!");
        if (strArray.length > 0) {
            for (int i = 0; i < strArray.length; i++) {
                String strArray2[] = TextHelper.splitString(strArray[i], "`B2@");
                if (strArray2 == null || strArray2.length == 0) {
                    continue;
                }
                Item item = new Item();
                // Type decides the list: 0 or 1 go to index 0, and 2 goes to index 1 with a
                // highlighted name. Any other type is dropped.
                int type = MathUtil.parseInt(strArray2[6]);
                int action = MathUtil.parseInt(strArray2[1]);
                item.setCount(MathUtil.parseInt(strArray2[0]));
                // Here total holds the action (1 or 2), unlike showTrade, where it holds the
                // entry's position.
                item.setTotal(action);
                StringBuffer sb = new StringBuffer();
                if (type == 2) sb.append("[c=ffff00]");
                sb.append(strArray2[2]);
                if (type == 2) sb.append("[/c]");
                if (action == 1) {
                    sb.append("[c=64ff64]求购[/c]");
                }
                else if (action == 2) {
                    sb.append("[c=ff6b6b]出售[/c]");
                }
                sb.append("[i=3]r/z.hf[/i][n=9]");
                sb.append(strArray2[4]);
                sb.append("[/n]");
                sb.append(" [[i=3]r/y.hf[/i][n=9]");
                sb.append(strArray2[3]);
                sb.append("[/n]/");
                sb.append("[i=3]r/z.hf[/i][n=9]1[/n]]");
                item.setDescription(sb.toString());
                // Each deal has "`B4$" fields: a name at 0 and two values at 1 and 2, placed in
                // reverse order in the line. Every line ends with a line break.
                String strArray3[] = TextHelper.splitString(strArray2[7], "`B3#"); // 成交明细
                if (strArray3.length > 0)
                {
                    StringBuffer playerDes = new StringBuffer();
                    for (int j = 0; j < strArray3.length; j++)
                    {
                        String strArray4[] = TextHelper.splitString(strArray3[j], "`B4$");
                        playerDes.append("[[c=ffff00]" + strArray4[0] + "[/c]]以");
                        playerDes.append("[i=3]r/y.hf[/i][n=9]");
                        playerDes.append(strArray4[2]);
                        playerDes.append("[/n]");
                        if (action == 1) {
                            playerDes.append("[c=64ff64]购入[/c]");
                        }
                        else if (action == 2) {
                            playerDes.append("[c=ff6b6b]售出[/c]");
                        }
                        playerDes.append("[i=3]r/z.hf[/i][n=9]");
                        playerDes.append(strArray4[1]);
                        playerDes.append("[/n]");
                        playerDes.append(TextHelper.lineBreak);
                    }
                    if (playerDes.toString().equals(""))
                    {
                        item.setName(null);
                    }
                    else {
                        item.setName(playerDes.toString());
                    }
                }
                if (type == 0 || type == 1) recordVect[0].addElement(item);
                else if (type == 2) recordVect[1].addElement(item);
            }
        }
        dispatcher.onEvent(567, recordVect);
    }
    
    /**
     * Fields 1 to 5 are read and field 0 is ignored. The two durations arrive in minutes and are
     * stored as absolute end times in EventPage.
     */
    private void applyPromotion(String payload) {
        String[] arguments = TextHelper.splitString(payload, "`B1!");
        if (arguments.length > 0) {
            WorldScene.getPlayer().setPromotion(MathUtil.parseInt(arguments[1]));
            EventPage.bookTraining = MathUtil.parseInt(arguments[2]);
            // The 60L factor makes the product long, so large minute counts cannot overflow int
            // arithmetic. For example, 90 minutes ends 5,400,000 ms after now.
            int duration = MathUtil.parseInt(arguments[3]);
            EventPage.bookEndTime = System.currentTimeMillis() + duration * 60L * 1000; // 分钟转换为毫秒
            EventPage.mentalTraining = MathUtil.parseInt(arguments[4]);
            int rankDuration = MathUtil.parseInt(arguments[5]);
            // Computed from its own currentTimeMillis call, so the two end times may differ by the
            // few milliseconds between the calls.
            EventPage.mentalEndTime = System.currentTimeMillis() + rankDuration * 60L * 1000;
            dispatcher.onEvent(630, null);
        }
    }

    /**
     * 回城卷 定位: the mark, place`B1!x`B1!y, which the item menu offers as 出发[place x,y] and 出发
     * goes to (InventoryScreen); it ends the wait under "定位当前所在地中".
     */
    private void markTown(String payload) {
        String[] mark = TextHelper.splitString(payload, "`B1!");
        WorldScene.getPlayer().setTownX(MathUtil.parseInt(mark[0]));
        WorldScene.getPlayer().setTownY(MathUtil.parseInt(mark[1]));
        WorldScene.getPlayer().setTownId(MathUtil.parseInt(mark[2]));
        this.state.getItemList().closeDialog();
    }
    
    /**
     * A lone "0" means there are no entries, and event 6400 carries null. An empty split sends no
     * event.
     */
    private void showBooks(String input) {
        String[] parts = TextHelper.splitString(input, "`B1!");
        if (parts.length > 0) {
            if (parts.length == 1 && parts[0].equals("0")) {
                dispatcher.onEvent(6400, null);
            }
            else {
                ArrayMap setministrationBooks = new ArrayMap(4, 4);
                for (int index = 0; index < parts.length; index++) {
                    String[] bookData = TextHelper.splitString(parts[index], "`B2@");
                    if (bookData != null) {
                        // The Unit is built from field 1 and given field 0 as its value. Fields 2
                        // to 6 fill label, tooltip, cost, rating and caption, so each entry needs
                        // seven fields.
                        Unit book = new Unit(MathUtil.parseInt(bookData[1]));
                        book.setId(MathUtil.parseInt(bookData[0]));
                        book.setLabel(bookData[2]);
                        book.setTooltip(bookData[3]);
                        book.setCost(MathUtil.parseInt(bookData[4]));
                        book.setRating(MathUtil.parseInt(bookData[5]));
                        book.setCaption(bookData[6]);
                        // The key is field 1, a dot, then field 0. For example, fields "3" and
                        // "12" give the key "12.3".
                        String key = bookData[1] + "." + bookData[0];
                        setministrationBooks.put(key, book);
                    }
                }
                dispatcher.onEvent(6400, setministrationBooks);
            }
        }
    }
	/**
	 * 解析角色列表，只有一个"0"时表示列表为空
	 */
	private void handleItemList(String data) {
		// Each record holds at least nine fields. Field 2 is an optional "|"-separated parts list
		// that decides how resources are loaded.
		String[] items = TextHelper.splitString(data, "`B1!");
		if (items.length > 0) {
			// A single "0" record means the list is empty, and the listener then gets 643 with
			// null. A split yielding no records raises no event at all.
			if (items.length == 1 && items[0].equals("0")) {
				dispatcher.onEvent(643, null);
			}else {
				ArrayMap dataMap = new ArrayMap(4, 4);
				for (int j = 0; j < items.length; j++) {
					String[] itemInfo = TextHelper.splitString(items[j], "`B2@");
					if (itemInfo != null) {
						CharacterRole role = new CharacterRole(0,0);
						role.setId(MathUtil.parseInt(itemInfo[0]));
						role.onItemSelected(itemInfo[1]);
						role.setWeight(MathUtil.parseInt(itemInfo[3]));
						role.setShield(MathUtil.parseInt(itemInfo[4]));
						role.setDefense(MathUtil.parseInt(itemInfo[5]));
						role.setShowSign(itemInfo[6]);
						role.setMoveSpeed(MathUtil.parseInt(itemInfo[7]));
						role.setMale(MathUtil.parseInt(itemInfo[8]));
						// Non-blank parts are split and loaded along the role's own required
						// paths. Otherwise the loader works from the role object alone.
						if (itemInfo[2] != null && !itemInfo[2].equals("")) {
							String[] tinyRole = TextHelper.splitString(itemInfo[2], "|");
							role.setFrameNames(tinyRole);
							ResourceLoader.load(tinyRole, role.getRequiredPaths(), false, 2);
						}else {
							ResourceLoader.load(role, false, 2);
						}
						// The stance sprite is loaded after the resources above, using the first
						// shared skill effect.
						role.loadStanceSprite(GameScreen.skillEffects[0], true);
						// The map is keyed by the raw id text in field 0, not by the parsed
						// integer.
						dataMap.put(itemInfo[0], role);
					}
				}
				dispatcher.onEvent(643, dataMap);
			}
		}
	}
	
	/**
	 * 生成NPC并加入地图
	 */
	private void handleSkillList2(String data) {
		String[] skillList2 = TextHelper.splitString(data, "`B1!");
		if (skillList2.length > 0) {
			for (int j = 0; j < skillList2.length; j++) {
				String[] singleSkill2 = TextHelper.splitString(skillList2[j], "`B2@");
				// Field 7 is optional: records with only seven fields build the NPC with vocation
				// 34.
				int vocation = 34;
				if (singleSkill2.length > 7) {
					vocation = MathUtil.parseInt(singleSkill2[7]);
				}
				int id = MathUtil.parseInt(singleSkill2[0]);
				Npc npc = new Npc(30, vocation);
				npc.setId(id);
				npc.onItemSelected(singleSkill2[1]);
				npc.setPosition(MathUtil.parseInt(singleSkill2[2]), MathUtil.parseInt(singleSkill2[3]));
				npc.setImageName(singleSkill2[4]);
				
				String[] roleParts = TextHelper.splitString(singleSkill2[5], "|");
				npc.setRoleParts(roleParts);
				ResourceLoader.load(roleParts, npc.getRequiredPaths(), true, 1);
				// A 1 in field 6 turns the NPC to direction 2. Any other value leaves the
				// direction the Npc constructor set.
				if (MathUtil.parseInt(singleSkill2[6]) == 1) {
					npc.setMirror(2);
				}
				npc.loadRoleFiles();
				// The NPC joins the shared spawn pool, and a text sprite for it is cached under
				// its id. A later record with the same id uses that same key again.
				WorldScene.spawnPool.addElement(npc);
				Sprite sprite = new Sprite();
				sprite.setText(npc.getLabel());
				sprite.setSpeed(2);
				if (id == 28) { //编号为28时纵向偏移16
					// The sprite takes the NPC's screen X and Y, so the NPC's position must
					// already be set above for these values to be meaningful.
					sprite.setOffsetY(npc.getX());
					sprite.setFrame(npc.getY() + 16);
				}else {
					sprite.setOffsetY(npc.getX());
					sprite.setFrame(npc.getY());
				}

				GameScreen.teamCaches[0].put(String.valueOf(npc.getId()), sprite);
			}
		}
	}
    private void setAccountKey(String content) {
        // Null or empty content is ignored and raises no event. Otherwise the key is stored on
        // EventPage before event 667, so listeners can read it from there.
        if (content != null && !content.equals("")) {
            EventPage.pendingMessage = content;
            dispatcher.onEvent(667, content);
        }
    }
	/**
	 * 以“类型.编号”为关键字保存每个条目，类型为9时是对战角色
	 */
	private void handleEntityList(String data) {
		String[] allFriends = TextHelper.splitString(data, "`B1!");
		if (allFriends.length > 0) {
			if (allFriends.length == 1 && allFriends[0].equals("0")) {
				dispatcher.onEvent(6408, null);
			}else {
				ArrayMap allFriendMap = new ArrayMap(4, 4);
				for (int i = 0; i < allFriends.length; i++) {
					String[] singleFriend = TextHelper.splitString(allFriends[i], "`B2@");
					if (singleFriend != null) {
						// Field 1 is the type. For example, type 9 with id 42 gives key "9.42" and
						// a PlayerStats. Type 3 with id 42 gives key "3.42" and a Unit built with
						// type 3.
						if (MathUtil.parseInt(singleFriend[1]) == 9) {
							PlayerStats player = new PlayerStats();
							player.setId(MathUtil.parseInt(singleFriend[0]));
							player.setLabel(singleFriend[2]);
							player.setTag(singleFriend[3]);
							player.setRank(MathUtil.parseInt(singleFriend[4]));
							player.setNote(singleFriend[5]);
							player.setBonusHp(MathUtil.parseInt(singleFriend[6]));
							allFriendMap.put(singleFriend[1] + "." + singleFriend[0], player);
						}else {
							Unit friend = new Unit(MathUtil.parseInt(singleFriend[1]));
							friend.setId(MathUtil.parseInt(singleFriend[0]));
							friend.setLabel(singleFriend[2]);
							friend.setTooltip(singleFriend[3]);
							friend.setCost(MathUtil.parseInt(singleFriend[4]));
							friend.setRating(MathUtil.parseInt(singleFriend[5]));
							friend.setCaption(singleFriend[6]);
							allFriendMap.put(singleFriend[1] + "." + singleFriend[0], friend);
						}
					}
				}
				dispatcher.onEvent(6408, allFriendMap);
			}
		}
	}
	
	/**
	 * Every record becomes an int in order, and the whole array goes out as event 650.
	 */
	private void handleIntList(String data) {
		String[] values = TextHelper.splitString(data, "`B1!");
		int[] intValues = new int[values.length];
		for (int i = 0; i < intValues.length; i++) {
			intValues[i] = MathUtil.parseInt(values[i]);
		}
		dispatcher.onEvent(650, intValues);
	}
	
	private void setFlag(String data) {
		String[] flagInfo = TextHelper.splitString(data, "`B1!");
		// A first field of "1" turns maintenance on and anything else turns it off. An empty split
		// leaves the previous value in place.
		if (flagInfo.length > 0) {
			if (flagInfo[0].equals("1")) {
				GameScreen.maintenance = true;
			}else {
				GameScreen.maintenance = false;
			}
		}
		
	}
	private void handleKeyValues(String data) {
		String[] keyValues = TextHelper.splitString(data, "`B1!");
		if (keyValues.length > 0) {
			// Each record is a name/text pair registered through GameScreen.putAction. Event 665
			// fires afterwards even when there were no pairs.
			for (int k = 0; k < keyValues.length; k++) {
				String[] skillMapping = TextHelper.splitString(keyValues[k], "`B2@");
				GameScreen.putAction(skillMapping[0], skillMapping[1]);
			}
		}
		dispatcher.onEvent(665, null);
	}
	/**
	 * 弹出技能
	 */
	private void showSkillTips(String data) {
		String[] studySkill = TextHelper.splitString(data, "`B1!");
		if (studySkill.length > 0) {
			StringBuffer show = new StringBuffer();
			boolean hasSkill = false; //有技能可学
			for (int k =0; k < studySkill.length; k++) {
				String[] skillInfo = TextHelper.splitString(studySkill[k], "`B2@");
				StringBuffer skillText = new StringBuffer();
				// Field 2 is the skill state: 0 greys out both the name and its bracketed text,
				// and 1 shows a yellow name with white brackets. Any other value shows both in
				// white, because the second colour chain keeps the white set by the first.
				int skillState = MathUtil.parseInt(skillInfo[2]);
				String skillColor = "ffffff";
				if (skillState == 0) {
					skillColor = "aaaaaa"; //灰色文字，0：不可学
				}else if (skillState == 1) {
					skillColor = "ffff00";
				}else {
					skillColor = "ffffff";
				}
				skillText.append((k+1) + "."); //加序号
				skillText.append("[c=" + skillColor + "]" + skillInfo[1] + "[/c]");
				skillText.append("[i=3]skill/s" + skillInfo[0] + "s.hf[/i]");

				if (skillState == 0) {
					skillColor = "aaaaaa";
				}else if (skillState == 1) {
					skillColor = "ffffff";
				}
				//禁用的情况下，灰色显示，否则显示高亮
				skillText.append("[c=" + skillColor + "]"  + "[" + skillInfo[3] + "]" + "[/c]");

				// Each entry opens with the literal 671 and its formatted text. Option 5 carries
				// only a message, while option 6 also carries the skill id from field 0, so the
				// chosen option can say which skill to learn.
				show.append("{c}");
				show.append(671);
				show.append("#");
				show.append(skillText.toString());
				show.append("{/c}");
				if(skillState == 0){
					show.append("{op}");
					show.append(5);
					show.append("#");
					show.append("还未达到学习该技能的要求哦！");
					show.append("#");
					show.append("{/op}");
				}else{
					// One entry in a state other than 0 is enough to choose the hopeful header
					// below.
					hasSkill = true;
					show.append("{op}");
					show.append(6);
					show.append("#");
					show.append("让我来送你一程");
					show.append("#");
					show.append(skillInfo[0]); //技能编号
					show.append("#");
					show.append("{/op}");
				}
				show.append("{br/}");
			}
			StringBuffer tips = new StringBuffer();

			// The header is built last but placed before the entry list, and the whole text is
			// stored as action "671" before event 670 tells listeners it is ready.
			tips.append("{show}");
			if (hasSkill) {
				tips.append("你可以学习新的技能了哦！");
			}else {
				tips.append("以你现在的情况，还不能学习新的技能。");
			}
			tips.append("{/show}");
			tips.append(show.toString());
			GameScreen.putAction(String.valueOf(671) , tips.toString());
			dispatcher.onEvent(670, null);
		}
	}

	private void handleQuestList(String data) {
		// Records here are separated by "#" and fields by "|". Each record needs 18 fields, and
		// field 0 is never read.
		String[] questInfo = TextHelper.splitString(data, "#");
		if (questInfo.length > 0) {
			// Vector(capacity, increment) presizes to the record count and grows by 4.
			Vector infoList = new Vector(questInfo.length, 4);
			for (int i = 0; i < questInfo.length; i++) {
				String[] questStr = TextHelper.splitString(questInfo[i], "|");
				if (questStr != null) {
					Info questInfos = new Info();
					questInfos.setName(questStr[1]);
					questInfos.setIntA(MathUtil.parseInt(questStr[2]));
					questInfos.setCaseNameValue(MathUtil.parseInt(questStr[3]));
					questInfos.setIfValue(MathUtil.parseInt(questStr[4]));
					questInfos.setStringA(questStr[5]);
					questInfos.setGotoName(questStr[6]);
					questInfos.setFloatA(MathUtil.parseFloat(questStr[7]));
					questInfos.setFloatB(MathUtil.parseFloat(questStr[8]));
					questInfos.setCValue(MathUtil.parseInt(questStr[9]));
					questInfos.setDoValue(MathUtil.parseInt(questStr[10]));
					questInfos.setForValue(MathUtil.parseInt(questStr[11]));
					questInfos.setGotoValue(MathUtil.parseInt(questStr[12]));
					questInfos.setExtraValue(MathUtil.parseInt(questStr[13]));
					questInfos.setIntValue(MathUtil.parseInt(questStr[14]));
					questInfos.setNullValue(MathUtil.parseInt(questStr[15]));
					questInfos.setVoidValue(MathUtil.parseInt(questStr[16]));
					questInfos.setCaseValue(questStr[17]);
					infoList.addElement(questInfos);
				}
			}
			dispatcher.onEvent(685, infoList);
		}else {
			//列表为空
			dispatcher.onEvent(685, null);
		}
	}
	
	private void setServerState(String data) {
		String[] serverState = TextHelper.splitString(data, "`B1!");
		if (serverState.length > 0) {
			// The first three fields set mode, step and count. At least four fields are expected,
			// since field 3 is read in every mode.
			EventPage.trainState = MathUtil.parseInt(serverState[0]);
			EventPage.trainGoldCost = MathUtil.parseInt(serverState[1]);
			EventPage.trainExpPerHour = MathUtil.parseInt(serverState[2]);
			if (EventPage.trainState == 2) {
				// In mode 2 field 3 counts minutes until expiry. For example, 5 minutes becomes
				// now plus 5 * 60 * 1000 = 300000 ms.
				int minutes = MathUtil.parseInt(serverState[3]);
				EventPage.cachedTime = System.currentTimeMillis() + minutes * 60 * 1000;
			}
			// Field 3 is stored as text in every mode, including mode 2, where it is also the
			// minute count.
			EventPage.trainMessage = serverState[3];
		}
		dispatcher.onEvent(690, null);
	}
	
	private void handleRewardList(String data) {
		String[] rewardStr = TextHelper.splitString(data, "`B1!");
		// A non-empty split sends each record as an Actor under event 692. An empty split raises
		// no event.
		if (rewardStr != null) {
			if (rewardStr.length > 0) {
				Vector list = new Vector(rewardStr.length, 4);
				for (int i = 0; i < rewardStr.length; i++) {
					String[] rewardDetail = TextHelper.splitString(rewardStr[i], "`B2@");
					int id = MathUtil.parseInt(rewardDetail[0]);
					Actor rewardSpan = new Actor();
					rewardSpan.setOwnerId(id);
					rewardSpan.setName(rewardDetail[1]);
					rewardSpan.setTileX(MathUtil.parseInt(rewardDetail[2]));
					rewardSpan.setKind(MathUtil.parseInt(rewardDetail[3]));
					rewardSpan.setTileY(MathUtil.parseInt(rewardDetail[4]));
					rewardSpan.setAvatar(rewardDetail[5]);
					list.addElement(rewardSpan);
				}
				dispatcher.onEvent(692, list);
				
			}
		}
	}
	private void handleExpList(String data) {
		String[] expList = TextHelper.splitString(data, "`B1!");
		if (expList != null) {
			if (expList.length > 0) {
				Vector list = new Vector(expList.length, 4);
				for (int i = 0; i < expList.length; i++) {
					String[] expDetail = TextHelper.splitString(expList[i], "`B2@");
					int id = MathUtil.parseInt(expDetail[0]);
					Actor exp = new Actor();
					exp.setOwnerId(id);
					exp.setName(expDetail[1]);
					exp.setTileX(MathUtil.parseInt(expDetail[2]));
					exp.setKind(MathUtil.parseInt(expDetail[3]));
					exp.setTileY(MathUtil.parseInt(expDetail[4]));
					// The experience amount in field 5 goes both into attribute "693" and into the
					// suffix text. The avatar moves to field 6 here, while the reward list reads
					// it from field 5.
					exp.putAttribute("693", expDetail[5]); //经验
					exp.setAvatar(expDetail[6]);
					StringBuffer sb = new StringBuffer();
					// Entries whose owner id matches WorldScene.refreshLevel() are wrapped in
					// yellow. For example, 120 experience gives "[c=ffff00] 获得120经验[/c]". The
					// method is called once for the opening tag and once for the closing tag.
					if (exp.getOwnerId() == WorldScene.refreshLevel()) {
						sb.append("[c=ffff00]");
					}
					sb.append(" 获得" + expDetail[5] + "经验");
					if (exp.getOwnerId() == WorldScene.refreshLevel()) {
						sb.append("[/c]");
					}
					exp.setSuffix(sb.toString());
					list.addElement(exp);
				}
				dispatcher.onEvent(693, list);
				
			}
		}
	}
	
	/**
	 * Fields follow the same layout as the non-9 branch of handleEntityList. Field 1 is passed to
	 * the Unit constructor, and the single result goes out as event 711.
	 */
	private void handleSingleItem(String data) {
		String[] singleItem = TextHelper.splitString(data, "`B1!");
		if (singleItem.length > 0) {
			Unit friend = new Unit(MathUtil.parseInt(singleItem[1]));
			friend.setId(MathUtil.parseInt(singleItem[0]));
			friend.setLabel(singleItem[2]);
			friend.setTooltip(singleItem[3]);
			friend.setCost(MathUtil.parseInt(singleItem[4]));
			friend.setRating(MathUtil.parseInt(singleItem[5]));
			friend.setCaption(singleItem[6]);
			dispatcher.onEvent(711, friend);
		}
	}
	private void handleTripleInts(String data) {
		String[] values = TextHelper.splitString(data, "`B1!");
		// Only a non-empty check is made, but exactly the first three fields are read, so the
		// payload must carry at least three.
		if (values.length > 0) {
			int[] intValues = new int[3];
			intValues[0] = MathUtil.parseInt(values[0]);
			intValues[1] = MathUtil.parseInt(values[1]);
			intValues[2] = MathUtil.parseInt(values[2]);
			dispatcher.onEvent(712, intValues);
		}
	}
	private void handleSingleEntry(String data) {
		String[] singleUser = TextHelper.splitString(data, "`B1!");
		if (singleUser.length > 0) {
			// Builds one role with the same field layout and loading steps as each entry in
			// handleItemList, then sends it alone as event 713.
			CharacterRole role = new CharacterRole(0,0);
			role.setId(MathUtil.parseInt(singleUser[0]));
			role.onItemSelected(singleUser[1]);
			role.setWeight(MathUtil.parseInt(singleUser[3]));
			role.setShield(MathUtil.parseInt(singleUser[4]));
			role.setDefense(MathUtil.parseInt(singleUser[5]));
			role.setShowSign(singleUser[6]);
			role.setMoveSpeed(MathUtil.parseInt(singleUser[7]));
			role.setMale(MathUtil.parseInt(singleUser[8]));
			if (singleUser[2] != null && !singleUser[2].equals("")) {
				String[] tinyRole = TextHelper.splitString(singleUser[2], "|");
				role.setFrameNames(tinyRole);
				ResourceLoader.load(tinyRole, role.getRequiredPaths(), false, 2);
			}else {
				ResourceLoader.load(role, false, 2);
			}
			role.loadStanceSprite(GameScreen.skillEffects[0], true);
			dispatcher.onEvent(713, role);
		}
	}
	private void handleStringMessage(String data) {
		String[] values = TextHelper.splitString(data, "`B1!");
		if (values.length > 0) {
			// Only the first field is forwarded, and any later fields are dropped. Events 714 and
			// 716 follow this same pattern.
			dispatcher.onEvent(714, values[0]);
		}
	}
	
	private void handleSingleEntity(String data) {
		String[] singleUser = TextHelper.splitString(data, "`B1!");
		if (singleUser.length > 0) {
			// Follows the type-9 layout from handleEntityList. Field 1 is skipped because the type
			// is implied, and the result goes out as event 715.
			PlayerStats player = new PlayerStats();
			player.setId(MathUtil.parseInt(singleUser[0]));
			player.setLabel(singleUser[2]);
			player.setTag(singleUser[3]);
			player.setRank(MathUtil.parseInt(singleUser[4]));
			player.setNote(singleUser[5]);
			player.setBonusHp(MathUtil.parseInt(singleUser[6]));
			dispatcher.onEvent(715, player);
		}
	}
	private void handleTextMessage(String data) {
		String[] values = TextHelper.splitString(data, "`B1!");
		if (values.length > 0) {
			dispatcher.onEvent(716, values[0]);
		}
	}
	/**
	 * One handler serves several list events. The caller's event code becomes both the outgoing
	 * event and the attribute key for field 2, while field 3 is always stored under "750_1".
	 */
	private void handleListForCode(int eventCode, String data) {
		String[] info = TextHelper.splitString(data, "`B1!");
		if (info != null && info.length > 0) {
			Vector list = new Vector(info.length, 4);
			for (int i = 0; i < info.length; i++) {
				String[] blockDetail = TextHelper.splitString(info[i], "`B2@");
				int id = MathUtil.parseInt(blockDetail[0]);
				Actor block = new Actor();
				block.setOwnerId(id);
				block.setName(blockDetail[1]);
				block.putAttribute(String.valueOf(eventCode), blockDetail[2]);
				block.putAttribute("750_1", blockDetail[3]);
				block.setTileX(MathUtil.parseInt(blockDetail[4]));
				block.setKind(MathUtil.parseInt(blockDetail[5]));
				block.setTileY(MathUtil.parseInt(blockDetail[6]));
				block.setAvatar(blockDetail[7]);
				list.addElement(block);
			}
			dispatcher.onEvent(eventCode, list);
			
		}else {
			dispatcher.onEvent(eventCode, null);
		}
	}
	/**
	 * Passes the raw payload through unparsed under whatever code the caller gives.
	 */
	private void dispatchString(int eventCode, String data) {
		dispatcher.onEvent(eventCode, data);
	}
	private void handleRankList2(String data) {
		String[] rankItems = TextHelper.splitString(data, "`B1!");
		if (rankItems != null && rankItems.length > 0) {
			Vector rankList = new Vector(4, 4);
			for (int i = 0; i < rankItems.length; i++) {
				String[] singleRank = TextHelper.splitString(rankItems[i], "`B2@");
				int id = MathUtil.parseInt(singleRank[0]);
				Actor rankSpan = new Actor();
				rankSpan.setOwnerId(id);
				rankSpan.setName(singleRank[1]);
				rankSpan.setTileX(MathUtil.parseInt(singleRank[2]));
				rankSpan.setKind(MathUtil.parseInt(singleRank[3]));
				rankSpan.setTileY(MathUtil.parseInt(singleRank[4]));
				rankSpan.setAvatar(singleRank[5]);
				rankSpan.setRoleName(singleRank[6]);
				// Every rank entry is put on team 1, and field 6 adds a role name that the reward
				// and experience lists lack.
				rankSpan.setTeam(1);
				rankList.addElement(rankSpan);
			}
			dispatcher.onEvent(762, rankList);
		}else {
			dispatcher.onEvent(762, null);
		}
	}
	private void handleStringArray(String data) {
		String[] values = TextHelper.splitString(data, "`B1!");
		if (values.length > 0) {
			// The split array itself is forwarded, so the receiver gets every field as a string.
			dispatcher.onEvent(780, values);
		}
	}
	/**
	 * Parses the same way as handleIntList but raises 781 instead of 650.
	 */
	private void handleIdList(String data) {
		String[] values = TextHelper.splitString(data, "`B1!");
		int[] intValues = new int[values.length];
		for (int i = 0; i < intValues.length; i++) {
			intValues[i] = MathUtil.parseInt(values[i]);
		}
		dispatcher.onEvent(781, intValues);
	}
	private void handleSkillGroups(String data, int eventCode) {
		String[] goodsList = TextHelper.splitString(data, "`B1!");
		if (goodsList.length > 0) {
			Vector storage = new Vector(4, 4);
			for (int i = 0; i < goodsList.length; i++) {
				String[] singleGoods = TextHelper.splitString(goodsList[i], "`B2@");
				ItemDetail goods = new ItemDetail();
				goods.setId(MathUtil.parseInt(singleGoods[0]));
				// Each item starts at kind 1 and drops to kind 0 as soon as any sub-entry has
				// index 0. Field 1 is the time the mail was sent.
				goods.setKind(1);
				goods.setTime(singleGoods[1]);
				goods.setSender(singleGoods[2]);
				goods.setSenderId(MathUtil.parseInt(singleGoods[3]));
				goods.setName(singleGoods[4]);
				goods.setContent(singleGoods[5]);
				int groupCount = 1;
				// Field 6 holds sub-entries separated by "`B3#", each split into at least seven
				// parts on "`B4$".
				String[] groupData = TextHelper.splitString(singleGoods[6], "`B3#");
				if (groupData != null && groupData.length > 0) {
					Vector detailList = new Vector(4, 4);
					for (int j = 0; j < groupData.length; j++) {
						String[] detail = TextHelper.splitString(groupData[j], "`B4$");
						int detailIndex = MathUtil.parseInt(detail[0]);
						int detailKind = MathUtil.parseInt(detail[1]);
						int goodsId = MathUtil.parseInt(detail[2]);
						String name = detail[3];
						int level = MathUtil.parseInt(detail[5]);
						int groupId = MathUtil.parseInt(detail[6]);
						StringBuffer str = new StringBuffer();
						// The icon depends on the detail kind. Kind 3 uses the role image named in
						// part 4, kind 0 uses the fixed coin image, and any other kind uses the
						// icon named in part 4.
						if (detailKind == 3) {
							str.append("[i=3]role/" + detail[4] + ".hf[/i]" + "   ");
						}else if (detailKind == 0) {
							str.append("[i=3]r/y.hf[/i]" + "   ");
						}else {
							str.append("[i=3]icon/" + detail[4] + ".hf[/i]" + "   ");
						}
						// Index 0 shows the name normally, with a yellow count when the level is
						// above 1. It adds "[赠送]" when the group id is 0; otherwise it shows the
						// group id as a coin cost. For example, level 3 and group 50 give
						// "[[c=ffff00]3[/c]个]" followed by a 50-coin cost.
						if (detailIndex == 0) {
							goods.setKind(0);
							str.append(name);
							if (level > 1) {
								str.append("[[c=ffff00]");
								str.append(level);
								str.append("[/c]个]");
							}
							str.append(groupId == 0 ? "[赠送]" : "[提取需" + "[i=3]r/y.hf[/i][n=9]" + groupId + "[/n]" + "银两]");
						}else { //灰显示
							if (level > 1) {
								str.append("[c=aaaaaa]");
								str.append(name);
								str.append("[/c][[c=ffff00]");
								str.append(level);
								str.append("[/c][c=aaaaaa]个][已提取][/c]");
							}else {
								str.append("[c=aaaaaa]");
								str.append(name);
								str.append("[已提取][/c]");
							}
						}
						// The display text is kept together with the raw numbers: index as count,
						// goods id as index, kind as rank, group id as weight, and level as level.
						ItemData data2 = new ItemData(str.toString(), 1);
						data2.setCount(detailIndex);
						data2.setIndex(goodsId);
						data2.setRank(detailKind);
						data2.setWeight(groupId);
						data2.setLevel(level);
						detailList.addElement(data2);
					}
					goods.setAttachments(detailList);
				}
				StringBuffer sb = new StringBuffer();
				// Status 0 shows the icon field in yellow with the name plain. Any other status
				// uses a dimmer yellow and greys the name.
				if(goods.getKind() == 0){
					sb.append("[c=ffff00][");
					sb.append(singleGoods[2]);
					sb.append("][/c]");
					sb.append(singleGoods[4]);
				}else{
					sb.append("[c=dede00][");
					sb.append(singleGoods[2]);
					sb.append("][/c][c=cccccc]");
					sb.append(singleGoods[4]);
					sb.append("[/c]");
				}
				goods.setText(sb.toString());
				storage.addElement(goods);
			}
			dispatcher.onEvent(eventCode, storage);
		}else {
			// With no records the listener still receives the caller's event code, with null data.
			dispatcher.onEvent(eventCode, null);
		}
	}

	/**
	 * Reads only top-level field 6, a list of reward records. Each record splits on "`B3#" into
	 * positions 0 j, 1 k, 2 m, 3 name, 4 icon name, 5 count n and 6 amount i1. The method builds
	 * one tagged line plus an ItemData per record and raises event 807 whenever the top-level
	 * split yields any field.
	 */
	private void showRewardList(String paramString) {
		String[] arrayOfString = TextHelper.splitString(paramString, "`B1!");

		if (arrayOfString.length > 0) {
			String[] arrayOfString1 = TextHelper.splitString(arrayOfString[6], "`B2@");
			Vector<ItemData> localVector = new Vector<ItemData>(4, 4);

			// When the reward list is empty the loop is skipped, but event 807 still fires with an
			// empty Vector.
			if ((arrayOfString1 != null) && (arrayOfString1.length > 0)) {
				for (int i = 0; i < arrayOfString1.length; i++) {
					String[] arrayOfString2 = TextHelper.splitString(arrayOfString1[i], "`B3#");

					int j = MathUtil.parseInt(arrayOfString2[0]);
					int k = MathUtil.parseInt(arrayOfString2[1]);
					int m = MathUtil.parseInt(arrayOfString2[2]);
					String str1 = arrayOfString2[3];
					int n = MathUtil.parseInt(arrayOfString2[5]);

					int i1 = MathUtil.parseInt(arrayOfString2[6]);
					StringBuffer localStringBuffer = new StringBuffer();

					// k chooses the leading icon: 3 uses the role image named by field 4, 0 uses
					// the fixed r/y.hf image, and any other value uses the icon/ folder with field
					// 4.
					if (k == 3)
						localStringBuffer.append(new StringBuffer().append("[i=3]role/").append(arrayOfString2[4])
								.append(".hf[/i]   ").toString());
					else if (k == 0)
						localStringBuffer.append("[i=3]r/y.hf[/i]   ");
					else {
						localStringBuffer
								.append(new StringBuffer().append("[i=3]icon/").append(arrayOfString2[4]).append(".hf[/i]   ")
										.toString());
					}

					// A j of 0 gives the normal layout: the name, a yellow count only when n is
					// above 1, then either a fixed tag when i1 is 0 or a price segment showing i1
					// after the r/y.hf image. For example, n=2 and i1=50 append the name,
					// "[[c=ffff00]2[/c]个]" and a segment containing "[n=9]50[/n]".
					if (j == 0) {
						localStringBuffer.append(str1);
						if (n > 1) {
							localStringBuffer.append("[[c=ffff00]");
							localStringBuffer.append(n);
							localStringBuffer.append("[/c]个]");
						}

						String str2 = i1 == 0 ? "[赠送]"
								: new StringBuffer().append("[提取需[i=3]r/y.hf[/i][n=9]").append(i1).append("[/n]银两]")
										.toString();
						localStringBuffer.append(str2);
					} else {
						// Any nonzero j renders the whole entry in grey (c=aaaaaa) with a trailing
						// marker, keeping the yellow count only when n is above 1.
						if (n > 1) {
							localStringBuffer.append("[c=aaaaaa]");
							localStringBuffer.append(str1);
							localStringBuffer.append("[/c][[c=ffff00]");
							localStringBuffer.append(n);
							localStringBuffer.append("[/c][c=aaaaaa]个][已提取][/c]");
						} else {
							localStringBuffer.append("[c=aaaaaa]");
							localStringBuffer.append(str1);
							localStringBuffer.append("[已提取][/c]");
						}
					}

					// The raw numbers travel with the text (count=j, index=m, rank=k, weight=i1,
					// level=n), so listeners of event 807 can act on a reward without parsing the
					// display string.
					ItemData localItemData = new ItemData(localStringBuffer.toString(), 1);
					localItemData.setCount(j);
					localItemData.setIndex(m);
					localItemData.setRank(k);
					localItemData.setWeight(i1);
					localItemData.setLevel(n);

					localVector.addElement(localItemData);
				}

			}

			this.dispatcher.onEvent(807, localVector);
		}
	}

	/**
	 * Ignores its payload and opens the base URL from ResourceLoader through the MIDlet instance.
	 */
	private void openHome(String paramString) {
		MainMidlet.instance.openLink(ResourceLoader.getInstance().getBaseUrl());
	}

	private void showMessage(String paramString) {
		this.state.showMessage(paramString, 10);
	}

	/**
	 * Builds one object per payload and raises event 811 with it. Kind 1 is an item whose field 5
	 * picks the type, 3 or 10 is a CharacterRole, 5 a FlagSet and 2 a PlayerStats. Any other kind,
	 * or an item subtype outside 1 to 5, 7 and 8, falls through the switches without dispatching
	 * anything.
	 */
	private void createItemView(String paramString) {
		String[] arrayOfString1 = TextHelper.splitString(paramString, "`B1!");

		// the first field selects which kind of object the rest describes
		int i = MathUtil.parseInt(arrayOfString1[0]);

		switch (i) {
		case 1:
			// The subtype is passed to each constructor, so the built object carries it.
			int j = MathUtil.parseInt(arrayOfString1[5]);

			switch (j) {
			case 1:
			case 2:
			case 3:
				// Modifiers is the only item type that reads positions 8 to 11; all item types
				// share positions 1, 3, 4, 6, 7, 12, 13 and 14.
				Modifiers localModifiers = new Modifiers(j);
				localModifiers.setId(MathUtil.parseInt(arrayOfString1[1]));
				localModifiers.setLabel(arrayOfString1[3]);
				localModifiers.setRating(MathUtil.parseInt(arrayOfString1[4]));
				localModifiers.setBonus(MathUtil.parseInt(arrayOfString1[6]));
				localModifiers.setExtra(MathUtil.parseInt(arrayOfString1[7]));
				localModifiers.setHpValue(MathUtil.parseInt(arrayOfString1[8]));
				localModifiers.setHpRate(MathUtil.parseInt(arrayOfString1[9]));
				localModifiers.setSpValue(MathUtil.parseInt(arrayOfString1[10]));
				localModifiers.setSpRate(MathUtil.parseInt(arrayOfString1[11]));
				localModifiers.setWeight(MathUtil.parseInt(arrayOfString1[12]));
				localModifiers.setCaption(arrayOfString1[13]);
				localModifiers.setTooltip(arrayOfString1[14]);

				localModifiers.setEnabled(true);

				this.dispatcher.onEvent(811, localModifiers);

				break;
			case 4:
			case 7:
			case 8:
				// For Unit, field 1 goes to setValue instead of setId, and positions 8 to 11 are
				// skipped.
				Unit localUnit = new Unit(j);
				localUnit.setId(MathUtil.parseInt(arrayOfString1[1]));
				localUnit.setLabel(arrayOfString1[3]);
				localUnit.setRating(MathUtil.parseInt(arrayOfString1[4]));
				localUnit.setBonus(MathUtil.parseInt(arrayOfString1[6]));
				localUnit.setExtra(MathUtil.parseInt(arrayOfString1[7]));
				localUnit.setWeight(MathUtil.parseInt(arrayOfString1[12]));
				localUnit.setCaption(arrayOfString1[13]);
				localUnit.setTooltip(arrayOfString1[14]);
				localUnit.setEnabled(true);
				this.dispatcher.onEvent(811, localUnit);

				break;
			case 5:
				// Subtype 5 is laid out like the other Unit subtypes plus field 15 as agility; the
				// literal 5 given to the constructor equals j on this branch.
				Unit localUnit1 = new Unit(5);
				localUnit1.setId(MathUtil.parseInt(arrayOfString1[1]));
				localUnit1.setLabel(arrayOfString1[3]);
				localUnit1.setRating(MathUtil.parseInt(arrayOfString1[4]));
				localUnit1.setBonus(MathUtil.parseInt(arrayOfString1[6]));
				localUnit1.setExtra(MathUtil.parseInt(arrayOfString1[7]));

				localUnit1.setWeight(MathUtil.parseInt(arrayOfString1[12]));
				localUnit1.setCaption(arrayOfString1[13]);
				localUnit1.setTooltip(arrayOfString1[14]);
				localUnit1.setAgility(MathUtil.parseInt(arrayOfString1[15]));

				localUnit1.setEnabled(true);
				this.dispatcher.onEvent(811, localUnit1);
			}

			break;
		case 3:
		case 10:
			// Reads fixed positions 1 to 54, with 55 optional. Field 5 is a frame list and field
			// 42 a nested state list; field 43 the profession.
			CharacterRole localCharacterRole = new CharacterRole(0, 0);
			localCharacterRole.setSpeed3(MathUtil.parseInt(arrayOfString1[1]));
			localCharacterRole.setId(MathUtil.parseInt(arrayOfString1[2]));
			localCharacterRole.setHealth(MathUtil.parseInt(arrayOfString1[3]));
			localCharacterRole.setName(arrayOfString1[4]);

			localCharacterRole.setLevel(MathUtil.parseInt(arrayOfString1[6]));
			localCharacterRole.setDefenseFlat(MathUtil.parseInt(arrayOfString1[7]));
			localCharacterRole.setWeight(MathUtil.parseInt(arrayOfString1[8]));
			localCharacterRole.setAgility(MathUtil.parseInt(arrayOfString1[9]));
			localCharacterRole.setShield(MathUtil.parseInt(arrayOfString1[10]));
			localCharacterRole.setReach(MathUtil.parseInt(arrayOfString1[11]));
			localCharacterRole.setExpToNext(MathUtil.parseInt(arrayOfString1[12]));
			localCharacterRole.setLuck(MathUtil.parseInt(arrayOfString1[13]));
			localCharacterRole.setMana(MathUtil.parseInt(arrayOfString1[14]));
			localCharacterRole.setStrength(MathUtil.parseInt(arrayOfString1[15]));
			localCharacterRole.setParry(MathUtil.parseInt(arrayOfString1[16]));
			localCharacterRole.setDefense(MathUtil.parseInt(arrayOfString1[17]));
			localCharacterRole.setRage(MathUtil.parseInt(arrayOfString1[18]));
			localCharacterRole.setDefense3(MathUtil.parseInt(arrayOfString1[19]));
			localCharacterRole.setWeaponName(arrayOfString1[20]);
			localCharacterRole.setMorale(MathUtil.parseInt(arrayOfString1[21]));
			localCharacterRole.setHaste(MathUtil.parseInt(arrayOfString1[22]));
			localCharacterRole.setCharm(MathUtil.parseInt(arrayOfString1[23]));
			localCharacterRole.setFortune(MathUtil.parseInt(arrayOfString1[24]));
			localCharacterRole.setVigor(MathUtil.parseInt(arrayOfString1[25]));
			localCharacterRole.setCrit(MathUtil.parseInt(arrayOfString1[26]));
			localCharacterRole.setSight(MathUtil.parseInt(arrayOfString1[27]));
			localCharacterRole.setWisdom(MathUtil.parseInt(arrayOfString1[28]));
			localCharacterRole.setBonus(MathUtil.parseInt(arrayOfString1[29]));
			localCharacterRole.setDexterity(MathUtil.parseInt(arrayOfString1[30]));
			localCharacterRole.setFocus(MathUtil.parseInt(arrayOfString1[31]));
			localCharacterRole.setPower(MathUtil.parseInt(arrayOfString1[32]));
			localCharacterRole.setMastery(MathUtil.parseInt(arrayOfString1[33]));

			localCharacterRole.setEvasion(MathUtil.parseInt(arrayOfString1[34]));
			localCharacterRole.setEndurance(MathUtil.parseInt(arrayOfString1[35]));
			localCharacterRole.setResolve(MathUtil.parseInt(arrayOfString1[36]));
			localCharacterRole.setVitality(MathUtil.parseInt(arrayOfString1[37]));
			localCharacterRole.setIntellect(MathUtil.parseInt(arrayOfString1[38]));

			localCharacterRole.setRank(MathUtil.parseInt(arrayOfString1[39]));
			localCharacterRole.setMorale2(MathUtil.parseInt(arrayOfString1[40]));
			localCharacterRole.setRank2(MathUtil.parseInt(arrayOfString1[41]));
			localCharacterRole.setStep(MathUtil.parseInt(arrayOfString1[43])); // the profession

			// A non-empty field 5 is split on "|" into frame names, which are stored on the role
			// and passed to showPanel along with the role's required paths; otherwise
			// showRolePanel works from the role itself. Both calls pass false and 2.
			if ((arrayOfString1[5] != null) && (!arrayOfString1[5].equals(""))) {
				String[] arrayOfString2 = TextHelper.splitString(arrayOfString1[5], "|");
				localCharacterRole.setFrameNames(arrayOfString2);
				ResourceLoader.load(arrayOfString2, localCharacterRole.getRequiredPaths(), false, 2);
			} else {
				ResourceLoader.load(localCharacterRole, false, 2);
			}

			// The state list is flat: every seven consecutive fields form one GameState. With 14
			// fields, k takes 0 and 7 and fills indices 0 and 1. The array is sized by integer
			// division, so the field count has to be a multiple of seven for every k / 7 to fit.
			String[] arrayOfString3 = TextHelper.splitString(arrayOfString1[42], "`B2@");

			if ((arrayOfString3 != null) && (arrayOfString3.length > 0)) {
				GameState[] arrayOfGameState = new GameState[arrayOfString3.length / 7];
				for (int k = 0; k < arrayOfString3.length; k += 7) {
					arrayOfGameState[(k / 7)] = new GameState();
					arrayOfGameState[(k / 7)].setLevel(MathUtil.parseInt(arrayOfString3[k]));
					arrayOfGameState[(k / 7)].setTitle(arrayOfString3[(k + 1)]);
					arrayOfGameState[(k / 7)].setScore(MathUtil.parseInt(arrayOfString3[(k + 2)]));
					arrayOfGameState[(k / 7)].setLives(MathUtil.parseInt(arrayOfString3[(k + 3)]));
					arrayOfGameState[(k / 7)].setSpeed(MathUtil.parseInt(arrayOfString3[(k + 4)]));
					arrayOfGameState[(k / 7)].setName(arrayOfString3[(k + 5)]);
					arrayOfGameState[(k / 7)].setHealth(MathUtil.parseInt(arrayOfString3[(k + 6)]));
				}
				localCharacterRole.setSprites(arrayOfGameState);
			}

			localCharacterRole.setAttackBonus(MathUtil.parseInt(arrayOfString1[44]));
			localCharacterRole.setSkinName(arrayOfString1[45]);
			// This is the only fractional field, so it is parsed with Float.parseFloat instead of
			// MathUtil.parseInt.
			localCharacterRole.setScale(Float.parseFloat(arrayOfString1[46]));
			localCharacterRole.setRange(MathUtil.parseInt(arrayOfString1[47]));
			localCharacterRole.setCooldown(MathUtil.parseInt(arrayOfString1[48]));
			localCharacterRole.setAttack(MathUtil.parseInt(arrayOfString1[49]));
			localCharacterRole.setHeal(MathUtil.parseInt(arrayOfString1[50]));
			localCharacterRole.setPose(MathUtil.parseInt(arrayOfString1[51]));
			localCharacterRole.setGold(MathUtil.parseInt(arrayOfString1[52]));
			localCharacterRole.onItemSelected(arrayOfString1[53]);
			localCharacterRole.setMale(MathUtil.parseInt(arrayOfString1[54]));

			// Field 55 is optional; setExperience is called only when the payload has more than 55
			// fields.
			if (arrayOfString1.length > 55) {
				localCharacterRole.setExperience(MathUtil.parseInt(arrayOfString1[55]));
			}
			// The role is marked active and the sprite for the first entry of GameScreen.skillEffects is
			// loaded before dispatch, so the listener receives a role whose stance sprite load has
			// already been requested.
			localCharacterRole.setActive3(true);
			localCharacterRole.loadStanceSprite(GameScreen.skillEffects[0], true);
			this.dispatcher.onEvent(811, localCharacterRole);

			break;
		case 5:
			// Reads the same shared positions as the Unit branch, plus field 15 as slot count and
			// field 16 as flags.
			FlagSet localFlagSet = new FlagSet();
			localFlagSet.setId(MathUtil.parseInt(arrayOfString1[1]));
			localFlagSet.setLabel(arrayOfString1[3]);
			localFlagSet.setRating(MathUtil.parseInt(arrayOfString1[4]));
			localFlagSet.setBonus(MathUtil.parseInt(arrayOfString1[6]));
			localFlagSet.setExtra(MathUtil.parseInt(arrayOfString1[7]));
			localFlagSet.setWeight(MathUtil.parseInt(arrayOfString1[12]));
			localFlagSet.setCaption(arrayOfString1[13]);
			localFlagSet.setTooltip(arrayOfString1[14]);
			localFlagSet.setPriority(MathUtil.parseInt(arrayOfString1[15]));
			localFlagSet.setFlags(MathUtil.parseInt(arrayOfString1[16]));
			localFlagSet.setEnabled(true);
			this.dispatcher.onEvent(811, localFlagSet);
			break;
		case 2:
			// Reads fields 1 to 42 in order, then field 44 as a nested equipment list and fields
			// 45 and 46; field 43 is never read.
			PlayerStats localPlayerStats = new PlayerStats();
			localPlayerStats.setId(MathUtil.parseInt(arrayOfString1[1]));
			localPlayerStats.setLabel(arrayOfString1[2]);
			localPlayerStats.setBonusAtk(MathUtil.parseInt(arrayOfString1[3]));
			localPlayerStats.setBaseHealth(MathUtil.parseInt(arrayOfString1[4]));
			localPlayerStats.setBonusHp(MathUtil.parseInt(arrayOfString1[5]));
			localPlayerStats.setTooltip(arrayOfString1[6]);
			localPlayerStats.setCaption(arrayOfString1[7]);
			localPlayerStats.setRating(MathUtil.parseInt(arrayOfString1[8]));
			localPlayerStats.setWeight(MathUtil.parseInt(arrayOfString1[9]));
			localPlayerStats.setBonusWit(MathUtil.parseInt(arrayOfString1[10]));
			localPlayerStats.setBonusSpirit(MathUtil.parseInt(arrayOfString1[11]));
			localPlayerStats.setBonusWill(MathUtil.parseInt(arrayOfString1[12]));
			localPlayerStats.setBonusCharm(MathUtil.parseInt(arrayOfString1[13]));
			localPlayerStats.setBonusFame(MathUtil.parseInt(arrayOfString1[14]));
			localPlayerStats.setLifeStealPoints(MathUtil.parseInt(arrayOfString1[15]));
			localPlayerStats.setReflectPoints(MathUtil.parseInt(arrayOfString1[16]));
			localPlayerStats.setRegenPoints(MathUtil.parseInt(arrayOfString1[17]));
			localPlayerStats.setAccuracyPoints(MathUtil.parseInt(arrayOfString1[18]));
			localPlayerStats.setResistPoints(MathUtil.parseInt(arrayOfString1[19]));
			localPlayerStats.setArmorPiercePoints(MathUtil.parseInt(arrayOfString1[20]));
			localPlayerStats.setMagicResistPoints(MathUtil.parseInt(arrayOfString1[21]));
			localPlayerStats.setSpellHitPoints(MathUtil.parseInt(arrayOfString1[22]));
			localPlayerStats.setSpellPiercePoints(MathUtil.parseInt(arrayOfString1[23]));
			localPlayerStats.setStamina(MathUtil.parseInt(arrayOfString1[24]));
			localPlayerStats.setBonusDef(MathUtil.parseInt(arrayOfString1[25]));
			localPlayerStats.setBonusSpd(MathUtil.parseInt(arrayOfString1[26]));
			localPlayerStats.setWeightLimit(MathUtil.parseInt(arrayOfString1[27]));
			localPlayerStats.setBonusKarma(MathUtil.parseInt(arrayOfString1[28]));
			localPlayerStats.setGems(MathUtil.parseInt(arrayOfString1[29]));
			localPlayerStats.setGold(MathUtil.parseInt(arrayOfString1[30]));
			localPlayerStats.setSprint(MathUtil.parseInt(arrayOfString1[31]));
			localPlayerStats.setXp(MathUtil.parseInt(arrayOfString1[32]));
			localPlayerStats.setCritChancePoints(MathUtil.parseInt(arrayOfString1[33]));
			localPlayerStats.setDodgeChancePoints(MathUtil.parseInt(arrayOfString1[34]));
			localPlayerStats.setBlockChancePoints(MathUtil.parseInt(arrayOfString1[35]));
			localPlayerStats.setParryChancePoints(MathUtil.parseInt(arrayOfString1[36]));
			localPlayerStats.setEvadeChancePoints(MathUtil.parseInt(arrayOfString1[37]));
			localPlayerStats.setCounterChancePoints(MathUtil.parseInt(arrayOfString1[38]));
			localPlayerStats.setCritDamagePoints(MathUtil.parseInt(arrayOfString1[39]));
			localPlayerStats.setBonusMight(MathUtil.parseInt(arrayOfString1[40]));
			localPlayerStats.setBonusCourage(MathUtil.parseInt(arrayOfString1[41]));
			localPlayerStats.setBonusHonor(MathUtil.parseInt(arrayOfString1[42]));

			// equipment comes in groups of six fields; the last one is the 1-based slot
			String[] arrayOfString4 = TextHelper.splitString(arrayOfString1[44], "`B2@");
			if ((arrayOfString4 != null) && (arrayOfString4.length > 0)) {
				// There are three slots, so each group's slot value must be 1 to 3. Slots no group
				// names stay null, and a later group naming the same slot replaces the earlier
				// one. For example, groups naming slots 3 and 1 fill indices 2 and 0 and leave
				// index 1 null.
				FlagSet[] arrayOfFlagSet = new FlagSet[3];
				for (int i2 = 0; i2 < arrayOfString4.length; i2 += 6) {
					int i3 = MathUtil.parseInt(arrayOfString4[(i2 + 5)]) - 1;
					arrayOfFlagSet[i3] = new FlagSet();
					arrayOfFlagSet[i3].setId(MathUtil.parseInt(arrayOfString4[i2]));
					arrayOfFlagSet[i3].setLabel(arrayOfString4[(i2 + 1)]);
					arrayOfFlagSet[i3].setCaption(arrayOfString4[(i2 + 2)]);
					arrayOfFlagSet[i3].setTooltip(arrayOfString4[(i2 + 3)]);
					arrayOfFlagSet[i3].setRating(MathUtil.parseInt(arrayOfString4[(i2 + 4)]));
				}
				localPlayerStats.setEquipment(arrayOfFlagSet);
				// Receives the number of six-field groups: 12 fields give 2.
				localPlayerStats.setBonusGrace(arrayOfString4.length / 6);
			}

			// Fields 45 and 46 are read whether or not any equipment was present.
			localPlayerStats.setTertiary(MathUtil.parseInt(arrayOfString1[45]));
			localPlayerStats.setPrimary(MathUtil.parseInt(arrayOfString1[46]));
			localPlayerStats.setEnabled(true);
			this.dispatcher.onEvent(811, localPlayerStats);
		}
	}

	/**
	 * Field 0 is ignored; WorldScene.showTimedBanner receives field 3, field 1 and field 2, in that order.
	 */
	private void runCommand(String paramString) {
		String[] arrayOfString = TextHelper.splitString(paramString, "`B1!");

		if (arrayOfString.length > 0)
			WorldScene.showTimedBanner(MathUtil.parseInt(arrayOfString[3]), MathUtil.parseInt(arrayOfString[1]), arrayOfString[2]);
	}

	/**
	 * Stores the text with GameScreen.putAction under the key "58" and raises event 865 with no payload, so the
	 * listener must read the text from GameScreen.actionMap. Null or empty input does nothing.
	 */
	private void notifyChat(String paramString) {
		if ((paramString != null) && (!paramString.equals(""))) {
			GameScreen.putAction(String.valueOf(58), paramString);
			this.dispatcher.onEvent(865, null);
		}
	}

	/**
	 * Each entry splits on "`B2@" into seven fields: 0 owner id, 1 name, 2 tileX, 3 kind, 4 tileY,
	 * 5 avatar, and 6, which is stored as an attribute under the key "870". When the top-level
	 * split yields nothing, event 870 fires with null instead of a Vector.
	 */
	private void showShopList(String paramString) {
		String[] arrayOfString1 = TextHelper.splitString(paramString, "`B1!");

		if (arrayOfString1.length > 0) {
			// Presized to the entry count, since every entry becomes exactly one Actor.
			Vector<Actor> localVector = new Vector<Actor>(arrayOfString1.length, 4);
			for (int i = 0; i < arrayOfString1.length; i++) {
				String[] arrayOfString2 = TextHelper.splitString(arrayOfString1[i], "`B2@");
				int j = MathUtil.parseInt(arrayOfString2[0]);

				Actor localActor = new Actor();
				localActor.setOwnerId(j);
				localActor.setName(arrayOfString2[1]);
				localActor.setTileX(MathUtil.parseInt(arrayOfString2[2]));
				localActor.setKind(MathUtil.parseInt(arrayOfString2[3]));
				localActor.setTileY(MathUtil.parseInt(arrayOfString2[4]));
				localActor.setAvatar(arrayOfString2[5]);
				localActor.putAttribute(String.valueOf(870), arrayOfString2[6]);
				// Builds the override line: the green attribute, a space, the actor's image, then
				// its display name, which is wrapped in yellow only when the owner id equals
				// WorldScene.refreshLevel().
				StringBuffer localStringBuffer = new StringBuffer();
				localStringBuffer.append("[c=00ff00]");
				localStringBuffer.append(localActor.getAttribute(String.valueOf(870)));
				localStringBuffer.append("[/c]");
				localStringBuffer.append(" ");
				localStringBuffer.append(new StringBuffer().append("[i=3]").append(localActor.getImagePath()).append("[/i]")
						.toString());
				// highlight the current player's own entry
				if (localActor.getOwnerId() == WorldScene.refreshLevel())
					localStringBuffer.append("[c=ffff00]");
				localStringBuffer.append(localActor.getDisplayName());
				if (localActor.getOwnerId() == WorldScene.refreshLevel())
					localStringBuffer.append("[/c]");
				localActor.setOverride(localStringBuffer.toString());
				localVector.addElement(localActor);
			}

			this.dispatcher.onEvent(870, localVector);
		} else {
			this.dispatcher.onEvent(870, null);
		}
	}

	/**
	 * Top-level fields are 0 code, 1 label, 2 size and 3 the slot list. Each slot record splits on
	 * "`B3#" into 0 slot j, 1 rank k, 2 index m, 3 name, 4 quantity n, 5 price i1 and 6 image
	 * name. The method raises event 871 with the group, or with null when the top-level split
	 * yields nothing.
	 */
	private void showTradeDetail(String paramString) {
		String[] arrayOfString1 = TextHelper.splitString(paramString, "`B1!");

		if (arrayOfString1.length > 0) {
			SlotGroup localSlotGroup = new SlotGroup();
			localSlotGroup.setCode(MathUtil.parseInt(arrayOfString1[0]));
			localSlotGroup.setLabel(arrayOfString1[1]);
			localSlotGroup.setSize(MathUtil.parseInt(arrayOfString1[2]));

			String[] arrayOfString2 = TextHelper.splitString(arrayOfString1[3], "`B2@");

			if ((arrayOfString2 != null) && (arrayOfString2.length > 0)) {
				// Five fixed slots, so every j must be 0 to 4; slots the payload does not name
				// stay null, and setSlots is called only when the list is non-empty.
				ItemData[] arrayOfItemData = new ItemData[5];
				for (int i = 0; i < arrayOfString2.length; i++) {
					String[] arrayOfString3 = TextHelper.splitString(arrayOfString2[i], "`B3#");

					int j = MathUtil.parseInt(arrayOfString3[0]);
					int k = MathUtil.parseInt(arrayOfString3[1]);
					int m = MathUtil.parseInt(arrayOfString3[2]);
					String str1 = arrayOfString3[3];
					int n = MathUtil.parseInt(arrayOfString3[4]);

					int i1 = MathUtil.parseInt(arrayOfString3[5]);

					String str2 = arrayOfString3[6];

					// Rank 3 turns the image name into a role path, so "abc" becomes
					// "role/abc.hf"; other ranks keep it unchanged.
					if (k == 3)
						str2 = new StringBuffer().append("role/").append(str2).append(".hf").toString();
					StringBuffer localStringBuffer = new StringBuffer();
					// The unit price line is added only when the group size is 0; the quantity and
					// name lines are always added.
					if (localSlotGroup.getSize() == 0) {
						localStringBuffer.append(new StringBuffer()
								.append(" [c=ccb204]出售单价：[/c][i=3]r/y.hf[/i][n=9]").append(i1).append("[/n]").toString());
						localStringBuffer.append(TextHelper.lineBreak);
					}
					localStringBuffer.append(" [c=ccb204]出售数量：[/c][c=ffff00]");
					localStringBuffer.append(n);
					localStringBuffer.append("[/c]个");
					localStringBuffer.append(TextHelper.lineBreak);
					localStringBuffer.append(" [c=ccb204]名称：[/c]");
					localStringBuffer.append(str1);
					// The text is wrapped to the screen width minus 36 pixels (20 + 16).
					ItemData localItemData = new ItemData(Window.getScreenWidth() - 20 - 16, localStringBuffer.toString(),
							1, false);
					localItemData.setIndex(m);
					localItemData.setRank(k);
					localItemData.setWeight(i1);
					localItemData.setLevel(n);
					localItemData.setTitle(str2);
					// Count is always 1 here, unlike showRewardList, where count carries the
					// record's first field.
					localItemData.setCount(1);

					arrayOfItemData[j] = localItemData;
				}
				localSlotGroup.setSlots(arrayOfItemData);
			}

			this.dispatcher.onEvent(871, localSlotGroup);
		} else {
			this.dispatcher.onEvent(871, null);
		}
	}

	/**
	 * Does no splitting: every top-level separator becomes a line break, and event 872 fires even
	 * for an empty payload.
	 */
	private void showTextPage(String paramString) {
		String str = TextHelper.replaceAll(paramString, "`B1!", String.valueOf(TextHelper.lineBreak));

		this.dispatcher.onEvent(872, str);
	}

	/**
	 * Uses the same slot record layout and five-slot rule as showTradeDetail, but the top level
	 * shifts: label 0, size 1, list 2, with no code. The quantity line has no unit suffix, and the
	 * result goes out as event 875, or null when the top-level split yields nothing.
	 */
	private void showSellList(String paramString) {
		String[] arrayOfString1 = TextHelper.splitString(paramString, "`B1!");

		if (arrayOfString1.length > 0) {
			SlotGroup localSlotGroup = new SlotGroup();
			localSlotGroup.setLabel(arrayOfString1[0]);
			localSlotGroup.setSize(MathUtil.parseInt(arrayOfString1[1]));
			String[] arrayOfString2 = TextHelper.splitString(arrayOfString1[2], "`B2@");

			if ((arrayOfString2 != null) && (arrayOfString2.length > 0)) {
				ItemData[] arrayOfItemData = new ItemData[5];
				for (int i = 0; i < arrayOfString2.length; i++) {
					String[] arrayOfString3 = TextHelper.splitString(arrayOfString2[i], "`B3#");

					int j = MathUtil.parseInt(arrayOfString3[0]);
					int k = MathUtil.parseInt(arrayOfString3[1]);
					int m = MathUtil.parseInt(arrayOfString3[2]);
					String str1 = arrayOfString3[3];
					int n = MathUtil.parseInt(arrayOfString3[4]);

					int i1 = MathUtil.parseInt(arrayOfString3[5]);

					String str2 = arrayOfString3[6];

					if (k == 3)
						str2 = new StringBuffer().append("role/").append(str2).append(".hf").toString();
					StringBuffer localStringBuffer = new StringBuffer();
					if (localSlotGroup.getSize() == 0) {
						localStringBuffer.append(new StringBuffer()
								.append(" [c=ccb204]出售单价：[/c][i=3]r/y.hf[/i][n=9]").append(i1).append("[/n]").toString());
						localStringBuffer.append(TextHelper.lineBreak);
					}
					localStringBuffer.append(" [c=ccb204]出售数量：[/c][c=ffff00]");
					localStringBuffer.append(n);
					localStringBuffer.append("[/c]");
					localStringBuffer.append(TextHelper.lineBreak);
					localStringBuffer.append(" [c=ccb204]名称：[/c]");
					localStringBuffer.append(str1);
					ItemData localItemData = new ItemData(Window.getScreenWidth() - 20 - 16, localStringBuffer.toString(),
							1, false);
					localItemData.setIndex(m);
					localItemData.setRank(k);
					localItemData.setWeight(i1);
					localItemData.setLevel(n);
					localItemData.setTitle(str2);
					localItemData.setCount(1);

					arrayOfItemData[j] = localItemData;
				}
				localSlotGroup.setSlots(arrayOfItemData);
			}
			this.dispatcher.onEvent(875, localSlotGroup);
		} else {
			this.dispatcher.onEvent(875, null);
		}
	}

	/**
	 * Forwards the payload unchanged as event 880.
	 */
	private void showNotice(String paramString) {
		this.dispatcher.onEvent(880, paramString);
	}

	/**
	 * Parses entries like showShopList but with six fields, storing field 5 under the key "882"
	 * and building no display text. Event 882 fires only for a non-empty list; unlike
	 * showShopList, nothing is dispatched when the split yields nothing.
	 */
	private void showFriendList(String paramString) {
		String[] arrayOfString1 = TextHelper.splitString(paramString, "`B1!");

		if ((arrayOfString1 != null) && (arrayOfString1.length > 0)) {
			Vector<Actor> localVector = new Vector<Actor>(arrayOfString1.length, 4);

			for (int i = 0; i < arrayOfString1.length; i++) {
				String[] arrayOfString2 = TextHelper.splitString(arrayOfString1[i], "`B2@");

				int j = MathUtil.parseInt(arrayOfString2[0]);

				Actor localActor = new Actor();
				localActor.setOwnerId(j);
				localActor.setName(arrayOfString2[1]);
				localActor.setTileX(MathUtil.parseInt(arrayOfString2[2]));
				localActor.setKind(MathUtil.parseInt(arrayOfString2[3]));
				localActor.setTileY(MathUtil.parseInt(arrayOfString2[4]));
				localActor.putAttribute(String.valueOf(882), arrayOfString2[5]);
				localVector.addElement(localActor);
			}

			this.dispatcher.onEvent(882, localVector);
		}
	}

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
                if (item.getCount() == WorldScene.refreshLevel()) {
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
            GameScreen.player.setRare(true);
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
     * Expects at least four entries: mode, latest version, download URL and the update notice. The
     * version and URL are stored in static GameScreen fields before the notice is shown, so they
     * are already set when its OK key opens the download.
     */
    private void handleConnectInfo(String text) {
        String[] entries = TextHelper.splitString(text, "`B1!");
        if (entries.length > 0) {
            int mode = MathUtil.parseInt(entries[0]);
            GameScreen.latestVersion = entries[1];
            GameScreen.downloadUrl = entries[2];
            String notice = entries[3];
            // Mode 1 shows dialog type 80 (the update may be skipped), any other mode type 81 (the
            // update is required).
            this.state.showPrompt(notice, mode == 1 ? 80 : 81);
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
        WorldScene.addMessage(text);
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
                    // Field 1 picks the class. Type 1 creates a game.sprite.Unit and reads fields 23 and 24
                    // when more than 23 fields are present. Every other type creates a
                    // CharacterRole.
                    if (MathUtil.parseInt(fields[1]) == 1) {
                        ally = new game.sprite.Unit(0, 0);
                        if (fields.length > 23) {
                            ((game.sprite.Unit) ally).setBonus2(MathUtil.parseInt(fields[23]));
                            ((game.sprite.Unit) ally).setNameText(fields[24]);
                        }
                    } else {
                        ally = new CharacterRole(0, 0);
                    }

                    ally.clearFlags();
                    ally.setId(MathUtil.parseInt(fields[0]));
                    ally.setDepth2(MathUtil.parseInt(fields[2]));
                    ally.onItemSelected(fields[3]);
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
                    ally.setLabel(fields[19]);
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
                        ResourceLoader.load(frameNames, ally.getRequiredPaths(), true, 2);
                    } else if (MathUtil.parseInt(fields[1]) == 1) {
                        ResourceLoader.load((game.sprite.Unit) ally, true, 2);
                    } else {
                        ResourceLoader.load((CharacterRole) ally, true, 2);
                    }
                    ally.loadStanceSprite(GameScreen.skillEffects[0], true);
                    // Type-2 allies take their sprites from the deputy whose key is their owner
                    // id. If no deputy matches, the sprites are set to null.
                    if (ally.getSpriteType() == 2) {
                        Actor2 deputy = (CharacterRole) GameScreen.deputyList.get(String.valueOf(ally.getId()));
                        GameState[] spriteSource = null;
                        if (deputy != null) {
                            spriteSource = deputy.getSprites();
                        }

                        ally.setSprites(spriteSource);
                    }

                    scene.addPlayerUnit(ally);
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
                            ((game.sprite.Unit) enemy).setBonus2(MathUtil.parseInt(fields[23]));
                            ((game.sprite.Unit) enemy).setNameText(fields[24]);
                        }
                    } else {
                        enemy = new CharacterRole(21, 38);
                    }

                    enemy.clearFlags();
                    enemy.setId(MathUtil.parseInt(fields[0]));
                    enemy.setDepth2(MathUtil.parseInt(fields[2]));
                    enemy.onItemSelected(fields[3]);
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
                    enemy.setLabel(fields[19]);
                    enemy.setState(MathUtil.parseInt(fields[20]));
                    enemy.onStep(MathUtil.parseInt(fields[21]));
                    enemy.setPaused2(MathUtil.parseInt(fields[22]) == 1);
                    if (enemy.getSpirit() == 0) {
                        enemy.setInvincible(true);
                    }

                    if (fields[12] != null && !fields[12].equals("") && !fields[12].equals("null")) {
                        String[] frameNames = TextHelper.splitString(fields[12], "|");
                        enemy.setFrameNames(frameNames);
                        ResourceLoader.load(frameNames, enemy.getRequiredPaths(), true, 3);
                    } else if (MathUtil.parseInt(fields[1]) == 1) {
                        // Only type-1 enemies without frame names get an entry in the offline
                        // cache.
                        String cacheKey = String.valueOf(targetOwner);
                        if (fields.length > 23) {
                            teamId = MathUtil.parseInt(fields[23]);
                        }

                        // Players from another team are keyed as "team_owner".
                        if (teamId != 0 && teamId != GameScreen.player.getServerId()) {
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
                            actorInfo.setAvatar(enemy.getLabel2());
                            GameScreen.offlineCache.put(cacheKey, actorInfo);
                        }

                        if (fields.length > 23) {
                            actorInfo.setTeam(teamId);
                            actorInfo.setNickname(fields[24]);
                        }

                        ResourceLoader.load((game.sprite.Unit) enemy, true, 3);
                    } else {
                        ResourceLoader.load((CharacterRole) enemy, true, 3);
                    }
                    enemy.loadStanceSprite(GameScreen.skillEffects[0], true);
                    scene.addEnemyUnit(enemy);
                }
            }

            // The history key follows the same team-prefix rule as the cache key. The stored chat
            // file is looked up by session level and owner only, for example "5_42", with no team
            // prefix.
            scene.setOpponentId(targetOwner);
            String targetKey = String.valueOf(targetOwner);
            if (teamId != 0 && teamId != GameScreen.player.getServerId()) {
                targetKey = String.valueOf(teamId) + "_" + targetKey;
            }

            // Chat history is loaded from storage only once per key. After that the in-memory
            // Vector is reused.
            Vector messageList = (Vector) GameScreen.messageHistory.get(targetKey);
            if (messageList == null) {
                messageList = new Vector(4, 4);
                byte[] historyData = ResourceStore.loadPChat(String.valueOf(WorldScene.refreshLevel()) + "_" + String.valueOf(targetOwner));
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
            GameScreen.soundPlayer.setPanelVisible(true, true);
            // While the current panel is at depth 400 (the map loading screen), the scene goes to
            // the dispatcher as event 2012. Otherwise it is pushed as the current panel.
            if (this.state.getItemList().getStackSize() == 400) {
                this.dispatcher.onEvent(2012, scene);
            } else {
                this.state.getItemList().pushPanel(scene);
            }
        }

    }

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
                // builds a game.sprite.Unit; any other value builds a CharacterRole.
                String[] enemyStr = TextHelper.splitString(fields[7], "`B3#");
                if (enemyStr != null && enemyStr.length > 0)
                {
                    Actor2 role = null;
                    if (MathUtil.parseInt(enemyStr[1]) == 1)
                    {
                        role = new game.sprite.Unit(0, 0);
                    }
                    else
                    {
                        role = new CharacterRole(0, 0);
                    }
                    role.setId(MathUtil.parseInt(enemyStr[0]));
                    role.setDepth2(MathUtil.parseInt(enemyStr[2]));
                    role.onItemSelected(enemyStr[3]);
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
                    role.setName(enemyStr[14]);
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
                        ResourceLoader.load(tm, role.getRequiredPaths(), true, 3);
                    }
                    else
                    {
                        if (MathUtil.parseInt(enemyStr[1]) == 1)
                        {
                            ResourceLoader.load((game.sprite.Unit)role, true, 3);
                        }
                        else
                        {
                            ResourceLoader.load((CharacterRole)role, true, 3);
                        }
                    }

                    // Every combatant also gets its stance sprite from the first entry of
                    // GameScreen.skillEffects, after its body sprite has been requested.
                    role.loadStanceSprite(GameScreen.skillEffects[0], true);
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
            Packet prize = (Packet)GameScreen.fameCache.get(String.valueOf(29));
            if (prize == null)
            {
                prize = new Packet();
                prize.setId(29);
            }
            prize.setSide(MathUtil.parseInt(fields[0]));
            // The expiry is the current time plus CountdownItem.timeOffset plus 20000 ms. With an
            // offset of 0 that is twenty seconds from now.
            prize.setProtectEndTime(System.currentTimeMillis() + CountdownItem.timeOffset + 20000L);
            GameScreen.fameCache.put(String.valueOf(29), prize);
            // The tip is refreshed only after the packet is put back, so it reads the new status
            // and expiry.
            WorldScene.refreshArenaStatus();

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
                // balanced. Only the row whose owner id equals WorldScene.refreshLevel() is shown in
                // yellow.
                if (actor.getOwnerId() == WorldScene.refreshLevel())
                {
                    buff.append("[c=ffff00]");
                }
                buff.append(actor.getDisplayName());
                if (actor.getOwnerId() == WorldScene.refreshLevel())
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
            Packet prizes = (Packet)GameScreen.fameCache.get(String.valueOf(29));
            if (prizes == null)
            {
                prizes = new Packet();
                prizes.setId(29);
            }
            prizes.setBlocks(blocks);
            GameScreen.fameCache.put(String.valueOf(29), prizes);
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
            Packet prize = (Packet)GameScreen.fameCache.get(String.valueOf(29));
            if (prize == null)
            {
                prize = new Packet();
                prize.setId(29);
            }
            prize.setNotice(buff.toString());
            GameScreen.fameCache.put(String.valueOf(29), prize);
            WorldScene.refreshArenaStatus();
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
            GameScreen.putAction(String.valueOf(2024), buff.toString());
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
            Packet prize = (Packet)GameScreen.fameCache.get(String.valueOf(74));
            if (prize == null)
            {
                prize = new Packet();
                prize.setId(74);
            }
            prize.setSide(MathUtil.parseInt(fields[0]));
            prize.setProtectEndTime(System.currentTimeMillis() + CountdownItem.timeOffset + 20000L);
            GameScreen.fameCache.put(String.valueOf(74), prize);
            WorldScene.refreshCrossArenaStatus();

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
                // not. GameScreen.player is read only when the team is nonzero, because of the
                // short-circuit.
                if ((actor.getTeam() == 0 || actor.getTeam() == GameScreen.player.getServerId())
                        && actor.getOwnerId() == WorldScene.refreshLevel())
                {
                    buff.append("[c=ffff00]");
                }
                buff.append(actor.getDisplayName());
                if ((actor.getTeam() == 0 || actor.getTeam() == GameScreen.player.getServerId())
                        && actor.getOwnerId() == WorldScene.refreshLevel())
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
            Packet prizes = (Packet)GameScreen.fameCache.get(String.valueOf(74));
            if (prizes == null)
            {
                prizes = new Packet();
                prizes.setId(74);
            }
            prizes.setBlocks(blocks);
            GameScreen.fameCache.put(String.valueOf(74), prizes);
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
            Packet prize = (Packet)GameScreen.fameCache.get(String.valueOf(74));
            if (prize == null)
            {
                prize = new Packet();
                prize.setId(74);
            }
            prize.setNotice(buff.toString());
            GameScreen.fameCache.put(String.valueOf(74), prize);
            WorldScene.refreshCrossArenaStatus();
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
   * Sends the message as event 1000, disconnects from the server and then sets loggingOut on the
   * screen.
   */
  private void showErrorAndExit (String text)
  {
    this.dispatcher.onEvent(1000, text);
    GameScreen.getNetwork().disconnect();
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
    role.setTileY(WorldScene.getPlayer().getY());
    role.setAvatar(WorldScene.getPlayer().getLabel2());
    role.setTileX(WorldScene.getPlayer().getX());
    role.setKind(WorldScene.getPlayer().getKind());
    role.setRoleName(WorldScene.getPlayer().getName());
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
    this.state.showMessage(text, 11);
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
      this.state.showMessage("您已经被移出队伍", 11);
      GameScreen.soundPlayer.play(
          0, false, false);
      // New objects are assigned rather than the old ones cleared, so anything still holding the
      // old Vector or ArrayMap keeps its contents.
      GameScreen.friendGroupList = new Vector(4, 4);
      GameScreen.groupCache = new ArrayMap(5, 4);
      GameScreen.recentMessages[4] = new Vector(4, 4);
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
        this.state.showMessage(role.getDisplayName() + "已被移出队伍", 11);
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
      this.state.showMessage("您已离开队伍", 11);
      GameScreen.soundPlayer.play(
          0, false, false);
      GameScreen.friendGroupList = new Vector(4, 4);
      GameScreen.groupCache = new ArrayMap(5, 4);
      GameScreen.recentMessages[4] = new Vector(4, 4);
      GameScreen.groupState = 0;
      this.dispatcher.onEvent(6007, "0");
    }
    else
    {
      Actor role = (Actor) GameScreen.groupCache
          .get(String.valueOf(roleId));
      if (role != null)
      {
        this.state.showMessage(role.getDisplayName() + "离开队伍", 11);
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
      this.state.showMessage(text, 11);
    }
    // 重置队伍状态
    GameScreen.flagOn = false;
    GameScreen.soundPlayer.play(0, false, false);
    GameScreen.friendGroupList = new Vector(4, 4);
    GameScreen.groupCache = new ArrayMap(5, 4);
    GameScreen.recentMessages[4] = new Vector(4, 4);
    this.dispatcher.onEvent(6008, null);
  }

  private void showWarning (String text)
  {
    GameScreen.soundPlayer.play(1, false, false);
    this.state.showMessage(text, 11);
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
        countdownEvent.setId(37);
      }
      // 战场国家
      countdownEvent.setCountry(MathUtil.parseInt(texthelpers[0]));
      // 显示时间(15秒)
      countdownEvent.setEndTime(System.currentTimeMillis() + CountdownItem.timeOffset
          + 15 * 1000);
      // The packet is stored before refreshEventTip29 runs, so a newly created packet is already
      // in the cache at that point.
      GameScreen.fameCache.put(String.valueOf(37), countdownEvent);
      WorldScene.refreshArenaStatus();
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
        countdownEvent.setId(37);
      }
      countdownEvent.setBlocks(crowningList);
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
        countdownEvent.setId(37);
      }
      RichTextBlock buttonAction = new RichTextBlock(
          Window.getScreenWidth() - 10,
          buffer.toString(), 1,false);
      countdownEvent.setTitleBlock(buttonAction);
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
        countdownEvent.setId(38);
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
        countdownEvent.setEntries(texthelper);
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
      WorldScene.getPlayer().setPosition(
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
        countdownEvent.setId(38);
      }
      // 时长
      countdownEvent.setRemainingTime(endTime - beginTime);
      // 结束时间
      countdownEvent.setEndTime(endTime);
      GameScreen.fameCache.put(String.valueOf(38), countdownEvent);
      if (stateId == 0)
      {
        // 标记开赛
        countdownEvent.setSide(1);
        WorldScene.addMessage("离军团战决赛打响"
            + TextHelper.lineBreak
            + "还有"
            + TextHelper.formatTime(countdownEvent.getRemainingTime(),
                "mm:ss"));
      }
      else if (stateId == 1)
      {
        // 标记结束
        countdownEvent.setSide(2);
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
	
	/**
	 * Runs only when the current map id is 38. The payload is one number compared with the
	 * player's own guild id: if they match, the player's flag was destroyed and the message
	 * announces the other side's win; otherwise it announces the player's win. For example, text
	 * "12" with guild id 12 posts the defeat message.
	 */
	private void showBattleResult(String text) {
		if (WorldScene.map.getId() != 38) {
			return;
		}
		if (MathUtil.parseInt(text) == GameScreen.guild.getId()) {
			WorldScene.addMessage(new StringBuffer().append("我方军旗已被摧毁！")
					.append(TextHelper.lineBreak).append(" [c=ffff00]对方获胜！[/c]").toString());
		} else {
			WorldScene.addMessage(new StringBuffer().append("对方军旗已被摧毁！")
					.append(TextHelper.lineBreak).append(" [c=ffff00]我方获胜！[/c]").toString());
		}
		// Reached only after a result message has been posted, so close() never runs on other
		// maps.
		state.exitApp();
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
			if (leftGuild == GameScreen.guild.getId()) {
				buffer.append("[c=ffff00]");
			}
			buffer.append(parts[1]);
			buffer.append("(");
			buffer.append(parts[2]);
			buffer.append("人");
			buffer.append(parts[3]);
			buffer.append("胜)");
			if (leftGuild == GameScreen.guild.getId()) {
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
			if (rightGuild == GameScreen.guild.getId()) {
				buffer.append("[c=ffff00]");
			}
			buffer.append(parts[6]);
			buffer.append("(");
			buffer.append(parts[7]);
			buffer.append("人");
			buffer.append(parts[8]);
			buffer.append("胜)");
			if (rightGuild == GameScreen.guild.getId()) {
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
			// with setBlocks, while showMyRecord sets the line under it with setTitleBlock.
			Packet packet = (Packet)GameScreen.fameCache.get(String.valueOf(38));
			if (packet == null) {
				packet = new Packet();
				packet.setId(38);
			}
			packet.setBlocks(summary);
			GameScreen.fameCache.put(String.valueOf(38), packet);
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
			Packet packet = (Packet)GameScreen.fameCache.get(String.valueOf(38));
			if (packet == null) {
				packet = new Packet();
				packet.setId(38);
			}
			// A countdown is appended only when the packet already has a nonzero time left. The
			// packet's state 1 or 2 picks the wording that follows the number.
			if (packet.getEndTime() != 0L) {
				record.append(" [t]");
				record.append(packet.getEndTime());
				if (packet.getSide() == 1) {
					record.append(",开始倒数,等待开战中,[/t]");
				} else if (packet.getSide() == 2) {
					record.append(",结束倒数,等待结束中,[/t]");
				}
			}
			// Shown under the versus summary stored on packet "38", replacing the previous record line.
			packet.setTitleBlock(new RichTextBlock(Window.getScreenWidth() - 10, record.toString(), 1, false));
			GameScreen.fameCache.put(String.valueOf(38), packet);
		}
	}
	
	/**
	 * parts[0] and parts[1] place the player; the player's life span is copied from the guild
	 * record.
	 */
	private void focusOnSite(String text) {
		String[] parts = TextHelper.splitString(text, argSeparator);
		game.sprite.Unit player = WorldScene.getPlayer();
		player.setPosition(MathUtil.parseInt(parts[0]), MathUtil.parseInt(parts[1]));
		player.setCamp(GameScreen.guild.getCamp());
		WorldScene.centerCamera(MathUtil.parseInt(parts[0]), MathUtil.parseInt(parts[1]));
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
				entry.setId(MathUtil.parseInt(fields[1]));
				entry.setName(fields[2]);
				entry.putAttribute(String.valueOf(6080), fields[0]);
				StringBuffer label = new StringBuffer();
				label.append("[c=ffff00]");
				label.append(new StringBuffer().append("第").append(fields[0]).append("名").toString());
				label.append("[/c] ");
				// Checks the guild for null first; the matching row is yellow and every other row
				// is green.
				if (GameScreen.guild != null && entry.getId() == GameScreen.guild.getId()) {
					label.append("[c=ffff00]");
				} else {
					label.append("[c=00ff00]");
				}
				label.append(entry.getName());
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
	 * GameScreen.iconSprite, so when both are found the sprite ends up built from the second one.
	 */
	private void showMapLayer(String text) {
		String[] parts = TextHelper.splitString(text, argSeparator);
		if (parts != null && parts.length == 2) {
			for (int i = 0; i < parts.length; i++) {
				int id = MathUtil.parseInt(parts[i]);
				game.sprite.Unit unit = (game.sprite.Unit)WorldScene.localPlayers.get(String.valueOf(id));
				if (unit != null) {
					GameScreen.iconSprite = new game.sprite.Sprite(0, 0);
					GameScreen.iconSprite.setProperty(unit.getId(), unit.getName());
					GameScreen.iconSprite.loadFrames("m/yh", "m/yh", true);
					GameScreen.iconSprite.setEnabled(true);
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
					// The seat label comes from GameScreen.numerals, indexed by seat position, so that
					// table needs an entry for every seat sent.
					prefix.append(GameScreen.numerals[i]);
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
						EventPage.pendingFlag = MathUtil.parseInt(parts[2]);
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
			BattleEngine.how = new int[parts.length];
			BattleEngine.him = new int[parts.length];
			for (int i = 0; i < parts.length; i++) {
				String[] fields = TextHelper.splitString(parts[i], "`B2@");
				BattleEngine.how[i] = MathUtil.parseInt(fields[0]);
				BattleEngine.him[i] = MathUtil.parseInt(fields[1]);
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
		Packet packet = (Packet)GameScreen.fameCache.get(String.valueOf(25));
		if (packet == null) {
			packet = new Packet();
			packet.setId(25);
		}
		packet.setTargetId(battleId);
		packet.setNotice(parts[2]);
		packet.setSide(MathUtil.parseInt(parts[1]));
		GameScreen.fameCache.put(String.valueOf(25), packet);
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
			Packet packet = (Packet)GameScreen.fameCache.get(String.valueOf(25));
			if (packet == null) {
				packet = new Packet();
				packet.setId(25);
			}
			// setItems puts in the title line first, then the personal line is added after it.
			packet.setBlocks(blocks);
			StringBuffer body = new StringBuffer();
			// The packet's state picks the player's side label: state 1 shows 曹 and any other
			// state shows 孙刘.
			body.append(new StringBuffer().append("我").append(packet.getSide() == 1 ? "([c=cccccc]曹[/c])" : "([c=cccccc]孙刘[/c])").append("的战功：[c=00ff00]").toString());
			body.append(parts[3]);
			body.append(new StringBuffer().append("[/c] [c=ffff00]第").append(parts[4]).append("名[/c]").toString());
			packet.setTitleBlock(new RichTextBlock(Window.getScreenWidth() - 10, body.toString(), 1, false));
			GameScreen.fameCache.put(String.valueOf(25), packet);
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

    private void sendWarResults(String data) {
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0) {	
    		Vector packets =new Vector(first.length, 4);
    		for(int i = 0;i<first.length;i++) {
    			String[] second = TextHelper.splitString(first[i], "`B2@");
    			int objId = MathUtil.parseInt(second[0]);
    	    	
    			Actor man = new Actor();
    			man.setOwnerId(objId);
    			man.setName(second[1]);
    			man.setKind(MathUtil.parseInt(second[2]));
    			man.setTileX(MathUtil.parseInt(second[3]));
    			man.setTileY(MathUtil.parseInt(second[4]));
    			man.setAvatar(second[5]);
    			man.putAttribute("6178_1", second[6]);
    			man.putAttribute("6178_2", second[7]);
    	
    			if(MathUtil.parseInt(second[6]) == 1){
    				man.setPrefix("[c=ff4800]战胜 [/c]");
    			} else {
    				man.setPrefix("[c=d3d3d3]败给 [/c]");
    			}
    			man.setSuffix("[c=ffff00](战功" + second[7] + "分)[/c]");
    			packets.addElement(man);	
    		}
			this.dispatcher.onEvent(6178, packets);    		
    	} else {
			this.dispatcher.onEvent(6178, null);    		
    	}	
    }

    // Updates the account's location and recenters the camera
    private void applyTerritoryChange(String data){
    	String[] info = TextHelper.splitString(data, "`B1!");
    	WorldScene.getPlayer().setPosition(MathUtil.parseInt(info[0]), MathUtil.parseInt(info[1]));
    	WorldScene.centerCamera(MathUtil.parseInt(info[0]), MathUtil.parseInt(info[1]));
    }

    private void notifyCrossZoneWar(String data) {
    	String[] first = TextHelper.splitString(data, "`B1!");
    	int cityId = MathUtil.parseInt(first[0]);
    	String cityName = first[2];

    	Packet t = (Packet) GameScreen.fameCache.get(String.valueOf(75));
    	if(t == null){
    		t = new Packet();
    		t.setId(75);
    	}
    	t.setTargetId(cityId);
    	t.setNotice(first[2]);
    	t.setSide(MathUtil.parseInt(first[1]));
    	GameScreen.fameCache.put(String.valueOf(75), t);

    	StringBuffer strBuf = new StringBuffer();
    	strBuf.append("[c=00ff00]跨区征服战已经打响！冲啊！攻打敌方军旗！[/c]");
    	WorldScene.addMessage(strBuf.toString());
    	this.dispatcher.onEvent(106170, first[3]);
    }
    
    private void sendWinRewards(String data) {
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0) {	
    		Vector packets =new Vector(first.length, 4);
    		for(int i = 0;i<first.length;i++){
    			String[] second = TextHelper.splitString(first[i], "`B2@");
    			Actor man = new Actor();

    			man.setTeam(MathUtil.parseInt(second[0]));
    			man.setNickname(second[1]);
    			man.setOwnerId(MathUtil.parseInt(second[2]));
    			man.setName(second[3]);
    			man.setKind(MathUtil.parseInt(second[4]));
    			man.setTileX(MathUtil.parseInt(second[5]));
    			man.setTileY(MathUtil.parseInt(second[6]));
    			man.setAvatar(second[7]);

    			if(!second[8].equals("")) {
    				man.putAttribute("106171", second[8]);
    				man.setSuffix("[c=ffff00](战胜可得" + second[8] + "分)[/c]");
    			}
		    	
    			packets.addElement(man);
    		}
			this.dispatcher.onEvent(106171, packets);    		
    	} else {
			this.dispatcher.onEvent(106171, null);    		
    	}
    }

    private void broadcastBattleResult(String msg) {
    	String[] first = TextHelper.splitString(msg, "`B1!");
    	if(first != null && first.length > 0){
    		StringBuffer strBuf = new StringBuffer();
    		strBuf.append("[c=ffff00]" + first[0] + "[/c][c=00ff00]");
    		strBuf.append(first[1]);
    		strBuf.append("[/c][c=ffff00]胜[/c]");
    		strBuf.append(" [c=ff0000]VS[/c] ");
    		strBuf.append("[c=ffff00]" + first[2] + "[/c][c=00ff00]");
    		strBuf.append(first[3]);
    		strBuf.append("[/c][c=ffff00]胜[/c]");
    		RichTextBlock[] txts = new RichTextBlock[1];
    		txts[0] = new RichTextBlock(Window.getScreenWidth() - 10, strBuf.toString(), 1, false);
    		Packet t = (Packet) GameScreen.fameCache.get(String.valueOf(75));
			if(t == null){
				t = new Packet();
				t.setId(75);
			}
    		t.setBlocks(txts);
    		
    		StringBuffer stand = new StringBuffer();
    		stand.append("我" + (t.getSide() == 1? "(" + "[c=cccccc]曹[/c]" + ")" : "(" + "[c=cccccc]孙刘[/c]" + ")") +  "的战功：[c=00ff00]" + first[5] + "[/c] [c=ffff00]第" + first[6] + "名[/c]");
    		t.setTitleBlock(new RichTextBlock(Window.getScreenWidth() - 10, stand.toString(), 1, false));
			
    		GameScreen.fameCache.put(String.valueOf(75), t);
    	}
    }

    private void sendBattleScores(String data){
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0) {	
    		Vector packets =new Vector(first.length, 4);
    		for(int i = 0;i<first.length;i++) {
    			String[] second = TextHelper.splitString(first[i], "`B2@");
    			
    			Actor man = new Actor();

    			man.setTeam(MathUtil.parseInt(second[0]));
    			man.setNickname(second[1]);
    			man.setOwnerId(MathUtil.parseInt(second[2]));
    			man.setName(second[3]);
    			man.setKind(MathUtil.parseInt(second[4]));
    			man.setTileX(MathUtil.parseInt(second[5]));
    			man.setTileY(MathUtil.parseInt(second[6]));
    			man.setAvatar(second[7]);
    			man.putAttribute("106176", second[8]);
    			man.setSuffix("[c=ffff00](战功" + second[8] + "分)[/c]");
    			packets.addElement(man);
    		}
			this.dispatcher.onEvent(106176, packets);    		
    	} else {
			this.dispatcher.onEvent(106176, null);    		
    	}
    }

    private void sendMatchLines(String data){
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0) {	
    		Vector packets =new Vector(first.length, 4);
    		for(int i = 0;i<first.length;i++){
    			String[] second = TextHelper.splitString(first[i], "`B2@");
    			StringBuffer n = new StringBuffer();
    			n.append("[i=3]" + TextHelper.buildRoleId(MathUtil.parseInt(second[4]), MathUtil.parseInt(second[5]), MathUtil.parseInt(second[6])) + "_h.hf" +  "[/i]");
    			if(MathUtil.parseInt(second[2]) == WorldScene.refreshLevel())
    				n.append("[c=ffff00]");
    			if(!second[1].equals(""))
    				n.append("<").append(second[1].substring(0, 1)).append(">");
    			n.append(second[3]);
    			if(MathUtil.parseInt(second[2]) == WorldScene.refreshLevel())
    				n.append("[/c]");
    			n.append("[l]" + MathUtil.parseInt(second[5]) + "," + MathUtil.parseInt(second[6]) + ",[/l]");

    			n.append(" [i=3]r/vs.hf[/i] ");
    			n.append("[i=3]" + TextHelper.buildRoleId(MathUtil.parseInt(second[12]), MathUtil.parseInt(second[13]), MathUtil.parseInt(second[14])) +"_h.hf" +  "[/i]");
    			if(MathUtil.parseInt(second[10]) == WorldScene.refreshLevel())
    				n.append("[c=ffff00]");
    			n.append(second[11]);
    			if(MathUtil.parseInt(second[10]) == WorldScene.refreshLevel())
    				n.append("[/c]");
    			if(!second[9].equals(""))
    				n.append("<").append(second[9].substring(0, 1)).append(">");
    			n.append("[l]" + MathUtil.parseInt(second[13]) + "," + MathUtil.parseInt(second[14]) + ",[/l]");
		    	
    			packets.addElement(n.toString());
    		}
			this.dispatcher.onEvent(106177, packets);    		
    	} else {
			this.dispatcher.onEvent(106177, null);    		
    	}
	}

    private void sendDuelRecords(String data){
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0){	
    		Vector packets =new Vector(first.length, 4);
    		for(int i = 0;i<first.length;i++) {
    			String[] second = TextHelper.splitString(first[i], "`B2@");
    			
    			Actor man = new Actor();

    			man.setTeam(MathUtil.parseInt(second[0]));
    			man.setNickname(second[1]);
    			man.setOwnerId(MathUtil.parseInt(second[2]));
    			man.setName(second[3]);
    			man.setKind(MathUtil.parseInt(second[4]));
    			man.setTileX(MathUtil.parseInt(second[5]));
    			man.setTileY(MathUtil.parseInt(second[6]));
    			man.setAvatar(second[7]);

    			man.putAttribute("106178_1", second[8]);
    			man.putAttribute("106178_2", second[9]);
    			if(MathUtil.parseInt(second[8]) == 1){
    				man.setPrefix("[c=ff4800]战胜 [/c]");
    			} else{
    				man.setPrefix("[c=d3d3d3]败给 [/c]");
    			}
    			man.setSuffix("[c=ffff00](战功" + second[9] + "分)[/c]");
    			packets.addElement(man);
    		}
			this.dispatcher.onEvent(106178, packets);    		
    	} else {
			this.dispatcher.onEvent(106178, null);    		
    	}
    }
	
    // Updates the account's location and recenters the camera
    private void applyCityChange(String data){
    	String[] info = TextHelper.splitString(data, "`B1!");
    	WorldScene.getPlayer().setPosition(MathUtil.parseInt(info[0]), MathUtil.parseInt(info[1]));
    	WorldScene.centerCamera(MathUtil.parseInt(info[0]), MathUtil.parseInt(info[1]));
    }

    private void sendMessageText(String data){
    	Packet t = (Packet) GameScreen.fameCache.get(String.valueOf(73));
    	if(t == null){
    		t = new Packet();
    		t.setId(73);
    	}
    	GameScreen.fameCache.put(String.valueOf(73), t);
    	this.dispatcher.onEvent(6200, data);
    }

    private void sendVictoryExp(String data){
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0) {	
    		Vector packets =new Vector(first.length, 4);
    		for(int i = 0;i<first.length;i++){
    			String[] second = TextHelper.splitString(first[i], "`B2@");
    			int objId = MathUtil.parseInt(second[0]);
    	    	
    			Actor man = new Actor();
    			man.setOwnerId(objId);
    			man.setKind(MathUtil.parseInt(second[1]));
    			man.setTileX(MathUtil.parseInt(second[2]));
    			man.setTileY(MathUtil.parseInt(second[3]));
    			man.putAttribute("6201", second[4]);
    			man.putAttribute("6201_fight", second[5]);
    			
    			if(second[5] != null && !second[5].equals("0"))
    				man.setPrefix("[m]att[/m]");
    			man.setSuffix("[c=ffff00](战胜可得[/c][c=00ff00]" + second[4] + "[/c][c=ffff00]经验)[/c]");
    			packets.addElement(man);	
       	
    		}
			this.dispatcher.onEvent(6201, packets);    		
    	} else {
			this.dispatcher.onEvent(6201, null);    		
    	}	
	}

    private void sendMatchSummaries(String data){
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0){	
    		Vector packets =new Vector(first.length, 4);
    		for(int i = 0;i<first.length;i++){
    			String[] second = TextHelper.splitString(first[i], "`B2@");
    			StringBuffer n = new StringBuffer();
    			n.append("[i=3]" + TextHelper.buildRoleId(MathUtil.parseInt(second[2]), MathUtil.parseInt(second[3]), MathUtil.parseInt(second[4])) + "_h.hf" +  "[/i]");
    			if(MathUtil.parseInt(second[0]) == WorldScene.refreshLevel())
    				n.append("[c=ffff00]");
    			n.append(second[1]);
    			if(MathUtil.parseInt(second[0]) == WorldScene.refreshLevel())
    				n.append("[/c]");
    			n.append("[l]" + MathUtil.parseInt(second[3]) + "," + MathUtil.parseInt(second[4]) + ",[/l]");

    			n.append(" [i=3]r/vs.hf[/i] ");
    			n.append("[i=3]" + TextHelper.buildRoleId(MathUtil.parseInt(second[8]), MathUtil.parseInt(second[9]), MathUtil.parseInt(second[10])) +"_h.hf" +  "[/i]");
    			if(MathUtil.parseInt(second[6]) == WorldScene.refreshLevel())
    				n.append("[c=ffff00]");
    			n.append(second[7]);
    			if(MathUtil.parseInt(second[6]) == WorldScene.refreshLevel())
    				n.append("[/c]");
    			n.append("[l]" + MathUtil.parseInt(second[9]) + "," + MathUtil.parseInt(second[10]) + ",[/l]");
		    	
    			packets.addElement(n.toString());
    		}
			this.dispatcher.onEvent(6203, packets);    		
    	} else{
			this.dispatcher.onEvent(6203, null);    		
    	}
    }

    private void sendDuelSummaries(String data) {
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0){	
    		Vector packets =new Vector(first.length, 4);
    		for(int i = 0;i<first.length;i++){
    			String[] second = TextHelper.splitString(first[i], "`B2@");
    			StringBuffer n = new StringBuffer();
    			n.append(" [c=ff4800]胜方[/c] ");
    			n.append("[i=3]" + TextHelper.buildRoleId(MathUtil.parseInt(second[2]), MathUtil.parseInt(second[3]), MathUtil.parseInt(second[4])) + "_h.hf" +  "[/i]");
    			if(MathUtil.parseInt(second[0]) == WorldScene.refreshLevel())
    				n.append("[c=ffff00]");
    			n.append(second[1]);
    			if(MathUtil.parseInt(second[0]) == WorldScene.refreshLevel())
    				n.append("[/c]");
    			n.append("[l]" + MathUtil.parseInt(second[3]) + "," + MathUtil.parseInt(second[4]) + ",[/l]");


    			n.append(TextHelper.lineBreak);
    			n.append("     [c=d3d3d3]败方[/c] ");
    			n.append("[i=3]" + TextHelper.buildRoleId(MathUtil.parseInt(second[8]), MathUtil.parseInt(second[9]), MathUtil.parseInt(second[10])) +"_h.hf" +  "[/i]");
    			if(MathUtil.parseInt(second[6]) == WorldScene.refreshLevel())
    				n.append("[c=ffff00]");
    			n.append(second[7]);
    			if(MathUtil.parseInt(second[6]) == WorldScene.refreshLevel())
    				n.append("[/c]");
    			n.append("[l]" + MathUtil.parseInt(second[9]) + "," + MathUtil.parseInt(second[10]) + ",[/l]");
		    	
    			packets.addElement(n.toString());
    		}
			this.dispatcher.onEvent(6205, packets);    		
    	}else{
			this.dispatcher.onEvent(6205, null);    		
    	}
    }

    private void showDailyVictory(String data){
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0 ){
    		StringBuffer strBuf = new StringBuffer();
    		Packet t = (Packet) GameScreen.fameCache.get(String.valueOf(73));
    		if(t == null){
    			t = new Packet();
    			t.setId(73);
    		}
    		strBuf.append("今日获胜[c=ffff00]" + first[0] + "[/c]场     获得[c=00ff00]" + first[1] +"[/c]经验");
    		t.setTitleBlock(new RichTextBlock(Window.getScreenWidth() - 10, strBuf.toString(), 1, false));
    		GameScreen.fameCache.put(String.valueOf(73), t);	    	
       	}
    }

    private void sendItemList(String data){
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0){	
    		Vector packets =new Vector(first.length, 4);
    		for(int i = 0;i<first.length;i++){
    			String[] second = TextHelper.splitString(first[i], "`B2@");
    			
    			Item it = new Item();
    			it.setCount(MathUtil.parseInt(second[0]));

    			StringBuffer strBuf = new StringBuffer();
 		    	it.setCount(MathUtil.parseInt(second[0]));
		    	int rank = MathUtil.parseInt(second[7]);

		    	it.setTotal(MathUtil.parseInt(second[3]));
		    	
		    	strBuf.append("[i=3]r/z.hf[/i][n=9]" + second[3] + "[/n]");
				strBuf.append("[i=3]" + second[5] + ".hf[/i]");

		    	if(it.getCount() == WorldScene.refreshLevel())
		    		strBuf.append("[c=ffff00]" + second[2] + "[/c]");
		    	else
		    		strBuf.append("[c=00ff00]" + second[2] + "[/c]");
    			if(rank == 2)
    				strBuf.append(TextHelper.rankTag(MathUtil.parseInt(second[8])));
    			strBuf.append("[l]" + second[6] + "[/l]");
		    	if(it.getCount() == WorldScene.refreshLevel())
		    		strBuf.append("[c=ffff00]" + second[1] + "[/c]");
		    	else
		    		strBuf.append("[c=ffffff]" + second[1] + "[/c]");
		    	it.setDescription(strBuf.toString());
    
		    	packets.addElement(it);
    		}
    		this.dispatcher.onEvent(6501, packets);    		
    	}else{
    		this.dispatcher.onEvent(6501, null);
    	}
    }

    private void sendStringData(String data){
    	this.dispatcher.onEvent(6502, data);
    }

    private void sendTeamIds(String data){
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0){
    		int[] members = new int[first.length];
    		for(int i = 0;i<first.length;i++){
    			members[i] = MathUtil.parseInt(first[i]);
    		}
    		this.dispatcher.onEvent(6506, members);
    	} else{
    		this.dispatcher.onEvent(6506, null);
    	}
    }

    private void sendMemberIds(String data){
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0){
    		int[] members = new int[first.length];
    		for(int i = 0;i<first.length;i++){
    			members[i] = MathUtil.parseInt(first[i]);
    		}
    		this.dispatcher.onEvent(6508, members);
    	}else{
    		this.dispatcher.onEvent(6508, null);
    	}
    }

    private void sendStringPayload(String data){
    	this.dispatcher.onEvent(6511, data);
    }

    private void sendTradeRecords(String data){
    	String[] first = TextHelper.splitString(data, "`B1!");
    	if(first != null && first.length > 0) {	
    		Vector packets =new Vector(first.length, 4);
    		for(int i = 0;i<first.length;i++){
    			String[] second = TextHelper.splitString(first[i], "`B2@");
    			
    			Item it = new Item();
    			it.setCount(MathUtil.parseInt(second[0]));

    			it.setCount(MathUtil.parseInt(second[0]));

    			int rank = MathUtil.parseInt(second[7]);
    			int side = MathUtil.parseInt(second[9]);

    			it.setTotal(MathUtil.parseInt(second[3]));

    			StringBuffer strBuf = new StringBuffer();
    			strBuf.append("[i=3]r/z.hf[/i][n=9]" + second[3] + "[/n]");
    			if(side == 1)
    				strBuf.append(" [c=64ff64]购入[/c] ");
    			else if(side == 0)
    				strBuf.append(" [c=ff6b6b]售出[/c] ");
    			strBuf.append("[i=3]" + second[5] + ".hf[/i]");
    			strBuf.append("[c=ffff00]" + second[2] + "[/c]");
    			if(rank == 2)
    				strBuf.append(TextHelper.rankTag(MathUtil.parseInt(second[8])));
    			strBuf.append("[l]" + second[6] + "[/l]");
    			if(side == 1)
    				strBuf.append(" [c=64ff64]卖家[/c] [c=ffff00]" + second[1] + "[/c]");
    			else if(side == 0)
    				strBuf.append(" [c=ff6b6b]买家[/c] [c=ffff00]" + second[1] + "[/c]");
		    	it.setDescription(strBuf.toString());
		    	packets.addElement(it);
		    	
    		}
    		this.dispatcher.onEvent(6512, packets);
    	}else{
    		this.dispatcher.onEvent(6512, null);
    	}
    }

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
            script.setNickname(duel[1]);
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
               script.setFrameNames(str);
               ResourceLoader.load(str, script.getRequiredPaths(), true, 2);
            } else {
               ResourceLoader.load(script, true, 2);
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
    * A payload of "1" passes true to WorldScene.getPlayer().setOnline; any other value, including text that is
    * not a number, passes whatever test against 1 gives for the parsed value. Event 8008 then
    * fires with no payload.
    */
   private void handleAutoFightFlag(String param) {
      // 设置挂机状态
      boolean offline = MathUtil.parseInt(param) == 1;
      WorldScene.getPlayer().setAutoFight(offline);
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
                  ResourceLoader.setMapImage(img1, compatible);
                  ResourceLoader.netDownloads.put(img1, bImg);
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
                  ResourceLoader.netDownloads.put(img1, bImg);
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
                     ResourceLoader.setRoleBin("role/" + name, bImg);
                  }

                  // 清除缓存
                  ResourceLoader.roleBinCache.removeValue(name);
               } else {
                  // 放入缓存
                  ResourceLoader.setRoleBin("role/" + name, bImg);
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
                     ResourceLoader.setRoleImage("role/" + name1, compatibleImg);
                  }
                  ResourceLoader.roleImageCache.removeValue(name1);
               } else {
                  // 放入缓存
                  ResourceLoader.setRoleImage("role/" + name1, compatibleImg);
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
         GameScreen.getNetwork().send(10, null);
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
               script.setId(MathUtil.parseInt(str[0]));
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
               script.setId(MathUtil.parseInt(str[0]));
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
               script.setLabel(str[1]);
               script.setBaseHealth((MathUtil.parseInt(str[2])));
               script.setTitle(str[3]);
               script.setRating((MathUtil.parseInt(str[4])));
               script.setRank((MathUtil.parseInt(str[5])));
               script.setCost(1);
               script.setTooltip(str[6]);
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
               script.setAttack(script.getSecondary()); // a shop's price: the silver of field 16, as describeOre shows it
               script.setDefense(1);
               skills.put(str[0], script);
            }
         }
         this.dispatcher.onEvent(50620, skills);
      } else {
         this.dispatcher.onEvent(50620, null);
      }
   }
}
