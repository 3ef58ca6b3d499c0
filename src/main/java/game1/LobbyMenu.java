/*
 * Drives the lobby's animated main menu, its submenus and a third list level, and sends each
 * chosen entry to a server request, a dialog or another screen. The static state selects the level
 * (0 main, 1 submenu, 2 third level), and mCurrentMenuSelection records which main item opened the
 * submenu. A confirm or back press calls requestAction, which shrinks the frame in update; once it
 * is closed, update dispatches on selectedIndex, switches level through setMode and reopens the
 * frame unless another screen or dialog took over. Scrolling eases scrollCurrent toward scrollMax
 * each frame, and paint draws the list shifted by scrollCurrent.
 */
package game1;

import javax.microedition.lcdui.Graphics;

public final class LobbyMenu extends BaseScreen {
    public static LobbyMenu instance;
    private static byte uusertab;
    public static byte quitTab;
    private static byte rankTab;
    private static byte userTab;
    private static byte vipTab;
    private static byte eventTab;
    public static byte helpTab;
    /**
     * Title shown for the event tab; held as a static so it is shared by every instance.
     */
    public static String eventTitle = "SỰ KIỆN";
    public static String noti;
    public static String adv;
    /**
     * Current list level: 0 uses mainMenuItems, 1 uses strItem[mCurrentMenuSelection], 2 uses
     * strItem[6] or strItem[7]; paint and update both branch on it.
     */
    private static int state;
    /**
     * Main-menu index whose submenu is open; back from level 1 reselects this row.
     */
    private static int mCurrentMenuSelection;
    public static boolean requestBattle;
    public static String[] mainMenuItems;
    /**
     * One x coordinate per visible label, all set to half the screen width by setMode; its length
     * is the row count that input, paint and scrolling use.
     */
    private static int[] cStrItem;
    public static boolean isOpenTrade;
    /**
     * Submenu label lists indexed by tab number; initLabels fills slots 0, 1, 4 and 6.
     */
    public static String[][] strItem = new String[8][];
    private int frameY;
    private int frameHeight;
    /**
     * Full frame height that the opening animation grows toward; capped in updateItemPosition.
     */
    private int targetFrameHeight;
    private int listTop;
    private int visibleRows;
    /**
     * True when the closing animation should run the selected action, false when it should go back
     * one level.
     */
    private boolean confirmSelection;
    /**
     * Set while another screen or dialog owns the display; paint then skips the menu frame and
     * update does not reopen it.
     */
    public boolean specialState;
    /**
     * Scroll target in pixels; animateScroll eases scrollCurrent toward it.
     */
    private int scrollMax;
    private int scrollCurrent;
    /**
     * Carries the low four bits of the easing step between frames, so movement smaller than one
     * pixel is not lost.
     */
    private int v4;
    private int scrollDelta;
    /**
     * Largest scroll allowed while dragging: total list height beyond the visible area, recomputed
     * by setMode and croll.
     */
    private int scrollLimit;
    /**
     * Height of the list area revealed by the animated frame; also used to centre the selection in
     * updateScroll.
     */
    private int clipHeight;
    private int highlightWidth;
    private int selectedIndex = 0;
    /**
     * Shared marquee state for wide main-menu labels: left is the x offset and top is the step
     * direction, +1 or -1.
     */
    private IntRect scrollTick = new IntRect(0, 1);
    private boolean isSelectedMenu = false;
    private boolean isOpening = false;
    /**
     * scrollCurrent saved when a drag starts, so each drag position is applied relative to where
     * the list was.
     */
    private int strIndex = 0;
    /**
     * True once strIndex has been captured for the current drag; cleared on click.
     */
    private boolean isSetProfile = false;
    private MenuItem backCmd;
    private MenuItem closeCmd;
    /**
     * Row pitch in pixels, larger on touch screens for finger taps.
     */
    private int altHeight;

