/*
 * Parses the input field as an int, sends it via GameProgress.sendAmount with type 0, then cleans
 * the canvas. A null or empty field does nothing, and non-numeric text makes parseInt throw.
 */
package game1;

// Referenced classes of package game1:
// Action, GameProgress, GameCanvas

final class SendNumberAction implements Action {

    @Override
    public final void run() {
        if (GameCanvas.fromInput.textField.getText() != null && !GameCanvas.fromInput.textField.getText().equals("")) {
            int money = Integer.parseInt(GameCanvas.fromInput.textField.getText());
            GameProgress.getInstance().sendAmount((byte) 0, money);
            GameCanvas.clean();
        }
    }

    SendNumberAction() {
    }
}
