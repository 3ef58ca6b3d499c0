/*
 * Runs a three-level scrolling menu and dispatches the chosen entries. initItems must fill the
 * static row labels and group arrays first, because setMenu sizes the per-row position array from
 * them. Each frame, update turns keys and taps into a new selectedIndex, a drag scroll or the
 * start of a close. tick eases scrollPos toward scrollTarget and grows or shrinks the panel
 * (slideY, openListHeight), and paint draws the rows clipped to openListHeight and shifted up by
 * scrollPos. When a close finishes, tick opens a deeper level, sends a server request behind a
 * wait dialog, shows another screen, or goes up one level. It then reopens the panel unless busy
 * was set. startBattle separately fills the lobby with two copies of the local player and starts a
 * battle.
 */
package game0;

import javax.microedition.lcdui.Graphics;

/**
 * Scrolling menu screen with three levels, switched by menuType: 0 is the main list, 1 is a group
 * from itemGroups, 2 is a sub-list under group 0 or group personalRow. Opening and closing are
 * animated, and the chosen entry runs only once the close animation ends.
 */
public final class MainMenu extends BaseScreen {

    public static MainMenu instance;

    // Menu group / item IDs.
    private static byte communityRow;
    /**
     * Main-list row indexes that choose the action in tick(); initItems sets communityRow to
     * otherRow, and the rest keep their value until assigned.
     */
    public static byte linkRow;
    private static byte quickPlayRow;
    private static byte clanRow;
    private static byte personalRow;
    private static byte otherRow;
    /**
     * Only initItems(1) assigns it, as 6, the index of the seventh row, whose label is empty.
     */
    public static byte downloadRow;

    public static String title = "SỰ KIỆN";
    public static String label;
    public static String hint;

    /**
     * The current level, 0 to 2. Only the constructor and setMenu write it.
     */
    private static int menuType = 0;
    /**
     * The group opened from the main list. Entering level 2 keeps it, so paint and tick still know
     * the parent. Going up passes it to setMenu, which highlights that group's row again.
     */
    private static int menuGroup = 0;

    public static boolean exitRequested = false;
    public static String[] itemNames;
    /**
     * Horizontal centre of each row. Its length is the row count of the shown level, and it bounds
     * key wrapping, tap clamping and the paint loop.
     */
    private static int[] itemX;
    /**
     * Raised just before the request for the player's own profile.
     */
    public static boolean ownProfilePending = false;
    /**
     * Group rows are stored at their main-list row index (0, communityRow, personalRow). Index 6
     * holds the game-mode list, and paint reads index 7 for the level-2 list under personalRow.
     */
    public static String[][] itemGroups = new String[8][];

    // Scroll / animation state for the menu transitions.
    private int listY;
    /**
     * Current panel height during the slide. It moves between 38 when closed and listHeight when
     * fully open.
     */
    private int slideY;
    /**
     * Full panel height once open, set by layoutList.
     */
    private int listHeight;
    /**
     * Screen y of the first row; layoutList sets it.
     */
    private int listTop;
    /**
     * Number of rows shown. clampScroll and layoutList both set it, and it bounds the tap area and
     * the open clip height.
     */
    private int visibleCount;
    /**
     * Whether the running close should act on the selection (true) or go up one level (false).
     */
    private boolean selectPending;
    /**
     * While true, paint stops after the backgrounds, and the finished close does not reopen the
     * panel.
     */
    public boolean busy;
    private int scrollTarget;
    /**
     * Pixel offset the rows are drawn up by, eased toward scrollTarget.
     */
    private int scrollPos;
    /**
     * Sub-pixel remainder of the easing, in sixteenths of a pixel.
     */
    private int scrollFrac;
    private int scrollDelta;
    /**
     * Largest drag scroll. It can be negative when the rows fit, and then dragging stays at 0.
     */
    private int scrollMax;
    /**
     * Height of the clip that reveals rows, so rows show only as the panel opens. It is 0 while
     * closed.
     */
    private int openListHeight;
    private int panelWidth;
    private int dragStart;
    /**
     * Row that is highlighted and that the finished close acts on.
     */
    private int selectedIndex = 0;
    // Marquee offset (x) and direction (y) for names that are too wide.
    private Rect bounce = new Rect(0, 1);
    private boolean closing = false;
    private boolean opening = false;
    /**
     * Stays 0 until the constructor's last step, so the setMenu call in the constructor reaches
     * clampScroll with rowHeight 0.
     */
    private int rowHeight;
    private boolean dragging = false;
    private MenuItem2 menuPrev;
    private MenuItem2 menuNext;

