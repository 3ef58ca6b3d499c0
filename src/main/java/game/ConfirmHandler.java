/*
 * Confirms a wheel bet: mode 1 sends flag 1 and mode 1000 sends flag 0, each with the screen's
 * multiplier, then marks the result shown; other modes do nothing.
 */
package game;

final class ConfirmHandler implements Action {
    @Override
    public final void run() {
        WheelScreen screen = WheelScreen.instance;
        switch (screen.mode) {
            case 1:
                Engine.getInstance().sendBet((byte) 1, screen.multiplier);
                screen.resultShown = true;
                break;
            case 1000:
                Engine.getInstance().sendBet((byte) 0, screen.multiplier);
                screen.resultShown = true;
                break;
        }
    }
}
