/*
 * Builds the room popup menu on the character screen from the room state. Entries depend on
 * whether getSelectedId equals the local player's id, whether the local slot is ready, whether the
 * screen is a BauCuaTable and whether any other player sits in a slot. Close, status and back are
 * always appended last, in that order.
 */
package game1;

import java.util.Vector;

final class PlayerActionsMenuAction implements Action {
   final CharacterSelectScreen screen;

   PlayerActionsMenuAction(CharacterSelectScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      Vector list = new Vector();
      if(CharacterSelectScreen.getSelectedId(this.screen) == TerrainMidlet.myInfo.id) {
         list.addElement(CharacterSelectScreen.getSideButton(this.screen));
         list.addElement(CharacterSelectScreen.getSideButton2(this.screen));
      }

      // Both items are built up front but are only added when their conditions below hold.
      MenuItem ownerItem = new MenuItem(Strings.ownerMenuLabel(), new OwnerMenuAction(this));
      MenuItem kickItem = new MenuItem("Kick..", new KickAction(this));
      // The icon button shows while the local player is not ready, or whenever getSelectedId
      // matches the local id.
      if(!((PlayerInfo)this.screen.slots.elementAt(CharacterSelectScreen.getMyIndex(this.screen))).ready || CharacterSelectScreen.getSelectedId(this.screen) == TerrainMidlet.myInfo.id) {
         list.addElement(CharacterSelectScreen.getIconButton(this.screen));
      }

      if(CharacterSelectScreen.getSelectedId(this.screen) == TerrainMidlet.myInfo.id) {
         list.addElement(ownerItem);
      }

      if(this.screen instanceof BauCuaTable) {
         list.addElement(new MenuItem("LICH SU BAUCUA", new ShowHistoryAction((BauCuaTable)this.screen)));
      }

      // true when another player occupies one of the slots
      boolean hasOthers = false;

      // Slots with id -1 are skipped along with the local player's, so only a slot holding some
      // other id sets hasOthers.
      for(int i = 0; i < this.screen.slots.size(); ++i) {
         int id = ((PlayerInfo)this.screen.slots.elementAt(i)).id;
         if(id != TerrainMidlet.myInfo.id && id != -1) {
            hasOthers = true;
            break;
         }
      }

      if(hasOthers) {
         list.addElement(CharacterSelectScreen.getInfoButton(this.screen));
      }

      // Kick needs both another player and a getSelectedId match with the local id.
      if(hasOthers && CharacterSelectScreen.getSelectedId(this.screen) == TerrainMidlet.myInfo.id) {
         list.addElement(kickItem);
      }

      if(hasOthers) {
         list.addElement(new MenuItem(Strings.othersMenuLabel(), new OthersMenuAction(this)));
      }

      list.addElement(CharacterSelectScreen.getCloseButton(this.screen));
      list.addElement(CharacterSelectScreen.getStatusButton(this.screen));
      list.addElement(CharacterSelectScreen.getBackButton(this.screen));
      GameCanvas.popupMenu.show(list, 0);
   }
}
