/*
 * A scrolling list of purchasable levels with fixed 50-pixel rows. The left command offers the
 * price, the altPrice or a menu of both, depending on which of them is not -1. setLevels must run
 * before show, update, paint or currentLevel, since each of these reads levels. Keys and taps
 * change selectedIndex and rebuild the commands, and tick eases scrollPos toward scrollTarget. The
 * buy commands start the chain QuantityAction, ConfirmQuantityAction, ExecuteAction, which write
 * and read quantity and chosenAction on this screen.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen extends BaseScreen {
   private int scrollPos;
   private int scrollTarget;
   private int scrollStep;
   private int maxScroll;
   private int selectedIndex;
   private Vector levels;
   public static LevelSelectScreen instance;
   private int touchStart = 0;
   private boolean touchDown = false;
   /**
    * Number of units to buy. QuantityAction resets it to 1, ConfirmQuantityAction sets it from the
    * input, and ExecuteAction reads it.
    */
   int quantity = 1;
   /**
    * Holds -1 until a buy command runs. After that it is 0 from the buy command or 1 from the
    * alternate buy command.
    */
   int chosenAction = -1;

   /**
    * Rebuilds the commands for the selected level, so it needs levels set and selectedIndex in
    * range. When both prices are -1, no branch runs and leftCommand keeps whatever it held before.
    */
   private void refreshButtons() {
      MenuItem2 buyItem = new MenuItem2(Strings.buyLabel(), new QuantityAction(this, this, 0));
      MenuItem2 altBuyItem = new MenuItem2(Strings.altBuyLabel(), new QuantityAction(this, this, 1));
      if (this.currentLevel().price != -1 && this.currentLevel().altPrice != -1) {
         this.leftCommand = new MenuItem2("Menu", new MenuAction(buyItem, altBuyItem));
      } else if (this.currentLevel().price != -1) {
         this.leftCommand = buyItem;
      } else if (this.currentLevel().altPrice != -1) {
         this.leftCommand = altBuyItem;
      }

      this.rightCommand = new MenuItem2(Strings.backLabel(), new BackAction());
   }

   @Override
   public final void show() {
      super.show();
      this.refreshButtons();
      GameCanvas.clean();
   }

   @Override
   public final void animateScroll() {
      if (this.scrollPos != this.scrollTarget) {
         // Moves a quarter of the gap. A positive gap under 4 steps by 1. A negative gap always
         // steps at least -1.
         this.scrollStep = this.scrollTarget - this.scrollPos >> 2;
         if (this.scrollStep == 0) {
            this.scrollStep = 1;
         }
         this.scrollPos += this.scrollStep;
      }

   }

   @Override
   public final void update() {
      super.update();
      boolean[] keys = GameCanvas.inputKey;
      // moved starts true and is cleared only when neither navigation key was pressed.
      boolean moved = true;
      if (keys[8]) {
         keys[8] = false;
         ++this.selectedIndex;
         if (this.selectedIndex == this.levels.size()) {
            this.selectedIndex = 0;
         }
      } else if (keys[2]) {
         keys[2] = false;
         --this.selectedIndex;
         if (this.selectedIndex < 0) {
            this.selectedIndex = this.levels.size() - 1;
         }
      } else {
         moved = false;
      }

      if (moved) {
         // Keeps the selected row near the bottom of the view. Example: index 6, screen 320,
         // lineHeight 20 gives 300 - 280 = 20. The 0 clamp runs before the maxScroll clamp, so a
         // maxScroll of 0 wins.
         this.scrollTarget = this.selectedIndex * 50 - (GameCanvas.screenHeight - lineHeight * 2);
         if (this.scrollTarget < 0) {
            this.scrollTarget = 0;
         }

         if (this.scrollTarget > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
         }

         // Snapping at the first and last rows makes a wrap-around jump at once instead of
         // sliding.
         if (this.selectedIndex == this.levels.size() - 1 || this.selectedIndex == 0) {
            this.scrollPos = this.scrollTarget;
         }

         // The commands depend on the selected level's prices, so they are rebuilt after every
         // change of selection.
         this.refreshButtons();
      }

      if (GameCanvas.onTouch) {
         if (!this.touchDown) {
            this.touchStart = this.scrollPos;
            this.touchDown = true;
         }

         this.scrollTarget = this.touchStart + (GameCanvas.pressY - GameCanvas.yTouch);
         if (this.scrollTarget > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
         }

         if (this.scrollTarget < 0) {
            this.scrollTarget = 0;
         }
      }

      if (GameCanvas.onClick) {
         this.touchDown = false;
         int drag = GameCanvas.pressY - GameCanvas.yTouch;
         // A tap counts only above the command bar and with under 10 pixels of drag. Taps on the
         // bar are left to the commands.
         if (GameCanvas.checkClick(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - barHeight) && Math.abs(drag) < 10) {
            // Converts the tap to a list coordinate and divides by the row height. Example:
            // scrollTarget 100, yTouch 120, lineHeight 20 gives 200 / 50 = row 4. Integer division
            // truncates, so any value from -49 to 49 gives row 0.
            int row = (this.scrollTarget + GameCanvas.yTouch - lineHeight) / 50;
            // A tap on the already selected row runs the left command, or the center one if there
            // is no left command. This happens before selectedIndex moves.
            if (row == this.selectedIndex) {
               MenuItem2 item = this.leftCommand;
               if (item == null) {
                  item = this.centerCommand;
                  if (item != null) {
                     item.action.run();
                  }
               } else {
                  item.action.run();
               }
            }

            this.selectedIndex = row;
            if (this.selectedIndex < 0) {
               this.selectedIndex = 0;
            }

            if (this.selectedIndex >= this.levels.size()) {
               this.selectedIndex = this.levels.size() - 1;
            }

            this.refreshButtons();
         }
      }

   }

   @Override
   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      Background.draw(graphics);
      Background2.draw(graphics);
      int x = 0;

      while(x <= GameCanvas.screenWidth) {
         graphics.drawImage(BattleLobby.backgroundImage, x, GameCanvas.screenHeight - 62, 0);
         x += 32;
      }

      Fonts.title.drawString(graphics, Strings.listTitle(), 10, 3, Fonts.LEFT);
      // Rows start 30 pixels down, below the title. The clip keeps them out of the title and the
      // bottom area.
      graphics.translate(0, 30);
      graphics.setClip(0, 1, GameCanvas.screenWidth, GameCanvas.screenHeight - 25 - lineHeight);
      graphics.translate(0, -this.scrollPos);
      int y = 0;
      int index = 0;

      while(true) {
         // The loop ends only through this return, so super.paint draws the commands after all the
         // rows.
         if (index >= this.levels.size()) {
            super.paint(graphics);
            return;
         }

         if (index == this.selectedIndex) {
            graphics.setColor(16765440);
            // The highlight is 49 pixels tall, which leaves a 1-pixel gap between the 50-pixel
            // rows.
            graphics.fillRect(0, y, GameCanvas.screenWidth, 49);
         }

         // The translation is 30 - scrollPos, so its negation is scrollPos - 30. Only rows whose
         // top lies strictly inside one screen height from that point are drawn.
         if (index * 50 > -graphics.getTranslateY() && index * 50 < -graphics.getTranslateY() + GameCanvas.screenHeight) {
            LevelInfo info = (LevelInfo)this.levels.elementAt(index);
            Fonts.regular.drawString(graphics, "Level: " + info.level + ": " + info.name, 5, y, Fonts.LEFT);
            String price = Strings.priceLabel() + ": ";
            // -1 marks a missing price. When both prices exist, they are joined with a dash.
            if (info.price != -1 && info.altPrice != -1) {
               price = price + info.price + Strings.currencyUnit() + " - " + info.altPrice + " " + Strings.altCurrencyUnit();
            } else {
               if (info.price != -1) {
                  price = price + info.price + Strings.currencyUnit();
               }

               if (info.altPrice != -1) {
                  price = price + info.altPrice + Strings.altCurrencyUnit();
               }
            }

            Fonts.small.drawString(graphics, price, 5, y + 18, Fonts.LEFT);
            String line = Strings.amountLabel() + ": " + info.amount + " " + Strings.amountUnit();
            Fonts.small.drawString(graphics, line, 5, y + 34, Fonts.LEFT);
         }

         y += 50;
         ++index;
      }
   }

   @Override
   public final void tick() {
      Background2.update();
      this.animateScroll();
   }

   public final void setLevels(Vector list) {
      this.levels = list;
      // Example: 8 levels, height 320, lineHeight 20, barHeight 30 gives 400 - 270 + 10 =
      // 140. A short list clamps to 0.
      this.maxScroll = list.size() * 50 - (GameCanvas.screenHeight - (lineHeight + barHeight)) + 10;
      if (this.maxScroll < 0) {
         this.maxScroll = 0;
      }

   }

   public final LevelInfo currentLevel() {
      // Needs levels to be set and selectedIndex to be within it, or Vector.elementAt throws.
      return (LevelInfo)this.levels.elementAt(this.selectedIndex);
   }
}
