/*
 * Runs the screen shown before play: a graphics-level picker (screenState 0), a sound-volume
 * picker (1), an animated intro that ends on the account form (2), and a server list drawn over
 * that scene (3). The constructor restores stored settings and credentials and builds the text
 * fields and commands. After that, update() reads input for the current state, tick() moves the
 * intro and the effects, and paint() draws the scene shifted by scrollY. While finished is true,
 * tick() plays the intro until the banner drops past maxY; then the form's commands are installed
 * and menuActive enables form input. submitLogin() connects when needed and sends the credentials
 * through Network.
 */
package game4;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class LoginScreen extends BaseScreen {

    /** Contents of /agent.txt, or an empty string if it could not be read. */
    private static String agentText;

    /**
     * Shown in the loading dialog while showLoadPercent is set; tick() adds 2 per frame and caps
     * it at loadPercentMax, so with the default of 15 the count runs 2, 4 … 14, 15 and stays
     * there.
     */
    public static int loadPercent;
    public static int loadPercentMax = 15;
    private static v characterImage;
    public static boolean pendingFlag;
    /**
     * Either 0 or 1: restored from "remember" with -1 mapped to 0 and flipped by toggleRemember();
     * paint() also uses it as the row of rememberIcon, 16 pixels per row.
     */
    public static int rememberPassword;
    public static boolean showLoadPercent;
    /**
     * Percent from 0 to 100; state 1 changes it in steps of 10.
     */
    public static int soundVolume;
    private static v bpaIcon;
    private static v rememberIcon;
    public static LoginScreen instance;
    private static v heroImage;
    private static v ballImage;
    /**
     * boxWidth and boxHeight are recomputed from the runner and banner in tick(); paint() passes
     * them as the last two arguments of the two g.e calls under the runner, and tick() uses them
     * as a spawn point when the left ball is passed.
     */
    private int boxWidth;
    private int boxHeight;
    /**
     * Set by key 13 during the intro and cleared when the form appears; while true, tick() sets
     * scrollSpeed to 15, which speeds up most intro motion.
     */
    public boolean running;
    /**
     * False until the intro ends; gates form input in update() and the banner bounce in tick().
     */
    private boolean menuActive;
    /**
     * Left edge of the centred panel, recomputed on every paint() and used for the remember hit
     * area in update().
     */
    private int menuX;
    int selectedIndex;
    String statusText = "";
    /**
     * Fall speed during the descent; grows by scrollSpeed + 1 each tick, and half of it is added
     * to bannerY and scrollY.
     */
    private int velocityY;
    private int pipeXPos;
    /**
     * wavePhase cycles 0..29; on even game ticks waveOffset falls while the phase is at most 15
     * and rises otherwise, so the banner sways back and forth about the runner.
     */
    private int wavePhase;
    private int waveOffset;
    /**
     * Each flag is set once when its ball reaches the runner; from then on that ball is no longer
     * drawn or given trail effects.
     */
    private boolean leftPassed;
    private boolean rightPassed;
    /**
     * After the form appears, transitionTick counts 20 ticks while transitionActive is set, and
     * then fires the one-off burst in tick().
     */
    private boolean transitionActive;
    private int scrollSpeed;
    private int transitionTick;
    /**
     * Vertical scene offset: starts at -1500, grows during the descent and is clamped to at most
     * 0; runner, banner and the first ball start relative to it.
     */
    private int scrollY = -1500;
    /**
     * Banner bounce: each landing sets the velocity to -bounceDamping and then lowers the damping
     * by 4, so the rebounds are 17, 13, 9, 5 and 1. Once the damping is zero or less, every later
     * tick finds the banner past maxY and clamps it there.
     */
    private int bounceVelocity = 0;
    private int bounceDamping = 17;
    /**
     * Cloud heights; paint() draws them 1500 pixels higher, and the descent lifts them by
     * scrollSpeed + 2 per tick.
     */
    private int[] layerYs = new int[]{40, 70, 90, 160};
    /**
     * Per-tick x step of each cloud, doubled for even indices by (2 - i % 2): at rest layer 0
     * moves -10 and layer 1 moves -3.
     */
    private int[] layerSpeeds = new int[]{-5, -3, -4, -3};
    /**
     * Both balls start just off the right edge at wdith + 15.
     */
    private int[] pipeXs = new int[2];
    private int[] pipeY = new int[2];
    /**
     * treeXs and bushXs hold the x of seven cloud sprites drawn every 120 and every 200 pixels of
     * height; mountainXs holds four mountain sprites spaced 300 apart.
     */
    private int[] treeXs = new int[7];
    private int[] bushXs = new int[7];
    private int[] mountainXs = new int[4];
    /**
     * The three smoke sprites near the target are drawn until the burst in tick() clears this.
     */
    private boolean showHint = true;
    /**
     * layerXs wraps back to wdith + 50 once a cloud leaves the left edge; layerSteps scales each
     * cloud's vertical drift.
     */
    private int[] layerXs = new int[4];
    private int[] layerSteps = new int[4];
    /**
     * 0 graphics picker, 1 sound picker, 2 intro and form, 3 server list; the constructor starts
     * at 0, or at 2 when "cfgDone" is stored as 1.
     */
    public byte screenState;
    /**
     * True while the intro runs, false once the form has appeared; it chooses which half of the
     * state 2/3 branch in tick() runs.
     */
    public boolean finished;
    /**
     * Top of the form panel: the screen height, less the command bar when the width is at least
     * 200, minus 125.
     */
    private int groundY;
    private int runnerX;
    private int runnerY;
    private int bannerX;
    private int bannerY;
    private int buttonWidth;
    private int leftMargin;
    public TextInput usernameField;
    public TextInput passwordField;
    /**
     * Lowest y for the banner: 40 above the username field's initial y on narrow screens,
     * otherwise 40 above groundY.
     */
    private int maxY;
    /**
     * 0 username, 1 password, 2 remember row; updateFocus() maps it onto field focus and commands.
     */
    int focusIndex;
    MenuItem2 startItem;
    MenuItem2 menuItem;
    private MenuItem2 rememberItem;

    /**
     * Every position here comes from GameCanvas.wdith, hieght, hh and BaseScreen metrics, so those
     * must hold the screen values before construction.
     */
    public LoginScreen() {
        pipeXs[0] = pipeXs[1] = GameCanvas.wdith + 15;
        int halfWidth = GameCanvas.wdith / 2;
        treeXs[0] = -50;
        treeXs[1] = 0;
        treeXs[2] = 30;
        treeXs[3] = halfWidth;
        treeXs[4] = GameCanvas.wdith - 10;
        treeXs[5] = GameCanvas.wdith + 20;
        treeXs[6] = 100;
        bushXs[0] = halfWidth - 20;
        bushXs[1] = 50;
        bushXs[2] = halfWidth + 40;
        bushXs[3] = 100;
        bushXs[4] = GameCanvas.wdith - 40;
        bushXs[5] = GameCanvas.wdith - 10;
        bushXs[6] = 100;
        mountainXs[0] = GameCanvas.wdith - 80;
        mountainXs[1] = halfWidth;
        mountainXs[2] = halfWidth - 50;
        mountainXs[3] = 30;

        layerXs[0] = GameCanvas.wdith;
        layerXs[1] = GameCanvas.wdith + 100;
        layerXs[2] = GameCanvas.wdith - 10;
        layerXs[3] = GameCanvas.wdith + 50;
        // A stored value of 0 or less (including -1 for nothing stored) becomes 50; the following
        // setVolume applies whatever is current.
        if ((soundVolume = MathUtils.loadInt("sound")) <= 0) {
            soundVolume = 50;
            SoundManager.setVolume(0);
        }

        SoundManager.setVolume(soundVolume);
        screenState = 0;
        finished = true;
        // Reads the player image once, at construction.
        characterImage = GameplayScreen.playerImage;
        if (GameplayScreen.effects == null) {
            GameplayScreen.effects = new EffectList();
        }

        // An effect and a DustEffect are placed off-screen at (-100, -100); dustEffects is
        // replaced first, and the new DustEffect is not kept here, so anything it does happens in
        // its constructor.
        GameplayScreen.effects.add(-100, -100, (byte) 19);
        GameplayScreen.dustEffects = new Vector<>();
        new DustEffect(-100, -100, (byte) 0);
        // -1 falls back to level 0; state 0 then cycles the level through 0..2.
        if ((GameplayScreen.graphicLevel = (byte) MathUtils.loadInt("graphic")) == -1) {
            GameplayScreen.graphicLevel = 0;
        }

        // Only a stored value of exactly 0 turns Hazard.drawRgb on.
        Hazard.drawRgb = MathUtils.loadInt("drawRGB") == 0;
        // Example: a 240x320 screen with cmdBarHeight 20 gives 300 - 125 = 175; a 176-wide screen
        // keeps the full height, so 320 - 125 = 195.
        groundY = GameCanvas.wdith < 200 ? GameCanvas.hieght : GameCanvas.hieght - BaseScreen.cmdBarHeight;
        groundY -= 125;
        runnerX = -100;
        runnerY = scrollY + 60;
        bannerX = -100;
        bannerY = scrollY + 180;
        pipeY[0] = scrollY + 141;
        pipeY[1] = -1450;
        MapSpawnManager.viewHeight = GameCanvas.hieght;
        // Clamped to 70..99 and forced to 70 below 200 wide: width 240 gives 210, then 99; width
        // 90 gives 60, then 70.
        buttonWidth = GameCanvas.wdith - 30;
        if (buttonWidth < 70) {
            buttonWidth = 70;
        }

        if (buttonWidth > 99) {
            buttonWidth = 99;
        }

        if (GameCanvas.wdith < 200) {
            buttonWidth = 70;
        }

        // The shift happens before the add, so width 240 and buttonWidth 99 give 29 + (141 >> 1) =
        // 99.
        leftMargin = 29 + (GameCanvas.wdith - buttonWidth >> 1);
        TextInput username = new TextInput();
        usernameField = username;
        // These coordinates hold only until the first paint(), which places both fields under the
        // panel.
        username.y = GameCanvas.hh - BaseScreen.lineHeight - 9;
        username.width = buttonWidth;
        username.height = BaseScreen.lineHeight + 2;
        username.focused = true;
        username.enabled = true;
        username.setMode(3);
        TextInput password = new TextInput();
        passwordField = password;
        password.y = GameCanvas.hh - 4;
        password.width = buttonWidth;
        password.height = BaseScreen.lineHeight + 2;
        password.focused = false;
        password.enabled = true;
        password.setMode(2);

        // Username and password come back from the "caroun" and "caropass" records.
        usernameField.setText(MathUtils.loadString("caroun"));
        passwordField.setText(MathUtils.loadString("caropass"));
        if ((rememberPassword = MathUtils.loadInt("remember")) == -1) {
            rememberPassword = 0;
        }

        // Moves the fields off-screen, one past each side, until paint() places them.
        this.layoutButtons();
        maxY = (GameCanvas.wdith < 200 ? usernameField.y : groundY) - 40;
        focusIndex = 0;
        startItem = new MenuItem2(Strings.loginLabel(), new LoginAction(this));
        menuItem = new MenuItem2("Menu", new MenuAction(this));
        rememberItem = new MenuItem2(Strings.rememberLabel(), new RememberAction(this));
        if (rememberPassword == 1) {
            rememberItem.caption = Strings.forgetLabel();
        }

        this.centerCmd = new MenuItem2(Strings.confirmLabel(), new ConfirmAction(this));
        // After a stored first-run setup, both pickers are skipped: sound is restored and started,
        // and the screen goes straight to the intro with only a skip command.
        if (MathUtils.loadInt("cfgDone") == 1) {
            // Re-reading matters for a stored 0: the first read turned it into 50, and this
            // restores 0 so sound is not started.
            int storedVolume = MathUtils.loadInt("sound");
            if (storedVolume >= 0) {
                soundVolume = storedVolume;
            }

            if (GameplayScreen.graphicLevel != 2 && GameplayScreen.spawnManager != null) {
                GameplayScreen.spawnManager.reset();
            }

            if (soundVolume > 0) {
                TerrainMidlet.initSound();
                TerrainMidlet.updateVolume(soundVolume);
                TerrainMidlet.startSound();
            }

            SoundManager.setVolume(soundVolume);
            screenState = 2;
            finished = true;
            this.centerCmd = null;
            leftCmd = null;
            rightCmd = new MenuItem2(Strings.skipLabel(), new SkipAction(this));
            BaseScreen.resetKeys();
        }
    }

    /**
     * Indices 0 and 1 focus one field, give the right command to that field's command and put
     * startItem in the centre. Index 2 unfocuses both, clears the right command and puts
     * rememberItem in the centre. Other values change nothing.
     */
    private void updateFocus() {
        if (focusIndex == 0) {
            usernameField.focused = true;
            passwordField.focused = false;
            rightCmd = usernameField.command;
            centerCmd = startItem;
        }
        if (focusIndex == 1) {
            usernameField.focused = false;
            passwordField.focused = true;
            rightCmd = passwordField.command;
            centerCmd = startItem;
        }
        if (focusIndex == 2) {
            usernameField.focused = false;
            passwordField.focused = false;
            rightCmd = null;
            centerCmd = rememberItem;
        }
    }

    private void layoutButtons() {
        usernameField.x = -leftMargin;
        passwordField.x = GameCanvas.wdith + leftMargin;
    }

    /**
     * Opens the connection first and then sends the server id, the agent text and the client info
     * over it; the waiting dialog appears only after these calls return.
     */
    public static void startGame() {
        NetworkConnection.getInstance().connect(TerrainMidlet.serverHost, TerrainMidlet.serverPort);
        Network.getInstance().setServerId(TerrainMidlet.serverId);
        Network.getInstance().setAgent(agentText);
        Network.getInstance().sendClientInfo();
        GameCanvas.sendDialogWating(Strings.connectingText());
    }

    static {
        // Reads all of /agent.txt in one read sized by available(); any exception, including one
        // from a null stream, leaves agentText empty.
        InputStream stream = ResourceLoader2.openStream("/agent.txt");
        try {
            byte[] bytes = new byte[stream.available()];
            stream.read(bytes);
            stream.close();
            agentText = new String(bytes, "UTF-8");
        } catch (Exception e) {
            agentText = "";
        }
        // A failed icon load is ignored and leaves that icon null.
        try {
            rememberIcon = v.e("/map/remember.png");
            bpaIcon = v.e("/bpa.png");
        } catch (Exception e) {
        }

        // Copies Backdrop and ActionItem images when the class loads, so they must be set before
        // then.
        heroImage = Backdrop.runnerImage;
        ballImage = ActionItem.ballImage;
    }

    @Override
    public final void show() {
        TerrainMidlet.refreshSound();
        this.layoutButtons();
        super.show();
    }

    /**
     * Raw key codes go to the password field for any focus other than 0, including the remember
     * row.
     */
    @Override
    public final void keyTyped(int key) {
        if (GameCanvas.inputSystem == null) {
            (focusIndex == 0 ? usernameField : passwordField).keyPress(key);
        }
    }

    @Override
    public final void update() {
        byte state = screenState;

        switch (state) {
            case 0:
                // Keys 4 and 6 cycle the graphics level with wrap-around: 2 + 1 gives 0 and 0 - 1
                // gives 2.
                if (GameCanvas.inputKey[4]) {
                    if (++GameplayScreen.graphicLevel > 2) {
                        GameplayScreen.graphicLevel = 0;
                    }
                    BaseScreen.resetKeys();
                }

                if (GameCanvas.inputKey[6]) {
                    if (--GameplayScreen.graphicLevel < 0) {
                        GameplayScreen.graphicLevel = 2;
                    }
                    BaseScreen.resetKeys();
                }

                // Taps on the 50x50 squares left and right of centre only set key flags; the
                // checks above have already run, so they take effect on the next update().
                if (GameCanvas.onClick) {
                    if (GameCanvas.checkClick(GameCanvas.hw - 50, GameCanvas.hh - 25, 50, 50)) {
                        GameCanvas.inputKey[4] = true;
                    }
                    if (GameCanvas.checkClick(GameCanvas.hw, GameCanvas.hh - 25, 50, 50)) {
                        GameCanvas.inputKey[6] = true;
                    }
                }
                break;
            case 1:
                // Steps of 10 that are blocked at the ends: at 100 key 6 does nothing and at 0 key
                // 4 does nothing.
                if (GameCanvas.inputKey[4]) {
                    if (soundVolume > 0) {
                        soundVolume -= 10;
                    }
                    BaseScreen.resetKeys();
                }

                if (GameCanvas.inputKey[6]) {
                    if (soundVolume < 100) {
                        soundVolume += 10;
                    }
                    BaseScreen.resetKeys();
                }
                break;
            case 2:
                // Form input is read only after the intro has finished.
                if (menuActive) {
                    if (GameCanvas.inputKey[2]) {
                        // Up and down wrap through the three rows: 0 up goes to 2, 2 down goes to
                        // 0.
                        if (--focusIndex < 0) {
                            focusIndex = 2;
                        }
                        this.updateFocus();
                        BaseScreen.resetKeys();
                    }

                    if (GameCanvas.inputKey[8]) {
                        if (++focusIndex > 2) {
                            focusIndex = 0;
                        }
                        BaseScreen.resetKeys();
                        this.updateFocus();
                    }

                    if (GameCanvas.onClick) {
                        // A 30x30 hit box near the remember icon, shifted left by the current
                        // waveOffset.
                        if (GameCanvas.checkClick(menuX + 140 - waveOffset, passwordField.y + 28, 30, 30)) {
                            this.toggleRemember();
                        }

                        // The first tap on a field focuses it and a second tap on the focused
                        // field opens its editor.
                        if (GameCanvas.checkClick(usernameField.x, usernameField.y, usernameField.width,
                                usernameField.height)) {
                            if (focusIndex != 0) {
                                focusIndex = 0;
                            } else {
                                usernameField.openEditor();
                            }
                            this.updateFocus();
                        }

                        if (GameCanvas.checkClick(passwordField.x, passwordField.y, passwordField.width,
                                passwordField.height)) {
                            if (focusIndex != 1) {
                                focusIndex = 1;
                            } else {
                                passwordField.openEditor();
                            }
                            this.updateFocus();
                        }
                    }
                }

                if (!finished) {
                    if (running) {
                        return;
                    }
                } else if (GameCanvas.inputKey[13]) {
                    running = true;
                    BaseScreen.resetKeys();
                }
                break;
            case 3:
                // Without entries, no list input is read.
                if (PathWalker.entryNames == null) {
                    break;
                }

                boolean[] keys = GameCanvas.inputKey;
                if (keys[8]) {
                    BaseScreen.resetKeys();
                    if (++selectedIndex > PathWalker.entryNames.length - 1) {
                        selectedIndex = 0;
                    }
                } else if (keys[2]) {
                    BaseScreen.resetKeys();
                    if (--selectedIndex < 0) {
                        selectedIndex = PathWalker.entryNames.length - 1;
                    }
                }

                // Rows are 20 pixels from mid-screen: with hieght 320 a tap at y 205 gives (205 -
                // 160) / 20 = 2. Division truncates toward zero, so a tap at y 150 also gives row
                // 0. A tap on the already selected row runs the centre command before the index is
                // clamped to the list.
                if (GameCanvas.onClick && Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10) {
                    int index = (GameCanvas.yTouch - GameCanvas.hieght / 2) / 20;
                    if (index == selectedIndex && this.centerCmd != null) {
                        this.centerCmd.action.run();
                    }
                    selectedIndex = index;

                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    if (selectedIndex > PathWalker.entryNames.length - 1) {
                        selectedIndex = PathWalker.entryNames.length - 1;
                    }
                }
                break;
        }
        // Runs after the state handling, every frame, except when the early return above is taken.
        super.update();
    }

    @Override
    public final void paint(q g) {
        // The panel is 152 wide on screens up to 184 and 184 wide otherwise; width 240 gives menuX
        // 28 and puts both fields at x 98.
        int panelWidth = GameCanvas.wdith;
        if (184 >= panelWidth) {
            panelWidth = 152;
        } else {
            panelWidth = 184;
        }
        menuX = GameCanvas.wdith / 2 - panelWidth / 2;
        // Field positions are set again on every frame, overriding the placement done by
        // layoutButtons().
        int fieldX = usernameField.x = menuX + 70;
        int fieldY = usernameField.y = groundY + 25;
        passwordField.x = fieldX;
        passwordField.y = fieldY + 25;
        // Touch screens get 35 pixels between the fields instead of 25.
        if (GameCanvas.isTouch) {
            passwordField.y = groundY + 60;
        }
        int offsetY = 0;
        int x;
        int y;
        int i;
        v arrow;
        byte state = screenState;
        switch (state) {
            case 0:
                Backdrop.paintBack(g);
                BaseScreen.paintBackground(g);
                y = GameCanvas.hh;
                TextRenderer.titleFont.drawString(g, Strings.graphicsTitle(),
                        GameCanvas.hw,
                        y - 38, 2);
                TextRenderer font = TextRenderer.titleFont;
                x = GameCanvas.hw;
                String val = SettingsScreen.graphicNames[GameplayScreen.graphicLevel];
                font.drawString(g, val, x, y - 20, 2);

                arrow = RoomScreen.arrowImages[3];
                // gameTick % 3 makes the left and right arrows jitter by 0 to 2 pixels in opposite
                // directions.
                x = GameCanvas.hw - 30 + GameCanvas.gameTick % 3;
                y -= 11;
                g.g(arrow, 0, 0, 13, 11, 4, x, y, 3);
                g.g(RoomScreen.arrowImages[3], 0, 0, 13, 11, 7, GameCanvas.hw + 30 - GameCanvas.gameTick % 3, y, 3);
                break;
            case 1:
                Backdrop.paintBack(g);
                BaseScreen.paintBackground(g);
                y = GameCanvas.hh;
                TextRenderer.titleFont.drawString(g, Strings.soundTitle(), GameCanvas.hw, y - 38, 2);
                TextRenderer.titleFont.drawString(g, "" + soundVolume + "%", GameCanvas.hw, y - 20, 2);
                arrow = GameplayScreen.arrowImages[3];
                x = GameCanvas.hw - 30 + GameCanvas.gameTick % 3;
                y -= 11;
                g.g(arrow, 0, 0, 13, 11, 4, x, y, 3);
                g.g(GameplayScreen.arrowImages[3], 0, 0, 13, 11, 7, GameCanvas.hw + 30 - GameCanvas.gameTick % 3, y, 3);
                // Up to 200 wide the case falls into default, whose state test excludes state 1,
                // so nothing more is drawn.
                if (GameCanvas.wdith > 200) {
                    g.d(bpaIcon, GameCanvas.hw, 10, 3);
                    break;
                }
            default:
                if (state == 2 || state == 3) {
                    // offsetY keeps scrollY so that the g.w(0, offsetY) call at the end of paint()
                    // pairs with this g.w(0, -offsetY).
                    offsetY = scrollY;
                    g.w(0, -offsetY);
                    if (finished) {
                        g.u(6606845);
                        // The fill starts at scrollY so it covers the visible screen wherever the
                        // scene is scrolled.
                        g.l(0, scrollY, GameCanvas.wdith, GameCanvas.hieght);
                        g.u(7612928);
                        for (i = 0; i < 4; ++i) {
                            g.d(Overlay.cloudImages[i % 2], layerXs[i], layerYs[i] - 1500, 0);
                        }

                        for (i = 0; i < 7; ++i) {
                            // Only sprites between 50 pixels above the view and one screen below
                            // it are drawn and moved; their x changes inside paint(), so their
                            // speed follows the paint rate.
                            y = i * 120 - 1200;
                            if (y >= scrollY - 50 && y <= scrollY + GameCanvas.hieght) {
                                g.d(Overlay.cloudImages[0], treeXs[i], y, 0);
                                treeXs[i] += scrollSpeed + 1;
                            }
                        }

                        for (i = 0; i < 7; ++i) {
                            // These sprites move only on even ticks, half as often as the ones
                            // above.
                            y = i * 200 - 1100;
                            if (y >= scrollY - 50 && y <= scrollY + GameCanvas.hieght) {
                                g.d(Overlay.cloudImages[1], bushXs[i] + (i << 2) - 90, y, 0);
                                if (GameCanvas.gameTick % 2 == 0) {
                                    bushXs[i] += scrollSpeed + 1;
                                }
                            }
                        }

                        for (i = 0; i < 4; ++i) {
                            y = i * 300 - 700;
                            if (y >= scrollY - 50 && y <= scrollY + GameCanvas.hieght) {
                                g.d(Backdrop.mountainImage, mountainXs[i] - 50, y, 0);
                            }
                        }

                        g.e(runnerX - 5, runnerY + 48, boxWidth, boxHeight);
                        g.e(runnerX + 5, runnerY + 48, boxWidth, boxHeight);
                        g.d(heroImage, runnerX, runnerY, 3);
                        if (!leftPassed) {
                            g.d(Backdrop.bannerImage, bannerX, bannerY - 39, 17);
                            g.g(ballImage, 0, 0, 15, 15, 2, pipeXs[0], pipeY[0], 0);
                        }

                        if (!rightPassed) {
                            g.g(ballImage, 0, 0, 15, 15, 2, pipeXs[1], pipeY[1], 0);
                        }
                    }

                    // The shared backdrop layers and the overlay are drawn after the intro scene.
                    Backdrop.paintBack(g);
                    Overlay.paint(g);
                    Backdrop.paintFront(g);
                    TextRenderer.smallFont.drawString(g, "2.4.2", GameCanvas.wdith - 2, 2, 1);

                    int columns;
                    if (GameCanvas.wdith < 200) {
                        columns = 3;
                    } else {
                        columns = 4;
                    }
                    int panelHeight = GameCanvas.isTouch ? 120 : 100;
                    // 3 columns below 200 wide, otherwise 4; touch screens get a taller panel, 120
                    // against 100.
                    BaseScreen.paintPanel(g, groundY, columns, panelHeight, "");
                    g.d(characterImage, bannerX, bannerY, 3);
                    g.d(GameplayScreen.targetImage, GameCanvas.wdith / 2 + 50, usernameField.y - 50, 3);
                    if (showHint) {
                        g.d(Backdrop.smokeImage, GameCanvas.wdith / 2 + 20, usernameField.y - 95, 0);
                        g.d(Backdrop.smokeImage, GameCanvas.wdith / 2 + 25, usernameField.y - 70, 0);
                        g.d(Backdrop.smokeImage, GameCanvas.wdith / 2 + 17, usernameField.y - 63, 0);
                    }

                    int rows = (GameCanvas.hieght - groundY - GameCanvas.hieght - BaseScreen.cmdBarHeight) / 21;
                    for (i = 0; i < rows + 1; ++i) {
                        g.d(Backdrop.columnImage, usernameField.x + 65,
                                groundY + GameCanvas.hieght + i * 21, 0);
                    }

                    GameplayScreen.effects.paint(g);
                    for (i = 0; i < GameplayScreen.dustEffects.size(); ++i) {
                        ((DustEffect) GameplayScreen.dustEffects.elementAt(i)).paint(g);
                    }

                    // Labels sit 59 pixels left of each field, which paint() has already
                    // positioned on this frame.
                    TextRenderer.titleFont.drawString(g, Strings.accountLabel() + ":", usernameField.x - 59,
                            usernameField.y + 4, 0);
                    usernameField.paint(g);
                    g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
                    TextRenderer.titleFont.drawString(g, Strings.passwordLabel() + ":",
                            passwordField.x - 59, passwordField.y + 4, 0);

                    int shiftX;
                    if (GameCanvas.wdith < 200) {
                        shiftX = 30;
                    } else {
                        shiftX = 0;
                    }

                    // Non-touch screens lift the remember label and icon by 10, matching the
                    // smaller gap between the fields.
                    int shiftY = GameCanvas.isTouch ? 0 : 10;
                    TextRenderer.titleFont.drawString(g, Strings.rememberLabel(), menuX + 120 - shiftX,
                            passwordField.y + 35 - shiftY, 0);

                    g.g(rememberIcon, 0, rememberPassword * 16, 18, 16, 0,
                            menuX + 120 - shiftX + 30, passwordField.y + 35 - shiftY, 0);
                    passwordField.paint(g);
                    // Shows the loading dialog on every frame while the flag is set.
                    if (showLoadPercent) {
                        GameCanvas.infoDialog.show(Strings.loadingText()
                                + " " + loadPercent + "%", null, null, null);
                    }

                    // The list overlay is only drawn in state 3, after a g.w(0, 0) call.
                    if (screenState == 3) {
                        g.w(0, 0);
                        g.u(56064);
                        y = GameCanvas.hieght / 2 - 3;
                        x = GameCanvas.wdith;
                        int listHeight;
                        if (PathWalker.entryNames == null) {
                            listHeight = BaseScreen.lineHeight;
                        } else {
                            listHeight = PathWalker.entryNames.length * BaseScreen.lineHeight;
                        }

                        g.l(0, y, x, listHeight);
                        g.u(16767817);
                        // The highlight uses the same 20-pixel rows as the tap mapping in
                        // update().
                        g.l(0, GameCanvas.hieght / 2 + selectedIndex * 20 - 3, GameCanvas.wdith,
                                BaseScreen.lineHeight);
                        if (PathWalker.entryNames != null) {
                            TextRenderer.titleFont.drawString(g, "Ch\u1ecdn m\u00e1y ch\u1ee7", GameCanvas.wdith / 2,
                                    GameCanvas.hieght / 2 - PathWalker.entryNames.length * 20 / 2 - 10, 3);

                            for (i = 0; i < PathWalker.entryNames.length; ++i) {
                                TextRenderer.textFont.drawString(g, PathWalker.entryNames[i],
                                        GameCanvas.wdith / 2,
                                        i * 20 + GameCanvas.hieght / 2, 3);
                            }
                        } else {
                            TextRenderer.titleFont.drawString(g, "Ch\u1ecdn m\u00e1y ch\u1ee7",
                                    GameCanvas.wdith / 2, GameCanvas.hieght / 2 - 20, 3);
                            TextRenderer.textFont.drawString(g, "<Ch\u01b0a c\u00f3 th\u00f4ng tin>",
                                    GameCanvas.wdith / 2, GameCanvas.hieght / 2, 3);
                        }
                    }
                }
                break;
        }

        // Pairs with the g.w(0, -offsetY) call made when state 2 or 3 was drawn.
        if (offsetY != 0) {
            g.w(0, offsetY);
        }
        super.paint(g);
    }

    @Override
    public final void tick() {
        // Keeps scrollY at 0 or below before any motion this tick.
        if (scrollY > 0) {
            scrollY = 0;
        }
        int i;

        if (running) {
            scrollSpeed = 15;
        } else {
            scrollSpeed = 0;
        }

        switch (screenState) {
            // The two pickers only animate the overlay.
            case 0:
            case 1:
                Overlay.update();
                break;
            case 2:
            case 3:
                if (!finished) {
                    if (transitionActive) {
                        ++transitionTick;
                        // Twenty ticks after the form appears, a projectile flies from the
                        // top-right corner toward the target. Three dust effects follow unless
                        // running is set, then two groups of six particles with mirrored
                        // horizontal speeds, and the hint is hidden.
                        if (transitionTick == 20) {
                            transitionTick = 0;
                            transitionActive = false;
                            GameplayScreen.effects.addProjectile(GameCanvas.wdith, 0, GameCanvas.wdith / 2 + 45,
                                    usernameField.y - 50, 0);
                            if (!running) {
                                new DustEffect(GameCanvas.wdith / 2 + 40, usernameField.y - 80, (byte) 0);
                                new DustEffect(GameCanvas.wdith / 2 + 40, usernameField.y - 50, (byte) 0);
                                new DustEffect(GameCanvas.wdith / 2 + 40, usernameField.y - 20, (byte) 0);
                            }

                            for (i = 0; i < 6; ++i) {
                                GameplayScreen.effects.addParticle(GameCanvas.wdith / 2 + 40,
                                        usernameField.y - 50, MathUtils.randomInt(i + 1),
                                        MathUtils.randomRange(-8, -5), (byte) 3);
                            }

                            for (i = 0; i < 6; ++i) {
                                GameplayScreen.effects.addParticle(GameCanvas.wdith / 2 + 40,
                                        usernameField.y - 50, -MathUtils.randomInt(i + 1),
                                        MathUtils.randomRange(-8, -5), (byte) 2);
                            }

                            showHint = false;
                        }
                    }

                    // Gravity of 3 per tick pulls the banner down; landing below maxY clamps it
                    // and starts the next, smaller rebound.
                    if (menuActive) {
                        bounceVelocity += 3;
                        bannerY += bounceVelocity;
                        if (bannerY > maxY) {
                            bannerY = maxY;
                            bounceVelocity = -bounceDamping;
                            bounceDamping -= 4;
                        }
                    }
                    Overlay.update();
                    Overlay.step();
                    usernameField.update();
                    passwordField.update();
                    if (showLoadPercent) {
                        loadPercent += 2;
                        if (loadPercent > loadPercentMax) {
                            loadPercent = loadPercentMax;
                        }
                    }
                } else {
                    // Example for layer 0: at rest x changes by -5 * 2 = -10 per tick, and while
                    // running by -10 - 15 = -25. A cloud goes back to wdith + 50 once layerXs[i] +
                    // cloudImages[i % 2].m() drops below 0.
                    for (i = 0; i < 4; ++i) {
                        layerXs[i] += layerSpeeds[i] * (2 - i % 2)
                                - scrollSpeed;
                        layerYs[i] += layerSteps[i] * (2 - i % 2);
                        if (layerXs[i] + Overlay.cloudImages[i % 2].m() < 0) {
                            layerXs[i] = GameCanvas.wdith + 50;
                        }
                    }

                    // The runner moves 2 pixels per tick, or 17 while running.
                    runnerX += scrollSpeed + 2;
                    // The left ball starts moving 10 (or 25) per tick once the runner reaches the
                    // centre minus 10, leaving a trail until it is passed.
                    if (runnerX >= GameCanvas.wdith / 2 - 10) {
                        pipeXs[0] -= scrollSpeed + 10;
                        if (!leftPassed) {
                            GameplayScreen.effects.add(pipeXs[0] + 20, pipeY[0] + 5,
                                    (byte) 19);
                        }
                    }

                    // The right ball starts once the runner passes a third of the width and stops
                    // after it reaches -15 or less; it leaves a trail only at rest.
                    if (pipeXs[1] > -15 && runnerX > GameCanvas.wdith / 3) {
                        pipeXs[1] -= scrollSpeed + 12;
                        if (!rightPassed && scrollSpeed == 0) {
                            GameplayScreen.effects.add(pipeXs[1] + 20, pipeY[1] + 5,
                                    (byte) 19);
                        }
                    }

                    // Until the left ball is passed, the banner follows the runner plus the sway
                    // offset.
                    if (!leftPassed) {
                        bannerX = runnerX + waveOffset;
                        boxWidth = bannerX - 1;
                        boxHeight = bannerY - 40;
                        ++wavePhase;
                        if (wavePhase == 30) {
                            wavePhase = 0;
                        }

                        if (GameCanvas.gameTick % 2 == 0) {
                            if (wavePhase <= 15) {
                                --waveOffset;
                            } else {
                                ++waveOffset;
                            }
                        }
                    }

                    // The right ball counts as passed once it is on screen and at most 80 pixels
                    // right of the runner; at rest that also releases six particles.
                    if (pipeXs[1] <= GameCanvas.wdith && runnerX >= 0
                            && pipeXs[1] <= runnerX + 80 && !rightPassed) {
                        rightPassed = true;
                        new DustEffect(runnerX + 80, runnerY, (byte) 0);
                        if (scrollSpeed == 0) {
                            for (i = 0; i < 6; ++i) {
                                GameplayScreen.effects.addParticle(runnerX + 80,
                                        runnerY, MathUtils.randomInt(i + 1),
                                        MathUtils.randomRange(-8, -5), (byte) 3);
                            }
                        }
                    }

                    // The left ball counts as passed once it reaches runnerX - 12; from then on
                    // this block drives the descent on every tick.
                    if (pipeXs[0] <= GameCanvas.wdith && runnerX >= 0
                            && pipeXs[0] <= runnerX - 12) {
                        if (!leftPassed) {
                            leftPassed = true;
                            new DustEffect(boxWidth, boxHeight, (byte) 0);
                            if (scrollSpeed == 0) {
                                for (i = 0; i < 6; ++i) {
                                    GameplayScreen.effects.addParticle(boxWidth, boxHeight,
                                            MathUtils.randomInt(i + 1),
                                            MathUtils.randomRange(-8, -5), (byte) 3);
                                }
                            }
                        }

                        if (leftPassed) {
                            bannerX -= scrollSpeed / 3 + 2;
                        }

                        // The banner drifts left but never past the centre minus 10.
                        if (bannerX <= GameCanvas.wdith / 2 - 10) {
                            bannerX = GameCanvas.wdith / 2 - 10;
                        }

                        // At rest velocityY grows by 1 per tick and the banner falls velocityY / 2
                        // pixels: 0, 1, 1, 2, 2 …
                        velocityY += scrollSpeed + 1;
                        bannerY += velocityY / 2 + scrollSpeed;

                        for (i = 0; i < layerYs.length; ++i) {
                            layerYs[i] -= scrollSpeed + 2;
                        }

                        // At rest the scene scrolls only when no dust effects remain; while
                        // running it scrolls anyway.
                        if (GameplayScreen.dustEffects.size() == 0 || scrollSpeed != 0) {
                            scrollY += velocityY / 2 + 2 + scrollSpeed;
                        }

                        if (scrollY > 0) {
                            scrollY = 0;
                        }

                        boxWidth = runnerX + waveOffset - 1;
                        // Past maxY + 10 the intro ends: the banner is pinned, scrolling resets to
                        // 0, menuActive and the 20-tick burst start, and the form's three commands
                        // are installed.
                        if (bannerY > maxY + 10) {
                            bannerY = maxY + 10;
                            finished = false;
                            menuActive = true;
                            running = false;
                            transitionActive = true;
                            scrollY = 0;
                            this.rightCmd = usernameField.command;
                            this.leftCmd = this.menuItem;
                            this.centerCmd = this.startItem;
                        }
                    }
                }
                break;
        }

        // Effects and dust are advanced on every tick, whatever the state.
        GameplayScreen.effects.update();
        for (i = 0; i < GameplayScreen.dustEffects.size(); ++i) {
            ((DustEffect) GameplayScreen.dustEffects.elementAt(i)).update();
        }
    }

    /**
     * Flips between 0 and 1, swaps the item caption to match and saves the new value at once.
     */
    public final void toggleRemember() {
        if (rememberPassword == 0) {
            rememberPassword = 1;
            rememberItem.caption = Strings.forgetLabel();
        } else {
            rememberPassword = 0;
            rememberItem.caption = Strings.rememberLabel();
        }
        MathUtils.saveInt("remember", rememberPassword);
    }

    /**
     * Returns to state 2 with the form's commands. Connects through startGame() if no connection
     * is open, otherwise shows the waiting dialog. On a fresh connection startGame() has already
     * sent serverId when a -1 leads to selectDefaultServer() here. The username is sent
     * lowercased, the password unchanged, and "2.4.2" goes as the third argument.
     */
    public final void submitLogin() {
        screenState = 2;
        this.rightCmd = usernameField.command;
        this.centerCmd = startItem;
        this.leftCmd = menuItem;
        if (!NetworkConnection.getInstance().connected) {
            startGame();
        } else {
            GameCanvas.sendDialogWating(Strings.waitingText());
        }

        if (TerrainMidlet.serverId == -1) {
            Network.getInstance().selectDefaultServer();
        }

        Network.getInstance().login(usernameField.getText().toLowerCase(),
                passwordField.getText(), "2.4.2");
    }
}
