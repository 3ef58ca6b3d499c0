/*
 * Lists levels as 50-pixel rows showing name, slot prices and count, and lets the user choose one
 * and open a quantity prompt for one of its two price slots. setLevels stores the list and
 * maxScroll. handleInput moves selectedIndex by keys or taps and calls rebuildMenu, so the left
 * button matches the selected level's prices. update eases scrollOffset toward scrollTarget.
 * quantity and pendingSlot are written by QuantityPromptAction and QuantityConfirmAction and read
 * by SendRepeatAction. setLevels must run before onEnter, since rebuildMenu reads the selected
 * level.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.q;

public final class LevelSelectScreen extends BaseScreen {
	public static LevelSelectScreen instance;

	private Vector levels;
	private int selectedIndex;
	private int scrollOffset;
	private int scrollTarget;
	private int scrollStep;
	private int maxScroll;
	private int touchStartScroll = 0;

	private boolean touchActive = false;
	/**
	 * quantity is how many requests SendRepeatAction sends; pendingSlot is the slot 0 or 1 set by
	 * the prompt, -1 until then.
	 */
	int quantity = 1;
	int pendingSlot = -1;

	/**
	 * A price of -1 marks a slot as unavailable: with both slots priced, a submenu offers both;
	 * with one, its item is the left button; with neither, leftButton keeps its previous value.
	 */
	private void rebuildMenu() {
		MenuItem quantityItem = new MenuItem(Strings.quantityLabel(), new QuantityPromptAction(this, this, 0));
		MenuItem repeatItem = new MenuItem(Strings.repeatLabel(), new QuantityPromptAction(this, this, 1));
		if (selectedLevel().price != -1 && selectedLevel().altPrice != -1) {
			leftButton = new MenuItem("Menu", new SubMenuAction(quantityItem, repeatItem));
		} else if (selectedLevel().price != -1) {
			leftButton = quantityItem;
		} else if (selectedLevel().altPrice != -1) {
			leftButton = repeatItem;
		}

		rightButton = new MenuItem(Strings.closeLabel(), new BackAction());
	}

	@Override
	public final void onEnter() {
		super.onEnter();
		rebuildMenu();
		GameCanvas.clean();
	}

	@Override
	public final void updateScroll() {
		if (this.scrollOffset != this.scrollTarget) {
			// Moves a quarter of the remaining distance, but at least 1 in the right direction, so
			// a gap of 3 (3 >> 2 = 0) still closes.
			this.scrollStep = this.scrollTarget - this.scrollOffset >> 2;
			if (this.scrollStep == 0) {
				this.scrollStep = this.scrollTarget > this.scrollOffset ? 1 : -1;
			}
			this.scrollOffset += this.scrollStep;
		}
	}

	@Override
	public final void handleInput() {
		super.handleInput();
		boolean keyMoved = true;
		if (GameCanvas.inputKey[8]) {
			GameCanvas.inputKey[8] = false;

			if (++this.selectedIndex == this.levels.size()) {
				this.selectedIndex = 0;
			}
		} else if (GameCanvas.inputKey[2]) {
			GameCanvas.inputKey[2] = false;
			if (--this.selectedIndex < 0) {
				this.selectedIndex = this.levels.size() - 1;
			}
		} else {
			keyMoved = false;
		}

		if (keyMoved) {
			// Targets selectedIndex * 50 - (viewHeight - 2 * titleHeight) to keep the row in view,
			// clamped to 0..maxScroll; at the first or last row the offset jumps there at once.
			if ((this.scrollTarget = this.selectedIndex * 50 - (GameCanvas.viewHeight
					- titleHeight * 2)) < 0) {
				this.scrollTarget = 0;
			}

			if (this.scrollTarget > this.maxScroll)
				this.scrollTarget = this.maxScroll;
			if (this.selectedIndex == this.levels.size() - 1 || this.selectedIndex == 0) {
				scrollOffset = scrollTarget;
			}
			rebuildMenu();
		}
		if (GameCanvas.onTouch) {
			if (!touchActive) {
				touchStartScroll = scrollOffset; // scroll hiện tại khi bắt đầu vuốt
				touchActive = true;
			}
			int deltaY = GameCanvas.xTouch - GameCanvas.yTouch;
			this.scrollTarget = touchStartScroll + deltaY;
			if (this.scrollTarget > maxScroll)
				this.scrollTarget = maxScroll;
			if (this.scrollTarget < 0)
				this.scrollTarget = 0;

		}
		// A release above the footer with movement under 10 pixels picks row (scrollTarget +
		// yTouch - titleHeight) / 50, e.g. target 100, yTouch 80, titleHeight 30 gives 150 / 50 =
		// 3; tapping the selected row runs the left or center action.
		if (GameCanvas.onClick) {
			touchActive = false;
			int deltaY = GameCanvas.xTouch - GameCanvas.yTouch;
			if (GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - footerHeight)
					&& Math.abs(deltaY) < 10) {
				int start = titleHeight;
				int newIndex = (int) ((scrollTarget + GameCanvas.yTouch - start) / 50);

				if (newIndex == selectedIndex) {
					if (leftButton == null) {
						if (centerButton != null) {
							centerButton.action.run();
						}
					} else {
						leftButton.action.run();
					}
				}
				selectedIndex = newIndex;
				if (selectedIndex < 0) {
					selectedIndex = 0;
				}
				if (selectedIndex >= levels.size()) {
					selectedIndex = levels.size() - 1;
				}
				rebuildMenu();
			}
		}

	}

	@Override
	public final void paint(q g) {
		g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
		Background.paint(g);
		Backdrop.paint(g);
		int x = 0;

		while (x <= GameCanvas.wdith) {
			g.d(RoomScreen.background, x, GameCanvas.hieght - 62, 0);
			x += 32;
		}

		Fonts.titleFont.drawText(g, Strings.levelsTitle(), 10, 3, 0);
		g.w(0, 30);
		int labelHeight = 0;

		int yPos = 0;
		g.t(0, 1, GameCanvas.wdith, (GameCanvas.hieght - (25 + titleHeight)));
		g.w(0, -scrollOffset);
		for (labelHeight = 0; labelHeight < this.levels.size(); ++labelHeight) {
			// The selected row's highlight is drawn whether or not the row passes the visibility
			// check below; text is drawn only for rows that pass it.
			if (labelHeight == this.selectedIndex) {
				g.u(0xffd200);
				g.l(0, yPos, GameCanvas.wdith, 49);
			}
			if (labelHeight * 50 > -g.s() && labelHeight * 50 < -g.s() + GameCanvas.hieght) {
				LevelItem item = (LevelItem) this.levels.elementAt(labelHeight);
				String name = item.name;
				Fonts.smallFont.drawText(g, "Level: " + (int) item.level + ": " + name, 5, yPos, 0);

				String slotLabel = Strings.slotLabel() + ": ";
				// With both prices, the label shows the price, its suffix, a dash and altPrice
				// with the slot word; otherwise only the prices that are not -1 are shown.
				if (item.price != -1 && item.altPrice != -1) {
					slotLabel += item.price + Strings.suffix() + " - " + item.altPrice + " " + Strings.slotWord();
				} else {
					if (item.price != -1) {
						slotLabel += item.price + Strings.suffix();
					}

					if (item.altPrice != -1) {
						slotLabel += item.altPrice + Strings.slotWord();
					}

				}
				Fonts.bodyFont.drawText(g, slotLabel, 5, yPos + 18, 0);
				Fonts.bodyFont.drawText(g,
						Strings.countLabel() + ": " + ((int) item.count) + " " + Strings.countUnit(), 5, yPos + 34, 0);

			}
			yPos += 50;
		}

		super.paint(g);
	}

	@Override
	public final void update() {
		Backdrop.update();
		updateScroll();
	}

	public final void setLevels(Vector levels) {
		this.levels = levels;
		// E.g. 8 levels, hieght 320, titleHeight 30, footerHeight 30: 400 - 260 + 10 = 150; a list
		// that fits gives 0.
		this.maxScroll = this.levels.size() * 50 - (GameCanvas.hieght - (titleHeight + footerHeight)) + 10;
		if (this.maxScroll < 0) {
			this.maxScroll = 0;
		}
	}

	/**
	 * Vector.elementAt throws when the list is empty or the index is out of range.
	 */
	public final LevelItem selectedLevel() {
		return (LevelItem) this.levels.elementAt(this.selectedIndex);
	}
}
