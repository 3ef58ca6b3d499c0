/*
 * Keeps a popup list of MenuItem choices: open sizes and places the box from the label widths, the
 * item count and the anchor, then update runs once per frame to move the selection with keys or
 * taps, run the chosen item's action and clamp the scroll. The scroll state (scrollPos,
 * savedScroll, maxScroll, cursorX, cursorY) is static, so every ChoiceMenu shares it, and each
 * open call resets it. open must run before update, because update reads choices, top, height and
 * rowGap, which open sets.
 */
package game1;

import java.util.Vector;

// Popup selection list drawn anchored to a side (left / right / center).
public final class ChoiceMenu {
    /**
     * Holds MenuItem objects; update casts the selected element to MenuItem and runs its action.
     */
    public Vector choices;
    public int selected;
    public boolean active;
    public int left;
    public int top;
    public int width;
    public int height;
    public int bottom;
    /**
     * Extra pixels per row, set by open: 10 on touch devices and 0 otherwise, so every row pitch
     * is lineHeight + rowGap.
     */
    public int rowGap;
    private int dragStart = 0;
    private boolean dragging = false;
    public static int scrollPos;
    public static int savedScroll;
    public static int cursorX;
    public static int cursorY;
    public static int maxScroll;

    public final void update() {
        if (GameCanvas.inputKey[2]) {
            if (--this.selected < 0) {
                this.selected = this.choices.size() - 1;
            }
            // Puts the selected row two rows below the top of the view: with lineHeight 20 and
            // rowGap 10, selected 5 gives 150 - 60 = 90. The clamp further down keeps the result
            // within 0..maxScroll.
            ChoiceMenu.scrollPos = this.selected * (BaseScreen.lineHeight + this.rowGap) - (BaseScreen.lineHeight + this.rowGap) * 2;
        } else if (GameCanvas.inputKey[8]) {
            if (++this.selected > this.choices.size() - 1) {
                this.selected = 0;
            }
            ChoiceMenu.scrollPos = this.selected * (BaseScreen.lineHeight + this.rowGap) - (BaseScreen.lineHeight + this.rowGap) * 2;
        } else if (GameCanvas.inputKey[5] || GameCanvas.inputKey[12] || BaseScreen.isActionPressed((byte)2) || BaseScreen.isActionPressed((byte)0)) {
            // Cleared before run, so an action that reopens a menu leaves it active.
            this.active = false;
            if (this.choices.size() > 0) {
                ((MenuItem) this.choices.elementAt(this.selected)).action.run();
            }
        } else if (GameCanvas.inputKey[13] || BaseScreen.isActionPressed((byte)1)) {
            this.active = false;
        }
        if (GameCanvas.onTouch) {
            if (!this.dragging) {
                // The start is captured once per drag, from savedScroll, so each frame computes
                // the scroll from the drag's start plus xTouch - yTouch rather than adding up
                // per-frame deltas.
                this.dragStart = ChoiceMenu.savedScroll;
                this.dragging = true;
            }
            ChoiceMenu.scrollPos = this.dragStart + (GameCanvas.xTouch - GameCanvas.yTouch);
        }
        if (GameCanvas.onClick) {
            // Ends the drag, so the next touch captures a fresh start value.
            this.dragging = false;
            // A tap counts only when xTouch - yTouch is under 10 in magnitude and checkClick
            // accepts the menu box.
            if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10 && GameCanvas.checkClick(this.left, this.top, this.width, this.height)) {
                this.dragging = false;
                // The row comes from the touch Y, measured from top, plus the saved scroll. The
                // first tap selects a row, and a second tap on it runs the choice.
                int clicked = (GameCanvas.yTouch - this.top + ChoiceMenu.savedScroll) / (BaseScreen.lineHeight + this.rowGap);
                if (this.selected != clicked) {
                    this.selected = clicked;
                } else {
                    this.active = false;
                    if (this.choices.size() > 0) {
                        ((MenuItem) this.choices.elementAt(this.selected)).action.run();
                    }
                }
            }
        }
        // Keeps scrollPos within 0..maxScroll; open never leaves maxScroll below 0.
        if (ChoiceMenu.scrollPos > ChoiceMenu.maxScroll) {
            ChoiceMenu.scrollPos = ChoiceMenu.maxScroll;
        }
        if (ChoiceMenu.scrollPos < 0) {
            ChoiceMenu.scrollPos = 0;
        }
        // savedScroll follows scrollPos only while the first or last row is selected; on other
        // rows it keeps its older value, which later drags and taps start from.
        if (this.selected == this.choices.size() - 1 || this.selected == 0) {
            ChoiceMenu.savedScroll = ChoiceMenu.scrollPos;
        }
        BaseScreen.finishFrame();
    }

    public final void open(Vector items, int anchor) {
        this.choices = items;
        this.rowGap = GameCanvas.isTouch ? 10 : 0;
        this.width = 0;
        this.height = 0;
        for (int i = 0; i < items.size(); ++i) {
            int labelWidth = FontSet.smallFont.stringWidth(((MenuItem) items.elementAt(i)).label);
            if (labelWidth > this.width) {
                this.width = labelWidth;
            }
            this.height += BaseScreen.lineHeight + this.rowGap;
        }
        // Adds a 10 px margin to the widest label, then enforces a 115 px minimum, so any label up
        // to 105 px wide gives a 115 px box.
        this.width += 10;
        if (this.width < 115) {
            this.width = 115;
        }
        this.height += 4;
        if (anchor == 0) {
            this.left = 2;
        } else {
            // Anchor 0 pins the box 2 px from the left edge, 1 pins it 2 px from the right edge,
            // and any other value centers it: with wdith 240 and width 115 the box starts at 120 -
            // 57 = 63.
            this.left = anchor == 1 ? GameCanvas.wdith - this.width - 2 : (GameCanvas.wdith >> 1) - (this.width >> 1);
        }
        this.top = GameCanvas.hieght - 21 - this.height - 6 - this.rowGap;
        this.bottom = GameCanvas.hieght - BaseScreen.lineHeight - this.rowGap;
        // On touch devices the row count that fits comes from the screen height minus the footer;
        // key devices always use 7 rows.
        int visibleRows = (GameCanvas.hieght - BaseScreen.footerHeight - 10) / (BaseScreen.lineHeight + this.rowGap);
        if (!GameCanvas.isTouch) {
            visibleRows = 7;
        }
        // With more items than visible rows, the box shrinks to visibleRows rows, and its top uses
        // the same formula as above with visibleRows in place of the item count, so its bottom
        // edge stays put.
        if (items.size() > visibleRows) {
            this.top = GameCanvas.hieght - visibleRows * (BaseScreen.lineHeight + this.rowGap) - 31 - this.rowGap;
            this.height = visibleRows * (BaseScreen.lineHeight + this.rowGap) + 4;
        }
        if (GameCanvas.hieght < 200 && !GameCanvas.isTouch) {
            this.top += 10;
        }
        this.active = true;
        this.selected = 0;
        // Scroll range is the full list height minus the visible part: 10 items, 7 visible and a
        // pitch of 20 give 200 - 140 = 60.
        ChoiceMenu.maxScroll = this.choices.size() * (BaseScreen.lineHeight + this.rowGap) - visibleRows * (BaseScreen.lineHeight + this.rowGap);
        if (ChoiceMenu.maxScroll < 0) {
            ChoiceMenu.maxScroll = 0;
        }
        ChoiceMenu.scrollPos = 0;
        ChoiceMenu.savedScroll = 0;
    }
}
