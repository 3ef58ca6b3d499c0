/*
 * Action that stores its index as the screen's invalidIndex and sets minIndex to 1. It then opens
 * the shared text input prefilled with "1" and makes it the active input system.
 */
package game;

class QuantityPrompt implements Action {
   private int index;
   private ItemGridScreen screen;

   public QuantityPrompt(ItemGridScreen screen, int index) {
      this.screen = screen;
      this.index = index;
   }

   @Override
   public void run() {
      ItemGridScreen screen = this.screen;
      screen.invalidIndex = this.index;
      screen.minIndex = 1;
      GameCanvas.fromInput.show("Nhập Số Lượng", new ConfirmBetCommand(screen), new ClearCanvasAction2(), 1);
      GameCanvas.fromInput.textField.setText("1");
      GameCanvas.inputSystem = GameCanvas.fromInput;
   }
}
