package app.update;

/**
 * Per-frame hook of the host, called first in GameScreen.renderFrame. The host's only per-frame
 * service, the main-thread queue, is run by renderFrame itself (Services.MainQueue.update), and
 * the desktop has no other service to poll, so nothing is done here.
 */
public class Updater {
    public static void update() {
    }
}
