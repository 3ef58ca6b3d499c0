/*
 * Flips Enemy.showAimGuide and saves the settings.
 */
package game4;

final class ToggleSoundFlagAction implements Callback {
	@Override
	public final void run() {
		Enemy.showAimGuide = !Enemy.showAimGuide;
		Enemy.saveSettings();
	}
}
