/*
 * Runs a per-second countdown for the turn timer and draws the number near the right edge on the
 * game scene or the inventory screen. tick has to be called repeatedly, and it lowers count once
 * per elapsed second while running. restart reloads count from the value given to setResetValue,
 * and stop halts the count. finish halts it only when Battle.paint() returns true, and then also
 * ends the player's turn.
 */
package game1;

import javax.microedition.lcdui.q;

public final class CountdownBadge {
   public int count;
   private int resetValue;
   /**
    * Starts at construction, so the first decrement comes at least a second after the badge is
    * created.
    */
   private long lastTickMillis = System.currentTimeMillis();
   private boolean running = true;

   public final void restart() {
      this.count = this.resetValue;
      this.running = true;
   }

   public final void setResetValue(byte value) {
      this.resetValue = value;
   }

   public final void paint(q g) {
      if (this.running) {
         if (GameCanvas.cScreen == GameScene.instance) {
            // On the game scene the number sits 25 pixels lower on touch devices.
            FontSet.timerFont.drawString(g, Integer.toString(this.count), GameCanvas.wdith - 16, (GameCanvas.isTouch ? 25 : 0) + 2, 2);
         }

         if (GameCanvas.cScreen == InventoryScreen.instance) {
            FontSet.timerFont.drawString(g, Integer.toString(this.count), GameCanvas.wdith - 16, 2, 2);
         }

      }
   }

   public final void finish() {
      if (Battle.paint()) {
         Battle.players[GameScene.playerIndex].readyButton = false;
         GameProgress.getInstance().sendTurnEnd();
         this.running = false;
      }
   }

   public final void tick() {
      if (System.currentTimeMillis() - this.lastTickMillis >= 1000L) {
         this.lastTickMillis = System.currentTimeMillis();
         if (this.running) {
            --this.count;
            // Once count drops below -10, waiters on GameLock.lock are woken every fifth second,
            // for example at -15 and -20.
            if (this.count < -10 && this.count % 5 == 0) {
               synchronized (GameLock.lock) {
                  GameLock.lock.notifyAll();
               }
            }

            if (GameCanvas.cScreen == GameScene.instance && this.count == 0 && Battle.currentPlayer() != null) {
               if (Battle.currentPlayer().pendingAction != -1) {
                  Battle.currentPlayer().pendingAction = -1;
               }

            }
         }
      }
   }

   public final void stop() {
      this.running = false;
   }
}
