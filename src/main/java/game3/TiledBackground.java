package game3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Tiles an image over a rectangle in 120x40 steps, limited to the current clip.
public final class TiledBackground {

    /**
     * Read once at class initialisation. A later change to transparentImage is not picked up.
     */
    private static Image tileImage = GameplayScreen.transparentImage;

    /** Tiles the background image within the given clip area. */
    public static void drawTiled(Graphics g, int x, int y, int w, int h) {
        int origX = g.p();
        int origY = g.q();
        int origW = g.o();
        int origH = g.n();
        // Intersects the requested rectangle with the saved values. x=0, w=200 against 50/100
        // gives left 50, width 100.
        int left = Math.max(x, origX);
        int top = Math.max(y, origY);
        int clipW = Math.min(x + w, origX + origW) - left;
        int clipH = Math.min(y + h, origY + origH) - top;
        if (clipW > 0 && clipH > 0) {
            g.t(left, top, clipW, clipH);
            // One extra column and row covers the remainder: w=200 gives 2 tiles, 240 px.
            int cols = w / 120 + 1;
            int rows = h / 40 + 1;
            for (int col = 0; col < cols; col++) {
                for (int row = 0; row < rows; row++) {
                    // Tiles are anchored at x,y, not at left/top, so the pattern stays aligned to
                    // the rectangle.
                    g.drawImage(tileImage, x + col * 120, y + row * 40, 0);
                }
            }
            // Restores the four values read on entry.
            g.t(origX, origY, origW, origH);
        }
    }
}
