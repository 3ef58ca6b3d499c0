/*
 * Runs a game-room lobby screen: eight player slots sit in mirrored pairs along the bottom edge,
 * and each occupied slot shows its unit, avatar, badge, name and a ready or host marker. Above
 * them it paints the coins, a message, the selected map's title and thumbnail, and a 4-by-2 grid
 * of slot states that the player walks with keys or taps. Slot data comes from setupSlots and the
 * per-player mutators, images from loadImages. update rebuilds the soft keys on every call from
 * host, ready, busy, touch-panel and chat state. setupSlots and a non-null gunPanel are needed
 * before update runs.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most image and room fields are static, so every instance shares them; instance holds the screen
 * for outside access.
 */
public class CharacterSelectScreen extends BaseScreen {

    public static Image icons[];
    public static Image selectIconA;
    public static Image selectIconB;
    public static CharacterSelectScreen instance;
    /**
     * Coin count printed in the header in every layout.
     */
    public static byte coins;
    /**
     * Grid shown and fed input only while busy, but animateScroll is called on it every update, so
     * it must be assigned before the first update.
     */
    public static ScrollableGrid gunPanel;
    public static Image thumbnails[];
    public static Image frameImage;
    public static final String classNames[] = {
        "GUNNER", "MISS 6", "ELECTICIAN", "KING KONG", "ROCKETER",
        "GRANOS", "CHICKY", "TARZAN", "APACHE", "MAGENTA",
        "LASER GIRL", "COW GIRL"
    };
    /**
     * PlayerInfo entries by slot position; an id of -1 marks an empty seat, which paint skips.
     * Outside mode 7, paint reads elements 0 to 7, so a non-empty vector needs at least eight
     * entries.
     */
    public Vector slots = new Vector();
    public Vector extraSlots = new Vector();
    /**
     * In mode 5 paint indexes typeBytes with levelBytes.length - (mapCount - selectedIndex); for
     * example length 10, mapCount 8 and selectedIndex 2 give typeBytes[4].
     */
    static public byte levelBytes[];
    static public byte typeBytes[];
    /**
     * Value 7 stacks every player at slot 0's position and lets non-hosts use the start button;
     * value 5 draws all names in the plain font and adds the centred unit from typeBytes.
     */
    public static byte mode;
    /**
     * Index of the chosen map into thumbnails and MapLayer.mapTitles; it is shown to the player
     * one-based.
     */
    public static byte selectedIndex = 0;
    /**
     * Drawn with a suffix only when non-zero; setting it through setPendingCount also clears every
     * ready flag.
     */
    public int pendingCount;
    /**
     * Decremented once per update until it reaches 0.
     */
    public int cooldown;
    /**
     * Id of the player shown with the host label; when it equals the local id, update offers the
     * start button.
     */
    public int selectedId;
    public static Image characterIcons[] = new Image[5];
    /**
     * Vertical strip of 12x12 icons; drawIcon picks row iconIndex at y = iconIndex * 12.
     */
    private static Image spriteSheet;
    public static Image mapTile;
    public static ButtonPanel chatBox;
    private static Image backgroundImage;
    public static Image fallbackImage;
    private static Image lineTile;
    public static Image chatIcon;

    static {
        characterIcons[0] = GameScene.onOffImgs[0];
        characterIcons[1] = GameScene.onOffImgs[1];
        characterIcons[2] = GameScene.onOffImgs[2];
        characterIcons[3] = GameScene.onOffImgs[3];
        characterIcons[4] = GameScene.onOffImgs[4];
        spriteSheet = GameScene.circleImg;
        mapTile = GameScene.menuBg;
        backgroundImage = Bullet.gunIconImage;
        try {
            fallbackImage = Image.createImage("/randomMap.png");
            lineTile = Image.createImage("/map/line.png");
            chatIcon = Image.createImage("/iconChat.png");
        } catch (Exception ex) {
        }
    }
    /**
     * Selected cell of the 4-column slot-state grid, 0 to 7; row is cursor / 4 and column is
     * cursor % 4.
     */
    private int cursor;
    /**
     * Set by a tap near the bottom-right badge panel; once set, the expanded grid is drawn, grid
     * taps are accepted and update switches to the hint and cancel soft keys.
     */
    private boolean touchArmed;
    /**
     * Slot positions: even indices sit on the left, at 24 or 62 px from the edge, and odd indices
     * mirror them on the right. Rows lie at height-128 and height-80.
     */
    public int slotX[] = new int[8];
    public int slotY[] = new int[8];
    /**
     * Slot index of the local player, -1 until setupSlots finds it. update reads
     * slots.elementAt(myIndex) for non-hosts, which throws while it is still -1.
     */
    private int myIndex;
    /**
     * Values used here: -2 for every slot at start, then 0 or 1 for the first four; the array is
     * passed through applyBlockedSlots on each onEnter.
     */
    public int slotStates[] = new int[8];
    /**
     * While true, the cursor is frozen and hidden, the gun panel is shown and gets input, and the
     * soft keys become just the leave button.
     */
    private boolean busy;
    private boolean flag;
    private int panelX;
    private int panelY;
    private int centerY;
    private int chatX;
    private int timer;
    private MenuItem menuButton,
            chatButton,
            iconButton,
            infoButton,
            sideButton,
            sideButton2,
            actionButton,
            confirmButton,
            backButton,
            replyButton,
            closeButton,
            statusButton,
            hintButton,
            extraButton;

