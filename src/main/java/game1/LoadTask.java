/*
 * Opens the URL through Connector, casts the result to Sink and writes "text" to it on the calling
 * thread; any exception, including one from the open, the cast or the write, ends in onError.
 */
package game1;

import app.net.Connector;
import sink.Sink;

public final class LoadTask implements Runnable {

    private final String url;
    private final String name;
    private final Action onDone;
    private final Action onError;

    public LoadTask(String url, String name, Action onDone, Action onError) {
        this.url = url;
        this.name = name;
        this.onDone = onDone;
        this.onError = onError;
    }

    @Override
    public final void run() {
        try {
            Sink sink = (Sink) Connector.open(url);
            sink.write("text");
            // never completes normally, so onError always runs
            throw null;
        } catch (Exception e) {
            onError.run();
        }
    }
}
