/*
 * Runs one attack sequence of bullets plus the screen effects around it. configure stores the path
 * tables, shot kind and number of shots. Each update then advances every live Bullet and starts
 * the next shot when nothing is in flight, or spawns more bullets on a countdown or when an actor
 * reaches a path point. It also steps the panel, flash, waves and the one-shot effects that static
 * request methods queue. Bullets report back through onHit, which records hit results in shared
 * static arrays. When the last awaited bullet resolves, onHit ends the sequence, sets roundOver
 * and reports the hits to ChatManager.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EffectManager {

    /**
     * While set, the panel sprite moves right by panelStep on each update, and it is cleared once
     * panelX reaches the map width.
     */
    private static boolean panelActive;
    /**
     * Makes the panel spawn its type 3 bullet only once per pass, even though the threshold check
     * is repeated on every update.
     */
    private static boolean panelShown;
    /**
     * Drives a 20-update flash: a point is queued at tick 10, the beam is drawn on ticks 6 to 19,
     * and a type 15 bullet is spawned at tick 20.
     */
    private static boolean flashActive;
    /**
     * Copy of whether waves was non-empty at the last update; paint and reset read this flag
     * instead of the list.
     */
    private static boolean hasWaves;
    /**
     * Set by onTouchDrag; the next update clears it and spawns three type 18 bullets along
     * consecutive path rows.
     */
    private static boolean dragPending;
    /**
     * Set by requestFinish; the next update spawns one type 20 bullet and adds it to waitCount.
     */
    private static boolean finishPending;
    /**
     * Set by requestBlast; the next update spawns thirteen type 29 bullets from path rows 1 to 13.
     */
    private static boolean blastPending;
    /**
     * Set by requestBurst; type 24 bullets are spawned only after 20 further updates, counted in
     * burstTick.
     */
    private static boolean burstPending;
    /**
     * Set by requestSpin; the next update spawns four type 27 bullets from path rows 1 to 4.
     */
    private static boolean spinPending;
    /**
     * Number of hit slots recorded for the current shot; zeroed when a shot starts and passed to
     * ChatManager as a byte.
     */
    public static int actionCount;
    /**
     * Pixels the panel moves per update; mode 4 also uses it as the panel's starting y.
     */
    private static int panelStep = 20;
    /**
     * Centre of the panel sprite, because paint draws it with anchor 3 (horizontal and vertical
     * centre).
     */
    public static int panelX;
    public static int panelY;
    private static int flashX;
    private static int flashY;
    /**
     * Both coordinates must be above -500 for the type 20 bullet to be forwarded to
     * GameScreen.unitActions.
     */
    private static int finishX;
    private static int finishY;
    /**
     * Copy of the anchor taken by configure; in mode 19, every resolved bullet puts the anchor
     * back here.
     */
    private static int startX;
    private static int startY;
    public static int stepCount;
    public static boolean flashing;
    private static boolean slideMode;
    /**
     * Reference point set by startAt and by hits of round-type bullets; onTouchDrag measures its
     * angle from it, and the panel fires when it comes within 165 px of it.
     */
    private int anchorX;
    private int anchorY;
    public static int startTime;
    /**
     * Shot kind handed to spawn each time this sequence fires.
     */
    byte mode;
    /**
     * Passed to every Bullet; in slide mode it is also the index into Entities.actors.
     */
    private byte actorIndex;
    /**
     * Set to 1 by configure and stepped once per shot, wrapping to 0 when it equals the shots
     * still remaining.
     */
    private int cycle;
    /**
     * Each row is one bullet path; kinds that consume rows read row index and then advance it.
     */
    private short[][] pathXs;
    private short[][] pathYs;
    private short[][] trailXs;
    private short[][] trailYs;
    public byte tag;
    public byte difficulty;
    private int bulletVariant;
    /**
     * Set by reset and cleared by configure; while set, drag requests spawn nothing.
     */
    private boolean paused;
    /**
     * Live bullets: update advances them, paint draws them, and onHit removes each one as it
     * resolves.
     */
    public Vector actions;
    /**
     * Shots still to fire in the sequence, taken from configure's count and decremented as each
     * shot starts.
     */
    private byte remaining;
    /**
     * Countdown in updates between repeated spawns in timed modes; it is reloaded from timerReset
     * after each spawn.
     */
    private byte timer;
    private byte timerReset;
    /**
     * Set to waitCount when a shot starts; each timed or slide spawn decrements it, and spawning
     * stops once it falls to 1, so a shot yields waitCount bullets in total.
     */
    private int spawnsLeft;
    private int flashTick;
    private int burstTick;
    /**
     * False while a shot is still spawning by countdown or slide; true lets update start the next
     * shot once the field is clear.
     */
    private boolean idle;
    /**
     * Next unused row of the path tables; reset to 0 by configure.
     */
    private int index;
    /**
     * Bullets of the current shot that have not resolved yet; onHit decrements it, and the
     * sequence ends at zero when no shots remain.
     */
    public int waitCount;
    /**
     * Direction of the last drag, from the anchor to the touched point. Type 14 and 40 bullets
     * spread their side particles along it.
     */
    public static int angle;
    /**
     * Set when the last bullet of a sequence has resolved; GameScreen sends the end-of-round
     * notice once no unit is still falling, and clears it.
     */
    public static boolean roundOver;
    /**
     * Recall state of the running sequence, set by its bullets: 1 back to normal, 4 a bullet
     * ended its path and is recalled, raised by 3 when a flame bullet is recalled.
     */
    public int state;
    /**
     * WaveBackground effects; each update advances them all, and each reset shortens their
     * lifetime by one.
     */
    public static Vector waves = new Vector();
    /**
     * True from configure until reset ends the sequence.
     */
    public static boolean active = false;
    /**
     * Set when the final hit's target is the current unit; update starts no shot while it is set,
     * and configure clears it.
     */
    public static boolean lockedIn = false;
    /**
     * Queue of Rects turned into particle bursts one at a time while flashing is set.
     */
    public static Vector flashRects = new Vector();
    /**
     * Taken from GameScreen.fighterIcon when the class is initialised.
     */
    private static Image panelSprite = GameScreen.fighterIcon;
    /**
     * Size of the four hit arrays; each resolved bullet that is recorded fills the slot at
     * actionCount, and a miss stores -1 in all four arrays.
     */
    private static int maxActions = 20;
    private static int[] hitXs = new int[maxActions];
    private static int[] hitYs = new int[maxActions];
    private static int[] hitFlags = new int[maxActions];
    private static int[] hitAux = new int[maxActions];

    /**
     * Starts idle with no shots remaining, so update only advances bullets and effects until
     * configure is called.
     */
    public EffectManager() {
        actions = new Vector();
        remaining = 0;
        timer = -1;
        timerReset = -1;
        spawnsLeft = 1;
        flashTick = 0;
        burstTick = 0;
        idle = true;
        index = 0;
        active = false;
        waitCount = 0;
    }

    // Adds the bullets of the given kind, taking their paths from the configured path tables.
    private void spawn(byte kind) {
        // Kinds that read pathXs[index] advance index so the next call takes fresh rows; fixed-row
        // kinds always reuse the same rows and leave index untouched.
        switch (kind) {
            case 20: {
                actions.addElement(new Bullet((byte) 20, pathXs[index], pathYs[index], actorIndex));
                // The finish bullet is counted as one more awaited bullet, so the sequence cannot
                // end before it resolves.
                waitCount++;
                index++;
                return;
            }
            case 18: {
                // Drag bullets are dropped while the manager is paused, which lasts from reset
                // until the next configure.
                if (paused) {
                    break;
                }
                for (int i = 0; i < 3; i++) {
                    actions.addElement(new Bullet((byte) 18, pathXs[index], pathYs[index], actorIndex, bulletVariant));
                    index++;
                }
                break;
            }
            case 3:
                actions.addElement(new Bullet((byte) 3, pathXs[1], pathYs[1], actorIndex));
                // The panel's bullet also clears GameScreen.hasOverlay, which startPanel cleared
                // as well.
                GameScreen.hasOverlay = false;
                return;
            case 4:
                actions.addElement(new Bullet((byte) 4, pathXs[0], pathYs[0], actorIndex));
                return;
            case 15:
                actions.addElement(new Bullet((byte) 15, pathXs[1], pathYs[1], actorIndex));
                return;
            case 16:
                actions.addElement(new Bullet((byte) 16, pathXs[0], pathYs[0], actorIndex));
                return;
            case 6: {
                for (int i = 0; i < 3; i++) {
                    actions.addElement(new Bullet((byte) 6, pathXs[i], pathYs[i], actorIndex, bulletVariant));
                }
                break;
            }
            case 1: {
                actions.addElement(new Bullet((byte) 1, pathXs[index], pathYs[index], actorIndex, bulletVariant));
                index++;
                return;
            }
            case 2: {
                // Example: index 0 and difficulty 1 add rows 0 to 6 and leave index at 7;
                // difficulty 0 adds rows 0 to 2 and leaves index at 3.
                int count = (difficulty == 0) ? 3 : 7;
                for (int i = 0; i < count; i++) {
                    int row = index + i;
                    actions.addElement(new Bullet((byte) 2, pathXs[row], pathYs[row], actorIndex, bulletVariant));
                }
                index += count;
                return;
            }
            case 5:
            case 36:
                actions.addElement(new Bullet(kind, pathXs[0], pathYs[0], actorIndex));
                return;
            case 0:
            case 49:
            case 59: {
                actions.addElement(new Bullet(kind, pathXs[index], pathYs[index], actorIndex, bulletVariant));
                index++;
                return;
            }
            case 7:
            case 31:
                actions.addElement(new Bullet(kind, pathXs[0], pathYs[0], actorIndex));
                return;
            case 8:
                actions.addElement(new Bullet((byte) 8, pathXs[0], pathYs[0], actorIndex));
                return;
            case 9: {
                for (int i = 0; i < 4; i++) {
                    int row = index + i;
                    actions.addElement(new Bullet((byte) 9, pathXs[row], pathYs[row], actorIndex, bulletVariant));
                }
                index += 4;
                return;
            }
            case 10:
            case 11: {
                actions.addElement(new Bullet(kind, pathXs[index], pathYs[index], actorIndex, bulletVariant));
                index++;
                return;
            }
            case 12: {
                // Rows 1 to 6 are used and row 0 is skipped; kinds 24, 27 and 29 use rows from 1
                // in the same way.
                for (int i = 1; i <= 6; i++) {
                    actions.addElement(new Bullet((byte) 12, pathXs[i], pathYs[i], actorIndex));
                }
                break;
            }
            case 13:
            case 17: {
                actions.addElement(new Bullet(kind, pathXs[index], pathYs[index], actorIndex, bulletVariant));
                index++;
                return;
            }
            case 14:
            case 40:
                actions.addElement(new Bullet(kind, pathXs[0], pathYs[0], actorIndex));
                return;
            case 19: {
                actions.addElement(new Bullet((byte) 19, pathXs[index], pathYs[index], actorIndex, bulletVariant));
                index++;
                return;
            }
            case 21: {
                actions.addElement(new Bullet((byte) 21, pathXs[index], pathYs[index], actorIndex, bulletVariant));
                index++;
                return;
            }
            case 22: {
                actions.addElement(new Bullet((byte) 22, pathXs[index], pathYs[index], actorIndex));
                index++;
                return;
            }
            case 23:
                actions.addElement(new Bullet((byte) 23, pathXs[0], pathYs[0], actorIndex));
                return;
            case 24: {
                for (int i = 1; i <= 7; i++) {
                    actions.addElement(new Bullet((byte) 24, pathXs[i], pathYs[i], actorIndex));
                }
                break;
            }
            case 25:
                actions.addElement(new Bullet((byte) 25, pathXs[0], pathYs[0], actorIndex));
                return;
            case 26:
                actions.addElement(new Bullet((byte) 26, pathXs[0], pathYs[0], actorIndex));
                return;
            case 27: {
                for (int i = 1; i <= 4; i++) {
                    actions.addElement(new Bullet((byte) 27, pathXs[i], pathYs[i], actorIndex));
                }
                break;
            }
            case 28:
                actions.addElement(new Bullet((byte) 28, pathXs[0], pathYs[0], actorIndex));
                return;
            case 29: {
                for (int i = 1; i <= 13; i++) {
                    actions.addElement(new Bullet((byte) 29, pathXs[i], pathYs[i], actorIndex));
                }
                break;
            }
            case 30:
                actions.addElement(new Bullet((byte) 30, pathXs[0], pathYs[0], actorIndex));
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
            case 57: {
                actions.addElement(new Bullet(kind, pathXs[index], pathYs[index], actorIndex));
                index++;
                return;
            }
            case 33:
            case 44:
            case 47: {
                actions.addElement(new Bullet(kind, pathXs[index], pathYs[index], actorIndex));
                index++;
                return;
            }
            case 43: {
                actions.addElement(new Bullet((byte) 43, pathXs[index], pathYs[index], actorIndex));
                index++;
                return;
            }
            case 48: {
                // The only kind that also takes a trail row, using the same index as its path row.
                actions.addElement(new Bullet((byte) 48, pathXs[index], pathYs[index], actorIndex, trailXs[index], trailYs[index]));
                index++;
                return;
            }
            case 56: {
                for (int i = 0; i < 3; i++) {
                    int row = index + i;
                    actions.addElement(new Bullet((byte) 56, pathXs[row], pathYs[row], actorIndex));
                }
                index += 3;
                return;
            }
            // An unknown kind adds no bullet.
            default:
                return;
        }
    }

    public static void addWave(int color) {
        waves.addElement(new WaveBackground(color));
    }

    /**
     * Places the panel 400 px left of and 320 px above the given point, queues a point 180 px left
     * of centre, and lets update slide the panel right from there.
     */
    public static void startPanel(int center, int y) {
        panelActive = true;
        panelX = center - 400;
        panelY = y - 320;
        GameScreen.unitActions.addAt(center - 180, panelY);
        GameScreen.hasOverlay = false;
    }

    public static void clearWaves() {
        waves.removeAllElements();
    }

    /**
     * Queues the flash point at once; update runs the rest of the flash over the next 20 updates.
     */
    public static void startFlash(int x, int y) {
        flashActive = true;
        flashX = x;
        flashY = y;
        GameScreen.unitActions.addAt(x, y);
    }

    public static void requestSpin() {
        spinPending = true;
    }

    public static void requestBurst() {
        burstPending = true;
    }

    /**
     * The coordinates only decide whether the finish bullet is forwarded; the bullet itself
     * follows path row index.
     */
    public static void requestFinish(int x, int y) {
        finishPending = true;
        finishX = x;
        finishY = y;
    }

    public static void requestBlast() {
        blastPending = true;
    }

    /**
     * Ends the sequence: drops the wait and shot counts, marks it idle and paused, and asks
     * GameCanvas to resync.
     */
    private void reset() {
        active = false;
        waitCount = 0;
        remaining = 0;
        paused = true;
        idle = true;
        Actor2.turnDone = false;
        if (hasWaves) {
            for (int i = 0; i < waves.size(); i++) {
                ((WaveBackground) waves.elementAt(i)).lifetime--;
            }
        }
        GameCanvas.syncPending = true;
        GameCanvas.syncCounter = 0;
        Actor2.blinkOn = true;
    }

    public final void update() {
        try {
            // Every live bullet moves first, so bullets spawned later in this call first move on
            // the next update.
            for (int i = 0; i < actions.size(); i++) {
                ((Bullet) actions.elementAt(i)).update();
            }
            if (!idle) {
                if (!slideMode) {
                    // Example, mode 1 at difficulty 0: timerReset 5 and spawnsLeft 2, so the
                    // second bullet comes 5 updates after the first, spawnsLeft drops to 1 and
                    // spawning stops.
                    if (--timer == 0 && spawnsLeft > 0) {
                        spawn(mode);
                        timer = timerReset;
                        if (--spawnsLeft <= 1) {
                            idle = true;
                        }
                    }
                } else {
                    // Fires when the actor passes the next path point
                    Actor2 actor = Entities.actors[actorIndex];
                    // Only the first x of the current row is compared; the shot fires once the
                    // actor is within 10 px of it on either side. actorIndex indexes Entities.actors
                    // here.
                    short pointX = pathXs[index][0];
                    int actorX = actor.posX;
                    if (pointX <= actorX + 10 && pointX >= actorX - 10) {
                        spawn(mode);
                        if (--spawnsLeft <= 1) {
                            idle = true;
                        }
                    }
                }
            } else if (actions.size() == 0 && waitCount <= 0 && remaining > 0 && !lockedIn) {
                idle = true;
                actionCount = 0;
                // The hit slots are cleared to -1, so only the bullets of this shot are reported.
                for (int i = 0; i < maxActions; i++) {
                    hitXs[i] = -1;
                    hitYs[i] = -1;
                    hitFlags[i] = -1;
                    hitAux[i] = -1;
                }
                spawn(mode);
                int firstIndex = 0;
                // Sets how many bullets the shot resolves; timed modes also load a countdown and
                // leave the idle state. firstIndex picks which spawned bullet is forwarded, so
                // modes 2 and 6 forward their second bullet.
                switch (mode) {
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
                    case 57: {
                        waitCount = 1;
                        break;
                    }
                    case 1:
                        timerReset = 5;
                        idle = false;
                        waitCount = (difficulty == 0) ? 2 : 6;
                        break;
                    // The panel is parked at x 400, y panelStep and stays inactive; the shot waits
                    // for two bullets.
                    case 4:
                        panelActive = false;
                        panelShown = false;
                        panelX = 400;
                        panelY = panelStep;
                        waitCount = 2;
                        break;
                    case 33:
                        timerReset = 5;
                        idle = false;
                        waitCount = 5;
                        break;
                    case 43:
                        timerReset = 11;
                        idle = false;
                        waitCount = 10;
                        break;
                    case 44:
                        timerReset = 3;
                        idle = false;
                        waitCount = 15;
                        break;
                    case 11:
                        timerReset = 5;
                        idle = false;
                        waitCount = 5;
                        break;
                    case 10:
                        // Only difficulty 0 or 1 get the timed repeat; any other difficulty leaves
                        // waitCount as it was.
                        if (difficulty == 0 || difficulty == 1) {
                            timerReset = 3;
                            idle = false;
                            waitCount = 3;
                        }
                        break;
                    case 14:
                        waitCount = 2;
                        break;
                    case 2:
                        waitCount = (difficulty == 0) ? 3 : 7;
                        firstIndex = 1;
                        break;
                    case 26:
                        waitCount = 5;
                        break;
                    case 6:
                        waitCount = 3;
                        firstIndex = 1;
                        break;
                    case 9:
                        waitCount = 4;
                        break;
                    case 16:
                        waitCount = 7;
                        break;
                    case 56:
                        waitCount = 3;
                        break;
                    case 23:
                        waitCount = 8;
                        break;
                    case 28:
                        waitCount = 14;
                        break;
                    case 47:
                        timerReset = 2;
                        idle = false;
                        waitCount = 5;
                        break;
                }
                // Slide-mode bullets are not forwarded when the shot starts, and onHit does not
                // forward them either.
                if (mode != 43) {
                    GameScreen.unitActions.addItem((Bullet) actions.elementAt(firstIndex));
                }
                // Example, mode 33: waitCount 5 gives the first bullet now and four more every 5
                // updates, as spawnsLeft goes 5, 4, 3, 2, 1.
                spawnsLeft = waitCount;
                timer = timerReset;
                remaining--;
                cycle++;
                if (cycle == remaining) {
                    cycle = 0;
                }
            }
            if (panelActive) {
                // Example: startPanel at 500 puts panelX at 100; with anchorX 400 the threshold is
                // 235, reached at 240 after seven steps of 20.
                panelX += panelStep;
                if (!panelShown && panelX >= anchorX - 165) {
                    spawn((byte) 3);
                    GameScreen.unitActions.addItem((Bullet) actions.elementAt(0));
                    panelShown = true;
                }
                if (panelX >= MapObjectManager.mapWidth) {
                    panelActive = false;
                }
            }
            if (flashActive) {
                flashTick++;
                if (flashTick == 10) {
                    GameScreen.unitActions.addAt(flashX, 100);
                }
                if (flashTick == 20) {
                    flashTick = 0;
                    flashActive = false;
                    spawn((byte) 15);
                    GameScreen.unitActions.addItem((Bullet) actions.elementAt(0));
                }
            }
            // Waves are stepped here so that paint and reset can rely on hasWaves.
            if (waves.size() != 0) {
                hasWaves = true;
                for (int i = 0; i < waves.size(); i++) {
                    ((WaveBackground) waves.elementAt(i)).update();
                }
            } else {
                hasWaves = false;
            }
            if (dragPending) {
                dragPending = false;
                spawn((byte) 18);
                // Forwards only if something exists, because the drag spawn adds nothing while
                // paused.
                if (actions.size() > 0) {
                    GameScreen.unitActions.addItem((Bullet) actions.elementAt(0));
                }
            }
            if (finishPending) {
                finishPending = false;
                spawn((byte) 20);
                if (finishX > -500 && finishY > -500) {
                    GameScreen.unitActions.addItem((Bullet) actions.elementAt(actions.size() - 1));
                }
            }
            if (burstPending) {
                // Counts 20 updates after the request before the burst bullets appear.
                burstTick++;
                if (burstTick == 20) {
                    burstTick = 0;
                    burstPending = false;
                    spawn((byte) 24);
                    GameScreen.unitActions.addItem((Bullet) actions.elementAt(0));
                }
            }
            if (spinPending) {
                spinPending = false;
                spawn((byte) 27);
                GameScreen.unitActions.addItem((Bullet) actions.elementAt(0));
            }
            if (blastPending) {
                blastPending = false;
                spawn((byte) 29);
                GameScreen.unitActions.addItem((Bullet) actions.elementAt(0));
            }
            if (flashing) {
                // One queued rect is processed every third tick
                if (GameCanvas.gameTick % 3 != 0) {
                    return;
                }
                if (flashRects.size() != 0) {
                    Rect r = (Rect) flashRects.elementAt(0);
                    GameScreen.particles.addEffectAt(r.left, r.top, r.right, r.bottom, 1);
                    // Three type 9 effects: one at the rect's bottom-right corner, one up to 35 px
                    // sideways and 10 px vertically from it, and a third offset again by up to 30
                    // and 10 px.
                    int sparkX = r.right + GameUtil.randomRange(-35, 35);
                    int sparkY = r.bottom + GameUtil.randomRange(-10, 10);
                    new Effect(r.right, r.bottom, (byte) 9);
                    new Effect(sparkX, sparkY, (byte) 9);
                    new Effect(sparkX + GameUtil.randomRange(-30, 30), sparkY + GameUtil.randomRange(-10, 10), (byte) 9);
                    flashRects.removeElement(r);
                } else {
                    // The queue is empty, so the flashing phase ends.
                    flashing = false;
                }
            }
        } catch (Exception e) {
            // Any exception thrown while updating ends the sequence the same way as a normal
            // finish, but roundOver is not set.
            reset();
        }
    }

    /**
     * Must run before a sequence: it installs the path tables and shot count, rewinds index,
     * copies the current anchor to the start point and clears the lock and pause.
     */
    public final void configure(byte difficulty, byte actorIndex, byte mode, short[][] pathXs, short[][] pathYs, byte count, byte tag, short[][] trailXs, short[][] trailYs, int bulletVariant) {
        this.mode = mode;
        this.pathXs = pathXs;
        this.pathYs = pathYs;
        this.trailXs = trailXs;
        this.trailYs = trailYs;
        this.difficulty = difficulty;
        this.actorIndex = actorIndex;
        this.bulletVariant = bulletVariant;
        remaining = count;
        this.tag = tag;
        state = 0;
        startX = anchorX;
        startY = anchorY;
        active = true;
        cycle = 1;
        index = 0;
        lockedIn = false;
        paused = false;
        slideMode = false;
        // Kind 43 spawns by actor position instead of by timer.
        if (mode == 43) {
            slideMode = true;
        }
    }

    /**
     * Called when a bullet resolves: removes it, forwards the next head bullet, records the result
     * and ends the sequence once nothing is awaited and no shots remain.
     */
    public final void onHit(Bullet bullet, boolean hit, int x, int y, int flag, int aux, byte targetUnit) {
        actions.removeElement(bullet);
        // A type 45 bullet ends the sequence at once, without recording a hit or setting
        // roundOver.
        if (bullet.type == 45) {
            reset();
            return;
        }
        if (actions.size() > 0) {
            Bullet next = (Bullet) actions.elementAt(0);
            byte nextType = next.type;
            // The new head bullet is forwarded unless it is a type 19 or slide-mode bullet.
            if (nextType != 19 && nextType != 43) {
                if (nextType == 29) {
                    GameScreen.unitActions.addItem(next);
                } else {
                    GameScreen.unitActions.addItem(next);
                }
            }
        }
        // Non-round bullets always take a hit slot; in mode 14 round bullets take one too.
        if (!Bullet.isRoundType(bullet.type) || mode == 14) {
            int slot = actionCount++;
            if (hit) {
                hitXs[slot] = x;
                hitYs[slot] = y;
                hitFlags[slot] = flag;
                hitAux[slot] = aux;
            } else {
                hitXs[slot] = -1;
                hitYs[slot] = -1;
                hitFlags[slot] = -1;
                hitAux[slot] = -1;
            }
        }
        if (Bullet.isRoundType(bullet.type)) {
            // A hit moves the anchor to the impact point; a miss forces waitCount to 1, so the
            // decrement below ends the shot, for example 3 awaited bullets drop straight to 0.
            if (hit) {
                anchorX = x;
                anchorY = y;
            } else {
                waitCount = 1;
            }
        }
        if (mode == 19) {
            anchorX = startX;
            anchorY = startY;
        }
        // When the last awaited bullet of the last shot resolves, the sequence is reset and the
        // collected slots are reported.
        if (--waitCount <= 0 && remaining <= 0) {
            if (targetUnit == GameScreen.currentUnit) {
                lockedIn = true;
            }
            reset();
            roundOver = true;
            ChatManager.getInstance().reportHits((byte) actionCount, hitFlags, hitAux);
        }
        actions.size();
    }

    /**
     * Draws the bullets, then the panel bobbing 0 to 2 px with gameTick, then a 4 px flash beam
     * from y -100 down to flashY, then the waves.
     */
    public final void paint(Graphics g) {
        for (int i = 0; i < actions.size(); i++) {
            ((Bullet) actions.elementAt(i)).draw(g);
        }
        if (panelActive) {
            g.drawImage(panelSprite, panelX, panelY + GameCanvas.gameTick % 3, 3);
        }
        if (flashActive && flashTick > 5 && flashTick < 20) {
            g.setColor(0xFFEAED);
            g.fillRect(flashX - 2, -100, 4, flashY + 100);
        }
        if (hasWaves) {
            for (int i = 0; i < waves.size(); i++) {
                ((WaveBackground) waves.elementAt(i)).draw(g);
            }
        }
    }

    /**
     * Only records the request and the direction from the touch toward the anchor; the bullets are
     * spawned on the next update.
     */
    public final void onTouchDrag(int targetX, int targetY) {
        dragPending = true;
        int dirX = anchorX - targetX;
        int dirY = anchorY - targetY;
        angle = GameUtil.atan2(dirX, dirY);
    }

    /**
     * Sets the anchor 500 px above the given point and spawns six type 12 bullets at once, without
     * forwarding them.
     */
    public final void startAt(int x, int y) {
        anchorX = x;
        anchorY = y - 500;
        spawn((byte) 12);
    }
}
