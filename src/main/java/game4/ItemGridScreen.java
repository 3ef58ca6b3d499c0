/*
 * Shows a scrollable grid of map portraits, moves a selection with keys or taps, and sends the
 * chosen map index to the server. init sizes the grid from the screen width and map counts.
 * handleInput changes selectedIndex and the target scroll, onTick eases the drawn scroll toward
 * it, and paint draws from the eased value. Selection and slot arrays are static, so they are
 * shared by every instance.
 */
package game4;

import javax.microedition.lcdui.GdxGraphics;
import javax.microedition.lcdui.GdxImage;

/**
 * Scrollable grid of selectable entries with touch selection.
 */
public final class ItemGridScreen extends BaseScreen {
	public static ItemGridScreen current;

	private static int selectedIndex;

	/**
	 * scrollY is the target offset, scrollShown the drawn offset, and scrollFraction the leftover
	 * sixteenths carried between easing steps.
	 */
	private int scrollY, scrollShown, scrollFraction;
	private int scrollStep;
	private int maxScroll;

	private int columns, gridOriginX;
	private int rows;

	private static int centerX;
	private int centerOffset;

	private static int itemWidthSlot = 100;

	private static int cellWidth = 80, cellHeight = 50;

	private static int[] columnOffsets;

	private int visibleCount;

	private static int slotCount;
	/**
	 * Sized once at class load from MapSpawnManager.mapId. init fills slotCount entries, so
	 * slotCount must not exceed that size.
	 */
	private static int[] columnPositions = new int[slotCount = MapSpawnManager.mapId];

	public boolean hasPrefix;

	private int touchStartScroll = 0;
	private boolean dragging = false;

	// ==================== SCROLL ====================
	private void clampScroll() {
		// Aims the selected row's centre, 60 + row * 57, at half the screen height less
		// bottomMargin. Row 3 gives 231 before that subtraction.
		scrollY = selectedIndex / columns * (cellHeight + 7) + 60 - (GameCanvas.hieght / 2 - bottomMargin);

		if (scrollY > maxScroll)
			scrollY = maxScroll;
		if (scrollY < 0)
			scrollY = 0;

		// At the first or last cell, where wrapping jumps across the grid, the drawn offset snaps
		// to the target instead of easing.
		if (selectedIndex == visibleCount - 1 || selectedIndex == 0) {
			scrollShown = scrollY;
		}
	}

	public final void init() {
		// With the prefix the grid shows the last levels.length maps; without it, the maps before
		// them.
		if (hasPrefix)
			visibleCount = RoomScreen.levels.length;
		else
			visibleCount = MapSpawnManager.mapId - RoomScreen.levels.length;
		slotCount = visibleCount;

		// Cells are 90 pixels apart. A 240-wide screen gives 2 columns, and gridOriginX = (60 >>
		// 1) + 40 = 70, the first cell's centre.
		columns = GameCanvas.wdith / 90;
		gridOriginX = ((GameCanvas.wdith - columns * 90) >> 1) + 40;

		GameplayScreen.actionQueue = new GameState();

		for (int i = 0; i < slotCount; i++) {
			columnPositions[i] = itemWidthSlot * i;
		}

		centerX = GameCanvas.wdith >> 1;
		selectedIndex = slotCount / 2;
		centerOffset = (centerX - columnPositions[selectedIndex]) / 2;

		if (columnOffsets == null) {
			columnOffsets = new int[] {-50, 100, 190};
		}

		leftCommand = new MenuItem2(Strings.labelOk(), new SelectItemAction(this));
		rightCommand = new MenuItem2(Strings.labelBack(), new BackAction());

		// This later value, the visible height above the bottom margin, is the one maxScroll uses.
		centerOffset = GameCanvas.hieght - (bottomMargin + 5);

		rows = visibleCount / columns;
		if (visibleCount % columns != 0)
			rows++;
		maxScroll = rows * (cellHeight + 7) + 40 - centerOffset;
		if (maxScroll < 0)
			maxScroll = 0;

		clampScroll();
		super.init();
	}

	public final void updateScroll() {
		if (scrollShown != scrollY) {
			// Moves a quarter of the remaining distance per tick, in sixteenths. From 0 toward 100
			// it steps 400 >> 4 = 25, then 300 >> 4 = 18 with 12 carried.
			scrollStep = (scrollY - scrollShown) << 2;
			int total = scrollFraction + scrollStep;
			scrollShown += total >> 4;
			scrollFraction = total & 0xF;
		}
	}

