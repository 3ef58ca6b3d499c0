/*
 * Asks the network for data, then shows a waiting dialog.
 */
package game4;

final class RequestAndWaitAction implements Callback {
   @Override
   public final void run() {
      Network.getInstance().requestData();
      GameCanvas.sendDialogWating(Strings.requestWaitText());
   }
}
