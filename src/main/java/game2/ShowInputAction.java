/*
 * Opens the shared input dialog for the owner input, with submit and cancel actions, and makes it
 * the active input system.
 */
package game2;

 final class ShowInputAction implements Action{
	final OwnerMenuAction owner;
	ShowInputAction(OwnerMenuAction owner) {
		this.owner = owner;
	}
	@Override
	public final void run() {
		GameCanvas.fromInput.show(Strings.ownerInputTitle(), new SubmitOwnerInputAction(this),new CancelInputAction(), 1);
		GameCanvas.inputSystem = GameCanvas.fromInput;
		
	}
	
}
