package game3;

import java.util.Vector;

/**
 * Drains the queue every 10 ms while connected. Messages queued while disconnected wait.
 */
final class PacketSenderLoop implements Runnable {

	private ServerConnection connection;

	private final Vector queue;

	public PacketSenderLoop(ServerConnection session) {
		this.connection = session;
		queue = new Vector();
	}

	public final void enqueue(Message msg) {
		queue.addElement(msg);
	}

	@Override
	public final void run() {
		try {
			while (this.connection.running) {
				if (this.connection.connected) {
					while (queue.size() > 0) {
						// The head is removed only after doSend returns or throws. A failed send is
						// reported and dropped, so the loop goes on with later messages.
						try {
							ServerConnection.doSend(this.connection, (Message) queue.elementAt(0));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						queue.removeElementAt(0);
					}
				}
				try {
					Thread.sleep(10L);
				} catch (InterruptedException ex) {
				}
			}
		} catch (Exception ex) {
		}
	}
}
