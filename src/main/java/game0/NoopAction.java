package game0;

/**
 * Centre key of the level list, which has no entry of its own.
 */
final class NoopAction implements Action {
    @Override
    public final void run() {
        // The level list's centre key has an empty label: entries are sent with the left key, so
        // this key does nothing.
    }
}
