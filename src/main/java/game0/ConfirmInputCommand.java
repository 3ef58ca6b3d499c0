/*
 * Confirms the first field of a two-step text input. Empty text shows an OK dialog. Any other text
 * is stored in options[0] and reopens the same input panel with labels[1], which makes that panel
 * the active input.
 */
package game0;

final class ConfirmInputCommand implements Action {
  final MainMenu owner;
  private final String[] options;
  private final String[] labels;

  ConfirmInputCommand(MainMenu owner, String[] options, String[] labels) {
    this.owner = owner;
    this.options = options;
    this.labels = labels;
  }

  @Override
  public final void run() {
    if (GameCanvas.fromInput.list.getText().equals("")) {
      GameCanvas.showOkDialog(Strings.noInputText(), new NoMoneyAction());
    } else {
      this.options[0] = GameCanvas.fromInput.list.getText();
      GameCanvas.fromInput.open(this.labels[1], new InputSubmitAction(this, this.options, this.labels), new ClosePanelAction(this), 2);
      GameCanvas.inputSystem = GameCanvas.fromInput;
    }
  }
}
