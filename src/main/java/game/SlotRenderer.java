/*
 * Holds one inventory slot's data and draws item icons from a shared sheet. The type indexes the
 * name, rarity and slot tables. Icons are 16-pixel frames stacked vertically, with type t at y =
 * (t + 2) * 16. drawGrid lays out a whole set of items, drawing icons and the highlight in one
 * pass and count labels in a second.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlotRenderer {

	public static final String[] names = Strings.itemNames();
	private static int iconSize = 2;
	public static int columns = 4;
	private static byte[] slotTable = new byte[]{
			2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -1, -1, -1, -1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
	};
	private static byte[] rarityTable = new byte[]{
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
	};
	private static Image iconSheet = DataRegistry.itemImage;
	public byte type;
	public int value;
	public byte level;
	public byte state;
	public int x;
	public int y;
	public String name;
	public byte rarity;
	public byte slot;
	public boolean locked;
	public boolean special;

	public SlotRenderer(byte type, int value, int x, int y) {
		this.type = type;
		this.value = value;
		this.level = 0;
		this.state = 0;
		this.x = x;
		this.y = y;
		// type indexes names, rarityTable and slotTable directly, so it must lie within all three.
		this.name = names[type];
		this.rarity = rarityTable[type];
		this.slot = slotTable[type];
		this.locked = false;
		// Types 12 to 15 start locked; types 0 and 1 instead become special, with value forced to
		// 0.
		if (type != 0 && type != 1) {
			switch (type) {
			case 12:
				this.locked = true;
				break;
			case 13:
				this.locked = true;
				break;
			case 14:
				this.locked = true;
				break;
			case 15:
				this.locked = true;
			}
		} else {
			// types 0 and 1 carry no value
			this.special = true;
			this.value = 0;
		}

	}

	public static void drawGrid(Graphics g, int[] itemTypes, int selected, int x,
			int y, boolean wide, byte[] counts) {
		// Wide grids add 22 pixels between cells, making the pitch 40 instead of 18.
		byte gap = (byte) (wide ? 22 : 0);
		int col = 0;
		int row = 0;

		for (int i = 0; i < itemTypes.length; ++i) {
			// Cells fill left to right and wrap after columns entries; with 4 columns, item 5
			// lands at column 1, row 1.
			int cellX = x + (iconSize + 16 + gap) * col;
			int cellY = y + (iconSize + 16 + gap) * row;
			if (selected >= 0 && i == selected) {
				// The highlight alternates colours: ticks with tick % 5 of 0 to 2 get the first, 3
				// and 4 the second. It fills one cell pitch shifted up and left by half of
				// iconSize.
				g.setColor(GameCanvas.gameTick % 5 <= 2 ? 16711680 : 16776960);
				g.fillRect(cellX - iconSize / 2, cellY - iconSize / 2,
						iconSize + 16,
						iconSize + 16);
			}

			try {
				// If the draw fails, for instance with a null sheet, a square is filled in the
				// current colour instead.
				g.drawRegion(iconSheet, 0, (itemTypes[i] + 2) * 16, 16, 16,
						0, cellX, cellY, 0);
			} catch (Exception e) {
				g.fillRect(cellX, cellY, 16, 16);
			}

			++col;
			if (col > columns - 1) {
				++row;
				col = 0;
			}
		}

		col = 0;
		row = 0;

		// Labels go in a separate pass after all icons, so a later icon can't cover a label that
		// overhangs into its cell.
		for (int i = 0; i < itemTypes.length; ++i) {
			int cellX = x + (iconSize + 16 + gap) * col;
			BaseScreen cScreen = GameCanvas.cScreen;
			DataRegistry instance = DataRegistry.instance;

			try {
				int cellY = y + (iconSize + 16 + gap) * row;
				byte count = counts[i];
				// A count of 100 draws no label; if counts is shorter than itemTypes, the caught
				// exception skips the missing labels.
				String text = count == 100 ? "" : String.valueOf(count);
				Fonts.smallFont.drawString(g, text, cellX + 12, cellY + 12, 0);
			} catch (Exception e) {
			}

			++col;
			if (col > columns - 1) {
				++row;
				col = 0;
			}
		}

	}

	/**
	 * Anchor 3 centres the frame on (x + 8, y + 8), so it covers the 16-pixel box at x, y; a
	 * failed draw fills that box white.
	 */
	public static void drawHeart(Graphics g, long type, int x, int y) {
		try {
			g.drawRegion(iconSheet, 0, (int) ((type + 2L) * 16L), 16, 16, 0,
					x + 8, y + 8, 3);
		} catch (Exception e) {
			g.setColor(16777215);
			g.fillRect(x, y, 16, 16);
		}

	}

	/**
	 * Uses the same frame lookup as drawGrid but for this slot's own type, drawn with its top-left
	 * corner at x, y.
	 */
	public final void drawIcon(Graphics g, int x, int y) {
		try {
			g.drawRegion(iconSheet, 0, (this.type + 2) * 16, 16, 16, 0, x,
					y, 0);
		} catch (Exception e) {
			g.setColor(16777215);
			g.fillRect(x, y, 16, 16);
		}

	}
}
