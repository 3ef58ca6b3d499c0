/*
 * Models one unit on the battle map: its position, aim angle, hit points, charge-and-fire state
 * and the floating texts drawn over it, plus static images and display settings that every unit
 * shares. The static initializer reads the settings from the "V9Data" record, and saveSettings
 * writes them back in the same order; loadImages must fill unitImages and angleLimits must be
 * assigned before any unit is built, since the constructor reads both. Each game tick, update
 * advances the state machine, walking and ground settling, and updateInput turns key flags into
 * rotation, movement and shots (prepareShot, then sendShot to GameClient). applyRemoteState
 * replays a shot received for this unit, and render draws the unit, its bars and labels, an
 * off-screen marker and the simulated aim path. finishTurn and teleport completion call notify on
 * SyncLock.lock.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.GdxBatch;

public class Unit {

    public static Image legImage;
    public static Image bodyImage;
    public static Image bodyInjuredImage;
    public static Image khicauImage;
    public static Image gunImage;
    public static Image bombImage;
    public static Image fan1Image;
    public static Image fan2Image;
    public static Image gunBigImage;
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
     * Set by prepareShot and applyRemoteState when a shot starts; updateGround clears it when the
     * unit drops more than 200 pixels below the map.
     */
    public static boolean dirtyFlag;
    /**
     * Raised by prepareShot whenever a shot is sent.
     */
    public static boolean actionFlag;
    /**
     * Per-type elevation limit, indexed by type: side 2 keeps the angle at or above the limit, and
     * side 0 at or below 180 minus the limit. For example, a limit of 20 gives 20..89 on side 2
     * and 91..160 on side 0.
     */
    public static short[] angleLimits;
    /**
     * Map offsets copied from the last applyRemoteState call; they are shared by every unit.
     */
    public static int mapOffsetX;
    public static int mapOffsetY;
    /**
     * While true, updateInput ignores all keys. It is set right after input fires a shot.
     */
    public static boolean frozen;
    /**
     * When set, render counts flashCounter up to 10 draws and then clears it again.
     */
    public static boolean showGainFlag;
    /**
     * Counts the draws made while showGainFlag is on.
     */
    private static int flashCounter;
    private static int bobOffset;
    /**
     * Shared tick for the bobbing of types 13 and 15 in drawType. Because it is static, every such
     * unit drawn advances the same counter.
     */
    private static int frameCounter;
    private static int armOffsetX;
    /**
     * Shared tick for the up-and-down offset of type 17; it also advances once per draw of any
     * such unit.
     */
    private static int blinkCounter;
    private static int blinkOffset;
    private static Image aimIcon;
    private static Image armImage;
    /**
     * Indexed by unit type. loadImages fills slots 0 to 15 (13 and 15 alias the bug gun and arm
     * images), 18 and 21; the constructor builds each unit's sprite sheet from this table.
     */
    public static Image[] unitImages;
    /**
     * Captured from Geometry.gaugeFullImage once, when the class is initialized. render draws it
     * as 41x47 frames behind units whose topLocked is set.
     */
    private static Image defaultImage;
    /**
     * Charge ticks that fire an ordinary shot automatically. It is also the launch speed that the
     * aim preview uses.
     */
    public static int powerMax;
    /**
     * Release ticks that fire a held (beam) shot. drawProjectile also uses it as the step at which
     * kinds 6 and 8 split, and as the step label it highlights.
     */
    public static int releaseMax;
    /**
     * Persisted setting: when true, render prints the numeric "HP: hp/maxHp" text above the health
     * bar.
     */
    public static boolean showHpBar;
    /**
     * Persisted setting: drawAimPreview draws nothing while this is false.
     */
    public static boolean showAim;
    public static boolean thirdSetting;
    /**
     * drawProjectile stops after this many simulated steps. A negative value removes the cap, and
     * then only the screen bounds end the path.
     */
    public static short maxTrailPoints;
    /**
     * Step labels on kind 6 and 8 previews appear every trailStep steps. It is used as a modulus,
     * so it must not be zero.
     */
    public static short trailStep;

    /**
     * Second phase of updateDrop: rising back to checkY with the carried unit.
     */
    private boolean landing;
    /**
     * First phase of updateDrop: descending toward the carried unit.
     */
    private boolean dropping;
    /**
     * Set when a falling unit touches solid ground or drops off the bottom of the map.
     */
    public boolean landed;
    public int hitDamage;
    public boolean falling;
    /**
     * Destination of moveToTarget. startX/startY hold where the trip began and become the new
     * target after the map wrap.
     */
    private int targetX;
    private int targetY;
    private int startX;
    private int startY;
    /**
     * Last per-tick displacement that moveToTarget computed through Slot.
     */
    private int stepX;
    private int stepY;
    /**
     * Set by moveToTarget on arrival and cleared by applyRemoteState.
     */
    boolean arrived;
    /**
     * First solid pixel found below the target on arrival, or mapHeight if none is found.
     */
    public int groundY;
    private int aimX;
    /**
     * Counts ticks while teleportPending is set; at 200, update snaps the unit to resetX/resetY.
     */
    public int holdTimer;
    private int aimY;
    public int resetX;
    public int resetY;
    private int stateTick;
    public int savedX;
    public int savedY;
    /**
     * Paths stored when bulletType 43 arrives; bulletType 47 later reads index [2][3] from them.
     */
    private short[][] trajX;
    private short[][] trajY;
    public int counter;
    private int spawnTimer;
    private int frameTick;
    private int frameIndex;
    private boolean spawnTried;
    private String damageText;
    public boolean dirty;
    private String expText;
    private int damageTimer;
    public boolean showMarker;
    private String gainText;
    private int expTimer;
    private int gainTimer;
    /**
     * Number of shots in a volley: 1, doubled to 2 by action 2 and sent as the multiplier.
     */
    private byte shotCount;
    public int faceFrame;
    /**
     * Target that level climbs toward, 2 per update; a value of exactly 100 also sets topLocked.
     */
    public byte maxLevel;
    public boolean isMob;
    public byte level;
    public boolean hitBoss;
    public boolean topLocked;
    public Image badge;
    public int slotIndex;
    public boolean wounded;
    public boolean attacking;
    public boolean waiting;
    public boolean moving;
    public boolean blinking;
    private int blinkTimer;
    public String nameText;
    public boolean itemUsed;
    public boolean hurt;
    public boolean visible = true;
    public boolean retreating = false;
    public boolean special = false;
    public int offsetX = 0;
    public int offsetY = 0;
    public int action = -1;
    public int lastPower = 0;
    public int lastRelease = 0;
    public int stepCount = 0;
    private boolean charged = false;
    public boolean holding = false;
    public byte chargeTicks = 0;
    public byte releaseTicks = 0;
    public int angle = 0;
    /**
     * Supplies the rotation amount for each held tick; it is reset whenever neither rotate key is
     * down, so the next press starts again from rest.
     */
    private final RateLimiter angleTimer = new RateLimiter();
    /**
     * Sprite frame. updateDirection picks 0 to 3 from the angle, walk cycles 4 and 5, startAction
     * uses 6, finishTurn 7, and fainting cycles 8 and 9.
     */
    public int animFrame = 5;
    /**
     * Facing used for drawing while state is 8, taken from startAction's argument.
     */
    private int actionParam = 2;
    /**
     * State code, as the code sets it: 1 by walk, 3 when charging starts, 2 after a released shot,
     * 4 by applyRemoteState, 5 by finishTurn, 7 by startFaint and 8 by startAction; 0 is the idle
     * value set by update, updateInput and performAction.
     */
    public byte state = 0;
    /**
     * Set to 0 or 1 by setTarget, 3 by updateDrop and 0 to 3 by applyRemoteState for bulletType
     * 47.
     */
    public int mode = 1;
    public boolean turnActive = false;
    /**
     * Ensures sendFall is sent at most once per unit.
     */
    private boolean fallReported = false;
    public byte weapon = 0;
    /**
     * Fall speed of updateGround: each settling tick adds moveStep, and the total is the number of
     * pixels scanned downward. Landing resets it to 0, so falls accelerate by one pixel per tick.
     */
    private int moveTick = 0;
    private int moveStep = 1;
    public boolean teleportPending = false;
    /**
     * Ticks left until the next particle burst over a dead unit; it restarts at 100 after each
     * burst.
     */
    private int deathCountdown = 100;
    public boolean fallen = false;
    /**
     * Index into PlayerData.units of the unit that updateDrop carries.
     */
    private byte targetIndex = -1;
    public boolean movingToTarget = false;
    /**
     * Filled width of the health bar, out of 25 pixels.
     */
    public int healthWidth = 25;
    private boolean damageShown = false;
    private boolean expShown = false;
    private boolean gainShown = false;
    public byte moveSpeed = 1;
    public int unitId;
    public byte team;
    public boolean isLocal;
    /**
     * Facing: walk(false) decreases x and sets 0, walk(true) increases x and sets 2. It is also
     * passed as the draw transform.
     */
    public int side;
    public byte type;
    /**
     * Optional avatar; when it is present, it is drawn instead of bodySprite, and its first part
     * supplies weaponRange.
     */
    private AvatarImage weaponDef;
    /**
     * Groups units into two sides: render hides invisible enemies and draws off-screen markers
     * only across differing altFont values, and the name font follows it too.
     */
    public boolean altFont;
    private int weaponRange;
    public ImageSprite bodySprite;
    /**
     * True while the unit still needs settling: update calls updateGround only while it is set,
     * and landing clears it. updateInput accepts keys only when it is false.
     */
    public boolean onGround;
    /**
     * When set, the next update with the sequencer idle starts a fall by setting onGround and
     * falling.
     */
    public boolean wasGrounded;
    public boolean gravityOn;
    public int x;
    public int y;
    /**
     * Position where a drop began; updateDrop returns the unit to checkY.
     */
    public int checkX;
    public int checkY;
    /**
     * Walk destination. While the unit is settled, update walks a local unit one step per tick
     * toward lastX and then snaps y to lastY.
     */
    public int lastX;
    public int lastY;
    /**
     * Last settled position; rememberPos updates it only for the viewer's own team.
     */
    public int spawnX;
    public int spawnY;
    /**
     * x last reported to the server by sendMove; a move is sent only when x differs from it.
     */
    public short fixedX;
    /**
     * Eight item slots; performAction writes -1 into a slot when an item is requested.
     */
    public int[] trail;
    public long maxHp;
    public long hp;
    public boolean showTrail;

    static {
        // Defaults apply when the record is absent. Fields are assigned one at a time, so a short
        // record keeps the values read before the exception and defaults for the rest.
        showHpBar = true;
        showAim = true;
        thirdSetting = true;
        maxTrailPoints = 255;
        trailStep = 1;
        unitImages = new Image[25];
        defaultImage = Geometry.gaugeFullImage;
        powerMax = 30;
        releaseMax = 30;
        try {
            // Read order (three booleans, then two shorts) must match saveSettings exactly.
            byte[] data = MathUtil.readBytes("V9Data");
            if (data != null) {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                DataInputStream dataStream = new DataInputStream(byteStream);
                showHpBar = dataStream.readBoolean();
                showAim = dataStream.readBoolean();
                thirdSetting = dataStream.readBoolean();
                maxTrailPoints = dataStream.readShort();
                trailStep = dataStream.readShort();
                dataStream.close();
                byteStream.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a unit at the given position with full hit points and picks its starting angle and
     * sprite sheet by type.
     */
    public Unit(int unitId, byte team, long xPos, long yPos,
                boolean isLocal, int side, byte type,
                AvatarImage avatar, long maxHp) {
        this.unitId = unitId;
        this.team = team;
        this.isLocal = isLocal;
        this.side = side;
        this.type = type;
        this.weaponDef = avatar;
        int startAngle;
        // Types below 11 start at their elevation limit. With a limit of 20, side 2 starts at 20
        // and any other side at 160; a negative limit on side 2 is raised to 0.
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
        // Team parity decides altFont, except in room mode 5, where every unit gets false.
        this.altFont = GameRoom.mode != 5 && team % 2 == 0;
        if (avatar != null) {
            this.weaponRange = avatar.parts[0].range;
        }

        byte unitType = this.type;
        spriteSelection: {
            ImageSprite sprite;
            // Each type has its own frame size for its sheet in unitImages. Types 16, 17, 19, 20
            // and 22 to 26 leave bodySprite null.
            if (unitType == 3) {
                sprite = new ImageSprite(unitImages[unitType], 30, 32);
            } else if (unitType == 6) {
                sprite = new ImageSprite(unitImages[unitType], 29, 24);
            } else if (unitType == 7) {
                sprite = new ImageSprite(unitImages[unitType], 32, 32);
            } else if (unitType == 11) {
                sprite = new ImageSprite(unitImages[unitType], 18, 19);
            } else if (unitType == 12) {
                sprite = new ImageSprite(unitImages[unitType], 30, 28);
            } else if (unitType == 14) {
                sprite = new ImageSprite(unitImages[unitType], 24, 30);
            } else if (unitType == 13) {
                sprite = new ImageSprite(unitImages[unitType], 15, 15);
            } else if (unitType == 15) {
                sprite = new ImageSprite(unitImages[unitType], 35, 40);
            } else if (unitType == 9) {
                sprite = new ImageSprite(unitImages[unitType], 24, 24);
            } else if (unitType == 10) {
                sprite = new ImageSprite(unitImages[unitType], 32, 32);
            } else if (unitType == 16) {
                break spriteSelection;
            } else if (unitType == 18) {
                sprite = new ImageSprite(unitImages[unitType], 21, 20);
            } else if (unitType == 17 || unitType == 19) {
                break spriteSelection;
            } else if (unitType == 21) {
                sprite = new ImageSprite(unitImages[unitType], 12, 12);
            } else if (unitType == 20 || unitType == 22 || unitType == 23 || unitType == 24 || unitType == 25
                    || unitType == 26) {
                // these types are drawn by drawType without a sprite sheet
                break spriteSelection;
            } else {
                sprite = new ImageSprite(unitImages[unitType], 24, 24);
            }
            this.bodySprite = sprite;
        }

        this.onGround = true;
        this.wasGrounded = false;
        this.gravityOn = true;
        // The long coordinates are cast to int; every position field (current, checked, last,
        // spawn and reported) starts at this same point.
        int startXPos = (int) xPos;
        this.x = startXPos;
        int startYPos = (int) yPos;
        this.y = startYPos;
        this.checkX = startXPos;
        this.checkY = startYPos;
        this.lastX = startXPos;
        this.lastY = startYPos;
        this.spawnX = startXPos;
        this.spawnY = startYPos;
        this.fixedX = (short) startXPos;
        this.action = -1;
        this.trail = new int[8];
        this.maxHp = maxHp;
        this.hp = maxHp;
        this.showTrail = false;
    }

    /**
     * Draws the predicted flight path for types 0 to 9 when showAim is on. An item in use
     * (itemUsed with a matching action) sets the wind share, gravity, color and kind; otherwise
     * the unit type does. Shots leave from 20 pixels along the aim direction, measured from a
     * point 12 pixels above the feet, at speed powerMax; both use the cos and sin values shifted
     * right by 10.
     */
    private void drawAimPreview(Graphics g) {
        if (this.type <= 9 && showAim) {
            int startX = this.x + (MathUtil.cos(this.angle) * 20 >> 10);
            int startY = this.y - 12 - (MathUtil.sin(this.angle) * 20 >> 10);
            int velX = powerMax * MathUtil.cos(this.angle) >> 10;
            int velY = -(powerMax * MathUtil.sin(this.angle) >> 10);
            int gravity;
            int color;
            int kind;
            int accelX;
            int accelY;
            preview: {
                // Each item case breaks out of the labelled block with its own parameters; actions
                // not listed fall through to the type switch, so the type's normal shot is shown.
                if (this.itemUsed) {
                    switch (this.action) {
                        case 1:
                            gravity = 80;
                            color = -65536;
                            kind = 0;
                            accelX = 0;
                            accelY = 0;
                            break preview;
                        case 6:
                            // Wind is scaled as a percentage: with windX 20, a 70 percent share
                            // gives an accelX of 14 hundredths of a pixel per step.
                            accelX = BattleScreen.windX * 70 / 100;
                            accelY = BattleScreen.windY * 70 / 100;
                            gravity = 90;
                            color = 16711680;
                            kind = 0;
                            break preview;
                        case 7:
                            accelX = BattleScreen.windX * 70 / 100;
                            accelY = BattleScreen.windY * 70 / 100;
                            gravity = 80;
                            color = 16711680;
                            kind = 0;
                            break preview;
                        case 8:
                            gravity = 80;
                            color = 16711680;
                            kind = 0;
                            accelX = 0;
                            accelY = 0;
                            break preview;
                        case 9:
                            accelX = BattleScreen.windX * 70 / 100;
                            accelY = BattleScreen.windY * 70 / 100;
                            gravity = 70;
                            color = 16776960;
                            kind = 0;
                            break preview;
                        case 11:
                            gravity = 100;
                            color = 16711680;
                            kind = 0;
                            accelX = 0;
                            accelY = 0;
                            break preview;
                        case 16:
                            accelX = BattleScreen.windX * 10 / 100;
                            accelY = BattleScreen.windY * 10 / 100;
                            gravity = 50;
                            color = 16711680;
                            kind = 0;
                            break preview;
                        case 17:
                            accelX = BattleScreen.windX * 50 / 100;
                            accelY = BattleScreen.windY * 50 / 100;
                            gravity = 120;
                            color = 16776960;
                            kind = 0;
                            break preview;
                        case 18:
                        case 23:
                            // These two actions show no preview at all.
                            return;
                        case 19:
                            accelX = BattleScreen.windX * 30 / 100;
                            accelY = BattleScreen.windY * 30 / 100;
                            gravity = 60;
                            color = 16776960;
                            kind = 0;
                            break preview;
                        case 20:
                            // Negative gravity lowers velY step by step, so this path bends toward
                            // smaller y.
                            gravity = -50;
                            color = 16711680;
                            kind = 0;
                            accelX = 0;
                            accelY = 0;
                            break preview;
                        case 21:
                            accelX = BattleScreen.windX * 20 / 100;
                            accelY = BattleScreen.windY * 20 / 100;
                            gravity = 100;
                            color = 16776960;
                            kind = 0;
                            break preview;
                        case 22:
                            // This item halves the vertical launch speed before simulating.
                            velY /= 2;
                            gravity = 20;
                            color = 16776960;
                            kind = 0;
                            accelX = 0;
                            accelY = 0;
                            break preview;
                        case 25:
                            accelX = BattleScreen.windX * 5 / 100;
                            accelY = BattleScreen.windY * 5 / 100;
                            gravity = 60;
                            color = 16776960;
                            kind = 0;
                            break preview;
                        case 26:
                            accelX = BattleScreen.windX * 10 / 100;
                            accelY = BattleScreen.windY * 10 / 100;
                            gravity = 100;
                            color = 16711680;
                            kind = 0;
                            break preview;
                        case 28:
                            gravity = 80;
                            color = 16776960;
                            kind = 0;
                            accelX = 0;
                            accelY = 0;
                            break preview;
                        case 29:
                            accelX = BattleScreen.windX * 6 / 100;
                            accelY = BattleScreen.windY * 6 / 100;
                            gravity = 60;
                            color = 16776960;
                            kind = 0;
                            break preview;
                        case 30: {
                            // three-way spread
                            int spreadAccelX = BattleScreen.windX * 70 / 100;
                            int spreadAccelY = BattleScreen.windY * 70 / 100;
                            // Three paths at angle-5, angle and angle+5, each with its own start
                            // point and velocity.
                            int spreadAngle = this.angle - 5;
                            for (int shot = 0; shot < 3; shot++, spreadAngle += 5) {
                                drawProjectile(g, 0, this.x + (MathUtil.cos(spreadAngle) * 20 >> 10),
                                        this.y - 12 - (MathUtil.sin(spreadAngle) * 20 >> 10),
                                        powerMax * MathUtil.cos(spreadAngle) >> 10,
                                        -(powerMax * MathUtil.sin(spreadAngle) >> 10), spreadAccelX, spreadAccelY, 70,
                                        16776960);
                            }
                            return;
                        }
                        case 31:
                            gravity = 120;
                            color = 16776960;
                            kind = 0;
                            accelX = 0;
                            accelY = 0;
                            break preview;
                        default:
                            break;
                    }
                }

                switch (this.type) {
                    case 0:
                        accelX = BattleScreen.windX * 80 / 100;
                        accelY = BattleScreen.windY * 80 / 100;
                        color = 255;
                        kind = 0;
                        gravity = 100;
                        break;
                    case 1:
                        accelX = BattleScreen.windX * 50 / 100;
                        accelY = BattleScreen.windY * 50 / 100;
                        gravity = 50;
                        color = 255;
                        kind = 1;
                        break;
                    case 2: {
                        int spreadAccelX = BattleScreen.windX * 80 / 100;
                        int spreadAccelY = BattleScreen.windY * 80 / 100;
                        int spreadAngle = this.angle - 5;
                        for (int shot = 0; shot < 3; shot++, spreadAngle += 5) {
                            drawProjectile(g, 2, this.x + (MathUtil.cos(spreadAngle) * 20 >> 10),
                                    this.y - 12 - (MathUtil.sin(spreadAngle) * 20 >> 10),
                                    powerMax * MathUtil.cos(spreadAngle) >> 10,
                                    -(powerMax * MathUtil.sin(spreadAngle) >> 10), spreadAccelX, spreadAccelY, 60, 255);
                        }
                        return;
                    }
                    case 3: {
                        int spreadAccelX = BattleScreen.windX * 40 / 100;
                        int spreadAccelY = BattleScreen.windY * 40 / 100;
                        // Four paths spread 4 degrees apart: angle-6, -2, +2 and +6.
                        int spreadAngle = this.angle - 6;
                        for (int shot = 0; shot < 4; shot++, spreadAngle += 4) {
                            drawProjectile(g, 3, this.x + (MathUtil.cos(spreadAngle) * 20 >> 10),
                                    this.y - 12 - (MathUtil.sin(spreadAngle) * 20 >> 10),
                                    powerMax * MathUtil.cos(spreadAngle) >> 10,
                                    -(powerMax * MathUtil.sin(spreadAngle) >> 10), spreadAccelX, spreadAccelY, 90, 255);
                        }
                        return;
                    }
                    case 4:
                        accelX = BattleScreen.windX * 50 / 100;
                        accelY = BattleScreen.windY * 50 / 100;
                        gravity = 80;
                        color = 255;
                        kind = 4;
                        break;
                    case 5:
                        accelX = BattleScreen.windX * 30 / 100;
                        accelY = BattleScreen.windY * 30 / 100;
                        gravity = 90;
                        color = 255;
                        kind = 5;
                        break;
                    case 6:
                        accelX = BattleScreen.windX * 20 / 100;
                        accelY = BattleScreen.windY * 20 / 100;
                        gravity = 50;
                        color = 255;
                        kind = 6;
                        break;
                    case 7:
                        accelX = BattleScreen.windX * 10 / 100;
                        accelY = BattleScreen.windY * 10 / 100;
                        gravity = 50;
                        color = 255;
                        kind = 7;
                        break;
                    case 8:
                        accelX = BattleScreen.windX * 30 / 100;
                        accelY = BattleScreen.windY * 30 / 100;
                        gravity = 100;
                        color = 255;
                        kind = 8;
                        break;
                    case 9:
                        accelX = BattleScreen.windX * 40 / 100;
                        accelY = BattleScreen.windY * 40 / 100;
                        // Outside training mode, this type launches at powerMax + 5 instead of
                        // powerMax.
                        if (!BattleScreen.trainingMode) {
                            velX = (powerMax + 5) * MathUtil.cos(this.angle) >> 10;
                            velY = -((powerMax + 5) * MathUtil.sin(this.angle) >> 10);
                        }
                        color = 255;
                        kind = 9;
                        gravity = 70;
                        break;
                    default:
                        // Types not listed here have no preview.
                        return;
                }
            }

            // kind selects the special behaviour inside drawProjectile; 0 is a plain arc.
            drawProjectile(g, kind, startX, startY, velX, velY, accelX, accelY, gravity, color);
        }
    }

    /**
     * Keeps side 0 within 91..180-limit and side 2 within limit..89; other side values are left
     * alone. The lower bound is applied last on side 0 and the upper bound last on side 2, so
     * those bounds win if the limit makes the ranges cross.
     */
    private void clampAngle() {
        int currentSide = this.side;
        if (currentSide == 0) {
            int maxAngle = 180 - angleLimits[this.type];
            if (this.angle > maxAngle) {
                this.angle = maxAngle;
            }

            if (this.angle < 91) {
                this.angle = 91;
            }
        }

        if (currentSide == 2) {
            short minAngle = angleLimits[this.type];
            if (this.angle < minAngle) {
                this.angle = minAngle;
            }

            if (this.angle > 89) {
                this.angle = 89;
            }
        }
    }

    /**
     * Items override the normal range. Item 20 allows 180..225 facing left and -45..0 facing
     * right. Item 22 pins the angle at 91 or 89, and item 23 at -91 or -89. A left-facing unit
     * returns before the side 2 checks.
     */
    private void clampAngleForAction() {
        if (itemUsed) {
            if (side == 0) {
                if (action == 20) {
                    if (angle > 225) {
                        angle = 225;
                    }
                    if (angle < 180) {
                        angle = 180;
                    }
                } else if (action == 22) {
                    if (angle != 91) {
                        angle = 91;
                        animFrame = 3;
                    }
                } else if (action == 23) {
                    angle = -91;
                } else {
                    clampAngle();
                }
            }
            // Side 0 has already been clamped above. Only side 2 continues to the item checks
            // below, so clampAngle is not run twice.
            if (side != 2) {
                return;
            }
            if (action == 20) {
                if (angle > 0) {
                    angle = 0;
                }
                if (angle < -45) {
                    angle = -45;
                }
                return;
            }
            if (action == 22) {
                if (angle != 89) {
                    angle = 89;
                    animFrame = 3;
                }
                return;
            }
            if (action == 23) {
                angle = -89;
                return;
            }
        }
        // Reached with no item in use, or on side 2 with an action other than 20, 22 or 23.
        clampAngle();
    }

    /**
     * Draws a unit of the given type without a Unit instance. Types 13, 15, 16, 17, 22, 25 and 26
     * are composed from their own part images. Any other type draws the avatar if one is given,
     * else frame row `frame` of its unitImages sheet.
     */
    public static void drawType(Graphics g, int type, int frame, int x, int y, int side, AvatarImage avatar) {
        // Row height: 32 for types 3 and 7, 24 by default, then 28 for type 12, 30 for type 14
        // (always frame 0) and 22 for type 10.
        byte frameHeight = 32;
        byte defaultHeight = (byte) (type != 3 ? 24 : 32);
        if (type != 7) {
            frameHeight = defaultHeight;
        }

        if (type == 12) {
            frameHeight = 28;
        }

        if (type == 14) {
            frameHeight = 30;
            frame = 0;
        }

        if (type == 10) {
            frameHeight = 22;
        }

        if (type == 13) {
            // frameCounter runs 0 to 9; bobOffset becomes 1 at count 5 and 0 again at count 0, so
            // the body sits one pixel lower for half of each ten-draw cycle.
            if (++frameCounter == 10) {
                frameCounter = 0;
            }

            int counterValue = frameCounter;
            if (counterValue == 5) {
                bobOffset = 1;
            }

            if (counterValue == 0) {
                bobOffset = 0;
            }

            g.drawRegion(bugBodyImage, 0, 0, 42, 30, 2, x + 4, y - 10 + bobOffset, 33);
            g.drawRegion(bugLegImage, 0, 0, 44, 25, 2, x, y, 33);
            g.drawRegion(bugGunImage, 0, 15, 15, 15, 0, x, y - 15 + bobOffset, 33);
            return;
        }

        if (type == 15) {
            if (++frameCounter == 10) {
                frameCounter = 0;
            }

            int counterValue = frameCounter;
            if (counterValue == 5) {
                bobOffset = 1;
            }

            if (counterValue == 0) {
                bobOffset = 0;
            }

            g.drawImage(legImage, x, y, 33);
            armOffsetX = -20;
            g.drawRegion(armImage, 0, 0, 35, 40, 0, x - 20, y - 22 + bobOffset, 3);
            g.drawImage(bodyImage, x - 1, y - 10 + bobOffset, 33);
            g.drawRegion(armImage, 0, 0, 35, 40, 0, x, y - 20 + bobOffset, 3);
            return;
        }

        if (type == 16) {
            g.drawRegion(ufoImage, 0, 0, 51, 46, 0, x, y, 33);
            // Flame strip: the first 11-pixel band on one tick in three, the second band on the
            // other two.
            int fireFrame = GameCanvas.gameTick % 3;
            Image fire = ufoFireImage;
            int fireY = y - 5;
            if (fireFrame == 0) {
                g.drawRegion(fire, 0, 0, 16, 11, 0, x, fireY, 17);
                return;
            }

            g.drawRegion(fire, 0, 11, 16, 11, 0, x, fireY, 17);
            return;
        }

        if (type == 17) {
            // blinkCounter runs 0 to 19; counts 0 to 10 lift the image by one pixel, so it is
            // raised for 11 of every 20 draws.
            if (++blinkCounter == 20) {
                blinkCounter = 0;
            }

            if (blinkCounter <= 10) {
                blinkOffset = -1;
            } else {
                blinkOffset = 0;
            }

            g.drawImage(ExtraImages.unitImage, x, blinkOffset + y, 33);
            return;
        }

        if (type == 22) {
            g.u(8026746);
            // The spider image is drawn twice: once at the feet with transform 1 and once 22
            // pixels higher with transform 0.
            g.drawRegion(spiderImage, 0, 0, 41, 22, 1, x + 1, y, 33);
            g.drawRegion(spiderImage, 0, 0, 41, 22, 0, x, y - 22, 33);
            return;
        }

        if (type == 25) {
            g.drawRegion(maImage, 0, 0, 35, 32, 0, x, y, 33);
            return;
        }

        if (type == 26) {
            g.drawRegion(ma2Image, 0, 0, 35, 32, 0, x, y, 33);
            return;
        }

        if (avatar != null) {
            avatar.draw(g, side, frame, x, y);
            return;
        }

        Image image = unitImages[type];
        // Source row is frame × frameHeight, so for example frame 2 of a 24-high sheet starts at y
        // 48.
        g.drawRegion(image, 0, frame * frameHeight, image.m(), frameHeight, side, x, y, 33);
    }

    /**
     * Approximates a thick segment by calling g.e once per offset from -thickness to thickness,
     * shifting both ends by (dy·offset/length, −dx·offset/length). For a segment with dx 10, dy 0
     * and thickness 1, the offsets give y shifts of 1, 0 and −1. A zero-length segment instead
     * calls g.l with a square of side 2·thickness+1.
     */
    private void drawThickLine(Graphics g, int x1, int y1, int x2, int y2, int thickness) {
        if (thickness < 1) {
            thickness = 1;
        }

        int dx = x2 - x1;
        int dy = y2 - y1;
        // Chebyshev length keeps the integer shifts no larger than the offset itself.
        int length = Math.max(Math.abs(dx), Math.abs(dy));
        if (length == 0) {
            int size = thickness * 2 + 1;
            g.l(x1 - thickness, y1 - thickness, size, size);
            return;
        }

        // parallel lines offset along the normal of the segment
        for (int offset = -thickness; offset <= thickness; ++offset) {
            int offsetX = dy * offset / length;
            int offsetY = -dx * offset / length;
            g.e(x1 + offsetX, y1 + offsetY, offsetX + x2, offsetY + y2);
        }
    }

    /**
     * Sends the shot through the training or normal channel. Position and angle are cast to short.
     * chargeTicks and releaseTicks are recorded as lastPower and lastRelease only after the send.
     */
    private void sendShot(byte bulletType, byte multiplier) {
        if (BattleScreen.trainingMode) {
            GameClient.getInstance().sendTrainingShot(bulletType, (short) this.x, (short) this.y, (short) this.angle,
                    this.chargeTicks, this.releaseTicks, multiplier);
        } else {
            GameClient.getInstance().sendShot(bulletType, (short) this.x, (short) this.y, (short) this.angle,
                    this.chargeTicks, this.releaseTicks, multiplier);
        }

        this.lastPower = this.chargeTicks;
        this.lastRelease = this.releaseTicks;
    }

    /**
     * Simulates a shot step by step and draws each segment. Velocity changes by whole pixels drawn
     * from hundredth-based accumulators, and the path ends at the step cap, below the camera's
     * bottom edge while descending, or more than 100 pixels past either map side. Kinds 6 and 8
     * split at step releaseMax into recursive kind-0 previews, kind 7 bends back horizontally
     * after the apex, and kind 9 turns into a straight line after the apex.
     */
    private void drawProjectile(Graphics g, int kind, int startX, int startY, int velX, int velY, int accelX,
            int accelY, int gravity, int color) {
        g.u(color);
        // Direction is fixed from the launch velocity and later decides which way kind 7 bends.
        boolean goingLeft = velX <= 0;
        int curX = startX;
        int curY = startY;
        // -1 before the apex, 0 on the first step after it and positive afterwards; kind 9 also
        // sets it to 0 after redirecting, so that happens only once.
        byte bounce = -1;
        int step = 1;
        int accumY = 0;
        int accumGravity = 0;
        int accumX = 0;

        while (true) {
            short limit = maxTrailPoints;
            if (limit >= 0 && step >= limit) {
                return;
            }

            int nextX = curX + velX;
            int nextY = curY + velY;
            this.drawThickLine(g, curX, curY, nextX, nextY, 1);
            // Labels steps 2 to 31 that fall on trailStep multiples with step-1; the label equal
            // to releaseMax gets its own color value. The color is set back afterwards because the
            // label changes it.
            if ((kind == 6 || kind == 8) && step > 1 && step <= 31 && step % trailStep == 0) {
                int stepLabel = step - 1;
                g.u(stepLabel == releaseMax ? 5592343 : 16711680);
                g.drawString(String.valueOf(stepLabel), curX, curY + 5, 65);
                g.u(color);
            }

            // accelerations are accumulated in hundredths
            accumX += accelX;
            accumY += accelY;
            // Example with gravity 80: the totals run 80, 160 (velY +1, 60 left), 140 (+1, 40
            // left), 120 (+1, 20 left), 100 (+1, 0 left), so velY gains 4 over 5 steps.
            accumGravity += gravity;
            if (Math.abs(accumX) >= 100) {
                velX += accumX / 100;
                accumX %= 100;
            }

            if (Math.abs(accumY) >= 100) {
                velY += accumY / 100;
                accumY %= 100;
            }

            if (Math.abs(accumGravity) >= 100) {
                velY += accumGravity / 100;
                accumGravity %= 100;
            }

            // The bottom test only applies while descending, so an upward path that starts below
            // the view still continues.
            if (velY > 0 && nextY > EventSink.cameraY + GameCanvas.hieght || nextX < -100
                    || nextX > SceneManager.mapWidth + 100) {
                break;
            }

            if (kind == 6) {
                if (step == releaseMax) {
                    // At the release step, a second path starts 8 pixels lower from rest, with
                    // half the wind and gravity 30. The recursive call changes the color, so it is
                    // restored after.
                    this.drawProjectile(g, 0, nextX, nextY + 8, 0, 0, accelX / 2, accelY / 2, 30, 16776960);
                }

                g.u(color);
            } else if (kind == 7) {
                // After the apex, horizontal speed moves 1 against the launch direction on the
                // first step and 2 on every later step, so the path curls back.
                if (bounce == 0) {
                    if (goingLeft) {
                        ++velX;
                    } else {
                        --velX;
                    }

                    ++bounce;
                } else if (bounce > 0) {
                    if (goingLeft) {
                        velX += 2;
                    } else {
                        velX -= 2;
                    }
                } else if (velY > 0) {
                    ++bounce;
                }
            } else if (kind == 8) {
                if (step == releaseMax) {
                    // The split direction comes from the angle between the unit and the current
                    // point, mirrored for angles below 90. Three half-speed paths (shifted right
                    // by 11, not 10) then leave at −15, 0 and +15 degrees around it, and this path
                    // ends there.
                    int splitAngle = this.angle + MathUtil.normalizeAngle(MathUtil.atan2Angle(this.x - curX, this.y - curY));
                    if (this.angle < 90) {
                        splitAngle = 180 - splitAngle;
                    }

                    splitAngle -= 15;
                    for (int shot = 0; shot < 3; shot++, splitAngle += 15) {
                        this.drawProjectile(g, 0, (MathUtil.cos(splitAngle) * 20 >> 10) + curX,
                                curY - 12 - (MathUtil.sin(splitAngle) * 20 >> 10),
                                powerMax * MathUtil.cos(splitAngle) >> 11, -(powerMax * MathUtil.sin(splitAngle) >> 11),
                                accelX, accelY, gravity, 16776960);
                    }

                    return;
                }
            } else if (kind == 9 && bounce < 0 && velY > 0) {
                // Re-aims along the line from the start point to the apex point at speed powerMax
                // + 5, then doubles small velocities: velX 5 becomes 10 then 20 and stops, while 3
                // becomes 6, 12 and 24 and stops at the three-doubling cap.
                int bounceAngle = MathUtil.atan2Angle(nextX - startX, nextY - startY);
                int speed = powerMax + 5;
                velX = MathUtil.cos(bounceAngle) * speed >> 10;
                velY = -(speed * MathUtil.sin(bounceAngle) >> 10);
                if (velX != 0) {
                    for (int doublings = 0; Math.abs(velX) < 15 && doublings < 3; doublings++) {
                        velX += velX;
                        velY += velY;
                    }
                }

                g.u(-65536);
                // Clearing wind, gravity and their remainders makes the rest of the path straight.
                accumY = 0;
                accelX = 0;
                accelY = 0;
                gravity = 0;
                bounce = 0;
                accumGravity = 0;
                accumX = 0;
            }

            ++step;
            curX = nextX;
            curY = nextY;
        }
    }

    /**
     * Pulls every unit and part image out of the archive by file name and copies
     * BattleScreen.aimImage as the aim icon. It must run before any unit is constructed or drawn,
     * since the constructor and drawType index unitImages directly.
     */
    public static void loadImages(byte[] data) {
        ResourceArchive archive = new ResourceArchive(data);
        aimIcon = BattleScreen.aimImage;
        unitImages[0] = archive.getFile("yellowP.png");
        unitImages[1] = archive.getFile("cuteGirl.png");
        unitImages[2] = archive.getFile("greenP.png");
        unitImages[3] = archive.getFile("conKhiP.png");
        unitImages[4] = archive.getFile("rocketer.png");
        unitImages[5] = archive.getFile("robot.png");
        unitImages[6] = archive.getFile("ga.png");
        unitImages[7] = archive.getFile("tazz.png");
        unitImages[8] = archive.getFile("apache.png");
        unitImages[9] = archive.getFile("cowg.png");
        unitImages[10] = archive.getFile("magenta.png");
        unitImages[11] = archive.getFile("bosssmall.png");
        unitImages[12] = archive.getFile("bossbig.png");
        bugGunImage = archive.getFile("bug_gun.png");
        bugBodyImage = archive.getFile("bug_body.png");
        bugLegImage = archive.getFile("bug_leg.png");
        fireImage = archive.getFile("fire.png");
        armImage = archive.getFile("arm.png");
        legImage = archive.getFile("leg.png");
        bodyImage = archive.getFile("body.png");
        bodyInjuredImage = archive.getFile("body_injured.png");
        unitImages[14] = archive.getFile("bossrobot.png");
        ufoImage = archive.getFile("UFO.png");
        ufoFireImage = archive.getFile("UFOFire.png");
        khicauImage = archive.getFile("khicau.png");
        gunImage = archive.getFile("gun.png");
        bombImage = archive.getFile("bomb.png");
        fan1Image = archive.getFile("fan1.png");
        fan2Image = archive.getFile("fan2.png");
        gunBigImage = archive.getFile("gunbig.png");
        maImage = archive.getFile("ma.png");
        ma2Image = archive.getFile("ma2.png");
        backFanImage = archive.getFile("back_fan.png");
        frontFanImage = archive.getFile("front_fan.png");
        injuredImage = archive.getFile("injured.png");
        spiderImage = archive.getFile("spider.png");
        unitImages[18] = archive.getFile("mainGun.png");
        unitImages[21] = archive.getFile("eye.png");
        Image[] images = unitImages;
        // Types 13 and 15 are given part images in their slots, so the constructor's sprite sheets
        // for those types use the bug gun and arm images.
        images[13] = bugGunImage;
        images[15] = armImage;
    }

    /**
     * Settles the unit onto the terrain, or handles a drop off the bottom of the map. Mobs and
     * units being carried only settle once dead (state 5); types 25 and 26 never settle and vanish
     * with an effect when dead.
     */
    private void updateGround() {
        if (isMob || fallen) {
            byte unitType = type;
            if (unitType == 25 || unitType == 26) {
                onGround = false;
                falling = false;
                if (state == 5) {
                    new Effect(x, y, (byte) 1);
                    visible = false;
                }

                return;
            }

            if (state != 5) {
                onGround = false;
                falling = false;
                return;
            }
        }

        // Below mapHeight + 200 the unit is still on the map: it scans downward |moveTick| + 1
        // pixels this tick and moves one pixel per empty check.
        if (y <= SceneManager.mapHeight + 200) {
            int steps = Math.abs(moveTick += moveStep);
            if (steps < 1) {
                steps = 1;
            }

            for (int i = 0; i <= steps; i++) {
                BattleScreen screen = BattleScreen.instance;
                // First solid pixel found: the unit has landed. Clearing onGround stops update
                // from calling this method again until something sets it.
                if (SceneManager.isSolid(x, y)) {
                    moveTick = 0;
                    onGround = false;
                    if (falling) {
                        landed = true;
                        falling = false;
                        if (PlayerData.currentPlayer().type == 15) {
                            hitBoss = true;
                        }
                    }

                    int groundLevel = lastY = y;
                    // Positions are not remembered while walking; walk handles its own y.
                    if (state != 1) {
                        rememberPos(x, groundLevel);
                    }

                    byte unitTeam = team;
                    // Reports the landing position only for the viewer's team, when not walking,
                    // with the sequencer idle, gravity on and action 23 in use.
                    if (unitTeam == BattleScreen.myTeam && state != 1 && !BattleSequencer.busy && gravityOn
                            && action == 23) {
                        PlayerData.sendPosition(unitTeam, (short) x, (short) y);
                    }

                    return;
                }

                y++;
            }
        } else {
            dirtyFlag = false;
            if (falling) {
                landed = true;
                falling = false;
                // A live unit of the viewer's team that fell off reports the fall once, guarded by
                // fallReported. Training mode ends at the same time.
                if (state != 5 && BattleScreen.myTeam == team && !fallReported) {
                    GameClient.getInstance().sendFall((short) x, (short) y);
                    fallReported = true;
                }

                onGround = false;
                if (BattleScreen.trainingMode) {
                    GameClient.getInstance().sendTrainingEnd((byte) 1);
                    BattleScreen.trainingMode = false;
                }
            }

            int groundLevel = lastY = y;
            if (state != 1) {
                rememberPos(x, groundLevel);
            }
        }

        // Checks trigger kind 2 at the settled position and flags the unit once the check passes,
        // so later settles skip it.
        if (SceneManager.triggersEnabled && !spawnTried && SceneManager.checkTrigger(x, y, (byte) 2)) {
            spawnTried = true;
        }
    }

    /**
     * Builds and sends the shot for the current action. The weapon field keeps the type's base
     * bullet even when an item replaces the sent bullet type. Action 2 keeps the base bullet and
     * sends multiplier 2; the actions mapped to a new bullet and the default case send multiplier
     * 1.
     */
    private void prepareShot() {
        this.turnActive = false;
        byte multiplier = 1;
        dirtyFlag = true;
        this.dirty = true;
        this.shotCount = 1;
        actionFlag = true;
        byte bulletType = PathFinder.mapBulletType(this.type);
        this.weapon = bulletType;
        switch (this.action) {
            case 1:
                bulletType = 5;
                break;
            case 2:
                this.shotCount <<= 1;
                multiplier = this.shotCount;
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
                break;
            default:
                multiplier = this.shotCount;
                break;
        }

        this.sendShot(bulletType, multiplier);
    }

    /**
     * Marks the unit dead (state 5, hp 0, frame 7) and clears the wounded and attacking flags.
     * Types 17 and 21 among mobs return before notifying; other mobs get onGround set so
     * updateGround runs their dead fall. A thread waiting on SyncLock.lock is then notified.
     */
    private void finishTurn() {
        this.state = 5;
        this.hp = 0L;
        this.animFrame = 7;
        if (wounded) {
            wounded = false;
        }

        if (attacking) {
            attacking = false;
        }

        if (isMob) {
            byte unitType = type;
            if (unitType == 21 || unitType == 17) {
                return;
            }

            if (!onGround) {
                onGround = true;
            }
        }

        synchronized (SyncLock.lock) {
            SyncLock.lock.notify();
        }
    }

    /**
     * Raises the angle by the amount angleTimer allows for this tick, then clamps it and
     * recomputes facing and frame. It does nothing while walking.
     */
    private void rotateUp() {
        if (this.state != 1) {
            this.angle += this.angleTimer.tick(System.currentTimeMillis(), TerrainMidlet.AngleSpeed);
            this.clampAngleForAction();
            this.updateDirection();
        }
    }

    /**
     * Same as rotateUp but lowers the angle.
     */
    private void rotateDown() {
        if (this.state != 1) {
            this.angle -= this.angleTimer.tick(System.currentTimeMillis(), TerrainMidlet.AngleSpeed);
            this.clampAngleForAction();
            this.updateDirection();
        }
    }

    /**
     * Write order must match the static initializer's read order; any failure is silently dropped.
     */
    public static void saveSettings() {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            dataStream.writeBoolean(showHpBar);
            dataStream.writeBoolean(showAim);
            dataStream.writeBoolean(thirdSetting);
            dataStream.writeShort(maxTrailPoints);
            dataStream.writeShort(trailStep);
            dataStream.flush();
            MathUtil.writeRecord(byteStream.toByteArray(), "V9Data");
            dataStream.close();
            byteStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Turns held-key flags into actions once per tick. Input is accepted only when not frozen,
     * with no GameCanvas.inputSystem, in training or for a unit with isLocal false and turnActive
     * set, and while not dead. Rotation, movement and firing all additionally need onGround to be
     * false.
     */
    public final void updateInput() {
        try {
            if (!frozen && GameCanvas.inputSystem == null && (!this.isLocal && this.turnActive || BattleScreen.trainingMode)
                    && this.state != 5) {
                if (!GameScreen.touchMode) {
                    boolean[] keyReleased = GameCanvas.keyReleased;
                    // Key 2 rotates up on side 2 and down on side 0, which raises the elevation on
                    // both sides; key 8 below does the opposite.
                    if (keyReleased[2] && !this.onGround) {
                        if (this.side == 2) {
                            this.rotateUp();
                        } else {
                            this.rotateDown();
                        }
                    } else if (!keyReleased[8]) {
                        this.angleTimer.reset();
                    }
                } else if (!GameCanvas.keyReleased[8]) {
                    this.angleTimer.reset();
                }

                if (!GameScreen.touchMode) {
                    boolean[] keyReleased = GameCanvas.keyReleased;
                    if (keyReleased[8] && !this.onGround) {
                        if (this.side == 0) {
                            this.rotateUp();
                        } else {
                            this.rotateDown();
                        }
                    } else if (!keyReleased[2]) {
                        this.angleTimer.reset();
                    }
                } else if (!GameCanvas.keyReleased[2]) {
                    this.angleTimer.reset();
                }

                if (!GameScreen.touchMode) {
                    boolean[] keyReleased = GameCanvas.keyReleased;
                    // Outside touch mode, a move key only counts when the other move key and the
                    // fire key are up. In touch mode the pressed flag is cleared and the other
                    // keys are not checked.
                    if (keyReleased[4] && !this.onGround && !keyReleased[6] && !keyReleased[5]) {
                        GdxBatch.move(this, false);
                    }
                } else if (GameCanvas.keyReleased[4] && !this.onGround) {
                    GameScreen.leftPressed = false;
                    GdxBatch.move(this, false);
                }

                if (!GameScreen.touchMode) {
                    boolean[] keyReleased = GameCanvas.keyReleased;
                    if (keyReleased[6] && !this.onGround && !keyReleased[4] && !keyReleased[5]) {
                        GdxBatch.move(this, true);
                    }
                } else if (GameCanvas.keyReleased[6] && !this.onGround) {
                    GameScreen.rightPressed = false;
                    GdxBatch.move(this, true);
                }

                boolean[] keyReleased = GameCanvas.keyReleased;
                boolean wasOnGround;
                if (keyReleased[5] && !(wasOnGround = this.onGround) && !keyReleased[4] && !keyReleased[6]) {
                    // A pending bet raise consumes this fire press: the key is cleared and
                    // onGround is set so the unit settles again.
                    if (RaiseBetAction.pending == 1) {
                        RaiseBetAction.pending = 0;
                        if (!wasOnGround) {
                            this.onGround = true;
                        }

                        GameCanvas.keyReleased[5] = false;
                        return;
                    }

                    boolean[] inputKey = GameCanvas.inputKey;
                    inputKey[12] = false;
                    inputKey[13] = false;
                    // The first ticks only count: chargeTicks 1 then 2. The third tick, with
                    // chargeTicks above 1, enters state 3 without counting; beam weapons, or a
                    // beam while hurt, switch to hold mode unless an item is in use.
                    if (this.state != 3 && this.chargeTicks > 1) {
                        // start charging
                        this.state = 3;
                        if (PathFinder.isBeamType(this.weapon = PathFinder.mapBulletType(this.type)) && !this.itemUsed) {
                            this.holding = true;
                        } else if (this.hurt) {
                            this.holding = PathFinder.isBeamType(this.weapon);
                        } else {
                            this.holding = false;
                        }

                        BattleScreen.chargeMeter.begin();
                    } else if (!this.holding) {
                        // An ordinary shot fires by itself once chargeTicks reaches powerMax. With
                        // powerMax 30, that is the tick that brings the count to 30.
                        if (++this.chargeTicks >= powerMax) {
                            this.prepareShot();
                            if (PathFinder.isBeamType(this.weapon)) {
                                this.holding = true;
                            }

                            GameScreen.onFire();
                            frozen = true;
                        }
                    } else if (!this.charged) {
                        // Hold mode has two phases: power counts to powerMax, then releaseTicks
                        // counts to releaseMax and fires.
                        if (++this.chargeTicks >= powerMax) {
                            this.charged = true;
                        }
                    } else if (++this.releaseTicks >= releaseMax) {
                        this.prepareShot();
                        this.charged = false;
                        GameScreen.onFire();
                        frozen = true;
                    }
                } else if (!this.holding) {
                    // On release, an ordinary shot fires only if charging had started with more
                    // than one tick; otherwise the count is discarded.
                    if (this.chargeTicks <= 1 || this.state != 3) {
                        this.chargeTicks = 0;
                    } else {
                        this.state = 2;
                        this.prepareShot();
                        GameScreen.onFire();
                    }
                } else if (this.state != 3) {
                    this.chargeTicks = 0;
                    this.releaseTicks = 0;
                } else if (!this.charged) {
                    this.charged = true;
                } else if (this.releaseTicks > 1) {
                    this.state = 2;
                    this.prepareShot();
                    this.charged = false;
                    GameScreen.onFire();
                }

                if (this.state == 1) {
                    boolean[] moveKeys = GameCanvas.keyReleased;
                    // Walking stops once the key for the current facing (4 for side 0, 6 for side
                    // 2) is up; a move is reported only if x changed since the last report.
                    if (!moveKeys[4] && this.side == 0 || !moveKeys[6] && this.side == 2) {
                        this.state = 0;
                        this.updateDirection();
                        if (this.fixedX != this.x) {
                            GameClient.getInstance().sendMove((short) this.x, (short) this.y);
                        }

                        this.fixedX = (short) this.x;
                    }
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, checked or not, without wrapping.
            throw rethrow(thrown);
        }
    }

    /**
     * Starts a floating gain label that rises from 35 pixels above the unit. A delta of 0 reads "
     * +0", and −5 reads " -5" because the minus comes from the number itself.
     */
    public final void showGain(int delta) {
        this.gainShown = true;
        this.gainTimer = 35;
        this.gainText = (delta >= 0 ? " +" : " ") + delta;
        BattleScreen.hitMarkers.trigger(this.x, this.y);
        BattleScreen.refreshHud();
    }

    public final void showDeathEffect() {
        // Four particles start 12 pixels above the feet: two drift toward larger x and two toward
        // smaller x.
        BattleScreen.particles.spawn(this.x, this.y - 12, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5), (byte) 20);
        BattleScreen.particles.spawn(this.x, this.y - 12, MathUtil.randomInt(3), MathUtil.randomRange(-8, -4), (byte) 20);
        BattleScreen.particles.spawn(this.x, this.y - 12, -MathUtil.randomInt(4), MathUtil.randomRange(-8, -5), (byte) 20);
        BattleScreen.particles.spawn(this.x, this.y - 12, -MathUtil.randomInt(3), MathUtil.randomRange(-8, -4), (byte) 20);
        GameCanvas.redrawTick = 0;
        GameCanvas.needsRedraw = true;
    }

    /**
     * Ignored while already acting or dead. update leaves state 8 after 25 ticks, either to idle
     * or, if hp is gone, into finishTurn.
     */
    public final void startAction(int actionType) {
        byte currentState = this.state;
        if (currentState != 8 && currentState != 5) {
            this.state = 8;
            this.stateTick = 0;
            this.animFrame = 6;
            this.actionParam = actionType;
        }
    }

    /**
     * Derives side and frame from the angle. 91..254 is side 0: 166..195 gives frame 1, 116..165
     * frame 2, 91..115 frame 3 and 196..254 frame 0. Every other angle is side 2: above 65 gives
     * 3, 16..65 gives 2, −14..15 gives 1, and −15 or less gives 0. For example, 30 and 150 both
     * give frame 2.
     */
    public final void updateDirection() {
        int current = this.angle;
        if (current < 255 && current > 90) {
            this.side = 0;
            if (current <= 195) {
                if (current > 165) {
                    this.animFrame = 1;
                    return;
                }

                if (current > 115) {
                    this.animFrame = 2;
                    return;
                }

                this.animFrame = 3;
                return;
            }
        } else {
            this.side = 2;
            if (current > 65) {
                this.animFrame = 3;
                return;
            }

            if (current > 15) {
                this.animFrame = 2;
                return;
            }

            if (current > -15) {
                this.animFrame = 1;
                return;
            }
        }

        this.animFrame = 0;
    }

    /**
     * update then alternates frames 8 and 9, changing every five ticks.
     */
    public final void startFaint() {
        this.animFrame = 8;
        this.state = 7;
    }

    /**
     * Per-tick logic: the level display, the state timers, aim icon offsets, automatic walking
     * toward lastX, the start of falls, ground settling, angle limits, the blink effect and
     * teleport waits.
     */
    public void update() {
        if (PlayerData.currentTeam == BattleScreen.myTeam) {
            byte shownLevel = this.level;
            byte targetLevel = this.maxLevel;
            // Level climbs 2 per tick toward maxLevel and is capped at it, so from 95 toward 100
            // it shows 97, 99, 100. It only animates while the viewer's team has the turn.
            if (shownLevel < targetLevel) {
                this.level = (byte) (shownLevel + 2);
            }

            if (this.level > targetLevel) {
                this.level = targetLevel;
            }
        }

        byte currentState = this.state;
        if (currentState != 5) {
            if (currentState != 7) {
                if (currentState == 8 && ++this.stateTick > 25) {
                    if (this.hp <= 0L) {
                        this.finishTurn();
                    } else {
                        this.state = 0;
                        this.updateDirection();
                        this.stateTick = 0;
                    }
                }
            } else if (++this.stateTick > 4) {
                if (++this.animFrame == 10) {
                    this.animFrame = 8;
                }

                this.stateTick = 0;
            }
        } else {
            byte unitType = this.type;
            // Dead units other than types 23 to 26 burst particles once every 101 ticks.
            if (unitType != 23 && unitType != 24 && unitType != 25 && unitType != 26) {
                int countdown = this.deathCountdown;
                int nextCountdown;
                if (countdown <= 0) {
                    BattleScreen.particles.burst(this.x, this.y - 8, (byte) 5);
                    nextCountdown = 100;
                } else {
                    nextCountdown = countdown - 1;
                }

                this.deathCountdown = nextCountdown;
            }
        }

        // Offsets of the aim icon from the unit, using the same fixed-point shift as the launch
        // speed.
        this.aimX = powerMax * MathUtil.cos(this.angle) >> 10;
        this.aimY = powerMax * MathUtil.sin(this.angle) >> 10;
        // Only settled, local, non-mob units that are not marked moving walk on their own; once x
        // matches lastX, y snaps to lastY while idle.
        if (this.isLocal && !this.isMob && !this.moving && !this.onGround) {
            int destX = this.lastX;
            int currentX = this.x;
            if (destX < currentX) {
                this.walk(false);
            } else if (destX > currentX) {
                this.walk(true);
            }

            if (this.lastX == this.x) {
                int destY = this.lastY;
                if (destY != this.y && this.state == 0) {
                    this.y = destY;
                }
            }
        }

        // A pending fall waits for the sequencer to become idle, then hands off to updateGround
        // through onGround.
        if (this.wasGrounded && !BattleSequencer.busy) {
            if (!this.onGround) {
                this.onGround = true;
            }

            this.wasGrounded = false;
            this.falling = true;
        }

        if (this.onGround) {
            this.updateGround();
        }

        // Without an item, types 0 to 9 are held within their angleLimits bound on the facing
        // side. Only the limit side is enforced here, not the 89 or 91 bound.
        if (!this.itemUsed) {
            byte unitType = this.type;
            if (unitType <= 9 && unitType != 15 && unitType != 17) {
                int currentSide = this.side;
                if (currentSide == 0) {
                    int maxAngle = 180 - angleLimits[unitType];
                    if (this.angle > maxAngle) {
                        this.angle = maxAngle;
                    }
                }

                if (currentSide == 2) {
                    short minAngle = angleLimits[unitType];
                    if (this.angle < minAngle) {
                        this.angle = minAngle;
                    }
                }
            }
        }

        if (this.blinking) {
            // Blinking lasts 20 ticks and spawns an effect near the unit on every even game tick.
            if (++this.blinkTimer == 20) {
                this.blinkTimer = 0;
                this.blinking = false;
                GameCanvas.needsRedraw = true;
            }

            if (GameCanvas.gameTick % 2 == 0) {
                int px = this.x;
                int py = this.y;
                new Effect(MathUtil.randomRange(px - 10, px + 10), MathUtil.randomRange(py - 20, py + 2), (byte) 10);
            }
        }

        // Arriving exactly at the reset point while walking ends the teleport wait early.
        if (this.state == 1 && this.x == this.resetX && this.y == this.resetY && this.teleportPending) {
            this.teleportPending = false;
            synchronized (SyncLock.lock) {
                SyncLock.lock.notify();
            }
        }

        // give up waiting after 200 ticks and snap to the expected position
        if (this.teleportPending && ++this.holdTimer == 200) {
            this.x = this.resetX;
            this.y = this.resetY;
            this.holdTimer = 0;
            this.teleportPending = false;
            synchronized (SyncLock.lock) {
                SyncLock.lock.notify();
            }
        }
    }

    /**
     * Starts carrying the unit at carriedIndex. The current position is saved as the point that
     * updateDrop returns to.
     */
    public final void startDrop(byte carriedIndex) {
        this.fallen = true;
        this.targetIndex = carriedIndex;
        this.dropping = true;
        this.checkX = this.x;
        this.checkY = this.y;
    }

    /**
     * Applies a shot received for this unit: it moves to the firing position, faces the first path
     * point (except for bulletType 36), sets the angle, starts BattleScreen.shotPlayer and enters
     * state 4. pathX must contain at least one non-empty path unless the bullet type is 36.
     */
    public final void applyRemoteState(byte shotIndex, byte targetTeam, short posX, short posY, byte bulletType,
                                       short[][] pathX, short[][] pathY, byte destroy, byte variant, short shotAngle,
                                       short[][] extraPathX, short[][] extraPathY, int x0, int y0) {
        dirty = true;
        dirtyFlag = true;
        arrived = false;
        // A shot applied to the viewer's own unit during play ends its input turn.
        if (PlayerData.isPlaying() && team == BattleScreen.myTeam) {
            turnActive = false;
        }

        fixedX = posX;
        lastX = posX;
        x = posX;
        lastY = posY;
        y = posY;
        mapOffsetX = x0;
        mapOffsetY = y0;
        int pathCount = pathX.length;
        rememberPos(posX, posY);
        if (bulletType != 36) {
            side = pathX[0][0] > posX ? 2 : 0;
        }

        weapon = bulletType;
        angle = shotAngle;
        updateDirection();
        BattleScreen.shotPlayer.start(shotIndex, targetTeam, bulletType, pathX, pathY, destroy, variant, extraPathX,
                extraPathY, weaponRange);
        state = 4;
        if (bulletType == 35) {
            special = true;
        }

        if (bulletType == 43) {
            trajX = pathX;
            trajY = pathY;
            // Stores the paths for a later bulletType 47 and spawns the target team 100 pixels
            // past the map's right edge, at the first path's start height.
            PlayerData.spawnAt(targetTeam, (short) (SceneManager.mapWidth + 100), pathY[0][0]);
        }

        if (bulletType == 44) {
            short[] firstPath = pathX[0];
            // Publishes the last x of the first path as FallingItem.trailEnd.
            FallingItem.trailEnd = firstPath[firstPath.length - 1];
        }

        if (bulletType == 47) {
            try {
                // Uses the paths stored by an earlier bulletType 43. If none were stored, or they
                // are too short, the exception is swallowed and mode is unchanged; quadrant
                // results other than 0 to 3 also leave it unchanged.
                int direction = Geometry.quadrant(x, y, trajX[2][3], trajY[2][3]);
                if (direction != 0) {
                    if (direction == 1) {
                        mode = 1;
                        return;
                    }
                    if (direction == 2) {
                        mode = 2;
                        return;
                    }
                    if (direction == 3) {
                        mode = 3;
                        return;
                    }
                } else {
                    mode = 0;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only records the damage and raises waiting; hit points are changed elsewhere through setHp.
     */
    public final void takeDamage(int damage) {
        waiting = true;
        this.hitDamage = damage;
    }

    /**
     * Starts a trip with moveToTarget. Facing and mode follow the target's side, with 2/1 toward
     * larger x and 0/0 otherwise; the start point is kept for the wrap-around return.
     */
    public final void setTarget(int targetX, int targetY) {
        movingToTarget = true;
        this.targetX = targetX;
        this.targetY = targetY;
        int fromX = this.startX = x;
        this.startY = y;
        int facing;
        if (targetX > fromX) {
            mode = 1;
            facing = 2;
        } else {
            facing = 0;
            mode = 0;
        }

        side = facing;
    }

    /**
     * Unconfirmed: asks the server to use the item, at most once while itemUsed is false, and
     * marks the inventory slot used except in room mode 7. Confirmed: plays the item effects, sets
     * the hurt, attacking and wounded flags per item, records the action, returns to idle, spends
     * one of the item for the viewer's team and clears any charge. Action 100 only plays effect 38
     * and spends nothing.
     */
    public final void performAction(int actionType, boolean confirmed, int slot) {
        if (!confirmed) {
            if (!itemUsed) {
                GameClient.getInstance().sendUseItem((byte) actionType);
                if (GameRoom.mode != 7) {
                    this.trail[slot] = -1;
                }

                itemUsed = true;
            }
        } else {
            if (actionType != 100) {
                switch (actionType) {
                    case 0:
                    case 2:
                    case 32:
                    case 33:
                        hurt = true;
                        new Effect(x, y - 12, (byte) 5, team, (byte) actionType);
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
                        hurt = false;
                        new Effect(x, y - 12, (byte) 5, team, (byte) actionType);
                        break;
                    case 3:
                        hurt = true;
                        attacking = true;
                        new Effect(x, y - 12, (byte) 5, team, (byte) actionType);
                        if (!wounded) {
                            new Effect(x, y, (byte) 4, team, (byte) actionType);
                        }
                        break;
                    case 4:
                    case 34:
                        hurt = true;
                        wounded = true;
                        new Effect(x, y - 12, (byte) 5, team, (byte) actionType);
                        new Effect(x, y, (byte) 4, team, (byte) actionType);
                        break;
                    case 5:
                    case 10:
                        hurt = true;
                        new Effect(x, y - 12, (byte) 5, team, (byte) actionType);
                        break;
                    // Sets the angle to the horizontal for the current facing, 0 or 180, which
                    // lies inside the range clampAngleForAction allows for this item.
                    case 20: {
                        int currentSide = side;
                        if (currentSide == 2) {
                            angle = 0;
                        }

                        if (currentSide == 0) {
                            angle = 180;
                        }

                        hurt = false;
                        new Effect(x, y - 12, (byte) 5, team, (byte) actionType);
                        break;
                    }
                    case 22:
                        // These set the side 2 values (89 and −89); clampAngleForAction converts
                        // them on side 0 at the next rotation.
                        angle = 89;
                        hurt = false;
                        new Effect(x, y - 12, (byte) 5, team, (byte) actionType);
                        break;
                    case 23:
                        angle = -89;
                        hurt = false;
                        new Effect(x, y - 12, (byte) 5, team, (byte) actionType);
                        break;
                    case 35:
                        hurt = true;
                        new Effect(x, y - 12, (byte) 5, team, (byte) actionType);
                        new Effect(x, y, (byte) 4, team, (byte) actionType);
                        break;
                    default:
                        break;
                }
            } else {
                new Effect(x, y - 12, (byte) 5, team, (byte) 38);
            }

            action = actionType;
            state = 0;
            if (!wounded) {
                new Effect(x, y - 12, (byte) 3, team, (byte) actionType);
            }

            if (team == BattleScreen.myTeam && actionType != 100) {
                Inventory.item(actionType).count--;
            }

            chargeTicks = 0;
            releaseTicks = 0;
            // Any completed power phase is dropped, so a hold shot starts over.
            if (action != 100 && charged) {
                charged = false;
            }
        }
    }

    /**
     * Sets hit points and starts a damage label that rises for 25 ticks. A drop shows "- amount",
     * marks the hit and refreshes the HUD. Equal or higher hp shows "+ amount", so no change shows
     * "+ 0". Reaching 0 or below calls finishTurn.
     */
    public final void setHp(long newHp, byte barWidth) {
        int decreased = 1;
        damageShown = true;
        healthWidth = barWidth;
        if (newHp < hp) {
            damageText = "- " + (hp - newHp);
            BattleScreen.hitMarkers.trigger(x, y);
        } else {
            damageText = "+ " + (newHp - hp);
            decreased = 0;
        }

        damageTimer = 25;
        hp = newHp;
        if (newHp <= 0L) {
            finishTurn();
        }

        if (decreased != 0) {
            BattleScreen.refreshHud();
        }
    }

    /**
     * Draws the unit when it lies within 75 pixels of the camera horizontally. Otherwise it may
     * draw a marker at the screen edge. The marker and aim preview are drawn in both cases.
     */
    public void render(Graphics g) {
        if (this.visible) {
            byte unitTeam = this.team;
            BattleScreen screen = BattleScreen.instance;
            int px = this.x;
            int cameraX = EventSink.cameraX;
            drawing: {
                if (px > cameraX - 75) {
                    px -= 75;
                    if (px < cameraX + GameCanvas.wdith) {
                        byte roomMode = GameRoom.mode;
                        // In room mode 7 this reduces to: dead units or units with no hp are not
                        // drawn, and they get no edge marker.
                        if (roomMode == 7 && (roomMode != 7 || this.state == 5 || this.hp == 0L)) {
                            break drawing;
                        }

                        body: {
                            // invisible enemies are hidden while no overlay is shown
                            if (BattleScreen.overlayText.equals("") && this.wounded) {
                                byte myTeam = BattleScreen.myTeam;
                                if (this.team != myTeam && this.altFont != PlayerData.units[myTeam].altFont) {
                                    break body;
                                }
                            }

                            if (this.state != 5 && this.type < 11 && this.topLocked) {
                                if (++this.frameTick == 2) {
                                    this.frameTick = 0;
                                    if (++this.frameIndex > 3) {
                                        this.frameIndex = 0;
                                    }
                                }

                                // Four 47-pixel frames, advancing every second draw.
                                g.drawRegion(defaultImage, 0, this.frameIndex * 47, 41, 47, 0, this.x, this.y, 33);
                            }

                            int facing = this.state == 8 ? this.actionParam : this.side;
                            byte unitType = this.type;
                            int faceAnchor = 33;
                            if (unitType != 15 && unitType != 16 && unitType != 17 && unitType != 19 && unitType != 21
                                    && unitType != 22 && unitType != 23 && unitType != 24) {
                                byte currentMode = GameRoom.mode;
                                // The body is drawn by the avatar when there is one, otherwise by
                                // bodySprite. The badge sits 5 pixels left of where the name text
                                // starts.
                                if (currentMode != 7 || currentMode == 7 && this.state != 5 && this.hp != 0L) {
                                    AvatarImage avatar = this.weaponDef;
                                    if (avatar != null) {
                                        avatar.draw(g, facing, this.animFrame, this.x, this.y);
                                    } else {
                                        this.bodySprite.draw(this.animFrame, this.x, this.y, facing, 33, g);
                                    }

                                    Image badgeImage = this.badge;
                                    if (badgeImage != null && BattleScreen.showBadges) {
                                        g.drawImage(badgeImage,
                                                this.x - ((this.altFont ? Fonts.altTeamFont : Fonts.teamFont).width(this.nameText) >> 1) - 5,
                                                this.y - 43, 33);
                                    }
                                }

                                if (showGainFlag && ++flashCounter == 10) {
                                    flashCounter = 0;
                                    showGainFlag = false;
                                }

                                if (this.showTrail && GameCanvas.gameTick % 5 == 0) {
                                    int trailX = this.x;
                                    int trailY = this.y;
                                    new Effect(MathUtil.randomRange(trailX - 10, trailX + 10),
                                            MathUtil.randomRange(trailY - 20, trailY + 2), (byte) 10);
                                }

                                if (BattleScreen.shotPlayer.phase == 0 && this.team == BattleScreen.myTeam
                                        && GameCanvas.gameTick % 2 == 0 && ++this.spawnTimer == 2) {
                                    this.spawnTimer = 0;
                                }
                            }

                            if (BattleScreen.overlayText.equals("")) {
                                byte barType = this.type;
                                if (barType != 15 && this.state != 5 && this.hp > 0L) {
                                    byte barOffset = (byte) (barType == 10 ? 46 : 40);
                                    g.u(16777215);
                                    // Bar top is 41 pixels above the feet, or 47 for type 10. The
                                    // bar has a fixed 25-pixel background and a fill of
                                    // healthWidth, whose color value changes above 16 and above 8.
                                    g.l(this.x - 15, this.y + 5 - barOffset - 6, 25, 4);
                                    int width = this.healthWidth;
                                    g.u(width > 16 ? 65280 : width > 8 ? 16744512 : 16711680);
                                    // The color is chosen before this clamp, so an oversized width
                                    // still takes the first color.
                                    if (this.healthWidth > 25) {
                                        this.healthWidth = 25;
                                    }

                                    g.l(this.x - 15, this.y + 5 - barOffset - 6, this.healthWidth, 4);
                                    g.u(0);
                                    g.f(this.x - 15, this.y + 5 - barOffset - 6, 25, 4);
                                    if (showHpBar) {
                                        Fonts.smallFont.drawString(g, "HP: " + this.hp + "/" + this.maxHp, this.x,
                                                this.y + 5 - barOffset - 29, 2);
                                    }
                                }
                            }

                            if (BattleScreen.overlayText.equals("") && !(this instanceof FallingItem)) {
                                Fonts font;
                                if (PlayerData.currentTeam == this.team) {
                                    // The name of the team whose turn it is blinks, shown on 4 of
                                    // every 10 ticks.
                                    if (GameCanvas.gameTick % 10 > 5) {
                                        if (!this.altFont) {
                                            font = Fonts.teamFont;
                                        } else {
                                            font = Fonts.altTeamFont;
                                        }

                                        font.drawString(g, this.nameText, this.x, this.y - 50, 2);
                                    }
                                } else {
                                    if (!this.altFont) {
                                        font = Fonts.teamFont;
                                    } else {
                                        font = Fonts.altTeamFont;
                                    }

                                    font.drawString(g, this.nameText, this.x, this.y - 50, 2);
                                }

                                byte faceOffset = (byte) (this.type == 10 ? 41 : faceAnchor);
                                GameRoom.drawFace(g, this.faceFrame, this.x, this.y - faceOffset, 3);
                            }
                        }

                        this.drawDamage(g);
                        // Experience text rises one pixel per draw, from 30 to 200 pixels above
                        // the unit.
                        if (this.expShown) {
                            g.u(16711680);
                            Fonts.infoFont.drawString(g, this.expText, this.x, this.y - this.expTimer, 3);
                            if (++this.expTimer > 200) {
                                this.expShown = false;
                                this.expText = "";
                            }
                        }

                        if (this.gainShown) {
                            Fonts.infoFont.drawString(g, this.gainText, this.x, this.y - this.gainTimer, 3);
                            g.drawImage(GameScreen.coinImage, this.x + 20, this.y - this.gainTimer + 10, 3);
                            if (++this.gainTimer > 200) {
                                // After 200 draws the gain label stays visible only if onGround is
                                // set at that moment.
                                this.gainShown = this.onGround;
                                this.gainText = "";
                            }
                        }

                        if (PlayerData.isPlaying() && BattleScreen.myTeam == this.team && this.state != 8
                                && !(this instanceof FallingItem)) {
                            g.drawImage(aimIcon, this.x + this.aimX, this.y - this.aimY - 11, 3);
                        }

                        g.u(0);
                        break drawing;
                    }
                }

                // off-screen enemy indicator clamped to the screen edge
                if (unitTeam != PlayerData.currentTeam && PlayerData.currentPlayer() != null
                        && PlayerData.currentPlayer().altFont != this.altFont) {
                    int markX = this.x;
                    int markY = this.y - 12;
                    int leftEdge = EventSink.cameraX;
                    // An enemy still within the inner margins (5 and 10 pixels horizontally, 20
                    // and 30 vertically) gets no marker. Otherwise the marker is clamped into that
                    // band, and its outer box appears on 4 of every 10 ticks.
                    if (markX > leftEdge + 5 && markX < leftEdge + GameCanvas.wdith - 10) {
                        int topEdge = EventSink.cameraY;
                        if (markY > topEdge + 20 && markY < topEdge + GameCanvas.hieght - 30) {
                            break drawing;
                        }
                    }

                    int viewX = EventSink.cameraX;
                    int minX = viewX + 5;
                    if (markX < minX) {
                        markX = minX;
                    } else if (markX > viewX + GameCanvas.wdith - 10) {
                        markX = EventSink.cameraX + GameCanvas.wdith - 10;
                    }

                    int viewY = EventSink.cameraY;
                    int minY = viewY + 20;
                    if (markY < minY) {
                        markY = minY;
                    } else if (markY > viewY + GameCanvas.hieght - 30) {
                        markY = EventSink.cameraY + GameCanvas.hieght - 30;
                    }

                    g.u(16711680);
                    g.l(markX, markY, 2, 2);
                    if (GameCanvas.gameTick % 10 > 5) {
                        g.f(markX - 2, markY - 2, 5, 5);
                    }
                }
            }

            if (this.showMarker) {
                g.drawImage(Effect.markerImage, this.x, this.y - 12, 3);
            }

            if (PlayerData.isPlaying() && PlayerData.currentTeam == this.team) {
                this.drawAimPreview(g);
            }
        }
    }

    /**
     * Steps one speed unit in the given direction and climbs up to 4 pixels. A solid pixel 5 above
     * the feet blocks the step. Turning mirrors the angle (60 becomes 120) unless charging.
     */
    public final void walk(boolean right) {
        byte previousState = this.state;
        int climb = 4;
        // Idle, just-fired and acting units switch to walking; walking is only possible from state
        // 1.
        if (previousState == 0 || previousState == 2 || previousState == 8) {
            this.state = 1;
            this.animFrame = 4;
        }

        byte currentState = this.state;
        if (currentState != 3) {
            int currentSide = this.side;
            if (right) {
                if (currentSide != 2) {
                    this.angle = 180 - this.angle;
                }

                this.side = 2;
            } else {
                if (currentSide != 0) {
                    this.angle = 180 - this.angle;
                }

                this.side = 0;
            }
        }

        // Nothing moves while the marker is shown.
        if (!this.showMarker && currentState == 1) {
            if (!this.falling) {
                this.falling = true;
            }

            if (SceneManager.triggersEnabled && BattleScreen.pendingEvents.size() == 0) {
                SceneManager.checkTrigger(this.x, this.y, (byte) 0);
            }

            byte speed = this.moveSpeed;
            if (this.attacking) {
                speed = 2;
            }

            // remote units may only take a limited number of steps
            if (!this.isLocal) {
                int steps = this.stepCount;
                if (steps > 60) {
                    return;
                }

                this.stepCount = steps + 1;
            }

            // Walk frames alternate between 4 and 5 every third tick.
            if (++this.stateTick > 2) {
                if (++this.animFrame == 6) {
                    this.animFrame = 4;
                }

                this.stateTick = 0;
            }

            int currentX = this.x;
            this.x = right ? currentX + speed : currentX - speed;
            // Setting onGround makes the next update settle the unit, which is how a walk off a
            // ledge turns into a fall.
            if (!this.onGround) {
                this.onGround = true;
            }

            BattleScreen screen = BattleScreen.instance;
            if (SceneManager.isSolid(this.x, this.y - 5)) {
                boolean local = this.isLocal;
                if (!local) {
                    --this.stepCount;
                }

                this.x = right ? this.x - speed : this.x + speed;
                this.onGround = false;
                // A local unit pushed back onto its destination snaps to the destination height.
                if (local && this.x == this.lastX) {
                    int currentY = this.y;
                    int destY = this.lastY;
                    if (currentY != destY) {
                        this.y = destY;
                        return;
                    }
                }
            } else {
                // Checks from 4 pixels above down to the feet. The first solid pixel found is the
                // highest solid one in that range, so a 3-pixel step lifts y by 3.
                for (; climb >= 0; climb--) {
                    BattleScreen climbScreen = BattleScreen.instance;
                    if (SceneManager.isSolid(this.x, this.y - climb)) {
                        this.lastY = this.y -= climb;
                        this.onGround = false;
                        return;
                    }
                }
            }
        }
    }

    /**
     * topLocked holds exactly when the maximum level is 100.
     */
    public final void setMaxLevel(byte newMaxLevel) {
        this.maxLevel = newMaxLevel;
        if (newMaxLevel == 100) {
            this.topLocked = true;
        }

        if (newMaxLevel != 100) {
            this.topLocked = false;
        }
    }

    /**
     * Moves toward the target by speed pixels per tick along the aimed direction, only while
     * settled. Past the right map edge it wraps to −100 and heads back to its starting point.
     * Arrival is a window of speed/2 on each side: with speed 10, x in [target−5, target+5)
     * counts.
     */
    public final void moveToTarget(int speed) {
        if (this.x >= SceneManager.mapWidth) {
            this.x = -100;
            this.targetX = this.startX;
            this.targetY = this.startY;
            FallingItem.loopCount = 0;
        }

        int direction = MathUtil.atan2Angle(this.targetX - this.x, this.y - this.targetY);
        int dx = MathUtil.cos(direction) * speed >> 10;
        int dy = -(MathUtil.sin(direction) * speed >> 10);
        Slot step = new Slot(dx, dy);
        int moveX = this.stepX = step.x;
        int moveY = this.stepY = step.y;
        if (!this.onGround) {
            this.x += moveX;
            this.y += moveY;
        }

        int halfSpeed = speed / 2;
        if (this.x < this.targetX + halfSpeed && this.x >= this.targetX - halfSpeed) {
            if (this.y < this.targetY + halfSpeed && this.y >= this.targetY - halfSpeed) {
                this.x = this.targetX;
                this.y = this.targetY;
                this.groundY = this.targetY;

                // Finds the terrain below the target, stopping at mapHeight if nothing is solid.
                while (this.groundY < SceneManager.mapHeight) {
                    BattleScreen screen = BattleScreen.instance;
                    if (SceneManager.isSolid(this.x, this.groundY)) {
                        break;
                    }

                    ++this.groundY;
                }

                this.weapon = -1;
                this.arrived = true;
                this.movingToTarget = false;
                GameCanvas.needsRedraw = true;
            }
        }
    }

    /**
     * Faces side 2 when the target lies at larger x, else side 0.
     */
    public final void faceTarget(int targetX, int currentX) {
        this.side = targetX > currentX ? 2 : 0;
    }

    /**
     * Draws the damage label rising from 25 to 50 pixels above the unit, then clears it.
     */
    protected final void drawDamage(Graphics g) {
        if (this.damageShown) {
            g.u(16711680);
            Fonts.damageFont.drawString(g, this.damageText, this.x, this.y - this.damageTimer, 3);
            if (++this.damageTimer > 50) {
                this.damageShown = false;
                this.damageText = "";
            }
        }
    }

    /**
     * Runs a carry: the unit drops 6 pixels per tick until it is 24 above the carried unit. It
     * then rises 6 per tick, holding the carried unit 24 below it, until it is back at checkY.
     */
    public final void updateDrop() {
        if (this.fallen) {
            this.onGround = false;
            this.mode = 3;
            if (this.dropping) {
                int newY = this.y += 6;
                // PlayerData.units must have an entry at targetIndex; startDrop sets it.
                int stopY = PlayerData.units[this.targetIndex].y - 24;
                if (newY >= stopY) {
                    this.y = stopY;
                    this.dropping = false;
                    this.landing = true;
                }
            }

            if (this.landing) {
                int oldY = this.y;
                this.y = oldY - 6;
                Unit carried = PlayerData.units[this.targetIndex];
                carried.y = oldY + 18;
                int newY = this.y;
                carried.lastY = newY + 24;
                int stopY = this.checkY;
                if (newY <= stopY) {
                    this.y = stopY;
                    this.lastY = stopY;
                    this.landing = false;
                    this.fallen = false;
                    GameCanvas.needsRedraw = true;
                }
            }
        }
    }

    /**
     * Starts an experience label, e.g. "exp: +15", or "exp: -3" for a loss.
     */
    public final void showExp(int val) {
        this.expShown = true;
        this.expTimer = 30;
        this.expText = (val >= 0 ? "exp: +" : "exp: ") + val;
        BattleScreen.hitMarkers.trigger(this.x, this.y);
        BattleScreen.refreshHud();
    }

    /**
     * Only the viewer's own team records a settled position here.
     */
    public final void rememberPos(int posX, int posY) {
        if (this.team == BattleScreen.myTeam) {
            this.spawnX = posX;
            this.spawnY = posY;
        }
    }

    /**
     * Throws any throwable without declaring it: the cast to T is unchecked, so checked exceptions
     * pass through unchanged. Callers write "throw rethrow(t)" only to satisfy the compiler.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
