/*
 * Startup screen. It fills the canvas and animates 71x51 frames from Backdrop.image, stepping from
 * frame 0 to 3 during the first 50 ticks and back to 0 after. The first tick calls
 * GameCanvas.initialize. At tick 55 the screen frees the image, shows the login screen and clears
 * its own static instance.
 */
package game4;

import javax.microedition.lcdui.Graphics;

public final class SplashScreen extends BaseScreen {
   public static SplashScreen instance = new SplashScreen();
   private boolean visible;
   private int tickCount = 0;
   private boolean firstFrame = true;
   private int frame = 0;

   @Override
   public final void paint(Graphics g) {
      g.setColor(7852799);
      g.fillRect(0, 0, GameCanvas.wdith, GameCanvas.hieght);
      if (this.visible) {
         g.drawRegion(Backdrop.image, 0, this.frame * 51, 71, 51, 0, GameCanvas.wdith / 2, GameCanvas.hieght / 2, 3);
      }

   }

   @Override
   public final void tick() {
      if (this.visible) {
         // Frames stop at 3. After tick 50 they count back down, and reaching 0 hides the image.
         if (this.tickCount < 50) {
            ++this.frame;
            if (this.frame > 3) {
               this.frame = 3;
            }
         } else {
            --this.frame;
            if (this.frame < 0) {
               this.frame = 0;
               this.visible = false;
            }
         }
      }

      // Initialisation runs on the first tick, and the animation becomes visible only after it.
      if (this.firstFrame) {
         GameCanvas.initialize();
         this.firstFrame = false;
         this.visible = true;
      } else if (this.tickCount == 55) {
         // The tick counter is not advanced after this point, and instance becomes null, so this
         // screen should not be shown again.
         Backdrop.image = null;
         LoginScreen.instance.onShow();
         instance = null;
         return;
      }

      ++this.tickCount;
   }
}
