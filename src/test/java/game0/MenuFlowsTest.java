package game0;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.main.DesktopLauncher;
import app.media.MidiPlayer;
import app.media.VolumeControl;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;

import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The main menu's shop, character, equipment, mission, gift code and options flows, in one run of
 * the program (as DesktopLauncher starts it) logged into the stand-in server. Each test opens its
 * screen the way the menu entry does and works it with the keys and the screen's own commands;
 * what the server answers is read back through Sync into the client's state.
 */
class MenuFlowsTest {
    private static Thread program;

    @BeforeAll
    static void logIn() throws Exception {
        StartSupport.startServer();
        program = new Thread(() -> new Lwjgl3Application(DesktopLauncher.game(), DesktopLauncher.configuration()), "program");
        // The window stays open to the end of the run: the program's own exit ends the VM.
        program.setDaemon(true);
        program.start();
        StartSupport.waitFor("the graphics setup", 30000,
                () -> GameCanvas.cScreen instanceof LoginScreen && LoginScreen.instance.state == 0);
        StartSupport.key(Keys.ENTER);
        StartSupport.waitFor("the volume setup", 5000, () -> LoginScreen.instance.state == 1);
        StartSupport.key(Keys.F1);
        StartSupport.skipIntro();
        StartSupport.logIn("shopper", "secret");
        StartSupport.waitFor("the main menu", 60000,
                () -> MainMenu.instance != null && GameCanvas.cScreen == MainMenu.instance && GameCanvas.inputSystem == null);
        // The inventory (101) ends the login's data chain.
        StartSupport.waitFor("the inventory", 10000, () -> EquipmentScreen.instance != null);
    }

    @AfterAll
    static void stop() {
        StartSupport.stopServer();
    }

    /** Back on the main menu with no dialog open, as each flow starts. */
    private static void toMainMenu() throws InterruptedException {
        StartSupport.onRenderThread(() -> {
            GameCanvas.clean();
            GameCanvas.scrollList.active = false;
            MainMenu.instance.show();
        });
    }

    private static void waitForDialog(String text) throws Exception {
        StartSupport.waitFor("the message " + text, 10000, () -> text.equals(dialog()));
    }

