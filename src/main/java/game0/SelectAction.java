package game0;

/**
 * Sends the bet for the wheel screen's current mode and stake.
 */
final class SelectAction implements Action
{
    @Override
    public final void run()
    {
        SpinWheelScreen screen;
        // Only modes 1000 and 1 place a bet, and any other mode returns without locking the
        // screen.
        if ((screen = SpinWheelScreen.instance).mode == 1000) {
            ChatManager.getInstance().requestSpin((byte)0, screen.stake);
        } else if (screen.mode == 1) {
            ChatManager.getInstance().requestSpin((byte)1, screen.stake);
        } else {
            return;
        }

        screen.locked = true;
    }
}
