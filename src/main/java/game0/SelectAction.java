package game0;

/**
 * Sends the bet for the wheel screen's current bet and multiplier.
 */
final class SelectAction implements Action
{
    @Override
    public final void run()
    {
        SpinWheelScreen screen;
        // Only bets 1000 (xu) and 1 (luong) are placed, and any other bet returns without locking the
        // screen.
        if ((screen = SpinWheelScreen.instance).bet == 1000) {
            ChatManager.getInstance().requestSpin((byte)0, screen.multiplier);
        } else if (screen.bet == 1) {
            ChatManager.getInstance().requestSpin((byte)1, screen.multiplier);
        } else {
            return;
        }

        screen.locked = true;
    }
}
