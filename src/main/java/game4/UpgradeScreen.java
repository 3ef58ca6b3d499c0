/*
 * Runs the upgrade shop panel: items live in a static Vector of SlotRenderer and are shown through
 * a static ScrollGrid built by setItems, which must run before the screen is entered or drawn.
 * Outside buy mode, input moves the grid selection; in buy mode, keys or taps change quantity in
 * steps of the item's tier, and computeCost refreshes totalCost. purchase checks gold and gems,
 * adds to the pending count, sends the upgrade and clears the totals. Server data enters through
 * restoreState, countOwned and markAvailability.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.q;

// Upgrade shop screen
public final class UpgradeScreen extends SlidePanel {
    /**
     * Stays between the selected item's tier and 99 while buy mode adjusts it.
     */
    static int quantity;

    /**
     * Set only by computeCost and cleared by resetTotals.
     */
    private static int totalCost;

    /**
     * Item ids passed to itemAt are indexes into this Vector.
     */
    private static Vector items = new Vector();

    public static UpgradeScreen instance;

    boolean buyMode;

    private static ScrollGrid grid;

    private String summary;

    private MenuItem2 buyButton;
    /**
     * The buy button takes initial focus; primaryItem is what a repeat tap on a grid cell runs.
     */
    public UpgradeScreen() {
        primaryItem = new MenuItem2(Strings.primaryLabel(), new UpgradePrimaryAction(this));
        this.buyButton = new MenuItem2(Strings.buyLabel(), new UpgradeBuyAction(this));
        focusItem = this.buyButton;
        new MenuItem2(Strings.menuLabel(), new UpgradeMenuAction());
    }

    public static void restoreState(byte len, byte[] ids, int[] values, long gold, long gems) {
        for (int i = 0; i < len; i++) {
            // Each ids[i] names the item whose value becomes values[i]; only the first len pairs
            // are read, so len must not exceed either array.
            itemAt(ids[i]).value = values[i];
        }
        TerrainMidlet.myInfo.gold = gold;
        TerrainMidlet.myInfo.gems = gems;
    }

    // Sets the item list and rebuilds both item grids
    public static void setItems(Vector list) {
        items = list;
        // Both grids get their own array of the same kind values; ScrollGrid computes rows itself,
        // so the last argument has no effect.
        int size = items.size();
        int[] indices = new int[size];
        for (int i = 0; i < size; i++) {
            indices[i] = itemAt(i).kind;
        }
        if (!GameCanvas.isTouch) {
            grid = new ScrollGrid(indices, 6, 3);
        } else {
            grid = new ScrollGrid(indices, 4, 2);
        }
        int[] indices2 = new int[size];
        for (int i = 0; i < size; i++) {
            indices2[i] = itemAt(i).kind;
        }
        if (!GameCanvas.isTouch) {
            RoomScreen.scroller = new ScrollGrid(indices2, 5, 3);
        } else {
            RoomScreen.scroller = new ScrollGrid(indices2, 4, 2);
        }
    }

    // Set how many of each item the player holds
    public static void countOwned(int[] ids) {
        // Resets every item's state to 0, then adds one per occurrence of its id, e.g. {3,3,-1}
        // leaves item 3 at 2; negative ids are skipped.
        int len = items.size();
        for (int n = 0; n < len; n++) {
            itemAt(n).state = 0;
        }
        int count = ids.length;
        for (int i = 0; i < count; i++) {
            int id = ids[i];
            if (id >= 0) {
                itemAt(id).state++;
            }
        }
    }

    // Marks unavailable item slots in the given list
    public static int[] markAvailability(int[] params) {
        // Works in place: the caller's array is changed and returned, and it needs at least four
        // entries.
        int[] levels = params;
        int[] ids = levels;
        // The last four slots stand for items 12 to 15: -2 if that item has value, -1 if not.
        if (itemAt(12).value > 0) {
            ids[levels.length - 4] = -2;
        } else {
            ids[levels.length - 4] = -1;
        }
        if (itemAt(13).value > 0) {
            ids[levels.length - 3] = -2;
        } else {
            ids[levels.length - 3] = -1;
        }
        if (itemAt(14).value > 0) {
            ids[levels.length - 2] = -2;
        } else {
            ids[levels.length - 2] = -1;
        }
        if (itemAt(15).value > 0) {
            ids[levels.length - 1] = -2;
        } else {
            ids[levels.length - 1] = -1;
        }
        int size = ids.length;
        for (int i = 0; i < size; i++) {
            int id = ids[i];
            // Any other non-negative id whose item has no value and is not basic becomes -2.
            if (id >= 0 && itemAt(id).value <= 0 && !itemAt(ids[i]).isBasic) {
                ids[i] = -2;
            }
            // The last four slots are set again to -1 when their item has no value, e.g. length 6
            // with item 14 at 0 gives ids[4] = -1.
            if (i == ids.length - 1 && itemAt(15).value <= 0) {
                ids[i] = -1;
            } else if (i == ids.length - 2 && itemAt(14).value <= 0) {
                ids[i] = -1;
            } else if (i == ids.length - 3 && itemAt(13).value <= 0) {
                ids[i] = -1;
            } else if (i == ids.length - 4 && itemAt(12).value <= 0) {
                ids[i] = -1;
            }
        }
        return ids;
    }

    public static SlotRenderer selectedItem() {return (SlotRenderer) items.elementAt(grid.selected);
    }

    // Count the player's items by item type
    public static int[] buildCounts() {
        // Each item's value, with entries 0 and 1 forced to -1 so the grid draws no count on them.
        int[] result = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            result[i] = itemAt(i).value;
            result[0] = -1;
            result[1] = -1;
        }
        return result;
    }

    // Reset pending purchase counts and the total cost
    public static void resetTotals() {
        for (int i = 0; i < items.size(); i++) {
            itemAt(i).flag = 0;
        }
        totalCost = 0;
    }

    public static SlotRenderer itemAt(int n) {return (SlotRenderer) items.elementAt(n);
    }

    private static void computeCost(int selectedIndex, int n) {
        // Sums n units of the selected item plus flag units of each other item with flag above 0.
        // A goldPrice of -1 switches that item to gemPrice, e.g. selected gold 50 with n 3, plus
        // flag 2 at gem price 10, gives 170.
        totalCost = 0;
        for (int i = 0; i < items.size(); i++) {
            int cost = 0;
            if (i == selectedIndex) {
                cost = itemAt(i).goldPrice * n;
                if (itemAt(i).goldPrice == -1) {
                    cost = n * itemAt(i).gemPrice;
                }
            } else if (itemAt(i).flag > 0) {
                cost = itemAt(i).flag * itemAt(i).goldPrice;
                if (itemAt(i).goldPrice == -1) {
                    cost = itemAt(i).flag * itemAt(i).gemPrice;
                }
            }
            totalCost += cost;
        }
    }

    @Override
    public final void onEnter(BaseScreen previous) {
        super.onEnter(previous);
        // Centers the panel on the grid width, so setItems must have built the grid first.
        posX = (GameCanvas.wdith - grid.width >> 1);
        posY = (GameCanvas.hieght - screenHeight) / 2 - 80;
        if (!GameCanvas.isTouch) {
            // Key devices get 3 columns and height 157, touch devices 4 columns and 177.
            contentHeight = 157;
            columns = 3;
        } else {
            columns = 4;
            contentHeight = 177;
        }
        title = Strings.upgradeTitle();
    }

    @Override
    public final void update() {
        if (this.buyMode) {
            if (GameCanvas.inputKey[4]) {
                // Steps by the item's tier but never below one tier, e.g. tier 5 from 5 stays 5;
                // going up from 95 gives 100, capped at 99.
                quantity -= selectedItem().tier;
                if (quantity < selectedItem().tier) {
                    quantity = selectedItem().tier;
                }
                computeCost(grid.selected, quantity);
            }
            if (GameCanvas.inputKey[6]) {
                quantity += selectedItem().tier;
                if (quantity > 99) {
                    quantity = 99;
                }
                computeCost(grid.selected, quantity);
            }
            if (GameCanvas.onClick) {
                // The hit boxes use the same centered 140x80 popup origin as paint, with minus at
                // x+45 and plus at x+115 over the drawn arrows.
                int x = GameCanvas.wdith - 140 >> 1;
                int y = (GameCanvas.hieght - 80 >> 1) + 27;
                if (GameCanvas.checkClick(45 + x, y, 40, 40)) {
                    quantity -= selectedItem().tier;
                    if (quantity < selectedItem().tier) {
                        quantity = selectedItem().tier;
                    }
                    computeCost(grid.selected, quantity);
                }
                if (GameCanvas.checkClick(x + 115, y, 40, 40)) {
                    quantity += selectedItem().tier;
                    if (quantity > 99) {
                        quantity = 99;
                    }
                    computeCost(grid.selected, quantity);
                }
            }
        } else {
            grid.update();
        }
        super.update();
        // Input is cleared after both the grid or quantity logic and the base screen have read it.
        BaseScreen.clearInput();
    }

    @Override
    public final void paint(q g) {
        super.paint(g);
        grid.paint(posX, 25 + posY, g, buildCounts());
        Strings.basicLabel();
        if (selectedItem().isBasic) {
            // Basic items show a fixed label; others show the gold price, the gem price, or both
            // joined by "-", e.g. 100 gold and 5 gems.
            summary = Strings.basicLabel() + ": " + Strings.basicValue();
        } else {
            summary = selectedItem().goldPrice == -1 ? "" : selectedItem().goldPrice + Strings.goldUnit();
            summary += selectedItem().gemPrice == -1 ? "" : (selectedItem().goldPrice == -1 ? "" : "-") + selectedItem().gemPrice + " " + Strings.gemUnit();
        }
        g.u(0x264B70);
        // On touch the balance and info box sit 20 pixels lower.
        int fixedY = GameCanvas.isTouch ? 20 : 0;
        TextRenderer.titleFont.drawString(g, (TerrainMidlet.myInfo.gold + Strings.goldUnit() + "-" + TerrainMidlet.myInfo.gems + Strings.gemUnit()), GameCanvas.wdith / 2, 88 + posY + fixedY + 2, 3);
        if (!GameCanvas.isTouch) {
            g.m(posX - 2, 105 + posY + fixedY, 124, 46, 6, 7);
        } else {
            g.m(posX - 2, 105 + posY + fixedY, 164, 46, 6, 7);
        }
        TextRenderer.bodyFont.drawString(g, itemAt(grid.selected).name, 5 + posX, 107 + posY + fixedY, 0);
        TextRenderer.bodyFont.drawString(g, this.summary, posX + 4, 121 + posY + fixedY, 0);
        // The owned line is blank unless the item has value above 0.
        String s = selectedItem().value <= 0 ? "" : Strings.ownedLabel() + ": " + selectedItem().value + " " + Strings.countUnit();
        TextRenderer.bodyFont.drawString(g, s, posX + 4, 135 + posY + fixedY, 0);
        // The quantity popup is not drawn for kinds 36 and 37.
        if (this.buyMode && selectedItem().kind != 36 && selectedItem().kind != 37) {
            int y = GameCanvas.hieght - 80 >> 1;
            int x = GameCanvas.wdith - 140 >> 1;
            int selected = grid.selected;
            BaseScreen.drawPanel(x - 5, y, 150, 75, g);
            TextRenderer.titleFont.drawString(g, Strings.quantityTitle(), (GameCanvas.hw), y + 7, 2);
            itemAt(selected).drawIcon(g, 20 + x, 25 + y);
            TextRenderer.titleFont.drawString(g, quantity + " " + Strings.countUnit(), 70 + x, 25 + y, 0);
            // Totals are quantity times each price, joined by "/" when both apply.
            TextRenderer.titleFont.drawString(g, (itemAt(selected).goldPrice == -1 ? "" : quantity * itemAt(selected).goldPrice + Strings.goldUnit()) + (itemAt(selected).gemPrice == -1 ? "" : (itemAt(selected).goldPrice == -1 ? "" : "/") + quantity * itemAt(selected).gemPrice + " luong"), (GameCanvas.hw), y + 52, 2);
            // The two arrows share one image region with different transforms and bounce 0 to 2
            // pixels toward or away from each other with gameTick.
            g.g(RoomScreen.slotImages[3], 0, 0, 13, 11, 4, 45 + x + (GameCanvas.gameTick % 3), 27 + y, 0);
            g.g(RoomScreen.slotImages[3], 0, 0, 13, 11, 7, 115 + x - (GameCanvas.gameTick % 3), 27 + y, 0);
        }
        // The base screen's paint is drawn last, above the popup.
        super.paintBase(g);
    }

    @Override
    public final void tick() {
        super.tick();
        // Scroll easing runs once per frame after the panel's own tick.
        grid.animateScroll();
    }

    public final void purchase(byte player, byte item, int qty) {
        // The item index is passed as computeCost's selected index, so totalCost includes qty of
        // it plus other pending flags.
        computeCost(item, qty);
        // A price of -1 gives a negative product, so that currency never blocks the purchase.
        if (itemAt(item).goldPrice * qty > TerrainMidlet.myInfo.gold || itemAt(item).gemPrice * qty > TerrainMidlet.myInfo.gems) {
            GameCanvas.sendDialog(Strings.notEnoughMoneyText());
            return;
        }
        // The pending count goes on the grid's current selection.
        selectedItem().flag += qty;
        // The upgrade is sent only when the cost is positive, after which totals and pending flags
        // are cleared.
        if (totalCost > 0 && columns > 0) {
            Network.getInstance().sendUpgrade(player, item, qty);
            resetTotals();
            GameCanvas.clean();
        }
        if (this.buyMode) {
            this.buyMode = false;
        }
    }
}
