/*
 * Lays out an array of item ids as a grid of cells, tracks the selected index, and scrolls
 * vertically so the selection stays in view. handleInput moves the selection with keys (up and
 * down by a row, left and right wrapping at the ends) or with taps, and sets scrollOffset as the
 * scroll target. animateScroll eases the static scrollPos toward that target, and paint draws the
 * cells offset by it. Taps are measured against the origin saved by the most recent paint call, so
 * paint must run before taps are handled.
 */
package game2;

import javax.microedition.lcdui.q;

public final class ItemGrid {


	public int selected;

	public int scrollOffset;

	private int originX;
	private int originY;
	private int padding = 4;
	private int startOffset = 0;
	private boolean offsetSet = false;
	private int[] items;
	private int cellIndex;
	private int itemCount;
	private int margin;
	private int cellSize;
	/**
	 * Rows needed for all items, rounded up: 10 items in 4 columns give 3.
	 */
	private int rowCount;
	private int cellStride;
	public int gridWidth;
	private int gridHeight;
	private int stepSize;
	private boolean scrollable;

 
	/**
	 * The rows argument only sets the visible height. For example, on touch the stride is 41, so 2
	 * rows give 82 - 2 = 80 pixels; stepSize is two strides.
	 */
	public ItemGrid(int[] items, int columns, int rows) {
		this.items = items;
		this.cellIndex = 4;
		this.itemCount = items.length;
		this.margin = 2;
		if (!GameCanvas.isTouch) {
			cellSize = 16;
			padding = 0;
		} else {
			cellSize = 37;
			padding = 9;
		}
		this.cellStride = this.cellSize + 4;
		this.columns = columns;
		this.rowCount = items.length / columns;
		if (items.length % columns != 0) {
			this.rowCount++;
		}
		this.gridWidth = columns * this.cellStride;
		this.gridHeight = rows * this.cellStride;
		if (GameCanvas.isTouch) {
			this.gridHeight -= 2;
		}

		stepSize = cellStride << 1;
		scrollable = true;
	}
	private int columns;

