/*
 * Run sends the selected player's id to the network with a false flag, then shows the selection
 * dialog.
 */
package game4;

import java.util.Vector;

// Confirma el elemento seleccionado de la lista
final class SelectionConfirmer implements Callback {
    private ItemListScreen owner;
    SelectionConfirmer(ItemListScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        PlayerData player;
        // Nothing is sent and no dialog appears when the list is null, selectedIndex is not below
        // its size, or the element at that index is null.
        if (this.owner.items != null && this.owner.items.size() > (this.owner).selectedIndex && (player = (PlayerData)(this.owner.items.elementAt((this.owner).selectedIndex))) != null) {
            int id = player.id;
            Network.getInstance().sendPlayerSelection(false, player.id);
            GameCanvas.sendDialog(Strings.selectionDialogText());
        }

    }
}
