/*
 * Clears the canvas, then switches the form's menu from its first panel to its second, sets
 * forwardOnBack to 1, and makes the second panel's command the center command.
 */
package game;

final class ResumeMatchAction implements Action {

    private SubmitFormAction action;

    ResumeMatchAction(SubmitFormAction submitFormAction) {
        this.action = submitFormAction;
    }

    @Override
    public final void run() {
        GameCanvas.clean();
        action.menu.forwardOnBack = 1;
        action.menu.firstPanel.visible = false;
        MenuPanel menuPanel = action.menu.secondPanel;
        menuPanel.visible = true;
        action.menu.centerCommand = menuPanel.command;
    }
}
