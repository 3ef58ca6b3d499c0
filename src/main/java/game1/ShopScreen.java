/*
 * Shows an event shop as a scrolling grid of item icons, with the selected item's name, price and
 * description below it and a quantity dialog on top. setItems fills the list and computes the row
 * count and scroll limit, and onEnter resets scrolling and builds the selection through
 * refreshSelection. update3 turns keys and touches into selection moves, drags, quantity changes
 * and button actions. update eases scrollPos2 toward scrollTarget each frame, and paint draws the
 * grid shifted up by scrollPos2. Scroll state, grid geometry and the full item list are static, so
 * all instances share them.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen extends ItemListMenu {
   public static ShopScreen instance;
   /**
    * Number of grid rows, the item count divided by columns8 and rounded up, set by setItems and
    * used to bound touch drags.
    */
   private static int rowCount;
   public int pointsSpent;
   /**
    * Scroll offset in pixels that scrollPos2 eases toward; set by selection changes and drags, and
    * in key mode by paint to follow the highlighted cell.
    */
   private static int scrollTarget;
   private static int scrollPos2;
   /**
    * Sixteenths of a pixel left over from the last easing step in update, kept between 0 and 15.
    */
   private static int scrollFraction2;
   private static int scrollVelocity;
   /**
    * Largest scroll offset update allows: the total grid height minus the 70-pixel visible area.
    */
   private static int maxScroll;
   /**
    * Units chosen in the quantity dialog, kept between 0 and 100 and reset to 1 on each selection
    * change.
    */
   int quantity = 1;
   /**
    * Cells per grid row; the up and down keys move the selection by this many indices.
    */
   private static int columns8 = 8;
   private int selectedIndex4;
   /**
    * Scroll offset captured when a drag begins; the drag adds the touch offset to it until a click
    * ends the drag.
    */
   private static int dragStartScroll = 0;
   ItemStats selectedItem;
   private static boolean dragging = false;
   /**
    * The screen's own copy of the entries, while allItems2 is the list last handed to setItems and
    * bounds tap selection.
    */
   Vector items = new Vector();
   /**
    * Count used for left and right wraparound; until setItems replaces it, it is the icon sheet
    * width divided by the 16-pixel icon size.
    */
   private int itemCount4 = ItemIconSheet.sheet.getWidth() / 16;
   /**
    * Horizontal offset for the name label, advanced by MathUtil.bounce in paint when the text is
    * too wide.
    */
   private ScrollState scrollState = new ScrollState(0, 1);
   private static Vector allItems2 = new Vector();
   boolean quantityDialogOpen;
   private String bonusText;
   private String selectedName = "";
   private int screenWidth = GameCanvas.wdith;
   /**
    * Cell size in pixels, 40 on touch screens and 20 otherwise; it is also the divisor that maps
    * tap coordinates to cells.
    */
   private static int rowHeight;
   private String priceText = "";
   private String selectedDescription = "";
   private static int gridOffsetX;
   private static int gridOffsetY;

   /**
    * Centers a 180-pixel panel, then chooses the grid: touch screens get 4 columns of 40-pixel
    * cells with a small inset, key screens 8 columns of 20-pixel cells. setItems reads these
    * statics, so construction has to come first.
    */
   public ShopScreen() {
      this.left = GameCanvas.wdith / 2 - 85;
      this.top = (GameCanvas.hieght - BaseScreen.barHeight) / 2 - 85;
      this.width = 180;
      this.rows = 4;
      this.title = "Shop Sự Kiện";
      this.setupLayout();
      int rowSize;
      if (GameCanvas.isTouch) {
         columns8 = 4;
         gridOffsetX = 9;
         gridOffsetY = 5;
         rowSize = 40;
      } else {
         columns8 = 8;
         gridOffsetX = 0;
         gridOffsetY = 0;
         rowSize = 20;
      }

      rowHeight = rowSize;
   }

   private void createButtons() {
      this.leftButton = new MenuItem("Đổi", new ExchangeCommand(this));
      this.rightButton = new MenuItem(Strings.getCloseLabel(), new UnitCallback(this));
   }

   /**
    * Rebuilds everything tied to the selected index: clears each item's purchase count and mark,
    * fills the label strings and restores both buttons. The scroll target is the index's row in a
    * 4-per-row, 40-pixel grid, capped at index*40-40; for index 9 that is 9/4*40 = 80, below the
    * 320 cap.
    */
   private void refreshSelection() {
      this.quantity = 1;

      for(int i = 0; i < this.items.size(); ++i) {
         ItemStats entry = (ItemStats)this.items.elementAt(i);
         entry.purchaseCount = 0L;
         entry.stackable = false;
      }

      // An empty list leaves no item to exchange, so there is no Đổi key.
      if (this.items.size() == 0) {
         this.selectedItem = null;
         this.leftButton = null;
         return;
      }

      ItemStats item = (ItemStats)this.items.elementAt(this.selectedIndex4);
      this.selectedItem = item;
      this.selectedName = item.description;
      this.selectedDescription = item.slot > 0 ? "(+" + this.selectedItem.slot + ") " + this.selectedItem.name : item.name;
      String points = this.selectedItem.pointCost + "điểm";
      this.bonusText = this.selectedItem.expiryDays <= 0 ? "" : "(" + (int)this.selectedItem.expiryDays + Strings.getDayUnit() + ")";
      this.priceText = "Giá : " + points;
      this.createButtons();
      this.scrollState.left = 0;
      int index = this.selectedIndex4;
      scrollTarget = index / 4 * 40;
      if (scrollTarget < 0) {
         scrollTarget = 0;
      }

      int target = scrollTarget;
      int maxTarget = index * 40 - 40;
      if (target > maxTarget) {
         scrollTarget = maxTarget;
      }

   }

   @Override
   public final void onEnter(BaseScreen parent) {
      this.parentScreen = parent;
      // Starting one screen width to the left lets the inherited slide bring the panel in;
      // refreshSelection runs last, so it removes the exchange button just made when the list is
      // empty.
      this.slideX = -GameCanvas.wdith;
      this.slideY = 0;
      this.initLayout();
      scrollTarget = 0;
      this.createButtons();
      this.refreshSelection();
   }

   @Override
   public final void update3() {
      // Soft keys run the middle, left and right button actions before any selection or quantity
      // handling.
      if (GameCanvas.inputKey[5] || BaseScreen.isActionPressed((byte)2)) {
         GameCanvas.inputKey[5] = false;
         MenuItem button;
         if ((button = this.middleButton) != null && button.action != null) {
            button.action.run();
         }
      }

      // The left soft key fires only while GameCanvas.keyReleased[5] is false.
      if ((GameCanvas.inputKey[12] || BaseScreen.isActionPressed((byte)0)) && !GameCanvas.keyReleased[5]) {
         GameCanvas.inputKey[12] = false;
         if (this.leftButton != null && this.leftButton.action != null) {
            this.leftButton.action.run();
         }
      }

      // Because && binds tighter than ||, key 13 alone always fires the close action; only touch
      // action 1 is held back by keyReleased[5].
      if (GameCanvas.inputKey[13] || BaseScreen.isActionPressed((byte)1) && !GameCanvas.keyReleased[5]) {
         GameCanvas.inputKey[13] = false;
         if (this.rightButton != null && this.rightButton.action != null) {
            this.rightButton.action.run();
         }
      }

      if (this.quantityDialogOpen) {
         ItemStats item = this.getSelectedItem();
         // The left key, or a tap in the left half of a 200-pixel square around the screen center,
         // lowers the quantity; reaching 0 unmarks the item.
         if (GameCanvas.inputKey[4] || GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2 - 100, GameCanvas.hieght / 2 - 100, 100, 200)) {
            GameCanvas.inputKey[4] = false;
            --this.quantity;
            if (this.quantity <= 0) {
               item.stackable = false;
               this.quantity = 0;
            }

            item.purchaseCount = (long)this.quantity;
         }

         if (GameCanvas.inputKey[6] || GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2, GameCanvas.hieght / 2 - 100, 100, 200)) {
            GameCanvas.inputKey[6] = false;
            // Increments stop at 100, and any increase marks the item for purchase.
            if (this.quantity < 100) {
               ++this.quantity;
            } else {
               this.quantity = 100;
            }

            item.purchaseCount = (long)this.quantity;
            item.stackable = true;
         }
      } else {
         if (GameCanvas.inputKey[4]) {
            GameCanvas.inputKey[4] = false;
            // Left and right wrap around between 0 and itemCount4-1.
            --this.selectedIndex4;
            if (this.selectedIndex4 < 0) {
               this.selectedIndex4 = this.itemCount4 - 1;
            }

            this.refreshSelection();
         }

         if (GameCanvas.inputKey[6]) {
            GameCanvas.inputKey[6] = false;
            ++this.selectedIndex4;
            if (this.selectedIndex4 > this.itemCount4 - 1) {
               this.selectedIndex4 = 0;
            }

            this.refreshSelection();
         }

         if (GameCanvas.inputKey[8]) {
            GameCanvas.inputKey[8] = false;
            // Down and up move a full row and stop at the first or last index instead of wrapping.
            if ((this.selectedIndex4 += columns8) > this.itemCount4 - 1) {
               this.selectedIndex4 = this.itemCount4 - 1;
            }

            this.refreshSelection();
         }

         if (GameCanvas.inputKey[2]) {
            GameCanvas.inputKey[2] = false;
            this.selectedIndex4 -= columns8;
            if (this.selectedIndex4 < 0) {
               this.selectedIndex4 = 0;
            }

            this.refreshSelection();
         }

         if (GameCanvas.onTouch) {
            int rowTotal = rowCount;
            if (!dragging) {
               dragStartScroll = scrollPos2;
               dragging = true;
            }

            // The drag offset is xTouch minus yTouch, added to the scroll at drag start and
            // clamped between 0 and rowCount rows of 40 pixels, minus one row.
            scrollTarget = dragStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (scrollTarget < 0) {
               scrollTarget = 0;
            }

            int target = scrollTarget;
            int maxTarget = rowTotal * 40 - 40;
            if (target > maxTarget) {
               scrollTarget = maxTarget;
            }
         }

         if (GameCanvas.onClick) {
            int y = this.top;
            int x = this.left;
            dragging = false;
            int index;
            // a short tap inside the grid selects the cell under the touch point
            if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10 && GameCanvas.checkClick(x, y + 20, 160, 80)) {
               // With 40-pixel cells and 4 columns, scrollTarget 0, a touch 50 pixels below the
               // grid top and clickX 98 pixels right of the panel edge give row 50/40 = 1 and
               // column 90/40 = 2, so index 1*4+2 = 6.
               index = (scrollTarget + GameCanvas.yTouch - y - 20) / rowHeight * columns8 + ((GameCanvas.clickX - x) - 8) / rowHeight;
            } else {
               index = -1;
            }

            if (index != -1) {
               // Tapping the cell that is already selected runs the exchange action, so a second
               // tap confirms.
               if (index == this.selectedIndex4 && this.leftButton != null) {
                  this.leftButton.action.run();
               }

               this.selectedIndex4 = index;
               if (index < 0) {
                  this.selectedIndex4 = 0;
               }

               // The index is clamped into allItems2's range before the selection refresh.
               if (this.selectedIndex4 > allItems2.size() - 1) {
                  this.selectedIndex4 = allItems2.size() - 1;
               }

               this.refreshSelection();
            }
         }
      }

   }

   @Override
   public void paint(Graphics graphics) {
      // The parent is drawn first so the shop overlays it; the grid is then clipped to its 170x72
      // window and shifted up by scrollPos2.
      this.parentScreen.paint(graphics);
      graphics.translate(this.slideX, 0);
      BaseScreen.drawPanel(graphics, this.top, this.rows, this.width, this.title);
      graphics.setColor(3832504);
      graphics.m(this.screenWidth / 2 - 85, this.top + 23, 170, 78, 6, 6);
      int selected = this.selectedIndex4;
      int y = this.top;
      int gridY = y + 29;
      int center = this.screenWidth / 2;
      int gridX = center - 78;
      graphics.setClip(center - 80, y + 27, 170, 72);
      graphics.translate(0, -scrollPos2);
      graphics.setColor(16767817);
      int row = 0;
      int col = 0;

      for(int idx = 0; idx < this.items.size(); ++idx) {
         ItemStats item = (ItemStats)this.items.elementAt(idx);
         int cellSize = rowHeight;
         // Cells fill left to right and wrap after columns8; in key mode index 10 lands at row 1,
         // column 2, which is 20 pixels down and 40 across.
         int cellX = col * cellSize + gridX + gridOffsetX;
         int cellY = row * cellSize + gridY + gridOffsetY;
         if (idx == selected) {
            boolean isTouch = GameCanvas.isTouch;
            graphics.l(cellX - (isTouch ? 12 : 2), cellY - (isTouch ? 12 : 2), isTouch ? 40 : 20, isTouch ? 40 : 20);
            if (!GameCanvas.isTouch) {
               // In key mode the highlighted cell drives scrolling: this target puts the cell 20
               // pixels below the grid's top edge once translated.
               scrollTarget = cellY - (y + 49);
            }
         }

         // Items marked in the quantity dialog get an extra colored square behind the icon.
         if (item.stackable) {
            graphics.setColor(5612786);
            graphics.l(cellX, cellY, 16, 16);
         }

         item.paintItem(graphics, cellX, cellY, item.slot);
         ++col;
         if (col == columns8) {
            ++row;
            col = 0;
         }
      }

      graphics.setClip(0, 0, 1000, 1000);
      // Undoes the vertical scroll translation while keeping the horizontal slide.
      graphics.translate(0, -graphics.getTranslateY());
      int baseY = this.top;
      int quantityY = baseY + 103;
      int center2 = this.screenWidth / 2;
      int panelX = center2 - 85;
      String pointsText = "Điểm sự kiện:" + this.pointsSpent;
      int labelWidth = FontSet.regularFont.stringWidth(this.selectedName);
      // Names wider than 155 pixels scroll sideways over a range of their width minus 150.
      if (labelWidth > 155) {
         MathUtil.bounce(this.scrollState, labelWidth - 150);
      }

      int scrollOffset = this.scrollState.left;
      this.paintBase(graphics);
      if (!this.quantityDialogOpen) {
         FontSet.regularFont.draw(graphics, pointsText, center2, baseY + 102, 3);
      }

      graphics.setColor(2378093);
      graphics.m(panelX, baseY + 117, 170, 16, 6, 6);
      graphics.m(panelX, baseY + 137, 170, 16, 6, 6);
      graphics.m(panelX, baseY + 157, 170, 16, 6, 6);
      FontSet.titleFont.draw(graphics, this.selectedDescription, center2 - 79, baseY + 118, 0);
      FontSet.boldFont.draw(graphics, this.priceText, center2 - 79, baseY + 138, 0);
      // The clip keeps the scrolling name inside the panel's left and right edges.
      graphics.setClip(panelX, quantityY, 170, this.width);
      FontSet.boldFont.draw(graphics, this.selectedName, center2 - 79 + scrollOffset, baseY + 158, 0);
      graphics.setClip(0, 0, 1000, 1000);
      if (this.quantityDialogOpen) {
         int centerX = GameCanvas.wdith / 2;
         int centerY = GameCanvas.hieght / 2;
         BaseScreen.drawDialogFrame(centerX - 75, centerY - 30, 150, 60, graphics);
         FontSet.regularFont.draw(graphics, Strings.getConfirmQuestion(), GameCanvas.hw, centerY - 15, 2);
         FontSet.regularFont.draw(graphics, this.quantity + " " + Strings.getQuantityUnit(), centerX, centerY + 3, 2);
         Image icon = CharacterSelectScreen.characterIcons[3];
         // The two arrow icons shift by gameTick%3 pixels in opposite directions, so they pulse
         // apart.
         int iconX = centerX - 40 + GameCanvas.gameTick % 3;
         int iconY = centerY + 5;
         graphics.drawRegion(icon, 0, 0, 13, 11, 4, iconX, iconY, 0);
         graphics.drawRegion(CharacterSelectScreen.characterIcons[3], 0, 0, 13, 11, 7, centerX + 30 - GameCanvas.gameTick % 3, iconY, 0);
      }

   }

   /**
    * Each frame adds a quarter of the remaining distance, tracked in sixteenths: from 0 toward 80
    * the step is 80<<2 = 320 sixteenths, so pos moves 20 and 0 remains. The arithmetic shift and
    * &15 keep the remainder between 0 and 15 for upward moves too. The result is then clamped to
    * maxScroll and 0, even when it is already at the target.
    */
   @Override
   public final void update() {
      super.update();
      int pos;
      // ease the scroll position toward the target, keeping a 1/16 fractional remainder
      if ((pos = scrollPos2) != scrollTarget) {
         int vel = scrollTarget - scrollPos2 << 2;
         scrollVelocity = vel;
         int frac = scrollFraction2 + vel;
         pos += frac >> 4;
         scrollFraction2 = frac & 15;
      }

      if (pos > maxScroll) {
         pos = maxScroll;
      }

      scrollPos2 = pos;
      if (pos < 0) {
         scrollPos2 = 0;
      }

   }

   @Override
   public final void setItemIcon(long id, Image icon) {
      for(int idx = 0; idx < this.items.size(); ++idx) {
         ItemStats item = (ItemStats)this.items.elementAt(idx);
         if (item.price == id) {
            item.icon = icon;
         }
      }

   }

   @Override
   public final void setItems(Vector newItems) {
      int index = 0;
      this.selectedIndex4 = 0;
      // removeAllElements empties the Vector object passed to the previous call, not only this
      // screen's reference to it.
      allItems2.removeAllElements();
      allItems2 = newItems;
      this.items.removeAllElements();

      while(index < allItems2.size()) {
         ItemStats entry = (ItemStats)allItems2.elementAt(index);
         this.items.addElement(entry);
         ++index;
      }

      this.itemCount4 = this.items.size();
      int size = this.items.size();
      int cols = columns8;
      // For example, 10 items in 4 columns give 2 full rows plus a partial one, so rowCount is 3
      // and maxScroll is 3*40-70 = 50.
      int rows = size / cols;
      rowCount = rows;
      if (this.itemCount4 % cols != 0) {
         rowCount = rows + 1;
      }

      maxScroll = rowCount * rowHeight - 70;
      // An empty list leaves no selected item.
      if (this.items.size() == 0) {
         this.selectedItem = null;
         this.selectedName = "";
         this.selectedDescription = "";
         this.priceText = "";
         return;
      }
      ItemStats item = (ItemStats)this.items.elementAt(this.selectedIndex4);
      this.selectedItem = item;
      this.selectedName = item.description;
      this.selectedDescription = item.slot > 0 ? "(+" + this.selectedItem.slot + ") " + this.selectedItem.name : item.name;
      // Unlike refreshSelection, this price text always appends the day count, even when it is 0
      // or less.
      this.priceText = "Giá : " + this.selectedItem.pointCost + "điểm" + "(" + (int)this.selectedItem.expiryDays + Strings.getDayUnit() + ")";
   }

   @Override
   public final ItemStats getSelectedItem() {
      return (ItemStats)this.items.elementAt(this.selectedIndex4);
   }
}
