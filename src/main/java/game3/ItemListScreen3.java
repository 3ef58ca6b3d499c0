/*
 * Shows a scrollable grid of items with a details panel, soft-key commands and a quantity prompt
 * for the chosen item. setItems loads the list and sizes the rows, and update10 moves the
 * selection from keys or taps, with each move going through refreshSelection to rebuild the detail
 * text and commands. paint draws the grid shifted by scrollPhase, and on key devices it also sets
 * the scroll target from the selected row, which update then eases toward. The scroll, layout and
 * list fields are static, so every instance shares them.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemListScreen3 extends GameScreenPanel {

   public static ItemListScreen3 instance;
   /**
    * Number of grid rows, rounded up from item count over columns, set by setItems.
    */
   private static int pageCount;
   private static int rowOffset;
   private static int itemSize;
   private static int touchOffset;
   /**
    * Fractional part (0 to 15 sixteenths) carried between update calls so easing does not drop
    * sub-pixel motion.
    */
   private static int scrollRemainder;
   /**
    * Target scroll in pixels; scrollPhase is the value actually drawn and chases this one.
    */
   private static int scrollOffset;
   private static int scrollPhase;
   private static int scrollstep;
   /**
    * Largest allowed scrollPhase, computed in setItems from row count and cell size.
    */
   private static int maxScroll;
   private static Vector listItems = new Vector();
   private static int columns = 8;
   private static int touchStartScroll = 0;
   private static boolean scrolled = false;
   private int selectedIndex;
   MenuItem menuCommand;
   Item selectedItem;
   boolean inputMode;
   private String selectedDesc;
   private int screenWidth;
   Vector items;
   private int itemCount;
   private ScrollState scroller;
   private String selectedHelp;
   private String selectedName;
   private String desc2;
   int quantity;


   public ItemListScreen3() {
      this.screenWidth = GameCanvas.wdith;
      this.items = new Vector();
      // Initial count taken from the icon strip height at 16 pixels per icon; setItems replaces it
      // with the real list size.
      this.itemCount = GameplayScreen.itemImage.getHeight() / 16;
      this.scroller = new ScrollState(0, 1);
      this.selectedHelp = "";
      this.selectedName = "";
      this.desc2 = "";
      this.quantity = 1;
      this.posX = GameCanvas.wdith / 2 - 85;
      this.posY = (GameCanvas.hieght - BaseScreen.height) / 2 - 85;
      this.labelY = 180;
      this.rowCount = 4;
      this.title = Strings.itemListTitle();
      this.updateWidth();
      int cellSize;
      // Touch layout uses 4 columns of 40-pixel cells with extra inset; key layout uses 8 columns
      // of 20-pixel cells, and setItems reads these statics when it computes rows.
      if(GameCanvas.isTouch) {
         columns = 4;
         touchOffset = 9;
         rowOffset = 5;
         cellSize = 40;
      } else {
         columns = 8;
         touchOffset = 0;
         rowOffset = 0;
         cellSize = 20;
      }

      itemSize = cellSize;
   }

   /**
    * Left command: with no item, load; defense and price both set (not -1) gives the menu wrapping
    * load and save; price -1 with a defense gives save; anything else gives load. Help and reset
    * commands are only rebuilt when an item is selected.
    */
   private void buildMenuCommands() {
      MenuItem loadItem = new MenuItem(Strings.loadLabel(), new LoadAction(this));
      MenuItem saveItem = new MenuItem(Strings.saveLabel(), new SaveAction(this));
      MenuItem menuItem = new MenuItem("Menu", new LoadMenuAction(this, loadItem, saveItem));
      if(this.selectedItem == null) {
         this.leftCommand = loadItem;
      } else {
         if(this.selectedItem.defense != -1 && this.selectedItem.price != -1) {
            this.leftCommand = menuItem;
         } else if(this.selectedItem.price == -1 && this.selectedItem.defense != -1) {
            this.leftCommand = saveItem;
         } else {
            this.leftCommand = loadItem;
         }

         this.helpCommand = new MenuItem(Strings.helpLabel(), new UiCallback(this));
         this.menuCommand = new MenuItem(Strings.resetLabel(), new ResetTurnAction(this, menuItem, saveItem, loadItem));
         // Reset becomes the center command only while the selected item's own selected flag is
         // true.
         this.centerCommand = this.getSelectedItem().selected?this.menuCommand:null;
      }
   }

   /**
    * Clearing maxQuantity and locked on every item discards any quantity picked in input mode
    * whenever the selection changes.
    */
   private void refreshSelection() {
      this.quantity = 1;

      for(int i = 0; i < this.items.size(); ++i) {
         Item item;
         (item = (Item)this.items.elementAt(i)).maxQuantity = 0L;
         item.locked = false;
      }

      this.selectedItem = (Item)this.items.elementAt(this.selectedIndex);
      this.selectedHelp = this.selectedItem.description;
      // A slot index of 3 gives a name such as "(+3) Sword"; zero or less shows the bare name.
      this.selectedName = this.selectedItem.slotIndex > 0?"(+" + this.selectedItem.slotIndex + ") " + this.selectedItem.name:this.selectedItem.name;
      // The defense figure gets a leading "-" unless price is -1, and is dropped entirely when
      // defense is -1.
      String defenseText = (this.selectedItem.price == -1?"":"-") + this.selectedItem.defense + Strings.unitEnd();
      defenseText = this.selectedItem.defense == -1?"":defenseText;
      String priceText = this.selectedItem.price + Strings.unitLabel();
      priceText = this.selectedItem.price == -1?"":priceText;
      this.selectedDesc = this.selectedItem.expireDays > 0?"(" + (int)this.selectedItem.expireDays + Strings.expiryUnit() + ")":"";
      this.desc2 = Strings.detailLabel() + ": " + priceText + defenseText + this.selectedDesc;
      this.buildMenuCommands();
      this.scroller.x = 0;
      // Scroll target is four cells per 40-pixel row, e.g. index 9 gives 80, then capped at
      // index*40-40; for index 0 this gives -40, which update clamps back to 0 when applied.
      if((scrollOffset = this.selectedIndex / 4 * 40) < 0) {
         scrollOffset = 0;
      }

      if(scrollOffset > this.selectedIndex * 40 - 40) {
         scrollOffset = this.selectedIndex * 40 - 40;
      }

   }

   @Override
   public void enter(BaseScreen previous) {
      super.enter(previous);
      scrollOffset = 0;
      this.buildMenuCommands();
      // buildMenuCommands runs again inside refreshSelection, now with the selected item known.
      this.refreshSelection();
   }

   @Override
   public void update10() {
      super.update10();
      int clickedIndex;
      if(this.inputMode) {
         Item item = this.getSelectedItem();
         // While the quantity prompt is open, key 4 or a tap on the left half of the 200-pixel box
         // lowers the count; reaching 0 unlocks the item and holds the count at 0.
         if(GameCanvas.inputKey[4] || GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2 - 100, GameCanvas.hieght / 2 - 100, 100, 200)) {
            GameCanvas.inputKey[4] = false;
            --this.quantity;
            if(this.quantity <= 0) {
               item.locked = false;
               this.quantity = 0;
            }

            item.maxQuantity = (long)this.quantity;
         }

         if(GameCanvas.inputKey[6] || GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2, GameCanvas.hieght / 2 - 100, 100, 200)) {
            GameCanvas.inputKey[6] = false;
            // When the item's own quantity is 5 or less and the count is already above 100, the
            // count drops to 100 instead of rising.
            if(item.quantity <= 5L && this.quantity > 100) {
               this.quantity = 100;
            } else {
               ++this.quantity;
            }

            item.maxQuantity = (long)this.quantity;
            item.locked = true;
         }
      } else {
         // Keys 4 and 6 step by one and wrap around the ends; keys 8 and 2 jump a whole row and
         // clamp at the ends instead.
         if(GameCanvas.inputKey[4]) {
            GameCanvas.inputKey[4] = false;
            --this.selectedIndex;
            if(this.selectedIndex < 0) {
               this.selectedIndex = this.itemCount - 1;
            }

            this.refreshSelection();
         }

         if(GameCanvas.inputKey[6]) {
            GameCanvas.inputKey[6] = false;
            ++this.selectedIndex;
            if(this.selectedIndex > this.itemCount - 1) {
               this.selectedIndex = 0;
            }

            this.refreshSelection();
         }

         if(GameCanvas.inputKey[8]) {
            GameCanvas.inputKey[8] = false;
            this.selectedIndex += columns;
            if(this.selectedIndex > this.itemCount - 1) {
               this.selectedIndex = this.itemCount - 1;
            }

            this.refreshSelection();
         }

         if(GameCanvas.inputKey[2]) {
            GameCanvas.inputKey[2] = false;
            this.selectedIndex -= columns;
            if(this.selectedIndex < 0) {
               this.selectedIndex = 0;
            }

            this.refreshSelection();
         }

         if(GameCanvas.onTouch) {
            // Drag start: the drawn scroll is captured once per touch, then the target follows the
            // touch delta, clamped to the first and last row.
            if(!scrolled) {
               touchStartScroll = scrollPhase;
               scrolled = true;
            }

            scrollOffset = touchStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            if(scrollOffset < 0) {
               scrollOffset = 0;
            }

            if(scrollOffset > pageCount * 40 - 40) {
               scrollOffset = pageCount * 40 - 40;
            }
         }

         if(GameCanvas.onClick) {
            int left = this.posX;
            int top = this.posY;
            // Clearing the flag here lets the next touch capture a fresh start position.
            scrolled = false;
            // A tap moving under 10 pixels inside the grid box picks a cell: with scroll 0,
            // 40-pixel cells and 4 columns, an offset of 50 down and 90 across gives row 1, column
            // 2, index 6.
            if(Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10 && GameCanvas.checkClick(left, top + 20, 160, 80)) {
               clickedIndex = (scrollOffset + GameCanvas.yTouch - top - 20) / itemSize * columns + (GameCanvas.pointerX - left - 8) / itemSize;
            } else {
               clickedIndex = -1;
            }

            if(clickedIndex != -1) {
               // Tapping the cell that is already selected runs the left command before the
               // selection is refreshed.
               if(clickedIndex == this.selectedIndex && this.leftCommand != null) {
                  this.leftCommand.action.run();
               }

               this.selectedIndex = clickedIndex;
               if(clickedIndex < 0) {
                  this.selectedIndex = 0;
               }

               if(this.selectedIndex > listItems.size() - 1) {
                  this.selectedIndex = listItems.size() - 1;
               }

               this.refreshSelection();
            }
         }
      }

   }

   @Override
   public void paint(Graphics g) {
      super.paint(g);
      g.setColor(3832504);
      g.fillRoundRect(this.screenWidth / 2 - 85, this.posY + 23, 170, 78, 6, 6);
      int selected = this.selectedIndex;
      g.setClip(this.screenWidth / 2 - 80, this.posY + 27, 170, 72);
      // Shifting by the eased scroll value moves the whole grid; the clip keeps rows outside the
      // box hidden.
      g.translate(0, -scrollPhase);
      g.setColor(16767817);
      int left = this.screenWidth / 2 - 78;
      int top = this.posY + 29;
      int col = 0;
      int row = 0;

      for(int i = 0; i < this.items.size(); ++i) {
         Item item = (Item)this.items.elementAt(i);
         int x = col * itemSize + left + touchOffset;
         int y = row * itemSize + top + rowOffset;
         if(i == selected) {
            g.fillRect(x - (GameCanvas.isTouch?12:2), y - (GameCanvas.isTouch?12:2), GameCanvas.isTouch?40:20, GameCanvas.isTouch?40:20);
            if(!GameCanvas.isTouch) {
               // On key devices the target scroll follows the selected cell's drawn row, so moving
               // the selection off-screen scrolls the grid on the next update.
               scrollOffset = y - (this.posY + 49);
            }
         }

         // Locked items get a filled square behind the icon to mark that a quantity was chosen.
         if(item.locked) {
            g.setColor(5612786);
            g.fillRect(x, y, 16, 16);
         }

         item.draw(g, x, y, item.slotIndex);
         ++col;
         if(col == columns) {
            ++row;
            col = 0;
         }
      }

      g.setClip(0, 0, 1000, 1000);
      // Undo the scroll translation and clip so the panels below draw at fixed positions.
      g.translate(0, -g.getTranslateY());
      int panelX = this.screenWidth / 2 - 85;
      PlayerInfo info = TerrainMidlet.myInfo;
      String record = Strings.infoLabel() + ": " + info.wins + Strings.unitLabel() + "-" + info.losses + Strings.unitEnd();
      int helpWidth = Fonts.labelFont.stringWidth(this.selectedHelp);
      // Help text wider than the panel is bounced sideways by the scroller over its overflow
      // width.
      if(helpWidth > 155) {
         GameUtil.bounceScroller(this.scroller, helpWidth - 150);
      }

      int helpScroll = this.scroller.x;
      this.paintBase(g);
      if(!this.inputMode) {
         Fonts.labelFont.drawText(g, record, this.screenWidth / 2, this.posY + 102, 3);
      }

      g.setColor(2378093);
      g.fillRoundRect(panelX, this.posY + 117, 170, 16, 6, 6);
      g.fillRoundRect(panelX, this.posY + 137, 170, 16, 6, 6);
      g.fillRoundRect(panelX, this.posY + 157, 170, 16, 6, 6);
      int textX = this.screenWidth / 2 - 79;
      Fonts.nameFont.drawText(g, this.selectedName, textX, this.posY + 118, 0);
      Fonts.detailFont.drawText(g, this.desc2, textX, this.posY + 138, 0);
      g.setClip(panelX, this.posY + 103, 170, this.labelY);
      Fonts.detailFont.drawText(g, this.selectedHelp, textX + helpScroll, this.posY + 158, 0);
      if(this.inputMode) {
         int centerX = GameCanvas.wdith / 2;
         int centerY = GameCanvas.hieght / 2;
         BaseScreen.drawPanel(centerX - 75, centerY - 30, 150, 60, g);
         Fonts.labelFont.drawText(g, Strings.promptText(), GameCanvas.hw, centerY - 15, 2);
         Fonts.labelFont.drawText(g, this.quantity + " " + Strings.quantityUnit(), centerX, centerY + 3, 2);
         // The two arrow icons wobble by gameTick % 3 pixels, moving in opposite directions.
         g.drawRegion(RoomScreen.skillIcons[3], 0, 0, 13, 11, 4, centerX - 40 + GameCanvas.gameTick % 3, centerY + 5, 0);
         g.drawRegion(RoomScreen.skillIcons[3], 0, 0, 13, 11, 7, centerX + 30 - GameCanvas.gameTick % 3, centerY + 5, 0);
      }

   }

   @Override
   public void update() {
      super.update();
      // eases the drawn scroll toward its target in 1/16 steps
      if(scrollPhase != scrollOffset) {
         // Each step moves a quarter of the remaining gap: from 0 toward 40, the first call adds
         // 10, and the next adds 7 while keeping 8/16 for later.
         scrollstep = scrollOffset - scrollPhase << 2;
         int step = scrollRemainder + scrollstep;
         scrollPhase += step >> 4;
         scrollRemainder = step & 15;
      }

      // When the list is shorter than the box, maxScroll is negative, e.g. 2 rows of 20 gives -30;
      // this clamp then the one below leave the scroll at 0.
      if(scrollPhase > maxScroll) {
         scrollPhase = maxScroll;
      }

      if(scrollPhase < 0) {
         scrollPhase = 0;
      }

   }

   /**
    * Every item with a matching value gets the icon, so duplicates all update.
    */
   public void setItemIcon(long value, Image icon) {
      for(int i = 0; i < this.items.size(); ++i) {
         Item item = (Item)this.items.elementAt(i);
         if(item.value == value) {
            item.icon = icon;
         }
      }

   }

   /**
    * newItems must hold at least one item. The vector passed last time is emptied in place, unless
    * it is passed again, so a caller that kept it sees it empty.
    */
   public void setItems(Vector newItems) {
      this.selectedIndex = 0;
      if(listItems != newItems) {
         listItems.removeAllElements();
      }

      listItems = newItems;
      // items holds its own list of references, so later edits to the caller's vector do not
      // change what is drawn.
      this.items.removeAllElements();

      for(int i = 0; i < listItems.size(); ++i) {
         Item item = (Item)listItems.elementAt(i);
         this.items.addElement(item);
      }

      this.itemCount = this.items.size();
      // Rows are rounded up: 10 items in 4 columns gives 2 full rows plus 1 partial, 3 rows, and
      // with 40-pixel cells maxScroll becomes 3*40-70 = 50.
      pageCount = this.items.size() / columns;
      if(this.itemCount % columns != 0) {
         ++pageCount;
      }

      maxScroll = pageCount * itemSize - 70;
      this.selectedItem = (Item)this.items.elementAt(this.selectedIndex);
      this.selectedHelp = this.selectedItem.description;
      this.selectedName = this.selectedItem.slotIndex > 0?"(+" + this.selectedItem.slotIndex + ") " + this.selectedItem.name:this.selectedItem.name;
      this.desc2 = Strings.detailLabel() + ": " + this.selectedItem.price + Strings.unitLabel() + "(" + (int)this.selectedItem.expireDays + Strings.expiryUnit() + ")";
   }

   /**
    * Reads from items at selectedIndex directly rather than the cached selectedItem field.
    */
   public Item getSelectedItem() {
      return (Item)this.items.elementAt(this.selectedIndex);
   }
}
