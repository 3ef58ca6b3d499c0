/*
 * Runs the login screen as a small state machine kept in `state`: graphics mode (0), sound volume
 * (1), the login form with its intro animation (2) and a server list (3). The constructor restores
 * saved settings through GameUtil.loadFirstByte and jumps straight to state 2 when the "cfgDone"
 * byte is 1. Each frame, update reads input for the current state, tick moves the animation, and
 * paint draws the matching view. In states 2 and 3 an intro plays while `active` is true, and form
 * input is only accepted after tick clears `active` and sets `menuActive`. startGame connects if
 * needed and then sends the login request.
 */
package game0;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * BaseScreen supplies the leftCommand, centerCommand and rightCommand soft-key slots, which this
 * class reassigns as the state changes; update and paint call the superclass versions at the end.
 */
public final class LoginScreen extends BaseScreen {
   /**
    * Climbs by 2 per tick after the intro while showProgress is set, and is capped at maxProgress.
    * With maxProgress 15 it reads 0, 2, ..., 14 and then 15 on the eighth tick. paint shows it as
    * a percentage.
    */
   public static int progress = 0;
   public static int maxProgress = 15;
   public static boolean ready = false;
   /**
    * Holds 0 or 1. toggleRemember flips it and saves it under "remember", and paint uses it to
    * pick the checkbox sprite row.
    */
   public static int rememberFlag;
   /**
    * Percentage changed in steps of 10 in state 1. The key guards check before each step, so
    * starting from 50 it stays within 0..100.
    */
   public static int soundVolume;
   public static LoginScreen instance;
   private static Image logoImage;
   public static boolean showProgress;
   /**
    * Filled from /agent.txt in the static initializer, or set to empty if that read fails; connect
    * passes it to ChatManager.setAgent.
    */
   private static String agentText;
   private static Image rememberIcon;
   private static Image bpaIcon;
   private static Image playerImage;
   private static Image wheelImage;
   /**
    * End point of the two lines drawn from the player sprite; it follows the swaying flag during
    * the intro.
    */
   private int endX;
   private int endY;
   /**
    * Set by key 13 during the intro. It makes tick use scrollStep 15 to fast-forward, and it is
    * cleared when the intro ends.
    */
   public boolean confirmed;
   /**
    * Set when the intro ends. It turns on form navigation in update and the flag's settling bounce
    * in tick.
    */
   private boolean menuActive;
   /**
    * Recomputed in every paint. update uses the last painted value to place the remember-checkbox
    * hit box.
    */
   private int menuX;
   /**
    * Highlighted row in the state 3 server list. Keys wrap it around the list, while taps clamp it
    * into range.
    */
   int serverIndex;
   /**
    * Grows by scrollStep + 1 on each descent tick. Half of it is added to flagY and scrollY, which
    * makes the fall accelerate.
    */
   private int scrollSpeed;
   /**
    * animTick cycles through 0..29. On even game ticks bobOffset drops by 1 while animTick is 15
    * or less and rises by 1 otherwise, so the flag sways back and forth.
    */
   private int bobOffset;
   private int animTick;
   /**
    * Once set, neither flag is cleared by the code here. They hide the flag and wheel sprites and
    * stop trail particles for their side.
    */
   private boolean leftDone;
   private boolean rightDone;
   /**
    * After the intro ends, exitTimer counts up to 20 ticks. tick then fires a single burst of
    * effects and clears exitPending.
    */
   private boolean exitPending;
   /**
    * Recomputed at the start of every tick: 15 while confirmed, 0 otherwise. It is added to most
    * of the intro's movements.
    */
   private int scrollStep;
   private int exitTimer;
   String text = "";
   /**
    * Vertical camera position, rising from -1500 toward 0 and clamped at 0. paint translates by
    * -scrollY, so at the start a world y of -1450 (birdY[1]) shows 50 px below the top of the
    * screen.
    */
   private int scrollY = -1500;
   /**
    * After the intro the flag falls with a gravity of 3 per tick. Each time it passes maxY it
    * rebounds at -bounceDamp, and bounceDamp then drops by 4, giving rebounds of 17, 13, 9, 5 and
    * 1. After that the rebound is zero or downward, so the clamp holds the flag at maxY.
    */
   private int slideVelocity = 0;
   private int bounceDamp = 17;
   /**
    * Base y of the four sky layers. paint draws each one 1500 px higher, and the descent shifts
    * them up.
    */
   private int[] cloudY = new int[]{40, 70, 90, 160};
   /**
    * All four speeds are negative, so the layers drift left. tick doubles the speed of the
    * even-indexed layers.
    */
   private int[] cloudSpeed = new int[]{-5, -3, -4, -3};
   private int[] birdX;
   private int[] birdY;
   private int[] treeX;
   private int[] bushX;
   private int[] rockX;
   private boolean showHint;
   private int[] layerX;
   private int[] layerSpeed;
   // 0: graphics setup, 1: sound setup, 2: login form, 3: server list
   public byte state;
   /**
    * True while the intro plays in states 2 and 3. When it is false, paint skips the sky scene and
    * tick runs the form branch.
    */
   public boolean active;
   private int horizonY;
   private int playerX;
   private int playerY;
   private int flagX;
   private int flagY;
   private int panelWidth;
   private int panelOffset;
   public MenuPanel leftPanel;
   public MenuPanel rightPanel;
   private int maxY;
   /**
    * 0 is the username field, 1 the password field, 2 the remember option. updateFocus turns this
    * index into panel focus and soft-key commands.
    */
   int selected;
   MenuItem2 loginItem;
   MenuItem2 menuItem;
   private MenuItem2 rememberItem;

