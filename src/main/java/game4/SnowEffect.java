/*
 * Particle weather effect: init sizes and scatters the particles for a mode, update moves them
 * each frame and respawns any that leave the area, and three draw methods render different
 * particle subsets. Mode 0 falls slowly and drifts with GameplayScreen.aimX; mode 1 falls fast
 * with a fixed sideways drift. Before init, count is zero and every method does nothing.
 */
package game4;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SnowEffect {
	private static Image snowImage;
	private int[] xs;
	private int[] ys;
	private int[] speedX;
	private int[] speedY;
	private int[] types;
	private int count;
	/**
	 * Only 0 and 1 set count, speeds and drawing.
	 */
	private int mode;
	private boolean[] wide;
	public int topMargin = 0;
	/**
	 * In mode 1 these two bound the particle count, while minSize and maxSize bound the fall
	 * speed.
	 */
	public int minSpeedMode = 99;
	public int maxSpeedMode = 100;
	public int minSize = 15;
	public int maxSize = 20;
	public int drift = 7;

	public final void update() {
		for (int i = 0; i < this.count; ++i) {
			this.ys[i] += this.speedY[i];
			if (this.mode == 0) {
				// Mode 0 drift is aimX / 16 via the shift: aimX 40 gives 2 pixels per frame.
				this.speedX[i] = GameplayScreen.aimX >> 4;
			}
			if (this.mode == 1) {
				// Mode 1 ignores aim size: zero aim gives 1, positive gives drift (7), negative
				// gives -7.
				this.speedX[i] = ((GameplayScreen.aimX == 0) ? 1 : ((GameplayScreen.aimX > 0) ? this.drift : (-this.drift)));
			}
			{
				this.xs[i] += this.speedX[i];
				// A particle above -200, more than 40 below groundY, or past either side is moved
				// to a random spot; one that fell below ground first spawns a DustEffect where it
				// landed.
				if (this.ys[i] < -200 || this.ys[i] > Backdrop.groundY + 40 || this.xs[i] > MapSpawnManager.spawnLimit
						|| this.xs[i] < -10) {
					if (this.ys[i] > Backdrop.groundY + 40) {
						new DustEffect(this.xs[i], this.ys[i], (byte) 6);
					}
					this.xs[i] = MathUtils.randomRange(-10, MapSpawnManager.spawnLimit);
					this.ys[i] = MathUtils.randomRange(-100, Backdrop.groundY + 40);
				}
			}
		}
	}

	public final void init(final int mode) {
		this.mode = mode;
		if (this.mode == 0) {
			this.count = MathUtils.randomRange(150, 200);
		}
		if (this.mode == 1) {
			this.count = MathUtils.randomRange(this.minSpeedMode, this.maxSpeedMode);
		}
		// Loaded once and shared by all instances; if loading fails the field stays null and the
		// next init tries again.
		if (SnowEffect.snowImage == null) {
			try {
				SnowEffect.snowImage = Image.createImage("/tuyet.png");
			} catch (Exception ex) {
			}
		}
		this.xs = new int[this.count];
		this.ys = new int[this.count];
		this.speedX = new int[this.count];
		this.speedY = new int[this.count];
		this.types = new int[this.count];
		this.wide = new boolean[this.count];
		for (int i = 0; i < this.count; ++i) {
			this.xs[i] = MathUtils.randomRange(-10, MapSpawnManager.spawnLimit);
			// topMargin raises the lower edge of the starting band.
			this.ys[i] = MathUtils.randomRange(-100, MapSpawnManager.spawnRange - this.topMargin);
			this.speedX[i] = 0;
			if (this.mode == 0) {
				this.speedY[i] = MathUtils.randomRange(1, 3);
			}
			if (this.mode == 1) {
				this.speedY[i] = MathUtils.randomRange(this.minSize, this.maxSize);
			}
			// Type 2 particles are drawn by drawSnow and all others by drawDots; type 2 particles
			// at even indices are also flagged wide.
			this.types[i] = MathUtils.randomRange(1, 3);
			if (this.types[i] == 2 && i % 2 == 0) {
				this.wide[i] = true;
			}
		}
	}

	/**
	 * Mode 0 draws the snow image; mode 1 draws two short lines slanted toward the aim direction,
	 * or one nearly vertical line when aim is zero.
	 */
	public final void drawSnow(final Graphics g) {
		for (int i = 0; i < this.count; ++i) {
			if (this.types[i] == 2) {
				if (this.mode == 0) {
					g.drawImage(SnowEffect.snowImage, this.xs[i], this.ys[i], 0);
				}
				if (this.mode == 1) {
					g.setColor(15987699);
					final int abs = Math.abs(GameplayScreen.aimX);
					final int aimX = GameplayScreen.aimX;
					if (abs == 0) {
						g.drawLine(this.xs[i], this.ys[i], this.xs[i] + 1, this.ys[i] + 4);
					}
					if (abs > 0) {
						g.drawLine(this.xs[i], this.ys[i], this.xs[i] + ((aimX > 0) ? 4 : (-4)), this.ys[i] + 4);
						g.drawLine(this.xs[i], this.ys[i], this.xs[i] + ((aimX > 0) ? 3 : (-3)), this.ys[i] + 4);
					}
				}
			}
		}
	}

	/**
	 * Only mode 1 draws here, one short streak per particle of any type.
	 */
	public final void drawStreaks(final Graphics g) {
		for (int i = 0; i < this.count; ++i) {
			if (this.mode == 1) {
				g.setColor(10921638);
				final int abs = Math.abs(GameplayScreen.aimX);
				final int aimX = GameplayScreen.aimX;
				if (abs == 0) {
					g.drawLine(this.xs[i], this.ys[i], this.xs[i] + 1, this.ys[i] + 2);
				}
				if (abs > 0) {
					g.drawLine(this.xs[i], this.ys[i], this.xs[i] + ((aimX > 0) ? 2 : (-2)), this.ys[i] + 2);
				}
			}
		}
	}

	public final void drawDots(final Graphics graphics) {
		// Mode 1 replaces this colour per particle, so it only applies to mode 0 squares.
		graphics.setColor(10742731);
		for (int i = 0; i < this.count; ++i) {
			if (this.types[i] != 2) {
				if (this.mode == 0) {
					graphics.fillRect(this.xs[i], this.ys[i], 2, 2);
				}
				if (this.mode == 1) {
					graphics.setColor(11908790);
					final int abs = Math.abs(GameplayScreen.aimX);
					final int aimX = GameplayScreen.aimX;
					if (abs == 0) {
						graphics.drawLine(this.xs[i], this.ys[i], this.xs[i] + 1, this.ys[i] + 2);
					}
					if (abs > 0) {
						graphics.drawLine(this.xs[i], this.ys[i], this.xs[i] + ((aimX > 0) ? 2 : (-2)), this.ys[i] + 2);
					}
				}
			}
		}
	}
}
