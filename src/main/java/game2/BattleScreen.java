/*
 * Runs one battle on a shared, mostly static state. The static initializer and the constructor
 * load images, and the constructor also lays out the touch keypad from those image sizes.
 * initLevel rebuilds the per-battle containers (units, sequencer, effects, projectiles,
 * countdown). Each frame, update advances tutorial checks, chat timers, the command handler,
 * sequencer, scene and units. paint draws the world in camera space and the HUD in screen space.
 * updateInput turns touches into the same key flags the keys set, then drives the camera, the item
 * grid and chat. The static callbacks change unit state and then call notifyGameLoop, which blocks
 * its caller on SyncLock.lock while this screen is current until endTurn notifies.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.GdxBatch;

/**
 * Nearly every member is static and so shared by every instance; the static instance field is how
 * static code such as updateInput's keypad toggle reaches per-screen fields like showKeypad.
 */
public final class BattleScreen extends BaseScreen3 {

    /**
     * Size and corner offset of the expanding circle box; while circleEffectActive they grow by 60
     * and 30 per painted frame, and both return to 0 once the offset passes the screen width plus
     * 100.
     */
    private int circleRadius;
    private int circleOffset;

    // --- Hiệu ứng vòng tròn ---
    public static boolean circleEffectActive = false;
    /**
     * Base point handed to buildTrajectory when the circle finishes; circleMaxRadius is passed as
     * the y argument, not as a radius.
     */
    public static int circleCenterX = 0;
    public static int circleMaxRadius = 0;

    // --- Hiệu ứng tia lửa ---
    public static boolean sparkEffectActive = false;
    /**
     * Centre of the spark burst: one kind-8 Effect every second tick, jittered by up to 20 px, for
     * 10 ticks, giving 5 effects.
     */
    public static int sparkX, sparkY;

    // --- Hiệu ứng nổ / blast ---
    public static boolean blastEffectActive = false;
    /**
     * Centre of the blast burst: kind-14 effects every second tick within 50 px, for 30 ticks,
     * giving 15 effects.
     */
    public static int blastX, blastY;

    // --- Hiệu ứng khói ---
    public static boolean smokeEffectActive = false;
    /**
     * Centre of the smoke burst: kind-0 effects within 50 px for 60 ticks, giving 30 effects.
     */
    public static int smokeX, smokeY;

    // --- Hiệu ứng lửa ---
    public static boolean fireEffectActive = false;
    /**
     * Centre of the fire burst: kind-15 effects within 50 px for 60 ticks, giving 30 effects.
     */
    public static int fireX, fireY;


    /**
     * Mode 2 paints a flat fill instead of the map, resets Background rather than the stage, and
     * creates no overlay panel.
     */
    public static byte gameMode;

