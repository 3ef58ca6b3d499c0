/*
 * Watchdog run on its own thread: it waits 15 seconds, then, if the owner's ServerConnection is
 * still marked connecting, closes the underlying connection, resets the flags and notifies the
 * crypto object.
 */
package game0;

final class ConnectionTimeoutTask implements Runnable {

    private ServerConnectTask owner;

    ConnectionTimeoutTask(ServerConnectTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            // An interrupt only ends the wait early; the pending check below still runs.
            Thread.sleep(15000);
        } catch (InterruptedException e) {
        }
        // Gives up on the connection if it is still pending after the wait
        final ServerConnection connection = owner.owner;
        if (connection.connecting) {
            try {
                ServerConnection.connectionOf(connection).close();
            } catch (Exception ignored) {
            }
            // Errors from closing are ignored, so these resets happen even when close throws.
            ServerConnection.enabled = true;
            connection.connecting = false;
            connection.connected = false;
            connection.crypto.onClose();
        }
    }
}
