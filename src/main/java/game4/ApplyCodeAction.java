/*
 * Sends the number typed in the shared input box as a code to redeem, then runs the canvas
 * clean-up.
 */
package game4;

final class ApplyCodeAction implements Callback {
    @Override
    public final void run() {
        if (GameCanvas.fromInput.textBox.getText() == null || GameCanvas.fromInput.textBox.getText().equals("")) {
            return;
        }
            // The text must parse as a decimal int; it goes out with type 0.
            Network.getInstance().redeemCode((byte) 0, Integer.parseInt(GameCanvas.fromInput.textBox.getText()));
            GameCanvas.clean();
    }
}
