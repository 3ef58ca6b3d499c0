/*
 * Sizes a vertical list from its MenuItem captions in the list font and centres it on screen;
 * setItems must run before the layout is used, since it sets ready and resets the scroll offset.
 */
package game1;

import java.util.Vector;

public final class ListLayout {

    public Vector items;
    private int maxWidth;
    public int totalHeight;
    public int scrollOffset;
    public boolean ready;
    public int top;
    public int footerY;

    public final void setItems(Vector items) {
        int rowH = GameCanvas.isTouch ? 30 : 24;
        this.items = items;
        this.totalHeight = 0;
        this.maxWidth = 0;
        for (int i = 0; i < items.size(); i++) {
            int w = FontSet.listFont.getWidth(((MenuItem) items.elementAt(i)).caption);
            if (w > maxWidth) {
                maxWidth = w;
            }
            totalHeight += rowH;
        }
        maxWidth += 10;
        if (maxWidth < 100) {
            maxWidth = 100;
        }
        totalHeight += 4;
        int screenH = GameCanvas.hieght;
        // Example: three touch rows give 3*30+4 = 94, so on a 320-pixel screen top is (320-94)>>1
        // = 113.
        top = (screenH - totalHeight) >> 1;
        footerY = screenH - 24;
        ready = true;
        scrollOffset = 0;
    }
}
