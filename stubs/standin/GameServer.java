// Stand-in for the game's server, which is not available and is not rebuilt: a plain HTTP
// server on this machine that speaks the client's protocol (request commands
// code`A6|body`A5@, replies in the texts PacketHandler parses) and keeps the little state the
// replies need: the accounts, the session key, the roles and the player's map and position.
// Start: java -cp target/classes standin.GameServer [port]   (default 8080, on 127.0.0.1)
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class GameServer implements HttpHandler {
    static final String CMD = "`A5@", CODE = "`A6|", B1 = "`B1!", B2 = "`B2@", B3 = "`B3#", B4 = "`B4$";
    static final int MAP_COLUMNS = 20, MAP_ROWS = 20, TILE = 16, MAX_ROLES = 3, FIGURE_WIDTH = 16, FIGURE_HEIGHT = 24;
    static final String SMS_NUMBER = "1065800000";

    /** A role of the account: the fields the role record carries. */
    static final class Role {
        int id, job, gender, level = 1;
        String name, apparel;
    }

    private final HttpServer http;
    private final Random random = new Random();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, List<Role>> roles = new HashMap<String, List<Role>>();
    private String account;
    private String sessionKey;
    private int nextRoleId = 1001;
    private int guests;
    private Role current;
    private int mapId = 1, x = MAP_COLUMNS * TILE / 2, y = MAP_ROWS * TILE / 2;
    private String latestVersion;
    private int monstersOn; // the map whose monsters were last sent

    public GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.setLatestVersion(args.length > 1 ? args[1] : null);
        server.start();
        System.out.println("stand-in game server on 127.0.0.1:" + server.port());
    }

    /** The newest client version; a client that logs in with another is told to update. */
    public void setLatestVersion(String version) {
        latestVersion = version;
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void handle(HttpExchange exchange) throws IOException {
        byte[] reply = answerAll(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** Answers every command of one request, in order. */
    public synchronized String answerAll(String request) {
        StringBuilder reply = new StringBuilder();
        for (String command : request.split(CMD, -1)) {
            int at = command.indexOf(CODE);
            if (at > 0) {
                reply.append(answer(Integer.parseInt(command.substring(0, at).trim()), command.substring(at + CODE.length())));
            }
        }
        return reply.toString();
    }

    String answer(int code, String body) {
        String[] f = fields(body);
        switch (code) {
        case 1: // quick start: a new guest account; an empty body is a battle's start notice
            if (body.isEmpty()) {
                return "";
            }
            String guest = "guest" + (++guests);
            String password = String.valueOf(100000 + random.nextInt(900000));
            passwords.put(guest, password);
            logIn(guest);
            return serverList() + "1" + CODE + "0" + B1 + "注册成功" + B1 + guest + B1 + password + B1 + sessionKey + B1 + "1" + B1 + CMD
                    + update(f[3]);
        case 2: // register
            if (passwords.containsKey(f[0])) {
                return "2" + CODE + "1" + B1 + "帐号已存在" + B1 + CMD;
            }
            passwords.put(f[0], f[1]);
            logIn(f[0]);
            return serverList() + "2" + CODE + "0" + B1 + "注册成功" + B1 + sessionKey + B1 + "1" + B1 + CMD + update(f[5]);
        case 3: // log in
            if (!f[1].equals(passwords.get(f[0]))) {
                return "3" + CODE + "1" + B1 + "帐号或密码错误" + B1 + CMD;
            }
            logIn(f[0]);
            return serverList() + "3" + CODE + "0" + B1 + "登录成功" + B1 + sessionKey + B1 + "1" + B1 + CMD + update(f[3]);
        case 6: // check the saved account before continuing
            if (!f[1].equals(passwords.get(f[0]))) {
                return "6" + CODE + "0" + CMD;
            }
            logIn(f[0]);
            return "6" + CODE + "1" + CMD;
        case 7: // create a role
            if (myRoles().size() >= MAX_ROLES) {
                return "8" + CODE + "角色已满" + CMD;
            }
            Role role = new Role();
            role.id = nextRoleId++;
            role.job = Integer.parseInt(f[1]);
            role.gender = Integer.parseInt(f[2]);
            role.apparel = f[3];
            role.name = account + "_" + myRoles().size();
            myRoles().add(role);
            StringBuilder list = new StringBuilder();
            for (Role r : myRoles()) {
                list.append(record(r, B3)).append(B2);
            }
            return "7" + CODE + "0" + B1 + list + B1 + CMD;
        case 90: // delete a role
            myRoles().remove(find(Integer.parseInt(f[1])));
            return "90" + CODE + f[0] + B1 + f[1] + B1 + CMD;
        case 9: // resume a role
            current = find(Integer.parseInt(f[0]));
            return "9" + CODE + (current == null ? "1" : "0") + B1 + mapId + B1 + "0" + B1 + "0" + B1 + "0" + B1 + "1" + B1 + "1" + B1 + CMD;
        case 5: // enter the world with a role
            current = find(Integer.parseInt(f[0]));
            monstersOn = 0; // the client empties its map's sprites on entering
            return current == null ? "1000" + CODE + "角色不存在" + CMD : snapshot() + npcPages();
        case 1116: // the first load: the battle stage 0's images (floor, sky, far and near ground, two props)
            StringBuilder scene = new StringBuilder("0" + B2);
            for (String name : new String[] {"s0_yj", "s0_dm", "s0_jj", "s0_gd", "s0_e_0", "s0_e_1"}) {
                scene.append(name).append(".hf").append(B4).append(Base64.getEncoder().encodeToString(image(240, 60, 0x806040))).append(B4).append(B3);
            }
            return "1105" + CODE + scene + B2 + B1 + CMD;
        case 1677: // task list: id, name, hint, needs, targets (name`B4$x`B4$y`B4$map`B4$place), -, reward
            return "1677" + CODE + "1" + B2 + "初入江湖" + B2 + "去钱庄见见老板" + B2 + "无" + B2 + "钱庄老板" + B4 + (MAP_COLUMNS * TILE / 2) + B4
                    + (MAP_ROWS * TILE / 2 - 2 * TILE) + B4 + "1" + B4 + "新手村" + B4 + B3 + B2 + "0" + B2 + "100两" + B2 + B1 + CMD;
        case 1140: // map data
            return "1140" + CODE + f[0] + B2 + Base64.getEncoder().encodeToString(mapData()) + B2 + B1 + CMD;
        case 1141: // tile images
            StringBuilder tiles = new StringBuilder();
            for (String name : body.split(",")) {
                if (!name.isEmpty()) {
                    tiles.append(name).append(B2).append(Base64.getEncoder().encodeToString(image(TILE, TILE, 0x3c8c3c))).append(B2).append(B1);
                }
            }
            return "1141" + CODE + tiles + CMD;
        case 1102: // a role's frame files: one frame of one cell, standing on its point
        case 1103: // a role's images: a plain figure
            StringBuilder files = new StringBuilder();
            for (String name : body.split(",")) {
                if (!name.isEmpty()) {
                    byte[] data = code == 1103 ? image(FIGURE_WIDTH, FIGURE_HEIGHT, 0xc04040)
                            : name.endsWith("_i.bin") ? new byte[] {0, 0, 0, FIGURE_WIDTH, FIGURE_HEIGHT, 0}
                            : new byte[] {1, 0, 3, 0, 0, 0, 0, -1, -FIGURE_HEIGHT / 2};
                    files.append(name).append(B2).append(Base64.getEncoder().encodeToString(data)).append(B2).append(B1);
                }
            }
            return code + CODE + (files.length() == 0 ? "0" : files.toString()) + CMD;
        case 10: // no body: the map's info (6-7 the spawn point, 8-9 the position); with a body: the heartbeat with the position
            if (body.isEmpty()) {
                return "100" + CODE + mapId + B1 + "1" + B1 + "0" + B1 + B1 + mapName(mapId) + B1 + exits() + B1 + (MAP_COLUMNS * TILE / 2) + B1
                        + (MAP_ROWS * TILE / 2) + B1 + x + B1 + y + B1 + "0" + B1 + CMD + tradeNpcs() + monsters();
            }
            x = Integer.parseInt(f[0]);
            y = Integer.parseInt(f[1]);
            return "";
        case 100: case 900:
            return world(code, f); // walking, maps, NPCs and routes
        case 800: case 803: case 805: case 806: case 812: case 871: case 872: case 873: case 890: case 891: case 892: case 550: case 552: case 559: case 50000: case 611:
            return trade(code, f); // mail, market and stalls
        case 72: // speak: time, channel 1-7 (else the id of the one spoken to), text, server; a channel hears it back
            int channel = Integer.parseInt(f[1]);
            if (channel == 1001) { // the customer service: no one staffs the stand-in's desk, the session ends asking for a rating
                return "73" + CODE + System.currentTimeMillis() + B2 + "60" + B2 + channel + B2 + "客服妹妹" + B2 + B1 + CMD;
            }
            return channel < 1 || channel > 7 ? "" : "70" + CODE + System.currentTimeMillis() + B2 + channel + B2 + B2 + current.name + B2
                    + current.id + B2 + f[2] + B2 + current.job + B2 + current.gender + B2 + current.level + B2 + current.gender + current.job + B2 + B1 + CMD;
        case 16: // a player's profile: id, name, grade, mode, -, line, apparel, level, ..., no deputies, path, frames or mount
            Role seen = findAny(f[0]);
            if (seen == null) {
                return "1000" + CODE + "查无此人" + CMD;
            }
            StringBuilder profile = new StringBuilder("16" + CODE + seen.id + B1 + seen.name + B1 + "1" + B1 + seen.job + B1 + B1 + "0" + B1 + seen.apparel + B1 + seen.level + B1);
            for (int i = 8; i < 28; i++) {
                profile.append(i == 9 || i == 11 || i == 14 || (i >= 22 && i <= 24) || i == 26 ? "" : "0").append(B1);
            }
            return profile.append(CMD).toString();
        case 74: case 88: case 89: case 1506:
            return social(code, f); // friends, relations and enemies
        case 305: case 8008: case 61: case 82: case 83: case 84: case 85: case 86: case 87:
            return character(code, f); // attributes, titles, personality and life
        case 2050: // the SMS instruction that binds (2050) or unbinds (2055) a phone, or pays by SMS (2053, 财神爷's option)
        case 2053:
        case 2055:
            if (!f[1].equals(passwords.get(f[0]))) {
                return "1000" + CODE + "帐号或密码错误" + CMD;
            }
            return "10086" + CODE + SMS_NUMBER + B1 + (code == 2050 ? "BD" : code == 2055 ? "JB" : "CZ") + f[0] + B1 + CMD;
        case 2051: // change the password (2051) or the account name (2052); the client then logs out
        case 2052:
            if (!f[1].equals(passwords.get(f[0]))) {
                return "1000" + CODE + "帐号或密码错误" + CMD;
            } else if (code == 2051) {
                passwords.put(f[0], f[2]);
                return "2051" + CODE + "密码修改成功，请重新登录" + CMD;
            } else if (passwords.containsKey(f[2])) {
                return "1000" + CODE + "帐号已存在" + CMD;
            }
            passwords.put(f[2], passwords.remove(f[0]));
            roles.put(f[2], roles.remove(f[0]));
            return "2052" + CODE + "帐号修改成功，请重新登录" + CMD;
        case 808: // leave the game: the client opens its home page and closes
            return "808" + CODE + CMD;
        case 918: // recharge with a phone card: the card is checked later, and the stand-in takes no payment
            return "1000" + CODE + "充值卡信息已提交，请留意系统信息" + CMD + "73" + CODE + System.currentTimeMillis() + B2 + "3" + B2 + "0" + B2
                    + "充值失败" + B2 + "：充值卡" + f[0] + "无效，未充入金砖" + B2 + "系统" + B2 + B1 + CMD;
        case 180: case 181: case 182: case 183: case 880: case 881: case 882: case 883: case 884: case 885: case 886:
            return activities(code, f); // rankings and the dice game
        default: // requests the client waits on no answer for
            return "";
        }
    }

    /** Reply 1500 (may be skipped: mode 1) when the client's version is not the newest. */
    private String update(String clientVersion) {
        if (latestVersion == null || latestVersion.equals(clientVersion)) {
            return "";
        }
        return "1500" + CODE + "1" + B1 + latestVersion + B1 + "http://127.0.0.1:" + port() + "/game.jad" + B1
                + "新版本" + latestVersion + "已发布，是否更新？" + B1 + CMD;
    }

    // ---- trade: mail, market and stalls (jobs.md §8) ----

    /** A mail: its parts are {taken (0/1), rank, index, name, icon, count, price to take}. */
    static final class Mail {
        int id, fromId;
        String time, from, to, title, content;
        List<String[]> parts = new ArrayList<String[]>();
    }

    /** A stall: five slots {rank, index, name, count, unit price, image, tab}, a bundle price. */
    static final class Stall {
        int owner, bundle;
        String name, label;
        String[][] slots = new String[5][];
        List<String> deals = new ArrayList<String>();
    }

    private final List<Mail> mails = new ArrayList<Mail>();
    private final Map<Integer, Stall> stalls = new HashMap<Integer, Stall>();
    private int nextMailId = 1;
    private long silver = 5000;
    private long bankGold, bankSilver;

    /** The market starts with one seller's stall. */
    private void seedMarket() {
        if (stalls.isEmpty()) {
            Stall s = new Stall();
            s.owner = 9001;
            s.name = "老商人";
            s.label = "老商人的摊位";
            stalls.put(s.owner, s);
            s.slots[0] = new String[] {"1", "11", "金创药", "5", "20", "icon/11.hf", "1"};
            s.slots[1] = new String[] {"1", "31", "红宝石", "1", "300", "icon/31.hf", "3"};
        }
    }

    private String me() {
        return current == null ? "" : current.name;
    }

    private int myId() {
        return current == null ? 0 : current.id;
    }

    private String text(int code, String text) {
        return code + CODE + text + CMD;
    }

    private String trade(int code, String[] f) {
        seedMarket();
        switch (code) {
        case 800: { // send a parcel: recipient, message, parts rank`B3#index`B3#count`B3#price`B3#name`B3# joined by `B2@
            Role to = null;
            for (List<Role> list : roles.values()) {
                for (Role r : list) {
                    if (r.name.equals(f[0]) || String.valueOf(r.id).equals(f[0])) {
                        to = r;
                    }
                }
            }
            if (to == null) {
                return text(800, "收件人" + f[0] + "不存在");
            }
            Mail m = new Mail();
            m.id = nextMailId++;
            m.fromId = myId();
            m.from = me();
            m.to = to.name;
            m.time = new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date());
            m.content = f[1];
            m.title = f[1].isEmpty() ? "邮包" : f[1];
            long paid = 0;
            for (String part : f[2].split("`B2@")) {
                String[] p = part.split("`B3#", -1);
                if (p.length >= 5) {
                    m.parts.add(new String[] {"0", p[0], p[1], p[4], p[1], p[2], p[3]});
                    paid += p[0].equals("0") ? Long.parseLong(p[2]) : 0;
                }
            }
            if (paid > silver) {
                return text(800, "您携带的银两不够" + paid);
            }
            silver -= paid;
            mails.add(m);
            return text(800, "邮包已发送给" + to.name);
        }
        case 812: { // the mailbox, tab 0 inbox (reply 801), tab 1 outbox (reply 802)
            boolean in = f[0].equals("0");
            StringBuilder list = new StringBuilder();
            for (Mail m : mails) {
                if (in ? m.to.equals(me()) : m.from.equals(me())) {
                    list.append(m.id).append(B2).append(m.time).append(B2).append(in ? m.from : m.to).append(B2).append(m.fromId)
                            .append(B2).append(m.title).append(B2).append(m.content).append(B2).append(parts(m, B3, B4)).append(B2).append(B1);
                }
            }
            return (in ? 801 : 802) + CODE + list + CMD;
        }
        case 803: // delete a mail
            mails.remove(mail(f[0]));
            return text(803, "邮件已删除");
        case 805: // take a part: mail, rank, index, silver paid
        case 806: { // delete a part: mail, rank, index
            Mail m = mail(f[0]);
            String[] part = null;
            for (String[] p : m == null ? new ArrayList<String[]>() : m.parts) {
                if (p[1].equals(f[1]) && p[2].equals(f[2]) && p[0].equals("0")) {
                    part = p;
                }
            }
            if (part == null) {
                return text(code, "附件不存在");
            }
            if (code == 806) {
                m.parts.remove(part);
            } else {
                part[0] = "1";
                silver += part[1].equals("0") ? Long.parseLong(part[5]) : 0;
            }
            return text(code, (code == 805 ? "已提取" : "已删除") + part[3]) + "807" + CODE + m.id + B1 + m.time + B1 + m.from + B1
                    + m.fromId + B1 + m.title + B1 + m.content + B1 + parts(m, B2, B3) + B1 + CMD;
        }
        case 890: { // the market: tab 0 the stalls (reply 870), tabs 1-4 the goods of that kind
            StringBuilder list = new StringBuilder();
            for (Stall s : stalls.values()) {
                if (f[0].equals("0") && open(s)) {
                    list.append(s.owner).append(B2).append(s.name).append(B2).append("0").append(B2).append("0").append(B2).append("0")
                            .append(B2).append("").append(B2).append(s.label).append(B2).append(B1);
                }
                list.append(f[0].equals("0") ? "" : goods(s, f[0], null));
            }
            return (f[0].equals("0") ? 870 : 890) + CODE + list + CMD;
        }
        case 891: { // search the goods by a keyword
            StringBuilder list = new StringBuilder();
            for (Stall s : stalls.values()) {
                list.append(goods(s, null, f[0]));
            }
            return text(891, list.toString());
        }
        case 871: { // a stall by its owner
            lag();
            Stall s = stalls.get(Integer.valueOf(f[0]));
            if (s == null) {
                return text(code, "");
            }
            StringBuilder slots = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                String[] g = s.slots[i];
                if (g != null) {
                    slots.append(i).append(B3).append(g[0]).append(B3).append(g[1]).append(B3).append(g[2]).append(B3).append(g[3])
                            .append(B3).append(g[4]).append(B3).append(g[5]).append(B3).append(B2);
                }
            }
            return code + CODE + s.owner + B1 + s.label + B1 + s.bundle + B1 + slots + B1 + CMD;
        }
        case 872: { // a stall's deals
            Stall s = stalls.get(Integer.valueOf(f[0]));
            StringBuilder list = new StringBuilder();
            for (String deal : s == null ? new ArrayList<String>() : s.deals) {
                list.append(deal).append(B1);
            }
            return text(872, list.length() == 0 ? "暂无成交记录" : list.toString());
        }
        case 873: // bump my stall to the top, for 500
            if (!stalls.containsKey(myId())) {
                return text(873, "您还没有摊位");
            }
            if (silver < 500) {
                return text(873, "您携带的银两不足500");
            }
            silver -= 500;
            Stall top = stalls.remove(myId());
            Map<Integer, Stall> rest = new java.util.LinkedHashMap<Integer, Stall>(stalls);
            stalls.clear();
            stalls.put(top.owner, top);
            stalls.putAll(rest);
            return text(873, "您的摊位已顶起");
        case 50000: // the drug shop's goods (lag: as 871): id|name|kind|text|weight|price|icon|caption|rating, joined by #
            lag();
            return "50" + f[0] + CODE + "11|金创药|1|恢复200点生命|1|20|11|药品|1|#12|大还丹|1|恢复800点生命|1|80|12|药品|1|#" + CMD;
        case 611: { // buy drugs: kind, id, count
            long price = (f[1].equals("12") ? 80 : 20) * Long.parseLong(f[2]);
            if (price > silver) {
                return text(611, "您携带的银两不够");
            }
            silver -= price;
            return text(611, "购买成功，花费" + price + "两") + points(sheet());
        }
        case 559: // the bank's gold and silver
            return "559" + CODE + bankGold + B1 + bankSilver + B1 + CMD;
        case 550: // deposit gold, silver
        case 552: { // withdraw gold, silver
            long gold = Long.parseLong(f[0]), money = Long.parseLong(f[1]), sign = code == 550 ? 1 : -1;
            if (gold < 0 || money < 0 || (code == 550 ? gold > sheet().gold || money > silver : gold > bankGold || money > bankSilver)) {
                return text(1000, code == 550 ? "您携带的金银不足" : "您的存款不足");
            }
            sheet().gold -= sign * gold;
            silver -= sign * money;
            bankGold += sign * gold;
            bankSilver += sign * money;
            return text(1000, (code == 550 ? "存款成功" : "取款成功")) + trade(559, f) + points(sheet());
        }
        case 892: { // buy: stall owner, slot, silver paid, count
            Stall s = stalls.get(Integer.valueOf(f[0]));
            String[] g = s == null ? null : s.slots[Integer.parseInt(f[1])];
            if (g == null) {
                return text(1000, "该商品已售出");
            }
            int count = Integer.parseInt(f[3]);
            long price = s.bundle > 0 ? s.bundle : (long) count * Integer.parseInt(g[4]);
            if (price > silver || Long.parseLong(f[2]) != price) {
                return text(1000, "您携带的银两不够");
            }
            silver -= price;
            g[3] = String.valueOf(Integer.parseInt(g[3]) - count);
            if (s.bundle > 0 || g[3].equals("0")) {
                s.slots[Integer.parseInt(f[1])] = null;
            }
            s.deals.add(me() + "以" + price + "两购买了" + g[2] + count + "个");
            return text(1000, "购买成功，花费" + price + "两") + trade(871, new String[] {f[0]});
        }
        default:
            return "";
        }
    }

    /** The client opens the screen that shows this answer only after sending: answer after a network's delay. */
    private static void lag() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The function NPC of map 1 (bank, drug shop, pawnshop), sent with its monsters, and its page (reply 665). */
    private String tradeNpcs() {
        if (monstersOn == mapId || mapId != 1) {
            return "";
        }
        return "666" + CODE + "1008" + B2 + "掌柜" + B2 + (MAP_COLUMNS * TILE / 2) + B2 + (MAP_ROWS * TILE / 2 - 2 * TILE) + B2 + "gn_8" + B2
                + "gn1_8_h|gn1_8_b|gn1_8|" + B2 + "0" + B2 + B1 + CMD + "665" + CODE + "1008" + B2
                + "{show}掌柜：存取银两，买卖药品。{/show}{c}9#存款{/c}{br/}{c}8#取款{/c}{br/}{c}2#买药{/c}{br/}{c}19#当铺寄售{/c}{br/}" + B2 + B1 + CMD;
    }

    private Mail mail(String id) {
        for (Mail m : mails) {
            if (String.valueOf(m.id).equals(id)) {
                return m;
            }
        }
        return null;
    }

    private static String parts(Mail m, String between, String within) {
        StringBuilder s = new StringBuilder();
        for (String[] p : m.parts) {
            for (String field : p) {
                s.append(field).append(within);
            }
            s.append(between);
        }
        return s.toString();
    }

    private static boolean open(Stall s) {
        for (String[] g : s.slots) {
            if (g != null) {
                return true;
            }
        }
        return false;
    }

    /** The goods of a stall of one tab, or whose names hold the keyword, as market records. */
    private static String goods(Stall s, String tab, String keyword) {
        StringBuilder list = new StringBuilder();
        for (String[] g : s.slots) {
            if (g != null && (tab == null || g[6].equals(tab)) && (keyword == null || g[2].contains(keyword))) {
                list.append(s.owner).append(B2).append(g[2]).append(B2).append(g[5].replace(".hf", "")).append(B2).append(s.label)
                        .append(B2).append("0").append(B2).append(s.bundle > 0 ? s.bundle : Integer.parseInt(g[4])).append(B2).append("0")
                        .append(B2).append("0").append(B2).append(B1);
            }
        }
        return list.toString();
    }

    /** Walking, maps, NPCs and routes. */
    private String world(int code, String[] f) {
        switch (code) {
        case 100: // go through an exit: its id is the map it leads to; the map's info follows request 10
            mapId = Integer.parseInt(f[0]);
            x = MAP_COLUMNS * TILE / 2;
            y = MAP_ROWS * TILE / 2;
            return "";
        case 900: // name the role: 2-4 characters, not taken
            for (List<Role> list : roles.values()) {
                for (Role r : list) {
                    if (r != current && r.name.equals(f[0])) {
                        return "900" + CODE + "-1" + B1 + "这个名字已经有人用了" + B1 + CMD;
                    }
                }
            }
            if (f[0].length() < 2 || f[0].length() > 4) {
                return "900" + CODE + "-1" + B1 + "名字要2-4个字" + B1 + CMD;
            }
            current.name = f[0];
            return "900" + CODE + "0" + B1 + f[0] + B1 + CMD;
        default:
            return "";
        }
    }

    static String mapName(int id) {
        return id == 1 ? "新手村" : id == 27 ? "矿坑" : "郊外" + id;
    }

    /**
     * Field 5 of reply 100, the exits: two tiles right of the middle, map 1 leads to map 2 and any
     * other map to map 1; on map 2 also one for level 10, two tiles left of the middle, to map 3.
     */
    private String exits() {
        int to = mapId == 1 ? 2 : 1;
        String s = exit(to, MAP_COLUMNS * TILE / 2 + 2 * TILE, 1);
        return mapId == 2 ? s + exit(3, MAP_COLUMNS * TILE / 2 - 2 * TILE, 10) : s;
    }

    /** An exit: id (the map it leads to), x, y, -, -, title, subtitle, map id, level needed, -. */
    private static String exit(int to, int x, int level) {
        String[] exit = {"" + to, "" + x, "" + (MAP_ROWS * TILE / 2), "0", "0", mapName(to), "", "" + to, "" + level, "0"};
        return String.join(B3, exit) + B3 + B2;
    }

    // ---- character: attributes, skills, titles, personality and life (jobs.md §4) ----

    /** The hero's sheet beside its role. */
    static final class Sheet {
        int[] points = {2, 2, 2, 2}; // 体, 智, 力, 敏
        int free, shownTitle, gold = 20; // a new role starts with 20 金砖
        boolean manual;
        List<String> titles = new ArrayList<String>(), life = new ArrayList<String>();
        List<String[]> comments = new ArrayList<String[]>(); // id, text, votes, voters
    }

    private final Map<Integer, Sheet> sheets = new HashMap<Integer, Sheet>();
    private int nextComment = 1;

    private Sheet sheet() {
        Sheet s = sheets.get(current.id);
        if (s == null) {
            s = new Sheet();
            s.titles.add("初出茅庐");
            s.life.add(current.name + "初入江湖，来到新手村。");
            sheets.put(current.id, s);
        }
        return s;
    }

    /** The snapshot's fields the sheet holds: level, gold, points, skills, titles, home, allocation mode. */
    private void sheet(String[] f) {
        Sheet s = sheet();
        f[8] = "" + s.gold;
        f[12] = "" + current.level;
        f[14] = "" + s.points[3];
        f[20] = "" + s.points[0];
        f[21] = "" + s.points[2];
        f[22] = "" + s.points[1];
        f[25] = "" + s.free;
        f[59] = current.job == 1 ? "1" + B3 + "舍命一击" + B3 + "0" + B3 + "1" + B3 + "0" + B3 + "0" + B3 + "舍命一击" + B3 + B2 : "";
        f[64] = titles(s, B2, B3);
        f[66] = "新手村";
        f[76] = s.manual ? "1" : "0";
    }

    /** Title records {sequence, name, 2 if shown else 1, 1}. */
    private String titles(Sheet s, String record, String field) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.titles.size(); i++) {
            b.append(i + 1).append(field).append(s.titles.get(i)).append(field).append(s.shownTitle == i + 1 ? 2 : 1)
                    .append(field).append(1).append(field).append(record);
        }
        return b.toString();
    }

    /** Reply 301: the points and level after a change. */
    private String points(Sheet s) {
        String[] u = new String[21];
        java.util.Arrays.fill(u, "0");
        u[0] = "" + current.id;
        u[1] = "" + silver;
        u[2] = "" + s.gold;
        u[4] = "" + current.level;
        u[6] = "" + s.points[3];
        u[12] = "" + s.points[0];
        u[14] = "" + s.points[2];
        u[15] = "" + s.points[1];
        u[18] = "" + s.free;
        u[19] = "";
        return "301" + CODE + String.join(B1, u) + B1 + CMD;
    }

    private String character(int code, String[] f) {
        Sheet s = sheet();
        switch (code) {
        case 305: // spend free points: the additions to 体, 智, 力, 敏
            int sum = 0;
            for (int i = 0; i < 4; i++) {
                sum += Integer.parseInt(f[i]);
            }
            if (sum > s.free) {
                return "305" + CODE + "属性点不足" + CMD;
            }
            for (int i = 0; i < 4; i++) {
                s.points[i] += Integer.parseInt(f[i]);
            }
            s.free -= sum;
            return points(s) + "305" + CODE + "加点成功" + CMD;
        case 8008: // stop the automatic allocation: the points given so far are free again
            s.manual = true;
            for (int i = 0; i < 4; i++) {
                s.free += s.points[i] - 1;
                s.points[i] = 1;
            }
            return "326" + CODE + "0" + B1 + "0" + B1 + "0" + B1 + "0" + B1 + "1" + B1 + CMD + points(s) + "8008" + CODE + "0" + CMD;
        case 61: // show a title by its sequence, 0 hides it
            s.shownTitle = Integer.parseInt(f[0]);
            return "303" + CODE + titles(s, B1, B2) + CMD + "1000" + CODE + (s.shownTitle == 0 ? "已取消显示称号" : "称号已显示") + CMD;
        case 82: // a new comment on the role's personality, for 10 gold
            if (s.gold < 10) {
                return "82" + CODE + "金砖不足" + CMD;
            }
            s.gold -= 10;
            sheetOf(f[0]).comments.add(new String[] {"" + nextComment++, f[1], "0", ""});
            return "82" + CODE + "评价已发表" + CMD;
        case 83: // the comments on a role's personality
            StringBuilder list = new StringBuilder();
            for (String[] c : sheetOf(f[0]).comments) {
                list.append(c[0]).append(B2).append(c[1]).append(B2).append(c[2]).append(B2).append(B1);
            }
            return "83" + CODE + list + CMD;
        case 84: // delete a comment, for 10 gold
            if (s.gold < 10) {
                return "84" + CODE + "金砖不足" + CMD;
            }
            s.gold -= 10;
            s.comments.remove(comment(s, f[0]));
            return "84" + CODE + "评价已删除" + CMD;
        case 85: // agree with a comment, once
            String[] c = comment(sheetOf(f[0]), f[1]);
            if (c == null || c[3].contains("," + current.id + ",")) {
                return "85" + CODE + "您已投过票" + CMD;
            }
            c[2] = "" + (Integer.parseInt(c[2]) + 1);
            c[3] += "," + current.id + ",";
            return "85" + CODE + "投票成功" + CMD;
        case 86: // who agreed with a comment: {id, name, level, kind, job, head}
            StringBuilder voters = new StringBuilder();
            for (Sheet other : sheets.values()) {
                String[] v = comment(other, f[0]);
                for (String id : v == null ? new String[0] : v[3].split(",")) {
                    Role r = id.isEmpty() ? null : roleOf(Integer.parseInt(id));
                    if (r != null) {
                        voters.append(r.id).append(B2).append(r.name).append(B2).append(r.level).append(B2).append(r.job)
                                .append(B2).append(r.gender).append(B2).append("" + r.gender + r.job).append(B2).append(B1);
                    }
                }
            }
            return "86" + CODE + voters + CMD;
        default: // 87: the life story of a role, ten a page
            Sheet of = sheetOf(f[0]);
            int page = Integer.parseInt(f[2]);
            StringBuilder story = new StringBuilder();
            for (int i = page * 10; i < Math.min(of.life.size(), page * 10 + 10); i++) {
                story.append(of.life.get(i)).append(B1);
            }
            return "87" + CODE + story + CMD;
        }
    }

    private Sheet sheetOf(String roleId) {
        int id = Integer.parseInt(roleId);
        if (id != current.id && !sheets.containsKey(id)) {
            sheets.put(id, new Sheet());
        }
        return id == current.id ? sheet() : sheets.get(id);
    }

    private static String[] comment(Sheet s, String id) {
        for (String[] c : s.comments) {
            if (c[0].equals(id)) {
                return c;
            }
        }
        return null;
    }

    private Role roleOf(int id) {
        for (List<Role> list : roles.values()) {
            for (Role r : list) {
                if (r.id == id) {
                    return r;
                }
            }
        }
        return null;
    }

    private void logIn(String name) {
        account = name;
        sessionKey = Long.toString(Math.abs(random.nextLong()), 36);
        if (!roles.containsKey(name)) {
            roles.put(name, new ArrayList<Role>());
        }
    }

    private List<Role> myRoles() {
        return roles.get(account);
    }

    private Role find(int id) {
        for (Role r : myRoles()) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    /**
     * The role record: 0 id, 1 name, 2 rank, 3 level, 4 head, 5 locked (1) and 6 why, 7 map id,
     * 8 where, 9 power, 10 state, 11 apparel.
     */
    private String record(Role r, String sep) {
        String[] fields = {"" + r.id, r.name, "1", "" + r.level, "" + r.gender + r.job, "0", "", "" + mapId, "新手村", "1", "0", r.apparel};
        StringBuilder s = new StringBuilder();
        for (String field : fields) {
            s.append(field).append(sep);
        }
        return s.toString();
    }

    /** Reply 4: the one server, holding the account's roles. */
    private String serverList() {
        StringBuilder units = new StringBuilder();
        for (Role r : myRoles()) {
            units.append(record(r, B4)).append(B3);
        }
        return "4" + CODE + "1" + B2 + "1" + B2 + "本地服" + B2 + "127.0.0.1" + B2 + "/game_portal/service?v=hf" + B2 + MAX_ROLES
                + B2 + B2 + "0" + B2 + B2 + B2 + units + B2 + B1 + CMD;
    }

    /** Reply 300: the player's 86 fields, from the role and the position. */
    private String snapshot() {
        String[] f = new String[86];
        java.util.Arrays.fill(f, "0");
        for (int i : new int[] {26, 36, 37, 40, 59, 64, 66, 69, 70, 71, 78}) {
            f[i] = "";
        }
        f[0] = "" + current.id;
        f[2] = "" + current.level;
        f[3] = "" + current.gender + current.job;
        f[4] = current.name;
        f[34] = "" + x;
        f[35] = "" + y;
        f[83] = "15";
        sheet(f);
        f[7] = "" + silver;
        f[13] = "60"; // in battle: 13 hp, 15/16 mp and its most, 17 attack, 23 defence
        f[15] = f[16] = "30";
        f[17] = "20";
        f[23] = "5";
        f[43] = "" + current.level; // the level the battle's rules read
        f[45] = "10"; // dodge and hit, in %
        f[46] = "90";
        StringBuilder s = new StringBuilder("300" + CODE);
        for (String field : f) {
            s.append(field).append(B1);
        }
        return s.append(CMD).append("1677").append(CODE).append(CMD).toString();
    }

    /**
     * Replies 166 and 165: one monster kind (42 fields: 0 id, 1 name, 2 paths, 3 level, the rest
     * its stats) and one roaming monster of that kind in the map's top left corner, away from
     * the paths the other jobs walk, whose waypoint table (kind, roll from, roll to) always rolls
     * one enemy.
     */
    private String monsters() {
        if (monstersOn == mapId) {
            return "";
        }
        monstersOn = mapId;
        String[] k = new String[42]; // 4 hp, 7 speed, 10/15 mp, 12 defence, 14 scale, 27 hit %, 29 attack, 41 0 = can be won over
        java.util.Arrays.fill(k, "0");
        k[0] = "1";
        k[1] = "山贼";
        k[2] = "0100_b|0100_h|01|";
        k[3] = "1";
        k[4] = "20";
        k[7] = k[10] = k[15] = "10";
        k[12] = "5";
        k[14] = "1.0";
        k[27] = "80";
        k[29] = "12";
        k[41] = "0";
        StringBuilder kind = new StringBuilder(String.join(B2, k) + B2);
        return "166" + CODE + kind + B1 + CMD + "165" + CODE + "1" + B2 + "山贼" + B2 + "0100_b|0100_h|01|" + B2 + "0" + B2 + "山贼" + B2
                + "1" + B4 + "0" + B4 + "99" + B4 + B3 + B2 + 3 * TILE + B4 + 3 * TILE + B4 + B3 + B2 + B1 + CMD;
    }

    /** The map binary MapLoadScreen reads: every cell drawn with tile record 0 of image "t1". */
    static byte[] mapData() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(MAP_COLUMNS);
        b.write(MAP_ROWS);
        byte[] names = "t1,".getBytes(StandardCharsets.UTF_8);
        part(b, names);
        byte[] grid = new byte[MAP_COLUMNS * MAP_ROWS];
        java.util.Arrays.fill(grid, (byte) 2);
        part(b, grid);
        part(b, new byte[] {0, 0, 0, TILE, TILE, 0, 0, 0, 0, TILE, TILE, 0});
        for (int i = 0; i < 4; i++) { // no animations, events, sprite frames or placements
            part(b, new byte[] {0});
        }
        return b.toByteArray();
    }

    private static void part(ByteArrayOutputStream b, byte[] data) {
        b.write(data.length >> 8);
        b.write(data.length);
        b.write(data, 0, data.length);
    }

    /** A plain rectangle of one colour, as PNG. */
    static byte[] image(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < width * height; i++) {
            image.setRGB(i % width, i / width, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Relations: role id -> other role's id -> relation state (1 friend, 10 apprentice, 100 master, 1000 sworn, 10000 spouse). */
    private final Map<Integer, Map<Integer, Integer>> relations = new HashMap<Integer, Map<Integer, Integer>>();
    /** Enemies: role id -> ids of the roles that killed it. */
    private final Map<Integer, List<Integer>> enemies = new HashMap<Integer, List<Integer>>();

    private String social(int code, String[] f) {
        Role other = findAny(f[code == 89 ? 1 : 0]);
        switch (code) {
        case 88: // search by name or id: id, name, level, head, job, gender, tag, online
            StringBuilder found = new StringBuilder();
            for (List<Role> list : roles.values()) {
                for (Role r : list) {
                    if (r != current && (r.name.contains(f[0]) || f[0].equals("" + r.id))) {
                        found.append(r.id + B2 + r.name + B2 + r.level + B2 + r.gender + r.job + B2 + r.job + B2 + r.gender + B2 + B2 + "1" + B2 + B1);
                    }
                }
            }
            return "88" + CODE + found + CMD;
        case 74: // add a friend
            if (other == null) {
                return "1000" + CODE + "查无此人" + CMD;
            }
            relationsOf(current.id).put(other.id, 1);
            return relationList() + "1000" + CODE + "已将" + other.name + "加为好友" + CMD;
        case 89: // break a relation: type, id
            relationsOf(current.id).remove(Integer.valueOf(f[1]));
            if (other != null) {
                relationsOf(other.id).remove(current.id);
            }
            return relationList() + "1000" + CODE + "关系已解除" + CMD;
        default: // 1506: delete an enemy
            enemiesOf(current.id).remove(Integer.valueOf(f[0]));
            return enemyList() + "1000" + CODE + "仇人已删除" + CMD;
        }
    }

    private Map<Integer, Integer> relationsOf(int id) {
        if (!relations.containsKey(id)) {
            relations.put(id, new HashMap<Integer, Integer>());
        }
        return relations.get(id);
    }

    private List<Integer> enemiesOf(int id) {
        if (!enemies.containsKey(id)) {
            enemies.put(id, new ArrayList<Integer>());
        }
        return enemies.get(id);
    }

    /** A role of any account, by id (text); null if none. */
    private Role findAny(String id) {
        for (List<Role> list : roles.values()) {
            for (Role r : list) {
                if (id.equals("" + r.id)) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Reply 77: friends and kin: id, level, job, gender, name, online, state, friendliness, head. */
    private String relationList() {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<Integer, Integer> e : relationsOf(current.id).entrySet()) {
            Role r = findAny("" + e.getKey());
            s.append(r.id + B2 + r.level + B2 + r.job + B2 + r.gender + B2 + r.name + B2 + "1" + B2 + e.getValue() + B2 + "0" + B2 + r.gender + r.job + B2 + B1);
        }
        return "77" + CODE + (s.length() == 0 ? "0" + B1 : s.toString()) + CMD;
    }

    /** Reply 78: enemies: id, level, job, gender, name, online, head. */
    private String enemyList() {
        StringBuilder s = new StringBuilder();
        for (int id : enemiesOf(current.id)) {
            Role r = findAny("" + id);
            s.append(r.id + B2 + r.level + B2 + r.job + B2 + r.gender + B2 + r.name + B2 + "1" + B2 + r.gender + r.job + B2 + B1);
        }
        return "78" + CODE + s + CMD;
    }

    /** The request's fields: each ends with `B1!, the last may lack it; missing ones are empty. */
    static String[] fields(String body) {
        String[] parts = body.split("`B1!", -1);
        String[] f = new String[Math.max(parts.length, 8)];
        for (int i = 0; i < f.length; i++) {
            f[i] = i < parts.length ? parts[i] : "";
        }
        return f;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- rankings and activities (jobs.md §9, §10) ----

    /** The dice game: the round, the bets on the ten kinds (gold, silver of 小/大/单/双/豹子), the last dice. */
    private int diceRound = 2;
    private final int[] diceBets = new int[10];
    private final int[] lastDice = {2, 4, 6};
    private final List<String> diceRecords = new ArrayList<String>();

    /** Reply 665: the pages of the NPCs a player can summon; 财神 (43) keeps the dice game. */
    private String npcPages() {
        return "665" + CODE + "43" + B2 + "{show}财神爷：小赌怡情！{/show}{c}880#骰子猜大小{/c}{br/}{c}883#往期结果{/c}{br/}"
                + "{c}884#投注记录{/c}{br/}{c}885#赚钱排行{/c}{br/}{c}2053#短信充值{/c}{op}7#{/op}{br/}" + B2 + B1 + CMD;
    }

    private String activities(int code, String[] f) {
        if (code <= 183) { // the ranking lists are sent before their screen opens
            lag();
        }
        StringBuilder rows = new StringBuilder();
        switch (code) {
        case 180: // player ranking, tab 1-5 高手/富豪/恶人/赌鬼/美女: banner, {id, name, value, head, x, y, kind, note}
            for (Role r : allRoles()) {
                String value = f[0].equals("1") ? r.level + "级" : f[0].equals("2") && r == current ? "" + silver : "0";
                rows.append(r.id + B2 + r.name + B2 + value + B2 + B2 + r.gender + B2 + r.job + B2 + "0" + B2 + B2).append(B1);
            }
            return "180" + CODE + f[0] + B1 + "本服排行" + B1 + rows + CMD;
        case 181: // deputy ranking: header, {top, state, name, rank, gold, level, owner, owner id, lord, lord id}
            for (Role r : allRoles()) {
                rows.append("0" + B2 + "0" + B2 + r.name + "的亲兵" + B2 + "1" + B2 + "0" + B2 + r.level + B2 + r.name + B2 + r.id + B2 + r.name + B2 + r.id + B2).append(B1);
            }
            return "181" + CODE + "副将等级排行" + B1 + rows + CMD;
        case 182: // legion ranking, tab 1-3 人数/活力/声望: {id, name, value}
            return "182" + CODE + f[0] + B1 + "1" + B2 + "青龙军" + B2 + "30" + B2 + B1 + "2" + B2 + "白虎军" + B2 + "12" + B2 + B1 + CMD;
        case 183: // resistance ranking, tab 1-8: {id, name, x, kind, y, value, head}
            for (Role r : allRoles()) {
                rows.append(r.id + B2 + r.name + B2 + r.gender + B2 + "0" + B2 + r.job + B2 + "0%" + B2 + r.gender + r.job + B2).append(B1);
            }
            return "183" + CODE + f[0] + B1 + rows + CMD;
        case 881: // a bet: kind 1-10 (odd gold, even silver), amount
        case 886: { // a bet with a voucher: kind, voucher 123/124/125 = 1000/2000/3000 silver
            int kind = Integer.parseInt(f[0]);
            int amount = code == 886 ? (Integer.parseInt(f[1]) - 122) * 1000 : Integer.parseInt(f[1]);
            if (kind % 2 == 0 && code == 881) {
                if (amount > silver) {
                    return "1000" + CODE + "银两不足" + CMD;
                }
                silver -= amount;
            }
            diceBets[kind - 1] += amount;
            diceRecords.add("第" + diceRound + "期 " + amount + (kind % 2 == 0 ? "银两" : "金子"));
            return "1000" + CODE + "下注成功" + CMD + activities(880, f);
        }
        case 880: { // the round: id, seconds left, the ten bets, the last dice, the winners' gold and silver
            rows.append(diceRound).append(B1).append(300).append(B1);
            for (int bet : diceBets) {
                rows.append(bet).append(B1);
            }
            for (int die : lastDice) {
                rows.append(die).append(B1);
            }
            return "880" + CODE + rows + "0" + B1 + "0" + B1 + CMD;
        }
        case 882: // the last round's winners: {id, name, x, kind, y, won}; none here
            return "882" + CODE + CMD;
        case 883: // the past rounds' results
            return "883" + CODE + "第" + (diceRound - 1) + "期 " + lastDice[0] + " " + lastDice[1] + " " + lastDice[2] + B1 + CMD;
        case 884: // my bets
            for (String record : diceRecords) {
                rows.append(record).append(B1);
            }
            return "884" + CODE + rows + CMD;
        default: // 885 the winners' ranking: {id, name, x, kind, y, won}
            return "885" + CODE + CMD;
        }
    }

    private List<Role> allRoles() {
        List<Role> all = new ArrayList<Role>();
        for (List<Role> list : roles.values()) {
            all.addAll(list);
        }
        return all;
    }
}
