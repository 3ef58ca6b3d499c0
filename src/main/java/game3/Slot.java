/*
 * Groups a type code, a count and a Vector of items.
 */
package game3;

import java.util.Vector;

public final class Slot {
   public byte type;
   public short count;
   public Vector items;

   public Slot(byte type) {
      this.type = type;
   }
}
