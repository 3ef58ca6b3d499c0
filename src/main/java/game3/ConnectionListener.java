/*
 * Receives connection events: each incoming Packet, plus open, error and close notices.
 */
package game3;

public interface ConnectionListener {

	void onPacket(Packet d);

	void onOpen();

	void onError();

	void onClose();

}
