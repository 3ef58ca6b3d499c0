/*
 * Runs a scripted sequence of Bullet actions. load stores the row tables, action type and wave
 * count. update advances live bullets and starts a new wave once the previous one has resolved;
 * for multi-shot types it adds more bullets on a frame timer or, for type 43, when the target
 * actor's x nears the next row. onActionDone closes the loop: it drops a resolved bullet, queues
 * the next on GameplayScreen.actionQueue, records hit data in static arrays and, when nothing
 * remains, resets and sends the records through Network. Static request flags schedule one-off
 * dispatches that the next update consumes.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class ActionSequence {
   private int posX;
   private int posY;
   public byte level;
   public byte mode;
   private byte actionType;
   private byte sceneIndex;
   /**
    * Effect2 objects shared by every instance; update advances them, and render draws them only
    * while the last update found the list non-empty.
    */
   public static Vector effects = new Vector<>();
   /**
    * Set by onActionDone when the local player's sequence completes; while it is true, update
    * starts no further wave, and load clears it.
    */
   public static boolean finished = false;
   private int param;
   private short[][] xTable;
   private short[][] yTable;
   private short[][] altXTable;
   private short[][] altYTable;
   /**
    * Bullets currently in flight; element 0 is the one normally handed to the action queue, and
    * onActionDone removes each one as it resolves.
    */
   public Vector actions = new Vector<>();
   public static boolean active;
   private static boolean introActive;
   private static boolean introTriggered;
   public static boolean sparkleActive;
   public static Vector sparkles = new Vector<>();
   /**
    * Number of filled entries in the record arrays for the current wave; it is reset to 0 when a
    * wave starts and sent along with the arrays when the sequence ends.
    */
   public static int recordCount;
   /**
    * Completions still expected; each wave sets it to its bullet count, onActionDone decrements
    * it, and type 20 dispatches add one.
    */
   public int actionsLeft;
   /**
    * Waves still to start; load sets it and update decrements it as each wave begins, so the
    * sequence ends only once both this and actionsLeft reach zero.
    */
   private byte waitCount;
   private byte frameTimer;
   /**
    * Frames between timed follow-up dispatches; frameTimer counts down from it.
    */
   private byte interval;
   /**
    * True while no follow-up dispatches are pending; update can start a new wave only in that
    * state.
    */
   private boolean idle;
   /**
    * Dispatches left in the current wave, including the first; the follow-up branch sets idle once
    * it drops to 1 or below.
    */
   private int remaining;
   /**
    * Set by reset and cleared by load; while it is set, a type 18 dispatch adds nothing.
    */
   private boolean aborted;
   private static v shakeImage = GameplayScreen.fighterImage;
   /**
    * Pixels the intro image moves right each frame; type 4 waves also use it as the starting y.
    */
   private static int shakeStep = 20;
   public static int introX;
   public static int introY;
   private static boolean beamActive;
   private int glowCounter;
   private static int beamX;
   private static int beamY;
   private static boolean hasEffects;
   private static boolean pendingHit;
   private static boolean pendingDrop;
   private static int dropX;
   private static int dropY;
   private static boolean pendingBurst;
   private static boolean pendingShield;
   private static boolean pendingFinish;
   private int burstCounter;
   private int step;
   private int recordIndex;
   /**
    * Length of the four record arrays; a wave must record at most this many results, because
    * recordCount indexes the arrays directly.
    */
   private static int capacity = 20;
   private static int[] recordX = new int[capacity];
   private static int[] recordY = new int[capacity];
   private static int[] recordArg1 = new int[capacity];
   private static int[] recordArg2 = new int[capacity];
   public static int turnCounter;
   /**
    * Position captured at load; type 19 sequences return posX and posY here after every resolved
    * bullet.
    */
   private static int startX;
   private static int startY;
   /**
    * True only for action type 43, which switches follow-up dispatches from the frame timer to the
    * positional trigger.
    */
   private static boolean timedMode;
   public static int tickCounter;

   /**
    * Starts idle with waitCount 0, so update starts no wave until load supplies one.
    */
   public ActionSequence() {
      this.waitCount = 0;
      this.frameTimer = (byte)(this.interval = -1);
      this.remaining = 1;
      this.glowCounter = 0;
      this.burstCounter = 0;
      this.idle = true;
      this.step = 0;
      active = false;
      this.actionsLeft = 0;
   }

   /**
    * Appends Bullets for the given type to actions, each built from one row of xTable and yTable.
    * Types that read row step advance step, so the next call takes the following rows. Types using
    * fixed rows, such as 0 or 1 through N, leave step alone. Unknown types add nothing.
    */
   private void dispatchAction(byte type) {
      switch(type) {
      case 0:
      case 49:
      case 59:
         this.actions.addElement(new Bullet(type, this.xTable[this.step], this.yTable[this.step], this.sceneIndex, this.param));
         ++this.step;
         break;
      case 1:
         this.actions.addElement(new Bullet(type, this.xTable[this.step], this.yTable[this.step], this.sceneIndex, this.param));
         ++this.step;
         return;
      case 2:
         // Level 0 fires 3 bullets and other levels fire 7, taken from consecutive rows; for
         // example, step 2 at level 0 uses rows 2 to 4 and leaves step at 5.
         byte count = (byte)(this.level == 0 ? 3 : 7);

         for(int i = 0; i < count; ++i) {
            this.actions.addElement(new Bullet(type, this.xTable[this.step + i], this.yTable[this.step + i], this.sceneIndex, this.param));
         }

         this.step += count;
         return;
      case 3:
         // The intro trigger also hides the gameplay overlay.
         this.actions.addElement(new Bullet(type, this.xTable[1], this.yTable[1], this.sceneIndex));
         GameplayScreen.overlayActive = false;
         return;
      case 4:
         this.actions.addElement(new Bullet(type, this.xTable[0], this.yTable[0], this.sceneIndex));
         return;
      case 5:
      case 36:
         this.actions.addElement(new Bullet(type, this.xTable[0], this.yTable[0], this.sceneIndex));
         return;
      case 6:
         for(int i = 0; i < 3; ++i) {
            this.actions.addElement(new Bullet(type, this.xTable[i], this.yTable[i], this.sceneIndex, this.param));
         }
         break;
      case 7:
      case 31:
         this.actions.addElement(new Bullet(type, this.xTable[0], this.yTable[0], this.sceneIndex));
         return;
      case 8:
         this.actions.addElement(new Bullet(type, this.xTable[0], this.yTable[0], this.sceneIndex));
         return;
      case 9:
         for(int i = 0; i < 4; ++i) {
            this.actions.addElement(new Bullet(type, this.xTable[this.step + i], this.yTable[this.step + i], this.sceneIndex, this.param));
         }

         this.step += 4;
         return;
      case 10:
         this.actions.addElement(new Bullet(type, this.xTable[this.step], this.yTable[this.step], this.sceneIndex, this.param));
         ++this.step;
         return;
      case 11:
         this.actions.addElement(new Bullet(type, this.xTable[this.step], this.yTable[this.step], this.sceneIndex, this.param));
         ++this.step;
         return;
      case 12:
         for(int i = 1; i <= 6; ++i) {
            this.actions.addElement(new Bullet(type, this.xTable[i], this.yTable[i], this.sceneIndex));
         }
         break;
      case 13:
      case 17:
         this.actions.addElement(new Bullet(type, this.xTable[this.step], this.yTable[this.step], this.sceneIndex, this.param));
         ++this.step;
         return;
      case 14:
      case 40:
         this.actions.addElement(new Bullet(type, this.xTable[0], this.yTable[0], this.sceneIndex));
         return;
      case 15:
         this.actions.addElement(new Bullet(type, this.xTable[1], this.yTable[1], this.sceneIndex));
         return;
      case 16:
         this.actions.addElement(new Bullet((byte)16, this.xTable[0], this.yTable[0], this.sceneIndex));
         return;
      case 18:
         // After reset this adds nothing, so a late hit request yields no bullets.
         if (this.aborted) {
            break;
         }

         for(int i = 0; i < 3; ++i) {
            this.actions.addElement(new Bullet(type, this.xTable[this.step], this.yTable[this.step], this.sceneIndex, this.param));
            ++this.step;
         }
         break;
      case 19:
         this.actions.addElement(new Bullet(type, this.xTable[this.step], this.yTable[this.step], this.sceneIndex, this.param));
         ++this.step;
         return;
      case 20:
         this.actions.addElement(new Bullet(type, this.xTable[this.step], this.yTable[this.step], this.sceneIndex));
         // Dropped bullets add to the expected completions, so the sequence waits for them too.
         ++this.actionsLeft;
         ++this.step;
         return;
      case 21:
         this.actions.addElement(new Bullet(type, this.xTable[this.step], this.yTable[this.step], this.sceneIndex, this.param));
         ++this.step;
         return;
      case 22:
         this.actions.addElement(new Bullet(type, this.xTable[this.step], this.yTable[this.step], this.sceneIndex));
         return;
      case 23:
         this.actions.addElement(new Bullet(type, this.xTable[0], this.yTable[0], this.sceneIndex));
         return;
      case 24:
         for(int i = 1; i <= 7; ++i) {
            this.actions.addElement(new Bullet(type, this.xTable[i], this.yTable[i], this.sceneIndex));
         }
         break;
      case 25:
         this.actions.addElement(new Bullet(type, this.xTable[0], this.yTable[0], this.sceneIndex));
         return;
      case 26:
         this.actions.addElement(new Bullet(type, this.xTable[0], this.yTable[0], this.sceneIndex));
         return;
      case 27:
         for(int i = 1; i <= 4; ++i) {
            this.actions.addElement(new Bullet(type, this.xTable[i], this.yTable[i], this.sceneIndex));
         }
         break;
      case 28:
         this.actions.addElement(new Bullet(type, this.xTable[0], this.yTable[0], this.sceneIndex));
         return;
      case 29:
         for(int i = 1; i <= 13; ++i) {
            this.actions.addElement(new Bullet(type, this.xTable[i], this.yTable[i], this.sceneIndex));
         }
         break;
      case 30:
         this.actions.addElement(new Bullet(type, this.xTable[0], this.yTable[0], this.sceneIndex));
         return;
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
         this.actions.addElement(new Bullet(type, this.xTable[this.step], this.yTable[this.step], this.sceneIndex));
         ++this.step;
         return;
      case 33:
      case 44:
      case 47:
         this.actions.addElement(new Bullet(type, this.xTable[this.step], this.yTable[this.step], this.sceneIndex));
         ++this.step;
         return;
      case 43:
         this.actions.addElement(new Bullet(type, this.xTable[this.step], this.yTable[this.step], this.sceneIndex));
         ++this.step;
         return;
      case 48:
         // Only this type also passes the matching rows of the alternate tables.
         this.actions.addElement(
            new Bullet(type, this.xTable[this.step], this.yTable[this.step], this.sceneIndex, this.altXTable[this.step], this.altYTable[this.step]));
         ++this.step;
         return;
      case 56:
         for(int i = 0; i < 3; ++i) {
            this.actions.addElement(new Bullet(type, this.xTable[this.step + i], this.yTable[this.step + i], this.sceneIndex));
         }

         this.step += 3;
         return;
      default:
         break;
      }
   }

   public static void addEffect(int value) {
      effects.addElement(new Effect2(value));
   }

   /**
    * Places the intro image 400 px left of and 320 px above the given point and scrolls the view
    * toward it; update then moves the image right by shakeStep each frame. With x and posX both
    * 1000, introX starts at 600 and passes posX - 165 = 835 on the 12th frame (840), which fires
    * the type 3 bullet.
    */
   public static void startIntro(int x, int y) {
      introActive = true;
      introX = x - 400;
      introY = y - 320;
      GameplayScreen.actionQueue.scrollTo(x - 180, introY);
      GameplayScreen.overlayActive = false;
   }

   public static void clearEffects() {
      effects.removeAllElements();
   }

   /**
    * Starts a 20-frame beam. update scrolls to (beamX, 100) at frame 10, and at frame 20 it
    * dispatches type 15 and queues it last; render shows the beam on frames 6 to 19.
    */
   public static void startBeam(int x, int y) {
      beamActive = true;
      beamX = x;
      beamY = y;
      GameplayScreen.actionQueue.scrollTo(x, y);
   }

   /**
    * The request methods only set flags; the next update performs the dispatch and clears the
    * flag, with burst first waiting 20 frames.
    */
   public static void requestShield() {
      pendingShield = true;
   }

   public static void requestBurst() {
      pendingBurst = true;
   }

   public static void requestDrop(int x, int y) {
      pendingDrop = true;
      dropX = x;
      dropY = y;
   }

   public static void requestFinish() {
      pendingFinish = true;
   }

   /**
    * Ends the sequence: it marks it inactive, clears the counters, sets aborted and signals
    * GameCanvas that the sequence has finished. Effect lifetimes drop by one only if the last
    * update saw effects.
    */
   private void reset() {
      active = false;
      this.actionsLeft = 0;
      this.waitCount = 0;
      this.aborted = true;
      Enemy.drawWeaponFlag = false;
      if (hasEffects) {
         for(int i = 0; i < effects.size(); ++i) {
            Effect2 effect = (Effect2)effects.elementAt(i);
            effect.lifetime--;
         }
      }

      GameCanvas.sequenceFinished = true;
      GameCanvas.sequenceFinishedTicks = 0;
      Enemy.flashing = true;
   }

   /**
    * Per-frame step in a fixed order: bullets, wave logic, intro, beam, effects, pending requests,
    * then sparkles. Any exception thrown inside, for example from elementAt on an empty actions
    * list, ends the sequence through reset.
    */
   public final void update() {
      try {
         for(int i = 0; i < this.actions.size(); ++i) {
            ((Bullet)this.actions.elementAt(i)).update();
         }

         if (!this.idle) {
            if (!timedMode) {
               // Example for type 1 at level 0: actionsLeft and remaining start at 2 with interval
               // 5, so five frames after the first bullet a second one fires, remaining drops to 1
               // and the wave goes idle.
               if (--this.frameTimer == 0 && this.remaining > 0) {
                  this.dispatchAction(this.actionType);
                  this.frameTimer = this.interval;
                  --this.remaining;
                  if (this.remaining <= 1) {
                     this.idle = true;
                  }
               }
            } else {
               // Fires once the target actor is within 10 pixels of the next x position.
               Enemy target = ActorList.actors[this.sceneIndex];
               short nextX = this.xTable[this.step][0];
               if (nextX <= target.x + 10 && nextX >= target.x - 10) {
                  this.dispatchAction(this.actionType);
                  // The positional trigger ignores frameTimer; each dispatch simply waits for the
                  // actor to reach the next row's x.
                  --this.remaining;
                  if (this.remaining <= 1) {
                     this.idle = true;
                  }
               }
            }
         } else if (this.actions.size() == 0 && this.actionsLeft <= 0 && this.waitCount > 0 && !finished) {
            this.idle = true;
            recordCount = 0;

            // Entries are preset to -1, the value onActionDone writes for a miss, so unused slots
            // read as misses.
            for (int i = 0; i < capacity; i++)
            {
               recordX[i] = -1;
               recordY[i] = -1;
               recordArg1[i] = -1;
               recordArg2[i] = -1;
            }
            this.dispatchAction(this.actionType);

            // Index of the new bullet handed to the action queue; types 2 and 6 hand over the
            // second one.
            int firstIndex = 0;
            // Sets how many completions this wave expects. Multi-shot types also clear idle and
            // set the interval so that the follow-up branch fires the remaining bullets. Type 10
            // does this only at levels 0 and 1; other levels leave actionsLeft and interval as
            // they were.
            switch(this.actionType) {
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
               this.actionsLeft = 1;
               break;
            case 1:
               this.interval = 5;
               this.idle = false;
               this.actionsLeft = this.level == 0 ? 2 : 6;
               break;
            case 2:
               this.actionsLeft = this.level == 0 ? 3 : 7;
               firstIndex = 1;
               break;
            case 4:
               introTriggered = false;
               introActive = false;
               introX = 400;
               introY = shakeStep;
               this.actionsLeft = 2;
               break;
            case 6:
               this.actionsLeft = 3;
               firstIndex = 1;
               break;
            case 9:
               this.actionsLeft = 4;
               break;
            case 10:
               if (this.level != 0 && this.level != 1) {
                  break;
               }

               this.interval = 3;
               this.idle = false;
               this.actionsLeft = 3;
               break;
            case 11:
               this.interval = 5;
               this.idle = false;
               this.actionsLeft = 5;
               break;
            case 14:
               this.actionsLeft = 2;
               break;
            case 16:
               this.actionsLeft = 7;
               break;
            case 23:
               this.actionsLeft = 8;
               break;
            case 26:
               this.actionsLeft = 5;
               break;
            case 28:
               this.actionsLeft = 14;
               break;
            case 33:
               this.interval = 5;
               this.idle = false;
               this.actionsLeft = 5;
               break;
            case 43:
               this.interval = 11;
               this.idle = false;
               this.actionsLeft = 10;
               break;
            case 44:
               this.interval = 3;
               this.idle = false;
               this.actionsLeft = 15;
               break;
            case 47:
               this.interval = 2;
               this.idle = false;
               this.actionsLeft = 5;
               break;
            case 56:
               this.actionsLeft = 3;
               break;
            default:
               break;
            }

            // Type 43 bullets are never queued here or by onActionDone.
            if (this.actionType != 43) {
               GameplayScreen.actionQueue.enqueue((Bullet)this.actions.elementAt(firstIndex));
            }

            // The follow-up countdown starts fresh from this wave's counts.
            this.remaining = this.actionsLeft;
            this.frameTimer = this.interval;
            --this.waitCount;
            // recordIndex wraps to 0 when it reaches the remaining wave count.
            ++this.recordIndex;
            if (this.recordIndex == this.waitCount) {
               this.recordIndex = 0;
            }
         }

         if (introActive) {
            introX += shakeStep;
            // Fires once per intro, when the image comes within 165 px of posX.
            if (!introTriggered && introX >= this.posX - 165) {
               this.dispatchAction((byte)3);
               GameplayScreen.actionQueue.enqueue((Bullet)this.actions.elementAt(0));
               introTriggered = true;
            }

            // The intro ends when its x reaches the spawn limit.
            if (introX >= MapSpawnManager.spawnLimit) {
               introActive = false;
            }
         }

         if (beamActive) {
            if (++this.glowCounter == 10) {
               GameplayScreen.actionQueue.scrollTo(beamX, 100);
            }

            if (this.glowCounter == 20) {
               this.glowCounter = 0;
               beamActive = false;
               this.dispatchAction((byte)15);
               GameplayScreen.actionQueue.enqueueLast((Bullet)this.actions.elementAt(0));
            }
         }

         // hasEffects caches whether any effects exist, for use by render and reset.
         if (effects.size() != 0) {
            hasEffects = true;

            for(int i = 0; i < effects.size(); ++i) {
               Effect2 effect = (Effect2)effects.elementAt(i);
               effect.update();
            }
         } else {
            hasEffects = false;
         }

         if (pendingHit) {
            pendingHit = false;
            this.dispatchAction((byte)18);
            GameplayScreen.actionQueue.enqueue((Bullet)this.actions.elementAt(0));
         }

         if (pendingDrop) {
            pendingDrop = false;
            this.dispatchAction((byte)20);
            // The drop bullet is always added but is queued only when both coordinates are above
            // -500; it is the last element because it was just appended.
            if (dropX > -500 && dropY > -500) {
               GameplayScreen.actionQueue.enqueue((Bullet)this.actions.elementAt(this.actions.size() - 1));
            }
         }

         if (pendingBurst) {
            ++this.burstCounter;
            if (this.burstCounter == 20) {
               this.burstCounter = 0;
               pendingBurst = false;
               this.dispatchAction((byte)24);
               GameplayScreen.actionQueue.enqueueBack((Bullet)this.actions.elementAt(0));
            }
         }

         if (pendingShield) {
            pendingShield = false;
            this.dispatchAction((byte)27);
            GameplayScreen.actionQueue.enqueue((Bullet)this.actions.elementAt(0));
         }

         if (pendingFinish) {
            pendingFinish = false;
            this.dispatchAction((byte)29);
            GameplayScreen.actionQueue.enqueueFront((Bullet)this.actions.elementAt(0));
         }

         // Every third tick consumes one Bounds: a sparkle between its two corners, plus three
         // dust effects at (x2, y2) and at random offsets of up to 35 and 10 px, then a further 30
         // and 10 px. An empty list switches sparkles off.
         if (sparkleActive && GameCanvas.gameTick % 3 == 0) {
            if (sparkles.size() != 0) {
               Bounds bounds = (Bounds)sparkles.elementAt(0);
               GameplayScreen.effectManager.spawnSparkle(bounds.x1, bounds.y1, bounds.x2, bounds.y2, 1);
               int dustX = bounds.x2 + MathUtils.randomRange(-35, 35);
               int dustY = bounds.y2 + MathUtils.randomRange(-10, 10);
               new DustEffect(bounds.x2, bounds.y2, (byte)9);
               new DustEffect(dustX, dustY, (byte)9);
               new DustEffect(dustX + MathUtils.randomRange(-30, 30), dustY + MathUtils.randomRange(-10, 10), (byte)9);
               sparkles.removeElement(bounds);
            } else {
               sparkleActive = false;
            }
         }
      } catch (Exception e) {
         this.reset();
      }
   }

   /**
    * Prepares a sequence and must precede update, since it supplies waitCount and the tables. It
    * resets step to 0 and snapshots the current position as the return point for type 19.
    */
   public final void load(byte level, byte sceneIndex, byte actionType, short[][] xTable, short[][] yTable, byte waitCount, byte mode, short[][] altXTable, short[][] altYTable, int param) {
      this.actionType = actionType;
      this.xTable = xTable;
      this.yTable = yTable;
      this.altXTable = altXTable;
      this.altYTable = altYTable;
      this.level = level;
      this.sceneIndex = sceneIndex;
      this.param = param;
      this.waitCount = waitCount;
      this.mode = mode;
      startX = this.posX;
      startY = this.posY;
      active = true;
      this.recordIndex = 1;
      this.step = 0;
      finished = false;
      this.aborted = false;
      timedMode = false;
      if (actionType == 43) {
         timedMode = true;
      }
   }

   /**
    * Handles one resolved bullet from the given owner; hit tells whether x, y, arg1 and arg2 carry
    * hit data.
    */
   public final void onActionDone(Bullet bullet, boolean hit, int x, int y, int arg1, int arg2, byte owner) {
      this.actions.removeElement(bullet);
      // Type 45 ends the sequence at once, without sending records.
      if (bullet.type == 45) {
         this.reset();
         return;
      }

      // Queues the next bullet in flight; type 29 goes to the front, while types 19 and 43 are
      // left to their own triggers.
      if (this.actions.size() > 0) {
         Bullet next = (Bullet)this.actions.elementAt(0);
         if (next.type != 19 && next.type != 43) {
            if (next.type == 29) {
               GameplayScreen.actionQueue.enqueueFront(next);
            } else {
               GameplayScreen.actionQueue.enqueue(next);
            }
         }
      }

      // Non-directional bullets, or any bullet when the sequence type is 14, add one record: the
      // hit data, or -1 in all four fields for a miss.
      if (!Bullet.isDirectional(bullet.type) || this.actionType == 14) {
         ++recordCount;
         if (hit) {
            recordX[recordCount - 1] = x;
            recordY[recordCount - 1] = y;
            recordArg1[recordCount - 1] = arg1;
            recordArg2[recordCount - 1] = arg2;
         } else {
            recordX[recordCount - 1] = -1;
            recordY[recordCount - 1] = -1;
            recordArg1[recordCount - 1] = -1;
            recordArg2[recordCount - 1] = -1;
         }
      }

      // A directional hit moves the sequence position to the hit point; a miss sets actionsLeft to
      // 1 so that the decrement below brings it to 0.
      if (Bullet.isDirectional(bullet.type)) {
         if (hit) {
            this.posX = x;
            this.posY = y;
         } else {
            this.actionsLeft = 1;
         }
      }

      if (this.actionType == 19) {
         this.posX = startX;
         this.posY = startY;
      }

      --this.actionsLeft;
      // The sequence ends once no completions and no waves remain; only the local player's
      // sequence sets finished, but records are sent in either case.
      if (this.actionsLeft <= 0 && this.waitCount <= 0) {
         if (owner == GameplayScreen.playerIndex) {
            finished = true;
         }

         this.reset();
         Network.instance().sendRecords((byte)recordCount, recordArg1, recordArg2);
      }

      this.actions.size();
   }

   /**
    * Draws the bullets, then the intro image with a 0 to 2 px vertical jitter from the game tick,
    * the beam from glowCounter 6 to 19, and the effects when present.
    */
   public final void render(q g) {
      for(int i = 0; i < this.actions.size(); ++i) {
         Bullet bullet = (Bullet)this.actions.elementAt(i);
         bullet.render(g);
      }

      if (introActive) {
         g.d(shakeImage, introX, introY + GameCanvas.gameTick % 3, 3);
      }

      if (beamActive && this.glowCounter > 5 && this.glowCounter < 20) {
         g.u(16771821);
         g.l(beamX - 2, -100, 4, beamY + 100);
      }

      if (hasEffects) {
         for(int i = 0; i < effects.size(); ++i) {
            ((Effect2)effects.elementAt(i)).render(g);
         }
      }
   }

   /**
    * Sets the flag only; the next update dispatches type 18 and queues the first bullet.
    */
   public final void requestHit(int x, int y) {
      pendingHit = true;
      MathUtils.atan2(this.posX - x, this.posY - y);
   }

   /**
    * Stores a position 500 px above the given y and immediately adds the six type 12 bullets from
    * rows 1 to 6, without queueing them.
    */
   public final void moveTo(int x, int y) {
      this.posX = x;
      this.posY = y - 500;
      this.dispatchAction((byte)12);
   }
}
