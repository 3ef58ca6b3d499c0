/*
 * Holds either a point (x, y) or a box (left, top, right, bottom); each constructor sets only its
 * own fields and leaves the rest zero.
 */
package game0;

public final class Rect {
	public int x, y;
	public int left, top;
	public int right, bottom;

	public Rect(final int x, final int y) {
		this.x = x;
		this.y = y;
	}

	public Rect(final int x1, final int y1, final int x2, final int y2) {
		left = x1;
		top = y1;
		right = x2;
		bottom = y2;
	}
}
