/*
 * Runs a pop-up list of MenuItem2 entries. open sizes and places the box from the labels and the
 * screen, resets the selection and scroll, and sets active. update handles keys and touch, runs
 * the chosen entry's action, clears active on close, and ends by consuming the frame's input
 * through BaseScreen.clearInput. The scroll fields are static, so every instance shares one offset
 * and one limit.
 */
package game0;

import java.util.Vector;

public final class PopupMenu {
    public boolean active;
    public Vector entries;
    public int selected;
    public int top;
    public int bottom;
    public int left;
    public int width;
    public int height;
    public int rowPadding;
    private int touchStart = 0;
    private boolean touchActive = false;
    public static int scrollOffset;
    public static int savedOffset;
    public static int scrollDelta;
    public static int scrollFrac;
    public static int maxScroll;

    public final void update() {
        if (GameCanvas.inputKey[2]) {
            this.selected--;
            if (this.selected < 0) {
                this.selected = this.entries.size() - 1;
            }
            // Keeps the selection two rows below the top of the view: with 20 px rows, selecting 5
            // gives 100 - 40 = 60, which is clamped later.
            scrollOffset = this.selected * (BaseScreen.lineHeight + this.rowPadding) - (BaseScreen.lineHeight + this.rowPadding) * 2;
        } else if (GameCanvas.inputKey[8]) {
            this.selected++;
            if (this.selected > this.entries.size() - 1) {
                this.selected = 0;
            }
            scrollOffset = this.selected * (BaseScreen.lineHeight + this.rowPadding) - (BaseScreen.lineHeight + this.rowPadding) * 2;
        } else if (GameCanvas.inputKey[5] || GameCanvas.inputKey[12] || BaseScreen.softKeyTapped((byte) 2) || BaseScreen.softKeyTapped((byte) 0)) {
            this.active = false;
            if (this.entries.size() > 0) {
                ((MenuItem2) this.entries.elementAt(this.selected)).action.run();
            }
        } else if (GameCanvas.inputKey[13] || BaseScreen.softKeyTapped((byte) 1)) {
            this.active = false;
        }

        if (GameCanvas.onTouch) {
            if (!this.touchActive) {
                // A drag starts from savedOffset, not from the current offset, and then follows
                // pressY - yTouch.
                this.touchStart = savedOffset;
                this.touchActive = true;
            }
            scrollOffset = this.touchStart + (GameCanvas.pressY - GameCanvas.yTouch);
        }

        if (GameCanvas.onClick) {
            this.touchActive = false;
            if (Math.abs(GameCanvas.pressY - GameCanvas.yTouch) < 10) {
                if (GameCanvas.checkClick(this.left, this.bottom, this.width, this.height)) {
                    this.touchActive = false;
                    // Rows are counted down from bottom: with 20 px rows, bottom 100, savedOffset
                    // 0 and yTouch 145, the row is 2. The first tap selects a row and a second tap
                    // on the same row closes the popup and runs it. Indices outside the list are
                    // ignored.
                    int tappedIndex = (GameCanvas.yTouch - this.bottom + savedOffset) / (BaseScreen.lineHeight + this.rowPadding);
                    if (this.selected != tappedIndex) {
                        if (tappedIndex >= 0 && tappedIndex < this.entries.size()) {
                            this.selected = tappedIndex;
                        }
                    } else {
                        this.active = false;
                        if (this.entries.size() > 0) {
                            ((MenuItem2) this.entries.elementAt(this.selected)).action.run();
                        }
                    }
                }
            }
        }

        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }

        // savedOffset follows scrollOffset only while the first or last entry is selected.
        if (this.selected == this.entries.size() - 1 || this.selected == 0) {
            savedOffset = scrollOffset;
        }

        BaseScreen.clearInput();
    }

    public final void open(Vector items, int layout) {
        this.entries = items;
        if (GameCanvas.isTouch) {
            this.rowPadding = 10;
        } else {
            this.rowPadding = 0;
        }

        this.width = 0;
        this.height = 0;

        for (int i = 0; i < items.size(); i++) {
            MenuItem2 item = (MenuItem2) items.elementAt(i);
            int w = Fonts.metrics.stringWidth(item.label);
            if (w > this.width) {
                this.width = w;
            }
            this.height += BaseScreen.lineHeight + this.rowPadding;
        }

        // Width is the widest label plus 10 px, at least 115; height is one row per entry plus 4.
        this.width += 10;
        if (this.width < 115) {
            this.width = 115;
        }
        this.height += 4;

        // layout 0 pins the box to the left edge, 1 to the right edge, and any other value centres
        // it.
        if (layout == 0) {
            this.left = 2;
        } else if (layout == 1) {
            this.left = GameCanvas.screenWidth - this.width - 2;
        } else {
            this.left = (GameCanvas.screenWidth >> 1) - (this.width >> 1);
        }

        this.bottom = GameCanvas.screenHeight - 21 - this.height - 6 - this.rowPadding;
        this.top = GameCanvas.screenHeight - (BaseScreen.lineHeight + this.rowPadding);
        // Touch screens fit as many rows as the height allows; key screens always show 7.
        int visibleRows = (GameCanvas.screenHeight - BaseScreen.barHeight - 10) / (BaseScreen.lineHeight + this.rowPadding);
        if (!GameCanvas.isTouch) {
            visibleRows = 7;
        }

        // Longer lists are cut to visibleRows and scroll: 10 entries of 20 px on a key screen give
        // a height of 144 and maxScroll 60.
        if (items.size() > visibleRows) {
            this.bottom = GameCanvas.screenHeight - (BaseScreen.lineHeight + this.rowPadding) * visibleRows - 31 - this.rowPadding;
            this.height = (BaseScreen.lineHeight + this.rowPadding) * visibleRows + 4;
        }

        if (GameCanvas.screenHeight < 200 && !GameCanvas.isTouch) {
            this.bottom += 10;
        }

        this.active = true;
        this.selected = 0;
        maxScroll = this.entries.size() * (BaseScreen.lineHeight + this.rowPadding) - (BaseScreen.lineHeight + this.rowPadding) * (visibleRows);
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        scrollOffset = 0;
        savedOffset = 0;
    }
}
