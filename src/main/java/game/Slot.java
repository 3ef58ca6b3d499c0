/*
 * Groups a kind code with a count and an untyped Vector of items.
 */
package game;

import java.util.Vector;

public final class Slot {
	public byte kind;
	public short count;
	public Vector items;

	public Slot(final byte kind) {
		this.kind = kind;
	}
}
