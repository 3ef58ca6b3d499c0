package game0;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.main.DesktopLauncher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Battles, in one run of the program (as DesktopLauncher starts it) logged into the stand-in
 * server: training from the main menu, and a room battle against the computer-played opponent,
 * an item used in each own turn, shot by shot as the server sends them (path, crater in the map,
 * the turn passing to the computer and back, the hp bars), and a second player leaving a battle
 * (the win at once, then the slot grid), then the disconnect back to the login form. Training goes
 * first: it ends back in the main menu.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattleTest {
    @BeforeAll
    static void logIn() throws Exception {
        StartSupport.startLoggedIn("gunner");
    }

    @AfterAll
    static void stop() throws InterruptedException {
        StartSupport.stopProgram();
    }

    /** Holds the touch fire button until the charge fires the shot on its own (or for 3 s). */
    private static boolean fire() throws Exception {
        java.lang.reflect.Field fx = GameScreen.class.getDeclaredField("fireButtonX");
        java.lang.reflect.Field fy = GameScreen.class.getDeclaredField("fireButtonY");
        fx.setAccessible(true);
        fy.setAccessible(true);
        int x = (int) ((fx.getInt(null) + 25) / app.render.Renderer.uiScale);
        int y = (int) ((fy.getInt(null) + 25) / app.render.Renderer.uiScale);
        StartSupport.onRenderThread(() -> Gdx.input.getInputProcessor().touchDown(x, y, 0, com.badlogic.gdx.Input.Buttons.LEFT));
        long end = System.currentTimeMillis() + 3000;
        while (!Actor2.turnDone && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        StartSupport.onRenderThread(() -> Gdx.input.getInputProcessor().touchUp(x, y, 0, com.badlogic.gdx.Input.Buttons.LEFT));
        return Actor2.turnDone;
    }

    /**
     * Opens the battle's item grid, moves to the slot and confirms it; waits for the server's
     * answer (95) that puts the slot's item (0 here) on the own unit.
     */
    private static void useItem(int slot) throws Exception {
        Actor2 unit = Entities.actors[GameScreen.currentUnit];
        StartSupport.onRenderThread(() -> GameScreen.openMenu(GameScreen.instance));
        for (int i = 0; i < slot; i++) {
            StartSupport.key(Keys.RIGHT);
        }
        StartSupport.key(Keys.ENTER);
        StartSupport.waitFor("the item of slot " + slot, 5000, () -> unit.history[slot] == -1 && unit.actionId == 0);
    }

    /** Opaque pixels left in the map's objects. */
    private static int terrain() {
        int n = 0;
        for (int i = 0; i < MapObjectManager.objects.size(); i++) {
            int[] pixels = ((CraterEffect) MapObjectManager.objects.elementAt(i)).pixels;
            for (int j = 0; pixels != null && j < pixels.length; j++) {
                if (GameUtil.isNonZero(pixels[j])) {
                    n++;
                }
            }
        }
        return n;
    }

    private static long totalHp() {
        long hp = 0;
        for (int i = 0; i < Entities.actors.length; i++) {
            if (Entities.actors[i] != null) {
                hp += Entities.actors[i].hp;
            }
        }
        return hp;
    }

    @Test
    @Order(1)
    void trainingFromTheMainMenu() throws Exception {
        StartSupport.toMainMenu();
        StartSupport.key(Keys.ENTER);             // Chơi
        StartSupport.waitFor("the Chơi list", 10000, () -> (int) StartSupport.field(MainMenu.instance, "menuType") == 1);
        for (int row = 1; row <= 3; row++) {      // each press seen, also when it came while the list opened
            int r = row;
            StartSupport.key(Keys.DOWN);
            StartSupport.waitFor("row " + row, 5000, () -> (int) StartSupport.field(MainMenu.instance, "selectedIndex") == r);
        }
        StartSupport.key(Keys.ENTER);             // Luyện tập
        StartSupport.waitFor("the training battle", 20000,
                () -> GameCanvas.cScreen == GameScreen.instance && Entities.actors != null && Entities.actors[1] != null);
        assertTrue(GameScreen.practiceMode && GameScreen.aiEnabled);
        assertEquals("Enemy", Entities.actors[1].nameText);
        assertEquals(0, GameScreen.currentUnit);
        StartSupport.waitFor("the player's turn", 10000, () -> Entities.current == 0);
        assertTrue(terrain() > 0, "the map's objects are loaded");

        // The battle menu's exit: the first press ends the tutorial (status 1), and the server
        // takes the player back to the main menu.
        StartSupport.onRenderThread(() -> new QuitPromptAction().run());
        assertTrue(!GameScreen.aiEnabled);
        StartSupport.waitFor("the main menu", 10000, () -> GameCanvas.cScreen == MainMenu.instance);
        StartSupport.onRenderThread(() -> GameCanvas.clean());
    }

    @Test
    @Order(2)
    void roomBattleAgainstTheComputer() throws Exception {
        StartSupport.toMainMenu();
        StartSupport.onRenderThread(() -> new SelectServerAction((byte) 0, (byte) 1, "").run());
        StartSupport.waitFor("the room", 10000, () -> GameCanvas.cScreen == BattleLobby.instance && GameCanvas.inputSystem == null);
        BattleLobby room = BattleLobby.instance;
        int seated = 0;
        for (int i = 0; i < room.players.size(); i++) {
            if (!"".equals(((PlayerData) room.players.elementAt(i)).name)) {
                seated++;
            }
        }
        assertEquals(2, seated, "the player and the computer");
        StartSupport.key(Keys.ENTER);             // Bắt đầu
        StartSupport.waitFor("the battle", 20000, () -> GameCanvas.cScreen == GameScreen.instance && GameCanvas.inputSystem == null
                && Entities.isMyTurn());
        int seat = GameScreen.currentUnit;
        // The wind the server sends (80) shows as its strength: 4 shows 4.
        StartSupport.onRenderThread(() -> Sync.getInstance().onPacket(new PacketStream((byte) 80, new byte[] {4})));
        assertEquals(4, StartSupport.field(GameScreen.instance, "aimPower"));
        // The battle menu's help: the Return that presses its OK, held as long as a full charge
        // takes, fires nothing.
        StartSupport.onRenderThread(() -> new HelpScreen().run());
        StartSupport.onRenderThread(() -> Gdx.input.getInputProcessor().keyDown(Keys.ENTER));
        StartSupport.waitFor("the help to close", 5000, () -> GameCanvas.inputSystem == null);
        int tick = GameCanvas.gameTick;
        StartSupport.waitFor("a full charge's ticks", 10000, () -> Math.floorMod(GameCanvas.gameTick - tick, 10001) > Actor2.aimLength + 5);
        StartSupport.onRenderThread(() -> Gdx.input.getInputProcessor().keyUp(Keys.ENTER));
        assertTrue(!Actor2.turnDone && Entities.isMyTurn(), "the help's OK fired no shot");
        int terrainBefore = terrain();
        long hpBefore = totalHp();
        assertEquals(200, hpBefore);

        useItem(0);
        // The player's shot: the server sends its path back, the bullet flies and blasts a
        // crater, the client reports the end of the shot and the turn goes to the computer
        // (the server's own fallback would take 15 s).
        assertTrue(fire(), "the charge fires the shot");
        StartSupport.waitFor("the computer's turn", 10000, () -> Entities.current != seat && Entities.current >= 0);
        assertTrue(terrain() < terrainBefore, "the shot carved the map: " + terrainBefore + " -> " + terrain());
        assertTrue(!Entities.isMyTurn() && !Entities.actors[seat].aimLocked, "the player's unit waits");
        // The computer shoots, and the turn comes back.
        StartSupport.waitFor("the player's next turn", 20000, () -> Entities.isMyTurn() && !Actor2.turnDone);
        assertTrue(Entities.actors[seat].aimLocked);
        useItem(1);                               // an item again, in this later own turn

        // The computer's shot is done: each unit's hp bar shows its hp.
        for (int i = 0; i < Entities.actors.length; i++) {
            Actor2 unit = Entities.actors[i];
            if (unit != null) {
                assertEquals(unit.hp * 25 / unit.maxHp, unit.hpBar, "the hp bar of seat " + i);
            }
        }
        // Item 23 (a shot straight down) on a unit facing left: key 2 of a keypad keeps it down.
        Actor2 own = Entities.actors[seat];
        boolean touch = GameCanvas.isTouch;
        StartSupport.onRenderThread(() -> {
            own.side = 0;
            own.performAction(23, true, -1);
            GameCanvas.isTouch = false;
            GameCanvas.keysHeld[2] = true;
            own.handleInput();
            GameCanvas.keysHeld[2] = false;
            GameCanvas.isTouch = touch;
        });
        assertTrue(GameUtil.sin(own.angle) < 0, "the aim points down: " + own.angle);
    }

    @Test
    @Order(3)
    void theOtherPlayerLeavesTheBattle() throws Exception {
        StartSupport.onRenderThread(() -> GameScreen.sendAction());   // out of the battle before
        StartSupport.waitFor("the main menu", 10000, () -> GameCanvas.cScreen == MainMenu.instance);
        StartSupport.toMainMenu();
        StartSupport.onRenderThread(() -> new SelectServerAction((byte) 0, (byte) 3, "").run());
        StartSupport.waitFor("the room", 10000, () -> GameCanvas.cScreen == BattleLobby.instance && GameCanvas.inputSystem == null);
        int bot = ((PlayerData) BattleLobby.instance.players.elementAt(1)).activeLevel;
        StartSupport.onRenderThread(() -> ChatManager.getInstance().kickPlayer(bot));
        StartSupport.waitFor("the kick", 10000, () -> ((PlayerData) BattleLobby.instance.players.elementAt(1)).activeLevel == -1);
        RoomFlowsTest.Player other = new RoomFlowsTest.Player("leaver", false);
        try {
            other.send(8, new byte[] {0, 3, 0, 0});
            StartSupport.waitFor("the other player", 10000, () -> other.joined);
            other.send(16, new byte[] {1});
            StartSupport.waitFor("ready", 10000, () -> ((PlayerData) BattleLobby.instance.players.elementAt(1)).selected);
            StartSupport.onRenderThread(GameCanvas::clean);
            StartSupport.key(Keys.ENTER);             // Bắt đầu
            StartSupport.waitFor("the battle", 20000, () -> GameCanvas.cScreen == GameScreen.instance && GameCanvas.inputSystem == null
                    && Entities.isMyTurn());
            // The other player quits: its unit's end (100) plays and the result follows at once.
            other.send(42, new byte[0]);
            StartSupport.waitFor("the win", 5000, () -> Strings.winText().equals(GameScreen.statusText));
            // The slot grid comes after the return to the room, and stays.
            StartSupport.waitFor("the slots", 10000, () -> GameCanvas.cScreen == SlotGridScreen.instance);
            Thread.sleep(1000);
            assertSame(SlotGridScreen.instance, GameCanvas.cScreen);
        } finally {
            other.close();
        }
    }

    @Test
    @Order(4)
    void disconnectAfterTheBattle() throws Exception {
        // Back in the room, the battle's effect list is freed; the login form draws it.
        StartSupport.waitFor("the grid's way back", 20000, () -> SlotGridScreen.instance.rightCommand != null);
        StartSupport.key(Keys.F2);               // Trở về
        StartSupport.waitFor("the room", 10000, () -> GameCanvas.cScreen == BattleLobby.instance);
        StartSupport.onRenderThread(() -> { });   // the grid's last frame ends before the log below starts
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            StartSupport.onRenderThread(() -> new DisconnectAction().run());
            StartSupport.waitFor("the login form", 10000,
                    () -> GameCanvas.cScreen == LoginScreen.instance && !ServerConnection.getInstance().connected);
            Thread.sleep(1000);
        } finally {
            System.setErr(err);
        }
        assertTrue(!log.toString().contains("Exception"), log.toString());
    }
}
