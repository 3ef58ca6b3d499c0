/*
 * Shows item sprites in a grid with a selection highlight and vertical scrolling. handleInput
 * moves the selection from keys or touch and sets the target scrollY, updateScroll eases scrollPos
 * toward it each tick, and paint draws the cells shifted by scrollPos. paint also stores the
 * origin that tap hit-testing reads, so it must run before taps are handled. scrollPos and its
 * remainder are static, so every grid shares one scroll position.
 */
package game0;

import javax.microedition.lcdui.Graphics;

public final class GridMenu {
	private static int scrollPos;
	private static int scrollFraction;
	private static int scrollVelocity;
	public int selected;
	public int scrollY;
	private int originX;
	private int originY;
	private int padding;
	private int dragStartY;
	private boolean dragging;
	private int[] items;
	private int cellSpacing;
	private int itemCount;
	private int margin;
	private int itemSize;
	private int rowHeight;
	private int columns;
	private int rows;
	public int gridWidth;
	private int gridHeight;
	private int maxScroll;
	private boolean scrollable;

	public GridMenu(int[] items, int columns, int visibleRows) {
		padding = 0;
		dragStartY = 0;
		dragging = false;
		this.items = items;
		cellSpacing = 4;
		itemCount = items.length;
		margin = 2;
		boolean touch = GameCanvas.isTouch;
		if (!touch) {
			itemSize = 16;
		} else {
			itemSize = 37;
			padding = 9;
		}
		// Cell pitch is 16+4 = 20 px with keys and 37+4 = 41 px on touch.
		rowHeight = itemSize + cellSpacing;
		this.columns = columns;
		// Rows round up: 10 items in 4 columns give 2 full rows plus a partial one, so 3.
		rows = items.length / columns;
		if (items.length % columns != 0) rows++;
		gridWidth = columns * rowHeight;
		gridHeight = visibleRows * rowHeight;
		if (touch) gridHeight -= 2;
		maxScroll = rowHeight << 1;
		scrollable = true;
	}

	public final void handleInput() {
		if (GameCanvas.inputKey[2]) {
			GameCanvas.inputKey[2] = false;
			selected -= columns;
			if (selected < 0) selected = 0;
			clampScroll();
		}
		if (GameCanvas.inputKey[8]) {
			GameCanvas.inputKey[8] = false;
			selected += columns;
			if (selected > items.length - 1) selected = items.length - 1;
			clampScroll();
		}
		if (GameCanvas.inputKey[4]) {
			GameCanvas.inputKey[4] = false;
			selected--;
			// Left and right wrap past the ends, while up and down clamp instead.
			if (selected < 0) selected = items.length - 1;
			clampScroll();
		}
		if (GameCanvas.inputKey[6]) {
			GameCanvas.inputKey[6] = false;
			selected++;
			if (selected > items.length - 1) selected = 0;
			clampScroll();
		}
		if (!GameCanvas.isTouch && scrollable) {
			// This is the pixel top of the selected row, and it overrides clampScroll's value.
			// With pitch 20, item 18 in 6 columns is row 3 at 60, which is past 0 + 40 when
			// scrollPos is 0, so scrollY becomes 20.
			int rowOffset = selected / columns * (cellSpacing + itemSize);
			if (rowOffset > scrollPos + maxScroll)
				scrollY = rowOffset - maxScroll;
			else if (rowOffset < scrollPos) scrollY = rowOffset;
		}
		// Touch pitch is fixed at 41, the same value paint uses on touch.
		int cellSize = cellSpacing + 37;
		if (GameCanvas.onTouch) {
			// The drag anchors at the scroll position when the press began; release clears
			// dragging so the next press anchors again.
			if (!dragging) {
				dragStartY = scrollPos;
				dragging = true;
			}
			scrollY = dragStartY + (GameCanvas.pressY - GameCanvas.yTouch);
			int maxScrollY = rows * cellSize - gridHeight;
			if (scrollY > maxScrollY) scrollY = maxScrollY;
			if (scrollY < 0) scrollY = 0;
		}
		if (GameCanvas.onClick) {
			dragging = false;
			// A release counts as a tap only if the finger moved under 10 px vertically, so drags
			// leave the selection alone.
			if (Math.abs(GameCanvas.pressY - GameCanvas.yTouch) < 10
					&& GameCanvas.checkClick(originX, originY, gridWidth, gridHeight)) {
				// The index is row times columns plus column, in 41 px steps. With scrollY 0, a
				// tap 50 px down and 90 px right of the inner corner gives row 1 and column 2, so
				// index 6 in 4 columns.
				int touchedIndex = (scrollY + GameCanvas.yTouch - originY - margin) / cellSize * columns
						+ (GameCanvas.pointerX - originX - margin) / cellSize;
				// Tapping the cell that is already selected also runs the current screen's
				// command: the shop's left command or the lobby's right one.
				if (touchedIndex == selected) {
					if (GameCanvas.cScreen == ShopScreen2.instance && ShopScreen2.instance.leftCommand != null)
						ShopScreen2.instance.leftCommand.action.run();
					if (GameCanvas.cScreen == BattleLobby.instance && BattleLobby.instance.rightCommand != null)
						BattleLobby.instance.rightCommand.action.run();
				}
				selected = touchedIndex;
				if (selected < 0) selected = 0;
				if (selected > items.length - 1) selected = items.length - 1;
			}
		}
	}

