/*
 * Runs the battle screen of a turn-based game. tick() advances units, projectiles, effects, chat
 * messages and timers each frame; update() turns key and touch input into camera scrolling,
 * aiming, menu and chat actions; paint() draws the world at camera coordinates and then the HUD in
 * screen space. Most state is public static and is read and written by Entities, GameState,
 * EffectManager and other classes. init() must run before tick() or paint(), because it creates
 * battle, commandQueue, effects, particles, projectiles, hud and unitActions, which those methods
 * dereference without null checks. The static helpers change a unit or list and then call
 * notifyRedraw(), which can block the caller on Sync.lock.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.GdxBatch;

public final class GameScreen extends BaseScreen {

	   /**
	    * Loaded by the constructor; paint() draws it in a corner and makes it blink while
	    * GameState.mode is 0.
	    */
	   private static Image cameraIcon;
	   /**
	    * When 2, paint() fills the view with a solid color instead of drawing the map, and init()
	    * resets Background and creates no weather effect.
	    */
	   public static byte screenMode;
	   /**
	    * While set, paint() grows a white circle from the screen center; when the circle has grown
	    * past the screen width, seven effects spawn around circleCenterX/circleCenterY and the
	    * flag clears.
	    */
	   public static boolean circleEffectActive;
	   public static int circleCenterX;
	   public static int circleCenterY;
	   /**
	    * This flag and the smoke, explosion and spark flags below each make paint() spawn randomly
	    * scattered Effects near their X/Y every other frame until the shared effectTimer reaches
	    * that effect's limit.
	    */
	   public static boolean flashActive;
	   public static int flashX;
	   public static int flashY;
	   public static boolean smokeActive;
	   public static int smokeX;
	   public static int smokeY;
	   public static boolean explosionActive;
	   public static int explosionX;
	   public static int explosionY;
	   public static boolean sparkActive;
	   public static int sparkX;
	   public static int sparkY;
	   /**
	    * Refreshed by init() unless screenMode is 2; its mapId picks the weather offset for
	    * background type 10.
	    */
	   public static MapObjectManager gameSession;
	   /**
	    * Created by init() and nulled by releaseResources(); sendAction() does nothing while it is
	    * null.
	    */
	   public static Entities battle;
	   /**
	    * Turn queue that receives actors and items through queueActor() and addItem(); updated
	    * once per tick.
	    */
	   public static GameState unitActions;
	   /**
	    * Its actions list is read as Bullets when confirm is pressed in camera mode; it is painted
	    * after particles and updated each tick.
	    */
	   public static EffectManager commandQueue;
	   public static GameScreen instance;
	   /**
	    * Effects updated and drawn each frame in list order; replaced with a new Vector by init().
	    */
	   public static Vector effects;
	   public static EffectList particles;
	   /**
	    * notifyRedraw() adds 2 to its value; it is ticked every frame and drawn only when
	    * aiEnabled is false.
	    */
	   public static TickCounter2 hud;
	   /**
	    * Raw aim vector stored by setAim(); aimAngle and aimPower are derived from it.
	    */
	   public static int aimX;
	   public static int aimY;
	   /**
	    * Runs the tutorial steps in tick(), lets update() take input even when it is not the local
	    * turn, hides the hud, and makes menu actions apply at once.
	    */
	   public static boolean aiEnabled;
	   /**
	    * Cell in the action grid over the current unit's history slots; the grid has four columns,
	    * so up and down move by 4.
	    */
	   private static int selectedIndex;
	   /**
	    * Index in Entities.actors of the local player's unit; startTurn() compares its mirror
	    * value to decide which side won.
	    */
	   public static byte currentUnit;
	   public static boolean battleStarted;
	   /**
	    * Tutorial step 0 to 3 checked in tick(); set to -1 once a step's dialog is shown so that
	    * dialog opens only once.
	    */
	   public static int endState;
	   /**
	    * Derived in setAim(); paint() uses the angle to place the wind arc and prints both values
	    * under the wind icon.
	    */
	   private static int aimAngle;
	   private static int aimPower;
	   /**
	    * Positions of the on-screen keypad toggle, d-pad arrows and fire button, computed once in
	    * the constructor from the screen and image sizes.
	    */
	   private static int leftButtonX;
	   private static int leftButtonY;
	   private static int moveLeftX;
	   private static int moveLeftY;
	   private static int moveRightX;
	   private static int moveRightY;
	   private static int jumpX;
	   private static int jumpY;
	   private static int downX;
	   private static int downY;
	   private static int fireButtonX;
	   private static int fireButtonY;
	   /**
	    * Cleared by init() and by resetUnitState() for the local unit.
	    */
	   public static boolean pendingFire;
	   private static Image arrowIcon;
	   private static Image menuIcon;
	   /**
	    * PathWalker projectiles updated and drawn each frame; init() replaces the Vector.
	    */
	   public static Vector projectiles = new Vector<>();
	   public static Image[] buttonIcons;
	   public static Image[] messageIcons;
	   public static Image fighterIcon;
	   public static Image modeIcon;
	   public static Image lockIcon2;
	   public static Image lockIcon;
	   public static Image flagIcon;
	   public static Image itemIcon;
	   public static Image logoImage;
	   public static Image quanHamImage;
	   public static Image menuBackground;
	   public static Image statIcon;
	   public static Image trsIcon;
	   public static Image appIcon;
	   private static Image angleIcon;
	   public static TiledImage powerBar;
	   public static Image chatIcon;
	   public static Image transparentImage;
	   public static Image logoImage2;
	   public static Image arrowMenuIcon;
	   private static Image windIcon;
	   private static Image windIcon2;
	   private static Image keypadButton;
	   private static Image keypadButton2;
	   private static Image fireButton1;
	   private static Image fireButton2;
	   private static Image arrowButton;
	   /**
	    * Wraps to 0 after 10000 ticks; paint() uses tickCounter / 2 % 2 to blink the red border,
	    * two ticks on and two ticks off.
	    */
	   public static int tickCounter;
	   /**
	    * When set, paint() covers the view with TiledBackground after the craters and floating
	    * messages, so projectiles and units stay on top.
	    */
	   public static boolean hasOverlay;
	   /**
	    * Non-empty after a win or loss; paint() then shows it with the counter line, and confirm
	    * or a tap calls resumeGame().
	    */
	   public static String statusText;
	   /**
	    * One flag per grid cell; only in BattleLobby.mode 7 does a zero flag block the cell's
	    * action and get passed to the grid renderer.
	    */
	   public static byte[] slotFlags;
	   /**
	    * Set while a bullet that tracks its target is in flight; Bullet sets and clears it.
	    */
	   public static boolean bulletTracking;
	   /**
	    * True while the battle is the offline practice started from the main menu; the battle
	    * start message then carries the practice values.
	    */
	   public static boolean practiceMode;
	   public static TurnBar turnBar;
	   /**
	    * Diameter and radius of the expanding circle; the size grows by 60 and the radius by 30
	    * per frame, so the size stays twice the radius and the circle stays centered.
	    */
	   private int circleSize;
	   private int circleStep;
	   /**
	    * Number shown after the counter label; startTurn() sets it from winnerId.
	    */
	   private int messageValue;
	   /**
	    * While set, tick() moves messageY up one pixel per tick.
	    */
	   private boolean timerActive;
	   /**
	    * init() sets it to 3; showMenu() offers the skill item only while it is above 0. Other
	    * classes reach it through setMenuIndex() and getMenuIndex().
	    */
	   private int menuIndex;
	   private boolean menuOpen;
	   /**
	    * Ticks left for the chat message at the head of messages; when it reaches exactly 0 the
	    * head is dropped and the next message gets a full messageDuration.
	    */
	   private int messageTimer;
	   private SnowEffect weatherEffect;
	   /**
	    * Set when the chat button is tapped; on the next update() with text in the chat box, that
	    * text is sent as if confirm was pressed.
	    */
	   private boolean pendingChat;
	   /**
	    * Counts ticks up to 10; each time it gets there, one hidden FloatingMessage becomes
	    * visible.
	    */
	   private int selectStep;
	   /**
	    * Bounces between -1 and 6 one step per paint and shrinks the wind arc around its center:
	    * at 3 the arc is 24 pixels wide, at 6 only 18.
	    */
	   private int shakeOffset;
	   private boolean shakeDirection;
	   /**
	    * Shared by all four timed effects; each one resets it to 0 when it reaches its limit.
	    */
	   private int effectTimer = 0;
	   public Vector sprites = new Vector<>();
	   /**
	    * Y of the counter line; it starts off screen at -100 and startTurn() moves it to
	    * mid-screen.
	    */
	   private int messageY;
	   /**
	    * Chat lines waiting to be shown; only element 0 is drawn.
	    */
	   private Vector messages;
	   private int messageDuration;
	   /**
	    * Set to the message time left after a chat line is sent; while above 0, further chat text
	    * is discarded instead of sent.
	    */
	   private int pauseTimer;
	   /**
	    * Whether the on-screen d-pad and fire button are shown and take touches; the keypad button
	    * toggles it.
	    */
	   private boolean touchMode;
	   
	   
	   /**
	    * Marks only the first projectile whose layer matches and applies the attack at its tile.
	    * The projectile stays in the list.
	    */
	   public static void explodeProjectile(int index) {
	      for(int i = 0; i < projectiles.size(); ++i) {
	         PathWalker projectile = (PathWalker)projectiles.elementAt(i);
	         if(projectile.layer == index) {
	            projectile.moving = true;
	            MapObjectManager.applyAttack(projectile.tileX, projectile.tileY, (byte)57);
	            break;
	         }
	      }

	      // Runs even when no projectile matched, so the caller still waits for the sync
	      // countdown.
	      notifyRedraw();
	   }
	   
	   
	   /**
	    * Returns seven spawn points as two rows: row 0 holds the x values and row 1 the y values,
	    * so point n is (result[0][n], result[1][n]). For center (100, 200), the first point is
	    * (100, 115) and the second is (130, 130); all lie above or level with the center.
	    */
	   public static int[][] computeSpawnPoints(int centerX, int centerY) {
	      return new int[][]{{centerX, centerX + 30, centerX - 30, centerX, centerX, centerX + 10, centerX - 10}, {centerY - 85, centerY - 70, centerY - 70, centerY - 70, centerY - 35, centerY, centerY}};
	   }
	   
	   
	   /**
	    * Appends the projectile, so it is updated and drawn each frame until removed, then blocks
	    * in notifyRedraw().
	    */
	   public static void addProjectile(PathWalker proj) {
	      projectiles.addElement(proj);
	      notifyRedraw();
	   }
	   
	   
	   /**
	    * Queues the unit for its turn in GameState and then blocks in notifyRedraw().
	    */
	   public static void selectUnit(byte unitIndex) {
	      unitActions.queueActor(unitIndex);
	      notifyRedraw();
	   }
	   
	   
	   /**
	    * Stores the vector and derives the angle and the power. The y value is negated before
	    * atan2, so an upward vector (negative screen y) counts as positive. For (3, -4) the power
	    * is GameUtil.sqrt(25).
	    */
	   public static void setAim(int aimZoneX, int aimZoneY) {
	      aimX = aimZoneX;
	      aimY = aimZoneY;
	      aimAngle = GameUtil.normalizeAngle(GameUtil.atan2(aimZoneX, -aimZoneY));
	      aimPower = GameUtil.sqrt(aimZoneX * aimZoneX + aimZoneY * aimZoneY);
	   }
	   
	   
	   /**
	    * Clears the jumped flag before queueing, so the unit starts its turn able to jump again.
	    */
	   public static void activateUnit(byte unitIndex) {
	      Entities.actors[unitIndex].jumped = false;
	      unitActions.queueActor(unitIndex);
	      notifyRedraw();
	   }
	   
	   
	   /**
	    * An enabled value of exactly 1 hides the unit's icon; any other value shows it.
	    */
	   public static void setUnitEnabled(byte unitIndex, byte enabled) {
	      if(enabled == 1) {
	         Entities.actors[unitIndex].showIcon = false;
	      } else {
	         Entities.actors[unitIndex].showIcon = true;
	      }

	      notifyRedraw();
	   }
	   
	   
	   /**
	    * Shows emotion id over the unit whose turn it is.
	    */
	   public static void showEmotion(byte id) {
	      Actor2 actor = Entities.getCurrent();
	      if(actor != null) {
	         // Spawns an effect of kind 5 with the emotion id, 30 pixels above the unit's
	         // position; nothing happens when no unit is current.
	         new Effect(actor.posX, actor.posY - 30, (byte)5, (byte)-1, id);
	      }
	   }

	   /**
	    * Only sets the flag; nothing here ever clears it.
	    */
	   public static void setUnitVisible(byte unitIndex) {
	      Entities.actors[unitIndex].visible = true;
	      notifyRedraw();
	   }
	   
	   /**
	    * Shows the outcome of a turn or battle: it clears queued chat, stores winnerId for the
	    * counter line, starts the counter line rising from mid-screen and stops the hud. A teamWon
	    * of 0 means waiting, 1 means the local side won, and any other value means it lost.
	    */
	   public final void startTurn(byte teamWon, int winnerId) {
	      messages.removeAllElements();
	      messageValue = winnerId;
	      messageY = GameCanvas.screenHeight / 2;
	      boolean myTeam = true;
	      timerActive = true;
	      hud.stop();
	      int i;
	      if(teamWon == 0) {
	         statusText = Strings.waitText();
	         for(i = 0; i < Entities.actors.length; ++i) {
	            if(Entities.actors[i] != null) {
	               Entities.actors[i].aimLocked = false;
	            }
	         }
	      } else {
	         // When the local unit's slot is empty, neither statusText nor any unit flag is
	         // changed in this branch.
	         if(Entities.actors[currentUnit] != null) {
	            if(teamWon == 1) {
	               statusText = Strings.winText();
	               if(!Entities.actors[currentUnit].mirror) {
	                  myTeam = false;
	               }
	            } else {
	               statusText = Strings.loseText();
	               if(Entities.actors[currentUnit].mirror) {
	                  myTeam = false;
	               }
	            }

	            // myTeam is now the winning team's mirror value (teamWon 1 is the own win). Every
	            // unit stops taking input, and every living unit of the winning team is finished.
	            for(i = 0; i < Entities.actors.length; ++i) {
	               if(Entities.actors[i] != null) {
	                  Entities.actors[i].aimLocked = false;
	                  if(Entities.actors[i].hp > 0L && Entities.actors[i].mirror == myTeam) {
	                     Entities.actors[i].setFinished();
	                  }
	               }
	            }
	         }
	      }
	   }
	   
	   
	   /**
	    * After this call, tick() and paint() dereference these fields without checks, so init()
	    * has to run again before the screen is used.
	    */
	   public static void releaseResources() {
	      if(battle != null) {
	         battle = null;
	      }

	      if(unitActions != null) {
	         unitActions = null;
	      }

	      if(commandQueue != null) {
	         commandQueue = null;
	      }

	      if(effects != null) {
	         effects = null;
	      }

	      if(hud != null) {
	         hud = null;
	      }

	   }
	   
	   
	   /**
	    * Empties the crater list that paint() draws, then asks the VM to collect garbage.
	    */
	   public static void clearEffects() {
	      MapObjectManager.objects.removeAllElements();
	      System.gc();
	   }
	   
	   
	   /**
	    * Adds 2 to hud.value and arms GameCanvas's sync countdown, which notifies Sync.lock 20 ticks
	    * later. While this screen is current, the calling thread then waits on Sync.lock until
	    * that (or resumeGame(), or a unit's update) notifies it. A call from the thread that runs
	    * the ticks while this screen is current would therefore wait for some other thread. An
	    * interrupt ends the wait early with no retry.
	    */
	   public static void notifyRedraw() {
	      hud.value += 2;
	      // Resetting the counter restarts any countdown already running, so back-to-back calls
	      // push the wake-up later.
	      GameCanvas.syncCounter = 0;
	      GameCanvas.syncPending = true;
	      if(GameCanvas.cScreen == instance) {
	         // blocks until the sync countdown or another notify wakes it
	         synchronized(Sync.lock) {
	            try {
	               Sync.lock.wait();
	            } catch (InterruptedException e) {
	            }

	         }
	      }
	   }
	   
	   /**
	    * Either way, pendingFire is cleared only when unitIndex is the local unit, and the caller
	    * then blocks in notifyRedraw(); resetWeapon does not change the result here.
	    */
	   public static void resetUnitState(byte unitIndex, byte resetWeapon) {
	      String name;
	      if(resetWeapon == 1) {
	         if(unitIndex == currentUnit) {
	            pendingFire = false;
	         }
	      } else {
	         name = Entities.actors[unitIndex].nameText;
	         if(unitIndex == currentUnit) {
	            pendingFire = false;
	         }
	      }

	      notifyRedraw();
	   }
	   
	   
	   /**
	    * Empties the actor slots up to actorCount, resets the room's stake and ready flags, then
	    * wakes one thread waiting in notifyRedraw(). Since notify() wakes a single waiter, a second
	    * blocked caller keeps waiting.
	    */
	   public static void resumeGame() {
	      // Stops at actorCount, the same length init() gives the actors array.
	      for(int i = 0; i < Entities.actorCount; ++i) {
	         if(Entities.actors[i] != null) {
	            Entities.actors[i] = null;
	         }
	      }

	      // A stake of 0 is passed back to the lobby before the waiting thread is released.
	      BattleLobby.instance.setStake(0);
	      synchronized(Sync.lock) {
	         Sync.lock.notify();
	      }
	   }
	   
	   @Override
	   public void paint(Graphics g) {
		      // GameState.draw runs first. The world layers below are drawn at world coordinates
		      // offset by cameraX/cameraY, as the solid fill at the camera position shows.
		      GameState.draw(g);
		      
		      // Layer order from back to front: map, weather streaks, craters, floating messages,
		      // overlay, projectiles, units, particles, command queue, liquid, effects,
		      // snowflakes. Moving a layer changes what hides what.
		      if(screenMode != 2) {
		         Background level = MapObjectManager.background;
		         if(level != null) {
		            level.drawMap(g);
		         }
		      } else {
		         g.setColor(6483442);
		         g.fillRect(GameState.cameraX, GameState.cameraY, GameCanvas.screenWidth, GameCanvas.screenHeight);
		      }

		      if(this.weatherEffect != null) {
		         this.weatherEffect.drawStreaks(g);
		      }

		      int i;
		      for(i = 0; i < MapObjectManager.objects.size(); ++i) {
		         CraterEffect crater = (CraterEffect)MapObjectManager.objects.elementAt(i);
		         if(crater != null) {
		            crater.draw(g);
		         }
		      }

		      for(i = 0; i < this.sprites.size(); ++i) {
		         ((FloatingMessage)this.sprites.elementAt(i)).render(g);
		      }

		      if(hasOverlay) {
		         TiledBackground.fillTiled(g, GameState.cameraX, GameState.cameraY, GameCanvas.screenWidth, GameCanvas.screenHeight);
		      }

		      for(i = 0; i < projectiles.size(); ++i) {
		         PathWalker projectile = (PathWalker)projectiles.elementAt(i);
		         // Culls projectiles more than 10 pixels outside the view.
		         if(projectile != null && GameUtil.containsPoint(projectile.tileX, projectile.tileY, GameState.cameraX - 10, GameState.cameraY - 10, GameCanvas.screenWidth + 20, GameCanvas.screenHeight + 20)) {
		            // Projectiles use a 28 by 15 region of the effect sheet. The region starts at
		            // row 0 on ticks divisible by 3 and at row 15 on other ticks, and is anchored
		            // bottom-center at the projectile's tile position.
		            g.drawRegion(Effect.effectSheet, 0, GameCanvas.gameTick % 3 == 0?0:15, 28, 15, 0, projectile.tileX, projectile.tileY, 33);
		         }
		      }

		      for(i = 0; i < Entities.actors.length; ++i) {
		         Actor2 actor = Entities.actors[i];
		         if(actor != null) {
		            actor.render(g);
		         }
		      }

		      particles.drawEffects(g);
		      commandQueue.paint(g);
		      if(MapObjectManager.hasLiquid) {
		         Background.drawLayer(MapObjectManager.liquidType, g);
		      }

		      for(i = 0; i < effects.size(); ++i) {
		         Effect effect = (Effect)effects.elementAt(i);
		         effect.draw(g);
		      }

		      if(this.weatherEffect != null) {
		         this.weatherEffect.drawFlakes(g);
		      }

		      if(circleEffectActive) {
		         g.setColor(16777215);
		         // Because the size is twice circleStep, the circle stays centered: on the third
		         // frame step is 60 and size is 120, spanning 60 pixels either side of the center.
		         int left = GameState.cameraX + GameCanvas.screenWidth / 2 - this.circleStep;
		         int top = GameState.cameraY + GameCanvas.screenHeight / 2 - this.circleStep;
		         int size = this.circleSize;
		         g.fillArc(left, top, size, size, 0, 360);
		         this.circleStep += 30;
		         this.circleSize += 60;
		         // With a 240-pixel screen, the step first exceeds 340 at 360, that is on the
		         // twelfth frame of the effect; then the seven effects spawn and the circle state
		         // resets.
		         if(this.circleStep > GameCanvas.screenWidth + 100) {
		            this.circleStep = 0;
		            this.circleSize = 0;
		            int[][] points = computeSpawnPoints(circleCenterX, circleCenterY);

		            for(int n = 0; n < 7; ++n) {
		               new Effect(points[0][n], points[1][n], (byte)7);
		            }

		            circleEffectActive = false;
		         }
		      }

		      if(flashActive) {
		         ++this.effectTimer;
		         // Spawning only on even timer values gives 5 effects over the 10-frame flash, 15
		         // over the smoke and 30 over the explosion or spark.
		         if(this.effectTimer % 2 == 0) {
		            new Effect(flashX + GameUtil.randomRange(-20, 20), flashY + GameUtil.randomRange(-20, 20), (byte)8);
		         }

		         if(this.effectTimer == 10) {
		            this.effectTimer = 0;
		            flashActive = false;
		         }
		      }

		      if(smokeActive) {
		         ++this.effectTimer;
		         if(this.effectTimer % 2 == 0) {
		            new Effect(smokeX + GameUtil.randomRange(-50, 50), smokeY + GameUtil.randomRange(-50, 50), (byte)14);
		         }

		         if(this.effectTimer == 30) {
		            this.effectTimer = 0;
		            smokeActive = false;
		         }
		      }

		      if(explosionActive) {
		         ++this.effectTimer;
		         if(this.effectTimer % 2 == 0) {
		            new Effect(explosionX + GameUtil.randomRange(-50, 50), explosionY + GameUtil.randomRange(-50, 50), (byte)0);
		         }

		         if(this.effectTimer == 60) {
		            this.effectTimer = 0;
		            explosionActive = false;
		         }
		      }

		      if(sparkActive) {
		         ++this.effectTimer;
		         if(this.effectTimer % 2 == 0) {
		            new Effect(sparkX + GameUtil.randomRange(-50, 50), sparkY + GameUtil.randomRange(-50, 50), (byte)15);
		         }

		         if(this.effectTimer == 60) {
		            this.effectTimer = 0;
		            sparkActive = false;
		         }
		      }

		      // undo the world translation so the HUD is drawn in screen space
		      g.translate(-g.getTranslateX(), -g.getTranslateY());
		      // Red 10-pixel frame drawn around the screen while GameState.state is 2, blinking
		      // with tickCounter.
		      if(GameState.state == 2 && tickCounter / 2 % 2 == 0) {
		         g.setColor(16711680);
		         g.fillRect(0, 0, GameCanvas.screenWidth, 10);
		         g.fillRect(0, GameCanvas.screenHeight - 10, GameCanvas.screenWidth, 10);
		         g.fillRect(0, 0, 10, GameCanvas.screenHeight);
		         g.fillRect(GameCanvas.screenWidth - 10, 0, 10, GameCanvas.screenHeight);
		      }

		      if(!aiEnabled) {
		         hud.draw(g);
		      }

		      g.drawImage(windIcon, GameCanvas.screenWidth / 2, 20, 3);
		      // The filled arc spans 40 degrees centered on aimAngle; with shakeOffset 3 it is
		      // drawn at (center - 12, 8) with size 24.
		      if(aimPower != 0) {
		         g.setColor(1403067);
		         int arcX = GameCanvas.screenWidth / 2 - 15;
		         int offset = this.shakeOffset;
		         g.fillArc(arcX + offset, 5 + offset, 30 - 2 * offset, 30 - 2 * offset, aimAngle - 20, 40);
		      }

		      // Moves one step per frame and reverses after passing 5 or dropping below 0, so the
		      // offset runs from -1 to 6 and back.
		      this.shakeOffset = this.shakeDirection?this.shakeOffset - 1:this.shakeOffset + 1;
		      if(this.shakeOffset > 5) {
		         this.shakeDirection = true;
		      }

		      if(this.shakeOffset < 0) {
		         this.shakeDirection = false;
		      }

		      g.drawImage(windIcon2, GameCanvas.screenWidth / 2, 20, 3);
		      // Power is printed above the wind icon and the angle label below it.
		      Fonts.mainFont.drawString(g, String.valueOf(aimPower), GameCanvas.screenWidth / 2, 12, Fonts.CENTER_OUTLINE);
		      Fonts.mainFont.drawString(g, "G\u00f3c: " + aimAngle, GameCanvas.screenWidth / 2, 35, Fonts.CENTER_OUTLINE);
		      if(menuOpen) {
		         // Touch layout draws a titled panel with the grid offset to the left; keypad
		         // layout draws the grid near the screen center.
		         if(GameCanvas.isTouch) {
		            BaseScreen.drawPanel(g, GameCanvas.halfHeight - 65, 4, 130, Strings.panelTitle());
		            drawControls(g, GameCanvas.halfWidth - 67, GameCanvas.halfHeight - 20);
		            g.drawImage(menuIcon, 25, 5, 0);
		         } else {
		            drawControls(g, GameCanvas.halfWidth - 27, GameCanvas.halfHeight);
		         }
		      }

		      // Corner icons are hidden while a scroll list, an input system or the action grid is
		      // open.
		      if(!GameCanvas.scrollList.active && GameCanvas.inputSystem == null && !menuOpen) {
		         if(!GameCanvas.isTouch) {
		            g.drawImage(menuIcon, 2, GameCanvas.screenHeight - 10, 0);
		            // Outside camera mode the camera icon is always shown; in mode 0 it shows only
		            // when gameTick % 10 is 6 to 9, so it blinks.
		            if(GameState.mode != 0 || GameCanvas.gameTick % 10 > 5) {
		               g.drawImage(cameraIcon, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 18, 0);
		            }
		         } else {
		            g.drawImage(menuIcon, 25, 5, 0);
		            g.drawImage(BattleLobby.chatIcon, 65, 5, 0);
		            if(GameState.mode != 0 || GameCanvas.gameTick % 10 > 5) {
		               g.drawImage(cameraIcon, GameCanvas.screenWidth - 20, 5, 0);
		            }
		         }
		      }

		      // HUD bars for the local turn. Each bar is a background frame plus a fill frame
		      // clipped to a width out of 49 pixels, and the clip is reset to the full screen
		      // after each one.
		      if(Entities.isMyTurn() && Entities.getCurrent() != null) {
		         int centerX = GameCanvas.screenWidth >> 1;
		         int height = GameCanvas.screenHeight;
		         int lastMove = Entities.actors[currentUnit].lastChargeTicks;
		         // The charge only fills while the unit is in mode 3; otherwise the bar is shown
		         // empty.
		         byte charge = Entities.actors[currentUnit].mode != 3?(byte)0:Entities.actors[currentUnit].chargeTicks;
		         powerBar.drawFrame(1, centerX - 63, height - 15, 0, 0, g);
		         powerBar.drawFrame(3, centerX + 10, height - 15, 0, 0, g);
		         // The time bar empties as idleTicks approaches 60: with idleTicks 30 the width is
		         // 30 * 49 / 60 = 24.
		         int barWidth = (60 - Entities.actors[currentUnit].idleTicks) * 49 / 60;
		         g.setClip(centerX - 61, height - 15, barWidth, 13);
		         powerBar.drawFrame(0, centerX - 63, height - 15, 0, 0, g);
		         g.setClip(centerX + 12, height - 15, charge * 49 / 30, 13);
		         powerBar.drawFrame(2, centerX + 10, height - 15, 0, 0, g);
		         g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		         powerBar.drawFrame(5, centerX - 63, height - 27, 0, 0, g);

		         // HP out of 100 maps to the same 49 pixels: hpNow 50 gives 24.
		         barWidth = Entities.actors[currentUnit].hpNow * 49 / 100;
		         g.setClip(centerX - 61, height - 27, barWidth, 13);
		         powerBar.drawFrame(4, centerX - 63, height - 27, 0, 0, g);
		         g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		         // A thin marker shows where the previous charge stopped, measured on the same
		         // 30-tick scale as the charge fill.
		         if(lastMove > 0) {
		            g.setColor(16482175);
		            barWidth = centerX + 12 + 49 * lastMove / 30;
		            g.drawLine(barWidth, height - 13, barWidth, height - 6);
		         }

		         // Once aim is set, a second charge bar above the first tracks the release ticks,
		         // with its own marker for the last release.
		         if(Entities.actors[currentUnit].aimSet) {
		            height = GameCanvas.screenHeight;
		            lastMove = Entities.actors[currentUnit].lastReleaseTicks;
		            charge = Entities.actors[currentUnit].mode != 3?(byte)0:Entities.actors[currentUnit].releaseTicks;

		            powerBar.drawFrame(3, centerX + 10, height - 27, 0, 0, g);
		            barWidth = 49 * charge / 30;
		            g.setClip(centerX + 12, height - 27, barWidth, 13);
		            powerBar.drawFrame(2, centerX + 10, height - 27, 0, 0, g);
		            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		            if(lastMove > 0) {
		               g.setColor(16482175);
		               barWidth = centerX + 12 + 49 * lastMove / 30;
		               g.drawLine(barWidth, height - 25, barWidth, height - 18);
		            }
		         }

		         height = GameCanvas.screenHeight;
		         int angle = Entities.actors[currentUnit].angle;
		         g.drawImage(angleIcon, centerX, height - 15, 17);
		         // Angles of 90 or more are shown as 180 minus the angle, so 120 reads as 60 and
		         // both facings read from the horizontal.
		         Fonts.rightFont.drawString(g, String.valueOf(angle >= 90?180 - angle:angle), centerX, height - 13, Fonts.CENTER);
		         if(GameCanvas.isTouch) {
		            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		            // The keypad toggle image shows the current touchMode; the d-pad and fire
		            // button are drawn only in touch mode.
		            g.drawImage(touchMode?keypadButton2:keypadButton, leftButtonX, leftButtonY, 0);
		            if(touchMode) {
		               g.drawImage(arrowButton, moveRightX, moveRightY, 0);
		               // One arrow image is used for all four directions: unrotated for right, and
		               // with the MIDP rotation transforms for left (180), up (270) and down (90).
		               g.drawRegion(arrowButton, 0, 0, arrowButton.getWidth(), arrowButton.getHeight(), 3, moveLeftX, moveLeftY, 20);
		               g.drawRegion(arrowButton, 0, 0, arrowButton.getWidth(), arrowButton.getHeight(), 6, jumpX, jumpY, 0);
		               g.drawRegion(arrowButton, 0, 0, arrowButton.getWidth(), arrowButton.getHeight(), 5, downX, downY, 0);
		               // The fire button shows its pressed image while key 5 is held.
		               if(GameCanvas.keysHeld[5]) {
		                  g.drawImage(fireButton2, fireButtonX, fireButtonY, 0);
		               } else {
		                  g.drawImage(fireButton1, fireButtonX, fireButtonY, 0);
		               }
		            }
		         }
		      }

		      // Result line and rising counter line, shown only while statusText is non-empty.
		      if(!statusText.equals("")) {
		         Fonts.statusFont.drawString(g, statusText, GameCanvas.screenWidth / 2, 80, Fonts.CENTER_OUTLINE);
		         Fonts.mainFont.drawString(g, Strings.counterLabel() + ": " + messageValue + Strings.counterSuffix(), GameCanvas.screenWidth / 2, messageY, Fonts.CENTER_OUTLINE);
		      }

		      // Name of the current unit in the top-right corner, in a font chosen by its mirror
		      // side; Mob units get no name.
		      if(Entities.getCurrent() != null && Entities.getCurrent().nameText != null && !(Entities.getCurrent() instanceof Mob)) {
		         ((Entities.getCurrent().mirror?Fonts.leftFont:Fonts.rightFont)).drawString(g, Entities.getCurrent().nameText, GameCanvas.screenWidth - 16,(!GameCanvas.isTouch?0:25) + 22, Fonts.CENTER);
		      }

		      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		      int arrowOffset;
		      // Camera mode shows a hint and four edge arrows that bob by 2 pixels, matching the
		      // edge touch zones in update().
		      if(GameState.mode == 0) {
		         Fonts.mainFont.drawString(g, Strings.hintText(), GameCanvas.halfWidth, GameCanvas.halfHeight - 15, Fonts.CENTER);
		         // Offset is 2 when gameTick % 10 is 5 to 9 and 0 otherwise.
		         arrowOffset = GameCanvas.gameTick % 10 > 4?2:0;
		         g.drawImage(arrowIcon, arrowOffset, GameCanvas.halfHeight, 6);
		         g.drawRegion(arrowIcon, 0, 0, arrowIcon.getWidth(), arrowIcon.getHeight(), 2, GameCanvas.screenWidth - arrowOffset, GameCanvas.halfHeight, 10);
		         g.drawRegion(arrowIcon, 0, 0, arrowIcon.getWidth(), arrowIcon.getHeight(), 5, GameCanvas.halfWidth, arrowOffset + 25, 17);
		         g.drawRegion(arrowIcon, 0, 0, arrowIcon.getWidth(), arrowIcon.getHeight(), 6, GameCanvas.halfWidth, GameCanvas.screenHeight - 30 - arrowOffset, 33);
		      }

		      if(!BattleLobby.chatBox.getText().equals("")) {
		         BattleLobby.chatBox.paint(g);
		      }

		      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		      if(messages.size() != 0) {
		         String message = (String)messages.elementAt(0);
		         // The head message slides in from the right: its x is screenWidth >> elapsed,
		         // capped at a shift of 10. With a 240-pixel screen it is at 240, then 120, 60,
		         // 30, and so on, and reaches 0 by the eighth tick.
		         int elapsed = this.messageDuration - this.messageTimer;
		         int shift = elapsed > 10?10:elapsed;
		         int messageX = GameCanvas.screenWidth >> shift;
		         Fonts.mainFont.drawString(g, message, 3 + messageX, GameCanvas.screenHeight - 14, Fonts.LEFT);
		      }

		      // Command bar goes last so it is drawn over everything else.
		      if(GameCanvas.inputSystem != null) {
		         BaseScreen.drawCommandBar(g);
		      }

		   }
	   
	   /**
	    * Draws the action grid over the local unit's history slots with the soft-key labels in the
	    * bottom corners; the keypad layout first fills a strip behind the grid.
	    */
	   private static void drawControls(Graphics g, int startX, int startY) {
	      if(!GameCanvas.isTouch) {
	         g.setColor(16767817);
	         g.fillRect(0,  startY - 1, GameCanvas.screenWidth, GameCanvas.isTouch?43:36);
	      }

	      // Only BattleLobby.mode 7 passes slotFlags, so the grid marks blocked cells only in that
	      // mode.
	      SlotRenderer.drawGrid(g, Entities.actors[currentUnit].history, selectedIndex, startX, startY, GameCanvas.isTouch, BattleLobby.mode == 7?slotFlags:null);
	      Fonts.mainFont.drawString(g, Strings.leftKeyLabel(), 5, GameCanvas.screenHeight - Fonts.metricFont.getHeight() - 4, Fonts.LEFT);
	      Fonts.mainFont.drawString(g, Strings.rightKeyLabel(), GameCanvas.screenWidth - 5, GameCanvas.screenHeight - Fonts.metricFont.getHeight() - 4, Fonts.RIGHT);
	   }
	   
	   /**
	    * Static accessors let other classes open the grid and read or set the private menuIndex of
	    * a given screen.
	    */
	   static void openMenu(GameScreen screen) {
	      screen.menuOpen = true;
	   }
	   
	   /**
	    * Sends the quit dialog between prepareQuit() and finishQuit(), and only while a battle
	    * exists and the local unit's slot is filled.
	    */
	   static void sendAction() {
	      if(battle != null && Entities.actors != null && Entities.actors[currentUnit] != null) {
	         ChatManager.getInstance().prepareQuit();
	         GameCanvas.sendDialog(Strings.quitMessage());
	         ChatManager.getInstance().finishQuit();
	      }
	   }
	   
	   static void setMenuIndex(GameScreen screen, int index) {
	      screen.menuIndex = index;
	   }
	   
	   static int getMenuIndex(GameScreen screen) {
	      return screen.menuIndex;
	   }
	   
	   static {
	      try {
	         // Loads the shared GUI images from one archive; if any load throws, the images after
	         // it stay null, and the defaults below are still set because they come after the
	         // catch.
	         ResourceArchive archive = new ResourceArchive("/gui/guinew");
	         buttonIcons = new Image[9];
	         buttonIcons[0] = archive.getImage("on.png");
	         buttonIcons[1] = archive.getImage("off.png");
	         buttonIcons[2] = archive.getImage("r2.png");
	         buttonIcons[3] = archive.getImage("arrowup.png");
	         buttonIcons[4] = archive.getImage("tile1.png");
	         messageIcons = new Image[2];
	         messageIcons[0] = archive.getImage("msg0.png");
	         messageIcons[1] = archive.getImage("msg1.png");
	         
	         fighterIcon = archive.getImage("fighter.png");
	         modeIcon = archive.getImage("mode.png");
	         lockIcon2 = archive.getImage("lock2.png");
	         lockIcon = archive.getImage("lock.png");
	         flagIcon = archive.getImage("hongTam.png");
	         itemIcon = archive.getImage("item.png");
	         logoImage = archive.getImage("logoGame.png");
	         quanHamImage = archive.getImage("quanham.png");
	         menuBackground = archive.getImage("menubg.png");
	         statIcon = archive.getImage("stat.png");
	         trsIcon = archive.getImage("trs.png");
	         appIcon = archive.getImage("icon.png");
	         angleIcon = archive.getImage("angle.png");
	         // The bar image is cut into 53 by 12 frames; paint() uses frames 0 to 5 as background
	         // and fill pairs for the time, charge and HP bars.
	         powerBar = new TiledImage(archive.getImage("bar.png"), 53, 12);
	         chatIcon = archive.getImage("chat.png");
	         transparentImage = archive.getImage("transparent.png");
	         logoImage2 = archive.getImage("logo_2.png");
	         arrowMenuIcon = archive.getImage("arrowMenu.png");
	      } catch (Exception e) {
	         e.printStackTrace();
	      }
	      
	      tickCounter = 0;
	      hasOverlay = false;
	      statusText = "";
	      slotFlags = new byte[8];
	   }
	   
	   /**
	    * Sets the message defaults, loads the HUD and touch-control images, and then lays out the
	    * controls from their sizes.
	    */
	   public GameScreen() {
	      this.messageY = -100;
	      this.messages = new Vector();
	      this.messageDuration = 40;
	      this.pauseTimer = 0;
	      this.touchMode = true;
	      
	      try {
	         menuIcon = Image.createImage("/iconmenu.png");
	         cameraIcon = Image.createImage("/iconcam.png");
	         windIcon = Image.createImage("/wind.png");
	         windIcon2 = Image.createImage("/wind2.png");
	         arrowIcon = Image.createImage("/arrow.png");
	         keypadButton = Image.createImage("/gui/keypad_btn.png");
	         keypadButton2 = Image.createImage("/gui/keypad_btn2.png");
	         fireButton1 = Image.createImage("/gui/fire_btn1.png");
	         fireButton2 = Image.createImage("/gui/fire_btn2.png");
	         arrowButton = Image.createImage("/gui/arrow_btn1.png");
	         
	      } catch (Exception e) {
	         e.printStackTrace();
	      }
	      // Keypad toggle sits in the bottom-right corner, 5 pixels in from each edge.
	      leftButtonX = GameCanvas.screenWidth - 5 - keypadButton.getWidth();
	      leftButtonY = GameCanvas.screenHeight-5 - keypadButton.getHeight();
	      // The d-pad is built around a center point. The horizontal arrows are width by height,
	      // and the vertical ones are rotated to height by width. With a 240 by 320 screen, 20 by
	      // 20 arrows and a 30-pixel keypad button, the center is (45, 240): left at x 10, right
	      // at x 60, up at y 205 and down at y 255.
	      int joyCenterX = 15+arrowButton.getWidth() + arrowButton.getHeight() / 2;
	      int joyCenterY = GameCanvas.screenHeight-20-keypadButton.getHeight()- arrowButton.getWidth() - arrowButton.getHeight() / 2;
	      moveLeftX = joyCenterX - 5 - arrowButton.getHeight() / 2 - arrowButton.getWidth();
	      moveLeftY = joyCenterY - arrowButton.getHeight() / 2;
	      moveRightX = joyCenterX + 5 + arrowButton.getHeight() / 2;
	      moveRightY = moveLeftY;
	      jumpX = joyCenterX - arrowButton.getHeight() / 2;
	      jumpY = joyCenterY - 5 - arrowButton.getHeight() / 2 - arrowButton.getWidth();
	      downX = jumpX;
	      downY = joyCenterY + 5 + arrowButton.getHeight() / 2;
	      // Fire button sits 10 pixels from the right edge, vertically centered on the d-pad.
	      fireButtonX = GameCanvas.screenWidth -10 - fireButton1.getWidth();
	      fireButtonY = joyCenterY - fireButton1.getWidth() / 2;
	   }
	   
	   
	   @Override
	   public final void show(BaseScreen previous) {
	      // The parent is stored before super.show() so the previous screen is already known when
	      // the screen becomes current.
	      this.parent = previous;
	      super.show();
	   }
	   
	   @Override
	   public final void tick() {
	      try {
	         // tutorial steps: each one waits for its condition, then shows a hint dialog
	         if(aiEnabled) {
	            switch(endState) {
	            case 0:
	               // Step 0 waits for unit 0 to stop being stopped.
	               if(!(Entities.actors[0]).stopped) {
	                  endState = -1;
	                  GameCanvas.showOkDialog(Strings.tutorialMessage(), new ShowTutorialAction());
	               }
	               break;
	            case 1:
	               if((Entities.actors[0]).idleTicks > 20) {
	                  endState = -1;
	                  // Held left and right keys are released so the unit does not keep moving
	                  // behind the dialog.
	                  GameCanvas.keysHeld[4] = false;
	                  GameCanvas.keysHeld[6] = false;
	                  GameCanvas.showOkDialog(Strings.pauseMessage(), new PauseScreen());
	               }
	               break;
	            case 2:
	               // Step 2 waits for unit 1 to get lower than y 514.
	               if((Entities.actors[1]).posY > 514) {
	                  endState = -1;
	                  GameCanvas.showOkDialog(Strings.confirmMessage(), new ConfirmScreen());
	               }
	               break;
	            case 3:
	               // Step 3 ends when the local unit is back at 100 HP or either unit has fallen
	               // below the map.
	               if((Entities.actors[currentUnit]).hp == 100 || (Entities.actors[1]).posY > MapObjectManager.mapHeight || (Entities.actors[currentUnit]).posY > MapObjectManager.mapHeight) {
	                  endState = -1;
	                  GameCanvas.showOkDialog(Strings.resultMessage(), new ResultScreen());
	               }
	            }
	         }

	         if(pauseTimer > 0) {
	            // Counts down by whatever step GdxBatch returns for one tick.
	            pauseTimer -= GdxBatch.chatWaitStep(1);
	         }

	         BattleLobby.chatBox.tick();
	         if(messageTimer > 0) {
	            messageTimer -= GdxBatch.chatStep(1);
	            // The head message is dropped only when the timer lands exactly on 0.
	            if(messageTimer == 0) {
	               if(messages.size() > 0) {
	                  messages.removeElementAt(0);
	               }

	               if(messages.size() > 0) {
	                  messageTimer = messageDuration;
	               }
	            }
	         }

	         unitActions.update();
	         commandQueue.update();
	         MapObjectManager.updateObjects();
	         // landedCount packs the indices of landed actors at the front of
	         // Entities.activeSlots; stillActive becomes 1 if any actor is stopped outside mode 5.
	         byte landedCount = 0;
	         byte stillActive = 0;

	         Actor2 actor;
	         for(int n = 0; n < Entities.actors.length; ++n) {
	            actor = Entities.actors[n];
	            if(actor != null) {
	               // Each actor updates before its flags are read, so the counts reflect this
	               // tick.
	               actor.update();
	               if(actor.landed) {
	                  Entities.activeSlots[landedCount++] = n;
	               }

	               if(actor.stopped && actor.mode != 5) {
	                  stillActive = 1;
	               }
	            }
	         }

	         // Every second tick blinkTick advances. blinkValue rises while blinkTick is 5 or less
	         // and falls after, and at 10 both reset, so the value runs from 1 up to 6 and back
	         // over 20 ticks.
	         if(GameCanvas.gameTick % 2 == 0) {
	            ++Entities.blinkTick;
	            if(Entities.blinkTick == 10) {
	               Entities.blinkValue = 0;
	               Entities.blinkTick = 0;
	            }

	            Entities.blinkValue = Entities.blinkTick <= 5?Entities.blinkValue + 1:Entities.blinkValue - 1;
	         }

	         // The end of a round is reported only after roundOver is set and no actor matched the
	         // stillActive check; clearing roundOver makes the report fire once.
	         if(EffectManager.roundOver && stillActive == 0) {
	            ChatManager.getInstance().notifyBattleEnded();
	            (Entities.getCurrent()).ready = false;
	            Actor2.redrawFlag = false;
	            EffectManager.roundOver = false;
	         }

	         particles.updateEffects();
	         if(weatherEffect != null) {
	            weatherEffect.update();
	         }

	         for(int n = 0; n < projectiles.size(); ++n) {
	            PathWalker projectile = (PathWalker)projectiles.elementAt(n);
	            if(projectile != null) {
	               projectile.update();
	            }
	         }

	         for(int n = 0; n < effects.size(); ++n) {
	            ((Effect)effects.elementAt(n)).update();
	         }

	         hud.tick();
	         ++tickCounter;
	         if(tickCounter > 10000) {
	            tickCounter = 0;
	         }

	         // The counter line rises one pixel per tick from mid-screen until it is above 50,
	         // then parks at half height minus 15. On a 320-pixel screen it moves from 160 to 49
	         // and then sits at 145.
	         if(timerActive) {
	            --messageY;
	            if(messageY < 50) {
	               timerActive = false;
	               messageY = GameCanvas.screenHeight / 2 - 15;
	            }
	         }
	         if(sprites.size() != 0) {
		         ++selectStep;
		         // Every 10 ticks, the first hidden floating message in list order is revealed, so
		         // they appear one after another.
		         if(selectStep == 10) {
		            for(int n = 0; n < sprites.size(); ++n) {
		               FloatingMessage message = (FloatingMessage)sprites.elementAt(n);
		               if(!message.visible) {
		            	  message.visible = true;
		            	  break;
		               }
		            }

		            selectStep = 0;
		         }
	         }

	         for(int n = 0; n < sprites.size(); ++n) {
	            ((FloatingMessage)sprites.elementAt(n)).tick();
	         }

	      } catch (Exception e) {
	         // Any exception is printed and the rest of that tick is skipped, so one faulty object
	         // does not stop the loop.
	         e.printStackTrace();
	      }
	   }
	   
	   @Override
	   public final void update() {
		   // Touch and key handling that only runs on the local turn or in the tutorial; break
		   // touchControls skips the remaining hit tests once one control is hit.
		   touchControls: {
		   if((Entities.isMyTurn() || aiEnabled)) {
		         int key;
		         // A click releases the d-pad keys 2, 4, 6 and 8 and fire key 5, which the touch
		         // branch below sets while a finger is down.
		         if(GameCanvas.onClick) {
		            key = 2;
		            while( key <= 8) {
		            		GameCanvas.keysHeld[key] = false;
		            		key += 2;
		            }
			            
			         GameCanvas.keysHeld[5] = false;
		         } else if(!GameCanvas.scrollList.active && GameCanvas.isTouch && GameCanvas.onTouch) {
		               // Toggling only on ticks divisible by 3 keeps a held finger from flipping
		               // touchMode every frame.
		               if(GameCanvas.checkClick(leftButtonX, leftButtonY, 20, 20) && GameCanvas.gameTick % 3 == 0) {
		                  instance.touchMode = !instance.touchMode;
		               } else {
		                  if(instance.touchMode) {
		                     // Each arrow's hit box extends 5 pixels beyond its drawn position, 30
		                     // by 30 in all; the first matching box wins.
		                     if(GameCanvas.checkClick(moveLeftX - 5, moveLeftY - 5, 30, 30)) {
		                        GameCanvas.keysHeld[4] = true;
		                        break touchControls;
		                     }

		                     if(GameCanvas.checkClick(moveRightX - 5, moveRightY - 5 , 30, 30)) {
		                        GameCanvas.keysHeld[6] = true;
		                        break touchControls;
		                     }

		                     if(GameCanvas.checkClick(jumpX - 5, jumpY - 5, 30, 30)) {
		                        GameCanvas.keysHeld[2] = true;
		                        break touchControls;
		                     }

		                     if(GameCanvas.checkClick(downX - 5, downY - 5, 30, 30)) {
		                        GameCanvas.keysHeld[8] = true;
		                        break touchControls;
		                     }

		                     if(GameCanvas.checkClick(fireButtonX, fireButtonY, 50, 50)) {
		                        GameCanvas.keysHeld[5] = true;
		                        break touchControls;
		                     }
		                  }

		                  // In aiming mode, a touch on the field above the two bottom bars aims
		                  // the current unit: the side is chosen by whether GameCanvas.pressY lies
		                  // left of the unit's screen x, and the angle comes from the touch
		                  // offset.
		                  if(GameCanvas.checkClick(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - 2 * barHeight) && GameState.mode == 1) {
		                     Actor2 shooter = Entities.actors[currentUnit];
		                     if(GameCanvas.pressY <= shooter.posX - GameState.cameraX) {
		                        shooter.side = 0;
		                     } else {
		                        shooter.side = 2;
		                     }

		                     shooter.angle = GameUtil.atan2(-(shooter.posX - GameCanvas.pressY - GameState.cameraX), shooter.posY - GameCanvas.yTouch - GameState.cameraY);
		                     // Facing side 2, angles over 270 become negative (300 becomes -60)
		                     // and are then raised to the type's limit L. Facing side 0, angles
		                     // are capped at 180 - L, so both sides share the same range measured
		                     // from their own horizontal.
		                     if(shooter.side == 2) {
		                        if(shooter.angle > 270) {
		                           shooter.angle -= 360;
		                        }

		                        if(shooter.angle < Actor2.angleLimits[shooter.type]) {
		                           shooter.angle = Actor2.angleLimits[shooter.type];
		                        }
		                     }

		                     if(shooter.side == 0 && shooter.angle > 180 - Actor2.angleLimits[shooter.type]) {
		                        shooter.angle =  (180 - Actor2.angleLimits[shooter.type]);
		                     }

		                     // Applies the new side and angle to the unit's drawn direction.
		                     shooter.updateDirection();
		                  }
		               }
		         }
		   }
		   }
		   // With the grid open, tapping the top-left corner closes it and opens the scroll menu
		   // instead.
		   if(GameCanvas.onClick && menuOpen && GameCanvas.checkClick(0, 0, 50, 50)) {
		         menuOpen = false;
		         this.showMenu();
		   }
		      
		      // Camera mode: held keys or edge taps scroll the camera 20 pixels per frame.
		      if(GameState.mode == 0) {
		         if(GameCanvas.inputSystem == null) {
		            if(GameCanvas.keysHeld[2]) {
		               GameState.scrollY = -20;
		            }
		            
		            if(GameCanvas.keysHeld[8]) {
		               GameState.scrollY = 20;
		            }
		            
		            if(GameCanvas.keysHeld[4]) {
		               GameState.scrollX = -20;
		            }
		            
		            if(GameCanvas.keysHeld[6]) {
		               GameState.scrollX = 20;
		            }
		         }

		         if(GameCanvas.isTouch && GameCanvas.onTouch) {
		            if(GameCanvas.checkClick(0, GameCanvas.screenHeight / 2 - 25, 50, 50)) {
		               GameState.scrollX = -20;
		            }

		            if(GameCanvas.checkClick(GameCanvas.screenWidth - 50, GameCanvas.screenHeight / 2 - 25, 50, 50)) {
		               GameState.scrollX = 20;
		            }

		            if(GameCanvas.checkClick(GameCanvas.screenWidth / 2 - 30, 0, 60, 60)) {
		               GameState.scrollY = -20;
		            }

		            if(GameCanvas.checkClick(GameCanvas.screenWidth / 2 - 30, GameCanvas.screenHeight - 60, 60, 60)) {
		               GameState.scrollY = 20;
		            }
		         }

		         // Confirm queues the first command item when EffectManager.active and an item
		         // exists. Otherwise it queues the active actor.
		         if(GameCanvas.inputKey[5] || GameCanvas.inputKey[12] || GameCanvas.inputKey[13]) {
		            if(EffectManager.active && commandQueue.actions.size() > 0) {
		               unitActions.addItem((Bullet)commandQueue.actions.elementAt(0));
		            } else {
		               unitActions.queueActor(Entities.current);
		            }

		            clearInput();
		         }

		         // Tapping the top-right corner does the same as confirm and ends the update.
		         if(GameCanvas.isTouch && GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.screenWidth - 50, 0, 50, 50)) {
		            if(GameState.mode == 0) {
		               if(EffectManager.active && commandQueue.actions.size() > 0) {
		                  unitActions.addItem((Bullet)commandQueue.actions.elementAt(0));
		               } else {
		                  unitActions.queueActor(Entities.current);
		               }
		            }

		            clearInput();
		            return;
		         }

		      } else {
		         // While the chat box has text, confirm (or a pending chat tap) sends it; keys do
		         // not reach the grid or the unit until the text is cleared.
		         if(!BattleLobby.chatBox.getText().equals("")) {
		            if(GameCanvas.inputKey[5] || GameCanvas.inputKey[12] || pendingChat) {
		               pendingChat = false;
		               // Sending is blocked while pauseTimer runs, and the text is then dropped. A
		               // sent line is echoed locally under the player's own level id.
		               if(pauseTimer == 0) {
		                  String text = BattleLobby.chatBox.getText();
		                  ChatManager.getInstance().sendChat(text);
		                  BattleLobby.chatBox.setText("");
		                  this.addMessage(TerrainMidlet.myInfo.activeLevel, text);
		                  pauseTimer = messageTimer;
		               } else {
		                  BattleLobby.chatBox.setText("");
		               }

		               clearInput();
		            }

		            // Key 13 asks the chat box to refresh its text.
		            if(GameCanvas.inputKey[13]) {
		               BattleLobby.chatBox.refresh();
		               clearInput();
		            }

		         } else {
		            // With a result on screen, a tap above the bar or a confirm key releases the
		            // waiting thread through resumeGame().
		            if(GameCanvas.isTouch && !statusText.equals("") && GameCanvas.checkClick(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - barHeight)) {
		               resumeGame();
		               clearInput();
		            } else {
		               if(!statusText.equals("") && (GameCanvas.inputKey[5] || GameCanvas.inputKey[12] || GameCanvas.inputKey[13])) {
		                  resumeGame();
		                  clearInput();
		                  return;
		               }

		               if(menuOpen) {
		                  // Grid navigation: up and down move a row of 4 and clamp, while left and
		                  // right wrap. With 8 slots, up from 1 gives 0, down from 6 gives 7, and
		                  // left from 0 wraps to 7.
		                  int slotCount = (Entities.actors[currentUnit]).history.length;
		                  if(GameCanvas.inputKey[2]) {
		                     selectedIndex -= 4;
		                     if(selectedIndex < 0) {
		                    	 selectedIndex = 0;
		                     }
		                     clearInput();
		                  }

		                  if(GameCanvas.inputKey[8]) {
		                     selectedIndex += 4;
		                     if(selectedIndex > slotCount - 1) {
		                    	 selectedIndex = slotCount - 1;
		                     }
		                     clearInput();
		                  }

		                  if(GameCanvas.inputKey[4]) {
		                     --selectedIndex;
		                     if(selectedIndex < 0) {
		                    	 selectedIndex = slotCount - 1;
		                     }
		                     clearInput();
		                  }

		                  if(GameCanvas.inputKey[6]) {
		                     ++selectedIndex;
		                     if(selectedIndex > slotCount - 1) {
		                    	 selectedIndex = 0;
		                     }
		                     clearInput();
		                  }

		                  if(GameCanvas.inputKey[5] || GameCanvas.inputKey[12]) {
		                     int[] slots = (Entities.actors[currentUnit]).history;
		                     for(int n = 0; n < slots.length; ++n) {
		                        int slot = slots[n];
		                     }
		                     // In the tutorial the chosen slot acts at once with the flag true,
		                     // and slot id 0 also gives unit 0 30 HP before the grid closes.
		                     if(aiEnabled) {
		                    	 clearInput();
		                         (Entities.actors[currentUnit]).performAction(slots[selectedIndex], true, selectedIndex);
		                         if (slots[selectedIndex] == 0) {
		                             Entities.actors[0].hp += 30L;
		                         }
		                         
		                    	 menuOpen = false;
		                    	 return;

		                     } else {
		                    	 int actionId;
		               			// An action is started only when the current unit has none pending
		               			// (actionId -1) and the slot is non-negative. In BattleLobby.mode 7 the
		               			// slot's flag must also be non-zero.
		               			if((actionId = (Entities.actors[currentUnit]).actionId) == -1) {
		                 			int slot = slots[selectedIndex];
		               			     if(slot >= 0 && slot != actionId && Entities.isMyTurn()) {
		               			      if(BattleLobby.mode != 7 || slotFlags[selectedIndex] != 0) {
		               			    	  (Entities.actors[currentUnit]).performAction(slots[selectedIndex], false, selectedIndex);
		               			    	  menuOpen = false;
		               			      }
		               			     }
		               		      }

		                    	 clearInput();
		                     }
		                  }

		                  if(GameCanvas.onClick) {
		                     // Touch grid: cells are 40 pixels, four to a row, so a tap 85 pixels
		                     // right and 45 down from the grid corner picks row 1 and column 2,
		                     // index 6.
		                     int gridX = GameCanvas.halfWidth - 80;
		                     int gridY = GameCanvas.halfHeight - 33;
		                     
		                     if(GameCanvas.checkClick(gridX, gridY, 170, 90)) {
		                        int index = (GameCanvas.yTouch - gridY) / 40 << 2;
		                        index += (GameCanvas.pressY - gridX) / 40;
		                        // Tapping the selected cell again sets the confirm key; the
		                        // confirm check above has already run, so the action happens on
		                        // the next update.
		                        if(index != selectedIndex) {
		                        	selectedIndex = index;
		                        } else {
		                           GameCanvas.inputKey[5] = true;
		                        }

		                        // The hit area reaches row 2 and column 4, so indices are clamped
		                        // to 0 to 7; row 2 column 0 gives 8, which becomes 7.
		                        if(selectedIndex < 0) {
		                           selectedIndex = 0;
		                        }

		                        if(selectedIndex > 7) {
		                           selectedIndex = 7;
		                        }
		                     }
		                  }

		                  // Key 13 closes the grid without acting.
		                  if(GameCanvas.inputKey[13]) {
		                     menuOpen = false;
		                     clearInput();
		                  }

		               } else {
		                  // Key 12 or a tap on the top-left corner opens the scroll menu; a tap
		                  // just right of it opens chat input and marks the text for sending.
		                  if(GameCanvas.inputKey[12]) {
		                     this.showMenu();
		                     clearInput();
		                     return;
		                  }
			            
		                  if(GameCanvas.onClick) {
			                   if(GameCanvas.checkClick(0, 0, 50, 50)) {
			                     this.showMenu();
			                     return;
			                  }

			                  if(GameCanvas.checkClick(50, 0, 50, 50)) {
			                     this.pendingChat = true;
			                     BattleLobby.chatBox.openInput();
			                  }
			               }

		                  // Key 13 or a top-right tap switches to camera mode 0.
		                  if(GameCanvas.inputKey[13]) {
		                     GameState.mode = 0;
		                     clearInput();
		                  }

		                  if(GameCanvas.isTouch && GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.screenWidth - 50, 0, 50, 50)) {
		                     GameState.mode = 0;
		                     clearInput();
		                  }

		                  // In aiming mode, any remaining input goes to the local unit.
		                  if(GameState.mode == 1) {
		                     Entities.actors[currentUnit].handleInput();
		                  }

		               }
		            }
		         }
		      }
		
	   }
	   
	   /**
	    * Builds the in-battle menu: fixed items first, turn-dependent items only when they apply,
	    * and exit last; the list opens at item 0.
	    */
	   private void showMenu() {
	      Vector items = new Vector();
	      items.addElement(new MenuItem2(Strings.shopLabel(), new EventShopAction()));
	      items.addElement(new MenuItem2("L\u1ef0C MAX", new MaxPowerScreen()));
	      items.addElement(new MenuItem2("V9 MENU", new MenuBuilder()));
	      if(Entities.isMyTurn()) {
	         items.addElement(new MenuItem2(Strings.settingsLabel(), new ConditionalScreenAction(this)));
	      }

	      // The premium item needs the local turn, an HP bar on the current unit, and a current
	      // unit that is not AI-driven.
	      if(Entities.isMyTurn() && Entities.getCurrent().hasHpBar && !Entities.getCurrent().ai) {
	         items.addElement(new MenuItem2(Strings.premiumLabel(), new PremiumScreen()));
	      }

	      items.addElement(new MenuItem2(Strings.helpLabel(), new HelpScreen()));
	      items.addElement(new MenuItem2(Strings.rankingLabel(), new ItemShopScreen(this)));
	      items.addElement(new MenuItem2(Strings.itemShopLabel(), new ItemShopScreen(this)));
	      // The skill item needs the local turn, tutorial off, no active command queue, a locked
	      // aim on the local unit, and menuIndex above 0.
	      if(Entities.isMyTurn() && !aiEnabled && !EffectManager.active && (Entities.actors[currentUnit]).aimLocked && menuIndex > 0) {
	         items.addElement(new MenuItem2(Strings.skillLabel(), new SkillScreen(this)));
	      }

	      items.addElement(new MenuItem2(Strings.exitLabel(), new QuitPromptAction()));
	      GameCanvas.scrollList.open(items, 0);
	   }
	   
	   /**
	    * Starts a battle: it clears the result state, rebuilds the map, allocates the per-actor
	    * arrays and managers, picks weather, and only then loads the units with battle.load() and
	    * queues the local unit's turn.
	    */
	   public final void init(byte team, long[] idList, long[] valueList, long[] extraList, long localeFlag) {
	      hasOverlay = false;
	      this.timerActive = false;
	      statusText = "";
	      this.menuIndex = 3;
	      battleStarted = true;
	      if(screenMode != 2) {
	         gameSession.refresh();
	      } else {
	         Background.reset();
	      }
	      battle = new Entities();
	      int count = Entities.actorCount;
	      // All per-actor arrays use actorCount, and they exist before battle.load() fills them.
	      Entities.actors = new Actor2[count];
	      Entities.activeSlots = new int[count];
	      Entities.lastX = new short[count];
	      Entities.lastY = new short[count];
	      Actor2.turnDone = false;
	      commandQueue = new EffectManager();
	      effects = new Vector();
	      particles = new EffectList();
	      projectiles = new Vector();
	      hud = new TickCounter2();
	      // A non-zero localeFlag resets the string locale before the turn queue is created.
	      if(localeFlag != 0L) {
	         Strings.resetLocale();
	      }
	      unitActions = new GameState();
	      turnBar = new TurnBar();
	      hud.setBaseValue(team);
	      this.weatherEffect = null;
	      if(GameScreen.screenMode != 2) {
	         // Background type 2 gets weather mode 0. Type 10 gets mode 1 with a top offset picked
	         // by mapId; other maps keep the SnowEffect default.
	         if(Background.backgroundType == 2) {
	            this.weatherEffect = new SnowEffect();
	            this.weatherEffect.init(0);
	         }

	         if(Background.backgroundType == 10) {
	            this.weatherEffect = new SnowEffect();
	            if(gameSession.mapId == 34) {
	               this.weatherEffect.topOffset = 35;
	            }
	            if(gameSession.mapId == 35) {
		               this.weatherEffect.topOffset = 30;
	            }
	            if(gameSession.mapId == 38) {
		               this.weatherEffect.topOffset = 80;
	            }
	            if(gameSession.mapId == 39) {
		               this.weatherEffect.topOffset = 0;
	            }
	            this.weatherEffect.init(1);
	         }
	      }
	      battle.load(idList, valueList, extraList);
	      unitActions.queueActor(currentUnit);
	      pendingFire = false;
	      // Bullet ids restart at 200 for each battle.
	      Bullet.nextId = 200;
	   }
	   
	   @Override
	   public final void onKeyPressed(int keyCode) {
   			// Typed keys reach the chat box only when no input system is open, outside camera
   			// mode, and on non-touch devices.
   			if(GameCanvas.inputSystem == null) {
				  if (GameState.mode != 0 && !GameCanvas.isTouch) {
					  BattleLobby.chatBox.keyPressed(keyCode);
				  }
   			}
	   }
	   
	   /**
	    * Prefixes the line with the sender's name, taken from the lobby or, in BattleLobby.mode 7,
	    * from Entities. The timer starts only when idle, so a new line waits behind the one being
	    * shown.
	    */
	   public final void addMessage(int id, String msg) {
	      if(BattleLobby.mode != 7) {
	         this.messages.addElement(BattleLobby.instance.getPlayerName(id) + ": " + msg);
	      } else {
	         this.messages.addElement(Entities.nameOf(id) + ": " + msg);
	      }

	      if(this.messageTimer == 0) {
	         this.messageTimer = this.messageDuration;
	      }

	   }
	   
	   /**
	    * Scans the first eight lobby players for the one whose activeLevel equals playerId, and
	    * shows the change only while units exist. An amount of 5 reads " +5" and -5 reads " -5",
	    * each followed by the counter suffix.
	    */
	   public final void onScoreChanged(int amount, int playerId) {
	      for(int i = 0; i < 8; ++i) {
	         if(((PlayerData)BattleLobby.instance.players.elementAt(i)).activeLevel == playerId) {
	            if(Entities.actors != null) {
	               this.addMessage(playerId, (amount > 0?" +":" ") + amount + Strings.counterSuffix());
	            }
	            break;
	         }
	      }

	   }
	   
	}
