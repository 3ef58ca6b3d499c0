/*
 * Saves the given value as the screen's last click, then opens the shared input form with a
 * quantity prompt prefilled with 1, bound to an OwnerAction for the screen and a CleanAction, and
 * makes it the active input.
 */
package game4;

class QuantityInputCommand implements Callback {
   private ItemListScreen5 screen;
   private int value;

   public QuantityInputCommand(ItemListScreen5 screen, int value) {
      this.screen = screen;
      this.value = value;
   }

   @Override
   public void run() {
      this.screen.lastClick = this.value;
      this.screen.initialIndex = 1;
      GameCanvas.fromInput.open("Nhập Số Lượng", new OwnerAction(this.screen), new CleanAction(), 1);
      GameCanvas.fromInput.textField.setText("1");
      GameCanvas.inputSystem = GameCanvas.fromInput;
   }
}
