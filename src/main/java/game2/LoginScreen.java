/*
 * Runs the game's opening screen as a small state machine held in `state`: 0 picks the graphics
 * level, 1 picks the sound volume, 2 plays an animated intro and then shows the username/password
 * form, and 3 draws a server list over that form. The constructor restores saved settings and
 * credentials through MathUtil and jumps straight to state 2 when "cfgDone" is 1. Each frame,
 * update() moves the shared animation fields (cloud, rollers, logo position, scroll offset), and
 * paint() draws from the same fields. When the logo lands, update() ends the intro and activates
 * the form's soft keys. updateKey() routes input per state, and startLogin() connects if needed
 * and sends the login request.
 */
package game2;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen that owns the login form fields and the intro animation, and shares the effect lists
 * stored on BattleScreen with the rest of the game.
 */
public final class LoginScreen extends GameScreen {

    public static boolean loginBusy;
    /**
     * rememberLogin is kept at 0 or 1 and doubles as the row index into the remember icon strip;
     * soundVolume is a percentage that state 1 changes in steps of 10.
     */
    public static int rememberLogin, soundVolume;
    public static LoginScreen instance;
    private static Image logoImage;
    /**
     * While showProgress is set, update() adds 2 to loadPercent each tick up to maxPercent, and
     * paint() shows the loading dialog with that percentage.
     */
    public static boolean showProgress;
    public static int loadPercent, maxPercent = 15;

    private static final String VERSION = "2.4.2";
    /**
     * Subtracted from the usable screen height to place the title box; see the titleY computation
     * in the constructor.
     */
    private static final int HEADER_H = 125;
    /**
     * Subtracted from scrollLimit so the logo comes to rest this many pixels above the form or
     * title box.
     */
    private static final int INFO_H = 40;
    private static String agentText;
    private static Image rememberIcon;
    private static Image bpaIcon;
    /**
     * The form box is 184 wide unless the screen is 184 or narrower, in which case 152 is used;
     * paint() centres it, so a 240-wide screen gives menuX = 120 - 92 = 28.
     */
    private static final int DEMO_W = 184, DEMO_H = 152;
    /**
     * True while the intro is playing; update() clears it when the logo lands, and updateKey()
     * then stops treating key 13 as a skip.
     */
    public boolean animating;
    /**
     * scrollY is the world offset that paint() translates by; it starts at -1500 and update()
     * raises it toward 0 and clamps it there. scrollSpeed is 15 while loginDone is set and 0
     * otherwise, and it is added to nearly every movement step so the intro runs faster.
     */
    private int scrollY = -1500, scrollSpeed;
    private int menuX;
    /**
     * Bounce of the logo after landing: gravity adds 3 per tick, and each time the logo passes
     * scrollLimit it is thrown back up by menuBounce, which then drops by 4 (17, 13, 9, ...).
     */
    private int menuVelocity = 0;
    private int menuBounce = 17;

    // ---- Field trạng thái chính ----
    public byte state;
    /**
     * carX/carY position the logo image, cloudX/cloudY position the cloud, and velocityY is the
     * logo's fall speed once it is released.
     */
    private int cloudX, cloudY, carX, carY, velocityY;
    private static Image cloudImage, carImage;
    /**
     * rollerX/rollerY hold the two sprites that slide in from the right; treeX, hillX and sunX are
     * the x positions of background layers placed at fixed world heights.
     */
    private int[] rollerX, rollerY, treeX, hillX, sunX;
    private int[] bandX, bandSpeed;
    /**
     * layerX is used as the vertical offset of each band (drawn at layerX - 1500), and layerSpeed
     * is each band's horizontal step per tick.
     */
    private int[] layerX = new int[]{40, 70, 90, 160}, layerSpeed = new int[]{-5, -3, -4, -3};
    /**
     * lineEndX/lineEndY are the far end of the two lines drawn from the cloud; bobOffset swings
     * the logo left and right relative to the cloud, and bobTick times that swing over a 30-tick
     * cycle.
     */
    private int lineEndX, lineEndY, bobOffset, bobTick;
    /**
     * Each flag is set once, when its roller reaches the cloud; after that, the roller is no
     * longer drawn and its arrival effects do not repeat.
     */
    private boolean carArrived, cloudArrived;
    private boolean showHearts = true;
    private boolean menuActive;
    private int flashTick;
    /**
     * Set on landing; after 20 ticks it triggers a one-time burst of effects and hides the hearts.
     */
    private boolean pendingFlash;
    /**
     * fieldWidth is the input width clamped to 70..99; fieldOffset is how far layoutFields()
     * pushes the fields past the screen edges.
     */
    private int fieldWidth, fieldOffset;
    private int titleY;
    /**
     * Resting y of the logo; landing is detected at scrollLimit + 10 and the bounce clamps at
     * scrollLimit.
     */
    private int scrollLimit;
    /**
     * Set by key 13 during the intro to fast-forward it; cleared when the logo lands.
     */
    public boolean loginDone;
    public TouchPanel userField;
    public TouchPanel passField;
    /**
     * 0 is the username field, 1 the password field and 2 the remember checkbox; updateFocus()
     * turns it into focus flags and soft keys.
     */
    int focusIndex;
    /**
     * Highlighted row in the state 3 server list, kept within 0..servers.length - 1.
     */
    int serverIndex;
    String statusText = "";
    MenuItem loginItem, menuItem;
    private MenuItem rememberItem;

