/*
 * Plain holder for list entry data: two item references, several arrays, a count, a level, flags
 * and an expiry, with no behaviour.
 */
package game2;

import javax.microedition.lcdui.v;

public final class ListData {

	public Item item;

	public Item secondaryItem;
	public v[] images;
	public long[] times;
	public String[] labels;
	public String[] descriptions;
	public String[] extraLabels;
	public int count;
	public int level;
	public boolean selected;
	public boolean enabled;
	public long expiry;
}
