/*
 * Opens a TCP socket to the given host and port for the owning NetworkConnection, then starts a
 * writer thread and a reader thread on its streams and sends a handshake. The owner's closing flag
 * stays set from before the socket opens until the handshake has been sent. On any failure the
 * owner is disconnected and its listener is told, unless debugMode was set meanwhile.
 */
package game4;

import app.net.Connector;
import app.net.StreamConnection2;

// Opens the socket connection and starts the reader and writer threads
final class ConnectTask implements Runnable {

    final NetworkConnection owner;
    private final String host;
    private final int port;

    ConnectTask(NetworkConnection owner, String host, int port) {
        this.owner = owner;
        this.host = host;
        this.port = port;
    }

    @Override
    public final void run() {
        // debugMode is cleared before connecting because the failure path below checks it.
        NetworkConnection.debugMode = false;
        new Thread(new ConnectionCloser(this)).start();
        this.owner.closing = true;
        Thread.currentThread().setPriority(1);
        this.owner.connected = true;
        try {
            NetworkConnection.setConnection(owner, (StreamConnection2) Connector.open("socket://" + host + ":" + port));
            NetworkConnection.setSender(owner, NetworkConnection.getConnection(owner).openOutputStream());
            owner.receiver = NetworkConnection.getConnection(owner).openInputStream();
            new Thread(NetworkConnection.createWriteTask(owner)).start();
            owner.readThread = new Thread(new ReadLoop(owner));
            owner.readThread.start();
            // Both threads are running before the handshake is queued.
            NetworkConnection.sendHandshake(owner, new PacketBuffer((byte) -27));
            owner.closing = false;
            owner.listener.onConnected();
        } catch (Exception e) {
            try {
                // After a failure, waits half a second before checking debugMode and the listener.
                Thread.sleep(500L);
            } catch (InterruptedException e2) {}
            if (!NetworkConnection.debugMode && owner.listener != null) {
                owner.disconnect();
                owner.listener.onConnectFailed();
            }
        }
    }
}