    static {
        InputStream is = ResourceLoader.open("/agent.txt");
        try {
            int size = is.available();
            byte binaryData[] = new byte[size];
            is.read(binaryData);
            is.close();
            agentText = new String(binaryData, "UTF-8"); // UTF-8 - Mã sử dụng là UTF8
        } catch (Exception e) {
            agentText = "";
        }

        // If either icon fails to load, the exception is swallowed and that icon stays null.
        try {
            rememberIcon = Image.createImage("/map/remember.png");
            bpaIcon = Image.createImage("/bpa.png");
        } catch (Exception err) {
        }
        cloudImage = Background.cloud;
        carImage = PathFinder.car;
    }

    /**
     * Opens the server connection first, then sets the provider and agent text on the client
     * before it sends the client info, and shows a waiting dialog.
     */
    public static void connect() {
        ServerConnection.getInstance().connect(TerrainMidlet.field_4, TerrainMidlet.field_3);
        GameClient.getInstance().setProvider(TerrainMidlet.field_1);
        GameClient.getInstance().setAgent(agentText);
        GameClient.getInstance().sendClientInfo();
        GameCanvas.sendDialogWating(Strings.connecting());
    }

    /**
     * The background arrays get fixed starting positions relative to the screen width, so the
     * layers start spread across and just beyond the screen.
     */
    public LoginScreen() {
        this.bandX = new int[4];
        this.bandSpeed = new int[4];

        this.rollerX = new int[2];
        this.rollerY = new int[2];
        this.rollerX[0] = this.rollerX[1] = GameCanvas.wdith + 15;

        this.treeX = new int[7];
        this.hillX = new int[7];
        this.sunX = new int[4];

        this.treeX[0] = -50;
        this.hillX[0] = GameCanvas.wdith / 2 - 20;
        this.treeX[3] = GameCanvas.wdith / 2;

        // A saved sound of 0 or less is replaced by the default of 50.
        if ((soundVolume = MathUtil.loadInt("sound")) <= 0) {
            soundVolume = 50;
            SoundManager.setVolume(0);
        }
        SoundManager.setVolume(soundVolume);
        state = 0;
        animating = true;
        logoImage = BattleScreen.logo;
        if (BattleScreen.effects == null) {
            BattleScreen.effects = new EffectList();
        }
        BattleScreen.effects.add(-100, -100, (byte) 19);
        BattleScreen.explosions = new Vector<Effect>();
        new Effect(-100, -100, (byte) 0);
        // A stored graphics level of -1 is treated as unset and becomes 0.
        BattleScreen.graphicLevel = (byte) MathUtil.loadInt("graphic");
        if (BattleScreen.graphicLevel == -1) {
            BattleScreen.graphicLevel = 0;
        }
        Settings.noDrawRGB = (MathUtil.loadInt("drawRGB") == 0);

        this.treeX[1] = 0;
        this.treeX[2] = 30;
        this.treeX[4] = GameCanvas.wdith - 10;
        this.treeX[5] = GameCanvas.wdith + 20;
        this.treeX[6] = 100;

        this.hillX[1] = 50;
        this.hillX[2] = GameCanvas.wdith / 2 + 40;
        this.hillX[3] = 100;
        this.hillX[4] = GameCanvas.wdith - 40;
        this.hillX[5] = GameCanvas.wdith - 10;
        this.hillX[6] = 100;

        this.sunX[0] = GameCanvas.wdith - 80;
        this.sunX[1] = GameCanvas.wdith / 2;
        this.sunX[2] = GameCanvas.wdith / 2 - 50;
        this.sunX[3] = 30;

        this.bandX[0] = GameCanvas.wdith;
        this.bandX[1] = GameCanvas.wdith + 100;
        this.bandX[2] = GameCanvas.wdith - 10;
        this.bandX[3] = GameCanvas.wdith + 50;

        // Narrow screens (under 200 wide) use the full height, and others leave room for the
        // bottom bar; 125 is then subtracted, so a 176x320 screen gives titleY = 195.
        titleY = GameCanvas.wdith < 200 ? GameCanvas.hieght : (GameCanvas.hieght - GameScreen.bottomBarHeight);
        titleY -= HEADER_H;

        cloudX = -100;
        cloudY = scrollY + 60;
        carX = -100;
        carY = scrollY + 180;
        this.rollerY[0] = scrollY + 141;
        this.rollerY[1] = -1450;
        SceneManager.screenHeight = GameCanvas.hieght;

        // The clamp keeps the width within 70..99, and narrow screens always get 70. For a
        // 240-wide screen: 210 becomes 99, and fieldOffset = ((240 - 99) >> 1) + 29 = 99; the
        // shift binds after the subtraction.
        fieldWidth = GameCanvas.wdith - 30;
        if (fieldWidth < 70) {
            fieldWidth = 70;
        }
        if (fieldWidth > 99) {
            fieldWidth = 99;
        }
        if (GameCanvas.wdith < 200) {
            fieldWidth = 70;
        }
        fieldOffset = (GameCanvas.wdith - fieldWidth >> 1) + 29;

        userField = new TouchPanel();
        // paint() reassigns x and y of both fields every frame, so these positions hold only until
        // the first paint.
        userField.y = GameCanvas.field_6 - GameScreen.lineHeight - 9;
        userField.width = this.fieldWidth;
        userField.height = GameScreen.lineHeight + 2;
        userField.focused = true;
        userField.enabled = true;
        userField.setMode(3);
        passField = new TouchPanel();
        passField.y = GameCanvas.field_6 - 4;
        passField.width = this.fieldWidth;
        passField.height = userField.height;
        passField.focused = false;
        passField.enabled = true;
        passField.setMode(2);

        // Restores the saved username and password into the fields.
        userField.setText(MathUtil.loadString("caroun"));
        passField.setText(MathUtil.loadString("caropass"));

        // A stored value of -1 is treated as unset and becomes 0.
        rememberLogin = MathUtil.loadInt("remember");
        if (rememberLogin == -1) {
            rememberLogin = 0;
        }
        layoutFields();

        // Narrow screens anchor the logo's rest position to the username field, and wider ones to
        // the title box, in both cases 40 pixels above.
        scrollLimit = GameCanvas.wdith < 200 ? userField.y : titleY;
        scrollLimit -= INFO_H;
        focusIndex = 0;
        this.loginItem = new MenuItem(Strings.login(), new LoginAction(this));
        menuItem = new MenuItem("Menu", new MenuAction(this));
        this.rememberItem = new MenuItem(Strings.remember(), new RememberAction(this));
        if (rememberLogin == 1) {
            this.rememberItem.label = Strings.remembered();
        }
        this.centerCommand = new MenuItem(Strings.setup(), new TabSetupAction(this));
        // With setup already done, the pickers are skipped: the saved sound is re-applied, the
        // scene manager loads unless the graphics level is 2, and the TerrainMidlet calls run only
        // for a volume above 0. The screen then enters state 2 with only a Start command.
        if (MathUtil.loadInt("cfgDone") == 1) {
            int s = MathUtil.loadInt("sound");
            if (s >= 0) {
                soundVolume = s;
            }
            if (BattleScreen.graphicLevel != 2 && BattleScreen.sceneManager != null) {
                BattleScreen.sceneManager.load();
            }
            if (soundVolume > 0) {
                TerrainMidlet.field_5();
                TerrainMidlet.updateVolume(soundVolume);
                TerrainMidlet.field_4();
            }
            SoundManager.setVolume(soundVolume);
            state = 2;
            animating = true;
            centerCommand = null;
            this.leftCommand = null;
            rightCommand = new MenuItem(Strings.start(), new StartAction(this));
            clearKeys();
        }
    }

