/*
 * Checks the name typed into the shared input form, rejecting an empty one with a message, then
 * stores it and opens the next prompt.
 */
package game4;

// Reads the entered name and asks for the next input
final class NameInputAction implements Callback {

    final NameConfirmAction owner;
    private final String[] labels;
    private final String[] choices;

    NameInputAction(NameConfirmAction owner, String[] labels, String[] choices) {
        this.owner = owner;
        this.labels = labels;
        this.choices = choices;
    }

    @Override
    public final void run() {
        // An empty field shows a message whose callback is RestoreInputAction, and the step ends
        // there.
        if (GameCanvas.fromInput.textField.getText().equals("")) {
            GameCanvas.showMessageDialog(Strings.emptyInputText(), new RestoreInputAction());
            return;
        }
        // The name goes into slot 1 of labels, the same array handed to ConfirmPasswordAction
        // next.
        labels[1] = GameCanvas.fromInput.textField.getText();
        // The next prompt is titled with choices[2].
        GameCanvas.fromInput.show(choices[2], new ConfirmPasswordAction(labels), new NameAcceptAction(this), 2);
    }
}
