/*
 * Holds one item slot's data and draws item icons from a shared sprite sheet laid out in 16-pixel
 * rows. Instances take name, tier and cost from static tables indexed by kind; the static methods
 * draw an icon grid with counts or a single icon, falling back to a filled square when drawing
 * fails.
 */
package game4;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlotRenderer {
	public static final String[] names;
	private static int padding;
	public static int columns;
	private static byte[] priceTiers;
	private static byte[] stockCounts;
	/**
	 * Read from GameplayScreen.itemImage when this class is initialised; later changes to that
	 * field are not seen here.
	 */
	private static Image sheet;
	public byte kind;
	public int value;
	public byte state;
	public byte flag;
	public int x;
	public int y;
	public String name;
	public byte tier;
	public byte cost;
	public boolean usable;
	public boolean isBasic;

	public SlotRenderer(final byte kind, final int value, final int x, final int y) {
		this.kind = kind;
		this.value = value;
		this.state = 0;
		this.flag = 0;
		this.x = x;
		this.y = y;
		this.name = SlotRenderer.names[kind];
		// Kind must be a valid index into all three tables; tier reads stockCounts and cost reads
		// priceTiers, which holds -1 for kinds 12 to 15.
		this.tier = SlotRenderer.stockCounts[kind];
		this.cost = SlotRenderer.priceTiers[kind];
		this.usable = false;
		// Kinds 0 and 1 force value to 0 whatever was passed; kinds 12 to 15 become usable.
		if (kind == 0 || kind == 1) {
			this.isBasic = true;
			this.value = 0;
		} else {
			switch (kind) {
			case 12:
				this.usable = true;
				break;
			case 13:
				this.usable = true;
				break;
			case 14:
				this.usable = true;
				break;
			case 15:
				this.usable = true;
				break;
			}
		}
	}

	public static void drawGrid(final Graphics g, final int[] icons, final int selected, final int left, final int top,
			final boolean wide, final byte[] counts) {
		// Cell pitch is padding + 16 + extra: 18 pixels, or 40 when wide.
		final byte extra = (byte) (wide ? 22 : 0);
		int column = 0;
		int row = 0;
		for (int i = 0; i < icons.length; ++i) {
			final int cell = SlotRenderer.padding + 16 + extra;
			final int cellX = left + cell * column;
			final int cellY = top + cell * row;
			// A negative selected draws no highlight; the highlight switches colour with gameTick
			// % 5 and is an 18-pixel square offset by 1, framing the icon at any pitch.
			if (selected >= 0 && i == selected) {
				g.setColor((GameCanvas.gameTick % 5 <= 2) ? 16711680 : 16776960);
				final int half = SlotRenderer.padding / 2;
				final int size = SlotRenderer.padding + 16;
				g.fillRect(cellX - half, cellY - half, size, size);
			}
			try {
				// Icon n reads sheet y (n + 2) << 4, so icon 3 starts at 80.
				g.drawRegion(SlotRenderer.sheet, 0, icons[i] + 2 << 4, 16, 16, 0, cellX, cellY, 0);
			} catch (Exception ex) {
				g.fillRect(cellX, cellY, 16, 16);
			}
			column++;
			// With 4 columns, index 5 lands at column 1, row 1, i.e. left + 18, top + 18 when
			// narrow.
			if (column > SlotRenderer.columns - 1) {
				row++;
				column = 0;
			}
		}
		// A second pass draws the counts, so text lands over every icon.
		column = 0;
		row = 0;
		for (int i = 0; i < icons.length; ++i) {
			int textX = left + (SlotRenderer.padding + 16 + extra) * column;
			final BaseScreen currentScreen = GameCanvas.cScreen;
			final GameplayScreen gameplay = GameplayScreen.instance;
			try {
				final int textY = top + (SlotRenderer.padding + 16 + extra) * row;
				// A count of 100 prints nothing; a short or null counts array only leaves text
				// out, as the exception is swallowed.
				final String s = (counts[i] == 100) ? "" : String.valueOf(counts[i]);
				textX += 12;
				TextRenderer.small.drawString(g, s, textX, textY + 12, 0);
			} catch (Exception ex) {
			}
			column++;
			if (column > SlotRenderer.columns - 1) {
				row++;
				column = 0;
			}
		}
	}

	public static void drawIconAt(final Graphics g, final long id, final int left, final int top) {
		try {
			// Anchor 3 centres the icon on left + 8, top + 8, so it fills the 16-pixel box at
			// left, top, the same box the fallback fills.
			g.drawRegion(SlotRenderer.sheet, 0, (int) (id + 2L << 4), 16, 16, 0, left + 8, top + 8, 3);
		} catch (Exception ex) {
			g.setColor(16777215);
			g.fillRect(left, top, 16, 16);
		}
	}

	public final void drawIcon(final Graphics g, final int left, final int top) {
		try {
			g.drawRegion(SlotRenderer.sheet, 0, this.kind + 2 << 4, 16, 16, 0, left, top, 0);
		} catch (Exception ex) {
			g.setColor(16777215);
			g.fillRect(left, top, 16, 16);
		}
	}

	static {
		names = Strings.itemNames();
		SlotRenderer.padding = 2;
		SlotRenderer.columns = 4;
		SlotRenderer.priceTiers = new byte[] { 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -1, -1, -1, -1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
		SlotRenderer.stockCounts = new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
		SlotRenderer.sheet = GameplayScreen.itemImage;
	}
}
