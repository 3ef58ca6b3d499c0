/*
 * Moves one fired projectile along a precomputed list of x/y points and applies its per-type
 * visuals and impact effects. A constructor stores the path and calls init, which reads the bullet
 * id and the chat controller's mode to pick an image, a sprite or a rotating frame image and to
 * set behaviour flags. It then plays launch effects and a sound. Each game tick update() reloads
 * the position from pathIndex, runs the flag- and type-driven behaviours, and either advances the
 * index, calls explode() at the last point, or reports an off-screen exit to
 * GameplayScreen.chatCtrl.onEventDone. render() draws whichever visual init chose. The images, the
 * wind offsets and the mask counter are static and shared by every bullet.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet {

    /**
     * Wind offsets added each rendered frame to the two lines drawn for type 49. update() treats
     * wind as present only when both values are non-zero.
     */
    public static int windX = 0;
    public static int windY = 0;
    /**
     * Shared images loaded once by the static initializer below and reused by every bullet
     * instance.
     */
    private static Image bombImage; private static Image specialBulletImage; private static Image grenadeImage;
    private static Image webImage; private static Image chuoiImage; private static Image gaBullImage; public static Image rocketImage;
    private static Image eggImage; private static Image egg2Image; private static Image chuotImage; private static Image thienthachImage; private static Image danImage;
    private static Image missileImage; private static Image khoangImage; private static Image daodatImage;
    private static Image daodat2Image; private static Image saobangImage; public static Image gunIconImage; private static Image bigMissileImage; private static Image laserImage;
    private static Image cannonImage; private static Image chatlongImage; private static Image boomerangImage; private static Image noImage; private static Image axitImage;
    /**
     * type is the bullet id given to init and selects every per-type branch. owner is used as an
     * index into GameData.units in explode, so it must be a valid unit slot.
     */
    public byte type; private byte owner;
    static {
        // Runs once, when the class is first loaded. Most images come from one resource pack;
        // noImage and axitImage are loaded directly instead. If one of those two loads throws, the
        // exception is discarded and any of the two not yet assigned stays null.
        ResourceFile r = new ResourceFile("/item/item");
        bombImage = r.loadImage("bomb.png"); specialBulletImage = r.loadImage("specialbullet.png"); grenadeImage = r.loadImage("grenade.png");
        webImage = r.loadImage("web.png"); chuoiImage = r.loadImage("chuoi2.png"); gaBullImage = r.loadImage("gaBull2.png");
        rocketImage = r.loadImage("rocket2.png");
        eggImage = r.loadImage("trungvang.png"); egg2Image = r.loadImage("trung2.png"); chuotImage = r.loadImage("chuotBull.png");
        thienthachImage = r.loadImage("thienthach.png"); danImage = r.loadImage("dan.png");
        missileImage = r.loadImage("13Missile.png"); khoangImage = r.loadImage("khoang.png"); daodatImage = r.loadImage("daodat.png");
        daodat2Image = r.loadImage("daodat2.png"); saobangImage = r.loadImage("saobang.png"); gunIconImage = r.loadImage("gunIcon.png");
        bigMissileImage = r.loadImage("bigMissile.png");
        laserImage = r.loadImage("laser.png");
        cannonImage = r.loadImage("cannon.png");
        chatlongImage = r.loadImage("chatlong.png");
        boomerangImage = r.loadImage("boomerang-big.png");
        try
        {
        noImage = Image.createImage("/effect/no.png");
        axitImage = Image.createImage("/item/axit.png");
        }catch(Exception e)
        {
        }
        values = null;
        // mask is the id handed to each Settings registered by a web hit in explode and is then
        // incremented, so those ids run 200, 201, 202 and so on.
        mask = 200;
    }
    public static byte[] values;
    public static int mask;
    /**
     * Maps the listed ids to other byte codes by a fixed table. Any id without a case returns 0,
     * for example 0, 11 to 13 and everything above 15. Example: 3 maps to 9 and 15 maps to 37.
     */
    public static byte convertId(byte id)
    {
        byte result = 0;
        switch(id)
        {
        case 1: 
            result =  1;
            break;
            case 2: 
                result =  2;
            break;
            case 3: 
                result =  9;
            break;
            case 4: 
                result =  10;
            break;
        case 5: 
            result =  11;
            break;
        case 6: 
            result =  19;
             break;
        case 7: 
            result =  21;
            break;
        case 8: 
            result =  17;
            break;
        case 9: 
            result =  49;
            break;
        case 10: 
            result =  48;
            break;
        case 14: 
            result =  33;
            break;
        case 15: 
            result =  37;
            break;
        }
        return result;
    }
    /**
     * Set only for type 37 in update, from the direction of the last step.
     */
    public int angle;
    /**
     * This constructor leaves variant at 0, so slice-based images use slice 0.
     */
    public Bullet(byte bulletId, short[] xs, short[] ys, byte ownerTurn)
    {
        init(bulletId, xs, ys, ownerTurn);
    }
    
    /**
     * When non-null, render draws this rotated by rotation, and it takes precedence over both
     * sprite and image.
     */
    private Image frameImage;
    private int targetX;
    private int targetY;
    private int dragX;
    private int dragY;
    private int trailX;
    private int trailY;
    /**
     * pathDone, dragX/dragY and trailX/trailY drive the two-phase type 49 beam animation in
     * render. sendTicks counts ticks until ready lets that animation start.
     */
    private boolean pathDone;
    private int sendTicks;
    private int lastX;
    private int lastY;
    private int posX;
    private int posY;
    /**
     * Set once MenuScreen.castSkill succeeds, so the skill is only retried until it succeeds.
     */
    private boolean landed;
    private boolean hidden = false;
    private boolean spinning = false;
    private int rotation;
    private int variant;
    /**
     * Number of parallel lines drawn for each leg of the type 49 beam.
     */
    private int dotCount = 10;
    public int pathIndex = 0;
    private boolean ready;
    private int pixelColor;
    private boolean hasWeb = false;
    private boolean hasTrap = false;
    private boolean atEnd = false;
    private int sparkleFrame = 0;
    private int animTick = 0;
    /**
     * Tick counter for the unarmed type 15 beam; it drives both the explosion timing in update and
     * the shrinking beam in render.
     */
    private int waitTimer;
    private boolean checkFlag = false;
    /**
     * phaseA, pathOffset, pulseTick and pulsing produce the short frame pulse that type 48 shows
     * at each waypoint.
     */
    private int phaseA;
    private int pathOffset;
    private int pulseTick;
    private boolean pulsing = false;
    private boolean hasTrail = false;
    private boolean hasSpark = false;
    private boolean hasSmoke = false;
    private boolean isGuided = false;
    private boolean isTimed = false;
    /**
     * Only type 15 starts unarmed; render uses !armed to draw the vertical beam instead of an
     * image.
     */
    private boolean armed = true;
    private boolean isSurface = false;
    private boolean isDropping = false;
    private boolean isStarted = false;
    private int frameIndex = 0;
    private boolean isVisible = false;
    private boolean isHoming = false;
    private boolean hit;
    private Vector waypoints;
    private int pointIndex;
    
    public short[] xPath;
    public short[] yPath;
    
    private Image image = null;
    private RotatableSprite sprite = null;
    private int frame = 0;
    private int drawCount = 0;

    /**
     * Stores the path arrays by reference and starts at their first point, so xs and ys need at
     * least one element each. variant must already be set, because several cases cut their image
     * from slice sets using it. effectMode selects between two visual sets for modes 0 and 1. For
     * some ids, any other mode leaves them without a sprite.
     */
    private void init(byte bulletId, short[] xs, short[] ys, byte ownerId) {
        type = bulletId;
        owner = ownerId;
        xPath = xs;
        yPath = ys;
        posX = xs[0];
        posY = ys[0];
        
        frameImage = null;
        
        byte effectMode = GameplayScreen.chatCtrl.mode;
        // Prints every created bullet id to standard output.
        System.out.println("BulletId:" + bulletId);
        switch (bulletId) {
            case 0: {
                if (effectMode == 0) {
                    Image bulletImage = GameCanvas.cutImageFromSlices(0, variant);
                    image = bulletImage;
                    hasTrail = true;
                    sprite = null;
                }
                if (effectMode == 1) {
                    hasSpark = true;
                    image = null;
                    // In mode 1 type 0 switches from a plain image to a rotatable cannon sprite
                    // with a spark trail.
                    sprite = new RotatableSprite(cannonImage, 14, 14);
                    isVisible = true;
                }
                break;
            }
            case 1: {
                Image bulletImage = GameCanvas.cutImageFromSlices(1, variant);
                frameImage = bulletImage;
                spinning = true;
                isStarted = true;
                break;
            }
            case 2: {
                if (effectMode == 0) {
                    sprite = new RotatableSprite(2, 16, 16);
                    // frameCount limits animate's forward cycle to frames 0 and 1.
                    sprite.frameCount = 2;
                    isVisible = true;
                }
                if (effectMode == 1) {
                    sprite = new RotatableSprite(2, 16, 16);
                    sprite.frameCount = 2;
                    isVisible = true;
                }
                break;
            }
            case 3: {
                sprite = new RotatableSprite(bombImage, 24, 24);
                isVisible = true;
                hasSmoke = true;
                break;
            }
            case 5:
            case 36: {
                sprite = new RotatableSprite(specialBulletImage, 32, 32);
                // The smoke-style position effects are enabled only when the current unit is not
                // moving at launch.
                if (!GameData.currentUnit().moving) {
                    isStarted = true;
                }
                break;
            }
            case 4:
            case 16: {
                sprite = new RotatableSprite(specialBulletImage, 32, 32);
                isVisible = true;
                isStarted = true;
                break;
            }
            case 7:
            case 31: {
                sprite = new RotatableSprite(grenadeImage, 8);
                // Picks forward animation (isVisible) when the bullet starts right of the current
                // unit and reverse animation (isDropping) otherwise.
                checkFlyDirection();
                isStarted = true;
                break;
            }
            case 6: {
                sprite = new RotatableSprite(5, 20, 20);
                sprite.frameCount = 4;
                isVisible = true;
                break;
            }
            case 8:
            case 56: {
                sprite = new RotatableSprite(webImage, 12, 12);
                checkFlyDirection();
                isStarted = true;
                break;
            }
            case 9: {
                if (effectMode == 0) {
                    Image bulletImage = GameCanvas.cutImageFromSlices(3, variant);
                    sprite = new RotatableSprite(bulletImage, 4);
                }
                if (effectMode == 1) {
                    sprite = new RotatableSprite(chuoiImage, 4);
                }
                // Sets the initial frame row from which side of the current unit the bullet is on;
                // type 9 does not update it again because checkFlag stays false.
                updateFacing(); 
                isVisible = true;
                break;
            }
            case 10: {
                if (effectMode == 0) {
                    frameImage = GameCanvas.cutImageFromSlices(4, variant);
                    spinning = true;
                }
                if (effectMode == 1) {
                    frameImage = GameCanvas.cutImageFromSlices(4, variant);
                    spinning = true;
                    hasSpark = true;
                }
                break;
            }
            case 11: {
                if (effectMode == 0) {
                    sprite = new RotatableSprite(5, 20, 20);
                    sprite.frameCount = 4;
                    hasSmoke = true;
                    isVisible = true;
                }
                if (effectMode == 1) {
                    // Mode 1 resets variant to 0 so render's scaled paint for type 11 uses the
                    // first variant.
                    variant = 0;
                    sprite = new RotatableSprite(danImage, 18, 18);
                    isVisible = true;
                    isStarted = true;
                }
                break;
            }
            case 12: {
                sprite = new RotatableSprite(5, 20, 20);
                sprite.frameCount = 4;
                hasSmoke = true;
                isVisible = true;
                break;
            }
            case 13:
            case 34:
            case 57: {    
                // These ids have no image or sprite; render draws nothing for them, and update
                // spawns a surface effect at every point instead.
                isSurface = true;
                break;
            }    
            case 14:
            case 40: {   
                // Guided ids make update call spreadShot each tick: side 0 for 14 and side 1 for
                // 40.
                isGuided = true;
                break;
            }
            case 15: {                
                // Type 15 starts unarmed and untimed; update then counts waitTimer to trigger
                // explosions and the final report, while render draws a shrinking beam.
                isTimed = true;   
                armed = false;
                break;
            }
            case 17:
            case 18: {
                if (effectMode == 0) {
                    Image bulletImage = GameCanvas.cutImageFromSlices(8, variant);
                    sprite = new RotatableSprite(bulletImage, 8);
                }
                if (effectMode == 1) {
                    Image bulletImage = GameCanvas.cutImageFromSlices(8, variant);
                    sprite = new RotatableSprite(bulletImage, 8);
                    hasSpark = true;
                }
                isVisible = true;
                // checkFlag makes update refresh the facing row every tick, so the sprite turns as
                // it passes the firing unit.
                checkFlag = true;
                break;
            }
            case 19: {
                if (effectMode == 0) {
                    Image bulletImage = GameCanvas.cutImageFromSlices(6, variant);
                    frameImage = bulletImage;
                }
                if (effectMode == 1) {
                    frameImage = gaBullImage;
                    isHoming = true;
                    hasTrail = true;
                }
                spinning = true;
                break;
            }
            case 20: {
                if (effectMode == 0) {
                    sprite = new RotatableSprite(eggImage, 12, 11);
                }
                if (effectMode == 1) {
                    sprite = new RotatableSprite(egg2Image, 20, 20);
                }
                isVisible = true;
                break;
            }
            case 21: {
                if (effectMode == 0) {
                    Image bulletImage = GameCanvas.cutImageFromSlices(7, variant);
                    sprite = new RotatableSprite(bulletImage, 4);
                    isVisible = true;
                }
                if (effectMode == 1) {
                    sprite = new RotatableSprite(boomerangImage, 4);
                    isVisible = true;
                    hasSpark = true;
                }
                break;
            }
            case 22: {
                sprite = new RotatableSprite(chuotImage, 25, 13);
                isVisible = true;
                checkFlag = true;
                break;
            }
            case 24: {
                sprite = new RotatableSprite(thienthachImage, 27, 28);
                isVisible = true;
                break;
            }
            case 23:
            case 54: {
                sprite = new RotatableSprite(saobangImage, 15, 15);
                isVisible = true;
                spinning = true;
                break;
            }
            case 25: {
                sprite = new RotatableSprite(daodatImage, 16, 16);
                isVisible = true;
                break;
            }
            case 52: {
                sprite = new RotatableSprite(daodat2Image, 24, 24);
                isVisible = true;
                break;
            }
            case 30: {
                sprite = new RotatableSprite(khoangImage, 32, 32);
                isVisible = true;
                break;
            }
            case 28: {
                sprite = new RotatableSprite(missileImage, 23, 23);
                // Type 28 starts without forward animation; isVisible is switched on only once
                // atEnd is reached.
                isVisible = false;
                break;
            }
            case 26:
            case 27:
            case 33: {
                Image bulletImage = rocketImage;
                frameImage = bulletImage;
                spinning = true;
                isStarted = true;
                break;
            }
            case 29: {
                frameImage = rocketImage;
                spinning = true;
                break;
            }
            case 37: {
                sprite = new RotatableSprite(bigMissileImage, 18, 39);
                isVisible = true;
                break;
            }
            case 43: {
                image = Unit.bombImage;
                break;
            }
            case 32: 
            case 41: {
                // No image and no sprite, so render draws nothing for these ids. Type 32 also
                // explodes immediately below.
                image = null;
                isStarted = true;
                break;
            }
            case 44: {
                sprite = new RotatableSprite(laserImage, 19, 19);
                spinning = true;
                break;
            }
            case 47: {
                sprite = new RotatableSprite(axitImage, 15, 15);
                spinning = true;
                break;
            }
            case 48: {
                // Type 48 gets a sprite with no image; its frame is driven by waypoint pulses in
                // update rather than by animate.
                sprite = new RotatableSprite(null, 14, 14);
                break;
            }
            case 49: {
                Image bulletImage = GameCanvas.cutImageFromSlices(9, variant);
                image = bulletImage;
                if(GameplayScreen.mode == 0)
                    hasTrail = true;
                // Reads the slice's pixels so one pixel becomes the beam colour. The slice must be
                // non-null and contain at least six pixels, because index 5 of row 0 is sampled.
                int imgW = image.getWidth();
                int imgH = image.getHeight();
                int[] rgb = new int[imgW * imgH];
                image.getRGB(rgb, 0, imgW, 0, 0, imgW, imgH);
                pixelColor = rgb[5 + 0 * imgW];
                // The beam's turning point is the highest path point, the one with the smallest y;
                // findMinY returns the first such point.
                int[] minPos = findMinY(xs, ys);
                targetX = minPos[0];
                targetY = minPos[1];
                break;
            }  
            case 53: { 
                hasTrail = true;
                break;
            }
            case 51: {               
                hasTrail = true;                
                break;
            }
            case 55: {
                sprite = new RotatableSprite(chatlongImage, 20, 20);
                image = null;                
                isVisible = true; 
                break;
            }
            default: {
                break;
            }
        }
        // Resets the hint state for every new bullet. Only ids 31, 32 and 35 set it to 2 here, and
        // only when the current unit is not type 15.
        Config.hintState = 0;
        if (bulletId == 31 || bulletId == 32 || bulletId == 35) {
            // These ids detonate at the start point during construction, before the unit
            // adjustments, launch effect and sound below run. explode also sends the completion
            // report for them.
            explode();
            if (GameData.currentUnit().type != 15) {
                Config.hintState = 2;
            }
        }
        if (GameData.currentUnit().type == 13) {
            GameData.currentUnit().offsetX = -5;
            GameData.currentUnit().offsetY = 5;
            // For unit type 13 firing id 36, the unit switches fire mode and records the final
            // path x as its landing point, and the bullet itself is hidden.
            if (bulletId == 36) {
                GameData.currentUnit().fireMode = 1;
                GameData.currentUnit().landingX = xPath[xPath.length - 1];
                hidden = true;
            }
        }
        // Unit type 14 firing id 36 records the landing x and waits for release; the bullet is
        // likewise hidden.
        if (GameData.currentUnit().type == 14 && bulletId == 36) {
            GameData.currentUnit().landingX = xPath[xPath.length - 1];
            GameData.currentUnit().waitingForRelease = true;
            hidden = true;
        }
        // The launch effect goes at the first path point. Mode 1 uses an Effect except for ids 11
        // and 18; other modes use a particle effect except for ids 42 and 47.
        if (GameplayScreen.chatCtrl.mode == 1) {
            if (bulletId != 11 && bulletId != 18) {
                new Effect(xPath[0], yPath[0], (byte) 0);
            }
        } else if (bulletId != 42 && bulletId != 47) {
            GameplayScreen.particles.spawnEffect(xPath[0], yPath[0], (byte) 0);
        }
        if (bulletId == 45) {
            // Id 45 starts the canvas flash from tick 0.
            GameCanvas.flashActive = true;
            GameCanvas.flashTick = 0;
        }
        SoundManager.playSound(1);
    }
    /**
     * Advances or rewinds sprite frames and wraps them within 0 to frameCount - 1; sprite must be
     * non-null. Forward, types 3, 4 and 20 take their frame from the tick counter: counter values
     * 0 and 1 give frame 0, and 2 and 3 give frame 1. Type 55 steps on even game ticks only, and
     * all other types step every call. In reverse, type 4 still follows the tick counter, while
     * others decrement and wrap from -1 to the last frame.
     */
    private void animate(boolean reverse) {
        if (!reverse) {
            switch (type) {
                case 3:
                case 4:
                case 20: {
                    frame = (GameplayScreen.tickCounter / 2) % 2;
                    break;
                }
                default: {
                    if(type == 55) {
                        if(GameCanvas.gameTick % 2 == 0)
                            ++frame;
                    } else {
                        ++frame;
                    }
                }
            }
            // Only a frame that reached frameCount is wrapped to 0; the tick-derived frames of
            // types 3, 4 and 20 never exceed 1.
            if (frame != sprite.frameCount) {
                return;
            }
            frame = 0;
        } else {
            if (type == 4) {
                frame = (GameplayScreen.tickCounter / 2) % 2;
            } else {
                --frame;
            }
            if (frame < 0) {
                frame = sprite.frameCount - 1;
            }
        }
    }
    /**
     * Finds the smallest y in one pass, then returns the first point that has it. Example: ys {50,
     * 30, 30} with xs {1, 2, 3} returns {2, 30}. ys must be non-empty, because ys[0] is read
     * first.
     */
    private static int[] findMinY(short[] xs, short[] ys) {
        int minY;
        int i;
        minY = ys[0];
        for (i = 1; i < ys.length; i++) {
            if (ys[i] < minY) {
                minY = ys[i];
            }
        }
        for (i = 0; i < ys.length; i++) {
            if(ys[i] == minY)
                return new int[] {xs[i], ys[i]};
        }
        return null;
    }
    /**
     * Always replaces waypoints with a new Vector, but fills it only for type 48. It pairs ax[i]
     * with ay[i], so ay must be at least as long as ax.
     */
    private void initWaypoints(short[] ax, short[] ay) {
        waypoints = new Vector();
        if(type ==48)
        {
            for(int i = 0; i<ax.length; i++)
            {
                waypoints.addElement(new IntRect(ax[i], ay[i]));
            }
        }
    }
    /**
     * True only for ids 4, 16, 14, 28 and 23.
     */
    public static boolean isSpecial(int id) {
        return id == 4 || id == 16 || id == 14 || id == 28 || id == 23;
    }
    /**
     * Ids 17 and 19 get the tier-timed behaviour in update.
     */
    public static boolean isWatched(int id) {
        return id == 17 || id == 19;
    }
    public Bullet(byte id, short[] xs, short[] ys, byte c, int n) {
        // variant is assigned before init so that the slice lookups in init use it.
        variant = n;
        init(id, xs, ys, c);
    }
    public Bullet(byte id, short[] xs, short[] ys, byte c, short[] tx, short[] ty) {
        init(id, xs, ys, c);
        // Waypoints are built after init, so nothing in init can read them.
        initWaypoints(tx, ty);
    }
    // Steps along the line with Bresenham's algorithm and returns the first blocked point
    public static int[] findLineHit(int x1, int y1, int x2, int y2) {
        // s1 and s2 are the signed spans; dx1 and dy1 become their signs and form the diagonal
        // step.
        int s1 = x2 - x1;
        int s2 = y2 - y1;
        int dy2 = -1;
        int dx1;
        int dy1;
        int dx2;
        if (s1 < 0) {
            dx1 = -1;
        } else if (s1 > 0) {
            dx1 = 1;
        } else {
            dx1 = 0;
        }
        if (s2 < 0) {
            dy1 = -1;
        } else if (s2 > 0) {
            dy1 = 1;
        } else {
            dy1 = 0;
        }
        int l1 = Math.abs(s1);
        int l2 = Math.abs(s2);
        // When the vertical span is at least the horizontal one, y is the major axis and a
        // non-diagonal step moves only in y by dy2. dy2 keeps -1 when s2 is negative and becomes 1
        // or 0 otherwise. Otherwise x is major and a plain step moves only in x.
        if (l1 <= l2) {
            l1 = Math.abs(s2);
            l2 = Math.abs(s1);
            if (s2 >= 0) {
                dy2 = s2 > 0 ? 1 : 0;
            }
            dx2 = 0;
        } else {
            dy2 = 0;
            dx2 = dx1;
        }
        // The error term starts at half the major span and gains the minor span each step, taking
        // a diagonal step whenever it reaches the major span. Example: (0,0) to (4,2) checks
        // (0,0), (1,1), (2,1), (3,2) and (4,2). Both endpoints are checked, and null means no
        // point was blocked.
        int num = l1 >> 1;
        for (int i = 0; i <= l1; i++) {
            if (MenuScreen.isBlocked(x1, y1)) {
                return new int[] {x1, y1};
            }
            num += l2;
            if (num >= l1) {
                num -= l1;
                x1 += dx1;
                y1 += dy1;
                continue;
            }
            x1 += dx2;
            y1 += dy2;
        }
        return null;
    }
    /**
     * The facing row is 0 when the bullet is right of the current unit and 2 otherwise; it is
     * passed to paintFrame as frameIndex.
     */
    private void updateFacing() {
        if (posX > GameData.currentUnit().posX) {
            frameIndex = 0;
        } else {
            frameIndex = 2;
        }
    }
    /**
     * Spawns effect s only on every fourth call, because drawCount resets after passing 3. The
     * isStarted and smoke callers share this counter, so a bullet with both flags set splits one
     * cadence between them.
     */
    private void sendPosition(byte s) {
        ++drawCount;
        if (drawCount > 3) {
            GameplayScreen.particles.spawnEffect(posX, posY, s);
            drawCount = 0;
        }
    }
    private void checkFlyDirection() {
        if (posX > GameData.currentUnit().posX) {
            isVisible = true;
        } else {
            isDropping = true;
        }
    }

    /**
     * Swing state for guided bullets. The first call moves by 4, later calls by 2, and the
     * direction flips every third call. From 0 the amount goes -4, -6, -8, then -6, -4, -2, then
     * -4 again, so after the first swing it oscillates between -8 and -2.
     */
    private int swingAmount = 0, swingStep = 0, swingRange = 4;
    private boolean swingDir = false;
    private void spreadShot(int side) {
        swingAmount += swingDir ? swingRange : -swingRange;
        swingRange = 2;

        // Places two points mirrored about the bullet, along the cosine and sine of
        // ActionSequence.scoreBonus scaled by swingAmount. The products are shifted right by 10
        // bits.
        int x1 = posX + (GameUtil.cos(ActionSequence.scoreBonus) * swingAmount >> 10);
        int y1 = posY - (GameUtil.sin(ActionSequence.scoreBonus) * swingAmount >> 10);
        int x2 = posX - (GameUtil.cos(ActionSequence.scoreBonus) * swingAmount >> 10);
        int y2 = posY + (GameUtil.sin(ActionSequence.scoreBonus) * swingAmount >> 10);
        // Both points use effect 7 for side 0 and effect 13 for any other side.
        GameplayScreen.particles.spawnEffect(x1, y1, (byte)(side != 0 ? 13 : 7));
        GameplayScreen.particles.spawnEffect(x2, y2, (byte)(side == 0 ? 7 : 13));

        if (side == 1) {
            // Side 1 adds a second mirrored pair at twice the distance, because it shifts by 9
            // bits instead of 10.
            int x3 = posX + (GameUtil.cos(ActionSequence.scoreBonus) * swingAmount >> 9);
            int y3 = posY - (GameUtil.sin(ActionSequence.scoreBonus) * swingAmount >> 9);
            int x4 = posX - (GameUtil.cos(ActionSequence.scoreBonus) * swingAmount >> 9);
            int y4 = posY + (GameUtil.sin(ActionSequence.scoreBonus) * swingAmount >> 9);
            GameplayScreen.particles.spawnEffect(x3, y3, (byte) 7);
            GameplayScreen.particles.spawnEffect(x4, y4, (byte) 7);
        }
        swingStep++;
        if (swingStep == 3) {
            swingStep = 0;
            swingDir = !swingDir;
        }
    }
    /**
     * Type 25 behaviour. While the position is on blocked terrain, each tick throws debris and
     * hits the terrain. The bullet explodes once it leaves the x range 0 to MenuScreen.limit, goes
     * below maxDepth, or rises above y 100.
     */
    private void handleSmoke()
    {
        ++animTick;
        if (MenuScreen.isBlocked(posX,posY))
        {

            GameplayScreen.particles.spawnParticle(posX, posY, GameUtil.randomInt(4), GameUtil.randomRange(-8, -5), (byte) 2);

            MenuScreen.hit(posX, posY, type);
        }
        if (posX < 0 || posX > MenuScreen.limit || posY > MenuScreen.maxDepth || posY < 100) {
            explode();
        }

    }
    /**
     * Once atEnd is set, explodes on the 20th following tick and resets the counter.
     */
    private void tickWait()
    {
        if (atEnd)
        {
            animTick++;
            if (animTick == 20)
            {
                animTick = 0;
                explode();
            }
        }
    }
    private void fallDown()
    {
        // update reloads posY from the path before this runs, so the 2-pixel drop is an offset for
        // this tick and does not accumulate.
        posY += 2;

        if (MenuScreen.isBlocked(posX,posY))
        {
            // The terrain hit is placed 5 pixels above the blocked point, and two debris particles
            // fly to opposite sides.
            MenuScreen.hit(posX,posY-5, type);
            GameplayScreen.particles.spawnParticle(posX, posY, GameUtil.randomInt(5), GameUtil.randomInt(5), (byte) 2);
            GameplayScreen.particles.spawnParticle(posX, posY, -GameUtil.randomInt(5), GameUtil.randomInt(5), (byte) 2);
        }
        animTick++;
        if (animTick == 0)
        {
            explode();
        }
    }
    /**
     * Clears the web or trap marker for types 26 and 17 and resets the controller's pending count
     * to 1. Because update calls this before explode at the path end, explode then sees hasWeb and
     * hasTrap as false.
     */
    private void clearFlags() {
        if (type == 26) {
            hasWeb = false;
            GameplayScreen.chatCtrl.pending = 1;
        }
        if (type == 17) {
            hasTrap = false;
            GameplayScreen.chatCtrl.pending = 1;

        }
    }
    /**
     * Runs the impact in three stages. It first checks for a direct unit hit, then applies
     * per-type effects and terrain damage, and then sends the completion report, except for type
     * 15, which update reports itself at waitTimer 26. Finally it advances the unit turn if
     * Unit.actionLocked is set.
     */
    private void explode() {
        if (type != 6 && type != 5) {
            if (type != 22) {
                if (type != 30) {
                    // Only the first unit whose 34 by 34 box, starting 17 left of and 29 above its
                    // position, contains the impact gets startDelay. The argument is 0 for side 0
                    // and 2 otherwise, and the loop breaks so at most one unit is affected.
                    for (int j = 0; j < GameData.units.length; j++) {
                        if (GameData.units[j] != null) {
                            int x = GameData.units[j].posX;
                            int y = GameData.units[j].posY;
                            if (GameUtil.inRect(posX, posY, x - 17, y - 29, 34, 34)) {//kiem tra va cham voi tung nui neu co no o 1 vi tri bat ki
                                GameData.units[j].startDelay(GameData.units[j].side == 0 ? 0 : 2);
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (type == 34) {
            new Effect(posX, posY, (byte) 1);
        } else if (type == 4) {
            ActionSequence.startPan(posX, posY); 
        } else if (type == 14) { 
            ActionSequence.startFlash(posX, posY);
        } else if (type == 13) {
            ActionSequence.addEffect(posX);
        } else if (type == 23) { 
            ActionSequence.requestHold();
        } else if (type == 16) {
            new Effect(posX, posY, (byte) 0);
            GameplayScreen.chatCtrl.moveTo(posX, posY);
        } else if (type == 17) {
            // The trap touch fires only if update armed hasTrap through the tier timer; the
            // path-end route clears it first.
            if (hasTrap) {
                GameplayScreen.chatCtrl.onTouch(posX, posY);
            }
            new Effect(posX, posY, (byte) 0);
            MenuScreen.hit(posX, posY, type);
        } else if (type == 26) {
            // The web hit request fires only when update set hasWeb at the last path point because
            // sparkTotal was not 1.
            if (hasWeb) {
                ActionSequence.requestHit();
            }
            new Effect(posX, posY, (byte) 0);
            MenuScreen.hit(posX, posY, type);
        } else if (type == 28) {            
            ActionSequence.requestFinish();
            new Effect(posX, posY, (byte) 0);
        } else if (type == 30) { 
            new Effect(posX, posY, (byte) 1);
        } else if (type == 5 || type == 36) {   
            // Ids 5 and 36 move the owning unit to the impact point and deactivate it. The
            // follow-up depends on whether the current unit is still moving and on its type.
            GameData.placeUnit(owner, (short) posX, (short) posY);
            if (!GameData.units[owner].stopped) {
                GameData.units[owner].stopped = true;
            }
            GameData.units[owner].active = false;
            if (!GameData.currentUnit().moving) {
                new Effect(posX, posY, (byte) 1);
            } else {
                if(GameData.currentUnit().type == 13)
                {
                    GameData.currentUnit().fireMode = 0;
                    GameData.currentUnit().offsetY = 8;
                    GameplayScreen.particles.spawnParticle(posX, posY, GameUtil.randomInt(4), GameUtil.randomRange(-8, -5), (byte)3);
                    GameplayScreen.particles.spawnParticle(posX, posY, GameUtil.randomInt(3), GameUtil.randomRange(-8, -4), (byte)3);
                    GameplayScreen.particles.spawnParticle(posX, posY, GameUtil.randomInt(2), GameUtil.randomRange(-8, -4), (byte)3);
                }
                if(GameData.currentUnit().type == 14)
                {
                    GameData.currentUnit().holdingFire = false;
                    GameData.currentUnit().waitingForRelease = false;
                }
            }
        } else if (type == 8 || type == 56) {
            // Registers a new Settings object offset 21 left and 20 up from the impact, using the
            // next mask id.
            MenuScreen.register(new Settings(mask++, posX - 21, posY - 20, Settings.defaultKind, true));
            new Effect(posX, posY, (byte) 1);
        } else if (type == 57) { 
            new Effect(posX, posY, (byte) 1);
        } else {
            if(type == 53)
            {
            }else{
                if(type == 47)
                {
                    new Effect(posX, posY, (byte) 10);
                    MenuScreen.hit(posX, posY, type);
                }else{
                    // Default impact: damage terrain at the point, then spawn debris. k is the
                    // bound passed to GameUtil.randomInt for the debris kind; a non-zero draw
                    // gives kind 2 and zero gives kind 3.
                    MenuScreen.hit(posX, posY, type);
                    int k = 0;
                    if (type == 0 || type == 7 || type == 3 || type == 31 || type == 32) {
                        if (type == 31 || type == 32) {
                            // Ids 31 and 32 also hide the firing unit.
                            GameData.currentUnit().visible = false;
                        }
                        k = 2;
                    } else {
                        k = 3;
                    }
                    if (type == 31) {
                        new Effect(posX - 30, posY + 5, (byte) 0);
                        new Effect(posX, posY, (byte) 0);
                        new Effect(posX + 30, posY + 5, (byte) 0);
                        GameplayScreen.particles.spawnEffect(posX - 30, posY + 5, (byte) 4);
                        GameplayScreen.particles.spawnEffect(posX, posY, (byte) 4);
                        GameplayScreen.particles.spawnEffect(posX + 30, posY + 5, (byte) 4);

                        GameplayScreen.particles.spawnParticle(posX, posY, GameUtil.randomInt(4), GameUtil.randomRange(-8, -5), (byte)3);
                        GameplayScreen.particles.spawnParticle(posX, posY, GameUtil.randomInt(3), GameUtil.randomRange(-8, -4), (byte)3);
                        GameplayScreen.particles.spawnParticle(posX, posY, GameUtil.randomInt(2), GameUtil.randomRange(-8, -4), (byte)3);

                    }
                    int i = 0;
                    // Two rounds, each spawning a mirrored pair of debris particles with opposite
                    // x velocity and upward y velocity between -8 and -10. Type 19 forces kind 8.
                    while (i < 2) {
                        int dir = GameUtil.randomInt(k) > 0 ? 2 : 3;
                        if (type == 19) {
                            dir = 8;
                        }
                        GameplayScreen.particles.spawnParticle(posX, posY, Math.abs(GameUtil.randomInt(4)), -GameUtil.randomRange(8, 10), (byte) dir);
                        GameplayScreen.particles.spawnParticle(posX, posY, -Math.abs(GameUtil.randomInt(4)), -GameUtil.randomRange(8, 10), (byte) dir);
                        i++;
                    }
                    if (type == 3) {
                        new Effect(posX - 30, posY + 5, (byte) 0);
                        new Effect(posX, posY, (byte) 0);
                        new Effect(posX + 30, posY + 5, (byte) 0);
                        GameplayScreen.particles.spawnEffect(posX - 30, posY + 5, (byte) 4);
                        GameplayScreen.particles.spawnEffect(posX, posY, (byte) 4);
                        GameplayScreen.particles.spawnEffect(posX + 30, posY + 5, (byte) 4);
                    } else if (type == 15) {
                        new Effect(posX, posY + 20, (byte) 0);
                        GameplayScreen.particles.spawnEffect(posX, posY, (byte) 4);
                    } else if (type == 13) {
                    } else if (type == 19) {
                        GameplayScreen.particles.spawnParticle(posX, posY, GameUtil.randomInt(4), GameUtil.randomRange(-8, -5), (byte)10); 
                    } else if (type == 22) {
                        new Effect(posX - 30, posY + 5, (byte) 0);
                        new Effect(posX, posY, (byte) 0);
                        new Effect(posX + 30, posY + 5, (byte) 0);
                        GameplayScreen.particles.spawnParticle(posX, posY, GameUtil.randomInt(4), GameUtil.randomRange(-8, -5), (byte)9);
                    } else if (type == 35) {
                        if(GameData.currentUnit().type != 15)
                        {
                            new Effect(posX - 15, posY + 15, (byte) 0);
                            new Effect(posX + 15, posY + 15, (byte) 0);
                        }
                    } else if (type == 37) {
                        // Ids 37, 40, 54, 50, 55 and 45 do not draw their own blast here; they set
                        // a GameplayScreen flag and position for that screen to act on.
                        GameplayScreen.ringActive = true;
                        GameplayScreen.ringX = posX;
                        GameplayScreen.ringY = posY;
                    } else if (type == 40) {                 
                        GameplayScreen.flagD = true;
                        GameplayScreen.flagDX = posX;
                        GameplayScreen.flagDY = posY;
                    } else if (type == 54) {
                        GameplayScreen.beamActive = true;
                        GameplayScreen.beamX = posX;
                        GameplayScreen.beamY = posY;
                    } else if (type == 50) {
                        GameplayScreen.flagB = true;
                        GameplayScreen.flagBX = posX;
                        GameplayScreen.flagBY = posY;
                        Config.hintState = 2;
                    } else if (type == 55) {
                        GameplayScreen.flagC = true;
                        GameplayScreen.flagCX = posX;
                        GameplayScreen.flagCY = posY;
                    } else if (type == 55) {
                        new Effect(posX, posY, (byte) 15);  
                    } else if (type == 54) { 
                        new Effect(posX, posY, (byte) 14); 
                    } else if (type == 42) {
                        // Adds a spark line from every type 16 unit not in state 5 to the impact
                        // point, then turns sparking on.
                        for (int j = 0; j < GameData.units.length; j++) {
                            if ((GameData.units[j] != null) && (GameData.units[j].type == 16 && GameData.units[j].state != 5)) {
                                ActionSequence.sparks.addElement(new IntRect(GameData.units[j].posX, GameData.units[j].posY, posX, posY));
                            }
                        }
                        ActionSequence.sparking = true;
                    } else if (type == 45) {
                        // Id 45 draws a line from its owner unit to the impact point.
                        GameplayScreen.particles.spawnLine(GameData.units[owner].posX, GameData.units[owner].posY, posX, posY, 0);
                        GameplayScreen.flagD = true;
                        GameplayScreen.flagDX = posX;
                        GameplayScreen.flagDY = posY;
                    } else if (type == 43) {
                        new Effect(posX, posY, (byte) 7);  
                    } else if (type == 44) { 
                        new Effect(posX, posY, (byte)9);  
                    } else if (type == 48) {
                        new Effect(posX, posY, (byte)7);
                    } else if (type == 51) {
                        new Effect(posX, posY, (byte) 12); 
                    }else if (type == 53) {}
                    else {
                        // The remaining ids choose their blast by chat mode. In mode 1 several ids
                        // get custom effects, and the hint state is set to 2.
                        if(GameplayScreen.chatCtrl.mode == 0)
                        {
                            if(type == 49)
                            {
                                new Effect(posX, posY, (byte) 9);
                            }else{
                                new Effect(posX, posY, (byte) 0);
                                GameplayScreen.particles.spawnEffect(posX, posY, (byte) 4);
                            }
                        }else{
                            if(type == 0)
                            {
                                new Effect(posX, posY, (byte) 0);
                                new Effect(posX - 35, posY, (byte) 0);
                                new Effect(posX + 35, posY, (byte) 0);
                            }else if(type == 10)
                            {
                                new Effect(posX, posY, (byte) 7);
                            }else if(type == 49)
                            {
                                for (int j = 0; j < 3; j++) {
                                    // Three sparks start at y 0 from random x positions across the
                                    // screen width shifted by Config.spread, all ending at the
                                    // impact point.
                                    ActionSequence.sparks.addElement(new IntRect(GameUtil.randomRange(Config.spread ,GameCanvas.wdith + Config.spread), 0, posX, posY));
                                }
                                ActionSequence.sparking = true;
                                new Effect(posX, posY, (byte) 0);
                            }
                            else if(type == 20 || type == 9)
                            {
                                new Effect(posX, posY, (byte) 7);
                            }else
                            {
                                new Effect(posX, posY, (byte) 0);
                                GameplayScreen.particles.spawnEffect(posX, posY, (byte) 4);
                            }
                            Config.hintState = 2;
                        }
                    }
                    SoundManager.playSound(0);
                }
            }
        }

        // Type 15 is excluded because update sends its report when waitTimer reaches 26.
        if (type != 15) {
            GameplayScreen.chatCtrl.onEventDone(this, true, posX, posY, lastX, lastY, owner);
        }
        // An action lock left by the unit is released after the impact by advancing units and then
        // clearing it.
        if(Unit.actionLocked)
        {
            GameData.advanceUnits();
            Unit.actionLocked = false;
        }
    }
    /**
     * l1 and l2 keep the previous position, so direction, trail midpoints and side tests can use
     * the step just taken. The position is then reloaded from the path at pathIndex.
     */
    public final void update() {
        int l1 = posX;
        int l2 = posY;
        posX = xPath[pathIndex];
        posY = (short) yPath[pathIndex];
        if(type == 49)
        {
            // With both wind offsets non-zero, type 49 stops at its second-to-last point: it
            // records that as the target, readies the beam after 10 ticks, and returns early every
            // tick, so pathIndex no longer advances. From there render drives the beam. Without
            // wind it explodes at the last point.
            if(windX != 0 && windY  != 0)
            {
                if(pathIndex == xPath.length -2)
                {
                    targetX = posX;
                    targetY = posY;
                    // Leaving the field horizontally while parked explodes the bullet.
                    if(posX < 0 || posX > MenuScreen.limit)
                    {
                        explode();
                    }
                    sendTicks++;
                    if(sendTicks ==  10)
                    {
                        sendTicks = 0;
                        ready = true;
                    }
                    return;
                }
            }else if(pathIndex == xPath.length -1)
            {
                explode();
                return;
            }
        }
        if ((GameplayScreen.mode != 2) && hasTrail) {
            GameplayScreen.particles.spawnEffect(posX + GameUtil.randomRange(-3, 3), posY + GameUtil.randomRange(-3, 3), (byte) 19);
        }
        // For type 36 the current unit rides one point behind the bullet while it is moving.
        // pathIndex is forced to at least 1 so that index - 1 stays valid.
        if (type == 36) {
            if (pathIndex <= 0) {
                pathIndex = 1;
            }
            if (GameData.currentUnit().moving) {
                GameData.currentUnit().posX = xPath[pathIndex - 1];
                GameData.currentUnit().posY = yPath[pathIndex - 1];
            }
        }
        // Guards an index past the end: it clamps to the last point, then explodes, or for type 28
        // sets atEnd so tickWait can count down.
        if (pathIndex > (xPath.length - 1)) {
            pathIndex = (xPath.length - 1);
            if (type == 27) {
                new Effect(posX, posY, (byte) 0);
            }
            clearFlags();
            posX = xPath[pathIndex];
            posY = (short) yPath[pathIndex];
            if (type != 28) {
                explode();
            }
            if (type == 28) {
                atEnd = true;
                isVisible = true;
            }
        }
        if (isStarted) {
            sendPosition((byte) 0);
        }
        if (hasSmoke) {
            sendPosition((byte) 1);
        }
        if (hasSpark) {
            GameplayScreen.particles.spawnEffect(posX + GameUtil.randomRange(-7, 7), posY + GameUtil.randomRange(-7, 7), (byte) 21);
        }
        // An exact landing on the unit focus point adds an effect and turns on the hit overlay
        // drawn in render.
        if (posX == Unit.focusX && posY == Unit.focusY) {
            new Effect(posX, posY, (byte) 0);
            hit = true;
        }
        if(type == 48)
        {
            // Type 48 only looks for the next unvisited waypoint and needs an exact position
            // match, so waypoints must lie on the path in order.
            if (pointIndex < waypoints.size())
            {
                IntRect c = (IntRect)waypoints.elementAt(pointIndex);
                int z = c.x;
                int t = c.y;
                
                int d = 0;
                // The side of the step picks the pulse phase: 3 when sideOf returns 0 or 1,
                // otherwise 1.
                int partph=Geometry.sideOf(l1, l2, posX, posY);
                if (partph == 0 || partph == 1)
                    d = 3;
                else
                    d = 1;
                if (posX == z && posY == t)
                {
                    phaseA = d;
                    pulsing = true;
                    pointIndex++;
                    // Each waypoint moves the base frame up by 4. Example: reaching the first
                    // waypoint with phase 3 shows frame 7 for three ticks, then settles on frame
                    // 4.
                    pathOffset += 4;
                }
            }
        }
        if (pulsing)
        {
            frame = phaseA + pathOffset;
            ++pulseTick;
            if (pulseTick == 3)
            {
                pulseTick = 0;
                pulsing = false;
                frame = pathOffset;
            }
        }
        if (hasTrail) {
            // When the last step covered 10 or more pixels on either axis, an extra trail puff
            // fills the gap at the midpoint.
            if(Math.abs(posX - l1) >= 10 || Math.abs(posY - l2) >= 10)
                GameplayScreen.particles.spawnEffect((posX + l1) / 2 + GameUtil.randomRange(-3, 3), (posY + l2) / 2 + GameUtil.randomRange(-3, 3), (byte) 19);
        }
        if (isHoming) {
            if (GameCanvas.gameTick % 10 == 0) {
                GameplayScreen.particles.spawnParticle(posX, posY, GameUtil.randomInt(4), GameUtil.randomRange(-8, -5), (byte)8);
            }
        }
        if (hasSpark) {
            int left = GameUtil.randomRange(-7, 7);
            int right = GameUtil.randomRange(-7,7);
            if(Math.abs(posX - l1) >= 10 || Math.abs(posY - l2) >= 10)
                GameplayScreen.particles.spawnEffect((posX + l1) / 2 + left, (posY + l2) / 2 + right, (byte)21);
        }
        // animTick counts ticks for ids 17 and 19. When it equals the controller's tier and
        // sparkTotal exceeds 1, type 17 arms its trap, adds 3 to pending and explodes mid-flight,
        // while type 19 requests a swipe at its position.
        if (isWatched(type)) {
            ++animTick;
            byte delta = GameplayScreen.chatCtrl.tier;
            if (ActionSequence.sparkTotal > 1) {
                if (animTick == GameplayScreen.chatCtrl.tier && type == 17) {
                    hasTrap = true;
                    GameplayScreen.chatCtrl.pending += 3;
                    explode();
                }
                if (animTick == GameplayScreen.chatCtrl.tier && type == 19) {
                    ActionSequence.requestSwipe(posX, posY);
                }
            }
        }
        if (isGuided){
            if(type == 14)
                spreadShot(0);
            if(type == 40)
                spreadShot(1);
        }
        if (type == 25) {
            handleSmoke();
        }
        if(type == 52)
        {
            if (MenuScreen.isBlocked(posX,posY))
            {

                GameplayScreen.particles.spawnParticle(posX, posY, GameUtil.randomInt(4), GameUtil.randomRange(-8, -5), (byte) 2);

                new Effect(posX, posY, (byte) 0);
                MenuScreen.hit(posX, posY, type);
            }
        }
        if (type == 28) {
            tickWait();
        }
        if (type == 30) { 
            fallDown();
        }
        if (isSurface) {
            GameplayScreen.particles.spawnEffect(posX, posY, (byte) 1);
        }
        if (spinning) {
            // Converts the step direction into one of 16 frames of 22.5 degrees each: deg 90 gives
            // (180)/45 = 4. Type 44 mirrors frames above 7, so n = 10 becomes frame 5.
            int deg = GameUtil.atan2Degrees(posX - l1, posY - l2);
            int n = (deg << 1)/ 45;
            frame = n;
            rotation = deg;
            if(type == 44 && n > 7)
            {
                frame = 15 - n;
            }
        }
        if (checkFlag) {
            updateFacing();
        }
        if (isVisible)
        {
            if(type == 37)
            {
                angle = GameUtil.atan2Degrees(posX - l1, posY - l2);
                // Type 37 picks frame row 0 for angle -90 or 270 and row 3 for angle 90. On even
                // ticks it spawns exhaust 15 pixels below or above the bullet.
                if(angle == -90 || angle == 270)
                {
                    frameIndex = 0;
                    if (GameCanvas.gameTick % 2 == 0)
                        GameplayScreen.particles.spawnEffect(posX, posY + 15, (byte) 15);
                }
                if(angle == 90)
                {
                    frameIndex = 3;
                    if (GameCanvas.gameTick % 2 == 0)
                        GameplayScreen.particles.spawnEffect(posX, posY - 15, (byte) 15);
                }
            }
            animate(false); 
        }else if (isDropping) {
            animate(true);
        }
        // Type 4 pauses the screen in mode 0; the pause is lifted only when the bullet leaves the
        // field.
        if(type == 4 && GameplayScreen.mode == 0)
        {
            GameplayScreen.paused = true;
        }
        if(type == 23 || type == 54)
        {
            GameplayScreen.particles.spawnEffect(posX - GameUtil.randomInt(5), posY - GameUtil.randomInt(5), (byte) 11);
            GameplayScreen.particles.spawnEffect(posX + GameUtil.randomInt(5), posY + GameUtil.randomInt(5), (byte) 11);
            GameplayScreen.particles.spawnEffect(posX + GameUtil.randomInt(5), posY - GameUtil.randomInt(5), (byte) 11);
        }
        if(type == 15)
        {
            
            // The unarmed type 15 detonates at waitTimer 5 and again at 8. Each detonation is a
            // separate explode call without a report; at 26 it sends its single completion report
            // and returns before the bounds handling.
            if(!armed)
            {
                waitTimer++;
                if(waitTimer == 26)
                {
                    GameplayScreen.chatCtrl.onEventDone(this, true, posX, posY, lastX, lastY, owner);
                    return;
                }
                if(waitTimer  == 5 || waitTimer == 8)
                    isTimed = true;
            }
            if(isTimed)
            {
                isTimed = false;
                explode();
            }
        }
        // While MenuScreen.changed is set, castSkill is tried at each position until it succeeds
        // once. Type 0 passes smash 1.
        if (MenuScreen.changed && !landed)
        {
            byte smash = 0;
            if (type == 0)
            {
                smash = 1;
            }
            if (MenuScreen.castSkill(posX, posY, smash))
            {
                landed = true;
            }
        }
        // Horizontal margin beyond the field edges: 64 pixels, or 500 for type 19. Vertically only
        // the bottom is bounded, at maxDepth + 100.
        short lim = 64;
        if (type == 19) {
            lim = 500;
        }
        if (posX >= -lim && posX <= MenuScreen.limit + lim && posY <= MenuScreen.maxDepth + 100) {
            if (pathIndex < (xPath.length -1)) {
                pathIndex++;
            } else {
                // At the last point type 26 sets pending to 4 and marks the web when sparkTotal is
                // not 1, otherwise sets pending to 1, and then explodes.
                if (type == 26) {
                    if(ActionSequence.sparkTotal != 1)
                    {
                        hasWeb = true;
                        GameplayScreen.chatCtrl.pending = 4;
                    }else{
                        GameplayScreen.chatCtrl.pending  =1;
                    }
                }
                explode();
            }
        } else {
            // Leaving the field does not explode: it lifts any pause, records the exit point,
            // clears web or trap markers and reports with false.
            if(GameplayScreen.paused)
            {
                GameplayScreen.paused = false;
            }
            lastX = posX;
            lastY = posY;
            clearFlags();
            GameplayScreen.chatCtrl.onEventDone(this, false, posX, posY, lastX, lastY, owner);
        }
    }

    public final void render(Graphics g) {
        // Hidden bullets and type 31, which already exploded at launch, draw nothing.
        if(hidden)
            return;
        if (type == 31) {
            return;
        }
        if (hit) {
            // The hit overlay cycles five 32 by 32 frames stacked vertically in noImage, advancing
            // one per rendered frame.
            ++sparkleFrame;
            if (sparkleFrame == 5) {
                sparkleFrame = 0;
            }
            g.drawRegion(noImage, 0, (sparkleFrame * 32), 32, 32, 0, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
        }
        // Drawing priority is frameImage, then sprite, then image. Types 2 and 11 use scaled
        // painting with the variant, passing 2 and 4 respectively.
        if (frameImage != null) {
            GameCanvas.drawRotated(frameImage, rotation, g, posX, posY, true);
        } else if (sprite != null) {
            if(type == 2 || type == 11)
            {
                if(type == 2)
                    sprite.paintScaled(g,frame,posX,posY,variant,2);
                else
                    sprite.paintScaled(g,frame,posX,posY,variant,4);
            }else{
                sprite.paintFrame(frame, posX, posY, frameIndex, Graphics.HCENTER | Graphics.VCENTER,g);
            }
        } else {
            if (image == null) {
                // Unarmed type 15 draws a vertical beam from y -500 down to posY + 20 that narrows
                // as waitTimer grows. Below 15 it has four bands 20, 16, 10 and 4 wide; from 15 it
                // has three, from 17 two and from 20 one. From 23 on it draws nothing.
                if(!armed)
                {
                    int smallLeft = posX - 10;
                    if(waitTimer < 15)
                    {
                        g.setColor(0xffeaed);
                        g.fillRect(smallLeft, -500, 20, posY + 520);

                        g.setColor(0xffaeb7);
                        g.fillRect(posX - 8, -500, 16, posY + 520);

                        g.setColor(0xff6673);
                        g.fillRect(posX -5, -500, 10, posY + 520);
                        
                        g.setColor(0xf0424f);
                        g.fillRect(posX -2, -500, 4, posY + 520);
                        
                    }
                    if(waitTimer >= 15 && waitTimer < 17)
                    {
                        g.setColor(0xffeaed);
                        g.fillRect(posX - 7, -500, 14, posY + 520);

                        g.setColor(0xff6673);
                        g.fillRect(posX -5, -500, 10, posY + 520);

                        g.setColor(0xf0424f);
                        g.fillRect(posX -2, -500, 4, posY + 520);
                    }
                    if(waitTimer >= 17 && waitTimer < 20)
                    {
                        g.setColor(0xffeaed);
                        g.fillRect(posX - 4, -500, 8, posY + 520);

                        g.setColor(0xf0424f);
                        g.fillRect(posX -2, -500, 4, posY + 520);
                    }
                    if(waitTimer >= 20 && waitTimer < 23)
                    {
                        g.setColor(0xffeaed);
                        g.fillRect(posX -2, -500, 4, posY + 520);
                    }
                }
            } else {
                // Ids 0 to 8 and 49 re-cut their slice every frame. If the slice is missing, the
                // fallback crops a square cell, as wide as the image, at row variant. A variant of
                // -1 draws nothing for ids 0 to 8.
                if ((type >= 0 && type <= 8) || type == 49) {
                    if(type == 49)
                    {
                        Image bullet = GameCanvas.cutImageFromSlices(9, variant);
                        if(bullet != null)
                            g.drawImage(bullet, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (variant != -1) {
                        Image bullet = GameCanvas.cutImageFromSlices(0, variant);
                        if (bullet == null) {
                            g.drawRegion(image, 0, variant * image.getWidth(), image.getWidth(), image.getWidth(), 0, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            g.drawImage(bullet, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                } else {
                    g.drawImage(image, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
        // The type 49 beam advances here, once per rendered frame, after update has parked the
        // bullet and set ready. Phase one grows a line from the start point by the wind until its
        // end rises above targetY, then snaps it exactly to the target. Phase two grows a second
        // line from the target, subtracting y, until it reaches the final path y. The bullet then
        // jumps to the last point and explodes.
        if (type == 49 && ready) {
            int displayColor = pixelColor;
            // Mode 1 replaces the sampled pixel colour with a fixed green.
            if(GameplayScreen.chatCtrl.mode == 1)
                displayColor = 0x0AF552;
            if(!pathDone)
            {
                dragX += windX;
                dragY += windY;
                GameplayScreen.itemCtrl.showPoint(xPath[0] + dragX, yPath[0] + dragY);
                if(yPath[0] + dragY < targetY)
                {
                    pathDone = true;
                    dragY = targetY - yPath[0];
                    dragX = targetX - xPath[0];
                }
            }else{
                trailX += windX;
                trailY += windY;
                GameplayScreen.itemCtrl.showPoint(targetX + trailX, targetY - trailY);
                if(targetY - trailY >= yPath[yPath.length - 1])
                {
                    posX = xPath[xPath.length - 1];
                    posY = yPath[yPath.length - 1];
                    explode();
                }
            }
            if(GameplayScreen.mode != 2)
            {
                for (int k = 0; k < dotCount; k++) {
                    if ((k < ((dotCount / 2) + (dotCount / 4))) && (k > ((dotCount / 2) - (dotCount / 4)))) {
                        g.setColor(0xffffff);
                    } else {
                        g.setColor(displayColor);
                    }
                    g.drawLine(xPath[0] - (dotCount / 2) + k, yPath[0], xPath[0] - (dotCount / 2) + k + dragX, yPath[0] + dragY);
                }
                for (int k = 0; k < dotCount; k++) {
                    if ((k < ((dotCount / 2) + (dotCount / 4))) && (k > ((dotCount / 2) - (dotCount / 4)))) {
                        g.setColor(0xffffff);
                    } else {
                        g.setColor(displayColor);
                    }
                    g.drawLine(targetX - (dotCount / 2) + k, targetY, targetX - (dotCount / 2) + k + trailX, targetY - trailY);
                }
            }else{
                // Mode 2 draws each leg as a single line in the beam colour.
                g.setColor(displayColor);
                g.drawLine(xPath[0], yPath[0], xPath[0] + dragX, yPath[0] + dragY);
                g.setColor(displayColor);
                g.drawLine(targetX, targetY, targetX + trailX , targetY - trailY);
            }
        }
    }
}
