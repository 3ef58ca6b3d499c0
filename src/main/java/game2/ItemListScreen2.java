/*
 * Shows the item list as a scrollable grid with a detail panel and a quantity popup, driven by
 * keys and taps. setItems replaces the list and derives the page count and scroll limit;
 * refreshSelection rebuilds title, info line and commands whenever the selection moves. Scroll
 * state is static and shared across instances: update5 and paint set the target scrollOffset, and
 * update eases scrollPosition toward it. In quantity mode, keys 4 and 6 or taps on either half of
 * the screen change quantity and write it into the selected item's maxStack and stackable flags,
 * which paint uses to mark cells.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemListScreen2 extends ScrollScreen {
	public static ItemListScreen2 instance;
	private static int pageCount;
	private static int cellSize;
	private static int gridOffsetX;
	private static int gridOffsetY;
	/**
	 * Target scroll in pixels; update moves scrollPosition toward it a step per frame.
	 */
	private static int scrollOffset;
	private static int scrollPosition;
	/**
	 * Low four bits of the easing sum, carried to the next frame so slow approaches still advance.
	 */
	private static int scrollRemainder;
	private static int scrollStep;
	private static int maxScroll;
	private static Vector allItems;
	private static int columns;
	private static int touchScrollStart;
	private static boolean touchScrolling;
	private int selectedIndex;
	MenuItem useCommand;
	ItemInfo selectedItem;
	/**
	 * When set, update5 edits quantity instead of moving the selection, and paint shows the
	 * quantity popup.
	 */
	boolean quantityMode;
	private String rangeText;
	private int screenWidth;
	Vector visibleItems;
	private int visibleCount;
	private Slot scrollState;
	private String selectedDescription;
	private String selectedTitle;
	private String infoLine;
	int quantity;

	public ItemListScreen2() {
		this.visibleItems = new Vector<>();
		// Until setItems runs, the count comes from the item image height in 16-pixel rows, e.g. a
		// 64-pixel image gives 4.
		this.visibleCount = BattleScreen.itemImage.getHeight() / 16;
		this.scrollState = new Slot(0, 1);
		this.screenWidth = GameCanvas.wdith;
		this.selectedDescription = "";
		this.selectedTitle = "";
		this.infoLine = "";
		this.quantity = 1;
		posX = GameCanvas.wdith / 2 - 85;
		posY = (GameCanvas.hieght - GameScreen.screenHeight) / 2 - 85;
		panelHeight = 180;
		rows = 4;
		title = Strings.itemListTitle();
		computeWidth();
		// columns, cellSize and the offsets are static, so the most recently constructed instance
		// sets the grid layout for all.
		if (GameCanvas.isTouch) {
			columns = 4;
			gridOffsetX = 9;
			gridOffsetY = 5;
			cellSize = 40;
		} else {
			columns = 8;
			cellSize = 20;
			gridOffsetX = 0;
			gridOffsetY = 0;
		}
	}

	private void buildCommands() {
		MenuItem saveItem = new MenuItem(Strings.firstCurrencyOption(), new LoadAction(this));
		MenuItem removeItem = new MenuItem(Strings.secondCurrencyOption(), new SaveAction(this));
		MenuItem menuItem = new MenuItem("Menu", new ShowMenuAction(this, saveItem, removeItem));
		// With no selection only the primary command is set; help and use commands are not built.
		if (this.selectedItem == null) {
			this.primaryItem = saveItem;
			return;
		}
		// Example: price -1 with quantity 5 picks the second-currency option; quantity -1 picks
		// the first; with both set, a Menu offers both.
		if (this.selectedItem.quantity == -1 || this.selectedItem.price == -1)
			if (this.selectedItem.price == -1 && this.selectedItem.quantity != -1)
				this.primaryItem = removeItem;
			else
				this.primaryItem = saveItem;
		else
			this.primaryItem = menuItem;
		this.helpItem = new MenuItem(Strings.helpLabel(), new TransitionCallback(this));
		this.useCommand = new MenuItem(Strings.useLabel(),
				new StateSwitchAction(this, menuItem, removeItem, saveItem));

		// getSelectedItem reads visibleItems at selectedIndex, so the list must not be empty here.
		this.optionalItem = getSelectedItem().equipped ? this.useCommand : null;
	}

	private void refreshSelection() {
		this.quantity = 1;
		// Clears every item's quantity marker so a new selection starts with no highlighted
		// stacks.
		for (int i = 0; i < this.visibleItems.size(); i++) {
			ItemInfo item = (ItemInfo) this.visibleItems.elementAt(i);
			item.maxStack = 0L;
			item.stackable = false;
		}
		ItemInfo item = (ItemInfo) this.visibleItems.elementAt(this.selectedIndex);
		this.selectedItem = item;
		this.selectedDescription = item.description;
		// Example: slot 3 and name "Sword" give "(+3) Sword".
		this.selectedTitle = (item.slot > 0) ? ("(+" + this.selectedItem.slot + ") " + this.selectedItem.name) : item.name;
		// The dash is added only when a price part precedes it; each part is dropped when its
		// value is -1, e.g. price 100 and quantity 5 give "100" + unit + "-5" + unit.
		String quantityText = (this.selectedItem.price == -1 ? "" : "-") + this.selectedItem.quantity + Strings.secondCurrencyUnit();
		String quantityTextOrEmpty = (this.selectedItem.quantity == -1 ? "" : quantityText);
		String priceText = this.selectedItem.price + Strings.firstCurrencyUnit();
		String priceTextOrEmpty = (item.price == -1 ? "" : priceText);
		this.rangeText = item.useLimit > 0 ? ("(" + (int) this.selectedItem.useLimit + Strings.useLimitUnit() + ")") : "";
		this.infoLine = Strings.priceLabel() + ": " + priceTextOrEmpty + quantityTextOrEmpty + this.rangeText;
		buildCommands();
		// Restarts the description's horizontal scroll at its left edge.
		this.scrollState.x = 0;
		// Scroll target is the selected row times 40 with four per row, e.g. index 9 gives 80,
		// then capped at selectedIndex*40-40.
		if ((scrollOffset = this.selectedIndex / 4 * 40) < 0) {
			scrollOffset = 0;
		}
		if (scrollOffset > this.selectedIndex * 40 - 40) {
			scrollOffset = this.selectedIndex * 40 - 40;
		}
	}

	@Override
	public void onEnter(GameScreen screen) {
		super.onEnter(screen);
		scrollOffset = 0;
		buildCommands();
		// refreshSelection reads the element at selectedIndex, so items must already be set.
		refreshSelection();
	}

	@Override
	public void update5() {
		super.update5();
		if (this.quantityMode) {
			ItemInfo item = getSelectedItem();
			if (GameCanvas.inputKey[4] || GameCanvas.onClick
					&& GameCanvas.checkClick(GameCanvas.wdith / 2 - 100, GameCanvas.hieght / 2 - 100, 100, 200)) {
				GameCanvas.inputKey[4] = false;
				// At zero the quantity stops and the item loses its stackable highlight.
				if (--this.quantity <= 0) {
					item.stackable = false;
					this.quantity = 0;
				}

				item.maxStack = this.quantity;
			}
			if (GameCanvas.inputKey[6] || GameCanvas.onClick && GameCanvas.checkClick(GameCanvas.wdith / 2,
					GameCanvas.hieght / 2 - 100, 100, 200)) {
				GameCanvas.inputKey[6] = false;
				// With stackCount up to 5, a quantity above 100 is pulled back to 100 instead of
				// growing, e.g. 101 becomes 100.
				if (item.stackCount <= 5 && this.quantity > 100) {
					this.quantity = 100;
				} else {
					++this.quantity;
				}

				item.maxStack = this.quantity;
				item.stackable = true;
			}
		} else {
			int pages;
			if (GameCanvas.inputKey[4]) {
				GameCanvas.inputKey[4] = false;
				--this.selectedIndex;
				if (this.selectedIndex < 0) {
					// Left and right wrap around the list; up and down clamp at the ends.
					this.selectedIndex = this.visibleCount - 1;
				}

				refreshSelection();
			}

			if (GameCanvas.inputKey[6]) {
				GameCanvas.inputKey[6] = false;
				++this.selectedIndex;
				if (this.selectedIndex > this.visibleCount - 1) {
					this.selectedIndex = 0;
				}

				refreshSelection();
			}

			if (GameCanvas.inputKey[8]) {
				GameCanvas.inputKey[8] = false;
				// Moves one row; e.g. 8 columns, 10 items, index 5 gives 13, clamped to 9.
				this.selectedIndex += columns;
				if (this.selectedIndex > this.visibleCount - 1) {
					this.selectedIndex = this.visibleCount - 1;
				}

				refreshSelection();
			}

			if (GameCanvas.inputKey[2]) {
				GameCanvas.inputKey[2] = false;
				this.selectedIndex -= columns;
				if (this.selectedIndex < 0) {
					this.selectedIndex = 0;
				}

				refreshSelection();
			}

			if (GameCanvas.onTouch) {
				pages = pageCount;
				// On the first touched frame the current scroll is saved as the drag origin.
				if (!touchScrolling) {
					touchScrollStart = scrollPosition;
					touchScrolling = true;
				}

				// Target is the origin plus (xTouch - yTouch), clamped to 0 and pageCount*40-40,
				// e.g. 3 pages cap at 80.
				if ((scrollOffset = touchScrollStart + (GameCanvas.xTouch - GameCanvas.yTouch)) < 0) {
					scrollOffset = 0;
				}

				if (scrollOffset > pages * 40 - 40) {
					scrollOffset = pages * 40 - 40;
				}
			}

			if (GameCanvas.onClick) {
				int top = posY;
				int left = posX;
				touchScrolling = false;
				int index;
				// A release counts as a tap only if |xTouch - yTouch| is under 10 and lies in the
				// 160x80 grid area 20 pixels below the panel top.
				if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) >= 10
						|| !GameCanvas.checkClick(left, top + 20, 160, 80)) {
					index = -1;
				} else {
					// grid cell under the tap: row * columns + column
					index = (scrollOffset + GameCanvas.yTouch - top - 20) / cellSize * columns
							+ (GameCanvas.clickX - left - 8) / cellSize;
				}

				if (index != -1) {
					// Tapping the already selected cell runs its primary command before the
					// selection is refreshed.
					if (index == this.selectedIndex && this.primaryItem != null) {
						this.primaryItem.action.run();
					}

					this.selectedIndex = index;
					if (this.selectedIndex < 0) {
						this.selectedIndex = 0;
					}

					if (this.selectedIndex > allItems.size() - 1) {
						this.selectedIndex = allItems.size() - 1;
					}

					refreshSelection();
				}
			}
		}

	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(3832504);
		g.fillRoundRect(this.screenWidth / 2 - 85, posY + 23, 170, 78, 6, 6);
		int selected = this.selectedIndex;
		int top = posY;
		int gridTop = top + 29;
		int centerX = this.screenWidth / 2;
		int gridLeft = centerX - 78;
		// Clips to the grid window and shifts up by scrollPosition so rows scroll inside it.
		g.setClip(centerX - 80, top + 27, 170, 72);
		g.translate(0, -scrollPosition);
		g.setColor(16767817);
		int column = 0;
		int row = 0;
		for (int i = 0; i < this.visibleItems.size(); i++) {
			ItemInfo item = (ItemInfo) this.visibleItems.elementAt(i);
			int x = column * cellSize + gridLeft + gridOffsetX;
			int y = cellSize * row + gridTop + gridOffsetY;
			if (i == selected) {
				boolean touch = GameCanvas.isTouch;
				// Highlight is a 40-pixel square inset 12 on touch, a 20-pixel square inset 2
				// otherwise.
				int inset = touch ? 12 : 2;
				int size = touch ? 40 : 20;
				g.fillRect(x - inset, y - inset, size, size);
				if (!GameCanvas.isTouch) {
					// With keys, paint sets the scroll target so the selected row sits one row
					// down, e.g. row 3 with 20-pixel cells gives 40.
					scrollOffset = y - (top + 49);
				}
			}

			if (item.stackable) {
				g.setColor(5612786);
				g.fillRect(x, y, 16, 16);
			}

			item.drawItem(g, x, y, item.slot);
			column++;
			if (column == columns) {
				row++;
				column = 0;
			}
		}

		g.setClip(0, 0, 1000, 1000);
		// Undoes the grid translation so the panel below draws in screen coordinates.
		g.translate(0, -g.getTranslateY());
		int panelTop = posY;
		int clipTop = panelTop + 103;
		int middle = this.screenWidth / 2;
		int panelLeft = middle - 85;
		PlayerInfo myInfo = TerrainMidlet.myInfo;
		String balance = Strings.balanceLabel() + ": " + myInfo.firstCurrency + Strings.firstCurrencyUnit() + "-"
				+ myInfo.secondCurrency + Strings.secondCurrencyUnit();
		int width = Fonts.normal.getWidth(this.selectedDescription);
		// Only descriptions wider than 155 pixels are scrolled; scrollState.x then shifts the text
		// drawn below.
		if (width > 155) {
			MathUtil.stepBounce(this.scrollState, width - 150);
		}

		int textShift = this.scrollState.x;
		paintBase(g);
		if (!this.quantityMode) {
			Fonts.normal.drawString(g, balance, this.screenWidth / 2, panelTop + 102, 3);
		}

		g.setColor(2378093);
		g.fillRoundRect(panelLeft, panelTop + 117, 170, 16, 6, 6);
		g.fillRoundRect(panelLeft, panelTop + 137, 170, 16, 6, 6);
		g.fillRoundRect(panelLeft, panelTop + 157, 170, 16, 6, 6);
		int textX = middle - 79;
		Fonts.emphasis.drawString(g, this.selectedTitle, textX, panelTop + 118, 0);
		Fonts.detail.drawString(g, this.infoLine, textX, panelTop + 138, 0);
		// Clips the description to the panel so scrolled text is cut at its edges.
		g.setClip(panelLeft, clipTop, 170, panelHeight);
		Fonts.detail.drawString(g, this.selectedDescription, textX + textShift, panelTop + 158, 0);
		if (this.quantityMode) {
			int popupX = GameCanvas.wdith / 2;
			int popupY = GameCanvas.hieght / 2;
			GameScreen.drawPanel(popupX - 75, popupY - 30, 150, 60, g);
			Fonts.normal.drawString(g, Strings.quantityTitle(), GameCanvas.hw, popupY - 15, 2);
			Fonts.normal.drawString(g, this.quantity + " " + Strings.countUnit(), popupX, popupY + 3, 2);
			Image arrow = CharacterSelectScreen.weaponIcons[3];
			// Both arrows shift 0 to 2 pixels inward with gameTick, giving a small pulse.
			int leftArrowX = popupX - 40 + GameCanvas.gameTick % 3;
			int arrowY = popupY + 5;
			g.drawRegion(arrow, 0, 0, 13, 11, 4, leftArrowX, arrowY, 0);
			g.drawRegion(CharacterSelectScreen.weaponIcons[3], 0, 0, 13, 11, 7, popupX + 30 - GameCanvas.gameTick % 3, arrowY,
					0);
		}
	}

	@Override
	public void update() {
		super.update();
		// eases scrollPosition toward scrollOffset, keeping the fractional part in scrollRemainder
		if (scrollPosition != scrollOffset) {
			// Each frame moves a quarter of the remaining distance in 1/16 units, e.g. target 80
			// from 0 gives step 320 and a move of 20.
			scrollStep = scrollOffset - scrollPosition << 2;
			int total = scrollRemainder + scrollStep;
			scrollPosition += total >> 4;
			scrollRemainder = total & 15;
		}

		// The zero check runs last, so a negative maxScroll leaves the position at 0.
		if (scrollPosition > maxScroll) {
			scrollPosition = maxScroll;
		}

		if (scrollPosition < 0) {
			scrollPosition = 0;
		}

	}

	public void setItemImage(long ownerId, Image icon) {
		for (int i = 0; i < this.visibleItems.size(); ++i) {
			ItemInfo item;
			if ((item = (ItemInfo) this.visibleItems.elementAt(i)).ownerId == ownerId) {
				item.icon = icon;
			}
		}

	}

	public void setItems(Vector items) {
		this.selectedIndex = 0;
		// Empties the old list before adopting the caller's vector by reference.
		allItems.removeAllElements();
		allItems = items;
		this.visibleItems.removeAllElements();

		for (int i = 0; i < allItems.size(); ++i) {
			ItemInfo itemInfo = (ItemInfo) allItems.elementAt(i);
			this.visibleItems.addElement(itemInfo);
		}

		this.visibleCount = this.visibleItems.size();
		// Rounds up, e.g. 10 items in 8 columns give 2 pages.
		pageCount = this.visibleItems.size() / columns;
		if (this.visibleCount % columns != 0) {
			++pageCount;
		}

		// Example: 2 pages of 20-pixel cells give -30, which update clamps to 0.
		maxScroll = pageCount * cellSize - 70;
		// Reads element 0, so items must not be empty.
		this.selectedItem = (ItemInfo) this.visibleItems.elementAt(this.selectedIndex);
		this.selectedDescription = this.selectedItem.description;
		this.selectedTitle = (this.selectedItem.slot > 0) ? ("(+" + this.selectedItem.slot + ") " + this.selectedItem.name) : this.selectedItem.name;
		// Unlike refreshSelection, this shows price and use limit without the -1 checks and does
		// not rebuild commands.
		this.infoLine = Strings.priceLabel() + ": " + this.selectedItem.price + Strings.firstCurrencyUnit() + "("
				+ (int) this.selectedItem.useLimit + Strings.useLimitUnit() + ")";
	}

	public ItemInfo getSelectedItem() {
		return (ItemInfo) this.visibleItems.elementAt(this.selectedIndex);
	}

	static {
		// Defaults apply once per class load; the touch constructor later overrides columns,
		// offsets and cell size.
		pageCount = 0;
		gridOffsetX = 0;
		gridOffsetY = 0;
		scrollOffset = 0;
		scrollPosition = 0;
		scrollRemainder = 0;
		scrollStep = 0;
		maxScroll = 0;
		allItems = new Vector();
		columns = 8;
		touchScrollStart = 0;
		touchScrolling = false;
	}
}
