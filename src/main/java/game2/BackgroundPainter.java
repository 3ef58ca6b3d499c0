/*
 * Covers a rectangle with repeated copies of one shared tile image, laid out on a grid of 120 px
 * across and 40 px down. Drawing is limited to where the rectangle overlaps the clip that was
 * already set, and that clip is restored afterwards.
 */
package game2;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class BackgroundPainter {
    /**
     * Read once when the class loads, so a later reassignment of GameData.transparentImage is not
     * seen here.
     */
    private static v tileImage = GameData.transparentImage;

    public static void fillTiled(q g, int x, int y, int width, int height) {
        // Cache existing clip
        int clipX = g.p();
        int clipY = g.q();
        int clipWidth = g.o();
        int clipHeight = g.n();

        // Calculate intersection of original clip with target region
        int newX = Math.max(x, clipX);
        int newY = Math.max(y, clipY);
        int newRight = Math.min(x + width, clipX + clipWidth);
        int newBottom = Math.min(y + height, clipY + clipHeight);
        int newWidth = newRight - newX;
        int newHeight = newBottom - newY;

        // If valid intersection, set clip and draw tiles
        if (newWidth > 0 && newHeight > 0) {
            g.t(newX, newY, newWidth, newHeight);

            // Integer division rounds down, so one is added to cover a partial tile at the right
            // or bottom edge. For example, width 250 gives 250/120+1 = 3 columns spanning 360 px,
            // and the excess is cut off by the narrowed clip.
            int cols = width / 120 + 1;
            int rows = height / 40 + 1;

            for (int col = 0; col < cols; col++) {
                for (int row = 0; row < rows; row++) {
                    g.d(tileImage, x + col * 120, y + row * 40, 0);
                }
            }

            // Restore original clip
            g.t(clipX, clipY, clipWidth, clipHeight);
        }
    }

}
