/*
 * Parses the input as a short trail step, using 100 when parsing fails, then saves the settings.
 */
package game0;

final class ParseShortInputAction2 implements Action {
   public final void run() {
      short value = 100;

      try {
         value = Short.parseShort(GameCanvas.fromInput.list.getText());
      } catch (Exception e) {
      }

      Actor2.trailStep = value;
      GameCanvas.clean();
      Actor2.saveSettings();
   }
}
