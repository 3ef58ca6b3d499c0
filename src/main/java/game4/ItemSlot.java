/*
 * Groups an item Vector with a count and a construction-time kind.
 */
package game4;

import java.util.Vector;

public final class ItemSlot {
    public short count;
    public Vector items;
    public byte kind;
    
    public ItemSlot(byte kind) {
        this.kind = kind;
    }
}
