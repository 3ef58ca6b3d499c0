package game0;

/**
 * Cancel key of the waiting dialog (GameCanvas.sendDialogWating): closes the dialog.
 */
final class CancelAction3 implements Action {
    @Override
    public final void run() {
        GameCanvas.clean();
    }
}