   /**
    * Builds the scene arrays from the screen size, then restores sound, graphics and remember
    * settings and the saved field texts. It ends either in state 0 with a confirm command or, when
    * setup was completed before, in state 2.
    */
   public LoginScreen() {
      this.birdX = new int[]{GameCanvas.screenWidth + 15, GameCanvas.screenWidth + 15};
      this.birdY = new int[2];
      this.treeX = new int[]{-50, 0, 30, GameCanvas.screenWidth / 2, GameCanvas.screenWidth - 10, GameCanvas.screenWidth + 20, 100};
      this.bushX = new int[]{GameCanvas.screenWidth / 2 - 20, 50, GameCanvas.screenWidth / 2 + 40, 100, GameCanvas.screenWidth - 40,
            GameCanvas.screenWidth - 10, 100};
      this.rockX = new int[]{GameCanvas.screenWidth - 80, GameCanvas.screenWidth / 2, GameCanvas.screenWidth / 2 - 50, 30};
      this.showHint = true;
      this.layerX = new int[]{GameCanvas.screenWidth, GameCanvas.screenWidth + 100, GameCanvas.screenWidth - 10, GameCanvas.screenWidth + 50};
      this.layerSpeed = new int[4];
      // A stored value of zero or less falls back to 50.
      soundVolume = GameUtil.loadFirstByte("sound");
      if (soundVolume <= 0) {
         soundVolume = 50;
         SoundManager.setVolume(0);
      }

      SoundManager.setVolume(soundVolume);
      this.state = 0;
      this.active = true;
      logoImage = GameScreen.logoImage;
      if (GameScreen.particles == null) {
         GameScreen.particles = new EffectList();
      }

      // Seeds the particle list and a fresh effects vector with entries at -100,-100, off screen.
      GameScreen.particles.addEffect(-100, -100, (byte) 19);
      GameScreen.effects = new Vector<>();
      new Effect(-100, -100, (byte) 0);
      // Elsewhere in this class a missing record reads as -1, so -1 is treated as mode 0 here.
      GameScreen.screenMode = (byte) GameUtil.loadFirstByte("graphic");
      if (GameScreen.screenMode == -1) {
         GameScreen.screenMode = 0;
      }

      // Enabled only when the stored "drawRGB" byte is exactly 0.
      CraterEffect.enabled = GameUtil.loadFirstByte("drawRGB") == 0;
      // Narrow screens (< 200 px) use the full height; others leave room for the bottom bar.
      // Example: screenHeight 320, bar 20, screenWidth 240 gives 320 - 20 - 125 = 175.
      this.horizonY = GameCanvas.screenWidth < 200 ? GameCanvas.screenHeight : GameCanvas.screenHeight - BaseScreen.barHeight;
      this.horizonY -= 125;
      this.playerX = -100;
      this.playerY = this.scrollY + 60;
      this.flagX = -100;
      this.flagY = this.scrollY + 180;
      this.birdY[0] = this.scrollY + 141;
      this.birdY[1] = -1450;
      MapObjectManager.mapHeight = GameCanvas.screenHeight;
      // panelWidth is kept in 70..99 and forced to 70 below 200 px width. With screenWidth 240 it
      // becomes 99; with screenWidth 176 it becomes 70.
      this.panelWidth = GameCanvas.screenWidth - 30;
      if (this.panelWidth < 70) {
         this.panelWidth = 70;
      }

      if (this.panelWidth > 99) {
         this.panelWidth = 99;
      }

      if (GameCanvas.screenWidth < 200) {
         this.panelWidth = 70;
      }

      // Example: screenWidth 240 and panelWidth 99 give (141 >> 1) + 29 = 99. layoutPanels then puts the
      // panels 99 px beyond each screen edge.
      this.panelOffset = ((GameCanvas.screenWidth - this.panelWidth) >> 1) + 29;
      // leftPanel is the username field: paint labels it with usernameLabel and startGame
      // lowercases its text. rightPanel is the password field. The y values set here are
      // overwritten by paint on every frame.
      this.leftPanel = new MenuPanel();
      this.leftPanel.y = GameCanvas.halfHeight - BaseScreen.lineHeight - 9;
      this.leftPanel.width = this.panelWidth;
      this.leftPanel.height = BaseScreen.lineHeight + 2;
      this.leftPanel.focused = true;
      this.leftPanel.editable = true;
      this.leftPanel.setInputType(3);
      this.rightPanel = new MenuPanel();
      this.rightPanel.y = GameCanvas.halfHeight - 4;
      this.rightPanel.width = this.panelWidth;
      this.rightPanel.height = BaseScreen.lineHeight + 2;
      this.rightPanel.focused = false;
      this.rightPanel.editable = true;
      this.rightPanel.setInputType(2);
      // Field texts are restored from the saved "caroun" and "caropass" strings.
      this.leftPanel.setText(GameUtil.loadString("caroun"));
      this.rightPanel.setText(GameUtil.loadString("caropass"));
      rememberFlag = GameUtil.loadFirstByte("remember");
      if (rememberFlag == -1) {
         rememberFlag = 0;
      }

      // Both panels start off screen until paint moves them into place.
      this.layoutPanels();
      // The intro ends once flagY passes maxY + 10. With horizonY 175 on a wide screen, maxY is
      // 135 and the end comes when flagY exceeds 145.
      this.maxY = GameCanvas.screenWidth < 200 ? this.leftPanel.y : this.horizonY;
      this.maxY -= 40;
      this.selected = 0;
      this.loginItem = new MenuItem2(Strings.loginLabel(), new LoginAction(this));
      this.menuItem = new MenuItem2("Menu", new MenuAction(this));
      this.rememberItem = new MenuItem2(Strings.rememberLabel(), new RememberAction(this));
      if (rememberFlag == 1) {
         this.rememberItem.label = Strings.rememberedLabel();
      }

      // In state 0 the center key runs ShowGraphicCommand.
      this.centerCommand = new MenuItem2(Strings.confirmLabel(), new ShowGraphicCommand(this));
      // A "cfgDone" byte of 1 skips the graphics and sound steps. The sound byte is re-read and
      // applied, and the screen goes to state 2 with only a right command set.
      int value = GameUtil.loadFirstByte("cfgDone");
      if (value == 1) {
         value = GameUtil.loadFirstByte("sound");
         if (value >= 0) {
            soundVolume = value;
         }

         if (GameScreen.screenMode != 2 && GameScreen.gameSession != null) {
            GameScreen.gameSession.refresh();
         }

         // The sound is restarted only when the volume is positive. SoundManager gets the volume
         // either way.
         if (soundVolume > 0) {
            TerrainMidlet.stopSound();
            TerrainMidlet.updateVolume(soundVolume);
            TerrainMidlet.startSound();
         }

         SoundManager.setVolume(soundVolume);
         this.state = 2;
         this.active = true;
         this.centerCommand = null;
         this.leftCommand = null;
         this.rightCommand = new MenuItem2(Strings.configDoneLabel(), new ConfigDoneAction(this));
         BaseScreen.resetKeys();
      }
   }

