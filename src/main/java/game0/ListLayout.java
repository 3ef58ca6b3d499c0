package game0;

import java.util.Vector;

public final class ListLayout {
    public boolean ready;
    public int selected;
    public Vector items = new Vector();
    public int scrollOffset;
    public int topOffset;
    private int maxWidth;
    public int totalHeight;
    public int footerY;

    /**
     * Rows are 30 px high on touch screens and 24 px otherwise. Width is the widest label plus 10
     * px, with a minimum of 100.
     */
    public final void layoutItems(Vector items) {
        byte rowHeight = (byte)(GameCanvas.isTouch ? 30 : 24);
        this.items = items;
        this.maxWidth = 0;
        this.totalHeight = 0;
        for (int i = 0; i < items.size(); i++) {
            MenuItem2 menuItem = (MenuItem2)items.elementAt(i);
            int width = Fonts.menuFont.stringWidth(menuItem.label);
            if (width > this.maxWidth) {
                this.maxWidth = width;
            }
            this.totalHeight += rowHeight;
        }
        this.maxWidth += 10;
        if (this.maxWidth < 100) {
            this.maxWidth = 100;
        }
        this.totalHeight += 4;
        // Centres the list vertically. For example, three touch rows give 94 px, so on a 320 px
        // screen topOffset is 113.
        this.topOffset = (GameCanvas.screenHeight - this.totalHeight) >> 1;
        this.footerY = GameCanvas.screenHeight - 24;
        this.ready = true;
        this.selected = 0;
        this.scrollOffset = 0;
    }
}
