/*
 * Flips Unit.showAim, then saves it through Unit.saveSettings.
 */
package game2;

final class ToggleFlagAction2 implements Action {
	@Override
	public final void run() {
		Unit.showAim = !Unit.showAim;
		Unit.saveSettings();
	}
}
