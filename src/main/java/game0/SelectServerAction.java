/*
 * Stores the server type as the lobby mode, updates the list screen's message with the index and
 * name, then sends the selection with an empty string.
 */
package game0;

final class SelectServerAction implements Action {
   private final byte type;
   private final byte index;
   private final String name;

   SelectServerAction(byte type, byte index, String name) {
      this.type = type;
      this.index = index;
      this.name = name;
   }

   public final void run() {
      BattleLobby.mode = this.type;
      ItemListScreen2.setMessage(this.index, this.name);
      ChatManager.getInstance().selectServer(this.type, this.index, "");
   }
}
