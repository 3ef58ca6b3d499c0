/*
 * Forwards the callback to the slot's confirm object by calling proceed.
 */
package game4;

final class ConfirmSlotAction implements Callback {
	private SlotAction slot;

	ConfirmSlotAction(SlotAction slot) {
		this.slot = slot;
	}

	@Override
	public final void run() {
		this.slot.confirm.proceed();
	}
}
