/*
 * Flips Artillery.showHints, then calls saveSettings.
 */
package game;

final class ToggleFlagAction implements Action {
    @Override
    public final void run() {
        boolean enabled = !Artillery.showHints;
        Artillery.showHints= enabled;
        Artillery.saveSettings();
    }

}
