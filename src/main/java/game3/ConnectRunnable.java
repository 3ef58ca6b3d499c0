/*
 * Background connect job for a ConnectionManager. It opens a socket to host:port, wires input,
 * output, a sender thread and a read loop into the owner, sends an initial message and reports
 * success to the listener. If any step throws, it waits half a second and, unless the connected
 * flag was set meanwhile, disconnects and reports failure.
 */
package game3;

import app.net.Connector;
import app.net.StreamConnection2;

final class ConnectRunnable implements Runnable {

    ConnectRunnable(ConnectionManager owner, String host, int port) {
        this.owner = owner;
        this.host = host;
        this.port = port;
    }

    @Override
    public final void run() {
        // Cleared first, so the check after the pause only sees a value set during this attempt.
        ConnectionManager.connected = false;
        (new Thread(new KeepAliveTask(this))).start();
        owner.connecting = true;
        Thread.currentThread().setPriority(1);
        owner.running = true;
        try {
            ConnectionManager.setConnection(owner, (StreamConnection2) Connector.open((new StringBuilder(
                    "socket://")).append(host).append(":").append(port).toString()));
            ConnectionManager.setInput(owner, ConnectionManager.getConnection(owner).openInput());
            owner.output = ConnectionManager.getConnection(owner).openOutput();
            (new Thread(ConnectionManager.getSender(owner))).start();
            owner.readThread = new Thread(new ReadLoop(owner));
            owner.readThread.start();
            ConnectionManager.sendMessage(owner, new Message((byte) -27));
            owner.connecting = false;
            owner.listener.onConnected();
            return;
        } catch (Exception e) {
        }
        try {
            Thread.sleep(500L);
        } catch (InterruptedException interruptedexception) {
        }
        if (!ConnectionManager.connected) {
            // Failure is reported only when a listener is registered.
            if (owner.listener != null) {
                owner.disconnect();
                owner.listener.onFailed();
            }
        }
    }

    final ConnectionManager owner;
    private final String host;
    private final int port;

}
