/*
 * Repeats tileImage over a rectangle at (x, y), reading tileCountX and tileCountY as pixel extents
 * and stepping tiles 120 by 40 pixels. When the rectangle overlaps the area from g.p, g.q, g.o and
 * g.n, g.t gets the overlap before drawing and the four saved values after it.
 */
package game4;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BackgroundTiler {
    private static Image tileImage;

    public static void drawTiled(Graphics g, int x, int y, int tileCountX, int tileCountY) {
        int clipX = g.p();
        int clipY = g.q();
        int clipWidth = g.o();
        int clipHeight = g.n();

        int drawX = Math.max(x, clipX);
        int drawY = Math.max(y, clipY);
        int width = Math.min(x + tileCountX, clipX + clipWidth) - drawX;
        int height = Math.min(y + tileCountY, clipY + clipHeight) - drawY;

        if (width > 0 && height > 0) {
            g.t(drawX, drawY, width, height);
            // Example: tileCountX 250 gives 250 / 120 + 1 = 3 columns at x, x + 120 and x + 240,
            // and the last one is drawn even though it overruns.
            for (int i = 0; i < tileCountX / 120 + 1; i++) {
                for (int j = 0; j < tileCountY / 40 + 1; j++) {
                    g.drawImage(tileImage, i * 120 + x, j * 40 + y, 0);
                }
            }
            g.t(clipX, clipY, clipWidth, clipHeight);
        }
    }

    static {
        // The image is read once, when the class initialises, so a later change to
        // GameplayScreen.transparentImage is not seen here.
        tileImage = GameplayScreen.transparentImage;
    }
}
