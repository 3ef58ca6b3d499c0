/*
 * Simulates a field of falling particles across the map and paints them in layers. init must run
 * first: it picks the particle count, allocates the per-particle arrays and scatters positions and
 * fall speeds. update moves each particle every tick and respawns those that leave the area,
 * taking sideways speed from DataRegistry.aimAngle. paintSnowflakes draws kind 2 particles and
 * paintFlakes the others, while paintWind draws every particle in mode 1.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Mode 0 draws image flakes, mode 1 draws short slanted lines.
public final class SnowEffect {

	private static Image snowImage;
	private int[] xs;
	private int[] ys;
	private int[] speedX;
	private int[] speedY;
	/**
	 * Kind 2 particles go to paintSnowflakes; all other kinds go to paintFlakes.
	 */
	private int[] kinds;
	private int count;
	private int mode;
	private boolean[] bright;
	/**
	 * Raises the lower bound of the initial vertical spawn range by this many pixels; only init
	 * reads it.
	 */
	public int topOffset = 0;
	/**
	 * Particle count range used by init in mode 1; mode 0 uses 150 to 200 instead.
	 */
	public int minCount = 99;
	public int maxCount = 100;
	/**
	 * Per-tick fall speed range for mode 1; mode 0 uses 1 to 3.
	 */
	public int minFallSpeed = 15;
	public int maxFallSpeed = 20;
	/**
	 * Sideways speed per tick in mode 1 when aimAngle is nonzero.
	 */
	public int windStrength = 7;

	/**
	 * Both modes drift flakes sideways and respawn those that leave the area. Mode 1 also sets
	 * speedX from the wind here.
	 */
	public final void update() {
		for (int i = 0; i < this.count; i++) {
			// The vertical move comes first, then the sideways speed is refreshed from the current
			// aimAngle, so a wind change applies on the same tick.
			this.ys[i] += this.speedY[i];
			if (this.mode == 0) {
				// An arithmetic shift divides by 16 rounding down, so 40 gives 2 and -40 gives -3.
				this.speedX[i] = DataRegistry.aimAngle >> 4;
			}

			if (this.mode == 1) {
				int windX;
				// Mode 1 uses only the sign: zero drifts 1 pixel right, and negative or positive
				// gives minus or plus windStrength.
				if (DataRegistry.aimAngle == 0) {
					windX = 1;
				} else if (DataRegistry.aimAngle <= 0) {
					windX = -this.windStrength;
				} else {
					windX = this.windStrength;
				}
				this.speedX[i] = windX;
			}
			{
				this.xs[i] += this.speedX[i];
				// The area spans -10 to LevelManager.mapId horizontally and -200 to groundY + 40
				// vertically.
				if (this.ys[i] < -200 || this.ys[i] > BackgroundDrawer.groundY + 40
						|| this.xs[i] > LevelManager.mapId
						|| this.xs[i] < -10) {
					// Only particles that fall past the ground leave a kind 6 Particle behind;
					// those leaving sideways or above don't.
					if (this.ys[i] > BackgroundDrawer.groundY + 40) {
						new Particle(this.xs[i], this.ys[i], (byte) 6);
					}
					// Respawned particles keep their speeds and kind; only the position is redrawn
					// from -10..mapId and -100..groundY + 40, so they can reappear mid-screen, not
					// only at the top.
					this.xs[i] = GameUtils.randomRange(-10, LevelManager.mapId);
					this.ys[i] = GameUtils.randomRange(-100,
							BackgroundDrawer.groundY + 40);
				}
			}
		}
	}

	public final void init(int mode) {
		this.mode = mode;
		// For a mode other than 0 or 1, count keeps its previous value, which is 0 on a new
		// object.
		if (this.mode == 0) {
			this.count = GameUtils.randomRange(150, 200);
		}
		if (this.mode == 1) {
			this.count = GameUtils.randomRange(this.minCount, this.maxCount);
		}
		// The image loads once per class and is shared by all instances; a failed load is ignored.
		if (snowImage == null) {
			try {
				snowImage = Image.createImage("/tuyet.png");
			} catch (Exception e) {
			}
		}
		// Arrays are reallocated on every call, so init also resets an effect that is already
		// running.
		this.xs = new int[this.count];
		this.ys = new int[this.count];
		this.speedX = new int[this.count];
		this.speedY = new int[this.count];
		this.kinds = new int[this.count];
		this.bright = new boolean[this.count];

		for (int i = 0; i < this.count; i++) {
			// Initial y is bounded by rowLimit - topOffset, while respawns in update use groundY +
			// 40.
			this.xs[i] = GameUtils.randomRange(-10, LevelManager.mapId);
			this.ys[i] = GameUtils.randomRange(-100,
					LevelManager.rowLimit - this.topOffset);
			this.speedX[i] = 0;
			if (this.mode == 0) {
				this.speedY[i] = GameUtils.randomRange(1, 3);
			}
			if (this.mode == 1) {
				this.speedY[i] = GameUtils.randomRange(this.minFallSpeed, this.maxFallSpeed);
			}
			this.kinds[i] = GameUtils.randomRange(1, 3);
			// Only even-indexed kind 2 particles are marked bright.
			if (this.kinds[i] == 2 && i % 2 == 0) {
				this.bright[i] = true;
			}
		}
	}

	/**
	 * Draws kind 2 particles: the image in mode 0, or in mode 1 two strokes slanting with the
	 * wind's sign, 4 and 3 pixels across over 4 pixels down.
	 */
	public final void paintSnowflakes(Graphics g) {
		for (int i = 0; i < this.count; i++) {
			if (this.kinds[i] == 2) {
				if (this.mode == 0) {
					g.drawImage(snowImage, this.xs[i], this.ys[i], 0);
				}

				if (this.mode == 1) {
					g.setColor(15987699);
					int angle = Math.abs(DataRegistry.aimAngle);
					int windDir = DataRegistry.aimAngle;
					// With no wind, a single near-vertical stroke goes 1 across and 4 down.
					if (angle == 0) {
						g.drawLine(this.xs[i], this.ys[i], this.xs[i] + 1,
								this.ys[i] + 4);
					}
					if (angle > 0) {
						g.drawLine(this.xs[i], this.ys[i],
								this.xs[i] + (windDir <= 0 ? -4 : 4),
								this.ys[i] + 4);
						g.drawLine(this.xs[i], this.ys[i],
								this.xs[i] + (windDir <= 0 ? -3 : 3),
								this.ys[i] + 4);
					}
				}
			}
		}
	}

	/**
	 * Mode 1 only: draws a shorter 2-by-2 stroke for every particle of any kind, leaning the same
	 * way as the wind; mode 0 draws nothing.
	 */
	public final void paintWind(Graphics g) {
		for (int i = 0; i < this.count; i++) {
			if (this.mode == 1) {
				g.setColor(10921638);
				int angle = Math.abs(DataRegistry.aimAngle);
				int windDir = DataRegistry.aimAngle;
				if (angle == 0) {
					g.drawLine(this.xs[i], this.ys[i], this.xs[i] + 1,
							this.ys[i] + 2);
				}
				if (angle > 0) {
					g.drawLine(this.xs[i], this.ys[i], this.xs[i]
							+ (windDir <= 0 ? -2 : 2), this.ys[i] + 2);
				}
			}
		}
	}

	public final void paintFlakes(Graphics g) {
		// Draws particles of kinds other than 2, as 2x2 squares in mode 0 or as short 2-pixel
		// strokes in mode 1.
		g.setColor(10742731);
		for (int i = 0; i < this.count; i++) {
			if (this.kinds[i] != 2) {
				if (this.mode == 0) {
					g.fillRect(this.xs[i], this.ys[i], 2, 2);
				}
				if (this.mode == 1) {
					// In mode 1 this colour replaces the one set before the loop for the rest of
					// the call.
					g.setColor(11908790);
					int angle = Math.abs(DataRegistry.aimAngle);
					int windDir = DataRegistry.aimAngle;
					if (angle == 0) {
						g.drawLine(this.xs[i], this.ys[i], this.xs[i] + 1,
								this.ys[i] + 2);
					}
					if (angle > 0) {
						g.drawLine(this.xs[i], this.ys[i], this.xs[i]
								+ (windDir <= 0 ? -2 : 2), this.ys[i] + 2);
					}
				}
			}
		}
	}
}
