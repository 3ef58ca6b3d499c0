/*
 * Builds four spin choices for the wheel menu and shows them from index 0. The first is a
 * 1000-coin spin, the second a 1-gold spin, and the last two are handled by SpinController with
 * mode 0 and mode 1.
 */
package game1;

import java.util.Vector;

final class SpinOptionsAction implements Action {
   final WheelScreen owner;

   SpinOptionsAction(WheelScreen c) {
      this.owner = c;
   }

   @Override
   public final void run() {
      Vector options = new Vector();
      options.addElement(new MenuItem("1000 " + Strings.coinUnit(), new CoinSpinAction(this)));
      options.addElement(new MenuItem("1 " + Strings.goldUnit(), new GoldSpinAction(this)));
      options.addElement(new MenuItem("Quay nhiều bằng xu", new SpinController(this, (byte) 0)));
      options.addElement(new MenuItem("Quay nhiều bằng lượng", new SpinController(this, (byte) 1)));
      GameCanvas.menu.show(options, 0);
   }
}
