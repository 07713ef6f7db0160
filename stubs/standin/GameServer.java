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

    public GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("stand-in game server on 127.0.0.1:" + server.port());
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
            return serverList() + "1" + CODE + "0" + B1 + "注册成功" + B1 + guest + B1 + password + B1 + sessionKey + B1 + "1" + B1 + CMD;
        case 2: // register
            if (passwords.containsKey(f[0])) {
                return "2" + CODE + "1" + B1 + "帐号已存在" + B1 + CMD;
            }
            passwords.put(f[0], f[1]);
            logIn(f[0]);
            return serverList() + "2" + CODE + "0" + B1 + "注册成功" + B1 + sessionKey + B1 + "1" + B1 + CMD;
        case 3: // log in
            if (!f[1].equals(passwords.get(f[0]))) {
                return "3" + CODE + "1" + B1 + "帐号或密码错误" + B1 + CMD;
            }
            logIn(f[0]);
            return serverList() + "3" + CODE + "0" + B1 + "登录成功" + B1 + sessionKey + B1 + "1" + B1 + CMD;
        case 6: // check the saved account before continuing
            return "6" + CODE + (f.length > 1 && f[1].equals(passwords.get(f[0])) ? "1" : "0") + CMD;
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
            return current == null ? "1000" + CODE + "角色不存在" + CMD : snapshot();
        case 1677: // task list
            return "1677" + CODE + CMD;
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
        case 10: // no body: the map's info; with a body: the heartbeat with the position
            if (body.isEmpty()) {
                return "100" + CODE + mapId + B1 + "1" + B1 + "0" + B1 + B1 + "新手村" + B1 + B1 + (MAP_COLUMNS * TILE) + B1
                        + (MAP_ROWS * TILE) + B1 + x + B1 + y + B1 + "0" + B1 + CMD;
            }
            x = Integer.parseInt(f[0]);
            y = Integer.parseInt(f[1]);
            return "";
        default: // requests the client waits on no answer for
            return "";
        }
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
        StringBuilder s = new StringBuilder("300" + CODE);
        for (String field : f) {
            s.append(field).append(B1);
        }
        return s.append(CMD).append("1677").append(CODE).append(CMD).toString();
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
}
