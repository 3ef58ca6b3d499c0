/*
 * Models one battlefield unit. It holds position, aim angle, facing, health (kept in score) and
 * the state of its shot for the turn, and it draws the unit with its aim guide, health bar, name
 * and popups. The static block reads display settings saved under "V9Data" and saveSettings writes
 * them back in the same order. Each tick, update runs the state timers, calls updateMovement while
 * moving, and wakes threads waiting on SyncLock.lock. handleInput turns held keys into aim
 * changes, walking and a charge that ends in sendShot, which sends the shot over Network;
 * applyNetworkState applies a shot received from the network and queues its paths. angleLimits
 * must be assigned before any unit of kind below 11 is constructed, and loadImages fills
 * unitImages, which the constructor and drawUnit read.
 */
package game4;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.GdxBatch;

public class Enemy {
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
    public static Image unusedImage;
    private static Image bugGunImage;
    public static Image bugBodyImage;
    public static Image bugLegImage;

    /**
     * Set whenever a shot is sent or received. Cleared when a falling unit drops below the map.
     */
    public static boolean stateDirty;
    public static boolean inputDirty;
    /**
     * Minimum aim elevation for each unit kind, in degrees. A unit facing right (facing 2) keeps
     * angle at or above the limit, and a unit facing left (facing 0) keeps angle at or below 180
     * minus the limit. For example, a limit of 20 gives 20..89 to the right and 91..160 to the
     * left.
     */
    public static short[] angleLimits;
    public static int lastTargetX;
    public static int lastTargetY;
    /**
     * Set once a charged shot has been sent. While it is set, handleInput ignores every key.
     */
    public static boolean drawWeaponFlag;
    /**
     * After flashing is set, paint counts ten painted frames in flashTick and then clears it.
     */
    public static boolean flashing;
    private static int flashTick;

    /**
     * Shared by every type 13 and type 15 unit, because drawUnit is static. Each drawUnit call for
     * those types advances bobTick, so the one-pixel body bob has a period of ten calls (offset 1
     * from tick 5 to tick 9).
     */
    private static int bobOffset;
    private static int bobTick;
    private static int recoil;
    /**
     * Type 17 bob over a twenty-call cycle. The offset is -1 while blinkTick is 0..10 and 0 while
     * it is 11..19.
     */
    private static int blinkTick;
    private static int blinkOffset;
    private static Image targetImage;
    private static Image armImage;
    /**
     * Sprite sheets indexed by unit kind, filled by loadImages. Slots 13 and 15 share the bug gun
     * and arm images.
     */
    public static Image[] unitImages;
    /**
     * Copied once at class initialisation, so a later change to Geometry.shadowImage is not seen
     * here.
     */
    private static Image shadowImage;
    /**
     * Launch speed used by the aim guide and the cursor offset. It is also the cap at which a held
     * fire key releases the shot on its own.
     */
    public static int maxGunPower;
    /**
     * Cap for the second charge stage (shotsLeft) of slow weapons. In kind 6 and 8 guides it is
     * also the step that is labelled in another colour and where the path splits.
     */
    public static int maxBounce;

    /**
     * Persisted setting. In paint it also decides whether the "HP: score/maxHp" text is drawn
     * above the health bar.
     */
    public static boolean soundEnabled;
    public static boolean showAimGuide;
    public static boolean debugMode;
    /**
     * Number of segments drawTrajectory draws. A negative value removes the limit.
     */
    public static short maxTrail;
    /**
     * Label spacing for kind 6 and 8 guides. It is used as a modulus, so it must not be zero when
     * those guides are drawn.
     */
    public static short trailStep;

    private boolean fallingDown;
    private boolean fallingFlag;
    public boolean exploded;
    public int targetId;
    public boolean needsGround;
    private int targetX;
    private int targetY;
    private int startX;
    private int startY;
    private int stepX;
    private int stepY;
    /**
     * Set when moveToTarget arrives and cleared by applyNetworkState.
     */
    boolean aimStale;
    /**
     * After moveToTarget arrives, this holds the first blocked y below the target, or
     * Ground.spawnRange if no ground is found.
     */
    public int groundY;
    /**
     * Cursor offset from the unit, recomputed every update from angle and maxGunPower, and used in
     * paint to place targetImage.
     */
    private int bounceTick;
    /**
     * Counts update ticks while paintingReady is set. It forces arrival at 200.
     */
    public int moveCount;
    private int bounceTickY;
    public int destX;
    public int destY;
    private int frameCounter;
    public int auxValue;
    public int auxCount;
    /**
     * Paths kept from a type 43 shot. A later type 47 shot reads pathX[2][3] and pathY[2][3] from
     * them.
     */
    public short[][] pathX;
    public short[][] pathY;
    public int extraValue;
    private int animCounter;
    private int animTick;
    private int animFrame;
    private boolean tracedFall;
    private String expText;
    public boolean active;
    private String scoreText;
    /**
     * Vertical rise of the exp popup drawn by paintPopup. It starts at 25 and the popup ends after
     * 50.
     */
    private int popupTick;
    public boolean frozen;
    private String popupText;
    private int expTick;
    private int scoreTick;
    private byte shotCount;
    public int level;
    /**
     * Cap for heat, set through setSpeed.
     */
    public byte maxHeat;
    public boolean landed;
    /**
     * Grows by 2 per update while the local player's actor is current, and is clamped to maxHeat.
     */
    public byte heat;
    public boolean bossHit;
    /**
     * True only when setSpeed received 100. It enables the animated shadow in paint.
     */
    public boolean nameVisible;
    public Image nameTag;
    public int tag;
    /**
     * While set, paint hides this unit's body, bar and name from players on the other team (when
     * no overlay text is shown).
     */
    public boolean hasNameTag;
    public boolean stunned;
    public boolean hasTargetY;
    public boolean hit;
    public boolean effectActive;
    private int effectTick;
    public String nameText;
    public boolean attacking;
    public boolean shooting;
    public boolean enabled = true;
    public boolean released = false;
    public boolean done = false;
    public int extraX = 0;
    public int extraY = 0;
    /**
     * Currently selected special action, or -1 for none. It picks the bullet type in sendShot and
     * the guide in paintAimGuide.
     */
    public int action = -1;
    public int prevPower = 0;
    public int prevAim = 0;
    public int stepCount = 0;
    /**
     * For aim-locked weapons, true once the first charge stage (chargeLeft) is finished and
     * shotsLeft is filling.
     */
    private boolean chargeDone = false;
    /**
     * When true, firing needs two charge stages, chargeLeft and then shotsLeft, instead of one.
     */
    public boolean aimLocked = false;
    /**
     * Power charged while fire is held, from 0 up to maxGunPower.
     */
    public byte chargeLeft = 0;
    /**
     * Second-stage charge for aim-locked weapons, from 0 up to maxBounce.
     */
    public byte shotsLeft = 0;
    public int angle = 0;
    /**
     * Timer that turns held aim keys into angle steps. It is reset whenever neither aim key is
     * held.
     */
    private final RepeatTimer bag = new RepeatTimer();
    public int frame = 5;
    /**
     * Holds the direction given to startStun. paint uses it as the drawn facing while state is 8.
     */
    private int stunTimer = 2;
    /**
     * States used here: 0 idle, 1 walking, 2 shot sent by key release, 3 charging, 4 network shot
     * applied, 5 dead, 7 death animation, 8 stunned.
     */
    public byte state = 0;
    /**
     * Reused as a small code: the direction in moveTo (1 right, 0 left), 3 during updateFall, and
     * a sector number after a type 47 shot.
     */
    public int gunPower = 1;
    public boolean waiting = false;
    private boolean fallReported = false;
    public byte weaponKind = 0;
    /**
     * Fall speed in pixels. It grows by fallStep on each updateMovement call and is zeroed on
     * landing.
     */
    private int fallSpeed = 0;
    private int fallStep = 1;
    /**
     * While set, update notifies SyncLock.lock when the walking unit reaches destX and destY, or
     * after 200 ticks.
     */
    public boolean paintingReady = false;
    /**
     * Countdown between death effects while dead (state 5). It is not the unit's health, which is
     * kept in score.
     */
    private int hp = 100;
    public boolean dropping = false;
    /**
     * Index into ActorList.actors of the unit being carried by updateFall.
     */
    private byte pendingAction = -1;
    public boolean jumping = false;
    /**
     * Health bar fill width in pixels. paint caps it at 25 and picks its colour from it.
     */
    public int powerLimit = 25;
    private boolean popupShown = false;
    private boolean expShown = false;
    private boolean scoreShownFlag = false;
    public byte walkSpeed = 1;
    public int id;
    public byte type;
    public boolean localPlayer;
    /**
     * 2 means facing right (angles at or below 90) and 0 means facing left.
     */
    public int facing;
    public byte kind;
    private ItemFactory renderer;
    /**
     * Team flag, true when the map type is not 5 and type is even. It picks the name font, and
     * paint compares it to hide units or mark enemies.
     */
    public boolean isAi;
    private int owner;
    /**
     * Frame sheet for the unit, or null for kinds drawn by other means.
     */
    public ImageSheet healthBar;
    public boolean moving;
    public boolean falling;
    public boolean grounded;
    public int x;
    public int y;
    public int spawnX;
    public int spawnY;
    /**
     * Resting position. When the local player's unit is idle, update walks it back toward homeX
     * one step per tick.
     */
    public int homeX;
    public int homeY;
    /**
     * Recorded only for the local player's unit, through setLastPosition.
     */
    public int lastX;
    public int lastY;
    /**
     * x last sent with Network.sendMove. handleInput sends a move only when x differs from it.
     */
    public short lastSentX;
    /**
     * Per-slot markers. handleAction writes -1 into the chosen slot when it requests an action,
     * except on map type 7.
     */
    public int[] trail;
    public long maxHp;
    /**
     * Current health. It starts at maxHp, addScore changes it, and a value at or below zero leads
     * to kill.
     */
    public long score;
    public boolean trailOn;

