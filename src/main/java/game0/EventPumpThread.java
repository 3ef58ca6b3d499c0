/*
 * Sends queued outgoing packets to the server connection for as long as it stays connected. Other
 * code adds packets with enqueue, and run polls every 10 ms. Packets are sent only once the
 * connection is encrypted, so anything queued earlier waits.
 */
package game0;

import java.util.Vector;

final class EventPumpThread implements Runnable {
	public EventPumpThread(final ServerConnection server) {
		connection = server;
		pending = new Vector();
	}
	public final void enqueue(final PacketStream packet) {
		pending.addElement(packet);
	}
	@Override
	public final void run() {
		try {
			while (connection.connected)
				try {
					if (connection.encrypted)
						while (pending.size() > 0) {
							// The head is sent before it is removed, so a packet whose send throws
							// stays queued when run returns.
							ServerConnection.sendPacket(connection, (PacketStream) pending
									.elementAt(0));
							pending.removeElementAt(0);
						}
					try { Thread.sleep(10L);
					} catch (final InterruptedException ignored) { }
				} catch (final Exception exception) {
					return;
				}
		} catch (final Exception exception) {
			return;
		}
	}
	private ServerConnection connection;
	private final Vector pending;
}
