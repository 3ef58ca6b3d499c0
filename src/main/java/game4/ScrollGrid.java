/*
 * Lays out an int array of icon values in a grid with a fixed column count, handles key and touch
 * selection, and draws the icons with a highlight and optional counts. update sets a target
 * scrollOffset, animateScroll moves scrollPos toward it in fixed point each frame, and paint draws
 * shifted by scrollPos. scrollPos and its helpers are static, so all grids share one scroll
 * position. paint records the grid origin that the next update uses for tap hit tests.
 */
package game4;

import javax.microedition.lcdui.q;

// Auto-scrolling item grid
public final class ScrollGrid {

    public int selected;
    public int scrollOffset;
    /**
     * Static: the scroll position is shared by every ScrollGrid instance.
     */
    private static int scrollPos;
    /**
     * Low four bits carried between animateScroll calls, a 1/16-pixel fraction.
     */
    private static int scrollRemainder;
    private static int scrollDelta;
    private int originX, originY;
    private int padding = 4;
    private int touchStartScroll;
    private boolean touchActive;
    private int[] items;
    private int gap;
    private int itemCount;
    private int inset;
    private int cellSize;
    private int pitch;
    private int columns;
    private int rows;
    public int width;
    private int height;
    private int scrollRange;
    private boolean scrollable;

    /**
     * The rows argument is not used; rows is derived from the item count below.
     */
    public ScrollGrid(int[] items, int columns, int rows) {
        this.touchStartScroll = 0;
        this.touchActive = false;
        this.items = items;
        gap = 4;
        itemCount = items.length;
        inset = 2;
        if (!GameCanvas.isTouch) {
            // Key devices use 16-pixel cells with no icon padding, so pitch becomes 20; touch
            // cells are 37 with 9 padding, so pitch is 41.
            this.cellSize = 16;
            this.padding = 0;
        } else {
            this.cellSize = 45 - 8;
            this.padding = 9;
        }
        pitch = this.cellSize + 4;
        this.columns = columns;
        // Ceiling division, e.g. 10 items in 4 columns gives 2 rows plus 1 for the remainder, so
        // 3.
        this.rows = this.items.length / columns;
        if (this.items.length % columns != 0) {
            this.rows++;
        }
        width = columns * pitch;
        height = rows * pitch;
        if (GameCanvas.isTouch) {
            this.height -= 2;
        }
        // The visible scroll window spans two rows of pitch.
        scrollRange = pitch << 1;
        scrollable = true;
    }

