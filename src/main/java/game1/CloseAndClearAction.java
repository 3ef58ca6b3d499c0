/*
 * Closes the held Images object first, then clears the canvas.
 */
package game1;

final class CloseAndClearAction implements Action {
   private Images images;

   CloseAndClearAction(Images images) {
      this.images = images;
   }

   @Override
   public final void run() {
      this.images.close();
      GameCanvas.clean();
   }
}
