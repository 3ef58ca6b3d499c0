/*
 * Paints a bordered panel listing BauCuaTable.logEntries in 20-pixel rows over another screen, and
 * lets keys or taps move a selection and scroll the list. openWith must run before paint, since
 * paint draws contentScreen first. handleInput sets scrollTarget, and tick eases scrollOffset
 * toward it through smoothScroll. maxScroll is public and not assigned in this class, so scrolling
 * stays at 0 until something sets it.
 */
package game;

import javax.microedition.lcdui.q;

public final class HistoryScreen extends BaseScreen {
   public static HistoryScreen instance;
   public BaseScreen contentScreen;
   public int selectedIndex;
   private int scrollY;
   private int scrollTarget;
   private int scrollOffset;
   private int scrollSubStep;
   private int scrollDelta;
   public int maxScroll;
   private int touchStartScroll = 0;
   private boolean touchActive = false;

   public HistoryScreen() {
      this.rightCommand = new MenuCommand(Strings.menuLabel(), new CloseHistoryAction(this));
   }

   // Eases the scroll offset toward the scroll target in 1/16 steps.
   @Override
   public final void smoothScroll() {
      if(this.scrollOffset != this.scrollTarget) {
         this.scrollDelta = this.scrollTarget - this.scrollOffset << 2;
         this.scrollSubStep += this.scrollDelta;
         this.scrollOffset += this.scrollSubStep >> 4;
         this.scrollSubStep &= 15;
      }

   }

   @Override
   public void openWith(BaseScreen screen) {
      this.contentScreen = screen;
      // Opening clears pending notices and rewinds the notice bar before the base reset.
      GameCanvas.notices.removeAllElements();
      GameCanvas.noticeBar.offset = 0;
      super.reset();
   }

   @Override
   public final void handleInput() {
      super.handleInput();
      boolean[] keys = GameCanvas.inputKey;
      boolean navigated = false;
      if(keys[8]) {
         keys[8] = false;
         if(++this.selectedIndex >= BauCuaTable.logEntries.size()) {
            this.selectedIndex = 0;
         }
         navigated = true;
      } else if(keys[2]) {
         keys[2] = false;
         if(--this.selectedIndex < 0) {
            this.selectedIndex = BauCuaTable.logEntries.size() - 1;
         }
         navigated = true;
      }

      if(navigated) {
         int index = this.selectedIndex;
         // The visible height here subtracts twice barHeight. With contentHeight 200 and barHeight
         // 20, row 12 gives 240 - 160 = 80. The upper clamp runs before the lower one, so a
         // negative maxScroll still ends at 0.
         this.scrollTarget = index * 20 - (GameCanvas.contentHeight - barHeight * 2);
         if(this.scrollTarget > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
         }

         if(this.scrollTarget < 0) {
            this.scrollTarget = 0;
         }

         // Snaps to the target at the first or last entry so a wrap is not animated across the
         // list.
         if(index == BauCuaTable.logEntries.size() - 1 || this.selectedIndex == 0) {
            this.scrollOffset = this.scrollTarget;
         }
      }

      if(GameCanvas.onTouch) {
         if(!this.touchActive) {
            this.touchStartScroll = this.scrollOffset;
            this.touchActive = true;
         }

         // A drag only moves the target here; unlike key navigation, the offset is never snapped.
         this.scrollTarget = this.touchStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
         if(this.scrollTarget > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
         }

         if(this.scrollTarget < 0) {
            this.scrollTarget = 0;
         }
      }

      if(GameCanvas.onClick) {
         this.touchActive = false;
         int drag = GameCanvas.xTouch - GameCanvas.yTouch;
         // Taps count only inside the panel region and with less than 10 pixels of movement. With
         // barHeight 20 and no scroll, yTouch 95 gives (95 - 60) / 20 = row 1.
         if(GameCanvas.checkClick(0, 20, GameCanvas.wdith, GameCanvas.hieght - 60) && Math.abs(drag) < 10) {
            int index = (this.scrollTarget + GameCanvas.yTouch - (barHeight * 2 + 20)) / 20;
            // A second tap on the selected row runs the center command, or the left one when
            // center is null, before the selection is reassigned and clamped.
            if(index == this.selectedIndex) {
               MenuCommand command = this.centerCommand;
               if(command == null) {
                  command = this.leftCommand;
               }

               if(command != null) {
                  command.action.run();
               }
            }

            this.selectedIndex = index;
            if(index < 0) {
               this.selectedIndex = 0;
            }

            if(this.selectedIndex >= BauCuaTable.logEntries.size()) {
               this.selectedIndex = BauCuaTable.logEntries.size() - 1;
            }
         }
      }

   }

   @Override
   public void paint(q graphics) {
      this.contentScreen.paint(graphics);
      graphics.t(10, 20, GameCanvas.wdith - 19, GameCanvas.hieght - 59);
      graphics.u(13302783);
      graphics.l(10, 20, GameCanvas.wdith - 20, GameCanvas.hieght - 60);
      graphics.u(5215093);
      graphics.f(10, 20, GameCanvas.wdith - 20, GameCanvas.hieght - 60);
      graphics.w(10, 20);
      graphics.w(this.scrollY, 0);
      Fonts.titleFont.drawString(graphics, "LICHSU", 10, 3, 0);
      graphics.u(1407674);
      graphics.l(1, 25, GameCanvas.wdith - 21, barHeight);
      graphics.w(0, barHeight + 25);
      graphics.t(0, 0, GameCanvas.wdith - 20, GameCanvas.hieght - 86 - barHeight);
      graphics.w(0, -this.scrollOffset);
      int y = 0;

      // Entries sit 20 pixels apart, each 3 pixels into its row, shifted by scrollOffset.
      for(int i = 0; i < BauCuaTable.logEntries.size(); ++i) {
         String entry = (String)BauCuaTable.logEntries.elementAt(i);
         Fonts.textFont.drawString(graphics, entry, 11, y + 3, 0);
         y += 20;
      }

      super.paint(graphics);
   }

   @Override
   public final void tick() {
      if(this.scrollY != 0) {
         // The same halving as elsewhere: a negative scrollY would stick at -1, because -(-1)>>1
         // is 0, hence the snap to 0.
         this.scrollY += -this.scrollY >> 1;
      }

      if(this.scrollY == -1) {
         this.scrollY = 0;
      }

      this.smoothScroll();
   }
}