    static {
        soundEnabled = true;
        showAimGuide = true;
        debugMode = true;
        maxTrail = 255;
        trailStep = 1;
        unitImages = new Image[25];
        shadowImage = Geometry.shadowImage;
        maxGunPower = 30;
        maxBounce = 30;
        // Fields are read in the order saveSettings writes them. A missing record keeps the
        // defaults above, and an exception part way keeps the fields already read.
        try {
            byte[] data = MathUtils.loadRecord("V9Data");
            if (data != null) {
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                DataInputStream input = new DataInputStream(stream);
                soundEnabled = input.readBoolean();
                showAimGuide = input.readBoolean();
                debugMode = input.readBoolean();
                maxTrail = input.readShort();
                trailStep = input.readShort();
                input.close();
                stream.close();
            }
        } catch (Exception e) {
        }
    }

    public Enemy(int id, byte type, long xPos, long yPos, boolean localPlayer, int facing, byte kind,
                 ItemFactory data, long maxHp) {
        this.id = id;
        this.type = type;
        this.localPlayer = localPlayer;
        this.facing = facing;
        this.kind = kind;
        this.renderer = data;
        // Kinds below 11 start at the edge of their aim range for their facing. For example, with
        // a limit of 30, facing right starts at 30 and facing left at 150. Kinds 11 and above
        // start at 0.
        int initialAngle;
        if (kind < 11) {
            if (facing != 2) {
                initialAngle = 180 - angleLimits[kind];
            } else {
                initialAngle = angleLimits[kind];
                if (initialAngle < 0) {
                    initialAngle = 0;
                }
            }
        } else {
            initialAngle = 0;
        }
        this.angle = initialAngle;

        // Even types form one team except on map type 5, where every unit gets isAi false.
        this.isAi = RoomScreen.mapType != 5 && type % 2 == 0;
        if (data != null) {
            this.owner = data.slots[0].ownerId;
        }

        // Frame width and height of the sheet for each kind. Kinds 16, 17, 19, 20 and 22 to 26 get
        // no sheet and rely on drawUnit or a renderer.
        if (kind == 3) {
            this.healthBar = new ImageSheet(unitImages[kind], 30, 32);
        } else if (kind == 6) {
            this.healthBar = new ImageSheet(unitImages[kind], 29, 24);
        } else if (kind == 7) {
            this.healthBar = new ImageSheet(unitImages[kind], 32, 32);
        } else if (kind == 11) {
            this.healthBar = new ImageSheet(unitImages[kind], 18, 19);
        } else if (kind == 12) {
            this.healthBar = new ImageSheet(unitImages[kind], 30, 28);
        } else if (kind == 14) {
            this.healthBar = new ImageSheet(unitImages[kind], 24, 30);
        } else if (kind == 13) {
            this.healthBar = new ImageSheet(unitImages[kind], 15, 15);
        } else if (kind == 15) {
            this.healthBar = new ImageSheet(unitImages[kind], 35, 40);
        } else if (kind == 9) {
            this.healthBar = new ImageSheet(unitImages[kind], 24, 24);
        } else if (kind == 10) {
            this.healthBar = new ImageSheet(unitImages[kind], 32, 32);
        } else if (kind == 16) {
            this.healthBar = null;
        } else if (kind == 18) {
            this.healthBar = new ImageSheet(unitImages[kind], 21, 20);
        } else if (kind == 17 || kind == 19) {
            this.healthBar = null;
        } else if (kind == 21) {
            this.healthBar = new ImageSheet(unitImages[kind], 12, 12);
        } else if (kind == 20 || kind == 22 || kind == 23 || kind == 24 || kind == 25
                || kind == 26) {
            this.healthBar = null;
        } else {
            this.healthBar = new ImageSheet(unitImages[kind], 24, 24);
        }

        this.moving = true;
        this.falling = false;
        this.grounded = true;
        // Spawn, home and last positions all start at the spawn point. lastSentX is truncated to a
        // short.
        int spawnX = (int) xPos;
        this.x = spawnX;
        int spawnY = (int) yPos;
        this.y = spawnY;
        this.spawnX = spawnX;
        this.spawnY = spawnY;
        this.homeX = spawnX;
        this.homeY = spawnY;
        this.lastX = spawnX;
        this.lastY = spawnY;
        this.lastSentX = (short) spawnX;
        this.action = -1;
        this.trail = new int[8];
        this.maxHp = maxHp;
        // Health starts full, so score equals maxHp.
        this.score = maxHp;
        this.trailOn = false;
    }

    private void paintAimGuide(Graphics g) {
        // Only kinds 0 to 9 get a guide, and only when the showAimGuide setting is on.
        if (this.kind > 9 || !showAimGuide) {
            return;
        }
        // The guide starts 20 pixels along the barrel from a point 12 pixels above the feet. With
        // MathUtils scaling cos and sin by 1024, >>10 converts back to pixels, so at angle 0 this
        // is x+20.
        int startX = this.x + (MathUtils.cos(this.angle) * 20 >> 10);
        int startY = this.y - 12 - (MathUtils.sin(this.angle) * 20 >> 10);
        int dx = maxGunPower * MathUtils.cos(this.angle) >> 10;
        int dy = -(maxGunPower * MathUtils.sin(this.angle) >> 10);
        int drop = 0;
        int color = 0;
        int guideKind = 0;
        int windX = 0;
        int windY = 0;
        // weapons in use override the unit's own trajectory guide
        boolean weaponGuide = false;
        if (this.attacking) {
            weaponGuide = true;
            switch (this.action) {
                case 1:
                    drop = 80;
                    color = 0xffff0000;
                    break;
                case 6:
                    windX = GameplayScreen.windX * 70 / 100;
                    windY = GameplayScreen.windY * 70 / 100;
                    drop = 90;
                    color = 0xff0000;
                    break;
                case 7:
                    windX = GameplayScreen.windX * 70 / 100;
                    windY = GameplayScreen.windY * 70 / 100;
                    drop = 80;
                    color = 0xff0000;
                    break;
                case 8:
                    drop = 80;
                    color = 0xff0000;
                    break;
                case 9:
                    windX = GameplayScreen.windX * 70 / 100;
                    windY = GameplayScreen.windY * 70 / 100;
                    drop = 70;
                    color = 0xffff00;
                    break;
                case 11:
                    drop = 100;
                    color = 0xff0000;
                    break;
                case 16:
                    windX = GameplayScreen.windX * 10 / 100;
                    windY = GameplayScreen.windY * 10 / 100;
                    drop = 50;
                    color = 0xff0000;
                    break;
                case 17:
                    windX = GameplayScreen.windX * 50 / 100;
                    windY = GameplayScreen.windY * 50 / 100;
                    drop = 120;
                    color = 0xffff00;
                    break;
                // Actions 18 and 23 draw no guide at all.
                case 18:
                case 23:
                    return;
                case 19:
                    windX = GameplayScreen.windX * 30 / 100;
                    windY = GameplayScreen.windY * 30 / 100;
                    drop = 60;
                    color = 0xffff00;
                    break;
                case 20:
                    drop = -50;
                    color = 0xff0000;
                    break;
                case 21:
                    windX = GameplayScreen.windX * 20 / 100;
                    windY = GameplayScreen.windY * 20 / 100;
                    drop = 100;
                    color = 0xffff00;
                    break;
                case 22:
                    dy /= 2;
                    drop = 20;
                    color = 0xffff00;
                    break;
                case 25:
                    windX = GameplayScreen.windX * 5 / 100;
                    windY = GameplayScreen.windY * 5 / 100;
                    drop = 60;
                    color = 0xffff00;
                    break;
                case 26:
                    windX = GameplayScreen.windX * 10 / 100;
                    windY = GameplayScreen.windY * 10 / 100;
                    drop = 100;
                    color = 0xff0000;
                    break;
                case 28:
                    drop = 80;
                    color = 0xffff00;
                    break;
                case 29:
                    windX = GameplayScreen.windX * 6 / 100;
                    windY = GameplayScreen.windY * 6 / 100;
                    drop = 60;
                    color = 0xffff00;
                    break;
                // Three plain paths at angle-5, angle and angle+5, each with 70 percent wind and a
                // drop of 70.
                case 30: {
                    int spreadWindX = GameplayScreen.windX * 70 / 100;
                    int spreadWindY = GameplayScreen.windY * 70 / 100;
                    int spreadAngle = this.angle - 5;
                    for (int n = 0; n < 3; n++) {
                        drawTrajectory(g, 0, this.x + (MathUtils.cos(spreadAngle) * 20 >> 10),
                                this.y - 12 - (MathUtils.sin(spreadAngle) * 20 >> 10),
                                maxGunPower * MathUtils.cos(spreadAngle) >> 10,
                                -(maxGunPower * MathUtils.sin(spreadAngle) >> 10), spreadWindX, spreadWindY, 70,
                                0xffff00);
                        spreadAngle += 5;
                    }
                    return;
                }
                case 31:
                    drop = 120;
                    color = 0xffff00;
                    break;
                // An action without a guide of its own falls back to the unit kind's guide below.
                default:
                    weaponGuide = false;
                    break;
            }
        }
        if (!weaponGuide) {
            switch (this.kind) {
                case 0:
                    windX = GameplayScreen.windX * 80 / 100;
                    windY = GameplayScreen.windY * 80 / 100;
                    color = 0x0000ff;
                    guideKind = 0;
                    drop = 100;
                    break;
                case 1:
                    windX = GameplayScreen.windX * 50 / 100;
                    windY = GameplayScreen.windY * 50 / 100;
                    drop = 50;
                    color = 0x0000ff;
                    guideKind = 1;
                    break;
                // Three-shot spread at angle-5, angle and angle+5.
                case 2: {
                    int spreadWindX = GameplayScreen.windX * 80 / 100;
                    int spreadWindY = GameplayScreen.windY * 80 / 100;
                    int spreadAngle = this.angle - 5;
                    for (int n = 0; n < 3; n++) {
                        drawTrajectory(g, 2, this.x + (MathUtils.cos(spreadAngle) * 20 >> 10),
                                this.y - 12 - (MathUtils.sin(spreadAngle) * 20 >> 10),
                                maxGunPower * MathUtils.cos(spreadAngle) >> 10,
                                -(maxGunPower * MathUtils.sin(spreadAngle) >> 10), spreadWindX, spreadWindY, 60,
                                0x0000ff);
                        spreadAngle += 5;
                    }
                    return;
                }
                // Four-shot spread at angle-6, -2, +2 and +6, because it starts at -6 and steps by
                // 4.
                case 3: {
                    int spreadWindX = GameplayScreen.windX * 40 / 100;
                    int spreadWindY = GameplayScreen.windY * 40 / 100;
                    int spreadAngle = this.angle - 6;
                    for (int n = 0; n < 4; n++) {
                        drawTrajectory(g, 3, this.x + (MathUtils.cos(spreadAngle) * 20 >> 10),
                                this.y - 12 - (MathUtils.sin(spreadAngle) * 20 >> 10),
                                maxGunPower * MathUtils.cos(spreadAngle) >> 10,
                                -(maxGunPower * MathUtils.sin(spreadAngle) >> 10), spreadWindX, spreadWindY, 90,
                                0x0000ff);
                        spreadAngle += 4;
                    }
                    return;
                }
                case 4:
                    windX = GameplayScreen.windX * 50 / 100;
                    windY = GameplayScreen.windY * 50 / 100;
                    drop = 80;
                    color = 0x0000ff;
                    guideKind = 4;
                    break;
                case 5:
                    windX = GameplayScreen.windX * 30 / 100;
                    windY = GameplayScreen.windY * 30 / 100;
                    drop = 90;
                    color = 0x0000ff;
                    guideKind = 5;
                    break;
                case 6:
                    windX = GameplayScreen.windX * 20 / 100;
                    windY = GameplayScreen.windY * 20 / 100;
                    drop = 50;
                    color = 0x0000ff;
                    guideKind = 6;
                    break;
                case 7:
                    windX = GameplayScreen.windX * 10 / 100;
                    windY = GameplayScreen.windY * 10 / 100;
                    drop = 50;
                    color = 0x0000ff;
                    guideKind = 7;
                    break;
                case 8:
                    windX = GameplayScreen.windX * 30 / 100;
                    windY = GameplayScreen.windY * 30 / 100;
                    drop = 100;
                    color = 0x0000ff;
                    guideKind = 8;
                    break;
                case 9:
                    windX = GameplayScreen.windX * 40 / 100;
                    windY = GameplayScreen.windY * 40 / 100;
                    // Outside practice mode, kind 9 launches 5 faster than maxGunPower.
                    if (!GameplayScreen.practiceMode) {
                        dx = (maxGunPower + 5) * MathUtils.cos(this.angle) >> 10;
                        dy = -((maxGunPower + 5) * MathUtils.sin(this.angle) >> 10);
                    }
                    color = 0x0000ff;
                    guideKind = 9;
                    drop = 70;
                    break;
                default:
                    return;
            }
        }
        // guideKind 6, 7, 8 or 9 switches on that kind's special path behaviour in drawTrajectory.
        drawTrajectory(g, guideKind, startX, startY, dx, dy, windX, windY, drop, color);
    }

