/*
 * Flips Actor2.saveFlag, then saves the settings immediately.
 */
package game0;

final class ToggleFlagAction implements Action {
    @Override
    public final void run() {
        Actor2.saveFlag = !Actor2.saveFlag;
        Actor2.saveSettings();
    }
}
