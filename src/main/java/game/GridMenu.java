/*
 * Lays item icons out in a fixed-column grid, moves a selection through it by keys or taps, and
 * scrolls the view by easing a shared position toward a target offset. The constructor picks icon
 * and cell sizes for touch or key devices and works out the row count and visible height.
 * handleInput changes selected and scrollOffset, updateScroll moves scrollPos a step toward
 * scrollOffset on each call, and paint draws the icons with their counts at the current scroll.
 * paint stores the origin that handleInput uses for tap hit tests, so taps are only placed
 * correctly once the grid has been painted.
 */
package game;

import javax.microedition.lcdui.q;

public final class GridMenu {
    /**
     * Static, so all GridMenu instances share one scroll position and one sixteenth-pixel
     * remainder.
     */
    private static int scrollPos;
    private static int scrollFrac;
    private static int scrollDelta;
    public int selected;
    public int scrollOffset;
    private int originX;
    private int originY;
    private int iconInset = 4;
    private int touchStartScroll = 0;
    private boolean touchActive = false;
    private int[] items;
    private int rowGap;
    private int itemCount;
    private int margin;
    private int iconSize;
    private int cellSize;
    private int colCount;
    private int rowCount;
    public int gridWidth;
    private int gridHeight;
    private int scrollRange;
    private boolean scrollable;

    public GridMenu(int[] items, int columns, int rows) {
        this.items = items;
        this.rowGap = 4;
        this.itemCount = items.length;
        this.margin = 2;
        byte inset;
        if (!GameCanvas.isTouch) {
            this.iconSize = 16;
            inset = 0;
        } else {
            this.iconSize = 37;
            inset = 9;
        }

        this.iconInset = inset;
        // Cells are 16 + 4 = 20 pixels on key devices and 37 + 4 = 41 on touch.
        this.cellSize = this.iconSize + 4;
        this.colCount = columns;
        // Rows round up: 10 items in 4 columns give 2 full rows plus one partial row, so 3.
        this.rowCount = items.length / columns;
        if (items.length % columns != 0) {
            ++this.rowCount;
        }

        this.gridWidth = columns * this.cellSize;
        // The visible height covers only the requested rows; on touch, 2 rows give 2 * 41 - 2 =
        // 80.
        this.gridHeight = rows * this.cellSize;
        if (GameCanvas.isTouch) {
            this.gridHeight -= 2;
        }

        // Two cells of slack, 40 pixels on key devices, before key scrolling moves the view.
        this.scrollRange = this.cellSize << 1;
        this.scrollable = true;
    }

