/*
 * Icon grid laid out perRow per line, with a selection moved by arrow keys or taps and a vertical
 * scroll that eases toward a target. handleInput sets selectedIndex and the target scrollOffset,
 * smoothScroll moves scrollPos a quarter of the way each call, and paint draws cells shifted by
 * scrollPos and records the origin that tap tests use. scrollPos and its fraction are static, so
 * all grids share one scroll position.
 */
package game3;

import javax.microedition.lcdui.q;

public final class ScrollGrid {

	public ScrollGrid(int items[], int cols, int rows) {
		iconPad = 4;
		dragStartOffset = 0;
		dragActive = false;
		this.items = items;
		cellSpacing = 4;
		itemCount = items.length;
		cellPad = 2;
		if (!GameCanvas.isTouch) {
			// Keypad cells are 16 pixels with no icon pad; touch cells are 37 with a 9-pixel pad,
			// giving strides of 20 and 41.
			cellSize = 16;
			iconPad = 0;
		} else {
			cellSize = 37;
			iconPad = 9;
		}
		cellStride = cellSize + cellSpacing;
		perRow = cols;
		// Rounds up: 14 items at 6 per row give 3 rows.
		rowCount = items.length / perRow;
		if (items.length % cols != 0) {
			rowCount++;
		}
		gridWidth = perRow * cellStride;
		gridHeight = rows * cellStride;
		if (GameCanvas.isTouch) {
			gridHeight -= 2;
		}
		scrollRange = cellStride << 1;
		scrollable = true;
	}

