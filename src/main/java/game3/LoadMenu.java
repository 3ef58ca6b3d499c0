/*
 * Toggles sound on or off and saves the settings at once.
 */
package game3;

final class LoadMenu implements Action
{
	@Override
	public final void run()
	{
		Unit.soundOn = !Unit.soundOn;
		Unit.saveSettings();
    }
}
