/*
 * Stores the typed number in Soldier.maxStep, using 30 when the text does not parse, then marks
 * input done.
 */
package game1;

final class ParseSettingAction implements Action {
	@Override
	public final void run() {
		int value = 30;
		try {
			value = Integer.parseInt(GameCanvas.fromInput.textField.getText());
		} catch (Exception e) {
		}
		Soldier.maxStep = value;
		BetInputAction.inputDone = 1;
		GameCanvas.clean();
	}
}
