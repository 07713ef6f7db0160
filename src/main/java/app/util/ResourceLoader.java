package app.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game.GameScreen;
import app.model.CommandEntry;
import game.sprite.Actor2;
import main.MainMidlet;

/**
 * The game's resource loader. Images (.hf = PNG bytes), frame files (X.bin / X_i.bin), map
 * binaries and text tables are looked up in memory first, then in the RMS stores of
 * ResourceStore, then in the JAR. Role resources that are found nowhere are queued for the
 * server (requests 1102 / 1103, sent by PacketHandler.onRequestDone).
 */
public class ResourceLoader {

    // ---------- RMS slots (one record of lwsg_roleImg / roleBin / mapImg_new per slot) ----------
    public static final String[] netKeys = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    public static String[] roleNames = netKeys;
    public static String[] mapImgNames = netKeys;

    // names stored in each RMS slot, filled by preloadAll() from the "_name" stores
    public static String[][] roleBinTable = new String[netKeys.length][];
    public static String[][] roleImgTable = new String[netKeys.length][];
    public static String[][] mapImgTable = new String[netKeys.length][];

    // map tiles: "rms_"/"net_"/"getnet_" + slot -> Vector of names
    public static Hashtable imageCache = new Hashtable();
    // downloaded map tile bytes, name -> byte[]
    public static Hashtable netDownloads = new Hashtable();

    // role resources: "rms_"/"net_"/"getnet_" + slot -> Vector of names
    public static Hashtable netRoleImages = new Hashtable();
    public static Hashtable netRoleBins = new Hashtable();
    // downloaded role resource bytes, name -> byte[]
    public static Hashtable roleImages = new Hashtable();
    public static Hashtable roleBins = new Hashtable();
    // names asked for without keeping them in RMS
    public static Vector pendingImageKeys = new Vector(4, 4);
    public static Vector pendingRoleKeys = new Vector(4, 4);
    // name -> "tempCache" for names asked for through the pending lists
    public static ArrayMap roleImageCache = new ArrayMap();
    public static ArrayMap roleBinCache = new ArrayMap();

    public static ArrayMap spriteCache = new ArrayMap();
    public static Hashtable actionCache = new Hashtable();
    // parsed frame files, path -> short[][]
    public static Hashtable frameCache = new Hashtable();
    public static Hashtable stanceCache = new Hashtable();
    // text tables, key -> String or String[]
    public static Hashtable textCache = new Hashtable();

    // images by path or id: JAR images, real heads (putImage), fight scenes
    private static Hashtable images = new Hashtable();
    // item icons by id (storeImage)
    private static Hashtable icons = new Hashtable();
    // map tiles by name
    private static Hashtable mapImages = new Hashtable();
    // role images and role frame bytes by path; the temp tables are dropped by clearCache()
    private static Hashtable roleImageTable = new Hashtable();
    private static Hashtable tempRoleImages = new Hashtable();
    private static Hashtable roleBinTableBytes = new Hashtable();
    private static Hashtable tempRoleBins = new Hashtable();
    // bytes read from the JAR, path -> byte[]
    private static Hashtable jarBytes = new Hashtable();
    // JAR paths known to be absent
    private static Hashtable jarMisses = new Hashtable();
    // role resources already queued for the server
    private static Hashtable requested = new Hashtable();
    // transparent stand-ins for absent art
    private static Hashtable placeholders = new Hashtable();
    private static Image blankIcon;

