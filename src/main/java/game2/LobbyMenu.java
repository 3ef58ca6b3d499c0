/*
 * Runs the lobby's scrolling menu, with three list levels. Level 0 shows the top-level itemLabels.
 * Level 1 shows the group in itemLabelGroups picked by menuKind. Level 2 shows group 6 or 7.
 * Static labels, positions and level state are shared by every use of the class; initLabels must
 * fill itemLabels before the constructor runs, because the constructor calls setLevels, which
 * reads its length. Key and touch input move the selection and scroll target, and onScrollStep
 * eases scrollPos toward that target. onTick grows and shrinks the panel; when a close finishes,
 * it either acts on the selected entry or steps back one level, then reopens unless another screen
 * or a server request has taken over.
 */
package game2;

import javax.microedition.lcdui.q;

public final class LobbyMenu extends GameScreen {
    /**
     * Shared handle that other screens pass to onEnter, as the lucky-wheel branch does.
     */
    public static LobbyMenu instance;
    /**
     * Top-level row that opens its own submenu, like row 0; initLabels sets it to 1.
     */
    private static byte battleIndex;
    /**
     * Top-level row that asks for confirmation before running ExecuteAction; initLabels never sets
     * it, so it keeps whatever value other code gives it.
     */
    public static byte dialogIndex;
    private static byte shopIndex;
    private static byte friendIndex;
    private static byte guideIndex;
    private static byte eventIndex;
    /**
     * Top-level row that runs MessageScreen; like dialogIndex, initLabels leaves it untouched.
     */
    public static byte rankIndex;
    public static String title = "S\u1ef0 KI\u1ec6N";
    public static String headerText;
    public static String footerText;
    /**
     * Current list level: 0 top, 1 submenu, 2 third list; paint and onTick branch on it.
     */
    private static int menuState;
    /**
     * Which top-level row the open submenu belongs to; it also indexes itemLabelGroups at level 1.
     */
    private static int menuKind;
    /**
     * Set just before friend rooms are requested from the submenu.
     */
    public static boolean restricted;
    public static String[] itemLabels;
    /**
     * Drawing x of each row's label; setLevels sizes it to the current list, so its length is the
     * row count everywhere.
     */
    private static int[] itemPositions;
    public static boolean flagR;
    /**
     * Eight label groups, indexed by top-level row, with 6 and 7 holding the level-2 lists.
     */
    public static String[][] itemLabelGroups;
    private int panelY;
    private int panelHeight;
    private int listHeight;
    private int listTop;
    private int visibleCount;
    /**
     * True when the close in progress should act on the selection; false means step back a level.
     */
    private boolean pendingAction;
    /**
     * Set when a selection hands control to a request or another screen; it stops paint after the
     * frame and keeps onTick from reopening the panel.
     */
    public boolean transitioning;
    /**
     * Scroll offset in pixels that scrollPos eases toward; clampScroll and touch drags set it.
     */
    private int scrollTarget;
    private int scrollPos;
    /**
     * Sub-pixel remainder of the scroll easing, kept in its low 4 bits.
     */
    private int scrollFraction;
    private int scrollVelocity;
    /**
     * Largest scroll offset a touch drag may reach; setLevels and startOpening compute it.
     */
    private int scrollMax;
    /**
     * Visible height of the list area; it grows and shrinks with the panel animation.
     */
    private int scrollRange;
    private int itemWidth;
    private int dragStartScroll = 0;
    private boolean dragging = false;
    private int selectedIndex = 0;
    /**
     * Marquee state for wide labels: x is added to the label's drawing position and y, +1 or -1,
     * is added to x on each step.
     */
    private Slot scrollSpring = new Slot(0, 1);
    private boolean closing = false;
    private boolean opening = false;
    /**
     * Pixel height of one row: 32 on touch screens, 20 otherwise; clampScroll guards against zero.
     */
    private int rowHeight;
    private MenuItem primaryButton;
    private MenuItem secondaryButton;
    
    /**
     * Starts at the top level with row 0, on the back button, and resets the local player's info;
     * a player whose slot is marked VIP in isVip is refreshed as well.
     */
    public LobbyMenu() {
        MenuHandler menuHandler;
        LobbyMenu.menuState = 0;
        LobbyMenu.menuKind = 0;
        this.setLevels(0, 0);
        menuHandler = new MenuHandler(this);
        this.primaryButton = new MenuItem(Strings.labelStart(), new HomeAction(this));
        this.secondaryButton = new MenuItem(Strings.labelExit(), new BackAction(this));
        this.enterItem = new MenuItem(Strings.labelPlay(), menuHandler);
        this.flushItem = new MenuItem("", menuHandler);
        this.currentItem = this.secondaryButton;
        PlayerInfo myInfo = TerrainMidlet.myInfo;
        myInfo.reset();
        if (TerrainMidlet.isVip[myInfo.slot]) {
            myInfo.refresh();
        }
        this.active = true;
        this.rowHeight = GameCanvas.isTouch ? 32 : 20;
    }
    