    public final void handleInput() {
        // Up and down move by one row and stop at the first or last item; left and right below
        // wrap around the ends instead.
        if (GameCanvas.inputKey[2]) {
            BaseScreen.keyUp = false;
            this.selected -= this.colCount;
            if (this.selected < 0) {
                this.selected = 0;
            }

            this.clampScroll();
        }

        if (GameCanvas.inputKey[8]) {
            BaseScreen.keyDown = false;
            this.selected += this.colCount;
            if (this.selected > this.items.length - 1) {
                this.selected = this.items.length - 1;
            }

            this.clampScroll();
        }

        if (GameCanvas.inputKey[4]) {
            BaseScreen.keyLeft = false;
            --this.selected;
            if (this.selected < 0) {
                this.selected = this.items.length - 1;
            }

            this.clampScroll();
        }

        if (GameCanvas.inputKey[6]) {
            BaseScreen.keyRight = false;
            ++this.selected;
            if (this.selected > this.items.length - 1) {
                this.selected = 0;
            }

            this.clampScroll();
        }

        int rowPitch;
        if (!GameCanvas.isTouch && this.scrollable) {
            // Key scrolling keeps the selected row's top, at 20 pixels per row, within scrollRange
            // of scrollPos. For example, row 4 gives 80; with scrollPos 0 and range 40 it lies
            // past the window, so scrollOffset becomes 40. This overrides the value clampScroll
            // has just set.
            rowPitch = this.selected / this.colCount * (this.rowGap + this.iconSize);
            if (rowPitch > scrollPos + this.scrollRange) {
                rowPitch -= this.scrollRange;
                this.scrollOffset = rowPitch;
            } else if (rowPitch < scrollPos) {
                this.scrollOffset = rowPitch;
            }
        }

        int clickCol;
        int clickRow;
        // Touch math uses a fixed 41-pixel pitch, rowGap plus the 37-pixel touch icon, which
        // equals the touch cellSize.
        rowPitch = this.rowGap + 37;
        if (GameCanvas.onTouch) {
            // The scroll at the start of a drag is kept, so the offset during the drag is measured
            // from it.
            if (!this.touchActive) {
                this.touchStartScroll = scrollPos;
                this.touchActive = true;
            }

            clickCol = this.touchStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            this.scrollOffset = clickCol;
            clickRow = this.scrollOffset;
            // The largest offset that still fills the window; when the content is shorter than the
            // window this is negative and the next check forces 0.
            clickCol = this.rowCount * rowPitch - this.gridHeight;
            if (clickRow > clickCol) {
                this.scrollOffset = clickCol;
            }

            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        }

        if (GameCanvas.onClick) {
            this.touchActive = false;
            // A release counts as a tap only when xTouch and yTouch differ by less than 10, so
            // drags do not change the selection.
            if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10) {
                if (GameCanvas.checkClick(this.originX, this.originY, this.gridWidth, this.gridHeight)) {
                    // Row and column come from the tap point relative to the stored origin, with
                    // the scroll added to the vertical part. Example: originX 0, margin 2,
                    // pointerX 90 gives column (90 - 0 - 2) / 41 = 2.
                    clickCol = this.scrollOffset + GameCanvas.yTouch - this.originY;
                    int colIndex = (GameCanvas.pointerX - this.originX - this.margin) / rowPitch;
                    clickRow = (clickCol - this.margin) / rowPitch;
                    int itemIndex = clickRow * this.colCount + colIndex;
                    if (itemIndex == this.selected) {
                        // a second tap on the selected cell triggers the screen's command
                        BaseScreen currentScreen = GameCanvas.cScreen;
                        BaseScreen upgrade = UpgradeScreen.instance;
                        if (currentScreen == upgrade && upgrade.centerCommand != null) {
                            upgrade.centerCommand.action.run();
                        }

                        currentScreen = GameCanvas.cScreen;
                        BaseScreen mapScreen = MapScreen.instance;
                        if (currentScreen == mapScreen && mapScreen.leftCommand != null) {
                            mapScreen.leftCommand.action.run();
                        }
                    }

                    // The tapped index is clamped, so a tap past the last item selects the last
                    // item.
                    this.selected = itemIndex;
                    if (this.selected < 0) {
                        this.selected = 0;
                    }

                    if (this.selected > this.items.length - 1) {
                        this.selected = this.items.length - 1;
                    }
                }
            }
        }

    }

    public final void paint(int positionX, int positionY, q g, int[] countArray) {
        this.originX = positionX;
        this.originY = positionY;
        if (this.scrollable) {
            // Only scrollable menus draw the frame and make the -scrollPos call; the +scrollPos
            // call after the loop is paired with it.
            g.t(positionX - 2, positionY - 2, this.gridWidth + 4, this.gridHeight + 18);
            g.u(4156571);
            g.m(positionX - 2, positionY - 2, this.gridWidth + 4, this.gridHeight + 6, 6, 7);
            g.w(0, -scrollPos);
        }

        // On key devices the value flips with gameTick: remainders 0 to 2 of 5 give 0, and 3 and 4
        // give 16777215.
        g.u(GameCanvas.isTouch ? 16767817 : (GameCanvas.gameTick % 5 <= 2 ? 0 : 16777215));
        int cellSize = GameCanvas.isTouch ? this.rowGap + 37 : this.cellSize;
        int itemX = 0;
        int itemY = 0;

        for(int itemIndex = 0; itemIndex < this.itemCount; ++itemIndex) {
            // itemX and itemY walk across the columns and then down the rows, using a 41-pixel
            // pitch on touch and cellSize on keys.
            int paintX = itemX * cellSize + positionX + this.margin;
            int paintY = itemY * cellSize + positionY + this.margin;
            // The selected cell gets an extra call, inset by 1 pixel on keys and 2 on touch.
            if (this.selected == itemIndex) {
                byte insetY;
                if (!GameCanvas.isTouch) {
                    insetY = 1;
                } else {
                    insetY = 2;
                }

                byte insetX;
                if (!GameCanvas.isTouch) {
                    insetX = 1;
                } else {
                    insetX = 2;
                }

                g.l(paintX - insetX, paintY - insetY, this.iconSize + this.margin, this.iconSize + this.margin);
            }

            g.t(positionX, scrollPos + positionY, this.gridWidth, this.gridHeight);
            ItemIcon.drawHeart(g, (long)this.items[itemIndex], paintX + this.iconInset, paintY + this.iconInset);
            int stack = countArray[itemIndex];
            // A negative count skips the number; UpgradeScreen.getCounts passes -1 for its first
            // two items.
            if (stack >= 0 && itemIndex <= countArray.length - 1) {
                Fonts.smallFont.drawString(g, String.valueOf(stack), paintX + 9 + this.iconInset, paintY + 10 + this.iconInset, 0);
            }

            ++itemX;
            if (itemX > this.colCount - 1) {
                ++itemY;
                itemX = 0;
            }
        }

        if (this.scrollable) {
            g.w(0, scrollPos);
            g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        }

    }

    // eases scrollPos toward scrollOffset, keeping the remainder in sixteenths
    public final void updateScroll() {
        if (this.scrollable) {
            if (scrollPos != this.scrollOffset) {
                int diff = this.scrollOffset - scrollPos;
                scrollDelta = diff << 2;
                diff = scrollFrac + scrollDelta;
                // Each call moves a quarter of the remaining distance. Example: from 0 toward 82
                // with remainder 0, 82 * 4 = 328 gives a step of 20 and leaves 8. The next call
                // gives 62 * 4 + 8 = 256, a step of 16 and remainder 0.
                int pixelStep = diff >> 4;
                scrollPos += pixelStep;
                scrollFrac = diff & 15;
            }

        }
    }

    public void clampScroll() {
        // One cellSize per row of colCount items, kept within the content height and never above
        // the top. For example, selected 9 in 4 touch columns gives 2 * 41 = 82.
        this.scrollOffset = this.selected / this.colCount * this.cellSize;
        int i = this.scrollOffset;
        // Largest offset that still fills the window. On touch, 8 items in 4 columns give 2 * 41 -
        // 80 = 2.
        int j = this.rowCount * this.cellSize - this.gridHeight;
        if (i > j) {
            this.scrollOffset = j;
        }

        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }

    }
}
