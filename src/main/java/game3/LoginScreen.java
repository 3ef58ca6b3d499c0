/*
 * Runs the game's login screen: two settings pages (graphics mode, then sound volume), an animated
 * intro that scrolls down to a username/password form with a remember toggle, and a server-list
 * overlay. The byte `state` picks the page: 0 graphics mode, 1 volume, 2 login form, 3 login form
 * with the server list on top. Each frame the canvas calls handleInput, update and paint; update
 * moves the intro actors and the camera (scrollY), and paint also moves some backdrop positions
 * and re-places both input panels. When the intro ends, update clears `ready` and hands control to
 * the form; startLogin then connects if needed and sends the credentials. Static fields such as
 * soundVolume, rememberMode, loadProgress and showProgress are read and written from outside as
 * well as here.
 */
package game3;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoginScreen
extends BaseScreen {
    /**
     * Percentage shown in the progress dialog while showProgress is set; update adds 2 per frame
     * and caps it at loadProgressMax, e.g. 14 becomes 16, then is cut back to 15.
     */
    public static int loadProgress;
    public static int loadProgressMax = 15;
    public static boolean pendingLogin;
    /**
     * 0 or 1, read from the saved "remember" byte; paint also uses it to pick the 16-pixel-high
     * frame of rememberImage (row 0 or row 16).
     */
    public static int rememberMode;
    /**
     * Volume percentage, changed in state 1 by 10 per key press; a saved value of 0 or less
     * becomes 50 in the constructor.
     */
    public static int soundVolume;
    public static LoginScreen instance;
    private static Image bannerImage;
    public static boolean showProgress;
    /**
     * Whole text of /agent.txt decoded as UTF-8, sent by connectSession; set to an empty string if
     * opening or reading throws.
     */
    private static String agentText;
    private static Image rememberImage;
    private static Image passImage;
    private static Image carImage;
    private static Image carWheelImage;
    private int spriteWidth;
    private int spriteHeight;
    public boolean confirmed;
    private boolean menuActive;
    private int menuX;
    int selectedServer;
    private int scrollVelocity;
    private int bobOffset;
    private int frameCounter;
    private boolean leftPassed;
    private boolean rightPassed;
    private boolean slideDone;
    /**
     * 15 while the player has confirmed (fast-forward) and 0 otherwise; update adds it to nearly
     * every motion step of the intro.
     */
    private int scrollSpeed;
    private int slideTimer;
    String emptyText = "";
    /**
     * Camera y in world units; starts 1500 above the form, update keeps it at or below 0, and
     * paint translates by its negation so world y equal to scrollY lands at the screen top.
     */
    private int scrollY = -1500;
    /**
     * Bounce of the banner after the intro: gravity adds 3 per frame, and each landing sets the
     * velocity to -slideDamping and lowers slideDamping by 4 (17, 13, 9, 5, 1, -3...), so bounces
     * get shorter and, once slideDamping is negative, the banner stays pressed at maxY.
     */
    private int slideVelocity = 0;
    private int slideDamping = 17;
    /**
     * Cloud y positions, drawn 1500 units above these values; layerSpeed holds each cloud's
     * horizontal step.
     */
    private int[] layerX = new int[]{40, 70, 90, 160};
    private int[] layerSpeed = new int[]{-5, -3, -4, -3};
    /**
     * X positions of the two objects that enter from 15 pixels past the right edge and move left
     * toward the car.
     */
    private int[] leftCarX;
    private int[] carY;
    private int[] hillX;
    private int[] treeX;
    private int[] signX;
    private boolean showExtras;
    private int[] cloudX;
    private int[] cloudSpeed;
    /**
     * Page selector: 0 graphics mode, 1 volume, 2 login form, 3 login form plus server list.
     */
    public byte state;
    public boolean ready;
    private int baseY;
    private int carX;
    private int carBaseY;
    private int wheelX;
    private int wheelY;
    private int panelWidth;
    private int panelOffset;
    public ChatBox loginPanel;
    public ChatBox passwordPanel;
    /**
     * Lowest y the banner may reach; passing maxY + 10 ends the intro, and the later bounce lands
     * on maxY.
     */
    private int maxY;
    int selectedIndex;
    MenuItem loginItem;
    MenuItem menuItem;
    private MenuItem rememberItem;

    static {
        // If the stream is null or reading fails, the exception lands in the catch below and
        // agentText falls back to empty text.
        InputStream inputStream = ResourceLoader2.openStream("/agent.txt");
        try {
            byte[] byArray = new byte[inputStream.available()];
            inputStream.read(byArray);
            inputStream.close();
            agentText = new String(byArray, "UTF-8");
        }
        catch (Exception e) {
            agentText = "";
        }
        // Load failures are swallowed, leaving the image null.
        try {
            rememberImage = Image.createImage("/map/remember.png");
            passImage = Image.createImage("/bpa.png");
        }
        catch (Exception exception) {
        }
        // These copy whatever the other classes hold when this class is first initialized, so
        // those images must already be loaded by then.
        carImage = Background.carSprite;
        carWheelImage = Bullet.rocketImage;
    }

    public LoginScreen() {
        int w = GameCanvas.wdith;
        this.leftCarX = new int[]{w + 15, w + 15};
        this.carY = new int[2];
        this.hillX = new int[]{-50, 0, 30, w / 2, w - 10, w + 20, 100};
        this.treeX = new int[]{w / 2 - 20, 50, w / 2 + 40, 100, w - 40, w - 10, 100};
        this.signX = new int[]{w - 80, w / 2, w / 2 - 50, 30};
        this.showExtras = true;
        this.cloudX = new int[]{w, w + 100, w - 10, w + 50};
        this.cloudSpeed = new int[4];
        // A saved value of 0 or less, or a missing one, falls back to 50.
        soundVolume = GameUtil.loadFirstByte("sound");
        if (soundVolume <= 0) {
            soundVolume = 50;
            SoundManager.setVolume(0);
        }
        SoundManager.setVolume(soundVolume);
        this.state = (byte)0;
        this.ready = true;
        bannerImage = GameplayScreen.menuLogo;
        if (GameplayScreen.particles == null) {
            GameplayScreen.particles = new EffectManager();
        }
        // Particle and effect systems are started with a sprite placed off-screen at (-100, -100),
        // and the shared effects list is replaced with a new empty Vector.
        GameplayScreen.particles.spawn(-100, -100, (byte)19);
        GameplayScreen.effects = new Vector();
        new Effect(-100, -100, (byte)0);
        // A stored -1 is treated as unset and falls back to mode 0.
        GameplayScreen.mode = (byte)GameUtil.loadFirstByte("graphic");
        if (GameplayScreen.mode == -1) {
            GameplayScreen.mode = 0;
        }
        Settings.drawRgb = GameUtil.loadFirstByte("drawRGB") == 0;
        // Screens narrower than 200 pixels ignore footerHeight when placing the form base.
        this.baseY = GameCanvas.wdith < 200 ? GameCanvas.hieght - 125 : GameCanvas.hieght - footerHeight - 125;
        this.carX = -100;
        this.carBaseY = this.scrollY + 60;
        this.wheelX = -100;
        this.wheelY = this.scrollY + 180;
        this.carY[0] = this.scrollY + 141;
        this.carY[1] = -1450;
        Landscape.maxDepth = GameCanvas.hieght;
        // Width is the screen minus 30, kept within 70..99 and forced to 70 on narrow screens;
        // e.g. a 240-wide screen gives 210, clamped to 99, and panelOffset becomes (141 >> 1) + 29
        // = 99.
        this.panelWidth = GameCanvas.wdith - 30;
        if (this.panelWidth < 70) {
            this.panelWidth = 70;
        }
        if (this.panelWidth > 99) {
            this.panelWidth = 99;
        }
        if (GameCanvas.wdith < 200) {
            this.panelWidth = 70;
        }
        this.panelOffset = (GameCanvas.wdith - this.panelWidth >> 1) + 29;
        this.loginPanel = new ChatBox();
        this.loginPanel.y = GameCanvas.hh - lineHeight - 9;
        this.loginPanel.width = this.panelWidth;
        this.loginPanel.height = lineHeight + 2;
        this.loginPanel.visible = true;
        this.loginPanel.selectable = true;
        this.loginPanel.setAlign(3);
        this.passwordPanel = new ChatBox();
        this.passwordPanel.y = GameCanvas.hh - 4;
        this.passwordPanel.width = this.panelWidth;
        this.passwordPanel.height = this.loginPanel.height;
        this.passwordPanel.visible = false;
        this.passwordPanel.selectable = true;
        this.passwordPanel.setAlign(2);
        // Panel labels come from saved strings, so previously entered values reappear.
        this.loginPanel.setLabel(GameUtil.loadString("caroun"));
        this.passwordPanel.setLabel(GameUtil.loadString("caropass"));
        rememberMode = GameUtil.loadFirstByte("remember");
        if (rememberMode == -1) {
            rememberMode = 0;
        }
        this.layoutPanels();
        // On narrow screens the limit follows the login panel's y as set above, not the form base.
        this.maxY = (GameCanvas.wdith < 200 ? this.loginPanel.y : this.baseY) - 40;
        this.selectedIndex = 0;
        this.loginItem = new MenuItem(Strings.loginLabel(), new SubmitLoginAction(this));
        this.menuItem = new MenuItem("Menu", new ShowMenuAction(this));
        this.rememberItem = new MenuItem(Strings.rememberOffLabel(), new ToggleRememberAction(this));
        if (rememberMode == 1) {
            this.rememberItem.label = Strings.rememberOnLabel();
        }
        // Default soft keys; the block below replaces them when setup was already finished.
        this.leftItem = new MenuItem(Strings.menuLabel(), new OpenMenuAction(this));
        // After the first-run setup ("cfgDone" is 1), the graphics and volume pages are skipped:
        // the saved volume is applied, music starts only if the volume is above 0, and the screen
        // opens in state 2 with a single Start key on the right.
        if (GameUtil.loadFirstByte("cfgDone") == 1) {
            int savedVolume = GameUtil.loadFirstByte("sound");
            if (savedVolume >= 0) {
                soundVolume = savedVolume;
            }
            if (GameplayScreen.mode != 2) {
                Landscape landscape = GameplayScreen.landscape;
                if (landscape != null) {
                    landscape.refresh();
                }
            }
            if (soundVolume > 0) {
                TerrainMidlet.loadSound();
                TerrainMidlet.updateVolume(soundVolume);
                TerrainMidlet.playMusic();
            }
            SoundManager.setVolume(soundVolume);
            this.state = (byte)2;
            this.ready = true;
            this.leftItem = null;
            this.centerItem = null;
            this.rightItem = new MenuItem(Strings.startLabel(), new StartAction(this));
            BaseScreen.playKeySound();
        }
    }

    /**
     * Maps selectedIndex to focus: 0 shows the login panel, 1 the password panel, 2 hides both and
     * puts the remember toggle on the left soft key; any other value changes nothing.
     */
    private void updateFocus() {
        if (this.selectedIndex == 0) {
            this.loginPanel.visible = true;
            this.passwordPanel.visible = false;
            this.rightItem = this.loginPanel.command;
            this.leftItem = this.loginItem;
        }
        if (this.selectedIndex == 1) {
            this.loginPanel.visible = false;
            this.passwordPanel.visible = true;
            this.rightItem = this.passwordPanel.command;
            this.leftItem = this.loginItem;
        }
        if (this.selectedIndex == 2) {
            this.loginPanel.visible = false;
            this.passwordPanel.visible = false;
            this.rightItem = null;
            this.leftItem = this.rememberItem;
        }
    }

    /**
     * Puts the login panel off the left edge and the password panel off the right edge; paint sets
     * their x and y again each frame from menuX and baseY.
     */
    private void layoutPanels() {
        this.loginPanel.x = -this.panelOffset;
        this.passwordPanel.x = GameCanvas.wdith + this.panelOffset;
    }

    /**
     * Order matters: the connection is opened before joining the room, sending the agent name and
     * requesting server info, and the waiting dialog is shown last while replies are pending.
     */
    public static void connectSession() {
        ServerConnection.getInstance().connectTo(TerrainMidlet.serverHost, TerrainMidlet.serverPort);
        GameClient.getInstance().joinRoom(TerrainMidlet.selectedRoom);
        GameClient.getInstance().sendAgentName(agentText);
        GameClient.getInstance().requestServerInfo();
        GameCanvas.sendDialogWating(Strings.connectingText());
    }

    @Override
    public final void onShow() {
        TerrainMidlet.prepareScreen();
        this.layoutPanels();
        super.onShow();
    }

    @Override
    public final void onKeyDown(int n) {
        // Raw keys go to a panel only when no other input system is active; selectedIndex 0 uses
        // the login panel, and 1 or 2 both use the password panel.
        if (GameCanvas.inputSystem == null) {
            (this.selectedIndex == 0 ? this.loginPanel : this.passwordPanel).onKey(n);
        }
    }

    @Override
    public final void handleInput() {
        switch (this.state) {
            case 3: {
                // With no server labels, only super.handleInput runs.
                if (PathWalker.labels == null) break;
                // Down and up keys wrap around the list, e.g. with 3 labels, down from index 2
                // goes to 0.
                if (GameCanvas.inputKey[8]) {
                    BaseScreen.playKeySound();
                    ++this.selectedServer;
                    if (this.selectedServer > PathWalker.labels.length - 1) {
                        this.selectedServer = 0;
                    }
                } else if (GameCanvas.inputKey[2]) {
                    BaseScreen.playKeySound();
                    --this.selectedServer;
                    if (this.selectedServer < 0) {
                        this.selectedServer = PathWalker.labels.length - 1;
                    }
                }
                if (!GameCanvas.onClick || Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) >= 10) break;
                // The tapped row is the distance below mid-screen in 20-pixel steps; with height
                // 320 a tap at y 205 gives 45 / 20 = 2, and because Java division truncates toward
                // zero, taps up to 19 pixels above the middle also give row 0.
                int n = (GameCanvas.yTouch - GameCanvas.hieght / 2) / 20;
                // Tapping the row that is already selected runs the left soft-key action before
                // the selection is clamped into range.
                if (n == this.selectedServer) {
                    if (this.leftItem != null) {
                        this.leftItem.action.run();
                    }
                }
                this.selectedServer = n;
                if (this.selectedServer < 0) {
                    this.selectedServer = 0;
                }
                if (this.selectedServer <= PathWalker.labels.length - 1) break;
                this.selectedServer = PathWalker.labels.length - 1;
                break;
            }
            case 2: {
                // Focus moves between three items (login, password, remember) only after the intro
                // has handed over to the form.
                if (this.menuActive) {
                    if (GameCanvas.inputKey[2]) {
                        if (--this.selectedIndex < 0) {
                            this.selectedIndex = 2;
                        }
                        this.updateFocus();
                        BaseScreen.playKeySound();
                    }
                    if (GameCanvas.inputKey[8]) {
                        if (++this.selectedIndex > 2) {
                            this.selectedIndex = 0;
                        }
                        BaseScreen.playKeySound();
                        this.updateFocus();
                    }
                    if (GameCanvas.onClick) {
                        if (GameCanvas.checkClick(this.menuX + 140 - this.bobOffset, this.passwordPanel.y + 28, 30, 30)) {
                            this.toggleRemember();
                        }
                        // A first tap on a panel only focuses it; a tap on the focused panel
                        // activates it for editing.
                        if (GameCanvas.checkClick(this.loginPanel.x, this.loginPanel.y, this.loginPanel.width, this.loginPanel.height)) {
                            if (this.selectedIndex != 0) {
                                this.selectedIndex = 0;
                            } else {
                                this.loginPanel.activate();
                            }
                            this.updateFocus();
                        }
                        if (GameCanvas.checkClick(this.passwordPanel.x, this.passwordPanel.y, this.passwordPanel.width, this.passwordPanel.height)) {
                            if (this.selectedIndex != 1) {
                                this.selectedIndex = 1;
                            } else {
                                this.passwordPanel.activate();
                            }
                            this.updateFocus();
                        }
                    }
                }
                // During the intro the confirm key sets `confirmed`, which makes update
                // fast-forward the animation.
                if (this.ready) {
                    if (!GameCanvas.inputKey[13]) break;
                    this.confirmed = true;
                    BaseScreen.playKeySound();
                    break;
                }
                // When the intro is over and `confirmed` is still set, the method returns without
                // calling super.handleInput.
                if (!this.confirmed) break;
                return;
            }
            case 1: {
                if (GameCanvas.inputKey[4]) {
                    // Volume goes down only while above 0 and up only while below 100, in steps of
                    // 10.
                    if (soundVolume > 0) {
                        soundVolume -= 10;
                    }
                    BaseScreen.playKeySound();
                }
                if (!GameCanvas.inputKey[6]) break;
                if (soundVolume < 100) {
                    soundVolume += 10;
                }
                BaseScreen.playKeySound();
                break;
            }
            case 0: {
                if (GameCanvas.inputKey[4]) {
                    // Left and right keys cycle the mode through 0, 1 and 2 in opposite
                    // directions, wrapping at each end.
                    if (++GameplayScreen.mode > 2) {
                        GameplayScreen.mode = 0;
                    }
                    BaseScreen.playKeySound();
                }
                if (GameCanvas.inputKey[6]) {
                    if (--GameplayScreen.mode < 0) {
                        GameplayScreen.mode = 2;
                    }
                    BaseScreen.playKeySound();
                }
                if (!GameCanvas.onClick) break;
                // Taps on the 50-pixel boxes left and right of centre set the matching key flag;
                // the key checks above have already run, so the change is not applied in this
                // call.
                if (GameCanvas.checkClick(GameCanvas.hw - 50, GameCanvas.hh - 25, 50, 50)) {
                    GameCanvas.inputKey[4] = true;
                }
                if (!GameCanvas.checkClick(GameCanvas.hw, GameCanvas.hh - 25, 50, 50)) break;
                GameCanvas.inputKey[6] = true;
                break;
            }
        }
        super.handleInput();
    }

    @Override
    public final void paint(Graphics graphics) {
        int n;
        int n2;
        int n3;
        int offsetY = 0;
        int n4 = GameCanvas.wdith;
        // Form width is 184, or 152 when the screen is 184 pixels wide or less; menuX centres it,
        // e.g. width 240 gives menuX 28 and panels at x 98.
        int n5 = 184 >= n4 ? 152 : 184;
        this.menuX = n4 / 2 - n5 / 2;
        this.loginPanel.x = this.menuX + 70;
        this.loginPanel.y = this.baseY + 25;
        this.passwordPanel.x = this.menuX + 70;
        this.passwordPanel.y = this.baseY + 50;
        if (GameCanvas.isTouch) {
            // Touch screens get a larger gap between the two panels.
            this.passwordPanel.y = this.baseY + 60;
        }
        switch (this.state) {
            case 0: {
                Background.paintSky(graphics);
                BaseScreen.drawHeader(graphics);
                n3 = GameCanvas.hh;
                Fonts.normal.draw(graphics, Strings.graphicLabel(), GameCanvas.hw, n3 - 38, 2);
                Fonts.normal.draw(graphics, SettingsScreen.graphicNames[GameplayScreen.mode], GameCanvas.hw, n3 - 20, 2);
                // The two arrows use opposite-facing transforms, and gameTick % 3 makes them
                // jitter toward and away from the centre.
                graphics.drawRegion(RoomScreen.skillIcons[3], 0, 0, 13, 11, 4, GameCanvas.hw - 30 + GameCanvas.gameTick % 3, n3 - 11, 3);
                graphics.drawRegion(RoomScreen.skillIcons[3], 0, 0, 13, 11, 7, GameCanvas.hw + 30 - GameCanvas.gameTick % 3, n3 - 11, 3);
                break;
            }
            case 1: {
                Background.paintSky(graphics);
                BaseScreen.drawHeader(graphics);
                n3 = GameCanvas.hh;
                Fonts.normal.draw(graphics, Strings.loadingLabel(), GameCanvas.hw, n3 - 38, 2);
                Fonts.normal.draw(graphics, soundVolume + "%", GameCanvas.hw, n3 - 20, 2);
                graphics.drawRegion(GameplayScreen.buttonImages[3], 0, 0, 13, 11, 4, GameCanvas.hw - 30 + GameCanvas.gameTick % 3, n3 - 11, 3);
                graphics.drawRegion(GameplayScreen.buttonImages[3], 0, 0, 13, 11, 7, GameCanvas.hw + 30 - GameCanvas.gameTick % 3, n3 - 11, 3);
                if (GameCanvas.wdith > 200) {
                    graphics.drawImage(passImage, GameCanvas.hw, 10, 3);
                }
                break;
            }
            case 2: 
            case 3: {
                offsetY = this.scrollY;
                // Everything in states 2 and 3 is drawn in world coordinates; the matching
                // translate back happens after the switch.
                graphics.translate(0, -offsetY);
                if (this.ready) {
                    graphics.setColor(6606845);
                    graphics.fillRect(0, this.scrollY, GameCanvas.wdith, GameCanvas.hieght);
                    graphics.setColor(7612928);
                    n = 0;
                    // Even-numbered clouds use layer 0 and odd ones layer 1.
                    while (n < 4) {
                        n2 = this.layerX[n];
                        graphics.drawImage(Backdrop.layers[n % 2], this.cloudX[n], n2 - 1500, 0);
                        ++n;
                    }
                    n = 0;
                    while (n < 7) {
                        // Hills sit every 120 units from y -1200 and are drawn only within 50
                        // units above the view down to its bottom edge; e.g. hill 0 at -1200 shows
                        // while scrollY lies between -1200 minus the screen height and -1150.
                        n3 = n * 120 - 1200;
                        if (n3 >= this.scrollY - 50 && n3 <= this.scrollY + GameCanvas.hieght) {
                            graphics.drawImage(Backdrop.layers[0], this.hillX[n], n3, 0);
                            n2 = n;
                            int[] nArray = this.hillX;
                            // Drawn hills also shift right by scrollSpeed + 1 here, so they move
                            // only when painted.
                            nArray[n2] = nArray[n2] + (this.scrollSpeed + 1);
                        }
                        ++n;
                    }
                    n = 0;
                    while (n < 7) {
                        n3 = n * 200 - 1100;
                        if (n3 >= this.scrollY - 50 && n3 <= this.scrollY + GameCanvas.hieght) {
                            graphics.drawImage(Backdrop.layers[1], this.treeX[n] + (n << 2) - 90, n3, 0);
                            // Trees shift only on even ticks, half the rate of the hills.
                            if (GameCanvas.gameTick % 2 == 0) {
                                n2 = n;
                                int[] nArray = this.treeX;
                                nArray[n2] = nArray[n2] + (this.scrollSpeed + 1);
                            }
                        }
                        ++n;
                    }
                    n = 0;
                    while (n < 4) {
                        n3 = n * 300 - 700;
                        if (n3 >= this.scrollY - 50 && n3 <= this.scrollY + GameCanvas.hieght) {
                            graphics.drawImage(Background.signImage, this.signX[n] - 50, n3, 0);
                        }
                        ++n;
                    }
                    // Two lines run from points 5 pixels either side of the car to the point
                    // update keeps 40 pixels above the wheel.
                    graphics.drawLine(this.carX - 5, this.carBaseY + 48, this.spriteWidth, this.spriteHeight);
                    graphics.drawLine(this.carX + 5, this.carBaseY + 48, this.spriteWidth, this.spriteHeight);
                    graphics.drawImage(carImage, this.carX, this.carBaseY, 3);
                    // Each incoming object is drawn only until update marks it as passed.
                    if (!this.leftPassed) {
                        graphics.drawImage(Background.dustImage, this.wheelX, this.wheelY - 39, 17);
                        graphics.drawRegion(carWheelImage, 0, 0, 15, 15, 2, this.leftCarX[0], this.carY[0], 0);
                    }
                    if (!this.rightPassed) {
                        graphics.drawRegion(carWheelImage, 0, 0, 15, 15, 2, this.leftCarX[1], this.carY[1], 0);
                    }
                }
                Background.paintSky(graphics);
                Backdrop.paint(graphics);
                Background.paintFront(graphics);
                Fonts.info.draw(graphics, "2.4.2", GameCanvas.wdith - 2, 2, 1);
                // The panel gets 3 rows on narrow screens and 4 otherwise, and is 120 tall on
                // touch screens instead of 100.
                n3 = GameCanvas.wdith < 200 ? 3 : 4;
                n2 = GameCanvas.isTouch ? 120 : 100;
                BaseScreen.drawPanel(graphics, this.baseY, n3, n2, "");
                graphics.drawImage(bannerImage, this.wheelX, this.wheelY, 3);
                graphics.drawImage(GameplayScreen.logoImage, GameCanvas.wdith / 2 + 50, this.loginPanel.y - 50, 3);
                // The bubbles vanish after the post-intro burst in update clears showExtras.
                if (this.showExtras) {
                    graphics.drawImage(Background.bubbleImage, GameCanvas.wdith / 2 + 20, this.loginPanel.y - 95, 0);
                    graphics.drawImage(Background.bubbleImage, GameCanvas.wdith / 2 + 25, this.loginPanel.y - 70, 0);
                    graphics.drawImage(Background.bubbleImage, GameCanvas.wdith / 2 + 17, this.loginPanel.y - 63, 0);
                }
                n = (GameCanvas.hieght - this.baseY - GameCanvas.hieght - footerHeight) / 21;
                n3 = 0;
                while (n3 < n + 1) {
                    graphics.drawImage(Background.grassImage, this.loginPanel.x + 65, this.baseY + GameCanvas.hieght + n3 * 21, 0);
                    ++n3;
                }
                GameplayScreen.particles.paint(graphics);
                n3 = 0;
                while (n3 < GameplayScreen.effects.size()) {
                    ((Effect)GameplayScreen.effects.elementAt(n3)).paint(graphics);
                    ++n3;
                }
                Fonts.normal.draw(graphics, Strings.userLabel() + ":", this.loginPanel.x - 59, this.loginPanel.y + 4, 0);
                this.loginPanel.draw(graphics);
                graphics.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
                Fonts.normal.draw(graphics, Strings.passwordLabel() + ":", this.passwordPanel.x - 59, this.passwordPanel.y + 4, 0);
                n3 = 0;
                if (GameCanvas.wdith < 200) {
                    n3 = 30;
                }
                n2 = 10;
                if (GameCanvas.isTouch) {
                    n2 = 0;
                }
                Fonts.normal.draw(graphics, Strings.rememberOffLabel(), this.menuX + 120 - n3, this.passwordPanel.y + 35 - n2, 0);
                // Source row rememberMode * 16 selects the unchecked or checked frame; narrow
                // screens shift it 30 pixels left, and touch screens draw it 10 pixels lower.
                graphics.drawRegion(rememberImage, 0, rememberMode * 16, 18, 16, 0, this.menuX + 120 - n3 + 30, this.passwordPanel.y + 35 - n2, 0);
                this.passwordPanel.draw(graphics);
                // The dialog text is rebuilt every frame so it follows loadProgress as update
                // raises it.
                if (showProgress) {
                    GameCanvas.messageDialog.setInfo(Strings.progressText() + " " + loadProgress + "%", null, null, null);
                }
                if (this.state != 3) break;
                graphics.translate(0, 0);
                graphics.setColor(56064);
                n3 = GameCanvas.hieght / 2 - 3;
                // Background block is one line high with no labels, otherwise one line per label;
                // the highlight bar moves 20 pixels per selected index.
                n = PathWalker.labels == null ? lineHeight : lineHeight * PathWalker.labels.length;
                graphics.fillRect(0, n3, n4, n);
                graphics.setColor(16767817);
                graphics.fillRect(0, GameCanvas.hieght / 2 - 3 + this.selectedServer * 20, GameCanvas.wdith, lineHeight);
                // Without labels, a heading and a single placeholder line are drawn instead of the
                // list.
                if (PathWalker.labels != null) {
                    Fonts.normal.draw(graphics, "Ch\u1ecdn m\u00e1y ch\u1ee7", GameCanvas.wdith / 2, GameCanvas.hieght / 2 - PathWalker.labels.length * 20 / 2 - 10, 3);
                    n3 = 0;
                    while (n3 < PathWalker.labels.length) {
                        Fonts.small.draw(graphics, PathWalker.labels[n3], GameCanvas.wdith / 2, n3 * 20 + GameCanvas.hieght / 2, 3);
                        ++n3;
                    }
                    break;
                }
                Fonts.normal.draw(graphics, "Ch\u1ecdn m\u00e1y ch\u1ee7", GameCanvas.wdith / 2, GameCanvas.hieght / 2 - 20, 3);
                Fonts.small.draw(graphics, "<Ch\u01b0a c\u00f3 th\u00f4ng tin>", GameCanvas.wdith / 2, GameCanvas.hieght / 2, 3);
                break;
            }
        }
        // Graphics.translate is relative, so adding offsetY back undoes the earlier shift; when
        // scrollY is 0 no shift was made and none is undone.
        if (offsetY != 0) {
            graphics.translate(0, offsetY);
        }
        super.paint(graphics);
    }

    @Override
    public final void update() {
        // Keeps the camera from moving past the form at world y 0.
        if (this.scrollY > 0) {
            this.scrollY = 0;
        }
        if (this.confirmed) {
            this.scrollSpeed = 15;
        } else {
            this.scrollSpeed = 0;
        }
        switch (this.state) {
            case 0: 
            case 1: {
                Backdrop.update();
                break;
            }
            case 2: 
            case 3: {
                // intro animation, runs until the login form has been reached
                if (this.ready) {
                    for (int i = 0; i < 4; ++i) {
                        // Even clouds move twice their speed and odd ones once; e.g. cloud 0 moves
                        // -5 * 2 = -10 per frame, or -25 while fast-forwarding, and wraps to 50
                        // pixels past the right edge once fully off the left.
                        int n6 = 2 - i % 2;
                        this.cloudX[i] = this.cloudX[i] + (this.layerSpeed[i] * n6 - this.scrollSpeed);
                        this.layerX[i] = this.layerX[i] + this.cloudSpeed[i] * n6;
                        if (this.cloudX[i] + Backdrop.layers[i % 2].getWidth() >= 0) continue;
                        this.cloudX[i] = GameCanvas.wdith + 50;
                    }
                    this.carX += this.scrollSpeed + 2;
                    // Object 0 starts moving once the car passes just left of centre, trailing
                    // particles until it reaches the car.
                    if (this.carX >= GameCanvas.wdith / 2 - 10) {
                        this.leftCarX[0] = this.leftCarX[0] - (this.scrollSpeed + 10);
                        if (!this.leftPassed) {
                            GameplayScreen.particles.spawn(this.leftCarX[0] + 20, this.carY[0] + 5, (byte)19);
                        }
                    }
                    // Object 1 starts once the car passes a third of the width and stops at x -15;
                    // its trail is spawned only at normal speed.
                    if (this.leftCarX[1] > -15 && this.carX > GameCanvas.wdith / 3) {
                        this.leftCarX[1] = this.leftCarX[1] - (this.scrollSpeed + 12);
                        if (!this.rightPassed && this.scrollSpeed == 0) {
                            GameplayScreen.particles.spawn(this.leftCarX[1] + 20, this.carY[1] + 5, (byte)19);
                        }
                    }
                    // Until object 0 arrives, the banner rides along with the car, bobbing by
                    // bobOffset on a 30-frame cycle that changes every other tick.
                    if (!this.leftPassed) {
                        this.wheelX = this.carX + this.bobOffset;
                        this.spriteWidth = this.wheelX - 1;
                        this.spriteHeight = (int)((double)this.wheelY - 40.0);
                        if (++this.frameCounter == 30) {
                            this.frameCounter = 0;
                        }
                        if (GameCanvas.gameTick % 2 == 0) {
                            this.bobOffset = this.frameCounter <= 15 ? this.bobOffset - 1 : this.bobOffset + 1;
                        }
                    }
                    // When object 1 reaches 80 pixels ahead of the car it is marked passed, once,
                    // with an effect and, at normal speed, six particles whose random arguments
                    // widen with i.
                    if (this.leftCarX[1] <= GameCanvas.wdith && this.carX >= 0 && this.leftCarX[1] <= this.carX + 80 && !this.rightPassed) {
                        this.rightPassed = true;
                        new Effect(this.carX + 80, this.carBaseY, (byte)0);
                        if (this.scrollSpeed == 0) {
                            for (int i = 0; i < 6; ++i) {
                                GameplayScreen.particles.spawnParticles(this.carX + 80, this.carBaseY, GameUtil.randomInt(i + 1), GameUtil.randomRange(-8, -5), (byte)3);
                            }
                        }
                    }
                    // Once object 0 reaches 12 pixels behind the car, this block runs every frame:
                    // the banner drifts left to just left of centre and falls with a velocity that
                    // grows by scrollSpeed + 1 each frame.
                    if (this.leftCarX[0] <= GameCanvas.wdith && this.carX >= 0 && this.leftCarX[0] <= this.carX - 12) {
                        if (!this.leftPassed) {
                            this.leftPassed = true;
                            new Effect(this.spriteWidth, this.spriteHeight, (byte)0);
                            if (this.scrollSpeed == 0) {
                                for (int i = 0; i < 6; ++i) {
                                    GameplayScreen.particles.spawnParticles(this.spriteWidth, this.spriteHeight, GameUtil.randomInt(i + 1), GameUtil.randomRange(-8, -5), (byte)3);
                                }
                            }
                        }
                        if (this.leftPassed) {
                            this.wheelX -= this.scrollSpeed / 3 + 2;
                        }
                        if (this.wheelX <= GameCanvas.wdith / 2 - 10) {
                            this.wheelX = GameCanvas.wdith / 2 - 10;
                        }
                        this.scrollVelocity = this.scrollVelocity + (this.scrollSpeed + 1);
                        this.wheelY += this.scrollVelocity / 2 + this.scrollSpeed;
                        for (int i = 0; i < this.layerX.length; ++i) {
                            int[] nArray = this.layerX;
                            int n = i;
                            nArray[n] = nArray[n] - (this.scrollSpeed + 2);
                        }
                        // The camera advances only while the effects list is empty or during
                        // fast-forward, so it waits for the burst effects before following the
                        // falling banner.
                        if (GameplayScreen.effects.size() == 0 || this.scrollSpeed != 0) {
                            this.scrollY += this.scrollVelocity / 2 + 2 + this.scrollSpeed;
                        }
                        if (this.scrollY > 0) {
                            this.scrollY = 0;
                        }
                        this.spriteWidth = this.carX + this.bobOffset - 1;
                        // The intro ends when the banner falls below maxY + 10: it switches to the
                        // form, resets the camera to 0 and clears `confirmed`, and slideDone
                        // schedules the burst below.
                        if (this.wheelY > this.maxY + 10) {
                            this.wheelY = this.maxY + 10;
                            this.ready = false;
                            this.menuActive = true;
                            this.confirmed = false;
                            this.slideDone = true;
                            this.scrollY = 0;
                            this.rightItem = this.loginPanel.command;
                            this.centerItem = this.menuItem;
                            this.leftItem = this.loginItem;
                        }
                    }
                } else {
                    // Twenty frames after the intro ends a single burst fires: a ring, three
                    // stacked effects unless the player had confirmed, and twelve particles split
                    // into two types with mirrored random arguments.
                    if (this.slideDone) {
                        ++this.slideTimer;
                        if (this.slideTimer == 20) {
                            this.slideTimer = 0;
                            this.slideDone = false;
                            GameplayScreen.particles.spawnRing(GameCanvas.wdith, 0, GameCanvas.wdith / 2 + 45, this.loginPanel.y - 50, 0);
                            if (!this.confirmed) {
                                new Effect(GameCanvas.wdith / 2 + 40, this.loginPanel.y - 80, (byte)0);
                                new Effect(GameCanvas.wdith / 2 + 40, this.loginPanel.y - 50, (byte)0);
                                new Effect(GameCanvas.wdith / 2 + 40, this.loginPanel.y - 20, (byte)0);
                            }
                            for (int i = 0; i < 6; ++i) {
                                GameplayScreen.particles.spawnParticles(GameCanvas.wdith / 2 + 40, this.loginPanel.y - 50, GameUtil.randomInt(i + 1), GameUtil.randomRange(-8, -5), (byte)3);
                            }
                            for (int i = 0; i < 6; ++i) {
                                GameplayScreen.particles.spawnParticles(GameCanvas.wdith / 2 + 40, this.loginPanel.y - 50, -GameUtil.randomInt(i + 1), GameUtil.randomRange(-8, -5), (byte)2);
                            }
                            this.showExtras = false;
                        }
                    }
                    if (this.menuActive) {
                        // Gravity for the banner bounce described at slideVelocity.
                        this.slideVelocity += 3;
                        this.wheelY = this.wheelY + this.slideVelocity;
                        if (this.wheelY > this.maxY) {
                            this.wheelY = this.maxY;
                            this.slideVelocity = -this.slideDamping;
                            this.slideDamping -= 4;
                        }
                    }
                    Backdrop.update();
                    Backdrop.scroll();
                    this.loginPanel.update();
                    this.passwordPanel.update();
                    if (!showProgress) break;
                    loadProgress += 2;
                    if (loadProgress <= loadProgressMax) break;
                    loadProgress = loadProgressMax;
                }
            }
        }
        // Particles and effects advance in every state, not only during the intro.
        GameplayScreen.particles.updateAll();
        for (int i = 0; i < GameplayScreen.effects.size(); ++i) {
            ((Effect)GameplayScreen.effects.elementAt(i)).update();
        }
    }

    /**
     * Any value other than 0 turns the toggle off; the new value is saved right away under
     * "remember".
     */
    public final void toggleRemember() {
        if (rememberMode == 0) {
            rememberMode = 1;
            this.rememberItem.label = Strings.rememberOnLabel();
        } else {
            rememberMode = 0;
            this.rememberItem.label = Strings.rememberOffLabel();
        }
        GameUtil.saveByte("remember", rememberMode);
    }

    /**
     * Switches to the login form with its soft keys, connects first if the connection is not
     * online (otherwise only shows a waiting dialog), asks for the room list when no room is
     * chosen (-1), then sends the username in lower case, the password as typed, and the same
     * version text paint shows.
     */
    public final void startLogin() {
        this.state = 2;
        this.rightItem = this.loginPanel.command;
        this.leftItem = this.loginItem;
        this.centerItem = this.menuItem;
        if (!ServerConnection.getInstance().online) {
            LoginScreen.connectSession();
        } else {
            GameCanvas.sendDialogWating(Strings.waitingText());
        }
        if (TerrainMidlet.selectedRoom == -1) {
            GameClient.getInstance().requestRoomList();
        }
        GameClient.getInstance().login(this.loginPanel.getText().toLowerCase(), this.passwordPanel.getText(), "2.4.2");
    }
}
