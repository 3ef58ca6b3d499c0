/*
 * Runs the pre-match lobby screen: up to eight player seats with character, rank sprite, name and
 * ready or host marker, plus map info, the stake, an item slot bar and optional overlays for an
 * enlarged item grid and a map picker. setRoom installs the seat vector, the owner and the stake
 * and finds the local player's seat, while setOwnerId, updateSelected and setStake keep the
 * per-player selected (ready) flags in step. Each frame, update turns touch and key input into a
 * selected item cell, tick counts down timers and picks the left, center and right soft-key
 * commands from host status, ready state, busy and the grid flag, and paint draws everything.
 * Action classes reach the private state through the static accessors. tick reads players at
 * myIndex on every call, so setRoom must have found the local player first, and mapPicker must be
 * assigned before the first tick.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleLobby extends BaseScreen {

    public static BattleLobby instance;
    public static Image auxImage;
    public static Image extraImage;
    public static Image[] extraImages;

    /**
     * Matched against each PlayerData.activeLevel: the matching player is labelled host in paint
     * and gets the start button in tick.
     */
    public int ownerId;
    /**
     * Counted down by one per tick until it reaches zero.
     */
    public int cooldown;
    /**
     * Set by a tap on the slot-bar area and cleared only through closeChat; while true, paint
     * draws the enlarged item grid and taps choose cells in it.
     */
    private boolean chatOpen;
    /**
     * Seat vector indexed like slotX/slotY, with empty seats holding activeLevel -1; setRoom swaps
     * in the caller's vector, and non-7 modes read eight entries from it.
     */
    public Vector players = new Vector();
    public Vector items = new Vector();
    /**
     * Shown after the area label in every paint layout.
     */
    public static byte area;
    /**
     * Value 7 draws every player at seat 0's position and gives non-hosts the start button; value
     * 5 changes the seat name fonts and enables the portrait drawing.
     */
    public static byte mode;
    /**
     * Filled from GameScreen.buttonIcons at class initialisation, so those icons must already
     * exist when this class first loads.
     */
    public static Image[] iconImages = new Image[5];

    public static Image[] mapImages;
    public static Image mapFrameImage;

    static {
        iconImages[0] = GameScreen.buttonIcons[0];
        iconImages[1] = GameScreen.buttonIcons[1];
        iconImages[2] = GameScreen.buttonIcons[2];
        iconImages[3] = GameScreen.buttonIcons[3];
        iconImages[4] = GameScreen.buttonIcons[4];
    }
    public static byte[] mapSlots;
    /**
     * In mode 5 the portrait index is portraitIndexes[mapSlots.length - (MapObjectManager.mode -
     * page)]; for example 10 slots, 8 maps and page 2 give index 10 - 6 = 4.
     */
    public static byte[] portraitIndexes;
    public static final String[] classNames = { "GUNNER", "MISS 6", "ELECTICIAN", "KING KONG",
            "ROCKETER", "GRANOS",
            "CHICKY", "TARZAN",
            "APACHE", "MAGENTA",
            "LASER GIRL",
            "COW GIRL" };
    /**
     * tick calls updateScroll on it unconditionally, and update and paint use it while busy.
     */
    public static GridMenu mapPicker;
    /**
     * Seat anchor x per seat; also positions chat bubbles in showMessage.
     */
    public int[] slotX = new int[8];
    public int[] slotY = new int[8];
    /**
     * Cell 0 to 7 in two rows of four; drawn as the highlight unless busy.
     */
    private int selectedSlot;
    /**
     * Stays -1 until setRoom or swapPlayer locates the local player.
     */
    private int myIndex = -1;
    /**
     * Eight entries; the constructor seeds them, and show replaces them with ShopScreen2.fillSlots
     * output.
     */
    public int[] slotTypes = new int[8];
    /**
     * While true the map picker receives input, slot navigation and taps are frozen, the highlight
     * is hidden and tick puts the quit button in the center.
     */
    private boolean busy = false;
    private boolean pending = false;
    /**
     * Shares GameScreen.quanHamImage as loaded at class initialisation; drawSprite cuts 12-pixel
     * rows from it.
     */
    private static Image spriteSheet = GameScreen.quanHamImage;
    /**
     * Top-left of the slot bar, also the origin of the tap zone that sets chatOpen.
     */
    private int menuX = 0;
    private int menuY = 0;
    /**
     * Origin of the enlarged grid; update measures taps from 10 px above and left of it.
     */
    private int chatX;
    private int chatY;
    /**
     * Static so every lobby shares one input; while its text is non-empty, tick gives the soft
     * keys to chat commands.
     */
    public static MenuPanel chatBox;
    /**
     * Set to 30 by startTimer and counted down by one per tick.
     */
    private int timer = 0;
    /**
     * Drawn with the coin unit only when non-zero.
     */
    public int stake;
    public static Image backgroundImage = GameScreen.menuBackground;
    private static Image titleImage = Bullet.gunIconImage;
    public static Image randomMapImage;

    private static Image lineImage;
    public static Image chatIcon;
    /**
     * Index into mapImages and MapObjectManager.names for the shown map.
     */
    public static byte page = 0;
    static {
        // A failed load skips the loads after it and leaves those fields null; paint's outer catch
        // then ends the frame early once lineImage is used.
        try {
            randomMapImage = Image.createImage("/randomMap.png");
            lineImage = Image.createImage("/map/line.png");
            chatIcon = Image.createImage("/iconChat.png");
        } catch (Exception e) {
        }
    }

    // fixed screen positions of the eight player slots
    public BattleLobby() {
        // Even seats sit on the left and odd seats mirror them from the right edge, in rows at
        // height-128 and height-80; with width 240, seat 1 is at x 216 and seat 3 at x 178.
        slotX[0] = 24;
        slotY[0] = GameCanvas.screenHeight - 128;

        slotX[1] = GameCanvas.screenWidth - 24;
        slotY[1] = GameCanvas.screenHeight - 128;

        slotX[2] = 62;
        slotY[2] = GameCanvas.screenHeight - 80;

        slotX[3] = GameCanvas.screenWidth - 62;
        slotY[3] = GameCanvas.screenHeight - 80;

        slotX[4] = 62;
        slotY[4] = GameCanvas.screenHeight - 128;

        slotX[5] = GameCanvas.screenWidth - 62;
        slotY[5] = GameCanvas.screenHeight - 128;

        slotX[6] = 24;
        slotY[6] = GameCanvas.screenHeight - 80;

        slotX[7] = GameCanvas.screenWidth - 24;
        slotY[7] = GameCanvas.screenHeight - 80;

        initSlotTypes();
        // Right-aligns the slot bar using 18 px per column plus 5; with 4 columns and width 240 it
        // starts at x 163.
        menuX = GameCanvas.screenWidth - (SlotRenderer.columns * 18 + 5);
        menuY = GameCanvas.screenHeight - (lineHeight + 42) + 5;
        // Places the grid about 136 px wide around the screen centre.
        chatX = GameCanvas.screenWidth / 2 - 68;
        chatY = GameCanvas.screenHeight / 2 - 40;
        chatBox = new MenuPanel();
        chatBox.columns = 2;
        // Keeps the chat input above the soft-key bar, 20 px higher on touch screens.
        chatBox.y = GameCanvas.screenHeight - barHeight - 25;
        if (GameCanvas.isTouch) {
            chatBox.y = GameCanvas.screenHeight - barHeight - 45;
        }
        chatBox.width = GameCanvas.screenWidth - 4;
        chatBox.x = barHeight + 2;
        chatBox.focused = true;
        // Each button pairs a label with the action run when it is chosen; tick decides which
        // button sits on which soft key.
        menuButton = new MenuItem2("Menu", new BuildPlayerMenuAction(this));
        chatButton = new MenuItem2("Chat", new SendChatCommand(this));
        disconnectButton = new MenuItem2(Strings.disconnectLabel(), new DisconnectAction());
        playersButton = new MenuItem2(Strings.playersLabel(), new ShowPlayersAction(this));
        mapButton = new MenuItem2(Strings.chooseMapLabel(), new SoundToggleAction());
        exitButton = new MenuItem2(Strings.exit(), new ExitAppAction());
        readyButton = new MenuItem2(Strings.readyLabel(), new StartCooldownAction(this));
        startButton = new MenuItem2(Strings.startLabel(), new ReadyAction(this));
        leaveButton = new MenuItem2(Strings.back(), new EnterRoomAction(this));
        closeChatButton = new MenuItem2(Strings.leave(), new CancelAction2(this));
        optionsButton = new MenuItem2(Strings.settings(), new SettingsAction());
        kickButton = new MenuItem2(Strings.kick(), new KickAction(this));
        inviteButton = new MenuItem2(Strings.invite(), new InviteAction(this));
        quitButton = new MenuItem2(Strings.leave(), new TurnCycleAction(this));

        // Defaults that hold until the first tick reassigns the commands.
        leftCommand = menuButton;
        centerCommand = leaveButton;
    }

    // static accessors used by the action classes
    static void clearPending(BattleLobby lobby) {
        lobby.pending = false;
    }

    static MenuItem2 getMapButton(BattleLobby lobby) {
        return lobby.mapButton;
    }

    static MenuItem2 getExitButton(BattleLobby lobby) {
        return lobby.exitButton;
    }

    static int getMyIndex(BattleLobby lobby) {
        return lobby.myIndex;
    }

    static MenuItem2 getDisconnectButton(BattleLobby lobby) {
        return lobby.disconnectButton;
    }

    static MenuItem2 getPlayersButton(BattleLobby lobby) {
        return lobby.playersButton;
    }

    static MenuItem2 getOptionsButton(BattleLobby lobby) {
        return lobby.optionsButton;
    }

    static MenuItem2 getKickButton(BattleLobby lobby) {
        return lobby.kickButton;
    }

    static MenuItem2 getLeaveButton(BattleLobby lobby) {
        return lobby.leaveButton;
    }

    static int getStake(BattleLobby lobby) {
        return lobby.stake;
    }

    static int getOwnerId(BattleLobby lobby) {
        return lobby.ownerId;
    }

    static void setBusy(BattleLobby lobby, boolean busy) {
        lobby.busy = busy;
    }

    static int getTimer(BattleLobby lobby) {
        return lobby.timer;
    }

    /**
     * Starts a 30-tick countdown that tick reduces.
     */
    static void startTimer(BattleLobby lobby) {
        lobby.timer = 30;
    }

    static void closeChat(BattleLobby lobby) {
        lobby.chatOpen = false;
    }

    static int getSelectedSlot(BattleLobby lobby) {
        return lobby.selectedSlot;
    }

    static boolean isBusy(BattleLobby lobby) {
        return lobby.busy;
    }

    static boolean isLocked(BattleLobby lobby) {
        return false;
    }

    /**
     * Returns a new eight-zero array on every call, so callers may modify it.
     */
    public static int[] emptySlots() {
        return new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    }

    /**
     * Must run before paint uses mapImages; it also replaces PageGridScreen.instance, and loads
     * one preview per map, named after MapObjectManager.texts, plus the frame image.
     */
    public static void loadResources(byte[] data) {
        PageGridScreen.instance = new PageGridScreen();
        mapImages = new Image[MapObjectManager.mode];
        ResourceArchive archive = new ResourceArchive(data);
        for (int i = 0; i < MapObjectManager.mode; i++) {
            mapImages[i] = archive.getImage(MapObjectManager.texts[i] + ".png");
        }
        mapFrameImage = archive.getImage("khungmap.png");
    }

    private void drawSlots(Graphics g, int x, int y) {
        // -1 removes the highlight while the map picker is open.
        int highlight = busy ? -1 : selectedSlot;
        SlotRenderer.drawGrid(g, slotTypes, highlight, x, y, false, null);
        // Only the last four cells get a price, taken from shop items 12 to 15 and placed 18 px
        // apart; cell 7 shows item 15 at x+63.
        for (int i = 0; i < slotTypes.length; i++) {
            int price;
            if (i == slotTypes.length - 1) {
                price = ShopScreen2.itemAt(15).value;
                drawText(g, price, x + 63, y + 28);
            }
            if (i == slotTypes.length - 2) {
                price = ShopScreen2.itemAt(14).value;
                drawText(g, price, x + 45, y + 28);
            }
            if (i == slotTypes.length - 3) {
                price = ShopScreen2.itemAt(13).value;
                drawText(g, price, x + 27, y + 28);
            }
            if (i == slotTypes.length - 4) {
                price = ShopScreen2.itemAt(12).value;
                drawText(g, price, x + 9, y + 28);
            }
        }
    }

    private void drawChat(Graphics g, int x, int y) {
        // Same pricing as drawSlots, but the larger grid puts labels 40 px apart and 52 px down,
        // so cell 7's price lands at x+129.
        BaseScreen.drawPanel(g, chatY - 40, 4, 120, Strings.itemsTitle());
        int highlight = busy ? -1 : selectedSlot;
        SlotRenderer.drawGrid(g, slotTypes, highlight, x, y, true, null);
        for (int i = 0; i < slotTypes.length; i++) {
            int price;
            if (i == slotTypes.length - 1) {
                price = ShopScreen2.itemAt(15).value;
                drawText(g, price, x + 129, y + 52);
            }
            if (i == slotTypes.length - 2) {
                price = ShopScreen2.itemAt(14).value;
                drawText(g, price, x + 89, y + 52);
            }
            if (i == slotTypes.length - 3) {
                price = ShopScreen2.itemAt(13).value;
                drawText(g, price, x + 49, y + 52);
            }
            if (i == slotTypes.length - 4) {
                price = ShopScreen2.itemAt(12).value;
                drawText(g, price, x + 9, y + 52);
            }
        }
    }

    private static void drawText(Graphics g, int value, int x, int y) {
        Fonts.fontAlt.drawString(g, String.valueOf(value), x, y, Fonts.LEFT);
    }

    /**
     * Cuts the 12x12 cell at row index from the sprite sheet; an index past the sheet makes
     * drawRegion throw, which is swallowed, so nothing is drawn.
     */
    public static void drawSprite(Graphics g, int index, int x, int y, int pos) {
        try {
            g.drawRegion(spriteSheet, 0, index * 12, 12, 12, 0, x, y, pos);
        } catch (Exception e) {
        }
    }

    private void initSlotTypes() {
        for (int i = 0; i < slotTypes.length; i++) {
            // -2 marks the unused second row; the first row starts as 0, 0, 1, 1.
            slotTypes[i] = -2;
        }
        slotTypes[0] = 0;
        slotTypes[1] = 0;
        slotTypes[2] = 1;
        slotTypes[3] = 1;
    }

    /**
     * Looks up by activeLevel and returns the first match, or an empty string when no seat
     * matches.
     */
    public String getPlayerName(int id) {
        for (int i = 0; i < players.size(); i++) {
            PlayerData data = (PlayerData) players.elementAt(i);
            if (data.activeLevel == id) {
                return data.name;
            }
        }
        return "";
    }

    /**
     * Empties every matching seat in place instead of removing it, so seat indexes stay aligned
     * with slotX/slotY.
     */
    public void clearPlayer(int id) {
        for (int i = 0; i < players.size(); i++) {
            PlayerData data = (PlayerData) players.elementAt(i);
            if (data.activeLevel == id) {
                data.activeLevel = -1;
                data.selected = false;
            }
        }
    }

    /**
     * A new stake clears every ready flag, including the host's.
     */
    public void setStake(int stake) {
        this.stake = stake;
        for (int i = 0; i < players.size(); i++) {
            ((PlayerData) players.elementAt(i)).selected = false;
        }
    }

    /**
     * Independent copy, so a caller's changes never reach the drawn grid.
     */
    public int[] copySlotTypes() {
        int length = slotTypes.length;
        int[] copy = new int[length];
        for (int i = 0; i < length; i++) {
            copy[i] = slotTypes[i];
        }
        return copy;
    }

    /**
     * Passes each entry's code to ChatManager, empty seats included.
     */
    public void removeChatCodes() {
        for (int i = 0; i < players.size(); i++) {
            PlayerData data = (PlayerData) players.elementAt(i);
            ChatManager.getInstance().requestClanIcon(data.code);
        }
    }

    /**
     * Marks the new host ready but leaves any previous host's flag set; updateSelected is the full
     * reset.
     */
    public void setOwnerId(int id) {
        ownerId = id;
        for (int i = 0; i < players.size(); i++) {
            PlayerData data = (PlayerData) players.elementAt(i);
            if (data.activeLevel == ownerId) {
                data.selected = true;
            }
        }
    }

    /**
     * Keeps the caller's vector itself, so later changes to it show up here; if the local player
     * is absent, myIndex keeps its old value.
     */
    public void setRoom(int owner, int stake, Vector activeIds) {
        this.stake = stake;
        players = activeIds;
        setOwnerId(owner);
        for (int i = 0; i < activeIds.size(); i++) {
            PlayerData data = (PlayerData) activeIds.elementAt(i);
            if (data.activeLevel == TerrainMidlet.myInfo.activeLevel) {
                myIndex = i;
                return;
            }
        }
    }

    /**
     * Leaves only the host marked ready.
     */
    public void updateSelected() {
        for (int i = 0; i < players.size(); i++) {
            PlayerData data = (PlayerData) players.elementAt(i);
            if (data.activeLevel == ownerId) {
                data.selected = true;
            } else {
                data.selected = false;
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Reloads the slot types from the shop each time the screen appears, and frees the game
        // screen's resources when one exists.
        slotTypes = ShopScreen2.fillSlots(slotTypes);
        Actor2.redrawFlag = false;
        if (GameScreen.instance != null)
            GameScreen.releaseResources();
    }

    @Override
    public void onKeyPressed(int keyCode) {
        // Keys go to the chat box only while no other input system is active.
        if (GameCanvas.inputSystem == null)
            chatBox.keyPressed(keyCode);
    }

    @Override
    public void update() {
        if (GameCanvas.onClick) {
            // A 300x50 zone around the slot bar opens the grid, and the same tap is then tested
            // against the grid below.
            if (GameCanvas.checkClick(menuX - 10, menuY - 10, 300, 50)) {
                chatOpen = true;
            }
            if (chatOpen && !busy) {
                if (GameCanvas.checkClick(chatX - 30, chatY - 30, 220, 140)) {
                    int tx = GameCanvas.pointerX - (chatX - 10);
                    int ty = GameCanvas.yTouch - (chatY - 10);
                    // Cells are 40 px square from the shifted origin; a tap 85 px right and 55 px
                    // down gives row 1, column 2, so cell 6.
                    int selection = (ty / 40) * 4 + tx / 40;
                    // Division truncates toward zero, so taps up to 39 px left of or above the
                    // origin still fall in row or column 0. A first tap on a cell selects it and a
                    // second tap on the same cell runs the right command.
                    if (ty / 40 > 1 || tx / 40 > 3) {
                        // Outside the two rows of four cells.
                    } else if (selectedSlot != selection) {
                        selectedSlot = selection;
                    } else {
                        rightCommand.action.run();
                    }
                }
            }
        }
        if (busy) {
            mapPicker.handleInput();
        }
        // Moves back one row and clamps at 0, so cell 2 goes to 0 rather than wrapping.
        if (GameCanvas.inputKey[2]) {
            if (!busy) {
                selectedSlot -= 4;
                if (selectedSlot < 0) {
                    selectedSlot = 0;
                }
            }
        } else if (GameCanvas.inputKey[8]) {
            if (!busy) {
                // Moves forward one row and clamps at 7.
                selectedSlot += 4;
                if (selectedSlot > 7) {
                    selectedSlot = 7;
                }
            }
        } else if (GameCanvas.inputKey[4]) {
            if (!busy) {
                // Steps back one cell, wrapping from 0 to 7.
                selectedSlot--;
                if (selectedSlot < 0) {
                    selectedSlot = 7;
                }
            }
        } else if (GameCanvas.inputKey[6]) {
            if (!busy) {
                // Steps forward and returns to 0 whenever the result is a multiple of 4, so both 3
                // and 7 go to 0.
                selectedSlot++;
                if (selectedSlot % 4 == 0) {
                    selectedSlot = 0;
                }
            }
        }
        // This tap zone surrounds the chat icon that paint draws at (30, 10) on touch screens.
        if (GameCanvas.onClick && GameCanvas.checkClick(30, 0, 50, 50)) {
            chatBox.openInput();
        }
        // The base class handles this frame's input before clearInput discards it.
        super.update();
        BaseScreen.clearInput();
    }

    @Override
    public void paint(Graphics g) {
        try {
            Background.draw(g);
            // Tiles the floor strip in 32 px steps across the width.
            for (int i = 0; i < GameCanvas.screenWidth; i += 32) {
                g.drawImage(backgroundImage, i, GameCanvas.screenHeight - 111, 0);
            }
            Background2.draw(g);
            if (GameCanvas.isTouch) {
                // Touch screens draw the floor 20 px higher in total.
                g.translate(0, -15);
                g.translate(0, -5);
            }
            g.setColor(0xc5d6ee);
            g.fillRect(0, GameCanvas.screenHeight - 96,
                    GameCanvas.screenWidth, 45);
            for (int i = 0; i < GameCanvas.screenWidth / lineImage.getWidth(); i++) {
                g.drawRegion(lineImage, 0, 16, 33, 8, 0,
                        (i + 1) * 33, GameCanvas.screenHeight - 96,
                        0);
            }
            g.fillRect(0, GameCanvas.screenHeight - 68,
                    GameCanvas.screenWidth, 68);
            g.fillRect(0, GameCanvas.screenHeight - 108, 75, 45);
            g.fillRect(GameCanvas.screenWidth - 75, GameCanvas.screenHeight - 108, 75, 45);

            g.setColor(0x6a95bd);
            g.drawRect(-1, GameCanvas.screenHeight - 108, 76, 45);
            g.drawRect(GameCanvas.screenWidth - 76, GameCanvas.screenHeight - 108, 76, 45);
            g.setColor(0x2449);
            g.drawLine(75 + 1, GameCanvas.screenHeight - 108, 75 + 1, GameCanvas.screenHeight - 108 + 45);
            g.drawLine(GameCanvas.screenWidth - 77, GameCanvas.screenHeight - 108, GameCanvas.screenWidth - 77, GameCanvas.screenHeight - 108 + 45);

            for (int i = 0; i < GameCanvas.screenWidth; i++) {
                g.drawRegion(lineImage, 0, 16, 33, 8, 0,
                        i * 33, GameCanvas.screenHeight - 68,
                        0);
            }
            g.setColor(0x6a95bd);
            g.drawLine(0, GameCanvas.screenHeight - 60, GameCanvas.screenWidth, GameCanvas.screenHeight - 60);
            for (int i = 0; i < 2; i++) {
                g.drawRegion(lineImage, 0, 16, 33, 8, 0,
                        i * 33, GameCanvas.screenHeight - 116,
                        0);
                g.drawRegion(lineImage, 0, 16, 33, 8, 0,
                        GameCanvas.screenWidth - i * 33, GameCanvas.screenHeight - 116,
                        24);
            }
            g.drawRegion(lineImage, 0, 0, 33, 8, 0,
                    66, GameCanvas.screenHeight - 116,
                    0);
            g.drawRegion(lineImage, 0, 8, 33, 8, 0,
                    GameCanvas.screenWidth - 66, GameCanvas.screenHeight - 116,
                    24);

            // Returns to an untranslated y before the seats are placed, then applies the 15 px
            // touch shift again.
            g.translate(0, -g.getTranslateY());
            if (GameCanvas.isTouch) {
                g.translate(0, -15);
            }
            if (players.size() != 0) {
                // This branch reads seats 0 to 7 by index; with fewer than eight entries elementAt
                // throws and the outer catch ends the frame.
                if (mode != 7) {
                    for (int i = 0; i < 8; i++) {
                        PlayerData data = (PlayerData) players.elementAt(i);
                        if (data.activeLevel != -1) {
                            byte id = data.typeId;
                            // Moves left-side seats 2 px right and right-side seats 2 px left,
                            // using a smaller drop on touch screens.
                            int x = slotX[i] + (i % 2 != 0 ? -2 : 2);
                            int y = slotY[i] + (GameCanvas.isTouch ? 8 : 13);
                            int anchor = (i % 2 != 0) ? 0 : 2;

                            Actor2.drawItem(g, id, 5, x, y, anchor, data.primaryParts);
                            if (data.icon != null) {
                                g.drawImage(data.icon, slotX[i] - 18, slotY[i] - (lineHeight - 4), 0);
                            }
                            drawSprite(g, data.levelIndex, slotX[i], slotY[i] - 21, 3);
                            (mode != 5 && i % 2 == 0 ? Fonts.fontPrimary : Fonts.fontAlt).drawString(g, data.name, slotX[i], slotY[i] + 15, Fonts.CENTER);
                            // A ready player shows "ok" and the host shows the host label in the
                            // same spot, so the two never overlap.
                            if (data.selected && data.activeLevel != ownerId) {
                                Fonts.fontCenter.drawString(g, "ok", slotX[i], slotY[i] - 32, Fonts.CENTER);
                            }
                            if (data.activeLevel == ownerId) {
                                Fonts.fontCenter.drawString(g, Strings.host(), slotX[i], slotY[i] - 32, Fonts.CENTER);
                            }
                        }
                    }
                } else {
                    // Mode 7 stacks every player at seat 0's position, alternating font by list
                    // parity.
                    for (int i = 0; i < players.size(); i++) {
                        PlayerData data = (PlayerData) players.elementAt(i);
                        if (data.activeLevel != -1) {
                            byte id = data.typeId;
                            int x = slotX[0] + (i % 2 != 0 ? -2 : 2);
                            int y = slotY[0] + (GameCanvas.isTouch ? 8 : 13);
                            int anchor = (i % 2 != 0) ? 0 : 2;

                            Actor2.drawItem(g, id, 5, x, y, anchor, data.primaryParts);
                            if (data.icon != null) {
                                g.drawImage(data.icon, slotX[0] - 18, slotY[0] - (lineHeight - 4), 0);
                            }
                            drawSprite(g, data.levelIndex, slotX[0], slotY[0] - 21, 3);
                            (i % 2 != 0 ? Fonts.fontAlt : Fonts.fontPrimary).drawString(g, data.name, slotX[0], slotY[0] + 15, Fonts.CENTER);
                            if (data.selected && data.activeLevel != ownerId) {
                                Fonts.fontCenter.drawString(g, "ok", slotX[0], slotY[0] - 32, Fonts.CENTER);
                            }
                            if (data.activeLevel == ownerId) {
                                Fonts.fontCenter.drawString(g, Strings.host(), slotX[0], slotY[0] - 32, Fonts.CENTER);
                            }
                        }
                    }
                }
            }
            // Drawn only on screens taller than 220 in mode 5; a bad index throws and is
            // swallowed. gameTick % 10 <= 5 shows frame 1 for six ticks and frame 0 for four.
            if (GameCanvas.screenHeight > 220) {
                try {
                    if (mode == 5) {
                        Actor2.drawItem(g, portraitIndexes[mapSlots.length - (MapObjectManager.mode - page)], GameCanvas.gameTick % 10 <= 5 ? 1 : 0, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 95 - (GameCanvas.isTouch ? 4 : 0), 2, null);
                    }
                } catch (Exception e) { }
            }
            g.translate(0, -g.getTranslateY());

            // Screens under 300 px high show the area, message and map name at the top. Wider ones
            // also get the map preview. Taller screens show the area and message lower and the
            // preview at the top.
            if (GameCanvas.screenHeight < 300) {
                if (GameCanvas.screenWidth <= 300) {
                    Fonts.fontCenter.drawString(g, Strings.areaLabel() + ": " + area, GameCanvas.halfWidth, 10, Fonts.CENTER);
                    Fonts.fontCenter.drawString(g, ItemListScreen2.message, GameCanvas.halfWidth, 25, Fonts.CENTER);
                    Fonts.fontCenter.drawString(g, (page + 1) + ". " + MapObjectManager.names[page], GameCanvas.halfWidth, 40, Fonts.CENTER);
                } else {
                    g.setColor(0xffffff);
                    g.fillRect(GameCanvas.halfWidth - 88, 13, 76, 46);
                    try {
                        Fonts.fontCenter.drawString(g, Strings.areaLabel() + ": " + area, GameCanvas.halfWidth, 12, Fonts.LEFT);
                        Fonts.fontCenter.drawString(g, ItemListScreen2.message, GameCanvas.halfWidth, 27, Fonts.LEFT);
                        Fonts.fontCenter.drawString(g, (page + 1) + ". " + MapObjectManager.names[page],
                                GameCanvas.halfWidth, 42, Fonts.LEFT);
                        // A null preview leaves the box empty, while a page past the array throws
                        // and the random-map image is drawn instead.
                        if (mapImages[page] != null)
                            g.drawImage(mapImages[page], GameCanvas.halfWidth - 50, 36, 3);
                    } catch (Exception e) {
                        g.drawImage(randomMapImage, GameCanvas.halfWidth - 50, 36, 3);
                    }
                    g.drawImage(mapFrameImage, GameCanvas.halfWidth - 50, 36, 3);
                    if (stake != 0) {
                        Fonts.fontCenter.drawString(g, stake + Strings.coinUnit(), GameCanvas.screenWidth / 2, 65, Fonts.CENTER_OUTLINE);
                    }
                }
                // Narrow short screens put the stake below the three text lines.
                if (GameCanvas.screenWidth <= 300) {
                    if (stake != 0) {
                        Fonts.fontCenter.drawString(g, stake + Strings.coinUnit(), GameCanvas.screenWidth / 2, 60, Fonts.CENTER_OUTLINE);
                    }
                }
            } else {
                Fonts.fontCenter.drawString(g, Strings.areaLabel() + ": " + area, GameCanvas.halfWidth, 85, Fonts.CENTER);
                Fonts.fontCenter.drawString(g, ItemListScreen2.message, GameCanvas.halfWidth, 100, Fonts.CENTER);
                if (stake != 0) {
                    Fonts.fontCenter.drawString(g, stake + Strings.coinUnit(), GameCanvas.screenWidth / 2, 120, Fonts.CENTER_OUTLINE);
                }
            }

            // Footer with the local player's level, gold and stats.
            PlayerData data = TerrainMidlet.myInfo;
            Fonts.fontSmall.drawString(g, "Lvl " + data.time + "  " + data.gold + Strings.coinUnit(), 6, GameCanvas.screenHeight - lineHeight - 35, Fonts.LEFT);
            GameScreen2.drawStats(g, 5, GameCanvas.screenHeight - lineHeight - 20);
            if (GameCanvas.screenWidth > 200) {
                // Centres the rank badge between x 105 and the slot bar; with menuX 163 it lands
                // at 134.
                int x = (105 + (menuX - 105) / 2);
                g.drawImage(GameScreen.quanHamImage, x, GameCanvas.screenHeight - lineHeight - 26, 3);
                String s = String.valueOf(data.index);
                Fonts.fontCenter.drawString(g, s, x, GameCanvas.screenHeight - lineHeight - 17, Fonts.CENTER_OUTLINE);
            }

            drawSlots(g, menuX, menuY);
            // A height of exactly 300 takes the lower text layout above but not this preview
            // block, so no preview appears then. On an exception the random-map image is drawn
            // with the "Unknow" caption.
            if (GameCanvas.screenHeight > 300) {
                g.setColor(0xffffff);
                g.fillRect(GameCanvas.halfWidth - 38, 13, 76, 46);
                try {
                    if (mapImages[page] != null) {
                        g.drawImage(mapImages[page], GameCanvas.halfWidth, 36, 3);
                        Fonts.fontCenter.drawString(g, (page + 1) + ". " + MapObjectManager.names[page], GameCanvas.halfWidth, 70, Fonts.CENTER);
                    }
                } catch (Exception e) {
                    g.drawImage(randomMapImage, GameCanvas.halfWidth, 36, 3);
                    Fonts.fontCenter.drawString(g, "Unknow", GameCanvas.halfWidth, 70, Fonts.CENTER);
                }
                g.drawImage(mapFrameImage, GameCanvas.halfWidth, 36, 3);
            }

            if (chatOpen) {
                drawChat(g, chatX, chatY);
            }
            if (busy) {
                // Centres the picker horizontally, with its panel 80 px above the vertical middle;
                // touch screens get a taller panel.
                int x = (GameCanvas.screenWidth - mapPicker.gridWidth) >> 1;
                int y = (GameCanvas.screenHeight - lineHeight) / 2;
                int panelY = y - 80;
                BaseScreen.drawPanel(g, panelY, GameCanvas.isTouch ? 4 : 3, GameCanvas.isTouch ? 158 - 20 : 138 - 20, Strings.itemsTitle());
                mapPicker.paint(x, y - 55, g, ShopScreen2.buildCounts());
                Fonts.fontSmall.drawString(g, ShopScreen2.itemAt(mapPicker.selected).label, GameCanvas.screenWidth / 2, panelY + (GameCanvas.isTouch ? 135 - 20 : 115 - 20), Fonts.CENTER_OUTLINE);
            }
            // Removes every translation and clip so the chat box and soft keys draw in screen
            // coordinates.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if (!chatBox.getText().equals(""))
                chatBox.paint(g);
            if (GameCanvas.isTouch) {
                g.drawImage(chatIcon, 30, 10, 0);
            }
            super.paint(g);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MenuItem2 menuButton, chatButton, disconnectButton, playersButton;
    private MenuItem2 mapButton, exitButton, readyButton;
    private MenuItem2 startButton, leaveButton, closeChatButton;
    private MenuItem2 optionsButton, kickButton, inviteButton;
    private MenuItem2 quitButton;

    @Override
    public void tick() {
        // Both counters stop at zero.
        if (cooldown > 0) --cooldown;
        if (timer > 0) --timer;
        // An empty chat input means lobby commands; otherwise the soft keys drive chat.
        if (chatBox.getText().equals("")) {
            leftCommand = menuButton;
            centerCommand = leaveButton;
            // The host always gets start in the center.
            if (ownerId == TerrainMidlet.myInfo.activeLevel) {
                centerCommand = startButton;
                startButton.label = Strings.startLabel();
            } else {
                // Non-hosts get ready, or start in mode 7; the label resets to ready every tick
                // and turns to unready while the local player is marked ready.
                centerCommand = mode != 7 ? readyButton : startButton;
                readyButton.label = Strings.readyLabel();
                for (int i = 0; i < players.size(); ++i) {
                    PlayerData data = (PlayerData) players.elementAt(i);
                    if (data.activeLevel == TerrainMidlet.myInfo.activeLevel) {
                        if (data.selected) {
                            readyButton.label = Strings.unready();
                            if (cooldown == 0) {
                                rightCommand = readyButton;
                            } else {
                                rightCommand = null;
                            }
                        }
                    }
                }
            }
            // This runs after the ready loop above, so it decides the right key. The host or a
            // player not yet ready gets the invite button. It reads players at myIndex, so setRoom
            // must already have found this player.
            if (ownerId == TerrainMidlet.myInfo.activeLevel || !((PlayerData) players.elementAt(myIndex)).selected) {
                rightCommand = inviteButton;
            } else {
                rightCommand = null;
            }
            // While the picker is open, left is cleared and the center becomes the quit button.
            if (busy) {
                centerCommand = null;
                leftCommand = null;
            }
            if (busy) {
                centerCommand = quitButton;
            }

            // The grid overrides all earlier choices: invite on the right, close in the center,
            // and nothing on the left.
            if (chatOpen) {
                rightCommand = inviteButton;
                centerCommand = closeChatButton;
                leftCommand = null;
            }
        } else {
            rightCommand = chatButton;
            centerCommand = chatBox.command;
        }

        // These advance every tick whichever commands are shown.
        chatBox.tick();
        mapPicker.updateScroll();
        Background2.update();
    }

    public void setPlayer(int index, PlayerData info) {
        // Index must be inside the vector, which setElementAt does not grow.
        players.setElementAt(info, index);
    }

    public void swapPlayer(int activeLevel, byte index) {
        // An unknown activeLevel gives -1 and elementAt throws. If the target equals the current
        // seat, the second write leaves that seat holding the fresh PlayerData.
        int oldSeat = findPlayerIndex(activeLevel);
        players.setElementAt(players.elementAt(oldSeat), index);
        players.setElementAt(new PlayerData(), oldSeat);
        // Keeps myIndex pointing at the local player's seat after the move.
        if (activeLevel == TerrainMidlet.myInfo.activeLevel) {
            myIndex = index;
        }
    }

    public void showMessage(int activeLevel, String message) {
        // The bubble is placed 35 px above the speaker's seat; an unknown speaker gives -1, and
        // indexing slotX with it throws.
        int index = findPlayerIndex(activeLevel);
        BubbleChat bubble = new BubbleChat();
        bubble.show(90, slotX[index], slotY[index] - 35, message);
    }

    private int findPlayerIndex(int activeLevel) {
        // Returns the first seat whose activeLevel matches, or -1 when none does.
        for (int i = 0; i < players.size(); ++i) {
            if (((PlayerData) players.elementAt(i)).activeLevel == activeLevel)
                return i;
        }
        return -1;
    }
}
