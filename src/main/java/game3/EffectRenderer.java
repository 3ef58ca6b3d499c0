/*
 * Draws animated decorations behind item icons through one shared instance: a colored square with
 * a "+value" label, and trails of small squares that run around a square path as
 * GameCanvas.gameTick advances. The two orbit helpers turn a tick into a point on that path.
 * drawOrbitingBalls uses its count to pick a palette row and how many trails to draw.
 */
package game3;

import javax.microedition.lcdui.Graphics;

public class EffectRenderer {
    /**
     * The orbit path spans size - 2 = 16 pixels per edge, and the filled square is size - 1 = 17
     * pixels.
     */
    private static int size = 18;
    /**
     * Indexed by value clamped to 16, so values above 16 share one color.
     */
    private int[] colors = new int[]{0, 0, 0, 0, 600841, 600841, 667658, 667658, 3346944, 3346688, 4199680, 5052928, 3276851, 3932211, 4587571, 5046280, 6684682, 3359744};
    /**
     * One row per count band in drawOrbitingBalls, one column per ball of a trail.
     */
    private int[][] palette = new int[][]{{18687, 16869, 15052, 13235, 11161, 9344}, {45824, 39168, 32768, 26112, 19712, 13056}, {16744192, 15037184, 13395456, 11753728, 10046464, 8404992}, {13500671, 12058853, 10682572, 9371827, 7995545, 6684800}, {16711705, 15007767, 13369364, 11730962, 10027023, 8388621}};
    /**
     * The leading ball of a trail is 2 pixels and the five after it are 1 pixel; the array length
     * sets how many balls each trail has.
     */
    private int[] ballSizes = new int[]{2, 1, 1, 1, 1, 1};

    public static EffectRenderer getInstance() {
        return EffectRenderer.EffectRendererHolder.instance;
    }

    // X offset of a point running around the edges of a square, one edge per quarter of the period.
    private static int orbitX(int tick) {
        int span = size - 2;
        // With size 18 the period is 64 ticks. For tick 20 the phase is in the second quarter, so
        // orbitX gives 16 and orbitY gives 4, a point on the right edge.
        int phase = tick % (span * 4);
        if (phase >= 0 && phase < span) {
            return phase % span;
        } else if (span <= phase && phase < (span << 1)) {
            return span;
        } else if ((span << 1) <= phase && phase < (span * 3)) {
            return span - phase % span;
        } else {
            return 0;
        }
    }

    // Y offset of the same point on the square path.
    private static int orbitY(int tick) {
        int span = size - 2;
        int phase = tick % (span * 4);
        if (phase >= 0 && phase < span) {
            return 0;
        } else if (span <= phase && phase < (span << 1)) {
            return phase % span;
        } else if ((span << 1) <= phase && phase < (span * 3)) {
            return span;
        } else {
            return span - phase % span;
        }
    }

    public final void drawFloatingValue(int x, int y, int value, Graphics g) {
        g.setColor(this.colors[Math.min(value, 16)]);
        int fillSize = size - 1;
        g.fillRect(x - 1, y + 1, fillSize, fillSize);
        Fonts.smallFont.drawText(g, "+" + value, x + 11, y - 5, 0);
    }

