/*
 * Models one battle unit, with its position, aim angle, hit points, animation frame and turn
 * state, plus static images and display settings that every unit shares. Setup order matters: the
 * static block reads saved settings, loadSprites fills the images, and angleLimits must be filled
 * before any unit is built, because the constructor indexes both by type. update advances one
 * tick: it runs the mode timers, walks AI units toward wantX and lets checkLanding drop a unit
 * onto ground, while render draws the unit and, on the local turn, traces the predicted arc
 * through drawTrajectory. For the unit being played, handleInput turns held keys into angle
 * changes, steps and a charge that ends in fireWeapon, which reports the shot through ChatManager.
 * Remote events come in through restoreState, updateScore, performAction, setEffect, setAngle and
 * die, and finishTurn and the return-to-position wait wake a thread blocked on Sync.lock.
 */
package game0;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.GdxBatch;

public class Actor2 {

    /**
     * Shared by every unit; loadSprites assigns each of these images except spareImage, and
     * drawItem and render read them.
     */
    public static Image legImage;
    public static Image bodyImage;
    public static Image bodyInjuredImage;
    public static Image khicauImage;
    public static Image gunImage;
    public static Image bombImage;
    public static Image fan1Image;
    public static Image fan2Image;
    public static Image bigGunImage;
    public static Image backFanImage;
    public static Image frontFanImage;
    public static Image injuredImage;

    public static Image maImage;
    public static Image ma2Image;

    public static Image fireImage;

    public static Image ufoImage;
    public static Image ufoFireImage;
    public static Image spiderImage;
    public static Image spareImage;

    private static Image bugGunImage;
    public static Image bugBodyImage;
    public static Image bugLegImage;

    /**
     * Set true when this class fires or replays a shot, and set false by checkLanding once a unit
     * has dropped past the bottom of the map.
     */
    public static boolean redrawFlag;
    /**
     * Raised by fireWeapon; nothing in this class clears it.
     */
    public static boolean shotPending;

    /**
     * Per-type elevation limit, read by the constructor and clampAngle for types below 11 and by
     * update for types up to 9: side 2 keeps angle at or above it, side 0 at or below 180 minus
     * it. It has no initializer, so it must be filled before the first unit is built.
     */
    public static short[] angleLimits;
    /**
     * Wind of the shot being replayed, copied in by restoreState.
     */
    public static int windX;
    public static int windY;

    /**
     * Set by handleInput when a held charge fires by itself; while it is set, handleInput ignores
     * every key. Nothing here clears it.
     */
    public static boolean turnDone;
    /**
     * While set, each render that draws a body counts blinkTimer, and the tenth such render clears
     * it again.
     */
    public static boolean blinkOn = false;
    private static int blinkTimer = 0;
    /**
     * Shared by every drawItem call of types 13 and 15, so drawing several of them in one frame
     * advances the same bob cycle.
     */
    private static int shakeOffset = 0;
    private static int animFrame = 0;
    private static int labelOffset = 0;
    /**
     * Bob counter and offset for drawItem type 17.
     */
    private static int pulseTick;
    private static int pulseOffset;

    private static Image markerImage;
    private static Image armImage;
    public static Image[] sprites = new Image[25];
    /**
     * Copies Geometry.auraImage once, when this class is initialized, so a later assignment to
     * that field does not reach this one; render draws it as the four-row ring behind units whose
     * hasHpBar is set.
     */
    private static Image defaultImage = Geometry.auraImage;
    /**
     * Serves two roles: the preview's launch speed in pixels per step, and the chargeTicks count
     * at which a held charge completes.
     */
    public static int aimLength = 30;
    /**
     * Step at which drawTrajectory marks or splits type 6 and 8 arcs, and the releaseTicks count
     * at which a two-stage shot fires by itself.
     */
    public static int markTurn = 30;

    /**
     * Display settings stored by saveSettings. These initializers run before the static block
     * below, so saved values replace them. maxTrail caps the steps drawn per arc, with a negative
     * value removing the cap, and trailStep spaces the step numbers on type 6 and 8 arcs.
     */
    public static boolean showHp = true;
    public static boolean showAim = true;
    public static boolean saveFlag = true;
    public static short maxTrail = 255;
    public static short trailStep = 1;

    /**
     * The two phases of updateSlide: fallingDown runs first, then sinking.
     */
    private boolean sinking;
    private boolean fallingDown;
    public boolean landed;
    /**
     * Set together with expSet by setExpiry.
     */
    public int timeLimit;
    public boolean pendingLand;

    /**
     * Flight state for setTarget and flyToTarget; start is where the flight began, and stepDx and
     * stepDy hold the last per-call step.
     */
    private int targetX;
    private int targetY;
    private int startX;
    private int startY;
    private int stepDx;
    private int stepDy;

    /**
     * Set by flyToTarget on arrival and cleared by restoreState.
     */
    boolean arrived;

    /**
     * First blocked row at or below the flight target, found on arrival, or mapHeight when no row
     * is blocked.
     */
    public int landY;
    /**
     * Offset of the aim marker from the unit in pixels; y counts upward, so render subtracts it.
     */
    private int aimDx;
    /**
     * Counts updates while returning; at 200 the unit is put straight back at savedX, savedY.
     */
    public int waitCounter;
    private int aimDy;
    public int savedX;
    public int savedY;

    /**
     * Per-mode tick counter, shared by the hit pose, the finish loop and walk's frame stepping;
     * enterHitState resets it.
     */
    private int stateTicks;
    public int ticks;
    public int fallStep;
    /**
     * Paths of the last type 43 replay; a type 47 replay reads element [2][3] of them.
     */
    private short[][] trailXs;
    private short[][] trailYs;

    public int ticksLeft;
    private int animCounter;
    /**
     * Animate the hasHpBar ring: walkFrame steps 0 to 3, one step every two renders.
     */
    private int walkTick;
    private int walkFrame;

    /**
     * Set once checkLanding's liquid effect has spawned. The field is private and only ever set
     * true, so that effect spawns at most once per unit.
     */
    private boolean signaled;
    private String floatText;
    public boolean ready;
    private String expText;
    /**
     * Each floating label has a shown flag, a text and a timer. The timer doubles as the label's
     * height above the feet and grows by one per render until a limit hides the label.
     */
    private int labelTimer;
    public boolean showIcon;
    private String bonusText;
    private int expTimer;
    private int bonusTimer;
    /**
     * Speed value sent with a shot: fireWeapon resets it to 1, and item 2 doubles it to 2.
     */
    private byte powerShift;
    public int iconId;
    /**
     * hpNow moves toward hpTarget in update; setMaxHp sets hpTarget.
     */
    public byte hpTarget;
    public boolean falling;
    public byte hpNow;
    public boolean hurt;
    public boolean hasHpBar;

    /**
     * Drawn above the unit only while showIcon is set.
     */
    public Image bannerImage;
    public int jumpTimer;
    public boolean jumped;
    public boolean hitFlag;
    public boolean expSet;
    public boolean moving;
    public boolean flashing;
    private int flashTick;
    public String nameText;
    public boolean ai;
    public boolean itemShot;

    public boolean visible = true;
    public boolean inactive = false;
    public boolean specialShot = false;
    public int extraX = 0;
    public int extraY = 0;
    public int actionId = -1;
    public int lastChargeTicks = 0;
    public int lastReleaseTicks = 0;
    public int idleTicks = 0;
    boolean aiming = false;
    public boolean aimSet = false;
    public byte chargeTicks = 0;
    public byte releaseTicks = 0;
    public int angle;
    /**
     * Times how fast a held aim key turns the angle; handleInput resets it when neither aim key is
     * held, so each press starts its timing anew.
     */
    private final TickCounter powerMeter = new TickCounter();
    /**
     * Row of the body sheet: updateDirection picks 0 to 3 from the angle, walk uses 4 and 5, the
     * hit pose 6, death 7 and the finish loop 8 and 9.
     */
    public int frame = 5;
    /**
     * Facing used instead of side while mode is 8.
     */
    private int hitSeq = 2;
    /**
     * Unit state as this class uses it: 0 standing, 1 walking, 2 just released a shot, 3 charging,
     * 4 replaying a shot, 5 dead, 7 finished and 8 hit.
     */
    public byte mode = 0;
    public int direction = 1;
    public boolean aimLocked = false;
    /**
     * Private and only ever set true, so the off-map landing is reported at most once per unit.
     */
    private boolean ledgeHit = false;
    public byte weaponId = 0;
    /**
     * The number of pixels checkLanding probes per call grows by fallAccel each call and returns
     * to 0 on ground.
     */
    private int fallSpeed = 0;
    private int fallAccel = 1;
    public boolean returning = false;
    /**
     * Countdown from 100 between the particle bursts of a dead unit.
     */
    private int dmgTimer = 100;
    public boolean pushing = false;
    /**
     * Index into Entities.actors of the slide partner; -1 until startSlide.
     */
    private byte slideCol = -1;
    public boolean flying = false;
    /**
     * Width in pixels of the hp bar's fill out of 25; render caps it at 25.
     */
    public int hpBar = 25;
    private boolean scoreShown = false;
    private boolean expShown = false;
    private boolean bonusShown = false;
    public byte stepSize = 1;

    public int unitId;
    public byte team;
    public boolean isAi;
    public int side;
    public byte type;
    /**
     * When not null it is drawn instead of bodyPart, and its first part's sub value becomes
     * heightOffset, which is passed on with replays.
     */
    private ObjectGroup sprite;
    /**
     * Set for even teams unless BattleLobby.mode is 5; a unit whose mirror differs from the
     * current actor's counts as an enemy for hiding and edge markers.
     */
    public boolean mirror;
    private int heightOffset;
    public TiledImage bodyPart;
    /**
     * While true, update calls checkLanding every tick to drop the unit, and handleInput ignores
     * aim, move and charge keys; it turns false once ground is found or a step hits a wall.
     */
    public boolean stopped;
    /**
     * Becomes a landing check in update once no effect is running.
     */
    public boolean pendingSlide;
    public boolean canWalk;
    public int posX;
    public int posY;
    public int spawnX;
    public int spawnY;
    /**
     * Goal of AI walking in update; wantY also holds the y reached on landing.
     */
    public int wantX;
    public int wantY;
    /**
     * Last ground position, kept only for the unit whose team equals GameScreen.currentUnit.
     */
    public int lastGroundX;
    public int lastGroundY;
    /**
     * The x last reported by a move; handleInput sends a new move only when posX differs from it.
     */
    public short snapX;
    /**
     * Eight item slots; performAction marks a used slot -1 except in lobby mode 7.
     */
    public int[] history;
    public long maxHp;
    public long hp;
    public boolean hasTrail;
    /**
     * Leg row of the bug body (type 13); a bullet the unit rides sets it to 1 and its landing
     * back to 0.
     */
    public int moveDelay;
    /**
     * Set when a unit is hit, so that Bullet re-sorts Entities.activeSlots after its hit checks.
     */
    public static boolean sortPending;
    /**
     * Status effects the server put on the unit, one bit per effect id.
     */
    public int effects;
    /**
     * Frozen by an item: frozen holds the unit until its next turn, frozenShown keeps the ice on
     * it, and hitState is the pose of the unit that froze it.
     */
    public boolean frozen;
    public boolean frozenShown;
    public int hitState;

