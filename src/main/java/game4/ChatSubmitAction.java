/*
 * Sends chat only when the owner's start timer reads 0. Non-blank text is cleared from the field,
 * sent, shown over the local user and then the timer is reset.
 */
package game4;

final class ChatSubmitAction implements Callback {
    private  RoomScreen owner;
    
    ChatSubmitAction(RoomScreen owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        if(RoomScreen.getStartTimer(owner) == 0) {
            String message = RoomScreen.menuBar.getText();
            // Whitespace-only text is ignored, but accepted text is sent untrimmed.
            if(!message.trim().equals("")) {
                RoomScreen.menuBar.setText("");
                Network.getInstance().sendChat(message);
                this.owner.showFloatingText(TerrainMidlet.myInfo.userId, message);
                RoomScreen.resetStartTimer(this.owner);
            }
        }
    }
}
