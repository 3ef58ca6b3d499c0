/*
 * Opens a socket connection for a ConnectionManager on its own thread. Before connecting it clears
 * the shared connectedFlag and starts a timeout task. It then opens the output and input streams,
 * starts a reader thread and a keep-alive thread, sends a packet of type -27, and notifies the
 * listener. On any exception it waits half a second and reports failure only if connectedFlag is
 * still false.
 */
package game2;

import app.net.Connector;
import app.net.StreamConnection2;

final class SocketConnector implements Runnable {

	final ConnectionManager host;

	private final String address;

	private final int port;

	SocketConnector(ConnectionManager host, String address, int port) {
		this.host = host;
		this.address = address;
		this.port = port;
	}

	@Override
	public final void run() {
		ConnectionManager.connectedFlag = false;
		new Thread(new ConnectionTimeoutTask(this)).start();
		this.host.connecting = true;
		// Priority 1 equals Thread.MIN_PRIORITY, so other threads are favoured while this one
		// blocks on the connect.
		Thread.currentThread().setPriority(1);
		ConnectionManager manager = this.host;
		manager.connected = true;

		try {
			int port = this.port;

			ConnectionManager.setSocket(manager,
					(StreamConnection2) Connector.open("socket://" + this.address + ":" + port));
			ConnectionManager outManager = this.host;
			ConnectionManager.setOutStream(outManager, ConnectionManager.getSocket(outManager).openOutputStream());

			ConnectionManager inManager = this.host;
			inManager.inStream = ConnectionManager.getSocket(inManager).openInputStream();
			(new Thread(ConnectionManager.getReader(this.host))).start();
			this.host.readThread = new Thread(new KeepAliveTask(this.host));
			this.host.readThread.start();
			ConnectionManager.sendPacketStatic(this.host, new Packet((byte) -27));
			ConnectionManager readyManager = this.host;
			readyManager.connecting = false;
			readyManager.listener.onConnected();
		} catch (Exception e) {
			try {
				Thread.sleep(500L);
			} catch (InterruptedException ie) {
			}

			// only report a failure if no connection was established meanwhile
			if (!ConnectionManager.connectedFlag) {
				ConnectionManager failedManager = this.host;
				// With no listener, the manager is not closed and nothing is reported.
				if (failedManager.listener != null) {
					failedManager.close();
					this.host.listener.onConnectFailed();
				}
			}
		}

	}
}
