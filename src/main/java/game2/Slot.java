package game2;

/*
 * Slot class - holds either a point (x, y) or four bounds
 * (left, top, right, bottom).
 */
public final class Slot
{
    public int x;
    public int y;
    public int left;
    public int top;
    public int right;

    public int bottom;

    /**
     * The point form leaves all bounds at 0. The bounds form leaves x and y at 0.
     */
    public Slot(final int fx, final int fy) {
        this.x = fx;
        this.y = fy;
    }

    public Slot(final int fl, final int ft, final int fr, final int fb) {
        this.left = fl;
        this.top = ft;
        this.right = fr;
        this.bottom = fb;
    }
}
