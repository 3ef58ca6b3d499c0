/*
 * Moves one projectile along precomputed trajectory arrays, taking one point per update() call,
 * with the drawing and effect flags chosen in init() from the bullet type and
 * GameScene.timeline.variant. On impact, explode() spawns Drawables and effect-list particles,
 * writes map cells, changes soldiers and reports back through GameScene.timeline.onEventDone.
 * Impact comes from the end of the path, from leaving the map bounds or from type-specific
 * triggers. All instances share the sprite images loaded once in the static initializer and the
 * static wind values, which grow the type 49 beam in paint(). Calls run in the order constructor,
 * then update() once per tick, then paint(), which draws whatever position and frame update() last
 * set.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A projectile fired by a {@link Soldier}.  Each bullet owns a path
 * (polyline of points) that it travels along; on impact a {@link Drawable}
 * explosion is created and the game's {@link EventTimeline} is notified.
 */
public final class Bullet {

	// ---- static wind state -----------------------------------------
	public static int windX;
	/**
	 * Wind is shared by every bullet: update() treats type 49 differently only when both
	 * components are non-zero, and paint() adds both to the beam lengths on each call.
	 */
	public static int windY;

	// ---- shared sprite sheets --------------------------------------
	private static Image bombImage, bulletImage, grenadeImage, webImage, chuoiImage,
			gaBullImage, eggImage, egg2Image, chuotImage, meteorImage,
			danImage, missileImage, khoangImage, daodatImage, daodat2Image,
			starImage, bigMissileImage, laserImage, cannonImage,
			chatlongImage, boomerangImage, noEffectImage, axitImage;
	/**
	 * Public so other classes can draw with it; here it is the plain image of types 26, 27, 29 and
	 * 33.
	 */
	public static Image rocketImage;
	/**
	 * Loaded from the same image pack as the private sheets and exposed for use outside this
	 * class.
	 */
	public static Image gunIconImage;

	public static byte[] savedData = null;
	// Rolling id for map objects placed on impact.
	public static int nextId = 200;

	static {
		// Runs once when the class is first used, so every sprite sheet exists before any bullet's
		// init() reads it.
		ImagePack pack = new ImagePack("/item/item");
		bombImage = pack.getImage("bomb.png");
		bulletImage = pack.getImage("specialbullet.png");
		grenadeImage = pack.getImage("grenade.png");
		webImage = pack.getImage("web.png");
		chuoiImage = pack.getImage("chuoi2.png");
		gaBullImage = pack.getImage("gaBull2.png");
		rocketImage = pack.getImage("rocket2.png");
		eggImage = pack.getImage("trungvang.png");
		egg2Image = pack.getImage("trung2.png");
		chuotImage = pack.getImage("chuotBull.png");
		meteorImage = pack.getImage("thienthach.png");
		danImage = pack.getImage("dan.png");
		missileImage = pack.getImage("13Missile.png");
		khoangImage = pack.getImage("khoang.png");
		daodatImage = pack.getImage("daodat.png");
		daodat2Image = pack.getImage("daodat2.png");
		starImage = pack.getImage("saobang.png");
		gunIconImage = pack.getImage("gunIcon.png");
		bigMissileImage = pack.getImage("bigMissile.png");
		laserImage = pack.getImage("laser.png");
		cannonImage = pack.getImage("cannon.png");
		chatlongImage = pack.getImage("chatlong.png");
		boomerangImage = pack.getImage("boomerang-big.png");
		// These two load directly rather than from the pack; if loading fails the exception is
		// swallowed and the field stays null, so class loading itself still succeeds.
		try {
			noEffectImage = Image.createImage("/effect/no.png");
			axitImage = Image.createImage("/item/axit.png");
		} catch (Exception e) {
		}
	}

	// ---- per-bullet state ------------------------------------------
	public int      angle;
	/**
	 * Set when the bullet passes Soldier.originX/originY; from then on paint() also loops a
	 * five-frame strip at the bullet.
	 */
	private boolean landed;
	/**
	 * Type id that selects nearly all behaviour in init(), update(), explode() and paint().
	 */
	public byte     type;
	/**
	 * Parallel trajectory arrays that pathStep indexes; they must be non-empty and of equal length
	 * because init() reads index 0 and update() reads both at the same index.
	 */
	public short[]  xs, ys; // trajectory

	/**
	 * Filled only for type 48 by the waypoint constructor; update() reads it only for that type.
	 */
	private Vector  points;                  // path points (for special bullets)
	/**
	 * When non-null, paint() draws this image rotated by angleDeg and ignores currentSprite.
	 */
	private Image   image;                   // rotated sprite

	/**
	 * Anchor for type 49's second beam segment: the highest trajectory point, or with wind the
	 * second-to-last point.
	 */
	private int     targetX, targetY;
	/**
	 * False while the first beam segment grows from the start point; becomes true once that
	 * segment rises past targetY.
	 */
	private boolean onPath;
	/**
	 * Counts updates spent at the second-to-last point under wind; at 10 the beam starts.
	 */
	private int     stepCount;
	/**
	 * Offset of the first beam segment's end from xs[0], ys[0], grown by wind in each paint().
	 */
	private int     trailX, trailY;
	/**
	 * Offset of the second beam segment from the target, grown by wind in each paint().
	 */
	private int     trailDX, trailDY;

	private int     x, y;
	/**
	 * Index of the next waypoint in points that type 48 waits to reach.
	 */
	private int     pathIndex;
	/**
	 * Written only when the bullet leaves the screen, and passed to onEventDone together with the
	 * current position.
	 */
	private int     lastX, lastY;
	/**
	 * Base animation frame for type 48; raised by 4 at each waypoint reached.
	 */
	private int     driftOffset;
	/**
	 * Counts the three updates the transitional frame stays shown after a waypoint.
	 */
	private int     blendTick;
	/**
	 * Update counter of type 15; it times the re-arming, the beam's narrowing in paint() and the
	 * final report.
	 */
	private int     fallCounter;
	/**
	 * Set once the wind wait ends; paint() grows and draws the type 49 beam only after that.
	 */
	private boolean reachedEnd;
	/**
	 * Extra frame added to driftOffset while drifting: 1 or 3, depending on the movement
	 * direction.
	 */
	private int     driftPhase;
	/**
	 * Direction of the last step, from atan2 on the position delta; also the rotation applied to
	 * image.
	 */
	private int     angleDeg;
	/**
	 * Slot of the firing soldier in Battle.soldiers; explode() relocates or reads it for some
	 * types.
	 */
	private byte    owner;
	/**
	 * Pixel 5 of the type 49 slice image, used as the beam colour when the variant is not 1.
	 */
	private int     pixelColor;
	/**
	 * Once MapLayer.checkCell reports a hit, the cell check is skipped for the rest of the flight.
	 */
	private boolean stuck;

