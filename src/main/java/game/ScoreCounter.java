/*
 * Counts a score down by one per elapsed second while active and draws it on two screens. reset
 * restores baseScore and resumes counting. stop and finish both halt the count, but finish acts
 * only on the local player's turn and first ends that turn.
 */
package game;

import javax.microedition.lcdui.q;

public final class ScoreCounter {
    public int score;
    private int baseScore;
    private long lastTickMs = System.currentTimeMillis();
    private boolean active = true;

    public final void reset() {
        this.score = this.baseScore;
        this.active = true;
    }

    public final void setBaseScore(byte baseScore) {
        this.baseScore = baseScore;
    }

    public final void paint(q g) {
        if (this.active) {
            if (GameCanvas.cScreen == DataRegistry.instance) {
                Fonts.timerFont.drawString(g, Integer.toString(this.score), GameCanvas.wdith - 16, (GameCanvas.isTouch ? 25 : 0) + 2, 2);
            }

            if (GameCanvas.cScreen == ItemGridScreen3.instance) {
                Fonts.timerFont.drawString(g, Integer.toString(this.score), GameCanvas.wdith - 16, 2, 2);
            }
        }

    }

    public final void finish() {
        if (ActorList.isMyTurn()) {
            ActorList.actors[DataRegistry.currentUnit].turnActive = false;
            Engine.getInstance().sendEndTurn();
            this.active = false;
        }

    }

    public final void tick() {
        // Each call made at least one second after the last removes only one point, since
        // lastTickMs is reset to the time of the call.
        if (System.currentTimeMillis() - this.lastTickMs >= 1000L) {
            this.lastTickMs = System.currentTimeMillis();
            if (this.active) {
                --this.score;
                // Below -10, every fifth point (-15, -20 and so on) wakes all threads waiting on
                // LockObject.lock.
                if (this.score < -10 && this.score % 5 == 0) {
                    synchronized(LockObject.lock) {
                        LockObject.lock.notifyAll();
                    }
                }

                // Reaching exactly zero on the DataRegistry screen clears the current actor's
                // pending action.
                if (GameCanvas.cScreen == DataRegistry.instance && this.score == 0 && ActorList.current() != null && ActorList.current().pendingAction != -1) {
                    ActorList.current().pendingAction = -1;
                }
            }
        }

    }

    public final void stop() {
        this.active = false;
    }
}
