/*
 * Toggles the local player's ready state on the board screen, sending the slot states and the new
 * ready flag to the engine behind a waiting dialog.
 */
package game;

final class ReadyAction implements Action {
	private BoardScreen owner;
    ReadyAction(BoardScreen owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        // A press while sendCooldown is non-zero does nothing.
        if(this.owner.sendCooldown == 0) {
        	
        	BoardScreen screen = this.owner;
        	
            boolean ready = ((PlayerInfo)screen.players.elementAt(BoardScreen.getTurnIndex(owner))).ready;
            boolean notReady = !ready;
            
            // Getting ready requires money of at least the entry cost and starts a cooldown of 30;
            // un-readying has neither the check nor the cooldown.
            if(!ready) {
                if(TerrainMidlet.myInfo.money < BoardScreen.getEntryCost(this.owner)) {
                    GameCanvas.sendDialog(Strings.notEnoughMoneyText());
                    return;
                }

                this.owner.sendCooldown = 30;
            }

            GameCanvas.sendDialogWating(Strings.waitingText());
            Engine.getInstance().sendSlots(this.owner.slotStates);
            Engine.getInstance().sendReady(notReady);
        }

    }

}
