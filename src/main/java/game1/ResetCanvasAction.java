package game1;

final class ResetCanvasAction implements Action {
    @Override
    public final void run() {
        // Its only effect is GameCanvas.clean().
        GameCanvas.clean();
    }
}
