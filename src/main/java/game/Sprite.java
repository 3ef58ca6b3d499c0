/*
 * Draws animation frames from one of three sources, chosen by the constructor used: numbered
 * slices fetched from GameCanvas, a vertical strip of equal frames in one image, or one image
 * turned through evenly spaced angles. paint checks the sources in that order, and slice mode
 * falls back to the image path when no slice comes back. In rotation mode, multiples of 90 degrees
 * use drawRegion transforms, and other angles use copies rotated once in the constructor.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
   private int sliceId;
   private int width;
   private int height;
   private Image image;
   public int frameCount;
   private boolean rotated;
   private Image[] rotations;

   public Sprite(int sliceId, int width, int height) {
      this.sliceId = sliceId;
      this.width = width;
      this.height = height;
      this.image = null;
      // In slice mode the height argument also serves as the frame count.
      this.frameCount = height;
      this.rotated = false;
   }

   public Sprite(Image image, int frames) {
      this.sliceId = -1;
      this.image = image;
      this.width = image.m();
      this.height = image.k();
      this.frameCount = frames;
      this.rotations = new Image[frames];
      this.rotated = true;
      // Sets the angle step per frame in whole degrees; 8 frames give 45. Frame 0 is 0 degrees and
      // needs no copy, so the loop starts at 1.
      int step = 360 / frames;

      // right angles are drawn with transforms, other angles are pre-rotated
      for (int i = 1; i < this.frameCount; ++i) {
         int angle = i * step;
         if (angle != 0 && angle != 90 && angle != 180 && angle != 270) {
            this.rotations[i] = GameCanvas.rotateImage(image, angle, null, -1, -1, false);
         }
      }

   }

   public Sprite(Image image, int width, int height) {
      this.sliceId = -1;
      this.image = image;
      this.width = width;
      this.height = height;
      // The frame count truncates, so 100 divided by a frame height of 32 gives 3 frames.
      this.frameCount = image.k() / height;
      this.rotated = false;
   }

   public final void paint(int frame, int x, int y, int transform, int anchor, Graphics g) {
      Image slice;
      if (this.sliceId != -1) {
         slice = GameCanvas.cutImageFromSlices(this.sliceId, frame);
         if (slice != null) {
            g.drawRegion(slice, 0, 0, slice.m(), slice.k(), transform, x, y, anchor);
            return;
         }
      }

      if (!this.rotated) {
         // An out-of-range frame draws nothing; otherwise frame n is the band that starts at y = n
         // * height.
         if (frame < 0 || frame >= this.frameCount) {
            return;
         }

         g.drawRegion(this.image, 0, frame * this.height, this.width, this.height, transform, x, y, anchor);
      } else {
         if (frame < 0 || frame >= this.frameCount) {
            return;
         }

         // The angle uses the same step as the constructor, so 4 frames give 0, 90, 180 and 270,
         // all drawn by transforms with no stored copies.
         int angle = (360 / this.frameCount) * frame;
         if (angle == 0) {
            // At 0 degrees the original image is drawn centred with anchor 3, and the transform
            // and anchor arguments are ignored.
            g.drawImage(this.image, x, y, 3);
            return;
         }

         // Transforms 5, 6 and 3 are the MIDP rotate-90, rotate-270 and rotate-180 constants.
         if (angle == 90) {
            g.drawRegion(this.image, 0, 0, this.width, this.height, 5, x, y, anchor);
            return;
         }

         if (angle == 270) {
            g.drawRegion(this.image, 0, 0, this.width, this.height, 6, x, y, anchor);
            return;
         }

         if (angle == 180) {
            g.drawRegion(this.image, 0, 0, this.width, this.height, 3, x, y, anchor);
            return;
         }

         g.drawRegion(this.rotations[frame], 0, 0, this.width, this.height, transform, x, y, anchor);
      }

   }

   /**
    * The tile index is stride * row + frame, so row 2, stride 8 and frame 3 give 19. The image
    * fallback draws a square of side source.m() at y = tile * source.m().
    */
   public final void paintTile(Graphics g, int frame, int x, int y, int row, int stride) {
      int tile = stride * row + frame;
      if (this.sliceId != -1) {
         Image slice = GameCanvas.cutImageFromSlices(this.sliceId, tile);
         if (slice != null) {
            g.drawImage(slice, x, y, 3);
            return;
         }
      }

      Image source = this.image;
      if (source != null) {
         g.drawRegion(source, 0, tile * source.m(), source.m(), source.m(), 0, x, y, 3);
      }

   }
}
