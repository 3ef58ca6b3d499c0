package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The inbox: messages from the server and from other players (ScreenItem), newest first, one 40
 * px row each with the title over the text. The left command opens the row's options (delete,
 * friend request), the right one returns to the main menu. Opening the inbox clears the unread
 * badge.
 */
public final class ItemListScreen3 extends BaseScreen {
   public static ItemListScreen3 instance;
   public Vector items = new Vector();
   public int selectedIndex;
   /** Rows below the view: items * 40 - (screen height - 100); below 0 the list fits. */
   public int maxScroll;
   private int scrollPos;
   private int scrollTarget;
   private int dragStart;
   private boolean dragging;

   public ItemListScreen3() {
      this.leftCommand = new MenuItem2(Strings.optionsLabel(), new ScreenHolder(this));
      this.rightCommand = new MenuItem2(Strings.backLabel(), new GoBackAction());
   }

   @Override
   public final void show(BaseScreen previous) {
      this.selectedIndex = 0;
      this.scrollPos = 0;
      this.scrollTarget = 0;
      this.maxScroll = this.items.size() * 40 - (GameCanvas.screenHeight - 100);
      BadgeCounter badge = GameCanvas.badgeCounter;
      if (badge != null) {
         badge.count = 0;
         GameCanvas.effects.removeElement(badge);
      }

      super.show(previous);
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

   private void follow() {
      this.scrollTarget = this.selectedIndex * 40 - (GameCanvas.screenHeight - 140);
      if (this.scrollTarget > this.maxScroll) {
         this.scrollTarget = this.maxScroll;
      }

      if (this.scrollTarget < 0) {
         this.scrollTarget = 0;
      }
   }

   @Override
   public final void update() {
      int size = this.items.size();
      if (size > 0) {
         if (GameCanvas.inputKey[8]) {
            GameCanvas.inputKey[8] = false;
            this.selectedIndex = this.selectedIndex + 1 >= size ? 0 : this.selectedIndex + 1;
            this.follow();
         } else if (GameCanvas.inputKey[2]) {
            GameCanvas.inputKey[2] = false;
            this.selectedIndex = this.selectedIndex - 1 < 0 ? size - 1 : this.selectedIndex - 1;
            this.follow();
         }

         if (GameCanvas.onTouch) {
            if (!this.dragging) {
               this.dragStart = this.scrollPos;
               this.dragging = true;
            }

            this.scrollTarget = this.dragStart + (GameCanvas.pressY - GameCanvas.yTouch);
            if (this.scrollTarget > this.maxScroll) {
               this.scrollTarget = this.maxScroll;
            }

            if (this.scrollTarget < 0) {
               this.scrollTarget = 0;
            }
         }

         if (GameCanvas.onClick) {
            this.dragging = false;
            if (Math.abs(GameCanvas.pressY - GameCanvas.yTouch) < 10 && GameCanvas.yTouch > 50 && GameCanvas.yTouch < GameCanvas.screenHeight - barHeight) {
               int row = (this.scrollTarget + GameCanvas.yTouch - 50) / 40;
               if (row >= 0 && row < size) {
                  if (row == this.selectedIndex) {
                     GameCanvas.onClick = false;
                     this.leftCommand.action.run();
                  }

                  this.selectedIndex = row;
               }
            }
         }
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
      Fonts.header.drawString(g, Strings.mailboxLabel(), GameCanvas.screenWidth / 2, 3, Fonts.CENTER);
      g.setClip(0, 50, GameCanvas.screenWidth, GameCanvas.screenHeight - 50 - barHeight);
      int size = this.items.size();
      if (size == 0) {
         Fonts.label.drawString(g, "(0)", GameCanvas.screenWidth / 2, 60, Fonts.CENTER);
      }

      for (int i = 0; i < size; i++) {
         int y = 50 + i * 40 - this.scrollPos;
         if (y + 40 < 50 || y > GameCanvas.screenHeight) {
            continue;
         }

         if (i == this.selectedIndex) {
            g.setColor(0xFFD200);
            g.fillRect(0, y, GameCanvas.screenWidth, 40);
         }

         ScreenItem item = (ScreenItem) this.items.elementAt(i);
         Fonts.label.drawString(g, item.title, 6, y + 3, Fonts.LEFT);
         Fonts.detail.drawString(g, item.message, 6, y + 21, Fonts.LEFT);
         g.setColor(0x0E2A40);
         g.drawLine(0, y + 39, GameCanvas.screenWidth, y + 39);
      }

      super.paint(g);
   }
}
