/*
 * Runs one attack's projectile sequence and the effects around it. setup loads a script of frame
 * rows and a volley count. update, called each frame, moves every live Bullet and starts the next
 * volley once the previous one has fully finished. It spaces later shots by a frame countdown or,
 * for type 43, by the soldier's position. onEventDone records each finished bullet and moves the
 * camera; when nothing is awaited and no volleys remain, it calls reset and sends the hits to
 * GameProgress. Static request methods set flags that the next update turns into bullets.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EventTimeline {
   public Vector events = new Vector();
   /**
    * Volleys still to start; each volley start decrements it and reset zeroes it.
    */
   private byte queueCount = 0;
   private byte delay = -1;
   private byte delayReset = -1;
   /**
    * Shots of the current volley, counted down per staggered spawn; spawning stops at 1, so a
    * count of N gives the first shot plus N-1 later ones.
    */
   private int remaining = 1;
   /**
    * Bullets the current volley still waits on; onEventDone decrements it, and a new volley starts
    * only when it is 0 or less.
    */
   public int pendingSteps;
   /**
    * True when no staggered spawning is running; only then can update start another volley.
    */
   private boolean idle = true;
   /**
    * Next frame row for the types that walk the script; setup sets it back to 0.
    */
   private int scriptIndex = 0;
   private byte eventType;
   private byte eventMode;
   private int anchorX;
   private int anchorY;
   private int sequenceIndex;
   private short[][] frameCoords;
   private short[][] frameDims;
   private short[][] frameAux1;
   private short[][] frameAux2;
   public byte level;
   public byte variant;
   private int levelParam;
   /**
    * Set by reset and cleared by setup; while set, type 18 creates no bullets.
    */
   private boolean waiting;
   public static Vector effects = new Vector();
   private static boolean slideActive;
   private static boolean slideDropped;
   private static Image slideImage;
   public static int slideX;
   public static int slideY;
   private static int slideSpeed = 20;
   private static boolean pulseActive;
   private static int pulseX;
   private static int pulseY;
   private static boolean touchPending;
   public static boolean active;
   /**
    * Set when a sequence owned by GameScene.playerIndex ends; it keeps update from starting a
    * volley until setup clears it.
    */
   public static boolean skipNext = false;
   private static boolean burstPending;
   private static int burstX;
   private static int burstY;
   private static boolean comboPending;
   private int comboTimer;
   private int pulseTimer;
   private static boolean flashPending;
   private static boolean shakePending;
   /**
    * Per-bullet hit records for the current volley, filled in finish order by onEventDone, with -1
    * marking a miss; each array holds maxRecords entries.
    */
   private static int[] recordX;
   private static int[] recordY;
   private static int[] recordArg1;
   private static int[] recordArg2;
   private static int maxRecords;
   public static int recordCount;
   public static Vector trailParticles;
   public static boolean trailActive;
   private static boolean timedMode;
   private static int savedAnchorX;
   private static int savedAnchorY;
   /**
    * Whether effects was non-empty at the last update; render and reset touch effects only when it
    * is true.
    */
   private static boolean hasEffects;
   public static int tempY;
   public static int spawnCount;

   public EventTimeline() {
      active = false;
      this.pendingSteps = 0;
   }

   // Spawns the bullets of the given event type from the script frames.
   private void addEventsFor(byte type) {
      // Types that read the row at scriptIndex advance it by the number of bullets made, so
      // repeated calls walk the script. Types using fixed rows (0, 1, or ranges from 1) leave it
      // alone. Example: type 9 with scriptIndex 2 builds bullets from rows 2 to 5 and leaves
      // scriptIndex at 6.
      int n = 1;
      switch(type) {
      case 0:
      case 49:
      case 59:
         this.events.addElement(new Bullet(type, this.frameCoords[this.scriptIndex], this.frameDims[this.scriptIndex], this.eventMode, this.levelParam));
         ++this.scriptIndex;
      default:
         break;
      case 1:
         this.events.addElement(new Bullet(type, this.frameCoords[this.scriptIndex], this.frameDims[this.scriptIndex], this.eventMode, this.levelParam));
         ++this.scriptIndex;
         break;
      case 2:
         // The spread is 3 bullets for variant 0 and 7 otherwise, the same counts update assigns
         // to pendingSteps.
         n = this.variant == 0 ? 3 : 7;

         for(int k = 0; k < n; ++k) {
            this.events.addElement(new Bullet(type, this.frameCoords[this.scriptIndex + k], this.frameDims[this.scriptIndex + k], this.eventMode, this.levelParam));
         }

         this.scriptIndex += n;
         break;
      case 3:
         // This is the bullet the slide drops in update; it uses row 1 and also turns the blackout
         // off.
         this.events.addElement(new Bullet(type, this.frameCoords[1], this.frameDims[1], this.eventMode));
         GameScene.showBlackout = false;
         break;
      case 4:
         this.events.addElement(new Bullet(type, this.frameCoords[0], this.frameDims[0], this.eventMode));
         break;
      case 5:
      case 36:
         this.events.addElement(new Bullet(type, this.frameCoords[0], this.frameDims[0], this.eventMode));
         break;
      case 6:
         for(int k = 0; k < 3; ++k) {
            this.events.addElement(new Bullet(type, this.frameCoords[k], this.frameDims[k], this.eventMode, this.levelParam));
         }
         break;
      case 7:
      case 31:
         this.events.addElement(new Bullet(type, this.frameCoords[0], this.frameDims[0], this.eventMode));
         break;
      case 8:
         this.events.addElement(new Bullet(type, this.frameCoords[0], this.frameDims[0], this.eventMode));
         break;
      case 9:
         for(int k = 0; k < 4; ++k) {
            this.events.addElement(new Bullet(type, this.frameCoords[this.scriptIndex + k], this.frameDims[this.scriptIndex + k], this.eventMode, this.levelParam));
         }

         this.scriptIndex += 4;
         break;
      case 10:
         this.events.addElement(new Bullet(type, this.frameCoords[this.scriptIndex], this.frameDims[this.scriptIndex], this.eventMode, this.levelParam));
         ++this.scriptIndex;
         break;
      case 11:
         this.events.addElement(new Bullet(type, this.frameCoords[this.scriptIndex], this.frameDims[this.scriptIndex], this.eventMode, this.levelParam));
         ++this.scriptIndex;
         break;
      case 12:
         // Six bullets from fixed rows 1 to 6, fired together; startMove uses this type.
         for(n = 1; n <= 6; ++n) {
            this.events.addElement(new Bullet(type, this.frameCoords[n], this.frameDims[n], this.eventMode));
         }
         break;
      case 13:
         this.events.addElement(new Bullet(type, this.frameCoords[this.scriptIndex], this.frameDims[this.scriptIndex], this.eventMode, this.levelParam));
         ++this.scriptIndex;
         break;
      case 14:
      case 40:
         this.events.addElement(new Bullet(type, this.frameCoords[0], this.frameDims[0], this.eventMode));
         break;
      case 15:
         this.events.addElement(new Bullet(type, this.frameCoords[1], this.frameDims[1], this.eventMode));
         break;
      case 16:
         this.events.addElement(new Bullet((byte)16, this.frameCoords[0], this.frameDims[0], this.eventMode));
         break;
      case 17:
         this.events.addElement(new Bullet(type, this.frameCoords[this.scriptIndex], this.frameDims[this.scriptIndex], this.eventMode, this.levelParam));
         ++this.scriptIndex;
         break;
      case 18:
         // After reset has set waiting, a touch request creates nothing.
         if (this.waiting) {
            break;
         }

         for(int k = 0; k < 3; ++k) {
            this.events.addElement(new Bullet(type, this.frameCoords[this.scriptIndex], this.frameDims[this.scriptIndex], this.eventMode, this.levelParam));
            ++this.scriptIndex;
         }
         break;
      case 19:
         this.events.addElement(new Bullet(type, this.frameCoords[this.scriptIndex], this.frameDims[this.scriptIndex], this.eventMode, this.levelParam));
         ++this.scriptIndex;
         break;
      case 20:
         this.events.addElement(new Bullet(type, this.frameCoords[this.scriptIndex], this.frameDims[this.scriptIndex], this.eventMode));
         // Bursts are spawned outside a volley start, so the wait count is raised here to make
         // onEventDone expect the extra bullet.
         ++this.pendingSteps;
         ++this.scriptIndex;
         break;
      case 21:
         this.events.addElement(new Bullet(type, this.frameCoords[this.scriptIndex], this.frameDims[this.scriptIndex], this.eventMode, this.levelParam));
         ++this.scriptIndex;
         break;
      case 22:
         // Reads the current row without advancing scriptIndex.
         this.events.addElement(new Bullet(type, this.frameCoords[this.scriptIndex], this.frameDims[this.scriptIndex], this.eventMode));
         break;
      case 23:
         this.events.addElement(new Bullet(type, this.frameCoords[0], this.frameDims[0], this.eventMode));
         break;
      case 24:
         for(n = 1; n <= 7; ++n) {
            this.events.addElement(new Bullet(type, this.frameCoords[n], this.frameDims[n], this.eventMode));
         }
         break;
      case 25:
         this.events.addElement(new Bullet(type, this.frameCoords[0], this.frameDims[0], this.eventMode));
         break;
      case 26:
         this.events.addElement(new Bullet(type, this.frameCoords[0], this.frameDims[0], this.eventMode));
         break;
      case 27:
         for(n = 1; n <= 4; ++n) {
            this.events.addElement(new Bullet(type, this.frameCoords[n], this.frameDims[n], this.eventMode));
         }
         break;
      case 28:
         this.events.addElement(new Bullet(type, this.frameCoords[0], this.frameDims[0], this.eventMode));
         break;
      case 29:
         for(n = 1; n <= 13; ++n) {
            this.events.addElement(new Bullet(type, this.frameCoords[n], this.frameDims[n], this.eventMode));
         }
         break;
      case 30:
         this.events.addElement(new Bullet(type, this.frameCoords[0], this.frameDims[0], this.eventMode));
         break;
      case 32:
      case 34:
      case 35:
      case 37:
      case 41:
      case 42:
      case 45:
      case 50:
      case 51:
      case 52:
      case 54:
      case 55:
      case 57:
         this.events.addElement(new Bullet(type, this.frameCoords[this.scriptIndex], this.frameDims[this.scriptIndex], this.eventMode));
         ++this.scriptIndex;
         break;
      case 33:
      case 44:
      case 47:
         this.events.addElement(new Bullet(type, this.frameCoords[this.scriptIndex], this.frameDims[this.scriptIndex], this.eventMode));
         ++this.scriptIndex;
         break;
      case 43:
         this.events.addElement(new Bullet(type, this.frameCoords[this.scriptIndex], this.frameDims[this.scriptIndex], this.eventMode));
         ++this.scriptIndex;
         break;
      case 48:
         // Type 48 also passes its two auxiliary frame rows.
         this.events.addElement(new Bullet(type, this.frameCoords[this.scriptIndex], this.frameDims[this.scriptIndex], this.eventMode, this.frameAux1[this.scriptIndex], this.frameAux2[this.scriptIndex]));
         ++this.scriptIndex;
         break;
      case 56:
         for(int k = 0; k < 3; ++k) {
            this.events.addElement(new Bullet(type, this.frameCoords[this.scriptIndex + k], this.frameDims[this.scriptIndex + k], this.eventMode));
         }

         this.scriptIndex += 3;
      }

   }

   public static void addEffect(int value) {
      effects.addElement(new Effect(value));
   }

   public static void startSlide(int x, int y) {
      slideActive = true;
      // The image starts 400 left of and 320 above the target; update then moves it right by
      // slideSpeed each frame, so x 1000 gives a start of 600.
      slideX = x - 400;
      slideY = y - 320;
      GameScene.controller.lookAt(x - 180, slideY);
      GameScene.showBlackout = false;
   }

   public static void clearEffects() {
      effects.removeAllElements();
   }

   /**
    * The camera goes to the point at once; update later moves it to height 100 and fires the
    * strike.
    */
   public static void startPulse(int x, int y) {
      pulseActive = true;
      pulseX = x;
      pulseY = y;
      GameScene.controller.lookAt(x, y);
   }

   public static void requestFlash() {
      flashPending = true;
   }

   public static void requestCombo() {
      comboPending = true;
   }

   /**
    * Only the flag and point are stored; the bullet is made on the next update.
    */
   public static void requestBurst(int x, int y) {
      burstPending = true;
      burstX = x;
      burstY = y;
   }

   public static void requestShake() {
      shakePending = true;
   }

   /**
    * Ends the whole sequence: clears the queue and the wait count, sets waiting and releases
    * Soldier.busy. It also flags the turn end for GameCanvas with its timer restarted.
    */
   private void reset() {
      active = false;
      this.pendingSteps = 0;
      this.queueCount = 0;
      this.waiting = true;
      Soldier.busy = false;
      // Each effect loses one life per reset, and only if effects existed at the last update.
      if (hasEffects) {
         for(int i = 0; i < effects.size(); ++i) {
            Effect effect = (Effect)effects.elementAt(i);
            --effect.life;
         }
      }

      GameCanvas.turnEnded = true;
      GameCanvas.turnEndTimer = 0;
      Soldier.blinking = true;
   }

   public final void update() {
      // The try covers the whole frame; any exception, such as elementAt on an empty events
      // vector, ends the sequence through reset.
      try {
         for(int i = 0; i < this.events.size(); ++i) {
            Bullet bullet = (Bullet)this.events.elementAt(i);
            bullet.update();
         }

         if (!this.idle) {
            if (!timedMode) {
               // The delay drops once per frame and a shot fires when it reaches 0. Example, type
               // 11: pendingSteps 5 and delayReset 5 give one bullet at volley start, then one
               // every 5 frames while remaining falls from 5 to 1, 5 bullets in all.
               if (--this.delay == 0 && this.remaining > 0) {
                  this.addEventsFor(this.eventType);
                  this.delay = this.delayReset;
                  --this.remaining;
                  if (this.remaining <= 1) {
                     this.idle = true;
                  }
               }
            } else {
               // fires once the soldier is within 10 pixels of the next scripted x
               Soldier soldier = Battle.soldiers[this.eventMode];
               // Battle.soldiers is indexed by eventMode, and the target is the x of the row
               // addEventsFor will read next.
               short targetX = this.frameCoords[this.scriptIndex][0];
               int soldierX = soldier.posX;
               if (targetX <= soldierX + 10 && targetX >= soldierX - 10) {
                  this.addEventsFor(this.eventType);
                  --this.remaining;
                  if (this.remaining <= 1) {
                     this.idle = true;
                  }
               }
            }
         } else if (this.events.size() == 0 && this.pendingSteps <= 0 && this.queueCount > 0 && !skipNext) {
            this.idle = true;
            recordCount = 0;

            for(int i = 0; i < maxRecords; ++i) {
               recordX[i] = -1;
               recordY[i] = -1;
               recordArg1[i] = -1;
               recordArg2[i] = -1;
            }

            this.addEventsFor(this.eventType);
            // Picks which new bullet the camera follows; the spreads of types 2 and 6 follow the
            // second one.
            int focusIndex = 0;
            switch(this.eventType) {
            case 0:
            case 5:
            case 7:
            case 8:
            case 13:
            case 17:
            case 19:
            case 21:
            case 22:
            case 25:
            case 30:
            case 31:
            case 32:
            case 34:
            case 35:
            case 36:
            case 37:
            case 40:
            case 41:
            case 42:
            case 45:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 54:
            case 55:
            case 57:
               this.pendingSteps = 1;
               break;
            case 1:
               // Staggered types set delayReset and clear idle so their later shots come from the
               // countdown branch above.
               this.delayReset = 5;
               this.idle = false;
               this.pendingSteps = this.variant != 0 ? 6 : 2;
               break;
            case 2:
               this.pendingSteps = this.variant == 0 ? 3 : 7;
               focusIndex = 1;
               break;
            case 4:
               // Type 4 cancels any slide in progress and parks its position before waiting on 2
               // bullets.
               slideActive = false;
               slideDropped = false;
               slideX = 400;
               slideY = slideSpeed;
               this.pendingSteps = 2;
               break;
            case 6:
               this.pendingSteps = 3;
               focusIndex = 1;
               break;
            case 9:
               this.pendingSteps = 4;
               break;
            case 10:
               if (this.variant == 0 || this.variant == 1) {
                  this.delayReset = 3;
                  this.idle = false;
                  this.pendingSteps = 3;
               }
               break;
            case 11:
               this.delayReset = 5;
               this.idle = false;
               this.pendingSteps = 5;
               break;
            case 14:
               this.pendingSteps = 2;
               break;
            case 16:
               this.pendingSteps = 7;
               break;
            case 23:
               this.pendingSteps = 8;
               break;
            case 26:
               this.pendingSteps = 5;
               break;
            case 28:
               this.pendingSteps = 14;
               break;
            case 33:
               this.delayReset = 5;
               this.idle = false;
               this.pendingSteps = 5;
               break;
            case 43:
               this.delayReset = 11;
               this.idle = false;
               this.pendingSteps = 10;
               break;
            case 44:
               this.delayReset = 3;
               this.idle = false;
               this.pendingSteps = 15;
               break;
            case 47:
               this.delayReset = 2;
               this.idle = false;
               this.pendingSteps = 5;
               break;
            case 56:
               this.pendingSteps = 3;
               break;
            default:
               break;
            }

            if (this.eventType != 43) {
               GameScene.controller.follow((Bullet)this.events.elementAt(focusIndex));
            }

            // remaining starts at the volley's bullet count and delay at its reset value.
            // sequenceIndex wraps to 0 when it equals the already decremented queueCount.
            this.remaining = this.pendingSteps;
            this.delay = this.delayReset;
            --this.queueCount;
            ++this.sequenceIndex;
            if (this.sequenceIndex == this.queueCount) {
               this.sequenceIndex = 0;
            }
         }

         if (slideActive) {
            slideX += slideSpeed;
            if (!slideDropped && slideX >= this.anchorX - 165) {
               this.addEventsFor((byte)3);
               GameScene.controller.follow((Bullet)this.events.elementAt(0));
               slideDropped = true;
            }

            if (slideX >= MapLayer.mapWidth) {
               slideActive = false;
            }
         }

         if (pulseActive) {
            // The pulse lasts 20 frames. At frame 10 the camera moves to pulseX at height 100. At
            // frame 20 a type 15 bullet is fired and followed with the strike follow.
            ++this.pulseTimer;
            if (this.pulseTimer == 10) {
               GameScene.controller.lookAt(pulseX, 100);
            }

            if (this.pulseTimer == 20) {
               this.pulseTimer = 0;
               pulseActive = false;
               this.addEventsFor((byte)15);
               GameScene.controller.followStrike((Bullet)this.events.elementAt(0));
            }
         }

         // Refreshed every frame so render and reset know whether any effect existed at this
         // update.
         if (effects.size() != 0) {
            hasEffects = true;

            for(int i = 0; i < effects.size(); ++i) {
               Effect effect = (Effect)effects.elementAt(i);
               effect.update();
            }
         } else {
            hasEffects = false;
         }

         if (touchPending) {
            touchPending = false;
            this.addEventsFor((byte)18);
            GameScene.controller.follow((Bullet)this.events.elementAt(0));
         }

         if (burstPending) {
            burstPending = false;
            this.addEventsFor((byte)20);
            // A burst point at -500 or less on either axis skips the camera follow of the new last
            // bullet.
            if (burstX > -500 && burstY > -500) {
               GameScene.controller.follow((Bullet)this.events.elementAt(this.events.size() - 1));
            }
         }

         if (comboPending) {
            // The combo waits 20 frames, then fires seven type 24 bullets from rows 1 to 7
            // together.
            ++this.comboTimer;
            if (this.comboTimer == 20) {
               this.comboTimer = 0;
               comboPending = false;
               this.addEventsFor((byte)24);
               GameScene.controller.followCombo((Bullet)this.events.elementAt(0));
            }
         }

         if (flashPending) {
            flashPending = false;
            this.addEventsFor((byte)27);
            GameScene.controller.follow((Bullet)this.events.elementAt(0));
         }

         if (shakePending) {
            shakePending = false;
            this.addEventsFor((byte)29);
            GameScene.controller.followShake((Bullet)this.events.elementAt(0));
         }

         // Every third tick, one stored trail segment becomes a particle line with three type 9
         // sparks. One spark sits at its end and the others are scattered up to 35 px sideways and
         // 10 px vertically, relative to the previous point. Once the list is empty, trailActive
         // turns off.
         if (trailActive && GameCanvas.gameTick % 3 == 0) {
            if (trailParticles.size() != 0) {
               IntRect trail = (IntRect)trailParticles.elementAt(0);
               GameScene.particles.addLine(trail.startX, trail.startY, trail.endX, trail.endY, 1);
               int sparkX = trail.endX + MathUtil.randomRange(-35, 35);
               int sparkY = trail.endY + MathUtil.randomRange(-10, 10);
               new Drawable(trail.endX, trail.endY, (byte)9);
               new Drawable(sparkX, sparkY, (byte)9);
               new Drawable(sparkX + MathUtil.randomRange(-30, 30), sparkY + MathUtil.randomRange(-10, 10), (byte)9);
               trailParticles.removeElement(trail);
            } else {
               trailActive = false;
            }
         }

      } catch (Exception e) {
         this.reset();
      }
   }

   /**
    * Must run before a sequence starts. Besides storing the script, it resets scriptIndex and
    * sequenceIndex, clears skipNext and waiting, and saves the current anchor for type 19 to
    * restore. Only type 43 runs in timedMode.
    */
   public final void setup(byte variant, byte eventMode, byte eventType, short[][] frameCoords, short[][] frameDims, byte queueCount, byte level, short[][] frameAux1, short[][] frameAux2, int levelParam) {
      this.eventType = eventType;
      this.frameCoords = frameCoords;
      this.frameDims = frameDims;
      this.frameAux1 = frameAux1;
      this.frameAux2 = frameAux2;
      this.variant = variant;
      this.eventMode = eventMode;
      this.levelParam = levelParam;
      this.queueCount = queueCount;
      this.level = level;
      savedAnchorX = this.anchorX;
      savedAnchorY = this.anchorY;
      active = true;
      this.sequenceIndex = 1;
      this.scriptIndex = 0;
      skipNext = false;
      this.waiting = false;
      timedMode = false;
      if (eventType == 43) {
         timedMode = true;
      }

   }

   /**
    * Called as each bullet finishes; x, y, arg1 and arg2 are recorded only when hit is true. A
    * type 45 bullet ends the sequence at once, with no records sent.
    */
   public final void onEventDone(Bullet bullet, boolean hit, int x, int y, int arg1, int arg2, byte owner) {
      this.events.removeElement(bullet);
      if (bullet.type == 45) {
         this.reset();
      } else {
         if (this.events.size() > 0) {
            Bullet first = (Bullet)this.events.elementAt(0);
            // The camera moves on to whichever bullet is now first, except for types 19 and 43;
            // type 29 uses the shake follow.
            switch(first.type) {
            case 19:
            case 43:
               break;
            case 29:
               GameScene.controller.followShake(first);
               break;
            default:
               GameScene.controller.follow(first);
            }
         }

         // Non-heavy bullets, and every bullet of a type 14 event, take the next record slot.
         // recordCount goes back to 0 only at the next volley start.
         if (!Bullet.isHeavy(bullet.type) || this.eventType == 14) {
            int index = recordCount;
            ++recordCount;
            if (hit) {
               recordX[index] = x;
               recordY[index] = y;
               recordArg1[index] = arg1;
               recordArg2[index] = arg2;
            } else {
               recordX[index] = -1;
               recordY[index] = -1;
               recordArg1[index] = -1;
               recordArg2[index] = -1;
            }
         }

         // A heavy bullet that hits moves the anchor to its impact point. One that misses forces
         // pendingSteps to 1, so the decrement below finishes the volley.
         if (Bullet.isHeavy(bullet.type)) {
            if (hit) {
               this.anchorX = x;
               this.anchorY = y;
            } else {
               this.pendingSteps = 1;
            }
         }

         // Type 19 always puts the anchor back to the value saved by setup.
         if (this.eventType == 19) {
            this.anchorX = savedAnchorX;
            this.anchorY = savedAnchorY;
         }

         --this.pendingSteps;
         // With nothing awaited and no volleys left, the sequence ends and the first recordCount
         // arg entries go to GameProgress.
         if (this.pendingSteps <= 0 && this.queueCount <= 0) {
            if (owner == GameScene.playerIndex) {
               skipNext = true;
            }

            this.reset();
            GameProgress progress = GameProgress.getInstance();
            byte count = (byte)recordCount;
            progress.sendHits(count, recordArg1, recordArg2);
         }

         this.events.size();
      }
   }

   /**
    * Draws the bullets in spawn order, then the slide image centred (anchor 3 is HCENTER |
    * VCENTER) with a 0 to 2 pixel jitter from gameTick. The pulse is drawn only for timer values 6
    * to 19, and the effects last.
    */
   public final void render(Graphics g) {
      for(int i = 0; i < this.events.size(); ++i) {
         Bullet bullet = (Bullet)this.events.elementAt(i);
         bullet.paint(g);
      }

      if (slideActive) {
         g.drawImage(slideImage, slideX, slideY + GameCanvas.gameTick % 3, 3);
      }

      if (pulseActive && this.pulseTimer > 5 && this.pulseTimer < 20) {
         g.u(16771821);
         g.l(pulseX - 2, -100, 4, pulseY + 100);
      }

      if (hasEffects) {
         for(int i = 0; i < effects.size(); ++i) {
            Effect effect = (Effect)effects.elementAt(i);
            effect.paint(g);
         }
      }

   }

   /**
    * The touch bullets are created on the next update, using type 18's three script rows.
    */
   public final void requestTouch(int x, int y) {
      touchPending = true;
      MathUtil.atan2(this.anchorX - x, this.anchorY - y);
   }

   /**
    * Puts the anchor 500 above the given point and fires the six type 12 bullets at once.
    */
   public final void startMove(int x, int y) {
      this.anchorX = x;
      this.anchorY = y - 500;
      this.addEventsFor((byte)12);
   }

   static {
      // The record arrays and the trail list are created once and shared by all instances.
      slideImage = GameScene.fighterImg;
      maxRecords = 20;
      recordX = new int[maxRecords];
      recordY = new int[maxRecords];
      recordArg1 = new int[maxRecords];
      recordArg2 = new int[maxRecords];
      trailParticles = new Vector();
   }
}
