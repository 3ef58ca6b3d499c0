/*
 * Pairs a level with a count and an item Vector, which starts null.
 */
package game0;

import java.util.Vector;

public final class Slot {
  public short count;
  public byte level;
  public Vector items;

  public Slot(byte level) {
    this.level = level;
  }
}
