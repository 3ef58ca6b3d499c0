package game2;

/*
 * ToggleAction -- Runnable that calls onShow() on the LobbyMenu instance.
 */
final class ToggleAction implements Action
{

    @Override
	public final void run() {
        // Relies on LobbyMenu.instance being set when this runs.
        LobbyMenu.instance.onShow();
    }
}
