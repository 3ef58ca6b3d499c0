/*
 * Runs the item shop screen over the sliding ScrollableScreen panel. The item list, grid, amount
 * and total cost are static, so setItems must fill them before show or paint reads grid. update
 * sends input either to the grid or, while selecting, to the quantity picker. paint draws the
 * grid, price, balance and the quantity panel. buyItem checks funds and sends the purchase through
 * ChatManager, then clears the pending counts.
 */
package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen2 extends ScrollableScreen {
	public static ShopScreen2 instance;
	private static GridMenu grid;
	static int amount;
	private static int totalCost;
	private static Vector items = new Vector();
	boolean selecting;
	private String costText;
	private MenuItem2 buyButton;

	public ShopScreen2() {
		rightCommand = new MenuItem2(Strings.rightKeyText(), new CheckStatusAction(this));
		buyButton = new MenuItem2(Strings.buyText(), new ShopBuyAction(this));
		centerCommand = buyButton;
		new MenuItem2(Strings.optionText(), new ShopOptionAction());
	}

	/**
	 * Writes owned counts into the value field of the first count listed slots, then sets gold
	 * (xu) and cost (luong) on the player record.
	 */
	public static void restoreState(byte count, byte[] slotIndices, int[] counts, long gold, long cost) {
		for (int i = 0; i < count; i++)
			itemAt(slotIndices[i]).value = counts[i];
		PlayerData myInfo = TerrainMidlet.myInfo;
		myInfo.gold = gold;
		myInfo.cost = cost;
	}

	public static void setItems(Vector vector) {
		items = vector;
		int count = vector.size();
		int[] types = new int[count];
		for (int k = 0; k < count; k++)
			types[k] = ShopScreen2.itemAt(k).type;
		// The shop grid is 6×3 with keys and 4×2 on touch. The lobby's map picker is built from
		// the same types at 5×3 or 4×2.
		if (!GameCanvas.isTouch)
			grid = new GridMenu(types, 6, 3);
		else
			grid = new GridMenu(types, 4, 2);
		int[] counterTypes = new int[count];
		for (int k = 0; k < count; k++)
			counterTypes[k] = ShopScreen2.itemAt(k).type;
		BattleLobby.mapPicker = !GameCanvas.isTouch ? new GridMenu(counterTypes, 5, 3) : new GridMenu(counterTypes, 4, 2);
	}

	/**
	 * Sets every item's slot to 0, then counts how often each id appears and skips negative ids.
	 * For example, {3, 3, -1, 5} gives item 3 a slot of 2 and item 5 a slot of 1.
	 */
	public static void countSelected(int[] picks) {
		for (int k = 0; k < items.size(); k++)
			ShopScreen2.itemAt(k).slot = 0;
		for (int i = 0; i < picks.length; i++) {
			int id = picks[i];
			if (id < 0) continue;
			ShopScreen2.itemAt(id).slot++;
		}
	}

	/**
	 * The last four entries are tied to items 12 to 15: -2 when that item is owned (value above
	 * 0), else -1. This needs at least four entries and sixteen items.
	 */
	public static int[] fillSlots(int[] slots) {
		if (ShopScreen2.itemAt(12).value > 0)
			slots[slots.length - 4] = -2;
		else
			slots[slots.length - 4] = -1;
		if (ShopScreen2.itemAt(13).value > 0)
			slots[slots.length - 3] = -2;
		else
			slots[slots.length - 3] = -1;
		if (ShopScreen2.itemAt(14).value > 0)
			slots[slots.length - 2] = -2;
		else
			slots[slots.length - 2] = -1;
		if (ShopScreen2.itemAt(15).value > 0)
			slots[slots.length - 1] = -2;
		else
			slots[slots.length - 1] = -1;

		for (int i = 0; i < slots.length; i++) {
			int id = slots[i];
			// Any other unowned, non-wild id becomes -2. The tied tail entries are then forced
			// back to -1 when their item has none.
			if (id >= 0 && ShopScreen2.itemAt(id).value <= 0 && !ShopScreen2.itemAt(slots[i]).isWild)
				slots[i] = -2;
			if (i == slots.length - 1 && ShopScreen2.itemAt(15).value <= 0)
				slots[i] = -1;
			else if (i == slots.length - 2 && ShopScreen2.itemAt(14).value <= 0)
				slots[i] = -1;
			else if (i == slots.length - 3 && ShopScreen2.itemAt(13).value <= 0)
				slots[i] = -1;
			else if (i == slots.length - 4 && ShopScreen2.itemAt(12).value <= 0) slots[i] = -1;
		}
		return slots;
	}

	public static SlotRenderer selectedItem() {
		return (SlotRenderer) items.elementAt(grid.selected);
	}

	/** Grid position of the selected item, the index buyItem sends. */
	static int selectedIndex() {
		return grid.selected;
	}

	public static int[] buildCounts() {
		int[] counts = new int[items.size()];
		for (int i = 0; i < items.size(); i++) {
			counts[i] = ShopScreen2.itemAt(i).value;
			// The first two counts are always -1, so the grid draws no number for those cells.
			counts[0] = -1;
			counts[1] = -1;
		}
		return counts;
	}

	public static void resetCounts() {
		for (int i = 0; i < items.size(); i++)
			ShopScreen2.itemAt(i).flag = 0;
		totalCost = 0;
	}

	public static SlotRenderer itemAt(int index) {
		return (SlotRenderer) items.elementAt(index);
	}

	/**
	 * The selected line costs amount × priceMoney, or amount × priceGold when priceMoney is -1.
	 * Other lines count only when their flag is above 0, priced the same way. For example, 3 × 100
	 * plus a line with flag 2 at gold 5 gives 310.
	 */
	private static void recalcCost(int selectedIndex, int amount) {
		totalCost = 0;
		for (int j = 0; j < items.size(); j++) {
			int lineCost;
			if (j == selectedIndex) {
				lineCost = ShopScreen2.itemAt(j).priceMoney * amount;
				if (ShopScreen2.itemAt(j).priceMoney == -1) lineCost = amount * ShopScreen2.itemAt(j).priceGold;
			} else {
				if (ShopScreen2.itemAt(j).flag <= 0) continue;
				lineCost = ShopScreen2.itemAt(j).flag * ShopScreen2.itemAt(j).priceMoney;
				if (ShopScreen2.itemAt(j).priceMoney == -1) lineCost = ShopScreen2.itemAt(j).flag * ShopScreen2.itemAt(j).priceGold;
			}
			totalCost += lineCost;
		}
	}

	@Override
	public final void show(BaseScreen screen) {
		super.show(screen);
		// Subtraction binds before the shift, so this is (screenWidth - gridWidth) / 2. For
		// example, a 240 px screen and a 120 px key grid give 60.
		posX = GameCanvas.screenWidth - grid.gridWidth >> 1;
		posY = (GameCanvas.screenHeight - BaseScreen.barHeight) / 2 - 80;
		if (!GameCanvas.isTouch) {
			width = 157;
			rowCount = 3;
		} else {
			rowCount = 4;
			width = 177;
		}
		label = Strings.shopTitle();
	}

	@Override
	public final void update() {
		if (!selecting) {
			grid.handleInput();
		} else {
			if (GameCanvas.inputKey[4]) {
				// Amount moves in steps of the item's tier and never drops below one tier. Raising
				// it caps at 99 even when that is not a multiple of the tier.
				amount -= selectedItem().tier;
				if (amount < selectedItem().tier) amount = selectedItem().tier;
				recalcCost(grid.selected, amount);
			}
			if (GameCanvas.inputKey[6]) {
				amount += selectedItem().tier;
				if (amount > 99) amount = 99;
				recalcCost(grid.selected, amount);
			}
			if (GameCanvas.onClick) {
				// These touch boxes sit on the centred 140×80 quantity panel, at the same x
				// offsets, 45 and 115, where paint draws the arrows.
				int startX = (GameCanvas.screenWidth - 140 >> 1);
				int startY = (GameCanvas.screenHeight - 80 >> 1);
				if (GameCanvas.checkClick(startX + 45, startY + 27, 40, 40)) {
					amount -= selectedItem().tier;
					if (amount < selectedItem().tier) amount = selectedItem().tier;
					recalcCost(grid.selected, amount);
				}
				if (GameCanvas.checkClick(startX + 115, startY + 27, 40, 40)) {
					amount += selectedItem().tier;
					if (amount > 99) amount = 99;
					recalcCost(grid.selected, amount);
				}
			}
		}
		super.update();
		// Key flags are cleared only after both the grid and the base screen have read them.
		BaseScreen.resetKeys();
	}

	@Override
	public final void paint(Graphics g) {
		super.paint(g);
		// Counts are rebuilt every frame, so bought or restored values show at once.
		grid.paint(posX, posY + 25, g, buildCounts());
		String costPart1;
		String costPart2;
		Strings.wildLabel();
		if (selectedItem().isWild) {
			costPart1 = Strings.wildLabel() + ": ";
			costPart2 = Strings.wildText();
		} else {
			// A price of -1 hides that currency. The "-" separator appears only when both xu and
			// luong prices exist.
			costPart1 = selectedItem().priceMoney == -1 ? "" : selectedItem().priceMoney + Strings.xuUnit();
			costPart2 = selectedItem().priceGold == -1 ? "" : (selectedItem().priceMoney == -1 ? "" : "-") + selectedItem().priceGold + " "
					+ Strings.luongUnit();
		}
		costText = costPart1 + costPart2;
		g.setColor(2509680);
		// On touch, the balance and description block sits 20 px lower to clear the larger grid.
		int descOffset = GameCanvas.isTouch ? 20 : 0;
		int descY = posY + 88 + descOffset;
		PlayerData info = TerrainMidlet.myInfo;
		String balanceStr = info.gold + Strings.xuUnit() + "-" + info.cost + Strings.luongUnit();
		Fonts.labelFont.drawString(g, balanceStr, GameCanvas.screenWidth / 2, descY + 2, Fonts.CENTER_OUTLINE);
		int boxY = posY + 105 + descOffset;
		int boxX = posX - 2;
		int boxW = GameCanvas.isTouch ? 164 : 124;
		g.fillRoundRect(boxX, boxY, boxW, 46, 6, 7);
		Fonts.infoFont.drawString(g, itemAt(grid.selected).label, posX + 5, posY + 107 + descOffset, Fonts.LEFT);
		Fonts.infoFont.drawString(g, costText, posX + 4, posY + 121 + descOffset, Fonts.LEFT);
		Fonts.infoFont.drawString(g, selectedItem().value <= 0
				? "" : Strings.ownedLabel() + ": " + selectedItem().value + " "
						+ Strings.countUnit(), posX + 4, posY + 135 + descOffset, Fonts.LEFT);
		// Types 36 and 37 never show the quantity panel.
		if (selecting && selectedItem().type != 36 && selectedItem().type != 37) {
			int panelY = GameCanvas.screenHeight - 80 >> 1;
			int panelX = GameCanvas.screenWidth - 140 >> 1;
			int selected = grid.selected;
			BaseScreen.drawFrame(panelX - 5, panelY, 150, 75, g);
			Fonts.labelFont.drawString(g, Strings.quantityTitle(), GameCanvas.halfWidth, panelY + 7, Fonts.CENTER);
			itemAt(selected).drawCell(g, panelX + 20, panelY + 25);
			Fonts.labelFont.drawString(g, amount + " " + Strings.countUnit(), panelX + 70, panelY + 25, Fonts.LEFT);
			Fonts.labelFont.drawString(g, (itemAt(selected).priceMoney == -1 ? "" : amount * itemAt(selected).priceMoney + Strings.xuUnit()) + (itemAt(selected).priceGold == -1
					? "" : (itemAt(selected).priceMoney == -1 ? "" : "/") + amount * itemAt(selected).priceGold + " luong"), GameCanvas.halfWidth, panelY + 52, Fonts.CENTER);
			// The two arrows bob by gameTick % 3 px in opposite directions, using transforms 4 and
			// 7 of the same icon region.
			g.drawRegion(BattleLobby.iconImages[3], 0, 0, 13, 11, 4, panelX + 45 + GameCanvas.gameTick % 3, panelY + 27, 0);
			g.drawRegion(BattleLobby.iconImages[3], 0, 0, 13, 11, 7, panelX + 115 - GameCanvas.gameTick % 3, panelY + 27, 0);
		}
		paintBase(g);
	}

	@Override
	public final void tick() {
		super.tick();
		grid.updateScroll();
	}

	public final void buyItem(byte kind, byte index, int amount) {
		// recalcCost runs first so totalCost includes this line and any pending flagged lines.
		recalcCost(index, amount);
		if (itemAt(index).priceMoney * amount > TerrainMidlet.myInfo.gold
				|| itemAt(index).priceGold * amount > TerrainMidlet.myInfo.cost) {
			GameCanvas.sendDialog(Strings.notEnoughMoneyText());
		} else {

			selectedItem().flag += amount;

			// The request goes out only for a positive total. Pending flags and totalCost are then
			// cleared.
			if (totalCost > 0 && rowCount > 0) {
				ChatManager.getInstance().buyItem(kind, index, amount);
				ShopScreen2.resetCounts();
				GameCanvas.clean();
			}
			if (selecting)
				selecting = false;
		}
	}
}