    /**
     * mainMenuItems must already be filled by initLabels, because setMode(0, 0) reads its length.
     */
    public LobbyMenu() {
        state = 0;
        mCurrentMenuSelection = 0;
        // altHeight is still 0 at this point, so updateScroll takes its zero-height branch and
        // sets scrollMax to 0; onShow later recomputes the layout with the real height.
        this.setMode(0, 0);
        SelectAction selectAction = new SelectAction(this);
        // Shown as the right soft key inside submenus; setMode swaps it with closeCmd.
        this.backCmd = new MenuItem(Strings.enterRoomText(), new ResetTabAction(this));
        this.closeCmd = new MenuItem(Strings.closeText(), new CloseAction(this));
        this.leftCmd = new MenuItem(Strings.createRoomText(), selectAction);
        // Both left and centre keys share one SelectAction instance, so either key triggers the
        // same selection.
        this.centerCmd = new MenuItem("", selectAction);
        this.rightCmd = this.closeCmd;
        PlayerInfo myInfo = TerrainMidlet.myInfo;
        // Stats are recalculated first so the VIP bonus is applied on top of fresh base values
        // rather than stacked on earlier ones.
        myInfo.calculateStats();
        if (TerrainMidlet.isVip[myInfo.character]) {
            myInfo.applyVipStats();
        }

        this.isSlot = true;
        this.altHeight = GameCanvas.isTouch ? 32 : 20;
    }

    /**
     * Sets up an offline battle of two locally built players, both using the local player's
     * character and the five defend values as equipment slots; who, life and attack are passed to
     * GameScene.setupBattle. The player list is cleared and refilled before setupBattle, then
     * soldier 0 is made active with turn and timer reset to 0 and aim angle 70.
     */
    public static void startBattle(byte whichSoldier, long[] who, long[] life, long[] attack, long[] defend) {
        CharacterSelectScreen.instance.players.removeAllElements();
        PlayerInfo player = new PlayerInfo();
        player.name = "";
        player.character = TerrainMidlet.myInfo.character;
        player.level = 1L;
        player.initEquipment();

        for (int i = 0; i < 5; ++i) {
            player.equipment[player.character][i] = defend[i];
        }

        player.calculateStats();
        CharacterSelectScreen.instance.players.addElement(player);
        PlayerInfo enemy = new PlayerInfo();
        enemy.name = "Enemy";
        enemy.character = TerrainMidlet.myInfo.character;
        enemy.level = 1L;
        enemy.initEquipment();

        for (int i = 0; i < 5; ++i) {
            enemy.equipment[enemy.character][i] = defend[i];
        }

        enemy.calculateStats();
        CharacterSelectScreen.instance.players.addElement(enemy);
        // GameScene is created lazily and reused on later battles.
        if (GameScene.instance == null) {
            GameScene.instance = new GameScene();
        }

        GameScene.instance.setupBattle(whichSoldier, who, life, attack, 0L);
        GameScene.instance.onShow();
        GameScene.isOffline = true;
        GameScene.viewport.focus(0);
        Battle.init((byte) 0);
        Soldier soldier = Battle.soldiers[0];
        soldier.waiting = false;
        soldier.states = CharacterSelectScreen.emptyStates();
        GameScene.turn = 0;
        Battle.soldiers[0].angle = 70;
        GameScene.timer = 0;
    }

    /**
     * mode chooses the list level and id the source list; modes 1 and 2 read strItem[id], mode 0
     * reads mainMenuItems. Only modes 0 and 1 reset the selection, scroll and right soft key; mode
     * 2 keeps the current selectedIndex and right command.
     */
    private void setMode(int mode, int id) {
        if (mode == 0) {
            cStrItem = new int[mainMenuItems.length];
        } else if (mode == 1) {
            cStrItem = new int[strItem[id].length];
        } else if (mode == 2) {
            cStrItem = new int[strItem[id].length];
        }

        state = mode;

        for (int i = 0; i < cStrItem.length; ++i) {
            cStrItem[i] = GameCanvas.wdith >> 1;
        }

        if (mode == 0) {
            this.selectedIndex = id;
            this.updateScroll(id, cStrItem.length);
            this.rightCmd = this.closeCmd;
        } else if (mode == 1) {
            mCurrentMenuSelection = id;
            this.selectedIndex = 0;
            // The submenu's scroll is computed with two rows added to its length, from row 0.
            this.updateScroll(0, cStrItem.length + 2);
            this.rightCmd = this.backCmd;
        }

        int pad = GameCanvas.isTouch ? 5 : 0;
        // Example: listTop 110, 6 rows of 20, screen 320, footer 30, no pad: 110 + 120 - 260 =
        // -30, below 0, so drag clamping keeps the list still.
        this.scrollLimit = this.listTop + cStrItem.length * this.altHeight - (GameCanvas.hieght - BaseScreen.footerHeight - 30 - pad);
    }

