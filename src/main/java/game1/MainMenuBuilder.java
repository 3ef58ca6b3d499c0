/*
 * Rebuilds GameCanvas.mainMenu each time it runs. It adds three toggle entries whose prefix
 * follows the current Soldier flag, then a frame setting, then a second frame setting only when
 * the player's unit kind is 6 or 8, and finally the time and back entries.
 */
package game1;

import java.util.Vector;

final class MainMenuBuilder implements Action {
    MainMenuBuilder() {
    }

    @Override
    public final void run() {
        final Vector<MenuItem> vector = new Vector<>();
        // A true flag takes the first prefix and a false flag the second, so each label tracks its
        // flag at build time.
        final String s = Soldier.showAimLine ? "TẮT" : "BẬT";
        vector.addElement(new MenuItem(s + " VẼ CĂN GÓC", new CoinMenu()));

        final String s3 = Soldier.showHpText ? "TẮT" : "BẬT";
        vector.addElement(new MenuItem(s3 + " VẼ HP", new HpMenu()));

        final String s5 = Soldier.showExtra ? "TẮT" : "BẬT";
        vector.addElement(new MenuItem(s5 + " NHẬN LOA LỚN", new LoadMenu()));
        vector.addElement(new MenuItem("CÀI SỐ FRAME", new FrameMenu()));

        final byte kind = GameState2.units[GameScene.playerIndex].kind;
        if (kind == 6 || kind == 8) {
            vector.addElement(new MenuItem("CÀI FRAME 2", new FrameItemMenu()));
        }

        vector.addElement(new MenuItem("XEM GIỜ", new ViewMenu()));
        vector.addElement(new MenuItem("TRỞ LẠI", new TypeMenu()));

        GameCanvas.mainMenu.setItems(vector);
    }
}
