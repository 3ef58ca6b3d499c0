/*
 * Holds one item's identity, a six-part sprite layout and five stat slots, each with a flat and a
 * percent value, and draws the item into an inventory cell. setStats and computeStats set
 * baseStats to the flat value plus that percent of TerrainMidlet.myInfo.stats. baseStats therefore
 * goes stale when the player's stats change, until one of them runs again. setBonuses fills a
 * separate flat/percent set that only describeBonuses reads. paint draws the icon, the
 * EffectRenderer upgrade effects and the count labels.
 */
package game4;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class ItemData {

    // Core identity/metadata
    public long iconId;
    public byte category;
    public byte grade;
    public long timestamp;
    public byte expiry;
    public long count = 1L; // Default count of 1
    public long maxCount = 1L; // Default max count of 1

    // Visual/layout data - Arrays for multiple parts
    public short[] partX;
    public short[] partY;
    public byte[] partA;
    public byte[] partB;
    public byte[] partC;
    public byte[] partD;
    public byte flags;
    public boolean equipped = false;
    // Equipment/attribute metadata
    public short[] baseStats = new short[5];
    public long[] flatStats = new long[5];
    public long[] percentStats = new long[5];
    private long[] flatBonus = new long[5];
    private long[] percentBonus = new long[5];
    public int quantity;
    /**
     * 0 makes describeStats list each percent stat; any other value prints percentStats[0] as one
     * percent for all attributes.
     */
    public byte statMode;

    // Gameplay/state UI metadata
    public String name;
    public String description;
    public boolean locked;
    public boolean selected = false; // Default false (unchecked)
    public byte rank;

    // Stats
    public boolean hasStats = false; // Default false

    // UI/inventory management
    public int slotType;
    public int slotIndex = 0;
    public v icon;     // UI-bound resource
    public int price;
    public int kind;
    public byte slotInfo;
    public int curHp;
    public int maxHp;

    public ItemData() {
        // Basic constructor with default values
    }

    /**
     * Copies the first six elements of each part array, so each must hold at least six; any extra
     * elements are ignored.
     */
    public ItemData(short timestamp, byte grade, short[] partX, short[] partY, byte[] partA, byte[] partB, byte[] partC, byte[] partD,
            short iconId,byte flags) {
        this.timestamp = timestamp;
        this.grade = grade;
        int len = 6;
        this.partX = new short[len];
        this.partY = new short[len];
        this.partA = new byte[len];
        this.partB = new byte[len];
        this.partC = new byte[len];
        this.partD = new byte[len];

        // Copy the arrays
        for (int i = 0; i < len; i++) {
            this.partX[i] = partX[i];
            this.partY[i] = partY[i];
            this.partA[i] = partA[i];
            this.partB[i] = partB[i];
            this.partC[i] = partC[i];
            this.partD[i] = partD[i];
        }

        this.iconId = iconId;
        this.flags = flags;
    }

    public final void computeStats() {
        // Base stats start from the flat bonuses
        for(int i = 0; i < 5; i++) {
            baseStats[i] = 0;
            baseStats[i] += flatStats[i];
        }
        // Then add the percentage of the player's own stats
        for(int i = 0; i < 5; i++) {
            // Example: flat 10, player stat 200, percent 15 gives 10 + 200 * 15 / 100 = 40.
            // Integer division drops fractions, so a player stat of 199 adds 29.
            baseStats[i] += (short)((TerrainMidlet.myInfo.stats[i] * percentStats[i]) / 100);
        } 
        
    }

    /**
     * Copies the flat, percent and already computed base values, but not the bonuses or statMode.
     */
    public final void copyStats(ItemData source) {
        for(int i = 0; i < 5; i++) {
            flatStats[i] = source.flatStats[i];
            baseStats[i] = source.baseStats[i];
            percentStats[i] = source.percentStats[i];
        }

    }

    public final void drawIcon(q g, int transform, int partIndex, int x, int y) {
        
        int sizeX = 0;
        int sizeY = 0;
        
        // Categories not listed keep a 0 by 0 size.
        if (this.category == 0 || this.category == 1 || this.category == 2 || this.category == 4 || this.category == 5 || this.category == 8 || this.category == 9) {
            sizeX = 24;
            sizeY = 24;
        }
        if (this.category == 3) {
            sizeX = 30;
            sizeY = 32;
        }
        if (this.category == 6) {
            sizeX = 29;
            sizeY = 24;
        }
        if (this.category == 7) {
            sizeX = 32;
            sizeY = 32;
        }
        
        int iletMou = 18;
        // Part indices 6 and up, and transforms other than 0 and 2, draw nothing.
        if (partIndex < 6) {
            // Example: category 3 at x = 100, y = 100 with partC 2 and partD 1 gives x = 100 - 15
            // + 18 + 2 = 105 and y = 100 - 32 + 40 + 1 = 109.
            if (transform == 0) {
                g.g(ItemCatalog.partImages[this.category], this.partX[partIndex],
                        this.partY[partIndex], this.partA[partIndex], this.partB[partIndex], transform,
                        x - (sizeX/2)  + iletMou + this.partC[partIndex],
                        y - sizeY  + 40 + this.partD[partIndex], 0);
            }
            // Transform 2 mirrors the horizontal offset around x, so the same example gives x =
            // 100 + 15 - 20 = 95.
            if (transform == 2) {
                g.g(ItemCatalog.partImages[this.category], this.partX[partIndex],
                        this.partY[partIndex], this.partA[partIndex], this.partB[partIndex], transform,
                        x +( sizeX/2) -(iletMou + this.partC[partIndex]), y - sizeY  + 40 + this.partD[partIndex],
                        24);
            }
        }
        
    }

    /**
     * Reads stats as interleaved flat/percent pairs, one pair per slot; {10, 15, ...} gives slot 0
     * flat 10 and percent 15. The five-slot arrays limit the length to 10. If the length is odd,
     * the last slot gets only a flat value.
     */
    public final void setStats(long[] stats) {
        // Initialize stats
        int tempBaseIndex = 0;
        int tempFlat = 0;
        int tempPercent = 0;
        
        // This pass computes baseStats as computeStats does, but reads the raw array instead of
        // the fields set in the second loop.
        for(int i = 0; i < stats.length; i++) {
            if(i % 2 == 0) {
                baseStats[tempBaseIndex] = 0;
                baseStats[tempBaseIndex] += stats[i];
            } else {
                baseStats[tempBaseIndex] += (short)((TerrainMidlet.myInfo.stats[tempBaseIndex] * stats[i]) / 100);
                tempBaseIndex++;
            }
        }
        
        for(int j = 0; j < stats.length; j++) {
            if(j % 2 == 0) {
                flatStats[tempFlat] = stats[j];
                tempFlat++;
            } else {
                percentStats[tempPercent] = stats[j];
                tempPercent++;
            }
        }
        
    }

    public final void clearStats() {
        for(int i = 0; i < 5; i++) {
            baseStats[i] = 0;
            flatStats[i] = 0;
            percentStats[i] = 0;
        }
    }

    /**
     * Fields not copied here keep their old values, such as count, maxCount, name, description,
     * rank, icon, statMode and the bonuses. The new part arrays take their size from source.partX,
     * so the other source part arrays must be at least that long.
     */
    public final void copyFrom(ItemData source) {
        this.iconId = source.iconId;
        this.category = source.category;
        this.grade = source.grade;
        this.timestamp = source.timestamp;
        this.expiry = source.expiry;

        // Copy arrays
        int len = source.partX.length;
        this.partX = new short[len];
        this.partY = new short[len];
        this.partA = new byte[len];
        this.partB = new byte[len];
        this.partC = new byte[len];
        this.partD = new byte[len];
        
        for (int i = 0; i < len; i++) {
            this.partX[i] = source.partX[i];
            this.partY[i] = source.partY[i];
            this.partA[i] = source.partA[i];
            this.partB[i] = source.partB[i];
            this.partC[i] = source.partC[i];
            this.partD[i] = source.partD[i];
        }

        this.flags = source.flags;

        this.kind = source.kind;
        this.slotInfo = source.slotInfo;
        copyStats(source);
    }

    /**
     * Always reads ten entries as flat/percent pairs, so the array must hold at least ten.
     */
    public final void setBonuses(long[] bonuses) {
        int flatIdx = 0;
        int percentIdx = 0;
        
        for(int i = 0; i < 10; i++) {
            if(i % 2 == 0) {
                flatBonus[flatIdx] = bonuses[i];
                flatIdx++;
            } else {
                percentBonus[percentIdx] = bonuses[i];
                percentIdx++;
            }
        }
    }

    /**
     * Zero values are left out. For example, flat slot 0 = 5, percent slot 1 = 10 and statMode 0
     * give the first stat name with +5., then the second with +10%., followed by the expiry text
     * and the rank.
     */
    public final String describeStats() {
        String temp, temp3; 
        
        temp = "";
        if(flatStats[0] != 0) temp +=  Strings.firstStatName() + " +" +flatStats[0] + ".";
        if(flatStats[1] != 0) temp +=  " " + Strings.secondStatName() + " +" + flatStats[1] + ".";
        if(flatStats[2] != 0) temp +=  " " + Strings.thirdStatName() + " +"+ flatStats[2] + ".";
        if(flatStats[3] != 0) temp +=  " " + Strings.fourthStatName() + " +" + flatStats[3] + ".";
        if(flatStats[4] != 0) temp +=  " " + Strings.fifthStatName() + " +"+ flatStats[4] + ".";
        
        if(statMode == 0){
            
            if(percentStats[0] != 0) temp +=  " " + Strings.firstStatName() + " +" +percentStats[0] + "%.";
            if(percentStats[1] != 0) temp +=  " " + Strings.secondStatName() + " +" + percentStats[1] + "%.";
            if(percentStats[2] != 0) temp +=  " " + Strings.thirdStatName() + " +"+ percentStats[2] + "%.";
            if(percentStats[3] != 0) temp +=  " " + Strings.fourthStatName() + " +" + percentStats[3] + "%.";
            if(percentStats[4] != 0) temp +=  " " + Strings.fifthStatName() + " +" + percentStats[4] + "%.";
        } else {
     
            temp += " " + String.format("+%d%% tất cả các thuộc tính", percentStats[0]);
        }
        // An expiry of 0 switches to a fixed text in place of the labelled number.
        temp3 = expiry != 0 ? Strings.expiryLabel() + ": " + expiry + "." : "Hết hạn sử dụng .";
        
        return temp + " " + temp3 + " " + Strings.rankLabel() + " " + rank + ".";
    }

    /**
     * Lists the nonzero bonuses, all flat values first, then the percents with a % suffix.
     */
    public final String describeBonuses() {
        String temp; 
        
        temp = "";
        if(flatBonus[0] != 0) temp +=  Strings.firstStatName() + " +" + flatBonus[0] + " ";
        if(flatBonus[1] != 0) temp +=  " " + Strings.secondStatName() + " +" +flatBonus[1] + " ";
        if(flatBonus[2] != 0) temp +=  " " + Strings.thirdStatName() + " +"+ flatBonus[2] + " ";
        if(flatBonus[3] != 0) temp +=  " " + Strings.fourthStatName() + " +" + flatBonus[3] + " ";
        if(flatBonus[4] != 0) temp +=  " " + Strings.fifthStatName() + " +"+ flatBonus[4] + " ";
        if(percentBonus[0] != 0) temp +=  " " +Strings.firstStatName() + " +" + percentBonus[0] + "% ";
        if(percentBonus[1] != 0) temp +=  " " + Strings.secondStatName() + " +" + percentBonus[1] + "% ";
        if(percentBonus[2] != 0) temp +=  " " + Strings.thirdStatName() + " +" +percentBonus[2] + "% ";
        if(percentBonus[3] != 0) temp +=  " " + Strings.fourthStatName() + " +" +percentBonus[3] + "% ";
        if(percentBonus[4] != 0) temp +=  " " + Strings.fifthStatName() + " +"+ percentBonus[4] + "%";
        
        return temp;
    }

    public final void paint(q g, int xdx, int y, int index) {
        try {
            // Nothing is drawn while EquipScreen.cursorImage is null.
            if(EquipScreen.cursorImage == null) {
                return;
            }
            // index is the upgrade value, and 0 or less skips the label and the orbit. The orbit's
            // centre is offset to xdx + 7, y + 9.
            if(index > 0){
                    
                EffectRenderer.getInstance().drawValueLabel(xdx , y ,index ,g);
                EffectRenderer.getInstance().drawOrbit(xdx +7 , y + 9 ,index ,g);

                g.u(0xffdb49);
                }
                // Items without stats return right after this image, so their count labels never
                // draw.
                if(!hasStats) {
                    g.d((v) v.e.get((short)iconId), xdx + 8, y + 8, 3);
                    return;
                }

                if(icon != null) {
                    g.d(icon, xdx + 8, y + 8, 3);
                }
                if(count > 1L)
                    TextRenderer.countFont.drawString(g, String.valueOf(count), xdx + 11, y + 11, 0);
                    
                // maxCount shows when above 1, or when the item is selected and above 0, so a
                // maxCount of 1 shows only while selected.
                if((maxCount > 1L && !selected) || (maxCount > 0L && selected))
                    TextRenderer.amountFont.drawString(g, String.valueOf(maxCount), xdx + 11, y, 0);
            
        } catch(Exception e) {
            // Exceptions are printed and swallowed, so a failing item does not propagate out of
            // paint.
            e.printStackTrace();
        }
    }

}
