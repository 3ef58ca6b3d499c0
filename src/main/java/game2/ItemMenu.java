/*
 * Shows the player's items (SlotMenu.allItems) as a scrolling grid, with key and touch navigation
 * and a quantity-picking confirm mode. onShow and onEnter both call reload, which resets the
 * selection, counts grid rows and builds the soft-key commands. Each tick, update re-reads the
 * item vector and eases the drawn scroll towards the target, and update7 handles input. Both input
 * paths call updateSelection, which caches the selected item's texts and sets a new scroll target
 * that paint uses. The scroll fields are static, so every instance shares them.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemMenu extends ScrollScreen {
   MenuItem secondaryButton;
   private ItemInfo selectedItem;
   public static ItemMenu instance;
   private MenuItem menuButton;
   /**
    * scrollX is the scroll target and scrollPos the offset actually drawn; update moves scrollPos
    * towards scrollX.
    */
   private static int scrollX = 0;
   private static int scrollPos = 0;
   /**
    * Holds the low 4 bits carried from one easing step to the next, so small gaps still converge.
    */
   private static int scrollFraction = 0;
   private static int scrollDelta = 0;
   int pendingTarget;
   private String selectedDescription;
   private int pageCount;
   private int itemCount;
   private int columns;
   private String selectedName;
   private Slot scrollTween;
   Vector items;
   boolean dirty;
   private int scrollStart;
   private boolean dragging;
   public int selectedIndex;
   private int rowHeight;
   private MenuItem backButton;
   boolean confirmMode;
   /**
    * Amount chosen in confirm mode, starting at 1; every change is copied into the selected item's
    * maxStack.
    */
   long quantity;
   private static int maxScroll = 0;

   public ItemMenu() {
      itemCount = 0;
      columns = 8;
      new Vector();
      items = new Vector();
      dirty = false;
      scrollTween = new Slot(0, 1);
      quantity = 1L;
      scrollStart = 0;
      dragging = false;
      // Centres the panel on the screen using an 85-pixel half-extent, with the vertical centre
      // taken over the height left after GameScreen.paint.
      posX = GameCanvas.wdith / 2 - 85;
      posY = (GameCanvas.hieght - GameScreen.paint) / 2 - 85;
      panelHeight = 180;
      computeWidth();
      title = Strings.itemMenuTitle();
      // rowHeight is also the cell width (paint uses column * rowHeight), so touch gives 4 cells
      // of 40 px and keys give 6 cells of 28 px.
      if (GameCanvas.isTouch) {
         columns = 4;
         rowHeight = 40;
      } else {
         columns = 6;
         rowHeight = 28;
      }

      backButton = new MenuItem(Strings.backLabel(), new BackAction(this));
   }

   private void reload() {
      selectedIndex = 0;
      closing = false;
      // Runs against the previous vector, before items is replaced below.
      if (items.size() == 0) {
         ItemMenuScreen.currentIndex = 0;
      }

      items = SlotMenu.allItems;
      // Rounds up to whole grid rows: 13 items in 6 columns gives 2, then 3.
      pageCount = items.size() / columns;
      if (items.size() % columns != 0) {
         ++pageCount;
      }

      centerCommand = backButton;
      menuButton = new MenuItem("Menu", new ItemAction(this));
      secondaryButton = new MenuItem(Strings.cancelLabel(), new CancelAction(this));
      rightCommand = new MenuItem(Strings.detailLabel(), new DetailAction(this));
      // updateSelection indexes into items, so it is skipped when the list is empty.
      if (items.size() != 0) {
         updateSelection();
      }

   }

   @Override
   public final void onShow() {
      super.onShow();
      reload();
   }

   @Override
   public final void onEnter(GameScreen previous) {
      super.onEnter(previous);
      reload();
   }

   @Override
   public final void update7() {
      super.update7();
      if (items.size() != 0) {
         if (!confirmMode) {
            // Keys 4 and 6 step left and right and wrap at the ends; keys 8 and 2 jump one row and
            // clamp. Each flag is cleared so a press is handled once. itemCount comes from update.
            if (GameCanvas.inputKey[4]) {
               GameCanvas.inputKey[4] = false;
               --selectedIndex;
               if (selectedIndex < 0) {
                  selectedIndex = itemCount - 1;
               }

               updateSelection();
            }

            if (GameCanvas.inputKey[6]) {
               GameCanvas.inputKey[6] = false;
               ++selectedIndex;
               if (selectedIndex > itemCount - 1) {
                  selectedIndex = 0;
               }

               updateSelection();
            }

            if (GameCanvas.inputKey[8]) {
               GameCanvas.inputKey[8] = false;
               // For example, index 10 of 13 items with 6 columns becomes 16, which is clamped to
               // 12.
               selectedIndex += columns;
               if (selectedIndex > itemCount - 1) {
                  selectedIndex = itemCount - 1;
               }

               updateSelection();
            }

            if (GameCanvas.inputKey[2]) {
               GameCanvas.inputKey[2] = false;
               selectedIndex -= columns;
               if (selectedIndex < 0) {
                  selectedIndex = 0;
               }

               updateSelection();
            }

            // The first touch frame records the current scroll, then the drag offset is added to
            // it and clamped to 0..(pageCount - 1) * rowHeight.
            if (GameCanvas.onTouch) {
               if (!dragging) {
                  scrollStart = scrollPos;
                  dragging = true;
               }

               int drag = GameCanvas.xTouch - GameCanvas.yTouch;
               scrollX = scrollStart + drag;
               if (scrollX < 0) {
                  scrollX = 0;
               }

               int limit = Math.max(0, (pageCount - 1) * rowHeight);
               if (scrollX > limit) {
                  scrollX = limit;
               }
            }

            if (GameCanvas.onClick && GameCanvas.checkClick(posX, posY, panelWidth, panelHeight)) {
               int drag = GameCanvas.xTouch - GameCanvas.yTouch;
               dragging = false;
               // Movement under 10 px counts as a tap rather than a drag.
               if (Math.abs(drag) < 10) {
                  int index = 0;
                  if (GameCanvas.checkClick(posX, posY + 20, 160, 80)) {
                     // Row comes from the scrolled Y within the list and column from the X past an
                     // 8 px inset. With rowHeight 40, 4 columns, scrollX 0, Y offset 50 and X
                     // offset 90: 50/40 = 1, times 4, plus 90/40 = 2, gives 6.
                     index = (scrollX + GameCanvas.yTouch - posY - 20) / rowHeight * columns + (GameCanvas.pointerX - posX - 8) / rowHeight;
                  } else {
                     index = 0;
                  }

                  // Only -1 aborts; other out-of-range values are clamped to 0..items.size() - 1
                  // below.
                  if (index == -1) {
                     return;
                  }

                  // Tapping the already selected item triggers the center command
                  if (index == selectedIndex && centerCommand != null) {
                     centerCommand.action.run();
                  }

                  selectedIndex = index;
                  if (index < 0) {
                     selectedIndex = 0;
                  }

                  if (selectedIndex > items.size() - 1) {
                     selectedIndex = items.size() - 1;
                  }

                  updateSelection();
               }
            }
         } else {
            // A left key or a tap on the left half of a 200 px box at screen centre lowers the
            // quantity. The step is 5 when the stack exceeds 5, otherwise 1, and reaching 0
            // unmarks the item.
            ItemInfo item = getSelectedItem();
            if (GameCanvas.inputKey[4] || GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2 - 100, GameCanvas.hieght / 2 - 100, 100, 200)) {
               GameCanvas.inputKey[4] = false;
               if (item.stackCount > 5L) {
                  quantity -= 5L;
               } else {
                  --quantity;
               }

               if (quantity <= 0L) {
                  item.stackable = false;
                  quantity = 0L;
               }

               item.maxStack = quantity;
            }

            if (GameCanvas.inputKey[6] || GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2, GameCanvas.hieght / 2 - 100, 100, 200)) {
               GameCanvas.inputKey[6] = false;
               if (item.stackCount > 5L) {
                  // From 1 the step is 4, so values run 1, 5, 10 and so on. Overshooting reverts
                  // by 5: with stackCount 12, 10 goes to 15 and back to 10. Small stacks step by 1
                  // up to stackCount.
                  long next = quantity + (quantity != 1L ? 5L : 4L);
                  quantity = next;
                  if (next > item.stackCount) {
                     quantity = next - 5L;
                  }
               } else if (quantity >= item.stackCount) {
                  quantity = item.stackCount;
               } else {
                  ++quantity;
               }

               item.maxStack = quantity;
               item.stackable = true;
            }
         }

      }
   }

   @Override
   public final void paint(Graphics g) {
      super.paint(g);
      g.setColor(3832504);
      // Panel background, with a clip 170 px wide around the screen centre; the grid starts 2 px
      // inside the clip.
      g.fillRoundRect(GameCanvas.wdith / 2 - 85, posY + 23, 170, 115, 6, 6);
      int top = posY + 29;
      int clipX = GameCanvas.wdith / 2;
      int left = clipX - 78;
      clipX -= 80;
      g.setClip(clipX, posY + 27, 170, 105);
      // Shifting by -scrollPos scrolls the rows inside the clip.
      g.translate(0, -scrollPos);
      g.setColor(16767817);
      int column = 0;
      int row = 0;

      for(int i = 0; i < items.size(); ++i) {
         ItemInfo item = (ItemInfo)items.elementAt(i);
         int x = column * rowHeight + left + ItemMenuScreen.touchOffsetX;
         int y = row * rowHeight + top + ItemMenuScreen.touchOffsetY;
         if (i == selectedIndex) {
            // The highlight is a 40 px square offset by -12 on touch, and a 20 px square offset by
            // -2 otherwise.
            g.fillRect(x - (GameCanvas.isTouch ? 12 : 2), y - (GameCanvas.isTouch ? 12 : 2), GameCanvas.isTouch ? 40 : 20, GameCanvas.isTouch ? 40 : 20);
            if (!GameCanvas.isTouch) {
               // On keypads the target keeps the selected row about 84 px below the panel top.
               scrollX = y - (posY + 84);
            }
         }

         // Items marked in confirm mode get a coloured square behind the icon.
         if (item.stackable) {
            g.setColor(5612786);
            g.fillRect(x, y, 16, 16);
         }

         item.drawItem(g, x, y, item.slot);
         if (!item.initialized) {
            // Draws 3 - expiryDays dots; a value of 3 or more draws none. The dots are black on
            // the selected cell.
            for(int dot = 0; dot < 3 - item.expiryDays; ++dot) {
               g.setColor(i != selectedIndex ? 16377901 : 0);
               g.fillRect(x + (dot << 2), y, 2, 2);
            }
         }

         ++column;
         if (column == columns) {
            ++row;
            column = 0;
         }
      }

      paintBase(g);
      g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
      g.translate(0, 0);
      PlayerInfo myInfo = TerrainMidlet.myInfo;
      int panelTop = posY;
      // Money and premium balances, joined with a dash and each followed by its unit.
      String balance = Strings.balanceLabel() + ": " + myInfo.money + Strings.moneyUnit() + "-" + myInfo.premium + Strings.premiumUnit();
      Fonts.normal.drawString(g, selectedDescription, GameCanvas.wdith / 2, panelTop + 148, 3);
      Fonts.normal.drawString(g, balance, GameCanvas.wdith / 2, panelTop + 166, 3);
      if (confirmMode) {
         int centerY = GameCanvas.hieght / 2;
         int centerX = GameCanvas.wdith / 2;
         GameScreen.drawDialog(centerX - 75, centerY - 30, 150, 60, g);
         Fonts.normal.drawString(g, Strings.quantityTitle(), GameCanvas.hw, centerY - 15, 2);
         Fonts.normal.drawString(g, quantity + " " + Strings.quantityUnit(), centerX, centerY + 3, 2);
         Image arrow = CharacterSelectScreen.weaponIcons[3];
         // gameTick % 3 moves both arrows 0 to 2 px each tick, in opposite directions.
         int arrowX = centerX - 40 + GameCanvas.gameTick % 3;
         int arrowY = centerY + 5;
         g.drawRegion(arrow, 0, 0, 13, 11, 4, arrowX, arrowY, 0);
         g.drawRegion(CharacterSelectScreen.weaponIcons[3], 0, 0, 13, 11, 7, centerX + 30 - GameCanvas.gameTick % 3, arrowY, 0);
      }

   }

   @Override
   public final void update() {
      super.update();
      items = SlotMenu.allItems;
      itemCount = items.size();
      if (itemCount == 0) {
         return;
      }

      // Can go negative when the rows fit; the later clamp then holds scrollPos at 0.
      maxScroll = pageCount * rowHeight - 110;
      // Ease the scroll position towards the target in 1/16 steps
      int diff;
      // Moves a quarter of the gap per tick: a gap of 40 gives delta 160, so scrollPos rises by 10
      // with fraction 0.
      if ((diff = scrollX - scrollPos) != 0) {
         scrollDelta = diff << 2;
         diff = scrollFraction + scrollDelta;
         scrollPos += diff >> 4;
         scrollFraction = diff & 15;
      }

      if (scrollPos > maxScroll) {
         scrollPos = maxScroll;
      }

      if (scrollPos < 0) {
         scrollPos = 0;
      }

      // The menu soft key is hidden while choosing a quantity.
      leftCommand = confirmMode ? null : menuButton;
   }

   /**
    * Reduces stackCount of the first match and removes the item when it falls to 0 or below. Items
    * whose initialized flag is false match on itemId, and the others match on ownerId. The loop
    * ends right after a removal, so shifted indices are never visited.
    */
   public final void consumeTime(int id, long amount) {
      for(int i = 0; i < items.size(); ++i) {
         ItemInfo item;
         if (!(item = (ItemInfo)items.elementAt(i)).initialized) {
            if (item.itemId != id) {
               continue;
            }

            item.stackCount -= amount;
            if (item.stackCount <= 0L) {
               item.stackCount = 0L;
               items.removeElement(item);
               break;
            }

            return;
         }

         if (item.ownerId == id) {
            item.stackCount -= amount;
            if (item.stackCount > 0L) {
               return;
            }

            item.stackCount = 0L;
            items.removeElement(item);
            break;
         }
      }

   }

   /**
    * Both prompt methods hand the message and a pair of action objects to GameCanvas.showConfirm.
    */
   public final void showMessage(String message) {
      GameCanvas.showConfirm(message, new LogoutAction(this), new ConfirmAction(this));
   }

   /**
    * Linear scan that returns the first item with a matching itemId, or null.
    */
   public final ItemInfo findItem(int id) {
      for(int i = 0; i < items.size(); ++i) {
         ItemInfo item;
         int itemId = (item = (ItemInfo)items.elementAt(i)).itemId;
         if (item.itemId == id) {
            return item;
         }
      }

      return null;
   }

   public final void showPrompt(String message) {
      GameCanvas.showConfirm(message, new ErrorShow(this), new ErrorAction(this));
   }

   public final ItemInfo getSelectedItem() {
      // Returns null on an empty list; otherwise selectedIndex must be in range.
      return items.size() != 0 ? (ItemInfo) items.elementAt(selectedIndex) : null;
   }

   /**
    * Undoes confirm-mode picks: every item is unmarked and its maxStack zeroed.
    */
   public final void clearSelections() {
      for(int i = 0; i < items.size(); ++i) {
         ((ItemInfo)items.elementAt(i)).stackable = false;
         ((ItemInfo)items.elementAt(i)).maxStack = 0L;
      }

      pendingTarget = 0;
   }

   public final void updateSelection() {
      selectedItem = (ItemInfo)items.elementAt(selectedIndex);
      selectedName = selectedItem.describeExtraStats();
      ItemInfo item = selectedItem;
      // For example, slot 3 on "Sword" gives "(+3) Sword".
      selectedDescription = item.slot > 0 ? "(+" + selectedItem.slot + ") " + selectedItem.name : item.name;
      Strings.limitLabels();
      byte useLimit = selectedItem.useLimit;
      scrollTween.x = 0;
      int row = selectedIndex / columns;
      int rows = (items.size() + columns - 1) / columns;
      // The target is the selected row's top, except in the last two rows, where it is pinned to
      // rows * rowHeight - 105 (at least 0). With 30 items, 4 columns and 40 px rows: limit 215,
      // index 9 gives 80, index 25 gives 215.
      int limit = Math.max(0, rowHeight * rows - 105);
      if (row >= rows - 2) {
         scrollX = limit;
      } else {
         scrollX = row * rowHeight;
      }

      if (scrollX < 0) {
         scrollX = 0;
      }

      if (scrollX > limit) {
         scrollX = limit;
      }

   }
}
