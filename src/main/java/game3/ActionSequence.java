/*
 * Runs one scripted battle attack made of bullet emissions. load stores the coordinate tables and
 * the attack kind. update is then called every frame: it advances live Bullets, starts a new round
 * through addEvent once the queue has drained, and handles the pan, flash, timed-effect, input and
 * spark side effects. Emission happens all at once, on a frame countdown, or, for kind 43, when
 * the acting unit's posX comes within 10 of the next authored x. onEventDone takes each finished
 * bullet, records its result and counts down pending; when pending and the remaining rounds are
 * both used up, it resets and sends the results through GameClient. Many flags and the result
 * arrays are static, so every instance shares them.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

/**
 * Run the runtime queue of scripted battle bullets.
 */
public final class ActionSequence {

  /** Emission waits for the unit to reach the next authored x position */
  private static boolean timedMode;

  /** Set once the sequence has been reset; spread events are skipped */
  private boolean halted;

  /**
   * Reference position. moveTo sets it with y shifted up by 500, and special results in
   * onEventDone move it. The pan emits event 3 once panX reaches baseX - 165.
   */
  private int baseX;

  private int baseY;

  /**
   * Attack kind passed to addEvent on every emission of a round; update also uses it to choose the
   * pending count and the delay.
   */
  private byte kind;

  /**
   * Passed to every Bullet; in timed mode it is also the index into GameData.units of the unit
   * whose posX is watched.
   */
  private byte variant;

  private int param;

  /**
   * Frames left before the next delayed emission; it is reloaded from delay after each emission.
   */
  private byte delayCounter = -1;

  /**
   * Frames between delayed emissions, chosen per kind when a round starts, for example 5 for kind
   * 1 or 11 for kind 43.
   */
  private byte delay = -1;

  /**
   * Emissions left in the current round, counting the one made at round start. Spawning stops when
   * it falls to 1, so a round emits exactly pending times.
   */
  private int stepsLeft = 1;

  /**
   * Rounds still to play. A round only starts while this is positive, and each round start
   * decrements it.
   */
  private byte remaining = 0;

  /**
   * Table row for the next bullet. Kinds that read step advance it by the rows they use; other
   * kinds read fixed rows 0 or 1 and leave it unchanged.
   */
  private int step = 0;

  /**
   * Round counter: load sets it to 1, each round adds one, and it wraps to 0 when it equals the
   * rounds left.
   */
  private int cycle;

  /**
   * True while waiting to start a round; false while a delayed or timed round is still emitting.
   */
  private boolean idle = true;

  /**
   * Per-row bullet x data; yTable, zTable and wTable use the same row index, so all four tables
   * must be at least as long as the highest row read.
   */
  private short[][] xTable;

  private short[][] yTable;

  private short[][] zTable;

  private short[][] wTable;

  public byte tier;

  /**
   * Mode 0 selects the smaller counts for kinds 1 and 2, for example 3 bullets instead of 7 for
   * kind 2. Kind 10 only schedules delayed emissions in modes 0 and 1.
   */
  public byte mode;

  /** Number of events still expected before the sequence ends */
  public int pending;

  /**
   * Number of result records written for the current round; it is cleared at round start and sent
   * as the count in sendResults.
   */
  public static int eventCount;

  /**
   * Length of each of the four result arrays, and of the loop that clears them to -1.
   */
  private static int capacity = 20;

  /**
   * Result records indexed by eventCount - 1: x, y, hp change and mp change of a finished bullet,
   * or -1 in all four when it carried no special result.
   */
  private static int[] eventX;

  private static int[] eventY;

  private static int[] eventA;

  private static int[] eventB;

  public static int sparkTotal;

  /**
   * Live Bullets in creation order. Most camera follow steps read element 0, so they throw when
   * the list is empty.
   */
  public Vector events = new Vector();

  /**
   * Pan sprite x. startPan places it 400 left of the target, kind 4 restarts it at 400, and each
   * frame adds panSpeed.
   */
  public static int panX;

  private static boolean panning;

  /**
   * Set once the pan passes baseX - 165 and has emitted event 3, so that event fires only once per
   * pan.
   */
  private static boolean panned;

  /**
   * Frames since the flash started: at 10 the camera moves, and at 20 the flash ends with event
   * 15.
   */
  private int flashTimer = 0;