   /**
    * Maps `selected` to panel focus and commands. The right key takes the focused panel's own
    * command and the center key logs in; on the remember row the center key toggles it instead.
    * Values other than 0..2 leave everything unchanged.
    */
   private void updateFocus() {
      if (this.selected == 0) {
         this.leftPanel.focused = true;
         this.rightPanel.focused = false;
         this.rightCommand = this.leftPanel.command;
         this.centerCommand = this.loginItem;
      }

      if (this.selected == 1) {
         this.leftPanel.focused = false;
         this.rightPanel.focused = true;
         this.rightCommand = this.rightPanel.command;
         this.centerCommand = this.loginItem;
      }

      if (this.selected == 2) {
         this.leftPanel.focused = false;
         this.rightPanel.focused = false;
         this.rightCommand = null;
         this.centerCommand = this.rememberItem;
      }
   }

   /**
    * Puts the username panel panelOffset px past the left edge and the password panel the same
    * distance past the right edge. paint later moves both into place.
    */
   private void layoutPanels() {
      this.leftPanel.x = -this.panelOffset;
      this.rightPanel.x = GameCanvas.screenWidth + this.panelOffset;
   }

   /**
    * Opens the connection first, then sends the partner id, the agent text and the client info,
    * and only then shows the waiting dialog.
    */
   public static void connect() {
      ServerConnection.getInstance().connect(TerrainMidlet.serverHost, TerrainMidlet.serverPort);
      ChatManager.getInstance().setPartnerId(TerrainMidlet.partnerId);
      ChatManager.getInstance().setAgent(agentText);
      ChatManager.getInstance().sendClientInfo();
      GameCanvas.sendDialogWaiting(Strings.connectingText());
   }

   @Override
   public final void show() {
      TerrainMidlet.onLoginScreen();
      this.layoutPanels();
      super.show();
   }

   @Override
   public final void onKeyPressed(int key) {
      if (GameCanvas.inputSystem == null) {
         if (this.selected == 0) {
            this.leftPanel.keyPressed(key);
         } else {
            this.rightPanel.keyPressed(key);
         }
      }
   }

