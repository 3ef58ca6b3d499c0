/*
 * Callbacks a connection uses to report an error, a connect, a disconnect and each received
 * packet.
 */
package game2;

public abstract interface PacketListener {
	public abstract void onError();

	public abstract void onConnected();

	public abstract void onDisconnected();

	public abstract void onPacket(ByteBuffer paramByteBuffer);
}
