package game0;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.main.DesktopLauncher;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rooms and the mini-games, in one run of the program (as DesktopLauncher starts it) logged
 * into the stand-in server: the lobby and room lists, a room's host commands (chat, map, bet,
 * kick, leave), quick play, the match by team size, a bau cua round against a second player and
 * the lucky wheel. Each test opens its screen the way the menu entry does and works it with the
 * keys and the screen's own commands; what the server answers is read back through Sync.
 */
class RoomFlowsTest {
    @BeforeAll
    static void logIn() throws Exception {
        StartSupport.startLoggedIn("roomer");
    }

    @AfterAll
    static void stop() throws InterruptedException {
        StartSupport.stopProgram();
    }

    private static String dialog() {
        try {
            return StartSupport.dialogText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Joins a room as the room list's Mở does, and waits for it. */
    private static BattleLobby join(int level, int room) throws InterruptedException {
        StartSupport.onRenderThread(() -> {
            GameScreen.gameSession.mapId = -1;
            new SelectServerAction((byte) level, (byte) room, "").run();
        });
        return waitForRoom("the room");
    }

    /**
     * Waits until the joined room takes keys: it is shown and, but in bau cua, its map (75, sent
     * after the room) is loaded and the map's wait dialog, which takes the keys, is closed. The
     * caller sets mapId to -1 before joining.
     */
    private static BattleLobby waitForRoom(String what) {
        StartSupport.waitFor(what, 10000, () -> GameCanvas.cScreen == BattleLobby.instance && GameCanvas.inputSystem == null
                && (BattleLobby.instance instanceof BauCuaTable || GameScreen.gameSession.mapId != -1));
        return BattleLobby.instance;
    }

    /** Opens the room's Menu and runs the entry with the given label. */
    private static void roomMenu(String label) throws InterruptedException {
        StartSupport.key(Keys.F1);
        StartSupport.waitFor("the room menu", 5000, () -> GameCanvas.scrollList.active);
        int row = -1;
        for (int i = 0; i < GameCanvas.scrollList.entries.size(); i++) {
            if (label.equals(((MenuItem2) GameCanvas.scrollList.entries.elementAt(i)).label)) {
                row = i;
            }
        }
        assertTrue(row >= 0, "the room menu has " + label);
        for (int i = 0; i < row; i++) {
            StartSupport.key(Keys.DOWN);
        }
        StartSupport.key(Keys.ENTER);
    }

    private static int seatOf(BattleLobby room, int playerId) {
        for (int i = 0; i < room.players.size(); i++) {
            if (((PlayerData) room.players.elementAt(i)).activeLevel == playerId) {
                return i;
            }
        }
        return -1;
    }

    private static int staticInt(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(null);
    }

    @Test
    void roomListJoinChatAndLeave() throws Exception {
        StartSupport.toMainMenu();
        // Play > room list: the lobby entries, each under its header, named by -19.
        StartSupport.onRenderThread(() -> {
            ChatManager.getInstance().requestRoomList();
            GameCanvas.sendDialogWaiting(Strings.pleaseWait());
        });
        StartSupport.waitFor("the lobby list", 10000, () -> GameCanvas.cScreen == ListMenu.instance && ListMenu.instance.items != null);
        StartSupport.waitFor("the lobby names", 10000, () -> "Bầu cua".equals(((MenuItem) ListMenu.instance.items.elementAt(5)).text));
        assertEquals(6, ListMenu.instance.items.size());
        assertEquals(-1, ((MenuItem) ListMenu.instance.items.elementAt(0)).level, "a header first");
        assertEquals("Phòng thường", ((MenuItem) ListMenu.instance.items.elementAt(1)).text);
        assertEquals(1, ListMenu.instance.selectedIndex);
        // Down skips the next header, and from the last entry wraps to the first.
        StartSupport.key(Keys.DOWN);
        assertEquals(3, ListMenu.instance.selectedIndex);
        StartSupport.key(Keys.DOWN, Keys.DOWN);
        assertEquals(1, ListMenu.instance.selectedIndex);

        StartSupport.key(Keys.F1); // Gửi: the rooms of the ordinary lobby
        StartSupport.waitFor("the room list", 10000, () -> GameCanvas.cScreen == ItemListScreen2.instance && GameCanvas.inputSystem == null);
        assertEquals(4, ItemListScreen2.items.size());
        ItemInfo first = (ItemInfo) ItemListScreen2.items.elementAt(0);
        assertEquals("Phòng 1", first.name);
        // A tap on the header above the first (selected) row joins no room.
        StartSupport.tap(GameCanvas.halfWidth, 25 + BaseScreen.lineHeight / 2);
        assertNull(GameCanvas.inputSystem, "no wait dialog for a join");
        assertSame(ItemListScreen2.instance, GameCanvas.cScreen);

        StartSupport.onRenderThread(() -> GameScreen.gameSession.mapId = -1);
        StartSupport.key(Keys.F1); // Mở
        BattleLobby room = waitForRoom("the room");
        int me = TerrainMidlet.myInfo.activeLevel;
        assertEquals(8, room.players.size(), "eight seats");
        assertEquals(me, room.ownerId, "the first in the room hosts it");
        assertTrue(seatOf(room, me) >= 0);

        // Typing goes to the chat box; Chat sends it and shows it over the own seat.
        StartSupport.type("xin");
        assertEquals("xin", BattleLobby.chatBox.getText());
        StartSupport.key(Keys.F2);
        assertEquals("", BattleLobby.chatBox.getText());
        boolean shown = false;
        for (int i = 0; i < GameCanvas.effects.size(); i++) {
            Object e = GameCanvas.effects.elementAt(i);
            shown |= e instanceof BubbleChat && "xin".equals(((String[]) StartSupport.field(e, "lines"))[0]);
        }
        assertTrue(shown, "the chat bubble");

        roomMenu(Strings.back()); // Rời phòng: back to the lobby list
        StartSupport.waitFor("the lobby list", 5000, () -> GameCanvas.cScreen == ListMenu.instance);
        Thread.sleep(500);
        assertSame(ListMenu.instance, GameCanvas.cScreen, "nothing else is shown after leaving");
    }

    @Test
    void hostPicksMapSetsBetAndKicks() throws Exception {
        StartSupport.toMainMenu();
        BattleLobby room = join(0, 2);
        int me = TerrainMidlet.myInfo.activeLevel;
        assertEquals(me, room.ownerId);
        int bot = -1;
        for (int i = 0; i < room.players.size(); i++) {
            int id = ((PlayerData) room.players.elementAt(i)).activeLevel;
            if (id != -1 && id != me) {
                bot = id;
            }
        }
        assertNotEquals(-1, bot, "the computer player sits in the room");

        // Chọn bản đồ: the grid of the ordinary maps; the chosen one comes back from the server.
        roomMenu(Strings.chooseMapLabel());
        StartSupport.waitFor("the map grid", 5000, () -> GameCanvas.cScreen == PageGridScreen.instance);
        int count = staticInt(PageGridScreen.class, "totalCount");
        assertEquals(MapObjectManager.mode - BattleLobby.mapSlots.length, count, "the boss maps are listed apart");
        assertTrue(count > 1);
        StartSupport.key(Keys.RIGHT);
        int chosen = staticInt(PageGridScreen.class, "selectedIndex");
        StartSupport.key(Keys.F1);
        // The map comes before its wait dialog, which takes the keys until the map is loaded.
        StartSupport.waitFor("the map", 10000, () -> GameCanvas.cScreen == room && BattleLobby.page == chosen && GameCanvas.inputSystem == null);

        // Đặt cược: more than the player owns is refused, an amount within it is the room's bet.
        roomMenu(Strings.inputMenuLabel());
        StartSupport.waitFor("the amount input", 5000, () -> GameCanvas.inputSystem == GameCanvas.fromInput);
        StartSupport.onRenderThread(() -> GameCanvas.fromInput.list.setText(""));
        StartSupport.type(String.valueOf(TerrainMidlet.myInfo.gold + 1));
        StartSupport.key(Keys.ENTER);
        StartSupport.waitFor("the refusal", 5000, () -> dialog() != null && dialog().startsWith(Strings.getAmountLimitText().trim()));
        assertEquals(0, BattleLobby.getStake(room));
        StartSupport.onRenderThread(GameCanvas::clean);
        roomMenu(Strings.inputMenuLabel());
        StartSupport.waitFor("the amount input", 5000, () -> GameCanvas.inputSystem == GameCanvas.fromInput);
        StartSupport.onRenderThread(() -> GameCanvas.fromInput.list.setText(""));
        StartSupport.type("500");
        StartSupport.key(Keys.ENTER);
        StartSupport.waitFor("the bet", 10000, () -> BattleLobby.getStake(room) == 500);

        // Kick..: the other players; choosing one sends it out of the room, and no message of it
        // fails on the way (an exception in Sync is only printed).
        int seat = seatOf(room, bot);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            roomMenu("Kick..");
            StartSupport.waitFor("the players", 5000, () -> GameCanvas.scrollList.active);
            StartSupport.key(Keys.ENTER);
            StartSupport.waitFor("the kick", 10000, () -> ((PlayerData) room.players.elementAt(seat)).activeLevel == -1);
            StartSupport.waitFor("the answer", 10000, () -> dialog() != null && !dialog().equals(Strings.waitingText()));
        } finally {
            System.setErr(err);
        }
        assertFalse(log.toString().contains("Exception"), log.toString());

        StartSupport.onRenderThread(GameCanvas::clean);
        roomMenu(Strings.back());
        StartSupport.waitFor("the room left", 5000, () -> GameCanvas.cScreen != room);
    }

    @Test
    void readyInARoomHostedByAnother() throws Exception {
        StartSupport.toMainMenu();
        Player host = new Player("host", false);
        try {
            host.send(8, new byte[] {0, 3, 0, 0});
            StartSupport.waitFor("the host in the room", 10000, () -> host.joined);
            BattleLobby room = join(0, 3);
            PlayerData mine = (PlayerData) room.players.elementAt(seatOf(room, TerrainMidlet.myInfo.activeLevel));
            assertNotEquals(TerrainMidlet.myInfo.activeLevel, room.ownerId);
            StartSupport.waitFor("the key Sẵn sàng", 5000, () -> Strings.readyLabel().equals(room.centerCommand.label));
            assertFalse(mine.selected);

            StartSupport.key(Keys.ENTER);
            StartSupport.waitFor("ready", 10000, () -> mine.selected && host.sawReady);
            StartSupport.waitFor("the key turns to Hủy sẵn sàng", 5000, () -> Strings.unready().equals(room.centerCommand.label));
            StartSupport.onRenderThread(GameCanvas::clean);
            roomMenu(Strings.back()); // a ready player who does not host may not leave
            StartSupport.waitFor("the refusal", 5000, () -> Strings.accessDeniedMessage().equals(dialog()));
            assertSame(room, GameCanvas.cScreen);
            StartSupport.onRenderThread(GameCanvas::clean);
            roomMenu(Strings.kick()); // Đuổi: only the host may, and the server says so
            StartSupport.waitFor("the players", 5000, () -> GameCanvas.scrollList.active);
            StartSupport.key(Keys.ENTER);
            StartSupport.waitFor("the refusal", 10000, () -> dialog() != null && !dialog().equals(Strings.waitingText()));
            StartSupport.onRenderThread(GameCanvas::clean);
            StartSupport.waitFor("the cooldown", 10000, () -> room.cooldown == 0);
            StartSupport.key(Keys.ENTER);
            StartSupport.waitFor("not ready", 10000, () -> !mine.selected);
            StartSupport.onRenderThread(GameCanvas::clean);
            roomMenu(Strings.back());
            StartSupport.waitFor("the room left", 5000, () -> GameCanvas.cScreen != room);
        } finally {
            host.close();
        }
    }

    @Test
    void inviteFromTheRoom() throws Exception {
        StartSupport.toMainMenu();
        Player friend = new Player("friend", false);
        try {
            BattleLobby room = join(0, 4);
            StartSupport.key(Keys.F2); // Mời: the players to invite
            StartSupport.waitFor("the list", 10000, () -> GameCanvas.cScreen == ItemListScreen.instance && ItemListScreen.instance.items != null
                    && GameCanvas.inputSystem == null);
            int row = -1;
            for (int i = 0; i < ItemListScreen.instance.items.size(); i++) {
                if ("friend".equals(((PlayerData) ItemListScreen.instance.items.elementAt(i)).name)) {
                    row = i;
                }
            }
            assertTrue(row >= 0, "the online player is listed");
            for (int i = 0; i < row; i++) {
                StartSupport.key(Keys.DOWN);
            }
            StartSupport.key(Keys.F1); // invite the chosen one
            StartSupport.waitFor("the invitation", 10000, () -> friend.invited);
            StartSupport.onRenderThread(() -> {
                GameCanvas.clean();
                room.show();
            });
            roomMenu(Strings.back());
            StartSupport.waitFor("the room left", 5000, () -> GameCanvas.cScreen != room);
        } finally {
            friend.close();
        }
    }

    @Test
    void quickPlayJoinsAFreeRoom() throws Exception {
        StartSupport.toMainMenu();
        StartSupport.onRenderThread(() -> {
            GameScreen.gameSession.mapId = -1;
            ChatManager.getInstance().requestQuickPlay((byte) 0, "");
            GameCanvas.sendDialogWaiting(Strings.pleaseWait());
        });
        BattleLobby room = waitForRoom("a room");
        assertFalse(room instanceof BauCuaTable);
        assertTrue(seatOf(room, TerrainMidlet.myInfo.activeLevel) >= 0);
        roomMenu(Strings.back());
        StartSupport.waitFor("the room left", 5000, () -> GameCanvas.cScreen != room);
        Thread.sleep(500);
        assertNotNull(GameCanvas.cScreen);
        assertTrue(GameCanvas.cScreen == MainMenu.instance || GameCanvas.cScreen == ListMenu.instance);
    }

    @Test
    void teamMatchListsRoomsWithRoomForTheTeam() throws Exception {
        StartSupport.toMainMenu();
        // Play > Đấu đội > 2 VS 2 (row 3 asks for team size 2).
        StartSupport.onRenderThread(() -> ChatManager.getInstance().requestTeamMatch((byte) 2));
        StartSupport.waitFor("the rooms", 10000, () -> GameCanvas.cScreen == ItemListScreen2.instance);
        assertTrue(ItemListScreen2.items.size() > 0);
        assertEquals(0, ItemListScreen2.instance.level, "the ordinary rooms");
    }

    @Test
    void bauCuaRoundBetsRollsAndPays() throws Exception {
        StartSupport.toMainMenu();
        Player banker = new Player("banker", true);
        try {
            banker.send(8, new byte[] {2, 3, 0, 0}); // join Bầu cua 3, first in: the host
            StartSupport.waitFor("the host in the room", 10000, () -> banker.joined);
            BattleLobby lobby = join(2, 3);
            assertTrue(lobby instanceof BauCuaTable, "a bau cua room shows the table");
            BauCuaTable table = (BauCuaTable) lobby;
            int mySeat = seatOf(table, TerrainMidlet.myInfo.activeLevel);
            assertNotEquals(table.ownerId, TerrainMidlet.myInfo.activeLevel);

            StartSupport.key(Keys.ENTER); // Sẵn sàng; the host starts on it
            StartSupport.waitFor("the betting phase", 15000, () -> (Boolean) StartSupport.field(table, "betPhase"));
            StartSupport.onRenderThread(GameCanvas::clean);
            // Fire bets a chip on the highlighted face, six at most.
            int face = (Integer) StartSupport.field(table, "selectedIndex");
            for (int i = 0; i < 7; i++) {
                StartSupport.key(Keys.ENTER);
            }
            int[] myBets = (int[]) StartSupport.field(table, "myBets");
            assertEquals(6, myBets[face]);
            long gold = TerrainMidlet.myInfo.gold;

            // The host's turn to take over bets comes next; it rolls at once.
            StartSupport.waitFor("the dice", 15000, () -> (Boolean) StartSupport.field(table, "resultShown"));
            int[] dice = (int[]) StartSupport.field(table, "rolledDice");
            for (int d : dice) {
                assertTrue(d >= 0 && d < 6);
            }
            long[] payouts = (long[]) StartSupport.field(table, "payouts");
            StartSupport.waitFor("the payout", 10000, () -> payouts[mySeat] != 0);
            StartSupport.waitFor("the balance", 10000, () -> TerrainMidlet.myInfo.gold == gold + payouts[mySeat]);
            // Six seconds on the round is logged and the table waits for the next one.
            int logged = BauCuaTable.logLines.size();
            StartSupport.waitFor("the next round", 15000, () -> !(Boolean) StartSupport.field(table, "resultShown"));
            assertEquals(logged + 1, BauCuaTable.logLines.size());
            StartSupport.onRenderThread(GameCanvas::clean);
            roomMenu(Strings.back());
            StartSupport.waitFor("the room left", 5000, () -> GameCanvas.cScreen != table);
        } finally {
            banker.close();
        }
    }

    @Test
    void wheelSpinsOnReleaseAndShowsThePrize() throws Exception {
        StartSupport.toMainMenu();
        StartSupport.onRenderThread(() -> {
            try { // Play, whose last row opens the wheel
                java.lang.reflect.Method setMenu = MainMenu.class.getDeclaredMethod("setMenu", int.class, int.class);
                setMenu.setAccessible(true);
                setMenu.invoke(MainMenu.instance, 1, 0);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            if (SpinWheelScreen.instance == null) {
                SpinWheelScreen.instance = new SpinWheelScreen();
            }
            SpinWheelScreen.instance.show(MainMenu.instance);
        });
        SpinWheelScreen wheel = SpinWheelScreen.instance;
        assertSame(wheel, GameCanvas.cScreen);
        // Holding the pointer on the wheel charges it; letting go spins for 1000 xu.
        int x = (int) (GameCanvas.halfWidth / app.render.Renderer.uiScale);
        int y = (int) (GameCanvas.screenHeight / 2 / app.render.Renderer.uiScale);
        StartSupport.onRenderThread(() -> Gdx.input.getInputProcessor().touchDown(x, y, 0, Buttons.LEFT));
        StartSupport.waitFor("the charge", 5000, () -> wheel.power > 20);
        StartSupport.onRenderThread(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            input.touchUp(x, y, 0, Buttons.LEFT);
        });
        StartSupport.waitFor("the spin request", 5000, () -> wheel.locked);
        StartSupport.waitFor("the prize", 30000, () -> dialog() != null);
        assertTrue(dialog().startsWith("Bạn nhận được") || dialog().contains("xu") || dialog().contains("XP"), dialog());
        StartSupport.key(Keys.ENTER); // OK: the wheel is ready again
        assertFalse(wheel.locked);
        assertNull(wheel.leftCommand, "a touch screen gets no Chọn key back, as on opening");

        // Quay nhiều bằng xu: 0 is refused with the range; three spins at once, listed in one result.
        spinsInXu(wheel, "0");
        StartSupport.waitFor("the range message", 5000, () -> "Vui lòng nhập từ 1 đến 100".equals(dialog()));
        StartSupport.key(Keys.ENTER); // OK
        spinsInXu(wheel, "3");
        StartSupport.waitFor("the results", 15000, () -> dialog() != null && dialog().startsWith("Kết quả:"));
        assertTrue(dialog().contains("3"), dialog());
    }

    /** Mua lượt > Quay nhiều bằng xu: the count typed into the emptied box and confirmed. */
    private static void spinsInXu(SpinWheelScreen wheel, String count) throws InterruptedException {
        StartSupport.waitFor("the commands back", 10000, () -> wheel.rightCommand != null);
        StartSupport.key(Keys.F2);
        StartSupport.waitFor("the purchase menu", 5000, () -> GameCanvas.scrollList.active);
        StartSupport.key(Keys.DOWN, Keys.DOWN, Keys.ENTER);
        StartSupport.waitFor("the count input", 5000, () -> GameCanvas.inputSystem == GameCanvas.fromInput);
        StartSupport.onRenderThread(() -> GameCanvas.fromInput.list.setText(""));
        StartSupport.type(count);
        StartSupport.key(Keys.ENTER);
    }

    @Test
    void luckySlotsOpenOneAndShowItsPrize() throws Exception {
        StartSupport.toMainMenu();
        // The slots come after a won battle (-17 -1); here Sync is fed that message as the reader
        // hands it on, and the claim goes to the server as the screen sends it.
        Sync.getInstance().onPacket(new PacketStream((byte) -17, message(-1, 10, "Chọn một ô để nhận quà.")));
        StartSupport.waitFor("the slots", 5000, () -> GameCanvas.cScreen == SlotGridScreen.instance);
        SlotGridScreen grid = SlotGridScreen.instance;
        StartSupport.key(Keys.RIGHT);
        int slot = grid.selected;
        assertEquals(1, slot);
        // A tap beside, above or below the grid picks no slot.
        int x = (Integer) StartSupport.field(grid, "gridX"), y = (Integer) StartSupport.field(grid, "gridY"), size = (Integer) StartSupport.field(grid, "slotSize");
        StartSupport.tap(x + 4 * size, y);
        StartSupport.tap(x - 2 * size, y + size);
        StartSupport.tap(x, y + 3 * size);
        StartSupport.tap(x - size, y);
        StartSupport.tap(x, y - size);
        assertEquals(1, grid.selected);
        StartSupport.key(Keys.F1); // open the chosen slot
        assertEquals(-1, grid.slotIds[slot]);
        assertTrue(grid.slots[slot].active, "the slot turns while the server answers");

        // The server's answer for that slot: the prize in it.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(0);
        d.writeByte(slot);
        d.writeByte(1);
        d.writeLong(1500);
        d.writeUTF("1500 xu");
        Sync.getInstance().onPacket(new PacketStream((byte) -17, b.toByteArray()));
        assertEquals("1500 xu", grid.slots[slot].label);
        assertTrue(grid.slots[slot].ready);
    }

    private static byte[] message(int mode, int animation, String text) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(mode);
        d.writeByte(animation);
        d.writeUTF(text);
        return b.toByteArray();
    }

