package game0;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.main.DesktopLauncher;
import app.media.MidiPlayer;
import app.media.VolumeControl;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The main menu's flows (item shop, market, event shop, characters, equipment, inventory,
 * missions, gift code, ranking, clans, password, SMS purchase, the options' sound) in one run of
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
        // The inventory (101) ends the login's data chain: its screen is made, then its items set.
        StartSupport.waitFor("the inventory", 10000, () -> EquipmentScreen.instance != null && EquipmentScreen.allItems.size() > 0);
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
        assertTrue(item.priceMoney > 0 && item.priceGold > 0, "the item has a price in xu and in lượng");
        long gold = TerrainMidlet.myInfo.gold;
        int owned = item.value;

        StartSupport.key(Keys.F2); // Mua: the quantity panel, 99
        assertTrue(ShopScreen2.instance.selecting);
        StartSupport.key(Keys.LEFT, Keys.LEFT, Keys.LEFT);
        int amount = ShopScreen2.amount;
        // each LEFT takes one step of the item's size off 99 (a press lost to a busy machine only shortens the walk)
        assertTrue(amount < 99 && amount >= 99 - 3 * item.tier && (99 - amount) % item.tier == 0, "amount " + amount);
        StartSupport.key(Keys.F2); // Mua: which money
        StartSupport.waitFor("the payment popup", 5000, () -> GameCanvas.scrollList.active);
        assertEquals(Strings.editLabel(), ((MenuItem2) GameCanvas.scrollList.entries.elementAt(0)).label);
        StartSupport.key(Keys.ENTER); // Mua bằng xu
        StartSupport.waitFor("the purchase", 10000, () -> TerrainMidlet.myInfo.gold == gold - (long) item.priceMoney * amount);
        StartSupport.waitFor("the owned count", 5000, () -> item.value == owned + amount);
        assertFalse(ShopScreen2.instance.selecting);

        // Priced in lượng only (no xu price), it is bought with lượng at once.
        StartSupport.waitFor("the message", 5000, () -> GameCanvas.inputSystem != null);
        StartSupport.onRenderThread(GameCanvas::clean);
        int xu = item.priceMoney;
        item.priceMoney = -1;
        try {
            int had = item.value;
            StartSupport.key(Keys.F2); // Mua: the quantity panel
            while (ShopScreen2.amount * item.priceGold > TerrainMidlet.myInfo.cost && ShopScreen2.amount > item.tier) {
                StartSupport.key(Keys.LEFT);
            }
            int luong = ShopScreen2.amount;
            StartSupport.key(Keys.F2); // Mua: with lượng
            StartSupport.waitFor("the lượng purchase", 10000, () -> item.value == had + luong);
        } finally {
            item.priceMoney = xu;
        }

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
        StartSupport.waitFor("the main menu", 5000, () -> GameCanvas.cScreen == MainMenu.instance);
    }

    @Test
    void equipmentWearsTheChosenItem() throws Exception {
        toMainMenu();
        // Play > equipment: the screen made by the login's inventory (101) is loaded and shown.
        assertNotNull(EquipmentScreen.instance);
        // The inventory holds the first character's items: that character is chosen (69).
        if (TerrainMidlet.myInfo.typeId != 0) {
            StartSupport.onRenderThread(() -> ChatManager.getInstance().sendTarget(0));
            StartSupport.waitFor("the first character", 10000, () -> TerrainMidlet.myInfo.typeId == 0);
            toMainMenu();
        }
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
        // the new list is set before its command (on the reader thread)
        StartSupport.waitFor("the list again, with no claim", 10000,
                () -> !TaskScreen.instance.getSelectedTask().done && TaskScreen.instance.centerCommand == null);
        waitForDialog("Nhận 1000 xu."); // the reward's text stays over the new list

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

    /** Community > market, as MainMenu asks for it, from the main menu. */
    private static ItemListPanel openMarket() throws Exception {
        toMainMenu();
        StartSupport.onRenderThread(() -> ChatManager.getInstance().requestBoard((byte) 0, (byte) -1, -1L, -1L));
        // The screen shows, then builds its commands: an item on sale offers its quantity (Thông tin).
        StartSupport.waitFor("the market with its Thông tin", 10000, () -> ItemListPanel.current != null
                && GameCanvas.cScreen == ItemListPanel.current && ItemListPanel.current.leftCommand != null);
        return ItemListPanel.current;
    }

    @Test
    void marketBuysWithThePlayersMoney() throws Exception {
        ItemInfo2 item = openMarket().getSelectedItem();
        assertTrue(item.price > 0 && item.maxMp > 0, "the item has a price in xu and in lượng");
        long gold = TerrainMidlet.myInfo.gold;

        StartSupport.key(Keys.ENTER); // Menu: which money
        StartSupport.waitFor("the payment popup", 5000, () -> GameCanvas.scrollList.active);
        StartSupport.key(Keys.ENTER); // the first: xu
        StartSupport.waitFor("the purchase", 10000, () -> TerrainMidlet.myInfo.gold == gold - item.price);
        waitForDialog("Đã mua " + item.name + ".");
    }

    @Test
    void marketTapSelectsTheTappedItem() throws Exception {
        ItemListPanel market = openMarket();
        assertTrue(GameCanvas.isTouch && market.visibleItems.size() > 4, "a second row of 40 px cells");
        // The first item is selected; a tap on the first cell of the second row selects the fifth item.
        StartSupport.tap(market.posX + 28, market.posY + 80);
        StartSupport.waitFor("the tapped item", 5000, () -> market.getSelectedItem() == market.visibleItems.elementAt(4));
        assertFalse(GameCanvas.scrollList.active, "no payment popup for the first item");
    }

    @Test
    void eventShopExchangesPoints() throws Exception {
        toMainMenu();
        // Community > SU KIEN, as MainMenu asks for it.
        StartSupport.onRenderThread(() -> ChatManager.getInstance().requestBoard((byte) 3, (byte) -1, -1L, -1L));
        // The screen shows, then sets its keys (Đổi).
        StartSupport.waitFor("the event shop", 10000, () -> ShopScreen.instance != null && GameCanvas.cScreen == ShopScreen.instance
                && ShopScreen.instance.leftCommand != null);
        int points = ShopScreen.instance.points;
        ItemInfo2 item = ShopScreen.instance.getSelectedItem();
        assertTrue(points >= item.maxHp, "enough points for the first item");
        long gold = TerrainMidlet.myInfo.gold;

        StartSupport.key(Keys.F1); // Đổi: how many
        StartSupport.waitFor("the amount input", 5000, () -> GameCanvas.inputSystem == GameCanvas.fromInput);
        StartSupport.key(Keys.ENTER);
        StartSupport.waitFor("the points spent", 10000, () -> ShopScreen.instance.points == points - item.maxHp);
        StartSupport.waitFor("the gift", 10000, () -> TerrainMidlet.myInfo.gold > gold);
    }

    @Test
    void eventShopWithoutItemsOffersNoExchange() throws Exception {
        toMainMenu();
        // An event shop (-3 mode 3) that lists no item, as Sync shows it.
        RuntimeException[] thrown = new RuntimeException[1];
        StartSupport.onRenderThread(() -> {
            try {
                if (ShopScreen.instance == null) {
                    ShopScreen.instance = new ShopScreen();
                }
                ShopScreen.instance.setItems(new Vector());
                ShopScreen.instance.show(MainMenu.instance);
            } catch (RuntimeException e) {
                thrown[0] = e;
            }
        });
        assertNull(thrown[0], "the empty shop shows");
        assertSame(ShopScreen.instance, GameCanvas.cScreen);
        assertNull(ShopScreen.instance.selectedItem);
        assertNull(ShopScreen.instance.leftCommand, "nothing to exchange");
        StartSupport.key(Keys.RIGHT, Keys.LEFT, Keys.DOWN);
        StartSupport.key(Keys.F2); // Đóng
        StartSupport.waitFor("the main menu", 5000, () -> GameCanvas.cScreen == MainMenu.instance);
    }

    @Test
    void rankingOfACategory() throws Exception {
        toMainMenu();
        assertNotNull(MainMenu.itemGroups[7], "the categories came with the login");
        StartSupport.onRenderThread(() -> ChatManager.getInstance().requestTopList((byte) 1, 0));
        StartSupport.waitFor("the ranking", 10000, () -> ItemListScreen.instance != null && GameCanvas.cScreen == ItemListScreen.instance
                && ItemListScreen.instance.mode == -1);
        assertTrue(ItemListScreen.instance.items.size() > 0, "ranked players");
        StartSupport.key(Keys.ENTER); // Chọn closes the list
        StartSupport.waitFor("the main menu", 5000, () -> GameCanvas.cScreen == MainMenu.instance);
    }

    @Test
    void clanListThenMembers() throws Exception {
        toMainMenu();
        // Personal > clans, as MainMenu asks for them.
        StartSupport.onRenderThread(() -> {
            LevelListScreen.loaded = false;
            ChatManager.getInstance().requestLevels((byte) 0);
        });
        // The list shows, then its clans are set (116, on the reader thread).
        StartSupport.waitFor("the clans listed", 10000, () -> LevelListScreen.activeScreen != null
                && GameCanvas.cScreen == LevelListScreen.activeScreen && LevelListScreen.activeScreen.levels.size() > 0);
        StartSupport.key(Keys.F1); // the chosen clan
        StartSupport.waitFor("the clan", 10000,
                () -> GameCanvas.cScreen == LevelListScreen.pendingScreen && LevelListScreen.pendingScreen.leftCommand != null);
        // Its member's time (0 s left) reads zero once that second has passed.
        LevelListScreen clan = LevelListScreen.pendingScreen;
        StartSupport.waitFor("the member's time at zero", 5000, () -> ((long[]) StartSupport.field(clan, "lastTimes"))[0] == 0L
                && GameUtil.formatTime(0).equals(((String[]) StartSupport.field(clan, "timeTexts"))[0]));
        StartSupport.key(Keys.F1); // its members
        StartSupport.waitFor("the members", 10000, () -> GameCanvas.cScreen == ItemListScreen.instance && ItemListScreen.instance.mode == 5);
        assertTrue(ItemListScreen.instance.items.size() > 0, "members listed");
    }

    @Test
    void passwordIsChanged() throws Exception {
        toMainMenu();
        // Personal > change password: the three-field form MainMenu opens.
        StartSupport.onRenderThread(() -> {
            String[] options = {Strings.oldPasswordPrompt(), Strings.newPasswordPrompt(), Strings.confirmPasswordPrompt()};
            GameCanvas.fromInput.open(options[0], new ConfirmInputCommand(MainMenu.instance, new String[3], options),
                    new CancelInputCommand(MainMenu.instance), 2);
            GameCanvas.inputSystem = GameCanvas.fromInput;
        });
        StartSupport.type("secret");
        StartSupport.key(Keys.ENTER);
        StartSupport.type("fresh");
        StartSupport.key(Keys.ENTER);
        StartSupport.type("fresh");
        StartSupport.key(Keys.ENTER);
        waitForDialog("Đổi mật khẩu thành công.");
    }

    @Test
    void smsPurchaseStaysUnpaid() throws Exception {
        toMainMenu();
        long gold = TerrainMidlet.myInfo.gold;
        // An SMS purchase (121) that the server allows goes out through the platform's SMS
        // connection, which never sends: the player is told, and nothing is credited.
        ServerMessageHandler.getInstance().inviteBySms("NAP 123", true, "9999");
        waitForDialog(Strings.smsDeniedText());
        assertEquals(gold, TerrainMidlet.myInfo.gold);
    }

    @Test
    void inventoryListsTheItems() throws Exception {
        toMainMenu();
        StartSupport.onRenderThread(() -> {
            EquipmentScreen.instance.open();
            EquipmentScreen.instance.show(MainMenu.instance);
        });
        StartSupport.key(Keys.F1); // Menu of the equipment screen
        StartSupport.waitFor("the equipment menu", 5000, () -> GameCanvas.scrollList.active);
        StartSupport.key(Keys.ENTER); // its first entry: the item grid
        StartSupport.waitFor("the item grid", 5000, () -> GameCanvas.cScreen == InventoryScreen2.instance);
        assertSame(EquipmentScreen.allItems, InventoryScreen2.instance.items);
        assertTrue(InventoryScreen2.instance.items.size() > 0, "the login's inventory (101) is listed");

        // The soft keys do what they say: Chi tiết shows the item, Menu > Số lượng marks it,
        // Trở về leaves the quantity panel (the mark kept) and then the grid.
        InventoryScreen2 grid = InventoryScreen2.instance;
        ItemInfo2 item = grid.getSelectedItem();
        StartSupport.key(Keys.F2);
        StartSupport.waitFor("the item's details", 5000, () -> dialog() != null && dialog().startsWith(item.name));
        StartSupport.onRenderThread(GameCanvas::clean);
        StartSupport.key(Keys.F1);
        StartSupport.waitFor("the grid's menu", 5000, () -> GameCanvas.scrollList.active);
        assertEquals(Strings.amountLabel(), ((MenuItem2) GameCanvas.scrollList.entries.elementAt(1)).label);
        StartSupport.key(Keys.DOWN, Keys.ENTER);
        StartSupport.waitFor("the quantity panel", 5000, () -> grid.confirming && item.equipped);
        StartSupport.key(Keys.ENTER);
        StartSupport.waitFor("the grid", 5000, () -> !grid.confirming);
        assertTrue(item.equipped, "the mark is kept");
        assertSame(grid, GameCanvas.cScreen);
        // Menu > Chọn sends two marked unique items' ids once, in one 104 of 13 bytes (+3 header).
        StartSupport.key(Keys.RIGHT, Keys.F1, Keys.DOWN, Keys.ENTER, Keys.ENTER);
        int sent = (Integer) StartSupport.field(ServerConnection.getInstance(), "bytesSent");
        StartSupport.key(Keys.F1, Keys.ENTER);
        waitForDialog("Không có gì để ghép.");
        Thread.sleep(300);
        assertEquals(sent + 16, StartSupport.field(ServerConnection.getInstance(), "bytesSent"));
        StartSupport.onRenderThread(GameCanvas::clean);
        StartSupport.onRenderThread(grid::resetItems);
        StartSupport.key(Keys.ENTER);
        StartSupport.waitFor("the main menu", 5000, () -> GameCanvas.cScreen == MainMenu.instance);
    }
}
