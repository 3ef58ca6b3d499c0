/*
 * Betting overlay built on a static list of GameIcon items that every instance shares. setItems
 * installs the list and builds the grids, paint shows the selected item's prices and level, and a
 * bet dialog steps an amount between the item's bet step and 99. recalcCost keeps a running static
 * total of pending bet costs, bet checks the player's xu and luong before sending through
 * GameController, and applyResults writes server levels and balances back. setItems must run
 * before any method that indexes items or the grid.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.q;

public final class BetScreen extends BaseScreen2 {

    public BetScreen() {
        leftCmd = new MenuItem(Strings.leftCommandText(), new UpdateStateAction(this));
        actionButton = new MenuItem(Strings.betCommandText(), new SpinAction(this));
        rightCmd = actionButton;
        new MenuItem(Strings.extraCommandText(), new NoopAction());
    }

    /**
     * Only the first count entries of the parallel ids and levels arrays are read; each id indexes
     * the item list directly, and both balances are replaced rather than added to.
     */
    public static void applyResults(byte count, byte[] ids, int levels[],
                                    long newXu, long newLuong) {
        for (int i = 0; i < count; i++) {
            itemAt(ids[i]).level = levels[i];
        }
        TerrainMidlet.myInfo.xu = newXu;
        TerrainMidlet.myInfo.luong = newLuong;
    }

    public static void setItems(Vector itemList) {
        items = itemList;
        int size = itemList.size();
        int types[] = new int[size];
        for (int i = 0; i < size; i++) {
            types[i] = itemAt(i).type;
        }
        // Keypad devices get six columns by three visible rows, touch devices four by two with
        // larger cells; RoomScreen's card panel reuses the same types with five keypad columns.
        grid = (!GameCanvas.isTouch) ? new ScrollGrid(types, 6, 3)
               : new ScrollGrid(types, 4, 2);
        int cardTypes[] = new int[size];
        for (int i = 0; i < size; i++) {
            cardTypes[i] = itemAt(i).type;
        }
        RoomScreen.cardPanel =
                (!GameCanvas.isTouch) ? new ScrollGrid(cardTypes, 5, 3)
                : new ScrollGrid(cardTypes, 4, 2);
    }

    /**
     * Clears every hitCount, then adds one per non-negative result, so results [3, 3, -1] leave
     * item 3 at 2 and all others at 0.
     */
    public static void countHits(int results[]) {
        for (int i = 0; i < items.size(); i++) {
            itemAt(i).hitCount = 0;
        }
        for (int i = 0; i < results.length; i++) {
            if (results[i] < 0) {
                continue;
            }
            itemAt(results[i]).hitCount++;
        }
    }

    /**
     * The last four result slots are reserved for items 12 to 15: -2 when that item has a positive
     * level, -1 otherwise. The array needs at least four entries and the list at least sixteen
     * items.
     */
    public static int[] fillResults(int results[]) {
        if (itemAt(12).level > 0) {
            results[results.length - 4] = -2;
        } else {
            results[results.length - 4] = -1;
        }
        if (itemAt(13).level > 0) {
            results[results.length - 3] = -2;
        } else {
            results[results.length - 3] = -1;
        }
        if (itemAt(14).level > 0) {
            results[results.length - 2] = -2;
        } else {
            results[results.length - 2] = -1;
        }
        if (itemAt(15).level > 0) {
            results[results.length - 1] = -2;
        } else {
            results[results.length - 1] = -1;
        }
        // Any slot naming a non-special item without a level becomes -2; the tail checks repeat
        // the rule above, so a tail slot ends at -1 exactly when its item has no level.
        for (int i = 0; i < results.length; i++) {
            if (results[i] >= 0 && itemAt(results[i]).level <= 0 &&
                !itemAt(results[i]).special) {
                results[i] = -2;
            }
            if (i == results.length - 1 && itemAt(15).level <= 0) {
                results[i] = -1;
            } else
            if (i == results.length - 2 && itemAt(14).level <= 0) {
                results[i] = -1;
            } else
            if (i == results.length - 3 && itemAt(13).level <= 0) {
                results[i] = -1;
            } else
            if (i == results.length - 4 && itemAt(12).level <= 0) {
                results[i] = -1;
            }
        }
        return results;
    }

    public static GameIcon selectedItem() {
        return (GameIcon) items.elementAt(grid.selectedIndex);
    }

    /**
     * Levels feed the grid's number overlay; entries 0 and 1 are always -1, which ScrollGrid.paint
     * skips.
     */
    public static int[] counts() {
        int levels[] = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            levels[i] = itemAt(i).level;
            levels[0] = levels[1] = -1;
        }
        return levels;
    }

    public static void resetCosts() {
        for (int i = 0; i < items.size(); i++) {
            itemAt(i).betCount = 0;
        }
        totalCost = 0;
    }

    public static GameIcon itemAt(int index) {
        return (GameIcon) items.elementAt(index);
    }

    /**
     * Rebuilds the total from zero: the selected item is priced at the new bet and every other
     * item at its stored betCount, each using x per unit, or y when x is -1. With x=50 and bet 3
     * it adds 150; with x=-1, y=2 and bet 3 it adds 6.
     */
    private static void recalcCost(int selectedIdx, int bet) {
        totalCost = 0;
        for (int i = 0; i < items.size(); i++) {
            int cost;
            if (i == selectedIdx) {
                cost = itemAt(i).x * bet;
                if (itemAt(i).x == -1) {
                    cost = bet * itemAt(i).y;
                }
            } else if (itemAt(i).betCount > 0) {
                cost = itemAt(i).betCount * itemAt(i).x;
                if (itemAt(i).x == -1) {
                    cost = itemAt(i).betCount * itemAt(i).y;
                }
            } else {
                continue;
            }
            totalCost += cost;
        }
    }

    @Override
    public final void enter(BaseScreen lastScene) {
        super.enter(lastScene);
        // Centers the grid horizontally and puts the panel 80 pixels above the middle of the area
        // above the footer.
        posX = (GameCanvas.wdith - grid.gridWidth) >> 1;
        posY = ((GameCanvas.hieght - footerHeight) / 2) - 80;
        if (!GameCanvas.isTouch) {
            labelY = 157;
            rowCount = 3;
        } else {
            rowCount = 4;

            labelY = 177;
        }
        title = Strings.betTitleText();
    }

    @Override
    public final void handleInput() {
        if (!betting) {
            grid.handleInput();
        } else {
            if (GameCanvas.inputKey[4]) {
                betAmount -= selectedItem().betStep;
                // Amount stays between one bet step and 99; with step 5 and amount 5, pressing
                // left gives 0, which is raised back to 5.
                if (betAmount < selectedItem().betStep) {
                    betAmount = selectedItem().betStep;
                }
                recalcCost(grid.selectedIndex, betAmount);
            }
            if (GameCanvas.inputKey[6]) {
                betAmount += selectedItem().betStep;
                if (betAmount > 99) {
                    betAmount = 99;
                }
                recalcCost(grid.selectedIndex, betAmount);
            }
            if (GameCanvas.onClick) {
                // The two 40-pixel touch targets sit 70 pixels apart at the same positions where
                // paint draws the dialog's arrow sprites.
                int x = (((GameCanvas.wdith - 140) >> 1) + 45);
                int y = ((((GameCanvas.hieght - 80) >> 1)) + 27);
                if (GameCanvas.checkClick(x, y, 40, 40)) {
                    betAmount -= selectedItem().betStep;
                    if (betAmount < selectedItem().betStep) {
                        betAmount = selectedItem().betStep;
                    }
                    recalcCost(grid.selectedIndex, betAmount);
                }
                x += 70;
                if (GameCanvas.checkClick(x, y, 40, 40)) {
                    betAmount += selectedItem().betStep;
                    if (betAmount > 99) {
                        betAmount = 99;
                    }
                    recalcCost(grid.selectedIndex, betAmount);
                }
            }
        }
        super.handleInput();
        BaseScreen.updateKeys();
    }

    @Override
    public final void paint(q g) {
        super.paint(g);
        grid.paint(posX, posY + 25, g, counts());
        
        String left = Strings.specialLabelText();
        String reqLevel = "";
        // Special items show a fixed label pair; others show the xu price, the luong price, or
        // both joined by a dash, leaving out any price equal to -1.
        if (selectedItem().special) {
            left = Strings.specialLabelText() + ": ";
            reqLevel = Strings.specialValueText();
        } else {
            left =
                    selectedItem().x == -1 ? "" :
                     selectedItem().x + Strings.xuText();
            reqLevel =
                    selectedItem().y == -1 ? "" :
                     ((selectedItem().x == -1 ? "" : "-") +
                      selectedItem().y + " " + Strings.luongText());
        }
        s = left + reqLevel;
        g.u(0x264b70);
        int addy = GameCanvas.isTouch ? 20 : 0;
        Fonts.normalFont.drawString(g,
                  TerrainMidlet.myInfo.xu + Strings.xuText() + "-" + TerrainMidlet.myInfo.luong +
                  Strings.luongText(),
                  GameCanvas.wdith / 2, (posY + 88 + addy) + 2, 3);
        if (!GameCanvas.isTouch) {
            g.m(posX - 2, posY + 105 + addy, 124, 46, 6, 7);
        } else {
            g.m(posX - 2, posY + 105 + addy, 164, 46, 6, 7);
        }
        Fonts.smallFont.drawString(g, selectedItem().name, posX + 5,
                  posY + 107 + addy,
                  0);
        Fonts.smallFont.drawString(g, s, posX + 4, posY + 121 + addy, 0);
        if (selectedItem().level <= 0) {
            reqLevel = "";
        } else {
            reqLevel =
                    Strings.levelLabelText() + ": " + selectedItem().level + " " +
                    Strings.countUnitText();
        }
        Fonts.smallFont.drawString(g, reqLevel, posX + 4, posY + 135 + addy, 0);
        // Item types 36 and 37 never get the bet dialog, even while betting is set.
        if (betting && selectedItem().type != 36 &&
            selectedItem().type != 37) {
            int toadd = ((GameCanvas.hieght - 80) >> 1);
            int panelX = (GameCanvas.wdith - 140) >> 1;
            int i = grid.selectedIndex;
            BaseScreen.drawPanel(panelX - 5, toadd, 150, 75, g);
            Fonts.normalFont.drawString(g, Strings.betDialogTitleText(), GameCanvas.hw, toadd + 7, 2);
            itemAt(i).drawIconAt(g, panelX + 20, toadd + 25);
            Fonts.normalFont.drawString(g, betAmount + " " + Strings.countUnitText(),
                      panelX + 70,
                      toadd + 25, 0);
            // With amount 4, x=100 and y=-1 the line reads 400 followed by the xu label.
            Fonts.normalFont.drawString(g,
                      (itemAt(i).x == -1 ? "" : betAmount * itemAt(i).x +
                       Strings.xuText()) +
                      (itemAt(i).y == -1 ? "" :
                       ((itemAt(i).x == -1 ? "" : "/") + betAmount *
                       itemAt(i).y + " luong")), GameCanvas.hw,
                      toadd + 52, 2);
            // The two arrow sprites jitter by gameTick % 3 in opposite directions.
            g.g(RoomScreen.skillIcons[3],
                              0, 0, 13,
                              11, 4, panelX + 45 + GameCanvas.gameTick % 3, toadd + 27,
                              0);
            g.g(RoomScreen.skillIcons[3],
                              0, 0, 13,
                              11, 7, (panelX + 115) - GameCanvas.gameTick % 3,
                              toadd + 27,
                              0);
        }
        paintBase(g);
    }

    @Override
    public final void update() {
        super.update();
        grid.smoothScroll();
    }

    /**
     * recalcCost runs first, so totalCost includes this bet before the send check. The
     * affordability test multiplies the raw x and y prices by amount; on success the bet is sent
     * only while totalCost is positive, and then pending costs are cleared. The dialog closes
     * whether or not it was sent. On failure a not-enough-money dialog appears and betCount is
     * left unchanged.
     */
    public final void bet(byte betId, byte selected, int amount) {
        recalcCost(selected, amount);
        if ((itemAt(selected).x * amount) <= TerrainMidlet.myInfo.xu &&
            itemAt(selected).y * amount <= TerrainMidlet.myInfo.luong) {
            selectedItem().betCount += amount;
            if (totalCost > 0 && rowCount > 0) {
                GameController.getInstance().sendBet(betId, selected, amount);
                resetCosts();
                GameCanvas.clean();
            }
            if (betting) {
                betting = false;
            }
        } else {
            GameCanvas.sendDialog(Strings.notEnoughMoneyText());
        }
    }

    private String s;
    private MenuItem actionButton;
    private static ScrollGrid grid;
    private static Vector items = new Vector();
    /**
     * Amount shown in the bet dialog, kept by handleInput between the selected item's bet step and
     * 99.
     */
    static int betAmount;
    private static int totalCost;
    public static BetScreen current;
    /**
     * True while the bet dialog is open; left and right then change betAmount instead of the grid
     * selection.
     */
    boolean betting;

}