    public MainMenu() {
        // Level state is static and outlives earlier instances, so it is reset here.
        menuType = 0;
        menuGroup = 0;

        // rowHeight is still 0 here, so clampScroll exits at once with scrollTarget 0, and
        // scrollMax counts no row height.
        setMenu(0, 0);

        MenuSelectAction selectAction = new MenuSelectAction(this);

        // menuPrev goes back up a level and menuNext exits. setMenu swaps between them as the
        // right command, by level.
        menuPrev = new MenuItem2(Strings.backLabel(), new MenuBackAction(this));
        menuNext = new MenuItem2(Strings.exitLabel(), new MenuExitAction(this));
        leftCommand = new MenuItem2(Strings.selectLabel(), selectAction);
        // The centre command runs the same select action as the left one.
        centerCommand = new MenuItem2("", selectAction);

        rightCommand = menuNext;

        PlayerData player = TerrainMidlet.myInfo;
        // Builds the avatar part groups. paint draws secondaryParts for VIP types, which are built
        // only in that case.
        player.buildPrimary();
        if (TerrainMidlet.isVip[player.typeId]) {
            player.buildSecondary();
        }

        // Makes the first ticks slide the panel open.
        opening = true;
        rowHeight = GameCanvas.isTouch ? 32 : 20;
    }

    /**
     * Both players copy the local typeId and the same five level times, so the two sides match.
     * levelTimes must hold at least five values.
     */
    public static void startBattle(byte mode, long[] hpA, long[] atkA, long[] defA, long[] levelTimes) {
        // Clears the lobby so the battle has exactly these two players.
        BattleLobby.instance.players.removeAllElements();

        PlayerData localPlayer = new PlayerData();
        localPlayer.name = "";
        localPlayer.typeId = TerrainMidlet.myInfo.typeId;
        localPlayer.time = 1L;
        localPlayer.updateLevel();
        // Fills only the level-time row for this player's typeId.
        for (int i = 0; i < 5; i++) {
            localPlayer.levelTimes[localPlayer.typeId][i] = levelTimes[i];
        }
        localPlayer.buildPrimary();
        BattleLobby.instance.players.addElement(localPlayer);

        // The opponent is built the same way as the local player, differing only in name.
        PlayerData remotePlayer = new PlayerData();
        remotePlayer.name = "Enemy";
        remotePlayer.typeId = TerrainMidlet.myInfo.typeId;
        remotePlayer.time = 1L;
        remotePlayer.updateLevel();
        for (int i = 0; i < 5; i++) {
            remotePlayer.levelTimes[remotePlayer.typeId][i] = levelTimes[i];
        }
        remotePlayer.buildPrimary();
        BattleLobby.instance.players.addElement(remotePlayer);

        // Shared cached instance instead of recreating it.
        if (GameScreen.instance == null) {
            // Reuses one GameScreen across battles.
            GameScreen.instance = new GameScreen();
        }

        // GameScreen is initialised with the given mode and stat arrays before it is shown.
        GameScreen.instance.init(mode, hpA, atkA, defA, 0L);
        GameScreen.instance.show();

        // After init, AI is enabled, actor 0 is queued and given the turn, then made
        // human-controlled with a fresh history.
        GameScreen.aiEnabled = true;
        GameScreen.unitActions.queueActor((byte) 0);

        Entities.nextTurn((byte) 0);

        Actor2 actor = Entities.actors[0];
        actor.isAi = false;
        actor.history = BattleLobby.emptySlots();

        GameScreen.endState = 0;
        // Actor 0's hp is set to 70 only after the turn setup.
        Entities.actors[0].hp = 70;
        GameScreen.currentUnit = 0;
    }

    /**
     * Sets the row count for the new level and resets row positions. For type 2, index (6 or 7)
     * only picks the itemGroups array whose length is used; menuGroup keeps the parent group, and
     * paint reads the rows from it.
     */
    private void setMenu(int type, int index) {
        if (type == 0) {
            // The main list has one row per itemNames entry.
            itemX = new int[itemNames.length];
        } else if (type == 1) {
            itemX = new int[itemGroups[index].length];
        } else if (type == 2) {
            itemX = new int[itemGroups[index].length];
        }

        // menuType changes only after itemX is sized, and later steps use the new length.
        menuType = type;

        // Every row starts centred at half the screen width. Only long main-list names are drawn
        // from another x.
        for (int i = 0; i < itemX.length; i++) {
            itemX[i] = GameCanvas.screenWidth >> 1;
        }

        // Type 0 keeps the given index selected. Going up from group 4 calls setMenu(0, 4), which
        // highlights row 4.
        if (type == 0) {
            selectedIndex = index;
            clampScroll(index, itemX.length);
            rightCommand = menuNext;
        } else if (type == 1) {
            // The main-list row index doubles as the itemGroups index, so row 0 opens
            // itemGroups[0] and row personalRow opens itemGroups[personalRow].
            menuGroup = index;
            selectedIndex = 0;
            // The range gets two extra rows, so clampScroll treats the group as two rows longer
            // than it is.
            clampScroll(0, itemX.length + 2);
            // Type 2 has no branch here. It keeps selectedIndex, scroll target and menuPrev from
            // level 1.
            rightCommand = menuPrev;
        }

        byte contentOffset = 0;
        if (GameCanvas.isTouch) {
            contentOffset = 5;
        }

        // Rows' bottom minus the usable height. For example, listTop 150, six 20-px rows,
        // screenHeight 320 and barHeight 20 give 270 - (320 - 20 - 30) = 0.
        scrollMax = (listTop + (itemX.length * rowHeight))
                - ((GameCanvas.screenHeight - BaseScreen.barHeight) - 30 - contentOffset);
    }

