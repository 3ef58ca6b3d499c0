/*
 * Opens the rating URL through the platform, then exits the application.
 */
package game4;

final class RateGameAction implements Callback {
	@Override
	public final void run() {
		TerrainMidlet.midlet.platformRequest(Urls.rateUrl);
		TerrainMidlet.exitApp();
	}
}