    /**
     * A second player on its own connection, for the flows that need one: it speaks the framing
     * and the key exchange of ServerConnection, logs in and, once in a room, starts the game when
     * another player is ready (as a host's client does when its user presses Bắt đầu).
     */
    static final class Player {
        private final Socket socket;
        private final DataInputStream in;
        private final OutputStream out;
        private byte[] key;
        private int inPos, outPos;
        private final boolean startsOnReady;
        volatile boolean joined, invited, sawReady;

        Player(String name, boolean startsOnReady) throws IOException {
            this.startsOnReady = startsOnReady;
            socket = new Socket(InetAddress.getLoopbackAddress(), StartSupport.port);
            socket.setSoTimeout(30000);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            out.write(new byte[] {-27, 0, 0});
            in.readByte();
            byte[] k = new byte[in.readUnsignedShort()];
            in.readFully(k);
            key = new byte[k[0]];
            System.arraycopy(k, 1, key, 0, key.length);
            for (int i = 1; i < key.length; i++) {
                key[i] ^= key[i - 1];
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeUTF(name);
            d.writeUTF("pw");
            d.writeUTF("2.4.2");
            send(1, b.toByteArray());
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        read();
                    }
                } catch (IOException closed) {
                }
            }, "second player");
            reader.setDaemon(true);
            reader.start();
        }

        synchronized void send(int type, byte[] payload) throws IOException {
            byte[] frame = new byte[payload.length + 3];
            frame[0] = (byte) type;
            frame[1] = (byte) (payload.length >> 8);
            frame[2] = (byte) payload.length;
            System.arraycopy(payload, 0, frame, 3, payload.length);
            for (int i = 0; i < frame.length; i++) {
                frame[i] ^= key[outPos];
                outPos = (outPos + 1) % key.length;
            }
            out.write(frame);
        }

        private byte dec(byte b) {
            byte r = (byte) (b ^ key[inPos]);
            inPos = (inPos + 1) % key.length;
            return r;
        }

        /** One message: answered as a host's client does (start once a player is ready, roll on its turn). */
        private void read() throws IOException {
            int t = dec(in.readByte());
            byte[] data;
            if (t == 90 || t == 120) {
                data = new byte[in.readInt()];
                in.readFully(data);
            } else {
                int n = (dec(in.readByte()) & 255) << 8 | dec(in.readByte()) & 255;
                data = new byte[n];
                in.readFully(data);
                for (int i = 0; i < n; i++) {
                    data[i] = dec(data[i]);
                }
            }
            if (t == 8) {
                joined = true;
            } else if (t == 16 && data.length >= 5 && data[4] == 1) {
                sawReady = true;
                if (startsOnReady) {
                    send(20, new byte[0]); // a player is ready: Bắt đầu
                }
            } else if (t == 78 && data.length > 0 && data[0] == 0) {
                invited = true; // the invitation's question
            } else if (t == -98 && data[0] == 4 && data.length > 4 && data[4] == 2) {
                send(-98, new byte[] {2, 0, 0, 0, 0, 1}); // the transfer turn: Bỏ lượt, which rolls
            }
        }

        void close() throws IOException {
            socket.close();
        }
    }
}
