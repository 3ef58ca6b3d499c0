/*
 * Calls onEnter on the current ChatScreen instance when run.
 */
package game;

final class InvokeMenuAction implements Action {
   @Override
   public final void run() {
      ChatScreen.instance.onEnter();
   }
}
