/*
 * Stores the input field's value in Soldier.labelStep, cleans the canvas and saves settings. Any
 * text Short.parseShort rejects, including empty text, falls back to 100.
 */
package game1;

// Referenced classes of package game1:
// Action, Soldier, GameCanvas

final class SetNumberAction implements Action {

    @Override
    public final void run() {
        short value;
        try {
            value =  Short.parseShort(GameCanvas.fromInput.textField.getText());
        } catch (Exception e) {
            value = 100;
        }
        Soldier.labelStep = value;
        GameCanvas.clean();
        Soldier.saveSettings();
    }

    SetNumberAction() {
    }
}