	/**
	 * Column argument to currentSprite.draw: 0 or 2 from updateAim(), or 0 or 3 for type 37 when
	 * moving vertically.
	 */
	private int     frame = 0;
	/**
	 * Type 26 only: set when the path ends with spawnCount other than 1; explode() then requests a
	 * flash.
	 */
	private boolean fading      = false;
	/**
	 * Type 17 only: set at the charge tick so that explode() also calls requestTouch.
	 */
	private boolean sparking    = false;
	/**
	 * Type 28 only: set after the path end so that countdown() explodes it 20 updates later.
	 */
	private boolean hoverFlag   = false;
	/**
	 * Marked bullets recompute animFrame from the direction of travel on each update.
	 */
	private boolean marked      = false;
	/**
	 * Makes update() recompute frame from the soldier's side on each update.
	 */
	private boolean extraFlag   = false;
	/**
	 * Drawn directly by paint() when both image and currentSprite are null; when it is also null,
	 * only the type 15 beam can be drawn.
	 */
	private Image   currentImage  = null;
	/**
	 * Animated rotated sprite; when image is null, paint() falls back to this.
	 */
	private RotatedImageSet currentSprite = null;
	/**
	 * Frame index passed to the sprite; advanced by animate(), or derived from the angle for
	 * marked bullets.
	 */
	private int     animFrame = 0;
	/**
	 * sendDelayed() emits on every fourth call, then resets this to zero.
	 */
	private int     shotCount = 0; // counter for delayed trail effects

	/**
	 * Emits effect 0 on every fourth update through sendDelayed().
	 */
	private boolean fired      = false;
	/**
	 * Adds jittered effect 19 at each position, and at the midpoint of any step of 10 pixels or
	 * more.
	 */
	private boolean hasTrail   = false;
	/**
	 * Adds jittered effect 21 around each position, plus one at the midpoint of long steps.
	 */
	private boolean hasSpark   = false;
	/**
	 * Emits effect 1 on every fourth update through sendDelayed().
	 */
	private boolean hasSmoke   = false;
	/**
	 * Steps the sprite animation forwards on each update; it needs a non-null currentSprite.
	 */
	private boolean flying     = false;
	/**
	 * Types 14 and 40 emit the swinging side effects of spinArc() on each update.
	 */
	private boolean wasHit     = false;
	/**
	 * Steps the animation backwards when not flying; markAbove() picks this or flying.
	 */
	private boolean delayed    = false;
	/**
	 * Type 15 explodes on the next update while this is set; update() clears it after use.
	 */
	private boolean armed      = false;
	/**
	 * False only for type 15, which enables its fall counter and the beam drawing in paint().
	 */
	private boolean alive      = true;
	/**
	 * Emits effect 1 at the bullet on every update.
	 */
	private boolean glowing    = false;
	/**
	 * Emits effect 8 on every tenth game tick.
	 */
	private boolean spinning   = false;

	/**
	 * Cycles 0 to 4 and selects a 32-pixel row of the landing strip.
	 */
	private int     frameCount = 0; // frame of the impact animation
	/**
	 * update() advances it and never past the last index; public so it can be set from outside.
	 */
	public  int     pathStep   = 0; // index into xs/ys
	private int     trailLength = 10;        // trail width in pixels

	/**
	 * Direction of spinArc's offset change; it flips every third call.
	 */
	private boolean swing    = false;
	/**
	 * Signed distance of the side effects from the bullet, accumulated by spinArc().
	 */
	private int     swingOffset = 0;
	/**
	 * Counts spinArc() calls up to 3 before the direction flips.
	 */
	private int     swingTick   = 0;
	/**
	 * The first spinArc() call moves the offset by 4; every later call moves it by 2.
	 */
	private int     swingStep   = 4;
	/**
	 * Tick counter shared by checkHit(), countdown(), drop() and the charge logic of types 17 and
	 * 19.
	 */
	private int     ageTicks    = 0;
	/**
	 * True for three updates after a type 48 waypoint, while the transitional frame is shown.
	 */
	private boolean drifting    = false;
	/**
	 * Set for type 36 fired by soldier kind 13 or 14; paint() then draws nothing.
	 */
	private boolean cooldown    = false;

	/**
	 * Stays 0 unless passed in; init() slices sprites with it, and -1 makes paint() draw nothing
	 * for types 0 to 8.
	 */
	private int     bulletSize;		// used to get sprites from gun size image slices

	/**
	 * Construct a basic bullet.
	 *
	 * @param kind     bullet type id
	 * @param startX   x coordinates of the trajectory
	 * @param startY   y coordinates of the trajectory
	 * @param ownerId  slot index of the firing soldier
	 */
	public Bullet(byte kind, short[] startX, short[] startY, byte ownerId) {
		// bulletSize keeps its default of 0 here.
		init(kind, startX, startY, ownerId);
	}

	/**
	 * Construct a bullet whose sprite is taken from the given image slice.
	 */
	public Bullet(byte kind, short[] startX, short[] startY, byte ownerId, int size) {
		// Must be set before init(), because init() slices the sprite images by bulletSize.
		bulletSize = size;
		init(kind, startX, startY, ownerId);
	}

	/**
	 * Construct a bullet with an additional list of path points.
	 */
	public Bullet(byte kind, short[] startX, short[] startY, byte ownerId,
		   short[] pathX, short[] pathY) {
		// init() runs first because buildPath() reads the type that init() sets.
		init(kind, startX, startY, ownerId);
		buildPath(pathX, pathY);
	}

	/** Map a weapon slot to its bullet type id. */
	public static byte mapType(byte weaponId) {
		// Weapon ids not listed here map to type 0; for example, weapon 3 gives type 9 and weapon
		// 14 gives type 33.
		switch (weaponId) {
			case 1:  return 1;
			case 2:  return 2;
			case 3:  return 9;
			case 4:  return 10;
			case 5:  return 11;
			case 6:  return 19;
			case 7:  return 21;
			case 8:  return 17;
			case 9:  return 49;
			case 10: return 48;
			case 14: return 33;
			case 15: return 37;
			default: return 0;
		}
	}

