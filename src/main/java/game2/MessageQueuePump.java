package game2;

import java.util.Vector;

/*
 * MessageQueuePump -- Runnable thread that continuously drains
 * a message Vector by sending packets through the ServerConnection.
 *
 * Runs in a loop while the connection is alive, draining the
 * queue whenever the connection allows it and sleeping 10 ms
 * between passes.
 */
final class MessageQueuePump implements Runnable
{
	private ServerConnection connection;
    private final Vector queue;

    public MessageQueuePump(final ServerConnection conn) {

        this.queue = new Vector();
        this.connection = conn;
    }

    public final void enqueue(final Packet packet) {
        this.queue.addElement(packet);
    }

    @Override
	public final void run() {
        try {
            while (true) {
                final ServerConnection current = this.connection;
                // The thread ends when the connection drops. Packets still queued then are never
                // sent.
                if (!current.connected) {
                    break;
                }
                // Packets wait in the queue until the connection is encrypted.
                if (current.encrypted) {
                    while (this.queue.size() > 0) {
                        // The head is removed only after its send returns, so packets go out
                        // strictly in the order they were queued.
                        ServerConnection.sendPacketStatic(this.connection, (Packet) this.queue.elementAt(0));
                        this.queue.removeElementAt(0);
                    }
                }
                try {
                    Thread.sleep(10L);
                }
                catch (InterruptedException ex) {}
            }
        }
        catch (Exception ex2) {}
    }
}