    /**
     * Sets up a spectated battle. A nameless player and one named "Enemy" are built in the local
     * player's slot, each taking its first five stats from array4, and they replace the
     * character-select player list. The battle screen is created if needed and started in
     * spectating mode, with player 0 marked non-local and given 70 hp. b and the first three
     * arrays go straight to initLevel.
     */
    public static void startBattle(final byte b, final long[] array, final long[] array2, final long[] array3, final long[] array4) {
        CharacterSelectScreen.instance.players.removeAllElements();
        final PlayerInfo instance = new PlayerInfo();
        instance.name = "";
        instance.slot = TerrainMidlet.myInfo.slot;
        instance.level = 1L;
        instance.init();
        for (int i = 0; i < 5; ++i) {
            instance.stats[instance.slot][i] = array4[i];
        }
        instance.reset();
        CharacterSelectScreen.instance.players.addElement(instance);
        final PlayerInfo enemy = new PlayerInfo();
        enemy.name = "Enemy";
        enemy.slot = TerrainMidlet.myInfo.slot;
        enemy.level = 1L;
        enemy.init();
        for (int j = 0; j < 5; ++j) {
            enemy.stats[enemy.slot][j] = array4[j];
        }
        enemy.reset();
        CharacterSelectScreen.instance.players.addElement(enemy);
        if (BattleScreen.instance == null) {
            BattleScreen.instance = new BattleScreen();
        }
        BattleScreen.instance.initLevel(b, array, array2, array3, 0L);
        BattleScreen.instance.start();
        BattleScreen.spectating = true;
        BattleScreen.selector.select(0);
        PlayerData.prepare((byte)0);
        final Unit unit = PlayerData.players[0];
        unit.isLocal = false;
        unit.trail = CharacterSelectScreen.newSlotArray();
        BattleScreen.phase = 0;
        PlayerData.players[0].hp = 70;
        BattleScreen.playerIndex = 0;
    }
    
    /**
     * Switches to list level n. For levels 1 and 2, n2 picks the label group that sizes
     * itemPositions. Level 0 selects row n2, so stepping back from a submenu reselects its parent
     * row. Level 1 records n2 as menuKind and selects row 0. Level 2 leaves the selection,
     * menuKind and scroll target as they are.
     */
    private void setLevels(final int n, final int n2) {
        if (n == 0) {
            LobbyMenu.itemPositions = new int[LobbyMenu.itemLabels.length];
        }
        else if (n == 1) {
            LobbyMenu.itemPositions = new int[LobbyMenu.itemLabelGroups[n2].length];
        }
        else if (n == 2) {
            LobbyMenu.itemPositions = new int[LobbyMenu.itemLabelGroups[n2].length];
        }
        LobbyMenu.menuState = n;
        int i = 0;
        int[] itemPositions;
        while (true) {
            itemPositions = LobbyMenu.itemPositions;
            if (i >= itemPositions.length) {
                break;
            }
            // Every label starts centred on the screen; paint uses centre alignment for these
            // positions.
            itemPositions[i] = GameCanvas.wdith >> 1;
            ++i;
        }
        if (n == 0) {
            this.selectedIndex = n2;
            this.clampScroll(n2, itemPositions.length);
            this.currentItem = this.secondaryButton;
        }
        else if (n == 1) {
            LobbyMenu.menuKind = n2;
            this.selectedIndex = 0;
            // Two extra rows are counted here, which lets the centring scroll a submenu two rows
            // further down than its row count alone would allow.
            this.clampScroll(0, itemPositions.length + 2);
            this.currentItem = this.primaryButton;
        }
        byte b;
        if (GameCanvas.isTouch) {
            b = 5;
        }
        else {
            b = 0;
        }
        // Drag limit: list bottom minus usable screen height. Example on touch: listTop 100, 6
        // rows of 32, height 320 and bottom bar 40 give 100 + 192 - (320 - 40 - 30 - 5) = 47. A
        // negative result leaves 0 as the only offset a drag can reach.
        this.scrollMax = this.listTop + LobbyMenu.itemPositions.length * this.rowHeight - (GameCanvas.hieght - GameScreen.bottomBarHeight - 30 - b);
    }
    