  private static int flashX;

  private static int flashY;

  private static boolean flashing;

  public static Vector effects;

  /**
   * Whether effects was non-empty at the last update; render and reset read this flag instead of
   * the list.
   */
  private static boolean effectsActive;

  /**
   * Frames a hold request has waited; it emits event 24 when it reaches 20.
   */
  private int swipeTimer = 0;

  /**
   * Input requests are only latched here. update consumes each one on the next frame and emits its
   * event: 18 for touch, 20 for swipe, 24 for hold, 27 for hit and 29 for finish.
   */
  private static boolean touchPending;
  private static boolean swipePending;
  private static boolean holdPending;

  private static boolean hitPending;

  private static boolean finishPending;

  /**
   * Swipe target. The camera follows the new swipe bullet only when both coordinates exceed -500.
   */
  private static int litX;
  private static int litY;

  public static int panY;
  private static int panSpeed;

  /**
   * Read from GameplayScreen.fighterImage once, when the class initialises; later changes to that
   * field are not seen here.
   */
  private static v panImage;

  /**
   * baseX and baseY as they were at load; kind 19 restores them after every finished bullet.
   */
  private static int savedX;
  private static int savedY;

  public static boolean active;

  /**
   * IntRect queue. While sparking, one rect is consumed every third tick, and sparking turns off
   * once the queue is empty.
   */
  public static Vector sparks;

  public static boolean sparking;

  public static int totalBonus;

  /**
   * Set when the local player's sequence ends; it blocks new rounds until load clears it.
   */
  public static boolean exitRequested;

  static {
    panSpeed = 20;
    effects = new Vector();
    exitRequested = false;
    sparks = new Vector();
    panImage = GameplayScreen.fighterImage;
    // All four arrays share capacity, so a single eventCount index addresses one record across
    // them.
    eventX = new int[capacity];
    eventY = new int[capacity];
    eventA = new int[capacity];
    eventB = new int[capacity];
  }

  public ActionSequence() {
    active = false;
    pending = 0;
  }

  private void addEvent(byte eventType) {
    switch (eventType)
    {
    case 0:
    case 49:
    case 59:
    case 1:
    case 10:
    case 11:
    case 13:
    case 17:
    case 19:
    case 21:
      // Single bullet types use the current row and advance step by one, so consecutive emissions
      // walk down the tables.
      events.addElement(new Bullet(eventType, xTable[step], yTable[step], variant, param));
      step++;
      return;
    case 2:
      // Kind 2 emits 3 bullets in mode 0 and 7 otherwise, from consecutive rows starting at step,
      // then skips past those rows.
      byte intCount = mode == 0 ? (byte) 3 : (byte) 7;
      for (int k = 0; k < intCount; k++)
      {
        events.addElement(new Bullet(eventType, xTable[step + k], yTable[step + k], variant, param));
      }
      step += intCount;
      return;
    case 3:
      // The pan arrival bullet uses fixed row 1 and also unpauses the gameplay screen.
      events.addElement(new Bullet(eventType, xTable[1], yTable[1], variant));
      GameplayScreen.paused = false;
      return;
    case 4:
    case 5:
    case 36:
    case 7:
    case 31:
    case 8:
    case 14:
    case 40:
    case 16:
    case 23:
    case 25:
    case 26:
    case 28:
    case 30:
      events.addElement(new Bullet(eventType, xTable[0], yTable[0], variant));
      return;
    case 15:
      events.addElement(new Bullet(eventType, xTable[1], yTable[1], variant));
      return;
    case 6:
      // Three bullets from fixed rows 0 to 2; step is not advanced, so repeats reuse the same
      // rows.
      for (int i = 0; i < 3; i++)
      {
        events.addElement(new Bullet(eventType, xTable[i], yTable[i], variant, param));
      }
      return;
    case 9:
      for (int k = 0; k < 4; k++)
      {
        events.addElement(new Bullet(eventType, xTable[step + k], yTable[step + k], variant, param));
      }
      step += 4;
      return;
    case 12:
      // Fixed-range bursts read rows 1 to N: 6 rows for type 12, 7 for type 24, 4 for type 27 and
      // 13 for type 29.
      for (int i = 1; i <= 6; i++)
      {
        events.addElement(new Bullet(eventType, xTable[i], yTable[i], variant));
      }
      return;
    case 24:
      for (int i = 1; i <= 7; i++)
      {
        events.addElement(new Bullet(eventType, xTable[i], yTable[i], variant));
      }
      return;
    case 27:
      for (int i = 1; i <= 4; i++)
      {
        events.addElement(new Bullet(eventType, xTable[i], yTable[i], variant));
      }
      return;
    case 29:
      for (int i = 1; i <= 13; i++)
      {
        events.addElement(new Bullet(eventType, xTable[i], yTable[i], variant));
      }
      return;
    /* Emit a spread only while the sequence has not been reset. */
    case 18:
      // halted is set by reset and cleared only by load.
      if (halted) {
        return;
      }
      for (int i = 0; i < 3; i++) {
        events.addElement(new Bullet(eventType, xTable[step], yTable[step], variant, param));
        step++;
      }
      return;
    case 20:
      events.addElement(new Bullet(eventType, xTable[step], yTable[step], variant));
      // Each swipe bullet raises pending, so the sequence also waits for it to finish.
      pending++;
      step++;
      return;
    case 22:
      // Type 22 reads the current row without advancing step.
      events.addElement(new Bullet(eventType, xTable[step], yTable[step], variant));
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
    case 33:
    case 44:
    case 47:
    case 43:
      events.addElement(new Bullet(eventType, xTable[step], yTable[step], variant));
      step++;
      return;
    case 48:
      // Type 48 also passes the z and w rows of the same step.
      events.addElement(new Bullet(eventType, xTable[step], yTable[step], variant, zTable[step], wTable[step]));
      step++;
      return;
    case 56:
      for (int k = 0; k < 3; k++)
      {
        events.addElement(new Bullet(eventType, xTable[step + k], yTable[step + k], variant));
      }
      step += 3;
      return;
    }
  }

