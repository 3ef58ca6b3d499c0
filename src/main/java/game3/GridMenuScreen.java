/*
 * Map-selection screen that lays map images out in a scrolling grid of 90 px columns and 57 px
 * rows. onEnter sizes the grid from either the owned maps (RoomScreen.extraMaps) or the remaining
 * MenuScreen.mapType entries, handleInput moves the shared selection by key or tap and sets a
 * scroll target, update eases scrollPos toward it, and paint draws the grid shifted by scrollPos.
 * confirmSelection turns the selection into a global map index and passes it to
 * GameClient.selectMap.
 */
package game3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GridMenuScreen extends BaseScreen {

   public static GridMenuScreen instance;
   /**
    * Static, so the selection outlives an instance; it indexes the shown subset, and paint and
    * confirmSelection add the owned-maps offset to reach the global map list.
    */
   private static int selectedIndex;
   private static int centerX;
   private static int cellSpacing = 100;
   private static int highlightWidth = 80;
   private static int highlightHeight = 50;
   private static int[] scrollOffsets;
   private static int count;
   private static int[] itemOffsets = new int[count = MenuScreen.mapType];
   private int scrollTarget;
   private int scrollPos;
   private int scrollFraction;
   private int scrollSpeed;
   private int maxScroll;
   private int columns;
   private int originX;
   private int rows;
   private int originY;
   private int itemTotal;
   public boolean showOwned;
   private int touchStartScroll = 0;
   private boolean touching = false;


   /**
    * Aims the scroll so the selected row sits mid-screen: row top (row × 57 + 60) minus the space
    * from mid-screen to the command bar, clamped to 0..maxScroll. Example: 2 columns and index 5
    * give row 2 and 174; with height 320 and a 20 px command bar that is 174 − 140 = 34.
    */
   private void clampScroll() {
      this.scrollTarget = selectedIndex / this.columns * 57 + 60 - (GameCanvas.hieght / 2 - commandBarHeight);
      if(this.scrollTarget > this.maxScroll) {
         this.scrollTarget = this.maxScroll;
      }

      if(this.scrollTarget < 0) {
         this.scrollTarget = 0;
      }

      // The first and last items are where wrapping lands, so scrollPos jumps there instead of
      // easing across the whole list.
      if(selectedIndex == this.itemTotal - 1 || selectedIndex == 0) {
         this.scrollPos = this.scrollTarget;
      }

   }

   @Override
   public final void onEnter() {
      if(this.showOwned) {
         this.itemTotal = RoomScreen.extraMaps.length;
      } else {
         this.itemTotal = MenuScreen.mapType - RoomScreen.extraMaps.length;
      }

      count = this.itemTotal;
      // Columns are 90 px wide and centered: width 240 gives 2 columns and originX = (60 >> 1) +
      // 40 = 70, the first cell's center.
      this.columns = GameCanvas.wdith / 90;
      this.originX = (GameCanvas.wdith - this.columns * 90 >> 1) + 40;
      GameplayScreen.world = new GameWorld();

      int n;
      for(n = 0; n < count; ++n) {
         itemOffsets[n] = cellSpacing * n;
      }

      centerX = GameCanvas.wdith >> 1;
      selectedIndex = count / 2;
      this.originY = (centerX - itemOffsets[selectedIndex]) / 2;
      if(scrollOffsets == null) {
         int[] offsets = new int[]{-50, 100, 190};
         scrollOffsets = offsets;
      }

      this.leftItem = new MenuItem(Strings.selectLabel(), new ItemMenuAction(this));
      this.rightItem = new MenuItem(Strings.backLabel(), new GridMenuBackAction());
      this.originY = GameCanvas.hieght - (commandBarHeight + 5);
      n = this.itemTotal / this.columns;
      this.rows = n;
      if(this.itemTotal % this.columns != 0) {
         this.rows = n + 1;
      }

      // List height is rows × 57 plus 40; e.g. 4 rows with originY 295 give 268 − 295 below zero,
      // so a grid that fits never scrolls.
      this.maxScroll = this.rows * 57 + 40 - this.originY;
      if(this.maxScroll < 0) {
         this.maxScroll = 0;
      }

      this.clampScroll();
      super.onEnter();
   }

   /**
    * Fixed-point easing in sixteenths of a pixel: each call adds 4 × the remaining gap to the
    * fraction and moves by fraction >> 4, about a quarter of the gap. A gap of 40 moves 10 at
    * once; a gap of 1 builds 4, 8, 12, 16 and moves one pixel on the fourth call.
    */
   @Override
   public final void animateScroll() {
      if(this.scrollPos != this.scrollTarget) {
         this.scrollSpeed = this.scrollTarget - this.scrollPos << 2;
         int fraction = this.scrollFraction += this.scrollSpeed;
         this.scrollPos += fraction >> 4;
         this.scrollFraction = fraction & 15;
      }

   }

   @Override
   public final void handleInput() {
      try {
         super.handleInput();
         int clickedIndex;
         // Key 2 moves up one row; going above the top wraps to the last item, not to the same
         // column.
         if(GameCanvas.inputKey[2]) {
            selectedIndex -= this.columns;
            if(selectedIndex < 0) {
               selectedIndex = this.itemTotal - 1;
            }

            this.clampScroll();
         }

         if(GameCanvas.inputKey[8]) {
            selectedIndex += this.columns;
            if(selectedIndex > this.itemTotal - 1) {
               selectedIndex = 0;
            }

            this.clampScroll();
         }

         if(GameCanvas.inputKey[4]) {
            --selectedIndex;
            if(selectedIndex < 0) {
               selectedIndex = count - 1;
            }

            this.originY = (centerX - itemOffsets[selectedIndex]) / 2;
            this.clampScroll();
         }

         if(GameCanvas.inputKey[6]) {
            ++selectedIndex;
            if(selectedIndex >= count) {
               selectedIndex = 0;
            }

            this.originY = (centerX - itemOffsets[selectedIndex]) / 2;
            this.clampScroll();
         }

         updateCommands();
         if(GameCanvas.onTouch) {
            if(!this.touching) {
               this.touchStartScroll = this.scrollPos;
               this.touching = true;
            }

            this.scrollTarget = this.touchStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            if(this.scrollTarget < 0) {
               this.scrollTarget = 0;
            }

            if(this.scrollTarget > this.maxScroll) {
               this.scrollTarget = this.maxScroll;
            }
         }

         if(GameCanvas.onClick) {
            this.touching = false;
            if(Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10) {
               // Column comes from pointerX past a 10 px margin in 90 px steps, row from yTouch
               // plus scroll below the title bar in 57 px steps. E.g. pointerX 100 is column 1;
               // with scroll 0, titleBarHeight 20 and yTouch 139 the row is 2, so 2 columns give
               // index 5.
               clickedIndex = (GameCanvas.pointerX - 10) / 90;
               int row = (this.scrollTarget + GameCanvas.yTouch - (titleBarHeight + 5)) / 57;
               clickedIndex += this.columns * row;
               // Tapping the already-selected item activates it through leftItem, or centerItem
               // when leftItem is null; the selection update follows, so a first tap on another
               // cell only selects it.
               if(clickedIndex == selectedIndex) {
                  MenuItem item;
                  if((item = this.leftItem) == null) {
                     item = this.centerItem;
                     if(this.centerItem != null) {
                        item.action.run();
                     }
                  } else {
                     this.leftItem.action.run();
                  }
               }

               if(clickedIndex >= 0 && clickedIndex < this.itemTotal) {
                  selectedIndex = clickedIndex;
               }
            }
         }
      } catch (Exception e) {
         ;
      }
   }

   @Override
   public final void paint(Graphics g) {
      Background.draw(g);
      g.t(0, 20, GameCanvas.wdith, GameCanvas.hieght - 20);
      g.translate(0, -this.scrollPos);
      int offset = 0;
      if(this.showOwned) {
         offset = MenuScreen.mapType - RoomScreen.extraMaps.length;
      }

      for(int index = 0; index < this.itemTotal; ++index) {
         int x = index % this.columns;
         int y = index / this.columns;
         x = this.originX + x * 90;
         y = 60 + y * 57;
         if(index == selectedIndex) {
            g.u(3684546);
            g.l(x - (highlightWidth >> 1) - 5, y - (highlightHeight >> 1) - 5, highlightWidth + 10, highlightHeight + 10);
         }

         g.u(16777215);
         g.l(x - (highlightWidth >> 1) + 1, y - (highlightHeight >> 1) + 1, highlightWidth - 2, highlightHeight - 2);

         try {
            Image image;
            if((image = RoomScreen.mapImages[index + offset]) != null) {
               g.drawImage(image, x, y, 3);
               g.drawImage(RoomScreen.mapFrame, x, y, 3);
            }
         } catch (Exception e) {
            ;
         }
      }

      g.t(0, 0, 1000, 1000);
      g.translate(-g.r(), -g.s());
      g.u(1133755);
      g.l(0, 0, GameCanvas.wdith, 20);
      Fonts.defaultFont.drawString(g, selectedIndex + 1 + ". " + MenuScreen.names[selectedIndex + offset], GameCanvas.wdith >> 1, 2, 2);
      super.paint(g);
   }

   @Override
   public final void update() {
      this.animateScroll();
   }

   /**
    * Adds the owned offset used by paint to get the global map index, then sends it as a byte;
    * e.g. 12 maps with 3 owned, owned view, index 1 sends 10. Indexes above 127 turn negative in
    * the cast.
    */
   protected final void confirmSelection() {
      GameCanvas.sendDialogWating(Strings.waitingText());
      int mapIndex;
      if(this.showOwned) {
         mapIndex = MenuScreen.mapType - RoomScreen.extraMaps.length;
      } else {
         mapIndex = 0;
      }

      mapIndex += selectedIndex;
      if(selectedIndex < this.itemTotal && mapIndex != -1) {
         GameClient.getInstance().selectMap((byte)mapIndex);
         GameCanvas.showStatus(Strings.requestSentText());
      }

   }

}
