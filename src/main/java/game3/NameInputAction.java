/*
 * Input step that answers empty text with a dialog whose action is ResetInputAction. Otherwise it
 * stores the text in fieldValues[1] and shows the shared input form again under the third label,
 * chaining to PasswordConfirmAction and InputResultAction.
 */
package game3;

final class NameInputAction implements Action {

    NameInputAction(PanelScreen owner, String[] fieldValues, String[] fieldLabels) {
        this.owner = owner;
        this.fieldValues = fieldValues;
        this.fieldLabels = fieldLabels;
    }

    @Override
    public final void run() {
        if (GameCanvas.fromInput.input.getText().equals("")) {
            GameCanvas.showDialog(Strings.emptyInputText(),
                                            new ResetInputAction());
            return;
        }
        fieldValues[1] =
                GameCanvas.fromInput.input.getText();
        GameCanvas.fromInput.show(fieldLabels[2],
                                            new PasswordConfirmAction(fieldValues),
                                            new InputResultAction(this),
                                            2);
    }

    final PanelScreen owner;
    private final String[] fieldValues;
    private final String[] fieldLabels;

}
