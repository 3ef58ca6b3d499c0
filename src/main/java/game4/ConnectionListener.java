/*
 * Callbacks for incoming packets and for connect, disconnect and error events.
 */
package game4;

public interface ConnectionListener {
	void onPacket(PacketBuffer packet);

	void onConnected();

	void onDisconnected();

	void onError();
}
