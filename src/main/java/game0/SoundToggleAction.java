/*
 * Shows the page grid screen, using its second set only when the lobby mode is 5.
 */
package game0;

final class SoundToggleAction implements Action{
	@Override
	public final void run(){
        PageGridScreen.instance.useSecondSet = BattleLobby.mode == 5;
        PageGridScreen.instance.show();
	}
}
