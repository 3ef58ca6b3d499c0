/*
 * Opens the gameplay menu for the stored screen only when GameData.isReady returns true; otherwise
 * it does nothing.
 */
package game3;

final class ConditionalCloseAction implements Action {

   private GameplayScreen screen;


   ConditionalCloseAction(GameplayScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      if(GameData.isReady()) {
         GameplayScreen.openMenu(this.screen);
      }

   }
}
