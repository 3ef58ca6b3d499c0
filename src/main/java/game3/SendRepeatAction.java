/*
 * Sends one item request per unit of quantity, each with pendingSlot and the selected level's id,
 * so a quantity of 3 sends three identical requests.
 */
package game3;

class SendRepeatAction implements Action {
    final LevelSelectScreen outer;
    private LevelSelectScreen screen;


    public SendRepeatAction(LevelSelectScreen ss, LevelSelectScreen screen) {
        this.outer = ss;
        this.screen = screen;

    }

    @Override
    public void run() {
        for (int i = 0; i < this.screen.quantity; i++) {
		    GameClient.getInstance().sendItemRequest((byte) 1, (byte) this.screen.pendingSlot, this.screen.selectedLevel().id);
        }
    }

}
