/*
 * Moves one projectile along a precomputed path of points (pathX/pathY) and produces its visuals
 * and in-game effects. The constructors call init, which places the projectile on the first point
 * and sets image, sprite or frame plus a set of behaviour flags from bulletType and
 * BattleScreen.chatBox.level. The caller then calls update once per tick: it loads the point at
 * pathIndex, runs the per-type behaviours, and advances pathIndex. At the last point update calls
 * explode, which applies the hit and reports through chatBox.onActionDone; leaving the map reports
 * with a false flag instead. draw renders the state that update last set, and for type 49 it also
 * grows the beam.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PathFinder {

	/**
	 * Per-step growth of the type 49 beam, added in draw; update holds a type 49 projectile at its
	 * second-to-last point only while both are non-zero.
	 */
	public static int scrollDx;

	public static int scrollDy;

	/**
	 * Images shared by every instance, loaded once in the static initializer.
	 */
	private static Image bombImage;
	private static Image bulletImage;
	private static Image grenadeImage;
	private static Image webImage;
	private static Image chuoiImage;
	private static Image gaBullImage;
	public static Image rocketImage;
	private static Image goldEggImage;
	private static Image eggImage;
	private static Image chuotImage;
	private static Image meteorImage;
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
	private static Image effectImage;
	private static Image axitImage;

	/**
	 * Set to null in the static initializer; the int array in the type 49 case of init is a local
	 * of the same name and does not touch this field.
	 */
	public static byte[] pixelBuffer;

	/**
	 * Id for the next Settings object that a web projectile (type 8 or 56) registers on explode,
	 * starting at 200 and incremented on each use.
	 */
	public static int nextId;

	/**
	 * Set only for type 37, from the movement angle between the last two points.
	 */
	public int angle;

	/**
	 * Set when the projectile passes exactly through Unit.hitX/Unit.hitY; draw then overlays the
	 * animated effect image.
	 */
	private boolean landed;

	public byte bulletType;

	/**
	 * Parallel coordinate arrays of the path; init reads index 0, so they must hold at least one
	 * point, and pathY must be at least as long as pathX.
	 */
	public short[] pathX;

	public short[] pathY;

	/**
	 * Filled only for type 48 by buildWaypoints; update reads it only for type 48.
	 */
	private Vector waypoints;

	/**
	 * When non-null, draw uses it, rotated by rotationAngle, ahead of sprite and frame.
	 */
	private Image image;

	/**
	 * For type 49, first the topmost path point (smallest y), then the point where the projectile
	 * holds before the beam starts.
	 */
	private int targetX;

	private int targetY;

	/**
	 * Switches the type 49 beam in draw from its first segment (offsetX/offsetY) to its second
	 * segment (spreadX/spreadY).
	 */
	private boolean reachedEnd;

	/**
	 * Counts update calls at the type 49 hold point; the 10th call sets ready and restarts the
	 * count.
	 */
	private int readyTicks;

	private int offsetX;

	private int offsetY;

	private int spreadX;

	private int spreadY;

	private int x;

	private int y;

	private int waypointIndex;

	/**
	 * Assigned only when the projectile leaves the map bounds; passed to onActionDone.
	 */
	private int lastX;

	/**
	 * Base animation frame for type 48, raised by 4 at each waypoint reached.
	 */
	private int waypointOffset;

	private int lastY;

	private int phaseTick;

	/**
	 * Type 15 counter: draw picks the column stage from it, and update ends the action when it
	 * reaches 26.
	 */
	private int frameIndex;

	private boolean ready;

	/**
	 * Extra frame offset (1 or 3) shown for three updates after a type 48 waypoint.
	 */
	private int hitMode;

	private int rotationAngle;

	/**
	 * Index into PlayerData.units of the owning unit; explode moves that unit for types 5 and 36
	 * and uses its position for type 45.
	 */
	private byte subType;

	/**
	 * Beam colour for type 49 when the chat level is not 1.
	 */
	private int hitValue;

	/**
	 * Set once SceneManager.trySpawn succeeds, so later updates stop trying.
	 */
	private boolean onGround;

	/**
	 * Slot passed to Sprite.drawFrame: 0 or 2 from updateSide, 0 or 3 for type 37.
	 */
	private int frameSlot = 0;

	/**
	 * Type 26: set at the path end when more than one turn is pending; explode then triggers a
	 * crit.
	 */
	private boolean spinFlag = false;

	/**
	 * Type 17: set when lifeTicks reaches chatBox.stage; explode then calls chatBox.onTouch.
	 */
	private boolean returning = false;

	/**
	 * Type 28: starts the 20-update countdown in updateCountdown.
	 */
	private boolean armed = false;

	/**
	 * The frame and rotation follow the direction of the latest step.
	 */
	private boolean aimed = false;

	private boolean homing = false;

	private Image frame = null;

	private Sprite sprite = null;

	private int frameOffset = 0;

	/**
	 * Shared by fired and repeating: fireTimed emits on each 4th call.
	 */
	private int drawTick = 0;

	private boolean fired = false;

	private boolean trailing = false;

	private boolean sparking = false;

	private boolean repeating = false;

	/**
	 * Animate forward on each update; trapped animates backward and is only checked when this is
	 * false.
	 */
	private boolean active = false;

	private boolean spiraling = false;

	private boolean trapped = false;

	/**
	 * Type 15: makes the next update call explode; init sets it, so the first update explodes.
	 */
	private boolean delayed = false;

	/**
	 * False only for type 15, which draws the coloured column instead of an image.
	 */
	private boolean trackTarget = true;

	private boolean smoking = false;

	private boolean rotating = false;

	/**
	 * Cycles 1, 2, 3, 4, 0 because draw increments it before use; it selects the row of the landed
	 * effect image.
	 */
	private int spinCount = 0;

	/**
	 * Index of the path point the next update loads; public, so it can be set from outside.
	 */
	public int pathIndex = 0;

	/**
	 * Number of parallel lines drawn for the beam width. With 10, lines i = 4, 5 and 6 satisfy 3 <
	 * i < 7 and take the 16777215 colour, and the rest take the beam colour.
	 */
	private int sampleCount = 10;

	private boolean spiralDir = false;

	private int spiralRadius = 0;

	private int spiralStep = 0;

	/**
	 * Radius change per drawSpiral call: 4 on the first call, then 2.
	 */
	private int spiralStepSize = 4;

	/**
	 * Counter shared by updateTrap, updateCountdown, updateDrop and the beam types 17 and 19.
	 */
	private int lifeTicks = 0;

	private boolean stepping = false;

	/**
	 * Set for type 36 with player type 13 or 14; draw then draws nothing.
	 */
	private boolean teleporting = false;

	/**
	 * Slice selector passed to GameCanvas.cutImageFromSlices and Sprite.drawSlice; -1 makes draw
	 * skip the frame of types 0 to 8.
	 */
	private int sizeOverride;

	static {

		// Every image except the two below is read from one resource archive.
		ResourceArchive bundle = new ResourceArchive("/item/item");

		bombImage = bundle.getFile("bomb.png");
		bulletImage = bundle.getFile("specialbullet.png");
		grenadeImage = bundle.getFile("grenade.png");
		webImage = bundle.getFile("web.png");
		chuoiImage = bundle.getFile("chuoi2.png");
		gaBullImage = bundle.getFile("gaBull2.png");
		rocketImage = bundle.getFile("rocket2.png");
		goldEggImage = bundle.getFile("trungvang.png");
		eggImage = bundle.getFile("trung2.png");
		chuotImage = bundle.getFile("chuotBull.png");
		meteorImage = bundle.getFile("thienthach.png");
		danImage = bundle.getFile("dan.png");
		missileImage = bundle.getFile("13Missile.png");
		khoangImage = bundle.getFile("khoang.png");
		daodatImage = bundle.getFile("daodat.png");
		daodat2Image = bundle.getFile("daodat2.png");
		saobangImage = bundle.getFile("saobang.png");
		gunIconImage = bundle.getFile("gunIcon.png");
		bigMissileImage = bundle.getFile("bigMissile.png");
		laserImage = bundle.getFile("laser.png");
		cannonImage = bundle.getFile("cannon.png");
		chatlongImage = bundle.getFile("chatlong.png");
		boomerangImage = bundle.getFile("boomerang-big.png");

		// An exception leaves the image being loaded and any image after it null; draw uses
		// effectImage once landed, and type 47 wraps axitImage in its sprite.
		try {
			effectImage = Image.createImage("/effect/no.png");
			axitImage = Image.createImage("/item/axit.png");
		} catch (Exception e) {
		}

		pixelBuffer = null;
		nextId = 200;
	}

	public PathFinder(byte bulletType, short[] pathX, short[] pathY, byte subType) {
		init(bulletType, pathX, pathY, subType);
	}

	/**
	 * sizeOverride is stored before init because init passes it to cutImageFromSlices.
	 */
	public PathFinder(byte bulletType, short[] pathX, short[] pathY, byte subType, int sizeOverride) {
		this.sizeOverride = sizeOverride;
		init(bulletType, pathX, pathY, subType);
	}

	/**
	 * Waypoints are built after init so that bulletType is already set when buildWaypoints checks
	 * it.
	 */
	public PathFinder(byte bulletType, short[] pathX, short[] pathY, byte subType, short[] waypointsX,
			short[] waypointsY) {
		init(bulletType, pathX, pathY, subType);
		buildWaypoints(waypointsX, waypointsY);
	}

	/**
	 * Maps a numbered id to a bulletType, so id 3 gives 9 and id 14 gives 33. An id without a case
	 * gives 0.
	 */
	public static byte mapBulletType(byte id) {
		switch (id) {
		case 1:
			return 1;

		case 2:
			return 2;

		case 3:
			return 9;

		case 4:
			return 10;

		case 5:
			return 11;

		case 6:
			return 19;

		case 7:
			return 21;

		case 8:
			return 17;

		case 9:
			return 49;

		case 10:
			return 48;

		case 14:
			return 33;

		case 15:
			return 37;

		}
		return 0;
	}

	/**
	 * Cases that test levelByte configure only levels 0 and 1, so at any other level those types
	 * keep null visuals. After the switch come side effects that hold for all types: the hint mode
	 * reset, the immediate explosion of types 31, 32 and 35, player adjustments, the launch effect
	 * and the sound.
	 */
	private void init(byte bulletType, short[] pathX, short[] pathY, byte subType) {
		this.bulletType = bulletType;
		this.subType = subType;
		this.pathX = pathX;
		this.pathY = pathY;
		x = pathX[0];
		y = pathY[0];
		image = null;

		byte levelByte = BattleScreen.chatBox.level;

		System.out.println("BulletId:" + bulletType);
		switch (bulletType) {
		case 0:
			if (levelByte == 0) {
				frame = GameCanvas.cutImageFromSlices(0, sizeOverride);
				trailing = true;
				sprite = null;
			}
			if (levelByte == 1) {
				sparking = true;
				sprite = new Sprite(cannonImage, 14, 14);
				active = true;
				frame = null;
			}
			break;

		case 1:
			image = GameCanvas.cutImageFromSlices(1, sizeOverride);
			aimed = true;
			fired = true;
			break;

		case 2:
			if (levelByte == 0) {
				sprite = new Sprite(2, 16, 16);
				sprite.frameCount = 2;
				active = true;
			}
			if (levelByte == 1) {
				sprite = new Sprite(2, 16, 16);
				sprite.frameCount = 2;
				active = true;
			}
			break;

		case 3:
			sprite = new Sprite(bombImage, 24, 24);
			active = true;
			repeating = true;
			break;

		case 4:
		case 16:
			sprite = new Sprite(bulletImage, 32, 32);
			fired = true;
			active = true;
			break;

		case 5:
		case 36:
			sprite = new Sprite(bulletImage, 32, 32);
			// Types 5 and 36 emit the timed trail only when the current player is not moving.
			if (!PlayerData.current().moving) {
				fired = true;
			}
			break;

		case 6:
			sprite = new Sprite(5, 20, 20);
			sprite.frameCount = 4;
			active = true;
			break;

		case 7:
		case 31:
			sprite = new Sprite(grenadeImage, 8);
			// Animates forward when launched to the right of the current player, and backward
			// otherwise.
			checkRange();
			fired = true;
			break;

		case 8:
		case 56:
			sprite = new Sprite(webImage, 12, 12);
			checkRange();
			fired = true;
			break;

		case 9:
			if (levelByte == 0) {
				Image slice = GameCanvas.cutImageFromSlices(3, sizeOverride);
				sprite = new Sprite(slice, 4);
			}
			if (levelByte == 1) {
				sprite = new Sprite(chuoiImage, 4);
			}
			updateSide();
			active = true;
			break;

		case 10:
			if (levelByte == 0) {
				image = GameCanvas.cutImageFromSlices(4, sizeOverride);
				aimed = true;
			}
			if (levelByte == 1) {
				image = GameCanvas.cutImageFromSlices(4, sizeOverride);
				aimed = true;
				sparking = true;
			}
			break;

		case 11:
			if (levelByte == 0) {
				sprite = new Sprite(5, 20, 20);
				sprite.frameCount = 4;
				repeating = true;
				active = true;
			}
			if (levelByte == 1) {
				// Level 1 type 11 forces slice 0 for drawSlice in draw.
				sizeOverride = 0;
				sprite = new Sprite(danImage, 18, 18);
				fired = true;
				active = true;
			}
			break;

		case 12:
			sprite = new Sprite(5, 20, 20);
			sprite.frameCount = 4;
			repeating = true;
			active = true;
			break;

		case 13:
		case 34:
		case 57:
			smoking = true;
			break;

		case 14:
		case 40:
			spiraling = true;
			break;

		case 15:
			delayed = true;
			trackTarget = false;
			break;

		case 17:
		case 18:
			if (levelByte == 0) {
				Image slice = GameCanvas.cutImageFromSlices(8, sizeOverride);
				sprite = new Sprite(slice, 8);
			}
			if (levelByte == 1) {
				Image slice = GameCanvas.cutImageFromSlices(8, sizeOverride);
				sprite = new Sprite(slice, 8);
				sparking = true;
			}
			active = true;
			homing = true;
			break;

		case 19:
			if (levelByte == 0) {
				image = GameCanvas.cutImageFromSlices(6, sizeOverride);
			}
			if (levelByte == 1) {
				image = gaBullImage;
				rotating = true;
				trailing = true;
			}
			aimed = true;
			break;

		case 20:
			if (levelByte == 0) {
				sprite = new Sprite(goldEggImage, 12, 11);
			}
			if (levelByte == 1) {
				sprite = new Sprite(eggImage, 20, 20);
			}
			active = true;
			break;

		case 21:
			if (levelByte == 0) {
				Image slice = GameCanvas.cutImageFromSlices(7, sizeOverride);
				sprite = new Sprite(slice, 4);
				active = true;
			}
			if (levelByte == 1) {
				sprite = new Sprite(boomerangImage, 4);
				active = true;
				sparking = true;
			}
			break;

		case 22:
			sprite = new Sprite(chuotImage, 25, 13);
			active = true;
			homing = true;
			break;

		case 23:
		case 54:
			sprite = new Sprite(saobangImage, 15, 15);
			active = true;
			aimed = true;
			break;

		case 24:
			sprite = new Sprite(meteorImage, 27, 28);
			active = true;
			break;

		case 25:
			sprite = new Sprite(daodatImage, 16, 16);
			active = true;
			break;

		case 26:
		case 27:
		case 33:
			image = rocketImage;
			aimed = true;
			fired = true;
			break;

		case 28:
			sprite = new Sprite(missileImage, 23, 23);
			// Type 28 starts without animation; update sets active together with armed.
			active = false;
			break;

		case 29:
			image = rocketImage;
			aimed = true;
			break;

		case 30:
			sprite = new Sprite(khoangImage, 32, 32);
			active = true;
			break;

		case 32:
		case 41:
			frame = null;
			fired = true;
			break;

		case 37:
			sprite = new Sprite(bigMissileImage, 18, 39);
			active = true;
			break;

		case 43:
			frame = Unit.bombImage;
			break;

		case 44:
			sprite = new Sprite(laserImage, 19, 19);
			aimed = true;
			break;

		case 47:
			sprite = new Sprite(axitImage, 15, 15);
			aimed = true;
			break;

		case 48:
			sprite = new Sprite(null, 14, 14);
			break;

		case 49: {
			Image slice = GameCanvas.cutImageFromSlices(9, sizeOverride);
			frame = slice;
			if (BattleScreen.gameMode == 0) {
				trailing = true;
			}

			int width = slice.getWidth();
			int height = slice.getHeight();

			// The whole slice is read, so index 5 is the pixel in row 0, column 5 when the slice
			// is at least 6 pixels wide.
			int[] pixelBuffer = new int[width * height];
			slice.getRGB(pixelBuffer, 0, width, 0, 0, width, height);

			// the beam colour is taken from the slice itself
			hitValue = pixelBuffer[5];
			break;
		}

		case 51:
		case 53:
			trailing = true;
			break;

		case 52:
			sprite = new Sprite(daodat2Image, 24, 24);
			active = true;
			break;

		case 55:
			sprite = new Sprite(chatlongImage, 20, 20);
			active = true;
			frame = null;
			break;

		default:
			break;
		}

		// The first beam segment in draw stops at this topmost point.
		if (bulletType == 49) {
			int[] minPoint = findMinIndex(pathX, pathY);
			targetX = minPoint[0];
			targetY = minPoint[1];
		}

		// Each new projectile resets the hint mode; explode may set it to 2 again.
		EventSink.hintMode = 0;

		// These types explode at their first point as soon as they are built, and explode reports
		// the action done at that moment.
		if (bulletType == 31 || bulletType == 32 || bulletType == 35) {
			explode();
			if (PlayerData.current().type != 15) {
				EventSink.hintMode = 2;
			}
		}

		if (PlayerData.current().type == 13) {
			PlayerData.current().rangeMin = -5;
			PlayerData.current().rangeMax = 5;

			if (bulletType == 36) {
				PlayerData.current().timeout = 1;
				// The last path x is stored in the player's rank for the teleport types.
				PlayerData.current().rank = pathX[pathX.length - 1];
				teleporting = true;
			}
		}

		if (PlayerData.current().type == 14 && bulletType == 36) {
			PlayerData.current().rank = pathX[pathX.length - 1];
			PlayerData.current().waiting = true;
			teleporting = true;
		}

		// At chat level 1 the launch makes an Effect, except for types 11 and 18; at other levels
		// it adds a particle, except for types 42 and 47.
		if (BattleScreen.chatBox.level == 1) {
			if (bulletType != 11 && bulletType != 18) {
				new Effect(pathX[0], pathY[0], (byte) 0);
			}
		} else if (bulletType != 42 && bulletType != 47) {
			BattleScreen.particles.addEffect(pathX[0], pathY[0], (byte) 0);
		}

		if (bulletType == 45) {
			GameCanvas.specialActive = true;
			GameCanvas.specialTick = 0;
		}
		SoundManager.playSound(1);
	}

	/**
	 * Forward, types 3, 4 and 20 toggle between frames 0 and 1 every two frameCounter ticks, type
	 * 55 advances only on even game ticks, and the other types advance one frame per call.
	 * Reaching frameCount wraps to 0, so with 4 frames the sequence is 1, 2, 3, 0. Backward, the
	 * stored value is decremented, and a negative value wraps to frameCount - 1 on the next call:
	 * 0, -1, 3, 2.
	 */
	private void animate(boolean reverse) {
		int nextFrame;
		if (!reverse) {
			if (bulletType == 3 || bulletType == 4 || bulletType == 20) {
				nextFrame = (BattleScreen.frameCounter / 2) % 2;
				frameOffset = nextFrame;
			} else if (bulletType != 55 || GameCanvas.gameTick % 2 == 0) {
				nextFrame = frameOffset + 1;
				frameOffset = nextFrame;
			}
			if (frameOffset != sprite.frameCount) {
				return;
			}
			nextFrame = 0;
		} else {
			nextFrame = frameOffset;
			if (nextFrame < 0) {
				nextFrame = sprite.frameCount - 1;
			} else if (bulletType == 4) {
				nextFrame = (BattleScreen.frameCounter / 2) % 2;
			} else {
				nextFrame--;
			}
		}
		frameOffset = nextFrame;
	}

	/**
	 * Pairs waypointsX[i] with waypointsY[i], so waypointsY needs at least as many entries. Types
	 * other than 48 get an empty vector.
	 */
	private void buildWaypoints(short[] waypointsX, short[] waypointsY) {
		waypoints = new Vector();

		if (bulletType == 48) {
			for (int i = 0; i < waypointsX.length; i++) {
				waypoints.addElement(new Slot(waypointsX[i], waypointsY[i]));
			}
		}

		waypoints.size();
	}

	/**
	 * explode gives each of these five types its own branch (banner, shake, select, combo, pow).
	 */
	public static boolean isSpecial(int bulletType) {
		return (bulletType == 4 || bulletType == 14 || bulletType == 16 || bulletType == 23 || bulletType == 28);
	}

	// Walks the line from (fromX, fromY) to (toX, toY) and returns the first point that hits the map.
	public static int[] traceLine(int fromX, int fromY, int toX, int toY) {
		int deltaX = toX - fromX;
		int deltaY = toY - fromY;
		int xDir = deltaX < 0 ? -1 : deltaX > 0 ? 1 : 0;
		int yDir = deltaY < 0 ? -1 : deltaY > 0 ? 1 : 0;

		int dx = Math.abs(deltaX);
		int dy = Math.abs(deltaY);

		int straightX;
		int straightY;

		// When y dominates, the deltas swap so that dx is always the longer axis and the straight
		// step runs along y.
		if (dx <= dy) {
			dx = Math.abs(deltaY);
			dy = Math.abs(deltaX);
			straightX = 0;
			straightY = yDir;
		} else {
			straightX = xDir;
			straightY = 0;
		}

		int accum = dx >> 1;
		for (int i = 0; i <= dx; i++) {
			if (SceneManager.hitTest(fromX, fromY)) {
				return new int[] { fromX, fromY };
			}

			accum += dy;
			if (accum >= dx) {
				accum -= dx;
				fromX += xDir;
				fromY += yDir;
			} else {
				fromX += straightX;
				fromY += straightY;
			}
		}
		return null;
	}

	private void updateSide() {
		// Slot 0 when to the right of the current player, slot 2 otherwise.
		frameSlot = x > PlayerData.current().x ? 0 : 2;
	}

	private void fireTimed(byte effectId) {
		// Emits on calls 4, 8, 12 and so on, because the counter resets to 0 after passing 3.
		drawTick++;
		if (drawTick > 3) {
			BattleScreen.particles.addEffect(x, y, effectId);
			drawTick = 0;
		}
	}

	public static boolean isBeamType(int type) {
		// Types 17 and 19 count lifeTicks and act when it reaches chatBox.stage.
		return type == 17 || type == 19;
	}

	// Returns the first path point with the smallest y.
	private static int[] findMinIndex(short[] pathX, short[] pathY) {
		// The first pass finds the minimum y, and the second returns the earliest point with that
		// y: for y {50, 30, 30} it returns point 1. Empty arrays throw at pathY[0].
		short minY = pathY[0];
		for (int i = 1; i < pathY.length; i++) {
			if (pathY[i] < minY) {
				minY = pathY[i];
			}
		}
		for (int i = 0; i < pathY.length; i++) {
			if (pathY[i] == minY) {
				return new int[] { pathX[i], pathY[i] };
			}
		}
		return null;
	}

	private void checkRange() {
		if (x > PlayerData.current().x) {
			active = true;
			return;
		}
		trapped = true;
	}

	/**
	 * Places two particles on opposite sides of the projectile along the angle
	 * BattleSequencer.pendingTurns, at spiralRadius scaled down by 1024 (>> 10); mode 1 adds an
	 * outer pair at twice that distance (>> 9). Both inner particles use effect 7 in mode 0 and 13
	 * in mode 1. The radius goes 0 → -4, -6, -8, then the direction flips every three calls, so it
	 * swings between -2 and -8; a negative radius only swaps the two sides.
	 */
	private void drawSpiral(int mode) {
		spiralRadius = spiralDir ? spiralRadius + spiralStepSize : spiralRadius - spiralStepSize;
		spiralStepSize = 2;

		int offsetX = (x + ((MathUtil.cos(BattleSequencer.pendingTurns) * spiralRadius) >> 10));
		int offsetY = (y - ((MathUtil.sin(BattleSequencer.pendingTurns) * spiralRadius) >> 10));
		int offsetX2 = (x - ((MathUtil.cos(BattleSequencer.pendingTurns) * spiralRadius) >> 10));
		int offsetY2 = (y + ((MathUtil.sin(BattleSequencer.pendingTurns) * spiralRadius) >> 10));

		BattleScreen.particles.addEffect(offsetX, offsetY, (byte) (mode != 0 ? 13 : 7));
		BattleScreen.particles.addEffect(offsetX2, offsetY2, (byte) (mode == 0 ? 7 : 13));

		if (mode == 1) {
			int offsetX3 = (x + ((MathUtil.cos(BattleSequencer.pendingTurns) * spiralRadius) >> 9));
			int offsetY3 = (y - ((MathUtil.sin(BattleSequencer.pendingTurns) * spiralRadius) >> 9));
			int offsetX4 = (x - ((MathUtil.cos(BattleSequencer.pendingTurns) * spiralRadius) >> 9));
			int offsetY4 = (y + ((MathUtil.sin(BattleSequencer.pendingTurns) * spiralRadius) >> 9));

			BattleScreen.particles.addEffect(offsetX3, offsetY3, (byte) 7);
			BattleScreen.particles.addEffect(offsetX4, offsetY4, (byte) 7);
		}

		spiralStep++;
		if (spiralStep == 3) {
			spiralStep = 0;
			spiralDir = !spiralDir;
		}
	}

	private void updateTrap() {
		// Each update inside terrain spawns debris and applies this type's effect there. The
		// projectile explodes past either side edge, below the map, or above y = 100.
		lifeTicks++;
		if (SceneManager.hitTest(x, y)) {
			BattleScreen.particles.addTimedEffect(x, y, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5),
					(byte) 2);
			SceneManager.applyEffect(x, y, bulletType);
		}

		if (x < 0 || x > SceneManager.mapWidth || y > SceneManager.mapHeight || y < 100) {
			explode();
		}
	}

	private void updateCountdown() {
		// Once armed, explodes on each 20th call and restarts the count.
		if (!armed) {
			return;
		}

		lifeTicks++;
		if (lifeTicks == 20) {
			lifeTicks = 0;
			explode();
		}
	}

	private void updateDrop() {
		// update reloads y from the path before calling this, so the 2-pixel shift applies only to
		// the rest of that call and does not build up.
		y += 2;
		if (SceneManager.hitTest(x, y)) {
			SceneManager.applyEffect(x, y - 5, bulletType);
			BattleScreen.particles.addTimedEffect(x, y, MathUtil.randomInt(5), MathUtil.randomInt(5), (byte) 2);
			BattleScreen.particles.addTimedEffect(x, y, -MathUtil.randomInt(5), MathUtil.randomInt(5), (byte) 2);
		}

		lifeTicks++;
		if (lifeTicks == 0) {
			explode();
		}
	}

	private void resetFlags() {
		// Types 26 and 17 clear their end flag and set the chat box wait back to 1.
		if (bulletType == 26) {
			spinFlag = false;
			BattleScreen.chatBox.pendingWait = 1;
		}

		if (bulletType == 17) {
			returning = false;
			BattleScreen.chatBox.pendingWait = 1;
		}
	}

	/**
	 * Applies the hit at (x, y). Except for types 5, 6, 22 and 30, it first makes the first unit
	 * whose 34x34 box (x - 17 to x + 17, y - 29 to y + 5 around the unit) contains the point start
	 * action 2 or 0 by side. Then one branch per type adds effects or game actions. Every type but
	 * 15 reports through onActionDone, and any pending unit refresh runs last.
	 */
	private void explode() {
		if (bulletType != 6 && bulletType != 5 && bulletType != 22 && bulletType != 30) {
			for (int i = 0; i < PlayerData.units.length; i++) {
				if (PlayerData.units[i] != null) {
					int unitX = PlayerData.units[i].x;
					int unitY = PlayerData.units[i].y;
					if (MathUtil.rectContains(x, y, unitX - 17, unitY - 29, 34, 34)) {
						PlayerData.units[i].startAction(PlayerData.units[i].side != 0 ? 2 : 0);
						break;
					}
				}
			}
		}

		if (bulletType == 34) {
			new Effect(x, y, (byte) 1);
		} else if (bulletType == 4) {
			BattleSequencer.startBanner(x, y);
		} else if (bulletType == 14) {
			BattleSequencer.startShake(x, y);
		} else if (bulletType == 13) {
			BattleSequencer.addEffect(x);
		} else if (bulletType == 23) {
			BattleSequencer.triggerCombo();
		} else if (bulletType == 16) {
			new Effect(x, y, (byte) 0);
			BattleScreen.chatBox.onSelect(x, y);
		} else if (bulletType == 17) {
			if (returning) {
				BattleScreen.chatBox.onTouch(x, y);
			}
			new Effect(x, y, (byte) 0);
			SceneManager.applyEffect(x, y, bulletType);
		} else if (bulletType == 26) {
			if (spinFlag) {
				BattleSequencer.triggerCrit();
			}
			new Effect(x, y, (byte) 0);
			SceneManager.applyEffect(x, y, bulletType);
		} else if (bulletType == 28) {
			BattleSequencer.triggerPow();
			new Effect(x, y, (byte) 0);
		} else if (bulletType == 30) {
			new Effect(x, y, (byte) 1);
		} else if (bulletType == 5 || bulletType == 36) {
			// Teleport-style types move the owning unit to the landing point and put it on the
			// ground.
			PlayerData.setPosition(subType, (short) x, (short) y);
			Unit playerRef = PlayerData.units[subType];
			if (!playerRef.onGround) {
				playerRef.onGround = true;
			}
			playerRef.ready = false;
			if (!PlayerData.current().moving) {
				new Effect(x, y, (byte) 1);
			} else {
				if (PlayerData.current().type == 13) {
					PlayerData.current().timeout = 0;
					PlayerData.current().rangeMax = 8;
					BattleScreen.particles.addTimedEffect(x, y, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5),
							(byte) 3);
					BattleScreen.particles.addTimedEffect(x, y, MathUtil.randomInt(3), MathUtil.randomRange(-8, -4),
							(byte) 3);
					BattleScreen.particles.addTimedEffect(x, y, MathUtil.randomInt(2), MathUtil.randomRange(-8, -4),
							(byte) 3);
				}
				if (PlayerData.current().type == 14) {
					PlayerData.current().visible = false;
					PlayerData.current().waiting = false;
				}
			}
		} else if (bulletType == 8 || bulletType == 56) {
			// The web is registered as a scene object offset by (-21, -20) from the hit point,
			// with a fresh id.
			SceneManager.register(new Settings(nextId++, x - 21, y - 20, Settings.kind, true));
			new Effect(x, y, (byte) 1);
		} else if (bulletType == 57) {
			new Effect(x, y, (byte) 1);
		} else if (bulletType != 53) {
			if (bulletType != 47) {
				SceneManager.applyEffect(x, y, bulletType);

				int time;
				// time is the bound passed to randomInt when picking debris effect 2 (result above
				// 0) or 3; it is 2 for types 0, 3, 7, 31 and 32 and 3 otherwise.
				if (bulletType != 0 && bulletType != 7 && bulletType != 3 && bulletType != 31 && bulletType != 32) {
					time = 3;
				} else {
					if (bulletType == 31 || bulletType == 32) {
						PlayerData.current().throwing = false;
					}
					time = 2;
				}

				if (bulletType == 31) {
					new Effect(x - 30, y + 5, (byte) 0);
					new Effect(x, y, (byte) 0);
					new Effect(x + 30, y + 5, (byte) 0);
					BattleScreen.particles.addEffect(x - 30, y + 5, (byte) 4);
					BattleScreen.particles.addEffect(x, y, (byte) 4);
					BattleScreen.particles.addEffect(x + 30, y + 5, (byte) 4);
					BattleScreen.particles.addTimedEffect(x, y, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5),
							(byte) 3);
					BattleScreen.particles.addTimedEffect(x, y, MathUtil.randomInt(3), MathUtil.randomRange(-8, -4),
							(byte) 3);
					BattleScreen.particles.addTimedEffect(x, y, MathUtil.randomInt(2), MathUtil.randomRange(-8, -4),
							(byte) 3);
				}

				// Two passes of one left-moving and one right-moving piece give four debris
				// particles.
				for (int i = 0; i < 2; i++) {
					byte debrisEffect = (byte) (MathUtil.randomInt(time) > 0 ? 2 : 3);

					if (bulletType == 19) {
						debrisEffect = (byte) 8;
					}

					BattleScreen.particles.addTimedEffect(x, y, Math.abs(MathUtil.randomInt(4)),
							-MathUtil.randomRange(8, 10), debrisEffect);
					BattleScreen.particles.addTimedEffect(x, y, -Math.abs(MathUtil.randomInt(4)),
							-MathUtil.randomRange(8, 10), debrisEffect);
				}

				if (bulletType == 3) {
					new Effect(x - 30, y + 5, (byte) 0);
					new Effect(x, y, (byte) 0);
					new Effect(x + 30, y + 5, (byte) 0);

					BattleScreen.particles.addEffect(x - 30, y + 5, (byte) 4);
					BattleScreen.particles.addEffect(x, y, (byte) 4);
					BattleScreen.particles.addEffect(x + 30, y + 5, (byte) 4);
				} else if (bulletType == 15) {
					new Effect(x, y + 20, (byte) 0);
					BattleScreen.particles.addEffect(x, y, (byte) 4);
				} else if (bulletType == 13) {
				} else if (bulletType == 19) {
					BattleScreen.particles.addTimedEffect(x, y, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5),
							(byte) 10);
				} else if (bulletType == 22) {
					new Effect(x - 30, y + 5, (byte) 0);
					new Effect(x, y, (byte) 0);
					new Effect(x + 30, y + 5, (byte) 0);
					BattleScreen.particles.addTimedEffect(x, y, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5),
							(byte) 9);
				} else if (bulletType == 35) {
					if (PlayerData.current().type != 15) {
						new Effect(x - 15, y + 15, (byte) 0);
						new Effect(x + 15, y + 15, (byte) 0);
					}
				} else if (bulletType == 37) {
					BattleScreen.circleEffectActive = true;
					BattleScreen.circleCenterX = x;
					BattleScreen.circleMaxRadius = y;
				} else if (bulletType == 40) {
					BattleScreen.sparkEffectActive = true;
					BattleScreen.sparkX = x;
					BattleScreen.sparkY = y;
				} else if (bulletType == 54) {
					BattleScreen.blastEffectActive = true;
					BattleScreen.blastX = x;
					BattleScreen.blastY = y;
				} else if (bulletType == 50) {
					BattleScreen.smokeEffectActive = true;
					BattleScreen.smokeX = x;
					BattleScreen.smokeY = y;
					EventSink.hintMode = 2;
				} else if (bulletType == 55) {
					BattleScreen.fireEffectActive = true;
					BattleScreen.fireX = x;
					BattleScreen.fireY = y;
				} else if (bulletType == 55) {
					new Effect(x, y, (byte) 15);
				} else if (bulletType == 54) {
					new Effect(x, y, (byte) 14);
				} else if (bulletType == 42) {
					for (int i = 0; i < PlayerData.units.length; i++) {
						if (PlayerData.units[i] != null && PlayerData.units[i].type == 16
								&& PlayerData.units[i].state != 5) {
							BattleSequencer.particles
									.addElement(new Slot(PlayerData.units[i].x, PlayerData.units[i].y, x, y));
						}
					}
					BattleSequencer.particlesActive = true;
				} else if (bulletType == 45) {
					BattleScreen.particles.addEffectAt(PlayerData.units[subType].x, PlayerData.units[subType].y, x, y,
							0);
					BattleScreen.sparkEffectActive = true;
					BattleScreen.sparkX = x;
					BattleScreen.sparkY = y;
				} else if (bulletType == 43) {
					new Effect(x, y, (byte) 7);
				} else if (bulletType == 44) {
					new Effect(x, y, (byte) 9);
				} else if (bulletType == 48) {
					new Effect(x, y, (byte) 7);
				} else if (bulletType == 51) {
					new Effect(x, y, (byte) 12);
				} else if (bulletType == 53) {
				} else if (BattleScreen.chatBox.level == 0) {
					if (bulletType == 49) {
						new Effect(x, y, (byte) 9);
					} else {
						new Effect(x, y, (byte) 0);
						BattleScreen.particles.addEffect(x, y, (byte) 4);
					}
				} else {
					if (bulletType == 0) {
						new Effect(x, y, (byte) 0);
						new Effect(x - 35, y, (byte) 0);
						new Effect(x + 35, y, (byte) 0);
					} else if (bulletType == 10) {
						new Effect(x, y, (byte) 7);
					} else if (bulletType == 49) {
						// Level 1 type 49 sends three particles from random x positions across one
						// screen width at y = 0 to the hit point.
						for (int i = 0; i < 3; i++) {
							BattleSequencer.particles.addElement(new Slot(
									MathUtil.randomRange(EventSink.spawnMinX, GameCanvas.wdith + EventSink.spawnMinX),
									0, x, y));
						}
						BattleSequencer.particlesActive = true;
						new Effect(x, y, (byte) 0);
					} else if (bulletType != 20 && bulletType != 9) {
						new Effect(x, y, (byte) 0);
						BattleScreen.particles.addEffect(x, y, (byte) 4);
					} else {
						new Effect(x, y, (byte) 7);
					}
					EventSink.hintMode = 2;
				}
				SoundManager.playSound(0);
			} else {
				new Effect(x, y, (byte) 10);
				SceneManager.applyEffect(x, y, bulletType);
			}
		}

		if (bulletType != 15) {
			BattleScreen.chatBox.onActionDone(this, true, x, y, lastX, lastY, subType);
		}

		if (Unit.refreshPending) {
			PlayerData.refreshAll();
			Unit.refreshPending = false;
		}
	}

	/**
	 * Returns early when type 49 is holding, when type 15 finishes, when the projectile leaves the
	 * map, or after advancing pathIndex. Only a call made at the last index falls through to
	 * explode.
	 */
	public final void update() {
		int lastX2 = x;
		int lastY1 = y;

		x = pathX[pathIndex];
		y = pathY[pathIndex];

		// With both scroll steps non-zero, type 49 stops at the second-to-last point and returns
		// before pathIndex advances. It explodes there if off the map sides, and sets ready on the
		// 10th call so draw starts the beam. With either step zero it explodes at the last point.
		if (bulletType == 49) {
			if (scrollDx != 0 && scrollDy != 0) {
				if (pathIndex == pathX.length - 2) {
					targetX = x;
					targetY = y;

					if (x < 0 || x > SceneManager.mapWidth) {
						explode();
					}

					readyTicks++;
					if (readyTicks == 10) {
						readyTicks = 0;
						ready = true;
					}
					return;
				}
			} else if (pathIndex == pathX.length - 1) {
				explode();
				return;
			}
		}

		if (!(BattleScreen.gameMode == 2) && trailing) {
			BattleScreen.particles.addEffect(x + MathUtil.randomRange(-3, 3), y + MathUtil.randomRange(-3, 3),
					(byte) 19);
		}

		// Type 36 drags a moving current player one point behind the projectile; pathIndex is
		// raised to at least 1 so that pathIndex - 1 is valid.
		if (bulletType == 36) {
			if (pathIndex <= 0) {
				pathIndex = 1;
			}
			if (PlayerData.current().moving) {
				PlayerData.current().x = pathX[pathIndex - 1];
				PlayerData.current().y = pathY[pathIndex - 1];
			}
		}

		// Clamps a pathIndex set past the last point, then explodes there; type 28 instead arms
		// its countdown.
		if (pathIndex > pathX.length - 1) {
			pathIndex = pathX.length - 1;
			if (bulletType == 27) {
				new Effect(x, y, (byte) 0);
			}
			resetFlags();
			x = pathX[pathIndex];
			y = pathY[pathIndex];
			if (bulletType != 28) {
				explode();
			}
			if (bulletType == 28) {
				armed = true;
				active = true;
			}
		}

		if (fired) {
			fireTimed((byte) 0);
		}

		if (repeating) {
			fireTimed((byte) 1);
		}

		if (sparking) {
			BattleScreen.particles.addEffect(x + MathUtil.randomRange(-7, 7), y + MathUtil.randomRange(-7, 7),
					(byte) 21);
		}

		if (x == Unit.hitX && y == Unit.hitY) {
			new Effect(x, y, (byte) 0);
			landed = true;
		}

		// When the current point equals the next type 48 waypoint, the frame becomes
		// waypointOffset + hitMode for three updates. For example, a first waypoint reached in
		// direction 2 gives hitMode 1 and waypointOffset 4, so frame 5 shows for three updates and
		// then frame 4.
		if (bulletType == 48 && waypointIndex < waypoints.size()) {
			Slot waypoint = (Slot) waypoints.elementAt(waypointIndex);
			int targetX = waypoint.x;
			int targetY = waypoint.y;

			int moveDir = Geometry.direction(lastX2, lastY1, x, y);

			int stepDir = moveDir != 0 && moveDir != 1 ? 1 : 3;

			if (x == targetX && y == targetY) {
				hitMode = stepDir;
				stepping = true;
				waypointIndex++;
				waypointOffset += 4;
			}
		}

		if (stepping) {
			frameOffset = hitMode + waypointOffset;
			phaseTick++;
			if (phaseTick == 3) {
				phaseTick = 0;
				stepping = false;
				frameOffset = waypointOffset;
			}
		}

		// A jump of 10 pixels or more also gets a trail particle near the midpoint of the step.
		if (trailing && (Math.abs(x - lastX2) >= 10 || Math.abs(y - lastY1) >= 10)) {
			BattleScreen.particles.addEffect((x + lastX2) / 2 + MathUtil.randomRange(-3, 3),
					(y + lastY1) / 2 + MathUtil.randomRange(-3, 3), (byte) 19);
		}

		if (rotating && GameCanvas.gameTick % 10 == 0) {
			BattleScreen.particles.addTimedEffect(x, y, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5),
					(byte) 8);
		}

		if (sparking) {
			int randomOffsetX = MathUtil.randomRange(-7, 7);
			int randomOffsetY = MathUtil.randomRange(-7, 7);
			if (Math.abs(x - lastX2) >= 10 || Math.abs(y - lastY1) >= 10) {
				BattleScreen.particles.addEffect((x + lastX2) / 2 + randomOffsetX, (y + lastY1) / 2 + randomOffsetY,
						(byte) 21);
			}
		}

		// With more than one pending turn, at lifeTicks == chatBox.stage type 17 marks returning,
		// adds 3 to the wait and explodes, while type 19 triggers a swipe.
		if (isBeamType(bulletType)) {
			lifeTicks++;

			if (BattleSequencer.pendingCount > 1) {
				if (lifeTicks == BattleScreen.chatBox.stage && bulletType == 17) {
					returning = true;
					BattleScreen.chatBox.pendingWait += 3;
					explode();
				}

				if (lifeTicks == BattleScreen.chatBox.stage && bulletType == 19) {
					BattleSequencer.triggerSwipe(x, y);
				}
			}
		}

		if (spiraling) {
			if (bulletType == 14) {
				drawSpiral(0);
			}
			if (bulletType == 40) {
				drawSpiral(1);
			}
		}

		if (bulletType == 25) {
			updateTrap();
		}

		if (bulletType == 52 && SceneManager.hitTest(x, y)) {
			BattleScreen.particles.addTimedEffect(x, y, MathUtil.randomInt(4), MathUtil.randomRange(-8, -5),
					(byte) 2);
			new Effect(x, y, (byte) 0);
			SceneManager.applyEffect(x, y, bulletType);
		}

		if (bulletType == 28) {
			updateCountdown();
		}

		if (bulletType == 30) {
			updateDrop();
		}

		if (smoking) {
			BattleScreen.particles.addEffect(x, y, (byte) 1);
		}

		// Frame = angle * 2 / 45, so 90 gives 4 and 180 gives 8. Type 44 mirrors frames above 7,
		// so 8 becomes 7 and 15 becomes 0.
		if (aimed) {
			int moveAngle = MathUtil.atan2Angle(x - lastX2, y - lastY1);
			int spriteFrame = (moveAngle << 1) / 45;

			frameOffset = spriteFrame;
			rotationAngle = moveAngle;

			if (bulletType == 44 && spriteFrame > 7) {
				frameOffset = 15 - spriteFrame;
			}
		}

		if (homing) {
			updateSide();
		}

		if (active) {
			// Type 37 uses slot 0 at angle -90 or 270 and slot 3 at 90, with an exhaust particle
			// 15 pixels below or above on even game ticks.
			if (bulletType == 37) {
				int moveAngle = MathUtil.atan2Angle(x - lastX2, y - lastY1);
				angle = moveAngle;

				if (moveAngle == -90 || moveAngle == 270) {
					frameSlot = 0;
					if (GameCanvas.gameTick % 2 == 0) {
						BattleScreen.particles.addEffect(x, y + 15, (byte) 15);
					}
				}

				if (angle == 90) {
					frameSlot = 3;
					if (GameCanvas.gameTick % 2 == 0) {
						BattleScreen.particles.addEffect(x, y - 15, (byte) 15);
					}
				}
			}
			animate(false);
		} else if (trapped) {
			animate(true);
		}

		if (bulletType == 4 && BattleScreen.gameMode == 0) {
			BattleScreen.showOverlay = true;
		}

		if (bulletType == 23 || bulletType == 54) {
			BattleScreen.particles.addEffect(x - MathUtil.randomInt(5), y - MathUtil.randomInt(5), (byte) 11);
			BattleScreen.particles.addEffect(x + MathUtil.randomInt(5), y + MathUtil.randomInt(5), (byte) 11);
			BattleScreen.particles.addEffect(x + MathUtil.randomInt(5), y - MathUtil.randomInt(5), (byte) 11);
		}

		// Type 15 explodes on the first update (delayed starts true) and again when frameIndex
		// reaches 5 and 8. At 26 it reports the action done and returns.
		if (bulletType == 15) {
			if (!trackTarget) {
				frameIndex++;
				if (frameIndex == 26) {
					BattleScreen.chatBox.onActionDone(this, true, x, y, lastX, lastY, subType);
					return;
				}

				if (frameIndex == 5 || frameIndex == 8) {
					delayed = true;
				}
			}
			if (delayed) {
				delayed = false;
				explode();
			}
		}

		if (SceneManager.loaded && !onGround) {
			// trySpawn gets 1 for type 0 and 0 for other types.
			int checkResult = bulletType != 0 ? 0 : 1;
			if (SceneManager.trySpawn(x, y, (byte) checkResult)) {
				onGround = true;
			}
		}

		// The margin beyond the left and right map edges is 64 pixels, or 500 for type 19; the
		// limit below the map is 100 pixels, and there is no limit above.
		short bounds = 64;
		if (bulletType == 19) {
			bounds = 500;
		}

		if (x < -bounds || x > SceneManager.mapWidth + bounds || y > SceneManager.mapHeight + 100) {
			if (BattleScreen.showOverlay) {
				BattleScreen.showOverlay = false;
			}

			lastX = x;
			lastY = y;
			resetFlags();
			BattleScreen.chatBox.onActionDone(this, false, x, y, lastX, lastY, subType);
			return;
		}

		// The advanced index is loaded on the next call, so each path point is shown for one
		// update.
		if (pathIndex < pathX.length - 1) {
			pathIndex++;
			return;
		}

		// At the path end type 26 sets the chat wait to 1 for a single pending turn, or sets
		// spinFlag and a wait of 4.
		if (bulletType == 26) {
			if (BattleSequencer.pendingCount == 1) {
				BattleScreen.chatBox.pendingWait = 1;
			} else {
				spinFlag = true;
				BattleScreen.chatBox.pendingWait = 4;
			}
		}

		explode();
	}

	/**
	 * Types 31 and teleporting projectiles draw nothing. Otherwise the first non-null of image,
	 * sprite and frame is drawn, else the type 15 column when trackTarget is false, and the type
	 * 49 beam is drawn on top once ready.
	 */
	public final void draw(Graphics g) {
		if (teleporting || bulletType == 31) {
			return;
		}

		if (landed) {
			spinCount++;
			if (spinCount == 5) {
				spinCount = 0;
			}
			// Draws a 32x32 cell from the column of cells in effectImage. Anchor 3 is HCENTER |
			// VCENTER in MIDP Graphics, so the cell is centred on the projectile.
			g.drawRegion(effectImage, 0, spinCount * 32, 32, 32, 0, x, y, 3);
		}

		if (image != null) {
			GameCanvas.drawRotated(image, rotationAngle, g, x, y, true);
		} else if (sprite != null) {
			// Types 2 and 11 draw a slice chosen by sizeOverride, passing 2 or 4 as the last
			// argument; the other sprites draw frameOffset in frameSlot.
			if (bulletType == 2 || bulletType == 11) {
				if (bulletType == 2) {
					sprite.drawSlice(g, frameOffset, x, y, sizeOverride, 2);
				} else {
					sprite.drawSlice(g, frameOffset, x, y, sizeOverride, 4);
				}
			} else {
				sprite.drawFrame(frameOffset, x, y, frameSlot, 3, g);
			}
		} else if (frame != null) {
			// Type 49 cuts slice 9 again on each draw. For types 0 to 8 with sizeOverride -1
			// nothing is drawn; otherwise slice 0 is drawn, or, if it is null, the square at row
			// sizeOverride of frame, as tall as frame is wide.
			if (bulletType >= 0 && bulletType <= 8 || bulletType == 49) {
				if (bulletType == 49) {
					Image slice = GameCanvas.cutImageFromSlices(9, sizeOverride);
					if (slice != null) {
						g.drawImage(slice, x, y, 3);
					}
				} else if (sizeOverride == -1) {
				} else {
					Image slice = GameCanvas.cutImageFromSlices(0, sizeOverride);
					if (slice == null) {
						g.drawRegion(frame, 0, frame.getWidth() * sizeOverride, frame.getWidth(),
								frame.getWidth(), 0, x, y, 3);
					} else {
						g.drawImage(slice, x, y, 3);
					}
				}
			} else {
				g.drawImage(frame, x, y, 3);
			}
		} else if (!trackTarget) {
			// The column runs from y = -500 down to 20 pixels below the projectile, as nested bars
			// that narrow as frameIndex grows: four bars before 15, three at 15 to 16, two at 17
			// to 19, one at 20 to 22, and none from 23.
			int barWidth = 20;
			int barHalf = 10;
			int itemX = x - barHalf;

			if (frameIndex < 15) {
				g.setColor(16771821);
				g.fillRect(itemX, -500, barWidth, y + 520);
				g.setColor(16756407);
				g.fillRect(itemX + 2, -500, barWidth - 4, y + 520);
				g.setColor(16737907);
				g.fillRect(itemX + 5, -500, barWidth - 10, y + 520);
				g.setColor(15745615);
				g.fillRect(itemX + 8, -500, barWidth - 16, y + 520);
			}

			barHalf = 8;
			itemX = x - barHalf;

			if (frameIndex >= 15 && frameIndex < 17) {
				g.setColor(16771821);
				g.fillRect(itemX + 1, -500, barWidth - 6, y + 520);
				g.setColor(16737907);
				g.fillRect(itemX + 3, -500, barWidth - 10, y + 520);
				g.setColor(15745615);
				g.fillRect(itemX + 6, -500, barWidth - 16, y + 520);
			}

			if (frameIndex >= 17 && frameIndex < 20) {
				g.setColor(16771821);
				g.fillRect(itemX + 4, -500, barWidth - 12, y + 520);
				g.setColor(15745615);
				g.fillRect(itemX + 6, -500, barWidth - 16, y + 520);
			}

			barHalf = 4;
			itemX = x - barHalf;

			if (frameIndex >= 20 && frameIndex < 23) {
				g.setColor(16771821);
				g.fillRect(itemX + 2, -500, barWidth - 16, y + 520);
			}
		}

		// The beam grows in draw, by one scroll step per call. The first segment grows from the
		// first path point until its tip goes above targetY, then snaps to the target. The second
		// segment grows from the target with spreadY subtracted, so it runs vertically opposite;
		// when it reaches the last path y the projectile moves to the last point and explodes.
		// Each tip is passed to markPoint.
		if (bulletType == 49 && ready) {
			int color = BattleScreen.chatBox.level != 1 ? hitValue : 718162;

			if (!reachedEnd) {
				offsetX += scrollDx;
				offsetY += scrollDy;
				BattleScreen.commandHandler.markPoint(pathX[0] + offsetX, pathY[0] + offsetY);
				if (pathY[0] + offsetY < targetY) {
					offsetY = targetY - pathY[0];
					offsetX = targetX - pathX[0];
					reachedEnd = true;
				}
			} else {
				spreadX += scrollDx;
				spreadY += scrollDy;
				BattleScreen.commandHandler.markPoint(targetX + spreadX, targetY - spreadY);
				if (targetY - spreadY >= pathY[pathY.length - 1]) {
					x = pathX[pathX.length - 1];
					y = pathY[pathY.length - 1];
					explode();
				}
			}

			// Game mode 2 draws each segment as a single line.
			if (BattleScreen.gameMode == 2) {
				g.setColor(color);
				g.drawLine(pathX[0], pathY[0], pathX[0] + offsetX, pathY[0] + offsetY);
				g.setColor(color);
				g.drawLine(targetX, targetY, targetX + spreadX, targetY - spreadY);
				return;
			}

			for (int i = 0; i < sampleCount; i++) {
				if (i < sampleCount / 2 + sampleCount / 4 && i > sampleCount / 2 - sampleCount / 4) {
					g.setColor(16777215);
				} else {
					g.setColor(color);
				}
				g.drawLine(pathX[0] - sampleCount / 2 + i, pathY[0], pathX[0] - sampleCount / 2 + i + offsetX,
						pathY[0] + offsetY);
			}

			for (int i = 0; i < sampleCount; i++) {
				if (i < sampleCount / 2 + sampleCount / 4 && i > sampleCount / 2 - sampleCount / 4) {
					g.setColor(16777215);
				} else {
					g.setColor(color);
				}
				g.drawLine(targetX - sampleCount / 2 + i, targetY, targetX - sampleCount / 2 + i + spreadX,
						targetY - spreadY);
			}
		}
	}

}