	/**
	 * Needs a live GameScene.timeline and Battle.currentSoldier(), because both are read below and
	 * explode() may run from inside this method.
	 */
	private void init(byte kind, short[] startX, short[] startY, byte ownerId) {
		type = kind;
		owner = ownerId;
		xs = startX;
		ys = startY;
		x = startX[0];
		y = startY[0];
		image = null;

		// The variant branches below test only 0 and 1; any other value leaves those types without
		// a sprite.
		byte weapon = GameScene.timeline.variant;

		System.out.println("BulletId:"+kind);
		switch (kind) {
			case 0:
				if (weapon == 0) {
					// Slice 0 of the sized slice set; paint() later slices again, since types 0 to
					// 8 take the currentImage path.
					currentImage  = GameCanvas.cutImageFromSlices(0,bulletSize);
					hasTrail   = true;
					currentSprite  = null;
				}
				if (weapon == 1) {
					currentSprite  = new RotatedImageSet(cannonImage,14,14);
					hasSpark   = true;
					flying     = true;
				}
				break;
			case 1:
				image  = GameCanvas.cutImageFromSlices(1,bulletSize);
				marked = true;
				fired  = true;
				break;
			case 2:
				if (weapon == 0) {
					currentSprite  = new RotatedImageSet(2,16,16);
					currentSprite.frameCount = 2;
					flying     = true;
				}
				if (weapon == 1) {
					currentSprite  = new RotatedImageSet(2,16,16);
					currentSprite.frameCount = 2;
					flying     = true;
				}
				break;
			case 3:
				currentSprite  = new RotatedImageSet(bombImage,24,24);
				hasSmoke   = true;
				flying     = true;
				break;
			case 4:
			case 16:
				flying  = true;
				currentSprite  = new RotatedImageSet(bulletImage,32,32);
				fired   = true;
				break;
			case 5:
			case 36:
				currentSprite  = new RotatedImageSet(bulletImage,32,32);
				// Types 5 and 36 emit the delayed effect only when the current soldier is not
				// frozen.
				if (!Battle.currentSoldier().frozen) {
					fired = true;
				}
				break;
			case 6:
				currentSprite  = new RotatedImageSet(5,20,20);
				currentSprite.frameCount = 4;
				flying = true;
				break;
			case 7:
			case 31:
				currentSprite  = new RotatedImageSet(grenadeImage,8);
				// Whether the bullet starts to the right of the soldier picks forward or backward
				// animation.
				markAbove();
				fired = true;
				break;
			case 8:
			case 56:
				currentSprite  = new RotatedImageSet(webImage,12,12);
				markAbove();
				fired = true;
				break;
			case 9: {
				if (weapon == 0) {
					Image sliced = GameCanvas.cutImageFromSlices(3,bulletSize);
					currentSprite  = new RotatedImageSet(sliced,4);
				}
				if (weapon == 1) {
					currentSprite  = new RotatedImageSet(chuoiImage,4);
				}
				// Sets the column once; type 9 does not set extraFlag, so it is not refreshed
				// afterwards.
				updateAim();
				flying = true;
				break;
			}
			case 10:
				if (weapon == 0) {
					image  = GameCanvas.cutImageFromSlices(4,bulletSize);
					marked = true;
				}
				if (weapon == 1) {
					image  = GameCanvas.cutImageFromSlices(4,bulletSize);
					marked = true;
					hasSpark = true;
				}
				break;
			case 11:
				if (weapon == 0) {
					currentSprite  = new RotatedImageSet(5,20,20);
					currentSprite.frameCount = 4;
					hasSmoke   = true;
					flying     = true;
				}
				if (weapon == 1) {
					// Forced to 0 so that paint()'s drawFrame uses the first size slot for this
					// sprite.
					bulletSize = 0;
					currentSprite = new RotatedImageSet(danImage, 18, 18);
					fired  = true;
					flying = true;
				}
				break;
			case 12:
				currentSprite  = new RotatedImageSet(5,20,20);
				currentSprite.frameCount = 4;
				hasSmoke   = true;
				flying     = true;
				break;
			// These types have no image or sprite; they are visible only through the glow effect.
			case 13:
			case 34:
			case 57:
				glowing = true;
				break;
			case 14:
			case 40:
				wasHit = true;
				break;
			// Armed to explode on the first update; alive=false starts the beam countdown in
			// update() and paint().
			case 15:
				armed  = true;
				alive  = false;
				break;
			case 17:
			case 18: {
				if (weapon == 0) {
					Image sliced = GameCanvas.cutImageFromSlices(8,bulletSize);
					currentSprite  = new RotatedImageSet(sliced,8);
				}
				if (weapon == 1) {
					Image sliced = GameCanvas.cutImageFromSlices(8,bulletSize);
					currentSprite  = new RotatedImageSet(sliced,8);
					hasSpark = true;
				}
				flying = true;
				extraFlag = true;
				break;
			}
			case 19:
				if (weapon == 0) {
					image  = GameCanvas.cutImageFromSlices(6,bulletSize);
				}
				if (weapon == 1) {
					image  = gaBullImage;
					spinning   = true;
					hasTrail   = true;
				}
				marked = true;
			break;
			case 20:
				if (weapon == 0) {
					currentSprite  = new RotatedImageSet(eggImage,12,11);
				}
				if (weapon == 1) {
					currentSprite  = new RotatedImageSet(egg2Image,20,20);
				}
				flying = true;
			break;
			case 21: {
				if (weapon == 0) {
					Image sliced = GameCanvas.cutImageFromSlices(7,bulletSize);
					currentSprite  = new RotatedImageSet(sliced,4);
					flying     = true;
				}
				if (weapon == 1) {
					currentSprite  = new RotatedImageSet(boomerangImage,4);
					flying     = true;
					hasSpark = true;
				}
			break;
			}
			case 22:
				currentSprite  = new RotatedImageSet(chuotImage,25,13);
				flying     = true;
				extraFlag  = true;
				break;
			case 23:
			case 54:
				currentSprite  = new RotatedImageSet(starImage,15,15);
				flying     = true;
				marked     = true;
				break;
			case 24:
				currentSprite  = new RotatedImageSet(meteorImage,27,28);
				flying = true;
				break;
			case 25:
				currentSprite  = new RotatedImageSet(daodatImage,16,16);
				flying = true;
				break;
			case 26:
			case 27:
			case 33:
				image   = rocketImage;
				marked  = true;
				fired   = true;
				break;
			case 28:
				currentSprite  = new RotatedImageSet(missileImage,23,23);
				flying     = false;
				break;
			case 29:
				image   = rocketImage;
				marked  = true;
				break;
			case 30:
				currentSprite  = new RotatedImageSet(khoangImage,32,32);
				flying = true;
				break;
			case 32:
			case 41:
				currentImage  = null;
				fired = true;
				break;
			case 37:
				currentSprite  = new RotatedImageSet(bigMissileImage,18,39);
				flying = true;
				break;
			case 43:
				currentImage   = Soldier.bombImage;
				break;
			case 44:
				currentSprite  = new RotatedImageSet(laserImage,19,19);
				marked = true;
				break;
			case 47:
				currentSprite  = new RotatedImageSet(axitImage,15,15);
				marked = true;
				break;
			case 48:
				currentSprite  = new RotatedImageSet(null,14,14);
				break;
			case 49: {
				// The sampled pixel is index 5 in row-major order, so the slice needs at least six
				// pixels.
				Image sliced  = GameCanvas.cutImageFromSlices(9,bulletSize);
				currentImage  = sliced;
				if (GameScene.gameMode==0) hasTrail = true;
				int w = sliced.getWidth();
				int h = sliced.getHeight();
				int[] px = new int[w*h];
				sliced.getRGB(px, 0, w, 0, 0, w, h);
				pixelColor =  px[5];
				break;
			}
			case 51:
			case 53:
				hasTrail = true;
				break;
			case 52:
				currentSprite  = new RotatedImageSet(daodat2Image,24,24);
				flying = true;
				break;
			case 55:
				currentSprite  = new RotatedImageSet(chatlongImage,20,20);
				flying = true;
				break;
		}

		// Example: for ys = {300, 250, 240, 260}, the target is the third point, the highest on
		// screen.
		if (type == 49) {
			int[] f = findLowest(xs, ys);
			targetX = f[0];
			targetY = f[1];
		}

		// Every new bullet resets the camera lock; explode() and the block below may set it to 2.
		Camera.lockMode = 0;

		// These types explode while still in construction, before any update() call.
		if (type == 31 || type == 32 || type == 35) {
			explode();
			if (Battle.currentSoldier().kind != 15) {
				Camera.lockMode = 2;
			}
		}

		// Soldier kind 13 narrows its limits to -5..5; explode() later sets the right limit back
		// to 8.
		if (Battle.currentSoldier().kind == 13) {
			Battle.currentSoldier().leftLimit = -5;
			Battle.currentSoldier().rightLimit = 5;
			if (type == 36) {
				Battle.currentSoldier().delayCounter = 1;
				// The soldier stores the trajectory's final x; the sprite is hidden through
				// cooldown.
				Battle.currentSoldier().killCount = xs[xs.length - 1];
				cooldown = true;
			}
		}

		if (Battle.currentSoldier().kind == 14 && type == 36) {
			Battle.currentSoldier().killCount = xs[xs.length - 1];
			Battle.currentSoldier().finished = true;
			cooldown = true;
		}

		// effect at the start of the path
		if (GameScene.timeline.variant == 1) {
			// Variant 1 spawns a Drawable at the muzzle except for types 11 and 18; other variants
			// add effect 0 except for types 42 and 47.
			if (type != 11 && type != 18) {
				new Drawable(xs[0], ys[0], (byte) 0);
			}
		} else {
			if (type != 42 && type != 47)	GameScene.effectList.addEffect(xs[0], ys[0], (byte) 0);
		}

		// Type 45 starts the canvas shot effect from tick 0.
		if (type == 45) {
			GameCanvas.shotEffectActive = true;
			GameCanvas.shotEffectTick = 0;
		}

		//Sound Effect for Fire
		SoundManager.play(1);
	}