    /**
     * platformRequest hands the string to the device, and the MIDlet then ends itself through
     * notifyDestroyed.
     */
    static void openUrl(String product) {
        TerrainMidlet.midlet.platformRequest(product);
        TerrainMidlet.midlet.notifyDestroyed();
    }

    /**
     * Lays out the list: touch screens start below a text line plus 80 px, keys start 10 px above
     * mid-screen; frameY sits 25 px above the first row.
     */
    private void updateItemPosition() {
        int top;
        if (GameCanvas.isTouch) {
            top = FontSet.regular.getHeight() + 80;
        } else {
            top = (GameCanvas.hieght >> 1) - 10;
        }
        this.listTop = top;
        this.frameY = top - 25;
        this.visibleRows = (GameCanvas.size - 20) / this.altHeight;
        if (GameCanvas.isTouch) {
            this.visibleRows = (GameCanvas.hieght - top - BaseScreen.footerHeight - 10) / this.altHeight;
        }
        if (this.visibleRows >= cStrItem.length) {
            this.visibleRows = cStrItem.length;
        }
        // The 35 px extra covers the frame border around the rows. Example without touch: 6 rows
        // of 20 give 155, capped to 154.
        this.targetFrameHeight = this.visibleRows * this.altHeight + 35;
        int maxHeight = GameCanvas.isTouch ? (GameCanvas.hieght - BaseScreen.footerHeight + 15 - top) : 154;
        if (this.targetFrameHeight > maxHeight) {
            this.targetFrameHeight = maxHeight;
        }
    }

    /**
     * Both branches assign the same tab numbers and labels, so any argument gives the same result
     * for mainMenuItems; any other value leaves them as they were. strItem[0] is filled whatever
     * the argument.
     */
    public static void initLabels(int var1) {
        if (var1 == 0) {
            uusertab = 1;
            rankTab = 2;
            userTab = 3;
            vipTab = 4;
            eventTab = 5;
            mainMenuItems = new String[]{Strings.mainMenu0(), Strings.mainMenu1(), Strings.mainMenu2(), Strings.mainMenu3(), Strings.mainMenu4(), Strings.mainMenu5()};
        }

        if (var1 == 1) {
            uusertab = 1;
            rankTab = 2;
            userTab = 3;
            vipTab = 4;
            eventTab = 5;
            mainMenuItems = new String[]{Strings.mainMenu0(), Strings.mainMenu1(), Strings.mainMenu2(), Strings.mainMenu3(), Strings.mainMenu4(), Strings.mainMenu5()};
        }
        strItem[0] = new String[]{Strings.roomMenu0(), Strings.roomMenu1(), Strings.roomMenu2(), Strings.roomMenu3(), Strings.roomMenu4(), Strings.roomMenu5()};
        // vipTab is 4 here, so this list sits in strItem[4] and is opened from main-menu row 4.
        strItem[vipTab] = new String[]{Strings.eventMenu0(), Strings.eventMenu1(), Strings.eventMenu2(), Strings.eventMenu3(), "BẢN THÂN", Strings.eventMenu5(), Strings.eventMenu6()};
        strItem[6] = new String[]{Strings.battleMenu0(), Strings.battleMenu1(), "1 VS 1", "2 VS 2", "3 VS 3", "4 VS 4", Strings.battleMenu6()};
        strItem[uusertab] = new String[]{Strings.shopMenu0(), Strings.shopMenu1(), Strings.shopMenu2(), Strings.shopMenu3(), "SU KIEN"};
    }

