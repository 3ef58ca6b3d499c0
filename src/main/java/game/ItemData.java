/*
 * Holds one item's sprite frames, stat bonuses and display data, and turns them into drawing calls
 * and description text. Each stat is a flat base bonus plus a percentage of the player's own stat
 * in TerrainMidlet.myInfo.stats. setStats and applyStats compute statValues from those at call
 * time, so statValues stays as it was when the player's stats change until applyStats runs again.
 * drawIcon places one of six frames by item type, and drawItem renders a slot with OrbEffect's
 * bonus marker and count labels.
 */
package game;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class ItemData {
	public int slot;
	public long itemId;
	/**
	 * Six frames of source rectangle and draw offset; the second constructor copies exactly six,
	 * and drawIcon ignores slot numbers of 6 or more.
	 */
	public short[] srcX;
	public short[] srcY;
	public byte[] srcW;
	public byte[] srcH;
	public byte[] offsetX;
	public byte[] offsetY;
	public long imageId;
	public String name;
	public v icon;
	public boolean active;
	public boolean locked;
	public boolean stackable;
	public boolean hasCounts;
	/**
	 * Combined per-stat bonus narrowed to short, computed by applyStats and setStats and copied
	 * as-is by copyStatsFrom.
	 */
	public short[] statValues;
	public long[] baseStats;
	public long[] percentStats;
	/**
	 * Level bonuses are filled only by setLevelStats and read only by describeLevelStats;
	 * clearStats and copyFrom leave them unchanged.
	 */
	private long[] levelStats;
	private long[] levelPercentStats;
	public byte type;
	public int buyPrice;
	public int sellPrice;
	public byte category;
	public byte rarity;
	public byte grade;
	public int sortKey;
	public byte tier;
	public byte uses;
	public int sortOrder;
	public int level;
	public int weight;
	public byte statMode;
	/**
	 * countA's label needs a value above 1, and so does a non-stackable countB's, so a fresh
	 * non-stackable item shows neither.
	 */
	public long countA = 1L;
	public long countB = 1L;
	public String label;

	public ItemData() {
		this.locked = false;
		this.statValues = new short[5];
		this.baseStats = new long[5];
		this.percentStats = new long[5];
		this.levelStats = new long[5];
		this.levelPercentStats = new long[5];
		this.stackable = false;
		this.hasCounts = false;
		this.slot = 0;
	}

	/**
	 * Each array argument must hold at least six entries; only the first six are copied into fresh
	 * arrays, and the short ids are widened into the long fields.
	 */
	public ItemData(final short itemId, final byte category, final short[] srcX, final short[] srcY, final byte[] srcW,
			final byte[] srcH, final byte[] offsetX, final byte[] offsetY, final short imageId, final byte grade) {
		this.locked = false;
		this.statValues = new short[5];
		this.baseStats = new long[5];
		this.percentStats = new long[5];
		this.levelStats = new long[5];
		this.levelPercentStats = new long[5];
		this.stackable = false;
		this.hasCounts = false;
		this.slot = 0;
		this.itemId = itemId;
		this.category = category;
		this.srcX = new short[6];
		this.srcY = new short[6];
		this.srcW = new byte[6];
		this.srcH = new byte[6];
		this.offsetX = new byte[6];
		this.offsetY = new byte[6];
		for (int i = 0; i < 6; ++i) {
			this.srcX[i] = srcX[i];
			this.srcY[i] = srcY[i];
			this.srcW[i] = srcW[i];
			this.srcH[i] = srcH[i];
			this.offsetX[i] = offsetX[i];
			this.offsetY[i] = offsetY[i];
		}
		this.imageId = imageId;
		this.grade = grade;
	}

	/**
	 * Rebuilds each of the five statValues as baseStats plus percentStats percent of the player's
	 * matching stat, multiplying before dividing by 100; base 10, player stat 200 and 15 percent
	 * give 10 + 200*15/100 = 40.
	 */
	public final void applyStats() {
		for (int i = 0; i < 5; ++i) {
			this.statValues[i] = 0;
			final short[] statValues = this.statValues;
			final int n = i;
			// Each term is cast to short before it is added, so values outside the short range
			// wrap.
			statValues[n] += (short) (long) this.baseStats[i];
			this.statValues[i] += (short) ((long) TerrainMidlet.myInfo.stats[i] * this.percentStats[i] / 100L);
		}
	}

	/**
	 * Copies values without recomputing, so the target keeps the source's statValues even if they
	 * came from different player stats.
	 */
	public final void copyStatsFrom(final ItemData itemData) {
		for (int i = 0; i < 5; ++i) {
			this.baseStats[i] = itemData.baseStats[i];
			this.statValues[i] = itemData.statValues[i];
			this.percentStats[i] = itemData.percentStats[i];
		}
	}

	/**
	 * Indexes Loadout.con_chu by type and sizes a frame box: types 0, 1, 2, 4, 5, 8 and 9 give
	 * 24x24, type 3 gives 30x32, type 6 gives 29x24, type 7 gives 32x32, and any other type gives
	 * 0x0.
	 */
	public final void drawIcon(q gdx, final int trans, int slot, int drawX, int drawY) {
		final byte type = this.type;
		int height = 24;
		int size;
		if (type != 0 && type != 1 && type != 2 && type != 4 && type != 5 && type != 8 && type != 9) {
			size = 0;
		} else {
			size = 24;
		}
		int width;
		if (type == 3) {
			width = 30;
			size = 32;
		} else {
			width = size;
		}
		if (type == 6) {
			width = 29;
		} else {
			height = size;
		}
		if (type == 7) {
			width = 32;
			height = 32;
		}

		// Only trans values 0 and 2 with slots 0 to 5 produce a call. For trans 0 with type 3,
		// drawX 100 and offsetX 2, x is 100 - 15 + 2 + 18 = 105, and y is drawY - 32 + offsetY +
		// 40.
		if( slot < 6 ) {
			if( trans == 0 ) {
				gdx.g(Loadout.con_chu[type], srcX[slot], srcY[slot], srcW[slot], srcH[slot],
						trans, drawX - width / 2 + offsetX[slot] + 18, drawY - height + offsetY[slot] + 40, 0);
			}

			// trans 2: hinh lat ngang, canh theo mep phai
			if( trans == 2 ) {
				// Mirrors the horizontal step: the same example gives 100 + 15 - 20 = 95, and the
				// last argument is 24 instead of 0.
				gdx.g(Loadout.con_chu[this.type], srcX[slot], srcY[slot], srcW[slot], srcH[slot],
						trans, drawX + width / 2 - (offsetX[slot] + 18), drawY - height + offsetY[slot] + 40, 24 );
			}
		}
	}

	/**
	 * Reads array as interleaved (base, percent) pairs, so at most ten entries fit the five stats.
	 * With {10, 15} and player stat 200, statValues[0] becomes 40, baseStats[0] 10 and
	 * percentStats[0] 15. Stats beyond the array keep their old values, and with an odd length the
	 * last stat keeps its old percentStats entry.
	 */
	public final void setStats(final long[] array) {
		int n = 0;
		int n2 = 0;
		for (int i = 0; i < array.length; ++i) {
			if (i % 2 == 0) {
				this.statValues[n] = 0;
				this.statValues[n] += (short) (long) array[i];
			} else {
				this.statValues[n] += (short) ((long) TerrainMidlet.myInfo.stats[n] * array[i] / 100L);
				++n;
			}
		}
		int n3 = 0;
		for (int j = 0; j < array.length; ++j) {
			if (j % 2 == 0) {
				this.baseStats[n3++] = array[j];
			} else {
				this.percentStats[n2++] = array[j];
			}
		}
	}

	/**
	 * Level stats and all other fields keep their values.
	 */
	public final void clearStats() {
		for (int i = 0; i < 5; ++i) {
			this.statValues[i] = 0;
			this.percentStats[i] = 0L;
			this.baseStats[i] = 0L;
		}
	}

	/**
	 * name, icon, prices, counts, tier, stackable and hasCounts are left untouched.
	 */
	public final void copyFrom(final ItemData itemData) {
		this.imageId = itemData.imageId;
		this.type = itemData.type;
		this.category = itemData.category;
		this.itemId = itemData.itemId;
		this.uses = itemData.uses;
		// Sizes follow the source's srcX length, so the source's other five frame arrays must be
		// at least that long.
		final int length = itemData.srcX.length;
		this.srcX = new short[length];
		this.srcY = new short[length];
		this.srcW = new byte[length];
		this.srcH = new byte[length];
		this.offsetX = new byte[length];
		this.offsetY = new byte[length];
		for (int i = 0; i < length; ++i) {
			this.srcX[i] = itemData.srcX[i];
			this.srcY[i] = itemData.srcY[i];
			this.srcW[i] = itemData.srcW[i];
			this.srcH[i] = itemData.srcH[i];
			this.offsetX[i] = itemData.offsetX[i];
			this.offsetY[i] = itemData.offsetY[i];
		}
		this.grade = itemData.grade;
		this.level = itemData.level;
		this.rarity = itemData.rarity;
		this.copyStatsFrom(itemData);
	}

	/**
	 * Needs at least ten entries in the same base/percent order as setStats.
	 */
	public final void setLevelStats(final long[] array) {
		int n = 0;
		int n2 = 0;
		for (int i = 0; i < 10; ++i) {
			if (i % 2 == 0) {
				this.levelStats[n++] = array[i];
			} else {
				this.levelPercentStats[n2++] = array[i];
			}
		}
	}

	/**
	 * Each non-zero base bonus adds "name +value."; when baseStats[0] is zero the text starts with
	 * a space.
	 */
	public final String describeStats() {
		String str = "";
		if (this.baseStats[0] != 0L) {
			str = str + Strings.firstStatName() + " +" + this.baseStats[0] + ".";
		}
		if (this.baseStats[1] != 0L) {
			str = str + " " + Strings.secondStatName() + " +" + this.baseStats[1] + ".";
		}
		if (this.baseStats[2] != 0L) {
			str = str + " " + Strings.thirdStatName() + " +" + this.baseStats[2] + ".";
		}
		if (this.baseStats[3] != 0L) {
			str = str + " " + Strings.fourthStatName() + " +" + this.baseStats[3] + ".";
		}
		if (this.baseStats[4] != 0L) {
			str = str + " " + Strings.fifthStatName() + " +" + this.baseStats[4] + ".";
		}
		// Any mode other than 0 treats percentStats[0] as one bonus for all stats and prints it
		// even when it is zero.
		if (this.statMode == 0) {
			if (this.percentStats[0] != 0L) {
				str = str + " " + Strings.firstStatName() + " +" + this.percentStats[0] + "%.";
			}
			if (this.percentStats[1] != 0L) {
				str = str + " " + Strings.secondStatName() + " +" + this.percentStats[1] + "%.";
			}
			if (this.percentStats[2] != 0L) {
				str = str + " " + Strings.thirdStatName() + " +" + this.percentStats[2] + "%.";
			}
			if (this.percentStats[3] != 0L) {
				str = str + " " + Strings.fourthStatName() + " +" + this.percentStats[3] + "%.";
			}
			if (this.percentStats[4] != 0L) {
				str = str + " " + Strings.fifthStatName() + " +" + this.percentStats[4] + "%.";
			}
		} else {
			str += " " + String.format("+%d%% tất cả các thuộc tính", this.percentStats[0]);
		}
		// A zero uses count prints the expiry text instead; the tier part is appended in every
		// case.
		if (this.uses != 0) {
			str = str + " " + Strings.usesLabel() + ": " + this.uses + ".";
		} else {
			str += " " + "Hết hạn sử dụng .";
		}
		str = str + " " + Strings.tierLabel() + " " + this.tier + ".";
		return str;
	}

	/**
	 * Same layout as describeStats, but entries end with a space instead of a period and there is
	 * no mode, uses or tier part; all zeros give an empty string.
	 */
	public final String describeLevelStats() {
		String str = "";
		if (this.levelStats[0] != 0L) {
			str = str + Strings.firstStatName() + " +" + this.levelStats[0] + " ";
		}
		if (this.levelStats[1] != 0L) {
			str = str + " " + Strings.secondStatName() + " +" + this.levelStats[1] + " ";
		}
		if (this.levelStats[2] != 0L) {
			str = str + " " + Strings.thirdStatName() + " +" + this.levelStats[2] + " ";
		}
		if (this.levelStats[3] != 0L) {
			str = str + " " + Strings.fourthStatName() + " +" + this.levelStats[3] + " ";
		}
		if (this.levelStats[4] != 0L) {
			str = str + " " + Strings.fifthStatName() + " +" + this.levelStats[4] + " ";
		}
		if (this.levelPercentStats[0] != 0L) {
			str = str + " " + Strings.firstStatName() + " +" + this.levelPercentStats[0] + "% ";
		}
		if (this.levelPercentStats[1] != 0L) {
			str = str + " " + Strings.secondStatName() + " +" + this.levelPercentStats[1] + "% ";
		}
		if (this.levelPercentStats[2] != 0L) {
			str = str + " " + Strings.thirdStatName() + " +" + this.levelPercentStats[2] + "% ";
		}
		if (this.levelPercentStats[3] != 0L) {
			str = str + " " + Strings.fourthStatName() + " +" + this.levelPercentStats[3] + "% ";
		}
		if (this.levelPercentStats[4] != 0L) {
			str = str + " " + Strings.fifthStatName() + " +" + this.levelPercentStats[4] + "%";
		}
		return str;
	}

	/**
	 * Does nothing while ShopScreen.icon is null; a positive point adds OrbEffect's bonus label
	 * and ring before the item.
	 */
	public final void drawItem(final q gdx, final int x, final int y, final int point) {
		try {
			if( ShopScreen.icon != null ) {
				if( point > 0 ) {
					// draw bonus
					OrbEffect.getInstance().drawBonusText(x, y, point, gdx);
					// draw ring sang
					OrbEffect.getInstance().drawOrbitRing(x + 7, y + 9, point, gdx);
					gdx.u( 0xFFDB49 );
				}

				// Without counts the image comes from v.e keyed by imageId narrowed to short, and
				// the method returns before any count label.
				if(!this.hasCounts) {
					gdx.d((v) v.e.get((short) this.imageId),  x + 8, y + 8 , 3 );
					return;
				}

				if(this.icon != null) {
					gdx.d(this.icon, x + 8, y + 8 , 3 );
				}

				if( this.countA > 1L ) {
					Fonts.countFont.drawString(gdx, String.valueOf(this.countA), x + 11, y + 11, 0);
				}
				// Stackable items show countB from 1 upward, others only from 2.
				if( (this.countB > 1L && !this.stackable) || (this.countB > 0L && this.stackable) ) {
					Fonts.extraCountFont.drawString(gdx, String.valueOf(this.countB), x + 11, y, 0);
				}
			}
		} catch (final Exception e) {
			// Any exception is printed and swallowed, so drawItem returns normally.
			e.printStackTrace();
		}
	}
}
