/*
 * Plain data holder pairing an Item with display arrays, numeric stats and status fields; it has
 * no behavior and every field is public.
 */
package game3;

import javax.microedition.lcdui.Image;

public final class ItemRecord {

    public Item item;
    public int level;
    public Image[] images;
    public String[] labels;
    public String[] names;
    public String[] descriptions;
    public long[] stats;
    public Item upgradeItem;
    public long expiry;
    public int count;
    public boolean selected;
    public boolean locked;
}
