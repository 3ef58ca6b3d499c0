/*
 * Shop screen for units, drawn as a sliding panel that holds a ScrollableGrid of unit icons.
 * setUnits has to run before the screen is entered or painted, since it fills the shared static
 * unit list and builds this grid and CharacterSelectScreen's gunPanel. In browse mode, input goes
 * to the grid. While buying is set, left and right keys or taps on the two arrows change the
 * quantity in chatY and recompute totalCost. buyUnit checks the prices against the player's coins
 * and gold before calling sendBuy.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.q;

public final class TroopUpgradeScreen extends SlidingScreen {
   public static TroopUpgradeScreen instance;
   private static ScrollableGrid grid;
   static int chatY;
   private static int totalCost;
   private static Vector units = new Vector();
   boolean buying;
   private String summary;
   private MenuItem buyButton;

   public TroopUpgradeScreen() {
      this.centerCmd = new MenuItem(Strings.selectLabel(), new TroopSelectAction(this));
      this.buyButton = new MenuItem(Strings.buyLabel(), new TroopBuyAction(this));
      this.rightCmd = this.buyButton;
      new MenuItem(Strings.extraLabel(), new TroopExtraAction());
   }

   /**
    * Sets owned for the first count units named in ids, so ids and counts need at least count
    * entries; then it replaces the player's coins and gold.
    */
   public static void restoreSaveState(byte count, byte[] ids, int[] counts, long silver, long gold) {
      for(int i = 0; i < count; ++i) {
         getUnit(ids[i]).owned = counts[i];
      }

      TerrainMidlet.myInfo.coins = silver;
      TerrainMidlet.myInfo.gold = gold;
   }

   public static void setUnits(Vector sprites) {
      units = sprites;
      int size = sprites.size();
      int[] indices = new int[size];

      for(int i = 0; i < size; ++i) {
         indices[i] = getUnit(i).id;
      }

      if (!GameCanvas.isTouch) {
         // The key grid has 6 columns and 3 visible rows; the touch grid has 4 columns and 2
         // visible rows.
         grid = new ScrollableGrid(indices, 6, 3);
      } else {
         grid = new ScrollableGrid(indices, 4, 2);
      }

      // The ids are copied into a fresh array, so the two grids do not share one.
      indices = new int[size];

      for(int i = 0; i < size; ++i) {
         indices[i] = getUnit(i).id;
      }

      if (!GameCanvas.isTouch) {
         CharacterSelectScreen.gunPanel = new ScrollableGrid(indices, 5, 3);
      } else {
         CharacterSelectScreen.gunPanel = new ScrollableGrid(indices, 4, 2);
      }

   }

   /**
    * Rebuilds equipped from scratch: every unit goes to 0, then each non-negative entry adds one.
    * So {3, 3, -1} leaves unit 3 with equipped 2.
    */
   public static void countSelection(int[] selection) {
      for(int i = 0; i < units.size(); ++i) {
         getUnit(i).equipped = 0;
      }

      for(int i = 0; i < selection.length; ++i) {
         int idx = selection[i];
         if (idx >= 0) {
            ++getUnit(idx).equipped;
         }
      }

   }

   /**
    * Changes and returns the same array, which needs at least four slots. Slots length-4 to
    * length-1 pair with units 12 to 15 and become -2 when the unit is owned, or -1 when not. The
    * loop then turns any slot naming an unowned, non-special unit into -2 and forces the last four
    * back to -1 when their unit is not owned.
    */
   public static int[] applyBlockedSlots(int[] slots) {
      if (getUnit(12).owned > 0) {
         slots[slots.length - 4] = -2;
      } else {
         slots[slots.length - 4] = -1;
      }

      if (getUnit(13).owned > 0) {
         slots[slots.length - 3] = -2;
      } else {
         slots[slots.length - 3] = -1;
      }

      if (getUnit(14).owned > 0) {
         slots[slots.length - 2] = -2;
      } else {
         slots[slots.length - 2] = -1;
      }

      if (getUnit(15).owned > 0) {
         slots[slots.length - 1] = -2;
      } else {
         slots[slots.length - 1] = -1;
      }

      for(int i = 0; i < slots.length; ++i) {
         int idx = slots[i];
         if (idx >= 0 && getUnit(idx).owned <= 0 && !getUnit(slots[i]).special) {
            slots[i] = -2;
         }

         if (i == slots.length - 1 && getUnit(15).owned <= 0) {
            slots[i] = -1;
         } else if (i == slots.length - 2 && getUnit(14).owned <= 0) {
            slots[i] = -1;
         } else if (i == slots.length - 3 && getUnit(13).owned <= 0) {
            slots[i] = -1;
         } else if (i == slots.length - 4 && getUnit(12).owned <= 0) {
            slots[i] = -1;
         }
      }

      return slots;
   }

   public static ItemSprite getSelectedUnit() {
      // Uses the grid's selectedIndex on the unit list, so both must keep the same order, which
      // setUnits builds.
      return (ItemSprite)units.elementAt(grid.selectedIndex);
   }

   public static int[] getUnitCounts() {
      int[] counts = new int[units.size()];

      for(int i = 0; i < units.size(); ++i) {
         counts[i] = getUnit(i).owned;
         // Entries 0 and 1 are set to -1, and ScrollableGrid.paint draws a count only for values
         // of 0 or more.
         counts[0] = -1;
         counts[1] = -1;
      }

      return counts;
   }

   public static void resetCosts() {
      for(int i = 0; i < units.size(); ++i) {
         getUnit(i).pending = 0;
      }

      totalCost = 0;
   }

   public static ItemSprite getUnit(int index) {
      return (ItemSprite)units.elementAt(index);
   }

   /**
    * Total = quantity × coin price for the given unit, plus pending × coin price for the others.
    * The gold price is used instead when the coin price is -1. For example, coin price 50 and
    * quantity 3 give 150.
    */
   private static void recalcTotal(int unitIndex, int quantity) {
      totalCost = 0;

      for(int i = 0; i < units.size(); ++i) {
         ItemSprite unit = getUnit(i);
         int cost = 0;
         if (i == unitIndex) {
            cost = unit.coinPrice * quantity;
            if (unit.coinPrice == -1) {
               cost = quantity * getUnit(i).goldPrice;
            }
         } else {
            if (unit.pending <= 0) {
               continue;
            }

            cost = getUnit(i).pending * getUnit(i).coinPrice;
            if (getUnit(i).coinPrice == -1) {
               cost = getUnit(i).pending * getUnit(i).goldPrice;
            }
         }

         totalCost += cost;
      }

   }

   @Override
   public final void onEnter(BaseScreen prev) {
      super.onEnter(prev);
      // Centres the grid horizontally: width 240 and a touch grid of 4 * 41 = 164 give left 38.
      this.left = GameCanvas.wdith - grid.gridWidth >> 1;
      this.top = ((GameCanvas.hieght - BaseScreen.commandBarHeight) / 2) - 80;
      if (!GameCanvas.isTouch) {
         this.width = 157;
         this.rows = 3;
      } else {
         this.rows = 4;
         this.width = 177;
      }

      this.title = Strings.shopTitle();
   }

   @Override
   public final void handleKeys() {
      // While buying, the grid gets no input, so the selection stays on the unit being bought.
      if (!this.buying) {
         grid.handleInput();
      } else {
         if (GameCanvas.inputKey[4]) {
            // The quantity moves by the unit's step and stays between one step and 99. With step
            // 5, left from 5 stays at 5, and right from 95 gives 99.
            chatY -= getSelectedUnit().step;
            if (chatY < getSelectedUnit().step) {
               chatY = getSelectedUnit().step;
            }

            recalcTotal(grid.selectedIndex, chatY);
         }

         if (GameCanvas.inputKey[6]) {
            chatY += getSelectedUnit().step;
            if (chatY > 99) {
               chatY = 99;
            }

            recalcTotal(grid.selectedIndex, chatY);
         }

         if (GameCanvas.onClick) {
            // These 40-pixel boxes sit where paint draws the arrows: at dlgX + 45 and dlgX + 115,
            // 27 pixels below the dialog top.
            int dlgX = (GameCanvas.wdith - 140) >> 1;
            int dlgY = ((GameCanvas.hieght - 80) >> 1) + 27;
            if (GameCanvas.checkClick(dlgX + 45, dlgY, 40, 40)) {
               chatY -= getSelectedUnit().step;
               if (chatY < getSelectedUnit().step) {
                  chatY = getSelectedUnit().step;
               }

               recalcTotal(grid.selectedIndex, chatY);
            }

            if (GameCanvas.checkClick(dlgX + 115, dlgY, 40, 40)) {
               chatY += getSelectedUnit().step;
               if (chatY > 99) {
                  chatY = 99;
               }

               recalcTotal(grid.selectedIndex, chatY);
            }
         }
      }

      // Base key handling runs in both modes.
      super.handleKeys();
      BaseScreen.clearKeys();
   }

   @Override
   public final void paint(q graphics) {
      super.paint(graphics);
      // The grid sits 25 pixels below the panel top, with counts from getUnitCounts.
      grid.paint(this.left, this.top + 25, graphics, getUnitCounts());
      Strings.specialLabel();
      String statText;
      String costText;
      if (!getSelectedUnit().special) {
         // Prices of -1 are left out, and the gold part is joined with "-" only when a coin price
         // exists. Coin 50 and gold 2 give 50, the coin unit, then "-2 " and the gold unit.
         costText = getSelectedUnit().coinPrice == -1 ? "" : getSelectedUnit().coinPrice + Strings.coinUnit();
         statText = getSelectedUnit().goldPrice == -1 ? "" : (getSelectedUnit().coinPrice == -1 ? "" : "-") + getSelectedUnit().goldPrice + " " + Strings.goldUnit();
         this.summary = costText + statText;
      } else {
         costText = Strings.specialLabel() + ": ";
         statText = Strings.specialText();
         this.summary = costText + statText;
      }

      graphics.u(2509680);
      int yOff = GameCanvas.isTouch ? 20 : 0;
      String goldSilverText = TerrainMidlet.myInfo.coins + Strings.coinUnit() + "-" + TerrainMidlet.myInfo.gold + Strings.goldUnit();
      FontSet.textFont.drawString(graphics, goldSilverText, GameCanvas.wdith / 2, this.top + 88 + yOff + 2, 3);
      if (!GameCanvas.isTouch) {
         graphics.m(this.left - 2, this.top + 105 + yOff, 124, 46, 6, 7);
      } else {
         graphics.m(this.left - 2, this.top + 105 + yOff, 164, 46, 6, 7);
      }

      FontSet.infoFont.drawString(graphics, getUnit(grid.selectedIndex).name, this.left + 3 + 2, this.top + 107 + yOff, 0);
      FontSet.infoFont.drawString(graphics, this.summary, this.left + 4, this.top + 121 + yOff, 0);
      String ownedText = getSelectedUnit().owned <= 0 ? "" : Strings.ownedLabel() + ": " + getSelectedUnit().owned + " " + Strings.quantityUnit();
      FontSet.infoFont.drawString(graphics, ownedText, this.left + 4, this.top + 135 + yOff, 0);
      // The quantity dialog appears only while buying and never for unit ids 36 and 37.
      if (this.buying && getSelectedUnit().id != 36 && getSelectedUnit().id != 37) {
         int bx = (GameCanvas.hieght - 80) >> 1;
         int dx = (GameCanvas.wdith - 140) >> 1;
         int qty = chatY;
         int idx = grid.selectedIndex;
         BaseScreen.paintFrame(dx - 5, bx, 150, 75, graphics);
         FontSet.textFont.drawString(graphics, Strings.buyQuantityTitle(), GameCanvas.hw, bx + 7, 2);
         getUnit(idx).paint(graphics, dx + 20, bx + 25);
         FontSet.textFont.drawString(graphics, chatY + " " + Strings.quantityUnit(), dx + 70, bx + 25, 0);
         costText = getUnit(idx).coinPrice == -1 ? "" : qty * getUnit(idx).coinPrice + Strings.coinUnit();
         // Same rule as the summary, but both prices are multiplied by the quantity and joined
         // with "/".
         statText = getUnit(idx).goldPrice == -1 ? "" : (getUnit(idx).coinPrice == -1 ? "" : "/") + qty * getUnit(idx).goldPrice + " luong";
         FontSet.textFont.drawString(graphics, costText + statText, GameCanvas.hw, bx + 52, 2);
         // The two arrows shift by 0 to 2 pixels with gameTick % 3, toward each other.
         graphics.g(CharacterSelectScreen.characterIcons[3], 0, 0, 13, 11, 4, dx + 45 + GameCanvas.gameTick % 3, bx + 27, 0);
         graphics.g(CharacterSelectScreen.characterIcons[3], 0, 0, 13, 11, 7, dx + 115 - GameCanvas.gameTick % 3, bx + 27, 0);
      }

      // BaseScreen's paint runs last, after the shop contents.
      this.paintBase(graphics);
   }

   @Override
   public final void update() {
      super.update();
      grid.animateScroll();
   }

   public final void buyUnit(byte unitIndex, byte index, int quantity) {
      // The coin check needs price times quantity within the balance, so 50 * 3 = 150 coins. A
      // price of -1 gives a negative product, which never blocks with a non-negative balance.
      recalcTotal(index, quantity);
      if (getUnit(index).coinPrice * quantity > TerrainMidlet.myInfo.coins || getUnit(index).goldPrice * quantity > TerrainMidlet.myInfo.gold) {
         GameCanvas.sendDialog(Strings.notEnoughMoney());
      } else {
         // pending goes to the unit selected in the grid. The order is sent only when totalCost is
         // positive, and afterwards all pending counts and the total are reset.
         getSelectedUnit().pending += quantity;
         if (totalCost > 0 && this.rows > 0) {
            GameProgress.getInstance().sendBuy(unitIndex, index, quantity);
            resetCosts();
            GameCanvas.clean();
         }

         if (this.buying) {
            this.buying = false;
         }

      }
   }
}
