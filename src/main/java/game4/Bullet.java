/*
 * Simulates and draws one projectile that moves along precomputed parallel arrays of x and y
 * waypoints. init() picks the image or sprite sheet and the behaviour flags from the type code and
 * from GameplayScreen.queue.level. Each update() call then moves the projectile to the next
 * waypoint and emits the trail, smoke and halo effects those flags ask for. When the path ends,
 * explode() damages terrain through MapSpawnManager, may stun one nearby actor, adds type-specific
 * effects and reports to GameplayScreen.queue.onActionDone; if the projectile leaves the
 * playfield, update() reports without exploding. render() draws the current image, sprite frame or
 * hand-built beam, and for type 49 it also advances that beam's state. The class shares static
 * state: the loaded images, the wind components read by type 49 and the hazard id counter.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet {

    /**
     * Wind components read only by type 49. When both are nonzero, update holds the projectile at
     * the second-to-last waypoint. render then adds them every frame to the beam segment offsets.
     */
    public static int windSpeedX;
    public static int windSpeedY;

    /**
     * Every image is loaded once by the static initializer and shared by all instances; instances
     * only choose which one to wrap in an ImageSheet or draw directly.
     */
    private static Image bombImage;
    private static Image specialBulletImage;
    private static Image grenadeImage;
    private static Image webImage;
    private static Image chuoiImage;
    private static Image gaBullImage;
    public static Image rocketImage;
    private static Image trungVangImage;
    private static Image trung2Image;
    private static Image chuotBullImage;
    private static Image thienThachImage;
    private static Image danImage;
    private static Image missile13Image;
    private static Image khoangImage;
    private static Image daoDatImage;
    private static Image daoDat2Image;
    private static Image saoBangImage;
    public static Image gunIconImage;
    private static Image bigMissileImage;
    private static Image laserImage;
    private static Image cannonImage;
    private static Image chatLongImage;
    private static Image boomerangBigImage;
    private static Image noEffectImage;
    private static Image axitImage;

    public static byte[] cachedData;

    /**
     * Id handed to each hazard that a type 8 or 56 explosion registers. explode post-increments
     * it, so successive hazards get 200, 201, 202 and so on.
     */
    public static int nextBulletId;

    /**
     * Set only for visible type 37, as the atan2 angle of the last step; it chooses the vertical
     * frame and the side where exhaust appears.
     */
    public int angle;
    public byte type;
    private boolean showEffect;
    /**
     * Parallel waypoint arrays, indexed together by waypoint; element 0 is the launch point. init
     * reads element 0 at once, so each array needs at least one entry, and both must be at least
     * as long as the highest index reached.
     */
    public short[] xs;
    public short[] ys;
    /**
     * Corner points for type 48, where the sprite switches to the next group of frames; for every
     * other type the Vector stays empty.
     */
    private Vector pathPoints;
    private Image image;
    /**
     * Anchor of the type 49 beam. init sets it to the waypoint with the smallest y. update moves
     * it to the hold waypoint when wind is set. render draws the second beam segment from it.
     */
    private int targetX;
    private int targetY;
    /**
     * False while render is still growing the first type 49 segment from the launch point; true
     * once it has passed targetY and the second segment grows.
     */
    private boolean reachedTarget;
    /**
     * Counts update calls spent at the type 49 hold waypoint; the tenth call sets readyToDraw, so
     * the beam starts only after a ten-tick pause.
     */
    private int readyCounter;
    /**
     * End of the first type 49 beam segment relative to xs[0], ys[0], grown by the wind each
     * rendered frame.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Growth of the second type 49 segment from the target: x adds windSpeedX, and y is subtracted
     * after adding windSpeedY.
     */
    private int trailX;
    private int trailY;
    /**
     * drawSwirl state: the sign of the next swing step, the current swing radius, the count of
     * steps since the last reversal, and the step size.
     */
    private boolean direction;
    private int swing;
    private int swingStep;
    /**
     * The first drawSwirl call steps by 4 and then sets this to 2, so only the opening step is
     * doubled.
     */
    private int swingLimit = 4;
    /**
     * Index into ActorList.actors of the firing actor. Types 5 and 36 move that actor to the
     * impact point, and type 45 draws a line from it.
     */
    private byte ownerIndex;
    private int color;
    /**
     * When set, update derives rotation and spriteFrame from the direction of the last step.
     */
    private boolean aimed;
    /**
     * When set, update calls sendPosition with effect kind 1, as hasTrail does with kind 0.
     */
    private boolean sendFlag;
    /**
     * Row of noEffectImage shown while showEffect is on, cycling 1, 2, 3, 4, 0 because it is
     * incremented before drawing.
     */
    private int effectFrame = 0;
    /**
     * Type 26 only. It is set when the last waypoint is reached while ActionSequence.turnCounter
     * is not 1, so the following explode calls requestShield; resetFlags clears it.
     */
    private boolean rocketFlag = false;
    /**
     * Type 17 only. It is set when the slow-kind tick count reaches queue.mode, so explode then
     * calls requestHit.
     */
    private boolean fireFlag = false;
    /**
     * Type 28 fuse. It is switched on when the path ends, after which updateTimer explodes the
     * projectile on the twentieth tick.
     */
    private boolean timerActive = false;
    /**
     * When set, update calls updateFacing every tick so the sprite faces away from, or toward, the
     * current actor.
     */
    private boolean smoking = false;
    private Image frameImage = null;
    private ImageSheet sprite = null;
    private int spriteFrame = 0;
    /**
     * Counts sendPosition calls so that only every fourth call emits an effect.
     */
    private int sendCounter = 0;
    private boolean hasTrail = false;
    private boolean playsSound = false;
    private boolean hasSmoke = false;
    /**
     * Despite its name, this only selects forward sprite animation in update; render does not read
     * it.
     */
    private boolean visible = false;
    private boolean homing = false;
    /**
     * Set by checkAbove when the projectile starts at or left of the current actor; it makes the
     * sprite animate in reverse instead of forward.
     */
    private boolean pendingExplode = false;
    /**
     * Becomes true the first time MapSpawnManager.trySpawnBlock accepts this projectile's
     * position, after which no further attempt is made.
     */
    private boolean landed = false;
    /**
     * Type 15 explosion request, consumed by the next update. init sets it, and flashTick 5 and 8
     * set it again.
     */
    private boolean delayedExplode = false;
    /**
     * False only for type 15. It enables the flashTick countdown in update and the beam drawing in
     * render.
     */
    private boolean bounces = true;
    private boolean hasHalo = false;
    private boolean spinning = false;
    /**
     * Index of the current waypoint. It is public, and update raises it by one per call until the
     * last index.
     */
    public int waypoint = 0;
    /**
     * Slice or row index passed to GameCanvas.cutImageFromSlices and ImageSheet.drawSlice; it must
     * be set before init runs for those calls to see it.
     */
    private int variant;
    private int x;
    private int y;
    /**
     * Assigned only when the projectile leaves the playfield; at that point both pairs hold the
     * exit position passed to onActionDone.
     */
    private int prevX;
    private int prevY;
    /**
     * Tick count for type 15. It drives the three explosions, the final report at 26 and the
     * narrowing beam stages in render.
     */
    private int flashTick = 0;
    /**
     * Frame argument passed to ImageSheet.drawFrame. updateFacing sets it to 0 or 2, and type 37
     * sets it to 0 or 3.
     */
    private int frame = 0;
    /**
     * Shared tick counter. updateSmoke, updateTimer and updateFall use it, and so does the
     * slow-kind check for types 17 and 19; each projectile runs at most one of these, so they do
     * not interfere.
     */
    private int animTicks = 0;
    /**
     * Next entry of pathPoints that type 48 is waiting to reach.
     */
    private int pathIndex = 0;
    /**
     * Type 48 corner animation state. phase is 1 or 3, pendingPhase shows phase+phaseOffset for a
     * short time, phaseOffset grows by 4 at each corner, and phaseTick times the display.
     */
    private int phase = 0;
    private boolean pendingPhase = false;
    private boolean wasTriggered = false;
    /**
     * Angle from MathUtils.atan2 of the last step, passed to GameCanvas.drawRotated for
     * projectiles drawn from a single image.
     */
    private int rotation = 0;
    /**
     * Number of parallel lines used for each type 49 beam segment outside screen mode 2.
     */
    private int trailSize = 10;
    /**
     * Set after the type 49 hold pause; only then does render grow and draw the beam.
     */
    private boolean readyToDraw = false;
    private int phaseOffset = 0;
    private int phaseTick = 0;

    static {
        // All item images come from one TextTable over "/item/item"; the two images below are
        // loaded directly with Image.createImage.
        TextTable textTable = new TextTable("/item/item");
        bombImage = textTable.getImage("bomb.png");
        specialBulletImage = textTable.getImage("specialbullet.png");
        grenadeImage = textTable.getImage("grenade.png");
        webImage = textTable.getImage("web.png");
        chuoiImage = textTable.getImage("chuoi2.png");
        gaBullImage = textTable.getImage("gaBull2.png");
        rocketImage = textTable.getImage("rocket2.png");
        trungVangImage = textTable.getImage("trungvang.png");
        trung2Image = textTable.getImage("trung2.png");
        chuotBullImage = textTable.getImage("chuotBull.png");
        thienThachImage = textTable.getImage("thienthach.png");
        danImage = textTable.getImage("dan.png");
        missile13Image = textTable.getImage("13Missile.png");
        khoangImage = textTable.getImage("khoang.png");
        daoDatImage = textTable.getImage("daodat.png");
        daoDat2Image = textTable.getImage("daodat2.png");
        saoBangImage = textTable.getImage("saobang.png");
        gunIconImage = textTable.getImage("gunIcon.png");
        bigMissileImage = textTable.getImage("bigMissile.png");
        laserImage = textTable.getImage("laser.png");
        cannonImage = textTable.getImage("cannon.png");
        chatLongImage = textTable.getImage("chatlong.png");
        boomerangBigImage = textTable.getImage("boomerang-big.png");
        // If either createImage call throws, the exception is swallowed and that field keeps null.
        // noEffectImage is then passed to drawRegion in render, and axitImage to the type 47
        // ImageSheet.
        try {
            noEffectImage = Image.createImage("/effect/no.png");
            axitImage = Image.createImage("/item/axit.png");
        } catch (Exception e) {
        }
        cachedData = null;
        nextBulletId = 200;
    }

    public Bullet(byte b, short[] xs, short[] ys, byte ownerIndex) {
        this.init(b, xs, ys, ownerIndex);
    }

    /**
     * variant is assigned before init because several cases in init pass it to
     * GameCanvas.cutImageFromSlices.
     */
    public Bullet(byte b, short[] xs, short[] ys, byte ownerIndex, int variant) {
        this.variant = variant;
        this.init(b, xs, ys, ownerIndex);
    }

    /**
     * The second pair of arrays is stored after init as pathPoints; initPath keeps them only for
     * type 48.
     */
    public Bullet(byte b, short[] xs1, short[] ys1, byte ownerIndex, short[] xs2, short[] ys2) {
        this.init(b, xs1, ys1, ownerIndex);
        this.initPath(xs2, ys2);
    }

    /**
     * Translates a small code into a projectile type understood by init; for example 9 gives 49
     * and 14 gives 33, and any code not listed, such as 11, gives 0.
     */
    public static byte getMappedType(byte type) {
        switch (type) {
            case 1:
                return (byte) 1;
            case 2:
                return (byte) 2;
            case 3:
                return (byte) 9;
            case 4:
                return (byte) 10;
            case 5:
                return (byte) 11;
            case 6:
                return (byte) 19;
            case 7:
                return (byte) 21;
            case 8:
                return (byte) 17;
            case 9:
                return (byte) 49;
            case 10:
                return (byte) 48;
            case 14:
                return (byte) 33;
            case 15:
                return (byte) 37;
            default:
                return (byte) 0;
        }
    }

    /**
     * Configures a new projectile and performs its launch side effects. The switch sets image,
     * sprite and flags per type, and several cases branch on level 0 or 1; any other level leaves
     * those types with only their shared settings. After the switch come the type 49 target, the
     * immediate explosion of types 31, 32 and 35, adjustments to the current actor, the muzzle
     * effect and a launch sound.
     */
    private void init(byte b, short[] xs, short[] ys, byte ownerIndex) {
        this.type = b;
        this.ownerIndex = ownerIndex;
        this.xs = xs;
        this.ys = ys;
        this.x = xs[0];
        this.y = ys[0];
        this.image = null;
        int n = GameplayScreen.queue.level;
        System.out.println("BulletId:" + b);
        switch (b) {
            // Type 0 uses a slice image on level 0 and an animated cannon sheet with smoke on
            // level 1.
            case 0: {
                if (n == 0) {
                    this.frameImage = GameCanvas.cutImageFromSlices(0, this.variant);
                    this.playsSound = true;
                    this.sprite = null;
                }
                if (n == 1) {
                    this.hasSmoke = true;
                    this.sprite = new ImageSheet(cannonImage, 14, 14);
                    this.visible = true;
                    this.frameImage = null;
                }
                break;
            }
            case 1: {
                this.image = GameCanvas.cutImageFromSlices(1, this.variant);
                this.aimed = true;
                this.hasTrail = true;
                break;
            }
            case 2: {
                if (n == 0) {
                    (this.sprite = new ImageSheet(2, 16, 16)).frameCount = 2;
                    this.visible = true;
                }
                if (n == 1) {
                    (this.sprite = new ImageSheet(2, 16, 16)).frameCount = 2;
                    this.visible = true;
                }
                break;
            }
            case 3: {
                this.sprite = new ImageSheet(bombImage, 24, 24);
                this.visible = true;
                this.sendFlag = true;
                break;
            }
            case 4:
            case 16: {
                this.sprite = new ImageSheet(specialBulletImage, 32, 32);
                this.hasTrail = true;
                this.visible = true;
                break;
            }
            // Types 5 and 36 are not marked visible and never pendingExplode, so update never
            // animates their sprite; the trail appears only when the current actor is not alive.
            case 5:
            case 36: {
                this.sprite = new ImageSheet(specialBulletImage, 32, 32);
                if (!ActorList.current().alive) {
                    this.hasTrail = true;
                }
                break;
            }
            case 6: {
                (this.sprite = new ImageSheet(5, 20, 20)).frameCount = 4;
                this.visible = true;
                break;
            }
            case 7:
            case 31: {
                this.sprite = new ImageSheet(grenadeImage, 8);
                // xs[0] has just been copied into x, so this compares the launch point with the
                // current actor: starting to its right spins forward, otherwise in reverse.
                this.checkAbove();
                this.hasTrail = true;
                break;
            }
            case 8:
            case 56: {
                this.sprite = new ImageSheet(webImage, 12, 12);
                this.checkAbove();
                this.hasTrail = true;
                break;
            }
            case 9: {
                if (n == 0) {
                    Image cutImageFromSlices = GameCanvas.cutImageFromSlices(3, this.variant);
                    this.sprite = new ImageSheet(cutImageFromSlices, 4);
                }
                if (n == 1) {
                    this.sprite = new ImageSheet(chuoiImage, 4);
                }
                // Chooses frame 0 or 2 once at launch from which side of the current actor the
                // projectile starts.
                this.updateFacing();
                this.visible = true;
                break;
            }
            case 10: {
                if (n == 0) {
                    this.image = GameCanvas.cutImageFromSlices(4, this.variant);
                    this.aimed = true;
                }
                if (n == 1) {
                    this.image = GameCanvas.cutImageFromSlices(4, this.variant);
                    this.aimed = true;
                    this.hasSmoke = true;
                }
                break;
            }
            case 11: {
                if (n == 0) {
                    (this.sprite = new ImageSheet(5, 20, 20)).frameCount = 4;
                    this.sendFlag = true;
                    this.visible = true;
                }
                if (n == 1) {
                    // On level 1, type 11 resets variant to 0 so render's drawSlice call always
                    // uses the first slice for the dan sheet.
                    this.variant = 0;
                    this.sprite = new ImageSheet(danImage, 18, 18);
                    this.hasTrail = true;
                    this.visible = true;
                }
                break;
            }
            case 12: {
                (this.sprite = new ImageSheet(5, 20, 20)).frameCount = 4;
                this.sendFlag = true;
                this.visible = true;
                break;
            }
            case 13:
            case 34:
            case 57: {
                this.hasHalo = true;
                break;
            }
            case 14:
            case 40: {
                this.homing = true;
                break;
            }
            case 15: {
                this.delayedExplode = true;
                this.bounces = false;
                break;
            }
            case 17:
            case 18: {
                if (n == 0) {
                    Image cutImageFromSlices = GameCanvas.cutImageFromSlices(8, this.variant);
                    this.sprite = new ImageSheet(cutImageFromSlices, 8);
                }
                if (n == 1) {
                    Image cutImageFromSlices = GameCanvas.cutImageFromSlices(8, this.variant);
                    this.sprite = new ImageSheet(cutImageFromSlices, 8);
                    this.hasSmoke = true;
                }
                this.visible = true;
                this.smoking = true;
                break;
            }
            case 19: {
                if (n == 0) {
                    this.image = GameCanvas.cutImageFromSlices(6, this.variant);
                }
                if (n == 1) {
                    this.image = gaBullImage;
                    this.spinning = true;
                    this.playsSound = true;
                }
                this.aimed = true;
                break;
            }
            case 20: {
                if (n == 0) {
                    this.sprite = new ImageSheet(trungVangImage, 12, 11);
                }
                if (n == 1) {
                    this.sprite = new ImageSheet(trung2Image, 20, 20);
                }
                this.visible = true;
                break;
            }
            case 21: {
                if (n == 0) {
                    Image cutImageFromSlices = GameCanvas.cutImageFromSlices(7, this.variant);
                    this.sprite = new ImageSheet(cutImageFromSlices, 4);
                    this.visible = true;
                }
                if (n == 1) {
                    this.sprite = new ImageSheet(boomerangBigImage, 4);
                    this.visible = true;
                    this.hasSmoke = true;
                }
                break;
            }
            case 22: {
                this.sprite = new ImageSheet(chuotBullImage, 25, 13);
                this.visible = true;
                this.smoking = true;
                break;
            }
            case 23:
            case 54: {
                this.sprite = new ImageSheet(saoBangImage, 15, 15);
                this.visible = true;
                this.aimed = true;
                break;
            }
            case 24: {
                this.sprite = new ImageSheet(thienThachImage, 27, 28);
                this.visible = true;
                break;
            }
            case 25: {
                this.sprite = new ImageSheet(daoDatImage, 16, 16);
                this.visible = true;
                break;
            }
            case 26:
            case 27:
            case 33: {
                this.image = rocketImage;
                this.aimed = true;
                this.hasTrail = true;
                break;
            }
            case 28: {
                this.sprite = new ImageSheet(missile13Image, 23, 23);
                // Type 28 stays unanimated in flight; update sets visible only when the fuse
                // starts at the end of the path.
                this.visible = false;
                break;
            }
            case 29: {
                this.image = rocketImage;
                this.aimed = true;
                break;
            }
            case 30: {
                this.sprite = new ImageSheet(khoangImage, 32, 32);
                this.visible = true;
                break;
            }
            case 32:
            case 41: {
                this.frameImage = null;
                this.hasTrail = true;
                break;
            }
            case 37: {
                this.sprite = new ImageSheet(bigMissileImage, 18, 39);
                this.visible = true;
                break;
            }
            case 43: {
                this.frameImage = Enemy.bombImage;
                break;
            }
            case 44: {
                this.sprite = new ImageSheet(laserImage, 19, 19);
                this.aimed = true;
                break;
            }
            case 47: {
                this.sprite = new ImageSheet(axitImage, 15, 15);
                this.aimed = true;
                break;
            }
            case 48: {
                // Type 48 is not marked visible, so animate never runs for it; its frames come
                // only from the corner logic in update.
                this.sprite = new ImageSheet(null, 14, 14);
                break;
            }
            case 49: {
                // Type 49 keeps its slice in frameImage, so render takes the frameImage branch,
                // and its beam colour is read below.
                this.frameImage = GameCanvas.cutImageFromSlices(9, this.variant);
                if (GameplayScreen.screenMode == 0) {
                    this.playsSound = true;
                }
                int width2 = this.frameImage.m();
                int height = this.frameImage.k();
                int[] array = new int[width2 * height];
                this.frameImage.getRGB(array, 0, width2, 0, 0, width2, height);
                // beam colour is taken from a pixel of the slice
                this.color = array[5];
                break;
            }
            case 51:
            case 53: {
                this.playsSound = true;
                break;
            }
            case 52: {
                this.sprite = new ImageSheet(daoDat2Image, 24, 24);
                this.visible = true;
                break;
            }
            case 55: {
                this.sprite = new ImageSheet(chatLongImage, 20, 20);
                this.visible = true;
                this.frameImage = null;
                break;
            }
            default:
                break;
        }
        // Type 49 targets the highest waypoint, meaning the smallest y, taking the first one on
        // ties. With ys {300, 120, 80, 150}, findMinIndex returns the third point.
        if (b == 49) {
            int[] minIndex = findMinIndex(xs, ys);
            this.targetX = minIndex[0];
            this.targetY = minIndex[1];
        }
        // Shake is cleared at every launch. Types 31, 32 and 35 then explode right away at xs[0],
        // so their damage, effects and onActionDone report all happen during construction.
        GameState.shakeLevel = 0;
        if (b == 31 || b == 32 || b == 35) {
            this.explode();
            if (ActorList.current().kind != 15) {
                GameState.shakeLevel = 2;
            }
        }
        // An owner of kind 13 always gets these accumulator values. For type 36 it also gets the
        // path's final x as ammo and a one-tick wait, and the projectile marks itself wasTriggered
        // so render skips it.
        if (ActorList.current().kind == 13) {
            ActorList.current().accumX = -5;
            ActorList.current().accumY = 5;
            if (b == 36) {
                ActorList.current().waitTicks = 1;
                ActorList.current().ammo = this.xs[this.xs.length - 1];
                this.wasTriggered = true;
            }
        }
        // For a kind 14 owner, type 36 likewise stores the final x and sets released, and the
        // projectile is hidden from render.
        if (ActorList.current().kind == 14 && b == 36) {
            ActorList.current().ammo = this.xs[this.xs.length - 1];
            ActorList.current().released = true;
            this.wasTriggered = true;
        }
        // Muzzle effect at the launch point. Level 1 uses a DustEffect except for types 11 and 18;
        // other levels use effect 0 except for types 42 and 47.
        if (GameplayScreen.queue.level == 1) {
            if (b != 11 && b != 18) {
                new DustEffect(this.xs[0], this.ys[0], (byte) 0);
            }
        } else if (b != 42 && b != 47) {
            GameplayScreen.effectManager.addEffect(this.xs[0], this.ys[0], (byte) 0);
        }
        if (b == 45) {
            GameCanvas.effectActive = true;
            GameCanvas.effectTick = 0;
        }
        SoundManager.play(1);
    }

    /**
     * Advances spriteFrame by one step. With false it moves forward: types 3, 4 and 20 take the
     * frame from frameTick, so frameTick 5 gives 5/2%2 = 0. Type 55 steps only on even game ticks,
     * and the rest step every call, wrapping to 0 at frameCount. With true it moves backward, and
     * a negative index is replaced by the last frame.
     */
    private void animate(boolean frame) {
        if (!frame) {
            if (this.type == 3 || this.type == 4 || this.type == 20) {
                this.spriteFrame = GameplayScreen.frameTick / 2 % 2;
            } else if (this.type != 55 || GameCanvas.gameTick % 2 == 0) {
                ++this.spriteFrame;
            }
            if (this.spriteFrame != this.sprite.frameCount) {
                return;
            }
            this.spriteFrame = 0;
        } else {
            if (this.spriteFrame < 0) {
                this.spriteFrame = this.sprite.frameCount - 1;
            } else if (this.type == 4) {
                this.spriteFrame = GameplayScreen.frameTick / 2 % 2;
            } else {
                --this.spriteFrame;
            }
        }
    }

    /**
     * Builds pathPoints. Only type 48 stores its corner points as Bounds, and the size() result is
     * discarded.
     */
    private void initPath(final short[] array, final short[] array2) {
        this.pathPoints = new Vector();
        if (this.type == 48) {
            for (int i = 0; i < array.length; ++i) {
                this.pathPoints.addElement(new Bounds(array[i], array2[i]));
            }
        }
        this.pathPoints.size();
    }

    /**
     * True for types 4, 14, 16, 23 and 28; no method shown here calls it.
     */
    public static boolean isDirectional(final int n) {
        return n == 4 || n == 14 || n == 16 || n == 23 || n == 28;
    }

    // Steps along the line from (n, n2) to (n3, n4) and returns the first blocked point, or null.
    public static int[] traceLine(int n, int n2, final int n3, final int n4) {
        // Integer line stepping. n7 and n8 are the diagonal step signs; n9 and n10 form the
        // straight step along the major axis; n13 is an error term starting at half the major
        // length. When |dx| equals |dy|, the y branch is taken.
        int n5 = n3 - n;
        int n6 = n4 - n2;
        int n7 = 0;
        int n8 = 0;
        if (n5 < 0) {
            --n7;
        } else if (n5 > 0) {
            ++n7;
        }
        if (n6 < 0) {
            --n8;
        } else if (n6 > 0) {
            ++n8;
        }
        int n9 = 0;
        int n10 = 0;
        int n11 = Math.abs(n5);
        int n12 = Math.abs(n6);
        if (n11 > n12) {
            n9 = n7;
            n10 = 0;
        } else {
            n11 = Math.abs(n6);
            n12 = Math.abs(n5);
            if (n6 < 0) {
                n10 = -1;
            } else if (n6 > 0) {
                n10 = 1;
            }
            n9 = 0;
        }
        int n13 = n11 >> 1;
        // Tests major+1 points including both ends. From (0,0) to (4,2) the major length is 4 and
        // the minor 2, and the points visited are (0,0), (1,1), (2,1), (3,2), (4,2); the first one
        // MapSpawnManager.isBlocked reports is returned.
        for (int i = 0; i <= n11; ++i) {
            if (MapSpawnManager.isBlocked(n, n2)) {
                return new int[] { n, n2 };
            }
            n13 += n12;
            if (n13 >= n11) {
                n13 -= n11;
                n += n7;
                n2 += n8;
            } else {
                n += n9;
                n2 += n10;
            }
        }
        return null;
    }

    /**
     * Frame 0 when the projectile is right of the current actor, frame 2 when at or left of it.
     */
    private void updateFacing() {
        if (this.x > ActorList.current().x) {
            this.frame = 0;
        } else {
            this.frame = 2;
        }
    }

    /**
     * Emits effect b at the current position on every fourth call: the counter runs 1, 2, 3, then
     * 4 exceeds 3, so it emits and resets to 0.
     */
    private void sendPosition(final byte b) {
        if (++this.sendCounter > 3) {
            GameplayScreen.effectManager.addEffect(this.x, this.y, b);
            this.sendCounter = 0;
        }
    }

    /**
     * Types 17 and 19, whose tick count update compares with queue.mode.
     */
    public static boolean isSlowKind(final int n) {
        return n == 17 || n == 19;
    }

    /**
     * Returns the x and y of the point with the smallest y, not an index. The first loop finds
     * that y and the second returns the first point holding it.
     */
    private static int[] findMinIndex(final short[] array, final short[] array2) {
        short n = array2[0];
        for (int i = 1; i < array2.length; ++i) {
            if (array2[i] < n) {
                n = array2[i];
            }
        }
        for (int j = 0; j < array2.length; ++j) {
            if (array2[j] == n) {
                return new int[] { array[j], array2[j] };
            }
        }
        return null;
    }

    private void checkAbove() {
        if (this.x > ActorList.current().x) {
            this.visible = true;
        } else {
            this.pendingExplode = true;
        }
    }

    /**
     * Places effect pairs mirrored around the projectile along the angle ActionSequence.elapsed at
     * distance swing. With direction starting false, swing goes -4, -6, -8, then reverses to -6,
     * -4, -2 and turns back, so after the first call it swings between -8 and -2.
     */
    private void drawSwirl(int n) {
        this.swing = (this.direction ? (this.swing + this.swingLimit) : (this.swing - this.swingLimit));
        this.swingLimit = 2;
        final int n2 = this.x + (MathUtils.cos(ActionSequence.elapsed) * this.swing >> 10);
        final int n3 = this.y - (MathUtils.sin(ActionSequence.elapsed) * this.swing >> 10);
        final int n4 = this.x - (MathUtils.cos(ActionSequence.elapsed) * this.swing >> 10);
        final int n5 = this.y + (MathUtils.sin(ActionSequence.elapsed) * this.swing >> 10);
        // Mode 0 (type 14) uses kind 7 on both sides; mode 1 (type 40) uses kind 13 on the inner
        // pair and adds an outer pair of kind 7.
        GameplayScreen.effectManager.addEffect(n2, n3, (byte) ((n != 0) ? 13 : 7));
        GameplayScreen.effectManager.addEffect(n4, n5, (byte) ((n == 0) ? 7 : 13));
        if (n == 1) {
            // The shift of 9 instead of 10 places the outer pair twice as far from the centre as
            // the inner pair.
            final int n6 = this.x + (MathUtils.cos(ActionSequence.elapsed) * this.swing >> 9);
            final int n7 = this.y - (MathUtils.sin(ActionSequence.elapsed) * this.swing >> 9);
            final int n8 = this.x - (MathUtils.cos(ActionSequence.elapsed) * this.swing >> 9);
            final int n9 = this.y + (MathUtils.sin(ActionSequence.elapsed) * this.swing >> 9);
            GameplayScreen.effectManager.addEffect(n6, n7, (byte) 7);
            GameplayScreen.effectManager.addEffect(n8, n9, (byte) 7);
        }
        ++this.swingStep;
        if (this.swingStep == 3) {
            this.swingStep = 0;
            this.direction ^= true;
        }
    }

    /**
     * Used by type 25. While its position is blocked it throws debris and damages the terrain
     * every tick, and it explodes once it leaves x 0 to spawnLimit or y 100 to spawnRange.
     */
    private void updateSmoke() {
        ++this.animTicks;
        if (MapSpawnManager.isBlocked(this.x, this.y)) {
            GameplayScreen.effectManager.addLimitedEffect(this.x, this.y, MathUtils.randomInt(4), MathUtils.randomRange(-8, -5), (byte) 2);
            MapSpawnManager.applyHit(this.x, this.y, this.type);
        }
        if (this.x < 0 || this.x > MapSpawnManager.spawnLimit || this.y > MapSpawnManager.spawnRange || this.y < 100) {
            this.explode();
        }
    }

    /**
     * Type 28 fuse. animTicks is incremented only here for this type, and only while the timer
     * runs, so the explosion comes exactly twenty ticks after the path ends.
     */
    private void updateTimer() {
        if (this.timerActive && ++this.animTicks == 20) {
            this.animTicks = 0;
            this.explode();
        }
    }

    private void updateFall() {
        // update reloads y from the waypoint at the start of every call, so this is a fixed
        // 2-pixel offset below the path point for the checks here and for drawing, not a fall that
        // accumulates.
        this.y += 2;
        if (MapSpawnManager.isBlocked(this.x, this.y)) {
            // Damage is applied 5 pixels above the probe point, and two debris pieces are thrown
            // to opposite sides.
            MapSpawnManager.applyHit(this.x, this.y - 5, this.type);
            GameplayScreen.effectManager.addLimitedEffect(this.x, this.y, MathUtils.randomInt(5), MathUtils.randomInt(5), (byte) 2);
            GameplayScreen.effectManager.addLimitedEffect(this.x, this.y, -MathUtils.randomInt(5), MathUtils.randomInt(5), (byte) 2);
        }
        ++this.animTicks;
        if (this.animTicks == 0) {
            this.explode();
        }
    }

    /**
     * Ends the extra-action modes of types 26 and 17 by clearing their flag and setting
     * queue.actionsLeft back to 1. update calls it when the path is overrun and when the
     * projectile leaves the playfield.
     */
    private void resetFlags() {
        if (this.type == 26) {
            this.rocketFlag = false;
            GameplayScreen.queue.actionsLeft = 1;
        }
        if (this.type == 17) {
            this.fireFlag = false;
            GameplayScreen.queue.actionsLeft = 1;
        }
    }

    private void explode() {
        // Stun check. It skips types 6, 5, 22 and 30, and stuns only the first actor found whose
        // 34-by-34 box, placed 17 left and 29 above its position, contains the impact point; the
        // stun argument is 2 when that actor's facing is nonzero, else 0.
        if (this.type != 6 && this.type != 5 && this.type != 22 && this.type != 30) {
            for (int i = 0; i < ActorList.actors.length; ++i) {
                if (ActorList.actors[i] != null) {
                    int x = ActorList.actors[i].x;
                    int y = ActorList.actors[i].y;
                    if (MathUtils.inRect(this.x, this.y, x - 17, y - 29, 34, 34)) {
                        Enemy enemy = ActorList.actors[i];
                        enemy.startStun((enemy.facing != 0) ? 2 : 0);
                        break;
                    }
                }
            }
        }
        // Types 34, 4, 14, 13, 23, 16, 28, 30, 5, 36, 8, 56, 57 and 53 take one of these special
        // branches and never reach the generic terrain damage below. Types 17, 26 and 47 apply
        // their own hit.
        if (this.type == 34) {
            new DustEffect(this.x, this.y, (byte) 1);
        } else if (this.type == 4) {
            ActionSequence.startIntro(this.x, this.y);
        } else if (this.type == 14) {
            ActionSequence.startBeam(this.x, this.y);
        } else if (this.type == 13) {
            ActionSequence.addEffect(this.x);
        } else if (this.type == 23) {
            ActionSequence.requestBurst();
        } else if (this.type == 16) {
            new DustEffect(this.x, this.y, (byte) 0);
            GameplayScreen.queue.moveTo(this.x, this.y);
        } else if (this.type == 17) {
            if (this.fireFlag) {
                GameplayScreen.queue.requestHit(this.x, this.y);
            }
            new DustEffect(this.x, this.y, (byte) 0);
            MapSpawnManager.applyHit(this.x, this.y, this.type);
        } else if (this.type == 26) {
            if (this.rocketFlag) {
                ActionSequence.requestShield();
            }
            new DustEffect(this.x, this.y, (byte) 0);
            MapSpawnManager.applyHit(this.x, this.y, this.type);
        } else if (this.type == 28) {
            ActionSequence.requestFinish();
            new DustEffect(this.x, this.y, (byte) 0);
        } else if (this.type == 30) {
            new DustEffect(this.x, this.y, (byte) 1);
        } else if (this.type == 5 || this.type == 36) {
            // Types 5 and 36 move the owner actor to the impact point, mark it moving and not
            // waiting, and then adjust the current actor by its kind.
            ActorList.placeActor(this.ownerIndex, (short) this.x, (short) this.y);
            Enemy enemy2 = ActorList.actors[this.ownerIndex];
            if (!enemy2.moving) {
                enemy2.moving = true;
            }
            enemy2.waiting = false;
            if (!ActorList.current().alive) {
                new DustEffect(this.x, this.y, (byte) 1);
            } else {
                if (ActorList.current().kind == 13) {
                    ActorList.current().waitTicks = 0;
                    ActorList.current().accumY = 8;
                    GameplayScreen.effectManager.addLimitedEffect(this.x, this.y, MathUtils.randomInt(4), MathUtils.randomRange(-8, -5), (byte) 3);
                    GameplayScreen.effectManager.addLimitedEffect(this.x, this.y, MathUtils.randomInt(3), MathUtils.randomRange(-8, -4), (byte) 3);
                    GameplayScreen.effectManager.addLimitedEffect(this.x, this.y, MathUtils.randomInt(2), MathUtils.randomRange(-8, -4), (byte) 3);
                }
                if (ActorList.current().kind == 14) {
                    ActorList.current().done = false;
                    ActorList.current().released = false;
                }
            }
        } else if (this.type == 8 || this.type == 56) {
            // Leaves a hazard whose position is 21 left of and 20 above the impact, using the next
            // id from nextBulletId.
            MapSpawnManager.register(new Hazard(nextBulletId++, this.x - 21, this.y - 20, Hazard.defaultKind, true));
            new DustEffect(this.x, this.y, (byte) 1);
        } else if (this.type == 57) {
            new DustEffect(this.x, this.y, (byte) 1);
        } else if (this.type != 53) {
            if (this.type == 47) {
                new DustEffect(this.x, this.y, (byte) 10);
                MapSpawnManager.applyHit(this.x, this.y, this.type);
            } else {
                MapSpawnManager.applyHit(this.x, this.y, this.type);
                int n6;
                // n6 is the bound passed to randomInt for the debris kind: types 0, 7, 3, 31 and
                // 32 use 2, the rest 3. Types 31 and 32 also disable the current actor.
                if (this.type == 0 || this.type == 7 || this.type == 3 || this.type == 31 || this.type == 32) {
                    if (this.type == 31 || this.type == 32) {
                        ActorList.current().enabled = false;
                    }
                    n6 = 2;
                } else {
                    n6 = 3;
                }
                if (this.type == 31) {
                    new DustEffect(this.x - 30, this.y + 5, (byte) 0);
                    new DustEffect(this.x, this.y, (byte) 0);
                    new DustEffect(this.x + 30, this.y + 5, (byte) 0);
                    GameplayScreen.effectManager.addEffect(this.x - 30, this.y + 5, (byte) 4);
                    GameplayScreen.effectManager.addEffect(this.x, this.y, (byte) 4);
                    GameplayScreen.effectManager.addEffect(this.x + 30, this.y + 5, (byte) 4);
                    GameplayScreen.effectManager.addLimitedEffect(this.x, this.y, MathUtils.randomInt(4), MathUtils.randomRange(-8, -5), (byte) 3);
                    GameplayScreen.effectManager.addLimitedEffect(this.x, this.y, MathUtils.randomInt(3), MathUtils.randomRange(-8, -4), (byte) 3);
                    GameplayScreen.effectManager.addLimitedEffect(this.x, this.y, MathUtils.randomInt(2), MathUtils.randomRange(-8, -4), (byte) 3);
                }
                // Two rounds of mirrored debris, each throwing one piece upward to the right and
                // one to the left. The kind is 2 when the random value is positive and 3
                // otherwise, and type 19 always uses kind 8.
                for (int j = 0; j < 2; ++j) {
                    byte b = (byte) ((MathUtils.randomInt(n6) > 0) ? 2 : 3);
                    if (this.type == 19) {
                        b = 8;
                    }
                    GameplayScreen.effectManager.addLimitedEffect(this.x, this.y, Math.abs(MathUtils.randomInt(4)), -MathUtils.randomRange(8, 10), b);
                    GameplayScreen.effectManager.addLimitedEffect(this.x, this.y, -Math.abs(MathUtils.randomInt(4)), -MathUtils.randomRange(8, 10), b);
                }
                if (this.type == 3) {
                    new DustEffect(this.x - 30, this.y + 5, (byte) 0);
                    new DustEffect(this.x, this.y, (byte) 0);
                    new DustEffect(this.x + 30, this.y + 5, (byte) 0);
                    GameplayScreen.effectManager.addEffect(this.x - 30, this.y + 5, (byte) 4);
                    GameplayScreen.effectManager.addEffect(this.x, this.y, (byte) 4);
                    GameplayScreen.effectManager.addEffect(this.x + 30, this.y + 5, (byte) 4);
                } else if (this.type == 15) {
                    new DustEffect(this.x, this.y + 20, (byte) 0);
                    GameplayScreen.effectManager.addEffect(this.x, this.y, (byte) 4);
                } else if (this.type == 19) {
                    GameplayScreen.effectManager.addLimitedEffect(this.x, this.y, MathUtils.randomInt(4), MathUtils.randomRange(-8, -5), (byte) 10);
                } else if (this.type == 22) {
                    new DustEffect(this.x - 30, this.y + 5, (byte) 0);
                    new DustEffect(this.x, this.y, (byte) 0);
                    new DustEffect(this.x + 30, this.y + 5, (byte) 0);
                    GameplayScreen.effectManager.addLimitedEffect(this.x, this.y, MathUtils.randomInt(4), MathUtils.randomRange(-8, -5), (byte) 9);
                } else if (this.type == 35) {
                    if (ActorList.current().kind != 15) {
                        new DustEffect(this.x - 15, this.y + 15, (byte) 0);
                        new DustEffect(this.x + 15, this.y + 15, (byte) 0);
                    }
                } else if (this.type == 37) {
                    GameplayScreen.burstPending = true;
                    GameplayScreen.burstX = this.x;
                    GameplayScreen.burstY = this.y;
                } else if (this.type == 40) {
                    GameplayScreen.sparkActive = true;
                    GameplayScreen.sparkX = this.x;
                    GameplayScreen.sparkY = this.y;
                } else if (this.type == 54) {
                    GameplayScreen.bloodActive = true;
                    GameplayScreen.bloodX = this.x;
                    GameplayScreen.bloodY = this.y;
                } else if (this.type == 50) {
                    GameplayScreen.smokeActive = true;
                    GameplayScreen.smokeX = this.x;
                    GameplayScreen.smokeY = this.y;
                    GameState.shakeLevel = 2;
                } else if (this.type == 55) {
                    GameplayScreen.dustActive = true;
                    GameplayScreen.dustX = this.x;
                    GameplayScreen.dustY = this.y;
                } else if (this.type == 55) {
                    new DustEffect(this.x, this.y, (byte) 15);
                } else if (this.type == 54) {
                    new DustEffect(this.x, this.y, (byte) 14);
                } else if (this.type == 42) {
                    // Type 42 links every actor of kind 16 whose state is not 5 to the impact
                    // point through ActionSequence.sparkles.
                    for (int k = 0; k < ActorList.actors.length; ++k) {
                        final Enemy enemy3 = ActorList.actors[k];
                        if (enemy3 != null && enemy3.kind == 16 && enemy3.state != 5) {
                            ActionSequence.sparkles.addElement(new Bounds(enemy3.x, enemy3.y, this.x, this.y));
                        }
                    }
                    ActionSequence.sparkleActive = true;
                } else if (this.type == 45) {
                    final EffectList effectManager = GameplayScreen.effectManager;
                    Enemy enemy = ActorList.actors[this.ownerIndex];
                    effectManager.addLineEffect(enemy.x, enemy.y, this.x, this.y, 0);
                    GameplayScreen.sparkActive = true;
                    GameplayScreen.sparkX = this.x;
                    GameplayScreen.sparkY = this.y;
                } else if (this.type == 43) {
                    new DustEffect(this.x, this.y, (byte) 7);
                } else if (this.type == 44) {
                    new DustEffect(this.x, this.y, (byte) 9);
                } else if (this.type == 48) {
                    new DustEffect(this.x, this.y, (byte) 7);
                } else if (this.type == 51) {
                    new DustEffect(this.x, this.y, (byte) 12);
                } else if (this.type != 53) {
                    // Fallback effect. Level 0 uses a dust effect plus effect 4, or kind 9 for
                    // type 49. Other levels choose by type and always set the screen shake.
                    if (GameplayScreen.queue.level == 0) {
                        if (this.type == 49) {
                            new DustEffect(this.x, this.y, (byte) 9);
                        } else {
                            new DustEffect(this.x, this.y, (byte) 0);
                            GameplayScreen.effectManager.addEffect(this.x, this.y, (byte) 4);
                        }
                    } else {
                        if (this.type == 0) {
                            new DustEffect(this.x, this.y, (byte) 0);
                            new DustEffect(this.x - 35, this.y, (byte) 0);
                            new DustEffect(this.x + 35, this.y, (byte) 0);
                        } else if (this.type == 10) {
                            new DustEffect(this.x, this.y, (byte) 7);
                        } else if (this.type == 49) {
                            for (int l = 0; l < 3; ++l) {
                                // Type 49 on non-zero levels adds three sparkles from random x
                                // positions across the visible width at y 0 down to the impact.
                                ActionSequence.sparkles.addElement(new Bounds(MathUtils.randomRange(GameState.cameraX, GameCanvas.wdith + GameState.cameraX), 0, this.x, this.y));
                            }
                            ActionSequence.sparkleActive = true;
                            new DustEffect(this.x, this.y, (byte) 0);
                        } else if (this.type == 20 || this.type == 9) {
                            new DustEffect(this.x, this.y, (byte) 7);
                        } else {
                            new DustEffect(this.x, this.y, (byte) 0);
                            GameplayScreen.effectManager.addEffect(this.x, this.y, (byte) 4);
                        }
                        GameState.shakeLevel = 2;
                    }
                }
                SoundManager.play(0);
            }
        }
        // Type 15 does not report here. update reports it once flashTick reaches 26, so its
        // several explosions end in a single onActionDone call.
        if (this.type != 15) {
            GameplayScreen.queue.onActionDone(this, true, this.x, this.y, this.prevX, this.prevY, this.ownerIndex);
        }
        // If Enemy.loadingDone was raised, the actor list is rebuilt once and the flag is cleared.
        if (Enemy.loadingDone) {
            ActorList.rebuild();
            Enemy.loadingDone = false;
        }
    }

    /**
     * Advances one tick. It keeps the previous position in locals, loads the current waypoint,
     * runs per-type behaviour and effects, animates, and then either moves to the next waypoint,
     * explodes at the end of the path, or reports an exit from the playfield. The locals feed the
     * direction, midpoint and corner calculations below.
     */
    public final void update() {
        final int x = this.x;

        final int y = this.y;
        this.x = this.xs[this.waypoint];
        this.y = this.ys[this.waypoint];
        // Type 49 with both wind components nonzero stops at the second-to-last waypoint and hands
        // over to render's beam, exploding at once if that point is off the map horizontally.
        // Without wind it explodes on reaching the last waypoint.
        if (this.type == 49) {
            if (Bullet.windSpeedX != 0 && Bullet.windSpeedY != 0) {
                if (this.waypoint == this.xs.length - 2) {
                    this.targetX = this.x;
                    this.targetY = this.y;
                    if (this.x < 0 || this.x > MapSpawnManager.spawnLimit) {
                        this.explode();
                    }
                    if (++this.readyCounter == 10) {
                        this.readyCounter = 0;
                        this.readyToDraw = true;
                    }
                    return;
                }
            } else if (this.waypoint == this.xs.length - 1) {
                this.explode();
                return;
            }
        }
        if (GameplayScreen.screenMode != 2) {
            if (this.playsSound) {
                GameplayScreen.effectManager.addEffect(this.x + MathUtils.randomRange(-3, 3), this.y + MathUtils.randomRange(-3, 3), (byte) 19);
            }
        }
        // Type 36 carries the live current actor one waypoint behind the projectile; the index is
        // raised to at least 1 so waypoint-1 is valid.
        if (this.type == 36) {
            if (this.waypoint <= 0) {
                this.waypoint = 1;
            }
            if (ActorList.current().alive) {
                ActorList.current().x = this.xs[this.waypoint - 1];
                ActorList.current().y = this.ys[this.waypoint - 1];
            }
        }
        if (this.waypoint > this.xs.length - 1) {
            this.waypoint = this.xs.length - 1;
            if (this.type == 27) {
                new DustEffect(this.x, this.y, (byte) 0);
            }
            this.resetFlags();
            this.x = this.xs[this.waypoint];
            this.y = this.ys[this.waypoint];
            if (this.type != 28) {
                this.explode();
            }
            if (this.type == 28) {
                this.timerActive = true;
                this.visible = true;
            }
        }
        if (this.hasTrail) {
            this.sendPosition((byte) 0);
        }
        if (this.sendFlag) {
            this.sendPosition((byte) 1);
        }
        if (this.hasSmoke) {
            GameplayScreen.effectManager.addEffect(this.x + MathUtils.randomRange(-7, 7), this.y + MathUtils.randomRange(-7, 7), (byte) 21);
        }
        // Passing exactly through Enemy.lastTargetX, lastTargetY marks the spot with dust and
        // turns on the noEffectImage overlay for the rest of the flight.
        if (this.x == Enemy.lastTargetX && this.y == Enemy.lastTargetY) {
            new DustEffect(this.x, this.y, (byte) 0);
            this.showEffect = true;
        }
        // Type 48 corner handling. When the corner point is reached, the phase is 3 if
        // Geometry.direction of the last step is 0 or 1, and 1 otherwise, and phaseOffset grows by
        // 4. At the first corner with direction 0 the frame is 3+4 = 7, then it returns to 4.
        if (this.type == 48 && this.pathIndex < this.pathPoints.size()) {
            final Bounds bounds = (Bounds) this.pathPoints.elementAt(this.pathIndex);
            final int x2 = bounds.x;
            final int y2 = bounds.y;
            final int a = Geometry.direction(x, y, this.x, this.y);
            int phase = 1;
            if (a == 0 || a == 1) {
                phase = 3;
            }
            if (this.x == x2 && this.y == y2) {
                this.phase = phase;
                this.pendingPhase = true;
                ++this.pathIndex;
                this.phaseOffset += 4;
            }
        }
        // spriteFrame holds phase+phaseOffset for two update calls; on the third call it is set
        // back to phaseOffset.
        if (this.pendingPhase) {
            this.spriteFrame = this.phase + this.phaseOffset;
            ++this.phaseTick;
            if (this.phaseTick == 3) {
                this.phaseTick = 0;
                this.pendingPhase = false;
                this.spriteFrame = this.phaseOffset;
            }
        }
        // Steps of 10 pixels or more on either axis get an extra effect at the midpoint, so fast
        // projectiles leave no gaps.
        if (this.playsSound && (Math.abs(this.x - x) >= 10 || Math.abs(this.y - y) >= 10)) {
            GameplayScreen.effectManager.addEffect((this.x + x) / 2 + MathUtils.randomRange(-3, 3), (this.y + y) / 2 + MathUtils.randomRange(-3, 3), (byte) 19);
        }
        if (this.spinning) {
            if (GameCanvas.gameTick % 10 == 0) {
                GameplayScreen.effectManager.addLimitedEffect(this.x, this.y, MathUtils.randomInt(4), MathUtils.randomRange(-8, -5), (byte) 8);
            }
        }
        if (this.hasSmoke) {
            final int randomRange = MathUtils.randomRange(-7, 7);
            final int randomRange2 = MathUtils.randomRange(-7, 7);
            if (Math.abs(this.x - x) >= 10 || Math.abs(this.y - y) >= 10) {
                GameplayScreen.effectManager.addEffect((this.x + x) / 2 + randomRange, (this.y + y) / 2 + randomRange2, (byte) 21);
            }
        }
        // Types 17 and 19 count ticks. When the count equals queue.mode and turnCounter is above
        // 1, type 17 sets fireFlag, adds three actions and explodes early, and type 19 requests a
        // drop at its position.
        if (isSlowKind(this.type)) {
            ++this.animTicks;
            final byte mode = GameplayScreen.queue.mode;
            if (ActionSequence.turnCounter > 1) {
                if (this.animTicks == GameplayScreen.queue.mode && this.type == 17) {
                    this.fireFlag = true;
                    final ActionSequence queue = GameplayScreen.queue;
                    queue.actionsLeft += 3;
                    this.explode();
                }
                if (this.animTicks == GameplayScreen.queue.mode && this.type == 19) {
                    ActionSequence.requestDrop(this.x, this.y);
                }
            }
        }
        if (this.homing) {
            if (this.type == 14) {
                this.drawSwirl(0);
            }
            if (this.type == 40) {
                this.drawSwirl(1);
            }
        }
        if (this.type == 25) {
            this.updateSmoke();
        }
        if (this.type == 52 && MapSpawnManager.isBlocked(this.x, this.y)) {
            GameplayScreen.effectManager.addLimitedEffect(this.x, this.y, MathUtils.randomInt(4), MathUtils.randomRange(-8, -5), (byte) 2);
            new DustEffect(this.x, this.y, (byte) 0);
            MapSpawnManager.applyHit(this.x, this.y, this.type);
        }
        if (this.type == 28) {
            this.updateTimer();
        }
        if (this.type == 30) {
            this.updateFall();
        }
        if (this.hasHalo) {
            GameplayScreen.effectManager.addEffect(this.x, this.y, (byte) 1);
        }
        // Aimed projectiles store the step angle for drawRotated and pick a sprite frame as
        // angle*2/45, so 90 degrees gives frame 4 and 180 gives 8. Type 44 folds frames above 7
        // back, so 10 becomes 5.
        if (this.aimed) {
            final int n = MathUtils.atan2(this.x - x, this.y - y);
            this.spriteFrame = (n << 1) / 45;
            this.rotation = n;
            if (this.type == 44 && this.spriteFrame > 7) {
                this.spriteFrame = 15 - this.spriteFrame;
            }
        }
        if (this.smoking) {
            this.updateFacing();
        }
        if (this.visible) {
            // Type 37 switches frame only at angles -90 or 270 (frame 0, exhaust 15 below) and 90
            // (frame 3, exhaust 15 above); at other angles the previous frame remains.
            if (this.type == 37) {
                this.angle = MathUtils.atan2(this.x - x, this.y - y);
                if (this.angle == -90 || this.angle == 270) {
                    this.frame = 0;
                    if (GameCanvas.gameTick % 2 == 0) {
                        GameplayScreen.effectManager.addEffect(this.x, this.y + 15, (byte) 15);
                    }
                }
                if (this.angle == 90) {
                    this.frame = 3;
                    if (GameCanvas.gameTick % 2 == 0) {
                        GameplayScreen.effectManager.addEffect(this.x, this.y - 15, (byte) 15);
                    }
                }
            }
            this.animate(false);
        } else if (this.pendingExplode) {
            this.animate(true);
        }
        // Type 4 raises specialShotActive on every tick in screen mode 0; the flag is cleared when
        // a projectile leaves the playfield.
        if (this.type == 4 && GameplayScreen.screenMode == 0) {
            GameplayScreen.specialShotActive = true;
        }
        if (this.type == 23 || this.type == 54) {
            GameplayScreen.effectManager.addEffect(this.x - MathUtils.randomInt(5), this.y - MathUtils.randomInt(5), (byte) 11);
            GameplayScreen.effectManager.addEffect(this.x + MathUtils.randomInt(5), this.y + MathUtils.randomInt(5), (byte) 11);
            GameplayScreen.effectManager.addEffect(this.x + MathUtils.randomInt(5), this.y - MathUtils.randomInt(5), (byte) 11);
        }
        if (this.type == 15) {
            // Type 15 timeline. The flag set by init explodes on the first tick, flashTick 5 and 8
            // explode again, and tick 26 reports completion and ends the update before any
            // movement.
            if (!this.bounces) {
                ++this.flashTick;
                if (this.flashTick == 26) {
                    GameplayScreen.queue.onActionDone(this, true, this.x, this.y, this.prevX, this.prevY, this.ownerIndex);
                    return;
                }
                if (this.flashTick == 5 || this.flashTick == 8) {
                    this.delayedExplode = true;
                }
            }
            if (this.delayedExplode) {
                this.delayedExplode = false;
                this.explode();
            }
        }
        if (MapSpawnManager.mapReady) {
            if (!this.landed) {
                // Tries trySpawnBlock every tick until it succeeds once; type 0 passes 1 and every
                // other type passes 0.
                if (MapSpawnManager.trySpawnBlock(this.x, this.y, (byte) ((this.type == 0) ? 1 : 0))) {
                    this.landed = true;
                }
            }
        }
        // Horizontal margin beyond the map edges: 500 pixels for type 19 and 64 for others. With
        // spawnLimit 1000, a type 0 projectile at x 1065 is out, while type 19 stays in until past
        // 1500. Only the lower edge limits y.
        final short n2 = (short) ((this.type == 19) ? 500 : 64);
        if (this.x >= -n2 && this.x <= MapSpawnManager.spawnLimit + n2 && this.y <= MapSpawnManager.spawnRange + 100) {
            // Inside the playfield, the projectile moves on one waypoint per call. On the last
            // waypoint, type 26 first sets rocketFlag with four actions when turnCounter is not 1,
            // otherwise one action, and then it explodes.
            if (this.waypoint < this.xs.length - 1) {
                ++this.waypoint;
                return;
            }
            if (this.type == 26) {
                if (ActionSequence.turnCounter != 1) {
                    this.rocketFlag = true;
                    GameplayScreen.queue.actionsLeft = 4;
                } else {
                    GameplayScreen.queue.actionsLeft = 1;
                }
            }
            this.explode();
            return;
        }
        // left the playfield
        if (GameplayScreen.specialShotActive) {
            GameplayScreen.specialShotActive = false;
        }
        // Left the playfield: both position pairs report the exit point, the type 26 and 17 modes
        // are reset, and onActionDone is told no explosion happened.
        this.prevX = this.x;
        this.prevY = this.y;
        this.resetFlags();
        GameplayScreen.queue.onActionDone(this, false, this.x, this.y, this.prevX, this.prevY, this.ownerIndex);
    }

    /**
     * Draws in order of priority: a rotated single image, then a sprite sheet frame, then a
     * frameImage or the type 15 beam. Types 31 and 36-triggered projectiles are skipped. For type
     * 49 it afterwards grows and draws the beam, which changes state, so the beam advances once
     * per render call.
     */
    public final void render(final Graphics canvas) {
        if (this.wasTriggered) {
            return;
        }
        if (this.type == 31) {
            return;
        }
        if (this.showEffect) {
            if (++this.effectFrame == 5) {
                this.effectFrame = 0;
            }
            // The overlay takes 32-by-32 cells stacked vertically in noEffectImage, selected by
            // effectFrame and centred on the projectile.
            canvas.drawRegion(noEffectImage, 0, this.effectFrame * 32, 32, 32, 0, this.x, this.y, 3);
        }
        if (this.image != null) {
            GameCanvas.drawRotated(this.image, this.rotation, canvas, this.x, this.y, true);
        } else if (this.sprite != null) {
            if (this.type == 2 || this.type == 11) {
                if (this.type == 2) {
                    this.sprite.drawSlice(canvas, this.spriteFrame, this.x, this.y, this.variant, 2);
                } else {
                    this.sprite.drawSlice(canvas, this.spriteFrame, this.x, this.y, this.variant, 4);
                }
            } else {
                this.sprite.drawFrame(this.spriteFrame, this.x, this.y, this.frame, 3, canvas);
            }
        } else {
            Image frameImage = this.frameImage;
            if (frameImage == null) {
                // Only type 15 reaches the beam drawing with no frameImage, since bounces is false
                // for no other type.
                if (!this.bounces) {
                    // vertical light beam drawn down to the impact point, narrowing over time
                    final int n = this.x - 10;
                    // flashTick picks one of four stages, each with fewer and smaller width
                    // arguments, all centred on x: 20, 16, 10, 4; then 14, 10, 4; then 8, 4; then
                    // 4. From tick 23 on nothing is issued.
                    if (this.flashTick < 15) {
                        canvas.u(16771821);
                        canvas.l(n, -500, 20, this.y + 520);
                        canvas.u(16756407);
                        canvas.l(this.x - 8, -500, 16, this.y + 520);
                        canvas.u(16737907);
                        canvas.l(this.x - 5, -500, 10, this.y + 520);
                        canvas.u(15745615);
                        canvas.l(this.x - 2, -500, 4, this.y + 520);
                    }
                    if (this.flashTick >= 15 && this.flashTick < 17) {
                        canvas.u(16771821);
                        canvas.l(this.x - 7, -500, 14, this.y + 520);
                        canvas.u(16737907);
                        canvas.l(this.x - 5, -500, 10, this.y + 520);
                        canvas.u(15745615);
                        canvas.l(this.x - 2, -500, 4, this.y + 520);
                    }
                    if (this.flashTick >= 17 && this.flashTick < 20) {
                        canvas.u(16771821);
                        canvas.l(this.x - 4, -500, 8, this.y + 520);
                        canvas.u(15745615);
                        canvas.l(this.x - 2, -500, 4, this.y + 520);
                    }
                    if (this.flashTick >= 20 && this.flashTick < 23) {
                        canvas.u(16771821);
                        canvas.l(this.x - 2, -500, 4, this.y + 520);
                    }
                }
            } else if ((this.type >= 0 && this.type <= 8) || this.type == 49) {
                if (this.type == 49) {
                    frameImage = GameCanvas.cutImageFromSlices(9, this.variant);
                    if (frameImage != null) {
                        canvas.drawImage(frameImage, this.x, this.y, 3);
                    }
                } else if (this.variant != -1) {
                    frameImage = GameCanvas.cutImageFromSlices(0, this.variant);
                    if (frameImage == null) {
                        // When no slice is returned, the stored frameImage is drawn as a square
                        // region whose side is its m() value, taken from row variant.
                        canvas.drawRegion(this.frameImage, 0, this.frameImage.m() * this.variant, this.frameImage.m(), this.frameImage.m(), 0, this.x, this.y, 3);
                    } else {
                        canvas.drawImage(frameImage, this.x, this.y, 3);
                    }
                }
            } else {
                canvas.drawImage(frameImage, this.x, this.y, 3);
            }
        }
        if (this.type == 49) {
            if (readyToDraw) {
                int n2;
                // Beam colour: the pixel colour read in init, except on level 1, which uses a
                // fixed constant.
                if (GameplayScreen.queue.level != 1) {
                    n2 = this.color;
                } else {
                    n2 = 718162;
                }
                // First segment: the tip moves by the wind each frame from xs[0], ys[0] until its
                // y is above targetY, then snaps to the target. With ys[0] 300, targetY 80 and
                // windSpeedY -20, the tip reaches y 60 on the twelfth frame and offsetY is set to
                // -220.
                if (!this.reachedTarget) {
                    this.offsetX += Bullet.windSpeedX;
                    this.offsetY += Bullet.windSpeedY;
                    GameplayScreen.actionQueue.follow(this.xs[0] + this.offsetX, this.ys[0] + this.offsetY);
                    if (this.ys[0] + this.offsetY < this.targetY) {
                        this.offsetY = this.targetY - this.ys[0];
                        this.offsetX = this.targetX - this.xs[0];
                        this.reachedTarget = true;
                    }
                }
                else {
                    // Second segment: it grows from the target until its y reaches the last
                    // waypoint's y. The projectile is then placed on the last waypoint and
                    // explodes, which reports the action.
                    this.trailX += Bullet.windSpeedX;
                    this.trailY += Bullet.windSpeedY;
                    GameplayScreen.actionQueue.follow(this.targetX + this.trailX, this.targetY - this.trailY);
                    if (this.targetY - this.trailY >= this.ys[this.ys.length - 1]) {
                        this.x = this.xs[this.xs.length - 1];
                        this.y = this.ys[this.ys.length - 1];
                        this.explode();
                    }
                }
                if (GameplayScreen.screenMode != 2) {
                    for (int i = 0; i < this.trailSize; ++i) {
                        if (i < this.trailSize / 2 + this.trailSize / 4 && i > this.trailSize / 2 - this.trailSize / 4) {
                            canvas.u(16777215);
                        }
                        else {
                            canvas.u(n2);
                        }
                        canvas.e(this.xs[0] - this.trailSize / 2 + i, this.ys[0], this.xs[0] - this.trailSize / 2 + i + this.offsetX, this.ys[0] + this.offsetY);
                    }
                    for (int j = 0; j < this.trailSize; ++j) {
                        if (j < this.trailSize / 2 + this.trailSize / 4 && j > this.trailSize / 2 - this.trailSize / 4) {
                            canvas.u(16777215);
                        }
                        else {
                            canvas.u(n2);
                        }
                        canvas.e(this.targetX - this.trailSize / 2 + j, this.targetY, this.targetX - this.trailSize / 2 + j + this.trailX, this.targetY - this.trailY);
                    }
                } else {
                    // Screen mode 2 draws each segment as one line in the beam colour, without the
                    // multi-line band.
                    canvas.u(n2);
                    canvas.e(this.xs[0], this.ys[0], this.xs[0] + this.offsetX, this.ys[0] + this.offsetY);
                    canvas.u(n2);
                    canvas.e(this.targetX, this.targetY, this.targetX + this.trailX, this.targetY - this.trailY);
                }
            }
        }
    }
}
