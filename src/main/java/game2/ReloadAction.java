package game2;

/*
 * ReloadAction -- Runnable that calls MathUtil.deleteAllRecords().
 */
final class ReloadAction implements Action
{

    @Override
	public final void run() {
        // Removes all stored records. This action does nothing else.
        MathUtil.deleteAllRecords();
    }
}
