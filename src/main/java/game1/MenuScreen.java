/*
 * Shows the shared equipment list as a scrolling grid of square cells in a sliding panel, with the
 * selected item's name and the player's balance underneath and an optional amount dialog on top.
 * show or onEnter rebuild the menu and select the first item; update then refreshes the item
 * vector, its count and the eased scroll offset each frame, which handleInput and paint read. Keys
 * and taps move the selection, and updateSelection sets the scroll target that update eases
 * towards. While showingDialog is set, left and right input instead step an amount counter written
 * into the selected item's maxStack and stackable fields.
 */
package game1;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends SlidingScreen {

    /**
     * Scroll state is static, so every MenuScreen shares it; scrollBase is the offset paint draws
     * with, eased by update towards the target scrollPos.
     */
    private static int scrollBase;
    private static int scrollPos;
    /**
     * Sixteenths of a pixel the easing has not yet applied, kept in 0..15.
     */
    private static int scrollFrac;
    private static int scrollDelta;
    private static int scrollMax;

    public static MenuScreen instance;

    /**
     * Index of the highlighted cell; updateSelection and getSelectedEntry need it in range
     * whenever items is non-empty.
     */
    public int selected;
    /**
     * Item count refreshed by update each frame; left and right wrap on it.
     */
    private int count = 0;
    /**
     * Number of grid rows: item count divided by columns, rounded up.
     */
    private int pageCount;
    Vector items = new Vector();
    private int columns = 8;

    private String selectedName;
    private String selectedText;
    private ItemStats selectedEntry;
    boolean loaded;
    private IntRect scrollRect;
    private MenuItem backCommand;

    MenuItem playItem;
    private MenuItem backItem;

    /**
     * Amount shown in the dialog, starting at 1; copied into the selected item's maxStack whenever
     * it changes.
     */
    long counter;
    /**
     * Switches handleInput from grid navigation to amount editing, and makes update hide the left
     * command.
     */
    boolean showingDialog;
    private int startScroll;
    private boolean scrollStarted;
    int pendingCount;
    /**
     * Side of a square cell in pixels, used as both row and column pitch.
     */
    private int itemHeight;

    public MenuScreen() {
        new Vector();
        this.loaded = false;
        this.scrollRect = new IntRect(0, 1);
        this.counter = 1L;
        this.startScroll = 0;
        this.scrollStarted = false;
        // The 180-wide panel is centred horizontally; top is centred in the space above the
        // command bar.
        this.left = GameCanvas.wdith / 2 - 85;
        this.top = (GameCanvas.hieght - BaseScreen.commandBarHeight) / 2 - 85;
        this.width = 180;
        super.initLayout();
        this.title = Strings.menuTitle();
        if (GameCanvas.isTouch) {
            this.columns = 4;
            this.itemHeight = 40;
        } else {
            this.columns = 6;
            this.itemHeight = 28;
        }
        this.backCommand = new MenuItem(Strings.backLabel(), new BackAction(this));
    }

    private void rebuildMenu() {
        this.selected = 0;
        this.closing = false;
        // Checked before items is replaced, so the ItemMenuScreen scroll resets only when the
        // previous list was empty.
        if (this.items.size() == 0) {
            ItemMenuScreen.scrollY = 0;
        }
        this.items = EquipmentScreen.allItems;
        // Example: 13 items in 6 columns give 2 full rows plus a remainder, so pageCount is 3.
        this.pageCount = this.items.size() / this.columns;
        if (this.items.size() % this.columns != 0) {
            this.pageCount++;
        }
        // backItem becomes the left command through update while no dialog is open.
        this.centerCommand = this.backCommand;
        this.backItem = new MenuItem("Menu", new ItemAction(this));
        this.playItem = new MenuItem(Strings.cancelLabel(), new CancelAction(this));
        this.rightCommand = new MenuItem(Strings.detailLabel(), new DetailAction(this));
        // updateSelection indexes items directly, so an empty list skips it.
        if (this.items.size() != 0) {
            this.updateSelection();
        }
    }

    @Override
    public final void show() {
        super.show();
        this.rebuildMenu();
    }

    @Override
    public final void onEnter(BaseScreen from) {
        super.onEnter(from);
        this.rebuildMenu();
    }

    @Override
    public final void handleInput() {
        super.handleInput();
        // This return also guarantees a non-null selected entry in the amount branch below.
        if (this.items.size() == 0) {
            return;
        }
        if (!this.showingDialog) {
            if (GameCanvas.inputKey[4]) {
                GameCanvas.inputKey[4] = false;
                // Left and right wrap across the whole list: with count 14, stepping left from 0
                // lands on 13.
                this.selected--;
                if (this.selected < 0) {
                    this.selected = this.count - 1;
                }
                this.updateSelection();
            }
            if (GameCanvas.inputKey[6]) {
                GameCanvas.inputKey[6] = false;
                this.selected++;
                if (this.selected > this.count - 1) {
                    this.selected = 0;
                }
                this.updateSelection();
            }
            if (GameCanvas.inputKey[8]) {
                GameCanvas.inputKey[8] = false;
                // Up and down move a full row and clamp rather than wrap: with 6 columns and 14
                // items, 10 moves to 16 and is clamped to 13.
                this.selected += this.columns;
                if (this.selected > this.count - 1) {
                    this.selected = this.count - 1;
                }
                this.updateSelection();
            }
            if (GameCanvas.inputKey[2]) {
                GameCanvas.inputKey[2] = false;
                this.selected -= this.columns;
                if (this.selected < 0) {
                    this.selected = 0;
                }
                this.updateSelection();
            }
            if (GameCanvas.onTouch) {
                // The scroll base is latched once per drag so the offset is measured from where
                // the drag began; a click clears the latch.
                if (!this.scrollStarted) {
                    this.startScroll = scrollBase;
                    this.scrollStarted = true;
                }
                int delta = GameCanvas.xTouch - GameCanvas.yTouch;
                scrollPos = this.startScroll + delta;
                if (scrollPos < 0) {
                    scrollPos = 0;
                }
                // Dragging stops when the last row reaches the top, e.g. 3 rows of 40 pixels allow
                // at most 80.
                int maxScroll = Math.max(0, (this.pageCount - 1) * this.itemHeight);
                if (scrollPos > maxScroll) {
                    scrollPos = maxScroll;
                }
            }
            if (GameCanvas.onClick) {
                if (GameCanvas.checkClick(this.left, this.top, this.height, this.width)) {
                    int delta = GameCanvas.xTouch - GameCanvas.yTouch;
                    this.scrollStarted = false;
                    // Movement under 10 pixels counts as a tap rather than a drag.
                    if (Math.abs(delta) < 10) {
                        int resultIdx = 0;
                        if (GameCanvas.checkClick(this.left, this.top + 20, 160, 80)) {
                            // Adding scrollPos maps the tap into content coordinates; with
                            // 40-pixel cells and 4 columns, relY 90 and relX 50 give row 2, column
                            // 1, index 9.
                            int relY = scrollPos + GameCanvas.yTouch - this.top - 20;
                            int row = relY / this.itemHeight;
                            int relX = GameCanvas.clickX - this.left - 8;
                            int col = relX / this.itemHeight;
                            resultIdx = row * this.columns + col;
                        }
                        if (resultIdx != -1) {
                            // tapping the already selected item runs its command
                            if (resultIdx == this.selected && this.centerCommand != null) {
                                this.centerCommand.action.run();
                            }
                            this.selected = resultIdx;
                            if (this.selected < 0) {
                                this.selected = 0;
                            }
                            // A tap on an empty cell past the last item selects the last item.
                            if (this.selected > this.items.size() - 1) {
                                this.selected = this.items.size() - 1;
                            }
                            this.updateSelection();
                            return;
                        }
                    }
                }
            }
            return;
        }
        ItemStats selectedItem = this.getSelectedEntry();
        boolean shouldDecrement = false;
        if (GameCanvas.inputKey[4] || (GameCanvas.onClick
                && GameCanvas.checkClick(GameCanvas.wdith / 2 - 100, GameCanvas.hieght / 2 - 100, 100, 200))) {
            shouldDecrement = true;
        }
        if (shouldDecrement) {
            GameCanvas.inputKey[4] = false;
            // Stacks larger than 5 step by 5, smaller ones by 1; reaching 0 marks the item not
            // stackable, e.g. counter 10 goes to 5, then 0.
            if (selectedItem.stackCount > 5L) {
                this.counter -= 5L;
            } else {
                --this.counter;
            }
            if (this.counter <= 0L) {
                selectedItem.stackable = false;
                this.counter = 0L;
            }
            selectedItem.maxStack = this.counter;
        }
        boolean shouldIncrement = false;
        if (GameCanvas.inputKey[6] || (GameCanvas.onClick
                && GameCanvas.checkClick(GameCanvas.wdith / 2, GameCanvas.hieght / 2 - 100, 100, 200))) {
            shouldIncrement = true;
        }
        if (shouldIncrement) {
            GameCanvas.inputKey[6] = false;
            if (selectedItem.stackCount > 5L) {
                // From 1 the first step adds 4 so the counter lands on multiples of 5; a step past
                // stackCount is undone, so with stackCount 12 the values run 1, 5, 10, 10.
                this.counter += this.counter != 1L ? 5L : 4L;
                if (this.counter > selectedItem.stackCount) {
                    this.counter -= 5L;
                }
            } else if (this.counter >= selectedItem.stackCount) {
                this.counter = selectedItem.stackCount;
            } else {
                ++this.counter;
            }
            selectedItem.maxStack = this.counter;
            selectedItem.stackable = true;
        }
    }

    @Override
    public final void paint(Graphics g) {
        super.paint(g);
        g.setColor(3832504);
        g.fillRoundRect(GameCanvas.wdith / 2 - 85, this.top + 23, 170, 115, 6, 6);
        int centreX = GameCanvas.wdith / 2;
        int containerTop = this.top;
        int xOffset = -78;
        int startX = centreX + xOffset;
        int startY = containerTop + 29;
        // The clip fixes a 105-pixel-high window on screen, and the translation shifts the grid by
        // the eased scroll offset within it.
        g.setClip(centreX - 80, containerTop + 27, 170, 105);
        int yOffset = -scrollBase;
        g.translate(0, yOffset);
        g.setColor(16767817);
        int colCount = 0;
        int rowCount = 0;
        for (int i = 0; i < this.items.size(); ++i) {
            ItemStats item = (ItemStats) this.items.elementAt(i);
            // Cells fill row by row, with the column counter wrapping at columns; the
            // ItemMenuScreen offsets shift the whole grid.
            int currX = startX + colCount * this.itemHeight + ItemMenuScreen.offsetX;
            int currY = startY + rowCount * this.itemHeight + ItemMenuScreen.offsetY;
            if (i == this.selected) {
                g.setColor(16767817);
                boolean isTouch = GameCanvas.isTouch;
                int xAdj = isTouch ? 12 : 2;
                int yAdj = isTouch ? 12 : 2;
                int w = isTouch ? 40 : 20;
                int h = isTouch ? 40 : 20;
                g.fillRect(currX - xAdj, currY - yAdj, w, h);
                // In key mode the target is set so that, once scrollBase catches up, the selected
                // cell sits at top+84; row 4 of 28-pixel cells with no offset gives 57. This
                // replaces updateSelection's target on every paint.
                if (!GameCanvas.isTouch) {
                    scrollPos = currY - (containerTop + 84);
                }
            }
            // Items with a chosen amount get a filled 16-pixel marker behind their icon.
            if (item.stackable) {
                g.setColor(5612786);
                g.fillRect(currX, currY, 16, 16);
            }
            item.paintItem(g, currX, currY, item.slot);
            if (!item.equipped) {
                // One 2x2 dot per day short of 3, 4 pixels apart: durationDays 1 gives two dots, 3
                // or more none; dots turn dark on the highlighted cell.
                for (int j = 0; j < 3 - item.durationDays; ++j) {
                    if (i != this.selected) {
                        g.setColor(16377901);
                    } else {
                        g.setColor(0);
                    }
                    g.fillRect(currX + (j << 2), currY, 2, 2);
                }
            }
            ++colCount;
            if (colCount != this.columns) continue;
            ++rowCount;
            colCount = 0;
        }
        this.paintBase(g);
        g.setClip(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        int zeroX = 0;
        int zeroY = 0;
        g.translate(zeroX, zeroY);
        PlayerInfo p = TerrainMidlet.myInfo;
        String resText = Strings.balanceLabel() + ": " + p.primaryAmount + Strings.primaryUnit() + "-"
                + p.secondaryAmount + Strings.secondaryUnit();
        int centre = GameCanvas.wdith / 2;
        int bottomY = this.top + 148;
        FontSet.textFont.drawString(g, this.selectedText, centre, bottomY, 3);
        FontSet.textFont.drawString(g, resText, GameCanvas.wdith / 2, this.top + 166, 3);
        if (this.showingDialog) {
            int dialogCentreX = GameCanvas.wdith / 2;
            int dialogCentreY = GameCanvas.hieght / 2;
            BaseScreen.paintPopup(dialogCentreX - 75, dialogCentreY - 30, 150, 60, g);
            FontSet.textFont.drawString(g, Strings.amountTitle(), GameCanvas.hw, dialogCentreY - 15, 2);
            FontSet.textFont.drawString(g, this.counter + " " + Strings.amountUnit(), dialogCentreX, dialogCentreY + 3, 2);
            // The two arrows bob 0 to 2 pixels in opposite directions with gameTick, both drawn
            // from the same 13 by 11 icon region with different transforms.
            int arrowX = dialogCentreX - 40 + GameCanvas.gameTick % 3;
            int arrowY = dialogCentreY + 5;
            g.drawRegion(CharacterSelectScreen.characterIcons[3], 0, 0, 13, 11, 4, arrowX, arrowY, 0);
            int rightX = dialogCentreX + 30 - GameCanvas.gameTick % 3;
            g.drawRegion(CharacterSelectScreen.characterIcons[3], 0, 0, 13, 11, 7, rightX, arrowY, 0);
        }
    }

    @Override
    public final void update() {
        super.update();
        // Reassigned each frame, so items is the very Vector held in EquipmentScreen.allItems, and
        // removals in expireItem change that shared list.
        this.items = EquipmentScreen.allItems;
        this.count = this.items.size();
        if (this.count == 0) {
            return;
        }
        // Negative when the grid fits the window; the clamps below then hold scrollBase at 0.
        int maxScroll = this.pageCount * this.itemHeight - 110;
        scrollMax = maxScroll;
        // ease scrollBase towards scrollPos, keeping the remainder in 1/16 steps
        if (scrollBase != scrollPos) {
            // Each frame covers a quarter of the remaining distance: target 80 from 0 gives acc
            // 320 and a move of 20, then 15 of the remaining 60. The right shift rounds down and
            // the mask keeps 0..15, so acc is always 16 times the move plus the new remainder,
            // negative distances included.
            int step = scrollPos - scrollBase << 2;
            scrollDelta = step;
            int acc = scrollFrac + step;
            scrollBase += acc >> 4;
            scrollFrac = (acc & 15);
        }
        if (scrollBase > maxScroll) {
            scrollBase = maxScroll;
        }
        if (scrollBase < 0) {
            scrollBase = 0;
        }
        this.leftCommand = this.showingDialog ? null : this.backItem;
    }

    /**
     * Reduces the first matching item, matching unequipped items by level and equipped ones by
     * price; a stack at or below 0 is set to 0, removed and the selection clamped. Example:
     * stackCount 3 minus 5 leaves -2, so the item is removed.
     */
    public final void expireItem(int level, long amount) {
        for (int i = 0; i < this.items.size(); ++i) {
            ItemStats item = (ItemStats) this.items.elementAt(i);
            if (!item.equipped) {
                if (item.level != level) continue;
                item.stackCount -= amount;
                if (item.stackCount > 0L) return;
                item.stackCount = 0L;
                this.items.removeElement(item);
                this.clampSelection();
                return;
            }
            if (item.price != level) continue;
            item.stackCount -= amount;
            if (item.stackCount > 0L) return;
            item.stackCount = 0L;
            this.items.removeElement(item);
            this.clampSelection();
            return;
        }
    }

    /**
     * Keeps selected within the shortened list, or at 0 when it is empty, and refreshes the cached
     * text only if items remain.
     */
    private void clampSelection() {
        if (this.selected > this.items.size() - 1) {
            this.selected = Math.max(0, this.items.size() - 1);
        }
        if (this.items.size() != 0) {
            this.updateSelection();
        }
    }

    public final void showMessage(String text) {
        DisconnectAction cancel = new DisconnectAction(this);
        ErrorAction ok = new ErrorAction(this);
        GameCanvas.showDialog(text, cancel, ok);
    }

    /**
     * Matches on level alone, equipped or not; null when nothing matches.
     */
    public final ItemStats findItem(int level) {
        for (int i = 0; i < this.items.size(); ++i) {
            ItemStats item = (ItemStats) this.items.elementAt(i);
            if (item.level != level) continue;
            return item;
        }
        return null;
    }

    public final void showConfirm(String text) {
        ErrorShow cancel = new ErrorShow(this);
        ConfirmOkAction ok = new ConfirmOkAction(this);
        GameCanvas.showDialog(text, cancel, ok);
    }

    /**
     * Null for an empty list; otherwise selected must be in range.
     */
    public final ItemStats getSelectedEntry() {
        if (this.items.size() != 0) {
            return (ItemStats) this.items.elementAt(this.selected);
        }
        return null;
    }

    public final void resetItems() {
        for (int i = 0; i < this.items.size(); ++i) {
            ((ItemStats) this.items.elementAt(i)).stackable = false;
            ((ItemStats) this.items.elementAt(i)).maxStack = 0L;
        }
        this.pendingCount = 0;
    }

    /**
     * Caches the selected item and its display text and sets the scroll target; needs a non-empty
     * list and an in-range selected.
     */
    public final void updateSelection() {
        this.selectedEntry = (ItemStats) this.items.elementAt(this.selected);
        this.selectedName = this.selectedEntry.buildBonusText();
        // A positive slot is shown as a "(+n) " prefix before the name.
        this.selectedText = this.selectedEntry.slot > 0
                ? "(+" + this.selectedEntry.slot + ") " + this.selectedEntry.name
                : this.selectedEntry.name;
        Strings.selectionHint();
        byte b = this.selectedEntry.expiryDays;
        this.scrollRect.left = 0;
        int idx = this.selected / this.columns;
        // A selection in one of the last two rows scrolls to the bottom, where the last row ends
        // at the window's lower edge; any other row goes to the top. Example: 18 items, 4 columns,
        // 40-pixel cells give 5 rows and a limit of 95, so item 9 scrolls to 80 and item 13 to 95.
        int rows = (this.items.size() + this.columns - 1) / this.columns;
        int n = Math.max(0, this.itemHeight * rows - 105);
        if (idx >= rows - 2) {
            scrollPos = n;
        } else {
            scrollPos = idx * this.itemHeight;
        }
        if (scrollPos < 0) {
            scrollPos = 0;
        }
        if (scrollPos > n) {
            scrollPos = n;
        }
    }
}
