/*
 * Grid screen for choosing a map. It lays out portraits in 90-pixel columns and 57-pixel rows,
 * scrolls smoothly toward the selected row and sends the chosen map index to the controller.
 * onEnter sizes the grid from the screen width and item count, and update moves the selection by
 * key or touch. refreshState eases the scroll, and paint draws the cells and a title bar with the
 * selected map's name. When paged is set, the grid shows the last Images.stageData.length maps;
 * otherwise it shows the maps before them.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceLoader extends BaseScreen3 {
   private static int selectedIndex;
   private static int centerX;
   public static ResourceLoader instance;
   private static int slotSpacing = 100;
   private static int cellWidth = 80;
   private static int cellHeight = 50;
   private static int[] columnOffsets;
   private static int slotCount;
   /**
    * Sized once from MapData.mapType when the class loads; onEnter fills one entry for each
    * visible item.
    */
   private static int[] slotOffsets = new int[slotCount = MapData.mapType];
   private int scrollTarget;
   private int scrollPos;
   private int scrollFraction;
   private int scrollSpeed;
   private int maxScroll;
   private int columns;
   private int gridStartX;
   private int rows;
   private int offsetX;
   private int itemTotal;
   public boolean paged;
   private int dragStartScroll = 0;
   private boolean dragging = false;

   /**
    * Aims to put the selected row's centre, row * 57 + 60, at the middle of the screen below the
    * bar, then clamps the target to 0..maxScroll. Example: with 3 columns, selection 7 is row 2,
    * giving 174; with height 320 and barHeight 20, 174 - (160 - 20) = 34.
    */
   private void updateScroll() {
      this.scrollTarget = (selectedIndex / this.columns) * 57 + 60 - (GameCanvas.hieght / 2 - barHeight);
      if (this.scrollTarget > this.maxScroll) {
         this.scrollTarget = this.maxScroll;
      }

      if (this.scrollTarget < 0) {
         this.scrollTarget = 0;
      }

      // At the first and last item the position jumps straight to the target, so wrapping from one
      // end to the other doesn't animate across the whole list.
      if (selectedIndex == this.itemTotal - 1 || selectedIndex == 0) {
         this.scrollPos = this.scrollTarget;
      }

   }

   @Override
   public final void onEnter() {
      this.itemTotal = this.paged ? Images.stageData.length : MapData.mapType - Images.stageData.length;
      slotCount = this.itemTotal;
      // Columns are 90 pixels wide. The leftover width is split evenly as a margin, and 40 more
      // moves x to the cell centre. Example: width 240 gives 2 columns, a margin of 30 and a first
      // centre at 70.
      this.columns = GameCanvas.wdith / 90;
      int margin = (GameCanvas.wdith - this.columns * 90) / 2;
      this.gridStartX = margin + 40;
      GameState3.unitManager = new ActionPanel();

      for (int i = 0; i < slotCount; ++i) {
         slotOffsets[i] = i * slotSpacing;
      }

      centerX = GameCanvas.wdith >> 1;
      // The selection starts at the middle item, for example item 4 of 9.
      selectedIndex = slotCount >> 1;
      this.offsetX = (centerX - slotOffsets[selectedIndex]) / 2;
      if (columnOffsets == null) {
         columnOffsets = new int[]{-50, 100, 190};
      }

      this.leftCommand = new MenuItem(Strings.selectText(), new OpenGridAction(this));
      this.rightCommand = new MenuItem(Strings.backText(), new CloseScreenAction());
      // From here offsetX holds the height below the bar, and maxScroll subtracts it.
      this.offsetX = GameCanvas.hieght - (5 + barHeight);
      // Rows round up, so 7 items in 2 columns need 4 rows.
      this.rows = this.itemTotal / this.columns;
      if (this.itemTotal % this.columns != 0) {
         ++this.rows;
      }

      // maxScroll is the grid height plus a 40-pixel margin, minus the visible height, and goes no
      // lower than zero. Example: 4 rows with 295 visible gives 228 + 40 - 295, which is negative,
      // so 0.
      this.maxScroll = this.rows * 57 + 40 - this.offsetX;
      if (this.maxScroll < 0) {
         this.maxScroll = 0;
      }

      this.updateScroll();
      super.onEnter();
   }

   @Override
   public final void animateScroll() {
      if (this.scrollPos != this.scrollTarget) {
         // Eases the scroll in 1/16-pixel fixed point. The speed is four times the remaining
         // distance, and the position moves by (fraction + speed) >> 4. The low four bits carry
         // into the next frame. Example: a distance of 40 gives speed 160, so the position moves
         // 10 and the fraction stays 0.
         this.scrollSpeed = this.scrollTarget - this.scrollPos << 2;
         this.scrollPos += this.scrollFraction + this.scrollSpeed >> 4;
         this.scrollFraction = this.scrollFraction + this.scrollSpeed & 15;
      }

   }

   @Override
   public final void update() {
      try {
         super.update();
         // Keys 2 and 8 move a whole row and wrap: past the top selects the last item, and past
         // the end selects the first.
         if (GameCanvas.inputKey[2]) {
            selectedIndex -= this.columns;
            if (selectedIndex < 0) {
               selectedIndex = this.itemTotal - 1;
            }

            this.updateScroll();
         }

         if (GameCanvas.inputKey[8]) {
            selectedIndex += this.columns;
            if (selectedIndex > this.itemTotal - 1) {
               selectedIndex = 0;
            }

            this.updateScroll();
         }

         // Keys 4 and 6 step one item and wrap at slotCount, which onEnter set to itemTotal.
         if (GameCanvas.inputKey[4]) {
            --selectedIndex;
            if (selectedIndex < 0) {
               selectedIndex = slotCount - 1;
            }

            this.offsetX = (centerX - slotOffsets[selectedIndex]) / 2;
            this.updateScroll();
         }

         if (GameCanvas.inputKey[6]) {
            ++selectedIndex;
            if (selectedIndex >= slotCount) {
               selectedIndex = 0;
            }

            this.offsetX = (centerX - slotOffsets[selectedIndex]) / 2;
            this.updateScroll();
         }

         processInput();
         // During a touch, the target is the scroll position saved when the touch began, plus
         // xTouch minus yTouch, clamped to 0..maxScroll.
         if (GameCanvas.onTouch) {
            if (!this.dragging) {
               this.dragStartScroll = this.scrollPos;
               this.dragging = true;
            }

            this.scrollTarget = this.dragStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (this.scrollTarget < 0) {
               this.scrollTarget = 0;
            }

            if (this.scrollTarget > this.maxScroll) {
               this.scrollTarget = this.maxScroll;
            }
         }

         if (GameCanvas.onClick) {
            this.dragging = false;
            // A release where xTouch and yTouch differ by less than 10 counts as a tap on the
            // grid.
            if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10) {
               // A tap maps to a cell. The row comes from the scrolled y below the header in
               // 57-pixel steps, and the column from pointerX minus 10 in 90-pixel steps. Example:
               // scroll 0, y 130 and header 20 give (130 - 25) / 57 = 1; x 110 gives column 1, so
               // with 2 columns the index is 3.
               int index = ((this.scrollTarget + GameCanvas.yTouch) - (headerHeight + 5)) / 57;
               index *= this.columns;
               index += (GameCanvas.pointerX - 10) / 90;
               boolean inGrid = (this.scrollTarget + GameCanvas.yTouch) - (headerHeight + 5) >= 0
                     && GameCanvas.pointerX >= 10 && (GameCanvas.pointerX - 10) / 90 < this.columns
                     && index >= 0 && index < this.itemTotal;
               // Tapping the cell that is already selected runs leftCommand, or backCommand when
               // there is none; any other cell inside the grid just becomes selected.
               if (inGrid && index == selectedIndex) {
                  if (leftCommand == null) {
                     if (backCommand != null) {
                        backCommand.action.run();
                     }
                  } else {
                     leftCommand.action.run();
                  }
               }

               if (inGrid) {
                  selectedIndex = index;
               }
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   @Override
   public final void paint(Graphics g) {
      Background.drawBackground(g);
      g.t(0, 20, GameCanvas.wdith, GameCanvas.hieght - 20);
      // Everything drawn below is shifted up by scrollPos, so the row y positions stay in
      // unscrolled grid terms.
      g.translate(0, -this.scrollPos);
      int offset = 0;
      if (this.paged) {
         offset = MapData.mapType - Images.stageData.length;
      }

      // Cell centres follow the same 90 by 57 grid as updateScroll and the tap mapping, starting
      // at gridStartX and y 60.
      for (int i = 0; i < this.itemTotal; ++i) {
         int col = i % this.columns;
         int row = i / this.columns;
         int x = this.gridStartX + col * 90;
         int y = 60 + row * 57;
         // selection highlight
         if (i == selectedIndex) {
            g.u(0x3838c2);
            g.l(x - (cellWidth >> 1) - 5, y - (cellHeight >> 1) - 5,
                  cellWidth + 10, cellHeight + 10);
         }

         // item background
         g.u(0xffffff);
         g.l(x - (cellWidth >> 1) + 1, y - (cellHeight >> 1) + 1,
               cellWidth - 2, cellHeight - 2);

         try {
            // offset turns a grid index into a portrait and name index, so in paged mode item 0
            // shows map mapType - stageData.length; the catch skips an index outside the array.
            Image portrait = Images.playerPortraits[i + offset];
            if (portrait != null) {
               g.drawImage(portrait, x, y, 3);
               g.drawImage(Images.frameImage, x, y, 3);
            }
         } catch (Exception e) {
            ;
         }

      }

      g.t(0, 0, 1000, 1000);
      g.translate(-g.r(), -g.s());
      g.u(0x114cbb);
      g.l(0, 0, GameCanvas.wdith, 20);
      // The title shows a number counted from one, so selection 0 reads as "1. " followed by the
      // map name.
      Fonts.normal.drawString(g, selectedIndex + 1 + ". " + MapData.names[selectedIndex + offset], GameCanvas.wdith >> 1, 2, 2);
      super.paint(g);
   }

   @Override
   public final void refreshState() {
      this.animateScroll();
   }

   /**
    * Shows a waiting dialog, then sends the selection plus the paged offset, which is the map's
    * index in the full list; the byte cast keeps only the low 8 bits.
    */
   protected final void confirmSelection() {
      GameCanvas.sendDialogWating(Strings.waitingText());
      int offset = 0;
      if (this.paged) {
         offset = MapData.mapType - Images.stageData.length;
      } else {
         offset = 0;
      }

      if (selectedIndex < this.itemTotal) {
         offset += selectedIndex;
         if (offset != -1) {
            GameController.getController().sendSelection((byte) offset);
            GameCanvas.showNotice(Strings.sentText());
         }
      }

   }
}