    public final void drawOrbitingBalls(int x, int y, int count, Graphics g) {
        int radius = size - 2;
        // Count bands: below 4 uses row 0, 4 to 7 row 1, 8 to 11 row 2, 12 to 14 row 3, and 15 or
        // more row 4.
        int row;
        if (count >= 4) {
            if (count < 8) {
                row = 1;
            } else if (count < 12) {
                row = 2;
            } else if (count <= 14) {
                row = 3;
            } else {
                row = 4;
            }
        } else {
            row = 0;
        }
        // The first trail is always drawn. Each ball lags the one before it by 4 ticks, so the six
        // balls form a tail behind the 2-pixel leader.
        for (int ball = 0; ball < this.ballSizes.length; ball++) {
            int half = radius / 2;
            int tick = GameCanvas.gameTick;
            int phaseOffset = ball << 2;
            int px = x - half + orbitX(tick - phaseOffset);
            int py = y - half + orbitY(GameCanvas.gameTick - phaseOffset);
            g.setColor(this.palette[row][ball]);
            int ballSize = this.ballSizes[ball];
            int halfSize = ballSize / 2;
            g.fillRect(px - halfSize, py - halfSize, ballSize, ballSize);
        }
        // Counts 4 and 8 add a trail half a period (32 ticks) behind, in the previous row's
        // colors; row is at least 1 here, so row - 1 stays in range.
        if (count == 4 || count == 8) {
            for (int ball = 0; ball < this.ballSizes.length; ball++) {
                int half = radius / 2;
                int tick = GameCanvas.gameTick;
                int phaseOffset = radius << 1;
                int phase = ball << 2;
                int px = x - half + orbitX(tick - phaseOffset - phase);
                int py = y - half + orbitY(GameCanvas.gameTick - phaseOffset - phase);
                g.setColor(this.palette[row - 1][ball]);
                int ballSize = this.ballSizes[ball];
                int halfSize = ballSize / 2;
                g.fillRect(px - halfSize, py - halfSize, ballSize, ballSize);
            }
        }
        if (count == 1 || count == 4 || count == 8) {
            return;
        }
        // This trail sits half a period behind, on the opposite side of the square. Counts 2, 5, 9
        // and 12 stop after it with two trails.
        for (int ball = 0; ball < this.ballSizes.length; ball++) {
            int half = radius / 2;
            int tick = GameCanvas.gameTick;
            int phaseOffset = radius << 1;
            int phase = ball << 2;
            int px = x - half + orbitX(tick - phaseOffset - phase);
            int py = y - half + orbitY(GameCanvas.gameTick - phaseOffset - phase);
            g.setColor(this.palette[row][ball]);
            int ballSize = this.ballSizes[ball];
            int halfSize = ballSize / 2;
            g.fillRect(px - halfSize, py - halfSize, ballSize, ballSize);
        }
        if (count == 1 || count == 4 || count == 8 || count == 12 || count == 2 || count == 5 || count == 9) {
            return;
        }
        // This trail is a quarter period (16 ticks) behind. Counts 3, 6, 10, 13 and 15 stop after
        // it with three trails.
        for (int ball = 0; ball < this.ballSizes.length; ball++) {
            int half = radius / 2;
            int phaseOffset = GameCanvas.gameTick - radius;
            int phase = ball << 2;
            int px = x - half + orbitX(phaseOffset - phase);
            int py = y - half + orbitY(GameCanvas.gameTick - radius - phase);
            g.setColor(this.palette[row][ball]);
            int ballSize = this.ballSizes[ball];
            int halfSize = ballSize / 2;
            g.fillRect(px - halfSize, py - halfSize, ballSize, ballSize);
        }
        if (count == 1 || count == 4 || count == 8 || count == 12 || count == 2 || count == 5 || count == 9 || count == 13 || count == 3 || count == 6 || count == 10 || count == 15) {
            return;
        }
        // The fourth trail, three quarters of a period behind, is drawn for the remaining counts
        // such as 0, 7, 11, 14 and 16 or more.
        for (int ball = 0; ball < this.ballSizes.length; ball++) {
            int half = radius / 2;
            int tick = GameCanvas.gameTick;
            int phaseOffset = radius * 3;
            int phase = ball << 2;
            int px = x - half + orbitX(tick - phaseOffset - phase);
            int py = y - half + orbitY(GameCanvas.gameTick - phaseOffset - phase);
            g.setColor(this.palette[row][ball]);
            int ballSize = this.ballSizes[ball];
            int halfSize = ballSize / 2;
            g.fillRect(px - halfSize, py - halfSize, ballSize, ballSize);
        }
    }

    /**
     * Java class initialization creates the instance the first time getInstance touches this
     * holder.
     */
    private static class EffectRendererHolder {
        private static final EffectRenderer instance = new EffectRenderer();
    }
}
