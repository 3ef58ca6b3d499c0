/*
 * Dispatches each server packet that reaches the PacketListener callbacks by its type code, reads
 * the payload field by field and writes the results into static game state, screen singletons and
 * the ServerMessageListener given to setListener. Connection events go straight to that listener,
 * and each non-null packet is first offered to StatB2.recv, which can claim it before the switch
 * runs. Several battle cases start an animation and then block the calling thread on the shared
 * lock, while cases 83 and 14 wake waiters, so the monitor paces packet handling against what is
 * being played on screen. Cases 90 and 120 also drive the startup data download: each reply
 * requests the next data block and moves the loading bar, and the chain ends in the listener's
 * onDataLoaded.
 */
package game2;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import tuat.StatB2;

/**
 * Singleton packet handler; the per-session data it parses is stored in other classes' statics, so
 * the instance itself holds only the listener reference.
 */
public final class SyncLock implements PacketListener {
    /**
     * Shared monitor used to pause packet handling: battle cases call wait on it after triggering
     * an animation, and the thread stays blocked until some code calls notify or notifyAll on this
     * same object, as cases 83 and 14 do. Because it is public and static, any class can release a
     * waiting handler through it.
     */
    public static Object lock = new Object();

    /**
     * Set to true when a battle starts in case 20 and consumed by the battle-end case 24, which
     * clears it and calls GameCanvas.clean once. It is public and static, so other code can read
     * or reset it as well.
     */
    public static boolean needsRefresh = false;

    /**
     * Receives connection events and the parsed messages this class does not apply itself. It must
     * be set through setListener before the first callback, because onConnected, onDisconnected
     * and onError dereference it outside any try block and would throw NullPointerException while
     * it is still null.
     */
    private ServerMessageListener listener;
    /**
     * Holds the one instance handed out by getInstance; it stays null until the first call.
     */
    private static SyncLock instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * every caller shares one listener field.
     */
    public static SyncLock getInstance() {
        if (SyncLock.instance == null) {
            SyncLock.instance = new SyncLock();
        }

        return SyncLock.instance;
    }

    @Override
    public final void onConnected() {
        // Only the listener reacts to a new connection; nothing here resets parsed state or the
        // lock.
        this.listener.onConnected();
    }

    @Override
    public final void onDisconnected() {
        // Does not touch the lock, so a handler thread already parked in lock.wait is not released
        // by a disconnect passing through here.
        this.listener.onDisconnected();
    }

    @Override
    public final void onError() {
        // Errors are forwarded as they are, with no detail attached and no change to parsed state.
        this.listener.onError();
    }

