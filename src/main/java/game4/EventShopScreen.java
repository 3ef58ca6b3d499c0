/*
 * Shows a scrollable grid of shop items priced in points, with the selected item's name, price and
 * description below it and a quantity popup for the exchange. setItems fills the list and works
 * out the row count and scroll limit. refreshSelection rebuilds the selected item's texts and the
 * exchange and close commands whenever the selection moves. update turns keys and touches into
 * selection moves, grid drags or quantity changes, tick eases the scroll position toward its
 * target, and paint draws the grid offset by that position. Layout and scroll fields are static,
 * so every instance shares them.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class EventShopScreen extends ItemListScreen2 {
    /**
     * Number of grid rows, rounded up from the item count in setItems; it bounds the touch-drag
     * scroll target.
     */
    private static int rowCount3;
    private static int cellSize;
    private static int offsetX;
    private static int offsetY;
    /**
     * Scroll offset the grid is heading for; tick moves scrollPos3 toward it, and paint,
     * refreshSelection and touch drags all overwrite it.
     */
    private static int scrollTarget;
    private static int scrollPos3;
    /**
     * Low 4 bits left over from the fixed-point easing in tick, carried into the next tick so
     * small moves are not lost.
     */
    private static int scrollFrac;
    private static int scrollSpeed;
    /**
     * Upper bound for scrollPos3, set in setItems as rows times cell size minus 70; it can be
     * negative for short lists.
     */
    private static int maxScroll;
    public static EventShopScreen instance;
    private static Vector allItems4 = new Vector();
    /**
     * Cells per grid row; the constructor sets it to 4 on touch screens and 8 otherwise, and it
     * drives both layout and up/down moves.
     */
    private static int columns12 = 8;
    /**
     * Scroll position captured when a touch drag begins, so the drag distance is added to where
     * the grid was, not to zero.
     */
    private static int dragStart = 0;
    private static boolean dragging = false;
    /**
     * Index into items of the highlighted cell; each change is followed by refreshSelection, which
     * reads the element at this index.
     */
    private int selectedIndex7;
    ItemData selectedItem;
    boolean popupOpen;
    private String bonusText;
    public int pointsSpent;
    private int screenWidth6;
    Vector items;
    private int itemCount6;
    private ScrollState scroller;
    private String description2;
    private String itemName;
    private String priceText;
    /**
     * Quantity chosen in the popup, reset to 1 by every refreshSelection.
     */
    int quantity6;

    public EventShopScreen() {
        this.screenWidth6 = GameCanvas.wdith;
        this.items = new Vector();
        // Until setItems runs, the navigation bound comes from the item sheet width counted in
        // 16-pixel icons.
        this.itemCount6 = GameState3.itemSheet.getWidth() / 16;
        this.scroller = new ScrollState(0, 1);
        this.description2 = "";
        this.itemName = "";
        this.priceText = "";
        this.quantity6 = 1;
        this.posX = GameCanvas.wdith / 2 - 85;
        this.posY = (GameCanvas.hieght - BaseScreen.barHeight) / 2 - 85;
        this.contentHeight = 180;
        this.columns = 4;
        this.title = "Shop Sự Kiện";
        this.updateWidth();
        // Touch layouts use 40-pixel cells in 4 columns with an inner margin, and key layouts use
        // 20-pixel cells in 8 columns; paint and the tap-to-slot maths both depend on this pair.
        if (GameCanvas.isTouch) {
            columns12 = 4;
            offsetX = 9;
            offsetY = 5;
            cellSize = 40;
        } else {
            columns12 = 8;
            offsetX = 0;
            offsetY = 0;
            cellSize = 20;
        }
    }

    private void rebuildCommands() {
        this.exchangeItem = new MenuItem2("Đổi", new ExchangeCommand(this));
        this.closeItem = new MenuItem2(Strings.closeLabel(), new CloseCommand(this));
    }

    /**
     * Clears every item's chosen count and mark, so only one item carries a quantity at a time,
     * then loads the selected item's texts and recentres the scroll.
     */
    private void refreshSelection() {
        this.quantity6 = 1;
        for (int i = 0; i < this.items.size(); ++i) {
            final ItemData itemData = (ItemData) this.items.elementAt(i);
            itemData.maxCount = 0L;
            itemData.selected = false;
        }
        // An empty list leaves no item to exchange, so there is no Đổi key.
        if (this.items.size() == 0) {
            this.selectedItem = null;
            this.exchangeItem = null;
            return;
        }
        // Assumes selectedIndex7 is within the list; callers clamp or wrap it first.
        final ItemData selectedItem = (ItemData) this.items.elementAt(this.selectedIndex7);
        this.selectedItem = selectedItem;
        this.description2 = selectedItem.description;
        // A positive slotIndex is shown as a "(+n) " prefix, for example slotIndex 3 gives "(+3) "
        // before the name.
        this.itemName = ((selectedItem.slotIndex > 0) ? ("(+" + this.selectedItem.slotIndex + ") " + this.selectedItem.name) : selectedItem.name);
        final String price = new StringBuffer().append(this.selectedItem.maxHp).append("điểm").toString();
        this.bonusText = ((this.selectedItem.expiry <= 0L) ? "" : ("(" + (int) this.selectedItem.expiry + Strings.expiryUnit() + ")"));
        this.priceText = new StringBuffer().append("Giá : ").append(price).toString();
        // Rebuilding here brings back the exchange command that an earlier empty list set to null.
        this.rebuildCommands();
        // Restarts the description's horizontal scroll from the left for the new item.
        this.scroller.x = 0;
        // Four items per row at 40 pixels: index 5 gives 5/4*40 = 40, below the cap of 5*40-40 =
        // 160, so the target stays 40; tick later keeps the position within 0 and maxScroll.
        EventShopScreen.scrollTarget = this.selectedIndex7 / 4 * 40;
        if (EventShopScreen.scrollTarget < 0) {
            EventShopScreen.scrollTarget = 0;
        }
        if (EventShopScreen.scrollTarget > this.selectedIndex7 * 40 - 40) {
            EventShopScreen.scrollTarget = this.selectedIndex7 * 40 - 40;
        }
    }

    @Override
    public final void onEnter(final BaseScreen currentScreen) {
        this.currentScreen = currentScreen;
        // Starts the panel one screen width to the left; paint offsets everything by slideX.
        this.slideX = -GameCanvas.wdith;
        this.slideY = 0;
        super.onResume();
        // Resetting before refreshSelection lets the selection decide the new scroll target.
        EventShopScreen.scrollTarget = 0;
        this.rebuildCommands();
        this.refreshSelection();
    }

    @Override
    public final void update() {
        // Key 5, or held key 2, runs the back action when one is set.
        if (GameCanvas.inputKey[5] || BaseScreen.isKeyHeld((byte) 2)) {
            GameCanvas.inputKey[5] = false;
            if (this.backItem != null && this.backItem.action != null) {
                this.backItem.action.run();
            }
        }
        // The exchange and close keys are ignored while keyReleased[5] is set.
        if ((GameCanvas.inputKey[12] || BaseScreen.isKeyHeld((byte) 0)) && !GameCanvas.keyReleased[5]) {
            GameCanvas.inputKey[12] = false;
            if (this.exchangeItem != null && this.exchangeItem.action != null) {
                this.exchangeItem.action.run();
            }
        }
        if ((GameCanvas.inputKey[13] || (BaseScreen.isKeyHeld((byte) 1) && !GameCanvas.keyReleased[5]))) {
            GameCanvas.inputKey[13] = false;
            if (this.closeItem != null && this.closeItem.action != null) {
                this.closeItem.action.run();
            }
        }
        // While the quantity popup is open, left and right change the quantity instead of moving
        // the selection.
        if (this.popupOpen) {
            final ItemData currentItem = this.currentItem();
            // A tap in the 100-by-200 area left of screen centre counts as left, the same area to
            // the right counts as right.
            if (GameCanvas.inputKey[4] || (GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2 - 100, GameCanvas.hieght / 2 - 100, 100, 200))) {
                GameCanvas.inputKey[4] = false;
                // Dropping to zero clamps the quantity at 0 and unmarks the item, so it is no
                // longer chosen.
                if (--this.quantity6 <= 0) {
                    this.quantity6 = 0;
                    currentItem.selected = false;
                }
                currentItem.maxCount = this.quantity6;
            }
            if (GameCanvas.inputKey[6] || (GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2, GameCanvas.hieght / 2 - 100, 100, 200))) {
                GameCanvas.inputKey[6] = false;
                // With a count of 5 or less the quantity stops at 100; otherwise it keeps growing.
                if (currentItem.count <= 5L && this.quantity6 >= 100) {
                    this.quantity6 = 100;
                } else {
                    ++this.quantity6;
                }
                currentItem.maxCount = this.quantity6;
                currentItem.selected = true;
            }
        } else {
            if (GameCanvas.inputKey[4]) {
                GameCanvas.inputKey[4] = false;
                // Left wraps from the first cell to the last, right wraps from the last to the
                // first.
                if (--this.selectedIndex7 < 0) {
                    this.selectedIndex7 = this.itemCount6 - 1;
                }
                this.refreshSelection();
            }
            if (GameCanvas.inputKey[6]) {
                GameCanvas.inputKey[6] = false;
                if (++this.selectedIndex7 > this.itemCount6 - 1) {
                    this.selectedIndex7 = 0;
                }
                this.refreshSelection();
            }
            if (GameCanvas.inputKey[8]) {
                GameCanvas.inputKey[8] = false;
                // Down and up jump a whole row of columns12 cells and stop at the ends instead of
                // wrapping: with 8 columns and 10 items, down from index 5 gives 13, clamped to 9.
                if ((this.selectedIndex7 += EventShopScreen.columns12) > this.itemCount6 - 1) {
                    this.selectedIndex7 = this.itemCount6 - 1;
                }
                this.refreshSelection();
            }
            if (GameCanvas.inputKey[2]) {
                GameCanvas.inputKey[2] = false;
                if ((this.selectedIndex7 -= EventShopScreen.columns12) < 0) {
                    this.selectedIndex7 = 0;
                }
                this.refreshSelection();
            }
            // The first touch frame records the current scroll position; later frames add the
            // touch distance to it and clamp to 0 up to rowCount3*40-40.
            if (GameCanvas.onTouch) {
                final int rowCount3 = EventShopScreen.rowCount3;
                if (!EventShopScreen.dragging) {
                    EventShopScreen.dragStart = EventShopScreen.scrollPos3;
                    EventShopScreen.dragging = true;
                }
                if ((EventShopScreen.scrollTarget = EventShopScreen.dragStart + (GameCanvas.xTouch - GameCanvas.yTouch)) < 0) {
                    EventShopScreen.scrollTarget = 0;
                }
                if (EventShopScreen.scrollTarget > rowCount3 * 40 - 40) {
                    EventShopScreen.scrollTarget = rowCount3 * 40 - 40;
                }
            }
            if (GameCanvas.onClick) {
                final int posY = this.posY;
                final int posX = this.posX;
                // A click ends any drag, so the next touch starts a fresh one.
                EventShopScreen.dragging = false;
                int touchSlot = -1;
                // Only a touch that moved under 10 pixels and lands in the grid area counts as a
                // tap on a cell.
                if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10 && GameCanvas.checkClick(posX, posY + 20, 160, 80)) {
                    // Row and column come from the scrolled touch position divided by cell size.
                    // Touch layout, scrollTarget 0, yTouch = posY+70 and pointerX = posX+90: row
                    // 50/40 = 1, column 82/40 = 2, slot 1*4+2 = 6.
                    touchSlot = (EventShopScreen.scrollTarget + GameCanvas.yTouch - posY - 20) / EventShopScreen.cellSize * EventShopScreen.columns12 + (GameCanvas.pointerX - posX - 8) / EventShopScreen.cellSize;
                }
                if (touchSlot != -1) {
                    // Tapping the cell that is already selected runs the exchange command before
                    // the selection is reapplied.
                    if (touchSlot == this.selectedIndex7 && this.exchangeItem != null) {
                        this.exchangeItem.action.run();
                    }
                    this.selectedIndex7 = touchSlot;
                    if (this.selectedIndex7 < 0) {
                        this.selectedIndex7 = 0;
                    }
                    // The slot is clamped to the list, so a tap on an empty cell past the end
                    // selects the last item.
                    if (this.selectedIndex7 > EventShopScreen.allItems4.size() - 1) {
                        this.selectedIndex7 = EventShopScreen.allItems4.size() - 1;
                    }
                    this.refreshSelection();
                }
            }
        }
    }

    @Override
    public void paint(final q g) {
        // The underlying screen is painted first, so the shop panel appears over it.
        this.currentScreen.paint(g);
        g.w(this.slideX, 0);
        BaseScreen.drawPanel(g, this.posY, this.columns, this.contentHeight, this.title);
        g.u(3832504);
        g.m(this.screenWidth6 / 2 - 85, this.posY + 23, 170, 78, 6, 6);
        final int selectedIndex7 = this.selectedIndex7;
        final int top = this.posY;
        final int gridTop = top + 29;
        final int centerX = this.screenWidth6 / 2;
        final int gridLeft = centerX - 78;
        g.t(centerX - 80, top + 27, 170, 72);
        g.w(0, -EventShopScreen.scrollPos3);
        g.u(16767817);
        int col = 0;
        int row = 0;
        for (int i = 0; i < this.items.size(); ++i) {
            final ItemData itemData = (ItemData) this.items.elementAt(i);
            // Cell positions come from the running column and row counters, which start a new row
            // after columns12 cells.
            final int cellX = col * EventShopScreen.cellSize + gridLeft + EventShopScreen.offsetX;
            final int cellY = EventShopScreen.cellSize * row + gridTop + EventShopScreen.offsetY;
            if (i == selectedIndex7) {
                g.l(cellX - (GameCanvas.isTouch ? 12 : 2), cellY - (GameCanvas.isTouch ? 12 : 2), GameCanvas.isTouch ? 40 : 20, GameCanvas.isTouch ? 40 : 20);
                if (!GameCanvas.isTouch) {
                    // With keys, each paint sets the target so the selected row sits one row below
                    // the grid top: row 3 with 20-pixel cells gives 29+60-49 = 40.
                    EventShopScreen.scrollTarget = cellY - (top + 49);
                }
            }
            if (itemData.selected) {
                g.u(5612786);
                g.l(cellX, cellY, 16, 16);
            }
            itemData.paint(g, cellX, cellY, itemData.slotIndex);
            if (++col == EventShopScreen.columns12) {
                ++row;
                col = 0;
            }
        }
        g.t(0, 0, 1000, 1000);
        g.w(0, -g.s());
        final int descriptionTop = this.posY + 103;
        final int boxLeft = this.screenWidth6 / 2 - 85;
        final StringBuffer sb = new StringBuffer();
        sb.append("Điểm sự kiện:");
        sb.append(this.pointsSpent);
        final String pointsText = sb.toString();
        final int measure = TextRenderer.mainFont.measure(this.description2);
        // Descriptions wider than 155 pixels bounce horizontally over their overflow, and
        // scroller.x shifts where the text is drawn.
        if (measure > 155) {
            MathUtils.bounceScroller(this.scroller, measure - 150);
        }
        final int x = this.scroller.x;
        this.paintBase(g);
        // The points line is hidden while the quantity popup covers the panel.
        if (!this.popupOpen) {
            TextRenderer.mainFont.draw(g, pointsText, this.screenWidth6 / 2, this.posY + 102, 3);
        }
        g.u(2378093);
        // Three 16-pixel rows, 20 pixels apart, hold the name, the price and the description.
        g.m(boxLeft, this.posY + 117, 170, 16, 6, 6);
        g.m(boxLeft, this.posY + 117 + 20, 170, 16, 6, 6);
        g.m(boxLeft, this.posY + 117 + 40, 170, 16, 6, 6);
        TextRenderer.boldFont.draw(g, this.itemName, boxLeft + 6, this.posY + 118, 0);
        TextRenderer.smallFont.draw(g, this.priceText, boxLeft + 6, this.posY + 118 + 20, 0);
        g.t(boxLeft, descriptionTop, 170, this.contentHeight);
        TextRenderer.smallFont.draw(g, this.description2, boxLeft + 6 + x, this.posY + 118 + 40, 0);
        if (this.popupOpen) {
            g.t(0, 0, 1000, 1000);
            final int dialogX = GameCanvas.wdith / 2;
            final int dialogY = GameCanvas.hieght / 2;
            BaseScreen.drawDialogBox(dialogX - 75, dialogY - 30, 150, 60, g);
            TextRenderer.mainFont.draw(g, Strings.quantityTitle(), GameCanvas.hw, dialogY - 15, 2);
            final StringBuilder sb2 = new StringBuilder();
            sb2.append(this.quantity6);
            sb2.append(" ");
            sb2.append(Strings.quantityUnit());
            TextRenderer.mainFont.draw(g, sb2.toString(), dialogX, dialogY + 3, 2);
            final v arrowImage = Images.iconImages[3];
            // gameTick modulo 3 moves the two arrow icons by 0 to 2 pixels in opposite directions,
            // so they pulse outward and back.
            g.g(arrowImage, 0, 0, 13, 11, 4, dialogX - 40 + GameCanvas.gameTick % 3, dialogY + 5, 0);
            g.g(Images.iconImages[3], 0, 0, 13, 11, 7, dialogX + 30 - GameCanvas.gameTick % 3, dialogY + 5, 0);
        }
    }

    @Override
    public final void tick() {
        super.tick();
        // eases the scroll position toward the target in 1/16 steps
        if (EventShopScreen.scrollPos3 != EventShopScreen.scrollTarget) {
            // The gap is scaled by 4 and then divided by 16, so each tick covers about a quarter
            // of the remaining distance: position 0, target 100 gives 400 >> 4 = 25.
            EventShopScreen.scrollSpeed = EventShopScreen.scrollTarget - EventShopScreen.scrollPos3 << 2;
            final int scrollFrac = EventShopScreen.scrollFrac + EventShopScreen.scrollSpeed;
            EventShopScreen.scrollPos3 += scrollFrac >> 4;
            EventShopScreen.scrollFrac = (scrollFrac & 0xF);
        }
        // The upper clamp runs before the lower one, so a negative maxScroll from a short list
        // still ends at 0: one touch row gives 40-70 = -30, and then 0.
        if (EventShopScreen.scrollPos3 > EventShopScreen.maxScroll) {
            EventShopScreen.scrollPos3 = EventShopScreen.maxScroll;
        }
        if (EventShopScreen.scrollPos3 < 0) {
            EventShopScreen.scrollPos3 = 0;
        }
    }

    @Override
    public final void setItemIcon(final long id, final v icon) {
        // Every item whose timestamp equals the id gets the icon, not just the first match.
        for (int i = 0; i < this.items.size(); ++i) {
            final ItemData itemData = (ItemData) this.items.elementAt(i);
            if (itemData.timestamp == id) {
                itemData.icon = icon;
            }
        }
    }

    @Override
    public final void setItems(final Vector allItems4) {
        this.selectedIndex7 = 0;
        // The previous shared list is emptied before the new vector takes its place, and items
        // receives its own copy of the elements.
        EventShopScreen.allItems4.removeAllElements();
        EventShopScreen.allItems4 = allItems4;
        this.items.removeAllElements();
        for (int i = 0; i < EventShopScreen.allItems4.size(); ++i) {
            this.items.addElement(EventShopScreen.allItems4.elementAt(i));
        }
        this.itemCount6 = this.items.size();
        // Rows round up: 10 items in 4 columns give 10/4 = 2 plus 1 for the remainder, 3 rows, and
        // maxScroll 3*40-70 = 50.
        EventShopScreen.rowCount3 = this.items.size() / EventShopScreen.columns12;
        if (this.itemCount6 % EventShopScreen.columns12 != 0) {
            ++EventShopScreen.rowCount3;
        }
        EventShopScreen.maxScroll = EventShopScreen.rowCount3 * EventShopScreen.cellSize - 70;
        // An empty list leaves no selected item.
        if (this.items.size() == 0) {
            this.selectedItem = null;
            this.description2 = "";
            this.itemName = "";
            this.priceText = "";
            return;
        }
        this.selectedItem = (ItemData) this.items.elementAt(this.selectedIndex7);
        this.description2 = this.selectedItem.description;
        this.itemName = ((this.selectedItem.slotIndex > 0) ? ("(+" + this.selectedItem.slotIndex + ") " + this.selectedItem.name) : this.selectedItem.name);
        final StringBuffer sb = new StringBuffer();
        sb.append(this.selectedItem.maxHp);
        sb.append("điểm");
        final String price = sb.toString();
        final StringBuffer sb2 = new StringBuffer();
        sb2.append("Giá : ");
        sb2.append(price);
        // Unlike refreshSelection, this price text always adds the expiry in parentheses, even
        // when expiry is zero or below.
        sb2.append("(");
        sb2.append((int) this.selectedItem.expiry);
        sb2.append(Strings.expiryUnit());
        sb2.append(")");
        this.priceText = sb2.toString();
    }

    @Override
    public final ItemData currentItem() {
        // Vector.elementAt throws when the list is empty or the index is out of range.
        return (ItemData) this.items.elementAt(this.selectedIndex7);
    }
}
