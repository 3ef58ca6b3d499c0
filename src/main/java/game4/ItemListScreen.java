/*
 * Shows a scrollable, paged list of PlayerData rows whose layout, title and paging request depend
 * on the mode field. showList or showItems installs the Vector, mode, commands and scroll limit.
 * onShow resets scrolling when a page change asked for it and requests info for each row's uid.
 * update turns key and touch input into selection moves, scroll targets, page requests or command
 * runs. updateScroll eases scrollOffset toward scrollTarget, and paint draws the header before
 * paintItems draws the rows at that offset.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemListScreen extends BaseScreen {
   public int pageIndex;
   /**
    * Values 0 or below pick a label from column 7 of MainMenu.subMenuLabels and a sendUse category
    * by negation; 2 and 3 turn paging off; 5 gives taller rows with detail lines.
    */
   public int mode;
   MenuItem2 cmdUse;
   MenuItem2 cmdDetail;
   MenuItem2 cmdBack;
   MenuItem2 cmdEquip;
   private MenuItem2 cmdClose;
   MenuItem2 cmdCancel;
   private String[] modeTitles;
   public Vector items;
   public int selectedIndex;
   private int itemHeight;
   private int dragStartY;
   /**
    * scrollTarget is where the list should end up; scrollOffset is where it is drawn now and moves
    * toward scrollTarget in updateScroll.
    */
   private int scrollTarget;
   private int scrollOffset;
   private int scrollStep;
   /**
    * Largest allowed scrollTarget; showList and showItems set it and keep it at 0 or more.
    */
   private int maxScroll;
   private int dragStartOffset;
   private boolean dragging;
   public String title;
   public static ItemListScreen instance;
   boolean needReset;

   public ItemListScreen() {
      this.mode = 0;
      this.cmdUse = new MenuItem2(Strings.useLabel(), new UseAction());
      this.cmdDetail = new MenuItem2(Strings.detailLabel(), new ItemDetailAction(this));
      this.cmdBack = new MenuItem2(Strings.backLabel(), new ResultAction(this));
      this.cmdEquip = new MenuItem2(Strings.equipLabel(), new EquipAction(this));
      this.cmdClose = new MenuItem2(Strings.closeLabel(), new SelectionConfirmer(this));
      this.cmdCancel = new MenuItem2(Strings.cancelLabel(), new RenameItemAction(this));
      this.modeTitles = Strings.modeTitles();
      this.itemHeight = 40;
      this.dragStartOffset = 0;
      this.dragging = false;
   }

   /**
    * Clears GameCanvas.cScreen before running this screen's callback.
    */
   static void dismiss(ItemListScreen screen) {
      GameCanvas.cScreen = null;
      screen.callback.perform();
   }

   private void paintItems(Graphics g) {
      int header = BaseScreen.headerHeight;
      g.translate(0, header + 25);
      // The clip starts below the header band and stops 46 px above the bottom, so rows cannot
      // draw over the footer.
      g.setClip(0, 1, GameCanvas.wdith, GameCanvas.hieght - 46 - header);
      // Shifts the content up by scrollOffset so rows scroll inside the fixed clip.
      g.translate(0, -this.scrollOffset);
      int y = 0;

      for(int index = 0; index < this.items.size(); ++index) {
         if (index == this.selectedIndex) {
            // The highlight is drawn outside the visibility test, so the selected row is filled
            // even when it is off screen.
            g.setColor(16765440);
            g.fillRect(0, y, GameCanvas.wdith, this.itemHeight);
         }

         int height = this.itemHeight;
         // only rows inside the visible area are drawn
         if (index * height + height > -g.getTranslateY() && this.itemHeight * index < -g.getTranslateY() + GameCanvas.hieght) {
            PlayerData data = (PlayerData)this.items.elementAt(index);
            String name = data.name;
            // Modes 2 and 5 indent the first text line by 9 px to leave room for the slot image
            // drawn at x 33.
            int indent = this.mode != 2 && this.mode != 5 ? 0 : 9;
            String line = data.rank + "." + PlayerData.CLASS_NAMES[data.classIndex];
            if (data.bonus != 0L) {
               // A "+" is added only for a non-negative percent, because a negative one already
               // carries its minus sign: bonus 5 with percent 10 gives " (5+10%)", and with
               // percent -3 gives " (5-3%)".
               line = line + " (" + data.bonus + (data.bonusPercent < 0 ? "" : "+") + data.bonusPercent + "%)";
            }

            TextRenderer.body.drawText(g, line, indent + 30, y + 3, 0);
            String subtitle = data.subtitle;
            if (subtitle != null && subtitle != "") {
               TextRenderer.body.drawText(g, subtitle, GameCanvas.wdith - 5, y + 19, 1);
            }

            Image icon;
            // With an icon, the name moves from x 30 to 45 so it sits beside the icon.
            if ((icon = data.icon) != null) {
               g.drawImage(icon, 30, y + 20, 0);
               TextRenderer.body.drawText(g, name, 45, y + 19, 0);
            } else {
               TextRenderer.body.drawText(g, name, 30, y + 19, 0);
            }

            int unitOffset = this.mode == 5 ? 30 : 35;
            Enemy.paintUnit(g, data.unitId, 0, 12, y + unitOffset, 2, data.appearance);
            RoomScreen.drawIcon(g, data.classIndex, 22, y + (this.mode == 5 ? -1 : 4), 3);
            if (this.mode == 2 || this.mode == 5) {
               g.drawImage(RoomScreen.slotImages[data.locked ? 0 : 1], 33, y + 12, 3);
            }

            // Mode 5 rows are 70 px tall, which leaves room for the two detail lines at y+35 and
            // y+51.
            if (this.mode == 5) {
               TextRenderer.body.drawText(g, data.detailLine1, 5, y + 35, 0);
               TextRenderer.body.drawText(g, data.detailLine2, 5, y + 51, 0);
               g.drawImage(BaseScreen.actionIcon, GameCanvas.wdith - 5, y + 20, 24);
               TextRenderer.body.drawText(g, String.valueOf(data.level), GameCanvas.wdith - 10, y + 40, 1);
            }
         }

         y += this.itemHeight;
      }

   }

   /**
    * Sends a request for page pageIndex - 1 and only when pageIndex is above 0. Modes 2 and 3
    * never page. needReset is set first, so the next onShow starts the list at the top.
    */
   private void previousPage() {
      this.needReset = true;
      if (this.mode != 2 && this.mode != 3) {
         if (this.pageIndex > 0) {
            if (this.mode <= 0) {
               // Non-positive modes send the negated mode as the category, so mode -2 requests
               // category 2.
               Network.getInstance().sendUse((byte)(-this.mode), this.pageIndex - 1);
            } else if (this.mode == 5) {
               // Mode 5 pages the list that belongs to the item selected in
               // ItemListScreen1.quantityInput.
               Network.getInstance().sendItemId((byte)(this.pageIndex - 1), ItemListScreen1.quantityInput.selectedItem.id);
               GameCanvas.sendDialogWating(Strings.loadingText());
            } else {
               Network.getInstance().sendAction(this.pageIndex - 1);
               GameCanvas.sendDialogWating(Strings.loadingText());
            }
         }

      }
   }

   @Override
   public final void updateScroll() {
      if (this.scrollOffset != this.scrollTarget) {
         // Moves a quarter of the remaining gap each frame: with offset 0 and target 100 the steps
         // are 25, 18, 14 and so on. A positive gap below 4 gives step 0, so the offset can stop
         // up to 3 px short. A negative gap steps at least -1 and reaches the target.
         this.scrollStep = this.scrollTarget - this.scrollOffset >> 2;
         this.scrollOffset += this.scrollStep;
      }

   }

   @Override
   public final void onShow(BaseScreen previous) {
      int index;
      // needReset is set by both paging methods, so a new page opens at its first row.
      if (this.needReset) {
         this.scrollTarget = 0;
         this.scrollOffset = 0;
         this.selectedIndex = 0;
      }

      super.onShow(previous);

      // Sends one info request per row each time the screen is shown.
      for(index = 0; index < this.items.size(); ++index) {
         Network.getInstance().requestInfo(((PlayerData)this.items.elementAt(index)).uid);
      }

   }

   @Override
   public final void update() {
      super.update();
      boolean[] keys = GameCanvas.inputKey;
      int row;
      // keys[8] advances the selection and wraps from the last row to 0. keys[2] further down
      // steps back and wraps to the last row. Both then fall through to recompute the scroll
      // target.
      if (keys[8]) {
         keys[8] = false;
         ++this.selectedIndex;
         if (this.selectedIndex == this.items.size()) {
            this.selectedIndex = 0;
         }
      } else {
         // Input that does not move the selection returns at the end of this branch, so it skips
         // the keep-selected-row-visible scroll below.
         if (!keys[2]) {
            if (keys[4]) {
               keys[4] = false;
               this.previousPage();
            } else if (keys[6]) {
               keys[6] = false;
               this.nextPage();
            }

            if (GameCanvas.onTouch) {
               // The first touch frame records the start offset and y; later frames add the touch
               // delta to that start and clamp the result to 0..maxScroll.
               if (!this.dragging) {
                  this.dragStartOffset = this.scrollOffset;
                  this.dragging = true;
                  this.dragStartY = GameCanvas.touchY;
               }

               this.scrollTarget = this.dragStartOffset + (GameCanvas.xTouch - GameCanvas.yTouch);
               if (this.scrollTarget > this.maxScroll) {
                  this.scrollTarget = this.maxScroll;
               }

               if (this.scrollTarget < 0) {
                  this.scrollTarget = 0;
               }
            }

            if (GameCanvas.onClick) {
               this.dragging = false;
               // A release more than 50 px from the touch start counts as a swipe: moving down
               // requests the next page and moving up the previous one. The method returns, so no
               // row is selected.
               if (Math.abs(GameCanvas.touchY - this.dragStartY) > 50) {
                  if (GameCanvas.touchY > this.dragStartY) {
                     this.nextPage();
                  } else {
                     this.previousPage();
                  }

                  return;
               }

               int dragDelta = GameCanvas.xTouch - GameCanvas.yTouch;
               if (GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - BaseScreen.footerHeight) && Math.abs(dragDelta) < 10) {
                  // Converts the tap y into a row index. Example: scrollTarget 80, yTouch 150,
                  // headerHeight 20 and itemHeight 40 give (80+150-40)/40 = 4.
                  row = (this.scrollTarget + GameCanvas.yTouch - (BaseScreen.headerHeight << 1)) / this.itemHeight;
                  // Tapping the row that is already selected runs leftCmd, or midCmd when there is
                  // no leftCmd.
                  if (row == this.selectedIndex) {
                     MenuItem2 cmd;
                     if ((cmd = this.leftCmd) == null) {
                        if ((cmd = this.midCmd) != null) {
                           cmd.callback.run();
                        }
                     } else {
                        this.leftCmd.callback.run();
                     }
                  }

                  this.selectedIndex = row;
                  if (this.selectedIndex < 0) {
                     this.selectedIndex = 0;
                  }

                  // With an empty list this clamp leaves selectedIndex at -1.
                  if (this.selectedIndex >= this.items.size()) {
                     this.selectedIndex = this.items.size() - 1;
                  }
               }
            }

            return;
         }

         keys[2] = false;
         --this.selectedIndex;
         if (this.selectedIndex < 0) {
            this.selectedIndex = this.items.size() - 1;
         }
      }

      // Scrolls so the selected row stays visible. Example: row 8 at 40 px is 320; viewHeight 300
      // with header 20 leaves 240, giving a target of 80 before clamping.
      this.scrollTarget = this.itemHeight * this.selectedIndex - (GameCanvas.viewHeight - BaseScreen.headerHeight * 3);
      if (this.scrollTarget < 0) {
         this.scrollTarget = 0;
      }

      if (this.scrollTarget > this.maxScroll) {
         this.scrollTarget = this.maxScroll;
      }

      // At the first or last row the offset jumps straight to the target, so a wrap does not
      // animate across the whole list.
      if (this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0) {
         this.scrollOffset = this.scrollTarget;
      }

      if (GameCanvas.onTouch) {
         if (!this.dragging) {
            this.dragStartOffset = this.scrollOffset;
            this.dragging = true;
            this.dragStartY = GameCanvas.touchY;
         }

         this.scrollTarget = this.dragStartOffset + (GameCanvas.xTouch - GameCanvas.yTouch);
         if (this.scrollTarget > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
         }

         if (this.scrollTarget < 0) {
            this.scrollTarget = 0;
         }
      }

      if (GameCanvas.onClick) {
         this.dragging = false;
         if (Math.abs(GameCanvas.touchY - this.dragStartY) > 50) {
            if (GameCanvas.touchY > this.dragStartY) {
               this.nextPage();
            } else {
               this.previousPage();
            }

            return;
         }

         int dragDelta = GameCanvas.xTouch - GameCanvas.yTouch;
         if (GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - BaseScreen.footerHeight) && Math.abs(dragDelta) < 10) {
            int top = BaseScreen.headerHeight * 2;
            row = (this.scrollTarget + GameCanvas.yTouch - top) / this.itemHeight;
            if (row == this.selectedIndex) {
               MenuItem2 cmd;
               if ((cmd = this.leftCmd) == null) {
                  if ((cmd = this.midCmd) != null) {
                     cmd.callback.run();
                  }
               } else {
                  this.leftCmd.callback.run();
               }
            }

            this.selectedIndex = row;
            if (this.selectedIndex < 0) {
               this.selectedIndex = 0;
            }

            if (this.selectedIndex >= this.items.size()) {
               this.selectedIndex = this.items.size() - 1;
            }
         }
      }

   }

   @Override
   public final void paint(Graphics g) {
      g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
      Backdrop.paint(g);
      Effects.paint(g);

      // Tiles the 32 px background strip along the bottom; the last tile may run past the right
      // edge.
      for(int x = 0; x <= GameCanvas.wdith; x += 32) {
         g.drawImage(RoomScreen.mapBackground, x, GameCanvas.hieght - 62, 0);
      }

      g.setColor(1407674);
      g.fillRect(0, 25, GameCanvas.wdith, BaseScreen.headerHeight);
      int centerX = GameCanvas.wdith / 2;
      String text;
      if (this.mode == 5) {
         text = ItemListScreen1.quantityInput.selectedItem.name;
         TextRenderer.title.drawText(g, Strings.equipTitle(), 10, 3, 0);
         // A title wider than the screen minus 20 px is cut to its first wrapped line plus "...".
         if (TextRenderer.header.stringWidth(text) > GameCanvas.wdith - 20) {
            text = TextRenderer.header.wrapText(text, GameCanvas.wdith - 20)[0] + "...";
         }

         TextRenderer.header.drawText(g, text, 10, 28, 0);
      } else {
         if (this.mode > 0) {
            TextRenderer.title.drawText(g, this.modeTitles[this.mode], centerX, 3, 17);
            text = Strings.emptyText();
            TextRenderer.header.drawText(g, text, 10, 28, 0);
         } else {
            // Non-positive modes are negated to index the labels, matching the category sent when
            // paging.
            TextRenderer.title.drawText(g, MainMenu.subMenuLabels[7][-this.mode], centerX, 3, 17);
            if (MainMenu.subMenuLabels[7][-this.mode].equals("DANH DỰ")) {
               g.drawImage(BaseScreen.actionIcon, GameCanvas.wdith / 2 - 60, 4, 0);
            }

            TextRenderer.header.drawText(g, Strings.emptyText(), 10, 28, 0);
            TextRenderer.header.drawText(g, this.title, GameCanvas.wdith - 10, 28, 1);
         }

         // An empty mode 2 list shows three hint lines instead of rows.
         if (this.items.size() == 0 && this.mode == 2) {
            TextRenderer.body.drawText(g, Strings.hint1(), GameCanvas.hw, 50, 2);
            TextRenderer.body.drawText(g, Strings.hint2(), GameCanvas.hw, 75, 2);
            TextRenderer.body.drawText(g, Strings.hint3(), GameCanvas.hw, 90, 2);
         }
      }

      this.paintItems(g);
      // The base screen paints after the rows, so its parts appear on top of the list.
      super.paint(g);
   }

   @Override
   public final void onLeave() {
      Effects.reset();
      this.updateScroll();
   }

   /**
    * Sets the mode and rows, and derives the row height and scroll limit from them. Commands are
    * assigned only if none are set yet, so later calls keep the first set.
    */
   public final void showList(int listMode, Vector list) {
      this.mode = listMode;
      this.items = list;
      this.selectedIndex = 0;
      if (this.maxScroll < 0) {
         this.maxScroll = 0;
      }
      if (!this.hasCommands()) {
         // The left command depends on whether the current screen is a RoomScreen.
         this.leftCmd = GameCanvas.cScreen instanceof RoomScreen ? this.cmdClose : this.cmdCancel;
         this.midCmd = listMode == 2 ? new MenuItem2("Menu", new ShowRelatedAction(this)) : this.cmdBack;
         this.rightCmd = new MenuItem2(Strings.moreLabel(), new LeaderboardRefreshAction(this));
      }

      this.itemHeight = (listMode == 5 ? 30 : 0) + 40;
      // Example: 10 rows at 40 px is 400; with hieght 320, headerHeight 20 and footerHeight 30 the
      // visible area is 250, giving 400 - 250 + 10 = 160.
      this.maxScroll = this.items.size() * this.itemHeight - (GameCanvas.hieght - ((BaseScreen.headerHeight << 1) + BaseScreen.footerHeight)) + 10;
      if (this.maxScroll < 0) {
         this.maxScroll = 0;
      }

   }

   /**
    * Switches to mode 3, which disables paging, resets selection and scroll, and always replaces
    * all three commands.
    */
   public final void showItems(Vector list) {
      this.mode = 3;
      this.items = list;
      // The limit uses a fixed 57 px per row, not itemHeight.
      this.maxScroll = this.items.size() * 57 - (GameCanvas.hieght - BaseScreen.headerHeight * 3 - 7);
      if (this.maxScroll < 0) {
         this.maxScroll = 0;
      }

      this.selectedIndex = 0;
      this.scrollTarget = 0;
      this.scrollOffset = 0;
      this.leftCmd = this.cmdClose;
      this.midCmd = this.cmdBack;
      this.rightCmd = new MenuItem2(Strings.moreLabel(), new ConfirmAction4(this));
   }

   /**
    * Mirrors previousPage but requests pageIndex + 1 with no upper bound check; mode 5 and
    * positive modes also show a waiting dialog.
    */
   protected final void nextPage() {
      this.needReset = true;
      if (this.mode != 2 && this.mode != 3) {
         if (this.mode <= 0) {
            Network.getInstance().sendUse((byte)(-this.mode), this.pageIndex + 1);
         } else if (this.mode == 5) {
            Network.getInstance().sendItemId((byte)(this.pageIndex + 1), ItemListScreen1.quantityInput.selectedItem.id);
            GameCanvas.sendDialogWating(Strings.loadingText());
         } else {
            Network.getInstance().sendAction(this.pageIndex + 1);
            GameCanvas.sendDialogWating(Strings.loadingText());
         }
      }

   }
}
