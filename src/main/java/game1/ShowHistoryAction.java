/*
 * Opens the history screen for its table; any exception is printed and swallowed so the menu keeps
 * running.
 */
package game1;

final class ShowHistoryAction implements Action {
   private BauCuaTable table;

   ShowHistoryAction(BauCuaTable table) {
      this.table = table;
   }

   @Override
   public final void run() {
      try {
         HistoryScreen.instance.open(this.table);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
