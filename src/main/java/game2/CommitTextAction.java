/*
 * Action that commits the text of the TouchPanel given at construction.
 */
package game2;

 final class CommitTextAction implements Action{
	
	private TouchPanel t;
	CommitTextAction(TouchPanel t){this.t=t;}
	@Override
	public final void run() {
		t.commit();
	}
}
