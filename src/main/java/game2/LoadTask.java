/*
 * Holds a resource name, a label and success and failure actions to run as a Runnable. run opens
 * the resource through ResourceLoader and writes "text" to it as a Sink; an exception on that path
 * runs onFailure.
 */
package game2;

import loader.ResourceLoader;

import sink.Sink;

public final class LoadTask implements Runnable {
   private final String resourceName;
   private final String label;
   private final Action onFailure;
   private final Action onSuccess;

   public LoadTask(String resourceName, String label, Action onSuccess, Action onFailure) {
      this.resourceName = resourceName;
      this.label = label;
      this.onFailure = onFailure;
      this.onSuccess = onSuccess;
   }

   @Override
   public final void run() {
      try {
         ((Sink)ResourceLoader.open(resourceName)).write("text");
         throw null;
      } catch (Exception e) {
         onFailure.run();
      }

   }
}
