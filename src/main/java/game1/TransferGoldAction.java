/*
 * Places chips from the local player's stock onto the selected betting slot of an Images board,
 * using the amount typed in the shared input box. Empty text places one chip, and a number places
 * that many. Each placement raises the slot's count and value, marks the slot and lowers chips.
 * When chips reach zero, all five slots are disabled.
 */
package game1;

final class TransferGoldAction implements game1.Action {


    private game1.Images target;

    TransferGoldAction(game1.Images gold) {
        this.target = gold;
    }

    @Override
    public void run() {
        try {
            if (game1.GameCanvas.fromInput.inputField.getText() != null) {
                if (game1.GameCanvas.fromInput.inputField.getText().length() == 0) {
                    if (game1.TerrainMidlet.myInfo.chips > 0) {
                        target.betCounts[target.selectedSlot] =
                                (short) (target.betCounts[target.selectedSlot] + 1);
                        game1.TerrainMidlet.myInfo.chips--;
                        target.betValues[target.selectedSlot] += 1;
                        target.betMarks[target.selectedSlot] = 1;
                    }
                    if (game1.TerrainMidlet.myInfo.chips == 0) {
                        for (int i = 0; i < 5; i++) {
                            target.slotEnabled[i] = 0;
                        }
                    }
                } else {
                    short goldRate = Short.parseShort(game1.GameCanvas.fromInput.inputField
                            .getText());
                    // A number is used only when it is positive and covered by chips. With 10
                    // chips, entering 4 adds 4 to the slot and leaves 6, while entering 12 changes
                    // nothing. Non-numeric text, or a number outside the short range, throws and
                    // is only printed.
                    if (goldRate > 0 && game1.TerrainMidlet.myInfo.chips >= goldRate) {
                        target.betCounts[target.selectedSlot] =
                                (short) (target.betCounts[target.selectedSlot] + goldRate);
                        game1.TerrainMidlet.myInfo.chips -= goldRate;
                        target.betValues[target.selectedSlot] += goldRate;
                        target.betMarks[target.selectedSlot] = 1;
                    }
                    if (game1.TerrainMidlet.myInfo.chips == 0) {
                        for (int i = 0; i < 5; i++) {
                            target.slotEnabled[i] = 0;
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
