/*
 * Reads a shot power from the shared input dialog into Unit.shotPower. For player types 6 and 8 it
 * reopens the dialog, prefilled with markerStep, for a second power; for other types it clears the
 * canvas.
 */
package game2;

final class RaiseBetAction implements Action{

	/**
	 * Set to 1 once a power has been stored; nothing here resets it.
	 */
	public static int done = 0;

	@Override
	public void run() {
		// 30 is kept when the text does not parse.
		int i =30;
		try {
			i = Integer.parseInt(GameCanvas.fromInput.input.getText());
		} catch (Exception e) {
		}
		
		// With no players it shows a waiting dialog and returns, so shotPower and done stay
		// unchanged.
		if(PlayerData.players == null){
			GameCanvas.sendDialogWating("Hãy vào phòng thi đấu để sử dụng tính năng này");
			return; 
		}else {
		Unit.shotPower = i;

		
		final byte mType = PlayerData.players[BattleScreen.playerIndex].type;
		if (mType == 6 || mType == 8) {
			GameCanvas.fromInput.show(
					"Lực bắn 2",
					new SecondPowerAction(),
					new CancelSecondPowerAction(),
					1);
			GameCanvas.fromInput.input.setText(""+Unit.markerStep);
			GameCanvas.inputSystem = GameCanvas.fromInput;
			
		} else {
			GameCanvas.clean();
		}
		done = 1;
	}
	}
}
