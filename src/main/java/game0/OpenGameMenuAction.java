/*
 * Opens the game screen menu for the target, but only once entities report they are loaded.
 */
package game0;

final class OpenGameMenuAction implements Action {
   private GameScreen target;

   OpenGameMenuAction(GameScreen target) {
      this.target = target;
   }

   public final void run() {
      if (Entities.isLoaded()) {
         GameScreen.openMenu(this.target);
      }

   }
}
