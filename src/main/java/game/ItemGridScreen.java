/*
 * Shows a scrolling grid of the items whose type matches the player's, with a detail panel beneath
 * it for the selected item. setItems filters the list and works out the row count and scroll
 * limit. Keyboard or touch input changes selectedIndex and calls refreshSelection, which rebuilds
 * the panel texts and the right-hand command. The scroll target scrollOffset and the eased
 * position scrollPos are static and shared: input, refreshSelection and paint set the target, and
 * update moves the position toward it each frame.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemGridScreen extends SlidePanel {
	public static ItemGridScreen instance = null;

	/**
	 * These scroll values are static, so every instance shares them. scrollRemainder keeps the
	 * fractional part of the easing between frames.
	 */
	private static int rowCount;
	private static int cellSize;
	public static int offsetX, offsetY;
	public static int scrollOffset = 0;
	private static int scrollPos, scrollRemainder, scrollVelocity, maxScroll;
	private static Vector allItems = new Vector();
	private int selectedIndex;
	ItemData selectedItem;
	/**
	 * Holds the number of cells per row. The constructor overwrites it, 4 for touch and 8 for
	 * keys, and the keyboard moves, tap mapping and row count depend on it.
	 */
	private static int columns5 = 8;
	private static int touchStartScroll = 0;
	private static boolean touchDragging = false;
	int direction = 1;
	int pendingIndex = -1;

	private int screenWidth;
	private Vector entries;
	private int entryCount;

	private IntBox nameScroll;
	private IntBox infoScroll;
	private String statsText;
	private String titleText;
	private String priceText;

	public ItemGridScreen() {
		int cell;
		this.screenWidth = GameCanvas.wdith;
		this.entries = new Vector();
		// Starts as one entry per 16-pixel strip of the item image. setItems later replaces it
		// with the number of filtered entries.
		this.entryCount = DataRegistry.itemImage.getHeight() / 16;
		this.nameScroll = new IntBox(0, 1);
		this.infoScroll = new IntBox(0, 1);
		this.statsText = "";
		this.titleText = "";
		this.priceText = "";
		this.leftCommand = new MenuCommand(Strings.backLabel(), new ActionHandler(this));
		this.posX = GameCanvas.wdith / 2 - 85;
		this.posY = (GameCanvas.hieght - BaseScreen.footerHeight) / 2 - 85;
		this.width = 180;
		this.columns = 4;
		this.title = Strings.itemsTitle();
		this.initLayout();
		// On touch screens cells are 40 pixels and rows hold 4, giving larger tap targets. With
		// keys, cells are 20 pixels and rows hold 8.
		if (GameCanvas.isTouch) {
			columns5 = 4;
			offsetX = 9;
			offsetY = 5;
			cell = 40;
		} else {
			columns5 = 8;
			offsetX = 0;
			offsetY = 0;
			cell = 20;
		}
		cellSize = cell;
	}

	/**
	 * Chooses the right-hand command from the two prices. When both bonusA and bonusB are set, a
	 * menu offers both actions. When only bonusA is set, the secondary action is used. In every
	 * other case, including no selection, the primary action is used.
	 */
	private void buildMenu() {
		MenuCommand primary = new MenuCommand(Strings.primaryActionLabel(), new QuantityPrompt(this, 0));
		MenuCommand secondary = new MenuCommand(Strings.secondaryActionLabel(), new QuantityPrompt(this, 1));
		MenuCommand extra = new MenuCommand("Menu", new BuildPairMenuAction(primary, secondary));
		if (this.selectedItem != null && this.selectedItem.bonusA != -1 && this.selectedItem.bonusB != -1) {
			this.rightCommand = extra;
		} else if (this.selectedItem != null && this.selectedItem.bonusB == -1 && this.selectedItem.bonusA != -1) {
			this.rightCommand = secondary;
		} else {
			this.rightCommand = primary;
		}
	}

	private void refreshSelection() {
		// An empty list leaves no item to buy, so there is no right command.
		if (this.entries.size() == 0) {
			this.selectedItem = null;
			this.rightCommand = null;
			return;
		}
		this.selectedItem = (ItemData) this.entries.elementAt(this.selectedIndex);
		this.statsText = this.selectedItem.describeLevelStats();
		this.titleText = new StringBuilder(String.valueOf(this.selectedItem.name)).append(" (lvl ")
				.append((int) this.selectedItem.displayLevel).append(")").toString();
		// bonusB is the price in the main currency and bonusA the price in the secondary one; -1
		// means that price is absent. For example, bonusB 100, bonusA 5 and days 7 give the main
		// price, then "-5" with the secondary currency, then "(7" with the days suffix and ")".
		String mana = this.selectedItem.bonusB == -1 ? "" : "-";
		mana = new StringBuilder(String.valueOf(mana)).append(this.selectedItem.bonusA)
				.append(Strings.secondaryCurrency()).toString();
		String weight = this.selectedItem.bonusA == -1 ? "" : mana;
		String cost = new StringBuilder(String.valueOf(this.selectedItem.bonusB)).append(Strings.currency())
				.toString();
		cost = this.selectedItem.bonusB == -1 ? "" : cost;
		String time = "";
		if (this.selectedItem.days >= 0) {
			time = new StringBuilder("(").append((int) this.selectedItem.days).append(Strings.daysSuffix())
					.append(")").toString();
		}
		this.priceText = new StringBuilder(String.valueOf(Strings.priceLabel())).append(": ").append(cost)
				.append(weight).append(time).toString();
		this.buildMenu();
		this.nameScroll.xPos = 0;
		// Uses a fixed 4 items per row and 40 pixels per row. For example, index 5 gives 40, which
		// is under the cap of 160. In key mode, paint replaces this value with one based on the
		// drawn cell.
		scrollOffset = this.selectedIndex / 4 * 40;
		if (scrollOffset < 0) {
			scrollOffset = 0;
		}
		if (scrollOffset > this.selectedIndex * 40 - 40) {
			scrollOffset = this.selectedIndex * 40 - 40;
		}
	}

	/**
	 * Resets the scroll target before rebuilding the panel, so the grid opens at the top.
	 */
	@Override
	public final void onEnter(BaseScreen previous) {
		super.onEnter(previous);
		scrollOffset = 0;
		this.buildMenu();
		this.refreshSelection();
	}

	@Override
	public final void handleInput() {
		super.handleInput();
		// Left and right wrap around the ends of the list. Each key flag is cleared so that one
		// press moves only one step.
		if (GameCanvas.inputKey[4]) {
			GameCanvas.inputKey[4] = false;
			--this.selectedIndex;
			if (this.selectedIndex < 0) {
				this.selectedIndex = this.entryCount - 1;
			}
			this.refreshSelection();
		}
		if (GameCanvas.inputKey[6]) {
			GameCanvas.inputKey[6] = false;
			++this.selectedIndex;
			if (this.selectedIndex > this.entryCount - 1) {
				this.selectedIndex = 0;
			}
			this.refreshSelection();
		}
		// Up and down jump a whole row and stop at the first or last item instead of wrapping.
		if (GameCanvas.inputKey[8]) {
			GameCanvas.inputKey[8] = false;
			this.selectedIndex += columns5;
			if (this.selectedIndex > this.entryCount - 1) {
				this.selectedIndex = this.entryCount - 1;
			}
			this.refreshSelection();
		}
		if (GameCanvas.inputKey[2]) {
			GameCanvas.inputKey[2] = false;
			this.selectedIndex -= columns5;
			if (this.selectedIndex < 0) {
				this.selectedIndex = 0;
			}
			this.refreshSelection();
		}
		// At the start of a drag the current position is saved, and the drag distance is then
		// added to it. The result is clamped to 40-pixel rows.
		if (GameCanvas.onTouch) {
			int max = rowCount;
			if (!touchDragging) {
				touchStartScroll = scrollPos;
				touchDragging = true;
			}
			scrollOffset = touchStartScroll + (GameCanvas.xTouch - GameCanvas.yTouch);
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
			if (scrollOffset > max * 40 - 40) {
				scrollOffset = max * 40 - 40;
			}
		}
		// A release ends the drag. It counts as a tap only if the pointer moved less than 10
		// pixels and lies in the 160×80 grid area.
		if (GameCanvas.onClick) {
			int y = this.posY;
			int x = this.posX;
			touchDragging = false;
			int row = -1;
			if (Math.abs(GameCanvas.xTouch - GameCanvas.yTouch) < 10
					&& GameCanvas.checkClick(x, y + 20, 160, 80)) {
				int relativeX = GameCanvas.pointerX - x - 8;
				int relativeY = GameCanvas.yTouch - y - 20 + scrollOffset;
				// Cell index is row times columns plus column. For example, with 40-pixel cells
				// and 4 columns, relativeX 90 and relativeY 50 give 1 × 4 + 2 = 6.
				row = relativeY / cellSize * columns5 + relativeX / cellSize;
			}
			if (row != -1) {
				// Tapping the item that is already selected runs its right-hand command before the
				// index is clamped and refreshed.
				if (row == this.selectedIndex && this.rightCommand != null) {
					this.rightCommand.action.run();
				}
				this.selectedIndex = row;
				if (this.selectedIndex < 0) {
					this.selectedIndex = 0;
				}
				if (this.selectedIndex > this.entries.size() - 1) {
					this.selectedIndex = this.entries.size() - 1;
				}
				this.refreshSelection();
			}
		}
	}

	@Override
	public final void paint(Graphics g) {
		try {
			super.paint(g);
			g.setColor(0x3A7AB8);
			g.fillRoundRect(this.screenWidth / 2 - 85, this.posY + 23, 170, 78, 6, 6);
			int selected = this.selectedIndex;
			int top = this.posY;
			int gridY = top + 29;
			int centerX = this.screenWidth / 2;
			int gridX = centerX - 78;
			// The grid is clipped to its box and shifted up by the eased scroll position. Rows
			// outside the box are still looped over but do not show.
			g.setClip(centerX - 80, top + 27, 170, 72);
			g.translate(0, -scrollPos);
			g.setColor(0xFFDB49);
			int row = 0;
			int col = 0;
			for (int i = 0; i < this.entries.size(); ++i) {
				ItemData item = (ItemData) this.entries.elementAt(i);
				int cellX = col * cellSize + gridX + ItemGridScreen.offsetX;
				int cellY = cellSize * row + gridY + ItemGridScreen.offsetY;
				if (i == selected) {
					int deltaX = GameCanvas.isTouch ? 12 : 2;
					int deltaY = GameCanvas.isTouch ? 12 : 2;
					int selSize = GameCanvas.isTouch ? 40 : 20;
					g.setColor(0xFFDB49);
					g.fillRect(cellX - deltaX, cellY - deltaY, selSize, selSize);
					// With keys, the scroll target follows the selected cell. It is cellY - (top +
					// 49), so with 20-pixel cells row 3 gives 60 + 29 - 49 = 40.
					if (!GameCanvas.isTouch) {
						scrollOffset = cellY - (top + 49);
					}
				}
				if (item.selected) {
					g.setColor(0x55A4F2);
					g.fillRect(cellX, cellY, 16, 16);
				}
				item.drawItem(g, cellX, cellY, item.bonus);
				if (++col == columns5) {
					col = 0;
					++row;
				}
			}
			g.setClip(0, 0, 1000, 1000);
			// Cancels the vertical translation so the panel below is drawn at fixed screen
			// positions.
			g.translate(0, -g.getTranslateY());
			int panelTop = this.posY;
			int panelCenter = this.screenWidth / 2;
			int panelX = panelCenter - 85;
			int clipY = this.posY + 103;
			PlayerInfo info = TerrainMidlet.myInfo;
			String balanceLabel = Strings.balanceLabel();
			String balance = new StringBuilder(String.valueOf(balanceLabel)).append(": ").append(info.money)
					.append(Strings.currency()).append("-").append(info.secondaryMoney)
					.append(Strings.secondaryCurrency()).toString();
			int statsWidth = Fonts.normal.stringWidth(this.statsText);
			int priceWidth = Fonts.normal.stringWidth(this.priceText);
			// Text wider than 155 pixels moves one pixel on each paint call. The marquee speed
			// therefore depends on the frame rate, and the swing reaches about 150 pixels less
			// than the text width.
			if (statsWidth > 155) {
				GameUtils.advanceScroll(this.nameScroll, statsWidth - 150);
			}
			if (priceWidth > 155) {
				GameUtils.advanceScroll(this.infoScroll, priceWidth - 150);
			}
			int statsShift = this.nameScroll.xPos;
			int priceShift = this.infoScroll.xPos;
			Fonts.normal.drawString(g, balance, panelCenter, panelTop + 102, 3);
			g.setColor(0x24496D);
			g.fillRoundRect(panelX, this.posY + 117, 170, 16, 6, 6);
			g.fillRoundRect(panelX, this.posY + 137, 170, 16, 6, 6);
			g.fillRoundRect(panelX, this.posY + 157, 170, 16, 6, 6);
			g.setClip(panelX, clipY, 170, this.width);
			Fonts.heading.drawString(g, this.titleText, panelCenter - 79, panelTop + 118, 0);
			Fonts.label.drawString(g, this.priceText, panelCenter - 79 + priceShift, panelTop + 138, 0);
			Fonts.label.drawString(g, this.statsText, panelCenter - 79 + statsShift, panelTop + 158, 0);
			this.paintBase(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void update() {
		super.update();
		int pos = scrollPos;
		int target = scrollOffset;
		if (pos != target) {
			// eases toward the target, keeping a 4-bit fractional remainder
			scrollVelocity = target - pos << 2;
			int acc = scrollRemainder + scrollVelocity;
			scrollPos += acc >> 4;
			scrollRemainder = acc & 0xF;
		}
		if (scrollPos > maxScroll) {
			scrollPos = maxScroll;
		}
		// The lower clamp runs last. When the rows fit in the view and maxScroll is negative, the
		// position stays at 0.
		if (scrollPos < 0) {
			scrollPos = 0;
		}
	}

	/**
	 * Keeps only the items whose type matches the player's, and stores the given vector without
	 * copying it.
	 */
	public final void setItems(Vector items) {
		this.selectedIndex = 0;
		// Empties the vector stored by the previous call, which is the previous caller's own
		// object.
		allItems.removeAllElements();
		allItems = items;
		this.entries.removeAllElements();
		for (int i = 0; i < allItems.size(); ++i) {
			ItemData item = (ItemData) allItems.elementAt(i);
			if (item.type != TerrainMidlet.myInfo.type)
				continue;
			this.entries.addElement(item);
		}
		this.entryCount = this.entries.size();
		// The row count rounds up. For example, 9 entries at 8 per row give 2 rows, and maxScroll
		// becomes 2 × 20 - 70 = -30, which update treats as 0.
		rowCount = this.entries.size() / columns5;
		if (this.entries.size() % columns5 != 0) {
			++rowCount;
		}
		maxScroll = rowCount * cellSize - 70;
		// No matching item leaves no selected item.
		if (this.entries.size() == 0) {
			this.selectedItem = null;
			this.statsText = "";
			this.titleText = "";
			this.priceText = "";
			return;
		}
		this.selectedItem = (ItemData) this.entries.elementAt(this.selectedIndex);
		this.statsText = this.selectedItem.describeLevelStats();
		// These texts use a different layout from refreshSelection's. They last until the next
		// selection change or onEnter rebuilds them.
		this.titleText = this.selectedItem.bonus > 0
				? new StringBuilder("(+").append(this.selectedItem.bonus).append(") ").append(this.selectedItem.name)
						.toString()
				: this.selectedItem.name;
		this.priceText = new StringBuilder("Gi\u00e1: ").append(this.selectedItem.bonusB).append(Strings.currency())
				.append("(").append((int) this.selectedItem.days).append("ng\u00e0y)").toString();
	}
}
