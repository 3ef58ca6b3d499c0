package game1;

// Referenced classes of package game1:
// Action, SubmitAction, GameCanvas

final class ReleaseAction implements Action {

    @Override
    public final void run() {
        owner.target.release();
        GameCanvas.clean();
    }

    ReleaseAction(SubmitAction sreen2) {
        owner = sreen2;
    }

    private SubmitAction owner;
}
