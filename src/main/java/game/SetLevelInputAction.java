/*
 * Parses the input field as a short into Actor2.labelInterval, keeping 100 when parsing fails. It
 * then cleans up the canvas and saves the settings.
 */
package game;

final class SetLevelInputAction implements Action {
   @Override
   public final void run() {
      short value = 100;

      try {
         value = Short.parseShort(GameCanvas.fromInput.textField.getText());
      } catch (Exception e) {
         ;
      }

      Actor2.labelInterval = value;
      GameCanvas.clean();
      Actor2.saveSettings();
   }
}
