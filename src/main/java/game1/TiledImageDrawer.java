/*
 * Fills a rectangle with copies of GameScene.transparentImg placed on a 120 by 40 grid, drawing
 * only the part that overlaps the area held in clipX, clipY, clipW and clipH. The image is
 * captured when the class first loads, so it must be ready by then.
 */
package game1;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledImageDrawer {
	
	// fields
	private static Image tileImage;
	
	// init
	static {
		tileImage = GameScene.transparentImg;
	}
	
	// methods
	public static void drawTiled(Graphics g, int x, int y, int w, int h) {
        final int clipX = g.p();
        final int clipY = g.q();
        final int clipW = g.o();
        final int clipH = g.n();
        final int areaX = Math.max(x, clipX);
        final int areaY = Math.max(y, clipY);
        // Intersects the requested rectangle with that area; if they do not overlap, the method
        // returns without drawing.
        final int areaW = Math.min(x + w, clipX + clipW) - areaX;
        final int areaH = Math.min(y + h, clipY + clipH) - areaY;
        if (areaW <= 0 || areaH <= 0) {
            return;
        }
        g.t(areaX, areaY, areaW, areaH);
        // One extra column and row cover any remainder: w 250 gives 3 columns, reaching 360.
        for (int i = 0; i < w / 120 + 1; ++i) {
            for (int j = 0; j < h / 40 + 1; ++j) {
                g.d(TiledImageDrawer.tileImage, i * 120 + x, j * 40 + y, 0);
            }
        }
        // The values read at the start are passed back to g.t so callers find them as before.
        g.t(clipX, clipY, clipW, clipH);
    }
}
