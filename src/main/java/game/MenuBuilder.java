/*
 * Builds the in-game options list and opens it in GameCanvas.popupMenu.
 */
package game;

import java.util.Vector;

final class MenuBuilder implements Action {
	@Override
	public final void run() {
		final Vector<MenuCommand> vector = new Vector<MenuCommand>();
		// Each toggle label starts with TẮT (off) when its Artillery flag is set and BẬT (on)
		// otherwise, matching the flag's current state.
		vector.addElement(
				new MenuCommand((Artillery.showTrajectory ? "TẮT" : "BẬT")
						.concat(" VẼ CĂN GÓC"), new ToggleOptionOneAction()));
		vector.addElement(new MenuCommand(
				(Artillery.showHp ? "TẮT" : "BẬT").concat(" VẼ HP"),
				new ToggleOptionTwoAction()));
		vector.addElement(new MenuCommand(
				(Artillery.showHints ? "TẮT" : "BẬT").concat(" NHẬN LOA LỚN"),
				new ToggleFlagAction()));
		vector.addElement(new MenuCommand("CÀI SỐ FRAME", new FrameMenu()));
		// The second frame entry appears only when the current unit's actor type is 6 or 8.
		final byte icon = ActorList.actors[DataRegistry.currentUnit].type;
		if (icon == 6 || icon == 8) {
			vector.addElement(new MenuCommand("CÀI FRAME 2", new FrameItemMenu()));
		}
		vector.addElement(new MenuCommand("XEM GIỜ", new ShowTimeAction()));
		vector.addElement(new MenuCommand("TRỞ LẠI", new TypeMenu()));
		GameCanvas.popupMenu.open(vector);
	}
}