  /**
   * Add effect
   * 
   * @param effectType
   */
  public static void addEffect(int effectType) {
    effects.addElement(new TimedEffect(effectType));
  }

  /**
   * Start the pan effect
   * 
   * @param x
   * @param y
   */
  public static void startPan(int x, int y) {
    panning = true;
    // Example: target (1000, 500) gives panX 600 and panY 180, and the camera is pointed at (820,
    // 180).
    panX = x - 400;
    panY = y - 320;
    GameplayScreen.itemCtrl.focus(x - 180, panY);
    GameplayScreen.paused = false;
  }

  /**
   * Remove all effects
   */
  public static void clearEffects() {
    effects.removeAllElements();
  }

  /**
   * Start flash effect
   * 
   * @param x
   * @param y
   */
  public static void startFlash(int x, int y) {
    flashing = true;
    flashX = x;
    flashY = y;
    GameplayScreen.itemCtrl.focus(flashX, flashY);
  }

  public static void requestHit() {
    hitPending = true;
  }

  public static void requestHold() {
    holdPending = true;
  }

  public static void requestSwipe(int x, int y) {
    swipePending = true;
    litX = x;
    litY = y;
  }

  public static void requestFinish() {
    finishPending = true;
  }

  /**
   * Reset and free
   */
  private void reset() {
    // Ends the sequence. Clearing pending and remaining stops new rounds, halted stops spread
    // events, and the acting unit is released. Called for the terminating type 45, after the last
    // awaited bullet, and on any exception in update.
    active = false;
    pending = 0;
    remaining = 0;
    halted = true;
    Unit.acting = false;
    if (effectsActive) {
      int timer;
      for (int i = 0; i < effects.size(); i++) {
        timer = ((TimedEffect) effects.elementAt(i)).ticks;
        ((TimedEffect) effects.elementAt(i)).ticks = --timer;
      }
    }
    GameCanvas.field_20 = true;
    GameCanvas.field_21 = 0;
    Unit.blinking = true;
  }

