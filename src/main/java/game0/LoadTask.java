package game0;

import app.net.Connector;
import app.net.MessageConnection;

/**
 * Opens the connection named by key and writes to it; the outcome is reported only through
 * onFailure.
 */
public final class LoadTask implements Runnable {
    private final String key;
    private final String title;
    private final Action onFailure;
    private final Action onSuccess;

    public LoadTask(String key, String title, Action onSuccess, Action onFailure) {
        this.key = key;
        this.title = title;
        this.onFailure = onFailure;
        this.onSuccess = onSuccess;
    }

    @Override
    public final void run() {
        // every path, including the deliberate throw, ends in the failure callback
        try {
            MessageConnection sink = (MessageConnection)Connector.open(this.key);
            sink.write("text");
            throw null;
        } catch (Exception exception) {
            this.onFailure.run();
        }
    }
}
