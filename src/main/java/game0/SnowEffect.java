/*
 * Simulates and draws a falling particle field in one of two modes. init(mode) picks a particle
 * count, allocates the per-particle arrays and seeds random positions, speeds and kinds. update,
 * run once per frame, moves each particle down by its speed and sideways by a drift taken from
 * GameScreen.aimX, and respawns any that leave the area. drawFlakes draws particles of kind 2,
 * drawStreaks draws all other kinds, and drawWind draws every particle but only in mode 1. Until
 * init runs, count is 0, so update and the draw methods do nothing.
 */
package game0;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SnowEffect {
   /**
    * Shared by all instances and loaded on the first init that finds it null; a failed load leaves
    * it null, so the next init tries again.
    */
   private static Image snowImage;
   private int[] xs;
   private int[] ys;
   private int[] drift;
   private int[] speeds;
   private int[] kinds;
   private int count;
   private int mode;
   private boolean[] bright;
   /**
    * Lowers the bottom of the initial spawn band, which runs from -100 to mapHeight - topOffset.
    */
   public int topOffset = 0;
   /**
    * minCount, maxCount, minFall and maxFall are read only by init for mode 1, so changing them
    * takes effect at the next init; windStrength is read by every update.
    */
   public int minCount = 99;
   public int maxCount = 100;
   public int minFall = 15;
   public int maxFall = 20;
   public int windStrength = 7;

   public final void update() {
      for(int i = 0; i < this.count; ++i) {
         this.ys[i] += this.speeds[i];
         if (this.mode == 0) {
            // Mode 0 drifts by aimX / 16 rounded down by the arithmetic shift: aimX 40 gives 2,
            // and -40 gives -3.
            this.drift[i] = GameScreen.aimX >> 4;
         }

         if (this.mode == 1) {
            int step;
            // Mode 1 ignores the size of aimX and uses only its sign: 0 gives drift 1, positive
            // gives windStrength (7 by default), negative gives -7.
            if (GameScreen.aimX == 0) {
               step = 1;
            } else if (GameScreen.aimX > 0) {
               step = this.windStrength;
            } else {
               step = -this.windStrength;
            }

            this.drift[i] = step;
         }

         {
            // Horizontal movement and respawn run for every mode.
            this.xs[i] += this.drift[i];
            // A particle is out when y is above -200 or below Background.height + 40, or x is past
            // mapWidth or left of -10.
            if (this.ys[i] < -200 || this.ys[i] > Background.height + 40 || this.xs[i] > MapObjectManager.mapWidth || this.xs[i] < -10) {
               // Only particles that fall out through the bottom create an Effect of type 6 at
               // their exit point; the other exits respawn silently.
               if (this.ys[i] > Background.height + 40) {
                  new Effect(this.xs[i], this.ys[i], (byte)6);
               }

               // Respawned particles use Background.height + 40 as the lower bound, unlike init,
               // which uses mapHeight - topOffset.
               this.xs[i] = GameUtil.randomRange(-10, MapObjectManager.mapWidth);
               this.ys[i] = GameUtil.randomRange(-100, Background.height + 40);
            }
         }
      }

   }

   /**
    * Rebuilds all particle arrays, discarding earlier particles; for a mode other than 0 or 1,
    * count keeps its previous value and speeds stay 0.
    */
   public final void init(int mode) {
      this.mode = mode;
      if (this.mode == 0) {
         this.count = GameUtil.randomRange(150, 200);
      }

      if (this.mode == 1) {
         this.count = GameUtil.randomRange(this.minCount, this.maxCount);
      }

      if (snowImage == null) {
         try {
            snowImage = Image.createImage("/tuyet.png");
         } catch (Exception e) {
         }
      }

      // Arrays are sized to the count chosen above, and every other method loops to count, so the
      // two must stay in step.
      this.xs = new int[this.count];
      this.ys = new int[this.count];
      this.drift = new int[this.count];
      this.speeds = new int[this.count];
      this.kinds = new int[this.count];
      this.bright = new boolean[this.count];

      for(int i = 0; i < this.count; ++i) {
         this.xs[i] = GameUtil.randomRange(-10, MapObjectManager.mapWidth);
         this.ys[i] = GameUtil.randomRange(-100, MapObjectManager.mapHeight - this.topOffset);
         this.drift[i] = 0;
         if (this.mode == 0) {
            this.speeds[i] = GameUtil.randomRange(1, 3);
         }

         if (this.mode == 1) {
            this.speeds[i] = GameUtil.randomRange(this.minFall, this.maxFall);
         }

         // The kind picks the renderer: 2 goes to drawFlakes, and every other value goes to
         // drawStreaks.
         this.kinds[i] = GameUtil.randomRange(1, 3);
         if (this.kinds[i] == 2 && i % 2 == 0) {
            this.bright[i] = true;
         }
      }

   }

   /**
    * Mode 0 draws the snow image with its top-left corner at the particle; mode 1 draws short
    * lines leaning with the wind.
    */
   public final void drawFlakes(Graphics graphics) {
      for(int i = 0; i < this.count; ++i) {
         if (this.kinds[i] == 2) {
            if (this.mode == 0) {
               graphics.drawImage(snowImage, this.xs[i], this.ys[i], 0);
            }

            if (this.mode == 1) {
               graphics.setColor(15987699);
               int strength = Math.abs(GameScreen.aimX);
               int wind = GameScreen.aimX;
               int dx;
               if (strength == 0) {
                  graphics.drawLine(this.xs[i], this.ys[i], this.xs[i] + 1, this.ys[i] + 4);
               }

               if (strength > 0) {
                  if (wind > 0) {
                     dx = 4;
                  } else {
                     dx = -4;
                  }

                  graphics.drawLine(this.xs[i], this.ys[i], this.xs[i] + dx, this.ys[i] + 4);
                  if (wind > 0) {
                     dx = 3;
                  } else {
                     dx = -3;
                  }

                  graphics.drawLine(this.xs[i], this.ys[i], this.xs[i] + dx, this.ys[i] + 4);
               }
            }
         }
      }

   }

   public final void drawWind(Graphics graphics) {
      for(int i = 0; i < this.count; ++i) {
         if (this.mode == 1) {
            graphics.setColor(10921638);
            int strength = Math.abs(GameScreen.aimX);
            int wind = GameScreen.aimX;
            int dx;
            if (strength == 0) {
               graphics.drawLine(this.xs[i], this.ys[i], this.xs[i] + 1, this.ys[i] + 2);
            }

            if (strength > 0) {
               if (wind > 0) {
                  dx = 2;
               } else {
                  dx = -2;
               }

               graphics.drawLine(this.xs[i], this.ys[i], this.xs[i] + dx, this.ys[i] + 2);
            }
         }
      }

   }

   public final void drawStreaks(Graphics graphics) {
      // Set once for the mode 0 squares; in mode 1 the color is set again inside the loop before
      // each line.
      graphics.setColor(10742731);

      for(int i = 0; i < this.count; ++i) {
         if (this.kinds[i] != 2) {
            if (this.mode == 0) {
               // Mode 0 particles of any kind other than 2 are drawn as 2 by 2 squares.
               graphics.fillRect(this.xs[i], this.ys[i], 2, 2);
            }

            if (this.mode == 1) {
               graphics.setColor(11908790);
               int strength = Math.abs(GameScreen.aimX);
               int wind = GameScreen.aimX;
               int dx;
               if (strength == 0) {
                  graphics.drawLine(this.xs[i], this.ys[i], this.xs[i] + 1, this.ys[i] + 2);
               }

               if (strength > 0) {
                  if (wind > 0) {
                     dx = 2;
                  } else {
                     dx = -2;
                  }

                  graphics.drawLine(this.xs[i], this.ys[i], this.xs[i] + dx, this.ys[i] + 2);
               }
            }
         }
      }

   }
}
