/*
 * Moves one projectile along a precomputed path of screen points and draws it, spawning particles
 * and applying impact effects as it goes. A constructor stores the path and calls init, which
 * picks the images and behaviour flags from the bullet type and DataRegistry.itemBag.mode. After
 * that, each update() call takes the next path point, runs the per-type logic and, at the end of
 * the path, on timers or off the map, calls destroy() or reports straight to
 * DataRegistry.itemBag.onActionDone. destroy() damages level objects and actors, spawns impact
 * particles, sets shared flags on DataRegistry, ActionSequencer and Flags, and reports the result.
 * paint() draws whichever of frameImage, sprite, image or the beam is set, so it relies on state
 * that init and update have prepared; for type 49, paint itself also advances the line animation.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most fields are behaviour switches that init sets once from the type; update reads them each
 * call to decide which effects and animation steps to run.
 */
public final class BulletSprite
{
    /**
     * Direction index passed to sprite.paint; updateFacing sets 0 or 2, and the type 37 branch of
     * update sets 0 or 3.
     */
    private int facing;
    /**
     * When set, update calls sendPosition with effect 0, so a particle appears on every fourth
     * update.
     */
    private boolean firing;
    /**
     * Set only for types 14 and 40 in init; it makes update call spin each call, with mode 0 for
     * type 14 and mode 1 for type 40.
     */
    private boolean homing;
    /**
     * When set, update scatters effect 21 within 7 pixels of the bullet, and also at the midpoint
     * of any jump of 10 or more pixels.
     */
    private boolean trailing;
    /**
     * When set, update recomputes facing from the current actor's x each call.
     */
    private boolean tracking;
    /**
     * Selects forward frame stepping through animate(false) in update; it takes priority over
     * pathing.
     */
    private boolean animated;
    private boolean highlighted;
    /**
     * Backward frame stepping through animate(true); only markReady sets it, and it is used only
     * while animated is false.
     */
    private boolean pathing;
    /**
     * When set, update calls sendPosition with effect 1.
     */
    private boolean sparking;
    /**
     * Makes the next type-15 update call destroy once; init sets it, and update sets it again when
     * hitCount reaches 5 and 8.
     */
    private boolean pendingDetonate;
    /**
     * Slice index passed to GameCanvas.cutImageFromSlices and to paintTile; only the five-argument
     * constructor sets it, so it is 0 otherwise.
     */
    private int skinIndex;
    private int frame;
    /**
     * False only for type 15; then paint draws the beam bands and update counts hitCount.
     */
    private boolean airborne;
    private boolean emitting;
    /**
     * Path coordinates, one point used per update, indexed by pathIndex; init reads element 0, so
     * the arrays must be non-empty and of equal length.
     */
    public short[] xs;
    public short[] ys;
    /**
     * Index of the path point applied on the next update; it grows by one per update until it
     * reaches the last index.
     */
    public int pathIndex;
    /**
     * Index into ActorList.actors of the actor this shot belongs to; destroy uses it for types 5,
     * 36 and 45, and every report passes it on.
     */
    private byte slot;
    /**
     * Counts the three updates during which a type 48 waypoint frame is held.
     */
    private int stepCounter;
    /**
     * Number of parallel lines drawn for type 49; stays at 10.
     */
    private int segments;
    /**
     * Type 15 counter, raised once per update while not airborne; it drives the detonations at 5
     * and 8, the report at 26 and the beam width in paint.
     */
    private int hitCount;
    /**
     * Frame increment for a reached type 48 waypoint: 3 when Geometry.direction returned 0 or 1,
     * otherwise 1.
     */
    private int pathSpeed;
    /**
     * Set for type 17 when its age reaches itemBag.stage; destroy then calls itemBag.onPress.
     */
    private boolean fireFlagA;
    private Image image;
    /**
     * Type 49 outward line length from the first path point, grown by panDelta on each paint until
     * it reaches home.
     */
    private int offsetX;
    private boolean rotates;
    /**
     * Swing direction for spin: true widens swingOffset, false narrows it; it flips every third
     * spin call.
     */
    private boolean toggle;
    /**
     * Starts at 4 for the first spin step, then is fixed at 2.
     */
    private int swingStep;
    /**
     * Hides the bullet completely in paint; set in init for type 36 under actor types 13 and 14.
     */
    private boolean skipDraw;
    /**
     * Shared counter: timed types count updates, type 28 counts updates after landing, and types
     * 25 and 30 also raise it.
     */
    private int age;
    /**
     * Movement angle from the last rotating update, passed to drawRotated.
     */
    private int heading;
    /**
     * Colour sampled from the type 49 slice in init and used for its lines when mode is not 1.
     */
    private int pixelColor;
    private Image frameImage;
    /**
     * Becomes true after type 49 has held its second-to-last point for 10 updates; paint then
     * starts the line animation.
     */
    private boolean pathReady;
    /**
     * True while a type 48 waypoint frame is shown; cleared after three updates.
     */
    private boolean pathActive;
    private int offsetY;
    /**
     * Type 49 turn point: first the lowest y on the path, later the position it holds at the
     * second-to-last point.
     */
    private int homeX;
    private int homeY;
    public byte type;
    /**
     * Movement angle of type 37, set only while it is animated.
     */
    public int angle;
    /**
     * Type 49 return line length measured from home; y is subtracted, so positive values go
     * upward.
     */
    private int trailX;
    private int trailY;
    /**
     * Type 48 checkpoints; the other types get an empty vector from initWaypoints, and
     * constructors without destination arrays leave it null.
     */
    private Vector waypoints;
    /**
     * Set for type 26 at the end of its path unless ActionSequencer.sequenceIndex is 1; destroy
     * then requests a swipe.
     */
    private boolean launched;
    private int waypointIndex;
    /**
     * Base frame for type 48, raised by 4 at each waypoint reached.
     */
    private int pathOffset;
    /**
     * Frame of the arrival overlay, cycling 0 to 4.
     */
    private int animFrame;
    private int y;
    private int x;
    /**
     * Assigned only on the off-map exit of update; otherwise they stay 0 when passed to
     * onActionDone.
     */
    private int lastX;
    private int lastY;
    /**
     * Set once the bullet lands exactly on Artillery.aimX/aimY; paint then shows the arrival
     * overlay on every later frame.
     */
    private boolean arrived;
    /**
     * Counts sendPosition calls so that one effect in four is emitted.
     */
    private int sendCounter;
    private int swingTick;
    private int swingOffset;
    /**
     * Shared by every bullet; type 49 stops at its last point if either value is 0, and otherwise
     * adds both to its line lengths on each paint.
     */
    public static int panDeltaX;
    public static int panDeltaY;
    /**
     * Type 49 phase: false while the first line extends, true once the second line grows back from
     * home.
     */
    private boolean returning;
    private RotatingImage sprite;
    private boolean glowing;
    private boolean landed;
    /**
     * Counts type 49 updates at the second-to-last point; it wraps to 0 at 10 and sets pathReady.
     */
    private int pathCounter;
    /**
     * Makes sure a pending level shot is spawned at most once per bullet.
     */
    private boolean shotSpawned;
    /**
     * Images shared by all bullets, loaded once in the static initializer; init wraps them in
     * RotatingImage or assigns them directly.
     */
    private static Image bombImage;
    private static Image specialBulletImage;
    private static Image grenadeImage;
    private static Image webImage;
    private static Image chuoiImage;
    private static Image gaBullImage;
    public static Image rocketImage;
    private static Image trungvangImage;
    private static Image trungImage;
    private static Image chuotBullImage;
    private static Image thienthachImage;
    private static Image danImage;
    private static Image missileImage;
    private static Image khoangImage;
    private static Image daodatImage;
    private static Image daodat2Image;
    private static Image saobangImage;
    public static Image gunIconImage;
    private static Image bigMissileImage;
    private static Image laserImage;
    private static Image cannonImage;
    private static Image chatlongImage;
    private static Image boomerangImage;
    private static Image noEffectImage;
    private static Image axitImage;
    
