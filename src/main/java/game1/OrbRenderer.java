/*
 * Draws the bonus-level decoration for an item cell: a filled square with a "+level" label, plus
 * trails of dots circling a square path. A single shared instance, created by the holder class on
 * the first getInstance call, keeps the colour tables. wobbleX and wobbleY map GameCanvas.gameTick
 * onto the square's perimeter, so the trails move as the tick advances.
 */
package game1;

import javax.microedition.lcdui.q;

public class OrbRenderer {
    private static int cellSize = 18;
    /**
     * Indexed by the level clamped to 16; levels 0 to 3 map to 0.
     */
    private int[] levelColors = new int[]{
        0, 0, 0, 0,
        600841, 600841,
        667658, 667658,
        3346944, 3346688, 4199680,
        5052928, 3276851,
        3932211, 4587571,
        5046280, 6684682,
        3359744,
    };
    /**
     * Rows are chosen by level band, with one entry per dot; each row must be as long as orbSizes.
     */
    private int[][] orbColors = new int[][]{
        {18687, 16869, 15052, 13235, 11161, 9344},
        {45824, 39168, 32768, 26112, 19712, 13056},
        {16744192, 15037184, 13395456, 11753728, 10046464, 8404992},
        {13500671, 12058853, 10682572, 9371827, 7995545, 6684800},
        {16711705, 15007767, 13369364, 11730962, 10027023, 8388621}
    };
    /**
     * Six dots per trail: a leading dot of size 2, then five of size 1.
     */
    private int[] orbSizes = new int[]{2, 1, 1, 1, 1, 1};

    public static OrbRenderer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        static final OrbRenderer INSTANCE = new OrbRenderer();
    }

    // X offset of a point walking clockwise along the edge of a square, one step per tick
    private static int wobbleX(int i) {
        // The side is 16 and a lap takes 64 ticks: 0 to 15 runs along the top, 16 to 31 down the
        // right, 32 to 47 back along the bottom and 48 to 63 up the left. A negative argument
        // matches no range and yields 0.
        int i2 = cellSize - 2;
        i = i % (i2 * 4);
        if (i >= 0 && i < i2) {
            return i % i2;
        }
        if (i2 <= i && i < i2 << 1) {
            return i2;
        }
        if (i2 << 1 <= i && i < i2 * 3) {
            return i2 - (i % i2);
        }
        return 0;
    }

    // Y offset of the same point as wobbleX
    private static int wobbleY(int i) {
        int i2 = cellSize - 2;
        i = i % (i2 * 4);
        if (i >= 0 && i < i2) {
            return 0;
        }
        if (i2 <= i && i < i2 << 1) {
            return i % i2;
        }
        if (i2 << 1 <= i && i < i2 * 3) {
            return i2;
        }
        // Negative arguments also reach this line; for example, -5 gives 16 + 5 = 21.
        return i2 - (i % i2);
    }

    public final void drawBonusLabel(int i, int i2, int i3, q graphics) {
        // Clamping keeps high levels inside the 18-entry table.
        graphics.u(this.levelColors[Math.min(i3, 16)]);
        int i4 = cellSize - 1;
        graphics.l(i - 1, i2 + 1, i4, i4);
        Fonts.textFont.drawString(graphics, "+" + i3, i + 11, i2 - 5, 0);
    }

    // Trails of dots circling the slot; higher levels add more trails and change their colour
    public final void drawOrbitingOrbs(int i, int i2, int i3, q graphics) {
        // Level bands select the colour row: 0 to 3, 4 to 7, 8 to 11, 12 to 14, then 15 and above.
        int i4 = cellSize - 2, i5;
        if (i3 < 4) {
            i5 = 0;
        } else if (i3 < 8) {
            i5 = 1;
        } else if (i3 < 12) {
            i5 = 2;
        } else if (i3 > 14) {
            i5 = 4;
        } else {
            i5 = 3;
        }
        int i6;
        int i7;
        int i8;
        int size;
        for (i6 = 0; i6 < this.orbSizes.length; i6++) {
            // Each dot sits 4 ticks behind the previous one, and subtracting 8 centres the
            // 16-pixel square on the given point.
            i7 = i - i4 / 2 + wobbleX(GameCanvas.gameTick - (i6 << 2));
            i8 = i2 - i4 / 2 + wobbleY(GameCanvas.gameTick - (i6 << 2));
            graphics.u(this.orbColors[i5][i6]);
            size = this.orbSizes[i6];
            graphics.l(i7 - (size / 2), i8 - (size / 2), size, size);
        }
        int i9;
        // Trails start quarter laps (16 ticks) apart. Levels 4 and 8 get a second trail half a lap
        // back in the previous band's colours, and i5 is at least 1 there. Traced counts: level 1
        // draws one trail, 2 draws two, 3 draws three, 7 draws four and 15 draws three.
        if (i3 == 4 || i3 == 8) {
            for (i9 = 0; i9 < this.orbSizes.length; i9++) {
                i7 = i - i4 / 2 + wobbleX(GameCanvas.gameTick - (i4 << 1) - (i9 << 2));
                i8 = i2 - i4 / 2 + wobbleY(GameCanvas.gameTick - (i4 << 1) - (i9 << 2));
                graphics.u(this.orbColors[i5 - 1][i9]);
                int i10 = this.orbSizes[i9];
                graphics.l(i7 - (i10 / 2), i8 - (i10 / 2), i10, i10);
            }
        }
        if (i3 != 1 && i3 != 4 && i3 != 8) {
            for (i9 = 0; i9 < this.orbSizes.length; i9++) {
                i7 = i - i4 / 2 + wobbleX(GameCanvas.gameTick - (i4 << 1) - (i9 << 2));
                i8 = i2 - i4 / 2 + wobbleY(GameCanvas.gameTick - (i4 << 1) - (i9 << 2));
                graphics.u(this.orbColors[i5][i9]);
                i6 = this.orbSizes[i9];
                graphics.l(i7 - (i6 / 2), i8 - (i6 / 2), i6, i6);
            }
        }
        if (i3 != 1 && i3 != 4 && i3 != 8 && i3 != 12 && i3 != 2 && i3 != 5 && i3 != 9) {
            for (int i11 = 0; i11 < this.orbSizes.length; i11++) {
                i6 = i - i4 / 2 + wobbleX(GameCanvas.gameTick - i4 - (i11 << 2));
                int wobbleY = i2 - i4 / 2
                        + wobbleY(GameCanvas.gameTick - i4 - (i11 << 2));
                graphics.u(this.orbColors[i5][i11]);
                i9 = this.orbSizes[i11];
                graphics.l(i6 - (i9 / 2), wobbleY - (i9 / 2), i9, i9);
            }
        }
        if (i3 != 1 && i3 != 4 && i3 != 8 && i3 != 12 && i3 != 2 && i3 != 5 && i3 != 9 && i3 != 13 && i3 != 3 && i3 != 6 && i3 != 10
                && i3 != 15) {
            for (i6 = 0; i6 < this.orbSizes.length; i6++) {
                i7 = i - i4 / 2 + wobbleX(GameCanvas.gameTick - (i4 * 3) - (i6 << 2));
                i8 = i2 - i4 / 2 + wobbleY(GameCanvas.gameTick - (i4 * 3) - (i6 << 2));
                graphics.u(this.orbColors[i5][i6]);
                size = this.orbSizes[i6];
                graphics.l(i7 - (size / 2), i8 - (size / 2), size, size);
            }
        }
    }
}
