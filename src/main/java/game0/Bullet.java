/*
 * Models one projectile that moves along a precomputed list of points rather than by velocity:
 * each call to update moves it to the next entry of xs/ys, and draw renders it there. The
 * constructor runs configure, which uses the numeric type and the current commandQueue mode to
 * pick how the projectile is drawn (a rotated image, a tile animator or a plain sprite) and which
 * behaviour flags are on, then spawns a launch effect and plays a sound. The behaviour flags are
 * read on every update to emit particles, turn, wobble or check the map. update calls explode when
 * the path runs out or a type-specific trigger fires. explode hits the first actor under the
 * impact point, damages the map, spawns effects and reports to GameScreen.commandQueue.onHit.
 * Images are static and shared, loaded once by the static initializer; for type 49, draw also
 * advances the line animation, so update and draw must both run each frame.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance exists per live projectile; its state is advanced only by update and, for type 49,
 * by draw.
 */
public final class Bullet
{
    /**
     * Per-draw increments for the type 49 line animation; when both are nonzero, update holds a
     * type 49 bullet at its second-to-last point instead of exploding at the last one.
     */
    public static int lineStepX;
    public static int lineStepY;
    /**
     * Shared images, loaded once by the static initializer and reused by every instance; the type
     * chosen in configure decides which one a bullet draws.
     */
    private static Image bombImage  = null;
    private static Image specialBulletImage = null;
    private static Image grenadeImage = null;
    private static Image webImage = null;
    private static Image chuoiImage = null;
    private static Image gaBullImage = null;
    public static Image rocketImage = null;
    private static Image goldEggImage = null;
    private static Image eggImage = null;
    private static Image mouseBulletImage = null;
    private static Image meteorImage = null;
    private static Image bulletImage = null;
    private static Image missileImage = null;
    private static Image cavityImage = null;
    private static Image spikeImage = null;
    private static Image spike2Image = null;
    private static Image starImage = null;
    public static Image gunIconImage = null;
    private static Image bigMissileImage = null;
    private static Image laserImage = null;
    private static Image cannonImage = null;
    private static Image liquidImage = null;
    private static Image boomerangImage = null;
    private static Image noImage = null;
    private static Image acidImage = null;