    static {
        // Runs once, when the class is first used, so every later bullet reuses these images
        // instead of reading the archive again.
        final ResourceArchive dataFile = new ResourceArchive("/item/item");
        BulletSprite.bombImage = dataFile.getImage("bomb.png");
        BulletSprite.specialBulletImage = dataFile.getImage("specialbullet.png");
        BulletSprite.grenadeImage = dataFile.getImage("grenade.png");
        BulletSprite.webImage = dataFile.getImage("web.png");
        BulletSprite.chuoiImage = dataFile.getImage("chuoi2.png");
        BulletSprite.gaBullImage = dataFile.getImage("gaBull2.png");
        BulletSprite.rocketImage = dataFile.getImage("rocket2.png");
        BulletSprite.trungvangImage = dataFile.getImage("trungvang.png");
        BulletSprite.trungImage = dataFile.getImage("trung2.png");
        BulletSprite.chuotBullImage = dataFile.getImage("chuotBull.png");
        BulletSprite.thienthachImage = dataFile.getImage("thienthach.png");
        BulletSprite.danImage = dataFile.getImage("dan.png");
        BulletSprite.missileImage = dataFile.getImage("13Missile.png");
        BulletSprite.khoangImage = dataFile.getImage("khoang.png");
        BulletSprite.daodatImage = dataFile.getImage("daodat.png");
        BulletSprite.daodat2Image = dataFile.getImage("daodat2.png");
        BulletSprite.saobangImage = dataFile.getImage("saobang.png");
        BulletSprite.gunIconImage = dataFile.getImage("gunIcon.png");
        BulletSprite.bigMissileImage = dataFile.getImage("bigMissile.png");
        BulletSprite.laserImage = dataFile.getImage("laser.png");
        BulletSprite.cannonImage = dataFile.getImage("cannon.png");
        BulletSprite.chatlongImage = dataFile.getImage("chatlong.png");
        BulletSprite.boomerangImage = dataFile.getImage("boomerang-big.png");
        // These two images are loaded from separate resource paths; if loading fails, the
        // exception is swallowed and the fields remain null.
        try {
            BulletSprite.noEffectImage = Image.createImage("/effect/no.png");
            BulletSprite.axitImage = Image.createImage("/item/axit.png");
        }
        catch (Exception ex) {}
        // rawData and nextId are declared after this block without initializers, so the values set
        // here stand; nextId names each web object that destroy creates for types 8 and 56,
        // starting at 200.
        BulletSprite.rawData = null;
        BulletSprite.nextId = 200;
    }
    public static byte[] rawData;
    public static int nextId;
    
    /**
     * The three constructors set the same defaults before init, so a new default must be added to
     * all of them; this one leaves skinIndex at 0.
     */
    public BulletSprite(final byte bid, final short[] x, final short[] y, final byte slot) {
        this.facing = 0;
        this.launched = false;
        this.fireFlagA = false;
        this.landed = false;
        this.rotates = false;
        this.tracking = false;
        this.image = null;
        this.sprite = null;
        this.frame = 0;
        this.sendCounter = 0;
        this.firing = false;
        this.highlighted = false;
        this.trailing = false;
        this.sparking = false;
        this.animated = false;
        this.homing = false;
        this.pathing = false;
        this.pendingDetonate = false;
        this.airborne = true;
        this.emitting = false;
        this.glowing = false;
        this.animFrame = 0;
        this.pathIndex = 0;
        this.segments = 10;
        this.toggle = false;
        this.swingOffset = 0;
        this.swingTick = 0;
        this.swingStep = 4;
        this.age = 0;
        this.pathActive = false;
        this.skipDraw = false;
        this.init(bid, x, y, slot);
    }
    
    /**
     * skinIndex is assigned before init because init passes it to cutImageFromSlices when it picks
     * the slice.
     */
    public BulletSprite(final byte bid, final short[] x, final short[] y, final byte slot, final int skinIndex) {
        this.facing = 0;
        this.launched = false;
        this.fireFlagA = false;
        this.landed = false;
        this.rotates = false;
        this.tracking = false;
        this.image = null;
        this.sprite = null;
        this.frame = 0;
        this.sendCounter = 0;
        this.firing = false;
        this.highlighted = false;
        this.trailing = false;
        this.sparking = false;
        this.animated = false;
        this.homing = false;
        this.pathing = false;
        this.pendingDetonate = false;
        this.airborne = true;
        this.emitting = false;
        this.glowing = false;
        this.animFrame = 0;
        this.pathIndex = 0;
        this.segments = 10;
        this.toggle = false;
        this.swingOffset = 0;
        this.swingTick = 0;
        this.swingStep = 4;
        this.age = 0;
        this.pathActive = false;
        this.skipDraw = false;
        this.skinIndex = skinIndex;
        this.init(bid, x, y, slot);
    }
    
    /**
     * initWaypoints runs after init because it reads the type that init stores; only type 48 uses
     * the destination arrays.
     */
    public BulletSprite(final byte bid, final short[] x, final short[] y, final byte slot, final short[] dstX, final short[] dstY) {
        this.facing = 0;
        this.launched = false;
        this.fireFlagA = false;
        this.landed = false;
        this.rotates = false;
        this.tracking = false;
        this.image = null;
        this.sprite = null;
        this.frame = 0;
        this.sendCounter = 0;
        this.firing = false;
        this.highlighted = false;
        this.trailing = false;
        this.sparking = false;
        this.animated = false;
        this.homing = false;
        this.pathing = false;
        this.pendingDetonate = false;
        this.airborne = true;
        this.emitting = false;
        this.glowing = false;
        this.animFrame = 0;
        this.pathIndex = 0;
        this.segments = 10;
        this.toggle = false;
        this.swingOffset = 0;
        this.swingTick = 0;
        this.swingStep = 4;
        this.age = 0;
        this.pathActive = false;
        this.skipDraw = false;
        this.init(bid, x, y, slot);
        this.initWaypoints(dstX, dstY);
    }
    
    /**
     * Converts an item id into the bullet type that init understands, for example item 3 gives
     * type 9 and item 15 gives type 37; ids 11 to 13 and any id not listed give type 0.
     */
    public static byte mapBulletType(final byte itemId) {
        switch (itemId) {
            case 1: {
                return 1;
            }
            case 2: {
                return 2;
            }
            case 3: {
                return 9;
            }
            case 4: {
                return 10;
            }
            case 5: {
                return 11;
            }
            case 6: {
                return 19;
            }
            case 7: {
                return 21;
            }
            case 8: {
                return 17;
            }
            case 9: {
                return 49;
            }
            case 10: {
                return 48;
            }
            case 14: {
                return 33;
            }
            case 15: {
                return 37;
            }
            default: {
                return 0;
            }
        }
    }
    
