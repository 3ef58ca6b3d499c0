/*
 * Holds plain coordinates with two separate constructors: one sets left and top, the other sets
 * start and end corners. Fields a constructor doesn't set stay 0.
 */
package game1;

public final class IntRect {
    public int left;
    public int top;
    public int startX;
    public int startY;
    public int endX;
    public int endY;

    public IntRect(int left, int top) {
        this.left = left;
        this.top = top;
    }

    public IntRect(int startX, int startY, int endX, int endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }
}