    /**
     * Hands the URL to the platform, then ends the MIDlet.
     */
    static void openUrl(String url) {
        TerrainMidlet.instance.platformRequest(url);
        TerrainMidlet.instance.notifyDestroyed();
    }

    private void layoutList() {
        int menuTop;
        if (GameCanvas.isTouch) {
            // On touch screens the rows start below the header text area.
            menuTop = 10 + 70 + Fonts.bodyFont.getHeight();
        } else {
            // Without touch the list starts 10 px above mid-screen.
            menuTop = (GameCanvas.screenHeight >> 1) - 10;
        }

        listTop = menuTop;
        // The panel begins 25 px above the first row.
        listY = menuTop - 25;

        // Counts how many rows fit on screen. On touch screens this is recomputed from the space
        // between menuTop and the bar.
        visibleCount = (GameCanvas.screenHeight - 20) / rowHeight;
        if (GameCanvas.isTouch) {
            int available = (GameCanvas.screenHeight - menuTop) - BaseScreen.barHeight - 10;
            visibleCount = available / rowHeight;
        }

        // Caps the number of rendered rows.
        if (visibleCount >= itemX.length) {
            visibleCount = itemX.length;
        }

        // Adds 35 px of padding to the rows. The cap is 154 px without touch, so six 20-px rows
        // give 155, which is cut to 154.
        listHeight = 35 + (visibleCount * rowHeight);
        if (listHeight > (GameCanvas.isTouch ? ((GameCanvas.screenHeight - BaseScreen.barHeight) + 15) - menuTop : 154)) {
            listHeight = GameCanvas.isTouch
                    ? ((GameCanvas.screenHeight - BaseScreen.barHeight) + 15) - menuTop
                    : 154;
        }
    }

    public static void initItems(int type) {
        // Type 0 builds six main rows. Type 1 adds a seventh, empty-label row as downloadRow. Any
        // other type keeps the previous names and row numbers.
        if (type == 0) {
            communityRow = 1;
            quickPlayRow = 2;
            clanRow = 3;
            personalRow = 4;
            otherRow = 5;
            itemNames = new String[] {
                    Strings.playLabel(),
                    Strings.communityLabel(),
                    Strings.quickPlayLabel(),
                    Strings.clanLabel(),
                    Strings.personalLabel(),
                    Strings.moreLabel()
            };
        }
        if (type == 1) {
            communityRow = 1;
            quickPlayRow = 2;
            clanRow = 3;
            personalRow = 4;
            otherRow = 5;
            downloadRow = 6;
            itemNames = new String[] {
                    Strings.playLabel(),
                    Strings.communityLabel(),
                    Strings.quickPlayLabel(),
                    Strings.clanLabel(),
                    Strings.personalLabel(),
                    Strings.moreLabel(),
                    ""
            };
        }

        // Group 0 has six entries, matching indexes 0 to 5 in tick.
        itemGroups[0] = new String[] {
                Strings.teamMatchLabel(),
                Strings.roomListLabel(),
                Strings.upgradeLabel(),
                Strings.trainingLabel(),
                Strings.equipmentLabel(),
                Strings.luckyWheelLabel()
        };
        // The personal group has seven entries, matching cases 0 to 6 in tick.
        itemGroups[personalRow] = new String[] {
                Strings.subOptionsLabel(),
                Strings.friendsLabel(),
                Strings.levelsLabel(),
                Strings.tasksLabel(),
                "BẢN THÂN",
                Strings.itemsLabel(),
                Strings.changePasswordLabel()
        };
        // Game-mode list. tick sends index - 1, so the first row sends -1, the second 0 and "1 VS
        // 1" sends 1.
        itemGroups[6] = new String[] {
                Strings.randomModeLabel(),
                Strings.soloModeLabel(),
                "1 VS 1",
                "2 VS 2",
                "3 VS 3",
                "4 VS 4",
                Strings.bossModeLabel()
        };
        // The community group has five entries, for indexes 0 to 4 in tick.
        itemGroups[communityRow] = new String[] {
                Strings.rankingLabel(),
                Strings.mailboxLabel(),
                Strings.topPlayersLabel(),
                Strings.clanRankingLabel(),
                "SU KIEN"
        };
    }