    /**
     * Chooses visibleRows (at most 6 and at most the list length) and a scrollMax that centres the
     * selected row. Example: altHeight 20, 8 items, 6 rows, selection 7, clipHeight 120: 140 - 60
     * = 80, capped at (8 - 6) * 20 = 40.
     */
    private void updateScroll(int mOldMenuSelection, int mOldMenuLength) {
        if (this.altHeight <= 0) {
            this.scrollMax = 0;
        } else {
            int rows = GameCanvas.isTouch ? (GameCanvas.hieght - this.listTop - BaseScreen.footerHeight - 10) : GameCanvas.size - 20;
            rows /= this.altHeight;
            if (rows > 6) {
                rows = 6;
            }

            if (rows > mOldMenuLength) {
                rows = mOldMenuLength;
            }

            this.visibleRows = rows;
            // A list that fits needs no scroll.
            if (mOldMenuLength <= rows) {
                this.scrollMax = 0;
            } else {
                this.scrollMax = mOldMenuSelection * this.altHeight - this.clipHeight / 2;
                if (GameCanvas.isTouch && mOldMenuSelection != 0) {
                    this.scrollMax += 10;
                }

                int maxScroll = mOldMenuLength * this.altHeight - rows * this.altHeight;
                if (this.scrollMax > maxScroll) {
                    this.scrollMax = maxScroll;
                }
                if (this.scrollMax < 0) {
                    this.scrollMax = 0;
                }

            }
        }
    }

    @Override
    public final void onShow() {
        // updateItemPosition runs before croll because croll's scrollLimit uses listTop.
        Login.unusedFlag = true;
        this.specialState = false;
        this.updateItemPosition();
        this.croll();
        super.onShow();
    }

    /**
     * Moves a quarter of the remaining distance per frame, keeping the fraction. Example from 0 to
     * 100 with v4 0: delta 400, scrollCurrent 25, v4 0; next delta 300, scrollCurrent 43, v4 12.
     */
    @Override
    public final void animateScroll() {
        if (this.scrollCurrent != this.scrollMax) {
            this.scrollDelta = this.scrollMax - this.scrollCurrent << 2;
            this.v4 += this.scrollDelta;
            this.scrollCurrent += this.v4 >> 4;
            this.v4 &= 15;
        }
    }