    /**
     * Stores the path and starts at its first point, then sets visuals and flags per type and
     * mode. It also has global effects: it resets Flags.cooldown, may destroy at once, adjusts the
     * current actor, spawns a launch particle and plays sound 1.
     */
    private void init(final byte type, final short[] pathX, final short[] pathY, final byte slot) {
        this.type = type;
        this.slot = slot;
        this.xs = pathX;
        this.ys = pathY;
        this.x = pathX[0];
        this.y = pathY[0];
        this.frameImage = null;
        // Types that branch on mode set nothing for a mode other than 0 or 1, so their bullet may
        // end up with no image at all.
        final byte mode = DataRegistry.itemBag.mode;
        System.out.println("BulletId:" + (int)type);
        switch (type) {
            case 19: {
                if (mode == 0) {
                    this.frameImage = GameCanvas.cutImageFromSlices(6, this.skinIndex);
                }
                if (mode == 1) {
                    this.frameImage = BulletSprite.gaBullImage;
                    this.glowing = true;
                    this.highlighted = true;
                }
                this.rotates = true;
                break;
            }
            case 21: {
                if (mode == 0) {
                    final Image slice = GameCanvas.cutImageFromSlices(7, this.skinIndex);
                    this.sprite = new RotatingImage(slice, 4);
                    this.animated = true;
                }
                if (mode == 1) {
                    this.sprite = new RotatingImage(BulletSprite.boomerangImage, 4);
                    this.animated = true;
                    this.trailing = true;
                }
                break;
            }
            case 9: {
                if (mode == 0) {
                    final Image slice = GameCanvas.cutImageFromSlices(3, this.skinIndex);
                    this.sprite = new RotatingImage(slice, 4);
                }
                if (mode == 1) {
                    this.sprite = new RotatingImage(BulletSprite.chuoiImage, 4);
                }
                // Type 9 gets its facing once here, since it does not set tracking.
                this.updateFacing();
                this.animated = true;
                break;
            }
            case 1: {
                this.frameImage = GameCanvas.cutImageFromSlices(1, this.skinIndex);
                this.rotates = true;
                this.firing = true;
                break;
            }
            case 8:
            case 56: {
                this.sprite = new RotatingImage(BulletSprite.webImage, 12, 12);
                // Web and grenade bullets right of the current actor animate forward, the others
                // step frames backward through pathing.
                this.markReady();
                this.firing = true;
                break;
            }
            case 0: {
                if (mode == 0) {
                    this.image = GameCanvas.cutImageFromSlices(0, this.skinIndex);
                    this.highlighted = true;
                    this.sprite = null;
                }
                if (mode == 1) {
                    this.trailing = true;
                    this.sprite = new RotatingImage(BulletSprite.cannonImage, 14, 14);
                    this.animated = true;
                }
                break;
            }
            case 17:
            case 18: {
                if (mode == 0) {
                    final Image slice = GameCanvas.cutImageFromSlices(8, this.skinIndex);
                    this.sprite = new RotatingImage(slice, 8);
                }
                if (mode == 1) {
                    final Image slice = GameCanvas.cutImageFromSlices(8, this.skinIndex);
                    this.sprite = new RotatingImage(slice, 8);
                    this.trailing = true;
                }
                this.animated = true;
                this.tracking = true;
                break;
            }
            case 2: {
                if (mode == 0) {
                    (this.sprite = new RotatingImage(2, 16, 16)).frameCount = 2;
                    this.animated = true;
                }
                if (mode == 1) {
                    (this.sprite = new RotatingImage(2, 16, 16)).frameCount = 2;
                    this.animated = true;
                }
                break;
            }
            case 10: {
                if (mode == 0) {
                    this.frameImage = GameCanvas.cutImageFromSlices(4, this.skinIndex);
                    this.rotates = true;
                }
                if (mode == 1) {
                    this.frameImage = GameCanvas.cutImageFromSlices(4, this.skinIndex);
                    this.rotates = true;
                    this.trailing = true;
                }
                break;
            }
            case 11: {
                if (mode == 0) {
                    (this.sprite = new RotatingImage(5, 20, 20)).frameCount = 4;
                    this.sparking = true;
                    this.animated = true;
                }
                if (mode == 1) {
                    // Mode 1 forces skinIndex to 0, and paint passes it to paintTile for type 11.
                    this.skinIndex = 0;
                    this.sprite = new RotatingImage(BulletSprite.danImage, 18, 18);
                    this.firing = true;
                    this.animated = true;
                }
                break;
            }
            case 28: {
                this.sprite = new RotatingImage(BulletSprite.missileImage, 23, 23);
                this.animated = false;
                break;
            }
            case 4:
            case 16: {
                this.sprite = new RotatingImage(BulletSprite.specialBulletImage, 32, 32);
                this.firing = true;
                this.animated = true;
                break;
            }
            case 5:
            case 36: {
                this.sprite = new RotatingImage(BulletSprite.specialBulletImage, 32, 32);
                // While the current actor is tracking, types 5 and 36 fire no position particles;
                // the sprite is still set.
                if (ActorList.current().tracking) {
                    break;
                }
                this.firing = true;
                break;
            }
            case 30: {
                this.sprite = new RotatingImage(BulletSprite.khoangImage, 32, 32);
                this.animated = true;
                break;
            }
            case 13:
            case 34:
            case 57: {
                this.emitting = true;
                break;
            }
            case 15: {
                // Type 15 starts with a pending detonation, so its first update calls destroy, and
                // airborne false switches paint to the beam.
                this.pendingDetonate = true;
                this.airborne = false;
                break;
            }
            case 12: {
                (this.sprite = new RotatingImage(5, 20, 20)).frameCount = 4;
                this.sparking = true;
                this.animated = true;
                break;
            }
            case 22: {
                this.sprite = new RotatingImage(BulletSprite.chuotBullImage, 25, 13);
                this.animated = true;
                this.tracking = true;
                break;
            }
            case 24: {
                this.sprite = new RotatingImage(BulletSprite.thienthachImage, 27, 28);
                this.animated = true;
                break;
            }
            case 37: {
                this.sprite = new RotatingImage(BulletSprite.bigMissileImage, 18, 39);
                this.animated = true;
                break;
            }
            case 26:
            case 27:
            case 33: {
                this.frameImage = BulletSprite.rocketImage;
                this.rotates = true;
                this.firing = true;
                break;
            }
            case 32:
            case 41: {
                this.image = null;
                this.firing = true;
                break;
            }
            case 20: {
                if (mode == 0) {
                    this.sprite = new RotatingImage(BulletSprite.trungvangImage, 12, 11);
                }
                if (mode == 1) {
                    this.sprite = new RotatingImage(BulletSprite.trungImage, 20, 20);
                }
                this.animated = true;
                break;
            }
            case 47: {
                this.sprite = new RotatingImage(BulletSprite.axitImage, 15, 15);
                this.rotates = true;
                break;
            }
            case 7:
            case 31: {
                this.sprite = new RotatingImage(BulletSprite.grenadeImage, 8);
                this.markReady();
                this.firing = true;
                break;
            }
            case 3: {
                this.sprite = new RotatingImage(BulletSprite.bombImage, 24, 24);
                this.animated = true;
                this.sparking = true;
                break;
            }
            case 43: {
                this.image = Artillery.bombImage;
                break;
            }
            case 29: {
                this.frameImage = BulletSprite.rocketImage;
                this.rotates = true;
                break;
            }
            case 6: {
                this.sprite = new RotatingImage(5, 20, 20);
                this.sprite.frameCount = 4;
                this.animated = true;
                break;
            }
            case 23: {
                this.sprite = new RotatingImage(BulletSprite.saobangImage, 15, 15);
                this.animated = true;
                this.rotates = true;
                break;
            }
            case 54: {
                this.sprite = new RotatingImage(BulletSprite.saobangImage, 15, 15);
                this.animated = true;
                this.rotates = true;
                break;
            }
            case 51:
            case 53: {
                this.highlighted = true;
                break;
            }
            case 55: {
                this.sprite = new RotatingImage(BulletSprite.chatlongImage, 20, 20);
                this.animated = true;
                break;
            }
            case 14:
            case 40: {
                this.homing = true;
                break;
            }
            case 48: {
                this.sprite = new RotatingImage(null, 14, 14);
                break;
            }
            case 49: {
                final Image slice = GameCanvas.cutImageFromSlices(9, this.skinIndex);
                this.image = slice;
                // The type 49 slice is kept as image; paint cuts it again on every frame, and the
                // pixel copy below only supplies the line colour.
                if (DataRegistry.screenState == 0) {
                    this.highlighted = true;
                }
                final int width = slice.m();
                final int height = slice.k();
                final int[] pixels = new int[width * height];
                slice.getRGB(pixels, 0, width, 0, 0, width, height);
                // Element 5 of the copied row-major ARGB array becomes the colour of the type 49
                // lines.
                this.pixelColor = pixels[5];
                break;
            }
            case 25: {
                this.sprite = new RotatingImage(BulletSprite.daodatImage, 16, 16);
                this.animated = true;
                break;
            }
            case 52: {
                this.sprite = new RotatingImage(BulletSprite.daodat2Image, 24, 24);
                this.animated = true;
                break;
            }
            case 44: {
                this.sprite = new RotatingImage(BulletSprite.laserImage, 19, 19);
                this.rotates = true;
                break;
            }
        }
        // For example ys {300, 250, 280} gives 250 at index 1, so home is (xs[1], 250); update
        // replaces it later with the held point.
        if (type == 49) {
            final int[] lowestPoint = findLowestPoint(pathX, pathY);
            this.homeX = lowestPoint[0];
            this.homeY = lowestPoint[1];
        }
        // Every new bullet clears the global cooldown; types 31, 32 and 35 then explode at once at
        // the launch point and set it to 2 unless the current actor is type 15.
        Flags.cooldown = 0;
        if (type == 31 || type == 32 || type == 35) {
            this.destroy();
            if (ActorList.current().type != 15) {
                Flags.cooldown = 2;
            }
        }
        // Under actor type 13, type 36 gives the actor the path's final x as jumpCount, delays its
        // spawn by 1 and hides the bullet.
        if (ActorList.current().type == 13) {
            ActorList.current().bonusX = -5;
            ActorList.current().bonusY = 5;
            if (type == 36) {
                ActorList.current().spawnDelay = 1;
                ActorList.current().jumpCount = this.xs[this.xs.length - 1];
                this.skipDraw = true;
            }
        }
        if (ActorList.current().type == 14 && type == 36) {
            ActorList.current().jumpCount = this.xs[this.xs.length - 1];
            ActorList.current().paused = true;
            this.skipDraw = true;
        }
        // Launch particle at the first path point: mode 1 skips types 11 and 18, other modes skip
        // types 42 and 47 and use the particle manager instead.
        if (DataRegistry.itemBag.mode == 1) {
            if (type != 11 && type != 18) {
                new Particle(this.xs[0], this.ys[0], (byte)0);
            }
        }
        else if (type != 42 && type != 47) {
            DataRegistry.particles.addEffect(this.xs[0], this.ys[0], (byte)0);
        }
        // Type 45 starts a screen flash with its timer reset.
        if (type == 45) {
            GameCanvas.flashActive = true;
            GameCanvas.flashTimer = 0;
        }
        SoundManager.playSound(1);
    }
    