    /**
     * Computes scrollTarget so that row index is visible within a list of visibleRange rows. As a
     * side effect, it updates visibleCount.
     */
    private void clampScroll(int index, int visibleRange) {
        // Guards the division below while rowHeight is still unset in the constructor.
        if (rowHeight <= 0) {
            scrollTarget = 0;
            return;
        }

        // Available pixel height first, then divided into whole rows.
        int viewportRows = GameCanvas.isTouch
                ? (GameCanvas.screenHeight - listTop) - BaseScreen.barHeight - 10
                : GameCanvas.screenHeight - 20;
        viewportRows /= rowHeight;

        // Caps the number of rendered rows.
        if (viewportRows > 6) {
            viewportRows = 6;
        }

        // Never shows more rows than the range holds.
        if (viewportRows > visibleRange) {
            viewportRows = visibleRange;
        }

        // visibleCount also sets the tap area in update and the open clip height in tick.
        visibleCount = viewportRows;

        // The whole range fits, so there is nothing to scroll.
        if (visibleRange <= viewportRows) {
            scrollTarget = 0;
            return;
        }

        // Subtracting half the open list height keeps the selected row near the middle. With
        // rowHeight 20, index 5, 8 rows and openListHeight 0, this gives 100, then the bottom clamp
        // to 8*20 - 6*20 = 40.
        scrollTarget = (index * rowHeight) - (openListHeight / 2);

        // Touch layouts push every row but the first 10 px further.
        if (GameCanvas.isTouch && index != 0) {
            scrollTarget += 10;
        }

        int viewportHeight = viewportRows * rowHeight;
        // Clamps so the last row sits at the bottom of the viewport rather than leaving blank
        // space below it.
        if (scrollTarget > ((visibleRange * rowHeight) - viewportHeight)) {
            scrollTarget = (visibleRange * rowHeight) - viewportHeight;
        }

        if (scrollTarget < 0) {
            scrollTarget = 0;
        }
    }

    @Override
    public final void show() {
        // Sets LoginScreen.ready whenever this menu is shown.
        LoginScreen.ready = true;
        busy = false;
        // layoutList runs first, because resetView computes scrollMax from the listTop it sets.
        layoutList();
        resetView();
        super.show();
    }

    // Advances the short easing animation used by the menus.
    @Override
    public final void animateScroll() {
        if (scrollPos != scrollTarget) {
            // Moves about a quarter of the gap each frame, carrying the remainder. With frac 0 and
            // a gap of 40, the delta is 160 and the step is 10. With a gap of 1, four frames pass
            // before a 1-px step.
            scrollDelta = (scrollTarget - scrollPos) << 2;
            scrollFrac += scrollDelta;
            scrollPos += scrollFrac >> 4;
            // Keeps only the sub-pixel part for the next frame.
            scrollFrac &= 15;
        }
    }

    @Override
    public final void update() {
        // Input is ignored while the panel animates, so selectedIndex cannot change before
        // tick() acts on it.
        if (opening || closing) {
            return;
        }

        boolean selectionChanged = false;

        // Keys 2 and 8 move the selection up and down, wrapping around.
        if (GameCanvas.inputKey[2]) {
            GameCanvas.inputKey[2] = false;
            // From row 0 this sets the row count, and the decrement then lands on the last row.
            if (selectedIndex - 1 < 0) {
                selectedIndex = itemX.length;
            }
            selectedIndex--;
            selectionChanged = true;
        } else if (GameCanvas.inputKey[8]) {
            GameCanvas.inputKey[8] = false;
            selectedIndex++;
            // Past the last row, the selection wraps to row 0.
            if (selectedIndex > itemX.length - 1) {
                selectedIndex = 0;
            }
            selectionChanged = true;
        }

        // Scrolls the list when the pointer is dragged.
        if (GameCanvas.onTouch) {
            // The scroll position at the first frame of a drag is the base for the rest of that
            // drag.
            if (!dragging) {
                dragging = true;
                dragStart = scrollPos;
            }
            // Dragging upward makes pressY - yTouch positive, which scrolls down the list.
            scrollTarget = dragStart + (GameCanvas.pressY - GameCanvas.yTouch);
            if (scrollTarget > scrollMax) {
                scrollTarget = scrollMax;
            }
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
        }

        // Treats a short drag as a tap: the first tap selects a row, a second tap on it opens it.
        if (GameCanvas.onClick) {
            dragging = false;

            // A tap counts only if the finger moved less than 10 px vertically and it landed
            // inside the visible rows.
            if ((Math.abs(GameCanvas.pressY - GameCanvas.yTouch) < 10)
                    && GameCanvas.checkClick(0, listTop, GameCanvas.screenWidth, visibleCount * rowHeight)) {
                // Maps screen y to a row through the scroll. With listTop 150, scrollPos 20,
                // rowHeight 20 and yTouch 195, this gives (45 + 20) / 20 = 3.
                int touchedIndex = (GameCanvas.yTouch - listTop + scrollPos) / rowHeight;

                if (touchedIndex < 0) {
                    touchedIndex = 0;
                }

                if (touchedIndex > itemX.length - 1) {
                    touchedIndex = itemX.length - 1;
                }

                // Tapping only moves the highlight and leaves selectionChanged false, so no
                // clampScroll runs.
                if (selectedIndex != touchedIndex) {
                    selectedIndex = touchedIndex;
                } else {
                    beginSelect(true);
                }
            }
        }

        if (selectionChanged) {
            clampScroll(selectedIndex, itemX.length);
        }

        // The base class handles this frame's input before the touch state is cleared.
        super.update();

        BaseScreen.clearTouch();
    }