    static {
        // A failed load stops the remaining assignments in this block; the exception is only
        // printed, and the four assignments after the catch still run.
        try {
            // One loader serves every file name below.
            final ImageLoader imageLoader = new ImageLoader("/gui/guinew");
            (BattleScreen.toggleImages = new Image[9])[0] = imageLoader.getFile("on.png");
            BattleScreen.toggleImages[1] = imageLoader.getFile("off.png");
            BattleScreen.toggleImages[2] = imageLoader.getFile("r2.png");
            BattleScreen.toggleImages[3] = imageLoader.getFile("arrowup.png");
            // toggleImages has nine slots but only indices 0 to 4 are filled here; the rest stay
            // null.
            BattleScreen.toggleImages[4] = imageLoader.getFile("tile1.png");
            (BattleScreen.messageImages = new Image[2])[0] = imageLoader.getFile("msg0.png");
            BattleScreen.messageImages[1] = imageLoader.getFile("msg1.png");
            BattleScreen.fighterImage = imageLoader.getFile("fighter.png");
            BattleScreen.modeImage = imageLoader.getFile("mode.png");
            BattleScreen.lockImageAlt = imageLoader.getFile("lock2.png");
            BattleScreen.lockImage = imageLoader.getFile("lock.png");
            BattleScreen.targetImage = imageLoader.getFile("hongTam.png");
            BattleScreen.itemImage = imageLoader.getFile("item.png");
            BattleScreen.logoImage = imageLoader.getFile("logoGame.png");
            BattleScreen.circleImage = imageLoader.getFile("quanham.png");
            BattleScreen.menuBackground = imageLoader.getFile("menubg.png");
            BattleScreen.statImage = imageLoader.getFile("stat.png");
            BattleScreen.trsImage = imageLoader.getFile("trs.png");
            BattleScreen.iconImage = imageLoader.getFile("icon.png");
            BattleScreen.angleImage = imageLoader.getFile("angle.png");
            // paint draws frames 0 to 5 of this sprite for the step, charge, release and level
            // bars.
            BattleScreen.healthBar = new ImageSprite(imageLoader.getFile("bar.png"), 53, 12);
            BattleScreen.chatImage = imageLoader.getFile("chat.png");
            BattleScreen.transparentImage = imageLoader.getFile("transparent.png");
            BattleScreen.logoImageAlt = imageLoader.getFile("logo_2.png");
            BattleScreen.arrowMenuImage = imageLoader.getFile("arrowMenu.png");
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        // These run even when an image load above failed, so the counters and flags start in a
        // known state.
        BattleScreen.frameCounter = 0;
        BattleScreen.showOverlay = false;
        BattleScreen.pendingMessage = "";
        // Eight flags, one per item slot; in mode 7 a slot can be used only while its flag is
        // non-zero.
        BattleScreen.selectionFlags = new byte[8];
    }

    /**
     * Floating labels that update starts one at a time, one every 10 updates, and then updates and
     * paints each frame.
     */
    public Vector widgets = new Vector();
    public static SceneManager stage;
    public static PlayerData playerData;
    public static EventSink commandHandler;
    /**
     * Created here so the static methods work before the first battle; initLevel replaces it with
     * a fresh vector.
     */
    public static Vector projectiles = new Vector();
    /**
     * Shared by all four bursts: each active burst adds one per painted frame, and each one stops
     * only when the shared count equals its own limit exactly.
     */
    private int effectTick = 0;
    public static BattleSequencer sequencer;
    public static BattleScreen instance;
    /**
     * Effects updated by update and painted by paint; releaseResources sets it to null, so
     * initLevel must run again before the next frame.
     */
    public static Vector effects;
    public static EffectList particles;
    /**
     * notifyGameLoop adds 2 to its value, beginTurn pauses it, and initLevel sets its limit from
     * its first argument.
     */
    public static Countdown weather;
    /**
     * aimDx and aimDy keep the raw vector last passed to setAim.
     */
    public static int aimDx;
    public static int aimDy;
    public static boolean started;
    /**
     * Cursor into the local unit's trail; up and down move by 4 and left and right by 1, so the
     * grid has four slots per row.
     */
    private static int selectedIndex;
    /**
     * Index of the local player's unit in PlayerData.items.
     */
    public static byte playerIndex;
    public static boolean showOverlay;
    /**
     * Y position of the points line under the result message. It starts off-screen at -100,
     * beginTurn sets it to half the height, and update counts it down.
     */
    private int waitTimer = -100;
    /**
     * A non-empty value marks a finished battle: paint shows it, and updateInput ends the battle
     * on the next tap or fire key.
     */
    public static String pendingMessage;
    /**
     * Tutorial step checked by update while spectating; update sets it to -1 after showing a
     * step's dialog, so each dialog opens once.
     */
    public static int phase;
    /**
     * aimAngle and aimPower are derived in setAim and shown under the wind icon.
     */
    private static int aimAngle;
    private static int aimPower;
    /**
     * Chat lines waiting to show; only the head is drawn, and it stays for messageCount ticks
     * before the next one starts.
     */
    private Vector messages = new Vector();
    private int messageCount = 40;
    private OverlayPanel overlay;
    /**
     * Gates the pass-turn menu entry, which appears only while this is above 0; initLevel sets it
     * to 3, and the menu actions change it through the accessors.
     */
    private int menuCount;
    /**
     * True while the item grid is open; updateInput then routes keys to slot selection and returns
     * early.
     */
    private boolean menuOpen;
    /**
     * Ticks left for the current chat line; zero means no line is showing.
     */
    private int messageTimer;
    /**
     * bobOffset swings between -1 and 6 and sets the size of the aim box, 30 minus twice the
     * offset, so the box ranges from 32 to 18 px.
     */
    private int bobOffset;
    private boolean bobDirection;
    private boolean showKeypad = true;
    /**
     * Screen positions of the touch buttons, computed once in the constructor and shared by paint
     * and the hit tests in updateInput.
     */
    private static int keypadX;
    private static int keypadY;
    private static int leftBtnX;
    private static int leftBtnY;
    private static int rightBtnX;
    private static int rightBtnY;
    private static int upBtnX;
    private static int upBtnY;
    private static int downBtnX;
    private static int downBtnY;
    private static int fireBtnX;
    private static int fireBtnY;

    /**
     * Each construction reloads these icons into the static fields, then derives every
     * touch-button position from the image sizes and the canvas size.
     */
    public BattleScreen() {
        try {
            BattleScreen.menuIcon = Image.createImage("/iconmenu.png");
            BattleScreen.cameraIcon = Image.createImage("/iconcam.png");
            BattleScreen.windIcon = Image.createImage("/wind.png");
            BattleScreen.windIconAlt = Image.createImage("/wind2.png");
            BattleScreen.arrowIcon = Image.createImage("/arrow.png");
            BattleScreen.keypadBtn = Image.createImage("/gui/keypad_btn.png");
            BattleScreen.keypadBtnPressed = Image.createImage("/gui/keypad_btn2.png");
            BattleScreen.fireBtn = Image.createImage("/gui/fire_btn1.png");
            BattleScreen.fireBtnPressed = Image.createImage("/gui/fire_btn2.png");
            BattleScreen.arrowBtn = Image.createImage("/gui/arrow_btn1.png");
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        // The keypad toggle sits 5 px in from the bottom-right corner.
        keypadX = GameCanvas.wdith - 5 - keypadBtn.getWidth();
        keypadY = GameCanvas.hieght - 5 - keypadBtn.getHeight();
        // (cx, cy) is the centre of the arrow cross. With a 30x20 arrow, a 40 px keypad button and
        // a 240 px height, cx = 30+15+10 = 55 and cy = 240-20-40-30-10 = 140.
        int cx = arrowBtn.getWidth() + 15 + arrowBtn.getHeight() / 2;
        int cy = GameCanvas.hieght - 20 - keypadBtn.getHeight() - arrowBtn.getWidth() - arrowBtn.getHeight() / 2;
        // Each arm sits 5 px outside a square of side equal to the arrow height, centred on (cx,
        // cy). In the example, left is at x 10, right at x 70, up at y 95 and down at y 150.
        leftBtnX = cx - 5 - arrowBtn.getHeight() / 2 - arrowBtn.getWidth();
        leftBtnY = cy - arrowBtn.getHeight() / 2;
        rightBtnX = cx + 5 + arrowBtn.getHeight() / 2;
        rightBtnY = leftBtnY;
        upBtnX = cx - arrowBtn.getHeight() / 2;
        upBtnY = cy - 5 - arrowBtn.getHeight() / 2 - arrowBtn.getWidth();
        downBtnX = upBtnX;
        downBtnY = cy + 5 + arrowBtn.getHeight() / 2;
        // The fire button sits 10 px from the right edge, vertically centred on the cross.
        fireBtnX = GameCanvas.wdith - 10 - fireBtn.getWidth();
        fireBtnY = cy - fireBtn.getWidth() / 2;
    }

    /**
     * Raw keys reach the chat panel only when no input system is open, the camera is not in free
     * view (view mode 0), and the device is not touch.
     */
    @Override
    public final void handleKey(final int n) {
        if (GameCanvas.inputSystem == null && EventSink.viewMode != 0 && !GameCanvas.isTouch) {
            RoomScreen.touchPanel.keyPressed(n);
        }
    }

    /**
     * Stores the follow-up screen before showing this one.
     */
    @Override
    public final void setNextScreen(final BaseScreen3 next) {
        this.nextScreen = next;
        super.show();
    }

    /**
     * Clears the unit's top lock and moves the camera focus to it; notifyGameLoop may then block
     * the caller.
     */
    public static void enableFighter(final byte index) {
        PlayerData.items[index].topLocked = false;
        BattleScreen.commandHandler.focusUnit(index);
        notifyGameLoop();
    }

    /**
     * A second argument of 1 removes the shield, and any other value sets it.
     */
    public static void setFighterLocked(final byte b, final byte b2) {
        if (b2 == 1) {
            PlayerData.items[b].shielded = false;
        } else {
            PlayerData.items[b].shielded = true;
        }
        notifyGameLoop();
    }

    /**
     * Only the first projectile of the given kind is marked for removal, with scene effect 57 at
     * its position, and the method then returns at once; notifyGameLoop runs only when no
     * projectile matches.
     */
    public static void triggerProjectile(final int n) {
        for (int i = 0; i < BattleScreen.projectiles.size(); ++i) {
            final PathWalker pathWalker = (PathWalker) BattleScreen.projectiles.elementAt(i);
            if (pathWalker.kind == n) {
                pathWalker.removing = true;
                SceneManager.applyEffect(pathWalker.posX, pathWalker.posY, (byte) 57);
                return;
            }
        }
        notifyGameLoop();
    }

    /**
     * Returns seven points as {xs, ys} for the end-of-circle effects. For (100, 200): y1 = 115, xs
     * = 100, 130, 70, 100, 100, 110, 90 and ys = 115, 130, 130, 130, 165, 200, 200, an apex 85 px
     * up narrowing down to two points at the base.
     */
    public static int[][] buildTrajectory(int x, int y) {
        int y1 = y - 85;
        return new int[][]{
                {x, x + 30, x - 30, x, x, x + 10, x - 10},
                {y1, y1 + 15, y1 + 15, y1 + 15, y1 + 50, y, y}
        };
    }

    /**
     * Touches are first turned into the key flags 2, 4, 6, 8 and 5, so the keyboard paths below
     * serve both devices; what follows depends on view mode, the result message, the item grid and
     * whether chat text is pending.
     */
    @Override
    public final void updateInput() {
        // Touch keypad and aiming; a pressed keypad button skips the aiming check.
        touchControls:
        if (PlayerData.isMyTurn() || BattleScreen.spectating) {
            // A click release clears the five virtual keys, so a touch button acts only while it
            // is held.
            if (GameCanvas.onClick) {
                GameCanvas.keyReleased[2] = false;
                GameCanvas.keyReleased[4] = false;
                GameCanvas.keyReleased[6] = false;
                GameCanvas.keyReleased[8] = false;
                GameCanvas.keyReleased[5] = false;
            } else if (!GameCanvas.menu.showing && GameCanvas.isTouch && GameCanvas.onTouch) {
                // The toggle is a 20x20 box; the gameTick % 3 test limits a held touch to one flip
                // every third tick.
                if (GameCanvas.checkClick(keypadX, keypadY, 20, 20) && GameCanvas.gameTick % 3 == 0) {
                    BattleScreen.instance.showKeypad ^= true;
                } else {
                    if (BattleScreen.instance.showKeypad) {
                        // Each arrow's hit box starts 5 px up and left of the image and spans 30
                        // px; the first match wins and skips aiming, so a button press never also
                        // re-aims.
                        if (GameCanvas.checkClick(leftBtnX - 5, leftBtnY - 5, 30, 30)) {
                            GameCanvas.keyReleased[4] = true;
                            break touchControls;
                        }
                        if (GameCanvas.checkClick(rightBtnX - 5, rightBtnY - 5, 30, 30)) {
                            GameCanvas.keyReleased[6] = true;
                            break touchControls;
                        }
                        if (GameCanvas.checkClick(upBtnX - 5, upBtnY - 5, 30, 30)) {
                            GameCanvas.keyReleased[2] = true;
                            break touchControls;
                        }
                        if (GameCanvas.checkClick(downBtnX - 5, downBtnY - 5, 30, 30)) {
                            GameCanvas.keyReleased[8] = true;
                            break touchControls;
                        }
                        // The fire box is 50x50 from the button's origin, with no margin.
                        if (GameCanvas.checkClick(fireBtnX, fireBtnY, 50, 50)) {
                            GameCanvas.keyReleased[5] = true;
                            break touchControls;
                        }
                    }
                    // Any touch above the two soft bars aims in view mode 1. side becomes 0 when
                    // the touch is at or left of the unit's screen x, else 2, and the angle comes
                    // from the touch's world offset to the unit, with up positive.
                    if (GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - BaseScreen3.softBarHeight * 2) && EventSink.viewMode == 1) {
                        final Unit unit = PlayerData.items[BattleScreen.playerIndex];
                        if (GameCanvas.xTouch <= unit.x - EventSink.cameraX) {
                            unit.side = 0;
                        } else {
                            unit.side = 2;
                        }
                        final int angle = MathUtil.atan2Angle(-(unit.x - GameCanvas.xTouch - EventSink.cameraX), unit.y - GameCanvas.yTouch - EventSink.cameraY);
                        unit.angle = angle;
                        final int side = unit.side;
                        if (side == 2) {
                            // On side 2, angles above 270 are wrapped to negative, so 350 becomes
                            // -10, and the result is then raised to the type's limit if it is
                            // lower.
                            if (angle > 270) {
                                unit.angle = angle - 360;
                            }
                            if (unit.angle < Unit.angleLimits[unit.type]) {
                                unit.angle = Unit.angleLimits[unit.type];
                            }
                        }
                        // Mirror of the side-2 floor: with limit L the left-facing angle may not
                        // exceed 180 - L.
                        if (side == 0 && unit.angle > 180 - Unit.angleLimits[unit.type]) {
                            unit.angle = 180 - Unit.angleLimits[unit.type];
                        }
                        // Applies the changed side and angle to the unit.
                        unit.updateDirection();
                    }
                }
            }
        }
        // While the item grid is open, a tap in the top-left 50 px corner closes it and opens the
        // main menu instead.
        if (GameCanvas.onClick && menuOpen && GameCanvas.checkClick(0, 0, 50, 50)) {
            menuOpen = false;
            showMenu();
        }
        // View mode 0 is free camera: held arrows or edge touches set a 20 px scroll step in each
        // direction each frame.
        if (EventSink.viewMode == 0) {
            // inputLocked blocks only the key-driven scrolling; the touch edge regions below still
            // scroll.
            if (!BaseScreen3.inputLocked) {
                if (GameCanvas.keyReleased[2]) {
                    EventSink.scrollY = -20;
                }
                if (GameCanvas.keyReleased[8]) {
                    EventSink.scrollY = 20;
                }
                if (GameCanvas.keyReleased[4]) {
                    EventSink.scrollX = -20;
                }
                if (GameCanvas.keyReleased[6]) {
                    EventSink.scrollX = 20;
                }
            }
            if (GameCanvas.isTouch && GameCanvas.onTouch) {
                if (GameCanvas.checkClick(0, GameCanvas.hieght / 2 - 25, 50, 50)) {
                    EventSink.scrollX = -20;
                }
                if (GameCanvas.checkClick(GameCanvas.wdith - 50, GameCanvas.hieght / 2 - 25, 50, 50)) {
                    EventSink.scrollX = 20;
                }
                if (GameCanvas.checkClick(GameCanvas.wdith / 2 - 30, 0, 60, 60)) {
                    EventSink.scrollY = -20;
                }
                if (GameCanvas.checkClick(GameCanvas.wdith / 2 - 30, GameCanvas.hieght - 60, 60, 60)) {
                    EventSink.scrollY = 20;
                }
            }
            // Fire, 12 or 13 recentres the camera on the first queued target while the sequencer
            // queue is active, otherwise on the unit whose turn it is.
            if (GameCanvas.inputKey[5] || GameCanvas.inputKey[12] || GameCanvas.inputKey[13]) {
                if (BattleSequencer.queueActive && BattleScreen.sequencer.queue.size() > 0) {
                    BattleScreen.commandHandler.focusTarget((PathFinder) BattleScreen.sequencer.queue.elementAt(0));
                } else {
                    BattleScreen.commandHandler.focusUnit(PlayerData.turnIndex);
                }
                BaseScreen3.clearKeys();
            }
            // A tap in the top-right 50 px corner gives the same recentring on touch devices.
            if (GameCanvas.isTouch && GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith - 50, 0, 50, 50)) {
                if (EventSink.viewMode == 0) {
                    if (BattleSequencer.queueActive && BattleScreen.sequencer.queue.size() > 0) {
                        BattleScreen.commandHandler.focusTarget((PathFinder) BattleScreen.sequencer.queue.elementAt(0));
                    } else {
                        BattleScreen.commandHandler.focusUnit(PlayerData.turnIndex);
                    }
                }
                BaseScreen3.clearKeys();
            }
        } else {
            // With empty chat text this branch drives the game; with text pending, the else branch
            // handles sending or closing chat.
            if (RoomScreen.touchPanel.getText().equals("")) {
                // Once a result message is up, a tap above the command bar or a fire key leaves
                // the battle through endTurn, and nothing else is processed this frame.
                if (GameCanvas.isTouch && !BattleScreen.pendingMessage.equals("") && GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - BaseScreen3.commandBarHeight)) {
                    endTurn();
                    BaseScreen3.clearKeys();
                    return;
                }
                if (!BattleScreen.pendingMessage.equals("") && (GameCanvas.inputKey[5] || GameCanvas.inputKey[12] || GameCanvas.inputKey[13])) {
                    endTurn();
                    BaseScreen3.clearKeys();
                    return;
                }
                // Grid navigation: up and down clamp, left and right wrap. With 8 slots, up from 1
                // gives 0, down from 5 gives 7, and left from 0 gives 7.
                if (menuOpen) {
                    final int length = PlayerData.items[BattleScreen.playerIndex].trail.length;
                    if (GameCanvas.inputKey[2]) {
                        BattleScreen.selectedIndex -= 4;
                        if (BattleScreen.selectedIndex < 0) {
                            BattleScreen.selectedIndex = 0;
                        }
                        BaseScreen3.clearKeys();
                    }
                    if (GameCanvas.inputKey[8]) {
                        BattleScreen.selectedIndex += 4;
                        if (BattleScreen.selectedIndex > length - 1) {
                            BattleScreen.selectedIndex = length - 1;
                        }
                        BaseScreen3.clearKeys();
                    }
                    if (GameCanvas.inputKey[4]) {
                        --BattleScreen.selectedIndex;
                        if (BattleScreen.selectedIndex < 0) {
                            BattleScreen.selectedIndex = length - 1;
                        }
                        BaseScreen3.clearKeys();
                    }
                    if (GameCanvas.inputKey[6]) {
                        ++BattleScreen.selectedIndex;
                        if (BattleScreen.selectedIndex > length - 1) {
                            BattleScreen.selectedIndex = 0;
                        }
                        BaseScreen3.clearKeys();
                    }
                    if (GameCanvas.inputKey[5] || GameCanvas.inputKey[12]) {
                        final int[] trail = PlayerData.items[BattleScreen.playerIndex].trail;
                        for (int i = 0; i < trail.length; ++i) {
                            final int slot = trail[i];
                        }
                        // In spectating mode the action runs with the true flag, whatever the
                        // turn; a slot value of 0 also adds 30 hp to unit 0.
                        if (BattleScreen.spectating) {
                            BaseScreen3.clearKeys();
                            PlayerData.items[BattleScreen.playerIndex].performAction(trail[BattleScreen.selectedIndex], true, BattleScreen.selectedIndex);
                            if (trail[BattleScreen.selectedIndex] == 0) {
                                PlayerData.items[0].hp += 30;
                            }
                            menuOpen = false;
                            return;
                        }
                        // In a real battle a slot is used only when the unit has no pending action
                        // (-1), the slot value is not negative, it is this player's turn, and, in
                        // room mode 7, the slot's selection flag is set.
                        final int action = PlayerData.items[BattleScreen.playerIndex].action;
                        if (action == -1) {
                            final int n = trail[BattleScreen.selectedIndex];
                            if (n >= 0 && n != action && PlayerData.isMyTurn() && (RoomScreen.mode != 7 || BattleScreen.selectionFlags[BattleScreen.selectedIndex] != 0)) {
                                PlayerData.items[BattleScreen.playerIndex].performAction(trail[BattleScreen.selectedIndex], false, BattleScreen.selectedIndex);
                                menuOpen = false;
                            }
                        }
                        BaseScreen3.clearKeys();
                    }
                    // Touch grid of 40 px cells, four per row, from (hw-80, hh-33): a touch 90 px
                    // right and 50 px down gives row 1, column 2, index 6. A second tap on the
                    // selected cell sets fire, which the check above reads next frame. Only the
                    // range 0 to 7 is enforced.
                    if (GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.hw - 80, GameCanvas.hh - 33, 170, 90)) {
                        final int n2 = ((GameCanvas.yTouch - (GameCanvas.hh - 33)) / 40 << 2) + (GameCanvas.xTouch - (GameCanvas.hw - 80)) / 40;
                        if (n2 != BattleScreen.selectedIndex) {
                            BattleScreen.selectedIndex = n2;
                        } else {
                            GameCanvas.inputKey[5] = true;
                        }
                        if (BattleScreen.selectedIndex < 0) {
                            BattleScreen.selectedIndex = 0;
                        }
                        if (BattleScreen.selectedIndex > 7) {
                            BattleScreen.selectedIndex = 7;
                        }
                    }
                    if (GameCanvas.inputKey[13]) {
                        menuOpen = false;
                        BaseScreen3.clearKeys();
                    }
                    // While the grid is open no other in-game input is processed.
                    return;
                }
                if (GameCanvas.inputKey[12]) {
                    showMenu();
                    BaseScreen3.clearKeys();
                    return;
                }
                // Top-left opens the menu; the next 50 px opens the chat panel and sets
                // infoRequested, which stays set until the chat branch runs and counts there as a
                // send press.
                if (GameCanvas.onClick) {
                    if (GameCanvas.checkClick(0, 0, 50, 50)) {
                        showMenu();
                        return;
                    }
                    if (GameCanvas.checkClick(50, 0, 50, 50)) {
                        this.infoRequested = true;
                        RoomScreen.touchPanel.open();
                    }
                }
                // Key 13 or a top-right tap switches back to free camera view.
                if (GameCanvas.inputKey[13]) {
                    EventSink.viewMode = 0;
                    BaseScreen3.clearKeys();
                }
                if (GameCanvas.isTouch && GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith - 50, 0, 50, 50)) {
                    EventSink.viewMode = 0;
                    BaseScreen3.clearKeys();
                }
                // In aiming view the unit reads the remaining keys itself.
                if (EventSink.viewMode == 1) {
                    PlayerData.items[BattleScreen.playerIndex].handleInput();
                }
            } else {
                // A send posts the text, clears the panel and echoes it locally. addMessage runs
                // first, so if no line was showing the cooldown becomes messageCount, 40;
                // otherwise it is the showing line's remaining time.
                if (GameCanvas.inputKey[5] || GameCanvas.inputKey[12] || this.infoRequested) {
                    this.infoRequested = false;
                    if (this.chatCooldown == 0) {
                        final String message = RoomScreen.touchPanel.getText();
                        GameService.getInstance().sendChat(message);
                        RoomScreen.touchPanel.setText("");
                        this.addMessage(TerrainMidlet.myInfo.id, message);
                        this.chatCooldown = this.messageTimer;
                    } else {
                        RoomScreen.touchPanel.setText("");
                    }
                    BaseScreen3.clearKeys();
                }
                // Key 13 closes the chat panel without sending.
                if (GameCanvas.inputKey[13]) {
                    RoomScreen.touchPanel.close();
                    BaseScreen3.clearKeys();
                }
            }
        }
    }

    /**
     * Draw order decides overlap: the map or fill, the overlay back layer, scene objects, labels,
     * vignette, projectiles, units, particles, sequencer, zone, effects, the overlay front layer
     * and bursts, all in world coordinates; then the translation is reset for the HUD.
     */
    @Override
    public void paint(final Graphics graphics) {
        EventSink.applyCamera(graphics);
        if (BattleScreen.gameMode != 2) {
            if (SceneManager.currentMap != null) {
                SceneManager.currentMap.paint(graphics);
            }
        } else {
            // Mode 2 fills exactly the camera's viewport, since the fill starts at the camera
            // origin.
            graphics.setColor(6483442);
            graphics.fillRect(EventSink.cameraX, EventSink.cameraY, GameCanvas.wdith, GameCanvas.hieght);
        }
        if (this.overlay != null) {
            this.overlay.paintBack(graphics);
        }
        for (int i = 0; i < SceneManager.objects.size(); ++i) {
            final Settings sceneObject = (Settings) SceneManager.objects.elementAt(i);
            if (sceneObject != null) {
                sceneObject.paint(graphics);
            }
        }
        for (int j = 0; j < this.widgets.size(); ++j) {
            ((FloatingLabel) this.widgets.elementAt(j)).paint(graphics);
        }
        if (BattleScreen.showOverlay) {
            Vignette.draw(graphics, EventSink.cameraX, EventSink.cameraY, GameCanvas.wdith, GameCanvas.hieght);
        }
        // Projectiles are drawn only within 10 px of the view. The sprite row switches to 0 on one
        // tick in three, and anchor 33 is bottom and horizontal centre.
        for (int k = 0; k < BattleScreen.projectiles.size(); ++k) {
            final PathWalker pathWalker = (PathWalker) BattleScreen.projectiles.elementAt(k);
            if (pathWalker != null) {
                if (MathUtil.rectContains(pathWalker.posX, pathWalker.posY, EventSink.cameraX - 10, EventSink.cameraY - 10, GameCanvas.wdith + 20, GameCanvas.hieght + 20)) {
                    graphics.drawRegion(Effect.sheet, 0, GameCanvas.gameTick % 3 == 0 ? 0 : 15, 28, 15, 0, pathWalker.posX, pathWalker.posY, 33);
                }
            }
        }
        for (int l = 0; l < PlayerData.items.length; ++l) {
            final Unit unit = PlayerData.items[l];
            if (unit != null) {
                unit.render(graphics);
            }
        }
        BattleScreen.particles.drawEffects(graphics);
        BattleScreen.sequencer.render(graphics);
        if (SceneManager.loaded) {
            Background.paintZone(SceneManager.zone, graphics);
        }
        for (int i1 = 0; i1 < BattleScreen.effects.size(); ++i1) {
            ((Effect) BattleScreen.effects.elementAt(i1)).paint(graphics);
        }
        if (this.overlay != null) {
            this.overlay.paintFront(graphics);
        }
        // The box's corner moves 30 px up and left while its size grows 60 px per frame, so it
        // stays centred on the screen centre.
        if (circleEffectActive) {
            graphics.setColor(16777215);
            graphics.k(EventSink.cameraX + GameCanvas.wdith / 2 - circleOffset,
                    EventSink.cameraY + GameCanvas.hieght / 2 - circleOffset,
                    circleRadius,
                    circleRadius,
                    0, 360
            );

            circleOffset += 30;
            circleRadius += 60;

            // The circle ends after the offset passes width plus 100; at width 240 that is 12
            // frames, offset 360. Seven kind-7 effects are then placed along buildTrajectory.
            if (circleOffset > GameCanvas.wdith + 100) {
                circleOffset = 0;
                circleRadius = 0;
                int[][] trajectoryA = BattleScreen.buildTrajectory(BattleScreen.circleCenterX, BattleScreen.circleMaxRadius);
                for (int v = 0; v < 7; v++) {
                    new Effect(trajectoryA[0][v], trajectoryA[1][v], (byte)7);
                }
                circleEffectActive = false;
            }
        }

        // Spark, blast, smoke and fire each spawn an effect on even values of the shared tick and
        // stop at their own tick count.
        if (sparkEffectActive) {
            effectTick++;

            if (effectTick % 2 == 0) {
                new Effect(sparkX + MathUtil.randomRange(-20, 20), sparkY + MathUtil.randomRange(-20, 20), (byte)8);
            }

            if (effectTick == 10) {
                effectTick = 0;
                sparkEffectActive = false;
            }
        }

        if (blastEffectActive) {
            effectTick++;

            if (effectTick % 2 == 0) {
                new Effect(
                        blastX + MathUtil.randomRange(-50, 50),
                        blastY + MathUtil.randomRange(-50, 50),
                        (byte)14
                );
            }

            if (effectTick == 30) {
                effectTick = 0;
                blastEffectActive = false;
            }
        }
        if (smokeEffectActive) {
            effectTick++;

            if (effectTick % 2 == 0) {
                new Effect(
                        smokeX + MathUtil.randomRange(-50, 50),
                        smokeY + MathUtil.randomRange(-50, 50),
                        (byte)0
                );
            }

            if (effectTick == 60) {
                effectTick = 0;
                smokeEffectActive = false;
            }
        }
        if (fireEffectActive) {
            effectTick++;

            if (effectTick % 2 == 0) {
                new Effect(
                        fireX + MathUtil.randomRange(-50, 50),
                        fireY + MathUtil.randomRange(-50, 50),
                        (byte)15 // ID effect
                );
            }

            if (effectTick == 60) {
                effectTick = 0;
                fireEffectActive = false;
            }
        }
        // Undoes the camera translation so everything below is placed in screen pixels.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        // Alert state 2 flashes a 10 px frame around the screen: on for two frames, off for two,
        // because frameCounter is halved before the parity test.
        if (EventSink.alertState == 2 && BattleScreen.frameCounter / 2 % 2 == 0) {
            graphics.setColor(16711680);
            graphics.fillRect(0, 0, GameCanvas.wdith, 10);
            graphics.fillRect(0, GameCanvas.hieght - 10, GameCanvas.wdith, 10);
            graphics.fillRect(0, 0, 10, GameCanvas.hieght);
            graphics.fillRect(GameCanvas.wdith - 10, 0, 10, GameCanvas.hieght);
        }
        // The countdown is hidden while spectating.
        if (!BattleScreen.spectating) {
            BattleScreen.weather.paint(graphics);
        }
        graphics.drawImage(BattleScreen.windIcon, GameCanvas.wdith / 2, 20, 3);
        // The aim marker is drawn only once setAim has produced a non-zero power, using aimAngle
        // offset by 20.
        if (BattleScreen.aimPower != 0) {
            graphics.setColor(1403067);
            graphics.k(GameCanvas.wdith / 2 - 15 + this.bobOffset, 5 + this.bobOffset, 30 - this.bobOffset * 2, 30 - this.bobOffset * 2, BattleScreen.aimAngle - 20, 40);
        }
        // bobOffset rises to 6, turns, falls to -1 and turns again, because each bound is checked
        // after the step.
        this.bobOffset += (!this.bobDirection ? 1 : -1);
        if (this.bobOffset > 5) {
            this.bobDirection = true;
        }
        if (this.bobOffset < 0) {
            this.bobDirection = false;
        }
        graphics.drawImage(BattleScreen.windIconAlt, GameCanvas.wdith / 2, 20, 3);
        Fonts.normal.drawString(graphics, String.valueOf(BattleScreen.aimPower), GameCanvas.wdith / 2, 12, 3);
        Fonts.normal.drawString(graphics, "Góc: " + BattleScreen.aimAngle, GameCanvas.wdith / 2, 35, 3);
        // On touch the grid sits higher with a title, and the menu icon marks the tap region that
        // closes it.
        if (this.menuOpen) {
            if (GameCanvas.isTouch) {
                BaseScreen3.drawTitle(graphics, GameCanvas.hh - 65, 4, 130, Strings.itemsTitle());
                drawHud(graphics, GameCanvas.hw - 67, GameCanvas.hh - 20);
                graphics.drawImage(BattleScreen.menuIcon, 25, 5, 0);
            } else {
                drawHud(graphics, GameCanvas.hw - 27, GameCanvas.hh);
            }
        }
        // Shortcut icons are hidden while a menu, input system or the item grid is open. In free
        // view the camera icon shows only when gameTick % 10 is above 5, four ticks in ten.
        if (!GameCanvas.menu.showing && GameCanvas.inputSystem == null && !this.menuOpen) {
            if (!GameCanvas.isTouch) {
                graphics.drawImage(BattleScreen.menuIcon, 2, GameCanvas.hieght - 10, 0);
                if (EventSink.viewMode != 0 || GameCanvas.gameTick % 10 > 5) {
                    graphics.drawImage(BattleScreen.cameraIcon, GameCanvas.wdith - 20, GameCanvas.hieght - 18, 0);
                }
            }
            // on mobile
            else {
                graphics.drawImage(BattleScreen.menuIcon, 25, 5, 0);
                graphics.drawImage(RoomScreen.chatIcon, 65, 5, 0);
                if (EventSink.viewMode != 0 || GameCanvas.gameTick % 10 > 5) {
                    graphics.drawImage(BattleScreen.cameraIcon, GameCanvas.wdith - 20, 5, 0);
                }
            }

        }
        // Bars are drawn by clipping a full value frame to a width within 49 px. Steps left use
        // (60 - stepCount) * 49 / 60, so 30 steps give 24 px; charge uses ticks * 49 / 30, so 15
        // give 24; level uses level * 49 / 100, so 50 gives 24.
        if (PlayerData.isMyTurn() && PlayerData.getTurnUnit() != null) {
            final int n3 = GameCanvas.wdith >> 1;
            final int n4 = GameCanvas.hieght - 15;
            final int lastCharge = PlayerData.items[BattleScreen.playerIndex].lastCharge;
            // Charge counts only while the unit is in state 3, so the bar is empty otherwise.
            final byte b = (byte) ((PlayerData.items[BattleScreen.playerIndex].state == 3) ? PlayerData.items[BattleScreen.playerIndex].chargeTicks : 0);
//			frames 1 and 3: bar backgrounds, frames 0 and 2: bar values
            BattleScreen.healthBar.drawFrame(1, n3 - 63, n4, 0, 0, graphics);
            BattleScreen.healthBar.drawFrame(3, n3 + 10, n4, 0, 0, graphics);
            // The clip starts 2 px inside the background frame, so the value frame shows only its
            // first computed pixels.
            graphics.setClip(n3 - 61, n4, (60 - PlayerData.items[BattleScreen.playerIndex].stepCount) * 49 / 60, 13);
            BattleScreen.healthBar.drawFrame(0, n3 - 63, n4, 0, 0, graphics);
            graphics.setClip(n3 + 12, n4, b * 49 / 30, 13);
            BattleScreen.healthBar.drawFrame(2, n3 + 10, n4, 0, 0, graphics);
            // The clip is restored to the full screen after each bar, since later drawing depends
            // on it.
            graphics.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
//			draw level bar
//			frame 5: background frame of level bar
//			frame 4: value frame of level bar
            BattleScreen.healthBar.drawFrame(5, n3 - 63, n4 - 12, 0, 0, graphics);
            graphics.setClip(n3 - 61, n4 - 12, PlayerData.items[BattleScreen.playerIndex].level * 49 / 100, 13);
            BattleScreen.healthBar.drawFrame(4, n3 - 63, n4 - 12, 0, 0, graphics);
            graphics.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);

            // A vertical line marks the previous charge on the same 49/30 scale, so a previous
            // charge of 30 lands at the bar's end.
            if (lastCharge > 0) {
                graphics.setColor(16482175);
                final int n5 = n3 + 12 + lastCharge * 49 / 30;
                graphics.drawLine(n5, n4 + 2, n5, n4 + 9);
            }
            // While holding, a release bar with its own previous marker is drawn 12 px above the
            // charge bar, on the same scale.
            if (PlayerData.items[BattleScreen.playerIndex].holding) {
                final int hieght = GameCanvas.hieght;
                final int lastRelease = PlayerData.items[BattleScreen.playerIndex].lastRelease;
                final byte b2 = (byte) ((PlayerData.items[BattleScreen.playerIndex].state == 3) ? PlayerData.items[BattleScreen.playerIndex].releaseTicks : 0);
                BattleScreen.healthBar.drawFrame(3, n3 + 10, hieght - 27, 0, 0, graphics);
                graphics.setClip(n3 + 12, hieght - 27, b2 * 49 / 30, 13);
                BattleScreen.healthBar.drawFrame(2, n3 + 10, hieght - 27, 0, 0, graphics);
                graphics.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
                if (lastRelease > 0) {
                    graphics.setColor(16482175);
                    final int n6 = n3 + 12 + lastRelease * 49 / 30;
                    graphics.drawLine(n6, hieght - 25, n6, hieght - 18);
                }
            }
            final int hieght2 = GameCanvas.hieght;
            int angle = PlayerData.items[BattleScreen.playerIndex].angle;
            graphics.drawImage(BattleScreen.angleImage, n3, hieght2 - 15, 17);
            // Angles of 90 or more are shown as 180 minus the angle, so 120 reads 60.
            if (angle >= 90) {
                angle = 180 - angle;
            }
            Fonts.secondary.drawString(graphics, String.valueOf(angle), n3, hieght2 - 15 + 2, 2);
            // Arrows reuse one image with transforms: none for right, 3 (rotate 180) for left, 6
            // (rotate 270) for up and 5 (rotate 90) for down.
            if (GameCanvas.isTouch) {
                graphics.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
                graphics.drawImage(this.showKeypad ? BattleScreen.keypadBtnPressed : BattleScreen.keypadBtn, keypadX, keypadY, 0);
                if (this.showKeypad) {
                    graphics.drawImage(BattleScreen.arrowBtn, rightBtnX, BattleScreen.rightBtnY, 0);
                    graphics.drawRegion(BattleScreen.arrowBtn, 0, 0, BattleScreen.arrowBtn.getWidth(), BattleScreen.arrowBtn.getHeight(), 3, leftBtnX, leftBtnY, 20);
                    graphics.drawRegion(BattleScreen.arrowBtn, 0, 0, BattleScreen.arrowBtn.getWidth(), BattleScreen.arrowBtn.getHeight(), 6, upBtnX, upBtnY, 0);
                    graphics.drawRegion(BattleScreen.arrowBtn, 0, 0, BattleScreen.arrowBtn.getWidth(), BattleScreen.arrowBtn.getHeight(), 5, downBtnX, downBtnY, 0);
                    // The fire button shows pressed while its virtual key flag is held.
                    if (GameCanvas.keyReleased[5]) {
                        graphics.drawImage(BattleScreen.fireBtnPressed, fireBtnX, fireBtnY, 0);
                    } else {
                        graphics.drawImage(BattleScreen.fireBtn, fireBtnX, fireBtnY, 0);
                    }
                }
            }
        }
        // The points line is drawn at waitTimer, so it scrolls while update animates that value.
        if (!BattleScreen.pendingMessage.equals("")) {
            Fonts.large.drawString(graphics, BattleScreen.pendingMessage, GameCanvas.wdith / 2, 80, 3);
            Fonts.normal.drawString(graphics, Strings.pointsLabel() + ": " + this.deltaPoints + Strings.pointsSuffix(), GameCanvas.wdith / 2, this.waitTimer, 3);
        }
        // The current turn unit's name is drawn unless it is a falling item, in the font of its
        // team, and lower on touch devices below the icons.
        if (PlayerData.getTurnUnit() != null) {
            final String name = PlayerData.getTurnUnit().nameText;
            if (name != null && !(PlayerData.getTurnUnit() instanceof FallingItem)) {
                (PlayerData.getTurnUnit().teamA ? Fonts.accent : Fonts.secondary).drawString(graphics, name, GameCanvas.wdith - 16, (!GameCanvas.isTouch ? 0 : 25) + 22, 2);
            }
        }
        graphics.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        // Free-view hint: the four edge arrows match the touch scroll regions in updateInput and
        // shift 2 px every five ticks.
        if (EventSink.viewMode == 0) {
            Fonts.normal.drawString(graphics, Strings.cameraHint(), GameCanvas.hw, GameCanvas.hh - 15, 2);
            final int n8 = (GameCanvas.gameTick % 10 > 4) ? 2 : 0;
            graphics.drawImage(BattleScreen.arrowIcon, n8, GameCanvas.hh, 6);
            graphics.drawRegion(BattleScreen.arrowIcon, 0, 0, BattleScreen.arrowIcon.getWidth(), BattleScreen.arrowIcon.getHeight(), 2, GameCanvas.wdith - n8, GameCanvas.hh, 10);
            graphics.drawRegion(BattleScreen.arrowIcon, 0, 0, BattleScreen.arrowIcon.getWidth(), BattleScreen.arrowIcon.getHeight(), 5, GameCanvas.hw, n8 + 25, 17);
            graphics.drawRegion(BattleScreen.arrowIcon, 0, 0, BattleScreen.arrowIcon.getWidth(), BattleScreen.arrowIcon.getHeight(), 6, GameCanvas.hw, GameCanvas.hieght - 30 - n8, 33);
        }

        // The chat panel is drawn only while it holds text.
        if (!RoomScreen.touchPanel.getText().equals("")) {
            RoomScreen.touchPanel.paint(graphics);
        }
        graphics.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        // The head message slides in from the right at x = width >> elapsed ticks, capped at 10.
        // At width 240 it is at 240, 120, 60 and so on, settling near the left edge.
        if (this.messages.size() != 0) {
            final String s = (String) this.messages.elementAt(0);
            final int n9 = this.messageCount - this.messageTimer;
            int n10;
            if (n9 > 10) {
                n10 = 10;
            } else {
                n10 = n9;
            }
            int n11 = GameCanvas.wdith >> n10;
            Fonts.normal.drawString(graphics, s, n11 + 3, GameCanvas.hieght - 14, 0);
        }
        // The input system is painted last so it covers the HUD.
        if (GameCanvas.inputSystem != null) {
            BaseScreen3.paintInputSystem(graphics);
        }
    }

    /**
     * Any exception in a frame is printed and the rest of that frame is skipped, so a failing step
     * does not stop later frames.
     */
    @Override
    public final void update() {
        try {
            // Tutorial checks: unit 0 leaving the ground, more than 20 steps, unit 1 below y 514,
            // and finally full hp or either unit below the map. Each opens its dialog once and
            // sets phase to -1.
            if (BattleScreen.spectating) {
                switch (BattleScreen.phase) {
                    case 0: {
                        if (!PlayerData.items[0].onGround) {
                            BattleScreen.phase = -1;
                            GameCanvas.showDialog(Strings.tutorialIntroDone(), new RewardScreen());
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (PlayerData.items[0].stepCount > 20) {
                            BattleScreen.phase = -1;
                            // Held left and right are cleared so the unit stops walking under the
                            // dialog.
                            GameCanvas.keyReleased[4] = false;
                            GameCanvas.keyReleased[6] = false;
                            GameCanvas.showDialog(Strings.tutorialMoveDone(), new PauseScreen());
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (PlayerData.items[1].y > 514) {
                            BattleScreen.phase = -1;
                            GameCanvas.showDialog(Strings.tutorialShotDone(), new ConfirmScreen());
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (PlayerData.items[BattleScreen.playerIndex].hp == 100 || PlayerData.items[1].y > SceneManager.mapHeight || PlayerData.items[BattleScreen.playerIndex].y > SceneManager.mapHeight) {
                            BattleScreen.phase = -1;
                            GameCanvas.showDialog(Strings.tutorialFinished(), new ResultScreen());
                            break;
                        }
                        break;
                    }
                }
            }
            // Chat cooldown and message timer shrink by the step amounts GdxBatch returns for 1.
            if (this.chatCooldown > 0) {
                this.chatCooldown -= GdxBatch.chatWaitStep(1);
            }

            RoomScreen.touchPanel.update();

            if (this.messageTimer > 0) {
                this.messageTimer -= GdxBatch.chatStep(1);
                // The message rotates only when the timer reaches exactly zero; the next queued
                // line then gets a fresh full duration.
                if (this.messageTimer == 0) {
                    if (this.messages.size() > 0) {
                        this.messages.removeElementAt(0);
                    }
                    if (this.messages.size() > 0) {
                        this.messageTimer = this.messageCount;
                    }
                }
            }

            // Handler, sequencer and scene advance before the units, so units see this frame's
            // scene.
            BattleScreen.commandHandler.update();
            BattleScreen.sequencer.update();
            SceneManager.updateAll();
            int n = 0;
            int n2 = 0;
            // landedOrder collects indices of landed units in slot order; n2 becomes 1 if any unit
            // is on the ground and not in state 5.
            for (int i = 0; i < PlayerData.items.length; ++i) {
                final Unit unit = PlayerData.items[i];
                if (unit != null) {
                    unit.update();
                    if (unit.landed) {
                        PlayerData.landedOrder[n] = i;
                        n = (byte) (n + 1);
                    }
                    if (unit.onGround && unit.state != 5) {
                        n2 = 1;
                    }
                }
            }
            // Every second tick: blinkOffset climbs 1 to 5 while blinkTick is 1 to 5, falls to 1
            // over ticks 6 to 9, then both reset, a 20-tick cycle.
            if (GameCanvas.gameTick % 2 == 0) {
                if (++PlayerData.blinkTick == 10) {
                    PlayerData.blinkOffset = 0;
                    PlayerData.blinkTick = 0;
                }
                if (PlayerData.blinkTick <= 5) {
                    ++PlayerData.blinkOffset;
                } else {
                    --PlayerData.blinkOffset;
                }
            }
            // A pending turn end is reported only once n2 is 0; the turn unit and the action lock
            // are released and the flag is cleared, so the report is sent once.
            if (BattleSequencer.endTurnPending && n2 == 0) {
                GameService.getInstance().sendTurnDone();
                PlayerData.getTurnUnit().acting = false;
                Unit.actionLock = false;
                BattleSequencer.endTurnPending = false;
            }
            BattleScreen.particles.update();
            if (this.overlay != null) {
                this.overlay.update();
            }
            for (int m = 0; m < BattleScreen.projectiles.size(); ++m) {
                final PathWalker pathWalker = (PathWalker) BattleScreen.projectiles.elementAt(m);
                if (pathWalker != null) {
                    pathWalker.update();
                }
            }
            for (int k = 0; k < BattleScreen.effects.size(); ++k) {
                ((Effect) BattleScreen.effects.elementAt(k)).update();
            }
            BattleScreen.weather.tick();
            // frameCounter wraps to 0 after passing 10000.
            final int frameCounter = BattleScreen.frameCounter + 1;
            BattleScreen.frameCounter = frameCounter;
            if (frameCounter > 10000) {
                BattleScreen.frameCounter = 0;
            }
            // The points line counts down one pixel per update until it is below 50, then snaps to
            // 15 px above the screen middle. At height 320 that is 111 updates from 160, then 145.
            if (this.scoreAnimating && --this.waitTimer < 50) {
                this.scoreAnimating = false;
                this.waitTimer = GameCanvas.hieght / 2 - 15;
            }
            // cycleTimer advances only while labels exist; every 10th update starts just the first
            // label not yet started.
            if (this.widgets.size() != 0 && ++this.cycleTimer == 10) {
                for (int i2 = 0; i2 < this.widgets.size(); ++i2) {
                    final FloatingLabel floatingLabel = (FloatingLabel) this.widgets.elementAt(i2);
                    if (!floatingLabel.started) {
                        floatingLabel.started = true;
                        break;
                    }
                }
                this.cycleTimer = 0;
            }
            for (int n3 = 0; n3 < this.widgets.size(); ++n3) {
                ((FloatingLabel) this.widgets.elementAt(n3)).update();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the battle result: chat is cleared, the points are stored for the result line, its
     * animation starts and the countdown pauses. b of 0 is a draw, 1 a team A win, and other
     * values a team B win.
     */
    public final void beginTurn(final byte b, final int deltaPoints) {
        this.messages.removeAllElements();
        this.deltaPoints = deltaPoints;
        this.waitTimer = GameCanvas.hieght / 2;
        boolean won = true;
        this.scoreAnimating = true;
        BattleScreen.weather.pause();
        if (b == 0) {
            BattleScreen.pendingMessage = Strings.drawMessage();
            for (int i = 0; i < PlayerData.items.length; ++i) {
                final Unit unit = PlayerData.items[i];
                if (unit != null) {
                    unit.ready = false;
                }
            }
        } else if (PlayerData.items[BattleScreen.playerIndex] != null) {
            if (b == 1) {
                BattleScreen.pendingMessage = Strings.teamAWinMessage();
                if (!PlayerData.items[BattleScreen.playerIndex].teamA) {
                    won = false;
                }
            } else {
                BattleScreen.pendingMessage = Strings.teamBWinMessage();
                if (PlayerData.items[BattleScreen.playerIndex].teamA) {
                    won = false;
                }
            }
            // Tracing won: for b == 1 it equals the local unit's teamA, and for other non-zero b
            // it is the opposite, so this loop runs only when b is 1; there each living teamA unit
            // calls startFaint.
            if (won == PlayerData.items[BattleScreen.playerIndex].teamA) {
                for (int j = 0; j < PlayerData.items.length; ++j) {
                    final Unit unit2 = PlayerData.items[j];
                    if (unit2 != null) {
                        unit2.ready = false;
                        if (unit2.hp <= 0L) {
                            continue;
                        }
                        if ((unit2.teamA && b != 0) || (!unit2.teamA && b == 0)) {
                            unit2.startFaint();
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds 2 to the countdown value, marks the canvas active and repaint-pending, then, if this
     * screen is current, blocks the calling thread on SyncLock.lock until another thread notifies
     * it, as endTurn does. An interrupt simply ends the wait.
     */
    public static void notifyGameLoop() {
        final Countdown weather = BattleScreen.weather;
        weather.value += 2;
        GameCanvas.idleCounter = 0;
        GameCanvas.repaintPending = true;
        if (GameCanvas.cScreen == BattleScreen.instance) {
            synchronized (SyncLock.lock) {
                try {
                    SyncLock.lock.wait();
                } catch (final InterruptedException ex) {
                }
            }
        }
    }

    /**
     * Drops every scene object and then requests garbage collection.
     */
    public static void clearCache() {
        SceneManager.objects.removeAllElements();
        System.gc();
    }

    /**
     * Both values of b2 have the same effect: waitingMove clears only when b is the local player's
     * index.
     */
    public static void clearCurrentTarget(final byte b, final byte b2) {
        if (b2 == 1) {
            if (b == BattleScreen.playerIndex) {
                BattleScreen.waitingMove = false;
            }
        } else {
            final String name = PlayerData.items[b].nameText;
            if (b == BattleScreen.playerIndex) {
                BattleScreen.waitingMove = false;
            }
        }
        notifyGameLoop();
    }

    /**
     * Nulls five battle statics; particles, projectiles and PlayerData.items stay. update, paint
     * and notifyGameLoop read these statics, so initLevel must run before any of them is used
     * again.
     */
    public static void releaseResources() {
        if (BattleScreen.playerData != null) {
            BattleScreen.playerData = null;
        }
        if (BattleScreen.commandHandler != null) {
            BattleScreen.commandHandler = null;
        }
        if (BattleScreen.sequencer != null) {
            BattleScreen.sequencer = null;
        }
        if (BattleScreen.effects != null) {
            BattleScreen.effects = null;
        }
        if (BattleScreen.weather != null) {
            BattleScreen.weather = null;
        }
    }

    /**
     * Empties every unit slot below maxPlayers, re-enters the room screen, and wakes one thread
     * waiting in notifyGameLoop.
     */
    public static void endTurn() {
        for (int i = 0; i < PlayerData.maxPlayers; ++i) {
            if (PlayerData.items[i] != null) {
                PlayerData.items[i] = null;
            }
        }
        RoomScreen.instance.onEnter();
        synchronized (SyncLock.lock) {
            SyncLock.lock.notify();
        }
    }

    /**
     * Moves the camera focus to the unit, then may block like the other callbacks.
     */
    public static void dispatchAction(final byte b) {
        BattleScreen.commandHandler.focusUnit(b);
        notifyGameLoop();
    }

    /**
     * Must run before the first update or paint of a battle: it clears result state, resets the
     * map, sizes the unit arrays to maxPlayers and builds fresh sequencer, effect, particle,
     * projectile, countdown and handler objects.
     */
    public final void initLevel(final byte b, final long[] array, final long[] array2, final long[] array3, final long n) {
        BattleScreen.showOverlay = false;
        this.scoreAnimating = false;
        BattleScreen.pendingMessage = "";
        this.menuCount = 3;
        BattleScreen.started = true;
        if (BattleScreen.gameMode != 2) {
            BattleScreen.stage.reset();
        } else {
            Background.reset();
        }
        BattleScreen.playerData = new PlayerData();
        final int c = PlayerData.maxPlayers;
        PlayerData.items = new Unit[c];
        PlayerData.landedOrder = new int[c];
        PlayerData.lastX = new short[c];
        PlayerData.lastY = new short[c];
        Unit.roundOver = false;
        BattleScreen.sequencer = new BattleSequencer();
        BattleScreen.effects = new Vector();
        BattleScreen.particles = new EffectList();
        BattleScreen.projectiles = new Vector();
        BattleScreen.weather = new Countdown();
        // Bet texts are loaded only when the last argument is non-zero.
        if (n != 0L) {
            Strings.loadBetTexts();
        }
        BattleScreen.commandHandler = new EventSink();
        BattleScreen.weather.setLimit(b);
        this.overlay = null;
        // Background type 2 starts an overlay in mode 0. Type 10 starts mode 1 with a level chosen
        // by map id 34, 35, 38 or 39; other ids keep the panel's own level.
        if (BattleScreen.gameMode != 2) {
            if (Background.type == 2) {
                (this.overlay = new OverlayPanel()).start(0);
            }
            if (Background.type == 10) {
                this.overlay = new OverlayPanel();
                final int mapId = BattleScreen.stage.mapId;
                if (mapId == 34) {
                    this.overlay.level = 35;
                }
                if (mapId == 35) {
                    this.overlay.level = 30;
                }
                if (mapId == 38) {
                    this.overlay.level = 80;
                }
                if (mapId == 39) {
                    this.overlay.level = 0;
                }
                this.overlay.start(1);
            }
        }
        // The three arrays go straight to setup; this method does not read them itself.
        BattleScreen.playerData.setup(array, array2, array3);
        BattleScreen.commandHandler.focusUnit(BattleScreen.playerIndex);
        BattleScreen.waitingMove = false;
        PathFinder.maxSteps = 200;
    }

    /**
     * Scans the first eight room players, so the room list must hold at least eight. A match posts
     * " +N" or " -N" plus the suffix, for example -15 gives " -15"; zero gives " -0".
     */
    public final void showScoreChange(final int n, final int n2) {
        for (int i = 0; i < 8; ++i) {
            if (((PlayerInfo) RoomScreen.instance.players.elementAt(i)).id == n2) {
                if (PlayerData.items != null) {
                    this.addMessage(n2, ((n > 0) ? new StringBuilder(" +") : new StringBuilder(" -")).append(Math.abs(n)).append(Strings.pointsSuffix()).toString());
                    return;
                }
                break;
            }
        }
    }

    /**
     * Room mode 7 takes names from PlayerData, other modes from the room. The display timer starts
     * only if no line is already showing.
     */
    public final void addMessage(final int n, final String str) {
        this.messages.addElement(((RoomScreen.mode != 7) ? RoomScreen.instance.getNameById(n) : PlayerData.nameOf(n)) + ": " + str);
        if (this.messageTimer == 0) {
            this.messageTimer = this.messageCount;
        }
    }

    /**
     * Marks the unit's turn as done, then may block like the other callbacks.
     */
    public static void markFighterReady(final byte b) {
        PlayerData.items[b].turnDone = true;
        notifyGameLoop();
    }

    /**
     * The angle comes from atan2Angle with the y component negated, then normalised; power is
     * isqrt of the squared length, for example 2500 for (30, 40). Components above 46340 in
     * magnitude overflow the int square.
     */
    public static void setAim(final int n, final int n2) {
        BattleScreen.aimDx = n;
        BattleScreen.aimDy = n2;
        BattleScreen.aimAngle = MathUtil.normalizeAngle(MathUtil.atan2Angle(n, -n2));
        BattleScreen.aimPower = MathUtil.isqrt(n * n + n2 * n2);
    }

    /**
     * Appends the projectile for update and paint, then may block in notifyGameLoop.
     */
    public static void addProjectile(final PathWalker pathWalker) {
        BattleScreen.projectiles.addElement(pathWalker);
        notifyGameLoop();
    }

    /**
     * Builds a fresh entry list each time it opens. Items and special need the local turn, and
     * special also needs an unused special. Pass turn needs the local turn, no spectating, no
     * active queue, a ready local unit and menuCount above 0.
     */
    private void showMenu() {
        final Vector entries = new Vector();
        entries.addElement(new MenuItem(Strings.optionsLabel(), new OptionsAction()));
        entries.addElement(new MenuItem("L\u1ef0C MAX", new MaxPowerAction()));
        entries.addElement(new MenuItem("V9 MENU", new ExtraMenuAction()));
        if (PlayerData.isMyTurn()) {
            entries.addElement(new MenuItem(Strings.itemsLabel(), new ItemsAction(this)));
        }
        if (PlayerData.isMyTurn() && PlayerData.getTurnUnit().canSpecial && !PlayerData.getTurnUnit().specialUsed) {
            entries.addElement(new MenuItem(Strings.specialLabel(), new SpecialAction()));
        }
        entries.addElement(new MenuItem(Strings.soundLabel(), new SoundAction()));
        entries.addElement(new MenuItem(Strings.helpLabel(), new HelpAction()));
        entries.addElement(new MenuItem(Strings.settingsLabel(), new SettingsAction(this)));
        if (PlayerData.isMyTurn() && !BattleScreen.spectating && !BattleSequencer.queueActive && PlayerData.items[BattleScreen.playerIndex].ready && this.menuCount > 0) {
            entries.addElement(new MenuItem(Strings.passTurnLabel(), new PassTurnAction(this)));
        }
        entries.addElement(new MenuItem(Strings.leaveLabel(), new LeaveAction()));
        GameCanvas.menu.open(entries);
    }

    // Accessors used by the menu actions.
    static void openItemMenu(final BattleScreen screen) {
        // Opening the grid makes updateInput route keys to slot selection and paint draw it.
        screen.menuOpen = true;
    }

    /**
     * Stores the count without bounds; pass turn stays offered while it is above 0.
     */
    static void setMenuCount(final BattleScreen screen, final int count) {
        screen.menuCount = count;
    }

    static int getMenuCount(final BattleScreen screen) {
        return screen.menuCount;
    }

    /**
     * Points shown on the result line, set by beginTurn.
     */
    private int deltaPoints;
    /**
     * True while update scrolls the points line; initLevel clears it.
     */
    private boolean scoreAnimating;
    /**
     * Drives the alert border flash and wraps after passing 10000.
     */
    public static int frameCounter;

    /**
     * Set by the chat tap, and treated as a send press the next time the chat branch runs.
     */
    private boolean infoRequested;

    /**
     * Ticks before another chat message may be sent; text typed before it reaches zero is dropped.
     */
    private int chatCooldown;
    /**
     * Counts updates toward starting the next floating label.
     */
    private int cycleTimer;

    /**
     * Sends a leave request, shows the leaving text and closes the battle, but only when the
     * battle data and the local unit exist.
     */
    static void showPauseMenu() {
        if (BattleScreen.playerData != null && PlayerData.items != null && PlayerData.items[BattleScreen.playerIndex] != null) {
            GameService.getInstance().sendLeave();
            GameCanvas.showInfo(Strings.leavingMessage());
            GameService.getInstance().closeBattle();
        }
    }


    /**
     * Draws the slot grid with the selected slot; in mode 7 the selection flags pass through so
     * locked slots can be shown. Non-touch devices get a 36 px backing strip first. The select and
     * close labels sit at the bottom corners.
     */
    private static void drawHud(final Graphics graphics, final int n, final int n2) {
        if (!GameCanvas.isTouch) {
            graphics.setColor(16767817);
            graphics.fillRect(0, n2 - 1, GameCanvas.wdith, GameCanvas.isTouch ? 43 : 36);
        }
        SlotRenderer.draw(graphics, PlayerData.items[BattleScreen.playerIndex].trail, BattleScreen.selectedIndex, n, n2, GameCanvas.isTouch, (RoomScreen.mode != 7) ? null : BattleScreen.selectionFlags);
        Fonts.normal.drawString(graphics, Strings.selectLabel(), 5, GameCanvas.hieght - Fonts.small.getHeight() - 4, 0);
        Fonts.normal.drawString(graphics, Strings.closeLabel(), GameCanvas.wdith - 5, GameCanvas.hieght - Fonts.small.getHeight() - 4, 1);
    }

    private static Image cameraIcon;

    private static Image windIcon;
    private static Image fireBtnPressed;
    private static Image keypadBtn;
    private static Image keypadBtnPressed;
    private static Image fireBtn;
    private static Image arrowBtn;
    private static Image arrowIcon;
    private static Image menuIcon;
    private static Image windIconAlt;
    /**
     * Nine slots, of which the static initializer fills only 0 to 4.
     */
    public static Image[] toggleImages;
    public static Image[] messageImages;
    public static Image modeImage;
    public static Image fighterImage;
    public static Image lockImage;
    public static Image lockImageAlt;
    public static Image chatImage;
    public static Image transparentImage;
    public static Image logoImageAlt;
    public static Image iconImage;
    public static Image targetImage;
    /**
     * Cleared by initLevel and by clearCurrentTarget for the local player's index.
     */
    public static boolean waitingMove;
    /**
     * Tutorial flag: it enables the phase checks, allows input out of turn, changes item use and
     * hides the countdown.
     */
    public static boolean spectating;
    public static Image circleImage;
    public static Image statImage;
    public static Image trsImage;
    public static Image itemImage;
    public static Image logoImage;
    public static Image menuBackground;
    private static Image angleImage;
    /**
     * Sprite whose frames 0 to 5 supply the backgrounds and values of the HUD bars.
     */
    public static ImageSprite healthBar;
    public static Image arrowMenuImage;
    /**
     * Allocated once with eight entries; read in mode 7 both for using a slot and for drawing the
     * grid.
     */
    public static byte[] selectionFlags;
}
