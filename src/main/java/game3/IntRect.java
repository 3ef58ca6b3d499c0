/*
 * Mutable integer holder used either as a point (x, y) or as left, top, right, bottom; each
 * constructor fills only its own fields, leaving the rest zero.
 */
package game3;

public final class IntRect {

	public int x, y;

	public int left, top, right, bottom;

	public IntRect(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public IntRect(int x, int y, int w, int h) {
		this.left = x;
		this.top = y;
		this.right = w;
		this.bottom = h;
	}
}