	public final void handleInput() {
		if (GameCanvas.inputKey[2]) {
			BaseScreen.upPressed = false;
			selectedIndex -= perRow;
			if (selectedIndex < 0) {
				selectedIndex = 0;
			}
			clampScroll();
		}
		if (GameCanvas.inputKey[8]) {
			BaseScreen.downPressed = false;
			selectedIndex += perRow;
			if (selectedIndex > items.length - 1) {
				selectedIndex = items.length - 1;
			}
			clampScroll();
		}
		if (GameCanvas.inputKey[4]) {
			BaseScreen.leftPressed = false;
			selectedIndex--;
			if (selectedIndex < 0) {
				// Left and right wrap around the ends of the list, while up and down clamp at the
				// first and last item.
				selectedIndex = items.length - 1;
			}
			clampScroll();
		}
		if (GameCanvas.inputKey[6]) {
			BaseScreen.rightPressed = false;
			selectedIndex++;
			if (selectedIndex > items.length - 1) {
				selectedIndex = 0;
			}
			clampScroll();
		}
		if (!GameCanvas.isTouch && scrollable) {
			int cursorY = (selectedIndex / perRow) * (cellSpacing + cellSize);
			if (cursorY > scrollPos + scrollRange) {
				scrollOffset = cursorY - scrollRange;
			} else if (cursorY < scrollPos) {
				scrollOffset = cursorY;
			}
		}
		// Tap hit-testing and drag limits always use the 37-pixel touch cell, whatever cellSize
		// is.
		int stride = cellSpacing + 37;
		if (GameCanvas.onTouch) {
			if (!dragActive) {
				dragStartOffset = scrollPos;
				dragActive = true;
			}
			scrollOffset = dragStartOffset
					+ (GameCanvas.xTouch - GameCanvas.yTouch);
			// Bounded by content height minus visible height, then by zero, so content shorter
			// than the view never scrolls.
			if (scrollOffset > rowCount * stride - gridHeight) {
				scrollOffset = rowCount * stride - gridHeight;
			}
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
		}
		if (GameCanvas.onClick) {
			dragActive = false;
			if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10
					&& GameCanvas.checkClick(originX, originY,
							gridWidth, gridHeight)) {
				int row = (int) Math.floor((GameCanvas.yTouch - originY
						+ scrollOffset - cellPad)
						/ stride);
				int col = (int) Math.floor((GameCanvas.pressX - originX - cellPad)
						/ stride);
				// Tapping the already selected cell runs the bet screen's center command or the
				// room screen's left command, whichever screen is current.
				int prevIndex = ((row * perRow) + col);
				if (prevIndex == selectedIndex) {
					if (GameCanvas.cScreen == BetScreen.current
							&& BetScreen.current.centerCmd != null) {
						BetScreen.current.centerCmd.action.run();
					}
					if (GameCanvas.cScreen == RoomScreen.instance
							&& RoomScreen.instance.leftCmd != null) {
						RoomScreen.instance.leftCmd.action.run();
					}
				}
				// Clamping means a tap in empty cells past the last item selects the last item.
				selectedIndex = prevIndex;
				if (selectedIndex < 0) {
					selectedIndex = 0;
				}
				if (selectedIndex > items.length - 1) {
					selectedIndex = items.length - 1;
				}
			}
		}
	}

	public final void paint(int x, int y, q g, int counts[]) {
		originX = x;
		originY = y;
		if (scrollable) {
			g.t(x - 2, y - 2, gridWidth + 4, gridHeight + 18);
			g.u(0x3f6c9b);
			g.m(x - 2, y - 2, gridWidth + 4, gridHeight + 6, 6, 7);
			g.w(0, -scrollPos);
		}
		g.u(GameCanvas.isTouch ? 0xffdb49
				: (GameCanvas.gameTick % 5 <= 2 ? 0 : 0xffffff));
		int stride = GameCanvas.isTouch ? cellSpacing + 37 : cellStride;
		int iconX = 0;
		int iconY = 0;
		for (int i = 0; i < itemCount; i++) {
			int screenX = x + (iconX * stride) + cellPad;
			int screenY = y + (iconY * stride) + cellPad;
			if (selectedIndex == i) {
				g.l(screenX - (GameCanvas.isTouch ? 2 : 1),
						screenY - (GameCanvas.isTouch ? 2 : 1),
						cellSize + cellPad, cellSize + cellPad);
			}
			g.t(x, y + scrollPos, gridWidth, gridHeight);
			GameIcon.drawIconLong(g, (long) items[i], screenX + iconPad,
					screenY + iconPad);
			int count = counts[i];
			// Negative counts are skipped, which hides BetScreen's first two entries.
			if (count >= 0 && i <= counts.length - 1) {
				Fonts.numberFont.drawString(g, String.valueOf(count),
						screenX + iconPad + 9, screenY + iconPad + 10, 0);
			}
			iconX++;
			if (iconX > perRow - 1) {
				iconY++;
				iconX = 0;
			}
		}
		if (scrollable) {
			g.w(0, scrollPos);
			g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
		}
	}

	// Animate scroll position toward target offset
	public final void smoothScroll() {
		if (scrollable && scrollPos != scrollOffset) {
			// The step is scaled by 16, and its low four bits carry over in scrollFraction; moving
			// from 0 toward 100, the first call advances 25.
			scrollStep = (scrollOffset - scrollPos) << 2;
			int combined = scrollStep + scrollFraction;
			scrollPos += combined >> 4;
			scrollFraction = combined & 0xf;
		}
	}

	/**
	 * Before clamping, index 13 with 6 per row and a 20-pixel stride targets row 2, offset 40.
	 */
	public void clampScroll() {
		// One stride per row of perRow cells, kept within the content height and never above the
		// top.
		int row = selectedIndex / perRow;
		scrollOffset = row * cellStride;
		if (scrollOffset > rowCount * cellStride - gridHeight) {
			scrollOffset = rowCount * cellStride - gridHeight;
		}
		if (scrollOffset < 0) {
			scrollOffset = 0;
		}
	}

	public int selectedIndex;
	public int scrollOffset;
	private int items[];
	private int itemCount;
	private int cellSize;
	private int cellPad;
	private int cellSpacing;
	private int iconPad;
	private int cellStride;
	private int perRow;
	private int rowCount;
	private int originY;
	private int originX;
	public int gridWidth;
	private int gridHeight;
	private int scrollRange;
	private int dragStartOffset;
	private boolean dragActive;
	private boolean scrollable;
	private static int scrollPos;
	private static int scrollFraction;
	private static int scrollStep;
}
