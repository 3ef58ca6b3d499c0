/*
 * Holds one item's data: its identity, a table of up to six sprite parts drawn on a character, and
 * five stats that each have a flat base and a percent bonus. setBaseStats and applyBonuses turn
 * each base and percent into statValues using the player's attributes. The describe methods turn
 * the stored stats into text. drawItemIcon draws one sprite part, while drawItem draws the
 * inventory cell with its OrbitEffects decoration and counts. copyFrom copies identity, the part
 * table and the stats from another item.
 */
package game2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Item {
	public byte type;
	public byte category;
	public long ownerId;
	/**
	 * drawItemIcon reads statIds, statLevels, statTypes and statFlags as the source x, y, width
	 * and height of each part's region in ItemCatalog.images[type]. It reads statExtras and
	 * statSlots as x and y offsets.
	 */
	public short[] statIds;
	public short[] statLevels;
	public long expireTime;
	public byte grade;
	public byte useLimit;
	public int itemId;
	public int iconId;
	public boolean equipped = false;
	public long stackCount;
	public long maxStack;
	/**
	 * Effective values, recomputed as base plus a percent of the player's attribute, then cut to
	 * short.
	 */
	public short[] statValues = new short[5];
	public long[] baseStats = new long[5];
	public long[] bonusPercents = new long[5];
	/**
	 * Filled only by setExtraStats and read only by describeExtraStats; no stat computation uses
	 * them.
	 */
	private long[] extraStats = new long[5];
	private long[] extraPercents = new long[5];
	public String name;
	public String description;
	/**
	 * Zero lists each percent bonus separately in describeBaseStats; any other value prints
	 * bonusPercents[0] once as a bonus to all attributes.
	 */
	public byte percentMode;
	public int price;
	public byte expiryDays;
	public boolean stackable = false;
	public byte[] statTypes;
	public byte[] statFlags;
	public byte[] statExtras;
	public byte[] statSlots;
	public int rarity;
	public boolean initialized = false;
	public byte kind;
	public Image icon;
	public boolean usable;
	public int slot = 0;
	public int quantity;
	public int level;

	public Item() {
		this.stackCount = 1L;
		this.maxStack = 1L;
	}

	/**
	 * Copies the first six entries of each part array into new arrays, so every argument array
	 * needs at least six entries. The itemId argument goes to ownerId, type goes to category and
	 * expiryTime goes to expireTime; the type field read by drawItemIcon is not set here.
	 */
	public Item(short itemId, byte type, short[] statIds, short[] statLevels, byte[] statTypes, byte[] statFlags, byte[] statExtras, byte[] statSlots, short expiryTime, byte grade) {
		this.stackCount = 1L;
		this.maxStack = 1L;
		this.ownerId = itemId;
		this.category = type;
		this.statIds = new short[6];
		this.statLevels = new short[6];
		this.statTypes = new byte[6];
		this.statFlags = new byte[6];
		this.statExtras = new byte[6];
		this.statSlots = new byte[6];
		
		for (int i = 0; i < 6; i++) {
			this.statIds[i] = statIds[i];
			this.statLevels[i] = statLevels[i];
			this.statTypes[i] = statTypes[i];
			this.statFlags[i] = statFlags[i];
			this.statExtras[i] = statExtras[i];
			this.statSlots[i] = statSlots[i];
		}
		this.expireTime = expiryTime;
		this.grade = grade;
	}

	/**
	 * Rebuilds statValues[i] as baseStats[i] + attributes[i] * bonusPercents[i] / 100 with integer
	 * division. For example, base 10, attribute 250 and percent 20 give 10 + 50 = 60. Results
	 * follow TerrainMidlet.myInfo.attributes, so call this again after those change.
	 */
	public final void applyBonuses() {
		for (int i = 0; i < 5; i++) {
			this.statValues[i] = 0;
			this.statValues[i] = (short) (this.statValues[i] + this.baseStats[i]);
			this.statValues[i] = (short) (this.statValues[i] + TerrainMidlet.myInfo.attributes[i] * this.bonusPercents[i] / 100L);
		}
	}

	/**
	 * Copies element values into this item's own arrays, so the two items stay independent; extra
	 * stats are not copied.
	 */
	public final void copyStatsFrom(Item source) {
		for (int i = 0; i < 5; i++) {
			this.baseStats[i] = source.baseStats[i];
			this.statValues[i] = source.statValues[i];
			this.bonusPercents[i] = source.bonusPercents[i];
		}
	}

	/**
	 * Only indices below 6 are drawn, and only for direction 0 or 2, which is passed to drawRegion
	 * as the transform (none or mirror).
	 */
	public final void drawItemIcon(Graphics g, int direction, int index, int x, int y) {
		int w = 0, h = 0;
		// w and h centre the part horizontally and lift it by its height; types not listed keep 0
		// and get no such shift.
		if (this.type == 0 || this.type == 1 || this.type == 2 || this.type == 4 || this.type == 5 || this.type == 8 || this.type == 9) {
			w = 24;
			h = 24;
		}
		if (this.type == 3) {
			w = 30;
			h = 32;
		}
		if (this.type == 6) {
			w = 29;
			h = 24;
		}
		if (this.type == 7) {
			w = 32;
			h = 32;
		}
		
		if (index < 6) {
			if (direction == 0) {
				g.drawRegion(
					ItemCatalog.images[this.type], 
					this.statIds[index], 
					this.statLevels[index], 
					this.statTypes[index], 
					this.statFlags[index], 
					direction, 
					x - w / 2 + this.statExtras[index] + 18, 
					y - h + this.statSlots[index] + 40, 
					0
				);
			}
			// Mirroring flips the x offset around x and anchors the part at its top right (24 is
			// TOP | RIGHT). For example, type 3 (w 30) with offset 5 puts the left edge at x + 8
			// unmirrored and the right edge at x - 8 mirrored.
			if (direction == 2) {
				g.drawRegion(
					ItemCatalog.images[this.type], 
					this.statIds[index], 
					this.statLevels[index], 
					this.statTypes[index], 
					this.statFlags[index], 
					direction, 
					x + w / 2 - (this.statExtras[index] + 18), 
					y - h + this.statSlots[index] + 40, 
					24
				);
			}
		} 
	}

	/**
	 * Takes interleaved pairs: even entries are flat bases and odd entries are the percent for the
	 * same stat. For example, {10, 20, ...} gives stat 0 a base of 10 and a percent of 20. Up to
	 * ten entries fit the five-slot arrays; more overflow them.
	 */
	public final void setBaseStats(long[] stats) {
		int baseIndex = 0;
		for (int i = 0; i < stats.length; i++) {
			if (i % 2 == 0) {
				this.statValues[baseIndex] = 0;
				this.statValues[baseIndex] = (short) (this.statValues[baseIndex] + stats[i]);
			} else {
				this.statValues[baseIndex] = (short) (this.statValues[baseIndex] + TerrainMidlet.myInfo.attributes[baseIndex] * stats[i] / 100L);
				baseIndex++;
			}
		}
		// The first pass computed statValues as applyBonuses does; this pass stores the raw pairs
		// into baseStats and bonusPercents.
		int statIndex = 0;
		int bonusIndex = 0;
		for (int i = 0; i < stats.length; i++) {
			if (i % 2 == 0) {
				this.baseStats[statIndex] = stats[i];
				statIndex++;
			} else {
				this.bonusPercents[bonusIndex] = stats[i];
				bonusIndex++;
			}
		}
	}

	/**
	 * extraStats and extraPercents are left unchanged.
	 */
	public final void clearStats() {
		for (int i = 0; i < 5; i++) {
			this.statValues[i] = 0;
			this.bonusPercents[i] = 0L;
			this.baseStats[i] = 0L;
		}
	}

	/**
	 * Part arrays are rebuilt at the source's length rather than a fixed six. Name, icon, counts,
	 * price, description and extra stats are not copied and keep this item's values.
	 */
	public final void copyFrom(Item source) {
		this.expireTime = source.expireTime;
		this.type = source.type;
		this.category = source.category;
		this.ownerId = source.ownerId;
		this.useLimit = source.useLimit;
		int length = source.statIds.length;
		this.statIds = new short[length];
		this.statLevels = new short[length];
		this.statTypes = new byte[length];
		this.statFlags = new byte[length];
		this.statExtras = new byte[length];
		this.statSlots = new byte[length];
		for (int i = 0; i < length; i++) {
			this.statIds[i] = source.statIds[i];
			this.statLevels[i] = source.statLevels[i];
			this.statTypes[i] = source.statTypes[i];
			this.statFlags[i] = source.statFlags[i];
			this.statExtras[i] = source.statExtras[i];
			this.statSlots[i] = source.statSlots[i];
		}
		this.grade = source.grade;
		this.itemId = source.itemId;
		this.kind = source.kind;
		copyStatsFrom(source);
	}

	/**
	 * Reads exactly ten interleaved entries, a flat value then a percent for each of five stats; a
	 * shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public final void setExtraStats(long[] stats) {
		int baseIndex = 0;
		int idIndex = 0;
		for (int i = 0; i < 10; i++) {
			if (i % 2 == 0) {
				this.extraStats[idIndex] = stats[i];
				idIndex++;
			} else {
				this.extraPercents[baseIndex] = stats[i];
				baseIndex++;
			}
		}
	}

	/**
	 * Zero stats are skipped. For example, baseStats {5,0,0,0,0} with no percents, percentMode 0
	 * and useLimit 3 gives stat 0's name with " +5.", then the use-limit label with ": 3.", then
	 * the expiry label and expiryDays.
	 */
	public final String describeBaseStats() {
		String text = "";
		if (this.baseStats[0] != 0L) {
			text = text + Strings.statName0() + " +" + this.baseStats[0] + ".";
		}
		if (this.baseStats[1] != 0L) {
			text = text + " " + Strings.statName1() + " +" + this.baseStats[1] + ".";
		}
		if (this.baseStats[2] != 0L) {
			text = text + " " + Strings.statName2() + " +" + this.baseStats[2] + ".";
		}
		if (this.baseStats[3] != 0L) {
			text = text + " " + Strings.statName3() + " +" + this.baseStats[3] + ".";
		}
		if (this.baseStats[4] != 0L) {
			text = text + " " + Strings.statName4() + " +" + this.baseStats[4] + ".";
		}
		if (this.percentMode == 0) {
			if (this.bonusPercents[0] != 0L) {
				text = text + " " + Strings.statName0() + " +" + this.bonusPercents[0] + "%.";
			}
			if (this.bonusPercents[1] != 0L) {
				text = text + " " + Strings.statName1() + " +" + this.bonusPercents[1] + "%.";
			}
			if (this.bonusPercents[2] != 0L) {
				text = text + " " + Strings.statName2() + " +" + this.bonusPercents[2] + "%.";
			}
			if (this.bonusPercents[3] != 0L) {
				text = text + " " + Strings.statName3() + " +" + this.bonusPercents[3] + "%.";
			}
			if (this.bonusPercents[4] != 0L) {
				text = text + " " + Strings.statName4() + " +" + this.bonusPercents[4] + "%.";
			}
		} else {
			// In this mode only bonusPercents[0] appears in the text.
			long l = this.bonusPercents[0];
			text = text + " " + String.format("+%d%% tất cả các thuộc tính", new Object[] { Long.valueOf(l) });
		}
		// A useLimit of zero prints fixed text in place of the label and count.
		if (this.useLimit != 0)
			text = text + " " + Strings.useLimitLabel() + ": " + this.useLimit + ".";
		else
			text = text + " Hết hạn sử dụng .";
		text = text + " " + Strings.expiryDaysLabel() + " " + this.expiryDays + ".";
		return text;
	}

	/**
	 * An item with no extra stats gives an empty string.
	 */
	public final String describeExtraStats() {
		String text = "";
		if (this.extraStats[0] != 0L) {
			text = text + Strings.statName0() + " +" + this.extraStats[0] + " ";
		}
		if (this.extraStats[1] != 0L) {
			text = text + " " + Strings.statName1() + " +" + this.extraStats[1] + " ";
		}
		if (this.extraStats[2] != 0L) {
			text = text + " " + Strings.statName2() + " +" + this.extraStats[2] + " ";
		}
		if (this.extraStats[3] != 0L) {
			text = text + " " + Strings.statName3() + " +" + this.extraStats[3] + " ";
		}
		if (this.extraStats[4] != 0L) {
			text = text + " " + Strings.statName4() + " +" + this.extraStats[4] + " ";
		}
		if (this.extraPercents[0] != 0L) {
			text = text + " " + Strings.statName0() + " +" + this.extraPercents[0] + "% ";
		}
		if (this.extraPercents[1] != 0L) {
			text = text + " " + Strings.statName1() + " +" + this.extraPercents[1] + "% ";
		}
		if (this.extraPercents[2] != 0L) {
			text = text + " " + Strings.statName2() + " +" + this.extraPercents[2] + "% ";
		}
		if (this.extraPercents[3] != 0L) {
			text = text + " " + Strings.statName3() + " +" + this.extraPercents[3] + "% ";
		}
		if (this.extraPercents[4] != 0L) {
			text = text + " " + Strings.statName4() + " +" + this.extraPercents[4] + "%";
		}
		return text;
	}

	/**
	 * Draws the inventory cell for enhancement level n. Nothing is drawn while SlotMenu.bgImage is
	 * null, and exceptions are printed rather than thrown, so one bad item does not stop the
	 * paint.
	 */
	public final void drawItem(Graphics g, int x, int y, int n) {
		try {
			if (SlotMenu.bgImage != null) {
				if (n > 0) {
					OrbitEffects.run().drawPlusText(x, y, n, g);
					// Offsetting by x + 7 and y + 9 places the orbit square on the cell fill drawn
					// by drawPlusText.
					OrbitEffects.run().drawOrbs(x + 7, y + 9, n, g);
					g.setColor(16767817);
				}
				// Items not yet initialized draw an image fetched with expireTime cast to short as
				// the key; icon and counts are used only once initialized.
				if (!this.initialized) {
					g.drawImage( (Image) Image.e.get((short) (int) this.expireTime), x + 8, y + 8, 3);
				} else {
					if (this.icon != null) {
						g.drawImage( this.icon, x + 8, y + 8, 3);
					}
					if (this.stackCount > 1L) {
						Fonts.largeFont.drawText(g, String.valueOf(this.stackCount), x + 11, y + 11, 0);
					}
					// maxStack is shown when above one, or above zero for stackable items.
					if ((this.maxStack > 1L && !this.stackable) || (this.maxStack > 0L && this.stackable)) {
						Fonts.boldFont.drawText(g,String.valueOf(this.maxStack), x + 11, y, 0);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
