/*
 * Action that only delegates to GameUtils.initialize() when run.
 */
package game;

final class InitGameAction implements Action {

    @Override
    public final void run() {
        GameUtils.initialize();
    }
}