    @Override
    public final void show() {
        TerrainMidlet.field_2();
        layoutFields();
        super.show();
    }

    /**
     * Moves the username field off the left edge and the password field off the right edge by
     * fieldOffset.
     */
    private void layoutFields() {
        userField.x = -fieldOffset;
        passField.x = GameCanvas.wdith + fieldOffset;
    }

    /**
     * Index 0 or 1 gives that field focus, puts the field's own command on the right soft key and
     * puts Login in the centre; index 2 removes field focus and the right key, and puts Remember
     * in the centre.
     */
    private void updateFocus() {
        if (focusIndex == 0) {
            userField.focused = true;
            passField.focused = false;
            rightCommand = userField.command;
            centerCommand = loginItem;
        }
        if (focusIndex == 1) {
            userField.focused = false;
            passField.focused = true;
            rightCommand = passField.command;
            centerCommand = loginItem;
        }
        if (focusIndex == 2) {
            userField.focused = false;
            passField.focused = false;
            rightCommand = null;
            centerCommand = rememberItem;
        }
    }

    @Override
    public final void keyPressed(int v) {
        if (GameCanvas.inputSystem != null) {
            return;
        }
        if (focusIndex == 0) {
            userField.keyPressed(v);
        } else {
            passField.keyPressed(v);
        }
    }

