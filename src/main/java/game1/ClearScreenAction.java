package game1;

final class ClearScreenAction implements Action {
    @Override
    public final void execute() {
        // Its only effect is GameCanvas.clean().
        GameCanvas.clean();
    }
}