    /**
     * Forward (b false): most types advance one frame and wrap to 0 on reaching sprite.frameCount,
     * so a count of 4 gives 0, 1, 2, 3, 0. Types 3, 4 and 20 alternate 0 and 1 from frameCounter,
     * and type 55 only advances on even game ticks. Backward (b true): the frame decreases by one;
     * a value below zero becomes frameCount - 1 on the next call, and type 4 alternates instead.
     */
    private void animate(final boolean b) {
        int frame;
        if (!b) {
            if (this.type != 3 && this.type != 4 && this.type != 20) {
                if (this.type != 55 || GameCanvas.gameTick % 2 == 0) {
                    frame = this.frame + 1;
                }
                else {
                    frame = this.frame;
                }
            }
            else {
                frame = DataRegistry.frameCounter / 2 % 2;
            }
            this.frame = frame;
            // The wrap test compares for equality, so it relies on frames rising by exactly one
            // from below frameCount.
            if (this.frame != this.sprite.frameCount) {
                return;
            }
            frame = 0;
        }
        else {
            frame = this.frame;
            if (frame < 0) {
                frame = this.sprite.frameCount;
                --frame;
            }
            else if (this.type == 4) {
                frame = DataRegistry.frameCounter / 2 % 2;
            }
            else {
                --frame;
            }
        }
        this.frame = frame;
    }
    
    /**
     * Only type 48 copies the points, as IntBox entries; update checks them in order and needs the
     * bullet to land exactly on each one.
     */
    private void initWaypoints(final short[] pointsX, final short[] pointsY) {
        this.waypoints = new Vector();
        if (this.type == 48) {
            for (int i = 0; i < pointsX.length; ++i) {
                this.waypoints.addElement(new IntBox(pointsX[i], pointsY[i]));
            }
        }
        this.waypoints.size();
    }
    
    /**
     * A fixed type set; it differs from the types that init marks homing, which are 14 and 40.
     */
    public static boolean isHomingType(final int bulletType) {
        return bulletType == 4 || bulletType == 14 || bulletType == 16 || bulletType == 23 || bulletType == 28;
    }
    
    // Walks a Bresenham line and returns the first blocked point, or null if none is hit.
    public static int[] traceLine(int x, int y, final int toX, final int toY) {
        final int dx = toX - x;
        final int dy = toY - y;
        // Stays -1 only for a steep line going up (dy < 0), where a straight step moves y down the
        // screen index by one.
        int straightStepY = -1;
        int stepX;
        if (dx < 0) {
            stepX = -1;
        }
        else if (dx > 0) {
            stepX = 1;
        }
        else {
            stepX = 0;
        }
        final int stepY = dy < 0 ? -1 : dy > 0 ? 1 : 0;
        int longSide = Math.abs(dx);
        int shortSide = Math.abs(dy);
        int straightStepX;
        // When |dy| is at least |dx|, y is the major axis: straight steps move only y and diagonal
        // steps move both.
        if (longSide <= shortSide) {
            longSide = Math.abs(dy);
            shortSide = Math.abs(dx);
            if (dy >= 0) {
                straightStepY = dy > 0 ? 1 : 0;
            }
            straightStepX = 0;
        }
        else {
            straightStepY = 0;
            straightStepX = stepX;
        }
        // Error starts at half the long side; each point adds the short side and takes a diagonal
        // step when it overflows. From (0,0) to (4,2) the points checked are (0,0), (1,1), (2,1),
        // (3,2), (4,2).
        int error = longSide >> 1;
        // longSide + 1 points are tested, both ends included; a zero-length line tests only the
        // start.
        for (int i = 0; i <= longSide; ++i) {
            if (LevelManager.isBlocked(x, y)) {
                return new int[] { x, y };
            }
            error += shortSide;
            if (error >= longSide) {
                error -= longSide;
                x += stepX;
                y += stepY;
            }
            else {
                x += straightStepX;
                y += straightStepY;
            }
        }
        return null;
    }
    
    /**
     * Facing is 0 when the bullet is right of the current actor, otherwise 2 (also when x is
     * equal).
     */
    private void updateFacing() {
        this.facing = ((this.x > ActorList.current().posX) ? 0 : 2);
    }
    
    /**
     * The counter goes 1, 2, 3, 4, and on the fourth call it emits and resets, so calls 4, 8, 12
     * produce effects.
     */
    private void sendPosition(final byte effect) {
        ++this.sendCounter;
        if (this.sendCounter > 3) {
            DataRegistry.particles.addEffect(this.x, this.y, effect);
            this.sendCounter = 0;
        }
    }
    
    /**
     * Types 17 and 19 count their age in update and act when it reaches itemBag.stage.
     */
    public static boolean isTimedType(final int bulletType) {
        return bulletType == 17 || bulletType == 19;
    }
    
    /**
     * Returns the first point having the smallest y; for a non-empty array the second loop always
     * finds it.
     */
    private static int[] findLowestPoint(final short[] pathX, final short[] pathY) {
        short lowest = pathY[0];
        for (int i = 1; i < pathY.length; ++i) {
            if (pathY[i] < lowest) {
                lowest = pathY[i];
            }
        }
        for (int j = 0; j < pathY.length; ++j) {
            if (pathY[j] == lowest) {
                return new int[] { pathX[j], lowest };
            }
        }
        return null;
    }
    
    /**
     * Bullets right of the current actor get forward animation; those left of it or level with it
     * get backward stepping.
     */
    private void markReady() {
        if (this.x > ActorList.current().posX) {
            this.animated = true;
            return;
        }
        this.pathing = true;
    }
    
    /**
     * Moves swingOffset by the step, then places a pair of particles mirrored around the bullet
     * along ActionSequencer.angle, with the cos/sin product shifted right by 10. Mode 1 uses
     * effect 13 for that pair and adds a second pair at double distance (shift 9) with effect 7.
     * From 0 and toggle false the offset runs -4, -6, -8, -6, -4, -2, -4, so it swings between -2
     * and -8.
     */
    private void spin(final int mode) {
        this.swingOffset = (this.toggle ? (this.swingOffset + this.swingStep) : (this.swingOffset - this.swingStep));
        this.swingStep = 2;
        final int x = this.x + (GameUtils.cos(ActionSequencer.angle) * this.swingOffset >> 10);
        final int y = this.y - (GameUtils.sin(ActionSequencer.angle) * this.swingOffset >> 10);
        final int x2 = this.x - (GameUtils.cos(ActionSequencer.angle) * this.swingOffset >> 10);
        final int y2 = this.y + (GameUtils.sin(ActionSequencer.angle) * this.swingOffset >> 10);
        DataRegistry.particles.addEffect(x, y, (byte)((mode != 0) ? 13 : 7));
        DataRegistry.particles.addEffect(x2, y2, (byte)((mode == 0) ? 7 : 13));
        if (mode == 1) {
            final int x3 = this.x + (GameUtils.cos(ActionSequencer.angle) * this.swingOffset >> 9);
            final int y3 = this.y - (GameUtils.sin(ActionSequencer.angle) * this.swingOffset >> 9);
            final int x4 = this.x - (GameUtils.cos(ActionSequencer.angle) * this.swingOffset >> 9);
            final int y4 = this.y + (GameUtils.sin(ActionSequencer.angle) * this.swingOffset >> 9);
            DataRegistry.particles.addEffect(x3, y3, (byte)7);
            DataRegistry.particles.addEffect(x4, y4, (byte)7);
        }
        // The direction flips on every third call.
        if (++this.swingTick == 3) {
            this.swingTick = 0;
            this.toggle ^= true;
        }
    }
    
