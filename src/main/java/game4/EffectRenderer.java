/*
 * Draws an item's upgrade decoration: a "+N" label with a box behind it, and trails of dots
 * circling a square. drawOrbit places each dot from GameCanvas.gameTick through orbitX and orbitY,
 * so calling it on successive ticks animates the trails. The upgrade value picks both the color
 * row and the number of trails. Every position and box size is derived from the shared cellSize.
 */
package game4;

import javax.microedition.lcdui.q;

public class EffectRenderer
{
    // Lazily created shared instance.
    private static class Instance {
        static final EffectRenderer INSTANCE = new EffectRenderer();
    }
    
    public static EffectRenderer getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Sets the square's side (cellSize - 2 = 16) and the orbit cycle (64 ticks). Changing it
     * resizes the path and the label box together.
     */
    private static int cellSize = 18;
    private int[] textColors = { 
        0, 0, 0, 0,          // upgrade=0..3
        600841, 600841,      // upgrade=4..5 -> dùng màu 600841
        667658, 667658,      // upgrade=6..7 -> dùng màu 667658
        3346944, 3346688, 4199680, 5052928, 3276851, 3932211, 4587571, 5046280, 6684682, 3359744 // upgrade>=8
    };

    private int[][] ringColors = {
        { 18687, 16869, 15052, 13235, 11161, 9344 },  // upgrade=0..3
        { 45824, 39168, 32768, 26112, 19712, 13056 },      // upgrade=4..7
        { 16744192, 15037184, 13395456, 11753728, 10046464, 8404992 },
        { 13500671, 12058853, 10682572, 9371827, 7995545, 6684800 },
        { 16711705, 15007767, 13369364, 11730962, 10027023, 8388621 }
    };

    // --- KÍCH THƯỚC CÁC CHẤM ---
    private int[] ringSizes = { 2, 1, 1, 1, 1, 1 };

    // X offset of a point running around the cell border at tick t.
    private static int orbitX(int t) {
        // The point walks the four 16-tick sides in turn: the top left to right, the right side
        // down, the bottom right to left, then the left side up. For example, t = 70 gives 70 % 64
        // = 6, so x = 6 and y = 0; t = 40 gives x = 16 - 8 = 8 and y = 16.
        int cycle = (cellSize - 2) * 4;
        t %= cycle;
        if(t >= 0 && t < cellSize - 2) return t % (cellSize - 2);
        if(t >= cellSize - 2 && t < (cellSize - 2) * 2) return (cellSize - 2);
        if(t >= (cellSize - 2) * 2 && t < (cellSize - 2) * 3) return (cellSize - 2) - t % (cellSize - 2);
        return 0;
    }

    // Y offset of a point running around the cell border at tick t.
    private static int orbitY(int t) {
        int cycle = (cellSize - 2) * 4;
        t %= cycle;
        if(t >= 0 && t < cellSize - 2) return 0;
        if(t >= cellSize - 2 && t < (cellSize - 2) * 2) return t % (cellSize - 2);
        if(t >= (cellSize - 2) * 2 && t < (cellSize - 2) * 3) return (cellSize - 2);
        return (cellSize - 2) - t % (cellSize - 2);
    }

    public final void drawValueLabel(int x, int y, int upgradeValue, q g) {
        
        // Values above 16 share entry 16.
        int v = Math.min(upgradeValue, 16);
        
        g.u(textColors[v]);
        g.l(x - 1, y + 1, cellSize - 1, cellSize - 1);

        TextRenderer.upgradeFont.drawString(g, "+" + upgradeValue, x + 11, y - 5, 0);
    }