    /**
     * Asks the MIDP platform to handle the request string, then tells the platform the MIDlet has
     * ended.
     */
    static void openUrl(final String s) {
        TerrainMidlet.midlet.platformRequest(s);
        TerrainMidlet.midlet.notifyDestroyed();
    }
    
    /**
     * Places the list for the current screen and row count. On touch screens the list starts below
     * the header font, otherwise at mid-height less 10; the frame starts 25 px higher. The panel's
     * full height is visible rows times rowHeight plus 35, capped by the free screen height.
     * Example, non-touch: canvasExtent 200 gives 180 / 20 = 9 rows, capped to 6 rows, so 155,
     * capped to 154.
     */
    private void layoutList() {
        int listTop;
        if (GameCanvas.isTouch) {
            listTop = Fonts.headerFont.getHeight() + 80;
        }
        else {
            listTop = (GameCanvas.hieght >> 1) - 10;
        }
        this.panelY = (this.listTop = listTop) - 25;
        this.visibleCount = (GameCanvas.canvasExtent - 20) / this.rowHeight;
        if (GameCanvas.isTouch) {
            this.visibleCount = (GameCanvas.hieght - this.listTop - GameScreen.bottomBarHeight - 10) / this.rowHeight;
        }
        if (this.visibleCount >= LobbyMenu.itemPositions.length) {
            this.visibleCount = LobbyMenu.itemPositions.length;
        }
        this.listHeight = this.visibleCount * this.rowHeight + 35;
        if (this.listHeight > (GameCanvas.isTouch ? (GameCanvas.hieght - GameScreen.bottomBarHeight + 15 - this.listTop) : 154)) {
            this.listHeight = (GameCanvas.isTouch ? (GameCanvas.hieght - GameScreen.bottomBarHeight + 15 - this.listTop) : 154);
        }
    }
    
    /**
     * Fills the top-level labels and four label groups. Both supported values of n give the same
     * six rows with the same indices. Group 0 is the play submenu, guideIndex and battleIndex hold
     * the other submenus, and group 6 lists the room sizes used at level 2.
     */
    public static void initLabels(final int n) {
        if (n == 0) {
            LobbyMenu.battleIndex = 1;
            LobbyMenu.shopIndex = 2;
            LobbyMenu.friendIndex = 3;
            LobbyMenu.guideIndex = 4;
            LobbyMenu.eventIndex = 5;
            LobbyMenu.itemLabels = new String[] { Strings.menuPlay(), Strings.menuBattle(), Strings.menuShop(), Strings.menuFriends(), Strings.menuGuide(), Strings.menuEvent() };
        }
        if (n == 1) {
            LobbyMenu.battleIndex = 1;
            LobbyMenu.shopIndex = 2;
            LobbyMenu.friendIndex = 3;
            LobbyMenu.guideIndex = 4;
            LobbyMenu.eventIndex = 5;
            LobbyMenu.itemLabels = new String[] { Strings.menuPlay(), Strings.menuBattle(), Strings.menuShop(), Strings.menuFriends(), Strings.menuGuide(), Strings.menuEvent() };
        }
        LobbyMenu.itemLabelGroups[0] = new String[] { Strings.playRoomModes(), Strings.playQuickJoin(), Strings.playSlotSelect(), Strings.playFriendRooms(), Strings.playSlotMenu(), Strings.playLuckyWheel() };
        LobbyMenu.itemLabelGroups[LobbyMenu.guideIndex] = new String[] { Strings.guideTopLists(), Strings.guideProfile(), Strings.guideMissions(), Strings.guideQuests(), "B\u1ea2N TH\u00c2N", Strings.guidePetStore(), Strings.guideAccountInput() };
        // Room-list entry i is sent to the server as room type i - 1 when selected at level 2.
        LobbyMenu.itemLabelGroups[6] = new String[] { Strings.roomsAll(), Strings.roomsDefault(), "1 VS 1", "2 VS 2", "3 VS 3", "4 VS 4", Strings.roomsOther() };
        LobbyMenu.itemLabelGroups[LobbyMenu.battleIndex] = new String[] { Strings.battleUnitShop(), Strings.battleEquipment(), Strings.battleShopCategory(), Strings.battleSpecialItems(), "SU KIEN" };
    }
    
