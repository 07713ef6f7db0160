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

import app.util.GameFormulas;

public class GameServer implements HttpHandler {
    static final String CMD = "`A5@", CODE = "`A6|", B1 = "`B1!", B2 = "`B2@", B3 = "`B3#", B4 = "`B4$";
    static final int MAP_COLUMNS = 20, MAP_ROWS = 20, TILE = 16, MAX_ROLES = 3, FIGURE_WIDTH = 16, FIGURE_HEIGHT = 24;
    static final String SMS_NUMBER = "1065800000";

    /** A role of the account: the fields the role record carries. */
    static final class Role {
        int id, job, gender, level = 1;
        int storyStep; // how far the role has gone in 村长's quest (story())
        int exp; // the experience toward the next level (gains())
        int heading; // the place of the last route that no fixed exit leads to, until the role gets there (0: none; route(), exits())
        String name, apparel;
    }

    private final HttpServer http;
    private final Random random = new Random();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, List<Role>> roles = new HashMap<String, List<Role>>();
    private String account;
    private String sessionKey;
    private int nextRoleId = 3001; // the client keeps 1001 and 1002 (GameScreen.sceneReqFriend 客服妹妹, sceneReqTrade 密探), the NPCs have 1008-2005 and ids from 9001
    private int guests;
    private Role current;
    private int mapId = 1, x = MAP_COLUMNS * TILE / 2, y = MAP_ROWS * TILE / 2;
    private String latestVersion;
    private int monstersOn; // the map whose monsters were last sent
    private boolean mapInfoSent; // a load asks for the map's info two or three times (10 without a body); it comes once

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
        String query = exchange.getRequestURI().getQuery();
        byte[] reply = answerIn(query == null || !query.contains("sid=") ? null : query.substring(query.indexOf("sid=") + 4),
                new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** The phones' sessions other than the one in hand, by key: {account, role, map, x, y, the map whose monsters were sent}. */
    private final Map<String, Object[]> sessions = new HashMap<String, Object[]>();

    /** Answers a phone's request in its session (its key, sid, from the URL), which it takes in hand from the one that was. */
    private synchronized String answerIn(String sid, String request) {
        if (sid != null && sessions.containsKey(sid)) {
            Object[] s = sessions.remove(sid);
            putAside();
            sessionKey = sid;
            account = (String) s[0];
            current = (Role) s[1];
            mapId = (Integer) s[2];
            x = (Integer) s[3];
            y = (Integer) s[4];
            monstersOn = (Integer) s[5];
        }
        return answerAll(request);
    }

    private void putAside() {
        if (sessionKey != null) {
            sessions.put(sessionKey, new Object[] {account, current, mapId, x, y, monstersOn});
        }
    }

    /** Answers every command of one request, in order. */
    public synchronized String answerAll(String request) {
        StringBuilder reply = new StringBuilder();
        // role files (1102, 1103) go with one empty 10 that asks for their roles' data (none more here); another asks for the map's info
        String[] commands = request.split(CMD, -1);
        boolean roleTen = false;
        for (String command : commands) {
            roleTen |= command.trim().startsWith("1102" + CODE) || command.trim().startsWith("1103" + CODE);
        }
        for (String command : commands) {
            int at = command.indexOf(CODE);
            if (at > 0) {
                int code = Integer.parseInt(command.substring(0, at).trim());
                String body = command.substring(at + CODE.length());
                if (roleTen && code == 10 && body.isEmpty()) {
                    roleTen = false;
                } else {
                    reply.append(answer(code, body));
                }
            }
        }
        return reply.append(current == null || !pushes.containsKey(current.id) ? "" : pushes.remove(current.id)).toString();
    }

    String answer(int code, String body) {
        String[] f = fields(body);
        if (!(code == 10 && body.isEmpty()) && code != 1102 && code != 1103 && code != 1140 && code != 1141) {
            mapInfoSent = false; // any other request (or a reply to it) may start a load
        }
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
            places.remove(current == null ? null : current.id); // the role the session played leaves the world
            current = find(Integer.parseInt(f[0]));
            return "9" + CODE + (current == null ? "1" : "0") + B1 + mapId + B1 + "0" + B1 + "0" + B1 + "0" + B1 + "1" + B1 + "1" + B1 + CMD;
        case 5: // enter the world with a role
            places.remove(current == null ? null : current.id);
            current = find(Integer.parseInt(f[0]));
            monstersOn = 0; // the client empties its map's sprites on entering
            return current == null ? "1000" + CODE + "角色不存在" + CMD : snapshot() + npcPages() + myDeputies() + storageBag(); // the bag, once, wherever he enters (a second reply 330 would take the client's gems away)
        case 1116: // the first load: the battle stage 0's images (floor, sky, far and near ground, two props)
            StringBuilder scene = new StringBuilder("0" + B2);
            for (String name : new String[] {"s0_yj", "s0_dm", "s0_jj", "s0_gd", "s0_e_0", "s0_e_1"}) {
                scene.append(name).append(".hf").append(B4).append(Base64.getEncoder().encodeToString(image(240, 60, 0x806040))).append(B4).append(B3);
            }
            return "1105" + CODE + scene + B2 + B1 + CMD;
        case 1677: // task list: id, name, hint, needs, targets (name`B4$x`B4$y`B4$map`B4$place), -, reward
            return "1677" + CODE + "1" + B2 + "初入江湖" + B2 + "去钱庄见见老板" + B2 + "无" + B2 + "钱庄老板" + B4 + (MAP_COLUMNS * TILE / 2) + B4
                    + (MAP_ROWS * TILE / 2 - 2 * TILE) + B4 + "1" + B4 + "新手村" + B4 + B3 + B2 + "0" + B2 + "100两" + B2 + B1 + questTasks() + CMD;
        case 1140: // map data
            return "1140" + CODE + f[0] + B2 + Base64.getEncoder().encodeToString(mapData(f[0])) + B2 + B1 + CMD;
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
                            : name.endsWith("_i.bin") ? new byte[] {0, 0, 0, FIGURE_WIDTH, (byte) (name.contains("jt_") ? TILE : FIGURE_HEIGHT), 0} // walls, gates and flags cut map tiles
                            : new byte[] {1, 0, 3, 0, 0, 0, 0, -1, -FIGURE_HEIGHT / 2};
                    files.append(name).append(B2).append(Base64.getEncoder().encodeToString(data)).append(B2).append(B1);
                }
            }
            return code + CODE + (files.length() == 0 ? "0" : files.toString()) + CMD;
        case 10: // no body: the map's info (6-7 the spawn point, 8-9 the position); with a body: the heartbeat with the position
            if (body.isEmpty()) {
                if (mapInfoSent) {
                    return "";
                }
                mapInfoSent = true;
                shown.remove(current == null ? null : current.id);
                return "100" + CODE + mapId + B1 + (ACTIVITY_MAPS.contains(mapId) ? "5" : "1") + B1 + "0" + B1 + B1 + mapName(mapId) + B1 + exits() + B1 + (MAP_COLUMNS * TILE / 2) + B1
                        + (MAP_ROWS * TILE / 2) + B1 + x + B1 + y + B1 + "0" + B1 + CMD + tradeNpcs() + legionEnvoy() + villageNpcs() + battleNpcs() + socialNpcs() + deputyNpcs() + trainerNpc() + monsters() + standing();
            }
            x = Integer.parseInt(f[0]);
            y = Integer.parseInt(f[1]);
            return standing();
        case 14: { // the roles on a map, a page of them: map, page (from 1), size: {id, name, rank, kind, level, title, head, legion, note, -, -, -, -, master, red, can be a master}
            List<Integer> on = on(Integer.parseInt(f[0]));
            int size = Integer.parseInt(f[2]), from = Math.min((Integer.parseInt(f[1]) - 1) * size, on.size());
            StringBuilder page = new StringBuilder();
            for (int id : on.subList(from, Math.min(from + size, on.size()))) {
                Role r = roleOf(id);
                page.append(r.id + B2 + r.name + B2 + "1" + B2 + r.gender + B2 + r.level + B2 + B2 + r.apparel + B2 + legionName(r) + B2 + B2 + B2 + B2 + B2 + B2 + B2 + "0" + B2 + "1" + B2).append(B1);
            }
            return "14" + CODE + page + CMD;
        }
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
        case 305: case 8008: case 61: case 82: case 83: case 84: case 85: case 86: case 87: case 17:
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
        case 10000: case 10001: case 10002: case 10003: case 10008: case 10009: case 10013: case 10018: case 10019: case 520: case 521: case 650: case 651: case 102: case 1146: case 1147: case 2016: case 2017: case 321: case 951: case 2025: case 8000: case 8002: case 901: case 902: case 903: case 920: case 921: case 922: case 923: case 924: case 2020: case 690: case 691: case 692: case 213:
            return events(code, f); // activity rules, news, gifts and teleports of the scripted NPC pages
        case 51: return story(code, f); // story NPCs and quests
        case 168: return route(f); // the route to a place on another map (or this one)
        case 510: case 511: return dig(code); // 挖宝 in the mine
        case 188: return route(new String[] {f[0], "" + MAP_COLUMNS * TILE / 2, "" + MAP_ROWS * TILE / 2}); // 全局地图's 前往此地: a place is its map, the route to where roles come in
        case 50: case 2012: case 2013: return battles(code, f); // a quest battle won, the arena's fight
        case 2030: return report(f); // a local fight's end
        case 612: case 6400: case 6408: case 641: case 642: case 6406: case 6407: case 652: case 653: case 41005: case 41006: case 41002: case 6506: case 6507: case 6508: case 6510:
            return smithy(code, f); // selling to shops, the storage chest, the smithy, loans
        case 560: case 563: case 565: case 567: return bricks(code, f); // gold bricks for silver
        case 776: case 190: case 191: case 192: case 200: case 201: case 202: case 203: case 197: case 198: case 207: case 204: case 205: case 208: case 199: case 194: case 195: case 210: case 778: case 196: case 211:
            return legions(code, f); // the legion
        case 351: return adopt(f); // 马棚: adopt a mount
        case 331: case 332: case 334: case 322: case 341: case 342: case 616: case 502: case 503: case 504: case 352: case 356: case 41000: case 636: case 637:
            return gear(code, f); // equipment, gems, items, portraits and mounts
        case 750: case 751: case 752: case 753: case 754: case 755: case 760: case 761:
            return posts(code, f); // 县令: the posts of those seeking a master (拜师贴) or an apprentice (收徒贴)
        case 6125: case 6126: case 6127: case 6128: case 6150: case 6151:
            return sworn(code, f); // 县令: sworn brotherhood
        case 6090: case 6091: case 6092: case 6095: case 6097: case 6098:
            return marriage(code, f); // 县令: proposals, weddings and divorces
        case 2008: case 75: case 782: case 756: case 757: case 758: case 759: case 2010: case 2011: case 21: case 6161: case 6000: case 6001: case 6002: case 6006: case 6007: case 6008: case 6009: case 6010: case 6012: case 6013:
            return relations(code, f); // answers to requests, master and apprentice, duels, PK, the wanted list, teams
        case 382: case 383: case 386: case 387: case 388: case 390: case 391: case 396: case 41001: case 643: case 644: case 645: case 673: case 674: case 675: case 685: case 811: case 8005: case 8006: case 8007: case 633: case 634:
            return deputyWork(code, f); // deputies, garrison, mercenaries, generals, cultivating books
        case 6050: case 6200: case 102016: case 6201: case 6202: case 6205: case 6170: case 6176: case 6055: case 6052: case 6178: case 6080: case 106170: case 106176: case 106178: case 102020: case 102022: case 102026: case 6171: case 6172: case 106171: case 106172: case 6203: case 6051: case 6177: case 102025: case 106177:
            return scenes(code, f); // the other activity scenes: 资格赛, 决斗场, 华山论剑, 赤壁
        case 601: case 621: return treasury(code, f); // buy from the treasury (宝库) or an equipment shop
        case 6060: case 6065: case 6071: case 6079: case 6081: return siege(code, f); // 军团决赛 (38): join, gates, flags, command, merit
        case 2007: return recruited(f); // 劝降 in a local fight: the enemy won over, by its kind
        default: // requests the client waits on no answer for
            return "";
        }
    }

    // ---- activities and scripted NPC services: rules, news, gifts, teleports ----

    /** The activities' rules and rewards (replies 10000-10019: two pages, "|" breaks a line), by request code. */
    private static final Map<Integer, String[]> RULES = new HashMap<Integer, String[]>();
    static {
        RULES.put(10000, new String[] {"斗将", "每周三、五晚8点开赛|报名后进入斗将场，自动配对比武"});
        RULES.put(10001, new String[] {"军团资格赛", "每周一至五晚8点开赛|军团长报名后，团员进场参战"});
        RULES.put(10002, new String[] {"赤壁大战", "每周一、四晚8点开战|曹军与孙刘联军各守一方，攻破敌军大营者胜"});
        RULES.put(10003, new String[] {"军团决赛", "每周六、日晚8点开赛|资格赛前八名的军团攻城夺旗"});
        RULES.put(10008, new String[] {"决斗场", "每日中午12点开放|进场后可向任何人发起决斗"});
        RULES.put(10009, new String[] {"幸运王", "每周二晚8点开赛|每轮随机选出上场者，押中胜者可得奖金"});
        RULES.put(10013, new String[] {"举荐任务", "把游戏推荐给朋友|朋友达到规定等级后可领取奖励"});
        RULES.put(10018, new String[] {"华山论剑", "每月一次|各服高手齐聚华山比武"});
        RULES.put(10019, new String[] {"跨区征服战", "每周一次|各区玩家分两方攻守城池"});
    }

    /** 万事通's articles: tab (1 官方公告, 2 游戏攻略), id, title, body; and the ids the player has read. */
    private static final String[][] ARTICLES = {
        {"1", "1", "本地服开放", "本地服今日开放，欢迎各位英雄。"},
        {"1", "2", "周末双倍经验", "周六、周日全天打怪经验加倍。"},
        {"2", "3", "新手上路", "左键打开菜单，方向键行走，OK键与人交谈。"},
    };
    private final List<String> readArticles = new ArrayList<String>();
    /** The roles that took 活动使者's gift. */
    private final List<Integer> giftTaken = new ArrayList<Integer>();

    /**
     * Reply 665: the pages of 活动使者 (58) and of the activity NPCs (赤壁 210) and its sub-page 5801.
     * Options: {c}request#text{/c}, {op}kind#params#{/op} (6 send with a wait text, 20 confirm then
     * send, 50 teleport by 102, 25 sub-page, 5 text whose style 71/72/73 goes there, reads an
     * article, opens a link), {ju}1|level|#{/ju} a level the client checks.
     */
    private String eventPages() {
        return "665" + CODE + "58" + B2 + "{show}活动使者：各项活动、新闻与福利都在这里。{/show}{c}5200#官方公告{/c}{br/}{c}5201#游戏攻略{/c}{br/}"
                + "{c}651#领取新手礼包{/c}{op}6#领取礼包中#0#{/op}{br/}{c}650#传送到郊外{/c}{op}20#传送到郊外2，是否前往？#传送中#2#{/op}{br/}"
                + "{c}0#前往演武场{/c}{ju}1|10|#{/ju}{op}50#3#160#160#{/op}{br/}{c}0#活动日程{/c}{op}25#5801#{/op}{br/}"
                + "{c}0#寻找掌柜{/c}{op}5#掌柜就在新手村，是否立即前往？#71#1#160#144#{/op}{br/}{c}0#新手指南{/c}{op}5#新手上路须知#72#3#{/op}{br/}"
                + "{c}0#官方网站{/c}{op}5#访问官方网站查看更多活动#73#http://127.0.0.1/#{/op}{br/}"
                + "{c}10013#举荐任务介绍{/c}{op}6#获取举荐任务说明中#0#{/op}{br/}{c}8000#获取推荐短信{/c}{br/}{c}8002#我举荐的人才{/c}{br/}"
                + "{c}29#参加训练{/c}{br/}{c}291#训练名单{/c}{br/}{c}213#领取体力{/c}{op}6#领取体力中#0#{/op}{br/}{c}102016#进入华山论剑{/c}{op}29#74#华山#{/op}{br/}"
                + "{c}102020#华山论剑历届榜单{/c}{br/}{c}102026#华山论剑参赛名单{/c}{br/}{c}106170#进入跨区征服战{/c}{op}29#75#跨区战场#{/op}{br/}{c}106176#跨区战功排行{/c}{br/}" + B2 + B1
                + "5801" + B2 + "{show}周一/四 赤壁大战，周二 幸运王，周三/五 斗将，周一~五 军团资格赛，周六/日 军团决赛，每日中午 决斗场。{/show}" + B2 + B1
                + "210" + B2 + "{show}赤壁大战：曹军与孙刘联军决战赤壁！{/show}{c}10002#赤壁规则{/c}{op}6#获取赤壁规则中#0#{/op}{br/}{c}6170#进入赤壁{/c}{op}29#25#赤壁#{/op}{br/}" + B2 + B1
                + "40" + B2 + "{show}斗将：各路英雄斗将台上一决高下！{/show}{c}10000#斗将规则{/c}{op}6#获取斗将规则中#0#{/op}{br/}"
                + "{c}2016#进入斗将场{/c}{op}29#" + ARENA_MAP + "#斗将场#{/op}{br/}" + B2 + B1
                + "215" + B2 + "{show}幸运王：押中胜者，赢取筹码！{/show}{c}901#幸运王大赛{/c}{br/}{c}10009#幸运王规则{/c}{op}6#获取幸运王规则中#0#{/op}{br/}"
                + "{c}902#上场排行{/c}{br/}" + B2 + B1
                + "41" + B2 + "{show}斗将台：本场斗将进行中。{/show}{c}2017#离开斗将场{/c}{op}6#结算本场战绩中#0#{/op}{br/}{c}2020#斗将月榜{/c}{br/}" + B2 + B1 + CMD;
    }

    /** 幸运王: the round, the chips each role holds (1000 to start), this round's bets on 小/大/单/双/豹子, the last dice. */
    private int luckyRound = 1;
    private final Map<Integer, Integer> chips = new HashMap<Integer, Integer>();
    private final int[] luckyBets = new int[5];
    private final int[] luckyDice = {1, 3, 5};

    private int chipsOf(Role r) {
        return chips.containsKey(r.id) ? chips.get(r.id) : 1000;
    }

    /** Reply 901: round, my chips, my rank by chips, round no. (1 = first), seconds left, the five bets, the last dice. */
    private String luckyRound() {
        int rank = 1;
        for (Role r : allRoles()) {
            rank += chipsOf(r) > chipsOf(current) ? 1 : 0;
        }
        StringBuilder s = new StringBuilder("901" + CODE + luckyRound + B1 + chipsOf(current) + B1 + rank + B1 + luckyRound + B1 + "300" + B1);
        for (int bet : luckyBets) {
            s.append(bet).append(B1);
        }
        for (int die : luckyDice) {
            s.append(die).append(B1);
        }
        return s.append(CMD).toString();
    }

    /** 猜拳: the open challenges {id, currency 1 silver / 2 gold, stake, owner id, owner name, gesture 1 石头 2 剪刀 3 布}, one from 老商人 to start. */
    private final List<String[]> challenges = new ArrayList<String[]>();
    private int nextChallenge = 2;
    /** Per role: its challenge records, its accept records, what it won (silver). */
    private final Map<Integer, List<String>[]> fingerRecords = new HashMap<Integer, List<String>[]>();
    private final Map<Integer, Integer> fingerWon = new HashMap<Integer, Integer>();
    private static final String[] GESTURES = {"", "石头", "剪刀", "布"};

    @SuppressWarnings("unchecked")
    private List<String>[] fingerRecordsOf(int id) {
        if (!fingerRecords.containsKey(id)) {
            fingerRecords.put(id, new List[] {new ArrayList<String>(), new ArrayList<String>()});
        }
        return fingerRecords.get(id);
    }

    /** Reply 920: the open challenges: id, currency, stake, owner id, name, x, kind, y. */
    private String challengeList() {
        if (challenges.isEmpty() && nextChallenge == 2) {
            challenges.add(new String[] {"1", "1", "1000", "9001", "老商人", "1"});
        }
        StringBuilder rows = new StringBuilder();
        for (String[] c : challenges) {
            Role owner = roleOf(Integer.parseInt(c[3]));
            rows.append(c[0] + B2 + c[1] + B2 + c[2] + B2 + c[3] + B2 + c[4] + B2 + (owner == null ? 0 : owner.gender) + B2
                    + (owner == null ? 0 : owner.job) + B2 + "0" + B2).append(B1);
        }
        return "920" + CODE + rows + CMD;
    }

    /** Takes a stake (silver, or gold of the sheet); false when the role has too little. */
    private boolean takeStake(String currency, int amount) {
        if (currency.equals("1") ? silver < amount : sheet().gold < amount) {
            return false;
        }
        if (currency.equals("1")) {
            silver -= amount;
        } else {
            sheet().gold -= amount;
        }
        return true;
    }

    /** 训练场: the hours' cost in gold, the end of each role's training (ms). */
    static final int TRAIN_GOLD = 2;
    private final Map<Integer, Long> trainingEnds = new HashMap<Integer, Long>();
    /** 体力 (stamina): 20 a training hour; 活动使者 gives 100 once to each role. */
    private final Map<Integer, Integer> stamina = new HashMap<Integer, Integer>();

    /** Reply 690: 1 can train / 2 training, gold an hour, experience an hour, the minutes left. */
    private String trainState() {
        long left = trainingEnds.containsKey(current.id) ? trainingEnds.get(current.id) - System.currentTimeMillis() : 0;
        return "690" + CODE + (left > 0 ? "2" : "1") + B1 + TRAIN_GOLD + B1 + 100 * current.level + B1 + Math.max(0, left / 60000) + B1 + CMD;
    }

    /** 斗将's scene; the roles in it, and the map each came from (the way back, reply 102). */
    static final int ARENA_MAP = 29;
    private final Map<Integer, Integer> cameFrom = new HashMap<Integer, Integer>();

    /** The rewards of 新手礼包 (item 9501): id, text, level needed, silver; and the ids each role claimed. */
    static final int GIFT_ITEM = 9501;
    private static final String[][] REWARDS = {{"1", "1级奖励：银两100", "1", "100"}, {"2", "10级奖励：银两1000", "10", "1000"}};
    private final Map<Integer, List<String>> claimed = new HashMap<Integer, List<String>>();

    /** Reply 951: the gift's rewards: id, text, 0 not yet / 1 to claim / 2 claimed. */
    private String rewardList() {
        if (!claimed.containsKey(current.id)) {
            claimed.put(current.id, new ArrayList<String>());
        }
        StringBuilder rows = new StringBuilder();
        for (String[] r : REWARDS) {
            int state = claimed.get(current.id).contains(r[0]) ? 2 : current.level >= Integer.parseInt(r[2]) ? 1 : 0;
            rows.append(r[0] + B2 + r[1] + B2 + state + B2).append(B1);
        }
        return "951" + CODE + rows + CMD;
    }

    private String events(int code, String[] f) {
        switch (code) {
        case 520: // 万事通: tab 1-2: {id, title, 0 unread / 1 read}
            lag();
            StringBuilder rows = new StringBuilder();
            for (String[] a : ARTICLES) {
                if (a[0].equals(f[0])) {
                    rows.append(a[1] + B2 + a[2] + B2 + (readArticles.contains(a[1]) ? "1" : "0") + B2).append(B1);
                }
            }
            return "520" + CODE + rows + CMD;
        case 521: // an article: id, title, body
            for (String[] a : ARTICLES) {
                if (a[1].equals(f[0])) {
                    readArticles.add(a[1]);
                    return "521" + CODE + a[1] + B1 + a[2] + B1 + a[3] + B1 + CMD;
                }
            }
            return "521" + CODE + CMD;
        case 651: // 活动使者's gift, once a role
            if (recipe(f[0]) != null) {
                return smithy(code, f); // forging a recipe (打造装备) sends 651 too
            }
            if (giftTaken.contains(current.id)) {
                return "651" + CODE + "您已经领取过新手礼包了" + CMD;
            }
            giftTaken.add(current.id); // the gift goes to the bag (reply 313): id, count, name, -, kind 7, use 2 (rewards), -, icon
            return "313" + CODE + GIFT_ITEM + B1 + "1" + B1 + "新手礼包" + B1 + "1" + B1 + "7" + B1 + "2" + B1 + "0" + B1 + "0" + B1 + "0" + B1 + "0" + B1
                    + "0" + B1 + "0" + B1 + "打开可领取奖励" + B1 + "icon/" + GIFT_ITEM + ".hf" + B1 + CMD + "651" + CODE + "您领取了新手礼包，请在物品中查看" + CMD;
        case 321: // use an item: use kind, item id; 新手礼包 lists its rewards
            return f[1].equals("" + GIFT_ITEM) && giftTaken.contains(current.id) ? rewardList() : gear(code, f);
        case 951: { // claim a reward of 新手礼包
            String[] reward = null;
            for (String[] r : REWARDS) {
                reward = r[0].equals(f[0]) ? r : reward;
            }
            rewardList(); // makes the role's claimed list
            if (reward == null || claimed.get(current.id).contains(reward[0]) || current.level < Integer.parseInt(reward[2])) {
                return rewardList() + "1000" + CODE + "无法领取该奖励" + CMD;
            }
            claimed.get(current.id).add(reward[0]);
            silver += Integer.parseInt(reward[3]);
            return rewardList() + "1000" + CODE + "领取成功，获得银两" + reward[3] + CMD + points(sheet());
        }
        case 1146: // an activity scene's map data, before joining: id, data
            return "1146" + CODE + f[0] + B2 + Base64.getEncoder().encodeToString(mapData(f[0])) + B2 + B1 + CMD;
        case 1147: // its tile images
            StringBuilder tiles = new StringBuilder();
            for (String name : f[0].split(",")) {
                tiles.append(name).append(B2).append(Base64.getEncoder().encodeToString(image(TILE, TILE, 0x3c8c3c))).append(B2).append(B1);
            }
            return "1147" + CODE + tiles + CMD;
        case 2016: // join 斗将: into its scene; the way back (reply 102: twice the map it came from, the second is home), then
            // reply 2016: state, 1 = go in (0 = refused, with the text), text, -
            cameFrom.put(current.id, mapId);
            String back = mapId + B2 + mapName(mapId) + B2 + x + B2 + y + B2 + "0" + B2 + B1;
            mapId = ARENA_MAP;
            x = MAP_COLUMNS * TILE / 2;
            y = MAP_ROWS * TILE / 2;
            return "102" + CODE + back + back + CMD + "2016" + CODE + "1" + B1 + "1" + B1 + B1 + "0" + B1 + CMD;
        case 901: // 幸运王's round (its screen opens after asking)
            lag();
            return luckyRound();
        case 903: { // a bet of chips: kind 1-5, chips
            int kind = Integer.parseInt(f[0]), amount = Integer.parseInt(f[1]);
            if (amount > chipsOf(current)) {
                return "1000" + CODE + "您没有足够的筹码" + CMD;
            }
            chips.put(current.id, chipsOf(current) - amount);
            luckyBets[kind - 1] += amount;
            return "1000" + CODE + "下注成功" + CMD + luckyRound();
        }
        case 902: { // the ranking by chips: {id, name, x, kind, y, chips}
            lag();
            StringBuilder ranked = new StringBuilder();
            List<Role> all = allRoles();
            all.sort((a, b) -> chipsOf(b) - chipsOf(a));
            for (Role r : all) {
                ranked.append(r.id + B2 + r.name + B2 + r.gender + B2 + r.job + B2 + "0" + B2 + chipsOf(r) + B2).append(B1);
            }
            return "902" + CODE + ranked + CMD;
        }
        case 920: // 猜拳's open challenges
            lag();
            return challengeList();
        case 921: { // publish a challenge: currency, gesture, stake
            int stake = Integer.parseInt(f[2]);
            if (!takeStake(f[0], stake)) {
                return "1000" + CODE + (f[0].equals("1") ? "您的银两不足" : "您的金砖不足") + CMD;
            }
            challengeList();
            challenges.add(new String[] {"" + nextChallenge++, f[0], "" + stake, "" + current.id, current.name, f[1]});
            return "1000" + CODE + "挑战已发布，等待应战" + CMD + points(sheet()); // 301: the silver or gold after the stake
        }
        case 922: { // accept a challenge: its id, my gesture; the winner takes 95% of the loser's stake
            String[] c = null;
            challengeList();
            for (String[] open : challenges) {
                c = open[0].equals(f[0]) ? open : c;
            }
            if (c == null) {
                return "1000" + CODE + "该挑战已被应战" + CMD;
            } else if (c[3].equals("" + current.id)) {
                return "1000" + CODE + "不能应战自己的挑战" + CMD;
            }
            int stake = Integer.parseInt(c[2]), mine = Integer.parseInt(f[1]), theirs = Integer.parseInt(c[5]);
            if (!takeStake(c[1], stake)) {
                return "1000" + CODE + (c[1].equals("1") ? "您的银两不足" : "您的金砖不足") + CMD;
            }
            challenges.remove(c);
            int won = mine == theirs ? 0 : (theirs - mine + 3) % 3 == 1 ? stake * 95 / 100 : -stake;
            if (won >= 0) {
                takeStake(c[1], -(stake + won));
            }
            String unit = c[1].equals("1") ? "两" : "金砖";
            String result = c[4] + "出" + GESTURES[theirs] + "，您出" + GESTURES[mine] + "，" + (won > 0 ? "您赢了" + won + unit : won < 0 ? "您输了" + stake + unit : "平局");
            fingerRecordsOf(current.id)[1].add(result);
            if (c[1].equals("1")) {
                fingerWon.put(current.id, (fingerWon.containsKey(current.id) ? fingerWon.get(current.id) : 0) + won);
            }
            return "1000" + CODE + result + CMD + points(sheet());
        }
        case 923: { // my records: tab 1 my challenges, 2 my accepts
            lag();
            StringBuilder records = new StringBuilder();
            for (String r : fingerRecordsOf(current.id)[Integer.parseInt(f[0]) - 1]) {
                records.append(r).append(B1);
            }
            return "923" + CODE + records + CMD;
        }
        case 924: { // the ranking, tab 1 by silver won (tab 2 the same): tab, id, name, x, kind, y, won
            lag();
            StringBuilder winners = new StringBuilder();
            for (Role r : allRoles()) {
                if (fingerWon.containsKey(r.id)) {
                    winners.append(f[0] + B2 + r.id + B2 + r.name + B2 + r.gender + B2 + r.job + B2 + "0" + B2 + fingerWon.get(r.id) + B2).append(B1);
                }
            }
            return "924" + CODE + winners + CMD;
        }
        case 690: // the training ground's state
            return current == null ? "" : trainState();
        case 213: // 活动使者's stamina, once a role: reply 213: stamina, experience
            if (stamina.containsKey(current.id)) {
                return "1000" + CODE + "您已经领取过体力了" + CMD;
            }
            stamina.put(current.id, 100);
            return "213" + CODE + "100" + B1 + current.exp + B1 + CMD + "1000" + CODE + "您领取了100点体力" + CMD;
        case 691: { // train for hours: takes the gold and 20 stamina an hour, the role trains till the end
            int hours = Integer.parseInt(f[0]);
            int left = stamina.containsKey(current.id) ? stamina.get(current.id) : 0;
            if (left < hours * 20) {
                return "691" + CODE + "您的体力值不够" + CMD;
            }
            if (trainingEnds.containsKey(current.id) && trainingEnds.get(current.id) > System.currentTimeMillis()) {
                return "691" + CODE + "您的上次训练还没有结束" + CMD;
            } else if (sheet().gold < hours * TRAIN_GOLD) {
                return "691" + CODE + "您的金砖不够支付训练" + CMD;
            }
            sheet().gold -= hours * TRAIN_GOLD;
            stamina.put(current.id, left - hours * 20);
            trainingEnds.put(current.id, System.currentTimeMillis() + hours * 3600000L);
            int perHour = 100 * current.level, exp = perHour * hours + perHour * (hours - 1) / 100; // 1 % more an hour beyond the first, as the client's confirm counts
            return trainState() + points(sheet()) + "691" + CODE + "您开始训练" + hours + "小时，将获得" + exp + "点经验" + CMD;
        }
        case 692: { // who is training: {id, name, x, kind, y, head}
            lag();
            StringBuilder training = new StringBuilder();
            for (Role r : allRoles()) {
                if (trainingEnds.containsKey(r.id) && trainingEnds.get(r.id) > System.currentTimeMillis()) {
                    training.append(r.id + B2 + r.name + B2 + r.gender + B2 + r.job + B2 + "0" + B2 + r.gender + r.job + B2).append(B1);
                }
            }
            return "692" + CODE + training + CMD;
        }
        case 8000: // the referral SMS for a phone and a signature: the SMS instruction (reply 10086: number, text)
            return "10086" + CODE + SMS_NUMBER + B1 + "TJ" + current.id + " " + f[1] + B1 + CMD;
        case 8002: // the roles this role referred: {id, name of a reward, -, id, name, level, 0 reward to claim}; none joined through the stand-in
            lag();
            return "8002" + CODE + CMD;
        case 2020: { // 斗将's month: year, month: {id, name, kind, x, y, score, head} of the roles that played it this month
            lag();
            java.util.Calendar now = java.util.Calendar.getInstance();
            StringBuilder month = new StringBuilder();
            for (Role r : allRoles()) {
                if (cameFrom.containsKey(r.id) && f[0].equals("" + now.get(java.util.Calendar.YEAR))
                        && Integer.parseInt(f[1]) == now.get(java.util.Calendar.MONTH) + 1) {
                    month.append(r.id + B2 + r.name + B2 + r.job + B2 + "0" + B2 + "0" + B2 + "0" + B2 + r.gender + r.job + B2).append(B1);
                }
            }
            return "2020" + CODE + month + CMD;
        }
        case 2025: { // 斗将's standing (key 0 in its scene): {id, name, kind, x, y, score, wins, losses} of the roles in it
            lag();
            StringBuilder standing = new StringBuilder();
            for (Role r : allRoles()) {
                if (r == current && mapId == ARENA_MAP) {
                    standing.append(r.id + B2 + r.name + B2 + r.job + B2 + "0" + B2 + "0" + B2 + "0" + B2 + "0" + B2 + "0" + B2).append(B1);
                }
            }
            return "2025" + CODE + standing + CMD;
        }
        case 2017: // leave 斗将: the result page (reply 2008: title, lines); its 退出活动 takes the way back
            if (mapId != ARENA_MAP) {
                return "1000" + CODE + "您不在斗将场中" + CMD;
            }
            return "2008" + CODE + "斗将结束" + B1 + current.name + "本场斗将：0胜0负" + B1 + "获得经验0" + B1 + CMD;
        case 650: // a teleport the server pays: to the map asked
        case 102: // a teleport the client chose: map, x, y
            monstersOn = 0; // the client loads the map anew, emptied of its sprites, even where it stays on it
            if (code == 102 && unmarked.remove(current.id)) {
                return "";
            }
            mapId = Integer.parseInt(f[0]);
            x = code == 102 ? Integer.parseInt(f[1]) : MAP_COLUMNS * TILE / 2;
            y = code == 102 ? Integer.parseInt(f[2]) : MAP_ROWS * TILE / 2;
            return code == 102 ? "" : "650" + CODE + mapId + B1 + CMD;
        default: // 10000-10019: an activity's rules and rewards
            String[] rules = RULES.get(code);
            return code + CODE + rules[0] + "规则|" + rules[1] + B1 + rules[0] + "奖励|名列前茅者可得经验、银两与称号" + B1 + CMD;
        }
    }

    // ---- the village: the story NPC 村长 and his quest, the smith, the way to the mine ----

    /** 村长, the story NPC of map 1 (reply 160), and 铁匠, the smith (function NPC, reply 666). */
    static final int STORY_NPC = 2001, SMITH_NPC = 1015;

    /** The NPCs of map 1 besides the keeper, sent once with the map's monsters. */
    private String villageNpcs() {
        if (monstersOn == mapId || mapId != 1) {
            return "";
        }
        return storyNpc() + figure(SMITH_NPC, "铁匠", MAP_COLUMNS * TILE / 2 + 6 * TILE, MAP_ROWS * TILE / 2 + 5 * TILE)
                + page(SMITH_NPC, "{show}铁匠：炼矿、还原、合宝石。{/show}{c}16#矿石合成{/c}{br/}{c}15#装备还原{/c}{br/}{c}17#宝石合成{/c}{br/}{c}61#打造装备{/c}{br/}{c}343#修补抗性{/c}{br/}");
    }

    /**
     * Reply 160: 村长, five tiles below the middle of map 1, as the role's quest step has him.
     * Fields: id, name, x, y, parts, conditions, lines when they fail, lines ("y" he says, "m" the
     * hero says, each ended by "e"), hint, choices, flags, label, facing. Choices: see choice().
     */
    private String storyNpc() {
        String lines = "y少侠初到新手村，老夫备了一份见面礼。em多谢村长！e", choices = choice(1, "领取见面礼", true) + choice(2, "改日再说", false);
        if (current != null && current.storyStep > 0) {
            lines = "y见面礼已寄到你的邮箱。村外山贼横行，还望少侠出手相助。e";
            choices = placeChoice(3, "山贼在哪里？", 1, 3 * TILE, 4 * TILE);
        }
        String[] f = {"" + STORY_NPC, "村长", "" + (MAP_COLUMNS * TILE / 2), "" + (MAP_ROWS * TILE / 2 + 5 * TILE), "0100_b|0100_h|01|", "", "",
            lines, "", choices, "0", "村长", "0"};
        return "160" + CODE + String.join(B2, f) + B2 + B1 + CMD;
    }

    /** A story choice: its id (sent back with request 51), text, -, x, y, map to walk to (0: none), -, 1 = the NPC talks on. */
    private static String choice(int id, String text, boolean talksOn) {
        return id + B4 + text + B4 + B4 + "0" + B4 + "0" + B4 + "0" + B4 + B4 + (talksOn ? "1" : "0") + B4 + B3;
    }

    /** A story choice that walks the hero to a place: x, y on the map (the client asks for the route, request 168). */
    private static String placeChoice(int id, String text, int map, int x, int y) {
        return id + B4 + text + B4 + B4 + x + B4 + y + B4 + map + B4 + mapName(map) + B4 + "0" + B4 + B3;
    }

    /**
     * Request 168, the route to a place: map, x, y. Reply 168: {map, x, y} for each map on the
     * way, the exit to take there (map 1 leads to 2 and to the mine 27, map 2 to 3, the others
     * back to map 1), then the place itself. A place no fixed exit leads to becomes the role's
     * heading: the first exit out of this map, then the exit to it on the next (see exits()).
     */
    private String route(String[] f) {
        int to = Integer.parseInt(f[0]);
        boolean far = to != 1 && to != 2 && to != 3 && to != 27;
        current.heading = far && to != mapId ? to : 0;
        StringBuilder rows = new StringBuilder();
        for (int m = mapId, i = 0; m != to && i < 4; i++) {
            int next = far && i > 0 ? to : m == 1 ? (to == 27 ? 27 : 2) : m == 2 && to == 3 ? 3 : 1;
            int[] at = exitPlace(next);
            rows.append(m).append(B2).append(at[0]).append(B2).append(at[1]).append(B2).append(B1);
            m = next;
        }
        return "168" + CODE + rows + f[0] + B2 + f[1] + B2 + f[2] + B2 + B1 + CMD;
    }

    /**
     * Request 51, a story choice: NPC id, choice id. 村长's choice 1 (step 0) gives the welcome
     * gift by parcel (notification 116) and the quest against the bandits; any other choice
     * leaves him as he is (step 1's choice 3 walks the hero to the bandits: the client asks for
     * the route, request 168). The answer is always the NPC again (reply 160), which closes the
     * client's "剧情推进中". (A quest battle answers a choice with reply 163 instead.)
     */
    private String story(int code, String[] f) {
        if (f[0].equals("" + DRILL_MASTER)) {
            return drill(f); // the drill master's formation (battles)
        }
        if (!f[0].equals("" + STORY_NPC) || !f[1].equals("1") || current.storyStep > 0) {
            return storyNpc();
        }
        current.storyStep = 1;
        Mail m = new Mail();
        m.id = nextMailId++;
        m.fromId = STORY_NPC;
        m.from = "村长";
        m.to = current.name;
        m.time = new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date());
        m.title = "见面礼";
        m.content = "初到新手村，一点心意。";
        m.parts.add(new String[] {"0", "0", "0", "银两", "0", "100", "0"});
        mails.add(m);
        return storyNpc() + answer(1677, "") + "73" + CODE + System.currentTimeMillis() + B2 + "116" + B2 + STORY_NPC + B2 + "村长" + B2
                + "给你寄来一个邮包" + B2 + "邮件" + B2 + B1 + CMD;
    }

    /** The tasks the role's quest steps add to the task list (reply 1677), each ended by `B1!. */
    private String questTasks() {
        if (current == null || current.storyStep == 0) {
            return "";
        }
        return "2" + B2 + "剿灭山贼" + B2 + "打败村子西北角的山贼" + B2 + "无" + B2 + "山贼" + B4 + 3 * TILE + B4 + 3 * TILE + B4 + "1" + B4 + "新手村"
                + B4 + B3 + B2 + "0" + B2 + "200两" + B2 + B1;
    }

    /** The digs each role has left in the mine (3 to start). */
    private final Map<Integer, Integer> digs = new HashMap<Integer, Integer>();

    /**
     * 挖宝: a dig (510) takes one of the role's digs and finds 100-500 silver (reply 510: digs left,
     * what was found; 301 the silver); 511 buys 100 digs for 10000 silver.
     */
    private String dig(int code) {
        int left = digs.getOrDefault(current.id, 3);
        if (code == 511) {
            if (silver < 10000) {
                return text(1000, "银两不足10000，无法购买挖掘次数");
            }
            silver -= 10000;
            digs.put(current.id, left + 100);
            return "511" + CODE + "购买成功，剩余挖掘次数" + (left + 100) + CMD + points(sheet());
        }
        if (left == 0) {
            return "510" + CODE + "0" + B1 + "您的剩余挖掘次数为0" + B1 + CMD;
        }
        int found = 100 * (1 + random.nextInt(5));
        silver += found;
        digs.put(current.id, left - 1);
        return "510" + CODE + (left - 1) + B1 + "您挖到了" + found + "两银子" + B1 + CMD + points(sheet());
    }

    // ---- battles: the drill master's formation and the arena's server-driven fight ----

    /** 演武教头, a story NPC whose choice starts a battle with the formation the server gives; 擂台官, a function NPC whose page starts an arena fight. */
    static final int DRILL_MASTER = 2005, ARENA_KEEPER = 1030, CHAMPION = 9101, ARENA = 17;
    /** The roles that beat the drill master's formation. */
    private final List<Integer> drillBeaten = new ArrayList<Integer>();
    /** The arena fight: depth -> {id, hp, max hp, mp, max mp, attack, defence, level, side}; the names by depth. */
    private final Map<Integer, int[]> fighters = new HashMap<Integer, int[]>();
    private final Map<Integer, String> fighterNames = new HashMap<Integer, String>();

    /** The NPCs of the battles, top right of map 1, sent once with the map's monsters. */
    private String battleNpcs() {
        if (monstersOn == mapId || mapId != 1) {
            return "";
        }
        return drillMaster() + figure(ARENA_KEEPER, "擂台官", MAP_COLUMNS * TILE - 2 * TILE, 3 * TILE)
                + page(ARENA_KEEPER, "{show}擂台官：擂台比武，点到为止，胜者扬名。{/show}{c}2012#上擂台{/c}{op}6#擂主正在上台#0#{/op}{br/}");
    }

    /** Reply 160: 演武教头, his lines and his one choice (id 1, 讨教阵法) until the role beats his formation. */
    private String drillMaster() {
        boolean beaten = current != null && drillBeaten.contains(current.id);
        String lines = beaten ? "y好身手！这两仪阵你已破了，老夫再无可教。e" : "y想学阵法？先破了我这两个弟子的两仪阵。e";
        String[] f = {"" + DRILL_MASTER, "演武教头", "" + (MAP_COLUMNS * TILE - 6 * TILE), "" + 3 * TILE, "0100_b|0100_h|01|", "", "", lines, "",
            beaten ? "" : choice(1, "讨教阵法", false), "0", "演武教头", "0"};
        return "160" + CODE + String.join(B2, f) + B2 + B1 + CMD;
    }

    /** Request 51 to the drill master: choice 1 answers with his formation (reply 163), two disciples of his level. */
    private String drill(String[] f) {
        if (!f[1].equals("1") || drillBeaten.contains(current.id)) {
            return drillMaster();
        }
        return "163" + CODE + disciple(21, "武馆弟子") + disciple(22, "武馆弟子") + CMD;
    }

    /**
     * One enemy of reply 163 (43 fields): 0 id, 1 name, 2 paths, 5 level, 6/14 hp and its most, 9 speed,
     * 12/17 mp and its most, 16 scale, 29 attack, 38 hit %, 42 its skills (none); fields 3-4 are not read.
     */
    private static String disciple(int id, String name) {
        String[] r = new String[43];
        java.util.Arrays.fill(r, "0");
        r[0] = "" + id;
        r[1] = name;
        r[2] = "0100_b|0100_h|01|";
        r[5] = "" + FOE_LEVELS.get(r[0]);
        r[6] = "15";
        r[9] = r[12] = r[17] = "10";
        r[14] = "15";
        r[16] = "1.0";
        r[29] = "8";
        r[38] = "80";
        r[42] = "";
        return String.join(B2, r) + B2 + B1;
    }

    private String battles(int code, String[] f) {
        switch (code) {
        case 50: // a quest battle won: the id of the NPC whose formation fell
            if (f[0].equals("" + DRILL_MASTER) && !drillBeaten.contains(current.id)) {
                drillBeaten.add(current.id);
            }
            return f[0].equals("" + DRILL_MASTER) ? drillMaster() : "";
        case 2012: // 擂台官's 上擂台: the hero against the champion (reply 2012: kind, allies, enemies)
            fighters.clear();
            fighters.put(1, new int[] {current.id, 60, 60, 30, 30, 20, 5, current.level, 1});
            fighterNames.put(1, current.name);
            fighters.put(11, new int[] {CHAMPION, 40, 40, 0, 0, 12, 3, 1, 2});
            fighterNames.put(11, "擂主");
            return "2012" + CODE + ARENA + B1 + fighter(1) + B2 + B1 + fighter(11) + B2 + B1 + CMD;
        default: // 2013, a round's commands {depth, kind, id, target id, target kind, action, index, target depth}: the round played out
            if (fighters.isEmpty()) {
                return "";
            }
            StringBuilder rows = new StringBuilder();
            for (String command : f) {
                String[] c = command.split(B2, -1);
                if (c.length > 7 && c[5].equals("1")) { // 1 攻击; the stand-in's fighters do nothing else
                    rows.append(attack(Integer.parseInt(c[0]), Integer.parseInt(c[7])));
                }
            }
            rows.append(attack(11, 1)); // the champion strikes back
            int winner = fighters.get(11)[1] <= 0 ? current.id : fighters.get(1)[1] <= 0 ? CHAMPION : 0;
            if (winner != 0 && duelFoe != 0) { // a 决斗场 fight ends: the duel is kept (the foe's id is at depth 11)
                duelsFought.add(winner == current.id ? new int[] {current.id, duelFoe} : new int[] {duelFoe, current.id});
                duelFoe = 0;
            }
            if (winner != 0 && warFoe != 0) { // a 赤壁 / 跨区 fight ends: kept, the winner earns the merit the enemy list offered
                int[] w = winner == current.id ? new int[] {warScene, current.id, warFoe, 10 * roleOf(warFoe).level} : new int[] {warScene, warFoe, current.id, 10 * current.level};
                warsFought.add(w);
                (warScene == 25 ? merit : crossMerit).merge(w[1], w[3], Integer::sum);
                warFoe = 0;
            }
            StringBuilder states = new StringBuilder();
            for (int depth : fighters.keySet()) {
                int[] u = fighters.get(depth);
                states.append(depth + B2 + "0" + B2 + u[1] + B2 + u[3] + B2 + "0" + B2 + "0" + B2 + "0" + B2 + "0" + B2 + "0" + B2 + "0" + B2 + "0" + B2
                        + "0" + B2 + "0" + B2 + "0" + B2 + B1);
            }
            return "2013" + CODE + (winner == 0 ? "1" + B2 : "2" + B2 + winner + B2 + "0" + B2) + B1 + rows + CMD + "2015" + CODE + states + CMD
                    + (winner == 0 ? "" : gains(winner == current.id ? "1" : "0", winner == current.id ? fighters.get(11)[7] : 0, "")); // the foe at depth 11 fell
        }
    }

    /** A fighter of reply 2012 (23 fields): id, 1 player (the arena's fights are between players: the client's channel 6 talks to the enemy as one), depth, name, level, -, 1, rank, hp, most hp, mp, most mp, paths, side, name, ... */
    private String fighter(int depth) {
        int[] u = fighters.get(depth);
        String name = fighterNames.get(depth);
        String[] r = {"" + u[0], "1", "" + depth, name, "" + u[7], "0", "1", "1", "" + u[1], "" + u[2], "" + u[3], "" + u[4],
            "0100_b|0100_h|01|0100_a|0100_t|0100_e|01|", "" + u[8], name, "1", "10", "" + u[5], "0", depth == 1 ? "" + current.gender + current.job : "11", "0", "0", "0"};
        return String.join(B3, r) + B3;
    }

    /** One row of reply 2013: the attacker at one depth hits the one at the other (attack less defence), if both still stand. */
    private String attack(int from, int to) {
        int[] a = fighters.get(from), d = fighters.get(to);
        if (a == null || d == null || a[1] <= 0 || d[1] <= 0) {
            return "";
        }
        int damage = Math.min(d[1], Math.max(1, a[5] - d[6]));
        d[1] -= damage;
        String label = "[c=ffffff]" + fighterNames.get(from) + "[/c][c=ffff00]攻击[/c][c=ffffff]" + fighterNames.get(to) + "[/c][c=ffa000]" + damage + "[/c]血";
        return "1" + B2 + "0" + B2 + from + B2 + "0" + B2 + "0" + B2 + "0" + B2 + to + B4 + (-damage) + B4 + "0" + B4 + "0" + B4 + B3 + B2 + B2 + B2 + label + B2 + B1;
    }

    /** The levels of the foes of the local fights, by id: the bandit's kind (reply 166) and the drill master's disciples (163). */
    static final Map<String, Integer> FOE_LEVELS = new HashMap<String, Integer>();
    static {
        FOE_LEVELS.put("1", 1);
        FOE_LEVELS.put("21", 1);
        FOE_LEVELS.put("22", 1);
    }
    /** What each level of a fallen foe gives: experience and silver. */
    static final int EXP_A_LEVEL = 20, SILVER_A_LEVEL = 10;

    /**
     * Report 2030, the end of a local fight (BattleScene.onCancel): 2 fled, 1 won, 0 lost; the foes {id`B3#-`B2@}, all
     * fallen on a win; the hero; the deputies {id`B3#...`B2@}; the time. The deputies gain nothing here.
     */
    private String report(String[] f) {
        int levels = 0;
        for (String foe : f[0].equals("1") ? f[1].split(B2) : new String[0]) {
            levels += FOE_LEVELS.get(foe.split(B3)[0]);
        }
        StringBuilder rows = new StringBuilder();
        for (String deputy : f[3].split(B2)) {
            String id = deputy.split(B3)[0];
            rows.append(id.isEmpty() ? "" : id + B3 + "0" + B3 + id + B3 + "0" + B3 + B2);
        }
        return gains(f[0], levels, rows.toString());
    }

    /**
     * Reply 2030 (FightScreen.parseBattleInfo): the deputies' rows {id, experience, id, 1 if risen}, the result, the hero's
     * experience, silver, rewards (none), 1 if he rose, the mount's experience; and 301 with his new totals. He gains by
     * the fallen foes' levels and rises when his experience reaches the need of his level, as the client reckons it.
     */
    private String gains(String outcome, int levels, String rows) {
        int exp = EXP_A_LEVEL * levels, got = SILVER_A_LEVEL * levels, level = current.level;
        silver += got;
        for (current.exp += exp; current.exp >= GameFormulas.cumulativeCapacity(current.level); current.level++) {
            current.exp -= GameFormulas.cumulativeCapacity(current.level);
        }
        String text = outcome.equals("1") ? "战斗胜利，获得" + exp + "点经验、" + got + "两银子" + (current.level > level ? "，升到" + current.level + "级" : "")
                : outcome.equals("2") ? "逃离战斗，一无所获" : "战斗失败，一无所获";
        return "2030" + CODE + rows + B1 + text + B1 + exp + B2 + got + B2 + B2 + (current.level > level ? "1" : "0") + B2 + "0" + B2 + B1 + CMD
                + points(sheet());
    }

    // ---- trade: selling to shops, gold bricks, loans, the storage chest, the smithy ----

    /**
     * A role's bag, each thing {id, count, name, rating, type, icon}: types 1-4, 7, 8 are the
     * client's items (1 drugs, 4 sundries), 5 ores, 6 gems (one a piece), 9 equipment (one a piece).
     */
    private final Map<Integer, List<String[]>> bags = new HashMap<Integer, List<String[]>>();
    /** A role's storage chest, as its bag. */
    private final Map<Integer, List<String[]>> chests = new HashMap<Integer, List<String[]>>();
    private int nextThing = 9500;

    /** A gold brick order: action 1 buys, 2 sells; left is what is not dealt yet; deals name`B4$count`B4$price`B3#. */
    static final class Order {
        int id, owner, action, count, left;
        long price;
        String name, day;
        StringBuilder deals = new StringBuilder();
    }

    private final List<Order> orders = new ArrayList<Order>();
    private int nextOrder = 1;
    /** Gold bricks a role borrowed from the bank, by role id: {bricks, the day the first of them was taken}. */
    private final Map<Integer, long[]> loans = new HashMap<Integer, long[]>();

    private List<String[]> bag() {
        if (!bags.containsKey(current.id)) {
            List<String[]> b = new ArrayList<String[]>();
            b.add(new String[] {"11", "5", "金创药", "1", "1", "icon/11.hf"});
            b.add(new String[] {"401", "3", "1级铁矿", "1", "5", "icon/401.hf"});
            b.add(new String[] {"" + nextThing++, "1", "1级红宝石", "1", "6", "icon/601.hf"});
            b.add(new String[] {"" + nextThing++, "1", "1级红宝石", "1", "6", "icon/601.hf"});
            b.add(new String[] {"" + nextThing++, "1", "青铜剑", "1", "9", "icon/901.hf"});
            b.add(new String[] {"74", "3", "回城卷", "1", "4", "icon/74.hf", "2"}); // the character's things (gear(), with a use kind, flags or kind)
            b.add(new String[] {"75", "1", "换头卡", "1", "4", "icon/75.hf", "11"});
            b.add(new String[] {"76", "2", "经验丹", "1", "7", "icon/76.hf", "2"});
            b.add(new String[] {"" + nextThing++, "1", "1级黄宝石", "1", "6", "icon/621.hf", "2"});
            b.add(new String[] {"" + nextThing++, "1", "1级蓝宝石", "1", "6", "icon/611.hf", "4"});
            b.add(new String[] {"" + nextThing++, "1", "皮甲", "1", "9", "icon/902.hf", "3", "10"});
            bags.put(current.id, b);
            chests.put(current.id, new ArrayList<String[]>());
        }
        return bags.get(current.id);
    }

    private static String[] thing(List<String[]> list, String type, String id) {
        for (String[] t : list) {
            if (t[0].equals(id) && (type == null || t[4].equals(type))) {
                return t;
            }
        }
        return null;
    }

    /** The whole bag, as the client takes it on entering the world. */
    private String storageBag() {
        if (current == null) { // the map is asked for before a role enters
            return "";
        }
        StringBuilder s = new StringBuilder();
        for (String[] t : bag()) {
            s.append(t[4].equals("6") ? "" : shown(t));
        }
        return s + gems() + wornAndMounts();
    }

    /** One thing of the bag, added or with its new count: reply 313 (items, ores), 333 (equipment) or 343 (a gem). */
    private String shown(String[] t) {
        if (t[4].equals("6")) {
            return "343" + CODE + stack(t, B1) + use(t, "0") + B1 + CMD;
        } else if (t[4].equals("9")) { // 0 id, 1 name, 3 kind, 5 icon, 6 text, 7 level, 8 weight, 43 sockets, 44-45
            String[] e = new String[46];
            java.util.Arrays.fill(e, "0");
            e[1] = t[2];
            e[0] = t[0];
            e[3] = "2";
            e[5] = t[5];
            e[6] = t[2];
            e[7] = t[3];
            e[8] = "1";
            e[42] = e[43] = "";
            e[3] = use(t, "2");
            e[40] = t.length > 7 ? t[7] : "0";
            e[43] = socketsOf(t[0], B2);
            return "333" + CODE + String.join(B1, e) + B1 + CMD;
        }
        return "313" + CODE + stack(t, B1) + CMD;
    }

    /** Reply 314 (items, ores), 335 (equipment) or 344 (gems): the thing is gone from the bag. */
    private String gone(String[] t) {
        return (t[4].equals("6") ? "344" : t[4].equals("9") ? "335" : "314") + CODE + t[0] + B1 + CMD;
    }

    /** An item record: id, count, name, level, type, -, extra (0: not set in), 7-10, weight, text, icon, order. */
    private static String stack(String[] t, String sep) {
        String[] r = {t[0], t[1], t[2], t[3], t[4], t[4].equals("6") ? "0" : use(t, "0"), "0", "0", "0", "0", "0", "1", t[2], t[5], "0"};
        return String.join(sep, r) + sep;
    }

    /** Reply 330: all the gems of the bag (the record and one more field, the flags). */
    private String gems() {
        StringBuilder s = new StringBuilder();
        for (String[] t : bag()) {
            if (t[4].equals("6")) {
                s.append(stack(t, B2)).append(use(t, "0")).append(B2).append(B1);
            }
        }
        return "330" + CODE + s + CMD;
    }

    /** Takes count of the thing from the list; the reply for the bag when it is the bag. */
    private String take(List<String[]> list, String[] t, int count) {
        t[1] = "" + (Integer.parseInt(t[1]) - count);
        if (t[1].equals("0")) {
            list.remove(t);
            return list == bag() ? gone(t) : "";
        }
        return list == bag() ? shown(t) : "";
    }

    /** Puts count of the thing into the list (a new entry when it has none); the reply for the bag when it is the bag. */
    private String give(List<String[]> list, String[] t, int count) {
        String[] mine = thing(list, t[4], t[0]);
        if (mine == null) {
            mine = t.clone();
            mine[1] = "0";
            list.add(mine);
        }
        mine[1] = "" + (Integer.parseInt(mine[1]) + count);
        return list == bag() ? shown(mine) : "";
    }

    /** A chest record: id, type, name, icon, count, level, text (a piece: id, 9, name, icon, count, text, quality). */
    private static String stored(String[] t, String sep) {
        return t[0] + sep + t[4] + sep + t[2] + sep + t[5] + sep + t[1] + sep + (t[4].equals("9") ? t[2] + sep + "0" : t[3] + sep + t[2]) + sep;
    }

    private String smithy(int code, String[] f) {
        bag();
        switch (code) {
        case 612: { // sell to the shop: kind (1 gem, 2 ore, 3 item), id, count
            String[] t = thing(bag(), null, f[1]);
            int count = Integer.parseInt(f[2]);
            if (t == null || count < 1 || count > Integer.parseInt(t[1])) {
                return text(1000, "您没有这么多可以出售的物品");
            }
            long paid = (t[0].equals("12") ? 40 : 10) * (long) count; // half of the shop's price
            silver += paid;
            return take(bag(), t, count) + text(1000, "出售" + t[2] + count + "个，获得" + paid + "两") + points(sheet());
        }
        case 6400: // the chest: the items (6400) or the ores, gems and equipment (6408)
        case 6408: {
            StringBuilder s = new StringBuilder();
            for (String[] t : chests.get(current.id)) {
                if ("5 6 9".contains(t[4]) == (code == 6408)) {
                    s.append(stored(t, B2)).append(B1);
                }
            }
            return code + CODE + (s.length() == 0 ? "0" + B1 : s.toString()) + CMD;
        }
        case 641: // store: type, id, count (6406: id, type, count); a piece of equipment comes as 715, goes as 716
        case 6406: {
            String[] t = code == 641 ? thing(bag(), f[0], f[1]) : thing(bag(), f[1], f[0]);
            int count = Integer.parseInt(f[2]);
            if (t == null || count < 1 || count > Integer.parseInt(t[1])) {
                return text(641, "您没有这么多可以存储的物品");
            }
            give(chests.get(current.id), t, count);
            String[] added = t.clone(); // the chest's record of what came in, with the count stored
            added[1] = "" + count;
            return take(bag(), t, count) + (t[4].equals("9") ? "715" : "711") + CODE + stored(added, B1) + CMD
                    + text(641, "已存储" + t[2] + count + "个");
        }
        case 642: // take out: type, id, owner, count (6407: id, owner, type, count)
        case 6407: {
            List<String[]> chest = chests.get(current.id);
            String[] t = code == 642 ? thing(chest, f[0], f[1]) : thing(chest, f[2], f[0]);
            int count = Integer.parseInt(f[3]);
            if (t == null || count < 1 || count > Integer.parseInt(t[1])) {
                return text(642, "储物箱里没有这么多");
            }
            take(chest, t, count);
            return give(bag(), t, count) + (t[4].equals("9") ? "716" + CODE + t[0] : "712" + CODE + t[0] + B1 + t[4] + B1 + count) + B1 + CMD
                    + text(642, "已提取" + t[2] + count + "个");
        }
        case 651: { // forge the equipment of a recipe (the recipes: forgeList)
            String[] r = recipe(f[0]);
            String[] ore = r == null ? null : thing(bag(), "5", r[15]);
            if (r == null || ore == null) {
                return text(1000, "缺少打造的矿石");
            } else if (silver < Long.parseLong(r[16])) {
                return text(1000, "您携带的银两不足" + r[16]);
            }
            silver -= Long.parseLong(r[16]);
            String[] made = {"" + nextThing++, "1", r[1], r[4], "9", r[7]};
            bag().add(made);
            return take(bag(), ore, 1) + shown(made) + text(1000, "打造成功，获得" + r[1]) + points(sheet());
        }
        case 652: { // combine two ores of a level into one of the next: ore id
            String[] ore = thing(bag(), "5", f[0]);
            int level = ore == null ? 0 : Integer.parseInt(ore[3]);
            long cost = 100L << Math.max(0, level - 1);
            if (ore == null || Integer.parseInt(ore[1]) < 2) {
                return text(1000, "需要同样的两块矿石才可合成");
            } else if (silver < cost) {
                return text(1000, "您携带的银两不足" + cost);
            }
            silver -= cost;
            String[] better = {"" + (Integer.parseInt(ore[0]) + 1), "0", (level + 1) + ore[2].substring(1), "" + (level + 1), "5", ore[5]};
            return take(bag(), ore, 2) + give(bag(), better, 1) + text(1000, "合成成功，获得" + better[2]) + points(sheet());
        }
        case 653: { // turn equipment back into the ore of its level: equipment id
            String[] e = thing(bag(), "9", f[0]);
            long cost = e == null ? 0 : new long[] {100, 200, 400, 700, 1100, 1600, 2200, 2900, 3700, 4600}[Integer.parseInt(e[3]) - 1];
            if (e == null) {
                return text(1000, "没有这件装备");
            } else if (silver < cost) {
                return text(1000, "您携带的银两不足" + cost);
            }
            silver -= cost;
            String[] ore = {"" + (400 + Integer.parseInt(e[3])), "0", e[3] + "级铁矿", e[3], "5", "icon/401.hf"};
            return take(bag(), e, 1) + give(bag(), ore, 1) + text(1000, "还原成功，" + e[2] + "化为" + ore[2]) + points(sheet());
        }
        case 41005: { // combine two gems of a level: the ids; costs (level + 1) * 100
            String[] a = thing(bag(), "6", f[0]), b = thing(bag(), "6", f[1]);
            if (a == null || b == null || a == b || !a[3].equals(b[3])) {
                return text(1000, "需要两块同级的宝石");
            }
            long cost = (Integer.parseInt(a[3]) + 1) * 100L;
            if (silver < cost) {
                return text(1000, "您携带的银两不足" + cost);
            }
            silver -= cost;
            bag().remove(a);
            bag().remove(b);
            String[] gem = {"" + nextThing++, "1", (Integer.parseInt(a[3]) + 1) + a[2].substring(1), "" + (Integer.parseInt(a[3]) + 1), "6", a[5]};
            bag().add(gem);
            return "41005" + CODE + a[0] + CMD + "41005" + CODE + b[0] + CMD + shown(gem) + text(1000, "合成成功，获得" + gem[2]) + points(sheet());
        }
        case 41006: { // the resistances of the former profession of the role (0) or a deputy: {id, name, %, repairs needed (5% each)}; the hero's skills (214), whose proficiency repairs
            int[] r = resistances(sheet(), f[0]);
            StringBuilder list = new StringBuilder();
            for (int i = 0; i < r.length; i++) {
                list.append(i + 1).append(B2).append(RESISTANCES[i]).append(B2).append(r[i]).append(B2).append((100 - r[i]) / 5).append(B2).append(B1);
            }
            return "41006" + CODE + list + CMD + skills();
        }
        case 41002: { // repair with proficiency: the skill's role (0 the hero), its kind, the resistance, its role, the proficiency spent: 1000 a repair, over the 24000 of a 5th level
            Sheet s = sheet();
            int[] r = resistances(s, f[3]);
            int i = Integer.parseInt(f[2]) - 1, spent = Integer.parseInt(f[4]);
            int over = f[0].equals("0") && current.job == 1 && s.skill[0] >= 5 ? s.skill[1] - 24000 : 0;
            if (spent > over || spent <= 0) {
                return text(1000, "技能熟练度不足，无法修补");
            } else if (i < 0 || i >= r.length || r[i] >= 100 || spent < 1000) {
                return text(1000, i < 0 || i >= r.length || r[i] >= 100 ? "这项抗性无需修补" : "每次修补需1000熟练度");
            }
            int repairs = Math.min(spent / 1000, (100 - r[i]) / 5);
            s.skill[1] -= repairs * 1000;
            r[i] += repairs * 5;
            return smithy(41006, new String[] {f[3]}) + text(1000, "修补成功，" + RESISTANCES[i] + "升至" + r[i] + "%，消耗熟练度" + repairs * 1000);
        }
        case 6506: { // a loan: credit, what may be borrowed (credit less what is borrowed), what is owed (bricks)
            long[] loan = loans.get(current.id);
            return "6506" + CODE + sheet().credit + B1 + (sheet().credit - (loan == null ? 0 : loan[0])) + B1 + owed() + B1 + CMD;
        }
        case 6507: { // borrow thousands of bricks: how many thousands
            long[] loan = loans.get(current.id);
            long bricks = Long.parseLong(f[0]) * 1000, borrowed = loan == null ? 0 : loan[0];
            if (bricks <= 0) {
                return text(1000, "请输入要借的数量");
            } else if (borrowed + bricks > sheet().credit) {
                return text(1000, "您的信用额度不足，无法借款");
            }
            loans.put(current.id, new long[] {borrowed + bricks, loan == null ? today() : loan[1]});
            sheet().gold += bricks;
            return text(1000, "借款成功，获得金砖" + bricks) + points(sheet());
        }
        case 6508: // paying back: credit, owed, credit gained if paid today
            return owed() == 0 ? text(1000, "您当前没有借款") : "6508" + CODE + sheet().credit + B1 + owed() + B1 + creditGained() + B1 + CMD;
        case 6510: { // pay back what is owed
            int owed = owed();
            if (owed > sheet().gold) {
                return text(1000, "您携带的金砖不足" + owed);
            }
            sheet().gold -= owed;
            sheet().credit += creditGained();
            loans.remove(current.id);
            return text(1000, "还款成功") + points(sheet());
        }
        default: // 50000: a forge's recipes
            return forgeList(Integer.parseInt(f[0]));
        }
    }

    /** What a role owes: the bricks borrowed and their interest, 1 % within three days and 1 % more for each day after. */
    private int owed() {
        long[] loan = loans.get(current.id);
        return loan == null ? 0 : (int) (loan[0] + loan[0] * (1 + Math.max(0, today() - loan[1] - 3)) / 100);
    }

    /** The credit a repayment today brings: a tenth of the bricks borrowed, when within three days. */
    private int creditGained() {
        long[] loan = loans.get(current.id);
        return loan == null || today() - loan[1] > 3 ? 0 : (int) (loan[0] / 10);
    }

    private static long today() {
        return System.currentTimeMillis() / 86400000L;
    }

    /**
     * The recipes of the forges (reply 50000 + forge id): id, name, ore kind (2 iron), effect,
     * ore level, rank, icon, icon, six bonuses, -, ore id, silver, level.
     */
    private static final String[][] RECIPES = {
        {"9101", "青铜剑", "2", "攻击+10", "1", "1", "icon/901.hf", "icon/901.hf", "0", "0", "0", "0", "0", "0", "0", "401", "100", "1"},
        {"9102", "精铁剑", "2", "攻击+25", "2", "2", "icon/902.hf", "icon/902.hf", "0", "0", "0", "0", "0", "0", "0", "402", "300", "10"},
    };

    private static String[] recipe(String id) {
        for (String[] r : RECIPES) {
            if (r[0].equals(id)) {
                return r;
            }
        }
        return null;
    }

    private String forgeList(int forge) {
        lag();
        StringBuilder s = new StringBuilder();
        for (String[] r : RECIPES) {
            s.append(String.join("|", r)).append("|#");
        }
        return (50000 + forge) + CODE + s + CMD;
    }

    /** Gold bricks for silver: orders (560), the market (565), my orders (567), cancel (563). */
    private String bricks(int code, String[] f) {
        if (orders.isEmpty()) {
            orders.add(order(9001, "老商人", 2, 120, 10));
            orders.add(order(9002, "钱庄老板", 1, 100, 5));
        }
        switch (code) {
        case 560: { // an order: action, price, count
            int action = Integer.parseInt(f[0]), count = Integer.parseInt(f[2]);
            long price = Long.parseLong(f[1]);
            if (price < 1 || count < 1) {
                return text(1000, "价格和数量必须大于0");
            } else if (action == 1 ? price * count > silver : count > sheet().gold) {
                return text(1000, action == 1 ? "您没有足够的银两" : "您没有足够的金砖");
            }
            Order mine = order(current.id, current.name, action, price, count);
            if (action == 1) {
                silver -= price * count;
            } else {
                sheet().gold -= count;
            }
            orders.add(mine);
            for (Order o : new ArrayList<Order>(orders)) { // deal with the best orders of the other side
                if (mine.left > 0 && o.owner != current.id && o.left > 0 && o.action != action && (action == 1 ? o.price <= price : o.price >= price)) {
                    int n = Math.min(mine.left, o.left);
                    mine.left -= n;
                    o.left -= n;
                    mine.deals.append(o.name).append(B4).append(n).append(B4).append(o.price).append(B4).append(B3);
                    o.deals.append(current.name).append(B4).append(n).append(B4).append(o.price).append(B4).append(B3);
                    if (action == 1) {
                        sheet().gold += n;
                        silver += (price - o.price) * n;
                    } else {
                        silver += o.price * n;
                    }
                }
            }
            return bricks(565, f) + text(1000, mine.left == 0 ? "订单已全部成交" : mine.left < count ? "订单已部分成交" : "订单已提交") + points(sheet());
        }
        case 563: // cancel: action, order id
            for (Order o : orders) {
                if (o.owner == current.id && ("" + o.id).equals(f[1]) && o.left > 0) {
                    if (o.action == 1) {
                        silver += o.price * o.left;
                    } else {
                        sheet().gold += o.left;
                    }
                    o.count -= o.left;
                    o.left = 0;
                    return bricks(567, f) + text(1000, "订单已撤销") + points(sheet());
                }
            }
            return text(1000, "订单不存在");
        case 567: { // my orders: id, action, day, price, count, -, 0 open / 2 done, deals
            StringBuilder s = new StringBuilder();
            for (Order o : orders) {
                if (o.owner == current.id && o.count > 0) {
                    s.append(o.id + B2 + o.action + B2 + o.day + B2 + o.price + B2 + o.count + B2 + o.left + B2 + (o.left > 0 ? 0 : 2) + B2 + o.deals + B2).append(B1);
                }
            }
            return "567" + CODE + (s.length() == 0 ? B1 + B1 : s.toString()) + CMD;
        }
        default: { // 565: the open orders, by side and price: action, price, count, the orders (owner, name, x, kind, y, day, count, head)
            StringBuilder s = new StringBuilder();
            List<String> done = new ArrayList<String>();
            for (Order o : orders) {
                if (o.left > 0 && !done.contains(o.action + "/" + o.price)) {
                    done.add(o.action + "/" + o.price);
                    int total = 0;
                    StringBuilder who = new StringBuilder();
                    for (Order p : orders) {
                        if (p.left > 0 && p.action == o.action && p.price == o.price) {
                            total += p.left;
                            who.append(p.owner + B4 + p.name + B4 + "0" + B4 + "0" + B4 + "0" + B4 + p.day + B4 + p.left + B4 + "11" + B4).append(B3);
                        }
                    }
                    s.append(o.action + B2 + o.price + B2 + total + B2 + who + B2).append(B1);
                }
            }
            return "565" + CODE + (s.length() == 0 ? B1 + B1 : s.toString()) + CMD;
        }
        }
    }

    private Order order(int owner, String name, int action, long price, int count) {
        Order o = new Order();
        o.id = nextOrder++;
        o.owner = owner;
        o.name = name;
        o.action = action;
        o.price = price;
        o.count = o.left = count;
        o.day = new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date());
        return o;
    }

    // ---- the legion ----

    /** A legion: members and applicants are roles; the seeded ones also count people the stand-in does not keep. */
    static final class Legion {
        int id, leader, type = 1, level = 1, limit = 1, others, funds, prestige, mainResist, subResist;
        String name, chief, slogan, created;
        List<Integer> members = new ArrayList<Integer>(), applicants = new ArrayList<Integer>();
        Map<Integer, Integer> offices = new HashMap<Integer, Integer>(), gifts = new HashMap<Integer, Integer>();
        List<String> history = new ArrayList<String>();
    }

    /** Members a forming legion needs to be founded (the game asks 10 within 24 hours; the stand-in's world is small). */
    static final int FOUNDED_AT = 2, LEGION_ENVOY = 1009, LEGION_COST = 500000;
    static final int[] OFFICE_CODES = {30, 40, 51, 52, 53, 54, 55, 56, 60};
    static final String[] OFFICE_NAMES = {"左丞相", "右丞相", "骠骑将军", "车骑将军", "征西将军", "征北将军", "征东将军", "征南将军", "精英"};
    private final List<Legion> legions = new ArrayList<Legion>();
    private int nextLegionId = 3; // after the two seeded ones

    /** The operator gives the playing role silver (the stand-in has no other income for it). */
    public synchronized void setSilver(long silver) {
        this.silver = silver;
    }

    private void seedLegions() {
        if (legions.isEmpty()) {
            legions.add(seededLegion(1, "青龙军", "孟章", 30));
            legions.add(seededLegion(2, "白虎军", "监兵", 12));
            legions.get(0).level = 3; // 青龙军, the strongest: a 三级 gate and flag in 决赛
        }
    }

    private static Legion seededLegion(int id, String name, String chief, int people) {
        Legion l = new Legion();
        l.id = id;
        l.name = name;
        l.chief = chief;
        l.others = people;
        l.type = 2;
        l.slogan = name + "威震天下";
        l.created = "2026-01-01";
        return l;
    }

    private Legion legion(String id) {
        for (Legion l : legions) {
            if (id.equals("" + l.id)) {
                return l;
            }
        }
        return null;
    }

    /** The legion the role is a member of or has applied to; null if none. */
    private Legion legionOf(int role) {
        for (Legion l : legions) {
            if (l.members.contains(role) || l.applicants.contains(role)) {
                return l;
            }
        }
        return null;
    }

    /** The role's position: 0 applicant, 1 leader, 2 chancellor (may manage), 3 member. */
    private static int kindIn(Legion l, int role) {
        Integer office = l.offices.get(role);
        return !l.members.contains(role) ? 0 : l.leader == role ? 1 : office != null && office < 50 ? 2 : 3;
    }

    private String chiefOf(Legion l) {
        return l.leader == 0 ? l.chief : roleOf(l.leader).name;
    }

    private String officeName(int code) {
        for (int i = 0; i < OFFICE_CODES.length; i++) {
            if (OFFICE_CODES[i] == code) {
                return OFFICE_NAMES[i];
            }
        }
        return "";
    }

    /** A resistance's percent for the role: 10% at the most contribution (15000), less below it. */
    private static int percent(Legion l, int resist, int role) {
        Integer gift = l.gifts.get(role);
        return resist == 0 || gift == null ? 0 : gift * 10 / 15000;
    }

    /** A member's line of 名将 (the 名将 page lists the members by contribution): 1 from 10000 contribution, 2 from 5000, 3 below; 0 without any. */
    private static int lineOf(Legion l, int role) {
        Integer gift = l.gifts.get(role);
        return gift == null || gift == 0 ? 0 : gift >= 10000 ? 1 : gift >= 5000 ? 2 : 3;
    }

    /**
     * Replies 190 and 209: the role's legion (id, name, leader, notice, level, slogan, members,
     * level to join, funds, founded, prestige, applications, activity, 一/二/三线名将, -, main resist and
     * percent, secondary resist and percent, position, contribution), then its funds, prestige,
     * region and state; "0" when the role has none. The envoy's page follows, fitting the change.
     */
    private String ownLegion() {
        Legion l = legionOf(current.id);
        if (l == null) {
            return "190" + CODE + "0" + B1 + CMD + envoyPage();
        }
        Integer gift = l.gifts.get(current.id);
        int[] lines = new int[3];
        for (int id : l.members) {
            int line = lineOf(l, id);
            if (line > 0) {
                lines[line - 1]++;
            }
        }
        String[] f = {"" + l.id, l.name, chiefOf(l), "", "" + l.level, l.slogan, "" + (l.others + l.members.size()), "" + l.limit, "" + l.funds,
            l.created, "" + l.prestige, "" + l.applicants.size(), "0", "" + lines[0], "" + lines[1], "" + lines[2], "0", "" + l.mainResist, "" + percent(l, l.mainResist, current.id),
            "" + l.subResist, "" + percent(l, l.subResist, current.id), "" + kindIn(l, current.id), "" + (gift == null ? 0 : gift)};
        return "190" + CODE + String.join(B1, f) + B1 + CMD + "209" + CODE + l.funds + B1 + l.prestige + B1 + "0" + B1 + l.type + B1 + CMD + envoyPage();
    }

    /** Reply 191 (members, with their offices) or 192 (名将: the members by contribution), ten a page. */
    private String legionMembers(int code, Legion l, int page) {
        List<Integer> people = new ArrayList<Integer>(l.members);
        if (code == 192) {
            final Legion of = l;
            people.sort((a, b) -> (of.gifts.containsKey(b) ? of.gifts.get(b) : 0) - (of.gifts.containsKey(a) ? of.gifts.get(a) : 0));
        }
        StringBuilder rows = new StringBuilder();
        for (int i = page * 10; i < Math.min(people.size(), page * 10 + 10); i++) {
            Role r = roleOf(people.get(i));
            Integer office = l.offices.get(r.id), gift = l.gifts.get(r.id);
            String[] row = {"" + r.id, r.name, office == null ? (r.id == l.leader ? "主公" : "") : officeName(office), "" + r.job, "0", "0", "" + r.gender,
                "" + r.job, "" + r.gender + r.job, "" + (gift == null ? 0 : gift), "1"};
            rows.append(String.join(B2, row)).append(B2).append(B1);
        }
        return code + CODE + rows + CMD;
    }

    private String legions(int code, String[] f) {
        seedLegions();
        Legion mine = legionOf(current.id);
        boolean member = mine != null && mine.members.contains(current.id);
        switch (code) {
        case 776: { // create: name with its kind (军/教/族/会), slogan; 500000 silver (or a token, which the stand-in has none of)
            if (mine != null) {
                return text(1000, "您已经加入了" + mine.name + "，无法创建新军团");
            }
            for (Legion l : legions) {
                if (l.name.equals(f[0])) {
                    return text(1000, "军团名" + f[0] + "已经有人用了");
                }
            }
            if (silver < LEGION_COST) {
                return text(1000, "您的银两不足" + LEGION_COST + "，也没有军团令牌");
            }
            silver -= LEGION_COST;
            Legion l = new Legion();
            l.id = nextLegionId++;
            l.name = f[0];
            l.slogan = f[1];
            l.leader = current.id;
            l.members.add(current.id);
            l.created = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
            l.history.add(l.created + " " + current.name + "创建了" + l.name);
            legions.add(l);
            return points(sheet()) + ownLegion() + text(1000, l.name + "创建成功，24小时内入会人数够" + FOUNDED_AT + "人即成立");
        }
        case 190: // my legion, anew
            return ownLegion();
        case 191: // members or 名将: legion, page size, page
        case 192:
            return legion(f[0]) == null ? text(1000, "军团不存在") : legionMembers(code, legion(f[0]), Integer.parseInt(f[2]));
        case 200: { // apply to join
            Legion l = legion(f[0]);
            if (l == null || mine != null) {
                return text(1000, mine != null ? "您已经申请加入" + mine.name + "了" : "军团不存在");
            }
            if (current.level < l.limit) {
                return text(1000, "等级需要达到" + l.limit + "级，才被允许申请参军");
            }
            l.applicants.add(current.id);
            return ownLegion() + text(1000, "已向" + l.name + "提交参军申请，请等待批准");
        }
        case 201: // cancel the application
            if (mine == null || member) {
                return text(1000, "您没有待批准的申请");
            }
            mine.applicants.remove(Integer.valueOf(current.id));
            return ownLegion() + text(1000, "已撤销对" + mine.name + "的参军申请");
        case 202: { // the applications: {id, name, x, kind, y, head}
            StringBuilder rows = new StringBuilder();
            for (int id : mine == null || kindIn(mine, current.id) > 2 ? new ArrayList<Integer>() : mine.applicants) {
                Role r = roleOf(id);
                rows.append(r.id + B2 + r.name + B2 + r.gender + B2 + r.job + B2 + r.job + B2 + r.gender + r.job + B2).append(B1);
            }
            return text(202, rows.toString());
        }
        case 203: { // approve (1) or not (2): role
            Role r = roleOf(Integer.parseInt(f[0]));
            if (mine == null || kindIn(mine, current.id) == 0 || kindIn(mine, current.id) > 2 || r == null || !mine.applicants.remove(Integer.valueOf(r.id))) {
                return text(203, "该申请已不存在");
            }
            if (f[1].equals("2")) {
                return text(203, "已拒绝" + r.name + "的参军申请");
            }
            mine.members.add(r.id);
            mine.history.add(r.name + "加入了" + mine.name);
            if (mine.type == 1 && mine.members.size() >= FOUNDED_AT) {
                mine.type = 2;
                mine.history.add(mine.name + "成立");
            }
            return text(203, "已批准" + r.name + "加入" + mine.name);
        }
        case 197: // appoint: legion, role, office / 10, office % 10
        case 198: // dismiss: legion, role
        case 207: { // expel: role
            Role r = roleOf(Integer.parseInt(f[code == 207 ? 0 : 1]));
            int kind = mine == null ? 0 : kindIn(mine, current.id);
            if (kind == 0 || kind > (code == 207 ? 2 : 1) || r == null || !mine.members.contains(r.id) || r.id == mine.leader) {
                return text(code == 207 ? 1000 : code, "您无权这样做");
            }
            if (code == 197) {
                int office = Integer.parseInt(f[2]) * 10 + Integer.parseInt(f[3]);
                mine.offices.put(r.id, office);
                return text(197, "已任命" + r.name + "为" + officeName(office));
            } else if (code == 198) {
                mine.offices.remove(r.id);
                return text(198, "已免去" + r.name + "的官职");
            }
            mine.members.remove(Integer.valueOf(r.id));
            mine.offices.remove(r.id);
            mine.history.add(r.name + "被开除出" + mine.name);
            return legionMembers(191, mine, 0) + text(1000, "已将" + r.name + "开除出" + mine.name);
        }
        case 204: // defect: legion
        case 208: // leave, the envoy's option: legion
            if (!member || mine.leader == current.id) {
                return text(code == 208 ? 179 : 1000, member ? "主公不能离开自己的军团" : "您不在军团中");
            }
            mine.members.remove(Integer.valueOf(current.id));
            mine.offices.remove(current.id);
            mine.history.add(current.name + (code == 204 ? "叛军出走" : "离开了") + mine.name);
            return ownLegion() + text(code == 208 ? 179 : 1000, code == 204 ? "您已从" + mine.name + "叛逃出走" : "您已离开" + mine.name);
        case 205: { // retire: the highest officer takes the leader's seat; with none, the legion is dissolved
            if (!member || mine.leader != current.id) {
                return text(1000, "您不是主公");
            }
            int heir = 0;
            for (Map.Entry<Integer, Integer> e : mine.offices.entrySet()) {
                if (heir == 0 || e.getValue() < mine.offices.get(heir)) {
                    heir = e.getKey();
                }
            }
            if (heir == 0) {
                legions.remove(mine);
                return ownLegion() + text(1000, mine.name + "无人继任，已解散");
            }
            mine.leader = heir;
            mine.offices.remove(heir);
            mine.history.add(current.name + "退位，" + roleOf(heir).name + "继任主公");
            return ownLegion() + text(1000, roleOf(heir).name + "已继任" + mine.name + "主公");
        }
        case 199: { // broadcast to the members: legion, text; each other member gets it as a mail
            for (int id : member ? mine.members : new ArrayList<Integer>()) {
                if (id != current.id) {
                    Mail m = new Mail();
                    m.id = nextMailId++;
                    m.fromId = current.id;
                    m.from = current.name;
                    m.to = roleOf(id).name;
                    m.time = new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date());
                    m.title = "军内群发";
                    m.content = f[1];
                    mails.add(m);
                }
            }
            return "";
        }
        case 194: // resistances: legion, main, secondary (1-based)
        case 195: // level to join: legion, level
        case 210: // slogan
            if (!member || kindIn(mine, current.id) > 2) {
                return text(code == 210 ? 1000 : code, "您无权设置军团");
            }
            if (code == 194 && (mine.type != 2 || (f[1].equals(f[2]) && !f[1].equals("0")))) {
                return text(194, mine.type != 2 ? "军团成立后才能设置抗性" : "主副抗性不能重复");
            }
            if (code == 194) {
                mine.mainResist = Integer.parseInt(f[1]);
                mine.subResist = Integer.parseInt(f[2]);
            } else if (code == 195) {
                mine.limit = Integer.parseInt(f[1]);
            } else {
                mine.slogan = f[0];
            }
            return ownLegion() + text(code == 210 ? 1000 : code, code == 194 ? "军团抗性已设置" : code == 195 ? "入会等级已设为" + mine.limit + "级" : "军团口号已修改");
        case 778: { // donate silver: 100 for one point of contribution, at most 15000
            long amount = Long.parseLong(f[0]);
            if (!member) {
                return text(1000, "您还没有加入军团");
            }
            if (amount < 100 || amount > silver) {
                return text(1000, "您携带的银两不足");
            }
            silver -= amount;
            mine.funds += amount;
            Integer gift = mine.gifts.get(current.id);
            mine.gifts.put(current.id, (int) Math.min(15000, (gift == null ? 0 : gift) + amount / 100));
            mine.history.add(current.name + "向军团捐献了" + amount + "两");
            return points(sheet()) + ownLegion() + text(1000, "捐献成功，军团资金增加" + amount + "两");
        }
        case 196: { // history: legion, page size, page
            Legion l = legion(f[0]);
            StringBuilder lines = new StringBuilder();
            int page = Integer.parseInt(f[2]);
            for (int i = page * 10; l != null && i < Math.min(l.history.size(), page * 10 + 10); i++) {
                lines.append(l.history.get(i)).append(B1);
            }
            return text(196, lines.toString());
        }
        case 211: { // a legion's data: id, name, slogan, leader, state, prestige, level, level to join, members, funds, 名将, most members
            lag(); // the screen that shows it opens after sending
            Legion l = legion(f[0]);
            if (l == null) {
                return text(211, "");
            }
            return text(211, l.id + B1 + l.name + B1 + l.slogan + B1 + chiefOf(l) + B1 + l.type + B1 + l.prestige + B1 + l.level + B1 + l.limit + B1
                    + (l.others + l.members.size()) + B1 + l.funds + B1 + "0" + B1 + "100" + B1);
        }
        default: // 182, the ranking, tab 1-3 人数/活力/声望: {id, name, value}
            StringBuilder rows = new StringBuilder();
            for (Legion l : legions) {
                rows.append(l.id + B2 + l.name + B2 + (f[0].equals("1") ? l.others + l.members.size() : f[0].equals("2") ? 0 : l.prestige) + B2 + B1);
            }
            return "182" + CODE + f[0] + B1 + rows + CMD;
        }
    }

    /** The legion envoy, five tiles below and six left of the middle of map 1, sent with the map's NPCs. */
    private String legionEnvoy() {
        if (monstersOn == mapId || mapId != 1) {
            return "";
        }
        return figure(LEGION_ENVOY, "军团使者", MAP_COLUMNS * TILE / 2 - 6 * TILE, MAP_ROWS * TILE / 2 + 5 * TILE) + envoyPage();
    }

    /** Reply 665: the envoy's page, whose options fit the role's legion. */
    private String envoyPage() {
        seedLegions();
        Legion l = current == null ? null : legionOf(current.id);
        StringBuilder page = new StringBuilder("{show}军团使者：创建军团，捐献军团，查看军团。{/show}");
        if (l == null) {
            page.append("{c}37#创建军团{/c}{br/}");
        } else {
            page.append("{c}43#我的军团{/c}{br/}{c}39#军团捐献{/c}{br/}{c}40#军团历史{/c}{br/}");
            if (l.leader == current.id && l.type == 2) {
                page.append("{c}412#军团抗性{/c}{br/}");
            } else if (l.leader != current.id && l.members.contains(current.id)) {
                page.append("{c}208#离开军团{/c}{op}20#确认要离开" + l.name + "么？#离开中#" + l.id + "#{/op}{br/}");
            }
        }
        return page(LEGION_ENVOY, page + "{c}41#军团排行{/c}{br/}");
    }

    // ---- character: equipment, gems, items and mounts ----
    // A thing of bag() may carry a 7th field: an item's use kind, a gem's flags (the equipment
    // kinds it fits, bits of 头盔,武器,铠甲,项饰,护腕,战靴) or a piece of equipment's kind (1-6),
    // and equipment an 8th: the level it needs.

    /** The diagram cell of each equipment kind 1-6 (the client's EquipPanel.slotOrder). */
    static final int[] CELL_OF_KIND = {0, 3, 4, 1, 2, 5};
    /** A role's worn equipment ids by diagram cell; the gems set in a piece of equipment by its id: {id, name, text, icon, rating, hole}. */
    private final Map<Integer, int[]> worn = new HashMap<Integer, int[]>();
    private final Map<String, List<String[]>> sockets = new HashMap<String, List<String[]>>();
    /** Where a role's 回城卷 was marked: {map, x, y}. */
    private final Map<Integer, int[]> marks = new HashMap<Integer, int[]>();
    /** Roles whose 出发 was refused: the client's walker still sends 102 to the unset mark when it arrives, which leaves them where they stand. */
    private final java.util.Set<Integer> unmarked = new java.util.HashSet<Integer>();
    /** A role's mounts: {id, ridden (1/0), kind, level, exp still needed, hp, mp, attack, speed}; a new role has none (the stable's pony is free). */
    private final Map<Integer, List<int[]>> mounts = new HashMap<Integer, List<int[]>>();

    private int[] worn() {
        if (!worn.containsKey(current.id)) {
            worn.put(current.id, new int[6]);
        }
        return worn.get(current.id);
    }

    private List<int[]> mounts() {
        if (!mounts.containsKey(current.id)) {
            List<int[]> m = new ArrayList<int[]>();
            mounts.put(current.id, m);
        }
        return mounts.get(current.id);
    }

    /** The 7th field of a thing (use kind, gem flags or equipment kind); def when it has none. */
    private static String use(String[] t, String def) {
        return t.length > 6 ? t[6] : def;
    }

    /** Field 43 of an equipment record: its gems, six fields each. */
    private String socketsOf(String id, String sep) {
        StringBuilder s = new StringBuilder();
        for (String[] g : sockets.containsKey(id) ? sockets.get(id) : new ArrayList<String[]>()) {
            s.append(String.join(sep, g)).append(sep);
        }
        return s.toString();
    }

    /** Reply 325 (the worn equipment, by diagram cell) and reply 350 (the mounts), sent with the bag. */
    private String wornAndMounts() {
        StringBuilder s = new StringBuilder("325" + CODE + "0" + B1);
        for (int id : worn()) {
            s.append(id).append(B1);
        }
        s.append(CMD).append("350").append(CODE);
        for (int[] m : mounts()) {
            for (int v : m) {
                s.append(v).append(B2);
            }
            s.append(B1);
        }
        return s.append(CMD).toString();
    }

    /** 教头 of map 1, five tiles left of the middle and eight up: resets points (24, the client's own reckoning) and changes profession (41000). */
    private String trainerNpc() {
        if (monstersOn == mapId || mapId != 1) {
            return "";
        }
        return figure(TRAINER_NPC, "教头", MAP_COLUMNS * TILE / 2 - 5 * TILE, MAP_ROWS * TILE / 2 - 8 * TILE)
                + page(TRAINER_NPC, "{show}教头：重新分配属性点，转换性别和职业，领养坐骑。{/show}{c}24#洗点{/c}{br/}{c}41000#转职[10金砖]{/c}{br/}{c}82#马棚{/c}{br/}");
    }

    static final int TRAINER_NPC = 1012;

    /**
     * 马棚 (教头's page): adopt the mount of a kind 1-9 (351); the pony is free, kinds 2-5 cost 2980
     * gold bricks, 6-9 8880. Reply 353: the new mount, which the client adds to its mounts.
     */
    private String adopt(String[] f) {
        int kind = Integer.parseInt(f[0]), price = kind == 1 ? 0 : kind < 6 ? 2980 : 8880;
        for (int[] m : mounts()) {
            if (m[2] == kind) {
                return text(1000, "您已拥有该坐骑");
            }
        }
        if (sheet().gold < price) {
            return text(1000, "金砖不足" + price + "，无法领养");
        }
        sheet().gold -= price;
        int[] m = {mounts().size() + 1, 0, kind, 1, 300, 10, 10, 5, 5};
        mounts().add(m);
        return mount(m) + points(sheet());
    }

    /** Reply 353: one mount after a change. */
    private static String mount(int[] m) {
        StringBuilder s = new StringBuilder("353" + CODE);
        for (int v : m) {
            s.append(v).append(B1);
        }
        return s.append(CMD).toString();
    }

    /** Equipment, gems, using and dropping items, mounts and portraits. */
    private String gear(int code, String[] f) {
        String[] t;
        switch (code) {
        case 331: // put on: id, kind
        case 332: { // take off: id, kind
            t = thing(bag(), "9", f[0]);
            if (t == null) {
                return "1000" + CODE + "没有这件装备" + CMD;
            }
            if (code == 331 && t.length > 7 && Integer.parseInt(t[7]) > current.level) {
                return "1000" + CODE + "等级不足，无法装备" + CMD;
            }
            int kind = Integer.parseInt(use(t, "2"));
            worn()[CELL_OF_KIND[kind - 1]] = code == 331 ? Integer.parseInt(t[0]) : 0;
            return code + CODE + "0" + B1 + t[0] + B1 + kind + B1 + (code == 331 ? "装备了" : "卸下了") + t[2] + B1 + CMD;
        }
        case 334: // throw away equipment: id
            t = thing(bag(), "9", f[0]);
            for (int id : worn()) {
                if (t == null || ("" + id).equals(t[0])) {
                    return "1000" + CODE + "无法丢弃该装备" + CMD;
                }
            }
            bag().remove(t);
            return gone(t) + "334" + CODE + "已丢弃" + t[2] + CMD;
        case 322: { // throw away items: type, id, count
            t = thing(bag(), f[0], f[1]);
            int count = f[2].isEmpty() ? 0 : Integer.parseInt(f[2]);
            if (t == null || count < 1 || count > Integer.parseInt(t[1])) {
                return "322" + CODE + "丢弃数量不对" + CMD;
            }
            return take(bag(), t, count) + "322" + CODE + "已丢弃" + t[2] + count + "个" + CMD;
        }
        case 341: { // set a gem: equipment id, gem id
            t = thing(bag(), "9", f[0]);
            String[] gem = thing(bag(), "6", f[1]);
            if (t == null || gem == null) {
                return "341" + CODE + "镶嵌失败" + CMD;
            }
            int kind = Integer.parseInt(use(t, "2"));
            List<String[]> set = sockets.containsKey(t[0]) ? sockets.get(t[0]) : new ArrayList<String[]>();
            if ((Integer.parseInt(use(gem, "0")) & (1 << (kind - 1))) == 0 || set.size() >= 3) {
                return "341" + CODE + "该宝石无法镶嵌在" + t[2] + "上" + CMD;
            }
            int hole = 1;
            for (String[] g : set) {
                hole = Math.max(hole, Integer.parseInt(g[5]) + 1);
            }
            set.add(new String[] {gem[0], gem[2], gem[2], gem[5], gem[3], "" + hole});
            sockets.put(t[0], set);
            bag().remove(gem);
            return gone(gem) + shown(t) + "341" + CODE + gem[2] + "已镶嵌在" + t[2] + "上" + CMD;
        }
        case 342: { // clear a hole, for silver by the gem's level: equipment id, hole
            t = thing(bag(), "9", f[0]);
            String[] gem = null;
            for (String[] g : t == null || !sockets.containsKey(t[0]) ? new ArrayList<String[]>() : sockets.get(t[0])) {
                gem = g[5].equals(f[1]) ? g : gem;
            }
            if (gem == null) {
                return "342" + CODE + "该孔没有宝石" + CMD;
            }
            long cost = new long[] {500, 1000, 2000, 4000, 8000, 12000, 18000, 25000, 40000, 60000}[Integer.parseInt(gem[4]) - 1];
            if (cost > silver) {
                return "342" + CODE + "银两不足，洗孔需要" + cost + "两" + CMD;
            }
            silver -= cost;
            sockets.get(t[0]).remove(gem);
            return shown(t) + points(sheet()) + "342" + CODE + "洗孔成功，" + gem[1] + "已摧毁，花费" + cost + "两" + CMD;
        }
        case 616: { // eat drugs while hurt: one of the first drug
            for (String[] d : bag()) {
                if (d[4].equals("1") || d[4].equals("2") || d[4].equals("3")) {
                    return take(bag(), d, 1) + "616" + CODE + "自动吃药：使用了" + d[2] + "1个" + CMD;
                }
            }
            return "616" + CODE + "您没有可以吃的药" + CMD;
        }
        case 636: // 回城卷 定位: marks where the role stands (x, y) on this map, and answers the mark (map, x, y) and the text
            marks.put(current.id, new int[] {mapId, Integer.parseInt(f[0]), Integer.parseInt(f[1])});
            return "636" + CODE + mapId + B1 + f[0] + B1 + f[1] + B1 + CMD + "1000" + CODE + "已定位：" + mapName(mapId) + "(" + f[0] + "," + f[1] + ")" + CMD;
        case 637: { // 回城卷 出发: to the mark
            int[] mark = marks.get(current.id);
            if (mark == null) {
                unmarked.add(current.id);
                return "1000" + CODE + "回城卷尚未定位" + CMD;
            }
            mapId = mark[0];
            x = mark[1];
            y = mark[2];
            return take(bag(), thing(bag(), null, "74"), 1);
        }
        case 321: // use an item: use kind, id; 回城卷 (74) 回家 takes the role home, the client loads the map when its walker arrives
            t = thing(bag(), null, f[1]);
            if (t != null && t[0].equals("74")) {
                mapId = 1;
                x = MAP_COLUMNS * TILE / 2;
                y = MAP_ROWS * TILE / 2;
                return take(bag(), t, 1);
            }
            if (t == null || !use(t, "0").equals(f[0]) || !(f[0].equals("2") || f[0].equals("3"))) {
                return "1000" + CODE + "该物品无法使用" + CMD;
            }
            return take(bag(), t, 1) + "1000" + CODE + "使用了" + t[2] + CMD;
        case 502: // the portraits a role of this head may take
            return "502" + CODE + "11" + B1 + "12" + B1 + "13" + B1 + "21" + B1 + "22" + B1 + "23" + B1 + CMD;
        case 503: { // the portraits' images
            StringBuilder heads = new StringBuilder();
            for (String name : f[0].split(",")) {
                if (!name.isEmpty()) {
                    heads.append(name).append(B2).append(Base64.getEncoder().encodeToString(image(20, 20, 0xe0c080))).append(B2).append(B1);
                }
            }
            return "503" + CODE + heads + CMD;
        }
        case 504: { // take a portrait: uses up the card (use kind 11)
            for (String[] card : bag()) {
                if (use(card, "0").equals("11")) {
                    return take(bag(), card, 1) + "1000" + CODE + "头像已更换为" + f[0] + CMD;
                }
            }
            return "1000" + CODE + "您没有更换头像的道具" + CMD;
        }
        case 41000: { // change gender (0 女, 1 男) and profession (1-3), for 10 gold bricks
            int gender = Integer.parseInt(f[0]), job = Integer.parseInt(f[1]);
            if (job < 1 || job > 3 || (gender == current.gender && job == current.job)) {
                return "1000" + CODE + "您没有选择新的性别或职业" + CMD;
            }
            if (sheet().gold < 10) {
                return "1000" + CODE + "转职需要10金砖" + CMD;
            }
            sheet().gold -= 10;
            current.gender = gender;
            current.job = job;
            return "306" + CODE + gender + B1 + gender + job + B1 + CMD + points(sheet()) + "1000" + CODE + "转职成功" + CMD; // gender, head (gender, job)
        }
        case 352: { // ride (1) or rest (0) a mount: id, state
            int ridden = 0;
            for (int[] m : mounts()) {
                m[1] = f[1].equals("1") && ("" + m[0]).equals(f[0]) ? 1 : 0;
                ridden = m[1] == 1 ? m[0] : ridden;
            }
            return "352" + CODE + ridden + CMD;
        }
        default: { // 356: train a mount, for 2000 silver (a pony) or 20 gold bricks
            for (int[] m : mounts()) {
                if (("" + m[0]).equals(f[0])) {
                    boolean pony = m[2] == 1 || m[2] / 10 == 1;
                    if (pony ? silver < 2000 : sheet().gold < 20) {
                        return "1000" + CODE + (pony ? "银两不足2000" : "金砖不足20") + CMD;
                    }
                    silver -= pony ? 2000 : 0;
                    sheet().gold -= pony ? 0 : 20;
                    m[4] -= 100;
                    if (m[4] <= 0) {
                        m[3]++;
                        m[4] = 300 * m[3];
                        m[5] += 10;
                        m[6] += 10;
                        m[7] += 5;
                        m[8] += 5;
                    }
                    return mount(m) + points(sheet());
                }
            }
            return "1000" + CODE + "没有这匹坐骑" + CMD;
        }
        }
    }

    // ---- relations: answers to requests, master and apprentice, duels, PK and the wanted list, teams ----

    /** What waits for a role: replies caused by another role's request, sent with the reply to its next request or heartbeat. */
    private final Map<Integer, StringBuilder> pushes = new HashMap<Integer, StringBuilder>();
    /** Duels asked: the one asked -> {the challenger, the stake}. */
    private final Map<Integer, int[]> duels = new HashMap<Integer, int[]>();
    /** PK: a role -> the records of the times it was attacked {id, name, kind, rank, level, head, my level, place, exp, silver, time}; the attacks a role made. */
    private final Map<Integer, List<String[]>> pkRecords = new HashMap<Integer, List<String[]>>();
    private final Map<Integer, Integer> pkCount = new HashMap<Integer, Integer>();
    /** Teams: the leader's id (the team's key) -> the members' ids, the leader first. */
    private final Map<Integer, List<Integer>> teams = new HashMap<Integer, List<Integer>>();
    static final int CONSTABLE = 1040;

    /** A request of another role's session (the second player of a test): the role acts where it stands (where roles come in before its first poll), its replies come back. */
    public synchronized String answerAs(int roleId, String request) {
        Role me = current;
        int[] mine = {mapId, x, y}, his = places.containsKey(roleId) ? places.get(roleId) : new int[] {1, MAP_COLUMNS * TILE / 2, MAP_ROWS * TILE / 2};
        current = roleOf(roleId);
        mapId = his[0];
        x = his[1];
        y = his[2];
        try {
            return answerAll(request);
        } finally {
            current = me;
            mapId = mine[0];
            x = mine[1];
            y = mine[2];
        }
    }

    /** Where the roles in play stand, as their polls (10) tell: role id -> {map, x, y}; the session's role and those a test acts as. */
    private final Map<Integer, int[]> places = new java.util.LinkedHashMap<Integer, int[]>();

    /** The roles standing on a map. */
    private List<Integer> on(int map) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Map.Entry<Integer, int[]> e : places.entrySet()) {
            if (e.getValue()[0] == map) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    /**
     * The role's poll (10): where it stands now; the roles on its map: reply 11 their count and 12 the others, each
     * {id, name, head, rank, level, apparel, icon, items, effects, -, legion, title in it, direction, x, y, followers,
     * speed, side, 2 a vagrant, hidden, locked}; those on a map it left drop it (13) and are counted again. Its first
     * poll tells its friends and kin that it came online (notice 6).
     */
    private String standing() {
        if (current == null) { // the map is asked for before a role enters
            return "";
        }
        int[] was = places.put(current.id, new int[] {mapId, x, y});
        for (int id : was == null ? relationsOf(current.id).keySet() : new ArrayList<Integer>()) {
            push(id, notice(6, current, "")); // in play for the first time: its friends and kin are told it came online
        }
        for (int id : was == null || was[0] == mapId ? new ArrayList<Integer>() : on(was[0])) {
            push(id, "13" + CODE + current.id + B1 + CMD + "11" + CODE + on(was[0]).size() + CMD);
        }
        StringBuilder others = new StringBuilder();
        for (int id : on(mapId)) {
            Role r = roleOf(id);
            int[] at = places.get(id);
            others.append(id == current.id ? "" : r.id + B2 + r.name + B2 + r.gender + r.job + B2 + "1" + B2 + r.level + B2 + r.apparel + B2 + "icon/" + r.gender + r.job + ".hf"
                    + B2 + B2 + B2 + B2 + legionName(r) + B2 + B2 + "0" + B2 + at[1] + B2 + at[2] + B2 + B2 + "0" + B2 + "0" + B2 + "0" + B2 + "0" + B2 + "0" + B2 + B1);
        }
        String reply = others.length() == 0 ? "" : "11" + CODE + on(mapId).size() + CMD + "12" + CODE + others + CMD;
        return reply.equals(shown.put(current.id, reply)) ? "" : reply; // sent again only when someone came, went or moved: 12 rebuilds the nearby list
    }

    /** What each role's map was last told of the others (standing()); a map being loaded is told anew. */
    private final Map<Integer, String> shown = new HashMap<Integer, String>();

    private String legionName(Role r) {
        Legion l = legionOf(r.id);
        return l == null || !l.members.contains(r.id) ? "" : l.name;
    }

    private void push(int roleId, String reply) {
        if (!pushes.containsKey(roleId)) {
            pushes.put(roleId, new StringBuilder());
        }
        pushes.get(roleId).append(reply);
    }

    /** A reply built as the role would get it (current is that role meanwhile). */
    private <T> T as(Role r, java.util.function.Supplier<T> reply) {
        Role me = current;
        current = r;
        try {
            return reply.get();
        } finally {
            current = me;
        }
    }

    /** Reply 73, one notice from a role: time, type, id, name, value, label, rank, level, kind, title, head, online. */
    private static String notice(int type, Role from, String value) {
        return "73" + CODE + System.currentTimeMillis() + B2 + type + B2 + from.id + B2 + from.name + B2 + value + B2 + "系统" + B2 + "1" + B2 + from.level
                + B2 + from.gender + B2 + B2 + from.gender + from.job + B2 + "1" + B2 + B1 + CMD;
    }

    /** 县令 on map 2, two tiles above its middle: the wanted list (function 30), the marriage book (25), the proposals to me (201), divorce (6097). */
    private String socialNpcs() {
        if (monstersOn == mapId || mapId != 2) {
            return "";
        }
        return figure(CONSTABLE, "县令", MAP_COLUMNS * TILE / 2, MAP_ROWS * TILE / 2 - 2 * TILE)
                + page(CONSTABLE, "{show}县令：缉拿恶人，成全姻缘。{/show}{c}30#通缉榜{/c}{br/}{c}25#姻缘薄{/c}{br/}{c}201#嫁娶{/c}{br/}"
                + "{c}6097#协议离婚{/c}{op}20#确定要离婚么？#提交离婚请求中#0#{/op}{br/}{c}217#结拜席位{/c}{br/}{c}215#结拜邀请{/c}{br/}"
                + "{c}50#拜师贴{/c}{br/}{c}51#收徒贴{/c}{br/}{c}52#我的拜师贴{/c}{br/}{c}53#我的收徒贴{/c}{br/}");
    }

    private String relations(int code, String[] f) {
        switch (code) {
        case 75: { // a friend request answered: 1 agree / 2 refuse, the one who asked
            Role asker = findAny(f[1]);
            if (asker == null) {
                return "";
            }
            if (!f[0].equals("1")) {
                push(asker.id, text(1000, current.name + "拒绝了您的好友请求"));
                return "";
            }
            relationsOf(current.id).put(asker.id, 1);
            relationsOf(asker.id).put(current.id, 1);
            final Role me = current;
            push(asker.id, as(asker, () -> relationList()) + notice(5, me, ""));
            return relationList() + text(1000, "您与" + asker.name + "成为了好友");
        }
        case 782: { // find a role: the route to it (a role not playing in this session stands where roles come in, the middle of map 1)
            if (findAny(f[0]) == null) {
                return text(1000, "查无此人");
            }
            return route(new String[] {"1", "" + MAP_COLUMNS * TILE / 2, "" + MAP_ROWS * TILE / 2});
        }
        case 756: // 收他为徒 (notice 20) or 拜他为师 (notice 21): the one asked
        case 758: {
            Role asked = findAny(f[0]);
            if (asked == null) {
                return text(1000, "查无此人");
            }
            push(asked.id, notice(code == 756 ? 20 : 21, current, ""));
            return text(1000, "已向" + asked.name + (code == 756 ? "发送收徒邀请" : "发送拜师请求") + "，等待对方答复");
        }
        case 757: // answers: 759 to a master's offer, 757 to an apprentice's request: the one who asked, 1 agree / 2 refuse
        case 759: {
            Role asker = findAny(f[0]);
            if (asker == null) {
                return "";
            }
            if (!f[1].equals("1")) {
                push(asker.id, text(1000, current.name + "拒绝了您的" + (code == 759 ? "收徒邀请" : "拜师请求")));
                return "";
            }
            Role master = code == 759 ? asker : current, apprentice = code == 759 ? current : asker;
            relationsOf(master.id).put(apprentice.id, 10); // 10: my apprentice, 100: my master
            relationsOf(apprentice.id).put(master.id, 100);
            final Role me = current;
            push(asker.id, as(asker, () -> relationList()) + notice(code == 759 ? 22 : 23, me, ""));
            return relationList() + text(1000, code == 759 ? "您拜" + asker.name + "为师" : "您收" + asker.name + "为徒");
        }
        case 2010: { // a duel: the one asked, 0, the stake (silver)
            Role asked = findAny(f[0]);
            int stake = f[2].matches("\\d{1,9}") ? Integer.parseInt(f[2]) : -1;
            if (asked == null || stake < 0) {
                return text(1000, asked == null ? "查无此人" : "赌注无效");
            }
            duels.put(asked.id, new int[] {current.id, stake});
            push(asked.id, notice(9, current, "" + stake));
            return "";
        }
        case 2011: { // a duel answered: 0 agree / 1 refuse; agreed, both fight (reply 2012, the one getting it on depth 1)
            int[] duel = duels.remove(current.id);
            Role challenger = duel == null ? null : roleOf(duel[0]);
            if (challenger == null) {
                return text(1000, "切磋邀请已失效");
            }
            if (!f[0].equals("0")) {
                push(challenger.id, text(1000, current.name + "拒绝了与您切磋"));
                return "";
            }
            final Role me = current;
            push(challenger.id, as(challenger, () -> fight(me)));
            return fight(challenger);
        }
        case 2008: { // PK: the one attacked, 0; it keeps the attacker as an enemy and the attack in its PK records
            final Role target = findAny(f[0]);
            if (target == null) {
                return text(1000, "查无此人");
            }
            if (!enemiesOf(target.id).contains(current.id)) {
                enemiesOf(target.id).add(current.id);
            }
            if (!pkRecords.containsKey(target.id)) {
                pkRecords.put(target.id, new ArrayList<String[]>());
            }
            pkRecords.get(target.id).add(0, new String[] {"" + current.id, current.name, "" + current.gender, "1", "" + current.level, "" + current.gender + current.job,
                "" + target.level, mapName(mapId), "0", "0", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())});
            pkCount.put(current.id, pkCount.containsKey(current.id) ? pkCount.get(current.id) + 1 : 1);
            push(target.id, as(target, () -> enemyList()) + text(1000, current.name + "对您发起了PK"));
            return fight(target);
        }
        case 21: { // the wanted list of a map: the roles that attacked others {id, name, level, kind, rank, head}
            lag(); // its list screen opens after sending
            StringBuilder rows = new StringBuilder();
            for (Role r : allRoles()) {
                if (pkCount.containsKey(r.id)) {
                    rows.append(r.id + B2 + r.name + B2 + r.level + B2 + r.gender + B2 + pkCount.get(r.id) + B2 + r.gender + r.job + B2).append(B1);
                }
            }
            return "21" + CODE + rows + CMD;
        }
        case 6161: { // my PK records
            lag(); // its list screen opens after sending
            StringBuilder rows = new StringBuilder();
            for (String[] r : pkRecords.containsKey(current.id) ? pkRecords.get(current.id) : new ArrayList<String[]>()) {
                rows.append(String.join(B2, r)).append(B2).append(B1);
            }
            return "6161" + CODE + rows + CMD;
        }
        default:
            return team(code, f);
        }
    }

    /** Posts: 0 拜师贴 (752, listed by 750), 1 收徒贴 (753, listed by 751): the writer -> {time, text}. */
    private final List<Map<Integer, String[]>> posts = java.util.Arrays.asList(new java.util.LinkedHashMap<Integer, String[]>(), new java.util.LinkedHashMap<Integer, String[]>());

    private String posts(int code, String[] f) {
        int kind = code % 2 == 0 ? 0 : 1; // 750, 752, 754, 760: 拜师贴
        Map<Integer, String[]> board = posts.get(kind);
        switch (code) {
        case 752: // write my post: the text
        case 753:
            board.put(current.id, new String[] {new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date()), f[0]});
            return (754 + kind) + CODE + f[0] + CMD;
        case 760: // clear my post
        case 761:
            board.remove(current.id);
            return text(1000, "帖子已删除");
        case 754: // my post, 无 if none
        case 755:
            return code + CODE + (board.containsKey(current.id) ? board.get(current.id)[1] : "无") + CMD;
        default: { // 750, 751: the posts {id, name, time, text, rank, kind, level, head}
            lag(); // its list screen opens after sending
            StringBuilder rows = new StringBuilder();
            for (Map.Entry<Integer, String[]> e : board.entrySet()) {
                Role r = roleOf(e.getKey());
                rows.append(r.id + B2 + r.name + B2 + e.getValue()[0] + B2 + e.getValue()[1] + B2 + "1" + B2 + r.gender + B2 + r.level + B2 + r.gender + r.job + B2).append(B1);
            }
            return code + CODE + rows + CMD;
        }
        }
    }

    /** Sworn groups: the founder's id (the group's id) -> the members' ids; invitations: the one asked -> {group, the one who asked}. */
    private final Map<Integer, List<Integer>> sworn = new HashMap<Integer, List<Integer>>();
    private final Map<Integer, List<int[]>> swornInvites = new HashMap<Integer, List<int[]>>();

    /** The group the role is sworn in, 0 if none. */
    private int swornOf(int roleId) {
        for (Map.Entry<Integer, List<Integer>> e : sworn.entrySet()) {
            if (e.getValue().contains(roleId)) {
                return e.getKey();
            }
        }
        return 0;
    }

    /** The role leaves its group; the group's id. */
    private int leaveSworn(int roleId) {
        int group = swornOf(roleId);
        if (group != 0) {
            sworn.get(group).remove(Integer.valueOf(roleId));
        }
        return group;
    }

    /** A group's seats (replies 6151, 6128): group, name, members, then {id, name, kind, level, rank, head} joined by `B2@. */
    private String seats(int code, int group) {
        List<Integer> members = sworn.containsKey(group) ? sworn.get(group) : java.util.Collections.singletonList(current.id);
        StringBuilder seats = new StringBuilder();
        for (int id : members) {
            Role r = roleOf(id);
            seats.append(r.id + B3 + r.name + B3 + r.gender + B3 + r.level + B3 + "1" + B3 + r.gender + r.job + B3).append(B2);
        }
        return code + CODE + group + B1 + roleOf(group).name + "的结拜" + B1 + members.size() + B1 + seats + B1 + CMD;
    }

    private String sworn(int code, String[] f) {
        int mine = swornOf(current.id);
        switch (code) {
        case 6151: // my group's seats (me alone before anyone joins)
            lag();
            return seats(6151, mine == 0 ? current.id : mine);
        case 6125: { // the friends I may invite {id, name, friendliness, level, kind, rank, head}
            lag(); // its list screen opens after sending
            StringBuilder rows = new StringBuilder();
            for (Map.Entry<Integer, Integer> e : relationsOf(current.id).entrySet()) {
                Role r = roleOf(e.getKey());
                if (e.getValue() == 1 && (mine == 0 || !sworn.get(mine).contains(r.id))) {
                    rows.append(r.id + B2 + r.name + B2 + "0" + B2 + r.level + B2 + r.gender + B2 + "1" + B2 + r.gender + r.job + B2).append(B1);
                }
            }
            return "6125" + CODE + rows + CMD;
        }
        case 6126: { // invite a friend into my group (founded now if I have none)
            Role asked = findAny(f[0]);
            if (asked == null) {
                return text(1000, "查无此人");
            }
            if (mine == 0) {
                mine = current.id;
                sworn.put(mine, new ArrayList<Integer>(java.util.Arrays.asList(current.id)));
            }
            if (!swornInvites.containsKey(asked.id)) {
                swornInvites.put(asked.id, new ArrayList<int[]>());
            }
            swornInvites.get(asked.id).add(new int[] {mine, current.id});
            push(asked.id, text(1000, current.name + "邀请您结拜，请到县令处答复"));
            return "";
        }
        case 6127: { // the invitations to me {group, the one who asked, name, level, kind, rank, head}
            lag(); // its list screen opens after sending
            StringBuilder rows = new StringBuilder();
            for (int[] invite : swornInvites.containsKey(current.id) ? swornInvites.get(current.id) : new ArrayList<int[]>()) {
                Role r = roleOf(invite[1]);
                rows.append(invite[0] + B2 + r.id + B2 + r.name + B2 + r.level + B2 + r.gender + B2 + "1" + B2 + r.gender + r.job + B2).append(B1);
            }
            return "6127" + CODE + rows + CMD;
        }
        case 6128: { // 与Ta结拜: a group's seats; invited to it, I take a seat and all of it are sworn to me
            int group = f[0].matches("\\d+") ? Integer.parseInt(f[0]) : 0;
            int[] invite = null;
            for (int[] i : swornInvites.containsKey(current.id) ? swornInvites.get(current.id) : new ArrayList<int[]>()) {
                invite = i[0] == group ? i : invite;
            }
            if (invite != null && mine == 0 && sworn.containsKey(group) && sworn.get(group).size() < 5) {
                swornInvites.get(current.id).remove(invite);
                final Role me = current;
                for (int id : sworn.get(group)) {
                    relationsOf(id).put(current.id, 1000);
                    relationsOf(current.id).put(id, 1000);
                    final Role r = roleOf(id);
                    push(id, as(r, () -> relationList()) + text(1000, me.name + "与您结拜"));
                }
                sworn.get(group).add(current.id);
                return seats(6128, group) + relationList();
            }
            return sworn.containsKey(group) ? seats(6128, group) : text(1000, "该结拜已不存在");
        }
        default: { // 6150: told of an untied brotherhood: group, the one who untied it, 1 谅解 / 2 气愤
            Role other = findAny(f[1]);
            if (other == null) {
                return "";
            }
            push(other.id, text(1000, current.name + (f[2].equals("1") ? "谅解了您" : "对您很气愤")));
            return relationList() + text(1000, (f[2].equals("1") ? "您谅解了" : "您对其很气愤：") + other.name);
        }
        }
    }

    /** Proposals: the one asked -> the one who proposed. */
    private final Map<Integer, Integer> proposals = new HashMap<Integer, Integer>();

    /** My spouse (relation 10000), or null. */
    private Role spouse() {
        for (Map.Entry<Integer, Integer> e : relationsOf(current.id).entrySet()) {
            if (e.getValue() == 10000) {
                return roleOf(e.getKey());
            }
        }
        return null;
    }

    private String marriage(int code, String[] f) {
        Role other = code == 6091 || code == 6095 ? findAny(f[0]) : null;
        switch (code) {
        case 6090: // 姻缘薄: my friends {id, name, friendliness, level, kind, rank, head}
        case 6092: { // the ones who proposed to me {id, name, level, kind, rank, head}
            lag(); // its list screen opens after sending
            StringBuilder rows = new StringBuilder();
            for (Role r : allRoles()) {
                Integer relation = relationsOf(current.id).get(r.id);
                if (code == 6090 ? relation != null && relation == 1 : Integer.valueOf(r.id).equals(proposals.get(current.id))) {
                    rows.append(r.id + B2 + r.name + B2 + (code == 6090 ? "0" + B2 : "") + r.level + B2 + r.gender + B2 + "1" + B2 + r.gender + r.job + B2).append(B1);
                }
            }
            return code + CODE + rows + CMD;
        }
        case 6091: // propose: to whom
            if (other == null || spouse() != null) {
                return text(1000, other == null ? "查无此人" : "您已经成婚了");
            }
            proposals.put(other.id, current.id);
            push(other.id, text(1000, current.name + "向您求婚，请到县令处答复"));
            return text(1000, "已向" + other.name + "求婚，请等待对方答复");
        case 6095: { // accept a proposal: the one who proposed, 0
            if (other == null || !Integer.valueOf(other.id).equals(proposals.get(current.id))) {
                return text(1000, "对方没有向您求婚");
            }
            proposals.remove(current.id);
            relationsOf(current.id).put(other.id, 10000);
            relationsOf(other.id).put(current.id, 10000);
            final Role me = current;
            push(other.id, as(other, () -> relationList()) + text(1000, me.name + "答应了您的求婚"));
            return relationList() + text(1000, "您与" + other.name + "结为夫妻");
        }
        case 6097: { // ask my spouse for a divorce: the spouse gets notice 52
            Role s = spouse();
            if (s == null) {
                return text(1000, "您还没有成婚");
            }
            push(s.id, notice(52, current, ""));
            return text(1000, "已向" + s.name + "提出离婚，请等待对方答复");
        }
        default: { // 6098: a divorce answered, 0 agree / 1 refuse
            final Role s = spouse();
            if (s == null) {
                return "";
            }
            if (!f[0].equals("0")) {
                push(s.id, text(1000, current.name + "不同意离婚"));
                return "";
            }
            relationsOf(current.id).remove(s.id);
            relationsOf(s.id).remove(current.id);
            final Role me = current;
            push(s.id, as(s, () -> relationList()) + text(1000, "您与" + me.name + "已解除婚姻"));
            return relationList() + text(1000, "您与" + s.name + "已解除婚姻");
        }
        }
    }

    /** Reply 2012: the role getting it (depth 1) against the other (depth 11), in the arena's rules. */
    private String fight(Role foe) {
        fighters.clear();
        fighters.put(1, new int[] {current.id, 60, 60, 30, 30, 20, 5, current.level, 1});
        fighterNames.put(1, current.name);
        fighters.put(11, new int[] {foe.id, 60, 60, 30, 30, 20, 5, foe.level, 2});
        fighterNames.put(11, foe.name);
        return "2012" + CODE + ARENA + B1 + fighter(1) + B2 + B1 + fighter(11) + B2 + B1 + CMD;
    }

    /** The leader of the team the role is in, 0 if none. */
    private int teamOf(int roleId) {
        for (Map.Entry<Integer, List<Integer>> e : teams.entrySet()) {
            if (e.getValue().contains(roleId)) {
                return e.getKey();
            }
        }
        return 0;
    }

    /** The members of a team {id, name, rank, level, kind, head, exp}, as reply 6015 (my team) or 6012 (a team's details). */
    private String members(int code, int leader) {
        StringBuilder rows = new StringBuilder();
        for (int id : teams.containsKey(leader) ? teams.get(leader) : new ArrayList<Integer>()) {
            Role r = roleOf(id);
            rows.append(r.id + B2 + r.name + B2 + "1" + B2 + r.level + B2 + r.gender + B2 + r.gender + r.job + B2 + "0" + B2).append(B1);
        }
        return code + CODE + rows + CMD;
    }

    /** The reply to every member but the one acting. */
    private void pushToTeam(int leader, String reply) {
        for (int id : teams.containsKey(leader) ? teams.get(leader) : new ArrayList<Integer>()) {
            if (id != current.id) {
                push(id, reply);
            }
        }
    }

    /** A role joins a team: it is told (6002 to an applicant, 6010 to one invited) and every member gets the members. */
    private String join(Role r, int leader, int told) {
        teams.get(leader).add(r.id);
        String joined = told + CODE + "您已加入" + roleOf(leader).name + "的队伍" + CMD + members(6015, leader);
        for (int id : teams.get(leader)) {
            if (id != current.id) {
                push(id, id == r.id ? joined : members(6015, leader));
            }
        }
        return r == current ? joined : members(6015, leader);
    }

    private String team(int code, String[] f) {
        int mine = teamOf(current.id);
        switch (code) {
        case 6013: { // the teams: leader, where, key, members, most
            lag(); // its list screen opens after sending
            StringBuilder rows = new StringBuilder();
            for (Map.Entry<Integer, List<Integer>> e : teams.entrySet()) {
                rows.append(roleOf(e.getKey()).name + B2 + mapName(mapId) + B2 + e.getKey() + B2 + e.getValue().size() + B2 + "5" + B2).append(B1);
            }
            return "6013" + CODE + rows + CMD;
        }
        case 6000: // create a team
            if (mine != 0) {
                return text(1000, "您已经在队伍中了");
            }
            teams.put(current.id, new ArrayList<Integer>(java.util.Arrays.asList(current.id)));
            return "6000" + CODE + CMD;
        case 6012: // a team's details: its key
            lag();
            return members(6012, f[0].matches("\\d+") ? Integer.parseInt(f[0]) : 0);
        case 6001: { // apply to a team: its key; the leader gets notice 50
            int leader = f[0].matches("\\d+") ? Integer.parseInt(f[0]) : 0;
            if (!teams.containsKey(leader) || mine != 0 || teams.get(leader).size() >= 5) {
                return text(1000, !teams.containsKey(leader) ? "该队伍已经解散" : mine != 0 ? "您已经在队伍中了" : "该队伍已满");
            }
            push(leader, notice(50, current, "" + leader));
            return "";
        }
        case 6009: { // invite a role into my team: it gets notice 51
            Role asked = findAny(f[0]);
            if (asked == null || mine == 0) {
                return text(1000, asked == null ? "查无此人" : "您还没有队伍");
            }
            push(asked.id, notice(51, current, "" + mine));
            return "";
        }
        case 6002: // the leader answers an application: 0 agree / 1 refuse, the applicant, the key
        case 6010: { // an invitation answered: 0 agree / 1 refuse, the key
            Role joining = code == 6002 ? findAny(f[1]) : current;
            int leader = code == 6002 ? current.id : f[1].matches("\\d+") ? Integer.parseInt(f[1]) : 0;
            if (joining == null || !teams.containsKey(leader) || teamOf(joining.id) != 0 || teams.get(leader).size() >= 5) {
                return text(1000, "无法加入该队伍");
            }
            if (!f[0].equals("0")) {
                push(code == 6002 ? joining.id : leader, text(1000, current.name + (code == 6002 ? "拒绝了您的入队申请" : "拒绝了您的组队邀请")));
                return "";
            }
            return join(joining, leader, code);
        }
        case 6007: // leave my team
        case 6006: { // the leader removes a member: its id
            int gone = code == 6007 ? current.id : Integer.parseInt(f[0]);
            if (mine == 0 || (code == 6006 && (mine != current.id || !teams.get(mine).contains(gone)))) {
                return text(1000, "无法操作");
            }
            String reply = code + CODE + gone + CMD;
            pushToTeam(mine, reply);
            teams.get(mine).remove(Integer.valueOf(gone));
            return reply;
        }
        default: { // 6008: the leader disbands the team
            if (mine != current.id) {
                return text(1000, "只有队长可以解散队伍");
            }
            String reply = "6008" + CODE + roleOf(mine).name + "的队伍已解散" + CMD;
            pushToTeam(mine, reply);
            teams.remove(mine);
            return reply;
        }
        }
    }

    // ---- deputies: the hero's deputies, the garrison, mercenaries and generals ----

    /** A deputy (or a mercenary on offer): the fields of its record, reply 381. */
    static final class Deputy {
        int id, level = 12, rank = 4, loyalty = 80, morale, free = 4, job = 1, fee, hireLevel;
        int[] points = {12, 12, 12, 12}; // 体, 智, 力, 敏
        float growth = 1.02f;
        int[] talent = {1200, 900, 1100, 1000}; // the starting 血, 精, 攻, 速 that 培养 raises
        boolean out, garrison;
        String name, life;
        List<String[]> skills = new ArrayList<String[]>(); // {level, title, 化境 0/1, grade, practice, name, -}
    }

    static final String[][] DEPUTY_SKILLS = {{"横扫千军", "舍命一击"}, {"妙手回春", "清心咒"}, {"天雷", "风沙"}};
    /** The generals one can meet, for 将才/英才/常人赏析 (reply 685): name, rank, growth, 血, 精, 攻, 速 (low ~ high), life. */
    static final String[][] GENERALS = {
        {"赵云", "3", "1.20", "1.30", "1400", "1600", "900", "1100", "1500", "1700", "1300", "1500", "常山赵子龙，一身是胆。"},
        {"马超", "3", "1.18", "1.28", "1300", "1500", "800", "1000", "1600", "1800", "1300", "1450", "西凉锦马超，勇冠三军。"},
        {"廖化", "4", "1.00", "1.10", "1100", "1300", "800", "1000", "1000", "1200", "900", "1100", "蜀中无大将，廖化作先锋。"},
        {"周仓", "4", "0.98", "1.08", "1200", "1400", "700", "900", "1000", "1150", "850", "1000", "为关公扛刀的黑脸大汉。"},
        {"乡勇", "5", "0.80", "0.90", "900", "1000", "600", "700", "800", "900", "700", "800", "村里的壮丁。"},
    };
    private final Map<Integer, List<Deputy>> deputies = new HashMap<Integer, List<Deputy>>();
    private final Map<Integer, List<Deputy>> mercenaries = new HashMap<Integer, List<Deputy>>();
    private int nextDeputyId = 5001;
    static final int DEPUTY_NPC = 1020;

    /** A role's deputies; a new role starts with one 英才 at rest. */
    private List<Deputy> deputiesOf(int roleId) {
        if (!deputies.containsKey(roleId)) {
            List<Deputy> list = new ArrayList<Deputy>();
            Deputy d = new Deputy();
            d.id = nextDeputyId++;
            d.name = "廖化";
            d.life = "廖化，字元俭，襄阳人，投入主公帐下。";
            list.add(d);
            deputies.put(roleId, list);
        }
        return deputies.get(roleId);
    }

    /** The mercenaries a role may hire: one of 15级, one of 25级. */
    private List<Deputy> mercenariesOf(int roleId) {
        if (!mercenaries.containsKey(roleId)) {
            List<Deputy> list = new ArrayList<Deputy>();
            String[][] offers = {{"乡勇", "15", "120"}, {"骁骑", "25", "288"}};
            for (String[] o : offers) {
                Deputy m = new Deputy();
                m.id = nextDeputyId++;
                m.name = o[0];
                m.level = m.hireLevel = Integer.parseInt(o[1]);
                m.fee = Integer.parseInt(o[2]);
                m.rank = 5;
                m.life = o[0] + "，受雇三十天。";
                list.add(m);
            }
            mercenaries.put(roleId, list);
        }
        return mercenaries.get(roleId);
    }

    private Deputy deputy(String id) {
        for (Deputy d : deputiesOf(current.id)) {
            if (String.valueOf(d.id).equals(id)) {
                return d;
            }
        }
        for (Deputy m : mercenariesOf(current.id)) {
            if (String.valueOf(m.id).equals(id)) {
                return m;
            }
        }
        for (Mail m : mails) { // one on its way in a parcel, for its details (811)
            for (Deputy p : m.deputies) {
                if (String.valueOf(p.id).equals(id)) {
                    return p;
                }
            }
        }
        return null;
    }

    /** The deputy record's 55 fields (reply 381; reply 811 puts "10" before them). */
    private static String deputyRecord(Deputy d) {
        String[] r = new String[55];
        java.util.Arrays.fill(r, "0");
        r[0] = d.out ? "1" : "0";
        r[1] = "" + d.id;
        r[2] = "" + (d.talent[2] / 100 + d.points[2] * 2); // 攻击
        r[3] = d.name;
        r[4] = ""; // figure parts: the client builds them
        r[5] = "" + d.level;
        r[6] = "" + d.points[0] * 2; // 防御
        r[7] = r[8] = "" + (d.talent[0] / 10 + d.points[0] * 10); // 气血
        r[9] = r[10] = "" + (d.talent[1] / 10 + d.points[1] * 8); // 精力
        r[11] = "" + d.level * 50; // exp to the next level
        r[13] = "" + (d.talent[3] / 100 + d.points[3]); // 速度
        for (int i = 0; i < 4; i++) {
            r[14 + i] = "" + d.points[i];
        }
        r[18] = "" + d.free;
        r[19] = d.life;
        r[20] = "5"; // 命中率
        r[21] = "3"; // 暴击率
        r[38] = "" + d.rank;
        r[39] = "" + d.morale;
        r[40] = "" + d.loyalty;
        StringBuilder skills = new StringBuilder();
        for (String[] s : d.skills) {
            for (String field : s) {
                skills.append(field).append(B2);
            }
        }
        r[41] = skills.toString();
        r[42] = "" + d.job;
        r[44] = "";
        r[45] = "" + d.growth;
        for (int i = 0; i < 4; i++) {
            r[46 + i] = "" + d.talent[i];
        }
        r[52] = d.name;
        r[54] = ""; // no equipment
        return String.join(B1, r) + B1;
    }

    /** Reply 381: one deputy, new or changed. */
    private static String deputyReply(Deputy d) {
        return "381" + CODE + deputyRecord(d) + CMD;
    }

    /** Sent on entering the world: the role's deputies with it, not those left in garrison. */
    private String myDeputies() {
        StringBuilder s = new StringBuilder();
        for (Deputy d : deputiesOf(current.id)) {
            s.append(d.garrison ? "" : deputyReply(d));
        }
        return s.toString();
    }

    /** Reply 384: the ids of the deputies in battle order, one a slot. */
    private String slots() {
        StringBuilder s = new StringBuilder();
        for (Deputy d : deputiesOf(current.id)) {
            s.append(d.out ? d.id + B1 : "");
        }
        return "384" + CODE + s + CMD;
    }

    /** The deputy NPC 左慈 at the bottom right of map 1, and his page: skills, garrison, mercenaries, generals, 转职. */
    private String deputyNpcs() {
        if (monstersOn == mapId || mapId != 1 || current == null) { // the map is asked for before a role enters
            return "";
        }
        StringBuilder page = new StringBuilder("{show}左慈天师：副将学艺、留守、转职，雇佣佣兵，品评天下将才。{/show}{c}673#副将技能学习{/c}{br/}"
                + "{c}643#留守副将{/c}{br/}{c}8005#雇佣佣兵{/c}{br/}{c}46#将才赏析{/c}{br/}{c}47#英才赏析{/c}{br/}{c}48#常人赏析{/c}{br/}{c}75#修炼技能书{/c}{br/}");
        for (Deputy d : deputiesOf(current.id)) {
            page.append("{c}41001#转职：" + d.name + "{/c}{op}41001#" + d.job + "#" + d.id + "#选择[c=ffff00]" + d.name + "[/c]要转的职业#{/op}{br/}");
        }
        page.append("{c}344#副将转职(110级){/c}{br/}{c}674#副将技能升级{/c}{br/}");
        return figure(DEPUTY_NPC, "左慈", MAP_COLUMNS * TILE - 2 * TILE, MAP_ROWS * TILE - TILE - TILE / 2)
                + page(DEPUTY_NPC, page);
    }

    private String deputyWork(int code, String[] f) {
        if (code == 811 && !f[0].equals("3") && !f[0].equals("10")) {
            return goodsDetail(f); // the details of goods
        }
        Sheet s = sheet();
        if (code == 633 || code == 634) { // cultivate books in the house: the book's grade 1-5, how many
            int grade = Integer.parseInt(f[0]), count = Integer.parseInt(f[1]);
            int price = (code == 634 ? new int[] {50, 60, 80, 100, 120} : new int[] {80, 120, 160})[grade - 1] * count;
            if (count < 1 || price > s.gold) {
                return text(1000, "金砖不足，修炼需要" + price + "金砖");
            }
            s.gold -= price;
            int minutes = count * (code == 634 ? 150 : 60);
            return points(s) + "630" + CODE + "0" + B1 + "0" + B1 + (code == 634 ? "1" + B1 + minutes + B1 + "0" + B1 + "0" : "0" + B1 + "0" + B1 + "1" + B1 + minutes)
                    + B1 + CMD + text(1000, "开始修炼" + count + "本" + (code == 634 ? "技能书" : "心法书") + "，需" + minutes + "分钟");
        }
        Deputy d = code == 643 || code == 685 || code == 8005 ? null : deputy(code == 396 || code == 41001 || code == 811 ? f[1] : f[0]);
        if (d == null && code != 643 && code != 685 && code != 8005) {
            return text(1000, "没有这名副将");
        }
        switch (code) {
        case 382: { // deploy (1) or rest (2)
            int out = 0;
            for (Deputy o : deputiesOf(current.id)) {
                out += o.out ? 1 : 0;
            }
            int most = current.level < 20 ? 1 : current.level < 40 ? 2 : 3;
            if (f[1].equals("1") && out >= most) {
                return "382" + CODE + "1" + B1 + "您最多只能带" + most + "名参战副将" + B1 + CMD;
            }
            d.out = f[1].equals("1");
            return slots() + "382" + CODE + "0" + B1 + d.name + (d.out ? "已出战" : "已休息") + B1 + CMD;
        }
        case 383: // reward: 500 silver, loyalty +5 up to 100
            if (d.loyalty >= 100) {
                return "383" + CODE + "1" + B1 + d.name + "的忠诚度已满" + B1 + CMD;
            } else if (silver < 500) {
                return "383" + CODE + "1" + B1 + "奖赏需要500两银子" + B1 + CMD;
            }
            silver -= 500;
            d.loyalty = Math.min(100, d.loyalty + 5);
            return deputyReply(d) + points(s) + "383" + CODE + "0" + B1 + d.name + "的忠诚度提升到" + d.loyalty + B1 + CMD;
        case 391: // banquet: 90 gold, 默契 +1000 up to 200000
            if (s.gold < 90) {
                return text(1000, "金砖不足，宴请需要90金砖");
            }
            s.gold -= 90;
            d.morale = Math.min(200000, d.morale + 1000);
            return "391" + CODE + d.id + B1 + (d.talent[0] / 10 + d.points[0] * 10) + B1 + (d.talent[1] / 10 + d.points[1] * 8) + B1 + "0" + B1
                    + d.morale + B1 + CMD + points(s) + text(1000, "宴请成功，" + d.name + "的默契度+1000");
        case 386: { // allocate the free points: the additions to 体, 智, 力, 敏
            int sum = 0;
            for (int i = 0; i < 4; i++) {
                sum += Integer.parseInt(f[i + 1]);
            }
            if (sum > d.free) {
                return "386" + CODE + "属性点不足" + CMD;
            }
            for (int i = 0; i < 4; i++) {
                d.points[i] += Integer.parseInt(f[i + 1]);
            }
            d.free -= sum;
            return deputyReply(d) + "386" + CODE + "分配成功" + CMD;
        }
        case 387: // the 真将 page: id, -, growth, 血, 精, 攻, 速, the best such general's owner id and name, the best values
        case 388: { // train one of them (1 growth .. 5 speed) with a 将军令
            if (code == 388) {
                int which = Integer.parseInt(f[1]);
                if (which == 1) {
                    d.growth = Math.round((d.growth + 0.01f) * 100) / 100f;
                } else {
                    d.talent[which - 2] += 5 + random.nextInt(16);
                }
            }
            Deputy best = d;
            int owner = current.id;
            for (Map.Entry<Integer, List<Deputy>> e : deputies.entrySet()) {
                for (Deputy o : e.getValue()) {
                    if (o.name.equals(d.name) && o.growth > best.growth) {
                        best = o;
                        owner = e.getKey();
                    }
                }
            }
            return (code == 388 ? "388" + CODE + "培养成功" + CMD + deputyReply(d) : "") + "387" + CODE + d.id + B1 + "0" + B1 + d.growth + B1
                    + d.talent[0] + B1 + d.talent[1] + B1 + d.talent[2] + B1 + d.talent[3] + B1 + owner + B1 + roleOf(owner).name + B1 + best.growth
                    + B1 + best.talent[0] + B1 + best.talent[1] + B1 + best.talent[2] + B1 + best.talent[3] + B1 + CMD;
        }
        case 390: // dismiss
            deputiesOf(current.id).remove(d);
            return "385" + CODE + d.id + B1 + CMD + (d.out ? slots() : "") + text(1000, "已解雇" + d.name);
        case 396: // change the deputy's profession: profession, id; its skills are cleared
        case 41001:
            if (d.level < 10) {
                return text(1000, "副将满10级才能转职");
            }
            d.job = Integer.parseInt(f[0]);
            d.skills.clear();
            return deputyReply(d) + text(1000, d.name + "已转为" + new String[] {"武士", "文人", "异人"}[d.job - 1]);
        case 643: { // the deputies in garrison: id, name, parts, 血, 精, 力, sign, move speed, mark
            StringBuilder list = new StringBuilder();
            for (Deputy g : deputiesOf(current.id)) {
                if (g.garrison) {
                    list.append(garrisonRecord(g, B2)).append(B1);
                }
            }
            return "643" + CODE + (list.length() == 0 ? "0" + B1 : list.toString()) + CMD;
        }
        case 644: // leave in garrison
            if (d.garrison) {
                return text(644, d.name + "已在留守");
            }
            boolean wasOut = d.out;
            d.garrison = true;
            d.out = false;
            return "385" + CODE + d.id + B1 + CMD + (wasOut ? slots() : "") + "713" + CODE + garrisonRecord(d, B1) + CMD
                    + text(644, d.name + "已留守");
        case 645: // take back from the garrison
            if (!d.garrison) {
                return text(645, d.name + "不在留守");
            }
            d.garrison = false;
            return deputyReply(d) + "714" + CODE + d.id + B1 + CMD + text(645, d.name + "已提取");
        case 673: // learn a skill (it takes the place of the old one, for 50 gold)
        case 675: { // learn into a slot: id, the slot's skill
            if (d.level < 10) {
                return text(673, "副将满10级才能学习技能");
            }
            if (!d.skills.isEmpty()) {
                if (s.gold < 50) {
                    return text(673, "金砖不足，学习新技能需要50金砖");
                }
                s.gold -= 50;
            }
            String[] names = DEPUTY_SKILLS[d.job - 1];
            String learnt = names[random.nextInt(names.length)];
            d.skills.clear();
            d.skills.add(new String[] {"1", learnt, "0", "1", "0", learnt, "0"});
            return skillList(d) + points(s) + text(673, d.name + "学会了" + learnt);
        }
        case 674: { // upgrade a skill: 100 practice a level
            String[] skill = d.skills.isEmpty() ? null : d.skills.get(0);
            if (skill == null || Integer.parseInt(skill[4]) < 100) {
                return text(674, "技能熟练度不足100，无法升级");
            }
            skill[0] = "" + (Integer.parseInt(skill[0]) + 1);
            skill[4] = "" + (Integer.parseInt(skill[4]) - 100);
            return skillList(d) + text(674, skill[1] + "升到" + skill[0] + "级");
        }
        case 685: { // the generals of a rank (3 将才, 4 英才, 5 常人): "#"-records of "|"-fields, field 0 unread
            lag(); // the screen opens after sending
            StringBuilder list = new StringBuilder();
            for (String[] g : GENERALS) {
                if (g[1].equals(f[0])) {
                    list.append("0|" + g[0] + "|1|1|" + g[1] + "||" + g[0] + "|" + g[2] + "|" + g[3] + "|" + g[4] + "|" + g[5] + "|" + g[6] + "|" + g[7]
                            + "|" + g[8] + "|" + g[9] + "|" + g[10] + "|" + g[11] + "|" + g[12] + "|#");
                }
            }
            return "685" + CODE + list + CMD;
        }
        case 811: // details of a deputy (kind 3, in garrison) or a mercenary (kind 10)
            return "811" + CODE + f[0] + B1 + deputyRecord(d) + CMD;
        case 8005: { // the mercenaries of a tab (0: 15级, 1: 25级): id, name, parts, face, stats, state, seconds left, about
            lag(); // the screen opens after sending
            if (Integer.parseInt(f[0]) >= mercenariesOf(current.id).size()) {
                return "8005" + CODE + CMD; // none on offer at that level
            }
            Deputy m = mercenariesOf(current.id).get(Integer.parseInt(f[0]));
            String state = m.out ? "2" : m.fee < 0 ? "1" : "0";
            return "8005" + CODE + m.id + B2 + m.name + B2 + B2 + m.name + B2 + m.points[0] + B2 + m.points[2] + B2 + m.points[1] + B2 + m.talent[2]
                    + B2 + m.level + B2 + m.rank + B2 + state + B2 + (m.fee < 0 ? 30 * 24 * 3600 : 0) + B2 + m.life + B2 + B1 + CMD;
        }
        case 8006: // hire: the player's level, then the fee in gold
            if (d.fee < 0) {
                return text(1000, d.name + "已被雇佣");
            } else if (current.level < d.hireLevel) {
                return text(1000, "您的等级不足" + d.hireLevel + "级，不能雇佣" + d.name);
            } else if (s.gold < d.fee) {
                return text(1000, "金砖不足，雇佣" + d.name + "需要" + d.fee + "金砖");
            }
            s.gold -= d.fee;
            d.fee = -1; // hired
            return points(s) + text(1000, "雇佣成功") + deputyWork(8005, new String[] {"" + mercenariesOf(current.id).indexOf(d)});
        default: // 8007: a hired mercenary to battle (2) or to rest (1)
            d.out = f[1].equals("2");
            return "8007" + CODE + d.id + B1 + (d.out ? "2" : "1") + B1 + CMD;
        }
    }

    /**
     * Reply 811 for goods (a mail's or a stall's part): rank 1 an item, by its id in a bag (the
     * sender's or any other, as the request names no owner). Fields: 1, id, -, name, level, type,
     * 6-7, hp, hp %, mp, mp %, weight, text, icon, 15 (ores); the drugs heal as the shop says (金创药 200, 大还丹 800).
     */
    private String goodsDetail(String[] f) {
        for (List<String[]> bag : f[0].equals("1") ? bags.values() : new ArrayList<List<String[]>>()) {
            String[] t = thing(bag, null, f[1]);
            if (t != null && !t[4].equals("6") && !t[4].equals("9")) {
                String hp = t[0].equals("11") ? "200" : t[0].equals("12") ? "800" : "0";
                String[] r = {"1", t[0], "", t[2], t[3], t[4], "0", "0", hp, "0", "0", "0", "1", hp.equals("0") ? t[2] : "恢复" + hp + "点生命", t[5], "0"};
                return "811" + CODE + String.join(B1, r) + B1 + CMD;
            }
        }
        return text(1000, "没有这件物品");
    }

    /** A garrison record: id, name, parts, 血, 精, 力, sign, move speed, mark. */
    private static String garrisonRecord(Deputy d, String sep) {
        return d.id + sep + d.name + sep + sep + (d.talent[0] / 10 + d.points[0] * 10) + sep + (d.talent[1] / 10 + d.points[1] * 8) + sep + d.points[2]
                + sep + sep + "0" + sep + "0" + sep;
    }

    /** Reply 392: a deputy's skills, records of `B3#-fields joined by `B2@. */
    private static String skillList(Deputy d) {
        StringBuilder s = new StringBuilder();
        for (String[] skill : d.skills) {
            s.append(String.join(B3, skill)).append(B3).append(B2);
        }
        return "392" + CODE + d.id + B1 + s + B1 + CMD;
    }

    // ---- the other activity scenes: 军团资格赛 (37), 决斗场 (73), 华山论剑 (74) ----

    /** The roles in 决斗场 (joined it and not left), and its duels fought: {winner id, name, kind, loser id, name, kind}. */
    private final List<Integer> duelists = new ArrayList<Integer>();
    private final List<int[]> duelsFought = new ArrayList<int[]>();

    /** Pages of the activity NPCs 军团资格赛 (45), 决斗场 (213) and, in their scenes, 决斗场's (214) and 赤壁's (211); option 29 joins by its request. */
    private String scenePages() {
        return "665" + CODE + "45" + B2 + "{show}军团资格赛：军团之间的较量！{/show}{c}10001#资格赛规则{/c}{op}6#获取资格赛规则中#0#{/op}{br/}"
                + "{c}6050#进入资格赛{/c}{op}29#37#资格赛场#{/op}{br/}" + B2 + B1
                + "213" + B2 + "{show}决斗场：进场后可向任何人发起决斗！{/show}{c}10008#决斗场规则{/c}{op}6#获取决斗场规则中#0#{/op}{br/}"
                + "{c}6200#进入决斗场{/c}{op}29#73#决斗场#{/op}{br/}" + B2 + B1
                + "214" + B2 + "{show}决斗场：决斗进行中。{/show}{c}6205#决斗记录{/c}{br/}" + B2 + B1
                + "211" + B2 + "{show}赤壁大战：攻打敌方军旗！{/show}{c}6176#战功排行{/c}{br/}" + B2 + B1
                + "46" + B2 + "{show}军团资格赛进行中。{/show}{c}6055#入围军团{/c}{br/}{c}6080#参赛军团{/c}{br/}" + B2 + B1 + CMD;
    }

    /** Into an activity scene: its map, the way back (reply 102: twice the map the role came from, the second is home). */
    private String enterScene(int scene) {
        cameFrom.put(current.id, mapId);
        String back = mapId + B2 + mapName(mapId) + B2 + x + B2 + y + B2 + "0" + B2 + B1;
        mapId = scene;
        x = MAP_COLUMNS * TILE / 2;
        y = MAP_ROWS * TILE / 2;
        return "102" + CODE + back + back + CMD;
    }

    private String scenes(int code, String[] f) {
        switch (code) {
        case 6050: // join 军团资格赛: side, 1 = go in (0 = refused, with the text), text, -
            qualifiers.add(current.id);
            return enterScene(37) + "6050" + CODE + "1" + B1 + "1" + B1 + B1 + "0" + B1 + CMD;
        case 102016: // join 华山论剑: side, 1 = go in, text, -
            if (!huashan.contains(current.id)) {
                huashan.add(current.id);
            }
            return enterScene(74) + "102016" + CODE + "1" + B1 + "1" + B1 + B1 + "0" + B1 + CMD;
        case 6200: { // join 决斗场: in (reply 6200), then today's wins and experience (reply 6206)
            int wins = 0;
            for (int[] d : duelsFought) {
                wins += d[0] == current.id ? 1 : 0;
            }
            duelists.remove((Integer) current.id);
            duelists.add(current.id);
            return enterScene(73) + "6200" + CODE + CMD + "6206" + CODE + wins + B1 + "0" + B1 + CMD;
        }
        case 6201: { // 决斗场's rivals: {id, kind, x, y, experience to win, 1 = fighting}
            lag();
            StringBuilder rivals = new StringBuilder();
            for (int id : duelists) {
                Role r = roleOf(id);
                if (id != current.id) {
                    rivals.append(id + B2 + r.job + B2 + "0" + B2 + "0" + B2 + 10 * r.level + B2 + "0" + B2).append(B1);
                }
            }
            return "6201" + CODE + rivals + CMD;
        }
        case 6170: { // join 赤壁大战 on the side with fewer roles (1 曹军, 2 孙刘联军): battle id (the side: RecordListScreen offers 攻击 on a 6171 list of another side only), side, text, -
            int cao = 0;
            for (int side : chibiSides.values()) {
                cao += side == 1 ? 1 : -1;
            }
            if (!chibiSides.containsKey(current.id)) {
                chibiSides.put(current.id, cao > 0 ? 2 : 1);
            }
            return enterScene(25) + "6170" + CODE + chibiSides.get(current.id) + B1 + chibiSides.get(current.id) + B1 + (chibiSides.get(current.id) == 1 ? "曹军" : "孙刘联军") + B1 + "0" + B1 + CMD;
        }
        case 6176: { // 赤壁's merit ranking, tab 0 all, 1 曹军, 2 孙刘联军: {id, name, kind, x, y, head, merit}, the highest first
            lag();
            List<Integer> ranked = new ArrayList<Integer>(chibiSides.keySet());
            ranked.sort((a, b) -> meritOf(b) - meritOf(a));
            StringBuilder rows = new StringBuilder();
            for (int id : ranked) {
                Role r = roleOf(id);
                if (f[0].equals("0") || f[0].equals("" + chibiSides.get(id))) {
                    rows.append(listed(r) + meritOf(id) + B2).append(B1);
                }
            }
            return "6176" + CODE + rows + CMD;
        }
        case 6171: case 106171: { // a side's roles in 赤壁 (跨区): {[server id, server,] id, name, kind, x, y, head, merit a win over him earns (none on one's own side)}
            lag();
            Map<Integer, Integer> sides = code == 6171 ? chibiSides : crossSides;
            StringBuilder rows = new StringBuilder();
            for (int id : sides.keySet()) {
                Role r = roleOf(id);
                if (f[0].equals("" + sides.get(id))) {
                    rows.append((code == 6171 ? "" : HOME_SERVER) + listed(r)
                            + (sides.get(id).equals(sides.get(current.id)) ? "" : "" + 10 * r.level) + B2).append(B1);
                }
            }
            return code + CODE + rows + CMD;
        }
        case 6172: case 106172: { // attack an enemy from that list (跨区: server id, id): the fight starts (reply 2012), kept when it ends
            Map<Integer, Integer> sides = code == 6172 ? chibiSides : crossSides;
            int id = Integer.parseInt(f[code == 6172 ? 0 : 1]);
            if (!sides.containsKey(id) || sides.get(id).equals(sides.get(current.id))) {
                return "1000" + CODE + "对方不在敌军之中" + CMD;
            }
            warFoe = id;
            warScene = code == 6172 ? 25 : 75;
            return fight(roleOf(id));
        }
        case 6178: case 106178: { // a role's 赤壁 (跨区: server id, role) fights: {[server id, server,] id, name, kind, x, y, head, 1 won / 0 lost, merit}
            lag();
            int me = Integer.parseInt(f[code == 6178 ? 0 : 1]);
            StringBuilder rows = new StringBuilder();
            for (int[] w : warsFought) {
                if (w[0] == (code == 6178 ? 25 : 75) && (w[1] == me || w[2] == me)) {
                    Role r = roleOf(w[1] == me ? w[2] : w[1]);
                    rows.append((code == 6178 ? "" : HOME_SERVER) + listed(r)
                            + (w[1] == me ? "1" + B2 + w[3] : "0" + B2 + "0") + B2).append(B1);
                }
            }
            return code + CODE + rows + CMD;
        }
        case 106170: { // join 跨区征服战 on the side with fewer roles (1, 2): city id (the side, as 6170), side, text, -
            int first = 0;
            for (int side : crossSides.values()) {
                first += side == 1 ? 1 : -1;
            }
            if (!crossSides.containsKey(current.id)) {
                crossSides.put(current.id, first > 0 ? 2 : 1);
            }
            return enterScene(75) + "106170" + CODE + crossSides.get(current.id) + B1 + crossSides.get(current.id) + B1 + "跨区战场" + B1 + "0" + B1 + CMD;
        }
        case 106176: { // 跨区's merit ranking, tab 0 all, else a side: {server id, server, id, name, kind, x, y, head, merit}, the highest first
            lag();
            List<Integer> ranked = new ArrayList<Integer>(crossSides.keySet());
            ranked.sort((a, b) -> crossMerit.getOrDefault(b, 0) - crossMerit.getOrDefault(a, 0));
            StringBuilder rows = new StringBuilder();
            for (int id : ranked) {
                Role r = roleOf(id);
                if (f[0].equals("0") || f[0].equals("" + crossSides.get(id))) {
                    rows.append(HOME_SERVER + listed(r) + crossMerit.getOrDefault(id, 0) + B2).append(B1);
                }
            }
            return "106176" + CODE + rows + CMD;
        }
        case 102020: // 华山论剑's sessions (届): the one held here, once a role joined it
            lag();
            return "102020" + CODE + (huashan.isEmpty() ? "" : "1" + B1) + CMD;
        case 102022: // a session's ranking: {server id, server, id, name, kind, x, y, score}; no score kept
        case 102025: // 华山论剑's standing (key 0 in its scene), as a session's ranking
        case 102026: { // 华山论剑's entrants: {id, name, kind, x, y, head}
            lag();
            StringBuilder rows = new StringBuilder();
            for (int id : f[0].equals("1") || code != 102022 ? huashan : new ArrayList<Integer>()) {
                Role r = roleOf(id);
                rows.append(code != 102026 ? HOME_SERVER + id + B2 + r.name + B2 + r.job + B2 + "0" + B2 + "0" + B2 + "0" + B2
                        : listed(r)).append(B1);
            }
            return code + CODE + rows + CMD;
        }
        case 6080: { // the legions in the final, placed by how many of their roles came into 资格赛: {place, id, name}
            lag();
            seedLegions();
            List<Legion> placed = new ArrayList<Legion>(legions);
            placed.sort((a, b) -> cameIn(b) - cameIn(a));
            StringBuilder rows = new StringBuilder();
            for (Legion l : placed) {
                rows.append(placed.indexOf(l) + 1 + B2 + l.id + B2 + l.name + B2).append(B1);
            }
            return "6080" + CODE + rows + CMD;
        }
        case 6055: { // 资格赛's legions (those the legion section keeps): {id, name}
            lag();
            seedLegions();
            StringBuilder rows = new StringBuilder();
            for (Legion l : legions) {
                rows.append(l.id + B2 + l.name + B2).append(B1);
            }
            return "6055" + CODE + rows + CMD;
        }
        case 6052: { // a legion's roles in 资格赛: {id, name, kind, x, y, head, wins}
            lag();
            StringBuilder rows = new StringBuilder();
            Legion l = legion(f[0]);
            for (int id : l == null ? new ArrayList<Integer>() : l.members) {
                Role r = roleOf(id);
                if (qualifiers.contains(id)) {
                    rows.append(listed(r) + "0" + B2).append(B1);
                }
            }
            return "6052" + CODE + rows + CMD;
        }
        case 6202: { // attack a rival: the fight starts (reply 2012)
            int id = Integer.parseInt(f[0]);
            if (!duelists.contains(id) || id == current.id) {
                return "1000" + CODE + "对方已离开决斗场" + CMD;
            }
            duelFoe = id;
            return fight(roleOf(id));
        }
        case 6051: { // 资格赛's standing (key 0 in its scene): {legion id, name, wins} of its legions; no qualifier fight is kept
            lag();
            seedLegions();
            StringBuilder rows = new StringBuilder();
            for (Legion l : legions) {
                rows.append(l.id + B2 + l.name + B2 + "0" + B2).append(B1);
            }
            return "6051" + CODE + rows + CMD;
        }
        case 6177: case 106177: { // 赤壁's (跨区's) 当前战况 (key 0 in its scene): its fights, winner first, as 6205's ([server id, server,] before each side)
            lag();
            StringBuilder rows = new StringBuilder();
            for (int[] w : warsFought) {
                if (w[0] == (code == 6177 ? 25 : 75)) {
                    String home = code == 6177 ? "" : HOME_SERVER;
                    rows.append(home + side(roleOf(w[1])) + home + side(roleOf(w[2]))).append(B1);
                }
            }
            return code + CODE + rows + CMD;
        }
        default: { // 6205 决斗场's duels, 6203 its 当前战况 (key 0 in its scene): {winner id, name, x, kind, y, -, loser id, name, x, kind, y}
            lag();
            StringBuilder rows = new StringBuilder();
            for (int[] d : duelsFought) {
                rows.append(side(roleOf(d[0])) + side(roleOf(d[1]))).append(B1);
            }
            return code + CODE + rows + CMD;
        }
        }
    }

    /** One side of a fight in the 战况 lists: id, name, x, kind, y, -. */
    private static String side(Role r) {
        return r.id + B2 + r.name + B2 + r.gender + B2 + r.job + B2 + "0" + B2 + B2;
    }

    /** 赤壁: the side of each role that joined (1 曹军, 2 孙刘联军), and the merit each earned. */
    private final Map<Integer, Integer> chibiSides = new HashMap<Integer, Integer>(), merit = new HashMap<Integer, Integer>();

    private int meritOf(int roleId) {
        return merit.containsKey(roleId) ? merit.get(roleId) : 0;
    }

    /** 跨区征服战: the side of each role that joined (1, 2); 华山论剑: the roles that joined it. */
    private final Map<Integer, Integer> crossSides = new HashMap<Integer, Integer>(), crossMerit = new HashMap<Integer, Integer>();

    /** The enemy of the 赤壁 (25) / 跨区 (75) fight going on (0 none), and the fights fought there: {scene, winner, loser, merit won}. */
    private int warFoe, warScene;
    private final List<int[]> warsFought = new ArrayList<int[]>();
    private final List<Integer> huashan = new ArrayList<Integer>();

    /** How many of a legion's roles came into 资格赛. */
    private int cameIn(Legion l) {
        int n = 0;
        for (int id : l.members) {
            n += qualifiers.contains(id) ? 1 : 0;
        }
        return n;
    }

    /** The roles that joined 军团资格赛. */
    private final List<Integer> qualifiers = new ArrayList<Integer>();

    /** The rival of the 决斗场 fight going on (0 none): its end is kept as a duel fought. */
    private int duelFoe;

    /** The treasury's goods {id, name, kind, text, price, level, currency (0 gold bricks, 1 silver)}, as reply 50600 lists them. */
    private static final String[][] TREASURY = {
        {"76", "经验丹", "宝物", "获得1000点经验", "1000", "1", "1"},
        {"77", "双倍经验卡", "宝物", "一小时内经验加倍", "30", "1", "0"},
    };

    /** An equipment shop's goods, records as the forges' (RECIPES) with the price in silver in field 16. */
    private static final String[][] ARMS = {
        {"9201", "铁枪", "2", "攻击+12", "1", "1", "icon/901.hf", "icon/901.hf", "0", "0", "0", "0", "0", "0", "0", "0", "800", "1"},
        {"9202", "布衣", "2", "防御+8", "1", "1", "icon/902.hf", "icon/902.hf", "0", "0", "0", "0", "0", "0", "0", "0", "600", "1"},
    };

    /** The treasury (宝库, shop 600: list, buy 601) and the equipment shops (x07 by profession: list, buy 621). */
    private String treasury(int code, String[] f) {
        bag();
        String[][] goods = code == 601 || f[0].equals("600") ? TREASURY : ARMS;
        if (code == 50000) {
            lag();
            StringBuilder s = new StringBuilder();
            for (String[] g : goods) {
                s.append(String.join("|", g)).append("|#");
            }
            return (50000 + Integer.parseInt(f[0])) + CODE + s + CMD;
        }
        String[] g = recipe(goods, f[0]);
        int count = Integer.parseInt(f[1]);
        long price = g == null ? 0 : Long.parseLong(goods == ARMS ? g[16] : g[4]) * count;
        boolean inGold = g != null && goods == TREASURY && g[6].equals("0");
        if (g == null || count < 1) {
            return text(code, "没有这件商品");
        } else if (price > (inGold ? sheet().gold : silver)) {
            return text(code, inGold ? "您携带的金砖不够" : "您携带的银两不够");
        }
        StringBuilder s = new StringBuilder();
        if (inGold) {
            sheet().gold -= price;
        } else {
            silver -= price;
        }
        if (goods == TREASURY) {
            s.append(give(bag(), new String[] {g[0], "0", g[1], g[5], "7", "icon/" + g[0] + ".hf", "2"}, count));
        } else {
            for (int i = 0; i < count; i++) {
                String[] piece = {"" + nextThing++, "1", g[1], g[4], "9", g[6]};
                bag().add(piece);
                s.append(shown(piece));
            }
        }
        return s + text(code, "购买成功，花费" + price + (inGold ? "金砖" : "两")) + points(sheet());
    }

    private static String[] recipe(String[][] list, String id) {
        for (String[] r : list) {
            if (r[0].equals(id)) {
                return r;
            }
        }
        return null;
    }

    // ---- 军团决赛 (38): the siege ----

    /** 决赛's map in tiles, wide enough for the client's two cities (gates, flags and walls reach x 864, y 496). */
    static final int SIEGE_COLUMNS = 56, SIEGE_ROWS = 36;
    /** A gate's and a flag's durability by legion level 1-5 (the client's table of the same), and what one blow takes off. */
    static final int[] SIEGE_GATES = {0, 500, 1000, 2000, 3000}, SIEGE_FLAGS = {500, 1000, 1500, 2000, 2500};
    static final int SIEGE_BLOW = 500;
    /** The legion the role's meets (the first seeded one), each legion's {gate, flag}, the merit of each role that came in. */
    private Legion siegeFoe;
    private final Map<Integer, int[]> siegeWorks = new HashMap<Integer, int[]>();
    private final Map<Integer, Integer> siegeMerit = new HashMap<Integer, Integer>();

    private String siege(int code, String[] f) {
        Legion mine = legionOf(current.id);
        if (mine == null || !mine.members.contains(current.id)) {
            return code == 6060 ? "6060" + CODE + "0" + B1 + "0" + B1 + "您还没有加入军团，无法参加军团决赛" + B1 + CMD : "";
        }
        switch (code) {
        case 6060: { // join: country, 1 = in (0: refused, with the text), -, text, then {legion, level, camp} of both sides, camp -1 first
            seedLegions();
            siegeFoe = legions.get(0) == mine ? legions.get(1) : legions.get(0);
            for (Legion l : new Legion[] {mine, siegeFoe}) {
                if (!siegeWorks.containsKey(l.id)) {
                    siegeWorks.put(l.id, new int[] {SIEGE_GATES[l.level - 1], SIEGE_FLAGS[l.level - 1]});
                }
            }
            if (!siegeMerit.containsKey(current.id)) {
                siegeMerit.put(current.id, 0);
            }
            String in = enterScene(38);
            x = 260; // inside the own city: the role's legion is camp -1, the foe camp 1
            y = 164;
            return in + "6060" + CODE + "0" + B1 + "1" + B1 + B1 + "决赛开始" + B1 + mine.id + B1 + mine.level + B1 + "-1" + B1
                    + siegeFoe.id + B1 + siegeFoe.level + B1 + "1" + B1 + CMD;
        }
        case 6065: // move: 1 out of a city, 2 back into the own, 3 into the foe's (its gate broken); x, y, map
            if (f[0].equals("3") && siegeWorks.get(siegeFoe.id)[0] > 0) {
                return text(1000, "敌军城门尚未攻破");
            }
            x = Integer.parseInt(f[1]);
            y = Integer.parseInt(f[2]);
            return "6065" + CODE + f[0] + B1 + x + B1 + y + B1 + CMD;
        case 6071: { // attack the foe's gate (1) or flag (2): one blow a request, then both sides' {legion, gate, flag} and, at its fall, 6072 or 6074 with the foe; 3 stops
            if (f[0].equals("3")) {
                return "";
            }
            int[] works = siegeWorks.get(siegeFoe.id);
            int at = f[0].equals("1") ? 0 : 1, blow = Math.min(SIEGE_BLOW, works[at]);
            works[at] -= blow;
            siegeMerit.put(current.id, siegeMerit.get(current.id) + blow / 10);
            StringBuilder states = new StringBuilder("6075" + CODE);
            for (Legion l : new Legion[] {mine, siegeFoe}) {
                states.append(l.id + B2 + siegeWorks.get(l.id)[0] + B2 + siegeWorks.get(l.id)[1] + B2).append(B1);
            }
            return states + CMD + (blow > 0 && works[at] == 0 ? (at == 0 ? "6072" : "6074") + CODE + siegeFoe.id + CMD : "");
        }
        case 6079: { // a leader's or chancellor's command to the legion's roles in the scene
            if (kindIn(mine, current.id) > 2) {
                return text(1000, "只有主公和丞相可以指挥战斗");
            }
            String command = "6079" + CODE + "[c=ffff00]" + current.name + "：[/c]" + f[0] + CMD;
            for (int id : mine.members) {
                if (id != current.id && siegeMerit.containsKey(id)) {
                    push(id, command);
                }
            }
            return command;
        }
        default: { // 6081, a legion's merit ranking: legion, page size, page: {id, name, kind, x, y, head, merit}, the highest first
            lag();
            Legion l = legion(f[0]);
            List<Integer> ranked = new ArrayList<Integer>();
            for (int id : l == null ? new ArrayList<Integer>() : l.members) {
                if (siegeMerit.containsKey(id)) {
                    ranked.add(id);
                }
            }
            ranked.sort((a, b) -> siegeMerit.get(b) - siegeMerit.get(a));
            StringBuilder rows = new StringBuilder();
            for (int id : ranked) {
                Role r = roleOf(id);
                rows.append(listed(r) + siegeMerit.get(id) + B2).append(B1);
            }
            return "6081" + CODE + rows + CMD;
        }
        }
    }

    /** Reply 665: the page of 军团决赛's NPC (47), summoned beside the hero outside the scene. */
    private String siegePages() {
        return page("47", "{show}军团决赛：攻破敌军城门，摧毁敌军军旗！{/show}{c}6060#进入决赛{/c}{op}29#38#决赛场#{/op}{br/}");
    }

    /** Request 2007: the monster of kind f[0] the player won over in a local fight joins as a deputy at rest (reply 381). */
    private String recruited(String[] f) {
        Deputy d = new Deputy();
        d.id = nextDeputyId++;
        d.name = "山贼"; // the one monster kind monsters() sends
        d.level = 1;
        d.rank = 5;
        d.loyalty = 60;
        d.life = d.name + "，阵前被主公劝降。";
        deputiesOf(current.id).add(d);
        return deputyReply(d);
    }

    /** Reply 666: an NPC's figure on this map (id, name, place, the plain figure's frames). */
    private static String figure(Object id, String name, int x, int y) {
        return "666" + CODE + id + B2 + name + B2 + x + B2 + y + B2 + "gn_8" + B2 + "gn1_8_h|gn1_8_b|gn1_8|" + B2 + "0" + B2 + B1 + CMD;
    }

    /** Reply 665: one NPC's page. */
    private static String page(Object id, Object text) {
        return "665" + CODE + id + B2 + text + B2 + B1 + CMD;
    }

    /** Reply 1500 (may be skipped: mode 1) when the client's version is not the newest. */
    private String update(String clientVersion) {
        if (latestVersion == null || latestVersion.equals(clientVersion)) {
            return "";
        }
        return "1500" + CODE + "1" + B1 + latestVersion + B1 + "http://127.0.0.1:" + port() + "/game.jad" + B1
                + "新版本" + latestVersion + "已发布，是否更新？" + B1 + CMD;
    }

    // ---- trade: mail, market and stalls ----

    /** A mail: its parts are {taken (0/1), rank, index, name, icon, count, price to take}. */
    static final class Mail {
        int id, fromId;
        String time, from, to, title, content;
        List<String[]> parts = new ArrayList<String[]>();
        /** The things the parts carry, as the sender's bag held them, till they are taken. */
        List<String[]> things = new ArrayList<String[]>();
        /** The deputies the parts of rank 3 carry, gone from the sender's, till they are taken. */
        List<Deputy> deputies = new ArrayList<Deputy>();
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
            StringBuilder moved = new StringBuilder();
            for (String[] p : m.parts) { // the items, equipment and gems leave the bag with the parcel
                String[] t = p[1].equals("0") || p[1].equals("3") ? null : thing(bag(), null, p[2]);
                if (t != null) {
                    give(m.things, t, Integer.parseInt(p[5]));
                    moved.append(take(bag(), t, Integer.parseInt(p[5])));
                }
                Deputy d = p[1].equals("3") ? deputy(p[2]) : null;
                if (d != null && deputiesOf(myId()).remove(d)) { // a deputy leaves the sender's (reply 385, and the battle order if it was out)
                    m.deputies.add(d);
                    moved.append("385" + CODE + d.id + B1 + CMD + (d.out ? slots() : ""));
                    d.out = false;
                }
            }
            mails.add(m);
            return text(800, "邮包已发送给" + to.name) + points(sheet()) + moved;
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
        case 805: // take a part: mail, rank, index, silver paid (the part's price)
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
            long price = code == 805 ? Long.parseLong(part[6]) : 0; // what the sender asked for the part
            if (price > silver) {
                return text(code, "您携带的银两不够" + price);
            }
            if (code == 806) {
                m.parts.remove(part);
            } else {
                part[0] = "1";
                silver += (part[1].equals("0") ? Long.parseLong(part[5]) : 0) - price;
            }
            String[] t = code == 806 ? null : thing(m.things, null, part[2]);
            Deputy joined = null;
            for (Deputy d : code == 805 && part[1].equals("3") ? m.deputies : new ArrayList<Deputy>()) {
                joined = String.valueOf(d.id).equals(part[2]) ? d : joined;
            }
            if (joined != null) { // a deputy joins the taker's (reply 381)
                m.deputies.remove(joined);
                deputiesOf(current.id).add(joined);
            }
            return text(code, (code == 805 ? "已提取" : "已删除") + part[3]) + "807" + CODE + m.id + B1 + m.time + B1 + m.from + B1
                    + m.fromId + B1 + m.title + B1 + m.content + B1 + parts(m, B2, B3) + B1 + CMD + points(sheet())
                    + (t == null ? "" : give(bag(), t, Integer.parseInt(part[5]))) + (joined == null ? "" : deputyReply(joined));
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
            if (f[0].length() > 3) {
                return smithy(code, f); // a forge's recipes
            }
            if (f[0].equals("600") || f[0].endsWith("7")) {
                return treasury(code, f); // the treasury's or an equipment shop's goods
            }
            lag();
            return "50" + f[0] + CODE + "11|金创药|1|恢复200点生命|1|20|11|药品|1|#12|大还丹|1|恢复800点生命|1|80|12|药品|1|#" + CMD;
        case 611: { // buy drugs: kind, id, count
            long price = (f[1].equals("12") ? 80 : 20) * Long.parseLong(f[2]);
            if (price > silver) {
                return text(611, "您携带的银两不够");
            }
            silver -= price;
            String[] drug = {f[1], "0", f[1].equals("12") ? "大还丹" : "金创药", "1", f[0], "icon/" + f[1] + ".hf"};
            return text(611, "购买成功，花费" + price + "两") + points(sheet()) + give(bag(), drug, Integer.parseInt(f[2]));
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
            String[] bought = {g[1], "0", g[2], "1", g[6].equals("3") ? "6" : "1", g[5]}; // into the bag: 宝石 (tab 3) as a gem, the rest as items
            return text(1000, "购买成功，花费" + price + "两") + trade(871, new String[] {f[0]}) + points(sheet()) + give(bag(), bought, count);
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

    /** The function NPC of map 1 (bank, drug shop, pawnshop, gold bricks, chest, loans), sent with its monsters and its page (reply 665). */
    private String tradeNpcs() {
        if (monstersOn == mapId || mapId != 1) {
            return "";
        }
        return figure("1008", "掌柜", MAP_COLUMNS * TILE / 2, MAP_ROWS * TILE / 2 - 2 * TILE)
                + page("1008", "{show}掌柜：存取银两，买卖药品。{/show}{c}9#存款{/c}{br/}{c}8#取款{/c}{br/}{c}2#买药{/c}{br/}{c}19#当铺寄售{/c}{br/}"
                + "{c}10#金砖交易{/c}{br/}{c}6400#储物箱{/c}{br/}{c}6408#装备储物箱{/c}{br/}{c}6506#借金砖{/c}{op}6#获取借用信息中#0#{/op}{br/}"
                + "{c}6508#还金砖{/c}{op}6#获取还款信息中#0#{/op}{br/}{c}80#宝库{/c}{br/}{c}94#武器店{/c}{br/}");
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
            current.heading = current.heading == mapId ? 0 : current.heading; // there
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

    /**
     * The activity scenes (赤壁 25, 斗将 29, 资格赛 37, 决赛 38, 决斗场 73, 华山论剑 74, 跨区 75): map info's
     * scene type 5 (活动场景), where no activity NPC is summoned; the client plays 74's and 75's music
     * for type 5 or 6 only (MapLoadScreen.applyMapInfo).
     */
    static final List<Integer> ACTIVITY_MAPS = java.util.Arrays.asList(25, ARENA_MAP, 37, 38, 73, 74, 75);

    static String mapName(int id) {
        return id == 1 ? "新手村" : id == 27 ? "矿坑" : "郊外" + id;
    }

    /**
     * Field 5 of reply 100, the exits: map 1 leads to map 2 and to the mine, any other map to map 1;
     * on map 2 also one for level 10 to map 3. While the role heads for a place (Role.heading),
     * every other map has an exit to it too.
     */
    private String exits() {
        if (mapId == 38) { // 决赛: left through its NPC; an exit would lie inside the first city
            return "";
        }
        String s = exit(mapId == 1 ? 2 : 1, 1);
        s = mapId == 1 ? s + exit(27, 1) : s;
        s = current != null && current.heading > 0 && current.heading != mapId ? s + exit(current.heading, 1) : s;
        return mapId == 2 ? s + exit(3, 10) : s;
    }

    /**
     * Where the exit to a map lies, on whichever map has it (exits() and route()): to map 2 one
     * tile from the left edge, level with the middle (off every walk 本地寻路 makes between the
     * residents of map 1 and from where roles come in), to map 1 two tiles right of the middle, to
     * map 3 two tiles left of it, to the mine (where one digs for treasure) bottom left, three
     * tiles from the corner, to a place the role heads for in the middle column, two tiles from
     * the top.
     */
    private static int[] exitPlace(int to) {
        int middle = MAP_COLUMNS * TILE / 2;
        return to == 27 ? new int[] {3 * TILE, (MAP_ROWS - 3) * TILE} : to > 3 ? new int[] {middle, 2 * TILE}
                : new int[] {to == 2 ? TILE : middle + (to == 1 ? 2 : -2) * TILE, MAP_ROWS * TILE / 2};
    }

    /** An exit: id (the map it leads to), x, y, -, -, title, subtitle, map id, level needed, -. */
    private static String exit(int to, int level) {
        int[] at = exitPlace(to);
        String[] exit = {"" + to, "" + at[0], "" + at[1], "0", "0", mapName(to), "", "" + to, "" + level, "0"};
        return String.join(B3, exit) + B3 + B2;
    }

    // ---- character: attributes, skills, titles, personality and life ----

    /** The hero's sheet beside its role. */
    static final class Sheet {
        int[] points = {2, 2, 2, 2}; // 体, 智, 力, 敏
        int free, shownTitle, gold = 20; // a new role starts with 20 金砖
        int credit = 2000; // the bricks a role may borrow (借金砖): 2000 at first, more with each repayment within three days
        boolean manual;
        int[] skill = {1, 0}; // the hero's skill: level and proficiency (nothing here raises it: the stand-in's fights use no skills)
        Map<String, int[]> resistances = new HashMap<String, int[]>(); // by role (0 the hero, or a deputy): % of each of RESISTANCES kept from the former profession
        List<String> titles = new ArrayList<String>(), life = new ArrayList<String>();
        List<String[]> comments = new ArrayList<String[]>(); // id, text, votes, voters
    }

    private final Map<Integer, Sheet> sheets = new HashMap<Integer, Sheet>();
    static final String[] RESISTANCES = {"物理抗性", "法术抗性"};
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
        f[13] = f[14] = "" + maxHp(s); // hp and its most
        f[18] = "" + speed(s);
        f[20] = "" + s.points[0];
        f[21] = "" + s.points[2];
        f[22] = "" + s.points[1];
        f[24] = "" + s.points[3];
        f[25] = "" + s.free;
        f[59] = current.job == 1 ? skill(s, B3) + B2 : "";
        f[64] = titles(s, B2, B3);
        f[60] = "1"; // the residence (居住地), where the town-portal scroll's 回家 leads
        f[66] = mapName(1);
        f[76] = s.manual ? "1" : "0";
    }

    /** The resistances a role (0 the hero, or a deputy) kept from its former profession, in % of RESISTANCES. */
    private static int[] resistances(Sheet s, String role) {
        return s.resistances.computeIfAbsent(role, k -> new int[] {85, 100});
    }

    /** The hero's skill (job 1: 舍命一击) {kind, name, 化境 0, level, proficiency, -, name}. */
    private static String skill(Sheet s, String field) {
        return String.join(field, "1", "舍命一击", "0", "" + s.skill[0], "" + s.skill[1], "0", "舍命一击") + field;
    }

    /** Reply 214: the hero's skills, as the snapshot's field 59 (none but job 1's). */
    private String skills() {
        return current.job == 1 ? "214" + CODE + skill(sheet(), B2) + B1 + CMD : "";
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

    /** The hero's most hp: 50 and 5 for each point of 体. */
    private static int maxHp(Sheet s) {
        return 50 + 5 * s.points[0];
    }

    /** The hero's speed: 10 and 1 for each point of 敏, as a deputy's (reply 381's 速度). */
    private static int speed(Sheet s) {
        return 10 + s.points[3];
    }

    /** Reply 301: the points and level after a change. */
    private String points(Sheet s) {
        String[] u = new String[21];
        java.util.Arrays.fill(u, "0");
        u[0] = "" + current.id;
        u[1] = "" + silver;
        u[2] = "" + s.gold;
        u[3] = "" + stamina.getOrDefault(current.id, 0);
        u[4] = "" + current.level;
        u[5] = u[6] = "" + maxHp(s); // as fields 11-25 of reply 300, with the carry limit at 13
        u[7] = u[8] = "30";
        u[9] = "20";
        u[10] = "" + speed(s);
        u[12] = "" + s.points[0];
        u[14] = "" + s.points[2];
        u[15] = "" + s.points[1];
        u[16] = "5";
        u[17] = "" + s.points[3];
        u[18] = "" + s.free;
        u[19] = "";
        u[20] = "" + current.exp;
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
            return character(83, f) + points(s) + "82" + CODE + "评价已发表" + CMD; // the list again, with the new comment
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
            return character(83, new String[] {"" + current.id}) + points(s) + "84" + CODE + "评价已删除" + CMD;
        case 85: // agree with a comment, once
            String[] c = comment(sheetOf(f[0]), f[1]);
            if (c == null || c[3].contains("," + current.id + ",")) {
                return "85" + CODE + "您已投过票" + CMD;
            }
            c[2] = "" + (Integer.parseInt(c[2]) + 1);
            c[3] += "," + current.id + ",";
            return character(83, f) + "85" + CODE + "投票成功" + CMD;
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
        case 17: { // a role's 生平 (its profile's tab): its titles, each ended by a line break, and its life story
            Sheet of = sheetOf(f[0]);
            StringBuilder titles = new StringBuilder();
            for (String t : of.titles) {
                titles.append(t).append('\n');
            }
            return "17" + CODE + titles + B1 + String.join("", of.life) + B1 + CMD;
        }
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
            Role r = roleOf(id);
            sheets.put(id, r == null ? new Sheet() : as(r, this::sheet)); // another role's sheet begins as its own would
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

    /** A role in the activities' lists: id, name, kind, x, y (0, 0), head. */
    private static String listed(Role r) {
        return r.id + B2 + r.name + B2 + r.job + B2 + "0" + B2 + "0" + B2 + r.gender + r.job + B2;
    }

    /** 跨区's and 华山论剑's lists put the role's server (id, name) first: this one. */
    static final String HOME_SERVER = "1" + B2 + "本地服" + B2;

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
        putAside(); // another phone may go on in the session that was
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
        f[38] = "" + current.exp;
        f[83] = "15";
        f[65] = "1"; // the role's house, a 草庐: its 密室 cultivates skill books (修炼)
        sheet(f);
        f[7] = "" + silver;
        f[15] = f[16] = "30"; // in battle: 13/14 hp and its most, 15/16 mp and its most, 17 attack, 18 speed, 23 defence
        f[17] = "20";
        f[23] = "5";
        f[26] = "icon/" + current.gender + current.job + ".hf"; // the icon the nearby list shows
        int[] bonuses = new int[6]; // 升级效率's parts (活力, 体力, spouse, master, legion, sworn): none in the stand-in's world
        int efficiency = 100;
        StringBuilder parts = new StringBuilder();
        for (int bonus : bonuses) {
            efficiency += bonus;
            parts.append(parts.length() == 0 ? "" : ",").append(bonus);
        }
        f[39] = "" + efficiency;
        f[40] = parts.toString();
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
        String[] k = new String[42]; // 4/12 hp and its most, 7 speed, 10/15 mp and its most, 14 scale, 27 hit %, 29 attack, 41 0 = can be won over
        java.util.Arrays.fill(k, "0");
        k[0] = "1";
        k[1] = "山贼";
        k[2] = "0100_b|0100_h|01|";
        k[3] = "" + FOE_LEVELS.get(k[0]);
        k[4] = "20";
        k[7] = k[10] = k[15] = "10";
        k[12] = "20";
        k[14] = "1.0";
        k[27] = "80";
        k[29] = "12";
        k[40] = "5"; // rank 5: a common soldier, one a player may win over (劝降)
        k[41] = "0";
        StringBuilder kind = new StringBuilder(String.join(B2, k) + B2);
        return "166" + CODE + kind + B1 + CMD + "165" + CODE + "1" + B2 + "山贼" + B2 + "0100_b|0100_h|01|" + B2 + "0" + B2 + "山贼" + B2
                + "1" + B4 + "0" + B4 + "99" + B4 + B3 + B2 + 3 * TILE + B4 + 3 * TILE + B4 + B3 + B2 + B1 + CMD;
    }

    /** The map binary MapLoadScreen reads: every cell drawn with tile record 0 of image "t1"; 决赛 (38) wide enough for both cities. */
    static byte[] mapData(String id) {
        int columns = id.equals("38") ? SIEGE_COLUMNS : MAP_COLUMNS, rows = id.equals("38") ? SIEGE_ROWS : MAP_ROWS;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(columns);
        b.write(rows);
        byte[] names = "t1,".getBytes(StandardCharsets.UTF_8);
        part(b, names);
        byte[] grid = new byte[columns * rows];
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
            push(other.id, notice(4, current, "")); // the other is asked to be a friend in turn (answer 75)
            return relationList() + "1000" + CODE + "已将" + other.name + "加为好友" + CMD;
        case 89: // break a relation: type, id
            if (other != null && Integer.valueOf(1000).equals(relationsOf(current.id).get(other.id))) { // sworn: the other is told (notice 55)
                push(other.id, notice(55, current, "" + leaveSworn(current.id)));
            }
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

    // ---- rankings and activities ----

    /** The dice game: the round, the bets on the ten kinds (gold, silver of 小/大/单/双/豹子), the last dice. */
    private int diceRound = 2;
    private final int[] diceBets = new int[10];
    private final int[] lastDice = {2, 4, 6};
    private final List<String> diceRecords = new ArrayList<String>();
    /** A round lasts five minutes; its bets {id, name, x, kind, y, bet kind 1-10, amount}; the last round's winners {id, name, x, kind, y, won}. */
    static final long DICE_ROUND_MS = 300000L;
    private long diceStart = System.currentTimeMillis();
    private List<String[]> roundBets = new ArrayList<String[]>();
    private final List<String[]> diceWinners = new ArrayList<String[]>();
    {
        // the round before the first: the market's seller bet 500 silver on 大, and the dice fell 2 4 6
        roundBets.add(new String[] {"9001", "老商人", "0", "0", "0", "4", "500"});
        closeRound(lastDice);
    }

    /** Ends the round: the dice fall, a bet wins twice its amount (豹子 ten times), a silver win is paid; a new round begins. */
    private void closeRound(int[] dice) {
        System.arraycopy(dice, 0, lastDice, 0, 3);
        int sum = dice[0] + dice[1] + dice[2];
        boolean triple = dice[0] == dice[1] && dice[1] == dice[2];
        boolean[] wins = {!triple && sum < 11, !triple && sum >= 11, !triple && sum % 2 == 1, !triple && sum % 2 == 0, triple};
        diceWinners.clear();
        for (String[] b : roundBets) {
            int kind = Integer.parseInt(b[5]), amount = Integer.parseInt(b[6]);
            if (wins[(kind - 1) / 2]) {
                int won = amount * (kind > 8 ? 10 : 2);
                silver += kind % 2 == 0 && b[0].equals("" + myId()) ? won : 0;
                diceWinners.add(new String[] {b[0], b[1], b[2], b[3], b[4], "" + won});
            }
        }
        roundBets = new ArrayList<String[]>();
        java.util.Arrays.fill(diceBets, 0);
        diceStart = System.currentTimeMillis();
    }

    /** Reply 665: the pages of the NPCs a player can summon; 财神 (43) keeps the dice game. */
    private String npcPages() {
        return "665" + CODE + "43" + B2 + "{show}财神爷：小赌怡情！{/show}{c}880#骰子猜大小{/c}{br/}{c}883#往期结果{/c}{br/}"
                + "{c}884#投注记录{/c}{br/}{c}885#赚钱排行{/c}{br/}{c}2053#短信充值{/c}{op}7#{/op}{br/}"
                + "{c}920#猜拳挑战{/c}{br/}{c}923#猜拳记录{/c}{br/}{c}924#猜拳排行{/c}{br/}" + B2 + B1 + CMD + eventPages() + scenePages() + siegePages();
    }

    private String activities(int code, String[] f) {
        if (code <= 183) { // the ranking lists are sent before their screen opens
            lag();
        }
        StringBuilder rows = new StringBuilder();
        if (code >= 880 && code <= 886 && System.currentTimeMillis() - diceStart >= DICE_ROUND_MS) {
            closeRound(new int[] {1 + random.nextInt(6), 1 + random.nextInt(6), 1 + random.nextInt(6)});
            diceRound++;
        }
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
            return legions(182, f); // the legions (the legion section keeps them)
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
            roundBets.add(new String[] {"" + current.id, current.name, "" + current.gender, "" + current.job, "0", "" + kind, "" + amount});
            diceRecords.add("第" + diceRound + "期 " + amount + (kind % 2 == 0 ? "银两" : "金子"));
            return "1000" + CODE + "下注成功" + CMD + activities(880, f) + points(sheet());
        }
        case 880: { // the round: id, seconds left, the ten bets, the last dice, the winners' gold and silver
            rows.append(diceRound).append(B1).append((DICE_ROUND_MS - System.currentTimeMillis() + diceStart) / 1000).append(B1);
            for (int bet : diceBets) {
                rows.append(bet).append(B1);
            }
            for (int die : lastDice) {
                rows.append(die).append(B1);
            }
            return "880" + CODE + rows + "0" + B1 + "0" + B1 + CMD;
        }
        case 882: // the last round's winners: {id, name, x, kind, y, won}
            for (String[] w : diceWinners) {
                rows.append(String.join(B2, w)).append(B2).append(B1);
            }
            return "882" + CODE + rows + CMD;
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
