/*
 * Models one combatant on the terrain map: position, facing side, aim angle, shot charge, health
 * and status flags, plus shared static images and persisted display settings. Each tick, update()
 * advances timed states and walks remotely driven units toward their server position. While
 * stopped is set, update() calls settleOnGround(), which drops the unit until MenuScreen.isBlocked
 * reports ground. handleInput() turns held keys into angle changes, walking and a
 * charge-and-release shot that ends in selectAttackAnimation() and a GameClient fire message.
 * render() draws the unit and, on its turn, a predicted shot path from drawAimGuide() and
 * drawTrajectory(); several paths notify Clock.lock to wake a waiting thread.
 */
package game3;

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
	public static Image injuredBodyImage;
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
	public static Image sideImage;
	private static Image bugGunImage;
	public static Image bugBodyImage;
	public static Image bugLegImage;
	/**
	 * Set true when a shot is fired or network action data arrives; cleared when a unit falls
	 * below the map in settleOnGround().
	 */
	public static boolean airborne;
	public static boolean shotFired;
	/**
	 * Per-type angle limit read by the constructor, clampAngleForSide() and update(); it is never
	 * assigned in this class, so it must be filled before any unit with type below 11 is built.
	 */
	public static short[] maxAngles;
	public static int offSetX;
	public static int offSetY;
	/**
	 * Set after a shot fires from handleInput(); while true, handleInput() ignores all keys for
	 * every unit.
	 */
	public static boolean actionBlocked;
	/**
	 * Cleared by render() after ten frames of counting, through the shared blinkTimer.
	 */
	public static boolean blinking;
	private static int blinkTimer;
	private static int bounceOffset;
	private static int timer;
	private static int armOffset;
	private static int pulseTimer;
	private static int pulseOffset;
	private static Image hongTamImage;
	private static Image armImage;
	/**
	 * Sprite strips indexed by unit type; loadImages() fills only some slots, and drawByType() and
	 * the constructor read enemyImages[type] directly.
	 */
	public static Image[] enemyImages;
	private static Image defaultFont;
	/**
	 * Charge level that fires a shot automatically, and the launch speed used when drawing aim
	 * guides.
	 */
	public static int maxPower;
	/**
	 * Armed shots fire automatically when armTimer reaches this; drawTrajectory() also uses it as
	 * the step where split and spawned paths begin.
	 */
	public static int countdownLimit;
	public static boolean soundEnabled;
	public static boolean vibrationEnabled;
	public static boolean musicEnabled;
	/**
	 * Cap on points drawn by drawTrajectory(); a negative value removes the cap, so drawing ends
	 * only when the path leaves the view.
	 */
	public static short maxDotCount;
	/**
	 * drawTrajectory() labels every dotStep-th point of type 6 and 8 paths.
	 */
	public static short dotStep;

	private boolean landing;
	private boolean falling;
	public boolean arrived;
	public int hitDamage;
	public boolean moveRequested;
	private int destX;
	private int destY;
	private int startX;
	private int startY;
	private int stepX;
	private int stepY;
	boolean reachedTarget;
	public int groundY;
	private int aimOffsetX;
	public int moveWaitTicks;
	private int aimOffsetY;
	public int pendingX;
	public int pendingY;
	private int firingDelay;
	public int scoreTotal;
	public int scoreDelta;
	private short[][] pathXs;
	private short[][] pathYs;
	public int value;
	private int frameTick;
	private int auraTick;
	private int auraFrame;
	private boolean triggerSent;
	private String hpText;
	public boolean busy;
	private String expText;
	private int gainTimer;
	public boolean selected;
	private String gainText;
	private int expTimer;
	private int scoreTimer;
	private byte power;
	public int iconId;
	public byte speedLimit;
	public boolean dying;
	public byte speed;
	public boolean exploded;
	public boolean chatOpen;
	public Image pointerImage;
	public int slot;
	public boolean invincible;
	public boolean ghost;
	public boolean isHit;
	public boolean moving;
	public boolean burning;
	private int burnTimer;
	public String nameText;
	public boolean colAction;
	public boolean aiming;
	public boolean visible = true;
	public boolean flashing = false;
	public boolean shotSent = false;
	public int moveCounter = 0;
	public int moveCounter2 = 0;
	public int actionId = -1;
	public int sentZoom = 0;
	public int sentArmTimer = 0;
	public int walkSteps = 0;
	private boolean chargedMax = false;
	public boolean armed = false;
	public byte zoom = 0;
	public byte armTimer = 0;
	public int angle = 0;
	/**
	 * Turns elapsed real time into an angle step, so held keys rotate the aim at a rate set by
	 * TerrainMidlet.AngleSpeed.
	 */
	private final AngleTimer angleSpeedTimer = new AngleTimer();
	public int spriteFrame = 5;
	private int altSide = 2;
	/**
	 * 0 idle, 1 walking, 2 released shot, 3 charging, 4 running a network action, 5 dead, 7
	 * exploding animation, 8 hit reaction delay, as set and tested in this class.
	 */
	public byte state = 0;
	public int pose = 1;
	public boolean canAct = false;
	private boolean sentMove = false;
	public byte attackType = 0;
	private int slideAccum = 0;
	private int slideStep = 1;
	public boolean updatePosition = false;
	/**
	 * Ticks between smoke puffs while dead; counts down in update() and resets to 100.
	 */
	private int smokeCooldown = 100;
	public boolean sinking = false;
	private byte sinkTarget = -1;
	public boolean hasTarget = false;
	public int barWidth = 25;
	private boolean showingGainText = false;
	private boolean showingExpText = false;
	private boolean showingScoreText = false;
	public byte moveSpeed = 1;
	public int id;
	public byte owner;
	public boolean isPlayerControlled;
	/**
	 * 0 or 2; passed as the drawing transform, where 2 mirrors the sprite, and it picks the legal
	 * aim range in clampAngleForSide().
	 */
	public int side;
	public byte type;
	private ItemRegistry catalog;
	public boolean isLeftTeam;
	private int weaponId;
	public RotatableSprite bodySprite;
	/**
	 * True while the unit must still settle under gravity; update() then calls settleOnGround(),
	 * and handleInput() refuses to move or fire.
	 */
	public boolean stopped;
	public boolean exploding;
	public boolean aimValid;
	public int posX;
	public int posY;
	public int depositX;
	public int targetY;
	/**
	 * Position last reported over the network; update() walks a player-controlled unit toward
	 * serverX one step per tick.
	 */
	public int serverX;
	public int serverY;
	public int lastX;
	public int lastY;
	/**
	 * Last x sent in a move message, so handleInput() sends a new one only when the unit actually
	 * moved.
	 */
	public short lastSentX;
	/**
	 * Eight slots; applyAction() writes -1 into the slot index it is given.
	 */
	public int[] pathX;
	public long maxHp;
	public long hp;
	public boolean pulsing;

	static {
		// Defaults apply first; the stored record below overwrites them when it can be read.
		Unit.soundEnabled = true;
		Unit.vibrationEnabled = true;
		Unit.musicEnabled = true;
		Unit.maxDotCount = 255;
		Unit.dotStep = 1;
		Unit.enemyImages = new Image[25];
		Unit.defaultFont = Geometry.auraImage;
		Unit.maxPower = 30;
		Unit.countdownLimit = 30;

		try {
			// Fields are read in the same order saveSettings() writes them: three booleans, then
			// two shorts. If reading throws partway through, fields already read keep their stored
			// values and the rest keep the defaults.
			final byte[] data = GameUtil.loadBytes("V9Data");
			if (data != null) {
				final ByteArrayInputStream bais = new ByteArrayInputStream(data);
				final DataInputStream dis = new DataInputStream(bais);
				Unit.soundEnabled = dis.readBoolean();
				Unit.vibrationEnabled = dis.readBoolean();
				Unit.musicEnabled = dis.readBoolean();
				Unit.maxDotCount = dis.readShort();
				Unit.dotStep = dis.readShort();
				dis.close();
				bais.close();
			}
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Builds a unit at the given position with full health max. Type b chooses the starting angle
	 * and the sprite frame size, and catalog, when present, supplies the weapon id and takes over
	 * drawing in render().
	 */
	public Unit(final int id, final byte owner, final long posX, final long posY, final boolean isPlayerControlled, final int side, final byte b, final ItemRegistry catalog, final long max) {
		this.id = id;
		this.owner = owner;
		this.isPlayerControlled = isPlayerControlled;
		this.side = side;
		this.type = b;
		this.catalog = catalog;
		// Types below 11 start at their limit angle: on side 2 maxAngles[b] (never below 0),
		// otherwise the mirrored 180 - maxAngles[b]. With a limit of 20 that gives 20 or 160;
		// other types start at 0.
		this.angle = ((b < 11) ? ((side != 2) ? (180 - Unit.maxAngles[b]) : ((Unit.maxAngles[b] >= 0) ? Unit.maxAngles[b] : 0)) : 0);
		// Teams alternate by owner index, even owners on the left, except in room mode 5, where no
		// unit is on the left team.
		this.isLeftTeam = (RoomScreen.mode != 5 && owner % 2 == 0);
		if (catalog != null) {
			this.weaponId = catalog.parts[0].id;
		}
		// Frame width and height for each type's sprite strip; types 16, 17, 19, 20 and 22 to 26
		// get no sprite, and unlisted types use 24 by 24.
		this.bodySprite = ((type == 3) ? new RotatableSprite(Unit.enemyImages[type], 30, 32) :
						  ((type == 6) ? new RotatableSprite(Unit.enemyImages[type], 29, 24) :
						  ((type == 7) ? new RotatableSprite(Unit.enemyImages[type], 32, 32) :
						  ((type == 11) ? new RotatableSprite(Unit.enemyImages[type], 18, 19) :
						  ((type == 12) ? new RotatableSprite(Unit.enemyImages[type], 30, 28) :
						  ((type == 14) ? new RotatableSprite(Unit.enemyImages[type], 24, 30) :
						  ((type == 13) ? new RotatableSprite(Unit.enemyImages[type], 15, 15) :
						  ((type == 15) ? new RotatableSprite(Unit.enemyImages[type], 35, 40) :
						  ((type == 9) ? new RotatableSprite(Unit.enemyImages[type], 24, 24) :
						  ((type == 10) ? new RotatableSprite(Unit.enemyImages[type], 32, 32) :
						  ((type == 16) ? null :
						  ((type == 18) ? new RotatableSprite(Unit.enemyImages[type], 21, 20) :
							((type != 17 && type != 19) ? ((type == 21) ? new RotatableSprite(Unit.enemyImages[type], 12, 12) :
							 (((type == 20 || type == 22 || type == 23 || type == 24 || type == 25 || type == 26)) ? null :
							   new RotatableSprite(Unit.enemyImages[type], 24, 24)))
						   : null)))))))))))));
		this.stopped = true;
		this.exploding = false;
		this.aimValid = true;
		final int x = (int) posX;
		this.posX = x;
		final int y = (int) posY;
		this.posY = y;
		// Every tracked copy of the position starts at the spawn point, so update() sees no
		// pending walk and handleInput() sends no move until the unit moves.
		this.depositX = x;
		this.targetY = y;
		this.serverX = x;
		this.serverY = y;
		this.lastX = x;
		this.lastY = y;
		this.lastSentX = (short) x;
		this.actionId = -1;
		this.pathX = new int[8];
		this.maxHp = max;
		this.hp = max;
		this.pulsing = false;
	}

	/**
	 * Draws predicted flight paths from a muzzle point 20 units along the aim angle, starting 12
	 * above the unit's feet. An active item (colAction with a listed actionId) picks its own
	 * shape, wind share, gravity and colour; otherwise the unit type does. Wind comes from
	 * GameplayScreen.aimDegrees and aimPower scaled by a per-case percentage, so with aimDegrees
	 * 10 and 70% each step adds 7 hundredths to the horizontal speed.
	 */
	private void drawAimGuide(final Graphics g) {
		// vibrationEnabled is what turns the guide on or off here, and types above 9 never get
		// one.
		if (this.type > 9 || !Unit.vibrationEnabled) {
			return;
		}
		final int x = this.posX + (GameUtil.cos(this.angle) * 20 >> 10);
		final int y = this.posY - 12 - (GameUtil.sin(this.angle) * 20 >> 10);
		// Launch speed is maxPower split by the angle; the >>10 shifts treat the GameUtil cos and
		// sin results as fixed point with 10 fractional bits, and y is negated because screen y
		// grows downward.
		int initVx = Unit.maxPower * GameUtil.cos(this.angle) >> 10;
		int initVy = -(Unit.maxPower * GameUtil.sin(this.angle) >> 10);

		if (this.colAction) {
			switch (this.actionId) {
			case 1: {
				this.drawTrajectory(g, 0, x, y, initVx, initVy, 0, 0, 80, -65536);
				return;
			}
			case 6: {
				final int aimOffsetX = GameplayScreen.aimDegrees * 70 / 100;
				final int aimOffsetY = GameplayScreen.aimPower * 70 / 100;
				this.drawTrajectory(g, 0, x, y, initVx, initVy, aimOffsetX, aimOffsetY, 90, 16711680);
				return;
			}
			case 7: {
				final int aimOffsetX = GameplayScreen.aimDegrees * 70 / 100;
				final int aimOffsetY = GameplayScreen.aimPower * 70 / 100;
				this.drawTrajectory(g, 0, x, y, initVx, initVy, aimOffsetX, aimOffsetY, 80, 16711680);
				return;
			}
			case 8: {
				this.drawTrajectory(g, 0, x, y, initVx, initVy, 0, 0, 80, 16711680);
				return;
			}
			case 9: {
				final int aimOffsetX = GameplayScreen.aimDegrees * 70 / 100;
				final int aimOffsetY = GameplayScreen.aimPower * 70 / 100;
				this.drawTrajectory(g, 0, x, y, initVx, initVy, aimOffsetX, aimOffsetY, 70, 16776960);
				return;
			}
			case 11: {
				this.drawTrajectory(g, 0, x, y, initVx, initVy, 0, 0, 100, 16711680);
				return;
			}
			case 16: {
				final int aimOffsetX = GameplayScreen.aimDegrees * 10 / 100;
				final int aimOffsetY = GameplayScreen.aimPower * 10 / 100;
				this.drawTrajectory(g, 0, x, y, initVx, initVy, aimOffsetX, aimOffsetY, 50, 16711680);
				return;
			}
			case 17: {
				final int aimOffsetX = GameplayScreen.aimDegrees * 50 / 100;
				final int aimOffsetY = GameplayScreen.aimPower * 50 / 100;
				this.drawTrajectory(g, 0, x, y, initVx, initVy, aimOffsetX, aimOffsetY, 120, 16776960);
				return;
			}
			// These actions draw no guide at all, and they also skip the per-type guide below.
			case 18:
			case 23: {
				return;
			}
			case 19: {
				final int aimOffsetX = GameplayScreen.aimDegrees * 30 / 100;
				final int aimOffsetY = GameplayScreen.aimPower * 30;
				this.drawTrajectory(g, 0, x, y, initVx, initVy, aimOffsetX, aimOffsetY / 100, 60, 16776960);
				return;
			}
			case 20: {
				// Negative force makes the accumulated gravity pull upward, so this path curves up
				// instead of falling.
				this.drawTrajectory(g, 0, x, y, initVx, initVy, 0, 0, -50, 16711680);
				return;
			}
			case 21: {
				final int aimOffsetX = GameplayScreen.aimDegrees * 20 / 100;
				final int aimOffsetY = GameplayScreen.aimPower * 20 / 100;
				this.drawTrajectory(g, 0, x, y, initVx, initVy, aimOffsetX, aimOffsetY, 100, 16776960);
				return;
			}
			case 22: {
				// Halving vertical speed flattens the arc for this action.
				initVy /= 2;
				this.drawTrajectory(g, 0, x, y, initVx, initVy, 0, 0, 20, 16776960);
				return;
			}
			case 25: {
				final int aimOffsetX = GameplayScreen.aimDegrees * 5 / 100;
				final int aimOffsetY = GameplayScreen.aimPower * 5;
				this.drawTrajectory(g, 0, x, y, initVx, initVy, aimOffsetX, aimOffsetY / 100, 60, 16776960);
				return;
			}
			case 26: {
				final int aimOffsetX = GameplayScreen.aimDegrees * 10 / 100;
				final int aimOffsetY = GameplayScreen.aimPower * 10 / 100;
				this.drawTrajectory(g, 0, x, y, initVx, initVy, aimOffsetX, aimOffsetY, 100, 16711680);
				return;
			}
			case 28: {
				this.drawTrajectory(g, 0, x, y, initVx, initVy, 0, 0, 80, 16776960);
				return;
			}
			case 29: {
				final int aimOffsetX = GameplayScreen.aimDegrees * 6 / 100;
				final int aimOffsetY = GameplayScreen.aimPower * 6 / 100;
				this.drawTrajectory(g, 0, x, y, initVx, initVy, aimOffsetX, aimOffsetY, 60, 16776960);
				return;
			}
			case 30: {
				final int aimOffsetX = GameplayScreen.aimDegrees * 70 / 100;
				final int aimOffsetY = GameplayScreen.aimPower * 70 / 100;
				int angleToDraw = this.angle - 5;
				// Three paths at angle-5, angle and angle+5, each with its own muzzle point and
				// launch speed.
				for (int i = 0; i < 3; ++i, angleToDraw += 5) {
					final int xx = this.posX + (GameUtil.cos(angleToDraw) * 20 >> 10);
					final int yy = this.posY - 12 - (GameUtil.sin(angleToDraw) * 20 >> 10);
					initVx = Unit.maxPower * GameUtil.cos(angleToDraw) >> 10;
					initVy = -(Unit.maxPower * GameUtil.sin(angleToDraw) >> 10);
					this.drawTrajectory(g, 0, xx, yy, initVx, initVy, aimOffsetX, aimOffsetY, 70, 16776960);
				}
				return;
			}
			case 31: {
				this.drawTrajectory(g, 0, x, y, initVx, initVy, 0, 0, 120, 16776960);
				return;
			}
			// Unlisted actions fall through to the guide for the unit type below.
			default: {
				break;
			}
			}
		}
		switch (this.type) {
		case 0: {
			final int aimOffsetX = GameplayScreen.aimDegrees * 80 / 100;
			final int aimOffsetY = GameplayScreen.aimPower * 80 / 100;
			this.drawTrajectory(g, 0, x, y, initVx, initVy, aimOffsetX, aimOffsetY, 100, 255);
			break;
		}
		case 1: {
			final int aimOffsetX = GameplayScreen.aimDegrees * 50 / 100;
			final int aimOffsetY = GameplayScreen.aimPower * 50 / 100;
			this.drawTrajectory(g, 1, x, y, initVx, initVy, aimOffsetX, aimOffsetY, 50, 255);
			break;
		}
		case 2: {
			final int aimOffsetX = GameplayScreen.aimDegrees * 80 / 100;
			final int aimOffsetY = GameplayScreen.aimPower * 80 / 100;
			int angleToDraw = this.angle - 5;
			// Type 2 draws a three-way spread 5 degrees apart.
			for (int i = 0; i < 3; ++i, angleToDraw += 5) {
				final int xx = this.posX + (GameUtil.cos(angleToDraw) * 20 >> 10);
				final int yy = this.posY - 12 - (GameUtil.sin(angleToDraw) * 20 >> 10);
				initVx = Unit.maxPower * GameUtil.cos(angleToDraw) >> 10;
				initVy = -(Unit.maxPower * GameUtil.sin(angleToDraw) >> 10);
				this.drawTrajectory(g, 2, xx, yy, initVx, initVy, aimOffsetX, aimOffsetY, 60, 255);
			}
			break;
		}
		case 3: {
			final int aimOffsetX = GameplayScreen.aimDegrees * 40 / 100;
			final int aimOffsetY = GameplayScreen.aimPower * 40 / 100;
			int angleToDraw2 = this.angle - 6;
			// Type 3 draws four paths at angle-6, -2, +2 and +6.
			for (int j = 0; j < 4; ++j, angleToDraw2 += 4) {
				final int xx2 = this.posX + (GameUtil.cos(angleToDraw2) * 20 >> 10);
				final int yy2 = this.posY - 12 - (GameUtil.sin(angleToDraw2) * 20 >> 10);
				initVx = Unit.maxPower * GameUtil.cos(angleToDraw2) >> 10;
				initVy = -(Unit.maxPower * GameUtil.sin(angleToDraw2) >> 10);
				this.drawTrajectory(g, 3, xx2, yy2, initVx, initVy, aimOffsetX, aimOffsetY, 90, 255);
			}
			break;
		}
		case 4: {
			final int aimOffsetX = GameplayScreen.aimDegrees * 50 / 100;
			final int aimOffsetY = GameplayScreen.aimPower * 50 / 100;
			this.drawTrajectory(g, 4, x, y, initVx, initVy, aimOffsetX, aimOffsetY, 80, 255);
			break;
		}
		case 5: {
			final int aimOffsetX = GameplayScreen.aimDegrees * 30 / 100;
			final int aimOffsetY = GameplayScreen.aimPower * 30 / 100;
			this.drawTrajectory(g, 5, x, y, initVx, initVy, aimOffsetX, aimOffsetY, 90, 255);
			break;
		}
		case 6: {
			final int aimOffsetX = GameplayScreen.aimDegrees * 20 / 100;
			final int aimOffsetY = GameplayScreen.aimPower * 20 / 100;
			this.drawTrajectory(g, 6, x, y, initVx, initVy, aimOffsetX, aimOffsetY, 50, 255);
			break;
		}
		case 7: {
			final int aimOffsetX = GameplayScreen.aimDegrees * 10 / 100;
			final int aimOffsetY = GameplayScreen.aimPower * 10 / 100;
			this.drawTrajectory(g, 7, x, y, initVx, initVy, aimOffsetX, aimOffsetY, 50, 255);
			break;
		}
		case 8: {
			final int aimOffsetX = GameplayScreen.aimDegrees * 30 / 100;
			final int aimOffsetY = GameplayScreen.aimPower * 30 / 100;
			this.drawTrajectory(g, 8, x, y, initVx, initVy, aimOffsetX, aimOffsetY, 100, 255);
			break;
		}
		case 9: {
			final int aimOffsetX = GameplayScreen.aimDegrees * 40 / 100;
			final int aimOffsetY = GameplayScreen.aimPower * 40 / 100;
			// Outside battle this type launches 5 faster, matching the redirect speed
			// drawTrajectory() uses for type 9.
			if (!GameplayScreen.inBattle) {
				initVx = (Unit.maxPower + 5) * GameUtil.cos(this.angle) >> 10;
				initVy = -((Unit.maxPower + 5) * GameUtil.sin(this.angle) >> 10);
			}
			this.drawTrajectory(g, 9, x, y, initVx, initVy, aimOffsetX, aimOffsetY, 70, 255);
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Keeps the aim within the facing side: side 0 allows 91 up to 180 - maxAngles[type], side 2
	 * allows maxAngles[type] up to 89. With a limit of 20 that is 91 to 160 or 20 to 89; the 91
	 * and 89 bounds are applied last, so they win if the limits overlap.
	 */
	private void clampAngleForSide() {
		if (this.side == 0) {
			if (this.angle > 180 - Unit.maxAngles[this.type]) {
				this.angle = 180 - Unit.maxAngles[this.type];
			}
			if (this.angle < 91) {
				this.angle = 91;
			}
		}
		if (this.side == 2) {
			if (this.angle < Unit.maxAngles[this.type]) {
				this.angle = Unit.maxAngles[this.type];
			}
			if (this.angle > 89) {
				this.angle = 89;
			}
		}
	}

	/**
	 * Item actions can widen or fix the aim: action 20 allows aiming level to 45 degrees downward,
	 * 23 points straight down, 22 locks near vertical with sprite frame 3. Anything else uses the
	 * normal side limits.
	 */
	private void clampAngleForState() {
		if (this.colAction) {
			if (this.side == 0) {
				switch (this.actionId) {
				case 20: {
					if (this.angle > 225) {
						this.angle = 225;
					}
					if (this.angle < 180) {
						this.angle = 180;
					}
					break;
				}
				case 23: {
					// Set every call, so the aim cannot be moved while this action is active.
					this.angle = -91;
					break;
				}
				case 22: {
					if (this.angle != 91) {
						this.angle = 91;
						this.spriteFrame = 3;
					}
					break;
				}
				default: {
					this.clampAngleForSide();
					break;
				}
				}
			}
			if (this.side == 2) {
				switch (this.actionId) {
				case 20: {
					if (this.angle > 0) {
						this.angle = 0;
					}
					if (this.angle < -45) {
						this.angle = -45;
					}
					break;
				}
				case 23: {
					this.angle = -89;
					break;
				}
				case 22: {
					if (this.angle != 89) {
						this.angle = 89;
						this.spriteFrame = 3;
					}
					break;
				}
				default: {
					this.clampAngleForSide();
					break;
				}
				}
			}
		}
		else {
			this.clampAngleForSide();
		}
	}

	/**
	 * Draws a unit of the given type without needing an instance, so callers can show types that
	 * have no Unit object. Anchor 33 places x,y at the bottom centre of the image, and side is
	 * used directly as the drawing transform.
	 */
	public static void drawByType(final Graphics g, final int type, int frame, final int x, final int y, final int side, final ItemRegistry item) {
		// Row height of the sprite strip for this unit type
		byte h = (byte) (type == 3 ? 32 : 24);
		h = (byte) ((type == 7) ? 32 : h);
		h = (byte) ((type == 12) ? 28 : h);
		if (type == 14) {
			h = 30;
			// Type 14 always shows its first row, whatever frame is asked for.
			frame = 0;
		}
		h = (byte) ((type == 10) ? 22 : h);
		if (type == 13) {
			// The timer is shared by every type 13 and 15 draw call, so the 10-step bob cycle
			// moves faster when several such units are drawn in one frame. The body is 1 lower
			// during steps 5 to 9.
			++Unit.timer;
			if (Unit.timer == 10) {
				Unit.timer = 0;
			}
			if (Unit.timer == 5) {
				Unit.bounceOffset = 1;
			}
			if (Unit.timer == 0) {
				Unit.bounceOffset = 0;
			}
			// Transform 2 mirrors the body and legs; the gun region is drawn unmirrored on top.
			g.drawRegion(Unit.bugBodyImage, 0, 0, 42, 30, 2, x + 4, y - 10 + Unit.bounceOffset, 33);
			g.drawRegion(Unit.bugLegImage, 0, 0, 44, 25, 2, x, y, 33);
			g.drawRegion(Unit.bugGunImage, 0, 15, 15, 15, 0, x, y - 15 + Unit.bounceOffset, 33);
			return;
		}
		if (type == 15) {
			++Unit.timer;
			if (Unit.timer == 10) {
				Unit.timer = 0;
			}
			if (Unit.timer == 5) {
				Unit.bounceOffset = 1;
			}
			if (Unit.timer == 0) {
				Unit.bounceOffset = 0;
			}
			g.drawImage(Unit.legImage, x, y, 33);
			Unit.armOffset = -20;
			// The arm image is drawn twice, behind and in front of the body, so the body sits
			// between the two arms.
			g.drawRegion(Unit.armImage, 0, 0, 35, 40, 0, x - 20, y - 22 + Unit.bounceOffset, 3);
			g.drawImage(Unit.bodyImage, x - 1, y - 10 + Unit.bounceOffset, 33);
			g.drawRegion(Unit.armImage, 0, 0, 35, 40, 0, x, y - 20 + Unit.bounceOffset, 3);
			return;
		}
		if (type == 16) {
			g.drawRegion(Unit.ufoImage, 0, 0, 51, 46, 0, x, y, 33);
			// Alternates between the two flame rows, the first row on every third game tick.
			if (GameCanvas.gameTick % 3 == 0) {
				g.drawRegion(Unit.ufoFireImage, 0, 0, 16, 11, 0, x, y - 5, 17);
				return;
			}
			g.drawRegion(Unit.ufoFireImage, 0, 11, 16, 11, 0, x, y - 5, 17);
			return;
		}
		else {
			if (type == 17) {
				++Unit.pulseTimer;
				// 20-step pulse: steps 0 to 10 draw one pixel higher, 11 to 19 at rest.
				if (Unit.pulseTimer == 20) {
					Unit.pulseTimer = 0;
				}
				if (Unit.pulseTimer <= 10) {
					Unit.pulseOffset = -1;
				}
				else {
					Unit.pulseOffset = 0;
				}
				g.drawImage(Background.beaconImage, x, Unit.pulseOffset + y, 33);
				return;
			}
			if (type == 22) {
				g.setColor(8026746);
				g.drawRegion(Unit.spiderImage, 0, 0, 41, 22, 1, x + 1, y, 33);
				g.drawRegion(Unit.spiderImage, 0, 0, 41, 22, 0, x, y - 22, 33);
				return;
			}
			if (type == 25) {
				g.drawRegion(Unit.maImage, 0, 0, 35, 32, 0, x, y, 33);
				return;
			}
			if (type == 26) {
				g.drawRegion(Unit.ma2Image, 0, 0, 35, 32, 0, x, y, 33);
				return;
			}
			// When an item catalog is given it owns the drawing, including mirroring by side.
			if (item != null) {
				item.draw(g, side, frame, x, y);
				return;
			}
			final Image img = Unit.enemyImages[type];
			// Rows are stacked vertically, so frame n starts at y = n * h; with h 24, frame 3
			// starts at 72.
			g.drawRegion(img, 0, frame * h, img.getWidth(), h, side, x, y, 33);
			return;
		}
	}

	/**
	 * Draws a line thickened by repeating it at perpendicular offsets from -t to t. For a
	 * horizontal segment with dx 10, dy 0 and t 1, the offsets are (0,1), (0,0) and (0,-1), giving
	 * three stacked lines; a zero-length segment becomes a filled square of side 2t+1.
	 */
	private void drawThickLine(final Graphics g, final int x1, final int y1, final int x2, final int y2, final int thickness) {
		int t = thickness;
		if (t < 1) {
			t = 1;
		}
		final int dx = x2 - x1;
		final int dy = y2 - y1;
		final int steps = Math.max(Math.abs(dx), Math.abs(dy));

		if (steps == 0) {
			final int size = t * 2 + 1;
			g.fillRect(x1 - t, y1 - t, size, size);
			return;
		}

		for (int i = -t; i <= t; ++i) {
			final int offX = i * dy / steps;
			final int offY = i * -dx / steps;
			g.drawLine(x1 + offX, y1 + offY, x2 + offX, y2 + offY);
		}
	}

	/**
	 * Sends the shot with position, angle, charge (zoom) and arm timer, using the battle message
	 * while a battle is active. The sent charge values are kept so they can be compared with later
	 * local values.
	 */
	private void sendFireCommand(final byte type, final byte kind) {
		if (GameplayScreen.inBattle) {
			GameClient.getInstance().sendBattleFire(type, (short) this.posX, (short) this.posY, (short) this.angle, this.zoom, this.armTimer, kind);
		}
		else {
			GameClient.getInstance().sendFire(type, (short) this.posX, (short) this.posY, (short) this.angle, this.zoom, this.armTimer, kind);
		}
		this.sentZoom = this.zoom;
		this.sentArmTimer = this.armTimer;
	}

	// Simulates the shot step by step, applying wind and gravity in hundredths per step
	private void drawTrajectory(final Graphics g, final int type, final int x, final int y, int vx, int vy, int s1, int s2, int forceStrength, final int color) {
		g.setColor(color);
		// Remembers the initial horizontal direction for the type 7 curve-back below.
		final boolean isLeft = vx <= 0;
		int cx = 0;
		int cy2 = 0;
		int cg = 0;
		byte special = -1;
		int pointIndex = 1;
		int startX = x;
		int startY = y;
		// With maxDotCount at its default of 255, at most 254 segments are drawn.
		while (Unit.maxDotCount < 0 || pointIndex < Unit.maxDotCount) {
			final int nextX = startX + vx;
			final int nextY = startY + vy;
			this.drawThickLine(g, startX, startY, nextX, nextY, 1);
			// Labels steps 2 to 31 with a count starting at 1, marking the step equal to
			// countdownLimit in a different colour.
			if ((type == 6 || type == 8) && pointIndex > 1 && pointIndex <= 31 && pointIndex % Unit.dotStep == 0) {
				final int msg = pointIndex - 1;
				g.setColor((msg == Unit.countdownLimit) ? 5592343 : 16711680);
				g.drawString(String.valueOf(msg), startX, startY + 5, 65);
				g.setColor(color);
			}
			cx += s1;
			cy2 += s2;
			cg += forceStrength;
			if (Math.abs(cx) >= 100) {
				vx += cx / 100;
				cx %= 100;
			}
			if (Math.abs(cy2) >= 100) {
				vy += cy2 / 100;
				cy2 %= 100;
			}
			if (Math.abs(cg) >= 100) {
				vy += cg / 100;
				cg %= 100;
			}
			// Drawing stops once the path is falling below the bottom of the view, or more than
			// 100 past either horizontal edge of the map.
			if ((vy > 0 && nextY > Config.cameraY + GameCanvas.hieght) || nextX < -100 || nextX > MenuScreen.limit + 100) {
				break;
			}
			if (type == 6) {
				// At the countdown step a second, weaker path starts 8 below the current point
				// with half the wind; the main path continues.
				if (pointIndex == Unit.countdownLimit) {
					this.drawTrajectory(g, 0, nextX, nextY + 8, 0, 0, s1 / 2, s2 / 2, 30, 16776960);
				}
				g.setColor(color);
			}
			else if (type == 7) {
				// special is -1 until the shot starts descending, then 0 for one step of 1 push
				// against the starting direction, then 2 per step after that, so the path bends
				// back toward the shooter.
				if (special == 0) {
					if (isLeft) {
						++vx;
					}
					else {
						--vx;
					}
					++special;
				}
				else if (special > 0) {
					if (isLeft) {
						vx += 2;
					}
					else {
						vx -= 2;
					}
				}
				else if (vy > 0) {
					++special;
				}
			}
			else if (type == 8) {
				// At the countdown step the shot splits into three paths 15 degrees apart at half
				// launch speed (>>11 instead of >>10), and the parent path ends here.
				if (pointIndex == Unit.countdownLimit) {
					int angleToDraw = this.angle + GameUtil.normalizeAngle(GameUtil.atan2Degrees(this.posX - startX, this.posY - startY));
					if (this.angle < 90) {
						angleToDraw = 180 - angleToDraw;
					}
					angleToDraw -= 15;
					for (int i = 0; i < 3; ++i, angleToDraw += 15) {
						final int xx = (GameUtil.cos(angleToDraw) * 20 >> 10) + startX;
						final int yy = startY - 12 - (GameUtil.sin(angleToDraw) * 20 >> 10);
						final int splitVx = Unit.maxPower * GameUtil.cos(angleToDraw) >> 11;
						final int splitVy = -(Unit.maxPower * GameUtil.sin(angleToDraw) >> 11);
						this.drawTrajectory(g, 0, xx, yy, splitVx, splitVy, s1, s2, forceStrength, 16776960);
					}
					return;
				}
			}
			else if (type == 9 && special < 0 && vy > 0) {
				final int angle = GameUtil.atan2Degrees(nextX - x, nextY - y);
				final int s4 = Unit.maxPower + 5;
				vx = GameUtil.cos(angle) * s4 >> 10;
				vy = -(s4 * GameUtil.sin(angle) >> 10);
				if (vx != 0) {
					int i = 0;
					while (Math.abs(vx) < 15 && i < 3) {
						vx += vx;
						vy += vy;
						++i;
					}
				}
				g.setColor(-65536);
				cy2 = 0;
				s1 = 0;
				s2 = 0;
				forceStrength = 0;
				special = 0;
				cg = 0;
				cx = 0;
			}
			++pointIndex;
			startX = nextX;
			startY = nextY;
		}
	}

	/**
	 * Loads the unit images from a packed resource buffer; it must run before any unit is built or
	 * drawn, because the constructor and drawByType() read these fields. Slots 13 and 15 reuse the
	 * bug gun and arm images so those types still have an entry.
	 */
	public static void loadImages(final byte[] buffer) {
		final ResourceFile resource = new ResourceFile(buffer);
		Unit.hongTamImage = GameplayScreen.hongTamImage;
		Unit.enemyImages[0] = resource.loadImage("yellowP.png");
		Unit.enemyImages[1] = resource.loadImage("cuteGirl.png");
		Unit.enemyImages[2] = resource.loadImage("greenP.png");
		Unit.enemyImages[3] = resource.loadImage("conKhiP.png");
		Unit.enemyImages[4] = resource.loadImage("rocketer.png");
		Unit.enemyImages[5] = resource.loadImage("robot.png");
		Unit.enemyImages[6] = resource.loadImage("ga.png");
		Unit.enemyImages[7] = resource.loadImage("tazz.png");
		Unit.enemyImages[8] = resource.loadImage("apache.png");
		Unit.enemyImages[9] = resource.loadImage("cowg.png");
		Unit.enemyImages[10] = resource.loadImage("magenta.png");
		Unit.enemyImages[11] = resource.loadImage("bosssmall.png");
		Unit.enemyImages[12] = resource.loadImage("bossbig.png");
		Unit.bugGunImage = resource.loadImage("bug_gun.png");
		Unit.bugBodyImage = resource.loadImage("bug_body.png");
		Unit.bugLegImage = resource.loadImage("bug_leg.png");
		Unit.fireImage = resource.loadImage("fire.png");
		Unit.armImage = resource.loadImage("arm.png");
		Unit.legImage = resource.loadImage("leg.png");
		Unit.bodyImage = resource.loadImage("body.png");
		Unit.injuredBodyImage = resource.loadImage("body_injured.png");
		Unit.enemyImages[14] = resource.loadImage("bossrobot.png");
		Unit.ufoImage = resource.loadImage("UFO.png");
		Unit.ufoFireImage = resource.loadImage("UFOFire.png");
		Unit.khicauImage = resource.loadImage("khicau.png");
		Unit.gunImage = resource.loadImage("gun.png");
		Unit.bombImage = resource.loadImage("bomb.png");
		Unit.fan1Image = resource.loadImage("fan1.png");
		Unit.fan2Image = resource.loadImage("fan2.png");
		Unit.gunBigImage = resource.loadImage("gunbig.png");
		Unit.maImage = resource.loadImage("ma.png");
		Unit.ma2Image = resource.loadImage("ma2.png");
		Unit.backFanImage = resource.loadImage("back_fan.png");
		Unit.frontFanImage = resource.loadImage("front_fan.png");
		Unit.injuredImage = resource.loadImage("injured.png");
		Unit.spiderImage = resource.loadImage("spider.png");
		Unit.enemyImages[18] = resource.loadImage("mainGun.png");
		Unit.enemyImages[21] = resource.loadImage("eye.png");
		Unit.enemyImages[13] = Unit.bugGunImage;
		Unit.enemyImages[15] = Unit.armImage;
	}

	/**
	 * Drops the unit each tick until the pixel under its feet is blocked, then records the
	 * landing. The fall accelerates: slideAccum grows by 1 per call and the loop runs slideAccum +
	 * 1 times, so the unit falls up to 2, then 3, then 4 pixels on later calls. A unit that sinks
	 * more than 200 below MenuScreen.maxDepth is treated as off the map.
	 */
	private void settleOnGround() {
		// Dying or sinking units stop settling here unless already dead (state 5); types 25 and 26
		// leave an effect and vanish once dead.
		if (this.dying || this.sinking) {
			if (this.type == 25 || this.type == 26) {
				this.stopped = false;
				this.moveRequested = false;
				if (this.state == 5) {
					new Effect(this.posX, this.posY, (byte) 1);
					this.visible = false;
				}
				return;
			}
			if (this.state != 5) {
				this.stopped = false;
				this.moveRequested = false;
				return;
			}
		}
		if (this.posY <= MenuScreen.maxDepth + 200) {
			this.slideAccum += this.slideStep;
			int step = Math.abs(this.slideAccum);
			if (step < 1) {
				step = 1;
			}
			// Checks before each one-pixel step, so a unit already on ground stops without moving.
			for (int i = 0; i <= step; ++i) {
				final GameplayScreen instance = GameplayScreen.instance;
				if (MenuScreen.isBlocked(this.posX, this.posY)) {
					this.slideAccum = 0;
					this.stopped = false;
					if (this.moveRequested) {
						this.arrived = true;
						this.moveRequested = false;
						if (GameData.currentUnit().type == 15) {
							this.exploded = true;
						}
					}
					this.serverY = this.posY;
					// Walking (state 1) positions are not saved as the last known position.
					if (this.state != 1) {
						this.setLastPosition(this.posX, this.serverY);
					}
					// Only the local owner, outside a running action sequence, places a trap when
					// landing under action 23.
					if (this.owner == GameplayScreen.myIndex && this.state != 1 && !ActionSequence.running && this.aimValid && this.actionId == 23) {
						GameData.placeTrap(this.owner, (short) this.posX, (short) this.posY);
					}
					return;
				}
				++this.posY;
			}
		}
		else {
			Unit.airborne = false;
			if (this.moveRequested) {
				this.arrived = true;
				this.moveRequested = false;
				// The landing message goes out once per unit, guarded by sentMove, and only for
				// the local owner's living unit.
				if (this.state != 5 && GameplayScreen.myIndex == this.owner && !this.sentMove) {
					GameClient.getInstance().sendLanding((short) this.posX, (short) this.posY);
					this.sentMove = true;
				}
				this.stopped = false;
				if (GameplayScreen.inBattle) {
					GameClient.getInstance().sendBattleResult((byte) 1);
					GameplayScreen.inBattle = false;
				}
			}
			this.serverY = this.posY;
			if (this.state != 1) {
				this.setLastPosition(this.posX, this.serverY);
			}
		}
		// When MenuScreen.changed is set, castSkill is tried at the resting spot until it reports
		// success, after which this unit does not try again.
		if (MenuScreen.changed && !this.triggerSent && MenuScreen.castSkill(this.posX, this.posY, (byte) 2)) {
			this.triggerSent = true;
		}
	}

	/**
	 * Ends the local turn's charge and fires: it marks the unit busy and airborne and picks the
	 * bullet kind from the unit type. An active item id overrides that kind, and item 2 instead
	 * doubles the power sent from 1 to 2.
	 */
	private void selectAttackAnimation() {
		this.canAct = false;
		byte power = 1;
		Unit.airborne = true;
		this.busy = true;
		this.power = 1;
		Unit.shotFired = true;
		byte attack = Bullet.convertId(this.type);
		this.attackType = attack;
		switch (this.actionId) {
		case 1: {
			attack = 5;
			break;
		}
		case 2: {
			this.power <<= 1;
			power = this.power;
			break;
		}
		case 6: {
			attack = 6;
			break;
		}
		case 7: {
			attack = 7;
			break;
		}
		case 8: {
			attack = 4;
			break;
		}
		case 9: {
			attack = 8;
			break;
		}
		case 11: {
			attack = 16;
			break;
		}
		case 16: {
			attack = 14;
			break;
		}
		case 17: {
			attack = 13;
			break;
		}
		case 18: {
			attack = 22;
			break;
		}
		case 19: {
			attack = 26;
			break;
		}
		case 20: {
			attack = 25;
			break;
		}
		case 21: {
			attack = 23;
			break;
		}
		case 22: {
			attack = 28;
			break;
		}
		case 23: {
			attack = 30;
			break;
		}
		case 24: {
			attack = 50;
			break;
		}
		case 25: {
			attack = 51;
			break;
		}
		case 26: {
			attack = 52;
			break;
		}
		case 27: {
			attack = 53;
			break;
		}
		case 28: {
			attack = 54;
			break;
		}
		case 29: {
			attack = 55;
			break;
		}
		case 30: {
			attack = 56;
			break;
		}
		case 31: {
			attack = 57;
			break;
		}
		default: {
			break;
		}
		}
		this.sendFireCommand(attack, power);
	}

	/**
	 * Marks the unit dead (state 5, hp 0, frame 7) and clears its protective flags. It then wakes
	 * one thread waiting on Clock.lock, except for dying units of type 21 or 17, which return
	 * before the notify.
	 */
	private void finishTurn() {
		this.state = 5;
		this.hp = 0L;
		this.spriteFrame = 7;
		if (this.invincible) {
			this.invincible = false;
		}
		if (this.ghost) {
			this.ghost = false;
		}
		if (this.dying) {
			if (this.type == 21 || this.type == 17) {
				return;
			}
			if (!this.stopped) {
				this.stopped = true;
			}
		}
		synchronized (Clock.lock) {
			Clock.lock.notify();
		}
	}

	/**
	 * Ignored while walking. The step comes from the elapsed-time timer, then the angle is clamped
	 * and side and sprite frame are recomputed from it.
	 */
	private void increaseAngle() {
		if (this.state != 1) {
			this.angle += this.angleSpeedTimer.accumulate(System.currentTimeMillis(), TerrainMidlet.AngleSpeed);
			this.clampAngleForState();
			this.updateQuadrant();
		}
	}

	private void decreaseAngle() {
		if (this.state != 1) {
			this.angle -= this.angleSpeedTimer.accumulate(System.currentTimeMillis(), TerrainMidlet.AngleSpeed);
			this.clampAngleForState();
			this.updateQuadrant();
		}
	}

	/**
	 * Write order must stay matched to the read in the static initializer; any failure is
	 * swallowed and the previous record stays in place.
	 */
	public static void saveSettings() {
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(baos);
			dos.writeBoolean(Unit.soundEnabled);
			dos.writeBoolean(Unit.vibrationEnabled);
			dos.writeBoolean(Unit.musicEnabled);
			dos.writeShort((int) Unit.maxDotCount);
			dos.writeShort((int) Unit.dotStep);
			dos.flush();
			final byte[] data = baos.toByteArray();
			GameUtil.saveBytes(data, "V9Data");
			dos.close();
			baos.close();
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Reads held keys for the acting unit: keys 2 and 8 rotate the aim, 4 and 6 walk, and 5
	 * charges and fires. It acts only for a non-player-controlled unit that may act, or during a
	 * battle. Nothing happens while actions are blocked, another input system is active, or the
	 * unit is dead.
	 */
	public final void handleInput() {
		if (Unit.actionBlocked || GameCanvas.inputSystem != null) {
			return;
		}
		if (!(!this.isPlayerControlled && this.canAct) && !GameplayScreen.inBattle) {
			return;
		}
		if (this.state == 5) {
			return;
		}
		if (!BaseScreen.touchMode) {
			// Key 2 raises the angle on side 2 and lowers it on side 0, so it always tilts the aim
			// the same way on screen; key 8 does the opposite.
			if (GameCanvas.keyReleased[2] && !this.stopped) {
				if (this.side == 2) {
					this.increaseAngle();
				}
				else {
					this.decreaseAngle();
				}
			}
			else if (!GameCanvas.keyReleased[8]) {
				// The rotation timer is reset only when neither aim key is held, so the next press
				// starts from a fresh step.
				this.angleSpeedTimer.reset();
			}
		}
		else if (!GameCanvas.keyReleased[8]) {
			this.angleSpeedTimer.reset();
		}
		if (!BaseScreen.touchMode) {
			if (GameCanvas.keyReleased[8] && !this.stopped) {
				if (this.side == 0) {
					this.increaseAngle();
				}
				else {
					this.decreaseAngle();
				}
			}
			else if (!GameCanvas.keyReleased[2]) {
				this.angleSpeedTimer.reset();
			}
		}
		else if (!GameCanvas.keyReleased[2]) {
			this.angleSpeedTimer.reset();
		}
		if (!BaseScreen.touchMode) {
			// Without touch, a walk key works only when no other walk key and not the fire key is
			// held.
			if (GameCanvas.keyReleased[4] && !this.stopped && !GameCanvas.keyReleased[6] && !GameCanvas.keyReleased[5]) {
				GdxBatch.move(this, false);
			}
		}
		else if (GameCanvas.keyReleased[4] && !this.stopped) {
			BaseScreen.leftReleased = false;
			GdxBatch.move(this, false);
		}
		if (!BaseScreen.touchMode) {
			if (GameCanvas.keyReleased[6] && !this.stopped && !GameCanvas.keyReleased[4] && !GameCanvas.keyReleased[5]) {
				GdxBatch.move(this, true);
			}
		}
		else if (GameCanvas.keyReleased[6] && !this.stopped) {
			BaseScreen.rightReleased = false;
			GdxBatch.move(this, true);
		}
		if (GameCanvas.keyReleased[5] && !this.stopped && !GameCanvas.keyReleased[4] && !GameCanvas.keyReleased[6]) {
			// A pending timer action uses up this press of the fire key and does nothing else.
			if (SetTimerAction.pending == 1) {
				SetTimerAction.pending = 0;
				if (!this.stopped) {
					this.stopped = true;
				}
				GameCanvas.keyReleased[5] = false;
				return;
			}
			GameCanvas.inputKey[12] = false;
			GameCanvas.inputKey[13] = false;
			// Holding fire raises zoom from 0 each tick; once it passes 1 the unit enters charging
			// (state 3). A watched bullet arms the countdown mode unless an item is active, in
			// which case it arms only when the unit is aiming.
			if (this.state != 3 && this.zoom > 1) {
				this.state = 3;
				this.attackType = Bullet.convertId(this.type);
				if (Bullet.isWatched(this.attackType) && !this.colAction) {
					this.armed = true;
				}
				else if (this.aiming) {
					this.armed = Bullet.isWatched(this.attackType);
				}
				else {
					this.armed = false;
				}
				GameplayScreen.hud.showCharge();
			}
			else if (!this.armed) {
				// Unarmed shots fire on their own when zoom reaches maxPower (30 by default).
				if (++this.zoom >= Unit.maxPower) {
					this.selectAttackAnimation();
					if (Bullet.isWatched(this.attackType)) {
						this.armed = true;
					}
					BaseScreen.endTurnInput();
					Unit.actionBlocked = true;
				}
			}
			else if (!this.chargedMax) {
				if (++this.zoom >= Unit.maxPower) {
					this.chargedMax = true;
				}
			}
			else if (++this.armTimer >= Unit.countdownLimit) {
				this.selectAttackAnimation();
				this.chargedMax = false;
				BaseScreen.endTurnInput();
				Unit.actionBlocked = true;
			}
		}
		else if (!this.armed) {
			if (this.zoom <= 1 || this.state != 3) {
				this.zoom = 0;
			}
			else {
				this.state = 2;
				this.selectAttackAnimation();
				BaseScreen.endTurnInput();
			}
		}
		else if (this.state != 3) {
			this.zoom = 0;
			this.armTimer = 0;
		}
		else if (!this.chargedMax) {
			this.chargedMax = true;
		}
		else if (this.armTimer > 1) {
			this.state = 2;
			this.selectAttackAnimation();
			this.chargedMax = false;
			BaseScreen.endTurnInput();
		}
		// Walking stops when the key for the facing direction is let go. A move message is sent
		// only if x differs from the last one sent, for example after stepping from 100 to 104.
		if (this.state == 1) {
			if ((!GameCanvas.keyReleased[4] && this.side == 0) || (!GameCanvas.keyReleased[6] && this.side == 2)) {
				this.state = 0;
				this.updateQuadrant();
				if (this.lastSentX != this.posX) {
					GameClient.getInstance().sendMove((short) this.posX, (short) this.posY);
				}
				this.lastSentX = (short) this.posX;
			}
		}
	}

	/**
	 * Shows a rising coin score label: " +5" or " -5", starting 35 above the unit and climbing one
	 * pixel per frame until the offset passes 200.
	 */
	public final void showScoreDelta(final int x) {
		this.showingScoreText = true;
		this.scoreTimer = 35;
		this.gainText = ((x >= 0) ? (" +" + x) : (" " + x));
		GameplayScreen.itemCtrl.notifyHit(this.posX, this.posY);
		GameplayScreen.waitForFrame();
	}

	/**
	 * Four sparks from 12 above the feet, two to each side with negated horizontal speed, and an
	 * immediate redraw is requested.
	 */
	public final void showHitSparks() {
		GameplayScreen.particles.spawn(this.posX, this.posY - 12, GameUtil.randomInt(4), GameUtil.randomRange(-8, -5), (byte) 20);
		GameplayScreen.particles.spawn(this.posX, this.posY - 12, GameUtil.randomInt(3), GameUtil.randomRange(-8, -4), (byte) 20);
		GameplayScreen.particles.spawn(this.posX, this.posY - 12, -GameUtil.randomInt(4), GameUtil.randomRange(-8, -5), (byte) 20);
		GameplayScreen.particles.spawn(this.posX, this.posY - 12, -GameUtil.randomInt(3), GameUtil.randomRange(-8, -4), (byte) 20);
		GameCanvas.redrawDelay = 0;
		GameCanvas.redraw = true;
	}

	/**
	 * Starts a hit-reaction delay that update() ends after 25 ticks; it is ignored if one is
	 * already running or the unit is dead. side is kept only for drawing during the delay.
	 */
	public final void startDelay(final int side) {
		if (this.state == 8 || this.state == 5) {
			return;
		}
		this.state = 8;
		this.firingDelay = 0;
		this.spriteFrame = 6;
		this.altSide = side;
	}

	/**
	 * Derives side and sprite frame from the angle. Angles 91 to 254 face side 0 with frames 3, 2,
	 * 1, 0 as the angle passes 115, 165 and 195; all other angles face side 2 with frames 0 to 3
	 * as it passes -15, 15 and 65. So 120 gives side 0 frame 2, and 40 gives side 2 frame 2.
	 */
	public final void updateQuadrant() {
		if (this.angle < 255 && this.angle > 90) {
			this.side = 0;
			if (this.angle > 195) {
				this.spriteFrame = 0;
				return;
			}
			if (this.angle > 165) {
				this.spriteFrame = 1;
				return;
			}
			if (this.angle > 115) {
				this.spriteFrame = 2;
				return;
			}
			this.spriteFrame = 3;
		}
		else {
			this.side = 2;
			if (this.angle > 65) {
				this.spriteFrame = 3;
				return;
			}
			if (this.angle > 15) {
				this.spriteFrame = 2;
				return;
			}
			if (this.angle > -15) {
				this.spriteFrame = 1;
				return;
			}
			this.spriteFrame = 0;
		}
	}

	/**
	 * update() then cycles frames 8 and 9, switching every fifth tick.
	 */
	public final void startExploding() {
		this.spriteFrame = 8;
		this.state = 7;
	}

	/**
	 * Per-tick logic: ramps speed, advances timed states, keeps the crosshair offset, walks
	 * networked units, settles falling units, enforces angle limits, runs burning and resolves
	 * pending-position waits.
	 */
	public void update() {
		if (GameData.currentTurn == GameplayScreen.myIndex) {
			// On the local player's turn speed climbs by 2 up to speedLimit; an overshoot is cut
			// back, for example 9 to 11 becomes 10 with a limit of 10.
			if (this.speed < this.speedLimit) {
				this.speed += 2;
			}
			if (this.speed > this.speedLimit) {
				this.speed = this.speedLimit;
			}
		}
		switch (this.state) {
		case 5: {
			if (this.type != 23 && this.type != 24 && this.type != 25 && this.type != 26) {
				if (this.smokeCooldown > 0) {
					--this.smokeCooldown;
				}
				else {
					GameplayScreen.particles.spawnAt(this.posX, this.posY - 8, (byte) 5);
					this.smokeCooldown = 100;
				}
			}
			break;
		}
		case 8: {
			++this.firingDelay;
			// After 25 ticks the hit reaction ends: a unit with no health dies, any other returns
			// to idle with side and frame rebuilt from its angle.
			if (this.firingDelay > 25) {
				if (this.hp <= 0L) {
					this.finishTurn();
				}
				else {
					this.state = 0;
					this.updateQuadrant();
					this.firingDelay = 0;
				}
			}
			break;
		}
		case 7: {
			++this.firingDelay;
			if (this.firingDelay > 4) {
				++this.spriteFrame;
				if (this.spriteFrame == 10) {
					this.spriteFrame = 8;
				}
				this.firingDelay = 0;
			}
			break;
		}
		}
		// Crosshair offset along the aim, drawn by render() for the local owner; y is kept
		// positive here and subtracted when drawing.
		this.aimOffsetX = Unit.maxPower * GameUtil.cos(this.angle) >> 10;
		this.aimOffsetY = Unit.maxPower * GameUtil.sin(this.angle) >> 10;
		// Player-controlled units step one move per tick toward the last server x, and snap to the
		// server y once x matches while idle.
		if (this.isPlayerControlled && !this.dying && !this.moving && !this.stopped) {
			if (this.serverX < this.posX) {
				this.move(false);
			}
			else if (this.serverX > this.posX) {
				this.move(true);
			}
			if (this.serverX == this.posX && this.serverY != this.posY && this.state == 0) {
				this.posY = this.serverY;
			}
		}
		// An explosion waits until no action sequence runs, then hands the unit to
		// settleOnGround() with a move pending, so the landing is reported.
		if (this.exploding && !ActionSequence.running) {
			if (!this.stopped) {
				this.stopped = true;
			}
			this.exploding = false;
			this.moveRequested = true;
		}
		if (this.stopped) {
			this.settleOnGround();
		}
		// Outside item actions, the type limit is enforced every tick but only on the far side of
		// the range; clampAngleForSide() also enforces the 91 and 89 bounds.
		if (!this.colAction && this.type <= 9 && this.type != 15 && this.type != 17) {
			if (this.side == 0 && this.angle > 180 - Unit.maxAngles[this.type]) {
				this.angle = 180 - Unit.maxAngles[this.type];
			}
			if (this.side == 2 && this.angle < Unit.maxAngles[this.type]) {
				this.angle = Unit.maxAngles[this.type];
			}
		}
		if (this.burning) {
			++this.burnTimer;
			if (this.burnTimer == 20) {
				this.burnTimer = 0;
				this.burning = false;
				GameCanvas.redraw = true;
			}
			// Burning lasts 20 ticks and throws a flame effect near the body every other game
			// tick.
			if (GameCanvas.gameTick % 2 == 0) {
				new Effect(GameUtil.randomRange(this.posX - 10, this.posX + 10), GameUtil.randomRange(this.posY - 20, this.posY + 2), (byte) 10);
			}
		}
		// A walk that reaches the pending position wakes the thread waiting on Clock.lock.
		if (this.state == 1 && this.posX == this.pendingX && this.posY == this.pendingY && this.updatePosition) {
			this.updatePosition = false;
			synchronized (Clock.lock) {
				Clock.lock.notify();
			}
		}
		if (this.updatePosition) {
			++this.moveWaitTicks;
			// If the unit has not arrived after 200 ticks it is placed at the pending spot
			// directly, so the waiting thread is not blocked forever.
			if (this.moveWaitTicks == 200) {
				this.posX = this.pendingX;
				this.posY = this.pendingY;
				this.moveWaitTicks = 0;
				this.updatePosition = false;
				synchronized (Clock.lock) {
					Clock.lock.notify();
				}
			}
		}
	}

	/**
	 * Starts a pick-up sequence for updateSinking(): by is an index into GameData.units, and the
	 * current position is saved so the unit can return to it.
	 */
	public final void beginMoveTo(final byte by) {
		this.sinking = true;
		this.sinkTarget = by;
		this.falling = true;
		this.depositX = this.posX;
		this.targetY = this.posY;
	}

	/**
	 * Applies an action received from the network: it snaps every position copy to the sent
	 * coordinates, turns to face the first path point, sets the angle and hands the paths to
	 * chatCtrl. State 4 then marks the action as running. Some action ids also record paths, jump
	 * the target, or set a pose.
	 */
	public final void applyNetworkState(final byte session, final byte frame, final short posX, final short posY, final byte actionId, final short[][] col, final short[][] col2, final byte nextFrame, final byte nextActionId, final short angle, final short[][] col3, final short[][] col4, final int offsetX, final int offsetY) {
		this.busy = true;
		Unit.airborne = true;
		this.reachedTarget = false;
		if (GameData.isPlaying() && this.owner == GameplayScreen.myIndex) {
			this.canAct = false;
		}
		this.lastSentX = posX;
		this.serverX = posX;
		this.posX = posX;
		this.serverY = posY;
		this.posY = posY;
		Unit.offSetX = offsetX;
		Unit.offSetY = offsetY;
		this.setLastPosition(posX, posY);
		// Action 36 keeps the current side; others face right (side 2) when the first path x is
		// beyond the unit.
		if (actionId != 36) {
			if (col[0][0] > posX) {
				this.side = 2;
			}
			else {
				this.side = 0;
			}
		}
		this.attackType = actionId;
		this.angle = angle;
		this.updateQuadrant();
		GameplayScreen.chatCtrl.begin(session, frame, actionId, col, col2, nextFrame, nextActionId, col3, col4, this.weaponId);
		this.state = 4;
		if (actionId == 35) {
			this.shotSent = true;
		}
		if (actionId == 43) {
			this.pathXs = col;
			this.pathYs = col2;
			// Paths stored here are read again by a later action 47.
			GameData.teleport(frame, (short) (MenuScreen.limit + 100), col2[0][0]);
		}
		if (actionId == 44) {
			final short[] array = col[0];
			ItemObject.targetPathX = array[array.length - 1];
		}
		if (actionId == 47) {
			// Action 47 reads the paths kept from an earlier action 43; if none are stored or they
			// are too short, the exception is swallowed and the pose stays unchanged.
			try {
				final int a = Geometry.quadrant(this.posX, this.posY, this.pathXs[2][3], this.pathYs[2][3]);
				if (a != 0) {
					if (a == 1) {
						this.pose = 1;
					}
					else if (a == 2) {
						this.pose = 2;
					}
					else if (a == 3) {
						this.pose = 3;
					}
				}
				else {
					this.pose = 0;
				}
			}
			catch (Exception ex) {}
		}
	}

	public final void setHitDamage(final int n) {
		this.isHit = true;
		this.hitDamage = n;
	}

	/**
	 * Records start and destination for moveAlongPath() and faces the destination: right gives
	 * pose 1 and side 2, otherwise pose 0 and side 0.
	 */
	public final void setTarget(final int destX, final int destY) {
		this.hasTarget = true;
		this.destX = destX;
		this.destY = destY;
		this.startX = this.posX;
		this.startY = this.posY;
		if (destX > this.startX) {
			this.pose = 1;
			this.side = 2;
		}
		else {
			this.side = 0;
			this.pose = 0;
		}
	}

	/**
	 * With b false this requests an item: the action is sent once, and outside room mode 7 its
	 * slot at index is marked -1. With b true it applies the confirmed item: it sets aiming, ghost
	 * or invincible flags and effects by id, stores the id, resets the charge, and uses up one of
	 * the local owner's items. Id 100 is handled as a separate case that takes no item.
	 */
	public final void applyAction(final int actionId, final boolean b, final int index) {
		if (!b) {
			if (!this.colAction) {
				GameClient.getInstance().sendAction((byte) actionId);
				if (RoomScreen.mode != 7) {
					this.pathX[index] = -1;
				}
				this.colAction = true;
			}
			return;
		}
		if (actionId != 100) {
			switch (actionId) {
			case 0:
			case 2:
			case 32:
			case 33: {
				this.aiming = true;
				new Effect(this.posX, this.posY - 12, (byte) 5, this.owner, (byte) actionId);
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
				this.aiming = false;
				new Effect(this.posX, this.posY - 12, (byte) 5, this.owner, (byte) actionId);
				break;
			}
			case 3: {
				this.aiming = true;
				this.ghost = true;
				new Effect(this.posX, this.posY - 12, (byte) 5, this.owner, (byte) actionId);
				if (!this.invincible) {
					new Effect(this.posX, this.posY, (byte) 4, this.owner, (byte) actionId);
				}
				break;
			}
			case 4:
			case 34: {
				this.aiming = true;
				this.invincible = true;
				new Effect(this.posX, this.posY - 12, (byte) 5, this.owner, (byte) actionId);
				new Effect(this.posX, this.posY, (byte) 4, this.owner, (byte) actionId);
				break;
			}
			case 5:
			case 10: {
				this.aiming = true;
				new Effect(this.posX, this.posY - 12, (byte) 5, this.owner, (byte) actionId);
				break;
			}
			case 20: {
				// Action 20 starts level in the facing direction, 0 or 180, matching the range
				// clampAngleForState() allows.
				if (this.side == 2) {
					this.angle = 0;
				}
				if (this.side == 0) {
					this.angle = 180;
				}
				this.aiming = false;
				new Effect(this.posX, this.posY - 12, (byte) 5, this.owner, (byte) actionId);
				break;
			}
			case 22: {
				this.angle = 89;
				this.aiming = false;
				new Effect(this.posX, this.posY - 12, (byte) 5, this.owner, (byte) actionId);
				break;
			}
			case 23: {
				this.angle = -89;
				this.aiming = false;
				new Effect(this.posX, this.posY - 12, (byte) 5, this.owner, (byte) actionId);
				break;
			}
			case 35: {
				this.aiming = true;
				new Effect(this.posX, this.posY - 12, (byte) 5, this.owner, (byte) actionId);
				new Effect(this.posX, this.posY, (byte) 4, this.owner, (byte) actionId);
				break;
			}
			default: {
				break;
			}
			}
		}
		else {
			new Effect(this.posX, this.posY - 12, (byte) 5, this.owner, (byte) 38);
		}
		this.actionId = actionId;
		this.state = 0;
		// An invincible unit gets no activation effect at its body.
		if (!this.invincible) {
			new Effect(this.posX, this.posY - 12, (byte) 3, this.owner, (byte) actionId);
		}
		if (this.owner == GameplayScreen.myIndex && actionId != 100) {
			BetScreen.itemAt(actionId).count--;
		}
		this.zoom = 0;
		this.armTimer = 0;
		if (this.actionId != 100 && this.chargedMax) {
			this.chargedMax = false;
		}
	}

	/**
	 * The first argument is the new health value, not a maximum. The label shows the change, such
	 * as "- 30" for 100 to 70, and only a loss triggers the hit notice and frame wait. Health of 0
	 * or less calls finishTurn().
	 */
	public final void setHealth(final long maxHp, final byte value) {
		this.showingGainText = true;
		this.barWidth = value;
		boolean isDamage = true;
		if (maxHp < this.hp) {
			this.hpText = "- " + (this.hp - maxHp);
			GameplayScreen.itemCtrl.notifyHit(this.posX, this.posY);
		}
		else {
			this.hpText = "+ " + (maxHp - this.hp);
			isDamage = false;
		}
		this.gainTimer = 25;
		this.hp = maxHp;
		if (maxHp <= 0L) {
			this.finishTurn();
		}
		if (isDamage) {
			GameplayScreen.waitForFrame();
		}
	}

	/**
	 * Draws the unit when it is near the camera (75 margin); otherwise it may draw an edge marker
	 * pointing at an off-screen enemy. The selection mark and, on this owner's turn, the aim guide
	 * are drawn in either case.
	 */
	public void render(final Graphics g) {
		if (!this.visible) {
			return;
		}
		final byte owner = this.owner;
		final GameplayScreen instance = GameplayScreen.instance;
		draw: {
			if (this.posX > Config.cameraX - 75 && this.posX - 75 < Config.cameraX + GameCanvas.wdith) {
				// In room mode 7 dead units are not drawn at all.
				if (RoomScreen.mode == 7 && (this.state == 5 || this.hp == 0L)) {
					break draw;
				}
				hidden: {
					// An invincible unit on the other team is hidden from this player: the body,
					// bar, name and icon are skipped, though floating texts still show.
					if (GameplayScreen.overlayText.equals("") && this.invincible) {
						if (this.owner != GameplayScreen.myIndex && this.isLeftTeam != GameData.units[GameplayScreen.myIndex].isLeftTeam) {
							break hidden;
						}
					}
					// While chatOpen is set, a four-frame 41 by 47 aura plays behind living units
					// below type 11, advancing every second frame.
					if (this.state != 5 && this.type < 11 && this.chatOpen) {
						++this.auraTick;
						if (this.auraTick == 2) {
							this.auraTick = 0;
							++this.auraFrame;
							if (this.auraFrame > 3) {
								this.auraFrame = 0;
							}
						}
						g.drawRegion(Unit.defaultFont, 0, this.auraFrame * 47, 41, 47, 0, this.posX, this.posY, 33);
					}
					int direction = this.side;
					if (this.state == 8) {
						direction = this.altSide;
					}
					if (this.type != 15 && this.type != 16 && this.type != 17 && this.type != 19 && this.type != 21 && this.type != 22 && this.type != 23 && this.type != 24) {
						if (RoomScreen.mode != 7 || (RoomScreen.mode == 7 && this.state != 5 && this.hp != 0L)) {
							if (this.catalog != null) {
								this.catalog.draw(g, direction, this.spriteFrame, this.posX, this.posY);
							}
							else {
								this.bodySprite.draw(this.spriteFrame, this.posX, this.posY, direction, 33, g);
							}
							if (this.pointerImage != null && GameplayScreen.showPointers) {
								g.drawImage(this.pointerImage, this.posX - ((this.isLeftTeam ? Fonts.leftTeamFont : Fonts.rightTeamFont).stringWidth(this.nameText) >> 1) - 5, this.posY - 43, 33);
							}
						}
						if (Unit.blinking) {
							++Unit.blinkTimer;
							if (Unit.blinkTimer == 10) {
								Unit.blinkTimer = 0;
								Unit.blinking = false;
							}
						}
						if (this.pulsing && GameCanvas.gameTick % 5 == 0) {
							new Effect(GameUtil.randomRange(this.posX - 10, this.posX + 10), GameUtil.randomRange(this.posY - 20, this.posY + 2), (byte) 10);
						}
						if (GameplayScreen.chatCtrl.mode == 0 && this.owner == GameplayScreen.myIndex && GameCanvas.gameTick % 2 == 0) {
							++this.frameTick;
							if (this.frameTick == 2) {
								this.frameTick = 0;
							}
						}
					}
					if (GameplayScreen.overlayText.equals("") && this.type != 15 && this.state != 5 && this.hp > 0L) {
						final byte offsetY = (byte) ((this.type == 10) ? 46 : 40);
						g.setColor(16777215);
						g.fillRect(this.posX - 15, this.posY + 5 - offsetY - 6, 25, 4);
						// The bar is 25 wide; its colour changes as the value drops past 16 and
						// then past 8, and values over 25 are cut to 25.
						g.setColor((this.barWidth > 16) ? 65280 : ((this.barWidth > 8) ? 16744512 : 16711680));
						if (this.barWidth > 25) {
							this.barWidth = 25;
						}
						g.fillRect(this.posX - 15, this.posY + 5 - offsetY - 6, this.barWidth, 4);
						g.setColor(0);
						g.drawRect(this.posX - 15, this.posY + 5 - offsetY - 6, 25, 4);
						// soundEnabled decides whether the numeric HP label is shown.
						if (Unit.soundEnabled) {
							Fonts.smallFont.drawString(g, "HP: " + this.hp + "/" + this.maxHp, this.posX, this.posY + 5 - offsetY - 29, 2);
						}
					}
					if (GameplayScreen.overlayText.equals("") && !(this instanceof ItemObject)) {
						// The name of the unit whose turn it is blinks, visible on ticks 6 to 9 of
						// each 10.
						if (GameData.currentTurn == this.owner) {
							if (GameCanvas.gameTick % 10 > 5) {
								final Fonts font = this.isLeftTeam ? Fonts.leftTeamFont : Fonts.rightTeamFont;
								font.drawString(g, this.nameText, this.posX, this.posY - 50, 2);
							}
						}
						else {
							final Fonts font2 = this.isLeftTeam ? Fonts.leftTeamFont : Fonts.rightTeamFont;
							font2.drawString(g, this.nameText, this.posX, this.posY - 50, 2);
						}
						final byte yOffset = (byte) ((this.type == 10) ? 41 : 33);
						RoomScreen.drawIcon(g, this.iconId, this.posX, this.posY - yOffset, 3);
					}
				}
				this.drawFloatingText(g);
				if (this.showingExpText) {
					g.setColor(16711680);
					Fonts.bigFont.drawString(g, this.expText, this.posX, this.posY - this.expTimer, 3);
					++this.expTimer;
					if (this.expTimer > 200) {
						this.showingExpText = false;
						this.expText = "";
					}
				}
				if (this.showingScoreText) {
					Fonts.bigFont.drawString(g, this.gainText, this.posX, this.posY - this.scoreTimer, 3);
					g.drawImage(BaseScreen.coinImage, this.posX + 20, this.posY - this.scoreTimer + 10, 3);
					++this.scoreTimer;
					if (this.scoreTimer > 200) {
						// When the label runs out, it stays on if the unit is still falling; the
						// text is cleared either way.
						this.showingScoreText = this.stopped;
						this.gainText = "";
					}
				}
				if (GameData.isPlaying() && GameplayScreen.myIndex == this.owner && this.state != 8 && !(this instanceof ItemObject)) {
					g.drawImage(Unit.hongTamImage, this.posX + this.aimOffsetX, this.posY - this.aimOffsetY - 11, 3);
				}
				g.setColor(0);
				break draw;
			}
			// Only units on the opposite team to the current turn's unit get a marker, clamped
			// inside the view so it sits at the nearest edge.
			if (owner != GameData.currentTurn && GameData.currentUnit() != null && GameData.currentUnit().isLeftTeam != this.isLeftTeam) {
				int arrowX = this.posX;
				int arrowY = this.posY - 12;
				if (arrowX <= Config.cameraX + 5 || arrowX >= Config.cameraX + GameCanvas.wdith - 10 || arrowY <= Config.cameraY + 20 || arrowY >= Config.cameraY + GameCanvas.hieght - 30) {
					if (arrowX < Config.cameraX + 5) {
						arrowX = Config.cameraX + 5;
					}
					else if (arrowX > Config.cameraX + GameCanvas.wdith - 10) {
						arrowX = Config.cameraX + GameCanvas.wdith - 10;
					}
					if (arrowY < Config.cameraY + 20) {
						arrowY = Config.cameraY + 20;
					}
					else if (arrowY > Config.cameraY + GameCanvas.hieght - 30) {
						arrowY = Config.cameraY + GameCanvas.hieght - 30;
					}
					g.setColor(16711680);
					g.fillRect(arrowX, arrowY, 2, 2);
					if (GameCanvas.gameTick % 10 > 5) {
						g.drawRect(arrowX - 2, arrowY - 2, 5, 5);
					}
				}
			}
		}
		if (this.selected) {
			g.drawImage(Effect.selectImage, this.posX, this.posY - 12, 3);
		}
		if (GameData.isPlaying() && GameData.currentTurn == this.owner) {
			this.drawAimGuide(g);
		}
	}

	/**
	 * Takes one walking step. It turns to the requested side, mirroring the angle (60 becomes
	 * 120), then moves moveSpeed pixels (2 when ghost). Blocked walls undo the step, and small
	 * rises up to 4 pixels are climbed. If no ground is found, stopped stays set so
	 * settleOnGround() drops the unit.
	 */
	public final void move(final boolean right) {
		if (this.state == 0 || this.state == 2 || this.state == 8) {
			this.state = 1;
			this.spriteFrame = 4;
		}
		if (this.state != 3) {
			if (right) {
				if (this.side != 2) {
					this.angle = 180 - this.angle;
				}
				this.side = 2;
			}
			else {
				if (this.side != 0) {
					this.angle = 180 - this.angle;
				}
				this.side = 0;
			}
		}
		// A selected unit, or one that is charging or busy, only turns and does not move.
		if (this.selected || this.state != 1) {
			return;
		}
		if (!this.moveRequested) {
			this.moveRequested = true;
		}
		if (MenuScreen.changed && GameplayScreen.effects.size() == 0) {
			MenuScreen.castSkill(this.posX, this.posY, (byte) 0);
		}
		byte oldMovementSpeed = this.moveSpeed;
		if (this.ghost) {
			oldMovementSpeed = 2;
		}
		if (!this.isPlayerControlled) {
			// Non-player-controlled units have a budget of 60 steps; blocked steps give their step
			// back.
			if (this.walkSteps > 60) {
				return;
			}
			++this.walkSteps;
		}
		++this.firingDelay;
		// Walking frames alternate between 4 and 5 every third step.
		if (this.firingDelay > 2) {
			++this.spriteFrame;
			if (this.spriteFrame == 6) {
				this.spriteFrame = 4;
			}
			this.firingDelay = 0;
		}
		this.posX = (right ? (this.posX + oldMovementSpeed) : (this.posX - oldMovementSpeed));
		if (!this.stopped) {
			this.stopped = true;
		}
		final GameplayScreen instance = GameplayScreen.instance;
		// Something at 5 above the feet is a wall, so the step is undone and the unit stays on its
		// current ground.
		if (MenuScreen.isBlocked(this.posX, this.posY - 5)) {
			if (!this.isPlayerControlled) {
				--this.walkSteps;
			}
			this.posX = (right ? (this.posX - oldMovementSpeed) : (this.posX + oldMovementSpeed));
			this.stopped = false;
			if (this.isPlayerControlled && this.posX == this.serverX && this.posY != this.serverY) {
				this.posY = this.serverY;
			}
		}
		else {
			// Checks from 4 above down to the feet and stands on the highest blocked pixel, so a
			// slope of up to 4 is climbed in one step.
			for (int i = 4; i >= 0; --i) {
				final GameplayScreen instance2 = GameplayScreen.instance;
				if (MenuScreen.isBlocked(this.posX, this.posY - i)) {
					final int n = this.posY - i;
					this.posY = n;
					this.serverY = n;
					this.stopped = false;
					break;
				}
			}
		}
	}

	/**
	 * A limit of exactly 100 also turns on the aura drawn in render().
	 */
	public final void setSpeedLimit(final byte speedLimit) {
		this.speedLimit = speedLimit;
		if (speedLimit == 100) {
			this.chatOpen = true;
		}
		if (speedLimit != 100) {
			this.chatOpen = false;
		}
	}

	/**
	 * Moves by about limit pixels per call toward the target set by setTarget(), unless stopped is
	 * set. Past the right map limit it reappears at -100 and heads back to its start. Within half
	 * a step of the target (for limit 8, 4 before to 3 after) it snaps there, finds the ground
	 * below into groundY, and clears the target.
	 */
	public final void moveAlongPath(final int limit) {
		if (this.posX >= MenuScreen.limit) {
			this.posX = -100;
			this.destX = this.startX;
			this.destY = this.startY;
			ItemObject.dropOffset = 0;
		}
		final int angle = GameUtil.atan2Degrees(this.destX - this.posX, this.posY - this.destY);
		final int vx = GameUtil.cos(angle) * limit >> 10;
		final int vy = -(GameUtil.sin(angle) * limit >> 10);
		// The IntRect here only carries the step pair.
		final IntRect r = new IntRect(vx, vy);
		this.stepX = r.x;
		this.stepY = r.y;
		if (!this.stopped) {
			this.posX += this.stepX;
			this.posY += this.stepY;
		}
		if (this.posX < this.destX + limit / 2 && this.posX >= this.destX - limit / 2) {
			if (this.posY < this.destY + limit / 2 && this.posY >= this.destY - limit / 2) {
				this.posX = this.destX;
				this.posY = this.destY;
				for (this.groundY = this.destY; this.groundY < MenuScreen.maxDepth; ++this.groundY) {
					final GameplayScreen instance = GameplayScreen.instance;
					if (MenuScreen.isBlocked(this.posX, this.groundY)) {
						break;
					}
				}
				this.attackType = -1;
				this.reachedTarget = true;
				this.hasTarget = false;
				GameCanvas.redraw = true;
			}
		}
	}

	/**
	 * Faces right (side 2) when the first value is greater, otherwise left.
	 */
	public final void faceTowards(final int n, final int n2) {
		if (n > n2) {
			this.side = 2;
		}
		else {
			this.side = 0;
		}
	}

	/**
	 * The health change label rises one pixel per frame from 25 above the unit and disappears once
	 * the offset passes 50.
	 */
	protected final void drawFloatingText(final Graphics g) {
		if (this.showingGainText) {
			g.setColor(16711680);
			Fonts.damageFont.drawString(g, this.hpText, this.posX, this.posY - this.gainTimer, 3);
			++this.gainTimer;
			if (this.gainTimer > 50) {
				this.showingGainText = false;
				this.hpText = "";
			}
		}
	}

	/**
	 * Runs the pick-up started by beginMoveTo(): it drops 6 per call until 24 above the target
	 * unit, then rises 6 per call holding the target 24 below itself. Both stop once the saved
	 * starting height is reached.
	 */
	public final void updateSinking() {
		if (this.sinking) {
			this.stopped = false;
			this.pose = 3;
			if (this.falling) {
				this.posY += 6;
				final int mY = GameData.units[this.sinkTarget].posY - 24;
				if (this.posY >= mY) {
					this.posY = mY;
					this.falling = false;
					this.landing = true;
				}
			}
			if (this.landing) {
				final int oldY = this.posY;
				this.posY = oldY - 6;
				final Unit carried = GameData.units[this.sinkTarget];
				carried.posY = oldY + 18;
				carried.serverY = this.posY + 24;
				if (this.posY <= this.targetY) {
					this.posY = this.targetY;
					this.serverY = this.targetY;
					this.landing = false;
					this.sinking = false;
					GameCanvas.redraw = true;
				}
			}
		}
	}

	/**
	 * Shows an experience label rising from 30 above the unit until the offset passes 200, then
	 * notifies the hit and waits for a frame like showScoreDelta().
	 */
	public final void showExpGain(final int exp) {
		this.showingExpText = true;
		this.expTimer = 30;
		this.expText = ((exp >= 0) ? ("exp: +" + exp) : ("exp: " + exp));
		GameplayScreen.itemCtrl.notifyHit(this.posX, this.posY);
		GameplayScreen.waitForFrame();
	}

	/**
	 * Only the local player's own unit records its last position; other units ignore the call.
	 */
	public final void setLastPosition(final int x, final int y) {
		if (this.owner == GameplayScreen.myIndex) {
			this.lastX = x;
			this.lastY = y;
		}
	}
}
