/*
 * Menu action whose run and perform both forward to the wrapped panel's apply.
 */
package game1;

final class ApplyMenuAction implements Action {
   private ButtonPanel panel;

   ApplyMenuAction(ButtonPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void run() {
      this.perform();
   }

   public final void perform() {
      this.panel.apply();
   }
}