	// Step the sprite animation forwards, or backwards when isFalling
	private void animate(boolean isFalling) {
		// Types 3, 4 and 20 alternate frames 0 and 1 every two scene ticks, type 55 advances on
		// even game ticks, and the rest advance on every call; the frame wraps to 0 at frameCount.
		if (!isFalling) {
			if (type==3 || type==4 || type==20){
				animFrame = (GameScene.tickCounter/2)%2;
			} else if (type == 55) {
				if (GameCanvas.gameTick % 2 == 0) animFrame++;
			} else {
				animFrame++;
			}
			if (animFrame==currentSprite.frameCount) animFrame = 0;

		} else {
			// Backward stepping wraps to the last frame once animFrame has gone below zero; type 4
			// keeps its two-frame alternation.
			if (animFrame<0) {
				animFrame = currentSprite.frameCount-1;
			} else if (type==4) {
				animFrame = (GameScene.tickCounter/2)%2;
			} else {
				animFrame--;
			}
		}
	}

	/**
	 * Only type 48 stores its waypoints; for any other type the vector stays empty.
	 */
	private void buildPath(short[] pathX, short[] pathY) {
		points = new Vector();
		if (type==48) {
			for (int s=0; s<pathX.length; s++) {
				points.addElement(new IntRect(pathX[s], pathY[s]));
			}
		}
		points.size();
	}

	public static boolean isHeavy(int bullet) {
		// Types 4, 14, 16, 23 and 28 count as heavy.
		return bullet == 4
			|| bullet == 14
			|| bullet == 16
			|| bullet == 23
			|| bullet == 28;
	}

	/**
	 * Walk the line between the two points and return the first solid
	 * map position on it, or {@code null} if there is none.
	 */
	public static int[] traceLine(int startX, int startY, int endX, int endY) {
		// Integer line walk: scale is the longer axis length and fraction the shorter one; each
		// step moves along the major axis, and also along the minor axis when the error reaches
		// scale.
		int dx = endX - startX;
		int dy = endY - startY;
		int x = startX;
		int y = startY;

		int signX;
		if (dx < 0) signX = -1;
		else if (dx > 0) signX = 1;
		else signX = 0;

		int signY;
		if (dy < 0) signY = -1;
		else if (dy > 0) signY = 1;
		else signY = 0;

		int scale = Math.abs(dx);
		int fraction = Math.abs(dy);
		int stepX, stepY;

		// Ties go here, so when |dx| equals |dy| every step is diagonal.
		if (scale <= fraction) {
			scale = Math.abs(dy);
			fraction = Math.abs(dx);
			if (dy < 0) stepY = -1;
			else if (dy > 0) stepY = 1;
			else stepY = 0;
			stepX = 0;
		} else {
			stepY = 0;
			stepX = signX;
		}

		// Starting the error at half of scale rounds the minor-axis steps to the nearest pixel.
		int error = scale >> 1;

		// Checks scale+1 points, both ends included. For (0,0) to (4,2) it checks (0,0), (1,1),
		// (2,1), (3,2) and (4,2); a zero-length line checks only the start point.
		for (int i = 0; i <= scale; i++) {
			GameScene gamePlay = GameScene.instance;
			if (MapLayer.isSolid(x, y)) {
				return new int[]{x, y};
			}

			error += fraction;
			if (error >= scale) {
				error -= scale;
				x += signX;
				y += signY;
			} else {
				x += stepX;
				y += stepY;
			}
		}
		return null;
	}

	private void updateAim() {
		// Column 0 when the bullet is right of the current soldier, otherwise 2.
		frame = x>Battle.currentSoldier().posX?0:2;
	}

	private void sendDelayed(byte effectType) {
		// Emits on the fourth call and resets, so one effect is added per four updates.
		shotCount++;
		if (shotCount >3) {
			GameScene.effectList.addEffect(x, y, effectType);
			shotCount = 0;
		}
	}

	public static boolean isSpecial(int bullet) {
		// Types 17 and 19 charge up in update() and act when the tick count reaches the timeline
		// level.
		return bullet == 17 || bullet == 19;
	}

	/**
	 * Locate the point in a trajectory that has the smallest {@code y}
	 * value (i.e. the highest point on screen).
	 */
	private static int[] findLowest(short[] xArr, short[] yArr) {
		// Ties resolve to the earliest index, because the second loop returns on the first match.
		int lowestY = yArr[0];
		for (int i = 1; i < yArr.length; i++) {
			if (yArr[i] < lowestY) lowestY = yArr[i];
		}
		for (int i = 0; i < yArr.length; i++) {
			if (yArr[i] == lowestY) {
				return new int[]{xArr[i], yArr[i]};
			}
		}
		return null;
	}

	private void markAbove() {
		// To the right of the soldier it animates forwards, otherwise backwards.
		if (x > Battle.currentSoldier().posX) {
			flying = true;
		} else {
			delayed = true;
		}
	}

	// Emits effects on both sides of the bullet, swinging back and forth
	private void spinArc(int flag) {
		// The offset moves by swingStep and changes direction every third call, so the side
		// effects sway about the bullet.
		if (swing) {
			swingOffset += swingStep;
		} else {
			swingOffset -= swingStep;
		}
		swingStep = 2;

		// The two points sit mirrored along EventTimeline.swingAngle; the shift by 10 divides the
		// product by 1024.
		int mirrorX1 = x + (MathUtil.cos(EventTimeline.swingAngle) * swingOffset >> 10);
		int mirrorY1 = y - (MathUtil.sin(EventTimeline.swingAngle) * swingOffset >> 10);
		int mirrorX2 = x - (MathUtil.cos(EventTimeline.swingAngle) * swingOffset >> 10);
		int mirrorY2 = y + (MathUtil.sin(EventTimeline.swingAngle) * swingOffset >> 10);

		// With flag 0 both sides use effect 7, and with flag 1 both use 13.
		GameScene.effectList.addEffect(mirrorX1, mirrorY1, (byte) (flag != 0 ? 13 : 7));
		GameScene.effectList.addEffect(mirrorX2, mirrorY2, (byte) (flag == 0 ? 7 : 13));

		if (flag == 1) {
			// Shifting by 9 instead of 10 puts this pair twice as far out as the first pair.
			int farX1 = x + (MathUtil.cos(EventTimeline.swingAngle) * swingOffset >> 9);
			int farY1 = y - (MathUtil.sin(EventTimeline.swingAngle) * swingOffset >> 9);
			int farX2 = x - (MathUtil.cos(EventTimeline.swingAngle) * swingOffset >> 9);
			int farY2 = y + (MathUtil.sin(EventTimeline.swingAngle) * swingOffset >> 9);
			GameScene.effectList.addEffect(farX1, farY1, (byte) 7);
			GameScene.effectList.addEffect(farX2, farY2, (byte) 7);
		}

		swingTick++;
		if (swingTick == 3) {
			swingTick = 0;
			swing = !swing;
		}
	}

