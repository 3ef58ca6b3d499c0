/*
 * Decodes packets from the game server and applies them to the client's shared static state: the
 * local player, the item registry, room and gameplay screens, and cached resources. One Clock
 * instance acts as the ConnectionListener. Connection events go straight to the GameHandler given
 * through setHandler. Each packet is offered to StatB2 first, then dispatched on its type code to
 * a case that reads the payload in wire order and either updates screens or calls the handler.
 * Several gameplay cases block the calling thread on the shared lock object until another thread
 * notifies it. At login, type 3 and the type 90 chain request data sets one after another, caching
 * each one in record storage together with its version.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import tuat.StatB2;

/**
 * Connection listener for the game client. getInstance hands out one shared object. setHandler
 * must be called before the connection opens, because every connection callback and many packet
 * types use handler without a null check.
 */
public final class Clock implements ConnectionListener {
    /**
     * Created lazily by getInstance; no code in this class clears it.
     */
    private static Clock instance;
    
    /**
     * Set when a game start (type 20) shows the loading dialog. Cleared by the next turn start
     * (type 24), which also calls GameCanvas.clean once, so the loading state lasts until the
     * first turn arrives.
     */
    public static boolean waiting = false;
    /**
     * Monitor shared with code outside this class. Gameplay cases wait on it, type 14 calls
     * notifyAll and type 83 calls notify. While a case waits, the thread that called onPacket is
     * held inside this method, so any later packet that thread would deliver is handled only after
     * the lock is notified.
     */
    public static Object lock = new Object();
    
    /**
     * Receives connection events and UI requests such as text, message, link and list display. It
     * is null until setHandler runs.
     */
    private GameHandler handler;

    /**
     * Creates the instance on the first call and returns the same object afterwards. It does not
     * set a handler, so callers wire that up separately with setHandler.
     */
    public static Clock getInstance() {
        if (instance == null) {
            instance = new Clock();
        }
        return instance;
    }

    /**
     * Passes the connection-opened event to the handler. A NullPointerException results if
     * setHandler has not run yet.
     */
    @Override
    public final void onOpen() {
        this.handler.onConnected();
    }

    /**
     * Passes the connection-closed event to the handler, with the same requirement that setHandler
     * has already run.
     */
    @Override
    public final void onClose() {
        this.handler.onDisconnected();
    }

    /**
     * Passes connection errors to the handler without inspecting them.
     */
    @Override
    public final void onError() {
        this.handler.onConnectionError();
    }

