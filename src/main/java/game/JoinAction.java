/*
 * On the board screen, asks the engine to join unless the player at the turn index is ready and
 * holds the current id. After joining, it enters the item list screen when that screen has items,
 * otherwise the main menu; in the other case it shows a busy dialog.
 */
package game;

final class JoinAction implements Action {
    @Override
    public final void run() {
        PlayerInfo player = (PlayerInfo) owner.players.elementAt(BoardScreen.getTurnIndex(owner));
        if (!player.ready || player.id != BoardScreen.getCurrentId(owner)) {
            Engine.getInstance().sendJoin();
            if (ItemListScreen3.items == null) {
                MenuScreen.instance.onEnter();
            } else {
                ItemListScreen3.instance.onEnter();
            }

        } else {
            GameCanvas.sendDialog(Strings.playerBusyText());
        }
    }

    private BoardScreen owner;


    JoinAction(BoardScreen owner) {
        this.owner = owner;
    }
}
