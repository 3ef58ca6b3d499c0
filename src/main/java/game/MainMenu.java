/*
 * Runs the game's opening screen: two first-run setup pages (a graphics mode and a sound volume),
 * then an animated scene that scrolls down from far above, then two input panels with a toggle
 * whose values are sent to Engine as a login. The byte field state picks the behaviour: update
 * handles input, tick moves the animation, and paint draws, and all three switch on the same
 * value. Animation positions live in shared int arrays and fields that tick changes and paint
 * reads; paint also moves the cloud and hill arrays itself. startGame opens the network connection
 * through enterGame before it calls Engine.login.
 */
package game;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends BaseScreen
{

  /**
   * Raised by 2 per tick once the scene has finished, while showLoadPercent is set, and capped at
   * loadPercentMax: 0, 2, …, 14, then 16 is clamped to 15.
   */
  public static int loadPercent = 0;
  public static int loadPercentMax = 15;

  /**
   * Size passed to g.e each frame. tick recomputes barWidth from the marker's x and barHeight from
   * flagY while the first boat is still in play.
   */
  private int barWidth;
  private int barHeight;
  /**
   * Set by key 13 while the scene scrolls. tick then uses dragSpeed 15, which speeds every
   * movement and skips most effect bursts. It is cleared when the scene ends.
   */
  public boolean enterPressed;
  private boolean menuActive;
  private int menuX;
  
  /**
   * Row picked in the state 3 list. Keys wrap it within 0..length-1 and taps clamp it to that
   * range.
   */
  int selectedIndex;
  /**
   * Vertical offset of the scene. It starts at -1500 and grows toward 0. paint translates by
   * -scrollY, so objects placed at negative y come into view as it grows. Both tick and the
   * finishing step hold it at no more than 0.
   */
  private int scrollY = -1500;
  private int panelWidth;
  private int panelOffset;
  private int speed;
  private int bounceVel;
  private int bounceHeight;
  private int wobble;
  private int flagY;
  private int ferryX;
  private int ferryY;
  private int flagX;
  
  /**
   * y where the falling marker stops. Passing scrollLimit + 10 ends the scrolling scene, and the
   * bounce afterwards settles at scrollLimit.
   */
  private int scrollLimit;
  
  private int menuY;
  private int timer;
  private int wobbleTick;
  private int dragSpeed;
  private boolean ship1Done;
  private boolean ship2Done;
  private boolean showPopup;
  
  private int[] cloudX;
  private int[] hillX;
  private int[] treeX;
  private int[] birdX;
  private int[] birdY;
  /**
   * Horizontal step per tick for the four sprites drawn from birdX/birdY. Even indexes are
   * doubled, so index 0 moves -10 and index 1 moves -3.
   */
  private int[] wheelSpeeds;
  private int[] wheelAccel;
  /**
   * Two boats that both start 15 px past the right edge and move left. Index 0 starts at scrollY +
   * 141 and index 1 at -1450.
   */
  private int[] shipX;
  private int[] shipY;
  
  private static Image boatImage;
  private static Image menuImage;
  private static String agentText;
  private static Image rememberIcon;
  private static Image bpaIcon;
  /**
   * 0 is the graphics page, 1 the sound page, 2 the scene followed by the panels, and 3 the same
   * scene with a list overlay.
   */
  public byte state;
  public boolean scrolling;
  private boolean showHints;
  public static boolean showLoadPercent;
  public static MainMenu instance;
  public static int soundVolume;
  public static boolean flagC;
  private static Image backgroundImage;
  
  /**
   * Either 0 or 1, stored under "remember". paint also uses it to pick the icon row, at y offset
   * rememberFlag * 16.
   */
  public static int rememberFlag;
  
  public MenuPanel startPanel;
  public MenuPanel settingsPanel;
  
  MenuCommand menuCommand;
  MenuCommand startCommand;
  private MenuCommand rememberCommand;
  
  String title = "";
  /**
   * 0 focuses startPanel, 1 focuses settingsPanel, 2 selects the remember command. Only
   * updateFocus turns this value into panel focus and soft keys.
   */
  int focusIndex;
  
  @Override
  public final void onEnter() {
    TerrainMidlet.resumeGame();
    // Puts the panels at off-screen x values. In states 2 and 3, paint overwrites both positions
    // on every frame.
    this.layoutPanels();
    super.onEnter();
  }
  
  @Override
  public final void onKey(int key) {
    // Keys go to the focused panel only when no GameCanvas.inputSystem is present. Focus index 2
    // sends them to settingsPanel.
    if(GameCanvas.inputSystem == null) {
      MenuPanel activePanel = this.focusIndex == 0 ? this.startPanel : this.settingsPanel;
      activePanel.onKey(key);
    }
  }
  
  /**
   * Reads stored settings, places every animated sprite and builds both panels and all commands.
   * It ends in state 0, or in state 2 when "cfgDone" is stored as 1.
   */
  public MainMenu()
  {
    this.cloudX = new int[7];
    this.cloudX[0] = -50;
    this.cloudX[1] = 0;
    this.cloudX[2] = 30;
    
    this.shipX = new int[2];
    this.shipY = new int[2];
    this.shipX[0] = this.shipX[1] = GameCanvas.wdith + 15;
    
    this.cloudX[3] = GameCanvas.wdith / 2;
    this.cloudX[4] = GameCanvas.wdith - 10;
    this.cloudX[5] = GameCanvas.wdith + 20;
    this.cloudX[6] = 100;
    
    this.hillX = new int[7];
    this.hillX[0] = GameCanvas.wdith / 2 - 20;
    this.hillX[1] = 50;
    this.hillX[2] = GameCanvas.wdith / 2 + 40;
    this.hillX[3] = 100;
    this.hillX[4] = GameCanvas.wdith - 40;
    this.hillX[5] = GameCanvas.wdith - 10;
    this.hillX[6] = 100;
    
    this.treeX = new int[4];
    this.treeX[0] = GameCanvas.wdith - 80;
    this.treeX[1] = GameCanvas.wdith / 2;
    this.treeX[2] = GameCanvas.wdith / 2 - 50;
    this.treeX[3] = 30;
    
    this.bounceHeight = 17;
    this.showHints = true;
    
    this.birdX = new int[4];
    this.birdX[0] = GameCanvas.wdith;
    this.birdX[1] = GameCanvas.wdith + 100;
    this.birdX[2] = GameCanvas.wdith - 10;
    this.birdX[3] = GameCanvas.wdith + 50;
    
    this.birdY = new int[]{40, 70, 90, 160};
    this.wheelSpeeds = new int[]{-5, -3, -4, -3};
    this.wheelAccel = new int[4];
    // A stored value of zero or below is replaced by 50, so the first SoundManager.setVolume(0) is
    // followed at once by setVolume(50).
    soundVolume = GameUtils.loadFirstByte("sound");
    if (soundVolume <= 0)
    {
      soundVolume = 50;
      SoundManager.setVolume(0);
    }
    
    SoundManager.setVolume(soundVolume);
    state = 0;
    scrolling = true;
    menuImage = DataRegistry.menuIconImage;
    if (DataRegistry.particles == null)
      DataRegistry.particles = new EffectList();
    
    DataRegistry.particles.addEffect(-100, -100, (byte)19);
    DataRegistry.effectList = new Vector();
    new Particle(-100, -100, (byte)0);
    DataRegistry.screenState = (byte)GameUtils.loadFirstByte("graphic");
    // A stored value of -1 falls back to mode 0, the first of the three modes that update cycles
    // through.
    if (DataRegistry.screenState == -1)
      DataRegistry.screenState = 0;
    
    Sprite.drawRgb = (GameUtils.loadFirstByte("drawRGB") == 0);
    // Leaves 125 px under the menu. With a 240×320 screen and a titleHeight of 20 it gives 175. A
    // screen narrower than 200 px ignores the title, so 176×320 gives 195.
    this.menuY = ((GameCanvas.wdith < 200) ? GameCanvas.hieght : (GameCanvas.hieght - BaseScreen.titleHeight)) - 125;
    this.ferryX = -100;
    this.ferryY = scrollY + 60;
    flagX = -100;
    this.flagY = scrollY + 180;
    this.shipY[0] = scrollY + 141;
    this.shipY[1] = -1450;
    LevelManager.rowLimit = GameCanvas.hieght;
    // Clamped to 70..99, and forced to 70 below 200 px. A width of 240 gives 99, and a width of
    // 176 gives 70.
    this.panelWidth = GameCanvas.wdith - 30;
    if (this.panelWidth < 70)
      this.panelWidth = 70;
    
    if (this.panelWidth > 99)
      this.panelWidth = 99;
    
    if (GameCanvas.wdith < 200)
      this.panelWidth = 70;
    
    // Half the free width plus 29. For 240 px and width 99 this is (141 >> 1) + 29 = 99.
    // layoutPanels uses it to push each panel that far off-screen.
    this.panelOffset = ((GameCanvas.wdith - this.panelWidth) >> 1) + 29;
    this.startPanel = new MenuPanel();
    this.startPanel.y = GameCanvas.hh - BaseScreen.lineHeight - 9;
    this.startPanel.width = this.panelWidth;
    this.startPanel.height = BaseScreen.lineHeight + 2;
    this.startPanel.focused = true;
    this.startPanel.visible = true;
    this.startPanel.setColumns(3);
    
    this.settingsPanel = new MenuPanel();
    this.settingsPanel.y = GameCanvas.hh - 4;
    this.settingsPanel.width = this.panelWidth;
    this.settingsPanel.height = this.startPanel.height;
    this.settingsPanel.focused = false;
    this.settingsPanel.visible = true;
    this.settingsPanel.setColumns(2);
    
    this.startPanel.setImage(GameUtils.loadString("caroun"));
    this.settingsPanel.setImage(GameUtils.loadString("caropass"));
    
    rememberFlag = GameUtils.loadFirstByte("remember");
    if (rememberFlag == -1)
      rememberFlag = 0;
    
    this.layoutPanels();
    // Narrow screens base this on startPanel.y as set above, and wider ones on menuY. Either way
    // the marker stops 40 px higher.
    this.scrollLimit = ((GameCanvas.wdith < 200) ? this.startPanel.y : this.menuY) - 40;
    this.focusIndex = 0;
    
    // Both commands are assigned as soft keys only once the scene ends or after startGame.
    startCommand = new MenuCommand(Strings.playText(), new SubmitFormAction(this));
    menuCommand = new MenuCommand("Menu", new OpenMenuAction(this));
    
    rememberCommand = new MenuCommand(Strings.rememberOffText(), new ToggleRememberAction(this));
    if (rememberFlag == 1) {
      rememberCommand.label = Strings.rememberOnText();
    }
    
    this.centerCommand = new MenuCommand(Strings.exitText(), new StartGraphicsAction(this));
    // Setup was finished before: both setup pages are skipped, the stored volume is reapplied and
    // the screen goes straight to the scrolling scene.
    if (GameUtils.loadFirstByte("cfgDone") == 1)
    {
      final int savedVolume = GameUtils.loadFirstByte("sound");
      if (savedVolume >= 0)
        MainMenu.soundVolume = savedVolume;
      
      if (DataRegistry.screenState != 2) {
        final LevelManager levelSelect = DataRegistry.levelSelect;
        if (levelSelect != null) {
          levelSelect.updateLayout();
        }
      }
      
      if (MainMenu.soundVolume > 0) {
        // Audio is started only long enough to pass the stored volume, then stopped again.
        TerrainMidlet.startAudio();
        TerrainMidlet.updateVolume(MainMenu.soundVolume);
        TerrainMidlet.stopAudio();
      }
      
      SoundManager.setVolume(MainMenu.soundVolume);
      state = 2;
      scrolling = true;
      this.centerCommand = null;
      leftCommand = null;
      rightCommand = new MenuCommand(Strings.loadingText(), new StartGameAction(this));
      BaseScreen.playClick();
    }
  }
  
  static {
    // Runs once per class load. It sizes a buffer from available() and fills it with a single
    // read. Any exception, including a missing resource, leaves agentText empty.
    final InputStream open = ResourceLoader2.open("/agent.txt");
    try {
      final byte[] array = new byte[open.available()];
      open.read(array);
      open.close();
      agentText = new String(array, "UTF-8");
    }
    catch (final Exception ex) {
      agentText = "";
    }
    
    try
    {
      // If either image fails to load, the exception is swallowed. The remaining field, and any
      // image not yet loaded, stays null.
      rememberIcon = Image.createImage("/map/remember.png");
      bpaIcon = Image.createImage("/bpa.png");
    }
    catch (final Exception ex2) {}
    
    backgroundImage = BackgroundDrawer.defaultBackground;
    boatImage = GameImages.boatImage;
  }
  
  /**
   * Moves focus and the soft keys to match focusIndex. Values other than 0..2 change nothing.
   */
  private void updateFocus()
  {
    int n = this.focusIndex;
    if(n == 0)
    {
      this.startPanel.focused = true;
      this.settingsPanel.focused = false;
      rightCommand = this.startPanel.command;
      centerCommand = this.startCommand;
    }
    
    if(n == 1)
    {
      this.startPanel.focused = false;
      this.settingsPanel.focused = true;
      rightCommand = this.settingsPanel.command;
      centerCommand = this.startCommand;
    }
    
    if(n == 2)
    {
      this.startPanel.focused = false;
      this.settingsPanel.focused = false;
      rightCommand = null;
      centerCommand = this.rememberCommand;
    }
  }
  
  /**
   * Places startPanel to the left of the screen and settingsPanel to the right, each panelOffset
   * px beyond the edge.
   */
  private void layoutPanels()
  {
    this.startPanel.x = -this.panelOffset;
    this.settingsPanel.x = GameCanvas.wdith + this.panelOffset;
  }
  
  public static void enterGame() {
    // The connection is requested before Engine gets the room, the agent text and the lobby
    // request. A waiting dialog is shown afterwards.
    NetworkConnection.getInstance().connect(TerrainMidlet.serverHost, TerrainMidlet.serverPort);
    Engine.get().setRoomId(TerrainMidlet.roomId);
    Engine.get().setAgentText(agentText);
    Engine.get().requestLobby();
    GameCanvas.sendDialogWating(Strings.connectingText());
  }
  
  @Override
  public final void update()
  {
    // Only input is handled here. super.update runs after the switch, except on the early return
    // in state 2.
    switch (this.state)
    {
      case 0:
      {
        if (GameCanvas.inputKey[4])
        {
          // Steps the graphics mode through 0, 1, 2 in both directions, wrapping at each end.
          if (++DataRegistry.screenState > 2)
            DataRegistry.screenState = 0;
          
          BaseScreen.playClick();
        }
        
        if (GameCanvas.inputKey[6])
        {
          if (--DataRegistry.screenState < 0)
            DataRegistry.screenState = 2;
          
          BaseScreen.playClick();
        }
        
        // Taps in a 50×50 box left of centre, or right of centre, set the same key flags as keys 4
        // and 6.
        if (GameCanvas.onClick)
        {
          if (GameCanvas.checkClick(GameCanvas.hw - 50, GameCanvas.hh - 25, 50, 50))
            GameCanvas.inputKey[4] = true;
          
          if (GameCanvas.checkClick(GameCanvas.hw, GameCanvas.hh - 25, 50, 50))
            GameCanvas.inputKey[6] = true;
        }
        break;
      }
      case 1:
      {
        if (GameCanvas.inputKey[4])
        {
          // Steps of 10. Each key press is refused at the 0 or 100 limit.
          if (soundVolume > 0)
            soundVolume -= 10;
          
          BaseScreen.playClick();
        }
        
        if (GameCanvas.inputKey[6])
        {
          if (soundVolume < 100)
            soundVolume += 10;
          
          BaseScreen.playClick();
        }
        break;
      }
      case 2:
      {
        if (this.menuActive)
        {
          // Keys 2 and 8 cycle focusIndex through 0, 1, 2 with wrap-around, and updateFocus
          // applies it.
          if (GameCanvas.inputKey[2])
          {
            if (--this.focusIndex < 0)
              this.focusIndex = 2;
            
            this.updateFocus();
            BaseScreen.playClick();
          }
          
          if (GameCanvas.inputKey[8])
          {
            if (++this.focusIndex > 2)
              this.focusIndex = 0;
            
            BaseScreen.playClick();
            this.updateFocus();
          }
          
          if (GameCanvas.onClick)
          {
            // The tap box follows the wobble offset.
            if (GameCanvas.checkClick(this.menuX + 140 - this.wobble, this.settingsPanel.y + 28, 30, 30))
              this.toggleRemember();
            
            // A first tap on a panel only focuses it. A second tap, once it already has focus,
            // activates it.
            if (GameCanvas.checkClick(this.startPanel.x, this.startPanel.y, this.startPanel.width, this.startPanel.height))
            {
              if (this.focusIndex != 0)
              {
                this.focusIndex = 0;
              }
              else
              {
                this.startPanel.activate();
              }
              
              this.updateFocus();
            }
            
            if (GameCanvas.checkClick(this.settingsPanel.x, this.settingsPanel.y, this.settingsPanel.width, this.settingsPanel.height))
            {
              if (this.focusIndex != 1)
              {
                this.focusIndex = 1;
              }
              else
              {
                this.settingsPanel.activate();
              }
              
              this.updateFocus();
            }
          }
        }
        
        // When the scene has stopped and enterPressed is still set, the return also skips
        // super.update.
        if (!this.scrolling)
        {
          // the intro was skipped: no further input handling this frame
          if (this.enterPressed)
            return;
        }
        else if (GameCanvas.inputKey[13])
        {
          this.enterPressed = true;
          BaseScreen.playClick();
        }
        break;
      }
      case 3:
      {
        // The list needs Mover.saveSlotKeys. Without it, no key or tap changes the selection.
        if (Mover.saveSlotKeys != null) {
          if (GameCanvas.inputKey[8])
          {
            BaseScreen.playClick();
            ++this.selectedIndex;
            if (this.selectedIndex > Mover.saveSlotKeys.length - 1) {
              this.selectedIndex = 0;
            }
          }
          else if (GameCanvas.inputKey[2])
          {
            BaseScreen.playClick();
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
              this.selectedIndex = Mover.saveSlotKeys.length - 1;
            }
          }
          if (GameCanvas.onClick && Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10) {
            // Rows are 20 px apart from mid-screen, as paint draws them. With a height of 320 and
            // yTouch 205: (205-160)/20 = 2. Division truncates toward zero, so a touch up to 19 px
            // above centre still maps to row 0.
            final int n2 = (GameCanvas.yTouch - GameCanvas.hieght / 2) / 20;
            // Tapping the row that is already selected runs the centre command before the
            // selection is reassigned.
            if (n2 == this.selectedIndex && centerCommand != null) {
              centerCommand.action.run();
            }
            if ((this.selectedIndex = n2) < 0) {
              this.selectedIndex = 0;
            }
            if (this.selectedIndex > Mover.saveSlotKeys.length - 1) {
              this.selectedIndex = Mover.saveSlotKeys.length - 1;
            }
          }
        }
        break;
      }
    }
    
    super.update();
  }
  
  @Override
  public final void paint(final Graphics g) {
    // The menu block is 184 px wide on screens over 184 px and 152 px otherwise.
    int n = GameCanvas.wdith;
    if (184 >= n) {
      n = 152;
    }
    else {
      n = 184;
    }
    // For 240 px: 120 - 92 = 28. For 176 px: 88 - 76 = 12.
    this.menuX = GameCanvas.wdith / 2 - n / 2;
    // Positions the panels again on every frame from menuX and menuY, so values set in the
    // constructor or by layoutPanels do not last into states 2 and 3.
    this.startPanel.x = this.menuX + 70;
    this.startPanel.y = this.menuY + 25;
    this.settingsPanel.x = this.startPanel.x;
    this.settingsPanel.y = this.menuY + 50;
    if (GameCanvas.isTouch) {
      this.settingsPanel.y = this.menuY + 60;
    }
    // vertical translation applied while drawing the scrolling scene
    int n3 = 0;
    switch (this.state) {
      case 0: {
        BackgroundDrawer.drawSky(g);
        BaseScreen.drawFrame(g);
        final int centerY = GameCanvas.hh;
        Fonts.regularFont.drawText(g, Strings.graphicLabel(), GameCanvas.hw, centerY - 38, 2);
        Fonts.regularFont.drawText(g, SettingsScreen.labels[DataRegistry.screenState], GameCanvas.hw, centerY - 20, 2);
        // Two copies of one region, 30 px either side of centre, in opposite transforms. gameTick
        // % 3 shifts them by 0..2 px to make them twitch.
        g.drawRegion(HudImages.frameImages[3], 0, 0, 13, 11, 4, GameCanvas.hw - 30 + GameCanvas.gameTick % 3, centerY - 11, 3);
        g.drawRegion(HudImages.frameImages[3], 0, 0, 13, 11, 7, GameCanvas.hw + 30 - GameCanvas.gameTick % 3, centerY - 11, 3);
        break;
      }
      case 1: {
        BackgroundDrawer.drawSky(g);
        BaseScreen.drawFrame(g);
        final int centerY = GameCanvas.hh;
        Fonts.regularFont.drawText(g, Strings.soundLabel(), GameCanvas.hw, centerY - 38, 2);
        Fonts.regularFont.drawText(g, MainMenu.soundVolume + "%", GameCanvas.hw, centerY - 20, 2);
        g.drawRegion(DataRegistry.dirImages[3], 0, 0, 13, 11, 4, GameCanvas.hw - 30 + GameCanvas.gameTick % 3, centerY - 11, 3);
        g.drawRegion(DataRegistry.dirImages[3], 0, 0, 13, 11, 7, GameCanvas.hw + 30 - GameCanvas.gameTick % 3, centerY - 11, 3);
        // The extra image is drawn only on screens wider than 200 px.
        if (GameCanvas.wdith > 200) {
          g.drawImage(bpaIcon, GameCanvas.hw, 10, 3);
        }
        break;
      }
      case 2:
      case 3: {
        // Remembered in n3 so the translation can be undone after the switch.
        n3 = this.scrollY;
        g.translate(0, -n3);
        int n2;
        if (this.scrolling) {
          g.u(6606845);
          g.l(0, this.scrollY, GameCanvas.wdith, GameCanvas.hieght);
          g.u(7612928);
          for (int i = 0; i < 4; ++i) {
            g.drawImage(Background.cloudImages[i % 2], birdX[i], birdY[i] - 1500, 0);
          }
          for (int j = 0; j < 7; ++j) {
            // World rows -1200, -1080, … -480. A row is drawn and moved only while it lies in the
            // band from scrollY - 50 to scrollY + hieght.
            n2 = j * 120 - 1200;
            if (n2 >= this.scrollY - 50 && n2 <= this.scrollY + GameCanvas.hieght) {
              g.drawImage(Background.cloudImages[0], cloudX[j], n2, 0);
              // These positions are moved in paint, so they advance once per frame drawn and not
              // per tick.
              cloudX[j] += this.dragSpeed + 1;
            }
          }
          for (int k = 0; k < 7; ++k) {
            n2 = k * 200 - 1100;
            if (n2 >= this.scrollY - 50 && n2 <= this.scrollY + GameCanvas.hieght) {
              g.drawImage(Background.cloudImages[1], hillX[k] + (k << 2) - 90, n2, 0);
              // Hills move on even ticks only, at half the cloud rate.
              if (GameCanvas.gameTick % 2 == 0) {
                hillX[k] += this.dragSpeed + 1;
              }
            }
          }
          for (int l = 0; l < 4; ++l) {
            n2 = l * 300 - 700;
            if (n2 >= this.scrollY - 50 && n2 <= this.scrollY + GameCanvas.hieght) {
              g.drawImage(BackgroundDrawer.treeImage, treeX[l] - 50, n2, 0);
            }
          }
          g.e(this.ferryX - 5, this.ferryY + 48, this.barWidth, this.barHeight);
          g.e(this.ferryX + 5, this.ferryY + 48, this.barWidth, this.barHeight);
          g.drawImage(MainMenu.backgroundImage, this.ferryX, this.ferryY, 3);
          // The marker pole and each boat are drawn until tick flags that boat as done.
          if (!this.ship1Done) {
            g.drawImage(BackgroundDrawer.flagPoleImage, this.flagX, this.flagY - 39, 17);
            g.drawRegion(MainMenu.boatImage, 0, 0, 15, 15, 2, this.shipX[0], this.shipY[0], 0);
          }
          if (!this.ship2Done) {
            g.drawRegion(MainMenu.boatImage, 0, 0, 15, 15, 2, this.shipX[1], this.shipY[1], 0);
          }
        }
        // Sky, background and ground are drawn after the scrolling layer and in every case,
        // including once scrolling has ended.
        BackgroundDrawer.drawSky(g);
        Background.draw(g);
        BackgroundDrawer.drawGround(g);
        Fonts.versionFont.drawText(g, "2.4.2", GameCanvas.wdith - 2, 2, 1);
        // Title bar arguments are 4 instead of 3 on screens 200 px and wider, and 120 instead of
        // 100 on touch devices.
        n2 = 3;
        int n6 = 100;
        if (GameCanvas.wdith >= 200) {
          n2 = 4;
        }
        if (GameCanvas.isTouch) {
          n6 = 120;
        }
        BaseScreen.drawTitleBar(g, this.menuY, n2, n6, "");
        g.drawImage(MainMenu.menuImage, this.flagX, this.flagY, 3);
        g.drawImage(DataRegistry.logoImage, GameCanvas.wdith / 2 + 50, this.startPanel.y - 50, 3);
        // The three stars remain until the timed burst in tick clears showHints.
        if (this.showHints) {
          g.drawImage(BackgroundDrawer.starImage, GameCanvas.wdith / 2 + 20, this.startPanel.y - 95, 0);
          g.drawImage(BackgroundDrawer.starImage, GameCanvas.wdith / 2 + 25, this.startPanel.y - 70, 0);
          g.drawImage(BackgroundDrawer.starImage, GameCanvas.wdith / 2 + 17, this.startPanel.y - 63, 0);
        }
        final int lineCount = (GameCanvas.hieght - this.menuY - GameCanvas.hieght - BaseScreen.titleHeight) / 21;
        for (int n7 = 0; n7 < lineCount + 1; ++n7) {
          g.drawImage(BackgroundDrawer.lineImage, this.startPanel.x + 65, this.menuY + GameCanvas.hieght + n7 * 21, 0);
        }
        DataRegistry.particles.drawEffects(g);
        for (int n8 = 0; n8 < DataRegistry.effectList.size(); ++n8) {
          ((Particle)DataRegistry.effectList.elementAt(n8)).paint(g);
        }
        Fonts.regularFont.drawText(g, Strings.fromLabel() + ":", this.startPanel.x - 59, this.startPanel.y + 4, 0);
        this.startPanel.paint(g);
        g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        Fonts.regularFont.drawText(g, Strings.toLabel() + ":", this.settingsPanel.x - 59, this.settingsPanel.y + 4, 0);
        n = 0;
        if (GameCanvas.wdith < 200) {
          n = 30;
        }
        if (!GameCanvas.isTouch) {
          n2 = 10;
        }
        else {
          n2 = 0;
        }
        // The label moves 30 px left on narrow screens and 10 px up on non-touch devices. The icon
        // is drawn 30 px to its right.
        Fonts.regularFont.drawText(g, Strings.rememberOffText(), this.menuX + 120 - n, this.settingsPanel.y + 35 - n2, 0);
        g.drawRegion(rememberIcon, 0, MainMenu.rememberFlag * 16, 18, 16, 0, this.menuX + 120 - n + 30, this.settingsPanel.y + 35 - n2, 0);
        this.settingsPanel.paint(g);
        // Refreshes the info dialog text every frame with the current percentage.
        if (MainMenu.showLoadPercent) {
          GameCanvas.infoDialog.setInfo(Strings.loadPercentText() + " " + MainMenu.loadPercent + "%", null, null, null);
        }
        // The list overlay is one line high when the list is absent and length × lineHeight
        // otherwise. The highlight sits at hieght/2 + selectedIndex * 20 - 3.
        if (this.state == 3) {
          g.translate(0, 0);
          g.u(56064);
          final int top = GameCanvas.hieght / 2 - 3;
          n = GameCanvas.wdith;
          if (Mover.saveSlotKeys == null) {
            n2 = BaseScreen.lineHeight;
          }
          else {
            n2 = Mover.saveSlotKeys.length * BaseScreen.lineHeight;
          }
          g.l(0, top, n, n2);
          g.u(16767817);
          g.l(0, GameCanvas.hieght / 2 + this.selectedIndex * 20 - 3, GameCanvas.wdith, BaseScreen.lineHeight);
          if (Mover.saveSlotKeys != null) {
            Fonts.regularFont.drawText(g, "Chọn máy chủ", GameCanvas.wdith / 2, GameCanvas.hieght / 2 - Mover.saveSlotKeys.length * 20 / 2 - 10, 3);
            for (int n9 = 0; n9 < Mover.saveSlotKeys.length; ++n9) {
              Fonts.smallFont.drawText(g, Mover.saveSlotKeys[n9], GameCanvas.wdith / 2, n9 * 20 + GameCanvas.hieght / 2, 3);
            }
          }
          else {
            Fonts.regularFont.drawText(g, "Chọn máy chủ", GameCanvas.wdith / 2, GameCanvas.hieght / 2 - 20, 3);
            Fonts.smallFont.drawText(g, "<Chưa có thông tin>", GameCanvas.wdith / 2, GameCanvas.hieght / 2, 3);
          }
        }
        break;
      }
    }
    // Undoes the scroll translation before the base screen draws its parts.
    if (n3 != 0) {
      g.translate(0, n3);
    }
    super.paint(g);
  }
  
  @Override
  public final void tick()
  {
    if (this.scrollY > 0) {
      this.scrollY = 0;
    }
    // dragSpeed is added to nearly every step below. It also switches off the effect bursts gated
    // on dragSpeed == 0.
    if (this.enterPressed) {
      this.dragSpeed = 15;
    }
    else {
      this.dragSpeed = 0;
    }
    switch (this.state) {
      default: {
        break;
      }
      case 0:
      // The setup pages only animate the background.
      case 1: {
        Background.update();
        break;
      }
      case 2:
      case 3: {
        if (this.scrolling) {
          for (int i = 0; i < 4; ++i) {
            this.birdX[i] += this.wheelSpeeds[i] * (2 - i % 2) - this.dragSpeed;
            this.birdY[i] += this.wheelAccel[i] * (2 - i % 2);
            if (this.birdX[i] + Background.cloudImages[i % 2].m() < 0) {
              // Sprites that leave on the left reappear 50 px past the right edge.
              this.birdX[i] = GameCanvas.wdith + 50;
            }
          }
          // The main sprite moves right by 2 px per tick, or 17 px while enterPressed is set.
          this.ferryX += this.dragSpeed + 2;
          // Once that sprite is within 10 px of centre, boat 0 moves left 10 px per tick and
          // leaves a trail until it is done.
          if (this.ferryX >= GameCanvas.wdith / 2 - 10) {
            final int[] shipX = this.shipX;
            shipX[0] -= this.dragSpeed + 10;
            if (!this.ship1Done) {
              DataRegistry.particles.addEffect(this.shipX[0] + 20, this.shipY[0] + 5, (byte)19);
            }
          }
          // Boat 1 moves 12 px per tick once the main sprite passes a third of the width, and
          // stops at x -15.
          if (this.shipX[1] > -15 && this.ferryX > GameCanvas.wdith / 3) {
            final int[] shipX2 = this.shipX;
            shipX2[1] -= this.dragSpeed + 12;
            if (!this.ship2Done && this.dragSpeed == 0) {
              DataRegistry.particles.addEffect(this.shipX[1] + 20, this.shipY[1] + 5, (byte)19);
            }
          }
          if (!this.ship1Done) {
            // Until boat 0 hits, the marker rides on the main sprite with a wobble. wobbleTick
            // runs 0..29, and on even ticks wobble falls during 0..15 and rises after that.
            this.flagX = this.ferryX + this.wobble;
            this.barWidth = this.flagX - 1;
            this.barHeight = this.flagY - 40;
            if (++this.wobbleTick == 30) {
              this.wobbleTick = 0;
            }
            if (GameCanvas.gameTick % 2 == 0) {
              this.wobble = ((this.wobbleTick <= 15) ? (this.wobble - 1) : (this.wobble + 1));
            }
          }
          // Boat 1 is finished once it reaches 80 px right of the main sprite while both are on
          // screen. It spawns a Particle and, when not dragging, six effects.
          if (this.shipX[1] <= GameCanvas.wdith && this.ferryX >= 0 && this.shipX[1] <= this.ferryX + 80 && !this.ship2Done) {
            this.ship2Done = true;
            new Particle(this.ferryX + 80, this.ferryY, (byte)0);
            if (this.dragSpeed == 0) {
              // The condition runs the loop six times. Each pass draws a random horizontal value
              // from GameUtils.randomInt(1..6) and a vertical value between -8 and -5.
              for (int n = 0, xxx = 0; (n++) < 6; xxx = GameUtils.randomInt(n), DataRegistry.particles.addEffectWithArgs(this.ferryX + 80, this.ferryY, xxx, GameUtils.randomRange(-8, -5), (byte)3)) {}
            }
          }
          // Boat 0 finishes when it reaches 12 px left of the main sprite. From then on the marker
          // slides left to wdith/2 - 10 and falls.
          if (this.shipX[0] <= GameCanvas.wdith && this.ferryX >= 0 && this.shipX[0] <= this.ferryX - 12) {
            if (!this.ship1Done) {
              this.ship1Done = true;
              new Particle(this.barWidth, this.barHeight, (byte)0);
              if (this.dragSpeed == 0) {
                for (int n = 0, yyy = 0; (n++) < 6; yyy = GameUtils.randomInt(n), DataRegistry.particles.addEffectWithArgs(this.barWidth, this.barHeight, yyy, GameUtils.randomRange(-8, -5), (byte)3)) {}
              }
            }
            if (this.ship1Done) {
              this.flagX -= this.dragSpeed / 3 + 2;
            }
            if (this.flagX <= GameCanvas.wdith / 2 - 10) {
              this.flagX = GameCanvas.wdith / 2 - 10;
            }
            // The fall accelerates. With dragSpeed 0, speed goes 1, 2, 3, 4 and flagY grows by 0,
            // 1, 1, 2. With dragSpeed 15, speed goes 16, 32 and flagY grows by 23, then 31.
            final int speed = this.speed;
            final int dragSpeed = this.dragSpeed;
            this.speed = speed + (dragSpeed + 1);
            this.flagY += this.speed / 2 + dragSpeed;
            for (int j = 0; j < this.birdY.length; ++j) {
              final int[] birdY = this.birdY;
              final int n2 = j;
              birdY[n2] -= this.dragSpeed + 2;
            }
            // Unless the player hurries it on, the view waits until the effect list is empty.
            if (DataRegistry.effectList.size() == 0 || this.dragSpeed != 0) {
              this.scrollY += this.speed / 2 + 2 + this.dragSpeed;
            }
            if (this.scrollY > 0) {
              this.scrollY = 0;
            }
            this.barWidth = this.ferryX + this.wobble - 1;
            // intro finished: switch to the interactive menu
            if (this.flagY > this.scrollLimit + 10) {
              this.flagY = this.scrollLimit + 10;
              this.scrolling = false;
              this.menuActive = true;
              this.enterPressed = false;
              this.showPopup = true;
              this.scrollY = 0;
              rightCommand = this.startPanel.command;
              leftCommand = this.menuCommand;
              centerCommand = this.startCommand;
            }
          }
        }
        else {
          // Twenty ticks after the scene ends, a one-time burst plays at the logo and the stars
          // are hidden. The extra Particles appear only if enter was not pressed.
          if (this.showPopup && ++this.timer == 20) {
            this.timer = 0;
            this.showPopup = false;
            DataRegistry.particles.addEffectDirect(GameCanvas.wdith, 0, GameCanvas.wdith / 2 + 45, this.startPanel.y - 50, 0);
            if (!this.enterPressed) {
              new Particle(GameCanvas.wdith / 2 + 40, this.startPanel.y - 80, (byte)0);
              new Particle(GameCanvas.wdith / 2 + 40, this.startPanel.y - 50, (byte)0);
              new Particle(GameCanvas.wdith / 2 + 40, this.startPanel.y - 20, (byte)0);
            }
            for (int n = 0, n3 = 0; (n++) < 6; n3 = GameUtils.randomInt(n), DataRegistry.particles.addEffectWithArgs(GameCanvas.wdith / 2 + 40, this.startPanel.y - 50, n3, GameUtils.randomRange(-8, -5), (byte)3)) {}
            // This second burst negates the random value and uses effect type 2. The first burst
            // uses the positive value and type 3.
            for (int n = 0, n4 = 0; (n++) < 6; n4 = -GameUtils.randomInt(n), DataRegistry.particles.addEffectWithArgs(GameCanvas.wdith / 2 + 40, this.startPanel.y - 50, n4, GameUtils.randomRange(-8, -5), (byte)2)) {}
            this.showHints = false;
          }
          if (this.menuActive) {
            // flag bounces until it rests at the scroll limit
            this.bounceVel += 3;
            this.flagY += this.bounceVel;
            if (this.flagY > this.scrollLimit) {
              this.flagY = this.scrollLimit;
              // Each landing reverses with a speed 4 less than the last: -17, -13, -9, -5, -1.
              // After that the value set is positive, so the marker stays clamped at the limit.
              this.bounceVel = -this.bounceHeight;
              this.bounceHeight -= 4;
            }
          }
          Background.update();
          Background.scroll();
          this.startPanel.tick();
          this.settingsPanel.tick();
          if (MainMenu.showLoadPercent) {
            MainMenu.loadPercent += 2;
            if (MainMenu.loadPercent > MainMenu.loadPercentMax) {
              MainMenu.loadPercent = MainMenu.loadPercentMax;
            }
          }
        }
        break;
      }
    }
    // Effects update in every state, including the setup pages.
    DataRegistry.particles.updateEffects();
    for (int k = 0; k < DataRegistry.effectList.size(); ++k) {
      ((Particle)DataRegistry.effectList.elementAt(k)).update();
    }
  }
  
  /**
   * Flips between 0 and 1, relabels the command to match and saves the new value at once.
   */
  public final void toggleRemember() {
    if(rememberFlag == 0) {
      rememberFlag = 1;
      rememberCommand.label = Strings.rememberOnText();
    }
    else {
      rememberFlag = 0;
      rememberCommand.label = Strings.rememberOffText();
    }
    
    GameUtils.saveByte("remember", rememberFlag);
  }
  
  /**
   * Puts the menu soft keys back and ensures a connection: enterGame if not connected, otherwise
   * only a waiting dialog.
   */
  public final void startGame() {
    state = 2;
    rightCommand = this.startPanel.command;
    centerCommand = this.startCommand;
    leftCommand = this.menuCommand;
    
    if(!NetworkConnection.getInstance().connected) {
      enterGame();
    } else {
      GameCanvas.sendDialogWating(Strings.reconnectText());
    }
    
    if(TerrainMidlet.roomId == -1) {
      // A room id of -1 resets the Engine session before login.
      Engine.get().resetSession();
    }
    
    // The first panel's text is sent in lower case. The second is sent unchanged.
    final String login = startPanel.getLabel().toLowerCase();
    final String password = settingsPanel.getLabel();
    final String version = "2.4.2";
    Engine.get().login(login, password, version);
  }
}
