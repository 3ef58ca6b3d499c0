/*
 * With no entries in allItems it shows an empty-list dialog; otherwise it marks the listener's
 * screen confirmed and enters the menu screen with the lobby.
 */
package game1;

final class ConfirmRoomAction implements Action {
   private SelectListener listener;

   ConfirmRoomAction(SelectListener listener) {
      this.listener = listener;
   }

   @Override
   public final void run() {
      if(EquipmentScreen.allItems.size() == 0) {
         GameCanvas.sendDialog(Strings.emptyListMessage());
      } else {
         this.listener.screen.confirmed = true;
         MenuScreen.instance.onEnter(LobbyMenu.instance);
      }
   }
}
