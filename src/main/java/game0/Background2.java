package game0;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The clouds over the menu backdrop: images[0] is the big cloud, images[1] the small one (the
 * login scene also draws them as its passing layers). update drifts them left and brings each
 * back on the right once it has left the screen; animate scrolls Background's menu hills.
 */
public final class Background2 {
   public static Image[] images = new Image[2];

   private static final int COUNT = 4;
   private static int[] x = new int[COUNT];
   private static int[] y = new int[COUNT];
   /** Speed in eighths of a pixel per tick. */
   private static int[] speed = new int[COUNT];
   private static int[] fraction = new int[COUNT];
   private static int hillTick;

   static {
      try {
         images[0] = Image.createImage("/bg/cloud0.png");
         images[1] = Image.createImage("/bg/cloud1.png");
      } catch (Exception e) {
         e.printStackTrace();
      }
      reset();
   }

   /** Spreads the clouds over the top third of the screen again. */
   public static void reset() {
      for (int i = 0; i < COUNT; ++i) {
         x[i] = i * GameCanvas.screenWidth / COUNT + GameUtil.randomRange(0, 30);
         y[i] = 8 + (i * 23) % (GameCanvas.screenHeight / 3 + 1);
         speed[i] = 2 + (i % 2) * 2 + GameUtil.randomRange(0, 3);
         fraction[i] = 0;
      }
   }

   public static void update() {
      for (int i = 0; i < COUNT; ++i) {
         fraction[i] += speed[i];
         x[i] -= fraction[i] >> 3;
         fraction[i] &= 7;
         Image img = images[i % 2];
         int w = img == null ? 48 : img.getWidth();
         if (x[i] + w < 0) {
            x[i] = GameCanvas.screenWidth + GameUtil.randomRange(0, 40);
            y[i] = GameUtil.randomRange(8, GameCanvas.screenHeight / 3 + 8);
         }
      }
   }

   /** The menu hills move one pixel every fourth call. */
   public static void animate() {
      if (++hillTick == 4) {
         hillTick = 0;
         ++Background.menuScroll;
      }
   }

   public static void draw(Graphics g) {
      for (int i = 0; i < COUNT; ++i) {
         if (images[i % 2] != null) {
            g.drawImage(images[i % 2], x[i], y[i], Graphics.TOP | Graphics.LEFT);
         }
      }
   }
}