   @Override
   public final void update() {
      if (this.state != 0) {
         if (this.state != 1) {
            if (this.state != 2) {
               // The server list reacts only once PathWalker.mapTitles exists. Key 8 moves down
               // and key 2 moves up, both wrapping; with 3 titles, index 2 plus one becomes 0.
               if (this.state == 3 && PathWalker.mapTitles != null) {
                  if (GameCanvas.inputKey[8]) {
                     BaseScreen.resetKeys();
                     ++this.serverIndex;
                     if (this.serverIndex > PathWalker.mapTitles.length - 1) {
                        this.serverIndex = 0;
                     }
                  } else if (GameCanvas.inputKey[2]) {
                     BaseScreen.resetKeys();
                     --this.serverIndex;
                     if (this.serverIndex < 0) {
                        this.serverIndex = PathWalker.mapTitles.length - 1;
                     }
                  }

                  // A touch counts as a tap only if the finger moved less than 10 px between press
                  // and release.
                  if (GameCanvas.onClick) {
                     int distance = Math.abs(GameCanvas.pressY - GameCanvas.yTouch);
                     if (distance < 10) {
                        // Rows are 20 px apart starting at half height, and division truncates
                        // toward zero. With screenHeight 320, a tap at y 205 gives (205 - 160) / 20 = 2,
                        // and a tap up to 19 px above the centre still gives row 0. The unclamped
                        // row is compared with the current selection before it is clamped into
                        // range.
                        int row = (GameCanvas.yTouch - GameCanvas.screenHeight / 2) / 20;
                        // Tapping the row that is already highlighted runs the center command,
                        // which makes it a second-tap confirm.
                        if (row == this.serverIndex && this.centerCommand != null) {
                           this.centerCommand.action.run();
                        }

                        this.serverIndex = row;
                        if (this.serverIndex < 0) {
                           this.serverIndex = 0;
                        }

                        if (this.serverIndex > PathWalker.mapTitles.length - 1) {
                           this.serverIndex = PathWalker.mapTitles.length - 1;
                        }
                     }
                  }
               }
            } else {
               // Form navigation waits until tick sets menuActive at the end of the intro.
               if (this.menuActive) {
                  // Key 2 moves the selection up and wraps from 0 to 2; key 8 below moves it down
                  // and wraps from 2 to 0.
                  if (GameCanvas.inputKey[2]) {
                     --this.selected;
                     if (this.selected < 0) {
                        this.selected = 2;
                     }

                     this.updateFocus();
                     BaseScreen.resetKeys();
                  }

                  if (GameCanvas.inputKey[8]) {
                     ++this.selected;
                     if (this.selected > 2) {
                        this.selected = 0;
                     }

                     BaseScreen.resetKeys();
                     this.updateFocus();
                  }

                  if (GameCanvas.onClick) {
                     // The 30x30 hit box uses the same narrow-screen offset as the drawn checkbox.
                     if (GameCanvas.checkClick(this.menuX + 140 - (GameCanvas.screenWidth < 200 ? 30 : 0), this.rightPanel.y + 28, 30, 30)) {
                        this.toggleRemember();
                     }

                     // The first tap on a field selects it, and a second tap opens its text input.
                     if (GameCanvas.checkClick(this.leftPanel.x, this.leftPanel.y, this.leftPanel.width,
                           this.leftPanel.height)) {
                        if (this.selected == 0) {
                           this.leftPanel.openInput();
                        } else {
                           this.selected = 0;
                        }

                        this.updateFocus();
                     }

                     if (GameCanvas.checkClick(this.rightPanel.x, this.rightPanel.y, this.rightPanel.width,
                           this.rightPanel.height)) {
                        if (this.selected == 1) {
                           this.rightPanel.openInput();
                        } else {
                           this.selected = 1;
                        }

                        this.updateFocus();
                     }
                  }
               }

               // During the intro, key 13 sets confirmed so that tick fast-forwards the animation.
               if (this.active) {
                  if (GameCanvas.inputKey[13]) {
                     this.confirmed = true;
                     BaseScreen.resetKeys();
                  }
               } else if (this.confirmed) {
                  return;
               }
            }
         } else {
            // State 1: key 4 lowers the volume by 10 and key 6 raises it by 10. The change is
            // applied live by other code, not here.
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
         }
      } else {
         // screenMode cycles through 0..2 and indexes OptionsScreen.graphicNames in paint. The two 50x50
         // tap boxes beside the centre stand in for keys 4 and 6.
         if (GameCanvas.inputKey[4]) {
            ++GameScreen.screenMode;
            if (GameScreen.screenMode > 2) {
               GameScreen.screenMode = 0;
            }

            BaseScreen.resetKeys();
         }

         if (GameCanvas.inputKey[6]) {
            --GameScreen.screenMode;
            if (GameScreen.screenMode < 0) {
               GameScreen.screenMode = 2;
            }

            BaseScreen.resetKeys();
         }

         if (GameCanvas.onClick) {
            if (GameCanvas.checkClick(GameCanvas.halfWidth - 50, GameCanvas.halfHeight - 25, 50, 50)) {
               GameCanvas.inputKey[4] = true;
            }

            if (GameCanvas.checkClick(GameCanvas.halfWidth, GameCanvas.halfHeight - 25, 50, 50)) {
               GameCanvas.inputKey[6] = true;
            }
         }
      }

      // Soft-key handling in BaseScreen runs after the state-specific input.
      super.update();
   }

