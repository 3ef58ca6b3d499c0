/*
 * Stores the quantity as the screen's pending index and sets its sort mode to 1. It then opens the
 * shared input prompt prefilled with "1" and makes it the active input system.
 */
package game1;

class QuantityPromptAction implements Action {
   private ItemMenuScreen owner;
   private int quantity;

   public QuantityPromptAction(ItemMenuScreen owner, int quantity) {
      this.owner = owner;
      this.quantity = quantity;
   }

   @Override
   public void run() {
      ItemMenuScreen screen = this.owner;
      screen.pendingIndex = this.quantity;
      screen.sortMode = 1;
      GameCanvas.fromInput.open("Nhập Số Lượng", new BetAmountAction(screen), new ClearCanvasAction(), 1);
      GameCanvas.fromInput.textBox.setText("1");
      GameCanvas.inputSystem = GameCanvas.fromInput;
   }
}
