/*
 * Opens the game server socket on a separate thread while a ConnectionTimeoutTask runs beside it.
 * On success it wires the data streams into the owning ServerConnection and starts two reader
 * threads. It then signals the crypto handler and sends packet -27. Any exception leads to a 500
 * ms pause. After that, the connection is torn down and the crypto failure callback runs, but only
 * if nothing has set ServerConnection.enabled in the meantime and a crypto handler exists.
 */
package game0;

import app.net.Connector;
import app.net.StreamConnection2;

final class ServerConnectTask implements Runnable {
	final ServerConnection owner;

	private final String host;

	private final int port;

	ServerConnectTask(ServerConnection owner, String host, int port) {
		this.owner = owner;
		this.host = host;
		this.port = port;
	}
	
	@Override
	public final void run() {
		ServerConnection.enabled = false;
		new Thread(new ConnectionTimeoutTask(this)).start();
		owner.connecting = true;
		// Priority 1 is the lowest Java thread priority, so this connect work yields to the UI
		// thread.
		Thread.currentThread().setPriority(1);
		owner.connected = true;
		try {
			ServerConnection.setConnection(owner, (StreamConnection2)Connector.open("socket://" + host + ":" + port));
			ServerConnection.setOutStream(owner, ServerConnection.connectionOf(owner).openDataOutputStream());
			owner.inStream = ServerConnection.connectionOf(owner).openDataInputStream();
			new Thread(ServerConnection.readerOf(owner)).start();
			owner.readerThread = new Thread(new PacketReader(owner));
			owner.readerThread.start();
			// The wait message shows before -27 goes out: its reply starts the login, whose answer
			// (a failure message) must not end up under it.
			owner.crypto.onSuccess();
			ServerConnection.sendPacket(owner, new PacketStream((byte)-27));
			owner.connecting = false;
		} catch (Exception e) {
			try {
				Thread.sleep(500L);
			} catch (InterruptedException ine) {
			}
			// The pause lets the timeout task or the reader threads settle the outcome first.
			// Failure is reported only while enabled is still false.
			if (!ServerConnection.enabled && owner.crypto != null) {
				owner.disconnect();
				owner.crypto.onFailure();
			}
		}
	}
}
