/*
 * Sends a reset with argument 100, then sets the local entity record to unlocked, 100 coins, rank
 * and level 0, and premium.
 */
package game0;

final class ResetPlayerAction implements Action {
   public final void run() {
      ChatManager.getInstance().resetPlayer((byte)100);
      Entities.getInstance().unlocked = true;
      Entities.getInstance().coins = 100;
      Entities.getInstance().rank = 0;
      Entities.getInstance().level = 0;
      Entities.getInstance().premium = true;
   }
}
