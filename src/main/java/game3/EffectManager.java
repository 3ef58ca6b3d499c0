/*
 * Keeps live visual effects as Geometry objects in one Vector, then updates and paints them in
 * insertion order. New effects are created only under caps that depend on GameplayScreen.mode.
 * Effects leave the list only through removeEffect, so every cap counts all effects still in the
 * list.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EffectManager {
   private Vector effects = new Vector();

   /**
    * The loop re-reads size on each pass. If an update removes an element, the elements after it
    * shift down one place.
    */
   public final void updateAll() {
      for(int i = 0; i < this.effects.size(); ++i) {
         ((Geometry)this.effects.elementAt(i)).update();
      }

   }

   public final void spawnEffect(int posX, int posY, byte type) {
      int limit;
      if (GameplayScreen.mode == 2) {
         limit = 0;
      } else if (GameplayScreen.mode == 1) {
         limit = 20;
      } else {
         limit = 300;
      }

      // Types 7, 13, 19 and 21 use the mode-dependent limit, so in mode 2 they are never added;
      // every other type is capped at 30. For example, in mode 1 with 20 effects alive, type 7 is
      // dropped while type 3 is still added.
      if (this.effects.size() < (type == 7 || type == 13 || type == 19 || type == 21 ? limit : 30)) {
         if (type == 4) {
            // Type 4 is added only when randomInt(2) returns 0.
            if (GameUtil.randomInt(2) != 0) {
               return;
            }

            this.effects.addElement(new Geometry(posX, posY, type));
         } else {
            this.effects.addElement(new Geometry(posX, posY, type));
         }

      }
   }

   public final void spawnParticle(int x, int y, int vx, int vy, byte type) {
      int maxCount;
      if (GameplayScreen.mode == 1) {
         maxCount = 20;
      } else if (GameplayScreen.mode == 2) {
         maxCount = 10;
      } else {
         maxCount = 100;
      }

      // Type 10 skips the cap and is always added. Every other type needs fewer than maxCount live
      // effects, for example fewer than 10 in mode 2.
      if (type == 10) {
         this.effects.addElement(new Geometry(x, y, vx, vy, type));
      } else if (type == 6 || type == 8 || type == 9 || type == 12) {
         if (this.effects.size() < maxCount) {
            this.effects.addElement(new Geometry(x, y, vx, vy, type));
         }
      } else if (this.effects.size() < maxCount) {
         this.effects.addElement(new Geometry(x, y, vx, vy, type));
      }

   }

   /**
    * Effects made with this constructor are added with no cap.
    */
   public final void addEffect(int xPos, int yPos, int width, int height, int lifetime) {
      this.effects.addElement(new Geometry(xPos, yPos, width, height, lifetime));
   }

   public final void removeEffect(Geometry geometry) {
      this.effects.removeElement(geometry);
   }

   public final void paint(Graphics graphics) {
      for(int i = 0; i < this.effects.size(); ++i) {
         ((Geometry)this.effects.elementAt(i)).paint(graphics);
      }

   }
}
