/*
 * Reads a short from the input field into Enemy.maxTrail, closes the dialog and saves the
 * settings.
 */
package game4;

final class ParseInputAction2 implements Callback {
   @Override
   public final void run() {
      // The default of 100 is kept when the text is not a valid short, for example "abc" or
      // "40000".
      short value = 100;

      try {
         value = Short.parseShort(GameCanvas.fromInput.textField.getText());
      } catch (Exception e) {
      }

      Enemy.maxTrail = value;
      GameCanvas.clean();
      Enemy.saveSettings();
   }
}
