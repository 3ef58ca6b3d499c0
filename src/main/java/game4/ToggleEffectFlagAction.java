/*
 * Flips Enemy.soundEnabled and saves the settings.
 */
package game4;

final class ToggleEffectFlagAction implements Callback {
	@Override
	public final void run() {
		Enemy.soundEnabled = !Enemy.soundEnabled;
		Enemy.saveSettings();
	}
}
