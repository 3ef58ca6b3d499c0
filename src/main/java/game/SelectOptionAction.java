/*
 * Stores the chosen type in Images.score and records the index and name through
 * ChannelUtil.setMessage. It then sends the type and index to the controller along with an empty
 * string.
 */
package game;

final class SelectOptionAction implements Action {
   private final byte type;
   private final byte index;
   private final String name;

   SelectOptionAction(byte type, byte index, String name) {
      this.type = type;
      this.index = index;
      this.name = name;
   }

   @Override
   public final void run() {
      Images.score = this.type;
      ChannelUtil.setMessage(this.index, this.name);
      GameController.getController().sendOption(this.type, this.index, "");
   }
}