  /**
   * Update event controller
   */
  public final void update() {
    // Exceptions in any step, such as reading element 0 of an empty list, reset the whole sequence
    // instead of propagating.
    try {
      // Update events
      for (int i = 0; i < events.size(); i++) {
        ((Bullet) events.elementAt(i)).update();
      }
      // Event occur controller
      int i;
      Unit f;
      if (idle) {
        // A round starts only when no bullets are alive, none are pending, rounds remain and no
        // exit has been requested.
        if ((events.size() == 0) && pending <= 0
            && remaining > 0
            && !exitRequested
            ) {
          idle = true;
          eventCount = 0;
          for (i = 0; i < capacity; i++) {
            eventX[i] = -1;
            eventY[i] = -1;
            eventA[i] = -1;
            eventB[i] = -1;
          }
          int eventIndex = 0;
          // The first emission happens at once. The switch then sets pending (bullets this round
          // waits for), eventIndex (which new bullet the camera follows) and, for delayed kinds,
          // delay together with idle = false.
          addEvent(kind);
          byte kindValue = kind;
          switch (kindValue)
          {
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
            eventIndex = 0;
            pending = 1;
            break;
          case 1:
            eventIndex = 0;
            delay = 5;
            idle = false;
            // Example, kind 1 in mode 0: pending is 2, so one more bullet follows 5 frames after
            // this one.
            pending = mode == 0 ? 2 : 6;
            break;
          case 2:
            // Kinds 2 and 6 have the camera follow the second bullet of their spread.
            eventIndex = 1;
            pending = mode == 0 ? 3 : 7;
            break;
          case 4:
            eventIndex = 0;
            panning = false;
            panned = false;
            // Restarts the pan at x 400 and clears panned so event 3 can fire again.
            panX = 400;
            panY = panSpeed; 
            pending = 2;
            break;
          case 6:
            eventIndex = 1;
            pending = 3;
            break;
          case 9:
            eventIndex = 0;
            pending = 4;
            break;
          case 10:
            eventIndex = 0;
            byte modeType = mode;
            if (modeType == 0 || modeType == 1) {
              delay = 3;
              idle = false;
              pending = 3;
            }
            break;
          case 11:
            eventIndex = 0;
            delay = 5;
            idle = false;
            pending = 5;
            break;
          case 14:
            eventIndex = 0;
            pending = 2;
            break;
          case 16:
            eventIndex = 0;
            pending = 7;
            break;
          case 23:
            eventIndex = 0;
            pending = 8;
            break;
          case 26:
            eventIndex = 0;
            pending = 5;
            break;
          case 28:
            eventIndex = 0;
            pending = 14;
            break;
          case 33:
            eventIndex = 0;
            delay = 5;
            idle = false;
            pending = 5;
            break;
          case 43:
            eventIndex = 0;
            delay = 11;
            idle = false;
            pending = 10;
            break;
          case 44:
            eventIndex = 0;
            delay = 3;
            idle = false;
            pending = 15;
            break;
          case 47:
            eventIndex = 0;
            delay = 2;
            idle = false;
            pending = 5;
            break;
          case 56:
            eventIndex = 0;
            pending = 3;
            break;
          }
          // Kind 43 is timed and is not followed here; kinds missing from the switch still follow
          // element 0.
          if (kindValue != 43) {
            GameplayScreen.itemCtrl.follow((Bullet) events
                .elementAt(eventIndex));
          }
          // stepsLeft includes the emission just made, and the countdown starts at a full delay.
          stepsLeft = pending;
          delayCounter = delay;
          byte cyclesLeft = --remaining;
          cycle++;
          if (cycle == cyclesLeft) {
            cycle = 0;
          }
        }
      } else {
        if (timedMode) {
          // Timed mode: emits when the unit's posX is within 10 of the next row's x. For example,
          // posX 200 accepts x from 190 to 210.
          f = GameData.units[variant];
          short xs[] = xTable[step];
          int baseXint = f.posX;
          if (xs[0] <= baseXint + 10
              && xs[0] >= baseXint - 10) {
            addEvent(kind);
            stepsLeft--;
            // With pending 10 for kind 43, nine timed emissions follow the first.
            if (stepsLeft <= 1) {
              idle = true;
            }
          }
        } else {
          // Delayed mode: emits every delay frames until stepsLeft reaches 1.
          delayCounter--;
          if (delayCounter == 0) {
            if (stepsLeft > 0) {
              addEvent(kind);
              delayCounter = delay;
              stepsLeft--;
              if (stepsLeft <= 1) {
                idle = true;
              }
            }
          }
        }
      }
      // =======================
      // | Special event |
      // =======================
      // Pan is moving
      if (panning) {
        // The pan moves right by panSpeed (20) per frame and stops once it reaches
        // MenuScreen.limit.
        panX += panSpeed;
        if (!panned) {
          if ((panX) >= baseX - 165) {
            addEvent((byte) 3);
            GameplayScreen.itemCtrl.follow((Bullet) events.elementAt(0));
            panned = true;
          }
        }
        if ((panX) >= (MenuScreen.limit)) {
          panning = false;
        }
      }
      // Flashing
      if (flashing) {
        flashTimer++;
        // At frame 10 the camera moves to the flash x at height 100; at frame 20 the flash ends
        // and its bullet is followed.
        if (flashTimer == 10) {
          GameplayScreen.itemCtrl.focus(flashX, 100);
        }
        if (flashTimer == 20) {
          flashTimer = 0;
          flashing = false;
          addEvent((byte) 15);
          GameplayScreen.itemCtrl.followFlash(
              (Bullet) events.elementAt(0));
        }
      }
      // Effects
      if (effects.size() != 0) {
        effectsActive = true;
        for (i = 0; i < effects.size(); i++) {
          ((TimedEffect) effects.elementAt(i)).update();
        }
      } else {
        effectsActive = false;
      }
      // User event
      // Touching
      if (touchPending) {
        touchPending = false;
        addEvent((byte) 18);
        GameplayScreen.itemCtrl.follow((Bullet) events.elementAt(0));
      }
      // Swipe
      if (swipePending) {
        swipePending = false;
        addEvent((byte) 20);
        // The newest bullet is the swipe just added.
        if (litX > -500 && litY > -500) {
          GameplayScreen.itemCtrl.follow(
              (Bullet) events.elementAt(events.size() - 1));
        }
      }
      // Touch hold
      if (holdPending) {
        swipeTimer++;
        if (swipeTimer == 20) {
          swipeTimer = 0;
          holdPending = false;
          addEvent((byte) 24);
          GameplayScreen.itemCtrl.followHold((Bullet) events.elementAt(0));
        }
      }
      // Hit
      if (hitPending) {
        hitPending = false;
        addEvent((byte) 27);
        GameplayScreen.itemCtrl.follow((Bullet) events.elementAt(0));
      }

      // Finish
      if (finishPending) {
        finishPending = false;
        addEvent((byte) 29);
        GameplayScreen.itemCtrl.followFinish((Bullet) events.elementAt(0));
      }
      // Every third tick, takes the oldest rect, bursts particles over it and creates type 9
      // Effects. The Effects sit at its right/bottom point and at jittered points around it (±35
      // and ±10, then a further ±30 and ±10). The rect is then dropped.
      if (sparking && (GameCanvas.gameTick % 3 == 0)) {
        if (sparks.size() != 0) {
          IntRect rect = (IntRect) sparks.elementAt(0);
          GameplayScreen.particles.spawnBurst(rect.left,
              rect.top, rect.right, rect.bottom, 1);
          int fx = rect.right
              + GameUtil.randomRange(-35, 35);
          int fy = rect.bottom
              + GameUtil.randomRange(-10, 10);
          new Effect(rect.right, rect.bottom, (byte) 9);
          new Effect(fx, fy, (byte) 9);
          new Effect(
              fx + GameUtil.randomRange(-30, 30), fy
                  + GameUtil.randomRange(-10, 10),
              (byte) 9);
          sparks.removeElement(rect);
        } else {
          sparking = false;
        }
      }
    } catch (Exception e) {
      reset();
    }
  }

