/*
 * Renders the bonus marker for an item slot: a rectangle using a pointColors entry, a "+n" label,
 * and trails of six dots that run round a square loop. orbitX and orbitY map a frame number, taken
 * from GameCanvas.gameTick, to a point on a 16-unit loop. drawOrbitRing picks a ringColors row
 * from the bonus and, by value, one to four trails spaced by quarter or half laps. A single shared
 * instance comes from getInstance.
 */
package game;

import javax.microedition.lcdui.q;

public class OrbEffect {

	/**
	 * The loop side is TILE_COUNT - 2 = 16, so one lap takes 64 frames; drawBonusText's rectangle
	 * is 17 units wide.
	 */
	private static int TILE_COUNT = 18;
	/**
	 * drawBonusText clamps its index to 16, so larger bonuses all use entry 16.
	 */
	private int[] pointColors = new int[] {
			0x000000,
			0x000000,
			0x000000,
			0x000000, // 0-3

			0x092b09,
			0x092b09, // 4-5

			0x0a300a,
			0x0a300a, // 6-7

			0x331200,
			0x331100,
			0x401500,
			0x4d1a00, // 8-11

			0x320033,
			0x3c0033,
			0x460033,
			0x4d0008, // 12-15

			0x66000a,
			0x334400, //16-17
	};

	// 5 bang mau, moi bang 6 mau cho 6 vien
	private int[][] ringColors = new int[][] {
			{  0x48FF,  0x41E5,  0x3ACC,  0x33B3,  0x2B99,  0x2480 }, // pha 1

			{  0xB300,  0x9900,  0x8000,  0x6600,  0x4D00,  0x3300 }, // pha 2

			{  0xFF7F00,  0xE57300,  0xCC6600,  0xB35900,  0x994C00,  0x804000 }, // pha 3

			{  0xCE00FF,  0xB800E5,  0xA300CC,  0x8F00B3,  0x7A0099,  0x660080 }, // pha 4

			{  0xFF0019,  0xE50017,  0xCC0014,  0xB30012,  0x99000F,  0x80000D }, // pha 5
	};

	/**
	 * Six dots per trail; the first is size 2 and the rest size 1, each centred by subtracting
	 * half its size.
	 */
	private int[] ringSizes = new int[]{ 2, 1, 1, 1, 1, 1 };


	public static OrbEffect getInstance() {
		return Holder.INSTANCE;
	}

	// tinh pos x
	private static int orbitX( int frame )
	{
		// With l = 16 and period 64, frames 0–15 walk x from 0 to 15, 16–31 hold x at 16, 32–47
		// walk x back from 16 to 1, and 48–63 hold x at 0.
		int l = TILE_COUNT - 2;
		int p = l << 2;
		// Java's % keeps the sign, so a negative frame gives a negative pos: orbitX then returns 0
		// and orbitY returns 16 minus the negative remainder, e.g. frame -4 gives 20.
		int pos = (frame) % p;
		if( pos >= 0 && pos < l ) {
			return pos % l;
		} else if( l <= pos && pos < (l << 1) ) {
			return l;
		} else if( (l << 1) <= pos && pos < (l * 3) ) {
			return l - pos % l;
		}
		return 0;
	}


	// tinh pos y
	private static int orbitY( int frame )
	{
		// y is 0 for frames 0–15, rises 0 to 15 for 16–31, stays 16 for 32–47 and falls 16 to 1
		// for 48–63, so with orbitX the point goes clockwise round the square.
		int l = TILE_COUNT - 2;
		int p = l << 2;
		int pos = (frame) % p;
		if( pos >= 0 && pos < l ) {
			return 0;
		} else if( l <= pos && pos < (l << 1) ) {
			return pos % l;
		} else if( (l << 1) <= pos && pos < (l * 3) ) {
			return l;
		}
		return l - pos % l;
	}

	// draw bonus
	public final void drawBonusText( int x, int y, int addpoint, q gdx ) {
		gdx.u(pointColors[Math.min(addpoint, 16)]);
		gdx.l(x - 1, y + 1, TILE_COUNT - 1, TILE_COUNT - 1 );
		Fonts.bonusFont.drawString(gdx, "+" + addpoint,
				x + 11, y - 5, 0 );
	}

