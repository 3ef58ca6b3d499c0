/*
 * Turn countdown. tick lowers value at most once per second while running, paint shows it at the
 * top right of the gameplay or host screen, and reset restarts from the value set by setBaseValue.
 * dismiss stops counting and ends the turn through GameController only when it is the local
 * player's turn.
 */
package game3;

import javax.microedition.lcdui.q;

public final class TickCounter {

    public final void reset() {
        value = baseValue;
        running = true;
    }

    public final void setBaseValue(byte n) {
        baseValue = n;
    }

    public final void paint(q g) {
        if (!running) {
            return;
        }
        if (GameCanvas.cScreen == GameplayScreen.instance) {
            Fonts.timerFont.drawString(g,
                      Integer.toString(value), (GameCanvas.wdith - 8 - 8),
                      2 + (GameCanvas.isTouch ? 25 : 0), 2);
        }
        if (GameCanvas.cScreen == GameHost.instance) {
            Fonts.timerFont.drawString(g,
                      Integer.toString(value), (GameCanvas.wdith - 8 - 8), 2,
                      2);
        }
    }

    public final void dismiss() {
        if (GameData.isMyTurn()) {
            GameData.players[GameplayScreen.myIndex].turnActive = false;
            GameController.getInstance().endTurn();
            running = false;
        }
    }

    public final void tick() {
        // The timestamp keeps advancing while stopped, so a restart does not count the paused time
        // all at once.
        if (System.currentTimeMillis() - startMillis < 1000L) {
            return;
        }
        startMillis = System.currentTimeMillis();
        if (!running) {
            return;
        }
        value--;
        // Past -10 the lock is woken every fifth second: at -15, -20 and so on.
        if (value < -10 && (value % 5) == 0) {
            synchronized (Lock.monitor) {
                Lock.monitor.notifyAll();
            }
        }
        // Only at exactly 0 on the gameplay screen is the current player's pending action cleared.
        if (GameCanvas.cScreen == GameplayScreen.instance && value == 0 &&
            GameData.currentPlayer() != null &&
            GameData.currentPlayer().pendingAction != -1) {
            GameData.currentPlayer().pendingAction = -1;
        }
    }

    public final void stop() {
        running = false;
    }

    public TickCounter() {
        startMillis = System.currentTimeMillis();
        running = true;
    }

    public int value;
    private int baseValue;
    private long startMillis;
    private boolean running;
}
