/*
 * Runs an item shop panel over the previous screen, built on a static list of ItemIcon entries and
 * a static GridMenu made from their types. setItems must run before the screen is entered or
 * painted, because onEnter, paint and selectedItem all read the grid. In normal mode, input moves
 * the grid selection. In editing mode, the left and right keys or two tap areas step the static
 * quantity by the selected item's rarity and recompute totalCost. paint draws the grid with owned
 * counts, the player's money, a detail box and, while editing, a quantity dialog; buyItem checks
 * funds, records the amount and sends the purchase.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.q;

public final class UpgradeScreen extends SlidePanel {
    public static UpgradeScreen instance;
    /**
     * Rebuilt by setItems; it stays null until then.
     */
    private static GridMenu grid;
    static int quantity;
    private static int totalCost;
    /**
     * Holds ItemIcon entries, and their positions are the indices used by the grid, the counts and
     * purchases.
     */
    private static Vector items = new Vector();
    boolean editing;
    private String summary;
    private MenuCommand detailButton;

    public UpgradeScreen() {
        this.leftCommand = new MenuCommand(Strings.leftCommandText(), new CheckStateAction(this));
        this.detailButton = new MenuCommand(Strings.rightCommandText(), new SecondaryAction(this));
        this.rightCommand = this.detailButton;
        new MenuCommand(Strings.noopCommandText(), new NoopAction());
    }

    public static void restoreSave(byte count, byte[] indices, int[] values, long coins, long gold) {
        // Only the first count entries of indices and values are used, so both arrays need at
        // least count elements.
        for(int i = 0; i < count; ++i) {
            getItem(indices[i]).value = values[i];
        }

        TerrainMidlet.myInfo.coins = coins;
        TerrainMidlet.myInfo.gold = gold;
    }

    public static void setItems(Vector newItems) {
        items = newItems;
        int size = newItems.size();
        // A separate types array is built for each menu, so the two GridMenus do not share one.
        int[] types = new int[size];

        int i;
        for(i = 0; i < size; ++i) {
            types[i] = getItem(i).type;
        }

        if (!GameCanvas.isTouch) {
            grid = new GridMenu(types, 6, 3);
        } else {
            grid = new GridMenu(types, 4, 2);
        }

        types = new int[size];

        for(i = 0; i < size; ++i) {
            types[i] = getItem(i).type;
        }

        // The popup grid uses 5 columns on key devices where this screen uses 6; both use 4 by 2
        // on touch.
        if (!GameCanvas.isTouch) {
            MapScreen.popupPanel = new GridMenu(types, 5, 3);
        } else {
            MapScreen.popupPanel = new GridMenu(types, 4, 2);
        }

    }

    public static void countSelections(int[] selections) {
        int i;
        // Every level is cleared first, so each call recounts from zero. Example: selections {3,
        // 3, -1, 5} leave item 3 at 2 and item 5 at 1; negative entries are skipped.
        for(i = 0; i < items.size(); ++i) {
            getItem(i).level = 0;
        }

        for(i = 0; i < selections.length; ++i) {
            if (selections[i] >= 0) {
                ++getItem(selections[i]).level;
            }
        }

    }

    // the last four slots belong to items 12 to 15 and stay empty while those are not owned
    public static int[] filterItems(int[] slots) {
        // The array is changed in place and returned; it needs at least four slots, and items
        // needs at least 16 entries.
        if (getItem(12).value > 0) {
            slots[slots.length - 4] = -2;
        } else {
            slots[slots.length - 4] = -1;
        }

        if (getItem(13).value > 0) {
            slots[slots.length - 3] = -2;
        } else {
            slots[slots.length - 3] = -1;
        }

        if (getItem(14).value > 0) {
            slots[slots.length - 2] = -2;
        } else {
            slots[slots.length - 2] = -1;
        }

        if (getItem(15).value > 0) {
            slots[slots.length - 1] = -2;
        } else {
            slots[slots.length - 1] = -1;
        }

        // Slots pointing at an item with no stock that is not special become -2; the checks after
        // that re-apply -1 to the last four slots whose items are not owned.
        for(int i = 0; i < slots.length; ++i) {
            if (slots[i] >= 0) {
                if (getItem(slots[i]).value <= 0 && !getItem(slots[i]).special) {
                    slots[i] = -2;
                }
            }

            if (i == slots.length - 1 && getItem(15).value <= 0) {
                slots[i] = -1;
            } else if (i == slots.length - 2 && getItem(14).value <= 0) {
                slots[i] = -1;
            } else if (i == slots.length - 3 && getItem(13).value <= 0) {
                slots[i] = -1;
            } else if (i == slots.length - 4 && getItem(12).value <= 0) {
                slots[i] = -1;
            }
        }

        return slots;
    }

    public static ItemIcon selectedItem() {
        return (ItemIcon)items.elementAt(grid.selected);
    }

    public static int[] getCounts() {
        // Returns an empty array for an empty list. The first two counts are forced to -1, so
        // GridMenu draws no number for them.
        int[] counts = new int[items.size()];

        for(int i = 0; i < items.size(); ++i) {
            counts[i] = getItem(i).value;
            counts[0] = -1;
            counts[1] = -1;
        }

        return counts;
    }

    public static void resetCosts() {
        // Clears every item's pending amount in state together with the running total.
        for(int i = 0; i < items.size(); ++i) {
            getItem(i).state = 0;
        }

        totalCost = 0;
    }

    public static ItemIcon getItem(int index) {
        return (ItemIcon)items.elementAt(index);
    }

    private static void computeCost(int itemIndex, int amount) {
        // Sums the price of every item with a pending state, using amount for itemIndex in place
        // of its state, and uses y when x is -1. Example: itemIndex with x -1, y 5 and amount 3
        // gives 15; another item with state 2 and x 100 adds 200, so the total is 215.
        totalCost = 0;

        for(int i = 0; i < items.size(); ++i) {
            ItemIcon item = getItem(i);
            int cost;
            if (i == itemIndex) {
                cost = item.x * amount;
                if (item.x == -1) {
                    cost = amount * getItem(i).y;
                }
            } else {
                if (item.state <= 0) {
                    continue;
                }

                cost = getItem(i).state * getItem(i).x;
                if (getItem(i).x == -1) {
                    cost = getItem(i).state * getItem(i).y;
                }
            }

            totalCost += cost;
        }

    }

    @Override
    public final void onEnter(BaseScreen previous) {
        super.onEnter(previous);
        // The shift applies after the subtraction, which centres the grid: width 240 with
        // gridWidth 164 gives 38.
        this.posX = GameCanvas.wdith - grid.gridWidth >> 1;
        this.posY = (GameCanvas.hieght - BaseScreen.commandBarHeight) / 2 - 80;
        if (!GameCanvas.isTouch) {
            this.width = 157;
            this.columns = 3;
        } else {
            this.columns = 4;
            this.width = 177;
        }

        this.title = Strings.upgradeScreenTitle();
    }

    @Override
    public final void onInput() {
        // Outside editing the grid takes all input. Inside editing only quantity changes, clamped
        // to the range from rarity to 99; with rarity 5, 95 steps up to 99.
        if (!this.editing) {
            grid.handleInput();
        } else {
            if (GameCanvas.inputKey[4]) {
                quantity -= selectedItem().rarity;
                if (quantity < selectedItem().rarity) {
                    quantity = selectedItem().rarity;
                }

                computeCost(grid.selected, quantity);
            }

            if (GameCanvas.inputKey[6]) {
                quantity += selectedItem().rarity;
                if (quantity > 99) {
                    quantity = 99;
                }

                computeCost(grid.selected, quantity);
            }

            if (GameCanvas.onClick) {
                // These hit areas line up with the two arrows paint draws at dialogX + 45 and
                // dialogX + 115. Example: width 240 gives buttonX 50, so the left area starts at
                // 95 and the right one at 165, each 40 pixels wide.
                int buttonX = GameCanvas.wdith - 140 >> 1;
                int buttonY = (GameCanvas.hieght - 80 >> 1) + 27;
                if (GameCanvas.checkClick(buttonX + 45, buttonY, 40, 40)) {
                    quantity -= selectedItem().rarity;
                    if (quantity < selectedItem().rarity) {
                        quantity = selectedItem().rarity;
                    }

                    computeCost(grid.selected, quantity);
                }

                buttonX += 115;
                if (GameCanvas.checkClick(buttonX, buttonY, 40, 40)) {
                    quantity += selectedItem().rarity;
                    if (quantity > 99) {
                        quantity = 99;
                    }

                    computeCost(grid.selected, quantity);
                }
            }
        }

        // Keys are cleared after the base handler runs, so each press acts once.
        super.onInput();
        BaseScreen.clearKeys();
    }

    @Override
    public final void paint(q g) {
        super.paint(g);
        int top = this.posY;
        int left = this.posX;
        grid.paint(left, top + 25, g, getCounts());
        Strings.specialItemLabel();
        boolean special = selectedItem().special;
        String goldText = "";
        String coinPart;
        String goldPart;
        if (special) {
            coinPart = Strings.specialItemLabel() + ": ";
            goldPart = Strings.specialItemText();
        } else {
            // The coin price is left out when x is -1, and the gold price gets a "-" prefix only
            // when a coin price is present. Example: x 100 and y 2 give "100" + coinUnit + "-2 " +
            // goldUnit.
            coinPart = selectedItem().x == -1 ? "" : selectedItem().x + Strings.coinUnit();
            goldPart = selectedItem().y == -1 ? ""
                    : new StringBuilder().append(selectedItem().x == -1 ? "" : "-").append(selectedItem().y).append(" ").append(Strings.goldUnit())
                    .toString();
        }

        this.summary = coinPart + goldPart;
        g.u(2509680);
        // On touch, the money line and detail box move down 20 pixels.
        int touchShift = GameCanvas.isTouch ? 20 : 0;
        int moneyY = this.posY + 88 + touchShift;
        String money = TerrainMidlet.myInfo.coins + Strings.coinUnit() + "-" + TerrainMidlet.myInfo.gold + Strings.goldUnit();
        Fonts.normalFont.drawString(g, money, GameCanvas.wdith / 2, moneyY + 2, 3);
        int boxX;
        int boxY;
        int boxWidth;
        if (!GameCanvas.isTouch) {
            boxX = this.posX - 2;
            boxY = this.posY + 105 + touchShift;
            boxWidth = 124;
        } else {
            boxX = this.posX - 2;
            boxY = this.posY + 105 + touchShift;
            boxWidth = 164;
        }

        g.m(boxX, boxY, boxWidth, 46, 6, 7);
        int textX = this.posX + 5;
        Fonts.detailFont.drawString(g, getItem(grid.selected).name, textX, this.posY + 107 + touchShift, 0);
        Fonts.detailFont.drawString(g, this.summary, this.posX + 4, this.posY + 121 + touchShift, 0);
        Fonts.detailFont.drawString(g, selectedItem().value <= 0 ? "" : Strings.ownedLabel() + ": " + selectedItem().value + " " + Strings.quantityUnit(), this.posX + 4, this.posY + 135 + touchShift, 0);
        // The quantity dialog is skipped for items of type 36 and 37.
        if (this.editing && selectedItem().type != 36 && selectedItem().type != 37) {
            int dialogY = GameCanvas.hieght - 80 >> 1;
            int dialogX = GameCanvas.wdith - 140 >> 1;
            int index = grid.selected;
            BaseScreen.drawBox(dialogX - 5, dialogY, 150, 75, g);
            Fonts.normalFont.drawString(g, Strings.quantityTitle(), GameCanvas.hw, dialogY + 7, 2);
            ItemIcon item = getItem(index);
            int rowY = dialogY + 25;
            item.drawIcon(g, dialogX + 20, rowY);
            Fonts.normalFont.drawString(g, quantity + " " + Strings.quantityUnit(), dialogX + 70, rowY, 0);
            // Totals scale with quantity, and "/" separates the coin and gold parts when both
            // exist. Example: quantity 3, x 100 and y 2 give "300" + coinUnit + "/6 luong".
            StringBuilder builder = new StringBuilder().append(getItem(index).x == -1 ? "" : quantity * getItem(index).x + Strings.coinUnit());
            if (getItem(index).y != -1) {
                StringBuilder goldBuilder = new StringBuilder();
                if (getItem(index).x != -1) {
                    goldText = "/";
                }

                goldText = goldBuilder.append(goldText).append(quantity * getItem(index).y).append(" luong").toString();
            }

            Fonts.normalFont.drawString(g, builder.append(goldText).toString(), GameCanvas.hw, dialogY + 52, 2);
            int arrowY = dialogY + 27;
            // The offset by gameTick % 3 wiggles the arrows, the left one rightward and the right
            // one leftward.
            g.g(MapScreen.frameImages[3], 0, 0, 13, 11, 4, dialogX + 45 + GameCanvas.gameTick % 3, arrowY, 0);
            dialogX += 115;
            g.g(MapScreen.frameImages[3], 0, 0, 13, 11, 7, dialogX - GameCanvas.gameTick % 3, arrowY, 0);
        }

        // BaseScreen's own paint runs last, after the panel and dialog.
        this.paintBase(g);
    }

    @Override
    public final void update() {
        super.update();
        // Scrolling eases once per frame after the slide update.
        grid.updateScroll();
    }

    public final void buyItem(byte shopId, byte itemIndex, int amount) {
        computeCost(itemIndex, amount);
        // Coin and gold are checked separately. A price of -1 makes the product negative, so that
        // check passes.
        if (getItem(itemIndex).x * amount > TerrainMidlet.myInfo.coins) {
            GameCanvas.sendDialog(Strings.notEnoughMoneyMessage());
        } else if (getItem(itemIndex).y * amount > TerrainMidlet.myInfo.gold) {
            GameCanvas.sendDialog(Strings.notEnoughMoneyMessage());
        } else {
            // The amount is added to the state of the grid's selected item, while totalCost was
            // computed from itemIndex before this change.
            selectedItem().state += amount;
            // A purchase is sent only when the total is positive; pending amounts are then
            // cleared. Editing ends whenever the funds check passes.
            if (totalCost > 0 && this.columns > 0) {
                Engine.getInstance().sendBuyItem(shopId, itemIndex, amount);
                resetCosts();
                GameCanvas.clean();
            }

            if (this.editing) {
                this.editing = false;
            }

        }
    }
}
