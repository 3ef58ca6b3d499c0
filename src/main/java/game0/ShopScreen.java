/*
 * Runs an event shop panel that lays items out in a scrolling grid, lets the player move a
 * selection by keys or touch, and shows the selected item's name, price and a scrolling
 * description below the grid. setItems copies a supplied list into the static allItems and the
 * instance items vector, then derives the row count and scroll limit. updateSelection refreshes
 * the texts and commands for selectedIndex. update turns key and touch input into selection moves,
 * drags and command actions, while tick eases scrollY toward scrollTarget. paint draws the parent
 * screen, the grid, the texts and, when showingPopup is set, a quantity popup. The grid layout and
 * scroll fields are static, so every instance shares them.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * posX, posY, width, rowCount, label, parent and the three commands are not declared here; this
 * class fills them in and reads them as inherited fields.
 */
public final class ShopScreen extends ItemListPanel {

    /**
     * Static copy of the last list passed to setItems; the click handler clamps selectedIndex
     * against its size.
     */
    private static Vector allItems = new Vector();
    /**
     * Number of grid rows, the item count divided by columns and rounded up; it bounds the touch
     * drag target.
     */
    private static int gridRows;
    /**
     * Cell pitch in pixels, 40 in touch mode and 20 otherwise, set by the constructor.
     */
    private static int cellSize;
    /**
     * Items per grid row; the constructor sets 4 for touch and 8 for keys, and setItems divides by
     * it, so the constructor must run before setItems.
     */
    private static int columns = 8;
    private int selectedIndex;
    private int screenWidth;
    Vector items;
    ItemInfo2 selectedItem;
    private boolean showingPopup;
    private String bonusText;
    /**
     * Upper bound for key navigation; the constructor derives it from the icon image height at 16
     * px per icon, and setItems replaces it with the item count.
     */
    private int itemCount;
    /**
     * Horizontal scroll state of the description; x is reset to 0 on each selection change and
     * moved by GameUtil.bounce in paint.
     */
    private Rect textScroll;
    private String description;
    private String nameText;
    private String priceText;
    /**
     * Quantity chosen in the popup; reset to 1 on each selection change and never left below 0.
     */
    int exchangeQuantity;
    public int points;
    /**
     * scrollY captured when a drag begins; the finger offset is added to it.
     */
    private static int dragStartY = 0;
    private static boolean dragging = false;
    /**
     * scrollY is the drawn offset and scrollTarget the position it eases toward; scrollFraction
     * carries the sub-pixel remainder between ticks, and maxScroll is the upper limit set by
     * setItems.
     */
    private static int scrollTarget, scrollY, scrollFraction, scrollDelta, maxScroll;
    /**
     * Extra offset of each cell inside the grid, 9 by 5 px in touch mode and none otherwise.
     */
    private static int gridOffsetX, gridOffsetY;
    public static ShopScreen instance;


    public ShopScreen() {
        items = new Vector();
        screenWidth = GameCanvas.screenWidth;
        itemCount = GameScreen.itemIcon.getHeight() / 16;
        textScroll = new Rect(0, 1);
        description = "";
        nameText = "";
        priceText = "";
        exchangeQuantity = 1;
        // Centres a 170 px panel horizontally and vertically within the area above the bottom bar.
        posX = GameCanvas.screenWidth / 2 - 85;
        posY = (GameCanvas.screenHeight - BaseScreen.barHeight) / 2 - 85;
        width = 180;
        rowCount = 4;
        label = "Shop Sự Kiện";
        computeHeight();
        if (GameCanvas.isTouch) {
            columns = 4;
            gridOffsetX = 9;
            gridOffsetY = 5;
            cellSize = 40;
        } else {
            columns = 8;
            gridOffsetX = 0;
            gridOffsetY = 0;
            cellSize = 20;
        }
    }