    /**
     * Type 25 only: while the point is blocked it throws debris and hits objects on every update,
     * then it is destroyed once it leaves x 0..mapId, passes rowLimit or goes above y 100.
     */
    private void updateCollision() {
        ++this.age;
        if (LevelManager.isBlocked(this.x, this.y)) {
            DataRegistry.particles.addEffectWithArgs(this.x, this.y, GameUtils.randomInt(4), GameUtils.randomRange(-8, -5), (byte)2);
            LevelManager.hitObjects(this.x, this.y, this.type);
        }
        if (this.x < 0 || this.x > LevelManager.mapId || this.y > LevelManager.rowLimit || this.y < 100) {
            this.destroy();
        }
    }
    
    /**
     * Type 28 only: after it lands at the path end it waits 20 more updates, then destroys itself
     * and resets age.
     */
    private void tickTimer() {
        if (this.landed && ++this.age == 20) {
            this.age = 0;
            this.destroy();
        }
    }
    
    /**
     * Type 30 only: update resets y from the path at its start, so this 2-pixel drop only shifts
     * the hit test, the rest of that update and paint.
     */
    private void fall() {
        ++this.y;
        ++this.y;
        if (LevelManager.isBlocked(this.x, this.y)) {
            // Objects are hit 5 pixels above the blocked point, and two debris particles fly off
            // to either side.
            LevelManager.hitObjects(this.x, this.y - 5, this.type);
            DataRegistry.particles.addEffectWithArgs(this.x, this.y, GameUtils.randomInt(5), GameUtils.randomInt(5), (byte)2);
            DataRegistry.particles.addEffectWithArgs(this.x, this.y, -GameUtils.randomInt(5), GameUtils.randomInt(5), (byte)2);
        }
        if (++this.age == 0) {
            this.destroy();
        }
    }
    
    /**
     * Runs before the end-of-path destroy and on the off-map exit; types 26 and 17 clear their
     * pending flags and set itemBag.busy to 1.
     */
    private void resetFlags() {
        switch (this.type) {
            case 26: {
                this.launched = false;
                DataRegistry.itemBag.busy = 1;
                break;
            }
            case 17: {
                this.fireFlagA = false;
                DataRegistry.itemBag.busy = 1;
                break;
            }
        }
    }
    
    /**
     * Applies the impact: damages one actor, runs type-specific effects, then reports through
     * itemBag.onActionDone, except for type 15, whose update reports after 26 counts. It does not
     * stop updates by itself, so a caller that calls it again repeats the effects.
     */
    private void destroy() {
        // Except for types 5, 6, 22 and 30, the first actor whose 34x34 box (from posX-17,
        // posY-29) holds the point starts dying, facing 2 if its facing is nonzero, else 0; at
        // most one actor is hit.
        if (this.type != 6 && this.type != 5 && this.type != 22 && this.type != 30) {
            for (int i = 0; i < ActorList.actors.length; ++i) {
                final Artillery artillery = ActorList.actors[i];
                if (artillery != null && GameUtils.inRect(this.x, this.y, artillery.posX - 17, artillery.posY - 29, 34, 34)) {
                    final Artillery artillery2 = ActorList.actors[i];
                    artillery2.startDeath((artillery2.facing != 0) ? 2 : 0);
                    break;
                }
            }
        }
        switch (this.type) {
            case 14: {
                ActionSequencer.startShake(this.x, this.y);
                break;
            }
            case 23: {
                ActionSequencer.requestHold();
                break;
            }
            case 34: {
                new Particle(this.x, this.y, (byte)1);
                break;
            }
            case 13: {
                ActionSequencer.addEffect(this.x);
                break;
            }
            case 4: {
                ActionSequencer.startPan(this.x, this.y);
                break;
            }
            case 16: {
                new Particle(this.x, this.y, (byte)0);
                DataRegistry.itemBag.moveTo(this.x, this.y);
                break;
            }
            case 17: {
                if (this.fireFlagA) {
                    DataRegistry.itemBag.onPress(this.x, this.y);
                }
                new Particle(this.x, this.y, (byte)0);
                LevelManager.hitObjects(this.x, this.y, this.type);
                break;
            }
            case 26: {
                if (this.launched) {
                    ActionSequencer.requestSwipe();
                }
                new Particle(this.x, this.y, (byte)0);
                LevelManager.hitObjects(this.x, this.y, this.type);
                break;
            }
            case 28: {
                ActionSequencer.requestCharge();
                new Particle(this.x, this.y, (byte)0);
                break;
            }
            case 30: {
                new Particle(this.x, this.y, (byte)1);
                break;
            }
            case 5:
            case 36: {
                // Types 5 and 36 move the owning actor to the impact point, mark it hovering and
                // take it out of player control.
                ActorList.placeActor(this.slot, (short)this.x, (short)this.y);
                final Artillery artillery3 = ActorList.actors[this.slot];
                if (!artillery3.hovering) {
                    artillery3.hovering = true;
                }
                artillery3.playerControlled = false;
                // Without tracking, only a particle is spawned; with tracking, type 13 actors get
                // spawnDelay 0, bonusY 8 and debris, and type 14 actors lose shield and pause.
                if (!ActorList.current().tracking) {
                    new Particle(this.x, this.y, (byte)1);
                    break;
                }
                if (ActorList.current().type == 13) {
                    ActorList.current().spawnDelay = 0;
                    ActorList.current().bonusY = 8;
                    DataRegistry.particles.addEffectWithArgs(this.x, this.y, GameUtils.randomInt(4), GameUtils.randomRange(-8, -5), (byte)3);
                    DataRegistry.particles.addEffectWithArgs(this.x, this.y, GameUtils.randomInt(3), GameUtils.randomRange(-8, -4), (byte)3);
                    DataRegistry.particles.addEffectWithArgs(this.x, this.y, GameUtils.randomInt(2), GameUtils.randomRange(-8, -4), (byte)3);
                }
                if (ActorList.current().type == 14) {
                    ActorList.current().shielded = false;
                    ActorList.current().paused = false;
                    break;
                }
                break;
            }
            case 8:
            case 56: {
                // Webs leave a level object 21 left and 20 above the impact, with a fresh id from
                // nextId.
                LevelManager.addObject(new Sprite(BulletSprite.nextId++, this.x - 21, this.y - 20, Sprite.webKind, true));
                new Particle(this.x, this.y, (byte)1);
                break;
            }
            case 57: {
                new Particle(this.x, this.y, (byte)1);
                break;
            }
            case 47: {
                new Particle(this.x, this.y, (byte)10);
                LevelManager.hitObjects(this.x, this.y, this.type);
                break;
            }
            case 53: {
                break;
            }
            default: {
                // Default impact: hit objects, then two mirrored debris pairs, then per-type
                // extras.
                LevelManager.hitObjects(this.x, this.y, this.type);
                int n;
                // n is the bound passed to randomInt for the debris pick: 2 for types 0, 3, 7, 31
                // and 32, otherwise 3. Types 31 and 32 also hide the current actor.
                if (this.type == 0 || this.type == 7 || this.type == 3 || this.type == 31 || this.type == 32) {
                    n = 2;
                    if (this.type == 31 || this.type == 32) {
                        ActorList.current().visible = false;
                    }
                }
                else {
                    n = 3;
                }
                // Type 31 makes three blasts: at the point and 30 pixels to each side, 5 lower.
                if (this.type == 31) {
                    new Particle(this.x - 30, this.y + 5, (byte)0);
                    new Particle(this.x, this.y, (byte)0);
                    new Particle(this.x + 30, this.y + 5, (byte)0);
                    DataRegistry.particles.addEffect(this.x - 30, this.y + 5, (byte)4);
                    DataRegistry.particles.addEffect(this.x, this.y, (byte)4);
                    DataRegistry.particles.addEffect(this.x + 30, this.y + 5, (byte)4);
                    DataRegistry.particles.addEffectWithArgs(this.x, this.y, GameUtils.randomInt(4), GameUtils.randomRange(-8, -5), (byte)3);
                    DataRegistry.particles.addEffectWithArgs(this.x, this.y, GameUtils.randomInt(3), GameUtils.randomRange(-8, -4), (byte)3);
                    DataRegistry.particles.addEffectWithArgs(this.x, this.y, GameUtils.randomInt(2), GameUtils.randomRange(-8, -4), (byte)3);
                }
                for (int i = 0; i < 2; ++i) {
                    // A result above 0 picks debris effect 2, otherwise 3; type 19 always uses 8.
                    byte b = (byte)((GameUtils.randomInt(n) > 0) ? 2 : 3);
                    if (this.type == 19) {
                        b = 8;
                    }
                    DataRegistry.particles.addEffectWithArgs(this.x, this.y, Math.abs(GameUtils.randomInt(4)), -GameUtils.randomRange(8, 10), b);
                    DataRegistry.particles.addEffectWithArgs(this.x, this.y, -Math.abs(GameUtils.randomInt(4)), -GameUtils.randomRange(8, 10), b);
                }
                final byte b2 = this.type;
                if (b2 == 3) {
                    new Particle(this.x - 30, this.y + 5, (byte)0);
                    new Particle(this.x, this.y, (byte)0);
                    new Particle(this.x + 30, this.y + 5, (byte)0);
                    DataRegistry.particles.addEffect(this.x - 30, this.y + 5, (byte)4);
                    DataRegistry.particles.addEffect(this.x, this.y, (byte)4);
                    DataRegistry.particles.addEffect(this.x + 30, this.y + 5, (byte)4);
                }
                else if (b2 == 15) {
                    new Particle(this.x, this.y + 20, (byte)0);
                    DataRegistry.particles.addEffect(this.x, this.y, (byte)4);
                }
                else if (b2 == 19) {
                    DataRegistry.particles.addEffectWithArgs(this.x, this.y, GameUtils.randomInt(4), GameUtils.randomRange(-8, -5), (byte)10);
                }
                else if (b2 == 22) {
                    new Particle(this.x - 30, this.y + 5, (byte)0);
                    new Particle(this.x, this.y, (byte)0);
                    new Particle(this.x + 30, this.y + 5, (byte)0);
                    DataRegistry.particles.addEffectWithArgs(this.x, this.y, GameUtils.randomInt(4), GameUtils.randomRange(-8, -5), (byte)9);
                }
                else if (b2 == 35) {
                    if (ActorList.current().type != 15) {
                        new Particle(this.x - 15, this.y + 15, (byte)0);
                        new Particle(this.x + 15, this.y + 15, (byte)0);
                    }
                }
                else if (b2 == 37) {
                    // Type 37 publishes its impact point through DataRegistry for other code to
                    // act on.
                    DataRegistry.firing = true;
                    DataRegistry.firingX = this.x;
                    DataRegistry.firingY = this.y;
                }
                else if (b2 == 40 || b2 == 45) {
                    // Type 45 adds a direct effect from its owner's position to the impact; types
                    // 40 and 45 both set the spin impact point.
                    if (b2 == 45) {
                        DataRegistry.particles.addEffectDirect(ActorList.actors[this.slot].posX, ActorList.actors[this.slot].posY, this.x, this.y, 0);
                    }
                    DataRegistry.spinImpact = true;
                    DataRegistry.spinImpactX = this.x;
                    DataRegistry.spinImpactY = this.y;
                }
                else if (b2 == 54) {
                    DataRegistry.starImpact = true;
                    DataRegistry.starImpactX = this.x;
                    DataRegistry.starImpactY = this.y;
                }
                else if (b2 == 50) {
                    DataRegistry.blastImpact = true;
                    DataRegistry.blastImpactX = this.x;
                    DataRegistry.blastImpactY = this.y;
                    // Type 50 sets the global cooldown to 2 as well as recording a blast point.
                    Flags.cooldown = 2;
                }
                else if (b2 == 55) {
                    DataRegistry.liquidImpact = true;
                    DataRegistry.liquidImpactX = this.x;
                    DataRegistry.liquidImpactY = this.y;
                }
                else if (b2 == 55) {
                    new Particle(this.x, this.y, (byte)15);
                }
                else if (b2 == 54) {
                    new Particle(this.x, this.y, (byte)14);
                }
                else if (b2 == 42) {
                    // Type 42 queues a spark from every live type-16 actor not in state 5 to the
                    // impact point.
                    for (int j = 0; j < ActorList.actors.length; ++j) {
                        final Artillery artillery2 = ActorList.actors[j];
                        if (artillery2 != null && artillery2.type == 16 && artillery2.state != 5) {
                            ActionSequencer.sparks.addElement(new IntBox(artillery2.posX, artillery2.posY, this.x, this.y));
                        }
                    }
                    ActionSequencer.sparkActive = true;
                }
                else if (b2 == 43) {
                    new Particle(this.x, this.y, (byte)7);
                }
                else if (b2 == 44) {
                    new Particle(this.x, this.y, (byte)9);
                }
                else if (b2 == 48) {
                    new Particle(this.x, this.y, (byte)7);
                }
                else if (b2 == 51) {
                    new Particle(this.x, this.y, (byte)12);
                }
                else if (b2 != 13 && b2 != 53) {
                    if (DataRegistry.itemBag.mode == 0) {
                        if (b2 == 49) {
                            new Particle(this.x, this.y, (byte)9);
                        }
                        else {
                            new Particle(this.x, this.y, (byte)0);
                            DataRegistry.particles.addEffect(this.x, this.y, (byte)4);
                        }
                    }
                    else {
                        if (b2 == 0) {
                            new Particle(this.x, this.y, (byte)0);
                            new Particle(this.x - 35, this.y, (byte)0);
                            new Particle(this.x + 35, this.y, (byte)0);
                        }
                        else if (b2 == 10) {
                            new Particle(this.x, this.y, (byte)7);
                        }
                        else if (b2 == 49) {
                            for (int k = 0; k < 3; ++k) {
                                // Three sparks start at random x across the screen width, shifted
                                // by cooldown_spread, at y 0, and end at the impact point.
                                ActionSequencer.sparks.addElement(new IntBox(GameUtils.randomRange(Flags.cooldown_spread, GameCanvas.wdith + Flags.cooldown_spread), 0, this.x, this.y));
                            }
                            ActionSequencer.sparkActive = true;
                            new Particle(this.x, this.y, (byte)0);
                        }
                        else if (b2 != 20 && b2 != 9) {
                            new Particle(this.x, this.y, (byte)0);
                            DataRegistry.particles.addEffect(this.x, this.y, (byte)4);
                        }
                        else {
                            new Particle(this.x, this.y, (byte)7);
                        }
                        Flags.cooldown = 2;
                    }
                }
                SoundManager.playSound(0);
                break;
            }
        }
        if (this.type != 15) {
            DataRegistry.itemBag.onActionDone(this, true, this.x, this.y, this.lastX, this.lastY, this.slot);
        }
        // A pending ready flag refreshes the actor list once and is then cleared.
        if (Artillery.ready) {
            ActorList.refresh();
            Artillery.ready = false;
        }
    }
    
