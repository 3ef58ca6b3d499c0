/*
 * Builds the options menu each time it runs, so the three toggle labels reflect the current Enemy
 * flags. Each label's prefix flips with its flag, and the list ends with a time display and a back
 * entry.
 */
package game4;

import java.util.Vector;

final class MainMenuBuilder implements Callback {
    
    @Override
    public final void run() {
            
            Vector<MenuItem2> menuItems = new Vector<>();
            
            menuItems.addElement(new MenuItem2((Enemy.showAimGuide ? "TẮT" : "BẬT").concat(" VẼ CĂN GÓC"),new ToggleSoundFlagAction()));
            menuItems.addElement(new MenuItem2((Enemy.soundEnabled ? "TẮT" : "BẬT").concat(" VẼ HP"),new ToggleEffectFlagAction()));
            menuItems.addElement(new MenuItem2((Enemy.debugMode ? "TẮT" : "BẬT").concat(" NHẬN LOA LỚN"),new ToggleFlagAction()));
            menuItems.addElement(new MenuItem2("CÀI SỐ FRAME",new FrameMenu()));
            byte actorLevel = ActorList.actors[GameplayScreen.playerIndex].level;
            // The second frame entry appears only when the player's actor level is 6 or 8.
            if (actorLevel == 6 || actorLevel == 8) {
                menuItems.addElement(new MenuItem2("CÀI FRAME 2",new FrameItemMenu()));
            }
            menuItems.addElement(new MenuItem2("XEM GIỜ",new ShowTimeAction()));
            menuItems.addElement(new MenuItem2("TRỞ LẠI",new TypeMenu()));
            
            GameCanvas.menu.show(menuItems);
        }
}
