package game0;

/**
 * The list menu's close entry: leaves the list as it is and closes any dialog left open.
 */
final class ConfirmAction2 implements Action {
    @Override
    public final void run() {
        GameCanvas.clean();
    }
}
