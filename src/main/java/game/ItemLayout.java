/*
 * Sizes and vertically centres a menu of MenuCommand labels: each item adds a 30 px row on touch
 * or 24 px otherwise, and the width is the widest label plus 10, at least 100.
 */
package game;

import java.util.Vector;

public final class ItemLayout {
    public Vector items;
    public boolean ready;
    public int startY;
    public int totalHeight;
    public int bottomY;
    public int scrollIndex;
    private int maxWidth;

    public final void layoutItems(Vector items) {
        byte itemHeight = (byte)(GameCanvas.isTouch ? 30 : 24);
        this.items = items;
        this.maxWidth = 0;
        this.totalHeight = 0;
        for(int i = 0; i < items.size(); ++i) {
            MenuCommand item = (MenuCommand)items.elementAt(i);
            int width = Fonts.menuFont.getWidth(item.label);
            if (width > this.maxWidth) {
                this.maxWidth = width;
            }

            this.totalHeight += itemHeight;
        }

        this.maxWidth += 10;
        if (this.maxWidth < 100) {
            this.maxWidth = 100;
        }

        this.totalHeight += 4;
        // With 3 key-mode items the block is 76 px, so on a 320 px screen startY is (320 - 76) >>
        // 1 = 122; the subtraction binds tighter than >>.
        this.startY = GameCanvas.hieght - this.totalHeight >> 1;
        this.bottomY = GameCanvas.hieght - 24;
        this.ready = true;
        this.scrollIndex = 0;
    }
}
