/*
 * Releases the given Assets first, then calls GameCanvas.clean.
 */
package game4;

final class CloseAssetsAction implements Callback {
	private Assets assets;

	CloseAssetsAction(Assets assets) {
		this.assets = assets;
	}

	@Override
	public final void run() {
		this.assets.release();
		GameCanvas.clean();
	}
}
