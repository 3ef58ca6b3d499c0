/*
 * Runs one of three room commands chosen by value. Value 0 toggles the local player's ready state,
 * or starts the game for the host. Values 3 and 6 delegate to the owning BauCuaGame, and any other
 * value does nothing.
 */
package game2;

public class ButtonAction implements Action {
private final BauCuaGame owner;
    private final int value;

    
    public ButtonAction(BauCuaGame owner,int value) {
        this.value=value;
        this.owner=owner;
    }

    
    @Override
    public void run() {
        switch (this.value) {
            case 0:
                // Anyone but the host toggles myReady between 0 and 1, refreshes the buttons and
                // tells the server. The center command is then replaced with a fresh value-0
                // action under the opposite label, so the next press reverses the toggle.
                if (this.owner.hostId != TerrainMidlet.myInfo.id) {
                    if(this.owner.myReady==0){
                        this.owner.myReady=1;
                        this.owner.updateButtons();
                        GameCanvas.sendDialogWating(Strings.readyWaitMessage());
                        GameClient.getInstance().sendReady(true);
                        this.owner.centerCommand = new MenuItem("Hủy Sẵn sàng", new ButtonAction(this.owner, 0));
                    }else{
                        this.owner.myReady=0;
                        this.owner.updateButtons();
                        this.owner.centerCommand = new MenuItem("Sẵn sàng", new ButtonAction(this.owner, 0));    
                        GameCanvas.sendDialogWating(Strings.readyWaitMessage());
                        GameClient.getInstance().sendReady(false);
                    }
                    
                } else {
                    // The host cannot start when the bet from CharacterSelectScreen.getBetAmount
                    // exceeds their money; the break skips startGame.
                    if (CharacterSelectScreen.getBetAmount(this.owner) > TerrainMidlet.myInfo.money) {
                        GameCanvas.sendDialog(Strings.notEnoughMoneyMessage());
                        break;
                    }
                    GameClient.getInstance().startGame();
                }
                break;
            case 3:
                this.owner.sendReadyIfActive();
                break;
            case 6:
                this.owner.confirmTransfer();
        }
    }
}
