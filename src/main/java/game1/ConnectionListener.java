/*
 * Callbacks for the connection's open, close and error events and for each received packet.
 */
package game1;

public interface ConnectionListener {

    public abstract void onOpen();

    public abstract void onClose();

    public abstract void onError();

    public abstract void onPacket(PacketBuffer packetbuffer);
}
