package game0;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The scenery behind the screens: a sky with a far and a near layer of hills, drawn across the
 * whole screen for the menus (static draw) and across the map for a battle (drawMap on the map's
 * own instance, MapObjectManager.background), plus the liquid the map may have (drawLayer) and the
 * pictures of the login scene. The layers are tiled horizontally.
 */
public final class Background {
   /** Top of the far layer on the map; the near layer follows it, ending 37 px under the map. */
   public static int baseY;
   /** Surface of the map's liquid. */
   public static int liquidY;
   /** Height of the map the backdrop covers. */
   public static int height;
   /** The map's backdrop id; GameScreen adds snow for 2 and 10. */
   public static int backgroundType;

   public static Image farLayer;
   public static Image nearLayer;
   public static Image hintImage;
   public static Image columnImage;
   public static Image flagImage;
   public static Image rockImage;
   public static Image playerImage;
   /** The splash logo: four 71x51 frames stacked; SplashScreen drops it when it is done. */
   public static Image logoImage;

   /** Sky colours by backdrop id: day, evening, snow, night, desert, then they repeat. */
   private static final int[] SKY = {0x64c8f0, 0xf0a064, 0xc8dcf0, 0x283c78, 0xf0dc96};
   private static final int MENU_SKY = 0x64c8f0;
   /** Liquid colours by MapObjectManager.liquidType: water, lava, swamp. */
   private static final int[] LIQUID = {0x3264c8, 0xe0501e, 0x508c3c};
   /** How far the menu hills have scrolled (Background2.animate). */
   static int menuScroll;

   /** Horizontal offset of this map's layers. */
   public int layerX;
   /** Vertical offset of this map's far layer from baseY. */
   public int layerY;
   private final int sky;

   static {
      try {
         farLayer = Image.createImage("/bg/far.png");
         nearLayer = Image.createImage("/bg/near.png");
         hintImage = Image.createImage("/bg/star.png");
         columnImage = Image.createImage("/bg/column.png");
         flagImage = Image.createImage("/bg/flag.png");
         rockImage = Image.createImage("/bg/rock.png");
         playerImage = Image.createImage("/bg/player.png");
         logoImage = Image.createImage("/bg/logo.png");
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public Background(byte id) {
      backgroundType = id;
      this.sky = SKY[(id < 0 ? 0 : id) % SKY.length];
      this.layerX = 0;
      this.layerY = 0;
      height = MapObjectManager.mapHeight;
   }

   /** Back to a map with no backdrop of its own (screen mode 2): no weather, the plain sky. */
   public static void reset() {
      backgroundType = 0;
      MapObjectManager.background = null;
      height = MapObjectManager.mapHeight;
      baseY = height;
      liquidY = height;
   }

   /** Once per tick: the liquid line follows baseY, which refresh moves after construction. */
   public final void update() {
      liquidY = baseY + 48;
      height = MapObjectManager.mapHeight;
   }

   /** The whole menu backdrop. */
   public static void draw(Graphics g) {
      drawBack(g);
      drawFront(g);
   }

   /** Sky and far hills of the menu backdrop. */
   public static void drawBack(Graphics g) {
      g.setColor(MENU_SKY);
      g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      int y = GameCanvas.screenHeight - layerHeight(nearLayer) - layerHeight(farLayer) + 20;
      tile(g, farLayer, -(menuScroll >> 1), y, 0, GameCanvas.screenWidth);
   }

   /** Near hills of the menu backdrop, along the bottom of the screen. */
   public static void drawFront(Graphics g) {
      tile(g, nearLayer, -menuScroll, GameCanvas.screenHeight - layerHeight(nearLayer), 0, GameCanvas.screenWidth);
   }

   /**
    * The battle backdrop in map coordinates over the view at GameState.cameraX/cameraY: sky, then
    * the far layer moving at half the camera's speed and the near layer fixed to the map.
    */
   public final void drawMap(Graphics g) {
      int left = GameState.cameraX;
      int top = GameState.cameraY;
      g.setColor(this.sky);
      g.fillRect(left, top, GameCanvas.screenWidth, GameCanvas.screenHeight);
      tile(g, farLayer, this.layerX + (left >> 1), baseY + this.layerY, left, GameCanvas.screenWidth);
      tile(g, nearLayer, this.layerX, baseY + layerHeight(farLayer), left, GameCanvas.screenWidth);
   }

   /**
    * The map's liquid, drawn over the actors from liquidY down to the bottom of the view; phase
    * moves the wave crests along the surface.
    */
   public static void drawLayer(int phase, Graphics g) {
      int type = MapObjectManager.liquidType;
      int color = LIQUID[(type < 0 ? 0 : type) % LIQUID.length];
      int left = GameState.cameraX;
      int bottom = GameState.cameraY + GameCanvas.screenHeight;
      if (bottom <= liquidY) {
         return;
      }
      g.setColor(color);
      g.fillRect(left, liquidY + 2, GameCanvas.screenWidth, bottom - liquidY - 2);
      // Crests 8 px wide every 16 px, two pixels above the surface.
      for (int x = left - (left % 16) - 16 + (phase % 16); x < left + GameCanvas.screenWidth; x += 16) {
         g.fillRect(x, liquidY, 8, 2);
      }
   }

   private static int layerHeight(Image img) {
      return img == null ? 0 : img.getHeight();
   }

   /** Tiles img across [left, left + width) at y, shifted by offset. */
   private static void tile(Graphics g, Image img, int offset, int y, int left, int width) {
      if (img == null || img.getWidth() <= 0) {
         return;
      }
      int w = img.getWidth();
      int start = left + ((offset - left) % w + w) % w - w;
      for (int x = start; x < left + width; x += w) {
         g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
      }
   }
}
