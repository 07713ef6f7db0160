/*
 * Turns server response strings into client game state and UI events. Each handler splits its
 * payload on "`B1!", then splits entries further on "`B2@", "`B3#" and "`B4$". It writes the
 * parsed values into shared static state: GameScreen.deputyList, fameCache, messageIds,
 * WorldScene.spawnPool, ResourceLoader and EventPage fields. Most handlers finish by calling
 * dispatcher.onEvent with a numeric code and the parsed data. Several handlers share one
 * BankDialog cached in fameCache under key "27", and each creates it with id 27 the first time it
 * is missing. Image handlers also queue the decoded bytes in buffer.
 */
package app.game;

import app.util.ArrayMap;
import app.util.Codec;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;

import app.core.EventListener;
import app.net.ResponseHandler;

import game.ui.EventPage;
import game.ui.WorldScene;
import game.sprite.Actor;
import game.sprite.CharacterRole;
import game.sprite.Role;
import game.model.BankDialog;
import app.model.GameState;
import app.model.Item;
import app.model.Unit;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 服务器数据包的解析处理。
 */
public class PacketHandler implements ResponseHandler {
    /**
     * Used only by updateRecentList, which hands it the names received in the current batch.
     */
    private GameScreen state;
    /**
     * Every result of these handlers is delivered through this listener, so it must be non-null
     * before any payload is handled.
     */
    private EventListener dispatcher;
    
    /**
     * Same text as the third-level separator that setOptions, showTrade and showRecords write out
     * literally.
     */
    public static final String ITEM_SEPARATOR = "`B3#";
    
    /**
     * Receives one (kind, resId, bytes) entry per decoded image: kind 1 from loadImages and kind 6
     * from preloadImages and cacheImages.
     */
    private CommandQueue buffer = new CommandQueue();
    
    /**
     * The payload is a list of up to three role ids, one per slot. The roles currently in the
     * slots leave spawnPool before clearSlots runs, because after clearing there would be no
     * reference left to remove them by. The full split array goes out with event 384, including
     * any entries past the third.
     */
    private void updateSlots(String payload) {
        String[] s1 = TextHelper.splitString(payload, "`B1!");
        for (int i = 0; i < WorldScene.getPlayer().getSlots().length; i++) {
            if (WorldScene.getPlayer().getSlots()[i] != null) {
                WorldScene.spawnPool.removeElement(WorldScene.getPlayer().getSlots()[i]); // 从列表中移除原有名将
            }
        }
        WorldScene.getPlayer().clearSlots();
        if (s1.length > 0) {
            // Math.min caps this at three slots and keeps the positions. For example, "a`B1!`B1!c"
            // fills slot 0 and slot 2 and leaves slot 1 empty. Ids missing from deputyList also
            // leave their slot empty.
            for (int i = 0; i < Math.min(s1.length, 3); i++) {
                if (!s1[i].equals("")) {
                    CharacterRole p1 = (CharacterRole)GameScreen.deputyList.get(s1[i]);
                    if (p1 != null) {
                        WorldScene.getPlayer().setSlot(p1, i);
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
                Role p = (CharacterRole)GameScreen.deputyList.get(content[0]);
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
            Role p = (CharacterRole)GameScreen.deputyList.get(s1[0]);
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
                    p.setStates(states);
                }
                else {
                    // When the split gives no records, the role's states are set to null rather
                    // than to an empty array.
                    p.setStates(null);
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
                BankDialog dialog = (BankDialog)GameScreen.fameCache.get(String.valueOf(27));
                if (dialog == null) {
                    dialog = new BankDialog();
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
        BankDialog dialog = (BankDialog)GameScreen.fameCache.get(String.valueOf(27));
        if (dialog == null) {
            dialog = new BankDialog();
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
            BankDialog dialog = (BankDialog)GameScreen.fameCache.get(String.valueOf(27));
            if (dialog == null) {
                dialog = new BankDialog();
                dialog.setId(27);
            }
            Vector recentEntries = dialog.getItems();
            long latestTimestamp = dialog.getTime(); // 保存最新的时间戳
            if (recentEntries == null) recentEntries = new Vector(3, 4); // 列表为空时创建新列表
            // Holds this batch in the order it arrived. The same vector is later handed to
            // state.setRecentNames.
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
            
            // When three or more new entries arrive, the first three are appended after the
            // existing ones. The trimming further down then removes entries from the end of the
            // list.
            if (temp.size() >= 3) { // 新数据不少于3条，取前3条加入记录列表
                for (int i = 0; i < 3; i++) {
                    recentEntries.addElement(temp.elementAt(i)); // 保存到记录列表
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
                for (int i = 0; i < recentEntries.size() - 3; i++) {
                    recentEntries.removeElementAt(recentEntries.size() - 1);
                }
            }
            // Items and time are written back, and the dialog is put into the cache again so a
            // newly created one is kept.
            dialog.setItems(recentEntries);
            dialog.setTime(latestTimestamp);
            GameScreen.fameCache.put(String.valueOf(27), dialog);
            state.setRecentNames(temp);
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
            BankDialog currentDialog = (BankDialog) GameScreen.fameCache.get(String.valueOf(27));
            if (currentDialog == null) {
                currentDialog = new BankDialog();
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
            EventPage.promotionLevel = MathUtil.parseInt(arguments[2]);
            // The 60L factor makes the product long, so large minute counts cannot overflow int
            // arithmetic. For example, 90 minutes ends 5,400,000 ms after now.
            int duration = MathUtil.parseInt(arguments[3]);
            EventPage.promotionEndTime = System.currentTimeMillis() + duration * 60L * 1000; // 分钟转换为毫秒
            EventPage.promotionBonus = MathUtil.parseInt(arguments[4]);
            int rankDuration = MathUtil.parseInt(arguments[5]);
            // Computed from its own currentTimeMillis call, so the two end times may differ by the
            // few milliseconds between the calls.
            EventPage.rankEndTime = System.currentTimeMillis() + rankDuration * 60L * 1000;
            dispatcher.onEvent(630, null);
        }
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
                        book.setValue(MathUtil.parseInt(bookData[0]));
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

}
