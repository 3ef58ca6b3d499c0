/*
 * Keeps a per-second countdown and draws it at the top right of the gameplay and grid menu screens
 * while running. tick must be called every frame; it lowers score by one each time a second has
 * passed. reset loads the value given to setPending, and finish and stop halt the count.
 */
package game4;

import javax.microedition.lcdui.q;

// Countdown timer HUD
public final class CounterHud {

    public int score;
    private int pendingScore;
    private long lastTickMillis = System.currentTimeMillis();
    private boolean running = true;

    /**
     * Restarts from the last value passed to setPending, e.g. setPending(30) then reset counts
     * down from 30.
     */
    public final void reset() {
        score = pendingScore;
        running = true;
    }

    public final void setPending(byte b) {
        pendingScore = b;
    }

    public final void paint(q g) {
        if (running) {
            if (GameCanvas.cScreen == GameplayScreen.instance) {
                // On touch devices the number is drawn 25 pixels lower than on the grid menu
                // screen.
                TextRenderer.numberFont.drawString(g, Integer.toString(score), GameCanvas.wdith - 16, 2 + (GameCanvas.isTouch ? 25 : 0), 2);
            }
            if (GameCanvas.cScreen == GridMenuScreen.instance) {
                TextRenderer.numberFont.drawString(g, Integer.toString(score), GameCanvas.wdith - 16, 2, 2);
            }
        }
    }

    /**
     * Acts only when actors exist: clears this player's ready flag, flushes the network and halts
     * the count.
     */
    public final void finish() {
        if (ActorList.hasActors()) {
            ActorList.actors[GameplayScreen.myActorIndex].readyButton = false;
            Network.getInstance().flush();
            running = false;
        }
    }

    public final void tick() {
        // Elapsed time is measured against the last tick, so one call lowers score by at most one,
        // however long the gap.
        if (System.currentTimeMillis() - lastTickMillis >= 1000L) {
            lastTickMillis = System.currentTimeMillis();
            if (running) {
                score--;
                // Below -10, every fifth value (-15, -20, ...) wakes all threads waiting on
                // SyncLock.monitor; -10 itself does not.
                if (score < -10 && score % 5 == 0) {
                    synchronized (SyncLock.monitor) {
                        SyncLock.monitor.notifyAll();
                    }
                }
                // On reaching zero during gameplay, the current actor's timeLeft is set to -1
                // once; the check stops repeat writes.
                if (GameCanvas.cScreen == GameplayScreen.instance && score == 0 && ActorList.current() != null && ActorList.current().timeLeft != -1) {
                    ActorList.current().timeLeft = -1;
                }
            }
        }
    }

    public final void stop() {
        running = false;
    }
}
