/*
 * Flips Soldier's option flag and saves the settings at once.
 */
package game1;

final class ToggleFlagAction implements Action { ToggleFlagAction() {}

	@Override
	public final void run() {
		Soldier.optionEnabled = !Soldier.optionEnabled;
		Soldier.saveSettings();
	}
}
