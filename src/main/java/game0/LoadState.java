/*
 * Record of a loading step's data and progress, made only of public fields with no methods, so its
 * users set and read every field directly.
 */
package game0;

import javax.microedition.lcdui.Image;

public final class LoadState {
   public String[] labels;
   public Image[] images;
   public ItemInfo2 loader;
   public ItemInfo2 nextLoader;
   public String[] names;
   public String[] descriptions;
   public int count;
   public int index;
   public boolean loaded;
   public long timestamp;
   public long[] times;
   public boolean ready;
}
