/*
 * Runs a pop-up list of MenuItem actions. setup sizes and places the box from the labels and
 * screen size, then resets the selection and scroll. update moves the selection with keys 2 and 8,
 * runs the selected action on a confirm key or a second tap, closes on back keys, and clamps the
 * scroll. scrollOffset, savedScroll, maxScroll, menuLeft and menuTop are static, so all instances
 * share them.
 */
package game2;

import java.util.Vector;

public final class ScrollMenu {
   /**
    * Set by setup; cleared when an action runs or the menu is dismissed.
    */
   public boolean active;
   public Vector items;
   public int selectedIndex;
   public int boxLeft;
   /**
    * y where the box's rows start; tap mapping subtracts it from yTouch.
    */
   public int boxBottom;
   public static int scrollOffset;
   /**
    * Scroll value used as the drag start and for mapping taps. It follows scrollOffset only while
    * the first or last row is selected.
    */
   public static int savedScroll;
   public static int menuLeft;
   public static int menuTop;
   public int boxWidth;
   public int boxHeight;
   public int boxTop;
   public static int maxScroll;
   /**
    * 10 on touch screens and 0 otherwise; it is added to itemHeight for each row's pitch.
    */
   public int rowSpacing;

   private int touchStart = 0;
   private boolean touchDragging = false;

   public final void update() {
      int rowHeight;
      if(GameCanvas.inputKey[2]) {
         --this.selectedIndex;
         if(this.selectedIndex < 0) {
            this.selectedIndex = this.items.size() - 1;
         }

         rowHeight = BaseScreen3.itemHeight + this.rowSpacing;
         // Keeps the selection two rows below the top. Example: index 5 with pitch 20 gives 60,
         // and indexes 0 and 1 give negatives that are later clamped to 0.
         scrollOffset = this.selectedIndex * rowHeight - rowHeight * 2;
      } else if(GameCanvas.inputKey[8]) {
         ++this.selectedIndex;
         if(this.selectedIndex > this.items.size() - 1) {
            this.selectedIndex = 0;
         }

         rowHeight = BaseScreen3.itemHeight + this.rowSpacing;
         scrollOffset = this.selectedIndex * rowHeight - rowHeight * 2;
      } else if(GameCanvas.inputKey[5] || GameCanvas.inputKey[12] || BaseScreen3.keyPressed((byte)2) || BaseScreen3.keyPressed((byte)0)) {
         // active is cleared before the action runs, so an action that calls setup leaves the menu
         // active again.
         this.active = false;
         if(this.items.size() > 0) {
            ((MenuItem)this.items.elementAt(this.selectedIndex)).action.run();
         }
      } else if(GameCanvas.inputKey[13] || BaseScreen3.keyPressed((byte)1)) {
         // Keys 13 or keyPressed(1) close the menu without running anything.
         this.active = false;
      }


      if(GameCanvas.onTouch){
        if(this.touchDragging == false){
            this.touchStart = savedScroll;
            this.touchDragging = true;
        }

        // A drag sets the offset from the value saved when it started plus the difference xTouch -
        // yTouch.
        scrollOffset = this.touchStart + (GameCanvas.xTouch - GameCanvas.yTouch);
    }

    if(GameCanvas.onClick){
         this.touchDragging = false;
         if((Math.abs(GameCanvas.xTouch - GameCanvas.yTouch)) < 10){
            // Example: yTouch 150, boxBottom 100, savedScroll 20 and a pitch of 30 give row 70 /
            // 30 = 2.
            if(GameCanvas.checkClick(this.boxLeft, this.boxBottom, this.boxWidth,this.boxHeight)){
                    this.touchDragging = false ;
                    // Converts the tap to a list position: offset from the box's upper edge plus
                    // savedScroll, divided by the row height.
                    int touchY = GameCanvas.yTouch - this.boxBottom + savedScroll;
                    int select = touchY / (this.rowSpacing + BaseScreen3.itemHeight);

                    // tapping the selected row again runs its action
                    if(touchY < 0 || select >= this.items.size()){
                        // below or above the rows: nothing to select
                    }else if(this.selectedIndex != select){
                        this.selectedIndex = select;
                    }else{

                          active = false;
                          if(items.size() > 0) {
                             ((MenuItem)items.elementAt(this.selectedIndex)).action.run();
                          }
                    }
            }
         }
    }

      // Key moves and drags are both clamped to 0..maxScroll here.
      if(scrollOffset > maxScroll) {
         scrollOffset = maxScroll;
      }

      if(scrollOffset < 0) {
         scrollOffset = 0;
      }

      if(this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0) {
         savedScroll = scrollOffset;
      }

      // Refresh is requested on every update, whether or not anything changed.
      BaseScreen3.refresh();
   }

   public final void setup(Vector entries, int align) {
      this.items = entries;
    if(GameCanvas.isTouch){
      this.rowSpacing = 10;
    }else{
      this.rowSpacing = 0;
    }

   int maxWidth = 0;
      int totalHeight = 0;

      // Finds the widest label and adds one row pitch per entry.
      for(int i = 0; i < entries.size(); ++i) {
         int width = Fonts.measure.stringWidth(((MenuItem)entries.elementAt(i)).label);
         if(width > maxWidth) {
            maxWidth = width;
         }

         totalHeight += this.rowSpacing + BaseScreen3.itemHeight;
      }

      // The box is the widest label plus 10, but at least 115 wide.
      this.boxWidth = maxWidth + 10;
      if(this.boxWidth < 115) {
         this.boxWidth = 115;
      }

      this.boxHeight = totalHeight + 4;
      // align 0 places the box at the left, 1 at the right and any other value centres it, with a
      // 2-pixel margin.
      if(align == 0) {
         this.boxLeft = 2;
      } else if(align == 1) {
         this.boxLeft = GameCanvas.wdith - this.boxWidth - 2;
      } else {
         this.boxLeft = (GameCanvas.wdith >> 1) - (this.boxWidth >> 1);
      }

      this.boxBottom = GameCanvas.hieght - 21 - this.boxHeight - 6  - this.rowSpacing;
      this.boxTop = GameCanvas.hieght - BaseScreen3.itemHeight - this.rowSpacing;
      // On touch screens, the rows that fit above the bottom bar; without touch, a fixed 7.
      int visibleRows = (GameCanvas.hieght - BaseScreen3.bottomBarHeight - 10) / (BaseScreen3.itemHeight + this.rowSpacing);
      if(!GameCanvas.isTouch){
       visibleRows = 7;
      }

      if(entries.size() > visibleRows) {
        // Longer lists shrink the box to visibleRows rows and move its start up to match.
        this.boxBottom = GameCanvas.hieght - visibleRows * (BaseScreen3.itemHeight + this.rowSpacing) - 31 - this.rowSpacing;
         this.boxHeight = visibleRows * (BaseScreen3.itemHeight + this.rowSpacing) + 4;
      }

      if(GameCanvas.hieght < 200 && !GameCanvas.isTouch) {
         this.boxBottom += 10;
      }

      this.active = true;
      this.selectedIndex = 0;

      // Example: 12 items, 7 visible and a pitch of 20 give maxScroll 100; lists that fit give 0.
      maxScroll = this.items.size() * (BaseScreen3.itemHeight + this.rowSpacing)
              - (BaseScreen3.itemHeight + this.rowSpacing) * visibleRows;
      if(maxScroll < 0) {
         maxScroll = 0;
         }

      scrollOffset = 0;
      savedScroll = 0;
   }
}