    /**
     * Binds the left Đổi command to PurchaseAction and the right close command to ResetCallback,
     * both given this screen.
     */
    private void buildCommands() {
        this.leftCommand = new MenuItem2("Đổi", new PurchaseAction(this));
        this.rightCommand = new MenuItem2(Strings.getCloseText(), new ResetCallback(this));
    }

    /**
     * Clears every item's countB and equipped flag and resets the quantity, then loads the texts
     * for the item at selectedIndex and rebuilds the commands; selectedIndex must already lie
     * within items.
     */
    private void updateSelection() {
        exchangeQuantity = 1;
        for (int i = 0; i < items.size(); i++) {
            final ItemInfo2 item = (ItemInfo2) items.elementAt(i);
            item.countB = 0;
            item.equipped = false;
        }
        // An empty list leaves no item to exchange, so there is no Đổi key.
        if (items.size() == 0) {
            selectedItem = null;
            leftCommand = null;
            return;
        }
        final ItemInfo2 item = (ItemInfo2) items.elementAt(selectedIndex);
        selectedItem = item;
        description = item.label;
        // Items with a positive slotCount get a prefix, so slotCount 3 and name X give "(+3) X".
        nameText = item.slotCount > 0 ? "(+" + selectedItem.slotCount + ") " + selectedItem.name : item.name;
        final String pointPrice = "" + selectedItem.maxHp + "điểm";
        // The bracketed part appears only when expiry is positive, cast to int and followed by the
        // points name.
        bonusText = (selectedItem.expiry <= 0L) ? "" : ("(" + (int) selectedItem.expiry + Strings.getPointsName() + ")");
        priceText = "Giá : " + pointPrice + bonusText;
        // Rebuilt here because the empty-list branch clears leftCommand.
        buildCommands();
        textScroll.x = 0;
        // The target is 40 px per group of four items, capped at 40 px less than 40 per index and
        // floored at 0; index 9 gives 80, and index 0 gives a cap of -40 that the floor raises to
        // 0.
        scrollTarget = selectedIndex / 4 * 40;
        if (scrollTarget > selectedIndex * 40 - 40) {
            scrollTarget = selectedIndex * 40 - 40;
        }
        if (scrollTarget < 0) {
            scrollTarget = 0;
        }
    }

    @Override
    public final void show(BaseScreen screen) {
        this.parent = screen;
        offsetX = -GameCanvas.screenWidth;
        offsetY = 0;
        super.show();
        scrollTarget = 0;
        buildCommands();
        updateSelection();
    }