    /**
     * Sets scrollTarget so that row n sits mid-list among n2 rows. It shows at most 6 rows and
     * clamps the target between 0 and the offset that puts the last row at the bottom. Example:
     * rowHeight 20, 10 rows, 6 visible, scrollRange 120. Row 7 gives 140 - 60 = 80, which is
     * exactly the 200 - 120 limit. Row 2 gives -20, clamped to 0.
     */
    private void clampScroll(final int n, final int n2) {
        if (this.rowHeight <= 0) {
            this.scrollTarget = 0;
            return;
        }
        int visibleCount;
        if (GameCanvas.isTouch) {
            visibleCount = (GameCanvas.hieght - this.listTop - GameScreen.bottomBarHeight - 10) / this.rowHeight;
        }
        else {
            visibleCount = (GameCanvas.canvasExtent - 20) / this.rowHeight;
        }
        if (visibleCount > 6) {
            visibleCount = 6;
        }
        if (visibleCount > n2) {
            visibleCount = n2;
        }
        this.visibleCount = visibleCount;
        if (n2 <= visibleCount) {
            this.scrollTarget = 0;
            return;
        }
        this.scrollTarget = n * this.rowHeight - this.scrollRange / 2;
        if (GameCanvas.isTouch && n != 0) {
            this.scrollTarget += 10;
        }
        final int n3 = visibleCount * this.rowHeight;
        if (this.scrollTarget > n2 * this.rowHeight - n3) {
            this.scrollTarget = n2 * this.rowHeight - n3;
        }
        if (this.scrollTarget < 0) {
            this.scrollTarget = 0;
        }
    }
    
    @Override
    public final void onShow() {
        LoginScreen.homeActive = true;
        this.transitioning = false;
        this.layoutList();
        this.startOpening();
        super.onShow();
    }
    
    @Override
    public final void onScrollStep() {
        // Eases the scroll position toward its target in 1/16 fixed-point steps.
        if (this.scrollPos != this.scrollTarget) {
            this.scrollFraction += (this.scrollVelocity = this.scrollTarget - this.scrollPos << 2);
            this.scrollPos += this.scrollFraction >> 4;
            this.scrollFraction &= 0xF;
        }
    }
    
