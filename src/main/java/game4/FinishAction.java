/*
 * Callback that tells its EquipScreen to equip the selected item.
 */
package game4;

final class FinishAction implements Callback {
   private EquipScreen screen;

   FinishAction(EquipScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      this.screen.equipSelected();
   }
}