    /**
     * Runs once per tick: takes the current path point, applies per-type behaviour, then either
     * leaves through destroy or a report, or advances pathIndex by one.
     */
    public final void update() {
        // The previous position is kept for direction, rotation and midpoint effects.
        final int x = this.x;
        final int y = this.y;
        this.x = this.xs[this.pathIndex];
        this.y = this.ys[this.pathIndex];
        // Type 49 ends at its last point if either pan delta is 0. Otherwise it returns early at
        // the second-to-last point without advancing, recording home there and setting pathReady
        // after 10 updates; for a 20-point path it waits at index 18.
        if (this.type == 49) {
            if (BulletSprite.panDeltaX == 0 || BulletSprite.panDeltaY == 0) {
                if (this.pathIndex == this.xs.length - 1) {
                    this.destroy();
                    return;
                }
            }
            else if (this.pathIndex == this.xs.length - 2) {
                this.homeX = this.x;
                this.homeY = this.y;
                if (this.x < 0 || this.x > LevelManager.mapId) {
                    this.destroy();
                }
                if (++this.pathCounter == 10) {
                    this.pathCounter = 0;
                    this.pathReady = true;
                }
                return;
            }
        }
        if (DataRegistry.screenState != 2 && this.highlighted) {
            DataRegistry.particles.addEffect(this.x + GameUtils.randomRange(-3, 3), this.y + GameUtils.randomRange(-3, 3), (byte)19);
        }
        // Forces pathIndex to at least 1 so the previous point is valid; a tracking current actor
        // follows the bullet one point behind.
        if (this.type == 36) {
            if (this.pathIndex <= 0) {
                this.pathIndex = 1;
            }
            if (ActorList.current().tracking) {
                ActorList.current().posX = this.xs[this.pathIndex - 1];
                ActorList.current().posY = this.ys[this.pathIndex - 1];
            }
        }
        // Only reached if pathIndex was set past the end from outside; it clamps to the last point
        // and ends there, where type 28 lands instead.
        if (this.pathIndex > this.xs.length - 1) {
            this.pathIndex = this.xs.length - 1;
            if (this.type == 27) {
                new Particle(this.x, this.y, (byte)0);
            }
            this.resetFlags();
            this.x = this.xs[this.pathIndex];
            this.y = this.ys[this.pathIndex];
            if (this.type != 28) {
                this.destroy();
            }
            if (this.type == 28) {
                this.landed = true;
                this.animated = true;
            }
        }
        if (this.firing) {
            this.sendPosition((byte)0);
        }
        if (this.sparking) {
            this.sendPosition((byte)1);
        }
        if (this.trailing) {
            DataRegistry.particles.addEffect(this.x + GameUtils.randomRange(-7, 7), this.y + GameUtils.randomRange(-7, 7), (byte)21);
        }
        // An exact match with the aim point turns on the arrival overlay in paint.
        if (this.x == Artillery.aimX && this.y == Artillery.aimY) {
            new Particle(this.x, this.y, (byte)0);
            this.arrived = true;
        }
        // Reaching a type 48 waypoint exactly holds frame pathSpeed + pathOffset for two updates,
        // then falls back to pathOffset; the first waypoint with direction 0 shows 7, 7, then 4.
        if (this.type == 48 && this.waypointIndex < this.waypoints.size()) {
            final IntBox intBox = (IntBox)this.waypoints.elementAt(this.waypointIndex);
            final int xPos = intBox.xPos;
            final int yPos = intBox.yPos;
            final int direction = Geometry.direction(x, y, this.x, this.y);
            int pathSpeed;
            if (direction != 0 && direction != 1) {
                pathSpeed = 1;
            }
            else {
                pathSpeed = 3;
            }
            if (this.x == xPos && this.y == yPos) {
                this.pathSpeed = pathSpeed;
                this.pathActive = true;
                ++this.waypointIndex;
                this.pathOffset += 4;
            }
        }
        if (this.pathActive) {
            this.frame = this.pathSpeed + this.pathOffset;
            if (++this.stepCounter == 3) {
                this.stepCounter = 0;
                this.pathActive = false;
                this.frame = this.pathOffset;
            }
        }
        // A jump of 10 or more pixels gets another sparkle at its midpoint, so the trail has no
        // visible gap.
        if (this.highlighted && (Math.abs(this.x - x) >= 10 || Math.abs(this.y - y) >= 10)) {
            DataRegistry.particles.addEffect((this.x + x) / 2 + GameUtils.randomRange(-3, 3), (this.y + y) / 2 + GameUtils.randomRange(-3, 3), (byte)19);
        }
        if (this.glowing && GameCanvas.gameTick % 10 == 0) {
            DataRegistry.particles.addEffectWithArgs(this.x, this.y, GameUtils.randomInt(4), GameUtils.randomRange(-8, -5), (byte)8);
        }
        if (this.trailing) {
            final int randomRange = GameUtils.randomRange(-7, 7);
            final int randomRange2 = GameUtils.randomRange(-7, 7);
            if (Math.abs(this.x - x) >= 10 || Math.abs(this.y - y) >= 10) {
                DataRegistry.particles.addEffect((this.x + x) / 2 + randomRange, (this.y + y) / 2 + randomRange2, (byte)21);
            }
        }
        // Age rises on every update, but it is only compared while sequenceIndex > 1; at age ==
        // itemBag.stage type 17 adds 3 to busy and detonates, and type 19 requests a flick.
        if (isTimedType(this.type)) {
            ++this.age;
            if (ActionSequencer.sequenceIndex > 1) {
                if (this.age == DataRegistry.itemBag.stage && this.type == 17) {
                    this.fireFlagA = true;
                    final ActionSequencer itemBag = DataRegistry.itemBag;
                    itemBag.busy += 3;
                    this.destroy();
                }
                if (this.age == DataRegistry.itemBag.stage && this.type == 19) {
                    ActionSequencer.requestFlick(this.x, this.y);
                }
            }
        }
        if (this.homing) {
            if (this.type == 14) {
                this.spin(0);
            }
            if (this.type == 40) {
                this.spin(1);
            }
        }
        if (this.type == 25) {
            this.updateCollision();
        }
        // Type 52 hits and throws debris at every blocked point but keeps flying.
        if (this.type == 52 && LevelManager.isBlocked(this.x, this.y)) {
            DataRegistry.particles.addEffectWithArgs(this.x, this.y, GameUtils.randomInt(4), GameUtils.randomRange(-8, -5), (byte)2);
            new Particle(this.x, this.y, (byte)0);
            LevelManager.hitObjects(this.x, this.y, this.type);
        }
        if (this.type == 28) {
            this.tickTimer();
        }
        if (this.type == 30) {
            this.fall();
        }
        if (this.emitting) {
            DataRegistry.particles.addEffect(this.x, this.y, (byte)1);
        }
        // Frame = angle * 2 / 45, for example 90 gives 4; for type 44, steps above 7 are mirrored,
        // so step 10 becomes 5.
        if (this.rotates) {
            final int direction = GameUtils.angle(this.x - x, this.y - y);
            final int step = (direction << 1) / 45;
            this.frame = step;
            this.heading = direction;
            if (this.type == 44 && step > 7) {
                this.frame = 15 - step;
            }
        }
        if (this.tracking) {
            this.updateFacing();
        }
        // Type 37 faces 0 with exhaust below when moving at -90 or 270, and 3 with exhaust above
        // at 90, with a puff on every other tick.
        if (this.animated) {
            if (this.type == 37) {
                final int angle2 = GameUtils.angle(this.x - x, this.y - y);
                this.angle = angle2;
                if (angle2 == -90 || angle2 == 270) {
                    this.facing = 0;
                    if (GameCanvas.gameTick % 2 == 0) {
                        DataRegistry.particles.addEffect(this.x, this.y + 15, (byte)15);
                    }
                }
                if (this.angle == 90) {
                    this.facing = 3;
                    if (GameCanvas.gameTick % 2 == 0) {
                        DataRegistry.particles.addEffect(this.x, this.y - 15, (byte)15);
                    }
                }
            }
            this.animate(false);
        }
        else if (this.pathing) {
            this.animate(true);
        }
        // Type 4 sets cutsceneActive while screenState is 0; the off-map exit clears it.
        if (this.type == 4 && DataRegistry.screenState == 0) {
            DataRegistry.cutsceneActive = true;
        }
        if (this.type == 23 || this.type == 54) {
            DataRegistry.particles.addEffect(this.x - GameUtils.randomInt(5), this.y - GameUtils.randomInt(5), (byte)11);
            DataRegistry.particles.addEffect(this.x + GameUtils.randomInt(5), this.y + GameUtils.randomInt(5), (byte)11);
            DataRegistry.particles.addEffect(this.x + GameUtils.randomInt(5), this.y - GameUtils.randomInt(5), (byte)11);
        }
        // Type 15 detonates on its first update (hitCount 1) and again at 5 and 8, then reports at
        // 26 and returns; destroy does not report for this type.
        if (this.type == 15) {
            if (!this.airborne && ++this.hitCount == 26) {
                DataRegistry.itemBag.onActionDone(this, true, this.x, this.y, this.lastX, this.lastY, this.slot);
                return;
            }
            if ((this.hitCount == 5 || this.hitCount == 8) && !this.airborne) {
                this.pendingDetonate = true;
            }
            if (this.pendingDetonate) {
                this.pendingDetonate = false;
                this.destroy();
            }
        }
        // Retried on each update until spawnShot accepts; kind 1 is used only for type 0.
        if (LevelManager.hasPending && !this.shotSpawned) {
            final int kind = (this.type == 0) ? 1 : 0;
            if (LevelManager.spawnShot(this.x, this.y, (byte)kind)) {
                this.shotSpawned = true;
            }
        }
        // The side margin is 500 for type 19 and 64 otherwise; with mapId 1000, type 19 leaves
        // beyond x < -500 or x > 1500. The bottom margin is 100 for every type, and there is no
        // top limit.
        final short n = (short)((this.type == 19) ? 500 : 64);
        if (this.x < -n || this.x > LevelManager.mapId + n || this.y > LevelManager.rowLimit + 100) {
            if (DataRegistry.cutsceneActive) {
                DataRegistry.cutsceneActive = false;
            }
            // Reports a miss (false) rather than calling destroy, so no impact effects run.
            this.lastX = this.x;
            this.lastY = this.y;
            this.resetFlags();
            DataRegistry.itemBag.onActionDone(this, false, this.x, this.y, this.lastX, this.lastY, this.slot);
            return;
        }
        // At the last point, type 26 sets busy to 4 and marks itself launched unless sequenceIndex
        // is 1, in which case busy is 1; destroy follows.
        if (this.pathIndex < this.xs.length - 1) {
            ++this.pathIndex;
        }
        else {
            if (this.type == 26) {
                if (ActionSequencer.sequenceIndex != 1) {
                    this.launched = true;
                    DataRegistry.itemBag.busy = 4;
                }
                else {
                    DataRegistry.itemBag.busy = 1;
                }
            }
            this.destroy();
        }
    }
    