  /**
   * Load event
   * 
   * @param modeValue
   * @param variantValue
   * @param kindValue
   * @param xData
   * @param yData
   * @param remainingValue
   * @param tierValue
   * @param zData
   * @param wData
   * @param paramValue
   */
  public final void load(byte modeValue, byte variantValue,
      byte kindValue, short xData[][], short yData[][],
      byte remainingValue, byte tierValue, short zData[][],
      short wData[][], int paramValue) {
    // Prepares a new sequence. The next update starts the first round once the queue is empty and
    // pending is not positive. step restarts at 0, halted and exitRequested are cleared, and the
    // current base is saved for kind 19.
    kind = kindValue;
    xTable = xData;
    yTable = yData;
    zTable = zData;
    wTable = wData;
    remaining = remainingValue;
    tier = tierValue;
    mode = modeValue;
    variant = variantValue;
    param = paramValue;
    savedX = baseX;
    savedY = baseY;
    active = true;
    cycle = 1;
    step = 0;
    exitRequested = false;
    halted = false;
    timedMode = false;
    if (kindValue == 43) {
      timedMode = true;
    }
  }

  /**
   * On event ended
   * 
   * @param event
   * @param isSpecial
   * @param x
   * @param y
   * @param hpChange
   * @param mpChange
   * @param slotX
   */
  public final void onEventDone(Bullet event, boolean isSpecial,
      int x, int y, int hpChange, int mpChange, byte slotX) {
    // After the bullet is removed, the camera moves to the next queued one, except for types 19
    // and 43. Type 45 ends everything at once without recording a result.
    events.removeElement(event); // remove that event from queue
    if (event.type == 45) {
      reset();
      return;
    } else if (events.size() > 0) {
      Bullet e = (Bullet) events.elementAt(0);
      byte t = e.type;
      if (t != 19 && t != 43) {
        if (t == 29) {
          GameplayScreen.itemCtrl.followFinish(e);
        } else {
          GameplayScreen.itemCtrl.follow(e);
        }
      }
    }
    // Non-special bullets, and every bullet under kind 14, add one record. The four values are
    // stored only when isSpecial is true; otherwise all four are -1.
    if (!Bullet.isSpecial(event.type) ||
    kind == 14) {
      eventCount++;
      if (isSpecial) {
        eventX[eventCount - 1] = x;
        eventY[eventCount - 1] = y;
        eventA[eventCount - 1] = hpChange;
        eventB[eventCount - 1] = mpChange;
      }
      else {
        eventX[eventCount - 1] = -1;
        eventY[eventCount - 1] = -1;
        eventA[eventCount - 1] = -1;
        eventB[eventCount - 1] = -1;
      }
    }
    // A special bullet with a result moves the base to its position. Without a result, pending
    // becomes 1 so the decrement below ends the wait.
    if (Bullet.isSpecial(event.type)) {
      if (isSpecial) {
        baseX = x;
        baseY = y;
      } else {
        pending = 1;
      }
    }
    if (kind == 19) {
      baseX = savedX;
      baseY = savedY;
    }
    // Example, kind 6: pending is 3, and the third finish with no rounds left resets, then sends
    // eventCount with the hp and mp arrays. Exit is requested only when slotX is the local
    // player's index.
    pending--;
    if (pending <= 0) {
      if (remaining <= 0) {
        if (slotX == GameplayScreen.myIndex) {
          exitRequested = true;
        }
        reset();
        GameClient g = GameClient.getInstance();
        g.sendResults((byte) eventCount, eventA, eventB);
      }
    }
    events.size();
  }

