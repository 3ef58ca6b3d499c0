package game0;

/**
 * A soft-key or menu command: the label drawn on the command bar or in a list, and the action
 * run when it is chosen.
 */
public final class MenuItem2 {
    public String label;
    public Action action;

    public MenuItem2(String label, Action action) {
        this.label = label;
        this.action = action;
    }
}