	// draw ring
	public final void drawOrbitRing( int x, int y, int addpoint, q gdx )
	{
		int delay = TILE_COUNT - 2;
		int here = 0;

		// ringColors row: 1–3 → 0, 4–7 → 1, 8–11 → 2, 12–14 → 3, 15 and above → 4; zero or
		// negative stays at 0.
		if (addpoint >= 1) {
			if (addpoint < 4) {
				here = 0;
			} else if (addpoint < 8) {
				here = 1;
			} else if (addpoint < 12) {
				here = 2;
			} else if(addpoint > 14) {
				here = 4;
			} else {
				here = 3;
			}
		}

		// vong 1: 6 vien chay quanh o
		for( int i = 0; i < ringSizes.length; i++ )
		{
			// Subtracting 8 centres the loop on x, y; dot i lags the head by 4i frames, so a trail
			// spans 20 frames.
			int pos = delay >> 1;
			int sx = x - pos + orbitX( GameCanvas.gameTick - (i << 2) );
			int sy = y - pos + orbitY( GameCanvas.gameTick - (i << 2) );
			gdx.u( ringColors[here][i] );
			int size = ringSizes[i];
			gdx.l(sx - ( size >> 1 ), sy - ( size >> 1 ), size, size );
		}

		// neu point = 4, 8: them 6 vien voi mau cua pha truoc
		if( addpoint == 4 || addpoint == 8 ) {
			// Half a lap (32 frames) behind, using the previous row; only 4 and 8 reach here, so
			// here - 1 is 0 or 1.
			for( int i = 0; i < ringSizes.length; i++ ) {
				int pos = delay >> 1;
				int sx = x - pos + orbitX(
						GameCanvas.gameTick - (delay << 1) - (i << 2) );
				int sy = y - pos + orbitY(
						GameCanvas.gameTick - (delay << 1) - (i << 2) );
				gdx.u( ringColors[here - 1][i] );
				int size = ringSizes[i];
				gdx.l(sx - (size >> 1), sy - (size >> 1), size, size );
			}
		}

		// draw ring , bonus khac 1,4,8
		// add them 6 vien
		if( addpoint != 1 && addpoint != 4 && addpoint != 8 ) {
			// Also half a lap behind, in the current row.
			for( int i = 0; i < ringSizes.length; i++ ) {
				int pos = delay >> 1;
				int sx = x - pos + orbitX(
						GameCanvas.gameTick - (delay << 1) - (i << 2) );
				int sy = y - pos + orbitY(
						GameCanvas.gameTick - (delay << 1) - (i << 2) );
				gdx.u( ringColors[here][i] );
				int size = ringSizes[i];
				gdx.l(sx - (size >> 1), sy - (size >> 1), size, size );
			}
		}

		if( addpoint != 1 &&
				addpoint != 4 &&
				addpoint != 8 &&
				addpoint != 12 &&
				addpoint != 2 &&
				addpoint != 5 &&
				addpoint != 9 ) {
			// A quarter lap (16 frames) behind the head.
			for( int i = 0; i < ringSizes.length; i++ ) {
				int pos = delay >> 1;
				int sx = x - pos + orbitX(
						GameCanvas.gameTick - delay - (i << 2) );
				int sy = y - pos + orbitY(
						GameCanvas.gameTick - delay - (i << 2) );
				gdx.u( ringColors[here][i] );
				int size = ringSizes[i];
				gdx.l(sx - (size >> 1), sy - (size >> 1), size, size );
			}
		}

		// Listed values stop here; others such as 7, 11, 14 or 16 get a trail three quarters of a
		// lap behind. Trail counts: 1 → 1, 2 → 2, 3 → 3, 4 → 2, 7 → 4.
		if( addpoint == 1 ||
				addpoint == 4 ||
				addpoint == 8 ||
				addpoint == 12 ||
				addpoint == 2 ||
				addpoint == 5 ||
				addpoint == 9 ||
				addpoint == 13 ||
				addpoint == 3 ||
				addpoint == 6 ||
				addpoint == 10 ||
				addpoint == 15 ) {
			return;
		}
		for( int i = 0; i < ringSizes.length; i++ ) {
			int pos = delay >> 1;
			int sx = x - pos + orbitX(
					GameCanvas.gameTick - delay * 3 - (i << 2) );
			int sy = y - pos + orbitY(
					GameCanvas.gameTick - delay * 3 - (i << 2) );
			gdx.u( ringColors[here][i] );
			int size = ringSizes[i];
			gdx.l(sx - (size >> 1), sy - (size >> 1), size, size );
		}
	}

	/**
	 * The instance is created when getInstance first touches Holder, under the JVM's class
	 * initialisation lock.
	 */
	private static class Holder {
		public static final OrbEffect INSTANCE = new OrbEffect();
	}
}
