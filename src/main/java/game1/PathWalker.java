package game1;

// Falls until terrain is hit below it; once activated it spawns a burst of effects
// and removes itself from the scene.
public final class PathWalker {
    public int type;
    public int x;                    // current X position
    public int y;                    // current Y position
    public static String[] levelNames;
    public static String[] levelLabels;
    public static short[] levelIds;
    public boolean active;           // when set, bursts and removes itself on the next update
    public boolean pendingCheck;     // when set, checks for ground under the walker
    private boolean blocked;
    private int blockedSteps;

    public PathWalker(int type, int x, int y) {
        this.type = type;
        this.x = x;
        this.y = y;
        new Drawable(x, y, (byte) 1);
    }

    public final void update() {
        // The walker is removed here but the update carries on, so the ground check and falling
        // below still run this frame.
        if (this.active) {
            Camera.mode = 2;
            int[][] spawn = GameScene.buildSpawnPoints(this.x, this.y);
            for (int i = 0; i < 7; ++i) {
                new Drawable(spawn[0][i], spawn[1][i], (byte) 7);
            }
            GameScene.bullets.removeElement(this);
        }
        if (this.pendingCheck) {
            this.blocked = true;
            // Scans 14 columns, x-7 to x+6, on the current row; any blocked tile means it is
            // standing on ground.
            for (int i = 0; i < 14; ++i) {
                if (!MapLayer.isBlocked(this.x - 7 + i, this.y)) continue;
                this.blocked = false;
                this.blockedSteps = 0;
                break;
            }
            this.pendingCheck = false;
        }
        if (this.blocked) {
            int oldX = this.x;
            int oldY = this.y;
            // Fall speed grows by one pixel per update: 1, 2, 3, so after three updates y is 6
            // lower.
            this.y = ++this.blockedSteps + oldY;
            for (int i = 0; i < 14; ++i) {
                if (!MapLayer.isBlocked(this.x - 7 + i, this.y)) continue;
                this.blocked = false;
                this.blockedSteps = 0;
                // If the trace returns a point between the old and new positions, y snaps to it.
                int[] corrected = Bullet.traceLine(oldX, oldY, this.x, this.y);
                if (corrected != null) {
                    this.y = corrected[1];
                    return;
                }
                return;
            }
        }
    }
}
