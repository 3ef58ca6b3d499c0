/*
 * Shows a scrollable grid of items that belong to the player's class, keeps one cell selected, and
 * builds the pay command for that cell from the item's two prices. setItems fills visibleItems and
 * sizes the scroll range. In update, keys, drags and taps change selectedIndex or the target
 * scrollY, and each change of selection goes through refreshSelection, which rebuilds the three
 * text lines and the sub command. updateFrame eases scrollPos toward scrollY, and paint draws the
 * grid shifted by scrollPos, then the balance and the text lines, bouncing any line wider than 155
 * px. Layout and scroll state is static, and the constructor sets it for the input mode.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.q;

public final class ItemListScreen5 extends SlidePanel {

    public static ItemListScreen5 instance;
    /**
     * Number of grid rows: the visible item count divided by columns14, rounded up in setItems.
     */
    private static int pageCount;
    /**
     * Cell pitch in pixels, 40 for touch and 20 otherwise; with columns14 both give a 160 px row
     * (4*40 and 8*20).
     */
    private static int rowHeight;
    /**
     * Extra pixel offset that paint adds to every cell position; it is nonzero only in the touch
     * layout.
     */
    public static int offsetX;
    public static int offsetY;
    /**
     * Target scroll that updateFrame eases scrollPos toward; in keypad mode paint overwrites it
     * every frame from the selected row.
     */
    public static int scrollY;
    /**
     * Scroll actually applied when the grid is painted; updateFrame clamps it to 0..maxScroll
     * every frame.
     */
    private static int scrollPos;
    /**
     * Low 4 bits left over from easing, carried between frames so that small gaps still close.
     */
    private static int scrollFraction;
    private static int scrollDelta;
    /**
     * Rows times rowHeight minus 70; it goes negative for short lists, and then the 0 clamp in
     * updateFrame wins.
     */
    private static int maxScroll;
    /**
     * The last Vector passed to setItems, before filtering.
     */
    private static Vector items;
    /**
     * Cells per grid row; it is 8 from the static block until a constructor picks 4 for touch.
     */
    private static int columns14;
    /**
     * Scroll at the first touched frame of a drag; dragging stays latched until the next click
     * clears it.
     */
    private static int dragStartScroll;
    private static boolean dragging;
    private int selectedIndex;
    ItemData selectedItem;
    int initialIndex;
    int lastClick;
    private int width;
    /**
     * Items from items whose category equals the player's classId; selectedIndex indexes this
     * list.
     */
    private Vector visibleItems;
    /**
     * Upper bound for keypad navigation; setItems resets it to the visible count.
     */
    private int itemCount;
    /**
     * Marquee state for nameText and detailText: x is the draw offset and y is the step of -1 or
     * 1, starting at 1.
     */
    private Bounds namePos;
    private Bounds detailPos;
    private String nameText;
    private String levelText;
    private String detailText;

    public ItemListScreen5() {
        initialIndex = 1;
        lastClick = -1;
        width = GameCanvas.wdith;
        visibleItems = new Vector();
        itemCount = GameplayScreen.itemIconSheet.k() / 16;
        namePos = new Bounds(0, 1);
        detailPos = new Bounds(0, 1);
        nameText = "";
        levelText = "";
        detailText = "";
        mainItem = new MenuItem2(Strings.closeLabel(), new ActionHandler(this));
        // Places a 170 px wide panel, centred across the screen and within the area above the
        // command bar.
        posX = GameCanvas.wdith / 2 - 85;
        posY = (GameCanvas.hieght - BaseScreen.commandBarHeight) / 2 - 85;
        contentHeight = 180;
        columns = 4;
        title = Strings.shopTitle();
        updateWidth();
        int rowSize;
        // Touch gets four 40 px cells inset by 9 and 5 px; keypad gets eight 20 px cells.
        if (GameCanvas.isTouch) {
            columns14 = 4;
            offsetX = 9;
            offsetY = 5;
            rowSize = 40;
        } else {
            columns14 = 8;
            offsetX = 0;
            offsetY = 0;
            rowSize = 20;
        }
        rowHeight = rowSize;
    }

     static {
        items = new Vector();
        columns14 = 8;
        dragStartScroll = 0;
        dragging = false;
    }

    /**
     * Builds one command for paying in each currency and installs one of them as subItem. curHp is
     * the secondary price, quantity the primary one, and -1 means no price. Both prices give a
     * Menu item that offers both commands, only curHp gives the secondary command, and anything
     * else, including no selection, gives the primary one.
     */
    private void updateCommands() {
        final MenuItem2 buyItem = new MenuItem2(Strings.primaryPayLabel(), new QuantityInputCommand(this, 0));
        final MenuItem2 sellItem = new MenuItem2(Strings.secondaryPayLabel(), new QuantityInputCommand(this, 1));
        final MenuItem2 menuItem = new MenuItem2("Menu", new ShowPairAction(buyItem, sellItem));
        if (selectedItem != null && selectedItem.curHp != -1 && selectedItem.quantity != -1) {
            subItem = menuItem;
        } else if (selectedItem != null && selectedItem.quantity == -1 && selectedItem.curHp != -1) {
            subItem = sellItem;
        } else {
            subItem = buyItem;
        }
    }

    /**
     * selectedIndex must be a valid index into visibleItems; an empty list leaves no item to pay
     * for, so there is no sub command.
     */
    private void refreshSelection() {
        if (visibleItems.size() == 0) {
            selectedItem = null;
            subItem = null;
            return;
        }
        selectedItem = (ItemData) visibleItems.elementAt(selectedIndex);
        nameText = selectedItem.describeBonuses();
        levelText = selectedItem.name + " (lvl " + (int) selectedItem.slotType + ")";
        // Example: quantity 100, curHp 5, expiry 7 gives the price label, 100 with the primary
        // unit, -5 with the secondary unit, then 7 with the day unit in brackets; the dash appears
        // only when a primary price is shown.
        String s = ((selectedItem.quantity == -1) ? "" : "-")
                + selectedItem.curHp + Strings.secondaryCurrencyUnit();
        if (selectedItem.curHp == -1) {
            s = "";
        }
        String s2 = selectedItem.quantity + Strings.primaryCurrencyUnit();
        if (selectedItem.quantity == -1) {
            s2 = "";
        }
        String s3 = "";
        // A negative expiry adds no duration.
        if (selectedItem.expiry >= 0) {
            s3 = "(" + (int) selectedItem.expiry + Strings.dayUnit() + ")";
        }
        detailText = Strings.priceLabel() + ": " + s2 + s + s3;
        updateCommands();
        // Restarts the name marquee for the new item; detailPos keeps its offset.
        namePos.x = 0;
        // Takes the row top of a 4-column, 40 px grid, then caps it at one row above the cell; for
        // example, index 9 gives 9/4*40 = 80, which is below the cap of 320, so it stays 80.
        scrollY = selectedIndex / 4 * 40;
        if (scrollY < 0) {
            scrollY = 0;
        }
        if (scrollY > selectedIndex * 40 - 40) {
            scrollY = selectedIndex * 40 - 40;
        }
    }

    @Override
    public final void onEnter(final BaseScreen screen) {
        super.onEnter(screen);
        // Scroll is reset before the commands and selection are rebuilt.
        scrollY = 0;
        // refreshSelection runs second, so an empty list ends with subItem cleared and a non-empty
        // one rebuilds the commands for the current item.
        updateCommands();
        refreshSelection();
    }

    @Override
    public final void update() {
        super.update();
        // Each key flag is flipped back to false once handled, so a held key steps only once. Key
        // 4 steps back and wraps from 0 to itemCount-1.
        if (GameCanvas.inputKey[4]) {
            final boolean[] inputKey2 = GameCanvas.inputKey;
            final int n = 4;
            inputKey2[n] ^= true;
            if (--selectedIndex < 0) {
                selectedIndex = itemCount - 1;
            }
            refreshSelection();
        }
        // Key 6 steps forward and wraps from itemCount-1 back to 0.
        if (GameCanvas.inputKey[6]) {
            final boolean[] inputKey3 = GameCanvas.inputKey;
            final int n2 = 6;
            inputKey3[n2] ^= true;
            if (++selectedIndex > itemCount - 1) {
                selectedIndex = 0;
            }
            refreshSelection();
        }
        // Key 8 jumps one row down and clamps at the last item; with 8 columns and 20 items, 15
        // becomes 23 and then 19.
        if (GameCanvas.inputKey[8]) {
            final boolean[] inputKey4 = GameCanvas.inputKey;
            final int n3 = 8;
            inputKey4[n3] ^= true;
            selectedIndex += columns14;
            if (selectedIndex > itemCount - 1) {
                selectedIndex = itemCount - 1;
            }
            refreshSelection();
        }
        // Key 2 jumps one row up and clamps at 0.
        if (GameCanvas.inputKey[2]) {
            final boolean[] inputKey5 = GameCanvas.inputKey;
            final int n4 = 2;
            inputKey5[n4] ^= true;
            selectedIndex -= columns14;
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            refreshSelection();
        }
        // While touched, scroll follows the drag distance xTouch - yTouch from the scroll captured
        // at the first touched frame, limited to 0..pageCount*40-40 (160 for 5 rows).
        if (GameCanvas.onTouch) {
            final int pageCount2 = pageCount;
            if (!dragging) {
                dragStartScroll = scrollPos;
                dragging = true;
            }
            scrollY = dragStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (scrollY < 0) {
                scrollY = 0;
            }
            if (scrollY > pageCount2 * 40 - 40) {
                scrollY = pageCount2 * 40 - 40;
            }
        }
        int clicked = -1;
        if (GameCanvas.onClick) {
            final int y = posY;
            final int x = posX;
            dragging = false;
            // a tap (not a drag) inside the grid selects the cell under the pointer
            if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10 && GameCanvas.checkClick(x, y + 20, 160, 80)) {
                // The row comes from the vertical tap position plus scrollY and the column from
                // pointerX less an 8 px margin; in the touch layout, 50 and 90 give row 1, column
                // 2, which is index 6.
                clicked = (GameCanvas.yTouch - y - 20 + scrollY) / rowHeight * columns14 + (GameCanvas.pointerX - x - 8) / rowHeight;
            }
            if (clicked != -1) {
                // Tapping the cell that is already selected runs its sub command.
                if (clicked == selectedIndex && subItem != null) {
                    subItem.action.run();
                }
                selectedIndex = clicked;
                if (clicked < 0) {
                    selectedIndex = 0;
                }
                // Clamps to the visible list; an empty list yields -1 here, and refreshSelection
                // returns before it uses that value.
                if (selectedIndex > visibleItems.size() - 1) {
                    selectedIndex = visibleItems.size() - 1;
                }
                refreshSelection();
            }
        }
    }

    @Override
    public final void paint(final q graphics) {
        // Exceptions are printed rather than thrown, so a failing frame does not stop later
        // painting.
        try {
            super.paint(graphics);
            graphics.u(3832504);
            graphics.m(width / 2 - 85, posY + 23, 170, 78, 6, 6);
            final int selectedIndex = this.selectedIndex;
            final int posY = this.posY;
            final int n = posY + 29;
            final int width = this.width;
            final int n2 = width / 2 - 78;
            graphics.t(width / 2 - 80, posY + 27, 170, 72);
            graphics.w(0, -scrollPos);
            graphics.u(16767817);
            int n3 = 0;
            int n4 = 0;
            for (int i = 0; i < visibleItems.size(); ++i) {
                final ItemData itemData = (ItemData) visibleItems.elementAt(i);
                // Cell origin: the column and row times rowHeight from the grid corner, plus the
                // offsets for the mode.
                final int n5 = n2 + n3 * rowHeight + offsetX;
                final int n6 = n + n4 * rowHeight + offsetY;
                if (i == selectedIndex) {
                    // The selection frame is 40 px with a 12 px margin on touch, and 20 px with a
                    // 2 px margin otherwise.
                    graphics.l(n5 - (GameCanvas.isTouch ? 12 : 2), n6 - (GameCanvas.isTouch ? 12 : 2), GameCanvas.isTouch ? 40 : 20, GameCanvas.isTouch ? 40 : 20);
                    if (!GameCanvas.isTouch) {
                        // Keypad mode keeps the selected row one 20 px row below the top; row 3
                        // gives scrollY 40.
                        scrollY = n6 - (n + 20);
                    }
                }
                // Items flagged selected get a 16x16 backing square before their icon.
                if (itemData.selected) {
                    graphics.u(5612786);
                    graphics.l(n5, n6, 16, 16);
                }
                itemData.paint(graphics, n5, n6, itemData.slotIndex);
                ++n3;
                // Wraps to the next row after columns14 cells.
                if (n3 == columns14) {
                    ++n4;
                    n3 = 0;
                }
            }
            graphics.t(0, 0, 1000, 1000);
            graphics.w(0, -graphics.s());
            final int posY2 = this.posY;
            final int width2 = this.width;
            final int n7 = posY2 + 103;
            final int n8 = width2 / 2 - 85;
            final PlayerData myInfo = TerrainMidlet.myInfo;
            final String s = Strings.balanceLabel() + ": " + myInfo.primaryCurrency + Strings.primaryCurrencyUnit() + "-" + myInfo.secondaryCurrency + Strings.secondaryCurrencyUnit();
            final int w = Fonts.normal.getWidth(nameText);
            final int w2 = Fonts.normal.getWidth(detailText);
            // Lines wider than 155 px bounce through a range equal to their width minus 150.
            if (w > 155) {
                MathUtils.bounceScroller(namePos, w - 150);
            }
            if (w2 > 155) {
                MathUtils.bounceScroller(detailPos, w2 - 150);
            }
            final int x = namePos.x;
            final int x2 = detailPos.x;
            Fonts.normal.drawString(graphics, s, width / 2, posY + 102, 3);
            graphics.u(2378093);
            graphics.m(n8, posY2 + 117, 170, 16, 6, 6);
            graphics.m(n8, posY2 + 137, 170, 16, 6, 6);
            graphics.m(n8, posY2 + 157, 170, 16, 6, 6);
            graphics.t(n8, n7, 170, contentHeight);
            // Three 16 px bars at +117, +137 and +157 hold the level line, the price line and the
            // bonus description; the last two are shifted by their marquee offsets.
            Fonts.bold.drawString(graphics, levelText, width2 / 2 - 79, posY2 + 118, 0);
            Fonts.light.drawString(graphics, detailText, width2 / 2 - 79 + x2, posY2 + 138, 0);
            Fonts.light.drawString(graphics, nameText, width2 / 2 - 79 + x, posY2 + 158, 0);
            paintBase(graphics);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void updateFrame() {
        super.updateFrame();
        // eases scrollPos toward scrollY, keeping the fractional remainder in scrollFraction
        if (scrollPos != scrollY) {
            // The gap times 4 is added to a fraction in sixteenths, so each frame moves about a
            // quarter of the gap; a gap of 10 adds 40, moves 2 and keeps 8.
            scrollDelta = scrollY - scrollPos << 2;
            scrollFraction += scrollDelta;
            scrollPos += scrollFraction >> 4;
            scrollFraction &= 0xF;
        }
        // When maxScroll is negative, for example one touch row giving 40-70 = -30, the 0 clamp
        // that follows leaves scrollPos at 0.
        if (scrollPos > maxScroll) {
            scrollPos = maxScroll;
        }
        if (scrollPos < 0) {
            scrollPos = 0;
        }
    }

    public final void setItems(final Vector vector) {
        selectedIndex = 0;
        // The Vector previously held in items is emptied before the new one replaces it.
        ItemListScreen5.items.removeAllElements();
        ItemListScreen5.items = vector;
        visibleItems.removeAllElements();
        for (int i = 0; i < ItemListScreen5.items.size(); ++i) {
            final ItemData itemData = (ItemData) ItemListScreen5.items.elementAt(i);
            if (itemData.category == TerrainMidlet.myInfo.classId) {
                visibleItems.addElement(itemData);
            }
        }
        itemCount = visibleItems.size();
        // Rows round up: 13 items in 8 columns give 1 row plus 1 for the remainder, so 2 rows, and
        // maxScroll is 2*20-70 = -30.
        ItemListScreen5.pageCount = visibleItems.size() / columns14;
        if (visibleItems.size() % columns14 != 0) {
            ++ItemListScreen5.pageCount;
        }
        maxScroll = ItemListScreen5.pageCount * rowHeight - 70;
        // No item matching the player's classId leaves no selected item.
        if (visibleItems.size() == 0) {
            selectedItem = null;
            nameText = "";
            levelText = "";
            detailText = "";
            return;
        }
        // These texts use a shorter format, with a (+slotIndex) prefix and no secondary price,
        // until refreshSelection rebuilds them.
        selectedItem = (ItemData) visibleItems.elementAt(selectedIndex);
        nameText = selectedItem.describeBonuses();
        levelText = ((selectedItem.slotIndex > 0) ? ("(+" + selectedItem.slotIndex + ") " + selectedItem.name) : selectedItem.name);
        detailText = "Giá: " + selectedItem.quantity + Strings.primaryCurrencyUnit() + "(" + (int) selectedItem.expiry + "ngày)";
    }
}
