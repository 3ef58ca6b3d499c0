/*
 * Sends a spin with WheelScreen's spinCount and flag 1 for choice 1 or 0 for choice 1000, then
 * marks it finished; other choices do nothing.
 */
package game3;

final class MenuConfirmCommand implements Action {

   @Override
   public final void run() {
      WheelScreen wheelScreen = WheelScreen.instance;
      switch(wheelScreen.choice) {
      case 1:
         GameClient.getInstance().sendSpin((byte)1, wheelScreen.spinCount);
         break;
      case 1000:
         GameClient.getInstance().sendSpin((byte)0, wheelScreen.spinCount);
         break;
      default:
         return;
      }

      wheelScreen.finished = true;
   }
}
