/*
 * Shows a scrollable grid of avatar tiles and sends the chosen tile's index to the server. The
 * SceneManager.mode entries are split across two pages. The first page holds the first mode -
 * unlockFlags.length entries, and the second holds the remaining unlockFlags.length entries,
 * reached through an extra offset in paint and confirmSelection. onEnter must run first because it
 * sets columns, rows and maxScrollY, which input, clampScroll and paint all depend on. Input sets
 * the target scrollY, update moves realScrollY toward it on each tick, and paint shifts the
 * drawing by realScrollY.
 */
package game2;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class ItemGridScreen extends GameScreen {

	public static ItemGridScreen instance;

	/**
	 * Index of the selected tile within the current page; because it is static, every instance
	 * shares it, and onEnter resets it to the middle tile.
	 */
	private static int pieceSelecting;
	private static int pieceW0;
	private static int PIECE_W = 100;
	private static int BOX_W = 80;
	private static int BOX_H = 50;
	private static int[] pieceOffsets;
	private static int count;
	/**
	 * Sized from SceneManager.mode when the class loads; the same assignment seeds count, which
	 * onEnter later overwrites with the page's item count.
	 */
	private static int[] pieceOffsetsX = new int[count = SceneManager.mode];
	private int scrollY;
	private int realScrollY;
	private int scrollYStart;
	private int scrollYAdd;
	private int maxScrollY;
	private int columns;
	private int originX;
	private int rows;
	private int scrollOffsetY;
	private int itemCount;

	public boolean secondPage;
	/**
	 * playerDead is true while a drag is in progress, and dragStartY holds realScrollY from the
	 * moment the drag began.
	 */
	private int dragStartY = 0;
	private boolean playerDead = false;

	public ItemGridScreen() {
	}

	@Override
	public final void onEnter() {
		// The second page shows unlockFlags.length entries; the first page shows the rest of the
		// SceneManager.mode entries.
		itemCount = secondPage ? CharacterSelectScreen.unlockFlags.length
				: SceneManager.mode - CharacterSelectScreen.unlockFlags.length;
		count = this.itemCount;

		// cells are 90 pixels wide; center the grid horizontally
		columns = GameCanvas.wdith / 90;
		// Half of the leftover width plus 40 places originX at the centre of the first column: a
		// width of 240 gives 2 columns and (240 - 180) / 2 + 40 = 70.
		originX = (GameCanvas.wdith - (columns * 90) >> 1) + 40;

		BattleScreen.insert = new EventSink();
		for (int i = 0; i < count; i++) {
			pieceOffsetsX[i] = PIECE_W * i;
		}

		pieceW0 = GameCanvas.wdith >> 1;
		pieceSelecting = count / 2;
		scrollOffsetY = (pieceW0 - pieceOffsetsX[pieceSelecting]) / 2;

		if (pieceOffsets == null) {
			pieceOffsets = new int[] { -50, 100, 190 };
		}
		this.leftItem = new MenuItem(Strings.back(), new BackAction(this));
		this.rightItem = new MenuItem(Strings.start(), new CancelAction());

		int headerHeight = GameScreen.bottomBarHeight + 5;
		// Visible grid height: the screen height minus the bottom bar and a 5-pixel margin.
		scrollOffsetY = GameCanvas.hieght - headerHeight;

		// Ceiling division: 7 items over 2 columns gives 4 rows.
		rows = itemCount / columns;
		if (itemCount % columns != 0) {
			rows++;
		}
		// rows are 57 pixels high
		maxScrollY = rows * 57 + 40 - scrollOffsetY;
		// maxScrollY is the content height (rows * 57 + 40) minus the visible height, floored at 0
		// so short grids never scroll. For example, 4 rows with a visible height of 250 give 268 -
		// 250 = 18.
		if (maxScrollY < 0)
			maxScrollY = 0;

		// Must follow the maxScrollY calculation, because clampScroll clamps against it.
		clampScroll();
		super.onEnter();
	}

	/**
	 * The target keeps the selected row, whose centre is at row * 57 + 60, in view, and is clamped
	 * to the range 0 to maxScrollY. When the first or last tile is selected, including after a
	 * wrap-around, realScrollY jumps straight to the target instead of easing there.
	 */
	private void clampScroll() {
		// scroll so selected piece is at center of screen
		scrollY = pieceSelecting / columns * 57 + 60
				- (GameCanvas.hieght / 2 - GameScreen.bottomBarHeight);
		if (scrollY > maxScrollY)
			scrollY = maxScrollY;
		if (scrollY < 0)
			scrollY = 0;
		if (pieceSelecting == itemCount - 1 || pieceSelecting == 0)
			realScrollY = scrollY;
	}

	@Override
	public final void update() {
		// Moves a quarter of the gap per tick: the gap times 4, plus the carried remainder, is
		// shifted right by 4, and the low four bits are kept in scrollYStart. A gap of 40 moves 10
		// at once; a gap of 1 builds up a carry of 4, 8 and 12 before moving on the fourth tick.
		if (realScrollY != scrollY) {
			scrollYAdd = (scrollY - realScrollY) << 2;
			realScrollY += (scrollYAdd + scrollYStart) >> 4;
			scrollYStart = (scrollYAdd + scrollYStart) & 15;
		}
	}

	@Override
	public final void handleInput() {
		// An exception in any step is caught and dropped, which ends this frame's input handling.
		try {
			super.handleInput();

			// Navigate up (previous row)
			if (GameCanvas.inputKey[2]) {
				pieceSelecting -= columns;
				if (pieceSelecting < 0) {
					// Moving up from the top row wraps to the last tile, not to the same column in
					// the bottom row.
					pieceSelecting = itemCount - 1;
				}
				clampScroll();
			}
			// Navigate down (next row)
			if (GameCanvas.inputKey[8]) {
				pieceSelecting += columns;
				if (pieceSelecting > itemCount - 1) {
					// Moving down past the end wraps to tile 0.
					pieceSelecting = 0;
				}
				clampScroll();
			}
			// Navigate left
			if (GameCanvas.inputKey[4]) {
				pieceSelecting--;
				if (pieceSelecting < 0) {
					// Left and right wrap using count, which onEnter set equal to itemCount.
					pieceSelecting = count - 1;
				}
				scrollOffsetY = (pieceW0 - pieceOffsetsX[pieceSelecting]) / 2;
				clampScroll();
			}
			// Navigate right
			if (GameCanvas.inputKey[6]) {
				pieceSelecting++;
				if (pieceSelecting >= count) {
					pieceSelecting = 0;
				}
				scrollOffsetY = (pieceW0 - pieceOffsetsX[pieceSelecting]) / 2;
				clampScroll();
			}
			GameScreen.updateBase();

			// Touch drag scrolling
			if (GameCanvas.onTouch) {
				// The first frame of a drag records realScrollY; later frames add xTouch - yTouch
				// to that start and clamp the result to the range 0 to maxScrollY.
				if (!playerDead) {
					dragStartY = realScrollY;
					playerDead = true;
				}
				scrollY = dragStartY
						+ (GameCanvas.xTouch - GameCanvas.yTouch);
				if (scrollY < 0) {
					scrollY = 0;
				}
				if (scrollY > maxScrollY) {
					scrollY = maxScrollY;
				}
			}

			// Touch click to select piece
			if (GameCanvas.onClick) {
				// A release clears the drag flag, and it counts as a tap only if xTouch and yTouch
				// differ by less than 10.
				playerDead = false;
				if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10) {
					int touchPieceY = GameCanvas.pointerX - 10;
					int headerHeight = GameScreen.topBarHeight + 5;
					// The row comes from the scrolled y minus the top bar and a 5-pixel margin:
					// with scrollY 0, yTouch 150 and a top bar of 20, (150 - 25) / 57 gives row 2.
					// The column comes from pointerX - 10 divided by the 90-pixel cell width.
					int clickRow = (scrollY + GameCanvas.yTouch - headerHeight)
							/ 57;
					int newSelection = clickRow * columns + touchPieceY / 90;
					// Tapping the tile that is already selected runs the left item's action, or
					// the middle item's action if there is no left item.
					if (newSelection == pieceSelecting) {
						if (this.leftItem != null) {
							this.leftItem.action.run();
						} else if (middleItem != null) {
							this.middleItem.action.run();
						}
					}
					// Taps outside the page's range leave the selection unchanged.
					if (newSelection >= 0 && newSelection < itemCount) {
						pieceSelecting = newSelection;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public final void paint(q g) {
		Background.draw(g);

		// clip below the title bar and apply the scroll offset
		g.t(0, 20, GameCanvas.wdith, GameCanvas.hieght - 20);
		g.w(0, -realScrollY);

		// extra moves the avatar and name lookups onto the second page's part of the shared
		// arrays.
		int extra = secondPage ? SceneManager.mode
				- CharacterSelectScreen.unlockFlags.length : 0;

		for (int i = 0; i < itemCount; i++) {
			int col = i % columns;
			int row = i / columns;
			int cx = col * 90 + originX;
			int cy = row * 57 + 60;
			// The selected tile gets an extra call sized BOX_W + 10 by BOX_H + 10 around the same
			// centre, issued before the cell's own call.
			if (i == pieceSelecting) {
				g.u(3684546);
				g.l(cx - (BOX_W >> 1) - 5,
						cy - (BOX_H >> 1) - 5, BOX_W + 10,
						BOX_H + 10);
			}
			g.u(16777215);
			g.l(cx - (BOX_W >> 1) + 1,
					cy - (BOX_H >> 1) + 1, BOX_W - 2,
					BOX_H - 2);
			// A missing or out-of-range avatar is skipped without stopping the loop.
			try {
				v img = CharacterSelectScreen.avatarImages[i + extra];
				if (img != null) {
					g.d(img, cx, cy, 3);
					g.d(CharacterSelectScreen.frameImage, cx, cy, 3);
				}
			} catch (Exception e) {
			}
		}

		// reset clip and translation for the title bar
		g.t(0, 0, 1000, 1000);
		g.w(-g.r(), -g.s());
		g.u(1133755);
		g.l(0, 0, GameCanvas.wdith, 20);
		// The title numbers the tile from 1 within the page, while the name is looked up in the
		// full list through extra.
		Fonts.title.drawString(g, (pieceSelecting + 1) + ". "
				+ SceneManager.names[pieceSelecting + extra],
				GameCanvas.wdith >> 1, 2, 2);
		
		super.paint(g);
	}

	@Override
	public final void tick() {
		// Each tick only advances the scroll easing.
		update();
	}

	/**
	 * Sends the absolute index, page offset plus selection, as a byte: on the second page with
	 * offset 12 and selection 3 it sends 15. Nothing is sent if the selection is beyond this
	 * page's count.
	 */
	protected final void confirmSelection() {
		GameCanvas.sendDialogWating(Strings.waiting());
		int index = secondPage ? SceneManager.mode
				- CharacterSelectScreen.unlockFlags.length : 0;
		if (pieceSelecting < itemCount) {
			index += pieceSelecting;
			if (index != -1) {
				GameClient.getInstance().sendSelection((byte) index);
				GameCanvas.showNotice(Strings.done());
			}
		}
	}
}
