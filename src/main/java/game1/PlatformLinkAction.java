/*
 * Handles a link by type. Type 0 shows a dialog offering to open it or other options, 1 hands the
 * URL to the platform and ends the MIDlet, and 2 hands it over and clears the canvas. Any other
 * type does nothing.
 */
package game1;

final class PlatformLinkAction implements Action {
   private final byte type;
   private final String url;

   PlatformLinkAction(byte type, String url) {
      this.type = type;
      this.url = url;
   }

   @Override
   public final void run() {
      OpenLinkAction openAction = new OpenLinkAction(this.url);
      if(this.type == 0) {
         if(GameCanvas.simpleMode) {
            // In simple mode the left command is empty and opening sits in the middle; otherwise
            // opening is on the left and the blank-label middle command opens as well.
            GameCanvas.commandDialog.show(Strings.linkTitle(), (MenuItem)null, new MenuItem(Strings.linkOpenLabel(), openAction), new MenuItem(Strings.linkOtherLabel(), new LinkOptionAction(this.url)));
         } else {
            GameCanvas.commandDialog.show(Strings.linkTitle(), new MenuItem(Strings.linkOpenLabel(), openAction), new MenuItem("", openAction), new MenuItem(Strings.linkOtherLabel(), new LinkOptionAction2(this.url)));
         }
      } else if(this.type == 1) {
         TerrainMidlet.instance.platformRequest(this.url);
         TerrainMidlet.instance.notifyDestroyed();
      } else if(this.type == 2) {
         TerrainMidlet.instance.platformRequest(this.url);
         GameCanvas.clean();
      }

   }
}