    private void clampAngle() {
        if (facing == 0) {
            // Facing left keeps angle in 91..(180 minus the limit), and facing right keeps it in
            // limit..89. The upper cap runs first, so if 180 minus the limit is below 91 the
            // result is 91.
            if (angle > 180 - angleLimits[kind]) {
                angle = 180 - angleLimits[kind];
            }
            if (angle < 91) {
                angle = 91;
            }
        }
        if (facing == 2) {
            if (angle < angleLimits[kind]) {
                angle = angleLimits[kind];
            }
            if (angle > 89) {
                angle = 89;
            }
        }
    }

    /**
     * Some actions override the usual range. Action 20 aims below the horizontal (180 to 225
     * facing left, -45 to 0 facing right). Action 22 is fixed near vertical and shows frame 3.
     * Action 23 is fixed at -91 or -89. While attacking, any facing other than 0 or 2 leaves the
     * angle unclamped.
     */
    private void clampWeaponAngle() {
        if (attacking) {
            // Facing left, the normal clamp runs from inside the branch. The facing check that
            // follows then returns.
            if (facing == 0) {
                if (this.action == 20) {
                    if (angle > 225) {
                        angle = 225;
                    }
                    if (angle < 180) {
                        angle = 180;
                    }
                } else if (this.action == 22) {
                    if (angle != 91) {
                        angle = 91;
                        frame = 3;
                    }
                } else if (this.action == 23) {
                    angle = -91;
                } else {
                    clampAngle();
                }
            }
            if (facing != 2) {
                return;
            }
            // Facing right with other actions falls through to the normal clamp at the end.
            if (this.action == 20) {
                if (angle > 0) {
                    angle = 0;
                }
                if (angle < -45) {
                    angle = -45;
                }
                return;
            }
            if (this.action == 22) {
                if (angle != 89) {
                    angle = 89;
                    frame = 3;
                }
                return;
            }
            if (this.action == 23) {
                angle = -89;
                return;
            }
        }
        clampAngle();
    }

    public static void drawUnit(Graphics g, int type, int frame, int posX, int posY, int transform,
                                ItemFactory renderer) {
        // Frame height sets the vertical step between frames in the sheet: 24 by default and 32,
        // 28, 30 or 22 for some types. Type 14 always draws frame 0.
        int height = type == 3 ? 32 : 24;
        if (type == 7) {
            height = 32;
        }
        if (type == 12) {
            height = 28;
        }
        if (type == 14) {
            height = 30;
            frame = 0;
        }
        if (type == 10) {
            height = 22;
        }
        // Types 13 and 15 are drawn from several parts that share the bobbing offset. The anchor
        // 33 is HCENTER|BOTTOM, so posX and posY mark the centre of the feet.
        if (type == 13) {
            bobTick++;
            if (bobTick == 10) {
                bobTick = 0;
            }
            if (bobTick == 5) {
                bobOffset = 1;
            }
            if (bobTick == 0) {
                bobOffset = 0;
            }
            // Transform 2 is TRANS_MIRROR, so the bug body and legs are drawn flipped left to
            // right.
            g.drawRegion(bugBodyImage, 0, 0, 42, 30, 2, posX + 4, (posY - 10) + bobOffset,
                    33);
            g.drawRegion(bugLegImage, 0, 0, 44, 25, 2, posX, posY, 33);
            g.drawRegion(bugGunImage, 0, 15, 15, 15, 0, posX, posY - 15 + bobOffset, 33);
            return;
        }
        if (type == 15) {
            bobTick++;
            if (bobTick == 10) {
                bobTick = 0;
            }
            if (bobTick == 5) {
                bobOffset = 1;
            }
            if (bobTick == 0) {
                bobOffset = 0;
            }
            g.drawImage(legImage, posX, posY, 33);
            recoil = -20;
            g.drawRegion(armImage, 0, 0, 35, 40, 0, posX - 20, (posY - 22) + bobOffset,
                    3);
            g.drawImage(bodyImage, posX - 1, (posY - 10) + bobOffset, 33);
            g.drawRegion(armImage, 0, 0, 35, 40, 0, posX, posY - 20 + bobOffset, 3);
            return;
        }
        if (type == 16) {
            g.drawRegion(ufoImage, 0, 0, 51, 46, 0, posX, posY, 33);
            // The two 11-pixel-high exhaust frames alternate: the top one on every third game
            // tick, the lower one otherwise.
            if (GameCanvas.gameTick % 3 == 0) {
                g.drawRegion(ufoFireImage, 0, 0, 16, 11, 0, posX, posY - 5, 17);
                return;
            } else {
                g.drawRegion(ufoFireImage, 0, 11, 16, 11, 0, posX, posY - 5, 17);
                return;
            }
        } else if (type == 17) {
            blinkTick++;
            if (blinkTick == 20) {
                blinkTick = 0;
            }
            if (blinkTick <= 10) {
                blinkOffset = -1;
            } else {
                blinkOffset = 0;
            }
            g.drawImage(Backdrop.image, posX, posY + blinkOffset, 33);
            return;
        } else {
            if (type == 22) {
                g.setColor(0x7a7a7a);
                // Transform 1 (TRANS_MIRROR_ROT180) draws an upside-down copy at the feet, with
                // the upright copy stacked 22 pixels above it.
                g.drawRegion(spiderImage, 0, 0, 41, 22, 1, posX + 1, posY, 33);
                g.drawRegion(spiderImage, 0, 0, 41, 22, 0, posX, posY - 22, 33);
                return;
            }
            if (type == 25) {
                g.drawRegion(maImage, 0, 0, 35, 32, 0, posX, posY, 33);
                return;
            } else {
                if (type == 26) {
                    g.drawRegion(ma2Image, 0, 0, 35, 32, 0, posX, posY, 33);
                    return;
                }
            }
        }
        // Other types use the item renderer when one is given, or else a region cut from
        // unitImages at row frame*height.
        if (renderer != null) {
            renderer.drawItem(g, transform, frame, posX, posY);
        } else {
            g.drawRegion(unitImages[type], 0, frame * height,
                    unitImages[type].getWidth(), height, transform, posX, posY, 33);
        }
    }