   @Override
   public final void paint(Graphics g) {
      // The menu block is 152 px wide on screens up to 184 px and 184 px otherwise. With screenWidth
      // 240, menuX = 120 - 92 = 28 and the panels start at x 98.
      int menuWidth = 184 >= GameCanvas.screenWidth ? 152 : 184;
      this.menuX = GameCanvas.screenWidth / 2 - menuWidth / 2;
      // Panel positions are recomputed on every frame from menuX and horizonY. With horizonY 175
      // the username field sits at y 200 and the password field at 225, or at 235 on touch
      // screens.
      this.leftPanel.x = this.menuX + 70;
      this.leftPanel.y = this.horizonY + 25;
      this.rightPanel.x = this.leftPanel.x;
      this.rightPanel.y = this.horizonY + 50;
      if (GameCanvas.isTouch) {
         this.rightPanel.y = this.horizonY + 60;
      }

      // Records the translation so it can be undone before super.paint draws the soft keys in
      // screen coordinates.
      int translateY = 0;
      if (this.state == 0) {
         Background.draw(g);
         BaseScreen.drawHeader(g);
         int centerY = GameCanvas.halfHeight;
         Fonts.titleFont.drawString(g, Strings.graphicTitle(), GameCanvas.halfWidth, centerY - 38, Fonts.CENTER);
         Fonts.titleFont.drawString(g, OptionsScreen.graphicNames[GameScreen.screenMode], GameCanvas.halfWidth, centerY - 20, Fonts.CENTER);
         // Arrows 30 px either side of the centre mark the two tap zones. gameTick % 3 nudges each
         // one by 0..2 px toward the centre.
         g.drawRegion(BattleLobby.iconImages[3], 0, 0, 13, 11, 4, GameCanvas.halfWidth - 30 + GameCanvas.gameTick % 3,
               centerY - 11, 3);
         g.drawRegion(BattleLobby.iconImages[3], 0, 0, 13, 11, 7, GameCanvas.halfWidth + 30 - GameCanvas.gameTick % 3,
               centerY - 11, 3);
      } else {
         if (this.state == 1) {
            Background.draw(g);
            BaseScreen.drawHeader(g);
            int centerY = GameCanvas.halfHeight;
            Fonts.titleFont.drawString(g, Strings.soundTitle(), GameCanvas.halfWidth, centerY - 38, Fonts.CENTER);
            Fonts.titleFont.drawString(g, soundVolume + "%", GameCanvas.halfWidth, centerY - 20, Fonts.CENTER);
            g.drawRegion(GameScreen.buttonIcons[3], 0, 0, 13, 11, 4, GameCanvas.halfWidth - 30 + GameCanvas.gameTick % 3,
                  centerY - 11, 3);
            g.drawRegion(GameScreen.buttonIcons[3], 0, 0, 13, 11, 7, GameCanvas.halfWidth + 30 - GameCanvas.gameTick % 3,
                  centerY - 11, 3);
            // The icon is drawn only on screens wider than 200 px.
            if (GameCanvas.screenWidth > 200) {
               g.drawImage(bpaIcon, GameCanvas.halfWidth, 10, 3);
            }
         } else if (this.state == 2 || this.state == 3) {
            // Shifts the drawing origin by -scrollY, so world objects near y -1500 show first and
            // the view pans down as scrollY rises to 0.
            translateY = this.scrollY;
            g.translate(0, -translateY);
            if (this.active) {
               g.setColor(6606845);
               g.fillRect(0, this.scrollY, GameCanvas.screenWidth, GameCanvas.screenHeight);
               g.setColor(7612928);

               for (int i = 0; i < 4; ++i) {
                  g.drawImage(Background2.images[i % 2], this.layerX[i], this.cloudY[i] - 1500, 0);
               }

               // Trees stand at y -1200 to -480 in steps of 120. Each is drawn, and pushed right,
               // only while inside a window from 50 px above the view to its bottom edge. With
               // scrollY -1500 and screenHeight 320, that window is -1550..-1180, which holds only
               // the tree at -1200.
               for (int i = 0; i < 7; ++i) {
                  int y = i * 120 - 1200;
                  if (y >= this.scrollY - 50 && y <= this.scrollY + GameCanvas.screenHeight) {
                     g.drawImage(Background2.images[0], this.treeX[i], y, 0);
                     this.treeX[i] += this.scrollStep + 1;
                  }
               }

               // Bushes stand at y -1100 to 100 in steps of 200, shifted left by 90 - 4i. They
               // move only on even ticks, so they drift slower than the trees.
               for (int i = 0; i < 7; ++i) {
                  int y = i * 200 - 1100;
                  if (y >= this.scrollY - 50 && y <= this.scrollY + GameCanvas.screenHeight) {
                     g.drawImage(Background2.images[1], this.bushX[i] + (i << 2) - 90, y, 0);
                     if (GameCanvas.gameTick % 2 == 0) {
                        this.bushX[i] += this.scrollStep + 1;
                     }
                  }
               }

               for (int i = 0; i < 4; ++i) {
                  int y = i * 300 - 700;
                  if (y >= this.scrollY - 50 && y <= this.scrollY + GameCanvas.screenHeight) {
                     g.drawImage(Background.rockImage, this.rockX[i] - 50, y, 0);
                  }
               }

               // Draws two lines from points 5 px either side of the player, 48 px below its
               // anchor, meeting at endX, endY.
               g.drawLine(this.playerX - 5, this.playerY + 48, this.endX, this.endY);
               g.drawLine(this.playerX + 5, this.playerY + 48, this.endX, this.endY);
               g.drawImage(playerImage, this.playerX, this.playerY, 3);
               if (!this.leftDone) {
                  g.drawImage(Background.flagImage, this.flagX, this.flagY - 39, 17);
                  g.drawRegion(wheelImage, 0, 0, 15, 15, 2, this.birdX[0], this.birdY[0], 0);
               }

               if (!this.rightDone) {
                  g.drawRegion(wheelImage, 0, 0, 15, 15, 2, this.birdX[1], this.birdY[1], 0);
               }
            }

            // The form layer is drawn in both states 2 and 3 whether or not the intro is still
            // playing.
            Background.draw(g);
            Background2.draw(g);
            Background.drawFront(g);
            Fonts.smallFont.drawString(g, "2.4.2", GameCanvas.screenWidth - 2, 2, Fonts.RIGHT);
            // Narrow screens get a 3-column panel. Touch screens get a 120 px panel to fit the
            // lower password field.
            int columns = GameCanvas.screenWidth < 200 ? 3 : 4;
            int panelHeight = GameCanvas.isTouch ? 120 : 100;
            BaseScreen.drawPanel(g, this.horizonY, columns, panelHeight, "");
            g.drawImage(logoImage, this.flagX, this.flagY, 3);
            g.drawImage(GameScreen.logoImage2, GameCanvas.screenWidth / 2 + 50, this.leftPanel.y - 50, 3);
            if (this.showHint) {
               g.drawImage(Background.hintImage, GameCanvas.screenWidth / 2 + 20, this.leftPanel.y - 95, 0);
               g.drawImage(Background.hintImage, GameCanvas.screenWidth / 2 + 25, this.leftPanel.y - 70, 0);
               g.drawImage(Background.hintImage, GameCanvas.screenWidth / 2 + 17, this.leftPanel.y - 63, 0);
            }

            int rows = ((GameCanvas.screenHeight - this.horizonY) - GameCanvas.screenHeight - BaseScreen.barHeight) / 21;

            for (int i = 0; i < rows + 1; ++i) {
               g.drawImage(Background.columnImage, this.leftPanel.x + 65, this.horizonY + GameCanvas.screenHeight + i * 21, 0);
            }

            GameScreen.particles.drawEffects(g);

            for (int i = 0; i < GameScreen.effects.size(); ++i) {
               ((Effect) GameScreen.effects.elementAt(i)).draw(g);
            }

            Fonts.titleFont.drawString(g, Strings.usernameLabel() + ":", this.leftPanel.x - 59, this.leftPanel.y + 4, Fonts.LEFT);
            this.leftPanel.paint(g);
            // Restores a full-screen clip before the password label is drawn.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            Fonts.titleFont.drawString(g, Strings.passwordLabel() + ":", this.rightPanel.x - 59, this.rightPanel.y + 4, Fonts.LEFT);
            // The remember label and checkbox move 30 px left on narrow screens and 10 px up
            // without touch. update's hit box at menuX + 140 - offsetX follows the same shift.
            int offsetX = GameCanvas.screenWidth < 200 ? 30 : 0;
            int offsetY = GameCanvas.isTouch ? 0 : 10;
            Fonts.titleFont.drawString(g, Strings.rememberLabel(), this.menuX + 120 - offsetX, this.rightPanel.y + 35 - offsetY, Fonts.LEFT);
            // The checkbox frame is 18x16. rememberFlag 0 takes source y 0 and rememberFlag 1
            // takes source y 16.
            g.drawRegion(rememberIcon, 0, rememberFlag * 16, 18, 16, 0, this.menuX + 120 - offsetX + 30,
                  this.rightPanel.y + 35 - offsetY, 0);
            this.rightPanel.paint(g);
            if (showProgress) {
               GameCanvas.dialogSystem.setMessage(Strings.loadingText() + " " + progress + "%", null, null, null);
            }

            // Server list overlay. Rows are 20 px apart from half height, and the highlight uses
            // the same spacing as update's tap rows. With 3 titles and screenHeight 320, the title
            // sits at 160 - 30 - 10 = 120.
            if (this.state == 3) {
               g.translate(0, 0);
               g.setColor(56064);
               g.fillRect(0, GameCanvas.screenHeight / 2 - 3, GameCanvas.screenWidth,
                     PathWalker.mapTitles == null ? BaseScreen.lineHeight : BaseScreen.lineHeight * PathWalker.mapTitles.length);
               g.setColor(16767817);
               g.fillRect(0, GameCanvas.screenHeight / 2 + this.serverIndex * 20 - 3, GameCanvas.screenWidth, BaseScreen.lineHeight);
               if (PathWalker.mapTitles != null) {
                  Fonts.titleFont.drawString(g, "Ch\u1ecdn m\u00e1y ch\u1ee7", GameCanvas.screenWidth / 2,
                        GameCanvas.screenHeight / 2 - 20 * PathWalker.mapTitles.length / 2 - 10, Fonts.CENTER_OUTLINE);

                  for (int i = 0; i < PathWalker.mapTitles.length; ++i) {
                     Fonts.itemFont.drawString(g, PathWalker.mapTitles[i], GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 20 * i, Fonts.CENTER_OUTLINE);
                  }
               } else {
                  Fonts.titleFont.drawString(g, "Ch\u1ecdn m\u00e1y ch\u1ee7", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 20, Fonts.CENTER_OUTLINE);
                  Fonts.itemFont.drawString(g, "<Ch\u01b0a c\u00f3 th\u00f4ng tin>", GameCanvas.screenWidth / 2,
                        GameCanvas.screenHeight / 2, Fonts.CENTER_OUTLINE);
               }
            }
         }
      }

      // Undoes the scroll translation so super.paint draws in screen coordinates.
      if (translateY != 0) {
         g.translate(0, translateY);
      }

      super.paint(g);
   }

