/*
 * Action that forwards to useSelected on the given EquipmentScreen.
 */
package game1;

final class DelegatingAction implements Action {
    private EquipmentScreen target;

    DelegatingAction(EquipmentScreen target) {
        this.target = target;
    }

    @Override
    public final void run() {
        this.target.useSelected();
    }
}