    @Override
    public final void update() {
        if (GameCanvas.inputKey[5] || BaseScreen.softKeyTapped((byte) 2)) {
            GameCanvas.inputKey[5] = false;
            if (centerCommand != null && centerCommand.action != null) {
                centerCommand.action.run();
            }
        }
        // The left command fires on key 12 or soft key 0 only while key 5 is not held.
        if ((GameCanvas.inputKey[12] || BaseScreen.softKeyTapped((byte) 0)) && !GameCanvas.keysHeld[5]) {
            GameCanvas.inputKey[12] = false;
            if (leftCommand != null && leftCommand.action != null) {
                leftCommand.action.run();
            }
        }
        // Key 13 always runs the right command, while a tap on soft key 1 does so only while key 5
        // is not held.
        if (GameCanvas.inputKey[13] || (BaseScreen.softKeyTapped((byte) 1) && !GameCanvas.keysHeld[5])) {
            GameCanvas.inputKey[13] = false;
            if (rightCommand != null && rightCommand.action != null) {
                rightCommand.action.run();
            }
        }
        if (showingPopup) {
            final ItemInfo2 item = getSelectedItem();
            // Key 4, or a click in the 100 px strip left of the screen centre, lowers the
            // quantity; on reaching 0 the item is also unmarked.
            if (GameCanvas.inputKey[4] || (GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.screenWidth / 2 - 100, GameCanvas.screenHeight / 2 - 100, 100, 200))) {
                GameCanvas.inputKey[4] = false;
                if (--exchangeQuantity <= 0) {
                    item.equipped = false;
                    exchangeQuantity = 0;
                }
                item.countB = exchangeQuantity;
            }
            if (GameCanvas.inputKey[6] || (GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 100, 100, 200))) {
                GameCanvas.inputKey[6] = false;
                // The quantity stops at 100 only when the item's countA is at most 5; with countA
                // 3 a quantity of 100 stays 100, while with countA 8 it becomes 101.
                if (item.countA <= 5 && exchangeQuantity >= 100) {
                    exchangeQuantity = 100;
                } else {
                    ++exchangeQuantity;
                }
                item.countB = exchangeQuantity;
                item.equipped = true;
            }
        } else {
            if (GameCanvas.inputKey[4]) {
                GameCanvas.inputKey[4] = false;
                // Left and right wrap around the ends, so left from 0 goes to itemCount-1.
                if (--selectedIndex < 0) {
                    selectedIndex = itemCount - 1;
                }
                updateSelection();
            }
            if (GameCanvas.inputKey[6]) {
                GameCanvas.inputKey[6] = false;
                if (++selectedIndex > itemCount - 1) {
                    selectedIndex = 0;
                }
                updateSelection();
            }
            // Down and up jump by one row of columns and clamp at the ends instead of wrapping;
            // with 8 columns and 10 items, down from index 5 stops at 9.
            if (GameCanvas.inputKey[8]) {
                GameCanvas.inputKey[8] = false;
                selectedIndex += columns;
                if (selectedIndex > itemCount - 1) {
                    selectedIndex = itemCount - 1;
                }
                updateSelection();
            }
            if (GameCanvas.inputKey[2]) {
                GameCanvas.inputKey[2] = false;
                selectedIndex -= columns;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                updateSelection();
            }
            if (GameCanvas.onTouch) {
                // Start a new drag only if not already dragging
                if (!dragging) {
                    dragStartY = scrollY;
                    dragging = true;
                }
                // Update scroll based on drag offset
                scrollTarget = dragStartY + (GameCanvas.pressY - GameCanvas.yTouch);
                // Clamp scrollTarget to bounds
                if (scrollTarget < 0) scrollTarget = 0;
                // The drag range uses a fixed 40 px row height, and tick clamps scrollY to
                // maxScroll on top of this.
                if (scrollTarget > gridRows * 40 - 40) scrollTarget = gridRows * 40 - 40;

            }
            if (GameCanvas.onClick) {
                dragging = false; // Stop dragging on release
                int clickedIndex = -1;
                // Only trigger if drag was minimal (i.e., a click, not a scroll)
                if (Math.abs(GameCanvas.pressY - GameCanvas.yTouch) < 10 && GameCanvas.checkClick(posX, posY + 20, 160, 80)) {
                    // Row from the scrolled y and column from pointerX, both relative to the grid
                    // corner. For example, with 40 px cells and 4 columns, scrollTarget 40, a
                    // touch 30 px below the grid top and 50 px right of the grid edge gives row 1,
                    // column 1, index 5.
                    clickedIndex = (scrollTarget + GameCanvas.yTouch - posY - 20) / cellSize * columns + (GameCanvas.pointerX - posX - 8) / cellSize;
                }

                // Tapping the already selected cell runs the left command before the selection is
                // refreshed.
                if (clickedIndex != -1) {
                    if (clickedIndex == selectedIndex && leftCommand != null) {
                        leftCommand.action.run();
                    }
                    selectedIndex = clickedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    // allItems holds the same elements as items after setItems, so this clamps to
                    // the item count.
                    if (selectedIndex > allItems.size() - 1) {
                        selectedIndex = allItems.size() - 1;
                    }
                    updateSelection();
                }
            }
        }
    }


    @Override
    public void paint(final Graphics graphics) {
        this.parent.paint(graphics);
        graphics.translate(offsetX, 0);
        BaseScreen.drawPanel(graphics, posY, rowCount, width, label);
        graphics.setColor(3832504);
        graphics.fillRoundRect(screenWidth / 2 - 85, posY + 23, 170, 78, 6, 6);
        final int gridY = posY + 29;
        final int centerX = screenWidth / 2;
        final int x = centerX - 78;
        // The clip hides grid rows scrolled outside the rounded box.
        graphics.setClip(centerX - 80, posY + 27, 170, 72);

        // Shifts the grid up by scrollY; undone after the loop by translating back by the current
        // vertical translation.
        graphics.translate(0, -scrollY);
        int row = 0;
        graphics.setColor(16767817);
        int col = 0;

        // Cells are laid out row by row, with col wrapping to 0 after each full row.
        for (int i = 0; i < items.size(); ++i) {
            final ItemInfo2 item = (ItemInfo2) items.elementAt(i);
            final int cellX = x + col * cellSize + gridOffsetX;
            final int cellY = gridY + row * cellSize + gridOffsetY;
            if (i == this.selectedIndex) {
                // The highlight starts 12 px before the cell in touch mode and 2 px in key mode,
                // and is 40 or 20 px square.
                final int highlightX = cellX - (GameCanvas.isTouch ? 12 : 2);
                final int highlightY = cellY - (GameCanvas.isTouch ? 12 : 2);
                final int highlightWidth = GameCanvas.isTouch ? 40 : 20;
                final int highlightHeight = GameCanvas.isTouch ? 40 : 20;
                graphics.fillRect(highlightX, highlightY, highlightWidth, highlightHeight);
                if (!GameCanvas.isTouch) {
                    // In key mode the scroll follows the selection, keeping its row 20 px below
                    // the grid top. For example, row 2 with 20 px cells gives cellY = posY+69, so the
                    // target is 20.
                    scrollTarget = cellY - (posY + 49);
                }
            }
            // Items whose quantity was raised in the popup get a 16 px backing square.
            if (item.equipped) {
                graphics.setColor(5612786);
                graphics.fillRect(cellX, cellY, 16, 16);
            }
            item.paint(graphics, cellX, cellY, item.slotCount);
            ++col;
            if (col == columns) {
                ++row;
                col = 0;
            }
        }
        // Resets the clip and removes only the vertical translation, keeping offsetX, so the texts
        // below use panel coordinates.
        graphics.setClip(0, 0, 1000, 1000);
        graphics.translate(0, -graphics.getTranslateY());
        final int panelX = centerX - 85;
        final String pointsText = "Điểm sự kiện:" + points;
        final int textWidth = Fonts.regular.stringWidth(description);
        // Long descriptions scroll back and forth
        if (textWidth > 155) {
            // The range passed is the width beyond 150 px, so a 200 px description gives 50.
            GameUtil.bounce(textScroll, textWidth - 150);
        }
        final int scrollX = textScroll.x;

        paintBase(graphics);
        if (!showingPopup) {
            Fonts.regular.drawString(graphics, pointsText, screenWidth / 2, posY + 102, Fonts.CENTER_OUTLINE);
        }

        graphics.setColor(2378093);
        graphics.fillRoundRect(panelX, posY + 117, 170, 16, 6, 6);
        graphics.fillRoundRect(panelX, posY + 137, 170, 16, 6, 6);
        graphics.fillRoundRect(panelX, posY + 157, 170, 16, 6, 6);

        Fonts.bold.drawString(graphics, nameText, centerX - 79, posY + 118, Fonts.LEFT);
        Fonts.small.drawString(graphics, priceText, centerX - 79, posY + 138, Fonts.LEFT);
        // Clips to 170 px wide from the panel's left edge, so the shifted description is cut at
        // the panel sides.
        graphics.setClip(panelX, posY + 103, 170, width);
        Fonts.small.drawString(graphics, description, centerX - 79 + scrollX, posY + 158, Fonts.LEFT);

        if (showingPopup) {
            final int popupX = GameCanvas.screenWidth / 2;
            final int popupY = GameCanvas.screenHeight / 2;
            BaseScreen.drawFrame(popupX - 75, popupY - 30, 150, 60, graphics);
            Fonts.regular.drawString(graphics, Strings.getPopupTitle(), GameCanvas.halfWidth, popupY - 15, Fonts.CENTER);
            Fonts.regular.drawString(graphics, exchangeQuantity + " " + Strings.getUnitName(), popupX, popupY + 3, Fonts.CENTER);
            // The two arrows bob by gameTick % 3 in opposite directions, drawn from the same 13 by
            // 11 region with different transform values.
            graphics.drawRegion(BattleLobby.iconImages[3], 0, 0, 13, 11, 4, popupX - 40 + GameCanvas.gameTick % 3, popupY + 5, 0);
            graphics.drawRegion(BattleLobby.iconImages[3], 0, 0, 13, 11, 7, popupX + 30 - GameCanvas.gameTick % 3, popupY + 5, 0);
        }
    }

    @Override
    public final void tick() {
        super.tick();
        // Ease the scroll position towards the target, keeping the sub-step remainder
        if (scrollY != scrollTarget) {
            // From scrollY 0 to target 40: the delta is 160, scrollY gains 10 with remainder 0;
            // next tick 30 becomes 120, scrollY gains 7 and keeps remainder 8.
            scrollDelta = scrollTarget - scrollY << 2;
            final int accumulated = scrollFraction + scrollDelta;
            scrollY += accumulated >> 4;
            scrollFraction = accumulated & 0xF;
        }
        // The upper bound is checked first, so a negative maxScroll from a short list still ends
        // at 0.
        if (scrollY > maxScroll) {
            scrollY = maxScroll;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
    }

    @Override
    public final void setItemIcon(final long weight, final Image image) {
        for (int i = 0; i < items.size(); ++i) {
            final ItemInfo2 item = (ItemInfo2) items.elementAt(i);
            if (item.weight == weight) {
                item.icon = image;
            }
        }
    }

    @Override
    public final void setItems(final Vector list) {
        selectedIndex = 0;
        allItems.removeAllElements();
        for (int i = 0; i < list.size(); ++i) {
            allItems.addElement(list.elementAt(i));
        }
        items.removeAllElements();
        for (int i = 0; i < allItems.size(); ++i) {
            final ItemInfo2 item = (ItemInfo2) allItems.elementAt(i);
            items.addElement(item);
        }
        itemCount = items.size();
        gridRows = items.size() / columns;
        if (itemCount % columns != 0) {
            ++gridRows;
        }
        // Rows are the item count divided by the column count, rounded up. For example, 10 items
        // in 4 columns make 3 rows, so with 40 px cells maxScroll is 3*40-70 = 50.
        maxScroll = gridRows * cellSize - 70;
        // An empty list leaves no selected item.
        if (items.size() == 0) {
            selectedItem = null;
            description = "";
            nameText = "";
            priceText = "";
            return;
        }
        // selectedIndex is 0 at this point, so the first item is shown.
        final ItemInfo2 item = (ItemInfo2) items.elementAt(selectedIndex);
        selectedItem = item;
        description = item.label;
        nameText = item.slotCount > 0 ? "(+" + selectedItem.slotCount + ") " + selectedItem.name : item.name;
        // Builds the same price text as updateSelection, with the bracketed part only for a
        // positive expiry.
        priceText = "Giá : " + ("" + selectedItem.maxHp + "điểm") + ((selectedItem.expiry <= 0L) ? "" : ("(" + (int) selectedItem.expiry + Strings.getPointsName() + ")"));
    }

    @Override
    public final ItemInfo2 getSelectedItem() {
        // selectedIndex must lie within items, or elementAt throws.
        return (ItemInfo2) items.elementAt(selectedIndex);
    }
}
