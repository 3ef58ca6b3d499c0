/*
 * Drives one map object, called once per update. An exploding mover sprays seven particles over
 * DataRegistry's hit boxes and drops itself from DataRegistry.movers. A probing mover checks once
 * for solid ground in its row, and if none is found it falls with growing speed until it lands.
 * The static arrays are save-slot tables indexed together by slot position.
 */
package game;

public final class Mover {

    public int kind;
    public int tileX;
    public int tileY;
    private int waitTicks;
    public boolean exploding;
    public boolean probing;
    private boolean blocked;

    public static String[] saveSlotKeys;
    public static String[] saveSlotNames;  // slot label array
    public static short[] saveSlotIds;    // slot ID array
    

    public Mover(int kind, int tileX, int tileY) {
        this.kind  = kind;
        this.tileX = tileX;
        this.tileY = tileY;
        new Particle(tileX, tileY, (byte) 1);
    }

    public final void update() {
        if (this.exploding) {
            EffectState.mode = 2;
            int[][] explXY =
                    DataRegistry.buildHitBoxes(this.tileX, this.tileY);
            int idx = 0;
            while (true) {
                // update does not return after removal, so the probing and falling checks still
                // run on this call.
                if (idx >= 7) {
                    DataRegistry.movers.removeElement(this);
                    break;
                }
                new Particle(explXY[0][idx], explXY[1][idx],
                        (byte) 7);
                idx++;
            }
        }

        if (this.probing) {
            this.blocked = true;
            int idx = 0;
            // Checks the 14 tiles from tileX-7 to tileX+6 on the mover's own row; any blocked tile
            // cancels the fall.
            while (true) {
                if (idx >= 14) {
                    break;
                }
                DataRegistry probeTiles = DataRegistry.instance;
                boolean solid = LevelManager.isBlocked(
                        idx + (this.tileX - 7), this.tileY);
                if (solid) {
                    this.blocked = false;
                    this.waitTicks = 0;
                    break;
                }
                idx++;
            }
            this.probing = false;
        }

        if (this.blocked) {
            int startX = this.tileX;
            int startY = this.tileY;
            // waitTicks grows by one each call, so from y 10 the mover goes to 11, 13, 16.
            int newY = startY + (++this.waitTicks);
            this.tileY = newY;
            for (int scan = 0; scan < 14; scan++) {
                DataRegistry scanTiles = DataRegistry.instance;
                if (LevelManager.isBlocked(this.tileX + (scan - 7), this.tileY)) {
                    this.blocked = false;
                    this.waitTicks = 0;
                    // On landing, tileY becomes the second element of the line traced from the
                    // start to the landing row, when the trace returns one.
                    int[] path =
                            BulletSprite.traceLine(startX, startY, this.tileX, this.tileY);
                    if (path != null) {
                        this.tileY = path[1];
                    }
                    return;
                }
            }
        }
    }
}
