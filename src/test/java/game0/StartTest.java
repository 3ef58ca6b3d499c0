package game0;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.DisplayHolder;
import app.main.GameScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Pixmap;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tuat.GdxBatch;

/**
 * The start, as DesktopLauncher sets it going: splash, first-run setup (saved), the login form
 * (an empty user name gets the game's message), the server list from the setting, connect, login
 * and the data chain against the stand-in server, the main menu painted; the menu button lists
 * the hosted MIDlets and switching to one shows its canvas; the game menu logs out.
 */
class StartTest {

    @BeforeAll
    static void server() throws Exception {
        StartSupport.startServer();
    }

    @AfterAll
    static void stop() {
        StartSupport.stopServer();
    }

    @Test
    void startReachesTheMainMenu() throws Exception {
        StartSupport.runProgram(() -> {
            StartSupport.waitFor("the splash", 20000, () -> GameCanvas.cScreen instanceof SplashScreen);
            StartSupport.waitFor("the graphics setup", 20000,
                    () -> GameCanvas.cScreen instanceof LoginScreen && LoginScreen.instance.state == 0);
            StartSupport.key(Keys.ENTER);
            StartSupport.waitFor("the volume setup", 5000, () -> LoginScreen.instance.state == 1);
            StartSupport.key(Keys.F1);
            StartSupport.waitFor("the saved setup", 5000, () -> GameUtil.loadFirstByte("cfgDone") == 1);
            assertEquals(LoginScreen.soundVolume, GameUtil.loadFirstByte("sound"));

            StartSupport.skipIntro();
            StartSupport.key(Keys.ENTER);
            StartSupport.waitFor("the empty user name message", 5000, () -> GameCanvas.inputSystem != null);
            assertEquals(Strings.emptyUsernameText(), StartSupport.dialogText());
            StartSupport.key(Keys.ENTER);
            StartSupport.waitFor("the message to close", 5000, () -> GameCanvas.inputSystem == null);

            StartSupport.logIn("starter", "secret");
            assertArrayEquals(new String[] {StartSupport.SERVER_NAME}, PathWalker.mapTitles);
            assertEquals(StartSupport.port, PathWalker.mapLevels[0]);
            StartSupport.waitFor("the main menu", 60000,
                    () -> MainMenu.instance != null && GameCanvas.cScreen == MainMenu.instance && GameCanvas.inputSystem == null);
            assertTrue(ServerConnection.getInstance().connected);
            assertEquals("starter", TerrainMidlet.myInfo.name);

            Pixmap[] frame = {null};
            StartSupport.onRenderThread(() -> {
                GameScreen.instance.renderFrame();
                GdxBatch.endFrame();
                frame[0] = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
            });
            Set<Integer> colours = new HashSet<Integer>();
            for (int y = 0; y < frame[0].getHeight(); y += 4) {
                for (int x = 0; x < frame[0].getWidth(); x += 4) {
                    colours.add(frame[0].getPixel(x, y) >>> 8);
                }
            }
            int centre = frame[0].getPixel(frame[0].getWidth() / 2, frame[0].getHeight() / 2) >>> 8;
            frame[0].dispose();
            assertTrue(colours.size() > 4, "the main menu is painted: " + colours.size() + " colours");
            assertTrue(centre != 0x64CFFD && centre != 0, "the menu panel covers the middle of the window");

            // The menu button (top right) opens the row of hosted MIDlets; the first is game0.
            int width = DisplayHolder.getWidth();
            int childX = (width - (GameScreen.MENU_BUTTON_SIZE - 10)) / 2 + 10;
            GameScreen.currentMidlet = -1;
            StartSupport.tap(width - GameScreen.MENU_BUTTON_SIZE / 2, GameScreen.MENU_BUTTON_SIZE / 2);
            assertTrue(GameScreen.instance.menuButton.containsTouch(childX, 70), "the MIDlet row is open");
            StartSupport.tap(childX, 70);
            assertEquals(0, GameScreen.currentMidlet);
            assertSame(TerrainMidlet.gameCanvas, DisplayHolder.getCurrentScreen());

            // Both soft keys together open the game menu, which stays open; its entry disconnects
            // back to the login form.
            StartSupport.onRenderThread(() -> {
                Gdx.input.getInputProcessor().keyDown(Keys.F1);
                Gdx.input.getInputProcessor().keyDown(Keys.F2);
                Gdx.input.getInputProcessor().keyUp(Keys.F2);
                Gdx.input.getInputProcessor().keyUp(Keys.F1);
            });
            StartSupport.waitFor("the game menu", 5000, () -> GameCanvas.scrollList.active);
            Thread.sleep(500);
            assertTrue(GameCanvas.scrollList.active, "the game menu stays open");
            StartSupport.key(Keys.ENTER);
            StartSupport.waitFor("the login form, disconnected", 10000,
                    () -> GameCanvas.cScreen == LoginScreen.instance && !ServerConnection.getInstance().connected);
        });
    }
}
