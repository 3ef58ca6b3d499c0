/*
 * Callbacks for connect, disconnect and error events, and for each packet.
 */
package game;

public interface ConnectionListener {
   void onConnect();

   void onDisconnect();

   void onError();

   void onPacket(Packet packet);
}
