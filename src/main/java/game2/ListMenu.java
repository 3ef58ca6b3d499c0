/*
 * Shows a scrollable list of MenuEntry rows grouped under header rows. setItems sorts the given
 * entries by index, puts a header entry (type -1) before each index group, orders each group by
 * type, and computes the scroll limit. update moves selectedIndex with keys 8 and 2 or with touch
 * taps and sets targetScroll; stepScroll and updateScroll ease scrollOffset toward that target.
 * render draws the rows shifted up by scrollOffset. The use, equip and drop MenuItems built in the
 * constructor act on this list, and a tap on the row already selected runs firstItem's action, or
 * secondItem's when firstItem is null.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListMenu extends BaseScreen3 {
   public static ListMenu instance;
   private static Image selectIcon;
   private static Image separatorImage;
   private static Image itemIcons;
   public static String[] itemNames;
   /**
    * Pixel amount the rows are drawn shifted up by; it moves a quarter of the way toward
    * targetScroll on each stepScroll.
    */
   private int scrollOffset;
   /**
    * Offset the list eases toward; update keeps it within 0..maxScroll.
    */
   private int targetScroll;
   private int scrollDelta;
   /**
    * Low 4 bits of the last easing sum, carried into the next step so sub-pixel progress adds up.
    */
   private int scrollFraction;
   /**
    * Height of all rows minus the visible area (screen height minus 70), floored at 0.
    */
   private int maxScroll;
   /**
    * Position in the built items list, headers included; setItems starts it at 1, the first row
    * after the first header.
    */
   public int selectedIndex;
   /**
    * Rebuilt by setItems: the caller's entry objects with header entries placed between them.
    */
   public Vector items;

   /**
    * scrollOffset captured on the first frame of a touch drag; the drag target is measured from
    * it.
    */
   private int touchStartScroll = 0;
   /**
    * Set on the first onTouch frame and cleared on onClick, so each drag captures its start only
    * once.
    */
   private boolean touchActive = false;

   /**
    * The use and equip actions receive this list; the drop action takes no argument.
    */
   public ListMenu() {
      this.firstItem = new MenuItem(Strings.useLabel(), new ItemUseAction(this));
      this.secondItem = new MenuItem(Strings.equipLabel(), new ItemEquipAction(this));
      this.thirdItem = new MenuItem(Strings.dropLabel(), new ItemDropAction());
   }

   // sorts the entries by index
   private static void quickSort(Vector entries, int low, int high) {
      // The pivot is the last element's index. After partitioning, the pivot is swapped to
      // position next, the lower part is sorted by recursion, and the loop carries on with the
      // upper part (low = next + 1), so only one side recurses.
      while(high - low > 0) {
         byte pivot = ((MenuEntry)entries.elementAt(high)).index;
         int left = low - 1;
         int right = high;

         while(true) {
            int next = left + 1;
            if(((MenuEntry)entries.elementAt(next)).index >= pivot) {
               while(right > 0) {
                  --right;
                  if(((MenuEntry)entries.elementAt(right)).index <= pivot) {
                     break;
                  }
               }

               if(next >= right) {
                  swap(entries, next, high);
                  quickSort(entries, low, left);
                  low = left + 2;
                  break;
               }

               swap(entries, next, right);
            }

            left = next;
         }
      }

   }

   /**
    * index counts header rows too, because it addresses the built items list. An empty name makes
    * render show the level text instead.
    */
   public final void setItemName(int index, String name) {
      MenuEntry entry = (MenuEntry) items.elementAt(index);
      entry.label = name;
   }

   /**
    * The argument vector is reordered in place by the sort. Its entry objects go into a new vector
    * without copying. An empty vector gives an empty list with maxScroll 0.
    */
   public final void setItems(Vector items) {
      this.items = new Vector();
      quickSort(items, 0, items.size() - 1);

      byte lastIndex = -1;
      for(int i = 0; i < items.size(); i++) {
         MenuEntry entry = (MenuEntry)items.elementAt(i);
         byte index = entry.index;
         int type = entry.type;

         // a header entry starts each new index group
         if(lastIndex < index) {
            this.items.addElement(new MenuEntry(index));
            lastIndex = index;
         }

         // Walks back from the end until it reaches a header or an entry whose type is not
         // greater, then inserts after it, so each group stays ordered by type and equal types
         // keep input order. Example: for [H, t1, t3], inserting t2 stops at t1 and gives [H, t1,
         // t2, t3].
         int pos;
         for(pos = this.items.size() - 1; pos > 0; --pos) {
            byte otherType = ((MenuEntry)this.items.elementAt(pos)).type;
            if(otherType == -1 || otherType <= type) {
               break;
            }
         }

         this.items.insertElementAt(entry, pos + 1);
      }

      this.targetScroll = 0;
      this.scrollOffset = 0;
      this.selectedIndex = 1;
      // Example: 12 rows of 20 on a 200-pixel screen give maxScroll 240 - 130 = 110.
      int rowHeight = GameCanvas.isTouch?40:BaseScreen3.itemHeight;
      this.maxScroll = this.items.size() * rowHeight - (GameCanvas.hieght - 70);
      if(this.maxScroll < 0) {
         this.maxScroll = 0;
      }

   }

   @Override
   public final void stepScroll() {
      // Shift binds looser than minus, so delta is the gap times 4, and adding sum >> 4 moves a
      // quarter of the gap. Example: from 0 toward 100, the first step adds 400 >> 4 = 25. The
      // next gap of 75 gives 300, adds 18 and keeps 12 in scrollFraction.
      if(this.scrollOffset != this.targetScroll) {
         this.scrollDelta = this.targetScroll - this.scrollOffset << 2;
         int sum = this.scrollFraction + this.scrollDelta;
         this.scrollOffset += sum >> 4;
         this.scrollFraction = sum & 15;
      }
   }

    @Override
    public final void update() {
        super.update();
        boolean useChanged = false;
        // Key 8 moves down, wrapping to 1 rather than 0 so that the first header is skipped. A
        // header reached by the step is passed with one more step. Example: in [H, a, b, H, c],
        // moving down from b lands on c.
        if(GameCanvas.inputKey[8]) {
           GameCanvas.inputKey[8] = false;
           ++this.selectedIndex;
           if(this.selectedIndex >= this.items.size()) {
              this.selectedIndex = 1;
           }

           if(((MenuEntry)this.items.elementAt(this.selectedIndex)).type == -1) {
              ++this.selectedIndex;
           }

           if(this.selectedIndex >= this.items.size()) {
              this.selectedIndex = 1;
           }

           useChanged = true;
        } else if(GameCanvas.inputKey[2]) {
           GameCanvas.inputKey[2] = false;
           --this.selectedIndex;
           if(this.selectedIndex < 0) {
              this.selectedIndex = this.items.size() - 1;
           }

           if(((MenuEntry)this.items.elementAt(this.selectedIndex)).type == -1) {
              --this.selectedIndex;
           }

           if(this.selectedIndex < 0) {
              this.selectedIndex = this.items.size() - 1;
           }

           useChanged = true;
        }

        // Row pitch used to map taps and to centre the selection: 40 on touch screens, itemHeight
        // otherwise.
        int i = BaseScreen3.itemHeight;

        if(GameCanvas.isTouch){
            i = 40;
        }

        // While held, the target is the drag start plus the difference xTouch - yTouch, clamped to
        // 0..maxScroll.
        if(GameCanvas.onTouch){
            if(this.touchActive == false){
                this.touchStartScroll = this.scrollOffset;
                this.touchActive = true;
            }

            this.targetScroll = this.touchStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);

            if(this.targetScroll > this.maxScroll)
                this.targetScroll = this.maxScroll;
            if(this.targetScroll < 0)
                this.targetScroll = 0;
        }

        // When the touch is released, a difference under 10 counts as a tap. The row is
        // (targetScroll + yTouch - 5) / i; for example, (80 + 65 - 5) / 40 gives row 3.
        if(GameCanvas.onClick){
            this.touchActive = false;
            if((Math.abs(GameCanvas.xTouch - GameCanvas.yTouch)) < 10){
                int select = (this.targetScroll + GameCanvas.yTouch - 5)/ i;

         // tapping the selected row again runs its action
         if(select == this.selectedIndex) {
            // This compares against the selection made before this tap, so the first tap only
            // selects and a second tap on the same row runs the action.
            MenuItem item = this.firstItem;
              if(item != null) {
                 item.action.run();
              } else {
                 item = this.secondItem;
                 if(item != null) {
                    item.action.run();
                 }
              }
         }

         // Taps are only clamped to 0..size-1, so a header row can be selected; render draws no
         // highlight for it.
         this.selectedIndex = select;
         if(select < 0) {
          this.selectedIndex = 0;
         }

            if(this.selectedIndex >= this.items.size()) {
               this.selectedIndex = this.items.size() - 1;
            }
            }
        }

        if(useChanged) {
           // Puts the selection near the middle of the view. Example: selection 6, pitch 20,
           // height 200, itemHeight 20 gives 120 - 145 / 2 = 48, which is then clamped.
           this.targetScroll = this.selectedIndex * i - (GameCanvas.hieght - 35 - BaseScreen3.itemHeight) / 2;
           if(this.targetScroll > this.maxScroll) {
              this.targetScroll = this.maxScroll;
           }

           if(this.targetScroll < 0) {
              this.targetScroll = 0;
           }

           // On the first or last row, reached by wrapping, the offset jumps straight to the
           // target instead of easing across the whole list.
           if(this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0) {
              this.scrollOffset = this.targetScroll;
           }
        }

    }

    /**
     * Calls cancel on the session before showing the waiting dialog with Strings.waitingMessage().
     */
    static void showWaiting() {
        ClientSession.getInstance().cancel();
        GameCanvas.sendDialogWating(Strings.waitingMessage());
    }

    @Override
    public final void render(Graphics g) {
        Background.draw(g);
        EffectManager.draw(g);

        // Tiles the strip every 32 pixels across the full width, 62 pixels above the bottom.
        for(int x = 0; x <= GameCanvas.wdith; x += 32) {
        g.drawImage(CharacterSelectScreen.backgroundStrip, x, GameCanvas.hieght - 62, 0);
        }

        // Height of the list area: screen height minus 15 and one row. Screens narrower than 150
        // add 10.
        int clipHeight = GameCanvas.hieght - 15 - BaseScreen3.itemHeight;
        int width = GameCanvas.wdith;
        byte extraHeight = 10;
        if(width >= 150) {
        extraHeight = 0;
        }

        g.t(0, 0, GameCanvas.wdith, clipHeight + extraHeight);

    if(GameCanvas.isTouch){
    g.translate(0, 6);
        }

    // From here on y is measured from the top of the list, so rows scroll by scrollOffset.
    g.translate(0, -this.scrollOffset);

        // On touch screens the highlight grows by 10 pixels above and below to cover the 40-pixel
        // rows.
        byte highlightPad = (byte)(!GameCanvas.isTouch?0:10);
        int y = 0;

        int tile;

        // y adds up row by row: headers take itemHeight + 3 (43 on touch), entries take itemHeight
        // (40 on touch).
        for(int i = 0; i < this.items.size(); ++i) {
      MenuEntry entry = (MenuEntry)this.items.elementAt(i);
      // Header rows are never highlighted, even when selected.
      if(i == this.selectedIndex && entry.type != -1) {
                 g.u(16767817);
            g.l(1, y + 3 - highlightPad, GameCanvas.wdith - 2, BaseScreen3.itemHeight + (highlightPad << 1));
      }

            // Header row: separator tiles across the width (once, or above and below the title on
            // touch), then the group name itemNames[entry.index].
            if(entry.type == -1) {

                if(!GameCanvas.isTouch){
                    for(tile = 0; tile <= GameCanvas.wdith / separatorImage.m(); ++tile) {
                       Image image = separatorImage;
                       g.drawImage(image, image.m() * tile, y + 2, 0);
                    }
                }else{

                    for(tile = 0; tile <= GameCanvas.wdith / separatorImage.m(); ++tile) {
                       Image image = separatorImage;
                       g.drawImage(image, image.m() * tile, y - 9, 0);
                    }
                    for(tile = 0; tile <= GameCanvas.wdith / separatorImage.m(); ++tile) {
                       Image image = separatorImage;
                       g.drawImage(image, image.m() * tile, y + 13, 0);
                    }

                }

               Fonts.titleFont.draw(g, itemNames[entry.index], 10, y + 3, 0);
                if(GameCanvas.isTouch){
                    y += 43;
                }else{
                    y += 3 + BaseScreen3.itemHeight;
                }


            } else {
               try {
                  // The icon is the 12x14 cell at row entry.index of itemIcons. If drawRegion
                  // throws, for example when that region lies outside the image, the first cell is
                  // drawn instead.
                  g.drawRegion(itemIcons, 0, entry.index * 14, 12, 14, 0, 10, y + 6, 0);
               } catch (Exception e) {
                  g.drawRegion(itemIcons, 0, 0, 12, 14, 0, 10, y + 6, 0);
               }

               String label = entry.label;
               Fonts font;
               // A null or empty label shows the level text plus type; for example, type 3 shows
               // levelLabel() followed by " 3".
               if(label == null || label.length() == 0) {
                  font = Fonts.labelFont;
                  label = Strings.levelLabel() + " " + entry.type;
               } else {
                  font = Fonts.labelFont;
               }

               font.draw(g, label, 30, y + 5, 0);
               int flag = entry.flag;
               // Flags 0..2 pick a 7x7 cell at row flag of selectIcon, drawn 20 pixels from the
               // right edge; other flags draw nothing.
               if(flag >= 0 && flag <= 2) {
                  g.drawRegion(selectIcon, 0, flag * 7, 7, 7, 0, GameCanvas.wdith - 20, y + 9, 0);
               }

                if(GameCanvas.isTouch){
                    y += 40;
                }else{
                    y += BaseScreen3.itemHeight;
                }

            }
        }

        super.render(g);
    }

    @Override
    public final void updateScroll() {
        EffectManager.update();
        this.stepScroll();

        if(Math.abs(this.targetScroll-this.scrollOffset) < 15)
            if(this.scrollOffset < 0)
                this.targetScroll = 0;

        if(Math.abs(this.targetScroll - this.scrollOffset) < 10){
            if(this.scrollOffset > this.maxScroll)
                this.targetScroll = this.maxScroll;
        }
    }

   private static void swap(Vector entries, int first, int second) {
      // Exchanges two positions of the vector in place.
      Object held = entries.elementAt(second);
      entries.setElementAt(entries.elementAt(first), second);
      entries.setElementAt(held, first);
   }

   static {
      // These fields copy BattleScreen's references when the class initializes, so later
      // reassignments of those BattleScreen fields are not seen here.
      selectIcon = BattleScreen.statImage;
      separatorImage = BattleScreen.trsImage;
      itemIcons = BattleScreen.iconImage;
   }
}
