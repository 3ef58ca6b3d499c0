/*
 * Takes the first field of a chained input form. Empty text shows a dialog and stops; otherwise
 * the text is stored in values[0] and the input reopens under labels[1], passing the shared arrays
 * on to the next step.
 */
package game1;

final class SubmitAction implements Action {
    final LobbyMenu owner;
    private final String[] values;
    private final String[] labels;

    SubmitAction(final LobbyMenu owner, final String[] values, final String[] labels) {
        this.owner = owner;
        this.values = values;
        this.labels = labels;
    }

    @Override
    public final void run() {
        if (GameCanvas.fromInput.menu.getText().equals("")) {
            GameCanvas.showDialog(Strings.emptyInputMessage(), new NoMoneyAction());
            return;
        }
        this.values[0] = GameCanvas.fromInput.menu.getText();
        GameCanvas.fromInput.open(this.labels[1], new InputSubmitAction(this, this.values, this.labels), new ReleaseAction(this), 2);
        GameCanvas.inputSystem = GameCanvas.fromInput;
    }
}
