package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The community top list: one 34 px row per PackageInfo with its place and name over its scores,
 * scrolled with up/down or by dragging; the right command returns to the main menu.
 */
public final class PackageScreen extends BaseScreen {
   public static PackageScreen instance;
   private Vector packages = new Vector();
   private int selected;
   private int scrollPos;
   private int scrollTarget;
   private int maxScroll;
   private int dragStart;
   private boolean dragging;

   public PackageScreen() {
      this.rightCommand = new MenuItem2(Strings.backLabel(), new GoBackAction());
   }

   public final void setPackages(Vector packages) {
      this.packages = packages;
      this.selected = 0;
      this.scrollPos = 0;
      this.scrollTarget = 0;
      this.maxScroll = packages.size() * 34 - (GameCanvas.screenHeight - 50 - barHeight);
      if (this.maxScroll < 0) {
         this.maxScroll = 0;
      }
   }

   /** The list's answer (-12) closes the wait dialog of its request. */
   @Override
   public final void show() {
      GameCanvas.clean();
      super.show();
   }

   @Override
   public final void animateScroll() {
      if (this.scrollPos != this.scrollTarget) {
         this.scrollPos += (this.scrollTarget - this.scrollPos) / 4;
         if (Math.abs(this.scrollTarget - this.scrollPos) < 4) {
            this.scrollPos = this.scrollTarget;
         }
      }
   }

   @Override
   public final void update() {
      int size = this.packages.size();
      boolean moved = false;
      if (size > 0 && GameCanvas.inputKey[8]) {
         GameCanvas.inputKey[8] = false;
         this.selected = this.selected + 1 >= size ? 0 : this.selected + 1;
         moved = true;
      } else if (size > 0 && GameCanvas.inputKey[2]) {
         GameCanvas.inputKey[2] = false;
         this.selected = this.selected - 1 < 0 ? size - 1 : this.selected - 1;
         moved = true;
      }

      if (moved) {
         this.scrollTarget = this.selected * 34 - (GameCanvas.screenHeight - 50 - barHeight - 34);
      }

      if (GameCanvas.onTouch) {
         if (!this.dragging) {
            this.dragStart = this.scrollPos;
            this.dragging = true;
         }

         this.scrollTarget = this.dragStart + (GameCanvas.pressY - GameCanvas.yTouch);
      }

      if (GameCanvas.onClick) {
         this.dragging = false;
         int row = (this.scrollTarget + GameCanvas.yTouch - 50) / 34;
         if (Math.abs(GameCanvas.pressY - GameCanvas.yTouch) < 10 && GameCanvas.yTouch > 50 && row < size) {
            this.selected = row;
         }
      }

      if (this.scrollTarget > this.maxScroll) {
         this.scrollTarget = this.maxScroll;
      }

      if (this.scrollTarget < 0) {
         this.scrollTarget = 0;
      }

      super.update();
   }

   @Override
   public final void tick() {
      this.animateScroll();
      Background2.update();
   }

   @Override
   public final void paint(Graphics g) {
      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      Background.draw(g);
      Background2.draw(g);
      g.setColor(0x157ABA);
      g.fillRect(0, 25, GameCanvas.screenWidth, 22);
      Fonts.header.drawString(g, "TOP", GameCanvas.screenWidth / 2, 3, Fonts.CENTER);
      g.setClip(0, 50, GameCanvas.screenWidth, GameCanvas.screenHeight - 50 - barHeight);
      for (int i = 0; i < this.packages.size(); i++) {
         int y = 50 + i * 34 - this.scrollPos;
         if (y + 34 < 50 || y > GameCanvas.screenHeight) {
            continue;
         }

         if (i == this.selected) {
            g.setColor(0xFFD200);
            g.fillRect(0, y, GameCanvas.screenWidth, 34);
         }

         PackageInfo info = (PackageInfo) this.packages.elementAt(i);
         Fonts.label.drawString(g, info.id + ". " + info.name, 6, y + 2, Fonts.LEFT);
         Fonts.label.drawString(g, String.valueOf(info.price), GameCanvas.screenWidth - 6, y + 2, Fonts.RIGHT);
         Fonts.detail.drawString(g, String.valueOf(info.amount), 20, y + 19, Fonts.LEFT);
         Fonts.detail.drawString(g, info.type + " / " + info.state, GameCanvas.screenWidth - 6, y + 19, Fonts.RIGHT);
      }

      super.paint(g);
   }
}
