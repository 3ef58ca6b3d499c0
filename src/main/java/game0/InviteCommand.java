package game0;

/**
 * Yes of a room invitation (78): joins the room the invitation names, as picking it in the room
 * list does (room type, room number and its password).
 */
final class InviteCommand implements Action {
    private final byte type;
    private final byte room;
    private final String password;

    InviteCommand(byte type, byte room, String password) {
        this.type = type;
        this.room = room;
        this.password = password;
    }

    @Override
    public final void run() {
        BattleLobby.mode = this.type;
        GameCanvas.sendDialogWaiting(Strings.pleaseWait());
        ChatManager.getInstance().selectServer(this.type, this.room, this.password);
    }
}
