/*
 * Runs the pre-match room screen: up to eight seats of players, the chosen stage, gold, a
 * countdown, an item grid and the soft-key commands for the local player. Roster changes arrive
 * through setRoster, setPlayerAt, movePlayer and removeById, and the host is set through
 * setCurrentId. onTick picks the soft keys from host status, ready flags and open overlays,
 * updateLogic turns keys and touches into a grid selection, and render draws it all. Static images
 * come from the class initializer and loadMapImages, and render also reads the static gold,
 * gameMode and stageIndex, so loadMapImages and popupPanel must be set up before this screen
 * paints or ticks.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapScreen extends BaseScreen
{
    /**
     * Seat anchor points in screen pixels, indexed by seat number; the constructor fills eight
     * seats, even ones near the left edge and odd ones mirrored on the right.
     */
    public int[] slotX;
    public int[] slotY;
    /**
     * Seat-indexed player entries; a vacated seat keeps its entry with id -1, so indices stay
     * fixed and render skips it.
     */
    public Vector players;
    public Vector pendingPlayers;
    private boolean showPanel;
    /**
     * Seat index of the local player, -1 until setRoster or movePlayer finds it; onTick reads
     * players at this index when the local player is not the host.
     */
    private int turnIndex;
    public static byte gold;
    public static byte gameMode;
    public static MapScreen instance;
    public static byte[] stageIndexData;
    public static byte[] stageData;
    private boolean busy;
    private int barX;
    private int barY;
    public static byte stageIndex;
    /**
     * Grid cell chosen by keys or touch; the arrow keys keep it within 0..7.
     */
    private int selectedSlot;
    private int popupY;
    private int popupX;
    public int currentId;
    /**
     * Eight-cell item grid state handed to ItemIcon.drawGrid; initSlots gives its starting values
     * and onShow passes it through UpgradeScreen.filterItems.
     */
    public int[] slotStates;
    public int countdown;
    /**
     * Counted down once per onTick while above zero; while it is non-zero, onTick does not offer
     * the send item as the center command.
     */
    public int sendCooldown;
    private boolean showPopup;
    public static final String[] characterNames = new String[] {
        "GUNNER", "MISS 6", "ELECTICIAN", "KING KONG", "ROCKETER", "GRANOS", "CHICKY", "TARZAN", "APACHE", "MAGENTA", "LASER GIRL", "COW GIRL"
    };
    private MenuCommand exitItem;
    private MenuCommand helpItem;
    private MenuCommand leaveItem;
    private MenuCommand cancelItem;
    /**
     * Set to 30 by resetTurnTimer and lowered by one each onTick, so it runs out after 30 ticks.
     */
    private int turnTimer;
    private MenuCommand inviteItem;
    private MenuCommand readyItem;
    private MenuCommand startItem;
    private MenuCommand backItem;
    private MenuCommand settingsItem;
    private MenuCommand kickItem;
    private MenuCommand sendItem;
    private static Image lineImage;
    public static Image backgroundImage;
    private static Image titleImage;
    public static Image[] frameImages;
    public static Image[] mapImages;
    public static Image frameImage;
    public static Image randomMapImage;
    public static Image[] playerPortraits;
    private static Image iconSheet;
    public static GridMenu popupPanel;
    public static Image cursorSelectedImage;
    public static Image chatIconImage;
    public static ActionBar actionBar;
    public static Image cursorImage;

    /**
     * A single try covers all three file loads, so when one fails, the images after it stay null
     * as well.
     */
    static
    {
        stageIndex = 0;
        frameImages = new Image[5];
        frameImages[0] = DataRegistry.dirImages[0];
        frameImages[1] = DataRegistry.dirImages[1];
        frameImages[2] = DataRegistry.dirImages[2];
        frameImages[3] = DataRegistry.dirImages[3];
        frameImages[4] = DataRegistry.dirImages[4];
        iconSheet = DataRegistry.quanhamImage;
        backgroundImage = DataRegistry.menuBgImage;
        titleImage = BulletSprite.gunIconImage;

        try
        {
            randomMapImage = Image.createImage("/randomMap.png");
            lineImage = Image.createImage("/map/line.png");
            chatIconImage = Image.createImage("/iconChat.png");
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Seat layout in the code below, for a 240x320 screen: seats 0 and 1 sit at y 192 with x 24
     * and 216, and seats 2 and 3 sit at y 240 with x 62 and 178; seats 4 to 7 reuse these heights
     * with the other x value.
     */
    public MapScreen()
    {
        this.players = new Vector<PlayerInfo>();
        this.pendingPlayers = new Vector<PlayerInfo>();
        this.turnIndex = -1;
        this.slotStates = new int[8];
        this.showPanel = false;
        this.busy = false;
        this.barX = 0;
        this.barY = 0;
        this.popupY = 0;
        this.popupX = 0;
        this.turnTimer = 0;
        this.slotX = new int[8];
        this.slotY = new int[8];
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
        // Runs after the slot arrays exist but before any command is built, so the grid has its
        // starting values before the first paint.
        this.initSlots();
        // Right-aligns the item bar: 18 px per column plus 5 px margin; with width 240 and 4
        // columns, barX = 240 - 77 = 163.
        this.barX = GameCanvas.wdith - (ItemIcon.columns * 18 + 5);
        this.barY = GameCanvas.hieght - (BaseScreen.lineHeight + 42) + 5;
        // Puts the popup grid's origin 68 px left of and 40 px above the screen center, the spot
        // the touch math in updateLogic measures from.
        this.popupX = GameCanvas.wdith / 2 - 68;
        this.popupY = GameCanvas.hieght / 2 - 40;
        actionBar = new ActionBar();
        actionBar.columns = 2;
        actionBar.posY = GameCanvas.hieght - BaseScreen.topMargin - 25;

        if (GameCanvas.isTouch)
        {
            // Touch screens lift the action bar 20 px more than keypad screens, clear of the
            // on-screen controls.
            actionBar.posY = GameCanvas.hieght - BaseScreen.topMargin - 45;
        }

        actionBar.posX = GameCanvas.wdith - 4;
        actionBar.offsetY = BaseScreen.topMargin + 2;
        actionBar.visible = true;
        // Each command wraps an action that gets this screen, and those actions read its private
        // state through the static accessors at the end of the class.
        this.mainItem = new MenuCommand("Menu", new PlayerListCommand(this));
        this.chatItem = new MenuCommand("Chat", new NameSaveAction(this));
        this.shopItem = new MenuCommand(Strings.shopText(), new RequestWaitAction());
        this.helpItem = new MenuCommand(Strings.helpText(), new BuildPlayerListAction(this));
        this.backItem = new MenuCommand(Strings.backText(), new SoundOptionAction());
        this.exitItem = new MenuCommand(Strings.exitText(), new ExitAction());
        this.sendItem = new MenuCommand(Strings.sendText(), new SendAction(this));
        this.readyItem = new MenuCommand(Strings.readyText(), new ReadyAction(this));
        this.startItem = new MenuCommand(Strings.startText(), new JoinAction(this));
        this.cancelItem = new MenuCommand(Strings.cancelText(), new CancelAction2(this));
        this.settingsItem = new MenuCommand(Strings.settingsText(), new SettingsAction());
        this.kickItem = new MenuCommand(Strings.kickText(), new KickAction(this));
        this.inviteItem = new MenuCommand(Strings.inviteText(), new InviteAction(this));
        this.leaveItem = new MenuCommand(Strings.cancelText(), new LeaveAction(this));
        // Starting soft keys; onTick sets them again each tick from the room state.
        this.leftCommand = this.mainItem;
        this.rightCommand = this.startItem;
    }

    /**
     * Linear search by player id, giving the seat index or -1; the callers movePlayer and
     * showMessage index arrays with the result, so the id must be seated.
     */
    private int indexOfId(int id)
    {
        for (int i = 0; i < this.players.size(); ++i)
        {
            if (((PlayerInfo) this.players.elementAt(i)).id == id)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns a new array on each call, so callers can change it freely.
     */
    public static int[] zeroSlots()
    {
        return new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    }

    /**
     * Unpacks one image per map type from the archive bytes, named by LevelManager.descriptions
     * plus ".png", and the shared frame image; render looks these up by stageIndex, so it must run
     * before the stage preview is drawn. It also installs a new ResourceLoader.instance.
     */
    public static void loadMapImages(byte[] bg)
    {
        ResourceLoader.instance = new ResourceLoader();
        playerPortraits = new Image[LevelManager.mapType];
        byte mapCount = LevelManager.mapType;
        ResourceArchive file = new ResourceArchive(bg);

        for (int i = 0; i < LevelManager.mapType; ++i)
        {
            String path = LevelManager.descriptions[i];
            playerPortraits[i] = file.getImage(LevelManager.descriptions[i] + ".png");
        }

        frameImage = file.getImage("khungmap.png");
    }

    /**
     * Draws the compact item bar and, under its last four cells, the counts of upgrade items 12 to
     * 15. With eight cells the loop hits i = 4..7 and places the counts 18 px apart at x + 9, 27,
     * 45 and 63. Opening the panel hides the selection by passing -1.
     */
    private void drawSeatLabels(Graphics g, int x, int y)
    {
        int selected;

        if (this.showPanel)
        {
            selected = -1;
        }
        else
        {
            selected = this.selectedSlot;
        }

        ItemIcon.drawGrid(g, this.slotStates, selected, x, y, false, null);

        for (int i = 0; i < this.slotStates.length; ++i)
        {
            if (i == this.slotStates.length - 1)
            {
                drawNumber(g, UpgradeScreen.getItem(15).value, x + 63, y + 28);
            }

            if (i == this.slotStates.length - 2)
            {
                drawNumber(g, UpgradeScreen.getItem(14).value, x + 45, y + 28);
            }

            if (i == this.slotStates.length - 3)
            {
                drawNumber(g, UpgradeScreen.getItem(13).value, x + 27, y + 28);
            }

            if (i == this.slotStates.length - 4)
            {
                drawNumber(g, UpgradeScreen.getItem(12).value, x + 9, y + 28);
            }
        }
    }

    /**
     * Popup version of the bar: a titled frame above the enlarged grid, with the same four counts
     * 40 px apart at x + 9, 49, 89 and 129, matching the 40 px cells that updateLogic hit-tests.
     */
    private void drawPopup(Graphics g, int x, int y)
    {
        BaseScreen.drawFrame(g, this.popupY - 40, 4, 120, Strings.titleText());
        int selected;

        if (this.showPanel)
        {
            selected = -1;
        }
        else
        {
            selected = this.selectedSlot;
        }

        ItemIcon.drawGrid(g, this.slotStates, selected, x, y, true, null);

        for (int i = 0; i < this.slotStates.length; ++i)
        {
            if (i == this.slotStates.length - 1)
            {
                drawNumber(g, UpgradeScreen.getItem(15).value, x + 129, y + 52);
            }

            if (i == this.slotStates.length - 2)
            {
                drawNumber(g, UpgradeScreen.getItem(14).value, x + 89, y + 52);
            }

            if (i == this.slotStates.length - 3)
            {
                drawNumber(g, UpgradeScreen.getItem(13).value, x + 49, y + 52);
            }

            if (i == this.slotStates.length - 4)
            {
                drawNumber(g, UpgradeScreen.getItem(12).value, x + 9, y + 52);
            }
        }
    }

    /**
     * Draws the number as text in the shared number font.
     */
    private static void drawNumber(Graphics g, int value, int x, int y)
    {
        Fonts.numberFont.draw(g, String.valueOf(value), x, y, 0);
    }

    /**
     * The icon sheet is one column of 12x12 cells, so index 3 reads the cell at source y 36;
     * errors such as a missing sheet are swallowed and nothing is drawn.
     */
    public static void drawIcon(Graphics g, int index, int x, int y, int anchor)
    {
        try
        {
            g.drawRegion(iconSheet, 0, index * 12, 12, 12, 0, x, y, anchor);
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Every cell starts at -2, then the first two cells get 0 and the next two get 1.
     */
    private void initSlots()
    {
        int i;

        for (i = 0; i < this.slotStates.length; ++i)
        {
            this.slotStates[i] = -2;
        }

        this.slotStates[0] = 0;
        this.slotStates[1] = 0;
        this.slotStates[2] = 1;
        this.slotStates[3] = 1;
    }

    /**
     * Returns the empty string, not null, when no seated entry has the id.
     */
    public String getNameById(int id)
    {
        for (int i = 0; i < this.players.size(); ++i)
        {
            PlayerInfo p = (PlayerInfo) this.players.elementAt(i);

            if (p.id == id)
            {
                return p.name;
            }
        }

        return "";
    }

    /**
     * Marks matching entries vacant instead of removing them, so the other seats keep their
     * indices; every match is cleared, not only the first.
     */
    public void removeById(int id)
    {
        for (int i = 0; i < this.players.size(); ++i)
        {
            PlayerInfo p = (PlayerInfo) this.players.elementAt(i);

            if (p.id == id)
            {
                p.id = -1;
                p.ready = false;
            }
        }
    }

    /**
     * A new countdown drops every ready flag, so all players must confirm again.
     */
    public void setCountdown(int value)
    {
        this.countdown = value;

        for (int i = 0; i < this.players.size(); ++i)
        {
            PlayerInfo p = (PlayerInfo) this.players.elementAt(i);
            p.ready = false;
        }
    }

    public int[] copySlots()
    {
        int[] arr = new int[this.slotStates.length];

        for (int i = 0; i < arr.length; ++i)
        {
            arr[i] = this.slotStates[i];
        }

        return arr;
    }

    public void refreshAvatars()
    {
        for (int i = 0; i < this.players.size(); ++i)
        {
            PlayerInfo p = (PlayerInfo) this.players.elementAt(i);
            Engine.getInstance().loadAvatar(p.netId);
        }
    }

    /**
     * Flags the host's entry as ready without clearing the others; render shows the host label for
     * it instead of "ok".
     */
    public void setCurrentId(int id)
    {
        this.currentId = id;

        for (int i = 0; i < this.players.size(); ++i)
        {
            PlayerInfo p = (PlayerInfo) this.players.elementAt(i);

            if (p.id == this.currentId)
            {
                p.ready = true;
            }
        }
    }

    /**
     * Keeps the given Vector itself as the roster, so later changes through either reference
     * affect both. If the local player's id is not in the list, turnIndex keeps its previous
     * value.
     */
    public void setRoster(int id, int countdown, Vector list)
    {
        this.countdown = countdown;
        this.players = list;
        // Called after the list is swapped in, so the host flag lands on the new entries.
        this.setCurrentId(id);

        for (int i = 0; i < list.size(); ++i)
        {
            if (((PlayerInfo) list.elementAt(i)).id == TerrainMidlet.myInfo.id)
            {
                this.turnIndex = i;
                break;
            }
        }
    }

    /**
     * Unlike setCurrentId, this also clears every other flag, leaving only the host ready.
     */
    public void updateTurnFlags()
    {
        for (int i = 0; i < this.players.size(); ++i)
        {
            PlayerInfo p = (PlayerInfo) this.players.elementAt(i);

            if (p.id == this.currentId)
            {
                p.ready = true;
            }
            else
            {
                p.ready = false;
            }
        }
    }

    /**
     * Each time the screen is shown, it filters the grid state through UpgradeScreen and clears
     * Artillery.active, and it clears DataRegistry's references when an instance exists.
     */
    @Override
    public void onShow()
    {
        super.onShow();
        this.slotStates = UpgradeScreen.filterItems(this.slotStates);
        Artillery.active = false;

        if (DataRegistry.instance != null)
        {
            DataRegistry.clearRefs();
        }
    }

    @Override
    public void onKey(int key)
    {
        // Keys go to the action bar only while no other input system claims them.
        if (GameCanvas.inputSystem == null)
        {
            actionBar.onKey(key);
        }
    }

    @Override
    public void updateLogic()
    {
        if (GameCanvas.onClick)
        {
            // A touch anywhere in the 300x50 area around the item bar opens the popup grid.
            if (GameCanvas.checkClick(this.barX - 10, this.barY - 10, 300, 50))
            {
                this.showPopup = true;
            }

            // Row = dy / 40 shifted left by 2 (times 4). A touch 70 px right of and 50 px below
            // the popup origin gives (70+10)/40 = 2 and (50+10)/40 = 1, so idx = 2 + 4 = 6. A
            // first tap on a cell selects it, and a second tap on the same cell runs the shared
            // FlushPendingAction.
            if (this.showPopup && !this.showPanel && GameCanvas.checkClick(this.popupX - 30, this.popupY - 30, 220, 140))
            {
                // the popup grid has 4 cells of 40px per row
                int idx = (GameCanvas.xTouch - (this.popupX - 10)) / 40 + ((GameCanvas.yTouch - (this.popupY - 10)) / 40 << 2);

                if (this.selectedSlot != idx)
                {
                    this.selectedSlot = idx;
                }
                else
                {
                    FlushPendingAction.action.run();
                }
            }
        }

        if (this.showPanel)
        {
            popupPanel.handleInput();
        }

        // Keypad-style indices: 2 moves a row back (-4, clamped to 0), 8 a row forward (+4,
        // clamped to 7), 4 one cell back (wrapping 0 to 7) and 6 one cell forward. With the panel
        // open, && stops the update before it happens, so the selection is untouched.
        if (GameCanvas.inputKey[2])
        {
            if (!this.showPanel && (this.selectedSlot -= 4) < 0)
            {
                this.selectedSlot = 0;
            }
        }
        else if (GameCanvas.inputKey[8])
        {
            if (!this.showPanel && (this.selectedSlot += 4) > 7)
            {
                this.selectedSlot = 7;
            }
        }
        else if (GameCanvas.inputKey[4])
        {
            if (!this.showPanel && --this.selectedSlot < 0)
            {
                this.selectedSlot = 7;
            }
        }
        else if (GameCanvas.inputKey[6])
        {
            // Stepping forward past the end of a row goes back to cell 0, not to the start of that
            // row; from 3 or 7 the result is 0.
            if (!this.showPanel && ++this.selectedSlot % 4 == 0)
            {
                this.selectedSlot = 0;
            }
        }

        // A touch on the chat icon drawn at (30, 10) forwards input to the action bar.
        if (GameCanvas.onClick && GameCanvas.checkClick(30, 0, 50, 50))
        {
            actionBar.handleInput();
        }

        // The base class then handles its own logic, followed by the shared static update.
        super.updateLogic();
        BaseScreen.updateBase();
    }

    /**
     * Paints in layers: background strips, the seat area, seated players, the stage preview, the
     * header (gold, message, stage, countdown) sized to the screen, the local player's stats, the
     * item bar, overlays, the action bar and finally the base screen. Any exception in a frame is
     * printed and the rest of that frame is skipped.
     */
    @Override
    public void render(Graphics g)
    {
        try
        {
            BackgroundDrawer.draw(g);
            int j;

            // Tiles the background image in 32 px steps across the width.
            for (j = 0; j < GameCanvas.wdith; j += 32)
            {
                g.drawImage(backgroundImage, j, GameCanvas.hieght - 111, 0);
            }

            Background.draw(g);

            // Touch layouts shift everything drawn after this up by 20 px.
            if (GameCanvas.isTouch)
            {
                g.translate(0, -15);
                g.translate(0, -5);
            }

            g.u(12965614);
            g.l(0, GameCanvas.hieght - 96, GameCanvas.wdith, 45);

            for (j = 0; j <= GameCanvas.wdith / lineImage.m(); ++j)
            {
                g.drawRegion(lineImage, 0, 16, 33, 8, 0, j * 33, GameCanvas.hieght - 96, 0);
            }

            g.l(0, GameCanvas.hieght - 68, GameCanvas.wdith, 68);
            g.l(0, GameCanvas.hieght - 108, 75, 45);
            g.l(GameCanvas.wdith - 75, GameCanvas.hieght - 108, 75, 45);
            g.u(6985149);
            g.f(-1, GameCanvas.hieght - 108, 76, 45);
            g.f(GameCanvas.wdith - 76, GameCanvas.hieght - 108, 76, 45);
            g.u(9289);
            g.e(76, GameCanvas.hieght - 108, 76, GameCanvas.hieght - 63);
            g.e(GameCanvas.wdith - 77, GameCanvas.hieght - 108, GameCanvas.wdith - 77, GameCanvas.hieght - 63);

            for (j = 0; j < GameCanvas.wdith; ++j)
            {
                g.drawRegion(lineImage, 0, 16, 33, 8, 0, j * 33, GameCanvas.hieght - 68, 0);
            }

            g.u(6985149);
            g.e(0, GameCanvas.hieght - 60, GameCanvas.wdith, GameCanvas.hieght - 60);

            for (j = 0; j < 2; ++j)
            {
                g.drawRegion(lineImage, 0, 16, 33, 8, 0, j * 33, GameCanvas.hieght - 116, 0);
                g.drawRegion(lineImage, 0, 16, 33, 8, 0, GameCanvas.wdith - j * 33, GameCanvas.hieght - 116, 24);
            }

            g.drawRegion(lineImage, 0, 0, 33, 8, 0, 66, GameCanvas.hieght - 116, 0);
            g.drawRegion(lineImage, 0, 8, 33, 8, 0, GameCanvas.wdith - 66, GameCanvas.hieght - 116, 24);
            g.translate(0, -g.s());

            if (GameCanvas.isTouch)
            {
                g.translate(0, -15);
            }

            int y;
            PlayerInfo frame;

            // Nothing seat-related is drawn until a roster exists.
            if (this.players.size() != 0)
            {
                int drawFont;

                // Outside mode 7, the loop reads seat entries 0 through 7, so a non-empty roster
                // is expected to hold eight entries, vacant ones included.
                if (gameMode != 7)
                {
                    for (y = 0; y < 8; ++y)
                    {
                        frame = (PlayerInfo) this.players.elementAt(y);

                        if (frame.id == -1)
                        {
                            continue;
                        }

                        // Odd seats are on the right edge, so they use anchor 0 and shift 2 px
                        // left; even seats use anchor 2 and shift 2 px right. Names on even seats
                        // use the white font except in mode 5.
                        drawFont = y % 2 != 0 ? 1 : 0;
                        int anchor = drawFont != 0 ? 0 : 2;
                        int unitX = this.slotX[y] + (drawFont != 0 ? -2 : 2);
                        int unitY = this.slotY[y] + (GameCanvas.isTouch ? 8 : 13);

                        Artillery.drawUnit(g, frame.characterType, 5, unitX, unitY, anchor, frame.avatar);

                        if (frame.badgeImage != null)
                        {
                            g.drawImage(frame.badgeImage, this.slotX[y] - 18, this.slotY[y] - (BaseScreen.lineHeight - 4), 0);
                        }

                        drawIcon(g, frame.iconIndex, this.slotX[y], this.slotY[y] - 21, 3);

                        (gameMode != 5 && y % 2 == 0 ? Fonts.whiteFont : Fonts.numberFont).draw(g, frame.name, this.slotX[y], this.slotY[y] + 15, 2);

                        // The host gets the host label in place of "ok", even though setCurrentId
                        // also marks it ready.
                        if (frame.ready && frame.id != this.currentId)
                        {
                            Fonts.labelFont.draw(g, "ok", this.slotX[y], this.slotY[y] - 32, 2);
                        }

                        if (frame.id == this.currentId)
                        {
                            Fonts.labelFont.draw(g, Strings.hostText(), this.slotX[y], this.slotY[y] - 32, 2);
                        }
                    }
                }
                else
                {
                    // In mode 7 every seated entry is drawn at seat 0's position, walking the
                    // roster's real size.
                    for (y = 0; y < this.players.size(); ++y)
                    {
                        frame = (PlayerInfo) this.players.elementAt(y);

                        if (frame.id == -1)
                        {
                            continue;
                        }

                        drawFont = y % 2 != 0 ? 1 : 0;
                        int anchor = drawFont != 0 ? 0 : 2;
                        int unitX = this.slotX[0] + (drawFont != 0 ? -2 : 2);
                        int unitY = this.slotY[0] + (GameCanvas.isTouch ? 8 : 13);

                        Artillery.drawUnit(g, frame.characterType, 5, unitX, unitY, anchor, frame.avatar);

                        if (frame.badgeImage != null)
                        {
                            g.drawImage(frame.badgeImage, this.slotX[0] - 18, this.slotY[0] - (BaseScreen.lineHeight - 4), 0);
                        }

                        drawIcon(g, frame.iconIndex, this.slotX[0], this.slotY[0] - 21, 3);

                        (y % 2 != 0 ? Fonts.numberFont : Fonts.whiteFont).draw(g, frame.name, this.slotX[0], this.slotY[0] + 15, 2);

                        if (frame.ready && frame.id != this.currentId)
                        {
                            Fonts.labelFont.draw(g, "ok", this.slotX[0], this.slotY[0] - 32, 2);
                        }

                        if (frame.id == this.currentId)
                        {
                            Fonts.labelFont.draw(g, Strings.hostText(), this.slotX[0], this.slotY[0] - 32, 2);
                        }
                    }
                }
            }

            // The stage preview appears only on screens taller than 220 px.
            if (GameCanvas.hieght > 220)
            {
                try
                {
                    if (gameMode == 5)
                    {
                        // Reads the entry from the end of the stage table: with 10 stage bytes, 6
                        // map types and stageIndex 2, y = 10 - 4 = 6. The frame switches between 1
                        // (ticks 0..5 of every 10) and 0 (ticks 6..9), and an out-of-range index
                        // is swallowed.
                        y = stageData.length - (LevelManager.mapType - stageIndex);
                        Artillery.drawUnit(g, stageIndexData[y], GameCanvas.gameTick % 10 <= 5 ? 1 : 0, GameCanvas.wdith / 2, GameCanvas.hieght - 95 - (GameCanvas.isTouch ? 4 : 0), 2, null);
                    }
                }
                catch (Exception ignored)
                {
                }
            }

            g.translate(0, -g.s());

            // Header layout by size: under 300 px tall and at most 300 px wide shows three
            // centered lines; under 300 tall but wider adds the stage image left of center; 300 px
            // or taller shows gold and message lower down. At exactly 300 px height neither
            // stage-image block runs.
            if (GameCanvas.hieght < 300)
            {
                if (GameCanvas.wdith <= 300)
                {
                    Fonts.labelFont.draw(g, Strings.goldText() + ": " + (int) gold, GameCanvas.hw, 10, 2);
                    Fonts.labelFont.draw(g, ItemListScreen3.message, GameCanvas.hw, 25, 2);
                    Fonts.labelFont.draw(g, (MapScreen.stageIndex + 1) + ". " + LevelManager.names[MapScreen.stageIndex], GameCanvas.hw, 40, 2);
                }
                else
                {
                    g.u(16777215);
                    g.l(GameCanvas.hw - 88, 13, 76, 46);

                    try
                    {
                        Fonts.labelFont.draw(g, Strings.goldText() + ": " + (int) gold, GameCanvas.hw, 12, 0);
                        Fonts.labelFont.draw(g, ItemListScreen3.message, GameCanvas.hw, 27, 0);
                        Fonts.labelFont.draw(g, (MapScreen.stageIndex + 1) + ". " + LevelManager.names[MapScreen.stageIndex], GameCanvas.hw, 42, 0);

                        // An index outside the image array throws, and the catch shows the
                        // random-map image instead; a null entry just draws nothing.
                        Image portrait = playerPortraits[stageIndex];

                        if (portrait != null)
                        {
                            g.drawImage(portrait, GameCanvas.hw - 50, 36, 3);
                        }
                    }
                    catch (Exception e)
                    {
                        g.drawImage(randomMapImage, GameCanvas.hw - 50, 36, 3);
                    }

                    g.drawImage(frameImage, GameCanvas.hw - 50, 36, 3);

                    if (this.countdown != 0)
                    {
                        Fonts.labelFont.draw(g, this.countdown + Strings.secondsText(), GameCanvas.wdith / 2, 65, 3);
                    }
                }

                // Narrow screens get the countdown a little higher, at y 60.
                if (GameCanvas.wdith < 200 && this.countdown != 0)
                {
                    Fonts.labelFont.draw(g, this.countdown + Strings.secondsText(), GameCanvas.wdith / 2, 60, 3);
                }
            }
            else
            {
                Fonts.labelFont.draw(g, Strings.goldText() + ": " + (int) MapScreen.gold, GameCanvas.hw, 85, 2);
                Fonts.labelFont.draw(g, ItemListScreen3.message, GameCanvas.hw, 100, 2);

                if (this.countdown != 0)
                {
                    Fonts.labelFont.draw(g, this.countdown + Strings.secondsText(), GameCanvas.wdith / 2, 120, 3);
                }
            }

            PlayerInfo myInfo = TerrainMidlet.myInfo;
            // The local player's title is followed by the seconds text before being drawn beside
            // the level.
            String suffix = myInfo.title + Strings.secondsText();
            Fonts.titleFont.draw(g, "Lvl " + myInfo.level + "  " + suffix, 6, GameCanvas.hieght - BaseScreen.lineHeight - 35, 0);
            Sprites.draw(g, 5, GameCanvas.hieght - BaseScreen.lineHeight - 20);

            if (GameCanvas.wdith > 200)
            {
                // Centers the points between x 105 and the item bar: with barX 163, pointsX = 29 +
                // 105 = 134.
                int pointsX = (this.barX - 105) / 2 + 105;
                g.drawImage(BaseScreen.infoIcon, pointsX, GameCanvas.hieght - BaseScreen.lineHeight - 26, 3);
                Fonts.labelFont.draw(g, String.valueOf(myInfo.points), pointsX, GameCanvas.hieght - BaseScreen.lineHeight - 17, 3);
            }

            this.drawSeatLabels(g, this.barX, this.barY);

            // Tall screens show the stage image centered, with the stage name under it only when
            // the image exists; a lookup error shows the random-map image labelled "Unknow".
            if (GameCanvas.hieght > 300)
            {
                g.u(16777215);
                g.l(GameCanvas.hw - 38, 13, 76, 46);

                try
                {
                    Image portrait = playerPortraits[stageIndex];

                    if (portrait != null)
                    {
                        g.drawImage(portrait, GameCanvas.hw, 36, 3);
                        Fonts.labelFont.draw(g, (MapScreen.stageIndex + 1) + ". " + LevelManager.names[MapScreen.stageIndex], GameCanvas.hw, 70, 2);
                    }
                }
                catch (Exception e)
                {
                    g.drawImage(randomMapImage, GameCanvas.hw, 36, 3);
                    Fonts.labelFont.draw(g, "Unknow", GameCanvas.hw, 70, 2);
                }

                g.drawImage(frameImage, GameCanvas.hw, 36, 3);
            }

            // The popup grid is drawn above the compact bar, and the panel is drawn above both.
            if (this.showPopup)
            {
                this.drawPopup(g, this.popupX, this.popupY);
            }

            if (this.showPanel)
            {
                // Subtraction binds tighter than the shift, so this is (width - gridWidth) / 2,
                // which centers the grid.
                int panelX = GameCanvas.wdith - popupPanel.gridWidth >> 1;
                int frameY = (GameCanvas.hieght - BaseScreen.lineHeight) / 2 - 80;
                BaseScreen.drawFrame(g, frameY, GameCanvas.isTouch ? 4 : 3, GameCanvas.isTouch ? 138 : 118, Strings.titleText());
                // The panel is drawn at the UpgradeScreen item counts, and the name of the item
                // under its cursor is drawn below it.
                popupPanel.paint(panelX, (GameCanvas.hieght - BaseScreen.lineHeight) / 2 - 55, g, UpgradeScreen.getCounts());
                Fonts.titleFont.draw(g, UpgradeScreen.getItem(popupPanel.selected).name, GameCanvas.wdith / 2, frameY + (GameCanvas.isTouch ? 115 : 95), 3);
            }

            // Clears the translation and clip left by the layers above, so the action bar, chat
            // icon and base screen draw in plain screen coordinates.
            g.translate(-g.r(), -g.s());
            g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);

            // The action bar is drawn only while it holds text.
            if (!actionBar.getText().equals(""))
            {
                actionBar.draw(g);
            }

            if (GameCanvas.isTouch)
            {
                g.drawImage(chatIconImage, 30, 10, 0);
            }

            super.render(g);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs once per frame: ticks the cooldowns, picks the soft keys, then advances the action bar,
     * the panel's scroll and the background. popupPanel must already be assigned, since its scroll
     * is updated on every tick.
     */
    @Override
    public void onTick()
    {
        if (this.sendCooldown > 0)
        {
            --this.sendCooldown;
        }

        if (this.turnTimer > 0)
        {
            --this.turnTimer;
        }

        int i;

        // With the action bar empty, the keys follow room state; while it holds text, they become
        // chat and close.
        if (actionBar.getText().equals(""))
        {
            this.leftCommand = this.mainItem;
            this.rightCommand = this.startItem;

            // The host gets the ready command on the right key with its label set again; other
            // players get send, or ready in mode 7.
            if (this.currentId == TerrainMidlet.myInfo.id)
            {
                this.rightCommand = this.readyItem;
                this.rightCommand.label = Strings.readyText();
            }
            else
            {
                this.rightCommand = this.sendItem;

                if (gameMode == 7)
                {
                    this.rightCommand = this.readyItem;
                }

                this.sendItem.label = Strings.sendText();

                // While the local player is flagged ready, the send label changes to the waiting
                // text.
                for (i = 0; i < this.players.size(); ++i)
                {
                    PlayerInfo p = (PlayerInfo) this.players.elementAt(i);

                    if (p.id == TerrainMidlet.myInfo.id && p.ready)
                    {
                        this.sendItem.label = Strings.waitingText();

                        if (this.sendCooldown == 0)
                        {
                            this.centerCommand = this.sendItem;
                        }
                        else
                        {
                            this.centerCommand = null;
                        }
                    }
                }
            }

            // For non-hosts this reads the local player's seat through turnIndex, so setRoster
            // must have found that seat first; short-circuiting skips the read for the host.
            if (this.currentId == TerrainMidlet.myInfo.id || !((PlayerInfo) this.players.elementAt(this.turnIndex)).ready)
            {
                this.centerCommand = this.inviteItem;
            }
            else
            {
                this.centerCommand = null;
            }

            // An open panel removes the menu key and leaves only leave on the right, and an open
            // popup then takes precedence with invite in the center and cancel on the right.
            if (this.showPanel)
            {
                this.rightCommand = null;
                this.leftCommand = null;
            }

            if (this.showPanel)
            {
                this.rightCommand = this.leaveItem;
            }

            if (this.showPopup)
            {
                this.centerCommand = this.inviteItem;
                this.rightCommand = this.cancelItem;
                this.leftCommand = null;
            }
        }
        else
        {
            this.centerCommand = this.chatItem;
            this.rightCommand = actionBar.closeItem;
        }

        actionBar.update();
        popupPanel.updateScroll();
        Background.update();
    }

    private MenuCommand mainItem;
    private MenuCommand chatItem;
    private MenuCommand shopItem;

    /**
     * Replaces the entry at a seat without checking ids, which is how a newcomer fills a vacant
     * seat.
     */
    public void setPlayerAt(int index, PlayerInfo pInfo)
    {
        this.players.setElementAt(pInfo, index);
    }

    /**
     * Copies the entry into the target seat, then puts a fresh empty entry in the old one; the
     * player id must be seated, since a -1 index throws. A move of the local player also moves
     * turnIndex.
     */
    public void movePlayer(int playerId, byte targetIndex)
    {
        int idx = this.indexOfId(playerId);

        this.players.setElementAt(this.players.elementAt(idx), targetIndex);
        this.players.setElementAt(new PlayerInfo(), idx);

        if (playerId == TerrainMidlet.myInfo.id)
        {
            this.turnIndex = targetIndex;
        }
    }

    /**
     * Places a speech bubble 35 px above the speaker's seat anchor; the speaker must be seated,
     * because a -1 index fails on the slot arrays.
     */
    public void showMessage(int playerId, String message)
    {
        int idx = this.indexOfId(playerId);
        MessageBubble bubble = new MessageBubble();

        bubble.show(90, this.slotX[idx], this.slotY[idx] - 35, message);
    }

    /**
     * Static accessors from here on give the command actions built in the constructor access to
     * this screen's private state.
     */
    static void clearBusy(MapScreen screen)
    {
        screen.busy = false;
    }

    static MenuCommand getBackItem(MapScreen screen)
    {
        return screen.backItem;
    }

    static MenuCommand getExitItem(MapScreen screen)
    {
        return screen.exitItem;
    }

    static int getTurnIndex(MapScreen screen)
    {
        return screen.turnIndex;
    }

    static MenuCommand getShopItem(MapScreen screen)
    {
        return screen.shopItem;
    }

    static MenuCommand getHelpItem(MapScreen screen)
    {
        return screen.helpItem;
    }

    static MenuCommand getSettingsItem(MapScreen screen)
    {
        return screen.settingsItem;
    }

    static MenuCommand getKickItem(MapScreen screen)
    {
        return screen.kickItem;
    }

    static MenuCommand getStartItem(MapScreen screen)
    {
        return screen.startItem;
    }

    /**
     * Reports false for every screen.
     */
    static boolean isLocked(MapScreen screen)
    {
        return false;
    }

    static int getCurrentId(MapScreen screen)
    {
        return screen.currentId;
    }

    static int getCountdown(MapScreen screen)
    {
        return screen.countdown;
    }

    static void setPanelOpen(MapScreen screen, boolean open)
    {
        screen.showPanel = open;
    }

    static int getTurnTimer(MapScreen screen)
    {
        return screen.turnTimer;
    }

    /**
     * Starts a 30-tick wait that onTick counts down.
     */
    static void resetTurnTimer(MapScreen screen)
    {
        screen.turnTimer = 30;
    }

    static void clearPopup(MapScreen screen)
    {
        screen.showPopup = false;
    }

    static int getSelectedSlot(MapScreen screen)
    {
        return screen.selectedSlot;
    }

    static boolean isPanelOpen(MapScreen screen)
    {
        return screen.showPanel;
    }
}
