/*
 * Tracks one walker on the tile grid and holds the shared map tables that DataSaveAction indexes
 * by server slot. A new walker spawns an Effect at its tile. An update may finish it with a ring
 * of seven effects, and a pending stop can start a fall that ends on a row with a blocked tile.
 */
package game0;

public final class PathWalker {
    public int layer;
    public int tileX;
    public int tileY;
    public boolean moving;
    public boolean pendingStop;
    private boolean stalled;
    private int stallCount;

    public static String[] mapTitles;
    public static String[] mapFileNames;
    public static short[] mapLevels;

    public PathWalker(int layer, int x, int y) {
        this.layer = layer;
        tileX = x;
        tileY = y;
        new Effect(x, y, (byte)1);
    }

    public final void update() {
        if (moving) {
            GameState.state = 2;
            int[][] ring = GameScreen.computeSpawnPoints(tileX, tileY);
            for (int j = 0; j < 7; j++) {
                new Effect(ring[0][j], ring[1][j], (byte)7);
            }
            GameScreen.projectiles.removeElement(this);
        }
        if (pendingStop) {
            stalled = true;
            // Checks the 14 columns tileX-7 to tileX+6 on the current row; if none is blocked, the
            // walker stalls and starts falling.
            for (int i = 0; i < 14; i++) {
                if (MapObjectManager.isBlocked(tileX - 7 + i, tileY)) {
                    stalled = false;
                    stallCount = 0;
                    break;
                }
            }
            pendingStop = false;
        }
        if (stalled) {
            int px = tileX;
            int py = tileY;
            // The step grows on each update, so tileY moves +1, +3, +6 in total. On a hit, the
            // line traced from the previous tile sets the final row.
            stallCount++;
            tileY += stallCount;
            for (int i = 0; i < 14; i++) {
                if (MapObjectManager.isBlocked(tileX - 7 + i, tileY)) {
                    stalled = false;
                    stallCount = 0;
                    int[] hit = Bullet.traceLine(px, py, tileX, tileY);
                    if (hit != null) {
                        tileY = hit[1];
                    }
                    return;
                }
            }
        }
    }
}
