/*
 * Opens a connection with Connector.open(name), casts it to a Sink and creates a "text" message,
 * then reports through onFailure, because every path through the try, including the explicit
 * throw, lands in the catch.
 */
package game;

import messaging.Sink;
import app.net.Connector;

public final class FailableTask implements Runnable {
    private final String name;

    private final String label;

    private final Action onFailure;

    private final Action onSuccess;

    public FailableTask(String name, String label, Action onSuccess, Action onFailure) {
        this.name = name;
        this.label = label;
        this.onFailure = onFailure;
        this.onSuccess = onSuccess;
    }

    @Override
    public final void run() {
        try {
            ((Sink) Connector.open(this.name)).createMessage("text");
            // always ends in the failure path
            throw null;
        } catch (Exception e) {
            onFailure.run();
            return;
        }
    }
}
