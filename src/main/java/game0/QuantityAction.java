/*
 * Records which purchase option was picked and resets quantity to 1. It then opens the input form
 * prefilled with "1"; confirming runs ConfirmQuantityAction and cancelling runs CleanScreenAction.
 */
package game0;

class QuantityAction implements Action {
   final LevelSelectScreen owner;
   private LevelSelectScreen screen;
   private int index;

   public QuantityAction(LevelSelectScreen owner, LevelSelectScreen screen, int index) {
      this.owner = owner;
      this.screen = screen;
      this.index = index;
   }

   @Override
   public void run() {
      this.screen.chosenAction = this.index;
      this.screen.quantity = 1;
      GameCanvas.fromInput.open("Nhập Số Lượng", new ConfirmQuantityAction(this.owner, this.screen), new CleanScreenAction(), 1);
      GameCanvas.fromInput.list.setText("1");
      GameCanvas.inputSystem = GameCanvas.fromInput;
   }
}
