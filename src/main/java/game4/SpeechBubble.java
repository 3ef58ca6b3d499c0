/*
 * Bubble that shows a wobbling box until it is dismissed, then shows its content. While active,
 * update advances the frame and wobble counters. After more than 15 frames with dismissRequested
 * set, it deactivates, marks itself dismissed and spawns a DustEffect at the last painted anchor.
 * Until then, paint draws the box shifted by the wobble table. After that it draws text, an icon
 * with text, or an image with text, chosen by kind.
 */
package game4;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpeechBubble {
   public int type;
   public String text;
   public Image image;
   public int kind;
   private int anchorX;
   private int anchorY;
   public long iconValue = -1L;
   private int frame = 0;
   private int wobbleIndex;
   public boolean active;
   public boolean dismissRequested;
   private boolean dismissed;
   private int[] wobbleOffsets;

   public SpeechBubble() {
      this.wobbleIndex = MathUtils.randomRange(0, 5);
      this.active = false;
      this.dismissRequested = false;
      this.dismissed = false;
      // Six alternating offsets of -2 and 2 followed by four zeros make the box shake, then rest,
      // in each 10-step cycle. The starting index is random, so bubbles shake out of step.
      this.wobbleOffsets = new int[]{-2, 2, -2, 2, -2, 2, 0, 0, 0, 0};
   }

   public final void update() {
      if (this.active) {
         ++this.frame;
         ++this.wobbleIndex;
         // The index wraps at the table length, so it always stays a valid index.
         if (this.wobbleIndex == this.wobbleOffsets.length) {
            this.wobbleIndex = 0;
         }

         // Kind 2 also needs a non-null image before it can be dismissed, so it keeps wobbling
         // until the image arrives.
         if (this.kind == 2) {
            if (this.frame > 15 && this.image != null && this.dismissRequested) {
               this.active = false;
               this.dismissed = true;
               this.dismissRequested = false;
               // The dust is placed 6 px below the anchor recorded by the last paint call.
               new DustEffect(this.anchorX, this.anchorY + 6, (byte)1);
            }
         } else if (this.frame > 15 && this.dismissRequested) {
            this.active = false;
            this.dismissed = true;
            this.dismissRequested = false;
            new DustEffect(this.anchorX, this.anchorY + 6, (byte)1);
         }
      }

   }

   public final void paint(Graphics g, int x, int y) {
      // update uses this anchor for the dust effect, so paint must run at least once before
      // dismissal.
      this.anchorX = x;
      this.anchorY = y;
      if (this.dismissed) {
         if (this.kind == 0 || this.kind == 1) {
            TextRenderer.font.drawText(g, this.text, x, y, 3);
         }

         if (this.kind == 3) {
            SlotRenderer.drawIconAt(g, this.iconValue, x - 8, y - 8);
            TextRenderer.font.drawText(g, this.text, x + 8, y + 6, 3);
         }

         if (this.kind == 2 && this.image != null) {
            g.drawImage(this.image, x, y, 3);
            TextRenderer.font.drawText(g, this.text, x + 8, y + 6, 3);
         }
      } else {
         g.drawImage(StageSprite.boxImage, x + this.wobbleOffsets[this.wobbleIndex], y, 3);
      }

   }
}
