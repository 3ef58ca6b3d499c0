/*
 * Connects to host and port on its own thread. It opens a socket, stores the output and input
 * streams on the connection, starts the connection's handler thread and a ReceiveTask read thread,
 * sends an opening packet and tells the listener it is connected. If any step throws, it waits
 * half a second. Then, if debugMode is still false and a listener exists, it disconnects and
 * reports the failure.
 */
package game;

import app.net.Connector;
import app.net.StreamConnection2;

final class ConnectTask implements Runnable {
    final NetworkConnection connection;
    private final String host;
    private final int port;

    ConnectTask(NetworkConnection connection, String host, int port) {
        this.connection = connection;
        this.host = host;
        this.port = port;
    }

    @Override
    public final void run() {
        NetworkConnection.debugMode = false;
        (new Thread(new DelayedCloseTask(this))).start();
        this.connection.connecting = true;
        Thread.currentThread().setPriority(1);
        // connected is set before the socket opens, while connecting stays true until the opening
        // packet has gone out.
        this.connection.connected = true;

        try {
            int port = this.port;
            NetworkConnection.setConnector(this.connection, (StreamConnection2) Connector.open("socket://" + this.host + ":" + port));
            NetworkConnection.setOutput(this.connection, NetworkConnection.getConnector(this.connection).openOutputStream());
            this.connection.input = NetworkConnection.getConnector(this.connection).openInputStream();
            (new Thread(NetworkConnection.getHandler(this.connection))).start();
            this.connection.readThread = new Thread(new ReceiveTask(this.connection));
            this.connection.readThread.start();
            NetworkConnection.sendPacket(this.connection, new PacketBuffer((byte) -27));
            this.connection.connecting = false;
            this.connection.listener.onConnected();
        } catch (Exception e) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ie) {
            }

            if (!NetworkConnection.debugMode) {
                if (this.connection.listener != null) {
                    this.connection.disconnect();
                    this.connection.listener.onConnectFailed();
                }
            }

        }
    }
}
