package game0;

/**
 * Marks whose turn is shown: selecting a seat moves the camera to that unit.
 */
public final class TurnBar {
    public byte selected = -1;

    public final void select(byte seat) {
        this.selected = seat;
        if (GameScreen.unitActions != null && seat >= 0) {
            GameScreen.unitActions.queueActor(seat);
        }
    }
}
