/*
 * Shows a scrollable grid of item icons, with the selected item's name, price line and description
 * below it, and a quantity dialog. setItems copies a vector of items into visibleItems and works
 * out the row count and scroll limit. update moves the selection by keys or taps and sends each
 * change through updateSelection, which rebuilds the text lines and soft commands. tick eases the
 * drawn scroll offset towards a target that selection, dragging or paint sets, and paint draws the
 * grid shifted by that offset. In quantity mode, left and right input changes the selected item's
 * count instead of the selection.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemListPanel extends ScrollableScreen
{
    ItemInfo2 selectedItem;
    MenuItem2 infoCommand;
    /**
     * When true, update sends left/right input only to the selected item's quantity, and paint
     * draws the quantity dialog in place of the money line.
     */
    boolean quantityMode;
    int quantity = 1;
    public static ItemListPanel current;
    /**
     * Until setItems runs, this is the icon strip height in 16-pixel rows; after that it is the
     * number of visible items, which key navigation wraps and clamps against.
     */
    private int itemCount;
    private int selectedIndex;
    private String statusLine;
    private String itemName;
    private String itemDesc;
    private String extraText;
    /**
     * Only x is read here, as the horizontal offset of the description text.
     */
    private Rect textScroller;
    /**
     * Static, so every instance shares this vector; setItems copies its elements into
     * visibleItems.
     */
    private static Vector sourceItems = new Vector<>();
    Vector visibleItems = new Vector();
    private int screenWidth;
    private static int columns = 8;
    /**
     * Holds the number of grid rows: item count divided by columns, rounded up.
     */
    private static int pageCount;
    private static int cellSize;
    private static int touchOffsetX;
    private static int touchOffsetY;
    private static int dragStartY = 0;
    private static boolean dragging = false;
    /**
     * Target scroll offset, set by selection, dragging or paint; scrollPos is the offset actually
     * drawn, and tick eases it towards this value.
     */
    private static int scrollY;
    private static int scrollPos;
    /**
     * Fraction of a pixel left over between ticks, kept in sixteenths.
     */
    private static int scrollAccum;
    private static int scrollVelocity;
    private static int maxScroll;
    
    /**
     * The column count, cell size and touch offsets are static, so building a panel changes them
     * for all instances: 4 columns of 40 pixels on touch screens, 8 columns of 20 otherwise.
     */
    public ItemListPanel() {
        this.selectedIndex = 0;
        this.statusLine = "";
        this.itemName = "";
        this.itemDesc = "";
        this.textScroller = new Rect(0, 1);
        this.screenWidth = GameCanvas.screenWidth;
        this.itemCount = GameScreen.itemIcon.getHeight() / 16;
        this.quantity = 1;
        this.posX = GameCanvas.screenWidth / 2 - 85;
        this.posY = (GameCanvas.screenHeight - BaseScreen.barHeight) / 2 - 85;
        this.width = 180;
        this.rowCount = 4;
        this.label = Strings.itemListTitle();
        this.computeHeight();
        ItemListPanel.columns = GameCanvas.isTouch ? 4 : 8;
        ItemListPanel.touchOffsetX = GameCanvas.isTouch ? 9 : 0;
        ItemListPanel.touchOffsetY = GameCanvas.isTouch ? 5 : 0;
        ItemListPanel.cellSize = GameCanvas.isTouch ? 40 : 20;
    }
    
    /**
     * Picks the centre soft command from which prices the selected item has, with -1 marking a
     * missing price. With no selected item, only the centre command is set.
     */
    private void buildCommands() {
        MenuItem2 primaryCommand = new MenuItem2(Strings.primaryPayLabel(), new SortAction(this));
        MenuItem2 secondaryCommand = new MenuItem2(Strings.secondaryPayLabel(), new CancelAction4(this));
        MenuItem2 menuCommand = new MenuItem2("Menu", new ShowOptionsAction(this, primaryCommand, secondaryCommand));
        if (this.selectedItem == null) {
            this.centerCommand = primaryCommand;
            return;
        }
        else {
            MenuItem2 chosen = null;
            // Both prices present gives the menu that offers both payments; only maxMp present
            // gives the secondary payment; any other case falls back to the primary one.
            if (this.selectedItem.maxMp != -1 && this.selectedItem.price != -1) {
                chosen = menuCommand;
            }
            else if (this.selectedItem.price == -1 && this.selectedItem.maxMp != -1) {
                chosen = secondaryCommand;
            }
            else {
                chosen = primaryCommand;
            }
            this.centerCommand = chosen;
            this.rightCommand = new MenuItem2(Strings.rightCommandLabel(), new ResetCallback(this));
            this.infoCommand = new MenuItem2(Strings.infoLabel(), new SetLinkStateAction(this, menuCommand, secondaryCommand, primaryCommand));
            MenuItem2 link = null;
            if (!this.getSelectedItem().disabled) {
                link = this.infoCommand;
            }
            // Stays null when the selected item is disabled.
            this.leftCommand = link;
        }
    }
    
    /**
     * Clears the pending count and equipped flag on every visible item, so a quantity chosen
     * earlier does not carry over to the new selection.
     */
    private void updateSelection() {
        this.quantity = 1;
        for (int i = 0; i < this.visibleItems.size(); ++i) {
            ((ItemInfo2)this.visibleItems.elementAt(i)).countB = 0L;
            ((ItemInfo2)this.visibleItems.elementAt(i)).equipped = false;
        }
        this.selectedItem = (ItemInfo2)this.visibleItems.elementAt(this.selectedIndex);
        this.itemDesc = this.selectedItem.name;
        this.itemName = ((this.selectedItem.slotCount > 0) ? ("(+" + this.selectedItem.slotCount + ") " + this.selectedItem.label) : this.selectedItem.label);
        // The "-" is added only when a primary price exists, so it separates the two prices; price
        // 500 and maxMp 3 give "500", then "-3", each with its currency suffix.
        String secondaryPrice = ((this.selectedItem.price == -1) ? "" : "-") + this.selectedItem.maxMp + Strings.secondaryCurrency();
        String secondaryPart = ((this.selectedItem.maxMp != -1) ? secondaryPrice : "");
        String primaryPrice = this.selectedItem.price + Strings.primaryCurrency();
        String primaryPart = (this.selectedItem.price == -1) ? "" : primaryPrice;
        this.extraText = ((this.selectedItem.expiry > 0) ? "(" + this.selectedItem.expiry + Strings.expiryUnit() + ")" : "");
        this.statusLine = Strings.priceLabel() + ": " + primaryPart + secondaryPart + this.extraText;
        this.buildCommands();
        this.textScroller.x = 0;
        // Index 5 gives 40 * (5 / 4) = 40, under the cap 40 * 5 - 40 = 160, so the target stays
        // 40; index 0 gives a cap of -40, which the floor below lifts to 0.
        ItemListPanel.scrollY = 40 * (this.selectedIndex / 4);
        if (ItemListPanel.scrollY > 40 * this.selectedIndex - 40) {
            ItemListPanel.scrollY = 40 * this.selectedIndex - 40;
        }
        if (ItemListPanel.scrollY < 0) {
            ItemListPanel.scrollY = 0;
        }
    }

    @Override
    public void show(final BaseScreen baseScreen) {
        super.show(baseScreen);
        // Resets the scroll target before updateSelection works it out again from the current
        // index.
        scrollY = 0;
        this.buildCommands();
        this.updateSelection();
    }
    
    @Override
    public void update() {
        super.update();
        final boolean[] inputKey = GameCanvas.inputKey;
        if (this.quantityMode) {
            final ItemInfo2 item = this.getSelectedItem();
            // left arrow or left half of the dialog lowers the quantity
            if (inputKey[4] || GameCanvas.onClick
                    && GameCanvas.checkClick(GameCanvas.screenWidth / 2 - 100, GameCanvas.screenHeight / 2 - 100, 100, 200)) {
                inputKey[4] = false;
                // The count stops at 0, and reaching it also clears the equipped flag.
                if (--this.quantity <= 0) {
                    item.equipped = false;
                    this.quantity = 0;
                }
                item.countB = this.quantity;
            }
            // right arrow or right half of the dialog raises the quantity
            if (inputKey[6] || GameCanvas.onClick
                    && GameCanvas.checkClick(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 100, 100, 200)) {
                inputKey[6] = false;
                // Items in category 5 or lower stop at 100; other categories have no upper limit
                // here.
                if (item.category <= 5 && this.quantity >= 100) {
                    this.quantity = 100;
                }
                else {
                    ++this.quantity;
                }
                item.countB = this.quantity;
                item.equipped = true;
            }
            // While the dialog is open, grid navigation and taps are skipped.
            return;
        }
        if (inputKey[4]) {
            inputKey[4] = false;
            // Left and right wrap around the ends of the list, while up and down below clamp to
            // the first or last item.
            if (--this.selectedIndex < 0) {
                this.selectedIndex = this.itemCount - 1;
            }
            this.updateSelection();
        }
        if (inputKey[6]) {
            inputKey[6] = false;
            if (++this.selectedIndex > this.itemCount - 1) {
                this.selectedIndex = 0;
            }
            this.updateSelection();
        }
        if (inputKey[8]) {
            inputKey[8] = false;
            this.selectedIndex += ItemListPanel.columns;
            if (this.selectedIndex > this.itemCount - 1) {
                this.selectedIndex = this.itemCount - 1;
            }
            this.updateSelection();
        }
        if (inputKey[2]) {
            inputKey[2] = false;
            this.selectedIndex -= ItemListPanel.columns;
            if (this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }
            this.updateSelection();
        }
        if (GameCanvas.onTouch) {
            int rows = ItemListPanel.pageCount;
            // On the first touch frame, the drag starts from the current drawn offset, so the grid
            // follows the finger from where it is.
            if (!ItemListPanel.dragging) {
                ItemListPanel.dragStartY = ItemListPanel.scrollPos;
                ItemListPanel.dragging = true;
            }
            ItemListPanel.scrollY = ItemListPanel.dragStartY + (GameCanvas.pressY - GameCanvas.yTouch);
            if (ItemListPanel.scrollY < 0) {
                ItemListPanel.scrollY = 0;
            }
            // With 3 rows this caps the target at 80, so the last row stays in view.
            if (ItemListPanel.scrollY > 40 * rows - 40) {
                ItemListPanel.scrollY = 40 * rows - 40;
            }
        }
        if (GameCanvas.onClick) {
            final int top = this.posY;
            final int left = this.posX;
            ItemListPanel.dragging = false;
            int clicked = -1;
            // a tap (not a drag) inside the grid selects the cell under it
            if (Math.abs(GameCanvas.pressY - GameCanvas.yTouch) < 10 && GameCanvas.checkClick(left, top + 20, 160, 80)) {
                // On a touch screen with scrollY 0, a tap 50 pixels below top+20 and 90 pixels
                // right of left+8 gives 50/40*4 + 90/40 = 4 + 2 = cell 6.
                clicked = (ItemListPanel.scrollY + GameCanvas.yTouch - top - 20) / ItemListPanel.cellSize * ItemListPanel.columns + (GameCanvas.pointerX - left - 8) / ItemListPanel.cellSize;
            }
            if (clicked != -1) {
                // A tap on the cell that is already selected runs its centre command before the
                // selection is refreshed.
                if (clicked == this.selectedIndex && this.centerCommand != null) {
                    this.centerCommand.action.run();
                }
                if ((this.selectedIndex = clicked) < 0) {
                    this.selectedIndex = 0;
                }
                // Clamps against the shared source vector's size rather than itemCount.
                if (this.selectedIndex > ItemListPanel.sourceItems.size() - 1) {
                    this.selectedIndex = ItemListPanel.sourceItems.size() - 1;
                }
                this.updateSelection();
            }
        }
    }
    
    @Override
    public void paint(final Graphics g) {
        super.paint(g);
        g.setColor(3832504);
        g.fillRoundRect(this.screenWidth / 2 - 85, this.posY + 23, 170, 78, 6, 6);
        final int top = this.posY;
        final int gridY = top + 29;
        final int centerX = this.screenWidth / 2;
        final int gridX = centerX - 78;
        g.setClip(centerX - 80, top + 27, 170, 72);
        // Shifts the grid up by the eased offset; the clip keeps rows scrolled out of view from
        // drawing over the panel.
        g.translate(0, -ItemListPanel.scrollPos);
        g.setColor(16767817);
        int column = 0;
        int row = 0;
        for (int i = 0; i < this.visibleItems.size(); ++i) {
            final ItemInfo2 item = (ItemInfo2) this.visibleItems.elementAt(i);
            final int x = column * ItemListPanel.cellSize + gridX + ItemListPanel.touchOffsetX;
            final int y = ItemListPanel.cellSize * row + gridY + ItemListPanel.touchOffsetY;
            if (i == this.selectedIndex) {
                final boolean touch = GameCanvas.isTouch;
                final int margin = touch ? 12 : 2;
                // The highlight square is larger than the 16-pixel icon by the margin on touch
                // screens, and 4 pixels wider than it on keyboard devices.
                g.fillRect(x - margin, y - margin, touch ? 40 : 20, touch ? 40 : 20);
                if (!GameCanvas.isTouch) {
                    // Keyboard devices follow the selection. With gridY = top+29 and 20-pixel
                    // cells, row 3 gives 60 + 29 - 49 = 40. Row 0 gives -20, which tick clamps to
                    // 0.
                    ItemListPanel.scrollY = y - (top + 49);
                }
            }
            if (item.equipped) {
                g.setColor(5612786);
                g.fillRect(x, y, 16, 16);
            }
            item.paint(g, x, y, item.slotCount);
            ++column;
            if (column == ItemListPanel.columns) {
                ++row;
                column = 0;
            }
        }
        g.setClip(0, 0, 1000, 1000);
        // Undoes the whole vertical translation so the text below uses plain screen coordinates.
        g.translate(0, -g.getTranslateY());
        final int panelY = this.posY;
        final int descY = panelY + 103;
        final int middle = this.screenWidth / 2;
        final int boxX = middle - 85;
        final PlayerData info = TerrainMidlet.myInfo;
        final int descWidth = Fonts.standard.stringWidth(this.itemDesc);
        // Only descriptions wider than the box scroll; GameUtil.bounce is given the overflow
        // beyond 150 pixels and updates textScroller.x.
        if (descWidth > 155) {
            GameUtil.bounce(this.textScroller, descWidth - 150);
        }
        final int scrollOffset = this.textScroller.x;
        paintBase(g);
        if (!this.quantityMode) {
            Fonts.standard.drawString(g, Strings.moneyLabel() + ": " + info.gold + Strings.primaryCurrency() + "-" + info.cost + Strings.secondaryCurrency(), this.screenWidth / 2, panelY + 102, Fonts.CENTER_OUTLINE);
        }
        g.setColor(2378093);
        g.fillRoundRect(boxX, panelY + 117, 170, 16, 6, 6);
        g.fillRoundRect(boxX, panelY + 137, 170, 16, 6, 6);
        g.fillRoundRect(boxX, panelY + 157, 170, 16, 6, 6);
        final int textX = middle - 79;
        Fonts.title.drawString(g, this.itemName, middle - 79, panelY + 118, Fonts.LEFT);
        Fonts.detail.drawString(g, this.statusLine, textX, panelY + 138, Fonts.LEFT);
        g.setClip(boxX, descY, 170, this.width);
        Fonts.detail.drawString(g, this.itemDesc, textX + scrollOffset, panelY + 158, Fonts.LEFT);
        g.setClip(0, 0, 1000, 1000);
        if (this.quantityMode) {
            final int midX = GameCanvas.screenWidth / 2;
            final int midY = GameCanvas.screenHeight / 2;
            BaseScreen.drawFrame(midX - 75, midY - 30, 150, 60, g);
            Fonts.standard.drawString(g, Strings.quantityTitle(), GameCanvas.halfWidth, midY - 15, Fonts.CENTER);
            Fonts.standard.drawString(g, this.quantity + " " + Strings.quantityUnit(), midX, midY + 3, Fonts.CENTER);
            // The two arrows use different transforms of the same image region and shift 0 to 2
            // pixels with gameTick, in opposite directions.
            g.drawRegion(BattleLobby.iconImages[3], 0, 0, 13, 11, 4, midX - 40 + GameCanvas.gameTick % 3, midY + 5, 0);
            g.drawRegion(BattleLobby.iconImages[3], 0, 0, 13, 11, 7, midX + 30 - GameCanvas.gameTick % 3, midY + 5, 0);
        }
    }
    
    @Override
    public void tick() {
        super.tick();
        // ease the scroll position towards the target, keeping the fractional remainder
        if (ItemListPanel.scrollPos != ItemListPanel.scrollY) {
            // Moves a quarter of the remaining distance each tick. From 0 towards 40: velocity
            // 160, position +10, remainder 0; then velocity 120, position +7 to 17, remainder 8.
            ItemListPanel.scrollVelocity = ItemListPanel.scrollY - ItemListPanel.scrollPos << 2;
            ItemListPanel.scrollPos += (ItemListPanel.scrollAccum += ItemListPanel.scrollVelocity) >> 4;
            ItemListPanel.scrollAccum &= 0xF;
        }
        // maxScroll can be negative for short lists, for example -50 for one 20-pixel row; the
        // floor check that follows then holds the position at 0.
        if (ItemListPanel.scrollPos > ItemListPanel.maxScroll) {
            ItemListPanel.scrollPos = ItemListPanel.maxScroll;
        }
        if (ItemListPanel.scrollPos < 0) {
            ItemListPanel.scrollPos = 0;
        }
    }
    
    /**
     * Assigns img to every visible item whose weight equals weight.
     */
    public void setItemIcon(final long weight, final Image img) {
        for (int i = 0; i < this.visibleItems.size(); ++i) {
            if (((ItemInfo2)this.visibleItems.elementAt(i)).weight == weight) {
                ((ItemInfo2)this.visibleItems.elementAt(i)).icon = img;
            }
        }
    }
    
    public void setItems(final Vector items) {
        this.selectedIndex = 0;
        // This empties the vector handed in by the previous call before it is replaced, unless
        // the same vector is passed again.
        if (ItemListPanel.sourceItems != items) {
            ItemListPanel.sourceItems.removeAllElements();
        }
        ItemListPanel.sourceItems = items;
        this.visibleItems.removeAllElements();
        for (int i = 0; i < ItemListPanel.sourceItems.size(); ++i) {
            this.visibleItems.addElement(ItemListPanel.sourceItems.elementAt(i));
        }
        this.itemCount = this.visibleItems.size();
        // 10 items in 8 columns gives 1 row, and the remainder adds a second, so pageCount is 2.
        ItemListPanel.pageCount = this.visibleItems.size() / ItemListPanel.columns;
        if (this.itemCount % ItemListPanel.columns != 0) {
            ++ItemListPanel.pageCount;
        }
        // The 70 is roughly the visible grid height, so 2 rows of 20 pixels give -30 (no
        // scrolling), while 3 touch rows of 40 give 50.
        ItemListPanel.maxScroll = ItemListPanel.pageCount * ItemListPanel.cellSize - 70;
        // An empty vector makes this elementAt(0) call throw, so callers must pass at least one
        // item.
        this.selectedItem = (ItemInfo2)this.visibleItems.elementAt(this.selectedIndex);
        this.itemDesc = this.selectedItem.name;
        this.itemName = ((this.selectedItem.slotCount > 0) ? ("(+" + this.selectedItem.slotCount + ") " + this.selectedItem.label) : this.selectedItem.label);
        // Unlike updateSelection, this always shows the primary price and expiry and leaves the
        // soft commands unchanged.
        this.statusLine = Strings.priceLabel() + ": " + this.selectedItem.price + Strings.primaryCurrency() + "(" + this.selectedItem.expiry + Strings.expiryUnit() + ")";
    }
    
    public ItemInfo2 getSelectedItem() {
        // Reads the list at each call, so it throws when selectedIndex is outside the visible
        // items.
        return (ItemInfo2)this.visibleItems.elementAt(this.selectedIndex);
    }
}
