/*
 * Shows a scrollable grid of event-shop items priced in points, with the selected item's name,
 * price and description below it and an optional quantity popup. setItems fills visibleItems3 and
 * the row count. refreshSelection rebuilds the text lines and the Đổi and close commands whenever
 * the selection moves. update5 turns keys and taps into selection changes, drags and quantity
 * changes, while update eases scrollPos toward scrollTarget each tick for paint to draw. Layout
 * and scroll state are static, so all instances share them.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EventShopScreen extends ItemListScreen2 {
	public static EventShopScreen instance7;

	/**
	 * Cell pitch in pixels: 40 on touch devices, 20 otherwise. Painting, tap hit-testing and
	 * maxScroll5 all use it.
	 */
	private static int cellSize4;
	private static int gridOffsetX2;
	private static int gridOffsetY2;

	private static int pageCount3;
	/**
	 * Where the grid should scroll to. refreshSelection, touch drags and, on key devices, paint
	 * set it; update moves scrollPos toward it.
	 */
	private static int scrollTarget;
	private static int scrollPos;
	/**
	 * Sub-pixel remainder of the easing in sixteenths, kept between ticks so small moves still add
	 * up.
	 */
	private static int scrollFraction;
	private static int scrollVelocity;
	/**
	 * Largest allowed scrollPos, set in setItems as pageCount3 * cellSize4 - 70.
	 */
	private static int maxScroll5;
	private int selectedIndex6;
	private static Vector allItems3 = new Vector();

	Vector visibleItems3 = new Vector();
	/**
	 * Grid width in cells, which is also the up/down key step and the row stride in tap
	 * hit-testing.
	 */
	private static int columns9 = 8;

	private String bonusText;
	public int pointsSpent;

	/**
	 * Bounds key navigation. It starts from the item sheet and is replaced by the list size in
	 * setItems.
	 */
	private int itemCount;
	private Slot nameScroller;
	private int screenWidth4;

	private String itemSubtitle;
	private String itemNameLine;
	private String priceLine;

	/**
	 * While true, update5 uses left/right for the quantity and skips grid navigation, and paint
	 * shows the popup instead of the points line.
	 */
	boolean popupOpen;

	private static int dragStartScroll = 0;
	private static boolean dragging = false;

	int quantity4;
	ItemInfo selectedItem;

	public EventShopScreen() {
		this.nameScroller = new Slot(0, 1);
		this.screenWidth4 = GameCanvas.wdith;
		this.itemCount = BattleScreen.itemSheet.k() / 16;
		itemSubtitle = "";
		itemNameLine = "";
		this.priceLine = "";
		this.quantity4 = 1;
		// The frame is 170 px wide, centred horizontally and placed 85 px above the middle of the
		// area over the command bar.
		this.mapButtonOf = (GameCanvas.wdith / 2) - 85;
		this.items = (GameCanvas.hieght - GameScreen.commandBarHeight) / 2 - 85;
		this.readyButtonOf = 180;
		this.countdown = 4;
		this.findPlayerIndex = "Shop Sự Kiện";
		this.initFrame();

		int cellSize;

		// These fields are static, so constructing a screen re-applies this layout for every
		// instance.
		if (GameCanvas.isTouch) {
			columns9 = 4;
			gridOffsetX2 = 9;
			gridOffsetY2 = 5;
			cellSize = 40;
		} else {
			columns9 = 8;
			gridOffsetX2 = 0;
			gridOffsetY2 = 0;
			cellSize = 20;
		}
		cellSize4 = cellSize;
	}

	private void buildCommands() {
		this.leftButton = new MenuItem("Đổi", new ExchangeCommand(this));
		this.closeButton = new MenuItem(Strings.closeText(), new TransitionCallback(this));
	}

	private void refreshSelection() {
		this.quantity4 = 1;

		ItemInfo item;
		int i = 0;

		while (i < this.visibleItems3.size()) {
			item = (ItemInfo) this.visibleItems3.elementAt(i);
			item.amount = 0L;
			item.selected = false;
			++i;
		}

		// An empty list leaves no item to exchange, so there is no Đổi key.
		if (this.visibleItems3.size() == 0) {
			this.selectedItem = null;
			this.leftButton = null;
			return;
		}

		item = (ItemInfo) this.visibleItems3.elementAt(this.selectedIndex6);
		this.selectedItem = item;
		this.itemSubtitle = item.description;
		// Enhanced items get a prefix: level 3 on an item named Kiếm gives "(+3) Kiếm".
		this.itemNameLine = item.level > 0 ? "(+" + this.selectedItem.level + ") " + this.selectedItem.name : item.name;
		String price = String.valueOf(this.selectedItem.price) + "điểm";
		String bonus;
		// A positive duration goes into bonusText in parentheses and stays out of priceLine.
		if (this.selectedItem.duration <= 0) {
			bonus = "";
		} else {
			bonus = "(" + (int) this.selectedItem.duration + Strings.durationUnit() + ")";
		}

		this.bonusText = bonus;
		this.priceLine = "Giá : " + price;
		this.buildCommands();
		// Restarts the description scroll at the left edge for the new item.
		this.nameScroller.x = 0;
		// Uses touch constants (4 columns, 40 px): index 5 gives 5 / 4 * 40 = 40, the cap 5 * 40 -
		// 40 = 160 leaves it at 40, and index 0 is capped to -40.
		if ((scrollTarget = this.selectedIndex6 / 4 * 40) < 0) {
			scrollTarget = 0;
		}

		i = this.selectedIndex6 * 40 - 40;
		if (scrollTarget > i) {
			scrollTarget = i;
		}

	}

	@Override
	public final void onEnter(GameScreen parent) {
		this.screen = parent;
		this.slideX = -GameCanvas.wdith;
		this.slideY = 0;
		super.open();
		scrollTarget = 0;
		// refreshSelection runs after buildCommands and can null leftButton on an empty list,
		// leaving only close.
		this.buildCommands();
		this.refreshSelection();
	}

	@Override
	public final void update5() {
		if (GameCanvas.inputKey[5] || GameScreen.isCommandPressed((byte) 2)) {
			GameCanvas.inputKey[5] = false;
			if (this.centerButton != null && this.centerButton.action != null) {
				this.centerButton.action.run();
			}
		}

		// The left command fires only while keyReleased[5] is false.
		if (GameCanvas.inputKey[12] || GameScreen.isCommandPressed((byte) 0)) {
			if (!GameCanvas.keyReleased[5]) {
				GameCanvas.inputKey[12] = false;
				if (this.leftButton != null && this.leftButton.action != null) {
					this.leftButton.action.run();
				}
			}
		}

		// && binds tighter than ||, so key 13 always closes, while command 1 closes only when
		// keyReleased[5] is false.
		if (GameCanvas.inputKey[13] || GameScreen.isCommandPressed((byte) 1) && !GameCanvas.keyReleased[5]) {
			GameCanvas.inputKey[13] = false;
			if (this.closeButton != null && this.closeButton.action != null) {
				this.closeButton.action.run();
			}
		}

		// Both branches return, so grid navigation never runs while the popup is open.
		if (this.popupOpen) {
			ItemInfo item = this.getSelectedItem();

			// left half of the popup lowers the quantity
			if (GameCanvas.inputKey[4] || GameCanvas.onClick
					&& GameCanvas.checkClick(GameCanvas.wdith / 2 - 100, GameCanvas.hieght / 2 - 100, 100, 200)) {
				GameCanvas.inputKey[4] = false;
				// Dropping to zero unmarks the item and holds the quantity at 0.
				if (--this.quantity4 <= 0) {
					item.selected = false;
					this.quantity4 = 0;
				}

				item.amount = (long) this.quantity4;
			}

			// right half of the popup raises the quantity
			if (GameCanvas.inputKey[6] || GameCanvas.onClick
					&& GameCanvas.checkClick(GameCanvas.wdith / 2, GameCanvas.hieght / 2 - 100, 100, 200)) {
				GameCanvas.inputKey[6] = false;
				// Types 5 and below stop at 100; higher types have no cap here.
				if (item.type <= 5 && this.quantity4 >= 100) {
					this.quantity4 = 100;
				} else {
					this.quantity4++;
				}

				item.amount = (long) this.quantity4;
				item.selected = true;
				return;
			}

			return;
		}

		// Left and right wrap around the list ends; up and down move a whole row and stop at the
		// first or last item.
		if (GameCanvas.inputKey[4]) {
			GameCanvas.inputKey[4] = false;
			if (--this.selectedIndex6 < 0) {
				this.selectedIndex6 = this.itemCount - 1;
			}

			this.refreshSelection();
		}

		if (GameCanvas.inputKey[6]) {
			GameCanvas.inputKey[6] = false;
			if (++this.selectedIndex6 > this.itemCount - 1) {
				this.selectedIndex6 = 0;
			}

			this.refreshSelection();
		}

		if (GameCanvas.inputKey[8]) {
			GameCanvas.inputKey[8] = false;
			// With 4 columns and 10 items, index 8 gives 12, which exceeds 9, so it lands on 9.
			if ((this.selectedIndex6 += columns9) > this.itemCount - 1) {
				this.selectedIndex6 = this.itemCount - 1;
			}

			this.refreshSelection();
		}

		if (GameCanvas.inputKey[2]) {
			GameCanvas.inputKey[2] = false;
			if ((this.selectedIndex6 -= columns9) < 0) {
				this.selectedIndex6 = 0;
			}

			this.refreshSelection();
		}

		// The first drag frame records the start scroll; the target is that start plus xTouch -
		// yTouch, clamped to 0..pageCount3 * 40 - 40, so 3 rows allow 80.
		if (GameCanvas.onTouch) {
			int pages = pageCount3;
			if (!dragging) {
				dragStartScroll = scrollPos;
				dragging = true;
			}

			scrollTarget = dragStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
			if (scrollTarget < 0) {
				scrollTarget = 0;
			}

			int maxTarget = pages * 40 - 40;
			if (scrollTarget > maxTarget) {
				scrollTarget = maxTarget;
			}
		}

		if (GameCanvas.onClick) {
			int top = this.items;
			int left = this.mapButtonOf;
			int cellSize = cellSize4;
			// A click ends the drag, so the next touch records a fresh start.
			dragging = false;
			int clicked;
			// a tap without dragging inside the grid picks the cell under the pointer
			if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10
					&& GameCanvas.checkClick(left, top + 20, 160, 80)) {
				// Touch layout example: scrollTarget 0, yTouch = top + 70, pointerX = left + 95
				// gives row 50 / 40 = 1 and column 87 / 40 = 2, so index 6.
				clicked = (scrollTarget + GameCanvas.yTouch - top - 20) / cellSize * columns9
						+ (GameCanvas.pointerX - left - 8) / cellSize;
			} else {
				clicked = -1;
			}

			if (clicked != -1) {
				// Tapping the already selected cell runs the exchange command before the index is
				// reassigned.
				if (clicked == this.selectedIndex6 && this.leftButton != null) {
					this.leftButton.action.run();
				}

				this.selectedIndex6 = clicked;
				if (clicked < 0) {
					this.selectedIndex6 = 0;
				}

				if (this.selectedIndex6 > allItems3.size() - 1) {
					this.selectedIndex6 = allItems3.size() - 1;
				}

				this.refreshSelection();
			}
		}

	}

	@Override
	public void paint(Graphics g) {

		// The parent screen is drawn first, so the shop draws over it, shifted by slideX.
		this.screen.paint(g);
		g.translate(this.slideX, 0);
		GameScreen.paintFrame(g, this.items, this.countdown, this.readyButtonOf, this.findPlayerIndex);
		g.setColor(3832504);
		g.fillRoundRect(this.screenWidth4 / 2 - 85, this.items + 23, 170, 78, 6, 6);
		ItemInfo item;
		int selected = this.selectedIndex6;
		int top = this.items;
		int gridTop = top + 29;
		int centerX = this.screenWidth4 / 2;
		int gridLeft = centerX - 78;
		// Clipping to the grid window and translating by -scrollPos makes rows scroll inside it.
		g.setClip(centerX - 80, this.items + 27, 170, 72);
		g.translate(0, -scrollPos);
		g.setColor(16767817);
		int row = 0;
		int index = 0;
		int column = 0;

		while (index < this.visibleItems3.size()) {
			item = (ItemInfo) this.visibleItems3.elementAt(index);
			int cellX = column * cellSize4 + gridLeft + gridOffsetX2;
			int cellY = row * cellSize4 + gridTop + gridOffsetY2;
			if (index == selected) {

				boolean touch = GameCanvas.isTouch;

				g.fillRect(cellX - (touch ? 12 : 2),
						cellY - (touch ? 12 : 2),
						touch ? 40 : 20,
						touch ? 40 : 20
				);

				// On key devices the selection drives scrolling: cellY - (top + 49) is row * 20 -
				// 20, so row 3 gives 40.
				if (!GameCanvas.isTouch) scrollTarget = cellY - (top + 49);
			}

			// Items with a quantity get a square behind the icon.
			if (item.selected) {
				g.setColor(5612786);
				g.fillRect(cellX, cellY, 16, 16);
			}

			item.drawItem(g, cellX, cellY, item.level);
			++column;
			if (column == columns9) {
				++row;
				column = 0;
			}

			++index;
		}

		// Lifts the clip and undoes the vertical translation; the horizontal slideX shift stays
		// for the text below.
		g.setClip(0, 0, 1000, 1000);
		g.translate(0, -g.getTranslateY());
		top = this.items;
		int textClipTop = top + 103;
		centerX = this.screenWidth4 / 2;
		int boxLeft = centerX - 85;
		String pointsText = "Điểm sự kiện:" + this.pointsSpent;
		// Holds the description width in pixels here, then the nameScroller.x offset that the
		// description is drawn at.
		int scrollOffset = Fonts.mainFont.getWidth(this.itemSubtitle);
		// a description wider than its box scrolls back and forth
		if (scrollOffset > 155) {
			MathUtil.stepBounce(this.nameScroller, scrollOffset - 150);
		}

		scrollOffset = this.nameScroller.x;
		paintCommands(g);
		if (!this.popupOpen) {
			Fonts.mainFont.drawString(g, pointsText, this.screenWidth4 / 2, top + 102, 3);
		}

		g.setColor(2378093);
		g.fillRoundRect(boxLeft, top + 117, 170, 16, 6, 6);
		g.fillRoundRect(boxLeft, top + 137, 170, 16, 6, 6);
		g.fillRoundRect(boxLeft, top + 157, 170, 16, 6, 6);
		Fonts nameFont = Fonts.nameFont;
		String nameLine = this.itemNameLine;
		int textLeft = centerX - 79;
		nameFont.drawString(g, nameLine, textLeft, top + 118, 0);
		Fonts.smallFont.drawString(g, this.priceLine, textLeft, top + 138, 0);

		// Clipping here keeps the shifted description inside its box.
		g.setClip(boxLeft, textClipTop, 170, this.readyButtonOf);
		Fonts.smallFont.drawString(g, this.itemSubtitle, textLeft + scrollOffset, top + 158, 0);

		if (this.popupOpen) {
			int popupX = GameCanvas.wdith / 2;
			int popupY = GameCanvas.hieght / 2;
			GameScreen.paintPopup(popupX - 75, popupY - 30, 150, 60, g);
			Fonts.mainFont.drawString(g, Strings.quantityTitle(), GameCanvas.hw, popupY - 15, 2);
			Fonts.mainFont.drawString(g, this.quantity4 + " " + Strings.quantityUnit(), popupX, popupY + 3, 2);
			// Arrow icons sit on both sides of the quantity and shift by gameTick % 3 in opposite
			// directions.
			g.drawRegion(CharacterSelectScreen.weaponIcons[3], 0, 0, 13, 11, 4, popupX - 40 + GameCanvas.gameTick % 3, popupY + 5, 0);
			g.drawRegion(CharacterSelectScreen.weaponIcons[3], 0, 0, 13, 11, 7, popupX + 30 - GameCanvas.gameTick % 3, popupY + 5, 0);
		}

	}

	@Override
	public final void update() {
		super.update();
		// eases the scroll position toward the target in 1/16 steps
		if (scrollPos != scrollTarget) {
			// With target 80 and pos 0: velocity 320, fraction 320, pos gains 20 and fraction
			// returns to 0. The next tick a gap of 60 gives 15, about a quarter of the remaining
			// gap per tick.
			scrollVelocity = (scrollTarget - scrollPos) << 2;
			scrollFraction += scrollVelocity;
			scrollPos += scrollFraction >> 4;
			scrollFraction &= 15;
		}

		// The clamp runs every tick, so negative targets such as -40 leave scrollPos at 0.
		if (scrollPos > maxScroll5) {
			scrollPos = maxScroll5;
		}

		if (scrollPos < 0) {
			scrollPos = 0;
		}

	}

	@Override
	public final void setItemImage(long id, Image image) {
		// Every visible item with the matching id gets the image, so duplicates share it.
		int i = 0;

		while (i < this.visibleItems3.size()) {
			ItemInfo item = (ItemInfo) this.visibleItems3.elementAt(i);
			if (item.id == id) {
				item.image = image;
			}

			++i;
		}

	}

	@Override
	public final void setItems(Vector newItems) {
		int i = 0;
		this.selectedIndex6 = 0;
		// Empties the previously held vector before the reference is replaced.
		allItems3.removeAllElements();
		allItems3 = newItems;
		this.visibleItems3.removeAllElements();

		while (i < allItems3.size()) {
			ItemInfo listed = (ItemInfo) allItems3.elementAt(i);
			this.visibleItems3.addElement(listed);
			++i;
		}

		this.itemCount = this.visibleItems3.size();
		// This is a ceiling division: 10 items in 4 columns gives 2 with a remainder, so 3 rows,
		// and maxScroll5 = 3 * 40 - 70 = 50.
		i = this.visibleItems3.size() / columns9;
		pageCount3 = i;
		if (this.itemCount % columns9 != 0) {
			pageCount3 = i + 1;
		}

		maxScroll5 = pageCount3 * cellSize4 - 70;
		// An empty list leaves no selected item.
		if (this.visibleItems3.size() == 0) {
			this.selectedItem = null;
			this.itemSubtitle = "";
			this.itemNameLine = "";
			this.priceLine = "";
			return;
		}
		ItemInfo item = (ItemInfo) this.visibleItems3.elementAt(this.selectedIndex6);
		this.selectedItem = item;
		this.itemSubtitle = item.description;
		this.itemNameLine = item.level > 0 ? "(+" + this.selectedItem.level + ") " + this.selectedItem.name : item.name;
		String price = String.valueOf(this.selectedItem.price) + "điểm";
		String priceText = "Giá : " + price;
		// Unlike refreshSelection, this always appends the duration to priceLine, even when it is
		// zero or less.
		String durationText = "(" + (int) this.selectedItem.duration + Strings.durationUnit() + ")";
		this.priceLine = priceText + durationText;
	}

	@Override
	public final ItemInfo getSelectedItem() {
		// Vector.elementAt throws ArrayIndexOutOfBoundsException on an empty list, so callers such
		// as the popup path in update5 need at least one item.
		return (ItemInfo) this.visibleItems3.elementAt(this.selectedIndex6);
	}
}
