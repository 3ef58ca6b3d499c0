/*
 * When save-slot keys exist, copies the chosen slot's name and id from Mover's parallel arrays
 * into TerrainMidlet, confirms the form, then stores the slot index under "mcntn_data".
 */
package game;

final class DataLoadAction implements Action {

    private SubmitFormAction screen;

    DataLoadAction(SubmitFormAction scrn) {
        this.screen = scrn;
    }

    @Override
    public final void run() {

        if (Mover.saveSlotKeys != null && Mover.saveSlotKeys.length != 0) {
            int idx = this.screen.form.slotIndex;
            TerrainMidlet.slotName = Mover.saveSlotNames[idx];
            TerrainMidlet.slotId = Mover.saveSlotIds[idx];

            this.screen.form.confirmSelection();
            
            GameUtils.saveByte("mcntn_data", screen.form.slotIndex);
        }
    }
}
