/*
 * Sends the purchase once per unit: quantity 3 makes three sendLevel calls, each with byte 1, the
 * pendingLevel option and the selected level's id.
 */
package game4;

class SendLevelAction implements Callback {
    private LevelListScreen2 screen;

    final LevelListScreen2 outer;

    public SendLevelAction(LevelListScreen2 outerScreen, LevelListScreen2 listScreen) {
        this.outer = outerScreen;
        this.screen = listScreen;
    }

    @Override
    public void run() {
        // one request per requested unit
        for (int i = 0; i < this.screen.quantity; i++)
            Network.getInstance().sendLevel((byte) 1, (byte) this.screen.pendingLevel,
                    this.screen.getSelectedLevel().id);
    }
}
