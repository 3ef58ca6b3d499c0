/*
 * Repeats one image over a rectangle on a 120 by 40 grid, limited to the part of the rectangle
 * that overlaps the bounds read from the graphics object.
 */
package game;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class TiledBackground {
   /**
    * Read once at class initialization, so a later change to DataRegistry.panelTile is not picked
    * up.
    */
   private static v tile = DataRegistry.panelTile;

   // Tiles the area with the image, clipped to its overlap with the current clip, then restores the clip.
   public static void drawTiled(q graphics, int x, int y, int width, int height) {
      int clipX = graphics.p();
      int clipY = graphics.q();
      int clipWidth = graphics.o();
      int clipHeight = graphics.n();
      int left = Math.max(x, clipX);
      int top = Math.max(y, clipY);
      int visibleWidth = Math.min(x + width, clipX + clipWidth) - left;
      int visibleHeight = Math.min(y + height, clipY + clipHeight) - top;
      if(visibleWidth > 0 && visibleHeight > 0) {
         graphics.t(left, top, visibleWidth, visibleHeight);

         // Column and row counts add one: a 250-pixel width gives 3 columns spanning 360 pixels,
         // and the part beyond the rectangle falls outside the overlap.
         for(int col = 0; col < width / 120 + 1; ++col) {
            for(int row = 0; row < height / 40 + 1; ++row) {
               graphics.d(tile, col * 120 + x, row * 40 + y, 0);
            }
         }

         graphics.t(clipX, clipY, clipWidth, clipHeight);
      }

   }
}
