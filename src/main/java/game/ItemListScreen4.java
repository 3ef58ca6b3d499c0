/*
 * Scrollable grid panel over the shared ShopScreen.allItems vector, with a quantity-picking mode.
 * Each open or openFrom calls reload, which rebinds the vector, counts rows and rebuilds the
 * commands; handleInput moves the cursor by keys or taps, and each cursor change goes through
 * updateSelection, which refreshes the caption and sets the static scrollOffset target. onLayout
 * eases the static scrollPos toward that target every frame and clamps it. While confirming is
 * set, left and right input changes amount and writes it into the selected item's countB and
 * marked flag instead of moving the cursor.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen4 extends SlidePanel {
    int pendingCount;
    boolean dirty;
    public static ItemListScreen4 instance;
    /**
     * Quantity shown in the confirm overlay; handleInput copies it into the selected item's countB
     * after each change and never lets it go below 0.
     */
    long amount;
    public int cursor;
    boolean confirming;
    private ItemData selectedItem;
    private String selectedTitle;
    private String selectedDescription;
    /**
     * items.size() as of the last onLayout; the keyboard wrap in handleInput uses this, not the
     * live size.
     */
    private int itemCount;
    /**
     * Number of grid rows, not pages: reload rounds size / columns4 up.
     */
    private int pageCount;
    /**
     * Cells per row: 4 on touch, 6 otherwise; the 8 set first is replaced in the constructor.
     */
    private int columns4;
    /**
     * Edge of a square cell in pixels, used for both row and column spacing.
     */
    private int rowHeight;
    private IntBox pager;
    Vector items;
    MenuCommand playButton;
    private MenuCommand backButton;
    /**
     * Target scroll in pixels, set by updateSelection, touch drags and, in key mode, paint;
     * static, so shared by every instance.
     */
    private static int scrollOffset;
    private static int scrollDelta;
    /**
     * Displayed scroll eased toward scrollOffset by onLayout; scrollFraction holds the sixteenths
     * of a pixel not yet applied.
     */
    private static int scrollPos;
    private static int scrollFraction;
    private static int maxScroll;
    private int dragStart;
    private boolean dragging;
    private MenuCommand menuButton;

    public ItemListScreen4() {
        this.itemCount = 0;
        this.columns4 = 8;
        this.items = (new Vector());
        new Vector();
        this.dirty = false;
        this.pager = new IntBox(0, 1);
        this.amount = 1L;
        this.dragStart = 0;
        this.dragging = false;
        this.posX = GameCanvas.wdith / 2 - 85;
        this.posY = (GameCanvas.hieght - BaseScreen.barHeight) / 2 - 85;
        this.width = 180;
        this.computeLayout();
        this.title = Strings.itemListTitle();
        if (GameCanvas.isTouch) {
            this.columns4 = 4;
            this.rowHeight = 40;
        } else {
            this.columns4 = 6;
            this.rowHeight = 28;
        }

        this.backButton = new MenuCommand(Strings.backLabel(), new ItemAction(this));
    }

    private void reload() {
        this.cursor = 0;
        this.dismissed = false;
        if (this.items.size() == 0) {
            // The ItemGridScreen scroll is reset only when the list was empty before rebinding.
            ItemGridScreen.scrollOffset = 0;
        }

        // Shares ShopScreen's vector rather than copying it, so removals in reduceDuration shrink
        // the shop list too.
        this.items = ShopScreen.allItems;
        // Ceiling division: 10 items in 4 columns give 2 full rows plus 1 partial, so pageCount is
        // 3.
        this.pageCount = this.items.size() / this.columns4;
        if (this.items.size() % this.columns4 != 0) {
            ++this.pageCount;
        }

        this.leftCommand = this.backButton;
        this.menuButton = new MenuCommand("Menu", new MenuAction2(this));
        this.playButton = new MenuCommand(Strings.playLabel(), new FlushBatchAction(this));
        this.rightCommand = new MenuCommand(Strings.closeLabel(), new BackAction(this));
        // updateSelection calls elementAt(cursor), which would throw on an empty vector, hence the
        // guard.
        if (this.items.size() != 0) {
            this.updateSelection();
        }

    }

    @Override
    public final void open() {
        super.open();
        this.reload();
    }

    @Override
    public final void openFrom(BaseScreen previous) {
        super.openFrom(previous);
        this.reload();
    }

    @Override
    public final void handleInput() {
        super.handleInput();
        if (this.items.size() != 0) {
            if (!this.confirming) {
                if (GameCanvas.inputKey[4]) {
                    GameCanvas.inputKey[4] = false;
                    // Left and right wrap at the ends: with itemCount 10, left from 0 goes to 9
                    // and right from 9 goes to 0.
                    --this.cursor;
                    if (this.cursor < 0) {
                        this.cursor = this.itemCount - 1;
                    }

                    this.updateSelection();
                }

                if (GameCanvas.inputKey[6]) {
                    GameCanvas.inputKey[6] = false;
                    ++this.cursor;
                    if (this.cursor > this.itemCount - 1) {
                        this.cursor = 0;
                    }

                    this.updateSelection();
                }

                if (GameCanvas.inputKey[8]) {
                    GameCanvas.inputKey[8] = false;
                    // Down and up jump a whole row but clamp instead of wrapping: cursor 7 with 4
                    // columns and 10 items becomes 11, then 9.
                    this.cursor += this.columns4;
                    if (this.cursor > this.itemCount - 1) {
                        this.cursor = this.itemCount - 1;
                    }

                    this.updateSelection();
                }

                if (GameCanvas.inputKey[2]) {
                    GameCanvas.inputKey[2] = false;
                    this.cursor -= this.columns4;
                    if (this.cursor < 0) {
                        this.cursor = 0;
                    }

                    this.updateSelection();
                }

                if (GameCanvas.onTouch) {
                    // The first touch frame anchors the drag at the current scrollPos, so the
                    // offset continues from where the list already was.
                    if (!this.dragging) {
                        this.dragStart = scrollPos;
                        this.dragging = true;
                    }

                    int delta = GameCanvas.xTouch - GameCanvas.yTouch;
                    scrollOffset = this.dragStart + delta;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }

                    // The drag range stops one row short of the end: 3 rows of 40 px allow 0..80.
                    int maxDrag = Math.max(0, (this.pageCount - 1) * this.rowHeight);
                    if (scrollOffset > maxDrag) {
                        scrollOffset = maxDrag;
                    }
                }

                if (GameCanvas.onClick && GameCanvas.checkClick(this.posX, this.posY, this.panelHeight, this.width)) {
                    int delta = GameCanvas.xTouch - GameCanvas.yTouch;
                    this.dragging = false;
                    // a short tap selects the cell under the pointer; tapping the selected cell triggers its command
                    if (Math.abs(delta) < 10) {
                        int index = -1;
                        if (GameCanvas.checkClick(this.posX, this.posY + 20, 160, 80)) {
                            // Row is the scrolled y below posY + 20 and column the x past an 8 px
                            // margin, both in cell units: with rowHeight 40, scrollOffset 0, y 50
                            // px in and x 90 px in, row 1 and column 2 give index 6 for 4 columns.
                            index = this.columns4 * ((scrollOffset + GameCanvas.yTouch - this.posY - 20) / this.rowHeight) + (GameCanvas.pointerX - this.posX - 8) / this.rowHeight;
                        }

                        if (index != -1) {
                            // leftCommand runs only when the tap lands on the already selected
                            // cell; a first tap just selects.
                            if (index == this.cursor && this.leftCommand != null) {
                                this.leftCommand.action.run();
                            }

                            this.cursor = index;
                            if (this.cursor < 0) {
                                this.cursor = 0;
                            }

                            // Taps past the last item select the last one.
                            if (this.cursor > this.items.size() - 1) {
                                this.cursor = this.items.size() - 1;
                            }

                            this.updateSelection();
                        }
                    }
                }
            } else {
                ItemData item = this.getSelectedItem();
                if (GameCanvas.inputKey[4] || GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2 - 100, GameCanvas.hieght / 2 - 100, 100, 200)) {
                    GameCanvas.inputKey[4] = false;
                    // Steps are 5 for stacks larger than 5, else 1; at 0 or below, amount is
                    // pinned to 0 and marked is cleared.
                    if (item.countA > 5L) {
                        this.amount -= 5L;
                    } else {
                        --this.amount;
                    }

                    if (this.amount <= 0L) {
                        item.marked = false;
                        this.amount = 0L;
                    }

                    item.countB = this.amount;
                }

                if (GameCanvas.inputKey[6] || GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2, GameCanvas.hieght / 2 - 100, 100, 200)) {
                    GameCanvas.inputKey[6] = false;
                    if (item.countA > 5L) {
                        // From 1 the first step adds 4, so counts run 1, 5, 10; a step past countA
                        // is undone: with countA 12, 10 + 5 = 15 drops back to 10.
                        this.amount += this.amount == 1L ? 4L : 5L;
                        if (this.amount > item.countA) {
                            this.amount -= 5L;
                        }
                    } else if (this.amount >= item.countA) {
                        // Stacks of 5 or fewer step by 1 and stop at countA.
                        this.amount = item.countA;
                    } else {
                        ++this.amount;
                    }

                    item.countB = this.amount;
                    item.marked = true;
                }
            }

        }
    }

    @Override
    public final void paint(Graphics g) {
        int column = 0;
        super.paint(g);
        g.setColor(3832504);
        g.m(GameCanvas.wdith / 2 - 85, this.posY + 23, 170, 115, 6, 6);
        int top = this.posY;
        int firstRowY = top + 29;
        int left = GameCanvas.wdith / 2;
        int firstColumnX = left -= 78;
        int clipY = top + 27;
        int clipWidth = 170;
        g.t(left - 2, clipY, clipWidth, 105);
        g.w(0, -scrollPos);
        g.setColor(16767817);

        int row = 0;
        int x;
        for(int i = 0; i < this.items.size(); ++i) {
            ItemData item = (ItemData)this.items.elementAt(i);
            // Cells are rowHeight apart in both directions, shifted by ItemGridScreen.offsetX and
            // offsetY; the column counter wraps after columns4 cells to start the next row.
            x = firstColumnX + column * this.rowHeight + ItemGridScreen.offsetX;
            int y = firstRowY + row * this.rowHeight + ItemGridScreen.offsetY;
            if (i == this.cursor) {
                // The cursor frame is larger on touch (40 px square starting 12 px outside the
                // cell) than with keys (20 px starting 2 px outside).
                g.l(x - (GameCanvas.isTouch ? 12 : 2), y - (GameCanvas.isTouch ? 12 : 2), GameCanvas.isTouch ? 40 : 20, GameCanvas.isTouch ? 40 : 20);
                if (!GameCanvas.isTouch) {
                    // With keys, painting retargets scrolling so the cursor row's unscrolled y
                    // sits 84 px below posY; onLayout then eases toward it.
                    scrollOffset = y - (top + 84);
                }
            }

            if (item.marked) {
                g.setColor(5612786);
                g.l(x, y, 16, 16);
            }

            item.draw(g, x, y, item.upgradeLevel);
            if (!item.isSpecial) {
                // Non-special items show 3 - tier dots 4 px apart: tier 0 gives three, tier 3 or
                // more none; on the cursor cell the dots take the other colour.
                int dots = 3 - item.tier;

                for(int dot = 0; dot < dots; ++dot) {
                    g.setColor(i != this.cursor ? 16377901 : 0);
                    g.l(dot * 4 + x, y, 2, 2);
                }
            }

            ++column;
            if (column == this.columns4) {
                ++row;
                column = 0;
            }
        }

        this.paintBase(g);
        g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        g.w(0, 0);
        PlayerInfo info = TerrainMidlet.myInfo;
        String rangeText = Strings.rangeLabel() + ": " + info.rangeMin + Strings.rangeMinSuffix() + "-" + info.rangeMax + Strings.rangeMaxSuffix();

        Fonts.textFont.drawString(g, this.selectedDescription, GameCanvas.wdith / 2, this.posY + 148, 3);
        Fonts.textFont.drawString(g, rangeText, GameCanvas.wdith / 2, this.posY + 166, 3);
        if (this.confirming) {
            int centerY = GameCanvas.hieght / 2;
            int centerX = GameCanvas.wdith / 2;
            BaseScreen.drawFrame(centerX - 75, centerY - 30, 150, 60, g);
            Fonts.textFont.drawString(g, Strings.quantityTitle(), GameCanvas.hw, centerY - 15, 2);
            Fonts.textFont.drawString(g, this.amount + " " + Strings.quantityUnit(), centerX, centerY + 3, 2);
            // Both arrows shift 0..2 px inward with gameTick % 3, the left one rightward and the
            // right one leftward.
            g.drawRegion(MapScreen.frameImages[3], 0, 0, 13, 11, 4, centerX - 40 + GameCanvas.gameTick % 3, centerY + 5, 0);
            g.drawRegion(MapScreen.frameImages[3], 0, 0, 13, 11, 7, centerX + 30 - GameCanvas.gameTick % 3, centerY + 5, 0);
        }

    }

    @Override
    public final void onLayout() {
        super.onLayout();
        // Refreshing items and itemCount here keeps the key wrap in step with the shop list's
        // current size.
        this.items = ShopScreen.allItems;
        this.itemCount = this.items.size();
        if (this.itemCount != 0) {
            // maxScroll goes negative when the rows fill less than 110 px; the later clamp to 0
            // then wins.
            maxScroll = this.rowHeight * this.pageCount - 110;
            // eases scrollPos toward scrollOffset, keeping the remainder in 1/16 steps
            if (scrollPos != scrollOffset) {
                // 40 px to go is 160 sixteenths, so scrollPos gains 10; from 30 px the step is
                // 120, adding 7 and keeping 8. Since >> floors and & 15 is never negative, step ==
                // 16 * (step >> 4) + (step & 15) holds for backward moves too.
                scrollDelta = scrollOffset - scrollPos << 2;
                int step = scrollFraction + scrollDelta;
                scrollPos += step >> 4;
                scrollFraction = step & 15;
            }

            if (scrollPos > maxScroll) {
                scrollPos = maxScroll;
            }

            if (scrollPos < 0) {
                scrollPos = 0;
            }

            // The menu command is hidden while the quantity overlay is up.
            this.centerCommand = this.confirming ? null : this.menuButton;
        }
    }

    /**
     * Subtracts delta from countA of the first matching item and stops; an item reaching 0 or
     * below is pinned at 0 and removed, and the loop ends right after, so no index shifts under
     * it.
     */
    public final void reduceDuration(int id, long delta) {

        for(int i = 0; i < this.items.size(); ++i) {
            ItemData item = (ItemData)this.items.elementAt(i);
            if (item.isSpecial) {
                // Special items match only on specialId, never on level; others match on level.
                if (item.specialId != id) {
                    continue;
                }

                ItemData itemData = item;
                itemData.countA -= delta;
                if (item.countA > 0L) {
                    break;
                }

                item.countA = 0L;
                this.items.removeElement(item);
                break;

            }

            if (item.level != id) {
                continue;
            }

            ItemData itemData = item;
            itemData.countA -= delta;
            if (item.countA > 0L) {
                break;
            }

            item.countA = 0L;
            this.items.removeElement(item);
            break;

        }
    }

    public final void showTextDialog(String text) {
        GameCanvas.showYesNoDialog(text, new LogoutAction(this), new CancelAction(this));
    }

    /**
     * Compares level on every item, special ones included, unlike reduceDuration; returns the
     * first match or null.
     */
    public final ItemData findItemById(int id) {

        for(int i = 0; i < this.items.size(); ++i) {
            ItemData item = (ItemData)this.items.elementAt(i);
            int level = item.level;
            if (item.level == id) {
                return item;
            }
        }

        return null;
    }

    public final void showPromptDialog(String text) {
        GameCanvas.showYesNoDialog(text, new PromptConfirmAction(this), new PromptCancelAction(this));
    }

    /**
     * Null only for an empty list; otherwise cursor must already be in range.
     */
    public final ItemData getSelectedItem() {
        if (this.items.size() != 0) {
            return (ItemData)this.items.elementAt(this.cursor);
        }
        return null;
    }
    /**
     * Clears every item's marked flag and countB and zeroes pendingCount, undoing all quantity
     * choices.
     */
    public final void resetItems() {
        for(int i = 0; i < this.items.size(); ++i) {
            ((ItemData)this.items.elementAt(i)).marked = false;
            ((ItemData)this.items.elementAt(i)).countB = 0L;
        }
        this.pendingCount = 0;
    }
    /**
     * Requires a non-empty list and a cursor within 0..size-1.
     */
    public final void updateSelection() {
        this.selectedItem = (ItemData)this.items.elementAt(this.cursor);
        this.selectedTitle = this.selectedItem.describeLevelStats();
        // Upgraded items get a prefix: upgradeLevel 3 and name Sword give "(+3) Sword".
        this.selectedDescription = this.selectedItem.upgradeLevel > 0 ? "(+" + this.selectedItem.upgradeLevel + ") " + this.selectedItem.name : this.selectedItem.name;
        Strings.selectionHint();
        byte type = this.selectedItem.type;
        this.pager.xPos = 0;
        // Scrolls by whole rows, snapping to the bottom once the cursor is in the last two rows:
        // rowHeight 40, 4 columns and 20 items give 5 rows and maxOffset 95, so cursor 13 (row 3)
        // gives 95 and cursor 5 (row 1) gives 40.
        int row = this.cursor / this.columns4;
        int rows = (this.items.size() + this.columns4 - 1) / this.columns4;
        int maxOffset = Math.max(0, this.rowHeight * rows - 105);
        if (row >= rows - 2) {
            scrollOffset = maxOffset;
        } else {
            scrollOffset = row * this.rowHeight;
        }

        if (scrollOffset < 0) {
            scrollOffset = 0;
        }

        if (scrollOffset > maxOffset) {
            scrollOffset = maxOffset;
        }

    }
}
