/*
 * Shows a list of item ids as a grid of icons with a movable selection and vertical scrolling,
 * driven by keys and touch. handleInput moves selectedIndex and sets the target scrollPosition.
 * animateScroll eases the static scrollOffset toward that target on each call. paint draws the
 * cells using that offset and records the origin that later tap tests read. Because scrollOffset
 * and scrollRemainder are static, every grid instance shares one animated offset.
 */
package game1;

import javax.microedition.lcdui.q;

public final class ScrollableGrid {
   private static int scrollOffset;
   private static int scrollRemainder;
   private static int scrollDelta;
   public int selectedIndex;
   public int scrollPosition;
   private int originX;
   private int originY;
   /**
    * Gap from the cell corner to the icon, set in the constructor to 0 without touch and 9 with
    * touch.
    */
   private int margin = 4;
   private int touchStartScroll = 0;
   private boolean touchDragging = false;
   private int[] items;
   private int cellSpacing;
   private int itemCount;
   private int inset;
   private int cellContentSize;
   private int cellPitch;
   private int columns;
   private int rows;
   public int gridWidth;
   private int viewHeight;
   private int scrollStep;
   private boolean scrollEnabled;

   public ScrollableGrid(int[] items, int columns, int rows) {
      this.items = items;
      this.cellSpacing = 4;
      this.itemCount = items.length;
      this.inset = 2;
      if (!GameCanvas.isTouch) {
         this.cellContentSize = 16;
         this.margin = 0;
      } else {
         this.cellContentSize = 37;
         this.margin = 9;
      }

      this.cellPitch = this.cellContentSize + this.cellSpacing;
      this.columns = columns;
      // Rows round up, so 10 items in 4 columns give 3 rows.
      this.rows = items.length / columns;
      if (items.length % columns != 0) {
         ++this.rows;
      }

      this.gridWidth = columns * this.cellPitch;
      // Visible height comes from the rows argument, while the content height used for clamping is
      // this.rows times the pitch.
      this.viewHeight = rows * this.cellPitch;
      if (GameCanvas.isTouch) {
         this.viewHeight -= 2;
      }

      // Key mode keeps a two-row window, so with a pitch of 20 the step is 40.
      this.scrollStep = this.cellPitch << 1;
      this.scrollEnabled = true;
   }

   public final void handleInput() {
      // Up and down move a whole row and stop at the first or last item, while left and right move
      // one item and wrap around the ends.
      if (GameCanvas.inputKey[2]) {
         BaseScreen.upHeld = false;
         this.selectedIndex -= this.columns;
         if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
         }

         this.clampScroll();
      }

      if (GameCanvas.inputKey[8]) {
         BaseScreen.downHeld = false;
         this.selectedIndex += this.columns;
         if (this.selectedIndex > this.items.length - 1) {
            this.selectedIndex = this.items.length - 1;
         }

         this.clampScroll();
      }

      if (GameCanvas.inputKey[4]) {
         BaseScreen.leftHeld = false;
         --this.selectedIndex;
         if (this.selectedIndex < 0) {
            this.selectedIndex = this.items.length - 1;
         }

         this.clampScroll();
      }

      if (GameCanvas.inputKey[6]) {
         BaseScreen.rightHeld = false;
         ++this.selectedIndex;
         if (this.selectedIndex > this.items.length - 1) {
            this.selectedIndex = 0;
         }

         this.clampScroll();
      }

      // Key mode replaces the position set by clampScroll only when the selected row leaves the
      // window from scrollOffset to scrollOffset + scrollStep. With pitch 20, index 30 in 6
      // columns gives 100, and with offset 40 and step 40 the target becomes 60.
      if (!GameCanvas.isTouch && this.scrollEnabled) {
         int scrollNeeded = this.selectedIndex / this.columns * (this.cellSpacing + this.cellContentSize);
         if (scrollNeeded > scrollOffset + this.scrollStep) {
            this.scrollPosition = scrollNeeded - this.scrollStep;
         } else if (scrollNeeded < scrollOffset) {
            this.scrollPosition = scrollNeeded;
         }
      }

      // Touch math uses a fixed 41-pixel stride (spacing 4 plus 37), which equals cellPitch on
      // touch devices.
      int stride = this.cellSpacing + 37;
      if (GameCanvas.onTouch) {
         // The offset at the start of a drag is captured once and released on click below, so the
         // drag is measured from that offset.
         if (!this.touchDragging) {
            this.touchStartScroll = scrollOffset;
            this.touchDragging = true;
         }

         this.scrollPosition = this.touchStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
         // With 5 rows and a touch viewHeight of 80, the drag range is 0 to 5 * 41 - 80 = 125.
         int maxScroll = this.rows * stride - this.viewHeight;
         if (this.scrollPosition > maxScroll) {
            this.scrollPosition = maxScroll;
         }

         if (this.scrollPosition < 0) {
            this.scrollPosition = 0;
         }
      }

