/*
 * Shows the player's items as a scrollable grid with a detail panel for the selected item, and
 * takes input from keys or touch. setItems keeps only the items whose category matches the
 * player's side and sizes the scroll range. update moves the selection or the scroll target and
 * calls refresh, which rebuilds the detail texts and the centre soft-key action. paint draws the
 * grid at the eased offset scrollCurrent, and tick moves that offset toward scrollY each frame.
 * The grid geometry and scroll values are static, so all instances share them.
 */
package game1;

import javax.microedition.lcdui.Graphics;

public final class ItemMenuScreen extends SlidingScreen {

    public static ItemMenuScreen instance;
    /**
     * Number of grid rows. setItems sets it by rounding the visible item count up to whole rows of
     * columns.
     */
    private static int pageCount = 0;
    private static int cellSize;
    public static int offsetX;
    public static int offsetY;
    /**
     * Scroll target in pixels. tick eases scrollCurrent toward it, and in key mode paint
     * overwrites it with the selected row's position.
     */
    public static int scrollY;
    private static int scrollCurrent;
    /**
     * Sub-pixel remainder of the easing step, carried in the low 4 bits from one tick to the next.
     */
    private static int scrollFraction;
    private static int scrollDelta;
    /**
     * Largest allowed scrollCurrent, set in setItems. It can be negative, and then tick's final
     * clamp holds the scroll at 0.
     */
    private static int scrollMax;
    /**
     * Value of scrollCurrent captured when a touch drag begins; the drag offset is added to it.
     */
    private static int dragStartScroll = 0;
    private static java.util.Vector allItems = new java.util.Vector();
    private static int columns = 8;
    private static boolean dragging = false;

    private int selected;
    ItemStats current;
    int sortMode = 1;
    int pendingIndex = -1;
    private int width3 = GameCanvas.wdith;
    private java.util.Vector visibleItems = new java.util.Vector();
    /**
     * Initial bound for wrapping the selection, taken as the icon image height divided by 16.
     * setItems replaces it with the number of visible items.
     */
    private int itemCount = GameScene.itemIcon.getHeight() / 16;
    /**
     * Horizontal bounce state for the name and detail lines. paint advances it through
     * MathUtil.bounce when a line is too wide, and reads left as that text's x offset.
     */
    private IntRect nameScroll = new IntRect(0, 1);
    private IntRect infoScroll = new IntRect(0, 1);
    private String nameText = "";
    private String titleText = "";
    private String detailText = "";



    public ItemMenuScreen() {
        leftItem = new MenuItem(Strings.getBackLabel(), new ActionHandler(this));
        // Centres a 170 px wide box horizontally, sitting above the soft keys.
        left = GameCanvas.wdith / 2 - 85;
        top = (GameCanvas.hieght - softKeyHeight) / 2 - 85;
        height = 180;
        rows = 4;
        title = Strings.getTitleText();
        updateHeight();
        int size;
        // Touch layouts use 4 columns of 40 px cells and key layouts use 8 columns of 20 px cells.
        // Both grids span 160 px, the width update tests for taps.
        if (GameCanvas.isTouch) {
            columns = 4;
            offsetX = 9;
            offsetY = 5;
            size = 40;
        } else {
            columns = 8;
            offsetX = 0;
            offsetY = 0;
            size = 20;
        }
        cellSize = size;
    }

    /**
     * Picks the centre soft key from the current item's value fields. If both minValue and
     * maxValue are not -1, it is a Menu entry offering use and drop. If only maxValue is set, it
     * is drop alone. Otherwise, including when there is no current item, it is use.
     */
    private void buildMenu() {
        MenuItem useItem = new MenuItem(Strings.getUseLabel(),
            new QuantityPromptAction(this, 0));
        MenuItem dropItem = new MenuItem(Strings.getDropLabel(),
            new QuantityPromptAction(this, 1));
        MenuItem menuItem = new MenuItem("Menu",
            new ShowTwoMenuItemsAction(useItem, dropItem));

        ItemStats item = this.current;
        if (item != null) {
            if (item.maxValue != -1 && item.minValue != -1) {
                this.centerItem = menuItem;
                return;
            }
            if (item.minValue == -1 && item.maxValue != -1) {
                this.centerItem = dropItem;
                return;
            }
        }

        this.centerItem = useItem;
    }


