/*
 * Shows a scrollable list of level entries, each drawn with an icon, a number or name,
 * count/capacity, price and an optional marker; the list slides in from the right and is driven by
 * keys, touch drags and taps. setItems stores the entries and computes maxScroll, onShow resets
 * the selection and starts the slide, handleInput moves the selection or scrollTarget, and update
 * eases sliderPos and scrollOffset each frame. Nearly all state is static and shared by every
 * instance, and items must be set before onShow or handleInput read it.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class LevelListScreen2 extends GameScreen {
	public static String statusMessage;
	public static Vector items;
	public static int selectedIndex;
	/**
	 * Offset the list is easing toward, kept within 0..maxScroll by each writer.
	 */
	public static int scrollTarget;
	public static int scrollOffset;
	/**
	 * Low four bits of the fixed-point step carried from one animateScroll frame to the next.
	 */
	private static int scrollRemainder;
	private static int scrollVelocity;
	/**
	 * Largest allowed scroll; it can be negative when the list fits, and the later clamp to 0 then
	 * wins.
	 */
	private static int maxScroll;
	static boolean ready;
	private static boolean showList;
	private static Vector levelSource;
	private static v iconCursor;
	private static v iconMarker;
	public static LevelListScreen2 instance;

	/**
	 * Level id sent by selectLevel and shown in the title by render.
	 */
	public byte _levelid;
	/**
	 * Horizontal position of the list: screen width in onShow, reaching 0 in update.
	 */
	private int sliderPos;
	/**
	 * scrollOffset captured when a drag starts, so the drag target is relative to it.
	 */
	private int touchStartScroll = 0;
	private boolean touchActive = false;

	public LevelListScreen2() {
		leftCommand = new MenuItem(Strings.levelListLeftLabel(), new LevelListLeftAction(this));
		centerCommand = new MenuItem(Strings.levelListCenterLabel(), new LevelListCenterAction(this));
		rightCommand = new MenuItem(Strings.levelListRightLabel(), new ResetAction(this));
	}

	static {
		statusMessage = null;
		showList = true;
		iconCursor = BattleScreen.modeImage;
		iconMarker = BattleScreen.lockImageAlt;
	}

	/**
	 * Falls back to the number when the name is null or empty: number 3 with name "" gives the
	 * entry label followed by ": 3".
	 */
	public static void setMessage(int number, String name) {
		statusMessage = (name == null || name.equals("")) ? (Strings.entryLabel() + ": " + number) : (Strings.entryLabel() + ": " + name);
	}

	private static void drawList(int x, q g) {
		// Rows are 40 px tall on touch devices, otherwise one lineHeight.
		int rowHeight = (GameCanvas.isTouch ? 40 : lineHeight);
		g.w(x, rowHeight + (GameCanvas.isTouch ? 14 : 25));
		g.t(x, (GameCanvas.isTouch ? -10 : 1), GameCanvas.wdith, GameCanvas.hieght);
		g.w(x, 0 - scrollOffset);
		// Starting one row up puts row 0 at y 0 after the first increment.
		int y = 0 - rowHeight;

		for (int index = 0; index < items.size(); ++index) {
			y += rowHeight;
			// chỉ vẽ các dòng nằm trong vùng nhìn thấy
			if (y < scrollOffset - rowHeight || y > scrollOffset + GameCanvas.hieght) {
				continue;
			}

			if (index == selectedIndex) {
				g.u(16767817);
				g.l(x, y - (GameCanvas.isTouch ? 10 : 0), GameCanvas.wdith, rowHeight);
			}

			LevelEntry entry = (LevelEntry) items.elementAt(index);
			String label = Strings.entryLabel() + " " + entry.number;

			// A non-empty name replaces the default label built from the number.
			if (!entry.name.equals("")) {
				label = entry.name;
			}

			// icon lấy từ ảnh sprite, mỗi ô cao 17
			g.g(iconCursor, 0, entry.iconIndex * 17, 18, 17, 0, x + 8, y + 1, 0);
			Fonts.normal.drawString(g, label, x + 30, y + 2, 0);
			// These columns add x, so they slide in with the rest of the row.
			Fonts.normal.drawString(g, entry.count + "/" + entry.capacity, GameCanvas.wdith + x - 3, y + 2, 1);
			Fonts.normal.drawString(g, entry.price + Strings.currencyUnit(), GameCanvas.wdith + x - 30, y + 2, 1);

			if (((LevelEntry) items.elementAt(index)).marked) {
				// The marker is placed 5 px left of the price text, measured with the same font.
				g.d(iconMarker, GameCanvas.wdith + x - 30 - Fonts.normal.stringWidth(entry.price + Strings.currencyUnit()) - 5, y + 1, 24);
			}
		}

		g.w(-g.r(), -g.s());
	}

	/**
	 * Shows the waiting dialog first, then asks the client to enter screen._levelid.
	 */
	static void selectLevel(LevelListScreen2 screen) {
		GameCanvas.showWaitingDialog(Strings.waitingText());
		GameClient.getInstance().enterLevel(screen._levelid);
	}

	/**
	 * Example: touch, 10 items, height 320, lineHeight 20: 10*40 - (320 - 80 - 5) = 165. Without
	 * touch the rows use lineHeight and no padding.
	 */
	public static void setItems(Vector entries) {
		levelSource = ListMenu.instance.items;
		items = entries;
		int rowHeight = (GameCanvas.isTouch ? 40 : lineHeight);
		byte touchPadding = (byte) (GameCanvas.isTouch ? 5 : 0);
		maxScroll = items.size() * rowHeight - (GameCanvas.hieght - (lineHeight << 2) - touchPadding);
	}

	static void startLoading() {
		GameClient.getInstance().sendRefresh();
		GameCanvas.sendDialogWating(Strings.waitingText());
	}

	/**
	 * sliderPos at full width places the list off the right edge for update to slide in. With
	 * selection 0 the target is negative whenever viewHeight exceeds two lineHeights, so the
	 * clamps leave 0 and the offset snaps there.
	 */
	@Override
	public final void onShow() {
		super.onShow();
		sliderPos = GameCanvas.wdith;
		ready = true;
		selectedIndex = 0;
		int rowHeight = lineHeight;
		scrollTarget = 0 - (GameCanvas.viewHeight - rowHeight * 2);

		if (scrollTarget > maxScroll) {
			scrollTarget = maxScroll;
		}

		if (scrollTarget < 0) {
			scrollTarget = 0;
		}

		if (selectedIndex == items.size() - 1 || selectedIndex == 0) {
			scrollOffset = scrollTarget;
		}
	}

	/**
	 * Fixed-point easing: four times the gap plus the remainder, shifted right by four, moves a
	 * quarter of the gap per frame. From 0 toward 100: 400 >> 4 = 25 with remainder 0, then a gap
	 * of 75 gives 300 >> 4 = 18 with remainder 12.
	 */
	@Override
	public final void animateScroll() {
		if (scrollOffset != scrollTarget) {
			// tiến dần tới vị trí đích, giữ lại phần dư 1/16
			scrollVelocity = scrollTarget - scrollOffset << 2;
			int step = scrollVelocity + scrollRemainder;
			scrollOffset += step >> 4;
			// The mask keeps the remainder in 0..15 even for negative steps, because the shift
			// rounds down.
			scrollRemainder = step & 15;
		}
	}

	/**
	 * inputKey[8] steps the selection forward and inputKey[2] back, wrapping at both ends; each
	 * flag is cleared so one press moves one row.
	 */
	@Override
	public final void handleInput() {
		super.handleInput();

		if (items.size() == 0 || items == null) {
			return;
		}

		boolean[] inputKey = GameCanvas.inputKey;
		boolean moved = false;

		if (inputKey[8]) {
			inputKey[8] = false;
			++selectedIndex;

			if (selectedIndex >= items.size()) {
				selectedIndex = 0;
			}

			moved = true;
		} else if (inputKey[2]) {
			inputKey[2] = false;
			--selectedIndex;

			if (selectedIndex < 0) {
				selectedIndex = items.size() - 1;
			}

			moved = true;
		}

		if (GameCanvas.onTouch) {
			if (!touchActive) {
				touchStartScroll = scrollOffset;
				touchActive = true;
			}

			// The target is the drag-start offset plus xTouch minus yTouch; the 0 clamp runs last,
			// so a negative maxScroll still gives 0.
			scrollTarget = touchStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);

			if (scrollTarget > maxScroll) {
				scrollTarget = maxScroll;
			}

			if (scrollTarget < 0) {
				scrollTarget = 0;
			}
		}

		int rowHeight = (GameCanvas.isTouch ? 40 : lineHeight);

		// Release ends the drag; a difference below 10 counts as a tap rather than a drag.
		if (GameCanvas.onClick) {
			touchActive = false;

			// chỉ coi là chạm chọn khi gần như không kéo
			if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10) {
				int top = lineHeight + 25;
				// Example: lineHeight 20 gives top 45; with scrollTarget 80, yTouch 125 and
				// rowHeight 40, (80 + 125 - 45) / 40 = 4. A tap above the rows yields -1.
				int tapOffset = scrollTarget + GameCanvas.yTouch - top;
				int clicked = tapOffset < 0 ? -1 : tapOffset / rowHeight;

				// Tapping the row that is already selected runs the left command, or the center
				// one when there is no left.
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

				if (selectedIndex >= items.size()) {
					selectedIndex = items.size() - 1;
				}
			}
		}

		if (moved) {
			// Keeps the selection two rows above the view bottom: index 10, rowHeight 40,
			// viewHeight 300 gives 400 - 220 = 180.
			scrollTarget = selectedIndex * rowHeight - (GameCanvas.viewHeight - (rowHeight << 1));

			if (scrollTarget > maxScroll) {
				scrollTarget = maxScroll;
			}

			if (scrollTarget < 0) {
				scrollTarget = 0;
			}

			// Wrapping between first and last jumps straight to the target instead of easing
			// across the whole list.
			if (selectedIndex == items.size() - 1 || selectedIndex == 0) {
				scrollOffset = scrollTarget;
			}
		}
	}

	@Override
	public final void render(q g) {
		Background.draw(g);
		EffectManager.draw(g);

		// Tiles the strip every 32 px, 62 px above the bottom edge.
		for (int x = 0; x <= GameCanvas.wdith; x += 32) {
			g.d(CharacterSelectScreen.backgroundStrip, x, GameCanvas.hieght - 62, 0);
		}

		g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght);
		levelSource.elementAt(ListMenu.instance.selectedIndex);
		Fonts.title.drawString(g, Strings.levelTitle() + " " + _levelid, 10, 3, 0);
		g.u(2378093);
		g.l(0, 25, GameCanvas.wdith, lineHeight);
		Fonts.header.drawString(g, Strings.listHeaderText(), 10, 28, 0);

		if (showList) {
			drawList(sliderPos, g);
		}

		super.render(g);
	}

	/**
	 * Halving with a minimum step of 1 lands exactly on 0: from 240 it goes 120, 60, 30, 15, 8, 4,
	 * 2, 1, 0.
	 */
	@Override
	public final void update() {
		EffectManager.update();
		animateScroll();

		// danh sách trượt vào từ cạnh phải
		if (ready && sliderPos > 0) {
			sliderPos -= Math.max(sliderPos / 2, 1);
		}
	}
}
