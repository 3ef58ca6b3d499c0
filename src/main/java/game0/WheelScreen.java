package game0;

/**
 * The "spin many times" entry of the wheel's purchase menu: asks how many spins to buy (1 to 100)
 * and hands the number to SpinCountAction, which requests them paid in xu (type 0) or luong
 * (type 1).
 */
final class WheelScreen implements Action {
   final PurchaseMenuAction parent;
   final byte type;

   WheelScreen(PurchaseMenuAction parent, byte type) {
      this.parent = parent;
      this.type = type;
   }

   @Override
   public final void run() {
      GameCanvas.fromInput.open("Nh\u1eadp s\u1ed1 l\u1ea7n quay (1-100)", new SpinCountAction(this), new CleanScreenAction(), 1);
      GameCanvas.fromInput.list.setText("1");
      GameCanvas.inputSystem = GameCanvas.fromInput;
   }
}
