package game4;

import java.util.Vector;

public final class ItemListLayout {
	public Vector items;
	public int scrollOffset;
	public int startY;
	public boolean ready;
	public int totalHeight;
	public int bottomY;
	private int maxWidth;

	/**
	 * Rows are 30 px on touch, else 24. Width is the widest label plus 10, at least 100.
	 */
	public final void layout(Vector dataItems) {
		int itemHeight = GameCanvas.isTouch ? 30 : 24;
		this.items = dataItems;
		this.maxWidth = 0;
		this.totalHeight = 0;
		for (int index = 0; index < dataItems.size(); ++index) {
			MenuItem2 item = (MenuItem2)dataItems.elementAt(index);
			int textWidth = TextRenderer.font.measure(item.label);
			if (textWidth > this.maxWidth) {
				this.maxWidth = textWidth;
			}
			this.totalHeight += itemHeight;
		}
		this.maxWidth += 10;
		if (this.maxWidth < 100) {
			this.maxWidth = 100;
		}
		this.totalHeight += 4;
		// Subtraction binds before >>, so this centres the list. Five rows of 24 plus 4 is 124,
		// which gives 98 on height 320.
		this.startY = GameCanvas.hieght - this.totalHeight >> 1;
		this.bottomY = GameCanvas.hieght - 24;
		this.ready = true;
		this.scrollOffset = 0;
	}

}