    public final void drawOrbit(int x, int y, int upgradeValue, q g) {
        // half (8) shifts the path so its square is centred on x, y. udx (16) is one side, a
        // quarter of the cycle.
        int half = (cellSize - 2) / 2;
        int udx = cellSize - 2;

        // Values below 4 use row 0, 4-7 row 1, 8-11 row 2, 12-14 row 3 and above 14 row 4. The >14
        // test comes before >=12, so 15 and 16 get row 4.
        int colorIdx = 0;
        if(upgradeValue >= 4 && upgradeValue < 8) {
            colorIdx = 1;
        } else if(upgradeValue >= 8 && upgradeValue < 12) {
            colorIdx = 2;
        } else if(upgradeValue > 14){
            colorIdx = 4;
        } else if(upgradeValue >= 12) {
            colorIdx = 3;
        }

        // Each dot lags the previous one by 4 ticks, so the six dots span 20 ticks behind the
        // lead.
        for(int j = 0; j < ringSizes.length; j++) {
            int px = (x - half) + orbitX(GameCanvas.gameTick - j * 4);
            int py = (y - half) + orbitY(GameCanvas.gameTick - j * 4);
            g.u(ringColors[colorIdx][j]);
            // The size-2 lead dot is shifted back by 1 to centre it; size-1 dots get a shift of 0.
            int chamRadius = ringSizes[j] / 2;
            g.l(px - chamRadius, py - chamRadius, ringSizes[j], ringSizes[j]);
        }

        // Values 4 and 8 add a trail half a cycle (32 ticks) away, colored with the row of the
        // tier below.
        if(upgradeValue == 4 || upgradeValue == 8) {
            for(int j = 0; j < ringSizes.length; j++) {
                int px = (x - half) + orbitX(GameCanvas.gameTick - udx * 2 - j * 4);
                int py = (y - half) + orbitY(GameCanvas.gameTick - udx * 2 - j * 4);
                g.u(ringColors[colorIdx - 1][j]);
                int chamRadius = ringSizes[j] / 2;
                g.l(px - chamRadius, py - chamRadius, ringSizes[j], ringSizes[j]);
            }
        }

        // The blocks below add trails 32, 16 and 48 ticks behind. In total, value 1 gets one
        // trail; 2, 4, 5, 8, 9 and 12 get two; 3, 6, 10, 13 and 15 get three; 7, 11, 14 and 16 get
        // four.
        if(upgradeValue != 1 && upgradeValue != 4 && upgradeValue != 8) {
            for(int j = 0; j < ringSizes.length; j++) {
                int px = (x - half) + orbitX(GameCanvas.gameTick - udx * 2 - j * 4);
                int py = (y - half) + orbitY(GameCanvas.gameTick - udx * 2 - j * 4);
                g.u(ringColors[colorIdx][j]);
                int chamRadius = ringSizes[j] / 2;
                g.l(px - chamRadius, py - chamRadius, ringSizes[j], ringSizes[j]);
            }
        }

        if(upgradeValue != 1 && upgradeValue != 4 && upgradeValue != 8 && upgradeValue != 12 && upgradeValue != 2 && upgradeValue != 5 && upgradeValue != 9) {
            for(int j = 0; j < ringSizes.length; j++) {
                int px = (x - half) + orbitX(GameCanvas.gameTick - udx - j * 4);
                int py = (y - half) + orbitY(GameCanvas.gameTick - udx - j * 4);
                g.u(ringColors[colorIdx][j]);
                int chamRadius = ringSizes[j] / 2;
                g.l(px - chamRadius, py - chamRadius, ringSizes[j], ringSizes[j]);
            }
        }

        if(upgradeValue != 1 && upgradeValue != 4 && upgradeValue != 8 && upgradeValue != 12 && upgradeValue != 2 && upgradeValue != 5 && upgradeValue != 9 && upgradeValue != 13 && upgradeValue != 3 && upgradeValue != 6 && upgradeValue != 10 && upgradeValue != 15) {
            for(int j = 0; j < ringSizes.length; j++) {
                int px = (x - half) + orbitX(GameCanvas.gameTick - udx * 3 - j * 4);
                int py = (y - half) + orbitY(GameCanvas.gameTick - udx * 3 - j * 4);
                g.u(ringColors[colorIdx][j]);
                int chamRadius = ringSizes[j] / 2;
                g.l(px - chamRadius, py - chamRadius, ringSizes[j], ringSizes[j]);
            }
        }
    }
}
