/*
 * The in-match screen: it turns key and touch input into aiming, camera scrolling, slot use, menus
 * and chat. Each frame it draws the map, hazards, units, effects and HUD, and tickLogic advances
 * the simulation and the chat and banner timers. Nearly all state is static, so other classes
 * drive the match through the static entry points, and most of those end in waitForRedraw. That
 * call blocks the calling thread on SyncLock.monitor while this screen is current, and resetUnits
 * is the place here that notifies it. startGame must run before update, paint or tickLogic,
 * because it creates queue, effects, effectManager, hud and actionQueue. releaseResources nulls
 * several of them again.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.GdxBatch;

public final class GameplayScreen extends BaseScreen {
    /**
     * Drawn at the right edge when no menu is up; in camera mode 0 it blinks.
     */
    private static Image cameraIconImage;
    /**
     * When 2, paint fills the view with a flat colour instead of drawing the map, and startGame
     * resets Backdrop instead of updating mapManager.
     */
    public static byte screenMode = 0;
    /**
     * Set by outside code; paint then grows a white disc frame by frame and, once it passes the
     * screen width, spawns dust around burstX/burstY and clears this flag.
     */
    public static boolean burstPending = false;
    public static int burstX = 0;
    public static int burstY = 0;
    /**
     * Each of the four effect flags below makes paint spawn a DustEffect on every second count of
     * effectTimer near its own X/Y, then clears itself: spark after 10 counts, blood after 30,
     * smoke and dust after 60.
     */
    public static boolean sparkActive = false;
    public static int sparkX = 0;
    public static int sparkY = 0;
    public static boolean bloodActive = false;
    public static int bloodX = 0;
    public static int bloodY = 0;
    public static boolean smokeActive = false;
    public static int smokeX = 0;
    public static int smokeY = 0;
    public static boolean dustActive = false;
    public static int dustX = 0;
    public static int dustY = 0;
    /**
     * Object graph rebuilt by startGame; roster, actionQueue, queue, effects and hud are nulled
     * again by releaseResources.
     */
    public static MapSpawnManager mapManager;
    public static ActorList roster;
    public static GameState actionQueue;
    public static ActionSequence queue;
    public static GameplayScreen instance;
    /**
     * DustEffect instances updated in tickLogic and drawn after the map decoration layer.
     */
    public static Vector effects;
    public static EffectList effectManager;
    public static CounterHud hud;
    /**
     * Raw vector passed to setWind; aimAngleDeg and aimDistance are derived from it.
     */
    public static int aimX;
    public static int aimY;
    public static boolean practiceMode;
    /**
     * Cursor in the slot grid, kept between 0 and the slot count minus one by keys, and between 0
     * and 7 by touch.
     */
    private static int selectedIndex;
    /**
     * Index of the local player's unit in ActorList.units.
     */
    public static byte playerIndex;
    public static boolean gameStarted;
    /**
     * Step of the practice script checked in tickLogic; it is set to -1 once that step's message
     * has been shown, so each step fires one time.
     */
    public static int resultState;
    /**
     * Direction of the wind vector, drawn as text and used as the centre of the 40-degree
     * indicator arc.
     */
    private static int aimAngleDeg;
    private static int aimDistance;
    /**
     * Top-left corner of the keypad toggle button, 5 px in from the bottom-right screen corner;
     * the arrow and fire positions are laid out in the constructor.
     */
    private static int padX;
    private static int padY;
    private static int leftArrowX;
    private static Image windImage;
    private static int leftArrowY;
    private static Image wind2Image;
    private static int rightArrowX;
    private static Image keypadButton;
    private static int rightArrowY;
    private static Image keypadButtonPressed;
    private static int upArrowX;
    private static Image fireButton;
    private static int upArrowY;
    private static Image fireButtonPressed;
    private static int downArrowX;
    private static Image arrowButton;
    private static int downArrowY;
    private static int fireX;
    private static int fireY;
    /**
     * Cleared when the local unit is released through clearInputWait and at the start of each
     * game.
     */
    public static boolean waitingForInput;
    private static Image arrowImage;
    private static Image iconMenuImage;
    /**
     * PathWalker markers; startGame replaces the list, tickLogic advances them and paint draws
     * those near the view.
     */
    public static Vector notices = new Vector();
    public static Image[] uiImages;
    public static Image[] messageImages;
    public static Image fighterImage;
    public static Image modeImage;
    public static Image lockOnImage;
    public static Image lockImage;
    public static Image targetImage;
    public static Image itemImage;
    public static Image gameLogoImage;
    public static Image panelImage;
    public static Image menuBackgroundImage;
    public static Image statImage;
    public static Image shadeImage;
    public static Image iconImage;
    private static Image angleImage;
    public static ImageSheet hpBarSheet;
    public static Image chatImage;
    public static Image transparentImage;
    public static Image logoImage;
    public static Image arrowMenuImage;
    /**
     * Frame counter for the warning border blink; it wraps to 0 after passing 10000.
     */
    public static int frameTick;
    /**
     * When set, paint tiles BackgroundTiler over the whole world view, above particles and below
     * units.
     */
    public static boolean overlayActive = false;
    /**
     * Non-empty while a turn banner is up; a tap or fire key then calls resetUnits instead of
     * normal input.
     */
    public static String centerText = "";
    /**
     * Per-slot unlock flags used only in game mode 7, where a slot can be used only if its entry
     * is non-zero.
     */
    public static byte[] lockedSlots = new byte[8];
    /**
     * Burst disc diameter; it grows by 60 per frame while the radius grows by 30, so the disc
     * stays centred on the screen.
     */
    private int burstSize;
    private int burstRadius;
    /**
     * Number shown with the countdown label under the banner text.
     */
    private int messageValue;
    /**
     * While true, tickLogic moves messageY up one pixel per tick.
     */
    private boolean messageScrolling;
    /**
     * startGame sets it to 3; the skill entry of the main menu appears only while it is above
     * zero.
     */
    private int unlockLevel;
    /**
     * True while the slot grid is open; update then handles only grid navigation.
     */
    private boolean menuOpen;
    /**
     * Ticks left for the chat line at the head of messages; it is also copied into messageTimer as
     * the send cooldown.
     */
    private int delayTimer;
    /**
     * Weather layer created by startGame for Backdrop themes 2 and 10; dots draw under the units
     * and snow above them.
     */
    private OverlayPanel overlay;
    /**
     * Set by tapping the chat icon; the chat branch of update treats it like a send key the next
     * time the bar holds text.
     */
    private boolean pendingSend;
    /**
     * Counts ticks up to 10 between activations of FloatingLabel entries.
     */
    private int pulseTimer;
    /**
     * Pulse offset for the wind arc; with bobUp it swings between -1 and 6, so the arc size moves
     * between 32 and 18.
     */
    private int bobOffset;
    private boolean bobUp;
    private int effectTimer;
    /**
     * FloatingLabel entries started one at a time by tickLogic and drawn over the hazards.
     */
    public Vector particles;
    /**
     * Y of the countdown line; it starts off-screen at -100 until a banner sets it.
     */
    private int messageY;
    /**
     * Chat and score lines waiting to be shown; only the head is drawn, and it is dropped when
     * delayTimer runs out.
     */
    private Vector messages;
    /**
     * Ticks each chat line stays on screen.
     */
    private int messageDuration;
    /**
     * Cooldown that must reach 0 before another chat message is sent; text typed meanwhile is
     * dropped.
     */
    private int messageTimer;
    private boolean padVisible;

    public GameplayScreen() {
        this.effectTimer = 0;
        this.particles = new Vector();
        this.messageY = -100;
        this.messages = new Vector();
        this.messageDuration = 40;
        this.messageTimer = 0;
        // Touch pad arrows start visible; the keypad button toggles them.
        this.padVisible = true;

        // The images must load before the layout below, because every button position depends on
        // their sizes.
        try {
            iconMenuImage = Image.createImage("/iconmenu.png");
            cameraIconImage = Image.createImage("/iconcam.png");
            windImage = Image.createImage("/wind.png");
            wind2Image = Image.createImage("/wind2.png");
            arrowImage = Image.createImage("/arrow.png");
            keypadButton = Image.createImage("/gui/keypad_btn.png");
            keypadButtonPressed = Image.createImage("/gui/keypad_btn2.png");
            fireButton = Image.createImage("/gui/fire_btn1.png");
            fireButtonPressed = Image.createImage("/gui/fire_btn2.png");
            arrowButton = Image.createImage("/gui/arrow_btn1.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The arrow image is drawn rotated for up, down and left, so its height is the cross
        // thickness and its width the arm length. With an arrow 30 wide and 20 high, padCenterX =
        // 30 + 15 + 10 = 55, leftArrowX = 55 - 5 - 10 - 30 = 10 and rightArrowX = 55 + 5 + 10 =
        // 70. That leaves a 30 px gap centred on the pad.
        padX = GameCanvas.wdith - 5 - keypadButton.getWidth();
        padY = GameCanvas.hieght - 5 - keypadButton.getHeight();
        int padCenterX = arrowButton.getWidth() + 15 + arrowButton.getHeight() / 2;
        int padCenterY = GameCanvas.hieght - 20 - keypadButton.getHeight() - arrowButton.getWidth() - arrowButton.getHeight() / 2;
        leftArrowX = padCenterX - 5 - arrowButton.getHeight() / 2 - arrowButton.getWidth();
        leftArrowY = padCenterY - arrowButton.getHeight() / 2;
        rightArrowX = padCenterX + 5 + arrowButton.getHeight() / 2;
        rightArrowY = leftArrowY;
        // Up and down arrows are shifted by half the height so they sit centred on the cross's
        // vertical axis.
        upArrowX = padCenterX - arrowButton.getHeight() / 2;
        upArrowY = padCenterY - 5 - arrowButton.getHeight() / 2 - arrowButton.getWidth();
        downArrowX = upArrowX;
        downArrowY = padCenterY + 5 + arrowButton.getHeight() / 2;
        fireX = GameCanvas.wdith - 10 - fireButton.getWidth();
        // The fire button sits at the right edge, centred on the same height as the arrow cross.
        fireY = padCenterY - fireButton.getWidth() / 2;
    }

    public static void activateUnit(byte unitIndex) {
        // Clears the jump state before the unit is queued, then blocks until the next redraw
        // notification.
        ActorList.units[unitIndex].jumping = false;
        actionQueue.queueUnit(unitIndex);
        waitForRedraw();
    }

    public static void setUnitFlag(byte unitIndex, byte flag) {
        // Flag 1 hides the unit; any other value shows it.
        if (flag == 1) {
            ActorList.units[unitIndex].visible = false;
        } else {
            ActorList.units[unitIndex].visible = true;
        }

        waitForRedraw();
    }

    public static void triggerNotice(int kind) {
        // Only the first notice with a matching kind is expired and hit at its position. The
        // method then returns at once, so waitForRedraw runs only when nothing matched.
        for (int i = 0; i < notices.size(); ++i) {
            PathWalker notice = (PathWalker) notices.elementAt(i);
            if (notice.kind == kind) {
                notice.expired = true;
                MapSpawnManager.applyHit(notice.posX, notice.posY, (byte) 57);
                return;
            }
        }

        waitForRedraw();
    }

    public static int[][] buildSpawnPoints(int x, int y) {
        // Row 0 holds seven X values and row 1 the matching Y values. For (100, 200) the points
        // are (100,115), (130,130), (70,130), (100,130), (100,165), (110,200) and (90,200).
        int[][] points = new int[][]{{x, x + 30, x - 30, x, x, x + 10, x - 10}, {y - 85, y - 70, y - 70, y - 70, y - 35, y, y}};
        return points;
    }

    public static void selectUnit(byte unitIndex) {
        actionQueue.queueUnit(unitIndex);
        waitForRedraw();
    }

    // Stores the wind vector and derives its direction and strength for display.
    public static void setWind(int x, int y) {
        // The y component is negated before taking the angle because screen y grows downward. The
        // distance is the vector length, e.g. 5 for (3, 4).
        aimX = x;
        aimY = y;
        aimAngleDeg = MathUtils.normalizeAngle(MathUtils.angleOf(x, -y));
        aimDistance = MathUtils.sqrt(x * x + y * y);
    }

    public static void flagUnit(byte unitIndex) {
        ActorList.units[unitIndex].flagged = true;
        waitForRedraw();
    }

    public static void releaseResources() {
        // Only these five references are dropped; mapManager, effectManager and notices keep their
        // objects, and paint or tickLogic would fail on the nulls until startGame runs again.
        if (roster != null) {
            roster = null;
        }

        if (actionQueue != null) {
            actionQueue = null;
        }

        if (queue != null) {
            queue = null;
        }

        if (effects != null) {
            effects = null;
        }

        if (hud != null) {
            hud = null;
        }

    }

    public static void clearMapObjects() {
        // Removes every hazard from the map, then asks the VM to collect the freed objects.
        MapSpawnManager.spawns.removeAllElements();
        System.gc();
    }

    public static void waitForRedraw() {
        // Requires hud to exist. It adds 2 to the HUD score and marks a repaint as requested.
        hud.score += 2;
        GameCanvas.repaintCounter = 0;
        GameCanvas.repaintRequested = true;
        // Only blocks while this screen is the current one; otherwise it returns at once. The
        // caller sleeps on the shared monitor until it is notified, and an interrupt just ends the
        // wait.
        if (GameCanvas.cScreen == instance) {
            synchronized (SyncLock.monitor) {
                try {
                    SyncLock.monitor.wait();
                } catch (InterruptedException e) {
                }
            }
        }

    }

    private void showMainMenu() {
        // Items are shown in insertion order. Connection check and premium reset appear only in
        // multiplayer, and reset also needs the current unit to allow it and not have used it.
        // Skills need multiplayer, no practice, no running action sequence, a waiting local unit
        // and a positive unlock level.
        Vector items = new Vector();
        items.addElement(new MenuItem2(Strings.shopLabel(), new ShopScreen()));
        items.addElement(new MenuItem2("L\u1ef0C MAX", new MaxPowerScreen()));
        items.addElement(new MenuItem2("V9 MENU", new MainMenuBuilder()));
        if (ActorList.isMultiplayer()) {
            items.addElement(new MenuItem2(Strings.connectionLabel(), new CheckConnectionAction(this)));
        }

        if (ActorList.isMultiplayer() && ActorList.current().resetAllowed && !ActorList.current().resetUsed) {
            items.addElement(new MenuItem2(Strings.premiumLabel(), new ResetStatsAction2()));
        }

        items.addElement(new MenuItem2(Strings.helpLabel(), new HelpScreen()));
        items.addElement(new MenuItem2(Strings.rankingLabel(), new RankingScreen()));
        items.addElement(new MenuItem2(Strings.itemShopLabel(), new ItemShopScreen(this)));
        if (ActorList.isMultiplayer() && !practiceMode && !ActionSequence.active && ActorList.units[playerIndex].waiting && this.unlockLevel > 0) {
            items.addElement(new MenuItem2(Strings.skillLabel(), new SkillScreen(this)));
        }

        items.addElement(new MenuItem2(Strings.exitLabel(), new ExitConfirmAction()));
        GameCanvas.menu.show(items);
    }

    static void openMenu(GameplayScreen screen) {
        // Static accessor so other classes can open the slot grid on a given screen instance.
        screen.menuOpen = true;
    }

    public static void clearInputWait(byte unitIndex, byte flag) {
        // Either flag value clears the input wait, and only when the unit is the local player;
        // every call then waits for a redraw.
        if (flag == 1) {
            if (unitIndex == playerIndex) {
                waitingForInput = false;
            }
        } else {
            String name = ActorList.units[unitIndex].nameText;
            if (unitIndex == playerIndex) {
                waitingForInput = false;
            }
        }

        waitForRedraw();
    }

    public static void addNotice(PathWalker notice) {
        // The notice is appended, then the caller blocks until the next redraw.
        notices.addElement(notice);
        waitForRedraw();
    }

    static void setUnlockLevel(GameplayScreen screen, int level) {
        screen.unlockLevel = level;
    }

    private static void drawTouchControls(Graphics g, int x, int y) {
        // Without touch a solid strip is painted behind the grid and hints; on touch devices the
        // panel drawn by paint serves as the backdrop.
        if (!GameCanvas.isTouch) {
            g.setColor(16767817);
            g.fillRect(0, y - 1, GameCanvas.wdith, GameCanvas.isTouch ? 43 : 36);
        }

        // The lock table is passed only in game mode 7, so slots are greyed out only there.
        SlotRenderer.drawGrid(g, ActorList.units[playerIndex].slots, selectedIndex, x, y, GameCanvas.isTouch, RoomScreen.gameMode != 7 ? null : lockedSlots);
        TextRenderer.font.drawString(g, Strings.leftHint(), 5, GameCanvas.hieght - TextRenderer.smallFont.lineHeight() - 4, 0);
        TextRenderer.font.drawString(g, Strings.rightHint(), GameCanvas.wdith - 5, GameCanvas.hieght - TextRenderer.smallFont.lineHeight() - 4, 1);
    }

    static void quitMatch() {
        // Needs both the roster and the local unit. It sends the leave request, shows a wait
        // dialog and asks the server for the room list.
        if (roster != null) {
            Enemy[] units = ActorList.units;
            if (units != null && units[playerIndex] != null) {
                Network.getInstance().sendLeaveGame();
                GameCanvas.showWaitDialog(Strings.leavingText());
                Network.getInstance().refreshRooms();
            }
        }
    }

    public static void resetUnits() {
        // Clears every unit slot up to ActorList.count, resets the room state, then wakes one
        // thread blocked in waitForRedraw.
        for (int i = 0; i < ActorList.count; i++) {
            Enemy[] units = ActorList.units;
            if (units[i] != null) {
                units[i] = null;
            }
        }
        RoomScreen.current.resetState();
        synchronized (SyncLock.monitor) {
            SyncLock.monitor.notify();
            return;
        }
    }

    static int getUnlockLevel(GameplayScreen screen) {
        return screen.unlockLevel;
    }

    /**
     * Raw key codes go to the chat bar only when no input system is active, the camera is not in
     * mode 0 and the device has no touch screen.
     */
    @Override
    public final void onKey(int keyCode) {
        if (GameCanvas.inputSystem == null && GameState.mode != 0 && !GameCanvas.isTouch) {
            RoomScreen.menuBar.onKey(keyCode);
        }

    }

    /**
     * Stores the screen to show next, then runs the base resume logic.
     */
    @Override
    public final void setScreen(BaseScreen screen) {
        this.current = screen;
        super.onResume();
    }

    /**
     * Touch handling comes first and turns pad taps into held keys in keyReleased, then the
     * mode-specific key handling runs. Mode 0 scrolls the camera. Otherwise, with an empty chat
     * bar, the banner, slot grid, menus and unit control are handled; with text in the bar the
     * chat send keys are handled.
     */
    @Override
    public final void update() {
        touchInput: {
            // The pad and touch aiming only work in a multiplayer match or practice.
            if (ActorList.isMultiplayer() || practiceMode) {
                // A click, i.e. a finished touch, releases all five pad keys, so a pad key stays
                // held only while the finger is down on it.
                if (GameCanvas.onClick) {
                    boolean[] keyReleased = GameCanvas.keyReleased;
                    keyReleased[2] = false;
                    keyReleased[4] = false;
                    keyReleased[6] = false;
                    keyReleased[8] = false;
                    keyReleased[5] = false;
                } else if (!GameCanvas.menu.showing && GameCanvas.isTouch && GameCanvas.onTouch) {
                    // The toggle only flips on every third game tick, so a held touch does not
                    // flip it every frame.
                    if (GameCanvas.checkClick(padX, padY, 20, 20) && GameCanvas.gameTick % 3 == 0) {
                        instance.padVisible ^= true;
                    } else {
                        if (instance.padVisible) {
                            // Each arrow's hit box is 5 px larger on every side than the 20x20
                            // image area it is tested against.
                            if (GameCanvas.checkClick(leftArrowX - 5, leftArrowY - 5, 30, 30)) {
                                GameCanvas.keyReleased[4] = true;
                                break touchInput;
                            }
                            if (GameCanvas.checkClick(rightArrowX - 5, rightArrowY - 5, 30, 30)) {
                                GameCanvas.keyReleased[6] = true;
                                break touchInput;
                            }
                            if (GameCanvas.checkClick(upArrowX - 5, upArrowY - 5, 30, 30)) {
                                GameCanvas.keyReleased[2] = true;
                                break touchInput;
                            }
                            if (GameCanvas.checkClick(downArrowX - 5, downArrowY - 5, 30, 30)) {
                                GameCanvas.keyReleased[8] = true;
                                break touchInput;
                            }
                            if (GameCanvas.checkClick(fireX, fireY, 50, 50)) {
                                GameCanvas.keyReleased[5] = true;
                                break touchInput;
                            }
                        }
                        // Touching the field aims the player's unit towards the touch point.
                        if (GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - BaseScreen.barHeight * 2) && GameState.mode == 1) {
                            Enemy player = ActorList.units[playerIndex];
                            int touchX = GameCanvas.xTouch;
                            int posX = player.posX;
                            // Faces 0 when the touch is at or left of the unit's screen x,
                            // otherwise 2.
                            if (touchX <= posX - GameState.cameraX) {
                                player.direction = 0;
                            } else {
                                player.direction = 2;
                            }
                            // The angle is taken from the vector from the unit to the touch in
                            // world coordinates, with y measured upward.
                            int angle = MathUtils.angleOf(-(posX - GameCanvas.xTouch - GameState.cameraX), player.posY - GameCanvas.yTouch - GameState.cameraY);
                            player.angle = angle;
                            int direction = player.direction;
                            // Facing 2 wraps angles above 270 to negatives and raises anything
                            // below the gun's minimum. Facing 0 caps the angle at 180 minus that
                            // minimum, its mirror image. With a minimum of 10, a right-facing 300
                            // becomes -60 and then 10; a left-facing 175 becomes 170.
                            if (direction == 2) {
                                if (angle > 270) {
                                    angle -= 360;
                                    player.angle = angle;
                                }
                                int currentAngle = player.angle;
                                short minAngle = Enemy.minAngles[player.gunType];
                                if (currentAngle < minAngle) {
                                    player.angle = minAngle;
                                }
                            }
                            if (direction == 0) {
                                int currentAngle = player.angle;
                                int maxAngle = 180 - Enemy.minAngles[player.gunType];
                                if (currentAngle > maxAngle) {
                                    player.angle = maxAngle;
                                }
                            }
                            // Applies the clamped angle to the unit's aim.
                            player.updateAim();
                        }
                    }
                }
            }
        }

        // With the slot grid open, a click on the top-left corner closes it and opens the main
        // menu instead.
        if (GameCanvas.onClick && this.menuOpen && GameCanvas.checkClick(0, 0, 50, 50)) {
            this.menuOpen = false;
            showMainMenu();
        }

        // Mode 0 is the free camera: directional keys and the four screen-edge touch zones set a
        // scroll speed of 20 px on their axis.
        if (GameState.mode == 0) {
            if (!inputLocked) {
                if (GameCanvas.keyReleased[2]) {
                    GameState.scrollY = -20;
                }

                if (GameCanvas.keyReleased[8]) {
                    GameState.scrollY = 20;
                }

                if (GameCanvas.keyReleased[4]) {
                    GameState.scrollX = -20;
                }

                if (GameCanvas.keyReleased[6]) {
                    GameState.scrollX = 20;
                }
            }

            if (GameCanvas.isTouch && GameCanvas.onTouch) {
                if (GameCanvas.checkClick(0, GameCanvas.hieght / 2 - 25, 50, 50)) {
                    GameState.scrollX = -20;
                }

                if (GameCanvas.checkClick(GameCanvas.wdith - 50, GameCanvas.hieght / 2 - 25, 50, 50)) {
                    GameState.scrollX = 20;
                }

                if (GameCanvas.checkClick(GameCanvas.wdith / 2 - 30, 0, 60, 60)) {
                    GameState.scrollY = -20;
                }

                if (GameCanvas.checkClick(GameCanvas.wdith / 2 - 30, GameCanvas.hieght - 60, 60, 60)) {
                    GameState.scrollY = 20;
                }
            }

            // Fire, or key 12 or 13, leaves the free camera. If an action sequence is running with
            // actions queued, its first Bullet is handed to actionQueue; otherwise the current
            // unit is queued.
            if (GameCanvas.inputKey[5] || GameCanvas.inputKey[12] || GameCanvas.inputKey[13]) {
                if (ActionSequence.active && queue.actions.size() > 0) {
                    actionQueue.queueAction((Bullet) queue.actions.elementAt(0));
                } else {
                    actionQueue.queueUnit(ActorList.currentIndex);
                }

                BaseScreen.refresh();
            }

            // The top-right touch corner does the same as the keys above and ends the update.
            if (GameCanvas.isTouch && GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith - 50, 0, 50, 50)) {
                if (GameState.mode == 0) {
                    if (ActionSequence.active && queue.actions.size() > 0) {
                        actionQueue.queueAction((Bullet) queue.actions.elementAt(0));
                    } else {
                        actionQueue.queueUnit(ActorList.currentIndex);
                    }
                }

                BaseScreen.refresh();
                return;
            }
        } else if (RoomScreen.menuBar.getText().equals("")) {
            // While a banner is up, a tap above the bottom inset dismisses it through resetUnits,
            // which also wakes any thread waiting for a redraw.
            if (GameCanvas.isTouch && !centerText.equals("") && GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - bottomInset)) {
                resetUnits();
                BaseScreen.refresh();
                return;
            }

            if (!centerText.equals("") && (GameCanvas.inputKey[5] || GameCanvas.inputKey[12] || GameCanvas.inputKey[13])) {
                resetUnits();
                BaseScreen.refresh();
                return;
            }

            if (this.menuOpen) {
                // Up and down move by a full row of 4 and stop at the ends; left and right step by
                // one and wrap. With 8 slots, index 5 up gives 1, 1 up gives 0, and 0 left gives
                // 7.
                int length = ActorList.units[playerIndex].slots.length;
                if (GameCanvas.inputKey[2]) {
                    selectedIndex -= 4;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }

                    BaseScreen.refresh();
                }

                if (GameCanvas.inputKey[8]) {
                    selectedIndex += 4;
                    if (selectedIndex > length - 1) {
                        selectedIndex = length - 1;
                    }

                    BaseScreen.refresh();
                }

                if (GameCanvas.inputKey[4]) {
                    --selectedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = length - 1;
                    }

                    BaseScreen.refresh();
                }

                if (GameCanvas.inputKey[6]) {
                    ++selectedIndex;
                    if (selectedIndex > length - 1) {
                        selectedIndex = 0;
                    }

                    BaseScreen.refresh();
                }

                if (GameCanvas.inputKey[5] || GameCanvas.inputKey[12]) {
                    int[] slots = ActorList.units[playerIndex].slots;

                    for (int i = 0; i < slots.length; ++i) {
                        int slot = slots[i];
                    }

                    // In practice the slot is used at once with the practice flag. A slot whose
                    // value is 0 also adds 30 to unit 0's score.
                    if (practiceMode) {
                        BaseScreen.refresh();
                        Enemy player = ActorList.units[playerIndex];
                        int index = selectedIndex;
                        player.handleAction(slots[index], true, index);
                        if (slots[selectedIndex] == 0) {
                            ActorList.units[0].score += (long) 30;
                        }

                        this.menuOpen = false;
                        return;
                    }

                    // Outside practice a slot can be used only while the unit has no action
                    // pending (-1). The slot value must be non-negative and the match multiplayer,
                    // and in mode 7 the slot must be unlocked.
                    int action = ActorList.units[playerIndex].action;
                    if (action == -1) {
                        int slot = slots[selectedIndex];
                        if (slot >= 0 && slot != action && ActorList.isMultiplayer() && (RoomScreen.gameMode != 7 || lockedSlots[selectedIndex] != 0)) {
                            Enemy player = ActorList.units[playerIndex];
                            int index = selectedIndex;
                            player.handleAction(slots[index], false, index);
                            this.menuOpen = false;
                        }
                    }

                    BaseScreen.refresh();
                }

                if (GameCanvas.onClick) {
                    // Cells are 40 px square in a 4-wide grid, so index = row * 4 + column. A tap
                    // at (gridX + 85, gridY + 45) is row 1, column 2, index 6. The 170x90 box
                    // allows a fifth column or third row, which the clamp to 0..7 absorbs.
                    int gridX = GameCanvas.hw - 80;
                    int gridY = GameCanvas.hh - 33;
                    if (GameCanvas.checkClick(gridX, gridY, 170, 90)) {
                        int index = ((GameCanvas.yTouch - gridY) / 40 << 2) + (GameCanvas.xTouch - gridX) / 40;
                        if (index != selectedIndex) {
                            selectedIndex = index;
                        } else {
                            // A second tap on the selected cell sets the same fire flag that the
                            // confirm check above reads.
                            GameCanvas.inputKey[5] = true;
                        }

                        if (selectedIndex < 0) {
                            selectedIndex = 0;
                        }

                        if (selectedIndex > 7) {
                            selectedIndex = 7;
                        }
                    }
                }

                if (GameCanvas.inputKey[13]) {
                    this.menuOpen = false;
                    BaseScreen.refresh();
                    return;
                }
                // While the grid is open nothing below runs, so the unit gets no movement input.
                return;
            }

            if (GameCanvas.inputKey[12]) {
                showMainMenu();
                BaseScreen.refresh();
                return;
            }

            if (GameCanvas.onClick) {
                if (GameCanvas.checkClick(0, 0, 50, 50)) {
                    showMainMenu();
                    return;
                }

                // The chat icon next to the menu icon opens the text bar and marks the next input
                // as a send.
                if (GameCanvas.checkClick(50, 0, 50, 50)) {
                    this.pendingSend = true;
                    RoomScreen.menuBar.open();
                }
            }

            // Key 13 or the top-right corner switches back to the free camera.
            if (GameCanvas.inputKey[13]) {
                GameState.mode = 0;
                BaseScreen.refresh();
            }

            if (GameCanvas.isTouch && GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith - 50, 0, 50, 50)) {
                GameState.mode = 0;
                BaseScreen.refresh();
            }

            if (GameState.mode == 1) {
                // In aiming mode 1 the local unit reads the keys itself.
                ActorList.units[playerIndex].handleInput();
            }
        } else {
            if (GameCanvas.inputKey[5] || GameCanvas.inputKey[12] || this.pendingSend) {
                this.pendingSend = false;
                // The message is sent and echoed locally only once the cooldown is over.
                // showDamage starts delayTimer if idle, and that value becomes the new cooldown,
                // 40 ticks with the default duration.
                if (this.messageTimer == 0) {
                    String text = RoomScreen.menuBar.getText();
                    Network.getInstance().sendChat(text);
                    RoomScreen.menuBar.setText("");
                    this.showDamage(TerrainMidlet.myInfo.id, text);
                    this.messageTimer = this.delayTimer;
                } else {
                    RoomScreen.menuBar.setText("");
                }

                BaseScreen.refresh();
            }

            if (GameCanvas.inputKey[13]) {
                RoomScreen.menuBar.clear();
                BaseScreen.refresh();
                return;
            }
        }
    }

    /**
     * Draws in world coordinates first (background, map, hazards, labels, notices, units, effects
     * and the burst disc). It then resets the translation and draws screen-space HUD: warning
     * border, wind gauge, slot grid, icons, power and health bars, touch pad, banner, camera-mode
     * arrows, chat bar and the chat line.
     */
    @Override
    public void paint(Graphics g) {
        GameState.paintBackground(g);
        if (screenMode != 2) {
            Backdrop currentMap = MapSpawnManager.currentMap;
            if (currentMap != null) {
                currentMap.draw(g);
            }
        } else {
            // The fill starts at the camera position, so in world coordinates it covers exactly
            // the visible screen.
            g.setColor(6483442);
            g.fillRect(GameState.cameraX, GameState.cameraY, GameCanvas.wdith, GameCanvas.hieght);
        }

        if (this.overlay != null) {
            this.overlay.drawDots(g);
        }

        for (int i = 0; i < MapSpawnManager.spawns.size(); ++i) {
            Hazard hazard = (Hazard) MapSpawnManager.spawns.elementAt(i);
            if (hazard != null) {
                hazard.draw(g);
            }
        }

        for (int i = 0; i < this.particles.size(); ++i) {
            ((FloatingLabel) this.particles.elementAt(i)).draw(g);
        }

        if (overlayActive) {
            BackgroundTiler.drawTiled(g, GameState.cameraX, GameState.cameraY, GameCanvas.wdith, GameCanvas.hieght);
        }

        for (int i = 0; i < notices.size(); ++i) {
            PathWalker notice = (PathWalker) notices.elementAt(i);
            // Notices are culled to the view plus a 10 px margin. The sprite shows frame 0 on
            // every third tick and frame 1 otherwise, anchored at bottom centre.
            if (notice != null && MathUtils.inRect(notice.posX, notice.posY, GameState.cameraX - 10, GameState.cameraY - 10, GameCanvas.wdith + 20, GameCanvas.hieght + 20)) {
                Image sprite = DustEffect.sprite;
                int frame = 1;
                if (GameCanvas.gameTick % 3 == 0) {
                    frame = 0;
                }

                g.drawRegion(sprite, 0, frame * 15, 28, 15, 0, notice.posX, notice.posY, 33);
            }
        }

        for (int i = 0; i < ActorList.units.length; ++i) {
            Enemy unit = ActorList.units[i];
            if (unit != null) {
                unit.paint(g);
            }
        }

        effectManager.renderEffects(g);
        queue.render(g);
        // The map's decoration layer goes over the units and effects but under the dust effects.
        if (MapSpawnManager.mapReady) {
            Backdrop.drawLayer(MapSpawnManager.mapType, g);
        }

        for (int i = 0; i < effects.size(); ++i) {
            ((DustEffect) effects.elementAt(i)).draw(g);
        }

        if (this.overlay != null) {
            this.overlay.drawSnow(g);
        }

        // Expanding white flash; when it has covered the screen the burst particles are spawned.
        if (burstPending) {
            // The arc uses the size from before this frame's growth. The radius gains 30 per
            // frame, so on a 240 px wide screen it first passes 340 on the twelfth frame, which
            // ends the flash.
            g.setColor(16777215);
            int centerX = GameState.cameraX + GameCanvas.wdith / 2;
            int radius = this.burstRadius;
            int size;
            g.fillArc(centerX - radius, GameState.cameraY + GameCanvas.hieght / 2 - radius, size = this.burstSize, size, 0, 360);
            int newRadius = this.burstRadius += 30;
            this.burstSize += 60;
            if (newRadius > GameCanvas.wdith + 100) {
                this.burstRadius = 0;
                this.burstSize = 0;
                int[][] points = buildSpawnPoints(burstX, burstY);

                // Seven dust effects are created, one per point from buildSpawnPoints; this method
                // keeps no reference to them.
                for (int i = 0; i < 7; ++i) {
                    new DustEffect(points[0][i], points[1][i], (byte) 7);
                }

                burstPending = false;
            }
        }

        if (sparkActive) {
            // Counting by two up to 10 gives five sparks in a ±20 px square; the later effects
            // give 15 or 30 puffs within ±50 px.
            ++this.effectTimer;
            if (this.effectTimer % 2 == 0) {
                new DustEffect(sparkX + MathUtils.randomRange(-20, 20), sparkY + MathUtils.randomRange(-20, 20), (byte) 8);
            }

            if (this.effectTimer == 10) {
                this.effectTimer = 0;
                sparkActive = false;
            }
        }

        if (bloodActive) {
            ++this.effectTimer;
            if (this.effectTimer % 2 == 0) {
                new DustEffect(bloodX + MathUtils.randomRange(-50, 50), bloodY + MathUtils.randomRange(-50, 50), (byte) 14);
            }

            if (this.effectTimer == 30) {
                this.effectTimer = 0;
                bloodActive = false;
            }
        }

        if (smokeActive) {
            ++this.effectTimer;
            if (this.effectTimer % 2 == 0) {
                new DustEffect(smokeX + MathUtils.randomRange(-50, 50), smokeY + MathUtils.randomRange(-50, 50), (byte) 0);
            }

            if (this.effectTimer == 60) {
                this.effectTimer = 0;
                smokeActive = false;
            }
        }

        if (dustActive) {
            ++this.effectTimer;
            if (this.effectTimer % 2 == 0) {
                new DustEffect(dustX + MathUtils.randomRange(-50, 50), dustY + MathUtils.randomRange(-50, 50), (byte) 15);
            }

            if (this.effectTimer == 60) {
                this.effectTimer = 0;
                dustActive = false;
            }
        }

        // Undoes the camera translation so the HUD below is drawn in screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        // The red 10 px frame shows for two frames and hides for two, driven by frameTick.
        if (GameState.warning == 2 && frameTick / 2 % 2 == 0) {
            g.setColor(16711680);
            g.fillRect(0, 0, GameCanvas.wdith, 10);
            g.fillRect(0, GameCanvas.hieght - 10, GameCanvas.wdith, 10);
            g.fillRect(0, 0, 10, GameCanvas.hieght);
            g.fillRect(GameCanvas.wdith - 10, 0, 10, GameCanvas.hieght);
        }

        if (!practiceMode) {
            hud.paint(g);
        }

        g.drawImage(windImage, GameCanvas.wdith / 2, 20, 3);
        // A 40-degree wedge centred on the wind angle; its inset and size follow the pulsing
        // bobOffset and it is skipped when there is no wind.
        if (aimDistance != 0) {
            g.setColor(1403067);
            int left = GameCanvas.wdith / 2 - 15;
            int bob = this.bobOffset;
            int arcSize = 30 - bob * 2;
            g.fillArc(left + bob, bob + 5, arcSize, arcSize, aimAngleDeg - 20, 40);
        }

        // Moves the pulse one step per frame and turns it around once it passes 5 or drops below
        // 0.
        this.bobOffset = !this.bobUp ? this.bobOffset + 1 : this.bobOffset - 1;
        int bob = this.bobOffset;
        if (bob > 5) {
            this.bobUp = true;
        }

        if (bob < 0) {
            this.bobUp = false;
        }

        g.drawImage(wind2Image, GameCanvas.wdith / 2, 20, 3);
        TextRenderer.font.drawString(g, String.valueOf(aimDistance), GameCanvas.wdith / 2, 12, 3);
        TextRenderer.font.drawString(g, "G\u00f3c: " + aimAngleDeg, GameCanvas.wdith / 2, 35, 3);
        // The slot grid is centred differently for touch, where a titled panel and the menu icon
        // are drawn with it.
        if (this.menuOpen) {
            if (GameCanvas.isTouch) {
                BaseScreen.drawPanel(g, GameCanvas.hh - 65, 4, 130, Strings.panelTitle());
                drawTouchControls(g, GameCanvas.hw - 67, GameCanvas.hh - 20);
                g.drawImage(iconMenuImage, 25, 5, 0);
            } else {
                drawTouchControls(g, GameCanvas.hw - 27, GameCanvas.hh);
            }
        }

        // The menu and camera icons appear only when no menu, input system or grid is open. The
        // camera icon stays on outside mode 0 and blinks in mode 0, shown while gameTick % 10 is
        // above 5.
        if (!GameCanvas.menu.showing && GameCanvas.inputSystem == null && !this.menuOpen) {
            if (!GameCanvas.isTouch) {
                g.drawImage(iconMenuImage, 2, GameCanvas.hieght - 10, 0);
                if (GameState.mode != 0 || GameCanvas.gameTick % 10 > 5) {
                    g.drawImage(cameraIconImage, GameCanvas.wdith - 20, GameCanvas.hieght - 18, 0);
                }
            } else {
                g.drawImage(iconMenuImage, 25, 5, 0);
                g.drawImage(RoomScreen.chatIcon, 65, 5, 0);
                if (GameState.mode != 0 || GameCanvas.gameTick % 10 > 5) {
                    g.drawImage(cameraIconImage, GameCanvas.wdith - 20, 5, 0);
                }
            }
        }

        int hudOffset;
        // The bars use a clip whose width is the filled share of 49 px. Lower left shows time
        // left, (60 - elapsed) * 49 / 60, e.g. 24 px at elapsed 30. Lower right shows charge out
        // of 30, counted only in state 3. Upper left shows hp out of 100, e.g. 24 px at hp 50.
        if (ActorList.isMultiplayer() && ActorList.current() != null) {
            int centerX = GameCanvas.wdith >> 1;
            int height = GameCanvas.hieght;
            Enemy player = ActorList.units[playerIndex];
            int power = player.prevPower;
            byte charge = player.state != 3 ? (byte) 0 : player.chargeLeft;
            int barX = centerX - 63;
            int barY = height - 15;
            hudOffset = 25;
            hpBarSheet.drawFrame(1, barX, barY, 0, 0, g);
            int rightBarX = centerX + 10;
            hpBarSheet.drawFrame(3, rightBarX, barY, 0, 0, g);
            int fillX = centerX - 61;
            g.setClip(fillX, barY, (60 - ActorList.units[playerIndex].elapsed) * 49 / 60, 13);
            hpBarSheet.drawFrame(0, barX, barY, 0, 0, g);
            int rightFillX = centerX + 12;
            g.setClip(rightFillX, barY, charge * 49 / 30, 13);
            hpBarSheet.drawFrame(2, rightBarX, barY, 0, 0, g);
            // Each partial bar must be followed by a full-screen clip, or later drawing would be
            // cut to the bar.
            g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
            int upperY = height - 27;
            hpBarSheet.drawFrame(5, barX, upperY, 0, 0, g);
            g.setClip(fillX, upperY, ActorList.units[playerIndex].hp * 49 / 100, 13);
            hpBarSheet.drawFrame(4, barX, upperY, 0, 0, g);
            g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
            // A thin line marks the previous shot's power on the charge bar.
            if (power > 0) {
                g.setColor(16482175);
                int markerX = rightFillX + power * 49 / 30;
                g.drawLine(markerX, height - 13, markerX, height - 6);
            }

            // With the aim locked, a second bar shows the shots left out of 30, with a marker for
            // the previous aim.
            if (ActorList.units[playerIndex].aimLocked) {
                int lockedHeight = GameCanvas.hieght;
                Enemy lockedPlayer = ActorList.units[playerIndex];
                int prevAim = lockedPlayer.prevAim;
                byte shots = lockedPlayer.state != 3 ? (byte) 0 : lockedPlayer.shotsLeft;
                int lockedY = lockedHeight - 27;
                hpBarSheet.drawFrame(3, rightBarX, lockedY, 0, 0, g);
                g.setClip(rightFillX, lockedY, shots * 49 / 30, 13);
                hpBarSheet.drawFrame(2, rightBarX, lockedY, 0, 0, g);
                g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
                if (prevAim > 0) {
                    g.setColor(16482175);
                    int markerX = rightFillX + prevAim * 49 / 30;
                    g.drawLine(markerX, lockedHeight - 25, markerX, lockedHeight - 18);
                }
            }

            int angleHeight = GameCanvas.hieght;
            int angle = ActorList.units[playerIndex].angle;
            g.drawImage(angleImage, centerX, angleHeight - 15, 17);
            // Angles of 90 or more are shown mirrored, so 120 reads as 60 and both facings show
            // the same scale.
            TextRenderer.angleFont.drawString(g, String.valueOf(angle >= 90 ? 180 - angle : angle), centerX, angleHeight - 13, 2);
            if (GameCanvas.isTouch) {
                g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
                // The keypad button shows its pressed image while the pad is visible, and the fire
                // button while its key is held.
                g.drawImage(!this.padVisible ? keypadButton : keypadButtonPressed, padX, padY, 0);
                if (this.padVisible) {
                    g.drawImage(arrowButton, rightArrowX, rightArrowY, 0);
                    // The single arrow image is rotated 180 degrees for left, 270 for up and 90
                    // for down.
                    g.drawRegion(arrowButton, 0, 0, arrowButton.getWidth(), arrowButton.getHeight(), 3, leftArrowX, leftArrowY, 20);
                    g.drawRegion(arrowButton, 0, 0, arrowButton.getWidth(), arrowButton.getHeight(), 6, upArrowX, upArrowY, 0);
                    g.drawRegion(arrowButton, 0, 0, arrowButton.getWidth(), arrowButton.getHeight(), 5, downArrowX, downArrowY, 0);
                    if (GameCanvas.keyReleased[5]) {
                        g.drawImage(fireButtonPressed, fireX, fireY, 0);
                    } else {
                        g.drawImage(fireButton, fireX, fireY, 0);
                    }
                }
            }
        } else {
            hudOffset = 25;
        }

        // The countdown line follows messageY, which tickLogic scrolls up while the banner is new.
        if (!centerText.equals("")) {
            TextRenderer.titleFont.drawString(g, centerText, GameCanvas.wdith / 2, 80, 3);
            TextRenderer.font.drawString(g, Strings.countdownLabel() + ": " + this.messageValue + Strings.scoreSuffix(), GameCanvas.wdith / 2, this.messageY, 3);
        }

        if (ActorList.current() != null) {
            String name = ActorList.current().nameText;
            // The current unit's name is drawn in a team-specific font and skipped for StageSprite
            // units; on touch it moves down by hudOffset.
            if (name != null && !(ActorList.current() instanceof StageSprite)) {
                (ActorList.current().teamA ? TextRenderer.nameFont : TextRenderer.angleFont).drawString(g, name, GameCanvas.wdith - 16, (!GameCanvas.isTouch ? 0 : hudOffset) + 22, 2);
            }
        }

        g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        if (GameState.mode == 0) {
            TextRenderer.font.drawString(g, Strings.menuTitle(), GameCanvas.hw, GameCanvas.hh - 15, 2);
            int arrowOffset;
            // The four edge arrows shift by 2 px for five of every ten ticks, giving a nudge in
            // camera mode.
            if (GameCanvas.gameTick % 10 > 4) {
                arrowOffset = 2;
            } else {
                arrowOffset = 0;
            }

            g.drawImage(arrowImage, arrowOffset, GameCanvas.hh, 6);
            g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, GameCanvas.wdith - arrowOffset, GameCanvas.hh, 10);
            g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 5, GameCanvas.hw, arrowOffset + 25, 17);
            g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 6, GameCanvas.hw, GameCanvas.hieght - 30 - arrowOffset, 33);
        }

        if (!RoomScreen.menuBar.getText().equals("")) {
            RoomScreen.menuBar.draw(g);
        }

        g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        if (this.messages.size() != 0) {
            String message = (String) this.messages.elementAt(0);
            // The head message slides in from the right: its x is the width shifted right by the
            // elapsed ticks, capped at 10. On a 240 px screen it moves 240, 120, 60, 30 and so on,
            // reaching 0 by the tenth tick.
            int elapsed = this.messageDuration - this.delayTimer;
            int shift = elapsed > 10 ? 10 : elapsed;
            int messageX = GameCanvas.wdith >> shift;
            TextRenderer.font.drawString(g, message, messageX + 3, GameCanvas.hieght - 14, 0);
        }

        if (GameCanvas.inputSystem != null) {
            BaseScreen.drawInputSystem(g);
        }

    }

    /**
     * Runs the practice script, chat timers, queues, map, units, bob animation, turn-end detection
     * and every effect list once per tick. Any exception skips the rest of the tick and is only
     * logged.
     */
    @Override
    public final void tickLogic() {
        try {
            if (practiceMode) {
                String text;
                Callback callback;
                switch (resultState) {
                    // Practice steps: 0 waits for unit 0 to stop moving and 1 for its elapsed
                    // count to pass 20, also releasing the held left and right keys. 2 waits for
                    // unit 1 to fall below y 514. 3 waits for a score of exactly 100 or either
                    // unit falling past the spawn range.
                    case 0:
                        if (!ActorList.units[0].moving) {
                            resultState = -1;
                            text = Strings.rewardText();
                            callback = new ShowHelpAction();
                            GameCanvas.showMessage(text, callback);
                        }
                        break;
                    case 1:
                        if (ActorList.units[0].elapsed > 20) {
                            resultState = -1;
                            GameCanvas.keyReleased[4] = false;
                            GameCanvas.keyReleased[6] = false;
                            text = Strings.pauseText();
                            callback = new PauseScreen();
                            GameCanvas.showMessage(text, callback);
                        }
                        break;
                    case 2:
                        if (ActorList.units[1].posY > 514) {
                            resultState = -1;
                            text = Strings.confirmText();
                            callback = new ConfirmScreen();
                            GameCanvas.showMessage(text, callback);
                        }
                        break;
                    case 3:
                        if (ActorList.units[playerIndex].score == 100 || ActorList.units[1].posY > MapSpawnManager.spawnRange || ActorList.units[playerIndex].posY > MapSpawnManager.spawnRange) {
                            resultState = -1;
                            text = Strings.resultText();
                            callback = new ResultScreen();
                            GameCanvas.showMessage(text, callback);
                        }
                }
            }

            if (this.messageTimer > 0) {
                this.messageTimer -= GdxBatch.chatWaitStep(1);
            }

            RoomScreen.menuBar.tick();
            // When the head message's timer hits zero it is removed, and the timer restarts only
            // if another message is waiting.
            if (this.delayTimer > 0) {
                this.delayTimer -= GdxBatch.chatStep(1);
                if (this.delayTimer == 0) {
                    if (this.messages.size() > 0) {
                        this.messages.removeElementAt(0);
                    }

                    if (this.messages.size() > 0) {
                        this.delayTimer = this.messageDuration;
                    }
                }
            }

            // Queued actions are processed before the sequence and map tick, and units update
            // after them, so units see this tick's state changes.
            actionQueue.processQueue();
            queue.update();
            MapSpawnManager.tick();

            byte aliveCount = 0;
            boolean anyMoving = false;
            for (int i = 0; i < ActorList.units.length; ++i) {
                Enemy unit = ActorList.units[i];
                if (unit != null) {
                    unit.update();
                    // Indexes of exploded units are packed at the front of aliveIndexes.
                    if (unit.exploded) {
                        ActorList.aliveIndexes[aliveCount++] = i;
                    }

                    // A unit counts as moving unless it is in state 5.
                    if (unit.moving && unit.state != 5) {
                        anyMoving = true;
                    }
                }
            }

            // Every second tick bobTick advances, and the offset rises for ticks 1 to 5 and falls
            // for 6 to 9. At 10 both reset and the offset rises again, so it cycles
            // 1,2,3,4,5,4,3,2,1 over twenty game ticks.
            if (GameCanvas.gameTick % 2 == 0) {
                ++ActorList.bobTick;
                if (ActorList.bobTick == 10) {
                    ActorList.bobOffset = 0;
                    ActorList.bobTick = 0;
                }

                if (ActorList.bobTick <= 5) {
                    ++ActorList.bobOffset;
                } else {
                    --ActorList.bobOffset;
                }
            }

            // The turn end is sent once the sequence is finished and no unit is moving; clearing
            // the finished flag stops it from being sent again next tick.
            if (ActionSequence.finished && !anyMoving) {
                Network.getInstance().sendTurnEnd();
                ActorList.current().active = false;
                Enemy.drawingEnabled = false;
                ActionSequence.finished = false;
            }

            effectManager.updateEffects();
            if (this.overlay != null) {
                this.overlay.update();
            }

            for (int i = 0; i < notices.size(); ++i) {
                PathWalker notice = (PathWalker) notices.elementAt(i);
                if (notice != null) {
                    notice.advance();
                }
            }

            for (int i = 0; i < effects.size(); ++i) {
                ((DustEffect) effects.elementAt(i)).update();
            }

            hud.tick();
            ++frameTick;
            if (frameTick > 10000) {
                frameTick = 0;
            }

            // The countdown line rises until it passes y 50, then parks at just above mid-screen:
            // on a 320 px screen it climbs from 160 to 49 and settles at 145.
            if (this.messageScrolling) {
                --this.messageY;
                if (this.messageY < 50) {
                    this.messageScrolling = false;
                    this.messageY = GameCanvas.hieght / 2 - 15;
                }
            }

            // Every tenth tick the next inactive label is started.
            if (this.particles.size() != 0) {
                // At most one label is started per ten ticks, the first inactive one in list
                // order.
                ++this.pulseTimer;
                if (this.pulseTimer == 10) {
                    for (int i = 0; i < this.particles.size(); ++i) {
                        FloatingLabel label = (FloatingLabel) this.particles.elementAt(i);
                        if (!label.active) {
                            label.active = true;
                            break;
                        }
                    }

                    this.pulseTimer = 0;
                }
            }

            for (int i = 0; i < this.particles.size(); ++i) {
                FloatingLabel label = (FloatingLabel) this.particles.elementAt(i);
                label.update();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears queued chat lines, stops the HUD counter and starts the banner line scrolling from
     * mid-screen. Turn 0 shows the waiting text and clears every unit's waiting flag. Turn 1 shows
     * the local player's turn and any other value the opponent's, both only if the local unit
     * exists.
     */
    public final void showTurnBanner(byte turn, int value) {
        this.messages.removeAllElements();
        this.messageValue = value;
        this.messageY = GameCanvas.hieght / 2;
        boolean sameSide = true;
        this.messageScrolling = true;
        hud.stop();
        if (turn == 0) {
            centerText = Strings.waitingTurnText();

            for (int i = 0; i < ActorList.units.length; ++i) {
                Enemy unit = ActorList.units[i];
                if (unit != null) {
                    unit.waiting = false;
                }
            }
            return;
        }

        if (ActorList.units[playerIndex] != null) {
            if (turn == 1) {
                centerText = Strings.myTurnText();
                if (!ActorList.units[playerIndex].teamA) {
                    sameSide = false;
                }
            } else {
                centerText = Strings.opponentTurnText();
                if (ActorList.units[playerIndex].teamA) {
                    sameSide = false;
                }
            }

            // Tracing both teams shows this holds exactly when turn is 1. Every unit then stops
            // waiting, and team-A units with a positive score start their death sequence.
            if (sameSide == ActorList.units[playerIndex].teamA) {
                for (int i = 0; i < ActorList.units.length; ++i) {
                    Enemy unit = ActorList.units[i];
                    if (unit != null) {
                        unit.waiting = false;
                        if (unit.score > 0L) {
                            boolean team = unit.teamA;
                            if (team && turn != 0 || !team && turn == 0) {
                                unit.startDeath();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Order matters. The roster is built before ActorList.count is read to size the unit, index
     * and spawn arrays, and the hud exists before setPending. Units are spawned before the local
     * player is queued. The notices list is replaced, so earlier notices are dropped.
     */
    public final void startGame(byte pending, long[] firstValues, long[] secondValues, long[] thirdValues, long reloadFlag) {
        overlayActive = false;
        this.messageScrolling = false;
        centerText = "";
        this.unlockLevel = 3;
        gameStarted = true;
        // Screen mode 2 skips the map load and only resets the backdrop, matching the flat fill in
        // paint.
        if (screenMode != 2) {
            mapManager.update();
        } else {
            Backdrop.reset();
        }

        roster = new ActorList();
        int count = ActorList.count;
        ActorList.units = new Enemy[count];
        ActorList.aliveIndexes = new int[count];
        ActorList.spawnX = new short[count];
        ActorList.spawnY = new short[count];
        int countAgain = ActorList.count;
        Enemy.drawWeaponFlag = false;
        queue = new ActionSequence();
        effects = new Vector();
        effectManager = new EffectList();
        notices = new Vector();
        hud = new CounterHud();
        if (reloadFlag != 0L) {
            Strings.reloadStrings();
        }

        actionQueue = new GameState();
        hud.setPending(pending);
        this.overlay = null;
        if (screenMode != 2) {
            if (Backdrop.theme == 2) {
                this.overlay = new OverlayPanel();
                this.overlay.init(0);
            }

            // Theme 10 gets a snow layer whose top margin depends on the loaded map count: 35, 30,
            // 80 or 0 for counts 34, 35, 38 and 39, with the panel default otherwise.
            if (Backdrop.theme == 10) {
                OverlayPanel panel = new OverlayPanel();
                this.overlay = panel;
                int loadedCount = mapManager.loadedCount;
                if (loadedCount == 34) {
                    panel.topMargin = 35;
                }

                if (loadedCount == 35) {
                    panel.topMargin = 30;
                }

                if (loadedCount == 38) {
                    panel.topMargin = 80;
                }

                if (loadedCount == 39) {
                    panel.topMargin = 0;
                }

                panel.init(1);
            }
        }

        roster.spawnUnits(firstValues, secondValues, thirdValues);
        actionQueue.queueUnit(playerIndex);
        waitingForInput = false;
        // Bullet ids restart at 200 for each game.
        Bullet.nextBulletId = 200;
    }

    public final void addMessage(int amount, int playerId) {
        int i = 0;
        // Searches at most the first 8 room players for the id. The list must hold entries up to
        // the match, since elementAt would fail past its end.
        while (i < 8) {
            if (((PlayerData) RoomScreen.current.players.elementAt(i)).id != playerId) {
                i++;
                continue;
            }

            if (ActorList.units != null) {
                // Positive amounts get a plus sign: 15 becomes " +15" with the score suffix, -5
                // becomes " -5" and 0 becomes " 0". Nothing is shown before units exist.
                this.showDamage(playerId, (amount > 0 ? new StringBuilder(" +") : new StringBuilder(" ")).append(amount).append(Strings.scoreSuffix()).toString());
                return;
            }
            break;
        }

    }

    public final void showDamage(int playerId, String text) {
        // Mode 7 takes the speaker's name from the unit list, other modes from the room.
        if (RoomScreen.gameMode != 7) {
            this.messages.addElement(RoomScreen.current.getNameByKey(playerId) + ": " + text);
        } else {
            this.messages.addElement(ActorList.getName(playerId) + ": " + text);
        }

        // Starts the display timer only when idle, so lines added while one is showing wait their
        // turn.
        if (this.delayTimer == 0) {
            this.delayTimer = this.messageDuration;
        }

    }

    static {
        try {
            // All HUD and menu images come from one atlas. If any lookup throws, the trace is
            // printed and the images after it stay null.
            TextTable table = new TextTable("/gui/guinew");
            uiImages = new Image[9];
            uiImages[0] = table.getImage("on.png");
            uiImages[1] = table.getImage("off.png");
            uiImages[2] = table.getImage("r2.png");
            uiImages[3] = table.getImage("arrowup.png");
            uiImages[4] = table.getImage("tile1.png");
            messageImages = new Image[2];
            messageImages[0] = table.getImage("msg0.png");
            messageImages[1] = table.getImage("msg1.png");
            fighterImage = table.getImage("fighter.png");
            modeImage = table.getImage("mode.png");
            lockOnImage = table.getImage("lock2.png");
            lockImage = table.getImage("lock.png");
            targetImage = table.getImage("hongTam.png");
            itemImage = table.getImage("item.png");
            gameLogoImage = table.getImage("logoGame.png");
            panelImage = table.getImage("quanham.png");
            menuBackgroundImage = table.getImage("menubg.png");
            statImage = table.getImage("stat.png");
            shadeImage = table.getImage("trs.png");
            iconImage = table.getImage("icon.png");
            angleImage = table.getImage("angle.png");
            // The health, time and charge bar images come from one sheet; paint uses its frames 0
            // to 5.
            hpBarSheet = new ImageSheet(table.getImage("bar.png"), 53, 12);
            chatImage = table.getImage("chat.png");
            transparentImage = table.getImage("transparent.png");
            logoImage = table.getImage("logo_2.png");
            arrowMenuImage = table.getImage("arrowMenu.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