    /**
     * Draws 2*thickness+1 parallel lines, each shifted sideways to the segment by (dy,
     * -dx)*offset/steps. For a horizontal segment with thickness 1, that gives lines at y-1, y and
     * y+1. A zero-length segment becomes a filled square.
     */
    private void drawThickLine(Graphics g, int x1, int y1, int x2, int y2, int thickness) {
        if (thickness < 1) {
            thickness = 1;
        }
        int dx = x2 - x1;
        int dy = y2 - y1;
        int steps = Math.max(Math.abs(dx), Math.abs(dy));
        if (steps == 0) {
            g.fillRect(x1 - thickness, y1 - thickness, thickness * 2 + 1, thickness * 2 + 1);
            return;
        }
        int start = -thickness;
        int end = thickness;
        for (int offset = start; offset <= end; offset++) {
            int ox = dy * offset / steps;
            int oy = -dx * offset / steps;
            g.drawLine(x1 + ox, y1 + oy, x2 + ox, y2 + oy);
        }
    }

    private void sendState(byte bulletType, byte count) {
        // Practice mode uses the full-state message. Either way the sent power and second-stage
        // values are kept in prevPower and prevAim.
        if (GameplayScreen.practiceMode) {
            Network.getInstance().sendFullState(bulletType, (short) x, (short) y, (short) angle, chargeLeft,
                    shotsLeft, count);
        } else {
            Network.getInstance().sendState(bulletType, (short) x, (short) y, (short) angle, chargeLeft,
                    shotsLeft, count);
        }
        prevPower = chargeLeft;
        prevAim = shotsLeft;
    }

    /**
     * Simulates the shot one step at a time and draws each step. pixelsPerMove is added to dx, and
     * power and bounceLimit are added to dy, all in hundredths of a pixel carried in accumulators.
     * For example, a value of 80 adds nothing on step one and adds 1 on step two, leaving 60.
     */
    private void drawTrajectory(Graphics g, int kind, int x1, int y1, int dx, int dy, int pixelsPerMove,
                                int power, int bounceLimit, int color) {
        g.setColor(color);
        boolean movingLeft = dx <= 0;
        int phase = -1;
        int accumulator = 0;
        int combined = 0;
        int dropAccumulator = 0;
        int moveIndex = 1;
        int currentX = x1;
        int currentY = y1;
        while (moveIndex < maxTrail || maxTrail < 0) {
            int nextX = currentX + dx;
            int nextY = currentY + dy;
            drawThickLine(g, currentX, currentY, nextX, nextY, 1);
            // Guides of kind 6 and 8 label steps 2 to 31 with numbers 1 to 30, every trailStep
            // steps. The number equal to maxBounce gets its own colour.
            if ((kind == 6 || kind == 8) && moveIndex > 1 && moveIndex <= 31
                    && moveIndex % trailStep == 0) {
                int bounceNo = moveIndex - 1;
                g.setColor(bounceNo == maxBounce ? 0x555517 : 0xff0000);
                g.drawString(String.valueOf(bounceNo), currentX, currentY + 5, 65);
                g.setColor(color);
            }
            accumulator += pixelsPerMove;
            combined += power;
            dropAccumulator += bounceLimit;
            if (Math.abs(accumulator) >= 100) {
                dx += accumulator / 100;
                accumulator %= 100;
            }
            if (Math.abs(combined) >= 100) {
                dy += combined / 100;
                combined %= 100;
            }
            if (Math.abs(dropAccumulator) >= 100) {
                dy += dropAccumulator / 100;
                dropAccumulator %= 100;
            }
            // Stops once the path is descending below the bottom of the view, or when it is more
            // than 100 pixels outside the map horizontally.
            if (dy > 0 && nextY > Camera.viewY + GameCanvas.hieght) {
                break;
            }
            if (nextX < -100 || nextX > Ground.spawnLimit + 100) {
                break;
            }
            // At step maxBounce a plain child path starts 8 pixels lower with no speed, half the
            // wind and a drop of 30. Children are drawn with kind 0, so the recursion is one level
            // deep.
            if (kind == 6) {
                if (moveIndex == maxBounce) {
                    drawTrajectory(g, 0, nextX, nextY + 8, 0, 0, pixelsPerMove / 2, power / 2, 30,
                            0xffff00);
                }
                g.setColor(color);
            } else if (kind == 7) {
                if (phase == 0) {
                    if (movingLeft) {
                        dx++;
                    } else {
                        dx--;
                    }
                    phase++;
                } else if (phase > 0) {
                    if (movingLeft) {
                        dx += 2;
                    } else {
                        dx -= 2;
                    }
                } else if (dy > 0) {
                    phase++;
                }
            } else if (kind == 8) {
                // At step maxBounce the path splits into three plain paths at half speed (>>11),
                // 15 degrees apart. Their centre direction comes from the unit's angle and the
                // direction between this point and the unit, and is mirrored when angle is below
                // 90. The guide ends there.
                if (moveIndex == maxBounce) {
                    int angleValue = angle + MathUtils.normalizeAngle(
                            MathUtils.atan2(x - currentX, y - currentY));
                    if (angle < 90) {
                        angleValue = 180 - angleValue;
                    }
                    angleValue -= 15;
                    for (int b = 0; b < 3; b++) {
                        drawTrajectory(g, 0, currentX + (MathUtils.cos(angleValue) * 20 >> 10),
                                currentY - 12 -
                                        (MathUtils.sin(angleValue) * 20 >> 10),
                                maxGunPower * MathUtils.cos(angleValue) >> 11,
                                -(maxGunPower * MathUtils.sin(angleValue) >> 11),
                                pixelsPerMove, power, bounceLimit, 0xffff00);
                        angleValue += 15;
                    }
                    return;
                }
            } else if (kind == 9 && phase < 0 && dy > 0) {
                // once falling, the shot heads straight along the line from its origin
                int bulletAngle = MathUtils.atan2(nextX - x1, nextY - y1);
                int extraSpeed = maxGunPower + 5;
                dx = MathUtils.cos(bulletAngle) * extraSpeed >> 10;
                dy = -(MathUtils.sin(bulletAngle) * extraSpeed >> 10);
                if (dx != 0) {
                    int boostAttempts = 0;
                    while (Math.abs(dx) < 15 && boostAttempts++ < 3) {
                        dx *= 2;
                        dy *= 2;
                    }
                }
                g.setColor(0xffff0000);
                combined = 0;
                pixelsPerMove = 0;
                power = 0;
                bounceLimit = 0;
                phase = 0;
                dropAccumulator = 0;
                accumulator = 0;
            }
            moveIndex++;
            currentX = nextX;
            currentY = nextY;
        }
    }

    public static void loadImages(byte[] imageData) {
        // Every image is looked up by file name in the packed table built from imageData.
        TextTable table = new TextTable(imageData);
        targetImage = GameplayScreen.targetImage;
        unitImages[0] = table.getImage("yellowP.png");
        unitImages[1] = table.getImage("cuteGirl.png");
        unitImages[2] = table.getImage("greenP.png");
        unitImages[3] = table.getImage("conKhiP.png");
        unitImages[4] = table.getImage("rocketer.png");
        unitImages[5] = table.getImage("robot.png");
        unitImages[6] = table.getImage("ga.png");
        unitImages[7] = table.getImage("tazz.png");
        unitImages[8] = table.getImage("apache.png");
        unitImages[9] = table.getImage("cowg.png");
        unitImages[10] = table.getImage("magenta.png");
        unitImages[11] = table.getImage("bosssmall.png");
        unitImages[12] = table.getImage("bossbig.png");
        bugGunImage = table.getImage("bug_gun.png");
        bugBodyImage = table.getImage("bug_body.png");
        bugLegImage = table.getImage("bug_leg.png");
        fireImage = table.getImage("fire.png");
        armImage = table.getImage("arm.png");
        legImage = table.getImage("leg.png");
        bodyImage = table.getImage("body.png");
        bodyInjuredImage = table.getImage("body_injured.png");
        unitImages[14] = table.getImage("bossrobot.png");
        ufoImage = table.getImage("UFO.png");
        ufoFireImage = table.getImage("UFOFire.png");
        khicauImage = table.getImage("khicau.png");
        gunImage = table.getImage("gun.png");
        bombImage = table.getImage("bomb.png");
        fan1Image = table.getImage("fan1.png");
        fan2Image = table.getImage("fan2.png");
        gunBigImage = table.getImage("gunbig.png");
        maImage = table.getImage("ma.png");
        ma2Image = table.getImage("ma2.png");
        backFanImage = table.getImage("back_fan.png");
        frontFanImage = table.getImage("front_fan.png");
        injuredImage = table.getImage("injured.png");
        spiderImage = table.getImage("spider.png");
        unitImages[18] = table.getImage("mainGun.png");
        unitImages[21] = table.getImage("eye.png");
        // Types 13 and 15 reuse part images as their sheet entries.
        unitImages[13] = bugGunImage;
        unitImages[15] = armImage;
    }