  /**
   * Paint event sequence
   * 
   * @param g
   */
  public final void render(q g) {
    // Draw events
    for (int i = 0; i < events.size(); i++) {
      ((Bullet) events.elementAt(i)).render(g);
    }
    // Draw pan
    if (panning) {
      // The y passed is offset by gameTick % 3, that is 0 to 2.
      g.d(panImage, panX, panY
          + (GameCanvas.gameTick % 3), 3);
    }
    // Draw flash
    if (flashing) {
      // Only between flash frames 6 and 19.
      if ((flashTimer > 5) && (flashTimer < 20)) {
        g.u(0xffeaed);
        g.l(flashX - 2,
            -100, 4, flashY + 100);
      }
    }
    // Effects
    if (effectsActive) {
      for (int i = 0; i < effects.size(); i++) {
        ((TimedEffect) effects.elementAt(i)).render(g);
      }
    }
  }

  /**
   * On player click
   */
  public final void onTouch(int x, int y) {
    // The type 18 spread is emitted next frame unless reset has halted the sequence.
    touchPending = true;
    GameUtil.atan2Degrees(baseX - x, baseY - y);
  }

  /**
   * Set new position
   * 
   * @param x
   * @param y
   */
  public final void moveTo(int x, int y) {
    // Sets the base with y raised by 500 and immediately emits the six type 12 bullets from rows 1
    // to 6.
    baseX = x;
    baseY = y - 500;
    addEvent((byte) 12);
  }
}