	private void checkHit() {
		// Type 25 runs this on every update; on solid ground it sprays debris and writes its type
		// into the map cell.
		ageTicks++;
		GameScene gamePlay = GameScene.instance;
		if (MapLayer.isSolid(x, y)) {
			GameScene.effectList.addEffectWithSize(x, y, MathUtil.randomInt(4),
					MathUtil.randomRange(-8, -5), (byte) 2);
			MapLayer.setCell(x, y, type);
		}
		// It explodes when left or right of the map, below it, or above y=100.
		if (x < 0 || x > MapLayer.width || y > MapLayer.height || y < 100) {
			explode();
		}
	}

	private void countdown() {
		if (hoverFlag) {
			ageTicks++;
			if (ageTicks == 20) {
				ageTicks = 0;
				explode();
			}
		}
	}

	private void drop() {
		// Applied after update() has set y from the path, so type 30 sits two pixels below each
		// path point.
		y += 2;
		GameScene gamePlay = GameScene.instance;
		if (MapLayer.isSolid(x, y)) {
			// The map cell is written 5 pixels above the probe point, and two debris effects
			// spread in opposite x directions.
			MapLayer.setCell(x, y - 5, type);
			GameScene.effectList.addEffectWithSize(x, y, MathUtil.randomInt(5),
					MathUtil.randomInt(5), (byte) 2);
			GameScene.effectList.addEffectWithSize(x, y, -MathUtil.randomInt(5),
					MathUtil.randomInt(5), (byte) 2);
		}
		ageTicks++;
		if (ageTicks == 0) explode();
	}

	/**
	 * Named constant for the type that takes the higher effect-2 chance in explode().
	 */
	private static final int GRENADE = 7;

	private void clearFlags() {
		// Types 26 and 17 drop their pending flag and set the timeline's pendingSteps to 1;
		// update() calls this when the path runs out and when the bullet leaves the screen.
		if (type == 26) {
			fading = false;
			GameScene.timeline.pendingSteps = 1;
		}
		if (type == 17) {
			sparking = false;
			GameScene.timeline.pendingSteps = 1;
		}
	}