    private void updateMovement() {
        // Once landed or being carried, a unit stops falling unless it is dead (state 5). Kinds 25
        // and 26 always stop, and a dead one leaves dust and is disabled.
        if (this.landed || this.dropping) {
            if (this.kind == 25 || this.kind == 26) {
                this.moving = false;
                this.needsGround = false;
                if (this.state == 5) {
                    new DustEffect(this.x, this.y, (byte) 1);
                    this.enabled = false;
                }
                return;
            }
            if (this.state != 5) {
                this.moving = false;
                this.needsGround = false;
                return;
            }
        }
        // Falling continues only while the unit is within 200 pixels below Ground.spawnRange.
        if (this.y <= Ground.spawnRange + 200) {
            // Fall speed grows by fallStep each call. The loop checks steps+1 pixels, moving down
            // one pixel after each free one: from fallSpeed 0 the unit drops up to 2 pixels, then
            // up to 3 on the next call.
            int steps = Math.abs(this.fallSpeed += this.fallStep);
            if (steps < 1) {
                steps = 1;
            }
            for (int i = 0; i <= steps; i++) {
                if (Ground.isBlocked(this.x, this.y)) {
                    this.fallSpeed = 0;
                    this.moving = false;
                    // A fall that was started with needsGround marks the unit as exploded when it
                    // lands, and sets bossHit if the current actor is kind 15.
                    if (this.needsGround) {
                        this.exploded = true;
                        this.needsGround = false;
                        if (ActorList.current().kind == 15) {
                            this.bossHit = true;
                        }
                    }
                    this.homeY = this.y;
                    if (this.state != 1) {
                        this.setLastPosition(this.x, this.homeY);
                    }
                    // The landing is reported only for the local player's own unit when it has not
                    // walked, no action sequence is running, grounded is set and action 23 is
                    // active.
                    if (this.type == GameplayScreen.playerIndex && this.state != 1 && !ActionSequence.active
                            && this.grounded && this.action == 23) {
                        ActorList.reportLanding(this.type, (short) this.x, (short) this.y);
                    }
                    return;
                }
                this.y++;
            }
        } else {
            // fell below the map
            stateDirty = false;
            if (this.needsGround) {
                this.exploded = true;
                this.needsGround = false;
                // Leaving the map is sent once per unit (fallReported) and never for a dead unit.
                // In practice mode it also ends practice.
                if (this.state != 5 && GameplayScreen.playerIndex == this.type && !this.fallReported) {
                    Network.getInstance().sendFellOut((short) this.x, (short) this.y);
                    this.fallReported = true;
                }
                this.moving = false;
                if (GameplayScreen.practiceMode) {
                    Network.getInstance().sendEndPractice((byte) 1);
                    GameplayScreen.practiceMode = false;
                }
            }
            this.homeY = this.y;
            if (this.state != 1) {
                this.setLastPosition(this.x, this.homeY);
            }
        }
        // Each unit calls Ground.trace with mode 2 once, on the first call where the ground is
        // destructible and trace returns true.
        if (Ground.destructible && !this.tracedFall && Ground.trace(this.x, this.y, (byte) 2)) {
            this.tracedFall = true;
        }
    }

    private void sendShot() {
        this.waiting = false;
        byte count = 1;
        stateDirty = true;
        this.active = true;
        this.shotCount = 1;
        inputDirty = true;
        // weaponKind keeps the unit kind's base bullet type even when the action sends a different
        // type.
        byte bulletType = Bullet.getMappedType(this.kind);
        this.weaponKind = bulletType;
        switch (this.action) {
            case 1:
                bulletType = 5;
                break;
            // Action 2 doubles shotCount to send two shots, and action 11 sends type 16 with a
            // single shot. The remaining listed actions replace the type and send count 1.
            case 2:
                this.shotCount <<= 1;
                count = this.shotCount;
                break;
            case 11:
                bulletType = 16;
                count = this.shotCount;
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
                count = this.shotCount;
                break;
        }
        this.sendState(bulletType, count);
    }

    private void kill() {
        // The unit dies: health is zeroed, frame 7 is shown, and the name tag and stun flags are
        // cleared.
        this.state = 5;
        this.score = 0L;
        this.frame = 7;
        if (this.hasNameTag) {
            this.hasNameTag = false;
        }
        if (this.stunned) {
            this.stunned = false;
        }
        // A landed unit starts falling again, except kinds 21 and 17, which return before the
        // notify below.
        if (this.landed) {
            if (this.kind == 21 || this.kind == 17) {
                return;
            }
            if (!this.moving) {
                this.moving = true;
            }
        }
        // Wakes one thread waiting on SyncLock.lock.
        synchronized (SyncLock.lock) {
            SyncLock.lock.notify();
        }
    }

    private void aimUp() {
        if (this.state != 1) {
            // No aiming while walking (state 1). The step size comes from the repeat timer at
            // TerrainMidlet.AngleSpeed, then the angle is clamped and facing and frame are
            // recomputed.
            this.angle += this.bag.countTicks(System.currentTimeMillis(), TerrainMidlet.AngleSpeed);
            this.clampWeaponAngle();
            this.updateFacing();
        }
    }

    private void aimDown() {
        if (this.state != 1) {
            this.angle -= this.bag.countTicks(System.currentTimeMillis(), TerrainMidlet.AngleSpeed);
            this.clampWeaponAngle();
            this.updateFacing();
        }
    }

