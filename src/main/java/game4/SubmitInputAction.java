/*
 * Takes the first of two text inputs. Empty text brings up a required-input notice. A gift code is
 * sent at once; any other request prompts for a second value.
 */
package game4;

final class SubmitInputAction implements Callback {
	private final String[] arrayData;
	private final String stringData;
	private final String[] cachedData;

	@Override
	public final void run() {
		if (GameCanvas.fromInput.textBox.getText().equals("")) {
			GameCanvas.showConfirm(Strings.textInputRequired(), new EmptyInputAction());
			return;
		}
		this.arrayData[0] = GameCanvas.fromInput.textBox.getText();
		// The match is exact, including the leading space.
		if (this.stringData.equals(" giftcode")) {
			Network.getInstance().sendGiftCode(this.stringData, this.arrayData[0], "");
			GameCanvas.sendDialog(Strings.textDone());
			return;
		}
		// The second prompt's label comes from cachedData[1], and the same array carries the first
		// answer forward.
		GameCanvas.fromInput.prompt(this.cachedData[1], new SecondInputAction(this.arrayData, this.stringData),
									new CancelInputAction(), 1);
		GameCanvas.inputSystem = GameCanvas.fromInput;
	}

	SubmitInputAction(String[] strings, String string, String[] strings2) {
		this.arrayData = strings;
		this.stringData = string;
		this.cachedData = strings2;
	}
}
