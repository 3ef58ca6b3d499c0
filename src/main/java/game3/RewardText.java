/*
 * Builds the display text for a reward from its type: 0 is an item count with the name at index, 1
 * is a count with the item suffix, and 2 is XP. Type 3 uses a fixed empty-reward text, and other
 * types leave text null. Counts above 2 drop the prefix.
 */
package game3;

public final class RewardText {

    byte type;
    byte index;
    int count;
    public String text;

    public RewardText(byte type, byte index, int count) {
        String prefix = Strings.rewardPrefix();
        if (count > 2) {
            prefix = "";
        }

        this.type = type;
        this.index = index;
        this.count = count;

        if (type == 0) {
            text = prefix + count + " item " + ItemDefinitionHolder.iNames[index] + ".";
        }
        if (type == 1) {
            text = prefix + count + Strings.itemSuffix() + ".";
        }
        if (type == 2) {
            text = prefix + count + "XP.";
        }
        if (type == 3) {
            text = Strings.emptyRewardText();
        }
    }
}
