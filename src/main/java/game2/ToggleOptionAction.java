/*
 * Flips Unit.showHpBar, then saves it through Unit.saveSettings.
 */
package game2;

final class ToggleOptionAction implements Action {
	@Override
	public final void run() {
		Unit.showHpBar = !Unit.showHpBar;
		Unit.saveSettings();
	}
}
