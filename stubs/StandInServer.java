/*
 * StandInServer: a plain stand-in for the game's server, NOT the real one. It exists only so that
 * the game0 client can be run and tested on this machine: it speaks the client's protocol
 * (framing, XOR key exchange, the messages game0's ChatManager sends and game0's Sync reads) and
 * answers each flow with the plainest data the client can read, computed from what it sent.
 *
 * Start:   java stubs/StandInServer.java [port]
 * Port:    first argument, else system property "standin.port", else env STANDIN_PORT, else 19191.
 *          It listens on loopback (127.0.0.1) only.
 * Accounts: kept in memory for the length of a run. The first login of a user name registers it
 *          with the password given; later logins must give the same password, a wrong one gets
 *          the failure message (4). All player state (money, items, friends, ...) lives as long as
 *          the process does.
 * Battles: the player against a computer-played opponent ("Máy"), which sits in every battle
 *          room; the server computes the shots' paths from the angle and power the client sent,
 *          the damage and the result. Bau cua rooms have no computer player.
 * Billing: SMS purchase and card top-up are billing; the stand-in always answers unpaid/failed.
 * Every received message id is logged to stdout, one line each.
 */

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import javax.imageio.ImageIO;

public final class StandInServer {
    // The version it announces: system property "standin.version", else env STANDIN_VERSION, else the client's.
    static final String VERSION = System.getProperty("standin.version", System.getenv().getOrDefault("STANDIN_VERSION", "2.4.2"));
    static final int DATA_VERSION = 1;
    static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
    static final List<Conn> ONLINE = new ArrayList<>();
    static final List<Room> ROOMS = new ArrayList<>();
    static final Timer TIMER = new Timer("stand-in timer", true);
    static final Random RND = new Random();
    static final Object STATE = new Object();
    static int nextAccountId = 1000;
    static int nextDbKey = 1;

    static final String[] LOBBY_NAMES = {"Phòng thường", "Phòng cược", "Bầu cua"};
    static final String[] SLOT_NAMES = {"Mũ", "Áo", "Súng", "Kính", "Cánh"};
    static final String[] CHAR_SPRITES = {"yellowP.png", "cuteGirl.png", "greenP.png", "conKhiP.png", "rocketer.png",
            "robot.png", "ga.png", "tazz.png", "apache.png", "cowg.png", "magenta.png", "bosssmall.png", "bossbig.png",
            "bug_gun.png", "bug_body.png", "bug_leg.png", "fire.png", "arm.png", "leg.png", "body.png", "body_injured.png",
            "bossrobot.png", "UFO.png", "UFOFire.png", "khicau.png", "gun.png", "bomb.png", "fan1.png", "fan2.png",
            "gunbig.png", "ma.png", "ma2.png", "back_fan.png", "front_fan.png", "injured.png", "spider.png",
            "mainGun.png", "eye.png"};
    // The frame (width, height) in which the client draws the first thirteen sprites (the characters, by
    // type: Actor2's frame sizes); ObjectGroup takes a tenth of the height as one frame.
    static final int[][] CHAR_FRAMES = {{24, 24}, {24, 24}, {24, 24}, {30, 32}, {24, 24}, {24, 24}, {29, 24},
            {32, 32}, {24, 24}, {24, 24}, {32, 32}, {18, 19}, {30, 28}};
    static final String[] RANK_NAMES = {"Kinh nghiệm", "Xu", "Cúp"};
    static final String[][] MARKET = {{"1", "Mũ sắt", "Mũ bền"}, {"2", "Áo giáp", "Áo chắc"}, {"3", "Súng mới", "Bắn mạnh"},
            {"4", "Kính", "Nhìn xa"}, {"5", "Cánh", "Bay cao"}};
    static final String[][] EVENT_ITEMS = {{"11", "Hộp quà", "10 000 xu"}, {"12", "Túi lượng", "5 lượng"}};
    static final String[] MISSION_NAMES = {"Đăng nhập", "Chơi 3 trận", "Thắng 1 trận"};

