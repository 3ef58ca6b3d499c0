/*
 * Takes the first shot power typed by the player and stores it for the soldier; for kinds 6 and 8
 * it then opens a second input for a second power.
 */
package game1;

final class BetInputAction implements Action {
	public static int inputDone;

	@Override
	public void run() {
		// 30 stays as the power when the text does not parse.
		int length = 30;
		try {
			length = Integer.parseInt(GameCanvas.fromInput.menu.getText());
		} catch (Exception ex) {
		}
		// Outside a battle nothing is stored and inputDone is left unchanged.
		if (Battle.players == null) {
			GameCanvas.sendDialogWating("Hãy vào phòng thi đấu để sử dụng tính năng này");
			return;
		}

		Soldier.shotLength = length;
		byte typeObj = Battle.players[GameScene.playerIndex].kind;
		if (typeObj == 6 || typeObj == 8) {
			GameCanvas.fromInput.open("Lực bắn 2", new SecondPowerConfirmAction(), new SecondPowerCancelAction(), 1);
			// The second input is prefilled with the current pathLength and then made the active
			// input, so keys go to it.
			GameCanvas.fromInput.menu.setText(String.valueOf(Soldier.pathLength));
			GameCanvas.inputSystem = GameCanvas.fromInput;
		} else {
			GameCanvas.clean();
		}
		inputDone = 1;
	}
}
