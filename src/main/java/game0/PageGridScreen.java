/*
 * A scrollable grid of map thumbnails from which one map is chosen and sent to the server. show
 * sizes the grid at one column per 90 pixels of width, starts on the middle entry and computes the
 * scroll limit. update moves the selection by keys or taps and keeps targetScroll in range. tick
 * eases scrollY towards targetScroll, and paint draws the rows shifted by scrollY with the
 * selected map's name in a top bar. useSecondSet shows the last mapSlots.length maps of the full
 * list; otherwise the grid shows the maps before them.
 */
package game0;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageGridScreen extends BaseScreen {
   public static PageGridScreen instance;
   /**
    * Index within the shown set, not the full map list. The set's offset is added when a name is
    * drawn or a map is sent.
    */
   private static int selectedIndex;
   private static int centerX;
   private static int itemSpacingX;
   private static int highlightWidth;
   private static int highlightHeight;
   private static int[] rowOffsets;
   /**
    * Equals visibleCount once show has run. Before that it is the full map count, which sizes
    * itemX.
    */
   private static int totalCount;
   private static int[] itemX;
   /**
    * Scroll position the view eases towards, always kept within 0..maxScroll.
    */
   private int targetScroll;
   private int scrollY;
   private int scrollFraction;
   private int scrollVelocity;
   private int maxScroll;
   private int columns;
   private int originX;
   private int rows;
   private int offsetX;
   private int visibleCount;
   public boolean useSecondSet;
   /**
    * Holds scrollY from the moment a drag starts, so the drag moves relative to that position.
    */
   private int touchStartScroll;
   private boolean touchActive;

   public PageGridScreen() {
      this.touchStartScroll = 0;
      this.touchActive = false;
   }

   /**
    * Aims targetScroll at the selected row, clamps it to 0..maxScroll, and jumps scrollY there at
    * once when the selection is on the first or last entry, where wrapping lands.
    */
   private void clampScroll() {
      // Example: selectedIndex 5 with 2 columns is row 2, at 2*57+60 = 174. With screen height 320
      // and bar height 20 that gives 174 - (160 - 20) = 34.
      this.targetScroll = selectedIndex / this.columns * (highlightHeight + 7) + 60 - (GameCanvas.screenHeight / 2 - BaseScreen.barHeight);
      if (this.targetScroll > this.maxScroll) {
         this.targetScroll = this.maxScroll;
      }

      if (this.targetScroll < 0) {
         this.targetScroll = 0;
      }

      if (selectedIndex == this.visibleCount - 1 || selectedIndex == 0) {
         this.scrollY = this.targetScroll;
      }

   }

   /**
    * Must run before update or paint, since columns, rows, visibleCount and maxScroll are only set
    * here.
    */
   public final void show() {
      this.visibleCount = this.useSecondSet ? BattleLobby.mapSlots.length : MapObjectManager.mode - BattleLobby.mapSlots.length;
      totalCount = this.visibleCount;
      // Centres the block of columns. A width of 240 gives 2 columns and (240 - 180 >> 1) + 40 =
      // 70, so the columns sit at x 70 and 160.
      this.originX = (GameCanvas.screenWidth - (this.columns = GameCanvas.screenWidth / 90) * 90 >> 1) + 40;
      GameScreen.unitActions = new GameState();

      // Horizontal positions 100 pixels apart. This fits only while the shown set is no larger
      // than the map count itemX was sized with.
      for(int i = 0; i < totalCount; ++i) {
         itemX[i] = itemSpacingX * i;
      }

      centerX = GameCanvas.screenWidth / 2;
      // Starts on the middle entry, for example index 3 of 7.
      selectedIndex = totalCount / 2;
      this.offsetX = (centerX - itemX[selectedIndex]) / 2;
      if (rowOffsets == null) {
         rowOffsets = new int[]{-50, 100, 190};
      }

      this.leftCommand = new MenuItem2(Strings.selectLabel(), new ActionFactory(this));
      this.rightCommand = new MenuItem2(Strings.shopLabel(), new ShopAction());
      // From here on offsetX holds the visible height below the bar, which maxScroll subtracts.
      this.offsetX = GameCanvas.screenHeight - (BaseScreen.barHeight + 5);
      // Rows round up: 7 entries in 2 columns give 3 rows, plus 1 for the remainder, so 4.
      this.rows = this.visibleCount / this.columns;
      if (this.visibleCount % this.columns != 0) {
         ++this.rows;
      }

      // Example: 4 rows * 57 + 40 = 268. With a visible height of 295 this gives -27, clamped to
      // 0, meaning everything fits without scrolling.
      this.maxScroll = this.rows * (highlightHeight + 7) + 40 - this.offsetX;
      if (this.maxScroll < 0) {
         this.maxScroll = 0;
      }

      this.clampScroll();
      super.show();
   }

   // Eases scrollY towards targetScroll, keeping the sub-step remainder in scrollFraction
   public final void animateScroll() {
      if (this.scrollY != this.targetScroll) {
         // Velocity is four times the gap, and the position moves by a sixteenth of velocity plus
         // the carried remainder, so each tick covers about a quarter of the gap. A gap of 40
         // gives velocity 160 and a step of 10.
         this.scrollVelocity = this.targetScroll - this.scrollY << 2;
         int step;
         this.scrollY += (step = this.scrollFraction + this.scrollVelocity) >> 4;
         this.scrollFraction = step & 15;
      }

   }

   /**
    * Keys 2 and 8 move a whole row up or down, and keys 4 and 6 move one entry. Each wraps at the
    * ends and re-aims the scroll. A touch drag scrolls directly, and a short tap selects an entry,
    * or confirms it if it was already selected.
    */
   public final void update() {
      try {
         super.update();
         if (GameCanvas.inputKey[2]) {
            selectedIndex -= this.columns;
            if (selectedIndex < 0) {
               // Going up from the top row wraps to the last entry, not to the same column.
               selectedIndex = this.visibleCount - 1;
            }

            this.clampScroll();
         }

         if (GameCanvas.inputKey[8]) {
            selectedIndex += this.columns;
            if (selectedIndex > this.visibleCount - 1) {
               selectedIndex = 0;
            }

            this.clampScroll();
         }

         if (GameCanvas.inputKey[4]) {
            --selectedIndex;
            if (selectedIndex < 0) {
               selectedIndex = totalCount - 1;
            }

            this.offsetX = (centerX - itemX[selectedIndex]) / 2;
            this.clampScroll();
         }

         if (GameCanvas.inputKey[6]) {
            ++selectedIndex;
            if (selectedIndex >= totalCount) {
               selectedIndex = 0;
            }

            this.offsetX = (centerX - itemX[selectedIndex]) / 2;
            this.clampScroll();
         }

         BaseScreen.clearInput();
         if (GameCanvas.onTouch) {
            if (!this.touchActive) {
               this.touchStartScroll = this.scrollY;
               this.touchActive = true;
            }

            // Moving the finger up adds to the scroll: pressed at 200 and now at 150 scrolls 50
            // further down.
            this.targetScroll = this.touchStartScroll + (GameCanvas.pressY - GameCanvas.yTouch);
            if (this.targetScroll < 0) {
               this.targetScroll = 0;
            }

            if (this.targetScroll > this.maxScroll) {
               this.targetScroll = this.maxScroll;
            }
         }

         if (GameCanvas.onClick) {
            this.touchActive = false;
            // Less than 10 pixels between press and release counts as a tap rather than a drag.
            if (Math.abs(GameCanvas.pressY - GameCanvas.yTouch) < 10) {
               // Maps the tap to a cell in content coordinates, with rows 57 apart and columns 90
               // apart from x 10. With scroll 0 and lineHeight 15, a tap at y 100 gives offset 80,
               // which is row 1. At x 110 that is column 1, so with 2 columns the index is 3.
               int offset = this.targetScroll + GameCanvas.yTouch - (BaseScreen.lineHeight + 5);
               int index = offset < 0 ? -1 : offset / (highlightHeight + 7);
               index *= this.columns;
               int column = (GameCanvas.pointerX - 10) / 90;
               index += column;
               if (column >= 0 && column < this.columns && index >= 0 && index < this.visibleCount) {
                  // Tapping the entry that is already selected runs the left command, or the
                  // centre command if there is no left command. A tap elsewhere only moves the
                  // selection.
                  if (index == selectedIndex) {
                     if (this.leftCommand == null) {
                        if (centerCommand != null) {
                           centerCommand.action.run();
                        }
                     } else {
                        this.leftCommand.action.run();
                     }
                  }

                  selectedIndex = index;
               }
            }
         }
      } catch (Exception e) {
      }

   }

   /**
    * Draws thumbnails in the scrolled, clipped area below a 20-pixel title bar. It then restores
    * screen coordinates and draws the bar with the 1-based number and name of the selected map.
    */
   public final void paint(Graphics g) {
      Background.draw(g);
      g.setClip(0, 20, GameCanvas.screenWidth, GameCanvas.screenHeight - 20);
      g.translate(0, -this.scrollY);
      // Offset of the shown set in the full map list, so grid entry i is map i + offset.
      int offset = this.useSecondSet ? MapObjectManager.mode - BattleLobby.mapSlots.length : 0;
      int x = 0;

      int y;
      for(int i = 0; i < this.visibleCount; ++i) {
         // Cell centres: x steps 90 per column from originX and y steps 57 per row from 60. With 2
         // columns, entry 3 sits at originX + 90, y 117.
         x = i % this.columns * 90 + this.originX;
         y = i / this.columns * (highlightHeight + 7) + 60;
         if (i == selectedIndex) {
            g.setColor(3684546);
            // A frame 5 pixels larger on each side marks the selected cell.
            g.fillRect(x - (highlightWidth >> 1) - 5, y - (highlightHeight >> 1) - 5, highlightWidth + 10, highlightHeight + 10);
         }

         g.setColor(16777215);
         g.fillRect(x - (highlightWidth >> 1) + 1, y - (highlightHeight >> 1) + 1, highlightWidth - 2, highlightHeight - 2);

         try {
            Image image;
            // An entry without an image keeps only its white cell. An exception for one entry is
            // ignored, so the rest still draw.
            if ((image = BattleLobby.mapImages[i + offset]) != null) {
               g.drawImage(image, x, y, 3);
               g.drawImage(BattleLobby.mapFrameImage, x, y, 3);
            }
         } catch (Exception e) {
         }
      }

      // Widening the clip and undoing the translation gives screen coordinates back for the bar
      // and the base class paint.
      g.setClip(0, 0, 1000, 1000);
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setColor(1133755);
      g.fillRect(0, 0, GameCanvas.screenWidth, 20);
      Fonts.main.drawString(g, selectedIndex + 1 + ". " + MapObjectManager.names[selectedIndex + offset], GameCanvas.screenWidth >> 1, 2, Fonts.CENTER);
      super.paint(g);
   }

   public final void tick() {
      this.animateScroll();
   }

   /**
    * Always shows the waiting text. Then, if the selection lies inside the shown set, it adds the
    * set offset, sends the full-list index as a byte, and shows the request-sent text.
    */
   protected final void confirmSelection() {
      GameCanvas.sendDialogWaiting(Strings.waitingText());
      int index = -1;
      int offset = this.useSecondSet ? MapObjectManager.mode - BattleLobby.mapSlots.length : 0;
      if (selectedIndex < this.visibleCount && (index = offset + selectedIndex) != -1) {
         ChatManager.getInstance().selectMap((byte)index);
         GameCanvas.sendDialog(Strings.requestSentText());
      }

   }

   static {
      // highlightHeight + 7 is the row pitch shared by scrolling, painting and the tap hit test.
      itemSpacingX = 100;
      highlightWidth = 80;
      highlightHeight = 50;
      // itemX is sized once, from the full map count, when the class loads.
      totalCount = MapObjectManager.mode;

      itemX = new int[totalCount];
   }
}
