/*
 * Sends the owner's current counts to the engine, then resets the selection: the limit becomes the
 * player's credits, all five selected and count slots are zeroed, and all five are enabled when
 * credits are positive.
 */
package game;

final class ResetAction implements Action {
    private Sprites owner;

    ResetAction(Sprites owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Engine.getInstance().sendCounts(Sprites.getCounts(owner));
        Sprites.setLimit(owner, TerrainMidlet.myInfo.credits);

        for (int k = 0; k < 5; ++k) {
            owner.selected[k] = 0;
        }

        if (TerrainMidlet.myInfo.credits > 0L) {
            for (int d = 0; d < 5; ++d) {
                owner.enabled[d] = 1;
            }
        }

        for (int l = 0; l < 5; ++l) {
            // Counts are zeroed only after sendCounts, so the engine receives the values from
            // before the reset.
            Sprites.getCounts(owner)[l] = 0;
            owner.selected[l] = 0;
        }

        GameCanvas.clean();
    }

}