    @Override
    public final void handleInput() {
        // Input is ignored while the frame is opening or closing, so the selection cannot change
        // under an animation.
        if (!this.isOpening && !this.isSelectedMenu) {
            boolean changed = false;
            boolean[] inputKey = GameCanvas.inputKey;
            if (inputKey[2]) {
                inputKey[2] = false;
                // wraps to the last item when moving up from the first
                this.selectedIndex = (this.selectedIndex - 1 < 0 ? cStrItem.length : this.selectedIndex) - 1;
                changed = true;
            } else if (inputKey[8]) {
                inputKey[8] = false;
                if (++this.selectedIndex > cStrItem.length - 1) {
                    this.selectedIndex = 0;
                }
                changed = true;
            }

            // During a drag the target is the scroll saved at drag start plus the difference
            // between xTouch and yTouch, clamped to 0..scrollLimit.
            if (GameCanvas.onTouch) {
                if (!this.isSetProfile) {
                    this.strIndex = this.scrollCurrent;
                    this.isSetProfile = true;
                }

                this.scrollMax = this.strIndex + (GameCanvas.xTouch - GameCanvas.yTouch);
                if (this.scrollMax > this.scrollLimit) {
                    this.scrollMax = this.scrollLimit;
                }

                if (this.scrollMax < 0) {
                    this.scrollMax = 0;
                }
            }

            if (GameCanvas.onClick) {
                this.isSetProfile = false;
                // A release counts as a tap only if that difference is under 10 px and the point
                // lies inside the visible rows.
                if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10 && GameCanvas.checkClick(0, this.listTop, GameCanvas.wdith, this.visibleRows * this.altHeight)) {
                    // Adding scrollCurrent maps the touch to a list row. Example: yTouch 150,
                    // listTop 110, scroll 20, altHeight 20 gives row 3.
                    int index = (GameCanvas.yTouch - this.listTop + this.scrollCurrent) / this.altHeight;
                    index = index < 0 ? 0 : index;
                    index = index > cStrItem.length - 1 ? (cStrItem.length - 1) : index;
                    // The first tap on a row selects it; a second tap on the same row confirms it.
                    if (this.selectedIndex != index) {
                        this.selectedIndex = index;
                    } else {
                        this.requestAction(true);
                    }
                }
            }

            // Only key moves recentre the list; drags keep their own target.
            if (changed) {
                this.updateScroll(this.selectedIndex, cStrItem.length);
            }

            super.handleInput();
            BaseScreen.tick();
        }
    }

    /**
     * Draws the scenery every frame; the menu frame, player panel and list appear only while no
     * other screen or dialog has taken over.
     */
    @Override
    public final void paint(Graphics graphics) {
        BackgroundDrawer.drawSky(graphics);
        BackgroundDrawer.drawGround(graphics);
        Background.draw(graphics);
        super.paint(graphics);
        if (!this.specialState) {
            BaseScreen.drawHeader(graphics, this.frameY, 3, this.frameHeight, null);
            FontSet.small.drawText(graphics, "2.4.2", GameCanvas.wdith - 2, 2, 1);
            if (state == 1 || state == 2) {
                int infoY;
                int centerX;
                if (!GameCanvas.isTouch) {
                    infoY = GameCanvas.hieght / 2 - 80;
                    centerX = GameCanvas.wdith >> 1;
                } else {
                    centerX = GameCanvas.wdith >> 1;
                    infoY = FontSet.regular.getHeight() + 10;
                }

                // The player panel (avatar, animated unit, name, level, coins, wins and losses)
                // appears only in the submenu of main item 0 and on screens at least 200 px wide.
                if (mCurrentMenuSelection == 0 && GameCanvas.wdith >= 200) {
                    CharacterSelectScreen.drawIcon(graphics, TerrainMidlet.myInfo.avatarId, centerX - 60, infoY - 1, 17);
                    PlayerInfo myInfo = TerrainMidlet.myInfo;
                    byte character = myInfo.character;
                    ItemFactory look = TerrainMidlet.isVip[character] ? myInfo.vipLook : myInfo.normalLook;
                    // gameTick % 5 switches between frames 4 and 5, three ticks on frame 4 and two
                    // on frame 5.
                    Soldier.drawUnit(graphics, character, GameCanvas.gameTick % 5 <= 2 ? 4 : 5, centerX - 60, infoY + 40, 0, look);
                    FontSet.regular.drawText(graphics, Strings.nameLabel() + ": " + TerrainMidlet.myInfo.name + "-Level: " + TerrainMidlet.myInfo.level, centerX - 40, infoY - 6, 0);
                    graphics.drawImage(BaseScreen.levelIcon, centerX - 40, infoY + 9, 0);
                    FontSet.regular.drawText(graphics, String.valueOf(myInfo.coins), centerX - 20, infoY + 14, 0);
                    FontSet.regular.drawText(graphics, TerrainMidlet.myInfo.wins + Strings.winsLabel() + " - " + TerrainMidlet.myInfo.losses + " " + Strings.lossesLabel(), centerX - 40, infoY + 28, 0);
                }

                if (!GameCanvas.isTouch) {
                    FontSet.menu.drawText(graphics, mainMenuItems[mCurrentMenuSelection], GameCanvas.wdith >> 1, 5, 2);
                }
            }
            this.highlightWidth = 152;
            int center = GameCanvas.wdith / 2;
            // The highlight bar is 152 px wide, centred on the screen.
            int left = center - 76;
            graphics.t(center - 71, this.listTop, 142, this.clipHeight);
            int scroll = this.scrollCurrent;
            // Moving the origin up by the scroll offset shifts every row; the translate at the end
            // of paint undoes it.
            graphics.translate(0, -scroll);
            int pad = GameCanvas.isTouch ? 5 : 0;
            if (!this.isSelectedMenu) {
                graphics.u(3374591);
                graphics.l(left, this.listTop + this.selectedIndex * this.altHeight + pad, this.highlightWidth, 22);
                int rowY = this.listTop + this.selectedIndex * this.altHeight + pad;
                graphics.drawImage(GameScene.highlightCap, left, rowY, 0);
                // The right end cap is the left cap image with transform 3, drawn with anchor 24
                // so its right edge meets the bar's end.
                graphics.drawRegion(GameScene.highlightCap, 0, 0, 14, 21, 3, left + this.highlightWidth, rowY, 24);
            }

            // Each row's y is listTop plus its index times altHeight, plus 5 px on touch screens.
            for (int i = 0; i < cStrItem.length; ++i) {
                if (state == 0) {
                    String txt = mainMenuItems[i];
                    int v = FontSet.measure.getWidth(txt);
                    // labels wider than the highlight scroll back and forth
                    if (v > 85) {
                        this.scrollTick.left += this.scrollTick.top;
                        if (this.scrollTick.top == -1 && Math.abs(this.scrollTick.left) > v - 85) {
                            this.scrollTick.top = -1 * this.scrollTick.top;
                        }

                        if (this.scrollTick.top == 1 && this.scrollTick.left > 5) {
                            this.scrollTick.top = -1 * this.scrollTick.top;
                        }
                    }

                    // Wide labels are drawn from a left anchor plus the marquee offset; others are
                    // centred at cStrItem[i].
                    FontSet.menu.drawText(graphics, mainMenuItems[i], v > 85 ? (this.scrollTick.left + (center - 68)) : cStrItem[i], this.listTop + this.altHeight * i + pad, v > 85 ? 0 : 2);
                } else if (state == 1) {
                    FontSet.menu.drawText(graphics, strItem[mCurrentMenuSelection][i], cStrItem[i], this.listTop + this.altHeight * i + pad, 2);
                } else if (state == 2) {
                    if (mCurrentMenuSelection == 0) {
                        FontSet.menu.drawText(graphics, strItem[6][i], cStrItem[i], this.listTop + this.altHeight * i + pad, 2);
                    }

                    // The level-2 list for the vipTab entry reads strItem[7].
                    if (mCurrentMenuSelection == vipTab) {
                        FontSet.menu.drawText(graphics, strItem[7][i], cStrItem[i], this.listTop + this.altHeight * i + pad, 2);
                    }
                }
            }

            // The footer is drawn only while a pending reward is non-zero.
            if (TerrainMidlet.myInfo.pendingReward != 0L) {
                BaseScreen.drawFooter(graphics);
            }

            graphics.translate(0, scroll);
        }
    }

    @Override
    public final void update() {
        Camera.tick += 3;
        GameScene.animator.update();
        this.animateScroll();
        Background.scroll();
        Background.advance();
        // Opening grows the frame by a quarter of its target each update and snaps when it passes
        // it. Example target 154 from 50: 88, 126, 164, then snaps to 154 with clipHeight set to
        // the full list height.
        if (this.isOpening) {
            if (this.visibleRows > 6) {
                this.visibleRows = 6;
            }
            int listHeight = this.visibleRows * this.altHeight;
            int target = this.targetFrameHeight;
            int height = this.frameHeight + target / 4;
            this.frameHeight = height;
            if ((this.clipHeight = height - 30) > listHeight) {
                this.clipHeight = listHeight;
            }

            if (height > target) {
                this.frameHeight = target;
                this.clipHeight = listHeight;
                this.isOpening = false;
            }
        }

        // Closing shrinks by the same step; the clip hides once under 40 px and the frame stops at
        // 38 px, where the selection is handled.
        if (this.isSelectedMenu) {
            int height = this.frameHeight - this.targetFrameHeight / 4;
            this.frameHeight = height;
            if ((this.clipHeight = height - 30) < 40) {
                this.clipHeight = 0;
            }

            if (height < 38) {
                this.frameHeight = 38;
                this.clipHeight = 0;
                if (this.confirmSelection) {
                    int selected = this.selectedIndex;
                    if (state == 0) {
                        // Main items 0 and uusertab both open their submenu through setMode(1,
                        // selected).
                        if (selected == 0 || selected == uusertab) {
                            this.specialState = false;
                            this.setMode(1, selected);
                        } else if (selected == rankTab) {
                            this.specialState = true;
                            // An empty chat message of type 0 is sent and a wait dialog is shown;
                            // the answer arrives outside this class, so specialState keeps the
                            // menu from reopening.
                            GameController.getInstance().sendChat((byte) 0, "");
                            GameCanvas.sendDialogWating(Strings.waitText());
                        } else if (selected == helpTab) {
                            LoadingScreen.instance.open();
                        } else if (selected == quitTab) {
                            this.specialState = true;
                            GameCanvas.showDialog(Strings.quitConfirmText(), new ConfirmQuitAction(this));
                        } else if (selected == userTab) {
                            this.specialState = true;
                            PlayerInfo myInfo = TerrainMidlet.myInfo;
                            // Only a positive clanId opens its level list; otherwise a notice is
                            // shown.
                            if (myInfo.clanId > 0) {
                                GameController.getInstance().enterLevel(myInfo.clanId);
                                LevelListScreen.pendingRefresh = true;
                            } else {
                                GameCanvas.sendDialog("Vui lòng lên trang chủ game.example - Bản Thân - Biệt Đội để tham gia");
                            }
                        } else if (selected == vipTab) {
                            this.setMode(1, selected);
                        } else if (selected == eventTab) {
                            this.specialState = true;
                            if (OptionsScreen.instance == null) {
                                OptionsScreen.instance = new OptionsScreen();
                            }

                            OptionsScreen.instance.onShow();
                        }
                    } else if (state == 1) {
                        if (mCurrentMenuSelection == 0) {
                            // specialState is set first so every request below keeps the menu
                            // closed; only row 0, which opens the battle list, clears it again.
                            this.specialState = true;
                            if (selected == 0) {
                                this.specialState = false;
                                this.setMode(2, 6);
                            } else if (selected == 1) {
                                GameController.getInstance().requestRoomList();
                                GameCanvas.sendDialogWating(Strings.waitText());
                            } else if (selected == 2) {
                                RoomListScreen.instance.openFrom(this);
                            } else if (selected == 3) {
                                this.specialState = true;
                                requestBattle = true;
                                GameController.getInstance().requestOnlineBattle();
                                GameCanvas.sendDialog(Strings.waitText());
                            } else if (selected == 4) {
                                this.specialState = true;
                                ShopScreen shop = ShopScreen.instance;
                                if (shop != null) {
                                    shop.refresh();
                                    ShopScreen.instance.openFrom(this);
                                } else {
                                    GameController.getInstance().openShop((byte) 6, (byte) 0);
                                }
                            } else if (selected == 5) {
                                if (GuideScreen.instance == null) {
                                    GuideScreen.instance = new GuideScreen();
                                }

                                GuideScreen.instance.openFrom(instance);
                            }
                        } else if (mCurrentMenuSelection == vipTab) {
                            this.specialState = true;
                            switch (selected) {
                                case 0:
                                    this.specialState = false;
                                    this.setMode(2, 7);
                                    break;
                                case 1:
                                    GameController.getInstance().requestFriendList();
                                    GameCanvas.sendDialogWating(Strings.waitText());
                                    break;
                                case 2:
                                    LevelListScreen.pendingRefresh = false;
                                    GameCanvas.sendDialog(Strings.waitText());
                                    GameController.getInstance().requestMail((byte) 0);
                                    break;
                                case 3:
                                    if (RankingScreen.instance == null) {
                                        RankingScreen.instance = new RankingScreen();
                                    }

                                    GameController.getInstance().requestRanking((byte) 0, (byte) -1);
                                    GameCanvas.sendDialog(Strings.waitText());
                                    break;
                                case 4:
                                    GameController.getInstance().requestProfile(TerrainMidlet.myInfo.id);
                                    GameCanvas.sendDialog(Strings.waitText());
                                    break;
                                case 5:
                                    AchievementScreen.instance.openFrom(this);
                                    break;
                                case 6: {
                                    // Opens a three-prompt input form starting with the first
                                    // prompt; SubmitAction gets the values array to fill.
                                    String[] values = new String[3];
                                    String[] prompts = {Strings.inputPrompt0(), Strings.inputPrompt1(), Strings.inputPrompt2()};
                                    GameCanvas.fromInput.show(prompts[0], new SubmitAction(this, values, prompts), new CancelAction(this), 2);
                                    GameCanvas.inputSystem = GameCanvas.fromInput;
                                    break;
                                }
                                default:
                                    break;
                            }
                        } else if (state == uusertab) {
                            this.specialState = true;
                            if (selected == 0) {
                                this.specialState = true;
                                if (ItemShopScreen.instance == null) {
                                    ItemShopScreen.instance = new ItemShopScreen();
                                }

                                ItemShopScreen.loadItems();
                                ItemShopScreen.instance.openFrom(this);
                            } else if (selected == 1) {
                                this.specialState = true;
                                GameController.getInstance().requestShopItems();
                                GameCanvas.sendDialog(Strings.waitText());
                            } else if (selected == 2) {
                                this.specialState = true;
                                GameController.getInstance().requestItems((byte) 0, (byte) -1, -1L, -1L);
                                GameCanvas.sendDialog(Strings.waitText());
                            } else if (selected == 3) {
                                this.specialState = true;
                                GameController.getInstance().requestEquipment((byte) 0, (byte) -1, (byte) -1);
                                GameCanvas.sendDialog(Strings.waitText());
                            } else if (selected == 4) {
                                this.specialState = true;
                                GameController.getInstance().requestItems((byte) 3, (byte) -1, -1L, -1L);
                                GameCanvas.sendDialog(Strings.waitText());
                            }
                        }
                    } else if (state == 2) {
                        this.specialState = true;
                        if (mCurrentMenuSelection == 0) {
                            // Battle rows map to a mode by index minus one. Example: "1 VS 1" at
                            // index 2 sends 1.
                            GameController.getInstance().findMatch((byte) (selected - 1));
                            GameCanvas.sendDialogWating(Strings.waitText());
                        } else if (mCurrentMenuSelection == vipTab) {
                            GameController.getInstance().requestEvent((byte) this.selectedIndex, 0);
                        }
                    }
                } else {
                    // Back moves up one level, never below 0. Going from level 1 to 0 reselects
                    // the main item whose submenu was open.
                    int menuState = state - 1;
                    if (menuState < 0) {
                        menuState = 0;
                    }
                    this.setMode(menuState, mCurrentMenuSelection);
                }

                // Layout is redone for the new list length before the frame reopens.
                this.updateItemPosition();
                this.isSelectedMenu = false;
                if (!this.specialState) {
                    this.isOpening = true;
                }
            }
        }
    }

    /**
     * Starts the closing animation; var1 picks confirming the selection (true) or going back
     * (false) once the frame is closed.
     */
    public final void requestAction(boolean var1) {
        this.specialState = false;
        this.isSelectedMenu = true;
        this.confirmSelection = var1;
    }

    /**
     * Restarts the opening animation from a 50 px frame and recomputes the drag limit with the
     * same formula as setMode.
     */
    public final void croll() {
        this.specialState = false;
        this.isOpening = true;
        this.frameHeight = 50;
        int pad = GameCanvas.isTouch ? 5 : 0;
        this.scrollLimit = this.listTop + cStrItem.length * this.altHeight - (GameCanvas.hieght - BaseScreen.footerHeight - 30 - pad);
    }

    protected final void onBackPressed() {
        this.requestAction(false);
    }

    /**
     * InfoScreen is created on first use and then reused.
     */
    public final void openOptions() {
        if (InfoScreen.instance == null) {
            InfoScreen.instance = new InfoScreen();
        }

        InfoScreen.instance.openFrom(this);
    }
}
