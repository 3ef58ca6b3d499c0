/*
 * Action that clears the stored game records through GameUtil.
 */
package game0;

final class InitGameAction implements Action{
	@Override
	public final void run(){
        GameUtil.clearRecords();
	}
}
