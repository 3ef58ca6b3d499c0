/*
 * Holds the arrays, callbacks and flags of one list's data. It has no behaviour, so other classes
 * fill and read every field directly.
 */
package game4;

import javax.microedition.lcdui.GdxImage;

public final class ListItemData {
        public String[] values;
        public String[] names;
        public GdxImage[] images;
        public long[] times;
        public ItemData callback;
        public ItemData secondCallback;
        public String[] labels;
        public int count;
    public boolean loaded;
    public int selected;
    public long timestamp;
    public boolean visible;
}
