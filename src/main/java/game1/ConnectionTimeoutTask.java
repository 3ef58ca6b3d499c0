/*
 * After a 15-second wait, closes a socket attempt that is still marked connecting, clears its
 * flags and calls the owner's connect-failed handler.
 */
package game1;

final class ConnectionTimeoutTask
	implements Runnable
{
	private SocketConnectTask owner;

	ConnectionTimeoutTask(SocketConnectTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			// An interrupt only ends the wait early; the check below still runs.
			Thread.sleep(15000L);
		} catch (InterruptedException e) {
		}
		// Still connecting after the wait: abort the attempt
		if (owner.owner.connecting) {
			try {
				NetworkConnection.getConnection(owner.owner).close();
			} catch (Exception e) {
			}
			NetworkConnection.ready = true;
			owner.owner.connecting = false;
			owner.owner.connected = false;
			owner.owner.owner.onConnectFailed();
		}
	}
}
