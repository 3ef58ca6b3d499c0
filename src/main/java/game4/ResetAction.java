/*
 * Callback that calls MathUtils.getNumRecords() and ignores the result.
 */
package game4;

final class ResetAction implements Callback {
   @Override
   public final void run() {
      MathUtils.getNumRecords();
   }
}
