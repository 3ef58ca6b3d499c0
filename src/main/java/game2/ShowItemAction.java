/*
 * Shows a confirm dialog with the buy-more text, wired to a new BuyMoreAction.
 */
package game2;

final class ShowItemAction implements Action {

	@Override
	public final void run() {
		GameCanvas.showConfirmDialog(Strings.buyMore(), new BuyMoreAction());
	}
}
