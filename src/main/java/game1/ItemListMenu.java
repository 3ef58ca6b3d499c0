/*
 * Shows a scrollable grid of items, the selected item's title, stat line and sideways-bouncing
 * description, and a count dialog. setItems copies the given vector into visibleItems and works
 * out the row count (pageCount) and scroll limit. refreshSelection rebuilds the text and commands
 * for selectedIndex and sets the scroll target. update3 moves the selection by keys or taps, or,
 * while inDialog, changes repeatCountField and the item's maxStack and stackable fields. update
 * eases scrollPos toward scrollOffset, and paint shifts the grid by scrollPos. The layout fields
 * are static, so every instance shares them and each constructor resets them.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemListMenu extends SlidingScreen {
   public static ItemListMenu instance;
   private static int pageCount;
   private static int cellSize;
   private static int offsetX;
   private static int offsetY;
   private static int scrollOffset;
   private static int scrollPos;
   private static int scrollFraction;
   private static int scrollDelta;
   private static int maxScroll;
   private static Vector allItems = new Vector();
   private static int columns = 8;
   private static int touchStartScroll = 0;
   private static boolean touchScrolling = false;
   private int selectedIndex;
   MenuItem actionCommand;
   ItemStats selectedItem;
   boolean inDialog;
   private String extraText;
   private int canvasWidth;
   Vector visibleItems;
   private int itemCount;
   private IntRect scroller;
   private String itemDescription;
   private String itemTitle;
   private String itemStats;
   int repeatCountField;

   public ItemListMenu() {
      this.canvasWidth = GameCanvas.wdith;
      this.visibleItems = new Vector();
      // Provisional count taken from the icon sheet height, one per 16 pixels (160 px gives 10);
      // setItems replaces it with the real item count.
      this.itemCount = GameScene.itemIcon.getHeight() / 16;
      this.scroller = new IntRect(0, 1);
      this.itemDescription = "";
      this.itemTitle = "";
      this.itemStats = "";
      this.repeatCountField = 1;
      this.left = GameCanvas.wdith / 2 - 85;
      this.top = (GameCanvas.hieght - panelHeight) / 2 - 85;
      this.width = 180;
      this.rows = 4;
      this.title = Strings.getTitle();
      this.updateHeight();
      // Touch screens get 4 columns of 40 px cells with padding; key devices get 8 columns of 20
      // px cells.
      if (GameCanvas.isTouch) {
         columns = 4;
         offsetX = 9;
         offsetY = 5;
         cellSize = 40;
      } else {
         columns = 8;
         offsetX = 0;
         offsetY = 0;
         cellSize = 20;
      }

   }

   /**
    * Chooses the primary command from the bonuses: the combined Menu command when both are set,
    * save when only defense is set, otherwise load. With no selection, only the primary command
    * changes and the close and action commands are left as they were.
    */
   private void rebuildCommands() {
      MenuItem dropItem = new MenuItem(Strings.loadLabel(), new LoadAction(this));
      MenuItem sellItem = new MenuItem(Strings.saveLabel(), new SaveAction(this));
      MenuItem menuItem = new MenuItem("Menu", new MenuBuildAction(this, dropItem, sellItem));
      if (this.selectedItem == null) {
         this.primaryItem = dropItem;
      } else {
         if (this.selectedItem.bonusDef != -1 && this.selectedItem.bonusAtk != -1) {
            this.primaryItem = menuItem;
         } else if (this.selectedItem.bonusAtk == -1 && this.selectedItem.bonusDef != -1) {
            this.primaryItem = sellItem;
         } else {
            this.primaryItem = dropItem;
         }

         this.mapItem = new MenuItem(Strings.closeLabel(), new UnitCallback(this));
         this.actionCommand = new MenuItem(Strings.actionLabel(), new BattleStartAction(this, menuItem, sellItem, dropItem));
         // The action command is exposed only for sellable items.
         this.flushItem = this.getSelectedItem().sellable ? this.actionCommand : null;
      }
   }

   /**
    * Clears the dialog marks on every visible item and resets the count to 1, so each new
    * selection starts fresh. selectedIndex must be a valid index into visibleItems, or elementAt
    * throws.
    */
   private void refreshSelection() {
      int index = 0;
      this.repeatCountField = 1;

      while(index < this.visibleItems.size()) {
         ItemStats itemStats1 = (ItemStats)this.visibleItems.elementAt(index);
         itemStats1.maxStack = 0;
         itemStats1.stackable = false;
         ++index;
      }

      this.selectedItem = (ItemStats)this.visibleItems.elementAt(this.selectedIndex);
      this.itemDescription = this.selectedItem.description;
      this.itemTitle = this.selectedItem.slot > 0 ? "(+" + this.selectedItem.slot + ") " + this.selectedItem.name : this.selectedItem.name;
      StringBuilder data = new StringBuilder();
      // The defense part gets a leading "-" only when an attack value is also shown. For example,
      // attack 5 and defense 3 give the stat label, then 5 and the slash label, then -3 and the
      // suffix label.
      data.append(this.selectedItem.bonusAtk == -1 ? "" : "-");
      data.append(this.selectedItem.bonusDef);
      data.append(Strings.suffixLabel());
      String bonusDef = data.toString();
      String effect = this.selectedItem.bonusDef == -1 ? "" : bonusDef;
      StringBuilder bonusAtk = new StringBuilder();
      bonusAtk.append(this.selectedItem.bonusAtk);
      bonusAtk.append(Strings.slashLabel());
      String attack = bonusAtk.toString();
      attack = this.selectedItem.bonusAtk == -1 ? "" : attack;
      // Expiry is shown only when it is positive, truncated to whole days.
      this.extraText = this.selectedItem.expiryDays > 0 ? "(" + (int) this.selectedItem.expiryDays + Strings.bonusSuffix() + ")" : "";
      this.itemStats = Strings.statLabel() + ": " + attack + effect + this.extraText;
      this.rebuildCommands();
      this.scroller.left = 0;
      // Local copy of selectedIndex; it is separate from the static scrollPos.
      int scrollPos = this.selectedIndex;
      // Target is the row start for rows of 4 cells at 40 px, so index 9 gives 80. The cap below
      // is index*40-40, so index 0 gives -40, and update keeps scrollPos from going below 0.
      this.scrollOffset = scrollPos / 4 * 40;
      if (this.scrollOffset < 0) {
         this.scrollOffset = 0;
      }

      if (this.scrollOffset > scrollPos * 40 - 40) {
         this.scrollOffset = scrollPos * 40 - 40;
      }

   }

   @Override
   public void onEnter(BaseScreen previous) {
      // refreshSelection rebuilds the commands again. Items must already be set through setItems.
      super.onEnter(previous);
      scrollOffset = 0;
      this.rebuildCommands();
      this.refreshSelection();
   }

   @Override
   public void update3() {
      super.update3();
      int selecIndex;
      int left;
      if (this.inDialog) {
         ItemStats itemtouch = this.getSelectedItem();
         // Key 4 or a tap in the left-hand area lowers the count.
         if (GameCanvas.inputKey[4] || GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2 - 100, GameCanvas.hieght / 2 - 100, 100, 200)) {
            GameCanvas.inputKey[4] = false;
            // At zero or below, the count is held at 0 and the item is no longer marked.
            if (--this.repeatCountField <= 0) {
               itemtouch.stackable = false;
               this.repeatCountField = 0;
            }

            itemtouch.maxStack = this.repeatCountField;
         }

         if (GameCanvas.inputKey[6] || GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2, GameCanvas.hieght / 2 - 100, 100, 200)) {
            GameCanvas.inputKey[6] = false;
            // The count rises while it is below 100, or past 100 when the item's stackCount is
            // above 5; otherwise it stays at 100.
            if (itemtouch.stackCount > 5 || this.repeatCountField < 100) {
               ++this.repeatCountField;
            } else {
               this.repeatCountField = 100;
            }

            itemtouch.maxStack = this.repeatCountField;
            itemtouch.stackable = true;
         }
      } else {
         if (GameCanvas.inputKey[4]) {
            GameCanvas.inputKey[4] = false;
            // Left and right wrap around the item count; up and down move by one row and clamp at
            // the ends.
            if (--this.selectedIndex < 0) {
               this.selectedIndex = this.itemCount - 1;
            }

            this.refreshSelection();
         }

         if (GameCanvas.inputKey[6]) {
            GameCanvas.inputKey[6] = false;
            if (++this.selectedIndex > this.itemCount - 1) {
               this.selectedIndex = 0;
            }

            this.refreshSelection();
         }

         if (GameCanvas.inputKey[8]) {
            GameCanvas.inputKey[8] = false;
            this.selectedIndex += columns;
            if (this.selectedIndex > this.itemCount - 1) {
               this.selectedIndex = this.itemCount - 1;
            }

            this.refreshSelection();
         }

         if (GameCanvas.inputKey[2]) {
            GameCanvas.inputKey[2] = false;
            this.selectedIndex -= columns;
            if (this.selectedIndex < 0) {
               this.selectedIndex = 0;
            }

            this.refreshSelection();
         }

         // During a drag, the scroll start is captured once and the target follows the drag
         // offset. It is clamped between 0 and (rows-1)*40. A click releases the capture.
         if (GameCanvas.onTouch) {
            selecIndex = pageCount;
            if (!touchScrolling) {
               touchStartScroll = scrollPos;
               touchScrolling = true;
            }

            scrollOffset = touchStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (scrollOffset < 0) {
               scrollOffset = 0;
            }

            if (scrollOffset > selecIndex * 40 - 40) {
               scrollOffset = selecIndex * 40 - 40;
            }
         }

         if (GameCanvas.onClick) {
            selecIndex = this.top;
            left = this.left;
            touchScrolling = false;
            int clickTarget = -1;
            // A tap that moved less than 10 inside the grid maps to a cell index: row*columns+col.
            // For example, in touch mode with scrollOffset 0, a tap 50 px below top+20 and 90 px
            // right of left+8 gives row 1 and column 2, which is index 6.
            if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10 && GameCanvas.checkClick(left, selecIndex + 20, 160, 80)) {
               clickTarget = (scrollOffset + GameCanvas.yTouch - selecIndex - 20) / cellSize * columns + (GameCanvas.clickX - left - 8) / cellSize;
            }

            if (clickTarget != -1) {
               // Tapping the cell that is already selected runs its primary action before the
               // selection is refreshed.
               if (clickTarget == this.selectedIndex && this.primaryItem != null) {
                  this.primaryItem.action.run();
               }

               this.selectedIndex = clickTarget;
               if (this.selectedIndex < 0) {
                  this.selectedIndex = 0;
               }

               if (this.selectedIndex > allItems.size() - 1) {
                  this.selectedIndex = allItems.size() - 1;
               }

               this.refreshSelection();
            }
         }
      }

   }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        g.u(3832504);
        g.m(this.canvasWidth / 2 - 85, this.top + 23, 170, 78, 6, 6);
        int selecIndex = this.selectedIndex;
        int top = this.top;
        int row = top + 29;
        int left = this.canvasWidth / 2;
        int albumStartX = left - 78;
        g.t(left - 80, top + 27, 170, 72);
        // The grid is drawn in scrolled coordinates, so scrollPos moves every cell up.
        g.translate(0, -scrollPos);
        int col = 0;
        int albumWorldY = 0;
        g.u(16767817);

        int i;
        // Cells are placed left to right and wrap to a new row after the set number of columns.
        for(i = 0; i < this.visibleItems.size(); ++i) {
            ItemStats item = (ItemStats)this.visibleItems.elementAt(i);
            int cellX = albumStartX + col * cellSize + offsetX;
            int cellY = row + cellSize * albumWorldY + offsetY;
            if (i == selecIndex) {
                g.l(cellX - (GameCanvas.isTouch ? 12 : 2), cellY - (GameCanvas.isTouch ? 12 : 2), GameCanvas.isTouch ? 40 : 20, GameCanvas.isTouch ? 40 : 20);
                if (!GameCanvas.isTouch) {
                    // In key mode, the scroll target follows the selected cell, 49 px below the
                    // top.
                    this.scrollOffset = cellY - (top + 49);
                }
			}

			// Items marked in the count dialog get an extra highlight.
			if (item.stackable) {
				g.u(5612786);
				g.l(cellX, cellY, 16, 16);
			}

			item.paintItem(g, cellX, cellY, item.slot);
			if (++col == columns) {
				col = 0;
				++albumWorldY;
			}
		}

		g.t(0, 0, 1000, 1000);
		g.translate(0, -g.s());
		int albumX, shifter;
		albumX = top + 103;
		shifter = left - 85;

		PlayerInfo warHero = TerrainMidlet.myInfo;
		// Shows the player's won and lost totals.
		String playerStats = Strings.playerLabel() + ": " + warHero.won + Strings.slashLabel() + "-" + warHero.lost + Strings.suffixLabel();

		int index = FontSet.smallFont.stringWidth(this.itemDescription);
		// Descriptions wider than 155 px pass their overflow (width minus 150) to MathUtil.bounce.
		// The resulting scroller.left becomes the text's x shift below.
		if (index > 155) {
			MathUtil.bounce(this.scroller, index - 150);
		}

		int shadowOffsetX = this.scroller.left;
		this.paintBase(g);
		if (!this.inDialog) {
			FontSet.smallFont.drawText(g, playerStats, this.canvasWidth / 2, top + 102, 3);
		}
		g.u(2378093);
		g.m(shifter, top + 117, 170, 16, 6, 6);
		g.m(shifter, top + 137, 170, 16, 6, 6);
		g.m(shifter, top + 157, 170, 16, 6, 6);
		FontSet.titleFont.drawText(g, this.itemTitle, left - 79, top + 118, 0);
		FontSet.bodyFont.drawText(g, this.itemStats, left - 79, top + 138, 0);

		// The description line scrolls horizontally inside its own clip
		g.t(shifter, albumX, 170, this.width);
		FontSet.bodyFont.drawText(g, this.itemDescription, left - 79 + shadowOffsetX, top + 158, 0);
		if (this.inDialog) {
			int centerX = GameCanvas.wdith / 2;
			int centerY = GameCanvas.hieght / 2;
			BaseScreen.drawFrame(centerX - 75, centerY - 30, 150, 60, g);
			FontSet.smallFont.drawText(g, Strings.confirmLabel(), GameCanvas.hw, centerY - 15, 2);
			FontSet.smallFont.drawText(g, this.repeatCountField + " " + Strings.countLabel(), centerX, centerY + 3, 2);
			// The two arrows jiggle by 0 to 2 px with gameTick % 3.
			g.drawRegion(CharacterSelectScreen.characterIcons[3], 0, 0, 13, 11, 4, centerX - 40 + GameCanvas.gameTick % 3, centerY + 5, 0);
			g.drawRegion(CharacterSelectScreen.characterIcons[3], 0, 0, 13, 11, 7, centerX + 30 - GameCanvas.gameTick % 3, centerY + 5, 0);
		}

	}

   @Override
   public void update() {
      super.update();
      if (scrollPos != scrollOffset) {
         // Eases toward the target: the gap times 4 is added to the 4-bit remainder, and a
         // sixteenth of that sum is applied. Net, each frame moves about a quarter of the gap. For
         // example, from 0 toward 80 the position goes 20, then 35.
         scrollDelta = scrollOffset - scrollPos << 2;
		int sum = scrollFraction + scrollDelta;
		scrollPos += sum >> 4;
		scrollFraction = sum & 15;
      }

      // Keeps scrollPos within 0 to maxScroll, whatever the target.
      if (scrollPos > maxScroll) {
         scrollPos = maxScroll;
      }

      if (scrollPos < 0) {
         scrollPos = 0;
      }

   }

   public void setItemIcon(long itemIndex, Image icon) {
      for(int i = 0; i < this.visibleItems.size(); ++i) {
         ItemStats itemStats1 = (ItemStats)this.visibleItems.elementAt(i);
         // Every item whose price equals the given value gets the icon, not just the first.
         if (itemStats1.price == itemIndex) {
            itemStats1.icon = icon;
         }
      }

   }

   public void setItems(Vector items) {
      this.selectedIndex = 0;
      // A different vector replaces the current one, and the elements of the previous vector are
      // removed first.
      if (allItems != items) {
         allItems.removeAllElements();
      }
      allItems = items;
      this.visibleItems.removeAllElements();

      int i;
      for(i = 0; i < allItems.size(); ++i) {
         ItemStats item = (ItemStats)allItems.elementAt(i);
         this.visibleItems.addElement(item);
      }

      this.itemCount = this.visibleItems.size();
      // Rows are the item count divided by columns, rounded up, using the current static columns.
      // For example, 10 items in 4 columns make 3 rows, and maxScroll = 3*40-70 = 50.
      pageCount = this.visibleItems.size() / columns;
      i = pageCount;
      if (this.itemCount % columns != 0) {
         pageCount=i + 1;
      }

      maxScroll = pageCount * cellSize - 70;
      // An empty vector makes elementAt(0) throw.
      this.selectedItem = (ItemStats)this.visibleItems.elementAt(this.selectedIndex);
      this.itemDescription = this.selectedItem.description;
      this.itemTitle = this.selectedItem.slot > 0 ? "(+" + this.selectedItem.slot + ") " + this.selectedItem.name : this.selectedItem.name;
      // Builds the same stat text as refreshSelection, but does not clear dialog marks or rebuild
      // commands.
      this.itemStats = Strings.statLabel() + ": "
            + (this.selectedItem.bonusAtk == -1 ? "" : this.selectedItem.bonusAtk + Strings.slashLabel())
            + (this.selectedItem.bonusDef == -1 ? "" : (this.selectedItem.bonusAtk == -1 ? "" : "-") + this.selectedItem.bonusDef + Strings.suffixLabel())
            + (this.selectedItem.expiryDays > 0 ? "(" + (int) this.selectedItem.expiryDays + Strings.bonusSuffix() + ")" : "");

   }

   /**
    * Reads visibleItems directly instead of the cached selectedItem field.
    */
   public ItemStats getSelectedItem() {
      return (ItemStats)this.visibleItems.elementAt(this.selectedIndex);
   }
}
