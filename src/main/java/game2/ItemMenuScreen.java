/*
 * Shows a scrolling grid of the items whose type matches the player's, with a highlight moved by
 * keypad or tap and a panel below giving the player's balance and the highlighted item's title,
 * price and extra stats. setItems filters the list and sizes the grid. refreshSelection rebuilds
 * the panel text, picks the right soft key through updateCommands and aims scrollTarget at the
 * selected row. update eases scrollPosition toward scrollTarget, and paint draws the grid shifted
 * by it. The scroll and layout fields are static, so every instance shares them.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemMenuScreen extends ScrollScreen {

    // --- static (shared across all instances) ---
    public  static ItemMenuScreen instance;
    /**
     * Pixel offsets added to every cell position in paint: 9 and 5 in the touch layout, 0 on
     * keypad devices.
     */
    public  static int touchOffsetX;
    public  static int touchOffsetY;
    /**
     * Pixel offset the grid eases toward; it is set by selection changes, by dragging and, on
     * keypad devices, by paint itself.
     */
    public  static int scrollTarget;
    private static Vector allItems   = new Vector();

    /**
     * Cells per grid row. The constructor sets it to 4 for touch and 8 otherwise; it is the row
     * stride for keys 8 and 2 and the wrap point in paint.
     */
    private static int columnCount   = 8;
    /**
     * Number of grid rows, rounded up, so 10 items in 4 columns give 3.
     */
    private static int pageCount;
    private static int cellSize;
    /**
     * Current pixel offset of the grid. scrollFraction keeps the sub-pixel remainder in sixteenths
     * of a pixel between update calls.
     */
    private static int scrollPosition;
    private static int scrollFraction;
    private static int scrollDelta;

    // drag scroll state
    private static int     dragStartScroll = 0;
    private static boolean dragging        = false;
    /**
     * Largest scrollPosition that update allows: cellSize * pageCount - 70, which can be negative
     * for short lists.
     */
    private static int     maxScroll;

    /** Currently highlighted cell index into visibleItems (0-based). */
    private int selectedIndex;

    /** Item info currently highlighted in the grid. */
    ItemInfo selectedItem;

    int firstIndex   = 1;
    int noSelection  = -1;

    /** Screen width captured at construction. */
    private int screenWidth = GameCanvas.wdith;

    /** Items shown in the grid (those matching the player's type). */
    private Vector visibleItems = new Vector();

    /** Number of selectable items. */
    private int rowCount = BattleScreen.itemImage.k() / 16;

    // --- slots for auto-scrolling name and info text ---
    private Slot nameScroll = new Slot(0, 1);
    private Slot infoScroll = new Slot(0, 1);

    /**
     * Panel text for the highlighted item, kept empty while nothing matches the player's type.
     */
    private String selectedName  = "";
    private String selectedTitle = "";
    private String selectedInfo  = "";

    // -----------------------------------------------------------------------

    public ItemMenuScreen() {
        this.leftItem  = new MenuItem(Strings.leftKeyLabel(), new ActionHandler(this));
        // A 170-pixel panel centred horizontally, and centred vertically in the space above the
        // footer.
        this.posX      = GameCanvas.wdith / 2 - 85;
        this.posY      = (GameCanvas.hieght - GameScreen.footerHeight) / 2 - 85;
        this.panelHeight = 180;
        this.rows        = 4;
        this.title       = Strings.itemScreenTitle();
        this.computeWidth();

        // Both layouts give a grid 160 pixels wide: 4 columns of 40 on touch screens, or 8 of 20
        // otherwise.
        if (GameCanvas.isTouch) {
            cellSize    = 40;
            columnCount = 4;
            touchOffsetX = 9;
            touchOffsetY = 5;
        } else {
            cellSize    = 20;
            columnCount = 8;
            touchOffsetX = 0;
            touchOffsetY = 0;
        }
    }

    // -----------------------------------------------------------------------

    private void updateCommands() {
        // The three soft keys are rebuilt on every call. The menu entry offers both number-input
        // handlers through ShowOptionsAction.
        MenuItem equipBtn   = new MenuItem(Strings.priceOptionLabel(), new NumberInputHandler(this, 0));
        MenuItem unequipBtn = new MenuItem(Strings.quantityOptionLabel(), new NumberInputHandler(this, 1));
        MenuItem menuBtn    = new MenuItem("Menu",        new ShowOptionsAction(equipBtn, unequipBtn));

        if (selectedItem == null) {
            rightItem = equipBtn;
        } else if (selectedItem.quantity == -1 || selectedItem.price == -1) {
            rightItem = (selectedItem.price == -1 && selectedItem.quantity != -1) ? unequipBtn : equipBtn;
        } else {
            rightItem = menuBtn;
        }
    }

    /**
     * selectedIndex must lie in [0, visibleItems.size()); an empty list leaves no item to price,
     * so there is no right key.
     */
    private void refreshSelection() {
        if (visibleItems.size() == 0) {
            selectedItem = null;
            rightItem    = null;
            return;
        }
        // elementAt throws if selectedIndex is outside the list, so callers clamp it first.
        selectedItem  = (ItemInfo) visibleItems.elementAt(selectedIndex);
        selectedName  = selectedItem.describeExtraStats();
        selectedTitle = selectedItem.name + " (lvl " + (int) selectedItem.kind + ")";

        // With price 100 and quantity 5 this reads "label: 100<unit>-5<unit2>". The dash appears
        // only when both values are present, and the use-limit part is added only when useLimit is
        // 0 or more.
        selectedInfo  = Strings.priceLabel() + ": "
                      + (selectedItem.price == -1 ? "" : String.valueOf(selectedItem.price) + Strings.currencyUnit())
                      + (selectedItem.quantity == -1 ? "" : (selectedItem.price == -1 ? "" : "-") + selectedItem.quantity + Strings.secondCurrencyUnit())
                      + (selectedItem.useLimit >= 0 ? "(" + (int) selectedItem.useLimit + Strings.useLimitUnit() + ")" : "");

        this.updateCommands();

        // Restart the bouncing name and info text at their left edge for the new selection.
        nameScroll.x = 0;
        infoScroll.x = 0;
        // Uses the touch grid's 4 columns and 40-pixel rows whatever the layout, so index 9 gives
        // row 2 and a target of 80. The result is clamped to the top of the last row.
        scrollTarget = selectedIndex / 4 * 40;
        if (scrollTarget < 0) scrollTarget = 0;
        if (scrollTarget > 40 * pageCount - 40) {
            scrollTarget = 40 * pageCount - 40;
        }
    }

    // -----------------------------------------------------------------------

    @Override
    public final void onEnter(GameScreen previous) {
        super.onEnter(previous);
        // refreshSelection overwrites this target from selectedIndex unless the list is empty.
        scrollTarget = 0;
        updateCommands();
        refreshSelection();
    }

    @Override
    public final void handleInput() {
        super.handleInput();

        // Each handled key is cleared so that one press moves the highlight once.
        boolean[] keys = GameCanvas.inputKey;

        // Keypad: 4/6 step within the grid, 8/2 move a whole row down/up
        if (keys[4]) {
            keys[4] = false;
            selectedIndex--;
            // Key 4 steps back and wraps from the first cell to the last; key 6 wraps the other
            // way.
            if (selectedIndex < 0) selectedIndex = rowCount - 1;
            refreshSelection();
        }
        if (keys[6]) {
            keys[6] = false;
            if (++selectedIndex > rowCount - 1) selectedIndex = 0;
            refreshSelection();
        }
        if (keys[8]) {
            keys[8] = false;
            // Moves down one grid row, stopping at the last item: with 8 columns and 10 items,
            // index 5 gives 13, which is clamped to 9.
            selectedIndex += columnCount;
            if (selectedIndex > rowCount - 1) selectedIndex = rowCount - 1;
            refreshSelection();
        }
        if (keys[2]) {
            keys[2] = false;
            selectedIndex -= columnCount;
            if (selectedIndex < 0) selectedIndex = 0;
            refreshSelection();
        }

        int totalPages = pageCount;

        // Drag scroll
        if (GameCanvas.onTouch) {
            // On the first touched frame, the drag anchors to the current scrollPosition. Later
            // frames add the xTouch - yTouch distance, clamped to the top of the last row.
            if (!dragging) {
                dragStartScroll = scrollPosition;
                dragging        = true;
            }
            scrollTarget = dragStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            if (scrollTarget < 0) scrollTarget = 0;
            if (scrollTarget > totalPages * 40 - 40) {
                scrollTarget = totalPages * 40 - 40;
            }
        }

        // Tap/click to select item
        if (GameCanvas.onClick) {
            int py = posY;
            int px = posX;
            // Releasing ends the drag, so the next touch re-anchors.
            dragging = false;

            int tappedIndex = -1;

            // A release counts as a tap only if the pointer moved less than 10 pixels and lands in
            // the 160x80 grid area, which starts 20 pixels below posY.
            if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10
                    && GameCanvas.checkClick(px, py + 20, 160, 80)) {

                // The column is measured from an 8-pixel left margin; the row adds scrollTarget so
                // scrolled-off rows count. With 40-pixel cells, pointerX at px + 100 gives column
                // 2.
                int col = (GameCanvas.pointerX - px - 8) / cellSize;
                int row = (scrollTarget + GameCanvas.yTouch - py - 20) / cellSize;
                tappedIndex = row * columnCount + col;
            }

            if (tappedIndex != -1) {
                // Tapping the already highlighted cell fires its right soft key before the index
                // is re-clamped and the panel refreshed.
                if (tappedIndex == selectedIndex && rightItem != null) {
                    rightItem.action.run();
                }
                selectedIndex = tappedIndex;
                if (selectedIndex < 0) selectedIndex = 0;
                if (selectedIndex > visibleItems.size() - 1) {
                    selectedIndex = visibleItems.size() - 1;
                }
                refreshSelection();
            }
        }
    }

    // -----------------------------------------------------------------------
    //  Render
    // -----------------------------------------------------------------------
    @Override
    public final void paint(Graphics g) {
        try {
            super.paint(g);

            g.setColor(0x3A7AB8);
            g.fillRoundRect(screenWidth / 2 - 85, posY + 23, 170, 78, 6, 6);

            // startX holds the top y of the first row, and startY holds the left x of the first
            // column.
            int startX = posY + 29;
            int startY = screenWidth / 2 - 78;
            // The clip is set before the translation, so it stays fixed on screen while the rows
            // move up by scrollPosition.
            g.setClip(screenWidth / 2 - 80, posY + 27, 170, 72);
            g.translate(0, -scrollPosition);
            g.setColor(0xFFDB49);

            int col = 0;
            int row = 0;

            for (int i = 0; i < visibleItems.size(); i++) {
                ItemInfo item = (ItemInfo) visibleItems.elementAt(i);
                int x = startY + col * cellSize + touchOffsetX;
                int y = startX + row * cellSize + touchOffsetY;

                if (i == selectedIndex) {
                    g.fillRect(
                            x - (GameCanvas.isTouch ? 12 : 2),
                            y - (GameCanvas.isTouch ? 12 : 2),
                            GameCanvas.isTouch ? 40 : 20,
                            GameCanvas.isTouch ? 40 : 20);
                    // On keypad devices every frame re-aims the scroll at the highlighted row: y =
                    // posY + 29 + row * 20, so row 3 gives a target of 40. This overrides the
                    // target that refreshSelection set.
                    if (!GameCanvas.isTouch) {
                        scrollTarget = y - (posY + 49);
                    }
                }

                // Stackable items get a blue 16x16 backing. The highlight yellow is then restored
                // for the selected cell that may follow.
                if (item.stackable) {
                    g.setColor(0x55A4F2);
                    g.fillRect(x, y, 16, 16);
                    g.setColor(0xFFDB49);
                }

                item.drawItem(g, x, y, item.slot);

                // Starts a new row after columnCount cells.
                if (++col == columnCount) {
                    col = 0;
                    row++;
                }
            }

            // Reset clip and translation to paint the info panel below
            g.setClip(0, 0, 1000, 1000);
            // Translating by minus the current y translation returns it to zero, so the panel is
            // drawn in screen coordinates.
            g.translate(0, -g.getTranslateY());

            int infoY  = posY + 103;
            int boxX   = (screenWidth / 2) - 85;
            PlayerInfo p = TerrainMidlet.myInfo;

            String hpmpStr = Strings.balanceLabel() + ": "
                    + p.balance + Strings.currencyUnit()
                    + "-" + p.secondBalance + Strings.secondCurrencyUnit();

            int nameWidth = Fonts.defaultFont.getWidth(selectedName);
            int nameScrolled = 0;
            // Text wider than 155 pixels bounces over its overflow. For a width of 200,
            // nameScroll.x swings between about -50 and 6. It advances once per paint, and
            // refreshSelection resets it to 0.
            if (nameWidth > 155) {
                nameScrolled = nameWidth - 150;
                MathUtil.stepBounce(nameScroll, nameScrolled);
            }

            int infoWidth = Fonts.defaultFont.getWidth(selectedInfo);
            int infoScrolled = 0;
            if (infoWidth > 155) {
                infoScrolled = infoWidth - 150;
                MathUtil.stepBounce(infoScroll, infoScrolled);
            }

            int nameScrollOffset = nameScroll.x;
            int infoScrollOffset = infoScroll.x;

            Fonts.defaultFont.drawString(g, hpmpStr, screenWidth / 2, posY + 102, 3);

            // The three bars sit 14, 34 and 54 pixels below infoY, behind the title, info and
            // stats lines drawn at posY + 118, 138 and 158.
            g.setColor(0x24496D);
            g.fillRoundRect(boxX, infoY + 14, 170, 16, 6, 6);
            g.fillRoundRect(boxX, infoY + 34, 170, 16, 6, 6);
            g.fillRoundRect(boxX, infoY + 54, 170, 16, 6, 6);

            // Clipping to the panel cuts the bouncing text off at its edges.
            g.setClip(boxX, infoY, 170, panelHeight);
            Fonts.titleFont.drawString(g, selectedTitle, screenWidth / 2 - 79, posY + 102 + 16, 0);
            Fonts.infoFont.drawString(g, selectedInfo, (screenWidth / 2 - 79) + infoScrollOffset, posY + 102 + 36, 0);
            Fonts.infoFont.drawString(g, selectedName, (screenWidth / 2 - 79) + nameScrollOffset, posY + 102 + 56, 0);

            this.paintBase(g);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -----------------------------------------------------------------------

    @Override
    public final void update() {
        super.update();

        if (scrollPosition != scrollTarget) {
            // Four times the gap in sixteenths of a pixel moves about a quarter of the gap each
            // call. From 0 to 40: +10, then a gap of 30 gives 120/16, so +7 with 8 kept in
            // scrollFraction.
            scrollDelta = (scrollTarget - scrollPosition) << 2;
            scrollFraction += scrollDelta;
            scrollPosition += scrollFraction >> 4;
            scrollFraction &= 15;
        }

        // The upper bound is checked first, so a negative maxScroll (for example 1 touch row: 40 -
        // 70 = -30) still leaves scrollPosition at 0.
        if (scrollPosition > maxScroll) scrollPosition = maxScroll;
        if (scrollPosition < 0)         scrollPosition = 0;
    }

    // -----------------------------------------------------------------------

    public final void setItems(Vector items) {
        this.selectedIndex = 0;
        // This empties the vector passed by the previous call, then adopts the caller's vector as
        // it is.
        allItems.removeAllElements();
        allItems = items;
        visibleItems.removeAllElements();

        for (int i = 0; i < allItems.size(); i++) {
            ItemInfo item = (ItemInfo) allItems.elementAt(i);
            if (item.type == TerrainMidlet.myInfo.type) {
                visibleItems.addElement(item);
            }
        }

        // rowCount becomes the item count that keypad wrapping uses.
        rowCount = visibleItems.size();
        pageCount = visibleItems.size() / columnCount;
        if (visibleItems.size() % columnCount != 0) {
            pageCount++;
        }
        maxScroll = cellSize * pageCount - 70;

        // No item matching the player's type leaves no selected item.
        if (visibleItems.size() == 0) {
            selectedItem  = null;
            selectedName  = "";
            selectedTitle = "";
            selectedInfo  = "";
            return;
        }
        // Unlike refreshSelection, the title prefixes "(+slot)" when slot is above 0, and the info
        // prints price and use limit without checking for -1. The soft keys are not updated here.
        selectedItem  = (ItemInfo) visibleItems.elementAt(selectedIndex);
        selectedName  = selectedItem.describeExtraStats();
        selectedTitle = selectedItem.slot > 0
                ? "(+" + selectedItem.slot + ") " + selectedItem.name
                : selectedItem.name;
        selectedInfo  = "Giá: " + selectedItem.price + Strings.currencyUnit()
                + "(" + (int) selectedItem.useLimit + "ngày)";
    }
}
