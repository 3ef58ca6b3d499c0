/*
 * Reads a short from the shared text field into Unit.dotStep, keeping 100 if parsing throws, then
 * clears the canvas and saves settings.
 */
package game3;

final class ApplyDelayAction implements Action {

   @Override
   public final void run() {
      short value = 100;

      try {
         value = Short.parseShort(GameCanvas.fromInput.textField.getText());
      } catch (Exception e) {
         ;
      }

      Unit.dotStep = value;
      GameCanvas.clean();
      Unit.saveSettings();
   }
}
