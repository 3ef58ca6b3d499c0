/*
 * Acts as a connection timeout: after 15 seconds, if the server connection is still connecting, it
 * closes the socket, stops the connection and reports the failure to its listener.
 */
package game3;

final class KeepAliveTask implements Runnable {
	private ConnectRunnable connection;

	KeepAliveTask(ConnectRunnable connection) {
		this.connection = connection;
	}

	@Override
	public final void run() {
	        try {
	            // An interrupted sleep ends the wait early and still falls through to the check.
	            Thread.sleep(15000L);
	        } catch (InterruptedException e) {
	        }

	        // Give up when the connection is still pending after the wait.
	        ServerConnection c = connection.serverConnection;
	        if (c.connecting) {
	            try {
	                // Close errors are ignored so the failure is still reported.
	                ServerConnection.getSocket(c).close();
	            } catch (Exception e) {
	            }

	            ServerConnection.connected = true;
	            c = connection.serverConnection;
	            c.connecting = false;
	            c.running = false;
	            c.listener.onConnectionFailed();
	        }
	}
}