	public final void paint(int originX, int originY, Graphics g, int[] counts) {
		this.originX = originX;
		this.originY = originY;
		if (scrollable) {
			int clipX = originX - 2;
			int clipY = originY - 2;
			g.setClip(clipX, clipY, gridWidth + 4, gridHeight + 18);
			g.setColor(4156571);
			g.fillRoundRect(clipX, clipY, gridWidth + 4, gridHeight + 6, 6, 7);
			g.translate(0, -scrollPos);
		}
		// With keys the highlight blinks: it is white on ticks 3 and 4 of every 5, and black
		// otherwise.
		g.setColor(GameCanvas.isTouch ? 16767817 : (GameCanvas.gameTick % 5 > 2 ? 16777215 : 0));
		int cellSize = GameCanvas.isTouch ? cellSpacing + 37 : rowHeight;
		int col = 0;
		int row = 0;
		for (int i = 0; i < itemCount; i++) {
			int dx = col * cellSize + originX + margin;
			int dy = row * cellSize + originY + margin;
			if (selected == i) {
				int borderX = dx - (GameCanvas.isTouch ? 2 : 1);
				int borderY = dy - (GameCanvas.isTouch ? 2 : 1);
				int borderW = itemSize + margin;
				int borderH = itemSize + margin;
				g.fillRect(borderX, borderY, borderW, borderH);
			}
			// The clip is given in translated coordinates, so adding scrollPos keeps the visible
			// window fixed while the content moves.
			g.setClip(originX, originY + scrollPos, gridWidth, gridHeight);
			SlotRenderer.drawSpriteAt(g, items[i], dx + padding, dy + padding);
			int count = counts[i];
			if (count >= 0 && i <= counts.length - 1) {
				String countStr = String.valueOf(count);
				Fonts.countFont.drawString(g, countStr, dx + 9 + padding, dy + 10 + padding, Fonts.LEFT);
			}
			col++;
			if (col > columns - 1) {
				row++;
				col = 0;
			}
		}
		if (scrollable) {
			g.translate(0, scrollPos);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
	}

	// Eases scrollPos towards scrollY, keeping the remainder in 4-bit fixed point.
	public final void updateScroll() {
		if (scrollable && scrollPos != scrollY) {
			// Each step covers a quarter of the gap: scrollY 100 from 0 gives 400 >> 4 = 25 px.
			// The low 4 bits carry over to the next tick.
			scrollVelocity = (scrollY - scrollPos) << 2;
			scrollFraction += scrollVelocity;
			scrollPos += scrollFraction >> 4;
			scrollFraction &= 0xF;
		}
	}

	public void clampScroll() {
		// One row pitch per row of columns items, kept within the content height and never above
		// the top.
		scrollY = selected / columns * rowHeight;
		// On touch, 10 items in 4 columns make 3 rows of 41 and gridHeight is 80, so scrollY tops
		// out at 123 - 80 = 43.
		int maxScrollY = rows * rowHeight - gridHeight;
		if (scrollY > maxScrollY) scrollY = maxScrollY;
		if (scrollY < 0) scrollY = 0;
	}
}