    static {
        try {
            // Reads the five values in the order saveSettings writes them. An exception, such as a
            // short record, stops reading at that point, keeping the values already read and the
            // defaults for the rest.
            byte[] data = GameUtil.loadBytes("V9Data");
            if (data != null) {
                ByteArrayInputStream inStream = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(inStream);

                Actor2.showHp = in.readBoolean();
                Actor2.showAim = in.readBoolean();
                Actor2.saveFlag = in.readBoolean();
                Actor2.maxTrail = in.readShort();
                Actor2.trailStep = in.readShort();

                in.close();
                inStream.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a unit at (x, y) with full hit points, starting at its flattest allowed angle. For
     * example, a limit of 20 gives 160 on side 0 and 20 on side 2, a negative limit on side 2 is
     * raised to 0, and types 11 and above start at 0. Both angleLimits and sprites must be filled
     * first.
     */
    public Actor2(int unitId, byte team, long x, long y, boolean isAi, int side, byte type, ObjectGroup sprite, long maxHp) {
        int startAngle;

        this.unitId = unitId;
        this.team = team;
        this.isAi = isAi;
        this.side = side;
        this.type = type;
        this.sprite = sprite;
        if (type < 11) {
            if (side != 2) {
                startAngle = 180 - angleLimits[type];
            } else {
                startAngle = angleLimits[type];
                if (startAngle < 0) {
                    startAngle = 0;
                }
            }
        } else {
            startAngle = 0;
        }
        this.angle = startAngle;
        // Two units with the same value count as allies in render's hiding and edge-marker tests.
        this.mirror = BattleLobby.mode != 5 && team % 2 == 0;

        if (sprite != null) {
            this.heightOffset = sprite.parts[0].sub;
        }

        // The two numbers are the cell sizes given to TiledImage for each type's sheet. Types 16,
        // 17, 19, 20 and 22 to 26 get no bodyPart and keep null; unlisted types use 24 by 24.
        switch (type) {
            case 3:
                this.bodyPart = new TiledImage(Actor2.sprites[type], 30, 32);
                break;
            case 6:
                this.bodyPart = new TiledImage(Actor2.sprites[type], 29, 24);
                break;
            case 7:
                this.bodyPart = new TiledImage(Actor2.sprites[type], 32, 32);
                break;
            case 9:
                this.bodyPart = new TiledImage(Actor2.sprites[type], 24, 24);
                break;
            case 10:
                this.bodyPart = new TiledImage(Actor2.sprites[type], 32, 32);
                break;
            case 11:
                this.bodyPart = new TiledImage(Actor2.sprites[type], 18, 19);
                break;
            case 12:
                this.bodyPart = new TiledImage(Actor2.sprites[type], 30, 28);
                break;
            case 13:
                this.bodyPart = new TiledImage(Actor2.sprites[type], 15, 15);
                break;
            case 14:
                this.bodyPart = new TiledImage(Actor2.sprites[type], 24, 30);
                break;
            case 15:
                this.bodyPart = new TiledImage(Actor2.sprites[type], 35, 40);
                break;
            case 16:
            case 17:
            case 19:
            case 20:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                break;
            case 18:
                this.bodyPart = new TiledImage(Actor2.sprites[type], 21, 20);
                break;
            case 21:
                this.bodyPart = new TiledImage(Actor2.sprites[type], 12, 12);
                break;
            default:
                this.bodyPart = new TiledImage(Actor2.sprites[type], 24, 24);
                break;
        }

        // Starting with stopped set makes the first updates run checkLanding, which drops the unit
        // onto the ground below its spawn point.
        this.stopped = true;
        this.pendingSlide = false;
        this.canWalk = true;
        this.posX = (int) x;
        this.posY = (int) y;
        this.spawnX = this.posX;
        this.spawnY = this.posY;
        this.wantX = this.posX;
        this.wantY = this.posY;
        this.lastGroundX = this.posX;
        this.lastGroundY = this.posY;
        this.snapX = (short) this.posX;
        this.actionId = -1;
        this.history = new int[8];
        this.maxHp = maxHp;
        this.hp = maxHp;
        this.hasTrail = false;
    }

    /**
     * Draws the predicted path of the next shot from a point 20 pixels out along the angle and 12
     * above the feet. The launch velocity is aimLength along the angle, with y negated because
     * screen y grows downward; sin and cos are shifted right by 10, so they are treated as fixed
     * point with 1024 as one. With angle 90 and aimLength 30 this gives vx 0 and vy -30. While an
     * item is in use (ai set), the item chooses gravity, color and the share of GameScreen.aimX
     * and aimY used as acceleration; otherwise the unit type chooses them.
     */
    private void drawAimPreview(Graphics g) {
        // Types above 9 draw nothing, and neither does any unit while the showAim setting is off.
        if (this.type > 9 || !showAim) {
            return;
        }

        int startX = this.posX + (GameUtil.cos(this.angle) * 20 >> 10);
        int startY = this.posY - 12 - (GameUtil.sin(this.angle) * 20 >> 10);
        int vx = Actor2.aimLength * GameUtil.cos(this.angle) >> 10;
        int vy = -(Actor2.aimLength * GameUtil.sin(this.angle) >> 10);

        int extra = 0;
        int accX = 0;
        int accY = 0;
        int gravity = 0;
        int color = 0;

        // an item in use replaces the unit's own preview
        if (this.ai) {
            boolean itemPreview = true;
            switch (this.actionId) {
                case 1:
                    gravity = 80;
                    color = -65536;
                    break;
                case 6:
                    // The wind share is computed as aimX * 70 / 100, so aimX 20 becomes 14
                    // hundredths of a pixel per step.
                    accX = GameScreen.aimX * 70 / 100;
                    accY = GameScreen.aimY * 70 / 100;
                    gravity = 90;
                    color = 16711680;
                    break;
                case 7:
                    accX = GameScreen.aimX * 70 / 100;
                    accY = GameScreen.aimY * 70 / 100;
                    gravity = 80;
                    color = 16711680;
                    break;
                case 8:
                    gravity = 80;
                    color = 16711680;
                    break;
                case 9:
                    accX = GameScreen.aimX * 70 / 100;
                    accY = GameScreen.aimY * 70 / 100;
                    gravity = 70;
                    color = 16776960;
                    break;
                case 11:
                    gravity = 100;
                    color = 16711680;
                    break;
                case 16:
                    accX = GameScreen.aimX * 10 / 100;
                    accY = GameScreen.aimY * 10 / 100;
                    gravity = 50;
                    color = 16711680;
                    break;
                case 17:
                    accX = GameScreen.aimX * 50 / 100;
                    accY = GameScreen.aimY * 50 / 100;
                    gravity = 120;
                    color = 16776960;
                    break;
                case 18:
                case 23:
                    // These two items draw no arc at all.
                    return;
                case 19:
                    accX = GameScreen.aimX * 30 / 100;
                    accY = GameScreen.aimY * 30 / 100;
                    gravity = 60;
                    color = 16776960;
                    break;
                case 20:
                    // A negative gravity curves this arc upward.
                    gravity = -50;
                    color = 16711680;
                    break;
                case 21:
                    accX = GameScreen.aimX * 20 / 100;
                    accY = GameScreen.aimY * 20 / 100;
                    gravity = 100;
                    color = 16776960;
                    break;
                case 22:
                    // Halves the starting vertical speed, so vy -30 becomes -15.
                    vy /= 2;
                    gravity = 20;
                    color = 16776960;
                    break;
                case 25:
                    accX = GameScreen.aimX * 5 / 100;
                    accY = GameScreen.aimY * 5 / 100;
                    gravity = 60;
                    color = 16776960;
                    break;
                case 26:
                    accX = GameScreen.aimX * 10 / 100;
                    accY = GameScreen.aimY * 10 / 100;
                    gravity = 100;
                    color = 16711680;
                    break;
                case 28:
                    gravity = 80;
                    color = 16776960;
                    break;
                case 29:
                    accX = GameScreen.aimX * 6 / 100;
                    accY = GameScreen.aimY * 6 / 100;
                    gravity = 60;
                    color = 16776960;
                    break;
                case 30: {
                    accX = GameScreen.aimX * 70 / 100;
                    accY = GameScreen.aimY * 70 / 100;
                    // Three arcs 5 degrees apart, at angle - 5, angle and angle + 5.
                    int angleDelta = this.angle - 5;
                    int count = 0;
                    while (count < 3) {
                        drawTrajectory(g, 0, this.posX + (GameUtil.cos(angleDelta) * 20 >> 10),
                                this.posY - 12 - (GameUtil.sin(angleDelta) * 20 >> 10),
                                Actor2.aimLength * GameUtil.cos(angleDelta) >> 10,
                                -(Actor2.aimLength * GameUtil.sin(angleDelta) >> 10), accX, accY, 70, 16776960);
                        count++;
                        angleDelta += 5;
                    }
                    return;
                }
                case 31:
                    gravity = 120;
                    color = 16776960;
                    break;
                default:
                    // Any other item leaves itemPreview false and falls through to the type's own
                    // arc.
                    itemPreview = false;
                    break;
            }
            if (itemPreview) {
                drawTrajectory(g, 0, startX, startY, vx, vy, accX, accY, gravity, color);
                return;
            }
        }

        // The extra value becomes drawTrajectory's type, which has special handling only for 6 to
        // 9.
        switch (this.type) {
            case 0:
                accX = GameScreen.aimX * 80 / 100;
                accY = GameScreen.aimY * 80 / 100;
                extra = 0;
                gravity = 100;
                color = 255;
                break;
            case 1:
                accX = GameScreen.aimX * 50 / 100;
                accY = GameScreen.aimY * 50 / 100;
                extra = 1;
                gravity = 50;
                color = 255;
                break;
            case 2: {
                accX = GameScreen.aimX * 80 / 100;
                accY = GameScreen.aimY * 80 / 100;
                // Three arcs at angle - 5, angle and angle + 5, each with gravity 60.
                int startLoop = this.angle - 5;
                int loopCount = 0;
                while (loopCount < 3) {
                    drawTrajectory(g, 2, this.posX + (GameUtil.cos(startLoop) * 20 >> 10), this.posY - 12 - (GameUtil.sin(startLoop) * 20 >> 10), Actor2.aimLength * GameUtil.cos(startLoop) >> 10, -(Actor2.aimLength * GameUtil.sin(startLoop) >> 10), accX, accY, 60, 255);
                    loopCount++;
                    startLoop += 5;
                }
                return;
            }
            case 3: {
                accX = GameScreen.aimX * 40 / 100;
                accY = GameScreen.aimY * 40 / 100;
                // Four arcs 4 degrees apart, at angle - 6, - 2, + 2 and + 6.
                int startLoop = this.angle - 6;
                int loopCount = 0;
                while (loopCount < 4) {
                    drawTrajectory(g, 3, this.posX + (GameUtil.cos(startLoop) * 20 >> 10), this.posY - 12 - (GameUtil.sin(startLoop) * 20 >> 10), Actor2.aimLength * GameUtil.cos(startLoop) >> 10, -(Actor2.aimLength * GameUtil.sin(startLoop) >> 10), accX, accY, 90, 255);
                    loopCount++;
                    startLoop += 4;
                }
                return;
            }
            case 4:
                accX = GameScreen.aimX * 50 / 100;
                accY = GameScreen.aimY * 50 / 100;
                extra = 4;
                gravity = 80;
                color = 255;
                break;
            case 5:
                accX = GameScreen.aimX * 30 / 100;
                accY = GameScreen.aimY * 30 / 100;
                extra = 5;
                gravity = 90;
                color = 255;
                break;
            case 6:
                accX = GameScreen.aimX * 20 / 100;
                accY = GameScreen.aimY * 20 / 100;
                extra = 6;
                gravity = 50;
                color = 255;
                break;
            case 7:
                accX = GameScreen.aimX * 10 / 100;
                accY = GameScreen.aimY * 10 / 100;
                extra = 7;
                gravity = 50;
                color = 255;
                break;
            case 8:
                accX = GameScreen.aimX * 30 / 100;
                accY = GameScreen.aimY * 30 / 100;
                extra = 8;
                gravity = 100;
                color = 255;
                break;
            case 9:
                accX = GameScreen.aimX * 40 / 100;
                accY = GameScreen.aimY * 40 / 100;
                // Without aiEnabled the arc launches 5 pixels per step faster, for example 35
                // instead of 30.
                if (!GameScreen.aiEnabled) {
                    vx = (Actor2.aimLength + 5) * GameUtil.cos(this.angle) >> 10;
                    vy = -((Actor2.aimLength + 5) * GameUtil.sin(this.angle) >> 10);
                }
                extra = 9;
                gravity = 70;
                color = 255;
                break;
            default:
                return;
        }

        drawTrajectory(g, extra, startX, startY, vx, vy, accX, accY, gravity, color);
    }

    /**
     * Keeps angle inside the type's range for the unit's side: side 0 allows 91 up to 180 minus
     * the limit, and side 2 the limit up to 89, so a limit of 20 gives 91 to 160 and 20 to 89. Any
     * other side is left unchanged. On side 0 the 91 floor is applied last, and on side 2 the 89
     * ceiling.
     */
    private void clampAngle() {
        if (this.side == 0) {
            if (this.angle > 180 - Actor2.angleLimits[this.type]) {
                this.angle = 180 - Actor2.angleLimits[this.type];
            }
            if (this.angle < 91) this.angle = 91;
        }
        if (this.side == 2) {
            if (this.angle < Actor2.angleLimits[this.type]) {
                this.angle = Actor2.angleLimits[this.type];
            }
            if (this.angle > 89) this.angle = 89;
        }
    }

    /**
     * Items fix or widen the angle range while ai is set. Action 20 allows 180..225 on side 0 and
     * -45..0 on side 2. Action 22 pins the angle to 91 or 89 with frame 3, and action 23 pins it
     * to -91 or -89. Anything else uses the type's own range. The side 0 branch falls through to
     * the side 2 test, which then returns.
     */
    private void clampAngleByState() {
        if (!this.ai) {
            clampAngle();
            return;
        }
        if (this.side == 0) {
            if (this.actionId == 20) {
                if (this.angle > 225) this.angle = 225;
                if (this.angle < 180) this.angle = 180;
            } else if (this.actionId == 22) {
                if (this.angle != 91) {
                    this.angle = 91;
                    this.frame = 3;
                }
            } else if (this.actionId == 23) {
                this.angle = -91;
            } else {
                clampAngle();
            }
        }
        if (this.side != 2) return;
        if (this.actionId == 20) {
            if (this.angle > 0) this.angle = 0;
            if (this.angle < -45) {
                this.angle = -45;
                return;
            }
            return;
        }
        if (this.actionId == 22) {
            if (this.angle != 89) {
                this.angle = 89;
                this.frame = 3;
            }
            return;
        }
        if (this.actionId == 23) {
            this.angle = -89;
            return;
        }
        clampAngle();
    }

    /**
     * Draws a unit of the given type without an instance. Anchor 33 is MIDP's BOTTOM | HCENTER, so
     * (x, y) is the feet, and mirror is passed as the MIDP transform. Types 13, 15, 16, 17, 22, 25
     * and 26 are assembled from their own images; any other type uses spG when given, or else row
     * frame of sprites[type].
     */
    static public void drawItem(Graphics g, int type, int frame, int x, int y, int mirror, ObjectGroup spG) {
        // Row height per type: 24 by default, 32 for types 3 and 7, 28 for 12, 30 for 14 (which
        // always uses its first row) and 22 for 10.
        int size = type == 3 ? 32 : 24;
        if (type == 7) size = 32;
        if (type == 12) size = 28;
        if (type == 14) {
            size = 30;
            frame = 0;
        }
        if (type == 10) size = 22;
        if (type == 13) {
            // animFrame cycles 0 to 9 across calls, and shakeOffset is 1 from count 5 until the
            // wrap, so the body and gun sit one pixel lower for half of every ten calls.
            if (++animFrame == 10) animFrame = 0;
            if (animFrame == 5) shakeOffset = 1;
            if (animFrame == 0) shakeOffset = 0;
            // Transform 2 mirrors the body and legs; the gun is cut from y 15 of its sheet and
            // drawn unmirrored.
            g.drawRegion(bugBodyImage, 0, 0, 42, 30, 2, x + 4, y - 10 + shakeOffset, 33);
            g.drawRegion(bugLegImage, 0, 0, 44, 25, 2, x, y, 33);
            g.drawRegion(bugGunImage, 0, 15, 15, 15, 0, x, y - 15 + shakeOffset, 33);
            return;
        } else if (type == 15) {
            if (++animFrame == 10) animFrame = 0;
            if (animFrame == 5) shakeOffset = 1;
            if (animFrame == 0) shakeOffset = 0;
            g.drawImage(Actor2.legImage, x, y, 33);
            labelOffset = -20;
            g.drawRegion(Actor2.armImage, 0, 0, 35, 40, 0, x - 20, y - 22 + shakeOffset, 3);
            g.drawImage(Actor2.bodyImage, x - 1, y - 10 + shakeOffset, 33);
            g.drawRegion(Actor2.armImage, 0, 0, 35, 40, 0, x, y - 20 + shakeOffset, 3);
            return;
        } else if (type == 16) {
            g.drawRegion(Actor2.ufoImage, 0, 0, 51, 46, 0, x, y, 33);
            // The flame alternates between the sheet's two 11-pixel rows, using the first on every
            // third game tick.
            if (GameCanvas.gameTick % 3 == 0) {
                g.drawRegion(Actor2.ufoFireImage, 0, 0, 16, 11, 0, x, y - 5, 17);
                return;
            }
            g.drawRegion(Actor2.ufoFireImage, 0, 11, 16, 11, 0, x, y - 5, 17);
            return;
        } else if (type == 17) {
            if (++pulseTick == 20) pulseTick = 0;
            // pulseTick counts 0 to 19, and the balloon sits one pixel higher for counts 0 through
            // 10.
            if (pulseTick <= 10) {
                pulseOffset = -1;
            } else {
                pulseOffset = 0;
            }
            g.drawImage(Actor2.khicauImage, x, pulseOffset + y, 33);
            return;
        } else if (type == 22) {
            g.setColor(8026746);
            // Transform 1 flips the lower copy top to bottom, drawn beneath the upright copy 22
            // pixels higher.
            g.drawRegion(Actor2.spiderImage, 0, 0, 41, 22, 1, x + 1, y, 33);
            g.drawRegion(Actor2.spiderImage, 0, 0, 41, 22, 0, x, y - 22, 33);
            return;
        } else if (type == 25) {
            g.drawRegion(Actor2.maImage, 0, 0, 35, 32, 0, x, y, 33);
            return;
        } else if (type == 26) {
            g.drawRegion(Actor2.ma2Image, 0, 0, 35, 32, 0, x, y, 33);
            return;
        } else if (spG != null) {
            spG.draw(g, mirror, frame, x, y);
            return;
        } else {
            Image img = Actor2.sprites[type];
            g.drawRegion(img, 0, frame * size, img.getWidth(), size, mirror, x, y, 33);
            return;
        }
    }

    /**
     * Thickens a line by drawing 2 * width + 1 parallel copies shifted across its direction. Each
     * shift is (dy * k / steps, -dx * k / steps), with steps the larger of |dx| and |dy|, so a
     * horizontal line with dx 10, dy 0 and width 1 gets copies at y - 1, y and y + 1. A width
     * below 1 counts as 1.
     */
    private void drawWideLine(Graphics g, int startX, int startY, int endX, int endY, int width) {
        if (width < 1) width = 1;
        int dx = endX - startX;
        int dy = endY - startY;
        int steps = Math.max(Math.abs(dx), Math.abs(dy));
        int k;

//        长为0
        if (steps == 0) {
            // A zero-length line becomes a filled square 2 * width + 1 pixels on a side, which
            // also keeps the division by steps below from seeing zero.
            k = width * 2 + 1;
            g.fillRect(startX - width, startY - width, k, k);
            return;
        }

        for (k = -width; k <= width; ++k) {
            int offX = dy * k / steps;
            int offY = -dx * k / steps;
            g.drawLine(startX + offX, startY + offY, offX + endX, offY + endY);
        }

    }

    /**
     * aiEnabled selects the extended message. The charge and release counts sent are kept in
     * lastChargeTicks and lastReleaseTicks.
     */
    private void sendShot(byte type, byte speed) {
        if (GameScreen.aiEnabled) {
            ChatManager.getInstance().sendExtended(type, (short) this.posX, (short) this.posY, (short) this.angle, this.chargeTicks, this.releaseTicks, speed);
        } else {
            ChatManager.getInstance().send(type, (short) this.posX, (short) this.posY, (short) this.angle, this.chargeTicks, this.releaseTicks, speed);
        }

        this.lastChargeTicks = this.chargeTicks;
        this.lastReleaseTicks = this.releaseTicks;
    }

    /**
     * 绘制弹道
     *
     * @param vx 射击向量 x
     * @param vy 射击向量 y
     * @param accX    x 方向加速度（百分之一）
     * @param accY    y 方向加速度（百分之一）
     */
    private void drawTrajectory(Graphics graphics, int type, int startX, int startY, int vx, int vy, int accX, int accY, int gravity, int color) {
        graphics.setColor(color);

        // flip records whether the launch is leftward or straight up; only type 7 uses it, to bend
        // the horizontal speed back.
        boolean flip = vx <= 0;
        int x = startX;
        int y = startY;
        byte phase = -1;
        // speed counts the steps drawn, starting at 1.
        int speed = 1;
        int accYCnt = 0;
        int gravityCnt = 0;
        int accXCnt = 0;

        while (true) {
            short limit = Actor2.maxTrail;
            // A negative maxTrail removes the cap. Otherwise drawing stops once the step count
            // reaches it, so maxTrail 255 draws at most 254 segments.
            if (limit >= 0 && speed >= limit) {
                return;
            }
            int nextX = x + vx;
            int nextY = y + vy;
            this.drawWideLine(graphics, x, y, nextX, nextY, 1);

            // Type 6 and 8 arcs number their steps: each step from 2 to 31 whose count divides by
            // trailStep is labelled with count - 1 just below its point, with the markTurn label
            // in a second color, and the path color is then restored. With trailStep 5 the labels
            // read 4, 9, 14 and so on.
            if ((type == 6 || type == 8) && speed > 1 && speed <= 31 && speed % Actor2.trailStep == 0) {
                int mark = speed - 1;
                graphics.setColor(mark == Actor2.markTurn ? 5592343 : 16711680);
                graphics.drawString(String.valueOf(mark), x, y + 5, 65);
                graphics.setColor(color);
            }

            // Accelerations are in hundredths of a pixel per step. The counters collect them and
            // only whole pixels move into the velocity, keeping the signed remainder. With accX 35
            // the counter reaches 105 on the third step, vx grows by 1 and 5 stays behind.
            accXCnt += accX;
            accYCnt += accY;
            gravityCnt += gravity;

            if (Math.abs(accXCnt) >= 100) {
                vx += accXCnt / 100;
                accXCnt %= 100;
            }

            if (Math.abs(accYCnt) >= 100) {
                vy += accYCnt / 100;
                accYCnt %= 100;
            }

            // gravity bends the vertical velocity the same way accY does. A positive gravity pulls the arc
            // down the screen and a negative gravity lifts it; gravity 80 adds 4 pixels over every 5 steps.
            if (Math.abs(gravityCnt) >= 100) {
                vy += gravityCnt / 100;
                gravityCnt %= 100;
            }

            // && binds tighter than ||, so the arc ends when it is descending past the bottom of
            // the view, or when it strays more than 100 pixels outside the map on either side
            // regardless of direction.
            if (vy > 0 && nextY > GameState.cameraY + GameCanvas.screenHeight || nextX < -100 || nextX > MapObjectManager.mapWidth + 100) {
                break;
            }

            if (type == 6) {
                if (speed == Actor2.markTurn) {
                    // At markTurn a type 6 arc starts a second arc 8 pixels below that point, from
                    // rest, with half the wind and gravity 30. It is drawn as type 0, so it cannot
                    // branch again, and the main arc carries on.
                    this.drawTrajectory(graphics, 0, nextX, nextY + 8, 0, 0, accX / 2, accY / 2, 30, 16776960);
                }
                // The nested call changed the color, so it is set back for this arc.
                graphics.setColor(color);
            } else if (type == 7) {
                // Type 7 bends back after its top. phase stays -1 until vy turns positive, the
                // next step moves vx by 1 against the launch direction, and every later step moves
                // it by 2. Ignoring wind, a launch vx of 10 gives 9, 7, 5, 3, 1 and then reverses.
                if (phase == 0) {
                    if (flip) {
                        ++vx;
                    } else {
                        --vx;
                    }
                    ++phase;
                } else if (phase > 0) {
                    vx += flip ? 2 : -2;
                } else if (vy > 0) {
                    ++phase;
                }
            } else if (type == 8) {
                if (speed == Actor2.markTurn) {
                    // At markTurn a type 8 arc splits into three arcs 15 degrees apart around a
                    // direction derived from the unit-to-point angle. That direction is mirrored
                    // to 180 minus itself when the aim is below 90, and the arcs launch at half
                    // speed because of the shift by 11; the main arc ends there.
                    int angleVal = this.angle + GameUtil.normalizeAngle(GameUtil.atan2(this.posX - x, this.posY - y));
                    if (this.angle < 90) {
                        angleVal = 180 - angleVal;
                    }
                    angleVal -= 15;

                    for (int count = 0; count < 3; ++count) {
                        this.drawTrajectory(graphics, 0, (GameUtil.cos(angleVal) * 20 >> 10) + x, y - 12 - (GameUtil.sin(angleVal) * 20 >> 10),
                                Actor2.aimLength * GameUtil.cos(angleVal) >> 11, -(Actor2.aimLength * GameUtil.sin(angleVal) >> 11),
                                accX, accY, gravity, 16776960);
                        angleVal += 15;
                    }
                    return;
                }
            } else if (type == 9 && phase < 0 && vy > 0) {
                int angleVal = GameUtil.atan2(nextX - startX, nextY - startY);
                int length = aimLength + 5;
                vx = GameUtil.cos(angleVal) * length >> 10;
                vy = -(length * GameUtil.sin(angleVal) >> 10);
                if (vx != 0) {
                    int doublings = 0;
                    while (Math.abs(vx) < 15) {
                        if (doublings >= 3) {
                            break;
                        }
                        doublings++;
                        vx += vx;
                        vy += vy;
                    }
                }

                graphics.setColor(-65536);
                accYCnt = 0;
                accX = 0;
                accY = 0;
                gravity = 0;
                phase = 0;
                gravityCnt = 0;
                accXCnt = 0;
            }

            ++speed;
            x = nextX;
            y = nextY;
        }

    }

    /**
     * 加载所有需要的图片资源
     */
    public static void loadSprites(byte[] data) {
        // Fills sprites from the archive for types 0 to 15, 18 and 21, with slots 13 and 15
        // reusing the bug gun and arm images; no other slot is assigned here. It must run before
        // units are built or drawn, since the constructor and drawItem index sprites by type.
        ResourceArchive archive = new ResourceArchive(data);
        // Takes whatever GameScreen.flagIcon holds at the time of this call.
        markerImage = GameScreen.flagIcon;
        //黄人
        sprites[0] = archive.getImage("yellowP.png");
        //小女生
        sprites[1] = archive.getImage("cuteGirl.png");
        sprites[2] = archive.getImage("greenP.png");
        sprites[3] = archive.getImage("conKhiP.png");
        //火箭
        sprites[4] = archive.getImage("rocketer.png");
        sprites[5] = archive.getImage("robot.png");
        sprites[6] = archive.getImage("ga.png");
        sprites[7] = archive.getImage("tazz.png");
        sprites[8] = archive.getImage("apache.png");
        sprites[9] = archive.getImage("cowg.png");
        sprites[10] = archive.getImage("magenta.png");
        sprites[11] = archive.getImage("bosssmall.png");
        sprites[12] = archive.getImage("bossbig.png");
        bugGunImage = archive.getImage("bug_gun.png");
        bugBodyImage = archive.getImage("bug_body.png");
        bugLegImage = archive.getImage("bug_leg.png");
        //火焰
        fireImage = archive.getImage("fire.png");
        //胳膊
        armImage = archive.getImage("arm.png");
        //腿
        legImage = archive.getImage("leg.png");
        //身体
        bodyImage = archive.getImage("body.png");
        //受伤的身体
        bodyInjuredImage = archive.getImage("body_injured.png");
        sprites[14] = archive.getImage("bossrobot.png");
        ufoImage = archive.getImage("UFO.png");
        ufoFireImage = archive.getImage("UFOFire.png");
        khicauImage = archive.getImage("khicau.png");
        gunImage = archive.getImage("gun.png");
        bombImage = archive.getImage("bomb.png");
        //风扇1
        fan1Image = archive.getImage("fan1.png");
        //风扇2
        fan2Image = archive.getImage("fan2.png");
        //大枪
        bigGunImage = archive.getImage("gunbig.png");
        maImage = archive.getImage("ma.png");
        ma2Image = archive.getImage("ma2.png");
        backFanImage = archive.getImage("back_fan.png");
        frontFanImage = archive.getImage("front_fan.png");
        injuredImage = archive.getImage("injured.png");
        spiderImage = archive.getImage("spider.png");
        sprites[18] = archive.getImage("mainGun.png");
        sprites[21] = archive.getImage("eye.png");
        sprites[13] = bugGunImage;
        sprites[15] = armImage;
    }

    /**
     * Drops the unit until the pixel at its feet is blocked, which counts as ground. Each call
     * fallSpeed grows by fallAccel and the unit probes that many pixels plus one, moving down a
     * pixel for each free probe, so fallSpeed 3 checks up to four rows. On ground it clears
     * stopped, turns a pending landing into landed and records the ground position. Past mapHeight
     * + 200 the unit counts as landed off the map instead.
     */
    private void checkLanding() {
        // While falling or pushing, types 25 and 26 stop at once, and a dead one also spawns
        // effect 1 and is hidden; other types stop unless dead, and a dead unit drops normally.
        if (this.falling || this.pushing) {
            if (this.type == 25 || this.type == 26) {
                this.stopped = false;
                this.pendingLand = false;

                if (this.mode == 5) {
                    new Effect(this.posX, this.posY, (byte) 1);
                    this.visible = false;
                }
                return;
            }
            if (this.mode != 5) {
                this.stopped = false;
                this.pendingLand = false;
                return;
            }
        }

        if (this.posY <= MapObjectManager.mapHeight + 200) {
            this.fallSpeed += this.fallAccel;
            int stepCount = Math.abs(this.fallSpeed);
            if (stepCount < 1) {
                stepCount = 1;
            }

            for (int i = 0; i <= stepCount; i++) {
                if (MapObjectManager.isBlocked(this.posX, this.posY)) {
                    this.fallSpeed = 0;
                    this.stopped = false;
                    // pendingLand is set by walk or by a slide that has been let go; ground
                    // reached after it marks the unit landed.
                    if (this.pendingLand) {
                        this.landed = true;
                        this.pendingLand = false;
                        if (Entities.getCurrent().type == 15) {
                            this.hurt = true;
                        }
                    }

                    this.wantY = this.posY;
                    if (this.mode != 1) {
                        this.saveGroundPos(this.posX, this.wantY);
                    }

                    // After a fall, the new spot is reported only for the current unit, when it is
                    // not walking, no effect is running, canWalk is set and item 23 is in use.
                    if (this.team == GameScreen.currentUnit && this.mode != 1 && !EffectManager.active && this.canWalk && this.actionId == 23) {
                        Entities.sendMove(this.team, (short) this.posX, (short) this.posY);
                    }

                    return;
                }
                ++this.posY;
            }
        } else {
            // Off the bottom of the map the landing is reported at most once (see ledgeHit), and a
            // set aiEnabled is reported with status 1 and switched off.
            redrawFlag = false;
            if (this.pendingLand) {
                this.landed = true;
                this.pendingLand = false;
                if (this.mode != 5 && GameScreen.currentUnit == this.team && !this.ledgeHit) {
                    ChatManager.getInstance().sendLanding((short) this.posX, (short) this.posY);
                    this.ledgeHit = true;
                }

                this.stopped = false;
                if (GameScreen.aiEnabled) {
                    ChatManager.getInstance().sendStatus((byte) 1);
                    GameScreen.aiEnabled = false;
                }
            }

            this.wantY = this.posY;
            if (this.mode != 1) {
                this.saveGroundPos(this.posX, this.wantY);
            }
        }

        // signaled is set only when trySpawnEffect succeeds, so a failed attempt is tried again on
        // the next call.
        if (MapObjectManager.hasLiquid && !this.signaled && MapObjectManager.trySpawnEffect(this.posX, this.posY, (byte) 2)) {
            this.signaled = true;
        }

    }

    /**
     * Sends the shot: the type's own weapon from Bullet.mapType, or the item's weapon when
     * actionId names a shooting item. weaponId keeps the type's own weapon even when an item
     * replaces the one sent. Item 2 doubles powerShift to 2 and sends that as the speed; every
     * other shot sends 1.
     */
    private void fireWeapon() {
        this.aimLocked = false;
        byte shift = 1;
        redrawFlag = true;
        this.ready = true;
        this.powerShift = 1;
        shotPending = true;
        byte weapon = Bullet.mapType(this.type);
        this.weaponId = weapon;
        switch (this.actionId) {
            case 1: {
                weapon = 5;
                break;
            }
            case 2: {
                this.powerShift <<= 1;
                shift = this.powerShift;
                break;
            }
            case 6: {
                weapon = 6;
                break;
            }
            case 7: {
                weapon = 7;
                break;
            }
            case 8: {
                weapon = 4;
                break;
            }
            case 9: {
                weapon = 8;
                break;
            }
            case 11: {
                weapon = 16;
                break;
            }
            case 16: {
                weapon = 14;
                break;
            }
            case 17: {
                weapon = 13;
                break;
            }
            case 29: {
                weapon = 55;
                break;
            }
            case 18: {
                weapon = 22;
                break;
            }
            case 21: {
                weapon = 23;
                break;
            }
            case 20: {
                weapon = 25;
                break;
            }
            case 28: {
                weapon = 54;
                break;
            }
            case 19: {
                weapon = 26;
                break;
            }
            case 26: {
                weapon = 52;
                break;
            }
            case 31: {
                weapon = 57;
                break;
            }
            case 24: {
                weapon = 50;
                break;
            }
            case 22: {
                weapon = 28;
                break;
            }
            case 25: {
                weapon = 51;
                break;
            }
            case 27: {
                weapon = 53;
                break;
            }
            case 30: {
                weapon = 56;
                break;
            }
            case 23: {
                weapon = 30;
                break;
            }
        }
        this.sendShot(weapon, shift);
    }

    /**
     * Marks the unit dead (mode 5, hp 0, death frame 7) and wakes a thread waiting on Sync.lock. A
     * falling unit of type 17 or 21 returns before the wake-up. Any other falling unit is first
     * set stopped, so update keeps running checkLanding on its body.
     */
    private void finishTurn() {
        this.mode = 5;
        this.hp = 0L;
        this.frame = 7;
        if (this.jumped) {
            this.jumped = false;
        }
        if (this.hitFlag) {
            this.hitFlag = false;
        }
        if (this.falling) {
            if (this.type == 21 || this.type == 17) {
                return;
            }
            if (!this.stopped) {
                this.stopped = true;
            }
        }
        synchronized (Sync.lock) {
            Sync.lock.notify();
        }
    }

    /**
     * The server's end of the unit (100), as when its player leaves the battle: no hp left and
     * the hit pose, after which update ends the turn on the game thread, waking the message thread
     * that waits on Sync.lock.
     */
    final void die() {
        this.hp = 0L;
        this.enterHitState(this.side);
    }

    /**
     * Increases angle by the amount powerMeter.advance reports for the current time and
     * TerrainMidlet.angleSpeed, then clamps it and updates the facing frame. Does nothing while
     * walking (mode 1).
     */
    private void raisePower() {
        if (this.mode == 1) {
            return;
        }
        this.angle += this.powerMeter.advance(System.currentTimeMillis(), TerrainMidlet.angleSpeed);
        this.clampAngleByState();
        this.updateDirection();
    }

    /**
     * Mirror of raisePower: lowers angle by the same timed amount, then clamps it and picks the
     * facing frame again.
     */
    private void lowerPower() {
        if (this.mode == 1) {
            return;
        }
        this.angle -= this.powerMeter.advance(System.currentTimeMillis(), TerrainMidlet.angleSpeed);
        this.clampAngleByState();
        this.updateDirection();
    }

    /**
     * Writes the five display settings in the order the static block reads them, so any change to
     * one side's order or contents needs the same change on the other; any exception is swallowed.
     */
    public static void saveSettings() {
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(outStream);
            out.writeBoolean(Actor2.showHp);
            out.writeBoolean(Actor2.showAim);
            out.writeBoolean(Actor2.saveFlag);
            out.writeShort(Actor2.maxTrail);
            out.writeShort(Actor2.trailStep);
            out.flush();
            GameUtil.saveBytes(outStream.toByteArray(), "V9Data");
            out.close();
            outStream.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Turns held keys into actions for the unit being played. It acts only while turnDone is
     * clear, GameCanvas.inputSystem is null, the unit is not dead, and either the unit is human
     * with aimLocked set or aiEnabled is set. Keys 2 and 8 turn the aim, 4 and 6 step left and
     * right, and 5 charges and fires; the last block ends a walk when its key is let go.
     */
    public final void handleInput() {
        if (Actor2.turnDone || GameCanvas.inputSystem != null || !(!this.isAi && this.aimLocked || GameScreen.aiEnabled) || this.mode == 5) {
            return;
        }
        if (!GameCanvas.isTouch) {
            // Key 2 raises the aim toward vertical on both sides because side 0 angles are
            // mirrored: on side 2 it raises 45 toward 89, and on side 0 it lowers 135 toward 91.
            // Key 8 does the opposite.
            if (GameCanvas.keysHeld[2] && !this.stopped) {
                if (this.side == 2) {
                    this.raisePower();
                } else {
                    this.lowerPower();
                }
            } else if (!GameCanvas.keysHeld[8]) {
                this.powerMeter.reset();
            }
        } else if (!GameCanvas.keysHeld[8]) {
            this.powerMeter.reset();
        }
        if (!GameCanvas.isTouch) {
            if (GameCanvas.keysHeld[8] && !this.stopped) {
                if (this.side == 0) {
                    this.raisePower();
                } else {
                    this.lowerPower();
                }
            } else if (!GameCanvas.keysHeld[2]) {
                this.powerMeter.reset();
            }
        } else if (!GameCanvas.keysHeld[2]) {
            this.powerMeter.reset();
        }
        if (!GameCanvas.isTouch) {
            // On a keypad a step needs the other movement key and the fire key up; on touch the
            // key is cleared, so each tap moves one step.
            if (GameCanvas.keysHeld[4] && !this.stopped && !GameCanvas.keysHeld[6] && !GameCanvas.keysHeld[5]) {
                GdxBatch.move(this, false);
            }
        } else if (GameCanvas.keysHeld[4] && !this.stopped) {
            GameCanvas.keysHeld[4] = false;
            GdxBatch.move(this, false);
        }
        if (!GameCanvas.isTouch) {
            if (GameCanvas.keysHeld[6] && !this.stopped && !GameCanvas.keysHeld[4] && !GameCanvas.keysHeld[5]) {
                GdxBatch.move(this, true);
            }
        } else if (GameCanvas.keysHeld[6] && !this.stopped) {
            GameCanvas.keysHeld[6] = false;
            GdxBatch.move(this, true);
        }
        if (GameCanvas.keysHeld[5] && !this.stopped && !GameCanvas.keysHeld[4] && !GameCanvas.keysHeld[6]) {
            // A set SetRollCountAction.initialized flag consumes this press: the flag and key are
            // cleared and the unit is set stopped.
            if (SetRollCountAction.initialized == 1) {
                SetRollCountAction.initialized = 0;
                if (!this.stopped) {
                    this.stopped = true;
                }
                GameCanvas.keysHeld[5] = false;
                return;
            }
            GameCanvas.inputKey[12] = false;
            GameCanvas.inputKey[13] = false;

            // The first two held ticks only raise chargeTicks to 2, and the third enters mode 3
            // and fixes aimSet. Without aimSet, holding until chargeTicks reaches aimLength fires
            // by itself and ends the turn (28 more ticks with aimLength 30), while letting go
            // earlier fires from the release branch. With aimSet, a full charge only sets aiming,
            // and a later press counts releaseTicks.
            if (this.mode != 3 && this.chargeTicks > 1) {
                this.mode = 3;
                this.weaponId = Bullet.mapType(this.type);

                // aimSet is on for a flame weapon with no item in use, or for a flame weapon with
                // an item whose itemShot is set; otherwise it is off.
                if (Bullet.isFlameType(this.weaponId) && !this.ai) {
                    this.aimSet = true;
                } else if (this.itemShot) {
                    this.aimSet = Bullet.isFlameType(this.weaponId);
                } else {
                    this.aimSet = false;
                }

                GameScreen.hud.stop();
            } else if (!this.aimSet) {
                ++this.chargeTicks;
                if (this.chargeTicks >= Actor2.aimLength) {
                    this.fireWeapon();
                    if (Bullet.isFlameType(this.weaponId)) {
                        this.aimSet = true;
                    }
                    BaseScreen.clearInput();
                    Actor2.turnDone = true;
                }
            } else if (!this.aiming) {
                ++this.chargeTicks;
                if (this.chargeTicks >= Actor2.aimLength) {
                    this.aiming = true;
                }
            } else {
                // Second stage: releaseTicks reaching markTurn fires by itself and ends the turn.
                ++this.releaseTicks;
                if (this.releaseTicks >= Actor2.markTurn) {
                    this.fireWeapon();
                    this.aiming = false;
                    BaseScreen.clearInput();
                    Actor2.turnDone = true;
                }
            }
        } else if (!this.aimSet) {
            // Key up without aimSet: a charge that reached mode 3 fires now in mode 2, and a short
            // tap only resets chargeTicks.
            if (this.chargeTicks <= 1 || this.mode != 3) {
                this.chargeTicks = 0;
            } else {
                this.mode = 2;
                this.fireWeapon();
                BaseScreen.clearInput();
            }
        } else if (this.mode != 3) {
            this.chargeTicks = 0;
            this.releaseTicks = 0;
        } else if (!this.aiming) {
            this.aiming = true;
        } else if (this.releaseTicks > 1) {
            this.mode = 2;
            this.fireWeapon();
            this.aiming = false;
            BaseScreen.clearInput();
        }
        // A walk ends when the key for the unit's current side is let go (4 for side 0, 6 for side
        // 2), and the new x is sent only when it differs from snapX.
        if (this.mode == 1) {
            if (!GameCanvas.keysHeld[4] && this.side == 0 || !GameCanvas.keysHeld[6] && this.side == 2) {
                this.mode = 0;
                this.updateDirection();
                if (this.snapX != this.posX) {
                    ChatManager.getInstance().sendMove((short) this.posX, (short) this.posY);
                }
                this.snapX = (short) this.posX;
            }
        }
    }

    /**
     * Starts a rising bonus label: amount 5 reads +5 and -3 reads -3, each after a space. render
     * lifts it one pixel per frame from 35 and hides it after 200.
     */
    public final void showScoreGain(int amount) {
        this.bonusShown = true;
        this.bonusTimer = 35;
        this.bonusText = ((amount >= 0) ? new StringBuilder(" +") : new StringBuilder(" ")).append(amount).toString();
        GameScreen.unitActions.addAt(this.posX, this.posY);
        GameScreen.notifyRedraw();
    }

    /**
     * Throws four particles from 12 pixels above the feet, two with random horizontal values and
     * two with those values negated, with vertical values drawn from -8..-5 and -8..-4, then
     * restarts GameCanvas's sync count.
     */
    public final void spawnSparks() {
        GameScreen.particles.addSpecialEffect(this.posX, this.posY - 12, GameUtil.randomInt(4), GameUtil.randomRange(-8, -5), (byte) 20);
        GameScreen.particles.addSpecialEffect(this.posX, this.posY - 12, GameUtil.randomInt(3), GameUtil.randomRange(-8, -4), (byte) 20);
        GameScreen.particles.addSpecialEffect(this.posX, this.posY - 12, -GameUtil.randomInt(4), GameUtil.randomRange(-8, -5), (byte) 20);
        GameScreen.particles.addSpecialEffect(this.posX, this.posY - 12, -GameUtil.randomInt(3), GameUtil.randomRange(-8, -4), (byte) 20);
        GameCanvas.syncCounter = 0;
        GameCanvas.syncPending = true;
    }

    /**
     * Starts the hit pose for 25 updates, facing hitSeq, after which update either ends the unit
     * (hp 0) or stands it up again. A unit already hit or dead is left alone.
     */
    public final void enterHitState(final int hitSeq) {
        if (mode == 8 || mode == 5) {
            return;
        }
        mode = 8;
        stateTicks = 0;
        frame = 6;
        this.hitSeq = hitSeq;
        sortPending = true;
    }

    /**
     * Turns the unit to this angle, as another player aimed it.
     */
    public final void setAngle(byte angle) {
        // The parameter is a byte, so only -128 to 127 can arrive; updateDirection then derives
        // side and frame again, so 120 gives side 0, frame 2.
        this.angle = angle;
        this.updateDirection();
    }

    /**
     * Switches status effect id on or off; off with id -1 clears them all. The message's third
     * value is not kept.
     */
    public final void setEffect(byte id, boolean on, int value) {
        if (on) {
            this.effects |= 1 << id;
        } else if (id < 0) {
            this.effects = 0;
        } else {
            this.effects &= ~(1 << id);
        }
    }

    /**
     * Puts the aim marker length pixels out along the angle.
     */
    public final void updateAim(int length) {
        this.aimDx = length * GameUtil.cos(this.angle) >> 10;
        this.aimDy = length * GameUtil.sin(this.angle) >> 10;
    }

    /**
     * Angles above 90 and below 255 give side 0, and all others side 2. The frame bands mirror
     * each other around 90, so 135 and 45 both give frame 2, and -91 counts as side 2 with frame
     * 0.
     */
    public final void updateDirection() {
        if (this.angle < 255 && this.angle > 90) {
            this.side = 0;
            if (this.angle > 195) {
                this.frame = 0;
                return;
            }
            if (this.angle > 165) {
                this.frame = 1;
                return;
            }
            if (this.angle > 115) {
                this.frame = 2;
                return;
            }
            this.frame = 3;
        } else {
            this.side = 2;
            if (this.angle > 65) {
                this.frame = 3;
                return;
            }
            if (this.angle > 15) {
                this.frame = 2;
                return;
            }
            if (this.angle > -15) {
                this.frame = 1;
                return;
            }
            this.frame = 0;
        }
    }

    /**
     * Starts the finish loop, in which update alternates frames 8 and 9 every five updates.
     */
    public final void setFinished() {
        this.frame = 8;
        this.mode = 7;
    }

    /**
     * Advances the unit one tick. The order matters: mode timers run before the aim marker is
     * refreshed, and a pending slide sets stopped before the landing check reads it in the same
     * tick.
     */
    public void update() {
        // A freeze just put on the unit shows its sign once; the sign ending wakes the message
        // thread that waits for it.
        if (this.frozenShown) {
            this.frozenShown = false;
            new Effect(this.posX, this.posY - 12, (byte) 5, this.team, (byte) -1);
        }
        if (Entities.current == GameScreen.currentUnit) {
            // hpNow climbs by 2 per update toward hpTarget while Entities.current is
            // GameScreen.currentUnit, and is clamped so it never exceeds hpTarget.
            if (this.hpNow < this.hpTarget) {
                this.hpNow += 2;
            }
            if (this.hpNow > this.hpTarget) {
                this.hpNow = this.hpTarget;
            }
        }
        switch (this.mode) {
            case 7: {
                // stateTicks exceeding 4 means one frame change every five updates: 8, 9, 8 and so
                // on.
                if (++this.stateTicks > 4) {
                    if (++this.frame == 10) {
                        this.frame = 8;
                    }
                    this.stateTicks = 0;
                    break;
                }
                break;
            }
            case 5: {
                if (this.type != 23 && this.type != 24
                        && this.type != 25 && this.type != 26) {
                    // A dead unit emits effect 5 once every 101 updates: dmgTimer counts 100 down
                    // to 0, emits on 0 and starts again at 100.
                    int blinkVal = this.dmgTimer;
                    if (blinkVal <= 0) {
                        GameScreen.particles.addEffect(this.posX, this.posY - 8, (byte) 5);
                        blinkVal = 100;
                    } else {
                        blinkVal--;
                    }
                    this.dmgTimer = blinkVal;
                }
                break;
            }
            case 8: {
                // The hit pose lasts 25 updates; then a unit without hp ends, and any other stands
                // again with its frame taken from the angle.
                if (++this.stateTicks <= 25) break;
                if (this.hp <= 0L) {
                    this.finishTurn();
                    break;
                }
                this.mode = 0;
                this.updateDirection();
                this.stateTicks = 0;
                break;
            }
        }
        // Recomputed every update from aimLength, so a value set by updateAim lasts only until the
        // next update.
        this.aimDx = Actor2.aimLength * GameUtil.cos(this.angle) >> 10;
        this.aimDy = Actor2.aimLength * GameUtil.sin(this.angle) >> 10;

        // AI units take one step per update toward wantX, and only while stopped is set and they
        // are neither falling nor moving; once level with it they snap to wantY.
        if (this.isAi && !this.falling && !this.moving && !this.stopped) {
            if (this.wantX < this.posX) {
                this.walk(false);
            } else if (this.wantX > this.posX) {
                this.walk(true);
            }
            if (this.wantX == this.posX && this.wantY != this.posY && this.mode == 0) {
                this.posY = this.wantY;
            }
        }
        // A slide request waits until no effect runs, then becomes a landing check: stopped makes
        // the next lines call checkLanding, and pendingLand lets that call mark the unit landed.
        if (this.pendingSlide && !EffectManager.active) {
            if (!this.stopped) {
                this.stopped = true;
            }
            this.pendingSlide = false;
            this.pendingLand = true;
        }
        if (this.stopped) {
            this.checkLanding();
        }
        // Without an item only the flat limit is enforced here, 180 minus the limit on side 0 and
        // the limit itself on side 2; the 91 and 89 bounds come from clampAngle.
        if (!this.ai) {
            byte unitType = this.type;
            if (unitType <= 9) {
                if (unitType != 15 && unitType != 17) {
                    if (this.side == 0) {
                        if (this.angle > 180 - Actor2.angleLimits[unitType]) {
                            this.angle = 180 - Actor2.angleLimits[unitType];
                        }
                    }
                    if (this.side == 2) {
                        if (this.angle < Actor2.angleLimits[unitType]) {
                            this.angle = Actor2.angleLimits[unitType];
                        }
                    }
                }
            }
        }

        // Flashing lasts 20 updates and throws effect 10 at a random point near the unit on even
        // game ticks.
        if (this.flashing) {
            if (++this.flashTick == 20) {
                this.flashTick = 0;
                this.flashing = false;
                GameCanvas.syncPending = true;
            }

            if (GameCanvas.gameTick % 2 == 0) {
                new Effect(GameUtil.randomRange(this.posX - 10, this.posX + 10), GameUtil.randomRange(this.posY - 20, this.posY + 2), (byte) 10);
            }
        }

        // A walk back to savedX, savedY that arrives wakes the thread on Sync.lock; after 200
        // updates without arriving the unit is put there directly and the thread is woken anyway.
        if (this.mode == 1 && this.posX == this.savedX && this.posY == this.savedY && this.returning) {
            this.returning = false;
            synchronized (Sync.lock) {
                Sync.lock.notify();
            }
        }

        if (this.returning && ++this.waitCounter == 200) {
            this.posX = this.savedX;
            this.posY = this.savedY;
            this.waitCounter = 0;
            this.returning = false;
            synchronized (Sync.lock) {
                Sync.lock.notify();
            }
        }
    }

    /**
     * Starts a slide tied to Entities.actors[slideCol]. updateSlide runs it and ends it at the
     * position recorded here.
     */
    public final void startSlide(final byte slideCol) {
        this.pushing = true;
        this.slideCol = slideCol;
        this.fallingDown = true;
        this.spawnX = this.posX;
        this.spawnY = this.posY;
    }

    /**
     * Replays a shot reported for this unit. It moves the unit to (x, y), stores the wind, faces
     * it toward the first path point unless bulletType is 36, sets weaponId and angle, hands the
     * paths to GameScreen.commandQueue and enters mode 4. Unless bulletType is 36, pathXs must
     * hold at least one point. Bullet types 35, 43, 44 and 47 add their own setup.
     */
    public final void restoreState(final byte type, final byte weaponId, final short x, final short y, final byte bulletType,
            final short[][] pathXs, final short[][] pathYs, final byte option, final byte extra, final short angle,
            final short[][] extraXs, final short[][] extraYs, final int windX, final int windY) {
        this.ready = true;
        redrawFlag = true;
        this.arrived = false;
        if (Entities.isMyTurn() && this.team == GameScreen.currentUnit) {
            this.aimLocked = false;
        }
        this.snapX = x;
        this.wantX = x;
        this.posX = x;
        this.wantY = y;
        this.posY = y;
        Actor2.windX = windX;
        Actor2.windY = windY;
        int pathCount = pathXs.length;
        this.saveGroundPos(x, y);
        if (bulletType != 36) {
            // A path whose first x lies right of x gives side 2; otherwise, ties included, side 0.
            if (pathXs[0][0] > x) {
                this.side = 2;
            } else {
                this.side = 0;
            }
        }
        this.weaponId = bulletType;
        this.angle = angle;
        this.updateDirection();
        GameScreen.commandQueue.configure(type, weaponId, bulletType, pathXs, pathYs, option, extra, extraXs, extraYs, this.heightOffset);
        this.mode = 4;
        if (bulletType == 35) {
            this.specialShot = true;
        }
        if (bulletType == 43) {
            this.trailXs = pathXs;
            this.trailYs = pathYs;
            // Type 43 keeps the paths and starts Entities' sequence 100 pixels past the right map
            // edge, at the path's first y.
            Entities.beginSequence(weaponId, (short) (MapObjectManager.mapWidth + 100), pathYs[0][0]);
        }
        if (bulletType == 44) {
            // Type 44 hands Mob the last x of the first path.
            Mob.shotTargetX = pathXs[0][pathXs[0].length - 1];
        }
        if (bulletType == 47) {
            try {
                // Type 47 reads trailXs and trailYs, which only a type 43 replay stores; any
                // exception, such as those arrays being unset or too short, leaves direction
                // unchanged.
                int zone = Geometry.zoneOf(this.posX, this.posY, this.trailXs[2][3], this.trailYs[2][3]);
                if (zone == 0) {
                    this.direction = 0;
                } else if (zone == 1) {
                    this.direction = 1;
                } else if (zone == 2) {
                    this.direction = 2;
                } else if (zone == 3) {
                    this.direction = 3;
                }
            } catch (Exception ex) {
            }
        }
    }

    public final void setExpiry(final int timeLimit) {
        this.expSet = true;
        this.timeLimit = timeLimit;
    }

    /**
     * Starts a flight for flyToTarget: it remembers the start and faces the target, giving
     * direction 1 and side 2 when the target lies to the right, and 0 and 0 otherwise.
     */
    public final void setTarget(final int targetX, final int targetY) {
        this.flying = true;
        this.targetX = targetX;
        this.targetY = targetY;
        this.startX = this.posX;
        this.startY = this.posY;
        if (targetX > this.startX) {
            this.direction = 1;
            this.side = 2;
        } else {
            this.direction = 0;
            this.side = 0;
        }
    }

    /**
     * With apply false this is the local request to use item itemId: it is sent only while ai is
     * clear, ai is then set, and the history slot is marked -1 except in lobby mode 7. With apply
     * true the item takes effect: its signs appear, itemShot and pose flags are set, actionId is
     * stored, mode returns to 0, both charge counts are cleared, and the current unit's shop count
     * drops by one. Item 100 shows effect 38 instead of its own sign and is not taken from the
     * shop.
     */
    public final void performAction(final int itemId, final boolean apply, final int slot) {
        if (!apply) {
            if (!this.ai) {
                ChatManager.getInstance().sendAction((byte) itemId);

                if (BattleLobby.mode != 7) {
                    this.history[slot] = -1;
                }
                this.ai = true;
            }
            return;
        }
        if (itemId != 100) {
            switch (itemId) {
                case 0:
                case 2:
                case 32:
                case 33: {
                    // itemShot is read by handleInput when it decides aimSet.
                    this.itemShot = true;
                    new Effect(this.posX, this.posY - 12, (byte) 5, this.team, (byte) itemId);
                    break;
                }
                case 1:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                case 16:
                case 17:
                case 18:
                case 19:
                case 21:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30: {
                    this.itemShot = false;
                    new Effect(this.posX, this.posY - 12, (byte) 5, this.team, (byte) itemId);
                    break;
                }
                case 3: {
                    this.itemShot = true;
                    this.hitFlag = true;
                    new Effect(this.posX, this.posY - 12, (byte) 5, this.team, (byte) itemId);
                    if (!this.jumped) {
                        new Effect(this.posX, this.posY, (byte) 4, this.team, (byte) itemId);
                    }
                    break;
                }
                case 4:
                case 34: {
                    this.itemShot = true;
                    // Setting jumped here also suppresses the generic effect 3 further down for
                    // these items.
                    this.jumped = true;
                    new Effect(this.posX, this.posY - 12, (byte) 5, this.team, (byte) itemId);
                    new Effect(this.posX, this.posY, (byte) 4, this.team, (byte) itemId);
                    break;
                }
                case 5:
                case 10: {
                    this.itemShot = true;
                    new Effect(this.posX, this.posY - 12, (byte) 5, this.team, (byte) itemId);
                    break;
                }
                case 20: {
                    if (this.side == 2) {
                        // Items 20, 22 and 23 also preset the angle, and clampAngleByState then
                        // holds it in their special range.
                        this.angle = 0;
                    }
                    if (this.side == 0) {
                        this.angle = 180;
                    }
                    this.itemShot = false;
                    new Effect(this.posX, this.posY - 12, (byte) 5, this.team, (byte) itemId);
                    break;
                }
                case 22: {
                    this.angle = 89;
                    this.itemShot = false;
                    new Effect(this.posX, this.posY - 12, (byte) 5, this.team, (byte) itemId);
                    break;
                }
                case 23: {
                    this.angle = -89;
                    this.itemShot = false;
                    new Effect(this.posX, this.posY - 12, (byte) 5, this.team, (byte) itemId);
                    break;
                }
                case 35: {
                    this.itemShot = true;
                    new Effect(this.posX, this.posY - 12, (byte) 5, this.team, (byte) itemId);
                    new Effect(this.posX, this.posY, (byte) 4, this.team, (byte) itemId);
                    break;
                }
                default:
                    break;
            }
        } else {
            new Effect(this.posX, this.posY - 12, (byte) 5, this.team, (byte) 38);
        }
        this.actionId = itemId;
        this.mode = 0;
        if (!this.jumped) {
            new Effect(this.posX, this.posY - 12, (byte) 3, this.team, (byte) itemId);
        }
        if (this.team == GameScreen.currentUnit && itemId != 100) {
            ShopScreen2.itemAt(itemId).value--;
        }
        this.chargeTicks = 0;
        this.releaseTicks = 0;
        if (this.actionId != 100 && this.aiming) {
            this.aiming = false;
        }
    }

    /**
     * Applies a new hp and shows the change as a floating label: 100 to 70 shows - 30, and an
     * equal or higher value shows + with the gain. Only a loss marks the action spot and asks for
     * a redraw, and hp of 0 or less ends the unit through finishTurn. hpBar is stored as given and
     * capped at 25 when drawn.
     */
    public final void updateScore(long hp, byte hpBar) {
        boolean lost = true;
        this.scoreShown = true;
        this.hpBar = hpBar;
        if (hp < this.hp) {
            this.floatText = "- " + (this.hp - hp);
            GameScreen.unitActions.addAt(this.posX, this.posY);
        } else {
            this.floatText = "+ " + (hp - this.hp);
            lost = false;
        }
        this.labelTimer = 25;
        this.hp = hp;
        if (hp <= 0L) {
            this.finishTurn();
        }
        if (lost) {
            GameScreen.notifyRedraw();
        }
    }

    /**
     * Draws the unit only while visible. Within 75 pixels of the view horizontally it draws the
     * body, hp bar, name, icon, floating labels and, on the local turn, the aim marker; farther
     * out an enemy gets a blinking dot at the nearest screen edge. The showIcon icon and the aim
     * preview come last in either case.
     */
    public void render(Graphics g) {
        if (!this.visible) return;
        int posX = this.posX;
        onScreen:
        {
            // posX is lowered by 75 inside the test, so the right-hand check amounts to posX <
            // cameraX + screenWidth + 75.
            if (posX > GameState.cameraX - 75 && (posX -= 75) < GameState.cameraX + GameCanvas.screenWidth) {
                // In lobby mode 7 a dead unit skips on-screen drawing and the edge marker but
                // still reaches the icon and preview at the end.
                if (BattleLobby.mode == 7 && (this.mode == 5 || this.hp == 0L)) {
                    break onScreen;
                }
                hidden:
                {
                    // invisible enemies are not drawn
                    if (GameScreen.statusText.equals("") && this.jumped) {
                        // While there is no status text, a jumped enemy (other team, other mirror)
                        // skips the body, bar and name, but its floating labels are still drawn.
                        if (this.team != GameScreen.currentUnit && this.mirror != Entities.actors[GameScreen.currentUnit].mirror) {
                            break hidden;
                        }
                    }
                    if (this.mode != 5 && this.type < 11 && this.hasHpBar) {
                        // The ring behind hasHpBar units steps through four 47-pixel rows, one
                        // step every two renders.
                        if (++this.walkTick == 2) {
                            this.walkTick = 0;
                            if (++this.walkFrame > 3) {
                                this.walkFrame = 0;
                            }
                        }
                        g.drawRegion(Actor2.defaultImage, 0, this.walkFrame * 47, 41, 47, 0, this.posX, this.posY, 33);
                    }
                    int facing = this.mode == 8 ? this.hitSeq : this.side;

                    if (this.type != 15 && this.type != 16 && this.type != 17 && this.type != 19 && this.type != 21 && this.type != 22 && this.type != 23 && this.type != 24) {
                        if (BattleLobby.mode != 7 || this.mode != 5 && this.hp != 0L) {
                            if (this.sprite != null) {
                                this.sprite.draw(g, facing, this.frame, this.posX, this.posY);
                            } else {
                                this.bodyPart.drawFrame(this.frame, this.posX, this.posY, facing, 33, g);
                            }
                            if (this.bannerImage != null && this.showIcon) {
                                g.drawImage(this.bannerImage, this.posX - (((this.mirror ? Fonts.fontLeft : Fonts.fontRight).stringWidth(this.nameText) >> 1) + 5), this.posY - 43, 33);
                            }
                        }
                        if (Actor2.blinkOn && ++Actor2.blinkTimer == 10) {
                            Actor2.blinkTimer = 0;
                            Actor2.blinkOn = false;
                        }
                        if (this.hasTrail && GameCanvas.gameTick % 5 == 0) {
                            new Effect(GameUtil.randomRange(this.posX - 10, this.posX + 10), GameUtil.randomRange(this.posY - 20, this.posY + 2), (byte) 10);
                        }
                        if (GameScreen.commandQueue.waitCount == 0 && this.team == GameScreen.currentUnit && GameCanvas.gameTick % 2 == 0 && ++this.animCounter == 2) {
                            this.animCounter = 0;
                        }
                    }
                    if (GameScreen.statusText.equals("") && this.type != 15 && this.mode != 5 && this.hp > 0L) {
                        byte barRise = (byte) ((this.type == 10) ? 46 : 40);
                        g.setColor(16777215);
                        g.fillRect(this.posX - 15, this.posY + 5 - barRise - 6, 25, 4);
                        int barValue = this.hpBar;
                        // The bar's color is chosen in three bands (a fill above 16 pixels, above
                        // 8, and the rest), and the stored width is capped at 25 only after the
                        // color is picked.
                        g.setColor((barValue > 16) ? 65280 : (barValue > 8 ? 16744512 : 16711680));
                        if (this.hpBar > 25) {
                            this.hpBar = 25;
                        }
                        g.fillRect(this.posX - 15, this.posY + 5 - barRise - 6, this.hpBar, 4);
                        g.setColor(0);
                        g.drawRect(this.posX - 15, this.posY + 5 - barRise - 6, 25, 4);
                        if (showHp) {
                            Fonts.fontHp.drawString(g, "HP: " + this.hp + "/" + this.maxHp, this.posX, this.posY + 5 - barRise - 29, Fonts.CENTER);
                        }
                    }
                    if (GameScreen.statusText.equals("") && !(this instanceof Mob)) {
                        Fonts font;
                        if (Entities.current == this.team) {
                            // The current actor's name blinks, showing while gameTick % 10 is 6 to
                            // 9, four ticks in ten.
                            if (GameCanvas.gameTick % 10 > 5) {
                                font = (this.mirror ? Fonts.fontLeft : Fonts.fontRight);
                                font.drawString(g, this.nameText, this.posX, this.posY - 50, Fonts.CENTER);
                            }
                        } else {
                            font = (this.mirror ? Fonts.fontLeft : Fonts.fontRight);
                            font.drawString(g, this.nameText, this.posX, this.posY - 50, Fonts.CENTER);
                        }
                        final byte iconRise = (byte) ((this.type == 10) ? 41 : 33);
                        BattleLobby.drawSprite(g, this.iconId, this.posX, this.posY - iconRise, 3);
                    }
                }
                this.drawLabel(g);
                if (this.expShown) {
                    g.setColor(16711680);
                    Fonts.fontName.drawString(g, this.expText, this.posX, this.posY - this.expTimer, Fonts.CENTER_OUTLINE);
                    if (++this.expTimer > 200) {
                        this.expShown = false;
                        this.expText = "";
                    }
                }
                if (this.bonusShown) {
                    Fonts.fontName.drawString(g, this.bonusText, this.posX, this.posY - this.bonusTimer, Fonts.CENTER_OUTLINE);
                    g.drawImage(GameScreen.quanHamImage, this.posX + 20, this.posY - this.bonusTimer + 10, 3);
                    if (++this.bonusTimer > 200) {
                        this.bonusShown = false;
                        this.bonusText = "";
                    }
                }
                if (Entities.isMyTurn() && GameScreen.currentUnit == this.team && this.mode != 8 && !(this instanceof Mob)) {
                    g.drawImage(Actor2.markerImage, this.posX + this.aimDx, this.posY - this.aimDy - 11, 3);
                }
                g.setColor(0);
                break onScreen;
            }
            // enemies outside the view are marked at the screen edge
            if (this.team != Entities.current && Entities.getCurrent() != null && Entities.getCurrent().mirror != this.mirror) {
                int markX = this.posX;
                int markY = this.posY - 12;
                // The dot is pinned 5 pixels inside the left edge, 10 inside the right, 20 below
                // the top and 30 above the bottom, and gets a blinking frame.
                if (markX <= GameState.cameraX + 5 || markX >= GameState.cameraX + GameCanvas.screenWidth - 10 || markY <= GameState.cameraY + 20 || markY >= GameState.cameraY + GameCanvas.screenHeight - 30) {
                    if (markX < GameState.cameraX + 5) {
                        markX = GameState.cameraX + 5;
                    } else if (markX > GameState.cameraX + GameCanvas.screenWidth - 10) {
                        markX = GameState.cameraX + GameCanvas.screenWidth - 10;
                    }
                    if (markY < GameState.cameraY + 20) {
                        markY = GameState.cameraY + 20;
                    } else if (markY > GameState.cameraY + GameCanvas.screenHeight - 30) {
                        markY = GameState.cameraY + GameCanvas.screenHeight - 30;
                    }
                    g.setColor(16711680);
                    g.fillRect(markX, markY, 2, 2);
                    if (GameCanvas.gameTick % 10 > 5) {
                        g.drawRect(markX - 2, markY - 2, 5, 5);
                    }
                }
            }
        }
        if (this.showIcon) {
            g.drawImage(Effect.icon, this.posX, this.posY - 12, 3);
        }
        // The preview appears only on the local turn and only for the current actor.
        if (Entities.isMyTurn() && Entities.current == this.team) {
            this.drawAimPreview(g);
        }
    }

    /**
     * Takes one step left or right. A standing, released or hit unit switches to walking (mode 1,
     * frame 4). Outside charging, turning around mirrors the angle so the elevation stays, so
     * angle 30 facing right becomes 150 facing left. The step itself happens only in mode 1 with
     * showIcon clear.
     */
    public final void walk(boolean isRight) {
        if (this.mode == 0 || this.mode == 2 || this.mode == 8) {
            this.mode = 1;
            this.frame = 4;
        }
        final byte mode = this.mode;
        if (mode != 3) {
            if (isRight) {
                if (this.side != 2) {
                    this.angle = 180 - this.angle;
                }
                this.side = 2;
            } else {
                if (this.side != 0) {
                    this.angle = 180 - this.angle;
                }
                this.side = 0;
            }
        }
        if (!this.showIcon && mode == 1) {
            if (!this.pendingLand) {
                this.pendingLand = true;
            }
            if (MapObjectManager.hasLiquid && GameScreen.effects.size() == 0) {
                MapObjectManager.trySpawnEffect(this.posX, this.posY, (byte) 0);
            }
            int step = this.stepSize;
            // Item 3's hitFlag fixes the step at 2 pixels.
            if (this.hitFlag) {
                step = 2;
            }
            if (!this.isAi) {
                // A human unit stops stepping once idleTicks passes 60, and a step blocked by a
                // wall is given back.
                if (this.idleTicks > 60) {
                    return;
                }
                ++this.idleTicks;
            }
            // Walking frames alternate between 4 and 5, changing every third call.
            if (++this.stateTicks > 2) {
                if (++this.frame == 6) {
                    this.frame = 4;
                }
                this.stateTicks = 0;
            }
            this.posX = (isRight ? (this.posX + step) : (this.posX - step));
            // Setting stopped makes the next update run checkLanding, so a step off a ledge
            // becomes a fall.
            if (!this.stopped) {
                this.stopped = true;
            }
            // A blocked pixel 5 above the feet counts as a wall: the step is undone and the unit
            // stays in place.
            if (MapObjectManager.isBlocked(this.posX, this.posY - 5)) {
                if (!this.isAi) {
                    --this.idleTicks;
                }
                this.posX = (isRight ? (this.posX - step) : (this.posX + step));
                this.stopped = false;
                if (this.isAi && this.posX == this.wantX && this.posY != this.wantY) {
                    this.posY = this.wantY;
                }
            } else {
                // Otherwise the unit climbs onto the highest blocked row among the 4 pixels above
                // its feet and the feet row, so a 3-pixel ledge lifts it by 3. No blocked row
                // leaves stopped set, and the unit falls.
                for (int i = 4; i >= 0; --i) {
                    if (MapObjectManager.isBlocked(this.posX, this.posY - i)) {
                        this.posY -= i;
                        this.wantY = this.posY;
                        this.stopped = false;
                        break;
                    }
                }
            }
        }
    }

    /**
     * hasHpBar is true only when hpTarget is exactly 100.
     */
    public final void setMaxHp(byte hpTarget) {
        this.hpTarget = hpTarget;
        if (hpTarget == 100) {
            this.hasHpBar = true;
        }
        if (hpTarget != 100) {
            this.hasHpBar = false;
        }
    }

    /**
     * Moves speed pixels toward the target on each call unless stopped is set. Past the right map
     * edge the unit wraps to x -100 and heads back to its start. Inside a box of half the speed
     * around the target, for example x from target - 4 to target + 3 at speed 8, it snaps onto the
     * target, scans down for landY and ends the flight.
     */
    public final void flyToTarget(int speed) {
        if (this.posX >= MapObjectManager.mapWidth) {
            this.posX = -100;
            this.targetX = this.startX;
            this.targetY = this.startY;
            Mob.dropOffset = 0;
        }
        // The y difference is reversed because screen y grows downward, which matches the negated
        // dy below.
        int angle = GameUtil.atan2(this.targetX - this.posX, this.posY - this.targetY);
        int dx = GameUtil.cos(angle) * speed >> 10;
        int delta = GameUtil.sin(angle) * speed;
        int dy = -(delta >> 10);
        this.stepDx = dx;
        this.stepDy = dy;
        if (!this.stopped) {
            this.posX += this.stepDx;
            this.posY += this.stepDy;
        }
        if (this.posX < this.targetX + (speed / 2) && this.posX >= this.targetX - (speed / 2) && this.posY < this.targetY + (speed / 2) && this.posY >= this.targetY - (speed / 2)) {
            this.posX = this.targetX;
            this.posY = this.targetY;
            this.landY = this.posY;
            while (this.landY < MapObjectManager.mapHeight) {
                if (MapObjectManager.isBlocked(this.posX, this.landY)) {
                    break;
                }
                this.landY++;
            }
            this.weaponId = -1;
            this.arrived = true;
            this.flying = false;
            GameCanvas.syncPending = true;
        }
    }

    /**
     * Side 2 when targetX is greater than ownX; side 0 otherwise, ties included.
     */
    public final void setFacing(final int targetX, final int ownX) {
        this.side = ((targetX > ownX) ? 2 : 0);
    }

    /**
     * Draws the hp change label from updateScore, rising one pixel per call from 25 to 50 pixels
     * above the feet and then cleared.
     */
    protected final void drawLabel(final Graphics graphics) {
        if (this.scoreShown) {
            graphics.setColor(16711680);
            Fonts.fontFloat.drawString(graphics, this.floatText, this.posX, this.posY - this.labelTimer, Fonts.CENTER_OUTLINE);
            if (++this.labelTimer > 50) {
                this.scoreShown = false;
                this.floatText = "";
            }
        }
    }

    /**
     * Runs a slide in two phases at 6 pixels per call. First the unit drops until it is 24 pixels
     * above its partner's feet; then it rises and carries the partner 24 pixels below it until it
     * is back at the spawnY recorded by startSlide. From spawnY 100 with the partner at 300, it
     * drops to 276, then climbs to 270, 264 and so on up to 100, with the partner following.
     */
    public final void updateSlide() {
        if (this.pushing) {
            this.stopped = false;
            this.direction = 3;
            if (this.fallingDown) {
                this.posY += 6;
                int top = Entities.actors[this.slideCol].posY - 24;
                if (this.posY >= top) {
                    this.posY = top;
                    this.fallingDown = false;
                    this.sinking = true;
                }
            }
            if (this.sinking) {
                int previousY = this.posY;
                this.posY = previousY - 6;
                final Actor2 partner = Entities.actors[this.slideCol];
                partner.posY = previousY + 18;
                partner.wantY = this.posY + 24;
                if (this.posY <= this.spawnY) {
                    this.posY = this.spawnY;
                    this.wantY = this.spawnY;
                    this.sinking = false;
                    this.pushing = false;
                    GameCanvas.syncPending = true;
                }
            }
        }
    }

    /**
     * The label reads exp: +12 for 12 and exp: -4 for -4; it starts 30 pixels up and rises until
     * 200.
     */
    public final void showExpGain(int amount) {
        this.expShown = true;
        this.expTimer = 30;
        this.expText = ((amount >= 0) ? new StringBuilder("exp: +") : new StringBuilder("exp: ")).append(amount).toString();
        GameScreen.unitActions.addAt(this.posX, this.posY);
        GameScreen.notifyRedraw();
    }

    /**
     * Only the unit whose team equals GameScreen.currentUnit keeps a last ground position.
     */
    public final void saveGroundPos(int posX, int posY) {
        if (this.team == GameScreen.currentUnit) {
            this.lastGroundX = posX;
            this.lastGroundY = posY;
        }
    }
}
