/*
 * Asks a yes/no question that shows the player's coin balance, confirming through
 * CoinsConfirmAction.
 */
package game3;

final class ConfirmLeaveAction implements Action {
    @Override
    public final void run() {
        GameCanvas.sendYesNo(Strings.coinsPrompt() + TerrainMidlet.myInfo.coins + Strings.coinUnit(), new CoinsConfirmAction());
    }
}