	private void explode() {
		// Except for types 5, 6, 22 and 30, the first soldier whose 34-by-34 box (from posX-17,
		// posY-29) contains the impact point gets action 2 or 0 by facing; the loop stops at that
		// soldier.
		if (type!=6 && type!=5 && type!=22 && type!=30) {
			for (int t = 0; t < Battle.soldiers.length; t++) {
				Soldier sl = Battle.soldiers[t];
				if (sl == null) continue;
				int sX = sl.posX;
				int sY = sl.posY;
				if (MathUtil.contains(x, y, sX-17, sY-29, 34, 34)) {
					Battle.soldiers[t].setAction(Battle.soldiers[t].facing != 0 ? 2 : 0);
					break;
				}
			}
		}

		if (type==34) {
			new Drawable(x, y, (byte) 1);
		} else if (type==4){
			EventTimeline.startSlide(x,y);
		} else if (type==14) {
			EventTimeline.startPulse(x,y);
		} else if (type==13) {
			EventTimeline.addEffect(x);
		} else if (type==23) {
			EventTimeline.requestCombo();
		} else if (type==16) {
			new Drawable(x, y, (byte) 0);
			GameScene.timeline.startMove(x,y);
		} else if (type==17) {
			if (sparking) {
				GameScene.timeline.requestTouch(x,y);
			}
			new Drawable(x, y, (byte) 0);
			GameScene gamePlay = GameScene.instance;
			MapLayer.setCell(x, y, type);
		} else if (type==26) {
			if (fading) {
				EventTimeline.requestFlash();
			}
			new Drawable(x, y, (byte) 0);
			GameScene gamePlay = GameScene.instance;
			MapLayer.setCell(x, y, type);
		} else if (type==28) {
			EventTimeline.requestShake();
			new Drawable(x, y, (byte) 0);
		} else if (type==30) {
			new Drawable(x, y, (byte) 1);
		} else if (type==5 || type==36) {
			// Types 5 and 36 move the owning soldier to the impact point and take away its
			// control.
			Battle.placeSoldier(owner, (short) x, (short) y);
			Soldier sl = Battle.soldiers[owner];
			if  (!sl.idle) sl.idle=true;
			sl.canControl = false;
			// A soldier that is not frozen gets a Drawable; a frozen kind 13 restores its right
			// limit and sprays debris, and a frozen kind 14 clears its fired and finished flags.
			if (!Battle.currentSoldier().frozen) {
				new Drawable(x, y, (byte) 1);
			}  else {
				// update limit
				if (Battle.currentSoldier().kind == 13) {
					Battle.currentSoldier().delayCounter = 0;
					Battle.currentSoldier().rightLimit = 8;
					GameScene.effectList.addEffectWithSize(x, y, MathUtil.randomInt(4), MathUtil.randomRange(-8 ,-5), (byte) 3);
					GameScene.effectList.addEffectWithSize(x, y, MathUtil.randomInt(3), MathUtil.randomRange(-8 ,-4), (byte) 3);
					GameScene.effectList.addEffectWithSize(x, y, MathUtil.randomInt(2), MathUtil.randomRange(-8 ,-4), (byte) 3);
				}
				if (Battle.currentSoldier().kind == 14) {
					Battle.currentSoldier().fired = false;
					Battle.currentSoldier().finished = false;
				}
			}
		} else if (type==8 || type==56) {
			// Places a map object with the next rolling id, offset so the object sits around the
			// impact point.
			MapLayer.addObject(new Flags(nextId++, x-21, y-20, Flags.defaultKind, true));
			new Drawable (x, y, (byte) 1);
		} else if (type==57) {
			new Drawable (x, y, (byte) 1);
		} else if (type==53) {
			// no effect
		} else if (type==47) {
			new Drawable(x, y, (byte) 10);
			GameScene gamePlay = GameScene.instance;
			MapLayer.setCell(x, y, type);
		} else {
			GameScene gamePlay = GameScene.instance;
			MapLayer.setCell(x, y, type);
			// A nonzero roll of randomInt(chance) picks effect 2, otherwise 3, so types with
			// chance 2 get a different mix than those with 3.
			int chance = (type==0 || type==GRENADE || type==3 || type==31 || type==32) ? 2 : 3;
			if (type==31||type==32) {
				// Types 31 and 32 hide the current soldier at impact.
				Battle.currentSoldier().visible = false;
			}
			if (type == 31) {
				// Type 31 adds three explosions 30 pixels apart, each with effect 4, and then
				// three debris effects.
				new Drawable(x-30, y+5, (byte) 0);
				new Drawable(x,y, (byte) 0);
				new Drawable(x+30, y+5, (byte) 0);
				GameScene.effectList.addEffect(x-30, y+5, (byte) 4);
				GameScene.effectList.addEffect(x, y, (byte) 4);
				GameScene.effectList.addEffect(x+30, y+5, (byte) 4);
				GameScene.effectList.addEffectWithSize(x, y, MathUtil.randomInt(4), MathUtil.randomRange(-8 ,-5), (byte) 3);
				GameScene.effectList.addEffectWithSize(x, y, MathUtil.randomInt(3), MathUtil.randomRange(-8 ,-4), (byte) 3);
				GameScene.effectList.addEffectWithSize(x, y, MathUtil.randomInt(2), MathUtil.randomRange(-8 ,-4), (byte) 3);
			}

			// Two mirrored pairs of debris are thrown up to either side; type 19 uses effect 8 for
			// all of them.
			for (int k=0; k<2; k++) {
				byte randType = (byte) (MathUtil.randomInt(chance)>0 ? 2 : 3);
				if (type == 19) randType = (byte) 8;
				GameScene.effectList.addEffectWithSize(x, y, Math.abs(MathUtil.randomInt(4)), -MathUtil.randomRange(8, 10), randType);
				GameScene.effectList.addEffectWithSize(x, y, -Math.abs(MathUtil.randomInt(4)), -MathUtil.randomRange(8, 10), randType);
			}

			if (type==3) {
				new Drawable(x-30, y+5, (byte) 0);
				new Drawable(x,y, (byte) 0);
				new Drawable(x+30, y+5, (byte) 0);
				GameScene.effectList.addEffect(x-30, y+5, (byte) 4);
				GameScene.effectList.addEffect(x, y, (byte) 4);
				GameScene.effectList.addEffect(x+30, y+5, (byte) 4);
			} else if (type==15) {
				new Drawable(x, y+20, (byte) 0);
				GameScene.effectList.addEffect(x, y, (byte) 4);
			} else if (type==13) {
				// handled above
			} else if (type==19) {
				GameScene.effectList.addEffectWithSize(x, y, MathUtil.randomInt(4), MathUtil.randomRange(-8 ,-5), (byte) 10);
			} else if (type==22) {
				new Drawable(x-30, y+5, (byte) 0);
				new Drawable(x,y, (byte) 0);
				new Drawable(x+30, y+5, (byte) 0);
				GameScene.effectList.addEffectWithSize(x, y, MathUtil.randomInt(4), MathUtil.randomRange(-8 ,-5), (byte) 9);
			} else if (type==35) {
				if (Battle.currentSoldier().kind != 15) {
					new Drawable(x-15, y+15, (byte) 0);
					new Drawable(x+15, y+15, (byte) 0);
				}
			} else if (type==37) {
				// Types 37, 40, 54, 50 and 55 record the impact point in scene-wide flags for the
				// scene to draw.
				GameScene.ringActive = true;
				GameScene.ringX = x;
				GameScene.ringY = y;
			} else if (type==40) {
				GameScene.sparkActive = true;
				GameScene.sparkX = x;
				GameScene.sparkY = y;
			} else if (type == 54) {
				GameScene.burstActive = true;
				GameScene.burstX = x;
				GameScene.burstY = y;
				new Drawable(x, y, (byte) 14);
			} else if (type == 50) {
				GameScene.blastActive = true;
				GameScene.blastX = x;
				GameScene.blastY = y;
				Camera.lockMode = 2;
			} else if (type == 55) {
				GameScene.flashActive = true;
				GameScene.flashX = x;
				GameScene.flashY = y;
				new Drawable(x, y, (byte) 15);
			} else if (type == 55) {
				new Drawable(x, y, (byte) 15);
			} else if (type == 54) {
				new Drawable(x, y, (byte) 14);
			} else if (type == 42) {
				// Every kind-16 soldier not in state 5 adds a particle line from itself to the
				// impact point.
				for (int t = 0; t < Battle.soldiers.length; t++) {
					Soldier sl = Battle.soldiers[t];
					if (sl != null && sl.kind == 16 && sl.state != 5) {
						EventTimeline.trailParticles.addElement(new IntRect(sl.posX, sl.posY, x, y));
					}
				}
				EventTimeline.trailActive = true;
			} else if (type == 45) {
				// Type 45 adds an effect from the owner's position to the impact point.
				GameScene.effectList.addEffectForced(Battle.soldiers[owner].posX, Battle.soldiers[owner].posY, x, y, 0);
				GameScene.sparkActive = true;
				GameScene.sparkX = x;
				GameScene.sparkY = y;
			} else if (type == 43) {
				new Drawable(x, y, (byte) 7);
			} else if (type == 44) {
				new Drawable(x, y, (byte) 9);
			} else if (type == 48) {
				new Drawable(x, y, (byte) 7);
			} else if (type == 51) {
				new Drawable(x, y, (byte) 12);
			} else if (type == 53) {
				//no effect
			} else {
				// In variant 0, type 49 gets Drawable 9 and everything else a standard explosion
				// with effect 4.
				if (GameScene.timeline.variant == 0) {
					if (type == 49) {
						new Drawable(x, y, (byte) 9);
					} else {
						new Drawable(x, y, (byte) 0);
						GameScene.effectList.addEffect(x, y, (byte) 4);
					}
				} else {
					// In the other variants, type 0 spawns three explosions 35 pixels apart, types
					// 9 and 20 spawn Drawable 7, and type 49 rains three particle lines from
					// random x positions across the camera view.
					if (type==0) {
						new Drawable(x, y, (byte) 0);
						new Drawable(x-35, y, (byte) 0);
						new Drawable(x+35, y, (byte) 0);
					} else if (type == 10) {
						new Drawable(x, y, (byte) 7);
					} else if (type == 49) {
						for (int i = 0; i < 3; i++) {
							EventTimeline.trailParticles.addElement(new IntRect(MathUtil.randomRange(Camera.cameraX, GameCanvas.wdith + Camera.cameraX), 0, x, y));
						}
						EventTimeline.trailActive = true;
						new Drawable(x, y, (byte) 0);
					} else if (type != 20 && type != 9) {
						new Drawable(x, y, (byte) 0);
						GameScene.effectList.addEffect(x, y, (byte) 4);
					} else {
						new Drawable(x, y, (byte) 7);
					}
					// Any variant other than 0 locks the camera here.
					Camera.lockMode = 2;
				}
			}
			SoundManager.play(0);
		}

		// Type 15 does not report here; update() reports it once its fall counter reaches 26.
		if (type != 15) {
			GameScene.timeline.onEventDone(this, true, x, y, lastX, lastY, owner);
		}

		// A pending soldier refresh is done once and the flag is cleared.
		if (Soldier.refreshAll) {
			Battle.refresh();
			Soldier.refreshAll = false;
		}
	}

