package game0;

/**
 * Claim key of a finished mission: asks for its reward.
 */
final class ReturnAction implements Action {
    private final TaskScreen owner;

    ReturnAction(TaskScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Task task = this.owner.getSelectedTask();
        if (!task.done) {
            return;
        }
        GameCanvas.sendDialogWaiting(Strings.pleaseWait());
        ChatManager.getInstance().requestTasks((byte) 1, task.id);
    }
}