    // minimum sizes of absent art that callers cut with fixed drawRegion rectangles
    private static final String[] stripNames = {"r/cai.hf", "r/dx.hf", "ff/sel_tit_2.hf", "r/p.hf",
            "ff/sel_tit_1.hf", "r/an5.hf", "r/fb_h.hf", "r/guide.hf", "r/fd.hf", "r/fe.hf", "r/fm.hf", "r/m.hf",
            "r/g.hf", "r/me.hf", "r/sign.hf", "r/kname.hf", "r/exit2.hf", "ff/sel_tit_3.hf", "ff/hld_s.hf", "w/1.hf",
            "r/fh.hf", "r/hmp.hf", "r/j.hf", "r/notice.hf", "fs/wlfd_sd.hf", "fs/smcg.hf", "r/cs.hf", "r/0.hf",
            "m/gold.hf", "m/dig.hf", "r/li_1.hf", "r/n.hf", "r/chat.hf"};
    private static final int[][] stripSizes = {{300, 30}, {300, 30}, {50, 224}, {210, 13}, {38, 176}, {142, 30},
            {121, 11}, {103, 48}, {88, 10}, {88, 10}, {77, 9}, {70, 20}, {60, 8}, {51, 22}, {50, 24}, {47, 38},
            {42, 36}, {38, 110}, {75, 16}, {72, 32}, {77, 9}, {35, 2}, {60, 13}, {80, 20}, {108, 90}, {16, 20},
            {40, 13}, {40, 8}, {40, 16}, {15, 25}, {7, 16}, {50, 7}, {34, 65}};
    private static final int defaultSize = 16;

    private static ResourceLoader instance;

    private String channelId;
    private String exitUrl;
    private String baseUrl;
    // guide steps from the server (message 31), the first one is current
    private Vector guideSteps = new Vector(4, 4);
    // guide step shown over full-screen panels (message 32)
    private CommandEntry pendingEntry;

    private ResourceLoader() {
        this.channelId = MainMidlet.appKey == null ? "" : MainMidlet.appKey;
    }

    public static synchronized ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    // ======================= session / guide =======================

    // distribution channel sent at login (JAD property "key")
    public String getChannelId() {
        return this.channelId;
    }