    // Battle physics, in map pixels per tick.
    static final double SPEED_PER_CHARGE = 0.6;
    static final double GRAVITY = 0.4;
    static final int MAX_HP = 100;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = 19191;
        String setting = args.length > 0 ? args[0] : System.getProperty("standin.port", System.getenv("STANDIN_PORT"));
        if (setting != null && !setting.isEmpty())
            port = Integer.parseInt(setting.trim());
        Maps.build();
        for (int level = 0; level < LOBBY_NAMES.length; level++)
            for (int i = 1; i <= 4; i++)
                ROOMS.add(new Room(level, i));
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("stand-in server listening on 127.0.0.1:" + server.getLocalPort());
        serveConfig(server.getLocalPort());
        while (true) {
            Socket socket = server.accept();
            Thread t = new Thread(new Conn(socket), "conn " + socket.getPort());
            t.setDaemon(true);
            t.start();
        }
    }

    // The client's server config file (ServerMessageHandler.fetchServerConfig), naming this server, served over
    // HTTP on loopback at the port of system property "standin.configport", else env STANDIN_CONFIGPORT; off if unset.
    static void serveConfig(int port) throws IOException {
        String setting = System.getProperty("standin.configport", System.getenv("STANDIN_CONFIGPORT"));
        if (setting == null || setting.isEmpty())
            return;
        com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(setting.trim())), 0);
        byte[] body = ("Máy chủ thử:127.0.0.1:" + port).getBytes("UTF-8");
        http.createContext("/server.txt", x -> {
            System.out.println("config fetched over HTTP");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        http.start();
        System.out.println("server config on http://127.0.0.1:" + http.getAddress().getPort() + "/server.txt");
    }

    // ------------------------------------------------------------------ packets

    static final class Pkt {
        final int type;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Pkt(int type) { this.type = type; }

        Pkt b(int v) { try { out.writeByte(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
        Pkt bool(boolean v) { return b(v ? 1 : 0); }
        Pkt sh(int v) { try { out.writeShort(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
        Pkt i(int v) { try { out.writeInt(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
        Pkt l(long v) { try { out.writeLong(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
        Pkt utf(String v) { try { out.writeUTF(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
        Pkt raw(byte[] v) { bytes.write(v, 0, v.length); return this; }
        byte[] data() { return bytes.toByteArray(); }
    }

    static Pkt text(int type, String s) { return new Pkt(type).utf(s); }

    // ------------------------------------------------------------------ images (tiny PNGs drawn here)

    static final Map<String, byte[]> PNG_CACHE = new HashMap<>();

    static byte[] png(int w, int h, Color fill, String word) {
        String key = w + "x" + h + ":" + fill.getRGB() + ":" + word;
        synchronized (PNG_CACHE) {
            byte[] cached = PNG_CACHE.get(key);
            if (cached != null)
                return cached;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(fill);
            g.fillRect(0, 0, w, h);
            if (word != null) {
                g.setColor(fill.getRed() + fill.getGreen() + fill.getBlue() > 384 ? Color.BLACK : Color.WHITE);
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, Math.min(h - 4, 18))));
                g.drawString(word, 3, h / 2 + 5);
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            byte[] data = out.toByteArray();
            PNG_CACHE.put(key, data);
            return data;
        }
    }

    static Color hue(int n) { return Color.getHSBColor((n * 0.137f) % 1f, 0.6f, 0.85f); }

    // The resource archive format the client reads (ResourceArchive): count, (name, size) table and
    // the data, names and data XORed with the format's key.
    static byte[] archive(List<String> names, List<byte[]> files) {
        byte[] key = {80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82};
        Pkt p = new Pkt(0);
        p.b(names.size());
        for (int i = 0; i < names.size(); i++) {
            byte[] name = names.get(i).getBytes();
            p.b(name.length);
            for (int j = 0; j < name.length; j++)
                p.b(name[j] ^ key[j % key.length]);
            p.sh(files.get(i).length);
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] f : files)
            all.write(f, 0, f.length);
        byte[] data = all.toByteArray();
        for (int j = 0; j < data.length; j++)
            data[j] ^= key[j % key.length];
        return p.raw(data).data();
    }

    // ------------------------------------------------------------------ maps

    static final class MapObj {
        final int id, x, y, w, h;
        MapObj(int id, int x, int y, int w, int h) { this.id = id; this.x = x; this.y = y; this.w = w; this.h = h; }
    }

    static final class Maps {
        static final int[] IDS = {0, 1, 2};
        static final String[] NAMES = {"Đồng cỏ", "Hai bờ", "Bậc thang"};
        static final String[] TILES = {"map0", "map1", "map2"};
        static final int WIDTH = 800, HEIGHT = 480;
        // object id -> size
        static final int[][] OBJ_SIZES = {{0, 0}, {200, 80}, {100, 40}, {60, 60}};
        static final List<List<MapObj>> OBJECTS = new ArrayList<>();

        static void build() {
            List<MapObj> m0 = new ArrayList<>();
            for (int x = 0; x < WIDTH; x += 200)
                m0.add(obj(1, x, 360));
            List<MapObj> m1 = new ArrayList<>();
            m1.add(obj(1, 0, 340));
            m1.add(obj(1, 200, 380));
            m1.add(obj(1, 400, 380));
            m1.add(obj(1, 600, 340));
            m1.add(obj(3, 370, 320));
            List<MapObj> m2 = new ArrayList<>();
            m2.add(obj(1, 0, 400));
            m2.add(obj(2, 200, 340));
            m2.add(obj(1, 300, 400));
            m2.add(obj(2, 500, 300));
            m2.add(obj(1, 600, 360));
            OBJECTS.add(m0);
            OBJECTS.add(m1);
            OBJECTS.add(m2);
        }

        static MapObj obj(int id, int x, int y) { return new MapObj(id, x, y, OBJ_SIZES[id][0], OBJ_SIZES[id][1]); }

        static int index(int mapId) {
            for (int i = 0; i < IDS.length; i++)
                if (IDS[i] == mapId)
                    return i;
            return Math.floorMod(mapId, IDS.length);
        }

        static boolean solid(int map, double x, double y) {
            for (MapObj o : OBJECTS.get(index(map)))
                if (x >= o.x && x < o.x + o.w && y >= o.y && y < o.y + o.h)
                    return true;
            return false;
        }

        // The y of the first solid pixel at or below y in column x (the map's bottom if none).
        static int groundBelow(int map, int x, int y) {
            for (int yy = Math.max(0, y); yy < HEIGHT; yy++)
                if (solid(map, x, yy))
                    return yy;
            return HEIGHT;
        }

        // fmt 0 of the data chain (GameCanvas.loadData(data, 0)).
        static byte[] values() {
            Pkt p = new Pkt(0);
            p.b(IDS.length);
            for (int i = 0; i < IDS.length; i++) {
                Pkt m = new Pkt(0);
                List<MapObj> objs = OBJECTS.get(i);
                m.sh(WIDTH).sh(HEIGHT).b(objs.size());
                for (MapObj o : objs)
                    m.b(o.id).sh(o.x).sh(o.y);
                byte[] data = m.data();
                p.b(IDS[i]).sh(data.length).raw(data);
                p.sh(i).sh(-1).sh(-1).sh(-1).sh(-1);
                p.utf(NAMES[i]).utf(TILES[i]);
            }
            return p.data();
        }

        static byte[] objectImage(int id) {
            int[] size = id > 0 && id < OBJ_SIZES.length ? OBJ_SIZES[id] : new int[]{40, 40};
            Color c = id == 1 ? new Color(120, 84, 48) : id == 2 ? new Color(70, 140, 60) : new Color(128, 128, 128);
            return png(size[0], size[1], c, null);
        }
    }

    // ------------------------------------------------------------------ accounts

    static final class InvItem {
        final int dbKey, character, slot, itemId;
        final String name;
        int level = 1;

        InvItem(int character, int slot, int itemId, String name) {
            this.dbKey = nextDbKey++;
            this.character = character;
            this.slot = slot;
            this.itemId = itemId;
            this.name = name;
        }
    }

    static final class Account {
        final String login;
        String name, password;
        final int id;
        long money = 100000, gold = 100, exp = 0;
        int character = 0, clanId = 0, cups = 0, points = 5, eventPoints = 20;
        int battles = 0, wins = 0;
        final long[] stats = new long[5];
        final byte[] owned = new byte[10];
        final short[][] equip = new short[10][5];
        final int[] equippedKeys = new int[5];
        final int[] itemCounts = new int[36];
        final List<InvItem> inventory = new ArrayList<>();
        final Set<Integer> friends = new HashSet<>();
        final Set<Integer> claimed = new HashSet<>();
        final Set<String> usedCodes = new HashSet<>();
        final int[] slotRewards = new int[12];
        int slotPicks;

        Account(String login, String password, int id) {
            this.login = login;
            this.name = login;
            this.password = password;
            this.id = id;
            owned[0] = owned[1] = owned[2] = 1;
            for (int i = 0; i < 36; i++)
                itemCounts[i] = i < 4 ? 3 : 0;
            for (int s = 0; s < 5; s++) {
                InvItem it = new InvItem(0, s, 0, SLOT_NAMES[s]);
                inventory.add(it);
                equippedKeys[s] = it.dbKey;
            }
            inventory.add(new InvItem(0, 2, 1, SLOT_NAMES[2] + " 2"));
        }

        int level() { return (int) Math.min(100, 1 + exp / 1000); }
        long nextExp() { return level() * 1000L; }
        int percent() { return (int) (exp % 1000 / 10); }

        InvItem item(int dbKey) {
            for (InvItem it : inventory)
                if (it.dbKey == dbKey)
                    return it;
            return null;
        }
    }

    static Account byId(int id) {
        for (Account a : ACCOUNTS.values())
            if (a.id == id)
                return a;
        return null;
    }

    static Conn online(int id) {
        for (Conn c : ONLINE)
            if (c.acc != null && c.acc.id == id)
                return c;
        return null;
    }

    static int itemPrice(int i) { return 100 * (i % 12 + 1); }
    static int itemGoldPrice(int i) { return i % 12 / 3 + 1; }
    static int charPrice(int c) { return c * 2; }       // x 1000 xu
    static int charGoldPrice(int c) { return c * 5; }

    // ------------------------------------------------------------------ rooms and battles

    static final class Seat {
        Conn conn;          // null for the computer player
        int id;
        String name;
        boolean ready;
        int x, y, hp;
        boolean alive;
        final int[] bets = new int[6];
    }

    static final int BOT_ID = 1;
    static final String BOT_NAME = "Máy";

    static final class Room {
        final int level, index;
        final Seat[] seats = new Seat[4];
        int hostId = -1, bet, mapId = 0;
        boolean playing, practice;
        // battle
        int turn = -1, wind;
        boolean awaitingEnd;
        long turnStart;
        final int[] pendingDamage = new int[8];
        int round;
        TimerTask bauCuaTask;
        int bauCuaPhase;

        Room(int level, int index) {
            this.level = level;
            this.index = index;
            this.bet = level == 1 ? 5000 : level == 2 ? 1000 : 0;
        }

        boolean bauCua() { return level == 2; }
        String title() { return (bauCua() ? "Bầu cua " : "Phòng ") + index; }

        int humans() {
            int n = 0;
            for (Seat s : seats)
                if (s != null && s.conn != null)
                    n++;
            return n;
        }

        int count() {
            int n = 0;
            for (Seat s : seats)
                if (s != null)
                    n++;
            return n;
        }

        int seatOf(Conn c) {
            for (int i = 0; i < seats.length; i++)
                if (seats[i] != null && seats[i].conn == c)
                    return i;
            return -1;
        }

        void sendAll(Pkt p) {
            for (Seat s : seats)
                if (s != null && s.conn != null)
                    s.conn.send(p);
        }

        void sendOthers(Conn me, Pkt p) {
            for (Seat s : seats)
                if (s != null && s.conn != null && s.conn != me)
                    s.conn.send(p);
        }
    }

    static Room room(int level, int index) {
        for (Room r : ROOMS)
            if (r.level == level && r.index == index)
                return r;
        return null;
    }

    // ------------------------------------------------------------------ connection

    static final class Conn implements Runnable {
        final Socket socket;
        DataInputStream in;
        OutputStream out;
        byte[] key;
        int inPos, outPos;
        Account acc;
        Room room;
        String captcha;
        Runnable afterCaptcha; // what the right captcha answer lets go on
        final List<Integer> pendingSteps = new ArrayList<>();
        boolean askedValues, sentCatalogue;

        Conn(Socket socket) { this.socket = socket; }

        public void run() {
            try {
                in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                int type = in.readByte();
                int len = in.readUnsignedShort();
                in.readFully(new byte[len]);
                System.out.println("recv " + type + " (handshake)");
                if (type != -27)
                    throw new IOException("expected the -27 handshake first, got " + type);
                byte[] raw = new byte[8];
                RND.nextBytes(raw);
                byte[] keyData = new Pkt(-27).b(raw.length).raw(raw).data();
                synchronized (this) {
                    out.write(new byte[]{-27, (byte) (keyData.length >> 8), (byte) keyData.length});
                    out.write(keyData);
                    out.flush();
                    key = raw.clone();
                    for (int i = 1; i < key.length; i++)
                        key[i] = (byte) (key[i - 1] ^ key[i]);
                }
                synchronized (STATE) {
                    ONLINE.add(this);
                }
                while (true) {
                    int msgType = (byte) dec(in.readByte());
                    int msgLength = (dec(in.readByte()) & 255) << 8 | dec(in.readByte()) & 255;
                    byte[] data = new byte[msgLength];
                    in.readFully(data);
                    for (int i = 0; i < msgLength; i++)
                        data[i] = dec(data[i]);
                    System.out.println("recv " + msgType + " len " + msgLength + (acc != null ? " from " + acc.login : ""));
                    synchronized (STATE) {
                        try {
                            Handler.handle(this, msgType, new DataInputStream(new java.io.ByteArrayInputStream(data)));
                        } catch (IOException | RuntimeException e) {
                            System.out.println("  error handling " + msgType + ": " + e);
                        }
                    }
                }
            } catch (IOException e) {
                // EOF: the client closed the connection (logout).
            } finally {
                synchronized (STATE) {
                    ONLINE.remove(this);
                    if (room != null)
                        Handler.leaveRoom(this, false);
                }
                try {
                    socket.close();
                } catch (IOException e) {
                }
                System.out.println("closed" + (acc != null ? " " + acc.login : ""));
            }
        }

        byte dec(byte b) {
            byte r = (byte) (b ^ key[inPos]);
            inPos = (inPos + 1) % key.length;
            return r;
        }

        byte enc(int b) {
            byte r = (byte) (b ^ key[outPos]);
            outPos = (outPos + 1) % key.length;
            return r;
        }

        synchronized void send(Pkt p) {
            byte[] data = p.data();
            try {
                if (p.type == 90 || p.type == 120) {
                    // Only the type byte is XORed; the 4-byte length and the payload go in clear.
                    DataOutputStream d = new DataOutputStream(out);
                    d.writeByte(enc(p.type));
                    d.writeInt(data.length);
                    d.write(data);
                } else {
                    byte[] frame = new byte[data.length + 3];
                    frame[0] = enc(p.type);
                    frame[1] = enc(data.length >> 8);
                    frame[2] = enc(data.length);
                    for (int i = 0; i < data.length; i++)
                        frame[i + 3] = enc(data[i]);
                    out.write(frame);
                }
                out.flush();
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException closeError) {
                }
            }
        }
    }

    // ------------------------------------------------------------------ message handling

    static final class Handler {
        static void handle(Conn c, int type, DataInputStream in) throws IOException {
            if (c.acc == null && type != 1 && type != 90 && type != 120 && type != 2 && type != 13 && type != 15
                    && type != -26 && type != 127 && type != 126)
                return;
            Account a = c.acc;
            switch (type) {
                case 1: login(c, in.readUTF(), in.readUTF(), in.readUTF()); return;
                case 2: case 13: case 15: case 18: case 23: case -97: case 38: case -25:
                    return; // no answer
                case -26: c.send(new Pkt(-26).utf("standin").b(0)); return;
                case 90: data(c, in.readByte(), in.readByte()); return;
                case 120: bigImage(c, in.readByte()); return;
                case 126: image(c, in.readByte(), in.readLong(), in.readByte()); return;
                case 115: clanIcon(c, in.readShort()); return;
                case 127: captcha(c, in.readUTF(), in.available() > 0 ? in.readUTF() : ""); return;
                // lobby and rooms
                case 6: lobby(c); return;
                case 28: lobbyNames(c); return;
                case 7: roomList(c, in.readByte(), 0); return;
                case 30: { int mode = in.readByte(); lobby(c); roomList(c, 0, mode >= 1 && mode <= 4 ? mode : 0); return; } // the lobby list first: the room list's way back
                case 31: quickPlay(c); return;
                case 8: { int lvl = in.readByte(); int idx = in.readByte(); joinRoom(c, room(lvl, idx)); return; }
                case 49: joinPlayer(c, in.readInt()); return;
                case 9: chat(c, in.readUTF()); return;
                case 16: ready(c, in.readBoolean()); return;
                case 20: start(c); return;
                case 75: selectMap(c, in.readByte()); return;
                case 94: return; // the battle items of the room's slots; the client keeps its own counts
                case 19: setBet(c, in.readInt()); return;
                case 11: kick(c, in.readInt()); return;
                case 29: friends(c); return;
                case 79: friends(c); return; // a page of the list on screen: the friend list is the only one paged so (mode 2)
                case 5: invite(c, in.readInt()); return;
                case 14: leaveRoom(c, false); return; // the client itself goes back to the lobby list or the main menu
                case 69: selectCharacter(c, in.readByte()); return;
                case 36: findPlayer(c, in.readUTF()); return;
                case 63: { in.readUTF(); in.readUTF(); c.send(text(45, "Đã xác nhận.")); return; }
                case -18: { in.readByte(); in.readInt(); c.send(new Pkt(-18).b(0).utf("Không có công thức ghép cho vật phẩm này.")); return; }
                case 123: privateMessage(c, in.readInt(), in.readUTF()); return;
                case 68: { Account t = byId(in.readInt()); c.send(text(45, t != null ? "Đã chọn " + t.name : BOT_NAME)); return; }
                case -98: bauCua(c, in); return;
                // battle
                case 21: move(c, in.readShort(), in.readShort()); return;
                case 53: landed(c, in.readShort(), in.readShort()); return;
                case 22: case 84: shoot(c, type, in.readByte(), in.readShort(), in.readShort(), in.readShort(), in.readByte(), in.readByte(), in.readByte()); return;
                case 37: status(c, in.readByte()); return;
                case 95: useItem(c, in.readByte()); return;
                case 39: case 40: roundDone(c, type); return;
                case 41: return;
                case 42: quitBattle(c); return;
                case 43: training(c); return;
                // menus and features
                case 74: buyCharacter(c, in.readByte(), in.readByte()); return;
                case 72: buyItem(c, in.readByte(), in.readByte(), in.readInt()); return;
                case 60: purchase(c, in.readByte(), in.readByte(), in.readLong(), in.readLong()); return;
                case -3: board(c, in.readByte(), in.readByte(), in.readLong(), in.readLong()); return;
                case 102: equipToggle(c, in.readByte(), in.readInt()); return;
                case 104: c.send(new Pkt(104).b(1).utf("Không có gì để ghép.")); return;
                case 54: c.send(new Pkt(102).b(1)); return;
                case -17: slotClaim(c, in.readByte()); return;
                case 61: { in.readByte(); int n = in.readInt(); c.send(text(45, "Đã nhận số " + n + ".")); return; }
                case 110: spin(c, in.readByte(), in.readInt()); return;
                case 62: giftCode(c, in.readUTF(), in.readUTF(), in.readUTF()); return;
                case 65: { in.readByte(); reward(c, in.readUTF()); return; }
                case 122: events(c); return;
                case -14: ranking(c, in.readByte(), in.readByte()); return;
                case -23: missions(c, in.readByte(), in.readByte()); return;
                case 99: profile(c, in.readInt()); return;
                case 98: { long[] v = new long[5]; for (int i = 0; i < 5; i++) v[i] = in.readInt(); addPoints(c, v); return; }
                case 66: resetPoints(c); return;
                case 44: changePassword(c, in.readUTF(), in.readUTF()); return;
                case 87: rename(c, in.readUTF()); return;
                case 32: addFriend(c, in.readInt()); return;
                case 33: { boolean add = in.readBoolean(); int id = in.readInt(); if (add) a.friends.add(id); else a.friends.remove(id); c.send(new Pkt(33).b(0)); return; }
                case 78: { boolean list = in.readBoolean(); int id = in.readInt(); if (list) memberList(c); else invite(c, id); return; } // 78 {false, id}: invite id
                case 116: clanList(c, in.readByte()); return;
                case 117: clan(c, in.readShort()); return;
                case 118: clanMembers(c, in.readByte(), in.readShort()); return;
                case -12: { in.readByte(); in.readByte(); in.readByte(); topClans(c); return; }
                default:
                    System.out.println("  (no answer for " + type + ")");
            }
        }

        // ---- login and data chain

        static void login(Conn c, String user, String pass, String version) {
            user = user.trim().toLowerCase();
            if (user.isEmpty() || pass.isEmpty()) {
                c.send(text(4, "Tên đăng nhập và mật khẩu không được để trống."));
                return;
            }
            Account a = ACCOUNTS.get(user);
            if (a == null) {
                a = new Account(user, pass, nextAccountId++);
                ACCOUNTS.put(user, a);
                System.out.println("  registered " + user + " id " + a.id);
            } else if (!a.password.equals(pass)) {
                c.send(text(4, "Sai mật khẩu."));
                return;
            }
            c.acc = a;
            // The data chain starts with the values block (step 2); a client that did not ask for
            // it before logging in gets it first, so that it goes on with the chain.
            if (!c.askedValues)
                data(c, 2, 0);
            Pkt p = new Pkt(3).i(a.id).l(a.money).l(a.gold).b(a.character).sh(a.clanId).b(0);
            for (int ch = 0; ch < 10; ch++) {
                p.bool(false);
                for (int s = 0; s < 5; s++)
                    p.sh(a.equip[ch][s]);
            }
            for (int i = 0; i < 36; i++)
                p.i(a.itemCounts[i]).i(itemPrice(i)).i(itemGoldPrice(i));
            for (int ch = 3; ch < 10; ch++)
                p.b(a.owned[ch]).sh(charPrice(ch)).sh(charGoldPrice(ch));
            p.utf("Máy chủ thử").utf("Chào " + a.name + "! Đây là máy chủ thay thế chạy trên máy này.").utf("");
            c.send(p);
            c.send(config());
            c.send(new Pkt(92).sh(0));
            Pkt ranks = new Pkt(-14).b(-1).b(RANK_NAMES.length);
            for (String r : RANK_NAMES)
                ranks.utf(r);
            c.send(ranks);
            c.send(money(a));
            runPending(c);
            if (!VERSION.equals(version))
                c.send(new Pkt(-100).utf("Cập nhật " + VERSION).utf("Đã có phiên bản " + VERSION + ".").utf("http://config.example:8080/game0-" + VERSION + ".jar"));
        }

        static void runPending(Conn c) {
            List<Integer> steps = new ArrayList<>(c.pendingSteps);
            c.pendingSteps.clear();
            for (int step : steps)
                data(c, step, 0);
        }

        static Pkt config() {
            Pkt p = new Pkt(64);
            p.b(10);
            for (int i = 0; i < 10; i++)
                p.b(i);
            p.b(16);
            for (int i = 0; i < 16; i++)
                p.sh(20);
            p.b(10);
            for (int i = 0; i < 10; i++)
                p.b(10 + i);
            p.b(10);
            for (int i = 0; i < 10; i++)
                p.b(5 + i % 3);
            p.b(30);
            // The client lists the first maps as the ordinary ones and these last ones as the boss
            // maps (room mode 5): the last map is the boss map, with the small boss's portrait.
            p.b(1);
            p.b(Maps.IDS[Maps.IDS.length - 1]);
            p.b(11);
            p.b(5);
            return p;
        }

        static Pkt money(Account a) { return new Pkt(105).l(a.money).l(a.gold); }

        static void data(Conn c, int step, int version) {
            if ((step == 5 || step == 6) && c.acc == null || step == 5 && !c.sentCatalogue) {
                // Level captions and inventory belong to a player: answered once the login succeeds.
                // The captions end the chain (the client then asks for the big images and opens the
                // menu), so they also wait for the catalogue of step 4.
                if (!c.pendingSteps.contains(step))
                    c.pendingSteps.add(step);
                return;
            }
            if (step == 2)
                c.askedValues = true;
            Pkt p = new Pkt(90).b(step);
            switch (step) {
                case 1: {
                    List<String> names = new ArrayList<>();
                    List<byte[]> files = new ArrayList<>();
                    for (int i = 0; i < Maps.TILES.length; i++) {
                        names.add(Maps.TILES[i] + ".png");
                        files.add(png(48, 32, hue(i + 3), Maps.NAMES[i].substring(0, 1)));
                    }
                    names.add("khungmap.png");
                    files.add(png(52, 36, new Color(230, 200, 90), null));
                    byte[] arc = archive(names, files);
                    p.b(DATA_VERSION).sh(arc.length).raw(arc);
                    break;
                }
                case 2: {
                    byte[] values = Maps.values();
                    p.b(DATA_VERSION).sh(values.length).raw(values);
                    break;
                }
                case 3: {
                    List<String> names = new ArrayList<>();
                    List<byte[]> files = new ArrayList<>();
                    for (int i = 0; i < CHAR_SPRITES.length; i++) {
                        names.add(CHAR_SPRITES[i]);
                        int[] frame = i < CHAR_FRAMES.length ? CHAR_FRAMES[i] : new int[]{160, 16};
                        files.add(png(frame[0], frame[1] * 10, hue(i), null));
                    }
                    byte[] arc = archive(names, files);
                    p.b(DATA_VERSION).sh(arc.length).raw(arc);
                    break;
                }
                case 4: {
                    byte[] cat = catalogue();
                    p.b(DATA_VERSION).i(cat.length).raw(cat);
                    c.send(p);
                    c.sentCatalogue = true;
                    runPending(c);
                    return;
                }
                case 5: {
                    Pkt captions = new Pkt(0);
                    String[] labels = {"Tân binh", "Binh nhì", "Binh nhất", "Hạ sĩ", "Trung sĩ", "Thượng sĩ", "Thiếu úy"};
                    captions.b(labels.length);
                    for (int i = labels.length - 1; i >= 0; i--)   // highest first: the client takes the first it reaches
                        captions.utf(labels[i]).l(i * 3L);   // the client compares them with the level
                    byte[] captionData = captions.data();
                    p.b(DATA_VERSION).sh(captionData.length).raw(captionData);
                    break;
                }
                case 6:
                    c.send(inventory(c.acc));
                    profile(c, c.acc.id);   // the own level, after the captions it is compared with
                    return;
                default:
                    return;
            }
            c.send(p);
        }

        // fmt 1: characters, their part groups (one per slot) and parts; the icon sheet; ten images.
        static byte[] catalogue() {
            Pkt p = new Pkt(0);
            p.b(10);
            for (int ch = 0; ch < 10; ch++) {
                p.b(ch).sh(10).b(5);
                for (int slot = 0; slot < 5; slot++) {
                    p.b(slot).b(2);
                    for (int item = 0; item < 2; item++) {
                        p.sh(item);
                        if (slot == 0)
                            p.b(0);
                        p.sh(0).b(0);
                        for (int f = 0; f < 6; f++)
                            p.sh(slot * 16).sh(item * 16).b(16).b(16).b(0).b(0);
                        for (long v : itemStats(item))
                            p.b((int) v);
                    }
                }
            }
            byte[] icons = png(16, 160, new Color(200, 160, 60), null);
            p.sh(icons.length).raw(icons);
            for (int i = 0; i < 10; i++) {
                byte[] img = png(96, 96, hue(i), null);
                p.sh(img.length).raw(img);
            }
            return p.data();
        }

        // An item's ten stat values, {flat, percent} per stat, as the catalogue gives them.
        static long[] itemStats(int itemId) {
            long[] stats = new long[10];
            for (int s = 0; s < 10; s++)
                stats[s] = itemId + s % 3;
            return stats;
        }

        static void bigImage(Conn c, int index) {
            byte[] img = png(240, 120, hue(index + 5), "" + index);
            c.send(new Pkt(120).b(index).i(img.length).raw(img));
        }

        static Pkt inventory(Account a) {
            Pkt p = new Pkt(101).b(a.inventory.size());
            for (InvItem it : a.inventory) {
                // The client takes no stats from the catalogue here: each item brings its list.
                p.i(it.dbKey).b(it.character).b(it.slot).sh(it.itemId).utf(it.name).b(10);
                for (long v : itemStats(it.itemId))
                    p.l(v);
                p.b(it.level).b(isEquipped(a, it) ? 1 : 0).b(0).b(0).b(0);   // kind 0: an item, not a VIP look
            }
            for (int s = 0; s < 5; s++)
                p.i(a.equippedKeys[s]);
            return p;
        }

        static boolean isEquipped(Account a, InvItem it) {
            return it.character == a.character && a.equippedKeys[it.slot] == it.dbKey;
        }

        static void image(Conn c, int kind, long id, int extra) {
            byte[] img;
            if (kind == 2)
                img = Maps.objectImage((int) id);
            else if (kind == 1)
                img = png(24, 24, hue((int) id), "" + id);
            else
                img = png(16, 16, hue((int) id), null);
            Pkt p = new Pkt(126).b(kind).l(id).sh(img.length).raw(img);
            if (kind == 3 || kind == 4)
                p.b(extra);
            c.send(p);
        }

        static void clanIcon(Conn c, int clanId) {
            byte[] img = png(12, 12, hue(clanId + 20), null);
            c.send(new Pkt(115).sh(clanId).sh(img.length).raw(img));
        }

        static void captcha(Conn c, String action, String answer) {
            if (action.equals("SUBMIT")) {
                boolean ok = c.captcha != null && c.captcha.equalsIgnoreCase(answer.trim());
                c.captcha = null;
                c.send(new Pkt(127).utf("VERIFY_RESULT").bool(ok));
                if (ok && c.afterCaptcha != null) {
                    Runnable next = c.afterCaptcha;
                    c.afterCaptcha = null;
                    next.run();
                }
                return;
            }
            c.captcha = String.valueOf(1000 + RND.nextInt(9000));
            byte[] img = png(80, 30, Color.WHITE, c.captcha);
            c.send(new Pkt(127).utf("CAPTCHA_DATA").i(img.length).raw(img));
        }

        // ---- lobby and rooms

        // The lobby entries: one per kind of room; the kind is also the room's game mode.
        static void lobby(Conn c) {
            Pkt labels = new Pkt(88).b(LOBBY_NAMES.length);
            for (String name : LOBBY_NAMES)
                labels.utf(name).utf("");
            c.send(labels);
            Pkt p = new Pkt(6);
            for (int lvl = 0; lvl < LOBBY_NAMES.length; lvl++) {
                int players = 0;
                for (Room r : ROOMS)
                    if (r.level == lvl)
                        players += r.humans();
                p.b(lvl).b(lvl).b(players).b(players == 0 ? 0 : players < 4 ? 1 : 2);
            }
            c.send(p);
        }

        static void lobbyNames(Conn c) {
            Pkt p = new Pkt(-19).b(LOBBY_NAMES.length);
            for (int i = 0; i < LOBBY_NAMES.length; i++)
                p.b(2 * i).utf(LOBBY_NAMES[i]).b(0); // base = the row of the lobby's header, entry 0 after it
            c.send(p);
        }

        // The rooms of a lobby entry; with a team size (1..4) only the rooms with that many free seats.
        static void roomList(Conn c, int level, int teamSize) {
            Pkt p = new Pkt(7).b(level);
            for (Room r : ROOMS) {
                if (r.level != level || r.seats.length - r.count() < Math.max(1, teamSize))
                    continue;
                p.b(r.index).b(r.count()).b(r.seats.length).bool(false).i(r.bet).bool(false).utf(r.title()).b(r.level);
            }
            c.send(p);
        }

        static void quickPlay(Conn c) {
            for (Room r : ROOMS)
                if (!r.bauCua() && !r.playing && r.count() < r.seats.length) {
                    joinRoom(c, r);
                    return;
                }
            c.send(text(10, "Không còn phòng trống."));
        }

        static void joinPlayer(Conn c, int playerId) {
            Conn other = online(playerId);
            if (other == null || other.room == null) {
                c.send(text(45, "Không vào được phòng."));
                return;
            }
            if (other.room.count() >= other.room.seats.length) {
                c.send(text(45, "Phòng đã đầy."));
                return;
            }
            joinRoom(c, other.room);
        }

        static Seat seatFor(Account a, Conn c) {
            Seat s = new Seat();
            s.conn = c;
            s.id = a.id;
            s.name = a.name;
            return s;
        }

        static Seat botSeat() {
            Seat s = new Seat();
            s.id = BOT_ID;
            s.name = BOT_NAME;
            s.ready = true;
            return s;
        }

        static void joinRoom(Conn c, Room r) {
            if (r == null) {
                c.send(text(45, "Phòng không tồn tại."));
                return;
            }
            if (r.playing) {
                c.send(text(45, "Phòng đang chơi."));
                return;
            }
            int free = -1;
            for (int i = 0; i < r.seats.length; i++)
                if (r.seats[i] == null) {
                    free = i;
                    break;
                }
            if (free < 0) {
                c.send(text(45, "Phòng đã đầy."));
                return;
            }
            if (c.room != null)
                leaveRoom(c, false);
            Account a = c.acc;
            if (r.humans() == 0) {
                r.hostId = a.id;
                r.mapId = Maps.IDS[RND.nextInt(Maps.IDS.length)];
                if (!r.bauCua() && free == 0)
                    r.seats[1] = botSeat();
            }
            Seat s = seatFor(a, c);
            r.seats[free] = s;
            c.room = r;
            c.send(new Pkt(76).b(r.level).b(r.index).utf(r.title()).b(r.level));
            Pkt p = new Pkt(8).i(r.hostId).i(r.bet).b(0).b(0);
            for (Seat t : r.seats) {
                if (t == null) {
                    p.i(-1);
                    continue;
                }
                Account ta = t.conn != null ? t.conn.acc : null;
                p.i(t.id).sh(ta != null ? ta.clanId : 0).utf(t.name).l(ta != null ? ta.money : 0).l(ta != null ? ta.level() : 0);
                p.b(ta != null ? ta.character : 1);
                for (int k = 0; k < 5; k++)
                    p.sh(ta != null ? ta.equip[ta.character][k] : 0);
                p.bool(t.ready).bool(r.bauCua());
            }
            for (int k = r.seats.length; k < 8; k++)
                p.i(-1); // the client reads eight seats
            c.send(p);
            if (!r.bauCua())
                c.send(new Pkt(75).b(r.mapId));
            Pkt joined = new Pkt(12).b(free).i(a.id).sh(a.clanId).utf(a.name).l(a.level()).b(a.character);
            for (int k = 0; k < 5; k++)
                joined.sh(a.equip[a.character][k]);
            r.sendOthers(c, joined);
        }

        static void chat(Conn c, String msg) {
            if (c.room != null)
                c.room.sendOthers(c, new Pkt(9).i(c.acc.id).utf(msg));
        }

        static void ready(Conn c, boolean ready) {
            Room r = c.room;
            if (r == null)
                return;
            r.seats[r.seatOf(c)].ready = ready;
            r.sendAll(new Pkt(16).i(c.acc.id).bool(ready));
        }

        static void selectMap(Conn c, int map) {
            Room r = c.room;
            if (r == null || r.hostId != c.acc.id || r.playing)
                return;
            r.mapId = Maps.IDS[Maps.index(map)];
            r.sendAll(new Pkt(75).b(r.mapId));
        }

        static void setBet(Conn c, int bet) {
            Room r = c.room;
            if (r == null || r.hostId != c.acc.id)
                return;
            if (bet < 0 || bet > c.acc.money) {
                c.send(text(45, "Không đủ xu để đặt cược " + bet + "."));
                return;
            }
            r.bet = bet;
            for (Seat s : r.seats)
                if (s != null && s.conn != null && s.id != r.hostId)
                    s.ready = false;
            r.sendAll(new Pkt(19).sh(0).i(bet));
        }

        static void kick(Conn c, int playerId) {
            Room r = c.room;
            if (r == null || playerId == c.acc.id || r.playing)
                return;
            if (r.hostId != c.acc.id) {
                c.send(text(45, "Chỉ chủ phòng được đuổi người chơi.")); // answers the waiting dialog
                return;
            }
            for (int i = 0; i < r.seats.length; i++) {
                Seat s = r.seats[i];
                if (s != null && s.id == playerId) {
                    // 11 to the kicked player only: the others read it as a kick out of a battle
                    // (its unit); they learn of it from 14.
                    if (s.conn != null) {
                        s.conn.send(new Pkt(11).sh(0).i(playerId).utf("Bị chủ phòng mời ra."));
                        s.conn.room = null;
                        roomList(s.conn, r.level, 0);
                    }
                    r.seats[i] = null;
                    r.sendAll(new Pkt(14).i(playerId).i(r.hostId));
                    c.send(text(45, s.name + " đã bị mời ra khỏi phòng.")); // answers the host's waiting dialog
                    return;
                }
            }
        }

        static void friends(Conn c) {
            Pkt p = new Pkt(29);
            Set<Integer> ids = new HashSet<>(c.acc.friends);
            for (Conn o : ONLINE)
                if (o.acc != null && o != c)
                    ids.add(o.acc.id);
            for (int id : ids) {
                Account f = byId(id);
                if (f == null)
                    continue;
                p.i(f.id).utf(f.name).l(f.money).b(f.character).sh(f.clanId).b(online(f.id) != null ? 1 : 0).l(f.level()).b(f.percent());
                for (int k = 0; k < 5; k++)
                    p.sh(f.equip[f.character][k]);
            }
            c.send(p);
        }

        static void invite(Conn c, int playerId) {
            Conn o = online(playerId);
            if (c.room == null || o == null || o == c) {
                c.send(text(45, "Người chơi không trực tuyến."));
                return;
            }
            o.send(new Pkt(78).bool(false).utf(c.acc.name + " mời bạn vào " + c.room.title() + ".").b(c.room.level).b(c.room.index).utf(""));
            c.send(text(45, "Đã gửi lời mời."));
        }

        static void memberList(Conn c) {
            List<Account> list = new ArrayList<>();
            for (Conn o : ONLINE)
                if (o.acc != null)
                    list.add(o.acc);
            Pkt p = new Pkt(78).bool(true).b(list.size());
            for (Account f : list) {
                p.utf(f.name).i(f.id).b(f.character).l(f.money).l(f.level()).b(f.percent());
                for (int k = 0; k < 5; k++)
                    p.sh(f.equip[f.character][k]);
            }
            c.send(p);
        }

        static void leaveRoom(Conn c, boolean answer) {
            Room r = c.room;
            if (r == null)
                return;
            int seat = r.seatOf(c);
            c.room = null;
            if (seat >= 0) {
                if (r.playing && !r.bauCua())
                    killSeat(r, seat);
                r.seats[seat] = null;
            }
            if (r.humans() == 0) {
                endRoom(r);
            } else {
                if (r.hostId == c.acc.id)
                    for (Seat s : r.seats)
                        if (s != null && s.conn != null) {
                            r.hostId = s.id;
                            break;
                        }
                r.sendAll(new Pkt(14).i(c.acc.id).i(r.hostId));
                if (r.playing && !r.bauCua())
                    checkEnd(r);
            }
            if (answer)
                roomList(c, r.level, 0);
        }

        static void endRoom(Room r) {
            java.util.Arrays.fill(r.seats, null);
            r.playing = false;
            r.practice = false;
            r.awaitingEnd = false;
            r.hostId = -1;
            if (r.bauCuaTask != null)
                r.bauCuaTask.cancel();
        }

        // ---- battle

        static void start(Conn c) {
            Room r = c.room;
            if (r == null)
                return;
            if (r.hostId != c.acc.id) {
                c.send(text(45, "Chỉ chủ phòng được bắt đầu."));
                return;
            }
            for (Seat s : r.seats)
                if (s != null && s.conn != null && s.id != r.hostId && !s.ready) {
                    c.send(text(45, "Còn người chưa sẵn sàng."));
                    return;
                }
            for (Seat s : r.seats)
                if (s != null && s.conn != null && s.conn.acc.money < r.bet) {
                    c.send(text(45, s.name + " không đủ xu để cược."));
                    return;
                }
            if (r.bauCua()) {
                bauCuaBetting(r);
                return;
            }
            if (r.count() < 2) {
                c.send(text(45, "Cần ít nhất hai người chơi."));
                return;
            }
            r.practice = false;
            r.sendAll(new Pkt(94));
            Pkt flags = new Pkt(-10);
            for (int i = 0; i < 8; i++)
                flags.b(i < r.seats.length && r.seats[i] != null ? i % 2 : -1);
            r.sendAll(flags);
            beginBattle(r, null);
        }

        static void training(Conn c) {
            if (c.room != null)
                leaveRoom(c, false);
            Room r = new Room(-1, 0);
            r.practice = true;
            r.hostId = c.acc.id;
            r.mapId = Maps.IDS[RND.nextInt(Maps.IDS.length)];
            r.seats[0] = seatFor(c.acc, c);
            r.seats[1] = botSeat();
            c.room = r;
            c.send(new Pkt(-6).b(r.mapId));
        }

        static void status(Conn c, int status) {
            Room r = c.room;
            // status 0: the map of a training battle is loaded
            if (status == 0 && r != null && r.practice && !r.playing) {
                Pkt prefix = new Pkt(0);
                for (int k = 0; k < 5; k++)
                    prefix.sh(c.acc.equip[c.acc.character][k]);
                beginBattle(r, prefix.data());
            } else if (status == 1 && r != null && r.practice) {
                quitBattle(c);   // the tutorial is over (its result, a unit out of the map, or the exit)
            }
        }

        static void beginBattle(Room r, byte[] practicePrefix) {
            r.playing = true;
            r.round++;
            int map = Maps.index(r.mapId);
            int n = 0;
            for (int i = 0; i < r.seats.length; i++)
                if (r.seats[i] != null)
                    n++;
            Pkt p = new Pkt(20);
            if (practicePrefix != null)
                p.raw(practicePrefix);
            p.b(0).b(r.mapId).sh(0);
            int k = 0;
            for (int i = 0; i < 8; i++) {
                Seat s = i < r.seats.length ? r.seats[i] : null;
                if (s == null) {
                    p.sh(-1);
                    continue;
                }
                s.x = (int) (60 + (Maps.WIDTH - 120) * (double) k / Math.max(1, n - 1));
                s.y = Maps.groundBelow(map, s.x, 0);   // units stand on the first solid pixel
                s.hp = MAX_HP;
                s.alive = true;
                k++;
                p.sh(s.x).sh(s.y - 20).l(s.hp);
            }
            if (practicePrefix != null)
                r.seats[0].hp = 70;   // the client starts its own unit at 70 in training (MainMenu.startBattle)
            r.sendAll(p);
            r.turn = -1;
            nextTurn(r);
        }

        static void nextTurn(final Room r) {
            for (int step = 1; step <= r.seats.length; step++) {
                int i = (r.turn + step) % r.seats.length;
                if (r.seats[i] != null && r.seats[i].alive) {
                    r.turn = i;
                    break;
                }
            }
            r.wind = RND.nextInt(11) - 5;
            r.awaitingEnd = false;
            r.turnStart = System.currentTimeMillis();
            r.sendAll(new Pkt(80).b(r.wind));
            r.sendAll(new Pkt(24).b(r.turn));
            if (r.seats[r.turn].conn == null)
                scheduleBot(r, r.round, r.turn);
            // a turn without a shot ends when its time is up
            final int round = r.round;
            final long started = r.turnStart;
            TIMER.schedule(new TimerTask() {
                public void run() {
                    synchronized (STATE) {
                        if (r.playing && r.round == round && r.turnStart == started && !r.awaitingEnd)
                            nextTurn(r);
                    }
                }
            }, 40000);
        }

        static void scheduleBot(final Room r, final int round, final int seat) {
            TIMER.schedule(new TimerTask() {
                public void run() {
                    synchronized (STATE) {
                        if (r.playing && r.round == round && r.turn == seat && !r.awaitingEnd)
                            botShot(r);
                    }
                }
            }, r.practice ? 4000 : 1500);
        }

        static void botShot(Room r) {
            Seat me = r.seats[r.turn];
            Seat target = null;
            for (int i = 0; i < r.seats.length; i++) {
                Seat s = r.seats[i];
                if (s != null && s.alive && i % 2 != r.turn % 2 && (target == null || Math.abs(s.x - me.x) < Math.abs(target.x - me.x)))
                    target = s;
            }
            if (target == null)
                return;
            int angle = target.x >= me.x ? 60 : 120;
            int charge = 2;
            double best = Double.MAX_VALUE;
            for (int k = 2; k <= 30; k++) {
                List<int[]> p = path(r, r.turn, me.x, me.y, angle, k);
                int[] end = p.get(p.size() - 1);
                double d = Math.hypot(end[0] - target.x, end[1] - target.y);
                if (d < best) {
                    best = d;
                    charge = k;
                }
            }
            charge = Math.max(2, Math.min(30, charge + RND.nextInt(3) - 1));   // the computer player is not perfect
            fire(r, r.turn, 22, 0, me.x, me.y, angle, charge);
        }

        static void move(Conn c, int x, int y) {
            Room r = c.room;
            if (r == null || !r.playing)
                return;
            int seat = r.seatOf(c);
            r.seats[seat].x = x;
            r.seats[seat].y = y;
            r.sendOthers(c, new Pkt(21).b(seat).sh(x).sh(y));
        }

        static void landed(Conn c, int x, int y) {
            Room r = c.room;
            if (r == null || !r.playing)
                return;
            int seat = r.seatOf(c);
            r.seats[seat].x = x;
            r.seats[seat].y = y;
            // the client reports a landing only when its unit fell below the map
            if (y > Maps.HEIGHT && r.seats[seat].alive) {
                killSeat(r, seat);   // 100 only: it plays the unit's end (after a 51 with hp 0 there would be none to play)
                if (!r.awaitingEnd && !checkEnd(r) && r.turn == seat)
                    nextTurn(r);
            }
        }

        static void shoot(Conn c, int type, int weapon, int x, int y, int angle, int charge, int release, int power) {
            Room r = c.room;
            if (r == null || !r.playing || r.awaitingEnd)
                return;
            int seat = r.seatOf(c);
            // Only the unit whose turn it is may shoot (in training the client fires its own unit at any turn).
            if (r.turn != seat)
                return;
            Seat s = r.seats[r.turn];
            s.x = x;
            s.y = y;
            fire(r, r.turn, type, weapon, x, y, angle, Math.max(charge, release));
        }

        // Computes the shot's path from its angle and power, sends it and notes the damage it does.
        static void fire(final Room r, int seat, int type, int weapon, int x, int y, int angle, int charge) {
            List<int[]> path = path(r, seat, x, y, angle, charge);
            int[] end = path.get(path.size() - 1);
            for (int i = 0; i < r.pendingDamage.length; i++)
                r.pendingDamage[i] = 0;
            for (int i = 0; i < r.seats.length; i++) {
                Seat t = r.seats[i];
                if (t == null || !t.alive)
                    continue;
                double d = Math.hypot(t.x - end[0], t.y - 12 - end[1]);
                if (d < 50)
                    r.pendingDamage[i] = (int) Math.round(35 * (1 - d / 50));
            }
            Pkt p = new Pkt(type).b(1).b(seat).b(seat).b(weapon).sh(x).sh(y).sh(angle);
            if (weapon == 17 || weapon == 19)
                p.b(0);
            if (weapon == 14 || weapon == 40)
                p.b(0).b(0);
            if (weapon == 44 || weapon == 45 || weapon == 47)
                p.b(0);
            p.b(1).b(1).sh(path.size());   // one round of one path (the client replays the shot that many rounds)
            for (int[] pt : path)
                p.sh(pt[0]).sh(pt[1]);
            if (weapon == 48)
                p.b(0);
            p.b(0);
            r.awaitingEnd = true;
            r.sendAll(p);
            final int round = r.round, turn = r.turn;
            // If no client reports the end of the shot, the turn moves on once its flight is over.
            TIMER.schedule(new TimerTask() {
                public void run() {
                    synchronized (STATE) {
                        if (r.playing && r.round == round && r.turn == turn && r.awaitingEnd)
                            resolveShot(r);
                    }
                }
            }, 4000 + 40L * path.size());
        }

        static List<int[]> path(Room r, int seat, int x, int y, int angle, int charge) {
            int map = Maps.index(r.mapId);
            double rad = Math.toRadians(angle);
            double v = charge * SPEED_PER_CHARGE;
            double px = x, py = y - 12, vx = v * Math.cos(rad), vy = -v * Math.sin(rad);
            List<int[]> path = new ArrayList<>();
            path.add(new int[]{(int) px, (int) py});
            while (path.size() < 500) {
                vx += r.wind * 0.01;
                vy += GRAVITY;
                px += vx;
                py += vy;
                if (px < -100 || px > Maps.WIDTH + 100 || py > Maps.HEIGHT)
                    break;
                path.add(new int[]{(int) px, (int) py});
                if (Maps.solid(map, px, py) || hitsUnit(r, seat, px, py))
                    break;
            }
            return path;
        }

        static boolean hitsUnit(Room r, int shooter, double px, double py) {
            for (int i = 0; i < r.seats.length; i++) {
                Seat t = r.seats[i];
                if (t != null && t.alive && i != shooter && Math.abs(t.x - px) < 12 && py > t.y - 28 && py <= t.y)
                    return true;
            }
            return false;
        }

        static void roundDone(Conn c, int type) {
            Room r = c.room;
            if (r == null || !r.playing)
                return;
            if (r.awaitingEnd) {
                resolveShot(r);
            } else if (type == 39 && r.turn == r.seatOf(c) && System.currentTimeMillis() - r.turnStart > 1000) {
                nextTurn(r);    // the turn's time ran out without a shot
            }
        }

        static void resolveShot(Room r) {
            r.awaitingEnd = false;
            for (int i = 0; i < r.seats.length; i++) {
                Seat t = r.seats[i];
                if (t == null || !t.alive || r.pendingDamage[i] == 0)
                    continue;
                t.hp = Math.max(0, t.hp - r.pendingDamage[i]);
                r.sendAll(new Pkt(51).b(i).l(t.hp).b(t.hp * 25 / MAX_HP));   // hp, then the hp bar's width (0..25)
                if (t.hp == 0)
                    t.alive = false;   // hp 0 in 51 already kills the unit on the client; 100 is for other deaths
            }
            if (!checkEnd(r))
                nextTurn(r);
        }

        static void killSeat(Room r, int i) {
            Seat t = r.seats[i];
            if (t == null || !t.alive)
                return;
            t.alive = false;
            t.hp = 0;
            r.sendAll(new Pkt(100).b(i));
        }

        // Ends the battle when only one team has units alive. Teams: even seats and odd seats.
        static boolean checkEnd(Room r) {
            boolean[] alive = new boolean[2];
            for (int i = 0; i < r.seats.length; i++)
                if (r.seats[i] != null && r.seats[i].alive)
                    alive[i % 2] = true;
            if (alive[0] && alive[1])
                return false;
            if (r.practice)
                return false;   // training ends when the client says so (37 {1}), which clears its tutorial mode
            int winner = alive[0] ? 0 : alive[1] ? 1 : -1;
            r.playing = false;
            r.awaitingEnd = false;
            for (int i = 0; i < r.seats.length; i++) {
                Seat s = r.seats[i];
                if (s == null || s.conn == null)
                    continue;
                Account a = s.conn.acc;
                boolean won = i % 2 == winner;
                int reward = won ? r.bet + 100 : -r.bet;
                a.money = Math.max(0, a.money + reward);
                a.battles++;
                int gained = won ? 100 : 30;
                int oldLevel = a.level();
                a.exp += gained;
                if (a.level() > oldLevel)
                    a.points += 3;
                if (won) {
                    a.wins++;
                    a.cups += 5;
                    a.eventPoints += 10;
                }
                s.conn.send(new Pkt(50).b(won ? 1 : 2).b(0).i(reward));
                s.conn.send(new Pkt(97).i(gained).i(a.points).i(a.points + 5).b(1).l(a.level()).b(a.percent()).l(a.nextExp()));
                s.conn.send(money(a));
                s.conn.send(new Pkt(5).i(0).utf("Kết quả trận đấu")
                        .utf((won ? "Bạn thắng " : "Bạn thua ") + r.title() + ": " + (reward >= 0 ? "+" : "") + reward + " xu, +" + gained + " kinh nghiệm."));
                if (won)
                    scheduleSlots(s.conn);
                if (s.id != r.hostId)
                    s.ready = false;
            }
            // A few seconds after the result the players go back to the room and its map (75).
            final List<Conn> back = new ArrayList<>();
            for (Seat s : r.seats)
                if (s != null && s.conn != null)
                    back.add(s.conn);
            final Pkt next = new Pkt(75).b(r.mapId);
            final Room room = r;
            TIMER.schedule(new TimerTask() {
                public void run() {
                    synchronized (STATE) {
                        for (Conn c : back)
                            if (c.room == room)
                                c.send(next);
                    }
                }
            }, 3000);
            return true;
        }

        static void useItem(Conn c, int item) {
            Room r = c.room;
            if (r == null || !r.playing || item < 0)
                return;
            int seat = r.seatOf(c);
            if (item < 36 && c.acc.itemCounts[item] > 0)
                c.acc.itemCounts[item]--;
            r.sendAll(new Pkt(95).b(seat).b(item));
        }

        static void quitBattle(Conn c) {
            Room r = c.room;
            if (r == null)
                return;
            if (r.practice) {
                c.room = null;
                endRoom(r);
                c.send(new Pkt(83));
                return;
            }
            leaveRoom(c, false);
            c.send(new Pkt(83));
        }

        // ---- bau cua (-98): a betting phase, a transfer turn of a player other than the host, then the dice

        static void bauCua(Conn c, DataInputStream in) throws IOException {
            Room r = c.room;
            if (r == null || !r.bauCua() || !r.playing)
                return;
            int seat = r.seatOf(c);
            int sub = in.readByte();
            if (sub == 1 && r.bauCuaPhase == 1) {
                Seat s = r.seats[seat];
                Pkt p = new Pkt(-98).b(1).b(0).b(0).b(seat);
                int[] bets = new int[6];
                int total = 0;
                for (int f = 0; f < 6; f++) {
                    bets[f] = Math.max(0, in.readByte());
                    total += bets[f];
                }
                boolean refused = (long) total * r.bet > c.acc.money;
                if (!refused)
                    System.arraycopy(bets, 0, s.bets, 0, 6);
                for (int f = 0; f < 6; f++)
                    p.b(s.bets[f]);
                r.sendAll(p);   // refused: the accepted bets again, which the bettor's table takes back
                if (refused)
                    c.send(text(45, "Không đủ xu để đặt cược."));
            } else if (sub == 5 && r.bauCuaPhase == 2) {
                in.readInt();
                in.readByte();
                int src = in.readByte(), dst = in.readByte(), amount = in.readByte();
                if (src < 0 || src > 5 || dst < 0 || dst > 5)
                    return;
                // as the table shows it: the chips of every other player on src move to this seat's dst
                int moved = 0;
                for (Seat o : r.seats)
                    if (o != null && o.id != r.hostId) {
                        moved += o.bets[src];
                        o.bets[src] = 0;
                    }
                r.seats[seat].bets[dst] += moved;
                r.sendAll(new Pkt(-98).b(5).b(0).b(0).b(seat).b(src).b(dst).b(Math.min(amount, moved)));
                bauCuaRoll(r);
            } else if (sub == 2 && r.bauCuaPhase == 2) {
                bauCuaRoll(r);
            }
        }

        static void bauCuaBetting(final Room r) {
            r.playing = true;
            r.bauCuaPhase = 1;
            r.round++;
            for (Seat s : r.seats)
                if (s != null)
                    java.util.Arrays.fill(s.bets, 0);
            r.sendAll(new Pkt(-98).b(4).b(0).b(0).b(15).b(1));
            final int round = r.round;
            r.bauCuaTask = new TimerTask() {
                public void run() {
                    synchronized (STATE) {
                        if (r.playing && r.round == round && r.bauCuaPhase == 1) {
                            // The client lets no host act (BauCuaTable.isActingPlayer): the transfer
                            // turn goes to the first other player with bets, else the first other one.
                            int turn = -1;
                            for (int i = 0; i < r.seats.length; i++) {
                                Seat s = r.seats[i];
                                if (s != null && s.conn != null && s.id != r.hostId
                                        && (turn < 0 || !hasBets(r.seats[turn]) && hasBets(s)))
                                    turn = i;
                            }
                            if (turn < 0) {
                                bauCuaRoll(r);
                                return;
                            }
                            r.bauCuaPhase = 2;
                            r.sendAll(new Pkt(-98).b(4).b(0).b(0).b(15).b(2).b(turn));
                            r.bauCuaTask = new TimerTask() {
                                public void run() {
                                    synchronized (STATE) {
                                        if (r.playing && r.round == round && r.bauCuaPhase == 2)
                                            bauCuaRoll(r);
                                    }
                                }
                            };
                            TIMER.schedule(r.bauCuaTask, 15000);
                        }
                    }
                }
            };
            TIMER.schedule(r.bauCuaTask, 15000);
        }

        static boolean hasBets(Seat s) {
            for (int b : s.bets)
                if (b > 0)
                    return true;
            return false;
        }

        static void bauCuaRoll(Room r) {
            if (r.bauCuaTask != null)
                r.bauCuaTask.cancel();
            r.bauCuaPhase = 0;
            int[] dice = {RND.nextInt(6), RND.nextInt(6), RND.nextInt(6)};
            r.sendAll(new Pkt(-98).b(0).b(0).b(0).b(dice[0]).b(dice[1]).b(dice[2]));
            Pkt pay = new Pkt(-98).b(2).b(0).b(0);
            long[] payouts = new long[8];
            for (int i = 0; i < r.seats.length; i++) {
                Seat s = r.seats[i];
                if (s == null || s.conn == null)
                    continue;
                long sum = 0;
                for (int f = 0; f < 6; f++) {
                    int hits = 0;
                    for (int d : dice)
                        if (d == f)
                            hits++;
                    sum += hits > 0 ? (long) s.bets[f] * hits * r.bet : -(long) s.bets[f] * r.bet;
                }
                payouts[i] = sum;
                s.conn.acc.money = Math.max(0, s.conn.acc.money + sum);
            }
            for (long v : payouts)
                pay.l(v);
            r.sendAll(pay);
            for (Seat s : r.seats)
                if (s != null && s.conn != null) {
                    s.conn.send(money(s.conn.acc));
                    if (s.id != r.hostId)
                        s.ready = false;
                }
            r.playing = false;
        }

        // ---- characters, shops, equipment

        static void buyCharacter(Conn c, int indexOnPage, int currency) {
            Account a = c.acc;
            int ch = indexOnPage + 3;   // the character screen's page starts after the three free ones
            if (ch < 3 || ch > 9 || a.owned[ch] == 1) {
                c.send(text(45, "Không mua được nhân vật này."));
                return;
            }
            if (currency == 0 ? a.money < charPrice(ch) * 1000L : a.gold < charGoldPrice(ch)) {
                c.send(text(45, "Không đủ tiền."));
                return;
            }
            if (currency == 0)
                a.money -= charPrice(ch) * 1000L;
            else
                a.gold -= charGoldPrice(ch);
            a.owned[ch] = 1;
            c.send(new Pkt(74).b(indexOnPage));
            c.send(money(a));
        }

        static void buyItem(Conn c, int kind, int index, int amount) {
            Account a = c.acc;
            if (index < 0 || index >= 36 || amount <= 0) {
                c.send(text(45, "Không mua được."));
                return;
            }
            long cost = (long) (kind == 0 ? itemPrice(index) : itemGoldPrice(index)) * amount;
            if (kind == 0 ? a.money < cost : a.gold < cost) {
                c.send(text(45, "Không đủ tiền."));
                return;
            }
            if (kind == 0)
                a.money -= cost;
            else
                a.gold -= cost;
            a.itemCounts[index] += amount;
            c.send(new Pkt(72).b(1).b(index).i(a.itemCounts[index]).l(a.money).l(a.gold));
            c.send(text(45, "Đã mua " + amount + " vật phẩm."));
        }

        static void purchase(Conn c, int mode, int currency, long id, long amount) {
            Account a = c.acc;
            if (currency != 0 && currency != 1) {
                // SMS purchase is billing: the stand-in always answers unpaid.
                c.send(new Pkt(121).bool(false).utf("").utf(""));
                return;
            }
            if (id >= 11 && id < 11 + EVENT_ITEMS.length) {
                board(c, 4, currency, id, amount);   // the event shop's exchange (GoldInputAction)
                return;
            }
            int m = (int) id - 1;
            if (m < 0 || m >= MARKET.length || amount <= 0) {
                c.send(text(45, "Không tìm thấy vật phẩm."));
                return;
            }
            if (amount > 10) {
                c.send(text(45, "Mỗi lần mua tối đa 10 vật phẩm."));
                return;
            }
            long cost = (currency == 0 ? 2000L * (m + 1) : m + 1) * amount;
            if (currency == 0 ? a.money < cost : a.gold < cost) {
                c.send(text(45, "Không đủ tiền."));
                return;
            }
            if (currency == 0)
                a.money -= cost;
            else
                a.gold -= cost;
            for (int k = 0; k < amount; k++) {
                InvItem it = new InvItem(a.character, m, 1, MARKET[m][1]);
                a.inventory.add(it);
                c.send(new Pkt(104).b(0).i(it.dbKey).b(it.character).b(it.slot).sh(it.itemId).utf(it.name).b(0)
                        .b(it.level).b(0).b(0).b(0));
            }
            c.send(money(a));
            c.send(text(45, "Đã mua " + MARKET[m][1] + (amount > 1 ? " x" + amount : "") + "."));
        }

        static void board(Conn c, int mode, int index, long id, long qty) {
            Account a = c.acc;
            if (mode == 3 && id < 0) {
                Pkt p = new Pkt(-3).b(3).i(a.eventPoints);
                for (int i = 0; i < EVENT_ITEMS.length; i++)
                    p.l(Long.parseLong(EVENT_ITEMS[i][0])).utf(EVENT_ITEMS[i][1]).utf(EVENT_ITEMS[i][2]).i(10 * (i + 1)).i(i).b(1).b(0);
                c.send(p);
            } else if (mode == 3 || mode == 4) {
                // exchange event points for qty event items
                int e = (int) id - 11;
                qty = Math.max(1, qty);
                if (e < 0 || e >= EVENT_ITEMS.length || qty > a.eventPoints / (10 * (e + 1))) {
                    c.send(text(45, "Không đủ điểm sự kiện."));
                    return;
                }
                a.eventPoints -= 10 * (e + 1) * (int) qty;
                if (e == 0)
                    a.money += 10000 * qty;
                else
                    a.gold += 5 * qty;
                c.send(new Pkt(-3).b(4).i(a.eventPoints));
                c.send(money(a));
                c.send(text(45, "Đã đổi " + qty + " " + EVENT_ITEMS[e][1] + "."));
            } else if (id < 0) {
                Pkt p = new Pkt(-3).b(mode);
                for (int i = 0; i < MARKET.length; i++)
                    p.l(Long.parseLong(MARKET[i][0])).utf(MARKET[i][1]).utf(MARKET[i][2]).i(2000 * (i + 1)).i(i + 1).b(1).b(1);   // state 0 reads as disabled
                c.send(p);
            } else {
                purchase(c, 1, index, id, Math.max(1, qty));   // a market buy: index is the currency
            }
        }

        // Wearing an item of the current character: mode 1 as its equipment, mode 0 as its VIP look.
        // The client names the item by its key, or by its catalogue id.
        static void equipToggle(Conn c, int mode, int key) {
            Account a = c.acc;
            InvItem it = a.item(key);
            if (it == null)
                for (InvItem o : a.inventory)
                    if (o.character == a.character && o.itemId == key && it == null)
                        it = o;
            if (it == null || it.character != a.character) {
                c.send(text(45, "Không tìm thấy trang bị."));
                return;
            }
            if (mode == 0) {
                Pkt p = new Pkt(-2).b(1);
                for (int s = 0; s < 5; s++)
                    p.sh(s == it.slot ? it.itemId : a.equip[a.character][s]);
                c.send(p);
                return;
            }
            a.equippedKeys[it.slot] = it.dbKey;
            a.equip[a.character][it.slot] = (short) it.itemId;
            Pkt keys = new Pkt(-7);
            for (int s = 0; s < 5; s++)
                keys.i(a.equippedKeys[s]);
            c.send(keys);
        }

        static void selectCharacter(Conn c, int ch) {
            Account a = c.acc;
            if (ch < 0 || ch > 9 || a.owned[ch] != 1) {
                c.send(text(45, "Chưa có nhân vật này."));
                return;
            }
            a.character = ch;
            Pkt p = new Pkt(69).i(a.id).b(ch);
            if (c.room != null)
                c.room.sendOthers(c, p); // in a room it comes with getting ready; the sender's own screen stays
            else
                c.send(p);
        }

        static void findPlayer(Conn c, String name) {
            Pkt p = new Pkt(36);
            for (Account a : ACCOUNTS.values())
                if (a != c.acc && a.name.toLowerCase().contains(name.trim().toLowerCase()))
                    p.i(a.id).utf(a.name);
            c.send(p);
        }

        static void privateMessage(Conn c, int playerId, String text) {
            Conn o = online(playerId);
            if (o == null) {
                c.send(text(45, "Người chơi không trực tuyến."));
                return;
            }
            o.send(new Pkt(5).i(c.acc.id).utf(c.acc.name).utf(text));
            c.send(text(45, "Đã gửi tin nhắn."));
        }

        // After a won battle: twelve closed slots, one of which the player may open; all are shown
        // when the time is up.
        static void scheduleSlots(final Conn c) {
            final Account a = c.acc;
            for (int i = 0; i < 12; i++)
                a.slotRewards[i] = 500 * (1 + RND.nextInt(6));
            a.slotPicks = 1;
            TIMER.schedule(new TimerTask() {
                public void run() {
                    synchronized (STATE) {
                        c.send(new Pkt(-17).b(-1).b(10).utf("Chọn một ô để nhận quà."));
                    }
                }
            }, 3500);   // after the return to the room (75 at 3000 ms), so that the grid opens over the room
            TIMER.schedule(new TimerTask() {
                public void run() {
                    synchronized (STATE) {
                        a.slotPicks = 0;
                        Pkt p = new Pkt(-17).b(-2);
                        for (int i = 0; i < 12; i++)
                            p.b(1).l(Math.abs(a.slotRewards[i])).utf(Math.abs(a.slotRewards[i]) + " xu");
                        c.send(p);
                    }
                }
            }, 14000);
        }

        static void slotClaim(Conn c, int slot) {
            Account a = c.acc;
            if (slot < 0 || slot >= 12 || a.slotPicks <= 0 || a.slotRewards[slot] <= 0) {
                c.send(text(45, "Không còn lượt mở ô."));
                return;
            }
            int coins = a.slotRewards[slot];
            a.slotRewards[slot] = -coins;
            a.slotPicks--;
            a.money += coins;
            c.send(new Pkt(-17).b(0).b(slot).b(1).l(coins).utf(coins + " xu"));
            c.send(money(a));
        }

        // single spin: 10 sectors, one chosen; count > 1: the results in a list
        static void spin(Conn c, int type, int count) {
            Account a = c.acc;
            count = Math.max(1, Math.min(100, count));
            long stake = type == 0 ? 1000 : type == 1 ? 1 : type == 2 ? 10000 : 100000;
            boolean inGold = type == 1;
            long cost = stake * count;
            if (inGold ? a.gold < cost : a.money < cost) {
                // The client set the wheel turning when it asked: only a result of several spins
                // (count > 1, here none won) stops it; the text then takes that result's place.
                c.send(new Pkt(110).i(Math.max(2, count)).b(0).b(0).i(0));
                c.send(text(45, inGold ? "Không đủ lượng để quay." : "Không đủ xu để quay."));
                return;
            }
            if (inGold)
                a.gold -= cost;
            else
                a.money -= cost;
            int[][] sectors = new int[10][];
            for (int i = 0; i < 10; i++) {
                int kind = i % 3;
                sectors[i] = new int[]{kind, kind == 0 ? i % 4 : 0, kind == 1 ? (int) ((inGold ? stake * 1000 : stake) / 2 * (i + 1)) : kind == 2 ? 10 * (i + 1) : 1};
            }
            List<int[]> won = new ArrayList<>();
            int selected = 0;
            for (int k = 0; k < count; k++) {
                selected = RND.nextInt(10);
                int[] s = sectors[selected];
                won.add(s);
                if (s[0] == 0)
                    a.itemCounts[s[1]] += s[2];
                else if (s[0] == 1)
                    a.money += s[2];
                else
                    a.exp += s[2];
            }
            Pkt p = new Pkt(110).i(count).b(10);
            for (int[] s : sectors)
                p.b(s[0]).b(s[1]).i(s[2]);
            p.b(selected);
            if (count > 1) {
                p.i(won.size());
                for (int[] s : won)
                    p.b(s[0]).b(s[1]).i(s[2]);
            } else {
                p.i(0);
            }
            c.send(p);
            c.send(money(a));
            profile(c, a.id);   // the level, after the experience won
        }

        // ---- events, gift codes, ranking, missions, profile

        static void events(Conn c) {
            c.send(new Pkt(122).b(0)
                    .utf("1").utf("Nhập giftcode").utf("napthe: giftcode")
                    .utf("2").utf("Nạp thẻ").utf("napthe:the")
                    .utf("3").utf("Nhận quà").utf("nhanqua: ngay")   // the client sends what follows "nhanqua:" and one more character
                    .utf("4").utf("Quà sự kiện").utf("qua:sukien")
                    .utf("5").utf("Mời bạn qua SMS").utf("moiban"));
        }

        // An event reward (65) asks for a captcha first; the right answer gives the reward.
        static void reward(Conn c, String id) {
            if (id.equals("5")) {   // the SMS invite: the client sends it itself (121), which never succeeds here
                c.send(new Pkt(121).bool(true).utf("MOI " + c.acc.name).utf("8077"));
                return;
            }
            c.afterCaptcha = () -> giveReward(c, id);
            captcha(c, "REQUEST", "");
        }

        // Each event id gives 1 000 xu once per account.
        static void giveReward(Conn c, String id) {
            Account a = c.acc;
            if (!a.usedCodes.add("event:" + id)) {
                c.send(text(45, "Quà " + id + " đã nhận."));
                return;
            }
            a.money += 1000;
            c.send(money(a));
            c.send(text(45, "Quà " + id + ": nhận 1 000 xu."));
        }

        static void giftCode(Conn c, String command, String first, String second) {
            Account a = c.acc;
            if (command.contains("giftcode")) {
                String code = first.trim().toUpperCase();
                if (!code.equals("TANTHU")) {
                    c.send(text(45, "Mã quà tặng không đúng."));
                } else if (!a.usedCodes.add(code)) {
                    c.send(text(45, "Mã quà tặng đã dùng."));
                } else {
                    a.money += 10000;
                    c.send(money(a));
                    c.send(text(45, "Nhận 10 000 xu."));
                }
            } else if (command.equals("ngay")) {
                if (!a.usedCodes.add("daily")) {
                    c.send(text(45, "Hôm nay đã nhận quà."));
                } else {
                    a.gold += 1;
                    c.send(money(a));
                    c.send(text(45, "Nhận 1 lượng."));
                }
            } else {
                // card top-up is billing: always failed
                c.send(text(45, "Nạp thẻ thất bại."));
            }
        }

        static void ranking(Conn c, int type, int page) {
            List<Account> list = new ArrayList<>(ACCOUNTS.values());
            final int t = Math.abs(type) % RANK_NAMES.length;
            list.sort((x, y) -> Long.compare(t == 0 ? y.exp : t == 1 ? y.money : y.cups, t == 0 ? x.exp : t == 1 ? x.money : x.cups));
            page = Math.max(0, page);
            Pkt p = new Pkt(-14).b(type).b(page).utf(RANK_NAMES[t]);
            for (int i = page * 10; i < Math.min(list.size(), page * 10 + 10); i++) {
                Account a = list.get(i);
                p.i(a.id).utf(a.name).b(a.character).sh(a.clanId).l(a.level()).b(a.percent()).b(i + 1);
                for (int k = 0; k < 5; k++)
                    p.sh(a.equip[a.character][k]);
                p.utf(t == 0 ? a.exp + " kn" : t == 1 ? a.money + " xu" : a.cups + " cúp");
            }
            c.send(p);
        }

        static int[] missionProgress(Account a) { return new int[]{1, a.battles, a.wins}; }
        static final int[] MISSION_REQUIRED = {1, 3, 1};
        static final int[] MISSION_REWARD = {1000, 3000, 5000};

        static void missions(Conn c, int mode, int id) {
            Account a = c.acc;
            int[] prog = missionProgress(a);
            String msg = null;
            if (mode == 1) {
                if (id < 0 || id >= MISSION_NAMES.length || prog[id] < MISSION_REQUIRED[id] || !a.claimed.add(id)) {
                    msg = "Chưa nhận được thưởng.";
                } else {
                    a.money += MISSION_REWARD[id];
                    msg = "Nhận " + MISSION_REWARD[id] + " xu.";
                    c.send(money(a));
                }
            }
            Pkt p = new Pkt(-23);
            for (int i = 0; i < MISSION_NAMES.length; i++)
                p.b(i).b(1).utf(MISSION_NAMES[i]).utf(MISSION_REWARD[i] + " xu").i(MISSION_REQUIRED[i])
                        .i(Math.min(prog[i], MISSION_REQUIRED[i])).bool(prog[i] >= MISSION_REQUIRED[i] && !a.claimed.contains(i));
            c.send(p);
            if (msg != null)
                c.send(text(45, msg));   // after the list, which closes the dialogs
        }

        static void profile(Conn c, int playerId) {
            Account a = byId(playerId);
            if (a == null)
                a = c.acc;
            // the level and its percent, as the client reads them (time, tier), like a clan's in 34
            Pkt p = new Pkt(99).l(a.level()).b(a.percent()).l(a.nextExp());
            for (long s : a.stats)
                p.l(s);
            p.i(a.points).i(a.points + (int) (a.stats[0] + a.stats[1] + a.stats[2] + a.stats[3] + a.stats[4])).i(a.cups);
            c.send(p);
        }

        static void addPoints(Conn c, long[] values) {
            Account a = c.acc;
            long sum = 0;
            for (long v : values) {
                if (v < 0) {
                    c.send(text(45, "Điểm không hợp lệ."));
                    return;
                }
                sum += v;
            }
            if (sum > a.points) {
                c.send(text(45, "Không đủ điểm."));
                return;
            }
            for (int i = 0; i < 5; i++)
                a.stats[i] += values[i];
            a.points -= sum;
            profile(c, a.id);
        }

        static void resetPoints(Conn c) {
            Account a = c.acc;
            for (int i = 0; i < 5; i++) {
                a.points += a.stats[i];
                a.stats[i] = 0;
            }
            profile(c, a.id);
        }

        static void changePassword(Conn c, String oldPass, String newPass) {
            Account a = c.acc;
            if (!a.password.equals(oldPass)) {
                c.send(text(45, "Mật khẩu cũ không đúng."));
            } else if (newPass.isEmpty()) {
                c.send(text(45, "Mật khẩu mới không được để trống."));
            } else {
                a.password = newPass;
                c.send(text(45, "Đổi mật khẩu thành công."));
            }
        }

        static void rename(Conn c, String name) {
            name = name.trim();
            for (Account o : ACCOUNTS.values())
                if (o != c.acc && o.name.equalsIgnoreCase(name)) {
                    c.send(text(45, "Tên đã có người dùng."));
                    return;
                }
            if (name.length() < 4) {
                c.send(text(45, "Tên phải có ít nhất 4 ký tự."));
                return;
            }
            ACCOUNTS.values().remove(c.acc);
            ACCOUNTS.put(name.toLowerCase(), c.acc);   // logins are looked up lower-cased
            c.acc.name = name;
            c.send(new Pkt(87).utf(name));
            c.send(text(45, "Đã đổi tên thành " + name + "."));   // 87 only sets the name: this ends the client's wait
        }

        static void addFriend(Conn c, int id) {
            Account f = byId(id);
            if (f == null || f == c.acc) {
                c.send(new Pkt(32).b(1));
                return;
            }
            c.acc.friends.add(id);
            c.send(new Pkt(32).b(0));
            Conn o = online(id);
            if (o != null)
                o.send(new Pkt(5).i(c.acc.id).utf(c.acc.name).utf(c.acc.name + " đã kết bạn với bạn."));   // 123 is a room invite
        }

        // ---- clans: one clan, the computer player's, that a player can look at

        static final int CLAN_ID = 1;
        static final String CLAN_NAME = "Bang Máy";

        static void clanList(Conn c, int page) {
            Pkt p = new Pkt(116).b(page);
            if (page == 0)
                p.sh(CLAN_ID).utf(CLAN_NAME).b(1).b(clanSize()).utf(BOT_NAME).i(0).i(0).i(0).b(1).b(0).utf("Bang của máy chủ thử.");
            c.send(p);
        }

        static int clanSize() {
            int n = 1;
            for (Account a : ACCOUNTS.values())
                if (a.clanId == CLAN_ID)
                    n++;
            return n;
        }

        static void clan(Conn c, int id) {
            if (id != CLAN_ID) {
                c.send(new Pkt(34).i(-1));
                return;
            }
            c.send(new Pkt(117).sh(CLAN_ID).utf(CLAN_NAME).b(1).b(clanSize()).utf(BOT_NAME).i(0).i(0).i(0).i(0).i(1000)
                    .b(1).b(0).utf("Bang của máy chủ thử.").utf("").b(1).utf(BOT_NAME).i(0));
        }

        static void clanMembers(Conn c, int page, int id) {
            Pkt p = new Pkt(118).b(page).utf(CLAN_NAME);
            if (id == CLAN_ID && page == 0) {
                p.i(BOT_ID).utf(BOT_NAME).i(0).b(1).b(1).l(1).b(0).b(1).i(0);
                for (int k = 0; k < 5; k++)
                    p.sh(0);
                p.utf("Bang chủ").utf("");
            }
            c.send(p);
        }

        static void topClans(Conn c) {
            c.send(new Pkt(-12).b(1).b(1).utf(CLAN_NAME).i(0).i(clanSize()).b(1).b(0));
        }
    }
}
