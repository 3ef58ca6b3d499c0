/*
 * Holds one item's display and stat data and turns it into totals, text and drawing. Stats use
 * five slots, each a flat value paired with a percentage of the player's own stat in
 * TerrainMidlet.myInfo.stats. setStatValues or copyStatsFrom fill the slots, and refreshTotals
 * recomputes the derived totals. A second five-slot pair, filled by setBonusValues, feeds only
 * buildBonusText. The sprite part arrays serve drawEquipmentPart, while paintItem draws the
 * inventory cell.
 */
package game1;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class ItemStats {
    /**
     * Flat bonus per slot, with percentBonusValues holding the matching percentages; both are
     * written only by setBonusValues and read only by buildBonusText.
     */
    private long[] baseBonusValues;
    public long[] baseStats;
    public long[] bonusStats;
    public byte category;
    public long iconId;
    public long maxStack;
    public long stackCount;
    public boolean selected;
    public String name;
    public boolean locked;
    public String description;
    public v icon;
    public boolean stackable;
    public long price;
    public boolean equipped;
    public int sellPrice;
    private long[] percentBonusValues;
    public byte durationDays;
    /**
     * Stored as short, so each derived sum is truncated to 16 bits.
     */
    public short[] totalStats;
    public byte typeId;
    public byte grade;
    public int level;
    public byte rarity;
    public int weight;
    public byte expiryDays;
    /**
     * Parallel part arrays indexed by part number: the sheet rectangle plus draw offsets.
     */
    public byte[] partW;
    public byte[] partH;
    public byte[] partOffsetX;
    public byte[] partOffsetY;
    public short[] partX;
    public short[] partY;
    /**
     * A value of 0 lists each percentage separately in buildStatText; any other value prints one
     * combined figure.
     */
    public byte valueType;
    public int slot;
    public int minLevel;
    public int maxLevel;
    public int sortKey;
    /**
     * Leaves the part arrays null until they are assigned, so copyFrom cannot use such an object
     * as its source.
     */
    public ItemStats() {
        this.stackCount = 1L;
        this.maxStack = 1L;
        this.selected = false;
        this.totalStats = new short[5];
        this.baseStats = new long[5];
        this.bonusStats = new long[5];
        this.baseBonusValues = new long[5];
        this.percentBonusValues = new long[5];
        this.stackable = false;
        this.equipped = false;
        this.slot = 0;
    }

    /**
     * Each part array passed in needs at least six entries; only the first six are copied into
     * fresh arrays. n becomes the price, b the type id and b2 the grade.
     */
    public ItemStats(final short n, final byte b, final short[] array, final short[] array2, final byte[] array3, final byte[] array4, final byte[] array5, final byte[] array6, final short iconId, final byte b2) {
        this.stackCount = 1L;
        this.maxStack = 1L;
        this.selected = false;
        this.totalStats = new short[5];
        this.baseStats = new long[5];
        this.bonusStats = new long[5];
        this.baseBonusValues = new long[5];
        this.percentBonusValues = new long[5];
        this.stackable = false;
        this.equipped = false;
        this.slot = 0;
        this.price = n;
        this.typeId = b;
        this.partX = new short[6];
        this.partY = new short[6];
        this.partW = new byte[6];
        this.partH = new byte[6];
        this.partOffsetX = new byte[6];
        this.partOffsetY = new byte[6];
        for (int i = 0; i < 6; ++i) {
            this.partX[i] = array[i];
            this.partY[i] = array2[i];
            this.partW[i] = array3[i];
            this.partH[i] = array4[i];
            this.partOffsetX[i] = array5[i];
            this.partOffsetY[i] = array6[i];
        }
        this.iconId = iconId;
        this.grade = b2;
    }

    /**
     * Each total is the base plus the player stat times the percentage over 100, using integer
     * division, so totals go stale when player stats change. Example: base 10, stat 33 and
     * percentage 10 give 10 + 330/100 = 13.
     */
    public final void refreshTotals() {
        for (int i = 0; i < 5; ++i) {
            this.totalStats[i] = 0;
            this.totalStats[i] += (short) this.baseStats[i];
            this.totalStats[i] += (short) (TerrainMidlet.myInfo.stats[i] * this.bonusStats[i] / 100L);
        }
    }

    /**
     * Copies values into this object's own arrays, so later changes to the source are not shared.
     */
    public final void copyStatsFrom(final ItemStats itemStats) {
        for (int i = 0; i < 5; ++i) {
            this.baseStats[i] = itemStats.baseStats[i];
            this.totalStats[i] = itemStats.totalStats[i];
            this.bonusStats[i] = itemStats.bonusStats[i];
        }
    }

    public final void drawEquipmentPart(final q graphics, final int n, final int n2, final int n3, final int n4) {
        // n5 is the sprite width used to centre it horizontally, n6 its vertical offset
        int base;
        // Traced sizes: categories 0, 1, 2, 4, 5, 8 and 9 get n5 = n6 = 24; category 3 gets 30 and
        // 32; 6 gets 29 and 24; 7 gets 32 and 32; any other category gets 0 and 0.
        if (this.category == 0 || this.category == 1 || this.category == 2 || this.category == 4 || this.category == 5 || this.category == 8 || this.category == 9) {
            base = 24;
        } else {
            base = 0;
        }
        int n5;
        if (this.category == 3) {
            n5 = 30;
            base = 32;
        } else {
            n5 = base;
        }
        int n6 = 24;
        if (this.category == 6) {
            n5 = 29;
        } else {
            n6 = base;
        }
        if (this.category == 7) {
            n5 = 32;
            n6 = 32;
        }
        // Only part indexes 0 to 5 draw, and only for n of 0 or 2. For n = 2 the horizontal offset
        // is reflected about n3 and the last argument is 24. Example with category 0, part offset
        // x 2 and n3 100: n = 0 gives x = 100 - 12 + 2 + 18 = 108, and n = 2 gives 100 + 12 - 20 =
        // 92.
        if (n2 < 6) {
            if (n == 0) {
                graphics.g(ItemFactory.sheets[this.category], this.partX[n2], this.partY[n2], this.partW[n2], this.partH[n2], n, n3 - n5 / 2 + this.partOffsetX[n2] + 18, n4 - n6 + this.partOffsetY[n2] + 40, 0);
            }
            if (n == 2) {
                graphics.g(ItemFactory.sheets[this.category], this.partX[n2], this.partY[n2], this.partW[n2], this.partH[n2], n, n3 + n5 / 2 - (this.partOffsetX[n2] + 18), n4 - n6 + this.partOffsetY[n2] + 40, 24);
            }
        }
    }

    /**
     * Reads the array as flat, percentage pairs for consecutive slots, so it holds at most ten
     * entries. The first loop builds totals as refreshTotals does, and the second stores the raw
     * pairs. Example with player stats 50 and 40: {10, 20, 0, 5} gives totals 20 and 2. Slots past
     * the given pairs keep their old values, and an odd length gives the last slot a base-only
     * total.
     */
    public final void setStatValues(final long[] array) {
        int n = 0;
        int n2 = 0;
        for (int i = 0; i < array.length; ++i) {
            if (i % 2 == 0) {
                this.totalStats[n] = 0;
                this.totalStats[n] += (short) array[i];

            } else {
                this.totalStats[n] += (short) (TerrainMidlet.myInfo.stats[n] * array[i] / 100L);
                ++n;
            }
        }
        n = 0;
        n2 = 0;
        for (int j = 0; j < array.length; ++j) {
            if (j % 2 == 0) {
                this.baseStats[n2] = array[j];
                ++n2;
            } else {
                this.bonusStats[n] = array[j];
                ++n;
            }
        }
    }

    public final void resetStats() {
        for (int i = 0; i < 5; ++i) {
            this.totalStats[i] = 0;
            this.bonusStats[i] = 0L;
            this.baseStats[i] = 0L;
        }
    }

    /**
     * Copies only the identity fields, part geometry and stats; name, description, icon, flags,
     * sellPrice and bonus values are left unchanged. The length of the source's partX sizes all
     * six copies, so its other part arrays must be at least that long.
     */
    public final void copyFrom(final ItemStats itemStats) {
        this.iconId = itemStats.iconId;
        this.category = itemStats.category;
        this.typeId = itemStats.typeId;
        this.price = itemStats.price;
        this.expiryDays = itemStats.expiryDays;
        final int length = itemStats.partX.length;
        this.partX = new short[length];
        this.partY = new short[length];
        this.partW = new byte[length];
        this.partH = new byte[length];
        this.partOffsetX = new byte[length];
        this.partOffsetY = new byte[length];
        for (int i = 0; i < length; ++i) {
            this.partX[i] = itemStats.partX[i];
            this.partY[i] = itemStats.partY[i];
            this.partW[i] = itemStats.partW[i];
            this.partH[i] = itemStats.partH[i];
            this.partOffsetX[i] = itemStats.partOffsetX[i];
            this.partOffsetY[i] = itemStats.partOffsetY[i];
        }
        this.grade = itemStats.grade;
        this.level = itemStats.level;
        this.rarity = itemStats.rarity;
        this.copyStatsFrom(itemStats);
    }

    /**
     * Always reads ten entries, sending even indexes to the flat values and odd indexes to the
     * percentages, so shorter arrays fail.
     */
    public final void setBonusValues(final long[] array) {
        int n = 0;
        int n2 = 0;
        for (int i = 0; i < 10; ++i) {
            if (i % 2 == 0) {
                this.baseBonusValues[n2] = array[i];
                ++n2;
            } else {
                this.percentBonusValues[n] = array[i];
                ++n;
            }
        }
    }

    /**
     * When the first flat stat is zero, the text starts with a space. Example: flat stats {0, 5,
     * 0, 0, 0}, no percentages, valueType 0, expiryDays 0 and durationDays 3 give the second stat
     * name with +5., then the fixed no-expiry phrase, then the duration label and 3.
     */
    public final String buildStatText() {
        String s;
        if (this.baseStats[0] != 0L) {
            s = Strings.firstStatName() + " +" + this.baseStats[0] + ".";
        } else {
            s = "";
        }
        if (this.baseStats[1] != 0L) {
            s = s + " " + Strings.secondStatName() + " +" + this.baseStats[1] + ".";
        }
        if (this.baseStats[2] != 0L) {
            s = s + " " + Strings.thirdStatName() + " +" + this.baseStats[2] + ".";
        }
        if (this.baseStats[3] != 0L) {
            s = s + " " + Strings.fourthStatName() + " +" + this.baseStats[3] + ".";
        }
        if (this.baseStats[4] != 0L) {
            s = s + " " + Strings.fifthStatName() + " +" + this.baseStats[4] + ".";
        }
        if (this.valueType == 0) {
            if (this.bonusStats[0] != 0L) {
                s = s + " " + Strings.firstStatName() + " +" + this.bonusStats[0] + "%.";
            }
            if (this.bonusStats[1] != 0L) {
                s = s + " " + Strings.secondStatName() + " +" + this.bonusStats[1] + "%.";
            }
            if (this.bonusStats[2] != 0L) {
                s = s + " " + Strings.thirdStatName() + " +" + this.bonusStats[2] + "%.";
            }
            if (this.bonusStats[3] != 0L) {
                s = s + " " + Strings.fourthStatName() + " +" + this.bonusStats[3] + "%.";
            }
            if (this.bonusStats[4] != 0L) {
                s = s + " " + Strings.fifthStatName() + " +" + this.bonusStats[4] + "%.";
            }
        } else {
            // This combined form shows only bonusStats[0].
            final Object[] array = {this.bonusStats[0]};
            s = s + " " + String.format("+%d%% tất cả các thuộc tính", array);
        }
        if (this.expiryDays != 0) {
            s = s + " " + Strings.expiryLabel() + ": " + this.expiryDays + ".";
        } else {
            s += " Hết hạn sử dụng .";
        }
        return s + " " + Strings.durationLabel() + " " + this.durationDays + ".";
    }

    /**
     * Lists nonzero flat values and then nonzero percentages, each with a trailing space except
     * the last percentage; if all are zero the result is an empty string.
     */
    public final String buildBonusText() {
        String s;
        if (this.baseBonusValues[0] != 0L) {
            s = Strings.firstStatName() + " +" + this.baseBonusValues[0] + " ";
        } else {
            s = "";
        }
        if (this.baseBonusValues[1] != 0L) {
            s = s + " " + Strings.secondStatName() + " +" + this.baseBonusValues[1] + " ";
        }
        if (this.baseBonusValues[2] != 0L) {
            s = s + " " + Strings.thirdStatName() + " +" + this.baseBonusValues[2] + " ";
        }
        if (this.baseBonusValues[3] != 0L) {
            s = s + " " + Strings.fourthStatName() + " +" + this.baseBonusValues[3] + " ";
        }
        if (this.baseBonusValues[4] != 0L) {
            s = s + " " + Strings.fifthStatName() + " +" + this.baseBonusValues[4] + " ";
        }
        if (this.percentBonusValues[0] != 0L) {
            s = s + " " + Strings.firstStatName() + " +" + this.percentBonusValues[0] + "% ";
        }
        if (this.percentBonusValues[1] != 0L) {
            s = s + " " + Strings.secondStatName() + " +" + this.percentBonusValues[1] + "% ";
        }
        if (this.percentBonusValues[2] != 0L) {
            s = s + " " + Strings.thirdStatName() + " +" + this.percentBonusValues[2] + "% ";
        }
        if (this.percentBonusValues[3] != 0L) {
            s = s + " " + Strings.fourthStatName() + " +" + this.percentBonusValues[3] + "% ";
        }
        if (this.percentBonusValues[4] != 0L) {
            s = s + " " + Strings.fifthStatName() + " +" + this.percentBonusValues[4] + "%";
        }
        return s;
    }

    /**
     * Draws nothing while EquipmentScreen.icon is null. n and n2 locate the cell and n3 is the
     * bonus level; a positive level first draws the label, then the orbs around a point 7 and 9
     * pixels in. Any exception is printed and swallowed.
     */
    public final void paintItem(final q graphics, final int n, final int n2, final int n3) {
        try {
            if (EquipmentScreen.icon == null) {
                return;
            }
            if (n3 > 0) {
                OrbRenderer.getInstance().drawBonusLabel(n, n2, n3, graphics);
                OrbRenderer.getInstance().drawOrbitingOrbs(n + 7, n2 + 9, n3, graphics);
                graphics.u(16767817);
            }
            // Unequipped items take a shared image keyed by iconId cast to short; equipped items
            // use their own icon, if one is set, plus the count texts.
            if (!this.equipped) {
                graphics.d((v) v.e.get((short) this.iconId), n + 8, n2 + 8, 3);
            } else {
                if (this.icon != null) {
                    graphics.d(this.icon, n + 8, n2 + 8, 3);
                }
                if (this.stackCount > 1L) {
                    Fonts.countFont.drawString(graphics, String.valueOf(this.stackCount), n + 11, n2 + 11, 0);
                }
                // The badge needs a value above 1 for non-stackable items but only above 0 for
                // stackable ones.
                if ((this.maxStack > 1L && !this.stackable) || (this.maxStack > 0L && this.stackable)) {
                    Fonts.badgeFont.drawString(graphics, String.valueOf(this.maxStack), n + 11, n2, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