    @Override
    public final void onKeyInput() {
        if (this.opening || this.closing) {
            return;
        }
        int n = 0;
        if (GameCanvas.inputKey[2]) {
            GameCanvas.inputKey[2] = true;
            // Moving up from row 0 wraps to the last row.
            this.selectedIndex = ((this.selectedIndex - 1 < 0) ? LobbyMenu.itemPositions.length : this.selectedIndex) - 1;
            n = 1;
        }
        else if (GameCanvas.inputKey[8]) {
            GameCanvas.inputKey[8] = false;
            // Moving down past the last row wraps to 0. Example with 6 rows: 5 + 1 = 6 > 5, so 6 -
            // 6 = 0.
            this.selectedIndex = this.selectedIndex + 1 - ((this.selectedIndex + 1 > LobbyMenu.itemPositions.length - 1) ? LobbyMenu.itemPositions.length : 0);
            n = 1;
        }
        if (GameCanvas.onTouch) {
            // scrollPos is saved once per drag; the target is then that saved offset plus the
            // touch delta, clamped to [0, scrollMax].
            if (!this.dragging) {
                this.dragStartScroll = this.scrollPos;
                this.dragging = true;
            }
            this.scrollTarget = this.dragStartScroll + GameCanvas.xTouch - GameCanvas.yTouch;
            if (this.scrollTarget > this.scrollMax) {
                this.scrollTarget = this.scrollMax;
            }
            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }
        }
        // A click first ends any drag, then maps the touch y through the current scroll to a row,
        // clamped to the list.
        int selectedIndex = 0;
        if (GameCanvas.onClick) {
            this.dragging = false;
            if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10 && GameCanvas.checkClick(0, this.listTop, GameCanvas.wdith, this.visibleCount * this.rowHeight)) {
                if ((selectedIndex = (GameCanvas.yTouch - this.listTop + this.scrollPos) / this.rowHeight) < 0) {
                    selectedIndex = 0;
                }
                if (selectedIndex > LobbyMenu.itemPositions.length - 1) {
                    selectedIndex = LobbyMenu.itemPositions.length - 1;
                }
                // The first tap on a row selects it; tapping the already-selected row closes the
                // panel with a pending action, which runs that row.
                if (this.selectedIndex != selectedIndex) {
                    this.selectedIndex = selectedIndex;
                }
                else {
                    this.requestClose(true);
                }
            }
        }
        // The list is recentred only after key navigation; after touch input the scroll stays
        // where the finger left it.
        if (n != 0) {
            this.clampScroll(this.selectedIndex, LobbyMenu.itemPositions.length);
        }
        super.onKeyInput();
        // Input is cleared after the base class has seen it, so the same press is not handled
        // again on the next frame.
        GameScreen.flushInput();
    }
    
    @Override
    public final void paint(final q g) {
        Background.drawFar(g);
        Background.drawNear(g);
        EffectManager.draw(g);
        super.paint(g);
        if (this.transitioning) {
            return;
        }
        GameScreen.drawFrame(g, this.panelY, 3, this.panelHeight, null);
        Fonts.versionFont.drawString(g, "2.4.2", GameCanvas.wdith - 2, 2, 1);
        // Submenus and the third list show a header. In the play submenu on screens at least 200
        // px wide, this header holds the player's rank, animated avatar, name, level, money, gold
        // and gems.
        if (LobbyMenu.menuState == 1 || LobbyMenu.menuState == 2) {
            int n;
            int n2;
            if (!GameCanvas.isTouch) {
                n2 = GameCanvas.hieght / 2 - 80;
                n = GameCanvas.wdith >> 1;
            }
            else {
                n = GameCanvas.wdith >> 1;
                n2 = Fonts.headerFont.getHeight() + 10;
            }
            if (LobbyMenu.menuKind == 0 && GameCanvas.wdith >= 200) {
                CharacterSelectScreen.drawRank(g, TerrainMidlet.myInfo.rank, n - 60, n2 - 1, 17);
                final PlayerInfo myInfo = TerrainMidlet.myInfo;
                CharacterSkin skin;
                if (TerrainMidlet.isVip[myInfo.slot]) {
                    skin = myInfo.vipSkin;
                }
                else {
                    skin = myInfo.skin;
                }
                // The avatar alternates frames: ticks with gameTick % 5 of 0–2 use frame 4, 3–4
                // use frame 5. VIP players are drawn with their VIP skin.
                Unit.drawType(g, myInfo.slot, (GameCanvas.gameTick % 5 <= 2) ? 4 : 5, n - 60, n2 + 40, 0, skin);
                Fonts.headerFont.drawString(g, Strings.playerLabel() + ": " + TerrainMidlet.myInfo.name + "-Level: " + TerrainMidlet.myInfo.level, n - 40, n2 - 6, 0);
                g.d(GameScreen.levelIcon, n - 40, n2 + 9, 0);
                Fonts.headerFont.drawString(g, String.valueOf(myInfo.money), n - 20, n2 + 14, 0);
                Fonts.headerFont.drawString(g, TerrainMidlet.myInfo.gold + Strings.goldUnit() + " - " + TerrainMidlet.myInfo.gems + " " + Strings.gemUnit(), n - 40, n2 + 28, 0);
            }
            if (!GameCanvas.isTouch) {
                Fonts.menuFont.drawString(g, LobbyMenu.itemLabels[LobbyMenu.menuKind], GameCanvas.wdith >> 1, 5, 2);
            }
        }
        this.itemWidth = 152;
        g.t(GameCanvas.wdith / 2 - 71, this.listTop, 142, this.scrollRange);
        final int scrollPos = this.scrollPos;
        // w is called here with -scrollPos and again with +scrollPos at the end of paint; the pair
        // brackets all list drawing and must stay balanced.
        g.w(0, -scrollPos);
        byte b;
        if (GameCanvas.isTouch) {
            b = 5;
        }
        else {
            b = 0;
        }
        // The selection bar is hidden while the panel closes, so no row looks selected while it
        // shrinks.
        if (!this.closing) {
            g.u(3374591);
            g.l(GameCanvas.wdith / 2 - 76, this.listTop + this.selectedIndex * this.rowHeight + b, this.itemWidth, 22);
            g.d(BattleScreen.arrowMenuImage, GameCanvas.wdith / 2 - 76, this.listTop + this.selectedIndex * this.rowHeight + b, 0);
            g.g(BattleScreen.arrowMenuImage, 0, 0, 14, 21, 3, GameCanvas.wdith / 2 - 76 + this.itemWidth, this.listTop + this.selectedIndex * this.rowHeight + b, 24);
        }
        for (int i = 0; i < LobbyMenu.itemPositions.length; ++i) {
            final int menuState = LobbyMenu.menuState;
            if (menuState == 0) {
                final String s = LobbyMenu.itemLabels[i];
                final int d = Fonts.measureFont.getWidth(s);
                // Labels wider than the row slide back and forth.
                if (d > 85) {
                    this.scrollSpring.x += this.scrollSpring.y;
                    if (this.scrollSpring.y == -1 && Math.abs(this.scrollSpring.x) > d - 85) {
                        this.scrollSpring.y = -this.scrollSpring.y;
                    }
                    if (this.scrollSpring.y == 1 && this.scrollSpring.x > 5) {
                        this.scrollSpring.y = -this.scrollSpring.y;
                    }
                }
                final int x = this.scrollSpring.x;
                final Fonts menuFont = Fonts.menuFont;
                final String s2 = LobbyMenu.itemLabels[i];
                int n3;
                if (d <= 85) {
                    n3 = LobbyMenu.itemPositions[i];
                }
                else {
                    n3 = x + (GameCanvas.wdith / 2 - 68);
                }
                menuFont.drawString(g, s2, n3, this.listTop + this.rowHeight * i + b, (d <= 85) ? 2 : 0);
            }
            else if (menuState == 1) {
                // Submenu rows use the group chosen by menuKind and are drawn centred.
                Fonts.menuFont.drawString(g, LobbyMenu.itemLabelGroups[LobbyMenu.menuKind][i], LobbyMenu.itemPositions[i], this.listTop + this.rowHeight * i + b, 2);
            }
            else if (menuState == 2) {
                if (LobbyMenu.menuKind == 0) {
                    Fonts.menuFont.drawString(g, LobbyMenu.itemLabelGroups[6][i], LobbyMenu.itemPositions[i], this.listTop + this.rowHeight * i + b, 2);
                }
                if (LobbyMenu.menuKind == LobbyMenu.guideIndex) {
                    Fonts.menuFont.drawString(g, LobbyMenu.itemLabelGroups[7][i], LobbyMenu.itemPositions[i], this.listTop + this.rowHeight * i + b, 2);
                }
            }
        }
        if (TerrainMidlet.myInfo.bonusTime != 0L) {
            GameScreen.drawBonus(g);
        }
        g.w(0, scrollPos);
    }
    
    @Override
    public final void onTick() {
        SkyLayer.scrollOffset += 3;
        BattleScreen.particles.update();
        this.onScrollStep();
        EffectManager.update();
        EffectManager.updateOverlay();
        // Opening grows the panel by a quarter of its full height per tick, and the scroll area
        // follows, capped at the visible rows. Example: full height 154 from 50 goes 88, 126, then
        // 164, which snaps to 154 and ends the opening.
        if (this.opening) {
            if (this.visibleCount > 6) {
                this.visibleCount = 6;
            }
            final int n = this.visibleCount * this.rowHeight;
            panelHeight += listHeight / 4;
            this.scrollRange = panelHeight - 30;
            if (this.scrollRange > n) {
                this.scrollRange = n;
            }
            if (panelHeight > listHeight) {
                panelHeight = listHeight;
                this.scrollRange = n;
                this.opening = false;
            }
        }
        // Closing shrinks the panel by the same step until it drops below 38. The scroll area is
        // zeroed below 40 so no rows show in a thin panel. Example: 154 goes 116, 78, 40, then 2,
        // which snaps to 38 and runs the action below.
        if (this.closing) {
            panelHeight -= listHeight / 4;
            this.scrollRange = panelHeight - 30;
            if (this.scrollRange < 40) {
                this.scrollRange = 0;
            }
            if (panelHeight < 38) {
                panelHeight = 38;
                this.scrollRange = 0;
                // Labelled breaks pick what follows the action. "handled" skips any dialog.
                // "showWaiting" shows the waiting dialog. Falling out of the inner block shows
                // message with sendDialog.
                handled: {
                    if (this.pendingAction) {
                        final int menuState = LobbyMenu.menuState;
                        final int selectedIndex = this.selectedIndex;
                        showWaiting: {
                            final String message;
                            // Top-level rows: 0 and battleIndex open their submenus; the shop row
                            // asks the server and waits; the friends row needs a clan id above 0,
                            // otherwise it shows a notice.
                            if (menuState == 0) {
                                if (selectedIndex == 0 || selectedIndex == LobbyMenu.battleIndex) {
                                    this.transitioning = false;
                                    this.setLevels(1, selectedIndex);
                                    break handled;
                                }
                                if (selectedIndex == LobbyMenu.shopIndex) {
                                    this.transitioning = true;
                                    GameClient.getInstance().requestShop((byte)0, "");
                                    break showWaiting;
                                }
                                if (selectedIndex == LobbyMenu.rankIndex) {
                                    MessageScreen.instance.run();
                                    break handled;
                                }
                                if (selectedIndex == LobbyMenu.dialogIndex) {
                                    this.transitioning = true;
                                    GameCanvas.showConfirm(Strings.confirmText(), new ExecuteAction(this));
                                    break handled;
                                }
                                if (selectedIndex != LobbyMenu.friendIndex) {
                                    if (selectedIndex == LobbyMenu.guideIndex) {
                                        this.setLevels(1, selectedIndex);
                                    }
                                    else if (selectedIndex == LobbyMenu.eventIndex) {
                                        this.transitioning = true;
                                        if (OptionsScreen.instance == null) {
                                            OptionsScreen.instance = new OptionsScreen();
                                        }
                                        OptionsScreen.instance.run();
                                    }
                                    break handled;
                                }
                                this.transitioning = true;
                                if (TerrainMidlet.myInfo.clanId > 0) {
                                    GameClient.getInstance().requestClanInfo(TerrainMidlet.myInfo.clanId);
                                    LevelListScreen.startFlag = true;
                                    break handled;
                                }
                                message = "Vui l\u00f2ng l\u00ean trang ch\u1ee7 gameportal.example - B\u1ea3n Th\u00e2n - Bi\u1ec7t \u0110\u1ed9i \u0111\u1ec3 tham gia";
                            }
                            else if (menuState == 1) {
                                // Play submenu: row 0 opens the room-size list, row 1 quick-joins
                                // and waits, and rows 2, 4 and 5 enter other screens. Row 4 uses
                                // SlotMenu when it already exists, otherwise it requests the item
                                // list.
                                if (LobbyMenu.menuKind == 0) {
                                    this.transitioning = true;
                                    if (selectedIndex == 0) {
                                        this.transitioning = false;
                                        this.setLevels(2, 6);
                                        break handled;
                                    }
                                    if (selectedIndex == 1) {
                                        GameClient.getInstance().requestQuickJoin();
                                        break showWaiting;
                                    }
                                    if (selectedIndex == 2) {
                                        SlotSelectScreen.instance.onEnter(this);
                                        break handled;
                                    }
                                    if (selectedIndex == 3) {
                                        this.transitioning = true;
                                        LobbyMenu.restricted = true;
                                        GameClient.getInstance().requestFriendRooms();
                                    }
                                    else if (selectedIndex == 4) {
                                        this.transitioning = true;
                                        if (SlotMenu.instance != null) {
                                            SlotMenu.instance.load();
                                            SlotMenu.instance.onEnter(this);
                                            break handled;
                                        }
                                        GameClient.getInstance().requestItemList((byte)6, (byte)0);
                                        break handled;
                                    }
                                    else {
                                        if (selectedIndex != 5) {
                                            break handled;
                                        }
                                        if (LuckyWheelScreen.instance == null) {
                                            LuckyWheelScreen.instance = new LuckyWheelScreen();
                                        }
                                        LuckyWheelScreen.instance.onEnter(LobbyMenu.instance);
                                        break handled;
                                    }
                                }
                                else if (LobbyMenu.menuKind == LobbyMenu.guideIndex) {
                                    this.transitioning = true;
                                    switch (selectedIndex) {
                                        case 0: {
                                            this.transitioning = false;
                                            this.setLevels(2, 7);
                                            break handled;
                                        }
                                        case 1: {
                                            GameClient.getInstance().requestProfile();
                                            break showWaiting;
                                        }
                                        case 2: {
                                            LevelListScreen.startFlag = false;
                                            GameCanvas.sendDialog(Strings.waitingText());
                                            GameClient.getInstance().requestMissions((byte)0);
                                            break handled;
                                        }
                                        case 3: {
                                            if (QuestScreen.instance == null) {
                                                QuestScreen.instance = new QuestScreen();
                                            }
                                            GameClient.getInstance().requestQuestList((byte)0, (byte) -1);
                                            break;
                                        }
                                        case 4: {
                                            GameClient.getInstance().requestPlayerDetail(TerrainMidlet.myInfo.playerId);
                                            break;
                                        }
                                        case 5: {
                                            PetStore.instance.onEnter(this);
                                            break handled;
                                        }
                                        case 6: {
                                            final String[] array = new String[3];
                                            final String[] array2 = { Strings.inputPromptFirst(), Strings.inputPromptSecond(), Strings.inputPromptThird() };
                                            GameCanvas.fromInput.show(array2[0], new InputCallbackAction(this, array, array2), new CancelCallback2(this), 2);
                                            GameCanvas.inputSystem = GameCanvas.fromInput;
                                            break handled;
                                        }
                                        default: {
                                            break handled;
                                        }
                                    }
                                }
                                else {
                                    if (menuState != LobbyMenu.battleIndex) {
                                        break handled;
                                    }
                                    // Server requests from this submenu reach the shared
                                    // waitingText dialog after the branch.
                                    this.transitioning = true;
                                    if (selectedIndex == 0) {
                                        this.transitioning = true;
                                        if (UnitShopScreen.instance == null) {
                                            UnitShopScreen.instance = new UnitShopScreen();
                                        }
                                        UnitShopScreen.resetCosts();
                                        UnitShopScreen.instance.onEnter(this);
                                        break handled;
                                    }
                                    if (selectedIndex == 1) {
                                        this.transitioning = true;
                                        GameClient.getInstance().requestEquipment();
                                    }
                                    else if (selectedIndex == 2) {
                                        this.transitioning = true;
                                        GameClient.getInstance().requestShopCategory((byte)0, (byte)(-1), -1L, (long)(-1));
                                    }
                                    else if (selectedIndex == 3) {
                                        this.transitioning = true;
                                        GameClient.getInstance().requestSpecialItems((byte)0, (byte) -1, (byte) -1);
                                    }
                                    else {
                                        if (selectedIndex != 4) {
                                            break handled;
                                        }
                                        this.transitioning = true;
                                        GameClient.getInstance().requestShopCategory((byte)3, (byte)(-1), -1L, (long)(-1));
                                    }
                                }
                                message = Strings.waitingText();
                            }
                            else {
                                // Third list: room sizes ask the server for rooms of type
                                // selectedIndex - 1 and wait; guide list 7 asks for the top list
                                // at the selected row.
                                if (menuState == 2) {
                                    this.transitioning = true;
                                    if (LobbyMenu.menuKind == 0) {
                                        GameClient.getInstance().requestRoomList((byte)(selectedIndex - 1));
                                        break showWaiting;
                                    }
                                    if (LobbyMenu.menuKind == LobbyMenu.guideIndex) {
                                        GameClient.getInstance().requestTopList((byte)this.selectedIndex, 0);
                                    }
                                }
                                break handled;
                            }
                            GameCanvas.sendDialog(message);
                            break handled;
                        }
                        GameCanvas.sendDialogWating(Strings.waitingText());
                    }
                    else {
                        // Stepping back goes down one level, stopping at 0. menuKind is passed so
                        // the top level reselects the submenu's own row and a third list returns
                        // to its submenu.
                        final int n2 = LobbyMenu.menuState - 1;
                        int n3;
                        if (n2 < 0) {
                            n3 = 0;
                        }
                        else {
                            n3 = n2;
                        }
                        this.setLevels(n3, LobbyMenu.menuKind);
                    }
                }
                // The layout is rebuilt for the new level. The panel reopens unless the action
                // handed control elsewhere; that screen's return is then expected to call
                // startOpening.
                this.layoutList();
                this.closing = false;
                if (!this.transitioning) {
                    this.opening = true;
                }
            }
        }
    }
    
    /**
     * Starts the closing animation; onTick decides what happens once the panel has shrunk.
     */
    public final void requestClose(final boolean pendingAction) {
        this.transitioning = false;
        this.closing = true;
        this.pendingAction = pendingAction;
    }
    
    /**
     * Restarts the opening animation from a 50 px panel and recomputes the drag limit for the
     * current rows, using the same formula as setLevels.
     */
    public final void startOpening() {
        this.transitioning = false;
        this.opening = true;
        this.panelHeight = 50;
        byte b;
        if (GameCanvas.isTouch) {
            b = 5;
        }
        else {
            b = 0;
        }
        this.scrollMax = this.listTop + LobbyMenu.itemPositions.length * this.rowHeight - (GameCanvas.hieght - GameScreen.bottomBarHeight - 30 - b);
    }
    
    /**
     * Back closes the panel with no pending action, so the menu steps up one level.
     */
    protected final void requestBack() {
        this.requestClose(false);
    }
    
    /**
     * Creates the item menu screen the first time and enters it with this lobby as the screen to
     * return to.
     */
    public final void openHelpScreen() {
        if (ItemMenuScreen.instance == null) {
            ItemMenuScreen.instance = new ItemMenuScreen();
        }
        ItemMenuScreen.instance.onEnter(this);
    }
    
    static {
        // The eight slots match the indices initLabels and paint use: 0 to 5 for submenus, 6 and 7
        // for the third lists.
        itemLabelGroups = new String[8][];
    }
}