    /**
     * Rebuilds the current item, its texts and the centre action from selected. It also resets
     * both horizontal bounces to 0, so a new item's text starts at its left edge.
     */
    private void refresh() {
        // selected must index visibleItems; an empty list leaves no item to use or drop, so there
        // is no centre action.
        if (this.visibleItems.size() == 0) {
            this.current = null;
            this.centerItem = null;
            return;
        }
        this.current = (ItemStats) this.visibleItems.elementAt(this.selected);
        this.nameText = this.current.buildBonusText();
        int rarity = (int) this.current.rarity;
        this.titleText = this.current.name + " (lvl " + rarity + ")";

        // With minValue 5, maxValue 10 and expiryDays 3, the detail reads: the value label, ': ',
        // 5, the slash text, '-10', the unit text, then '(3', the days label and ')'. A minValue
        // of -1 drops both the '5/' part and the minus sign, and a negative expiryDays drops the
        // bracket.
        int min = this.current.minValue;
        String minPart = min == -1 ? "" : "-";
        String max = minPart + this.current.maxValue + Strings.getUnitText();
        String maxPart = this.current.maxValue == -1 ? "" : max;
        String minValue = this.current.minValue + Strings.getSlash();
        String minValuePart = this.current.minValue == -1 ? "" : minValue;
        String expiry = this.current.expiryDays >= 0
            ? "(" + (int) this.current.expiryDays + Strings.getDaysLabel() + ")"
            : "";

        this.detailText = Strings.getValueLabel() + ": " + minValuePart + maxPart + expiry;
        this.buildMenu();

        this.nameScroll.left = 0;
        this.infoScroll.left = 0;
        // Targets the selected row at 40 px per row of 4 cells, then caps the target at
        // selected*40-40. For selected 6 this gives 40. For selected 0 the cap is -40, which
        // tick's clamp turns into a scroll of 0.
        this.scrollY = this.selected / 4 * 40;

        if (this.scrollY < 0) {
            this.scrollY = 0;
        }

        if (this.scrollY > this.selected * 40 - 40) {
            this.scrollY = this.selected * 40 - 40;
        }
    }


    @Override
    public final void onEnter(BaseScreen screen) {
        super.onEnter(screen);
        // Reset before refresh so the previous visit's offset is not carried over.
        this.scrollY = 0;
        this.buildMenu();
        // refresh reloads the current item from selected, which setItems or earlier navigation
        // left in place.
        this.refresh();

    }


