/*
 * Shows a scrollable grid of items with a detail panel for the selected one. setItems fills
 * visibleItems, works out the row count and the scroll limit, and must run before onEnter, because
 * refreshSelection reads visibleItems at selectedIndex. Keys and taps in handleInput change
 * selectedIndex, and each change calls refreshSelection, which rebuilds the title and stats text
 * and then the commands through buildMenu. paint and handleInput set the static scroll target
 * scrollOffset, and update eases scrollCurrent toward it each tick. All scroll and layout fields
 * are static, so every instance shares them.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public class ItemMenuScreen extends SlidePanel {
    /**
     * Number of grid rows: item count divided by columns2, rounded up in setItems.
     */
    private static int pageCount;
    private static int cellSize;
    private static int cellOffsetX;

    /**
     * Holds the same element references as allItems; every selection, drawing and icon update
     * indexes into this vector.
     */
    Vector visibleItems = new Vector();

    private int screenWidth = GameCanvas.wdith;
    private static int scrollOffset;
    private String statText;
    private static Vector allItems = new Vector();
    /**
     * Starting value comes from the item image until setItems replaces it with the list size; the
     * left and right keys wrap at this bound.
     */
    private int itemCount = (DataRegistry.itemImage.k() / 16);
    int quantity = 1;
    ItemData selectedItem;
    private String selectedDesc = "";
    private String selectedTitle = "";
    private String selectedStats = "";
    private int selectedIndex;
    private static int cellOffsetY;
    /**
     * Columns per row: 8 in keypad mode and 4 in touch mode. The up and down keys move
     * selectedIndex by this amount.
     */
    private static int columns2 = 8;
    /**
     * Horizontal offset for a description wider than the panel; refreshSelection resets it to 0.
     */
    private IntBox textScroller = new IntBox(0, 1);
    MenuCommand actionMenu;
    public static ItemMenuScreen instance;
    /**
     * While true, the left and right inputs change quantity instead of the selection, and paint
     * draws the quantity dialog.
     */
    boolean quantityMode;
    /**
     * Scroll position actually drawn; it trails the target scrollOffset.
     */
    private static int scrollCurrent;
    /**
     * Fraction of a pixel carried between update calls, in sixteenths.
     */
    private static int scrollRemainder;
    private static int scrollDelta;
    /**
     * Upper clamp for scrollCurrent; setItems derives it from the row count and cell size.
     */
    private static int maxScroll;
    /**
     * Scroll position when the current drag began; the started flag is cleared on click.
     */
    private static int touchStartScroll = 0;
    private static boolean touchScrollStarted = false;

    /**
     * The touch layout doubles the cell size and halves the columns, so the grid stays 160 px wide
     * either way: 4 × 40 = 8 × 20.
     */
    public ItemMenuScreen() {
        this.posX = (GameCanvas.wdith / 2 - 85);
        this.posY = (GameCanvas.hieght - BaseScreen.commandBarHeight) / 2 - 85;
        this.width = 180;
        this.columns = 4;
        this.title = Strings.titleText();
        computeLayout();
        if (GameCanvas.isTouch) {
            cellSize = 40;
            columns2 = 4;
            cellOffsetX = 9;
            cellOffsetY = 5;
        } else {
            cellSize = 20;
            columns2 = 8;
            cellOffsetX = 0;
            cellOffsetY = 0;
        }
    }

    /**
     * Chooses the left command from the level fields, where -1 means unset. If both are set, a
     * grouped menu offers both options; if only levelMax is set, the second option; otherwise the
     * first. With no selected item it returns early and leaves the close and right commands
     * untouched.
     */
    private void buildMenu() {
        MenuCommand firstMenu = new MenuCommand(Strings.useLabel(), new FirstOptionAction(this));
        MenuCommand secondMenu = new MenuCommand(Strings.equipLabel(), new SecondOptionAction(this));
        MenuCommand group = new MenuCommand("Menu", new BuildMenuAction(this, firstMenu, secondMenu));
        if (this.selectedItem == null) {
            this.leftCommand = firstMenu;
            return;
        } else if (this.selectedItem.levelMax != -1 && this.selectedItem.levelMin != -1) {
            this.leftCommand = group;
        } else if (this.selectedItem.levelMin == -1 && this.selectedItem.levelMax != -1) {
            this.leftCommand = secondMenu;
        } else {
            this.leftCommand = firstMenu;
        }
        this.closeCommand = new MenuCommand(Strings.closeLabel(), new ControllerAction(this));
        this.actionMenu = new MenuCommand(Strings.actionLabel(), new ModeSelectAction(this, group, secondMenu, firstMenu));
        // The right command appears only when the selected item has an action.
        if (getSelectedItem().hasAction) this.rightCommand = this.actionMenu;
        else this.rightCommand = null;
    }

    /**
     * Clears countB and marked on every visible item and resets quantity to 1, so quantity marks
     * do not carry over a selection change.
     */
    private void refreshSelection() {
        this.quantity = 1;
        for (int i = 0; i < this.visibleItems.size(); i++) {
            ItemData data = (ItemData) this.visibleItems.elementAt(i);
            data.countB = 0;
            data.marked = false;
        }
        this.selectedItem = (ItemData) this.visibleItems.elementAt(this.selectedIndex);
        this.selectedDesc = this.selectedItem.description;
        if (this.selectedItem.bonus > 0) this.selectedTitle = "(+" + this.selectedItem.bonus + ") " + this.selectedItem.name;
        else this.selectedTitle = this.selectedItem.name;
        // Example: levelMin 3, levelMax 10, price 2 gives stats of prefix ": 3" + separator +
        // "-10" + max suffix + "(2" + x suffix + ")". A level of -1 drops its part, and a price of
        // 0 or less drops the bracket.
        String levelText = (this.selectedItem.levelMin == -1 ? "" : "-") + String.valueOf(this.selectedItem.levelMax) + Strings.maxSuffix();
        if (this.selectedItem.levelMax == -1) levelText = "";
        String priceText = String.valueOf(this.selectedItem.levelMin) + Strings.separator();
        if (this.selectedItem.levelMin == -1) priceText = "";
        if (this.selectedItem.price > 0) {
            this.statText = "(" + (int) this.selectedItem.price + Strings.xSuffix() + ")";
        } else {
            this.statText = "";
        }
        this.selectedStats = Strings.statsPrefix() + ": " + priceText + levelText + this.statText;
        buildMenu();
        this.textScroller.xPos = 0;
        // Aims the scroll target at the selected row at 40 px per row of four, so index 9 gives
        // row 2 and offset 80, then clamps it.
        scrollOffset = ((this.selectedIndex / 4) * 40);
        if (scrollOffset < 0) scrollOffset = 0;
        if (scrollOffset > this.selectedIndex * 40 - 40) scrollOffset = this.selectedIndex * 40 - 40;
    }

    @Override
    public void onEnter(BaseScreen previous) {
        super.onEnter(previous);
        scrollOffset = 0;
        buildMenu();
        refreshSelection();
    }

    @Override
    public void handleInput() {
        super.handleInput();
        // In quantity mode, key 4 or a tap in the 100-wide box left of centre lowers the count;
        // reaching 0 unmarks the item. Key 6 or the right box raises it and marks the item.
        if (this.quantityMode) {
            ItemData item = getSelectedItem();
            if (GameCanvas.inputKey[4] || (GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2 - 100, GameCanvas.hieght / 2 - 100, 100, 200))) {
                GameCanvas.inputKey[4] = false;
                this.quantity--;
                if (this.quantity <= 0) {
                    item.marked = false;
                    this.quantity = 0;
                }
                item.countB = this.quantity;
            }
            if (GameCanvas.inputKey[6] || (GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2, GameCanvas.hieght / 2 - 100, 100, 200))) {
                GameCanvas.inputKey[6] = false;
                // If countA is 5 or less and quantity is above 100, this press sets quantity to
                // 100 instead of adding one.
                if (item.countA <= 5 && this.quantity > 100) this.quantity = 100;
                else this.quantity++;
                item.countB = this.quantity;
                item.marked = true;
            }
        } else {
            // Keys 4 and 6 step by one cell and wrap at both ends; keys 8 and 2 step a whole row
            // and clamp to the first or last item instead.
            if (GameCanvas.inputKey[4]) {
                GameCanvas.inputKey[4] = false;
                this.selectedIndex--;
                if (this.selectedIndex < 0) this.selectedIndex = this.itemCount - 1;
                refreshSelection();
            }
            if (GameCanvas.inputKey[6]) {
                GameCanvas.inputKey[6] = false;
                this.selectedIndex++;
                if (this.selectedIndex > this.itemCount - 1) this.selectedIndex = 0;
                refreshSelection();
            }
            if (GameCanvas.inputKey[8]) {
                GameCanvas.inputKey[8] = false;
                this.selectedIndex += columns2;
                if (this.selectedIndex > this.itemCount - 1) this.selectedIndex = this.itemCount - 1;
                refreshSelection();
            }
            if (GameCanvas.inputKey[2]) {
                GameCanvas.inputKey[2] = false;
                this.selectedIndex -= columns2;
                if (this.selectedIndex < 0) this.selectedIndex = 0;
                refreshSelection();
            }
            // On the first touch frame the drag stores scrollCurrent as its base. The target is
            // then the base plus xTouch minus yTouch, kept between 0 and 40 px less than 40 per
            // row.
            if (GameCanvas.onTouch) {
                int totalRows = pageCount;
                if (!touchScrollStarted) {
                    touchStartScroll = scrollCurrent;
                    touchScrollStarted = true;
                }
                scrollOffset = touchStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
                if (scrollOffset < 0) scrollOffset = 0;
                if (scrollOffset > totalRows * 40 - 40) scrollOffset = totalRows * 40 - 40;
            }
            // A click ends the drag. A tap that moved less than 10 inside the 160×80 grid box maps
            // to a cell. Example with cellSize 20, 8 columns and scroll 0: yTouch at baseY+65 and
            // pointerX at baseX+50 give row 45/20 = 2 and column 42/20 = 2, so index 18.
            if (GameCanvas.onClick) {
                int baseY = this.posY;
                int baseX = this.posX;
                int newIndex = -1;
                touchScrollStarted = false;
                // a short tap inside the grid selects the cell under the pointer
                if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10 && (GameCanvas.checkClick(baseX, baseY + 20, 160, 80))) {
                    newIndex = (scrollOffset + GameCanvas.yTouch - baseY - 20) / cellSize * columns2 + (GameCanvas.pointerX - baseX - 8) / cellSize;
                }
                if (newIndex != -1) {
                    // Tapping the cell that is already selected runs the left command before the
                    // selection is refreshed.
                    if (newIndex == this.selectedIndex && this.leftCommand != null)
                        this.leftCommand.action.run();
                    this.selectedIndex = newIndex;
                    if (this.selectedIndex < 0) this.selectedIndex = 0;
                    if (this.selectedIndex > this.allItems.size() - 1)
                        this.selectedIndex = this.allItems.size() - 1;
                    refreshSelection();
                }
            }
        }
    }

    @Override
    public void paint(q graphics) {
        super.paint(graphics);
        graphics.u(3832504);
        graphics.m(this.screenWidth / 2 - 85, this.posY + 23, 170, 78, 6, 6);
        int selectedPos = this.selectedIndex;
        int baseY = this.posY;
        int offsetY = baseY + 29;
        int startX = this.screenWidth / 2 - 78;
        graphics.t(startX - 2, baseY + 27, 170, 72);
        graphics.w(0, -scrollCurrent);
        graphics.u(16767817);
        int index = 0;
        int col = 0;
        int row = 0;
        while (index < this.visibleItems.size()) {
            ItemData currentItem = (ItemData) this.visibleItems.elementAt(index);
            int drawX = col * cellSize + startX + cellOffsetX;
            int drawY = row * cellSize + offsetY + cellOffsetY;
            if (index == selectedPos) {
                // The selected cell gets a 40-px box in touch mode or a 20-px box in keypad mode.
                graphics.l(drawX - (GameCanvas.isTouch ? 12 : 2), drawY - (GameCanvas.isTouch ? 12 : 2), (GameCanvas.isTouch ? 40 : 20), (GameCanvas.isTouch ? 40 : 20));
                if (!GameCanvas.isTouch) {
                    // In keypad mode painting sets the scroll target, so the selected cell settles
                    // 20 px below the grid top (baseY+49 against the first row at baseY+29).
                    scrollOffset = drawY - (baseY + 49);
                }
            }
            // Marked items get a 16-px box in another colour before their icon is drawn.
            if (currentItem.marked) {
                graphics.u(5612786);
                graphics.l(drawX, drawY, 16, 16);
            }
            currentItem.drawItem(graphics, drawX, drawY, currentItem.bonus);
            col++;
            if (col == columns2) {
                row++;
                col = 0;
            }
            index++;
        }
        graphics.t(0, 0, 1000, 1000);
        graphics.w(0, -graphics.s());
        int infoY = this.posY + 103;
        int panelX = this.screenWidth / 2 - 85;
        int textX = this.screenWidth / 2 - 79;
        PlayerInfo pData = TerrainMidlet.myInfo;
        String playerInfo = Strings.playerPrefix() + ": " + pData.primaryAmount + Strings.separator() + "-" + pData.secondaryAmount + Strings.maxSuffix();
        int descWidth = Fonts.smallFont.stringWidth(this.selectedDesc);
        // A description wider than 155 px advances textScroller over a range of its width minus
        // 150. The local scrollOffset below hides the static grid target and holds only this text
        // offset.
        if (descWidth > 155) GameUtils.advanceScroll(this.textScroller, descWidth - 150);
        int scrollOffset = this.textScroller.xPos;
        paintBase(graphics);
        if (!this.quantityMode) {
            Fonts.smallFont.drawText(graphics, playerInfo, this.screenWidth / 2, infoY - 1, 3);
        }
        graphics.u(2378093);
        graphics.m(panelX, infoY + 14, 170, 16, 6, 6);
        graphics.m(panelX, infoY + 34, 170, 16, 6, 6);
        graphics.m(panelX, infoY + 54, 170, 16, 6, 6);
        Fonts.titleFont.drawText(graphics, this.selectedTitle, textX, infoY + 15, 0);
        Fonts.normalFont.drawText(graphics, this.selectedStats, textX, infoY + 35, 0);
        graphics.t(panelX, infoY, 170, this.width);
        Fonts.normalFont.drawText(graphics, this.selectedDesc, textX + scrollOffset, infoY + 55, 0);
        graphics.t(0, 0, 1000, 1000);
        // The quantity dialog is a 150×60 frame centred on screen; its two arrows shift by
        // gameTick % 3, moving 0 to 2 px from tick to tick.
        if (this.quantityMode) {
            int centerX = GameCanvas.wdith / 2;
            int centerY = GameCanvas.hieght / 2;
            BaseScreen.drawFrame(centerX - 75, centerY - 30, 150, 60, graphics);
            Fonts.smallFont.drawText(graphics, Strings.pressText(), GameCanvas.hw, centerY - 15, 2);
            Fonts.smallFont.drawText(graphics, this.quantity + " " + Strings.quantityText(), centerX, centerY + 3, 2);
            v frame = MapScreen.frameImages[3];
            graphics.g(frame, 0, 0, 13, 11, 4, centerX - 40 + GameCanvas.gameTick % 3, centerY + 5, 0);
            graphics.g(MapScreen.frameImages[3], 0, 0, 13, 11, 7, centerX + 30 - GameCanvas.gameTick % 3, centerY + 5, 0);
        }
    }

    @Override
    public void update() {
        super.update();
        // ease the current scroll position toward the target in 1/16 steps
        if (scrollCurrent != scrollOffset) {
            int delta = scrollOffset - scrollCurrent;
            delta <<= 2;
            scrollDelta = delta;
            int step = scrollRemainder + delta;
            scrollCurrent += (step >> 4);
            scrollRemainder = step & 15;
        }
        // The upper clamp comes first, so a negative maxScroll from a short list still leaves
        // scrollCurrent at 0.
        if (scrollCurrent > maxScroll) scrollCurrent = maxScroll;
        if (scrollCurrent < 0) scrollCurrent = 0;
    }

    /**
     * Sets the icon on every visible item whose id matches, duplicates included.
     */
    public void setItemIcon(long itemId, v icon) {
        for (int i = 0; i < this.visibleItems.size(); i++) {
            ItemData current = (ItemData) this.visibleItems.elementAt(i);
            if (current.itemId == itemId) current.icon = icon;
        }
    }

    public void setItems(Vector items) {
        this.selectedIndex = 0;
        // The vector from the previous call is emptied in place before a different one replaces it.
        if (allItems != items) allItems.removeAllElements();
        allItems = items;
        this.visibleItems.removeAllElements();
        // visibleItems receives the same item objects, not copies, so marks and counts set through
        // it show in allItems too.
        for (int i = 0; i < allItems.size(); i++) {
            ItemData item = (ItemData) allItems.elementAt(i);
            this.visibleItems.addElement(item);
        }
        this.itemCount = this.visibleItems.size();
        // Example: 10 items in 8 columns give 1 row plus 1 for the remainder, so 2 rows; maxScroll
        // is then 2 × 20 - 70 = -30, which update clamps to 0.
        pageCount = this.visibleItems.size() / columns2;
        if (this.itemCount % columns2 != 0) pageCount++;
        maxScroll = pageCount * cellSize - 70;
        // An empty list makes elementAt(0) throw, since selectedIndex is reset to 0.
        this.selectedItem = (ItemData) this.visibleItems.elementAt(this.selectedIndex);
        this.selectedDesc = this.selectedItem.description;
        if (this.selectedItem.bonus > 0) this.selectedTitle = "(+" + this.selectedItem.bonus + ") " + this.selectedItem.name;
        else this.selectedTitle = this.selectedItem.name;
        // This stats text always includes levelMin and the price bracket; refreshSelection
        // rebuilds it in the fuller form on entry.
        this.selectedStats = Strings.statsPrefix() + ": " + this.selectedItem.levelMin + Strings.separator() + "(" + (int) this.selectedItem.price + Strings.xSuffix() + ")";
    }

    /**
     * Reads visibleItems directly at selectedIndex, so it throws when the index is outside the
     * list.
     */
    public ItemData getSelectedItem() {
        return (ItemData) this.visibleItems.elementAt(this.selectedIndex);
    }
}
