/*
 * Builds the options menu and installs it with GameCanvas.menu.setItems. The first three labels
 * take a prefix chosen by TerrorScreen.vol, sound and music, then come a frame entry, an optional
 * second frame entry, and view and back entries.
 */
package game3;

import java.util.Vector;

final class MenuBuilder implements Action {
   @Override
   public final void run() {
      Vector menu = new Vector();
      menu.addElement(new MenuItem((TerrorScreen.vol ? "T\u1eaeT" : "B\u1eacT").concat(" V\u1ebc C\u0102N G\u00d3C"), new CoinMenu()));
      menu.addElement(new MenuItem((TerrorScreen.sound ? "T\u1eaeT" : "B\u1eacT").concat(" V\u1ebc HP"), new HpMenu()));
      menu.addElement(new MenuItem((TerrorScreen.music ? "T\u1eaeT" : "B\u1eacT").concat(" NH\u1eacN LOA L\u1edaN"), new LoadMenu()));
      menu.addElement(new MenuItem("C\u00c0I S\u1ed0 FRAME", new FrameMenu()));
      int idx = GameplayScreen.selectedItemIndex;
      byte type = GameData.items[idx].durability;
      // The extra frame entry appears only when the selected item's durability is 6 or 8.
      if (type == 6 || type == 8){
         menu.addElement(new MenuItem("C\u00c0I FRAME 2", new FrameItemMenu()));
      }
      menu.addElement(new MenuItem("XEM GI\u1edc", new ViewMenu()));
      menu.addElement(new MenuItem("TR\u1ede L\u1ea0I", new TypeMenu()));
      GameCanvas.menu.setItems(menu);
   }
}
