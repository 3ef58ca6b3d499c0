/*
 * Dismisses the stored friend screen through FriendScreen.dismiss when run.
 */
package game;

final class InfoAction2 implements Action {
   private FriendScreen panel;

   InfoAction2(FriendScreen _panel) {
      this.panel = _panel;
   }

   @Override
   public final void run() {
      FriendScreen.dismiss(this.panel);
   }
}
