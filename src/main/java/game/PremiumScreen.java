/*
 * Sends action code 100 through the controller, then sets the premium flags locally, with level
 * 100 and both cooldown and timer reset to zero.
 */
package game;

final class PremiumScreen implements Action {
   @Override
   public final void run() {
      GameController.getController().sendAction((byte)100);
      GameState2.getState().premiumActive = true;
      GameState2.getState().premiumLevel = 100;
      GameState2.getState().cooldown = 0;
      GameState2.getState().timer = 0;
      GameState2.getState().premiumEnabled = true;
   }
}
