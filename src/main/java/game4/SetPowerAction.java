/*
 * Applies a typed gun power to Enemy.maxGunPower once match actors exist, and for actor kinds 6
 * and 8 chains a second prompt for the bounce value.
 */
package game4;

final class SetPowerAction implements Callback {
	public static int initialized;

	@Override
	public void run() {
		// 30 is used when the text does not parse, such as an empty field; negative numbers pass
		// through unchanged.
		int parsed = 30;
		try {
			parsed = Integer.parseInt(GameCanvas.fromInput.textPanel.getText());
		} catch (Exception ignored) {
		}
		// Without actors it only shows a waiting dialog, leaving maxGunPower and initialized
		// untouched.
		if (ActorList.actors == null) {
			GameCanvas.sendDialogWating("H\u00e3y v\u00e0o ph\u00f2ng thi \u0111\u1ea5u \u0111\u1ec3 s\u1eed d\u1ee5ng t\u00ednh n\u0103ng n\u00e0y");
			return;
		}
		Enemy.maxGunPower = parsed;
		byte type = ActorList.actors[GameplayScreen.playerIndex].kind;
		if (type == 6 || type == 8) {
			GameCanvas.fromInput.show("L\u1ef1c b\u1eafn 2", new SecondPowerOkAction(), new SecondPowerCancelAction(), 1);
			GameCanvas.fromInput.textPanel.setText(String.valueOf(Enemy.maxBounce));
			GameCanvas.inputSystem = GameCanvas.fromInput;
		} else {
			GameCanvas.clean();
		}
		// Set only after the value was applied, on either branch.
		initialized = 1;
	}
}
