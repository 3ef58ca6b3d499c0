/*
 * Pairs a vector of items with a quantity and a kind byte.
 */
package game1;

import java.util.Vector;

public final class ItemSlot {
    public Vector items;
    public short quantity;
    public byte kind;

    public ItemSlot(final byte kind) {
        this.kind = kind;
    }
}
