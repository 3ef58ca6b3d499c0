/*
 * Models one battle unit: its position, facing, aim angle, hit points and a small state machine,
 * plus static images and display settings shared by every unit. Each frame, handleInput turns held
 * keys into aim changes, moves through GdxBatch.move and a press-and-charge sequence that ends in
 * selectAttack and sendState, which pass the shot to Engine. update advances the state animations,
 * AI walking toward anchorX and falling through updateFall, while draw renders the body, HP bar,
 * label, floating texts and the drawTrajectory/drawTrail aim preview. Results from the other side
 * arrive through initFromServer, performAction and setHp, and waiting threads are woken on
 * SEJavap.lock when a death or a forced return completes. The display settings are read once by
 * the static initializer and written back by saveSettings in the same field order.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

import tuat.GdxBatch;

public class Artillery {

    /**
     * Shared sprite images, all filled by loadImages; drawUnit and draw read these statics, so
     * loadImages must run before any unit is drawn.
     */
    public static v legImage;
    public static v bodyImage;
    public static v bodyInjuredImage;
    public static v khicauImage;
    public static v gunImage;
    public static v bombImage;
    public static v fan1Image;
    public static v fan2Image;
    public static v bigGunImage;
    public static v backFanImage;
    public static v frontFanImage;
    public static v injuredImage;
    public static v maImage;
    public static v ma2Image;
    public static v fireImage;
    public static v ufoImage;
    public static v ufoFireImage;
    public static v spiderImage;
    public static v extraImage;
    private static v bugGunImage;
    public static v bugBodyImage;
    public static v bugLegImage;
    /**
     * Class-wide flag shared by all units: selectAttack and initFromServer set it, and updateFall
     * clears it when a unit drops below rowLimit + 200.
     */
    public static boolean active;
    /**
     * Set by selectAttack when a shot is sent; no code in this class clears it.
     */
    public static boolean ready;
    /**
     * Per-type base aim angle, indexed by type. A unit facing 2 may not aim below
     * baseAngles[type], and a unit facing 0 may not aim above 180 - baseAngles[type]. It must be
     * filled before any unit of type below 11 is constructed.
     */
    public static short[] baseAngles;
    /**
     * Aiming point copied from the last initFromServer call.
     */
    public static int aimX;
    public static int aimY;
    /**
     * Set once a held press fires automatically in handleInput, and while true handleInput ignores
     * all input; nothing in this class sets it back to false.
     */
    public static boolean hidden;
    /**
     * Class-wide flash: draw counts flashTimer up once per drawn unit and clears the flag when it
     * reaches 10, so several visible units shorten the flash.
     */
    public static boolean flashing;
    private static int flashTimer;
    /**
     * Shared bob for drawUnit types 13 and 15: animFrame counts 0..9, bobOffset becomes 1 when it
     * hits 5 and 0 when it wraps to 0, so the body sits one pixel lower for frames 5 to 9.
     */
    private static int bobOffset;
    private static int animFrame;
    private static int recoilOffset;
    /**
     * Blink state for drawUnit type 17: blinkCounter cycles 0..19, and the offset is -1 for counts
     * 0..10 and 0 for 11..19.
     */
    private static int blinkCounter;
    private static int blinkOffset;
    private static v markerImage;
    private static v armImage;
    /**
     * Indexed by unit type. loadImages fills slots 0 to 15, 18 and 21, with 13 and 15 reusing the
     * bug gun and arm images; every other slot stays null.
     */
    public static v[] typeImages = new v[25];
    /**
     * Copied from Geometry.shieldSheet when this class initializes, so a later reassignment of
     * Geometry.shieldSheet is not seen here.
     */
    private static v shieldSheet = Geometry.shieldSheet;
    /**
     * Serves three roles: the launch speed scale in the trajectory preview, the marker offset in
     * update, and the pressTicks count at which a held fire press releases by itself.
     */
    public static int shotLength = 30;
    /**
     * Trail step that gets the highlighted label and the split or branch in trail types 6 and 8;
     * it is also the chargeTicks count that ends a full charge in handleInput.
     */
    public static int markerStep = 30;
    /**
     * The five settings from here to labelInterval are persisted; the static block and
     * saveSettings must read and write them in the same order and with the same types.
     */
    public static boolean showHp = true;
    public static boolean showTrajectory = true;
    public static boolean showHints = true;
    /**
     * Cap on segments per preview trail; drawTrail only applies the cap when the value is zero or
     * positive, so a negative value removes it.
     */
    public static short maxTrailSteps = 255;
    /**
     * drawTrail labels only steps where angle % labelInterval is 0, so this must not be zero.
     */
    public static short labelInterval = 1;

    static {
        // Reads the record saved by saveSettings; if there is no record the defaults stay. If
        // reading fails part way, the catch keeps the fields already read, for example a record
        // cut after two booleans changes showHp and showTrajectory only.
        try {
            byte[] data = GameUtils.loadBytes("V9Data");
            if (data != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bis);
                showHp = dis.readBoolean();
                showTrajectory = dis.readBoolean();
                showHints = dis.readBoolean();
                maxTrailSteps = dis.readShort();
                labelInterval = dis.readShort();
                dis.close();
                bis.close();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Second phase of updateDrop: the unit rises 6 per frame back to startY, carrying the target
     * unit with it.
     */
    private boolean settling;
    /**
     * First phase of updateDrop: the unit descends 6 per frame until it is 24 above the target
     * unit.
     */
    private boolean dropping;
    /**
     * Set when a fall ends, either on ground or off the bottom of the map.
     */
    public boolean landed;
    public int damage;
    public boolean falling;
    /**
     * Goal of flyToTarget; homeX/homeY hold the position at setTarget time and become the new goal
     * once the unit passes mapId.
     */
    private int targetX;
    private int targetY;
    private int homeX;
    private int homeY;
    /**
     * Displacement applied by the last flyToTarget call.
     */
    private int moveDx;
    private int moveDy;
    /**
     * Set when flyToTarget snaps onto its target and cleared by initFromServer.
     */
    boolean atTarget;
    /**
     * After arrival, the first dirt row at or below the target, or rowLimit if none is found.
     */
    public int scanY;
    // horizontal offset of the aim marker
    private int velY;
    /**
     * Frames spent in the returning phase; at 200 update teleports the unit to returnX/returnY.
     */
    public int returnTimer;
    // vertical offset of the aim marker
    private int velX;
    public int returnX;
    public int returnY;
    /**
     * Shared by the state 8 delay, the state 7 frame loop and the walking frame timer, so
     * switching state carries its count over.
     */
    private int animTimer;
    public int bonusX;
    public int bonusY;
    /**
     * Kept from a bullet 43 shot and read back at [2][3] by a bullet 47 shot.
     */
    private short[][] waypointsX;
    private short[][] waypointsY;
    public int stepX;
    /**
     * Alternates 0 and 1 in draw while the owning unit waits for a shot.
     */
    private int idleTick;
    /**
     * Hover shield animation: walkFrame steps 0..3, advancing every second draw.
     */
    private int walkTick;
    private int walkFrame;
    /**
     * Keeps updateFall from calling LevelManager.spawnShot more than once per unit.
     */
    private boolean alerted;
    private String popupText;
    public boolean spawned;
    private String expText;
    /**
     * Rises from 25 each draw; the popup text is drawn that far above posY until it passes 50.
     */
    private int popupTimer;
    public boolean showIcon;
    private String scoreText;
    private int expTimer;
    private int scoreTimer;
    /**
     * Passed to sendState as the source type: 1, or 2 when actionId is 2.
     */
    private byte fireBit;
    public int rank;
    /**
     * update ramps speed by 2 per frame toward this while the active unit is the current unit;
     * setMaxSpeed marks the value 100 as hovering.
     */
    public byte maxSpeed;
    public boolean stopped;
    public byte speed;
    public boolean triggered;
    public boolean hovering;
    public v shadowImage;
    public int ID;
    /**
     * Set by actions 4 and 34; while true and no status text is shown, draw skips the body and
     * labels for units of the other team.
     */
    public boolean playerControlled;
    public boolean shielded;
    public boolean hurt;
    public boolean frozen;
    public boolean burning;
    /**
     * Counts frames while burning; the burn ends at 20.
     */
    private int burnTimer;
    public String label;
    public boolean attacking;
    public boolean armed;
    public boolean visible = true;
    public boolean selected = false;
    public boolean specialShot = false;
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * Item chosen by performAction, or -1 for none; it picks the bullet in selectAttack, the
     * preview in drawTrajectory and the angle rules in clampAngleByAction.
     */
    public int actionId = -1;
    public int lastPressTicks = 0;
    public int lastChargeTicks = 0;
    /**
     * Walk steps taken by a non-AI unit; walk refuses to move once it passes 60, so at most 61
     * steps succeed. This class never resets it.
     */
    public int moveCount = 0;
    /**
     * In the charged fire sequence, set when pressTicks reaches shotLength, after which
     * chargeTicks starts counting.
     */
    private boolean fullyCharged = false;
    /**
     * Chosen when charging begins: true makes the fire sequence go through a second chargeTicks
     * phase before the shot.
     */
    public boolean chargeReady = false;
    /**
     * Held-fire counters; sendState passes both with the shot as its power values.
     */
    public byte pressTicks = 0;
    public byte chargeTicks = 0;
    public int angleDeg = 0;
    /**
     * Converts held aim keys into angle steps; handleInput resets it whenever neither aim key is
     * held.
     */
    private final ActionThrottle throttle = new ActionThrottle();
    /**
     * Sprite row: updateDirection sets 0..3 from the angle, walking cycles 4 and 5, startDeath
     * sets 6, endTurn sets 7 and state 7 loops 8 and 9.
     */
    public int frame = 5;
    /**
     * Direction passed to the renderer instead of facing while state is 8.
     */
    private int deathAnim = 2;
    /**
     * Values used here: 0 idle, 1 walking, 2 shot released, 3 charging, 4 server shot in progress,
     * 5 set by endTurn with hp zeroed, 7 victory loop, 8 timed death or hit animation.
     */
    public byte state = 0;
    public int direction = 1;
    /**
     * handleInput accepts input for a non-AI unit only while this is true (or whenever autoPlay is
     * on); selectAttack and initFromServer clear it.
     */
    public boolean fleeing = false;
    /**
     * Makes updateFall send sendFallOut at most once.
     */
    private boolean reported = false;
    public byte attackId = 0;
    /**
     * Fall accelerator: each updateFall adds velX2 to count and moves down as far as count + 1
     * pixels. Example: the first frame allows 2 pixels, the next 3, then 4, until landing resets
     * count to 0.
     */
    private int count = 0;
    private int velX2 = 1;
    public boolean returning = false;
    /**
     * A unit in state 5 puffs smoke every 101 updates: 100 decrements, then one emit and reset.
     */
    private int cooldown = 100;
    public boolean sliding = false;
    /**
     * Index into ActorList.units of the unit that updateDrop lands on.
     */
    private byte targetSlot = -1;
    public boolean steering = false;
    /**
     * HP bar width in pixels, 0..25; draw clamps larger values to 25.
     */
    public int hpBar = 25;
    private boolean popupVisible = false;
    private boolean showExpText = false;
    private boolean showScoreText = false;
    public byte moveStep = 1;
    public int typeID2;
    public byte owner;
    public boolean ai;
    public int facing;
    public byte type;
    /**
     * When non-null it replaces sprite drawing and supplies the layer passed to itemBag.startShot.
     */
    private Loadout renderer;
    public boolean evenTeam;
    /**
     * Stays 0 when the unit has no renderer.
     */
    private int layer;
    /**
     * Left null for types 16, 17, 19, 20 and 22 to 26.
     */
    public RotatingImage sprite;
    /**
     * True while the unit is unsupported and update must run updateFall; landing clears it, and
     * input and AI walking act only while it is false.
     */
    public boolean onFloor;
    /**
     * A fall requested while ActionSequencer is active; update turns it into a real fall once the
     * sequencer is idle.
     */
    public boolean pendingFall;
    /**
     * Must be true for a landing after action 23 to be reported through ActorList.teleportLanded.
     */
    public boolean canTurn;
    public int posX;
    public int posY;
    /**
     * Spawn point, and the height updateDrop returns to.
     */
    public int startX;
    public int startY;
    /**
     * Ground point: AI units walk toward anchorX, and landing or climbing stores the resting
     * height in anchorY.
     */
    public int anchorX;
    public int anchorY;
    /**
     * Last tracked point; setTrack only updates it for the current unit's owner.
     */
    public int trackX;
    public int trackY;
    /**
     * X of the last move sent to Engine; handleInput only sends a new move when posX differs.
     */
    public short lastX;
    /**
     * Eight slots; performAction writes -1 to history[slot], so slot must be 0..7.
     */
    public int[] history;
    public long maxHp;
    public long hp;
    public boolean emitting;

    /**
     * Starts the unit at full hp on its spawn point, picks an initial aim angle for types below
     * 11, and builds a RotatingImage for types that have one, so typeImages and baseAngles must
     * already be filled. Example: with baseAngles[type] = 30, facing 0 starts at 150 and facing 2
     * starts at 30.
     */
    public Artillery(int id, byte team, long x, long y, boolean ai, int facing, byte type, Loadout renderer, long hp) {
        this.typeID2 = id;
        this.owner = team;
        this.ai = ai;
        this.facing = facing;
        this.type = type;
        this.renderer = renderer;
        int startAngle = 0;
        if (type < 11) {
            // Any facing other than 2 gets the mirrored angle; only the facing-2 start is raised
            // to 0 when negative.
            if (facing != 2) {
                startAngle = 180 - baseAngles[type];
            } else {
                startAngle = baseAngles[type];
                if (startAngle < 0) {
                    startAngle = 0;
                }
            }
        }
        this.angleDeg = startAngle;
        // Team parity decides the side, except in game mode 5 where every unit gets false.
        this.evenTeam = (MapScreen.gameMode != 5) && (team % 2 == 0);

        if (renderer != null) {
            // Requires renderer.parts to have at least one element.
            this.layer = renderer.parts[0].layer;
        }
        // Per-type dimensions handed to RotatingImage; types falling to default use 24 by 24, and
        // types without a sprite are drawn by other means.
        switch (this.type) {
            case 3:
                this.sprite = new RotatingImage(typeImages[this.type], 30, 32);
                break;
            case 6:
                this.sprite = new RotatingImage(typeImages[this.type], 29, 24);
                break;
            case 7:
                this.sprite = new RotatingImage(typeImages[this.type], 32, 32);
                break;
            case 11:
                this.sprite = new RotatingImage(typeImages[this.type], 18, 19);
                break;
            case 12:
                this.sprite = new RotatingImage(typeImages[this.type], 30, 28);
                break;
            case 14:
                this.sprite = new RotatingImage(typeImages[this.type], 24, 30);
                break;
            case 13:
                this.sprite = new RotatingImage(typeImages[this.type], 15, 15);
                break;
            case 15:
                this.sprite = new RotatingImage(typeImages[this.type], 35, 40);
                break;
            case 9:
                this.sprite = new RotatingImage(typeImages[this.type], 24, 24);
                break;
            case 10:
                this.sprite = new RotatingImage(typeImages[this.type], 32, 32);
                break;
            case 16:
                break;
            case 18:
                this.sprite = new RotatingImage(typeImages[this.type], 21, 20);
                break;
            case 17:
            case 19:
                break;
            case 21:
                this.sprite = new RotatingImage(typeImages[this.type], 12, 12);
                break;
            case 20:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                break;
            default:
                this.sprite = new RotatingImage(typeImages[this.type], 24, 24);
        }
        this.onFloor = true;
        this.pendingFall = false;
        this.canTurn = true;

        // The long coordinates are cast to int, and every derived point (start, anchor, track,
        // lastX) begins at the spawn position.
        this.posX = (int) x;
        this.posY = (int) y;
        this.startX = this.posX;
        this.startY = this.posY;
        this.anchorX = this.posX;
        this.anchorY = this.posY;
        this.trackX = this.posX;
        this.trackY = this.posY;
        this.lastX = (short) this.posX;
        this.actionId = -1;

        this.history = new int[8];

        this.maxHp = hp;
        this.hp = this.maxHp;
        this.emitting = false;
    }

    /**
     * Draws the aim preview for types 0..9 only. The start point is 20 pixels along the barrel
     * angle and 12 above posX/posY, and the start speed is shotLength times the cosine and sine
     * table values, shifted right by 10. An armed item (attacking) can choose its own wind,
     * gravity and colour, otherwise the unit type decides.
     */
    private void drawTrajectory(q g) {
        int startX = this.posX + (GameUtils.cos(this.angleDeg) * 20 >> 10);
        int startY = this.posY + -12 - (GameUtils.sin(this.angleDeg) * 20 >> 10);
        int speedX = shotLength * GameUtils.cos(this.angleDeg) >> 10;
        int speedY = -(shotLength * GameUtils.sin(this.angleDeg) >> 10);
        int trailX = 0;
        int trailY = 0;
        int traill = 0;
        int color = 255;
        int trailType = 0;
        // Types above 9 get no preview.
        if (this.type > 9) {
            return;
        }
        if (showTrajectory) {
            // Item cases break out of this block with their own settings and skip the type switch;
            // an actionId with no case, or not attacking, falls through to the type defaults.
            selected:
            {
                if (this.attacking) {
                    // trailX and trailY are the current aimAngle and aimPower scaled by a per-item
                    // percent, so they act as wind; integer division truncates toward zero.
                    // Example: aimAngle 50 under action 6 gives 50 * 70 / 100 = 35, and -7 gives
                    // -4.
                    switch (this.actionId) {
                        case 1:
                            trailType = 0;
                            traill = 80;
                            color = -65536;
                            break selected;
                        case 6:
                            trailX = DataRegistry.aimAngle * 70 / 100;
                            trailY = DataRegistry.aimPower * 70 / 100;
                            traill = 90;
                            trailType = 0;
                            color = 16711680;
                            break selected;
                        case 7:
                            trailX = DataRegistry.aimAngle * 70 / 100;
                            trailY = DataRegistry.aimPower * 70 / 100;
                            traill = 80;
                            trailType = 0;
                            color = 16711680;
                            break selected;
                        case 8:
                            trailType = 0;
                            traill = 80;
                            color = 16711680;
                            break selected;
                        case 9:
                            trailX = DataRegistry.aimAngle * 70 / 100;
                            trailY = DataRegistry.aimPower * 70 / 100;
                            traill = 70;
                            trailType = 0;
                            color = 16776960;
                            break selected;
                        case 11:
                            trailType = 0;
                            traill = 100;
                            color = 16711680;
                            break selected;
                        case 16:
                            trailX = DataRegistry.aimAngle * 10 / 100;
                            trailY = DataRegistry.aimPower * 10 / 100;
                            traill = 50;
                            trailType = 0;
                            color = 16711680;
                            break selected;
                        case 17:
                            trailX = DataRegistry.aimAngle * 50 / 100;
                            trailY = DataRegistry.aimPower * 50 / 100;
                            traill = 120;
                            trailType = 0;
                            color = 16776960;
                            break selected;
                        case 18:
                        case 23:
                            return;
                        case 19:
                            trailX = DataRegistry.aimAngle * 30 / 100;
                            trailY = DataRegistry.aimPower * 30 / 100;
                            traill = 60;
                            trailType = 0;
                            color = 16776960;
                            break selected;
                        case 20:
                            trailType = 0;
                            // Negative gravity makes this preview bend upward instead of falling.
                            traill = -50;
                            color = 16711680;
                            break selected;
                        case 21:
                            trailX = DataRegistry.aimAngle * 20 / 100;
                            trailY = DataRegistry.aimPower * 20 / 100;
                            traill = 100;
                            trailType = 0;
                            color = 16776960;
                            break selected;
                        case 22:
                            // Halves only the vertical launch speed, giving a flatter preview.
                            speedY /= 2;
                            traill = 20;
                            trailType = 0;
                            color = 16776960;
                            break selected;
                        case 25:
                            trailX = DataRegistry.aimAngle * 5 / 100;
                            trailY = DataRegistry.aimPower * 5 / 100;
                            traill = 60;
                            trailType = 0;
                            color = 16776960;
                            break selected;
                        case 26:
                            trailX = DataRegistry.aimAngle * 10 / 100;
                            trailY = DataRegistry.aimPower * 10 / 100;
                            traill = 100;
                            trailType = 0;
                            color = 16711680;
                            break selected;
                        case 28:
                            trailType = 0;
                            traill = 80;
                            color = 16776960;
                            break selected;
                        case 29:
                            trailX = DataRegistry.aimAngle * 6 / 100;
                            trailY = DataRegistry.aimPower * 6 / 100;
                            traill = 60;
                            trailType = 0;
                            color = 16776960;
                            break selected;
                        // Three previews at angleDeg - 5, angleDeg and angleDeg + 5, each
                        // recomputing its own start point and speed.
                        case 30: {
                            trailX = DataRegistry.aimAngle * 70 / 100;
                            trailY = DataRegistry.aimPower * 70 / 100;
                            int startAngle = this.angleDeg - 5;
                            int i = 0;
                            while (i < 3) {
                                drawTrail(g, 0, this.posX + (GameUtils.cos(startAngle) * 20 >> 10), this.posY + -12 - (GameUtils.sin(startAngle) * 20 >> 10), shotLength * GameUtils.cos(startAngle) >> 10, -(shotLength * GameUtils.sin(startAngle) >> 10), trailX, trailY, 70, 16776960);
                                i++;
                                startAngle += 5;
                            }
                            return;
                        }
                        case 31:
                            trailType = 0;
                            traill = 120;
                            color = 16776960;
                            break selected;
                        default:
                            break;
                    }
                }
                // Type defaults: traill is the per-step gravity in hundredths, and trailType picks
                // the special path behaviours in drawTrail (6, 7, 8 and 9).
                switch (this.type) {
                    case 0:
                        trailX = DataRegistry.aimAngle * 80 / 100;
                        trailY = DataRegistry.aimPower * 80 / 100;
                        trailType = 0;
                        traill = 100;
                        color = 255;
                        break;
                    case 1:
                        trailX = DataRegistry.aimAngle * 50 / 100;
                        trailY = DataRegistry.aimPower * 50 / 100;
                        trailType = 1;
                        traill = 50;
                        color = 255;
                        break;
                    case 2: {
                        trailX = DataRegistry.aimAngle * 80 / 100;
                        trailY = DataRegistry.aimPower * 80 / 100;
                        // Fan of three previews 5 degrees apart, centred on the barrel angle.
                        int start = this.angleDeg - 5;
                        for (int i = 0; i < 3; i++) {
                            drawTrail(g, 2, this.posX + (GameUtils.cos(start) * 20 >> 10), this.posY + -12 - (GameUtils.sin(start) * 20 >> 10), shotLength * GameUtils.cos(start) >> 10, -(shotLength * GameUtils.sin(start) >> 10), trailX, trailY, 60, 255);
                            start += 5;
                        }
                        return;
                    }
                    case 3: {
                        trailX = DataRegistry.aimAngle * 40 / 100;
                        trailY = DataRegistry.aimPower * 40 / 100;
                        // Fan of four previews 4 degrees apart: angleDeg - 6, -2, +2 and +6.
                        int startAngle = this.angleDeg - 6;
                        for (int i = 0; i < 4; i++) {
                            drawTrail(g, 3, this.posX + (GameUtils.cos(startAngle) * 20 >> 10), this.posY + -12 - (GameUtils.sin(startAngle) * 20 >> 10), shotLength * GameUtils.cos(startAngle) >> 10, -(shotLength * GameUtils.sin(startAngle) >> 10), trailX, trailY, 90, 255);
                            startAngle += 4;
                        }
                        return;
                    }
                    case 4:
                        trailX = DataRegistry.aimAngle * 50 / 100;
                        trailY = DataRegistry.aimPower * 50 / 100;
                        trailType = 4;
                        traill = 80;
                        color = 255;
                        break;
                    case 5:
                        trailX = DataRegistry.aimAngle * 30 / 100;
                        trailY = DataRegistry.aimPower * 30 / 100;
                        trailType = 5;
                        traill = 90;
                        color = 255;
                        break;
                    case 6:
                        trailX = DataRegistry.aimAngle * 20 / 100;
                        trailY = DataRegistry.aimPower * 20 / 100;
                        trailType = 6;
                        traill = 50;
                        color = 255;
                        break;
                    case 7:
                        trailX = DataRegistry.aimAngle * 10 / 100;
                        trailY = DataRegistry.aimPower * 10 / 100;
                        trailType = 7;
                        traill = 50;
                        color = 255;
                        break;
                    case 8:
                        trailX = DataRegistry.aimAngle * 30 / 100;
                        trailY = DataRegistry.aimPower * 30 / 100;
                        traill = 100;
                        trailType = 8;
                        color = 255;
                        break;
                    case 9:
                        trailX = DataRegistry.aimAngle * 40 / 100;
                        trailY = DataRegistry.aimPower * 40 / 100;
                        // Outside autoPlay the type 9 preview launches at shotLength + 5.
                        if (!DataRegistry.autoPlay) {
                            speedX = (shotLength + 5) * GameUtils.cos(this.angleDeg) >> 10;
                            speedY = -((shotLength + 5) * GameUtils.sin(this.angleDeg) >> 10);
                        }
                        trailType = 9;
                        traill = 70;
                        color = 255;
                        break;
                    default:
                        return;
                }
            }
            drawTrail(g, trailType, startX, startY, speedX, speedY, trailX, trailY, traill, color);
        }
    }

    /**
     * Keeps the angle inside the half for the current facing: facing 0 uses 91..180 - base and
     * facing 2 uses base..89. The second check wins when the range is empty. Example: base 20
     * gives 91..160 and 20..89, and base 100 gives 91 for facing 0 and 89 for facing 2.
     */
    private void clampAngle() {
        int n = this.facing;
        if (n == 0) {
            int n2 = this.angleDeg;
            int n3 = 180 - Artillery.baseAngles[this.type];
            if (n2 > n3) {
                this.angleDeg = n3;
            }
            if (this.angleDeg < 91) {
                this.angleDeg = 91;
            }
        }
        if (n == 2) {
            int n4 = this.angleDeg;
            short s = Artillery.baseAngles[this.type];
            if (n4 < s) {
                this.angleDeg = s;
            }
            if (this.angleDeg > 89) {
                this.angleDeg = 89;
            }
        }
    }

    /**
     * While an item is armed, actions 20, 22 and 23 replace the normal limits. For 20 facing 0 the
     * range is 180..225 and facing 2 the range is -45..0; 22 locks to 91 or 89 and sets frame 3
     * only when the angle changes; 23 fixes the angle at -91 or -89. Any other case uses
     * clampAngle.
     */
    private void clampAngleByAction() {
        if (this.attacking) {
            if (this.facing == 0) {
                int actionId = this.actionId;
                if (actionId == 20) {
                    if (this.angleDeg > 225) {
                        this.angleDeg = 225;
                    }
                    if (this.angleDeg < 180) {
                        this.angleDeg = 180;
                    }
                    return;
                }
                if (actionId == 22) {
                    if (this.angleDeg != 91) {
                        this.frame = 3;
                        this.angleDeg = 91;
                    }
                    return;
                }
                if (actionId == 23) {
                    this.angleDeg = -91;
                    return;
                }
                clampAngle();
            }
            if (this.facing == 2) {
                int actionId = this.actionId;
                if (actionId == 20) {
                    if (this.angleDeg > 0) {
                        this.angleDeg = 0;
                    }
                    if (this.angleDeg < -45) {
                        this.angleDeg = -45;
                    }
                    return;
                }
                if (actionId == 22) {
                    if (this.angleDeg != 89) {
                        this.frame = 3;
                        this.angleDeg = 89;
                    }
                    return;
                }
                if (actionId == 23) {
                    this.angleDeg = -89;
                    return;
                }
                clampAngle();
            }
        } else {
            clampAngle();
        }
    }

    /**
     * Draws a unit of the given type from the static images without an instance. For sheet-based
     * types, row r is taken h pixels tall, so a type 3 unit with r = 2 starts at y 64. Types 13
     * and 15 share animFrame and bobOffset, so drawing both in one frame advances the bob twice.
     */
    public static void drawUnit(q g, int type, int r, int x, int y1, int dir, Loadout renderer) {
        int h = 24;
        if (type == 3) {
            h = 32;
        }
        if (type == 7) {
            h = 32;
        }
        if (type == 12) {
            h = 28;
        }
        if (type == 14) {
            h = 30;
            // Type 14 always uses its first row, whatever r is given.
            r = 0;
        }
        if (type == 10) {
            h = 22;
        }
        if (type == 13) {
            ++animFrame;
            if (animFrame == 10) {
                animFrame = 0;
            }
            if (animFrame == 5) {
                bobOffset = 1;
            }
            if (animFrame == 0) {
                bobOffset = 0;
            }
            g.g(bugBodyImage, 0, 0, 42, 30, 2, x + 4, y1 - 10 + bobOffset, 33);
            g.g(bugLegImage, 0, 0, 44, 25, 2, x, y1, 33);
            g.g(bugGunImage, 0, 15, 15, 15, 0, x, y1 - 15 + bobOffset, 33);
            return;
        }
        if (type == 15) {
            ++animFrame;
            if (animFrame == 10) {
                animFrame = 0;
            }
            if (animFrame == 5) {
                bobOffset = 1;
            }
            if (animFrame == 0) {
                bobOffset = 0;
            }
            g.d(legImage, x, y1, 33);
            recoilOffset = -20;
            g.g(armImage, 0, 0, 35, 40, 0, x - 20, y1 - 22 + bobOffset, 3);
            g.d(bodyImage, x - 1, y1 - 10 + bobOffset, 33);
            g.g(armImage, 0, 0, 35, 40, 0, x, y1 - 20 + bobOffset, 3);
            return;
        }
        if (type == 16) {
            g.g(ufoImage, 0, 0, 51, 46, 0, x, y1, 33);
            // The fire image alternates between the row at y 0, on ticks divisible by 3, and the
            // row at y 11 otherwise.
            if (GameCanvas.gameTick % 3 == 0) {
                g.g(ufoFireImage, 0, 0, 16, 11, 0, x, y1 - 5, 17);
                return;
            } else {
                g.g(ufoFireImage, 0, 11, 16, 11, 0, x, y1 - 5, 17);
                return;
            }
        } else if (type == 17) {
            ++blinkCounter;
            if (blinkCounter == 20) {
                blinkCounter = 0;
            }
            if (blinkCounter <= 10) {
                blinkOffset = -1;
            } else {
                blinkOffset = 0;
            }
            g.d(BackgroundDrawer.beaconImage, x, blinkOffset + y1, 33);
            return;
        } else if (type == 22) {
            g.u(8026746);
            g.g(spiderImage, 0, 0, 41, 22, 1, x + 1, y1, 33);
            g.g(spiderImage, 0, 0, 41, 22, 0, x, y1 - 22, 33);
            return;
        } else if (type == 25) {
            g.g(maImage, 0, 0, 35, 32, 0, x, y1, 33);
            return;
        } else if (type == 26) {
            g.g(ma2Image, 0, 0, 35, 32, 0, x, y1, 33);
            return;
        } else if (renderer != null) {
            renderer.draw(g, dir, r, x, y1);
            return;
        }
        g.g(typeImages[type], 0, r * h, typeImages[type].m(), h, dir, x, y1, 33);
    }

    /**
     * Draws thickness * 2 + 1 parallel copies of the segment, each shifted across it by (dy * i /
     * steps, -dx * i / steps), where steps is the longer axis length. Example: a horizontal
     * segment with dx 10 and thickness 1 gives y offsets +1, 0 and -1. A zero-length segment
     * passes a (2t + 1)-sided square around the point to g.l instead.
     */
    private void drawThickLine(q g, int x1, int y1, int x2, int y2, int thickness) {
        if (thickness < 1) {
            thickness = 1;
        }
        int dx = x2 - x1;
        int dy = y2 - y1;

        int steps = Math.max(Math.abs(dx), Math.abs(dy));

        if (steps == 0) {
            g.l(x1 - thickness, y1 - thickness, thickness * 2 + 1, thickness * 2 + 1);
            return;
        }

        for (int i = -thickness; i <= thickness; i++) {
            int ox = (dy * i) / steps;
            int oy = (-dx * i) / steps;
            g.e(x1 + ox, y1 + oy, x2 + ox, y2 + oy);
        }
    }

    /**
     * Under autoPlay the shot goes through sendAutoShot, otherwise through sendShot; the press and
     * charge counts are remembered afterward as the last shot's values.
     */
    private void sendState(byte bulletType, byte sourceType) {
        if (DataRegistry.autoPlay) {
            Engine.getInstance().sendAutoShot(bulletType, (short) this.posX, (short) this.posY, (short) this.angleDeg, this.pressTicks, this.chargeTicks, sourceType);
        } else {
            Engine.getInstance().sendShot(bulletType, (short) this.posX, (short) this.posY, (short) this.angleDeg, this.pressTicks, this.chargeTicks, sourceType);
        }
        this.lastPressTicks = this.pressTicks;
        this.lastChargeTicks = this.chargeTicks;
    }

    /**
     * Steps a preview path. Each step draws a segment, then adds velX and velY (wind) and velY1
     * (gravity) to accumulators in hundredths. Whole hundreds become speed changes and the
     * remainder is kept with its sign. Example with velY1 70: after step 2 the total 140 adds 1 to
     * speedY and leaves 40, then 110 adds 1 more and leaves 10. Nested calls change the colour, so
     * callers set it again afterward.
     */
    private void drawTrail(q g, int type, int x, int y, int speedX, int speedY, int velX, int velY, int velY1, int trailClr) {
        g.u(trailClr);
        // Shots going left or straight up or down count as inverse, which fixes the turn direction
        // for type 7.
        boolean inverse = speedX <= 0;
        int pX = x;
        int pY = y;
        // -1 before the type 7 turn or type 9 redirect, 0 when it starts, positive afterward.
        byte turnStep = -1;
        // Counts steps from 1, despite its name.
        int angle = 1;
        int accY = 0;
        int accG = 0;
        int accXFrac = 0;
        while (true) {
            short limit = maxTrailSteps;
            // Stops after maxTrailSteps segments unless the setting is negative.
            if (limit >= 0 && angle >= limit) {
                return;
            }
            int nextX = pX + speedX;
            int nextY = pY + speedY;
            drawThickLine(g, pX, pY, nextX, nextY, 1);

            // Labels steps 2..31 that divide by labelInterval, printing step - 1. Example: with
            // labelInterval 5, labels 4, 9, ..., 29 appear, and the label equal to markerStep gets
            // its own colour.
            if ((type == 6 || type == 8) && angle > 1 && angle <= 31 && angle % labelInterval == 0) {
                int step = angle - 1;
                if (step == markerStep) {
                    g.u(5592343);
                } else {
                    g.u(16711680);
                }
                g.i(String.valueOf(step), pX, pY + 5, 65);
                g.u(trailClr);
            }

            accXFrac += velX;
            accY += velY;
            accG += velY1;

            if (Math.abs(accXFrac) >= 100) {
                speedX += accXFrac / 100;
                accXFrac %= 100;
            }

            if (Math.abs(accY) >= 100) {
                speedY += accY / 100;
                accY %= 100;
            }

            if (Math.abs(accG) >= 100) {
                speedY += accG / 100;
                accG %= 100;
            }
            // Since && binds tighter than ||, the path ends when it is falling below the bottom of
            // the view, or when x leaves -100..mapId + 100, whichever way it moves.
            if (speedY > 0 && nextY > Flags.cameraY + GameCanvas.hieght || nextX < -100 || nextX > LevelManager.mapId + 100) {
                break;
            }

            // At markerStep a type 6 path also draws a short branch 8 pixels below, starting with
            // no speed, half the wind and gravity 30, then goes on.
            if (type == 6) {
                if (angle == markerStep) {
                    drawTrail(g, 0, nextX, nextY + 8, 0, 0, velX / 2, velY / 2, 30, 16776960);
                }
                g.u(trailClr);
            } else if (type == 7) {
                if (turnStep == 0) {
                    if (inverse) {
                        speedX += 1;
                    } else {
                        speedX -= 1;
                    }
                    turnStep++;
                } else if (turnStep > 0) {
                    if (inverse) {
                        speedX += 2;
                    } else {
                        speedX -= 2;
                    }
                } else if (speedY > 0) {
                    turnStep++;
                }
            } else if (type == 8) {
                if (angle == markerStep) {
                    int startAngle = this.angleDeg + GameUtils.normalizeAngle(GameUtils.angle(this.posX - pX, this.posY - pY));
                    if (this.angleDeg < 90) {
                        startAngle = 180 - startAngle;
                    }
                    startAngle -= 15;
                    for (int i = 0; i < 3; i++) {
                        drawTrail(g, 0, (GameUtils.cos(startAngle) * 20 >> 10) + pX, pY - 12 - (GameUtils.sin(startAngle) * 20 >> 10), shotLength * GameUtils.cos(startAngle) >> 11, -(shotLength * GameUtils.sin(startAngle) >> 11), velX, velY, velY1, 16776960);
                        startAngle += 15;
                    }
                    return;
                }
            } else if (type == 9 && turnStep < 0 && speedY > 0) {
                // redirect the rest of the path along the line from the start point
                int angle1 = GameUtils.angle(nextX - x, nextY - y);
                int wave = shotLength + 5;
                speedX = GameUtils.cos(angle1) * wave >> 10;
                speedY = -(wave * GameUtils.sin(angle1) >> 10);
                // Doubles a short redirected speed at most three times until |speedX| reaches 15.
                // Example: 4 becomes 8, then 16, and stops.
                if (speedX != 0) {
                    int i = 0;
                    while (Math.abs(speedX) < 15) {
                        i++;
                        if (i > 3) {
                            break;
                        }
                        speedX += speedX;
                        speedY += speedY;
                    }
                }
                g.u(-65536);
                // Zeroing the wind, gravity and carries makes the rest of the path straight, and
                // turnStep 0 keeps the redirect from running again.
                accY = 0;
                velX = 0;
                velY = 0;
                velY1 = 0;
                turnStep = 0;
                accG = 0;
                accXFrac = 0;
            }

            angle++;
            pX = nextX;
            pY = nextY;
        }
    }

    /**
     * Fills typeImages and the shared part images from one archive. Slots 13 and 15 reuse the bug
     * gun and arm images, and the marker comes from DataRegistry.hongTamImage, so that must be
     * loaded first.
     */
    public static void loadImages(byte[] b) {
        ResourceArchive resources = new ResourceArchive(b);
        markerImage = DataRegistry.hongTamImage;
        typeImages[0] = resources.getImage("yellowP.png");
        typeImages[1] = resources.getImage("cuteGirl.png");
        typeImages[2] = resources.getImage("greenP.png");
        typeImages[3] = resources.getImage("conKhiP.png");
        typeImages[4] = resources.getImage("rocketer.png");
        typeImages[5] = resources.getImage("robot.png");
        typeImages[6] = resources.getImage("ga.png");
        typeImages[7] = resources.getImage("tazz.png");
        typeImages[8] = resources.getImage("apache.png");
        typeImages[9] = resources.getImage("cowg.png");
        typeImages[10] = resources.getImage("magenta.png");
        typeImages[11] = resources.getImage("bosssmall.png");
        typeImages[12] = resources.getImage("bossbig.png");
        bugGunImage = resources.getImage("bug_gun.png");
        bugBodyImage = resources.getImage("bug_body.png");
        bugLegImage = resources.getImage("bug_leg.png");
        fireImage = resources.getImage("fire.png");
        armImage = resources.getImage("arm.png");
        legImage = resources.getImage("leg.png");
        bodyImage = resources.getImage("body.png");
        bodyInjuredImage = resources.getImage("body_injured.png");
        typeImages[14] = resources.getImage("bossrobot.png");
        ufoImage = resources.getImage("UFO.png");
        ufoFireImage = resources.getImage("UFOFire.png");
        khicauImage = resources.getImage("khicau.png");
        gunImage = resources.getImage("gun.png");
        bombImage = resources.getImage("bomb.png");
        fan1Image = resources.getImage("fan1.png");
        fan2Image = resources.getImage("fan2.png");
        bigGunImage = resources.getImage("gunbig.png");
        maImage = resources.getImage("ma.png");
        ma2Image = resources.getImage("ma2.png");
        backFanImage = resources.getImage("back_fan.png");
        frontFanImage = resources.getImage("front_fan.png");
        injuredImage = resources.getImage("injured.png");
        spiderImage = resources.getImage("spider.png");
        typeImages[18] = resources.getImage("mainGun.png");
        typeImages[21] = resources.getImage("eye.png");
        typeImages[13] = bugGunImage;
        typeImages[15] = armImage;
    }


    /**
     * Run by update while onFloor is true. Stopped or sliding units stop falling at once, except
     * units in state 5; types 25 and 26 are also hidden with a particle when in state 5. Below
     * rowLimit + 200 the unit is out of the map. Otherwise it descends pixel by pixel until
     * LevelManager.isMapDirt reports ground.
     */
    private void updateFall() {
        if ((this.stopped) || (this.sliding)) {
            if ((this.type == 25) || (this.type == 26)) {
                this.onFloor = false;
                this.falling = false;
                if (this.state == 5) {
                    new Particle(this.posX, this.posY, (byte) 1);
                    this.visible = false;
                }
                return;
            }
            if (this.state != 5) {
                this.onFloor = false;
                this.falling = false;
                return;
            }
        }
        // Off the bottom: the shared active flag clears, a fall out is reported once for the
        // current unit's own living unit, and autoPlay is turned off.
        if (this.posY > LevelManager.rowLimit + 200) {
            active = false;
            if (this.falling) {
                this.landed = true;
                this.falling = false;
                if ((this.state != 5) && (DataRegistry.currentUnit == this.owner) && (!this.reported)) {
                    Engine.getInstance().sendFallOut((short) this.posX, (short) this.posY);
                    this.reported = true;
                }
                this.onFloor = false;
                if (DataRegistry.autoPlay) {
                    Engine.getInstance().sendAutoPlay((byte) 1);
                    DataRegistry.autoPlay = false;
                }
            }
            this.anchorY = this.posY;
            if (this.state != 1) {
                setTrack(this.posX, this.anchorY);
            }
        } else {
            // Grows the allowed drop each frame; see count. The loop checks times + 1 positions,
            // so even count 0 moves at least one pixel.
            int times = Math.abs(this.count += this.velX2);
            if (times < 1) {
                times = 1;
            }
            for (int i = 0; i <= times; i++) {
                if (LevelManager.isMapDirt(this.posX, this.posY)) {
                    this.count = 0;
                    this.onFloor = false;
                    if (this.falling) {
                        this.landed = true;
                        this.falling = false;
                        // Landing while the active unit is type 15 sets triggered on this unit.
                        if (ActorList.getActive().type == 15) {
                            this.triggered = true;
                        }
                    }
                    this.anchorY = this.posY;
                    if (this.state != 1) {
                        setTrack(this.posX, this.anchorY);
                    }
                    // A landing that ends an action 23 move by the current player, outside an
                    // action sequence, is reported to ActorList as a teleport.
                    if ((this.owner == DataRegistry.currentUnit)
                            && (this.state != 1)
                            && (!ActionSequencer.active)
                            && (this.canTurn)
                            && (this.actionId == 23)) {
                        ActorList.teleportLanded(this.owner, (short) this.posX, (short) this.posY);
                    }
                    return;
                }
                this.posY += 1;
            }
        }
        // Runs only when no ground was found this frame, since landing returns early.
        if ((LevelManager.hintsOn) && (!this.alerted) && (LevelManager.spawnShot(this.posX, this.posY, (byte) 2))) {
            this.alerted = true;
        }
    }

    /**
     * Sends the shot. The bullet defaults to the type's mapped bullet and an armed actionId
     * overrides it; attackId keeps the type default, not the override. Action 2 keeps the bullet
     * but sends source type 2, and actions without a case keep the default.
     */
    private void selectAttack() {
        this.fleeing = false;
        active = true;
        this.spawned = true;
        this.fireBit = 1;
        ready = true;

        byte bulletType = BulletSprite.mapBulletType(this.type);
        this.attackId = bulletType;
        switch (this.actionId) {
            case 1:
                bulletType = 5;
                break;
            case 2:
                this.fireBit = (byte) (this.fireBit << 1);
                break;
            case 6:
                bulletType = 6;
                break;
            case 7:
                bulletType = 7;
                break;
            case 8:
                bulletType = 4;
                break;
            case 9:
                bulletType = 8;
                break;
            case 11:
                bulletType = 16;
                break;
            case 16:
                bulletType = 14;
                break;
            case 17:
                bulletType = 13;
                break;
            case 18:
                bulletType = 22;
                break;
            case 19:
                bulletType = 26;
                break;
            case 20:
                bulletType = 25;
                break;
            case 21:
                bulletType = 23;
                break;
            case 22:
                bulletType = 28;
                break;
            case 23:
                bulletType = 30;
                break;
            case 24:
                bulletType = 50;
                break;
            case 25:
                bulletType = 51;
                break;
            case 26:
                bulletType = 52;
                break;
            case 27:
                bulletType = 53;
                break;
            case 28:
                bulletType = 54;
                break;
            case 29:
                bulletType = 55;
                break;
            case 30:
                bulletType = 56;
                break;
            case 31:
                bulletType = 57;
        }

        sendState(bulletType, this.fireBit);
    }

    /**
     * Marks the unit dead with state 5, hp 0 and frame 7, drops control and shield, then wakes one
     * waiter on SEJavap.lock. A stopped unit of type 17 or 21 returns before the notify.
     */
    private void endTurn() {
        this.state = 5;
        this.hp = 0L;
        this.frame = 7;
        if (this.playerControlled) {
            this.playerControlled = false;
        }
        if (this.shielded) {
            this.shielded = false;
        }
        if (this.stopped) {
            if ((this.type == 21) || (this.type == 17)) {
                return;
            }
            if (!this.onFloor) {
                this.onFloor = true;
            }
        }
        // notify may only be called while holding the lock's monitor, hence the synchronized
        // block.
        synchronized (SEJavap.lock) {
            SEJavap.lock.notify();
        }
    }

    /**
     * Ignored while walking. The throttle decides how many degrees this call adds; clamping comes
     * before updateDirection so facing and frame match the clamped angle.
     */
    private void aimUp() {
        if (this.state != 1) {
            this.angleDeg += this.throttle.advance(System.currentTimeMillis(), TerrainMidlet.AngleSpeed);
            clampAngleByAction();
            updateDirection();
        }
    }

    private void aimDown() {
        if (this.state != 1) {
            this.angleDeg -= this.throttle.advance(System.currentTimeMillis(), TerrainMidlet.AngleSpeed);
            clampAngleByAction();
            updateDirection();
        }
    }

    /**
     * Writes the five settings in the same order and types the static initializer reads them; any
     * failure is ignored and nothing is stored.
     */
    public static void saveSettings() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeBoolean(showHp);
            dos.writeBoolean(showTrajectory);
            dos.writeBoolean(showHints);
            dos.writeShort(maxTrailSteps);
            dos.writeShort(labelInterval);
            dos.flush();
            byte[] data = bos.toByteArray();
            GameUtils.saveBytes(data, "V9Data");
            dos.close();
            bos.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Runs only for a unit that is not hidden, with no inputSystem, not in state 5, and either
     * autoPlay is on or the unit is non-AI and fleeing. Keys act only while onFloor is false. Any
     * Throwable is rethrown unchanged through sneakyThrow.
     */
    public final void handleInput() {//xu li dieu khien
        try {
            if ((!hidden) && (GameCanvas.inputSystem == null) && (!this.ai && this.fleeing || DataRegistry.autoPlay) && (this.state != 5)) {
                if (!BaseScreen.touchMode) {
                    // keyReleased[2] and [8] turn the aim in opposite directions, swapped by
                    // facing. In touch mode they only reset the throttle, and only when the other
                    // key is also up.
                    if ((GameCanvas.keyReleased[2] != false) && (!this.onFloor)) {
                        if (this.facing == 2) {
                            aimUp();
                        } else {
                            aimDown();
                        }
                    } else if (!GameCanvas.keyReleased[8]) {
                        this.throttle.reset();
                    }
                } else if (!GameCanvas.keyReleased[8]) {
                    this.throttle.reset();
                }
                if (!BaseScreen.touchMode) {
                    if ((GameCanvas.keyReleased[8] != false) && (!this.onFloor)) {
                        if (this.facing == 0) {
                            aimUp();
                        } else {
                            aimDown();
                        }
                    } else if (!GameCanvas.keyReleased[2]) {
                        this.throttle.reset();
                    }
                } else if (!GameCanvas.keyReleased[2]) {
                    this.throttle.reset();
                }
                if (!BaseScreen.touchMode) {
                    // Horizontal moves ignore a press combined with the opposite direction or with
                    // fire, except in touch mode, which instead clears the matching BaseScreen
                    // pressed flag.
                    if ((GameCanvas.keyReleased[4] != false) && (!this.onFloor) && (!GameCanvas.keyReleased[6]) && (!GameCanvas.keyReleased[5])) {
                        GdxBatch.move(this, false);
                    }
                } else if ((GameCanvas.keyReleased[4] != false) && (!this.onFloor)) {
                    BaseScreen.leftPressed = false;
                    GdxBatch.move(this, false);
                }
                if (!BaseScreen.touchMode) {
                    if ((GameCanvas.keyReleased[6] != false) && (!this.onFloor) && (!GameCanvas.keyReleased[4]) && (!GameCanvas.keyReleased[5])) {
                        GdxBatch.move(this, true);
                    }
                } else if ((GameCanvas.keyReleased[6] != false) && (!this.onFloor)) {
                    BaseScreen.rightPressed = false;
                    GdxBatch.move(this, true);
                }
                boolean fire = (GameCanvas.keyReleased[5] != false) && (!this.onFloor) && (!GameCanvas.keyReleased[4])
                        && (!GameCanvas.keyReleased[6]);
                if (fire) {
                    // A pending lastSetBet swallows this fire press, raises onFloor and clears the
                    // key, so nothing is charged.
                    if (SetBetCommand.lastSetBet == 1) {
                        SetBetCommand.lastSetBet = 0;
                        if (!this.onFloor) {
                            this.onFloor = true;
                        }
                        GameCanvas.keyReleased[5] = false;
                        return;
                    }
                    GameCanvas.inputKey[12] = false;
                    GameCanvas.inputKey[13] = false;
                    // Fire sequence: the first two held frames raise pressTicks to 2, and the
                    // third enters state 3 and decides chargeReady. A plain shot then fires when
                    // pressTicks reaches shotLength, 30 by default, or when the key is released
                    // earlier. A charged shot fills pressTicks to shotLength, then chargeTicks to
                    // markerStep.
                    if ((this.state != 3) && (this.pressTicks > 1)) {
                        this.state = 3;
                        this.attackId = BulletSprite.mapBulletType(this.type);
                        // Timed bullet types always charge when no item is armed; with an item,
                        // they charge only if it is armed.
                        if ((BulletSprite.isTimedType(this.attackId)) && (!this.attacking)) {
                            this.chargeReady = true;
                        } else if (this.armed) {
                            this.chargeReady = BulletSprite.isTimedType(this.attackId);
                        } else {
                            this.chargeReady = false;
                        }
                        DataRegistry.screenFx.startCharge();
                    } else if (!this.chargeReady) {
                        this.pressTicks += 1;
                        if (this.pressTicks >= shotLength) {
                            selectAttack();
                            if (BulletSprite.isTimedType(this.attackId)) {
                                this.chargeReady = true;
                            }
                            BaseScreen.onShot();
                            hidden = true;
                        }
                    } else if (!this.fullyCharged) {
                        this.pressTicks += 1;
                        if (this.pressTicks >= shotLength) {
                            this.fullyCharged = true;
                        }
                    } else {
                        this.chargeTicks += 1;
                        if (this.chargeTicks >= markerStep) {
                            selectAttack();
                            this.fullyCharged = false;
                            BaseScreen.onShot();
                            hidden = true;
                        }
                    }
                } else if (!this.chargeReady) {
                    // Releasing after charging started fires with the current pressTicks; a tap
                    // that never reached state 3 just clears the count.
                    if ((this.pressTicks > 1) && (this.state == 3)) {
                        this.state = 2;
                        selectAttack();
                        BaseScreen.onShot();
                    } else {
                        this.pressTicks = 0;
                    }
                } else if (this.state == 3) {
                    if (!this.fullyCharged) {
                        this.fullyCharged = true;
                    } else if (this.chargeTicks > 1) {
                        this.state = 2;
                        selectAttack();
                        this.fullyCharged = false;
                        BaseScreen.onShot();
                    }
                } else {
                    this.pressTicks = 0;
                    this.chargeTicks = 0;
                }
                // Walking ends when the key for the current facing is released; the new x is sent
                // only if it changed since the last report.
                if ((this.state == 1)
                        && (((!GameCanvas.keyReleased[4]) && (this.facing == 0))
                        || ((!GameCanvas.keyReleased[6]) && (this.facing == 2)))) {
                    this.state = 0;
                    updateDirection();
                    if (this.lastX != this.posX) {
                        Engine.getInstance().sendMove((short) this.posX, (short) this.posY);
                    }
                    this.lastX = (short) this.posX;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Starts a floating score that rises from 35 pixels above the unit, one pixel per draw, until
     * it passes 200. Zero and positive values get a plus, so 0 shows " +0" and -5 shows " -5".
     */
    public final void showScore(int n) {
        this.showScoreText = true;
        this.scoreTimer = 35;
        if (n >= 0) {
            this.scoreText = " +" + n;
        } else {
            this.scoreText = " " + n;
        }
        DataRegistry.unitManager.markHit(this.posX, this.posY);
        DataRegistry.waitForRender();
    }

    /**
     * Throws two debris particles to each side from 12 pixels above the unit, then forces a screen
     * update.
     */
    public final void showSparks() {
        DataRegistry.particles.addDebris(this.posX, this.posY - 12, GameUtils.randomInt(4), GameUtils.randomRange(-8, -5), (byte) 20);
        DataRegistry.particles.addDebris(this.posX, this.posY - 12, GameUtils.randomInt(3), GameUtils.randomRange(-8, -4), (byte) 20);
        DataRegistry.particles.addDebris(this.posX, this.posY - 12, -GameUtils.randomInt(4), GameUtils.randomRange(-8, -5), (byte) 20);
        DataRegistry.particles.addDebris(this.posX, this.posY - 12, -GameUtils.randomInt(3), GameUtils.randomRange(-8, -4), (byte) 20);
        GameCanvas.updateTimer = 0;
        GameCanvas.needsUpdate = true;
    }

    /**
     * Ignored while already in state 8 or 5. n becomes the draw direction during the animation,
     * and update ends it after 26 frames.
     */
    public final void startDeath(int n) {
        if ((this.state != 8) && (this.state != 5)) {
            this.state = 8;
            this.animTimer = 0;
            this.frame = 6;
            this.deathAnim = n;
        }
    }

    /**
     * Angles strictly between 90 and 255 face 0, all others face 2, and frame grows with
     * steepness. Example: 200 gives frame 0, 130 gives 2 and 100 gives 3 facing 0, while 70 gives
     * 3, 0 gives 1 and -20 gives 0 facing 2. Exactly 90 counts as facing 2.
     */
    public final void updateDirection() {
        if ((this.angleDeg < 255) && (this.angleDeg > 90)) {
            this.facing = 0;
            if (this.angleDeg > 195) {
                this.frame = 0;
                return;
            }
            if (this.angleDeg > 165) {
                this.frame = 1;
                return;
            }
            if (this.angleDeg > 115) {
                this.frame = 2;
                return;
            }
            this.frame = 3;
            return;
        }
        this.facing = 2;
        if (this.angleDeg > 65) {
            this.frame = 3;
            return;
        }
        if (this.angleDeg > 15) {
            this.frame = 2;
            return;
        }
        if (this.angleDeg > -15) {
            this.frame = 1;
            return;
        }
        this.frame = 0;
    }

    /**
     * State 7 makes update loop frames 8 and 9 until the state changes.
     */
    public final void startVictory() {
        this.frame = 8;
        this.state = 7;
    }

    /**
     * Per-frame logic. It ramps speed, runs the timed states, refreshes the aim marker offset,
     * walks AI units toward anchorX, starts deferred falls and runs updateFall. It also re-applies
     * the base angle limits when no item is armed, ticks burning, and finishes a pending return.
     */
    public void update() {
        if (ActorList.activeId == DataRegistry.currentUnit) {
            if (this.speed < this.maxSpeed) {
                this.speed += 2;
            }
            if (this.speed > this.maxSpeed) {
                this.speed = this.maxSpeed;
            }
        }
        switch (this.state) {
            case 5:
                if ((this.type != 23) && (this.type != 24) && (this.type != 25) && (this.type != 26)) {
                    if (this.cooldown <= 0) {
                        DataRegistry.particles.addSmoke(this.posX, this.posY - 8, (byte) 5);
                        this.cooldown = 100;
                    } else {
                        this.cooldown -= 1;
                    }
                }
                break;
            case 8:
                this.animTimer += 1;
                // After 26 frames in state 8, a unit with no hp left dies through endTurn;
                // otherwise it returns to idle with its aim frame restored.
                if (this.animTimer > 25) {
                    if (this.hp <= 0L) {
                        endTurn();
                    } else {
                        this.state = 0;
                        updateDirection();
                        this.animTimer = 0;
                    }
                }
                break;
            case 7:
                this.animTimer += 1;
                // Advances every fifth frame, cycling 8, 9, 8, ...
                if (this.animTimer > 4) {
                    this.frame += 1;
                    if (this.frame == 10) {
                        this.frame = 8;
                    }
                    this.animTimer = 0;
                }
                break;
            default:
                break;
        }

        // The marker offsets use the same shotLength scaling as the trajectory start speed; see
        // the field comments for which holds which axis.
        this.velY = shotLength * GameUtils.cos(this.angleDeg) >> 10;
        this.velX = shotLength * GameUtils.sin(this.angleDeg) >> 10;

        // AI units step once per frame toward anchorX; once x matches while idle, y snaps to
        // anchorY.
        if ((this.ai) && (!this.stopped) && (!this.frozen) && (!this.onFloor)) {
            if (this.anchorX < this.posX) {
                walk(false);
            } else if (this.anchorX > this.posX) {
                walk(true);
            }
            if ((this.anchorX == this.posX) && (this.anchorY != this.posY) && (this.state == 0)) {
                this.posY = this.anchorY;
            }
        }

        // A deferred fall waits until ActionSequencer is idle, then becomes a real fall.
        if ((this.pendingFall) && (!ActionSequencer.active)) {
            if (!this.onFloor) {
                this.onFloor = true;
            }
            this.pendingFall = false;
            this.falling = true;
        }
        if (this.onFloor) {
            updateFall();
        }

        if (!this.attacking) {
            // Types 15 and 17 are already excluded by the type <= 9 test; only one side of the
            // range is enforced here.
            if ((this.type <= 9) && (this.type != 15) && (this.type != 17)) {
                if (this.facing == 0) {
                    int limit = 180 - baseAngles[this.type];
                    if (this.angleDeg > limit) {
                        this.angleDeg = limit;
                    }
                }
                if (this.facing == 2) {
                    int limit = baseAngles[this.type];
                    if (this.angleDeg < limit) {
                        this.angleDeg = limit;
                    }
                }
            }
        }

        if (this.burning) {
            this.burnTimer += 1;
            if (this.burnTimer == 20) {
                this.burnTimer = 0;
                this.burning = false;
                GameCanvas.needsUpdate = true;
            }
            // Flame particles spawn on even ticks within 10 pixels across and from 20 above to 2
            // below the unit.
            if (GameCanvas.gameTick % 2 == 0) {
                new Particle(GameUtils.randomRange(this.posX - 10, this.posX + 10), GameUtils.randomRange(this.posY - 20, this.posY + 2), (byte) 10);
            }
        }

        // A return that ends on its target while walking wakes the waiter on SEJavap.lock.
        if ((this.state == 1) && (this.posX == this.returnX) && (this.posY == this.returnY) && (this.returning)) {
            this.returning = false;
            synchronized (SEJavap.lock) {
                SEJavap.lock.notify();
            }
        }
        if (this.returning) {
            this.returnTimer += 1;
            // After 200 frames the return is forced by teleporting to the return point before
            // waking the waiter.
            if (this.returnTimer == 200) {
                this.posX = this.returnX;
                this.posY = this.returnY;
                this.returnTimer = 0;
                this.returning = false;
                synchronized (SEJavap.lock) {
                    SEJavap.lock.notify();
                    return;
                }
            }
        }
    }

    /**
     * Starts the drop onto ActorList.units[slot], remembering the current position as the point to
     * come back to; updateDrop does the moving.
     */
    public final void startDrop(byte slot) {
        this.sliding = true;
        this.targetSlot = slot;
        this.dropping = true;
        this.startX = this.posX;
        this.startY = this.posY;
    }

    /**
     * Applies a shot chosen elsewhere. It moves the unit to the shot's base point, faces it toward
     * the first path point, sets the angle and frame, and hands the paths to itemBag.startShot;
     * the unit then stays in state 4. pX must hold at least one non-empty path unless bulletNumber
     * is 36.
     */
    public final void initFromServer(byte shotClientId, byte bulletType, short bulletBasePosx, short bulletBasePosy, byte bulletNumber, short[][] pX, short[][] pY, byte baseAngle, byte step, short bulletAngle, short[][] bulletPower, short[][] angleStep, int aimmingPosX, int aimingPosy) {
        this.spawned = true;
        active = true;
        this.atTarget = false;

        // Only the current player's own unit, on its own turn, leaves the fleeing state here.
        if ((ActorList.isMyTurn()) && (this.owner == DataRegistry.currentUnit)) {
            this.fleeing = false;
        }

        this.lastX = bulletBasePosx;
        this.anchorX = bulletBasePosx;
        this.posX = bulletBasePosx;
        this.anchorY = bulletBasePosy;
        this.posY = bulletBasePosy;
        Artillery.aimX = aimmingPosX;
        Artillery.aimY = aimingPosy;
        int pathCount = pX.length;
        setTrack(bulletBasePosx, bulletBasePosy);

        if (bulletNumber != 36) {
            if (pX[0][0] > bulletBasePosx) {
                this.facing = 2;
            } else {
                this.facing = 0;
            }
        }
        this.attackId = bulletNumber;
        this.angleDeg = bulletAngle;
        updateDirection();

        DataRegistry.itemBag.startShot(shotClientId, bulletType, bulletNumber, pX, pY, baseAngle, step, bulletPower, angleStep, this.layer);

        this.state = 4;

        if (bulletNumber == 35) {
            this.specialShot = true;
        }
        // Bullet 43 keeps its paths for a later bullet 47 and spawns a flyer 100 pixels past mapId
        // at the first path's y.
        if (bulletNumber == 43) {
            this.waypointsX = pX;
            this.waypointsY = pY;
            ActorList.spawnFlyer(bulletType, (short) (LevelManager.mapId + 100), pY[0][0]);
        }
        if (bulletNumber == 44) {
            // Bullet 44 publishes the last x of the first path to Monster.pathEndX.
            Monster.pathEndX = pX[0][(pX[0].length - 1)];
        }
        // direction takes the quadrant from this unit to the saved waypoint when it is 0..3, and
        // keeps its value for any other result; if no 43 paths were saved, or they are too short,
        // the exception is swallowed and direction is unchanged.
        if (bulletNumber == 47) {
            try {
                int prevent = Geometry.quadrant(this.posX, this.posY, this.waypointsX[2][3], this.waypointsY[2][3]);
                if (prevent != 0) {
                    if (prevent == 1) {
                        this.direction = 1;
                    } else if (prevent == 2) {
                        this.direction = 2;
                    } else if (prevent == 3) {
                        this.direction = 3;
                    }
                } else {
                    this.direction = 0;
                }
            } catch (Exception ex) {
            }
        }
    }

    public final void takeDamage(int amount) {
        this.hurt = true;
        this.damage = amount;
    }

    /**
     * Starts steering toward the point for flyToTarget and remembers the current position as home.
     * The unit faces 2 with direction 1 when the target is to the right, otherwise 0 with
     * direction 0.
     */
    public final void setTarget(int targetX, int targetY) {
        this.steering = true;
        this.targetX = targetX;
        this.targetY = targetY;
        this.homeX = this.posX;
        this.homeY = this.posY;
        if (targetX > this.posX) {
            this.facing = 2;
            this.direction = 1;
        } else {
            this.facing = 0;
            this.direction = 0;
        }
    }

    /**
     * For a non-local call, it sends the item use once per attack, clears the history slot (not in
     * game mode 7) and marks attacking, without applying the effect. Locally, it sets armed,
     * shielded or playerControlled per item, spawns the item particles, aims for actions 20, 22
     * and 23, records actionId and resets the fire counters.
     */
    public final void performAction(int action, boolean local, int slot) {
        if (!local) {
            if (!this.attacking) {
                Engine.getInstance().sendUseItem((byte) action);
                if (MapScreen.gameMode != 7) {
                    this.history[slot] = -1;
                }
                this.attacking = true;
            }
            return;
        }
        // Action 100 is the no-item choice: it gets particle kind 38, uses no inventory and leaves
        // fullyCharged untouched.
        if (action != 100) {
            switch (action) {
                case 0:
                case 2:
                case 32:
                case 33:
                    this.armed = true;
                    new Particle(this.posX, this.posY - 12, (byte) 5, this.owner, (byte) action);
                    break;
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
                case 30:
                    this.armed = false;
                    new Particle(this.posX, this.posY - 12, (byte) 5, this.owner, (byte) action);
                    break;
                case 3:
                    this.armed = true;
                    this.shielded = true;
                    new Particle(this.posX, this.posY - 12, (byte) 5, this.owner, (byte) action);
                    if (!this.playerControlled) {
                        new Particle(this.posX, this.posY, (byte) 4, this.owner, (byte) action);
                    }
                    break;
                case 4:
                case 34:
                    this.armed = true;
                    this.playerControlled = true;
                    new Particle(this.posX, this.posY - 12, (byte) 5, this.owner, (byte) action);
                    new Particle(this.posX, this.posY, (byte) 4, this.owner, (byte) action);
                    break;
                case 5:
                case 10:
                    this.armed = true;
                    new Particle(this.posX, this.posY - 12, (byte) 5, this.owner, (byte) action);
                    break;
                case 20:
                    // Action 20 starts level: angle 0 facing 2 or 180 facing 0.
                    if (this.facing == 2) {
                        this.angleDeg = 0;
                    }
                    if (this.facing == 0) {
                        this.angleDeg = 180;
                    }
                    this.armed = false;
                    new Particle(this.posX, this.posY - 12, (byte) 5, this.owner, (byte) action);
                    break;
                case 22:
                    this.angleDeg = 89;
                    this.armed = false;
                    new Particle(this.posX, this.posY - 12, (byte) 5, this.owner, (byte) action);
                    break;
                case 23:
                    this.angleDeg = -89;
                    this.armed = false;
                    new Particle(this.posX, this.posY - 12, (byte) 5, this.owner, (byte) action);
                    break;
                case 35:
                    this.armed = true;
                    new Particle(this.posX, this.posY - 12, (byte) 5, this.owner, (byte) action);
                    new Particle(this.posX, this.posY, (byte) 4, this.owner, (byte) action);
                    break;
                default:
                    break;
            }
        } else {
            new Particle(this.posX, this.posY - 12, (byte) 5, this.owner, (byte) 38);
        }
        this.actionId = action;
        this.state = 0;
        if (!this.playerControlled) {
            new Particle(this.posX, this.posY - 12, (byte) 3, this.owner, (byte) action);
        }
        // Only the current player's own unit spends an inventory item.
        if ((this.owner == DataRegistry.currentUnit) && (action != 100)) {
            UpgradeScreen.getItem(action).count--;
        }
        this.pressTicks = 0;
        this.chargeTicks = 0;
        if (this.actionId != 100) {
            if (this.fullyCharged) {
                this.fullyCharged = false;
            }
        }
    }

    /**
     * Shows the hp change as a popup and stores the new hp and bar width. Example: 100 to 70 shows
     * "- 30", 70 to 80 shows "+ 10", and no change shows "+ 0". Zero or less triggers endTurn, and
     * only damage marks the hit and waits for a render.
     */
    public final void setHp(long hp, byte hpBar) {
        this.popupVisible = true;
        this.hpBar = hpBar;
        boolean damaged = false;
        if (hp < this.hp) {
            this.popupText = ("- " + (this.hp - hp));
            damaged = true;
            DataRegistry.unitManager.markHit(this.posX, this.posY);
        } else {
            this.popupText = ("+ " + (hp - this.hp));
        }
        this.popupTimer = 25;
        this.hp = hp;
        if (hp <= 0L) {
            endTurn();
        }
        if (damaged) {
            DataRegistry.waitForRender();
        }
    }

    /**
     * Draws the unit when visible. Within 75 pixels of the view horizontally it draws the body,
     * hover shield, HP bar, label, floating texts and aim marker; otherwise an enemy of the active
     * unit gets an edge indicator. The icon and the trajectory preview are drawn in both cases.
     */
    public void draw(q g) {
        if (this.visible) {
            byte owner = this.owner;
            if ((this.posX > Flags.cameraX - 75) && (this.posX - 75 < Flags.cameraX + GameCanvas.wdith)) {
                // In game mode 7 a dead unit draws nothing except the icon and preview.
                if ((MapScreen.gameMode != 7) || ((this.state != 5) && (this.hp != 0L))) {
                    body:
                    {
                        // A player-controlled unit is hidden from the other team while no status
                        // text is shown, and still gets its popups.
                        if (DataRegistry.statusText.equals("") && this.playerControlled) {
                            byte current = DataRegistry.currentUnit;
                            if ((this.owner != current) && (this.evenTeam != ActorList.units[current].evenTeam)) {
                                // hidden from the other team
                                break body;
                            }
                        }
                        // Hover shield: walkFrame advances every second draw and picks a 47-pixel
                        // row of the shield sheet.
                        if ((this.state != 5) && (this.type < 11) && (this.hovering)) {
                            this.walkTick += 1;
                            if (this.walkTick == 2) {
                                this.walkTick = 0;
                                this.walkFrame += 1;
                                if (this.walkFrame > 3) {
                                    this.walkFrame = 0;
                                }
                            }
                            g.g(shieldSheet, 0, this.walkFrame * 47, 41, 47, 0, this.posX, this.posY, 33);
                        }
                        int dir = this.facing;
                        if (this.state == 8) {
                            dir = this.deathAnim;
                        }
                        // These types skip the body, flash, emitter and idle logic in this method.
                        if ((this.type != 15) && (this.type != 16) && (this.type != 17) && (this.type != 19) && (this.type != 21) && (this.type != 22) && (this.type != 23) && (this.type != 24)) {
                            if ((MapScreen.gameMode != 7) || ((this.state != 5) && (this.hp != 0L))) {
                                if (this.renderer != null) {
                                    this.renderer.draw(g, dir, this.frame, this.posX, this.posY);
                                } else {
                                    this.sprite.draw(this.frame, this.posX, this.posY, dir, 33, g);
                                }
                                if ((this.shadowImage != null)
                                        && (DataRegistry.gameOverFlag)) {
                                    g.d(this.shadowImage, this.posX - ((this.evenTeam ? Fonts.teamAFont : Fonts.teamBFont).stringWidth(this.label) >> 1) - 5, this.posY - 43, 33);
                                }
                            }
                            if (flashing) {
                                flashTimer += 1;
                                if (flashTimer == 10) {
                                    flashTimer = 0;
                                    flashing = false;
                                }
                            }
                            if (this.emitting) {
                                if (GameCanvas.gameTick % 5 == 0) {
                                    new Particle(GameUtils.randomRange(this.posX - 10, this.posX + 10), GameUtils.randomRange(this.posY - 20, this.posY + 2), (byte) 10);
                                }
                            }
                            if ((DataRegistry.itemBag.shotState == 0) && (owner == DataRegistry.currentUnit) && (GameCanvas.gameTick % 2 == 0)) {
                                this.idleTick += 1;
                                if (this.idleTick == 2) {
                                    this.idleTick = 0;
                                }
                            }
                        }
                        if (DataRegistry.statusText.equals("")) {
                            if ((this.type != 15) && (this.state != 5) && (this.hp > 0L)) {
                                // The bar sits barY + 1 pixels above posY. Example: type 0 at posY
                                // 200 puts it at y 159, and type 10 at 153.
                                byte barY = (byte) (this.type == 10 ? 46 : 40);
                                g.u(16777215);
                                g.l(this.posX - 15, this.posY + 5 - barY - 6, 25, 4);
                                int bar = this.hpBar;
                                // The bar colour is chosen from three bands: above 16, above 8,
                                // and 8 or less.
                                g.u(bar > 16 ? 65280 : bar > 8 ? 16744512 : 16711680);
                                // Clamping after the colour is picked still caps the filled width
                                // at the 25-pixel frame.
                                if (this.hpBar > 25) {
                                    this.hpBar = 25;
                                }
                                g.l(this.posX - 15, this.posY + 5 - barY - 6, this.hpBar, 4);
                                g.u(0);
                                g.f(this.posX - 15, this.posY + 5 - barY - 6, 25, 4);
                                if (showHp) {
                                    Fonts.hpFont.drawString(g, "HP: " + this.hp + "/" + this.maxHp, this.posX, this.posY + 5 - barY - 29, 2);
                                }
                            }
                        }
                        if ((DataRegistry.statusText.equals("")) && !(this instanceof Monster)) {
                            Fonts font;
                            // The active owner's label blinks, shown while gameTick % 10 is 6..9.
                            if (ActorList.activeId == this.owner) {
                                if (GameCanvas.gameTick % 10 > 5) {
                                    font = this.evenTeam ? Fonts.teamAFont : Fonts.teamBFont;
                                    font.drawString(g, this.label, this.posX, this.posY - 50, 2);
                                }
                            } else {
                                font = this.evenTeam ? Fonts.teamAFont : Fonts.teamBFont;
                                font.drawString(g, this.label, this.posX, this.posY - 50, 2);
                            }
                            byte iconY = (byte) (this.type == 10 ? 41 : 33);
                            MapScreen.drawIcon(g, this.rank, this.posX, this.posY - iconY, 3);
                        }
                    }
                    drawPopup(g);
                    // Rises from 30 pixels until the offset passes 200.
                    if (this.showExpText) {
                        g.u(16711680);
                        Fonts.infoFont.drawString(g, this.expText, this.posX, this.posY - this.expTimer, 3);
                        this.expTimer += 1;
                        if (this.expTimer > 200) {
                            this.showExpText = false;
                            this.expText = "";
                        }
                    }
                    if (this.showScoreText) {
                        Fonts.infoFont.drawString(g, this.scoreText, this.posX, this.posY - this.scoreTimer, 3);
                        g.d(BaseScreen.coinImage, this.posX + 20, this.posY - this.scoreTimer + 10, 3);
                        this.scoreTimer += 1;
                        if (this.scoreTimer > 200) {
                            this.showScoreText = false;
                            this.scoreText = "";
                        }
                    }
                    // The aim marker shows only on the current player's own unit during its turn,
                    // not in state 8 and not for Monster.
                    if ((ActorList.isMyTurn()) && (DataRegistry.currentUnit == this.owner) && (this.state != 8)) {
                        if (!(this instanceof Monster)) {
                            g.d(markerImage, this.posX + this.velY, this.posY - this.velX - 11, 3);
                        }
                    }
                    g.u(0);
                }
            } else if ((owner != ActorList.activeId) && (ActorList.getActive() != null)
                    && (ActorList.getActive().evenTeam != this.evenTeam)) {
                int x = this.posX;
                int y = this.posY - 12;
                if ((x <= Flags.cameraX + 5) || (x >= Flags.cameraX + GameCanvas.wdith - 10)
                        || (y <= Flags.cameraY + 20) || (y >= Flags.cameraY + GameCanvas.hieght - 30)) {
                    if (x < Flags.cameraX + 5) {
                        x = Flags.cameraX + 5;
                    } else if (x > Flags.cameraX + GameCanvas.wdith - 10) {
                        x = Flags.cameraX + GameCanvas.wdith - 10;
                    }
                    if (y < Flags.cameraY + 20) {
                        y = Flags.cameraY + 20;
                    } else if (y > Flags.cameraY + GameCanvas.hieght - 30) {
                        y = Flags.cameraY + GameCanvas.hieght - 30;
                    }
                    g.u(16711680);
                    g.l(x, y, 2, 2);
                    if (GameCanvas.gameTick % 10 > 5) {
                        g.f(x - 2, y - 2, 5, 5);
                    }
                }
            }
            if (this.showIcon) {
                g.d(Particle.marker, this.posX, this.posY - 12, 3);
            }
            if ((ActorList.isMyTurn()) && (ActorList.activeId == this.owner)) {
                drawTrajectory(g);
            }
        }
    }

    /**
     * Moves one step. It enters walking from states 0, 2 and 8, and turning mirrors the angle (180
     * - angle) except while charging. Non-AI units stop after 61 steps. A wall 5 pixels up undoes
     * the step, ground up to 4 pixels higher is climbed, and otherwise onFloor stays true so
     * updateFall drops the unit.
     */
    public final void walk(boolean right) {
        if ((this.state == 0) || (this.state == 2) || (this.state == 8)) {
            this.state = 1;
            this.frame = 4;
        }
        if (this.state != 3) {
            if (right) {
                if (this.facing != 2) {
                    this.angleDeg = (180 - this.angleDeg);
                }
                this.facing = 2;
            } else {
                if (this.facing != 0) {
                    this.angleDeg = (180 - this.angleDeg);
                }
                this.facing = 0;
            }
        }
        if ((!this.showIcon) && (this.state == 1)) {
            if (!this.falling) {
                this.falling = true;
            }
            // Hints spawn only while no effects are running.
            if ((LevelManager.hintsOn) && (DataRegistry.effectList.size() == 0)) {
                LevelManager.spawnShot(this.posX, this.posY, (byte) 0);
            }
            int stepDistance = this.moveStep;
            // A shielded unit always moves 2 per step, whatever moveStep is.
            if (this.shielded) {
                stepDistance = 2;
            }
            if (!this.ai) {
                if (this.moveCount > 60) {
                    return;
                }
                this.moveCount += 1;
            }
            this.animTimer += 1;
            // Walk frames alternate 4 and 5, changing every third call.
            if (this.animTimer > 2) {
                this.frame += 1;
                if (this.frame == 6) {
                    this.frame = 4;
                }
                this.animTimer = 0;
            }
            this.posX = (right ? this.posX + stepDistance : this.posX - stepDistance);
            if (!this.onFloor) {
                this.onFloor = true;
            }
            // A blocked step is undone and also not counted against the non-AI limit.
            if (LevelManager.isMapDirt(this.posX, this.posY - 5)) {
                if (!this.ai) {
                    this.moveCount -= 1;
                }
                this.posX = (right ? this.posX - stepDistance : this.posX + stepDistance);
                this.onFloor = false;
                if ((this.ai) && (this.posX == this.anchorX) && (this.posY != this.anchorY)) {
                    this.posY = this.anchorY;
                }
                return;
            }
            // Checks from 4 pixels up down to the current row, so the highest ground wins.
            // Example: dirt at 97 with posY 100 lifts the unit to 97.
            for (int d = 4; d >= 0; d -= 1) {
                if (LevelManager.isMapDirt(this.posX, this.posY - d)) {
                    this.anchorY = (this.posY -= d);
                    this.onFloor = false;
                    return;
                }
            }
        }
    }

    /**
     * Exactly 100 turns hovering on; any other value turns it off.
     */
    public final void setMaxSpeed(byte speed) {
        this.maxSpeed = speed;
        if (speed == 100) {
            this.hovering = true;
        }
        if (speed != 100) {
            this.hovering = false;
        }
    }

    /**
     * Moves howFar pixels per call toward the target while onFloor is false. The y difference is
     * posY - targetY because y grows downward. Arrival is a window of howFar / 2 on each side
     * (howFar 10 means targetX - 5 <= x < targetX + 5); then the unit snaps to the target, finds
     * the ground below and stops steering. Passing mapId wraps it to x -100 and sends it home.
     */
    public final void flyToTarget(int howFar) {
        if (this.posX >= LevelManager.mapId) {
            this.posX = -100;
            this.targetX = this.homeX;
            this.targetY = this.homeY;
            Monster.trailOffset = 0;
        }
        int angle = GameUtils.angle(this.targetX - this.posX, this.posY - this.targetY);
        IntBox box = new IntBox(GameUtils.cos(angle) * howFar >> 10,
                -(GameUtils.sin(angle) * howFar >> 10));
        this.moveDx = box.xPos;
        this.moveDy = box.yPos;
        if (!this.onFloor) {
            this.posX += this.moveDx;
            this.posY += this.moveDy;
        }
        if ((this.posX < this.targetX + howFar / 2) && (this.posX >= this.targetX - howFar / 2)
                && (this.posY < this.targetY + howFar / 2) && (this.posY >= this.targetY - howFar / 2)) {
            this.posX = this.targetX;
            this.posY = this.targetY;
            this.scanY = this.targetY;
            while (this.scanY < LevelManager.rowLimit) {
                if (LevelManager.isMapDirt(this.posX, this.scanY)) break;
                this.scanY += 1;
            }
            this.attackId = -1;
            this.atTarget = true;
            this.steering = false;
            GameCanvas.needsUpdate = true;
        }
    }

    /**
     * Strictly greater faces 2; equal values face 0.
     */
    public final void setFacing(int faceA, int faceB) {
        if (faceA > faceB) {
            this.facing = 2;
        } else {
            this.facing = 0;
        }
    }

    /**
     * Starts 25 pixels above the unit and rises one per draw until the offset passes 50, then
     * hides.
     */
    protected final void drawPopup(q g) {
        if (this.popupVisible) {
            g.u(16711680);
            Fonts.popupFont.drawString(g, this.popupText, this.posX, this.posY - this.popupTimer, 3);
            this.popupTimer += 1;
            if (this.popupTimer > 50) {
                this.popupVisible = false;
                this.popupText = "";
            }
        }
    }

    /**
     * Example: with the target unit at posY 300, this unit descends 6 per frame and stops at 276,
     * then rises 6 per frame, keeping the target 24 below it, until it reaches startY.
     */
    public final void updateDrop() {
        if (this.sliding) {
            this.onFloor = false;
            this.direction = 3;
            if (this.dropping) {
                this.posY += 6;
                int n = ActorList.units[this.targetSlot].posY - 24;
                if (this.posY >= n) {
                    this.posY = n;
                    this.dropping = false;
                    this.settling = true;
                }
            }
            if (this.settling) {
                this.posY -= 6;
                ActorList.units[this.targetSlot].posY = this.posY + 24;
                ActorList.units[this.targetSlot].anchorY = this.posY + 24;
                if (this.posY <= this.startY) {
                    this.posY = this.startY;
                    this.anchorY = this.startY;
                    this.settling = false;
                    this.sliding = false;
                    GameCanvas.needsUpdate = true;
                }
            }
        }
    }

    /**
     * Like showScore, but starts 30 pixels up with an "exp:" prefix, and zero counts as positive.
     */
    public final void showExp(int n) {
        this.showExpText = true;
        this.expTimer = 30;
        if (n >= 0) {
            this.expText = "exp: +" + n;
        } else {
            this.expText = "exp: " + n;
        }
        DataRegistry.unitManager.markHit(this.posX, this.posY);
        DataRegistry.waitForRender();
    }

    /**
     * Only the current player's own unit records its track; other units keep their spawn values.
     */
    public final void setTrack(int x, int y) {
        if (this.owner == DataRegistry.currentUnit) {
            this.trackX = x;
            this.trackY = y;
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure turns the cast into no check, so the original throwable leaves
        // unchanged; the RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
