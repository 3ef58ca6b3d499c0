package game0;

import javax.microedition.lcdui.Graphics;

/**
 * A chat line shown in a bubble over a seat of the room for a number of ticks; the bubble removes
 * itself from GameCanvas.effects when its time is up.
 */
public final class BubbleChat extends Effect2 {
   private int ticks;
   private int x;
   private int y;
   private String[] lines;

   /**
    * Shows text for the given number of ticks with the bubble's tail at (x, y); long text is
    * split over several lines.
    */
   public final void show(int ticks, int x, int y, String text) {
      this.ticks = ticks;
      this.x = x;
      this.y = y;
      this.lines = Fonts.detail.splitLines(text, 100);
      this.show();
   }

   @Override
   public final void update() {
      if (--this.ticks <= 0) {
         GameCanvas.effects.removeElement(this);
      }
   }

   @Override
   public final void paint(Graphics g) {
      int lineHeight = Fonts.detail.getHeight();
      int width = 0;
      for (int i = 0; i < this.lines.length; i++) {
         width = Math.max(width, Fonts.detail.stringWidth(this.lines[i]));
      }

      width += 8;
      int height = this.lines.length * lineHeight + 4;
      int left = Math.max(0, Math.min(this.x - width / 2, GameCanvas.screenWidth - width));
      int top = this.y - height;
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      g.setColor(0xD9E1F1);
      g.fillRoundRect(left - 1, top - 1, width + 2, height + 2, 8, 8);
      g.setColor(0x1F3A5F);
      g.fillRoundRect(left, top, width, height, 8, 8);
      // The tail points down at (x, y).
      g.fillRect(this.x - 3, top + height - 1, 7, 2);
      g.fillRect(this.x - 2, top + height + 1, 5, 2);
      g.fillRect(this.x - 1, top + height + 3, 3, 2);
      for (int i = 0; i < this.lines.length; i++) {
         Fonts.detail.drawString(g, this.lines[i], left + width / 2, top + 2 + i * lineHeight, Fonts.CENTER);
      }
   }
}
