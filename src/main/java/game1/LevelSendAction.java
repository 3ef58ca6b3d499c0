/*
 * Yes-handler for the purchase confirmation. It sends one purchase request per unit of levelCount,
 * each carrying the price option pendingIndex and the selected level's id.
 */
package game1;

class LevelSendAction
implements Action {
    final LevelSelectScreen owner;
    private LevelSelectScreen screen;

    public LevelSendAction(LevelSelectScreen owner, LevelSelectScreen screen) {
        this.owner = owner;
        this.screen = screen;
    }

    @Override
    public void run() {
        for (int i = 0; i < this.screen.levelCount; ++i) {
            GameProgress.getInstance().sendPurchase((byte)1, (byte)this.screen.pendingIndex, this.screen.selectedLevel().id);
        }
    }
}
