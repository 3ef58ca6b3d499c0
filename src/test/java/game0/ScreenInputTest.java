package game0;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.main.GameScreen;
import app.render.Renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Pixmap;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Graphics;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tuat.GdxBatch;

/**
 * The screen framework as the program runs it, on its login form (no server needed): keys from
 * the window go through GameCanvas's key dispatch to the current screen's soft-key commands or
 * to the open dialog, typed keys into the focused text field (MenuPanel), and GameCanvas's dialog
 * helpers run their commands; the server list comes from the game0.servers setting.
 */
class ScreenInputTest {
    private static final CountDownLatch started = new CountDownLatch(1);
    private static final CountDownLatch finished = new CountDownLatch(1);
    private static Thread program;

    @BeforeAll
    static void start() throws Exception {
        app.platform.StorageConfig.rootDir = "target/test-rms/input-" + System.nanoTime();
        Throwable[] failure = {null};
        program = new Thread(() -> {
            try {
                StartSupport.runProgram(() -> {
                    StartSupport.waitFor("the graphics setup", 20000,
                            () -> GameCanvas.cScreen instanceof LoginScreen && LoginScreen.instance.state == 0);
                    StartSupport.key(Keys.ENTER);
                    StartSupport.waitFor("the volume setup", 5000, () -> LoginScreen.instance.state == 1);
                    StartSupport.key(Keys.F1);
                    StartSupport.skipIntro();
                    started.countDown();
                    finished.await();
                });
            } catch (Throwable t) {
                failure[0] = t;
                started.countDown();
            }
        }, "program");
        program.start();
        started.await();
        if (failure[0] != null) {
            throw new AssertionError("the program did not reach the login form", failure[0]);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        finished.countDown();
        program.join(20000);
    }

    @AfterEach
    void closeDialog() throws Exception {
        GameCanvas.clean();
        Thread.sleep(100);
    }

    /** An action that counts its runs. */
    private static final class Counter implements Action {
        int runs;

        public void run() {
            ++runs;
        }
    }

    /** The game loop runs commands on its next tick: waits a while for the value, then asserts it. */
    private static void expect(Object expected, Value actual, String what) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (!java.util.Objects.equals(expected, actual.get()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(expected, actual.get(), what);
    }

    private interface Value {
        Object get() throws Exception;
    }

    private static MenuPanel userField() {
        return LoginScreen.instance.leftPanel;
    }

    @Test
    void keysTypeIntoTheFieldAndSoftKeysRunTheScreensCommands() throws Exception {
        assertEquals(0, LoginScreen.instance.selected);
        userField().setText("");
        StartSupport.type("ab1");
        assertEquals("ab1", userField().getText(), "typed letters and digits go to the focused field");
        StartSupport.key(Keys.BACKSPACE);
        assertEquals("ab", userField().getText(), "backspace deletes the last character");
        userField().setText("x".repeat(99));
        StartSupport.type("yz");
        assertEquals("x".repeat(99) + "y", userField().getText(), "the field holds 100 characters");
        userField().setText("ab");
        assertSame(userField().command, LoginScreen.instance.rightCommand);
        StartSupport.key(Keys.F2);
        expect("a", () -> userField().getText(), "the right soft key runs the screen's right command");

        // A tap on the right third of the command bar runs the right command once.
        userField().setText("abc");
        StartSupport.tap(GameCanvas.screenWidth - GameCanvas.screenWidth / 6, GameCanvas.screenHeight - BaseScreen.barHeight / 2);
        expect("ab", () -> userField().getText(), "one tap, one command");
        assertSame(LoginScreen.instance, GameCanvas.cScreen);
        assertNull(GameCanvas.inputSystem, "the centre command (log in) did not run");
    }

    @Test
    void passwordFieldShowsStarsForItsText() throws Exception {
        MenuPanel password = LoginScreen.instance.rightPanel;
        int[][] shown = new int[3][];
        String[] texts = {"abc", "xyz", "abcd"};
        StartSupport.onRenderThread(() -> {
            for (int i = 0; i < texts.length; i++) {
                password.setText(texts[i]);
                shown[i] = rendered(password.x + 3, password.y + 2, password.width - 6, password.height - 4);
            }
            password.setText("");
        });
        assertArrayEquals(shown[0], shown[1], "two texts of one length show alike");
        assertFalse(java.util.Arrays.equals(shown[0], shown[2]), "one character more shows one star more");
    }

    @Test
    void popupsAndDialogsDrawOverTheScreenAlone() throws Exception {
        Vector<MenuItem2> items = new Vector<>();
        items.addElement(new MenuItem2("Thoát", new Counter()));
        MenuItem2 left = LoginScreen.instance.leftCommand;
        String label = left.label;
        int[][] bar = new int[2][];
        StartSupport.onRenderThread(() -> {
            GameCanvas.scrollList.open(items, 0);
            for (int i = 0; i < 2; i++) {
                left.label = i == 0 ? label : "";
                bar[i] = rendered(0, GameCanvas.screenHeight - BaseScreen.barHeight, GameCanvas.screenWidth / 3, BaseScreen.barHeight);
            }
            left.label = label;
            GameCanvas.scrollList.active = false;
        });
        assertArrayEquals(bar[1], bar[0], "under an open popup list the screen's soft-key label is not drawn");

        // A screen whose paint leaves a narrow clip set (as the event shop's does): the amount form shows whole.
        BaseScreen login = GameCanvas.cScreen;
        BaseScreen clipped = new BaseScreen() {
            public void paint(Graphics g) {
                login.paint(g);
                g.setClip(GameCanvas.halfWidth - 85, 0, 170, GameCanvas.screenHeight);
            }
        };
        GameCanvas.fromInput.open("Số lượng:", new Counter(), new Counter(), 1);
        GameCanvas.inputSystem = GameCanvas.fromInput;
        MenuPanel box = GameCanvas.fromInput.list;
        int[][] shown = new int[2][];
        StartSupport.onRenderThread(() -> {
            shown[0] = rendered(box.x + 10, box.y + 2, 60, box.height - 4);
            GameCanvas.cScreen = clipped;
            shown[1] = rendered(box.x + 10, box.y + 2, 60, box.height - 4);
            GameCanvas.cScreen = login;
        });
        assertArrayEquals(shown[0], shown[1], "the dialog's input box is drawn outside the clip the screen left");
    }

    /** Renders a frame and reads back a block of canvas points from it (on the render thread). */
    private static int[] rendered(int x, int y, int w, int h) {
        GameScreen.instance.renderFrame();
        GdxBatch.endFrame();
        Pixmap frame = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
        int[] out = region(frame, x, y, w, h);
        frame.dispose();
        return out;
    }

    /** The colours of a block of canvas points in a frame read back from the window. */
    private static int[] region(Pixmap frame, int x, int y, int w, int h) {
        int[] out = new int[w * h];
        for (int py = 0; py < h; py++) {
            for (int px = 0; px < w; px++) {
                int sx = (int) ((x + px + 0.5f) / Renderer.uiScale);
                int sy = (int) ((y + py + 0.5f) / Renderer.uiScale) + Renderer.getSafeInsetTop();
                out[py * w + px] = frame.getPixel(sx, frame.getHeight() - 1 - sy) >>> 8;
            }
        }
        return out;
    }

    @Test
    void anOpenDialogTakesTheKeysFromTheScreen() throws Exception {
        userField().setText("ab");
        // OK closes the dialog before its action runs, so the action can open the next one.
        Action next = () -> GameCanvas.showDialog("Đang tải");
        GameCanvas.showOkDialog("Xong", next);
        StartSupport.type("z");
        StartSupport.key(Keys.ENTER);
        expect("Đang tải", StartSupport::dialogText, "the next dialog is open");

        // A dialog without commands: no key closes it, and the screen's commands don't run.
        StartSupport.key(Keys.ENTER, Keys.F1, Keys.F2);
        assertEquals("Đang tải", StartSupport.dialogText());
        assertEquals("ab", userField().getText(), "neither typing nor the screen's soft keys reach the field");
        StartSupport.key(Keys.DOWN);
        assertEquals(0, LoginScreen.instance.selected, "the screen's update does not run under a dialog");
        BaseScreen.resetKeys();
    }

    @Test
    void aKeyThatConfirmsIsNotHeldForTheScreen() throws Exception {
        Counter chosen = new Counter();
        Vector<MenuItem2> items = new Vector<>();
        items.addElement(new MenuItem2("Vật phẩm", chosen));
        StartSupport.onRenderThread(() -> GameCanvas.scrollList.open(items, 0));
        holdingEnter(() -> expect(1, () -> chosen.runs, "the popup list's entry"));
        Counter ok = new Counter();
        GameCanvas.showOkDialog("Xong", ok);
        holdingEnter(() -> expect(1, () -> ok.runs, "the dialog's OK"));
    }

    /** Runs steps with Enter held down; the press they spend must not stay held (in battle it would fire). */
    private static void holdingEnter(StartSupport.Steps steps) throws Exception {
        StartSupport.onRenderThread(() -> Gdx.input.getInputProcessor().keyDown(Keys.ENTER));
        try {
            steps.run();
            Thread.sleep(200);
            assertFalse(GameCanvas.keysHeld[5], "the spent press is not held for the screen");
        } finally {
            StartSupport.onRenderThread(() -> Gdx.input.getInputProcessor().keyUp(Keys.ENTER));
        }
    }

    @Test
    void choiceDialogsRunTheChosenAction() throws Exception {
        Counter yes = new Counter();
        Counter no = new Counter();
        GameCanvas.showChoiceDialog("Chơi tiếp?", yes, no);
        StartSupport.key(Keys.F2);
        expect(1, () -> no.runs, "right says no");
        assertEquals(0, yes.runs);
        StartSupport.key(Keys.F1);
        StartSupport.key(Keys.ENTER);
        expect(2, () -> yes.runs, "left and centre both say yes");
        assertEquals(1, no.runs);

        // sendYesNo: no only closes the dialog, yes runs the action.
        Counter confirm = new Counter();
        GameCanvas.sendYesNo("Thoát?", confirm);
        StartSupport.key(Keys.F2);
        expect(null, () -> GameCanvas.inputSystem, "no closes the dialog");
        assertEquals(0, confirm.runs);
        GameCanvas.sendYesNo("Thoát?", confirm);
        StartSupport.key(Keys.F1);
        expect(1, () -> confirm.runs, "yes runs the action");
    }

    @Test
    void numberEntryTakesDigitsOnly() throws Exception {
        String user = userField().getText();
        Counter ok = new Counter();
        Counter cancel = new Counter();
        GameCanvas.fromInput.open("Lực bắn", ok, cancel, 1);
        GameCanvas.inputSystem = GameCanvas.fromInput;
        StartSupport.type("1a2b3");
        assertEquals("123", GameCanvas.fromInput.list.getText());
        StartSupport.key(Keys.BACKSPACE);
        assertEquals("12", GameCanvas.fromInput.list.getText());
        StartSupport.key(Keys.F2);
        expect("1", () -> GameCanvas.fromInput.list.getText(), "the right soft key deletes");
        assertEquals(user, userField().getText(), "the screen's field is left alone");
        StartSupport.key(Keys.ENTER);
        expect(1, () -> ok.runs, "OK");
        StartSupport.key(Keys.F1);
        expect(1, () -> cancel.runs, "cancel");

        // Free text (mode 0) takes letters too.
        GameCanvas.fromInput.open("Mã quà tặng", ok, cancel, 0);
        StartSupport.type("a1");
        assertEquals("a1", GameCanvas.fromInput.list.getText());
    }

    @Test
    void leftOnTheFirstPageOfAListAsksForNoPage() throws Exception {
        ItemListScreen list = new ItemListScreen();
        list.showList(1, new Vector<PlayerData>());
        list.currentPage = 0;
        StartSupport.onRenderThread(() -> {
            GameCanvas.inputKey[4] = true;
            list.update();
        });
        assertNull(GameCanvas.inputSystem, "no page -1 is asked for, so no loading dialog");
    }

    @Test
    void serverListComesFromTheSetting() throws Exception {
        String before = System.getProperty("game0.servers");
        try {
            System.setProperty("game0.servers",
                    "Máy chủ: Một:127.0.0.1:20001, Hai:localhost:20002,,chỉ tên,x:20004,Ba:127.0.0.1:20003");
            GameUtil.saveByte("mcntn_data", 1);
            TerrainMidlet.loadResources();
            assertArrayEquals(new String[] {"Máy chủ: Một", "Hai", "Ba"}, PathWalker.mapTitles,
                    "names may hold ':'; blank and incomplete entries are skipped");
            assertArrayEquals(new String[] {"127.0.0.1", "localhost", "127.0.0.1"}, PathWalker.mapFileNames);
            assertArrayEquals(new short[] {20001, 20002, 20003}, PathWalker.mapLevels);
            assertEquals("localhost", TerrainMidlet.serverHost, "the saved choice");
            assertEquals(20002, TerrainMidlet.serverPort);

            GameUtil.saveByte("mcntn_data", 3);
            TerrainMidlet.loadResources();
            assertEquals(20001, TerrainMidlet.serverPort, "a saved choice past the list falls back to the first");

            System.clearProperty("game0.servers");
            TerrainMidlet.loadResources();
            String env = System.getenv("GAME0_SERVERS");
            String first = (env != null && env.length() > 0 ? env : TerrainMidlet.DEFAULT_SERVERS).split(",")[0].trim();
            assertTrue(first.startsWith(PathWalker.mapTitles[0] + ":"), "with no setting, the default list");
            assertEquals(Integer.parseInt(first.substring(first.lastIndexOf(':') + 1)), TerrainMidlet.serverPort);
        } finally {
            if (before != null) {
                System.setProperty("game0.servers", before);
            }
        }
    }
}
