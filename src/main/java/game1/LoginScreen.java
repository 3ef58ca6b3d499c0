/*
 * Runs a MIDP login screen with four steps chosen by the byte field state: 0 picks a graphic mode,
 * 1 sets the sound volume, 2 shows an intro animation followed by the user-name and password form,
 * and 3 overlays a server list. onUpdate handles input and onRender draws, each switching on
 * state, while onExit advances the intro and the effect lists. In the intro, a logo hangs by a
 * rope under a moving car image until one rocket sprite cuts the rope and another hits the car.
 * The intro runs while playing is true; when the falling logo reaches landingY it sets formReady,
 * and from then on input moves the focus index asut between the two ButtonPanel fields and the
 * remember toggle. The constructor loads settings and saved credentials through MathUtil, and
 * startConnection passes the typed credentials to GameProgress.
 */
package game1;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoginScreen extends BaseScreen {

  /**
   * Upper bound for progress; each onExit call while showProgress is set adds 2, so the value goes
   * 0, 2, …, 14, then 16, which is clamped to 15.
   */
  public static int progressMax = 15;
  public static int progress;
  /**
   * While true, every onRender call shows the progress dialog with the current progress value.
   */
  public static boolean showProgress;
  public static boolean autoLogin;
  /**
   * Remember setting, loaded as a byte where -1 becomes 0; toggleRemember flips it between 0 and
   * 1, and onRender also uses it to pick the checkbox frame row.
   */
  public static int rememberFlag;
  /**
   * Volume percentage; in state 1 it moves in steps of 10, rising only while below 100 and falling
   * only while above 0.
   */
  public static int soundVolume;
  public static LoginScreen instance;
  /**
   * Whole text of /agent.txt, or "" if reading fails; startGame sends it to GameProgress as the
   * name.
   */
  private static String agentText;
  private static Image logoImg;
  private static Image remImg;
  private static Image bpaImg;
  private static Image carImg;
  private static Image rocketImg;
  /**
   * End point of the two rope lines drawn from the car; it follows the swinging logo and, after
   * the cut, the car again.
   */
  private int ropeEndX;
  private int ropeEndY;
  public boolean skipIntro;
  private boolean formReady;
  private int formX;
  /**
   * Index into PathWalker.levelNames for the highlighted server row in state 3.
   */
  int selectedServer;
  /**
   * Grows by speedBoost + 1 on each step after the rope is cut, and half of it is added to logoY,
   * so the fall speeds up.
   */
  private int fallSpeed;
  /**
   * Horizontal swing of the hanging logo relative to shipX, changed by one pixel on even game
   * ticks.
   */
  private int swingOffset;
  private int swingTick;
  /**
   * One-way flags: ropeCut is set when rocket 0 reaches the car and stops drawing the flag and
   * rocket 0; shipHit is set when rocket 1 reaches it and hides rocket 1.
   */
  private boolean ropeCut;
  private boolean shipHit;
  private boolean logoBurstPending;
  /**
   * Extra pixels added to most intro movements on each step: 15 while skipIntro is set and 0
   * otherwise, which makes the intro finish quickly.
   */
  private int speedBoost;
  private int burstTimer;
  String tfUser = "";
  /**
   * Vertical camera offset for states 2 and 3; onRender translates by -scrollY so world y -1500
   * shows at screen top. It rises toward 0 during the fall and is clamped there.
   */
  private int scrollY = -1500;
  /**
   * Bounce after landing: gravity adds 3 to bounceSpeed each step, and each floor hit relaunches
   * at -bounceHeight and lowers bounceHeight by 4 (17, 13, 9, 5, 1).
   */
  private int bounceSpeed = 0;
  private int bounceHeight = 17;
  /**
   * Vertical positions of the four clouds; cloudDx holds their base horizontal step, which is
   * doubled for even indices.
   */
  private int[] cloudY = {40, 70, 90, 160};
  private int[] cloudDx = {-5, -3, -4, -3};
  /**
   * Index 0 is the rocket that cuts the rope and index 1 the one that hits the car; both start 15
   * px past the right edge.
   */
  private int[] rocketX;
  private int[] rocketY;
  /**
   * Start x positions of the two sky image layers, seven entries each, spread across the width and
   * pushed right as they are drawn.
   */
  private int[] layer0X;
  private int[] layer1X;
  private int[] treeX;
  private boolean showDust;
  /**
   * x positions of the four clouds, which wrap to wdith + 50 once they leave the left edge.
   */
  private int[] lx;
  private int[] cloudDy;
  /**
   * Screen step: 0 graphic mode, 1 volume, 2 intro and login form, 3 server list over the form.
   */
  public byte state;
  /**
   * True while the intro animation runs; set to false when the logo lands.
   */
  public boolean playing;
  private int formY;
  private int shipX;
  private int shipY;
  /**
   * onoffY is used as the logo's x coordinate and logoY as its y coordinate, in the scrolled world
   * space.
   */
  private int onoffY;
  private int logoY;
  private int panelWidth;
  private int panelOffset;
  public ButtonPanel userPanel;
  public ButtonPanel passPanel;
  private int landingY;
  /**
   * Focus index for the form: 0 user panel, 1 password panel, 2 remember toggle.
   */
  int asut = 0;
  MenuItem playItem;
  MenuItem menuItem;
  private MenuItem rememItem;

  static {
    {

      // Runs once at class load, reading the whole resource into agentText as UTF-8; any failure
      // leaves agentText as "".
      InputStream is = ResourceLoader2.openResource("/agent.txt");
      try {
        // Sizes the buffer from available() and reads with a single read call.
        byte[] bs = new byte[is.available()];
        is.read(bs);
        is.close();
        agentText = new String(bs, "UTF-8");
      } catch (Exception ex) {
        agentText = "";
      }

      try {
        // If either image fails to load, the exception is swallowed and the field stays null.
        remImg = Image.createImage("/map/remember.png");
        bpaImg = Image.createImage("/bpa.png");
      } catch (Exception ex) {
      }

      // Copies whatever BackgroundDrawer.carBody and Bullet.rocketImage hold at class load; they
      // must already be loaded then, and later changes to them are not seen here.
      LoginScreen.carImg = BackgroundDrawer.carBody;
      LoginScreen.rocketImg = Bullet.rocketImage;

    }
  }

  public LoginScreen() {

    // Layer and tree x positions are built from GameCanvas.wdith, so the canvas width must be
    // known before construction.
    this.layer0X = new int[7];
    this.layer0X[0] = -50;

    this.layer0X[1] = 0;

    this.layer0X[2] = 30;

    this.rocketX = new int[2];
    this.rocketX[0] = GameCanvas.wdith + 15;
    this.rocketX[1] = GameCanvas.wdith + 15;
    this.rocketY = new int[2];

    this.layer0X[3] = GameCanvas.wdith / 2;

    this.layer0X[4] = GameCanvas.wdith - 10;

    this.layer0X[5] = GameCanvas.wdith + 20;

    this.layer0X[6] = 100;

    this.layer1X = new int[7];
    this.layer1X[0] = GameCanvas.wdith / 2 - 20;

    this.layer1X[1] = 50;

    this.layer1X[2] = GameCanvas.wdith / 2 + 40;

    this.layer1X[3] = 100;

    this.layer1X[4] = GameCanvas.wdith - 40;

    this.layer1X[5] = GameCanvas.wdith - 10;

    this.layer1X[6] = 100;

    this.treeX = new int[4];
    this.treeX[0] = GameCanvas.wdith - 80;

    this.treeX[1] = GameCanvas.wdith / 2;

    this.treeX[2] = GameCanvas.wdith / 2 - 50;

    this.treeX[3] = 30;

    this.showDust = true;
    this.lx = new int[4];
    this.lx[0] = GameCanvas.wdith;

    this.lx[1] = GameCanvas.wdith + 100;

    this.lx[2] = GameCanvas.wdith - 10;
    this.lx[3] = GameCanvas.wdith + 50;
    this.cloudDy = new int[4];
    soundVolume = MathUtil.loadFirstByte("sound");
    if (soundVolume <= 0) {
      soundVolume = 50;
      SoundManager.setVolume(0);
    }

    SoundManager.setVolume(soundVolume);

    this.state = 0;

    this.playing = true;
    LoginScreen.logoImg = GameScene.logoImg;
    if (GameScene.particles == null) {
      GameScene.particles = new EffectList();
    }

    GameScene.particles.addEffect(-100, -100, (byte) 19);

    GameScene.effects = new Vector();
    new Drawable(-100, -100, (byte) 0);

    // Stored graphic mode, where -1 maps to mode 0; state 0 later cycles it through 0 to 2.
    GameScene.gameMode = (byte) MathUtil.loadFirstByte("graphic");
    if (GameScene.gameMode == -1) {
      GameScene.gameMode = 0;
    }

    // RGB drawing is on only when the stored drawRGB byte is exactly 0.
    Flags.useRgbDraw = MathUtil.loadFirstByte("drawRGB") == 0;

    // Narrow screens (under 200 px) base the form on the full height, wider ones subtract
    // bottomMargin; both then lift it 125 px, e.g. height 208 on a 176 px screen gives formY 83.
    if (GameCanvas.wdith < 200) {
      this.formY = GameCanvas.hieght;
    } else {
      this.formY = GameCanvas.hieght - bottomMargin;
    }
    this.formY -= 125;

    this.shipX = -100;
    // Intro actors start relative to scrollY (-1500): car at -1440, logo at -1320, rocket 0 at
    // -1359 and rocket 1 at -1450, all above the final view.
    this.shipY = this.scrollY + 60;
    this.onoffY = -100;
    this.logoY = this.scrollY + 180;
    this.rocketY[0] = this.scrollY + 141;
    this.rocketY[1] = -1450;
    MapLayer.viewHeight = GameCanvas.hieght;

    // Panel width is wdith - 30 clamped to 70..99 and forced to 70 below 200 px; e.g. wdith 240
    // gives 99.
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
    // Shift binds looser than minus, so this is 29 + (wdith - panelWidth) / 2; for wdith 240 it is
    // 29 + 70 = 99.
    this.panelOffset = 29 + (GameCanvas.wdith - this.panelWidth >> 1);
    this.userPanel = new ButtonPanel();
    this.userPanel.y = GameCanvas.bottomY - lineHeight - 9;
    this.userPanel.width = this.panelWidth;
    // Both panels share this height, one line plus 2 px.
    int panelHeight = this.userPanel.height = lineHeight + 2;
    this.userPanel.active = true;
    this.userPanel.visible = true;
    this.userPanel.setStyle(3);
    this.passPanel = new ButtonPanel();
    this.passPanel.y = GameCanvas.bottomY - 4;
    this.passPanel.width = this.panelWidth;
    this.passPanel.height = panelHeight;
    this.passPanel.active = false;
    this.passPanel.visible = true;
    this.passPanel.setStyle(2);

    // Pre-fills the panels with the stored user name and password.
    this.userPanel.setValue(MathUtil.loadString("caroun"));
    this.passPanel.setValue(MathUtil.loadString("caropass"));
    rememberFlag = MathUtil.loadFirstByte("remember");
    if (rememberFlag == -1) {
      rememberFlag = 0;
    }
    this.updatePanelPositions();

    // Narrow screens land the logo relative to the user panel's start y, wider ones relative to
    // formY; both sit 40 px above it.
    this.landingY = GameCanvas.wdith < 200
        ? this.userPanel.y : this.formY;
    this.landingY -= 40;

    this.asut = 0;

    this.playItem = new MenuItem(Strings.playLabel(), new RegisterAction(this));
    this.menuItem = new MenuItem("Menu", new MenuAction(this));
    this.rememItem = new MenuItem(
        Strings.rememberOffLabel(),
        new RememberAction(this));
    if (rememberFlag == 1) {
      this.rememItem.label = Strings.rememberOnLabel();
    }
    this.rightItem = new MenuItem(Strings.backLabel(), new ScreenAction(this));

    // Settings were already confirmed once: skip straight to the login form
    if (MathUtil.loadFirstByte("cfgDone") == 1) {
      // Re-reads the volume so that a stored 0 stays 0 on this path, where the earlier check
      // turned 0 into 50.
      int vol = MathUtil.loadFirstByte("sound");
      if (vol >= 0) {
        soundVolume = vol;
      }
      if (GameScene.gameMode != 2 && GameScene.levelData != null) {
        GameScene.levelData.reset();
      }
      if (soundVolume > 0) {
        TerrainMidlet.beginVolumeChange();
        TerrainMidlet.updateVolume(soundVolume);
        TerrainMidlet.endVolumeChange();
      }
      SoundManager.setVolume(soundVolume);

      // Starts directly in the intro step with no side soft keys and a single start item in the
      // centre.
      this.state = 2;
      this.playing = true;
      this.rightItem = null;
      this.leftItem = null;
      this.centerItem = new MenuItem(Strings.startLabel(), new StartAction(this));
      BaseScreen.playClickSound();
    }
  }

  /**
   * Maps asut to panel focus and soft keys; values outside 0 to 2 leave everything unchanged.
   */
  private void updateFocus() {
    if (this.asut == 0) {
      this.userPanel.active = true;
      this.passPanel.active = false;
      this.centerItem = this.userPanel.panelItem;
      this.rightItem = this.playItem;
    }
    if (this.asut == 1) {
      this.userPanel.active = false;
      this.passPanel.active = true;
      this.centerItem = this.passPanel.panelItem;
      this.rightItem = this.playItem;
    }
    if (this.asut == 2) {
      this.userPanel.active = false;
      this.passPanel.active = false;
      this.centerItem = null;
      this.rightItem = this.rememItem;
    }
  }

  /**
   * Places the user panel off the left edge and the password panel off the right edge; onRender
   * overwrites both x values on every frame.
   */
  private void updatePanelPositions() {
    this.userPanel.x = -this.panelOffset;
    this.passPanel.x = GameCanvas.wdith + this.panelOffset;
  }

  /**
   * Opens the socket to the configured host and port, sets room and name, requests login and then
   * shows a waiting dialog, all in that order.
   */
  public static void startGame() {
    NetworkConnection.getInstance().connect(TerrainMidlet.host, TerrainMidlet.port);
    GameProgress.getInstance().setRoom(TerrainMidlet.roomId);
    GameProgress.getInstance().setName(LoginScreen.agentText);
    GameProgress.getInstance().requestLogin();
    GameCanvas.sendDialogWating(Strings.connectingText());
  }

  @Override
  public final void onEnter() {
    // Re-places the panels off screen before the base class handles entry.
    TerrainMidlet.prepareScreen();
    this.updatePanelPositions();
    super.onEnter();
  }

  @Override
  public final void onKeyEvent(int key) {
    // Text keys reach a panel only when no input system is set; asut 2 also routes them to the
    // password panel.
    if (GameCanvas.inputSystem == null) {
      (this.asut == 0 ? this.userPanel : this.passPanel).onKey(key);
    }
  }

  @Override
  public final void onUpdate() {
    // States 0 and 1 change settings, state 2 handles form focus and intro skipping, and state 3
    // moves the server selection; all but one path end in super.onUpdate.
    switch (this.state) {
      case 0: {
        if (GameCanvas.inputKey[4]) {
          // Graphic mode wraps around 0 to 2 in both directions.
          GameScene.gameMode++;
          if (GameScene.gameMode > 2) {
            GameScene.gameMode = 0;
          }
          BaseScreen.playClickSound();
        }
        if (GameCanvas.inputKey[6]) {
          GameScene.gameMode--;
          if (GameScene.gameMode < 0) {
            GameScene.gameMode = 2;
          }
          BaseScreen.playClickSound();
        }
        // Taps set the key flags instead of acting directly; the checks above have already run
        // this call, so the tap takes effect on the next onUpdate call.
        if (GameCanvas.onClick) {
          if (GameCanvas.checkClick(GameCanvas.hw - 50, GameCanvas.bottomY - 25, 50, 50)) {
            GameCanvas.inputKey[4] = true;
          }
          if (GameCanvas.checkClick(GameCanvas.hw, GameCanvas.bottomY - 25, 50, 50)) {
            GameCanvas.inputKey[6] = true;
          }
        }
        super.onUpdate();
        return;
      }
      case 1: {
        if (GameCanvas.inputKey[4]) {
          // Volume changes only while in range, but the click sound plays on every press.
          if (soundVolume > 0) {
            soundVolume -= 10;
          }
          BaseScreen.playClickSound();
        }
        if (GameCanvas.inputKey[6]) {
          if (soundVolume < 100) {
            soundVolume += 10;
          }
          BaseScreen.playClickSound();
        }
        break;
      }
      case 2: {
        // Form input is ignored until the logo has landed and formReady is set.
        if (this.formReady) {
          if (GameCanvas.inputKey[2]) {
            --this.asut;
            if (this.asut < 0) {
              this.asut = 2;
            }
            this.updateFocus();
            BaseScreen.playClickSound();
          }
          if (GameCanvas.inputKey[8]) {
            ++this.asut;
            if (this.asut > 2) {
              this.asut = 0;
            }
            BaseScreen.playClickSound();
            this.updateFocus();
          }
          if (GameCanvas.onClick) {
            // The remember tap box follows swingOffset, the logo's last swing offset when the rope
            // was cut.
            if (GameCanvas.checkClick(this.formX + 140 - this.swingOffset, this.passPanel.y + 28, 30, 30)) {
              this.toggleRemember();
            }
            // A first tap on a panel moves focus to it; a tap on the panel that already has focus
            // activates it.
            if (GameCanvas.checkClick(this.userPanel.x, this.userPanel.y, this.userPanel.width, this.userPanel.height)) {
              if (this.asut != 0) {
                this.asut = 0;
              } else {
                this.userPanel.activate();
              }

              this.updateFocus();
            }
            if (GameCanvas.checkClick(this.passPanel.x, this.passPanel.y, this.passPanel.width, this.passPanel.height)) {
              if (this.asut != 1) {
                this.asut = 1;
              } else {
                this.passPanel.activate();
              }

              this.updateFocus();
            }
          }
        }
        // After the intro, a set skipIntro returns before super.onUpdate, which otherwise runs at
        // the end.
        if (!this.playing) {
          if (this.skipIntro) {
            return;
          }
          break;
        }
        // Key 13 speeds up the intro animation
        if (GameCanvas.inputKey[13]) {
          this.skipIntro = true;
          BaseScreen.playClickSound();
        }
        break;
      }
      case 3: {
        // Selection wraps at both ends of the server list; nothing happens while the list is null.
        if (PathWalker.levelNames != null) {
          if (GameCanvas.inputKey[8]) {
            BaseScreen.playClickSound();
            ++this.selectedServer;
            if (this.selectedServer > PathWalker.levelNames.length - 1) {
              this.selectedServer = 0;
            }
          } else if (GameCanvas.inputKey[2]) {
            BaseScreen.playClickSound();
            --this.selectedServer;
            if (this.selectedServer < 0) {
              this.selectedServer = PathWalker.levelNames.length - 1;
            }
          }

          // Acts only when the touch x and y differ by less than 10; the tapped row is (yTouch -
          // hieght / 2) / 20, e.g. yTouch 205 with hieght 320 gives row 2.
          if (GameCanvas.onClick && Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10) {
            int newPos = (GameCanvas.yTouch - GameCanvas.hieght / 2) / 20;
            // Tapping the row that is already selected runs the right soft key action before the
            // index is clamped into the list range.
            if (newPos == this.selectedServer && this.rightItem != null) {
              this.rightItem.action.run();
            }
            this.selectedServer = newPos;
            if (this.selectedServer < 0) {
              this.selectedServer = 0;
            }
            if (this.selectedServer > PathWalker.levelNames.length - 1) {
              this.selectedServer = PathWalker.levelNames.length - 1;
            }
          }
        }
        break;
      }
    }
    super.onUpdate();
  }

  @Override
  public final void onRender(Graphics g) {
    // Centres a 184 px form on screens wider than 184 and a 152 px form otherwise, e.g. wdith 240
    // gives formX 28 and the panels x 98.
    this.formX = (GameCanvas.wdith / 2 - (184 < GameCanvas.wdith ? 184 : 152) / 2);
    this.userPanel.x = this.formX + 70;
    this.userPanel.y = this.formY + 25;
    this.passPanel.x = this.userPanel.x;
    this.passPanel.y = this.formY + 50;
    // Touch screens place the password panel 10 px lower to leave room for taps.
    if (GameCanvas.isTouch) {
      this.passPanel.y = this.formY + 60;
    }
    int offsetY = 0;
    switch (this.state) {
      case 0: {
        BackgroundDrawer.drawBackground(g);

        drawFrame(g);

        FontSet.labelFont.drawText(g, Strings.graphicLabel(), GameCanvas.hw, GameCanvas.bottomY - 38, 2);
        FontSet.labelFont.drawText(g, OptionsScreen.graphicNames[GameScene.gameMode], GameCanvas.hw, GameCanvas.bottomY - 20, 2);

        g.drawRegion(CharacterSelectScreen.characterIcons[3], 0, 0, 13, 11, 4, GameCanvas.hw - 30 + GameCanvas.gameTick % 3, GameCanvas.bottomY - 11, 3);
        g.drawRegion(CharacterSelectScreen.characterIcons[3], 0, 0, 13, 11, 7, GameCanvas.hw + 30 - GameCanvas.gameTick % 3, GameCanvas.bottomY - 11, 3);

        break;
      }
      case 1: {

        BackgroundDrawer.drawBackground(g);

        drawFrame(g);

        FontSet.labelFont.drawText(g, Strings.volumeLabel(), GameCanvas.hw, GameCanvas.bottomY - 38, 2);
        FontSet.labelFont.drawText(g, soundVolume + "%", GameCanvas.hw, GameCanvas.bottomY - 20, 2);

        g.drawRegion(GameScene.iconImages[3], 0, 0, 13, 11, 4, GameCanvas.hw - 30 + GameCanvas.gameTick % 3, GameCanvas.bottomY - 11, 3);
        g.drawRegion(GameScene.iconImages[3], 0, 0, 13, 11, 7, GameCanvas.hw + 30 - GameCanvas.gameTick % 3, GameCanvas.bottomY - 11, 3);
        if (GameCanvas.wdith > 200) {
          g.drawImage(bpaImg, GameCanvas.hw, 10, 3);
        }

        break;
      }
      case 2:
      case 3: {
        // Shifts drawing so world coordinates near scrollY land on screen; offsetY is kept so the
        // shift can be undone at the end.
        offsetY = this.scrollY;
        g.translate(0, -this.scrollY);
        // Intro scene: sky, clouds, the car carrying the logo and the rockets
        if (this.playing) {
          g.setColor(0x64CFFD);
          g.fillRect(0, this.scrollY, GameCanvas.wdith, GameCanvas.hieght);

          g.setColor(0x742A00);
          for (int i = 0; i < 4; ++i) {
            // Clouds are drawn at cloudY - 1500 in world space, high up where the intro starts.
            g.drawImage(Background.layerImages[i % 2], this.lx[i], 1500 + this.cloudY[i] - 3000, 0);
          }
          for (int i = 0; i < 7; ++i) {
            // Rows of the first sky layer sit 120 px apart from y -1200; only rows inside the
            // visible band are drawn and moved, by speedBoost + 1 each.
            int y = i * 120 - 2400 / 2;
            if (y < this.scrollY - 50 || y > this.scrollY + GameCanvas.hieght) {
              continue;
            }
            g.drawImage(Background.layerImages[0],
                this.layer0X[i],
                y, 0);
            this.layer0X[i] += this.speedBoost + 1;
          }

          for (int i = 0; i < 7; ++i) {
            // The second layer's rows are 200 px apart from y -1100 and move only on even ticks,
            // so they drift at half speed.
            int y = i * 200 - 2200 / 2;
            if (y < this.scrollY - 50 || y > this.scrollY + GameCanvas.hieght) {
              continue;
            }
            g.drawImage(Background.layerImages[1],
                this.layer1X[i] + (i << 2) - 90,
                y, 0);
            if (GameCanvas.gameTick % 2 == 0) {
              this.layer1X[i] += this.speedBoost + 1;
            }
          }

          for (int i = 0; i < 4; ++i) {
            int y = i * 300 - 1400 / 2;
            if (y < this.scrollY - 50 || y > this.scrollY + GameCanvas.hieght) {
              continue;
            }
            g.drawImage(BackgroundDrawer.treeImage,
                this.treeX[i] - 50,
                y, 0);
          }
          // Two lines from points 5 px either side of the car centre to the rope end form the
          // rope.
          g.drawLine(this.shipX - 5, this.shipY + 48, this.ropeEndX, this.ropeEndY);
          g.drawLine(this.shipX + 5, this.shipY + 48, this.ropeEndX, this.ropeEndY);
          g.drawImage(LoginScreen.carImg, this.shipX, this.shipY, 3);
          // The flag and rocket 0 disappear once the rope is cut, and rocket 1 once the car is
          // hit.
          if (!this.ropeCut) {
            g.drawImage(BackgroundDrawer.flagImage, this.onoffY, this.logoY - 39, 17);
            g.drawRegion(LoginScreen.rocketImg,
                0,
                0,
                15,
                15,
                2,
                this.rocketX[0], this.rocketY[0], 0);
          }
          if (!this.shipHit) {
            g.drawRegion(LoginScreen.rocketImg,
                0,
                0,
                15,
                15,
                2,
                this.rocketX[1], this.rocketY[1], 0);
          }
        }

        BackgroundDrawer.drawBackground(g);

        Background.drawLayers(g);

        BackgroundDrawer.drawForeground(g);

        FontSet.smallFont.drawText(g, "2.4.2",
            GameCanvas.wdith - 2, 2, 1);

        // Panel arguments differ for narrow and touch screens.
        int ww = GameCanvas.wdith < 200 ? 3 : 4;
        int size = GameCanvas.isTouch ? 120 : 100;

        drawPanel(g, this.formY, ww, size, "");
        g.drawImage(LoginScreen.logoImg, this.onoffY, this.logoY, 3);

        g.drawImage(GameScene.logo2Img, GameCanvas.wdith / 2 + 50, this.userPanel.y - 50, 3);
        if (this.showDust) {
          g.drawImage(BackgroundDrawer.dustImage,
              GameCanvas.wdith / 2 + 20,
              this.userPanel.y - 95,
              0);
          g.drawImage(BackgroundDrawer.dustImage,
              GameCanvas.wdith / 2 + 25,
              this.userPanel.y - 70,
              0);
          g.drawImage(BackgroundDrawer.dustImage,
              GameCanvas.wdith / 2 + 17,
              this.userPanel.y - 63,
              0);
        }

        // The hieght terms cancel, leaving -(formY + bottomMargin) / 21 with truncating division;
        // mod + 1 ground tiles are drawn 21 px apart.
        int mod = GameCanvas.hieght - this.formY - GameCanvas.hieght
            - bottomMargin;
        mod /= 21;
        for (int i = 0; i < mod + 1; ++i) {
          g.drawImage(BackgroundDrawer.groundTile,
              this.userPanel.x - 55 + 120,
              this.formY + GameCanvas.hieght + i * 21, 0);
        }

        GameScene.particles.drawEffects(g);
        for (int i = 0; i < GameScene.effects.size(); ++i) {
          Drawable m = (Drawable) GameScene.effects.elementAt(i);
          m.draw(g);
        }

        FontSet.labelFont.drawText(g, Strings.driveLabel() + ":", this.userPanel.x - 54 - 5, this.userPanel.y + 4, 0);

        this.userPanel.paint(g);

        // Resets the clip to the whole screen after the user panel is painted and before the rest
        // of the form is drawn.
        g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);

        FontSet.labelFont.drawText(g, Strings.passLabel() + ":", this.passPanel.x - 54 - 5, this.passPanel.y + 4, 0);
        int dx = 0;
        if (GameCanvas.wdith < 200) {
          dx = 30;
        }
        int dy = 10;
        if (GameCanvas.isTouch) {
          dy = 0;
        }
        FontSet.labelFont.drawText(g, Strings.rememberOffLabel(), this.formX + 120 - dx, this.passPanel.y + 35 - dy, 0);
        // Picks the 18×16 checkbox frame at row 16 × rememberFlag, so flag 0 draws the top frame
        // and flag 1 the one below.
        g.drawRegion(LoginScreen.remImg,
            0,
            16 * rememberFlag,
            18,
            16,
            0,
            this.formX + 120 - dx + 30, this.passPanel.y + 35 - dy,
            0);

        this.passPanel.paint(g);
        if (showProgress) {
          GameCanvas.dialog.show(Strings.progressText() + " " + progress + "%",
              null, null, null);
        }
        // Server list overlay
        if (this.state == 3) {
          g.translate(0, 0);

          // The list band is one lineHeight per server, or one line when there is no list; the
          // highlight sits at hieght / 2 + selectedServer × 20 - 3.
          g.setColor(0xDB00);
          g.fillRect(
              0,
              GameCanvas.hieght / 2 - 3,
              GameCanvas.wdith,
              PathWalker.levelNames == null ? lineHeight
                  : lineHeight * PathWalker.levelNames.length);

          g.setColor(0xFFDB49);
          g.fillRect(
              0,
              GameCanvas.hieght / 2 + this.selectedServer * 20 - 3,
              GameCanvas.wdith,
              lineHeight);

          if (PathWalker.levelNames != null) {
            // Centres the heading above the rows, e.g. three servers and hieght 320 put it at 160
            // - 30 - 10 = 120.
            FontSet.labelFont.drawText(g, "Ch\u1ecdn m\u00e1y ch\u1ee7", GameCanvas.wdith / 2,
                GameCanvas.hieght / 2 - PathWalker.levelNames.length * 20 / 2 - 10,
                3);
          } else {
            FontSet.labelFont.drawText(g, "Ch\u1ecdn m\u00e1y ch\u1ee7", GameCanvas.wdith / 2,
                GameCanvas.hieght / 2 - 20,
                3);
          }
          if (PathWalker.levelNames != null) {
            for (int i = 0; i < PathWalker.levelNames.length; ++i) {
              FontSet.itemFont.drawText(g, PathWalker.levelNames[i],
                  GameCanvas.wdith / 2,
                  20 * i + GameCanvas.hieght / 2,
                  3);
            }
          } else {
            FontSet.itemFont.drawText(g, "<Ch\u01b0a c\u00f3 th\u00f4ng tin>",
                GameCanvas.wdith / 2,
                GameCanvas.hieght / 2,
                3);
          }
        }
        break;
      }
    }
    // When offsetY is 0 the earlier translate did nothing, so no reverse shift is needed.
    if (offsetY != 0) {
      g.translate(0, offsetY);
    }
    super.onRender(g);
  }

  @Override
  public final void onExit() {
    // Each call advances the intro by one step while playing, or the landing effects and panels
    // afterwards, then updates the particle and Drawable lists for every state.
    if (this.scrollY > 0) {
      this.scrollY = 0;
    }
    if (this.skipIntro) {
      this.speedBoost = 15;
    } else {
      this.speedBoost = 0;
    }
    switch (this.state) {
      case 2:
      case 3: {
        if (this.playing) {
          for (int i = 0; i < 4; ++i) {
            // Even-indexed clouds move twice their base step, e.g. cloud 0 moves -5 × 2 = -10 px
            // plus -speedBoost per step.
            this.lx[i] += this.cloudDx[i] * (2 - i % 2) - this.speedBoost;
            int[] arrn = this.cloudY;
            arrn[i] += this.cloudDy[i] * (2 - i % 2);
            if (this.lx[i] + Background.layerImages[i % 2].getWidth() >= 0) {
              continue;
            }
            this.lx[i] = GameCanvas.wdith + 50;
          }
          // The car moves right 2 px per step; rocket 0 starts flying only once the car passes
          // wdith / 2 - 10, and rocket 1 once it passes wdith / 3.
          this.shipX += 2 + this.speedBoost;
          if (this.shipX >= GameCanvas.wdith / 2 - 10) {
            int[] arrn = this.rocketX;
            arrn[0] = arrn[0] - (10 + this.speedBoost);
            if (!this.ropeCut) {
              GameScene.particles.addEffect(this.rocketX[0] + 20, this.rocketY[0] + 5, (byte) 19);
            }
          }

          if (this.rocketX[1] > -15) {
            if (this.shipX > GameCanvas.wdith / 3) {
              int[] arrn = this.rocketX;
              arrn[1] = arrn[1] - (12 + this.speedBoost);
              if (!this.shipHit && this.speedBoost == 0) {
                GameScene.particles.addEffect(this.rocketX[1] + 20, this.rocketY[1] + 5, (byte) 19);
              }
            }
          }
          // The logo swings under the car until the first rocket cuts it loose
          if (!this.ropeCut) {
            // Before the cut the logo hangs below the car, shifted by the swing offset.
            this.onoffY = this.shipX + this.swingOffset;
            this.ropeEndX = this.onoffY - 1;
            this.ropeEndY = this.logoY - 40;
            this.swingTick++;
            if (this.swingTick == 30) {
              this.swingTick = 0;
            }
            if (GameCanvas.gameTick % 2 == 0) {
              // swingTick runs 0 to 29: on even game ticks ticks 0–15 swing left and ticks 16–29
              // swing right.
              this.swingOffset += this.swingTick <= 15 ? -1 : 1;
            }
          }
          // Rocket 1 hits when it is within 80 px right of the car's x; shipHit makes the
          // explosion happen once, and the particles are skipped when boosted.
          if (this.rocketX[1] <= GameCanvas.wdith) {
            if (this.shipX >= 0) {
              if (this.rocketX[1] <= 80 + this.shipX) {
                if (!this.shipHit) {
                  this.shipHit = true;
                  new Drawable(this.shipX + 80, this.shipY, (byte) 0);
                  if (this.speedBoost == 0) {
                    for (int i = 0; i < 6; ++i) {
                      GameScene.particles.addEffectWithSize(80 + this.shipX,
                          this.shipY,
                          MathUtil.randomInt(i + 1),
                          MathUtil.randomRange(-8, -5), (byte) 3);
                    }
                  }
                }
              }
            }
          }
          // Rocket 0 reaches the rope when it is 12 px left of the car's x; the block below then
          // keeps running on each step, because the rocket keeps moving left.
          if (this.rocketX[0] <= GameCanvas.wdith) {
            if (this.shipX >= 0) {
              if (this.rocketX[0] <= this.shipX - 12) {
                if (!this.ropeCut) {
                  this.ropeCut = true;

                  new Drawable(this.ropeEndX, this.ropeEndY, (byte) 0);
                  if (this.speedBoost == 0) {
                    for (int i = 0; i < 6; ++i) {
                      GameScene.particles.addEffectWithSize(this.ropeEndX,
                          this.ropeEndY,
                          MathUtil.randomInt(i + 1),
                          MathUtil.randomRange(-8, -5), (byte) 3);
                    }
                  }
                }
                if (this.ropeCut) {
                  // After the cut the logo drifts left but stops at wdith / 2 - 10.
                  this.onoffY -= this.speedBoost / 3 + 2;
                }
                if (this.onoffY <= GameCanvas.wdith / 2 - 10) {
                  this.onoffY = GameCanvas.wdith / 2 - 10;
                }
                // With no boost fallSpeed goes 1, 2, 3, 4, so logoY moves 0, 1, 1, 2 over the
                // first four steps.
                this.fallSpeed += this.speedBoost + 1;
                this.logoY = this.logoY + (this.speedBoost + this.fallSpeed / 2);
                for (int i = 0; i < this.cloudY.length; ++i) {
                  int[] arrn = this.cloudY;
                  arrn[i] -= 2 + this.speedBoost;
                }
                // The camera scrolls only when no Drawable effects remain, unless the intro is
                // being skipped.
                if (GameScene.effects.size() == 0 || this.speedBoost != 0) {
                  this.scrollY += 2 + this.fallSpeed / 2 + this.speedBoost;
                }
                if (this.scrollY > 0) {
                  this.scrollY = 0;
                }
                this.ropeEndX = this.shipX + this.swingOffset - 1;
                // The logo has landed: show the login form
                if (this.logoY > this.landingY + 10) {
                  this.logoY = this.landingY + 10;
                  // Ending the intro also clears skipIntro and schedules the logo burst, then sets
                  // up the form's soft keys.
                  this.playing = false;
                  this.formReady = true;
                  this.skipIntro = false;
                  this.logoBurstPending = true;
                  this.scrollY = 0;
                  this.centerItem = this.userPanel.panelItem;
                  this.leftItem = this.menuItem;
                  this.rightItem = this.playItem;
                }
              }
            }
          }

        } else {
          // Twenty steps after landing, fires the burst effects around the logo once and hides the
          // dust images.
          if (this.logoBurstPending) {
            ++this.burstTimer;
            if (this.burstTimer == 20) {
              this.burstTimer = 0;
              this.logoBurstPending = false;
              GameScene.particles.addEffectForced(GameCanvas.wdith, 0,
                  GameCanvas.wdith / 2 + 45,
                  this.userPanel.y - 50,
                  0);
              if (!this.skipIntro) {
                new Drawable(GameCanvas.wdith / 2 + 40, this.userPanel.y - 80, (byte) 0);
                new Drawable(GameCanvas.wdith / 2 + 40, this.userPanel.y - 50, (byte) 0);
                new Drawable(GameCanvas.wdith / 2 + 40, this.userPanel.y - 20, (byte) 0);
              }
              for (int i = 0; i < 6; ++i) {
                GameScene.particles.addEffectWithSize(GameCanvas.wdith / 2 + 40,
                    this.userPanel.y - 50,
                    MathUtil.randomInt(i + 1),
                    MathUtil.randomRange(-8, -5), (byte) 3);
              }
              for (int i = 0; i < 6; ++i) {
                GameScene.particles.addEffectWithSize(GameCanvas.wdith / 2 + 40,
                    this.userPanel.y - 50,
                    -MathUtil.randomInt(i + 1),
                    MathUtil.randomRange(-8, -5), (byte) 2);
              }
              this.showDust = false;
            }
          }
          // Let the landed logo bounce with decreasing height
          if (this.formReady) {
            // Once bounceHeight turns negative, each relaunch speed is positive, so the logo stays
            // pinned at landingY.
            this.bounceSpeed += 3;
            this.logoY = this.logoY + this.bounceSpeed;
            if (this.logoY > this.landingY) {
              this.logoY = this.landingY;
              this.bounceSpeed = -this.bounceHeight;
              this.bounceHeight -= 4;
            }
          }
          Background.update();
          Background.scrollLayers();
          this.userPanel.update();
          this.passPanel.update();
          // progress climbs only while the dialog is shown and is capped at progressMax.
          if (showProgress) {
            progress += 2;
            if (progress > progressMax) {
              progress = progressMax;
            }
          }
        }
        break;
      }
      case 0:
      case 1: {
        Background.update();
      }
    }

    // Effects update for every state, after the state-specific steps.
    GameScene.particles.updateEffects();

    for (int i = 0; i < GameScene.effects.size(); ++i) {
      Drawable m = (Drawable) GameScene.effects.elementAt(i);
      m.update();
    }

  }

  /**
   * Any value other than 0 becomes 0; the new value is stored at once under the key remember.
   */
  public final void toggleRemember() {
    if (rememberFlag == 0) {
      rememberFlag = 1;
      this.rememItem.label = Strings.rememberOnLabel();
    } else {
      rememberFlag = 0;
      this.rememItem.label = Strings.rememberOffLabel();
    }

    MathUtil.saveByte("remember", rememberFlag);
  }

  /**
   * Puts the screen back into the form step with its soft keys before connecting.
   */
  public final void startConnection() {
    this.state = 2;

    this.centerItem = this.userPanel.panelItem;
    this.rightItem = this.playItem;
    this.leftItem = this.menuItem;

    // Connects only if not already connected; otherwise it just shows the loading dialog.
    if (!NetworkConnection.getInstance().connected) {
      LoginScreen.startGame();
    } else {
      GameCanvas.sendDialogWating(Strings.loadingText());
    }
    if (TerrainMidlet.roomId == -1) {
      GameProgress.getInstance().createRoom();
    }

    // Sends the user name in lower case, the password as typed, and the same string that onRender
    // draws at the top right.
    GameProgress.getInstance().login(this.userPanel.getText().toLowerCase(), this.passPanel.getText(), "2.4.2");
  }
}
