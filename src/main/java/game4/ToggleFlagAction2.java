/*
 * Sets the current ItemGridScreen's hasPrefix to whether RoomScreen.mapType is 5, then re-runs its
 * init.
 */
package game4;

final class ToggleFlagAction2 implements Callback {
   @Override
   public final void run() {
      if (RoomScreen.mapType == 5) {
         ItemGridScreen.current.hasPrefix = true;
      } else {
         ItemGridScreen.current.hasPrefix = false;
      }

      ItemGridScreen.current.init();
   }
}