    @Override
    public final void paint(Graphics g) {
        Background.drawBack(g);
        Background.drawFront(g);
        Background2.draw(g);

        super.paint(g);

        // While busy, only the backgrounds and the base-class drawing appear.
        if (busy) {
            return;
        }

        // The panel is drawn from listY with the current animated height slideY.
        BaseScreen.drawPanel(g, listY, 3, slideY, null);
        Fonts.versionFont.drawString(g, "2.4.2", GameCanvas.screenWidth - 2, 2, Fonts.RIGHT);
        // Levels 1 and 2 get a header, sized for touch or key layouts.
        if ((menuType == 1) || (menuType == 2)) {
            int centerX;
            int headerY;

            if (!GameCanvas.isTouch) {
                headerY = (GameCanvas.screenHeight / 2) - 80;
                centerX = GameCanvas.screenWidth >> 1;
            } else {
                centerX = GameCanvas.screenWidth >> 1;
                headerY = Fonts.bodyFont.getHeight() + 10;
            }

            // Player summary above the first sub menu on wide screens.
            if ((menuGroup == 0) && (GameCanvas.screenWidth >= 200)) {
                int levelValue = TerrainMidlet.myInfo.levelIndex;
                int avatarX = centerX - 60;
                int avatarY = headerY - 1;

                BattleLobby.drawSprite(g, levelValue, avatarX, avatarY, 17);

                PlayerData myInfo = TerrainMidlet.myInfo;
                // VIP types use the secondary parts built in the constructor.
                ObjectGroup avatarGroup = TerrainMidlet.isVip[myInfo.typeId] ? myInfo.secondaryParts : myInfo.primaryParts;
                // Alternates between frames 4 and 5: tick remainders 0 to 2 give 4, and 3 and 4
                // give 5.
                int animFrame = (GameCanvas.gameTick % 5) <= 2 ? 4 : 5;
                Actor2.drawItem(g, myInfo.typeId, animFrame, centerX - 60, headerY + 40, 0, avatarGroup);

                Fonts.bodyFont.drawString(
                        g,
                        Strings.playerLabel() + ": "
                                + TerrainMidlet.myInfo.name + "-Level: "
                                + TerrainMidlet.myInfo.time,
                        centerX - 40,
                        headerY - 6,
                        Fonts.LEFT);

                g.drawImage(GameScreen.quanHamImage, centerX - 40, headerY + 9, 0);
                Fonts.bodyFont.drawString(g, String.valueOf(myInfo.index), centerX - 20, headerY + 14, Fonts.LEFT);

                Fonts.bodyFont.drawString(g,
                        myInfo.gold + Strings.goldUnit()
                                + " - " + myInfo.cost + " "
                                + Strings.costUnit(),
                        centerX - 40, headerY + 28, Fonts.LEFT);
            }

            if (!GameCanvas.isTouch) {
                // Without touch the group name is the title. At level 2 this is still the parent
                // group's name.
                Fonts.listFont.drawString(g, itemNames[menuGroup], GameCanvas.screenWidth >> 1, 5, Fonts.CENTER);
            }
        }

        panelWidth = 152;
        // Centres the fixed 152-px panel. On a 240-px screen menuLeft is 120 - 76 = 44.
        int menuLeft = (GameCanvas.screenWidth / 2) - (panelWidth / 2);
        // Reveals rows only inside the panel's 5-px margins, and only as tall as openListHeight.
        g.setClip(menuLeft + 5, listTop, panelWidth - 10, openListHeight);
        // Everything after this is drawn scrolled up by scrollPos, so row y values stay in list
        // space.
        g.translate(0, -scrollPos);

        byte rowYOffset = 0;
        if (GameCanvas.isTouch) {
            rowYOffset = 5;
        }

        // The highlight is hidden while the panel closes.
        if (!closing) {
            // Highlight bar with arrows on both sides of the selected row.
            g.setColor(0x337DFF);
            g.fillRect(menuLeft, (listTop + (selectedIndex * rowHeight)) + rowYOffset, panelWidth, 22);

            int arrowY = (listTop + (selectedIndex * rowHeight)) + rowYOffset;
            g.drawImage(GameScreen.arrowMenuIcon, menuLeft, arrowY, 0);
            // The second arrow is drawn rotated 180 degrees with its right edge on the panel's
            // right side (anchor RIGHT | TOP).
            g.drawRegion(GameScreen.arrowMenuIcon, 0, 0, 14, 21, 3, menuLeft + panelWidth, arrowY, 24);
        }

        for (int i = 0; i < itemX.length; i++) {
            // Names wider than 85 pixels scroll back and forth.
            if (menuType == 0) {
                String name = itemNames[i];
                int nameWidth = Fonts.measureFont.stringWidth(name);

                final int MAX_MARQUEE_WIDTH = 85;
                final int MARQUEE_SPEED = 1;
                final int MARQUEE_PADDING = 5;

                if (nameWidth > MAX_MARQUEE_WIDTH) {
                    // One bounce is shared by every wide row, so it moves once per wide row each
                    // paint. For width 100 it runs left until x reaches -16, then right until it
                    // reaches 6.
                    bounce.x += bounce.y * MARQUEE_SPEED;

                    if (bounce.y == -1 && Math.abs(bounce.x) > (nameWidth - MAX_MARQUEE_WIDTH)) {
                        bounce.y = -bounce.y;
                    }
                    if (bounce.y == 1 && bounce.x > MARQUEE_PADDING) {
                        bounce.y = -bounce.y;
                    }
                }

                // Wide names are left-aligned at the marquee offset. Others are centred at itemX.
                Fonts.listFont.drawString(
                        g,
                        itemNames[i],
                        nameWidth > MAX_MARQUEE_WIDTH ? bounce.x + (menuLeft + 8) : itemX[i],
                        listTop + (rowHeight * i) + rowYOffset,
                        nameWidth > MAX_MARQUEE_WIDTH ? Fonts.LEFT : Fonts.CENTER);

            } else {
                if (menuType == 1) {
                    Fonts.listFont.drawString(g, itemGroups[menuGroup][i], itemX[i],
                            listTop + (rowHeight * i) + rowYOffset, Fonts.CENTER);
                } else {
                    if (menuType == 2) {
                        // Level 2 under group 0 reads the mode list, matching the itemGroups[6]
                        // length that setMenu used.
                        if (menuGroup == 0) {
                            Fonts.listFont.drawString(g, itemGroups[6][i], itemX[i],
                                    listTop + (rowHeight * i) + rowYOffset, Fonts.CENTER);
                        }

                        // Under personalRow it reads itemGroups[7], matching setMenu(2, 7).
                        if (menuGroup == personalRow) {
                            Fonts.listFont.drawString(g, itemGroups[7][i], itemX[i],
                                    listTop + (rowHeight * i) + rowYOffset, Fonts.CENTER);
                        }
                    }
                }
            }
        }

        // The notice is drawn while a nonzero deadline is set, still in the scrolled space.
        if (TerrainMidlet.myInfo.deadline != 0) {
            BaseScreen.drawNotice(g);
        }

        // Restores the translated coordinate space.
        g.translate(0, scrollPos);
    }