    @Override
    public final void updateKey() {
        switch (state) {
            case 0: {
                // Keys 4 and 6 step the graphics level down and up through 0..2 with wraparound,
                // clearing keys so that one press counts once.
                if (GameCanvas.inputKey[4]) {
                    if (++BattleScreen.graphicLevel > 2) {
                        BattleScreen.graphicLevel = 0;
                    }
                    clearKeys();
                }
                if (GameCanvas.inputKey[6]) {
                    if (--BattleScreen.graphicLevel < 0) {
                        BattleScreen.graphicLevel = 2;
                    }
                    clearKeys();
                }
                // A tap in the 50x50 box left or right of centre only sets key 4 or 6; that flag
                // is handled on the next call, because the key checks above have already run.
                if (GameCanvas.onClick) {
                    if (GameCanvas.checkClick(GameCanvas.hw - 50, GameCanvas.field_6 - 25, 50, 50)) {
                        GameCanvas.inputKey[4] = true;
                    }
                    if (GameCanvas.checkClick(GameCanvas.hw, GameCanvas.field_6 - 25, 50, 50)) {
                        GameCanvas.inputKey[6] = true;
                    }
                    break;
                }
                break;
            }
            case 1: {
                // Volume changes by 10 per press and only while above 0 or below 100, so from the
                // default of 50 it stays on multiples of 10 within 0..100.
                if (GameCanvas.inputKey[4]) {
                    if (soundVolume > 0) {
                        soundVolume -= 10;
                    }
                    clearKeys();
                }
                if (GameCanvas.inputKey[6]) {
                    if (soundVolume < 100) {
                        soundVolume += 10;
                    }
                    clearKeys();
                    break;
                }
                break;
            }
            case 2: {
                if (menuActive) {
                    // Up and down keys cycle focus 0 -> 2 -> 1 -> 0 and back with wraparound.
                    if (GameCanvas.inputKey[2]) {
                        if (--focusIndex < 0) focusIndex = 2;
                        updateFocus();
                        clearKeys();
                    }
                    if (GameCanvas.inputKey[8]) {
                        if (++focusIndex > 2) focusIndex = 0;
                        clearKeys();
                        updateFocus();
                    }
                    if (GameCanvas.onClick) {
                        // This hit box uses the same narrow-screen offset as the drawn checkbox.
                        if (GameCanvas.checkClick(menuX + 140 - (GameCanvas.wdith < 200 ? 30 : 0), passField.y + 28, 30, 30)) {
                            toggleRemember();
                        }
                        // The first tap on an unfocused field only moves focus to it, and a tap on
                        // the focused field activates it for editing.
                        if (GameCanvas.checkClick(userField.x, userField.y, userField.width, userField.height)) {
                            if (focusIndex != 0) {
                                focusIndex = 0;
                            } else {
                                userField.activate();
                            }
                            updateFocus();
                        }
                        if (GameCanvas.checkClick(passField.x, passField.y, passField.width, passField.height)) {
                            if (focusIndex != 1) {
                                focusIndex = 1;
                            } else {
                                passField.activate();
                            }
                            updateFocus();
                        }
                    }
                }
                // During the intro, key 13 sets loginDone to speed the animation. Afterwards,
                // loginDone makes this method return early and skip the base key handling.
                if (!animating) {
                    if (loginDone) return;
                } else {
                    if (GameCanvas.inputKey[13]) {
                        loginDone = true;
                        clearKeys();
                    }
                    break;
                }
                break;
            }
            case 3: {
                // Down and up move the highlight through the list with wraparound at both ends.
                if (Notice.servers != null) {
                    if (GameCanvas.inputKey[8]) {
                        clearKeys();
                        if (++serverIndex > Notice.servers.length - 1) serverIndex = 0;
                    } else if (GameCanvas.inputKey[2]) {
                        clearKeys();
                        if (--serverIndex < 0) serverIndex = Notice.servers.length - 1;
                    }
                    if (GameCanvas.onClick && Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10) {
                        // Rows are 20 pixels apart from mid-screen, and integer division truncates
                        // toward zero. On a 320-high screen a touch at y 205 gives (205 - 160) /
                        // 20 = 2, and one at y 150 gives 0.
                        int index = (GameCanvas.yTouch - GameCanvas.hieght / 2) / 20;
                        // Tapping the row that is already highlighted runs the centre command
                        // before the index is updated and clamped.
                        if (index == serverIndex) {
                            if (centerCommand != null) centerCommand.action.run();
                        }
                        serverIndex = index;
                        if (serverIndex < 0) serverIndex = 0;
                        if (serverIndex > Notice.servers.length - 1) serverIndex = Notice.servers.length - 1;
                    }
                }
                break;
            }
        }
        // The base class then handles the soft commands chosen above.
        super.updateKey();
    }

