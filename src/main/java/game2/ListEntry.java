/*
 * Pairs a kind byte with a Vector of items and a short count.
 */
package game2;

import java.util.Vector;

public final class ListEntry {
	public byte kind;

	public ListEntry(byte kind) {
		this.kind = kind;
	}

	public Vector items;
	public short count;
}
