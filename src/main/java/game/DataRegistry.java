/*
 * A battle screen for a turn-based artillery game. Static fields hold the state of one match: map,
 * actor list, camera, action sequencer, particles, pickups, wind, timed effect flags and the
 * loaded GUI images. startGame builds the per-match objects, and update, paint and handleInput
 * need them afterwards. The static callbacks such as setWaiting, takePickup and addPickup change
 * shared state and then call waitForFrame. While this screen is current, waitForFrame parks the
 * calling thread on LockObject.lock until something notifies it, as exitToRoom does. Each tick,
 * update advances camera, sequencer, map, players and effects, and paint draws the world in camera
 * space before the HUD in screen space.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.GdxBatch;

/**
 * Nearly all state is static and shared by every instance. waitForFrame compares
 * GameCanvas.cScreen with the static instance field, so that field must name the shown screen for
 * callbacks to block.
 */
public final class DataRegistry extends BaseScreen {
    private static Image cameraIcon;
    /**
     * The value 2 changes three things: paint fills a flat colour instead of painting
     * GameMap.background, startGame calls MapBackground.init instead of gameMap.load, and no
     * Weather is created.
     */
    public static byte backgroundMode;
    /**
     * While the flag is set, paint grows a ring each frame. When the ring has passed the screen
     * width it spawns seven particles at shockwavePoints(shockwaveX, shockwaveY) and clears the
     * flag.
     */
    public static boolean shockwaveActive;
    public static int shockwaveX;
    public static int shockwaveY;
    /**
     * The spark, flame, blast and glow flags each run for a fixed number of paint frames counted
     * in the shared effectTick. Each spawns a particle on every second frame near its X/Y point,
     * then clears itself.
     */
    public static boolean sparkActive;
    public static int sparkX;
    public static int sparkY;
    public static boolean flameActive;
    public static int flameX;
    public static int flameY;
    public static boolean blastActive;
    public static int blastX;
    public static int blastY;
    public static boolean glowActive;
    public static int glowX;
    public static int glowY;
    /**
     * gameMap is only loaded here, in startGame, and its mapId selects the weather strength.
     */
    public static GameMap gameMap;
    public static ActorList actorList;
    public static Camera camera;
    public static ActionSequencer sequencer;
    public static DataRegistry instance;
    /**
     * Holds Particle objects that update() advances and paint() draws each frame. startGame
     * replaces it and clearGame sets it to null.
     */
    public static Vector particles;
    public static EffectLayer effectLayer;
    public static TurnPanel turnPanel;
    /**
     * The raw wind vector as given to setWind. windAngle and windForce are derived from it there.
     */
    public static int windX;
    public static int windY;
    public static boolean tutorial;
    /**
     * Index into the own player's itemSlots while the item menu is open. Key moves step by 1 with
     * wrap or by 4 with clamping, and touch selection is clamped to 0..7.
     */
    private static int selectedItem;
    /**
     * Index of the local player in ActorList.items. It is used for the HUD, item use, aiming and
     * team comparison in endRound.
     */
    public static byte myIndex;
    public static boolean started;
    /**
     * In tutorial mode update checks a condition for steps 0 to 3. Once a step's message is shown
     * the value becomes -1, and no check runs until another value is stored.
     */
    public static int tutorialStep;
    private static int windAngle;
    private static int windForce;
    /**
     * Screen positions of the touch keypad toggle, the four arrow buttons and the fire button. The
     * constructor computes them from the image sizes and paint and handleInput share them.
     */
    private static int toggleX;
    private static int toggleY;
    private static int leftX;
    private static Image windImage;
    private static int leftY;
    private static Image windOverlay;
    private static int rightX;
    private static Image keypadButton;
    private static int rightY;
    private static Image keypadButtonOn;
    private static int upX;
    private static Image fireButton;
    private static int upY;
    private static Image fireButtonPressed;
    private static int downX;
    private static Image arrowButton;
    private static int downY;
    private static int fireButtonX;
    private static int fireButtonY;
    /**
     * Cleared by startGame and by onPlayerStatus whenever a status arrives for the own player.
     */
    public static boolean shotPending;
    private static Image arrowImage;
    private static Image menuIcon;
    /**
     * Starts as an empty vector so paint and takePickup work before the first match. startGame
     * replaces it with a fresh one.
     */
    public static Vector pickups = new Vector<>();
    public static Image[] guiImages;
    public static Image[] messageImages;
    public static Image fighterImage;
    public static Image modeImage;
    public static Image lock2Image;
    public static Image lockImage;
    public static Image targetImage;
    public static Image itemImage;
    public static Image logoImage;
    public static Image rankImage;
    public static Image menuBackground;
    public static Image statImage;
    public static Image trsImage;
    public static Image iconImage;
    private static Image angleImage;
    public static RotatingImage barSprite;
    public static Image chatImage;
    public static Image transparentImage;
    public static Image logo2Image;
    public static Image menuArrowImage;
    /**
     * Incremented once per update and wrapped to 0 after passing 10000. paint uses frameCounter /
     * 2 % 2 to blink the alert border two frames on, two frames off.
     */
    public static int frameCounter;
    public static boolean darkened;
    /**
     * An empty string means the round is still running. Once endRound sets text, paint shows the
     * result and reward, and confirm keys or a tap on the field leave to the room.
     */
    public static String resultText;
    /**
     * Per-slot item counts, eight entries. In gameMode 7 they are passed to the item painter, and
     * a zero count blocks using that slot.
     */
    public static byte[] itemCounts;
    /**
     * Size and radius of the shockwave ring. paint adds 60 and 30 to them each frame and resets
     * both to 0 when the ring ends.
     */
    private int ringSize;
    private int ringRadius;
    private int reward;
    private boolean resultAnimating;
    /**
     * startGame sets this to 3. The skill entry appears in openMenu only while it is above 0, and
     * it can be read and written through the static accessors below.
     */
    private int skillUses;
    private boolean itemMenuOpen;
    /**
     * Frames left for the chat line at the head of chatLines. 0 means no line is showing, and
     * addChatLine then restarts it at chatDuration.
     */
    private int chatTimer;
    private Weather weather;
    /**
     * Set when the chat icon is tapped. The chat branch of handleInput then treats it like a
     * confirm key once the chat box holds text.
     */
    private boolean chatRequested;
    private int announceTick;
    /**
     * pulse runs up and down between -1 and 6, with pulseShrinking as the direction. It insets the
     * wind arc so the arc appears to breathe.
     */
    private int pulse;
    private boolean pulseShrinking;
    /**
     * One counter shared by all four timed effects. Each effect resets it to 0 when its own end
     * count is reached.
     */
    private int effectTick = 0;
    public Vector announcements = new Vector<>();
    /**
     * Vertical position of the reward line. Starts off screen at -100 and is animated by update
     * after endRound.
     */
    private int resultY = -100;
    /**
     * A queue of "name: text" strings. Only the head is drawn, and it is removed when chatTimer
     * runs out.
     */
    private Vector chatLines = new Vector<>();
    private int chatDuration = 40;
    /**
     * Frames before another chat message may be sent. A send while it is non-zero only clears the
     * chat box.
     */
    private int chatCooldown = 0;
    /**
     * Whether the touch direction pad and fire button are shown and hit-tested. The toggle button
     * flips it.
     */
    private boolean showKeypad = true;

