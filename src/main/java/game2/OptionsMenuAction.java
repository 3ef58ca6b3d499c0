/*
 * Builds and opens the options menu. It has three toggles whose label prefix follows the current
 * Unit flag, frame and clock entries, and a back entry.
 */
package game2;

import java.util.Vector;

final class OptionsMenuAction implements Action {
	@Override
	public final void run() {
		Vector v = new Vector();
		v.addElement(new MenuItem(((Unit.showAim) ? "TẮT" : "BẬT") + " VẼ CĂN GÓC", new ToggleFlagAction2()));
		v.addElement(new MenuItem(((Unit.showHpBar) ? "TẮT" : "BẬT") + " VẼ HP", new ToggleOptionAction()));
		v.addElement(new MenuItem(((Unit.showLoudspeaker) ? "TẮT" : "BẬT") + " NHẬN LOA LỚN", new ToggleFlagAction()));
		v.addElement(new MenuItem("CÀI SỐ FRAME", new FrameSizeAction()));
		// The second frame entry is added only when the current player's item has iconId 6 or 8,
		// so the menu has six or seven entries.
		if (PlayerData.items[BattleScreen.playerIndex].iconId == 6 || PlayerData.items[BattleScreen.playerIndex].iconId == 8) 
			v.addElement(new MenuItem("CÀI FRAME 2", new FrameTwoAction()));
		v.addElement(new MenuItem("XEM GIỜ", new ShowTimeAction()));
		v.addElement(new MenuItem("TRỞ LẠI", new ExitAction()));
		GameCanvas.menu.open(v);
	}
}
