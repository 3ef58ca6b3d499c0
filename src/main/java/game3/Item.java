/*
 * Holds one item's display data, stats and sprite pieces, and renders its icon and stat text.
 * Stats are kept two ways: flat baseStats and percentStats as they were set, and statValues
 * derived from them and the player's stats in TerrainMidlet.myInfo. statValues therefore has to be
 * rebuilt with setStats or recalcStats when those player stats change. drawPart draws one of six
 * body parts from ItemRegistry.sprites, and drawIcon adds EffectRenderer effects for a positive
 * level.
 */
package game3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Item {
    public boolean selected = false;
    public int defense;
    public int attack;
    /**
     * Effective value per stat slot, narrowed to short: the flat bonus plus a percent of the
     * player's matching stat.
     */
    public short[] statValues = new short[5];
    /**
     * Flat bonus per slot. percentStats holds the matching percent, or, when statMode is non-zero,
     * one all-stats percent in entry 0 for the text.
     */
    public long[] baseStats = new long[5];
    public long[] percentStats = new long[5];
    public Image icon;
    public String description;
    public String name;
    public int itemType;
    public int upgradeLevel;
    public int price;
    public int slotIndex = 0;
    public boolean countable = false;
    public boolean locked = false;
    public byte rarity;
    public byte requiredLevel;
    public int durability;
    public byte statMode;
    public byte rank;
    public byte color;
    public byte category;
    /**
     * Only countable items show these numbers; drawIcon shows quantity above 1 and applies lock
     * rules to maxQuantity.
     */
    public long quantity = 1L;
    public long maxQuantity = 1L;
    public short[] spriteX;
    public short[] spriteY;
    public byte[] spriteFrame;
    public byte[] spriteWidth;
    public byte[] offsetX;
    public byte[] offsetY;
    /**
     * For items that are not countable, this value narrowed to short is the key drawIcon uses to
     * fetch the icon.
     */
    public long expiry;
    public boolean equipped;
    public long value;
    public byte expireDays;
    /**
     * Filled only by setUpgradeStats and read only by getUpgradeStatsText.
     */
    private long[] upgradeStats = new long[5];
    private long[] upgradePercentStats = new long[5];

    public Item() {
    }

    /**
     * Copies the first six entries of each sprite array into new arrays. The inputs need at least
     * six elements, and later changes to them do not reach this item.
     */
    public Item(short value, byte rank, short[] spriteXs, short[] spriteYs, byte[] frames, byte[] widths, byte[] offsetXs, byte[] offsetYs, short expiry, byte color) {
        this.value = value;
        this.rank = rank;
        this.spriteX = new short[6];
        this.spriteY = new short[6];
        this.spriteFrame = new byte[6];
        this.spriteWidth = new byte[6];
        this.offsetX = new byte[6];
        this.offsetY = new byte[6];
        for (int index = 0; index < 6; ++index) {
            this.spriteX[index] = spriteXs[index];
            this.spriteY[index] = spriteYs[index];
            this.spriteFrame[index] = frames[index];
            this.spriteWidth[index] = widths[index];
            this.offsetX[index] = offsetXs[index];
            this.offsetY[index] = offsetYs[index];
        }
        this.expiry = expiry;
        this.color = color;
    }

    public final void recalcStats() {
        for (int i = 0; i < 5; ++i) {
            this.statValues[i] = 0;
            this.statValues[i] += this.baseStats[i];
            // Example: base 10, player stat 250 and percent 20 give 10 + 250 * 20 / 100 = 60. The
            // division truncates and the sum is cast to short.
            this.statValues[i] = (short) (this.statValues[i] + (TerrainMidlet.myInfo.stats[i] * this.percentStats[i] / 100L));
        }

    }

    /**
     * Copies element by element into this item's own arrays, so the two items never share stat
     * arrays.
     */
    public final void copyStats(Item other) {
        for (int index = 0; index < 5; ++index) {
            this.baseStats[index] = other.baseStats[index];
            this.statValues[index] = other.statValues[index];
            this.percentStats[index] = other.percentStats[index];
        }

    }

    /**
     * Frame size by category: 0, 1, 2, 4, 5, 8 and 9 are 24 by 24, 3 is 30 by 32, 6 is 29 by 24, 7
     * is 32 by 32, and any other category leaves 0 by 0.
     */
    public final void drawPart(Graphics graphics, int mode, int index, int x, int y) {
        int width = 0;
        int height = 0;
        if (this.category == 0 || this.category == 1 || this.category == 2 || this.category == 4 || this.category == 5 || this.category == 8 || this.category == 9) {
            width = 24;
            height = 24;
        }
        if (this.category == 3) {
            width = 30;
            height = 32;
        }
        if (this.category == 6) {
            width = 29;
            height = 24;
        }
        if (this.category == 7) {
            width = 32;
            height = 32;
        }
        // Only parts 0 to 5 are drawn, and only in modes 0 or 2. For category 3, mode 0 and
        // offsets 2 and 0, the part lands at x - 15 + 2 + 18 = x + 5 and y - 32 + 40 = y + 8.
        if (index < 6) {
            // The mode is also the region transform; mode 2 draws the part mirrored, anchored at its right edge.
            if (mode == 0) {
                graphics.drawRegion(ItemRegistry.sprites[this.category], this.spriteX[index], this.spriteY[index], this.spriteFrame[index], this.spriteWidth[index], mode, x - width / 2 + this.offsetX[index] + 18, y - height + this.offsetY[index] + 40, 0);
            }
            if (mode == 2) {
                graphics.drawRegion(ItemRegistry.sprites[this.category], this.spriteX[index], this.spriteY[index], this.spriteFrame[index], this.spriteWidth[index], mode, x + width / 2 - (this.offsetX[index] + 18), y - height + this.offsetY[index] + 40, 24);
            }
        }
    }

    /**
     * values holds pairs: even indexes are flat bonuses, odd indexes are percents, and each pair
     * fills one slot, so at most ten entries fit. Example: {10, 20} makes slot 0 equal 10 plus 20
     * percent of the player's stat 0.
     */
    public final void setStats(long[] values) {
        int percentIndex = 0;
        for (int k = 0; k < values.length; ++k) {
            if (k % 2 == 0) {
                this.statValues[percentIndex] = 0;
                this.statValues[percentIndex] = (short) (int) (this.statValues[percentIndex] + values[k]);
            } else {
                this.statValues[percentIndex] = (short) (int) (this.statValues[percentIndex] + TerrainMidlet.myInfo.stats[percentIndex] * values[k] / 100L);
                ++percentIndex;
            }
        }
        // This second pass stores the raw split so recalcStats and the text builders can use it
        // later.
        percentIndex = 0;
        int percentIndex2 = 0;
        for (int k = 0; k < values.length; ++k) {
            if (k % 2 == 0) {
                this.baseStats[percentIndex] = values[k];
                ++percentIndex;
            } else {
                this.percentStats[percentIndex2] = values[k];
                ++percentIndex2;
            }
        }

    }

    /**
     * baseStats takes the percent value just set, which is 0, so all three arrays end up zeroed.
     */
    public final void clearStats() {
        for (int k = 0; k < 5; ++k) {
            this.statValues[k] = 0;
            this.percentStats[k] = 0L;
            this.baseStats[k] = this.percentStats[k];
        }

    }

    /**
     * Sprite arrays are rebuilt at the length of other.spriteX, so other's remaining sprite arrays
     * must be at least that long. Fields not assigned here, such as name, price, quantity and the
     * upgrade stats, keep this item's values.
     */
    public final void copyFrom(Item other) {
        this.expiry = other.expiry;
        this.category = other.category;
        this.rank = other.rank;
        this.value = other.value;
        this.expireDays = other.expireDays;
        int length = other.spriteX.length;
        int index = 0;
        this.spriteX = new short[length];
        this.spriteY = new short[length];
        this.spriteFrame = new byte[length];
        this.spriteWidth = new byte[length];
        this.offsetX = new byte[length];
        this.offsetY = new byte[length];
        for (int k = 0; k < length; ++k) {
            this.spriteX[index] = other.spriteX[index];
            this.spriteY[index] = other.spriteY[index];
            this.spriteFrame[index] = other.spriteFrame[index];
            this.spriteWidth[index] = other.spriteWidth[index];
            this.offsetX[index] = other.offsetX[index];
            this.offsetY[index] = other.offsetY[index];
            ++index;
        }
        this.color = other.color;
        this.itemType = other.itemType;
        this.rarity = other.rarity;
        this.copyStats(other);
    }

    /**
     * Reads exactly ten entries as flat and percent pairs, as setStats does; a shorter array
     * throws.
     */
    public final void setUpgradeStats(long[] values) {
        int upgradeIndex = 0;
        int upgradePercentIndex = 0;
        for (int k = 0; k < 10; ++k) {
            if (k % 2 == 0) {
                this.upgradeStats[upgradeIndex] = values[k];
                ++upgradeIndex;
            } else {
                this.upgradePercentStats[upgradePercentIndex] = values[k];
                ++upgradePercentIndex;
            }
        }

    }

    /**
     * Adds each non-zero flat stat as label, plus sign, value and period. Only entry 0 has no
     * leading space, so if stat 0 is zero the text starts with a space. Percents follow per stat
     * when statMode is 0; otherwise one formatted phrase uses only percentStats[0]. The expiry
     * part, a fixed text when expireDays is 0, and the required level always close the text.
     */
    public final String getStatsText() {
        String text = "";
        if (this.baseStats[0] != 0L) {
            text = Strings.statLabel0() + " +" + this.baseStats[0] + ".";
        }
        if (this.baseStats[1] != 0L) {
            text = text + " " + Strings.statLabel1() + " +" + this.baseStats[1] + ".";
        }
        if (this.baseStats[2] != 0L) {
            text = text + " " + Strings.statLabel2() + " +" + this.baseStats[2] + ".";
        }
        if (this.baseStats[3] != 0L) {
            text = text + " " + Strings.statLabel3() + " +" + this.baseStats[3] + ".";
        }
        if (this.baseStats[4] != 0L) {
            text = text + " " + Strings.statLabel4() + " +" + this.baseStats[4] + ".";
        }
        if (this.statMode == 0) {
            if (this.percentStats[0] != 0L) {
                text = text + " " + Strings.statLabel0() + " +" + this.percentStats[0] + "%.";
            }
            if (this.percentStats[1] != 0L) {
                text = text + " " + Strings.statLabel1() + " +" + this.percentStats[1] + "%.";
            }
            if (this.percentStats[2] != 0L) {
                text = text + " " + Strings.statLabel2() + " +" + this.percentStats[2] + "%.";
            }
            if (this.percentStats[3] != 0L) {
                text = text + " " + Strings.statLabel3() + " +" + this.percentStats[3] + "%.";
            }
            if (this.percentStats[4] != 0L) {
                text = text + " " + Strings.statLabel4() + " +" + this.percentStats[4] + "%.";
            }
        } else {
            text = text + " " + String.format("+%d%% t\u1ea5t c\u1ea3 c\u00e1c thu\u1ed9c t\u00ednh", this.percentStats[0]);
        }
        if (this.expireDays != 0) {
            text = text + " " + Strings.expireLabel() + ": " + this.expireDays + ".";
        } else {
            text = text + " H\u1ebft h\u1ea1n s\u1eed d\u1ee5ng .";
        }
        text = text + " " + Strings.requiredLevelLabel() + " " + this.requiredLevel + ".";
        return text;
    }

    /**
     * Same layout for upgrade bonuses, flat then percent, each entry followed by a space except
     * the last percent. No expiry or level is added, and an item with no upgrades gives an empty
     * string.
     */
    public final String getUpgradeStatsText() {
        String text = "";
        if (this.upgradeStats[0] != 0L) {
            text = Strings.statLabel0() + " +" + this.upgradeStats[0] + " ";
        }
        if (this.upgradeStats[1] != 0L) {
            text = text + " " + Strings.statLabel1() + " +" + this.upgradeStats[1] + " ";
        }
        if (this.upgradeStats[2] != 0L) {
            text = text + " " + Strings.statLabel2() + " +" + this.upgradeStats[2] + " ";
        }
        if (this.upgradeStats[3] != 0L) {
            text = text + " " + Strings.statLabel3() + " +" + this.upgradeStats[3] + " ";
        }
        if (this.upgradeStats[4] != 0L) {
            text = text + " " + Strings.statLabel4() + " +" + this.upgradeStats[4] + " ";
        }
        if (this.upgradePercentStats[0] != 0L) {
            text = text + " " + Strings.statLabel0() + " +" + this.upgradePercentStats[0] + "% ";
        }
        if (this.upgradePercentStats[1] != 0L) {
            text = text + " " + Strings.statLabel1() + " +" + this.upgradePercentStats[1] + "% ";
        }
        if (this.upgradePercentStats[2] != 0L) {
            text = text + " " + Strings.statLabel2() + " +" + this.upgradePercentStats[2] + "% ";
        }
        if (this.upgradePercentStats[3] != 0L) {
            text = text + " " + Strings.statLabel3() + " +" + this.upgradePercentStats[3] + "% ";
        }
        if (this.upgradePercentStats[4] != 0L) {
            text = text + " " + Strings.statLabel4() + " +" + this.upgradePercentStats[4] + "%";
        }
        return text;
    }

    /**
     * Nothing is drawn unless EquipScreen.icon is set. Passing x + 7 and y + 9 puts the orbit path
     * from x - 1 to x + 15 and from y + 1 to y + 17, the edge of the 17-pixel square that
     * drawFloatingValue fills.
     */
    public final void drawIcon(Graphics graphics, int x, int y, int level) {
        try {
            if (EquipScreen.icon != null) {
                if (level > 0) {
                    EffectRenderer.getInstance().drawFloatingValue(x, y, level, graphics);
                    EffectRenderer.getInstance().drawOrbitingBalls(x + 7, y + 9, level, graphics);
                    graphics.setColor(16767817);
                }
                if (!this.countable) {
                    // The image from Image.e, keyed by expiry cast to short, is centred at x + 8,
                    // y + 8; anchor 3 is horizontal plus vertical centre.
                    graphics.drawImage((Image) Image.e.get((short) (int) this.expiry), x + 8, y + 8, 3);
                } else {
                    if (this.icon != null) {
                        graphics.drawImage(this.icon, x + 8, y + 8, 3);
                    }
                    if (this.quantity > 1L) {
                        Fonts.quantityFont.drawText(graphics, String.valueOf(this.quantity), x + 11, y + 11, 0);
                    }
                    // && binds tighter than ||: maxQuantity shows when above 1 on an unlocked
                    // item, or above 0 on a locked one.
                    if (this.maxQuantity > 1L && !this.locked || this.maxQuantity > 0L && this.locked) {
                        Fonts.countFont.drawText(graphics, String.valueOf(this.maxQuantity), x + 11, y, 0);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception is printed and ends drawing of this icon without reaching the caller.
            ex.printStackTrace();
        }
    }

}
