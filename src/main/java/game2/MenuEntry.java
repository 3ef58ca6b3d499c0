/*
 * Holds one list row; the byte-argument constructor makes a group header, marked by type -1.
 */
package game2;

public final class MenuEntry {
   public String label = "";
   public byte type;
   public byte flag;
   public byte index;

   public MenuEntry() {
   }

   public MenuEntry(byte index) {
      this.type = -1;
      this.flag = 0;
      this.index = index;
   }
}
