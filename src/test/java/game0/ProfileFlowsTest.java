package game0;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.main.DesktopLauncher;

import java.util.Vector;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The own profile (Personal > "BẢN THÂN") against the stand-in: it shows the player's own values,
 * stat points go to two stats through its keys and come back from the server, and its menu renames
 * the player (a 3-letter name is refused). The program runs in a portrait window (the setting
 * game0.portrait), whose on-screen OK key takes the first setup step.
 */
class ProfileFlowsTest {

    @BeforeAll
    static void logIn() throws Exception {
        StartSupport.startServer();
        System.setProperty("game0.portrait", "true");
        Thread program = new Thread(() -> new Lwjgl3Application(DesktopLauncher.game(), DesktopLauncher.configuration()), "program");
        program.setDaemon(true);
        program.start();
        StartSupport.waitFor("the graphics setup", 30000,
                () -> GameCanvas.cScreen instanceof LoginScreen && LoginScreen.instance.state == 0);
        StartSupport.onRenderThread(() -> {
            // the overlay's OK key, bottom right of the 480x800 window
            Gdx.input.getInputProcessor().touchDown(420, 745, 0, Buttons.LEFT);
            Gdx.input.getInputProcessor().touchUp(420, 745, 0, Buttons.LEFT);
        });
        StartSupport.waitFor("the volume setup", 5000, () -> LoginScreen.instance.state == 1);
        StartSupport.key(Keys.F1);
        StartSupport.skipIntro();
        StartSupport.logIn("profiler", "secret");
        StartSupport.waitFor("the inventory", 60000, () -> EquipmentScreen.instance != null && GameCanvas.cScreen == MainMenu.instance);
    }

    @AfterAll
    static void stop() {
        StartSupport.stopServer();
    }

    /** The profile as the menu entry opens it. */
    private static void openProfile() throws InterruptedException {
        StartSupport.onRenderThread(() -> {
            GameCanvas.clean();
            MainMenu.instance.show();
            MainMenu.ownProfilePending = true;
            ChatManager.getInstance().requestProfile(TerrainMidlet.myInfo.activeLevel);
        });
        StartSupport.waitFor("the profile", 10000, () -> GameCanvas.cScreen == ProfileScreen.instance && GameCanvas.inputSystem == null);
    }

    /*
     * The game thread takes a soft key on its next tick, typed keys go at once to the open entry:
     * each step waits until the game has taken the key before it, even when a tick comes late.
     */
    private static void entryOpen() {
        StartSupport.waitFor("the entry", 5000, () -> GameCanvas.inputSystem == GameCanvas.fromInput);
    }

    private static void closed() {
        StartSupport.waitFor("the entry or dialog to close", 5000, () -> GameCanvas.inputSystem == null);
    }

    /** Menu > Đổi tên. */
    private static void renameEntry() throws InterruptedException {
        StartSupport.key(Keys.F2);
        StartSupport.waitFor("the menu", 5000, () -> GameCanvas.scrollList.active);
        StartSupport.key(Keys.ENTER);
        entryOpen();
    }

    @Test
    void profileShowsOwnValuesAndTakesStatPoints() throws Exception {
        openProfile();
        ProfileScreen p = ProfileScreen.instance;
        assertEquals(1, p.totalExp, "the level");
        assertEquals(PlayerData.labels[TerrainMidlet.myInfo.levelIndex], p.rank);
        assertEquals(TerrainMidlet.myInfo.gold, p.currentExp);
        long points = TerrainMidlet.myInfo.deadline;
        long first = TerrainMidlet.myInfo.baseValues[0];
        long second = TerrainMidlet.myInfo.baseValues[1];

        StartSupport.key(Keys.F1); // Cộng điểm
        entryOpen();
        StartSupport.type("2");
        StartSupport.key(Keys.ENTER, Keys.F1);
        closed();
        StartSupport.key(Keys.DOWN, Keys.F1);
        entryOpen();
        StartSupport.type("1");
        StartSupport.key(Keys.ENTER, Keys.F1);
        closed();
        assertEquals(points - 3, TerrainMidlet.myInfo.deadline);
        StartSupport.key(Keys.ENTER); // Lưu: 98, answered by 99
        StartSupport.waitFor("the new stats", 10000,
                () -> TerrainMidlet.myInfo.baseValues[0] == first + 2 && TerrainMidlet.myInfo.baseValues[1] == second + 1);
        assertEquals(points - 3, TerrainMidlet.myInfo.deadline);
    }

    @Test
    void profileMenuRenames() throws Exception {
        openProfile();
        renameEntry();
        StartSupport.type("abc");
        StartSupport.key(Keys.ENTER);
        StartSupport.waitFor("the refusal", 5000, () -> GameCanvas.inputSystem == GameCanvas.dialogSystem);
        assertEquals(Strings.tooShortMessage(), StartSupport.dialogText());
        StartSupport.key(Keys.ENTER);
        closed();
        renameEntry();
        StartSupport.type("renamed");
        StartSupport.key(Keys.ENTER);
        StartSupport.waitFor("the new name", 10000, () -> "renamed".equals(TerrainMidlet.myInfo.name));
    }

    /** The quest list (103) holds none for the player's character: the panel opens, and its left key closes it. */
    @Test
    void questPanelWithNoQuestOpensAndCloses() throws Exception {
        StartSupport.onRenderThread(() -> {
            GameCanvas.clean();
            MainMenu.instance.show();
            QuestScreen.instance.setQuests(new Vector());
            MainMenu.instance.openHelp();
        });
        assertEquals(QuestScreen.instance, GameCanvas.cScreen);
        StartSupport.key(Keys.F1);
        StartSupport.waitFor("the main menu", 5000, () -> GameCanvas.cScreen == MainMenu.instance);
    }
}