    public static void saveSettings() {
        // Writes in the same order the static block reads. A failure is ignored, and the in-memory
        // values stay as they are.
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(stream);
            output.writeBoolean(soundEnabled);
            output.writeBoolean(showAimGuide);
            output.writeBoolean(debugMode);
            output.writeShort(maxTrail);
            output.writeShort(trailStep);
            output.flush();
            MathUtils.saveRecord(stream.toByteArray(), "V9Data");
            output.close();
            stream.close();
        } catch (Exception e) {
        }
    }

    public final void handleInput() {
        if (drawWeaponFlag) {
            return;
        }
        // Input is ignored while an input system is attached, for a unit that is neither local nor
        // free of waiting outside practice, and for a dead unit.
        if (GameCanvas.inputSystem != null
                || !(this.localPlayer || !this.waiting) && !GameplayScreen.practiceMode) {
            return;
        }
        if (this.state == 5) {
            return;
        }
        if (!BaseScreen.lockInput) {
            // aimUp raises the barrel when facing right, and aimDown raises it when facing left
            // because that moves the angle toward 90. So key 2 always raises the barrel and key 8
            // always lowers it.
            if (GameCanvas.keyReleased[2] && !this.moving) {
                if (this.facing == 2) {
                    this.aimUp();
                } else {
                    this.aimDown();
                }
            } else if (!GameCanvas.keyReleased[8]) {
                this.bag.reset();
            }
        } else if (!GameCanvas.keyReleased[8]) {
            this.bag.reset();
        }

        if (!BaseScreen.lockInput) {
            if (GameCanvas.keyReleased[8] && !this.moving) {
                if (this.facing == 0) {
                    this.aimUp();
                } else {
                    this.aimDown();
                }
            } else if (!GameCanvas.keyReleased[2]) {
                this.bag.reset();
            }
        } else if (!GameCanvas.keyReleased[2]) {
            this.bag.reset();
        }

        // Walking needs exactly one direction key held and the fire key free. Under lockInput the
        // held flag is cleared and the step is still taken.
        if (!BaseScreen.lockInput) {
            if (GameCanvas.keyReleased[4] && !this.moving) {
                if (!GameCanvas.keyReleased[6] && !GameCanvas.keyReleased[5]) {
                    GdxBatch.move(this, false);
                }
            }
        } else if (GameCanvas.keyReleased[4] && !this.moving) {
            BaseScreen.leftHeld = false;
            GdxBatch.move(this, false);
        }

        if (!BaseScreen.lockInput) {
            if (GameCanvas.keyReleased[6] && !this.moving) {
                if (!GameCanvas.keyReleased[4] && !GameCanvas.keyReleased[5]) {
                    GdxBatch.move(this, true);
                }
            }
        } else if (GameCanvas.keyReleased[6] && !this.moving) {
            BaseScreen.rightHeld = false;
            GdxBatch.move(this, true);
        }

        if (GameCanvas.keyReleased[5] && !this.moving && !GameCanvas.keyReleased[4]
                && !GameCanvas.keyReleased[6]) {
            // When StartupState.initialized is 1, the first fire press is used only to clear that
            // flag and start the unit moving.
            if (StartupState.initialized == 1) {
                StartupState.initialized = 0;
                if (!this.moving) {
                    this.moving = true;
                }
                GameCanvas.keyReleased[5] = false;
                return;
            }
            GameCanvas.inputKey[12] = false;
            GameCanvas.inputKey[13] = false;
            // Charging starts on the third held frame. chargeLeft goes from 0 to 1 and then to 2
            // on the first two frames, and then state becomes 3 and the power bar starts. Slow
            // bullet kinds lock the aim and need two stages.
            if (this.state != 3 && this.chargeLeft > 1) {
                this.state = 3;
                this.weaponKind = Bullet.getMappedType(this.kind);
                if (Bullet.isSlowKind(this.weaponKind) && !this.attacking) {
                    this.aimLocked = true;
                } else if (this.shooting) {
                    this.aimLocked = Bullet.isSlowKind(this.weaponKind);
                } else {
                    this.aimLocked = false;
                }
                GameplayScreen.powerBar.start();
            } else if (!this.aimLocked) {
                // Reaching maxGunPower fires on its own and blocks further input through
                // drawWeaponFlag.
                if (++this.chargeLeft >= maxGunPower) {
                    this.sendShot();
                    if (Bullet.isSlowKind(this.weaponKind)) {
                        this.aimLocked = true;
                    }
                    BaseScreen.refresh();
                    drawWeaponFlag = true;
                }
            } else if (!this.chargeDone) {
                // Aim-locked charging fills chargeLeft first, then shotsLeft up to maxBounce, and
                // then fires.
                if (++this.chargeLeft >= maxGunPower) {
                    this.chargeDone = true;
                }
            } else if (++this.shotsLeft >= maxBounce) {
                this.sendShot();
                this.chargeDone = false;
                BaseScreen.refresh();
                drawWeaponFlag = true;
            }
        } else if (!this.aimLocked) {
            if (this.chargeLeft <= 1 || this.state != 3) {
                this.chargeLeft = 0;
            } else {
                this.state = 2;
                this.sendShot();
                BaseScreen.refresh();
            }
        } else if (this.state != 3) {
            this.chargeLeft = 0;
            this.shotsLeft = 0;
        } else if (!this.chargeDone) {
            this.chargeDone = true;
        } else if (this.shotsLeft > 1) {
            this.state = 2;
            this.sendShot();
            this.chargeDone = false;
            BaseScreen.refresh();
        }

        // Walking ends once the key for the current facing is released. The new position is sent
        // only if x changed since the last send.
        if (this.state == 1) {
            if (!GameCanvas.keyReleased[4] && this.facing == 0 || !GameCanvas.keyReleased[6] && this.facing == 2) {
                this.state = 0;
                this.updateFacing();
                if (this.lastSentX != this.x) {
                    Network.getInstance().sendMove((short) this.x, (short) this.y);
                }
                this.lastSentX = (short) this.x;
            }
        }
    }

    public final void showBonus(int amount) {
        this.scoreShownFlag = true;
        this.scoreTick = 35;
        // A value of 5 gives " +5" and -3 gives " -3". The text and a coin rise from 35 pixels up
        // to 200.
        this.popupText = (amount >= 0 ? " +" : " ") + amount;
        GameplayScreen.actionQueue.add(this.x, this.y);
        GameplayScreen.waitForRedraw();
    }

    public final void spawnEffects() {
        // Four particles start 12 pixels above the feet: two with rightward speeds and two with
        // leftward speeds, all moving upward.
        GameplayScreen.effectManager.spawnParticle(this.x, this.y - 12, MathUtils.randomInt(4),
                MathUtils.randomRange(-8, -5), (byte) 20);
        GameplayScreen.effectManager.spawnParticle(this.x, this.y - 12, MathUtils.randomInt(3),
                MathUtils.randomRange(-8, -4), (byte) 20);
        GameplayScreen.effectManager.spawnParticle(this.x, this.y - 12, -MathUtils.randomInt(4),
                MathUtils.randomRange(-8, -5), (byte) 20);
        GameplayScreen.effectManager.spawnParticle(this.x, this.y - 12, -MathUtils.randomInt(3),
                MathUtils.randomRange(-8, -4), (byte) 20);
        GameCanvas.repaintTick = 0;
        GameCanvas.needsRepaint = true;
    }

    public final void startStun(int direction) {
        // Ignored while already stunned or dead. After 26 update ticks, update ends the stun, or
        // kills the unit if its health is gone.
        if (state != 8 && state != 5) {
            state = 8;
            frameCounter = 0;
            frame = 6;
            stunTimer = direction;
        }
    }

    public final void updateFacing() {
        // Angles at or below 90, or from 255 up, face right, and the others face left. The frame
        // rises with the barrel: 40 degrees gives right frame 2, 130 gives left frame 2, -30 gives
        // right frame 0 and 200 gives left frame 0.
        if (this.angle >= 255 || this.angle <= 90) {
            this.facing = 2;
            if (this.angle > 65) {
                this.frame = 3;
            } else if (this.angle > 15) {
                this.frame = 2;
            } else if (this.angle > -15) {
                this.frame = 1;
            } else {
                this.frame = 0;
            }
        } else {
            this.facing = 0;
            if (this.angle > 195) {
                this.frame = 0;
            } else if (this.angle > 165) {
                this.frame = 1;
            } else if (this.angle > 115) {
                this.frame = 2;
            } else {
                this.frame = 3;
            }
        }
    }

    public final void startDeath() {
        // update then cycles frames 8 and 9, changing every fifth tick.
        this.frame = 8;
        this.state = 7;
    }

    public void update() {
        if (ActorList.currentIndex == GameplayScreen.playerIndex) {
            // With maxHeat 5, heat goes 0, 2, 4, 6 and is clamped back to 5.
            if (this.heat < this.maxHeat) {
                this.heat = (byte) (this.heat + 2);
            }

            if (this.heat > this.maxHeat) {
                this.heat = this.maxHeat;
            }
        }

        if (this.state == 5) {
            // A dead unit spawns an effect once every 101 ticks: 100 decrements of hp, then a
            // spawn and a reset. Kinds 23 to 26 are skipped.
            if (this.kind != 23 && this.kind != 24 && this.kind != 25 && this.kind != 26) {
                if (this.hp > 0) {
                    --this.hp;
                } else {
                    GameplayScreen.effectManager.spawn(this.x, this.y - 8, (byte) 5);
                    this.hp = 100;
                }
            }
        } else if (this.state == 7) {
            if (++this.frameCounter > 4) {
                if (++this.frame == 10) {
                    this.frame = 8;
                }

                this.frameCounter = 0;
            }
        } else if (this.state == 8) {
            if (++this.frameCounter > 25) {
                if (this.score <= 0L) {
                    this.kill();
                } else {
                    this.state = 0;
                    this.updateFacing();
                    this.frameCounter = 0;
                }
            }
        }

        // Cursor offset: with a 1024 scale, angle 0 puts it 30 pixels to the right and angle 90
        // puts it 30 pixels up.
        this.bounceTick = MathUtils.cos(this.angle) * maxGunPower >> 10;
        this.bounceTickY = maxGunPower * MathUtils.sin(this.angle) >> 10;
        // The local player's idle unit steps back toward homeX, then snaps to homeY once it is
        // horizontally in place.
        if (this.localPlayer && !this.landed && !this.hit && !this.moving) {
            if (this.homeX < this.x) {
                this.moveSideways(false);
            } else if (this.homeX > this.x) {
                this.moveSideways(true);
            }

            if (this.homeX == this.x && this.homeY != this.y && this.state == 0) {
                this.y = this.homeY;
            }
        }

        // A pending fall waits until no action sequence is running, then starts moving with
        // needsGround so the landing counts.
        if (this.falling && !ActionSequence.active) {
            if (!this.moving) {
                this.moving = true;
            }

            this.falling = false;
            this.needsGround = true;
        }

        if (this.moving) {
            this.updateMovement();
        }

        // Outside attacks, the low-angle limit is enforced every tick for kinds up to 9.
        if (!this.attacking && this.kind <= 9 && this.kind != 15 && this.kind != 17) {
            if (this.facing == 0) {
                if (this.angle > 180 - angleLimits[this.kind]) {
                    this.angle = 180 - angleLimits[this.kind];
                }
            }

            if (this.facing == 2) {
                if (this.angle < angleLimits[this.kind]) {
                    this.angle = angleLimits[this.kind];
                }
            }
        }

        // A 20-tick effect that spawns dust around the unit on every second game tick.
        if (this.effectActive) {
            if (++this.effectTick == 20) {
                this.effectTick = 0;
                this.effectActive = false;
                GameCanvas.needsRepaint = true;
            }

            if (GameCanvas.gameTick % 2 == 0) {
                new DustEffect(
                        MathUtils.randomRange(this.x - 10, this.x + 10),
                        MathUtils.randomRange(this.y - 20, this.y + 2),
                        (byte) 10
                );
            }
        }

        // A walk toward destX and destY finishes by waking the waiting thread once.
        if (this.state == 1 && this.x == this.destX && this.y == this.destY && this.paintingReady) {
            this.paintingReady = false;
            synchronized (SyncLock.lock) {
                SyncLock.lock.notify();
            }
        }

        // give up waiting for the move after 200 ticks and snap to the destination
        if (this.paintingReady && ++this.moveCount == 200) {
            this.x = this.destX;
            this.y = this.destY;
            this.moveCount = 0;
            this.paintingReady = false;
            synchronized (SyncLock.lock) {
                SyncLock.lock.notify();
            }
        }
    }

    public final void startFall(byte actorIndex) {
        // The unit goes down to the actor at actorIndex and back to the current position, which is
        // saved in spawnX and spawnY.
        this.dropping = true;
        this.pendingAction = actorIndex;
        this.fallingFlag = true;
        this.spawnX = this.x;
        this.spawnY = this.y;
    }

    public final void applyNetworkState(byte shotId, byte actorIndex, short posX, short posY, byte bulletType,
            short[][] pathXs, short[][] pathYs, byte shotMode, byte shotExtra, short aimAngle,
            short[][] extraPathXs, short[][] extraPathYs, int hitX, int hitY) {
        this.active = true;
        stateDirty = true;
        this.aimStale = false;
        // Applies a shot received from the network: the unit jumps to the sent position and the
        // local player's unit stops waiting.
        if (ActorList.isActive() && this.type == GameplayScreen.playerIndex) {
            this.waiting = false;
        }

        this.lastSentX = posX;
        this.homeX = posX;
        this.x = posX;
        this.homeY = posY;
        this.y = posY;
        lastTargetX = hitX;
        lastTargetY = hitY;
        int length = pathXs.length;
        this.setLastPosition(posX, posY);
        // Facing comes from whether the first path point lies right of the unit, except for bullet
        // type 36.
        if (bulletType != 36) {
            if (pathXs[0][0] > posX) {
                this.facing = 2;
            } else {
                this.facing = 0;
            }
        }
        this.weaponKind = bulletType;
        this.angle = aimAngle;
        this.updateFacing();
        // The paths go to the shot queue tagged with the first slot's owner id, and state 4 marks
        // the shot as applied.
        GameplayScreen.queue.push(shotId, actorIndex, bulletType, pathXs, pathYs, shotMode, shotExtra,
                extraPathXs, extraPathYs, this.owner);
        this.state = 4;
        if (bulletType == 35) {
            this.done = true;
        }

        // Type 43 keeps its paths and sends the target actor's path to 100 pixels past the spawn
        // limit, at the first path's starting y.
        if (bulletType == 43) {
            this.pathX = pathXs;
            this.pathY = pathYs;
            ActorList.setPath(actorIndex, (short) (Ground.spawnLimit + 100), pathYs[0][0]);
        }

        if (bulletType == 44) {
            StageSprite.targetX6 = pathXs[0][pathXs[0].length - 1];
        }

        // Reads the paths kept from an earlier type 43 shot, not this call's arrays. If none are
        // kept, the exception is swallowed and gunPower is left unchanged.
        if (bulletType == 47) {
            try {
                int zone = Geometry.sector(this.x, this.y, this.pathX[2][3],
                        this.pathY[2][3]);
                if (zone != 0) {
                    if (zone == 1) {
                        this.gunPower = 1;
                    } else if (zone == 2) {
                        this.gunPower = 2;
                    } else if (zone == 3) {
                        this.gunPower = 3;
                    }
                } else {
                    this.gunPower = 0;
                }
            } catch (Exception ignored) {
            }
        }
    }

    public final void setExpTarget(int targetId) {
        this.hasTargetY = true;
        this.targetId = targetId;
    }

    public final void moveTo(int targetX, int targetY) {
        this.jumping = true;
        this.targetX = targetX;
        this.targetY = targetY;
        this.startX = this.x;
        this.startY = this.y;
        // gunPower records the direction: 1 when the target is to the right, otherwise 0.
        if (targetX > this.startX) {
            this.gunPower = 1;
            this.facing = 2;
        } else {
            this.facing = 0;
            this.gunPower = 0;
        }
    }

    public final void handleAction(int newAction, boolean confirmed, int slot) {
        // An unconfirmed action is only requested from the network, once while not attacking. The
        // effects below run when the confirmation comes back.
        if (!confirmed) {
            if (!this.attacking) {
                Network.getInstance().sendAction((byte) newAction);
                if (RoomScreen.mapType != 7) {
                    this.trail[slot] = -1;
                }

                this.attacking = true;
            }
            return;
        }

        switch (newAction) {
            case 0:
            case 2:
            case 32:
            case 33:
                this.shooting = true;
                new DustEffect(this.x, this.y - 12, (byte) 5, this.type, (byte) newAction);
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
                this.shooting = false;
                new DustEffect(this.x, this.y - 12, (byte) 5, this.type, (byte) newAction);
                break;
            case 3:
                this.shooting = true;
                this.stunned = true;
                new DustEffect(this.x, this.y - 12, (byte) 5, this.type, (byte) newAction);
                if (!this.hasNameTag) {
                    new DustEffect(this.x, this.y, (byte) 4, this.type, (byte) newAction);
                }
                break;
            case 4:
            case 34:
                this.shooting = true;
                this.hasNameTag = true;
                new DustEffect(this.x, this.y - 12, (byte) 5, this.type, (byte) newAction);
                new DustEffect(this.x, this.y, (byte) 4, this.type, (byte) newAction);
                break;
            case 5:
            case 10:
                this.shooting = true;
                new DustEffect(this.x, this.y - 12, (byte) 5, this.type, (byte) newAction);
                break;
            // Action 20 starts level in the facing direction, and actions 22 and 23 start at fixed
            // angles.
            case 20:
                if (this.facing == 2) {
                    this.angle = 0;
                }
                if (this.facing == 0) {
                    this.angle = 180;
                }
                this.shooting = false;
                new DustEffect(this.x, this.y - 12, (byte) 5, this.type, (byte) newAction);
                break;
            case 22:
                this.angle = 89;
                this.shooting = false;
                new DustEffect(this.x, this.y - 12, (byte) 5, this.type, (byte) newAction);
                break;
            case 23:
                this.angle = -89;
                this.shooting = false;
                new DustEffect(this.x, this.y - 12, (byte) 5, this.type, (byte) newAction);
                break;
            case 35:
                this.shooting = true;
                new DustEffect(this.x, this.y - 12, (byte) 5, this.type, (byte) newAction);
                new DustEffect(this.x, this.y, (byte) 4, this.type, (byte) newAction);
                break;
            // Action 100 shows effect 38 and is not taken from the item counts.
            case 100:
                new DustEffect(this.x, this.y - 12, (byte) 5, this.type, (byte) 38);
                break;
            default:
                break;
        }

        this.action = newAction;
        this.state = 0;
        if (!this.hasNameTag) {
            new DustEffect(this.x, this.y - 12, (byte) 3, this.type, (byte) newAction);
        }

        // The local player's unit spends one of the item for any action except 100.
        if (this.type == GameplayScreen.playerIndex && newAction != 100) {
            UpgradeScreen.itemAt(newAction).count--;
        }

        // Both charge stages restart after a new action.
        this.chargeLeft = 0;
        this.shotsLeft = 0;
        if (this.action != 100 && this.chargeDone) {
            this.chargeDone = false;
        }
    }

    public final void addScore(long newScore, byte barWidth) {
        boolean lost = true;
        this.popupShown = true;
        // barWidth becomes the health bar fill, and paint caps it at 25.
        this.powerLimit = barWidth;
        // For example, score 100 and newScore 88 gives "- 12". A loss also queues the position and
        // waits for a redraw, and a result at or below zero kills the unit.
        if (newScore < this.score) {
            this.expText = "- " + (this.score - newScore);
            GameplayScreen.actionQueue.add(this.x, this.y);
        } else {
            this.expText = "+ " + (newScore - this.score);
            lost = false;
        }

        this.popupTick = 25;
        this.score = newScore;
        if (newScore <= 0L) {
            this.kill();
        }

        if (lost) {
            GameplayScreen.waitForRedraw();
        }
    }

    public void paint(Graphics g) {
        if (!this.enabled) {
            return;
        }
        byte actorType = this.type;
        int left = this.x;
        int camX = Camera.viewX;
        visible: {
            // Drawn only when x is within 75 pixels of either side of the view. On map type 7 dead
            // units are skipped entirely.
            if (left > camX - 75) {
                left -= 75;
                if (left < camX + GameCanvas.wdith) {
                    byte mapType = RoomScreen.mapType;
                    if (mapType == 7 && (this.state == 5 || this.score == 0L)) {
                        break visible;
                    }
                    body: {
                        // hidden units are only drawn for their own team
                        if (GameplayScreen.overlayText.equals("") && this.hasNameTag) {
                            byte player = GameplayScreen.playerIndex;
                            if (this.type != player && this.isAi != ActorList.actors[player].isAi) {
                                break body;
                            }
                        }
                        // The animated shadow has four 47-pixel frames and advances every two
                        // paints.
                        if (this.state != 5 && this.kind < 11 && this.nameVisible) {
                            if (++this.animTick == 2) {
                                this.animTick = 0;
                                if (++this.animFrame > 3) {
                                    this.animFrame = 0;
                                }
                            }
                            g.drawRegion(shadowImage, 0, this.animFrame * 47, 41, 47, 0, this.x, this.y, 33);
                        }
                        // A stunned unit is drawn with the stun direction instead of its facing.
                        int face = this.state == 8 ? this.stunTimer : this.facing;
                        int levelOffset = 33;
                        byte unitKind = this.kind;
                        if (unitKind != 15 && unitKind != 16 && unitKind != 17 && unitKind != 19 && unitKind != 21
                                && unitKind != 22 && unitKind != 23 && unitKind != 24) {
                            byte currentMap = RoomScreen.mapType;
                            if (currentMap != 7 || this.state != 5 && this.score != 0L) {
                                if (this.renderer != null) {
                                    this.renderer.drawItem(g, face, this.frame, this.x, this.y);
                                } else {
                                    this.healthBar.draw(this.frame, this.x, this.y, face, 33, g);
                                }
                                // The name tag is placed left of centre by half the name's width
                                // plus 5, 43 pixels above the feet.
                                if (this.nameTag != null && GameplayScreen.showNameTags) {
                                    g.drawImage(this.nameTag, this.x
                                            - ((this.isAi ? TextRenderer.fontTeamA : TextRenderer.fontTeamB)
                                                    .width(this.nameText) >> 1) - 5, this.y - 43, 33);
                                }
                            }
                            if (flashing && ++flashTick == 10) {
                                flashTick = 0;
                                flashing = false;
                            }
                            if (this.trailOn && GameCanvas.gameTick % 5 == 0) {
                                new DustEffect(MathUtils.randomRange(this.x - 10, this.x + 10),
                                        MathUtils.randomRange(this.y - 20, this.y + 2), (byte) 10);
                            }
                            if (GameplayScreen.queue.remaining == 0 && this.type == GameplayScreen.playerIndex
                                    && GameCanvas.gameTick % 2 == 0 && ++this.animCounter == 2) {
                                this.animCounter = 0;
                            }
                        }
                        if (GameplayScreen.overlayText.equals("")) {
                            if (this.kind != 15 && this.state != 5 && this.score > 0L) {
                                // The bar sits 40 pixels above the feet (46 for kind 10). It is
                                // green above 16, orange above 8 and red otherwise, inside a
                                // 25-pixel frame.
                                byte top = (byte) (this.kind == 10 ? 46 : 40);
                                g.setColor(0xffffff);
                                g.fillRect(this.x - 15, this.y + 5 - top - 6, 25, 4);
                                int barWidth = this.powerLimit;
                                g.setColor(barWidth > 16 ? 0x00ff00 : barWidth > 8 ? 0xff8040 : 0xff0000);
                                if (this.powerLimit > 25) {
                                    this.powerLimit = 25;
                                }
                                g.fillRect(this.x - 15, this.y + 5 - top - 6, this.powerLimit, 4);
                                g.setColor(0);
                                g.drawRect(this.x - 15, this.y + 5 - top - 6, 25, 4);
                                if (soundEnabled) {
                                    TextRenderer.fontSmall.draw(g, "HP: " + this.score + "/" + this.maxHp, this.x,
                                            this.y + 5 - top - 29, 2);
                                }
                            }
                        }
                        if (GameplayScreen.overlayText.equals("") && !(this instanceof StageSprite)) {
                            TextRenderer font;
                            // The current actor's name blinks: it is shown on game ticks where
                            // tick%10 is 6 to 9.
                            if (ActorList.currentIndex == this.type) {
                                if (GameCanvas.gameTick % 10 > 5) {
                                    if (!this.isAi) {
                                        font = TextRenderer.fontTeamB;
                                    } else {
                                        font = TextRenderer.fontTeamA;
                                    }
                                    font.draw(g, this.nameText, this.x, this.y - 50, 2);
                                }
                            } else {
                                if (!this.isAi) {
                                    font = TextRenderer.fontTeamB;
                                } else {
                                    font = TextRenderer.fontTeamA;
                                }
                                font.draw(g, this.nameText, this.x, this.y - 50, 2);
                            }
                            byte offset = (byte) (this.kind == 10 ? 41 : levelOffset);
                            RoomScreen.drawLevel(g, this.level, this.x, this.y - offset, 3);
                        }
                    }
                    this.paintPopup(g);
                    if (this.expShown) {
                        g.setColor(0xff0000);
                        TextRenderer.fontBonus.draw(g, this.scoreText, this.x, this.y - this.expTick, 3);
                        // The exp text rises from 30 and disappears after 200.
                        if (++this.expTick > 200) {
                            this.expShown = false;
                            this.scoreText = "";
                        }
                    }
                    if (this.scoreShownFlag) {
                        TextRenderer.fontBonus.draw(g, this.popupText, this.x, this.y - this.scoreTick, 3);
                        g.drawImage(BaseScreen.coinImage, this.x + 20, this.y - this.scoreTick + 10, 3);
                        if (++this.scoreTick > 200) {
                            this.scoreShownFlag = this.moving;
                            this.popupText = "";
                        }
                    }
                    // The aim cursor is drawn only on the local player's unit during an active
                    // turn, and not while stunned.
                    if (ActorList.isActive() && GameplayScreen.playerIndex == this.type && this.state != 8
                            && !(this instanceof StageSprite)) {
                        g.drawImage(targetImage, this.x + this.bounceTick, this.y - this.bounceTickY - 11, 3);
                    }
                    g.setColor(0);
                    break visible;
                }
            }
            // off-screen enemies get a marker clamped to the screen edge
            if (actorType != ActorList.currentIndex && ActorList.current() != null
                    && ActorList.current().isAi != this.isAi) {
                int markX = this.x;
                int markY = this.y - 12;
                int viewX = Camera.viewX;
                if (markX > viewX + 5 && markX < viewX + GameCanvas.wdith - 10) {
                    int viewY = Camera.viewY;
                    if (markY > viewY + 20 && markY < viewY + GameCanvas.hieght - 30) {
                        break visible;
                    }
                }
                int minX = Camera.viewX + 5;
                if (markX < minX) {
                    markX = minX;
                } else if (markX > Camera.viewX + GameCanvas.wdith - 10) {
                    markX = Camera.viewX + GameCanvas.wdith - 10;
                }
                int minY = Camera.viewY + 20;
                if (markY < minY) {
                    markY = minY;
                } else if (markY > Camera.viewY + GameCanvas.hieght - 30) {
                    markY = Camera.viewY + GameCanvas.hieght - 30;
                }
                g.setColor(0xff0000);
                g.fillRect(markX, markY, 2, 2);
                if (GameCanvas.gameTick % 10 > 5) {
                    g.drawRect(markX - 2, markY - 2, 5, 5);
                }
            }
        }
        // The frozen marker and the aim guide are drawn even when the unit itself is off-screen.
        if (this.frozen) {
            g.drawImage(DustEffect.markerImage, this.x, this.y - 12, 3);
        }
        if (ActorList.isActive() && ActorList.currentIndex == this.type) {
            this.paintAimGuide(g);
        }
    }

    public final void moveSideways(boolean right) {
        int climb = 4;
        // Idle, just-fired and stunned units switch to walking, with walk frame 4.
        if (this.state == 0 || this.state == 2 || this.state == 8) {
            this.state = 1;
            this.frame = 4;
        }
        byte current = this.state;
        // Turning mirrors the angle, so 40 facing right becomes 140 facing left. A charging unit
        // (state 3) keeps its facing.
        if (current != 3) {
            if (right) {
                if (this.facing != 2) {
                    this.angle = 180 - this.angle;
                }
                this.facing = 2;
            } else {
                if (this.facing != 0) {
                    this.angle = 180 - this.angle;
                }
                this.facing = 0;
            }
        }
        // Only a walking, unfrozen unit moves. needsGround is set so that walking off a ledge
        // counts as a fall.
        if (!this.frozen && current == 1) {
            if (!this.needsGround) {
                this.needsGround = true;
            }
            if (Ground.destructible && GameplayScreen.bullets.size() == 0) {
                Ground.trace(this.x, this.y, (byte) 0);
            }
            byte step = this.walkSpeed;
            if (this.stunned) {
                step = 2;
            }
            // A unit that is not local takes at most 60 steps. A blocked step is not counted.
            if (!this.localPlayer) {
                if (this.stepCount > 60) {
                    return;
                }
                this.stepCount++;
            }
            // The walk frame alternates between 4 and 5 every third call. A stunned unit steps 2
            // pixels.
            if (++this.frameCounter > 2) {
                if (++this.frame == 6) {
                    this.frame = 4;
                }
                this.frameCounter = 0;
            }
            this.x = right ? this.x + step : this.x - step;
            if (!this.moving) {
                this.moving = true;
            }
            // Ground 5 pixels above the feet is a wall, so the step is undone and the unit stops.
            if (Ground.isBlocked(this.x, this.y - 5)) {
                if (!this.localPlayer) {
                    this.stepCount--;
                }
                this.x = right ? this.x - step : this.x + step;
                this.moving = false;
                if (this.localPlayer && this.x == this.homeX && this.y != this.homeY) {
                    this.y = this.homeY;
                }
            } else {
                // climb small steps of up to four pixels
                for (; climb >= 0; climb--) {
                    if (Ground.isBlocked(this.x, this.y - climb)) {
                        this.homeY = this.y -= climb;
                        this.moving = false;
                        return;
                    }
                }
            }
        }
    }

    public final void setSpeed(byte speed) {
        this.maxHeat = speed;
        // A value of exactly 100 sets nameVisible, and any other value clears it.
        if (speed == 100) {
            this.nameVisible = true;
        }
        if (speed != 100) {
            this.nameVisible = false;
        }
    }

    public final void moveToTarget(int offset) {
        // Past the map's right limit the unit reappears at x=-100 and heads back to where moveTo
        // started.
        if (this.x >= Ground.spawnLimit) {
            this.x = -100;
            this.targetX = this.startX;
            this.targetY = this.startY;
            StageSprite.dropOffset = 0;
        }

        // Each call steps offset pixels toward the target. The y difference is reversed for atan2
        // and the step is negated back, because screen y grows downward. No step is taken while
        // moving.
        int angleRaw = MathUtils.atan2(this.targetX - this.x, this.y - this.targetY);
        int stepX = MathUtils.cos(angleRaw) * offset >> 10;
        int stepY = -(MathUtils.sin(angleRaw) * offset >> 10);
        Bounds delta = new Bounds(stepX, stepY);
        this.stepX = delta.x;
        this.stepY = delta.y;
        if (!this.moving) {
            this.x += this.stepX;
            this.y += this.stepY;
        }

        // Arrival is within offset/2 of the target. For example, with offset 10, x must be in
        // targetX-5 to targetX+4. The unit then snaps to the target and scans down for the ground.
        int deadZone = offset / 2;
        if (this.x < this.targetX + deadZone && this.x >= this.targetX - deadZone) {
            if (this.y < this.targetY + deadZone && this.y >= this.targetY - deadZone) {
                this.x = this.targetX;
                this.y = this.targetY;
                this.groundY = this.targetY;

                for (; this.groundY < Ground.spawnRange; ++this.groundY) {
                    if (Ground.isBlocked(this.x, this.groundY)) {
                        break;
                    }
                }

                this.weaponKind = -1;
                this.aimStale = true;
                this.jumping = false;
                GameCanvas.needsRepaint = true;
            }
        }
    }

    public final void setFacing(int targetX, int currentX) {
        this.facing = targetX > currentX ? 2 : 0;
    }

    protected final void paintPopup(Graphics g) {
        if (!this.popupShown) {
            return;
        }

        // The exp popup rises from 25 and disappears after 50.
        g.setColor(0xFF0000);
        TextRenderer.fontExp.draw(g, this.expText, this.x, this.y - this.popupTick, 3);
        if (++this.popupTick > 50) {
            this.popupShown = false;
            this.expText = "";
        }
    }

    public final void updateFall() {
        // Descends 6 pixels per call until it is 24 pixels above the carried actor. It then rises
        // 6 pixels per call, keeping that actor 24 pixels below, until it is back at spawnY.
        if (this.dropping) {
            this.moving = false;
            this.gunPower = 3;
            if (this.fallingFlag) {
                this.y += 6;
                int targetY = ActorList.actors[this.pendingAction].y - 24;
                if (this.y >= targetY) {
                    this.y = targetY;
                    this.fallingFlag = false;
                    this.fallingDown = true;
                }
            }
            if (this.fallingDown) {
                int previousY = this.y;
                this.y = previousY - 6;
                Enemy carried = ActorList.actors[this.pendingAction];
                carried.y = previousY + 18;
                carried.homeY = this.y + 24;
                if (this.y <= this.spawnY) {
                    this.y = this.spawnY;
                    this.homeY = this.spawnY;
                    this.fallingDown = false;
                    this.dropping = false;
                    GameCanvas.needsRepaint = true;
                }
            }
        }
    }

    public final void showExpText(int amount) {
        this.expShown = true;
        this.expTick = 30;
        // For example, 5 gives "exp: +5" and -3 gives "exp: -3". The text rises from 30 up to 200.
        this.scoreText = amount >= 0 ? "exp: +" + amount : "exp: " + amount;
        GameplayScreen.actionQueue.add(this.x, this.y);
        GameplayScreen.waitForRedraw();
    }

    public final void setLastPosition(int x, int y) {
        // Only the local player's unit keeps a last position.
        if (this.type == GameplayScreen.playerIndex) {
            this.lastX = x;
            this.lastY = y;
        }
    }
}
