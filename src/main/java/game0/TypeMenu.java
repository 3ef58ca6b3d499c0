package game0;

/**
 * "Back" in the battle's V9 menu: the menu closes and the battle goes on.
 */
final class TypeMenu implements Action {
    @Override
    public final void run() {
        GameCanvas.listMenu.ready = false;
        GameCanvas.clean();
    }
}