    @Override
    public final void update() {
        // Each key flag is cleared once it is handled, so one press moves the selection only once.
        super.update();
        boolean[] keys = GameCanvas.inputKey;
        // Flag 4 steps back one cell and flag 6 steps forward one, and both wrap around itemCount.
        // Flags 8 and 2 move a whole row of columns and stop at the ends instead of wrapping.
        if (keys[4]) {
            keys[4] = false;
            this.selected--;
            if (this.selected < 0) {
                this.selected = this.itemCount - 1;
            }

            this.refresh();
        }

        if (keys[6]) {
            keys[6] = false;
            this.selected++;
            if (this.selected > this.itemCount - 1) {
                this.selected = 0;
            }

            this.refresh();
        }

        if (keys[8]) {
            keys[8] = false;
            this.selected += columns;
            if (this.selected > this.itemCount - 1) {
                this.selected = this.itemCount - 1;
            }

            this.refresh();
        }

        if (keys[2]) {
            keys[2] = false;
            this.selected -= columns;
            if (this.selected < 0) {
                this.selected = 0;
            }

            this.refresh();
        }

        int pageHeight;
        // While the pointer is down, the target is the scroll at drag start plus the difference of
        // xTouch and yTouch. It is held between 0 and one 40 px row less than pageCount rows, so 3
        // rows allow 0 to 80.
        if (GameCanvas.onTouch) {
            pageHeight = pageCount;
            if (!dragging) {
                dragStartScroll = scrollCurrent;
                dragging = true;
            }

            scrollY = dragStartScroll + (GameCanvas.xTouch
                - GameCanvas.yTouch);
            if (scrollY < 0) {
                scrollY = 0;
            }

            if (scrollY > pageHeight * 40 - 40) {
                scrollY = pageHeight * 40 - 40;
            }
        }

        // Release ends the drag. It counts as a tap only when xTouch and yTouch differ by less
        // than 10 and the point lies in the 160 by 80 grid box starting 20 px below top.
        if (GameCanvas.onClick) {
            int gridTop = this.top;
            int gridLeft = this.left;
            dragging = false;
            int tapped;
            if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10 && GameCanvas.checkClick(gridLeft, gridTop + 20, 160, 80)) {
                // grid cell under the tap: row from the scrolled y, column from the x position
                tapped = (scrollY + GameCanvas.yTouch - gridTop - 20) / cellSize * columns + (GameCanvas.pointerX - gridLeft - 8) / cellSize;
            } else {
                tapped = -1;
            }

            // Worked example in the touch layout with scrollY 0: a tap 50 px below top+20 and 90
            // px right of left+8 gives row 1 and column 2, so cell 6.
            if (tapped != -1) {
                // Tapping the cell that is already selected runs its centre action before the
                // selection is reassigned.
                if (tapped == this.selected && this.centerItem != null) {
                    this.centerItem.action.run();
                }

                // The clamps keep the index inside the item count even when the tap lands past the
                // last filled cell.
                this.selected = tapped;
                if (this.selected < 0) {
                    this.selected = 0;
                }

                if (this.selected > this.itemCount - 1) {
                    this.selected = this.itemCount - 1;
                }

                this.refresh();
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        // The whole draw sits inside a catch that prints the stack trace, so a failure skips the
        // rest of the frame without the exception leaving paint.
        try {
            super.paint(g);
            g.setColor(3832504);
            g.fillRoundRect(this.width3 / 2 - 85, this.top + 23, 170, 78, 6, 6);
            int selectedIndex = this.selected;
            int gridTop = this.top + 29;
            int gridLeft = this.width3 / 2 - 78;
            // The grid is clipped to the panel and shifted up by the eased scroll. Cells are laid
            // out left to right, starting a new row after every columns cells.
            g.setClip(this.width3 / 2 - 80, this.top + 27, 170, 72);
            g.translate(0, -scrollCurrent);
            g.setColor(16767817);
            int x = 0;
            int y = 0;

            for(int index = 0; index < this.visibleItems.size(); ++index) {
                ItemStats elt = (ItemStats)this.visibleItems.elementAt(index);
                int cellX = cellSize * x + gridLeft + offsetX;
                int cellY = cellSize * y + gridTop + offsetY;
                // Touch highlights are 40 px squares starting 12 px up and left of the cell. Key
                // highlights are 20 px squares starting 2 px up and left.
                if (index == selectedIndex) {
                    int highlightX = cellX - (GameCanvas.isTouch ? 12 : 2);
                    int highlightY = cellY - (GameCanvas.isTouch ? 12 : 2);
                    int highlightW = GameCanvas.isTouch ? 40 : 20;
                    int highlightH = GameCanvas.isTouch ? 40 : 20;
                    g.fillRect(highlightX, highlightY, highlightW, highlightH);
                    // In key mode the scroll target follows the selection: it is the selected
                    // cell's y minus top+49. For row 2 of 20 px cells that is 20, which tick then
                    // eases toward.
                    if (!GameCanvas.isTouch) {
                        int selectedScroll = cellY - (this.top + 49);
                        scrollY = selectedScroll;
                    }
                }

                // Stackable items get a filled 16 px backing square, after which the grid colour
                // is restored for the next highlight.
                if (elt.stackable) {
                    g.setColor(5612786);
                    g.fillRect(cellX, cellY, 16, 16);
                    g.setColor(16767817);
                }

                elt.paintItem(g, cellX, cellY, elt.slot);
                ++x;
                if (x == columns) {
                    ++y;
                    x = 0;
                }
            }

            // The clip is widened and the vertical translation undone, so the info panel draws in
            // screen coordinates.
            g.setClip(0, 0, 1000, 1000);
            g.translate(0, -g.getTranslateY());
            int infoOffset = 100;
            int infoY = this.top + infoOffset + 3;
            int infoX = this.width3 / 2 - 85;
            PlayerInfo info = TerrainMidlet.myInfo;
            String levelText = Strings.getLevelLabel() + ": " + info.cur + Strings.getSlash() + "-" + info.max + Strings.getUnitText();
            int nameScrollOffset = FontSet.smallFont.stringWidth(this.nameText);
            int detailScrollOffset = FontSet.smallFont.stringWidth(this.detailText);
            // A line wider than 155 px bounces horizontally. The limit, its width minus 150, lets
            // the text slide left until its end comes into view.
            if (nameScrollOffset > 155) {
                MathUtil.bounce(this.nameScroll, nameScrollOffset - 150);
            }

            if (detailScrollOffset > 155) {
                MathUtil.bounce(this.infoScroll, detailScrollOffset - 150);
            }

            // The width variables are reused here to hold each line's current bounce offset.
            nameScrollOffset = this.nameScroll.left;
            detailScrollOffset = this.infoScroll.left;
            FontSet.smallFont.drawText(g, levelText, this.width3 / 2, this.top + infoOffset + 2, 3);
            g.setColor(2378093);
            g.fillRoundRect(infoX, infoY + 14, 170, 16, 6, 6);
            g.fillRoundRect(infoX, infoY + 34, 170, 16, 6, 6);
            g.fillRoundRect(infoX, infoY + 54, 170, 16, 6, 6);
            g.setClip(infoX, infoY, 170, this.height);
            FontSet.boldFont.drawText(g, this.titleText, this.width3 / 2 - 79, this.top + infoOffset + 18, 0);
            FontSet.normalFont.drawText(g, this.detailText, this.width3 / 2 - 79 + detailScrollOffset, this.top + infoOffset + 38, 0);
            FontSet.normalFont.drawText(g, this.nameText, this.width3 / 2 - 79 + nameScrollOffset, this.top + infoOffset + 58, 0);
            paintBase(g);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public final void tick() {
        // Eases scrollCurrent toward scrollY by a quarter of the gap per tick, in fixed point with
        // 4 fraction bits. A gap of 40 moves 10 at once. A gap of 3 moves 0, leaving a remainder
        // of 12; on the next tick 24 >> 4 gives a move of 1 with remainder 8.
        super.tick();
        int actualScoll = scrollCurrent;
        if (actualScoll != scrollY) {
            scrollDelta = scrollY - actualScoll << 2;
            scrollCurrent = actualScoll
                + (((scrollDelta + scrollFraction) >> 4));
            scrollFraction = ((scrollDelta + scrollFraction & 15));
        }
        // These clamps run even when the target is already reached. When scrollMax is negative the
        // lower clamp runs last, so the scroll stays at 0.
        if (scrollCurrent > scrollMax) {
            scrollCurrent = scrollMax;
        }
        if (scrollCurrent < 0) {
            scrollCurrent = 0;
        }
    }

    public final void setItems(java.util.Vector items) {
        this.selected = 0;
        // Empties the vector held so far before the new one replaces it, so anyone still holding
        // the old vector sees it emptied.
        allItems.removeAllElements();
        allItems = items;
        this.visibleItems.removeAllElements();

        for(int i = 0; i < allItems.size(); ++i) {
            ItemStats item = (ItemStats)allItems.elementAt(i);
            // Only items whose category equals the player's side are listed, and the selection
            // bounds and grid sizes count just those.
            if (item.category == TerrainMidlet.myInfo.side) {
                this.visibleItems.addElement(item);
            }
        }

        this.itemCount =  this.visibleItems.size();
        // The row count rounds up: 9 items in 4 columns give 3 rows, so scrollMax is 3*40-70 = 50
        // in the touch layout.
        pageCount = this.visibleItems.size() / columns;
        if (this.visibleItems.size() % columns != 0) {
            ++pageCount;
        }

        scrollMax = pageCount * cellSize - 70;
        // No item matching the player's side leaves no current item.
        if (this.visibleItems.size() == 0) {
            this.current = null;
            this.nameText = "";
            this.titleText = "";
            this.detailText = "";
            return;
        }
        this.current = (ItemStats)this.visibleItems.elementAt(this.selected);
        this.nameText = this.current.buildBonusText();
        // Here the title gets a '(+slot) ' prefix when slot is positive, and the detail uses only
        // minValue and expiryDays. Both texts last until the next refresh rebuilds them.
        this.titleText = this.current.slot > 0 ? "(+" + this.current.slot + ") " + this.current.name : this.current.name;
        this.detailText = "Giá: " + this.current.minValue + Strings.getSlash() + "(" + (int)this.current.expiryDays + "ngày)";
    }
}