	public final void handleInput() {
		int row;

		try {
			super.handleInput();
			if (GameCanvas.inputKey[2]) {
				// Moves one row back, wrapping to the last cell when it passes the start.
				selectedIndex -= columns;
				if (selectedIndex < 0)
					selectedIndex = visibleCount - 1;
				clampScroll();
			}

			if (GameCanvas.inputKey[8]) {
				selectedIndex += columns;
				if (selectedIndex > visibleCount - 1)
					selectedIndex = 0;
				clampScroll();
			}

			if (GameCanvas.inputKey[4]) {
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = slotCount - 1;
				centerOffset = (centerX - columnPositions[selectedIndex]) / 2;
				clampScroll();
			}

			if (GameCanvas.inputKey[6]) {
				selectedIndex++;
				if (selectedIndex >= slotCount)
					selectedIndex = 0;
				centerOffset = (centerX - columnPositions[selectedIndex]) / 2;
				clampScroll();
			}
			handleBaseInput();
			if (GameCanvas.onTouch) {
				if (!dragging) {
					touchStartScroll = scrollShown;
					dragging = true;
				}
				int delta = GameCanvas.xTouch - GameCanvas.yTouch;
				scrollY = touchStartScroll + delta;

				if (scrollY < 0)
					scrollY = 0;
				if (scrollY > maxScroll)
					scrollY = maxScroll;
			}

			if (GameCanvas.onClick) {
				dragging = false;
				// Only a press that moved less than 10 pixels counts as a tap; a drag just
				// scrolls.
				if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10) {
					int topOffset = topMargin + 5;
					// Maps the tap to a cell through the target scroll, with rows 57 pixels and
					// columns 90 pixels, and ignores taps outside the grid.
					row = (scrollY + (GameCanvas.yTouch - topOffset)) / (cellHeight + 7);
					int col = (GameCanvas.clickX - 10) / 90;
					int idx = row * columns + col;
					if (col < 0 || col >= columns || idx < 0 || idx >= visibleCount)
						return;

					// tapping the already selected cell triggers its command
					if (idx == selectedIndex) {
						// leftCommand takes precedence; centerCommand runs only when there is no
						// left command.
						if (leftCommand == null) {
							if (centerCommand != null)
								centerCommand.action.run();
						} else
							leftCommand.action.run();
					}

					selectedIndex = idx;
				}

			}
		} catch (Exception e) {
		}
	}

	public final void paint(GdxGraphics graphics) {
		ScreenBackground.drawBg(graphics);
		graphics.setClip(0, 20, GameCanvas.wdith, GameCanvas.hieght - 20);
		graphics.translate(0, -scrollShown);

		// Portrait and name arrays are indexed by grid position plus this offset.
		int prefix = hasPrefix ? MapSpawnManager.mapId - RoomScreen.levels.length : 0;

		for (int i = 0; i < visibleCount; i++) {
			int col = i % columns;
			int row = i / columns;

			int cx = gridOriginX + col * 90;
			int cy = 60 + row * (cellHeight + 7);

			if (i == selectedIndex) {
				graphics.setColor(0x3838C2);
				graphics.fillRect(cx - (cellWidth >> 1) - 5, cy - (cellHeight >> 1) - 5, cellWidth + 10,
								  cellHeight + 10);

			}
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(cx - (cellWidth >> 1) + 1, cy - (cellHeight >> 1) + 1, cellWidth - 2, cellHeight - 2);
			try {
				GdxImage icon = RoomScreen.portraits[i + prefix];
				if (icon != null) {
					graphics.drawImage(icon, cx, cy, 3);
					graphics.drawImage(RoomScreen.frame, cx, cy, 3);
				}
			} catch (Exception e) {
			}

		}

		graphics.setClip(0, 0, 1000, 1000);
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());

		graphics.setColor(0x114CBB);
		graphics.fillRect(0, 0, GameCanvas.wdith, 20);
		TextRenderer.defaultFont.drawText(graphics,selectedIndex + 1 + ". " + MapSpawnManager.names[selectedIndex + prefix],
											   GameCanvas.wdith >> 1, 2, 2);

		super.paint(graphics);
	}

	public final void onTick() {
		updateScroll();
	}

	protected final void handleSelection() {
		GameCanvas.sendDialogWating(Strings.textLoading());
		// With mapId 10, 4 levels and the prefix, grid cell 2 sends map 8; without the prefix it
		// sends 2.
		int actualIndex = hasPrefix ? MapSpawnManager.mapId - RoomScreen.levels.length : 0;
		if (selectedIndex < visibleCount) {
			actualIndex += selectedIndex;

			if (actualIndex != -1) {
				Network.getInstance().sendSelection((byte) actualIndex);
				GameCanvas.showMessage(Strings.textDone());
			}
		}
	}
}
