/*
 * Holds one chip's type, value, position and per-type attributes, and draws item icons from one
 * shared icon sheet. The constructor looks up the label, rate and level by type, so type must be a
 * valid index into names, typeRates and typeLevels. Types 0 and 1 are marked free with their value
 * forced to 0, and types 12 to 15 are marked special. The static helpers draw either a grid of
 * icons with value labels or a single icon. Each icon's sheet row is (id + 2) * 16.
 */
package game2;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class Chip {

	public Chip(byte type, int value, int x, int y) {
		this.type = type;
		this.value = value;
		state = 0;
		flag = 0;
		this.posX = x;
		this.posY = y;
		label = names[type];
		rate = typeRates[type];
		level = typeLevels[type];
		special = false;
		switch (type) {
		case 0:
		case 1:
			free = true;
			// The value passed in is thrown away for free types.
			this.value = 0;
			break;
		case 12:
		case 13:
		case 14:
		case 15:
			special = true;
			break;
		}
	}

	/**
	 * Draws a grid of item icons with a value label on each.
	 */
	public static void drawGrid(q g, int[] itemsBits,
			int selectedIndex, int shetX, int shetY, boolean isCoin,
			byte[] values) {
		int col = 0, row = 0;
		// Coin grids widen the cell pitch by 22. With spacing 2 the step is 18 pixels for items
		// and 40 for coins.
		byte spaceType = (byte) (isCoin ? 22 : 0);

		// Loop through item bits and render icons
		for (int i = 0; i < itemsBits.length; i++) {
			// Item i lands in column i mod columns and row i / columns. For example, with 4
			// columns item 5 is at column 1, row 1, which is shetX+18, shetY+18 for items.
			int ss = shetX + (spacing + 16 + spaceType) * col;
			int tt = shetY + (spacing + 16 + spaceType) * row;

			// Highlight selected item with blinking border
			if (selectedIndex >= 0 && i == selectedIndex) {
				// The value alternates with gameTick: remainders 0 to 2 pick 0xff0000 and
				// remainders 3 and 4 pick 0xffff00.
				g.u(GameCanvas.gameTick % 5 <= 2 ? 0xff0000 : 0xffff00);
				g.l(ss - spacing / 2, tt - spacing / 2, 16 + spacing, 16
						+ spacing);
			}

			// Draw icon or fallback rectangle
			try {
				// The sheet y offset is (id + 2) << 4, so id 3 reads from y 80.
				g.g(iconImage, 0, (itemsBits[i] + 2) << 4,
						16, 16, 0, ss, tt, 0);
			} catch (Exception e) {
				// Any exception falls back to g.l over the same 16x16 cell, so a missing sheet
				// still leaves a mark.
				g.l(ss, tt, 16, 16);
			}

			col++;
			if (col > columns - 1) {
				row++;
				col = 0;
			}
		}

		// Draw value labels
		col = 0;
		// A second pass recomputes the same cell positions, so that every label is drawn after all
		// the icons.
		row = 0;
		for (int i = 0; i < itemsBits.length; i++) {
			int ss = shetX + (spacing + 16 + spaceType) * col;
			GameScreen c = GameCanvas.cScreen;
			BattleScreen battleScreen = BattleScreen.instance;

			try {
				int tt = shetY + (spacing + 16 + spaceType) * row;
				// A value of 100 gives an empty label. If values is shorter than itemsBits, the
				// index error is swallowed and that label is skipped.
				String text = values[i] == 100 ? ""
						: "" + (values[i]);
				Fonts.smallFont.drawString(g, text, ss + 12, tt + 12, 0);
			} catch (Exception e) {
			}
			col++;
			if (col > columns - 1) {
				row++;
				col = 0;
			}
		}
	}

	/**
	 * Draws a coin icon at given position.
	 */
	public static void drawCoin(q g, long coinType, int ss, int tt) {
		try {
			// The icon is drawn at ss+8, tt+8 with anchor value 3, while the fallback below uses
			// ss, tt directly.
			g.g(iconImage, 0, (int) ((coinType + 2) << 4),
					16, 16, 0, ss + 8, tt + 8, 3);
		} catch (Exception e) {
			g.u(0xffffff);
			g.l(ss, tt, 16, 16);
		}
	}

	/**
	 * Draws chip icon for this chip instance.
	 */
	public final void drawIcon(q g, int x, int y) {
		try {
			g.g(iconImage, 0, (type + 2) << 4, 16,
					16, 0, x, y, 0);
		} catch (Exception e) {
			g.u(0xffffff);
			g.l(x, y, 16, 16);
		}
	}

	public byte type;
	public int value;
	public byte state;
	public byte flag;

	public int posX;
	public int posY;

	public String label;
	public byte rate;
	public byte level;

	public boolean special;
	public boolean free;

	public static final String[] names = Strings.chipNames();

	private static int spacing = 2;
	public static int columns = 4;

	private static byte[] typeLevels = { 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -1,
			-1, -1, -1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1 };

	private static byte[] typeRates = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			1, 1, 1, 1 };
	/**
	 * Read once at class initialisation, so later changes to BattleScreen.itemIcons are not seen
	 * here.
	 */
	private static v iconImage = BattleScreen.itemIcons;
}