    /**
     * Computes the slot positions first, then the slot states, and only then the layout values,
     * which depend on GameCanvas size. The badge panel's left edge is the width minus (columns *
     * 18 + 5); with 4 columns that is width-77.
     */
    public CharacterSelectScreen() {
        this.slotX[0] = 24;
        this.slotY[0] = GameCanvas.hieght - 128;
        this.slotX[1] = GameCanvas.wdith - 24;
        this.slotY[1] = GameCanvas.hieght - 128;
        this.slotX[2] = 62;
        this.slotY[2] = GameCanvas.hieght - 80;
        this.slotX[3] = GameCanvas.wdith - 62;
        this.slotY[3] = GameCanvas.hieght - 80;
        this.slotX[4] = 62;
        this.slotY[4] = GameCanvas.hieght - 128;
        this.slotX[5] = GameCanvas.wdith - 62;
        this.slotY[5] = GameCanvas.hieght - 128;
        this.slotX[6] = 24;
        this.slotY[6] = GameCanvas.hieght - 80;
        this.slotX[7] = GameCanvas.wdith - 24;
        this.slotY[7] = GameCanvas.hieght - 80;
        this.myIndex = -1;
        this.busy = false;
        this.flag = false;
        this.panelX = 0;
        this.panelY = 0;
        this.centerY = 0;
        this.chatX = 0;
        this.timer = 0;
        this.initSlots();
        this.panelX = GameCanvas.wdith - (ItemSprite.columns * 18 + 5);
        this.panelY = GameCanvas.hieght - (BaseScreen.lineHeight + 42) + 5;
        this.chatX = GameCanvas.wdith / 2 - 68;
        this.centerY = GameCanvas.hieght / 2 - 40;
        chatBox = new ButtonPanel();
        chatBox.columns = 2;
        chatBox.y = GameCanvas.hieght - BaseScreen.padding - 25;
        // Touch screens lift the chat box 20 px higher so it clears the touch controls.
        if (GameCanvas.isTouch) {
            chatBox.y = GameCanvas.hieght - BaseScreen.padding - 45;
        }
        chatBox.x = GameCanvas.wdith - 4;
        chatBox.spacing = BaseScreen.padding + 2;
        chatBox.visible = true;
        this.menuButton = new MenuItem("Menu", new PlayerActionsMenuAction(this));
        this.chatButton = new MenuItem("Chat", new ConfirmAction(this));
        this.iconButton = new MenuItem(Strings.getWaitLabel(), new ShowWaitingAction());
        this.infoButton = new MenuItem(Strings.getPlayerListLabel(), new PlayerListAction(this));
        this.sideButton = new MenuItem(Strings.getOptionsLabel(), new ToggleOptionAction());
        this.sideButton2 = new MenuItem(Strings.getExitLabel(), new ExitAction());
        this.actionButton = new MenuItem(Strings.getReadyToggleLabel(), new ToggleReadyAction(this));
        this.confirmButton = new MenuItem(Strings.getStartLabel(), new ReadyAction(this));
        this.backButton = new MenuItem(Strings.getBackLabel(), new EnterRoomAction(this));
        this.replyButton = new MenuItem(Strings.getCancelLabel(), new CancelAction2(this));
        this.closeButton = new MenuItem(Strings.getSettingsLabel(), new SettingsAction());
        this.statusButton = new MenuItem(Strings.getKickLabel(), new KickAction(this));
        this.hintButton = new MenuItem(Strings.getInviteLabel(), new InviteAction(this));
        this.extraButton = new MenuItem(Strings.getCancelLabel(), new LeaveAction(this));
        // Starting soft keys; update replaces them on every frame.
        this.leftItem = this.menuButton;
        this.rightItem = this.backButton;
    }

