/*
 * Runs the unit shop: a grid of unit chips, a detail box with the selected unit's name, coin and
 * gold price and owned count, and a buy-count popup. The unit Vector, the grid and the running
 * totalCost are static. setUnits must run before the screen is entered or painted, since those
 * steps read grid and units. In buy mode, left and right keys or taps on the popup arrows change
 * buyCount in buyStep steps and recompute totalCost. buyUnits checks funds, records the pending
 * amount, sends the purchase and leaves buy mode.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.q;

public final class UnitShopScreen extends ScrollScreen {

	public static UnitShopScreen instance;

	private static ItemGrid grid;

	static int buyCount;

	private static int totalCost;

	private static Vector units = new Vector();

	boolean buyMode;
	private String priceText;
	private MenuItem buyButton;

	public UnitShopScreen() {
		this.centerCommand = new MenuItem(Strings.menuLabel(), new ShopMenuAction(this));
		this.buyButton = new MenuItem(Strings.buyLabel(), new ShopBuyAction(this));
		this.rightCommand = this.buyButton;
		new MenuItem(Strings.optionLabel(), new ShopOptionAction());
	}

	/**
	 * unitId is used as a count: the first unitId entries of unitArray and levelArray must exist.
	 * Each indexed unit's quantity is overwritten, then coins and gold are replaced.
	 */
	public static void applyInfo(byte unitId, byte[] unitArray, int[] levelArray, long minMoney, long power) {
		for (int i = 0; i < unitId; i++) {
			unitAt(unitArray[i]).quantity = levelArray[i];
		}
		TerrainMidlet.myInfo.coins = minMoney;
		TerrainMidlet.myInfo.gold = power;

	}

	/**
	 * Builds one id array for this shop's grid (6 by 3, or 4 by 2 on touch) and a separate one for
	 * the character-select popup grid (5 by 3, or 4 by 2). With 16 units and 6 columns, the shop
	 * grid has 3 rows.
	 */
	public static void setUnits(Vector unitList) {
		units = unitList;
		int unitCount = unitList.size();
		int unitIds[] = new int[unitCount];
		for (int i = 0; i < unitCount; i++) {
			unitIds[i] = unitAt(i).id;
		}
		if (!GameCanvas.isTouch) {
			grid = new ItemGrid(unitIds, 6, 3);
		} else {
			grid = new ItemGrid(unitIds, 4, 2);
		}

		unitIds = new int[unitCount];
		for (int i = 0; i < unitCount; i++) {
			unitIds[i] = unitAt(i).id;
		}
		if (!GameCanvas.isTouch) {
			CharacterSelectScreen.popupMenu = new ItemGrid(unitIds, 5, 3);
		} else {
			CharacterSelectScreen.popupMenu = new ItemGrid(unitIds, 4, 2);
		}
	}

	/**
	 * Each non-negative index in the array adds one to that unit's usedCount, and negative slots
	 * are skipped. For example, [3, 3, -1] leaves unit 3 at 2 after every count has been zeroed.
	 */
	public static void countOwned(int[] array) {
		for (int i = 0; i < units.size(); i++) {
			(unitAt(i)).usedCount = 0;
		}
		for (int i = 0; i < array.length; i++) {
			int idx = array[i];
			if (idx >= 0) {
				unitAt(idx).usedCount++;
			}
		}
	}

	/**
	 * Works in place and returns the same array, so it needs at least 16 units and 4 slots. The
	 * last four slots map to units 12 to 15: -2 if owned and -1 if not. Other non-negative ids
	 * whose unit is unowned and not special become -2. For example, with length 8 and unit 14 at
	 * quantity 0, slot 6 ends as -1.
	 */
	public static int[] markAffordable(int[] array) {
		if (unitAt(12).quantity > 0) {
			array[(array.length - 4)] = -2;
		} else {
			array[(array.length - 4)] = -1;
		}
		if (unitAt(13).quantity > 0) {
			array[(array.length - 3)] = -2;
		} else {
			array[(array.length - 3)] = -1;
		}
		if (unitAt(14).quantity > 0) {
			array[(array.length - 2)] = -2;
		} else {
			array[(array.length - 2)] = -1;
		}
		if (unitAt(15).quantity > 0) {
			array[(array.length - 1)] = -2;
		} else {
			array[(array.length - 1)] = -1;
		}
		for (int i = 0; i < array.length; i++) {
			if (array[i] >= 0 && unitAt(array[i]).quantity <= 0 && !unitAt(array[i]).special) {
				array[i] = -2;
			}
			if (i == array.length - 1 && unitAt(15).quantity <= 0) {
				array[i] = -1;
			} else if (i == array.length - 2 && unitAt(14).quantity <= 0) {
				array[i] = -1;
			} else if (i == array.length - 3 && unitAt(13).quantity <= 0) {
				array[i] = -1;
			} else if (i == array.length - 4 && unitAt(12).quantity <= 0) {
				array[i] = -1;
			}
		}
		return array;
	}

	/**
	 * grid.selected indexes units directly, so the grid must come from the same Vector passed to
	 * setUnits.
	 */
	public static Chip selectedUnit() {
		return (Chip) units.elementAt(grid.selected);
	}

	/**
	 * Entries 0 and 1 are forced to -1, so ItemGrid.paint draws no count for the first two units.
	 */
	public static int[] ownedCounts() {
		int[] arr = new int[units.size()];
		for (int i = 0; i < units.size(); i++) {
			arr[i] = unitAt(i).quantity;
			arr[0] = -1;
			arr[1] = -1;
		}
		return arr;
	}

	/**
	 * Clears every unit's pending flag amount along with the total.
	 */
	public static void resetCosts() {
		for (int i = 0; i < units.size(); i++) {
			unitAt(i).flag = 0;
		}
		totalCost = 0;
	}

	public static Chip unitAt(int index) {
		return (Chip) units.elementAt(index);
	}

	/**
	 * The selected unit costs posX * count and others cost flag * posX. A posX of -1 (no gold
	 * price) prices the unit by posY instead.
	 */
	private static void recalcCost(int idx, int count) {
		// Example: selected unit 2 with posX 100 and count 3 costs 300; another unit with flag 2,
		// posX -1 and posY 5 adds 10, giving a totalCost of 310.
		totalCost = 0;
		for (int i = 0; i < units.size(); i++) {
			int cost = 0;
			Chip unit = (Chip) units.elementAt(i);
			if (i == idx) {
				cost = unit.posX * count;
				if (unit.posX == -1) {
					cost = unitAt(i).posY * count;
				}
			} else {
				if (unit.flag > 0) {
					cost = unitAt(i).flag * unitAt(i).posX;
					if (unitAt(i).posX == -1) {
						cost = unitAt(i).flag * unitAt(i).posY;
					}
				}
			}
			totalCost += cost;
		}
	}

	@Override
	public final void onEnter(GameScreen prev) {
		super.onEnter(prev);
		// Centres the grid horizontally: a width of 240 with a grid width of 120 gives 60.
		this.posX = (GameCanvas.wdith - grid.gridWidth >> 1);
		this.posY = (GameCanvas.hieght - GameScreen.headerHeight) / 2 - 80;
		if (!GameCanvas.isTouch) {
			this.panelHeight = 157;
			this.rows = 3;
		} else {
			this.rows = 4;
			this.panelHeight = 177;
		}
		this.title = Strings.unitShopTitle();
	}

	@Override
	public final void updateInput() {
		if (!buyMode) {
			grid.handleInput();
		} else {
			if (GameCanvas.inputKey[4]) {
				// Stepping down floors at one buyStep: a step of 5 from 5 gives 0, which resets to
				// 5. Stepping up caps at 99, so 95 + 5 gives 99.
				buyCount -= selectedUnit().buyStep;
				if (buyCount < selectedUnit().buyStep) {
					buyCount = selectedUnit().buyStep;
				}
				recalcCost(grid.selected, buyCount);
			}
			if (GameCanvas.inputKey[6]) {
				buyCount += selectedUnit().buyStep;
				if (buyCount > 99) {
					buyCount = 99;
				}
				recalcCost(grid.selected, buyCount);
			}

			if (GameCanvas.onClick) {
				// Hit boxes match the arrow icons drawn in paint: 40-pixel squares at +45 and +115
				// from the centred 140 by 80 popup, 27 pixels below its top.
				int bx = (GameCanvas.wdith - 140 >> 1);
				int by = (GameCanvas.hieght - 80 >> 1) + 27;
				if (GameCanvas.checkClick(bx + 45, by, 40, 40)) {
					buyCount -= selectedUnit().buyStep;
					if (buyCount < selectedUnit().buyStep) {
						buyCount = selectedUnit().buyStep;
					}
					recalcCost(grid.selected, buyCount);
				}
				if (GameCanvas.checkClick(bx + 45 + 70, by, 40, 40)) {
					buyCount += selectedUnit().buyStep;
					if (buyCount > 99) {
						buyCount = 99;
					}
					recalcCost(grid.selected, buyCount);
				}
			}
		}
		super.updateInput();
		GameScreen.clearInput();
	}

	@Override
	public final void paint(q g) {
		super.paint(g);
		int startY = this.posY + 25;
		int startX = this.posX;
		grid.paint(startX, startY, g,
				ownedCounts());
		Strings.specialLabel();
		String priceVal, priceSuffix;
		if (selectedUnit().special) {
			priceVal = Strings.specialLabel() + ": ";
			priceSuffix = Strings.specialValue();
		} else {
			// Price text cases: coin price 100 and gold price 5 give the coin part, a dash and the
			// gold part; a coin price of -1 drops the coin part and the dash; a gold price of -1
			// drops the gold part.
			priceVal = selectedUnit().posX == -1 ? "" : selectedUnit().posX + Strings.coinUnit();
			priceSuffix = selectedUnit().posY == -1 ? ""
					: (selectedUnit().posX == -1 ? "" : "-") + selectedUnit().posY + " " + Strings.goldUnit();
		}
		this.priceText = priceVal + priceSuffix;
		g.u(2509680);
		// On touch, everything below the grid moves down 20 pixels.
		int pt10 = GameCanvas.isTouch ? 20 : 0;
		int yplus = this.posY + 88 + pt10;
		PlayerInfo myInfo = TerrainMidlet.myInfo;
		String stats = myInfo.coins + Strings.coinUnit() + "-"
				+ myInfo.gold + Strings.goldUnit();
		Fonts.textFont.drawString(g, stats, GameCanvas.wdith / 2, yplus + 2, 3);
		int bgX, bgY, bgW, bgH;

		if (!GameCanvas.isTouch) {
			bgX = this.posX - 2;
			bgY = this.posY + 105 + pt10;
			bgW = 124;
			bgH = 46;
		} else {
			bgX = this.posX - 2;
			bgY = this.posY + 105 + pt10;
			bgW = 164;
			bgH = 46;
		}

		g.m(bgX, bgY, bgW, bgH, 6, 7);
		Fonts.infoFont.drawString(g, ((Chip) units.elementAt(grid.selected)).name,
				this.posX + 5, this.posY + 107 + pt10, 0); // hàng nhỏ thứ 1
		Fonts.infoFont.drawString(g, this.priceText, this.posX + 4,
				this.posY + 121 + pt10, 0);
		// hàng nhỏ thứ 2
		Fonts.infoFont.drawString(g, selectedUnit().quantity <= 0 ? ""
				: Strings.ownedLabel() + ": "
						+ selectedUnit().quantity + " " + Strings.countUnit(),
				this.posX + 4, this.posY + 135 + pt10, 0);
		// Units with id 36 or 37 show no count popup, even in buy mode.
		if (this.buyMode && selectedUnit().id != 36
				&& selectedUnit().id != 37) {
			int menuY = GameCanvas.hieght - 80 >> 1;
			int menuX = GameCanvas.wdith - 140 >> 1;
			int selIdx = grid.selected;
			GameScreen.drawFrame(menuX - 5, menuY, 150, 75, g);
			Fonts.textFont.drawString(g, Strings.buyCountTitle(), GameCanvas.hw, menuY + 7, 2);
			unitAt(selIdx).drawIcon(g, menuX + 20, menuY + 25);
			Fonts.textFont.drawString(g, buyCount + " " + Strings.countUnit(), menuX + 70, menuY + 25, 0);
			// Totals per currency are joined by "/". For example, 3 units at 100 coins and 2 gold
			// show 300 coins and "/6 luong".
			Fonts.textFont.drawString(g, (unitAt(selIdx).posX == -1 ? ""
					: buyCount * unitAt(selIdx).posX + Strings.coinUnit())
					+ (unitAt(selIdx).posY == -1 ? "" : (unitAt(selIdx).posX == -1 ? "" : "/")
							+ buyCount * unitAt(selIdx).posY + " luong"),
					GameCanvas.hw, menuY + 52, 2);
			int smallW = 13, smallH = 11;
			// The two arrow icons shift 0–2 pixels in opposite directions with gameTick % 3.
			g.g(CharacterSelectScreen.weaponIcons[3], 0, 0, smallW, smallH, 4,
					menuX + 45 + GameCanvas.gameTick % 3, menuY + 27, 0);
			g.g(CharacterSelectScreen.weaponIcons[3], 0, 0, smallW, smallH, 7,
					menuX + 115 - GameCanvas.gameTick % 3, menuY + 27, 0);
		}
		// GameScreen's own paint runs last, on top of the shop content, without ScrollScreen's
		// parent redraw.
		this.paintBase(g);
	}

	@Override
	public final void update() {
		super.update();
		// Easing runs every frame so the scroll targets set in handleInput take effect.
		grid.animateScroll();
	}

	public final void buyUnits(byte type, byte unitIndex, int count) {
		recalcCost(unitIndex, count);
		// A price of -1 makes its product negative, so that currency always passes. For example,
		// -1 × 3 = -3 ≤ coins.
		if (unitAt(unitIndex).posX * count <= TerrainMidlet.myInfo.coins
				&& unitAt(unitIndex).posY * count <= TerrainMidlet.myInfo.gold) {
			(UnitShopScreen.selectedUnit()).flag += count;
			// totalCost comes from the recalcCost call above, made before the flag increase. After
			// sending, every pending flag is cleared.
			if (totalCost > 0 && this.rows > 0) {
				GameClient.getInstance().buyUnits(type, unitIndex, count);
				resetCosts();
				GameCanvas.clean();
			}
			if (buyMode) {
				this.buyMode = false;
			}
		} else {
			GameCanvas.sendDialog(Strings.notEnoughMoneyText());
		}
	}
}