  // ---- main update -----------------------------------------------
	public final void update() {
		// The previous position gives the step direction and length for trails and angles.
		int prevX = x;
		int prevY = y;
		x = xs[pathStep];
		y = ys[pathStep];

		// With wind on both axes, type 49 stops at the second-to-last point: it sets that point as
		// the target, explodes if off the map horizontally, and after 10 updates starts the beam;
		// the early return keeps pathStep from advancing.
		if (type==49 && windX!=0 && windY!=0) {
			if (pathStep == xs.length - 2) {
				targetX = x;
				targetY = y;

				if (x < 0 || x > MapLayer.width) {
					explode();
				}

				stepCount++;
				if (stepCount==10) {
					stepCount = 0;
					reachedEnd = true;
				}
				return;
			}
		} else if (type==49 && pathStep==xs.length-1) {
			explode();
			return;
		}

		// The trail effect is skipped in game mode 2.
		if (GameScene.gameMode!=2 && hasTrail) {
			GameScene.effectList.addEffect(x + MathUtil.randomRange(-3,3), y + MathUtil.randomRange(-3,3), (byte) 19);
		}

		if (type==36) {
			// For type 36 a frozen current soldier rides one point behind the bullet.
			if (pathStep <= 0) pathStep = 1;
			if (Battle.currentSoldier().frozen) {
				Battle.currentSoldier().posX = xs[pathStep-1];
				Battle.currentSoldier().posY = ys[pathStep-1];
			}
		}

		// Reached only when pathStep has been set past the last index, because the increment at
		// the end of update() stops there. The bullet is then pinned to the end, and all types but
		// 28 explode; type 28 starts hovering for its countdown.
		if (pathStep > xs.length - 1) {
			pathStep = xs.length-1;
			if (type==27) {
				new Drawable (x, y, (byte) 0);
			}
			clearFlags();
			x = xs[pathStep];
			y = ys[pathStep];
			if (type != 28) {
				explode();
			}
			if (type==28) {
				hoverFlag = true;
				flying = true;
			}
		}

		if (fired) sendDelayed((byte) 0);
		if (hasSmoke) sendDelayed((byte) 1);

		if (hasSpark) GameScene.effectList.addEffect(x + MathUtil.randomRange(-7,7), y + MathUtil.randomRange(-7,7), (byte) 21);

		// Matching the soldier origin exactly spawns an explosion and starts the landing strip.
		if (x==Soldier.originX && y==Soldier.originY) {
			new Drawable(x, y, (byte) 0);
			landed = true;
		}

		if (type==48) {
			if (pathIndex < points.size()) {
				IntRect dest = (IntRect) points.elementAt(pathIndex);
				int destX = dest.left;
				int destY = dest.top;
				int dir = MapData.direction(prevX, prevY, x, y);
				// Movement direction 0 or 1 gives phase 3, any other gives 1.
				int k = (dir!=0 && dir!=1) ? 1 : 3;
				// A waypoint counts only on an exact position match, and then the next waypoint
				// becomes the one to watch.
				if (x==destX && y==destY) {
					driftPhase = k;
					drifting = true;
					pathIndex++;
					driftOffset += 4;
				}
			}
		}

		if (drifting) {
			// Shows the transitional frame for three updates, then settles on driftOffset.
			animFrame = driftPhase + driftOffset;
			blendTick++;
			if (blendTick==3) {
				blendTick = 0;
				drifting = false;
				animFrame = driftOffset;
			}
		}

		// A step of 10 or more pixels on either axis adds a second trail effect at the midpoint.
		if (hasTrail && (Math.abs(x - prevX)>=10 || Math.abs(y - prevY)>=10)) {
			GameScene.effectList.addEffect((x + prevX)/2 + MathUtil.randomRange(-3,3), (y + prevY)/2 + MathUtil.randomRange(-3,3), (byte) 19);
		}

		if (spinning) {
			if ((GameCanvas.gameTick)%10 == 0) {
				GameScene.effectList.addEffectWithSize(x, y, MathUtil.randomInt(4), MathUtil.randomRange(-8 ,-5), (byte) 8);
			}
		}

		if (hasSpark) {
			int k1 = MathUtil.randomRange(-7,7); int k2 = MathUtil.randomRange(-7,7);
			if (Math.abs(x - prevX)>=10 || Math.abs(y - prevY)>=10) {
				GameScene.effectList.addEffect((x + prevX)/2 +k1, (y + prevY)/2 +k2, (byte) 21);
			}
		}

		if (isSpecial(type)) {
			// The tick count is compared with the timeline level using equality, so each charge
			// action fires only once; it also needs spawnCount above 1.
			ageTicks++;
			int chargeLvl = (byte) GameScene.timeline.level;
			if (EventTimeline.spawnCount > 1) {
				if (ageTicks == GameScene.timeline.level && type==17) {
					sparking = true;
					// Type 17 sets sparking first so that explode() calls requestTouch, and adds
					// three pending steps to the timeline.
					GameScene.timeline.pendingSteps += 3;
					explode();
				}
				if (ageTicks == GameScene.timeline.level && type==19) {
					EventTimeline.requestBurst(x,y);
				}
			}
		}

		if (wasHit) {
			// Type 14 swings with effect 7 and type 40 with effect 13 plus an outer pair.
			if (type==14) spinArc(0);
			if (type==40) spinArc(1);
		}

		if (type==25) checkHit();

		// Type 52 digs on every update it passes through solid ground, without stopping.
		if (type==52 && MapLayer.isSolid(x,y)) {
			GameScene.effectList.addEffectWithSize(x, y, MathUtil.randomInt(4), MathUtil.randomRange(-8 ,-5), (byte) 2);
			new Drawable(x, y, (byte) 0);
      MapLayer.setCell(x, y, type);
		}

		// Type 28 counts down only after hovering has begun; type 30 sinks and marks the ground.
		if (type==28) countdown(); // missile
		if (type==30) drop();

		if (glowing) GameScene.effectList.addEffect(x, y, (byte) 1);

		if (marked) {
			// animFrame is two frames per 45 degrees, so an angle of 90 gives frame 4.
			angleDeg = MathUtil.atan2(x - prevX, y - prevY);
			animFrame = ((2 * angleDeg) / 45);
			if (type==44) {
				// Type 44 folds frames 8 to 15 back to 7 to 0, for example 9 to 6.
				if (animFrame>7) animFrame=15-animFrame;
			}
		}

		if (extraFlag) updateAim();

		if (flying) {
			// Type 37 uses frame 0 with exhaust 15 pixels below at angle -90 or 270, and frame 3
			// with exhaust 15 pixels above at 90, on even game ticks.
			if (type==37) {
				angle = MathUtil.atan2(x - prevX, y - prevY);
				if (angle==-90 || angle==270) {
					frame = 0;
					if (GameCanvas.gameTick%2==0) {
						GameScene.effectList.addEffect(x,y+15, (byte) 15);
					}
				}
				if (angle==90) {
					frame = 3;
					if (GameCanvas.gameTick%2==0) {
						GameScene.effectList.addEffect(x,y-15, (byte) 15);
					}
				}
			}
			animate(false);
		} else if (delayed) {
			animate(true);
		}

		if (type==4 && GameScene.gameMode==0) {
			// Type 4 in game mode 0 turns the blackout on; leaving the screen turns it off.
			GameScene.showBlackout = true;
		}

		if (type==23 || type==54) {
			// Types 23 and 54 scatter three sparkle effects within 5 pixels.
			GameScene.effectList.addEffect(x-MathUtil.randomInt(5), y-MathUtil.randomInt(5), (byte) 11);
			GameScene.effectList.addEffect(x+MathUtil.randomInt(5), y+MathUtil.randomInt(5), (byte) 11);
			GameScene.effectList.addEffect(x+MathUtil.randomInt(5), y-MathUtil.randomInt(5), (byte) 11);
		}

		if (type==15) {
			// Type 15 explodes on update 1 (armed by init), then again on updates 5 and 8, and
			// reports to the timeline on update 26.
			if (!alive) {
				fallCounter++;
				if (fallCounter==26) {
					 GameScene.timeline.onEventDone(this, true, x, y, lastX, lastY, owner);
					 return;
				}
				if (fallCounter == 5 || fallCounter == 8) {
					armed = true;
				}
			}
			if (armed) {
				armed = false;
				explode();
			}
		}

		if (MapLayer.enabled && !stuck) {
			// Type 0 checks the cell with flag 1, every other type with 0.
			boolean flagValue = (type == 0);
			if (MapLayer.checkCell(x, y, (byte) (flagValue ? 1 : 0))) {
				stuck = true;
			}
		}

		// Off-screen test: 64 pixels beyond either side (500 for type 19), or 100 below the map;
		// there is no top limit.
		short margin = 64;
		// special on/off screen
		if (type==19) margin = 500;
		if (x < -margin || x > MapLayer.width + margin || y > MapLayer.height + 100) {
			if (GameScene.showBlackout) GameScene.showBlackout = false;
			// Records the exit point and reports without an impact (false); no explosion is made.
			lastX = x;
			lastY = y;
			clearFlags();
			GameScene.timeline.onEventDone(this, false, x, y, lastX, lastY, owner);
			return;
		}

		// At the last index each update explodes again, after type 26 has set its pending steps: 4
		// with a flash when spawnCount is not 1, otherwise 1.
		if (pathStep < xs.length - 1) {
			pathStep++;
		} else {
			if (type==26) {
				if (EventTimeline.spawnCount!=1) {
					fading = true;
					GameScene.timeline.pendingSteps = 4;
				} else {
					GameScene.timeline.pendingSteps = 1;
				}
			}
			explode();
		}
	}

