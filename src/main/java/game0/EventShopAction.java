package game0;

/**
 * Battle menu "shop" entry: asks for the event shop's list (board mode 3); the answer (-3 mode 3)
 * opens ShopScreen with the player's points.
 */
final class EventShopAction implements Action {
   @Override
   public final void run() {
      ChatManager.getInstance().requestBoard((byte) 3, (byte) -1, -1L, -1L);
      GameCanvas.sendDialog(Strings.pleaseWait());
   }
}
