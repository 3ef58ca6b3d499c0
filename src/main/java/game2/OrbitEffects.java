/*
 * Draws an item's enhancement decoration: a tinted square with "+n" text and up to four trails of
 * six dots circling its border. Motion comes from GameCanvas.gameTick. A single shared instance is
 * reached through run().
 */
package game2;

import javax.microedition.lcdui.Graphics;

public class OrbitEffects {
	public static OrbitEffects run() {
		return SingletonHolder.instance;
	}

	/**
	 * Indexed by min(n, 16); levels 0 to 3 fill with 0.
	 */
	private int[] levelColors = new int[] { 0, 0, 0, 0, 600841, 600841, 667658, 667658, 3346944, 3346688, 4199680,
			5052928, 3276851, 3932211, 4587571, 5046280, 6684682, 3359744 };
	/**
	 * Five rows, one per tier of n, each giving six colours from the lead dot to the tail.
	 */
	private int[][] orbColors = new int[][] { { 18687, 16869, 15052, 13235, 11161, 9344 },
			{ 45824, 39168, 32768, 26112, 19712, 13056 }, { 16744192, 15037184, 13395456, 11753728, 10046464, 8404992 }, // ff8000
			{ 13500671, 12058853, 10682572, 9371827, 7995545, 6684800 },
			{ 16711705, 15007767, 13369364, 11730962, 10027023, 8388621 } };
	/**
	 * The lead dot is 2 px and the others 1 px; the length sets the number of dots in a trail.
	 */
	private int[] orbSizes = new int[] { 2, 1, 1, 1, 1, 1 };

	private static int CELL_SIZE = 18;

	/**
	 * Maps a tick to a point on a square of side CELL_SIZE - 2 = 16, one side per 16 ticks and a
	 * lap every 64. With orbitY the point runs clockwise: top edge, right, bottom, left. For
	 * example, tick 40 lies on the bottom edge with x = 16 - 8 = 8. Counts are expected to be
	 * non-negative.
	 */
	private static int orbitX(int frameCounter) {
		int offset = frameCounter % ((CELL_SIZE - 2) * 4);
		
		if (0 <= offset && offset < CELL_SIZE -2 ) 
			return offset % (CELL_SIZE - 2);
		if (CELL_SIZE -2 <= offset && offset < (CELL_SIZE - 2) * 2)
			return CELL_SIZE - 2;
		if ((CELL_SIZE - 2) * 2 <= offset && offset < (CELL_SIZE - 2) * 3)
			return (CELL_SIZE - 2) - offset % (CELL_SIZE - 2);
		return 0;
	}

	private static int orbitY(int frameCounter) {
		int offset = frameCounter % ((CELL_SIZE - 2) * 4);
		
		if (0 <= offset && offset < CELL_SIZE -2 ) 
			return 0;
		if (CELL_SIZE -2 <= offset && offset < (CELL_SIZE - 2) * 2)
			return offset % (CELL_SIZE - 2);
		if ((CELL_SIZE - 2) * 2 <= offset && offset < (CELL_SIZE - 2) * 3)
			return CELL_SIZE - 2;
		return (CELL_SIZE - 2) - offset % (CELL_SIZE - 2);
	}

	/**
	 * The 17 by 17 fill starts at x - 1, y + 1, which matches the top-left of the orbit square
	 * when drawOrbs is called with x + 7, y + 9.
	 */
	public final void drawPlusText(int x, int y, int n, Graphics g) {
		g.setColor(this.levelColors[Math.min(n, 16)]);
		g.fillRect(x - 1, y + 1, CELL_SIZE - 1, CELL_SIZE - 1);
		Fonts.smallFont.drawText(g, "+" + n, x + 11, y - 5, 0);
	}

	/**
	 * colorRow is 0 below 4, 1 for 4 to 7, 2 for 8 to 11, 3 for 12 to 14 and 4 from 15. Each
	 * trail's dots lag 4 ticks apart.
	 */
	public final void drawOrbs(int x, int y, int n, Graphics g) {
		int center = CELL_SIZE - 2;
		int colorRow = 0;
		if (n >= 4)
			if (n < 8) {
				colorRow = 1;
			} else if (n < 12) {
				colorRow = 2;
			} else if (n > 14) {
				colorRow = 4;
			} else {
				colorRow = 3;
			}
		for (int i = 0; i < orbSizes.length; i++) {
			int ox = x - (center / 2) + orbitX(GameCanvas.gameTick - (i << 2));
			int oy = y - (center / 2) + orbitY(GameCanvas.gameTick - (i << 2));
			g.setColor(orbColors[colorRow][i]);
			g.fillRect(ox - (orbSizes[i] / 2), oy - (orbSizes[i] / 2), orbSizes[i], orbSizes[i]);
		}
		// At 4 and 8 a second trail, half a lap behind, keeps the previous tier's colours.
		if (n == 4 || n == 8)
			for (int i = 0; i < orbSizes.length; i++) {
				int ox = x - (center / 2) + orbitX(GameCanvas.gameTick - (2 * center) - (i << 2));
				int oy = y - (center / 2) + orbitY(GameCanvas.gameTick - (2 * center) - (i << 2));
				g.setColor(orbColors[colorRow - 1][i]);
				g.fillRect(ox - (orbSizes[i] / 2), oy - (orbSizes[i] / 2), orbSizes[i], orbSizes[i]);
			}
		// The later trails are phased 32, 16 and 48 ticks behind. For example, n = 6 draws three
		// trails, 7 draws four and 12 draws two.
		if (n != 1 && n != 4 && n != 8)
			for (int i = 0; i < orbSizes.length; i++) {
				int ox = x - (center / 2) + orbitX(GameCanvas.gameTick - (2 * center) - (i << 2));
				int oy = y - (center / 2) + orbitY(GameCanvas.gameTick - (2 * center) - (i << 2));
				g.setColor(orbColors[colorRow][i]);
				g.fillRect(ox - (orbSizes[i] / 2), oy - (orbSizes[i] / 2), orbSizes[i], orbSizes[i]);
			}
		if (n != 1 && n != 4 && n != 8 && n != 12 && n != 2 && n != 5 && n != 9)
			for (int i = 0; i < orbSizes.length; i++) {
				int ox = x - (center / 2) + orbitX(GameCanvas.gameTick - center - (i << 2));
				int oy = y - (center / 2) + orbitY(GameCanvas.gameTick - center - (i << 2));
				g.setColor(orbColors[colorRow][i]);
				g.fillRect(ox - (orbSizes[i] / 2), oy - (orbSizes[i] / 2), orbSizes[i], orbSizes[i]);
			}
		if (n != 1 && n != 4 && n != 8 && n != 12 && n != 2 && n != 5 && n != 9 && n != 13 && n != 3 && n != 6
				&& n != 10 && n != 15)
			for (int i = 0; i < orbSizes.length; i++) {
				int ox = x - (center / 2) + orbitX(GameCanvas.gameTick - (3 * center) - (i << 2));
				int oy = y - (center / 2) + orbitY(GameCanvas.gameTick - (3 * center) - (i << 2));
				g.setColor(orbColors[colorRow][i]);
				g.fillRect(ox - (orbSizes[i] / 2), oy - (orbSizes[i] / 2), orbSizes[i], orbSizes[i]);
			}
	}

	/**
	 * The instance is created when run() first loads this holder class.
	 */
	private static final class SingletonHolder {
		private static final OrbitEffects instance = new OrbitEffects();
	}
}