    @Override
    public final void tick() {
        // Advances the shared game tick by 3 each frame.
        GameState.tick += 3;
        GameScreen.particles.updateEffects();

        animateScroll();
        Background2.update();
        Background2.animate();

        // Opening grows slideY by a quarter of listHeight per frame from 50. With listHeight 155
        // that is 50, 88, 126, then 164, which stops at 155. openListHeight
        // follows 30 px behind and is capped at the rows' height.
        if (opening) {
            // Uses the same six-row cap as clampScroll, so the open clip matches the visible rows.
            if (visibleCount > 6) {
                visibleCount = 6;
            }

            int targetHeight = visibleCount * rowHeight;

            slideY += listHeight / 4;
            openListHeight = slideY - 30;

            if (openListHeight > targetHeight) {
                openListHeight = targetHeight;
            }

            if (slideY > listHeight) {
                slideY = listHeight;
                openListHeight = targetHeight;
                opening = false;
            }
        }

        if (closing) {
            // Shrinks by a quarter of listHeight each frame. With 154: slideY goes 116, 78, 40,
            // then stops at 38. openListHeight goes 86, 48, then 0 once it falls below 40.
            slideY -= listHeight / 4;
            openListHeight = slideY - 30;

            if (openListHeight < 40) {
                openListHeight = 0;
            }

            if (slideY < 38) {
                slideY = 38;
                openListHeight = 0;

                // Once the panel is closed, either run the chosen entry or go up one level.
                if (selectPending) {
                    // Acts on the level and row that were current when the close started.
                    int type = menuType;
                    int index = selectedIndex;

                    // Row checks run in order, so if two row numbers are equal the earlier branch
                    // wins.
                    if (type == 0) {
                        // Row 0 and communityRow open the group stored at their own row index.
                        if (index == 0 || index == communityRow) {
                            busy = false;
                            setMenu(1, index);
                        } else if (index == quickPlayRow) {
                            // Setting busy keeps the panel closed while the server reply is
                            // awaited.
                            busy = true;
                            ChatManager.getInstance().requestQuickPlay((byte) 0, "");
                            GameCanvas.sendDialogWaiting(Strings.pleaseWait());
                        } else if (index == downloadRow) {
                            LoadingScreen.instance.show();
                        } else if (index == linkRow) {
                            busy = true;
                            GameCanvas.sendYesNo(Strings.confirmPrompt(), new OpenLabelUrlAction(this));
                        } else if (index == clanRow) {
                            busy = true;
                            PlayerData myInfo = TerrainMidlet.myInfo;
                            // A positive code requests clan data; otherwise only an information
                            // dialog is shown.
                            if (myInfo.code > 0) {
                                ChatManager.getInstance().requestClan(myInfo.code);
                                LevelListScreen.loaded = true;
                            } else {
                                GameCanvas.sendDialog("Vui lòng lên trang chủ portal.example - Bản Thân - Biệt Đội để tham gia");
                            }
                        } else if (index == personalRow) {
                            setMenu(1, index);
                        } else if (index == otherRow) {
                            // The options screen is created once and then reused.
                            busy = true;
                            if (OptionsScreen.instance == null) {
                                OptionsScreen.instance = new OptionsScreen();
                            }
                            OptionsScreen.instance.show();
                        }
                    }

                    else if (type == 1) {
                        // busy is set up front. Only the branch that opens level 2 clears it, so
                        // only that branch reopens the panel.
                        if (menuGroup == 0) {
                            busy = true;
                            if (index == 0) {
                                busy = false;
                                // The mode list sets the row count, and menuGroup stays 0 for
                                // paint and tick.
                                setMenu(2, 6);
                            } else if (index == 1) {
                                ChatManager.getInstance().requestRoomList();
                                GameCanvas.sendDialogWaiting(Strings.pleaseWait());
                            } else if (index == 2) {
                                UpgradeScreen.instance.show(this);
                            } else if (index == 3) {
                                busy = true;
                                exitRequested = true;
                                // The battle start that answers is then read as a practice one.
                                GameScreen.practiceMode = true;
                                ChatManager.getInstance().requestTraining();
                                GameCanvas.sendDialog(Strings.pleaseWait());
                            } else if (index == 4) {
                                busy = true;
                                // An existing equipment screen is reopened directly. Otherwise its
                                // data is requested from the server.
                                if (EquipmentScreen.instance != null) {
                                    EquipmentScreen.instance.open();
                                    EquipmentScreen.instance.show(this);
                                } else {
                                    ChatManager.getInstance().requestData((byte) 6, (byte) 0);
                                }
                            } else if (index == 5) {
                                if (SpinWheelScreen.instance == null) {
                                    SpinWheelScreen.instance = new SpinWheelScreen();
                                }
                                SpinWheelScreen.instance.show(MainMenu.instance);
                            }
                        } else if (menuGroup == personalRow) {
                            busy = true;
                            switch (index) {
                                case 0:
                                    busy = false;
                                    // The level-2 row count comes from itemGroups[7], and
                                    // menuGroup stays personalRow.
                                    setMenu(2, 7);
                                    break;
                                case 1:
                                    ChatManager.getInstance().requestFriends();
                                    GameCanvas.sendDialogWaiting(Strings.pleaseWait());
                                    break;
                                case 2:
                                    // loaded is cleared before the level list is requested.
                                    LevelListScreen.loaded = false;
                                    GameCanvas.sendDialog(Strings.pleaseWait());
                                    ChatManager.getInstance().requestLevels((byte) 0);
                                    break;
                                case 3:
                                    // The task screen is created before its data request goes out.
                                    if (TaskScreen.instance == null) {
                                        TaskScreen.instance = new TaskScreen();
                                    }
                                    ChatManager.getInstance().requestTasks((byte) 0, (byte) -1);
                                    GameCanvas.sendDialog(Strings.pleaseWait());
                                    break;
                                case 4:
                                    ownProfilePending = true;
                                    ChatManager.getInstance().requestProfile(TerrainMidlet.myInfo.activeLevel);
                                    GameCanvas.sendDialog(Strings.pleaseWait());
                                    break;
                                case 5:
                                    ItemListScreen3.instance.show(this);
                                    break;
                                // Password change: values receives the three answers, and options
                                // holds the three prompts. The form opens on the first prompt, and
                                // inputSystem is pointed at it so it receives input.
                                case 6: {
                                    // Opens a three-field input form.
                                    String[] values = new String[3];
                                    final String[] options = { Strings.oldPasswordPrompt(), Strings.newPasswordPrompt(),
                                            Strings.confirmPasswordPrompt(), };
                                    ConfirmInputCommand onAccept = new ConfirmInputCommand(this, values, options);

                                    GameCanvas.fromInput.open(options[0], onAccept, new CancelInputCommand(this), 2);
                                    GameCanvas.inputSystem = GameCanvas.fromInput;
                                    break;
                                }
                            }
                        } else if (type == communityRow) {
                            // Reached at level 1 when the group is neither 0 nor personalRow, as
                            // long as type equals communityRow (1 after initItems).
                            busy = true;
                            if (index == 0) {
                                busy = true;
                                if (ShopScreen2.instance == null) {
                                    ShopScreen2.instance = new ShopScreen2();
                                }
                                // The shop's counts are reset before it is shown.
                                ShopScreen2.resetCounts();
                                ShopScreen2.instance.show(this);
                            } else if (index == 1) {
                                busy = true;
                                ChatManager.getInstance().requestMailbox();
                                GameCanvas.sendDialog(Strings.pleaseWait());
                            } else if (index == 2) {
                                busy = true;
                                // The third and fifth entries both request a board, with kind 0
                                // and kind 3.
                                ChatManager.getInstance().requestBoard((byte) 0, (byte) -1, -1L, -1L);
                                GameCanvas.sendDialog(Strings.pleaseWait());
                            } else if (index == 3) {
                                busy = true;
                                ChatManager.getInstance().requestClanRanking((byte) 0, (byte) -1, (byte) -1);
                                GameCanvas.sendDialog(Strings.pleaseWait());
                            } else if (index == 4) {
                                busy = true;
                                ChatManager.getInstance().requestBoard((byte) 3, (byte) -1, -1L, -1L);
                                GameCanvas.sendDialog(Strings.pleaseWait());
                            }
                        }
                    }

                    else if (type == 2) {
                        // At level 2 the panel stays closed after a request.
                        busy = true;
                        if (menuGroup == 0) {
                            // Sends the mode as row - 1. For example, "2 VS 2" at row 3 sends 2.
                            ChatManager.getInstance().requestTeamMatch((byte) (index - 1));
                            GameCanvas.sendDialogWaiting(Strings.pleaseWait());
                        } else {
                            if (menuGroup == personalRow) {
                                // Under personalRow the row index is sent as is.
                                ChatManager.getInstance().requestTopList((byte) selectedIndex, 0);
                            }
                        }
                    }
                } else {
                    // Goes up one level; level 0 stays at 0. From level 2 this is setMenu(1,
                    // menuGroup), which reopens the parent group at row 0.
                    int previousType = menuType - 1;
                    setMenu(previousType < 0 ? 0 : previousType, menuGroup);
                }

                // Re-lays the panel because the row count may have changed.
                layoutList();
                closing = false;
                // Only a non-busy result reopens the panel.
                if (!busy) {
                    opening = true;
                }
            }
        }
    }

    /**
     * Only starts the close animation; the action itself runs in tick() once the panel is shut.
     */
    public final void beginSelect(boolean runEntry) {
        // Clearing busy here lets a close that only changes level reopen the panel.
        busy = false;
        closing = true;
        selectPending = runEntry;
    }

    public final void resetView() {
        busy = false;
        opening = true;
        // The panel starts 50 px tall, the first value of the opening slide in tick.
        slideY = 50;

        byte contentExtraOffset = 0;

        if (GameCanvas.isTouch) {
            contentExtraOffset = 5;
        }

        // Same formula as in setMenu, using the listTop that layoutList has already set.
        scrollMax = (listTop + (itemX.length * rowHeight))
                - ((GameCanvas.screenHeight - BaseScreen.barHeight) - 30 - contentExtraOffset);
    }

    protected final void onBack() {
        // Closes without acting on the selection, so the finished close goes up one level.
        beginSelect(false);
    }

    public final void openHelp() {
        // The help screen is created once, then shown with this menu as its parent.
        if (QuestScreen.instance == null) {
            QuestScreen.instance = new QuestScreen();
        }
        QuestScreen.instance.show(this);
    }
}
