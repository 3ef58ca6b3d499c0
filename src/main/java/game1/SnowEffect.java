/*
 * Particle weather drawn over the map. init picks the mode and count, allocates the per-particle
 * arrays and scatters the particles, so it must run before update or any draw. Mode 0 is slow snow
 * drifting with the aim value, and mode 1 is fast wind-driven streaks. update moves each particle
 * and recycles those that leave the area. drawFlakes renders kind 2, drawSnow the other kinds, and
 * drawDust every particle in mode 1.
 */
package game1;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SnowEffect {
   /**
    * Shared by all instances and loaded on the first init; if loading fails it stays null and the
    * next init tries again.
    */
   private static Image flakeImage;
   private int[] xs;
   private int[] ys;
   private int[] drift;
   private int[] speed;
   private int[] kind;
   private int count;
   private int mode;
   private boolean[] isFlake;
   public int yOffset = 0;
   public int minSpeed = 99;
   public int maxSpeed = 100;
   public int minWindSpeed = 15;
   public int maxWindSpeed = 20;
   public int windSpread = 7;

   public final void update() {
      for(int i = 0; i < this.count; ++i) {
         this.ys[i] += this.speed[i];
         if(this.mode == 0) {
            // The arithmetic shift floors, so aimX 40 drifts 2 px per tick and aimX -40 drifts -3.
            this.drift[i] = GameScene.aimX >> 4;
         }

         if(this.mode == 1) {
            // Mode 1 leans by windSpread toward the sign of aimX, and with no wind it still creeps
            // 1 px right.
            this.drift[i] = GameScene.aimX != 0?(GameScene.aimX > 0?this.windSpread:-this.windSpread):1;
         }

         {
            this.xs[i] += this.drift[i];
            // A particle outside -200..bottomY+40 vertically or -10..MapLayer.width horizontally
            // is respawned at a random spot; only one that fell past the bottom leaves a Drawable
            // of kind 6 where it landed.
            if(this.ys[i] < -200 || this.ys[i] > BackgroundDrawer.bottomY + 40 || this.xs[i] > MapLayer.width || this.xs[i] < -10) {
               if(this.ys[i] > BackgroundDrawer.bottomY + 40) {
                  new Drawable(this.xs[i], this.ys[i], (byte)6);
               }

               this.xs[i] = MathUtil.randomRange(-10, MapLayer.width);
               this.ys[i] = MathUtil.randomRange(-100, BackgroundDrawer.bottomY + 40);
            }
         }
      }

   }

   public final void init(int mode) {
      this.mode = mode;
      if(this.mode == 0) {
         this.count = MathUtil.randomRange(150, 200);
      }

      if(this.mode == 1) {
         // In mode 1 the count, not the speed, is drawn from minSpeed..maxSpeed.
         this.count = MathUtil.randomRange(this.minSpeed, this.maxSpeed);
      }

      if(flakeImage == null) {
         try {
            flakeImage = Image.createImage("/tuyet.png");
         } catch (Exception e) {
            ;
         }
      }

      this.xs = new int[this.count];
      this.ys = new int[this.count];
      this.drift = new int[this.count];
      this.speed = new int[this.count];
      this.kind = new int[this.count];
      this.isFlake = new boolean[this.count];

      for(int i = 0; i < this.count; ++i) {
         this.xs[i] = MathUtil.randomRange(-10, MapLayer.width);
         // Initial heights reach MapLayer.height - yOffset, while respawns in update use bottomY +
         // 40.
         this.ys[i] = MathUtil.randomRange(-100, MapLayer.height - this.yOffset);
         this.drift[i] = 0;
         if(this.mode == 0) {
            this.speed[i] = MathUtil.randomRange(1, 3);
         }

         if(this.mode == 1) {
            this.speed[i] = MathUtil.randomRange(this.minWindSpeed, this.maxWindSpeed);
         }

         this.kind[i] = MathUtil.randomRange(1, 3);
         if(this.kind[i] == 2 && i % 2 == 0) {
            this.isFlake[i] = true;
         }
      }

   }

   public final void drawFlakes(Graphics g) {
      for(int i = 0; i < this.count; ++i) {
         if(this.kind[i] == 2) {
            if(this.mode == 0) {
               g.drawImage(flakeImage, this.xs[i], this.ys[i], 0);
            }

            if(this.mode == 1) {
               g.setColor(15987699);
               // Calm air gives a short near-vertical streak; any wind gives two lines leaning 4
               // and 3 px toward its direction.
               int strength = Math.abs(GameScene.aimX);
               int wind = GameScene.aimX;
               if(strength == 0) {
                  g.drawLine(this.xs[i], this.ys[i], this.xs[i] + 1, this.ys[i] + 4);
               }

               if(strength > 0) {
                  g.drawLine(this.xs[i], this.ys[i], this.xs[i] + (wind <= 0?-4:4), this.ys[i] + 4);
                  g.drawLine(this.xs[i], this.ys[i], this.xs[i] + (wind <= 0?-3:3), this.ys[i] + 4);
               }
            }
         }
      }

   }

   public final void drawDust(Graphics g) {
      for(int i = 0; i < this.count; ++i) {
         if(this.mode == 1) {
            // Only mode 1 draws anything in this method.
            g.setColor(10921638);
            int strength = Math.abs(GameScene.aimX);
            int wind = GameScene.aimX;
            if(strength == 0) {
               g.drawLine(this.xs[i], this.ys[i], this.xs[i] + 1, this.ys[i] + 2);
            }

            if(strength > 0) {
               g.drawLine(this.xs[i], this.ys[i], this.xs[i] + (wind <= 0?-2:2), this.ys[i] + 2);
            }
         }
      }

   }

   public final void drawSnow(Graphics g) {
      g.setColor(10742731);

      for(int i = 0; i < this.count; ++i) {
         if(this.kind[i] != 2) {
            if(this.mode == 0) {
               g.fillRect(this.xs[i], this.ys[i], 2, 2);
            }

            if(this.mode == 1) {
               // Replaces the color set before the loop, so mode 1 streaks use this color instead.
               g.setColor(11908790);
               int strength = Math.abs(GameScene.aimX);
               int wind = GameScene.aimX;
               if(strength == 0) {
                  g.drawLine(this.xs[i], this.ys[i], this.xs[i] + 1, this.ys[i] + 2);
               }

               if(strength > 0) {
                  g.drawLine(this.xs[i], this.ys[i], this.xs[i] + (wind <= 0?-2:2), this.ys[i] + 2);
               }
            }
         }
      }

   }
}
