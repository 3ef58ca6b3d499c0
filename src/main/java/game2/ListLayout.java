/*
 * Measures a vector of MenuItem labels to size a vertical menu. The width is the widest label plus
 * 10, at least 100, and the height is one line per item plus 4, centred on screen.
 */
package game2;

import java.util.Vector;

public final class ListLayout {
   public boolean ready;
   public Vector items;
   public int scrollOffset;
   public int topMargin;
   private int maxWidth;
   public int totalHeight;
   public int bottomY;

   public final void setItems(Vector items) {
      byte lineHeight = (byte)(GameCanvas.isTouch ? 30 : 24);
      this.items = items;
      maxWidth = 0;
      totalHeight = 0;

      for(int i = 0; i < items.size(); ++i) {
         MenuItem item = (MenuItem)items.elementAt(i);
         int width = Fonts.paint.getWidth(item.label);
         if (width > maxWidth) {
            maxWidth = width;
         }

         totalHeight += lineHeight;
      }

      maxWidth += 10;
      if (maxWidth < 100) {
         maxWidth = 100;
      }

      totalHeight += 4;
      int screenHeight = GameCanvas.hieght;
      // This is (screenHeight - totalHeight) / 2: a 320 px screen with three touch items (94)
      // gives 113.
      topMargin = screenHeight - totalHeight >> 1;
      bottomY = screenHeight - 24;
      ready = true;
      scrollOffset = 0;
   }
}
