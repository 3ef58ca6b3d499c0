/*
 * Compares the equipment screen's two id arrays and asks to confirm changes at the first mismatch,
 * otherwise activates the screen directly.
 */
package game1;

final class CheckChangedAction implements Action {
   final EquipmentScreen screen;

   CheckChangedAction(EquipmentScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      boolean changed = false;

      int i;
      // The loop is bounded by equippedIdsShort, so equippedIds must be at least that long, and
      // any extra trailing entries are never compared.
      for(i = 0; i < this.screen.equippedIdsShort.length; ++i) {
         if(this.screen.equippedIds[i] != this.screen.equippedIdsShort[i]) {
            changed = true;
            break;
         }
      }

      if(changed) {
         GameCanvas.sendConfirm(Strings.changesPrompt(), new ChangesYesAction(this), new ChangesNoAction(this));
      } else {
         this.screen.activate();
      }

   }
}
