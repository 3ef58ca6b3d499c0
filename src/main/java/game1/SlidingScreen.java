/*
 * Base for panels drawn over the previous screen at a horizontal offset. onEnter starts offsetX
 * one screen width to the left with targetX 0, and update calls slide and updates the screen
 * underneath on each frame. While closing, targetX points off-screen to the left and the previous
 * screen is shown again after five frames. paint draws the previous screen first, then the panel.
 */
package game1;

import javax.microedition.lcdui.q;

public class SlidingScreen extends BaseScreen {
   public int left;
   public int top;
   public int width;
   public int height;
   public int rows;
   public String title;
   public boolean closing;
   private int closeFrames;

   public SlidingScreen() {
      this.rows = 4;
   }

   @Override
   public void onEnter(BaseScreen prev) {
      this.previous = prev;
      offsetX = -GameCanvas.wdith;
      targetX = 0;
      super.show();
   }

   @Override
   public void paint(q graphics) {
      this.previous.paint(graphics);
      graphics.w(offsetX, 0);
      BaseScreen.paintPanel(graphics, this.top, this.rows, this.width, this.title);
   }

   @Override
   public void update() {
      slide();
      this.previous.update();
      if (this.closing) {
         targetX = -GameCanvas.wdith;
         // The counter resets on reaching 5, so a later close starts again from zero.
         if (++this.closeFrames == 5) {
            this.closeFrames = 0;
            this.closing = false;
            GameCanvas.cScreen = null;
            this.previous.show();
         }
      }

   }

   public final void updateHeight() {
      // Height is 56 plus 32 per row, so 4 rows give 184.
      this.height = 56 + (this.rows << 5);
   }

   public final void paintBase(q g) {
      super.paint(g);
   }
}
