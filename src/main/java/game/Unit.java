/*
 * Public field holder with no behaviour: arrays of labels, names, descriptions, times and images,
 * two Item references, and flags.
 */
package game;

import javax.microedition.lcdui.Image;

public final class Unit {
   public String[] labels;
   public long[] times;
   public boolean visible;
   public Image[] images;
   public boolean loaded;
   public int count;
   public Item primary;
   public Item secondary;
   public long timestamp;
   public String[] descriptions;
   public int selected;
   public String[] names;
}