      if (GameCanvas.onClick) {
         this.touchDragging = false;
         // A click counts as a tap only when the xTouch to yTouch difference is under 10 and the
         // point lies inside the grid box recorded by the last paint.
         if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10 && GameCanvas.checkClick(this.originX, this.originY, this.gridWidth, this.viewHeight)) {
            // With origin 20, inset 2 and scroll 0, a yTouch of 105 gives row (105 - 20 - 2) / 41
            // = 2.
            int row = (this.scrollPosition + GameCanvas.yTouch - this.originY - this.inset) / stride;
            int col = (GameCanvas.pointerX - this.originX - this.inset) / stride;
            int targetIndex = row * this.columns + col;
            // Tapping the cell that is already selected runs the current screen's confirm command
            // before the index is reassigned.
            if (targetIndex == this.selectedIndex) {
               if (GameCanvas.cScreen == TroopUpgradeScreen.instance && TroopUpgradeScreen.instance.leftCmd != null) {
                  TroopUpgradeScreen.instance.leftCmd.action.run();
               }

               if (GameCanvas.cScreen == CharacterSelectScreen.instance && CharacterSelectScreen.instance.centerCmd != null) {
                  CharacterSelectScreen.instance.centerCmd.action.run();
               }
            }

            this.selectedIndex = targetIndex;
            if (this.selectedIndex < 0) {
               this.selectedIndex = 0;
            }

            // A tap in the empty part of the last row clamps to the last item.
            if (this.selectedIndex > this.items.length - 1) {
               this.selectedIndex = this.items.length - 1;
            }
         }
      }

   }

   /**
    * extraData holds one count per item, and values below 0 draw no number.
    */
   public final void paint(int x, int y, q graphics, int[] extraData) {
      this.originX = x;
      this.originY = y;
      if (this.scrollEnabled) {
         // The setup here is paired with the calls after the loop, which pass the opposite offset
         // and the full screen size.
         graphics.t(x - 2, y - 2, this.gridWidth + 4, this.viewHeight + 18);
         graphics.u(4156571);
         graphics.m(x - 2, y - 2, this.gridWidth + 4, this.viewHeight + 6, 6, 7);
         graphics.w(0, -scrollOffset);
      }

      // Without touch, the selection colour switches between two values as gameTick advances.
      graphics.u(GameCanvas.isTouch ? 16767817 : (GameCanvas.gameTick % 5 <= 2 ? 0 : 16777215));
      // Cells step 41 pixels on touch and cellPitch otherwise, which is 20 without touch.
      int stride = GameCanvas.isTouch ? this.cellSpacing + 37 : this.cellPitch;
      int col = 0;
      int row = 0;

      for(int i = 0; i < this.itemCount; ++i) {
         int cellX = col * stride + x + this.inset;
         int cellY = row * stride + y + this.inset;
         if (this.selectedIndex == i) {
            graphics.l(cellX - (GameCanvas.isTouch ? 2 : 1), cellY - (GameCanvas.isTouch ? 2 : 1), this.cellContentSize + this.inset, this.cellContentSize + this.inset);
         }

         graphics.t(x, y + scrollOffset, this.gridWidth, this.viewHeight);

         ItemSprite.drawSmallIcon(graphics, this.items[i], cellX + this.margin, cellY + this.margin);
         int value;
         if ((value = extraData[i]) >= 0 && i <= extraData.length - 1) {
            FontSet.countFont.drawString(graphics, String.valueOf(value), cellX + this.margin + 9, cellY + this.margin + 10, 0);
         }

         // After columns cells the column goes back to 0 and the row advances.
         ++col;
         if (col > this.columns - 1) {
            col = 0;
            ++row;
         }
      }

      if (this.scrollEnabled) {
         graphics.w(0, scrollOffset);
         graphics.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
      }

   }

   public final void animateScroll() {
      if (this.scrollEnabled && scrollOffset != this.scrollPosition) {
         // Moves a quarter of the remaining gap per call in fixed point: the gap is multiplied by
         // 4 and divided by 16, and the low four bits carry over in scrollRemainder. A gap of 40
         // gives 160, so the offset grows by 10 with remainder 0. A gap of 1 still closes after
         // four calls as the remainder builds up.
         scrollDelta = this.scrollPosition - scrollOffset << 2;
         int totalOffset = scrollRemainder + scrollDelta;
         scrollOffset += totalOffset >> 4;
         scrollRemainder = totalOffset & 15;
      }

   }

   public void clampScroll() {
      // One pitch per row of columns items, kept within the content height and never above the
      // top. For example, index 9 in 4 touch columns gives 2 * 41 = 82.
      int rowHeight = this.cellPitch;

      this.scrollPosition = this.selectedIndex / this.columns * rowHeight;
      if (this.scrollPosition > this.rows * rowHeight - this.viewHeight) {
         this.scrollPosition = this.rows * rowHeight - this.viewHeight;
      }

      if (this.scrollPosition < 0) {
         this.scrollPosition = 0;
      }

   }
}
