/*
 * Runs a turn of projectile actions. load stores coordinate tables and a count of rounds. Each
 * update call then ticks every live BulletSprite, starts a new round once the last one has fully
 * resolved, and fires follow-up shots on a frame delay or when a shooter lines up. It also drives
 * side sequences for panning, shaking, timed effects, queued requests and spark trails.
 * onActionDone counts resolved shots down and records hits; once nothing remains it calls reset
 * and hands the results to Engine. Most state is static and shared by every instance, so the
 * static request methods act on whichever instance next runs update.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActionSequencer {
   /**
    * Timed effects. Each one is updated every frame and loses one turn in reset, but only if the
    * list was non-empty at the last update.
    */
   public static Vector effects = new Vector();
   /**
    * Set when a turn owned by the current unit completes. While it is true, update starts no new
    * round until load clears it.
    */
   public static boolean finished = false;

   /**
    * Number of result slots written this round. It is cleared when a round starts and passed to
    * Engine when the turn ends.
    */
   public static int recordCount;
   /**
    * Pixels the pan sprite advances per frame. It is also the pan's starting y in round kind 4.
    */
   private static int panStep = 20;
   public static int panX;
   public static int panY;
   private static int shakeX;
   private static int shakeY;
   private static boolean shakeActive;
   private static boolean panning;
   private static boolean panDone;
   private static int originX;
   private static int originY;
   public static int lastTick;
   /**
    * Capacity of the four record arrays, so a round holds up to 20 result slots.
    */
   private static int maxRecords = 20;
   private int posX;
   private int posY;
   private int level;
   private byte kind;
   private byte variant;
   /**
    * Per-shot spawn tables: row i gives the coordinates for the i-th spawned sprite. In timed mode
    * xs[row][0] is compared with the shooter's x.
    */
   private short[][] xs;
   private short[][] ys;
   /**
    * Extra per-row tables, passed only to type 48 sprites.
    */
   private short[][] layerA;
   private short[][] layerB;
   public byte stage;
   /**
    * Rounds still to start. Each round start takes one, and the turn cannot end while any remain.
    */
   private byte pending;
   public byte mode;
   /**
    * Frames left before the next follow-up shot. It is restored from delayReset after each shot.
    */
   private byte delay;
   private byte delayReset;
   /**
    * Shots owed in the current round, seeded from busy. It counts the first shot, which is spawned
    * at round start.
    */
   private int remaining;
   private int shakeTimer;
   private int flickTimer;
   /**
    * While true, no follow-up shots fire and update may start a new round.
    */
   private boolean idle;
   private int cursor;
   /**
    * Next row of xs/ys to consume. Cases that read fixed rows leave it unchanged.
    */
   private int index;
   /**
    * Shot completions still awaited. onActionDone counts it down, and the turn ends when both it
    * and pending reach zero.
    */
   public int busy;
   /**
    * Live BulletSprites, updated and painted in order. Element 0 is the one most callers hand to
    * the unit manager to follow.
    */
   public Vector actions;
   /**
    * Set by reset and cleared by load. While it is set, type 18 spawns nothing.
    */
   private boolean waiting;
   private static boolean effectsActive;
   private static boolean pendingPress;
   private static boolean pendingFlick;
   private static boolean pendingTap;
   private static boolean pendingSwipe;
   private static boolean pendingHold;
   /**
    * Set only for kind 43. In that mode follow-up shots wait for the shooter's position instead of
    * a frame delay.
    */
   private static boolean timedMode;
   public static int sequenceIndex;
   /**
    * Queue of IntBox spark trails, drained one per three game ticks while sparkActive is set.
    */
   public static Vector sparks = new Vector();
   public static boolean sparkActive;
   private static Image panSprite;
   private static int[] recordX;
   private static int[] recordY;
   private static int[] recordFlags;
   private static int[] recordLevel;
   public static boolean active;


   private static int flickX;
   private static int flickY;

   /**
    * idle starts true, so no follow-up shot uses delay or remaining before a round start sets
    * them.
    */
   public ActionSequencer() {
      this.pending = (byte)0;
      this.delay = (byte)-1;
      this.delayReset = (byte)-1;
      this.remaining = 1;
      this.shakeTimer = 0;
      this.flickTimer = 0;
      this.idle = true;
      this.index = 0;
      this.actions = new Vector();
      this.waiting = false;
      active = false;
      this.busy = 0;
   }

   /**
    * Appends the sprite or sprites for one action type. Most types read the row at index and
    * advance it, so successive calls walk the tables. Others read fixed rows (0, 1, or 1..N) and
    * leave index alone. Example: type 9 with index 2 spawns rows 2–5 and leaves index at 6. Types
    * not listed add nothing.
    */
   private void enqueueAction(byte type) {
      byte count;
      switch(type) {
      case 0:
      case 21:
      case 49:
      case 59:
         this.actions.addElement(new BulletSprite(type, this.xs[this.index], this.ys[this.index], this.variant, this.level));
         ++this.index;
         break;
      case 1:
         this.actions.addElement(new BulletSprite(type, this.xs[this.index], this.ys[this.index], this.variant, this.level));
         ++this.index;
         break;
      case 2:
         // Mode 0 spawns 3, any other mode 7, reading rows from index; index advances by the
         // number spawned.
         count = (byte)(this.mode == 0?3:7);

         for(int i = 0; i < count; ++i) {
            this.actions.addElement(new BulletSprite(type, this.xs[this.index + i], this.ys[this.index + i], this.variant, this.level));
         }

         this.index += count;
         break;
      case 3:
         this.actions.addElement(new BulletSprite(type, this.xs[1], this.ys[1], this.variant));
         DataRegistry.cutsceneActive = false;
         break;
      case 4:
         this.actions.addElement(new BulletSprite(type, this.xs[0], this.ys[0], this.variant));
         break;
      case 5:
         this.actions.addElement(new BulletSprite(type, this.xs[0], this.ys[0], this.variant));
         break;
      case 6:
         // Three sprites from rows 0–2. The round start follows the second of them.
         for(int i = 0; i < 3; ++i) {
            this.actions.addElement(new BulletSprite(type, this.xs[i], this.ys[i], this.variant, this.level));
         }
         break;
      case 7:
         this.actions.addElement(new BulletSprite(type, this.xs[0], this.ys[0], this.variant));
         break;
      case 8:
         this.actions.addElement(new BulletSprite(type, this.xs[0], this.ys[0], this.variant));
         break;
      case 9:
         for(int i = 0; i < 4; ++i) {
            this.actions.addElement(new BulletSprite(type, this.xs[this.index + i], this.ys[this.index + i], this.variant, this.level));
         }

         this.index += 4;
         break;
      case 10:
         this.actions.addElement(new BulletSprite(type, this.xs[this.index], this.ys[this.index], this.variant, this.level));
         ++this.index;
         break;
      case 11:
         this.actions.addElement(new BulletSprite(type, this.xs[this.index], this.ys[this.index], this.variant, this.level));
         ++this.index;
         break;
      case 12:
         // Six sprites from rows 1–6, as requested by moveTo.
         for(int i = 1; i <= 6; ++i) {
            this.actions.addElement(new BulletSprite(type, this.xs[i], this.ys[i], this.variant));
         }
         break;
      case 13:
      case 17:
         this.actions.addElement(new BulletSprite(type, this.xs[this.index], this.ys[this.index], this.variant, this.level));
         ++this.index;
         break;
      case 14:
         this.actions.addElement(new BulletSprite(type, this.xs[0], this.ys[0], this.variant));
         break;
      case 15:
         this.actions.addElement(new BulletSprite(type, this.xs[1], this.ys[1], this.variant));
         break;
      case 16:
         this.actions.addElement(new BulletSprite((byte)16, this.xs[0], this.ys[0], this.variant));
         break;
      case 18:
         // Spawns nothing between reset and the next load, because reset sets waiting.
         if(!this.waiting) {
            for(int i = 0; i < 3; ++i) {
               this.actions.addElement(new BulletSprite(type, this.xs[this.index], this.ys[this.index], this.variant, this.level));
               ++this.index;
            }
         }
         break;
      case 19:
         this.actions.addElement(new BulletSprite(type, this.xs[this.index], this.ys[this.index], this.variant, this.level));
         ++this.index;
         break;
      case 20:
         this.actions.addElement(new BulletSprite(type, this.xs[this.index], this.ys[this.index], this.variant));
         // Flick shots are added outside a round's count, so busy is raised to make onActionDone
         // wait for this one as well.
         ++this.busy;
         ++this.index;
         break;
      case 22:
         this.actions.addElement(new BulletSprite(type, this.xs[this.index], this.ys[this.index], this.variant));
         break;
      case 23:
         this.actions.addElement(new BulletSprite(type, this.xs[0], this.ys[0], this.variant));
         break;
      case 24:
         // Seven sprites from rows 1–7, spawned after the tap delay in update.
         for(int i = 1; i <= 7; ++i) {
            this.actions.addElement(new BulletSprite(type, this.xs[i], this.ys[i], this.variant));
         }
         break;
      case 25:
         this.actions.addElement(new BulletSprite(type, this.xs[0], this.ys[0], this.variant));
         break;
      case 26:
         this.actions.addElement(new BulletSprite(type, this.xs[0], this.ys[0], this.variant));
         break;
      case 27:
         for(int i = 1; i <= 4; ++i) {
            this.actions.addElement(new BulletSprite(type, this.xs[i], this.ys[i], this.variant));
         }
         break;
      case 28:
         this.actions.addElement(new BulletSprite(type, this.xs[0], this.ys[0], this.variant));
         break;
      case 29:
         // Thirteen sprites from rows 1–13, spawned when the charge request is consumed.
         for(int i = 1; i <= 13; ++i) {
            this.actions.addElement(new BulletSprite(type, this.xs[i], this.ys[i], this.variant));
         }
         break;
      case 30:
         this.actions.addElement(new BulletSprite(type, this.xs[0], this.ys[0], this.variant));
         break;
      case 31:
         this.actions.addElement(new BulletSprite(type, this.xs[0], this.ys[0], this.variant));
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
         this.actions.addElement(new BulletSprite(type, this.xs[this.index], this.ys[this.index], this.variant));
         ++this.index;
         break;
      case 33:
      case 44:
      case 47:
         this.actions.addElement(new BulletSprite(type, this.xs[this.index], this.ys[this.index], this.variant));
         ++this.index;
         break;
      case 36:
         this.actions.addElement(new BulletSprite(type, this.xs[0], this.ys[0], this.variant));
         break;
      case 40:
         this.actions.addElement(new BulletSprite(type, this.xs[0], this.ys[0], this.variant));
         break;
      case 43:
         this.actions.addElement(new BulletSprite(type, this.xs[this.index], this.ys[this.index], this.variant));
         ++this.index;
         break;
      case 48:
         // The only type that also takes the layerA and layerB rows for its index.
         this.actions.addElement(new BulletSprite(type, this.xs[this.index], this.ys[this.index], this.variant, this.layerA[this.index], this.layerB[this.index]));
         ++this.index;
         break;
      case 56:
         // Three consecutive rows from index, which then moves past them.
         for(int i = 0; i < 3; ++i) {
            this.actions.addElement(new BulletSprite(type, this.xs[this.index + i], this.ys[this.index + i], this.variant));
         }

         this.index += 3;
      }

   }

   public static void addEffect(int id) {
      effects.addElement(new Effect(id));
   }

   /**
    * The pan sprite starts 400 px left of and 320 px above (x, y), and the unit manager focuses
    * 180 px left of x. update then moves the sprite right each frame.
    */
   public static void startPan(int x, int y) {
      panning = true;
      panX = x - 400;
      panY = y - 320;
      DataRegistry.unitManager.focus(x - 180, y - 320);
      DataRegistry.cutsceneActive = false;
   }

   public static void clearEffects() {
      effects.removeAllElements();
   }

   /**
    * Starts a 20-frame shake sequence at (x, y). update refocuses at frame 10 and spawns type 15
    * at frame 20.
    */
   public static void startShake(int x, int y) {
      shakeActive = true;
      shakeX = x;
      shakeY = y;
      DataRegistry.unitManager.focus(x, y);
   }

   /**
    * Consumed on the next update, which spawns type 27 and follows it.
    */
   public static void requestSwipe() {
      pendingSwipe = true;
   }

   /**
    * Sets pendingTap, which makes update spawn type 24 after 20 frames.
    */
   public static void requestHold() {
      pendingTap = true;
   }

   /**
    * Spawns type 20 on the next update. The camera follows it only when both coordinates are above
    * -500.
    */
   public static void requestFlick(int x, int y) {
      pendingFlick = true;
      flickX = x;
      flickY = y;
   }

   /**
    * Sets pendingHold, which the next update consumes as type 29 with a spread follow.
    */
   public static void requestCharge() {
      pendingHold = true;
   }

   /**
    * Ends the turn. It stops follow-up fire and clears the counters so no round restarts, and
    * blocks type 18 through waiting. It ages each effect by one turn if effects were active, then
    * signals GameCanvas that the turn is over. It is called when the last shot resolves, on type
    * 45, and on any exception in update.
    */
   private void reset() {
      active = false;
      this.busy = 0;
      this.pending = 0;
      this.waiting = true;
      this.idle = true;
      Artillery.hidden = false;
      // effectsActive reflects the list as of the last update, so effects added since then are not
      // aged.
      if(effectsActive) {
         for(int i = 0; i < effects.size(); ++i) {
            ((Effect)effects.elementAt(i)).turns--;
         }
      }

      GameCanvas.turnFinished = true;
      GameCanvas.turnFinishTimer = 0;
      Artillery.flashing = true;
   }

   /**
    * One frame of the sequencer, with steps in a fixed order: tick sprites, fire follow-ups or
    * start a round, then the pan, shake, effects, requests and sparks. Any exception from these
    * steps ends the turn through reset instead of propagating.
    */
   public final void update() {
      try {
         for(int i = 0; i < this.actions.size(); ++i) {
            ((BulletSprite)this.actions.elementAt(i)).update();
         }

         Artillery target;
         // remaining includes the shot spawned at round start, so firing stops once it drops to 1.
         // Example: kind 1 in mode 0 sets busy 2 and delayReset 5. Five frames later the second
         // shot fires, remaining becomes 1 and idle is set.
         if(!this.idle) {
            if(!timedMode) {
               if(--this.delay == 0) {
                  if(this.remaining > 0) {
                     this.enqueueAction(this.kind);
                     this.delay = this.delayReset;
                     --this.remaining;
                     if(this.remaining <= 1) {
                        this.idle = true;
                     }
                  }
               }
            } else {
               // fire once the shooter is within 10 px of the next spawn point
               target = ActorList.actors[this.variant];
               int x = this.xs[this.index][0];
               int targetX = target.posX;
               // Bounds are inclusive: with posX 100, row x values from 90 through 110 fire.
               if(x <= targetX + 10 && x >= targetX - 10) {
                  this.enqueueAction(this.kind);
                  --this.remaining;
                  if(this.remaining <= 1) {
                     this.idle = true;
                  }
               }
            }
         } else if(this.actions.size() == 0 && this.busy <= 0 && this.pending > 0 && !finished) {
            this.idle = true;
            recordCount = 0;

            for(int i = 0; i < maxRecords; ++i) {
               recordX[i] = -1;
               recordY[i] = -1;
               recordFlags[i] = -1;
               recordLevel[i] = -1;
            }

            // The first shot spawns at once. The switch then sets busy to the completions this
            // round waits for and, for repeating kinds, a delay and idle false to enable follow-up
            // fire.
            this.enqueueAction(this.kind);
            byte sequenceKind = this.kind;
            short count = 2;
            // the action the unit manager follows
            int first = 0;
            switch(sequenceKind) {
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
               this.busy = 1;
               break;
            // Mode 0 fires 2 shots 5 frames apart; other modes fire 6.
            case 1:
               this.delayReset = (byte)5;
               this.idle = false;
               if(this.mode == 0) {
                  count = 2;
               } else {
                  count = 6;
               }

               this.busy = count;
               break;
            // busy matches the 3 or 7 sprites spawned, and the camera follows the second.
            case 2:
               this.busy = this.mode == 0?3:7;
               first = 1;
               break;
            case 3:
            case 15:
            default:
               break;
            // Puts the pan sprite at x 400, y panStep without starting it. Clearing panDone lets a
            // later startPan spawn type 3 once again.
            case 4:
               panning = false;
               panDone = false;
               panX = 400;
               panY = panStep;
               this.busy = 2;
               break;
            case 6:
               this.busy = 3;
               first = 1;
               break;
            case 9:
               this.busy = 4;
               break;
            case 10:
               // Other modes leave busy and idle as they were, so no follow-ups are scheduled.
               if(this.mode == 0 || this.mode == 1) {
                  this.delayReset = (byte)3;
                  this.idle = false;
                  this.busy = 3;
               }
               break;
            case 11:
               this.delayReset = (byte)5;
               this.idle = false;
               this.busy = 5;
               break;
            case 14:
               this.busy = 2;
               break;
            case 16:
               this.busy = 7;
               break;
            case 23:
               this.busy = 8;
               break;
            case 26:
               this.busy = 5;
               break;
            case 28:
               this.busy = 14;
               break;
            case 33:
               this.delayReset = (byte)5;
               this.idle = false;
               this.busy = 5;
               break;
            case 43:
               this.delayReset = (byte)11;
               this.idle = false;
               this.busy = 10;
               break;
            case 44:
               this.delayReset = (byte)3;
               this.idle = false;
               this.busy = 15;
               break;
            case 47:
               this.delayReset = (byte)2;
               this.idle = false;
               this.busy = 5;
               break;
            case 56:
               this.busy = 3;
            }

            // Kind 43 is not followed here. onActionDone also skips type 43 when picking the next
            // sprite to follow.
            if(sequenceKind != 43) {
               DataRegistry.unitManager.follow((BulletSprite)this.actions.elementAt(first));
            }

            // Seeds follow-up fire. Kinds that leave idle true never read these values this round.
            this.remaining = this.busy;
            this.delay = this.delayReset;
            --this.pending;
            // cursor steps once per round and returns to 0 when it equals the rounds left.
            ++this.cursor;
            if(this.cursor == this.pending) {
               this.cursor = 0;
            }
         }

         // The first frame panX reaches 165 px left of posX, type 3 spawns once and is followed.
         // Panning stops once panX reaches LevelManager.mapId. Example: with posX 600, startPan at
         // x=500 starts panX at 100; after 17 frames panX is 440 ≥ 435 and type 3 spawns.
         if(panning) {
            panX += panStep;
            if(!panDone && panX >= this.posX - 165) {
               this.enqueueAction((byte)3);
               DataRegistry.unitManager.follow((BulletSprite)this.actions.elementAt(0));
               panDone = true;
            }

            if(panX >= LevelManager.mapId) {
               panning = false;
            }
         }

         // At frame 10 the view refocuses at y 100 over the shake x. At frame 20 the sequence ends
         // with a type 15 shot that followStrike tracks.
         if(shakeActive) {
            ++this.shakeTimer;
            if(this.shakeTimer == 10) {
               DataRegistry.unitManager.focus(shakeX, 100);
            }

            if(this.shakeTimer == 20) {
               this.shakeTimer = 0;
               shakeActive = false;
               this.enqueueAction((byte)15);
               DataRegistry.unitManager.followStrike((BulletSprite)this.actions.elementAt(0));
            }
         }

         Effect effect;
         // effectsActive mirrors whether any effect exists, which decides both drawing and turn
         // aging in reset.
         if(effects.size() != 0) {
            effectsActive = true;

            for(int i = 0; i < effects.size(); ++i) {
               effect = (Effect)effects.elementAt(i);
               effect.update();
            }
         } else {
            effectsActive = false;
         }

         if(pendingPress) {
            pendingPress = false;
            this.enqueueAction((byte)18);
            DataRegistry.unitManager.follow((BulletSprite)this.actions.elementAt(0));
         }

         if(pendingFlick) {
            pendingFlick = false;
            this.enqueueAction((byte)20);
            if(flickX > -500 && flickY > -500) {
               DataRegistry.unitManager.follow((BulletSprite)this.actions.elementAt(this.actions.size() - 1));
            }
         }

         // flickTimer counts update calls, so the type 24 volley spawns on the 20th call after the
         // request.
         if(pendingTap) {
            ++this.flickTimer;
            if(this.flickTimer == 20) {
               this.flickTimer = 0;
               pendingTap = false;
               this.enqueueAction((byte)24);
               DataRegistry.unitManager.followGroup((BulletSprite)this.actions.elementAt(0));
            }
         }

         if(pendingSwipe) {
            pendingSwipe = false;
            this.enqueueAction((byte)27);
            DataRegistry.unitManager.follow((BulletSprite)this.actions.elementAt(0));
         }

         if(pendingHold) {
            pendingHold = false;
            this.enqueueAction((byte)29);
            DataRegistry.unitManager.followSpread((BulletSprite)this.actions.elementAt(0));
         }

         // Every third game tick one queued spark becomes a trail plus three particles. Two are
         // placed within 35 px horizontally and 10 px vertically of the trail's end, and the third
         // up to a further 30 and 10 px away. An empty queue turns sparks off.
         if(sparkActive && GameCanvas.gameTick % 3 == 0) {
            if(sparks.size() != 0) {
               IntBox spark = (IntBox)sparks.elementAt(0);
               DataRegistry.particles.addTrail(spark.x1, spark.y1, spark.x2, spark.y2, 1);
               int x = spark.x2 + GameUtils.randomRange(-35, 35);
               int y = spark.y2 + GameUtils.randomRange(-10, 10);
               new Particle(spark.x2, spark.y2, (byte)9);
               new Particle(x, y, (byte)9);
               new Particle(x + GameUtils.randomRange(-30, 30), y + GameUtils.randomRange(-10, 10), (byte)9);
               sparks.removeElement(spark);
            } else {
               sparkActive = false;
            }
         }
      } catch (Exception e) {
         this.reset();
      }

   }

   /**
    * Prepares a turn. It stores the tables and parameters and snapshots the current position as
    * the origin that kind 19 shots return to. It clears finished and waiting so update may start
    * rounds. idle is not touched, so the first round starts only once no sprites or awaited
    * completions remain.
    */
   public final void load(byte mode, byte variant, byte kind, short[][] xs, short[][] ys, byte pending, byte stage, short[][] layerA, short[][] layerB, int level) {
      this.kind = kind;
      this.xs = xs;
      this.ys = ys;
      this.layerA = layerA;
      this.layerB = layerB;
      this.mode = mode;
      this.variant = variant;
      this.level = level;
      this.pending = pending;
      this.stage = stage;
      originX = this.posX;
      originY = this.posY;
      active = true;
      this.cursor = 1;
      this.index = 0;
      finished = false;
      this.waiting = false;
      timedMode = false;
      if(kind == 43) {
         timedMode = true;
      }

   }

   /**
    * Called as a shot resolves. It removes the shot, moves the camera to the next live sprite,
    * writes a result slot and updates the shooter position for homing shots. It ends the turn when
    * busy and pending reach zero. Type 45 ends the turn at once without submitting records.
    */
   public final void onActionDone(BulletSprite action, boolean hit, int x, int y, int flags, int level, byte owner) {
      this.actions.removeElement(action);
      if(action.type == 45) {
         this.reset();
      } else {
         if(this.actions.size() > 0) {
            BulletSprite next = (BulletSprite)this.actions.elementAt(0);
            byte nextType = next.type;
            // Types 19 and 43 are never followed here, and type 29 uses the spread follow.
            if(nextType != 19 && nextType != 43) {
               if(nextType == 29) {
                  DataRegistry.unitManager.followSpread(next);
               } else {
                  DataRegistry.unitManager.follow(next);
               }
            }
         }

         // Non-homing shots, and every shot in kind 14, take the next result slot. A miss writes
         // -1 in all four arrays, so Engine still sees one entry per such shot.
         if(!BulletSprite.isHomingType(action.type) || this.kind == 14) {
            int record = recordCount++;
            if(hit) {
               recordX[record] = x;
               recordY[record] = y;
               recordFlags[record] = flags;
               recordLevel[record] = level;
            } else {
               recordX[record] = -1;
               recordY[record] = -1;
               recordFlags[record] = -1;
               recordLevel[record] = -1;
            }
         }

         // A homing hit moves posX/posY to the impact. A homing miss forces busy to 1, so the
         // decrement below ends the round at once.
         if(BulletSprite.isHomingType(action.type)) {
            if(hit) {
               this.posX = x;
               this.posY = y;
            } else {
               this.busy = 1;
            }
         }

         // Kind 19 shots start again from the origin saved by load.
         if(this.kind == 19) {
            this.posX = originX;
            this.posY = originY;
         }

         --this.busy;
         // Only an owner equal to DataRegistry.currentUnit marks finished, which blocks further
         // rounds until the next load. reset runs before the records are submitted, and
         // recordCount is passed as a byte.
         if(this.busy <= 0 && this.pending <= 0) {
            if(owner == DataRegistry.currentUnit) {
               finished = true;
            }

            this.reset();
            Engine.getInstance().submitRecords((byte)recordCount, recordFlags, recordLevel);
         }

         this.actions.size();
      }

   }

   /**
    * Paints the sprites first, then the pan sprite centred (anchor 3) and bobbing 0–2 px with
    * gameTick. The shake overlay follows during shake frames 6–19, and effects come last so they
    * sit on top.
    */
   public final void draw(Graphics g) {
      int first = 0;

      int i;
      for(i = 0; i < this.actions.size(); ++i) {
         ((BulletSprite)this.actions.elementAt(i)).paint(g);
      }

      if(panning) {
         g.drawImage(panSprite, panX, panY + GameCanvas.gameTick % 3, 3);
      }

      if(shakeActive && this.shakeTimer > 5 && this.shakeTimer < 20) {
         g.u(16771821);
         g.l(shakeX - 2, -100, 4, shakeY + 100);
      }

      if(effectsActive) {
         for(i = first; i < effects.size(); ++i) {
            Effect effect = (Effect)effects.elementAt(i);
            effect.paint(g);
         }
      }

   }

   /**
    * Queues a type 18 spawn for the next update.
    */
   public final void onPress(int x, int y) {
      pendingPress = true;
      GameUtils.angle(this.posX - x, this.posY - y);
   }

   /**
    * Places the shooter 500 px above the given point and spawns the six type 12 sprites from rows
    * 1–6.
    */
   public final void moveTo(int x, int y) {
      this.posX = x;
      this.posY = y - 500;
      this.enqueueAction((byte)12);
   }

   static {
      panSprite = DataRegistry.fighterImage;
      recordX = new int[maxRecords];
      recordY = new int[maxRecords];
      recordFlags = new int[maxRecords];
      recordLevel = new int[maxRecords];
      active = false;
   }
}