    /**
     * Handles one packet on the caller's thread. Null messages are skipped, and so are those that
     * StatB2.recv reports as handled. Otherwise message.type selects a case that reads the payload
     * from message.getInput() and updates state. Types with no case fall to the default and are
     * ignored with their payload unread.
     */
    @Override
    public final void onPacket(Message message) {
        // StatB2 gets the first chance to consume a message
        if (message != null && !StatB2.recv(message.type, message.getInput())) {
            // Any exception raised while a case runs is caught below and printed. This includes
            // running out of payload bytes and an interruption during a wait. The rest of that
            // message is then dropped, and the listener still handles later packets.
            try {
                // Each case reads its fields in exactly the order the server writes them. Reading
                // one field too many or too few shifts every later field of that message, so a
                // change to any case has to match the wire layout field by field.
                switch (message.type) {
                    // Upgrade outcome. Action 0 resets the pending upgrade and action 1 completes
                    // it; both return to MenuScreen2. Action 2 carries a full equipment table. Any
                    // other action value reads nothing more.
                    case 102: {
                        byte action = message.getInput().readByte();
                        if (action == 0) {
                            GameCanvas.clean();
                            EquipScreen.instance.resetUpgrade();
                            MenuScreen2.instance.show();
                        }
                        if (action == 1) {
                            EquipScreen.instance.finishUpgrade();
                            MenuScreen2.instance.show();
                            GameCanvas.clean();
                        }
                        if (action == 2) {
                            PlayerInfo myInfo = TerrainMidlet.myInfo;
                            // The table covers 10 characters by 5 parts, 50 shorts in all, written
                            // row by row into myInfo.equipment. The equip screen is refreshed and
                            // shown unless the item menu is the current screen.
                            for (int i = 0; i < 10; i++) {
                                for (int i1 = 0; i1 < 5; i1++) {
                                    myInfo.equipment[i][i1] = message.getInput().readShort();
                                }
                            }
                            if (GameCanvas.cScreen != ItemMenu.instance) {
                                EquipScreen.instance.refresh();
                                EquipScreen.instance.showFrom(MenuScreen2.instance);
                            }
                        }
                        break;
                    }
                    // Item list for the selection screen. It is count-prefixed, and each entry
                    // holds category, type, id, name, two prices, expiry and rarity.
                    case 103: {
                        Vector items = new Vector();
                        short count = message.getInput().readShort();
                        for (int i = 0; i < count; i++) {
                            byte category = message.getInput().readByte();
                            byte type = message.getInput().readByte();
                            short itemId = message.getInput().readShort();
                            String name = message.getInput().readUTF();
                            int price = message.getInput().readInt();
                            int goldPrice = message.getInput().readInt();
                            byte expireDays = message.getInput().readByte();
                            byte rarity = message.getInput().readByte();
                            // Every field of an entry has already been read before this lookup, so
                            // an item unknown to the registry is skipped without misaligning the
                            // next entry. listIndex keeps the wire position i. With entries 0 and
                            // 2 known and entry 1 unknown, the vector holds items with listIndex 0
                            // and 2.
                            Item item = ItemRegistry.get(category, type, itemId);
                            if (item != null) {
                                item.name = name;
                                item.expireDays = expireDays;
                                item.price = price;
                                item.goldPrice = goldPrice;
                                item.rarity = rarity;
                                item.category = category;
                                item.equipped = false;
                                item.listIndex = i;
                                items.addElement(item);
                            }
                        }
                        // The selection screen is created on first use, and the same object then
                        // receives each new list.
                        if (ItemSelectScreen.instance == null) {
                            ItemSelectScreen.instance = new ItemSelectScreen();
                        }
                        ItemSelectScreen.instance.setItems(items);
                        MenuScreen2.instance.refresh();
                        GameCanvas.clean();
                        break;
                    }
                    // Upgrade result, with three actions. Action 0 delivers the upgraded item,
                    // action 1 a text result for the item menu, and action 2 a fresh 10 by 5
                    // equipment table with no screen change.
                    case 104: {
                        byte action = message.getInput().readByte();
                        if (action == 0) {
                            int dbKey = message.getInput().readInt();
                            byte category = message.getInput().readByte();
                            byte type = message.getInput().readByte();
                            short itemId = message.getInput().readShort();
                            String name = message.getInput().readUTF();
                            // The stat array length comes from the wire byte, so a count of 0
                            // gives an empty array.
                            byte statCount = message.getInput().readByte();
                            long[] stats = new long[statCount];
                            for (int i = 0; i < statCount; i++) {
                                stats[i] = message.getInput().readLong();
                            }
                            byte expireDays = message.getInput().readByte();
                            byte requiredLevel = message.getInput().readByte();
                            int upgradeLevel = message.getInput().readUnsignedByte();
                            byte bindState = message.getInput().readByte();
                            // The sent stats reach the new item only through this registry
                            // template. setStats is applied to the template, and the first 5
                            // entries of stats, addStats and maxStats are then copied from it, so
                            // the template itself also keeps the new stats.
                            Item template = ItemRegistry.get(category, type, itemId);
                            template.setStats(stats);
                            Item item = new Item();
                            PlayerInfo myInfo = TerrainMidlet.myInfo;
                            item.id = template.id;
                            item.bindState = bindState;
                            item.slot = template.slot;
                            item.refId = template.refId;
                            item.category = template.category;
                            item.spriteX = template.spriteX;
                            item.spriteY = template.spriteY;
                            item.spriteFrame = template.spriteFrame;
                            item.spriteWidth = template.spriteWidth;
                            item.offsetX = template.offsetX;
                            item.offsetY = template.offsetY;
                            item.expireDays = expireDays;
                            // A nonzero upgrade level is appended after a space, so name X with
                            // level 3 becomes "X 3", while level 0 leaves the name unchanged.
                            item.name = name + (upgradeLevel == 0 ? "" : " " + upgradeLevel);
                            item.dbKey = dbKey;
                            item.rarity = template.rarity;
                            item.requiredLevel = requiredLevel;
                            item.statMode = 3;
                            for (int i = 0; i < 5; i++) {
                                item.stats[i] = template.stats[i];
                                item.addStats[i] = template.addStats[i];
                                item.maxStats[i] = template.maxStats[i];
                            }
                            // If the item equipped in that slot has the same id, only its dbKey is
                            // updated. The equip screen shows the newly built object.
                            Item equipped = myInfo.inventory.items[item.slot];
                            if (equipped != null && equipped.id == item.id) {
                                equipped.dbKey = dbKey;
                            }
                            EquipScreen.instance.showUpgraded(item);
                        }
                        if (action == 1) {
                            String text = message.getInput().readUTF();
                            ItemMenu.instance.showResult(text);
                        }
                        if (action == 2) {
                            PlayerInfo myInfo = TerrainMidlet.myInfo;
                            for (int i = 0; i < 10; i++) {
                                for (int i1 = 0; i1 < 5; i1++) {
                                    myInfo.equipment[i][i1] = message.getInput().readShort();
                                }
                            }
                        }
                        break;
                    }
                    // Balance update: money, then gold, both 64-bit, replacing the local player's
                    // values.
                    case 105: {
                        TerrainMidlet.myInfo.money = message.getInput().readLong();
                        TerrainMidlet.myInfo.gold = message.getInput().readLong();
                        break;
                    }
                    // The first wire byte is passed as the second argument and the second wire
                    // byte as the first. Reading value into a local before the call keeps that
                    // wire order.
                    case 106: {
                        byte value = message.getInput().readByte();
                        GameplayScreen.setPlayerState(message.getInput().readByte(), value);
                        break;
                    }
                    // Same byte order as type 106: value first on the wire, passed second.
                    case 107: {
                        byte value = message.getInput().readByte();
                        GameplayScreen.clearPlayerState(message.getInput().readByte(), value);
                        break;
                    }
                    // A single byte is passed to the reset.
                    case 108: {
                        GameplayScreen.resetPlayerState(message.getInput().readByte());
                        break;
                    }
                    // Path walkers. The index byte is read for both actions. Action 0 adds a
                    // walker at that index with an int x and y, and action 1 removes the walker at
                    // that index.
                    case 109: {
                        byte action = message.getInput().readByte();
                        byte index = message.getInput().readByte();
                        if (action == 0) {
                            int x = message.getInput().readInt();
                            int y = message.getInput().readInt();
                            GameplayScreen.addPath(new PathWalker(index, x, y));
                        }
                        if (action == 1) {
                            GameplayScreen.removePath(index);
                        }
                        break;
                    }
                    // Round results. Two reward lists are always read: first a byte-count list,
                    // then the winner byte, then an int-count list. Each reward is a kind byte, an
                    // amount byte and an int value.
                    case 110: {
                        int round = message.getInput().readInt();
                        byte count = message.getInput().readByte();
                        Vector rewards = new Vector();
                        for (int i = 0; i < count; i++) {
                            byte kind = message.getInput().readByte();
                            byte amount = message.getInput().readByte();
                            int value = message.getInput().readInt();
                            rewards.addElement(new RewardText(kind, amount, value));
                        }
                        byte winner = message.getInput().readByte();
                        int listCount = message.getInput().readInt();
                        Vector rewardList = new Vector();
                        for (int i = 0; i < listCount; i++) {
                            byte kind = message.getInput().readByte();
                            byte amount = message.getInput().readByte();
                            int value = message.getInput().readInt();
                            rewardList.addElement(new RewardText((byte) kind, (byte) amount, value));
                        }
                        // For rounds above 1, only the second list is shown and the case returns
                        // without waiting. For round 1 or lower, the first list is shown after the
                        // canvas is cleared, and the thread then waits on lock until another
                        // thread notifies it.
                        if (round > 1) {
                            RewardScreen.instance.showRewardsList(rewardList, winner, round);
                            break;
                        }
                        GameCanvas.clean();
                        RewardScreen.instance.showRewards(rewards, winner);
                        synchronized (lock) {
                            lock.wait();
                        }
                        break;
                    }
                    // Avatar image: a short id and a short byte length, followed by the encoded
                    // image bytes that Image.createImage decodes.
                    case 115: {
                        short avatarId = message.getInput().readShort();
                        short length = message.getInput().readShort();
                        byte[] data = new byte[length];
                        message.getInput().read(data, 0, length);
                        Image image = Image.createImage(data, 0, length);
                        LevelData entry = new LevelData();
                        entry.id = avatarId;
                        entry.image = image;
                        // The entry is cached only when its id is not already present, so a
                        // repeated delivery adds no duplicate. ServerMessageHandler is told about
                        // every delivery either way.
                        if (!GameCanvas.imageCache.contains(avatarId)) {
                            GameCanvas.imageCache.add(entry);
                        }
                        ServerMessageHandler.onAvatarLoaded(avatarId, image);
                        break;
                    }
                    // Level list page. After the page byte, records are read until the stream has
                    // no bytes left, so the message has to end exactly after the last record. An
                    // empty remainder gives an empty list.
                    case 116: {
                        GameCanvas.clean();
                        byte page = message.getInput().readByte();
                        Vector levels = new Vector();
                        while (message.getInput().available() > 0) {
                            LevelData levelData = new LevelData();
                            levelData.id = message.getInput().readShort();
                            levelData.name = message.getInput().readUTF();
                            levelData.minLevel = (byte) message.getInput().readUnsignedByte();
                            levelData.maxLevel = (byte) message.getInput().readUnsignedByte();
                            levelData.description = message.getInput().readUTF();
                            levelData.money = message.getInput().readInt();
                            levelData.gold = message.getInput().readInt();
                            levelData.cups = message.getInput().readInt();
                            new StringBuffer("[ca] money2= ").append(levelData.gold).append(" cup= ");
                            levelData.type = message.getInput().readByte();
                            levelData.status = message.getInput().readByte();
                            levelData.note = message.getInput().readUTF();
                            levels.addElement(levelData);
                        }
                        // The list screen is shown from the current screen first, then given the
                        // page and its levels.
                        LevelListScreen.instance.showFrom(GameCanvas.cScreen);
                        LevelListScreen.instance.setLevels(page, levels);
                        break;
                    }
                    // Detail for one level. It has the same leading fields as a list record, plus
                    // wins, losses, a detail string and a count-prefixed list of reward name and
                    // value pairs. It goes to the separate detail screen, whose level type -22
                    // later updates.
                    case 117: {
                        GameCanvas.clean();
                        LevelData levelData = new LevelData();
                        levelData.id = message.getInput().readShort();
                        levelData.name = message.getInput().readUTF();
                        levelData.minLevel = (byte) message.getInput().readUnsignedByte();
                        levelData.maxLevel = (byte) message.getInput().readUnsignedByte();
                        levelData.description = message.getInput().readUTF();
                        levelData.money = message.getInput().readInt();
                        levelData.gold = message.getInput().readInt();
                        levelData.cups = message.getInput().readInt();
                        levelData.wins = message.getInput().readInt();
                        levelData.losses = message.getInput().readInt();
                        levelData.type = message.getInput().readByte();
                        levelData.status = message.getInput().readByte();
                        levelData.note = message.getInput().readUTF();
                        levelData.detail = message.getInput().readUTF();
                        byte rewardCount = message.getInput().readByte();
                        levelData.rewardNames = new String[rewardCount];
                        levelData.rewardValues = new int[rewardCount];
                        for (int i = 0; i < rewardCount; i++) {
                            levelData.rewardNames[i] = message.getInput().readUTF();
                            levelData.rewardValues[i] = message.getInput().readInt();
                        }
                        LevelListScreen levelListScreen = LevelListScreen.detailInstance;
                        levelListScreen.level = levelData;
                        levelListScreen.showFrom(GameCanvas.cScreen);
                        break;
                    }
                    // Player list page. A leading string is read and discarded, then player
                    // records follow until the stream is empty. characterIndex is read before the
                    // 5 equipment shorts, because it picks the equipment row they are written
                    // into.
                    case 118: {
                        byte page = message.getInput().readByte();
                        Vector players = new Vector();
                        message.getInput().readUTF();
                        while (message.getInput().available() > 0) {
                            PlayerInfo player = new PlayerInfo();
                            player.id = message.getInput().readInt();
                            player.name = message.getInput().readUTF();
                            player.money = message.getInput().readInt();
                            player.characterIndex = message.getInput().readByte();
                            player.active = message.getInput().readByte() != 0;
                            player.exp = message.getInput().readLong();
                            player.level = message.getInput().readByte();
                            player.badge = message.getInput().readUnsignedByte();
                            player.honor = message.getInput().readInt();
                            // updateLevel runs right after exp and level are set, before the
                            // equipment is read.
                            player.updateLevel();
                            short[] parts = new short[5];
                            for (int i = 0; i < 5; i++) {
                                short part = parts[i] = message.getInput().readShort();
                                player.equipment[player.characterIndex][i] = part;
                                player.updateEquipment();
                            }
                            player.description = message.getInput().readUTF();
                            player.subtitle = message.getInput().readUTF();
                            players.addElement(player);
                        }
                        this.handler.showPlayerList(page, players);
                        break;
                    }
                    // Reward line for a unit. The first byte is skipped, then a unit index and a
                    // reward type choose the format. For example, type 3 with amount 5 for a unit
                    // named A gives "A : +5xp". Type 4 uses only the sent text with a "+ " prefix.
                    // Type values outside 0 to 4 add no line.
                    case 119: {
                        message.getInput().readByte();
                        byte unitIndex = message.getInput().readByte();
                        byte rewardType = message.getInput().readByte();
                        String unitName = GameData.units[unitIndex].name;
                        if (rewardType == 0) {
                            // Type 0 reads an unsigned 16-bit amount, 0 to 65535, and appends the
                            // currency unit from Strings.
                            int amount = message.getInput().readUnsignedShort();
                            String text = unitName + ": +" + amount + Strings.currencyUnit();
                            GameplayScreen.instance.rewardLines.addElement(new RewardLine(text, null));
                        }
                        if (rewardType == 1) {
                            // Type 1 names one of the GameIcon entries by its index and shows the
                            // amount as a multiplier, as in "A : +2x " followed by the icon name.
                            byte iconIndex = message.getInput().readByte();
                            byte amount = message.getInput().readByte();
                            String text = unitName + " : +" + amount + "x " + GameIcon.names[iconIndex];
                            GameplayScreen.instance.rewardLines.addElement(new RewardLine(text, null));
                        }
                        if (rewardType == 2) {
                            // Type 2 reads category, type and item id in that order, because Java
                            // evaluates call arguments left to right. The registry item is
                            // attached to the line next to the sent text.
                            Item item = ItemRegistry.get(message.getInput().readByte(),
                                    message.getInput().readByte(), message.getInput().readShort());
                            String text = unitName + " : +" + message.getInput().readUTF();
                            GameplayScreen.instance.rewardLines.addElement(new RewardLine(text, item));
                        }
                        if (rewardType == 3) {
                            byte amount = message.getInput().readByte();
                            String text = unitName + " : +" + amount + "xp";
                            GameplayScreen.instance.rewardLines.addElement(new RewardLine(text, null));
                        }
                        if (rewardType == 4) {
                            String text = message.getInput().readUTF();
                            GameplayScreen.instance.rewardLines.addElement(new RewardLine("+ " + text, null));
                        }
                        break;
                    }
                    case 120: {
                        // One big image for slot index. The index is checked against bigImages,
                        // and the int length against zero and the bytes still available, before
                        // anything is allocated. If any check fails, the case ends with nothing
                        // stored.
                        byte index = message.getInput().readByte();
                        int length = message.getInput().readInt();
                        if (index < 0 || index >= ItemRegistry.bigImages.length || length < 0
                                || length > message.getInput().available()) {
                            break;
                        }
                        byte[] data = new byte[length];
                        message.getInput().read(data, 0, length);
                        // Valid data is first saved to record storage under "bigImage" plus the
                        // index, which is the same key type 90 data type 5 loads from, and only
                        // then decoded.
                        GameCanvas.SaveRms("bigImage" + (int) index, data);
                        ItemRegistry.bigImages[index] = Image.createImage(data, 0, length);
                        // Progress runs to 90 plus the index, so index 9 gives 99. Index 9 also
                        // ends the load, whether or not the lower indexes have arrived: it
                        // requests data set 6, clears the canvas and tells the handler that
                        // resources are ready.
                        LoginScreen.progressEnd = index + 90;
                        if (index == 9) {
                            LoginScreen.loadingValues = false;
                            GameClient.getInstance().requestData((byte) 6, (byte) 0);
                            GameCanvas.clean();
                            this.handler.onResourcesLoaded();
                        }
                        break;
                    }
                    case 121: {
                        // Info popup. The fields are read as flag, title, text but passed to the
                        // handler as title, flag, text.
                        boolean flag = message.getInput().readBoolean();
                        String title = message.getInput().readUTF();
                        String text = message.getInput().readUTF();
                        this.handler.showInfo(title, flag, text);
                        break;
                    }
                    case 122: {
                        // Links. Action 0 reads id, content and url triples until the stream is
                        // empty and hands the list to the handler. Action 2 carries a single title
                        // and url to open. Other actions read nothing further.
                        Vector links = new Vector();
                        byte action = message.getInput().readByte();
                        if (action == 0) {
                            while (message.getInput().available() > 0) {
                                LinkEntry entry = new LinkEntry();
                                entry.id = message.getInput().readUTF();
                                entry.content = message.getInput().readUTF();
                                entry.url = message.getInput().readUTF();
                                links.addElement(entry);
                                new StringBuffer("[ca] id= ").append(entry.id).append(" content=").append(entry.content)
                                        .append(" url: ");
                            }
                            this.handler.showLinks(links);
                        }
                        if (action == 2) {
                            String title = message.getInput().readUTF();
                            String url = message.getInput().readUTF();
                            this.handler.openLink(title, url);
                        }
                        break;
                    }
                    case 123: {
                        // Titled message with Strings.fromLabel() appended to the title after a
                        // space. Unlike type 5, it carries no id.
                        MessageEntry entry = new MessageEntry();
                        entry.title = message.getInput().readUTF() + " " + Strings.fromLabel();
                        entry.text = message.getInput().readUTF();
                        this.handler.showMessage(entry);
                        break;
                    }
                    case 124: {
                        // Aim change. The unit gets its new target and is turned using the
                        // target's x and its own x. The thread then waits on lock, but only while
                        // the gameplay screen is current.
                        byte index = message.getInput().readByte();
                        byte target = message.getInput().readByte();
                        GameData.units[index].setTarget(target);
                        Unit[] units = GameData.units;
                        Unit unit = units[index];
                        unit.lookAt(units[target].x, unit.x);
                        if (GameCanvas.cScreen == GameplayScreen.instance) {
                            synchronized (lock) {
                                lock.wait();
                            }
                        }
                        break;
                    }
                    case 125: {
                        // Special item list, for sub-type 0 only. Each entry has an id, quantity,
                        // name and description. refId is set to the same id.
                        if (message.getInput().readByte() == 0) {
                            byte count = message.getInput().readByte();
                            for (int i = 0; i < count; i++) {
                                long id = message.getInput().readLong();
                                int quantity = message.getInput().readInt();
                                String name = message.getInput().readUTF();
                                String description = message.getInput().readUTF();
                                new StringBuffer("[ca] id= ").append(id).append("numb= ").append(quantity)
                                        .append("nName= ").append(name).append(" mDetail= ");
                                Item item = new Item();
                                item.id = id;
                                item.name = name;
                                item.description = description;
                                item.isSpecial = true;
                                item.refId = id;
                                item.quantity = quantity;
                                // The image comes from ItemCatalog when cached. Otherwise it is
                                // requested with target 0, and the type 126 reply with target 0
                                // stores it in the catalog and on the equip screen.
                                if (item.image == null) {
                                    if (ItemCatalog.contains(id)) {
                                        item.image = ItemCatalog.get(id);
                                    } else {
                                        GameClient.getInstance().requestImage((byte) 0, id, (byte) -1);
                                    }
                                }
                                EquipScreen.addSpecial(item);
                            }
                        }
                        break;
                    }
                    case 126: {
                        // Image reply to an earlier requestImage call. The target byte matches
                        // that request's first argument, and id identifies the image. A length of
                        // zero or less ends the case with nothing decoded or stored.
                        byte target = message.getInput().readByte();
                        long id = message.getInput().readLong();
                        short length = message.getInput().readShort();
                        if (length <= 0) {
                            break;
                        }
                        byte[] data = new byte[length];
                        message.getInput().read(data, 0, length);
                        Image image = Image.createImage(data, 0, length);
                        // Target 0 answers type 125 requests and fills the catalog and the equip
                        // screen.
                        if (target == 0) {
                            ItemCatalog.add(new CachedImage(id, image));
                            EquipScreen.instance.setImage(id, image);
                        }
                        // Target 1 answers shop list requests from type -3. It fills the catalog,
                        // then whichever of the item list and the shop exist.
                        if (target == 1) {
                            ItemCatalog.add(new CachedImage(id, image));
                            ItemListScreen3 itemList = ItemListScreen3.instance;
                            if (itemList != null) {
                                itemList.setImage(id, image);
                            }
                            ShopScreen shop = ShopScreen.instance;
                            if (shop != null) {
                                shop.setImage(id, image);
                            }
                        }
                        // Target 2 goes to the map view and is not added to the catalog.
                        if (target == 2) {
                            GameplayScreen.mapView.setImage(id, image);
                        }
                        // Targets 3 and 4 send one more byte after the image data. It is the slot
                        // or record index that types -17 and -18 passed as the last argument of
                        // their requests.
                        if (target == 3) {
                            byte slot = message.getInput().readByte();
                            ItemGridScreen.instance.getSlot(slot).image = image;
                        }
                        // Every material whose id matches gets the image, so a record that lists
                        // the same material twice is filled in both places.
                        if (target == 4) {
                            byte recordIndex = message.getInput().readByte();
                            ItemRecord record = ItemDetailScreen.instance.getRecord(recordIndex);
                            for (int i = 0; i < record.images.length; i++) {
                                if (record.materialIds[i] == id) {
                                    record.images[i] = image;
                                }
                            }
                        }
                        break;
                    }
                    case 127: {
                        // CaptchaManager reads the rest of the payload itself.
                        CaptchaManager.read(message.getInput());
                        break;
                    }
                    case 8: {
                        // Room join: room id and stake, two skipped bytes, then seats until the
                        // stream is empty. A seat id of -1 marks an empty seat, and that id is the
                        // only field sent for it. Occupied seats carry the full player record.
                        Vector players = new Vector();
                        int roomId = message.getInput().readInt();
                        int stake = message.getInput().readInt();
                        message.getInput().readByte();
                        message.getInput().readByte();
                        boolean isBauCua = false;
                        while (message.getInput().available() > 0) {
                            PlayerInfo player = new PlayerInfo();
                            if ((player.id = message.getInput().readInt()) == -1) {
                                player.name = "";
                            } else {
                                player.avatarId = message.getInput().readShort();
                                player.name = message.getInput().readUTF();
                                player.money = message.getInput().readLong();
                                new StringBuffer("[ca] IDDB join = ").append(player.id).append(" name join= ");
                                player.exp = message.getInput().readLong();
                                player.updateLevel();
                                player.characterIndex = message.getInput().readByte();
                                for (int i = 0; i < 5; i++) {
                                    player.equipment[player.characterIndex][i] = message.getInput().readShort();
                                    player.updateEquipment();
                                }
                                player.active = message.getInput().readBoolean();
                                // isBauCua keeps the value from the last occupied seat read. It
                                // decides below whether a BauCuaTable or a plain RoomScreen
                                // becomes RoomScreen.instance.
                                isBauCua = message.getInput().readBoolean();
                            }
                            players.addElement(player);
                            players.size();
                        }
                        GameCanvas.clean();
                        GameplayScreen.replayMode = false;
                        // The previous room's itemSlots are kept and copied into the new screen
                        // after setup, so item choices carry over. The copy covers the new array's
                        // length, so the old array must be at least that long.
                        int[] oldSlots = null;
                        RoomScreen room = RoomScreen.instance;
                        if (room != null) {
                            oldSlots = room.itemSlots;
                        }
                        if (isBauCua) {
                            // The same table object goes into RoomScreen.instance,
                            // BauCuaTable.table and GameCanvas.bauCuaScreen. Type -98 compares
                            // BauCuaTable.table with the current screen to decide whether its
                            // sub-messages apply.
                            BauCuaTable table = new BauCuaTable();
                            RoomScreen.instance = table;
                            BauCuaTable.table = table;
                            GameCanvas.bauCuaScreen = table;
                            RoomScreen.instance.setup(roomId, stake, players);
                            BauCuaTable.table.init();
                        } else {
                            (RoomScreen.instance = new RoomScreen()).setup(roomId, stake, players);
                        }
                        if (oldSlots != null) {
                            int[] slots = RoomScreen.instance.itemSlots;
                            System.arraycopy(oldSlots, 0, slots, 0, slots.length);
                        }
                        // The new room screen is shown first and then refreshed with its seated
                        // players.
                        RoomScreen.instance.show();
                        RoomScreen.instance.refresh();
                        break;
                    }
                    // Text with an int id. It is read as id, then text, but passed to the handler
                    // as text, then id.
                    case 9: {
                        int id = message.getInput().readInt();
                        String text = message.getInput().readUTF();
                        this.handler.receiveTextWithId(text, id);
                        break;
                    }
                    case 10: {
                        this.handler.showText(message.getInput().readUTF());
                        break;
                    }
                    // A leading short is read and discarded before the id and text.
                    case 11: {
                        message.getInput().readShort();
                        int id = message.getInput().readInt();
                        String text = message.getInput().readUTF();
                        this.handler.receiveIdAndText(id, text);
                        break;
                    }
                    // A player joins the open room. Slot, id, avatar, name, exp, character and 5
                    // equipment parts are read. The player is added as inactive, and the avatar is
                    // requested; it arrives later as type 115.
                    case 12: {
                        PlayerInfo player = new PlayerInfo();
                        byte slot = message.getInput().readByte();
                        player.id = message.getInput().readInt();
                        player.avatarId = message.getInput().readShort();
                        player.name = message.getInput().readUTF();
                        player.exp = message.getInput().readLong();
                        player.updateLevel();
                        player.characterIndex = message.getInput().readByte();
                        for (int i = 0; i < 5; i++) {
                            player.equipment[player.characterIndex][i] = message.getInput().readShort();
                            player.updateEquipment();
                        }
                        player.active = false;
                        RoomScreen.instance.addPlayer(slot, player);
                        new StringBuffer("[ca] ").append(player.name);
                        GameClient.getInstance().requestAvatar(player.avatarId);
                        break;
                    }
                    // Score for a unit index, with one skipped byte in between. Afterwards the
                    // room's ready flags are cleared and its state is set to 5.
                    case 50: {
                        byte index = message.getInput().readByte();
                        message.getInput().readByte();
                        int score = message.getInput().readInt();
                        GameplayScreen.instance.showScore(index, score);
                        RoomScreen.instance.resetReady();
                        RoomScreen.instance.state = 5;
                        break;
                    }
                    // HP change. Outside mode 7, the unit is taken directly from GameData.units by
                    // index and skipped if that slot is empty. In mode 7, GameData.findUnit
                    // resolves the index instead.
                    case 51: {
                        byte index = message.getInput().readByte();
                        long hp = message.getInput().readLong();
                        byte kind = message.getInput().readByte();
                        if (RoomScreen.mode != 7) {
                            Unit unit = GameData.units[index];
                            if (unit != null) {
                                unit.setHp(hp, kind);
                            }
                            break;
                        }
                        if (GameData.findUnit(index) != null) {
                            GameData.findUnit(index).setHp(hp, kind);
                        }
                        break;
                    }
                    // Money change for any player. The absolute balance replaces the local one
                    // only when the id is the local player's. The delta goes to the gameplay
                    // screen whenever that screen is current.
                    case 52: {
                        int playerId = message.getInput().readInt();
                        int amount = message.getInput().readInt();
                        long money = message.getInput().readLong();
                        PlayerInfo myInfo = TerrainMidlet.myInfo;
                        if (playerId == myInfo.id) {
                            myInfo.money = money;
                        }
                        Screen current = GameCanvas.cScreen;
                        GameplayScreen gameplay = GameplayScreen.instance;
                        if (current == gameplay) {
                            gameplay.updateMoney(amount, playerId);
                        }
                        break;
                    }
                    // The arguments are read in source order: index byte, then the two shorts.
                    case 53: {
                        GameData.placeUnit(message.getInput().readByte(), message.getInput().readShort(),
                                message.getInput().readShort());
                        break;
                    }
                    // Marks a slot as owned. The wire byte is relative and SlotSelectScreen.offset
                    // is added, so byte 2 with offset 3 marks slot 5.
                    case 74: {
                        SlotSelectScreen.owned[message.getInput().readByte() + SlotSelectScreen.offset] = 1;
                        SlotSelectScreen.instance.refresh();
                        GameCanvas.clean();
                        break;
                    }
                    // Map selection. The room becomes the current screen, its ready flags are
                    // reset and the map id is stored. Map ids 27 and 100 skip the loading screen
                    // and the map load; every other id clears notifications and loads the map
                    // view.
                    case 75: {
                        byte mapId = message.getInput().readByte();
                        GameCanvas.cScreen = RoomScreen.instance;
                        RoomScreen.instance.resetReady();
                        RoomScreen.mapId = mapId;
                        if (mapId != 27 && mapId != 100) {
                            GameCanvas.showLoading(Strings.loading());
                            MenuScreen.notifications.removeAllElements();
                            GameplayScreen.mapView.load(mapId);
                        }
                        if (GameplayScreen.pendingText != "") {
                            GameClient.getInstance().requestList((byte) -3);
                        }
                        break;
                    }
                    // Room join by id. The room type and mode are stored in RoomScreen statics
                    // before ItemListScreen4.joinRoom runs, so the join sees the new values.
                    case 76: {
                        RoomScreen.roomType = message.getInput().readByte();
                        byte roomId = message.getInput().readByte();
                        String roomName = message.getInput().readUTF();
                        RoomScreen.mode = message.getInput().readByte();
                        ItemListScreen4.joinRoom(roomId, roomName);
                        break;
                    }
                    // Two strings and a kind byte, passed to the handler in wire order.
                    case 86: {
                        String first = message.getInput().readUTF();
                        String second = message.getInput().readUTF();
                        byte kind = message.getInput().readByte();
                        this.handler.receiveTextPair(first, second, kind);
                        break;
                    }
                    // Replaces the local player's display name.
                    case 87: {
                        String name = message.getInput().readUTF();
                        TerrainMidlet.myInfo.name = name;
                        break;
                    }
                    // Name list. Each entry carries two strings, and only the first is kept. The
                    // array size comes from the count byte.
                    case 88: {
                        byte count = message.getInput().readByte();
                        ItemListScreen2.names = new String[count];
                        for (int i = 0; i < count; i++) {
                            String name = message.getInput().readUTF();
                            message.getInput().readUTF();
                            ItemListScreen2.names[i] = name;
                        }
                        break;
                    }
                    // Bosses. Each one is added to the room's boss list, and its position is
                    // collected for the boss view. The thread waits on lock only when the last
                    // boss read has character 23 or 24. With a count of 0, character stays -1 and
                    // nothing waits.
                    case 89: {
                        byte count = message.getInput().readByte();
                        short[] xs = new short[count];
                        short[] ys = new short[count];
                        byte character = -1;
                        for (int i = 0; i < count; i++) {
                            PlayerInfo boss = new PlayerInfo();
                            boss.id = message.getInput().readInt();
                            boss.name = message.getInput().readUTF();
                            boss.hp = message.getInput().readLong();
                            character = message.getInput().readByte();
                            boss.characterIndex = character;
                            boss.isBoss = true;
                            xs[i] = message.getInput().readShort();
                            ys[i] = message.getInput().readShort();
                            new StringBuffer("[ca] send Boss index= ").append(boss.bossIndex).append(" nvUser: ");
                            RoomScreen.instance.bosses.addElement(boss);
                        }
                        GameplayScreen.bossView.setPositions(xs, ys);
                        if (character != 23 && character != 24) {
                            break;
                        }
                        synchronized (lock) {
                            lock.wait();
                        }
                        break;
                    }
                    // Resource chain. Each data type answers the previous request and asks for the
                    // next, in the order 2, 1, 3, 4, 5, with the progress range advanced at each
                    // step. After the version byte, payload bytes are read only when that version
                    // differs from the local one. The client then loads the data and saves both
                    // the data and the version to record storage.
                    case 90: {
                        byte dataType = message.getInput().readByte();
                        if (dataType == 1) {
                            // Type 1: icon data, with progress moving to 45-60 before data set 3
                            // is requested with the local player-data version.
                            byte version = message.getInput().readByte();
                            if (version != GameCanvas.iconVersion) {
                                int length = message.getInput().readUnsignedShort();
                                byte[] data = new byte[length];
                                message.getInput().read(data, 0, length);
                                RoomScreen.loadIcons(data);
                                GameCanvas.saveVersion("iconversion2", version);
                                GameCanvas.SaveRms("icondata2", data);
                            }
                            LoginScreen.progressStart = 45;
                            LoginScreen.progressEnd = 60;
                            GameClient.getInstance().requestData((byte) 3, GameCanvas.playerVersion);
                        } else if (dataType == 2) {
                            // Type 2: loadingValues is set at the start. When the version already
                            // matches, it is cleared at once and only the plain loading text is
                            // shown. Otherwise it stays set until big image 9 arrives in type 120.
                            LoginScreen.loadingValues = true;
                            byte version = message.getInput().readByte();
                            if (version != GameCanvas.valuesVersion) {
                                GameCanvas.showLoading(Strings.updatingData());
                                int length = message.getInput().readUnsignedShort();
                                byte[] data = new byte[length];
                                message.getInput().read(data, 0, length);
                                GameCanvas.loadData(data, (byte) 0);
                                GameCanvas.SaveRms("valuesdata2", data);
                                GameCanvas.saveVersion("valuesversion2", version);
                            } else {
                                GameCanvas.showLoading(Strings.loading());
                                LoginScreen.loadingValues = false;
                            }
                            LoginScreen.progressStart = 15;
                            LoginScreen.progressEnd = 30;
                            GameClient.getInstance().requestData((byte) 1, (byte) 0);
                        } else if (dataType == 3) {
                            // Type 3: player data, followed by the request for set 4 with the
                            // local equipment version.
                            byte version = message.getInput().readByte();
                            if (version != GameCanvas.playerVersion) {
                                int length = message.getInput().readUnsignedShort();
                                byte[] data = new byte[length];
                                message.getInput().read(data, 0, length);
                                Unit.loadPlayerData(data);
                                GameCanvas.saveVersion("playerVersion2", version);
                                GameCanvas.SaveRms("playerdata2", data);
                            }
                            LoginScreen.progressStart = 60;
                            LoginScreen.progressEnd = 75;
                            GameClient.getInstance().requestData((byte) 4, GameCanvas.equipVersion);
                        } else if (dataType == 4) {
                            // Type 4 is the only step whose length is an int, and that length is
                            // checked against the bytes still available. If the check fails, the
                            // case ends without requesting type 5, so the chain stops there.
                            byte version = message.getInput().readByte();
                            if (version != GameCanvas.equipVersion) {
                                int length = message.getInput().readInt();
                                if (length < 0 || length > message.getInput().available()) {
                                    break;
                                }
                                byte[] data = new byte[length];
                                message.getInput().read(data, 0, length);
                                GameCanvas.loadData(data, (byte) 1);
                                GameCanvas.saveVersion("equipVersion2", version);
                                GameCanvas.SaveRms("equipdata2", data);
                            }
                            LoginScreen.progressStart = 75;
                            LoginScreen.progressEnd = 90;
                            GameClient.getInstance().requestData((byte) 5, GameCanvas.levelVersion);
                        } else if (dataType == 5) {
                            // Type 5: new level data means the cached big images can no longer be
                            // used. All of them are requested and the case ends; the load then
                            // completes when big image 9 arrives through type 120.
                            byte version = message.getInput().readByte();
                            if (version != GameCanvas.levelVersion) {
                                int length = message.getInput().readUnsignedShort();
                                byte[] data = new byte[length];
                                message.getInput().read(data, 0, length);
                                GameCanvas.loadData(data, (byte) 2);
                                GameCanvas.saveVersion("levelCVersion2", version);
                                GameCanvas.SaveRms("levelCData2", data);
                                for (int i = 0; i < GameCanvas.bigImageCount; i++) {
                                    GameClient.getInstance().requestBigImage((byte) i);
                                }
                                break;
                            }
                            // a missing cached image means every big image is requested again
                            boolean missing = false;
                            // i advances only after a successful load, so the loop ends either
                            // with all bigImageCount images decoded or at the first gap.
                            int i = 0;
                            while (i < GameCanvas.bigImageCount) {
                                byte[] data = GameCanvas.loadRms("bigImage" + i);
                                if (data != null && data.length != 0) {
                                    ItemRegistry.bigImages[i] = Image.createImage(data, 0, data.length);
                                    i++;
                                    continue;
                                }
                                for (int i1 = 0; i1 < GameCanvas.bigImageCount; i1++) {
                                    GameClient.getInstance().requestBigImage((byte) i1);
                                }
                                missing = true;
                                break;
                            }
                            if (missing) {
                                break;
                            }
                            // The same finishing steps as big image 9 in type 120: data set 6 is
                            // requested, the canvas cleared and the handler told.
                            GameClient.getInstance().requestData((byte) 6, (byte) 0);
                            GameCanvas.clean();
                            this.handler.onResourcesLoaded();
                        }
                        break;
                    }
                    // Map id list of count-prefixed shorts, replacing MenuScreen.mapList.
                    case 92: {
                        short count = message.getInput().readShort();
                        MenuScreen.mapList = new short[count];
                        for (int i = 0; i < count; i++) {
                            MenuScreen.mapList[i] = message.getInput().readShort();
                        }
                        break;
                    }
                    // Teleport. After the index, the two shorts are read as call arguments from
                    // left to right. The player bar selects the unit, and the thread waits only
                    // while the gameplay screen is current.
                    case 93: {
                        byte index = message.getInput().readByte();
                        GameData.teleportUnit(index, message.getInput().readShort(), message.getInput().readShort());
                        GameplayScreen.playerBar.select(index);
                        if (GameCanvas.cScreen == GameplayScreen.instance) {
                            synchronized (lock) {
                                lock.wait();
                            }
                        }
                        break;
                    }
                    // Has no payload. The room's chosen item slots are sent back to the server as
                    // they stand.
                    case 94: {
                        GameClient.getInstance().sendItems(RoomScreen.instance.itemSlots);
                        break;
                    }
                    // State change for a unit, followed by a wait on lock while the gameplay
                    // screen is current.
                    case 95: {
                        byte index = message.getInput().readByte();
                        byte state = message.getInput().readByte();
                        GameData.units[index].setState(state);
                        if (GameCanvas.cScreen == GameplayScreen.instance) {
                            synchronized (lock) {
                                lock.wait();
                            }
                        }
                        break;
                    }
                    // The target unit is frozen and stunned, and the acting unit's action is set
                    // to 3. The thread then waits on lock while the gameplay screen is current.
                    case 96: {
                        byte index = message.getInput().readByte();
                        byte target = message.getInput().readByte();
                        Unit[] units = GameData.units;
                        Unit unit = units[target];
                        unit.frozen = true;
                        unit.stunned = true;
                        units[index].action = 3;
                        if (GameCanvas.cScreen == GameplayScreen.instance) {
                            synchronized (lock) {
                                lock.wait();
                            }
                        }
                        break;
                    }
                    // Money and score update: money delta, points, bonus, then a kind byte. Both
                    // kind 0 and kind 1 put their extra fields right after the kind byte. The
                    // gameplay money update between them reads nothing, so the read order still
                    // follows the stream.
                    case 97: {
                        int money = message.getInput().readInt();
                        TerrainMidlet.myInfo.points = message.getInput().readInt();
                        TerrainMidlet.myInfo.bonus = message.getInput().readInt();
                        byte kind = message.getInput().readByte();
                        if (kind == 0) {
                            TerrainMidlet.myInfo.level = message.getInput().readByte();
                        }
                        // The money delta is added to the local unit only on the gameplay screen
                        // and only if that unit exists.
                        if (GameCanvas.cScreen == GameplayScreen.instance) {
                            Unit[] units = GameData.units;
                            byte myIndex = GameplayScreen.myIndex;
                            if (units[myIndex] != null) {
                                GameData.units[myIndex].addMoney(money);
                            }
                        }
                        // Kind 1 sends exp, level and next-level exp. They replace the local
                        // player's values without calling updateLevel.
                        if (kind == 1) {
                            long exp = message.getInput().readLong();
                            byte level = message.getInput().readByte();
                            long expNext = message.getInput().readLong();
                            TerrainMidlet.myInfo.expNext = expNext;
                            PlayerInfo myInfo = TerrainMidlet.myInfo;
                            myInfo.exp = exp;
                            myInfo.level = level;
                        }
                        break;
                    }
                    // Stores the provider id and the agent string in persistent settings. The
                    // provider id is assigned to TerrainMidlet.providerId inside the same
                    // expression.
                    case -26: {
                        String agent = message.getInput().readUTF();
                        GameUtil.saveByte("provider", TerrainMidlet.providerId = message.getInput().readByte());
                        GameUtil.saveString("agent", agent);
                        break;
                    }
                    // Yes/no prompt. Its action keeps the int id that was read first.
                    case -25: {
                        int id = message.getInput().readInt();
                        GameCanvas.sendYesNo(message.getInput().readUTF(), new IdConfirmAction(id));
                        break;
                    }
                    // Honor. The total replaces the local value, and the delta is shown on the
                    // local unit when in gameplay and that unit exists.
                    case -24: {
                        int amount = message.getInput().readInt();
                        int honor = message.getInput().readInt();
                        TerrainMidlet.myInfo.honor = honor;
                        if (GameCanvas.cScreen == GameplayScreen.instance) {
                            Unit[] units = GameData.units;
                            byte myIndex = GameplayScreen.myIndex;
                            if (units[myIndex] != null) {
                                GameData.units[myIndex].addHonor(amount);
                            }
                        }
                        break;
                    }
                    // Quest list. After the canvas is cleared, quests are read until the stream is
                    // empty and then shown.
                    case -23: {
                        GameCanvas.clean();
                        Vector quests = new Vector();
                        while (message.getInput().available() > 0) {
                            Quest quest = new Quest();
                            quest.id = message.getInput().readByte();
                            quest.level = message.getInput().readByte();
                            quest.name = message.getInput().readUTF();
                            quest.reward = message.getInput().readUTF();
                            quest.require = message.getInput().readInt();
                            quest.have = message.getInput().readInt();
                            quest.done = message.getInput().readBoolean();
                            new StringBuffer("[ca] id = ").append(quest.id).append(" level= ").append(quest.level)
                                    .append(" name= ").append(quest.name).append(" require=").append(quest.require)
                                    .append(" have= ").append(quest.have).append(" reward= ");
                            quests.addElement(quest);
                        }
                        QuestScreen.instance.setQuests(quests);
                        QuestScreen.instance.show();
                        break;
                    }
                    // Updates only the money and gold of the level already on the detail screen,
                    // so a type 117 must have set that level first.
                    case -22: {
                        LevelListScreen.detailInstance.level.money = message.getInput().readInt();
                        LevelListScreen.detailInstance.level.gold = message.getInput().readInt();
                        break;
                    }
                    // Named entries are placed at base plus offset plus 1, so base 2 with offset 3
                    // writes index 6.
                    case -19: {
                        byte count = message.getInput().readByte();
                        for (int i = 0; i < count; i++) {
                            byte base = message.getInput().readByte();
                            String name = message.getInput().readUTF();
                            byte offset = message.getInput().readByte();
                            ItemListScreen2.instance.setName(base + offset + 1, name);
                        }
                        break;
                    }
                    // Sub-type 0 is a prompt only. Any other value rebuilds the detail records:
                    // existing records are cleared, and count records follow, each with a source
                    // item, a list of materials and a result item.
                    case -18: {
                        if (message.getInput().readByte() == 0) {
                            GameCanvas.showPrompt(message.getInput().readUTF(), new PromptAction());
                            break;
                        }
                        ItemDetailScreen.instance.records.removeAllElements();
                        GameCanvas.clean();
                        long groupId = message.getInput().readLong();
                        byte count = message.getInput().readByte();
                        for (int i = 0; i < count; i++) {
                            ItemRecord itemRecord = new ItemRecord();
                            long itemId = message.getInput().readLong();
                            String name = message.getInput().readUTF();
                            byte level = message.getInput().readByte();
                            byte type = message.getInput().readByte();
                            byte formula = message.getInput().readByte();
                            new StringBuffer("[ca] id item create= ").append(itemId).append(" type Fomula= ")
                                    .append(formula).append(" gun= ").append(type).append(" lvRequire: ");
                            (itemRecord.sourceItem = ItemRegistry.create(type, formula, itemId)).name = name;
                            itemRecord.level = level;
                            itemRecord.groupId = groupId;
                            byte materialCount = message.getInput().readByte();
                            itemRecord.images = new Image[materialCount];
                            itemRecord.amounts = new String[materialCount];
                            itemRecord.materialNames = new String[materialCount];
                            itemRecord.materialIds = new long[materialCount];
                            for (int i1 = 0; i1 < materialCount; i1++) {
                                long materialId = message.getInput().readLong();
                                String materialName = message.getInput().readUTF();
                                itemRecord.materialNames[i1] = materialName;
                                // Material images come from ItemCatalog or are requested with
                                // target 4 and the record's position i. The type 126 reply then
                                // fills every material in that record whose id matches.
                                if (ItemCatalog.contains(materialId)) {
                                    itemRecord.images[i1] = ItemCatalog.get(materialId);
                                } else {
                                    GameClient.getInstance().requestImage((byte) 4, materialId, (byte) i);
                                }
                                itemRecord.materialIds[i1] = materialId;
                                long total = message.getInput().readLong();
                                long owned = message.getInput().readLong();
                                // The wire sends total before owned, but the text shows owned over
                                // total, so owned 3 with total 10 gives "3/10".
                                itemRecord.amounts[i1] = owned + "/" + total;
                                new StringBuffer("[ca]  Image id= ").append(level).append(" name= ")
                                        .append(materialName).append(" numMaterial= ");
                            }
                            long resultId = message.getInput().readLong();
                            String resultName = message.getInput().readUTF();
                            byte resultLevel = message.getInput().readByte();
                            // The result name gets its level after a space when nonzero, in the
                            // same way as upgraded names in types 101 and 104.
                            String fullName = resultName + (resultLevel == 0 ? "" : " " + resultLevel);
                            boolean canCreate = message.getInput().readBoolean();
                            boolean unlocked = message.getInput().readBoolean();
                            byte lineCount = message.getInput().readByte();
                            itemRecord.descriptions = new String[lineCount];
                            for (int i2 = 0; i2 < lineCount; i2++) {
                                itemRecord.descriptions[i2] = message.getInput().readUTF();
                            }
                            // Each description line adds 18 to the record height, so 4 lines give
                            // 72.
                            itemRecord.height = lineCount * 18;
                            itemRecord.canCreate = canCreate;
                            (itemRecord.resultItem = ItemRegistry.create(type, formula, resultId)).name = fullName;
                            itemRecord.unlocked = unlocked;
                            new StringBuffer("[ca] idEquipNeed=").append(resultId).append(" equipNeedName=");
                            ItemDetailScreen.instance.addRecord(itemRecord);
                        }
                        // The detail screen opens only when the item menu or the item list is
                        // current, and it opens from whichever of them that is.
                        if (GameCanvas.cScreen == ItemMenu.instance) {
                            ItemDetailScreen.instance.showFrom(ItemMenu.instance);
                        }
                        if (GameCanvas.cScreen == ItemListScreen3.instance) {
                            ItemDetailScreen.instance.showFrom(ItemListScreen3.instance);
                        }
                        break;
                    }
                    // Grid slots. Action -1 shows a timed text, action 0 fills one slot, and
                    // action -2 fills all 12 slots.
                    case -17: {
                        byte action = message.getInput().readByte();
                        if (action == -1) {
                            byte seconds = message.getInput().readByte();
                            String text = message.getInput().readUTF();
                            // On canvases narrower than 200 the text is also shown as a dialog. It
                            // is always wrapped to the width minus 80, so a 240-wide canvas wraps
                            // at 160.
                            if (GameCanvas.wdith < 200) {
                                GameCanvas.sendDialog(text);
                            }
                            ItemGridScreen.lines = Fonts.normal.split(text, GameCanvas.wdith - 80);
                            (ItemGridScreen.timer = new TickCounter()).setSeconds(seconds);
                            ItemGridScreen.timer.start();
                            ItemGridScreen.instance.show();
                            break;
                        }
                        if (action == 0) {
                            byte slot = message.getInput().readByte();
                            SpeechBubble bubble = new SpeechBubble();
                            byte kind = message.getInput().readByte();
                            long itemId = message.getInput().readLong();
                            String text = message.getInput().readUTF();
                            bubble.slot = slot;
                            bubble.kind = kind;
                            bubble.text = text;
                            bubble.itemId = itemId;
                            bubble.visible = true;
                            bubble.enabled = true;
                            ItemGridScreen.instance.slots[slot] = bubble;
                            // Slots of kind 2 need an image. It is requested with target 3 and the
                            // slot number, which type 126 uses to find the slot.
                            if (bubble.kind == 2) {
                                GameClient.getInstance().requestImage((byte) 3, bubble.itemId, slot);
                            }
                        }
                        if (action == -2) {
                            for (int i = 0; i < 12; i++) {
                                SpeechBubble bubble = new SpeechBubble();
                                byte kind = message.getInput().readByte();
                                // A kind of -1 marks an empty slot and is the only byte sent for
                                // it. That slot's previous entry is left in place.
                                if (kind != -1) {
                                    long itemId = message.getInput().readLong();
                                    String text = message.getInput().readUTF();
                                    bubble.slot = i;
                                    bubble.kind = kind;
                                    bubble.text = text;
                                    bubble.itemId = itemId;
                                    bubble.enabled = true;
                                    bubble.visible = true;
                                    ItemGridScreen slotGrid = ItemGridScreen.instance;
                                    slotGrid.slots[i] = bubble;
                                    // Each filled slot's timer is set to -1.
                                    slotGrid.slotTimers[i] = -1;
                                    if (kind == 2) {
                                        GameClient.getInstance().requestImage((byte) 3, bubble.itemId, (byte) i);
                                    }
                                }
                            }
                            ItemGridScreen grid = ItemGridScreen.instance;
                            grid.loaded = true;
                            grid.refresh();
                        }
                        break;
                    }
                    // A leading short is skipped, and the stake replaces the room's stake.
                    case 19: {
                        message.getInput().readShort();
                        int stake = message.getInput().readInt();
                        RoomScreen.instance.setStake(stake);
                        break;
                    }
                    case 20: {
                        // Game start. The room's boss list, which type 89 fills, is emptied first.
                        RoomScreen.instance.bosses.removeAllElements();
                        long[] replayData = new long[5];
                        // In replay mode, 5 shorts come first and are widened to long.
                        if (GameplayScreen.replayMode) {
                            for (int i = 0; i < 5; i++) {
                                replayData[i] = message.getInput().readShort();
                            }
                        }
                        message.getInput().readByte();
                        byte mapId = message.getInput().readByte();
                        long startValue = message.getInput().readShort();
                        byte count;
                        // Mode 7 sends the unit count; other modes always use 8 slots.
                        if (RoomScreen.mode == 7) {
                            count = message.getInput().readByte();
                        } else {
                            count = 8;
                        }
                        long[] xs = new long[count];
                        long[] ys = new long[count];
                        long[] hps = new long[count];
                        for (int i = 0; i < count; i++) {
                            short x = message.getInput().readShort();
                            xs[i] = x;
                            // An x of -1 marks an empty slot whose y and hp are not sent, so those
                            // entries stay 0.
                            if (xs[i] != -1) {
                                ys[i] = message.getInput().readShort();
                                hps[i] = message.getInput().readLong();
                                System.out.println(new StringBuffer("[ca] HP=").append(hps[i]).append(" X= ")
                                        .append(xs[i]).append(" Y= ").append(ys[i]));
                            }
                        }
                        if (GameplayScreen.instance == null) {
                            GameplayScreen.instance = new GameplayScreen();
                        }
                        // Live games start on the gameplay screen, shown from the room. Replays go
                        // to MenuScreen2.startReplay together with the extra replay values.
                        if (!GameplayScreen.replayMode) {
                            GameplayScreen.instance.start(mapId, xs, ys, hps, startValue);
                            GameplayScreen.instance.showFrom(RoomScreen.instance);
                        } else {
                            MenuScreen2.startReplay(mapId, xs, ys, hps, replayData);
                        }
                        // Each of room item slots 4 to 7 that holds a choice, meaning a value of 0
                        // or more, uses one of icons 12 to 15: slot 4 maps to icon 12, slot 5 to
                        // 13, and so on. Type 112 sets these counts from the server.
                        if (RoomScreen.instance.itemSlots[4] >= 0) {
                            ActionSequence.getIcon(12).count--;
                        }
                        if (RoomScreen.instance.itemSlots[5] >= 0) {
                            ActionSequence.getIcon(13).count--;
                        }
                        if (RoomScreen.instance.itemSlots[6] >= 0) {
                            ActionSequence.getIcon(14).count--;
                        }
                        if (RoomScreen.instance.itemSlots[7] >= 0) {
                            ActionSequence.getIcon(15).count--;
                        }
                        GameCanvas.clean();
                        GameCanvas.statusBar.visible = false;
                        ShotState.reset();
                        GameCanvas.sendDialog(Strings.loading());
                        // From here the loading state lasts until type 24 starts the first turn.
                        waiting = true;
                        break;
                    }
                    case 21: {
                        // Move. The unit's target position is always updated. If the unit already
                        // stands there, nothing else happens. Otherwise it moves, and the thread
                        // waits on lock only for units that are neither the local player nor bots.
                        byte index = message.getInput().readByte();
                        short x = message.getInput().readShort();
                        short y = message.getInput().readShort();
                        Unit unit = GameData.units[index];
                        unit.targetX = x;
                        unit.targetY = y;
                        if (unit.x == x && unit.y == y) {
                            break;
                        }
                        GameData.moveUnit(index, x, y);
                        if (index != GameplayScreen.myIndex && !GameData.units[index].isBot) {
                            synchronized (lock) {
                                lock.wait();
                            }
                        }
                        break;
                    }
                    case 22:
                    case 84: {
                        // Shot: mode, shooter, unit index and weapon, then aim x, y and force. The
                        // weapon decides which optional bytes follow. Weapons 17 and 19 send an
                        // extra byte; 14 and 40 send extraValue and then a skipped byte; 44, 45
                        // and 47 send extraValue only.
                        byte mode = message.getInput().readByte();
                        byte shooter = message.getInput().readByte();
                        byte unitIndex = message.getInput().readByte();
                        byte weapon = message.getInput().readByte();
                        short x = message.getInput().readShort();
                        short y = message.getInput().readShort();
                        short force = message.getInput().readShort();
                        byte extra = weapon != 17 && weapon != 19 ? (byte) 0 : message.getInput().readByte();
                        if (weapon == 14 || weapon == 40) {
                            ShotState.extraValue = message.getInput().readByte();
                            message.getInput().readByte();
                        }
                        if (weapon == 44 || weapon == 45 || weapon == 47) {
                            ShotState.extraValue = message.getInput().readByte();
                        }
                        byte power = message.getInput().readByte();
                        // pathCount is stored in ShotState as well, and every path below carries
                        // its own point count.
                        byte pathCount = message.getInput().readByte();
                        ShotState.pathCount = pathCount;
                        short[][] pathXs = new short[pathCount][];
                        short[][] pathYs = new short[pathCount][];
                        short[][] hitXs = new short[pathCount][];
                        short[][] hitYs = new short[pathCount][];
                        for (int i = 0; i < pathCount; i++) {
                            short pointCount = message.getInput().readShort();
                            short[] stepXs = new short[pointCount];
                            short[] stepYs = new short[pointCount];
                            short[] xs = new short[pointCount];
                            short[] ys = new short[pointCount];
                            // Example for mode 0: a first point of (100, 200) with deltas (3, -2)
                            // and (4, -1) gives (103, 198) and then (107, 197). Deltas are signed
                            // bytes, so each step ranges from -128 to 127.
                            if (mode == 0) {
                                // points after the first are deltas to the previous one
                                for (int i1 = 0; i1 < pointCount; i1++) {
                                    if (i1 == 0) {
                                        stepXs[i1] = message.getInput().readShort();
                                        stepYs[i1] = message.getInput().readShort();
                                        xs[i1] = stepXs[i1];
                                        ys[i1] = stepYs[i1];
                                    } else {
                                        if (i1 == pointCount - 1 && weapon == 49) {
                                            // the last point of this weapon is absolute and carries a drift
                                            xs[i1] = message.getInput().readShort();
                                            ys[i1] = message.getInput().readShort();
                                            MoveOffset.addX = message.getInput().readByte();
                                            MoveOffset.addY = message.getInput().readByte();
                                            new StringBuffer("MGT addX: ").append(MoveOffset.addX).append(" addY: ");
                                            // A nonzero addX is doubled together with addY until
                                            // its magnitude reaches 15, so addX 4 with addY 1
                                            // becomes 8 and 2, then 16 and 4. A zero addX leaves
                                            // both unchanged.
                                            if (MoveOffset.addX != 0) {
                                                while (Math.abs(MoveOffset.addX) < 15) {
                                                    MoveOffset.addX += MoveOffset.addX;
                                                    MoveOffset.addY += MoveOffset.addY;
                                                }
                                            }
                                            new StringBuffer("MGT addX2: ").append(MoveOffset.addX).append(" addY2: ");
                                            // This is the final point, so leaving the loop here
                                            // ends the path.
                                            break;
                                        }
                                        stepXs[i1] = (short) message.getInput().readByte();
                                        stepYs[i1] = (short) message.getInput().readByte();
                                        xs[i1] = (short) (xs[i1 - 1] + stepXs[i1]);
                                        ys[i1] = (short) (ys[i1 - 1] + stepYs[i1]);
                                    }
                                    if (weapon == 17) {
                                        new StringBuffer("[ca] xPaint= ").append(xs[i1]).append("yPaint= ");
                                    }
                                }
                            }
                            // Mode 1 sends every point as two absolute shorts. Any other mode
                            // value reads no points and leaves the arrays zeroed.
                            if (mode == 1) {
                                for (int i1 = 0; i1 < pointCount; i1++) {
                                    xs[i1] = message.getInput().readShort();
                                    ys[i1] = message.getInput().readShort();
                                }
                            }
                            pathXs[i] = xs;
                            pathYs[i] = ys;
                            // Weapon 48 adds a count-prefixed list of hit points after each path.
                            // For other weapons, the rows of hitXs and hitYs stay null.
                            if (weapon == 48) {
                                byte hitCount = message.getInput().readByte();
                                short[] hx = new short[hitCount];
                                short[] hy = new short[hitCount];
                                for (int i1 = 0; i1 < hitCount; i1++) {
                                    hx[i1] = message.getInput().readShort();
                                    hy[i1] = message.getInput().readShort();
                                    new StringBuffer("[ca] xHit= ").append(hx[i1]).append(" yHit=");
                                }
                                hitXs[i] = hx;
                                hitYs[i] = hy;
                            }
                        }
                        byte superKind = message.getInput().readByte();
                        short superX;
                        short superY;
                        // superKind 1 or 2 carries a position; any other value sets both
                        // coordinates to -1.
                        if (superKind != 1 && superKind != 2) {
                            superX = -1;
                            superY = -1;
                        } else {
                            short readX = message.getInput().readShort();
                            short readY = message.getInput().readShort();
                            new StringBuffer("[ca] xsuper= ").append(readX).append(" ysuper= ");
                            superY = readY;
                            superX = readX;
                        }
                        // The shot runs on the unit at unitIndex, with the shooter passed
                        // separately. The thread then waits on lock while the gameplay screen is
                        // current.
                        GameData.units[unitIndex].shoot(shooter, unitIndex, x, y, weapon, pathXs, pathYs, power, extra,
                                force, hitXs, hitYs, superX, superY);
                        if (GameCanvas.cScreen == GameplayScreen.instance) {
                            synchronized (lock) {
                                lock.wait();
                            }
                        }
                        break;
                    }
                    case 24: {
                        // Turn start. The turn flag is cleared, the turn is started for the index
                        // and the turn timer is reset. The first turn after a game start also
                        // clears the canvas and the waiting flag.
                        byte index = message.getInput().readByte();
                        Unit.turnActive = false;
                        GameData.startTurn(index);
                        GameplayScreen.turnTimer.elapsed = 0;
                        if (waiting) {
                            waiting = false;
                            GameCanvas.clean();
                        }
                        break;
                    }
                    case 25: {
                        // The two bytes are read as arguments from left to right.
                        GameplayScreen.handlePairEvent(message.getInput().readByte(), message.getInput().readByte());
                        break;
                    }
                    case 26: {
                        // The skill is used with a fixed true flag and 0 as its last argument.
                        byte index = message.getInput().readByte();
                        byte skill = message.getInput().readByte();
                        GameData.units[index].useSkill(skill, true, 0);
                        break;
                    }
                    case 27: {
                        // Item updates. count entries follow, each starting with a kind byte. Kind
                        // 0 sets a value on both item screens. Kinds 1 and 3 add special items,
                        // kind 3 with a quantity. Kind 2 replaces the stats of an item found by
                        // key. Other kinds read nothing further.
                        byte count = message.getInput().readByte();
                        for (int i = 0; i < count; i++) {
                            byte kind = message.getInput().readByte();
                            if (kind == 0) {
                                int key = message.getInput().readInt();
                                long value = message.getInput().readLong();
                                EquipScreen.instance.setItemValue(key, value);
                                ItemMenu.instance.setItemValue(key, value);
                            } else if (kind != 2) {
                                if (kind == 1) {
                                    long id = message.getInput().readLong();
                                    String name = message.getInput().readUTF();
                                    String description = message.getInput().readUTF();
                                    Item item = new Item();
                                    item.id = id;
                                    item.name = name;
                                    item.description = description;
                                    item.isSpecial = true;
                                    EquipScreen.addSpecialItem(item, false);
                                } else if (kind == 3) {
                                    long id = message.getInput().readLong();
                                    long quantity = message.getInput().readLong();
                                    String name = message.getInput().readUTF();
                                    String description = message.getInput().readUTF();
                                    Item item = new Item();
                                    item.id = id;
                                    item.quantity = quantity;
                                    item.name = name;
                                    item.description = description;
                                    item.isSpecial = true;
                                    EquipScreen.addSpecialItem(item, true);
                                }
                            } else {
                                int key = message.getInput().readInt();
                                byte statCount = message.getInput().readByte();
                                long[] stats = new long[statCount];
                                for (int i1 = 0; i1 < statCount; i1++) {
                                    stats[i1] = message.getInput().readLong();
                                }
                                byte statMode = message.getInput().readByte();
                                byte expireDays = message.getInput().readByte();
                                byte bindState = message.getInput().readByte();
                                Screen current = GameCanvas.cScreen;
                                ItemMenu menu = ItemMenu.instance;
                                Item item;
                                // The lookup uses whichever of the item menu and the equip screen
                                // is current. On any other screen, item stays null and the entry
                                // is skipped after all its fields have been read, which keeps the
                                // stream aligned.
                                if (current == menu) {
                                    item = menu.findItem(key);
                                } else {
                                    item = null;
                                }
                                Screen current1 = GameCanvas.cScreen;
                                EquipScreen equipScreen = EquipScreen.instance;
                                if (current1 == equipScreen) {
                                    item = equipScreen.findItem(key);
                                }
                                if (item == null) {
                                    continue;
                                }
                                item.setStats(stats);
                                item.statMode = statMode;
                                item.bindState = bindState;
                                item.expireDays = expireDays;
                                Screen current2 = GameCanvas.cScreen;
                                ItemMenu menu1 = ItemMenu.instance;
                                if (current2 == menu1) {
                                    menu1.refreshList();
                                }
                                Screen current3 = GameCanvas.cScreen;
                                EquipScreen equipScreen1 = EquipScreen.instance;
                                if (current3 == equipScreen1) {
                                    equipScreen1.refreshList();
                                }
                                PlayerInfo myInfo = TerrainMidlet.myInfo;
                                Item equipped = myInfo.inventory.items[item.slot];
                                // If the item equipped in the same slot has the same dbKey, it
                                // takes over the new values and the player's items are refreshed.
                                if (equipped != null && equipped.dbKey == item.dbKey) {
                                    equipped.copyFrom(item);
                                    myInfo.refreshItems();
                                }
                                EquipScreen.instance.refreshStats();
                            }
                        }
                        // The item menu is refreshed once, after all entries.
                        ItemMenu.instance.refresh();
                        break;
                    }
                    case 32:
                    case 33: {
                        // Both types carry a single code byte for the handler.
                        this.handler.receiveCode(message.getInput().readByte());
                        break;
                    }
                    case 34: {
                        String text;
                        // Profile lookup. An id of -1 means not found, and that text is shown in a
                        // dialog. Otherwise the profile fields are stored, and the local player's
                        // avatar is taken from the cache or requested.
                        if (message.getInput().readInt() != -1) {
                            String name = message.getInput().readUTF();
                            long money = message.getInput().readLong();
                            long level = message.getInput().readLong();
                            byte levelPercent = message.getInput().readByte();
                            long gold = message.getInput().readLong();
                            int wins = message.getInput().readInt();
                            int losses = message.getInput().readInt();
                            int draws = message.getInput().readInt();
                            ProfileScreen profile = ProfileScreen.instance;
                            profile.level = level;
                            profile.levelPercent = levelPercent;
                            profile.money = money;
                            profile.gold = gold;
                            profile.wins = wins;
                            profile.losses = losses;
                            profile.draws = draws;
                            profile.clan = message.getInput().readUTF();
                            if (GameCanvas.imageCache.contains(TerrainMidlet.myInfo.avatarId)) {
                                ProfileScreen.instance.avatar = GameCanvas.imageCache.get(TerrainMidlet.myInfo.avatarId);
                            } else {
                                GameClient.getInstance().requestAvatar(TerrainMidlet.myInfo.avatarId);
                            }
                            text = Strings.nameLabel() + ": " + name + ". " + Strings.moneyLabel() + ": " + money
                                    + Strings.currencyUnit() + "-" + gold + Strings.goldUnit() + ". Level:" + level
                                    + "+" + levelPercent + "%";
                            // Away from the room screen, the profile screen opens and no dialog is
                            // shown. On the room screen, a one-line summary of name, money, gold
                            // and level is shown as a dialog instead.
                            if (GameCanvas.cScreen != RoomScreen.instance) {
                                GameCanvas.clean();
                                ProfileScreen.instance.show();
                                break;
                            }
                        } else {
                            text = Strings.notFound();
                        }
                        GameCanvas.sendDialog(text);
                        break;
                    }
                    case 45: {
                        this.handler.showAlert(message.getInput().readUTF());
                        break;
                    }
                    case 46: {
                        // When extra info is off, the string is left unread; this case reads
                        // nothing after it.
                        if (Unit.showExtraInfo) {
                            this.handler.showExtraText(message.getInput().readUTF());
                        }
                        break;
                    }
                    case 47: {
                        // The text is read and discarded.
                        message.getInput().readUTF();
                        break;
                    }
                    case 48: {
                        this.handler.showTitledText(message.getInput().readUTF(), message.getInput().readUTF());
                        break;
                    }
                    case 101: {
                        // Inventory. A new ItemMenu replaces the old one, count item records
                        // follow, and then 5 int keys for the equipped slots. Each item is built
                        // from a fresh ItemRegistry.create template, with its name suffixed by the
                        // upgrade level when nonzero.
                        ItemMenu.instance = new ItemMenu();
                        Vector items = new Vector();
                        PlayerInfo myInfo = TerrainMidlet.myInfo;
                        byte count = message.getInput().readByte();
                        for (int i = 0; i < count; i++) {
                            int dbKey = message.getInput().readInt();
                            byte category = message.getInput().readByte();
                            byte type = message.getInput().readByte();
                            short itemId = message.getInput().readShort();
                            String name = message.getInput().readUTF();
                            byte statCount = message.getInput().readByte();
                            long[] stats = new long[statCount];
                            for (int i1 = 0; i1 < statCount; i1++) {
                                stats[i1] = message.getInput().readLong();
                            }
                            byte expireDays = message.getInput().readByte();
                            byte statMode = message.getInput().readByte();
                            byte requiredLevel = message.getInput().readByte();
                            int upgradeLevel = message.getInput().readUnsignedByte();
                            byte bindState = message.getInput().readByte();
                            new StringBuffer("[ca] vip I= ").append(requiredLevel).append(" level= ");
                            Item template = ItemRegistry.create(category, type, itemId);
                            template.upgradeLevel = upgradeLevel;
                            Item item = new Item();
                            template.expireDays = expireDays;
                            template.name = name;
                            item.id = template.id;
                            item.bindState = bindState;
                            item.slot = template.slot;
                            item.spriteX = template.spriteX;
                            item.spriteY = template.spriteY;
                            item.spriteFrame = template.spriteFrame;
                            item.spriteWidth = template.spriteWidth;
                            item.offsetX = template.offsetX;
                            item.offsetY = template.offsetY;
                            item.refId = template.refId;
                            item.slot = template.slot;
                            item.category = category;
                            item.expireDays = expireDays;
                            item.name = template.name + (template.upgradeLevel == 0 ? "" : " " + template.upgradeLevel);
                            item.dbKey = dbKey;
                            item.rarity = template.rarity;
                            item.statMode = statMode;
                            item.requiredLevel = requiredLevel;
                            myInfo.updateEquipment();
                            // resetStats runs before setStats, so only the sent stats end up on
                            // the item.
                            item.resetStats();
                            item.setStats(stats);
                            items.addElement(item);
                        }
                        // Equipped slots 0 to 4 take these keys both as dbKey and in itemKeys. An
                        // empty slot's key is read and dropped.
                        for (int i = 0; i < 5; i++) {
                            int key = message.getInput().readInt();
                            Item equipped = myInfo.inventory.items[i];
                            if (equipped != null) {
                                equipped.dbKey = key;
                                myInfo.itemKeys[i] = key;
                            }
                        }
                        // The equip screen is created if needed, although setItems itself is
                        // called on the class.
                        if (EquipScreen.instance == null) {
                            EquipScreen.instance = new EquipScreen();
                        }
                        EquipScreen.setItems(items);
                        break;
                    }
                    case 100: {
                        // Death. The unit's death runs, and the thread then waits on lock whatever
                        // screen is current, unlike the other gameplay waits.
                        byte index = message.getInput().readByte();
                        GameData.units[index].onDeath();
                        synchronized (lock) {
                            lock.wait();
                        }
                        break;
                    }
                    case 99: {
                        // Full stat refresh for the local player: exp and level, next-level exp, 5
                        // attribute values, then points, bonus and honor.
                        TerrainMidlet.myInfo.exp = message.getInput().readLong();
                        TerrainMidlet.myInfo.level = message.getInput().readByte();
                        TerrainMidlet.myInfo.updateLevel();
                        TerrainMidlet.myInfo.expNext = message.getInput().readLong();
                        for (int i = 0; i < 5; i++) {
                            TerrainMidlet.myInfo.attributes[i] = message.getInput().readLong();
                        }
                        TerrainMidlet.myInfo.points = message.getInput().readInt();
                        TerrainMidlet.myInfo.bonus = message.getInput().readInt();
                        TerrainMidlet.myInfo.honor = message.getInput().readInt();
                        TerrainMidlet.myInfo.updateAttributes();
                        // A pending info request opens the info screen once, and the flag is
                        // cleared so that later refreshes do not open it again.
                        if (MenuScreen2.pendingInfo) {
                            MenuScreen2.pendingInfo = false;
                            GameCanvas.clean();
                            if (InfoScreen.instance == null) {
                                InfoScreen.instance = new InfoScreen();
                            }
                            InfoScreen.instance.showFrom(MenuScreen2.instance);
                        }
                        break;
                    }
                    case 80: {
                        GameplayScreen.handleSignal(message.getInput().readByte());
                        break;
                    }
                    case 78: {
                        // With the flag false, this is a choice prompt, and its action keeps the
                        // two bytes and the extra text. With the flag true, a count-prefixed
                        // player list follows and is shown through ServerMessageHandler.
                        if (!message.getInput().readBoolean()) {
                            String text = message.getInput().readUTF();
                            byte first = message.getInput().readByte();
                            byte second = message.getInput().readByte();
                            String extra = message.getInput().readUTF();
                            GameCanvas.showChoice(text, new ChoiceAction(first, second, extra), new CancelAction());
                            break;
                        }
                        byte count = message.getInput().readByte();
                        Vector players = new Vector();
                        for (int i = 0; i < count; i++) {
                            PlayerInfo player = new PlayerInfo();
                            player.name = message.getInput().readUTF();
                            player.id = message.getInput().readInt();
                            player.characterIndex = message.getInput().readByte();
                            player.money = message.getInput().readLong();
                            player.exp = message.getInput().readLong();
                            // The level is read as unsigned, 0 to 255, unlike the signed level
                            // byte in the other player lists.
                            player.level = message.getInput().readUnsignedByte();
                            for (int i1 = 0; i1 < 5; i1++) {
                                player.equipment[player.characterIndex][i1] = message.getInput().readShort();
                            }
                            player.updateLevel();
                            player.updateEquipment();
                            player.active = true;
                            players.addElement(player);
                        }
                        GameCanvas.clean();
                        ServerMessageHandler.showPlayers(players);
                        break;
                    }
                    case 69: {
                        // Character change. For the local player, the character index is updated
                        // and the slot screen is shown again from its parent. The slot screen
                        // reloads in either case.
                        int playerId = message.getInput().readInt();
                        byte character = message.getInput().readByte();
                        GameCanvas.clean();
                        PlayerInfo myInfo = TerrainMidlet.myInfo;
                        if (playerId == myInfo.id) {
                            myInfo.characterIndex = character;
                            SlotSelectScreen screen = SlotSelectScreen.instance;
                            screen.showFrom(screen.parentScreen);
                        }
                        SlotSelectScreen.instance.reload();
                        System.out.println("[ca] << change player " + (int) character);
                        break;
                    }
                    case 59: {
                        // A single event byte goes to the gameplay screen.
                        GameplayScreen.handleEvent(message.getInput().readByte());
                        break;
                    }
                    case 36: {
                        // Name list of id and name pairs, read until the stream is empty.
                        Vector players = new Vector();
                        while (message.getInput().available() > 0) {
                            PlayerInfo player = new PlayerInfo();
                            player.id = message.getInput().readInt();
                            player.name = message.getInput().readUTF();
                            players.addElement(player);
                        }
                        this.handler.showNameList(players);
                        break;
                    }
                    case 29: {
                        // Player details: id, name, money, character, avatar, active flag, exp,
                        // level and 5 equipment parts per player, until the stream is empty.
                        Vector players = new Vector();
                        while (message.getInput().available() > 0) {
                            PlayerInfo player = new PlayerInfo();
                            player.id = message.getInput().readInt();
                            player.name = message.getInput().readUTF();
                            player.money = message.getInput().readLong();
                            player.characterIndex = message.getInput().readByte();
                            player.avatarId = message.getInput().readShort();
                            player.active = message.getInput().readByte() != 0;
                            player.exp = message.getInput().readLong();
                            player.level = message.getInput().readByte();
                            player.updateLevel();
                            short[] parts = new short[5];
                            for (int i = 0; i < 5; i++) {
                                short part = parts[i] = message.getInput().readShort();
                                player.equipment[player.characterIndex][i] = part;
                                new StringBuffer("[ca] id EQuip ").append(i).append("= ");
                                player.updateEquipment();
                            }
                            players.addElement(player);
                        }
                        this.handler.showPlayerDetails(players);
                        break;
                    }
                    case 14: {
                        // A player left. The leaver is removed and the host reassigned. In
                        // gameplay, the first unit with that id is marked with status 5, or in
                        // mode 7 removed from units. All threads waiting on lock are then woken.
                        int leaverId = message.getInput().readInt();
                        int hostId = message.getInput().readInt();
                        RoomScreen.instance.removePlayer(leaverId);
                        RoomScreen.instance.setHost(hostId);
                        if (GameCanvas.cScreen == GameplayScreen.instance) {
                            for (int i = 0; i < GameData.units.length; i++) {
                                Unit unit = GameData.units[i];
                                if (unit != null && leaverId == unit.id) {
                                    if (RoomScreen.mode != 7) {
                                        GameData.units[i].status = 5;
                                        break;
                                    }
                                    GameData.units[i] = null;
                                    break;
                                }
                            }
                        }
                        // Outside mode 7, the player bar selects the current unit again if the bar
                        // exists.
                        if (RoomScreen.mode != 7) {
                            PlayerBar bar = GameplayScreen.playerBar;
                            if (bar != null) {
                                bar.select(GameData.currentIndex);
                            }
                        }
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                        break;
                    }
                    case -10: {
                        // Exactly 8 flag bytes are read into teamFlags.
                        for (int i = 0; i < 8; i++) {
                            GameplayScreen.teamFlags[i] = message.getInput().readByte();
                        }
                        break;
                    }
                    case -12: {
                        // Top list. The screen is created on first use, then count ranked entries
                        // replace its contents and it is shown.
                        if (TopListScreen.instance == null) {
                            TopListScreen.instance = new TopListScreen();
                        }
                        Vector entries = new Vector();
                        byte count = message.getInput().readByte();
                        for (int i = 0; i < count; i++) {
                            TopEntry entry = new TopEntry();
                            entry.rank = message.getInput().readByte();
                            entry.name = message.getInput().readUTF();
                            entry.score = message.getInput().readInt();
                            entry.value = message.getInput().readInt();
                            entry.type = message.getInput().readByte();
                            entry.level = message.getInput().readByte();
                            entries.addElement(entry);
                        }
                        TopListScreen.instance.setEntries(entries);
                        TopListScreen.instance.show();
                        break;
                    }
                    case -14: {
                        // Page -1 fills menu entry list 7 with count strings. Any other page gives
                        // a titled player list whose page is passed negated, so page 2 is passed
                        // as -2.
                        byte page = message.getInput().readByte();
                        if (page == -1) {
                            byte count = message.getInput().readByte();
                            MenuScreen2.menuItems[7] = new String[count];
                            for (int i = 0; i < count; i++) {
                                MenuScreen2.menuItems[7][i] = message.getInput().readUTF();
                            }
                            break;
                        }
                        byte kind = message.getInput().readByte();
                        String title = message.getInput().readUTF();
                        Vector players = new Vector();
                        while (message.getInput().available() > 0) {
                            PlayerInfo player = new PlayerInfo();
                            player.id = message.getInput().readInt();
                            player.name = message.getInput().readUTF();
                            player.characterIndex = message.getInput().readByte();
                            player.avatarId = message.getInput().readShort();
                            player.exp = message.getInput().readLong();
                            player.level = message.getInput().readByte();
                            player.updateLevel();
                            player.badge = message.getInput().readUnsignedByte();
                            for (int i = 0; i < 5; i++) {
                                player.equipment[player.characterIndex][i] = message.getInput().readShort();
                            }
                            player.status = message.getInput().readUTF();
                            player.active = true;
                            player.updateEquipment();
                            players.addElement(player);
                        }
                        this.handler.showPlayerPage((byte) -page, kind, players, title);
                        break;
                    }
                    case -98: {
                        // Sub-types 0 to 6 go to the matching BauCuaHandler method, which reads
                        // the rest of the message. Each one applies only while the table is the
                        // current screen; other values are ignored.
                        switch (message.getInput().readByte()) {
                            case 0:
                                if (GameCanvas.cScreen == BauCuaTable.table) {
                                    BauCuaHandler.onTableInfo(message);
                                }
                                break;
                            case 1:
                                if (GameCanvas.cScreen == BauCuaTable.table) {
                                    BauCuaHandler.onBet(message);
                                }
                                break;
                            case 2:
                                if (GameCanvas.cScreen == BauCuaTable.table) {
                                    BauCuaHandler.onPlayerUpdate(message);
                                }
                                break;
                            case 3:
                                if (GameCanvas.cScreen == BauCuaTable.table) {
                                    BauCuaHandler.onRoll(message);
                                }
                                break;
                            case 4:
                                if (GameCanvas.cScreen == BauCuaTable.table) {
                                    BauCuaHandler.onResult(message);
                                }
                                break;
                            case 5:
                                if (GameCanvas.cScreen == BauCuaTable.table) {
                                    BauCuaHandler.onMessage(message);
                                }
                                break;
                            case 6:
                                if (GameCanvas.cScreen == BauCuaTable.table) {
                                    BauCuaHandler.onLeave(message);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case -100: {
                        // Download notice. MenuScreen2 switches to mode 1, the upper-cased title
                        // goes into its current title slot, and the download screen opens with the
                        // text and link.
                        String title = message.getInput().readUTF();
                        String text = message.getInput().readUTF();
                        String link = message.getInput().readUTF();
                        MenuScreen2.setMode(1);
                        MenuScreen2.titles[MenuScreen2.titleIndex] = title.toUpperCase();
                        if (DownloadScreen.instance == null) {
                            DownloadScreen.instance = new DownloadScreen();
                        }
                        DownloadScreen.text = text;
                        DownloadScreen.link = link;
                        DownloadScreen.instance.open();
                        break;
                    }
                    case 113: {
                        // Sets an item on the unit at the given index.
                        byte index = message.getInput().readByte();
                        byte item = message.getInput().readByte();
                        GameData.units[index].setItem(item);
                        break;
                    }
                    case 112: {
                        // Absolute counts for icons 12 to 15, the same icons that type 20
                        // decrements for room item slots 4 to 7.
                        ActionSequence.getIcon(12).count = message.getInput().readInt();
                        ActionSequence.getIcon(13).count = message.getInput().readInt();
                        ActionSequence.getIcon(14).count = message.getInput().readInt();
                        ActionSequence.getIcon(15).count = message.getInput().readInt();
                        break;
                    }
                    case 83: {
                        // Back to the main menu. The gameplay screen is released and one thread
                        // waiting on lock is woken.
                        MenuScreen2.instance.show();
                        GameplayScreen.release();
                        synchronized (lock) {
                            lock.notify();
                        }
                        break;
                    }
                    case 72: {
                        // Results: count pairs of id and value, then two longs passed along with
                        // them.
                        byte count = message.getInput().readByte();
                        byte[] ids = new byte[count];
                        int[] values = new int[count];
                        for (int i = 0; i < count; i++) {
                            ids[i] = message.getInput().readByte();
                            values[i] = message.getInput().readInt();
                        }
                        ActionSequence.setResults(count, ids, values, message.getInput().readLong(),
                                message.getInput().readLong());
                        break;
                    }
                    case 71: {
                        this.handler.receiveIdAndCode(message.getInput().readInt(), message.getInput().readByte());
                        break;
                    }
                    case 64: {
                        // Game tables: four count-prefixed byte or short tables, the wind limit,
                        // map ids and map levels sharing one count, then the turn limit. Nothing
                        // is installed until every field has been read.
                        byte count = message.getInput().readByte();
                        byte[] offsets = new byte[count];
                        for (int i = 0; i < count; i++) {
                            offsets[i] = message.getInput().readByte();
                        }
                        byte damageCount = message.getInput().readByte();
                        short[] damages = new short[damageCount];
                        for (int i = 0; i < damageCount; i++) {
                            damages[i] = message.getInput().readShort();
                        }
                        byte typeCount = message.getInput().readByte();
                        byte[] types = new byte[typeCount];
                        for (int i = 0; i < typeCount; i++) {
                            types[i] = message.getInput().readByte();
                        }
                        byte valueCount = message.getInput().readByte();
                        byte[] values = new byte[valueCount];
                        for (int i = 0; i < valueCount; i++) {
                            values[i] = message.getInput().readByte();
                        }
                        GameData.windLimit = message.getInput().readByte();
                        // mapCount sizes both map arrays, so ids and levels are read as two runs
                        // of the same length.
                        byte mapCount = message.getInput().readByte();
                        RoomScreen.mapIds = new byte[mapCount];
                        for (int i = 0; i < mapCount; i++) {
                            RoomScreen.mapIds[i] = message.getInput().readByte();
                        }
                        RoomScreen.mapLevels = new byte[mapCount];
                        for (int i = 0; i < mapCount; i++) {
                            RoomScreen.mapLevels[i] = message.getInput().readByte();
                        }
                        GameData.turnLimit = message.getInput().readByte();
                        MoveOffset.table = offsets;
                        Unit.weaponDamage = damages;
                        SlotSelectScreen.typeTable = types;
                        SlotSelectScreen.valueTable = values;
                        // The slot screen and name list screen are created anew only after the new
                        // tables are in place.
                        SlotSelectScreen.instance = new SlotSelectScreen();
                        ItemListScreen2.instance = new ItemListScreen2();
                        break;
                    }
                    case 63: {
                        // Yes/no prompt whose action keeps the two strings.
                        String question = message.getInput().readUTF();
                        String first = message.getInput().readUTF();
                        String second = message.getInput().readUTF();
                        GameCanvas.sendYesNo(question, new ConfirmAction(first, second));
                        break;
                    }
                    case 17: {
                        // Only sub-type 0 carries text for the item menu.
                        if (message.getInput().readByte() == 0) {
                            ItemMenu.instance.showText(message.getInput().readUTF());
                        }
                        break;
                    }
                    case 16: {
                        // An int id and a boolean, passed to the handler in wire order.
                        int id = message.getInput().readInt();
                        boolean flag = message.getInput().readBoolean();
                        this.handler.receiveIdAndFlag(id, flag);
                        break;
                    }
                    case -2: {
                        // VIP equipment for the current character. A value of 0 clears its VIP
                        // flag. Otherwise 5 parts are read into vipEquipment and the flag is set.
                        // Stats are refreshed in both cases.
                        byte hasVip = message.getInput().readByte();
                        PlayerInfo myInfo = TerrainMidlet.myInfo;
                        if (hasVip == 0) {
                            TerrainMidlet.isVip[myInfo.characterIndex] = false;
                        } else {
                            for (int i = 0; i < 5; i++) {
                                short part = message.getInput().readShort();
                                myInfo.vipEquipment[myInfo.characterIndex][i] = part;
                            }
                            myInfo.updateVipEquipment();
                            TerrainMidlet.isVip[myInfo.characterIndex] = true;
                        }
                        EquipScreen.instance.refreshStats();
                        break;
                    }
                    case -3: {
                        // Shop lists. Type 3 fills the shop screen with points and items, type 4
                        // only updates the shop points, and any other type fills ItemListScreen3.
                        byte listType = message.getInput().readByte();
                        if (listType == 3) {
                            if (ShopScreen.instance == null) {
                                ShopScreen.instance = new ShopScreen();
                            }
                            ShopScreen.instance.points = message.getInput().readInt();
                            Vector items = new Vector();
                            while (message.getInput().available() > 0) {
                                long id = message.getInput().readLong();
                                String name = message.getInput().readUTF();
                                String description = message.getInput().readUTF();
                                int price = message.getInput().readInt();
                                int refId = message.getInput().readInt();
                                byte expireDays = message.getInput().readByte();
                                byte available = message.getInput().readByte();
                                Item item = new Item();
                                item.id = id;
                                item.name = name;
                                item.description = description;
                                item.altPrice = price;
                                item.expireDays = expireDays;
                                item.isSpecial = true;
                                // A positive refId makes the item a regular one identified by
                                // refId, and no image is looked up. Otherwise the image comes from
                                // the catalog or is requested with target 1.
                                if (refId > 0) {
                                    item.isSpecial = false;
                                    item.refId = refId;
                                } else if (ItemCatalog.contains(id)) {
                                    item.image = ItemCatalog.get(id);
                                } else {
                                    GameClient.getInstance().requestImage((byte) 1, id, (byte) -1);
                                }
                                // An availability byte of 0 locks the item.
                                if (available == 0) {
                                    item.locked = true;
                                }
                                items.addElement(item);
                            }
                            GameCanvas.clean();
                            ShopScreen.instance.setItems(items);
                            ShopScreen.instance.showFrom(MenuScreen2.instance);
                            break;
                        }
                        if (listType == 4) {
                            // Type 4 writes to ShopScreen.instance without creating it, so a type
                            // 3 list has to arrive first.
                            ShopScreen.instance.points = message.getInput().readInt();
                            break;
                        }
                        // These entries carry both a price and a gold price, and every one is
                        // special with a catalog or requested image.
                        Vector items = new Vector();
                        while (message.getInput().available() > 0) {
                            long id = message.getInput().readLong();
                            String name = message.getInput().readUTF();
                            String description = message.getInput().readUTF();
                            int price = message.getInput().readInt();
                            int goldPrice = message.getInput().readInt();
                            byte expireDays = message.getInput().readByte();
                            byte available = message.getInput().readByte();
                            Item item = new Item();
                            item.id = id;
                            item.name = name;
                            item.description = description;
                            item.price = price;
                            item.goldPrice = goldPrice;
                            item.expireDays = expireDays;
                            item.isSpecial = true;
                            if (ItemCatalog.contains(id)) {
                                item.image = ItemCatalog.get(id);
                            } else {
                                GameClient.getInstance().requestImage((byte) 1, id, (byte) -1);
                            }
                            if (available == 0) {
                                item.locked = true;
                            }
                            items.addElement(item);
                        }
                        GameCanvas.clean();
                        if (ItemListScreen3.instance == null) {
                            ItemListScreen3.instance = new ItemListScreen3();
                        }
                        ItemListScreen3.instance.setItems(items);
                        ItemListScreen3.instance.showFrom(MenuScreen2.instance);
                        break;
                    }
                    case -6: {
                        // Map reload. A loading screen is shown and notifications are cleared; if
                        // the gameplay screen is current, the room becomes current instead. The
                        // map is then loaded and a garbage collection requested.
                        byte mapId = message.getInput().readByte();
                        GameCanvas.showLoading(Strings.loading());
                        MenuScreen.notifications.removeAllElements();
                        if (GameCanvas.cScreen == GameplayScreen.instance) {
                            GameCanvas.cScreen = RoomScreen.instance;
                        }
                        GameplayScreen.mapView.load(mapId);
                        System.gc();
                        break;
                    }
                    case -7: {
                        // Keys for equipped slots 0 to 4, stored as dbKey. Unlike type 101,
                        // itemKeys is left unchanged.
                        PlayerInfo myInfo = TerrainMidlet.myInfo;
                        for (int i = 0; i < 5; i++) {
                            int key = message.getInput().readInt();
                            Item equipped = myInfo.inventory.items[i];
                            if (equipped != null) {
                                equipped.dbKey = key;
                            }
                            System.out.println("[ca] dbkey = " + key);
                        }
                        break;
                    }
                    case 7: {
                        // Room list. While the room screen is current, the message is ignored with
                        // its payload unread. Otherwise entries are read until the stream is
                        // empty, each with one skipped boolean, and replace the list screen's
                        // rooms. Any gameplay screen is then released.
                        if (GameCanvas.cScreen == RoomScreen.instance) {
                            break;
                        }
                        Vector rooms = new Vector();
                        byte roomType = message.getInput().readByte();
                        while (message.getInput().available() > 0) {
                            RoomEntry entry = new RoomEntry();
                            entry.id = message.getInput().readByte();
                            entry.players = message.getInput().readByte();
                            entry.maxPlayers = message.getInput().readByte();
                            entry.hasPassword = message.getInput().readBoolean();
                            entry.money = message.getInput().readInt();
                            message.getInput().readBoolean();
                            entry.name = message.getInput().readUTF();
                            entry.mode = message.getInput().readByte();
                            rooms.addElement(entry);
                        }
                        GameCanvas.clean();
                        if (ItemListScreen4.instance == null) {
                            ItemListScreen4.instance = new ItemListScreen4();
                        }
                        ItemListScreen4.instance.roomType = roomType;
                        ItemListScreen4.setRooms(rooms);
                        ItemListScreen4.instance.show();
                        if (GameplayScreen.instance != null) {
                            GameplayScreen.release();
                        }
                        rooms.size();
                        break;
                    }
                    case 6: {
                        // Upgrade list. Each entry has id, type, a skipped byte and amount, read
                        // until the stream is empty. After the list is shown, any gameplay screen
                        // is released and a status request is sent.
                        Vector upgradeItems = new Vector();
                        while (message.getInput().available() > 0) {
                            UpgradeItem upgradeItem = new UpgradeItem();
                            upgradeItem.id = message.getInput().readByte();
                            upgradeItem.type = message.getInput().readByte();
                            message.getInput().readByte();
                            upgradeItem.amount = message.getInput().readByte();
                            upgradeItems.addElement(upgradeItem);
                        }
                        GameCanvas.clean();
                        if (ItemListScreen2.instance == null) {
                            ItemListScreen2.instance = new ItemListScreen2();
                        }
                        ItemListScreen2.instance.setItems(upgradeItems);
                        ItemListScreen2.instance.show();
                        if (GameplayScreen.instance != null) {
                            GameplayScreen.release();
                        }
                        GameClient.getInstance().requestStatus();
                        break;
                    }
                    case 5: {
                        // Message with an id, title and text, passed to the handler in the same
                        // MessageEntry form as type 123.
                        MessageEntry entry = new MessageEntry();
                        entry.id = message.getInput().readInt();
                        entry.title = message.getInput().readUTF();
                        entry.text = message.getInput().readUTF();
                        this.handler.showMessage(entry);
                        break;
                    }
                    case 4: {
                        // One server text string for the handler.
                        this.handler.showServerText(message.getInput().readUTF());
                        break;
                    }
                    case 3: {
                        // Login. The client is reset, its channel set to -1 and a config request
                        // sent. A new PlayerInfo then replaces the local player before any field
                        // of it is read.
                        GameClient.getInstance().reset();
                        GameClient.getInstance().setChannel((byte) -1, -1);
                        System.currentTimeMillis();
                        GameClient.getInstance().requestConfig();
                        PlayerInfo myInfo = new PlayerInfo();
                        TerrainMidlet.myInfo = myInfo;
                        myInfo.id = message.getInput().readInt();
                        myInfo.money = message.getInput().readLong();
                        myInfo.gold = message.getInput().readLong();
                        myInfo.characterIndex = message.getInput().readByte();
                        myInfo.avatarId = message.getInput().readShort();
                        message.getInput().readByte();
                        // For each of 10 characters, a VIP flag comes first. A VIP character sends
                        // 5 VIP parts and then 5 normal parts, the others only the 5 normal parts,
                        // so each record is 11 or 21 bytes.
                        for (int i = 0; i < 10; i++) {
                            TerrainMidlet.isVip[i] = message.getInput().readBoolean();
                            if (!TerrainMidlet.isVip[i]) {
                                for (int i1 = 0; i1 < 5; i1++) {
                                    myInfo.equipment[i][i1] = message.getInput().readShort();
                                }
                            } else {
                                for (int i1 = 0; i1 < 5; i1++) {
                                    myInfo.vipEquipment[i][i1] = message.getInput().readShort();
                                }
                                for (int i1 = 0; i1 < 5; i1++) {
                                    myInfo.equipment[i][i1] = message.getInput().readShort();
                                }
                            }
                        }
                        Vector icons = new Vector();
                        // 36 icon records of count, price and gold price. The loop index becomes
                        // the icon id.
                        for (int i = 0; i < 36; i++) {
                            int count = message.getInput().readInt();
                            int price = message.getInput().readInt();
                            int goldPrice = message.getInput().readInt();
                            new StringBuffer("[ca] numI= ").append(count).append("size= 36 xu= ").append(price)
                                    .append("luong = ");
                            icons.addElement(new GameIcon((byte) i, count, price, goldPrice));
                        }
                        ActionSequence.setIcons(icons);
                        // Slots 0 to 2 are always owned and cost nothing. Slots 3 to 9 carry an
                        // owned byte, a duration multiplied by 1000 (600 becomes 600000) and a
                        // cost.
                        for (int i = 0; i < 10; i++) {
                            if (i < 3) {
                                SlotSelectScreen.owned[i] = 1;
                                SlotSelectScreen.durations[i] = 0;
                                SlotSelectScreen.costs[i] = 0;
                            } else {
                                SlotSelectScreen.owned[i] = message.getInput().readByte();
                                SlotSelectScreen.durations[i] = message.getInput().readShort() * 1000;
                                SlotSelectScreen.costs[i] = message.getInput().readShort();
                            }
                        }
                        MenuScreen2.noticeTitle = message.getInput().readUTF();
                        MenuScreen2.noticeText = message.getInput().readUTF();
                        MenuScreen2.noticeLink = message.getInput().readUTF();
                        MenuScreen2.setMode(0);
                        // Before resources are ready, the login completion path runs. Otherwise
                        // the chain restarts at data type 5, the last step of the type 90
                        // sequence.
                        if (!LoginScreen.resourcesReady) {
                            GameCanvas.onLoginComplete();
                            break;
                        }
                        GameClient.getInstance().requestData((byte) 5, (byte) 0);
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run before the connection's first callback, since every callback and many packet types
     * use handler without a null check.
     */
    public final void setHandler(GameHandler handler) {
        this.handler = handler;
    }
}