    /**
     * All but two images come from the "/item/item" archive through getImage. The last two are
     * created directly inside a try block whose exception is swallowed; if the first of those
     * throws, the second is not attempted and both stay null.
     */
    static
    {
        ResourceArchive pack = new ResourceArchive("/item/item");
        bombImage = pack.getImage("bomb.png");
        specialBulletImage = pack.getImage("specialbullet.png");
        grenadeImage = pack.getImage("grenade.png");
        webImage = pack.getImage("web.png");
        chuoiImage = pack.getImage("chuoi2.png");
        gaBullImage = pack.getImage("gaBull2.png");
        rocketImage = pack.getImage("rocket2.png");
        goldEggImage = pack.getImage("trungvang.png");
        eggImage = pack.getImage("trung2.png");
        mouseBulletImage = pack.getImage("chuotBull.png");
        meteorImage = pack.getImage("thienthach.png");
        bulletImage = pack.getImage("dan.png");
        missileImage = pack.getImage("13Missile.png");
        cavityImage = pack.getImage("khoang.png");
        spikeImage = pack.getImage("daodat.png");
        spike2Image = pack.getImage("daodat2.png");
        starImage = pack.getImage("saobang.png");
        gunIconImage = pack.getImage("gunIcon.png");
        bigMissileImage = pack.getImage("bigMissile.png");
        laserImage = pack.getImage("laser.png");
        cannonImage = pack.getImage("cannon.png");
        liquidImage = pack.getImage("chatlong.png");
        boomerangImage = pack.getImage("boomerang-big.png");
        try
        {
            noImage = Image.createImage("/effect/no.png");
            acidImage = Image.createImage("/item/axit.png");
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Set when the bullet lands exactly on Actor2.windX/windY; draw then overlays the five-row
     * noImage spin animation.
     */
    private boolean hit;
    public static byte[] data       = null;
    /**
     * Row index passed to drawFrame: aimAtPlayer sets it to 0 or 2, and type 37 sets it to 0 or 3
     * from its heading.
     */
    private int         frame       = 0;
    
    /**
     * Id handed to each crater object added by explode for types 8 and 56; it starts at 200 and
     * grows by one per crater.
     */
    public static int   nextId      = 200;
    /**
     * Numeric kind that selects the graphics in configure, the per-update behaviour and the impact
     * effects in explode.
     */
    public byte         type;
    /**
     * Used by type 26: set in update when the path ends and the difficulty is not 1; explode then
     * requests a spin, and resetFlags clears it.
     */
    private boolean recalled = false;
    /**
     * Used by type 17: set when the flame timer reaches the queue's tag; explode then forwards the
     * impact point to commandQueue.onTouchDrag.
     */
    private boolean recallable = false;
    /**
     * Set for type 28 once its path is used up; tickSettled then counts 20 updates before
     * exploding.
     */
    private boolean settled = false;
    //是否旋转
    private boolean rotating = false;
    /**
     * When true, update calls aimAtPlayer every tick, so the drawn row follows the side the
     * current entity is on.
     */
    private boolean homing = false;
    /**
     * Image drawn when neither image nor animator is set; it is also the fallback source for the
     * slice-based types 0 to 8.
     */
    private Image sprite = null;
    /**
     * Tile sheet for animated bullets; types 2 and 11 draw through drawTile, and the others
     * through drawFrame.
     */
    private TiledImage animator = null;
    //效果帧
    private int         animFrame   = 0;
    /**
     * Heading of type 37 from the last move, compared with -90, 270 and 90 to pick its drawn row.
     */
    public int angle;
    /**
     * Path coordinates, one point consumed per update; configure reads index 0, so both arrays
     * need at least one element and the same length.
     */
    public short[] xs;
    public short[] ys;
    /**
     * Target point of the type 49 line: configure sets it to the path point with the smallest y,
     * and update may move it to the point where the bullet is held.
     */
    private int targetX;
    private int targetY;
    /**
     * False while the type 49 line grows outward from the first path point; true once it has
     * reached the target and the return leg is drawn.
     */
    private boolean returning;
    /**
     * Counts updates spent at the hold point by type 49; the tenth sets ready and restarts the
     * count.
     */
    private int pathSteps;
    /**
     * Waypoints for type 48, built by buildPath; update reads it for that type, so type 48 bullets
     * need the constructor that takes a path.
     */
    private Vector points;
    /**
     * End of the outgoing type 49 line, relative to (xs[0], ys[0]).
     */
    private int offsetX;
    private int offsetY;
    /**
     * End of the return type 49 line, relative to the target; tailY is subtracted from targetY
     * when used.
     */
    private int tailX;
    private int tailY;
    int x;
    int y;
    /**
     * Index of the next type 48 waypoint in points; it moves forward only when the bullet lands
     * exactly on that waypoint.
     */
    private int pointIndex;
    /**
     * Assigned only in update's out-of-area branch, right before onHit; in every other call to
     * onHit it still holds its default of 0.
     */
    private int prevX;
    private int prevY;
    /**
     * Counts the updates of a type 48 turn; the turn frame is cleared on the third.
     */
    private int frameCounter;
    /**
     * Counts updates of type 15, which never flies; it picks the explosion ticks, the final report
     * at 26 and the width stage of the beam drawn by draw.
     */
    private int fallCounter;
    /**
     * Set after type 49 has waited ten updates at its hold point; it enables the line drawing and
     * line advancing in draw.
     */
    private boolean ready;
    /**
     * Turn frame offset for type 48: 3 when Geometry.classify returns 0 or 1, and 1 otherwise.
     */
    private int aimDir;
    /**
     * Heading from GameUtil.atan2, passed to GameCanvas.rotateImage when a rotated image is drawn.
     */
    private int rotation;
    /**
     * Throttle for sendHit: a particle is emitted only on every fourth call.
     */
    private int hitTicks;
    /**
     * Index into Entities.actors of the shooter; explode moves that actor for types 5 and 36,
     * draws from it for type 45, and passes it to onHit.
     */
    private byte actorIndex;
    /**
     * When true, each update calls sendHit with particle type 0.
     */
    private boolean trailing = false;
    /**
     * Colour for the type 49 line, read in configure from pixel index 5 of the bullet's slice.
     */
    private int colorValue;
    /**
     * Set once a liquid effect has been spawned, so trySpawnEffect stops being called for this
     * bullet.
     */
    private boolean flagged;
    /**
     * When true, update scatters particle type 19 within 3 pixels of the bullet, plus one at the
     * midpoint of a long move.
     */
    private boolean highlighted = false;
    private boolean sparkling = false;
    /**
     * When true, each update calls sendHit with particle type 1.
     */
    private boolean marking = false;
    /**
     * Animate forward each update; reversing is checked only when this is false.
     */
    private boolean animating = false;
    private boolean wobbling = false;
    private boolean reversing = false;
    /**
     * Makes a type 15 bullet explode on the next update check. configure sets it, so the first
     * update explodes, and fallCounter values 5 and 8 set it again.
     */
    private boolean pendingReset = false;
    /**
     * False only for type 15; draw then paints the vertical beam instead of a sprite.
     */
    private boolean flying = true;
    private boolean smoking = false;
    /**
     * When true, a debris particle of type 8 is spawned on each game tick that is a multiple of
     * 10.
     */
    private boolean sparking = false;
    /**
     * Row of the noImage overlay, cycling 0 to 4 on each draw while hit is set.
     */
    private int spinFrame = 0;
    /**
     * Index into xs/ys of the current point; update advances it by one while it is below the last
     * index.
     */
    public int pathIndex = 0;
    /**
     * Slice index passed to GameCanvas.cutImageFromSlices. It is 0 unless given to the
     * constructor, and type 11 in mode 1 resets it to 0; draw skips slice types 0 to 8 when it is
     * -1.
     */
    private int variant;
    private Image image;
    /**
     * Number of parallel one-pixel strands that make up each leg of the type 49 beam.
     */
    private int sampleCount = 10;
    /**
     * State of wobble: orbitAngle swings by orbitStep, and clockwise flips after every three calls
     * counted by orbitTicks.
     */
    private boolean clockwise = false;
    private int orbitAngle = 0;
    private int orbitTicks = 0;
    private int orbitStep = 4;
    /**
     * Shared counter: checkCollision, tickSettled, tickBounce and the flame-type check each
     * increment it, and different types use different ones.
     */
    private int timer = 0;
    /**
     * Base tile column for type 48, raised by 4 at each waypoint reached.
     */
    private int pathOffset;
    private boolean turning = false;
    /**
     * Set for type 36 when the current entity is type 13 or 14; draw then paints nothing.
     */
    private boolean hidden = false;
    //传递进来的x-->数组x y-->数组y
    public Bullet(byte type, short[] xs, short[] ys, byte actorIndex)
    {
        // variant keeps its default of 0 with this constructor.
        this.configure(type, xs, ys, actorIndex);
    }
    
    public Bullet(byte type, short[] xs, short[] ys, byte actorIndex, int variant)
    {
        // Assigned before configure because the slice lookups in configure read variant.
        this.variant = variant;
        this.configure(type, xs, ys, actorIndex);
    }
    
    public Bullet(byte type, short[] xs, short[] ys, byte actorIndex, short[] pathX, short[] pathY)
    {
        // The waypoints are built after configure; only type 48 fills them, but every bullet built
        // here gets a non-null vector.
        this.configure(type, xs, ys, actorIndex);
        this.buildPath(pathX, pathY);
    }

    /**
     * Translates an item type into a bullet type: 1 and 2 map to themselves and the listed cases
     * map to fixed values, for example 3 to 9 and 15 to 37; any other value, including 11 to 13,
     * gives 0.
     */
    public static byte mapType(byte itemType)
    {
        switch (itemType)
        {
            case 1:
            case 2:
            {
                return itemType;
            }
            case 3:
            {
                return 9;
            }
            case 4:
            {
                return 10;
            }
            case 5:
            {
                return 11;
            }
            case 6:
            {
                return 19;
            }
            case 7:
            {
                return 21;
            }
            case 8:
            {
                return 17;
            }
            case 9:
            {
                return 49;
            }
            case 10:
            {
                return 48;
            }
            case 14:
            {
                return 33;
            }
            case 15:
            {
                return 37;
            }
            default:
            {
                return 0;
            }
        }
    }
    
    /**
     * Resets position to the first path point, then sets graphics and flags by type. Types without
     * a case keep the defaults: no image, animator or sprite, and only flying on. After the switch
     * it handles the type-specific setup, the launch effect and the launch sound.
     */
    private void configure(byte type, short[] xs, short[] ys, byte actorIndex)
    {
        this.type = type;
        this.actorIndex = actorIndex;
        this.xs = xs;
        this.ys = ys;
        this.x = xs[0];
        this.y = ys[0];
        this.image = null;
        // Only modes 0 and 1 are tested; with any other mode the mode-dependent cases leave their
        // graphics unset.
        byte mode = GameScreen.commandQueue.mode;
        System.out.println("BulletId:" + type);
        switch (type)
        {
            case 43:
            {
                this.sprite = Actor2.bombImage;
                break;
            }
            case 5:
            case 36:
            {
                // Types 5 and 36 leave a trail only when the current entity is not moving.
                this.animator = new TiledImage(specialBulletImage, 32, 32);
                if (Entities.getCurrent().moving)
                {
                    
                }
                else
                {
                    this.trailing = true;
                }
                break;
            }
            case 0:
            {
                // In mode 0 the sprite is a slice picked by variant; in mode 1 the bullet is an
                // animated 14x14 cannon sheet with a sparkle trail.
                if (mode == 0)
                {
                    this.sprite = GameCanvas.cutImageFromSlices(0, variant);
                    this.highlighted = true;
                    this.animator = null;
                }
                if (mode == 1)
                {
                    this.sparkling = true;
                    this.animator = new TiledImage(cannonImage, 14, 14);
                    this.animating = true;
                    break;
                }
                break;
            }
            case 1:
            {
                image = GameCanvas.cutImageFromSlices(1, variant);
                rotating = true; //旋转
                trailing = true;
                break;
            }
            case 9:
            {
                if (mode == 0)
                {
                    Image slice = GameCanvas.cutImageFromSlices(3, variant);
                    animator = new TiledImage(slice, 4);
                }
                if (mode == 1)
                {
                    animator = new TiledImage(chuoiImage, 4);
                }
                // Picks row 0 or 2 once at launch, from which side of the current entity the
                // bullet starts on.
                aimAtPlayer(); //瞄准主角
                animating = true;
                break;
            }
            case 2:
            {
                if (mode == 0)
                {
                    (this.animator = new TiledImage(2,16, 16)).frameCount = 2; //动画帧数俩帧
                    this.animating = true; //动画播放
                }
                if (mode == 1)
                {
                    (this.animator = new TiledImage(2, 16, 16)).frameCount = 2;
                    this.animating = true; //动画播放
                    break;
                }
                break;
            }
            case 10:
            {   
                if (mode == 0)
                {
                    this.image =  GameCanvas.cutImageFromSlices(4, variant);
                    this.rotating =  true; //旋转
                }
                if (mode == 1)
                {
                	this.image = GameCanvas.cutImageFromSlices(4, variant);
                    this.rotating = true; //旋转
                    this.sparkling = true; //闪闪发亮
                    break;
                }
                break;
            }
            case 4:
            case 16:
            {
                this.animator = new TiledImage(specialBulletImage, 32, 32);
                this.trailing = true;
                this.animating = true;
                break;
            }
            case 7:
            case 31:
            {
                this.animator = new TiledImage(grenadeImage, 8);
                // Animates forward when launched to the right of the current entity, and in
                // reverse otherwise.
                this.checkAirborne();
                this.trailing = true;
                break;
            }
            case 8:
            case 56:
            {
                this.animator = new TiledImage(webImage, 12, 12);
                this.checkAirborne();
                this.trailing = true;
                break;
            }
            case 3:
            {
                this.animator = new TiledImage(bombImage, 24, 24);
                this.animating = true; //动画播放
                this.marking = true;
                break;
            }
            case 24:          
            {
                this.animator = new TiledImage(meteorImage, 27, 28);
                this.animating = true;
                break;
            }
            case 14:
            case 40:
            {
                this.wobbling = true;
                break;
            }
            case 15:
            {
                this.pendingReset = true;
                this.flying = false;
                break;
            }
            case 34:
            case 57:
            case 13:
            {
                this.smoking = true;
                break;
            }
            case 17:
            case 18:
            {
                if (mode == 0)
                {
                	Image slice =  GameCanvas.cutImageFromSlices(8, variant);
                    this.animator = new TiledImage(slice, 8);
                }
                if (mode == 1)
                {  
                	Image slice =  GameCanvas.cutImageFromSlices(8, variant);
                    this.animator = new TiledImage(slice, 8);
                    this.sparkling = true;
                }
                this.animating = true; //动画播放
                this.homing = true;
                break;
            }
            case 19:
            {
                if (mode == 0)
                {
                    this.image =  GameCanvas.cutImageFromSlices(6, variant);
                }
                if (mode == 1)
                {
                    this.image = gaBullImage;
                    this.sparking = true;
                    this.highlighted = true;
                }
                this.rotating = true;
                break;
            }
            case 29:
            {   
                this.image = rocketImage;
                this.rotating = true;
                break;
            }
            case 20:
            {
                if (mode == 0)
                {
                    this.animator = new TiledImage(goldEggImage, 12, 11);
                }
                if (mode == 1)
                {
                    this.animator = new TiledImage(eggImage, 20, 20);
                }
                this.animating = true;
                break;
            }
            case 22:
            {
                this.animator = new TiledImage(mouseBulletImage, 25, 13);
                this.animating = true; //动画播放
                this.homing = true;
                break;
            }
            case 33:
            case 27:
            case 26:
            {
                this.image = rocketImage;
                this.rotating = true;
                this.trailing = true;
                break;
            }
            case 37:
            {
                this.animator = new TiledImage(bigMissileImage, 18, 39);
                this.animating = true;
                break;
            }
            case 51:
            case 53:
            {   
            	this.highlighted = true;
                break;
            }
            case 49:
            {
            	Image slice = GameCanvas.cutImageFromSlices(9, variant);
            	this.sprite = slice; 
                // The sparkle trail is added only when GameScreen.screenMode is 0.
                if (GameScreen.screenMode == 0)
                {
                    this.highlighted = true;
                }
                // Copies the whole slice into an ARGB array and keeps element 5, the sixth pixel
                // of the top row; the slice must therefore hold at least six pixels, for example a
                // 10-pixel-wide slice gives the pixel at (5, 0).
                int width = slice.getWidth();
                int height = slice.getHeight();
                int[] temp = new int[width * height];
                slice.getRGB(temp, 0, width, 0, 0,  width, height);
                this.colorValue = temp[5];
                break;
            }
            case 48:
            {
                this.animator = new TiledImage(null, 14, 14);
                break;
            }
            case 52:
            {
                this.animator = new TiledImage(spike2Image, 24, 24);
                this.animating = true;
                break;
            }
            case 25:
            {
                this.animator = new TiledImage(spikeImage, 16, 16);
                this.animating = true;
                break;
            }
            case 30:
            {
                this.animator = new TiledImage(cavityImage, 32, 32);
                this.animating = true;
                break;
            }
            case 11:
            {
                if (mode == 0)
                {
                    this.animator = new TiledImage(5, 20, 20);
                    (this.animator).frameCount = 4;
                    this.marking = true;
                    this.animating = true;
                }
                if (mode == 1)
                {
                    // Forcing variant to 0 makes drawTile use the first row of the bullet sheet.
                    this.variant = 0;
                    this.animator = new TiledImage(bulletImage, 18,18);
                    this.trailing = true;
                    this.animating = true;
                }
                break;
            }
            case 54:
            case 23:
            {
                this.animator = new TiledImage(starImage, 15, 15);
                this.animating = true;
                this.rotating = true;
                break;
            }
            case 28:
            {
                this.animator = new TiledImage(missileImage, 23, 23);
                // Type 28 starts still; update turns animation on only after the path ends and it
                // settles.
                this.animating = false;
                break;
            }
            case 32:
            case 41:
            {
                this.sprite = null;
                this.trailing = true;
                break;
            }
            case 47:
            {
                this.animator = new TiledImage(acidImage, 15, 15);
                this.rotating = true;
                break;
            }
            case 6:
            {
                (this.animator = new TiledImage(5, 20, 20)).frameCount = 4;
                this.animating = true;
                break;
            }
            case 12:
            {
                (this.animator = new TiledImage(5, 20, 20)).frameCount = 4;
                this.marking = true;
                this.animating = true;
                break;
            }
            case 21:
            {
                if (mode == 0)
                {
                	Image slice =  GameCanvas.cutImageFromSlices(7, variant);
                    this.animator = new TiledImage(slice, 4);
                    this.animating = true;
                }
                if (mode == 1)
                {
                    this.animator = new TiledImage(boomerangImage, 4);
                    this.animating = true;
                    this.sparkling = true;
                    break;
                }
                break;
            }
            case 44:
            {
                this.animator = new TiledImage(laserImage, 19, 19);
                this.rotating = true;
                break;
            }
            case 55:
            {
                this.animator = new TiledImage(liquidImage, 20, 20);
                this.animating = true;
                break;
            }
        }
        // Ties resolve to the earliest index, so the target is the first point with the smallest
        // y.
        if (type == 49)
        {
            int[] lowest = findLowestPoint(xs, ys);
            this.targetX = lowest[0];
            this.targetY = lowest[1];
        }
        // Each new bullet resets GameState.state to 0; types 31, 32 and 35 raise it to 2 unless
        // the current entity is type 15.
        GameState.state = 0;
        // These types explode at construction, at the first path point, before any update runs.
        if (type == 31 || type == 32 || type == 35)
        {
            explode();
            if (Entities.getCurrent().type != 15)
            {
                GameState.state = 2;
            }
        }
        // A current entity of type 13 gets its ticks and fall step reset for each shot; with type
        // 36 it also gets a jump timer taken from the last path x.
        if (Entities.getCurrent().type == 13)
        {
            Entities.getCurrent().ticks =  -5;
            Entities.getCurrent().fallStep =  5;
            if (type == 36)
            {
                Entities.getCurrent().moveDelay =  1;
                Entities.getCurrent().jumpTimer = xs[xs.length-1];
                hidden = true;
            }
        }
        if (Entities.getCurrent().type == 14 && type == 36)
        {
            Entities.getCurrent().jumpTimer = xs[xs.length-1];
            Entities.getCurrent().aiming = true;
            hidden = true;
        }
        // The launch effect depends on the mode: mode 1 creates an Effect except for types 11 and
        // 18, and other modes add particle 0 except for types 42 and 47.
        if (GameScreen.commandQueue.mode == 1)
        {
            if (type != 11 && type != 18)
            {
                new Effect(xs[0], ys[0], (byte) 0);
            }
        }
        else
        {
            if (type != 42 && type != 47)
            {
                GameScreen.particles.addEffect(xs[0], ys[0], (byte) 0);
            }
        }
        // Type 45 raises GameCanvas's sync flag and zeroes its counter.
        if (type == 45)
        {
            GameCanvas.syncPending = true;
            GameCanvas.syncCounter = 0;
        }
        // Sound 1 plays on every construction, including the ones that explode at once; explode
        // plays sound 0 only in its general branch.
        SoundManager.play(1);
    }
    
    /**
     * Moves animFrame one step, wrapping at the animator's frameCount, so animator must not be
     * null. Going forward, types 3, 4 and 20 ignore the current frame and take tickCounter / 2 %
     * 2, which toggles every two ticks (tick 5 gives 0, tick 6 gives 1), and type 55 advances only
     * on even game ticks. Going backward, type 4 uses the same tick formula, and other types step
     * down and wrap to the last frame.
     */
    private void animate(boolean reverse)
    {
        if (!reverse)
        {
            if (type != 3 && type != 4 && type != 20)
            {
                if (type != 55 || GameCanvas.gameTick % 2 == 0)
                {
                    animFrame += 1;
                }
            }  else
            {
                animFrame = GameScreen.tickCounter / 2 % 2;
            }
            if (animFrame == animator.frameCount)
            {
                animFrame = 0;
            }
        } else
        {
            if (type == 4)
            {
                animFrame = GameScreen.tickCounter / 2 % 2;
            } else
            {
                animFrame -= 1;
            }
            if (animFrame < 0)
            {
                animFrame = animator.frameCount - 1;
            }
        }
    }
    
    /**
     * Only type 48 copies the points; pathY must be at least as long as pathX, since it is indexed
     * in the same loop.
     */
    private void buildPath(short[] pathX, short[] pathY)
    {
        this.points = new Vector<>();
        if (type == 48)
        {
            for (int i = 0; i < pathX.length; ++i)
            {
                this.points.addElement(new Rect(pathX[i], pathY[i]));
            }
        }
        this.points.size();
    } 
    
    /**
     * True for types 4, 14, 16, 23 and 28 only.
     */
    public static boolean isRoundType(int type)
    {
        return type == 4 || type == 14 || type == 16 || type == 23 || type == 28;
    }
    
    // Walks the line from (x1, y1) to (x2, y2) and returns the first blocked point, or null
    public static int[] traceLine(int x1, int y1, int x2, int y2)
    {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int stepX;
        if (dx < 0)
        {
            stepX = -1;
        }
        else if (dx > 0)
        {
            stepX = 1;
        }
        else
        {
            stepX = 0;
        }
        int stepY;
        if (dy < 0)
        {
            stepY = -1;
        }
        else
        {
            if (dy <= 0)
            {
                stepY = 0;
            }
            else
            {
                stepY = 1;
            }
        }
        // The longer axis is the major one, and a tie counts as the y axis. Along it each step
        // moves one cell, and the error term adds a step on the other axis only when it overflows.
        int major = Math.abs(dx);
        int minor = Math.abs(dy);
        int incrX = 0;
        int incrY = 0;
        if (major <= minor)
        {
            major = Math.abs(dy);
            minor = Math.abs(dx);
            if (dy >= 0)
            {
                if (dy > 0)
                {
                    incrY = 1;
                }
            } else
            {
                incrY =  -1;
            }
        } else
        {
            incrX = stepX;
        }
        // Starting the error at half the major length centres the diagonal steps. For (0,0) to
        // (4,2), the cells checked are (0,0), (1,1), (2,1), (3,2) and (4,2).
        int accum = major >> 1;
        // Runs major + 1 times, so a zero-length line still checks its start point once.
        for (int i = 0; i <= major; ++i)
        {
            if (MapObjectManager.isBlocked(x1, y1)) //判断是否封锁了
            {
                return new int[] { x1, y1 };
            }
            accum += minor;
            if (accum >= major)
            {
                accum -= major;
                x1 += stepX;
                y1 += stepY;
            } else
            {
                x1 += incrX;
                y1 += incrY;
            }
        }
        return null;
    }

    
    private void aimAtPlayer()
    {
        // Row 0 when the bullet is to the right of the current entity, and row 2 otherwise,
        // including when they are level.
        this.frame = x > Entities.getCurrent().posX ? 0 : 2;
    }
    
    private void sendHit(byte p)
    {
        // Calls 1 to 3 do nothing; the fourth emits the particle and restarts the count, so one
        // particle appears every four updates.
        if (++this.hitTicks > 3)
        {
            GameScreen.particles.addEffect(x, this.y, p);
            this.hitTicks = 0;
        }
    }
    /**
     * True for types 17 and 19; update runs the difficulty-dependent timer for these types.
     */
    public static boolean isFlameType(int type)
    {
        return type == 17 || type == 19;
    }
    
    /**
     * First finds the smallest y, then returns the first point that has it. For ys {50, 20, 20}
     * the result is (xs[1], 20). An empty ys throws at ys[0] rather than reaching the null return.
     */
    private static int[] findLowestPoint(short[] xs, short[] ys)
    {
        short minY = ys[0];
        for (int i = 1; i < ys.length; i++)
        {
            short y = ys[i];
            if (y < minY)
            {
                minY = y;
            }
        }

        for (int i = 0; i < ys.length; i++)
        {
            short y = ys[i];
            if (y == minY)
            {
                return new int[] { xs[i], y };
            }
        }
        return null;
    }
    
    private void checkAirborne()
    {
        if (x > Entities.getCurrent().posX)
        {
            this.animating = true;
        }
        else
        {
            this.reversing = true;
        }
    }
    
    private void wobble(int side)
    {
        // The first call moves the offset by 4 and later calls by 2, and the direction flips every
        // three calls. Starting from 0, the offset runs -4, -6, -8, -6, -4, -2, -4, and so on,
        // swinging between -8 and -2.
        this.orbitAngle = this.clockwise ? (this.orbitAngle + this.orbitStep): (this.orbitAngle - this.orbitStep);
        this.orbitStep = 2;
        // Places two particles mirrored about the bullet along EffectManager.angle; the shift by
        // 10 divides the product by 1024.
        int leftX = x + (GameUtil.cos(EffectManager.angle) * this.orbitAngle >> 10);
        int leftY = this.y - (GameUtil.sin(EffectManager.angle) * this.orbitAngle >> 10);
        int rightX = x - (GameUtil.cos(EffectManager.angle) * this.orbitAngle >> 10);
        int rightY = this.y + (GameUtil.sin(EffectManager.angle) * this.orbitAngle >> 10);
        // Side 0 uses particle 7 for both points, and side 1 uses 13 for both.
        GameScreen.particles.addEffect(leftX, leftY, (byte)(side != 0 ? 13: 7));
        GameScreen.particles.addEffect(rightX, rightY, (byte)(side == 0 ? 7: 13));
        if (side == 1)
        {
            // The shift by 9 halves the divisor, so this second pair sits twice as far from the
            // bullet and always uses particle 7.
            int innerLeftX = x + (GameUtil.cos(EffectManager.angle) * this.orbitAngle >> 9);
            int innerLeftY = this.y - (GameUtil.sin(EffectManager.angle) * this.orbitAngle >> 9);
            int innerRightX = x - (GameUtil.cos(EffectManager.angle) * this.orbitAngle >> 9);
            int innerRightY = this.y + (GameUtil.sin(EffectManager.angle) * this.orbitAngle >> 9);
            GameScreen.particles.addEffect(innerLeftX, innerLeftY, (byte)7);
            GameScreen.particles.addEffect(innerRightX, innerRightY, (byte)7);
        }
        if (++this.orbitTicks == 3)
        {
            this.orbitTicks = 0;
            this.clockwise  = !this.clockwise ;
        }
    }
    
    private void checkCollision()
    {
        // Incremented here but not read in this method.
        ++this.timer;
        // Type 25 damages the map at each point of its path where the map is blocked, not only at
        // the end.
        if (MapObjectManager.isBlocked(this.x, this.y))
        {
            GameScreen.particles.addSpecialEffect(this.x, this.y, GameUtil.randomInt(4), GameUtil.randomRange(-8, -5), (byte)2);
            MapObjectManager.applyAttack(this.x, this.y, this.type);
        }
        // Returns while x is within [0, mapWidth] and y is within [100, mapHeight]; outside that
        // box the bullet explodes.
        if (this.x >= 0 && this.x <= MapObjectManager.mapWidth && this.y <= MapObjectManager.mapHeight && this.y >= 100)
        {
            return;
        }
        this.explode();
    }
    
    private void tickSettled()
    {
        // Once settled, the bullet explodes on the twentieth update and the timer restarts.
        if (this.settled && ++this.timer == 20)
        {
            this.timer = 0;
            this.explode();
        }
    }
    
    private void tickBounce()
    {
        // The shift lasts only for the rest of this update and the next draw, because update
        // reloads y from the path at its start.
        this.y +=2;
        if (MapObjectManager.isBlocked(this.x, this.y))
        {
            // The attack lands 5 pixels above the probed point, and two debris particles fly out
            // to either side.
            MapObjectManager.applyAttack(this.x, this.y - 5, this.type);
            GameScreen.particles.addSpecialEffect(this.x, this.y, GameUtil.randomInt(5), GameUtil.randomInt(5), (byte)2);
            GameScreen.particles.addSpecialEffect(this.x, this.y, -GameUtil.randomInt(5), GameUtil.randomInt(5), (byte)2);
        }
        if (++this.timer == 0)
        {
            this.explode();
        }
    }
    
    private void resetFlags()
    {
        // Types 26 and 17 clear their recall flag and set commandQueue.state to 1; other types are
        // left alone.
        switch (this.type)
        {
            case 26:
            {
                this.recalled = false;
                GameScreen.commandQueue.state = 1;
                break;
            }
        }
        if (this.type == 17)
        {
            this.recallable = false;
            GameScreen.commandQueue.state = 1;
        }
    }
    private void explode()//爆炸效果
    {     
    	// Types 6, 5, 22 and 30 skip the actor check. For the others, the first non-null actor
    	// whose 34x34 box, starting 17 left of and 29 above its position, contains the impact
    	// point is put into its hit state, and the scan stops there.
    	switch (this.type)
    	{
        	case 6:
		    case 5:
		    case 22:
		    case 30:
		        break;
	        default:
	        {
	            int hitSide = 0;
	            for (int i = 0; i < Entities.actors.length; ++i)
	            {
	                Actor2 actor = Entities.actors[i];
	                if (actor != null && GameUtil.containsPoint(this.x, this.y, actor.posX - 17, actor.posY - 29, 34, 34))
	                {
	                    // Actors on side 0 get hit state 0, and actors on any other side get 2.
	                    hitSide = ((Entities.actors[i].side == 0) ? 0 : 2);
	                    Entities.actors[i].enterHitState(hitSide);
	                    break;
	                }
	            }
	            break;
	        }
    	}
        if (this.type == 34)
        {
            new Effect(this.x, this.y, (byte)1);
        }
        else if (this.type == 4)
        {
        	EffectManager.startPanel(this.x,this.y);
        }
        else if (this.type == 14)
        {
        	EffectManager.startFlash(this.x,this.y);
        }
        else if (this.type == 13)
        {
        	EffectManager.addWave(this.x);
        }
        else if(this.type == 23)
        {
        	EffectManager.requestBurst();
        }
        else if (this.type == 16)
        {
            new Effect(this.x, this.y, (byte)0);
            GameScreen.commandQueue.startAt(this.x, this.y);
        }
        else if (this.type == 17)
        {
            if (recallable)
            {
                GameScreen.commandQueue.onTouchDrag(this.x, this.y);
            }
            new Effect(this.x, this.y, (byte)0);
            MapObjectManager.applyAttack(this.x, this.y, this.type);
        }
        else if (this.type == 26)
        {
            if (this.recalled)
            {
                EffectManager.requestSpin();
            }
            new Effect(this.x, this.y, (byte)0);
            MapObjectManager.applyAttack(this.x, this.y, this.type);
        }
        else if (this.type == 28)
        {
            EffectManager.requestBlast();
	           new Effect(this.x, this.y, (byte)0);
        }
        else if (this.type == 30)
        {
            new Effect(this.x, this.y, (byte)1);
        }
        else if (this.type == 5 || this.type == 36)
        {
            // Types 5 and 36 move the shooter onto the impact point, stop it and release its aim
            // lock.
            Entities.setPosition(this.actorIndex, (short) this.x, (short) this.y);
            Actor2 actor = Entities.actors[this.actorIndex];
            if (!actor.stopped)
            {
                actor.stopped = true;
            }
            actor.aimLocked = false;
            // When the current entity is not moving, only an effect is shown; otherwise entity
            // types 13 and 14 have their movement state reset.
            if (Entities.getCurrent().moving == false)
            {
                new Effect(this.x, this.y, (byte)1);
            }
            else
            {
                if (Entities.getCurrent().type == 13)
                {
                    Entities.getCurrent().moveDelay = 0;
                    Entities.getCurrent().fallStep = 8;
                    GameScreen.particles.addSpecialEffect(this.x, this.y, GameUtil.randomInt(4), GameUtil.randomRange(-8, -5), (byte)3);
                    GameScreen.particles.addSpecialEffect(this.x, this.y, GameUtil.randomInt(3), GameUtil.randomRange(-8, -4), (byte)3);
                    GameScreen.particles.addSpecialEffect(this.x, this.y, GameUtil.randomInt(2), GameUtil.randomRange(-8, -4), (byte)3);
                }
                if (Entities.getCurrent().type == 14)
                {
                    Entities.getCurrent().specialShot = false;
                    Entities.getCurrent().aiming = false;
                }
            }
        }
        else if (this.type == 8 || this.type == 56)
        {
            // The crater is placed 21 left of and 20 above the impact point.
            MapObjectManager.addObject(new CraterEffect(nextId++, this.x - 21, this.y - 20, CraterEffect.maskImage, true));
            new Effect(this.x, this.y, (byte)1);
        }
        else if(this.type == 57)
        {
        	new Effect(this.x, this.y, (byte)1);
        }
        else if (this.type == 53)
        {

        }
        else if (this.type == 47)
        {
            new Effect(this.x, this.y, (byte)10);
            MapObjectManager.applyAttack(this.x, this.y, this.type);
        }
        else{
            // General branch for every type not handled above: damage the map, throw debris, then
            // add type-specific effects.
            MapObjectManager.applyAttack(this.x, this.y, this.type);
            int[] debrisBounds = { 2, 3 };
            int rangeIndex = 0;
            // Types 0, 7, 3, 31 and 32 use the smaller debris bound of 2; types 31 and 32 also
            // hide the current entity.
            if (this.type != 0 && this.type != 7 && this.type != 3 && this.type != 31 && this.type != 32)
            {
                rangeIndex = 1;
            }
            else
            {
                if (this.type == 31 || this.type == 32)
                {
                    Entities.getCurrent().visible = false;
                }
                rangeIndex = 0;
            }
            if (this.type == 31)
            {
                new Effect(this.x - 30, this.y + 5, (byte)0);
                new Effect(this.x, this.y, (byte)0);
                new Effect(this.x + 30, this.y + 5, (byte)0);
                GameScreen.particles.addEffect(this.x - 30, this.y + 5, (byte)4);
                GameScreen.particles.addEffect(this.x, this.y, (byte)4);
                GameScreen.particles.addEffect(this.x + 30, this.y + 5, (byte)4);
                GameScreen.particles.addSpecialEffect(this.x, this.y, GameUtil.randomInt(4), GameUtil.randomRange(-8, -5), (byte)3);
                GameScreen.particles.addSpecialEffect(this.x, this.y, GameUtil.randomInt(3), GameUtil.randomRange(-8, -4), (byte)3);
                GameScreen.particles.addSpecialEffect(this.x, this.y, GameUtil.randomInt(2), GameUtil.randomRange(-8, -4), (byte)3);
            }
            for (int i = 0; i < 2; ++i)
            {
                // debrisBounds supplies the bound passed to randomInt. The debris is type 2 when the draw
                // is positive and type 3 otherwise. Type 19 always uses 8.
                byte debrisType = (byte)((GameUtil.randomInt(debrisBounds[rangeIndex]) > 0) ? 2 : 3);
                if (this.type == 19)
                {
                    debrisType = 8;
                }
                // Each loop pass throws one piece to the right and one to the left, both upward
                // with speed 8 to 10, so four pieces in all.
                GameScreen.particles.addSpecialEffect(this.x, this.y, Math.abs(GameUtil.randomInt(4)), -GameUtil.randomRange(8, 10), debrisType);
                GameScreen.particles.addSpecialEffect(this.x, this.y, -Math.abs(GameUtil.randomInt(4)), -GameUtil.randomRange(8, 10), debrisType);
            }
            if (this.type == 3)
            {
                new Effect(this.x - 30, this.y + 5, (byte)0);
                new Effect(this.x, this.y, (byte)0);
                new Effect(this.x + 30, this.y + 5, (byte)0);
                GameScreen.particles.addEffect(this.x - 30, this.y + 5, (byte)4);
                GameScreen.particles.addEffect(this.x, this.y, (byte)4);
                GameScreen.particles.addEffect(this.x + 30, this.y + 5, (byte)4);
            }
            else if (this.type == 15)
            {
                new Effect(this.x, this.y + 20, (byte)0);
                GameScreen.particles.addEffect(this.x, this.y, (byte)4);
            }
            else if (this.type == 13)
            {
            }
            else if (this.type == 19)
            {
                GameScreen.particles.addSpecialEffect(this.x, this.y, GameUtil.randomInt(4), GameUtil.randomRange(-8, -5), (byte)10);
            }
            else if (this.type == 22)
            {
                new Effect(this.x - 30, this.y + 5, (byte)0);
                new Effect(this.x, this.y, (byte)0);
                new Effect(this.x + 30, this.y + 5, (byte)0);
                GameScreen.particles.addSpecialEffect(this.x, this.y, GameUtil.randomInt(4), GameUtil.randomRange(-8, -5), (byte)9);
            }
            else if (this.type == 35)
            {
                if (Entities.getCurrent().type != 15)
                {
                    new Effect(this.x - 15, this.y + 15, (byte)0);
                    new Effect(this.x + 15, this.y + 15, (byte)0);
                }
            }
            else if (this.type == 37)
            {
                // These branches only record an impact point in GameScreen's static fields and
                // raise a flag; the drawing is done elsewhere.
                GameScreen.circleEffectActive = true;
                GameScreen.circleCenterX = this.x;
                GameScreen.circleCenterY = this.y;
            }
            else if (this.type == 40)
            {
                GameScreen.flashActive = true;
                GameScreen.flashX = this.x;
                GameScreen.flashY = this.y;
            }
            else if (this.type == 54)
            {
            	GameScreen.smokeActive = true;
                GameScreen.smokeX = this.x;
                GameScreen.smokeY = this.y;
                new Effect(this.x, this.y, (byte)14);
            }
            else if (this.type == 50)
            {
                GameScreen.explosionActive = true;
                GameScreen.explosionX = this.x;
                GameScreen.explosionY = this.y;
                // Type 50 also raises GameState.state to 2.
                GameState.state = 2;
            }
            else if (this.type == 55)
            {
                GameScreen.sparkActive = true;
                GameScreen.sparkX = this.x;
                GameScreen.sparkY = this.y;
                new Effect(this.x, this.y, (byte)15);
            }
            else if(this.type == 55)
            {
            	new Effect(this.x, this.y, (byte)15);
            }
            else if(this.type == 54)
            {
            	new Effect(this.x, this.y, (byte)14);
            }
            else if (this.type == 42)
            {
            	 // Adds a rect from each type 16 actor whose mode is not 5 to the impact point,
            	 // then turns on EffectManager's flashing.
            	 for (int i = 0; i < Entities.actors.length; ++i)
                 {
	                   Actor2  actor = Entities.actors[i];
	                   if (actor!= null && actor.type == 16)
	                   {
	                       if (actor.mode!= 5)
	                       {
	                           EffectManager.flashRects.addElement(new Rect( actor.posX, actor.posY, this.x, this.y));
	                       }
	                   }
                }
            	 EffectManager.flashing = true;
            }
            else if (this.type == 45)
            {
                // Draws an effect from the shooter's position to the impact point before raising
                // the flash.
                GameScreen.particles.addEffectAt(Entities.actors[this.actorIndex].posX, Entities.actors[this.actorIndex].posY, this.x, this.y, 0);
                GameScreen.flashActive = true;
                GameScreen.flashX = this.x;
                GameScreen.flashY = this.y;
            }
            else if (this.type == 43)
            {
                new Effect(this.x, this.y, (byte)7);
            }
            else if (this.type == 44)
            {
            	new Effect(this.x, this.y, (byte)9);
            }
            else if (this.type == 48)
            {
            	new Effect(this.x, this.y, (byte)7);
            }
            else if (this.type == 51)
            {
            	new Effect(this.x, this.y, (byte)12);
            }
            else if (this.type == 53)
            {
            }
            else if (GameScreen.commandQueue.mode == 0)
            {
                if (this.type == 49)
                {
                	new Effect(this.x, this.y, (byte)9);
                }
                else
                {
                	new Effect(this.x, this.y, (byte)0);
                    GameScreen.particles.addEffect(this.x, this.y, (byte)4);
                }
            }
            else
            {
                // In any other mode the effect depends on the type, and GameState.state is then
                // set to 2.
                if (this.type == 0)
                {
                    new Effect(this.x, this.y, (byte)0);
                    new Effect(this.x - 35, this.y, (byte)0);
                    new Effect(this.x + 35, this.y, (byte)0);
                }else if (this.type == 10)
                {
                	new Effect(this.x, this.y, (byte)7);
                }
                else if (this.type == 49)
                {
                    // Type 49 adds three flash rects, each from a random x across the visible
                    // screen at y 0 down to the impact point.
                    for (int k = 0; k < 3; ++k)
                    {
                        EffectManager.flashRects.addElement(new Rect( GameUtil.randomRange(GameState.cameraX, GameCanvas.screenWidth + GameState.cameraX), 0, this.x, this.y));
                    }
                    EffectManager.flashing = true;
                    new Effect(this.x, this.y, (byte)0);
                }
                else if (this.type != 20 && this.type != 9)
                {
                    new Effect(this.x, this.y, (byte)0);
                    GameScreen.particles.addEffect(this.x, this.y, (byte)4);
                }
                else
                {
                    new Effect(this.x, this.y, (byte)7);
                }
                GameState.state = 2;
            }
            SoundManager.play(0);
        }
    	
        // Every type except 15 reports its impact here; type 15 reports from update once its
        // fallCounter reaches 26.
        if (this.type != 15)
        {
            GameScreen.commandQueue.onHit(this, true, this.x, this.y, this.prevX, this.prevY, this.actorIndex);
        }
        // If an actor asked for re-sorting, the actor list is sorted once here and the request is
        // cleared.
        if (Actor2.sortPending)
        {
            Entities.sortActors();
            Actor2.sortPending = false;
        }
    }    
    public final void update()//不停的更新状态
    {
        // The previous position is kept for the heading, the midpoint particles and the type 48
        // turn test.
        int oldX = this.x;
        int oldY = this.y;
        // The position is reloaded from the path first, so any change made during the previous
        // update, such as tickBounce's y shift, is dropped.
        this.x = this.xs[this.pathIndex];
        this.y = this.ys[this.pathIndex];
        // With both line steps set, type 49 parks at the second-to-last point and returns early on
        // each update there, so pathIndex stops advancing. After ten such updates ready turns on,
        // and the explosion then comes from draw. Without the steps, it explodes on reaching the
        // last point.
        if (this.type == 49)
        {
            if (lineStepX != 0 && lineStepY != 0)
            {
                if (this.pathIndex == this.xs.length - 2)
                {
                    this.targetX = this.x;
                    this.targetY = this.y;
                    if (this.x < 0 || this.x > MapObjectManager.mapWidth)
                    {
                        this.explode();
                    }
                    if (++this.pathSteps == 10)
                    {
                        this.pathSteps = 0;
                        this.ready = true;
                    }
                    return;
                }
            }
            else if (this.pathIndex == this.xs.length - 1)
            {
                this.explode();
                return;
            }
        }
        if (GameScreen.screenMode != 2 && this.highlighted)
        {
            GameScreen.particles.addEffect(this.x + GameUtil.randomRange(-3, 3), this.y + GameUtil.randomRange(-3, 3), (byte)19);
        }
        // pathIndex is kept at 1 or more so that index - 1 is valid; while the current entity
        // moves, it is placed one point behind the bullet.
        if (this.type == 36)
        {
            if (this.pathIndex <= 0)
            {
                this.pathIndex = 1;
            }
            if (Entities.getCurrent().moving)
            {
                Entities.getCurrent().posX = this.xs[this.pathIndex - 1];
                Entities.getCurrent().posY = this.ys[this.pathIndex - 1];
            }
        }
        // Reached only when pathIndex is already past the last point; the index is clamped back,
        // and type 28 settles instead of exploding.
        if (this.pathIndex > this.xs.length - 1)
        {
            this.pathIndex = this.xs.length - 1;
            if (this.type == 27)
            {
                new Effect(this.x, this.y, (byte)0);
            }
            this.resetFlags();
            this.x = this.xs[this.pathIndex];
            this.y = this.ys[this.pathIndex];
            if (this.type != 28)
            {
                this.explode();
            }
            if (this.type == 28)
            {
                this.settled = true;
                this.animating = true;
            }
        }
        if (this.trailing)
        {
            this.sendHit((byte)0);
        }
        if (this.marking)
        {
            this.sendHit((byte)1);
        }
        if (this.sparkling)
        {
            GameScreen.particles.addEffect(this.x + GameUtil.randomRange(-7, 7), this.y + GameUtil.randomRange(-7, 7), (byte)21);
        }
        // Only an exact match with the wind point counts; hit stays set from then on.
        if (this.x == Actor2.windX&& this.y == Actor2.windY)
        {
            new Effect(this.x, this.y, (byte)0);
            this.hit = true;
        }
        // A turn starts only when the bullet lands exactly on the next waypoint. With pathOffset 0
        // and aimDir 3, the offset becomes 4, frame 7 shows for two updates, and the third update
        // returns it to frame 4.
        if (this.type == 48 && this.pointIndex < this.points.size())
        {
            Rect waypoint = (Rect) this.points.elementAt(this.pointIndex);
            int waypointX = waypoint.x;
            int waypointY = waypoint.y;
            int sign = Geometry.classify(oldX, oldY, this.x, this.y);
            int newAimDir = 1;
            if (sign == 0 || sign == 1)
            {
                newAimDir = 3;
            }
            if (this.x == waypointX && this.y == waypointY)
            {
                this.aimDir = newAimDir;
                this.turning = true;
                ++this.pointIndex;
                this.pathOffset += 4;
            }
        }
        if (this.turning)
        {
            this.animFrame = this.aimDir + this.pathOffset;
            if (++this.frameCounter == 3) { //动画帧
                this.frameCounter = 0;
                this.turning = false;
                this.animFrame = this.pathOffset;
            }
        }
        // A move of 10 or more pixels on either axis gets an extra particle at the midpoint, so
        // the trail has no visible gap.
        if (this.highlighted && (Math.abs(x - oldX) >= 10 || Math.abs(this.y - oldY) >= 10))
        {
            GameScreen.particles.addEffect((x + oldX) / 2 + GameUtil.randomRange(-3, 3), (this.y + oldY) / 2 + GameUtil.randomRange(-3, 3), (byte)19);
        }
        if (this.sparking && GameCanvas.gameTick % 10 ==0)
        {
            GameScreen.particles.addSpecialEffect(this.x, this.y, GameUtil.randomInt(4), GameUtil.randomRange(-8, -5), (byte)8);
        }
        if (this.sparkling)
        {
            int jitterX = GameUtil.randomRange(-7, 7);
            int jitterY = GameUtil.randomRange(-7, 7);
            if (Math.abs(this.x - oldX) >= 10 || Math.abs(this.y - oldY) >= 10)
            {
                GameScreen.particles.addEffect((this.x + oldX) / 2 + jitterX, (this.y + oldY) / 2 + jitterY, (byte)21);
            }
        }
        // The timer is compared with ==, so the level-dependent action fires exactly once, on the
        // update where it equals the queue limit. It only fires when GameScreen.commandQueue.difficulty is above
        // 1.
        if (isFlameType(this.type))
        {
            ++this.timer;
            if (GameScreen.commandQueue.difficulty > 1)
            {
                // Type 17 at the tag tick becomes recallable, adds 3 to the queue state and
                // explodes at once; type 19 only asks EffectManager to finish at its position.
                if (this.timer == GameScreen.commandQueue.tag && this.type == 17)
                {
                    this.recallable = true;
                    GameScreen.commandQueue.state +=  3;
                    this.explode();
                }
                if (this.timer == GameScreen.commandQueue.tag && this.type == 19)
                {
                	EffectManager.requestFinish(this.x, this.y);
                }
            }
        }
        if (this.wobbling)
        {
            // Type 14 wobbles with one pair of particles, and type 40 with two pairs.
            if (this.type == 14)
            {
                this.wobble(0);
            }
            if (this.type == 40)
            {
                this.wobble(1);
            }
        }
        if (this.type == 25)
        {
            this.checkCollision();
        }
        // Type 52 damages the map at each blocked point it crosses without stopping.
        if (this.type == 52 && MapObjectManager.isBlocked(this.x, this.y))
        {
            GameScreen.particles.addSpecialEffect(this.x, this.y, GameUtil.randomInt(4), GameUtil.randomRange(-8, -5), (byte)2);
            new Effect(this.x, this.y, (byte)0);
            MapObjectManager.applyAttack(this.x, this.y, this.type);
        }
        if (this.type == 28)
        {
            this.tickSettled();
        }
        if (this.type == 30)
        {
            this.tickBounce();
        }
        if (this.smoking)
        {
            GameScreen.particles.addEffect(this.x, this.y, (byte)1);
        }
        if (this.rotating)
        {
            // animFrame is the heading times 2 divided by 45: a heading of 90 gives frame 4, and 0
            // gives frame 0.
            int heading = GameUtil.atan2(this.x - oldX, this.y - oldY);
            this.animFrame = (heading << 1) / 45;
            this.rotation = heading;
            // Type 44 folds frames above 7 back down, so frame 10 becomes 5.
            if (this.type == 44 && this.animFrame > 7)
            {
                this.animFrame = 15 - this.animFrame;     
            }
        }
        if (this.homing)
        {
            this.aimAtPlayer();
        }
        if (this.animating)
        {
            // Type 37 picks row 0 and emits exhaust below it when heading -90 or 270, and row 3
            // with exhaust above when heading 90; other headings keep the current row.
            if (this.type == 37)
            {
               this.angle = GameUtil.atan2(this.x - oldX, this.y - oldY);
        	   if (this.angle == -90 || this.angle== 270)
        	   {
        	          this.frame = 0;
        	          if (GameCanvas.gameTick % 2 == 0)
        	          {
        	              GameScreen.particles.addEffect(this.x, this.y + 15, (byte) 15);
        	          }
        	    }
        	   if (this.angle == 90)
        	   {
        	          this.frame= 3;
        	          if (GameCanvas.gameTick % 2 == 0)
        	          {
        	              GameScreen.particles.addEffect(this.x, this.y - 15, (byte) 15);
        	          }
        	   }
            }
            this.animate(false);
        }
        else if (this.reversing)
        {
            this.animate(true);
        }
        if(this.type == 4)
        {
        	// Set only in screenMode 0; it is cleared when the bullet leaves the allowed area.
        	if(GameScreen.screenMode == 0)
        	{
        		GameScreen.bulletTracking = true;
        	}
        }
        if (this.type == 23||this.type == 54)
        {
        	GameScreen.particles.addEffect(this.x - GameUtil.randomInt(5), this.y - GameUtil.randomInt(5), (byte) 11);
        	
        	GameScreen.particles.addEffect(this.x + GameUtil.randomInt(5), this.y + GameUtil.randomInt(5), (byte) 11);
        	
        	GameScreen.particles.addEffect(this.x + GameUtil.randomInt(5), this.y - GameUtil.randomInt(5), (byte) 11);
        }
        // fallCounter counts every update because type 15 never flies. The pending flag set in
        // configure explodes on update 1, fallCounter values 5 and 8 explode again, and update 26
        // reports to onHit and returns before the bounds check.
        if (this.type == 15)
        {
            if (!this.flying && ++this.fallCounter == 26)
            {
                GameScreen.commandQueue.onHit(this, true, this.x, this.y, this.prevX, this.prevY, this.actorIndex);
                return;
            }else if( this.fallCounter == 5|| this.fallCounter == 8)
            {
            	 this.pendingReset = true;
            }
            if (this.pendingReset)
            {
                this.pendingReset = false;
                this.explode();
            }
        }
        // Tried on each update until trySpawnEffect succeeds once; type 0 asks for side 1 and the
        // others for side 0.
        if (MapObjectManager.hasLiquid && !this.flagged)
        {
            byte effectSide = (byte)((this.type == 0) ? 1 : 0);
            if (MapObjectManager.trySpawnEffect(this.x, this.y, effectSide))
            {
                this.flagged = true;
            }
        }
        // Horizontal margin outside the map: with mapWidth 1000, x may range from -64 to 1064, or
        // from -500 to 1500 for type 19. Only a lower limit applies to y, at mapHeight + 100.
        short range = (short)((this.type == 19) ? 500 : 64);
        if (this.x >= -range && this.x <= MapObjectManager.mapWidth + range && this.y <= MapObjectManager.mapHeight + 100)
        {
            // Inside the area the bullet moves to the next point; on the last point, type 26 sets
            // the queue state by difficulty and the bullet explodes.
            if (this.pathIndex < this.xs.length - 1)
            {
                ++this.pathIndex;
            }
            else
            {
                if (this.type == 26)
                {
                    if (GameScreen.commandQueue.difficulty != 1)
                    {
                        this.recalled = true;
                        GameScreen.commandQueue.state = 4;
                    }
                    else
                    {
                        GameScreen.commandQueue.state = 1;
                    }
                }
                this.explode();
            }
        }
        else
        {
        	// Outside the area the bullet does not explode: tracking is cleared and the queue is
        	// told of a miss, with the leaving point as prevX/prevY.
        	if(GameScreen.bulletTracking)
        	{
        		GameScreen.bulletTracking = false;
        	}
            this.prevX = this.x;
            this.prevY = this.y;
            this.resetFlags();
            GameScreen.commandQueue.onHit(this, false, this.x, this.y, this.prevX, this.prevY, this.actorIndex);
        }
    }
    
    /**
     * Draws by priority: nothing when hidden or type 31, then the hit overlay, then a rotated
     * image, the animator, the type 15 beam, a slice or the sprite. A type 49 bullet that is ready
     * also draws and advances its line.
     */
    public final void draw(Graphics g)
    {
        if (this.hidden){
        	return;
        }
        if(this.type == 31)
        {
        	return;
        }
        if (this.hit)
        {
            ++this.spinFrame;
            if (this.spinFrame == 5)
            {
                this.spinFrame = 0;
            }
            // Each noImage row is 32 pixels high; anchor 3 is HCENTER | VCENTER, so the frame is
            // centred on the bullet.
            g.drawRegion(noImage,0, 32 * this.spinFrame, 32, 32, 0, this.x, this.y, 3);
        }
        if (this.image != null)
        {
            GameCanvas.rotateImage(this.image, rotation,g,this.x, this.y, true);
        }
        else if (this.animator != null)
        {
            // The last drawTile argument is 2 for type 2 and 4 for type 11, matching the frame
            // counts set in configure.
            if (this.type == 2 || this.type == 11)
            {
                if (this.type == 2)
                {
                     this.animator.drawTile(g,this.animFrame, this.x, this.y,this.variant , 2);
                }
                else
                {
                     this.animator.drawTile(g,this.animFrame, this.x, this.y,this.variant , 4);
                }
            }
            else
            {
                this.animator.drawFrame(this.animFrame, this.x, this.y, this.frame, 3, g);
            }
        }
        else if (this.sprite == null)
        {
            if (!this.flying)
            {
                int beamX = this.x;
               
                // Each stage is a set of nested rects from y -500 down to 20 below the bullet, and
                // fewer and narrower layers appear as fallCounter grows. Before 15 the widths are
                // 20, 16, 10 and 4. From 15 to 16 they are 14, 10 and 4, from 17 to 19 they are 8
                // and 4, from 20 to 22 only 4, and from 23 on nothing.
                if (this.fallCounter  < 15)
                {
                	g.setColor( 16771821);
                	g.fillRect( beamX - 10,  -500, 20,  this.y + 520);
                	g.setColor( 16756407);
                	g.fillRect( beamX - 8,  -500, 16,  this.y + 520);
                	g.setColor( 16737907);
                	g.fillRect( beamX - 5,  -500, 10,  this.y + 520);
                	g.setColor( 15745615);
                	g.fillRect( beamX - 2,  -500, 4,  this.y + 520);
                }
                if (this.fallCounter >= 15 && this.fallCounter < 17)
                {
                	g.setColor( 16771821);
                	g.fillRect( beamX - 7,  -500, 14,  this.y + 520);
                	g.setColor( 16737907);
                	g.fillRect( beamX - 5,  -500, 10,  this.y + 520);
                	g.setColor( 15745615);
                	g.fillRect( beamX - 2,  -500, 4,  this.y + 520);
                }
                if (this.fallCounter >= 17 && this.fallCounter < 20)
                {
                	g.setColor( 16771821);
                	g.fillRect( beamX - 4,  -500, 8,  this.y + 520);
                	g.setColor( 15745615);
                	g.fillRect( beamX - 2,  -500, 4,  this.y + 520);
                }
                if (this.fallCounter >= 20 && this.fallCounter < 23)
                {
                	g.setColor( 16771821);
                	g.fillRect( beamX - 2,  -500, 4,  this.y + 520);
                }
            }
        }
        else if (this.type >= 0 && this.type <= 8 || this.type == 49)
        {
            if (this.type == 49) 
            {
            	// Type 49 fetches its slice on every draw and draws it centred, if one exists.
            	Image slice = GameCanvas.cutImageFromSlices(9, variant);
            	if(slice !=null)
            	{
                    g.drawImage(slice, this.x, this.y, 3);
            	}
            } 
            else
            {  	
                // For types 0 to 8 the slice comes from set 0; without a slice, a square region of
                // the sprite is used, as wide as the sprite and starting at width times variant,
                // so a width of 20 with variant 2 starts at y 40.
                if (variant  == -1){
                	return;
                }
                Image slice = GameCanvas.cutImageFromSlices(0, variant);
	           	if(slice ==null)
	           	{
	           		g.drawRegion(this.sprite,0, this.sprite.getWidth() * variant, this.sprite.getWidth(), this.sprite.getWidth(), 0, this.x, this.y, 3);
	           	}
	           	else
	           	{
	           		g.drawImage(slice, this.x, this.y, 3);
	           	}
            }
        }
        else
        {
            g.drawImage(this.sprite, this.x, this.y, 3);
        }
        if (this.type == 49 && this.ready)
        {
            // Mode 1 uses a fixed colour, and other modes use the pixel sampled in configure.
            int lineColor = 0;
            if (GameScreen.commandQueue.mode != 1)
            {
                lineColor = this.colorValue;
            }
            else
            {
                lineColor = 718162;
            }
            // The outgoing line grows from the first path point by (lineStepX, lineStepY) on each
            // draw. Once its end passes above targetY, it snaps exactly onto the target and the
            // return leg begins. This state advances inside draw, so its speed follows the draw
            // rate.
            if (!this.returning)
            {
                this.offsetX += lineStepX;
                this.offsetY += lineStepY;
                // The growing end of the line is handed to GameScreen.unitActions on every draw.
                GameScreen.unitActions.addAt(this.xs[0] + this.offsetX, this.ys[0] + this.offsetY);
                if (this.offsetY + this.ys[0] < this.targetY)
                {
                    this.offsetY = this.targetY - this.ys[0];
                    this.offsetX = this.targetX - this.xs[0];
                    this.returning = true;
                }
            }
            else
            {
                this.tailX += lineStepX;
                this.tailY += lineStepY;
                GameScreen.unitActions.addAt(this.targetX + this.tailX, this.targetY - this.tailY);
                // The return leg ends once its end reaches the last path y. For example, with
                // lineStepY -6, ys[0] 300 and targetY 100, the outgoing leg snaps after 34 draws,
                // and each draw moves the return end 6 lower from 100 until the bullet moves to
                // the last point and explodes.
                if (this.targetY - this.tailY >= this.ys[this.ys.length - 1])
                {
                    this.x = this.xs[this.xs.length - 1];
                    this.y = this.ys[this.ys.length - 1];
                    this.explode();
                }
            }
            if (GameScreen.screenMode != 2)
            {
                // With sampleCount 10, the strands start from x - 5 to x + 4 around the start
                // point; those with index 4 to 6 are white, and the rest use lineColor.
                for (int i = 0; i < this.sampleCount; ++i)
                {
                    if (i < this.sampleCount / 2 + this.sampleCount / 4 && i > this.sampleCount / 2 - this.sampleCount / 4)
                    {
                    	g.setColor( 16777215);
                    }
                    else
                    {
                    	g.setColor(lineColor);
                    }
                    int strandX = this.xs[0] - this.sampleCount / 2 + i;
                    g.drawLine(strandX, this.ys[0], strandX + this.offsetX, this.ys[0] + this.offsetY);
                }
                for (int i = 0; i < this.sampleCount; ++i)
                {
                    if (i < this.sampleCount / 2 + this.sampleCount / 4 && i > this.sampleCount / 2 - this.sampleCount / 4)
                    {
                    	g.setColor( 16777215);
                    }
                    else
                    {
                    	g.setColor(lineColor);
                    }
                    int strandX = this.targetX - this.sampleCount / 2 + i;
                    g.drawLine(strandX, this.targetY, strandX + this.tailX, this.targetY - this.tailY);
                }
            }
            else
            {
            	// In screenMode 2 each leg is one line of lineColor, with no white core.
            	g.setColor(lineColor);
                g.drawLine(this.xs[0], this.ys[0], this.xs[0] + this.offsetX, this.ys[0] + this.offsetY);
                g.setColor(lineColor);
                g.drawLine(this.targetX, this.targetY, this.targetX + this.tailX, this.targetY - this.tailY);
            }
        }
    }
}