    public final void update() {
        if (GameCanvas.inputKey[2]) {
            BaseScreen.flagUp = false;
            // Up and down move by one row and stop at the ends; left and right below wrap around.
            selected -= columns;
            if (selected < 0) {
                selected = 0;
            }
            clampScroll();
        }
        if (GameCanvas.inputKey[8]) {
            BaseScreen.flagDown = false;
            selected += columns;
            if (selected > items.length - 1) {
                selected = items.length - 1;
            }
            clampScroll();
        }
        if (GameCanvas.inputKey[4]) {
            BaseScreen.flagLeft = false;
            selected--;
            if (selected < 0) {
                // Wrap to the last item, e.g. 10 items and selected 0 going left gives 9.
                selected = items.length - 1;
            }
            clampScroll();
        }
        if (GameCanvas.inputKey[6]) {
            BaseScreen.flagRight = false;
            selected++;
            if (selected > items.length - 1) {
                selected = 0;
            }
            clampScroll();
        }
        int slotSize;
        if (!GameCanvas.isTouch && scrollable) {
            // slotSize here is the top pixel of the selected row; the target moves only if that
            // row leaves the window. Example with pitch 20, 6 columns, scrollPos 0: selected 18 is
            // row 3, top 60, which exceeds 0+40, so scrollOffset becomes 20.
            slotSize = selected / columns * (gap + cellSize);
            if (slotSize > scrollPos + scrollRange) {
                scrollOffset = slotSize - scrollRange;
            } else if (slotSize < scrollPos) {
                scrollOffset = slotSize;
            }
        }
        // The touch layout uses a 41-pixel slot regardless of the cell size chosen.
        slotSize = gap + 45 - 8;
        if (GameCanvas.onTouch) {
            if (!touchActive) {
                // The scroll position at the start of a drag is kept so the drag offset is added
                // to it.
                touchStartScroll = scrollPos;
                touchActive = true;
            }
            scrollOffset = touchStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
            // Clamped to between 0 and the content height rows*41 minus the grid height.
            if (scrollOffset > rows * slotSize - height) {
                scrollOffset = rows * slotSize - height;
            }
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
        }
        if (GameCanvas.onClick) {
            touchActive = false;
            // Counts as a tap only if xTouch and yTouch differ by under 10 and the click lands
            // inside the grid drawn last.
            if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10
                    && GameCanvas.checkClick(originX, originY, width, height)) {
                int col = (GameCanvas.yTouch + scrollOffset - originY - inset) / slotSize;
                int row = (GameCanvas.pointerX - originX - inset) / slotSize;
                // Index is col*columns+row using the names as computed above; tapping the
                // already-selected cell runs the current screen's backItem or primaryItem action.
                int idx = col * columns + row;
                if (idx == selected) {
                    if (GameCanvas.cScreen == UpgradeScreen.instance && UpgradeScreen.instance.backItem != null) {
                        UpgradeScreen.instance.backItem.action.run();
                    }
                    if (GameCanvas.cScreen == RoomScreen.current && RoomScreen.current.primaryItem != null) {
                        RoomScreen.current.primaryItem.action.run();
                    }
                }
                // The tapped index is clamped into 0..items.length-1, so a tap on an empty cell
                // past the last item selects the last item.
                selected = idx;
                if (selected < 0) {
                    selected = 0;
                }
                if (selected > items.length - 1) {
                    selected = items.length - 1;
                }
            }
        }
    }

    public final void paint(int x, int y, q g, int[] counts) {
        // Kept for the hit test in update.
        this.originX = x;
        this.originY = y;
        if (scrollable) {
            // The clip and frame are set before the translation, so the frame does not scroll.
            g.t(x - 2, y - 2, this.width + 4, this.height + 18);
            g.u(0x3F6C9B);
            g.m(x - 2, y - 2, this.width + 4, this.height + 6, 6, 7);
            g.w(0, -scrollPos);
        }
        // Key devices blink the highlight: gameTick%5 of 0 to 2 draws black, 3 or 4 white.
        g.u(GameCanvas.isTouch ? 0xFFDB49 : (GameCanvas.gameTick % 5 <= 2 ? 0 : 0xFFFFFF));
        int slotPitch = GameCanvas.isTouch ? (45 - 8) + gap : pitch;
        int tc = 0;
        int tr = 0; // tc = col, tr = row
        for (int i = 0; i < itemCount; i++) {
            int px = x + tc * slotPitch + inset;
            int py = y + tr * slotPitch + inset;
            if (selected == i) {
                g.l(px - (GameCanvas.isTouch ? 2 : 1), py - (GameCanvas.isTouch ? 2 : 1), this.cellSize + inset,
                        this.cellSize + inset);
            }
            // The clip is reset in each pass to the grid area in translated coordinates, which
            // stays on the visible window.
            g.t(x, scrollPos + y, width, height);
            long v = items[i];
            SlotRenderer.drawIconAt(g, v, padding + px, padding + py);
            // Items past the end of counts, or with a negative count, get no number; -1 hides a
            // count.
            int cnt = i <= counts.length - 1 ? counts[i] : -1;
            if (cnt >= 0 && i <= counts.length - 1) {
                TextRenderer.labelFont.drawString(g, String.valueOf(cnt), 9 + px + padding, py + 10 + padding, 0);
            }
            tc++;
            // Wraps to a new row after the last column.
            if (tc > columns - 1) {
                tr++;
                tc = 0;
            }
        }
        if (scrollable) {
            // Undoes the translation and restores a full-screen clip so later drawing is not
            // shifted or cut.
            g.w(0, scrollPos);
            g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
        }
    }

    public final void animateScroll() {
        if (scrollable && scrollPos != scrollOffset) {
            // Moves a quarter of the remaining distance each call in 1/16-pixel steps: target 80
            // from 0 gives 320, scrollPos +20, remainder 0; next call +15. The shift rounds down,
            // so negative steps keep the fraction in the low bits.
            scrollDelta = (scrollOffset - scrollPos) << 2;
            scrollRemainder += scrollDelta;
            scrollPos += scrollRemainder >> 4;
            scrollRemainder &= 0xF;
        }
    }

    /**
     * Derives {@code scrollOffset} from the selected index and clamps it.
     */
    public void clampScroll() {
        // Uses this grid's columns and pitch, e.g. selected 9 with 4 columns and a 40-pixel pitch
        // gives 2*40 = 80.
        scrollOffset = selected / columns * pitch;
        // Caps the offset at (selected-1)*pitch; for selected 0 that gives -pitch, which the next
        // check raises to 0.
        if (scrollOffset > selected * pitch - pitch) {
            scrollOffset = selected * pitch - pitch;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }
}
