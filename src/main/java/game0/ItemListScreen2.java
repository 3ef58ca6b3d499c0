/*
 * A scrolling item list that slides in from the right and tracks one selected row. setItems must
 * run before show, update or paint, because it stores the list and computes maxScroll from it.
 * update turns key presses, touch drags and taps into changes of selected and scrollTarget. tick
 * eases scrollPos toward scrollTarget and moves slideX toward 0. paint draws the header and then
 * the visible rows, shifted by scrollPos and slideX. Most list state is static, so every instance
 * shares it.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemListScreen2 extends BaseScreen {
   public static String message;
   private static boolean showList = true;
   static boolean active;
   /**
    * Horizontal offset of the list. show sets it to the screen width and tick shrinks it to 0.
    */
   private int slideX;
   public static int selected;
   private static int maxScroll;
   public static int scrollPos;
   public static int scrollTarget;
   private static int scrollStep;
   private static int scrollFrac;
   public static Vector items;
   private static Vector menuItems;
   private static Image icon = GameScreen.modeIcon;
   private static Image checkIcon = GameScreen.lockIcon2;
   public byte level;
   public static ItemListScreen2 instance;
   private int touchStart = 0;
   private boolean touchDown = false;

   /**
    * Null or empty text falls back to the numeric code. For example, code 7 with "" gives the
    * label followed by ": 7".
    */
   public static void setMessage(int code, String text) {
      message = text != null && !text.equals("") ? Strings.itemLabel() + ": " + text : Strings.itemLabel() + ": " + code;
   }

   private static void drawList(int x, Graphics graphics) {
      // Touch screens use 40-pixel rows and others use lineHeight. setItems and update pick the
      // row height the same way, so scrolling and hit tests match the drawing.
      int rowHeight = GameCanvas.isTouch ? 40 : lineHeight;
      graphics.translate(0, rowHeight + (GameCanvas.isTouch ? 14 : 25));
      graphics.setClip(x, GameCanvas.isTouch ? -10 : 1, GameCanvas.screenWidth, GameCanvas.screenHeight);
      // After this shift, rows can be drawn at list coordinates. Row n sits at n * rowHeight no
      // matter how far the list has scrolled.
      graphics.translate(0, 0 - scrollPos);
      // y starts one row above 0, so the first pass of the loop places row 0 at 0.
      int y = 0 - rowHeight;
      int index = 0;

      while(index < items.size()) {
         y += rowHeight;
         // Only rows from one row above scrollPos to one screen below it are drawn. Every other
         // row still advances y, which keeps the positions that follow correct.
         if (y >= scrollPos - rowHeight && y <= scrollPos + GameCanvas.screenHeight) {
            if (index == selected) {
               graphics.setColor(16767817);
               graphics.fillRect(x, y - (GameCanvas.isTouch ? 10 : 0), GameCanvas.screenWidth, rowHeight);
            }

            ItemInfo info = (ItemInfo)items.elementAt(index);
            // Items with an empty name show the label plus their id.
            String name = Strings.itemLabel() + " " + info.id;
            if (!info.name.equals("")) {
               name = info.name;
            }

            // The icon image is a vertical strip of 18x17 frames, and iconIndex picks the frame
            // whose top is at iconIndex * 17.
            graphics.drawRegion(icon, 0, info.iconIndex * 17, 18, 17, 0, x + 8, y + 1, 0);
            Fonts.regular.drawString(graphics, name, x + 30, y + 2, Fonts.LEFT);
            Fonts.regular.drawString(graphics, info.count + "/" + info.maxCount, GameCanvas.screenWidth + x - 3, y + 2, Fonts.RIGHT);
            Fonts.regular.drawString(graphics, info.price + Strings.currencyUnit(), GameCanvas.screenWidth + x - 30, y + 2, Fonts.RIGHT);
            if (info.locked) {
               // Anchor 24 is TOP|RIGHT in the MIDP Graphics constants. The lock icon therefore
               // ends 5 pixels left of the right-aligned price text.
               graphics.drawImage(checkIcon, GameCanvas.screenWidth + x - 30 - Fonts.regular.stringWidth(info.price + Strings.currencyUnit()) - 5, y + 1, 24);
            }
         }

         ++index;
      }

      // Undoes all translation so that later painting, such as super.paint, starts from the screen
      // origin.
      graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
   }

   public ItemListScreen2() {
      this.leftCommand = new MenuItem2(Strings.openLabel(), new OpenListAction(this));
      this.centerCommand = new MenuItem2(Strings.viewLabel(), new ShowItemAction(this));
      this.rightCommand = new MenuItem2(Strings.resetLabel(), new ResetAction(this));
   }

   static void loadLevel(ItemListScreen2 screen) {
      // Shows a waiting dialog first, then requests the data for this screen's level.
      GameCanvas.sendDialogWaiting(Strings.waitMessage());
      ChatManager.getInstance().requestLevel(screen.level);
   }

   public static void setItems(Vector list) {
      menuItems = ListMenu.instance.items;
      items = list;
      int rowHeight = GameCanvas.isTouch ? 40 : lineHeight;
      // maxScroll is the content height minus the visible height. The visible height is the screen
      // minus four lineHeights, and 5 less on touch screens. Example: 10 touch rows on a 320-pixel
      // screen with lineHeight 20 gives 400 - (320 - 80 - 5) = 165. A short list makes it
      // negative; the later clamp to 0 handles that.
      maxScroll = rowHeight * items.size() - (GameCanvas.screenHeight - (lineHeight << 2) - (GameCanvas.isTouch ? 5 : 0));
   }

   static void showWaiting() {
      ChatManager.getInstance().requestRoomList();
      GameCanvas.sendDialogWaiting(Strings.waitMessage());
   }

   @Override
   public final void show() {
      super.show();
      this.slideX = GameCanvas.screenWidth;
      active = true;
      selected = 0;
      // On a screen taller than two lines this start value is negative, so after the two clamps
      // scrollTarget opens at 0.
      scrollTarget = 0 - (GameCanvas.screenHeight - lineHeight * 2);
      if (scrollTarget > maxScroll) {
         scrollTarget = maxScroll;
      }

      if (scrollTarget < 0) {
         scrollTarget = 0;
      }

      // selected was just set to 0, so scrollPos jumps straight to the target and the list opens
      // without a scroll animation.
      if (selected == items.size() - 1 || selected == 0) {
         scrollPos = scrollTarget;
      }

   }

   // Eases scrollPos toward scrollTarget, carrying a 4-bit fixed-point remainder.
   @Override
   public final void animateScroll() {
      if (scrollPos != scrollTarget) {
         scrollStep = scrollTarget - scrollPos << 2;
         scrollPos += scrollStep + scrollFrac >> 4;
         scrollFrac = scrollStep + scrollFrac & 15;
      }

   }

   @Override
   public final void update() {
      super.update();
      if (items.size() != 0 && items != null) {
         boolean moved = false;
         boolean[] keys = GameCanvas.inputKey;
         // Key slot 8 moves selected forward and slot 2 moves it back, each wrapping at the ends.
         // The slot is cleared so that one press moves one row.
         if (keys[8]) {
            keys[8] = false;
            ++selected;
            if (selected >= items.size()) {
               selected = 0;
            }

            moved = true;
         } else if (keys[2]) {
            keys[2] = false;
            --selected;
            if (selected < 0) {
               selected = items.size() - 1;
            }

            moved = true;
         }

         if (GameCanvas.onTouch) {
            // The drag start is captured only on the first touched frame, so the whole drag is
            // measured from where the list was at the press.
            if (!this.touchDown) {
               this.touchStart = scrollPos;
               this.touchDown = true;
            }

            // The target is the scroll position at touch start plus (pressY - yTouch). The 0
            // clamp comes last, so a list shorter than the view ends at 0.
            scrollTarget = this.touchStart + (GameCanvas.pressY - GameCanvas.yTouch);
            if (scrollTarget > maxScroll) {
               scrollTarget = maxScroll;
            }

            if (scrollTarget < 0) {
               scrollTarget = 0;
            }
         }

         int rowHeight = GameCanvas.isTouch ? 40 : lineHeight;
         if (GameCanvas.onClick) {
            // A release ends the drag. A release that moved under 10 pixels since the press counts
            // as a tap.
            this.touchDown = false;
            if (Math.abs(GameCanvas.pressY - GameCanvas.yTouch) < 10) {
               // A tap on the already selected row runs leftCommand's action, or centerCommand's if
               // leftCommand is null. This happens before selected is changed.
               int offset = scrollTarget + GameCanvas.yTouch - (lineHeight + 25);
               // Negative offsets map to -1 instead of truncating toward 0. For example, -5 / 40
               // would give row 0 and could fire the command for row 0 when it is selected. The
               // clamp below still selects row 0.
               int row = offset < 0 ? -1 : offset / rowHeight;
               if (row == selected) {
                  MenuItem2 item = this.leftCommand;
                  if (item == null) {
                     item = this.centerCommand;
                     if (item != null) {
                        item.action.run();
                     }
                  } else {
                     item.action.run();
                  }
               }

               selected = row;
               if (selected < 0) {
                  selected = 0;
               }

               // A tap below the last row selects the last row.
               if (selected >= items.size()) {
                  selected = items.size() - 1;
               }
            }
         }

         if (moved) {
            // Scrolls so the selected row sits near the bottom of the view. Example: selected 9,
            // rowHeight 40, screen 320 gives 360 - 240 = 120, then the clamps keep it within 0 and
            // maxScroll.
            scrollTarget = selected * rowHeight - (GameCanvas.screenHeight - (rowHeight << 1));
            if (scrollTarget > maxScroll) {
               scrollTarget = maxScroll;
            }

            if (scrollTarget < 0) {
               scrollTarget = 0;
            }

            // Snapping at the first and last rows makes a wrap-around jump at once instead of
            // sliding across the whole list.
            if (selected == items.size() - 1 || selected == 0) {
               scrollPos = scrollTarget;
            }
         }

      }
   }

   @Override
   public final void paint(Graphics graphics) {
      Background.draw(graphics);
      Background2.draw(graphics);
      int x = 0;

      while(x <= GameCanvas.screenWidth) {
         // Tiles the image every 32 pixels across a band that starts 62 pixels above the bottom of
         // the screen.
         graphics.drawImage(BattleLobby.backgroundImage, x, GameCanvas.screenHeight - 62, 0);
         x += 32;
      }

      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      menuItems.elementAt(ListMenu.instance.selectedIndex);
      Fonts.title.drawString(graphics, Strings.levelLabel() + " " + this.level, 10, 3, Fonts.LEFT);
      graphics.setColor(2378093);
      graphics.fillRect(0, 25, GameCanvas.screenWidth, lineHeight);
      Fonts.header.drawString(graphics, Strings.listHeader(), 10, 28, Fonts.LEFT);
      if (showList) {
         drawList(this.slideX, graphics);
      }

      super.paint(graphics);
   }

   @Override
   public final void tick() {
      Background2.update();
      this.animateScroll();
      if (active && this.slideX > 0) {
         // slideX loses half its value each tick, and at least 1, so 240 runs 120, 60, 30, 15, 8,
         // 4, 2, 1, 0. This only happens while active is set.
         this.slideX -= Math.max(this.slideX / 2, 1);
      }

   }
}
