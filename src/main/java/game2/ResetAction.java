package game2;

/*
 * ResetAction -- Runnable that calls LevelListScreen2.startLoading()
 * and clears its ready flag.
 */
final class ResetAction implements Action
{
	private LevelListScreen2 screen;

    ResetAction(final LevelListScreen2 outer) {
        this.screen = outer;
    }

    @Override
	public final void run() {
    	LevelListScreen2.startLoading();
    	// ready is cleared after loading starts, so it reads false from here on.
    	LevelListScreen2.ready = false;
    }
}
