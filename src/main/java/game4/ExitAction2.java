/*
 * Exits the application through the midlet when this action runs.
 */
package game4;

final class ExitAction2 implements Callback {
    @Override
    public final void run() {
        TerrainMidlet.exitApp();
    }
}
