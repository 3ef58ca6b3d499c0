/*
 * Applies the number typed in the input field as the shot power, using 30 if it does not parse.
 * Outside a match (no units loaded) it only shows a waiting dialog. For a current unit of type 6
 * or 8 it reopens the input for a second power; otherwise it clears the canvas.
 */
package game3;

final class SetTimerAction implements Action {
    /**
     * Set to 1 after a power is applied; nothing in this class resets it.
     */
    public static int applied;

    public SetTimerAction() {
    }

    @Override
    public final void run() {
        int value = 30;

        try {
            value = Integer.parseInt(GameCanvas.fromInput.closeButton.getText());
        } catch (Exception e) {
        }

        if (GameData.units == null) {
            GameCanvas.sendDialogWating("Hãy vào phòng thi đấu để sử dụng tính năng này");
        } else {
            Unit.shotPower = value;
            byte type = GameData.units[GameplayScreen.currentTurn].type;
            // These unit types take a second power value.
            if (type != 6 && type != 8) {
                GameCanvas.clean();
            } else {
                GameCanvas.fromInput.showMessage("Lực bắn 2", new SecondPowerAction(), new SecondPowerCancelAction(), 1);
                // The field is prefilled with the stored second power so the player can keep it.
                GameCanvas.fromInput.closeButton.setText(String.valueOf(Unit.shotPower2));
                GameCanvas.inputSystem = GameCanvas.fromInput;
            }

            applied = 1;
        }
    }
}
