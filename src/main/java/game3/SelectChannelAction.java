/*
 * Applies a channel choice: stores the channel byte in RoomScreen.coins, gives the room and label
 * to ItemListScreen4, then requests that channel and room through GameClient with an empty final
 * string.
 */
package game3;

final class SelectChannelAction implements Action {

   private final byte channel;
   private final byte room;
   private final String label;


   SelectChannelAction(byte channel, byte room, String label) {
      this.channel = channel;
      this.room = room;
      this.label = label;
   }

   @Override
   public final void run() {
      RoomScreen.coins = this.channel;
      ItemListScreen4.setInfo(this.room, this.label);
      GameClient.getInstance().selectChannel(this.channel, this.room, "");
   }
}
