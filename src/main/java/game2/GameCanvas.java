/*
 * Runs the game's single canvas: one thread started by the constructor loops forever, and each
 * pass advances timers and effects, animates the two overlay menus, ticks the active screen, and
 * routes input either to the current dialog or to the screen before forcing a repaint and
 * sleeping. Key and pointer callbacks only record state in shared static arrays and fields
 * (inputKey, keyReleased, touch coordinates, clickPending), and the loop reads that state on its
 * next pass. paint() layers the screen, the dialog, one overlay menu and the effects, in that
 * order. Static helpers load cached binary blobs from record storage into other classes' static
 * tables, cut and rotate sprite frames, and open modal dialogs by pointing inputSystem at the
 * shared DialogSystem.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.GdxBatch;

public final class GameCanvas extends Canvas implements Runnable {

    // -------------------------------------------------------------------------
    // Screens
    // -------------------------------------------------------------------------
    public static GameScreen cScreen;                        // Active game screen
    /**
     * Screens held here so other code can reach them; bauCuaScreen is never assigned in this
     * class.
     */
    public static BauCuaScreen bauCuaScreen;                 // Bầu Cua screen
    public static BattleScreen battleScreen;
    public static ChatScreen chatScreen;
    public static InventoryScreen inventoryScreen;

    // -------------------------------------------------------------------------
    // Effects — active visual FX list
    // -------------------------------------------------------------------------
    public static Vector effects = new Vector();

    // -------------------------------------------------------------------------
    // Input state
    //   keyReleased[] is set on key press and cleared on key release.
    //   inputKey[] is set on key press.
    //   Index: 2=up, 4=left, 5=fire, 6=right, 8=down, 10=*, 11=#,
    //          12=left softkey, 13=right softkey
    // -------------------------------------------------------------------------
    public static boolean[] inputKey = new boolean[14];
    /**
     * Neither array is cleared on release of inputKey here: keyReleased() resets only
     * keyReleased[], so inputKey[] stays set until other code resets it.
     */
    public static boolean[] keyReleased = new boolean[14];

    // -------------------------------------------------------------------------
    // Input routing
    //   inputSystem = non-null when a dialog/softkey menu intercepts input
    //   fromInput   = shared input dialog
    // -------------------------------------------------------------------------
    public static SoftKeyMenu inputSystem;
    public static InputDialog2 fromInput;

    // -------------------------------------------------------------------------
    // Overlay menus
    // -------------------------------------------------------------------------
    public static DialogSystem dialogSystem;
    public static ListLayout listLayout;
    public static ScrollMenu scrollMenu;

    /**
     * Decided once in the constructor; when true, keyPressed and keyReleased translate keys
     * through getGameAction() before the raw key code tables.
     */
    private static boolean useKeyTable;                      // True when getKeyCode(FIRE) returns -20

    // -------------------------------------------------------------------------
    // Screen size
    //   wdith / hieght = full screen width/height
    //   hw = half screen width
    //   isTouch = device has touchscreen (touch-based UI)
    // -------------------------------------------------------------------------
    public static int hw;
    /**
     * Set once in the constructor after full-screen mode is on, so they measure the whole display;
     * paint() and the tap hit tests use them for layout.
     */
    public static int hieght;
    public static int wdith;
    public static boolean isTouch;
    /**
     * Kept by press, drag and release, so after a release it still holds the lift point that
     * checkClick() tests during the onClick pass.
     */
    public static int touchX;                                // Current touch X (updated on drag/press/release)
    public static int yTouch;                                // Current touch Y (updated on drag/press/release)
    public static int xTouch;                                // Touch Y at time of press

    // -------------------------------------------------------------------------
    // Misc display flags
    // -------------------------------------------------------------------------
    public static int centerY;                               // Half screen height
    public static boolean isRim;
    public static int gameTick;
    /**
     * Counts down by one per loop pass and stops at zero; it is not read in this class.
     */
    public static int pauseTicks;
    /**
     * Holds the loop thread started at the end of the constructor; the loop never exits unless an
     * exception escapes it.
     */
    private Thread gameThread;

    // -------------------------------------------------------------------------
    // Cached data version IDs — loaded from RMS at startup
    // -------------------------------------------------------------------------
    public static byte iconVersion;
    /**
     * Each version byte is read from storage in loadSettings(), where a stored -1 becomes 0;
     * valuesVersion is also reset to 0 when the values blob fails to parse.
     */
    public static byte valuesVersion;
    public static byte playerVersion;
    public static byte equipVersion;
    public static byte levelVersion;

    // -------------------------------------------------------------------------
    // Sync state
    // -------------------------------------------------------------------------
    public static boolean syncPending;
    /**
     * Counts loop passes while syncPending is set; it returns to 0 when it reaches 20 and the
     * waiting thread is notified.
     */
    public static int syncCounter;

    /**
     * Read as a signed byte, so a stored count above 127 comes out negative and the category loop
     * in loadData does not run.
     */
    public static int itemTypeCount;                         // Number of item categories; set by loadData type 1

    public static boolean onTouch;                           // True while screen is touched (pointerPressed)
    public static boolean onClick;                           // True for one frame after the touch is released
    private static boolean clickPending;                     // Set on release; the next loop pass turns it into onClick
    /**
     * Assigned first in the constructor, before the loop thread starts, so the loop and the static
     * helpers can reach the instance.
     */
    public static GameCanvas gameCanvas;                     // Singleton instance

    // =========================================================================
    // Constructor
    // =========================================================================
    public GameCanvas() {
        gameCanvas = this;

        // Detect key table: FIRE game action mapped to key code -20
        useKeyTable = getKeyCode(8) == -20;
        // True only when the platform property starts with "RIM"; keyPressed and keyReleased then
        // apply the key translation table for that platform, unless useKeyTable is already true.
        isRim = System.getProperty("microedition.platform").indexOf("RIM") == 0
                ? true : false;

        // Full-screen mode is switched on before the size is read, so wdith and hieght include the
        // area softkey labels would otherwise take; hw and centerY are the integer halves, e.g.
        // 240×320 gives 120 and 160.
        setFullScreenMode(true);
        wdith = getWidth();
        hieght = getHeight();
        hw = wdith / 2;
        centerY = hieght / 2;

        // Takes place after the size fields are set, in case the splash screen lays itself out
        // from them.
        FadeSplashScreen.instance.init();


        // On touch devices screen rows are made 35 pixels tall so a finger can hit them.
        if (hasPointerEvents()) {
            isTouch = true;
            GameScreen.touchRowHeight = 35;
        } else {
            isTouch = false;
        }
        SoundManager.init();
        dialogSystem = new DialogSystem();
        listLayout = new ListLayout();
        scrollMenu = new ScrollMenu();

        // The thread is started last, after the dialog, list and scroll menu objects exist,
        // because run() and paint() use them without null checks; they use cScreen the same way,
        // so a screen must be assigned before the first pass.
        gameThread = new Thread((Runnable) this);
        gameThread.start();
    }

    // =========================================================================
    // Static helpers
    // =========================================================================

    public static void SaveRms(String key, byte[] rmsData) {
        MathUtil.writeRecord(rmsData, key);
    }

    /**
     * Returns true only while the finger is down or during the single loop pass that carries
     * onClick; both edges are inclusive, so x=10 and width=20 accept touchX from 10 through 30.
     */
    public static boolean checkClick(int x, int y, int width, int height) {
        if (onTouch || onClick) {
            if (touchX >= x && touchX <= x + width
                    && yTouch >= y && yTouch <= y + height) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clearing inputSystem hands key presses, paint and per-pass input handling back to cScreen.
     */
    public static void clean() {
        inputSystem = null;
    }

    /**
     * Cuts square frame frameIdx out of a vertical strip: the side length is taken from the source
     * image, and getRGB copies a size×size block starting at x 0, y frameIdx*size; with size 16,
     * frame 2 is rows 32 to 47. The copy keeps alpha.
     */
    public static Image cutImage(Image img, int frameIdx) {
        int size = img.m();
        int[] pixels = new int[size * size];
        img.getRGB(pixels, 0, size, 0, frameIdx * size, size, size);
        return Image.createRGBImage(pixels, size, size, true);
    }

    /**
     * Looks frameIdx up in the per-slice table for sliceId and returns null when the slice or the
     * frame is missing; the index is cast to short for both calls, so it is matched as a Short
     * key.
     */
    public static Image cutImageFromSlices(int sliceId, int frameIdx) {
        if (Image.f != null && Image.f.containsKey(sliceId)) {
            Map sliceMap = (Map) Image.f.get(sliceId);
            if (sliceMap != null && sliceMap.containsKey((short) frameIdx)) {
                return (Image) sliceMap.get((short) frameIdx);
            }
        }
        return null;
    }

    /**
     * Rotates an image by rotAngle (fixed-point 8.8 rotation matrix)
     * and optionally draws it onto graphics at (xPos, yPos) with anchor 3.
     * Returns the rotated image, or null when it was drawn.
     */
    public static Image rotateImage(Image src, int rotAngle, Graphics g,
            int xPos, int yPos, boolean render) {
        // Output has the same width and height as the source, so corners of a rotated frame are
        // filled from clamped edge pixels rather than enlarged.
        int w = src.m();
        int h = src.k();
        int[] srcPixels = new int[w * h];
        src.getRGB(srcPixels, 0, w, 0, 0, w, h);
        int[] dstPixels = new int[w * h];

        // Rotation coefficients scaled from thousandths to 8.8 fixed-point
        int rx = MathUtil.sin(rotAngle) * 256 / 1000;
        int ry = MathUtil.cos(rotAngle) * 256 / 1000;
        // halfH falls by one per row, so each output row starts one source row further along the
        // rotated axis; pivotY keeps the original half height as the vertical centre.
        int halfH = h >> 1;
        int pivotY = halfH;

        for (int row = 0; row < h; row++) {
            int dstIdx = row * w;
            // Start point of the row in 8.8 fixed point: the vector from the centre to this row's
            // left end rotated by the angle, plus the centre. At zero rotation, with sin 0 and cos
            // 1000, rx=0 and ry=256, so startX is 0 and startY for row r is r<<8, giving identity
            // sampling.
            int startX = ((0 - halfH) * rx - (w >> 1) * ry + (w >> 1 << 8));
            int startY = (0 - halfH) * ry + (w >> 1) * rx + (pivotY << 8);
            int col = 0;
            int curX = startX;
            int curY = startY;

            while (col < w) {
                // The top 8 bits of the fixed-point position give the source pixel; the fraction
                // is dropped, so sampling is nearest-neighbour with no blending.
                int srcX = curX >> 8;
                int srcY = curY >> 8;
                // Positions outside the source clamp to the nearest edge pixel instead of becoming
                // transparent.
                if (srcX < 0) srcX = 0;
                if (srcY < 0) srcY = 0;
                if (srcX > w - 1) srcX = w - 1;
                if (srcY > h - 1) srcY = h - 1;
                dstPixels[dstIdx] = srcPixels[srcX + srcY * w];
                // Stepping one output column moves (cos, -sin) in source space; at zero rotation
                // curX grows by 256, one whole pixel per column.
                curX += ry;
                curY -= rx;
                col++;
                dstIdx++;
            }
            halfH--;
        }

        // alpha=true
        Image rotated = Image.createRGBImage(dstPixels, w, h, true);
        // When drawn here the result is dropped and null comes back, so callers that pass
        // render=true must not use the return value; anchor 3 centres the image on the given
        // point.
        if (render) {
            g.drawImage(rotated, xPos, yPos, 3);
            rotated = null;
        }
        return rotated;
    }

    // Creates the shared screen singletons
    public static void initScreens() {
        // Calling again replaces every listed singleton with a fresh instance; the two match
        // screens are built with indices 0 and 1.
        MainMenuScreen.instance = new MainMenuScreen();
        LobbyScreen.instance = new LobbyScreen();
        RoomScreen.instance = new RoomScreen();
        ShopScreen.instance = new ShopScreen();
        RankingScreen.instance = new RankingScreen();
        FriendScreen.instance = new FriendScreen();
        inventoryScreen = new InventoryScreen();
        fromInput = new InputDialog2();
        chatScreen = new ChatScreen();
        MatchScreen.first = new MatchScreen(0);
        MatchScreen.second = new MatchScreen(1);
        LoginScreen.instance = new LoginScreen();
        SettingsScreen.instance = new SettingsScreen();
        ClanScreen.instance = new ClanScreen();
        MailScreen.instance = new MailScreen();
        SceneHolder.sceneManager = new SceneManager();
        battleScreen = new BattleScreen();
    }

    public static void saveByte(String key, byte value) {
        MathUtil.writeByte(key, value);
    }

    public static void showMessage(String message, Action action) {
        // The single OK button wraps the caller's action in OkAction; dialogSystem then owns input
        // until inputSystem is cleared.
        dialogSystem.show(message, null, new MenuItem("OK", new OkAction(action)), null);
        inputSystem = dialogSystem;
    }

    public static void showConfirm(String message, Action onYes, Action onNo) {
        // Three buttons are passed: yes, an unlabelled middle one that also runs onYes, and no.
        dialogSystem.show(message,
            new MenuItem(Strings.getYes(), onYes),
            new MenuItem("", onYes),
            new MenuItem(Strings.getNo(), onNo));
        inputSystem = dialogSystem;
    }

    public static void showInfo(String message) {
        // No buttons are passed, so the dialog stays until other code clears inputSystem or shows
        // another dialog.
        dialogSystem.show(message, null, null, null);
        inputSystem = dialogSystem;
    }

    // =========================================================================
    // loadData — dispatches to type-specific parser
    //
    //   datatype 0: scene entries with sprite data, values and two strings (SceneManager)
    //   datatype 1: item category tree, slot menu background, 10 sprite sets (AvatarImage)
    //   datatype 2: player names + values (PlayerInfo)
    // =========================================================================
    public static void loadData(byte[] rmsData, byte datatype) {
        short spriteDataLen;
        byte[] spriteBuf;
        // Every branch reads from the same stream in the fixed order of the stored format, so the
        // field reads below must stay in sequence; any change to the writer's layout has to match
        // here.
        ByteArrayInputStream buf = new ByteArrayInputStream(rmsData);
        DataInputStream in = new DataInputStream(buf);

        ItemEntry spriteRecord;

        // -----------------------------------------------------------------
        // datatype 0 — SceneManager entries
        // -----------------------------------------------------------------
        if (datatype == 0) {
            try {
                // Entry layout: count byte, then per entry an item code byte, a short sprite
                // length, the sprite bytes, five shorts, and two UTF strings.
                SceneManager.mode = in.readByte();
                SceneManager.names = new String[SceneManager.mode];
                SceneManager.labels = new String[SceneManager.mode];
                for (int idx = 0; idx < SceneManager.mode; idx++) {
                    byte itemCode = in.readByte();
                    spriteDataLen = in.readShort();
                    byte[] spriteData = new byte[spriteDataLen];
                    // read() may fill fewer bytes than asked; the loop does not check the count.
                    in.read(spriteData, 0, spriteDataLen);
                    short[] skillValues = new short[5];
                    for (int i = 0; i < 5; i++) {
                        skillValues[i] = in.readShort();
                    }
                    SceneManager.names[idx] = in.readUTF();
                    SceneManager.labels[idx] = in.readUTF();
                    spriteRecord = new ItemEntry(spriteData, itemCode, skillValues);
                    SceneManager.pending.addElement(spriteRecord);
                }
            } catch (Exception ex) {
                // Any failure, including a bad length, discards queued entries and drops
                // valuesVersion to 0 so the server resends the values; names and labels keep
                // whatever was parsed.
                SceneManager.pending.removeAllElements();
                valuesVersion = 0;
                LoginScreen.showProgress = true;
            }
        } // -----------------------------------------------------------------
        // datatype 1 — item/equipment definitions + sprite sets
        // Parses item data tree, sets AvatarImage.items, loads
        //   bg sprite via SlotMenu.bgImage and 10 AvatarImage.images slots.
        // -----------------------------------------------------------------
        else if (datatype == 1) {
            try {
                int stringCount;
                // AvatarImage.items is replaced before parsing, and setItems is called only after
                // the whole tree is read, so a truncated blob leaves an empty item list rather
                // than a partial tree.
                AvatarImage.items = new Vector();
                Vector categoryList = new Vector();     // outer list: one entry per item type
                // Tree layout: categories, each with an id byte, a short count and sub-groups;
                // each sub-group has a type byte and an item count byte.
                itemTypeCount = in.readByte();          // number of item categories

                for (int typeIdx = 0; typeIdx < itemTypeCount; typeIdx++) {
                    byte itemTypeId = in.readByte();            // item type code
                    ListEntry category = new ListEntry(itemTypeId);
                    category.count = in.readShort();

                    byte subGroupCount = in.readByte();          // number of sub-groups in this category

                    Vector subGroupList = new Vector();
                    for (int sgIdx = 0; sgIdx < subGroupCount; sgIdx++) {
                        byte subType = in.readByte();            // sub-group classification

                        GroupEntry subGroup = new GroupEntry(subType);
                        Vector itemList = new Vector();

                        // Read as a signed byte, so a sub-group can hold at most 127 items.
                        int variantCount = in.readByte();        // number of items in this sub-group

                        for (int v = 0; v < variantCount; v++) {
                            short itemId = in.readShort();
                            byte equipSlot = 0;
                            // Item records differ in length by sub-group type: type 0 carries an
                            // extra slot byte, giving 2+1+2+1+6×8+10 = 64 bytes, against 63 bytes
                            // for every other type.
                            if (subType == 0) {
                                equipSlot = in.readByte(); // only present for sub-group type 0
                            }
                            short damage = in.readShort();
                            byte attackSpeed = in.readByte();

                            short[] statBonuses = new short[6];
                            short[] statCaps = new short[6];
                            byte[] statTypes = new byte[6];
                            byte[] slotTypes = new byte[6];
                            byte[] equipSlots = new byte[6];
                            byte[] skillDecays = new byte[6];
                            // The six stat slots are stored interleaved, one slot's six fields
                            // after another, not as six separate arrays.
                            for (int i = 0; i < 6; i++) {
                                statBonuses[i] = in.readShort();
                                statCaps[i] = in.readShort();
                                statTypes[i] = in.readByte();
                                slotTypes[i] = in.readByte();
                                equipSlots[i] = in.readByte();
                                skillDecays[i] = in.readByte();
                            }
                            // Each of the ten extra values is a signed byte widened to long, so
                            // each lies in -128..127.
                            long[] extraStats = new long[10];
                            for (int i = 0; i < 10; i++) {
                                extraStats[i] = in.readByte();
                            }
                            ItemInfo item = new ItemInfo(
                                itemId, subType, statBonuses, statCaps, statTypes,
                                slotTypes, equipSlots, skillDecays, damage, equipSlot);
                            item.kind = attackSpeed;
                            // Bonuses are applied before the base and extra stats are set, and the
                            // same extraStats array is passed to both setters.
                            item.applyBonuses();
                            item.setBaseStats(extraStats);
                            item.setExtraStats(extraStats);
                            itemList.addElement(item);
                        }
                        subGroup.items = itemList;
                        subGroupList.addElement(subGroup);
                    }
                    category.items = subGroupList;
                    categoryList.addElement(category);
                }
                // Store full category tree in AvatarImage
                AvatarImage.setItems(categoryList);

                // Background sprite for the slot menu background
                stringCount = in.readShort();
                // The slot menu background is one length-prefixed image; Image.createImage decodes
                // the bytes, and a decode failure is an unchecked exception that the IOException
                // handler below does not catch.
                spriteBuf = new byte[stringCount];
                in.read(spriteBuf, 0, stringCount);
                SlotMenu.bgImage = Image.createImage(spriteBuf, 0, stringCount);

                // 10 AvatarImage.images sprite slots
                for (int slot = 0; slot < 10; slot++) {
                    // Ten length-prefixed sprites follow, stored into AvatarImage.images in slot
                    // order 0 to 9.
                    spriteDataLen = in.readShort();
                    spriteBuf = new byte[spriteDataLen];
                    in.read(spriteBuf, 0, spriteDataLen);
                    AvatarImage.images[slot] = Image.i(spriteBuf, 0, spriteDataLen, slot);
                }
            } catch (IOException ex) {
            }
        } // -----------------------------------------------------------------
        // datatype 2 — player name list
        // Populates PlayerInfo.names[] and PlayerInfo.times[].
        // -----------------------------------------------------------------
        else if (datatype == 2) {
            try {
                // Layout: a count byte, then per player a UTF name and a long value stored in
                // PlayerInfo.times.
                byte playerCount = in.readByte();
                PlayerInfo.names = new String[playerCount];
                PlayerInfo.times = new long[playerCount];
                for (int p = 0; p < playerCount; p++) {
                    PlayerInfo.names[p] = in.readUTF();
                    PlayerInfo.times[p] = in.readLong();
                    StringBuffer str = new StringBuffer("[coreLG/a] str = ").append(PlayerInfo.names[p]).append(" caption lvl= ");
                    long level = PlayerInfo.times[p];
                }
                // Runs only after both arrays are completely filled, so the current player's level
                // is recomputed from the new table.
                TerrainMidlet.myInfo.refreshLevel();
            } catch (IOException ex) {
            }
        }

        // Runs after every branch; a failure while closing is ignored because both streams only
        // wrap an in-memory array.
        try {
            in.close();
            buf.close();
        } catch (IOException io) {
        }
    }

    public static byte[] loadBytes(String key) {
        return MathUtil.readBytes(key);
    }

    /**
     * Loads cached versions from RMS and parses the cached data blobs.
     */
    public static void loadSettings() {
        // Load versions from RMS
        iconVersion = (byte) MathUtil.readFirstByte("iconversion2");
        // A -1 from readFirstByte is treated as no stored version, so the server is asked from
        // version 0.
        if (iconVersion == -1) iconVersion = 0;
        valuesVersion = (byte) MathUtil.readFirstByte("valuesversion2");
        if (valuesVersion == -1) valuesVersion = 0;
        playerVersion = (byte) MathUtil.readFirstByte("playerVersion2");
        if (playerVersion == -1) playerVersion = 0;
        equipVersion = (byte) MathUtil.readFirstByte("equipVersion2");
        if (equipVersion == -1) equipVersion = 0;
        levelVersion = (byte) MathUtil.readFirstByte("levelCVersion2");
        if (levelVersion == -1) levelVersion = 0;

        // Values data (SceneManager entries)
        if (MathUtil.readBytes("valuesdata2") != null) {
            // Values are parsed before the version is sent so a broken cache can reset
            // valuesVersion first; with no cache at all, the login screen shows progress while
            // data downloads.
            GameCanvas.loadData(MathUtil.readBytes("valuesdata2"), (byte) 0);
        } else {
            LoginScreen.showProgress = true;
        }

        // Asked after the cached values load, so a broken cache asks with version 0
        GameClient.getInstance().setVersion((byte) 2, GameCanvas.valuesVersion);

        // Icon data
        if (MathUtil.readBytes("icondata2") != null) {
            // Icon and player blobs are handed to their own loaders; a missing record just skips
            // that loader.
            CharacterSelectScreen.loadResources(MathUtil.readBytes("icondata2"));
        }

        // Player data
        if (MathUtil.readBytes("playerdata2") != null) {
            Unit.loadImages(MathUtil.readBytes("playerdata2"));
        }

        // Equip data (AvatarImage item tree + 10 sprites)
        if (MathUtil.readBytes("equipdata2") != null) {
            // Equipment is stored as datatype 1 and level names as datatype 2, matching the
            // branches in loadData.
            GameCanvas.loadData(MathUtil.readBytes("equipdata2"), (byte) 1);
        }

        // Level data (PlayerInfo names + values)
        if (MathUtil.readBytes("levelCData2") != null) {
            GameCanvas.loadData(MathUtil.readBytes("levelCData2"), (byte) 2);
        }

    }

    // =========================================================================
    // Dialog helpers
    // =========================================================================
    public static void sendDialog(String message) {
        // Same dialog shape as showMessage but with OkCallback as the only button.
        dialogSystem.show(message, null, new MenuItem("OK", new OkCallback()), null);
        inputSystem = dialogSystem;
    }

    public static void sendDialogWating(String message) {
        // The only button is Cancel, which runs CancelCallback, for waits the player may abort.
        dialogSystem.show(message, null, new MenuItem("Cancel", new CancelCallback()), null);
        inputSystem = dialogSystem;
    }

    public static void sendYesNo(String message, Action onYes) {
        // Yes runs onYes; No runs NoCallback, so the caller cannot supply its own no action.
        dialogSystem.show(message,
            new MenuItem(Strings.getYes(), onYes),
            new MenuItem("", onYes),
            new MenuItem(Strings.getNo(), new NoCallback()));
        inputSystem = dialogSystem;
    }

    // =========================================================================
    // Canvas overrides
    // =========================================================================

    /**
     * Key press dispatcher.
     * Passes the key to inputSystem (dialog/softkey menu) when active, otherwise to
     * cScreen, then sets keyReleased[] and inputKey[] for the mapped key index.
     */
    @Override
    public final void keyPressed(int keyCode) {
        // On devices whose FIRE key code is -20, directions and fire are matched by game action
        // and only set the flags; they return before reaching inputSystem or cScreen, so screens
        // see them only through inputKey[] and keyReleased[].
        if (useKeyTable) {
            // Game action translation
            switch (getGameAction(keyCode)) {
                // Game actions here are the Canvas constants: 1 up, 2 left, 5 right, 6 down, 8
                // fire.
                case 1:
                    keyReleased[2] = true;
                    inputKey[2] = true;
                    return;
                case 2:
                    keyReleased[4] = true;
                    inputKey[4] = true;
                    return;
                case 5:
                    keyReleased[6] = true;
                    inputKey[6] = true;
                    return;
                case 6:
                    keyReleased[8] = true;
                    inputKey[8] = true;
                    return;
                case 8:
                    keyReleased[5] = true;
                    inputKey[5] = true;
                    return;
            }

            // Softkey code remapping
            if (keyCode == -21) {
                // These softkey codes are rewritten to -6 and -7 so the dispatch and flag table
                // below treat them as the standard left and right softkeys.
                keyCode = -6;
            } else if (keyCode == -22) {
                keyCode = -7;
            }
        } else if (isRim) {
            // Blackberry key translation
            if (keyCode == -8) {
                // On RIM devices raw codes -8, 1, 2, 5 and 6 set fire, up, left, right and down,
                // and return without routing to a screen or dialog.
                keyReleased[5] = true;
                inputKey[5] = true;
                return;
            } else if (keyCode == 1) {
                keyReleased[2] = true;
                inputKey[2] = true;
                return;
            } else if (keyCode == 2) {
                keyReleased[4] = true;
                inputKey[4] = true;
                return;
            } else if (keyCode == 5) {
                keyReleased[6] = true;
                inputKey[6] = true;
                return;
            } else if (keyCode == 6) {
                keyReleased[8] = true;
                inputKey[8] = true;
                return;
            }
        }

        // Route to active input system (dialog/softkey) if present
        if (inputSystem != null) {
            // The handler runs before the flags below are set, so during this call the pressed
            // key's flag still holds its earlier value.
            inputSystem.keyPressed(keyCode);
        } else {
            cScreen.onKey(keyCode);
        }

        // Update both keyReleased[] and inputKey[] for the corresponding key index
        switch (keyCode) {
            // Standard codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 and -7 the left and
            // right softkeys, with '*' and '#' at indices 10 and 11.
            case -1:
                keyReleased[2] = true;
                inputKey[2] = true;
                return;
            case -2:
                keyReleased[8] = true;
                inputKey[8] = true;
                return;
            case -3:
                keyReleased[4] = true;
                inputKey[4] = true;
                return;
            case -5:
                keyReleased[5] = true;
                inputKey[5] = true;
                return;
            case -4:
                keyReleased[6] = true;
                inputKey[6] = true;
                return;
            case -6:
                keyReleased[12] = true;
                inputKey[12] = true;
                return;
            case -7:
                keyReleased[13] = true;
                inputKey[13] = true;
                return;
            case '*':
                keyReleased[10] = true;
                inputKey[10] = true;
                return;
            case '#':
                keyReleased[11] = true;
                inputKey[11] = true;
                return;
        }
        // Other codes are checked after the switch: -38 and -39 act as up and down, 10 as fire,
        // and -21 and -22 as the softkeys when they were not already remapped.
        if (keyCode == -38) {
            keyReleased[2] = true;
            inputKey[2] = true;
            return;
        }
        if (keyCode == -39) {
            keyReleased[8] = true;
            inputKey[8] = true;
            return;
        }
        if (keyCode == 10) {
            keyReleased[5] = true;
            inputKey[5] = true;
            return;
        }
        if (keyCode == -21) {
            keyReleased[12] = true;
            inputKey[12] = true;
            return;
        }
        if (keyCode == -22) {
            keyReleased[13] = true;
            inputKey[13] = true;
        }
    }

    @Override
    public final void keyReleased(int keyCode) {
        // Mirrors keyPressed, but only clears keyReleased[] and never calls a screen or dialog, so
        // release events reach nothing else.
        if (useKeyTable) {
            int ga = getGameAction(keyCode);
            // Game actions 1, 2, 5, 6 and 8 clear up, left, right, down and fire respectively.
            if (ga == 1) {
                keyReleased[2] = false;
                return;
            } else if (ga == 2) {
                keyReleased[4] = false;
                return;
            } else if (ga == 5) {
                keyReleased[6] = false;
                return;
            } else if (ga == 6) {
                keyReleased[8] = false;
                return;
            } else if (ga == 8) {
                keyReleased[5] = false;
                return;
            } else if (keyCode == -21) {
                keyCode = -6;
            } else if (keyCode == -22) {
                keyCode = -7;
            }
        } else if (isRim) {
            // RIM codes -8, 1, 2, 5 and 6 clear fire, up, left, right and down.
            if (keyCode == -8) {
                keyReleased[5] = false;
                return;
            } else if (keyCode == 1) {
                keyReleased[2] = false;
                return;
            } else if (keyCode == 2) {
                keyReleased[4] = false;
                return;
            } else if (keyCode == 5) {
                keyReleased[6] = false;
                return;
            } else if (keyCode == 6) {
                keyReleased[8] = false;
                return;
            } else if (keyCode == 27) {
                keyCode = -7;
            }
        }

        // Same index table as in keyPressed, so a press and its release touch the same slot.
        switch (keyCode) {
            case -1:
                keyReleased[2] = false;
                return;
            case -2:
                keyReleased[8] = false;
                return;
            case -3:
                keyReleased[4] = false;
                return;
            case -5:
                keyReleased[5] = false;
                return;
            case -4:
                keyReleased[6] = false;
                return;
            case -6:
                keyReleased[12] = false;
                return;
            case -7:
                keyReleased[13] = false;
                return;
            case '*':
                keyReleased[10] = false;
                return;
            case '#':
                keyReleased[11] = false;
                return;
        }
        // Codes left unhandled by the switch: -38/-39 clear up/down, 10 clears fire, -21/-22 clear
        // the softkeys.
        if (keyCode == -38) {
            keyReleased[2] = false;
            return;
        } else if (keyCode == -39) {
            keyReleased[8] = false;
            return;
        } else if (keyCode == 10) {
            keyReleased[5] = false;
            return;
        } else if (keyCode == -21) {
            keyReleased[12] = false;
            return;
        } else if (keyCode == -22) {
            keyReleased[13] = false;
            return;
        }
    }

    /**
     * Main render pass — draws in this order:
     *   1. cScreen.paint()
     *   2. inputSystem.paint()  (dialog / softkey menu, on top of screen)
     *   3a. listLayout overlay  (simple label list)
     *   3b. scrollMenu overlay  (scrolling menu with softkey labels)
     *   4. effects[] (always on top)
     */
    @Override
    public final void paint(Graphics g) {
        // 1. Active game screen
        cScreen.paint(g);

        // 2. Active input/dialog system
        if (inputSystem != null) {
            // The dialog is drawn after the screen so it covers it; the scroll menu and list
            // overlays below are drawn above both.
            inputSystem.paint(g);
        }

        // The two overlays exclude each other: the list layout is drawn only while the scroll menu
        // is inactive.
        if (!scrollMenu.active) {
            // 3a. listLayout overlay (simple height/width/label vector)
            if (listLayout.ready) {
                g.translate(-g.r(), -g.s());
                g.t(0, 0, wdith, hieght);
                // The box starts 25 pixels above the first row and adds those 25 pixels to its
                // height, leaving room above the rows for the title band.
                GameScreen.drawTitledBox(g, listLayout.topMargin - 25, 4,
                        listLayout.totalHeight + 25, "");
                // Rows are 30 pixels apart on touch devices and 24 otherwise.
                byte lineHeight = isTouch ? (byte) 30 : (byte) 24;
                for (int i = 0; i < listLayout.items.size(); i++) {
                    g.u(0);
                    // The selected row gets a 170-pixel bar centred on the screen, starting 85
                    // left of centre and one pixel above the text.
                    if (i == listLayout.scrollOffset) {
                        g.u(16767817);
                        g.l(wdith / 2 - 85,
                                listLayout.topMargin + i * lineHeight - 1, 170, 24);
                    }
                    int lineY = listLayout.topMargin + i * lineHeight;
                    Fonts.largeFont.drawText(g,
                            ((MenuItem) listLayout.items.elementAt(i)).label,
                            hw, lineY, 2);
                }
            }
        } else {
            // 3b. ScrollMenu overlay
            g.translate(-g.r(), -g.s());

            // The frame is drawn from boxBottom, which run() keeps equal to boxTop, and is 12
            // pixels taller than the list area.
            int boxLeft = scrollMenu.boxLeft - 2;
            int boxTop = scrollMenu.boxBottom - 6;
            int boxWidth = scrollMenu.boxWidth;
            int boxHeight = scrollMenu.boxHeight;
            GameScreen.drawFrame(boxLeft, boxTop, boxWidth, boxHeight + 12, g);

            // Offset canvas to list area (adds 5px left padding)
            g.translate(scrollMenu.boxLeft + 5,
                        scrollMenu.boxTop + 2);
            // The clip is shifted 5 left to undo the padding, so highlights starting at x 0 inside
            // the list still fit.
            g.t(-5, 0, scrollMenu.boxWidth, scrollMenu.boxHeight);
            // Shifting up by savedScroll scrolls the rows; run() eases savedScroll toward the
            // target offset each pass.
            g.translate(0, -scrollMenu.savedScroll);

            int rowTop;
            int rowLeft;
            int rowHeight;
            int rowWidth;
            for (int i = 0; i < scrollMenu.items.size(); i++) {
                g.u(0);

                // Highlight selected row (only when fully open: boxBottom == boxTop)
                if (i == scrollMenu.selectedIndex
                        && scrollMenu.boxBottom == scrollMenu.boxTop) {
                    g.u(16767817);
                    // Touch rows use a highlight 8 pixels taller and one pixel lower than key
                    // rows; both widths leave 14 pixels for the frame edge.
                    if (!isTouch) {
                        rowTop = (GameScreen.itemHeight + scrollMenu.rowSpacing) * i;
                        rowWidth = scrollMenu.boxWidth - 14;
                        rowHeight = GameScreen.itemHeight;
                        rowLeft = 0;
                    } else {
                        rowTop = 1 + i * (GameScreen.itemHeight + scrollMenu.rowSpacing);
                        rowWidth = scrollMenu.boxWidth - 14;
                        rowLeft = 0;
                        rowHeight = GameScreen.itemHeight + 8;
                    }
                    g.l(rowLeft, rowTop, rowWidth, rowHeight);
                }

                // Draw item text (only when fully open)
                if (scrollMenu.boxBottom == scrollMenu.boxTop) {
                    // Text sits 3 pixels below the row top, and 5 more on touch devices so it
                    // centres in the taller highlight.
                    rowTop = (GameScreen.itemHeight + scrollMenu.rowSpacing) * i
                             + 3 + (isTouch ? 5 : 0);
                    Fonts.smallFont.drawText(g,
                            ((MenuItem) scrollMenu.items.elementAt(i)).label,
                            5, rowTop, 0);
                }
            }

            // Reset translate and draw left/right softkey labels
            g.translate(-g.r(), -g.s());
            // A wide clip is set so the softkey labels outside the list box are not cut off.
            g.t(-1000, -1000, 2000, 2000);

            // Labels sit 12 pixels above the bottom on touch devices and 3 otherwise; the left
            // label is anchored at x 5 and the No label at 5 pixels from the right edge.
            byte yOffset = (byte) (isTouch ? 12 : 3);
            Fonts.smallFont.drawText(g, Strings.getLeftLabel(), 5,
                    hieght - Fonts.smallFont.getLineHeight() - yOffset,
                    0);
            // The right label reads No, the same text the dialogs use for their no button.
            Fonts.smallFont.drawText(g, Strings.getNo(), wdith - 5,
                    hieght - Fonts.smallFont.getLineHeight() - yOffset,
                    1);
        }

        // 4. Effects (always last, on top of everything)
        g.t(0, 0, 1000, 1000);
        // Effects are drawn in list order, so later entries cover earlier ones.
        for (int i = 0; i < effects.size(); i++) {
            ((GameEffect) effects.elementAt(i)).paint(g);
        }
    }

    /**
     * Updates touchX and yTouch as the user drags.
     */
    @Override
    protected final void pointerDragged(int x, int y) {
        // Dragging only moves the tracked point; it never sets onClick.
        touchX = x;
        yTouch = y;
    }

    /**
     * Called when the user presses the screen.
     * onTouch = true (held); onClick = false (not yet a tap — resolved on release).
     * Also sets xTouch to the press Y.
     */
    @Override
    protected final void pointerPressed(int x, int y) {
        // A new press drops any click already active in the current pass, so a tap that lands
        // during a press is not counted twice.
        onTouch = true;
        onClick = false;
        touchX = x;
        yTouch = y;
        xTouch = y;
    }

    /**
     * Called when the user lifts the finger.
     * Sets onClick = true until the end of the next loop iteration.
     * onTouch = false (no longer held).
     */
    @Override
    protected final void pointerReleased(int x, int y) {
        // The loop turns it into onClick at the start of its next pass and clears it at the end.
        clickPending = true;
        // The release only queues the click; doing the switch in run() keeps onClick from
        // appearing in the middle of a pass.
        onTouch = false;
        touchX = x;
        yTouch = y;
    }

    // =========================================================================
    // Main game loop (Runnable)
    //
    // Each iteration:
    //   1. Advance gameTick counter and pause timer.
    //   2. Update GameEffect list (popup).
    //   3. Scroll scrollMenu panel; settle listLayout panel.
    //   4. Update cScreen (tick).
    //   5. While syncPending: count ticks, at 20 clear the flag and notify SyncLock.
    //   6. Update active menu system (scrollMenu, listLayout, inputSystem or cScreen).
    //   7. Call repaint() + serviceRepaints().
    //   8. If free memory < 100 KB → gc().
    //   9. Sleep for 25 * (10 - Speed) / 9 ms.
    // =========================================================================
    @Override
    public final void run() {
        try {
            while (true) {
                // Turning the queued release into onClick at the start of the pass gives the
                // screen tick, the menus and the dialog the same click for exactly one pass.
                if (clickPending) {
                    clickPending = false;
                    onClick = true;
                }
                gameTick++;
                // After the increment the counter runs 1 to 10000, then 10001 resets it to 0
                // before anything reads it.
                if (gameTick > 10000) {
                    gameTick = 0; // wrap around after 10000 ticks
                }

                long t = System.currentTimeMillis();

                // Decrement pause timer
                if (pauseTicks > 0) {
                    // Stops at zero because it is only decremented while positive.
                    pauseTicks--;
                }

                // Update active visual effects
                for (int i = 0; i < effects.size(); i++) {
                    // Each effect is advanced once per pass before any screen or menu logic.
                    GdxBatch.popup((GameEffect) effects.elementAt(i));
                }

                // ------------------------------------------------------------------
                // Smooth scrollMenu panel slide (slides savedScroll toward scrollOffset)
                // ------------------------------------------------------------------
                if (scrollMenu.active) {
                    // Scroll easing keeps a sub-step remainder in menuLeft: the distance times 4,
                    // plus the leftover, is split into a whole step (over 16) and a new leftover
                    // (the low 4 bits), so each pass covers about a quarter of the gap.
                    int scrollTarget = ScrollMenu.scrollOffset;
                    if (ScrollMenu.savedScroll != scrollTarget) {
                        // From savedScroll 0 to target 100: 400 gives a step of 25 with leftover
                        // 0; the next pass has 75, so 300 gives 18 and leaves 12, carried into the
                        // pass after.
                        ScrollMenu.menuTop = (scrollTarget - ScrollMenu.savedScroll) << 2;
                        int smooth = ScrollMenu.menuLeft + ScrollMenu.menuTop;
                        // The arithmetic shift rounds toward minus infinity and the mask keeps the
                        // low bits non-negative, so negative distances split the same way and
                        // nothing is lost.
                        ScrollMenu.savedScroll += smooth >> 4;
                        ScrollMenu.menuLeft = smooth & 0xF;
                    }
                    // Height transition: boxTop ends up equal to boxBottom
                    if (scrollMenu.boxTop > scrollMenu.boxBottom) {
                        // The gap is halved with at least one pixel, but the assignment after it
                        // sets boxTop straight to boxBottom on every pass.
                        int step = (scrollMenu.boxTop - scrollMenu.boxBottom) >> 1;
                        if (step <= 0) step = 1;
                        scrollMenu.boxTop -= step;
                    }
                    scrollMenu.boxTop = scrollMenu.boxBottom;
                    // Over-scroll snap-back: when the list has been dragged above the top and
                    // eased to within 15 of its target, the target becomes 0; past the bottom,
                    // within 10, it becomes maxScroll.
                    if (Math.abs(scrollTarget - ScrollMenu.savedScroll) < 15
                        && ScrollMenu.savedScroll < 0) {
                        ScrollMenu.scrollOffset = 0;
                    }
                    if (Math.abs(ScrollMenu.scrollOffset - ScrollMenu.savedScroll) < 10
                        && ScrollMenu.savedScroll > ScrollMenu.maxScroll) {
                        ScrollMenu.scrollOffset = ScrollMenu.maxScroll;
                    }
                } else {
                    // listLayout bottomY ends up equal to topMargin
                    if (listLayout.ready) {
                        // Same halving step as the scroll menu, followed by an assignment that
                        // sets bottomY equal to topMargin.
                        if (listLayout.bottomY > listLayout.topMargin) {
                            int step = (listLayout.bottomY - listLayout.topMargin) >> 1;
                            if (step <= 0) step = 1;
                            listLayout.bottomY -= step;
                        }
                        listLayout.bottomY = listLayout.topMargin;
                    }
                }

                // ------------------------------------------------------------------
                // Tick the active game screen
                // ------------------------------------------------------------------
                cScreen.tick();

                // ------------------------------------------------------------------
                // Sync — after 20 ticks of syncPending, notifies SyncLock
                // ------------------------------------------------------------------
                if (syncPending) {
                    // The flag is cleared in the same pass the counter reaches 20, so each request
                    // wakes one waiter roughly 20 passes after syncPending was set.
                    syncCounter++;
                    if (syncCounter == 20) {
                        syncCounter = 0;
                        syncPending = false;
                        // notify() wakes only one thread waiting on the monitor, and must hold its
                        // lock.
                        synchronized (SyncLock.monitor) {
                            SyncLock.monitor.notify();
                        }
                    }
                }

                // ------------------------------------------------------------------
                // Update active menu system
                // ------------------------------------------------------------------
                if (scrollMenu.active) {
                    // The scroll menu handles its own input; while it is active, neither the list
                    // layout, the dialog nor cScreen.update() runs this pass.
                    scrollMenu.update();
                } else {
                    if (listLayout.ready) {
                        // Simple vector menu: key up/down/select + touch tap
                        if (inputKey[2]) {
                            // Moving up from the first row wraps to the last, and moving down from
                            // the last wraps to the first.
                            listLayout.scrollOffset--;
                            if (listLayout.scrollOffset < 0) {
                                listLayout.scrollOffset = listLayout.items.size() - 1;
                            }
                        } else if (inputKey[8]) {
                            listLayout.scrollOffset++;
                            if (listLayout.scrollOffset > listLayout.items.size() - 1) {
                                listLayout.scrollOffset = 0;
                            }
                        } else if (inputKey[5] || inputKey[12] || inputKey[13]
                                || GameScreen.isActionPressed((byte) 2)
                                || GameScreen.isActionPressed((byte) 0)
                                || GameScreen.isActionPressed((byte) 1)) {
                            // The list is closed before its action runs, so an action that opens a
                            // new list by setting ready again keeps it open; an empty list just
                            // closes.
                            listLayout.ready = false;
                            if (listLayout.items.size() > 0) {
                                ((MenuItem) listLayout.items.elementAt(listLayout.scrollOffset)).action.run();
                            }
                        }
                        // Touch tap on listLayout
                        if (onClick
                                && checkClick(0, listLayout.topMargin, wdith, listLayout.totalHeight)) {
                            // A tap row is found with a fixed 30-pixel height measured from
                            // topMargin; the first tap on a row selects it and a second tap on the
                            // same row runs it.
                            int tappedIdx = (yTouch - listLayout.topMargin) / 30;
                            if (listLayout.scrollOffset != tappedIdx) {
                                listLayout.scrollOffset = tappedIdx;
                            } else {
                                listLayout.ready = false;
                                if (listLayout.items.size() > 0) {
                                    ((MenuItem) listLayout.items.elementAt(listLayout.scrollOffset)).action.run();
                                }
                            }
                        }
                        // Runs every pass while the list is open, after key and tap handling.
                        GameScreen.updateListMenu();
                    }
                    // The dialog or cScreen also updates on passes when the list layout is open,
                    // so both can see the same keys.
                    if (inputSystem != null) {
                        // Dialog / softkey menu handles input
                        inputSystem.handleInput();
                    } else {
                        // Both softkeys together open the client menu
                        if (inputKey[12] && inputKey[13]) {
                            // Both softkey flags must be set together; this check runs only with
                            // no dialog open.
                            GameClient.getInstance().openMenu();
                        }
                        cScreen.update();
                    }
                }
                // Cleared after all consumers ran, so a click never lasts past the pass that
                // created it.
                onClick = false;

                // ------------------------------------------------------------------
                // Render — repaint() schedules paint(), serviceRepaints() forces it now
                // ------------------------------------------------------------------
                repaint();
                // serviceRepaints() blocks until paint() returns, so drawing never overlaps the
                // next pass's updates.
                serviceRepaints();

                // ------------------------------------------------------------------
                // Garbage collect if free memory below 100 KB
                // ------------------------------------------------------------------
                if (Runtime.getRuntime().freeMemory() < 102400L) {
                    // 102400 bytes is 100 KB; the collection is only requested, and only when free
                    // heap is below that.
                    System.gc();
                }

                // ------------------------------------------------------------------
                // Frame delay: 25 * (10 - Speed) / 9 ms
                // ------------------------------------------------------------------
                long sleepMs = ((long) 10 - TerrainMidlet.Speed) * 25 / 9;
                try {
                    // Sleep is (10 - Speed) × 25 / 9 ms: Speed 1 gives 25 ms, Speed 5 gives 13 ms,
                    // Speed 10 gives 0.
                    GdxBatch.loopSleep(sleepMs);
                } catch (InterruptedException ex) {
                }
            }
        } catch (Throwable thrown) {
            // Any error, checked or not, leaves run() as thrown, which ends the loop thread.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so the original throwable is
        // rethrown as is; the declared RuntimeException return only lets callers write throw in
        // front of the call.
        throw (T) thrown;
    }
}