    @Override
    public final void paint(Graphics g) {
        // Field positions are recomputed here every frame from the centred box and titleY, which
        // overrides layoutFields(); on touch screens the password field sits 10 pixels lower.
        int boxWidth = DEMO_W >= GameCanvas.wdith ? DEMO_H : DEMO_W;
        menuX = GameCanvas.wdith / 2 - boxWidth / 2;
        userField.x = menuX + 70;
        userField.y = this.titleY + 25;
        passField.x = menuX + 70;
        passField.y = this.titleY + 50;
        if (GameCanvas.isTouch) {
            passField.y = this.titleY + 60;
        }
        int offsetY = 0;
        switch (state) {
            case 0: {
                Background.paint(g);
                paintDialog(g);
                int bottom = GameCanvas.field_6;
                Fonts.regular.drawString(g, Strings.graphics(), GameCanvas.hw, bottom - 38, 2);
                Fonts.regular.drawString(g, OptionsScreen.graphicNames[BattleScreen.graphicLevel], GameCanvas.hw, bottom - 20, 2);
                Image cursor = CharacterSelectScreen.arrowImages[3];
                // The two arrows are the same 13x11 region drawn with two different transforms,
                // one on each side of centre, and gameTick % 3 makes them jitter outward.
                int cursorX = GameCanvas.hw - 30 + GameCanvas.gameTick % 3;
                int cursorY = bottom - 11;
                g.drawRegion(cursor, 0, 0, 13, 11, 4, cursorX, cursorY, 3);
                g.drawRegion(CharacterSelectScreen.arrowImages[3], 0, 0, 13, 11, 7, GameCanvas.hw + 30 - GameCanvas.gameTick % 3, cursorY, 3);
                break;
            }
            case 1: {
                Background.paint(g);
                paintDialog(g);
                int bottom2 = GameCanvas.field_6;
                Fonts.regular.drawString(g, Strings.sound(), GameCanvas.hw, bottom2 - 38, 2);
                Fonts.regular.drawString(g, soundVolume + "%", GameCanvas.hw, bottom2 - 20, 2);
                Image cursorImg = BattleScreen.iconImages[3];
                int cursorX2 = GameCanvas.hw - 30 + GameCanvas.gameTick % 3;
                int cursorY2 = bottom2 - 11;
                g.drawRegion(cursorImg, 0, 0, 13, 11, 4, cursorX2, cursorY2, 3);
                g.drawRegion(BattleScreen.iconImages[3], 0, 0, 13, 11, 7, GameCanvas.hw + 30 - GameCanvas.gameTick % 3, cursorY2, 3);
                // The extra icon is drawn only on screens wider than 200.
                if (GameCanvas.wdith > 200) {
                    g.drawImage(bpaIcon, GameCanvas.hw, 10, 3);
                }
                break;
            }

            case 2:
            case 3: {

                // translate to scroll offset
                offsetY = scrollY;
                // Everything up to the final restore is drawn in world coordinates shifted by
                // -scrollY; offsetY records the shift so it can be undone after the switch.
                g.translate(0, -scrollY);
                if (animating) {
                    g.u(6606845);
                    g.l(0, scrollY, GameCanvas.wdith, GameCanvas.hieght);
                    g.u(7612928);
                    for (int i = 0; i < 4; i++) {
                        g.drawImage(EffectManager.images[(i % 2)], bandX[i], layerX[i] - 1500, 0);
                    }
                    for (int i = 0; i < 7; i++) {
                        // Each tree sits at world y i*120 - 1200 and is drawn only while that
                        // height lies from 50 above the view to its bottom. Its x advances inside
                        // paint, so these layers move only while they are being drawn.
                        if (i * 120 - 1200 >= scrollY - 50 && i * 120 - 1200 <= scrollY + GameCanvas.hieght) {
                            g.drawImage(EffectManager.images[0], treeX[i], i * 120 - 1200, 0);
                            treeX[i] += (1 + scrollSpeed);
                        }
                    }
                    for (int i = 0; i < 7; i++) {
                        // Hills are spaced 200 apart from world y -1100, get an extra 4*i shift,
                        // and advance only on even ticks, so they move at half the rate of the
                        // trees.
                        if (i * 200 - 1100 >= scrollY - 50 && i * 200 - 1100 <= scrollY + GameCanvas.hieght) {
                            g.drawImage(EffectManager.images[1], hillX[i] + (i << 2) - 90, i * 200 - 1100, 0);
                            if (GameCanvas.gameTick % 2 == 0) {
                                hillX[i] += (1 + scrollSpeed);
                            }
                        }
                    }
                    for (int i = 0; i < 4; i++) {
                        if (i * 300 - 700 >= scrollY - 50 && i * 300 - 700 <= scrollY + GameCanvas.hieght) {
                            g.drawImage(Background.sun, sunX[i] - 50, i * 300 - 700, 0);
                        }
                    }
                    // draw cloud
                    g.e(cloudX - 5, cloudY + 48, lineEndX, lineEndY);
                    g.e(cloudX + 5, cloudY + 48, lineEndX, lineEndY);
                    g.drawImage(cloudImage, cloudX, cloudY, 3);
                    // Each roller is drawn only until its arrival flag is set.
                    if (!carArrived) {
                        g.drawImage(Background.hook, carX, carY - 39, 17);
                        g.drawRegion(carImage, 0, 0, 15, 15, 2, rollerX[0], rollerY[0], 0);
                    }
                    if (!cloudArrived) {
                        g.drawRegion(carImage, 0, 0, 15, 15, 2, rollerX[1], rollerY[1], 0);
                    }
                }
                Background.paint(g);

                EffectManager.paint(g);

                Background.paintFront(g);
                // draw version
                Fonts.small.drawString(g, VERSION, GameCanvas.wdith - 2, 2, 1);
                // Narrow screens use a thinner border, and touch screens a taller title box.
                int borderHeight = GameCanvas.wdith < 200 ? 3 : 4;
                int titleHeight = GameCanvas.isTouch ? 120 : 100;
                GameScreen.paintBox(g, this.titleY, borderHeight, titleHeight, "");

                // The logo is drawn at the car position, so the object that hangs from the cloud
                // and falls is the logo image; carImage is used only for the rollers.
                g.drawImage(logoImage, carX, carY, 3);
                g.drawImage(BattleScreen.banner, GameCanvas.wdith / 2 + 50, userField.y - 50, 3);
                if (showHearts) {
                    g.drawImage(Background.heart, GameCanvas.wdith / 2 + 20, userField.y - 95, 0);
                    g.drawImage(Background.heart, GameCanvas.wdith / 2 + 25, userField.y - 70, 0);
                    g.drawImage(Background.heart, GameCanvas.wdith / 2 + 17, userField.y - 63, 0);

                }
                int buyIconCount = (GameCanvas.hieght - this.titleY - GameCanvas.hieght - GameScreen.bottomBarHeight);
                buyIconCount /= 21;
                for (int i = 0; i < buyIconCount + 1; i++) {
                    g.drawImage(Background.rung, userField.x + 65, GameCanvas.hieght + titleY + (i * 21), 0);
                }
                // Effects and explosions are painted inside the world translation, so their
                // coordinates share the same space as the logo and cloud.
                BattleScreen.effects.paint(g);
                for (int i = 0; i < BattleScreen.explosions.size(); i++) {
                    Effect e = BattleScreen.explosions.elementAt(i);
                    e.paint(g);
                }

                Fonts.regular.drawString(g, Strings.userName() + ":", userField.x - 59, userField.y + 4, 0);
                userField.paint(g);
                g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);

                Fonts.regular.drawString(g, Strings.password() + ":", passField.x - 59, passField.y + 4, 0);
                // The remember label and checkbox shift 30 left on narrow screens and 10 up on
                // non-touch screens; the icon frame is 18x16, and rememberLogin * 16 selects row 0
                // or row 16.
                int fontOffset = GameCanvas.wdith < 200 ? 30 : 0;
                int remOff = GameCanvas.isTouch ? 0 : 10;
                Fonts.regular.drawString(g, Strings.remember(), menuX + 120 - fontOffset, passField.y + 35 - remOff, 0);
                g.drawRegion(rememberIcon, 0, rememberLogin * 16, 18, 16, 0, menuX + 120 - fontOffset + 30, passField.y + 35 - remOff, 0);
                passField.paint(g);

                if (showProgress) {
                    GameCanvas.field_28.show(Strings.loading() + " " + loadPercent + "%", null, null, null);
                }
                // Rows are drawn 20 pixels apart from mid-screen, and the highlight bar follows
                // serverIndex * 20. The heading is centred above by half the list height; with 3
                // servers on a 320-high screen it sits at 160 - 30 - 10 = 120.
                if (state == 3) {
                    g.translate(0, 0);
                    g.u(0xdb00);
                    g.l(0, GameCanvas.hieght / 2 - 3, GameCanvas.wdith, Notice.servers == null ? lineHeight : lineHeight * Notice.servers.length);
                    g.u(0xffdb49);
                    g.l(0, GameCanvas.hieght / 2 + serverIndex * 20 - 3, GameCanvas.wdith, lineHeight);
                    if (Notice.servers != null) {
                        Fonts.regular.drawString(g, "Chọn máy chủ", GameCanvas.wdith / 2, GameCanvas.hieght / 2 - Notice.servers.length * 20 / 2 - 10, 3);
                        for (int i = 0; i < Notice.servers.length; i++) {
                            Fonts.list.drawString(g, Notice.servers[i], GameCanvas.wdith / 2, i * 20 + GameCanvas.hieght / 2, 3);
                        }
                    } else {
                        Fonts.regular.drawString(g, "Chọn máy chủ", GameCanvas.wdith / 2, GameCanvas.hieght / 2 - 20, 3);
                        Fonts.list.drawString(g, "<Chưa có thông tin>", GameCanvas.wdith / 2, GameCanvas.hieght / 2, 3);
                    }
                }
                break;
            }
        }
        // Undoes the scroll translation before the base class paints on top.
        if (offsetY != 0) {
            g.translate(0, offsetY);
        }
        super.paint(g);
    }

    /**
     * Flips between 0 and 1, updates the Remember item's label to match, and saves the choice at
     * once.
     */
    public final void toggleRemember() {
        if (rememberLogin == 0) {
            rememberLogin = 1;
            rememberItem.label = Strings.remembered();
        } else {
            rememberLogin = 0;
            rememberItem.label = Strings.remember();
        }
        // Lưu rememberLogin
        MathUtil.saveInt("remember", rememberLogin);
    }

    @Override
    public final void update() {
        int i;
        // The clamp keeps scrollY at or below 0 before any state logic uses it.
        if (this.scrollY > 0) {
            this.scrollY = 0;
        }
        if (loginDone) {
            scrollSpeed = 15;
        } else {
            scrollSpeed = 0;
        }
        switch (state) {
            case 0:
            case 1: {
                EffectManager.update();
                break;
            }
            case 2:
            case 3: {
                int i2;
                if (animating) {
                    for (i2 = 0; i2 < 4; i2++) {
                        // Even-indexed bands move at twice their layerSpeed and odd ones at once,
                        // minus scrollSpeed. Once bandX plus m() of its image falls below 0, the
                        // band restarts at width + 50.
                        bandX[i2] += (layerSpeed[i2]) * (2 - (i2 % 2)) - scrollSpeed;
                        layerX[i2] += bandSpeed[i2] * (2 - (i2 % 2));
                        if (bandX[i2] + EffectManager.images[i2 % 2].m() < 0) {
                            bandX[i2] = GameCanvas.wdith + 50;
                        }
                    }

                    // The cloud drifts right by 2 per tick. After it passes mid-screen minus 10,
                    // roller 0 slides left by 10 per tick and leaves type 19 effects until the
                    // logo is released.
                    cloudX += 2 + scrollSpeed;
                    if (cloudX >= GameCanvas.wdith / 2 - 10) {
                        rollerX[0] -= 10 + scrollSpeed;
                        if (!carArrived) {
                            BattleScreen.effects.add(rollerX[0] + 20, rollerY[0] + 5, (byte) 19);
                        }
                    }
                    // Roller 1 starts once the cloud passes a third of the width, moves 12 per
                    // tick, and stops once it reaches -15.
                    if (rollerX[1] > -15 && cloudX > GameCanvas.wdith / 3) {
                        rollerX[1] -= 12 + scrollSpeed;
                        if (!cloudArrived && scrollSpeed == 0) {
                            BattleScreen.effects.add(rollerX[1] + 20, rollerY[1] + 5, (byte) 19);
                        }
                    }
                    // Until release, the logo hangs at the cloud's x plus the swing offset.
                    // bobTick runs 0..29, and on even ticks the offset steps -1 for ticks 0..15
                    // and +1 for ticks 16..29.
                    if (!carArrived) {
                        carX = cloudX + bobOffset;
                        lineEndX = carX - 1;
                        lineEndY = carY - 40;
                        bobTick++;
                        if (bobTick == 30) {
                            bobTick = 0;
                        }
                        if (GameCanvas.gameTick % 2 == 0) {
                            bobOffset += ((bobTick <= 15) ? -1 : 1);
                        }
                    }
                    // When roller 1 reaches cloudX + 80 the cloud is marked as reached once.
                    // Particle bursts are added only at normal speed, so fast-forward skips them.
                    if (rollerX[1] <= GameCanvas.wdith && cloudX >= 0
                            && rollerX[1] <= cloudX + 80 && !cloudArrived) {
                        cloudArrived = true;
                        new Effect(cloudX + 80, cloudY, (byte) 0);
                        if (scrollSpeed == 0) {
                            for (int k = 0; k < 6; k++) {
                                BattleScreen.effects.addMoving(cloudX + 80, cloudY, MathUtil.randomUpTo(k + 1), MathUtil.randomRange(-8, -5), (byte) 3);
                            }
                        }
                    }
                    // When roller 0 reaches cloudX - 12, the logo is released once; from then on,
                    // this branch runs every tick because the roller keeps moving left.
                    if (rollerX[0] <= GameCanvas.wdith && cloudX >= 0
                            && rollerX[0] <= cloudX - 12) {
                        if (!carArrived) {
                            carArrived = true;
                            new Effect(lineEndX, lineEndY, (byte) 0);
                            if (scrollSpeed == 0) {
                                for (int k = 0; k < 6; k++) {
                                    BattleScreen.effects.addMoving(lineEndX, lineEndY, MathUtil.randomUpTo(k + 1), MathUtil.randomRange(-8, -5), (byte) 3);
                                }
                            }
                        }
                        if (carArrived) {
                            // The released logo drifts left by scrollSpeed / 3 + 2 per tick, but
                            // not past mid-screen minus 10.
                            carX -= scrollSpeed / 3 + 2;
                        }
                        if (carX <= GameCanvas.wdith / 2 - 10) {
                            carX = GameCanvas.wdith / 2 - 10;
                        }
                        // Fall speed grows by 1 + scrollSpeed per tick, and carY moves by half of
                        // it. At normal speed the steps run 0, 1, 1, 2, 2, 3 and so on.
                        velocityY += 1 + scrollSpeed;
                        carY += scrollSpeed + velocityY / 2;
                        for (i2 = 0; i2 < layerX.length; i2++) {
                            layerX[i2] -= 2 + scrollSpeed;
                        }
                        // At normal speed the camera holds still while any explosion is active;
                        // otherwise it follows the fall at the same rate plus 2.
                        if (BattleScreen.explosions.size() != 0 && scrollSpeed == 0) {
                            // keep
                        } else {
                            scrollY += 2 + scrollSpeed + velocityY / 2;
                        }
                        if (scrollY > 0) {
                            scrollY = 0;
                        }
                        lineEndX = cloudX + bobOffset - 1;
                        // Landing: the logo is clamped, the intro ends, the form becomes active,
                        // the flash is scheduled, the view snaps to the top and the form's soft
                        // keys are installed.
                        if (carY > scrollLimit + 10) {
                            carY = scrollLimit + 10;
                            animating = false;
                            menuActive = true;
                            loginDone = false;
                            pendingFlash = true;
                            scrollY = 0;
                            rightCommand = userField.command;
                            this.leftCommand = this.menuItem;
                            centerCommand = this.loginItem;
                        }
                    }
                } else {
                    // Twenty ticks after landing, a trail effect runs toward the banner. Three
                    // effects stack there unless loginDone is set, then six type 3 particles go
                    // right and six type 2 particles go left (negated x), and the hearts are
                    // hidden.
                    if (pendingFlash) {
                        flashTick++;
                        if (flashTick == 20) {
                            flashTick = 0;
                            pendingFlash = false;
                            BattleScreen.effects.addTrail(GameCanvas.wdith, 0, GameCanvas.wdith / 2 + 45, userField.y - 50, 0);
                            if (!loginDone) {
                                new Effect(GameCanvas.wdith / 2 + 40, userField.y - 80, (byte) 0);
                                new Effect(GameCanvas.wdith / 2 + 40, userField.y - 50, (byte) 0);
                                new Effect(GameCanvas.wdith / 2 + 40, userField.y - 20, (byte) 0);
                            }
                            for (i2 = 0; i2 < 6; i2++) {
                                BattleScreen.effects.addMoving(GameCanvas.wdith / 2 + 40, userField.y - 50, MathUtil.randomUpTo(i2 + 1),
                                        MathUtil.randomRange(-8, -5), (byte) 3);
                            }
                            for (i2 = 0; i2 < 6; i2++) {
                                BattleScreen.effects.addMoving(GameCanvas.wdith / 2 + 40, userField.y - 50, -MathUtil.randomUpTo(i2 + 1),
                                        MathUtil.randomRange(-8, -5), (byte) 2);
                            }
                            showHearts = false;
                        }
                    }
                    if (menuActive) {
                        // Gravity adds 3 per tick; each pass below scrollLimit clamps the logo and
                        // throws it back up by the current bounce, which shrinks by 4 each time.
                        menuVelocity += 3;
                        carY += menuVelocity;
                        if (carY > scrollLimit) {
                            carY = scrollLimit;
                            menuVelocity = -menuBounce;
                            menuBounce -= 4;
                        }
                    }
                    EffectManager.update();
                    EffectManager.animate();
                    userField.update();
                    passField.update();
                    if (showProgress) {
                        // Progress climbs by 2 per tick and stops at maxPercent.
                        loadPercent += 2;
                        if (loadPercent > maxPercent) {
                            loadPercent = maxPercent;
                        }
                    }
                }
                break;
            }
        }
        // Shared effects and explosions advance in every state, including the pickers.
        BattleScreen.effects.update();
        for (i = 0; i < BattleScreen.explosions.size(); ++i) {
            BattleScreen.explosions.elementAt(i).update();
        }
    }

    /**
     * Puts the screen in the form state with its soft keys. A new connection is opened only when
     * none exists (which shows the connecting dialog); otherwise a wait dialog is shown. Defaults
     * are requested while the provider is -1, and then the lowercased username, the password as
     * typed and VERSION are sent.
     */
    public final void startLogin() {
        state = 2;
        rightCommand = userField.command;
        centerCommand = loginItem;
        leftCommand = menuItem;
        if (!ServerConnection.getInstance().connected) {
            connect();
        } else {
            GameCanvas.sendDialogWating(Strings.pleaseWait());
        }
        if (TerrainMidlet.field_1 == -1) {
            GameClient.getInstance().requestDefaults();
        }
        GameClient.getInstance().login(userField.getText().toLowerCase(), passField.getText(), LoginScreen.VERSION);
    }
}
