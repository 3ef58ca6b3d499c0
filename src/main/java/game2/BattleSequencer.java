/*
 * Drives the projectiles of one battle action. `load` stores the position tables and the volley
 * count. `update6` runs once per tick: it advances every queued `PathFinder`, releases the next
 * volley when the queue has drained, and plays the banner, shake, combo and particle sequences
 * that the static trigger methods arm. `queueAction` turns a bullet type into the number of
 * `PathFinder` objects to add and the `posA`/`posB` rows they start from. `onActionDone` is called
 * as each projectile ends: it removes it, points the camera at the next one and records results.
 * Once `pendingWait` and `repeats` are both spent, it ends the turn through `updateCountdown` and
 * passes the results to `GameClient`. The static flags and vectors are shared by every instance.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleSequencer {
    
    /**
     * Target point used by the banner trigger, the touch handler and special projectiles;
     * `onActionDone` moves it to where a special projectile lands.
     */
    private int anchorX;
    private int anchorY;
    private byte actionType;
    private byte variant;
    private int cycle;
    /**
     * Rows of start data for each `PathFinder`, paired with `posB`. Cursor-based types read row
     * `cursor` and advance it. Fixed-row types read row 0, row 1, or rows 1 up to 13.
     */
    private short[][] posA;
    private short[][] posB;
    private short[][] posC;
    private short[][] posD;
    public byte stage;
    public byte level;
    private int levelParam;
    /**
     * Set when the turn ends and cleared by `load`; while set, type 18 adds nothing.
     */
    private boolean waiting;
    public Vector queue = new Vector();           // Vector<PathFinder>
    /**
     * Volleys still to launch; `update6` decrements it each time it releases one, and the turn can
     * only end once it is 0 or below.
     */
    private byte repeats = 0;
    /**
     * Ticks left before the next staggered projectile; `delayReload` is the value it restarts
     * from. Both stay -1 for types that do not stagger.
     */
    private byte delay = -1;
    private byte delayReload = -1;
    /**
     * Projectiles still to stagger in the current volley. It starts at `pendingWait`, and
     * staggering stops once it drops to 1, so the volley holds `pendingWait` projectiles in total.
     */
    private int remaining = 1;
    private int shakeTimer = 0;
    private int comboTimer = 0;
    /**
     * True when no staggered sequence is running; a new volley can only be released while it is
     * true.
     */
    private boolean idle = true;
    /**
     * Next unused row of the position tables; `load` resets it to 0.
     */
    private int cursor = 0;
    /**
     * Projectiles still expected to report through `onActionDone` before the current volley counts
     * as done.
     */
    public int pendingWait;
    private static boolean bannerActive;
    private static boolean bannerHit;
    private static boolean shakeActive;
    private static boolean effectsActive;
    private static boolean hitPending;
    private static boolean swipePending;
    private static boolean comboPending;
    private static boolean critPending;
    private static boolean powPending;
    public static boolean running;
    public static Vector effects;  // Vector<Effect2>
    public static boolean finished;
    /**
     * Next free slot in the result arrays; it resets to 0 only when `update6` starts a volley.
     */
    public static int eventCount;
    private static int bannerSpeed;
    public static int bannerX;
    public static int bannerY;
    private static int shakeX;
    private static int shakeY;
    private static int swipeX;
    private static int swipeY;
    /**
     * Anchor copied by `load`; restored after each finished projectile when the action type is 19.
     */
    private static int anchorSavedX;
    private static int anchorSavedY;
    public static int pendingCount;
    public static boolean particlesActive;
    public static Vector particles;  // Vector<Slot>
    private static Image bannerImage;
    private static int maxSlots;
    /**
     * Four parallel arrays of 20 entries (`maxSlots`), one per recorded projectile; -1 in all four
     * means the projectile reported no position.
     */
    private static int[] resultX;
    private static int[] resultY;
    private static int[] resultTypeA;
    private static int[] resultTypeB;
    /**
     * True only for action type 43, whose projectiles are released by unit position rather than by
     * tick delay.
     */
    private static boolean timedMode;
    public static int pendingTurns;

    public BattleSequencer() {
        // `running` is static, so a new sequencer clears it for every instance.
        running = false;
        this.pendingWait = 0;
    }

    /**
     * Appends the `PathFinder` objects for one shot of `bulletType` to `queue`. Types that read
     * `posA[cursor]` move `cursor` on by the rows they used, so repeated calls walk down the
     * tables. Types that read fixed rows leave `cursor` alone. Types not listed add nothing.
     */
    private void queueAction(byte bulletType) {
        switch (bulletType) {
            default:
                break;
                
            case 0:
            case 59:
            case 49:
                queue.addElement(new PathFinder(bulletType, posA[this.cursor], posB[this.cursor], this.variant, this.levelParam));
                ++this.cursor;
                return;
                
            case 1:
                queue.addElement(new PathFinder(bulletType, posA[this.cursor], posB[this.cursor], this.variant, this.levelParam));
                ++this.cursor;
                return;
                
            case 2:   // 3 or 7 projectiles
                // Level 0 fires 3 projectiles from consecutive rows, any other level 7, and
                // `cursor` moves by the same count.
                byte count = (byte)(this.level == 0 ? 3 : 7);
                for (int i = 0; i < count; i++) {
                    queue.addElement(new PathFinder(bulletType, posA[this.cursor + i], posB[this.cursor + i], this.variant, this.levelParam));
                }
                this.cursor += count;
                return;
                
            case 3:   // banner
                // Fired when the banner passes the anchor; always uses row 1 and hides the battle
                // overlay.
                queue.addElement(new PathFinder(bulletType, posA[1], posB[1], this.variant));
                BattleScreen.showOverlay = false;
                return;
                
            case 4:   // banner reset
                queue.addElement(new PathFinder(bulletType, posA[0], posB[0], this.variant));
                return;
                
            case 5:
            case 36:
                queue.addElement(new PathFinder(bulletType, posA[0], posB[0], this.variant));
                return;
                
            case 6:   // 3 projectiles
                // Always rows 0 to 2, whatever `cursor` is, and `cursor` is not advanced.
                for (int i = 0; i < 3; i++) {
                    queue.addElement(new PathFinder(bulletType, posA[i], posB[i], this.variant, this.levelParam));
                }
                return;
                
            case 7:
            case 31:
                queue.addElement(new PathFinder(bulletType, posA[0], posB[0], this.variant));
                return;
                
            case 8:
                queue.addElement(new PathFinder(bulletType, posA[0], posB[0], this.variant));
                return;
                
            case 9:   // 4 projectiles
                for (int i = 0; i < 4; i++) {
                    queue.addElement(new PathFinder(bulletType, posA[this.cursor + i], posB[this.cursor + i], this.variant, this.levelParam));
                }
                this.cursor += 4;
                return;
                
            case 10:  // single with levelParam
            case 11:
            case 13:
            case 17:
            case 19:
            case 21:
                queue.addElement(new PathFinder(bulletType, posA[this.cursor], posB[this.cursor], this.variant, this.levelParam));
                ++this.cursor;
                return;
                
            case 12:  // 6 projectiles
                // Rows 1 to 6, so row 0 is never used by this type and `cursor` stays put.
                for (int i = 1; i <= 6; i++) {
                    queue.addElement(new PathFinder(bulletType, posA[i], posB[i], this.variant));
                }
                return;
                
            case 14:
            case 40:
                queue.addElement(new PathFinder(bulletType, posA[0], posB[0], this.variant));
                return;
                
            case 15:
                queue.addElement(new PathFinder(bulletType, posA[1], posB[1], this.variant));
                return;
                
            case 16:
                queue.addElement(new PathFinder((byte)16, posA[0], posB[0], this.variant));
                return;
                
            case 18:  // triple (only when not waiting)
                // After the turn has ended a pending hit queues nothing.
                if (this.waiting) return;
                for (int i = 0; i < 3; i++) {
                    // `cursor` advances inside the loop, so the three projectiles take three
                    // consecutive rows.
                    queue.addElement(new PathFinder(bulletType, posA[this.cursor], posB[this.cursor], this.variant, this.levelParam));
                    ++this.cursor;
                }
                return;
                
            case 20:  // with pendingWait
                queue.addElement(new PathFinder(bulletType, posA[this.cursor], posB[this.cursor], this.variant));
                // Raises `pendingWait` so `onActionDone` waits for this extra projectile before
                // ending the volley.
                ++this.pendingWait;
                ++this.cursor;
                return;
                
            case 22:  // single no levelParam
                // Reads the `cursor` row without advancing it, so repeated type 22 shots reuse the
                // same row.
                queue.addElement(new PathFinder(bulletType, posA[this.cursor], posB[this.cursor], this.variant));
                return;
                
            case 23:
                queue.addElement(new PathFinder(bulletType, posA[0], posB[0], this.variant));
                return;
                
            case 24:  // 7 projectiles
                for (int i = 1; i <= 7; i++) {
                    queue.addElement(new PathFinder(bulletType, posA[i], posB[i], this.variant));
                }
                return;
                
            case 25:
                queue.addElement(new PathFinder(bulletType, posA[0], posB[0], this.variant));
                return;
                
            case 26:
                queue.addElement(new PathFinder(bulletType, posA[0], posB[0], this.variant));
                return;
                
            case 27:  // 4 projectiles
                for (int i = 1; i <= 4; i++) {
                    queue.addElement(new PathFinder(bulletType, posA[i], posB[i], this.variant));
                }
                return;
                
            case 28:
                queue.addElement(new PathFinder(bulletType, posA[0], posB[0], this.variant));
                return;
                
            case 29:  // 13 projectiles
                for (int i = 1; i <= 13; i++) {
                    queue.addElement(new PathFinder(bulletType, posA[i], posB[i], this.variant));
                }
                return;
                
            case 30:
                queue.addElement(new PathFinder(bulletType, posA[0], posB[0], this.variant));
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
                queue.addElement(new PathFinder(bulletType, posA[this.cursor], posB[this.cursor], this.variant));
                ++this.cursor;
                return;
                
            case 33:
            case 44:
            case 47:
                queue.addElement(new PathFinder(bulletType, posA[this.cursor], posB[this.cursor], this.variant));
                ++this.cursor;
                return;
                
            case 43:
                queue.addElement(new PathFinder(bulletType, posA[this.cursor], posB[this.cursor], this.variant));
                ++this.cursor;
                return;
                
            case 48:  // with posC/posD
                // Also hands over the matching `posC`/`posD` rows, so those tables need as many
                // rows as `posA`.
                queue.addElement(new PathFinder(bulletType, posA[this.cursor], posB[this.cursor], this.variant, posC[this.cursor], posD[this.cursor]));
                ++this.cursor;
                return;
                
            case 56:
                // Three consecutive rows from `cursor`, then `cursor` jumps by 3.
                for (int i = 0; i < 3; i++) {
                    queue.addElement(new PathFinder(bulletType, posA[this.cursor + i], posB[this.cursor + i], this.variant));
                }
                this.cursor += 3;
                return;
        }
    }

    public static void addEffect(int n) {
        effects.addElement(new Effect2(n));
    }

    /**
     * The banner starts 400 left and 320 above the given point and the camera jumps to 180 left of
     * it. With x = 600, `bannerX` starts at 200 and moves 20 per tick in `update6` until it
     * reaches `anchorX - 165`.
     */
    public static void startBanner(int x, int y) {
        bannerActive = true;
        bannerX = x - 400;
        bannerY = y - 320;
        BattleScreen.commandHandler.moveTo(x - 180, y - 320);
        BattleScreen.showOverlay = false;
    }

    public static void clearEffects() {
        effects.removeAllElements();
    }

    /**
     * The shake lasts 20 ticks of `update6`, which then fires type 15.
     */
    public static void startShake(int x, int y) {
        shakeActive = true;
        shakeX = x;
        shakeY = y;
        BattleScreen.commandHandler.moveTo(x, y);
    }

    /**
     * Trigger methods only set flags; the shot itself is queued on the next `update6` tick.
     */
    public static void triggerCrit() {
        critPending = true;
    }

    public static void triggerCombo() {
        comboPending = true;
    }

    public static void triggerSwipe(int x, int y) {
        swipePending = true;
        swipeX = x;
        swipeY = y;
    }

    public static void triggerPow() {
        powPending = true;
    }

    /**
     * Ends the turn: clears `running`, `pendingWait` and `repeats`, and sets `waiting` so type 18
     * stops firing. Effect turn counters drop by one only if `update6` last saw a non-empty
     * effects list.
     */
    private void updateCountdown() {
        running = false;
        this.pendingWait = 0;
        this.repeats = 0;
        this.waiting = true;
        Unit.frozen = false;
        if (effectsActive) {
            for (int i = 0; i < effects.size(); ++i) {
                ((Effect2)effects.elementAt(i)).turnsLeft--;
            }
        }
        GameCanvas.turnOver = true;
        GameCanvas.turnTimer = 0;
        Unit.flashing = true;
    }

    /**
     * Main update tick.
     */
    public final void update6() {
        // Per-tick order: move projectiles, handle staggering or release a volley, then the
        // banner, shake, effects and pending one-shot triggers, then particles.
        try {
            for (int i = 0; i < this.queue.size(); ++i) {
                ((PathFinder)this.queue.elementAt(i)).update();
            }

            // A staggered volley is in progress. For example, type 1 at level 0 releases one
            // projectile with `pendingWait` 2 and `delayReload` 5. Five ticks later `delay` hits
            // 0, the second projectile is queued, `remaining` falls to 1 and `idle` becomes true.
            if (!this.idle) {
                if (!timedMode) {
                    --this.delay;
                    if (this.delay == 0 && this.remaining > 0) {
                        queueAction(this.actionType);
                        this.delay = this.delayReload;
                        --this.remaining;
                        if (this.remaining <= 1) {
                            this.idle = true;
                        }
                    }
                } else {
                    // Timed mode (type 43): the next projectile is queued once the x of row
                    // `cursor` lies within 10 of the acting unit's x. For example, with unit x
                    // 200, a row at x 195 fires and a row at x 215 waits. `queueAction` advances
                    // `cursor` for this type.
                    Unit unit = PlayerData.units[this.variant];
                    if (this.posA[this.cursor][0] <= unit.x + 10 && this.posA[this.cursor][0] >= unit.x - 10) {
                        queueAction(this.actionType);
                        --this.remaining;
                        if (this.remaining <= 1) {
                            this.idle = true;
                        }
                    }
                }
            } else if (this.queue.size() == 0 && this.pendingWait <= 0 && this.repeats > 0 && !finished) {
                this.idle = true;
                eventCount = 0;
                // All 20 result slots are reset to -1 before the new volley records into them.
                for (int i = 0; i < maxSlots; ++i) {
                    resultX[i] = -1;
                    resultY[i] = -1;
                    resultTypeA[i] = -1;
                    resultTypeB[i] = -1;
                }
                queueAction(this.actionType);
                // Index of the queued projectile the camera follows; 1 for types 2 and 6,
                // otherwise the first.
                int headIndex = 0;
                // Sets how many projectiles the volley expects. Types that also set `idle` false
                // stagger the rest, for example type 44 queues 1 now and 14 more every 3 ticks, 15
                // in total.
                switch (this.actionType) {
                    default:
                        break;
                    case 56:  this.pendingWait = 3; break;
                    case 44:  this.delayReload = 3; this.idle = false; this.pendingWait = 15; break;
                    case 14:  this.pendingWait = 2; break;
                    case 22:  this.pendingWait = 1; break;
                    case 13:
                    case 36:  this.pendingWait = 1; break;
                    case 2:   this.pendingWait = (this.level == 0) ? 3 : 7; headIndex = 1; break;
                    case 30:  this.pendingWait = 1; break;
                    case 6:   this.pendingWait = 3; headIndex = 1; break;
                    case 35:  this.pendingWait = 1; break;
                    case 51:  this.pendingWait = 1; break;
                    case 1:   this.delayReload = 5; this.idle = false;
                              this.pendingWait = (this.level == 0) ? 2 : 6; break;
                    case 33:  this.delayReload = 5; this.idle = false; this.pendingWait = 5; break;
                    case 49:  this.pendingWait = 1; break;
                    case 28:  this.pendingWait = 14; break;
                    case 43:  this.delayReload = 11; this.idle = false; this.pendingWait = 10; break;
                    case 17:
                    case 37:
                    case 48:  this.pendingWait = 1; break;
                    case 32:  this.pendingWait = 1; break;
                    case 52:  this.pendingWait = 1; break;
                    case 45:  this.pendingWait = 1; break;
                    case 8:   this.pendingWait = 1; break;
                    case 47:  this.delayReload = 2; this.idle = false; this.pendingWait = 5; break;
                    case 5:   this.pendingWait = 1; break;
                    case 26:  this.pendingWait = 5; break;
                    case 10:
                        // Only levels 0 and 1 stagger type 10; other levels leave `pendingWait` at
                        // its previous value and queue one projectile.
                        if (this.level == 0 || this.level == 1) {
                            this.delayReload = 3; this.idle = false;
                            this.pendingWait = 3;
                        }
                        break;
                    case 25:
                    case 21:
                    case 50:
                    case 7:
                    case 31:  this.pendingWait = 1; break;
                    case 23:  this.pendingWait = 8; break;
                    case 0:
                    case 40:
                    case 34:  this.pendingWait = 1; break;
                    case 42:
                    case 41:  this.pendingWait = 1; break;
                    case 54:  this.pendingWait = 1; break;
                    case 55:  this.pendingWait = 1; break;
                    case 9:   this.pendingWait = 4; break;
                    case 16:  this.pendingWait = 7; break;
                    case 11:  this.delayReload = 5; this.idle = false;
                              this.pendingWait = 5; break;
                    case 57:  this.pendingWait = 1; break;
                    // Type 4 resets the banner so it is hidden and the next banner can fire again.
                    case 4:   this.bannerActive = false; this.bannerHit = false;
                              this.bannerX = 400; this.bannerY = 20;
                              this.pendingWait = 2; break;
                    case 19:  this.pendingWait = 1; break;
                }
                // Type 43 leaves the camera where it is.
                if (this.actionType != 43) {
                    BattleScreen.commandHandler.followBullet((PathFinder)this.queue.elementAt(headIndex));
                }
                // `remaining` starts equal to `pendingWait`, which the stagger countdown relies on
                // to release exactly `pendingWait` projectiles.
                this.remaining = this.pendingWait;
                this.delay = this.delayReload;
                --this.repeats;
                ++this.cycle;
                // `cycle` wraps to 0 when it catches up with the volleys still left.
                if (this.cycle == this.repeats) {
                    this.cycle = 0;
                }
            }

            // The banner advances by `bannerSpeed` (20) per tick. It fires type 3 once on reaching
            // 165 left of the anchor, and disappears at the map's right edge.
            if (bannerActive) {
                bannerX += bannerSpeed;
                if (!bannerHit && bannerX >= this.anchorX - 165) {
                    queueAction((byte)3);
                    BattleScreen.commandHandler.followBullet((PathFinder)this.queue.elementAt(0));
                    bannerHit = true;
                }
                if (bannerX >= SceneManager.mapWidth) {
                    bannerActive = false;
                }
            }

            // At tick 10 the camera moves to `shakeX` at height 100; at tick 20 the shake ends and
            // type 15 fires from row 1 with the camera on it.
            if (shakeActive) {
                ++this.shakeTimer;
                if (this.shakeTimer == 10) {
                    BattleScreen.commandHandler.moveTo(shakeX, 100);
                }
                if (this.shakeTimer == 20) {
                    this.shakeTimer = 0;
                    shakeActive = false;
                    queueAction((byte)15);
                    BattleScreen.commandHandler.focusBullet((PathFinder)this.queue.elementAt(0));
                }
            }

            // `effectsActive` mirrors whether the effects list is non-empty and is read by
            // `render` and `updateCountdown`.
            if (effects.size() != 0) {
                effectsActive = true;
                for (int i = 0; i < effects.size(); ++i) {
                    ((Effect2)effects.elementAt(i)).update();
                }
            } else {
                effectsActive = false;
            }

            // Set by `onTouch`; fires the three-projectile type 18 once.
            if (hitPending) {
                hitPending = false;
                queueAction((byte)18);
                BattleScreen.commandHandler.followBullet((PathFinder)this.queue.elementAt(0));
            }

            if (swipePending) {
                swipePending = false;
                queueAction((byte)20);
                // The camera follows the newest projectile only when both swipe coordinates are
                // above -500.
                if (swipeX > -500 && swipeY > -500) {
                    BattleScreen.commandHandler.followBullet(
                            (PathFinder)this.queue.elementAt(this.queue.size() - 1));
                }
            }

            // The combo fires type 24 (rows 1 to 7) after 20 ticks.
            if (comboPending) {
                ++this.comboTimer;
                if (this.comboTimer == 20) {
                    this.comboTimer = 0;
                    comboPending = false;
                    queueAction((byte)24);
                    BattleScreen.commandHandler.trackBullet((PathFinder)this.queue.elementAt(0));
                }
            }

            if (critPending) {
                critPending = false;
                queueAction((byte)27);
                BattleScreen.commandHandler.followBullet((PathFinder)this.queue.elementAt(0));
            }

            if (powPending) {
                powPending = false;
                queueAction((byte)29);
                BattleScreen.commandHandler.watchBullet((PathFinder)this.queue.elementAt(0));
            }

            // Every third tick one `Slot` is consumed: a trail plus three type 9 effects scattered
            // up to 35 px sideways and 10 px vertically from its right-bottom point. The flag
            // clears once the list is empty.
            if (particlesActive && GameCanvas.gameTick % 3 == 0) {
                if (particles.size() != 0) {
                    Slot p = (Slot)particles.elementAt(0);
                    BattleScreen.particles.drawTrail(p.left, p.top, p.right, p.bottom, 1);
                    int rx1 = p.right + MathUtil.randomRange(-35, 35);
                    int ry1 = p.bottom + MathUtil.randomRange(-10, 10);
                    new Effect(p.right, p.bottom, (byte)9);
                    new Effect(rx1, ry1, (byte)9);
                    new Effect(rx1 + MathUtil.randomRange(-30, 30),
                               ry1 + MathUtil.randomRange(-10, 10), (byte)9);
                    particles.removeElement(p);
                } else {
                    particlesActive = false;
                }
            }
        } catch (Exception e) {
            // Any exception during the tick, such as a row index past the table end, ends the
            // turn.
            updateCountdown();
        }
    }

    /**
     * Prepares a new action. No volley starts until `repeats` is above 0, because `update6`
     * releases volleys only from an empty queue while volleys remain.
     */
    public final void load(byte level, byte variant, byte actionType,
                           short[][] posA, short[][] posB,
                           byte repeats, byte stage,
                           short[][] posC, short[][] posD, int levelParam) {
        this.actionType = actionType;
        this.posA = posA;
        this.posB = posB;
        this.posC = posC;
        this.posD = posD;
        this.level = level;
        this.variant = variant;
        this.levelParam = levelParam;
        this.repeats = repeats;
        this.stage = stage;
        // Snapshot of the anchor, restored per projectile when the action type is 19.
        anchorSavedX = this.anchorX;
        anchorSavedY = this.anchorY;
        running = true;
        this.cycle = 1;
        this.cursor = 0;
        finished = false;
        this.waiting = false;
        timedMode = false;
        // Type 43 is the only action using position-timed release.
        if (actionType == 43) {
            timedMode = true;
        }
    }

    /**
     * Callback for a finished projectile. `pid` is the acting player, and `hasPos` says whether
     * `x`, `y` and the two result types are valid.
     */
    public final void onActionDone(PathFinder q, boolean hasPos, int x, int y, int rtypeA, int rtypeB, byte pid) {
        this.queue.removeElement(q);

        // Type 45: action complete → update countdown
        if (q.bulletType == 45) {
            updateCountdown();
            return;
        }

        // Follow the next queued projectile
        if (this.queue.size() > 0) {
            // The camera switches to the next queued projectile, except for types 19 and 43, which
            // leave it where it is, and type 29, which uses `watchBullet`.
            switch (((PathFinder)this.queue.elementAt(0)).bulletType) {
                case 19:
                case 43:  // skip
                    break;
                case 29: BattleScreen.commandHandler.watchBullet((PathFinder)this.queue.elementAt(0)); break;
                default:
                    BattleScreen.commandHandler.followBullet((PathFinder)this.queue.elementAt(0));
                    break;
            }
        }

        // Record result (skip special types unless actionType is 14)
        if (!PathFinder.isSpecial(q.bulletType) || this.actionType == 14) {
            if (hasPos) {
                resultX[eventCount] = x;
                resultY[eventCount] = y;
                resultTypeA[eventCount] = rtypeA;
                resultTypeB[eventCount] = rtypeB;
            } else {
                resultX[eventCount] = -1;
                resultY[eventCount] = -1;
                resultTypeA[eventCount] = -1;
                resultTypeB[eventCount] = -1;
            }
            ++eventCount;
        }

        // Optionally update anchor
        if (PathFinder.isSpecial(q.bulletType)) {
            // A special projectile that lands moves the anchor to its landing point. One without a
            // position forces `pendingWait` to 1, so the decrement below brings it to 0.
            if (hasPos) {
                this.anchorX = x;
                this.anchorY = y;
            } else {
                this.pendingWait = 1;
            }
        }

        // Restore anchor for type 19
        if (this.actionType == 19) {
            this.anchorX = anchorSavedX;
            this.anchorY = anchorSavedY;
        }

        // Worked case: with `pendingWait` 3 and no volleys left, the third report brings it to 0
        // and the turn ends.
        --this.pendingWait;
        if (this.pendingWait <= 0 && this.repeats <= 0) {
            // `finished` is set only for the local player, which stops `update6` from releasing
            // further volleys.
            if (pid == BattleScreen.playerIndex) {
                finished = true;
            }
            updateCountdown();
            // Sends the recorded result count with the two result-type arrays.
            GameClient.getInstance().sendShotResults((byte)eventCount, resultTypeA, resultTypeB);
        }

        this.queue.size();
    }

    /**
     * Draws projectiles, then the banner, the shake, then effects, in that layering order.
     */
    public final void render(Graphics g) {
        for (int i = 0; i < this.queue.size(); ++i) {
            ((PathFinder)this.queue.elementAt(i)).draw(g);
        }

        if (bannerActive) {
            // Anchor 3 centres the image on the point; the y offset of 0 to 2 from the tick
            // counter makes the banner bob.
            g.drawImage(bannerImage, bannerX, bannerY + (GameCanvas.gameTick % 3), 3);
        }

        // Drawn only between shake ticks 6 and 19.
        if (shakeActive && this.shakeTimer > 5 && this.shakeTimer < 20) {
            g.u(0xFFEAED);
            g.l(shakeX - 2, -100, 4, shakeY + 100);
        }

        if (effectsActive) {
            for (int i = 0; i < effects.size(); ++i) {
                ((Effect2)effects.elementAt(i)).draw(g);
            }
        }
    }

    public final void onTouch(int x, int y) {
        // The shot is queued on the next `update6` tick as type 18.
        hitPending = true;
        MathUtil.atan2Angle(this.anchorX - x, this.anchorY - y);
    }

    public final void onSelect(int x, int y) {
        // The anchor is set 500 above the selected point, and type 12 (rows 1 to 6) is queued
        // right away rather than on the next tick.
        this.anchorX = x;
        this.anchorY = y - 500;
        queueAction((byte)12);
    }

    static {
        // Banner speed in pixels per tick.
        bannerSpeed = 20;
        effects = new Vector();
        finished = false;
        particles = new Vector();
        // The banner image is taken from `BattleScreen` when this class is first loaded.
        bannerImage = BattleScreen.fighterImage;
        // Must match the length of the four result arrays below.
        maxSlots = 20;
        resultX = new int[20];
        resultY = new int[20];
        resultTypeA = new int[20];
        resultTypeB = new int[20];
    }
}
