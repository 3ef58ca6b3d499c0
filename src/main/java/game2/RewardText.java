/*
 * Builds a one-line reward message from a type code: 0 names an item from Chip.names, 1 gives
 * coins, 2 gives XP, and 3 uses a fixed special text; any other type leaves text null.
 */
package game2;

public final class RewardText {
    byte type;

    byte itemIndex;

    int amount;

    public String text;

    public RewardText(byte type, byte itemIndex, int amount) {
        // The prefix is dropped for amounts above 2, so type 1 with amount 5 reads "5" plus the
        // coin unit.
        String fail = Strings.rewardPrefix();
        if (amount > 2) {
            fail = "";
        }

        this.type = type;
        this.itemIndex = itemIndex;
        this.amount = amount;
        if (type == 0) {
            this.text = fail + amount + " item " + Chip.names[itemIndex] + ".";
        }
        if (type == 1) {
            this.text = fail + amount + Strings.coinUnit() + ".";
        }
        if (type == 2) {
            this.text = fail + amount + "XP.";
        }
        if (type == 3) {
            this.text = Strings.specialRewardText();
        }
    }
}