    static {
        try {
            // Every image in the static block comes from one archive. An exception stops the
            // remaining loads and leaves the later fields null, while the defaults after the try
            // still run.
            ResourceArchive archive = new ResourceArchive("/gui/guinew");
            guiImages = new Image[9];
            guiImages[0] = archive.getImage("on.png");
            guiImages[1] = archive.getImage("off.png");
            guiImages[2] = archive.getImage("r2.png");
            guiImages[3] = archive.getImage("arrowup.png");
            guiImages[4] = archive.getImage("tile1.png");
            messageImages = new Image[2];
            messageImages[0] = archive.getImage("msg0.png");
            messageImages[1] = archive.getImage("msg1.png");
            fighterImage = archive.getImage("fighter.png");
            modeImage = archive.getImage("mode.png");
            lock2Image = archive.getImage("lock2.png");
            lockImage = archive.getImage("lock.png");
            targetImage = archive.getImage("hongTam.png");
            itemImage = archive.getImage("item.png");
            logoImage = archive.getImage("logoGame.png");
            rankImage = archive.getImage("quanham.png");
            menuBackground = archive.getImage("menubg.png");
            statImage = archive.getImage("stat.png");
            trsImage = archive.getImage("trs.png");
            iconImage = archive.getImage("icon.png");
            angleImage = archive.getImage("angle.png");
            // paint draws frames 0 to 5 of this sprite: bar backgrounds 1, 3 and 5, and the fill
            // frames 0, 2 and 4 clipped to a measured width.
            barSprite = new RotatingImage(archive.getImage("bar.png"), 53, 12);
            chatImage = archive.getImage("chat.png");
            transparentImage = archive.getImage("transparent.png");
            logo2Image = archive.getImage("logo_2.png");
            menuArrowImage = archive.getImage("arrowMenu.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These defaults sit outside the try so they hold even when an image fails to load.
        frameCounter = 0;
        darkened = false;
        resultText = "";
        itemCounts = new byte[8];
    }

    /**
     * Loads per-instance images into static fields and lays out the touch controls. The layout
     * below reads the sizes of keypadButton, arrowButton and fireButton, so those loads must have
     * worked.
     */
    public DataRegistry() {
        try {
            menuIcon = Image.createImage("/iconmenu.png");
            cameraIcon = Image.createImage("/iconcam.png");
            windImage = Image.createImage("/wind.png");
            windOverlay = Image.createImage("/wind2.png");
            arrowImage = Image.createImage("/arrow.png");
            keypadButton = Image.createImage("/gui/keypad_btn.png");
            keypadButtonOn = Image.createImage("/gui/keypad_btn2.png");
            fireButton = Image.createImage("/gui/fire_btn1.png");
            fireButtonPressed = Image.createImage("/gui/fire_btn2.png");
            arrowButton = Image.createImage("/gui/arrow_btn1.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The toggle sits in the bottom-right corner with a 5 pixel margin.
        toggleX = GameCanvas.wdith - 5 - keypadButton.getWidth();
        toggleY = GameCanvas.hieght - 5 - keypadButton.getHeight();
        // Centre of the on-screen direction pad
        int centerX = arrowButton.getWidth() + 15 + arrowButton.getHeight() / 2;
        // Example with arrowButton 20 wide and 30 high, keypadButton 24 high, and a screen 320
        // high: centerX = 20 + 15 + 15 = 50 and centerY = 320 - 20 - 24 - 20 - 15 = 241.
        int centerY = GameCanvas.hieght - 20 - keypadButton.getHeight() - arrowButton.getWidth() - arrowButton.getHeight() / 2;
        // The unrotated arrow is drawn on the right. The left, up and down arrows use drawRegion
        // transforms that swap width and height for up and down. That is why up and down are
        // offset by height / 2 across and width along. With the example sizes, left is at (10,
        // 226), right at (70, 226), up at (35, 201) and down at (35, 261).
        leftX = centerX - 5 - arrowButton.getHeight() / 2 - arrowButton.getWidth();
        leftY = centerY - arrowButton.getHeight() / 2;
        rightX = centerX + 5 + arrowButton.getHeight() / 2;
        rightY = leftY;
        upX = centerX - arrowButton.getHeight() / 2;
        upY = centerY - 5 - arrowButton.getHeight() / 2 - arrowButton.getWidth();
        downX = upX;
        downY = centerY + 5 + arrowButton.getHeight() / 2;
        // The fire button's right edge is 10 pixels from the screen edge. Its top is set from the
        // pad centre using half the image width.
        fireButtonX = GameCanvas.wdith - 10 - fireButton.getWidth();
        fireButtonY = centerY - fireButton.getWidth() / 2;
    }

    /**
     * Marks the player as disconnected and moves the camera to that player before parking the
     * caller.
     */
    public static void deactivatePlayer(byte index) {
        ActorList.items[index].connected = false;
        camera.focusOn(index);
        waitForFrame();
    }

    /**
     * A state of 1 clears the waiting flag, and any other value sets it.
     */
    public static void setWaiting(byte index, byte state) {
        if (state == 1) {
            ActorList.items[index].waiting = false;
        } else {
            ActorList.items[index].waiting = true;
        }
        waitForFrame();
    }

    /**
     * Only the first pickup with a matching id is marked taken and gets an effect at its position.
     * An unknown id changes nothing, but the caller still waits for a frame.
     */
    public static void takePickup(int id) {
        for (int i = 0; i < pickups.size(); i++) {
            Pickup pickup = (Pickup) pickups.elementAt(i);
            if (pickup.id == id) {
                pickup.taken = true;
                GameMap.spawnEffect(pickup.x, pickup.y, (byte) 57);
                break;
            }
        }
        waitForFrame();
    }

    /**
     * Returns parallel arrays, x values in [0] and y values in [1]. For (100, 200) the seven
     * points are (100,115), (130,130), (70,130), (100,130), (100,165), (110,200) and (90,200).
     */
    public static int[][] shockwavePoints(int x, int y) {
        int[][] points = new int[2][];
        points[0] = new int[]{x, x + 30, x - 30, x, x, x + 10, x - 10};
        int[] ys = new int[7];
        ys[0] = y - 85;
        int middle = y - 70;
        ys[1] = middle;
        ys[2] = middle;
        ys[3] = middle;
        ys[4] = y - 35;
        ys[5] = y;
        ys[6] = y;
        points[1] = ys;
        return points;
    }

    public static void focusPlayer(byte index) {
        camera.focusOn(index);
        waitForFrame();
    }

    /**
     * y is negated before the angle is taken, matching the aiming code, which also passes a y that
     * grows upward. windForce is GameUtils.sqrt of x*x + y*y, and the HUD prints both values.
     */
    public static void setWind(int x, int y) {
        windX = x;
        windY = y;
        windAngle = GameUtils.normalizeAngle(GameUtils.angle(x, -y));
        windForce = GameUtils.sqrt(x * x + y * y);
    }

    public static void markFinished(byte index) {
        ActorList.items[index].finished = true;
        waitForFrame();
    }

    /**
     * After this, waitForFrame, paint and update would dereference null turnPanel, sequencer,
     * camera or particles until startGame creates them again. gameMap, effectLayer, pickups and
     * weather are left as they are.
     */
    public static void clearGame() {
        if (actorList != null) {
            actorList = null;
        }
        if (camera != null) {
            camera = null;
        }
        if (sequencer != null) {
            sequencer = null;
        }
        if (particles != null) {
            particles = null;
        }
        if (turnPanel != null) {
            turnPanel = null;
        }
    }

    public static void clearEntities() {
        GameMap.entities.removeAllElements();
        System.gc();
    }

    // Requests a repaint and, while this screen is shown, waits on the shared lock.
    public static void waitForFrame() {
        // Runs on every callback. The turn panel counter goes up by 2 and idle time resets before
        // the repaint request.
        turnPanel.counter += 2;
        GameCanvas.idleTicks = 0;
        GameCanvas.repaintNeeded = true;
        // The thread blocks only while this screen is current, so callbacks made while another
        // screen is shown return at once. wait releases the lock, which lets exitToRoom's notify
        // wake the thread. An interrupt also ends the wait, silently.
        if (GameCanvas.cScreen == instance) {
            Object lock = LockObject.lock;
            synchronized (lock) {
                try {
                    LockObject.lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Builds the pause menu in display order, with Exit always last. Settings needs the own turn.
     * Premium also needs the current actor to be eligible and not restricted. Skill needs the own
     * turn, no tutorial, no bullets in flight, an own player that can act, and skillUses above 0.
     */
    private void openMenu() {
        Vector commands = new Vector<>();
        commands.addElement(new MenuCommand(Strings.shopLabel(), new ShopScreen()));
        commands.addElement(new MenuCommand("L\u1ef0C MAX", new MaxPowerScreen()));
        commands.addElement(new MenuCommand("V9 MENU", new MenuScreen()));
        if (ActorList.isMyTurn()) {
            commands.addElement(new MenuCommand(Strings.settingsLabel(), new ConditionalScreenAction(this)));
        }
        if (ActorList.isMyTurn() && ActorList.getCurrent().eligible && !ActorList.getCurrent().restricted) {
            commands.addElement(new MenuCommand(Strings.premiumLabel(), new PremiumScreen()));
        }
        commands.addElement(new MenuCommand(Strings.helpLabel(), new HelpScreen()));
        commands.addElement(new MenuCommand(Strings.rankingLabel(), new RankingScreen()));
        commands.addElement(new MenuCommand(Strings.itemShopLabel(), new ItemShopScreen(this)));
        if (ActorList.isMyTurn() && !tutorial && !ActionSequencer.bulletsFlying && ActorList.items[myIndex].canAct && skillUses > 0) {
            commands.addElement(new MenuCommand(Strings.skillLabel(), new SkillScreen(this)));
        }
        commands.addElement(new MenuCommand(Strings.exitLabel(), new ExitScreen()));
        GameCanvas.menu.show(commands);
    }

    /**
     * Package-level switch that lets another class open the item menu of a given screen.
     */
    static void openItemMenu(DataRegistry screen) {
        screen.itemMenuOpen = true;
    }

    /**
     * Whatever the state, a status for the own player clears shotPending. The caller then waits
     * for a frame like the other callbacks.
     */
    public static void onPlayerStatus(byte index, byte state) {
        if (state == 1) {
            if (index == myIndex) {
                shotPending = false;
            }
        } else {
            String name = ActorList.items[index].name;
            if (index == myIndex) {
                shotPending = false;
            }
        }
        waitForFrame();
    }

    public static void addPickup(Pickup pickup) {
        pickups.addElement(pickup);
        waitForFrame();
    }

    static void setSkillUses(DataRegistry screen, int uses) {
        screen.skillUses = uses;
    }

    /**
     * On key devices a full-width strip is filled behind the items first. Item counts are passed
     * only in gameMode 7 so other modes show no counts. The select and close labels sit in the
     * bottom corners, above a small-font line height plus 4 pixels.
     */
    private static void paintItemBar(Graphics g, int x, int y) {
        if (!GameCanvas.isTouch) {
            g.setColor(16767817);
            g.fillRect(0, y - 1, GameCanvas.wdith, GameCanvas.isTouch ? 43 : 36);
        }
        ItemIcon.paintItems(g, ActorList.items[myIndex].itemSlots, selectedItem, x, y, GameCanvas.isTouch, MapScreen.gameMode != 7 ? null : itemCounts);
        Fonts.normal.drawString(g, Strings.selectLabel(), 5, GameCanvas.hieght - Fonts.small.getHeight() - 4, 0);
        Fonts.normal.drawString(g, Strings.closeLabel(), GameCanvas.wdith - 5, GameCanvas.hieght - Fonts.small.getHeight() - 4, 1);
    }

    /**
     * Acts only while a match exists and the own player slot is filled. It stops the engine game,
     * shows the alert, then returns to the lobby.
     */
    static void handleDisconnect() {
        if (actorList != null) {
            Artillery[] players = ActorList.items;
            if (players != null && players[myIndex] != null) {
                Engine.getInstance().stopGame();
                GameCanvas.showAlert(Strings.disconnectedMessage());
                Engine.getInstance().showLobby();
            }
        }
    }

    /**
     * Empties the first maxPlayers slots of ActorList.items, which startGame allocates with
     * exactly that length. After leaving the room it notifies one thread parked in waitForFrame so
     * that thread can continue.
     */
    public static void exitToRoom() {
        for (int i = 0; i < ActorList.maxPlayers; i++) {
            Artillery[] players = ActorList.items;
            if (players[i] != null) {
                players[i] = null;
            }
        }
        MapScreen.room.leave();
        synchronized (LockObject.lock) {
            LockObject.lock.notify();
        }
    }

    static int getSkillUses(DataRegistry screen) {
        return screen.skillUses;
    }

    /**
     * Raw key codes go to the chat box only on key devices, when no input system is open and the
     * camera is not in free mode 0.
     */
    @Override
    public final void keyPressed(int keyCode) {
        if (GameCanvas.inputSystem == null && Camera.mode != 0 && !GameCanvas.isTouch) {
            MapScreen.chatBox.keyPressed(keyCode);
        }
    }

    @Override
    public final void show(BaseScreen previous) {
        this.previous = previous;
        super.activate();
    }

    @Override
    public final void handleInput() {
        // The labelled block lets a hit on one touch button break out at once. A single touch
        // therefore presses at most one virtual key and skips the aiming code.
        touch:
        if (ActorList.isMyTurn() || tutorial) {
            // A click clears the five virtual keys that the touch buttons set. They stay set only
            // while onTouch keeps holding a press on a button.
            if (GameCanvas.onClick) {
                boolean[] keyReleased = GameCanvas.keyReleased;
                keyReleased[2] = false;
                keyReleased[4] = false;
                keyReleased[6] = false;
                keyReleased[8] = false;
                keyReleased[5] = false;
            } else if (!GameCanvas.menu.visible && GameCanvas.isTouch && GameCanvas.onTouch) {
                // The 20 by 20 toggle reacts only on every third game tick, so holding it does not
                // flip the keypad on every tick.
                if (GameCanvas.checkClick(toggleX, toggleY, 20, 20) && GameCanvas.gameTick % 3 == 0) {
                    instance.showKeypad ^= true;
                } else {
                    if (instance.showKeypad) {
                        // Each arrow hit box is 30 by 30, starting 5 pixels up and left of the
                        // arrow's drawn origin. The fire box is 50 by 50 at the button's origin.
                        if (GameCanvas.checkClick(leftX - 5, leftY - 5, 30, 30)) {
                            GameCanvas.keyReleased[4] = true;
                            break touch;
                        }
                        if (GameCanvas.checkClick(rightX - 5, rightY - 5, 30, 30)) {
                            GameCanvas.keyReleased[6] = true;
                            break touch;
                        }
                        if (GameCanvas.checkClick(upX - 5, upY - 5, 30, 30)) {
                            GameCanvas.keyReleased[2] = true;
                            break touch;
                        }
                        if (GameCanvas.checkClick(downX - 5, downY - 5, 30, 30)) {
                            GameCanvas.keyReleased[8] = true;
                            break touch;
                        }
                        if (GameCanvas.checkClick(fireButtonX, fireButtonY, 50, 50)) {
                            GameCanvas.keyReleased[5] = true;
                            break touch;
                        }
                    }
                    // Touching the battlefield aims the cannon at the touched point
                    if (GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - BaseScreen.softKeyHeight * 2) && Camera.mode == 1) {
                        Artillery player = ActorList.items[myIndex];
                        int touchX = GameCanvas.xTouch;
                        int playerX = player.x;
                        // A touch at or left of the player's on-screen x turns the player to
                        // direction 0, and any touch to the right turns it to direction 2.
                        if (touchX <= playerX - Camera.x) {
                            player.direction = 0;
                        } else {
                            player.direction = 2;
                        }
                        // dx is the touch x minus the player's screen x. dy is the player's screen
                        // y minus the touch y, so a touch above the player gives a positive dy.
                        int angle = GameUtils.angle(-(playerX - GameCanvas.xTouch - Camera.x), player.y - GameCanvas.yTouch - Camera.y);
                        player.angle = angle;
                        int direction = player.direction;
                        // Facing direction 2, an angle above 270 is made negative, for example 300
                        // becomes -60, and then raised to the kind's minimum. Facing direction 0,
                        // the angle is capped at 180 minus that minimum. With a minimum of 20 the
                        // right-facing range starts at 20 and the left-facing one ends at 160.
                        if (direction == 2) {
                            if (angle > 270) {
                                angle -= 360;
                                player.angle = angle;
                            }
                            int current = player.angle;
                            short minAngle = Artillery.minAngles[player.kind];
                            if (current < minAngle) {
                                player.angle = minAngle;
                            }
                        }
                        if (direction == 0) {
                            int current = player.angle;
                            int maxAngle = 180 - Artillery.minAngles[player.kind];
                            if (current > maxAngle) {
                                player.angle = maxAngle;
                            }
                        }
                        player.updateAim();
                    }
                }
            }
        }
        // In the touch item view the menu icon is drawn at the top left. A click there closes the
        // item menu and opens the pause menu instead.
        if (GameCanvas.onClick && itemMenuOpen && GameCanvas.checkClick(0, 0, 50, 50)) {
            itemMenuOpen = false;
            openMenu();
        }
        // Camera mode 0 is free panning. Held arrow keys or taps near the four screen edges set
        // the camera velocity to ±20. Confirm keys 5, 12 or 13, or a tap on the camera icon,
        // refocus on the first flying bullet, or on the current turn's player when no bullet
        // flies.
        if (Camera.mode == 0) {
            if (!BaseScreen.inputBlocked) {
                if (GameCanvas.keyReleased[2]) {
                    Camera.velocityY = -20;
                }
                if (GameCanvas.keyReleased[8]) {
                    Camera.velocityY = 20;
                }
                if (GameCanvas.keyReleased[4]) {
                    Camera.velocityX = -20;
                }
                if (GameCanvas.keyReleased[6]) {
                    Camera.velocityX = 20;
                }
            }
            if (GameCanvas.isTouch && GameCanvas.onTouch) {
                if (GameCanvas.checkClick(0, GameCanvas.hieght / 2 - 25, 50, 50)) {
                    Camera.velocityX = -20;
                }
                if (GameCanvas.checkClick(GameCanvas.wdith - 50, GameCanvas.hieght / 2 - 25, 50, 50)) {
                    Camera.velocityX = 20;
                }
                if (GameCanvas.checkClick(GameCanvas.wdith / 2 - 30, 0, 60, 60)) {
                    Camera.velocityY = -20;
                }
                if (GameCanvas.checkClick(GameCanvas.wdith / 2 - 30, GameCanvas.hieght - 60, 60, 60)) {
                    Camera.velocityY = 20;
                }
            }
            boolean[] inputKey = GameCanvas.inputKey;
            if (inputKey[5] || inputKey[12] || inputKey[13]) {
                if (ActionSequencer.bulletsFlying && sequencer.bullets.size() > 0) {
                    camera.focusOnBullet((Bullet) sequencer.bullets.elementAt(0));
                } else {
                    camera.focusOn(ActorList.turnIndex);
                }
                BaseScreen.clearKeys();
            }
            if (GameCanvas.isTouch && GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith - 50, 0, 50, 50)) {
                if (Camera.mode == 0) {
                    if (ActionSequencer.bulletsFlying && sequencer.bullets.size() > 0) {
                        camera.focusOnBullet((Bullet) sequencer.bullets.elementAt(0));
                    } else {
                        camera.focusOn(ActorList.turnIndex);
                    }
                }
                BaseScreen.clearKeys();
                return;
            }
        } else {
            // Text in the chat box takes all input for the send branch further down. Otherwise the
            // normal controls below run.
            if (MapScreen.chatBox.getText().equals("")) {
                // Result tap: with the result shown on a touch device, a tap above the bottom bar
                // fails this test and falls to exitToRoom below. Every other case runs the normal
                // controls.
                if (!GameCanvas.isTouch || resultText.equals("")
                        || !GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - BaseScreen.bottomBarHeight)) {
                    if (!resultText.equals("")) {
                        boolean[] inputKey = GameCanvas.inputKey;
                        if (inputKey[5] || inputKey[12] || inputKey[13]) {
                            exitToRoom();
                            BaseScreen.clearKeys();
                            return;
                        }
                    }
                    // Item navigation treats the slots as rows of four. With 8 slots, down from 6
                    // gives 10, clamped to 7. Up from 2 gives -2, clamped to 0. Left from 0 wraps
                    // to 7 and right from 7 wraps to 0.
                    if (itemMenuOpen) {
                        int length = ActorList.items[myIndex].itemSlots.length;
                        if (GameCanvas.inputKey[2]) {
                            if ((selectedItem -= 4) < 0) {
                                selectedItem = 0;
                            }
                            BaseScreen.clearKeys();
                        }
                        if (GameCanvas.inputKey[8]) {
                            int next = selectedItem += 4;
                            int last = length - 1;
                            if (next > last) {
                                selectedItem = last;
                            }
                            BaseScreen.clearKeys();
                        }
                        if (GameCanvas.inputKey[4]) {
                            if (--selectedItem < 0) {
                                selectedItem = length - 1;
                            }
                            BaseScreen.clearKeys();
                        }
                        if (GameCanvas.inputKey[6]) {
                            if (++selectedItem > length - 1) {
                                selectedItem = 0;
                            }
                            BaseScreen.clearKeys();
                        }
                        boolean[] inputKey = GameCanvas.inputKey;
                        if (inputKey[5] || inputKey[12]) {
                            int[] slots = ActorList.items[myIndex].itemSlots;
                            for (int i = 0; i < slots.length; i++) {
                                int slot = slots[i];
                            }
                            // In the tutorial the item is used with no turn or count checks and
                            // the second argument true. An item whose slot value is 0 also adds 30
                            // hp to player 0.
                            if (tutorial) {
                                BaseScreen.clearKeys();
                                Artillery player = ActorList.items[myIndex];
                                int selected = selectedItem;
                                player.useItem(slots[selected], true, selected);
                                if (slots[selectedItem] == 0) {
                                    ActorList.items[0].hp += (long) 30;
                                }
                                itemMenuOpen = false;
                                return;
                            }
                            int usedItem = ActorList.items[myIndex].usedItem;
                            // Outside the tutorial an item is used only if the player has no item
                            // pending (usedItem -1), the slot holds a non-negative id, it is the
                            // own turn, and in gameMode 7 the slot's count is non-zero. Otherwise
                            // the menu stays open.
                            if (usedItem == -1) {
                                int item = slots[selectedItem];
                                if (item >= 0 && item != usedItem && ActorList.isMyTurn() && (MapScreen.gameMode != 7 || itemCounts[selectedItem] != 0)) {
                                    Artillery player = ActorList.items[myIndex];
                                    int selected = selectedItem;
                                    player.useItem(slots[selected], false, selected);
                                    itemMenuOpen = false;
                                }
                            }
                            BaseScreen.clearKeys();
                        }
                        if (GameCanvas.onClick) {
                            int left = GameCanvas.hw - 80;
                            int top = GameCanvas.hh - 33;
                            // The box is 170 by 90 from (hw - 80, hh - 33). A touch 85 pixels
                            // right and 50 pixels down hits column 2, row 1, so index 6. The box
                            // reaches a fifth column and a third row, giving indices up to 12, so
                            // the result is clamped to 0..7.
                            if (GameCanvas.checkClick(left, top, 170, 90)) {
                                // Grid of 4 columns, 40 pixels per cell
                                int touched = ((GameCanvas.yTouch - top) / 40 << 2) + (GameCanvas.xTouch - left) / 40;
                                if (touched != selectedItem) {
                                    selectedItem = touched;
                                } else {
                                    // A second tap on the already selected cell sets confirm key
                                    // 5. The confirm check above has already run this call, so the
                                    // item is used on the next call of handleInput.
                                    GameCanvas.inputKey[5] = true;
                                }
                                if (selectedItem < 0) {
                                    selectedItem = 0;
                                }
                                if (selectedItem > 7) {
                                    selectedItem = 7;
                                }
                            }
                        }
                        if (GameCanvas.inputKey[13]) {
                            itemMenuOpen = false;
                            BaseScreen.clearKeys();
                            return;
                        }
                        // While the item menu is open no other control is handled.
                        return;
                    }
                    if (GameCanvas.inputKey[12]) {
                        openMenu();
                        BaseScreen.clearKeys();
                        return;
                    }
                    // On touch, the top-left 50 by 50 square opens the pause menu, and the square
                    // to its right opens the chat box.
                    if (GameCanvas.onClick) {
                        if (GameCanvas.checkClick(0, 0, 50, 50)) {
                            openMenu();
                            return;
                        }
                        if (GameCanvas.checkClick(50, 0, 50, 50)) {
                            chatRequested = true;
                            MapScreen.chatBox.open();
                        }
                    }
                    // Key 13, or a tap on the camera icon at the top right, switches to free
                    // camera mode 0.
                    if (GameCanvas.inputKey[13]) {
                        Camera.mode = 0;
                        BaseScreen.clearKeys();
                    }
                    if (GameCanvas.isTouch && GameCanvas.onClick
                            && GameCanvas.checkClick(GameCanvas.wdith - 50, 0, 50, 50)) {
                        Camera.mode = 0;
                        BaseScreen.clearKeys();
                    }
                    // In aiming mode 1 the own player reads the keys itself.
                    if (Camera.mode == 1) {
                        ActorList.items[myIndex].handleKeys();
                    }
                    return;
                }
                exitToRoom();
                BaseScreen.clearKeys();
                return;
            }
            boolean[] inputKey = GameCanvas.inputKey;
            // A send is refused while chatCooldown is non-zero, and the typed text is dropped.
            // After a send the cooldown becomes chatTimer. That is 40 when addChatLine has just
            // started an idle display, or the remaining time of the line already on screen.
            if (inputKey[5] || inputKey[12] || chatRequested) {
                chatRequested = false;
                if (chatCooldown == 0) {
                    String text = MapScreen.chatBox.getText();
                    Engine.getInstance().sendChat(text);
                    MapScreen.chatBox.setText("");
                    addChatLine(TerrainMidlet.myInfo.id, text);
                    chatCooldown = chatTimer;
                } else {
                    MapScreen.chatBox.setText("");
                }
                BaseScreen.clearKeys();
            }
            if (GameCanvas.inputKey[13]) {
                MapScreen.chatBox.close();
                BaseScreen.clearKeys();
                return;
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        // World layers are drawn in camera space from back to front: background, weather behind,
        // map entities, announcements, shade, pickups, players, effect layer, sequencer, overlay,
        // particles, weather in front, then the timed effects.
        Camera.apply(g);
        if (backgroundMode != 2) {
            MapBackground background = GameMap.background;
            if (background != null) {
                background.paint(g);
            }
        } else {
            g.setColor(6483442);
            g.fillRect(Camera.x, Camera.y, GameCanvas.wdith, GameCanvas.hieght);
        }
        Weather behind = weather;
        if (behind != null) {
            behind.paintBehind(g);
        }
        for (int i = 0; i < GameMap.entities.size(); i++) {
            MapObject object = (MapObject) GameMap.entities.elementAt(i);
            if (object != null) {
                object.paint(g);
            }
        }
        for (int i = 0; i < announcements.size(); i++) {
            ((Announcement) announcements.elementAt(i)).paint(g);
        }
        if (darkened) {
            ScreenShade.fill(g, Camera.x, Camera.y, GameCanvas.wdith, GameCanvas.hieght);
        }
        for (int i = 0; i < pickups.size(); i++) {
            Pickup pickup = (Pickup) pickups.elementAt(i);
            // Pickups are drawn only inside the camera view plus a 10 pixel margin. The sprite
            // holds two frames 15 pixels high; frame 0 is used on ticks divisible by 3 and frame 1
            // otherwise, anchored bottom-centre on the pickup.
            if (pickup != null && GameUtils.inRect(pickup.x, pickup.y, Camera.x - 10, Camera.y - 10, GameCanvas.wdith + 20, GameCanvas.hieght + 20)) {
                Image image = Particle.pickupImage;
                int frame = 1;
                if (GameCanvas.gameTick % 3 == 0) {
                    frame = 0;
                }
                g.drawRegion(image, 0, frame * 15, 28, 15, 0, pickup.x, pickup.y, 33);
            }
        }
        for (int i = 0; i < ActorList.items.length; i++) {
            Artillery player = ActorList.items[i];
            if (player != null) {
                player.paint(g);
            }
        }
        effectLayer.paint(g);
        sequencer.paint(g);
        if (GameMap.overlayVisible) {
            MapBackground.paintOverlay(GameMap.overlayData, g);
        }
        for (int i = 0; i < particles.size(); i++) {
            ((Particle) particles.elementAt(i)).paint(g);
        }
        Weather front = weather;
        if (front != null) {
            front.paintFront(g);
        }
        // The radius grows by 30 per frame. With a screen 240 wide the test newRadius > 340 first
        // holds on the 12th frame (360), and then the seven particles from shockwavePoints are
        // spawned.
        if (shockwaveActive) {
            g.setColor(16777215);
            int centerX = Camera.x + GameCanvas.wdith / 2;
            int radius = ringRadius;
            int size;
            g.k(centerX - radius, Camera.y + GameCanvas.wdith / 2 - radius, size = ringSize, size, 0, 360);
            int newRadius = ringRadius += 30;
            ringSize += 60;
            if (newRadius > GameCanvas.wdith + 100) {
                ringRadius = 0;
                ringSize = 0;
                int[][] points = shockwavePoints(shockwaveX, shockwaveY);
                for (int i = 0; i < 7; i++) {
                    new Particle(points[0][i], points[1][i], (byte) 7);
                }
                shockwaveActive = false;
            }
        }
        if (sparkActive) {
            // effectTick is incremented before the parity test, so a spark spawns at ticks 2, 4,
            // 6, 8 and 10, which is five particles within ±20 pixels. Flame gives 15 particles
            // within ±50, and blast and glow give 30 each.
            if (++effectTick % 2 == 0) {
                new Particle(sparkX + GameUtils.random(-20, 20), sparkY + GameUtils.random(-20, 20), (byte) 8);
            }
            if (effectTick == 10) {
                effectTick = 0;
                sparkActive = false;
            }
        }
        if (flameActive) {
            if (++effectTick % 2 == 0) {
                new Particle(flameX + GameUtils.random(-50, 50), flameY + GameUtils.random(-50, 50), (byte) 14);
            }
            if (effectTick == 30) {
                effectTick = 0;
                flameActive = false;
            }
        }
        if (blastActive) {
            if (++effectTick % 2 == 0) {
                new Particle(blastX + GameUtils.random(-50, 50), blastY + GameUtils.random(-50, 50), (byte) 0);
            }
            if (effectTick == 60) {
                effectTick = 0;
                blastActive = false;
            }
        }
        if (glowActive) {
            if (++effectTick % 2 == 0) {
                new Particle(glowX + GameUtils.random(-50, 50), glowY + GameUtils.random(-50, 50), (byte) 15);
            }
            if (effectTick == 60) {
                effectTick = 0;
                glowActive = false;
            }
        }
        // Resets the translation so the HUD below is drawn in screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        // While Camera.alertState is 2, a 10 pixel frame is drawn on all four screen edges,
        // blinking with frameCounter.
        if (Camera.alertState == 2 && frameCounter / 2 % 2 == 0) {
            g.setColor(16711680);
            g.fillRect(0, 0, GameCanvas.wdith, 10);
            g.fillRect(0, GameCanvas.hieght - 10, GameCanvas.wdith, 10);
            g.fillRect(0, 0, 10, GameCanvas.hieght);
            g.fillRect(GameCanvas.wdith - 10, 0, 10, GameCanvas.hieght);
        }
        if (!tutorial) {
            turnPanel.paint(g);
        }
        g.drawImage(windImage, GameCanvas.wdith / 2, 20, 3);
        // The box passed here is centred on (wdith / 2, 20), the same point as windImage. Its left
        // edge is wdith / 2 - 15 + pulse, its width is 30 - 2 * pulse, and its top is pulse + 5.
        // The size therefore runs from 32 down to 18 pixels as pulse moves.
        if (windForce != 0) {
            g.setColor(1403067);
            int left = GameCanvas.wdith / 2 - 15;
            int inset = pulse;
            int size = 30 - inset * 2;
            g.k(left + inset, inset + 5, size, size, windAngle - 20, 40);
        }
        // Trace from 0: pulse climbs to 6, which sets pulseShrinking. It then falls to -1, which
        // clears pulseShrinking, so it keeps bouncing between -1 and 6.
        pulse = !pulseShrinking ? pulse + 1 : pulse - 1;
        int currentPulse = pulse;
        if (currentPulse > 5) {
            pulseShrinking = true;
        }
        if (currentPulse < 0) {
            pulseShrinking = false;
        }
        g.drawImage(windOverlay, GameCanvas.wdith / 2, 20, 3);
        Fonts.normal.drawString(g, String.valueOf(windForce), GameCanvas.wdith / 2, 12, 3);
        Fonts.normal.drawString(g, "G\u00f3c: " + windAngle, GameCanvas.wdith / 2, 35, 3);
        // The touch layout draws the item grid at the same origin that handleInput hit-tests, plus
        // the menu icon used to leave it. The key layout draws only the bar.
        if (itemMenuOpen) {
            if (GameCanvas.isTouch) {
                BaseScreen.drawTitle(g, GameCanvas.hh - 65, 4, 130, Strings.itemsTitle());
                paintItemBar(g, GameCanvas.hw - 67, GameCanvas.hh - 20);
                g.drawImage(menuIcon, 25, 5, 0);
            } else {
                paintItemBar(g, GameCanvas.hw - 27, GameCanvas.hh);
            }
        }
        // Soft icons are shown only when no menu, input system or item menu covers them. In free
        // camera mode the camera icon blinks, visible when gameTick % 10 is above 5, which is four
        // of every ten ticks.
        if (!GameCanvas.menu.visible && GameCanvas.inputSystem == null && !itemMenuOpen) {
            if (!GameCanvas.isTouch) {
                g.drawImage(menuIcon, 2, GameCanvas.hieght - 10, 0);
                if (Camera.mode != 0 || GameCanvas.gameTick % 10 > 5) {
                    g.drawImage(cameraIcon, GameCanvas.wdith - 20, GameCanvas.hieght - 18, 0);
                }
            } else {
                g.drawImage(menuIcon, 25, 5, 0);
                g.drawImage(MapScreen.chatIcon, 65, 5, 0);
                if (Camera.mode != 0 || GameCanvas.gameTick % 10 > 5) {
                    g.drawImage(cameraIcon, GameCanvas.wdith - 20, 5, 0);
                }
            }
        }
        int nameOffset;
        // The power HUD appears only on the own turn. Each fill frame is clipped to a share of 49
        // pixels over its background frame.
        if (ActorList.isMyTurn() && ActorList.getCurrent() != null) {
            int centerX = GameCanvas.wdith >> 1;
            int height = GameCanvas.hieght;
            Artillery player = ActorList.items[myIndex];
            int lastPower = player.lastPower;
            byte power = player.state != 3 ? (byte) 0 : player.power;
            RotatingImage bar = barSprite;
            int left = centerX - 63;
            int barY = height - 15;
            nameOffset = 25;
            bar.drawFrame(1, left, barY, 0, 0, g);
            RotatingImage powerBar = barSprite;
            int right = centerX + 10;
            powerBar.drawFrame(3, right, barY, 0, 0, g);
            int leftFill = centerX - 61;
            // The stamina fill shrinks as stamina rises. Stamina 0 draws all 49 pixels, 15 draws
            // 45 * 49 / 60 = 36, and 60 draws none.
            g.setClip(leftFill, barY, (60 - ActorList.items[myIndex].stamina) * 49 / 60, 13);
            barSprite.drawFrame(0, left, barY, 0, 0, g);
            int rightFill = centerX + 12;
            // Power counts only in state 3, otherwise 0. Power 15 fills 15 * 49 / 30 = 24 pixels,
            // and 30 fills the full 49.
            g.setClip(rightFill, barY, power * 49 / 30, 13);
            barSprite.drawFrame(2, right, barY, 0, 0, g);
            g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
            RotatingImage hpBar = barSprite;
            int topY = height - 27;
            hpBar.drawFrame(5, left, topY, 0, 0, g);
            // hpBar is scaled out of 100, so 50 fills 24 pixels.
            g.setClip(leftFill, topY, ActorList.items[myIndex].hpBar * 49 / 100, 13);
            barSprite.drawFrame(4, left, topY, 0, 0, g);
            g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
            // A short mark shows the previous shot's power on the same 49 per 30 scale.
            if (lastPower > 0) {
                g.setColor(16482175);
                int markX = rightFill + lastPower * 49 / 30;
                g.drawLine(markX, height - 13, markX, height - 6);
            }
            // A dual-shot player gets a second power bar on the upper row at the right, scaled the
            // same way, with its own last-power mark.
            if (ActorList.items[myIndex].dualShot) {
                int height2 = GameCanvas.hieght;
                Artillery current = ActorList.items[myIndex];
                int lastPower2 = current.lastPower2;
                byte power2 = current.state != 3 ? (byte) 0 : current.power2;
                RotatingImage secondBar = barSprite;
                int secondY = height2 - 27;
                secondBar.drawFrame(3, right, secondY, 0, 0, g);
                g.setClip(rightFill, secondY, power2 * 49 / 30, 13);
                barSprite.drawFrame(2, right, secondY, 0, 0, g);
                g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
                if (lastPower2 > 0) {
                    g.setColor(16482175);
                    int markX = rightFill + lastPower2 * 49 / 30;
                    g.drawLine(markX, height2 - 25, markX, height2 - 18);
                }
            }
            int height3 = GameCanvas.hieght;
            int angle = ActorList.items[myIndex].angle;
            g.drawImage(angleImage, centerX, height3 - 15, 17);
            // Angles of 90 or more are shown as 180 minus the angle, so a left-facing 120 reads
            // 60, the same as a right-facing 60.
            Fonts.regular.drawString(g, String.valueOf(angle >= 90 ? 180 - angle : angle), centerX, height3 - 13, 2);
            if (GameCanvas.isTouch) {
                g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
                // The toggle image shows the keypad state. The fire button shows its pressed image
                // while virtual key 5 is set.
                g.drawImage(!showKeypad ? keypadButton : keypadButtonOn, toggleX, toggleY, 0);
                if (showKeypad) {
                    g.drawImage(arrowButton, rightX, rightY, 0);
                    Image leftArrow = arrowButton;
                    g.drawRegion(leftArrow, 0, 0, leftArrow.getWidth(), arrowButton.getHeight(), 3, leftX, leftY, 20);
                    Image upArrow = arrowButton;
                    g.drawRegion(upArrow, 0, 0, upArrow.getWidth(), arrowButton.getHeight(), 6, upX, upY, 0);
                    Image downArrow = arrowButton;
                    g.drawRegion(downArrow, 0, 0, downArrow.getWidth(), arrowButton.getHeight(), 5, downX, downY, 0);
                    if (GameCanvas.keyReleased[5]) {
                        g.drawImage(fireButtonPressed, fireButtonX, fireButtonY, 0);
                    } else {
                        g.drawImage(fireButton, fireButtonX, fireButtonY, 0);
                    }
                }
            }
        } else {
            nameOffset = 25;
        }
        // The result text sits at a fixed height. The reward line follows resultY, which update
        // animates after endRound.
        if (!resultText.equals("")) {
            Fonts.large.drawString(g, resultText, GameCanvas.wdith / 2, 80, 3);
            Fonts.normal.drawString(g, Strings.rewardLabel() + ": " + reward + Strings.currencyUnit(), GameCanvas.wdith / 2, resultY, 3);
        }
        // The current actor's name is drawn at the top right unless it is a bot, with team A in
        // the highlight font. Its y is 22 on key devices and 47 on touch.
        if (ActorList.getCurrent() != null) {
            String name = ActorList.getCurrent().name;
            if (name != null && !(ActorList.getCurrent() instanceof BotPlayer)) {
                (ActorList.getCurrent().isTeamA ? Fonts.highlight : Fonts.regular).drawString(g, name, GameCanvas.wdith - 16, (!GameCanvas.isTouch ? 0 : nameOffset) + 22, 2);
            }
        }
        g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        // In free camera mode a hint and four edge arrows are drawn, nudged 2 pixels on half of
        // every ten ticks. The left arrow is drawn as is, the right one mirrored, and the up and
        // down ones rotated.
        if (Camera.mode == 0) {
            Fonts.normal.drawString(g, Strings.cameraHint(), GameCanvas.hw, GameCanvas.hh - 15, 2);
            int offset;
            if (GameCanvas.gameTick % 10 > 4) {
                offset = 2;
            } else {
                offset = 0;
            }
            g.drawImage(arrowImage, offset, GameCanvas.hh, 6);
            Image rightArrow = arrowImage;
            g.drawRegion(rightArrow, 0, 0, rightArrow.getWidth(), arrowImage.getHeight(), 2, GameCanvas.wdith - offset, GameCanvas.hh, 10);
            Image upArrow = arrowImage;
            g.drawRegion(upArrow, 0, 0, upArrow.getWidth(), arrowImage.getHeight(), 5, GameCanvas.hw, offset + 25, 17);
            Image downArrow = arrowImage;
            g.drawRegion(downArrow, 0, 0, downArrow.getWidth(), arrowImage.getHeight(), 6, GameCanvas.hw, GameCanvas.hieght - 30 - offset, 33);
        }
        // The chat box is painted only while it holds text, the same test that routes input to it.
        if (!MapScreen.chatBox.getText().equals("")) {
            MapScreen.chatBox.paint(g);
        }
        g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        if (chatLines.size() != 0) {
            String line = (String) chatLines.elementAt(0);
            // elapsed counts frames since the line started, capped at 10 as a shift. With wdith
            // 240, the line starts at x 240, then 120, 60 and so on, reaching 0 after 8 frames,
            // plus the 3 pixel margin.
            int elapsed = chatDuration - chatTimer;
            int shift = elapsed > 10 ? 10 : elapsed;
            // The line slides in from the right while it is new
            int lineX = GameCanvas.wdith >> shift;
            Fonts.normal.drawString(g, line, lineX + 3, GameCanvas.hieght - 14, 0);
        }
        // The input overlay is painted last so it covers everything else.
        if (GameCanvas.inputSystem != null) {
            BaseScreen.paintInput(g);
        }
    }

    @Override
    public final void update() {
        try {
            // Each tutorial step is checked once per tick until its condition holds. Step 0 waits
            // for player 0 to stop, step 1 for stamina above 20, and step 2 for player 1 below y
            // 514. Step 3 waits for own hp at 100 or either player below GameMap.bottomY. Storing
            // -1 keeps the message from being shown twice.
            if (tutorial) {
                int step = tutorialStep;
                if (step == 0) {
                    if (!ActorList.items[0].moving) {
                        tutorialStep = -1;
                        GameCanvas.showMessage(Strings.tutorialStep1Text(), new TutorialStep1());
                    }
                } else if (step == 1) {
                    if (ActorList.items[0].stamina > 20) {
                        tutorialStep = -1;
                        // Left and right are released before the step 2 message so a held move
                        // does not carry over.
                        boolean[] keyReleased = GameCanvas.keyReleased;
                        keyReleased[4] = false;
                        keyReleased[6] = false;
                        GameCanvas.showMessage(Strings.tutorialStep2Text(), new TutorialStep2());
                    }
                } else if (step == 2) {
                    if (ActorList.items[1].y > 514) {
                        tutorialStep = -1;
                        GameCanvas.showMessage(Strings.tutorialStep3Text(), new TutorialStep3());
                    }
                } else if (step == 3) {
                    Artillery[] players = ActorList.items;
                    if (players[myIndex].hp == 100 || players[1].y > GameMap.bottomY || ActorList.items[myIndex].y > GameMap.bottomY) {
                        tutorialStep = -1;
                        GameCanvas.showMessage(Strings.tutorialStep4Text(), new TutorialStep4());
                    }
                }
            }
        } catch (Exception e) {
            // Returning skips the rest of this tick, including camera, sequencer and player
            // updates.
            e.printStackTrace();
            return;
        }
        if (chatCooldown > 0) {
            // The amount taken off the cooldown each tick comes from GdxBatch.chatWaitStep(1).
            chatCooldown -= GdxBatch.chatWaitStep(1);
        }
        try {
            MapScreen.chatBox.update();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (chatTimer > 0) {
            int chatStep = GdxBatch.chatStep(1);
            try {
                // When the head line's time reaches 0 it is removed, and the next line, if any,
                // gets a full chatDuration. With an empty queue the timer stays 0 until
                // addChatLine starts it.
                if ((chatTimer -= chatStep) == 0) {
                    if (chatLines.size() > 0) {
                        chatLines.removeElementAt(0);
                    }
                    if (chatLines.size() > 0) {
                        chatTimer = chatDuration;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            // Camera, sequencer and map are updated before the players, which then read this
            // tick's state.
            camera.update();
            sequencer.update();
            GameMap.update();
            int activeCount = 0;
            boolean busy = false;
            // activeIndices is rebuilt each tick with the indices of living players packed at the
            // front. busy records whether any player is moving outside state 5.
            for (int i = 0; i < ActorList.items.length; i++) {
                Artillery player = ActorList.items[i];
                if (player != null) {
                    player.update();
                    if (player.alive) {
                        ActorList.activeIndices[activeCount] = i;
                        activeCount++;
                        activeCount = (byte) activeCount;
                    }
                    if (player.moving && player.state != 5) {
                        busy = true;
                    }
                }
            }
            // Every second tick blinkTick advances. blinkOffset then runs 1, 2, 3, 4, 5, 4, 3, 2,
            // 1, 1: on the tenth step both are reset to 0 and the offset is raised to 1 again.
            if (GameCanvas.gameTick % 2 == 0) {
                if (++ActorList.blinkTick == 10) {
                    ActorList.blinkOffset = 0;
                    ActorList.blinkTick = 0;
                }
                ActorList.blinkOffset = ActorList.blinkTick <= 5 ? ActorList.blinkOffset + 1 : ActorList.blinkOffset - 1;
            }
            // A requested turn end is delayed until no player is busy moving. Then the engine is
            // told, and the shooting and lock flags are released.
            if (ActionSequencer.pendingTurnEnd && !busy) {
                Engine.getInstance().endTurn();
                ActorList.getCurrent().shooting = false;
                Artillery.turnLocked = false;
                ActionSequencer.pendingTurnEnd = false;
            }
            effectLayer.update();
            Weather current = weather;
            if (current != null) {
                current.update();
            }
            for (int i = 0; i < pickups.size(); i++) {
                Pickup pickup = (Pickup) pickups.elementAt(i);
                if (pickup != null) {
                    pickup.update();
                }
            }
            for (int i = 0; i < particles.size(); i++) {
                ((Particle) particles.elementAt(i)).update();
            }
            turnPanel.update();
            // The wrap keeps the counter small. The alert blink only needs its low bits.
            if (++frameCounter > 10000) {
                frameCounter = 0;
            }
            // resultY drops 1 pixel per tick from the middle of the screen. With a screen 320 high
            // it goes from 160 to 49, then jumps to 145 and the animation stops.
            if (resultAnimating && --resultY < 50) {
                resultAnimating = false;
                resultY = GameCanvas.hieght / 2 - 15;
            }
            // Every 10 ticks the next waiting announcement is started
            if (announcements.size() != 0 && ++announceTick == 10) {
                // Only the earliest unstarted announcement is started on each tenth tick, so
                // queued announcements begin ten ticks apart.
                for (int i = 0; i < announcements.size(); i++) {
                    Announcement announcement = (Announcement) announcements.elementAt(i);
                    if (!announcement.started) {
                        announcement.started = true;
                        break;
                    }
                }
                announceTick = 0;
            }
            for (int i = 0; i < announcements.size(); i++) {
                ((Announcement) announcements.elementAt(i)).update();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the chat queue, stores the reward and starts the result animation from mid-screen
     * before the turn panel is stopped. Result 0 is a draw: every player is frozen and nobody
     * celebrates.
     */
    public final void endRound(byte result, int reward) {
        chatLines.removeAllElements();
        this.reward = reward;
        resultY = GameCanvas.hieght / 2;
        boolean won = true;
        resultAnimating = true;
        turnPanel.stop();
        if (result == 0) {
            resultText = Strings.drawMessage();
            for (int i = 0; i < ActorList.items.length; i++) {
                Artillery player = ActorList.items[i];
                if (player != null) {
                    player.canAct = false;
                }
            }
            return;
        }
        // Team comparison needs the own player. When that slot is null, no result text is set and
        // no player is frozen.
        if (ActorList.items[myIndex] != null) {
            if (result == 1) {
                resultText = Strings.teamAWinsMessage();
                if (!ActorList.items[myIndex].isTeamA) {
                    won = false;
                }
            } else {
                resultText = Strings.teamBWinsMessage();
                if (ActorList.items[myIndex].isTeamA) {
                    won = false;
                }
            }
            // won is now the winning team's isTeamA (result 1 is the own win). Every player is
            // frozen, and the living players of the winning team celebrate.
            for (int i = 0; i < ActorList.items.length; i++) {
                Artillery player = ActorList.items[i];
                if (player != null) {
                    player.canAct = false;
                    if (player.hp > 0L && player.isTeamA == won) {
                        player.celebrate();
                    }
                }
            }
        }
    }

    /**
     * Resets the round flags, loads the map or a plain background, then allocates the ActorList
     * arrays with maxPlayers entries each. Sequencer, particles, effects, pickups, turn panel and
     * camera are created next, then weather. Actors are built last from the three value arrays,
     * and the camera focuses on the own player.
     */
    public final void startGame(byte mode, long[] firstValues, long[] secondValues, long[] thirdValues, long bonus) {
        darkened = false;
        resultAnimating = false;
        resultText = "";
        skillUses = 3;
        started = true;
        if (backgroundMode != 2) {
            gameMap.load();
        } else {
            MapBackground.init();
        }
        actorList = new ActorList();
        int count = ActorList.maxPlayers;
        ActorList.items = new Artillery[count];
        ActorList.activeIndices = new int[count];
        ActorList.startX = new short[count];
        ActorList.startY = new short[count];
        int playerCount = ActorList.maxPlayers;
        // Cleared before actorList.init builds the players from the value arrays.
        Artillery.initialized = false;
        sequencer = new ActionSequencer();
        particles = new Vector<>();
        effectLayer = new EffectLayer();
        pickups = new Vector<>();
        turnPanel = new TurnPanel();
        // A non-zero bonus only prepares strings here.
        if (bonus != 0L) {
            Strings.prepareBonus();
        }
        camera = new Camera();
        turnPanel.init(mode);
        weather = null;
        // Weather type 2 starts mode 0 with default strength. Type 10 starts mode 1, with strength
        // set to 35, 30, 80 or 0 for map ids 34, 35, 38 and 39; other maps keep the Weather
        // default.
        if (backgroundMode != 2) {
            if (MapBackground.weatherType == 2) {
                (weather = new Weather()).start(0);
            }
            if (MapBackground.weatherType == 10) {
                Weather mapWeather = new Weather();
                weather = mapWeather;
                int mapId = gameMap.mapId;
                if (mapId == 34) {
                    mapWeather.strength = 35;
                }
                if (mapId == 35) {
                    mapWeather.strength = 30;
                }
                if (mapId == 38) {
                    mapWeather.strength = 80;
                }
                if (mapId == 39) {
                    mapWeather.strength = 0;
                }
                mapWeather.start(1);
            }
        }
        actorList.init(firstValues, secondValues, thirdValues);
        camera.focusOn(myIndex);
        shotPending = false;
        // Every match starts with the bullet lifetime set to 200.
        Bullet.maxLifetime = 200;
    }

    /**
     * Looks through the first eight room players for the id. On a match during a match, it queues
     * a chat line such as " -150" followed by the currency unit. A non-positive amount gets the
     * minus sign.
     */
    public final void showMoneyChange(int amount, int playerId) {
        int index = 0;
        while (index < 8) {
            if (((RoomPlayer) MapScreen.room.players.elementAt(index)).id != playerId) {
                index++;
                continue;
            }
            if (ActorList.items != null) {
                addChatLine(playerId, (amount > 0 ? new StringBuilder(" +") : new StringBuilder(" -")).append(Math.abs(amount)).append(Strings.currencyUnit()).toString());
                return;
            }
            break;
        }
    }

    /**
     * In gameMode 7 names come from the actor list instead of the room. A line added while another
     * is showing waits in the queue. A line added to an idle display starts at once with
     * chatDuration frames.
     */
    public final void addChatLine(int playerId, String text) {
        String name;
        if (MapScreen.gameMode != 7) {
            name = MapScreen.room.getPlayerName(playerId);
        } else {
            name = ActorList.getName(playerId);
        }
        chatLines.addElement(name + ": " + text);
        if (chatTimer == 0) {
            chatTimer = chatDuration;
        }
    }
}