   @Override
   public final void tick() {
      if (this.scrollY > 0) {
         this.scrollY = 0;
      }

      if (this.confirmed) {
         this.scrollStep = 15;
      } else {
         this.scrollStep = 0;
      }

      if (this.state != 0 && this.state != 1) {
         if (this.state == 2 || this.state == 3) {
            if (this.active) {
               for (int i = 0; i < 4; ++i) {
                  // Even-indexed layers move at twice their speed and odd ones at their base
                  // speed; scrollStep adds extra leftward drift. A layer that has fully left the
                  // screen re-enters at screenWidth + 50.
                  this.layerX[i] += this.cloudSpeed[i] * (2 - (i % 2)) - this.scrollStep;
                  this.cloudY[i] += this.layerSpeed[i] * (2 - (i % 2));
                  // A layer that has moved past the left edge by its own image width jumps back to
                  // screenWidth + 50.
                  if (this.layerX[i] + Background2.images[i % 2].getWidth() < 0) {
                     this.layerX[i] = GameCanvas.screenWidth + 50;
                  }
               }

               // The player moves right 2 px per tick, or 17 when confirmed. Once it reaches
               // screenWidth/2 - 10, the first wheel flies left at 10 (or 25) px per tick and
               // leaves trail particles until leftDone is set.
               this.playerX += this.scrollStep + 2;
               if (this.playerX >= GameCanvas.screenWidth / 2 - 10) {
                  this.birdX[0] -= this.scrollStep + 10;
                  if (!this.leftDone) {
                     GameScreen.particles.addEffect(this.birdX[0] + 20, this.birdY[0] + 5, (byte) 19);
                  }
               }

               // The second wheel starts once the player passes a third of the screen width and
               // stops moving at x -15 or less. It leaves trail particles only at normal speed.
               if (this.birdX[1] > -15 && this.playerX > GameCanvas.screenWidth / 3) {
                  this.birdX[1] -= this.scrollStep + 12;
                  if (!this.rightDone && this.scrollStep == 0) {
                     GameScreen.particles.addEffect(this.birdX[1] + 20, this.birdY[1] + 5, (byte) 19);
                  }
               }

               // Until the first wheel hits, the flag follows the player plus the sway offset, and
               // the lines' end point hangs 40 px above the flag.
               if (!this.leftDone) {
                  this.flagX = this.playerX + this.bobOffset;
                  this.endX = this.flagX - 1;
                  this.endY = this.flagY - 40;
                  if (++this.animTick == 30) {
                     this.animTick = 0;
                  }

                  if (GameCanvas.gameTick % 2 == 0) {
                     this.bobOffset = this.animTick <= 15 ? this.bobOffset - 1 : this.bobOffset + 1;
                  }
               }

               // The second wheel hits once it is on screen and within 80 px ahead of the player.
               // The hit sets rightDone, adds an effect, and adds six particles when not
               // fast-forwarding; randomInt(i + 1) widens the horizontal spread with each
               // particle.
               if (this.birdX[1] <= GameCanvas.screenWidth && this.playerX >= 0 && this.birdX[1] <= this.playerX + 80
                     && !this.rightDone) {
                  this.rightDone = true;
                  new Effect(this.playerX + 80, this.playerY, (byte) 0);
                  if (this.scrollStep == 0) {
                     for (int i = 0; i < 6; ++i) {
                        int dx = GameUtil.randomInt(i + 1);
                        int dy = GameUtil.randomRange(-8, -5);
                        GameScreen.particles.addSpecialEffect(this.playerX + 80, this.playerY, dx, dy, (byte) 3);
                     }
                  }
               }

               // This whole block runs on every tick from the moment the first wheel is on screen
               // and at or left of playerX - 12. The first such tick sets leftDone and adds a
               // burst; the later ticks drive the descent.
               if (this.birdX[0] <= GameCanvas.screenWidth && this.playerX >= 0 && this.birdX[0] <= this.playerX - 12) {
                  if (!this.leftDone) {
                     this.leftDone = true;
                     new Effect(this.endX, this.endY, (byte) 0);
                     if (this.scrollStep == 0) {
                        for (int i = 0; i < 6; ++i) {
                           int dx = GameUtil.randomInt(i + 1);
                           int dy = GameUtil.randomRange(-8, -5);
                           GameScreen.particles.addSpecialEffect(this.endX, this.endY, dx, dy, (byte) 3);
                        }
                     }
                  }

                  if (this.leftDone) {
                     // The flag drifts left 2 px per tick, or 7 when confirmed (15 / 3 + 2), and
                     // stops at screenWidth/2 - 10.
                     this.flagX -= this.scrollStep / 3 + 2;
                  }

                  if (this.flagX <= GameCanvas.screenWidth / 2 - 10) {
                     this.flagX = GameCanvas.screenWidth / 2 - 10;
                  }

                  // Normally scrollSpeed grows by 1 per tick, so after 4 ticks it is 4 and flagY
                  // falls 2 px on that tick.
                  this.scrollSpeed += this.scrollStep + 1;
                  this.flagY += this.scrollSpeed / 2 + this.scrollStep;

                  for (int i = 0; i < this.cloudY.length; ++i) {
                     this.cloudY[i] -= this.scrollStep + 2;
                  }

                  // The camera holds still while any Effect is pending, unless the intro is being
                  // fast-forwarded.
                  if (GameScreen.effects.size() == 0 || this.scrollStep != 0) {
                     this.scrollY += this.scrollSpeed / 2 + 2 + this.scrollStep;
                  }

                  if (this.scrollY > 0) {
                     this.scrollY = 0;
                  }

                  this.endX = this.playerX + this.bobOffset - 1;
                  // The intro ends: the flag is clamped to maxY + 10, the form takes over and the
                  // soft keys are set. The bounce branch then starts above gravity: 3 is added,
                  // the flag passes maxY, and it rebounds at -17.
                  if (this.flagY > this.maxY + 10) {
                     this.flagY = this.maxY + 10;
                     this.active = false;
                     this.menuActive = true;
                     this.confirmed = false;
                     this.exitPending = true;
                     this.scrollY = 0;
                     this.rightCommand = this.leftPanel.command;
                     this.leftCommand = this.menuItem;
                     this.centerCommand = this.loginItem;
                  }
               }
            } else {
               // Twenty ticks after the intro ends, one burst fires beside the logo and the hint
               // images disappear.
               if (this.exitPending) {
                  ++this.exitTimer;
                  if (this.exitTimer == 20) {
                     this.exitTimer = 0;
                     this.exitPending = false;
                     GameScreen.particles.addEffectAt(GameCanvas.screenWidth, 0, GameCanvas.screenWidth / 2 + 45,
                           this.leftPanel.y - 50, 0);
                     if (!this.confirmed) {
                        new Effect(GameCanvas.screenWidth / 2 + 40, this.leftPanel.y - 80, (byte) 0);
                        new Effect(GameCanvas.screenWidth / 2 + 40, this.leftPanel.y - 50, (byte) 0);
                        new Effect(GameCanvas.screenWidth / 2 + 40, this.leftPanel.y - 20, (byte) 0);
                     }

                     for (int i = 0; i < 6; ++i) {
                        GameScreen.particles.addSpecialEffect(GameCanvas.screenWidth / 2 + 40, this.leftPanel.y - 50,
                              GameUtil.randomInt(i + 1), GameUtil.randomRange(-8, -5), (byte) 3);
                     }

                     // Mirrors the previous spray to the left by using negative horizontal speeds.
                     for (int i = 0; i < 6; ++i) {
                        GameScreen.particles.addSpecialEffect(GameCanvas.screenWidth / 2 + 40, this.leftPanel.y - 50,
                              -GameUtil.randomInt(i + 1), GameUtil.randomRange(-8, -5), (byte) 2);
                     }

                     this.showHint = false;
                  }
               }

               if (this.menuActive) {
                  this.slideVelocity += 3;
                  this.flagY += this.slideVelocity;
                  if (this.flagY > this.maxY) {
                     this.flagY = this.maxY;
                     this.slideVelocity = -this.bounceDamp;
                     this.bounceDamp -= 4;
                  }
               }

               // Background animation and the panels' own ticks run only after the intro.
               Background2.update();
               Background2.animate();
               this.leftPanel.tick();
               this.rightPanel.tick();
               if (showProgress) {
                  progress += 2;
                  if (progress > maxProgress) {
                     progress = maxProgress;
                  }
               }
            }
         }
      } else {
         Background2.update();
      }

      // Particles and effects advance on every tick in every state, including states 0 and 1.
      GameScreen.particles.updateEffects();

      for (int i = 0; i < GameScreen.effects.size(); ++i) {
         ((Effect) GameScreen.effects.elementAt(i)).update();
      }
   }