    /**
     * Linear search by player id that returns the first matching position, or -1. moveSlot and
     * showBubble use the result directly as an index.
     */
    private int indexOfSlot(int id) {
        for (int i = 0; i < this.slots.size(); i++) {
            if (((PlayerInfo) this.slots.elementAt(i)).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns a fresh array of eight zeros on each call.
     */
    public static int[] emptyStates() {
        return new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    }

    /**
     * Also replaces ItemGridMenu.instance. The thumbnail array is sized to MapLayer.mapCount, with
     * one "<mapFileName>.png" per map plus the frame image, all read from the given archive bytes.
     */
    static public void loadImages(byte[] data) {
        ItemGridMenu.instance = new ItemGridMenu();
        thumbnails = new Image[MapLayer.mapCount];
        byte mapCount = MapLayer.mapCount;
        ResourceArchive archive = new ResourceArchive(data);
        for (int i = 0; i < MapLayer.mapCount; i++) {
            String string = MapLayer.mapFileNames[i];
            thumbnails[i] = archive.getImage(MapLayer.mapFileNames[i] + ".png");
        }
        frameImage = archive.getImage("khungmap.png");
    }

    /**
     * Hides the cursor (-1) while busy. The index checks match only the last four cells, 4 to 7,
     * which are labelled with the levels of units 15, 14, 13 and 12 at x offsets 63, 45, 27 and 9,
     * 18 px apart.
     */
    private void drawLevelBadges(Graphics g, int x, int y) {
        int cursor = -1;
        if (!this.busy) {
            cursor = this.cursor;
        }
        ItemSprite.drawGrid(g, this.slotStates, cursor, x, y, false, null);
        for (int i = 0; i < this.slotStates.length; i++) {
            if (i == this.slotStates.length - 1) {
                drawLabel(g, TroopUpgradeScreen.getUnit(15).level, x + 63, y + 28);
            }
            if (i == this.slotStates.length - 2) {
                drawLabel(g, TroopUpgradeScreen.getUnit(14).level, x + 45, y + 28);
            }
            if (i == this.slotStates.length - 3) {
                drawLabel(g, TroopUpgradeScreen.getUnit(13).level, x + 27, y + 28);
            }
            if (i == this.slotStates.length - 4) {
                drawLabel(g, TroopUpgradeScreen.getUnit(12).level, x + 9, y + 28);
            }
        }
    }

    /**
     * Same labelling as drawLevelBadges but on the enlarged grid, with 40 px steps (9, 49, 89,
     * 129) and labels 52 px down, drawn under a titled panel.
     */
    private void drawExpandedPanel(Graphics g, int x, int y) {
        BaseScreen.drawPanel(g, this.centerY - 40, 4, 120, Strings.getPanelTitle());
        int cursor = -1;
        if (!this.busy) {
            cursor = this.cursor;
        }
        ItemSprite.drawGrid(g, this.slotStates, cursor, x, y, true, null);
        for (int i = 0; i < this.slotStates.length; i++) {
            if (i == this.slotStates.length - 1) {
                drawLabel(g, TroopUpgradeScreen.getUnit(15).level, x + 129, y + 52);
            }
            if (i == this.slotStates.length - 2) {
                drawLabel(g, TroopUpgradeScreen.getUnit(14).level, x + 89, y + 52);
            }
            if (i == this.slotStates.length - 3) {
                drawLabel(g, TroopUpgradeScreen.getUnit(13).level, x + 49, y + 52);
            }
            if (i == this.slotStates.length - 4) {
                drawLabel(g, TroopUpgradeScreen.getUnit(12).level, x + 9, y + 52);
            }
        }
    }

    private static void drawLabel(Graphics g, int level, int x, int y) {
        FontSet.plainFont.draw(g, String.valueOf(level), x, y, 0);
    }

    /**
     * Any exception from drawRegion, such as a row past the end of the strip or a null sheet, is
     * swallowed, so nothing is drawn for that icon.
     */
    public static void drawIcon(Graphics g, int iconIndex, int x, int y, int anchor) {
        try {
            g.drawRegion(spriteSheet, 0, iconIndex * 12, 12, 12, 0, x, y, anchor);
        } catch (Exception ex) {
        }
    }

    /**
     * Marks all eight slots -2, then gives slots 0 and 1 the value 0 and slots 2 and 3 the value
     * 1.
     */
    private void initSlots() {
        for (int i = 0; i < this.slotStates.length; i++) {
            this.slotStates[i] = -2;
        }
        this.slotStates[0] = 0;
        this.slotStates[1] = 0;
        this.slotStates[2] = 1;
        this.slotStates[3] = 1;
    }

    /**
     * Returns the empty string when no slot has the id.
     */
    public String nameOfSlot(int id) {
        for (int i = 0; i < this.slots.size(); i++) {
            PlayerInfo info = (PlayerInfo) this.slots.elementAt(i);
            if (info.id == id) {
                return info.name;
            }
        }
        return "";
    }

    /**
     * Empties the seat in place instead of removing it, so other players keep their positions and
     * slot coordinates; every matching entry is cleared.
     */
    public void clearSlot(int id) {
        for (int i = 0; i < this.slots.size(); i++) {
            PlayerInfo info = (PlayerInfo) this.slots.elementAt(i);
            if (info.id == id) {
                info.id = -1;
                info.ready = false;
            }
        }
    }

    public void setPendingCount(int count) {
        this.pendingCount = count;
        for (int i = 0; i < this.slots.size(); i++) {
            PlayerInfo info = (PlayerInfo) this.slots.elementAt(i);
            info.ready = false;
        }
    }

    /**
     * Element-by-element copy, so changes to the result do not reach slotStates.
     */
    public int[] copySlotStates() {
        int[] copy = new int[this.slotStates.length];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = this.slotStates[i];
        }
        return copy;
    }

    /**
     * Calls removePeer with each entry's peerId, empty seats included.
     */
    public void releaseSlots() {
        for (int i = 0; i < this.slots.size(); i++) {
            PlayerInfo info = (PlayerInfo) this.slots.elementAt(i);
            GameProgress.getCurrent().removePeer(info.peerId);
        }
    }

    /**
     * Only sets ready on matching entries and leaves other flags untouched; refreshSelection is
     * the variant that also clears the others.
     */
    public void setSelectedId(int id) {
        this.selectedId = id;
        for (int i = 0; i < this.slots.size(); i++) {
            PlayerInfo info = (PlayerInfo) this.slots.elementAt(i);
            if (info.id == this.selectedId) {
                info.ready = true;
            }
        }
    }

    /**
     * Adopts the caller's vector itself, so later changes by either side are shared. myIndex is
     * set from the first entry whose id matches the local player and is left unchanged when none
     * matches.
     */
    public void setupSlots(int id, int count, Vector list) {
        this.pendingCount = count;
        this.slots = list;
        this.setSelectedId(id);
        for (int i = 0; i < list.size(); i++) {
            if (((PlayerInfo) list.elementAt(i)).id == TerrainMidlet.myInfo.id) {
                this.myIndex = i;
                return;
            }
        }
    }

    public void refreshSelection() {
        for (int i = 0; i < this.slots.size(); i++) {
            PlayerInfo info = (PlayerInfo) this.slots.elementAt(i);
            if (info.id == this.selectedId) {
                info.ready = true;
            } else {
                info.ready = false;
            }
        }
    }

    /**
     * Vector.setElementAt needs index < size; a new PlayerInfo replaces the seat outright.
     */
    public void setSlot(int index, PlayerInfo info) {
        this.slots.setElementAt(info, index);
    }

    /**
     * Copies the player into dest, overwriting whoever sat there, and leaves a new PlayerInfo at
     * the old seat. An unknown id gives index -1 and throws. myIndex follows the local player.
     */
    public void moveSlot(int id, byte dest) {
        int index = this.indexOfSlot(id);
        this.slots.setElementAt(this.slots.elementAt(index), dest);
        this.slots.setElementAt(new PlayerInfo(), index);
        if (id == TerrainMidlet.myInfo.id) {
            this.myIndex = dest;
        }
    }

    /**
     * The bubble appears 35 px above the sender's slot; an id not in slots gives index -1 and
     * throws on the coordinate arrays.
     */
    public void showBubble(int id, String text) {
        int index = this.indexOfSlot(id);
        new MessageBubble().show(90, this.slotX[index], this.slotY[index] - 35, text);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Re-applies the blocked-slot rules to the current states each time the screen is entered.
        this.slotStates = TroopUpgradeScreen.applyBlockedSlots(this.slotStates);
        Soldier.dirty = false;
        if (GameScene.instance != null) {
            GameScene.releaseResources();
        }
    }

    @Override
    public void onKeyEvent(int key) {
        // Key events reach the chat box only while no other input system is active.
        if (GameCanvas.inputSystem == null) {
            chatBox.onKeyEvent(key);
        }
    }

    @Override
    public void handleInput() {
        if (GameCanvas.onClick) {
            // Any tap within the padded badge-panel area arms the expanded grid.
            if (GameCanvas.checkClick(this.panelX - 10, this.panelY - 10, 300, 50)) {
                this.touchArmed = true;
            }
            if (this.touchArmed && !this.busy && GameCanvas.checkClick(this.chatX - 30, this.centerY - 30, 220, 140)) {
                // grid cell under the touch point: 4 columns of 40px cells
                int newCursor = ((GameCanvas.yTouch - (this.centerY - 10)) / 40 << 2) + (GameCanvas.xTouch - (this.chatX - 10)) / 40;
                if (this.cursor != newCursor) {
                    this.cursor = newCursor;
                } else {
                    // A second tap on the already selected cell runs the center soft key's action,
                    // so centerItem must be non-null here.
                    this.centerItem.action.run();
                }
            }
        }
        if (this.busy) {
            gunPanel.handleInput();
        }
        // Keys 2, 8, 4 and 6 act as up, down, left and right, checked in that order, so only one
        // moves the cursor per call.
        if (!GameCanvas.inputKey[2]) {
            if (GameCanvas.inputKey[8]) {
                if (!this.busy) {
                    // Down adds a row and clamps to 7, so cursor 5 goes to 7 rather than 9.
                    this.cursor += 4;
                    if (this.cursor > 7) {
                        this.cursor = 7;
                    }
                }
            } else if (!GameCanvas.inputKey[4]) {
                if (GameCanvas.inputKey[6] && !this.busy) {
                    this.cursor++;
                    // Right wraps at a row end to cell 0, not to the row start: 3 becomes 4 and so
                    // 0, and 7 becomes 8 and so 0.
                    if (this.cursor % 4 == 0) {
                        this.cursor = 0;
                    }
                }
            } else if (!this.busy) {
                this.cursor--;
                if (this.cursor < 0) {
                    // Left from 0 wraps to the last cell, 7.
                    this.cursor = 7;
                }
            }
        } else if (!this.busy) {
            // Up subtracts a row and clamps to 0, so cursor 2 goes to 0.
            this.cursor -= 4;
            if (this.cursor < 0) {
                this.cursor = 0;
            }
        }
        // Tapping the top-left area where the touch chat icon is drawn passes input to the chat
        // box.
        if (GameCanvas.onClick && GameCanvas.checkClick(30, 0, 50, 50)) {
            chatBox.handleInput();
        }
        super.handleInput();
        BaseScreen.tick();
    }

    @Override
    public void paint(Graphics g) {
        int i = 0;
        try {
            BackgroundDrawer.drawBackground(g);
            for (int i2 = 0; i2 < GameCanvas.wdith; i2 += 32) {
                g.drawImage(mapTile, i2, GameCanvas.hieght - 111, 0);
            }
            Background.paint(g);
            // Touch screens draw the floor decoration 20 px higher; the translation is undone
            // further down before the slots are drawn.
            if (GameCanvas.isTouch) {
                g.translate(0, -15);
                g.translate(0, -5);
            }
            g.setColor(12965614);
            g.fillRect(0, GameCanvas.hieght - 96, GameCanvas.wdith, 45);
            i = 0;
            // i is incremented before drawing, so the first tile lands at x=33.
            while (i < GameCanvas.wdith / lineTile.getWidth()) {
                i++;
                g.drawRegion(lineTile, 0, 16, 33, 8, 0, (i * 33), GameCanvas.hieght - 96, 0);
            }
            g.fillRect(0, GameCanvas.hieght - 68, GameCanvas.wdith, 68);
            g.fillRect(0, GameCanvas.hieght - 108, 75, 45);
            g.fillRect(GameCanvas.wdith - 75, GameCanvas.hieght - 108, 75, 45);
            g.setColor(6985149);
            g.drawRect(-1, GameCanvas.hieght - 108, 76, 45);
            g.drawRect(GameCanvas.wdith - 76, GameCanvas.hieght - 108, 76, 45);
            g.setColor(9289);
            g.drawLine(76, GameCanvas.hieght - 108, 76, GameCanvas.hieght - 63);
            g.drawLine(GameCanvas.wdith - 77, GameCanvas.hieght - 108, GameCanvas.wdith - 77, GameCanvas.hieght - 63);
            for (int i3 = 0; i3 < GameCanvas.wdith; i3++) {
                g.drawRegion(lineTile, 0, 16, 33, 8, 0, (i3 * 33), GameCanvas.hieght - 68, 0);
            }
            g.setColor(6985149);
            g.drawLine(0, GameCanvas.hieght - 60, GameCanvas.wdith, GameCanvas.hieght - 60);
            for (int i4 = 0; i4 < 2; i4++) {
                g.drawRegion(lineTile, 0, 16, 33, 8, 0, (i4 * 33), GameCanvas.hieght - 116, 0);
                // Anchor 24 (TOP|RIGHT) right-aligns these tiles so they mirror the left pair from
                // the right edge.
                g.drawRegion(lineTile, 0, 16, 33, 8, 0, GameCanvas.wdith - (i4 * 33), GameCanvas.hieght - 116, 24);
            }
            g.drawRegion(lineTile, 0, 0, 33, 8, 0, 66, GameCanvas.hieght - 116, 0);
            g.drawRegion(lineTile, 0, 8, 33, 8, 0, GameCanvas.wdith - 66, GameCanvas.hieght - 116, 24);
            // Clears the vertical translation so the slots use their own offset; touch screens
            // then shift them up 15 px.
            g.translate(0, -g.getTranslateY());
            if (GameCanvas.isTouch) {
                g.translate(0, -15);
            }
            if (this.slots.size() != 0) {
                if (mode != 7) {
                    for (int i5 = 0; i5 < 8; i5++) {
                        PlayerInfo info = (PlayerInfo) this.slots.elementAt(i5);
                        if (info.id != -1) {
                            // Odd slots are on the right, so they face the other way (0 instead of
                            // 2) and nudge 2 px left instead of right.
                            boolean ii = i5 % 2 != 0;
                            byte kind = info.kind;
                            int drawX = this.slotX[i5] + (ii ? -2 : 2);
                            int i6 = this.slotY[i5];
                            if (GameCanvas.isTouch) {
                                i = 8;
                            } else {
                                i = 13;
                            }
                            Soldier.drawUnit(g, kind, 5, drawX, i6 + i, ii ? 0 : 2, info.appearance);
                            if (info.avatar != null) {
                                g.drawImage(info.avatar, this.slotX[i5] - 18, this.slotY[i5] - (BaseScreen.lineHeight - 4), 0);
                            }
                            drawIcon(g, info.badge, this.slotX[i5], this.slotY[i5] - 21, 3);

                            (mode == 5 || i5 % 2 != 0 ? FontSet.plainFont : FontSet.highlightFont).draw(g, info.name, this.slotX[i5], this.slotY[i5] + 15, 2);

                            // The host label and "ok" share one position, so the host only ever
                            // shows the host label.
                            if (info.ready && info.id != this.selectedId) {
                                FontSet.textFont.draw(g, "ok", this.slotX[i5], this.slotY[i5] - 32, 2);
                            }
                            if (info.id == this.selectedId) {
                                FontSet.textFont.draw(g, Strings.getHostLabel(), this.slotX[i5], this.slotY[i5] - 32, 2);
                            }
                        }
                    }
                } else {
                    // Every occupied player is drawn at slot 0's coordinates, so later entries
                    // overdraw earlier ones.
                    for (int i7 = 0; i7 < this.slots.size(); i7++) {
                        PlayerInfo info2 = (PlayerInfo) this.slots.elementAt(i7);
                        if (info2.id != -1) {
                            boolean drawFlag = i7 % 2 != 0;
                            byte kind2 = info2.kind;
                            int drawSlot = this.slotX[0] + (drawFlag ? -2 : 2);
                            int ty = this.slotY[0] + (GameCanvas.isTouch ? 8 : 13);
                            int facing = drawFlag ? 0 : 2;
                            Soldier.drawUnit(g, kind2, 5, drawSlot, ty, facing, info2.appearance);
                            if (info2.avatar != null) {
                                g.drawImage(info2.avatar, this.slotX[0] - 18, this.slotY[0] - (BaseScreen.lineHeight - 4), 0);
                            }
                            drawIcon(g, info2.badge, this.slotX[0], this.slotY[0] - 21, 3);
                            (i7 % 2 != 0 ? FontSet.plainFont : FontSet.highlightFont).draw(g, info2.name, this.slotX[0], this.slotY[0] + 15, 2);
                            if (info2.ready && info2.id != this.selectedId) {
                                FontSet.textFont.draw(g, "ok", this.slotX[0], this.slotY[0] - 32, 2);
                            }
                            if (info2.id == this.selectedId) {
                                FontSet.textFont.draw(g, Strings.getHostLabel(), this.slotX[0], this.slotY[0] - 32, 2);
                            }
                        }
                    }
                }
            }
            if (GameCanvas.hieght > 220) {
                try {
                    if (mode == 5) {
                        int it = levelBytes.length - (MapLayer.mapCount - selectedIndex);
                        // The frame alternates on gameTick: remainders 0 to 5 pick frame 1 and 6
                        // to 9 pick frame 0. A bad index or null array is swallowed, skipping the
                        // figure.
                        Soldier.drawUnit(g, typeBytes[it], (GameCanvas.gameTick % 10 <= 5) ? 1 : 0, GameCanvas.wdith / 2, GameCanvas.hieght - 95 - (GameCanvas.isTouch ? 4 : 0), 2, null);
                    }
                } catch (Exception ex) {
                }
            }
            // Clears the slot offset so the header and HUD text use screen coordinates.
            g.translate(0, -g.getTranslateY());
            // Three header layouts: short and narrow screens stack text lines at 10, 25 and 40;
            // short and wide screens add a thumbnail left of centre; taller screens put the text
            // at 85 to 120 and draw the thumbnail block further down.
            if (GameCanvas.hieght < 300) {
                if (GameCanvas.wdith <= 300) {
                    FontSet.textFont.draw(g, Strings.getCoinsLabel() + ": " + coins, GameCanvas.hw, 10, 2);

                    FontSet.textFont.draw(g, ItemListScreen3.message, GameCanvas.hw, 25, 2);

                    FontSet.textFont.draw(g, (selectedIndex + 1) + ". " + MapLayer.mapTitles[selectedIndex], GameCanvas.hw, 40, 2);
                } else {
                    g.setColor(16777215);
                    g.fillRect(GameCanvas.hw - 88, 13, 76, 46);
                    try {
                        FontSet.textFont.draw(g, Strings.getCoinsLabel() + ": " + coins, GameCanvas.hw, 12, 0);
                        FontSet.textFont.draw(g, ItemListScreen3.message, GameCanvas.hw, 27, 0);
                        FontSet.textFont.draw(g, (selectedIndex + 1) + ". " + MapLayer.mapTitles[selectedIndex], GameCanvas.hw, 42, 0);
                        Image img = thumbnails[selectedIndex];
                        if (img != null) {
                            g.drawImage(img, GameCanvas.hw - 50, 36, 3);
                        }
                    } catch (Exception ex2) {
                        // A missing thumbnail array or an out-of-range selectedIndex falls back to
                        // the generic map image; any text line not yet drawn is skipped.
                        g.drawImage(fallbackImage, GameCanvas.hw - 50, 36, 3);
                    }
                    g.drawImage(frameImage, GameCanvas.hw - 50, 36, 3);
                    if (this.pendingCount != 0) {
                        FontSet.textFont.draw(g, this.pendingCount + Strings.getSuffix(), GameCanvas.wdith / 2, 65, 3);
                    }
                }
                if (GameCanvas.wdith < 200 && this.pendingCount != 0) {
                    FontSet.textFont.draw(g, this.pendingCount + Strings.getSuffix(), GameCanvas.wdith / 2, 60, 3);
                }
            } else {
                FontSet.textFont.draw(g, Strings.getCoinsLabel() + ": " + coins, GameCanvas.hw, 85, 2);
                FontSet.textFont.draw(g, ItemListScreen3.message, GameCanvas.hw, 100, 2);
                if (this.pendingCount != 0) {
                    FontSet.textFont.draw(g, this.pendingCount + Strings.getSuffix(), GameCanvas.wdith / 2, 120, 3);
                }
            }
            PlayerInfo me = TerrainMidlet.myInfo;
            String formattedScore = me.score + Strings.getSuffix();
            FontSet.titleFont.draw(g, "Lvl " + me.level + "  " + formattedScore, 6, GameCanvas.hieght - BaseScreen.lineHeight - 35, 0);
            Images.drawHud(g, 5, GameCanvas.hieght - BaseScreen.lineHeight - 20);
            if (GameCanvas.wdith > 200) {
                // Centres the gold counter between x=105 and the badge panel; with panelX 163 it
                // is 58/2+105 = 134.
                int ix = (this.panelX - 105) / 2 + 105;
                g.drawImage(BaseScreen.goldIcon, ix, GameCanvas.hieght - BaseScreen.lineHeight - 26, 3);
                FontSet.textFont.draw(g, String.valueOf(me.gold), ix, GameCanvas.hieght - BaseScreen.lineHeight - 17, 3);
            }
            this.drawLevelBadges(g, this.panelX, this.panelY);
            if (GameCanvas.hieght > 300) {
                g.setColor(16777215);
                g.fillRect(GameCanvas.hw - 38, 13, 76, 46);
                try {
                    Image img2 = thumbnails[selectedIndex];
                    if (img2 != null) {
                        g.drawImage(img2, GameCanvas.hw, 36, 3);
                        FontSet.textFont.draw(g, (selectedIndex + 1) + ". " + MapLayer.mapTitles[selectedIndex], GameCanvas.hw, 70, 2);
                    }
                } catch (Exception ex3) {
                    g.drawImage(fallbackImage, GameCanvas.hw, 36, 3);
                    FontSet.textFont.draw(g, "Unknow", GameCanvas.hw, 70, 2);
                }
                g.drawImage(frameImage, GameCanvas.hw, 36, 3);
            }
            if (this.touchArmed) {
                this.drawExpandedPanel(g, this.chatX, this.centerY);
            }
            if (this.busy) {
                // Subtraction binds before the shift, so this is (width - gridWidth) / 2; width
                // 240 with grid width 120 gives 60.
                int bx = GameCanvas.wdith - gunPanel.gridWidth >> 1;
                int by = (GameCanvas.hieght - BaseScreen.lineHeight) / 2;
                int ps = by - 80;
                int pw = GameCanvas.isTouch ? 138 : 118;
                BaseScreen.drawPanel(g, ps, GameCanvas.isTouch ? 4 : 3, pw, Strings.getPanelTitle());
                gunPanel.paint(bx, by - 55, g, TroopUpgradeScreen.getUnitCounts());
                int tx = GameCanvas.wdith / 2;
                int ty2 = ps + (GameCanvas.isTouch ? 115 : 95);
                FontSet.titleFont.draw(g, TroopUpgradeScreen.getUnit(gunPanel.selectedIndex).name, tx, ty2, 3);
            }
            // Resets translation and clip to the full screen so the chat box, chat icon and soft
            // keys draw unshifted.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
            // The chat box is painted only while it holds text.
            if (!chatBox.getText().equals("")) {
                chatBox.paint(g);
            }
            if (GameCanvas.isTouch) {
                g.drawImage(chatIcon, 30, 10, 0);
            }
            super.paint(g);
        } catch (Exception ex4) {
            // Any exception ends the frame early, skipping everything after the failing step,
            // including the soft keys.
            ex4.printStackTrace();
        }
    }

    @Override
    public void update() {
        if (this.cooldown > 0) {
            this.cooldown--;
        }
        if (this.timer > 0) {
            this.timer--;
        }
        // Soft-key choice runs in order, and later steps override earlier ones: host or non-host
        // right key, then the center key, then busy, then the touch panel. Non-empty chat text
        // replaces all of this with send and the chat box's own key.
        if (chatBox.getText().equals("")) {
            this.leftItem = this.menuButton;
            this.rightItem = this.backButton;
            if (this.selectedId == TerrainMidlet.myInfo.id) {
                this.rightItem = this.confirmButton;
                this.rightItem.label = Strings.getStartLabel();
            } else {
                // Non-hosts get the start button in mode 7 and the ready toggle otherwise; the
                // toggle's label flips to unready when the local player's slot is ready.
                this.rightItem = mode == 7 ? this.confirmButton : this.actionButton;
                this.actionButton.label = Strings.getReadyToggleLabel();
                for (int i = 0; i < this.slots.size(); i++) {
                    PlayerInfo info = (PlayerInfo) this.slots.elementAt(i);
                    if (info.id == TerrainMidlet.myInfo.id && info.ready) {
                        this.actionButton.label = Strings.getUnreadyLabel();
                        this.centerItem = (this.cooldown == 0) ? this.actionButton : null;
                    }
                }
            }
            // Short-circuit keeps the myIndex lookup to non-hosts. The hint button shows for the
            // host or a local player who is not ready; otherwise no center key.
            if (this.selectedId == TerrainMidlet.myInfo.id || !((PlayerInfo) this.slots.elementAt(this.myIndex)).ready) {
                this.centerItem = this.hintButton;
            } else {
                this.centerItem = null;
            }
            if (this.busy) {
                this.rightItem = null;
                this.leftItem = null;
            }
            // While busy the only soft key is the leave button on the right.
            if (this.busy) {
                this.rightItem = this.extraButton;
            }
            // An armed touch panel overrides even the busy keys: hint in the center, cancel on the
            // right, nothing on the left.
            if (this.touchArmed) {
                this.centerItem = this.hintButton;
                this.rightItem = this.replyButton;
                this.leftItem = null;
            }
        } else {
            this.centerItem = this.chatButton;
            this.rightItem = chatBox.menuItem;
        }
        chatBox.update();
        // Runs on every frame whether or not busy, so gunPanel must be non-null.
        gunPanel.animateScroll();
        Background.update();
    }
}
