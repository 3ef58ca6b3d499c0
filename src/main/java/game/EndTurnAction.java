/*
 * Runs finish() on the ShopScreen passed to the constructor; nothing else happens.
 */
package game;

final class EndTurnAction implements Action {

    private ShopScreen screen;

    EndTurnAction(ShopScreen miniMapAction) {
        this.screen = miniMapAction;
    }

    @Override
    public final void run() {
        screen.finish();
    }
}
