/*
 * Plain holder of six public ints; each constructor fills only its own fields, xPos/yPos or
 * width/height/extraA/extraB, leaving the rest at 0.
 */
package game;

public final class IntBox {
    public int xPos;
    public int yPos;
    public int width;
    public int height;
    public int extraA;
    public int extraB;

    public IntBox(int x, int y) {
        this.xPos = x;
        this.yPos = y;
    }

    public IntBox(int width, int height, int extraA, int extraB) {
        this.width = width;
        this.height = height;
        this.extraA = extraA;
        this.extraB = extraB;
    }
}
