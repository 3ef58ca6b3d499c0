/*
 * Shows a scrollable, paged list of player entries in several list modes, draws each row with
 * level, class, score and icons, and turns keys and touches into selection moves, page requests or
 * command runs. setItems or setListItems must run before update or paint, because they set items,
 * listMode, the scroll range and the soft commands. update writes the wanted scroll into
 * scrollOffset, animateScroll eases scrollTarget toward it, and paintItems draws with
 * scrollTarget. goPrevious and goNext send page requests to Engine and set navigating, so the next
 * onEnter starts again at the top.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.q;

public final class ItemListScreen extends BaseScreen {
   public static ItemListScreen instance = null;
   /**
    * Every element is cast to PlayerInfo in onEnter and paintItems.
    */
   public Vector items = null;//danh sach item
   public int selectedIndex = 0;
   public int page = 0;//page de phan biet tung trang items
   public String title;
   /**
    * Values at or below zero pick a Panel list whose index is -listMode; 2 is BUFF and 3 is
    * FRIENDS, neither of which pages, and 5 is FUND, which pages within a level.
    */
   public int listMode = 0;
   public static final int FRIENDS = 3;
   public static final int BUFF = 2;
   public static final int FUND = 5;
   MenuCommand okCommand = new MenuCommand(Strings.okLabel(), new UseAction());
   MenuCommand detailCommand = new MenuCommand(Strings.detailLabel(), new DetailAction2(this));
   MenuCommand backCommand = new MenuCommand(Strings.backLabel(), new ResultDispatchAction(this));
   MenuCommand menuCommand = new MenuCommand(Strings.menuLabel(), new EquipAction(this));
   private MenuCommand previousCommand = new MenuCommand(Strings.previousLabel(), new DialogSelectTask(this));
   MenuCommand nextCommand = new MenuCommand(Strings.nextLabel(), new ItemInputAction(this));
   /**
    * Upper bound for scrollOffset, recomputed from row count and row height and never below zero.
    */
   private int maxScrollOffset;
   /**
    * Set by both paging methods; while true, onEnter resets scroll and selection.
    */
   boolean navigating;
   /**
    * Scroll position that input asks for; scrollTarget is the eased value that paintItems draws
    * with.
    */
   private int scrollOffset;
   private int scrollTarget;
   private int scrollStep;
   private String labels[] = Strings.listTitles();
   /**
    * Row height in pixels; setItems makes it 70 for FUND rows, which carry two extra info lines,
    * and 40 otherwise.
    */
   private int itemHeight = 40;
   /**
    * Drag state: the scroll and touchPosition captured when a touch starts, used to move the list
    * and to tell a swipe from a tap.
    */
   private int dragStartScroll = 0;
   private boolean dragging = false;
   private int dragStartY;

   private void goPrevious() {
      navigating = true;
      // BUFF and FRIENDS lists have a single page, and page 0 has no page before it.
      if (listMode == 2 || listMode == 3) return;
      if (page <= 0) return;
      // Panel lists pass -listMode as the panel index and show no loading dialog; FUND asks for a
      // page of the current level's list; other modes use the plain page request.
      if (listMode <= 0) {
         Engine.getInstance().requestPanelPage((byte) (-listMode), page - 1);
      } else {
         if (listMode == 5) {
            Engine.getInstance().requestLevelPage((byte) (page - 1), LevelScreen.secondInstance.level.id);
            GameCanvas.sendDialogWating(Strings.loadingText());
            return;
         }
         Engine.getInstance().requestPage(page - 1);
         GameCanvas.sendDialogWating(Strings.loadingText());
      }
   }

   /**
    * Clears the current screen before showing the one this list was opened from.
    */
   static void dismiss(ItemListScreen p) {
      GameCanvas.cScreen = null;
      p.previousScreen.show();
   }

   @Override
   public final void animateScroll() {
      // Each call moves scrollTarget a quarter of the remaining gap: with target 0 and offset 100
      // the steps are 25, then 18, then 14, so the list slides over several frames.
      if (scrollTarget != scrollOffset) {
         scrollTarget += scrollStep = ((scrollOffset - scrollTarget) >> 2);
      }
   }

   @Override
   public final void onEnter(BaseScreen prevScreen) {

      if (navigating) {
         scrollOffset = 0;
         scrollTarget = 0;
         selectedIndex = 0;
      }
      super.onEnter(prevScreen);
      // Asks Engine for the picture of each listed player on every entry.
      for (int i = 0; i < items.size(); i++) {
         PlayerInfo j = (PlayerInfo) items.elementAt(i);
         Engine.getInstance().requestPlayerImage(j.id);
      }
   }

   @Override
   public final void update() {
      super.update();
      if (GameCanvas.inputKey[8]) {
         GameCanvas.inputKey[8] = false;
         selectedIndex++;
         // Moving down past the last row wraps to the first.
         if (selectedIndex == items.size()) {
            selectedIndex = 0;
         }
         // Keeps the selected row some way down the screen: itemHeight 40, index 5, hh 160 and
         // update 25 give 200 - (160 - 75) = 115, which is then clamped into 0..maxScrollOffset.
         scrollOffset = selectedIndex * itemHeight - (GameCanvas.hh - (update * (3)));
         if (scrollOffset < 0) {
            scrollOffset = 0;
         }
         if (scrollOffset > maxScrollOffset) {
            scrollOffset = maxScrollOffset;
         }
         // At either end the eased scroll jumps straight there, so a wrap does not slide across
         // the whole list.
         if (selectedIndex == items.size() - 1 || selectedIndex == 0) {
            scrollTarget = scrollOffset;
         }
      } else if (GameCanvas.inputKey[2]) {
         GameCanvas.inputKey[2] = false;
         selectedIndex--;
         // Moving up past the first row wraps to the last.
         if (selectedIndex < 0) {
            selectedIndex = items.size() - 1;
         }
         scrollOffset = selectedIndex * itemHeight - (GameCanvas.hh - (update * (3)));
         if (scrollOffset < 0) {
            scrollOffset = 0;
         }
         if (scrollOffset > maxScrollOffset) {
            scrollOffset = maxScrollOffset;
         }
         if (selectedIndex == items.size() - 1 || selectedIndex == 0) {
            scrollTarget = scrollOffset;
         }
      } else {
         // Keys 4 and 6 page backward and forward; each flag is cleared so one press sends one
         // request.
         if (GameCanvas.inputKey[4]) {
            GameCanvas.inputKey[4] = false;
            goPrevious();
         } else if (GameCanvas.inputKey[6]) {
            GameCanvas.inputKey[6] = false;
            goNext();
         }
      }
      if (GameCanvas.onTouch) {
         // The first touch frame records where the drag began; later frames set scrollOffset from
         // that start by xTouch - yTouch, clamped as with key scrolling.
         if (!dragging) {
            dragStartScroll = scrollTarget;
            dragging = true;
            dragStartY = GameCanvas.touchPosition;
         }
         scrollOffset = (int) (dragStartScroll + GameCanvas.xTouch - GameCanvas.yTouch);
         if (scrollOffset > maxScrollOffset) {
            scrollOffset = maxScrollOffset;
         }

         if (scrollOffset < 0) {
            scrollOffset = 0;
         }
      }
      if (GameCanvas.onClick) {
         dragging = false;
         // A release more than 50 pixels from where the drag began counts as a swipe and pages the
         // list instead of selecting a row.
         if (Math.abs(GameCanvas.touchPosition - dragStartY) > 50) {
            if (GameCanvas.touchPosition > dragStartY) {
               goNext();
               return;
            }
            goPrevious();
            return;
         }
         int dy = GameCanvas.xTouch - GameCanvas.yTouch;
         // Only a near-still tap, moving under 10 pixels, above the bottom strip of height paint
         // selects; the row comes from tap y plus scrollOffset, minus twice update, divided by row
         // height.
         if (GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - BaseScreen.paint) && Math.abs(dy) < 10) {
            int index = (int) ((GameCanvas.yTouch + scrollOffset - (update << 1)) / itemHeight);
            // tapping the selected row again runs the left command, or the center one if there is none
            if (index == selectedIndex) {
               MenuCommand command = FlushPendingAction;
               if (command == null) {
                  command = EnterRoomAction;
               }
               if (command != null) {
                  command.action.run();
               }
            }
            // The index is clamped to the list bounds, so a tap below the last row selects the
            // last row.
            selectedIndex = index;
            if (selectedIndex < 0) {
               selectedIndex = 0;
            }
            if (selectedIndex >= items.size()) {
               selectedIndex = items.size() - 1;
            }
         }


      }
   }

   protected final void goNext() {
      navigating = true;
      // Pages forward in the same way as goPrevious, with page + 1.
      if (listMode == 2 || listMode == 3) return;

      if (listMode <= 0) {
         Engine.getInstance().requestPanelPage((byte) (-listMode), page + 1);
      } else {
         if (listMode == 5) {
            Engine.getInstance().requestLevelPage((byte) (page + 1), LevelScreen.secondInstance.level.id);
            GameCanvas.sendDialogWating(Strings.loadingText());
            return;
         }
         Engine.getInstance().requestPage(page + 1);
         GameCanvas.sendDialogWating(Strings.loadingText());
      }
   }

   @Override
   public final void paint(q g) {
       g.t(0,0, GameCanvas.wdith, GameCanvas.hieght);
      BackgroundDrawer.draw(g);
      Background.draw(g);
      for (int i = 0; i <= GameCanvas.wdith; i += 32) {
         g.d(MapScreen.backgroundImage, i, GameCanvas.hieght - 62, 0);
      }
      g.u(0x157aba);
      g.l(0, 25, GameCanvas.wdith, BaseScreen.update);
      String title;

      // FUND lists show a fixed title with the level name below; a name wider than the screen
      // minus 20 pixels is cut to the first piece splitToWidth returns, plus an ellipsis.
      if (listMode == FUND) {
         title = LevelScreen.secondInstance.level.name;
         Fonts.titleFont.drawString(g, Strings.levelListTitle(), 10, 3, 0);
         title = Fonts.smallFont.getWidth(title) > GameCanvas.wdith - 20
                 ? (Fonts.smallFont.splitToWidth(title, GameCanvas.wdith - 20)[0] + "...") : title;

         Fonts.smallFont.drawString(g, title, 10, 28, 0);

      } else {
         // Other positive modes take their title from labels at index listMode; panel modes use
         // the Panel sub-menu text at -listMode and also show this.title on the right.
         if (listMode > 0) {
            Fonts.titleFont.drawString(g, labels[listMode], GameCanvas.wdith / 2, 3, 17);
             Fonts.smallFont.drawString(g, Strings.listHeaderText(), 10, 28, 0);
         }else {
            Fonts.titleFont.drawString(g, Panel.subMenuItems[7][-listMode], GameCanvas.wdith / 2, 3, 17);
             // One specific panel title also gets the point icon to the left of centre.
             if (Panel.subMenuItems[7][-listMode].equals("DANH D\u1ef0")) {
                 g.d(pointIcon, GameCanvas.wdith / 2 - 60, 4, 0);
             }
             Fonts.smallFont.drawString(g, Strings.listHeaderText(), 10, 28, 0);
             Fonts.smallFont.drawString(g, this.title, GameCanvas.wdith - 10, 28, 1);
        }
      }
      // An empty BUFF list shows three lines of text in place of rows.
      if (items.size() == 0 && listMode == BUFF) {
         Fonts.normalFont.drawString(g, Strings.emptyListText1(), GameCanvas.hw, 50, 2);
         Fonts.normalFont.drawString(g, Strings.emptyListText2(), GameCanvas.hw, 75, 2);
         Fonts.normalFont.drawString(g, Strings.emptyListText3(), GameCanvas.hw, 90, 2);
      }
      paintItems(g);
      super.paint(g);
   }

   @Override
   public final void onHide() {
      Background.update();
      animateScroll();
   }

   /**
    * Commands are built only when the screen has none, so those made on the first call stay for
    * later calls; mode 2 gets a menu command in the centre slot.
    */
   public final void setItems(int panelType, Vector items) {
      listMode = panelType;
      this.items = items;
      selectedIndex = 0;
      if (maxScrollOffset < 0) {
         maxScrollOffset = 0;
      }

      if (!hasCommands()) {
         FlushPendingAction = GameCanvas.cScreen instanceof MapScreen ? previousCommand : nextCommand;
         EnterRoomAction = panelType == 2 ? new MenuCommand("Menu", new BuildMenuAction2(this)) : backCommand;
         rightCommand = new MenuCommand(Strings.closeLabel(), new PanelRefreshAction(this));

      }
      itemHeight = (panelType == FUND ? 30 : 0) + 40;
      // Example: 10 rows of 40 with hieght 320, update 25 and paint 30 give 400 - (320 - 80) + 10
      // = 170; a list shorter than the view clamps to 0.
      maxScrollOffset = items.size() * itemHeight - (GameCanvas.hieght - (update * 2 + paint)) + 10;
      if (maxScrollOffset < 0) {
         maxScrollOffset = 0;
      }
   }

   private void paintItems(q g) {

      int yOffset = update;
      int itemH = itemHeight;
      g.w(0, yOffset + 25);// hien thi tu vi tri yoffset
      g.t(0, 1, GameCanvas.wdith, GameCanvas.hieght - 46 - yOffset);
      g.w(0, -scrollTarget);
      // Row i starts at y = i * itemH; the selected row is filled even when it lies off screen.
      for (int i = 0, y = 0; i < items.size(); i++, y += itemH) {
         if (i == selectedIndex) {
            g.u(0xffd200);
            g.l(0, y, GameCanvas.wdith, itemH);
         }
         // Rows lying wholly outside one screen height measured from -g.s() are not drawn.
         if (!((i + 1) * itemH <= -g.s() || i * itemH >= -g.s() + GameCanvas.hieght)) {
            PlayerInfo item = (PlayerInfo) items.elementAt(i);
            String name = item.name;
            // BUFF and FUND rows push the level text 9 pixels to the right.
            byte left = (byte) (listMode == BUFF || listMode == FUND ? 9 : 0);
            String s = item.level + "." + PlayerInfo.classNames[item.classId];
            // Example: level 12, score 1200 and change 5 give "12.<class> (1200+5%)"; a change of
            // -3 gives "(1200-3%)", since the minus sign comes from the number itself.
            if (item.score != 0) {
               s += " (" + item.score + (item.scoreChange < 0 ? "" : "+") + item.scoreChange + "%)";
            }
            Fonts.normalFont.drawString(g, s, left + 30, y + 3, 0);
            String s2 = item.statusText;
            if (s2 != null && s2 != "") {
               Fonts.normalFont.drawString(g, s2, GameCanvas.wdith - 5, y + 19, 1);
            }
            // A badge sits at x 30, so the name moves to x 45.
            if (item.badge != null) {
               g.d(item.badge, 30, y + 20, 0);
               Fonts.normalFont.drawString(g, name, 45, y + 19, 0);

            } else {
               Fonts.normalFont.drawString(g, name, 30, y + 19, 0);
            }

            Artillery.drawUnit(g, item.unitType, 0, 12, y + (listMode == FUND ? 30 : 35), 2, item.unitParts);
            MapScreen.drawIcon(g, item.classId, 22, y + (listMode == FUND ? -1 : 4), 3);
            // In mode 2 and FUND, the online flag picks the first or second frame image.
            if (listMode == 2 || listMode == FUND) {
               g.d(MapScreen.frameImages[item.online ? 0 : 1], 33, y + 12, 3);
            }
            // FUND rows add two info lines and the points count, which fill the taller 70 pixel
            // row.
            if (listMode == FUND) {
               Fonts.normalFont.drawString(g, item.infoLine1, 5, y + 35, 0);
               Fonts.normalFont.drawString(g, item.infoLine2, 5, y + 51, 0);
               g.d(pointIcon, GameCanvas.wdith - 5, y + 20, 24);
               Fonts.normalFont.drawString(g, String.valueOf(item.points), GameCanvas.wdith - 10, y + 40, 1);
            }
         }
      }
   }

   /**
    * Unlike setItems, always replaces the commands, resets scroll and selection, and sizes the
    * scroll range at 57 pixels per row.
    */
   public final void setListItems(Vector items) {
       listMode = FRIENDS;
       this.items = items;
       maxScrollOffset = items.size() * 57 - (GameCanvas.hieght - update * 3 - 7);
       if (maxScrollOffset < 0)
           maxScrollOffset = 0;
       selectedIndex = 0;
       scrollOffset = 0;
       scrollTarget = 0;
       FlushPendingAction = previousCommand;
       EnterRoomAction = backCommand;
       rightCommand = new MenuCommand(Strings.closeLabel(), new ConfirmAction4(this));
   }
}
