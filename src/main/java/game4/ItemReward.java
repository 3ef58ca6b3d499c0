/*
 * Builds a one-line reward description from a type code, an item id and a count.
 */
package game4;

public final class ItemReward {
    public String description;
    byte itemId, type;
    int count;

    public ItemReward(byte type, byte itemId, int count) {
        String countLabel = Strings.rewardPrefix();
        // The Strings.rewardPrefix text is kept only for counts of 2 or less. Types 0 to 3 set
        // description, and any other type leaves it null.
        if (count > 2) {
            countLabel = "";
        }
        this.type = type;
        this.itemId = itemId;
        this.count = count;
        if (type == 0) {
            this.description = countLabel + count + " item " + SlotRenderer.names[itemId] + ".";
        }
        if (type == 1) {
            this.description = countLabel + count + Strings.primaryCurrencyName() + ".";
        }
        if (type == 2) {
            this.description = countLabel + count + "XP.";
        }
        if (type == 3) {
            this.description = Strings.specialRewardText();
        }
    }
}
