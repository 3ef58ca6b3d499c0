/*
 * Builds a one-line reward text from type, item index and amount, leaving out the
 * Strings.rewardPrefix prefix when amount exceeds 2. Types outside 0..3 leave description null.
 * Type 2 with amount 5 gives "5XP.".
 */
package game;

public final class RewardDescription {
   byte type;
   byte index;
   int amount;
   public String description;

   public RewardDescription(byte type, byte index, int amount) {
      String prefix = Strings.rewardPrefix();
      if(amount > 2) {
         prefix = "";
      }

      this.type = type;
      this.index = index;
      this.amount = amount;
      if(type == 0) {
         this.description = prefix + amount + " item " + ItemIcon.names[index] + ".";
      }

      if(type == 1) {
         this.description = prefix + amount + Strings.primaryCurrency() + ".";
      }

      if(type == 2) {
         this.description = prefix + amount + "XP.";
      }

      if(type == 3) {
         this.description = Strings.specialRewardText();
      }
   }
}
