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
import app.net.ServerLink;
import app.util.MathUtil;
import app.util.ResourceStore;
import app.util.TextHelper;
import app.util.UnitRecord;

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
                                applyQfSetting(rawBody);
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
                            // exceptions are 196, which goes to sendStringPayload, and 202, which
                            // goes to decodeItemList, so listeners for those two depend on what
                            // those methods build.
                            case 194:
                                sendTypedText(command, rawBody);
                                break;
                            case 195:
                                sendTypedText(command, rawBody);
                                break;
                            case 196:
                                sendStringPayload(rawBody);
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
                                applyRankRecords(rawBody);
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
                            // Codes 641 to 647 all forward under their own number, except 643,
                            // which is parsed by handleSkillInfo.
                            case 641:
                                sendTypedText(command, rawBody);
                                break;
                            case 642:
                                sendTypedText(command, rawBody);
                                break;
                            case 643:
                                handleSkillInfo(rawBody);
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
                                sendDuelRecords(rawBody);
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
                                sendRawPayload(rawBody);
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
                                sendDuelRecords2(rawBody);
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

}
