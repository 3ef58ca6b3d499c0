/*
 * Reads an aim length from the shared input field and applies it to Actor2.aimLength, but only
 * once actors exist; otherwise it shows a waiting message. When the current unit is of type 6 or
 * 8, a second input opens, prefilled with Actor2.markTurn and parsed by ParseIntegerInputAction;
 * any other type just clears the canvas. The static initialized flag is set to 1 only on the path
 * where actors exist.
 */
package game0;

final class SetRollCountAction implements Action {
   public static int initialized = 0;

   @Override
   public void run() {
      // Non-numeric text leaves the default of 30, because the parse failure is swallowed.
      int value = 30;

      try {
         value = Integer.parseInt(GameCanvas.fromInput.list.getText());
      } catch (Exception e) {
      }

      if (Entities.actors == null) {
         GameCanvas.sendDialogWaiting("H\u00e3y v\u00e0o ph\u00f2ng thi \u0111\u1ea5u \u0111\u1ec3 s\u1eed d\u1ee5ng t\u00ednh n\u0103ng n\u00e0y");
      } else {
         Actor2.aimLength = value;
         byte type = Entities.actors[GameScreen.currentUnit].type;
         // The second input is opened and only then filled with markTurn, since open clears the
         // field text.
         if (type != 6 && type != 8) {
            GameCanvas.clean();
         } else {
            GameCanvas.fromInput.open("L\u1ef1c b\u1eafn 2", new ParseIntegerInputAction(), new CleanScreenAction(), 1);
            GameCanvas.fromInput.list.setText(String.valueOf(Actor2.markTurn));
            GameCanvas.inputSystem = GameCanvas.fromInput;
         }

         initialized = 1;
      }

   }
}
