/*
 * A watchdog run on its own thread that waits 15 seconds and then, if the owner's connection is
 * still marked as connecting, closes its connector, clears both flags, sets debugMode and reports
 * a timeout to the listener.
 */
package game;

final class DelayedCloseTask implements Runnable {
    DelayedCloseTask(ConnectTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            // An interrupt only ends the wait early; the check below still runs.
            Thread.sleep(15000L);
        } catch (InterruptedException e) {
        }

        // give up if the connection is still being opened after the delay
        NetworkConnection connection = this.owner.connection;
        if (connection.connecting) {
            try {
                NetworkConnection.getConnector(connection).close();
            } catch (Exception e) {
            }

            NetworkConnection.debugMode = true;
            owner.connection.connecting = false;
            owner.connection.connected = false;
            owner.connection.listener.onTimeout();
        }

    }

    private ConnectTask owner;
}