	public final void handleInput() {
		if (GameCanvas.inputKey[2]) {
			GameScreen.upHeld = false;
			// Up and down stop at the first and last item, while left and right wrap around.
			this.selected -= columns;
			if (this.selected < 0) {
				this.selected = 0;
			}
			this.clampScroll();
		}

		if (GameCanvas.inputKey[8]) {
			GameScreen.downHeld = false;
			this.selected += columns;
			if (this.selected > this.items.length - 1) {
				this.selected = this.items.length - 1;
			}
			this.clampScroll();
		}

		if (GameCanvas.inputKey[4]) {
			GameScreen.leftHeld = false;
			this.selected--;
			if (this.selected < 0) {
				this.selected = this.items.length - 1;
			}
			this.clampScroll();
		}
		if (GameCanvas.inputKey[6]) {
			GameScreen.rightHeld = false;
			this.selected++;
			if (this.selected > this.items.length - 1) {
				this.selected = 0;
			}
			this.clampScroll();
		}
		if (!GameCanvas.isTouch) {
			if (scrollable) {
				// Without touch, the selected row's top edge becomes the target once it leaves the
				// band from scrollPos to scrollPos plus two strides. With 6 columns and a stride
				// of 20, index 18 gives 60 > 0 + 40, so the target becomes 20.
				int offset = this.selected / this.columns * (this.cellIndex + this.cellSize);
				if (offset > scrollPos + stepSize) {
					offset -= stepSize;
					this.scrollOffset = offset;
				} else if (offset < scrollPos) {
					this.scrollOffset = offset;
				}
			}
		}
		// Touch cell pitch of 41, used both for hit-testing and in paint.
		int pady = this.cellIndex + 37;
		if (GameCanvas.onTouch) {
			if (!offsetSet) {
				startOffset = scrollPos;
				offsetSet = true;
			}
			// Dragging adds the difference between GameCanvas.xTouch and GameCanvas.yTouch to the
			// offset captured when the drag began.
			if ((scrollOffset = startOffset + (GameCanvas.xTouch - GameCanvas.yTouch)) < 0) {
				scrollOffset = 0;
			}
			// The upper clamp runs last. When the rows fit inside gridHeight, its bound is
			// negative and the offset stays at 0.
			if (this.scrollOffset > this.rowCount * pady - this.gridHeight) {
				this.scrollOffset = Math.max(0, this.rowCount * pady - this.gridHeight);
			}
		}
		if (GameCanvas.onClick) {
			offsetSet = false;
			// A release counts as a tap only if that difference is under 10 pixels and inside the
			// grid. With originY 100, margin 2, scroll 0 and yTouch 150, the row is 48 / 41 = 1.
			if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10
					&& GameCanvas.checkClick(originX, originY, gridWidth, gridHeight)) {
				int row = (scrollOffset + GameCanvas.yTouch - originY - this.margin) / pady;
				int col = (GameCanvas.field_12 - originX - this.margin) / pady;
				int index = row * this.columns + col;
				// tapping the already selected cell triggers the screen's command
				if (index == selected) {
					if (GameCanvas.cScreen == UnitShopScreen.instance) {
						if (UnitShopScreen.instance.leftCommand != null) {
							UnitShopScreen.instance.leftCommand.action.run();
						}
					}
					if (GameCanvas.cScreen == CharacterSelectScreen.instance) {
						if (CharacterSelectScreen.instance.centerCommand != null) {
							CharacterSelectScreen.instance.centerCommand.action.run();
						}
					}
				}
				// The index is clamped to the item range after the comparison above, so a tap past
				// the last cell selects the last item.
				this.selected = index;
				if (this.selected < 0) {
					this.selected = 0;
				}
				if (this.selected > this.items.length - 1) {
					this.selected = this.items.length - 1;
				}
			}
		}
	}

	public final void paint(int x, int y, q g, int[] counts) {
		originX = x;
		originY = y;
		int size;

		if (scrollable) {
			g.t(x - 2, y - 2, gridWidth + 4, gridHeight + 18);
			g.u(4156571);
			g.m(x - 2, y - 2, gridWidth + 4, gridHeight + 6, 6, 7);
			g.w(0, -scrollPos);
		}
		g.u(
				(GameCanvas.isTouch ? 16767817 : ((GameCanvas.gameTick % 5) <= 2 ? 0 : 16777215)));
		// The touch layout uses the fixed 41 pitch instead of cellStride.
		int step = GameCanvas.isTouch ? this.cellIndex + 37 : this.cellStride;
		int col = 0;
		int row = 0;
		for (int i = 0; i < this.itemCount; i++) {
			int ix = x + col * step + this.margin;
			int iy = y + row * step + this.margin;
			if (this.selected == i) {
				g.l(ix - (GameCanvas.isTouch ? 2 : 1), iy - (GameCanvas.isTouch ? 2 : 1), this.cellSize + this.margin, this.cellSize + this.margin);
			}
			g.t(x, y + scrollPos,
					 gridWidth, gridHeight
							);
			Chip.drawCoin(g, this.items[i], ix + this.padding,
					 iy + this.padding);
			// counts must hold at least itemCount entries, because counts[i] is read before the
			// length test. Negative entries draw no number.
			if ((size = counts[i]) >= 0 && i <= counts.length - 1) {
				Fonts.countFont.drawString(g, String.valueOf(size), ix + 9 + this.padding,
						iy + 10 + this.padding, 0);
			}
			col++;
			if (col > this.columns - 1) {
				row++;
				col = 0;
			}
		}
		if (scrollable) {
			g.w(0, scrollPos);
			g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
		}
	}

	public final void animateScroll() {
		if (scrollable) {
			int cur = scrollPos;
			int target = scrollOffset;
			if (cur != target) {
				// eases towards the target in 1/16 steps, keeping the remainder
				int diff = scrollVelocity = target - cur << 2;
				int accum = scrollRemainder + diff;
				scrollPos = cur + (accum >> 4);
				scrollRemainder = accum & 0xf;
			}
		}
	}

	/**
	 * Static, so every ItemGrid shares one scroll position.
	 */
	private static int scrollPos;
	private static int scrollRemainder;
	private static int scrollVelocity;

	/**
	 * Example: 10 items, 4 columns, stride 20 and gridHeight 60 give rowCount 3 and a bound of 0,
	 * so selecting index 9 (row 2, offset 40) clamps to 0.
	 */
	public void clampScroll() {
		int selected = this.selected;
		// One stride per row of columns items, kept within the content height and never above
		// the top.
		if ((scrollOffset = selected / this.columns * this.cellStride) < 0) {
			scrollOffset = 0;
		}
		if (this.scrollOffset > this.rowCount * this.cellStride - this.gridHeight) {
			this.scrollOffset = Math.max(0, this.rowCount * this.cellStride - this.gridHeight);
		}
	}
}
