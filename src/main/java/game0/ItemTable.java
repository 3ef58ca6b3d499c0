package game0;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The icons the server has sent (Sync), by item id, so that screens opened later find them
 * without asking again. A second icon for the same id replaces the first.
 */
public final class ItemTable {
   private static Vector entries = new Vector();

   private ItemTable() {
   }

   public static synchronized void add(CachedImage entry) {
      for (int i = 0; i < entries.size(); ++i) {
         if (((CachedImage) entries.elementAt(i)).id == entry.id) {
            entries.setElementAt(entry, i);
            return;
         }
      }
      entries.addElement(entry);
   }

   public static synchronized boolean contains(long id) {
      return find(id) != null;
   }

   /** The icon for id, or null when none has arrived. */
   public static synchronized Image iconOf(long id) {
      CachedImage entry = find(id);
      return entry == null ? null : entry.image;
   }

   private static CachedImage find(long id) {
      for (int i = 0; i < entries.size(); ++i) {
         CachedImage entry = (CachedImage) entries.elementAt(i);
         if (entry.id == id) {
            return entry;
         }
      }
      return null;
   }
}