    // address opened on quitting; none is configured
    public String getExitUrl() {
        return this.exitUrl;
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public CommandEntry getCurrentEntry() {
        if (this.guideSteps.size() == 0) {
            return null;
        }
        return (CommandEntry) this.guideSteps.elementAt(0);
    }

    public CommandEntry getPendingEntry() {
        return this.pendingEntry;
    }

    // the player did the current step: go on to the next one
    public void dismiss() {
        if (this.guideSteps.size() > 0) {
            this.guideSteps.removeElementAt(0);
        }
    }

    // records "`B1!", fields "`B2@": type, index or event, text, vertical position
    public void addTip(String payload) {
        Vector steps = parseSteps(payload);
        for (int i = 0; i < steps.size(); i++) {
            this.guideSteps.addElement(steps.elementAt(i));
        }
    }

    public void addAlert(String payload) {
        Vector steps = parseSteps(payload);
        this.pendingEntry = steps.size() > 0 ? (CommandEntry) steps.elementAt(0) : null;
    }

    private static Vector parseSteps(String payload) {
        Vector steps = new Vector(2, 2);
        if (payload == null) {
            return steps;
        }
        String[] records = TextHelper.splitString(payload, "`B1!");
        for (int i = 0; i < records.length; i++) {
            String[] fields = TextHelper.splitString(records[i], "`B2@");
            if (fields != null && fields.length >= 4) {
                steps.addElement(new CommandEntry(fields));
            }
        }
        return steps;
    }

    // text tables the first screens need
    public void loadCoreAssets() {
        getStringArray("tipS");
        getStringArray("roleIntr");
    }

    // background textures of the fill keys
    public void loadUiAssets() {
        String[] keys = {"back_b", "back_l", "back_r_2", "back_r_3", "wen_10p", "back_g", "back_g_back",
                "unselect_on", "back_ta", "back_tas"};
        for (int i = 0; i < keys.length; i++) {
            loadImage("r/" + keys[i] + ".hf");
        }
    }

    // the RMS name tables of the downloaded role and map resources
    public static void preloadAll() {
        roleBinTable = ResourceStore.loadNameTable(ResourceStore.roleBinStore);
        roleImgTable = ResourceStore.loadNameTable(ResourceStore.roleImgStore);
        mapImgTable = ResourceStore.loadNameTable(ResourceStore.mapImgNewStore);
    }

    // ======================= images =======================

    /**
     * Image by path or id. Absent art of the JAR categories gives a transparent stand-in, an icon
     * or tile not downloaded yet a blank one; absent role/ and fightscene/ images give null, and a
     * missing role image is queued for the server.
     */
    public static Image loadImage(String path) {
        if (path == null) {
            return null;
        }
        Image img = lookupImage(path);
        if (img != null) {
            return img;
        }
        if (path.startsWith("role/")) {
            queueRole(path, true);
            return null;
        }
        if (iconId(path) != null) { // an icon not downloaded yet draws blank until it comes
            if (blankIcon == null) {
                blankIcon = placeholder(path);
            }
            return blankIcon;
        }
        if (isDownloadable(path)) {
            return null;
        }
        img = placeholder(path);
        images.put(path, img);
        return img;
    }

    // custom portrait by id; null when there is none, except the default portrait
    public Image getImage(String id) {
        if (id == null) {
            return null;
        }
        Image img = (Image) images.get(id);
        if (img == null && ResourceStore.hasRealHead(id)) {
            img = decode(ResourceStore.loadRealHead(id));
            if (img != null) {
                images.put(id, img);
            }
        }
        if (img == null) {
            img = (Image) images.get("head/" + id + ".hf");
        }
        if (img == null && id.equals("default")) {
            img = loadImage("head/default.hf");
        }
        return img;
    }

    public static void putImage(String key, Image img) {
        if (img != null) {
            images.put(key, img);
        }
    }

    public static void removeImage(String key) {
        images.remove(key);
    }

    public static void storeImage(String id, Image img) {
        if (img != null) {
            icons.put(id, img);
        }
    }

    public static void setMapImage(String name, Image img) {
        if (img != null) {
            mapImages.put(name, img);
        }
    }

    public static void setRoleImage(String path, Image img) {
        if (img != null) {
            roleImageTable.put(path, img);
            requested.remove(path);
        }
    }

    public static void putTempRoleImage(String path, Image img) {
        if (img != null) {
            tempRoleImages.put(path, img);
            requested.remove(path);
        }
    }

    public static void releaseImage(String path) {
        images.remove(path);
    }

    private static Image lookupImage(String path) {
        Image img = (Image) images.get(path);
        if (img == null) img = (Image) roleImageTable.get(path);
        if (img == null) img = (Image) tempRoleImages.get(path);
        if (img == null) img = (Image) mapImages.get(path);
        if (img != null) {
            return img;
        }
        String iconId = iconId(path);
        if (iconId != null) {
            img = (Image) icons.get(iconId);
            if (img == null && ResourceStore.hasIcon(iconId)) {
                img = decode(ResourceStore.loadIcon(iconId));
            }
            if (img == null) {
                img = decode(readJar("icon/" + iconId + ".hf"));
            }
            if (img != null) {
                icons.put(iconId, img);
            }
            return img;
        }
        if (path.startsWith("fightscene/") && ResourceStore.hasFightScene(path)) {
            img = decode(ResourceStore.loadFightScene(path));
        }
        if (img == null) {
            img = decode(readJar(path));
        }
        if (img != null) {
            images.put(path, img);
        }
        return img;
    }

    // "icon/<id>.hf" and bare ids without a folder name an item icon
    private static String iconId(String path) {
        if (path.startsWith("icon/")) {
            return path.endsWith(".hf") ? path.substring(5, path.length() - 3) : path.substring(5);
        }
        if (path.indexOf('/') < 0) {
            return path;
        }
        return null;
    }

    private static boolean isDownloadable(String path) {
        return path.startsWith("role/") || path.startsWith("fightscene/") || iconId(path) != null;
    }

    private static Image decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    private static Image placeholder(String path) {
        int w = defaultSize;
        int h = defaultSize;
        for (int i = 0; i < stripNames.length; i++) {
            if (stripNames[i].equals(path)) {
                w = stripSizes[i][0];
                h = stripSizes[i][1];
                break;
            }
        }
        Image img = Image.createRGBImage(new int[w * h], w, h, true);
        placeholders.put(img, path);
        return img;
    }

    // ======================= backgrounds =======================

    // tiles r/<key>.hf over the rectangle
    public static void drawTiled(Graphics g, int x, int y, int w, int h, String key) {
        Image img = loadImage("r/" + key + ".hf");
        if (img == null || placeholders.containsKey(img) || w <= 0 || h <= 0) {
            return;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        int iw = img.getWidth();
        int ih = img.getHeight();
        for (int ty = y; ty < y + h; ty += ih) {
            for (int tx = x; tx < x + w; tx += iw) {
                g.drawImage(img, tx, ty, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    // ======================= bytes and frames =======================

    /**
     * Bytes of a resource: role frame data from memory, a map binary (by map id) or a fight scene
     * from RMS, or a JAR file. Null when absent; a missing role file is queued for the server.
     */
    public static byte[] loadBytes(String path) {
        if (path == null) {
            return null;
        }
        byte[] data = (byte[]) tempRoleBins.get(path);
        if (data == null) data = (byte[]) roleBinTableBytes.get(path);
        if (data == null) data = (byte[]) jarBytes.get(path);
        if (data != null) {
            return data;
        }
        if (path.indexOf('/') < 0 && path.indexOf('.') < 0) {
            return ResourceStore.loadMapBin(path);
        }
        if (path.startsWith("fightscene/") && ResourceStore.hasFightScene(path)) {
            return ResourceStore.loadFightScene(path);
        }
        data = readJar(path);
        if (data != null) {
            jarBytes.put(path, data);
            return data;
        }
        if (path.startsWith("role/")) {
            queueRole(path, true);
        }
        return null;
    }

    public static void setRoleBin(String path, byte[] data) {
        if (data != null) {
            roleBinTableBytes.put(path, data);
            frameCache.remove(path);
            requested.remove(path);
        }
    }

    public static void putTempBytes(String path, byte[] data) {
        if (data != null) {
            tempRoleBins.put(path, data);
            frameCache.remove(path);
            requested.remove(path);
        }
    }

    public static void releaseSound(String path) {
        jarBytes.remove(path);
    }

    /**
     * Frame file: u8 frame count, then per frame u16 n (big-endian) and n signed 16-bit values,
     * read as triples (cell index, dx, dy).
     */
    public static short[][] loadFrames(String path) {
        if (path == null) {
            return null;
        }
        short[][] frames = (short[][]) frameCache.get(path);
        if (frames != null) {
            return frames;
        }
        byte[] data = loadBytes(path);
        if (data == null) {
            return null;
        }
        int offset = 0;
        int count = data[offset++] & 0xff;
        frames = new short[count][];
        for (int f = 0; f < count; f++) {
            int n = ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
            offset += 2;
            frames[f] = new short[n];
            for (int i = 0; i < n; i++) {
                frames[f][i] = (short) ((data[offset] << 8) | (data[offset + 1] & 0xff));
                offset += 2;
            }
        }
        frameCache.put(path, frames);
        return frames;
    }

    // makes base.bin and base_i.bin ready, or queues them
    public static void preload(String base) {
        if (base == null) {
            return;
        }
        loadFrames(base + ".bin");
        loadBytes(base + "_i.bin");
    }

    // ======================= role resources for the server =======================

    /**
     * Queues a role's images and frame files from its part names: images are parts 0, 1, 3, 4, 5
     * and 7; the frames of the standing and walking animations use part 2, the skill animation
     * (skillEffects[6]) part 8 and the other animations part 6. persist keeps the downloads in
     * RMS; otherwise they are asked for once and held until clearCache().
     */
    public static void load(String[] parts, String[] anims, boolean persist, int kind) {
        if (parts == null) {
            return;
        }
        int[] imageParts = {0, 1, 3, 4, 5, 7};
        for (int i = 0; i < imageParts.length; i++) {
            if (imageParts[i] < parts.length && hasText(parts[imageParts[i]])) {
                want("role/" + parts[imageParts[i]] + ".hf", persist);
            }
        }
        if (anims == null) {
            return;
        }
        for (int i = 0; i < anims.length; i++) {
            if (anims[i] == null) {
                continue;
            }
            int base = 6;
            if (anims[i].equals(GameScreen.skillEffects[0]) || anims[i].equals(GameScreen.skillEffects[1])) {
                base = 2;
            } else if (anims[i].equals(GameScreen.skillEffects[6])) {
                base = 8;
            }
            if (base < parts.length && hasText(parts[base])) {
                String file = "role/" + parts[base] + "_" + anims[i];
                want(file + ".bin", persist);
                want(file + "_i.bin", persist);
            }
        }
    }

    /**
     * Queues the resources of a sprite: a role with part names goes through the part rule, a role
     * built from its code, level and armour queues its head, body, attack images and the frames of
     * its required animations. Other sprites queue what they miss when they load it.
     */
    public static void load(Object sprite, boolean persist, int kind) {
        if (!(sprite instanceof Actor2)) {
            return;
        }
        Actor2 role = (Actor2) sprite;
        String[] anims = role.getRequiredPaths();
        if (role.getFrameNames() != null) {
            load(role.getFrameNames(), anims, persist, kind);
            return;
        }
        String body = TextHelper.buildRoleId(role.getCode(), role.getLevel(), role.getArmor());
        want(role.getImagePath(), persist);
        want(body + "_b.hf", persist);
        if (anims == null) {
            return;
        }
        boolean attacks = false;
        for (int i = 0; i < anims.length; i++) {
            if (anims[i] == null) {
                continue;
            }
            String file = TextHelper.buildRoleKey(role.getCode(), role.getStep(), anims[i]);
            want(file + ".bin", persist);
            want(file + "_i.bin", persist);
            if (!anims[i].equals(GameScreen.skillEffects[0]) && !anims[i].equals(GameScreen.skillEffects[1])) {
                attacks = true;
            }
        }
        if (attacks) {
            want(body + "_att.hf", persist);
            want("role/" + role.getStep() + "_eff.hf", persist);
        }
    }

    public static void load(Object sprite, int kind) {
        load(sprite, true, kind);
    }

    private static boolean hasText(String s) {
        return s != null && s.length() > 0;
    }

    // takes a role resource from memory or the JAR, or queues it
    private static void want(String path, boolean persist) {
        if (path == null || !path.startsWith("role/")) {
            return;
        }
        if (path.endsWith(".hf")) {
            if (lookupImage(path) != null) {
                return;
            }
        } else if (tempRoleBins.containsKey(path) || roleBinTableBytes.containsKey(path) || jarBytes.containsKey(path)) {
            return;
        } else {
            byte[] data = readJar(path);
            if (data != null) {
                jarBytes.put(path, data);
                return;
            }
        }
        queueRole(path, persist);
    }

    // kept: installed from the RMS slot when it holds the name, else downloaded into it;
    // not kept: asked for once by name and held in the temp tables
    private static void queueRole(String path, boolean persist) {
        if (requested.containsKey(path)) {
            return;
        }
        requested.put(path, path);
        boolean image = path.endsWith(".hf");
        String name = path.substring(path.indexOf('/') + 1);
        if (persist) {
            int slot = slotOf(name);
            String[][] table = image ? roleImgTable : roleBinTable;
            Hashtable lists = image ? netRoleImages : netRoleBins;
            String key = (contains(table, slot, name) ? "rms_" : "net_") + netKeys[slot];
            addName(lists, key, path);
        } else {
            Vector keys = image ? pendingImageKeys : pendingRoleKeys;
            ArrayMap marks = image ? roleImageCache : roleBinCache;
            keys.addElement(name);
            marks.put(name, "tempCache");
        }
    }

    private static int slotOf(String name) {
        return (name.hashCode() & 0x7fffffff) % netKeys.length;
    }

    private static boolean contains(String[][] table, int slot, String name) {
        if (table == null || slot >= table.length || table[slot] == null) {
            return false;
        }
        for (int i = 0; i < table[slot].length; i++) {
            if (name.equals(table[slot][i])) {
                return true;
            }
        }
        return false;
    }

    private static void addName(Hashtable lists, String key, String name) {
        Vector names = (Vector) lists.get(key);
        if (names == null) {
            names = new Vector(4, 4);
            lists.put(key, names);
        }
        if (!names.contains(name)) {
            names.addElement(name);
        }
    }

    public static String[][] replaceRow(String[][] table, int row, String[] names) {
        if (table == null) {
            table = new String[netKeys.length][];
        }
        table[row] = names;
        return table;
    }

    // ======================= map tiles =======================

    /**
     * Sorts the tile names a map needs that are not in memory: those in the RMS slot go to
     * imageCache "rms_"+slot, the others to "net_"+slot. True when some must be downloaded.
     */
    public static boolean loadResources(String[] names) {
        boolean fromNet = false;
        if (names == null) {
            return false;
        }
        if (imageCache == null) {
            imageCache = new Hashtable();
        }
        for (int i = 0; i < names.length; i++) {
            if (!hasText(names[i]) || mapImages.containsKey(names[i])) {
                continue;
            }
            int slot = slotOf(names[i]);
            if (contains(mapImgTable, slot, names[i])) {
                addName(imageCache, "rms_" + netKeys[slot], names[i]);
            } else {
                addName(imageCache, "net_" + netKeys[slot], names[i]);
                fromNet = true;
            }
        }
        return fromNet;
    }

    // reads the tile names from the head of a map binary and sorts them as loadResources does
    public static boolean parseMap(int mapId, byte[] data) {
        if (data == null || data.length < 4) {
            return false;
        }
        int len = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
        byte[] names = new byte[len];
        System.arraycopy(data, 4, names, 0, len);
        return loadResources(TextHelper.splitString(TextHelper.bytesToUtf8(names), ","));
    }

    // ======================= texts =======================

    // text table t/<key>.txt (UTF-8); empty when absent
    public static String getString(String key) {
        Object cached = textCache.get(key);
        if (cached instanceof String) {
            return (String) cached;
        }
        String text = TextHelper.bytesToUtf8(readJar("t/" + key + ".txt"));
        if (text == null) {
            text = "";
        }
        while (text.endsWith("\n") || text.endsWith("\r")) {
            text = text.substring(0, text.length() - 1);
        }
        textCache.put(key, text);
        return text;
    }

    // text table t/<key>.txt, one entry per line
    public static String[] getStringArray(String key) {
        Object cached = textCache.get(key);
        if (cached instanceof String[]) {
            return (String[]) cached;
        }
        String text = getString(key);
        String[] lines = text.length() == 0 ? new String[0] : TextHelper.splitLines(TextHelper.replaceAll(text, "\r", ""));
        textCache.put(key, lines);
        return lines;
    }

    // ======================= caches =======================

    // drops what was held for the closing screen and closes idle RMS stores
    public static void clearCache() {
        tempRoleImages.clear();
        tempRoleBins.clear();
        frameCache.clear();
        ResourceStore.evictExpired();
    }

    public static void clearImages() {
        images.clear();
        icons.clear();
        mapImages.clear();
        roleImageTable.clear();
        tempRoleImages.clear();
        placeholders.clear();
        requested.clear();
    }

    public static void clearSprites() {
        roleBinTableBytes.clear();
        tempRoleBins.clear();
        jarBytes.clear();
        frameCache.clear();
        requested.clear();
    }

    // each load opens its store on demand: nothing to prepare
    public static void beginBatch() {
    }

    public static void endBatch() {
        ResourceStore.evictExpired();
    }

    // ======================= JAR =======================

    private static byte[] readJar(String path) {
        if (path == null || jarMisses.containsKey(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = ResourceLoader.class.getResourceAsStream("/" + path);
            if (in == null) {
                jarMisses.put(path, path);
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            jarMisses.put(path, path);
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
    }
}
