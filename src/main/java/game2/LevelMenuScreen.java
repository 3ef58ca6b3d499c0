/*
 * Lists priced levels in 50-px rows showing level, name, price or prices and period, navigated by
 * keys, drags and taps. Here sliderPos is the scroll target and scrollOffset eases toward it in
 * animateScroll. rebuildMenu reads selectedLevel, so setLevels must run before onShow. A price
 * option runs QuantityPromptAction, which stores pendingLevelIndex and quantity on this screen for
 * QuantityInputAction and RepeatSendAction.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.q;

public final class LevelMenuScreen extends GameScreen {
	private Vector levels;
	private int sliderPos;
	private int scrollOffset;
	private int scrollVelocity;
	private int maxScroll;
	private int selectedIndex;
	private int touchStartScroll = 0;
	private boolean touchActive = false;
	public static LevelMenuScreen instance;

	/**
	 * Number of requests to send, forced to at least 1 by QuantityInputAction.
	 */
	int quantity = 1;
	/**
	 * 0 for the first price option, 1 for the second; -1 until one is chosen.
	 */
	int pendingLevelIndex = -1;

	/** Tạo muc Menu Tuỳ chon theo level hiện tại */
	private void rebuildMenu() {
		// Option indexes 0 and 1 reach pendingLevelIndex, which records the chosen price. A price
		// of -1 means that price is absent.
		MenuItem reg = new MenuItem(Strings.firstPriceOptionLabel(), new QuantityPromptAction(this, this, 0));
		MenuItem lucky = new MenuItem(Strings.secondPriceOptionLabel(), new QuantityPromptAction(this, this, 1));

		// Nếu level có cả hai loại giá → hiện đủ 2 tuỳ chọn
		if (selectedLevel().price != -1 && selectedLevel().secondPrice != -1) {
			leftCommand = new MenuItem("Menu", new SubMenuAction(reg, lucky));
		} else {
			// With exactly one price the left command is that option; with neither, leftCommand
			// keeps its previous value.
			if (selectedLevel().price != -1) leftCommand = reg;
			if (selectedLevel().secondPrice != -1) leftCommand = lucky;
		}

		rightCommand = new MenuItem(Strings.levelMenuRightLabel(), new LevelMenuRightAction());
	}

	@Override
	public final void onShow() {
		super.onShow();
		rebuildMenu(); // khởi tạo menu lần đầu

		GameCanvas.clean();
	}

	/**
	 * Quarter-gap easing: from 0 toward 100 the offset goes 25, then 43.
	 */
	@Override
	public final void animateScroll() {
		if (scrollOffset != sliderPos) {
			// tiến 1/4 quãng đường còn lại mỗi khung hình
			scrollVelocity = sliderPos - scrollOffset >> 2;
			scrollOffset = scrollOffset + scrollVelocity;
		}
	}

	@Override
	public final void handleInput() {
		super.handleInput();
		boolean[] inputKey = GameCanvas.inputKey;
		boolean moved = true;
		if (inputKey[8]) {
			inputKey[8] = false;
			selectedIndex++;
			if (selectedIndex == levels.size())
				selectedIndex = 0;
		} else if (inputKey[2]) {
			inputKey[2] = false;
			selectedIndex--;
			if (selectedIndex < 0)
				selectedIndex = levels.size() - 1;
		} else {
			moved = false;
		}
		if (moved) {
			// Example: index 6, viewHeight 280, lineHeight 20: 300 - 240 = 60.
			sliderPos = selectedIndex * 50 - (GameCanvas.viewHeight - lineHeight * 2);

			if (sliderPos < 0)
				sliderPos = 0;
			if (sliderPos > maxScroll) {
				sliderPos = (int) maxScroll;
			}
			if (selectedIndex == levels.size() - 1 || selectedIndex == 0) {
				scrollOffset = sliderPos;
			}

			// Rebuilds so the left command matches the prices of the newly selected level.
			rebuildMenu();
		}

		if (GameCanvas.onTouch) {
			if (!touchActive) {
				touchStartScroll = scrollOffset;
				touchActive = true;
			}
			sliderPos = touchStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
			if (sliderPos > maxScroll) {
				sliderPos = maxScroll;
			}
			if (sliderPos < 0) {
				sliderPos = 0;
			}
		}

		if (GameCanvas.onClick) {
			touchActive = false;
			int drag = GameCanvas.xTouch - GameCanvas.yTouch;
			// chạm trong vùng danh sách và gần như không kéo
			if (GameCanvas.checkClick(0, 0, GameCanvas.wdith, GameCanvas.hieght - commandBarHeight) && Math.abs(drag) < 10) {
				// Example: sliderPos 100, yTouch 70, lineHeight 20: (100 + 70 - 20) / 50 = 3.
				// Small negative sums truncate to row 0.
				int clicked = (sliderPos + GameCanvas.yTouch - lineHeight) / 50;
				if (clicked == selectedIndex) {
					MenuItem command = leftCommand != null ? leftCommand : centerCommand;
					if (command != null) {
						command.action.run();
					}
				}
				selectedIndex = clicked;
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
	public final void render(q g) {
		g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
		Background.draw(g);
		EffectManager.draw(g);

		for (int i = 0; i <= GameCanvas.wdith; i += 32) {
			g.d(CharacterSelectScreen.backgroundStrip, i, GameCanvas.hieght - 62, 0);
		}
		Fonts.title.drawString(g, Strings.levelMenuTitle(), 10, 3, 0);
		g.w(0, 30);
		g.t(0, 1, GameCanvas.wdith, GameCanvas.hieght - 25 - lineHeight);
		g.w(0, -scrollOffset);

		int y = 0;
		for (int i = 0; i < levels.size(); i++) {
			if (i == selectedIndex) {
				g.u(16765440);
				// A 49-px highlight inside a 50-px row leaves a 1-px gap between rows.
				g.l(0, y, GameCanvas.wdith, 49);
			}
			if (i * 50 <= -g.s()
					|| i * 50 >= -g.s() + GameCanvas.hieght) {
				// Skipped rows still advance y so the rows after them keep their places.
				y += 50;
				continue;
			}

			Level level = (Level) levels.elementAt(i);
			String name = level.name;

			Fonts.normal.drawString(g, "Level: " + level.level + ": " + name, 5, y,
					0);

			String question = Strings.priceLabel() + ": ";
			if (level.price != -1 && level.secondPrice != -1) {
				question = question + level.price + Strings.currencyUnit() + " - "
						+ level.secondPrice + " " + Strings.secondCurrencyUnit();
			} else {
				if (level.price != -1)
					question = question + level.price + Strings.currencyUnit();
				if (level.secondPrice != -1)
					question = question + level.secondPrice + Strings.secondCurrencyUnit();
			}
			Fonts.small.drawString(g,
					question, 5, y + 18,
					0);
			Fonts.small.drawString(g,
					Strings.periodLabel() + ": " + level.period + " " + Strings.periodUnit(),
					5, y + 34, 0);
			y += 50;
		}
		super.render(g);
	}

	@Override
	public final void update() {
		EffectManager.update();
		animateScroll();
	}

	/**
	 * Example: 12 levels, height 320, lineHeight 20, commandBarHeight 30: 600 - 270 + 10 = 340;
	 * short lists clamp to 0.
	 */
	public final void setLevels(Vector newLevels) {
		levels = newLevels;
		this.maxScroll = (50 * newLevels.size() - (GameCanvas.hieght - (lineHeight + commandBarHeight)) + 10);
		if (maxScroll < 0) {
			maxScroll = 0;
		}

	}

	/**
	 * Requires levels to be set and non-empty.
	 */
	public final Level selectedLevel() {
		return (Level) levels.elementAt(selectedIndex);
	}
}
