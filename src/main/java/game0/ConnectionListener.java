/*
 * Callbacks a connection reports to: connect success or failure, closing, and each packet
 * received.
 */
package game0;

public interface ConnectionListener {
   void onSuccess();

   void onFailure();

   void onClose();

   void onPacket(PacketStream packet);
}
