/*
 * Grouped, scrollable item menu. setItems sorts items by sortKey, puts a header row (rank -1)
 * before each group and orders each group by rank. processInput moves the selection by key or
 * touch and sets a target offset, tick eases scrollY toward that target, and paint draws the rows
 * at the eased offset. The constructor sets the select, options and exit commands, and the images
 * are taken from GameplayScreen when the class loads.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class ScrollableMenu extends BaseScreen {
	public static ScrollableMenu instance;

	public static String[] itemNames;

	private int startScroll;

	private int scrollY;

	private boolean dragging;

	private int targetScroll;

	private int scrollFrac;

	private int scrollDelta;

	private int maxScroll;

	public int selected;

	public Vector items;

	private static v typeIcons;

	private static v dividerImage;

	private static v itemSprites;

	static {
		dividerImage = GameplayScreen.shadeImage;
		itemSprites = GameplayScreen.iconImage;
		typeIcons = GameplayScreen.statImage;
	}

	public ScrollableMenu() {
		startScroll = 0;
		dragging = false;
		centerCommand = new MenuItem2(Strings.selectLabel(), new ItemPurchaseAction(this));
		leftCommand = new MenuItem2(Strings.optionsLabel(), new OptionsAction(this));
		rightCommand = new MenuItem2(Strings.exitLabel(), new ExitAction());
	}

	/**
	 * Sorts the list in place by ascending sortKey: the left part is sorted by recursion, and the
	 * loop goes on with the right part.
	 */
	private static void quickSort(Vector list, int low, int high) {
		while ((high - low) > 0) {
			byte pivot = ((MenuItem) list.elementAt(high)).sortKey;
			int left = low - 1;
			int right = high;
			for (;;) {
				left++;
				if (((MenuItem) list.elementAt(left)).sortKey >= pivot) {
					while (right > 0) {
						right--;
						if (((MenuItem) list.elementAt(right)).sortKey <= pivot)
							break;
					}
					if (left >= right) {
						swapItems(list, left, high);
						quickSort(list, low, left - 1);
						low = left + 1;
						break;
					}
					swapItems(list, left, right);
				}
			}
		}
	}

	private static void swapItems(Vector list, int i, int j) {
		Object obj = list.elementAt(j);
		list.setElementAt(list.elementAt(i), j);
		list.setElementAt(obj, i);
	}

	static void showWaiting() {
		Network.getInstance().sendRequest();
		GameCanvas.sendDialogWating(Strings.waitingMessage());
	}

	@Override
	public final void updateScroll() {
		if (scrollY != targetScroll) {
			// Each call moves a quarter of the remaining gap in 1/16 units and keeps the low four
			// bits in scrollFrac; e.g. a gap of 100 from 0 moves 25, then 18 with 12 carried.
			scrollDelta = (targetScroll - scrollY) * 4;
			int rate = scrollFrac + scrollDelta;
			scrollY = scrollY + (rate >> 4);
			scrollFrac = rate & +0xf;
		}
	}

	@Override
	public final void processInput() {
		super.processInput();
		boolean scroll = false;
		if (GameCanvas.inputKey[8]) {
			GameCanvas.inputKey[8] = false;
			selected += 1;
			// Down wraps to index 1, past the leading header, and skips one header row met on the
			// way.
			if (selected >= items.size())
				selected = 1;
			if (((MenuItem) items.elementAt(selected)).rank == -1) {
				selected += 1;
			}
			if (selected >= items.size())
				selected = 1;
			scroll = true;
		} else if (GameCanvas.inputKey[2]) {
			GameCanvas.inputKey[2] = false;
			selected -= 1;
			// Up wraps to the last row and likewise skips one header.
			if (selected < 0)
				selected = items.size() - 1;
			if (((MenuItem) items.elementAt(selected)).rank == -1) {
				selected -= 1;
			}
			if (selected < 0)
				selected = items.size() - 1;
			scroll = true;
		}
		if (GameCanvas.onTouch) {
			if (!dragging) {
				startScroll = scrollY;
				dragging = true;
			}
			targetScroll = startScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
			if (targetScroll > maxScroll)
				targetScroll = maxScroll;
			if (targetScroll < 0)
				targetScroll = 0;
		}
		int mH = GameCanvas.isTouch ? 40 : itemHeight;
		if (GameCanvas.onClick) {
			dragging = false;
			if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10) {
				// The tapped row comes from the target offset, a top margin of 5 and the row
				// height mH (40 on touch); a tap counts only if the drag gap is under 10.
				int x = (targetScroll + GameCanvas.yTouch - 5) / mH;
				// tapping the already selected row triggers its command
				if (x == selected) {
					if (centerCommand == null) {
						if (leftCommand != null)
							leftCommand.action.run();
					} else {
						centerCommand.action.run();
					}
				}
				// The selection follows the tap and is clamped to the item range, header rows
				// included.
				selected = x;
				if (selected < 0)
					selected = 0;
				if (selected >= items.size())
					selected = items.size() - 1;
			}
		}
		if (scroll) {
			// Key moves centre the selected row in the list area, clamped to 0..maxScroll; at the
			// first or last row the offset jumps without easing.
			targetScroll = (selected) * mH - (GameCanvas.hieght - 5 - 30 - itemHeight)
					/ 2;
			if (targetScroll > maxScroll)
				targetScroll = maxScroll;
			if (targetScroll < 0)
				targetScroll = 0;
			if (selected == items.size() - 1 || selected == 0) {
				scrollY = targetScroll;
			}
		}
	}

	@Override
	public final void paint(q g) {
		Backdrop.paint(g);
		Effects.paint(g);

		for (int i = 0; i <= GameCanvas.wdith; i += 32) {
			g.d(RoomScreen.mapBackground, i, GameCanvas.hieght - 62, 0);
		}

		int d = 10;
		g.t(0, 0, GameCanvas.wdith, GameCanvas.hieght - 15 - itemHeight
				+ (GameCanvas.wdith < 150 ? 10 : 0));
		if (GameCanvas.isTouch)
			g.w(0, 6);
		g.w(0, -scrollY);

		boolean isTouch = GameCanvas.isTouch;
		int yTitle = 0;

		MenuItem p;
		int tmpY;

		for (int i = 0; i < items.size(); i++) {
			p = (MenuItem) items.elementAt(i);

			// Header rows are never highlighted, even when selected.
			if (i == selected && p.rank != -1) {
				g.u(0xFFDB49);
				g.l(1, (yTitle + 3) - (isTouch ? d : 0),
						GameCanvas.wdith - 2, itemHeight + (isTouch ? d << 1 : 0));
			}
			switch (p.rank) {
			case -1:
				// group header: divider line and group title
				if (isTouch) {
					for (int j = 0; j <= GameCanvas.wdith
							/ dividerImage.m(); j++) {
						g.d(dividerImage,
								j * dividerImage.m(), yTitle - 9, 0);
					}
					for (int j = 0; j <= GameCanvas.wdith
							/ dividerImage.m(); j++) {
						g.d(dividerImage,
								j * dividerImage.m(), yTitle+13, 0);
					}
				}else{
					for (int j = 0; j <= GameCanvas.wdith
							/ dividerImage.m(); j++) {
						g.d(dividerImage,
								j * dividerImage.m(), yTitle+2, 0);
					}
					
				}

				TextRenderer.headerFont.drawString(g, itemNames[p.sortKey], 10, yTitle + 3, 0);

				// On touch, headers take 43 and items take 40; otherwise headers take itemHeight +
				// 3, so rows differ in height.
				tmpY = isTouch ? 43 : itemHeight + 3;
				break;
			default:
				try {
					// The sprite row is picked by sortKey at 14 per row; if that draw throws, the
					// first row is used.
					g.g(itemSprites, 0, p.sortKey * 14, 12,
							14, 0, 10, yTitle + 6, 0);
				} catch (Exception e) {
					g.g(itemSprites, 0, 0, 12, 14, 0, 10,
							yTitle + 6, 0);
				}
				// Unnamed items show the default name followed by their rank.
				if (p.label != null && p.label.length() != 0)
					TextRenderer.itemFont.drawString(g, p.label, 30, yTitle + 5, 0);
				else
					TextRenderer.itemFont.drawString(g, Strings.defaultItemName() + " "
							+ ((int) p.rank), 30, yTitle + 5, 0);

				// Only icon types 0 to 2 get a type icon, at 7 per row in the strip.
				if (p.iconType >= 0)
					if (p.iconType <= 2) {
						g.g(typeIcons, 0, p.iconType * 7, 7,
								7, 0, GameCanvas.wdith - 20, yTitle + 9, 0);
					}
				tmpY = (isTouch ? 40 : itemHeight);
				break;
			}
			yTitle += tmpY;
		}
		super.paint(g);
	}

	@Override
	public final void tick() {
		Effects.update();
		updateScroll();
		// When scrollY has gone below 0 or past maxScroll and is near its target, the target is
		// pulled back into range.
		if (Math.abs(targetScroll - scrollY) < (15) && (scrollY < 0))
			targetScroll = 0;
		if (Math.abs(targetScroll - scrollY) < 10 && scrollY > maxScroll) {
			targetScroll = maxScroll;
		}
	}

	/**
	 * The index counts header rows as well as items.
	 */
	public final void setItemTitle(int i, String title) {
		((MenuItem) items.elementAt(i)).label = title;
	}

	public final void setItems(Vector vAvailable) {
		// sort
		items = new Vector();
		// Sorts the caller's vector itself.
		quickSort(vAvailable, 0, vAvailable.size() - 1);
		byte lastCode = -1;
		for (int i = 0; i < vAvailable.size(); i++) {
			MenuItem shopItem = (MenuItem) vAvailable.elementAt(i);
			// Each sortKey above the previous one opens a new group with its own header.
			if (lastCode < shopItem.sortKey) {
				items
						.addElement(new MenuItem((byte) shopItem.sortKey));
				lastCode = shopItem.sortKey;
			}
			int index = items.size() - 1;
			// Scans back from the end past items of higher rank, stopping at the header, so each
			// group stays in ascending rank; e.g. ranks 5 then 2 give header, 2, 5.
			for (; index > 0
					&& (((MenuItem) items.elementAt(index)).rank != -1)
					&& (((MenuItem) items.elementAt(index)).rank > shopItem.rank); index--) {
			}
			items.insertElementAt(shopItem, index + 1);
		}
		targetScroll = 0;
		scrollY = 0;
		selected = 1;
		int iH = (GameCanvas.isTouch ? 40 : itemHeight);
		// The scroll range is the list height less the screen height minus 70, never below 0.
		maxScroll = items.size() * iH - (GameCanvas.hieght - 70);
		if (maxScroll < 0)
			maxScroll = 0;
	}
}
