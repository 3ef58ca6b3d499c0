/*
 * Shows items in a scrolling grid, with the selected item's title, price line and upgrade text in
 * three boxes below. setItems keeps only items whose category matches the player's and sizes the
 * grid. update turns keys and taps into a new selectedIndex and scrollTarget, and refreshSelection
 * rebuilds the texts and the right-key purchase action from that index. updateScreen eases
 * scrollOffset toward scrollTarget, and paint draws the grid shifted up by scrollOffset. The
 * scroll values, columns and cellSize are static, so all instances share them.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen5 extends GameScreenPanel {

    public static ItemListScreen5 instance;
    private static int rowCount2;
    private static int cellSize;
    public static int cellOffsetX;
    public static int cellOffsetY;

    public static int scrollTarget;
    private static int scrollOffset;
    /**
     * Holds the low four bits carried between frames by updateScreen, so small gaps still close.
     */
    private static int scrollRemainder;
    private static int scrollDelta;
    /**
     * Set by setItems to rowCount2 * cellSize - 70; it is negative for short lists.
     */
    private static int maxScroll;
    private static Vector allItems = new Vector();
    private static int columns = 8;
    private static int dragStartScroll = 0;
    private static boolean dragging = false;
    private int selectedIndex;
    Item selectedItem;
    int sortOrder;
    int filterValue;
    private int viewWidth;
    private Vector visibleItems;
    private int itemCount;
    private IntRect nameScroller;
    private IntRect infoScroller;
    private String nameText;
    private String titleText;
    private String detailText;

    public ItemListScreen5() {
        sortOrder = 1;
        filterValue = -1;
        viewWidth = GameCanvas.wdith;
        visibleItems = new Vector();
        // Until setItems runs, the item count comes from itemImage.k() divided by 16.
        itemCount = GameplayScreen.itemImage.k() / 16;
        nameScroller = new IntRect(0, 1);
        infoScroller = new IntRect(0, 1);
        nameText = "";
        titleText = "";
        detailText = "";
        leftItem = new MenuItem(Strings.backLabel(), new BackListener(this));
        // Centers the 170-pixel panel, with 85 pixels either side of the middle.
        posX = GameCanvas.wdith / 2 - 85;
        posY = (GameCanvas.hieght - BaseScreen.bottomBarHeight) / 2 - 85;
        labelY = 180;
        rowCount = 4;
        title = Strings.itemListTitle();
        initPanel();
        int cellSizeDefault;
        // Touch gets 4 columns of 40-pixel cells and keys get 8 columns of 20, so both fill the
        // same 160-pixel grid width.
        if (GameCanvas.isTouch) {
            columns = 4;
            cellOffsetX = 9;
            cellOffsetY = 5;
            cellSizeDefault = 40;
        } else {
            columns = 8;
            cellOffsetX = 0;
            cellOffsetY = 0;
            cellSizeDefault = 20;
        }
        cellSize = cellSizeDefault;
    }

    private void buildMenu() {
        MenuItem option1Op = new MenuItem(Strings.buyWithCurrency(), new QuantityPrompt(this, 0));
        MenuItem useup = new MenuItem(Strings.buyWithSecondCurrency(), new QuantityPrompt(this, 1));
        MenuItem menu = new MenuItem("Menu", new ShowTwoItemMenuAction(option1Op, useup));
        // defense serves as the second-currency price here, with -1 meaning not offered. Both
        // prices give a menu with both choices. Only the second price gives that choice alone.
        // Anything else, including no selection, gives the first-currency choice.
        if (selectedItem != null && selectedItem.defense != -1 && selectedItem.price != -1) {
            rightItem = menu;
        } else if (selectedItem != null && selectedItem.price == -1 && selectedItem.defense != -1) {
            rightItem = useup;
        } else {
            rightItem = option1Op;
        }
    }

    /**
     * selectedIndex must lie inside visibleItems; an empty list leaves no item to buy, so there is
     * no right key.
     */
    private void refreshSelection() {
        if (visibleItems.size() == 0) {
            selectedItem = null;
            rightItem = null;
            return;
        }
        selectedItem = (Item) visibleItems.elementAt(selectedIndex);
        nameText = selectedItem.describeUpgrades();
        titleText = selectedItem.name + " (lvl " + (int) selectedItem.rarity + ")";
        // The dash before the second price appears only when a first price exists. Price 100 with
        // defense 5 reads as 100 and -5 with their units, while price -1 shows only 5.
        String s = selectedItem.price == -1 ? "" : "-";
        s = s + selectedItem.defense + Strings.secondCurrencyUnit();
        String altPrice = selectedItem.defense == -1 ? "" : s;
        String price = selectedItem.price + Strings.currencyUnit();
        price = selectedItem.price == -1 ? "" : price;
        String expiry = selectedItem.expireDays >= 0 ? "(" + (int) selectedItem.expireDays + Strings.daysUnit() + ")" : "";
        detailText = Strings.priceLabel() + ": " + price + altPrice + expiry;
        buildMenu();
        nameScroller.x = 0;
        // Four items per row and 40 pixels per row are fixed here, whatever columns and cellSize
        // are. Index 9 gives 80, clamped to the last row.
        scrollTarget = selectedIndex / 4 * 40;
        if (scrollTarget < 0) {
            scrollTarget = 0;
        }

        if (scrollTarget > rowCount2 * 40 - 40) {
            scrollTarget = rowCount2 * 40 - 40;
        }
    }

    @Override
    public final void enter(BaseScreen screen) {
        // The scroll is reset but selectedIndex is kept, and refreshSelection then scrolls back to
        // that index.
        super.enter(screen);
        scrollTarget = 0;
        buildMenu();
        refreshSelection();
    }

    @Override
    public final void update() {
        super.update();
        if (GameCanvas.inputKey[4]) {
            GameCanvas.inputKey[4] = false;
            // Keys 4 and 6 step by one and wrap around itemCount. Keys 8 and 2 jump by columns and
            // clamp at the ends: with 10 items and 8 columns, key 8 from index 5 stops at 9.
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = itemCount - 1;
            }
            refreshSelection();
        }
        if (GameCanvas.inputKey[6]) {
            GameCanvas.inputKey[6] = false;
            selectedIndex++;
            if (selectedIndex > itemCount - 1) {
                selectedIndex = 0;
            }
            refreshSelection();
        }
        if (GameCanvas.inputKey[8]) {
            GameCanvas.inputKey[8] = false;
            selectedIndex += columns;
            if (selectedIndex > itemCount - 1) {
                selectedIndex = itemCount - 1;
            }
            refreshSelection();
        }
        if (GameCanvas.inputKey[2]) {
            GameCanvas.inputKey[2] = false;
            selectedIndex -= columns;
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            refreshSelection();
        }
        if (GameCanvas.onTouch) {
            int rows2 = rowCount2;
            // The scroll held when the drag began is the base, xTouch - yTouch is added to it, and
            // the result is clamped to the last row.
            if (!dragging) {
                dragStartScroll = scrollOffset;
                dragging = true;
            }
            scrollTarget = dragStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }

            if (scrollTarget > rows2 * 40 - 40) {
                scrollTarget = rows2 * 40 - 40;
            }
        }
        if (GameCanvas.onClick) {
            int initialY = posY;
            int x = posX;

            int clickIndex = -1;
            dragging = false;
            // Only a difference under 10 counts as a tap on a cell.
            if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10) {

                if (GameCanvas.checkClick(x, initialY + 20, 160, 80)) {
                    // Finds the cell from the tap: with cellSize 40, posY 100, scrollTarget 40 and
                    // yTouch 150, the row is (40 + 150 - 120) / 40 = 1. A touchX 90 right of posX
                    // gives column 82 / 40 = 2, so the index is 1 * 4 + 2 = 6.
                    int row = (scrollTarget + GameCanvas.yTouch - initialY - 20) / cellSize;
                    int col = (GameCanvas.touchX - x - 8) / cellSize;
                    clickIndex = row * columns + col;

                }
            }

            if (clickIndex != -1) {
                // Tapping the already selected item runs the right-key action before the new index
                // is clamped to the visible list.
                if (clickIndex == selectedIndex && rightItem != null) {
                    rightItem.action.run();
                }

                selectedIndex = clickIndex;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }

                if (selectedIndex > visibleItems.size() - 1) {
                    selectedIndex = visibleItems.size() - 1;
                }
                refreshSelection();
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        try {
            super.paint(g);

            g.u(0x3A7AB8);
            g.m(viewWidth / 2 - 85, posY + 23, 170, 78, 6, 6);
            int selected = selectedIndex;
            int initialY = posY;
            int cellX = 0;
            int cellY = 0;
            // Rows are laid out from 29 pixels below posY, then shifted up by scrollOffset through
            // the translate.
            int gridTop = initialY + 29;
            g.t(viewWidth / 2 - 80, initialY + 27, 170, 72);
            g.translate(0, -scrollOffset);
            g.u(0xFFDB49);

            for (int index = 0; index < visibleItems.size(); index++) {
                Item item = (Item) visibleItems.elementAt(index);
                // These posX and posY shadow the panel fields only inside the loop; after it the
                // names refer to the fields again.
                int posX = cellX * cellSize + viewWidth / 2 - 78 + cellOffsetX;
                int posY = cellY * cellSize + gridTop + cellOffsetY;
                if (index == selected) {
                    // The marker around the selected cell starts 12 pixels up and left with touch,
                    // and 2 pixels without.
                    g.l(posX - (GameCanvas.isTouch ? 12 : 2), posY - (GameCanvas.isTouch ? 12 : 2), GameCanvas.isTouch ? 40 : 20, GameCanvas.isTouch ? 40 : 20);
                    if (!GameCanvas.isTouch) {
                        // Without touch the target follows the selected cell and keeps it one
                        // 20-pixel row below the grid top: row 3 gives 3 * 20 - 20 = 40.
                        scrollTarget = posY - (initialY + 49);
                    }
                }

                if (item.locked) {
                    g.u(0x55A4F2);

                    g.l(posX, posY, 16, 16);
                }

                item.draw(g, posX, posY, item.slotIndex);
                ++cellX;
                // Cells fill left to right and wrap after `columns` entries.
                if (cellX == columns) {
                    ++cellY;
                    cellX = 0;
                }
            }

            g.t(0, 0, 1000, 1000);
            g.translate(0, -g.s());
            int clipTop = posY + 103;
            int boxX = viewWidth / 2 - 85;
            int textLeft = viewWidth / 2 - 85;

            PlayerInfo player = TerrainMidlet.myInfo;
            String ownerInfo = Strings.balanceLabel() + ": " + player.currency + Strings.currencyUnit() + "-" + player.secondCurrency + Strings.secondCurrencyUnit();
            int nameTextWidth = Fonts.regular.stringWidth(nameText);
            int detailTextWidth = Fonts.regular.stringWidth(detailText);
            // texts wider than the box scroll back and forth
            if (nameTextWidth > 155) {
                // The offset swings between 6 and -(width - 149), so a 200-pixel name moves from 6
                // to -51.
                GameUtil.bounceScroller(nameScroller, nameTextWidth - 150);
            }

            if (detailTextWidth > 155) {
                GameUtil.bounceScroller(infoScroller, detailTextWidth - 150);
            }

            int nameOffset = nameScroller.x;
            int detailOffset = infoScroller.x;
            Fonts.regular.drawString(g, ownerInfo, viewWidth / 2, posY + 102, 3);
            g.u(0x24496D);
            g.m(boxX, posY + 117, 170, 16, 6, 6);
            g.m(boxX, posY + 137, 170, 16, 6, 6);
            g.m(boxX, posY + 157, 170, 16, 6, 6);
            g.t(boxX, clipTop, 170, labelY);
            Fonts.highlight.drawString(g, titleText, textLeft + 6, posY + 118, 0);
            Fonts.label.drawString(g, detailText, 6 + textLeft + detailOffset, posY + 138, 0);
            Fonts.label.drawString(g, nameText, textLeft + nameOffset + 6, posY + 158, 0);
            paintBase(g);
        } catch (Exception e) {
            // A failure stops this frame's drawing partway without reaching the caller.
            e.printStackTrace();
        }

    }

    @Override
    public final void updateScreen() {
        super.updateScreen();

        // eases the scroll offset towards the target in 1/16 steps
        if (scrollOffset != scrollTarget) {
            // The gap is multiplied by 4, added to the carried remainder and shifted down by 4. A
            // gap of 40 moves 10 at once, while a gap of 3 moves 0 and then 1 as the remainder
            // grows from 12 to 24.
            scrollDelta = scrollTarget - scrollOffset << 2;
            scrollOffset += (scrollRemainder + scrollDelta) >> 4;
            scrollRemainder = (scrollRemainder + scrollDelta) & 15;
        }

        // The maxScroll check comes first, so a negative maxScroll from a short list still leaves
        // the offset at 0. One row of 20 gives -50, and the lower clamp then lifts it.
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }

        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

    /**
     * The first visible item becomes selected; with no item matching the player's category, none
     * is.
     */
    public final void setItems(Vector items) {
        selectedIndex = 0;
        allItems.removeAllElements();
        allItems = items;
        visibleItems.removeAllElements();
        for (int num = 0; num < allItems.size(); num++) {
            Item item = (Item) allItems.elementAt(num);
            if (item.category == TerrainMidlet.myInfo.category) {
                visibleItems.addElement(item);
            }
        }
        itemCount = visibleItems.size();
        // Rows round up: 10 items in 8 columns make 2 rows, giving maxScroll 2 * 20 - 70 = -30.
        rowCount2 = visibleItems.size() / columns;
        if (visibleItems.size() % columns != 0) {
            rowCount2++;
        }
        maxScroll = rowCount2 * cellSize - 70;
        if (visibleItems.size() == 0) {
            selectedItem = null;
            nameText = "";
            titleText = "";
            detailText = "";
            return;
        }
        selectedItem = (Item) visibleItems.elementAt(selectedIndex);
        nameText = selectedItem.describeUpgrades();
        // A positive slotIndex prefixes the title with "(+n)". This detail text is replaced by
        // refreshSelection's form on the next selection change.
        titleText = (selectedItem.slotIndex > 0 ? "(+" + selectedItem.slotIndex + ") " + selectedItem.name : selectedItem.name);
        detailText = "Giá: " + selectedItem.price + Strings.currencyUnit() + "(" + (int) selectedItem.expireDays + "ngày)";
    }
}
