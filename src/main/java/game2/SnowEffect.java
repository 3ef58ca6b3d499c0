package game2;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

/**
 * Particle effect. reset() must run before update or drawing, because the arrays are built there.
 */
public final class SnowEffect {

	public SnowEffect(){

	}


	public final void update() {
		for (int i = 0; i < count; i++) {
			ys[i] += speed[i];
			if (mode == 0) {
				// Arithmetic shift divides by 16, rounding down. For example, 40 gives 2 and -40
				// gives -3.
				drift[i] = (BattleScreen.aimDx >> 4);
			}
			// In mode 1, drift is ±windSpeed by the sign of aimDx, or 1 when aimDx is 0.
			if (mode == 1) {
				drift[i] = BattleScreen.aimDx == 0 ? 1
						: BattleScreen.aimDx > 0 ? windSpeed : (-windSpeed);
			}
			// Particles of every mode move sideways and are recycled here.
			xs[i] += drift[i];
			// A particle is out when above -200, below groundY+40, or outside -10..mapWidth.
			if (ys[i] < -200 || ys[i] > Background.groundY + 40
					|| xs[i] > SceneManager.mapWidth || xs[i] < -10) {
				// Only particles that fall past ground spawn an Effect; side exits respawn
				// silently.
				if (ys[i] > Background.groundY + 40) {
					new Effect(xs[i], ys[i], (byte)6);
				}
				// Respawn uses any height, not just the top, so flakes reappear mid-screen.
				xs[i] = MathUtil.randomRange(-10, SceneManager.mapWidth);
				ys[i] = MathUtil.randomRange(-100, Background.groundY + 40);
			}
		}
	}

	/**
	 * Modes other than 0 and 1 keep the previous count but still rebuild every array.
	 */
	public final void reset(int mode) {
		this.mode = mode;
		if (mode == 0) {
			count = MathUtil.randomRange(150, 200);
		}
		if (this.mode == 1) {
			count = MathUtil.randomRange(minCount, maxCount);
		}
		// The image is static, so it loads once for all instances. A failed load leaves it null.
		if (snowImage == null)
			try {
				snowImage = v.e("/tuyet.png");
			} catch (Exception e) {

			}
		xs = new int[count];
		ys = new int[count];
		drift = new int[count];
		speed = new int[count];
		kind = new int[count];
		sway = new boolean[count];
		for (int i = 0; i < count; i++) {
			xs[i] = MathUtil.randomRange(-10, SceneManager.mapWidth);
			ys[i] = MathUtil.randomRange(-100, SceneManager.mapHeight
					- yOffset);
			drift[i] = 0;
			if (this.mode == 0) {
				speed[i] = MathUtil.randomRange(1, 3);
			}
			if (this.mode == 1) {
				speed[i] = MathUtil.randomRange(minSpeed, maxSpeed);
			}
			kind[i] = MathUtil.randomRange(1, 3);
			// sway is set only for kind-2 particles at even indices; new arrays start false.
			if (kind[i] == 2 && i % 2 == 0) {
				sway[i] = true;
			}
		}
	}

	/**
	 * Draws only kind-2 particles; drawStreaks draws the rest, so both calls are needed.
	 */
	public final void drawFlakes(q g) {
		for (int i = 0; i < count; i++) {
			if (kind[i] == 2) {
				if (mode == 0) {
					g.d(snowImage, xs[i], ys[i], 0);
				}
				if (mode == 1) {
					g.u(0xf3f3f3);
					int absAngle = Math.abs(BattleScreen.aimDx);
					int angle = BattleScreen.aimDx;
					if (absAngle == 0) {
						g.e(xs[i], ys[i], xs[i] + 1, ys[i] + 4);
					}
					if (absAngle > 0) {
						g.e(xs[i], ys[i], xs[i] + (angle > 0 ? 4 : -4),
								ys[i] + 4);
						g.e(xs[i], ys[i], xs[i] + (angle > 0 ? 3 : -3),
								ys[i] + 4);
					}
				}
			}
		}
	}

	/**
	 * Draws only in mode 1, covering every particle regardless of kind.
	 */
	public final void drawSparks(q g) {
		for (int i = 0; i < count; i++) {

			if (mode == 1) {
				g.u(0xa6a6a6);
				int absAngle = Math.abs(BattleScreen.aimDx);
				int angle = BattleScreen.aimDx;
				if (absAngle == 0) {
					g.e(xs[i], ys[i], xs[i] + 1, ys[i] + 2);
				}
				if (absAngle > 0) {
					g.e(xs[i], ys[i], xs[i] + (angle > 0 ? 2 : -2),
							ys[i] + 2);
				}
			}
		}
	}

	public final void drawStreaks(q g) {
		// This colour holds for mode 0; mode 1 resets it for each particle.
		g.u(0xa3ebcb);
		for (int i = 0; i < count; i++) {
			if (kind[i] != 2) {
				if (mode == 0) {
					g.l(xs[i], ys[i], 2, 2);
				}
				if (mode == 1) {
					g.u(0xb5b6b6);
					int absAngle = Math.abs(BattleScreen.aimDx);
					int angle = BattleScreen.aimDx;
					if (absAngle == 0) {
						g.e(xs[i], ys[i], xs[i] + 1, ys[i] + 2);
					}
					if (absAngle > 0) {
						g.e(xs[i], ys[i], xs[i] + (angle > 0 ? 2 : -2),
								ys[i] + 2);
					}
				}
			}
		}
	}

	private static v snowImage; // sprite for snowflake rendering

	private int[] xs; // x positions of particles
	private int[] ys; // y positions of particles
	private int[] drift; // horizontal drift per particle per frame
	private int[] speed; // vertical movement speed per particle per frame
	private int count; // total number of active particles

	private int[] kind; // visual kind per particle (2 = flake, others = streak)

	private boolean[] sway; // horizontal sway flags
	private int mode; // 0 = image flakes, 1 = line streaks

	public int yOffset = 0; // subtracted from map height for the initial y range

	public int minCount = 99; // min particle count in mode 1
	public int maxCount = 100; // max particle count in mode 1
	public int minSpeed = 15; // min vertical speed in mode 1
	public int maxSpeed = 20; // max vertical speed in mode 1
	public int windSpeed = 7;
}