    @Override
    public final void onPacket(ByteBuffer packet) {
        // The condition reduces to packet != null && !StatB2.recv(...): null packets are dropped,
        // StatB2.recv sees each non-null packet first, and a true return means the packet is
        // already handled and the switch below is skipped.
        if ((packet == null || !StatB2.recv(packet.type, packet.getDataInput())) && packet != null) {
            // Every case runs inside this try, so a short or malformed payload, a screen singleton
            // that is still null or an interrupted wait ends only the current packet. Fields
            // written before the failure stay written, which can leave state partly updated.
            try {
                // Each case reads its fields in the order they sit in the payload. Reads whose
                // value is thrown away skip bytes the client does not use, so removing or
                // reordering any read shifts every later field of that packet.
                switch (packet.type) {
                    // Login success resets the session, the room and the cache, then rebuilds the
                    // local player from scratch, including per-character equipment, shop stock and
                    // prices, character prices and the lobby texts, before entering the game or
                    // asking for missing data.
                    case 3: {
                        GameClient.getInstance().resetSession();
                        GameClient.getInstance().setRoom((byte) -1, -1);
                        System.currentTimeMillis();
                        GameClient.getInstance().clearCache();
                        // The fresh PlayerInfo is published to TerrainMidlet.myInfo before any
                        // field is filled, so code that reads it meanwhile, or after a failed
                        // read, sees a partly filled player.
                        PlayerInfo info = new PlayerInfo();
                        TerrainMidlet.myInfo = info;
                        info.id = packet.getDataInput().readInt();
                        int infoId = info.id;
                        info.money = packet.getDataInput().readLong();
                        info.gems = packet.getDataInput().readLong();
                        info.charIndex = packet.getDataInput().readByte();
                        info.iconId = packet.getDataInput().readShort();
                        short iconId = info.iconId;
                        // One byte between the icon id and the equipment block is skipped.
                        packet.getDataInput().readByte();

                        // Ten characters, each preceded by a VIP flag. A VIP character carries ten
                        // shorts, the five VIP equipment ids first and then the five regular ones;
                        // a non-VIP character carries only the five regular ids, and its vipEquips
                        // row keeps whatever the new PlayerInfo holds.
                        for (int i = 0; i < 10; i++) {
                            TerrainMidlet.isVip[i] = packet.getDataInput().readBoolean();

                            if (!TerrainMidlet.isVip[i]) {
                                for (int i1 = 0; i1 < 5; i1++) {
                                    info.equips[i][i1] = packet.getDataInput().readShort();
                                }
                            } else {
                                for (int i1 = 0; i1 < 5; i1++) {
                                    info.vipEquips[i][i1] = packet.getDataInput().readShort();
                                }

                                for (int i1 = 0; i1 < 5; i1++) {
                                    info.equips[i][i1] = packet.getDataInput().readShort();
                                }
                            }
                        }

                        Vector shopItems = new Vector();

                        // Exactly 36 shop entries of three ints each (count, gold price, gem
                        // price). Each entry's position becomes its item id, so entry 12 is the
                        // item that ItemShop.getItem(12) returns elsewhere.
                        for (int i = 0; i < 36; i++) {
                            int count = packet.getDataInput().readInt();
                            int goldPrice = packet.getDataInput().readInt();
                            int gemPrice = packet.getDataInput().readInt();
                            new StringBuffer("[ca] numI= ").append(count).append("size= 36 xu= ").append(goldPrice)
                                    .append("luong = ");
                            shopItems.addElement(new ItemData((byte) i, count, goldPrice, gemPrice));
                        }

                        // The shop receives the whole vector only after all 36 entries have
                        // parsed.
                        ItemShop.setItems(shopItems);

                        // The first three characters are always marked owned and free without
                        // reading anything; only indexes 3 to 9, seven entries, come from the
                        // packet as an ownership byte and two price shorts.
                        for (int i = 0; i < 10; i++) {
                            if (i < 3) {
                                CharacterShop.owned[i] = 1;
                                CharacterShop.goldPrices[i] = 0;
                                CharacterShop.gemPrices[i] = 0;
                            } else {
                                CharacterShop.owned[i] = packet.getDataInput().readByte();
                                // Gold prices arrive in thousands: a short of 25 is stored as
                                // 25000. Gem prices are stored as sent. readShort is signed, so
                                // wire values from 32768 up arrive negative.
                                CharacterShop.goldPrices[i] = packet.getDataInput().readShort() * 1000;
                                CharacterShop.gemPrices[i] = packet.getDataInput().readShort();
                                int gemPrice = CharacterShop.gemPrices[i];
                            }
                        }

                        // Three UTF strings in fixed order fill the lobby's news, notice and help
                        // texts, and the lobby state is set to 0 after them.
                        LobbyMenu.news = packet.getDataInput().readUTF();
                        LobbyMenu.notice = packet.getDataInput().readUTF();
                        LobbyMenu.helpText = packet.getDataInput().readUTF();
                        LobbyMenu.setState(0);

                        // When local resources are complete the client enters the game at once.
                        // Otherwise it requests data block 5 with version 0, whose answer is
                        // parsed by case 90 under data type 5.
                        if (!LoadingScreen.dataMissing) {
                            GameCanvas.enterGame();
                            return;
                        }

                        GameClient.getInstance().requestData((byte) 5, (byte) 0);
                        return;
                    }

                    case 4:
                        // A failed login carries just one message string, handed to the listener.
                        this.listener.onLoginFailed(packet.getDataInput().readUTF());
                        return;

                    case 5: {
                        // Chat line: sender id, sender name and text, in that order.
                        ChatMessage chat = new ChatMessage();
                        chat.senderId = packet.getDataInput().readInt();
                        chat.sender = packet.getDataInput().readUTF();
                        chat.text = packet.getDataInput().readUTF();
                        this.listener.onChatMessage(chat);
                        return;
                    }

                    case 6: {
                        // Channel records are read until the payload is exhausted, so the channel
                        // count follows from the packet length. Each record is four bytes, of
                        // which the third is ignored.
                        Vector channels = new Vector();

                        while (packet.getDataInput().available() > 0) {
                            ChannelInfo channel = new ChannelInfo();
                            channel.id = packet.getDataInput().readByte();
                            channel.load = packet.getDataInput().readByte();
                            packet.getDataInput().readByte();
                            channel.status = packet.getDataInput().readByte();
                            channels.addElement(channel);
                        }

                        // The previous screen is cleaned before the list menu is shown, and the
                        // menu is created on first use.
                        GameCanvas.clean();

                        if (ListMenu.instance == null) {
                            ListMenu.instance = new ListMenu();
                        }

                        ListMenu.instance.setChannels(channels);
                        ListMenu.instance.show();

                        // The battle screen is refreshed only when it exists; it is not created
                        // here.
                        if (BattleScreen.instance != null) {
                            BattleScreen.refresh();
                        }

                        // After showing the list, another channel request is sent right away.
                        GameClient.getInstance().requestChannels();
                        return;
                    }

                    case 7: {
                        // Room lists are ignored while the character-select screen is current, so
                        // they cannot replace that screen; the payload is left unread.
                        if (GameCanvas.cScreen == CharacterSelectScreen.instance) {
                            return;
                        }

                        Vector rooms = new Vector();
                        // Page number first, then room records until the payload ends. In each
                        // record a boolean just before the name is read and discarded.
                        byte page = packet.getDataInput().readByte();

                        while (packet.getDataInput().available() > 0) {
                            Room room = new Room();
                            room.id = packet.getDataInput().readByte();
                            room.players = packet.getDataInput().readByte();
                            room.maxPlayers = packet.getDataInput().readByte();
                            room.locked = packet.getDataInput().readBoolean();
                            room.bet = packet.getDataInput().readInt();
                            packet.getDataInput().readBoolean();
                            room.name = packet.getDataInput().readUTF();
                            room.mode = packet.getDataInput().readByte();
                            rooms.addElement(room);
                        }

                        GameCanvas.clean();

                        if (LevelListScreen2.instance == null) {
                            LevelListScreen2.instance = new LevelListScreen2();
                        }

                        // The page is set before setRooms and show, so the screen has its page
                        // number when the rooms arrive.
                        LevelListScreen2.instance.page = page;
                        LevelListScreen2.setRooms(rooms);
                        LevelListScreen2.instance.show();

                        if (BattleScreen.instance != null) {
                            BattleScreen.refresh();
                        }

                        rooms.size();
                        return;
                    }

                    case -7: {
                        // Updates the database keys of the five equipped items. Each key is read
                        // even when its slot is empty, which keeps the stream aligned for the next
                        // slot.
                        PlayerInfo myInfo = TerrainMidlet.myInfo;

                        for (int i = 0; i < 5; i++) {
                            int dbKey = packet.getDataInput().readInt();
                            ItemInfo item = myInfo.equipment.items[i];

                            if (item != null) {
                                item.dbKey = dbKey;
                            }

                            System.out.println("[ca] dbkey = " + dbKey);
                        }

                        return;
                    }

                    case -6: {
                        // Map change: scene objects are cleared before the new map loads. If the
                        // battle screen is current, the current-screen pointer is moved to the
                        // character-select screen first, and a garbage collection is requested
                        // after the load.
                        byte mapId = packet.getDataInput().readByte();
                        GameCanvas.showLoading(Strings.pleaseWait());
                        SceneManager.objects.removeAllElements();

                        if (GameCanvas.cScreen == BattleScreen.instance) {
                            GameCanvas.cScreen = CharacterSelectScreen.instance;
                        }

                        BattleScreen.mapView.loadMap(mapId);
                        System.gc();
                        return;
                    }

                    case -3: {
                        // The first byte selects one of three forms: 3 opens the market with a
                        // balance and item records, 4 updates the market balance only, and any
                        // other value fills the plain item list. Market records carry a bid price
                        // and an image id; list records carry gold and gem prices.
                        byte listType = packet.getDataInput().readByte();

                        if (listType == 3) {
                            if (MarketScreen.instance == null) {
                                MarketScreen.instance = new MarketScreen();
                            }

                            MarketScreen.instance.balance = packet.getDataInput().readInt();
                            Vector items = new Vector();

                            while (packet.getDataInput().available() > 0) {
                                long itemId = packet.getDataInput().readLong();
                                String name = packet.getDataInput().readUTF();
                                String detail = packet.getDataInput().readUTF();
                                int bidPrice = packet.getDataInput().readInt();
                                int imageId = packet.getDataInput().readInt();
                                byte level = packet.getDataInput().readByte();
                                byte state = packet.getDataInput().readByte();
                                ItemInfo item = new ItemInfo();
                                item.id = itemId;
                                item.name = name;
                                item.detail = detail;
                                item.bidPrice = bidPrice;
                                item.level = level;
                                item.isMaterial = true;

                                // A positive image id marks a non-material item drawn from that
                                // id. Otherwise the item is a material: its image comes from
                                // Catalog when cached, or is requested with kind 1, and case 126
                                // mode 1 later hands the image to the market.
                                if (imageId > 0) {
                                    item.isMaterial = false;
                                    item.imageId = imageId;
                                } else if (Catalog.contains(itemId)) {
                                    item.image = Catalog.get(itemId);
                                } else {
                                    GameClient.getInstance().requestImage((byte) 1, itemId, (byte) -1);
                                }

                                // A state of 0 locks the item; any other state leaves it unlocked.
                                if (state == 0) {
                                    item.locked = true;
                                }

                                items.addElement(item);
                            }

                            GameCanvas.clean();
                            MarketScreen.instance.setItems(items);
                            MarketScreen.instance.showFrom(LobbyMenu.instance);
                            return;
                        }

                        if (listType == 4) {
                            // Relies on a market screen created by an earlier listType 3 packet;
                            // without one the assignment throws and the catch below ends the
                            // packet.
                            MarketScreen.instance.balance = packet.getDataInput().readInt();
                            return;
                        }

                        Vector items = new Vector();

                        while (packet.getDataInput().available() > 0) {
                            long itemId = packet.getDataInput().readLong();
                            String name = packet.getDataInput().readUTF();
                            String detail = packet.getDataInput().readUTF();
                            int goldPrice = packet.getDataInput().readInt();
                            int gemPrice = packet.getDataInput().readInt();
                            byte level = packet.getDataInput().readByte();
                            byte state = packet.getDataInput().readByte();
                            ItemInfo item = new ItemInfo();
                            item.id = itemId;
                            item.name = name;
                            item.detail = detail;
                            item.goldPrice = goldPrice;
                            item.gemPrice = gemPrice;
                            item.level = level;
                            item.isMaterial = true;

                            // Same image lookup as the market, but there is no image id field
                            // here, so each entry stays a material.
                            if (Catalog.contains(itemId)) {
                                item.image = Catalog.get(itemId);
                            } else {
                                GameClient.getInstance().requestImage((byte) 1, itemId, (byte) -1);
                            }

                            if (state == 0) {
                                item.locked = true;
                            }

                            items.addElement(item);
                        }

                        GameCanvas.clean();

                        if (ItemListScreen2.instance == null) {
                            ItemListScreen2.instance = new ItemListScreen2();
                        }

                        ItemListScreen2.instance.setItems(items);
                        ItemListScreen2.instance.showFrom(LobbyMenu.instance);
                        return;
                    }

                    case -2: {
                        // VIP toggle for the current character: 0 clears the flag and reads
                        // nothing more; any other value reads five VIP equipment ids into the row
                        // of myInfo.charIndex, runs updateVipEquip, and only then sets the flag.
                        byte vipState = packet.getDataInput().readByte();
                        PlayerInfo myInfo = TerrainMidlet.myInfo;

                        if (vipState == 0) {
                            TerrainMidlet.isVip[myInfo.charIndex] = false;
                        } else {
                            for (int i = 0; i < 5; i++) {
                                short equip = packet.getDataInput().readShort();
                                myInfo.vipEquips[myInfo.charIndex][i] = equip;
                            }

                            myInfo.updateVipEquip();
                            TerrainMidlet.isVip[myInfo.charIndex] = true;
                        }

                        // Relies on SlotMenu.instance already existing.
                        SlotMenu.instance.updateInfo();
                        return;
                    }

                    case 16: {
                        // Friend request result: player id and an accepted flag.
                        int playerId = packet.getDataInput().readInt();
                        boolean accepted = packet.getDataInput().readBoolean();
                        this.listener.onFriendResult(playerId, accepted);
                        return;
                    }

                    case 17:
                        // Only subtype 0 carries a notice string for the store screen; other
                        // subtypes leave the rest of the payload unread.
                        if (packet.getDataInput().readByte() == 0) {
                            StoreScreen.instance.showNotice(packet.getDataInput().readUTF());
                            return;
                        }
                        return;

                    case 63: {
                        // The question and two more strings build a yes/no dialog; the two strings
                        // go into the MessageAction.
                        String question = packet.getDataInput().readUTF();
                        String s1 = packet.getDataInput().readUTF();
                        String s2 = packet.getDataInput().readUTF();
                        GameCanvas.sendYesNo(question, new MessageAction(s1, s2));
                        return;
                    }

                    case 64: {
                        // Game configuration tables, each prefixed by a signed byte count: bullet
                        // types, the experience table (shorts), character powers and ranges, then
                        // max players, map ids and levels that share one count, and max teams. A
                        // count of zero gives an empty table.
                        byte typeCount = packet.getDataInput().readByte();
                        byte[] bulletTypes = new byte[typeCount];

                        for (int i = 0; i < typeCount; i++) {
                            bulletTypes[i] = packet.getDataInput().readByte();
                        }

                        byte expCount = packet.getDataInput().readByte();
                        short[] expTable = new short[expCount];

                        for (int i = 0; i < expCount; i++) {
                            expTable[i] = packet.getDataInput().readShort();
                        }

                        byte powerCount = packet.getDataInput().readByte();
                        byte[] powers = new byte[powerCount];

                        for (int i = 0; i < powerCount; i++) {
                            powers[i] = packet.getDataInput().readByte();
                        }

                        byte rangeCount = packet.getDataInput().readByte();
                        byte[] ranges = new byte[rangeCount];

                        for (int i = 0; i < rangeCount; i++) {
                            ranges[i] = packet.getDataInput().readByte();
                        }

                        PlayerData.maxPlayers = packet.getDataInput().readByte();
                        byte mapCount = packet.getDataInput().readByte();
                        // Map ids and map levels share mapCount, so index i in both arrays
                        // describes the same map.
                        CharacterSelectScreen.mapIds = new byte[mapCount];

                        for (int i = 0; i < mapCount; i++) {
                            CharacterSelectScreen.mapIds[i] = packet.getDataInput().readByte();
                        }

                        CharacterSelectScreen.mapLevels = new byte[mapCount];

                        for (int i = 0; i < mapCount; i++) {
                            CharacterSelectScreen.mapLevels[i] = packet.getDataInput().readByte();
                        }

                        PlayerData.maxTeams = packet.getDataInput().readByte();
                        // The bullet, experience, power and range tables are installed only after
                        // all their reads succeed, while max players and the map arrays were
                        // already assigned above. New CharacterShop and ListMenu instances are
                        // built after the tables are in place.
                        Bullet.types = bulletTypes;
                        Unit.expTable = expTable;
                        CharacterShop.powers = powers;
                        CharacterShop.ranges = ranges;
                        CharacterShop.instance = new CharacterShop();
                        ListMenu.instance = new ListMenu();
                        return;
                    }

                    case 71:
                        // Java evaluates arguments left to right, so the int id is read before the
                        // status byte, matching the payload order.
                        this.listener.onPlayerStatus(packet.getDataInput().readInt(), packet.getDataInput().readByte());
                        return;

                    case 72: {
                        // Price update: a byte count, then count pairs of byte id and int value,
                        // then two longs; the count bytes and arrays go to setPrices together.
                        byte count = packet.getDataInput().readByte();
                        byte[] ids = new byte[count];
                        int[] values = new int[count];

                        for (int i = 0; i < count; i++) {
                            ids[i] = packet.getDataInput().readByte();
                            values[i] = packet.getDataInput().readInt();
                        }

                        ItemShop.setPrices(count, ids, values, packet.getDataInput().readLong(),
                                packet.getDataInput().readLong());
                        return;
                    }

                    case 83:
                        // Returns to the lobby, refreshes the battle screen and wakes one thread
                        // waiting on lock. notify wakes a single waiter; if none is waiting, the
                        // notification has no effect.
                        LobbyMenu.instance.show();
                        BattleScreen.refresh();

                        synchronized (lock) {
                            lock.notify();
                        }

                        return;

                    case 84:
                    case 22: {
                        // Shot packet, shared by types 22 and 84. The header holds path mode, gun
                        // index, shooter slot, bullet type, start x and y, and angle; which
                        // optional bytes follow depends on the bullet type.
                        byte pathMode = packet.getDataInput().readByte();
                        byte gunIndex = packet.getDataInput().readByte();
                        byte shooter = packet.getDataInput().readByte();
                        byte bulletType = packet.getDataInput().readByte();
                        short startX = packet.getDataInput().readShort();
                        short startY = packet.getDataInput().readShort();
                        short angle = packet.getDataInput().readShort();
                        // Only bullet types 17 and 19 carry an extra byte; every other type passes
                        // 0.
                        byte extra = bulletType != 17 && bulletType != 19 ? (byte) 0 : packet.getDataInput().readByte();

                        // Types 14 and 40 carry a power byte followed by a skipped byte; types 44,
                        // 45 and 47 carry a power byte alone. The value goes into static
                        // ShotEffect.power, so it stays there for later shots that carry none.
                        if (bulletType == 14 || bulletType == 40) {
                            ShotEffect.power = packet.getDataInput().readByte();
                            packet.getDataInput().readByte();
                            int power = ShotEffect.power;
                        }

                        if (bulletType == 44 || bulletType == 45 || bulletType == 47) {
                            ShotEffect.power = packet.getDataInput().readByte();
                            int power = ShotEffect.power;
                        }

                        // Force, then the bullet count. The count is stored in ShotEffect and
                        // sizes all four path arrays; the hit arrays keep null entries for bullets
                        // of any type other than 48.
                        byte force = packet.getDataInput().readByte();
                        byte bulletCount = packet.getDataInput().readByte();
                        ShotEffect.bulletCount = bulletCount;
                        short[][] xPaths = new short[bulletCount][];
                        short[][] yPaths = new short[bulletCount][];
                        short[][] xHits = new short[bulletCount][];
                        short[][] yHits = new short[bulletCount][];

                        for (int i = 0; i < bulletCount; i++) {
                            // Each bullet's path starts with a short point count. Mode 0 is
                            // delta-coded and mode 1 uses absolute short pairs; any other mode
                            // reads no points and leaves zero-filled arrays of that length.
                            short pointCount = packet.getDataInput().readShort();
                            short[] dx = new short[pointCount];
                            short[] dy = new short[pointCount];
                            short[] xs = new short[pointCount];
                            short[] ys = new short[pointCount];

                            if (pathMode == 0) {
                                // The first point is absolute, the rest are byte offsets from the previous point.
                                for (int i1 = 0; i1 < pointCount; i1++) {
                                    if (i1 == 0) {
                                        dx[i1] = packet.getDataInput().readShort();
                                        dy[i1] = packet.getDataInput().readShort();
                                        xs[i1] = dx[i1];
                                        ys[i1] = dy[i1];
                                    } else {
                                        // Type 49 sends its last point as absolute shorts followed
                                        // by two step bytes stored in Bullet.addX and addY. The
                                        // break leaves the point loop, which is also why the
                                        // type-17 block below is skipped for that point.
                                        if (i1 == pointCount - 1 && bulletType == 49) {
                                            xs[i1] = packet.getDataInput().readShort();
                                            ys[i1] = packet.getDataInput().readShort();
                                            Bullet.addX = packet.getDataInput().readByte();
                                            Bullet.addY = packet.getDataInput().readByte();
                                            new StringBuffer("MGT addX: ").append(Bullet.addX).append(" addY: ");
                                            int addY = Bullet.addY;

                                            // Doubles the step until it is at least 15 wide.
                                            if (Bullet.addX != 0) {
                                                // Example: addX 3 with addY -1 becomes 6 and -2,
                                                // then 12 and -4, then 24 and -8, and stops at 24.
                                                // addY is doubled alongside, so the step keeps its
                                                // direction. The zero guard matters because doubling
                                                // 0 never reaches 15.
                                                while (Math.abs(Bullet.addX) < 15) {
                                                    Bullet.addX += Bullet.addX;
                                                    Bullet.addY += Bullet.addY;
                                                }
                                            }

                                            new StringBuffer("MGT addX2: ").append(Bullet.addX).append(" addY2: ");
                                            addY = Bullet.addY;
                                            break;
                                        }

                                        // Deltas are signed bytes, so each step lies between -128
                                        // and 127. A first point (100, 200) followed by deltas 3
                                        // and -2 gives (103, 198); sums are cast back to short.
                                        dx[i1] = (short) packet.getDataInput().readByte();
                                        dy[i1] = (short) packet.getDataInput().readByte();
                                        int previous = i1 - 1;
                                        xs[i1] = (short) (xs[previous] + dx[i1]);
                                        ys[i1] = (short) (ys[previous] + dy[i1]);
                                    }

                                    if (bulletType == 17) {
                                        new StringBuffer("[ca] xPaint= ").append(xs[i1]).append("yPaint= ");
                                        short yPaint = ys[i1];
                                    }
                                }
                            }

                            // Mode 1 gives each point as full short coordinates, with no deltas.
                            if (pathMode == 1) {
                                for (int i1 = 0; i1 < pointCount; i1++) {
                                    xs[i1] = packet.getDataInput().readShort();
                                    ys[i1] = packet.getDataInput().readShort();
                                }
                            }

                            // Paths are stored per bullet index in the order the bullets arrive.
                            xPaths[i] = xs;
                            yPaths[i] = ys;

                            // Type 48 follows each path with its own list of hit points, counted
                            // by a byte.
                            if (bulletType == 48) {
                                byte hitCount = packet.getDataInput().readByte();
                                short[] hitX = new short[hitCount];
                                short[] hitY = new short[hitCount];

                                for (int i1 = 0; i1 < hitCount; i1++) {
                                    hitX[i1] = packet.getDataInput().readShort();
                                    hitY[i1] = packet.getDataInput().readShort();
                                    new StringBuffer("[ca] xHit= ").append(hitX[i1]).append(" yHit=");
                                    short yHit = hitY[i1];
                                }

                                xHits[i] = hitX;
                                yHits[i] = hitY;
                            }
                        }

                        // Super types 1 and 2 carry an x, y pair; every other value passes -1 for
                        // both to shoot.
                        byte superType = packet.getDataInput().readByte();
                        short superX;
                        short superY;

                        if (superType != 1 && superType != 2) {
                            superX = -1;
                            superY = -1;
                        } else {
                            short readX = packet.getDataInput().readShort();
                            short readY = packet.getDataInput().readShort();
                            new StringBuffer("[ca] xsuper= ").append(readX).append(" ysuper= ");
                            superY = readY;
                            superX = readX;
                        }

                        // The shooter byte indexes PlayerData.players directly, so that slot must
                        // hold a unit.
                        PlayerData.players[shooter].shoot(gunIndex, shooter, startX, startY, bulletType, xPaths, yPaths,
                                force, extra, angle, xHits, yHits, superX, superY);

                        // Only while the battle screen is current, this handler then waits until
                        // some other code notifies lock; on any other screen the shot is applied
                        // without waiting.
                        if (GameCanvas.cScreen == BattleScreen.instance) {
                            synchronized (lock) {
                                lock.wait();
                            }
                        }

                        return;
                    }

                    case 112:
                        // Counts for items 12 to 15, in that order; these are the same four items
                        // whose counts case 20 decrements when a battle starts.
                        ItemShop.getItem(12).count = packet.getDataInput().readInt();
                        ItemShop.getItem(13).count = packet.getDataInput().readInt();
                        ItemShop.getItem(14).count = packet.getDataInput().readInt();
                        ItemShop.getItem(15).count = packet.getDataInput().readInt();
                        return;

                    case 113: {
                        // Item use: player slot, then the item index passed to that unit's
                        // useItem.
                        byte playerIndex = packet.getDataInput().readByte();
                        byte itemIndex = packet.getDataInput().readByte();
                        PlayerData.players[playerIndex].useItem(itemIndex);
                        return;
                    }

                    case -100: {
                        // Three strings: the first, upper-cased, becomes the title of the lobby's
                        // currently selected tab after the state is set to 1; the other two become
                        // the notice screen's title and content, and that screen is created once
                        // and opened.
                        String title = packet.getDataInput().readUTF();
                        String noticeTitle = packet.getDataInput().readUTF();
                        String noticeContent = packet.getDataInput().readUTF();
                        LobbyMenu.setState(1);
                        LobbyMenu.titles[LobbyMenu.selectedTab] = title.toUpperCase();

                        if (NoticeScreen.instance == null) {
                            NoticeScreen.instance = new NoticeScreen();
                        }

                        NoticeScreen.title = noticeTitle;
                        NoticeScreen.content = noticeContent;
                        NoticeScreen.instance.open();
                        return;
                    }

                    case -98:
                        // Sub-type dispatch to BauCuaHandler, which receives the whole packet. A
                        // handler runs only while BauCuaGame is the current screen; otherwise, and
                        // for unknown sub-types, the rest of the payload is dropped.
                        switch (packet.getDataInput().readByte()) {
                            case 0:
                                if (GameCanvas.cScreen == BauCuaGame.instance) {
                                    BauCuaHandler.handleStart(packet);
                                }
                                return;

                            case 1:
                                if (GameCanvas.cScreen == BauCuaGame.instance) {
                                    BauCuaHandler.handleBet(packet);
                                }
                                return;

                            case 2:
                                if (GameCanvas.cScreen == BauCuaGame.instance) {
                                    BauCuaHandler.handleShake(packet);
                                }
                                return;

                            case 3:
                                if (GameCanvas.cScreen == BauCuaGame.instance) {
                                    BauCuaHandler.handleResult(packet);
                                }
                                return;

                            case 4:
                                if (GameCanvas.cScreen == BauCuaGame.instance) {
                                    BauCuaHandler.handleMoney(packet);
                                }
                                return;

                            case 5:
                                if (GameCanvas.cScreen == BauCuaGame.instance) {
                                    BauCuaHandler.handleChat(packet);
                                }
                                return;

                            case 6:
                                if (GameCanvas.cScreen == BauCuaGame.instance) {
                                    BauCuaHandler.handleLeave(packet);
                                }
                                return;

                            default:
                                return;
                        }

                    case -14: {
                        byte rankType = packet.getDataInput().readByte();

                        // Rank type -1 delivers category labels stored in label group 7. Any other
                        // value brings a ranking page, and showRanking gets the type negated: 2
                        // becomes -2 and -3 becomes 3.
                        if (rankType == -1) {
                            byte count = packet.getDataInput().readByte();
                            LobbyMenu.itemLabelGroups[7] = new String[count];

                            for (int i = 0; i < count; i++) {
                                LobbyMenu.itemLabelGroups[7][i] = packet.getDataInput().readUTF();
                            }

                            return;
                        }

                        byte rankPage = packet.getDataInput().readByte();
                        String rankTitle = packet.getDataInput().readUTF();
                        Vector players = new Vector();

                        while (packet.getDataInput().available() > 0) {
                            PlayerInfo player = new PlayerInfo();
                            player.id = packet.getDataInput().readInt();
                            player.name = packet.getDataInput().readUTF();
                            player.charIndex = packet.getDataInput().readByte();
                            player.iconId = packet.getDataInput().readShort();
                            player.xp = packet.getDataInput().readLong();
                            player.level = packet.getDataInput().readByte();
                            player.updateLevel();
                            // The VIP level is read unsigned, giving 0 to 255.
                            player.vipLevel = packet.getDataInput().readUnsignedByte();

                            for (int i = 0; i < 5; i++) {
                                // The five equipment ids go into the row of the player's own
                                // character index, which is why charIndex is read first.
                                player.equips[player.charIndex][i] = packet.getDataInput().readShort();
                            }

                            player.status = packet.getDataInput().readUTF();
                            String status = player.status;
                            player.ready = true;
                            player.updateEquip();
                            players.addElement(player);
                        }

                        this.listener.showRanking((byte) -rankType, rankPage, players, rankTitle);
                        return;
                    }

                    case -12: {
                        // Rank entries come with an explicit count byte, unlike the lists that
                        // read until the payload is exhausted; the rank screen is created on first
                        // use.
                        if (RankScreen.instance == null) {
                            RankScreen.instance = new RankScreen();
                        }

                        Vector entries = new Vector();
                        byte count = packet.getDataInput().readByte();

                        for (int i = 0; i < count; i++) {
                            RankEntry entry = new RankEntry();
                            entry.rank = packet.getDataInput().readByte();
                            entry.name = packet.getDataInput().readUTF();
                            String name = entry.name;
                            entry.score = packet.getDataInput().readInt();
                            entry.exp = packet.getDataInput().readInt();
                            entry.level = packet.getDataInput().readByte();
                            entry.charIndex = packet.getDataInput().readByte();
                            entries.addElement(entry);
                        }

                        RankScreen.instance.setEntries(entries);
                        RankScreen.instance.show();
                        return;
                    }

                    case -10:
                        // Eight battle option bytes are copied into BattleScreen.options in order.
                        for (int i = 0; i < 8; i++) {
                            BattleScreen.options[i] = packet.getDataInput().readByte();
                            byte option = BattleScreen.options[i];
                        }

                        return;

                    case 14: {
                        // A player left: the leaving player's id and the new host's id. The
                        // character-select screen is updated for both; then, if the battle screen
                        // is current, the matching unit is handled.
                        int leftId = packet.getDataInput().readInt();
                        int hostId = packet.getDataInput().readInt();
                        CharacterSelectScreen.instance.removePlayer(leftId);
                        CharacterSelectScreen.instance.setHost(hostId);

                        if (GameCanvas.cScreen == BattleScreen.instance) {
                            for (int i = 0; i < PlayerData.players.length; i++) {
                                Unit unit = PlayerData.players[i];

                                // Empty slots are skipped and the loop stops at the first unit
                                // whose id matches.
                                if (unit != null && leftId == unit.id) {
                                    // Outside mode 7 the unit stays with a leave timer of 5; in
                                    // mode 7 its slot is cleared to null.
                                    if (CharacterSelectScreen.mode != 7) {
                                        PlayerData.players[i].leaveTimer = 5;
                                        break;
                                    }

                                    PlayerData.players[i] = null;
                                    break;
                                }
                            }
                        }

                        // Outside mode 7 the battle camera, when present, refocuses on
                        // PlayerData.current.
                        if (CharacterSelectScreen.mode != 7) {
                            BattleCamera camera = BattleScreen.camera;

                            if (camera != null) {
                                camera.focus(PlayerData.current);
                            }
                        }

                        // notifyAll wakes every thread waiting on lock, not just one as in case
                        // 83.
                        synchronized (lock) {
                            lock.notifyAll();
                        }

                        return;
                    }

                    case 29: {
                        Vector friends = new Vector();

                        // Friend records are read until the payload ends; the ready flag is any
                        // nonzero byte.
                        while (packet.getDataInput().available() > 0) {
                            PlayerInfo friend = new PlayerInfo();
                            friend.id = packet.getDataInput().readInt();
                            friend.name = packet.getDataInput().readUTF();
                            String name = friend.name;
                            friend.money = packet.getDataInput().readLong();
                            friend.charIndex = packet.getDataInput().readByte();
                            friend.iconId = packet.getDataInput().readShort();
                            friend.ready = packet.getDataInput().readByte() != 0;
                            friend.xp = packet.getDataInput().readLong();
                            friend.level = packet.getDataInput().readByte();
                            friend.updateLevel();
                            short[] equips = new short[5];

                            // updateEquip runs after each of the five ids, so only the last call
                            // sees the full set.
                            for (int i = 0; i < 5; i++) {
                                short equip = equips[i] = packet.getDataInput().readShort();
                                friend.equips[friend.charIndex][i] = equip;
                                new StringBuffer("[ca] id EQuip ").append(i).append("= ");
                                short logged = equips[i];
                                friend.updateEquip();
                            }

                            friends.addElement(friend);
                        }

                        this.listener.showFriends(friends);
                        return;
                    }

                    case 36: {
                        Vector players = new Vector();

                        while (packet.getDataInput().available() > 0) {
                            PlayerInfo player = new PlayerInfo();
                            player.id = packet.getDataInput().readInt();
                            player.name = packet.getDataInput().readUTF();
                            players.addElement(player);
                        }

                        this.listener.showOnlineList(players);
                        return;
                    }

                    case 59:
                        BattleScreen.onSkip(packet.getDataInput().readByte());
                        return;

                    case 69: {
                        // Character change: after the screen is cleaned, if the id is the local
                        // player's, charIndex is updated and the character shop is shown again
                        // from its parent. The shop is updated for any player id.
                        int playerId = packet.getDataInput().readInt();
                        byte charIndex = packet.getDataInput().readByte();
                        GameCanvas.clean();
                        PlayerInfo myInfo = TerrainMidlet.myInfo;

                        if (playerId == myInfo.id) {
                            myInfo.charIndex = charIndex;
                            CharacterShop shop = CharacterShop.instance;
                            shop.showFrom(shop.parent);
                        }

                        CharacterShop.instance.update();
                        System.out.println("[ca] << change player " + (int) charIndex);
                        return;
                    }

                    case 78: {
                        // A false first boolean brings a confirmation dialog built from a message,
                        // two option bytes and a text. True brings a counted player list shown
                        // through Social.
                        if (!packet.getDataInput().readBoolean()) {
                            String message = packet.getDataInput().readUTF();
                            byte option1 = packet.getDataInput().readByte();
                            byte option2 = packet.getDataInput().readByte();
                            String text = packet.getDataInput().readUTF();
                            GameCanvas.showConfirmDialog(message, new ConfirmAction(option1, option2, text),
                                    new CancelAction());
                            return;
                        }

                        byte count = packet.getDataInput().readByte();
                        Vector players = new Vector();

                        for (int i = 0; i < count; i++) {
                            PlayerInfo player = new PlayerInfo();
                            player.name = packet.getDataInput().readUTF();
                            player.id = packet.getDataInput().readInt();
                            player.charIndex = packet.getDataInput().readByte();
                            player.money = packet.getDataInput().readLong();
                            player.xp = packet.getDataInput().readLong();
                            // The level is read unsigned here, while the other player lists in
                            // this switch use a signed readByte.
                            player.level = packet.getDataInput().readUnsignedByte();

                            for (int i1 = 0; i1 < 5; i1++) {
                                player.equips[player.charIndex][i1] = packet.getDataInput().readShort();
                            }

                            player.updateLevel();
                            player.updateEquip();
                            player.ready = true;
                            players.addElement(player);
                        }

                        GameCanvas.clean();
                        Social.showPlayers(players);
                        return;
                    }

                    case 80:
                        // Turn change: one byte handed to BattleScreen.onTurn.
                        BattleScreen.onTurn(packet.getDataInput().readByte());
                        return;

                    case 99: {
                        // Own progress: xp, level, level xp, five stats, score, rank and honor;
                        // updateStats runs after all of them are stored.
                        TerrainMidlet.myInfo.xp = packet.getDataInput().readLong();
                        TerrainMidlet.myInfo.level = packet.getDataInput().readByte();
                        TerrainMidlet.myInfo.updateLevel();
                        long xp = TerrainMidlet.myInfo.xp;
                        TerrainMidlet.myInfo.levelXp = packet.getDataInput().readLong();

                        for (int i = 0; i < 5; i++) {
                            TerrainMidlet.myInfo.stats[i] = packet.getDataInput().readLong();
                            long stat = TerrainMidlet.myInfo.stats[i];
                        }

                        TerrainMidlet.myInfo.score = packet.getDataInput().readInt();
                        TerrainMidlet.myInfo.rank = packet.getDataInput().readInt();
                        TerrainMidlet.myInfo.honor = packet.getDataInput().readInt();
                        TerrainMidlet.myInfo.updateStats();

                        // A pending daily flag opens the daily screen once and is cleared first,
                        // so a later stats packet does not open it again.
                        if (LobbyMenu.pendingDaily) {
                            LobbyMenu.pendingDaily = false;
                            GameCanvas.clean();

                            if (DailyScreen.instance == null) {
                                DailyScreen.instance = new DailyScreen();
                            }

                            DailyScreen.instance.showFrom(LobbyMenu.instance);
                            return;
                        }

                        return;
                    }

                    case 100: {
                        // Unlike most battle cases, this wait is not limited to the battle screen:
                        // the handler blocks after each death until lock is notified.
                        byte playerIndex = packet.getDataInput().readByte();
                        PlayerData.players[playerIndex].die();

                        synchronized (lock) {
                            lock.wait();
                        }

                        return;
                    }

                    case 101: {
                        // Inventory rebuild: a new StoreScreen replaces the old one. Each of the
                        // count items is built from an AvatarImage template and its fields are
                        // copied into a fresh ItemInfo.
                        StoreScreen.instance = new StoreScreen();
                        Vector items = new Vector();
                        PlayerInfo myInfo = TerrainMidlet.myInfo;
                        byte count = packet.getDataInput().readByte();

                        for (int i = 0; i < count; i++) {
                            int dbKey = packet.getDataInput().readInt();
                            byte category = packet.getDataInput().readByte();
                            byte type = packet.getDataInput().readByte();
                            short index = packet.getDataInput().readShort();
                            String name = packet.getDataInput().readUTF();
                            byte optionCount = packet.getDataInput().readByte();
                            // The option count is a signed byte, and each option is a long passed
                            // to setOptions.
                            long[] options = new long[optionCount];

                            for (int i1 = 0; i1 < optionCount; i1++) {
                                options[i1] = packet.getDataInput().readLong();
                            }

                            byte level = packet.getDataInput().readByte();
                            byte status = packet.getDataInput().readByte();
                            byte vip = packet.getDataInput().readByte();
                            // The plus value is read unsigned (0 to 255) and feeds the name suffix
                            // below.
                            int plus = packet.getDataInput().readUnsignedByte();
                            DataInputStream stream = packet.getDataInput();
                            byte upgrade = stream.readByte();
                            new StringBuffer("[ca] vip I= ").append(vip).append(" level= ");
                            ItemInfo template = AvatarImage.createItem(category, type, index);
                            template.plus = plus;
                            ItemInfo item = new ItemInfo();
                            template.level = level;
                            template.name = name;
                            item.id = template.id;
                            item.upgrade = upgrade;
                            item.slot = template.slot;
                            item.attack = template.attack;
                            item.defense = template.defense;
                            item.luck = template.luck;
                            item.health = template.health;
                            item.speed = template.speed;
                            item.range = template.range;
                            item.imageId = template.imageId;
                            item.slot = template.slot;
                            item.category = category;
                            item.level = level;
                            // A non-zero plus is appended after a space, so a name with plus 3
                            // gets " 3" added; a plus of 0 leaves the name unchanged.
                            item.name = template.name + (template.plus == 0 ? "" : " " + template.plus);
                            item.dbKey = dbKey;
                            item.grade = template.grade;
                            byte grade = item.grade;
                            item.status = status;
                            item.vip = vip;
                            // myInfo.updateEquip runs once for each item inside the loop, not once
                            // at the end.
                            myInfo.updateEquip();
                            item.updateStats();
                            item.setOptions(options);
                            items.addElement(item);
                        }

                        // Five trailing keys for the equipped slots. A key for an empty slot is
                        // read but stored neither on an item nor in itemKeys.
                        for (int i = 0; i < 5; i++) {
                            int dbKey = packet.getDataInput().readInt();
                            ItemInfo equipped = myInfo.equipment.items[i];

                            if (equipped != null) {
                                equipped.dbKey = dbKey;
                                myInfo.itemKeys[i] = dbKey;
                            }
                        }

                        // The slot menu is created if missing before the inventory is handed to
                        // it.
                        if (SlotMenu.instance == null) {
                            SlotMenu.instance = new SlotMenu();
                        }

                        SlotMenu.setInventory(items);
                        return;
                    }

                    case 102: {
                        // Action 0 clears the slots, 1 restores them, and 2 reloads five ids for
                        // each of the ten characters. Each action shows the lobby or the slot
                        // menu; for action 2 the slot menu is skipped while the store is current.
                        byte action = packet.getDataInput().readByte();

                        if (action == 0) {
                            GameCanvas.clean();
                            SlotMenu.instance.clearSlots();
                            LobbyMenu.instance.show();
                        }

                        if (action == 1) {
                            SlotMenu.instance.restoreSlots();
                            LobbyMenu.instance.show();
                            GameCanvas.clean();
                        }

                        if (action == 2) {
                            PlayerInfo myInfo = TerrainMidlet.myInfo;

                            for (int i = 0; i < 10; i++) {
                                for (int i1 = 0; i1 < 5; i1++) {
                                    myInfo.equips[i][i1] = packet.getDataInput().readShort();

                                    if (i == 0) {
                                        long equip = myInfo.equips[i][i1];
                                    }
                                }
                            }

                            if (GameCanvas.cScreen != StoreScreen.instance) {
                                SlotMenu.instance.reload();
                                SlotMenu.instance.showFrom(LobbyMenu.instance);
                                return;
                            }
                        }

                        return;
                    }

                    case 103: {
                        Vector gifts = new Vector();
                        // The gift count is a short. Items unknown to AvatarImage.getItem are
                        // skipped after all their fields are read, and index keeps the loop
                        // position, so indexes can have gaps.
                        short count = packet.getDataInput().readShort();

                        for (int i = 0; i < count; i++) {
                            byte category = packet.getDataInput().readByte();
                            byte type = packet.getDataInput().readByte();
                            short index = packet.getDataInput().readShort();
                            String name = packet.getDataInput().readUTF();
                            int goldPrice = packet.getDataInput().readInt();
                            int gemPrice = packet.getDataInput().readInt();
                            byte level = packet.getDataInput().readByte();
                            byte grade = packet.getDataInput().readByte();
                            ItemInfo item = AvatarImage.getItem(category, type, index);

                            if (item != null) {
                                item.name = name;
                                item.level = level;
                                item.goldPrice = goldPrice;
                                item.gemPrice = gemPrice;
                                item.grade = grade;
                                item.category = category;
                                item.selected = false;
                                item.index = i;
                                gifts.addElement(item);
                            }
                        }

                        if (GiftScreen.instance == null) {
                            GiftScreen.instance = new GiftScreen();
                        }

                        GiftScreen.instance.setItems(gifts);
                        LobbyMenu.instance.closeMenu();
                        GameCanvas.clean();
                        return;
                    }

                    case 104: {
                        // Action 0 adds one item to the slot menu, 1 shows a store message, and 2
                        // reloads the equipment ids of all ten characters.
                        byte action = packet.getDataInput().readByte();

                        if (action == 0) {
                            int dbKey = packet.getDataInput().readInt();
                            byte category = packet.getDataInput().readByte();
                            byte type = packet.getDataInput().readByte();
                            short index = packet.getDataInput().readShort();
                            String name = packet.getDataInput().readUTF();
                            byte optionCount = packet.getDataInput().readByte();
                            long[] options = new long[optionCount];

                            for (int i = 0; i < optionCount; i++) {
                                options[i] = packet.getDataInput().readLong();
                                long option = options[i];
                            }

                            byte level = packet.getDataInput().readByte();
                            byte vip = packet.getDataInput().readByte();
                            int plus = packet.getDataInput().readUnsignedByte();
                            byte upgrade = packet.getDataInput().readByte();
                            ItemInfo template = AvatarImage.getItem(category, type, index);
                            template.setOptions(options);
                            ItemInfo item = new ItemInfo();
                            PlayerInfo myInfo = TerrainMidlet.myInfo;
                            item.id = template.id;
                            item.upgrade = upgrade;
                            item.slot = template.slot;
                            item.imageId = template.imageId;
                            item.category = template.category;
                            item.attack = template.attack;
                            item.defense = template.defense;
                            item.luck = template.luck;
                            item.health = template.health;
                            item.speed = template.speed;
                            item.range = template.range;
                            item.level = level;
                            item.name = name + (plus == 0 ? "" : " " + plus);
                            item.dbKey = dbKey;
                            item.grade = template.grade;
                            item.vip = vip;
                            // A newly added item always gets status 3.
                            item.status = 3;

                            // The three five-element stat arrays are copied element by element
                            // from the template.
                            for (int i = 0; i < 5; i++) {
                                item.stats[i] = template.stats[i];
                                item.bonusStats[i] = template.bonusStats[i];
                                item.extraStats[i] = template.extraStats[i];
                            }

                            // When the item equipped in the same slot has the same id, it takes
                            // the new database key.
                            ItemInfo equipped = myInfo.equipment.items[item.slot];

                            if (equipped != null && equipped.id == item.id) {
                                equipped.dbKey = dbKey;
                            }

                            SlotMenu.instance.addItem(item);
                        }

                        if (action == 1) {
                            String message = packet.getDataInput().readUTF();
                            StoreScreen.instance.showMessage(message);
                        }

                        if (action == 2) {
                            PlayerInfo myInfo = TerrainMidlet.myInfo;

                            for (int i = 0; i < 10; i++) {
                                for (int i1 = 0; i1 < 5; i1++) {
                                    myInfo.equips[i][i1] = packet.getDataInput().readShort();
                                }
                            }
                        }

                        return;
                    }

                    case 105:
                        // Money and gems are replaced outright, not added to.
                        TerrainMidlet.myInfo.money = packet.getDataInput().readLong();
                        TerrainMidlet.myInfo.gems = packet.getDataInput().readLong();
                        return;

                    case 106: {
                        // The target comes first in the payload, but addBuff takes the buff id
                        // first.
                        byte idT = packet.getDataInput().readByte();
                        byte buffIdA = packet.getDataInput().readByte();
                        BattleScreen.addBuff(buffIdA, idT);
                        return;
                    }

                    case 107: {
                        // As in case 106, the argument order is the reverse of the read order.
                        byte targetIDB = packet.getDataInput().readByte();
                        byte buffId = packet.getDataInput().readByte();
                        BattleScreen.removeBuff(buffId, targetIDB);
                        return;
                    }

                    case 108:
                        // Charge start for one player slot byte.
                        BattleScreen.startCharge(packet.getDataInput().readByte());
                        return;

                    case 109: {
                        // Control 0 adds a walker for the target with an int position; 1 removes
                        // the target's walker; other values read nothing more.
                        byte control = packet.getDataInput().readByte();
                        byte targetIdT = packet.getDataInput().readByte();

                        if (control == 0) {
                            int posCX = packet.getDataInput().readInt();
                            int posCY = packet.getDataInput().readInt();
                            BattleScreen.addWalker(new PathWalker(targetIdT, posCX, posCY));
                        }

                        if (control == 1) {
                            BattleScreen.removeWalker(targetIdT);
                            return;
                        }

                        return;
                    }

                    case 110: {
                        // Spin data: spin count, a counted reward list, the selected index, then a
                        // result list counted by an int. A spin count above 1 shows the results
                        // directly; otherwise the spin animation starts and the handler waits on
                        // lock.
                        int spinCount = packet.getDataInput().readInt();
                        byte count = packet.getDataInput().readByte();
                        Vector rewards = new Vector();

                        for (int i = 0; i < count; i++) {
                            byte category = packet.getDataInput().readByte();
                            byte type = packet.getDataInput().readByte();
                            int amount = packet.getDataInput().readInt();
                            rewards.addElement(new RewardItem(category, type, amount));
                        }

                        byte selected = packet.getDataInput().readByte();
                        int resultCount = packet.getDataInput().readInt();
                        Vector results = new Vector();

                        for (int i = 0; i < resultCount; i++) {
                            byte category = packet.getDataInput().readByte();
                            byte type = packet.getDataInput().readByte();
                            int amount = packet.getDataInput().readInt();
                            results.addElement(new RewardItem((byte) category, (byte) type, amount));
                        }

                        if (spinCount > 1) {
                            RewardScreen.instance.showRewards(results, selected, spinCount);
                            return;
                        }

                        GameCanvas.clean();
                        RewardScreen.instance.spin(rewards, selected);

                        synchronized (lock) {
                            lock.wait();
                        }

                        return;
                    }

                    case 115: {
                        // Clan icon: clan id, a short size, the raw bytes, and an Image decoded
                        // from them. The cache adds the icon only when this id is absent, but
                        // Social receives it every time.
                        short clanId = packet.getDataInput().readShort();
                        short size = packet.getDataInput().readShort();
                        byte[] buffer = new byte[size];
                        packet.getDataInput().read(buffer, 0, size);
                        Image icon = Image.createImage(buffer, 0, size);
                        ClanInfo clan = new ClanInfo();
                        clan.id = clanId;
                        clan.icon = icon;

                        if (!GameCanvas.iconCache.contains(clanId)) {
                            GameCanvas.iconCache.add(clan);
                        }

                        Social.setIcon(clanId, icon);
                        return;
                    }

                    case 116: {
                        // Clan list: the page byte is read, then clans until the payload ends.
                        GameCanvas.clean();
                        byte page = packet.getDataInput().readByte();
                        Vector clans = new Vector();

                        while (packet.getDataInput().available() > 0) {
                            ClanInfo clan = new ClanInfo();
                            clan.id = packet.getDataInput().readShort();
                            clan.name = packet.getDataInput().readUTF();
                            // Level and member count are read unsigned and cast back to byte, so a
                            // wire value of 200 is stored as -56.
                            clan.level = (byte) packet.getDataInput().readUnsignedByte();
                            clan.memberCount = (byte) packet.getDataInput().readUnsignedByte();
                            clan.leader = packet.getDataInput().readUTF();
                            clan.money = packet.getDataInput().readInt();
                            clan.money2 = packet.getDataInput().readInt();
                            clan.cup = packet.getDataInput().readInt();
                            new StringBuffer("[ca] money2= ").append(clan.money2).append(" cup= ");
                            int cup = clan.cup;
                            clan.type = packet.getDataInput().readByte();
                            clan.status = packet.getDataInput().readByte();
                            clan.slogan = packet.getDataInput().readUTF();
                            clans.addElement(clan);
                        }

                        // The list screen is shown before setClans fills it.
                        ClanScreen.listScreen.showFrom(GameCanvas.cScreen);
                        ClanScreen.listScreen.setClans(page, clans);
                        return;
                    }

                    case 117: {
                        // Clan detail: the fixed fields are followed by a counted list of member
                        // names and scores, kept in two parallel arrays.
                        GameCanvas.clean();
                        ClanInfo clan = new ClanInfo();
                        clan.id = packet.getDataInput().readShort();
                        clan.name = packet.getDataInput().readUTF();
                        clan.level = (byte) packet.getDataInput().readUnsignedByte();
                        clan.memberCount = (byte) packet.getDataInput().readUnsignedByte();
                        clan.leader = packet.getDataInput().readUTF();
                        clan.money = packet.getDataInput().readInt();
                        clan.money2 = packet.getDataInput().readInt();
                        clan.cup = packet.getDataInput().readInt();
                        clan.exp = packet.getDataInput().readInt();
                        clan.nextExp = packet.getDataInput().readInt();
                        clan.type = packet.getDataInput().readByte();
                        clan.status = packet.getDataInput().readByte();
                        clan.slogan = packet.getDataInput().readUTF();
                        clan.notice = packet.getDataInput().readUTF();
                        byte count = packet.getDataInput().readByte();
                        clan.memberNames = new String[count];
                        clan.memberScores = new int[count];

                        for (int i = 0; i < count; i++) {
                            clan.memberNames[i] = packet.getDataInput().readUTF();
                            clan.memberScores[i] = packet.getDataInput().readInt();
                        }

                        // The detail screen takes the new clan object and is shown over the
                        // current screen.
                        ClanScreen detail = ClanScreen.detailScreen;
                        detail.clan = clan;
                        detail.showFrom(GameCanvas.cScreen);
                        return;
                    }

                    case 118: {
                        // The first byte is passed to the listener as is, a string is skipped, and
                        // player records follow until the payload ends; money is read as an int
                        // here.
                        byte isInRange = packet.getDataInput().readByte();
                        Vector listUser = new Vector();
                        packet.getDataInput().readUTF();

                        while (packet.getDataInput().available() > 0) {
                            PlayerInfo us = new PlayerInfo();
                            us.id = packet.getDataInput().readInt();
                            us.name = packet.getDataInput().readUTF();
                            String nCara = us.name;
                            us.money = packet.getDataInput().readInt();
                            us.charIndex = packet.getDataInput().readByte();
                            us.ready = packet.getDataInput().readByte() != 0;
                            us.xp = packet.getDataInput().readLong();
                            us.level = packet.getDataInput().readByte();
                            us.vipLevel = packet.getDataInput().readUnsignedByte();
                            us.honor = packet.getDataInput().readInt();
                            us.updateLevel();
                            short[] pitems = new short[5];

                            for (int i = 0; i < 5; i++) {
                                short equip = pitems[i] = packet.getDataInput().readShort();
                                us.equips[us.charIndex][i] = equip;
                                us.updateEquip();
                            }

                            us.clan = packet.getDataInput().readUTF();
                            us.title = packet.getDataInput().readUTF();
                            listUser.addElement(us);
                        }

                        this.listener.showPlayerList(isInRange, listUser);
                        return;
                    }

                    case 119: {
                        // Reward label: a skipped byte, the player slot and a reward type. Each
                        // label starts with that player's name, and types 0 to 4 add money,
                        // counted items, a named item, xp, or plain text.
                        packet.getDataInput().readByte();
                        byte itemStackIndex = packet.getDataInput().readByte();
                        byte rewardType = packet.getDataInput().readByte();
                        String itemname = PlayerData.players[itemStackIndex].name;

                        if (rewardType == 0) {
                            // The money amount is an unsigned short, 0 to 65535.
                            int rewardAmount = packet.getDataInput().readUnsignedShort();
                            String text = itemname + ": +" + rewardAmount + Strings.currency();
                            BattleScreen.instance.labels.addElement(new FloatingLabel(text, null));
                        }

                        if (rewardType == 1) {
                            byte itemIdType = packet.getDataInput().readByte();
                            byte itemCount = packet.getDataInput().readByte();
                            // The item type indexes ItemData.names directly.
                            String text = itemname + " : +" + itemCount + "x " + ItemData.names[itemIdType];
                            BattleScreen.instance.labels.addElement(new FloatingLabel(text, null));
                        }

                        if (rewardType == 2) {
                            ItemInfo mitem = AvatarImage.getItem(packet.getDataInput().readByte(),
                                    packet.getDataInput().readByte(), packet.getDataInput().readShort());
                            String text = itemname + " : +" + packet.getDataInput().readUTF();
                            BattleScreen.instance.labels.addElement(new FloatingLabel(text, mitem));
                        }

                        if (rewardType == 3) {
                            byte exp = packet.getDataInput().readByte();
                            String text = itemname + " : +" + exp + "xp";
                            BattleScreen.instance.labels.addElement(new FloatingLabel(text, null));
                        }

                        if (rewardType == 4) {
                            String text = packet.getDataInput().readUTF();
                            BattleScreen.instance.labels.addElement(new FloatingLabel("+ " + text, null));
                            return;
                        }

                        return;
                    }

                    case 120: {
                        // Big image: index and an int size checked by allocate. The bytes are
                        // stored under "bigImage" plus the index and decoded into
                        // AvatarImage.bigImages; progressTo becomes the index plus 90, so image 4
                        // moves the bar to 94.
                        byte imageIndex = packet.getDataInput().readByte();
                        int size = packet.getDataInput().readInt();
                        byte[] buffer = allocate(packet.getDataInput(), size);
                        packet.getDataInput().read(buffer, 0, size);
                        GameCanvas.SaveRms("bigImage" + (int) imageIndex, buffer);
                        AvatarImage.bigImages[imageIndex] = Image.createImage(buffer, 0, size);
                        int imageCount = GameCanvas.bigImageCount;
                        LoadingScreen.progressTo = imageIndex + 90;

                        // Index 9 ends loading: updating is cleared, data block 6 is requested,
                        // the screen is cleaned and onDataLoaded fires, the same tail as case 90's
                        // stored-image path.
                        if (imageIndex == 9) {
                            LoadingScreen.updating = false;
                            GameClient.getInstance().requestData((byte) 6, (byte) 0);
                            GameCanvas.clean();
                            this.listener.onDataLoaded();
                            return;
                        }

                        return;
                    }

                    case 121: {
                        // Upgrade result: success flag and two messages, passed to the listener
                        // with the flag between them.
                        boolean gradeSuccess = packet.getDataInput().readBoolean();
                        String message1 = packet.getDataInput().readUTF();
                        String message2 = packet.getDataInput().readUTF();
                        this.listener.showUpgradeResult(message1, gradeSuccess, message2);
                        return;
                    }

                    case 122: {
                        Vector levelQuest = new Vector();
                        // News sub-type 0 reads items until the payload ends; sub-type 2 carries
                        // one title and text.
                        byte quest = packet.getDataInput().readByte();

                        if (quest == 0) {
                            while (packet.getDataInput().available() > 0) {
                                NewsItem mq = new NewsItem();
                                mq.id = packet.getDataInput().readUTF();
                                mq.content = packet.getDataInput().readUTF();
                                mq.url = packet.getDataInput().readUTF();
                                levelQuest.addElement(mq);
                                new StringBuffer("[ca] id= ").append(mq.id).append(" content=").append(mq.content)
                                        .append(" url: ");
                                String url = mq.url;
                            }

                            this.listener.showNews(levelQuest);
                        }

                        if (quest == 2) {
                            String title = packet.getDataInput().readUTF();
                            String text = packet.getDataInput().readUTF();
                            this.listener.showNewsDetail(title, text);
                            return;
                        }

                        return;
                    }

                    case 123: {
                        ChatMessage chat = new ChatMessage();
                        // A server-side chat line: the chat tag string is appended to the sender
                        // name after a space.
                        chat.sender = packet.getDataInput().readUTF() + " " + Strings.chatTag();
                        chat.text = packet.getDataInput().readUTF();
                        this.listener.onChatMessage(chat);
                        return;
                    }

                    case 124: {
                        // Weapon change, then the unit turns toward the x of the unit in the slot
                        // named by the second byte; in battle the handler then waits on lock.
                        byte playerIndex_24 = packet.getDataInput().readByte();
                        byte weaponIndex = packet.getDataInput().readByte();
                        PlayerData.players[playerIndex_24].changeWeapon(weaponIndex);

                        Unit unit = PlayerData.players[playerIndex_24];
                        unit.turnTo(PlayerData.players[weaponIndex].x, unit.x);

                        if (GameCanvas.cScreen == BattleScreen.instance) {
                            synchronized (lock) {
                                lock.wait();
                            }
                        }

                        return;
                    }

                    case 125:
                        // Only sub-type 0 carries materials. Each new entry uses its item id as
                        // the image id, takes its image from Catalog when cached, or requests it
                        // with kind 0, which case 126 mode 0 delivers to the slot menu.
                        if (packet.getDataInput().readByte() == 0) {
                            byte count = packet.getDataInput().readByte();

                            for (int num = 0; num < count; ++num) {
                                long char_id = packet.getDataInput().readLong();
                                int nowsee = packet.getDataInput().readInt();
                                String nname = packet.getDataInput().readUTF();
                                String mDetail = packet.getDataInput().readUTF();
                                new StringBuffer("[ca] id= ").append(char_id).append("numb= ").append(nowsee)
                                        .append("nName= ").append(nname).append(" mDetail= ");

                                ItemInfo equipNeed = new ItemInfo();

                                equipNeed.id = char_id;
                                equipNeed.name = nname;
                                equipNeed.detail = mDetail;
                                equipNeed.isMaterial = true;
                                equipNeed.imageId = char_id;
                                equipNeed.count = nowsee;

                                if (equipNeed.image == null) {
                                    if (Catalog.contains(char_id)) {
                                        equipNeed.image = Catalog.get(char_id);
                                    } else {
                                        GameClient.getInstance().requestImage((byte) 0, char_id, (byte) -1);
                                    }
                                }

                                SlotMenu.addMaterial(equipNeed);
                            }
                        }

                        return;

                    case 126: {
                        // Image delivery: mode, item id and a short size. A size of 0 or less
                        // returns before any further read. The mode decides which screen receives
                        // the image; modes 0 and 1 also cache it in Catalog, and modes 3 and 4
                        // read one more byte after the image.
                        byte mcase = packet.getDataInput().readByte();
                        long idItemUpdateImage = packet.getDataInput().readLong();
                        short sizeImage = packet.getDataInput().readShort();

                        if (sizeImage <= 0) {
                            return;
                        }

                        byte bufferImage[] = new byte[sizeImage];
                        packet.getDataInput().read(bufferImage, 0, sizeImage);
                        Image mImage = Image.createImage(bufferImage, 0, sizeImage);

                        if (mcase == 0) {
                            Catalog.add(new TimedIcon(idItemUpdateImage, mImage));
                            SlotMenu.instance.setImage(idItemUpdateImage, mImage);
                        }

                        if (mcase == 1) {
                            Catalog.add(new TimedIcon(idItemUpdateImage, mImage));

                            if (ItemListScreen2.instance != null) {
                                ItemListScreen2.instance.setImage(idItemUpdateImage, mImage);
                            }

                            if (MarketScreen.instance != null) {
                                MarketScreen.instance.setImage(idItemUpdateImage, mImage);
                            }
                        }

                        if (mcase == 2) {
                            BattleScreen.mapView.setImage(idItemUpdateImage, mImage);
                        }

                        if (mcase == 3) {
                            byte mSlot = packet.getDataInput().readByte();
                            InventoryScreen.instance.getBubble(mSlot).image = mImage;
                        }

                        if (mcase == 4) {
                            byte mpage = packet.getDataInput().readByte();
                            ListData data = ItemDetailScreen.instance.getPage(mpage);

                            // Mode 4 replaces every image on that page whose material id matches,
                            // not just the first.
                            for (int i = 0; i < data.images.length; i++) {
                                if (data.materialIds[i] == idItemUpdateImage) {
                                    data.images[i] = mImage;
                                }
                            }
                        }

                        return;
                    }

                    case 127:
                        // Type 127 is handed whole to ServerMessageHandler.
                        ServerMessageHandler.handle(packet.getDataInput());
                        return;

                    case 8: {
                        // Room join: two ints, two skipped bytes, then player slots until the
                        // payload ends. An id of -1 marks an empty slot with an empty name and no
                        // further fields.
                        Vector restExp = new Vector();
                        int itTependQuest = packet.getDataInput().readInt();
                        int itdequest = packet.getDataInput().readInt();
                        packet.getDataInput().readByte();
                        packet.getDataInput().readByte();
                        boolean questVickey = false;

                        while (packet.getDataInput().available() > 0) {
                            PlayerInfo bj_cuser = new PlayerInfo();

                            if ((bj_cuser.id = packet.getDataInput().readInt()) == -1) {
                                bj_cuser.name = "";
                            } else {
                                bj_cuser.iconId = packet.getDataInput().readShort();
                                short iconId = bj_cuser.iconId;
                                bj_cuser.name = packet.getDataInput().readUTF();
                                bj_cuser.money = packet.getDataInput().readLong();
                                new StringBuffer("[ca] IDDB join = ").append(bj_cuser.id).append(" name join= ");
                                String name = bj_cuser.name;
                                bj_cuser.xp = packet.getDataInput().readLong();
                                bj_cuser.updateLevel();
                                bj_cuser.charIndex = packet.getDataInput().readByte();

                                for (int i = 0; i < 5; i++) {
                                    bj_cuser.equips[bj_cuser.charIndex][i] = packet.getDataInput().readShort();
                                    long mitem = bj_cuser.equips[bj_cuser.charIndex][i];
                                    bj_cuser.updateEquip();
                                }

                                bj_cuser.ready = packet.getDataInput().readBoolean();
                                // The flag read from the last occupied slot decides which screen
                                // is built below.
                                questVickey = packet.getDataInput().readBoolean();
                            }

                            restExp.addElement(bj_cuser);
                            restExp.size();
                        }

                        GameCanvas.clean();
                        // Joining a room turns off useUnsyncedPvp, which case 20 checks when the
                        // battle starts.
                        BattleScreen.useUnsyncedPvp = false;
                        int[] keepSelectChar = null;
                        CharacterSelectScreen rg = CharacterSelectScreen.instance;

                        // The previous screen's item selections are kept and copied into the new
                        // screen, as many entries as the new array holds.
                        if (rg != null) {
                            keepSelectChar = rg.selectedItems;
                        }

                        // When the flag is set, a BauCuaGame is built and registered as the
                        // character-select instance, the BauCuaGame instance and
                        // GameCanvas.bauCuaScreen; otherwise a plain CharacterSelectScreen is
                        // built. Both are initialised with the same two ints and the slot list.
                        if (questVickey) {
                            BauCuaGame ui = new BauCuaGame();
                            CharacterSelectScreen.instance = ui;
                            BauCuaGame.instance = ui;
                            GameCanvas.bauCuaScreen = ui;
                            CharacterSelectScreen.instance.init(itTependQuest, itdequest, restExp);
                            BauCuaGame.instance.updateMenu();
                        } else {
                            (CharacterSelectScreen.instance = new CharacterSelectScreen()).init(itTependQuest, itdequest,
                                    restExp);
                        }

                        if (keepSelectChar != null) {
                            int[] selectedItems = CharacterSelectScreen.instance.selectedItems;
                            System.arraycopy(keepSelectChar, 0, selectedItems, 0, selectedItems.length);
                        }

                        // The screen is shown before its player list is updated.
                        CharacterSelectScreen.instance.show();
                        CharacterSelectScreen.instance.updatePlayers();
                        return;
                    }

                    case 9: {
                        // Player left: id, then nickname, passed to the listener in reverse order.
                        int mastCurrentID = packet.getDataInput().readInt();
                        String mastNickname = packet.getDataInput().readUTF();
                        this.listener.onPlayerLeft(mastNickname, mastCurrentID);
                        return;
                    }

                    case 10: {
                        String nickname = packet.getDataInput().readUTF();
                        this.listener.showAlert(nickname);
                        return;
                    }

                    case 11: {
                        // Host change: a short is skipped before the id and nickname.
                        packet.getDataInput().readShort();
                        int currentPIDView = packet.getDataInput().readInt();
                        String nikname = packet.getDataInput().readUTF();
                        this.listener.onHostChanged(currentPIDView, nikname);
                        return;
                    }

                    case 12: {
                        PlayerInfo join = new PlayerInfo();
                        // A player joins at the slot index read first; the record ends with five
                        // equipment ids. The new player starts not ready, and its icon is
                        // requested.
                        byte idx = packet.getDataInput().readByte();

                        join.id = packet.getDataInput().readInt();
                        join.iconId = packet.getDataInput().readShort();
                        join.name = packet.getDataInput().readUTF();
                        join.xp = packet.getDataInput().readLong();
                        join.updateLevel();
                        join.charIndex = packet.getDataInput().readByte();

                        for (int i = 0; i < 5; i++) {
                            join.equips[join.charIndex][i] = packet.getDataInput().readShort();
                            join.updateEquip();
                            long equip = join.equips[join.charIndex][i];
                        }

                        join.ready = false;
                        CharacterSelectScreen.instance.addPlayer(idx, join);
                        new StringBuffer("[ca] ").append(join.name);
                        GameClient.getInstance().requestIcon(join.iconId);
                        int joinId = join.id;
                        return;
                    }

                    case 50: {
                        // Battle result: index, a skipped byte and an int value. The
                        // character-select screen is reset and its chat cooldown set to 5.
                        byte resultIndex = packet.getDataInput().readByte();
                        packet.getDataInput().readByte();
                        int resultValue = packet.getDataInput().readInt();
                        BattleScreen.instance.setResult(resultIndex, resultValue);
                        CharacterSelectScreen.instance.reset();
                        CharacterSelectScreen.instance.chatCooldown = 5;
                        return;
                    }

                    case 51: {
                        byte playerIndex_1 = packet.getDataInput().readByte();
                        long eq_ID = packet.getDataInput().readLong();
                        byte index_3 = packet.getDataInput().readByte();

                        // Equipment change: in mode 7 the slot is looked up as a boss, otherwise
                        // as a player; empty slots are ignored.
                        if (CharacterSelectScreen.mode != 7) {
                            Unit pl = PlayerData.players[playerIndex_1];

                            if (pl != null) {
                                pl.setEquip(eq_ID, index_3);
                                return;
                            }

                            return;
                        }

                        if (PlayerData.getBoss(playerIndex_1) != null) {
                            PlayerData.getBoss(playerIndex_1).setEquip(eq_ID, index_3);
                            return;
                        }

                        return;
                    }

                    case 52: {
                        // HP and money: money is applied only when the id is the local player's,
                        // and HP only while the battle screen is current.
                        int tid = packet.getDataInput().readInt();
                        int curhhis = packet.getDataInput().readInt();
                        long curapHis = packet.getDataInput().readLong();
                        PlayerInfo mplayer = TerrainMidlet.myInfo;

                        if (tid == mplayer.id) {
                            mplayer.money = curapHis;
                        }

                        if (GameCanvas.cScreen == BattleScreen.instance) {
                            BattleScreen.instance.updateHp(curhhis, tid);
                        }

                        return;
                    }

                    case 53:
                        // Arguments are evaluated left to right, so the slot byte is read before
                        // the two shorts.
                        PlayerData.teleport(packet.getDataInput().readByte(), packet.getDataInput().readShort(),
                                packet.getDataInput().readShort());
                        return;

                    case 74:
                        // The byte is an offset within the current shop page: byte 2 on page 6
                        // marks character 8 as owned.
                        CharacterShop.owned[packet.getDataInput().readByte() + CharacterShop.page] = 1;
                        CharacterShop.instance.refresh();
                        GameCanvas.clean();
                        return;

                    case 75: {
                        byte roomMode = packet.getDataInput().readByte();
                        // The current screen becomes the character-select screen, which is reset
                        // and given the room mode. Every mode except 27 and 100 also loads the map
                        // with that id.
                        GameCanvas.cScreen = CharacterSelectScreen.instance;
                        CharacterSelectScreen.instance.reset();
                        CharacterSelectScreen.roomType = roomMode;

                        if (roomMode != 27 && roomMode != 100) {
                            GameCanvas.showLoading(Strings.pleaseWait());
                            SceneManager.objects.removeAllElements();
                            BattleScreen.mapView.loadMap(roomMode);
                        }

                        if (BattleScreen.pendingCommand != "") {
                            GameClient.getInstance().sendCommand((byte) -3);
                            return;
                        }

                        return;
                    }

                    case 76: {
                        // Room title: map type and mode go to statics, and id and name go to
                        // LevelListScreen2.showTitle.
                        CharacterSelectScreen.mapType = packet.getDataInput().readByte();
                        byte id_view = packet.getDataInput().readByte();
                        String name_view = packet.getDataInput().readUTF();
                        CharacterSelectScreen.mode = packet.getDataInput().readByte();

                        byte type_effe = CharacterSelectScreen.mapType;
                        byte sub_eff = CharacterSelectScreen.mode;

                        LevelListScreen2.showTitle(id_view, name_view);
                        return;
                    }

                    case 86: {
                        String inviter = packet.getDataInput().readUTF();
                        String message = packet.getDataInput().readUTF();
                        byte roomId = packet.getDataInput().readByte();
                        // Invitation: inviter, message and room id go to the listener.
                        this.listener.onInvite(inviter, message, roomId);
                        return;
                    }

                    case 87: {
                        String newName = packet.getDataInput().readUTF();
                        TerrainMidlet.myInfo.name = newName;
                        return;
                    }

                    case 88: {
                        // Each entry holds two strings; only the first is stored.
                        byte count = packet.getDataInput().readByte();
                        ListMenu.names = new String[count];

                        for (int i = 0; i < count; i++) {
                            String name = packet.getDataInput().readUTF();
                            packet.getDataInput().readUTF();
                            ListMenu.names[i] = name;
                        }

                        return;
                    }

                    case 89: {
                        // Boss list: each entry joins the waiting players, and the boss bar gets
                        // the two short arrays. The handler waits only when the last entry's char
                        // index is 23 or 24; an empty list leaves it at -1, so there is no wait.
                        byte onlineCount = packet.getDataInput().readByte();
                        short[] onlineBabies = new short[onlineCount];
                        short[] onlineIDS = new short[onlineCount];
                        byte lastCharIndex = -1;

                        for (int i = 0; i < onlineCount; i++) {
                            PlayerInfo babe = new PlayerInfo();
                            babe.id = packet.getDataInput().readInt();
                            babe.name = packet.getDataInput().readUTF();
                            babe.hp = packet.getDataInput().readLong();
                            lastCharIndex = packet.getDataInput().readByte();
                            babe.charIndex = lastCharIndex;
                            babe.isBoss = true;
                            onlineBabies[i] = packet.getDataInput().readShort();
                            onlineIDS[i] = packet.getDataInput().readShort();
                            new StringBuffer("[ca] send Boss index= ").append(babe.bossIndex).append(" nvUser: ");
                            byte charIndex = babe.charIndex;
                            CharacterSelectScreen.instance.waitingPlayers.addElement(babe);
                        }

                        BattleScreen.bossBar.setBosses(onlineBabies, onlineIDS);

                        if (lastCharIndex != 23 && lastCharIndex != 24) {
                            return;
                        }

                        synchronized (lock) {
                            lock.wait();
                        }

                        return;
                    }

                    case 90: {
                        // Startup data chain: type 2 is handled first, then 1, 3, 4 and 5, each
                        // answer requesting the next block.
                        byte dataType = packet.getDataInput().readByte();

                        // Type 1, icons: when the version differs, an unsigned-short size and the
                        // data are loaded and stored with the new version. In any case the bar
                        // moves to 45-60 and block 3 is requested with the player version.
                        if (dataType == 1) {
                            byte version = packet.getDataInput().readByte();

                            if (version != GameCanvas.iconVersion) {
                                int size = packet.getDataInput().readUnsignedShort();
                                byte[] data = new byte[size];
                                packet.getDataInput().read(data, 0, size);
                                CharacterSelectScreen.loadIcons(data);
                                GameCanvas.saveVersion("iconversion2", version);
                                GameCanvas.SaveRms("icondata2", data);
                            }

                            LoadingScreen.progressFrom = 45;
                            LoadingScreen.progressTo = 60;
                            GameClient.getInstance().requestData((byte) 3, GameCanvas.playerVersion);
                            return;
                        }

                        if (dataType == 2) {
                            // Type 2 sets updating; a new version shows the update message and
                            // loads the values data, and a matching one shows the wait message and
                            // clears updating. Then the bar moves to 15-30 and block 1 is
                            // requested.
                            LoadingScreen.updating = true;
                            byte version = packet.getDataInput().readByte();

                            if (version != GameCanvas.valuesVersion) {
                                GameCanvas.showLoading(Strings.updatingData());
                                int size = packet.getDataInput().readUnsignedShort();
                                byte[] data = new byte[size];
                                packet.getDataInput().read(data, 0, size);
                                GameCanvas.loadData(data, (byte) 0);
                                GameCanvas.SaveRms("valuesdata2", data);
                                GameCanvas.saveVersion("valuesversion2", version);
                            } else {
                                GameCanvas.showLoading(Strings.pleaseWait());
                                LoadingScreen.updating = false;
                            }

                            LoadingScreen.progressFrom = 15;
                            LoadingScreen.progressTo = 30;
                            GameClient.getInstance().requestData((byte) 1, (byte) 0);
                            return;
                        }

                        // Type 3, player data: it is reloaded only on a version change, then the
                        // bar moves to 60-75 and block 4 is requested.
                        if (dataType == 3) {
                            byte version = packet.getDataInput().readByte();

                            if (version != GameCanvas.playerVersion) {
                                int size = packet.getDataInput().readUnsignedShort();
                                byte[] data = new byte[size];
                                packet.getDataInput().read(data, 0, size);
                                Unit.loadData(data);
                                GameCanvas.saveVersion("playerVersion2", version);
                                GameCanvas.SaveRms("playerdata2", data);
                            }

                            LoadingScreen.progressFrom = 60;
                            LoadingScreen.progressTo = 75;
                            GameClient.getInstance().requestData((byte) 4, GameCanvas.equipVersion);
                            return;
                        }

                        if (dataType == 4) {
                            byte version = packet.getDataInput().readByte();

                            if (version != GameCanvas.equipVersion) {
                                // Unlike the other blocks, equipment uses an int size, checked by
                                // allocate, instead of an unsigned short capped at 65535.
                                int size = packet.getDataInput().readInt();
                                byte[] data = allocate(packet.getDataInput(), size);
                                packet.getDataInput().read(data, 0, size);
                                GameCanvas.loadData(data, (byte) 1);
                                GameCanvas.saveVersion("equipVersion2", version);
                                GameCanvas.SaveRms("equipdata2", data);
                            }

                            LoadingScreen.progressFrom = 75;
                            LoadingScreen.progressTo = 90;
                            GameClient.getInstance().requestData((byte) 5, GameCanvas.levelVersion);
                            return;
                        }

                        // Any type other than 1 to 5 is ignored.
                        if (dataType != 5) {
                            return;
                        }

                        byte version = packet.getDataInput().readByte();

                        // New level data is loaded and stored, then every big image is requested
                        // again; loading then ends when case 120 receives index 9.
                        if (version != GameCanvas.levelVersion) {
                            int size = packet.getDataInput().readUnsignedShort();
                            byte[] data = new byte[size];
                            packet.getDataInput().read(data, 0, size);
                            GameCanvas.loadData(data, (byte) 2);
                            GameCanvas.saveVersion("levelCVersion2", version);
                            GameCanvas.SaveRms("levelCData2", data);

                            for (int i = 0; i < GameCanvas.bigImageCount; i++) {
                                GameClient.getInstance().requestBigImage((byte) i);
                            }

                            return;
                        }

                        // Uses the stored big images; if one is missing, all of them are requested again.
                        int i = 0;

                        // Example with bigImageCount 10: if images 0 to 3 are stored but image 4
                        // is empty, images 0 to 3 are decoded, then all ten are requested, and
                        // onDataLoaded is not called here.
                        while (i < GameCanvas.bigImageCount) {
                            byte[] stored = GameCanvas.loadRms("bigImage" + i);

                            if (stored != null && stored.length != 0) {
                                AvatarImage.bigImages[i] = Image.createImage(stored, 0, stored.length);
                                i++;
                                continue;
                            }

                            for (int i1 = 0; i1 < GameCanvas.bigImageCount; i1++) {
                                GameClient.getInstance().requestBigImage((byte) i1);
                            }

                            return;
                        }

                        // Every stored image was found, so loading ends here with the same steps
                        // as case 120 for index 9.
                        GameClient.getInstance().requestData((byte) 6, (byte) 0);
                        GameCanvas.clean();
                        this.listener.onDataLoaded();
                        return;
                    }

                    case 92: {
                        // Map id list with a short count.
                        short count = packet.getDataInput().readShort();
                        SceneManager.mapIds = new short[count];

                        for (int i = 0; i < count; i++) {
                            SceneManager.mapIds[i] = packet.getDataInput().readShort();
                        }

                        return;
                    }

                    case 93: {
                        // Move: the slot, then x and y; the camera focuses on that player, and in
                        // battle the handler waits on lock.
                        byte playerIndex = packet.getDataInput().readByte();
                        PlayerData.moveTo(playerIndex, packet.getDataInput().readShort(),
                                packet.getDataInput().readShort());
                        BattleScreen.camera.focus(playerIndex);

                        if (GameCanvas.cScreen == BattleScreen.instance) {
                            synchronized (lock) {
                                lock.wait();
                            }
                        }

                        return;
                    }

                    case 94:
                        // Sends the item selection of the current character-select screen.
                        GameClient.getInstance().sendItems(CharacterSelectScreen.instance.selectedItems);
                        return;

                    case 95: {
                        byte m_idx = packet.getDataInput().readByte();
                        byte expression = packet.getDataInput().readByte();
                        // Expression change, followed by a wait on lock while in battle.
                        PlayerData.players[m_idx].setExpression(expression);

                        if (GameCanvas.cScreen == BattleScreen.instance) {
                            synchronized (lock) {
                                lock.wait();
                            }
                        }

                        return;
                    }

                    case 96: {
                        // Hit: the target is flagged as hit and shown as hit, the attacker's state
                        // is set to 3, and in battle the handler waits.
                        byte attacker = packet.getDataInput().readByte();
                        byte target = packet.getDataInput().readByte();
                        Unit unit = PlayerData.players[target];
                        unit.hit = true;
                        unit.showHit = true;
                        PlayerData.players[attacker].state = 3;

                        if (GameCanvas.cScreen == BattleScreen.instance) {
                            synchronized (lock) {
                                lock.wait();
                            }
                        }

                        return;
                    }

                    case 97: {
                        // Experience: the int is added to the local unit in battle. Type 0 reads a
                        // level before that, and type 1 reads xp, level and next-level xp after
                        // it.
                        int range = packet.getDataInput().readInt();
                        TerrainMidlet.myInfo.score = packet.getDataInput().readInt();
                        TerrainMidlet.myInfo.rank = packet.getDataInput().readInt();
                        byte cmc = packet.getDataInput().readByte();

                        if (cmc == 0) {
                            TerrainMidlet.myInfo.level = packet.getDataInput().readByte();
                            int statPoints = TerrainMidlet.myInfo.level;
                        }

                        if (GameCanvas.cScreen == BattleScreen.instance) {
                            byte myIndex = BattleScreen.myIndex;

                            if (PlayerData.players[myIndex] != null) {
                                PlayerData.players[myIndex].addExp(range);
                            }
                        }

                        if (cmc == 1) {
                            long sp = packet.getDataInput().readLong();
                            byte klv = packet.getDataInput().readByte();
                            long nextExp = packet.getDataInput().readLong();
                            TerrainMidlet.myInfo.levelXp = nextExp;
                            PlayerInfo cup = TerrainMidlet.myInfo;
                            cup.xp = sp;
                            cup.level = klv;
                            int statPoints = TerrainMidlet.myInfo.level;
                            return;
                        }

                        return;
                    }

                    case -26: {
                        // The provider byte is assigned and saved in one step, and the agent
                        // string is saved beside it.
                        String agent = packet.getDataInput().readUTF();
                        Settings.saveByte("provider", TerrainMidlet.provider = packet.getDataInput().readByte());
                        Settings.saveString("agent", agent);
                        return;
                    }

                    case -25: {
                        int requestId = packet.getDataInput().readInt();
                        // The request id is kept in a YesNoAction so the dialog answer can refer
                        // to it.
                        GameCanvas.sendYesNo(packet.getDataInput().readUTF(), new YesNoAction(requestId));
                        return;
                    }

                    case -24: {
                        // Points go to the local unit only in battle; the second int always
                        // becomes the player's honor.
                        int points = packet.getDataInput().readInt();
                        int thiscurExp = packet.getDataInput().readInt();
                        TerrainMidlet.myInfo.honor = thiscurExp;

                        if (GameCanvas.cScreen == BattleScreen.instance) {
                            byte myIndex = BattleScreen.myIndex;

                            if (PlayerData.players[myIndex] != null) {
                                PlayerData.players[myIndex].addPoints(points);
                                return;
                            }
                        }

                        return;
                    }

                    case -23: {
                        // Quest records are read until the payload ends and then shown.
                        GameCanvas.clean();
                        Vector h3 = new Vector();

                        while (packet.getDataInput().available() > 0) {
                            Quest mh3 = new Quest();

                            mh3.id = packet.getDataInput().readByte();
                            mh3.level = packet.getDataInput().readByte();
                            mh3.name = packet.getDataInput().readUTF();
                            mh3.reward = packet.getDataInput().readUTF();
                            mh3.require = packet.getDataInput().readInt();
                            mh3.have = packet.getDataInput().readInt();
                            mh3.done = packet.getDataInput().readBoolean();
                            new StringBuffer("[ca] id = ").append(mh3.id).append(" level= ").append(mh3.level)
                                    .append(" name= ").append(mh3.name).append(" require=").append(mh3.require)
                                    .append(" have= ").append(mh3.have).append(" reward= ");
                            String reward = mh3.reward;
                            h3.addElement(mh3);
                        }

                        QuestScreen.instance.setQuests(h3);
                        QuestScreen.instance.show();
                        return;
                    }

                    case -22:
                        // Relies on the clan set on the detail screen by case 117.
                        ClanScreen.detailScreen.clan.money = packet.getDataInput().readInt();
                        ClanScreen.detailScreen.clan.money2 = packet.getDataInput().readInt();
                        return;

                    case -19: {
                        // The name slot is skill + beta + 1: bytes 2 and 3 set slot 6.
                        byte countM = packet.getDataInput().readByte();

                        for (int i = 0; i < countM; i++) {
                            byte skill = packet.getDataInput().readByte();
                            String quest_name = packet.getDataInput().readUTF();
                            byte beta = packet.getDataInput().readByte();
                            ListMenu.instance.setName(skill + beta + 1, quest_name);
                        }

                        return;
                    }

                    case -18: {
                        // Crafting: byte 0 brings an error dialog. Otherwise the recipe list is
                        // replaced, and one cost read here is shared by every recipe.
                        if (packet.getDataInput().readByte() == 0) {
                            GameCanvas.showMessageDialog(packet.getDataInput().readUTF(), new OkAction());
                            return;
                        }

                        ItemDetailScreen.instance.recipes.removeAllElements();
                        GameCanvas.clean();
                        long cost = packet.getDataInput().readLong();
                        byte recipeCount = packet.getDataInput().readByte();

                        for (int i = 0; i < recipeCount; i++) {
                            ListData recipe = new ListData();
                            long resultId = packet.getDataInput().readLong();
                            String resultName = packet.getDataInput().readUTF();
                            byte level = packet.getDataInput().readByte();
                            byte gun = packet.getDataInput().readByte();
                            byte formulaType = packet.getDataInput().readByte();
                            new StringBuffer("[ca] id item create= ").append(resultId).append(" type Fomula= ")
                                    .append(formulaType).append(" gun= ").append(gun).append(" lvRequire: ");
                            (recipe.result = AvatarImage.createItem(gun, formulaType, resultId)).name = resultName;
                            recipe.level = level;
                            recipe.cost = cost;
                            // Each material image comes from Catalog or is requested with kind 4
                            // and the recipe index, which case 126 mode 4 uses to find the
                            // recipe's page.
                            byte materialCount = packet.getDataInput().readByte();
                            recipe.images = new Image[materialCount];
                            recipe.amounts = new String[materialCount];
                            recipe.materialNames = new String[materialCount];
                            recipe.materialIds = new long[materialCount];

                            for (int i1 = 0; i1 < materialCount; i1++) {
                                long materialId = packet.getDataInput().readLong();
                                String materialName = packet.getDataInput().readUTF();
                                recipe.materialNames[i1] = materialName;

                                if (Catalog.contains(materialId)) {
                                    recipe.images[i1] = Catalog.get(materialId);
                                } else {
                                    GameClient.getInstance().requestImage((byte) 4, materialId, (byte) i);
                                }

                                recipe.materialIds[i1] = materialId;
                                long needed = packet.getDataInput().readLong();
                                long owned = packet.getDataInput().readLong();
                                // Shown as owned over needed: 3 owned of 5 needed gives "3/5".
                                recipe.amounts[i1] = owned + "/" + needed;
                                new StringBuffer("[ca]  Image id= ").append(level).append(" name= ").append(materialName)
                                        .append(" numMaterial= ");
                                String amount = recipe.amounts[i1];
                            }

                            long requiredId = packet.getDataInput().readLong();
                            String requiredName = packet.getDataInput().readUTF();
                            byte requiredPlus = packet.getDataInput().readByte();
                            // As with item names, a non-zero plus is appended after a space.
                            String requiredText = requiredName + (requiredPlus == 0 ? "" : " " + requiredPlus);
                            boolean available = packet.getDataInput().readBoolean();
                            boolean hidden = packet.getDataInput().readBoolean();
                            byte lineCount = packet.getDataInput().readByte();
                            recipe.lines = new String[lineCount];

                            for (int i2 = 0; i2 < lineCount; i2++) {
                                recipe.lines[i2] = packet.getDataInput().readUTF();
                                String line = recipe.lines[i2];
                            }

                            // Each text line adds 18 to the recipe height: 4 lines give 72.
                            recipe.height = lineCount * 18;
                            recipe.available = available;
                            (recipe.requiredItem = AvatarImage.createItem(gun, formulaType, requiredId)).name = requiredText;
                            recipe.hidden = hidden;
                            new StringBuffer("[ca] idEquipNeed=").append(requiredId).append(" equipNeedName=");
                            ItemDetailScreen.instance.addRecipe(recipe);
                        }

                        // The detail screen opens over the store or the item list, whichever is
                        // current; on any other screen the recipes are stored but not shown.
                        if (GameCanvas.cScreen == StoreScreen.instance) {
                            ItemDetailScreen.instance.showFrom(StoreScreen.instance);
                        }

                        if (GameCanvas.cScreen == ItemListScreen2.instance) {
                            ItemDetailScreen.instance.showFrom(ItemListScreen2.instance);
                            return;
                        }

                        return;
                    }

                    case -17: {
                        // Action -1 shows a hint pointer, 0 sets one bubble, and -2 reloads all
                        // twelve bubbles.
                        byte mAction = packet.getDataInput().readByte();

                        if (mAction == -1) {
                            byte posl = packet.getDataInput().readByte();
                            String itemMessage = packet.getDataInput().readUTF();

                            // Screens narrower than 200 also get a dialog. Hint lines wrap to the
                            // width minus 80, so a 240-wide screen wraps at 160.
                            if (GameCanvas.wdith < 200) {
                                GameCanvas.sendDialog(itemMessage);
                            }

                            InventoryScreen.hintLines = Fonts.normal.splitLines(itemMessage, GameCanvas.wdith - 80);
                            (InventoryScreen.pointer = new Pointer()).setTarget(posl);
                            InventoryScreen.pointer.start();
                            InventoryScreen.instance.show();
                            return;
                        }

                        if (mAction == 0) {
                            byte bubbleSlot = packet.getDataInput().readByte();
                            SpeechBubble bubble = new SpeechBubble();
                            byte mbType = packet.getDataInput().readByte();
                            long mbNumb = packet.getDataInput().readLong();
                            String mbText = packet.getDataInput().readUTF();
                            bubble.slot = bubbleSlot;
                            bubble.type = mbType;
                            bubble.text = mbText;
                            bubble.value = mbNumb;
                            bubble.visible = true;
                            bubble.enabled = true;
                            InventoryScreen.instance.bubbles[bubbleSlot] = bubble;
                            long value = bubble.value;

                            // Type 2 bubbles request their image with kind 3 and the slot, which
                            // case 126 mode 3 puts into that bubble.
                            if (bubble.type == 2) {
                                GameClient.getInstance().requestImage((byte) 3, bubble.value, bubbleSlot);
                            }
                        }

                        if (mAction == -2) {
                            for (int i = 0; i < 12; i++) {
                                SpeechBubble bubble = new SpeechBubble();
                                byte mbType = packet.getDataInput().readByte();

                                // Type -1 marks an empty slot: nothing else is read for it, and
                                // the slot keeps its previous bubble.
                                if (mbType != -1) {
                                    long mbNumb = packet.getDataInput().readLong();
                                    String mbText = packet.getDataInput().readUTF();
                                    bubble.slot = i;
                                    bubble.type = mbType;
                                    bubble.text = mbText;
                                    bubble.value = mbNumb;
                                    bubble.enabled = true;
                                    bubble.visible = true;
                                    InventoryScreen inventory = InventoryScreen.instance;
                                    inventory.bubbles[i] = bubble;
                                    inventory.slotStates[i] = -1;

                                    if (mbType == 2) {
                                        GameClient.getInstance().requestImage((byte) 3, bubble.value, (byte) i);
                                    }
                                }
                            }

                            InventoryScreen inventory = InventoryScreen.instance;
                            inventory.loaded = true;
                            inventory.refresh();
                            return;
                        }

                        return;
                    }

                    case 19: {
                        // Waiting player: a short is skipped before the player id.
                        packet.getDataInput().readShort();
                        int lplayerID = packet.getDataInput().readInt();
                        CharacterSelectScreen.instance.setWaiting(lplayerID);
                        return;
                    }

                    case 20: {
                        // Battle start: the waiting list is cleared, and unsynced PvP first reads
                        // five shorts. After a skipped byte come the map index and a tile short,
                        // then the slot count, which is 8 unless mode 7 sends its own.
                        CharacterSelectScreen.instance.waitingPlayers.removeAllElements();
                        long[] currentOnline = new long[5];

                        if (BattleScreen.useUnsyncedPvp) {
                            for (int i = 0; i < 5; ++i) {
                                currentOnline[i] = packet.getDataInput().readShort();
                            }
                        }

                        packet.getDataInput().readByte();
                        byte levelMapIdx = packet.getDataInput().readByte();
                        long xtile = packet.getDataInput().readShort();
                        byte fntinx;

                        if (CharacterSelectScreen.mode == 7) {
                            fntinx = packet.getDataInput().readByte();
                        } else {
                            fntinx = 8;
                        }

                        long posx[] = new long[fntinx];
                        long posy[] = new long[fntinx];
                        long curhp[] = new long[fntinx];

                        for (int i = 0; i < fntinx; ++i) {
                            posx[i] = packet.getDataInput().readShort();

                            // An x of -1 marks an empty slot, with no y or HP read.
                            if (posx[i] != -1) {
                                posy[i] = packet.getDataInput().readShort();
                                curhp[i] = packet.getDataInput().readLong();
                                System.out.println("[ca] HP=" + curhp[i] + " X= " + posx[i] + " Y= " + posy[i]);
                            }
                        }

                        if (BattleScreen.instance == null) {
                            BattleScreen.instance = new BattleScreen();
                        }

                        // Synced battles start on BattleScreen and show it over the
                        // character-select screen; unsynced ones are started through LobbyMenu.
                        if (!BattleScreen.useUnsyncedPvp) {
                            BattleScreen.instance.startBattle(levelMapIdx, posx, posy, curhp, xtile);
                            BattleScreen.instance.showFrom(CharacterSelectScreen.instance);
                        } else {
                            LobbyMenu.startBattle(levelMapIdx, posx, posy, curhp, currentOnline);
                        }

                        // Selected items 4 to 7 correspond to shop items 12 to 15, and each chosen
                        // one has its count lowered by one.
                        if (CharacterSelectScreen.instance.selectedItems[4] >= 0) {
                            ItemShop.getItem(12).count--;
                        }

                        if (CharacterSelectScreen.instance.selectedItems[5] >= 0) {
                            ItemShop.getItem(13).count--;
                        }

                        if (CharacterSelectScreen.instance.selectedItems[6] >= 0) {
                            ItemShop.getItem(14).count--;
                        }

                        if (CharacterSelectScreen.instance.selectedItems[7] >= 0) {
                            ItemShop.getItem(15).count--;
                        }

                        // Cleanup before play: the popup is hidden, shot effects cleared, a wait
                        // dialog shown, and needsRefresh set for case 24.
                        GameCanvas.clean();
                        GameCanvas.popup.visible = false;
                        ShotEffect.clear();
                        GameCanvas.sendDialog(Strings.pleaseWait());
                        needsRefresh = true;
                        return;
                    }

                    case 21: {
                        // The target position is set first. If the unit already stands there, the
                        // case returns before the move and the wait; otherwise it waits only for
                        // other players who are not dead.
                        byte ndx = packet.getDataInput().readByte();
                        short posx1 = packet.getDataInput().readShort();
                        short posy1 = packet.getDataInput().readShort();
                        Unit cunit = PlayerData.players[ndx];
                        cunit.targetX = posx1;
                        cunit.targetY = posy1;

                        if (cunit.x == posx1 && cunit.y == posy1) {
                            return;
                        }

                        PlayerData.move(ndx, posx1, posy1);

                        if (ndx != BattleScreen.myIndex && !PlayerData.players[ndx].dead) {
                            synchronized (lock) {
                                lock.wait();
                            }
                        }

                        return;
                    }

                    case 24: {
                        // Battle end: busy is cleared, the winning team is passed on, the shooter
                        // timer reset, and the clean flagged by case 20 is done once.
                        byte winTeam = packet.getDataInput().readByte();

                        Unit.busy = false;
                        PlayerData.endBattle(winTeam);
                        BattleScreen.shooter.timer = 0;

                        if (SyncLock.needsRefresh) {
                            SyncLock.needsRefresh = false;
                            GameCanvas.clean();
                        }

                        return;
                    }

                    case 25:
                        // Player action: two bytes, read left to right.
                        BattleScreen.onPlayerAction(packet.getDataInput().readByte(), packet.getDataInput().readByte());
                        return;

                    case 26: {
                        byte pid = packet.getDataInput().readByte();
                        byte purpouse = packet.getDataInput().readByte();
                        // Pose change with a fixed true and 0 for the last two arguments.
                        PlayerData.players[pid].setPose(purpouse, true, 0);
                        return;
                    }

                    case 27: {
                        // Counted item updates. Type 0 sets a count, 1 adds an uncounted special
                        // material, 3 a counted one, and 2 updates a whole item; any other type
                        // reads no body.
                        byte count = packet.getDataInput().readByte();

                        for (int i = 0; i < count; i++) {
                            byte updateType = packet.getDataInput().readByte();

                            if (updateType == 0) {
                                int dbKey = packet.getDataInput().readInt();
                                long itemCount = packet.getDataInput().readLong();
                                SlotMenu.instance.setItemCount(dbKey, itemCount);
                                StoreScreen.instance.setItemCount(dbKey, itemCount);
                            } else if (updateType != 2) {
                                if (updateType == 1) {
                                    long itemId = packet.getDataInput().readLong();
                                    String name = packet.getDataInput().readUTF();
                                    String detail = packet.getDataInput().readUTF();
                                    ItemInfo material = new ItemInfo();
                                    material.id = itemId;
                                    material.name = name;
                                    material.detail = detail;
                                    material.isMaterial = true;
                                    SlotMenu.addSpecial(material, false);
                                } else if (updateType == 3) {
                                    long itemId = packet.getDataInput().readLong();
                                    long itemCount = packet.getDataInput().readLong();
                                    String name = packet.getDataInput().readUTF();
                                    String detail = packet.getDataInput().readUTF();
                                    ItemInfo material = new ItemInfo();
                                    material.id = itemId;
                                    material.count = itemCount;
                                    material.name = name;
                                    material.detail = detail;
                                    material.isMaterial = true;
                                    SlotMenu.addSpecial(material, true);
                                }
                            } else {
                                int dbKey = packet.getDataInput().readInt();
                                byte optionCount = packet.getDataInput().readByte();
                                long[] options = new long[optionCount];

                                for (int i1 = 0; i1 < optionCount; i1++) {
                                    options[i1] = packet.getDataInput().readLong();
                                }

                                byte status = packet.getDataInput().readByte();
                                byte level = packet.getDataInput().readByte();
                                byte upgrade = packet.getDataInput().readByte();
                                ItemInfo item;

                                // The item is looked up in the store when the store is current, or
                                // in the slot menu when that is current.
                                if (GameCanvas.cScreen == StoreScreen.instance) {
                                    item = StoreScreen.instance.findItem(dbKey);
                                } else {
                                    item = null;
                                }

                                if (GameCanvas.cScreen == SlotMenu.instance) {
                                    item = SlotMenu.instance.findItem(dbKey);
                                }

                                item.setOptions(options);
                                item.status = status;
                                item.upgrade = upgrade;
                                item.level = level;

                                if (GameCanvas.cScreen == StoreScreen.instance) {
                                    StoreScreen.instance.refresh();
                                }

                                if (GameCanvas.cScreen == SlotMenu.instance) {
                                    SlotMenu.instance.refreshList();
                                }

                                PlayerInfo myInfo = TerrainMidlet.myInfo;
                                // When the item equipped in the same slot has the same database
                                // key, it takes the new values and the player's items are
                                // recomputed.
                                ItemInfo equipped = myInfo.equipment.items[item.slot];

                                if (equipped != null && equipped.dbKey == item.dbKey) {
                                    equipped.copyFrom(item);
                                    myInfo.updateItems();
                                }

                                SlotMenu.instance.updateInfo();
                            }
                        }

                        // The store list is updated once after all entries are applied.
                        StoreScreen.instance.updateList();
                        return;
                    }

                    case 32:
                    case 33:
                        // Types 32 and 33 share one status byte for the listener.
                        this.listener.onStatus(packet.getDataInput().readByte());
                        return;

                    case 34: {
                        String message;

                        // An int other than -1 brings clan details; -1 shows the no-clan message.
                        if (packet.getDataInput().readInt() != -1) {
                            String clanName = packet.getDataInput().readUTF();
                            long money = packet.getDataInput().readLong();
                            long level = packet.getDataInput().readLong();
                            byte levelPercent = packet.getDataInput().readByte();
                            long money2 = packet.getDataInput().readLong();
                            int memberCount = packet.getDataInput().readInt();
                            int maxMembers = packet.getDataInput().readInt();
                            int rank = packet.getDataInput().readInt();
                            ClanDetailScreen detail = ClanDetailScreen.instance;
                            detail.level = level;
                            detail.levelPercent = levelPercent;
                            detail.money = money;
                            detail.money2 = money2;
                            detail.memberCount = memberCount;
                            detail.maxMembers = maxMembers;
                            detail.rank = rank;
                            detail.description = packet.getDataInput().readUTF();

                            // The detail icon is taken from the cache by the player's own icon id,
                            // or requested when absent.
                            if (GameCanvas.iconCache.contains(TerrainMidlet.myInfo.iconId)) {
                                ClanDetailScreen.instance.icon = GameCanvas.iconCache.get(TerrainMidlet.myInfo.iconId);
                            } else {
                                GameClient.getInstance().requestIcon(TerrainMidlet.myInfo.iconId);
                            }

                            // The summary text is used only while the character-select screen is
                            // current; other screens show the detail screen and return.
                            message = Strings.nameLabel() + ": " + clanName + ". " + Strings.fundLabel() + ": " + money
                                    + Strings.currency() + "-" + money2 + Strings.currency2() + ". Level:" + level + "+"
                                    + levelPercent + "%";

                            if (GameCanvas.cScreen != CharacterSelectScreen.instance) {
                                GameCanvas.clean();
                                ClanDetailScreen.instance.show();
                                return;
                            }
                        } else {
                            message = Strings.noClan();
                        }

                        GameCanvas.sendDialog(message);
                        return;
                    }

                    case 45:
                        this.listener.showServerMessage(packet.getDataInput().readUTF());
                        return;

                    case 46:
                        // With chat disabled, the string is left unread.
                        if (Unit.chatEnabled) {
                            this.listener.showChat(packet.getDataInput().readUTF());
                            return;
                        }
                        return;

                    case 47:
                        // The string is read and discarded.
                        packet.getDataInput().readUTF();
                        return;

                    case 48:
                        // Popup: two strings, read left to right.
                        this.listener.showPopup(packet.getDataInput().readUTF(), packet.getDataInput().readUTF());
                        return;

                    // Unknown types are ignored and their payload is left unread.
                    default:
                        return;
                }
            } catch (Exception e) {
                // The stack trace is printed and the exception is not rethrown, so neither the
                // caller nor the listener is told about the failure.
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces any earlier listener; a null argument is stored as given.
     */
    public final void setListener(ServerMessageListener listener) {
        this.listener = listener;
    }

    /**
     * Checks a size read from the packet before allocating: a negative size or one above the bytes
     * still available throws EOFException, which onPacket's catch turns into a dropped packet.
     * Example: a size of 5000 with 3000 bytes available throws and nothing is allocated.
     */
    private static byte[] allocate(DataInputStream in, int size) throws IOException {
        if (size < 0 || size > in.available()) {
            throw new EOFException();
        }

        // Returns a zero-filled array of exactly size bytes for the caller to read into.
        return new byte[size];
    }
}