   /**
    * Flips the remember setting, swaps the menu label to match and saves the new value. paint
    * reads rememberFlag on the next frame for the checkbox sprite.
    */
   public final void toggleRemember() {
      if (rememberFlag == 0) {
         rememberFlag = 1;
         this.rememberItem.label = Strings.rememberedLabel();
      } else {
         rememberFlag = 0;
         this.rememberItem.label = Strings.rememberLabel();
      }

      GameUtil.saveByte("remember", rememberFlag);
   }

   /**
    * Switches to the form's soft keys. It connects when no connection is open; otherwise it only
    * shows the logging-in dialog. It asks for a partner id while that id is -1, then sends the
    * lowercased username, the password as typed, and the same client literal that paint draws in
    * the corner.
    */
   public final void startGame() {
      this.state = 2;
      this.rightCommand = this.leftPanel.command;
      this.centerCommand = this.loginItem;
      this.leftCommand = this.menuItem;
      if (!ServerConnection.getInstance().connected) {
         connect();
      } else {
         GameCanvas.sendDialogWaiting(Strings.loggingInText());
      }

      if (TerrainMidlet.partnerId == -1) {
         ChatManager.getInstance().requestPartnerId();
      }

      ChatManager.getInstance().login(this.leftPanel.getText().toLowerCase(), this.rightPanel.getText(), "2.4.2");
   }

   static {
      InputStream stream = ResourceLoader.open("/agent.txt");

      try {
         byte[] bytes = new byte[stream.available()];
         stream.read(bytes);
         stream.close();
         agentText = new String(bytes, "UTF-8");
      } catch (Exception ignored) {
         agentText = "";
      }

      try {
         rememberIcon = Image.createImage("/map/remember.png");
         bpaIcon = Image.createImage("/bpa.png");
      } catch (Exception ignored) {
      }

      playerImage = Background.playerImage;
      wheelImage = Bullet.rocketImage;
   }
}