  // ---- drawing ---------------------------------------------------

	/**
	 * Render the bullet sprite, the falling beam of type 15 or the
	 * electric trail of type 49.
	 */
	public final void paint(Graphics g) {
		// Nothing is drawn for cooled-down bullets or type 31.
		if (!cooldown && type!=31) {
			if (landed) {
				frameCount++;
				if (frameCount==5) frameCount = 0;
				// Each 32-by-32 frame sits on its own row of the strip, centered on the bullet.
				g.drawRegion(noEffectImage,0,frameCount*32,32,32,0,x,y,3);
			}

			if (image != null) {
				GameCanvas.drawRotatedImage(image,angleDeg,g,x,y,true);
			} else if (currentSprite!=null) {
				// Types 2 and 11 draw by size slot, with 2 and 4 as the last argument.
				if (type==2 || type==11) {
					if (type==2) {
						currentSprite.drawFrame(g,animFrame,x,y,bulletSize,2);
					} else {
				 		currentSprite.drawFrame(g,animFrame,x,y,bulletSize,4);
					}
				} else {
					currentSprite.draw(animFrame, x, y, frame, 3, g);
				}
			} else if (currentImage==null) {
				// Type 15's beam runs from y=-500 to 20 pixels below the bullet, shifted 10 left
				// so the 20-pixel band is centered on x.
				int px = x;
				int py = y;
				if (!alive) {
					px-=10;
					if (fallCounter<15) {
						g.setColor(0xFFEAED);
						g.fillRect(px,-500,20,py+520);
						g.setColor(0xFFAEB7);
						g.fillRect(px+2,-500,16,py+520);
						g.setColor(0xFF6673);
						g.fillRect(px+5,-500,10,py+520);
						g.setColor(0xF0424F);
						g.fillRect(px+8,-500,4,py+520);
					}
					// The beam narrows over time: 20 pixels before tick 15, then 14, then 8 from
					// tick 17, 4 from tick 20, and nothing from tick 23.
					if (fallCounter>=15 && fallCounter<17) {
						g.setColor(0xFFEAED);
						g.fillRect(px+3,-500,14,py+520);
						g.setColor(0xFF6673);
						g.fillRect(px+5,-500,10,py+520);
						g.setColor(0xF0424F);
						g.fillRect(px+8,-500,4,py+520);
					}
					if (fallCounter>=17 && fallCounter<20) {
						g.setColor(0xFFEAED);
						g.fillRect(px+6,-500,8,py+520);
						g.setColor(0xF0424F);
						g.fillRect(px+8,-500,4,py+520);
					}
					if (fallCounter>=20 && fallCounter<23) {
						g.setColor(0xFFEAED);
						g.fillRect(px+8,-500,4,py+520);
					}
				}
			} else {
				Image img = currentImage;
				// Types 0 to 8 and 49 re-slice their image on every paint; without a slice, types
				// 0 to 8 draw a square row of currentImage picked by bulletSize.
				if ((type >=0 && type<=8) || type==49) {
					if (type==49) {
						img  = GameCanvas.cutImageFromSlices(9,bulletSize);
						if (img != null) g.drawImage(img, x, y, 3);
					} else if (bulletSize!=-1){
						img  = GameCanvas.cutImageFromSlices(0,bulletSize);
						if (img == null) {
							g.drawRegion(currentImage, 0, currentImage.getWidth()*bulletSize, currentImage.getWidth(), currentImage.getWidth(), 0, x, y, 3);
						} else {
							g.drawImage(img, x, y, 3);
						}
					}
				} else {
					g.drawImage(img, x, y, 3);
				}

			}

			if (type==49) {
				if (reachedEnd) {
					// The beam uses the sampled pixel colour, except in variant 1, which uses a
					// fixed colour.
					int s = GameScene.timeline.variant!=1 ? pixelColor : 0xAF552;
					// Growth happens per paint call: the first segment rises from the start by the
					// wind until it passes above targetY, then snaps onto the target.
					if (!onPath) {
						trailX += windX;
						trailY += windY;

						GameScene.controller.plotPoint(xs[0] + trailX,  ys[0] + trailY);
						if (ys[0] + trailY < targetY) {
							trailY = targetY - ys[0];
							trailX = targetX - xs[0];
							onPath = true;
						}
					} else {
						// The second segment grows from the target, upward by trailDY, until it
						// reaches the last trajectory y; the bullet then jumps to the last point
						// and explodes.
						trailDX += windX;
						trailDY += windY;

						GameScene.controller.plotPoint(targetX + trailDX, targetY - trailDY);

						if (targetY - trailDY >= ys[ys.length - 1]) {
							x = xs[xs.length - 1];
							y = ys[ys.length - 1];
							explode();
						}
					}
					// Outside game mode 2 each segment is drawn as trailLength parallel lines with
					// a white core; mode 2 draws single lines.
					if (GameScene.gameMode!=2) {
						for (int i = 0; i < trailLength; i++) {
							if (i < trailLength/2 + trailLength/4 && i > trailLength/2 - trailLength/4) {
								g.setColor(0xFFFFFF);
							} else {
								g.setColor(s);
							}
							g.drawLine(xs[0] + i - trailLength / 2, ys[0], trailX + xs[0] + i - trailLength / 2, ys[0] + trailY);
						}
						for (int i = 0; i < trailLength; i++) {
							if (i < trailLength/2 + trailLength/4 && i > trailLength/2 - trailLength/4) {
								g.setColor(0xFFFFFF);
							} else {
								g.setColor(s);
							}
							g.drawLine(targetX + i - trailLength / 2, targetY, trailDX + targetX + i - trailLength / 2, targetY - trailDY);
						}
					} else {
						g.setColor(s);
						g.drawLine(xs[0], ys[0], trailX + xs[0], ys[0] + trailY);
						g.setColor(s);
						g.drawLine(targetX, targetY, trailDX + targetX, targetY - trailDY);
					}
				}
			}
		}
	}
}