    private static String dialog() {
        try {
            return StartSupport.dialogText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void itemShopBuysWithThePlayersMoney() throws Exception {
        toMainMenu();
        // Community > shop, as MainMenu opens it.
        StartSupport.onRenderThread(() -> {
            if (ShopScreen2.instance == null) {
                ShopScreen2.instance = new ShopScreen2();
            }
            ShopScreen2.resetCounts();
            ShopScreen2.instance.show(MainMenu.instance);
        });
        assertSame(ShopScreen2.instance, GameCanvas.cScreen);
        // The panel slides in from the left edge and comes to rest.
        StartSupport.waitFor("the shop panel to slide in", 5000, () -> ShopScreen2.instance.offsetX == 0);

        StartSupport.key(Keys.RIGHT, Keys.RIGHT);
        assertEquals(2, ShopScreen2.selectedIndex());
        SlotRenderer item = ShopScreen2.selectedItem();
        assertTrue(item.x > 0 && item.y > 0, "the item has a price in xu and in lượng");
        long gold = TerrainMidlet.myInfo.gold;
        int owned = item.value;

        StartSupport.key(Keys.F2); // Mua: the quantity panel, 99
        assertTrue(ShopScreen2.instance.selecting);
        StartSupport.key(Keys.LEFT, Keys.LEFT, Keys.LEFT);
        int amount = ShopScreen2.amount;
        assertEquals(99 - 3 * item.tier, amount);
        StartSupport.key(Keys.F2); // Mua: which money
        StartSupport.waitFor("the payment popup", 5000, () -> GameCanvas.scrollList.active);
        assertEquals(Strings.editLabel(), ((MenuItem2) GameCanvas.scrollList.entries.elementAt(0)).label);
        StartSupport.key(Keys.ENTER); // Mua bằng xu
        StartSupport.waitFor("the purchase", 10000, () -> TerrainMidlet.myInfo.gold == gold - (long) item.x * amount);
        StartSupport.waitFor("the owned count", 5000, () -> item.value == owned + amount);
        assertFalse(ShopScreen2.instance.selecting);

        // Đóng closes the shop; the menu shows again.
        StartSupport.onRenderThread(GameCanvas::clean);
        StartSupport.key(Keys.ENTER);
        StartSupport.waitFor("the main menu", 5000, () -> GameCanvas.cScreen == MainMenu.instance);
    }

    @Test
    void characterIsBoughtThenChosen() throws Exception {
        toMainMenu();
        StartSupport.onRenderThread(() -> UpgradeScreen.instance.show(MainMenu.instance));
        for (int i = 0; i < 10 && (UpgradeScreen.locked[UpgradeScreen.selectedIndex] != 0
                || UpgradeScreen.upgradeLevels[UpgradeScreen.selectedIndex] <= 0); i++) {
            StartSupport.key(Keys.RIGHT);
        }
        int chosen = UpgradeScreen.selectedIndex;
        assertEquals(0, UpgradeScreen.locked[chosen], "a character for sale");
        long gold = TerrainMidlet.myInfo.gold;
        long price = UpgradeScreen.upgradeLevels[chosen];

        StartSupport.key(Keys.F2);
        if (GameCanvas.scrollList.active) {
            StartSupport.key(Keys.ENTER); // pay in xu
        }
        StartSupport.waitFor("the question", 5000, () -> GameCanvas.inputSystem != null);
        StartSupport.key(Keys.F1); // Có
        StartSupport.waitFor("the character bought", 10000, () -> UpgradeScreen.locked[chosen] == 1);
        StartSupport.waitFor("the price paid", 10000, () -> TerrainMidlet.myInfo.gold == gold - price);

        StartSupport.onRenderThread(GameCanvas::clean);
        StartSupport.key(Keys.F2); // the owned character's key chooses it
        StartSupport.waitFor("the character chosen", 10000, () -> TerrainMidlet.myInfo.typeId == chosen);
        assertSame(MainMenu.instance, GameCanvas.cScreen);
    }

    @Test
    void equipmentWearsTheChosenItem() throws Exception {
        toMainMenu();
        // Play > equipment: the screen made by the login's inventory (101) is loaded and shown.
        assertNotNull(EquipmentScreen.instance);
        StartSupport.onRenderThread(() -> {
            EquipmentScreen.instance.open();
            EquipmentScreen.instance.show(MainMenu.instance);
        });
        EquipmentScreen screen = EquipmentScreen.instance;
        PlayerData me = TerrainMidlet.myInfo;
        assertTrue(screen.items.size() > 0, "the inventory of the character is listed");
        int pick = -1;
        for (int i = 0; i < screen.items.size() && pick < 0; i++) {
            ItemInfo2 item = (ItemInfo2) screen.items.elementAt(i);
            if (me.primaryParts.parts[item.kind] == null || me.primaryParts.parts[item.kind].id != item.id) {
                pick = i;
            }
        }
        assertTrue(pick >= 0, "an item that is not worn");
        for (int i = 0; i < pick; i++) {
            StartSupport.key(Keys.RIGHT);
        }
        ItemInfo2 item = screen.selectedItem();
        assertEquals(pick, screen.items.indexOf(item));

        StartSupport.key(Keys.F2); // wear it
        assertEquals(item.id, screen.slotItemIds[item.kind]);
        assertEquals(item.id, me.primaryParts.parts[item.kind].id);

        StartSupport.key(Keys.ENTER); // leave: keep the change?
        StartSupport.waitFor("the question", 5000, () -> GameCanvas.inputSystem != null);
        StartSupport.key(Keys.F1); // Có: sent to the server, which answers the worn keys (-7)
        StartSupport.waitFor("the main menu", 5000, () -> GameCanvas.cScreen == MainMenu.instance);
        assertEquals(item.id, screen.savedIds[item.kind]);
        assertEquals(item.id, me.primaryParts.parts[item.kind].id);
    }

    @Test
    void missionRewardIsClaimed() throws Exception {
        toMainMenu();
        StartSupport.onRenderThread(() -> {
            if (TaskScreen.instance == null) {
                TaskScreen.instance = new TaskScreen();
            }
            ChatManager.getInstance().requestTasks((byte) 0, (byte) -1);
        });
        StartSupport.waitFor("the missions", 10000, () -> GameCanvas.cScreen == TaskScreen.instance);
        Task done = TaskScreen.instance.getSelectedTask();
        assertTrue(done.done, "the login mission is done");
        assertEquals(Strings.completeCommandText(), TaskScreen.instance.centerCommand.label);
        assertNotNull(TaskScreen.instance.leftCommand, "the way back stays");
        long gold = TerrainMidlet.myInfo.gold;

        StartSupport.key(Keys.ENTER);
        StartSupport.waitFor("the reward", 10000, () -> TerrainMidlet.myInfo.gold > gold);
        StartSupport.waitFor("the list again", 10000, () -> !TaskScreen.instance.getSelectedTask().done);
        assertEquals(null, TaskScreen.instance.centerCommand);

        StartSupport.onRenderThread(GameCanvas::clean);
        StartSupport.key(Keys.F1);
        StartSupport.waitFor("the main menu", 5000, () -> GameCanvas.cScreen == MainMenu.instance);
    }

    @Test
    void giftCodeFromTheEventsList() throws Exception {
        toMainMenu();
        StartSupport.onRenderThread(() -> ChatManager.getInstance().requestMailbox());
        StartSupport.waitFor("the events", 10000, () -> GameCanvas.cScreen == RewardScreen.instance);
        long gold = TerrainMidlet.myInfo.gold;

        StartSupport.key(Keys.F1); // Nhập giftcode
        StartSupport.waitFor("the code input", 5000, () -> GameCanvas.inputSystem == GameCanvas.fromInput);
        StartSupport.type("tanthu");
        StartSupport.key(Keys.ENTER);
        StartSupport.waitFor("the gift", 10000, () -> TerrainMidlet.myInfo.gold == gold + 10000);
        waitForDialog("Nhận 10 000 xu.");
    }

    @Test
    void optionsSoundReachesThePlayers() throws Exception {
        toMainMenu();
        StartSupport.onRenderThread(() -> {
            if (OptionsScreen.instance == null) {
                OptionsScreen.instance = new OptionsScreen();
            }
            OptionsScreen.instance.show();
        });
        Field field = SoundManager.class.getDeclaredField("players");
        field.setAccessible(true);
        MidiPlayer fire = ((MidiPlayer[]) field.get(null))[0];
        assertNotNull(fire, "the fire sound is loaded");
        Field levelField = fire.getClass().getDeclaredField("level");
        levelField.setAccessible(true);
        ((VolumeControl) fire.getControl("VolumeControl")).setLevel(7);

        // Row 0 is the sound: all the way down mutes, and a muted sound leaves the player alone.
        for (int i = 0; i < 11; i++) {
            StartSupport.key(Keys.LEFT);
        }
        assertEquals(0, GameUtil.loadFirstByte("sound"));
        SoundManager.play(0);
        assertEquals(7, levelField.getInt(fire));

        StartSupport.key(Keys.RIGHT);
        assertEquals(10, GameUtil.loadFirstByte("sound"));
        SoundManager.play(0);
        assertEquals(100, levelField.getInt(fire));
    }
}
