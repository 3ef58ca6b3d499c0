/*
 * Draws frames of an image from one of three sources. With a slice set id, frames are cut from
 * GameCanvas slices first. A sheet image stacks equal frames vertically, so frame n starts at y =
 * n * height. A rotation image makes frame n a turn of n * 360 / frameCount degrees.
 */
package game0;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledImage {
   private Image image;
   private int width;
   private int height;
   public int frameCount;
   private Image[] frames;
   private boolean rotated;
   private int sliceSetId;

   public TiledImage(int sliceSetId, int width, int height) {
      this.sliceSetId = sliceSetId;
      this.width = width;
      this.height = height;
      this.image = null;
      this.frameCount = height;
      this.rotated = false;
   }

   // Frames are rotations of one image; angles that are not multiples of 90 are pre-rendered
   public TiledImage(Image image, int frameCount) {
      this.sliceSetId = -1;
      this.image = image;
      this.width = image.getWidth();
      this.height = image.getHeight();
      this.frameCount = frameCount;
      this.rotated = true;
      this.frames = new Image[frameCount];
      // Example: 8 frames give 45-degree steps. Frames 2, 4 and 6 are right angles and stay null,
      // and frame 0 is never built. The other frames get rotated copies.
      int step = 360 / frameCount;

      for(int i = 1; i < this.frameCount; ++i) {
         int angle = i * step;
         if (angle != 0 && angle != 90 && angle != 180 && angle != 270) {
            this.frames[i] = GameCanvas.rotateImage(image, angle, (Graphics)null, -1, -1, false);
         }
      }

   }

   public TiledImage(Image image, int width, int height) {
      this.sliceSetId = -1;
      this.image = image;
      this.width = width;
      this.height = height;
      // Counts the whole frames of the given height that fit: a 96-pixel-tall image with height 32
      // holds 3.
      this.frameCount = image.getHeight() / height;
      this.rotated = false;
   }

   /**
    * Tries the slice set first and falls through to the image cases when it returns null. A frame
    * outside 0..frameCount-1 draws nothing from the image.
    */
   public final void drawFrame(int frame, int x, int y, int transform, int anchor, Graphics g) {
      if (this.sliceSetId != -1) {
         Image slice = GameCanvas.cutImageFromSlices(this.sliceSetId, frame);
         if (slice != null) {
            g.drawRegion(slice, 0, 0, slice.getWidth(), slice.getHeight(), transform, x, y, anchor);
            return;
         }
      }

      if (!this.rotated) {
         if (frame >= 0 && frame < this.frameCount) {
            // The source rectangle starts at frame * height, so frame 2 of 32-pixel frames starts
            // at y 64.
            g.drawRegion(this.image, 0, frame * this.height, this.width, this.height, transform, x, y, anchor);
            return;
         }
      } else if (frame >= 0 && frame < this.frameCount) {
         int angle = 360 / this.frameCount * frame;
         if (angle == 0) {
            // Frame 0 draws the original image with anchor 3, which is horizontal plus vertical
            // centre.
            g.drawImage(this.image, x, y, 3);
         } else if (angle == 90) {
            // Right angles reuse the source image with MIDP Sprite transform codes: 5 rotates by
            // 90 degrees, 6 by 270 and 3 by 180.
            g.drawRegion(this.image, 0, 0, this.width, this.height, 5, x, y, anchor);
         } else if (angle == 270) {
            g.drawRegion(this.image, 0, 0, this.width, this.height, 6, x, y, anchor);
         } else if (angle == 180) {
            g.drawRegion(this.image, 0, 0, this.width, this.height, 3, x, y, anchor);
         } else {
            // Other angles draw the pre-rendered copy for this frame, with the original width and
            // height.
            g.drawRegion(this.frames[frame], 0, 0, this.width, this.height, transform, x, y, anchor);
         }
      }

   }

   /**
    * Draws tile number row * stride + index, centred at x, y. It uses the slice set if that gives
    * an image, otherwise the image as square tiles as wide as it, stacked vertically. In a
    * 16-pixel-wide strip with stride 4, row 1 index 2 is tile 6, at y 96.
    */
   public final void drawTile(Graphics g, int index, int x, int y, int row, int stride) {
      if (this.sliceSetId != -1) {
         Image slice = GameCanvas.cutImageFromSlices(this.sliceSetId, row * stride + index);
         if (slice != null) {
            g.drawImage(slice, x, y, 3);
            return;
         }
      }

      Image tiles = this.image;
      if (tiles != null) {
         g.drawRegion(tiles, 0, (stride * row + index) * tiles.getWidth(), this.image.getWidth(), this.image.getWidth(), 0, x, y, 3);
      }

   }
}
