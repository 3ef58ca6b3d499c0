/*
 * Sends a type 1 request for the owner's selected entry with the amount typed in
 * GameCanvas.fromInput, after resetting that entry's pending value to 0.
 */
package game4;

final class TransferCoinsAction implements Callback {
	private ExchangeCommand command;

	TransferCoinsAction(ExchangeCommand action) {
		this.command = action;
	}

	@Override
	public void run() {
		try {
			if (GameCanvas.fromInput.inputField.getText() != null) {
				if (GameCanvas.fromInput.inputField.getText().equals("")) {
					GameCanvas.sendDialog(Strings.pleaseWait());
					this.command.owner.getSelected().pending = 0L;
					Network.getInstance().sendRequest((byte) 1, (byte) 0, this.command.owner.getSelected().id, (byte) this.command.owner.currency);
				} else {
					// Non-numeric text throws here, before any dialog or request; empty text
					// instead sends the owner's currency value as the last argument.
					long amount = Long.parseLong(GameCanvas.fromInput.inputField.getText());
					GameCanvas.sendDialog(Strings.pleaseWait());
					this.command.owner.getSelected().pending = 0L;
					Network.getInstance().sendRequest((byte) 1, (byte) 0, this.command.owner.getSelected().id, amount);
				}
				GameCanvas.clean();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
