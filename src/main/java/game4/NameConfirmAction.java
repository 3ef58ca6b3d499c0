/*
 * Confirms the first name entry. An empty field shows a message; otherwise the text goes into the
 * shared nameBuffer[0], and the input reopens with labels[1], chaining to NameInputAction and
 * becoming the active input.
 */
package game4;

final class NameConfirmAction implements Callback{
    
    final MainMenu owner;
    private final String[] nameBuffer;
    private final String[] labels;
    
    NameConfirmAction(MainMenu owner, String[] nameBuffer, String[] labels) {
        this.owner = owner;
        this.nameBuffer = nameBuffer;
        this.labels = labels;
    }
    
    @Override
    public final void run() {
        // Only an exactly empty field is rejected, so spaces pass.
        if(GameCanvas.fromInput.textField.getText().equals("")) {
            GameCanvas.showMessage(Strings.emptyNameMessage(), new NoMoneyAction());
        } else {
            this.nameBuffer[0] = GameCanvas.fromInput.textField.getText();
            GameCanvas.fromInput.show(labels[1],new NameInputAction(this, this.nameBuffer, this.labels),new CloseAction2(this), 2);
            GameCanvas.inputSystem = GameCanvas.fromInput;
        }
    }
}
