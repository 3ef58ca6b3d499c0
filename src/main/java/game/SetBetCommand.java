/*
 * Reads a shot length from the input dialog into Artillery.shotLength, then either asks for a
 * second power value or closes the dialog.
 */
package game;

final class SetBetCommand implements Action {

	public static int lastSetBet = 0;

	@Override
	public void run() {
		// If the text isn't a number, the default of 30 is kept.
		int value = 30;
		try {
			value = Integer.parseInt(GameCanvas.fromInput.panel.getText());
		} catch (Exception ignored) {
		}

		if (ActorList.actors == null) {
			GameCanvas.sendDialogWating("Hãy vào phòng thi đấu để sử dụng tính năng này");
			return;
		}

		Artillery.shotLength = value;
		byte terrainType = ActorList.actors[DataRegistry.currentUnit].kind;

		// Actor kinds 6 and 8 take a second value, prefilled with markerStep.
		if (terrainType == 6 || terrainType == 8) {
			GameCanvas.fromInput.show("Lực bắn 2", new ParseInputAction(), new CancelPowerInputCommand(), 1);
			GameCanvas.fromInput.panel.setText(String.valueOf(Artillery.markerStep));
			GameCanvas.inputSystem = GameCanvas.fromInput;
		} else {
			GameCanvas.clean();
		}

		// Reached only when a room is open, since the no-actors case returns earlier.
		lastSetBet = 1;
	}
}
