/*
 * Sends level 100 through GameClient, then updates the GameData singleton: reset flag set,
 * progress 100, both counters zeroed, marked dirty.
 */
package game3;

final class ResetProgressAction implements Action {

   @Override
   public final void run() {
      GameClient.getInstance().sendLevel((byte)100);
      GameData.getInstance().reset = true;
      GameData.getInstance().progress = 100;
      GameData.getInstance().elapsed = 0;
      GameData.getInstance().ticks = 0;
      GameData.getInstance().dirty = true;
   }
}
