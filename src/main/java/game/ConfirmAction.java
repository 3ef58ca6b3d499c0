/*
 * Opens ChatScreen.titleText as a URL through ChatScreen.openUrl when run.
 */
package game;

final class ConfirmAction implements Action {
   private ChatScreen screen;

   ConfirmAction(ChatScreen _panel) {
      this.screen = _panel;
   }

   @Override
   public final void run() {
      ChatScreen.openUrl(ChatScreen.titleText);
   }
}