    /**
     * Draw order: arrival overlay, then the first of frameImage, sprite, image or beam that
     * applies, then the type 49 lines. Type 31 is never drawn, and skipDraw hides everything.
     */
    public final void paint(final Graphics graphics) {
        if (!this.skipDraw) {
            if (this.type != 31) {
                if (this.arrived) {
                    // The frame is raised before drawing, so the overlay uses 32x32 cells at
                    // source y 32, 64, 96, 128, then 0.
                    if (++this.animFrame == 5) {
                        this.animFrame = 0;
                    }
                    graphics.drawRegion(BulletSprite.noEffectImage, 0, this.animFrame * 32, 32, 32, 0, this.x, this.y, 3);
                }
                if (this.frameImage != null) {
                    GameCanvas.drawRotated(this.frameImage, this.heading, graphics, this.x, this.y, true);
                }
                else if (this.sprite != null) {
                    // Types 2 and 11 draw through paintTile with skinIndex; the last argument 2 or
                    // 4 matches the frameCount init sets for type 2 and for type 11 in mode 0.
                    if (this.type == 2 || this.type == 11) {
                        if (this.type == 2) {
                            this.sprite.paintTile(graphics, this.frame, this.x, this.y, this.skinIndex, 2);
                        }
                        else {
                            this.sprite.paintTile(graphics, this.frame, this.x, this.y, this.skinIndex, 4);
                        }
                    }
                    else {
                        this.sprite.paint(this.frame, this.x, this.y, this.facing, 3, graphics);
                    }
                }
                else if (this.image != null) {
                    // Types outside 0..8, other than 49, draw image centred (anchor 3); type 49
                    // cuts its slice again on every paint, and skips drawing if the cut returns
                    // null.
                    if ((this.type < 0 || this.type > 8) && this.type != 49) {
                        graphics.drawImage(this.image, this.x, this.y, 3);
                    }
                    else if (this.type == 49) {
                        final Image cutImageFromSlices = GameCanvas.cutImageFromSlices(9, this.skinIndex);
                        if (cutImageFromSlices != null) {
                            graphics.drawImage(cutImageFromSlices, this.x, this.y, 3);
                        }
                    }
                    else if (this.skinIndex != -1) {
                        // For types 0..8 with skinIndex not -1, the slice is used if present,
                        // otherwise a region of image stepped by skinIndex.
                        final Image cutImageFromSlices2 = GameCanvas.cutImageFromSlices(0, this.skinIndex);
                        if (cutImageFromSlices2 == null) {
                            graphics.drawRegion(this.image, 0, this.skinIndex * this.image.m(), this.image.m(), this.image.m(), 0, this.x, this.y, 3);
                        }
                        else {
                            graphics.drawImage(cutImageFromSlices2, this.x, this.y, 3);
                        }
                    }
                }
                else if (!this.airborne) {
                    // Vertical beam that narrows as its timer runs out.
                    final int n = this.x - 10;
                    // The x argument moves in through x-10, x-8, x-5, x-2 while the third argument
                    // drops 20, 16, 10, 4; later steps drop the outer bands, and from hitCount 23
                    // nothing is drawn.
                    if (this.hitCount < 15) {
                        graphics.u(16771821);
                        graphics.l(n, -500, 20, this.y + 520);
                        graphics.u(16756407);
                        graphics.l(this.x - 8, -500, 16, this.y + 520);
                        graphics.u(16737907);
                        graphics.l(this.x - 5, -500, 10, this.y + 520);
                        graphics.u(15745615);
                        graphics.l(this.x - 2, -500, 4, this.y + 520);
                    }
                    // From hitCount 15 to 16 the outermost band starts at x-7 with 14, keeping the
                    // two inner bands.
                    if (this.hitCount >= 15 && this.hitCount < 17) {
                        graphics.u(16771821);
                        graphics.l(this.x - 7, -500, 14, this.y + 520);
                        graphics.u(16737907);
                        graphics.l(this.x - 5, -500, 10, this.y + 520);
                        graphics.u(15745615);
                        graphics.l(this.x - 2, -500, 4, this.y + 520);
                    }
                    // From 17 to 19 only two bands remain, at x-4 with 8 and x-2 with 4.
                    if (this.hitCount >= 17 && this.hitCount < 20) {
                        graphics.u(16771821);
                        graphics.l(this.x - 4, -500, 8, this.y + 520);
                        graphics.u(15745615);
                        graphics.l(this.x - 2, -500, 4, this.y + 520);
                    }
                    // From 20 to 22 a single band at x-2 with 4 remains.
                    if (this.hitCount >= 20 && this.hitCount < 23) {
                        graphics.u(16771821);
                        graphics.l(this.x - 2, -500, 4, this.y + 520);
                    }
                }
                // The line state changes in paint, so its pace follows paint calls. With panDeltaY
                // -5, ys[0] 400 and homeY 250, the first line stops after 31 paints at offsetY
                // -150, clamped to home; the second then grows 5 per paint from home and ends the
                // bullet when it reaches the last path y.
                if (this.type == 49 && this.pathReady) {
                    int pixelColor;
                    // Mode 1 uses a fixed colour; other modes use the colour sampled in init.
                    if (DataRegistry.itemBag.mode != 1) {
                        pixelColor = this.pixelColor;
                    }
                    else {
                        pixelColor = 718162;
                    }
                    if (!this.returning) {
                        this.offsetX += BulletSprite.panDeltaX;
                        this.offsetY += BulletSprite.panDeltaY;
                        DataRegistry.unitManager.focus(this.xs[0] + this.offsetX, this.ys[0] + this.offsetY);
                        // Once the tip passes above homeY, the offsets are clamped so the first
                        // line ends exactly at home, and the return phase begins.
                        if (this.ys[0] + this.offsetY < this.homeY) {
                            this.offsetY = this.homeY - this.ys[0];
                            this.offsetX = this.homeX - this.xs[0];
                            this.returning = true;
                        }
                    }
                    else {
                        this.trailX += BulletSprite.panDeltaX;
                        this.trailY += BulletSprite.panDeltaY;
                        DataRegistry.unitManager.focus(this.homeX + this.trailX, this.homeY - this.trailY);
                        // When the return line reaches the final path y, the bullet snaps to the
                        // last path point before destroy so the impact happens there.
                        if (this.homeY - this.trailY >= this.ys[this.ys.length - 1]) {
                            this.x = this.xs[this.xs.length - 1];
                            this.y = this.ys[this.ys.length - 1];
                            this.destroy();
                        }
                    }
                    // Draws segments parallel lines spread across x from -segments/2 onward; with
                    // 10 segments, indices 4 to 6 use the fixed constant colour and the rest use
                    // pixelColor. In screenState 2 one line per phase is drawn instead.
                    if (DataRegistry.screenState != 2) {
                        for (int i = 0; i < this.segments; ++i) {
                            if (i < this.segments / 2 + this.segments / 4 && i > this.segments / 2 - this.segments / 4) {
                                graphics.u(16777215);
                            }
                            else {
                                graphics.u(pixelColor);
                            }
                            final int n2 = this.xs[0] - this.segments / 2 + i;
                            final short n3 = this.ys[0];
                            graphics.e(n2, n3, n2 + this.offsetX, n3 + this.offsetY);
                        }
                        for (int j = 0; j < this.segments; ++j) {
                            if (j < this.segments / 2 + this.segments / 4 && j > this.segments / 2 - this.segments / 4) {
                                graphics.u(16777215);
                            }
                            else {
                                graphics.u(pixelColor);
                            }
                            final int n4 = this.homeX - this.segments / 2 + j;
                            final int n5 = this.homeY;
                            graphics.e(n4, n5, n4 + this.trailX, n5 - this.trailY);
                        }
                    }
                    else {
                        graphics.u(pixelColor);
                        graphics.e(this.xs[0], this.ys[0], this.xs[0] + this.offsetX, this.ys[0] + this.offsetY);
                        graphics.u(pixelColor);
                        graphics.e(this.homeX, this.homeY, this.homeX + this.trailX, this.homeY - this.trailY);
                    }
                }
            }
        }
    }
}
