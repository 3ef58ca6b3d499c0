/*
 * Pops up a box of MenuCommand rows near the bottom of the screen. setItems sizes and places the
 * box from label widths and screen size and resets selection and scroll. update is then called
 * repeatedly while active to move the selection, scroll, and run or dismiss a command, and running
 * or cancelling clears active. The scroll fields are static, so every ListMenu shares one scroll
 * position and limit, and setItems must run before update because items starts null.
 */
package game;

import java.util.Vector;

public final class ListMenu {
    public boolean active;
    public int selected;
    public Vector  items; //menu items
    public int menuX, menuY, menuWidth, menuHeight, listTop, rowPadding;
    /**
     * scrollPos is the view offset in pixels, clamped to 0..maxScrollPos in update; scrollBase is
     * where a touch drag starts from and the offset that taps are measured against.
     */
    public static int scrollPos, scrollBase, scrollSpare ,scrollSpare2, maxScrollPos;

    private int touchScrollStart = 0;
    private boolean touchStarted = false;

    public ListMenu() {}


    public final void update() {
        if (GameCanvas.inputKey[2]) {
            --this.selected;
            if (this.selected < 0) {
                this.selected = this.items.size() - 1;
            }
            // Keeps the selected row two rows below the top of the view: with rows of 20 and
            // selected 5 this gives 100 - 40 = 60, clamped further below.
            scrollPos = this.selected * (BaseScreen.lineHeight+rowPadding) - (BaseScreen.lineHeight+rowPadding) * 2;

        } else if (GameCanvas.inputKey[8]) {
            ++this.selected;
            if (this.selected > this.items.size() - 1) {
                this.selected = 0;
            }

            scrollPos = this.selected * (BaseScreen.lineHeight+rowPadding) - (BaseScreen.lineHeight+rowPadding) * 2;
        } else if(GameCanvas.inputKey[5] || GameCanvas.inputKey[12] || BaseScreen.keyPressed((byte)2 ) ||BaseScreen.keyPressed((byte)0 )) {
            this.active = false;
            if (this.items.size() > 0) {
                ((MenuCommand) this.items.elementAt(this.selected)).action.run();
            }
        } else if(GameCanvas.inputKey[13] || BaseScreen.keyPressed((byte)1)){
            this.active = false;
        }
        if (GameCanvas.onTouch) {
            if (!this.touchStarted) {
                this.touchStarted = true;
                this.touchScrollStart = scrollBase;
            }
            // Dragging moves the view by xTouch minus yTouch from the scrollBase captured when the
            // touch began.
            scrollPos = this.touchScrollStart + (GameCanvas.xTouch - GameCanvas.yTouch);
        }
        if (GameCanvas.onClick) {
            this.touchStarted = false;
            // A release with less than 10 of movement inside the box is a tap: the first tap on a
            // row selects it, and a tap on the already selected row runs it.
            if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10 && GameCanvas.checkClick(this.menuX, this.menuY, this.menuWidth, this.menuHeight)) {
                this.touchStarted = false;
                int index = (GameCanvas.yTouch - this.menuY + scrollBase) / (BaseScreen.lineHeight+rowPadding);
                if (this.selected != index) {
                    if (index >= 0 && index < this.items.size()) {
                        this.selected = index;
                    }
                } else {
                    this.active = false;
                    if (this.items.size() > 0) {
                        ((MenuCommand)this.items.elementAt(this.selected)).action.run();
                    }
                }
            }
        }

        if (scrollPos > maxScrollPos) {
            scrollPos = maxScrollPos;
        }

        if (scrollPos < 0) {
            scrollPos = 0;
        }

        // scrollBase follows scrollPos only while the first or last row is selected, so other taps
        // measure against the older anchor.
        if (this.selected == this.items.size() - 1 || this.selected == 0) {
            scrollBase = scrollPos;
        }

        BaseScreen.refresh();
    }

    public final void setItems(Vector itemList, int alignFlag) {
        this.items = itemList;
		if(GameCanvas.isTouch){
			rowPadding = 10;
		}else rowPadding=0;
        MenuCommand cmd;
        int j;
        this.menuWidth = 0;
        this.menuHeight = 0;
        for (j = 0; j < itemList.size(); ++j) {
            cmd = (MenuCommand) itemList.elementAt(j);
            int textWidth = Fonts.metrics.stringWidth(cmd.label);
            if (textWidth > this.menuWidth) {
                this.menuWidth = textWidth;
            }
            this.menuHeight += BaseScreen.lineHeight + rowPadding;
        }

        this.menuWidth += 10;
        if (this.menuWidth < 115) {
            this.menuWidth = 115;
        }

        this.menuHeight += 4;
        if (alignFlag == 0) {
            this.menuX = 2;
        } else if (alignFlag == 1) {
            this.menuX = GameCanvas.wdith - this.menuWidth - 2;
        } else {
            this.menuX = GameCanvas.wdith >> 1;

            this.menuX -= this.menuWidth >> 1;
        }

        this.menuY = GameCanvas.hieght - 21 - this.menuHeight - 6 - rowPadding;
        this.listTop = GameCanvas.hieght - (BaseScreen.lineHeight+rowPadding);
        // j is the visible row count, what fits above the footer on touch screens and a fixed 7
        // otherwise; longer lists get a box exactly j rows high that scrolls.
        j = (GameCanvas.hieght - BaseScreen.footerHeight - 10) / (BaseScreen.lineHeight+rowPadding);

        if (!GameCanvas.isTouch) {
            j = 7;
        }

        if (itemList.size() > j) {
            this.menuY = GameCanvas.hieght  - j * (BaseScreen.lineHeight+rowPadding) - 31 - rowPadding;
            this.menuHeight = 4 + j * (BaseScreen.lineHeight+rowPadding);
        }

        if (GameCanvas.hieght < 200 && !GameCanvas.isTouch) {
            this.menuY += 10;
        }

        this.active = true;
        this.selected = 0;
        // The scroll limit is the height of the hidden rows: 10 items, 7 visible and rows of 20
        // give 60.
        maxScrollPos = this.items.size() * (BaseScreen.lineHeight+rowPadding) - j * (BaseScreen.lineHeight+rowPadding);
        if (maxScrollPos < 0) maxScrollPos = 0;
        scrollPos = 0;
        scrollBase = 0;
    }


}
