/*
 * Rebuilds the shared list menu with display options. Three toggles each get one of two label
 * prefixes, chosen by the current Actor2 flag. Then come a frame-count entry, a second frame entry
 * for actor types 6 and 8 only, a clock entry and a back entry, in that order.
 */
package game0;

import java.util.Vector;

final class MenuBuilder implements Action {
  @Override
  public final void run() {
    Vector menuItems = new Vector();
    menuItems.addElement(new MenuItem2((Actor2.showAim ? "TẮT" : "BẬT").concat(" VẼ CĂN GÓC"), new ToggleFlagAction2()));
    menuItems.addElement(new MenuItem2((Actor2.showHp ? "TẮT" : "BẬT").concat(" VẼ HP"), new ToggleOtherFlagAction()));
    menuItems.addElement(new MenuItem2((Actor2.saveFlag ? "TẮT" : "BẬT").concat(" NHẬN LOA LỚN"), new ToggleFlagAction()));
    menuItems.addElement(new MenuItem2("CÀI SỐ FRAME", new FrameMenu()));
    byte itemType = Entities.actors[GameScreen.currentUnit].type;
    // Shown only for item types 6 and 8; GameScreen.currentUnit must index Entities.actors.
    if (itemType == 6 || itemType == 8) {
      menuItems.addElement(new MenuItem2("CÀI FRAME 2", new FrameItemMenu()));
    }

    menuItems.addElement(new MenuItem2("XEM GIỜ", new ShowTimeAction()));
    menuItems.addElement(new MenuItem2("TRỞ LẠI", new TypeMenu()));
    GameCanvas.listMenu.layoutItems(menuItems);
  }
}
