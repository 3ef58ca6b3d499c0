/*
 * Runs GameUtil.clearRecords when invoked and has no other effect.
 */
package game3;

final class InitGameAction implements Action {
	@Override
	public final void run() {
		GameUtil.clearRecords();
	}
}
