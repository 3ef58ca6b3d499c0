/*
 * Reads a purchase quantity from the shared input field and stores it on the QuestScreen. It then
 * clears the canvas and asks a yes/no question quoting that quantity and a unit price, and
 * TradeConfirmAction runs on yes.
 */
package game0;

class SetBetAction implements Action {
   private QuestScreen owner;

   public SetBetAction(QuestScreen owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      // Input that is not an integer, such as "" or "abc", gives 1; values below 1 such as "0" or
      // "-3" are raised to 1; "5" stays 5.
      try {
         int count = Integer.parseInt(GameCanvas.fromInput.list.getText());
         if (count < 1) {
            count = 1;
         }

         this.owner.quantity = count;
      } catch (Exception e) {
         this.owner.quantity = 1;
      }

      // Cleaning comes after the text has been read, so the quantity is taken before the input
      // dialog goes away.
      GameCanvas.clean();
      StringBuilder builder;
      String unit;
      // currency 0 quotes the xu price with its unit; any other value quotes the luong price (maxMp).
      if (this.owner.currency == 0) {
         builder = new StringBuilder();
         builder.append(this.owner.current.price);
         unit = Strings.buyPriceUnit();
      } else {
         builder = new StringBuilder();
         builder.append(this.owner.current.maxMp);
         unit = Strings.priceUnit();
      }

      // The quoted price is per item and is not multiplied by quantity: quantity 3 with price 100
      // shows 3 and "100" followed by the unit.
      String price = builder.append(unit).toString();
      GameCanvas.sendYesNo(Strings.quantityPrefix() + " " + this.owner.quantity + " c\u00e1i v\u1edbi gi\u00e1 " + price + "?", new TradeConfirmAction(this.owner));
   }
}
