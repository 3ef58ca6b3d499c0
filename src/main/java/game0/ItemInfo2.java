/*
 * Holds one item's sprite-part geometry, stats and display state. Stats live in parallel
 * five-entry arrays. flatStats and percentStats hold the raw bonuses, and baseValues holds their
 * totals: flat plus the given percent of TerrainMidlet.myInfo.baseValues. setStats and
 * updateTotals rebuild baseValues, while copyStats and copyFrom copy it as it is. draw renders one
 * body part from the ObjectGroup.images sheet for the item's type. paint draws the inventory icon
 * with RingEffect level marks and counts, and describeStats and describeExtras turn the stats into
 * text.
 */
package game0;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemInfo2 {
  public long stamp;
  public byte type;
  public byte kind;
  public long weight;
  public byte expiry;
  public short[] srcX;
  public short[] srcY;
  public byte[] srcWidth;
  public byte[] srcHeight;
  public byte[] offsetX;
  public byte[] offsetY;
  public byte sub;
  public int id;
  public byte category;
  public boolean disabled = false;
  /** Position of the entry in the shop list it came in. */
  public int listIndex;
  public String label;
  public long countA = 1L;
  public long countB = 1L;
  public Image icon;
  public byte rank;
  public boolean unique;
  public int maxHp;
  public int maxMp;
  public int price;
  public int level;
  /**
   * Totals per stat. The compound additions into this short array narrow each long sum to short,
   * so totals past the short range wrap.
   */
  public short[] baseValues = new short[5];
  public long[] flatStats = new long[5];
  public long[] percentStats = new long[5];
  /**
   * The extra bonuses are written only by setExtraStats and read only by describeExtras, and never
   * enter baseValues.
   */
  private long[] extraFlat = new long[5];
  private long[] extraPercent = new long[5];
  public String name;
  public byte percentMode;
  public boolean equipped = false;
  public int grade;
  public boolean loaded = false;
  public int slotCount = 0;

  public ItemInfo2() {
  }

  /**
   * Copies exactly six entries from each part array, so every argument needs at least six
   * elements. Fields such as type, id and category keep their defaults.
   */
  public ItemInfo2(short weight, byte kind, short[] srcX, short[] srcY, byte[] srcWidth, byte[] srcHeight, byte[] offsetX, byte[] offsetY, short stamp, byte sub) {
    this.weight = weight;
    this.kind = kind;
    this.srcX = new short[6];
    this.srcY = new short[6];
    this.srcWidth = new byte[6];
    this.srcHeight = new byte[6];
    this.offsetX = new byte[6];
    this.offsetY = new byte[6];

    for (int i = 0; i < this.srcX.length; i ++) {
      this.srcX[i] = srcX[i];
      this.srcY[i] = srcY[i];
      this.srcWidth[i] = srcWidth[i];
      this.srcHeight[i] = srcHeight[i];
      this.offsetX[i] = offsetX[i];
      this.offsetY[i] = offsetY[i];
    }

    this.stamp = stamp;
    this.sub = sub;
  }

  /**
   * Each total restarts from zero, so repeated calls give the same result, using the player's base
   * values as they are at call time.
   */
  public final void updateTotals() {
    for (int i = 0; i < 5; i++) {
      this.baseValues[i] = 0;
      this.baseValues[i] += this.flatStats[i];
      // The percent bonus is scaled by TerrainMidlet.myInfo.baseValues[i] with truncating division: t 250
      // and percent 10 add 25 to the flat value.
      this.baseValues[i] += TerrainMidlet.myInfo.baseValues[i] * this.percentStats[i] / 100;
    }
  }

  public final void copyStats(ItemInfo2 other) {
    for (int i = 0; i < 5; i++) {
      this.flatStats[i] = other.flatStats[i];
      this.baseValues[i] = other.baseValues[i];
      this.percentStats[i] = other.percentStats[i];
    }
  }

  /**
   * Frame size comes from type: 0, 1, 2, 4, 5, 8 and 9 use 24x24, 3 uses 30x32, 6 uses 29x24 and 7
   * uses 32x32. Any other type leaves both at 0. Only parts 0 to 5 with transform 0 or 2 draw
   * anything. For example, type 0 at (100, 50) with offsets 2 and 0 puts the top-left corner at
   * (100-12+2+18, 50-24+0+40) = (108, 66).
   */
  public final void draw(Graphics graphics, int transform, int part, int x, int y) {
    int width = 0;
    if (this.type == 0 || this.type == 1 || this.type == 2 || this.type == 4 || this.type == 5 || this.type == 8 || this.type == 9)
      width = 24;
    int height = width;
    if (this.type == 3) {
      width = 30;
      height = 32;
    }

    if (this.type == 6) {
      width = 29;
      height = 24;
    }

    if (this.type == 7) {
      width = 32;
      height = 32;
    }

    if (part < 6) {
      // Anchor 0 places the computed point at the region's top-left. The mirrored branch uses
      // anchor 24 (TOP|RIGHT) and a negated x offset, so the mirrored part covers the same span
      // reflected about x.
      if (transform == 0)
        graphics.drawRegion(ObjectGroup.images[this.type], this.srcX[part], this.srcY[part], this.srcWidth[part], this.srcHeight[part], transform, x - width / 2 + this.offsetX[part] + 18, y - height + this.offsetY[part] + 40, 0);

      // Transform 2 subtracts offsetX and adds the half width around x instead of the
      // reverse.
      if (transform == 2)
        graphics.drawRegion(ObjectGroup.images[this.type], this.srcX[part], this.srcY[part], this.srcWidth[part], this.srcHeight[part], transform, x + width / 2 - (this.offsetX[part] + 18), y - height + this.offsetY[part] + 40, 24);

    }
  }

  /**
   * values holds pairs in the order flat, percent for stats 0, 1, 2 and so on, so at most ten
   * entries fit. The first pass builds each total and the second stores the raw pairs. For
   * example, {10, 20} with a player base of 50 gives baseValues[0] = 10 + 50*20/100 = 20,
   * flatStats[0] = 10 and percentStats[0] = 20. Stats past the end of values keep their old
   * entries. With an odd length, the last percent also stays as before.
   */
  public final void setStats(long[] values) {
    int statIndex = 0;

    int index;
    for (index = 0; index < values.length; index++) {
      if (index % 2 == 0) {
        this.baseValues[statIndex] = 0;
        this.baseValues[statIndex] += values[index];
      } else {
        this.baseValues[statIndex] += TerrainMidlet.myInfo.baseValues[statIndex] * values[index] / 100;
        statIndex++;
      }
    }

    statIndex = 0;
    index = 0;

    for (int i = 0; i < values.length; i++) {
      if (i % 2 == 0) {
        this.flatStats[index] = values[i];
        index++;
      } else {
        this.percentStats[statIndex] = values[i];
        statIndex++;
      }
    }
  }

  /**
   * Only the main stat arrays are zeroed; extraFlat and extraPercent keep their values.
   */
  public final void clearStats() {
    for (int i = 0; i < 5; i++) {
      this.baseValues[i] = 0;
      this.percentStats[i] = 0L;
      this.flatStats[i] = 0L;
    }
  }

  /**
   * Part arrays are copied at other's length, not a fixed six, so every source part array must be
   * non-null and at least as long as srcX. Label, name, icon, counts, rank and extra stats are
   * not copied.
   */
  public final void copyFrom(ItemInfo2 other) {
    this.stamp = other.stamp;
    this.type = other.type;
    this.kind = other.kind;
    this.weight = other.weight;
    this.expiry = other.expiry;
    int length = other.srcX.length;
    this.srcX = new short[length];
    this.srcY = new short[length];
    this.srcWidth = new byte[length];
    this.srcHeight = new byte[length];
    this.offsetX = new byte[length];
    this.offsetY = new byte[length];

    for (int i = 0; i < length; i++) {
      this.srcX[i] = other.srcX[i];
      this.srcY[i] = other.srcY[i];
      this.srcWidth[i] = other.srcWidth[i];
      this.srcHeight[i] = other.srcHeight[i];
      this.offsetX[i] = other.offsetX[i];
      this.offsetY[i] = other.offsetY[i];
    }

    this.sub = other.sub;
    this.id = other.id;
    this.category = other.category;
    // baseValues is copied rather than recomputed, so it keeps the source's totals whatever the
    // player's current base values are.
    this.copyStats(other);
  }

  /**
   * Reads exactly ten values in the same flat, percent pair order as setStats, so a shorter array
   * throws ArrayIndexOutOfBoundsException.
   */
  public final void setExtraStats(long[] values) {
    int flatIndex = 0;
    int percentIndex = 0;

    for (int i = 0; i < 10; i++) {
      if (i % 2 == 0) {
        this.extraFlat[flatIndex] = values[i];
        flatIndex++;
      } else {
        this.extraPercent[percentIndex] = values[i];
        percentIndex++;
      }
    }
  }

  /**
   * Adds an entry for each nonzero flat bonus. When percentMode is 0, it then adds one percent
   * entry per nonzero percent bonus; for any other mode it adds a single all-stats phrase built
   * from percentStats[0] alone. An expiry entry follows, or a fixed text when expiry is 0, and
   * rank always ends the line. If flatStats[0] is 0, the result starts with a space.
   */
  public final String describeStats() {
    String stats = "";
    if (this.flatStats[0] != 0L) {
      stats = Strings.statName0() + " +" + this.flatStats[0] + ".";
    }

    if (this.flatStats[1] != 0L) {
      stats = stats + " " + Strings.statName1() + " +" + this.flatStats[1] + ".";
    }

    if (this.flatStats[2] != 0L) {
      stats = stats + " " + Strings.statName2() + " +" + this.flatStats[2] + ".";
    }

    if (this.flatStats[3] != 0L) {
      stats = stats + " " + Strings.statName3() + " +" + this.flatStats[3] + ".";
    }

    if (this.flatStats[4] != 0L) {
      stats = stats + " " + Strings.statName4() + " +" + this.flatStats[4] + ".";
    }

    if (this.percentMode == 0) {
      if (this.percentStats[0] != 0L) {
        stats = stats + " " + Strings.statName0() + " +" + this.percentStats[0] + "%.";
      }

      if (this.percentStats[1] != 0L) {
        stats = stats + " " + Strings.statName1() + " +" + this.percentStats[1] + "%.";
      }

      if (this.percentStats[2] != 0L) {
        stats = stats + " " + Strings.statName2() + " +" + this.percentStats[2] + "%.";
      }

      if (this.percentStats[3] != 0L) {
        stats = stats + " " + Strings.statName3() + " +" + this.percentStats[3] + "%.";
      }

      if (this.percentStats[4] != 0L) {
        stats = stats + " " + Strings.statName4() + " +" + this.percentStats[4] + "%.";
      }
    } else {
      long value = this.percentStats[0];
      stats = stats + " " + String.format("+%d%% tất cả các thuộc tính", value);
    }

    if (this.expiry != 0) {
      stats = stats + " " + Strings.expiryLabel() + ": " + this.expiry + ".";
    } else {
      stats = stats + " Hết hạn sử dụng .";
    }

    stats = stats + " " + Strings.rankLabel() + " " + this.rank + ".";
    return stats;
  }

  /**
   * Lists nonzero extra flat bonuses, then nonzero extra percent bonuses, and returns an empty
   * string when all ten are zero. Expiry and rank are left out.
   */
  public final String describeExtras() {
    String stats = "";
    if (this.extraFlat[0] != 0L) {
      stats = Strings.statName0() + " +" + this.extraFlat[0] + " ";
    }

    if (this.extraFlat[1] != 0L) {
      stats = stats + " " + Strings.statName1() + " +" + this.extraFlat[1] + " ";
    }

    if (this.extraFlat[2] != 0L) {
      stats = stats + " " + Strings.statName2() + " +" + this.extraFlat[2] + " ";
    }

    if (this.extraFlat[3] != 0L) {
      stats = stats + " " + Strings.statName3() + " +" + this.extraFlat[3] + " ";
    }

    if (this.extraFlat[4] != 0L) {
      stats = stats + " " + Strings.statName4() + " +" + this.extraFlat[4] + " ";
    }

    if (this.extraPercent[0] != 0L) {
      stats = stats + " " + Strings.statName0() + " +" + this.extraPercent[0] + "% ";
    }

    if (this.extraPercent[1] != 0L) {
      stats = stats + " " + Strings.statName1() + " +" + this.extraPercent[1] + "% ";
    }

    if (this.extraPercent[2] != 0L) {
      stats = stats + " " + Strings.statName2() + " +" + this.extraPercent[2] + "% ";
    }

    if (this.extraPercent[3] != 0L) {
      stats = stats + " " + Strings.statName3() + " +" + this.extraPercent[3] + "% ";
    }

    if (this.extraPercent[4] != 0L) {
      stats = stats + " " + Strings.statName4() + " +" + this.extraPercent[4] + "%";
    }

    return stats;
  }

  /**
   * Level marks are drawn first, so the icon lies over them. An item that is not loaded draws the
   * image in Image.slices under its stamp cast to short; a loaded item draws its own icon and then
   * its counts. Anchor 3 centres the image on (x + 8, y + 8). Any exception is printed and dropped
   * inside paint.
   */
  public final void paint(Graphics graphics, int x, int y, int level) {
    try {
      // Nothing is drawn, not even the level decoration, until EquipmentScreen.backgroundImage (the icon sheet) is set.
      if (EquipmentScreen.backgroundImage != null) {
        if (level > 0) {
          RingEffect.instance().drawBonus(x, y, level, graphics);
          RingEffect.instance().drawOrbs(x + 7, y + 9, level, graphics);
          graphics.setColor(16767817);
        }

        if (!this.loaded) {
          graphics.drawImage((Image) Image.slices.get((short) this.stamp), x + 8, y + 8, 3);
        } else {
          if (this.icon != null) {
            graphics.drawImage(this.icon, x + 8, y + 8, 3);
          }

          if (this.countA > 1L) {
            Fonts.fontLarge.drawString(graphics, String.valueOf(this.countA), x + 11, y + 11, Fonts.LEFT);
          }

          // countB shows from 2 up when unequipped, but from 1 up when equipped.
          if (this.countB > 1L && !this.equipped || this.countB > 0L && this.equipped) {
            Fonts.fontMedium.drawString(graphics, String.valueOf(this.countB), x + 11, y, Fonts.LEFT);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
